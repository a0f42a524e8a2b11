/*
 * Holds the ProtoMech rule tables and builds on MechCommon to answer ProtoMech-specific questions:
 * which component types a design may pick, where equipment may sit, and what a weapon's stats,
 * battle value and cost come to. The constructor fills every table in a fixed order, and the
 * jump-jet list must exist before the exception and non-weapon id lists are derived from it.
 * Pickers and lookups search these lists by display name or by code and fall back to the first
 * entry, an empty string or null on a miss. calcBV2, calcBV1 and CalculateCost read a MechDetail,
 * sum per-part figures and return the total with an HTML report of each step. The BV methods load
 * the modifier tables through SetBVConstants on first use.
 */
package hu.cylevik.mfportable;

import android.util.Pair;
import android.content.ContentValues;
import android.content.Context;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends MechCommon and uses members it does not declare, such as ammospecs, mechtech_wpn_hash,
 * the BV modifier tables, CalcValue and ceil, which therefore come from that hierarchy. It
 * overrides the lookups and calculations whose ProtoMech rules differ. Because it is Serializable,
 * every table built in the constructor is written out with the instance.
 */
public class ProtoCommon extends MechCommon implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Codes in the same order as the location names built in the constructor: LA pairs with Left
     * Arm, RA with Right Arm, T with Torso and M with Main gun. getLocationCodes filters these
     * codes by letter.
     */
    public static final String[] protolocations={"LA","RA","T","M"};
    /**
     * Empty, so the body-only test in CheckEquipmentLocation never matches, and only a slot count
     * of 0 moves equipment to the torso there.
     */
    public static final Integer[] BODY_ONLY_PARTS=new Integer[] {};
    public static final Integer[] EXCLUDED_PROTO_PARTS=new Integer[] {
    506,922,
    154,155,156,157,
    197,
    163,164,165,166,167,168,
    198,199,200,
    80,81,82,183,184,185,
    1418,1419,1420,1421,
    1425,1426,1427,1428,1429,1430,
    723,
    570,571,
    572,573,
    995
    };
    /**
     * The id groups are Integer arrays rather than int arrays, so Arrays.asList yields a
     * List<Integer> whose contains compares boxed ids by value.
     */
    public static final Integer[] ENERGY_WEAPONS = new Integer[] {2,23,38,39,
    158,
    189,181,207
    };
    public static final Integer[] BALLISTIC_WEAPONS = new Integer[] {7, 24,
    32,66,
    126,
    127,
    162,151,153,211
    };
    public static final Integer[] MISSILE_WEAPONS = new Integer[] {34,36, 190,229};
    /**
     * Holds the same four ids as MISSILE_WEAPONS.
     */
    public static final Integer[] MISSILE_WEAPONS_ALL = new Integer[] {34,36,
    190,229};
    public static final Integer[] MELEE_WEAPONS=new Integer[] {
        182
};
    public static final Integer[] CONSTRUCTION_PARTS=new Integer[] {1,4,5,13,15,16,37,43,46,48,60,63,71,72,76,94,122,131,136,
    137,138,145,147,148,157,164,165,169,183,184,191,212,213,214,216,220,221,225};
    /**
     * Includes 415, 1003 and 534, the ids that CheckEquipmentLocation treats specially.
     */
    public static final Integer[] ONLY_ONE_EQUIPMENT=new Integer[] {534,1003,819,291,542,415,681,1400};
    // component lists
    public List<EngineSpec> enginespecs;
    /**
     * Each list is filled once by the constructor and only read afterwards. The get*Type lookups
     * fall back to the first entry of their list, so entry order matters.
     */
    public List<ProtoConfig> protoconfigs;
    public List<ProtoComponent> internaltypes;
    public List<ProtoComponent> heatsinktypes;
    public List<ProtoComponent> myomertypes;
    public List<ProtoComponent> cockpits;

    public List<ProtoComponent> armactuators;
    public List<ProtoComponent> jumpjettypes;

    public List<ProtoComponent> enginetypes;
    public List<ProtoComponent> armortypes;
    /**
     * One row per tonnage from 2 to 15; getProtoWeightParam picks a row by exact tonnage.
     */
    public List<ProtoWeightParams> protoweightparams;
    String physrounding = "BMR";
    public List<String> protoruleslevel;
    public List<String> locations;
     /**
      * Built from the jump-jet reference ids and holds the same ids as weapon_id_exceptionlist, in
      * list form.
      */
     public List<Integer> weapon_id_exceptions;
     public String weapon_id_exceptionlist;//comma separated list of weapon_id_exceptions
     Context ctx;
     public List<Integer> PROTO_NONWEAPON_PARTS; //list of weapon_id-s which are non-weapons
     /**
      * Shared DecimalFormat taken from MFCommon; the BV reports use it to format armor points,
      * base BV and ammo figures.
      */
     final DecimalFormat dc = MFCommon.dc;
            /*
            * Constructor
            */
    public ProtoCommon(){
        // construct internals
        protoweightparams = new ArrayList<ProtoWeightParams>();
        // Arguments in constructor order: tonnage, structure weight, internal and maximum armor
        // pairs for head, torso, arm, leg, quad leg and main gun, then the two armor factors. For
        // this 2-ton row that gives head 1/3, torso 2/4, arm 1/2, leg 2/4, quad leg 4/8, main gun
        // 1/3 and factors 15 and 18. In every row the structure weight is tonnage x 100 and the
        // torso internal equals tonnage, with an armor maximum twice that. The factor with a main
        // gun exceeds the one without by the main-gun armor maximum: 3 up to 9 tons and 6 from 10
        // tons.
        protoweightparams.add(new ProtoWeightParams(2,200.0,1,3,2,4,1,2,2,4,4,8,1,3,15,18));
        protoweightparams.add(new ProtoWeightParams(3,300.0,1,3,3,6,1,4,2,4,4,12,1,3,17,20));
        protoweightparams.add(new ProtoWeightParams(4,400.0,1,4,4,8,1,4,3,6,5,14,1,3,22,25));
        protoweightparams.add(new ProtoWeightParams(5,500.0,1,4,5,10,1,4,3,6,5,14,1,3,24,27));
        protoweightparams.add(new ProtoWeightParams(6,600.0,2,5,6,12,2,4,4,8,8,16,1,3,33,36));
        protoweightparams.add(new ProtoWeightParams(7,700.0,2,5,7,14,2,4,4,8,8,16,1,3,35,38));
        protoweightparams.add(new ProtoWeightParams(8,800.0,2,6,8,16,2,4,5,10,9,18,1,3,40,43));
        protoweightparams.add(new ProtoWeightParams(9,900.0,2,6,9,18,2,4,5,10,9,18,1,3,42,45));
        protoweightparams.add(new ProtoWeightParams(10,1000.0,3,7,10,20,3,6,6,12,12,24,2,6,51,57));
        protoweightparams.add(new ProtoWeightParams(11,1100.0,3,7,11,22,3,6,6,12,12,24,2,6,53,59));
        protoweightparams.add(new ProtoWeightParams(12,1200.0,3,8,12,24,3,6,7,14,13,26,2,6,58,64));
        protoweightparams.add(new ProtoWeightParams(13,1300.0,3,8,13,26,3,6,7,14,13,26,2,6,60,66));
        protoweightparams.add(new ProtoWeightParams(14,1400.0,4,9,14,28,4,6,8,16,14,28,2,6,65,71));
        protoweightparams.add(new ProtoWeightParams(15,1500.0,4,9,15,30,4,6,8,16,14,28,2,6,67,73));
        // protomechtypes
        protoconfigs=new ArrayList<ProtoConfig>();
        // Arguments in ProtoConfig order: name, quad flag, weight range, count and tonnage limits
        // for head, torso, arms, legs and main gun, structure cost multiplier, introduction value,
        // rules level and equipment rating. getProtoConfig matches the name strings
        // case-insensitively, and this first row is its fallback for unknown names.
        protoconfigs.add(new ProtoConfig("Biped ProtoMech",false,2,9,0,0.0,2,2.0,1,0.50,0,0.0,1,100.0,400.0,3050,2,"D/X-X-D"));
        protoconfigs.add(new ProtoConfig("Quad ProtoMech",true,2,9,0,0.0,4,5.0,0,0.0,0,0.0,1,100.0,500.0,3065,3,"D/X-X-E"));
        protoconfigs.add(new ProtoConfig("Glider ProtoMech",false,10,15,0,0.0,3,4.0,1,1.0,0,0.0,1,100.0,600.0,3084,3,"F/X-X-E"));
        protoconfigs.add(new ProtoConfig("Biped Ultraheavy ProtoMech",false,10,15,0,0.0,3,4.0,1,1.0,0,0.0,1,100.0,400.0,3083,3,"D/X-X-D"));
        protoconfigs.add(new ProtoConfig("Quad Ultraheavy ProtoMech",true,10,15,0,0.0,6,8.0,0,0.0,0,0.0,2,100.0,500.0,3083,3,"D/X-X-E"));
        internaltypes=new ArrayList<ProtoComponent>();
        // ProtoComponent arguments in order: name, crits, mass, code, reference id, tech base,
        // rules level, quad flag, glider flag, cost, rating. The pickers list the name and the
        // *ToCode methods match it; the *ToName and get*Type methods match the code.
        internaltypes.add(new ProtoComponent("Standard",0,0.10,"Standard",-1,2,1,0,0,400.0,"D/X-X-D"));
        enginetypes=new ArrayList<ProtoComponent>();
        enginetypes.add(new ProtoComponent("Fusion",0,-1.00,"Fusion",-1,2,1,0,0,5000.0,"D/X-X-D"));
        heatsinktypes=new ArrayList<ProtoComponent>();
        heatsinktypes.add(new ProtoComponent("Compact Protomech",-1,0.25,"Compact Protomech",-1,2,2,0,0,2000.0,"D/X-X-D"));
        myomertypes=new ArrayList<ProtoComponent>();
        myomertypes.add(new ProtoComponent("Standard",0,0.00,"Standard",-1,2,1,0,0,2000.0,"D/X-X-D"));
        // The booster has tech base 1, rules level 2 and glider flag 2. checkValidity therefore
        // offers it only for tech base 1 or 2 requests at rules level 2 or higher on a non-glider.
        myomertypes.add(new ProtoComponent("ProtoMech Myomer Booster",0,-1.0,"PMB",-1,1,2,0,2,2000.0,"D/X-X-D"));
        armortypes=new ArrayList<ProtoComponent>();
        armortypes.add(new ProtoComponent("Standard Armor",0,0.05,"Standard",-1,2,1,0,0,625.0,"D/X-X-D"));
        // EDP needs tech base 1 or 2 and rules level 4, and costs 12500 per point in
        // CalculateCost. Its code EDP is also what calcBV1 and calcBV2 look for when they add the
        // flat 32-point offensive bonus.
        armortypes.add(new ProtoComponent("Electric Discharge ProtoMech Armor",1,0.075,"EDP",-1,1,4,0,0,12500.0,"F/X-X-F"));
        armactuators=new ArrayList<ProtoComponent>();
        // Both actuator rows carry tech base 2, rules level 1 and both flags 0, so any request at
        // rules level 1 or higher lists both.
        armactuators.add(new ProtoComponent("None",2,0.00,"Sh+UA",-1,2,1,0,0,0.0,"D/X-X-D"));
        armactuators.add(new ProtoComponent("Lower Arm w/ Hand",4,0.00,"Sh+UA+LA+H",-1,2,1,0,0,0.0,"D/X-X-D"));
        jumpjettypes=new ArrayList<ProtoComponent>();
        // Reference ids 1450, 817, 413 and 1449 on these four rows become the jump-jet id list
        // read at the end of the constructor. Glider Thrusters have quad flag 2 and glider flag 1,
        // so they appear only for non-quad gliders. The other three have glider flag 2 and are
        // hidden for gliders.
        jumpjettypes.add(new ProtoComponent("ProtoMech Jump Jet",0,-1.0,"ProtoMech Jump Jets:",1450,2,1,0,2,200.0,"D/X-X-D"));
        jumpjettypes.add(new ProtoComponent("Extended Jump Jet",0,-1.0,"Extended Jump Jets:",817,1,4,0,2,500.0,"F/X-X-F"));
        jumpjettypes.add(new ProtoComponent("ProtoMech UMU",0,-1.0,"ProtoMech UMU:",413,1,2,0,2,200.0,"E/X-X-E"));
        jumpjettypes.add(new ProtoComponent("Glider Thrusters",0,-1.0,"Glider Thrusters:",1449,2,2,2,1,0.0,"F/X-X-E"));
        cockpits=new ArrayList<ProtoComponent>();
        // Reference ids -1 and -2 here are not equipment ids. getCockpits uses them to offer the
        // standard cockpit below 10 tons and the ultraheavy one from 10 tons up.
        cockpits.add(new ProtoComponent("Standard ProtoMech Cockpit",0,0.5,"Cockpit, Life Supt., Sensors:",-1,2,2,0,0,500000.0,"F/X-X-E"));
        cockpits.add(new ProtoComponent("Ultraheavy ProtoMech Cockpit",0,0.75,"UHCockpit, Life Supt., Sensors:",-2,2,2,0,0,800000.0,"F/X-X-D"));
        enginespecs=new ArrayList<EngineSpec>();
        // rating, I.C.E., fuel cell, fission, compact, standard, light, xl
        enginespecs.add(new EngineSpec(0,0, 0, 0, 0, 0, 0, 0));
        // Rows step by 5 from 10 to 500 after the rating 0 row. getEngineSpec returns a row only
        // when the rating equals it exactly, and ratings below 40 never reach the table.
        enginespecs.add(new EngineSpec( 10,1.0, 1.0, 5.0, 1.0, 0.5, 0.5, 0.5));
        enginespecs.add(new EngineSpec( 15,1.0, 1.0, 5.0, 1.0, 0.5, 0.5, 0.5));
        enginespecs.add(new EngineSpec( 20,1.0, 1.0, 5.0, 1.0, 0.5, 0.5, 0.5));
        enginespecs.add(new EngineSpec( 25,1.0, 1.0, 5.0, 1.0, 0.5, 0.5, 0.5));
        enginespecs.add(new EngineSpec( 30,2.0, 1.5, 5.0, 1.5, 1.0, 1.0, 0.5));
        enginespecs.add(new EngineSpec( 35,2.0, 1.5, 5.0, 1.5, 1.0, 1.0, 0.5));
        enginespecs.add(new EngineSpec( 40,2.0, 1.5, 5.0, 1.5, 1.0, 1.0, 0.5));
        enginespecs.add(new EngineSpec( 45,2.0, 1.5, 5.0, 1.5, 1.0, 1.0, 0.5));
        enginespecs.add(new EngineSpec( 50,3.0, 2.0, 5.0, 2.5, 1.5, 1.5, 1.0));
        enginespecs.add(new EngineSpec( 55,3.0, 2.0, 5.0, 2.5, 1.5, 1.5, 1.0));
        enginespecs.add(new EngineSpec( 60,3.0, 2.0, 5.0, 2.5, 1.5, 1.5, 1.0));
        enginespecs.add(new EngineSpec( 65,4.0, 2.5, 5.0, 3.0, 2.0, 1.5, 1.0));
        enginespecs.add(new EngineSpec( 70,4.0, 2.5, 5.0, 3.0, 2.0, 1.5, 1.0));
        enginespecs.add(new EngineSpec( 75,4.0, 2.5, 5.0, 3.0, 2.0, 1.5, 1.0));
        enginespecs.add(new EngineSpec( 80,5.0, 3.0, 5.0, 4.0, 2.5, 2.0, 1.5));
        enginespecs.add(new EngineSpec( 85,5.0, 3.0, 5.0, 4.0, 2.5, 2.0, 1.5));
        enginespecs.add(new EngineSpec( 90,6.0, 4.0, 5.5, 4.5, 3.0, 2.5, 1.5));
        enginespecs.add(new EngineSpec( 95,6.0, 4.0, 5.5, 4.5, 3.0, 2.5, 1.5));
        enginespecs.add(new EngineSpec(100,6.0, 4.0, 5.5, 4.5, 3.0, 2.5, 1.5));
        enginespecs.add(new EngineSpec(105,7.0, 4.5, 6.5, 5.5, 3.5, 3.0, 2.0));
        enginespecs.add(new EngineSpec(110,7.0, 4.5, 6.5, 5.5, 3.5, 3.0, 2.0));
        enginespecs.add(new EngineSpec(115,8.0, 5.0, 7.0, 6.0, 4.0, 3.0, 2.0));
        enginespecs.add(new EngineSpec(120,8.0, 5.0, 7.0, 6.0, 4.0, 3.0, 2.0));
        enginespecs.add(new EngineSpec(125,8.0, 5.0, 7.0, 6.0, 4.0, 3.0, 2.0));
        enginespecs.add(new EngineSpec(130,9.0, 5.5, 8.0, 7.0, 4.5, 3.5, 2.5));
        enginespecs.add(new EngineSpec(135,9.0, 5.5, 8.0, 7.0, 4.5, 3.5, 2.5));
        enginespecs.add(new EngineSpec(140,10.0, 6.0, 9.0, 7.5, 5.0, 4.0, 2.5));
        enginespecs.add(new EngineSpec(145,10.0, 6.0, 9.0, 7.5, 5.0, 4.0, 2.5));
        enginespecs.add(new EngineSpec(150,11.0, 7.0, 10.0, 8.5, 5.5, 4.5, 3.0));
        enginespecs.add(new EngineSpec(155,11.0, 7.0, 10.0, 8.5, 5.5, 4.5, 3.0));
        enginespecs.add(new EngineSpec(160,12.0, 7.5, 10.5, 9.0, 6.0, 4.5, 3.0));
        enginespecs.add(new EngineSpec(165,12.0, 7.5, 10.5, 9.0, 6.0, 4.5, 3.0));
        enginespecs.add(new EngineSpec(170,12.0, 7.5, 10.5, 9.0, 6.0, 4.5, 3.0));
        enginespecs.add(new EngineSpec(175,14.0, 8.5, 12.5, 10.5, 7.0, 5.5, 3.5));
        enginespecs.add(new EngineSpec(180,14.0, 8.5, 12.5, 10.5, 7.0, 5.5, 3.5));
        enginespecs.add(new EngineSpec(185,15.0, 9.0, 13.5, 11.5, 7.5, 6.0, 4.0));
        enginespecs.add(new EngineSpec(190,15.0, 9.0, 13.5, 11.5, 7.5, 6.0, 4.0));
        enginespecs.add(new EngineSpec(195,16.0, 10.0, 14.0, 12.0, 8.0, 6.0, 4.0));
        enginespecs.add(new EngineSpec(200,17.0, 10.5, 15.0, 13.0, 8.5, 6.5, 4.5));
        enginespecs.add(new EngineSpec(205,17.0, 10.5, 15.0, 13.0, 8.5, 6.5, 4.5));
        enginespecs.add(new EngineSpec(210,18.0, 11.0, 16.0, 13.5, 9.0, 7.0, 4.5));
        enginespecs.add(new EngineSpec(215,19.0, 11.5, 17.0, 14.5, 9.5, 7.5, 5.0));
        enginespecs.add(new EngineSpec(220,20.0, 12.0, 17.5, 15.0, 10.0, 7.5, 5.0));
        enginespecs.add(new EngineSpec(225,20.0, 12.0, 17.5, 15.0, 10.0, 7.5, 5.0));
        enginespecs.add(new EngineSpec(230,21.0, 13.0, 18.5, 16.0, 10.5, 8.0, 5.5));
        enginespecs.add(new EngineSpec(235,22.0, 13.5, 19.5, 16.5, 11.0, 8.5, 5.5));
        enginespecs.add(new EngineSpec(240,23.0, 14.0, 20.5, 17.5, 11.5, 9.0, 6.0));
        enginespecs.add(new EngineSpec(245,24.0, 14.5, 21.0, 18.0, 12.0, 9.0, 6.0));
        enginespecs.add(new EngineSpec(250,25.0, 15.0, 22.0, 19.0, 12.5, 9.5, 6.5));
        enginespecs.add(new EngineSpec(255,26.0, 16.0, 23.0, 19.5, 13.0, 10.0, 6.5));
        enginespecs.add(new EngineSpec(260,27.0, 16.5, 24.0, 20.5, 13.5, 10.5, 7.0));
        enginespecs.add(new EngineSpec(265,28.0, 17.0, 24.5, 21.0, 14.0, 10.5, 7.0));
        enginespecs.add(new EngineSpec(270,29.0, 17.5, 25.5, 22.0, 14.5, 11.0, 7.5));
        enginespecs.add(new EngineSpec(275,31.0, 19.0, 27.5, 23.5, 15.5, 12.0, 8.0));
        enginespecs.add(new EngineSpec(280,32.0, 19.5, 28.0, 24.0, 16.0, 12.0, 8.0));
        enginespecs.add(new EngineSpec(285,33.0, 20.0, 29.0, 25.0, 16.5, 12.5, 8.5));
        enginespecs.add(new EngineSpec(290,35.0, 21.0, 31.0, 26.5, 17.5, 13.5, 9.0));
        enginespecs.add(new EngineSpec(295,36.0, 22.0, 31.5, 27.0, 18.0, 13.5, 9.0));
        enginespecs.add(new EngineSpec(300,38.0, 23.0, 33.5, 28.5, 19.0, 14.5, 9.5));
        enginespecs.add(new EngineSpec(305,39.0, 23.5, 34.5, 29.5, 19.5, 15.0, 10.0));
        enginespecs.add(new EngineSpec(310,41.0, 25.0, 36.0, 31.0, 20.5, 15.5, 10.5));
        enginespecs.add(new EngineSpec(315,43.0, 26.0, 38.0, 32.5, 21.5, 16.5, 11.0));
        enginespecs.add(new EngineSpec(320,45.0, 27.0, 39.5, 34.0, 22.5, 17.0, 11.5));
        enginespecs.add(new EngineSpec(325,47.0, 28.5, 41.5, 35.5, 23.5, 18.0, 12.0));
        enginespecs.add(new EngineSpec(330,49.0, 29.5, 43.0, 37.0, 24.5, 18.5, 12.5));
        enginespecs.add(new EngineSpec(335,51.0, 31.0, 45.0, 38.5, 25.5, 19.5, 13.0));
        enginespecs.add(new EngineSpec(340,54.0, 32.5, 47.5, 40.5, 27.0, 20.5, 13.5));
        enginespecs.add(new EngineSpec(345,57.0, 34.5, 50.0, 43.0, 28.5, 21.5, 14.5));
        enginespecs.add(new EngineSpec(350,59.0, 35.5, 52.0, 44.5, 29.5, 22.5, 15.0));
        enginespecs.add(new EngineSpec(355,63.0, 38.0, 55.5, 47.5, 31.5, 24.0, 16.0));
        enginespecs.add(new EngineSpec(360,66.0, 40.0, 58.0, 49.5, 33.0, 25.0, 16.5));
        enginespecs.add(new EngineSpec(365,69.0, 41.5, 60.5, 52.0, 34.5, 26.0, 17.5));
        enginespecs.add(new EngineSpec(370,73.0, 44.0, 64.0, 55.0, 36.5, 27.5, 18.5));
        enginespecs.add(new EngineSpec(375,77.0, 46.5, 67.5, 58.0, 38.5, 29.0, 19.5));
        enginespecs.add(new EngineSpec(380,82.0, 49.5, 72.0, 61.5, 41.0, 31.0, 20.5));
        enginespecs.add(new EngineSpec(385,87.0, 52.5, 76.5, 65.5, 43.5, 33.0, 22.0));
        enginespecs.add(new EngineSpec(390,92.0, 55.5, 80.5, 69.0, 46.0, 34.5, 23.0));
        enginespecs.add(new EngineSpec(395,98.0, 59.0, 86.0, 73.5, 49.0, 37.0, 24.5));
        enginespecs.add(new EngineSpec(400,105.0, 63.0, 92.0, 79.0, 52.5, 39.5, 26.5));
        // From 405 up, the fuel cell, fission and compact columns are 0.0; only I.C.E., standard,
        // light and XL carry weights.
        enginespecs.add(new EngineSpec(405,113.0, 0.0, 0.0, 0.0, 56.5, 42.5, 28.5));
        enginespecs.add(new EngineSpec(410,122.0, 0.0, 0.0, 0.0, 61.0, 46.0, 30.5));
        enginespecs.add(new EngineSpec(415,133.0, 0.0, 0.0, 0.0, 66.5, 50.0, 33.5));
        enginespecs.add(new EngineSpec(420,145.0, 0.0, 0.0, 0.0, 72.5, 54.5, 36.5));
        enginespecs.add(new EngineSpec(425,159.0, 0.0, 0.0, 0.0, 79.5, 60.0, 40.0));
        enginespecs.add(new EngineSpec(430,175.0, 0.0, 0.0, 0.0, 87.5, 66.0, 44.0));
        enginespecs.add(new EngineSpec(435,194.0, 0.0, 0.0, 0.0, 97.0, 73.0, 48.5));
        enginespecs.add(new EngineSpec(440,215.0, 0.0, 0.0, 0.0, 107.5, 81.0, 54.0));
        enginespecs.add(new EngineSpec(445,239.0, 0.0, 0.0, 0.0, 119.5, 90.0, 60.0));
        enginespecs.add(new EngineSpec(450,267.0, 0.0, 0.0, 0.0, 133.5, 100.5, 67.0));
        enginespecs.add(new EngineSpec(455,300.0, 0.0, 0.0, 0.0, 150.0, 112.5, 75.0));
        enginespecs.add(new EngineSpec(460,337.0, 0.0, 0.0, 0.0, 168.5, 126.5, 84.5));
        enginespecs.add(new EngineSpec(465,380.0, 0.0, 0.0, 0.0, 190.0, 142.5, 95.0));
        enginespecs.add(new EngineSpec(470,429.0, 0.0, 0.0, 0.0, 214.5, 161.0, 107.5));
        enginespecs.add(new EngineSpec(475,486.0, 0.0, 0.0, 0.0, 243.0, 182.5, 121.5));
        enginespecs.add(new EngineSpec(480,551.0, 0.0, 0.0, 0.0, 275.5, 207.0, 138.0));
        enginespecs.add(new EngineSpec(485,626.0, 0.0, 0.0, 0.0, 313.0, 235.0, 156.5));
        enginespecs.add(new EngineSpec(490,712.0, 0.0, 0.0, 0.0, 356.0, 267.0, 178.0));
        enginespecs.add(new EngineSpec(495,811.0, 0.0, 0.0, 0.0, 405.5, 304.5, 203.0));
        enginespecs.add(new EngineSpec(500,925.0, 0.0, 0.0, 0.0, 462.5, 347.0, 231.5));
        // Names in the same order as protolocations; getLocations filters them by the words Arm
        // and Main.
        locations=new ArrayList<String>();
        locations.add("Left Arm");
        locations.add("Right Arm");
        locations.add("Torso");
        locations.add("Main gun");
        protoruleslevel=new ArrayList<String>();
        protoruleslevel.add("Level 2, Standard design");
        protoruleslevel.add("Level 3, Advanced design");
        protoruleslevel.add("Level 4, Experimental design");
        weapon_id_exceptions=new ArrayList<Integer>();
        // getJumpjetIDs reads jumpjettypes, so these lines must stay after that list is filled;
        // moved earlier, they would iterate a null list.
        weapon_id_exceptions.addAll(this.getJumpjetIDs());
        weapon_id_exceptionlist="";
        // Each id is prefixed with a comma and the first character is dropped afterwards, giving
        // 1450,817,413,1449 for the four jump-jet rows. This relies on the list having at least
        // one id, since substring(1) on an empty string throws.
        for(Integer s:weapon_id_exceptions){
            weapon_id_exceptionlist+=","+Integer.toString(s);
        }
        weapon_id_exceptionlist=weapon_id_exceptionlist.substring(1);
        PROTO_NONWEAPON_PARTS=new ArrayList<Integer>();
        PROTO_NONWEAPON_PARTS.addAll(this.getJumpjetIDs());
        // 411 joins the jump-jet ids as one more part that IsNonWeapon reports as not a weapon.
        PROTO_NONWEAPON_PARTS.add(411);
    }
    @Override
    public boolean IsNonWeapon(int idw){
        // True for the four jump-jet reference ids and 411. The int argument is boxed, so
        // List.contains compares it by value.
        return PROTO_NONWEAPON_PARTS.contains(idw);
    }
    @Override
    public List<AmmoSpec> getAmmospecsToMechtech_wpn_id(int wpnid){
        // Collects every spec whose mechtech_wpn_ids include the weapon id, in ammospecs order. An
        // id with no spec yields an empty list, never null.
        List<AmmoSpec> specs=new ArrayList<AmmoSpec>();
        for(AmmoSpec spec:ammospecs){
            if(Arrays.asList(spec.mechtech_wpn_ids).contains(wpnid))
                specs.add(spec);
        }
        return specs;
    }
    @Override
    public AmmoSpec getAmmospecToCode(String code){
        // Returns the first spec whose code equals the argument exactly, case included, or null
        // when none does.
        for(AmmoSpec spec:ammospecs){
            if(spec.code.equals(code))
                return spec;
        }
        return null;
    }
    @Override
    public AmmoSpec getDefaultAmmospec(String name,int wpnid){
        // Only MML and ATM names get a default, and the name test is case-insensitive while the
        // spec-name tests are not. An MML id listed in MML_SRM picks the first spec named with
        // SRM, and any other MML id picks the first named with LRM. Every other name, or no
        // matching spec, returns null.
        if(name.toLowerCase().contains("mml")){
            Arrays.asList(MML_LRM).contains(wpnid);
            String ammotype=Arrays.asList(MML_SRM).contains(wpnid)?"SRM":"LRM";
            for(AmmoSpec spec:getAmmospecsToMechtech_wpn_id(wpnid)){
                if(spec.name.contains(ammotype))
                    return spec;
            }
        }
        // Both spellings are checked in lowercase; an ATM name picks the first spec whose name
        // contains Std.
        if(name.toLowerCase().contains("atm")||name.toLowerCase().contains("adv. tact. msl")){
            for(AmmoSpec spec:getAmmospecsToMechtech_wpn_id(wpnid)){
                if(spec.name.contains("Std"))
                    return spec;
            }
        }
        return null;
    }
    /*
     * Mechrule-specific protolimits
     */
    public static class ProtoWeightParams implements Serializable {
        private static final long serialVersionUID = 1L;
        int tonnage;
        double structure_weight;
        int ihead,ahead_max;
        int ict,act_max;
        int iarm,aarm_max;
        int ileg,aleg_max;
        int iquadleg,aquadleg_max;
        int imaingun,amaingun_max;
        int armor_factor_without_main_gun;
        int armor_factor_with_main_gun;
        public ProtoWeightParams(int tonnage,double structure_weight, int ihead, int ahead_max, int ict, int act_max,
            int iarm, int aarm_max, int ileg, int aleg_max,int iquadleg, int aquadleg_max, int imaingun,
            int amaingun_max, int armor_factor_without_main_gun, int armor_factor_with_main_gun){
            this.tonnage=tonnage;
            this.structure_weight=structure_weight;
            this.ihead=ihead;this.ahead_max=ahead_max;
            this.ict=ict;this.act_max=act_max;
            this.iarm=iarm;this.aarm_max=aarm_max;
            this.ileg=ileg;this.aleg_max=aleg_max;
            this.iquadleg=iquadleg;this.aquadleg_max=aquadleg_max;
            this.imaingun=imaingun;this.amaingun_max=amaingun_max;
            this.armor_factor_without_main_gun=armor_factor_without_main_gun;
            this.armor_factor_with_main_gun=armor_factor_with_main_gun;
        }
    }

    /**
     * One ProtoMech chassis type. The fields follow the constructor order, with each *_limit count
     * paired with a *_limit_tons value. CalculateCost reads costmulti and equipment_rating from
     * the row that getProtoConfig returns, and reports md.protoconfig.introduction as the minimum
     * introduction.
     */
    public static class ProtoConfig implements Serializable{
        private static final long serialVersionUID = 1L;
        String config;       // config pretty name
        boolean quad;
        int minweight,maxweight;// proto weight limits for config
        int head_limit;double head_limit_tons;
        int torso_limit;double torso_limit_tons;
        int arms_limit;double arms_limit_tons;
        int legs_limit;double legs_limit_tons;
        int main_gun_limit;double main_gun_limit_tons;
        double costmulti;// multipler for structure cost
        int introduction;
        int ruleslevel;
        String equipment_rating;
        public ProtoConfig(String config,boolean quad,int minweight,int maxweight,int head_limit,double head_limit_tons,
            int torso_limit,double torso_limit_tons,int arms_limit,double arms_limit_tons,int legs_limit,double legs_limit_tons,
            int main_gun_limit,double main_gun_limit_tons,double costmulti,int introduction,int ruleslevel,String equipment_rating){
            this.config=config;
            this.quad=quad;
            this.minweight=minweight;
            this.maxweight=maxweight;
            this.head_limit=head_limit;
            this.head_limit_tons=head_limit_tons;
            this.torso_limit=torso_limit;
            this.torso_limit_tons=torso_limit_tons;
            this.arms_limit=arms_limit;
            this.arms_limit_tons=arms_limit_tons;
            this.legs_limit=legs_limit;
            this.legs_limit_tons=legs_limit_tons;
            this.main_gun_limit=main_gun_limit;
            this.main_gun_limit_tons=main_gun_limit_tons;
            this.costmulti=costmulti;
            this.introduction=introduction;
            this.ruleslevel=ruleslevel;
            this.equipment_rating=equipment_rating;
        }
    }
    /**
     * Non-static inner class, so each instance holds a reference to the ProtoCommon that created
     * it. checkValidity needs that reference for IsValidConfig, and serializing a component also
     * serializes the enclosing object.
     */
    public class ProtoComponent implements Serializable{
        private static final long serialVersionUID = 1L;
        public final String name;
        public final int crits;
        public final double mass;
        public final String code;
        public final int referenceid;
        public final int techbase; // 2=valid for any tech base
        public final int ruleslevel;
        public final int quad; // 0=any,1=quad,2=nonquad
        public final int glider; // 0=any,1=glider,2=nonglider
        public final double cost;
        public final String rating;

        public ProtoComponent(String name,int crits,double mass,String code,int referenceid,
            int techbase,int ruleslevel,int quad,int glider,double cost,String rating){
            this.name=name;
            this.crits=crits;
            this.mass=mass;
            this.code=code;
            this.referenceid=referenceid;
            this.techbase=techbase;
            this.ruleslevel=ruleslevel;
            this.quad=quad;
            this.glider=glider;
            this.cost=cost;
            this.rating=rating;
        }
        /**
         * Filters in this order. The tech base must match unless either side is 2. The component's
         * rules level must not exceed the requested one. The quad and glider flags must allow the
         * unit: 0 always does, 1 needs the unit to be that type and 2 needs it not to be. Last
         * comes IsValidConfig. Example: Extended Jump Jet (tech base 1, rules level 4, glider flag
         * 2) passes for tech base 1 or 2 at rules level 4 on a non-glider, and fails on a glider.
         */
        public boolean checkValidity(int techbase,int ruleslevel,boolean isglider,boolean isquad,String config){
            // fit givenrules/quad/glider/config
            if((this.techbase!=techbase)&&(this.techbase!=2)&&(techbase!=2))
                return false;
            else if(this.ruleslevel>ruleslevel)
                return false;
            else if(!((this.quad==0)||(isquad&&(this.quad==1))||((!isquad)&&(this.quad==2))))
                return false;
            else if(!((this.glider==0)||(isglider&&(this.glider==1))||((!isglider)&&(this.glider==2))))
                return false;
            else if(!IsValidConfig(this,config))
                return false;
            else return true;
        }
    }
    /**
     * Returns true for any component and config, so only the tech, rules, quad and glider tests in
     * checkValidity filter anything.
     */
    public boolean IsValidConfig(ProtoComponent testedcomponent, String config){
        return true;
    }
    /**
     * Display names in table order, the same strings getProtoConfig accepts.
     */
    public List<String> getProtoConfigs(){
        List<String> configs=new ArrayList<String>();
        for(ProtoConfig i: protoconfigs){
            configs.add(i.config);
        }
        return configs;
    }

    /**
     * This picker takes (isglider, isquad), while the other pickers take (isquad, isglider). All
     * of them forward to checkValidity as (isglider, isquad), so each caller must match the
     * signature it calls.
     */
    public List<String> getInternaltypes(int techbase,int ruleslevel,boolean isglider,boolean isquad,String config){
        List<String> internaltypesdesc= new ArrayList<String>();
        for(ProtoComponent i: internaltypes){
            if(i.checkValidity(techbase,ruleslevel,isglider,isquad,config))
                internaltypesdesc.add(i.name);
        }
        return internaltypesdesc;
    }
    public List<String> getJumpjettypes(int techbase,int ruleslevel,boolean isquad,boolean isglider,String config){
        List<String> jumpjettypesdesc= new ArrayList<String>();
        for(ProtoComponent i: jumpjettypes){
            if(i.checkValidity(techbase,ruleslevel,isglider,isquad,config))
                jumpjettypesdesc.add(i.name);
        }
        return jumpjettypesdesc;
    }
    /**
     * The single Compact Protomech type has rules level 2, so a rules level 1 request returns an
     * empty list.
     */
    public List<String> getHeatsinktypes(int techbase,int ruleslevel,boolean isquad,boolean isglider,String config){
        List<String> heatsinktypesdesc= new ArrayList<String>();
        for(ProtoComponent i: heatsinktypes){
            if(i.checkValidity(techbase,ruleslevel,isglider,isquad,config))
                heatsinktypesdesc.add(i.name);
        }
        return heatsinktypesdesc;
    }
    public List<String> getMyomertypes(int techbase,int ruleslevel,boolean isquad,boolean isglider,String config){
        List<String> myomertypesdesc= new ArrayList<String>();
        for(ProtoComponent i: myomertypes){
            if(i.checkValidity(techbase,ruleslevel,isglider,isquad,config))
                myomertypesdesc.add(i.name);
        }
        return myomertypesdesc;
    }
    /**
     * Besides checkValidity, filters by mass: below 10 only the cockpit with reference id -1, from
     * 10 only the one with -2. Example: a 9-ton design is offered the standard cockpit and a
     * 10-ton design the ultraheavy one.
     */
    public List<String> getCockpits(int techbase,int ruleslevel,boolean isquad,boolean isglider,String config,int mass){
        List<String> cocpittypesdesc= new ArrayList<String>();
        for(ProtoComponent i: cockpits){
            if(i.checkValidity(techbase,ruleslevel,isglider,isquad,config))
                if(((mass<10)&&(i.referenceid==-1))||((mass>=10)&&(i.referenceid==-2)))
                cocpittypesdesc.add(i.name);
        }
        return cocpittypesdesc;
    }
    public List<String> getArmactuators(int techbase,int ruleslevel,boolean isquad,boolean isglider,String config){
        List<String> actuatortypesdesc= new ArrayList<String>();
        for(ProtoComponent i: armactuators){
            if(i.checkValidity(techbase,ruleslevel,isglider,isquad,config))
                actuatortypesdesc.add(i.name);
        }
        return actuatortypesdesc;
    }
    public List<String> getArmortypes(int techbase,int ruleslevel,boolean isquad,boolean isglider,String config){
        List<String> armortypesdesc= new ArrayList<String>();
        for(ProtoComponent i: armortypes){
            if(i.checkValidity(techbase,ruleslevel,isglider,isquad,config))
                armortypesdesc.add(i.name);
        }
        return armortypesdesc;
    }
    /**
     * Only Fusion is listed, with tech base 2, rules level 1 and both flags 0, so any request at
     * level 1 or above gets it.
     */
    public List<String> getEnginetypes(int techbase,int ruleslevel,boolean isquad,boolean isglider,String config){
        List<String> enginetypesdesc= new ArrayList<String>();
        for(ProtoComponent i: enginetypes){
            if(i.checkValidity(techbase,ruleslevel,isglider,isquad,config))
                enginetypesdesc.add(i.name);
        }
        return enginetypesdesc;
    }
    /**
     * Matches the trimmed display name exactly and returns null on a miss, unlike the get*Type
     * lookups, which fall back to the first entry. In CalculateCost this null selects the
     * name-based jump jet pricing.
     */
    public ProtoComponent getJumpjetType(String name){
        name=name.trim();
        for(ProtoComponent i:jumpjettypes){
            if(i.name.equals(name))
                return i;
        }
        return null;
    }
    @Override
    public int getArmortype(String armorstring){
        // Returns the index of the last armor type whose code occurs anywhere in the trimmed
        // string, or 0 when none does. Example: "EDP (C)" contains EDP and gives 1; a string
        // containing neither code gives 0, the Standard Armor index.
        armorstring=armorstring.trim();
        int min=0;int i;
        for(i=0;i<armortypes.size();i++){
            if (armorstring.contains(armortypes.get(i).code))
                min=i;
        }
        return min;
    }
    @Override
    public String ArmortypeToCode(String name){
        // The *ToCode methods map a trimmed display name to its code by exact, case-sensitive
        // match and return an empty string when nothing matches.
        name=name.trim();
        for(ProtoComponent i:armortypes){
            if(i.name.equals(name))
                return i.code;
        }
        return "";
    }
   @Override
   public String JumpjettypeToCode(String name){
        name=name.trim();
        for(ProtoComponent i:jumpjettypes){
            if(i.name.equals(name))
                return i.code;
        }
        return "";
    }
   @Override
   public String InternaltypeToCode(String name){
        name=name.trim();
        for(ProtoComponent i:internaltypes){
            if(i.name.equals(name))
                return i.code;
        }
        return "";
    }
   public String CockpittypeToCode(String name){
        name=name.trim();
        for(ProtoComponent i:cockpits){
            if(i.name.equals(name))
                return i.code;
        }
        return "";
    }
   @Override
   public String HeatsinktypeToCode(String name){
        name=name.trim();
        for(ProtoComponent i:heatsinktypes){
            if(i.name.equals(name))
                return i.code;
        }
        return "";
   }
   @Override
   public String EnginetypeToCode(String name){
        name=name.trim();
        for(ProtoComponent i:enginetypes){
            if(i.name.equals(name))
                return i.code;
        }
        return "";
    }
   @Override
   public String MyomertypeToCode(String name){
        name=name.trim();
        for(ProtoComponent i:myomertypes){
            if(i.name.equals(name))
                return i.code;
        }
        return "";
    }
    @Override
    public String ArmortypeToName(String name){
        // The *ToName methods go the other way: a trimmed code in, the display name out, and an
        // empty string on a miss.
        name=name.trim();
        for(ProtoComponent i:armortypes){
            if(i.code.equals(name))
                return i.name;
        }
        return "";
    }
   @Override
   public String InternaltypeToName(String name){
        name=name.trim();
        for(ProtoComponent i:internaltypes){
            if(i.code.equals(name))
                return i.name;
        }
        return "";
    }
    public String CockpittypeToName(String name){
        name=name.trim();
        for(ProtoComponent i:cockpits){
            if(i.code.equals(name))
                return i.name;
        }
        return "";
    }
   @Override
   public String HeatsinktypeToName(String name){
        name=name.trim();
        for(ProtoComponent i:heatsinktypes){
            if(i.code.equals(name))
                return i.name;
        }
        return "";
   }
   @Override
   public String EnginetypeToName(String name){
        name=name.trim();
        for(ProtoComponent i:enginetypes){
            if(i.code.equals(name))
                return i.name;
        }
        return "";
    }
   public String MyomertypeToName(String name){
        name=name.trim();
        for(ProtoComponent i:myomertypes){
            if(i.code.equals(name))
                return i.name;
        }
        return "";
    }
    public ProtoComponent getArmorType(String armorstring){
        // The get*Type lookups match the trimmed code and fall back to the first list entry
        // instead of returning null. An unknown armor code therefore prices and rates as Standard
        // Armor.
        armorstring=armorstring.trim();
        for(ProtoComponent i:armortypes){
            if(i.code.equals(armorstring))
                return(i);
        }
        return(armortypes.get(0));
    }
    public ProtoComponent getInternalType(String name){
         name=name.trim();
         for(ProtoComponent i:internaltypes){
             if(i.code.equals(name))
                return i;
         }
         return internaltypes.get(0);
    }
    public ProtoComponent getCockpitType(String name){
         name=name.trim();
         for(ProtoComponent i:cockpits){
             if(i.code.equals(name))
                return i;
         }
         return cockpits.get(0);
    }
    public ProtoComponent getEngineType(String name){
         name=name.trim();
         for(ProtoComponent i:enginetypes){
             if(i.code.equals(name))
                return i;
         }
         // An unknown engine code falls back to Fusion, which CalculateCost prices at 5000 per
         // unit of engine weight.
         return enginetypes.get(0);
    }
    public ProtoComponent getHeatsinkType(String name){
         name=name.trim();
         for(ProtoComponent i:heatsinktypes){
             if(i.code.equals(name))
                return i;
         }
         // An unknown heat sink code falls back to Compact Protomech, at 2000 each.
         return heatsinktypes.get(0);
    }
    public ProtoComponent getMyomerType(String name){
         name=name.trim();
         for(ProtoComponent i:myomertypes){
             if(i.code.equals(name))
                return i;
         }
         return myomertypes.get(0);
    }
    // config record gather functions
    public ProtoWeightParams getProtoWeightParam(int tonnage){
        // Exact tonnage match. Any tonnage outside 2 to 15 gets the 2-ton row instead of an error.
        for(ProtoWeightParams i:protoweightparams){
            if(i.tonnage==tonnage)
                return i;
        }
        return protoweightparams.get(0);
    }
    public ProtoConfig getProtoConfig(String config){
        // Compares trimmed, lowercased names, so "quad protomech" finds Quad ProtoMech. An unknown
        // name returns the Biped row, never null.
        config=config.trim().toLowerCase();
        for(ProtoConfig i:protoconfigs){
            if(i.config.toLowerCase().equals(config))
                return i;
        }
        return protoconfigs.get(0);
    }
    // location stuff
    public List<String> getLocations(boolean quad,boolean main_gun){
        List<String> specificlocations= new ArrayList<String>();
        for(String i:locations){
            // A quad drops both names containing Arm, and a design without a main gun drops Main
            // gun. Example: a quad with a main gun gets Torso and Main gun; a biped without one
            // gets Left Arm, Right Arm and Torso.
            if((!(quad&&(i.contains("Arm"))))&&(!(!main_gun&&(i.contains("Main")))))
                specificlocations.add(i);
        }
        return specificlocations;
    }
    public List<String> getLocationCodes(boolean quad,boolean main_gun){
        List<String> specificlocations= new ArrayList<String>();
        for(String i:protolocations){
            // Applies the same filter to the codes: quad removes codes containing A (LA, RA), and
            // no main gun removes codes containing M or LT. Example: a quad without a main gun
            // keeps only T.
            if((!(quad&&(i.contains("A"))))&&(!((!main_gun)&&((i.contains("M"))||(i.contains("LT"))))))
                specificlocations.add(i);
        }
        return specificlocations;
    }
    public List<Integer> getJumpjetIDs(){
        // Returns the reference ids in jumpjettypes order, as a new list on every call.
        List<Integer> tmplist=new ArrayList<Integer>();
        for(ProtoComponent i:jumpjettypes){
            tmplist.add(i.referenceid);
        }
        return tmplist;
    }
    @Override
    public EngineSpec getEngineSpec(int rating){

        // Example of the scaled branch: rating 20 gives 0.5, so standard 0.5, I.C.E. 1.0, fuel
        // cell 0.6, fission 0.875, compact 0.75, light 0.375 and XL 0.25. From 40 up, the exact
        // table row is returned, or null for a rating that is not a listed multiple of 5.
        if(rating<40){
            // small ratings are scaled from the rating instead of the table
            double mass=0.025*rating;
            return (new EngineSpec(rating,2*mass, 1.2*mass, 1.75*mass, 1.5*mass, mass, 0.75*mass, 0.5*mass));
        }
        else{
            EngineSpec tmpspec=null;
            for(EngineSpec i:enginespecs){
                if(rating==i.rating)
                    tmpspec=i;
            }
            return tmpspec;
        }

    }
    @Override
    public String ActuatorToCode(String name){
        name=name.trim();
        for(ProtoComponent i:armactuators){
            if(i.name.equals(name))
                return i.code;
        }
        return "";
    }
    @Override
    public String CockpitToCode(String name){
        name=name.trim();
        for(ProtoComponent i:cockpits){
            if(i.name.equals(name))
                return i.code;
        }
        return "";
    }
    /**
     * Returns 5 less than the first rating whose standard weight exceeds 90% of the mass, or 300
     * when no row exceeds it. Example: 5 tons gives a limit of 4.5; the first row above that is 140
     * at 5.0, so the result is 135.
     */
    public int GetMaxEngineRating(double mass){
        double limit=0.9*mass;
        // Rows are scanned in ascending rating order. For a 15-ton design the limit is 13.5, and
        // the first standard weight above it is 14.0 at 265, so the result is 260.
        for(int i=0;i<enginespecs.size();i++){
            if(enginespecs.get(i).standard>limit)
                return(enginespecs.get(i).rating-5);
        }
        return(300);
    }
    /**
     * Parses a weapon's text fields into a MechStat for a unit of the given mass. Asterisks are
     * stripped first and unreadable numbers become 0. Damage, equipment cost and ammo cost go
     * straight from the weapon into the constructor.
     */
    public static MechStat GetStats(Mechtech_wpn wpn,double mass,String loc,boolean exactresult){
        MechStat protostat = new MechStat( -1, 0.0,
                -1,wpn.get_damage(), wpn._eq_cost,
                wpn._ammo_cost, 0.0,0,0);
        // Stripping * before parsing lets a value such as "2*" parse as 2.
        String crit =wpn.get_crit().replace("*","").trim();
        String crit_ba=wpn.get_crit_ba().replace("*","").trim();
        String crit_p=wpn.get_crit_p().replace("*","").trim();
        String wpn_mass=wpn.get_mass().replace("*","").replace(",",".").trim();
        String heat=wpn.get_heat().replace("*","").trim();
        try
        {
            protostat.crit = Integer.parseInt(crit);
        }
        catch (Exception e)
        {
            protostat.crit = 0;
        }
        try
        {
            protostat.crit_p = Integer.parseInt(crit_p);
        }
        catch (Exception e)
        {
            protostat.crit_p = 0;
        }
        // A Var crit entry forces 1 slot. A TT entry is a formula that CalcValue evaluates against
        // the unit mass, rounded up; it overrides the 0 left by the failed parse above.
        if (crit.contains("Var"))
        {protostat.crit = 1;}
        if (crit.contains("TT"))
        {
            try
            {
                protostat.crit =(int)Math.ceil(CalcValue(crit,mass));
            }
            catch (Exception e)
            {
                protostat.crit = 0;
            }
        }
        try
        {
            // Commas were turned into points above, so "0,5" parses as 0.5. Var gives 1 ton, and a
            // TT formula goes through CalcValue and ceil with the exactresult flag.
            protostat.mass = Double.parseDouble(wpn_mass);
        }
        catch (Exception e)
        {
            protostat.mass = 0;
        }
        if (wpn_mass.contains("Var"))
        {
            protostat.mass = 1;
        }
        if (wpn_mass.contains("TT"))
        {
            try
            {
                protostat.mass = ceil(CalcValue(wpn_mass,mass),exactresult);
            }
            catch (Exception e)
            {
                protostat.mass = 0; }
        }
        int heatbase=0;
        // Only the text before a slash counts, and a plus splits the base heat from an extra term.
        // A dice term NdM adds N x M: "2+1d6" gives base 2, heatbase 6 and heat 8. An extra term
        // without d, or unparseable dice, adds nothing.
        if (heat.indexOf("/") > -1)
        {
            heat = heat.substring(0, heat.indexOf("/"));
        }
        if (heat.indexOf("+") > -1)
        {
            String heattemp = heat.substring(heat.indexOf("+") + 1).toLowerCase();
            heat = heat.substring(0, heat.indexOf("+"));
            if (heattemp.indexOf("d") > -1)
            {
                // dice notation: count d sides
                String heatnum = heattemp.substring(0, heattemp.indexOf("d"));
                String randbase = heattemp.substring(heattemp.indexOf("d") + 1);
                int tmp=0;
                try
                {
                    tmp = Integer.parseInt(randbase);
                    tmp=tmp * Integer.parseInt(heatnum);
                }
                catch (Exception e){tmp=0;  }
                heatbase = heatbase + tmp;
            }

        }
        try
        {
            // Remaining non-numeric characters are removed before parsing. A positive aux3 then
            // multiplies the sum, so heat 8 with aux3 2 becomes 16. Any parse failure sets heat to
            // 0.
            heat = heat.replaceAll("[^\\d.]", "");
            protostat.heat = Integer.parseInt(heat) + heatbase;
            if(wpn.getAux3()>0)
                protostat.heat=protostat.heat*wpn.getAux3();
        }
        catch (Exception e)
        {
            protostat.heat = 0;
        }
        // Ammo per shot comes from the ammo_kg_per_shot text when it is present and numeric,
        // otherwise from 1000 divided by _ammo: 100 gives 10.0. Weapons with no ammo get 0.0,
        // which also keeps the division away from zero.
        if(wpn._ammo>0){
            if(wpn.ammo_kg_per_shot!=null){
                    try{
                        protostat.ammo_kg_per_shot =Double.parseDouble(wpn.ammo_kg_per_shot);
                    }
                    catch(Exception e){
                        protostat.ammo_kg_per_shot =1000.0/wpn._ammo;
                    }
                }
                else
                    protostat.ammo_kg_per_shot=1000.0/wpn._ammo;
        }
        else
            protostat.ammo_kg_per_shot=0.0;
        return protostat;
    }
    // translation:
    public static String TranslateLoc(String loc,boolean protomech){
        // For either flag value, every CT is replaced with T, so "CT(R)" becomes "T(R)".
        if(protomech==false)
            return(loc.replace("CT","T"));
        else
            return(loc.replace("CT","T"));
    }
    @Override
    public String getSpecAmmo(MechWeapon mw){

        // Without a remark, the plain ammo count is returned. Otherwise the remark lists ammo
        // entries separated by commas. Entries of 3 characters or fewer are skipped, and
        // getAmmoTypeCode splits each other entry into a count and an ammo code.
        if((mw.getRemark()==null)||(mw.getRemark().length()<=0))
            return Integer.toString(mw.get_weaponammo());
        else{
            String returnvalue="";
            List<String> ammocodes= new ArrayList<String>();
            List<String> ammonames= new ArrayList<String>();
            List<Integer> ammocnts=  new ArrayList<Integer>();
            String[] ammolist=mw.getRemark().split(",");
            int ammototal=0;
            for(String tmpammo:ammolist){
               if(tmpammo.length()>3){
                   // The count times the spec's rounds_per_ton gives rounds, and entries with the
                   // same code are merged, with floor applied at each step. Example: two entries
                   // of 1 for a code with 20 rounds per ton give 40 under one name and a total of
                   // 40.
                   Pair<Integer,String> ammo=getAmmoTypeCode(tmpammo);
                   AmmoSpec thisammo=getAmmospecToCode(ammo.second);
                   // The running total is truncated to int after each addition, so fractions do
                   // not carry between entries.
                   ammototal=(int)(ammototal+(ammo.first*thisammo.rounds_per_ton));
                   if(!ammocodes.contains(thisammo.code)){
                        ammocodes.add(thisammo.code);
                        ammocnts.add((int)Math.floor(ammo.first*thisammo.rounds_per_ton));
                        ammonames.add(thisammo.name);
                    }
                   else{
                        int index=ammocodes.indexOf(thisammo.code);
                        if(index>-1){
                            ammocnts.set(index,(int)Math.floor(ammocnts.get(index)+(ammo.first*thisammo.rounds_per_ton)));
                        }
                    }
               }
            }
            String totalammo=Integer.toString(ammototal);
            String spectotal="";
            for(int i=0;i<ammocodes.size();i++){
                spectotal=spectotal+","+ammonames.get(i)+ ":"+Integer.toString(ammocnts.get(i));
            }
            // The result is the total, a newline, then name:count pairs in first-seen order inside
            // parentheses; substring(1) drops the leading comma the loop adds.
            returnvalue=totalammo+"\n("+spectotal.substring(1)+")";
            return returnvalue;
        }
    }
    /**
     * Returns either the location code to use or a message starting with "error:". The checks run
     * in order, so the empty-equipment error takes precedence over every special case.
     */
    public String CheckEquipmentLocation(Mechtech_wpn wpn,MechStat stats,String targetloc,MechDetail md,int slots,int split_slots){
        if((slots==0)&&(split_slots==0))
            return "error:Cannot mount empty equipment";
        // body-only parts and parts without slots go to the torso
        String loc=targetloc;
        // With BODY_ONLY_PARTS empty, only zero slots force the torso here, and the returns below
        // may still override loc.
        if((Arrays.asList(BODY_ONLY_PARTS).contains(wpn.get_mechtech_eq_id()))||(slots==0))
            loc="T";
        // Ids 415 and 1003 always go to the torso whatever the target. Because they return early,
        // the VDC check never sees them.
        if(wpn.get_id()==415)
            return "T";
        if(wpn.get_id()==1003)
            return "T";
        // Id 534 is accepted only for a target containing A, which in protolocations means LA or
        // RA. On an arm it falls through and keeps that arm.
        if((wpn.get_id()==534)&&(!(targetloc.contains("A"))))
            return "error:ProtoMech Melee weapons should be mounted to any arm";
        // Ids in VDCs are placed in the torso marked (R), whatever the slot count or target.
        if((Arrays.asList(VDCs).contains(wpn.get_id())))
            return"T(R)";
        return loc;
    }
    /**
     * Starts from the weapon's mechtech_wpn_hash entry, and a missing entry gives 0. Returns the
     * BV2 figure when bv is "bv2" in any case and the BV1 figure otherwise. That figure is scaled
     * by the fire-control modifier and the targeting computer, and negated when defensive is set
     * and the weapon is flagged defensive.
     */
    public double ResolveWeaponBV(DatabaseHandler currentdb,MechDetail detail,MechWeapon mw,String bv,boolean defensive) {
        bv=bv.toLowerCase();
        Mechtech_wpn mwt=mechtech_wpn_hash.get(mw._mechtech_wpn_id);
        if(mwt==null)
            return 0;
        Mechtech_wpn mechtech_wpn=null;
        double base_bv=0.0;
        double modifier=1.0;
        // Artemis/Apollo variants take the BV of the base launcher with a modifier
        if((mwt._wpn_hmpname.contains("w/ Artemis"))||
                (mwt._wpn_hmpname.contains("w/Artemis"))||
                (mwt._wpn_hmpname.contains("+Art"))||
                (mwt._wpn_hmpname.contains("w/ Apollo"))){
            // The suffix is stripped to find the plain launcher by name, with the same _usedby
            // value, and that launcher's BV is then scaled. Example: "LRM 10 w/ Artemis IV" looks
            // up "LRM 10" and multiplies its BV by 1.2.
            mechtech_wpn=DatabaseHandler.getWeaponByName(mwt._wpn_hmpname.replace("w/ Artemis IV","").replace("w/Artemis IV","").replace("w/ Artemis V","").replace("w/Artemis V","").replace("+Art.V","").replace("+Art.IV","").replace("w/ Apollo","").trim(),mwt._usedby);
            if (mechtech_wpn._id>0) {
                // found something
                if(mwt._wpn_hmpname.contains("IV"))//    Artemis IV
                    modifier=1.2;
                // The modifier==1.0 guards give IV precedence: Artemis IV names also contain V and
                // would otherwise get 1.3. Apollo gets 1.15 only when neither matched. When the
                // lookup finds no id above 0, the modifier stays 1.0.
                if((modifier==1.0)&&(mwt._wpn_hmpname.contains("V"))) //Artemis V
                    modifier=1.3;
                if((modifier==1.0)&&(mwt._wpn_hmpname.contains("Apollo"))) //apollo
                    modifier=1.15;
            }
        }
        else
            mechtech_wpn=mechtech_wpn_hash.get(mwt._id);
        if(bv.equals("bv2"))
            base_bv=mechtech_wpn._bv*modifier;
        else
            base_bv=mechtech_wpn._bv1*modifier;
        // A targeting computer raises weapons whose _tc contains Y by 1.25 in BV2 or 1.20 in BV1,
        // machine guns excepted, so a base of 12 becomes 15 in BV2. After that, only weapons
        // flagged defensive return a negative value, and only when defensive is true.
        if((detail.getTarcomp())&&(mwt._tc.contains("Y"))&&(!(mw._weaponname.contains("Machine"))))
            if(bv.equals("bv2"))
                base_bv*=1.25; //targeting computer
            else
                base_bv*=1.20; //targeting computer
        //  consider defensive
        if((!defensive)||(mechtech_wpn._defensive!=1))
            return base_bv;
        else
            return (0.0-base_bv);
    }
    @Override
    public BVResult calcBV2(DatabaseHandler currentdb,MechDetail md){
        // The modifier tables are loaded from the database on the first call, and later calls
        // reuse them.
        if(armor_type_modifier==null)
            SetBVConstants(currentdb);
        // The report is built as HTML alongside the numbers, and each figure added to a sum is
        // also appended here, so changing a step means updating both.
        String bvcalculationresult="<br/><h3>PROTOMECH BATTLE VALUE 2 CALCULATION FOR "+md._name+" "+md._varnt+
        "</h3>"+"<br/>"+"<hr/>";
        double bvtmp=0.0;
        double tmpbv;
        bvcalculationresult+="<br/>Configuration:"+md.get_config();
        boolean enhancedengine=md.myomertype.contains("PMB") ;
        boolean targetingcomputer=md.getTarcomp();
        boolean umu=md.isUmu();
        boolean partialwing=md.isPartialwing();
        HashMap<Integer,Double> DEFtable=new HashMap<Integer,Double>();
        HashMap<Integer,String> NameTable=new HashMap<Integer,String>();
        HashMap<Integer,Double> ammolimit=new HashMap<Integer,Double>();
        double tmpdefbv=0.0;
        double defbv=0.0;
        double offbv=0.0;
        boolean jammerpresent=false;
        double mg_array_bv_cumulation=0.0;
        // First pass over all weapons. Machine-gun BV is accumulated for the later array bonus,
        // and any MG Array flags that bonus. Defensive equipment is added to defbv, with its BV
        // and ammo BV kept per weapon id.
        for (MechWeapon mw : md.get_Mech_weapons()) {
            Integer wpnid = mw._mechtech_wpn_id;
            Integer wpnidb=mw._mechtech_wpn_id;
            // Every name containing Machine Gun counts, arrays included. The sum is used only when
            // an array is present, at 0.67.
            if (mw._weaponname.contains("Machine Gun")){    //MG
                mg_array_bv_cumulation+=mw._weaponcnt*ResolveWeaponBV(currentdb,md,mw,"bv2");
            }
            if(mw._weaponname.contains("Machine Gun Array")||mw._weaponname.contains("MG Array")){ //mgarray
                jammerpresent=true;
            }
            // Defensive entries are keyed by id, so several rows of the same equipment share one
            // ammo cap in the next loop.
            if(defensive_equipments.contains(mw._mechtech_wpn_id)){//is defensive
                bvcalculationresult+="<br/>Defensive Equipment:"+mw._weaponcnt+" "+mw._weaponname+" = "+mw._weaponcnt*ResolveWeaponBV(currentdb,md,mw,"bv2");
                tmpdefbv=mw._weaponcnt*ResolveWeaponBV(currentdb,md,mw,"bv2");
                defbv+=tmpdefbv;
                if(DEFtable.get(mw._mechtech_wpn_id)==null){
                    // insert
                    DEFtable.put(mw._mechtech_wpn_id,tmpdefbv);
                    NameTable.put(mw._mechtech_wpn_id,mw._weaponname);
                    ammolimit.put(mw._mechtech_wpn_id,0.0);

                }
                else
                    //update
                    DEFtable.put(mw._mechtech_wpn_id,DEFtable.get(mw._mechtech_wpn_id)+tmpdefbv);
                // getAmmoBV combines the ammo BV, the carried ammo and _ammo into an ammo figure.
                // That figure is added to this id's ammo total, which the next loop caps.
                if(mw._weaponammo>0){
                    Mechtech_wpn sbv=mechtech_wpn_hash.get(mw._mechtech_wpn_id);
                    double tmpammobv=getAmmoBV(sbv._ammo_bv,mw._weaponammo,sbv._ammo);
                    ammolimit.put(mw._mechtech_wpn_id,ammolimit.get(mw._mechtech_wpn_id)+tmpammobv);

                }
            }
            if(mw._weaponname.contains("Harjel II")){
                int weaponshielded=mw._weaponcrits;
                mw._weaponname.contains("Harjel III");
            }
        }
        // ammo bv of defensive equipment is limited by the equipment bv
        for (Integer i : DEFtable.keySet()) {
            // Each id adds the smaller of its equipment BV and its ammo BV. Example: an item worth
            // 32 with ammo worth 11 adds 11; with ammo worth 40 it adds 32.
            Double d=DEFtable.get(i);
            if(d>=ammolimit.get(i)){
                double alim=ammolimit.get(i);
                defbv+=alim;
                bvcalculationresult+="<br/>"+alim+" for "+NameTable.get(i)+" ammo";
            }
            else{
                defbv+=d;
                bvcalculationresult+="<br/>"+d+" for "+NameTable.get(i)+" ammo (reduced due excessive amount)";
            }
        }
        // continue with armor calc
        int total_armor_points=(md.get_ahead()+
        md.get_act()+
        md.get_alt()+
        md.get_ala()+
        md.get_ara()+
        md.get_alleg());
        int total_internal_points=(md.get_ihead()+
        md.get_ict()+
        md.get_ilt()+
        md.get_ila()+
        md.get_ira()+
        md.get_ill());
        double bv_of_armor_original=0.0;
        double bv_factor_of_armor_original=1.0;
        // The tech-base tags (C) and (IS) are removed so that the name can key
        // armor_type_modifier; unknown names keep factor 1.0. The internal structure name is
        // treated the same way below.
        String codename=md.get_armor_type().replace("(C)","").replace("(IS)","").trim();
        if(armor_type_modifier.get(codename)!=null){
            bv_factor_of_armor_original=armor_type_modifier.get(codename);
        }
        bvcalculationresult+="<br/>Armor Type:"+md.get_armor_type().replace("(C)","").replace("(IS)","").trim();
        double bv_factor_of_internal_original=1.0;
        codename=md.get_internaltype().replace("(C)","").replace("(IS)","").trim();
        if(internal_type_modifier.get(codename)!=null){
             bv_factor_of_internal_original=internal_type_modifier.get(codename);
        }
        // Example: 30 armor points at factor 1.0 give 75, and 20 internal points give 30. The
        // report line for internal structure shows only the x 1.5.
        bv_of_armor_original=(2.5*total_armor_points)*bv_factor_of_armor_original;
        bvcalculationresult+="<br/>Total Armor BV = "+ dc.format(total_armor_points) + " x 2.5 x "+dc.format(bv_factor_of_armor_original)+" = "+ bv_of_armor_original;
        double bv_of_internal_original=(1.5*total_internal_points)*bv_factor_of_internal_original;
        bvcalculationresult+="<br/>Internal Structure ("+md.get_internaltype()+") BV = "+ dc.format(total_internal_points) + " x 1.5 = "+ bv_of_internal_original;
        // The defensive base is armor plus internal plus defbv, which by now holds both the
        // equipment BV and its capped ammo BV.
        bvtmp=bv_of_armor_original+bv_of_internal_original+
        defbv;
        bvcalculationresult+="<br/>Defensive Equipment:"+defbv;
        bvcalculationresult+="<br/>Unmodified Defensive BV:"+bvtmp;
        int running=0;
        boolean jumping=false;
        // The movement modifier starts from the highest run. A jump option replaces it when the
        // jump modifier plus 1 is at least the run modifier. Example: run modifier 2 and jump
        // modifier 1 give 2 through the jump, which also switches the report line to the jump
        // wording.
        int temprunning=getHighestMoveofOptions(md.get_running(),true);
        bvcalculationresult+="<br/>Highest run:"+Integer.toString(temprunning);
        running=GetDefenseforMovement(temprunning);
        int tempjumping=0;
        if(md.getNum_jumping()>0){
            tempjumping=getHighestMoveofOptions(md.get_jumping(),true);
            bvcalculationresult+="<br/>Highest jump:"+Integer.toString(tempjumping);
            int tmp=GetDefenseforMovement(tempjumping);
            if(tmp+1>=running){
                jumping=true;
                running=tmp+1;
            }
        }
        // Any armor type name containing Stealth adds 2 to the modifier before the factor lookup.
        if(md.get_armor_type().contains("Stealth")){                  //Stealth+2
            running+=2;
        }
        if(!jumping)
            bvcalculationresult+="<br/>At full run of "+
                Integer.toString(temprunning)+
                " target modifier:"+
                Integer.toString(running);
        else
            bvcalculationresult+="<br/>At full jump of "+
                Integer.toString(tempjumping)+
                " target modifier:"+
                Integer.toString(running);
        // defensive_factor is keyed by the final modifier, and ProtoMechs add 0.1 to it: if the
        // table gives 1.3, the factor is 1.4 and a base of 100 becomes 140.
        double defensefactor=defensive_factor.get(running)+0.1;
        bvcalculationresult+="<br/>+0.1 for ProtoMechs";
        tmpbv=bvtmp*defensefactor;
        bvcalculationresult+="<br/>Defensive factor:"+defensefactor;
        bvcalculationresult+="<br/><b>Total Defensive BV:"+tmpbv+"</b>";
        bvcalculationresult+="<br/><br/>Offensive BV Calculation";
        // EDP armor adds a flat 32 to offensive BV before the speed factor multiplies it.
        if (md.get_armor_type().contains("EDP")) {
            offbv+=32.0;
            bvcalculationresult+="<br/><b>EDP armor bonus: 32</b>";
        }
        double offbv_temp_without_heat = 0.0;
        Integer sandcannon= 0;
        Integer precisionammo = 1;
        Integer improvedsensors = 2;
        Integer targetingcomp = 3;
        Integer autocannon2 = 6;
        Integer targetingcomp2 = 7;
        // Per weapon id, bvsum_for_wpn holds count x base BV, which caps that id's ammo BV in the
        // third pass; ammo_for_wpn collects the ammo BV per id.
        HashMap<Integer,Double>bvsum_for_wpn=new HashMap<Integer,Double>();
        HashMap<Integer,Double>ammo_for_wpn=new HashMap<Integer,Double>();
        int i=-1;
        // Second pass over non-defensive entries. It stores each entry's BV2, base BV2 and scaled
        // ammo BV2 back into the weapon list, and the third pass reads these stored values, so
        // this pass must run first. The index i advances with the loop, so get(i) addresses the
        // entry mw came from.
        for (MechWeapon mw : md.get_Mech_weapons()) {
            i++;
            Integer wpnid= mw._mechtech_wpn_id;
            if(!defensive_equipments.contains(wpnid)){
                if(bvsum_for_wpn.get(wpnid)==null){
                    // insert
                    bvsum_for_wpn.put(wpnid,0.0);
                    ammo_for_wpn.put(wpnid,0.0);
                }
                MechDetail.GetLoc(mw._weaponloc.replace("(R)","").trim().toLowerCase());
                md.get_Mech_weapons().get(i).bv2=1.0*ResolveWeaponBV(currentdb,md,mw,"bv2");
                md.get_Mech_weapons().get(i).basebv2=ResolveBaseWeaponBV(currentdb,mw._mechtech_wpn_id,"bv2",mw._weaponloc);
                bvsum_for_wpn.put(wpnid,bvsum_for_wpn.get(wpnid)+(mw._weaponcnt* md.get_Mech_weapons().get(i).basebv2));
                if(mw._weaponammo>0){
                    Mechtech_wpn sbv=mechtech_wpn_hash.get(mw._mechtech_wpn_id);
                    md.get_Mech_weapons().get(i).ammo_bv2=sbv._ammo_bv; // ammo bv per ton converted to actual amount
                    // The per-shot figure is round(1000/_baseammo): 100 gives 10, so 5 carried
                    // gives 50 kg.
                    double numberofshots=(double)Math.round(1000.0/mw._baseammo);
                    double kg=(mw._weaponammo*numberofshots);
                    // Cluster weapons, and names containing srm or lrm, scale by cluster size:
                    // clusters when set, else the digits of the name (LRM 15 gives 15, no digits
                    // gives 1). LRM then uses 8.333333 x cluster x carried and SRM uses 10 x
                    // cluster x carried, replacing the product. Example: LRM 15 with 2 carried
                    // gives 250.
                    if ((mw.clusters>0)||((mw._weaponname.toLowerCase().contains("srm")||mw._weaponname.toLowerCase().contains("lrm")))) {
                        int cluster=1;
                        if(mw.clusters>0){
                            cluster=mw.clusters;
                        }
                        else{
                            String cl=mw._weaponname.replaceAll("[^\\d]", "");
                            try{
                                cluster=Integer.parseInt(cl);
                            }
                            catch(Exception e){
                                cluster=1;
                            }
                        }
                        kg*=cluster;
                        if (mw._weaponname.toLowerCase().contains("lrm"))
                            kg=8.333333*cluster* mw._weaponammo;
                        if (mw._weaponname.toLowerCase().contains("srm"))
                            kg=mw._weaponammo*(cluster*10.0);
                    }
                    // Ammo BV is given per 1000 kg, so it is scaled by kg/1000: 250 kg at 8 per
                    // ton adds 2.0.
                    md.get_Mech_weapons().get(i).ammo_bv2*=((kg*1.0)/1000.0);
                    bvcalculationresult+=" ammobv:"+md.get_Mech_weapons().get(i).ammo_bv2;
                    mw.kg=kg;
                    ammo_for_wpn.put(wpnid,ammo_for_wpn.get(wpnid)+md.get_Mech_weapons().get(i).ammo_bv2);
                }
            }
        }
        // sum bv from weapons
        if(jammerpresent){
            // The array bonus is added once for the whole design, not per array entry.
            bvcalculationresult+="<br/> - Machine Gun Arrays "+(0.67*mg_array_bv_cumulation);//MG multiplier
            offbv_temp_without_heat+=(0.67*mg_array_bv_cumulation);
        }
        // Third pass. Each entry adds count x its stored BV2, and its ammo BV is added only up to
        // the id's total weapon BV, tracked across entries in bvsum_added_for_wpn. Example: with a
        // weapon total of 20, a first entry with ammo 15 adds 15 and a second with ammo 10 adds
        // only 5.
        HashMap<Integer,Double>bvsum_added_for_wpn=new HashMap<Integer,Double>();
        for (MechWeapon mw : md.get_Mech_weapons()) {
            Integer wpnid= mw._mechtech_wpn_id;
            if(!defensive_equipments.contains(wpnid)){
                if(bvsum_added_for_wpn.get(wpnid)==null){
                    // insert
                    bvsum_added_for_wpn.put(wpnid,0.0);
                }
                for(int j=0;j<mw._weaponcnt;j++){
                    bvcalculationresult+="<br/> - "+mw._weaponname+" ("+ mw._mechtech_wpn_id+")";
                    double sub_total_bv=(1.0*mw.bv2);
                    offbv_temp_without_heat+=sub_total_bv;
                    bvcalculationresult+=", base BV:"+ dc.format(mw.bv2)+" x "+dc.format(1.0D)+" = "+ dc.format((sub_total_bv));
                }
                if(mw._weaponammo>0){
                    double addingammo=mw.ammo_bv2;
                    bvcalculationresult+="<br/> - Adding ammo BV ("+ dc.format(addingammo)+")";
                    bvcalculationresult+="<br/> - Adding ammo for "+dc.format(mw.kg)+"kg ammo: BV ("+
                            addingammo+")";
                    if((bvsum_added_for_wpn.get(wpnid)+addingammo)>bvsum_for_wpn.get(wpnid)){
                    // limit ammo to total weapon bv
                        addingammo=bvsum_for_wpn.get(wpnid)-bvsum_added_for_wpn.get(wpnid);
                        // When earlier entries have already passed the cap, the difference is
                        // negative, so it is clamped to 0.
                        if(addingammo<0.0)
                            addingammo=0.0;
                    }
                    bvsum_added_for_wpn.put(wpnid,bvsum_added_for_wpn.get(wpnid)+addingammo);
                    offbv_temp_without_heat+=addingammo;
                    bvcalculationresult+=" = "+addingammo;
                }
            }
        }
        bvcalculationresult+="<br/>Total Weapon BV:"+offbv_temp_without_heat;
        offbv=offbv+offbv_temp_without_heat;
        bvcalculationresult+="<br/>Offensive BV:"+offbv;
        // jump counts half for the speed factor
        int modified_move=(int)Math.ceil(temprunning+tempjumping*0.5);
        // Example: run 8 and jump 5 give ceil(10.5) = 11.
        double speedfactor;
        // Moves up to 25 come from speed_factor. Above that the formula ((move-5)/10+1)^1.2
        // applies, so 27 gives 3.2^1.2, about 4.04.
        if(modified_move<=25)
            speedfactor=speed_factor.get(modified_move);
        else{
            speedfactor=Math.pow(((modified_move-5.0D)/10.0D)+1,1.2);
        }
        bvcalculationresult+="<br/>Move:"+modified_move+" / sFactor:"+speedfactor;
        double offbvtotal=offbv*speedfactor;
        bvcalculationresult+="<br/><b>Total Offensive BV:"+offbvtotal+"</b>";
        // The defensive BV and the speed-scaled offensive BV are summed and rounded to the nearest
        // whole number before the cast.
        double totalbv=Math.round(tmpbv+offbvtotal);
        bvcalculationresult+="<br/><br/><b><u>Total BV2 : "+totalbv+"</u></b>";
        bvcalculationresult+="<br/>";
        return new BVResult(bvcalculationresult,(int)totalbv,0);

    }
    /**
     * Runs the same three passes as calcBV2 on BV1 figures. The differences: armor counts 1.0 per
     * point, internal 0.5, the mass in tons is added to the defensive base, and speed uses run
     * plus the full jump.
     */
    @Override
    public BVResult calcBV1(DatabaseHandler currentdb,MechDetail md){
        if(armor_type_modifier==null)
            SetBVConstants(currentdb);
        String bvcalculationresult="<br/><h3>PROTOMECH BATTLE VALUE 1 CALCULATION FOR "+md._name+" "+md._varnt+
        "</h3>"+"<br/>"+"<hr/>";
        double bvtmp=0.0;
        double tmpbv;
        bvcalculationresult+="<br/>Configuration:"+md.get_config();
        boolean enhancedengine=md.myomertype.contains("PMB") ;
        boolean targetingcomputer=md.getTarcomp();
        boolean umu=md.isUmu();
        boolean partialwing=md.isPartialwing();
        HashMap<Integer,Double> DEFtable=new HashMap<Integer,Double>();
        HashMap<Integer,String> NameTable=new HashMap<Integer,String>();
        HashMap<Integer,Double> ammolimit=new HashMap<Integer,Double>();
        double tmpdefbv=0.0;
        double defbv=0.0;
        double offbv=0.0;
        boolean jammerpresent=false;
        double mg_array_bv_cumulation=0.0;
        for (MechWeapon mw : md.get_Mech_weapons()) {
            Integer wpnid = mw._mechtech_wpn_id;
            Integer wpnidb=mw._mechtech_wpn_id;
            if (mw._weaponname.contains("Machine Gun")){    //MG
                mg_array_bv_cumulation+=mw._weaponcnt*ResolveWeaponBV(currentdb,md,mw,"bv1");
            }
            if(mw._weaponname.contains("Machine Gun Array")||mw._weaponname.contains("MG Array")){ //mgarray
                jammerpresent=true;
            }
            if(defensive_equipments.contains(mw._mechtech_wpn_id)){//is defensive
                bvcalculationresult+="<br/>Defensive Equipment:"+mw._weaponcnt+" "+mw._weaponname+" = "+mw._weaponcnt*ResolveWeaponBV(currentdb,md,mw,"bv1");
                tmpdefbv=mw._weaponcnt*ResolveWeaponBV(currentdb,md,mw,"bv1");
                defbv+=tmpdefbv;
                if(DEFtable.get(mw._mechtech_wpn_id)==null){
                    // insert
                    DEFtable.put(mw._mechtech_wpn_id,tmpdefbv);
                    NameTable.put(mw._mechtech_wpn_id,mw._weaponname);
                    ammolimit.put(mw._mechtech_wpn_id,0.0);
                }
                else
                    //update
                    DEFtable.put(mw._mechtech_wpn_id,DEFtable.get(mw._mechtech_wpn_id)+tmpdefbv);
                if(mw._weaponammo>0){
                    Mechtech_wpn sbv=mechtech_wpn_hash.get(mw._mechtech_wpn_id);
                    double tmpammobv=getAmmoBV(sbv._ammo_bv1,mw._weaponammo,sbv._ammo);
                    ammolimit.put(mw._mechtech_wpn_id,ammolimit.get(mw._mechtech_wpn_id)+tmpammobv);
                }
            }
            if(mw._weaponname.contains("Harjel II")){
                int weaponshielded=mw._weaponcrits;
                mw._weaponname.contains("Harjel III");
            }
        }
        // ammo bv of defensive equipment is limited by the equipment bv
        for (Integer i : DEFtable.keySet()) {
            Double d=DEFtable.get(i);
            if(d>=ammolimit.get(i)){
                double alim=ammolimit.get(i);
                defbv+=alim;
                bvcalculationresult+="<br/>"+alim+" for "+NameTable.get(i)+" ammo";
            }
            else{
                defbv+=d;
                bvcalculationresult+="<br/>"+d+" for "+NameTable.get(i)+" ammo (reduced due excessive amount)";
            }
        }
        int total_armor_points=(md.get_ahead()+
        md.get_act()+
        md.get_alt()+
        md.get_ala()+
        md.get_ara()+
        md.get_alleg());
        int total_internal_points=(md.get_ihead()+
        md.get_ict()+
        md.get_ilt()+
        md.get_ila()+
        md.get_ira()+
        md.get_ill());
        double bv_factor_of_armor_original=1.0;
        String codename=md.get_armor_type().replace("(C)","").replace("(IS)","").trim();
        if(armor_type_modifier.get(codename)!=null){
            bv_factor_of_armor_original=armor_type_modifier.get(codename);
        }
        bvcalculationresult+="<br/>Armor Type:"+md.get_armor_type().replace("(C)","").replace("(IS)","").trim();
        double bv_factor_of_internal_original=1.0;
        codename=md.get_internaltype().replace("(C)","").replace("(IS)","").trim();
        if(internal_type_modifier.get(codename)!=null){
             bv_factor_of_internal_original=internal_type_modifier.get(codename);
        }
        // Example: 30 armor points and 20 internal points at factor 1.0 give 30 and 10.
        double bv_of_armor_original=(1.0*total_armor_points)*bv_factor_of_armor_original;
        bvcalculationresult+="<br/>Total Armor BV = "+ dc.format(total_armor_points) + " x 1.0 x "+dc.format(bv_factor_of_armor_original)+" = "+ bv_of_armor_original;
        double bv_of_internal_original=(0.5*total_internal_points)*bv_factor_of_internal_original;
        bvcalculationresult+="<br/>Internal Structure ("+md.get_internaltype()+") BV = "+ dc.format(total_internal_points) + " x 0.5 = "+ bv_of_internal_original;
        double protomech_tons=md.get_mass();
        bvcalculationresult+="<br/>Total Protomech tons:"+md.get_mass();
        // A 5-ton design adds 5 more, giving a base of 30 + 10 + 5 plus defbv.
        bvtmp=bv_of_armor_original+bv_of_internal_original+protomech_tons+
        defbv;
        bvcalculationresult+="<br/>Defensive Equipment:"+defbv;
        bvcalculationresult+="<br/>Unmodified Defensive BV:"+bvtmp;
        int running=0;
        boolean jumping=false;
        int temprunning=getHighestMoveofOptions(md.get_running(),true);
        bvcalculationresult+="<br/>Highest run:"+Integer.toString(temprunning);
        running=GetDefenseforMovement(temprunning);
        int tempjumping=0;
        if(md.getNum_jumping()>0){
            tempjumping=getHighestMoveofOptions(md.get_jumping(),true);
            bvcalculationresult+="<br/>Highest jump:"+Integer.toString(tempjumping);
            int tmp=GetDefenseforMovement(tempjumping);
            if(tmp+1>=running){
                jumping=true;
                running=tmp+1;
            }
        }
        if(md.get_armor_type().contains("Stealth")){                  //Stealth+2
            running+=2;
        }
        if(!jumping)
            bvcalculationresult+="<br/>At full run of "+
                Integer.toString(temprunning)+
                " target modifier:"+
                Integer.toString(running);
        else
            bvcalculationresult+="<br/>At full jump of "+
                Integer.toString(tempjumping)+
                " target modifier:"+
                Integer.toString(running);
        double defensefactor=defensive_factor.get(running)+0.1;
        bvcalculationresult+="<br/>Defensive factor:"+defensefactor+" (Protomechs get +0.1 for defensive factor)";
        tmpbv=bvtmp*defensefactor;
        bvcalculationresult+="<br/><b>Total Defensive BV:"+tmpbv+"</b>";
        bvcalculationresult+="<br/><br/>Offensive BV Calculation";
        if (md.get_armor_type().contains("EDP")) {
            offbv+=32.0;
            bvcalculationresult+="<br/><b>EDP armor bonus: 32</b>";
        }
        double offbv_temp_without_heat = 0.0;
        Integer sandcannon= 0;
        Integer precisionammo = 1;
        Integer improvedsensors = 2;
        Integer targetingcomp = 3;
        Integer autocannon2 = 6;
        Integer targetingcomp2 = 7;
        HashMap<Integer,Double>bvsum_for_wpn=new HashMap<Integer,Double>();
        HashMap<Integer,Double>ammo_for_wpn=new HashMap<Integer,Double>();
        int i=-1;
        for (MechWeapon mw : md.get_Mech_weapons()) {
            i++;
            Integer wpnid= mw._mechtech_wpn_id;
            if(!defensive_equipments.contains(wpnid)){
                if(bvsum_for_wpn.get(wpnid)==null){
                    // insert
                    bvsum_for_wpn.put(wpnid,0.0);
                    ammo_for_wpn.put(wpnid,0.0);
                }
                MechDetail.GetLoc(mw._weaponloc.replace("(R)","").trim().toLowerCase());
                md.get_Mech_weapons().get(i).bv1=1.0*ResolveWeaponBV(currentdb,md,mw,"bv1");
                md.get_Mech_weapons().get(i).basebv1=ResolveBaseWeaponBV(currentdb,mw._mechtech_wpn_id,"bv1",mw._weaponloc);
                bvsum_for_wpn.put(wpnid,bvsum_for_wpn.get(wpnid)+(mw._weaponcnt* md.get_Mech_weapons().get(i).basebv1));
                if(mw._weaponammo>0){
                    Mechtech_wpn sbv=mechtech_wpn_hash.get(mw._mechtech_wpn_id);
                    md.get_Mech_weapons().get(i).ammo_bv1=sbv._ammo_bv1; // ammo bv per ton converted to actual amount
                    double numberofshots=(double)Math.round(1000.0/mw._baseammo);
                    double kg=(mw._weaponammo*numberofshots);
                    if ((mw.clusters>0)||((mw._weaponname.toLowerCase().contains("srm")||mw._weaponname.toLowerCase().contains("lrm")))) {
                        int cluster=1;
                        if(mw.clusters>0){
                            cluster=mw.clusters;
                        }
                        else{
                            String cl=mw._weaponname.replaceAll("[^\\d]", "");
                            try{
                                cluster=Integer.parseInt(cl);
                            }
                            catch(Exception e){
                                cluster=1;
                            }
                        }
                        kg*=cluster;
                        if (mw._weaponname.toLowerCase().contains("lrm"))
                            kg=8.333333*cluster* mw._weaponammo;
                        if (mw._weaponname.toLowerCase().contains("srm"))
                            kg=mw._weaponammo*(cluster*10.0);
                    }
                    md.get_Mech_weapons().get(i).ammo_bv1*=((kg*1.0)/1000.0);
                    bvcalculationresult+=" ammobv:"+md.get_Mech_weapons().get(i).ammo_bv1;
                    mw.kg=kg;
                    ammo_for_wpn.put(wpnid,ammo_for_wpn.get(wpnid)+md.get_Mech_weapons().get(i).ammo_bv1);
                }
            }
        }
        // sum bv from weapons
        if(jammerpresent){
            bvcalculationresult+="<br/> - Machine Gun Arrays "+(0.67*mg_array_bv_cumulation);//MG multiplier
            offbv_temp_without_heat+=(0.67*mg_array_bv_cumulation);
        }
        HashMap<Integer,Double>bvsum_added_for_wpn=new HashMap<Integer,Double>();
        for (MechWeapon mw : md.get_Mech_weapons()) {
            Integer wpnid= mw._mechtech_wpn_id;
            if(!defensive_equipments.contains(wpnid)){
                if(bvsum_added_for_wpn.get(wpnid)==null){
                    // insert
                    bvsum_added_for_wpn.put(wpnid,0.0);
                }
                for(int j=0;j<mw._weaponcnt;j++){
                    bvcalculationresult+="<br/> - "+mw._weaponname+" ("+ mw._mechtech_wpn_id+")";
                    double sub_total_bv=(1.0*mw.bv1);
                    offbv_temp_without_heat+=sub_total_bv;
                    bvcalculationresult+=", base BV:"+ dc.format(mw.bv1)+" x "+dc.format(1.0D)+" = "+ dc.format((sub_total_bv));
                }
                if(mw._weaponammo>0){
                    double addingammo=mw.ammo_bv1;
                    bvcalculationresult+="<br/> - Adding ammo BV ("+ dc.format(addingammo)+")";
                    bvcalculationresult+="<br/> - Adding ammo for "+dc.format(mw.kg)+"kg ammo: BV ("+
                            addingammo+")";
                    if((bvsum_added_for_wpn.get(wpnid)+addingammo)>bvsum_for_wpn.get(wpnid)){
                    // limit ammo to total weapon bv
                        addingammo=bvsum_for_wpn.get(wpnid)-bvsum_added_for_wpn.get(wpnid);
                        if(addingammo<0.0)
                            addingammo=0.0;
                    }
                    bvsum_added_for_wpn.put(wpnid,bvsum_added_for_wpn.get(wpnid)+addingammo);
                    offbv_temp_without_heat+=addingammo;
                    bvcalculationresult+=" = "+addingammo;
                }
            }
        }
        bvcalculationresult+="<br/>Total Weapon BV:"+offbv_temp_without_heat;
        offbv=offbv+offbv_temp_without_heat;
        bvcalculationresult+="<br/>Offensive BV:"+offbv;
        // Jump counts in full here: run 8 and jump 5 give 13.
        int modified_move=temprunning+tempjumping;
        double speedfactor;
        if(modified_move<=25)
            speedfactor=speed_factor.get(modified_move);
        else{
            speedfactor=Math.pow(((modified_move-5.0D)/10.0D)+1,1.2);
        }
        bvcalculationresult+="<br/>Move:"+modified_move+" / sFactor:"+speedfactor;
        double offbvtotal=offbv*speedfactor;
        bvcalculationresult+="<br/><b>Total Offensive BV:"+offbvtotal+"</b>";
        double totalbv=Math.round(tmpbv+offbvtotal);
        bvcalculationresult+="<br/><br/><b><u>Total BV1 : "+totalbv+"</u></b>";
        bvcalculationresult+="<br/>";
        return new BVResult(bvcalculationresult,(int)totalbv,0);
    }
    /**
     * Equipment cost for one weapon row, times its count, or times 1 when the count is below 1.
     * Cost text containing x or ÷ is a formula: CalcValue evaluates it with the unit mass, weapon
     * mass less ammo mass, armor tonnage, engine rating, engine mass and crits less ammo crits.
     * Any other text keeps only its digits and points. Example: "12,500" with count 2 gives 25000;
     * any failure gives 0.
     */
    public static double GetMechWeaponCost(MechDetail md,MechWeapon mw){
        double calc=0.0;
        int multi=1;
        if(mw._weaponcnt>=1)
            multi=mw._weaponcnt;
        if((mw.eq_cost.contains("x"))||(mw.eq_cost.contains("\u00f7")))
        try{
            calc=CalcValue(mw.eq_cost,md.get_mass(),mw._weaponmass- mw.ammomass,
            md.get_armor_tonnage(), md.get_enginerating(),
            md.get_enginemass()  , mw._weaponcrits- mw.ammocrits);
            calc*=multi;
        }catch(Exception e){calc=0;}
        else
        {
            try{
            calc=Double.parseDouble(
                mw.eq_cost.replace(",","").replaceAll("[^\\d.]", ""));
                calc*=multi;
            }catch(Exception e){calc=0;}
        }
        return calc;
    }
    /**
     * The ** marker means no ammo cost, and * means a flat 200 that is not scaled by the carried
     * ammo. Otherwise the digits form a per-unit price times _weaponammo: "1,000" with 2 gives
     * 2000, and unparseable text gives 0.
     */
    public static double GetMechWeaponAmmoCost(MechDetail md,MechWeapon mw){
        if(mw.eq_ammo_cost.trim().equals("**"))
            return 0.0;
        if(mw.eq_ammo_cost.trim().equals("*"))
            return 200;
        double ammocost=0.0;
        try{
            ammocost=Double.parseDouble(
            mw.eq_ammo_cost.replace(",","").replaceAll("[^\\d.]", ""));
        }
        catch(Exception e){}
        ammocost*=mw._weaponammo;
        return ammocost;
    }
    /**
     * Builds the total C-Bill cost and an HTML breakdown. It also tracks an equipment rating,
     * starting from D/X-X-D and passing each included part's rating code to ModifyRating.
     */
    @Override
    public CostResult CalculateCost(DatabaseHandler currentdb,MechDetail md,Context ctx){
        boolean calculate_ammo_in_total=false;
        // The pref_countammocost preference decides whether ammo joins the total; if reading it
        // fails, ammo is left out.
        try{
            calculate_ammo_in_total= MFCommon.get_Preference("pref_countammocost", ctx);
        }
        catch (Exception e){}
        String description="<b>Cost Calculation for "+md.get_name()+" "+md.get_varnt();
        description=description+"<br/>";
        Equipment_Rating rating= new Equipment_Rating("D/X-X-D");
        // md.protoconfig is read directly here, while the structure multiplier below comes from
        // getProtoConfig on the config name.
        int introductionmonth=md.protoconfig.introduction;
        double costmulti=1.0;
        double cost_of_cockpit;
        // Above 9 tons the ultraheavy cockpit price and rating apply, which matches the 10-ton
        // split in getCockpits for whole tonnages.
        cost_of_cockpit=(md.get_mass()>9 ? 800000:500000);
        rating.ModifyRating(md.get_mass()>9 ?"F/X-X-D":"F/X-X-E");
        description=description+"<br/><b>Cockpit: </b>"+NumberFormat.getNumberInstance().format(cost_of_cockpit);
        double cost_of_life_support;
        // The summed cost below adds the literal 75000, not this variable, so a change here must
        // also be made there.
        cost_of_life_support=75000.0;
        rating.ModifyRating("C/X-X-C");
        description=description+"<br/><b>Life Support: </b>"+NumberFormat.getNumberInstance().format(cost_of_life_support);
        double cost_of_sensor;
        // Sensors and musculature each cost 2000 per ton, so a 5-ton design pays 10000 for each.
        cost_of_sensor=md.get_mass()*2000;
        rating.ModifyRating("C/X-X-C");
        description=description+"<br/><b>Sensors: </b>"+NumberFormat.getNumberInstance().format(cost_of_sensor);
        double cost_of_musculature;
        cost_of_musculature=md.get_mass()*2000;
        rating.ModifyRating("E/X-X-E");
        description=description+"<br/><b>Musculature: </b>"+NumberFormat.getNumberInstance().format(cost_of_musculature);
        double cost_of_structure;
        ProtoConfig pc=getProtoConfig(md.get_config());
        // getProtoConfig falls back to the Biped row for unknown names, so pc holds a row here.
        // The multiplier per ton is 400 for the biped rows, 500 for the quad rows and 600 for the
        // glider, so a 5-ton quad structure costs 2500.
        if(pc!=null){
            costmulti=pc.costmulti;
            rating.ModifyRating(pc.equipment_rating);
        }
        else
        if(md.get_config().toLowerCase().contains("quad")){
            costmulti=500;
            rating.ModifyRating("D/X-X-E");
        }
        else if(md.get_config().toLowerCase().contains("glider")){
            costmulti=600;
            rating.ModifyRating("F/X-X-E");
        }//biped is default!
        else
            costmulti=400;
        cost_of_structure=costmulti*md.get_mass();
        description=description+"<br/><b>Structure: </b>"+NumberFormat.getNumberInstance().format(cost_of_structure);
        rating.ModifyRating("D/X-X-C");
        double cost_of_actuators;
        // Non-quads pay 360 plus 540 per ton, 900 in all, and quads pay 1080: a 5-ton biped costs
        // 4500 and a 5-ton quad 5400.
        if(!md.isQuad()){
            cost_of_actuators=(360*md.get_mass())+0.00+(540*md.get_mass());
            description=description+"<br/><b>Actuators (2 arms, 2 legs): </b>"+NumberFormat.getNumberInstance().format(cost_of_actuators);
        }
        else{
            cost_of_actuators=(1080*md.get_mass())+0.00;
            description=description+"<br/><b>Actuators (4 legs): </b>"+NumberFormat.getNumberInstance().format(cost_of_actuators);
        }
        rating.ModifyRating("D/X-X-D");
        double cost_of_engine;
        // Engine weight here is rating x mass / 75, multiplied by the engine type's cost: rating
        // 40 on 5 tons gives 2.667 x 5000, about 13333.
        double engineweight=(md.get_enginerating()*md.get_mass())/75.0D;
        ProtoComponent pc2=getEngineType(md.get_enginetype());
        if(pc2!=null){
            cost_of_engine=engineweight*pc2.cost;
            rating.ModifyRating(pc2.rating);
        }
        else{
            cost_of_engine=engineweight*5000.0D;
            rating.ModifyRating("D/X-X-D");
        }
        description=description+"<br/><b>Engine: </b>"+NumberFormat.getNumberInstance().format(cost_of_engine);
        double cost_of_jumpjet;
        // Jump jets cost mass x jump MP squared x the type's cost: 5 tons with 3 MP of ProtoMech
        // Jump Jet gives 5 x 9 x 200 = 9000. A name getJumpjetType does not know selects the
        // fallback: 500 for names containing Extended and 200 otherwise. The rating changes only
        // when the unit jumps.
        pc2=getJumpjetType(md.getJumpjettype());
        cost_of_jumpjet= md.get_mass()*
            (md.getNum_jumping()* md.getNum_jumping());
        if(pc2!=null){
            cost_of_jumpjet=cost_of_jumpjet*pc2.cost;
            if(md.getNum_jumping()>0)
            rating.ModifyRating(pc2.rating);
        }
        else
            if(md.getJumpjettype().contains("Extended")){
                cost_of_jumpjet=cost_of_jumpjet*500;
                if(md.getNum_jumping()>0)
                rating.ModifyRating("F/X-X-F");
            }
            else{
                cost_of_jumpjet=cost_of_jumpjet*200;
                if(md.getNum_jumping()>0)
                rating.ModifyRating("D/X-X-D");
            }
        description=description+"<br/><b>Jump Jets: </b>"+NumberFormat.getNumberInstance().format(cost_of_jumpjet);
        double cost_of_myomerbooster=0;               //pmbooster
        // PMB or Booster in the myomer name adds 1000 x engine rating x get_masc_tonnage(); rating
        // 40 with 0.5 gives 20000.
        if((md.getMyomertype().contains("PMB"))||(md.getMyomertype().contains("Booster"))){
            cost_of_myomerbooster=1000*md.get_enginerating()*md.get_masc_tonnage();
            description=description+"<br/><b>Protomech Myomer Booster: </b>"+NumberFormat.getNumberInstance().format(cost_of_myomerbooster);
            rating.ModifyRating("F/X-X-F");
        }
        
        double cost_of_heatsink;
        // get_heatsink_capacity() times the type cost, which is 2000 for the only listed type. The
        // rating changes only when the cost is positive.
        double heatsinkcount=md.get_heatsink_capacity();
        pc2=getHeatsinkType(md.get_heatsink_type());
        if(pc2!=null){
            cost_of_heatsink=heatsinkcount*pc2.cost;
            if(cost_of_heatsink>0)
                rating.ModifyRating(pc2.rating);
        }
        else{
            cost_of_heatsink=heatsinkcount*2000;
            if(cost_of_heatsink>0)
                rating.ModifyRating("F/X-X-E");
        }
        description=description+"<br/><b>Heat Sinks: </b>"+NumberFormat.getNumberInstance().format(cost_of_heatsink);
        double cost_of_armor;
        double armor_points=md.get_ahead()+
        md.get_act()+
        md.get_alt()+
        md.get_ala()+
        md.get_ara()+
        md.get_alleg();
        // getArmorType falls back to Standard Armor for unknown codes: 20 points then cost 12500
        // at 625 each, while EDP costs 12500 per point.
        pc2=getArmorType(md.get_armor_type());
        if(pc2!=null){
            cost_of_armor=armor_points*pc2.cost;
            rating.ModifyRating(pc2.rating);
        }
        else
            if(md.get_armor_type().contains("EDP")){
                cost_of_armor=armor_points*1250;
                rating.ModifyRating("F/X-X-F");
            }
            else{
                cost_of_armor=armor_points*625;
                rating.ModifyRating("F/X-X-D");
            }
        description=description+"<br/><b>Armor: </b>"+NumberFormat.getNumberInstance().format(cost_of_armor);
        // The empty chassis cost, before weapons; life support enters as the literal 75000.
        double summed_cost=cost_of_cockpit+
        75000.0+
        cost_of_sensor+
        cost_of_musculature+
        cost_of_structure+
        cost_of_actuators+
        cost_of_engine+
        cost_of_jumpjet+
        cost_of_myomerbooster+
        cost_of_heatsink+
        cost_of_armor;
        description+="<br/><b>Empty cost: </b>"+NumberFormat.getNumberInstance().format(summed_cost);
        // add mech weapons now
        description+="<br/><br/><u>Weapons and Equipment</u>";
        double eqcost=0.0;
        double ammocost=0.0;
        double preveqcost=0.0;
        double prevammocost=0.0;
        for(MechWeapon mw:md.get_Mech_weapons()){
            // These ids add no equipment or ammo cost here, though they still get a description
            // row. 1450 (or 608), 817 and 413 are the ProtoMech Jump Jet, Extended Jump Jet and UMU
            // reference ids, which are priced in the jump jet line.
            if((mw.get_mechtech_wpn_id()!=608)&&(mw.get_mechtech_wpn_id()!=1450)&&(mw.get_mechtech_wpn_id()!=817)&&(mw.get_mechtech_wpn_id()!=413)){
                eqcost+=GetMechWeaponCost(md,mw);
                rating.ModifyRating(mw.equipment_rating);
                if(mw._weaponammo>0)
                    ammocost+=GetMechWeaponAmmoCost(md,mw);
            }
            // eqcost and ammocost are running totals, so each row's figure is the difference from
            // the previous row, and rows skipped above show 0.
            description+="<br/><b>"+mw._weaponname+":</b> "+NumberFormat.getNumberInstance().format(eqcost-preveqcost);
            if(mw._weaponammo>0)
                    description+="  "+mw._weaponammo+" Ammo: "+NumberFormat.getNumberInstance().format(ammocost-prevammocost);
            prevammocost=ammocost;
            preveqcost=eqcost;
        }
        summed_cost=summed_cost+eqcost;
        // Without the preference, the ammo total is only reported and not added.
        if(calculate_ammo_in_total)
            summed_cost+=ammocost;
        else
            description+="<br/><b>Full load of ammo will cost "+NumberFormat.getNumberInstance().format(ammocost)+" C-Bills"+
                        " but it is not calculated into design cost";
        description+="<br/><br/><i>Sum of all above:</i>"+NumberFormat.getNumberInstance().format(summed_cost);
        description+="<br/>"+"  x Mass multiplier:"+(1.0+(md.get_mass()/100.0));
        // The mass multiplier is 1 + tons/100 and the result is rounded: 1,000,000 on a 5-ton
        // design becomes 1,050,000.
        summed_cost=Math.round(summed_cost*(1.0+(md.get_mass()/100.0)));
        description+="<br/><br/><b>Total Cost:</b>"+NumberFormat.getNumberInstance().format(summed_cost);
        description+="<br/>Suggested Rating, minimum introduction date :"+rating.getFullRating()+
            " ,"+Integer.toString(introductionmonth);
        // The result carries the text, the cost, the rating's tech level and availability, and the
        // introduction value as a string.
        return new CostResult(description,summed_cost,
            rating.tech_level,
            rating.getAvailability_rating(),
            Integer.toString(introductionmonth));
    }
    /**
     * Converts the detail row and every weapon row to ContentValues, groups the weapon rows under
     * the key mech_weapons, and passes both to MFCommon.GetGeneralizedJSONExport.
     */
    public static JSONObject GetJSONExport(MechDetail md){
        ContentValues cv=DatabaseHandler.ConvertMechDetailToContentValues(md);
        HashMap<String,List<ContentValues>> subtables=new HashMap<String,List<ContentValues>>();
        ContentValues tmpcv;
        List<ContentValues> mws=new ArrayList<ContentValues>();
        for(MechWeapon mw:md.get_Mech_weapons()){
            tmpcv=DatabaseHandler.ConvertMechWeaponToContentValues(mw);
            mws.add(tmpcv);
        }
        subtables.put("mech_weapons", mws);
        return MFCommon.GetGeneralizedJSONExport(cv,subtables);
    }
}

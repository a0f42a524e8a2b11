/*
 * Supplies the vehicle rules data and calculations for combat vehicle designs on top of
 * MechCommon. The constructor registers the motive configurations with their mass limits and cost
 * divisors, and swaps the inherited engine, cockpit, non-weapon and location tables for vehicle
 * versions. The list getters then filter those tables by techbase, rules level and configuration,
 * and helpers such as getLocations, getSuspensionFactor and getEngineSinksandSpace derive values
 * from names and masses. CalculateCost, calcBV1 and calcBV2 walk a VehicleDetail's weapon list and
 * return an HTML trace together with the number. The two BV methods load their tables lazily
 * through SetBVConstants and store per-weapon values on the weapon entries they read back later.
 * GenerateTextOutput and GetJSONExport render a finished detail, and CheckEquipmentLocation
 * answers a placement with either a location or a message prefixed "error:".
 */
package hu.cylevik.mfportable;

import android.util.Pair;
import android.content.ContentValues;
import android.content.Context;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reuses inherited fields and helpers such as mechtech_wpn_hash, CalcValue, getAmmoBV, padLeft and
 * GetEqRow; the instance tables those helpers see here are the ones the constructor below
 * installs.
 */
public class VehicleCommon extends MechCommon implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int PRACTICAL_ARMOR_LIMIT=400;

    /**
     * Matching is a case-sensitive substring test against NONEQUIPMENT_PARTS, so "Turret
     * Equipment" and "Pintle Mount" count as non-equipment because they contain "Turret" and
     * "Pintle", while a lower-case "turret" would not. It must be an instance method because that
     * list is filled in the constructor.
     */
    public boolean IsNonEquipment(String eqname){
        for(String nePart:NONEQUIPMENT_PARTS){
            if(eqname.contains(nePart))
                return true;
        }
        return false;
    }
    /**
     * Fixed column order shared with calcBV1 and calcBV2: index i here is paired with index i of
     * their per-location armor arrays built from get_afront through get_aturret2, and the
     * lower-cased name is the key into the patchwork modifier map. Reordering this array without
     * reordering those arrays would attach modifiers to the wrong locations.
     */
    public static final String[] armorlocations={"afront","aleft","aright","arleft","arright","arear","arotor","aturret","aturret2"};
    /**
     * Both ids are also added to NONWEAPON_PARTS in the constructor, and CalculateCost marks them
     * as carrying no cost.
     */
    public static Integer[] NOSPACE_PARTS = {278, 254};
    /**
     * GetVehicleWeaponCost returns 0 for any weapon whose mechtech id is listed here, before it
     * looks at the cost text; the test goes through Arrays.asList(...).contains, which compares
     * boxed Integers with equals, so value equality is enough.
     */
    public static final Integer[] NO_COST_EQUIPMENTS = {343, 345, 642, 342, 344, 327, 328, 326, 347, 346};
    public static final Integer[] CONSTRUCTION_PARTS = {1, 4, 5, 8, 9, 13, 15, 16, 21, 30, 33, 37, 42, 43, 46, 48, 50, 54, 55,
            63, 64, 67, 71, 72, 76, 122, 131, 135, 136, 137, 138, 145, 147, 148, 157, 165, 166, 167, 168, 169, 183, 184,
            212, 213, 214, 216, 220, 53, 56, 57, 58, 59, 61, 62, 68, 73, 221, 191};
    public static Integer[] BODY_ONLY_PARTS_CLASSES = {1, 9, 13, 15, 21, 33, 37, 42, 50, 76, 122, 131, 135, 145, 148, 167, 168};

    public static final Integer[] BODY_ONLY_PARTS = {2, 6, 221, 222, 260, 26, 27, 262, 263, 264, 36, 38, 49, 84, 101, 111,
            122, 123, 124, 125, 126, 161, 224, 244, 259, 281, 282, 476, 330, 331, 352};

    /**
     * CheckEquipmentLocation rejects several industrial items when any id from this array is
     * already mounted in the requested location, compared by exact location string through
     * CheckEquipmentExists.
     */
    public static final Integer[] MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS = {283, 288, 289, 290, 293, 311, 322, 334, 358};

    /**
     * Built by handing the inherited CARGO_EQUIPMENT array to MFCommon.concat as its single row.
     */
    public static final Integer[] NO_COLLATE_EQUIPMENT = MFCommon.concat(new Integer[][]{CARGO_EQUIPMENT});

    /**
     * Ids may also appear in other arrays of this class, for example 122 in the body-only lists
     * and 642 in NO_COST_EQUIPMENTS; each array is consulted on its own, so membership here does
     * not affect those tests.
     */
    public static final Integer[] EXCLUDED_PARTS={
            362, 452, 455, 475, 564, 565, 566, 713, 640, 122, 190, 630, 191, 631, 192,
            632, 325, 295, 1007, 996, 626, 491, 341, 643, 838, 642, 336, 570, 571, 572, 573
    };
    /**
     * Empty, so any membership test against it answers false.
     */
    public static final Integer[] EXCLUDED_EQUIPMENTS={
    };
    /**
     * Filled once by the constructor; its order is the order getVehicleConfigs returns, and
     * getMaxTonnageToConfig and getVehicleConfig both stop at the first match.
     */
    public final List<VehicleConfig> vehicleconfigs = new ArrayList<>();

    /**
     * Non-static inner class, so each instance keeps a reference to its enclosing VehicleCommon,
     * which is itself Serializable. stdmaxmass is the mass above which getSuspensionFactor
     * switches to its super-heavy formulas, sheavymaxmass is the second value
     * getMaxTonnageToConfig returns, and costfactor divides the unit mass in CalculateCost's final
     * multiplier.
     */
    public class VehicleConfig implements Serializable{
        private static final long serialVersionUID = 1L;
        final String name;
        final int stdmaxmass;
        final int sheavymaxmass;
        final double costfactor;

        public VehicleConfig(String name, int stdmaxmass, int sheavymaxmass,double costfactor) {
            this.name = name;
            this.stdmaxmass = stdmaxmass;
            this.sheavymaxmass = sheavymaxmass;
            this.costfactor=costfactor;
        }
    }

    /**
     * The parent constructor runs first; this body then replaces enginetypes with a new list,
     * empties and refills cockpits, NONWEAPON_PARTS and locations in place, and assigns the two
     * final lists, so every getter below reads vehicle data rather than the parent's.
     */
    public VehicleCommon(){
        super();
        // Names must match what getVehicleConfig receives exactly, since CalculateCost passes the
        // configuration with " Omni" removed; the numbers are stdmaxmass, sheavymaxmass and
        // costfactor in that order, so a 60-ton wheeled vehicle gets a final cost multiplier of 60
        // / 200 + 1 = 1.3.
        vehicleconfigs.add(new VehicleConfig("Tracked Vehicle",100,200,100d));
        vehicleconfigs.add(new VehicleConfig("Tracked Tractor",100,200,100d));
        vehicleconfigs.add(new VehicleConfig("Tracked Trailer",100,200,100d));
        vehicleconfigs.add(new VehicleConfig("Wheeled Vehicle",80,160,200d));
        vehicleconfigs.add(new VehicleConfig("Wheeled Tractor",80,160,200d));
        vehicleconfigs.add(new VehicleConfig("Wheeled Trailer",80,160,200d));

        vehicleconfigs.add(new VehicleConfig("Hovercraft",50,100,50d));
        vehicleconfigs.add(new VehicleConfig("V.T.O.L.",30,60,30d));
        // Both limits are 100, and getSuspensionFactor's hydrofoil table has no super-heavy
        // formula, returning 0 for any mass above 100.
        vehicleconfigs.add(new VehicleConfig("Hydrofoil",100,100,75d));
        // Submarine and surface ship share limits 300 and 555; getSuspensionFactor gives them a
        // fixed 30 up to 300 tons and a mass-based value above that.
        vehicleconfigs.add(new VehicleConfig("Submarine",300,555,50d));

        vehicleconfigs.add(new VehicleConfig("Surface Ship",300,555,200d));

        // WiGE has the smallest cost divisor, so its multiplier grows fastest: 80 tons gives 80 /
        // 25 + 1 = 4.2.
        vehicleconfigs.add(new VehicleConfig("WiGE",80,160,25d));

        // A fresh list replaces whatever the parent assigned, so the parent's engine entries are
        // no longer reachable through this instance; getEnginetypes lists these entries by name,
        // GetEngineCost matches them by name and EnginetypeToCode returns their code.
        super.enginetypes=new ArrayList<>();
        // getEngineSinksandSpace and the heat sink step of CalculateCost work from substrings of
        // engine names such as "XL", "Large", "Fusion" and "I.C.E", so renaming an entry here
        // changes its derived sinks, space, fuel flag and free heat sinks.
        super.enginetypes.add(new MechComponent("Fusion",0,-1d,"Fusion",-1,2,1,true,true,true,true,true,2,5000d,true,1,2,2,
                new Integer[]{6,0,0,6,0,0,0,0,10}));
        super.enginetypes.add(new MechComponent("XL Fusion",-1,-1d,"XL Fusion",-1,2,2,true,true,true,false,false,2,20000d,true,2,2,2,
                new Integer[]{6,3,3,6,2,2,0,0,10}));
        super.enginetypes.add(new MechComponent("Light Fusion",-1,-1d,"Light Fusion",-1,0,2,true,true,true,false,false,2,15000d,true,2,2,2,
                new Integer[]{6,2,2,6,2,2,0,0,10}));
        super.enginetypes.add(new MechComponent("XXL Fusion",0,-1d,"XXL Fusion",-1,2,4,true,true,true,false,false,2,100000d,true,4,2,2,
                new Integer[]{6,6,6,6,4,4,4,2,10}));
        super.enginetypes.add(new MechComponent("Compact Fusion",0,-1d,"Compact Fusion",-1,0,2,true,true,true,false,true,2,10000d,true,2,2,2,
                new Integer[]{3,0,0,3,0,0,0,0,10}));
        super.enginetypes.add(new MechComponent("Fuel Cell",0,-1d,"Fuel Cell",-1,2,2,true,true,true,true,false,2,3500d,true,3,2,0,
                new Integer[]{6,0,0,6,0,0,0,0,1}));
        super.enginetypes.add(new MechComponent("Fission",0,-1d,"Fission",-1,0,2,true,true,true,true,false,2,7500d,true,3,2,0,
                new Integer[]{6,0,0,6,0,0,0,0,5}));
        super.enginetypes.add(new MechComponent("I.C.E.",0,-1d,"I.C.E.",-1,2,1,true,true,true,true,false,2,1250d,true,1,2,0,
                new Integer[]{6,0,0,6,0,0,0,0,0}));
        super.enginetypes.add(new MechComponent("Large-I.C.E.",0,-1d,"Large-I.C.E.",-1,2,4,true,true,true,false,false,2,2500d,true,4,2,0,
                new Integer[]{8,0,0,8,0,0,1,1,0}));
        super.enginetypes.add(new MechComponent("Large-Fusion",0,-1d,"Large-Fusion",-1,2,4,true,true,true,false,false,2,10000d,true,4,2,2,
                new Integer[]{8,0,0,8,0,0,1,1,10}));
        super.enginetypes.add(new MechComponent("Large-XL Fusion",-1,-1d,"Large-XL Fusion",-1,2,4,true,true,true,false,false,2,40000d,true,4,2,2,
                new Integer[]{8,3,3,8,2,2,3,2,10}));
        super.enginetypes.add(new MechComponent("Large-Light Fusion",-1,-1d,"Large-Light Fusion",-1,0,4,true,true,true,false,false,2,30000d,true,4,2,2,
                new Integer[]{8,2,2,8,2,2,2,2,10}));
        super.enginetypes.add(new MechComponent("Large-XXL Fusion",0,-1d,"Large-XXL Fusion",-1,2,4,true,true,true,false,false,2,200000d,true,4,2,2,
                new Integer[]{8,6,6,8,4,4,5,3,10}));
        super.enginetypes.add(new MechComponent("Primitive Fusion",0,-1d,"Primitive",-1,0,3,true,true,true,false,false,2,5000d,true,3,2,2,
                new Integer[]{6,0,0,6,0,0,0,0,10}));
        super.enginetypes.add(new MechComponent("Primitive Fuel Cell",0,-1d,"Primitive Fuel Cell",-1,0,3,true,true,true,true,false,2,3500d,true,3,2,0,
                new Integer[]{6,0,0,6,0,0,0,0,1}));
        super.enginetypes.add(new MechComponent("Primitive Fission",0,-1d,"Primitive Fission",-1,0,3,true,true,true,true,false,2,7500d,true,3,2,0,
                new Integer[]{6,0,0,6,0,0,0,0,5}));
        super.enginetypes.add(new MechComponent("Primitive I.C.E.",0,-1d,"Primitive I.C.E.",-1,0,3,true,true,true,true,false,2,1250d,true,1,2,0,
                new Integer[]{8,0,0,8,0,0,1,1,0}));
        super.enginetypes.add(new MechComponent("Prototype XL Fusion",-1,-1d,"Prototype XL Fusion",-1,0,4,true,true,false,false,false,2,100000d,true,4,2,2,
                new Integer[]{6,3,3,6,2,2,0,0,10}));

        // Cleared in place rather than replaced, so any other reference to this same list object
        // also sees only the four entries below. getCockpits hides "No Cockpit" except for trailer
        // configurations, and GetCockpitCost adds 5000 for names containing "SRCS" or "Robotic".
        super.cockpits.clear();
        super.cockpits.add(new MechComponent("No Cockpit",0,0d,"No Cockpit:",-2,2,1,true,false,false,false,false,2,0d,true,1));
        super.cockpits.add(new MechComponent("Cockpit & Controls",0,0d,"Cockpit & Controls:",-1,2,1,true,true,false,false,true,2,10000d,true,1));
        // The ids 1016 and 1393 passed for the two robotic entries are also added to
        // NONWEAPON_PARTS below.
        super.cockpits.add(new MechComponent("Robotic Control System",0,0d,"SRCS:",1016,2,3,true,true,false,true,true,2,10000d,true,3));
        super.cockpits.add(new MechComponent("Improved Robotic Control System",0,0d,"ISRCS:",1393,2,3,true,true,false,true,true,2,10000d,true,3));

        // A final field, so this is its only assignment. IsNonEquipment tests names against these
        // substrings; both "Diving" and "Dive" are listed because neither contains the other.
        NONEQUIPMENT_PARTS=new ArrayList<>();
        NONEQUIPMENT_PARTS.add("Rotor");
        NONEQUIPMENT_PARTS.add("Turret");
        NONEQUIPMENT_PARTS.add("Drive");
        NONEQUIPMENT_PARTS.add("Diving");
        NONEQUIPMENT_PARTS.add("Dive");
        NONEQUIPMENT_PARTS.add("Lift");
        NONEQUIPMENT_PARTS.add("Pintle");

        // Cleared first so that only the ids added below remain; they include 254 and 278 from
        // NOSPACE_PARTS and the two robotic control ids used in the cockpit table.
        super.NONWEAPON_PARTS.clear();
        super.NONWEAPON_PARTS.add(531);
        super.NONWEAPON_PARTS.add(575);
        super.NONWEAPON_PARTS.add(423);
        super.NONWEAPON_PARTS.add(608);
        super.NONWEAPON_PARTS.add(614);
        super.NONWEAPON_PARTS.add(409);
        super.NONWEAPON_PARTS.add(412);
        super.NONWEAPON_PARTS.add(254);
        super.NONWEAPON_PARTS.add(278);
        super.NONWEAPON_PARTS.add(410);
        super.NONWEAPON_PARTS.add(808);
        super.NONWEAPON_PARTS.add(414);
        super.NONWEAPON_PARTS.add(87);
        super.NONWEAPON_PARTS.add(88);
        super.NONWEAPON_PARTS.add(396);
        super.NONWEAPON_PARTS.add(399);
        super.NONWEAPON_PARTS.add(398);
        super.NONWEAPON_PARTS.add(397);
        super.NONWEAPON_PARTS.add(395);
        super.NONWEAPON_PARTS.add(333);
        super.NONWEAPON_PARTS.add(405);
        super.NONWEAPON_PARTS.add(406);
        super.NONWEAPON_PARTS.add(407);
        super.NONWEAPON_PARTS.add(810);
        super.NONWEAPON_PARTS.add(362);
        super.NONWEAPON_PARTS.add(361);
        super.NONWEAPON_PARTS.add(585);
        super.NONWEAPON_PARTS.add(612);
        super.NONWEAPON_PARTS.add(251);
        super.NONWEAPON_PARTS.add(275);
        super.NONWEAPON_PARTS.add(245);
        super.NONWEAPON_PARTS.add(565);
        super.NONWEAPON_PARTS.add(566);
        super.NONWEAPON_PARTS.add(564);
        super.NONWEAPON_PARTS.add(372);
        super.NONWEAPON_PARTS.add(643);
        super.NONWEAPON_PARTS.add(577);
        super.NONWEAPON_PARTS.add(429);
        super.NONWEAPON_PARTS.add(430);
        super.NONWEAPON_PARTS.add(431);
        super.NONWEAPON_PARTS.add(298);
        super.NONWEAPON_PARTS.add(428);
        super.NONWEAPON_PARTS.add(373);
        super.NONWEAPON_PARTS.add(374);
        super.NONWEAPON_PARTS.add(642);
        super.NONWEAPON_PARTS.add(1016);
        super.NONWEAPON_PARTS.add(1393);


        // The insertion order here is the order getLocations returns. The strings equal the
        // constants BODY, TURRET, LEFT_PINTLE and the others declared below, which getLocations
        // compares with equals, so a spelling change must be made in both places.
        locations.clear();
        locations.add("Front");
        locations.add("Left");
        locations.add("Right");
        locations.add("Rear");
        locations.add("Turret");
        locations.add("Turret2");
        locations.add("Body");
        locations.add("Lf_Spon");
        locations.add("Rt_Spon");
        locations.add("ChinTur");
        locations.add("Mast");
        locations.add("Lf_Pint");
        locations.add("Rt_Pint");

        // A final field assigned exactly once here; only the reference is final, the list contents
        // stay mutable.
        MAST_MOUNTABLE_PARTS=new ArrayList<>();
        MAST_MOUNTABLE_PARTS.add(359);
        MAST_MOUNTABLE_PARTS.add(360);
        MAST_MOUNTABLE_PARTS.add(363);
        MAST_MOUNTABLE_PARTS.add(436);
        MAST_MOUNTABLE_PARTS.add(440);
        MAST_MOUNTABLE_PARTS.add(535);
        MAST_MOUNTABLE_PARTS.add(539);
        MAST_MOUNTABLE_PARTS.add(540);
        MAST_MOUNTABLE_PARTS.add(541);
        MAST_MOUNTABLE_PARTS.add(542);
        MAST_MOUNTABLE_PARTS.add(246);
        MAST_MOUNTABLE_PARTS.add(247);
        MAST_MOUNTABLE_PARTS.add(248);
        MAST_MOUNTABLE_PARTS.add(416);
        MAST_MOUNTABLE_PARTS.add(417);
        MAST_MOUNTABLE_PARTS.add(418);
        MAST_MOUNTABLE_PARTS.add(419);
    }
    /**
     * Location constants equal the entries added to locations in the constructor, and TranslateLoc
     * turns "-" into BODY; the *NAME constants are display names, not location keys.
     */
    public static final String BODY="Body";
    public static final String SUPERCHARGER_NAME="Engine Supercharger";
    public static final String LEFT_PINTLE="Lf_Pint";
    public static final String RIGHT_PINTLE="Rt_Pint";
    public static final String LEFT_SPONSON="Lf_Spon";
    public static final String RIGHT_SPONSON="Rt_Spon";
    public static final String CHINTURRET="ChinTur";
    public static final String MAST="Mast";
    public static final String TURRET="Turret";
    public static final String TURRET2="Turret2";
    public static final String CHINTURRETNAME="Chin Turret Equipment";
    public static final String PINTLEMOUNTNAME="Pintle Mount";
    public static final String SPONSONTURRETNAME="Sponson Turret Equipment";
    public static final String TURRET1NAME="Turret Equipment";
    public static final String TURRET2NAME="Rear Turret Equipment";

    public static final String JETBOOSTER_NAME="Jet Booster";

    public final List<String> NONEQUIPMENT_PARTS ;
    public final List<Integer> MAST_MOUNTABLE_PARTS;

    /**
     * Walks the constructor's location list in order and drops what the flags disallow. A chin
     * turret reuses the second-turret flag: with hasTurret2 and hasChinTurret both true, ChinTur
     * is listed and Turret2 is not; with hasChinTurret alone neither appears. Body is dropped when
     * vehicleTech is 1, 2 or 3 and kept for 0, 4 and above, or negative values. Front, Left, Right
     * and Rear are never filtered, and the result is a new list.
     */
    public List<String> getLocations(boolean hasTurret,boolean hasTurret2,boolean hasSponson,boolean hasAPintles,boolean hasMast,boolean hasChinTurret,int vehicleTech){

        List<String> retval=new ArrayList<>();
        for(String l :locations){
            boolean eligible= true;
            if(l.equals(TURRET) && !hasTurret)eligible=false;
            if(l.equals(TURRET2) && (!hasTurret2||hasChinTurret))eligible=false;
            if(l.equals(LEFT_SPONSON)||l.equals(RIGHT_SPONSON))if(!hasSponson)eligible=false;
            if(l.equals(CHINTURRET) && (!hasChinTurret||!hasTurret2))eligible=false;
            if(l.equals(MAST)&& !hasMast)eligible=false;
            if(l.equals(BODY)){
                if(vehicleTech>0 && vehicleTech<4)eligible=false;
            }
            if((l.equals(LEFT_PINTLE)||l.equals(RIGHT_PINTLE)) && !hasAPintles)eligible=false;
            if(eligible){
                retval.add(l);
            }
        }
        return retval;
    }

    /**
     * Each replace acts on every occurrence: "Lf_spon" becomes "Lf_Spon", a lone "-" becomes
     * "Body" and "Lf_Pintle" becomes "Lf_Pint". A hyphen inside a longer string is replaced too,
     * so "A-B" becomes "ABodyB".
     */
    public static String TranslateLoc(String loc){
        return loc.replace("Lf_spon","Lf_Spon").replace("Rt_spon","Rt_Spon").replace("-",BODY).replace("Pintle","Pint");
    }

    /**
     * Starts from the weapon's damage, equipment cost and ammo cost, then fills crit, mass and
     * heat from text fields after removing "*". Plain numbers parse directly; text containing "TT"
     * is a formula that CalcValue evaluates against the unit tonnage, with crit rounded up by
     * Math.ceil and mass passed through the inherited ceil helper with halfToUp. Any failed parse
     * or formula leaves that stat at 0 instead of throwing.
     */
    public static MechCommon.MechStat GetStats(Mechtech_wpn theWeapon, double tonnage, String config,boolean halfToUp){
        MechStat retval=new MechStat(-1,0.0d,-1,theWeapon.get_damage(),theWeapon._eq_cost,theWeapon._ammo_cost,0d,0,0);
        String critText=theWeapon.get_crit_cv().replace("*","").trim();
        // Commas become dots before parsing, so "1,5" reads as 1.5.
        String massText=theWeapon.get_mass().replace("*","").replace(",",".").trim();
        String heatText=theWeapon.get_heat().replace("*","").trim();

        try {
            retval.crit = Integer.parseInt(critText);
        } catch (Exception ei) {
            retval.crit=0;
        }
        // Formula text fails the plain parse above, which sets 0 first; this block then overwrites
        // that 0 with the evaluated value.
        if(critText.contains("TT")){
            try{
                retval.crit=(int)java.lang.Math.ceil(CalcValue(critText,tonnage));
            }catch (Exception e) {
                retval.crit=0;
            }
        }
        try {
            retval.mass = Double.parseDouble(massText);
        } catch (Exception e) {
            retval.mass = 0d;
        }
        if (massText.contains("TT")) {
            try {
                retval.mass = ceil(CalcValue(massText, tonnage),halfToUp);
            } catch (Exception e) {
                retval.mass = 0d;
            }
        }
        String diceText="";
        int diceHeat=0;
        // Only the part before "/" counts, so "5/3" is read as 5.
        if(heatText.indexOf("/")>-1){
            heatText=heatText.substring(0,heatText.indexOf("/"));
        }
        // extra heat given as dice roll, e.g. "+2d6"
        if(heatText.indexOf("+")>-1){
            diceText=heatText.substring(heatText.indexOf("+")+1).toLowerCase();
            heatText=heatText.substring(0,heatText.indexOf("+"));
            // Dice are taken at their maximum, count times sides: "10+2d6" leaves heatText "10"
            // and gives diceHeat 2 * 6 = 12, for 22 in all. Text after "+" with no "d" adds
            // nothing, and a non-number on either side of the "d" also gives 0.
            if(diceText.indexOf("d")>-1){
                String s_cnt=diceText.substring(0,diceText.indexOf("d"));
                String s_dice=diceText.substring(diceText.indexOf("d")+1);
                try {
                    diceHeat=Integer.parseInt(s_dice)*Integer.parseInt(s_cnt);
                }catch (Exception ri){
                    diceHeat=0;
                }

            }

        }

        // Every character except digits and dots is dropped, so "10 (per shot)" becomes "10". A
        // decimal such as "1.5" keeps its dot and fails Integer.parseInt, so heat becomes 0 and
        // any diceHeat is lost as well, because the sum is never reached.
        heatText=heatText.replaceAll("[^\\d.]","");
        try {
            retval.heat = Integer.parseInt(heatText)+diceHeat;
            // A positive aux3 scales the whole heat including dice: 22 with aux3 2 becomes 44.
            if(theWeapon.getAux3()>0){
                retval.heat*=theWeapon.getAux3();
            }
        } catch (Exception ei) {
            retval.heat=0;
        }
        // Id 811 overrides both parsed values: crit is fixed at 1 and mass is 10% of tonnage
        // passed through RoundToHalfUp plus 0.5, so a 40-ton unit starts from 4.0 before that
        // rounding.
        if(theWeapon.get_id()==811){
            retval.crit=1;
            retval.mass=RoundToHalfUp(tonnage*0.1d,halfToUp)+0.5d;
        }
        return retval;
    }

    /**
     * Returns the names in constructor order in a new list on each call, so callers may modify the
     * result without touching vehicleconfigs.
     */
    public List<String> getVehicleConfigs(){
        List<String> retval=new ArrayList<>();
        for (VehicleConfig gen:vehicleconfigs){
            retval.add(gen.name);
        }
        return retval;
    }

    /**
     * Lower-cases the argument and deletes "omni" and spaces, then compares it with each config
     * name lower-cased without spaces, so "Tracked Vehicle Omni" becomes "trackedvehicle" and
     * yields {100, 200}. Dots are kept, so "V.T.O.L." must keep them to match. With no match the
     * default {100, 200} is returned; a new array is built on each call.
     */
    @Override
    public Integer [] getMaxTonnageToConfig(String configname){
        Integer retval[] = {100,200};
        configname=configname.toLowerCase().replace("omni","").replace(" ","");
        for (VehicleConfig gen:vehicleconfigs){
            if(configname.equals(gen.name.toLowerCase().replace(" ","")))
            {retval[0]=gen.stdmaxmass;
            retval[1]=gen.sheavymaxmass;
            break;
            }
        }
        return retval;
    }
    /**
     * A unit is super-heavy when mass exceeds the first value from getMaxTonnageToConfig. Traced
     * cases: a 70-ton hovercraft gives ceil(20 / 25) * 45 + 235 = 280, a 45-ton V.T.O.L. gives
     * ceil(15 / 20) * 45 + 140 = 185, a 100-ton WiGE gives ceil(20 / 30) * 35 + 140 = 175 and a
     * 35-ton wheeled unit gives 20. Tracked configurations and unknown names return 0.
     */
    public int getSuspensionFactor(String configuration,int mass){
        boolean sheavy=mass>getMaxTonnageToConfig(configuration)[0];
        if( configuration.contains("Tracked")){

            return 0;
        }
        if(configuration.contains("Wheeled")){
            if(sheavy)return 40;
            return 20;
        }
        if(     configuration.contains("Surface")||
                configuration.contains("Submarine")){
            // Super-heavy naval units pass mass / 10 to RoundTo5Up, so a 400-ton ship passes 40.0,
            // and the result is rounded to the nearest int.
            if(sheavy)return (int)Math.round(RoundTo5Up(mass/10.0,false));
            else return 30;
        }
        if(     configuration.contains("Hovercraft")){
            // When not super-heavy the mass here is at most 50, so one of the bands always
            // returns; a 25-ton hovercraft falls in the 30-ton band and gets 130.
            if(sheavy)return (int)Math.ceil((mass-50)/25d)*45+235;
            if(mass<=10)return 40;
            if(mass<=20)return 85;
            if(mass<=30)return 130;
            if(mass<=40)return 175;
            if(mass<=50)return 235;

        }
        // The test text lacks the final dot, so it still matches the stored name "V.T.O.L.".
        if(     configuration.contains("V.T.O.L")){
            if(sheavy)return (int)Math.ceil((mass-30)/20d)*45+140;
            if(mass<=10)return 50;
            if(mass<=20)return 95;
            if(mass<=30)return 140;
        }
        if(     configuration.contains("WiGE")){
            if(sheavy)return (int)Math.ceil((mass-80)/30d)*35+140;
            if(mass<=15)return 45;
            if(mass<=30)return 80;
            if(mass<=45)return 115;
            if(mass<=80)return 140;
        }
        // No super-heavy branch exists here; a 55-ton hydrofoil gets 300 and anything above 100
        // falls through to the final 0.
        if(     configuration.contains("Hydrofoil")){
            if(mass<=10)return 60;
            if(mass<=20)return 105;
            if(mass<=30)return 150;
            if(mass<=40)return 195;
            if(mass<=50)return 255;
            if(mass<=60)return 300;
            if(mass<=70)return 345;
            if(mass<=80)return 390;
            if(mass<=90)return 435;
            if(mass<=100)return 480;
        }
        return 0;
    }

    /**
     * Matches the trimmed name exactly against the vehicle engine list. "No Engine" is not in that
     * list, so it is handled after the loop and returned unchanged; any other unknown name yields
     * an empty string.
     */
    @Override
    public String EnginetypeToCode(String enginename){
        enginename=enginename.trim();
        for (MechComponent gen:enginetypes){
            if(gen.name.equals(enginename))return gen.code;
        }
        if(enginename.equals("No Engine"))return "No Engine";
        return "";
    }

    /**
     * Exact, case-sensitive match after trimming; unknown names, including ones still carrying "
     * Omni", return null, which is why CalculateCost removes " Omni" before calling.
     */
    public VehicleConfig getVehicleConfig(String name){
        name=name.trim();
        for (VehicleConfig gen:vehicleconfigs){
            if(gen.name.equals(name))return gen;
        }
        return null;

    }
    /**
     * The branches build the result from substrings of the engine name, so renaming an engine
     * changes its sinks and space. techbase == 1 halves the extra space of XL and XXL engines. For
     * example, "Large-XL Fusion" with techbase 0 gives space 2 + 1 = 3 and 10 sinks, while "Compact
     * Fusion" gives space -1.
     */
    public static Integer[] getEngineSinksandSpace(String eng_name,int techbase){
        // free heatsinks, space, needs fuel (1 = yes)
        boolean noEngine=eng_name.contains("No Engine");
        // "No Engine" starts with zero sinks and zero fuel, and none of the later substring checks
        // match it, so it returns {0, 0, 0}.
        int sinks=noEngine?0:10;
        int fuel=noEngine?0:1;
        int space=0;
        int heatsinks;

        // The "XXL" exclusion is needed because "XXL" also contains "XL"; XXL names skip this
        // block, and the XXL block below adds to a space still at 0, so "XXL Fusion" with techbase
        // 0 ends with space 4.
        if(eng_name.contains("XL") && !eng_name.contains("XXL")){
            sinks=10;
            if(techbase==1){
                space=1;
            }else {
                space=2;
            }
        }

        if(eng_name.contains("XXL")){
            if(techbase==1){
                space+=2;
            }else{
                space+=4;
            }
            sinks=10;
        }
        // "Light" adds one space unit, so "Large-Light Fusion" ends with space 2 and 10 heat
        // sinks.
        if(eng_name.contains("Light")){
            space+=1;
            sinks=10;
        }
        if(eng_name.contains("Compact")){
            space-=1;
        }
        // Large names set heat sinks to 10 directly, whatever sinks holds; others copy sinks.
        if(eng_name.contains("Large")){
            space+=1;
            heatsinks=10;
        }else{
            heatsinks=sinks;
        }
        // These three checks come after the Large one and override it: "Large-I.C.E." returns {0,
        // 1, 0}, "Primitive Fission" returns {5, 0, 1} and "Fuel Cell" returns {1, 0, 0}.
        if(eng_name.contains("Fission")){
            heatsinks=5;
        }
        if(eng_name.contains("Fuel Cell")){
            fuel=0;
            heatsinks=1;
        }
        if(eng_name.contains("I.C.E")){
            fuel=0;
            heatsinks=0;
        }

        return new Integer[]{heatsinks,space,fuel};
    }
    /**
     * Ignores the configuration string and answers only the component's vehicle flag, so every
     * list below that calls it is already limited to vehicle components.
     */
    @Override
    public boolean IsValidConfig(MechComponent obj,String config) {
        if(obj.vehicle)return true;
        return false;
    }

    /**
     * A techbase of 2 on either the component or the request matches anything, and ruleslevel must
     * not exceed levels. "No Cockpit" is dropped unless the configuration contains "Trailer", so a
     * "Wheeled Trailer" can list it when its level allows, while a "Wheeled Vehicle" never does.
     */
    public List<String> getCockpits(int techbase,int levels,String configuration){

        List<String> retval=new ArrayList<>();
        for (MechComponent gen:cockpits){
            if(     (gen.techbase==techbase || gen.techbase==2 || techbase==2)
                    && gen.ruleslevel<=levels  && IsValidConfig(gen,configuration)
                    &&!(gen.name.contains("No Cockpit")&& !configuration.contains("Trailer")))
                retval.add(gen.name);
        }

        return retval;
    }
    /**
     * Same techbase and level filter over the inherited jump jet list; the explicit vehicle test
     * repeats what IsValidConfig already requires.
     */
    public List<String> getJumpjettypes(int techbase,int levels,String configuration){

        List<String> retval=new ArrayList<>();
        for (MechComponent gen:jumpjettypes){
            if(  gen.vehicle && (gen.techbase==techbase || gen.techbase==2 || techbase==2)
                    && gen.ruleslevel<=levels && IsValidConfig(gen,configuration) )
                retval.add(gen.name);
        }
        return retval;
    }

    /**
     * For configurations containing "Trailer", "No Engine" is placed first, ahead of the filtered
     * entries. Unlike the other lists, this one compares vehicleruleslevel rather than ruleslevel
     * with levels.
     */
    public List<String> getEnginetypes(int techbase,int levels,String configuration){
        List<String> retval=new ArrayList<>();
        if(configuration.contains("Trailer"))retval.add("No Engine");
        for (MechComponent gen:enginetypes){
            if( gen.vehicle && (gen.techbase==techbase || gen.techbase==2 || techbase==2)
                    && gen.vehicleruleslevel<=levels && IsValidConfig(gen,configuration))
                retval.add(gen.name);
        }
        return retval;
    }
    /**
     * Same filter over the inherited heat sink list; names returned here feed GetHeatSinkCost,
     * which falls back to 2000 for names it cannot match.
     */
    public List<String> getHeatsinktypes(int techbase,int levels,String configuration){
        List<String> retval=new ArrayList<>();
        for (MechComponent gen:heatsinktypes){
            if( (gen.techbase==techbase || gen.techbase==2 || techbase==2)
                    && gen.ruleslevel<=levels && IsValidConfig(gen,configuration)&& gen.vehicle)
                retval.add(gen.name);
        }
        return retval;
    }
    public List<String> getInternaltypes(int techbase,int levels,String configuration){
        List<String> retval=new ArrayList<>();
        for (MechComponent gen:internaltypes){
            if( (gen.techbase==techbase || gen.techbase==2 || techbase==2)
                    && gen.ruleslevel<=levels && IsValidConfig(gen,configuration) && gen.vehicle)
                retval.add(gen.name);
        }
        return retval;
    }
    /**
     * Same filter as the other lists, plus the hardened test below, which compares the exact name
     * "Hardened" and matches the configuration by substring.
     */
    public List<String> getArmortypes(int techbase,int levels,String configuration){
        List<String> retval=new ArrayList<>();
        for (MechComponent gen:armortypes){
            if( (gen.techbase==techbase || gen.techbase==2 || techbase==2)
                    && gen.ruleslevel<=levels && IsValidConfig(gen,configuration)&& gen.vehicle){
                // hardened armor is not available for airborne and hover units
                if(!(gen.name.equals("Hardened") && (configuration.contains("V.T.O.L") || configuration.contains("Hovercraft") ||configuration.contains("WiGE")))){
                    retval.add(gen.name);
                }
            }

        }
        return retval;
    }
    /**
     * Does not test gen.vehicle itself, but IsValidConfig does, so the result is the same
     * vehicle-only filter over the inherited LRM fire control list.
     */
    @Override
    public List<String> getLrmfcstypes(int techbase,int levels,String configuration){
        List<String> retval=new ArrayList<>();
        for (MechComponent gen:lrmfcstype){
            if( (gen.techbase==techbase || gen.techbase==2 || techbase==2)
                    && gen.ruleslevel<=levels && IsValidConfig(gen,configuration))
                retval.add(gen.name);
        }
        return retval;
    }
    /**
     * Same vehicle-only filter as the LRM version, applied to the inherited MRM fire control list.
     */
    @Override
    public List<String> getMrmfcstypes(int techbase,int levels,String configuration){
        List<String> retval=new ArrayList<>();
        for (MechComponent gen:mrmfcstype){
            if( (gen.techbase==techbase || gen.techbase==2 || techbase==2)
                    && gen.ruleslevel<=levels && IsValidConfig(gen,configuration))
                retval.add(gen.name);
        }
        return retval;
    }
    /**
     * Builds one HTML page by concatenation: a header with name, tech line and source link,
     * speeds, armament, narrative sections, a monospace equipment and armor table, a weapon table
     * with totals, and finally cost and battle values. The tech line takes the text after "/" plus
     * Clan or IS and the configuration, so "Inner Sphere / Level 2" on a tracked vehicle reads
     * "Level 2 IS Tracked Vehicle"; without "/", indexOf gives -1 and the whole text is used.
     */
    public String GenerateTextOutput(VehicleDetail detail){

        String retval="";
        String tech=detail.get_tech().substring(detail.get_tech().indexOf("/")+1).trim()
                +" "+(detail.get_tech().contains("Clan")? "Clan":"IS")+" "+detail.get_config();

        // The subtitle source is appended after " / " only when it is not null.
        String src=detail.get_source()+((detail.get_subtro()!=null)?" / "+detail.get_subtro():"");
        retval="<!DOCTYPE html><html><body>"+"<br/>"+"<b>"+detail.get_name()+" "+detail.get_varnt()+"</b>"
                +"<br/>"+"<i>"+tech+"</i>"
                +"<br/><br/>"+"Original: <a href=\""+MFCommon.DISPLAY_WEB_VEHICLE+detail.get_id()+"\">"+MFCommon.DISPLAY_WEB_VEHICLE
                +detail.get_id()+"</a>"+"<br/><br/>"+"Source: "+src
                +"<br/>"+"Type/Model:<b>"+detail.get_name()+" "+detail.get_varnt()+"</b>"
                +"<br/>"+"Tech: "+detail.get_tech()
                +"<br/>"+"Config: "+detail.get_config()
                +"<br/>"+"Rules: "+detail.get_rules()
                +"<br/>"+"<br/>"+"Mass: "+detail.get_mass()+" tons"
                +"<br/>"+"Chassis: "+detail.get_internaltype().replace("Endo Steel Endo Steel","Endo Steel")
                +"<br/>"+"Power Plant: "+detail.get_enginerating()+" "+detail.get_enginetype();

        double walking =0;
        double running=0;
        if(!detail.get_walking().contains("["))
            walking=Double.parseDouble(detail.get_walking());
        else
            walking=Double.parseDouble(detail.get_walking().substring(0,detail.get_walking().indexOf("[")));
        if(!detail.get_running().contains("["))
            running=Double.parseDouble(detail.get_running());
        else
            running=Double.parseDouble(detail.get_running().substring(0,detail.get_running().indexOf("[")));

        // Speeds come from the numeric MP getters times 10.8, so 5 cruise MP shows "54.0 km/h";
        // String.format follows the default locale, so the decimal mark may be a comma.
        retval+="<br/>"+"Cruise Speed: "+String.format("%.1f",(double)detail.getNum_walking()*10.8)+" km/h";
        retval+="<br/>"+"Flank Speed: "+String.format("%.1f",(double)detail.getNum_running()*10.8)+" km/h";
        // Only the first character of the jump text is parsed, so "0" or "0 [..]" prints none,
        // "10" counts as jumping, and a null or empty value also prints none.
        if(detail.get_jumping()==null || detail.get_jumping().length()<1 || Integer.parseInt(detail.get_jumping().substring(0,1))==0)
            retval+="<br/>Jump Jets: none";
        else{
            retval+="<br/>Jump Jets: "+detail.get_jumping();
            retval+="<br/>Jump Jet Manufacturer: "+detail.get_jumpjetmanufacturer();
        }
        retval+="<br/>Armor Type: "+detail.get_armor_manufacturer()+" "+detail.get_armor_type();

        retval+="<br/>"+"Armament:";
        for (VehicleWeapon it:detail.get_Vehicle_weapons()){
            // Entries for which IsNonWeapon answers true are left out; a count above 0 prefixes
            // the name, otherwise the bare name is printed.
            if(IsNonWeapon(it.get_mechtech_wpn_id())==false){
                if(it.get_weaponcnt()>0)retval+="<br/> "+it.get_weaponcnt()+" "+it.get_weaponname();
                else retval+="<br/> "+it.get_weaponname();
            }
        }
        retval+="<br/>"+"Manufacturer: "+detail.get_manufacturer();
        retval+="<br/> Location: "+detail.get_location();

        retval+="<br/>"+"Communications System: "+detail.get_communicationsystem();
        retval+="<br/>"+"Targeting and Tracking System: "+detail.get_targetingsystem();

        retval+="<br/><br/>";

        // Each narrative section is printed only when longer than 5 characters, so texts of five
        // characters or fewer are left out entirely.
        if(detail.get_overview().length()>5)retval+="<br/><br/><b>==Overview:==</b><br/><p style=\"text-align:justify;\">"+detail.get_overview()+"</p>";
        if(detail.get_capabilities().length()>5)retval+="<br/><br/><b>==Capabilities:==</b><br/><p style=\"text-align:justify;\">"+detail.get_capabilities()+"</p>";
        if(detail.get_deployment().length()>5)retval+="<br/><br/><b>==Deployment:==</b><br/><p style=\"text-align:justify;\">"+detail.get_deployment()+"</p>";
        if(detail.get_variants().length()>5)retval+="<br/><br/><b>==Variants:==</b><br/><p style=\"text-align:justify;\">"+detail.get_variants()+"</p>";
        if(detail.get_battlehistory().length()>5)retval+="<br/><br/><b>==Battle History:==</b><br/><p style=\"text-align:justify;\">"+detail.get_battlehistory()+"</p>";
        if(detail.get_notable().length()>5)retval+="<br/><br/><b>==Notable Mechwarriors:==</b><br/><p style=\"text-align:justify;\">"+detail.get_notable()+"</p>";

        retval+="<span style=\"font-family:monospace;\"><pre><tt>";
        retval+="<br/>"+"---------------------------------------------------------";
        retval+="<br/>"+"Type/Model: "+"<b>"+detail.get_name()+" "+detail.get_varnt()+"</b>";
        retval+="<br/>"+"Mass: "+detail.get_mass()+" tons";
        retval+="<b><br/><br/>"+"Equipment:                                 Crits    Mass</b>";
        // Rows go through GetEqRow with the same width arguments throughout; internal structure
        // appears only with more than 0 points, and the engine row and its optional spec row only
        // when engine mass is above 0.
        if(detail.get_internalpoints()>0)
            retval+="<br/>"+GetEqRow("Int. Struct.: "+padLeft(detail.get_internalpoints(),3)+" pts "
                    +detail.get_internaltype(),detail.get_internalcrits(),detail.get_internalmass(),56,44,52);

        if(detail.get_enginemass()>0d){
            retval+="<br/>"+GetEqRow("Engine:"+padLeft(detail.get_enginerating(),11)+" "+detail.get_enginetype()
                    ,detail.get_enginecrits(),detail.get_enginemass(),56,44,52);
            if(detail.get_enginespecmass()>0d || detail.get_enginespeccrits()>0)
                retval+="<br/>"+GetEqRow(detail.get_enginespec(),detail.get_enginespeccrits(),detail.get_enginespecmass(),56,44,52);
        }

        if (detail.get_shieldingmass() > 0d)
            retval += "<br/>" + GetEqRow(detail.get_shielding().replace("&amp;", "&"), detail.get_shieldingcrits(), detail.get_shieldingmass(),56,44,52);
        if (detail.get_poweramplifiermass() > 0d)
            retval += "<br/>" + GetEqRow(detail.get_poweramplifier(), detail.get_poweramplifiercrits(), detail.get_poweramplifiermass(),56,44,52);

        retval+="<br/>"+"   Cruise MP: "+padLeft(detail.get_walking(),4);
        retval+="<br/>"+"   Flank MP:  "+padLeft(detail.get_running(),4);
        retval+="<br/>"+"   Jumping MP:"+padLeft(detail.get_jumping(),4);

        retval+="<br/>"+GetEqRow("Heat Sinks:"+padLeft(detail.get_heatsink_capacity(),7)+" "+detail.get_heatsink_type()
                ,detail.get_heatsink_crits(),detail.get_heatsink_mass(),56,44,52);

        // "&amp;" is turned back into "&" for the cockpit name, as for shielding above, before it
        // is placed in the row.
        retval+="<br/>"+GetEqRow(detail.get_cockpits().replace("&amp;","&"),detail.get_cockpitcrits(),detail.get_cockpitmass(),56,44,52);
        retval+="<br/>"+GetEqRow("Crew:"+detail.get_crew(),detail.get_crewcrits(),detail.get_crewmass(),56,44,52);


        // Each equipment row shows its mass with 0 crits, after MFCommon.CleanField processes the
        // name.
        for(VehicleEquipment eq:detail.getVehicle_equipments()) {
            retval += "<br/>" + GetEqRow(MFCommon.CleanField(eq.get_equipment()), 0, eq.get_equipmentmass(),56,44,52);
        }
        retval+="<br/>"+GetEqRow("Armor Factor:"+padLeft(detail.get_armor_points(),5)+" "+detail.get_armor_type(),detail.get_armor_crits(),detail.get_armor_tonnage(),56,44,52);


        retval+="<br/><br/>"+"                          Internal    Armor";
        retval+="<br/>"+"                          Structure   Value";
        retval+="<br/>"+GetArmorRow("Front:",Integer.toString(detail.get_ifront()),Integer.toString(detail.get_afront()));
        retval+="<br/>"+GetArmorRow("Left/Right Side:",Integer.toString(detail.get_ileft())+"/"+Integer.toString(detail.get_iright())
                ,Integer.toString(detail.get_aleft())+"/"+Integer.toString(detail.get_aright()));
        // The aft side row is printed only when left aft internal structure is above 0; the rotor
        // and turret rows below follow the same rule with their own internal values.
        if(detail.get_irleft()>0)retval += "<br/>" + GetArmorRow("Left/Right Aft Side:", Integer.toString(detail.get_irleft()) + "/" + Integer.toString(detail.get_irright())
                , Integer.toString(detail.get_arleft()) + "/" + Integer.toString(detail.get_arright()));
        retval+="<br/>"+GetArmorRow("Rear:",Integer.toString(detail.get_irear()),Integer.toString(detail.get_arear()));
        if(detail.get_irotor()>0)retval+="<br/>"+GetArmorRow("Rotor:",Integer.toString(detail.get_irotor()),Integer.toString(detail.get_arotor()));
        if(detail.get_iturret()>0)retval+="<br/>"+GetArmorRow("Turret:",Integer.toString(detail.get_iturret()),Integer.toString(detail.get_aturret()));
        if(detail.get_iturret2()>0)retval+="<br/>"+GetArmorRow("Turret2:",Integer.toString(detail.get_iturret2()),Integer.toString(detail.get_aturret2()));

        retval+="<br/><b><br/>"+"Weapons and Equipment    Loc  Heat  Ammo   Crits     Mass</b>";
        retval+="<br/>---------------------------------------------------------";
        // Totals add each entry's stored heat, crits and mass once per entry as they are held on
        // the weapon object.
        int curCrit=0;
        double curMass=0d;
        int curHeat=0;
        for(VehicleWeapon it:detail.get_Vehicle_weapons()){
            retval+="<br/>"+GetWeaponRow(Integer.toString(it.get_weaponcnt()),it.get_weaponname(),it.get_weaponloc(),
                    Integer.toString(it.get_weaponheat()),Integer.toString(it.get_weaponammo()),Integer.toString(it.get_weaponcrits()),it.get_weaponmass());
            curMass+=it.get_weaponmass();
            curHeat+=it.get_weaponheat();
            curCrit+=it.get_weaponcrits();

        }
        retval+="<br/>---------------------------------------------------------";
        // The label "TOTALS:" is passed split across the count and name arguments of GetWeaponRow.
        retval+="<br/>"+GetWeaponRow("TO","TALS:","",Integer.toString(curHeat),"",Integer.toString(curCrit),curMass);

        retval+="</tt></pre></span>";

        retval+="<br/><b><br/>"+"Calculated Factors"+"</b>";
        // Printed only when cost is above 0, with grouping and no decimals, so 1234567.0 shows as
        // "1,234,567" in an English locale.
        if(detail.get_cost()>0d)
            retval+="<br/>"+padRight("Total Cost:",19)+(String.format("%1$,.0f",detail.get_cost()))+" C-Bill";

        String b1_add="";
        String b2_add="";

        // bv1_hm is shown in parentheses only when positive and different from both the calculated
        // BV1 and BV2; bv2_hm is shown only when positive and different from BV2.
        if(detail.get_bv1_hm()>0 && detail.get_bv()!=detail.get_bv1_hm()&& detail.get_bv2()!=detail.get_bv1_hm()){
            b1_add=" ("+Integer.toString(detail.get_bv1_hm())+")";
        }

        if(detail.get_bv2()!=detail.get_bv2_hm() && detail.get_bv2_hm()>0){
            b2_add=" ("+Integer.toString(detail.get_bv2_hm())+")";
        }

        retval+="<br/>"+padRight("Battle Value (BV1):",19)+Integer.toString(detail.get_bv())+b1_add;
        // The C3 line appears only when that value is above 0, which calcBV1 produces only for
        // units with a C3 item.
        if(detail.get_bv1_w_c3()>0){
            retval+="<br/>"+padRight("BV1 with C3:",19)+Integer.toString(detail.get_bv1_w_c3());
        }

        retval+="<br/>"+padRight("Battle Value (BV2):",19)+Integer.toString(detail.get_bv2())+b2_add;


        retval+="</body></html>";

        return retval;

    }
    /**
     * Looks up the template by mechtech id; an unknown id yields 0. Names carrying an Artemis or
     * Apollo suffix are reduced to the base name and resolved through
     * DatabaseHandler.getWeaponByName, and that base BV is scaled. With a base BV2 of 90, "LRM 10
     * w/ Artemis IV" gives 90 * 1.2 = 108. Other names use the template itself. bv_type "bv2" in
     * any case selects _bv, anything else _bv1.
     */
    public double ResolveWeaponBV(DatabaseHandler db,VehicleDetail myself,VehicleWeapon weapon,String bv_type){
        double retval=0;
        Mechtech_wpn realWeapon;
        Mechtech_wpn hashweapon;
        String bvW=bv_type.toLowerCase();
        double mod=1.0d;
        hashweapon=mechtech_wpn_hash.get(weapon._mechtech_wpn_id);
        if(hashweapon==null)return retval;
        if (hashweapon._wpn_hmpname.contains("w/ Artemis") || hashweapon._wpn_hmpname.contains("w/Artemis") || hashweapon._wpn_hmpname.contains("+Art") || hashweapon._wpn_hmpname.contains("w/ Apollo")) {
            // fire control systems are rated on top of the base weapon
            realWeapon = DatabaseHandler.getWeaponByName(hashweapon._wpn_hmpname.replace("w/ Artemis IV", "").replace("w/Artemis IV", "").replace("w/ Artemis V", "").replace("w/Artemis V", "").replace("+Art.V", "").replace("+Art.IV", "").replace("w/ Apollo", "").trim(), hashweapon._usedby);
            // "IV" is tested first because it also contains "V"; the later tests run only while
            // mod is still 1.0, so the first match is kept.
            if (realWeapon._id > 0) {
                if (hashweapon._wpn_hmpname.contains("IV")) {
                    mod = 1.2D;
                }
                if (mod == 1.0D && hashweapon._wpn_hmpname.contains("V")) {
                    mod = 1.30D;
                }
                if (mod == 1.0D && hashweapon._wpn_hmpname.contains("Apollo")) {
                    mod = 1.15D;
                }

            }
        } else {
            realWeapon = mechtech_wpn_hash.get(hashweapon._id);
        }

        if (bvW.equals("bv2")) {
            retval = realWeapon._bv;
        } else {
            retval = realWeapon._bv1;
        }

        retval = retval*mod;


        // The targeting computer bonus is 1.25 for BV2 and 1.2 otherwise, for templates whose tc
        // flag contains "Y" and names without "Machine": 108 becomes 135 under BV2.
        if (myself.getTarcomp() && hashweapon._tc.contains("Y") && !weapon._weaponname.contains("Machine")) {
            if (bvW.equals("bv2")) {
                retval *= 1.25;
            } else {
                retval *= 1.2;
            }
        }
        // The melee names below replace the value outright, discarding the fire control and
        // targeting computer scaling above. For a 60-ton unit: Hatchet ceil(12) * 1.5 = 18, Sword
        // (6 + 1) * 1.725 = 12.075, Claw ceil(8.57) * 1.275 = 11.475, Lance 12 and Mace 15; Whip
        // and Flail ignore mass. The tests run in sequence, so a name matching several takes the
        // last.
        if (weapon._weaponname.contains("Hatchet")) retval = (1d * Math.ceil((double) myself._mass / 5d) * 1.5d);
        if (weapon._weaponname.contains("Sword"))
            retval = ((1d * Math.ceil((double) myself._mass / 10d) + 1d) * 1.725d);

        if (weapon._weaponname.contains("Whip"))
            retval = 5.175000000000001d;

        if (weapon._weaponname.contains("Flail"))
            retval = 11d;

        if (weapon._weaponname.contains("Claw"))
            retval = (1d * Math.ceil(1d * (double) myself._mass / 7d) * 1.275d);
        if (weapon._weaponname.contains("Lance"))
            retval = (1d * Math.ceil((double) myself._mass / 5d));
        if (weapon._weaponname.contains("Mace"))
            retval = (1d * Math.ceil((double) myself._mass / 4d));
        if (weapon._weaponname.contains("Retractable Blade"))
            retval = (1d * Math.ceil((double) myself._mass / 10d) * 1.725d);
        if (weapon._weaponname.contains("Talon"))
            retval = (1d * Math.ceil((double) myself._mass / 5d));



        return retval;

    }
    /**
     * Both tables are rebuilt on every call. A configuration missing from the chosen table makes
     * get return null, unboxing it throws, the catch swallows that and 0 is returned, which
     * calcBV2 and calcBV1 replace with 0.9 and 0.8. A bvtable other than "bv1" or "bv2" returns 1.
     * "Wheeled Vehicle" gives 0.8 under BV2 and 0.7 under BV1.
     */
    public double getVehicleTypeModifier(String configuration,String bvtable){
        double retval=1d;

        if(bvtable.equals("bv2")){
            HashMap<String, Double> BV2MOD = new HashMap<String, Double>()
            {{
                put("Tracked Vehicle",	    0.9d);
                put("Tracked Tractor",	    0.9d);
                put("Tracked Trailer",	    0.9d);
                put("Wheeled Vehicle",	    0.8d);
                put("Wheeled Tractor",	    0.8d);
                put("Wheeled Trailer",	    0.8d);
                put("Hovercraft",	        0.7d);
                put("Submarine",	        0.6d);
                put("Hydrofoil",	        0.6d);
                put("Surface Ship",         0.6d);
                put("V.T.O.L.",	    0.7d);
                put("WiGE",	    0.7d);
                put("Airship",	0.7d);
                put("Fixed-Wing",	1.0d);
                put("Aerospace Fighter",	1.2d);
                put("Conventional Fighter",	1.1d);
                put("Small Craft",	1.0d);
                put("Dropship",	1.0d);


            }};
            retval=0d;
            try{
                retval=BV2MOD.get(configuration);
            }catch (Exception ei){
            }
        }
        if(bvtable.equals("bv1")){
            HashMap<String, Double> BV1MOD = new HashMap<String, Double>()
            {{
                put("Tracked Vehicle",	    0.8d);
                put("Tracked Tractor",	    0.8d);
                put("Tracked Trailer",	    0.8d);
                put("Wheeled Vehicle",	    0.7d);
                put("Wheeled Tractor",	    0.7d);
                put("Wheeled Trailer",	    0.7d);
                put("Hovercraft",	        0.6d);
                put("Submarine",            0.5d);
                put("Hydrofoil",            0.5d);
                put("Surface Ship",         0.5d);
                put("V.T.O.L.",	            0.4d);
                put("WiGE",	0.6d);
                put("Airship",	0.4d);
                put("Fixed-Wing",	1.0d);
                put("Aerospace Fighter",	1.2d);
                put("Conventional Fighter",	1.1d);
                put("Small Craft",	1.0d);
                put("Dropship",	1.0d);


            }};
            retval=0d;
            try{
                retval=BV1MOD.get(configuration);
            }catch (Exception ei){
            }
        }
        return retval;

    }
    /**
     * Sums the bonuses of each motive or chassis option present: a dune buggy with environmental
     * sealing gives 0.2 under BV2 and 0.15 under BV1. Any other suffix returns 0.
     */
    public double getVehicleChassisModifier(VehicleDetail detail, String bv_suffix){
        double retval=0d;
        if(bv_suffix.equals("bv2")){
            if(detail.isMso_dune_buggy())retval+=0.1;
            if(detail.isMso_flotation_hull())retval+=0.1;
            if(detail.isMso_limited_amphibious())retval+=0.1;
            if(detail.isMso_fully_amphibious())retval+=0.2;
            if(detail.isMso_environmental_sealing())retval+=0.1;
            if(detail.isArmored_motive_system())retval+=0.1;
        }
        if(bv_suffix.equals("bv1")){
            if(detail.isMso_dune_buggy())retval+=0.05;
            if(detail.isMso_flotation_hull())retval+=0.1;
            if(detail.isMso_limited_amphibious())retval+=0.1;
            if(detail.isMso_fully_amphibious())retval+=0.1;
            if(detail.isMso_environmental_sealing())retval+=0.1;
            if(detail.isArmored_motive_system())retval+=0.1;
        }
        return retval;
    }
    /**
     * Computes BV2 as defensive plus offensive BV, then applies cockpit modifiers and rounds,
     * logging each step into the HTML trace returned alongside; the third BVResult value is always
     * 0 here. It sets bv2, basebv2 and ammo_bv2 on every non-defensive weapon entry, so those
     * fields hold this call's values afterwards. The BV tables are loaded through SetBVConstants
     * when armor_type_modifier is still null.
     */
    public BVResult calcBV2(DatabaseHandler db, VehicleDetail detail) {
        if (armor_type_modifier == null) {
            SetBVConstants(db);
        }
        String retval = "<br/><h3>BATTLE VALUE 2 CALCULATION FOR " + detail._name + " " + detail._varnt + "</h3><br/><hr/>";
        HashMap<String, Double> patchworkArmorValue = new HashMap<>();
        boolean isPW = detail.get_armor_type().contains("Patchwork");
        retval += "<br/>Configuration:" + detail.get_config();
        boolean isVoidStealth = detail.isVoidsignaturedevice();
        boolean isNullStealth = detail.isNullsignaturedevice();
        boolean hasLPS = detail.isLPS();
        boolean hasBlueShield = detail.isBlueshield();
        boolean isDrone = detail.get_cockpits().contains("Drone");
        HashMap<Integer, Double> defensiveBVByWeapon = new HashMap<>();
        HashMap<Integer, String> defensiveNameByWeapon = new HashMap<>();
        HashMap<Integer, Double> defensiveAmmoMax = new HashMap<>();
        double TBVdef = 0;
        double mgarray = 0;
        int armoredComponents = 0;
        int hjcmd = 0;
        boolean hasHarJel2 = false;
        boolean hasHarJel3 = false;
        int modularArmorCount = 0;
        boolean MGArrayPresent = false;

        // First pass over the weapons: flags drones, counts armored components and modular armor,
        // sums machine gun BV, totals defensive equipment and collects HarJel crits, all before
        // any modifier is applied.
        for (VehicleWeapon it : detail.get_Vehicle_weapons()) {
            // Id 811 marks the unit as a drone in the same way as the drone weapon names.
            if (it._mechtech_wpn_id == 811 || it._weaponname.contains("Drone (Remote") || it._weaponname.contains("Drone Oper")) {
                isDrone = true;
            }
            if (it._weaponname.contains("Armored Comp")) {
                // Each entry counts its mass times 2, so 1.5 tons adds 3, and an entry whose
                // remark contains "cockpit" counts one less; the running total is truncated to int
                // at each step.
                armoredComponents = (int) (armoredComponents + it._weaponmass * 2d);
                if (it.remark.contains("cockpit")) armoredComponents--; //not calculated for cockpit
            }
            // Every weapon whose name contains "Machine Gun" adds count times its BV here, array
            // or not; the sum is used only when MGArrayPresent, at 0.67 times.
            if (it._weaponname.contains("Machine Gun"))
                mgarray += it._weaponcnt * ResolveWeaponBV(db, detail, it, "bv2");

            if (it._weaponname.contains("Machine Gun Array") || it._weaponname.contains("MG Array"))
                MGArrayPresent = true;
            // modular armor
            if (it._mechtech_wpn_id == VRSCommon.MODULAR_ARMOR_ID) {
                modularArmorCount += it._weaponcnt;
            }
            // Defensive equipment adds count times BV directly; the per-id maps then let its ammo
            // BV in later, limited to that equipment's own BV.
            if (defensive_equipments.contains(it._mechtech_wpn_id)) {
                retval += "<br/>Defensive Equipment:" + it._weaponcnt + " " + it._weaponname + " = " + it._weaponcnt * ResolveWeaponBV(db, detail, it, "bv2");
                double tmp_bv = it._weaponcnt * ResolveWeaponBV(db, detail, it, "bv2");
                TBVdef += tmp_bv;

                //adding to ammolimit
                if (defensiveBVByWeapon.get(it._mechtech_wpn_id) == null) {
                    defensiveBVByWeapon.put(it._mechtech_wpn_id, tmp_bv);
                    defensiveNameByWeapon.put(it._mechtech_wpn_id, it._weaponname);
                    defensiveAmmoMax.put(it._mechtech_wpn_id, 0d);
                } else {
                    defensiveBVByWeapon.put(it._mechtech_wpn_id, defensiveBVByWeapon.get(it._mechtech_wpn_id) + tmp_bv);
                }
                if (it._weaponammo > 0) {
                    // The ammo BV here uses the template's _ammo as the last argument, whereas the
                    // offensive pass below uses the entry's _baseammo.
                    defensiveAmmoMax.put(it._mechtech_wpn_id, defensiveAmmoMax.get(it._mechtech_wpn_id) + getAmmoBV(mechtech_wpn_hash.get(it._mechtech_wpn_id)._ammo_bv, it._weaponammo, mechtech_wpn_hash.get(it._mechtech_wpn_id)._ammo));
                }
            }

            // "Harjel III" also contains "Harjel II", so both enter this block; their crits are
            // summed and later subtracted from the defensive base, and the type decides the armor
            // multiplier.
            if (it._weaponname.contains("Harjel II")) {
                hjcmd += it._weaponcrits;
                if (it._weaponname.contains("Harjel III")) hasHarJel3 = true; else hasHarJel2 = true;
            }
        }
        double chassisMod = 0d + getVehicleChassisModifier(detail, "bv2");
        if (chassisMod > 0d) retval += "<br/>Chassis mod: " + chassisMod;
        // Adds the smaller of ammo BV and equipment BV for each defensive id: equipment BV 32 with
        // ammo BV 11 adds 11, and with ammo BV 40 adds 32.
        for (Map.Entry<Integer, Double> entry : defensiveBVByWeapon.entrySet()) {
            Integer key = entry.getKey();
            Double value = entry.getValue();
            Double maxvalues = defensiveAmmoMax.get(key);
            if (value >= maxvalues) {
                TBVdef += maxvalues;
                retval += "<br/>" + maxvalues + " for " + defensiveNameByWeapon.get(key) + " ammo";
            } else {
                TBVdef += value;
                retval += "<br/>" + value + " for " + defensiveNameByWeapon.get(key) + " ammo (reduced due excessive amount)";
            }
        }
        double internalMod = 1d;
        // "(C)" and "(IS)" are removed so both techbase variants share one table key; names
        // missing from the table keep modifier 1.
        String i_type = detail.get_internaltype().replace("(C)", "").replace("(IS)", "").trim();
        if (internal_type_modifier.get(i_type) != null) {
            internalMod = internal_type_modifier.get(i_type);
        }
        double armorMod = 1d;
        String armor_name = detail.get_armor_type().replace("(C)", "").replace("(IS)", "").trim();
        if (armor_type_modifier.get(armor_name) != null) {
            armorMod = armor_type_modifier.get(armor_name);
        }
        // Patchwork armor takes per-location modifiers from the notes through GetPatchworkArmors,
        // keyed by the lower-case names in armorlocations.
        if (isPW) {
            patchworkArmorValue = GetPatchworkArmors(detail.get_notes(), armorMod, retval, "bv2");
        }

        // Blue shield adds 0.2 to both modifiers; the trace shows the internal bonus as x1.2,
        // which matches when internalMod starts at 1.
        if (hasBlueShield) {
            internalMod += 0.2d;
            armorMod += 0.2d;
            retval += "<br/>Blue Shield Internal bonus: x1.2";
            retval += "<br/>Blue Shield Armor bonus: +0.2";
        }
        if (hasHarJel2) {
            retval += "<br/>Armor x1.1 for HarJel II";
            armorMod *= 1.1d;
        }
        if (hasHarJel3) {
            retval += "<br/>Armor x 1.2 for HarJel III";
            armorMod *= 1.2d;
        }

        int armorPoints = detail.get_armor_points();
        retval += "<br/>Armor points:" + dc.format(armorPoints);
        // Patchwork replaces the total with a per-location sum: a location with its own modifier
        // gets it with blue shield and HarJel reapplied, while other locations use the already
        // adjusted armorMod. The running sum is truncated to int after each location, so 35 points
        // at 1.1 adds 38. armorMod is reset to 1 afterwards so these factors are not applied a
        // second time in the armor factor.
        if (isPW) {
            Integer[] ap = {
                    detail.get_afront(),
                    detail.get_aleft(),
                    detail.get_aright(),
                    detail.get_arleft(),
                    detail.get_arright(),
                    detail.get_arear(),
                    detail.get_arotor(),
                    detail.get_aturret(),
                    detail.get_aturret2()};
            retval += "<br/>Armor type:" + detail.get_armor_type() + " = x " + armorMod;
            retval += "<br/>Location armor points with factor: ";
            armorPoints = 0;
            for (int i = 0; i < 9; i++) {
                double locArmorMod = armorMod;
                String locName = armorlocations[i].toLowerCase();
                if (patchworkArmorValue.get(locName) != null) {
                    locArmorMod = patchworkArmorValue.get(locName);
                    if (hasBlueShield) locArmorMod += 0.2d;
                    if (hasHarJel2) locArmorMod *= 1.1d;
                    if (hasHarJel3) locArmorMod *= 1.2d;
                }
                double locArmor = ap[i] * locArmorMod;
                retval += armorlocations[i] + ":" + dc.format(locArmor);
                if (i < 11) retval += ", ";
                armorPoints = (int) (armorPoints + locArmor);
            }
            armorMod = 1d;
        }

        // Modular armor adds 10 points per unit after the patchwork sum, so under patchwork these
        // points are multiplied by 1; two units add 20.
        if (modularArmorCount > 0) {
            int modularPoints = modularArmorCount * 10;
            armorPoints += modularPoints;
            retval += "<br/>Adding +" + Integer.toString(modularPoints) + " armor points for modular armor";
        }
        retval += "<br/>Armor type:" + detail.get_armor_type() + " = x " + armorMod;
        // Example: 120 points with modifier 1 give 120 * 2.5 = 300.
        double armorFactor = armorPoints * 2.5d * armorMod;
        retval += "<br/>Total Armor Factor = " + armorPoints + " x 2.5 x " + armorMod + " = " + armorFactor;

        retval += "<br/>Internal type: " + detail.get_internaltype() + " = x " + internalMod;
        retval += "<br/>Total Internal Structure Points x 1.5 = " + detail.get_internalpoints() + " x 1.5 x " + internalMod + " = " + detail.get_internalpoints() * 1.5d * internalMod;
        // Defensive base is armor factor plus internal points times 1.5 times internalMod plus
        // defensive equipment, e.g. 300 + 60 * 1.5 = 390 before equipment.
        double c_def = 0d + armorFactor + detail.get_internalpoints() * 1.5d * internalMod + TBVdef;
        retval += "<br/>Defensive Equipment:" + TBVdef;

        // One point is removed per HarJel crit, and each armored component slot adds 5, both
        // before the vehicle type modifier.
        if (hjcmd > 0) {
            c_def -= hjcmd;
            retval += "<br/>Subtraction for HarJel Repair System Slots:" + hjcmd;
        }
        if (armoredComponents > 0) {
            int armoredBV = armoredComponents * 5;
            c_def += armoredBV;
            retval += "<br/>Armored Components: " + armoredComponents + " x 5 =" + armoredBV;
        }

        // " Omni" is removed so omni variants share a table row; an unknown configuration comes
        // back as 0 and falls back to 0.9. Chassis bonuses are added to the multiplier, so a
        // tracked vehicle at 0.9 with 0.1 of bonuses becomes 1.0.
        double def_modifier = getVehicleTypeModifier(detail.get_config().replace(" Omni", "").trim(), "bv2");
        if (def_modifier == 0d) def_modifier = 0.9d;

        if (chassisMod > 0d) {
            def_modifier += chassisMod;
            retval += "<br/>Chassis Modification: +" + chassisMod;
        }

        retval += "<br/>Vehicle type modifier:" + def_modifier;
        c_def *= def_modifier;

        // The movement index comes from the highest flank option; a jump value gets its own index
        // plus 1 and replaces the flank index only when it is not smaller.
        int highestrun = getHighestMoveofOptions(detail.get_running(), false);
        retval += "<br/>Highest flank:" + Integer.toString(highestrun);

        int moveindex = GetDefenseforMovement(highestrun);
        int highestjump;
        if (detail.getNum_jumping() > 0) {
            highestjump = getHighestMoveofOptions(detail.get_jumping(), false);
            retval += "<br/>Highest jump:" + Integer.toString(highestjump);
            int jumpdefense = GetDefenseforMovement(highestjump) + 1;
            if (jumpdefense >= moveindex) moveindex = jumpdefense;

        } else {
            highestjump = 0;
        }

        // Stealth armor, void and null signature devices and LPS raise the index before the table
        // lookup, as do WiGE and V.T.O.L.; airships and fixed-wings set it to 0 after all of
        // these.
        if (detail.get_armor_type().contains("Stealth")) {
            moveindex += 2;
        }
        if (isVoidStealth) {
            moveindex += 3;
        }
        if (isNullStealth) {
            moveindex += 2;
        }
        if (hasLPS) {
            moveindex += 2;
        }

        if (detail.get_config().contains("WiGE")) {
            moveindex += 1;
            retval += "<br/>WiGE get +1 defense";
        }
        if (detail.get_config().contains("V.T.O.L")) {
            moveindex += 1;
            retval += "<br/>VTOL get +1 defense";
        }
        if (detail.get_config().contains("Airship") || detail.get_config().contains("Fixed-Wing")) {
            retval += "<br/>Airships and Fixed-Wings do not get movement modifier";
            moveindex = 0;
        }
        retval += "<br/>At full flank/jump of " + highestrun + "/" + highestjump + " target modifier:" + moveindex;
        // The final moveindex is used directly as the key into defensive_factor, so every bonus
        // above feeds the lookup.
        double temp_def = defensive_factor.get(moveindex);

        double defensiveBV = c_def * temp_def;

        retval += "<br/>Defensive factor:" + temp_def;
        retval += "<br/><b>Total Defensive BV:" + defensiveBV + "</b>";
        retval += "<br/><br/>Offensive BV Calculation";

        HashMap<Integer, Double> bv2sumByWeapon = new HashMap<Integer, Double>(); //<wpn_id,bv>
        HashMap<Integer, Double> ammo2sum = new HashMap<Integer, Double>(); //<wpn_id,bv>
        double droneOSFactor;
        // The 0.8 drone factor scales each weapon's bv2 but not basebv2, which later sets the ammo
        // ceiling.
        if (isDrone) {
            retval += "<br/>Apply Drone OS factor 0.8";
            droneOSFactor = 0.8d;
        } else {
            droneOSFactor = 1d;
        }
        // p is incremented before the defensive skip, keeping it equal to the position of it in
        // the list, which get(p) relies on.
        int p = -1;
        double aft_BV2total = 0;
        double front_BV2total = 0;
        for (VehicleWeapon it : detail.get_Vehicle_weapons()) {
            p++;
            int wep_id = it._mechtech_wpn_id;

            if (defensive_equipments.contains(wep_id)) {
                continue; }

            if (bv2sumByWeapon.get(wep_id) == null) {
                bv2sumByWeapon.put(wep_id, 0D);
                ammo2sum.put(wep_id, 0D);
            }
            detail.get_Vehicle_weapons().get(p).bv2 = ResolveWeaponBV(db, detail, it, "bv2") * droneOSFactor;
            detail.get_Vehicle_weapons().get(p).basebv2 = ResolveBaseWeaponBV(db, it._mechtech_wpn_id, "bv2", it._weaponloc);

            // bv2sumByWeapon accumulates count times basebv2 per id; it becomes the ceiling for
            // that id's ammo BV in the second loop.
            bv2sumByWeapon.put(wep_id, bv2sumByWeapon.get(wep_id) + (it._weaponcnt * detail.get_Vehicle_weapons().get(p).basebv2));

            // Only locations containing "Rear" go to the aft total; front, sides, body and turret
            // weapons all count toward the front total.
            if (it._weaponloc.contains("Rear"))
                aft_BV2total += (it._weaponcnt * detail.get_Vehicle_weapons().get(p).bv2);
            else {
                front_BV2total += (it._weaponcnt * detail.get_Vehicle_weapons().get(p).bv2);
            }
            if (it._weaponammo > 0) {
                detail.get_Vehicle_weapons().get(p).ammo_bv2 = getAmmoBV(mechtech_wpn_hash.get(it._mechtech_wpn_id)._ammo_bv, it._weaponammo, it._baseammo);
                ammo2sum.put(wep_id, ammo2sum.get(wep_id) + detail.get_Vehicle_weapons().get(p).ammo_bv2);
            }
        }

        // the weaker arc (front or rear) counts at half value, turrets always full
        double aft_dbl;
        double front_dbl;
        // Ties keep the front at full value: 100 front and 100 rear halves the rear, while 40
        // front and 100 rear halves the front.
        if (front_BV2total >= aft_BV2total) {
            aft_dbl = 0.5d;
            front_dbl = 1d;
        } else {
            front_dbl = 0.5d;
            aft_dbl = 1d;
        }


        p = -1;
        for (VehicleWeapon it : detail.get_Vehicle_weapons()) {
            p++;
            if (it._weaponloc.contains("Rear")) {
                detail.get_Vehicle_weapons().get(p).bv2 *= aft_dbl;
            } else {
                // Turret weapons keep their full value whichever arc is halved; the factor is
                // written into the stored bv2, which the summing loop below reads.
                if (!it._weaponloc.contains("Turret")) detail.get_Vehicle_weapons().get(p).bv2 *= front_dbl;
            }
        }
        double bvWeapons = 0d;
        // The array bonus is 0.67 times the machine gun total from the first pass, e.g. 4 guns at
        // 5 BV give 13.4; those guns are still counted individually below.
        if (MGArrayPresent) {
            double mgArrayBV = 0.67d * mgarray;
            bvWeapons += mgArrayBV;
            retval += "<br/> - Machine Gun Arrays " + mgArrayBV;
        }

        HashMap<Integer, Double> ammo2UsedBV = new HashMap<>();
        for (VehicleWeapon it : detail.get_Vehicle_weapons()) {
            int wep_id = it._mechtech_wpn_id;
            if (defensive_equipments.contains(wep_id)) continue;

            // ammo2UsedBV tracks ammo BV already counted for each id so the ceiling applies across
            // several ammo entries of one weapon.
            if (ammo2UsedBV.get(wep_id) == null) {
                ammo2UsedBV.put(wep_id, 0d);
            }

            // The arc-adjusted BV is added once per count, so a count of 3 at 30 adds 90.
            for (int cnt = 0; cnt < it._weaponcnt; cnt++) {
                retval += "<br/> - " + it._weaponname + " (" + it._mechtech_wpn_id + ")";
                double weaponBV = it.bv2;
                bvWeapons += weaponBV;
                retval += " BV:" + weaponBV;
            }
            if (it._weaponammo > 0) {
                double ammo_bv2 = it.ammo_bv2;
                retval += "<br/> - Adding ammo BV (" + ammo_bv2 + ")";

                // ammo cannot be worth more than the weapons using it
                if (ammo2UsedBV.get(wep_id) + ammo_bv2 > bv2sumByWeapon.get(wep_id)) {
                    // Two ammo entries of 15 for an id whose weapons total 20 base BV add 15 and
                    // then 5; once the ceiling is used up, further entries add 0.
                    ammo_bv2 = bv2sumByWeapon.get(wep_id) - ammo2UsedBV.get(wep_id);
                    if (ammo_bv2 < 0) ammo_bv2 = 0;
                }
                ammo2UsedBV.put(wep_id, ammo2UsedBV.get(wep_id) + ammo_bv2);
                bvWeapons += ammo_bv2;
                retval += " = " + ammo_bv2;
            }
        }

        if (detail.isMast_eq()) {
            retval += "<br/>Mast Mount : +10";
            bvWeapons += 10d;
        }

        retval += "<br/>Total Weapon BV:" + bvWeapons;

        double mass = detail.get_mass();
        // Half the tonnage is added to weapon BV, so 50 tons adds 25.
        double massFactor = mass * 0.5d;
        double c_off = 0d + bvWeapons + massFactor;
        retval += "<br/>Total Mass Factor: " + mass + " / 2 = " + massFactor;
        retval += "<br/>Offensive BV:" + c_off;

        int moveBV;
        // Rail configurations use the highest cruise option alone; others add half the highest
        // jump to the highest flank and round up, so flank 8 with jump 3 gives ceil(9.5) = 10.
        if (detail.get_config().contains("Rail")){
            moveBV = (int) Math.ceil(Math.floor(getHighestMoveofOptions(detail.get_walking(), false)));
        } else {
            moveBV = (int) Math.ceil(Math.floor(highestrun) + Math.floor(highestjump) * 0.5d);
        }
        double speedFactor;
        // Up to 25 the speed_factor table is used; above it the formula ((m - 5) / 10 + 1)^1.2
        // applies, so 30 gives 3.5^1.2, about 4.50.
        if (moveBV <= 25) {
            speedFactor = speed_factor.get(moveBV);
        } else {
            speedFactor = Math.pow(((moveBV - 5) / 10d) + 1d, 1.2d);
        }

        retval += "<br/>Move:" + moveBV + " / sFactor:" + speedFactor;

        double offensiveBV = c_off * speedFactor;
        retval += "<br/><b>Total Offensive BV:" + offensiveBV + "</b>";

        // Cockpit modifiers apply to the sum of defensive and offensive BV, with the drone flag
        // passed along, and the result is rounded to a whole number.
        CModResult cockpitModifiers = getCockpitModifiers(detail.get_cockpits(), defensiveBV + offensiveBV, isDrone, false);
        retval += cockpitModifiers.txt;
        double bv2 = Math.round(cockpitModifiers.bv);

        retval += "<br/><br/><b><u>Total BV2 : " + bv2 + "</u></b>";

        retval += "<br/>";
        return new BVResult(retval, (int) bv2, 0);
    }

    /**
     * Same two-part structure as calcBV2 under BV1 rules: armor counts once instead of 2.5 times,
     * internal structure at 0.5, stealth items raise the defensive factor instead of the movement
     * index, ammo BV is not capped, and extra crew and hardened armor adjust the result. A C3 item
     * produces a second total returned as the third BVResult value, otherwise 0. It sets bv1,
     * basebv1 and ammo_bv1 on the weapon entries.
     */
    public BVResult calcBV1(DatabaseHandler db, VehicleDetail detail) {
        if (armor_type_modifier1 == null) {
            SetBVConstants(db);
        }
        String retval = "<br/><h3>BATTLE VALUE 1 CALCULATION FOR " + detail._name + " " + detail._varnt + "</h3><br/><hr/>";
        HashMap<String, Double> patchworkArmorValue = new HashMap<>();
        boolean isPW = detail.get_armor_type().contains("Patchwork");
        retval += "<br/>Configuration:" + detail.get_config();
        boolean isVoidStealth = detail.isVoidsignaturedevice();
        boolean isNullStealth = detail.isNullsignaturedevice();
        boolean hasLPS = detail.isLPS();
        boolean isDrone = detail.get_cockpits().contains("Drone");
        HashMap<Integer, Double> defensiveBVByWeapon = new HashMap<>();
        HashMap<Integer, String> defensiveNameByWeapon = new HashMap<>();
        HashMap<Integer, Double> defensiveAmmoMax = new HashMap<>();
        HashMap<Integer, Integer> heavyGaussChargesByLoc = new HashMap<>();
        double TBVdef = 0;
        double mgarray = 0;
        boolean hasHarJel2 = false;
        boolean hasHarJel3 = false;
        int armoredComponents = 0;
        int modularArmorCount = 0;
        boolean MGArrayPresent = false;
        boolean isc3 = false;

        for (VehicleWeapon it : detail.get_Vehicle_weapons()) {
            if (it._mechtech_wpn_id == 811 || it._weaponname.contains("Drone (Remote") || it._weaponname.contains("Drone Oper")) {
                isDrone = true;
            }
            // Any name containing "C3" turns on the C3 total at the end.
            if (it._weaponname.contains("C3")) {
                isc3 = true;
            }

            if (it._mechtech_wpn_id == 464 || it._mechtech_wpn_id == 465 || it._mechtech_wpn_id == 466) {
                int locIndex = VehicleDetail.GetLoc(it._weaponloc.replace("(R)", "").trim().toLowerCase());
                if (heavyGaussChargesByLoc.get(locIndex) == null) {
                    heavyGaussChargesByLoc.put(locIndex, 0);
                }
                heavyGaussChargesByLoc.put(locIndex, heavyGaussChargesByLoc.get(locIndex) + 1);
            }

            if (it._weaponname.contains("Armored Comp")) {
                armoredComponents = (int) (armoredComponents + it._weaponmass * 2d);
                if (it.remark.contains("cockpit")) armoredComponents--; //not calculated for cockpit
            }

            if (it._weaponname.contains("Machine Gun"))
                mgarray += it._weaponcnt * ResolveWeaponBV(db, detail, it, "bv1");

            if (it._weaponname.contains("Machine Gun Array") || it._weaponname.contains("MG Array"))
                MGArrayPresent = true;
            // modular armor
            if (it._mechtech_wpn_id == VRSCommon.MODULAR_ARMOR_ID) {
                modularArmorCount += it._weaponcnt;
            }
            if (defensive_equipments_bv1.contains(it._mechtech_wpn_id)) {
                retval += "<br/>Defensive Equipment:" + it._weaponcnt + " " + it._weaponname + " = " + it._weaponcnt * ResolveWeaponBV(db, detail, it, "bv1");

                double tmp_bv = it._weaponcnt * ResolveWeaponBV(db, detail, it, "bv1");
                TBVdef += tmp_bv;

                //adding to ammolimit
                if (defensiveBVByWeapon.get(it._mechtech_wpn_id) == null) {
                    defensiveBVByWeapon.put(it._mechtech_wpn_id, tmp_bv);
                    defensiveNameByWeapon.put(it._mechtech_wpn_id, it._weaponname);
                    defensiveAmmoMax.put(it._mechtech_wpn_id, 0d);
                } else {
                    defensiveBVByWeapon.put(it._mechtech_wpn_id, defensiveBVByWeapon.get(it._mechtech_wpn_id) + tmp_bv);
                }
                if (it._weaponammo > 0) {
                    defensiveAmmoMax.put(it._mechtech_wpn_id, defensiveAmmoMax.get(it._mechtech_wpn_id) + getAmmoBV(mechtech_wpn_hash.get(it._mechtech_wpn_id)._ammo_bv1, it._weaponammo, mechtech_wpn_hash.get(it._mechtech_wpn_id)._ammo));
                }
            }

            if (it._weaponname.contains("Harjel II")) {
                if (it._weaponname.contains("Harjel III")) hasHarJel3 = true; else hasHarJel2 = true;
            }

        }
        // BV1 uses its own chassis bonuses, e.g. 0.05 for a dune buggy instead of 0.1.
        double chassisMod = 0d + getVehicleChassisModifier(detail, "bv1");

        for (Map.Entry<Integer, Double> entry : defensiveBVByWeapon.entrySet()) {
            Integer key = entry.getKey();
            Double value = entry.getValue();
            Double maxvalues = defensiveAmmoMax.get(key);
            if (value >= maxvalues) {
                TBVdef += maxvalues;
                retval += "<br/>" + maxvalues + " for " + defensiveNameByWeapon.get(key) + " ammo";
            } else {
                TBVdef += value;
                retval += "<br/>" + value + " for " + defensiveNameByWeapon.get(key) + " ammo (reduced due excessive amount)";
            }
        }

        // BV1 uses armor_type_modifier1, and unlike BV2 there is no blue shield adjustment and no
        // HarJel crit subtraction.
        double armorMod = 1d;
        String armor_name = detail.get_armor_type().replace("(C)", "").replace("(IS)", "").trim();
        if (armor_type_modifier1.get(armor_name) != null) {
            armorMod = armor_type_modifier1.get(armor_name);
        }
        if (isPW) {
            patchworkArmorValue = GetPatchworkArmors(detail.get_notes(), armorMod, retval, "bv1");

        }

        if (hasHarJel2) {
            retval += "<br/>Armor x1.1 for HarJel II";
            armorMod *= 1.1d;
        }
        if (hasHarJel3) {
            retval += "<br/>Armor x 1.2 for HarJel III";
            armorMod *= 1.2d;
        }

        int armorPoints = detail.get_armor_points();
        retval += "<br/>Armor points:" + dc.format(armorPoints);
        // Same per-location patchwork sum as in calcBV2, without the blue shield term, again
        // truncated to int after each location before armorMod is reset to 1.
        if (isPW) {
            Integer[] ap = {
                    detail.get_afront(),
                    detail.get_aleft(),
                    detail.get_aright(),
                    detail.get_arleft(),
                    detail.get_arright(),
                    detail.get_arear(),
                    detail.get_arotor(),
                    detail.get_aturret(),
                    detail.get_aturret2()};
            retval += "<br/>Armor type:" + detail.get_armor_type() + " = x " + armorMod;
            retval += "<br/>Location armor points with factor: ";
            armorPoints = 0;
            for (int i = 0; i < 9; i++) {
                double locArmorMod = armorMod;
                String locName = armorlocations[i].toLowerCase();
                if (patchworkArmorValue.get(locName) != null) {
                    locArmorMod = patchworkArmorValue.get(locName);
                    if (hasHarJel2) locArmorMod *= 1.1d;
                    if (hasHarJel3) locArmorMod *= 1.2d;
                }
                double locArmor = ap[i] * locArmorMod;
                retval += armorlocations[i] + ":" + dc.format(locArmor);
                if (i < 11) retval += ", ";
                armorPoints = (int) (armorPoints + locArmor);
            }
            armorMod = 1d;
        }

        if (modularArmorCount > 0) {
            int modularPoints = modularArmorCount * 10;
            armorPoints += modularPoints;
            retval += "<br/>Adding +" + Integer.toString(modularPoints) + " armor points for modular armor";
        }
        // No 2.5 multiplier in BV1: 120 points at modifier 1 give 120.
        double armorFactor = 0d + armorPoints * armorMod;
        retval += "<br/>Total Armor Factor:" + armorPoints + " x " + armorMod + " = " + armorFactor;

        double internalMod;
        // Composite without Endo halves the internal value and Reinforced doubles it: 40
        // Reinforced points give 40 * 0.5 * 2 = 40, and a name containing both Composite and Endo
        // keeps 1.
        if (detail.get_internaltype().contains("Composite") && !detail.get_internaltype().contains("Endo")) {
            internalMod = 0.5d;
        } else {
            internalMod = 1d;
        }
        if (detail.get_internaltype().contains("Reinforced")) {
            internalMod *= 2d;
        }
        double c_def = armorFactor + detail.get_internalpoints() * 0.5d * internalMod;
        retval += "<br/>Total Internal Structure: " + detail.get_internalpoints() + " x 0.5 x " + internalMod + " = " + detail.get_internalpoints() * 0.5d * internalMod;

        if (armoredComponents > 0) {
            int armoredBV = armoredComponents * 5;
            c_def += armoredBV;
            retval += "<br/>Armored Components: " + armoredComponents + " x 5 =" + armoredBV;
        }
        // The defensive base sums armor, internal structure, armored components and defensive
        // equipment; the type modifier below multiplies this whole sum.
        double defensiveBase = c_def + TBVdef;
        retval += "<br/>Total Defensive Equipment:" + TBVdef;
        retval += "<br/><b>Defensive BV:" + defensiveBase + "</b>";

        double def_modifier = getVehicleTypeModifier(detail.get_config().replace(" Omni", "").trim(), "bv1");
        // The trace prints the raw table value, so an unknown configuration shows 0 here although
        // 0.8 is then used.
        retval += "<br/>vfactor:" + def_modifier;
        if (def_modifier == 0d) def_modifier = 0.8d;
        if (chassisMod > 0d) {
            def_modifier += chassisMod;
            retval += "<br/>Chassis Modification: +" + chassisMod;
        }
        double modifiedDefense = defensiveBase * def_modifier;

        retval += "<br/>Vehicle type modifier for " + detail.get_config() + "= x" + def_modifier + " = " + modifiedDefense;

        HashMap<Integer, Double> bv1sumByWeapon = new HashMap<Integer, Double>(); //<wpn_id,bv>
        HashMap<Integer, Double> ammo2sum = new HashMap<Integer, Double>(); //<wpn_id,bv>
        double droneOSFactor;
        if (isDrone) {
            retval += "<br/>Apply Drone OS factor 0.8";
            droneOSFactor = 0.8d;
        } else {
            droneOSFactor = 1d;
        }
        double aft_BV1total = 0;
        double front_BV1total = 0;
        int p = -1;
        for (VehicleWeapon it : detail.get_Vehicle_weapons()) {
            p++;
            int wep_id = it._mechtech_wpn_id;
            if (defensive_equipments_bv1.contains(wep_id)) continue;
            if (bv1sumByWeapon.get(wep_id) == null) {
                bv1sumByWeapon.put(wep_id, 0d);
                ammo2sum.put(wep_id, 0d);
            }
            detail.get_Vehicle_weapons().get(p).bv1 = ResolveWeaponBV(db, detail, it, "bv1") * droneOSFactor;
            detail.get_Vehicle_weapons().get(p).basebv1 = ResolveBaseWeaponBV(db, it._mechtech_wpn_id, "bv1", it._weaponloc);

            bv1sumByWeapon.put(wep_id, bv1sumByWeapon.get(wep_id) + (it._weaponcnt*detail.get_Vehicle_weapons().get(p).basebv1));
            if (it._weaponloc.contains("Rear")) {
                aft_BV1total += it._weaponcnt * detail.get_Vehicle_weapons().get(p).bv1;
            } else {
                front_BV1total += it._weaponcnt * detail.get_Vehicle_weapons().get(p).bv1;
            }
            if (it._weaponammo > 0) {
                detail.get_Vehicle_weapons().get(p).ammo_bv1 = getAmmoBV(mechtech_wpn_hash.get(it._mechtech_wpn_id)._ammo_bv1, it._weaponammo, it._baseammo);
                ammo2sum.put(wep_id, ammo2sum.get(wep_id) + detail.get_Vehicle_weapons().get(p).ammo_bv1);
            }

        }

        // the weaker arc (front or rear) counts at half value, turrets always full
        double aft_dbl;
        double front_dbl;
        if (front_BV1total >= aft_BV1total) {
            front_dbl = 1d;
            aft_dbl = 0.5d;
        } else {
            aft_dbl = 1d;
            front_dbl = 0.5d;
        }


        p = -1;
        for (VehicleWeapon it : detail.get_Vehicle_weapons()) {
            p++;
            if (it._weaponloc.contains("Rear")) {
                detail.get_Vehicle_weapons().get(p).bv1 *= aft_dbl;
            } else {
                if (!it._weaponloc.contains("Turret")) detail.get_Vehicle_weapons().get(p).bv1 *= front_dbl;
            }
        }
        int highestrun = getHighestMoveofOptions(detail.get_running(), false);
        retval += "<br/>Highest flank:" + Integer.toString(highestrun);
        int moveindex = GetDefenseforMovement(highestrun);


        // The flank index is capped at 4 and the jump index at 5 before WiGE or V.T.O.L. add 1, so
        // the final index can reach 6.
        if (moveindex > 4) moveindex = 4;
        int highestjump;
        int jumpdefense;
        if (detail.getNum_jumping() > 0) {
            highestjump = getHighestMoveofOptions(detail.get_jumping(), false);
            retval += "<br/>Highest jump:" + Integer.toString(highestjump);
            jumpdefense = GetDefenseforMovement(highestjump) + 1;
            if (jumpdefense > 5) jumpdefense = 5;
            if (jumpdefense >= moveindex) moveindex = jumpdefense;

        } else {
            highestjump = 0;
            jumpdefense = 0;
        }

        if (detail.get_config().contains("WiGE")) {
            moveindex += 1;
            retval += "<br/>WiGE get +1 defense";
        }
        if (detail.get_config().contains("V.T.O.L")) {
            moveindex += 1;
            retval += "<br/>VTOL get +1 defense";
        }
        double temp_def = defensive_factor.get(moveindex);

        // These bonuses add directly to the looked-up factor: a null signature device turns a
        // factor of 1.2 into 1.7.
        if (isNullStealth) {
            temp_def += 0.5d;
        }
        if (isVoidStealth) {
            temp_def += 0.75d;
        }
        if (hasLPS) {
            temp_def += 0.5d;
        }
        if (detail.get_armor_type().contains("Stealth")) {
            temp_def += 0.20d;
        }

        // The trace names the jump value when the jump index is the one that set moveindex,
        // otherwise the flank value.
        retval += "<br/>On full run(jump) of " + (highestjump > 0 && jumpdefense == moveindex ? highestjump : highestrun) + " movement modifier: " + moveindex + " / " + temp_def;
        retval += "<br/>Total Defense Movement Factor:" + modifiedDefense;
        double defensiveBV = modifiedDefense * temp_def;
        retval += "<br/><b>Total Defensive BV:" + defensiveBV + "</b>";
        retval += "<br/><br/>Offensive BV Calculation";

        retval += "<br/><br/>Weapons BV";
        double bvWeapons;
        double bvWeaponsNoAmmo;

        // bvWeaponsNoAmmo starts with the same array bonus but never receives ammo, crew or mast
        // BV; it feeds the C3 total.
        if (MGArrayPresent) {
            double mgArrayBV = 0.67d * mgarray;
            bvWeapons = mgArrayBV + 0d;
            retval += "<br/> - Machine Gun Arrays " + mgArrayBV;
            bvWeaponsNoAmmo = bvWeapons;
        } else {
            bvWeaponsNoAmmo = 0d;
            bvWeapons = 0d;
        }

        for (VehicleWeapon it : detail.get_Vehicle_weapons()) {
            int wep_id = it.get_mechtech_wpn_id();
            if (defensive_equipments_bv1.contains(wep_id)) continue;
            for (int cnt = 0; cnt < it._weaponcnt; cnt++) {
                retval += "<br/> - " + it._weaponname + " (" + it._mechtech_wpn_id + ")";
                double weaponBV = it.bv1;
                bvWeapons += weaponBV;
                // The trace shows the same value twice because the arc factor has already been
                // applied to bv1.
                bvWeaponsNoAmmo += weaponBV;
                retval += " base BV:" + weaponBV + "  Corrected BV:" + weaponBV;
            }
            // Ammo BV is added as stored, with no per-weapon ceiling in BV1.
            if (it._weaponammo > 0) {
                double ammo_bv1 = it.ammo_bv1;
                bvWeapons += ammo_bv1;
                retval += "<br/> - Added for " + it._weaponammo + " ammo:" + ammo_bv1;
            }
        }
        retval += "<br/>Base weapon bv:" + bvWeapons;
        // Extra crew is counted in half-ton steps rounded up, two BV each: 1.2 tons gives
        // ceil(2.4) = 3, so 6 BV; CalculateCost counts the same steps at 5000 each.
        int extraCrew = (int) Math.ceil(detail.get_crewmass() / 0.5);
        if (extraCrew > 0) {
            int crewBV = extraCrew * 2;
            retval += "<br/>Extra Crew: " + extraCrew + " x 2 =" + crewBV;
            bvWeapons += crewBV;
        }

        if (detail.isMast_eq()) {
            retval += "<br/>Mast Mount : +10";
            bvWeapons += 10d;
        }

        retval += "<br/>Total weapon bv:" + bvWeapons;
        double c_off = 0d + bvWeapons;
        retval += "<br/>Offensive BV:" + c_off;

        // BV1 adds the full jump to flank; a V.T.O.L. adds flank a second time, so flank 12
        // without jump gives 24, and Rail replaces the value with the highest cruise option.
        int moveBV = highestrun + highestjump;
        if (detail.get_config().contains("V.T.O.L")) {
            moveBV += highestrun;
        }
        if (detail.get_config().contains("Rail")){
            moveBV = getHighestMoveofOptions(detail.get_walking(), false);
        }
        double speedFactor;
        if (moveBV <= 25) {
            speedFactor = speed_factor.get(moveBV);
        } else {
            speedFactor = Math.pow(((moveBV - 5) / 10d) + 1d, 1.2d);
        }
        retval += "<br/>move:" + moveBV + " / sFactor:" + speedFactor;

        double offensiveBV = c_off * speedFactor;
        retval += "<br/><b>Total Offensive BV:" + offensiveBV + "</b>";

        double totalBV = defensiveBV + offensiveBV;
        // Hardened armor removes 5% before cockpit modifiers, so 1000 becomes 950.
        if (detail.get_armor_type().contains("Hardened")) {
            retval += "<br/>Deduct 5% for +1 PS due to Hardened Armor";
            totalBV -= 0.05d * totalBV;
        }

        int c3 = 0;
        CModResult cockpitModifiers = getCockpitModifiers(detail.get_cockpits(), totalBV, isDrone, false);
        retval += cockpitModifiers.txt;
        double bv1 = Math.round(cockpitModifiers.bv);

        retval += "<br/><br/><b><u>Total BV1 : " + bv1 + "</u></b>";
        if (isc3) {
            // The C3 total is the no-ammo weapon BV times 0.35 added to the final BV1 and rounded:
            // 400 and 1000 give 1140.
            c3 = (int) Math.round(bvWeaponsNoAmmo * 0.35d + bv1);
            retval += "<br/><br/><b><u>Total BV1 with C3:" + c3 + "</u></b>";
        }

        retval += "<br/>";


        return new BVResult(retval, (int) bv1, c3);

    }

    /**
     * Matches the normalized name against the vehicle engine list by name only; unknown names,
     * including "No Engine", cost 0.
     */
    @Override
    public double GetEngineCost(String name){
        name=NormalizeName(name);
        for (MechComponent item:enginetypes){
            if(item.name.equals(name))return item.cost;
        }
        return 0d;
    }

    /**
     * "Lift" and "Dive" are tested before "Rotor", so a name containing both kinds gets 20000;
     * CalculateCost multiplies the result by the lift or dive equipment mass.
     */
    public double  GetControlCost(String name){
        if(name.contains("Lift")||name.contains("Dive"))return 20000;
        if(name.contains("Rotor"))return 40000;
        return 0d;
    }

    /**
     * Matches by name or code and returns the table cost times 25; an unknown type falls back to
     * 10000, which CalculateCost multiplies by internal mass, so 5 tons of an unknown type costs
     * 50000.
     */
    @Override
    public double   GetInternalCost(String name){
        name=NormalizeName(name);
        for(MechComponent item:internaltypes){
            if(item.name.equals(name))return item.cost*25d;
            if(item.code.equals(name))return item.cost*25d;
        }
        return 10000d;
    }
    /**
     * Matches by name or code; unknown armor costs 0, which CalculateCost multiplies by armor
     * tonnage.
     */
    @Override
    public double   GetArmorCost(String name) {
        name=NormalizeName(name);
        for(MechComponent item:armortypes){
            if(item.name.equals(name))return item.cost;
            if(item.code.equals(name))return item.cost;
        }
        return 0d;
    }

    /**
     * An unmatched name costs 10000 times mass_factor; a later matching entry overwrites an
     * earlier one, and names with "SRCS" or "Robotic" add 5000 afterwards, so an unmatched "SRCS"
     * name with mass factor 2 gives 25000.
     */
    @Override
    public double  GetCockpitCost(String name,double mass_factor){
        double retval=10000d*mass_factor;
        name=NormalizeName(name);
        for(MechComponent item:cockpits){
            if(item.name.equals(name))retval=item.cost*mass_factor;
            if(item.code.equals(name))retval=item.cost*mass_factor;
        }
        if(name.contains("SRCS")||name.contains("Robotic"))retval+=5000;
        return retval;
    }

    /**
     * Matches by name or code; unknown jump jets cost 0, so CalculateCost's jump jet term becomes
     * 0 as well.
     */
    @Override
    public double GetJumpJetCost(String name){
        name=NormalizeName(name);
        for (MechComponent item:jumpjettypes){
            if(item.name.equals(name))return item.cost;
            if(item.code.equals(name))return item.cost;
        }
        return 0d;
    }
    /**
     * Matches by name or code; an unknown type falls back to 2000 per heat sink.
     */
    @Override
    public double GetHeatSinkCost(String name){
        name=NormalizeName(name);
        for(MechComponent item:heatsinktypes){
            if(item.name.equals(name))return item.cost;
            if(item.code.equals(name))return item.cost;
        }
        return 2000d;
    }

    /**
     * Ids in NO_COST_EQUIPMENTS cost 0 at once. Otherwise the cost text is either a formula or a
     * plain number, multiplied by the count; any failure returns 0, because retval is still 0 when
     * the exception leaves.
     */
    public static double GetVehicleWeaponCost(VehicleDetail myself,VehicleWeapon aObj){
        double retval=0;
        if(Arrays.asList(NO_COST_EQUIPMENTS).contains(aObj.get_mechtech_wpn_id())){
            return 0d;
        }
        int cnt=aObj._weaponcnt;
        // A count below 1 is charged as 1, so a zero-count entry still costs one unit.
        if(cnt<1 )cnt=1;
        try{
            // formula based cost (e.g. "tonnage x 10000")
            if(aObj.eq_cost.contains("x")||aObj.eq_cost.contains(("÷"))) {
                // CalcValue receives unit mass, weapon mass minus ammo mass, armor tonnage, engine
                // rating, engine mass and crits minus ammo crits; any lower-case "x" in the text
                // sends it down this path.
                retval = (double) (cnt) * CalcValue(aObj.eq_cost, myself.get_mass(), aObj._weaponmass-aObj.ammomass, myself.get_armor_tonnage(), myself.get_enginerating(), myself.get_enginemass(), aObj._weaponcrits-aObj.ammocrits);
            }else{
                // Commas are removed and every other non-digit except dots is stripped, so
                // "12,500" becomes 12500; text with no digits fails to parse and returns 0.
                retval=(double)(cnt)*Double.parseDouble(aObj.eq_cost.replace(",","").replaceAll("[^\\d.]",""));
            }
        }catch(Exception ei){
            return retval;
        }
        return retval;
    }

    /**
     * The listed price is scaled by carried ammo over the base ammo count: 40 rounds of a 20-round
     * lot priced 2000 cost 4000; an unparsable price leaves 0.
     */
    public static double GetVehicleWeaponAmmoCost(VehicleDetail myself,VehicleWeapon obj){
        double retval=0;
        try{
            retval=Double.parseDouble(obj.eq_ammo_cost.replace(",","").replaceAll("[^\\d.]",""));
        }catch(Exception ei){
        }
        retval=((double)obj._weaponammo/(double)obj._baseammo)*retval;
        return retval;
    }

    /**
     * Adds structure, turret, control, engine, jump jet, heat sink, amplifier, crew, armor,
     * targeting computer and weapon costs, optionally ammo, then applies the omni factor and the
     * mass-based multiplier and rounds. Preferences are read through MFCommon.get_Preference, and
     * a failure leaves them false. The configuration with " Omni" removed must name an entry in
     * vehicleconfigs, since its costfactor is needed for the final step.
     */
    public CostResult CalculateCost(DatabaseHandler db, VehicleDetail detail, Context applicationContext) {
        boolean countammo=false;
        try{countammo=MFCommon.get_Preference("pref_countammocost",applicationContext);}catch(Exception ei){}

        boolean clanCasing=false;
        try{clanCasing=MFCommon.get_Preference("pref_clancasecost",applicationContext);}catch(Exception ei){}

        String txt="<b>Cost Calculation for "+detail.get_name()+" "+detail.get_varnt();
        txt+="<br/>";
        double internalCost=GetInternalCost(detail.get_internaltype())*detail.get_internalmass();
        txt+="<br/><b>Internal: </b>"+NumberFormat.getNumberInstance().format(internalCost);
        // Turret, second turret and sponson turret mass are each charged 5000 per ton.
        double turretCost=detail.getTurretmass()*5000d+detail.getTurret2mass()*5000d+detail.getSponsonturret_mass()*5000d;
        txt+="<br/><b>Turrets: </b>"+NumberFormat.getNumberInstance().format(turretCost);
        // The cockpit mass serves as GetCockpitCost's mass factor, and the lift or dive control
        // price is multiplied by that equipment's mass.
        double controlCost=GetCockpitCost(detail.getCockpittype(),detail.get_cockpitmass())+GetControlCost(detail.getLiftdiveequipment_name())*detail.getLiftdiveequipment_mass();
        txt+="<br/><b>Control Components: </b>"+NumberFormat.getNumberInstance().format(controlCost);

        // Engine cost is table cost times rating times mass / 75, e.g. 5000 * 200 * 50 / 75, about
        // 666,667; a supercharger adds rating times 10000.
        double engineCost=GetEngineCost(detail.get_enginetype())*detail.get_enginerating()*detail.get_mass()/75d;
        if (detail.isSupercharger()) {
            engineCost += detail.get_enginerating() * 10000;
        }
        txt+="<br/><b>Engine: </b>"+NumberFormat.getNumberInstance().format(engineCost);
        // Jump MP is squared, so 3 MP on 40 tons costs 360 times the jump jet price.
        double jumpJetCost=GetJumpJetCost(detail.getJumpjettype())*Math.pow(detail.getNum_jumping(),2)*detail.get_mass();
        txt+="<br/><b>Jump Jets: </b>"+NumberFormat.getNumberInstance().format(jumpJetCost);

        double heatSinkCost;
        // The test is a substring match, so every name containing "Fusion" (XL, Light, Large and
        // the rest) gets the reduction.
        if(detail.get_enginetype().contains("Fusion")) {
            // fusion engines come with 10 free heat sinks
            heatSinkCost=GetHeatSinkCost(detail.getHstype())*(double)(detail.get_heatsink_capacity()-10);
            // Capacity below 10 would make the cost negative, so it is clamped to 0; 8 heat sinks
            // cost nothing.
            if(heatSinkCost<0)heatSinkCost=0;
        } else
            heatSinkCost=GetHeatSinkCost(detail.getHstype())*(double)(detail.get_heatsink_capacity());
        txt+="<br/><b>Heat Sinks: </b>"+NumberFormat.getNumberInstance().format(heatSinkCost);

        double amplifierCost=detail.get_poweramplifiermass()*20000d;
        txt+="<br/><b>Power Amplifier: </b>"+NumberFormat.getNumberInstance().format(amplifierCost);

        // Crew is charged per half ton rounded up, so 1.2 tons costs 3 * 5000 = 15000.
        double crewCost=Math.ceil((detail.get_crewmass()/0.5))*5000d;
        txt+="<br/><b>Extra Crew: </b>"+NumberFormat.getNumberInstance().format(crewCost);

        double armorCost=GetArmorCost(detail.get_armor_type())*detail.get_armor_tonnage();
        txt+="<br/><b>Armor: </b>"+NumberFormat.getNumberInstance().format(armorCost);

        double tarcompCost;
        if(detail.getTarcomp()) {
            tarcompCost = detail.get_tarcomp_mass()*10000d;
            txt+="<br/><b>Targeting Computer: </b>"+NumberFormat.getNumberInstance().format(tarcompCost);
        } else {
            tarcompCost = 0d;
        }
        txt+="<br/><br/>Weapons and Equipment";
        double ammocost=0d,wpncost=0d,prewpn=0d,preammo=0d;
        for(VehicleWeapon it:detail.get_Vehicle_weapons()){
            boolean noCost=false;
            // Listed ids are marked free; id 811 is instead charged mass times 10000 plus 5000
            // directly and then marked, so it is neither charged again nor given its own line.
            if(it.get_mechtech_wpn_id()==608||it.get_mechtech_wpn_id()==614||it.get_mechtech_wpn_id()==412||it.get_mechtech_wpn_id()==409){//heatsinks
                noCost=true;
            }
            if(it.get_mechtech_wpn_id()==811){
                wpncost += it.get_weaponmass() * 10000d + 5000d;
                noCost=true;
            }
            if(it.get_mechtech_wpn_id()==254||it.get_mechtech_wpn_id()==278){
                noCost=true;
            }
            // Id 245 is free when the internal techbase is 1 and the clan casing preference is
            // off.
            if(it.get_mechtech_wpn_id()==245&&detail.getTechbase_internal()==1&&clanCasing==false){
                noCost=true;
            }

            if(noCost==false){
                wpncost+=GetVehicleWeaponCost(detail,it);
                if(it._weaponammo>0){
                    ammocost+=GetVehicleWeaponAmmoCost(detail,it);
                }
            }
            if(noCost==false){
                // Each line shows the difference from the totals before this entry; prewpn is
                // updated for every entry, so id 811's amount reaches the total without a line of
                // its own.
                txt+="<br/><b>"+it._weaponname+":</b> "+NumberFormat.getNumberInstance().format(wpncost-prewpn);
                if(it._weaponammo>0){
                    txt+="  "+it._weaponammo+" Ammo: "+NumberFormat.getNumberInstance().format(ammocost-preammo);
                }
            }
            prewpn=wpncost;
            preammo=ammocost;
        }
        double retval=controlCost+internalCost+engineCost+turretCost+jumpJetCost+heatSinkCost+amplifierCost+crewCost+armorCost+wpncost+tarcompCost;
        // Ammo enters the total only with the preference on; otherwise its full-load cost is only
        // reported.
        if(countammo)retval+=ammocost;
        else txt+="<br/><b>"+"Full load of ammo will cost "+NumberFormat.getNumberInstance().format(ammocost)+" C-Bills but it is not calculated into design cost";

        txt+="<br/><br/>"+"<i>Sum of all above:</i>"+NumberFormat.getNumberInstance().format(retval);
        txt+="<br/>"+"<b>Multipliers:<br/>";

        double omniMod;
        if(detail.isOmni()){
            txt+="<br/>"+"  Omni Conversion Cost:1.25";
            omniMod=1.25d;
        } else {
            omniMod=1d;
        }
        // The omni factor of 1.25 applies to the summed cost before the final multiplier.
        retval*=omniMod;

        VehicleConfig vehicleConfig=getVehicleConfig(detail.get_config().replace(" Omni","").trim());
        // The multiplier is mass over costfactor plus 1: a 50-ton tracked vehicle gives 1.5 and a
        // 20-ton V.T.O.L. gives about 1.667, and the product is rounded with Math.round.
        double costMultiplier=detail.get_mass()/vehicleConfig.costfactor+1d;

        txt+="<br/>"+"  Final Unit Cost Multiplier:"+costMultiplier;
        retval=Math.round(retval*costMultiplier);
        txt+="<br/><br/>"+"<b>Total Cost:</b>"+NumberFormat.getNumberInstance().format(retval);

        return new CostResult(txt,retval);
    }

    /**
     * Answers a placement with the location to use or a text starting "error:". sLocSum is the
     * count being placed in this location and ammoSum its ammo; id-specific branches return early,
     * and only equipment matching none of them reaches the pintle mass test at the end.
     */
    public String CheckEquipmentLocation(Mechtech_wpn weaponTemplate,MechStat stats,String loc,VehicleDetail detail, int sLocSum, int ammoSum){
        String retval=loc;
        if(sLocSum==0 && ammoSum==0) return "error:Cannot mount empty equipment";
        // Body-only parts, or a placement consisting only of ammo, are redirected to BODY, while
        // the tests below still look at the requested loc.
        if(Arrays.asList(SupportCommon.BODY_ONLY_PARTS).contains(weaponTemplate.get_mechtech_eq_id()) || sLocSum==0) retval=BODY;
        int id=weaponTemplate.get_id();
        // Outer mounts are detected by substring, so any location containing "Rotor" or one of the
        // pintle or sponson names counts.
        boolean outerMount=loc.contains("Rotor")||loc.contains("Lf_Pint")||loc.contains("Rt_Pint")||loc.contains("Lf_Spon")||loc.contains("Rt_Spon");

        // Ids 283 and 334 require a non-V.T.O.L. unit, a Front, Rear or Turret location, no other
        // exclusive industrial part there and a single unit per location, checked in that order.
        if(id==283||id==334){
            if(detail.get_config().contains("V.T.O.L"))
                return "error:Only ground/naval units can mount this equipment";
            if(!(loc.contains("Front")||loc.contains("Rear")||loc.contains("Turret")))
                return "error:Equipment can be mounted only to Front,Rear and Turret locations";
            if(CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,loc,detail))
                return "error:There is an another industrial part installed into this location";
            if(sLocSum>1)return "error:Only one equipment per location enabled";
            return retval;
        }
        if(id==358){
            if(detail.get_config().contains("V.T.O.L"))
                return "error:Only ground/naval units can mount this equipment";
            if(!loc.contains("Turret"))
                return "error:Equipment can be mounted only to Turret locations";
            if(CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,loc,detail))
                return "error:There is an another industrial part installed into this location";
            if(sLocSum>1)return "error:Only one equipment per location enabled";
            return retval;
        }
        // Bridgelayers allow one per location; the error is stored in retval and returned from
        // this branch.
        if(Arrays.asList(MechCommon.BRIDGELAYERS).contains(id)){
            if(detail.get_config().contains("V.T.O.L"))
                retval="error:Only ground/naval units can mount this equipment";
            else if(CheckEquipmentExists(MechCommon.BRIDGELAYERS,loc,detail))
                retval="error:Only one bridgelayer enabled per location";
            return retval;
        }
        // When its checks pass, id 288 always returns "Front", whatever location was requested,
        // although the exclusivity test uses the requested loc.
        if(id==288){
            if(!(detail.get_config().contains("Tracked")||detail.get_config().contains("Wheeled")))
                return "error:Only Tracked and Wheeled vehicles can install a bulldozer";
            if(CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,loc,detail))
                return "error:There is an another industrial part installed into this location";
            if(sLocSum>1)return "error:Only one equipment per location enabled";
            return "Front";
        }
        if(id==289||id==293||id==290||id==322){
            if(!(detail.get_config().contains("Tracked")||detail.get_config().contains("Wheeled")||
                    detail.get_config().contains("Hover")||detail.get_config().contains("WiGE")))
                return "error:Only Tracked,Wheeled,Hover and WiGE units may install this equipment";
            if(!(loc.contains("Front")||loc.contains("Rear")||loc.contains("Turret")))
                return "error:Equipment can be mounted only to Front,Rear and Turret locations";
            if(CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,loc,detail))
                return "error:There is an another industrial part installed into this location";
            if(sLocSum>1)return "error:Only one equipment per location enabled";
            return retval;
        }
        if(id==311){
            if(!(detail.get_config().contains("Tracked")||detail.get_config().contains("Wheeled")||detail.get_config().contains("Hydrofoil")||detail.get_config().contains("Surface")||detail.get_config().contains("Submarine")))
                return "error:Only Tracked,Wheeled and Naval units may install this equipment";
            if(!(loc.contains("Front")||loc.contains("Rear")))
                return "error:Equipment can be mounted only to Front and Rear locations";
            if(CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,loc,detail))
                return "error:There is an another industrial part installed into this location";
            if(sLocSum>1)return "error:Only one equipment per location enabled";
            return retval;
        }
        // This sets an error without returning, so the remaining checks still run; the final
        // return carries it unless a later branch returns first.
        if(id==338 && detail.get_config().contains("V.T.O.L"))
            retval="error:Only ground/naval units can mount this equipment";
        // The vehicle-wide count of this id is added to the amount being placed: 3 already mounted
        // plus 2 new gives 5, which is rejected.
        if(id==317||id==316){
            for(VehicleWeapon a :detail.get_Vehicle_weapons()) {if (id == a.get_mechtech_wpn_id()) sLocSum += a.get_weaponcnt();}
            if(outerMount)return "error:Hoists cannot be mounted to rotor or pintle/sponson mounts";
            if(sLocSum>4)return "error:Only 4 lift hoist can be mounted on a vehicle";
            return retval;
        }
        // Same vehicle-wide counting as the hoists: a total above 6 is rejected.
        if(id==284){
            for(VehicleWeapon a :detail.get_Vehicle_weapons()) {if (id == a.get_mechtech_wpn_id()) sLocSum += a.get_weaponcnt();}
            if(outerMount)return "error:Bay doors cannot be mounted to rotor or outer mounts";
            if(sLocSum>6)return "error:Only 7 bay doors are enabled on a vehicle";
            return retval;
        }
        // Any existing entry of id 319 with a count above 1, in any location, blocks the
        // placement.
        if(id==319){
            for(VehicleWeapon a :detail.get_Vehicle_weapons()) {
                if (id == a.get_mechtech_wpn_id() && a.get_weaponcnt()>1) return "error:Only 2 manipulators are allowed per location";
            }
            if(outerMount)return "error:Manipulators cannot be mounted to rotor or outer mounts";
            return retval;
        }
        // Needs a V.T.O.L. configuration and a non-rotor location, plus an item 158 or 161
        // anywhere on the unit, because the empty location means any location.
        if(id==331){
            if(!detail.get_config().contains("V.T.O.L")||loc.contains("Rotor"))
                return "error:Only Airborne units can use this equipment on any non-rotor location.";
            if(!CheckEquipmentExists(new Integer[]{158, 161},"",detail))
                return "error:Refueling Drogue needs a liquid or refrigerated cargo storage bay.";
            return retval;
        }
        if(id==305){
            if(loc.contains("Rotor"))return "error:Rotor location is not enabled";
            if(!CheckEquipmentExists(new Integer[]{158, 161},"",detail))
                return "error:Fluid Suction System needs a liquid or refrigerated cargo storage bay.";
            return retval;
        }
        if(id==307){
            if(loc.contains("Rotor"))return "error:Rotor location is not enabled";
            if(!CheckEquipmentExists(new Integer[]{158},"",detail))
                return "error:Light Fluid Suction System needs a liquid cargo storage tank.";
            return retval;
        }
        if(id==340){
            if(loc.contains("Rotor"))return "error:Rotor location is not enabled";
            if(!CheckEquipmentExists(new Integer[]{158},"",detail))
                return "error:Sprayer needs a liquid cargo storage tank.";
            return retval;
        }
        if(id==312){
            if(!(loc.contains("Left")||loc.contains("Right")||loc.contains("Turret")))
                return "error:Ladder should be mounted on side or turret location";
            return retval;
        }
        if(Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(id)){
            if(outerMount)return "error:Cargo cannot be mounted to rotor or external mounts";
            return retval;
        }
        // VDCs are limited to units of at most 100 tons with the listed motive types and are
        // always placed at "Rear".
        if(Arrays.asList(MechCommon.VDCs).contains(id)){
            if(detail.get_mass()>100)return "error:No unit weighing more than 100 tons may use a VDC.";
            if(!(detail.get_config().contains("Tracked")||detail.get_config().contains("Wheeled")||detail.get_config().contains("Hover")||detail.get_config().contains("WiGE")))
                return "error:Vehicles with a Wheeled, Tracked, Hover or WiGE motive system may use a VDC";
            return "Rear";
        }
        // The cargo bay must sit in exactly the same location string as the requested mount.
        if(id==294){
            if(!(loc.contains("Left")||loc.contains("Right")||loc.contains("Front")||loc.contains("Rear")))
                return "error:Dumper should be mounted on Front,Rear or side locations";
            if(!CheckEquipmentExists(MechCommon.CARGO_BAYS_TYPES,loc,detail))
                return "error:There should be a cargo bay in that locations, where the dumper is mounted.";
            return retval;
        }
        // Exact pintle names only; 0.5 tons is allowed, anything heavier such as 1 ton is
        // rejected.
        if((loc.equals("Lf_Pint")||loc.equals("Rt_Pint")) && stats.mass>0.5)
            return "error:Pintle mounts cannot handle more than 0.5ton weapons";
        return retval;
    }

   /**
    * A null or empty loc means any location; otherwise the weapon's location must equal loc
    * exactly.
    */
   public boolean CheckEquipmentExists(Integer[] equipment,String loc,VehicleDetail detail){
        for (VehicleWeapon wep:detail.get_Vehicle_weapons()){
            if(Arrays.asList(equipment).contains(wep.get_mechtech_wpn_id())
                    &&((loc==null||loc.length()<=0)||wep.get_weaponloc().equals(loc)))return true;
        }
        return false;
   }
    /**
     * Without a remark, returns the plain ammo count. Otherwise each comma-separated entry longer
     * than 3 characters is parsed by getAmmoTypeCode into a count and code, converted with that
     * spec's rounds_per_ton and merged per code. The result is the total, a newline and
     * "(name:rounds,...)"; two entries of one code for 1 and 2 at 20 rounds each give
     * "60\n(Name:60)".
     */
    public String getSpecAmmo(VehicleWeapon aWep ){

        String retval=Integer.toString(aWep.get_weaponammo());
        int rounds=0;
        int roundcnt;
        if(aWep.getRemark()!=null&&aWep.getRemark().length()>0){
            List<String> ammocodes=new ArrayList<>();
            List<Integer> ammocounts=new ArrayList<>();
            List<String> ammonames=new ArrayList<>();
            String [] ammoEntries=aWep.getRemark().split(",");
            String ammocode;
            for (String a_ammo : ammoEntries) {
                if (a_ammo.length() > 3) {
                    Pair <Integer,String> ammoprep=getAmmoTypeCode(a_ammo);
                    AmmoSpec ammospec=getAmmospecToCode(ammoprep.second);
                    roundcnt=ammoprep.first;
                    // The compound assignment adds a double to an int, truncating after each
                    // entry, so 1.5 at 15 adds 22.
                    rounds+=((double)roundcnt)*ammospec.rounds_per_ton;
                    if(!ammocodes.contains(ammospec.code)){
                        ammocodes.add(ammospec.code);
                        ammocounts.add((int)Math.floor(((double)roundcnt)*ammospec.rounds_per_ton));
                        ammonames.add(ammospec.name);
                    }else{
                        int ii=ammocodes.indexOf(ammospec.code);
                        // A repeated code adds to its earlier count and floors the new sum.
                        if(ii>-1)ammocounts.set(ii, (int)(Math.floor(ammocounts.get(ii)+((double)roundcnt)*ammospec.rounds_per_ton)));
                    }
                }
            }
            ammocode=Integer.toString(rounds);
            String tmp="";
            for(int i=0;i<ammocodes.size();i++){
                tmp+=","+ammonames.get(i)+":"+Integer.toString(ammocounts.get(i));
            }
            retval=ammocode +"\n"+"("+tmp.substring(1)+")";
        }
        return retval;
    }

    /**
     * Converts the detail and each weapon and equipment entry to ContentValues, keeps list order
     * under the keys "vehicle_weapons" and "vehicle_equipments", and returns what
     * MFCommon.GetGeneralizedJSONExport builds from them.
     */
    public static JSONObject GetJSONExport(VehicleDetail detail) {
        ContentValues thePar=DatabaseHandler.ConvertVehicleDetailToContentValues(detail);
        HashMap<String,List<ContentValues>> children= new HashMap<>();
        List<ContentValues> rows;
        rows= new ArrayList<ContentValues>();
        for (VehicleWeapon weapon : detail.get_Vehicle_weapons() ) {
            rows.add(DatabaseHandler.ConvertVehicleWeaponToContentValues(weapon));
        }
        children.put("vehicle_weapons",rows);

        rows= new ArrayList<ContentValues>();
        for (VehicleEquipment equipment : detail.getVehicle_equipments() ) {
            rows.add(DatabaseHandler.ConvertVehicleEquipmentToContentValues(equipment));
        }
        children.put("vehicle_equipments",rows);
                return MFCommon.GetGeneralizedJSONExport(thePar, children);
    }
}

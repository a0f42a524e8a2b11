/*
 * Holds the battle armor design rules as in-memory tables and uses them to offer choices, check
 * placement, and compute Battle Value and cost for a MechDetail. The constructor fills every
 * table: configurations, weight classes, motive and enhancement components, manipulators, armor
 * types, modular mounts and locations. It then derives the id lists that mark non-weapon parts.
 * The list methods filter these tables by techbase, rules level and quad layout and return display
 * names. The lookup methods turn a name, code or id back into a table row, falling back to the
 * first row. calcBV1, calcBV2 and CalculateCost walk the mech's weapon list and build an HTML
 * breakdown next to the number, relying on BV tables inherited from MechCommon that SetBVConstants
 * fills on first use.
 */
package hu.cylevik.mfportable;

import android.content.ContentValues;
import android.content.Context;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every list is built in the no-argument constructor, and each lookup and filter method reads
 * those lists, so an instance is only usable after construction finishes; the class is
 * Serializable along with all its nested row types.
 */
public class BACommon   extends MechCommon implements Serializable {
   private static final long serialVersionUID = 1L;
   /**
    * Location codes used for battle armor: body (CT) and the two arms; the modular variants add a
    * "(M)" suffix elsewhere in this class.
    */
   public static final String[] balocations={"CT","LA","RA"};
   /**
    * These ids match the two "Squad Mount" rows in modularmounts; calcBV1 and calcBV2 test the
    * same two ids as literals to find which location carries the squad mount.
    */
   public static final Integer[] SQUAD_MOUNTS={1089,1152};
   /**
    * Ids of the two "AP Mount" rows in modularmounts, one per techbase.
    */
   public static final Integer[] AP_MOUNTS={1091,1143};
   /**
    * Ids of the standard and configurable turret mount rows in modularmounts, both techbases.
    */
   public static final Integer[] TURRET_MOUNTS={1093,1145,1094,1146};
   public static final Integer[] NO_MOUNT_EQUIPMENT={622,1137,633,627,624,1155,1088};
   /**
    * Ids of every battle claw row in the manipulators table, plain, magnetic, vibro and heavy.
    */
   public static final Integer[] BA_CLAWS={613,623,617,615,1162,1163};
   /**
    * Ids of the two basic manipulator rows, with and without mine clearance.
    */
   public static final Integer[] BA_BASIC_MANIPULATORS={1160,1161};
   public static final Integer[] BODY_ONLY_PARTS={};
   public static final Integer[] EXCLUDED_EQUIPMENTS={1146,1094,1145,1093,1152,1089,1091,1143,1144,1092,1163,615,1162,1161,1160,613,623,617,616,1158,1159,1157,1140,812,1155,1147,608,813,1377};

   public static final Integer[] ENERGY_WEAPONS={2,23,38,39,189,181,158,207,82,91,105,106};
   public static final Integer[] BALLISTIC_WEAPONS={7,24,32,126,127,162,151,66,211,153,84,85,93,100,102,109};
   public static final Integer[] MISSILE_WEAPONS={34,36,190,101,97};
   /**
    * Contains every id of MISSILE_WEAPONS plus three more, so it is the wider of the two missile
    * sets.
    */
   public static final Integer[] MISSILE_WEAPONS_ALL={34,36,190,6,125,170,101,97};
   /**
    * Keyed by equipment id (mechtech_eq_id), not weapon id; getEquipmentCat checks this list
    * first, then AP, then missile, so an id present in more than one list takes the earlier
    * category.
    */
   public static final Integer[] DIRECT_FIRE_EQUIPMENT_IDS = {4,5,52,53,76,77,102,103,104,105,106,107,108,167,177,205,206,293,294,307,308,309,310,311,312,313,315,345,362,363,463,464,523,522,521,518,519,520,517,516,514,515,548,549,19,20,21,22,23,54,55,56,57,80,81,82,83,143,169,170,171,179,200,202,209,234,235,236,237,238,239,240,296,297,298,299,301,319,348,488,487,535,527,526,513,511,512,510,509,508,551,552,554};
   public static final Integer[] AP_EQUIPMENT_IDS = {575,576,577,578,579,580,581};
   public static final Integer[] MISSILE_EQUIPMENT_IDS = {85,86,87,88,89,90,91,92,93,98,99,191,192,193,194,195,196,197,201,326,327,328,329,364,470,473,537,507,501,502,500,498,499};
   public static final Integer[] CONSTRUCTION_PARTS = {1,4,5,9,13,15,33,43,46,48,60,62,63,72,122,131,135,138,145,148,157,165,168,169,183,184,71,16,147,50,137,76,54,212,213,214,216,220,164,74,76,77,78,80,81,83,86,87,88,92,94,96,98,103,107,108,110,111,112,113,115,191,215,261};
   public static final Integer[] DEFENSIVE_EQ_FOR_BV={724,619,1085,1134,721,809,1136,1391};

   /**
    * Index order must match the values returned by getEquipmentCat: 0 direct, 1 AP, 2 missile, 3
    * other; calcBV1 and calcBV2 index this array with that result.
    */
   public static final String[] WPN_EQUIPMENT_CATS={"DIRECT","AP","MISSILE","OTHER"};
   /**
    * A non-static inner class, so each BAConfig needs an enclosing BACommon instance; it records
    * the arm and body limits for AP and anti-'Mech weapons and a cost factor.
    */
   public class BAConfig implements Serializable{
      private static final long serialVersionUID = 1L;
      final String name;
      final int maxarms_ap;
      final int maxbody_ap;
      final int maxarms_am;
      final int maxbody_am;
      final double costfactor;
      /**
       * Argument order is arms AP, arms AM, body AP, body AM, which differs from the field
       * declaration order; the two configuration rows in the constructor follow this argument
       * order.
       */
      public BAConfig(String name,int maxarms_ap,int maxarms_am,int maxbody_ap,int maxbody_am,double costfactor){
         this.name=name;
         this.maxarms_ap=maxarms_ap;
         this.maxbody_ap=maxbody_ap;
         this.maxarms_am=maxarms_am;
         this.maxbody_am=maxbody_am;
         this.costfactor=costfactor;
      }
   }


   // Exoskeleton,PAL(L),Light,Medium,Heavy,Assault
   public static class BAClass  implements Serializable{
      private static final long serialVersionUID = 1L;
      final String name;
      /**
       * Weight bounds are inclusive and compared against the tonnage passed to getBAWeightClass;
       * the Exoskeleton and PAL(L) rows share the same range, so weight alone cannot pick between
       * them.
       */
      final int weightmin;
      final int weightmax;
      final int chassis_weight_is;
      final int chassis_weight_clan;
      final int weapon_slots_humanoid_arms;
      final int weapon_slots_humanoid_body;
      final int weapon_slots_quad_body;
      final int min_free_ground_mp;
      final int min_free_ground_mp_quad;
      final int max_ground_mp;
      final int max_ground_mp_quad;
      final int weight_per_additional_mp;
      final int max_jump_mp;
      final int jump_jet_weight;
      final int max_vtol_mp;
      final int vtol_weight;
      final int max_umu_mp;
      final int umu_weight;
      final boolean swarm_attack;
      final boolean leg_attack;
      final boolean mechanized_armor;
      final int maximum_armor_points;
      final String minimum_manipulator_requirements;
      /**
       * Availability, cost, tech rating and dates are left non-final, unlike the structural
       * values, so they can be changed after the row is built.
       */
      String availability;
      double cost;
      String techrating;
      final double cost_jj;
      final double cost_vtol;
      final double cost_umu;
      int startdate;
      int suggestedstartdate_is;
      int suggestedstartdate_clan;
      /**
       * The chassis weight arguments come Clan first, then Inner Sphere, the reverse of the field
       * order; the table rows in the constructor follow this argument order.
       */
      public BAClass(String name,int weightmin,int weightmax,int chassis_weight_clan,int chassis_weight_is,int weapon_slots_humanoid_arms,int weapon_slots_humanoid_body,int weapon_slots_quad_body,int min_free_ground_mp,int min_free_ground_mp_quad,int max_ground_mp,int max_ground_mp_quad,int weight_per_additional_mp,int max_jump_mp,int jump_jet_weight,int max_vtol_mp,int vtol_weight,int max_umu_mp,int umu_weight,boolean swarm_attack,boolean leg_attack,boolean mechanized_armor,int maximum_armor_points,String minimum_manipulator_requirements,String availability,double cost,String techrating,double cost_jj,double cost_vtol,double cost_umu,int startdate,int suggestedstartdate_is,int suggestedstartdate_clan){
         this.name=name;
         this.weightmin=weightmin;
         this.weightmax=weightmax;
         this.chassis_weight_is=chassis_weight_is;
         this.chassis_weight_clan=chassis_weight_clan;
         this.weapon_slots_humanoid_arms=weapon_slots_humanoid_arms;
         this.weapon_slots_humanoid_body=weapon_slots_humanoid_body;
         this.weapon_slots_quad_body=weapon_slots_quad_body;
         this.min_free_ground_mp=min_free_ground_mp;
         this.min_free_ground_mp_quad=min_free_ground_mp_quad;
         this.max_ground_mp=max_ground_mp;
         this.max_ground_mp_quad=max_ground_mp_quad;
         this.weight_per_additional_mp=weight_per_additional_mp;
         this.max_jump_mp=max_jump_mp;
         this.jump_jet_weight=jump_jet_weight;
         this.max_vtol_mp=max_vtol_mp;
         this.vtol_weight=vtol_weight;
         this.max_umu_mp=max_umu_mp;
         this.umu_weight=umu_weight;
         this.swarm_attack=swarm_attack;
         this.leg_attack=leg_attack;
         this.mechanized_armor=mechanized_armor;
         this.maximum_armor_points=maximum_armor_points;
         this.minimum_manipulator_requirements=minimum_manipulator_requirements;
         this.availability=availability;
         this.cost=cost;
         this.techrating=techrating;
         this.cost_jj=cost_jj;
         this.cost_vtol=cost_vtol;
         this.cost_umu=cost_umu;
         this.startdate=startdate;
         this.suggestedstartdate_is=suggestedstartdate_is;
         this.suggestedstartdate_clan=suggestedstartdate_clan;
      }
   }

   /**
    * One row of a component table such as jump jets, enhancements or manipulators. mechtech_wpn_id
    * links it to weapon entries and is the key used by the id lookups and the non-weapon id lists.
    */
   public static class BAComponent implements Serializable{
      private static final long serialVersionUID = 1L;
      final String name;
      final String code;
      final double bv;
      double cost;
      final int mass;
      final int crits;
      final int location;
      final int mechtech_wpn_id;
      final int usedby;// 0: IS  1: Clan  2: both
      final int ruleslevel;
      final boolean mount_in_pairs;
      final boolean quad;
      String availability;
      String tech_rating;
      public BAComponent(String name,String code,double bv,double cost,int mass,int crits,int location,int mechtech_wpn_id,int usedby,int ruleslevel,boolean mount_in_pairs,boolean quad,String availability,String tech_rating){
         this.name=name;
         this.code=code;
         this.bv=bv;
         this.cost=cost;
         this.mass=mass;
         this.crits=crits;
         this.location=location;
         this.mechtech_wpn_id=mechtech_wpn_id;
         this.usedby=usedby;
         this.ruleslevel=ruleslevel;
         this.mount_in_pairs=mount_in_pairs;
         this.quad=quad;
         this.availability=availability;
         this.tech_rating=tech_rating;
      }
   }

   /**
    * An armor option; a weight of zero for a techbase means getArmortypes hides the type for that
    * techbase. bv_factor scales armor points in calcBV2 and picks the BV1 multiplier, and
    * defensive_factor_mod is added to the BV2 defensive factor.
    */
   public static class BAArmorType implements Serializable{
      private static final long serialVersionUID = 1L;
      final String name;
      final int weight_clan;
      final int weight_is;
      final int slots;
      final String special_abilities;
      final int ruleslevel;
      String availability;
      double cost;
      String tech_rating;
      double bv_factor;
      double defensive_factor_mod;

      public BAArmorType(String name,int weight_clan,int weight_is,int slots,String special_abilities,int ruleslevel,String availability,double cost,String tech_rating,double bv_factor,double defensive_factor_mod){
         this.name=name;
         this.weight_clan=weight_clan;
         this.weight_is=weight_is;
         this.slots=slots;
         this.special_abilities=special_abilities;
         this.ruleslevel=ruleslevel;
         this.availability=availability;
         this.cost=cost;
         this.tech_rating=tech_rating;
         this.bv_factor=bv_factor;
         this.defensive_factor_mod=defensive_factor_mod;

      }
   }
   /**
    * A modular mount row; quad decides biped or quad eligibility and place the side, both read by
    * getModularMounts, and ap decides which weapons may go into it in CheckEquipmentLocation and
    * getLocations.
    */
   public static class BAModularMount implements Serializable{
      private static final long serialVersionUID = 1L;
      final String name;
      final int quad;// 0:bipeds only, 1: quads only, 2: both
      final boolean humanoid;
      final boolean ap;
      final int techbase;
      final int mechtech_wpn_id;
      final int slots;
      final int mass;
      final int ruleslevel;
      final double cost;
      final int place;
      int capacity;
      public BAModularMount(String name,int quad,boolean humanoid,boolean ap,int techbase,int mechtech_wpn_id,int slots,int mass,int ruleslevel,double cost,int place){
         this.name=name;
         this.quad=quad;
         this.humanoid=humanoid;
         this.ap=ap;
         this.techbase=techbase;
         this.mechtech_wpn_id=mechtech_wpn_id;
         this.slots=slots;
         this.mass=mass;
         this.ruleslevel=ruleslevel;
         this.cost=cost;
         this.place=place;// 0: Left. 1:Right 2: both
         capacity=1;
      }
   }

   /**
    * A selectable equipment location; getLocations uses humanoid and quad to keep only locations
    * fitting the suit layout, and modular to decide whether a mount must be fitted there first.
    */
   public static class BALocation implements Serializable {
      private static final long serialVersionUID = 1L;
      final String locname;
      final String loccode;
      final boolean humanoid;
      final boolean quad;
      final boolean modular;
      public BALocation(String name,String code,boolean humanoid,boolean quad,boolean modular){
          this.locname = name;
          this.loccode=code;
          this.humanoid=humanoid;
          this.quad=quad;
          this.modular=modular;
      }
   }
   /**
    * Two parallel lists where index i of locnames is the display name for code i of loccodes;
    * getLocationNameByCode relies on that pairing.
    */
   public static class BALocationInfo implements Serializable {
      private static final long serialVersionUID = 1L;
      List<String> locnames;
      List<String> loccodes;
      public BALocationInfo (List<String> locnames,List<String> loccodes){
          this.locnames=locnames;
          this.loccodes=loccodes;
      }
   }

   Context ctx;

   /**
    * Shared number formatter from MFCommon, used for every BV figure written into the HTML
    * breakdowns.
    */
   final DecimalFormat dc = MFCommon.dc;
   final public List<BAConfig> baconfigs=new ArrayList<>();
   final public List<BAClass> baweightclass;
   public final List<BAComponent> jumpjettypes;
   public final List<BAComponent> special_physical_enhancements;
   public final List<BAComponent> motive_system_extensions;
   public final List<BAComponent> manipulators;
   public final List<BAArmorType> armortypes;
   public final List<BAModularMount> modularmounts;
   public final List<Integer> weapon_id_exceptions;
   public final List<BALocation> locations;
   public final List<String> ba_ruleslevel;
   public final List<String> ba_internaltypes;
   /**
    * Union of every component id from the mount, manipulator, jump jet, enhancement and motive
    * extension tables plus one extra id; IsNonWeapon tests against it, so these items are skipped
    * as weapons in BV.
    */
   public List<Integer> BA_NONWEAPON_PARTS;
   /**
    * Comma-separated form of weapon_id_exceptions, built once in the constructor, for use where
    * the ids are needed as a single string.
    */
   public String weapon_id_exceptionlist;
   String physrounding="BMR";
   /**
    * Order matters here: the id helpers read jumpjettypes, special_physical_enhancements,
    * motive_system_extensions, manipulators and modularmounts, so all those tables must be filled
    * before weapon_id_exceptions and BA_NONWEAPON_PARTS are built from them.
    */
   public BACommon(){
      // Two layouts: biped with one AP and one anti-'Mech slot per arm and two of each on the
      // body, and quad with no arm slots and four of each on the body.
      baconfigs.add(new BAConfig("Biped Power Armor",1,1,2,2,100));
      baconfigs.add(new BAConfig("Quad Power Armor",0,0,4,4,100));

      baweightclass=new ArrayList<>();
      // name,weightmin,weightmax,
      // chassis_weight_clan,chassis_weight_is,
      // weapon_slots_humanoid_arms,weapon_slots_humanoid_body,weapon_slots_quad_body,min_free_ground_mp,min_free_ground_mp_quad,max_ground_mp,max_ground_mp_quad,weight_per_additional_mp,
      // max_jump_mp,jump_jet_weight,max_vtol_mp,vtol_weight,max_umu_mp,umu_weight,
      // swarm_attack,leg_attack,mechanized_armor,maximum_armor_points,minimum_manipulator_requirements,
      // availability,cost,techrating,
      // cost_jj,cost_vtol,cost_umu,
      // startdate,suggestedstartdate_is,suggestedstartdate_clan
      baweightclass.add(new BAClass("Exoskeleton",80,400,130,80,2,2,0,1,0,3,0,25,3,25,7,30,5,45,true,true,true,2,"2 Armored Gloves; 2 Basic Manipulators; or 1 Battle Claw (Heavy or Standard)","D-D-D",50000,"C",50000,50000,50000,1950,2500,2800));
      baweightclass.add(new BAClass("PAL(L)"  ,80,400,130,80,2,2,0,1,0,3,0,25,3,25,7,30,5,45,true ,true ,true ,2,"2 Armored Gloves; 2 Basic Manipulators; or 1 Battle Claw (Heavy or Standard)","E-F-E",50000,"D",50000,50000,50000,2710,2770,2800));
      baweightclass.add(new BAClass("Light"   ,410,750,150,100,2,4,5,1,2,3,5,30,3,25,6,40,5,45,true ,true ,true ,6 ,"2 Armored Gloves; 2 Basic Manipulators; or 1 Battle Claw (Heavy or Standard)","X-X-E",50000,"E",50000,50000,50000,2870,3050,2900));
      baweightclass.add(new BAClass("Medium"  ,760,1000,250,175,3,4,7,1,2,3,5,40,3,50,5,60,4,85,true ,true ,true ,10,"2 Basic Manipulators; or 1 Battle Claw (Heavy or Standard)","X-X-E",100000,"E",75000,100000,75000,2868,3050,2900));
      baweightclass.add(new BAClass("Heavy"   ,1010,1500,400,300,3,6,9,1,2,2,4,80,2,125,0,0,3,160,false,false,true,14,"2 Basic Manipulators; or 1 Battle Claw (Heavy or Standard)","X-X-E",200000,"E",150000,0,100000,2875,3050,2900));
      baweightclass.add(new BAClass("Assault" ,1510,2000,700,550,4,6,11,1,2,2,4,160,2,250,0,0,2,250,false,false,false,18,"Not Applicable","X-X-E",400000,"E",300000,0,150000,2877,3050,2900));

      jumpjettypes=new ArrayList<>();
      // name, code, bv, cost, mass, crits, location, mechtech_wpn_id,usedby,ruleslevel, mount_in_pairs, quad, availability, techrating
      jumpjettypes.add(new BAComponent("None","",0,0,0,0,0,0,2,2,false,true,"D-D-D","C"));
      jumpjettypes.add(new BAComponent("Jump Jet","JJ",0,0,0,0,0,608,2,2,false,false,"Q-Q-Q","Q"));
      jumpjettypes.add(new BAComponent("VTOL System","VTOL",0,0,0,0,0,1156,1,2,false,false,"X-X-F","F"));
      jumpjettypes.add(new BAComponent("UMU System","UMU",0,0,0,0,0,1155,1,2,false,false,"X-X-F","F"));

      special_physical_enhancements=new ArrayList<>();
      // name, code, bv, cost, mass, crits, location, mechtech_wpn_id,usedby,ruleslevel, mount_in_pairs, quad, availability, techrating
      special_physical_enhancements.add(new BAComponent("None","",0,0,0,0,0,0,2,2,false,true,"D-D-D","C"));
      // Two "Jump Booster" rows share a name but differ in id and techbase;
      // getSpecial_physical_enhancementByName returns the first one (id 1140), so only the id
      // lookup can reach the second.
      special_physical_enhancements.add(new BAComponent("Jump Booster","JJwB",0,75000,125,2,0,1140,1,2,false,false,"X-X-F","F"));
      special_physical_enhancements.add(new BAComponent("Jump Booster","JJwB",0,75000,125,2,0,812,0,2,false,false,"X-X-F","F"));
      special_physical_enhancements.add(new BAComponent("Partial Wing","JJwW",0,50000,200,1,0,1147,0,2,false,false,"X-X-F","F"));

      motive_system_extensions=new ArrayList<>();
      // name, code, bv, cost, mass, crits, location, mechtech_wpn_id,usedby,ruleslevel, mount_in_pairs, quad, availability, techrating
      motive_system_extensions.add(new BAComponent("None","",0,0,0,0,0,0,2,2,false,true,"A-A-A","A"));
      motive_system_extensions.add(new BAComponent("Mechanical Jump Booster","MJB",0,0,0,0,0,1377,0,4,false,true,"X-X-F","E"));
      motive_system_extensions.add(new BAComponent("Myomer Booster","MB",0,0,250,3,0,813,1,4,false,true,"X-X-F","F"));

      manipulators=new ArrayList<>();
      // name ,code,		bv	, cost	, mass, crits,	location    ,mechtech_wpn_id, usedby,	ruleslevel,	mount_in_pairs	,quad	availability	, techrating
      manipulators.add(new BAComponent("None"          		    ,"-"   ,0	,0	,0	,0	,0	,0	,2	,1	,false	,true 	,"C-C-C"	,"B"));
      manipulators.add(new BAComponent("Armored Glove"          ,"Glove",0	,2500	,0	,0	,0	,616	,2	,2	,false	,false	,"D-D-D"	,"C"));
      manipulators.add(new BAComponent("Basic Manipulator"      ,"BM"  ,0	,5000	,0	,0	,0	,1160	,2	,2	,false	,false	,"C-D-C"	,"C"));
      manipulators.add(new BAComponent("Basic Manipulato w/Mine Clearance","BMwMC",0	,7500	,15	,0	,0	,1161	,2	,2	,true	,false	,"X-X-E"	,"D"));
      manipulators.add(new BAComponent("Battle Claw"            ,"BC"  ,0	,10000	,15	,0	,0	,613	,2	,2	,false	,false	,"X-X-E"	,"E"));
      manipulators.add(new BAComponent("Battle Claw w/Magnets"  ,"BCwM",1.5	,12500	,35	,0	,0	,623	,2	,2	,true	,false	,"X-X-E"	,"E"));
      manipulators.add(new BAComponent("Battle Claw w/Vibro-Claws","BCwV",1	,15000	,50	,0	,0	,617	,2	,2	,false	,false	,"X-X-E"	,"E"));
      manipulators.add(new BAComponent("Heavy Battle Claw"      ,"HBC" ,0	,25000	,20	,0	,0	,615	,2	,2	,false	,false	,"X-X-E"	,"E"));
      manipulators.add(new BAComponent("Heavy Battle Claw w/Magnets","HBCwM",1.5,31250	,40	,0	,0	,1162	,2	,2	,true	,false	,"X-X-E"	,"E"));
      manipulators.add(new BAComponent("Heavy Battle Claw w/Vibro-Claws","HBCwV",1,30000,60	,0	,0	,1163	,2	,2	,false	,false	,"X-X-E"	,"E"));
      manipulators.add(new BAComponent("Industrial Drill"       ,"Drill",0	,2500	,30	,0	,0	,1159	,2	,2	,false	,false	,"D-D-D"	,"C"));
      manipulators.add(new BAComponent("Salvage Arm"            ,"SA"  ,0	,50000	,30	,0	,0	,1164	,2	,2	,false	,false	,"E-E-E"	,"D"));
      // The four cargo lifter rows share id 1158 and differ only in name, code and mass, so
      // getManipulatorByMechtech_wpn_id always returns the 0.5t row for that id, while name or
      // code lookups tell them apart.
      manipulators.add(new BAComponent("Cargo Lifter (0.5t)"    ,"CL1" ,0	,500	,30	,0	,0	,1158	,2	,2	,true	,false	,"D-D-D"	,"C"));
      manipulators.add(new BAComponent("Cargo Lifter (1.0t)"    ,"CL2" ,0	,500	,60	,0	,0	,1158	,2	,2	,true	,false	,"D-D-D"	,"C"));
      manipulators.add(new BAComponent("Cargo Lifter (1.5t)"    ,"CL3" ,0	,500	,90	,0	,0	,1158	,2	,2	,true	,false	,"D-D-D"	,"C"));
      manipulators.add(new BAComponent("Cargo Lifter (2.0t)"    ,"CL4" ,0	,500	,120,0	,0	,1158	,2	,2	,true	,false	,"D-D-D"	,"C"));

      armortypes=new ArrayList<>();
      // name,weight_clan,weight_is,slots,special_abilities,ruleslevel,availability,cost,tech_rating,bv_factor,defensive_factor_mod
      armortypes.add(new BAArmorType("Standard"        ,25,50,0,"None",2,"F-F-E",10000,"E",2.5,0));
      armortypes.add(new BAArmorType("Advanced"        , 0,40,5,"None",2,"X-X-F",12500,"E",2.5,0));
      armortypes.add(new BAArmorType("Prototype"       , 0,100,4,"None",2,"X-X-F",10000,"E",2.5,0));
      armortypes.add(new BAArmorType("Basic Stealth"        ,30,55,3,"Range Modifiers (0/+1/+2); Invisible to Probes",2,"F-F-E",12000,"E",2.5,0.2));
      armortypes.add(new BAArmorType("Improved Stealth"     ,35,60,5,"Range Modifiers (+1/+2/+3); Invisible to Probes",2,"X-X-F",20000,"E",2.5,0.3));
      armortypes.add(new BAArmorType("Prototype Stealth"    , 0,100,4,"Range Modifiers (0/+1/+2); Invisible to Probes",2,"X-X-F",50000,"E",2.5,0.2));
      armortypes.add(new BAArmorType("Standard Stealth"     ,35,60,4,"Range Modifiers (+1/+1/+2); Invisible to Probes",2,"X-X-E",15000,"E",2.5,0.2));
      armortypes.add(new BAArmorType("Fire Resistant"       ,30,0,5,"Suit ignores damage by heat-causing weapons",2,"X-X-F",10000,"E",3.5,0));
      armortypes.add(new BAArmorType("Mimetic"              , 0,50,7,"Movement Modifiers (+3/+2/+1/0)",2,"X-X-F",15000,"E",2.5,0.3));
      armortypes.add(new BAArmorType("Reactive"             ,35,60,7,"Half damage (round down) from missiles, mortars, and artillery",4,"X-X-F",37000,"F",3.5,0));
      armortypes.add(new BAArmorType("Reflective"           ,30,55,7,"Half damage (round down) from energy weapons",4,"X-X-F",37000,"F",3.5,0));

      // name, quad,humanoid,ap,techbase,mechtech_wpn_id,slots,mass,ruleslevel,cost,place
      modularmounts=new ArrayList<>();
      // Each named mount appears twice, once per techbase with its own id; getModularMountsByName
      // returns the first row, the techbase 1 one, while the id lookup finds either.
      modularmounts.add(new BAModularMount("None",2,true,false,2,0,0,0,0,0,2));
      modularmounts.add(new BAModularMount("AP Mount",2,true,true,1,1091,1,5,1,500,2));
      modularmounts.add(new BAModularMount("AP Mount",2,true,true,0,1143,1,5,1,500,2));
      modularmounts.add(new BAModularMount("Standard Mount",0,true,false,1,1092,1,10,1,1000,2));
      modularmounts.add(new BAModularMount("Standard Mount",0,true,false,0,1144,1,10,1,1000,2));
      modularmounts.add(new BAModularMount("Squad Mount",2,true,false,1,1089,0,0,1,5000,2));
      modularmounts.add(new BAModularMount("Squad Mount",2,true,false,0,1152,0,0,1,5000,2));
      modularmounts.add(new BAModularMount("Standard Turret Mount",1,false,false,1,1093,1,0,1,-2,1));
      modularmounts.add(new BAModularMount("Standard Turret Mount",1,false,false,0,1145,1,0,1,-2,1));
      modularmounts.add(new BAModularMount("Configurable Turret Mount",1,false,false,1,1094,2,0,1,-3,1));
      modularmounts.add(new BAModularMount("Configurable Turret Mount",1,false,false,0,1146,2,0,1,-3,1));

      weapon_id_exceptions=new ArrayList<>();

      // Manipulator, mount and jump jet ids, including the 0 of each "None" row, are collected as
      // weapon id exceptions.
      weapon_id_exceptions.addAll(getManipulatorIDs());
      weapon_id_exceptions.addAll(getModularMountIDs());
      weapon_id_exceptions.addAll(getJumpjetIDs());
      // Each id is appended with a leading comma and the first character is then cut off; with
      // manipulators first the result begins "0,616,1160,...", and the lists are never empty so
      // substring(1) has a character to drop.
      weapon_id_exceptionlist="";
      for (int id : weapon_id_exceptions){
         weapon_id_exceptionlist += "," + Integer.toString(id);
      }
      weapon_id_exceptionlist=weapon_id_exceptionlist.substring(1);

      // Modular location names end with a space because getLocations appends the fitted mount
      // name; "Left Arm " plus "AP Mount" displays as "Left Arm AP Mount".
      locations=new ArrayList<>();
      locations.add(new BALocation("Body","CT",true,true,false));
      locations.add(new BALocation("Left Arm","LA",true,false,false));
      locations.add(new BALocation("Right Arm","RA",true,false,false));
      locations.add(new BALocation("Left Arm ","LA(M)",true,false,true));
      locations.add(new BALocation("Right Arm ","RA(M)",true,false,true));
      locations.add(new BALocation("Body Modular ","CT(M)",true,true,true));
      // The second body mount has quad false, so getLocations offers it to humanoid suits only;
      // quads get just CT(M).
      locations.add(new BALocation("Body Modular ","CT(M2)",true,false,true));

      ba_ruleslevel=new ArrayList<String>();
      ba_ruleslevel.add("Level 2, Standard design");
      ba_ruleslevel.add("Level 3, Advanced design");
      ba_ruleslevel.add("Level 4, Experimental design");

      ba_internaltypes=new ArrayList<String>();
      ba_internaltypes.add("Standard");
      ba_internaltypes.add("HarJel Sealed");

      (BA_NONWEAPON_PARTS=new ArrayList<Integer>()).addAll(getModularMountIDs());
      // Mount, manipulator, jump jet, enhancement and motive extension ids are merged in turn, so
      // every "None" row adds id 0 and shared ids appear more than once; contains() is unaffected
      // by the repeats.
      BA_NONWEAPON_PARTS.addAll(getManipulatorIDs());
      BA_NONWEAPON_PARTS.addAll(getJumpjetIDs());
      BA_NONWEAPON_PARTS.addAll(getSpecial_physical_enhancementsIDs());
      BA_NONWEAPON_PARTS.addAll(getMotiveExtensionIDs());
      BA_NONWEAPON_PARTS.add(1157);


   }

   /**
    * Answers by list membership, so id 0 from the "None" rows also counts as a non-weapon.
    */
   @Override
   public boolean IsNonWeapon(int mechtechWpnId) {
      return BA_NONWEAPON_PARTS.contains(mechtechWpnId);
   }

   /**
    * Names come out in table order: biped first, then quad.
    */
   public List<String> getBAConfigs(){
      List<String> result=new ArrayList<>();
      for(BAConfig cfg:baconfigs){
         result.add(cfg.name);
      }
      return result;
   }

   /**
    * For any config name containing "quad", in any case, classes with no quad body slots are
    * dropped, which removes Exoskeleton and PAL(L); other names get all six classes.
    */
   public List<String> getBAWeightClasses (String configname){
      List<String> result=new ArrayList<>();
      for(BAClass cfg:baweightclass){
         if (configname.toLowerCase().contains("quad") && cfg.weapon_slots_quad_body <=0){
            continue;
         }
         result.add(cfg.name);
      }
      return result;
   }
   /**
    * Rows are scanned in table order and the first match wins. Example: 600 falls only in Light
    * (410 to 750) and returns it. 300 with name "PAL(L)" returns PAL(L), while 300 with a name
    * matching neither low class returns the fallback.
    */
   public BAClass getBAWeightClass(int tonnage,String quadname){
      for(BAClass ba:baweightclass){
         if (tonnage >=ba.weightmin && tonnage <= ba.weightmax){
            if (tonnage > 400 || quadname.toLowerCase().equals(ba.name.toLowerCase())){// single weight classes for bigger tonnages. No choice
               return ba;
            }
         }
      }
      // Falls back to index 2, the Light class, when nothing matches.
      return baweightclass.get(2);
   }
   /**
    * Exact, case-sensitive match on the class name, with the same index 2 fallback.
    */
   public BAClass getBAWeightClass(String name){
      for(BAClass ba:baweightclass){
         if (ba.name.equals(name)){
            return ba;
         }
      }
      return baweightclass.get(2);
   }
   /**
    * A row is kept when its usedby equals the techbase or is 2, or the techbase itself is 2, and
    * its rules level does not exceed the requested one. Quad suits further keep only rows flagged
    * quad, which leaves just "None".
    */
   public List<String> getJumpjettypes(int techbase,int ruleslevel,String conf,boolean isquad,int mechweight){
      List<String> result=new ArrayList<>();
      for(BAComponent ba:jumpjettypes){
         if ((ba.usedby==techbase || ba.usedby==2 || techbase==2) && ba.ruleslevel<=ruleslevel){
            if (isquad && !ba.quad){
               continue;// do not add
            }
            if (!IsValidConfig(ba, conf)){
               continue;
            }
            // Weights above 1000 reach only the Heavy and Assault classes, whose max_vtol_mp is 0,
            // so the VTOL row is hidden for them.
            if (ba.mechtech_wpn_id==1156 && mechweight>1000){
               continue;// no VTOL system for class heavy and above
            }
            result.add(ba.name);
         }
      }
      return result;
   }
   /**
    * Case-insensitive name match; an unknown name yields the "None" row rather than null, so
    * callers never get null here.
    */
   public BAComponent getJumpjettypeByName(String s){
      for(BAComponent jj:jumpjettypes){
         if (jj.name.toLowerCase().equals(s.toLowerCase())){
            return jj;
         }
      }
      return jumpjettypes.get(0);
   }
   /**
    * Matching is by exact id; id 0 or any unknown id gives the "None" row.
    */
   public BAComponent getJumpjettypeByMechtech_wpn_id(int mechtech_wpn_id){
      for(BAComponent jj:jumpjettypes){
         if (jj.mechtech_wpn_id == mechtech_wpn_id){
            return jj;
         }
      }
      return jumpjettypes.get(0);
   }
   /**
    * Returns ids in table order, including 0 from the "None" row.
    */
   public List<Integer> getJumpjetIDs(){
      List<Integer> res=new ArrayList<>();
      for(BAComponent jj:jumpjettypes){
         res.add(jj.mechtech_wpn_id);
      }
      return res;
   }
   /**
    * Applies the same techbase, rules level and quad filters as getJumpjettypes but has no weight
    * rule; for quads only the "None" row passes.
    */
   public List<String> getSpecial_physical_enhancements(int techbase,int ruleslevel,String conf,boolean isquad,int mechweight) {
      List<String> result=new ArrayList<>();
      for(BAComponent jj:special_physical_enhancements){
         if ((jj.usedby==techbase || jj.usedby==2 || techbase==2) && jj.ruleslevel<=ruleslevel){
            if (isquad && !jj.quad){
               continue;// do not add
            }
            if (!IsValidConfig(jj, conf)){
               continue;
            }
            result.add(jj.name);
         }
      }
      return result;
   }
   /**
    * Case-insensitive; with the duplicate "Jump Booster" name the first row wins.
    */
   public BAComponent getSpecial_physical_enhancementByName(String s){
      for(BAComponent jj:special_physical_enhancements){
         if (jj.name.toLowerCase().equals(s.toLowerCase())){
            return jj;
         }
      }
      return special_physical_enhancements.get(0);
   }
   public BAComponent getSpecial_physical_enhancementByMechtech_wpn_id(int mechtech_wpn_id){
      for(BAComponent jj:special_physical_enhancements){
         if (jj.mechtech_wpn_id == mechtech_wpn_id){
            return jj;
         }
      }
      return special_physical_enhancements.get(0);
   }
   public List<Integer> getSpecial_physical_enhancementsIDs(){
      List<Integer> res=new ArrayList<>();
      for(BAComponent jj:special_physical_enhancements){
         res.add(jj.mechtech_wpn_id);
      }
      return res;
   }
   /**
    * Same filtering as the other component lists; both booster rows are flagged quad, so quads can
    * see them if techbase and rules level allow.
    */
   public List<String> getMotiveExtensions(int techbase,int ruleslevel,String conf,boolean isquad,int mechweight) {
      List<String> result=new ArrayList<>();
      for(BAComponent jj:motive_system_extensions){
         if ((jj.usedby==techbase || jj.usedby==2 || techbase==2) && jj.ruleslevel<=ruleslevel){
            if (isquad && !jj.quad){
               continue;// do not add
            }
            if (!IsValidConfig(jj, conf)){
               continue;
            }
            result.add(jj.name);
         }
      }
      return result;
   }
   /**
    * Case-insensitive; unknown names fall back to the "None" row.
    */
   public BAComponent getMotiveExtensionByName(String s){
      for(BAComponent jj:motive_system_extensions){
         if (jj.name.toLowerCase().equals(s.toLowerCase())){
            return jj;
         }
      }
      return motive_system_extensions.get(0);
   }
   public BAComponent getMotiveExtensionByMechtech_wpn_id(int mechtech_wpn_id){
      for(BAComponent jj:motive_system_extensions){
         if (jj.mechtech_wpn_id == mechtech_wpn_id){
            return jj;
         }
      }
      return motive_system_extensions.get(0);
   }
   public List<Integer> getMotiveExtensionIDs(){
      List<Integer> res=new ArrayList<>();
      for(BAComponent jj:motive_system_extensions){
         res.add(jj.mechtech_wpn_id);
      }
      return res;
   }
   /**
    * Techbase 0 gets Standard only. Techbase 1 gets Standard up to weight 400 plus HarJel Sealed.
    * Techbase 2 gets Standard up to 400 and an empty list above that. Example: techbase 1 at 800
    * offers only "HarJel Sealed".
    */
   public List<String> getInternaltypes(int techbase,int mechweight){
      List<String> result=new ArrayList<>();
      if (techbase==0 || mechweight <=400){
         result.add("Standard");
      }
      if (techbase==1){
         result.add("HarJel Sealed");
      }
      return result;
   }
   /**
    * Same techbase and rules level test as the motive lists; the "None" row has rules level 1, so
    * it appears at every level a caller passes, and quads get only that row.
    */
   public List<String> getManipulators(int techbase,int ruleslevel,String conf,boolean isquad){
      List<String> result=new ArrayList<>();
      for(BAComponent ba:manipulators){
         if ((ba.usedby==techbase || ba.usedby==2 || techbase==2) && ba.ruleslevel<=ruleslevel){
            if (isquad && !ba.quad){
               continue;// do not add
            }
            if (!IsValidConfig(ba, conf)){
               continue;
            }
            result.add(ba.name);
         }
      }
      return result;
   }
   public BAComponent getManipulatorByName(String s){
      for(BAComponent ma:manipulators){
         if (ma.name.toLowerCase().equals(s.toLowerCase())){
            return ma;
         }
      }
      return manipulators.get(0);
   }
   /**
    * Matches the short code case-insensitively, so "bc" finds Battle Claw; unknown codes return
    * the "None" row.
    */
   public BAComponent getManipulatorByCode(String s){
      for(BAComponent ma:manipulators){
         if (ma.code.toLowerCase().equals(s.toLowerCase())){
            return ma;
         }
      }
      return manipulators.get(0);
   }

   public BAComponent getManipulatorByMechtech_wpn_id(int mechtech_wpn_id){
      for(BAComponent ma:manipulators){
         if (ma.mechtech_wpn_id==mechtech_wpn_id){
            return ma;
         }
      }
      return manipulators.get(0);
   }

   public List<Integer> getManipulatorIDs(){
      List<Integer> res=new ArrayList<>();
      for(BAComponent ma:manipulators){
         res.add(ma.mechtech_wpn_id);
      }
      return res;
   }
   /**
    * Accepts every component for every configuration, so the configuration check in the list
    * methods currently removes nothing.
    */
   public boolean IsValidConfig(BAComponent ba, String config){
      return true;
   }
   /**
    * A type is offered when it has a Clan weight and the techbase is 1 or 2, or an IS weight and
    * the techbase is 0 or 2, and its rules level is within range. Example: Fire Resistant (IS
    * weight 0) is hidden for techbase 0; Advanced (Clan weight 0) is hidden for techbase 1.
    */
   public List<String> getArmortypes(int techbase,int ruleslevel){
      List<String> result=new ArrayList<>();
      for(BAArmorType at:armortypes){
         if (!((at.weight_clan > 0 && techbase >= 1 ) || (at.weight_is  > 0 && (techbase == 0 || techbase == 2))) ){
            continue;
         }
         if (ruleslevel>= at.ruleslevel){
            result.add(at.name);
         }
      }
      return result;
   }
   public BAArmorType getArmortypeByName(String s){
      for(BAArmorType at:armortypes){
         if (at.name.toLowerCase().equals(s.toLowerCase())){
            return at;
         }
      }
      return armortypes.get(0);
   }


   /**
    * place selects the side: 0 left, 1 right; rows marked 2 fit either side. Turret mounts are
    * right-side, quad-only rows, so they appear only for quads asking for place 1.
    */
   public List<String> getModularMounts(int techbase,int ruleslevel,boolean isquad,int place){
      List<String> result=new ArrayList<>();
      for(BAModularMount mm:modularmounts){
         if ((mm.techbase==techbase || mm.techbase==2 || techbase==2) && mm.ruleslevel<=ruleslevel){
            // The first half rejects biped-only rows for quads... reading it again: a non-quad
            // needs quad 0 or 2, and a quad needs quad 1 or 2; rows marked 2 pass for both.
            if ((isquad||mm.quad==0||mm.quad==2)&&(!isquad||mm.quad==1||mm.quad==2)) {
               if (mm.place==place||mm.place==2){
                  result.add(mm.name);
               }
            }
         }
      }
      return result;
   }
   /**
    * Exact id match; id 0 or an unknown id returns the "None" row.
    */
   public BAModularMount getModularMountsByMechtech_wpn_id(int id){
      for(BAModularMount mm:modularmounts){
         if (mm.mechtech_wpn_id == id){
            return mm;
         }
      }
      return modularmounts.get(0);
   }
   /**
    * Case-sensitive exact name match, unlike the component lookups; duplicates resolve to the
    * first row.
    */
   public BAModularMount getModularMountsByName(String name){
      for(BAModularMount mm:modularmounts){
         if (mm.name.equals(name)){
            return mm;
         }
      }
      return modularmounts.get(0);
   }
   public List<Integer> getModularMountIDs(){
      List<Integer> res=new ArrayList<>();
      for(BAModularMount mm:modularmounts){
         res.add(mm.mechtech_wpn_id);
      }
      return res;
   }
   /**
    * Looks through every location, AP and non-AP alike, and falls back to "Body" when the code is
    * not offered for this mech.
    */
   public String getLocationNameByCode(String code,MechDetail mech){
      BALocationInfo loc=getLocations(mech,2);
      for (int i=0;i<loc.loccodes.size();i++){
         if (loc.loccodes.get(i).equals(code)){
            return loc.locnames.get(i);
         }
      }
      return locations.get(0).locname;
   }

   /**
    * ap_only_am_only_both selects what is listed: 0 gives modular locations holding AP mounts plus
    * arms wearing an armored glove, 1 gives non-AP mounts plus all plain locations, and 2 gives
    * everything available. Names and codes are appended in the same step so the two lists stay
    * aligned.
    */
   public BALocationInfo getLocations(MechDetail mech, int ap_only_am_only_both){
      List<String> res=new ArrayList<>();
      List<String> loccodes=new ArrayList<>();
      boolean isQuad = mech.isQuad();
      BAModularMount mm_la = mech.getBa_la_modularmount();
      BAModularMount mm_ra = mech.getBa_ra_modularmount();
      BAModularMount mm_ct1 = mech.getBa_ct_modularmount1();
      BAModularMount mm_ct2 = mech.getBa_ct_modularmount2();
      BAComponent manip_la = mech.getBa_left_manipulator();
      BAComponent manip_ra = mech.getBa_right_manipulator();

      for (BALocation bal:locations){
         // Quads keep only locations flagged quad, so they lose both arms and the second body
         // mount; humanoids keep all seven rows.
         if ((isQuad && bal.quad) || (!isQuad && bal.humanoid)){
            if (bal.modular) {
               // A modular location is listed only when its mount is set to a real mount (id above
               // 0); substring tests work because "CT(M2)" does not contain "CT(M)".
               if (mm_la != null && mm_la.mechtech_wpn_id > 0 && bal.loccode.contains("LA(M)")) {
                  boolean isap=mm_la.ap;
                  // Mode 0 keeps only AP mounts, mode 1 only non-AP mounts, and mode 2 keeps both.
                  if ((ap_only_am_only_both == 0 && isap)||(ap_only_am_only_both == 1 && !isap)|| ap_only_am_only_both == 2){
                     res.add(bal.locname+mm_la.name);
                     loccodes.add(bal.loccode);
                  }
               }
               if (mm_ra != null && mm_ra.mechtech_wpn_id > 0 && bal.loccode.contains("RA(M)")) {
                  boolean isap=mm_ra.ap;
                  if ((ap_only_am_only_both == 0 && isap)||(ap_only_am_only_both == 1 && !isap)|| ap_only_am_only_both == 2){
                     res.add(bal.locname+mm_ra.name);
                     loccodes.add(bal.loccode);
                  }
               }
               if (mm_ct1!= null && mm_ct1.mechtech_wpn_id > 0 && bal.loccode.contains("CT(M)")) {
                  boolean isap=mm_ct1.ap;
                  if ((ap_only_am_only_both == 0 && isap)||(ap_only_am_only_both == 1 && !isap)|| ap_only_am_only_both == 2){
                     res.add(bal.locname+mm_ct1.name);
                     loccodes.add(bal.loccode);
                  }
               }
               if (mm_ct2!= null && mm_ct2.mechtech_wpn_id > 0 && bal.loccode.contains("CT(M2)")) {
                  boolean isap=mm_ct2.ap;
                  if ((ap_only_am_only_both == 0 && isap)||(ap_only_am_only_both == 1 && !isap)|| ap_only_am_only_both == 2){
                     res.add(bal.locname+mm_ct2.name);
                     loccodes.add(bal.loccode);
                  }
               }
            } else if (ap_only_am_only_both>0 || (bal.loccode.equals("LA") && manip_la.mechtech_wpn_id == 616) || (bal.loccode.equals("RA") && manip_ra.mechtech_wpn_id == 616)){
               res.add(bal.locname);
               loccodes.add(bal.loccode);
            }
         }
      }
      return new BALocationInfo(res,loccodes);
   }


   /**
    * Get info relating to this weapon
    *
    * @param mechtech_wpn input weapon
    * @return parsed stats of the weapon
    */
   public static MechStat GetStats(Mechtech_wpn mechtech_wpn, double tonnage, String cockpit,boolean roundup){
      // Each stat string has asterisks stripped before parsing, and any parse failure yields 0 for
      // that field rather than an exception.
      MechStat ms=new MechStat(-1,0,-1,mechtech_wpn.get_damage(),mechtech_wpn._eq_cost,mechtech_wpn._ammo_cost,0,0,0);
      String cr=mechtech_wpn.get_crit().replace("*","").trim();
      String cr_ba=mechtech_wpn.get_crit_ba().replace("*","").trim();
      String cr_p=mechtech_wpn.get_crit_p().replace("*","").trim();
      // Commas are turned into dots so a mass written as "0,5" parses as 0.5.
      String ms_str=mechtech_wpn.get_mass().replace("*","").replace(",", ".").trim();
      String ht=mechtech_wpn.get_heat().replace("*","").trim();
      try{
         ms.crit=Integer.parseInt(cr);
      }catch(Exception e){
         ms.crit=0;
      }
      try{
         ms.crit_ba=Integer.parseInt(cr_ba);
      }catch(Exception e){
         ms.crit_ba=0;
      }
      try{
         ms.crit_p=Integer.parseInt(cr_p);
      }catch(Exception e){
         ms.crit_p=0;
      }
      // "Var" forces one slot; a "TT" entry is treated as a formula and evaluated by CalcValue
      // against the tonnage, then rounded up.
      if (cr.contains("Var")) ms.crit=1;
      if (cr.contains("TT")){
         try{
            ms.crit= (int) Math.ceil(CalcValue(cr, tonnage));
         }catch(Exception e){
            ms.crit=0;
         }
      }
      try{
         ms.mass=Double.parseDouble(ms_str);
      }catch(Exception e){
         ms.mass=0;
      }
      if (ms_str.contains("Var")) ms.mass=1;//1st as default. fixes can be done later
      // Tonnage-based masses go through CalcValue and the inherited ceil, with roundup passed
      // along; failures leave mass at 0.
      if (ms_str.contains("TT")){
         try{
            ms.mass=ceil(CalcValue(ms_str, tonnage),roundup);
         }catch(Exception e){
            ms.mass=0;
         }
      }
      // Anything after "/" is dropped, and a "+XdY" suffix adds X times Y. Example: "2+1d6" leaves
      // "2" and adds 1×6, giving heat 8.
      int ti=0;
      if (ht.indexOf("/")>-1) ht=ht.substring(0,ht.indexOf("/"));
      if (ht.indexOf("+")>-1){
         String tv=ht.substring(ht.indexOf("+")+1).toLowerCase();
         ht=ht.substring(0,ht.indexOf("+"));
         if (tv.indexOf("d")>-1){
            String td1,td2;
            td1=tv.substring(0,tv.indexOf("d"));
            td2=tv.substring(tv.indexOf("d")+1);
            int i1,i2;
            try{
               i1=Integer.parseInt(td1);
            }catch (Exception e){
               i1=0;
            }
            try{
               i2=Integer.parseInt(td2);
            }catch (Exception e){
               i2=0;
            }
            ti=i1*i2;
         }
      }

      // All characters except digits and dots are removed before parsing, so a non-integer such as
      // "1.5" fails parseInt and heat becomes 0.
      ht=ht.replaceAll("[^\\d.]","");
      try{
         ms.heat=Integer.parseInt(ht)+ti;
      }catch(Exception e){
         ms.heat=0;
      }
      // Ammo weight per shot is copied only when present; an unparsable value is stored as 0.
      if (mechtech_wpn.getAmmo_kg_per_shot()!=null){
         double d;
         try {
           d = Double.parseDouble(mechtech_wpn.getAmmo_kg_per_shot());
         }catch(Exception e){
            d=0;
         }
         ms.ammo_kg_per_shot=d;
      }
      return ms;
   }

   /**
    * When translating, arm codes are replaced with front leg codes, so "LA" becomes "LFL" and "RA"
    * becomes "RFL"; the replacements run in the order written.
    */
   static public String TranslateLoc(String loc,boolean translate){

      if (!translate) return loc;
      return loc
          .replace("LA","LFL")
          .replace("RA","RFL")
          .replace("LL","LRL")
          .replace("RL","RRL");
   }
   /**
    * Returns four counts in the order arms, body, rear, torso. Example: a humanoid with no arm
    * slot used and one body slot used takes the last branch and gets [1, 1, 1, 1]; a quad with one
    * body slot used gets [4, 3, 4, 4].
    */
   public List<Integer> getEnabledWeaponSlots(int body_used,int arm_used,boolean humanoid,boolean quad){
      int size_arms=0;int size_body=0;int size_rear=0;int size_torso=0;
      if (humanoid){
         size_arms=1;size_rear=1;size_body=1;size_torso=2;
         if (arm_used >0){
            size_arms=size_arms-arm_used;
            size_body=size_body-body_used;
            size_rear=1;
            size_torso=1;
         }else if (body_used>1){
            // With more than one body slot used and no arm slot used, arms and rear close and only
            // 2 minus body_used body slots remain.
            size_arms=0;size_rear=0;size_body=2-body_used;size_torso=2;
         }else{
            size_arms=1;size_rear=1;size_body=2-body_used;size_torso=1;
         }
      }else if (!quad){// 2 arms + 2 body
         size_arms=2-arm_used;size_rear=2;size_body=2-body_used;size_torso=2;
      }else{
         size_arms=4-arm_used;size_rear=4;size_body=4-body_used;size_torso=4;
      }
      List<Integer> res=new ArrayList<>();
      res.add(size_arms);
      res.add(size_body);
      res.add(size_rear);
      res.add(size_torso);
      return res;
   }
   /**
    * Maps a modular location code to the mount fitted there; any other code, plain arms included,
    * returns null.
    */
   public BAModularMount getModularMountByLocation(String loc,MechDetail mech){
      switch (loc){
         case "CT(M)":
            return mech.getBa_ct_modularmount1();
         case "CT(M2)":
            return mech.getBa_ct_modularmount2();
         case "LA(M)":
            return mech.getBa_la_modularmount();
         case "RA(M)":
            return mech.getBa_ra_modularmount();
      }
      return null;
   }
   /**
    * Only the plain arm codes carry manipulators; modular and body codes return null.
    */
   public BAComponent getManipulatorByLocation(String loc,MechDetail mech){
      switch (loc){
         case "LA":
            return mech.getBa_left_manipulator();
         case "RA":
            return mech.getBa_right_manipulator();
      }
      return null;
   }
   /**
    * Checks whether it makes sense assigning a weapon to a
    * selected location
    * @param mechtech_eq_id requested equipment to assign to location
    * @param location location
    * @param mech mech to check
    * @return Corrected location if input is not acceptable then error message instead
    */
   public String CheckEquipmentLocation(int mechtech_eq_id, String location, MechDetail mech) {
      // The location passed in is returned unchanged when it is acceptable; a message starting
      // with "error:" replaces it otherwise, so callers test for that prefix.
      String result = location;
      // Body-only parts are moved to "CT", but the mount and manipulator checks below still use
      // the location passed in, and an error can still replace the "CT".
      if (Arrays.asList(VehicleCommon.BODY_ONLY_PARTS).contains(mechtech_eq_id)) {
         result = "CT";
      }
      BAModularMount mm = getModularMountByLocation(location, mech);
      BAComponent manip = getManipulatorByLocation(location, mech);
      // AP weapons need an AP Mount or an armored glove in that location
      boolean IsAPEquipment = Arrays.asList(AP_EQUIPMENT_IDS).contains(mechtech_eq_id);
      // AP equipment placed outside any modular mount needs an armored glove (id 616) on that arm;
      // placed in a mount, the mount must be an AP mount.
      if (IsAPEquipment) {
         if (mm == null) {
            if (manip == null || manip.mechtech_wpn_id != 616) {
               result = "error:Mounting an AP weapon needs an AP Mount or armored glove";
            }
         } else if (!mm.ap) {
            if (manip == null) {
               result = "error:Mount AP weapons to AP Mount";
            } else if (manip.mechtech_wpn_id != 616) {
               result = "error:Mounting an AP weapon needs an AP Mount or armored glove";
            }
         }
      } else if (mm != null && mm.ap) {
         // Any non-AP equipment is refused by AP mounts, whatever its category.
         result = "error:Cannot mount Anti-'Mech weapons to AP mounts";
      }
      return result;
   }
   /**
    * Looks up the catalog entry for the weapon id in the inherited mechtech_wpn_hash and returns 0
    * if it is absent. Fire-control variants are priced from their base weapon times a bonus. The
    * targeting computer and defensive adjustments follow.
    */
   public double ResolveWeaponBV(DatabaseHandler db, MechDetail md, MechWeapon wpn, String bv_version, boolean remove_defensive_bv) {
      bv_version=bv_version.toLowerCase();
      Mechtech_wpn mechtech_wpn = mechtech_wpn_hash.get(wpn._mechtech_wpn_id);
      if (mechtech_wpn == null) return 0;
      // Fire-control variants are recognised by name, covering spaced and unspaced Artemis
      // spellings, "+Art" and Apollo.
      boolean islrm = mechtech_wpn._wpn_hmpname.contains("w/ Artemis");
      Mechtech_wpn base_mechtech_wpn;
      double modifier = 1;
      if (islrm ||
              mechtech_wpn._wpn_hmpname.contains("w/Artemis") ||
              mechtech_wpn._wpn_hmpname.contains("+Art") ||
              mechtech_wpn._wpn_hmpname.contains("w/ Apollo")
          ) {
         // Every fire-control suffix is removed to recover the base weapon name, which is then
         // looked up by name and techbase.
         String s = mechtech_wpn._wpn_hmpname.replace("w/ Artemis IV", "")
             .replace("w/Artemis IV", "")
             .replace("w/ Artemis V", "")
             .replace("w/Artemis V", "")
             .replace("+Art.V","")
             .replace("+Art.IV","")
             .replace("w/ Apollo", "").trim();
         base_mechtech_wpn = DatabaseHandler.getWeaponByName(s, mechtech_wpn._usedby);
         // "IV" is tested first because it also contains "V"; the modifier==1 guards stop later
         // tests from overriding an earlier match. Example: base BV 100 with Artemis IV gives 120,
         // with Artemis V 130, with Apollo 115.
         if (base_mechtech_wpn._id > 0) {
            if (mechtech_wpn._wpn_hmpname.contains("IV")) {
               modifier = 1.2;
            }
            if (modifier==1 && mechtech_wpn._wpn_hmpname.contains("V")) {
               modifier = 1.3;
            }
            if (modifier==1 && mechtech_wpn._wpn_hmpname.contains("Apollo")){
               modifier=1.15;
            }
         }
      } else {
         // Ordinary weapons use their own catalog entry with modifier 1.
         base_mechtech_wpn = mechtech_wpn_hash.get(mechtech_wpn._id);
      }
      // Only the exact string "bv2" selects BV2; anything else, after lowercasing, selects the BV1
      // value.
      double bv = (bv_version.equals("bv2") ? base_mechtech_wpn._bv : base_mechtech_wpn._bv1) * modifier;
      // A targeting computer adds 25% for BV2 or 20% for BV1 on weapons whose catalog entry allows
      // it, except names containing "Machine". Example: 120 becomes 150 under BV2.
      if (md.getTarcomp() && mechtech_wpn._tc.contains("Y") && !wpn._weaponname.contains("Machine")) {
         if (bv_version.equals("bv2")) {
            bv *= 1.25;
         } else {
            bv *= 1.2;
         }
      }
      // Defensive weapons are returned negated so the BV loops can recognise and skip them while
      // still listing them.
      if (remove_defensive_bv && base_mechtech_wpn._defensive==1){
         bv=0-bv;
      }
      return bv;
   }

   /**
    * returns type of weapon based on mech_eq_id
    * @param mech_eq_id equipment id of weapon
    * @return int array index of WPN_EQUIPMENT_CATS
    */
   public int getEquipmentCat(int mech_eq_id) {
      // Lists are tested in the order direct, AP, missile, and any id in none of them is category
      // 3, other.
      if (Arrays.asList(DIRECT_FIRE_EQUIPMENT_IDS).contains(mech_eq_id)){
         return 0;
      }
      if (Arrays.asList(AP_EQUIPMENT_IDS).contains(mech_eq_id)){
         return 1;
      }
      if (Arrays.asList(MISSILE_EQUIPMENT_IDS).contains(mech_eq_id)){
         return 2;
      }
      return 3;
   }
   /**
    * Movement strings such as "3[5]" become "3R5 " and are split on "R"; up to three parts are
    * parsed and the largest wins, so "3[5]" gives 5. Parts that do not parse count as 0.
    */
   public int GetHightestMovement(String m){
      String a[]= m.replace("[","R").replace("]"," ").split("R");
      int v1=0,v2=0,v3=0;
      if (a.length > 0) try{v1=Integer.parseInt(a[0].trim());}catch (Exception e){}
      if (a.length > 1) try{v2=Integer.parseInt(a[1].trim());}catch (Exception e){}
      if (a.length > 2) try{v3=Integer.parseInt(a[2].trim());}catch (Exception e){}
      if (v2>v1) v1=v2;
      if (v3>v1) v1=v3;
      return v1;
   }

   @Override
   public BVResult calcBV2(DatabaseHandler db, MechDetail md) {
      // The inherited BV tables are loaded on first use, detected by a null armor_type_modifier.
      if (armor_type_modifier== null) SetBVConstants(db);
      String ss = "<br/><h3>BATTLE VALUE 2 CALCULATION FOR " + md._name + " " + md._varnt + "</h3><br/><hr/>";
      // For patchwork armor the heading is replaced by a warning, and the rest of the breakdown is
      // appended after it.
      if (md.get_armor_type().contains("Patchwork")) {
         ss = "<br/>WARNING: Mech uses patchwork armor. Cannot calculate correct BV";
      }
      boolean isInnerSphere = md.getTechbase_internal() == 0;
      ss += "<br/>Configuration:"+ md.get_config();

      boolean hasAntiMissile = md.getNon_ground_motive_system_id()==608;
      boolean hasUMU = md.getNon_ground_motive_system_id()==1155;
      boolean hasMJB= md.getMotive_system_extension_id() == 813;//MB Booster
      boolean hasJB= md.getSpecial_physical_enhancement().mechtech_wpn_id != 812;//Jump Booster

      Map<Integer, Double> weapon_heat_values = new HashMap<Integer, Double>();
      Map<Integer, Double> base_weapon_bv2_values = new HashMap<Integer, Double>();
      Map<Integer, Double> base_weapon_bv1_values = new HashMap<Integer, Double>();
      int machineguns = 0;
      boolean isStealth = false;
      int isUsingCamo = 0;
      int drones = 0;
      int smartroboticdrone = 0;
      int probes = 0;
      int c3=0;
      int ecm=0;
      int sensor=0;
      int weapbv;
      // The first pass only counts drones, probes, sensors, ECMs and camo by name; only probes,
      // sensors, ECMs and camo change the result below.
      for (MechWeapon mw : md.get_Mech_weapons()) {
         if (mw._weaponname.contains("Drone (Remote"))
            drones += mw.get_weaponcnt();
         if (mw._weaponname.contains("Smart Robotic"))
            smartroboticdrone += mw.get_weaponcnt();
         if (mw._weaponname.contains("C3"))
            c3 = 1;
         if (mw._weaponname.contains("Camo")) {
            isStealth = true;
            isUsingCamo = 1;
         }
         if (mw._weaponname.contains("Probe")) {
            probes += mw.get_weaponcnt();
         }
         if (mw._weaponname.contains("Improved Sensor")) {
            sensor += mw.get_weaponcnt();
         }
         if (mw._weaponname.contains("ECM")){
            ecm += mw.get_weaponcnt();
         }
         if (mw._weaponname.contains("Machine Gun")) {
            machineguns += mw.get_weaponcnt();
            weapbv=(int)ResolveWeaponBV(db, md, mw, "bv2",false);//Todo: Calculate
         }
         if (mw._weaponname.contains("Machine Gun Array") || mw._weaponname.contains("MG Array")) {
         }
         if (Arrays.asList(DEFENSIVE_EQ_FOR_BV).contains(mw.get_mechtech_wpn_id())){
            int cnt=mw.get_weaponcnt();
         }
      }
      //Armor BV
      BAArmorType at=getArmortypeByName(md.get_armor_type().replace("(C)","").replace("(IS)","").trim());
      double sumarmor=0;double multiplier= at.bv_factor;
      ss += "<br/>Armor type:"+md.get_armor_type()+" = x "+ multiplier;
      ss = ss + "<br/>Location armor points with factor: ";
      // Defensive base is armor points times the armor's bv_factor plus 1. Example: 10 points of
      // Standard armor (2.5) give 26.
      sumarmor += md.get_armor_points() * multiplier + 1;
      double armbv = 0 + sumarmor;
      double armor_points = 0 + sumarmor;
      ss += "<br/>Total Armor Factor = " + dc.format(md.get_armor_points()) + " x 2.5 +1 = " + (md.get_armor_points() * multiplier) + " +1";
      //Probes+ Sensors
      double equipment_bv=probes+sensor+ecm;
      // Each probe, improved sensor and ECM adds 1, so one ECM and one probe raise 26 to 28.
      armbv = armbv + equipment_bv;
      ss += "<br/>Defensive Equipment (improved sensors, active probes, ECMs 1 BV/pcs, Angel ECM 2 BV/pcs):" + equipment_bv;

      ss += "<br/>Defensive BV:" + armbv;
      int move_cost=0;

      boolean moveFromJump = false;
      int max_w = GetHightestMovement(md.get_walking());
      move_cost = GetDefenseforMovement(max_w);
      int max_j = GetHightestMovement(md.get_jumping());
      // Jumping earns one extra modifier point over its table value, except for UMU systems; the
      // jump value is used when it ties or beats walking.
      if (max_j > 0 ) {
         int t = 1;
         if (md.getJumpjettype().toLowerCase().contains("umu")) {
            t = 0;
         }
         t += GetDefenseforMovement(max_j);
         if (t >= move_cost) {
            move_cost = t;
            moveFromJump = true;
         }
      }
      if (!moveFromJump)
         ss += "<br/>target modifier for max walk (" + max_w + "):" + move_cost;
      else
         ss += "<br/>Target modifier for max jump(" + max_j + "):" + move_cost;

      // The movement modifier indexes the inherited defensive_factor table, so it must stay within
      // that table's range.
      double defensive_factor = 0 + this.defensive_factor.get(move_cost);
      ss += "<br/>Base defensive factor for movement:" + defensive_factor;
      ss += "<br/>  +0.1 for battle armor";
      // The fixed 0.1 battle armor bonus, 0.2 for camo and the armor's own modifier are added.
      // Example: base factor f with Improved Stealth gives 26 × (f + 0.4).
      double extraDefensiveFactor = 0.1;
      if (isUsingCamo != 0) {
         extraDefensiveFactor += 0.2;
         ss += "<br/>  +0.2 for camo";
      }
      if (at.defensive_factor_mod>0){
         ss += "<br/>  +"+dc.format(at.defensive_factor_mod)+" for "+at.name;
         extraDefensiveFactor += at.defensive_factor_mod;
      }
      defensive_factor = defensive_factor + extraDefensiveFactor;
      armbv = armbv * defensive_factor;
      ss += "<br/>Defensive factor:" + defensive_factor;
      ss += "<br/><b>Total Defensive BV:" + armbv + "</b>";
      //Offense
      ss+="<br/><br/>Offensive BV Calculation";
      // Weapons on the squad mount count at 0.25 of their BV for techbase 0 and 0.2 otherwise.
      double squatdfactor = 0.25;
      if (md.getTechbase_internal() != 0) squatdfactor = 0.2;
      double sumbv = 0;
      double sumbv_ap = 0;
      double sumbv_missile = 0;
      double sumbv_direct = 0;
      double sumbv_squad = 0;
      double sumbv_other = 0;
      double sum_swarm_addition=0;
      String sq_loc;
      sq_loc="SSWM";
      // "SSWM" matches no location code, so without a squad mount no weapon is squad-scaled. The
      // checks run arm left, arm right, body 1, body 2, and a later match overwrites an earlier
      // one.
      if (md.getBa_la_modularmount_id() == 1089 || md.getBa_la_modularmount_id() == 1152) {
         sq_loc="LA(M)";
      }
      if (md.getBa_ra_modularmount_id() == 1089 || md.getBa_ra_modularmount_id() == 1152) {
         sq_loc="RA(M)";
      }
      if (md.getBa_ct_modularmount_id1() == 1089 || md.getBa_ct_modularmount_id1() == 1152 ) {
         sq_loc="CT(M)";
      }
      if (md.getBa_ct_modularmount_id2() == 1089 || md.getBa_ct_modularmount_id2() == 1152) {
         sq_loc="CT(M2)";
      }
      for (MechWeapon mw : md.get_Mech_weapons()) {
         double mwbv,mwbvt;
         int eq_cat_id;
         String bvs;
         // Non-weapon parts add nothing here, but manipulators add their own BV to the swarm
         // bonus. Example: a Battle Claw w/Magnets adds 1.5.
         if (IsNonWeapon(mw._mechtech_wpn_id)){
            if (getManipulatorIDs().contains(mw._mechtech_wpn_id)){
               sum_swarm_addition+=getManipulatorByMechtech_wpn_id(mw._mechtech_wpn_id).bv;
            }
            continue;//Not counted BVs
         }
         eq_cat_id=getEquipmentCat(mw.mechtech_eq_id);
         boolean isSquad=false;
         if (mw._weaponloc.equals(sq_loc))
            isSquad=true;
         // Asking for negated defensive values lets the negative test below drop them from every
         // total.
         mwbv=ResolveWeaponBV(db,md, mw, "bv2",true);
         mwbvt=(mw.get_weaponcnt()*mwbv);
         bvs=WPN_EQUIPMENT_CATS[eq_cat_id];
         if (mwbv < 0){
            bvs="DEFENSIVE (not counted)";
            ss+="<br/>  "+bvs+": "+Integer.toString(mw.get_weaponcnt())+" "+mw.get_weaponname()+" | base BV:"+dc.format(mwbv) + ", total="+dc.format(mwbvt);
            continue;
         }
         String sqloc="";
         // Direct-fire weapons go to the squad total, scaled, when on the squad mount and to the
         // direct total otherwise; AP weapons are never scaled.
         if (eq_cat_id ==0 && mwbv >=0){
            if (isSquad) {
               sqloc = " on SQUAD MOUNT, "+dc.format(mwbvt*squatdfactor)+" added";
               sumbv_squad += mwbvt * squatdfactor;
            }else{
               sumbv_direct+= mwbvt;
            }
         }
         if (eq_cat_id ==1){
            sumbv_ap+= mwbvt;
         }
         // Missile weapons carry their ammo BV from the inherited getAmmoBV when base ammo is set,
         // and that sum is scaled on the squad mount.
         if (eq_cat_id ==2){
            double weapon_ammobv = 0;
            if (mw._baseammo>0){
               weapon_ammobv = getAmmoBV(mw.ammo_bv2, mw.get_weaponammo(), mw._baseammo);
               sqloc += "      Ammo BV:"+dc.format(weapon_ammobv);
            }
            if (!isSquad) {
               sumbv_missile+= mwbvt + weapon_ammobv;
            }else{
               sqloc += " on SQUAD MOUNT, "+dc.format((mwbvt+weapon_ammobv) * squatdfactor)+" added";
               sumbv_squad += (mwbvt+weapon_ammobv) * squatdfactor;
            }
         }
         if (eq_cat_id ==3){
            sumbv_other+= mwbvt;
         }
         ss+="<br/>  "+bvs+": "+Integer.toString(mw.get_weaponcnt())+" "+mw.get_weaponname()+" | base BV:"+dc.format(mwbv) + ", total="+dc.format(mwbvt) + ""+sqloc;
      }
      ss+="<br/><br/>Direct:"+dc.format(sumbv_direct)+", Missile:"+dc.format(sumbv_missile)+", AP:"+dc.format(sumbv_ap)+", Squad:"+dc.format(sumbv_squad) + ", Other:"+dc.format(sumbv_other);
      // AP BV is always added in BV2, unlike BV1.
      sumbv=sumbv_direct+sumbv_missile+sumbv_squad+sumbv_other;
      sumbv+=sumbv_ap;
      // A swarm-capable suit counts its direct-fire BV a second time plus the manipulator bonus.
      // Example: direct 30 with magnetic claws adds 31.5.
      if (md.isBa_swarm_attack()){
         sumbv+=sumbv_direct+sum_swarm_addition;
         ss+="<br/>Mech has swarm, direct weapons' and claws' BV is added for Anti Mech attack.";
      }
      ss+="<br/>TOTAL weapons:"+dc.format(sumbv);
      // The larger of walk and jump picks the speed factor.
      int cm=max_w;
      if (max_j > max_w) cm = max_j;
      double speed_factor;
      // Up to 25 MP the table is used; above that the formula applies. Example: walk 3 and jump 30
      // give ((3 + 15 - 5) / 10 + 1)^1.2 ≈ 2.72.
      if (cm <= 25) {
         speed_factor = this.speed_factor.get(cm);
      } else {
         speed_factor = Math.pow((Math.floor(max_w) + Math.floor(max_j) * 0.5 - 5) / 10.0 + 1,1.2);
      }
      ss+="<br/>Max. move:"+cm+" / sFactor:"+speed_factor;
      sumbv = sumbv * speed_factor;

      ss+="<br/><b>Total Offensive BV:"+sumbv+"</b>";
      armbv = armbv + sumbv;
      ss+="<br/><br/><b><u>Total BV2 : " + armbv + "</u></b>";
      // The returned BV is the rounded total; the third BVResult value is 0 because BV2 has no C3
      // figure.
      int result = (int) Math.round(armbv);
      armbv = (double) Math.round(armbv);
      ss+=", rounded: " + armbv + "</u></b>";

      return new BVResult(ss,result,0);
   }

   @Override
   public BVResult calcBV1(DatabaseHandler db, MechDetail md) {
      if (armor_type_modifier== null) SetBVConstants(db);
      String ss = "<br/><h3>BATTLE VALUE 1 CALCULATION FOR " + md._name + " " + md._varnt + "</h3><br/><hr/>";
      if (md.get_armor_type().contains("Patchwork")) {
         ss = "<br/>WARNING: Mech uses patchwork armor. Cannot calculate correct BV";
      }
      boolean isInnerSphere = md.getTechbase_internal() == 0;
      ss += "<br/>Configuration:"+ md.get_config();
      boolean hasAntiMissile = md.getNon_ground_motive_system_id()==608;
      boolean hasUMU = md.getNon_ground_motive_system_id()==1155;
      boolean hasMJB= md.getMotive_system_extension_id() == 813;//MB Booster
      boolean hasJB= md.getSpecial_physical_enhancement().mechtech_wpn_id != 812;//Jump Booster

      Map<Integer, Double> weapon_heat_values = new HashMap<Integer, Double>();
      Map<Integer, Double> base_weapon_bv2_values = new HashMap<Integer, Double>();
      Map<Integer, Double> base_weapon_bv1_values = new HashMap<Integer, Double>();
      int machineguns = 0;
      boolean isStealth = false;
      int isUsingCamo = 0;
      int drones = 0;
      int smartroboticdrone = 0;
      int probes = 0;
      int c3=0;
      int ecm=0;
      int sensor=0;
      int weapbv;
      for (MechWeapon mw : md.get_Mech_weapons()) {
         if (mw._weaponname.contains("Drone (Remote"))
            drones += mw.get_weaponcnt();
         if (mw._weaponname.contains("Smart Robotic"))
            smartroboticdrone += mw.get_weaponcnt();
         if (mw._weaponname.contains("C3"))
            c3 = 1;
         if (mw._weaponname.contains("Camo")) {
            isStealth = true;
            isUsingCamo = 1;
         }
         if (mw._weaponname.contains("Probe")) {
            probes += mw.get_weaponcnt();
         }
         if (mw._weaponname.contains("Improved Sensor")) {
            sensor += mw.get_weaponcnt();
         }
         if (mw._weaponname.contains("ECM")){
            ecm += mw.get_weaponcnt();
         }
         if (mw._weaponname.contains("Machine Gun")) {
            machineguns += mw.get_weaponcnt();
            weapbv=(int)ResolveWeaponBV(db, md, mw, "bv1",false);
         }
         if (mw._weaponname.contains("Machine Gun Array") || mw._weaponname.contains("MG Array")) {
         }
      }
      //Armor BV
      BAArmorType at=getArmortypeByName(md.get_armor_type().replace("(C)","").replace("(IS)","").trim());
      // BV1 armor uses multiplier 2, or 3 for types whose bv_factor exceeds 2.5 (Fire Resistant,
      // Reactive, Reflective), then adds 1.5. Example: 10 points of Reactive give 31.5.
      double sumarmor=0;double multiplier=2;
      if (at.bv_factor>2.5) multiplier=3;
      ss += "<br/>Armor type:"+md.get_armor_type()+" = x "+ multiplier;
      ss = ss + "<br/>Location armor points with factor: ";
      sumarmor += md.get_armor_points() * multiplier;
      double armbv = 1.5 + sumarmor;
      double armor_points = 1.5 + sumarmor;
      ss += "<br/>Total Armor Factor = " + dc.format(md.get_armor_points()) + " x 2.5 +1 = " + (md.get_armor_points() * multiplier) + " +1.5";
      //Probes+ Sensors
      double equipment_bv=ecm;
      // Only ECM count adds defensive equipment BV here; probes and sensors are counted but not
      // added.
      armbv = armbv + equipment_bv;
      ss += "<br/>Defensive Equipment (ECMs):" + equipment_bv;

      ss += "<br/>Defensive BV:" + armbv;
      int move_cost=0;

      boolean moveFromJump = false;
      int max_w = GetHightestMovement(md.get_walking());
      move_cost = GetDefenseforMovement(max_w);
      int max_j = GetHightestMovement(md.get_jumping());
      if (max_j > 0 ) {
         int t = 1;
         if (md.getJumpjettype().toLowerCase().contains("umu")) {
            t = 0;
         }
         t += GetDefenseforMovement(max_j);
         if (t >= move_cost) {
            move_cost = t;
            moveFromJump = true;
         }
      }
      if (!moveFromJump)
         ss += "<br/>target modifier for max walk (" + max_w + "):" + move_cost;
      else
         ss += "<br/>Target modifier for max jump(" + max_j + "):" + move_cost;

      // Every armor name containing "Stealth" adds 2 to the movement modifier, and "Improved
      // Stealth" adds 1 more for 3 in all; mimetic adds 3 and camo 2, all before the table lookup,
      // so the sum must stay inside the defensive_factor table.
      if (md.get_armor_type().contains("Stealth")) {
         move_cost+=2;
         ss+="<br/>Stealth: +2";
      }
      if (md.get_armor_type().contains("Improved Stealth")) {
         move_cost+=1;
         ss+="<br/>Improved Stealth: +1 (over stealth)";
      }
      if (md.get_armor_type().contains("Mimetic")) {
         move_cost+=3;
         ss+="<br/>Mimetic: +3";
      }
      if (isUsingCamo != 0) {
         move_cost+=2;
         ss+="<br/>Camo System> +2";
      }

      // BV1 has no fixed battle armor or armor-type factor bonus; the modifier alone picks the
      // factor.
      double defensive_factor = 0 + this.defensive_factor.get(move_cost);
      ss += "<br/>Defensive factor:" + defensive_factor;

      armbv = armbv * defensive_factor;
      ss += "<br/><b>Total Defensive BV:" + armbv + "</b>";
      //Offense
      ss+="<br/><br/>Offensive BV Calculation";
      double squatdfactor = 0.25;
      if (md.getTechbase_internal() != 0) squatdfactor = 0.2;
      double sumbv = 0;
      double sumbv_ap = 0;
      double sumbv_missile = 0;
      double sumbv_direct = 0;
      double sumbv_squad = 0;
      double sumbv_other = 0;
      double sumbv_c3 = 0;// all offensive weapons, used for the C3 value
      double sum_swarm_addition=0;
      String sq_loc;
      sq_loc="SSWM";
      if (md.getBa_la_modularmount_id() == 1089 || md.getBa_la_modularmount_id() == 1152) {
         sq_loc="LA(M)";
      }
      if (md.getBa_ra_modularmount_id() == 1089 || md.getBa_ra_modularmount_id() == 1152) {
         sq_loc="RA(M)";
      }
      if (md.getBa_ct_modularmount_id1() == 1089 || md.getBa_ct_modularmount_id1() == 1152 ) {
         sq_loc="CT(M)";
      }
      if (md.getBa_ct_modularmount_id2() == 1089 || md.getBa_ct_modularmount_id2() == 1152) {
         sq_loc="CT(M2)";
      }
      for (MechWeapon mw : md.get_Mech_weapons()) {
         double mwbv,mwbvt;
         int eq_cat_id;
         String bvs;
         if (IsNonWeapon(mw._mechtech_wpn_id)){
            if (getManipulatorIDs().contains(mw._mechtech_wpn_id)){
               sum_swarm_addition+=getManipulatorByMechtech_wpn_id(mw._mechtech_wpn_id).bv;
            }
            continue;//Not counted BVs
         }
         eq_cat_id=getEquipmentCat(mw.mechtech_eq_id);
         boolean isSquad=false;
         if (mw._weaponloc.equals(sq_loc))
            isSquad=true;
         mwbv=ResolveWeaponBV(db,md, mw, "bv1",true);
         mwbvt=(mw.get_weaponcnt()*mwbv);
         bvs=WPN_EQUIPMENT_CATS[eq_cat_id];
         if (mwbv < 0){
            bvs="DEFENSIVE (not counted)";
            ss+="<br/>  "+bvs+": "+Integer.toString(mw.get_weaponcnt())+" "+mw.get_weaponname()+" | base BV:"+dc.format(mwbv) + ", total="+dc.format(mwbvt);
            continue;
         }
         String sqloc="";
         if (eq_cat_id ==0 && mwbv >=0){
            if (isSquad) {
               sqloc = " on SQUAD MOUNT, "+dc.format(mwbvt*squatdfactor)+" added";
               sumbv_squad += mwbvt * squatdfactor;
               sumbv_c3+= mwbvt * squatdfactor;
            }else{
               sumbv_c3+= mwbvt;
               sumbv_direct+= mwbvt;
            }
         }
         if (eq_cat_id ==1){
            sumbv_ap+= mwbvt;
            sumbv_c3+= mwbvt;
         }
         if (eq_cat_id ==2){
            double weapon_ammobv = 0;
            if (mw._baseammo>0){
               weapon_ammobv = getAmmoBV(mw.ammo_bv1, mw.get_weaponammo(), mw._baseammo);
               sqloc += "      Ammo BV:"+dc.format(weapon_ammobv);
            }
            if (!isSquad) {
               sumbv_missile+= mwbvt + weapon_ammobv;
               sumbv_c3+= mwbvt + weapon_ammobv;
            }else{
               sqloc += " on SQUAD MOUNT, "+dc.format((mwbvt+weapon_ammobv) * squatdfactor)+" added";
               sumbv_squad += (mwbvt+weapon_ammobv) * squatdfactor;
               sumbv_c3+= (mwbvt+weapon_ammobv) * squatdfactor;
            }
         }
         if (eq_cat_id ==3){
            sumbv_other+= mwbvt;
            sumbv_c3+= mwbvt;
         }
         ss+="<br/>  "+bvs+": "+Integer.toString(mw.get_weaponcnt())+" "+mw.get_weaponname()+" | base BV:"+dc.format(mwbv) + ", total="+dc.format(mwbvt) + ""+sqloc;
      }
      ss+="<br/><br/>Direct:"+dc.format(sumbv_direct)+", Missile:"+dc.format(sumbv_missile)+", AP:"+dc.format(sumbv_ap)+", Squad:"+dc.format(sumbv_squad) + ", Other:"+dc.format(sumbv_other);
      // AP weapons count only when direct, missile and squad totals are all zero; "other" weapons
      // do not block them.
      double sumbv_direct_missile_squad=sumbv_missile+sumbv_direct+sumbv_squad;
      sumbv=sumbv_direct_missile_squad+sumbv_other;
      if (sumbv_direct_missile_squad==0){
         sumbv+=sumbv_ap;
         ss+="<br/>Adding AP to total, because there are no other offensive weapons";
      }
      if (md.isBa_swarm_attack()){
         sumbv+=sumbv_direct+sum_swarm_addition;
         ss+="<br/>Mech has swarm, direct weapons' and claws' BV is added for Anti Mech attack.";
      }
      ss+="<br/>TOTAL weapons:"+dc.format(sumbv);
      int cm=max_w;
      if (max_j > max_w) cm = max_j;
      double speed_factor;
      if (cm <= 25) {
         speed_factor = this.speed_factor.get(cm);
      } else {
         speed_factor = Math.pow((Math.floor(max_w) + Math.floor(max_j) * 0.5 - 5) / 10.0 + 1,1.2);
      }
      ss+="<br/>Max. move:"+cm+" / sFactor:"+speed_factor;
      sumbv = sumbv * speed_factor;

      ss+="<br/><b>Total Offensive BV:"+sumbv+"</b>";
      armbv = armbv + sumbv;
      ss+="<br/><br/><b><u>Total BV1 : " + armbv + "</u></b>";

      int bv_with_c3=0;
      // The C3 figure adds 35% of all offensive BV, squad-scaled but not speed-scaled, to the
      // unrounded total. Example: total 200 with a C3 sum of 100 gives 235.
      if (c3!=0){
         bv_with_c3=(int)Math.round(armbv + (sumbv_c3*0.35));
         ss+= ", with C3 (rounded):"+bv_with_c3+"  ";
      }

      int result = (int) Math.round(armbv);
      armbv = (double) Math.round(armbv);
      ss+=", rounded: " + armbv + "</u></b>";

      return new BVResult(ss,result,bv_with_c3);
   }
   /**
    * A count below 1 is treated as 1. Entries containing "x" or "÷" are formulas evaluated by
    * CalcValue with the mech mass, weapon mass and slots net of ammo, armor tonnage and engine
    * values; others are read as a plain number. Example: "12,500" for two weapons gives 25000.
    */
   public static double GetMechWeaponCost(MechDetail md,MechWeapon mw) {
      int cnt=mw._weaponcnt;
      if (cnt<1){
         cnt=1;
      }
      double cost=0;
      if ( mw.eq_cost.contains("x") || mw.eq_cost.contains("÷")) {//BA
         try{
            cost = cnt * CalcValue(mw.eq_cost, md.get_mass(), mw._weaponmass - mw.ammomass, md.get_armor_tonnage(), md.get_enginerating(), md.get_enginemass(), mw._weaponcrits - mw.ammocrits);
         }catch (Exception e){
            cost=0;
         }
      }else{
         try{
            cost= cnt * Double.parseDouble(mw.eq_cost.replace(",","").replaceAll("[^\\d.]",""));
         }catch (Exception e){
            cost=0;
         }
      }
      // The aux4 flag adds 10000 for missile equipment and 18000 for anything else, once per entry
      // regardless of count.
      if (mw.getAux4()==1){
         cost+=Arrays.asList(MISSILE_EQUIPMENT_IDS).contains(mw.getMechtech_eq_id())?10000:18000;
      }
      return cost;
   }

   /**
    * "**" means no ammo cost, while "*" returns a flat 200 not scaled by tons; otherwise the
    * parsed price is multiplied by the ammo amount. Example: "1,000" with 3 gives 3000.
    */
   public static double GetMechWeaponAmmoCost(MechDetail md,MechWeapon mw) {
      if (mw.eq_ammo_cost.trim().equals("**")) return 0;
      double cost=0;
      int tons =mw._weaponammo;
      if (mw.eq_ammo_cost.trim().equals("*")) return 200;
      try{
         cost=Double.parseDouble(mw.eq_ammo_cost.replace(",","").replaceAll("[^\\d.]",""));
      }catch (Exception e){
         cost=0;
      }
      return tons*cost;
   }



   @Override
   public CostResult CalculateCost(DatabaseHandler db, MechDetail md, Context ctx) {
      boolean add_ammocost=false;
      // If the preference cannot be read, ammo cost stays excluded from the total.
      try {
         add_ammocost=MFCommon.get_Preference("pref_countammocost",ctx);
      }catch(Exception e){}
      double mech_cost = 0;
      String ss = "<b>Cost Calculation for " + md.get_name() + " " + md.get_varnt() + "";
      ss += "<br/>";
      mech_cost = md.baclass.cost;//chassis.
      ss += "<br/><b>Chassis: </b>" + NumberFormat.getNumberInstance().format(mech_cost);

      int num_walking = md.getNum_walking();
      int num_jumping = md.getNum_jumping();
      // Ground movement beyond the class's free MP costs 25000 per MP. Example: 3 walking MP on a
      // class with 1 free MP costs 50000.
      double gyro_cost = (num_walking - md.getBaclass().min_free_ground_mp) * 25000;
      double jjcost = 0;
      // Non-ground movement is priced per jumping MP at the class rate for jump jets, VTOL or UMU;
      // jjcost is reused as a scratch total and reset before each later use.
      if (md.non_ground_motive_system_id == 608) {//Jump Jet
         jjcost = md.baclass.cost_jj*num_jumping;
      }
      if (md.non_ground_motive_system_id == 1156) {//VTOL
         jjcost = md.baclass.cost_vtol*num_jumping;
      }
      if (md.non_ground_motive_system_id == 1155) {//Underwater
         jjcost = md.baclass.cost_umu*num_jumping;
      }

      ss += "<br/><b>Ground Motive system: </b>" + NumberFormat.getNumberInstance().format(gyro_cost);
      ss += "<br/><b>Non-ground Motive system: </b>" + NumberFormat.getNumberInstance().format(jjcost);

      double motive_cost = jjcost;
      motive_cost += md.special_physical_enhancement.cost;
      ss += "<br/><b>Physical Enhancements: </b>"+md.special_physical_enhancement.name+":" + NumberFormat.getNumberInstance().format(md.special_physical_enhancement.cost);
      jjcost=0.0;
      // The mechanical jump booster adds the class jump jet rate once, and the myomer booster adds
      // 75000 per walking MP.
      if (md.motive_system_extension_id == 1377) {//Mechanical Jump Booster: Add
         jjcost += md.baclass.cost_jj;
      }
      if (md.motive_system_extension_id == 813) {//Myomer Booster: per walking MP
         jjcost += 75000 * md.getNum_walking();
      }
      motive_cost += jjcost;
      ss += "<br/><b>Motive system upgrades: </b>"+md.motive_system_extension.name+":" + NumberFormat.getNumberInstance().format(jjcost);

      //manipulators
      double la=md.ba_left_manipulator.cost;
      double ra=md.ba_right_manipulator.cost;
      jjcost=la+ra;
      ss += "<br/><b>Manipulators: </b>" + NumberFormat.getNumberInstance().format(jjcost);
      // Each modular equipment adaptor adds 10000 on top of the two manipulator costs.
      if (md.isBa_left_mea()){
         jjcost+=10000;
         ss += "<br/><b>Left Arm Modular Equipment Adaptor: </b> 10000";
      }
      if (md.isBa_right_mea()){
         jjcost+=10000;
         ss += "<br/><b>Right Arm Modular Equipment Adaptor: </b> 10000";
      }
      mech_cost += jjcost;
      //Armor cost
      BAArmorType at=getArmortypeByName(md.get_armor_type().replace("(C)","").replace("(IS)","").trim());
      // Armor cost is points times the type's per-point cost.
      double armor_cost=md.get_armor_points()*at.cost;
      ss += "<br/><b>Armor type: </b>"+NumberFormat.getNumberInstance().format(armor_cost);

      // Each Clan multiplier is 1.1 only when its techbase is exactly 1.
      double clan_mul_is = 1;
      double clan_mul_ct = 1;
      double clan_mul_armor = 1;
      if (md.techbase_internal == 1) {
         clan_mul_is = 1.1;
      }
      if (md.techbase_engine == 1) {
         clan_mul_ct = 1.1;
      }
      if (md.techbase_armor == 1) {
         clan_mul_armor = 1.1;
      }

      // Chassis, manipulators and adaptors scale with the internal multiplier, all motive costs
      // with the engine multiplier, and armor with the armor multiplier.
      mech_cost = mech_cost * clan_mul_is;
      mech_cost += (gyro_cost + motive_cost) * clan_mul_ct;
      mech_cost += armor_cost * clan_mul_armor;

      ss += "<br/><b>Structural costs with Clan multiplier: </b>" + NumberFormat.getNumberInstance().format(mech_cost);

      //Weapons and equipment
      ss+="<br/><br/>Weapons and Equipment";
      List<Integer> a_usedWeaponSlots = new ArrayList<Integer>();
      jjcost=0.0;
      double weap_ammo_cost=0,wcu=0,wacu=0;
      // Manipulators and jump jets were already priced above, so their ids are skipped here to
      // avoid counting them twice.
      a_usedWeaponSlots.addAll(getManipulatorIDs());
      a_usedWeaponSlots.addAll(getJumpjetIDs());
      for (MechWeapon mw : md.get_Mech_weapons()) {
         if (a_usedWeaponSlots.contains(mw.get_mechtech_wpn_id()))// exclude
            continue;
         jjcost += GetMechWeaponCost(md,mw);
         // jjcost and weap_ammo_cost are running totals, so subtracting the previous totals held
         // in wcu and wacu gives this row's own price.
         ss+="<br/><b>"+mw._weaponname+":</b> "+NumberFormat.getNumberInstance().format(jjcost-wcu);
         if (mw._weaponammo > 0) weap_ammo_cost += GetMechWeaponAmmoCost(md,mw);
         if (mw._weaponammo > 0) ss+="  |  "+mw._weaponammo+"round ammo: "+NumberFormat.getNumberInstance().format(weap_ammo_cost-wacu);
         wcu=jjcost;wacu=weap_ammo_cost;
      }
      mech_cost += jjcost;

      // Training costs 200000, 150000 when techbase is 0 or below, and nothing for the Exoskeleton
      // class.
      double training_cost=200000;
      if (md.techbase<=0){
         training_cost=150000;
      }
      if (md.getBaclass().name.equals("Exoskeleton")){
         training_cost=0;
      }
      ss+="<br/><br/><b>Training cost:"+NumberFormat.getNumberInstance().format(training_cost);
      mech_cost += training_cost;


      // Ammo is added only when the preference is on; otherwise its total is just reported.
      if (add_ammocost) mech_cost += weap_ammo_cost;
      else ss += "<br/><b>Full load of ammo will cost " +NumberFormat.getNumberInstance().format(weap_ammo_cost)+ " C-Bills but it is not calculated into design cost";

      ss += "<br/><br/><i>Sum of all above:</i>" + NumberFormat.getNumberInstance().format(mech_cost);
      // The total is rounded to whole C-Bills only after the unrounded sum has been written out.
      mech_cost = (double) Math.round(mech_cost);
      ss += "<br/><br/><b>Total Cost:</b>" + NumberFormat.getNumberInstance().format(mech_cost);
      return new CostResult(ss,mech_cost);
   }



   /**
    * The mech and each of its weapons are converted to ContentValues and handed to MFCommon for
    * the generic JSON layout.
    */
   static public JSONObject GetJSONExport(MechDetail md){

      ContentValues _v_mc = DatabaseHandler.ConvertMechDetailToContentValues(md);// returns a content values array of the Mech detail
      HashMap<String,List<ContentValues>> arraymap=new HashMap<String,List<ContentValues>>();
      List<ContentValues> a_cv = new ArrayList<ContentValues>();
      for (MechWeapon mw:md.get_Mech_weapons()){
         ContentValues ww = DatabaseHandler.ConvertMechWeaponToContentValues(mw);
         a_cv.add(ww);
      }
      // The weapon rows are stored under the "mech_weapons" key.
      arraymap.put("mech_weapons", a_cv);

      return MFCommon.GetGeneralizedJSONExport(_v_mc, arraymap);
   }

}

/*
 * Holds the aerospace rules data and the calculations built on it. The constructor fills fixed
 * tables of unit configurations, engines, armor, heat sinks, jump drives, sails, cockpits, crew
 * kinds, quarters and bays. Lookup methods translate between display names, codes and table rows,
 * filtered by tech base, rules level and the numeric unit type id that also serves as
 * AeroConfig.id. Static helpers derive per-type values from that id, such as locations, engine,
 * structure and armor mass, fuel, crew and doors. GetAeroStats parses a weapon row's text columns
 * into numbers, and ExplodeWeaponArcs splits paired-arc rows into left and right rows. calcBV2,
 * calcBV1 and CalculateCost then walk a unit's weapons, equipment and bays to build a battle value
 * or a cost, together with an HTML log of the steps.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Iterator;
import java.math.BigDecimal;
import android.content.Context;
import java.math.MathContext;
import android.content.ContentValues;
import org.json.JSONObject;

/**
 * Instance tables are built once in the constructor, and the methods shown here only read them
 * afterwards. The static helpers work from their arguments alone and need no instance.
 */
public class AeroCommon extends MechCommon implements Serializable{

	/**
	 * One selectable unit configuration. id is the numeric unit type used throughout this class,
	 * for example 11 for Aerospace Fighter, 31 for Spheroid DropShip and 70 for Space Station.
	 * stdminmass, stdmaxmass, sheavymaxmass and increment feed getMaxTonnageToConfig, and
	 * rules_level filters getAeroConfigs. As a non-static inner class, each instance keeps a
	 * reference to its enclosing AeroCommon, which is also Serializable.
	 */
	public class AeroConfig implements Serializable{
		private static final long serialVersionUID = 1L;

		public AeroConfig(String configcode, int id, String name, int stdminmass, int stdmaxmass, int sheavymaxmass, int increment,
				int rules_level, boolean civilian_enabled, int defaultmass) {			
			super();
			this.configcode = configcode;
			this.id = id;
			this.name = name;
			this.stdminmass = stdminmass;
			this.stdmaxmass = stdmaxmass;
			this.sheavymaxmass = sheavymaxmass;
			this.increment = increment;
			this.rules_level = rules_level;
			this.civilian_enabled = civilian_enabled;
			this.defaultmass = defaultmass;
		}
		final String configcode;
		final int id;
		final String name;
		final int stdminmass;
		final int stdmaxmass;
		final int sheavymaxmass;
		final int increment;
		final int rules_level;
		final boolean civilian_enabled;
		final int defaultmass;
	}
	
	/**
	 * Filled in constructor order. getAeroConfig and getConfigCodeToUtype scan it from the front
	 * and return the first match on name or id.
	 */
	public final List<AeroConfig> aeroconfigs = new ArrayList<AeroConfig>();
	
	/**
	 * Each component list is filled by the constructor. Lookups that match on code or name return
	 * the first hit, so the order of rows that share a code, such as the two XL Fusion rows,
	 * decides which row a code lookup returns.
	 */
	public final List<AeroComponent> enginetypes;
	public final List<AeroComponent> armortypes;
	public final List<AeroArmorParam> aeroarmorparams;
	public final List<AeroComponent> heatsinktypes;
	public final List<AeroComponent> kfdrivetypes;
	public final List<AeroComponent> jumpsailtypes;
	public final List<AeroComponent> cockpits;

	public static final int PRACTICAL_ARMOR_LIMIT = 150;
	

	/**
	 * mechtech_wpn_id links a crew kind to the quarter with the same id in aerocrewaccomodations.
	 * count_in_crew marks kinds counted as crew, and manualadd marks the kinds that
	 * getAeroCrewTypes offers.
	 */
	public static class AeroCrewType implements Serializable{
		private static final long serialVersionUID = 1L;
		public AeroCrewType(String crewname, int mechtech_wpn_id, boolean count_in_crew, boolean manualadd) {
			super();
			this.crewname = crewname;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.count_in_crew = count_in_crew;
			this.manualadd = manualadd;
		}
		public String crewname;
		public int mechtech_wpn_id;
		public boolean count_in_crew;
		public boolean manualadd;
	}
	
	/**
	 * Looked up by exact name through getAeroCrewType(String), or by best score through the
	 * two-argument getAeroCrewType.
	 */
	public final List<AeroCrewType> aerocrewtypes;
	
	/**
	 * tons is the fixed mass value of the quarter row. getAeroAccomodation finds a row by
	 * mechtech_wpn_id or by accommodation name, and crewname names the AeroCrewType the row
	 * belongs to, or is empty.
	 */
	public static class AeroCrewAccomodation implements Serializable {
		private static final long serialVersionUID = 1L;
		public AeroCrewAccomodation(String accomodation, double tons, int mechtech_wpn_id, String crewname) {
			super();
			this.accomodation = accomodation;
			this.tons = tons;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crewname = crewname;
		}
		public String accomodation;
		public double tons;
		public int mechtech_wpn_id;
		public String crewname;
	}
	
	/**
	 * Ids 328, 327 and 326 are shared with aerocrewtypes. A crew kind can therefore reach its
	 * quarter through getAeroAccomodation(int).
	 */
	public final List<AeroCrewAccomodation> aerocrewaccomodations;
	public final List<AeroComponent> cargobays;
	
	/**
	 * Lowercase field-name keys for the six armor facings, in the order _afront, _afleft,
	 * _afright, _aaleft, _aaright, _arear. The patchwork loops in calcBV1 and calcBV2 index this
	 * array in step with those six values and use the entries as keys into the patchwork factor
	 * map.
	 */
	public static final String armorlocations[] = {"afront","afleft","afright","aaleft","aaright","arear"};
	/**
	 * Static, so one flag is shared by every AeroCommon instance. CalculateCost sets it true on
	 * entry and false just before it returns, and resets COSTCALCMANUALSTARTS to 0 at the start.
	 */
	public static boolean COSTCALCINPROGRESS = false;
	public static int COSTCALCMANUALSTARTS = 0;
	
	// Materials
	
	public static Integer[] NOSPACE_PARTS = {278, 254};
	/**
	 * Arrays of database part ids. The code checks them with Arrays.asList(array).contains(id),
	 * which compares boxed Integer values by equals.
	 */
	public static final Integer[] NO_COST_EQUIPMENTS = {343,345,642,342,344,327,328,326,347,346};
	public static final Integer[] EXCLUDED_PARTS = new Integer[]{362,452,455,475,564,565,566,713,640,
		122,190,630, 191, 631, 192, 632, 325, 295, 438, 1007, 996, 347, 346, 528, 527, 529, 1024,
        320, 321, 329, 348, 349, 350, 351, 352, 353, 354, 1406, 424, 1396, 437, 310, 1396, 1399, 1398, 477, 515, 516, 517, 983, 1002, 532, 1020, 1021, 831, 1023, 1022,
		448,449,450,284, 1016, 1017, 1393, 1394, 1395, 1018, 1019, 1403, 1404,
		501, 348, 349, 350, 351, 352, 353, 354, 642, 629};
	public static final Integer[] CONSTRUCTION_PARTS = {1,4,5,8,9,13,15,16,21,31,37,43,46,48,50,63,64,67,71,122,136,138,140,141,145,147,148,157,165,166,167,169,183,184,212,213,214,216,220,221,168};
	public static Integer[] BODY_ONLY_PARTS_CLASSES =  {1,9,13,15,16,21,37,76,122,145,147,148,167,168,212,213,214,216,220,221};
	/**
	 * CheckEquipmentLocation tests an item's get_mechtech_eq_id against BODY_ONLY_PARTS to force
	 * the Body location. It tests the item's get_id against BODY_AND_LOCATION_PARTS to allow Body
	 * for items that may also sit in an arc.
	 */
	public static final Integer[] BODY_ONLY_PARTS = {26,27,36,39,49,101,121,161,261,262,263,281,282,288,289,290,330,477,478,479,480,489,490,491,492,493,494,567,542,543,545,568,569,570,572,573,574,122,260};
	public static final Integer[] BODY_AND_LOCATION_PARTS = {433,1400,681,5,4,6,360,825,249,273,363,986,359,985,428};
	
	public final static Integer[] NOGUNNER_EQUIPMENT = new Integer[]{4,5,6,19,136,245,249,273,359,360,363,422,440,473,474,641,722,723,808,825,985,986,291,300,414,436,437,477,515,516,517,527,528,529,530,532,681,1400,681};
	
	/**
	 * Builds every lookup table in a fixed order. Nothing depends on arguments, so all instances
	 * get identical tables. The AeroComponent argument order is: name, crits, mass, code,
	 * reference id, tech base (0, 1, or 2 for either), rules level, then the omni, conventional
	 * fighter, aerospace fighter, small craft, DropShip, JumpShip, WarShip and station flags, then
	 * cost, introduction, tech rating, availability, and finally the LAM flag.
	 */
	public AeroCommon() {
		// AeroConfig arguments are configcode, id, name, stdminmass, stdmaxmass, sheavymaxmass,
		// increment, rules level, civilian flag and default mass. For example, the Aerospace
		// Fighter row allows 5 to 100 tons in steps of 5, uses rules level 1 and defaults to 65
		// tons.
		this.aeroconfigs.add(new AeroConfig("f",10,"Conventional Fighter",5,50,100,5,1,false,50));
		this.aeroconfigs.add(new AeroConfig("f",11,"Aerospace Fighter",5,100,100,5,1,false,65));
		this.aeroconfigs.add(new AeroConfig("f",12,"Aerospace OmniFighter",5,100,100,5,1,false,65));
		this.aeroconfigs.add(new AeroConfig("f",13,"LAM Fighter Mode",20,55,55,5,4,false,55));
		this.aeroconfigs.add(new AeroConfig("sc",20,"Aerodyne Small Craft",100,200,200,5,1,true,200));
		this.aeroconfigs.add(new AeroConfig("sc",21,"Spheroid Small Craft",100,200,200,5,1,true,200));
		this.aeroconfigs.add(new AeroConfig("ds",30,"Aerodyne DropShip",200,35000,35000,100,1,true,5000));
		this.aeroconfigs.add(new AeroConfig("ds",31,"Spheroid DropShip",200,100000,100000,100,1,true,10000));
		this.aeroconfigs.add(new AeroConfig("js",40,"JumpShip",50000,500000,500000,1000,2,true,250000));
		this.aeroconfigs.add(new AeroConfig("ws",42,"SubCompact JumpShip",5000,25000,25000,100,4,false,25000));
		this.aeroconfigs.add(new AeroConfig("ws",50,"WarShip",100000,2500000,2500000,10000,2,false,800000));
		this.aeroconfigs.add(new AeroConfig("ws",52,"SubCompact WarShip",5000,25000,25000,100,4,false,25000));
		this.aeroconfigs.add(new AeroConfig("ws",51,"Primitive JumpShip",50000,2500000,2500000,10000,2,false,800000));
		this.aeroconfigs.add(new AeroConfig("ws",60,"Monitor (JumpShip Transportable)",30000,200000,200000,10000,4,false,50000));
		this.aeroconfigs.add(new AeroConfig("ws",61,"Monitor (Non Transportable)",30000,1000000,1000000,10000,4,false,500000));
		this.aeroconfigs.add(new AeroConfig("ws",62,"Monitor (WarShip Transportable)",30000,400000,400000,10000,4,false,200000));
		this.aeroconfigs.add(new AeroConfig("ss",70,"Space Station",2000,2500000,2500000,500,2,true,500000));
		
		this.enginetypes=new ArrayList<>();
		// Fusion row, by position: 0 crits, mass -1, code Fusion, reference -1, tech base 2, rules
		// level 1, omni and both fighter flags true, and the five larger-craft flags false. Then
		// cost 5000, introduction ES, tech rating D, availability C-E-D and LAM true.
		// GetEngineCost returns this 5000 for the code Fusion.
		this.enginetypes.add(new AeroComponent("Fusion",0,-1,"Fusion",-1,2,1,true,true,true,false,false,false,false,false,5000,"ES","D","C-E-D",true));
		// The two XL Fusion rows differ only in tech base (0, then 1) and introduction.
		// getEngineComponent matches by code and so returns the tech-base-0 row for either.
		this.enginetypes.add(new AeroComponent("XL Fusion",0,-1,"XL Fusion",-1,0,2,true,false,true,false,false,false,false,false,20000,"2556","E","D-F-E",false));
		this.enginetypes.add(new AeroComponent("XL Fusion",0,-1,"XL Fusion",-1,1,2,true,false,true,false,false,false,false,false,20000,"2824","E","D-F-E",false));
		this.enginetypes.add(new AeroComponent("Light Fusion",0,-1,"Light Fusion",-1, 0,2,true,false,true,false,false,false,false,false,15000,"3055","E","X-X-E",false));
		this.enginetypes.add(new AeroComponent("Compact Fusion",0,-1,"Compact",-1, 0,2,true,false,true,false,false,false,false,false,10000,"3065","E","X-X-E",true));
		this.enginetypes.add(new AeroComponent("I.C.E. (Turbine)",0,-1,"Turbine",-1, 2,1,true,true,false,false,false,false,false,false,1250,"PS","C","A-A-A",false));
		this.enginetypes.add(new AeroComponent("XXL Fusion",4,-1,"XXL Fusion",-1,0,4,true,false,true,false,false,false,false,false,100000,"3055","F","X-X-F",false));
		this.enginetypes.add(new AeroComponent("XXL Fusion",3,-1,"XXL Fusion",-1,1,4,true,false,true,false,false,false,false,false,100000,"3030","F","X-X-F",false));
		this.enginetypes.add(new AeroComponent("Large-I.C.E.",1,-1,"Large-I.C.E.",-1,2,4,true,true,false,false,false,false,false,false,2500,"2630","C","A-A-A",false));
		this.enginetypes.add(new AeroComponent("Large-Fusion",1,-1,"Large-Fusion",-1,2,4,true,false,true,false,false,false,false,false,10000,"2630","D","C-E-D",false));
		this.enginetypes.add(new AeroComponent("Large-Light Fusion",2,-1,"Large-Light Fusion",-1, 2,4,true,false,true,false,false,false,false,false,30000,"3065","E","X-X-E",false));
		this.enginetypes.add(new AeroComponent("Large-XL Fusion",3,-1,"Large-XL Fusion",-1,0,4,true,false,true,false,false,false,false,false,40000,"3045","E","D-F-E",false));
		this.enginetypes.add(new AeroComponent("Large-XL Fusion",2,-1,"Large-XL Fusion",-1,1,4,true,false,true,false,false,false,false,false,40000,"2840","E","D-F-E",false));
		this.enginetypes.add(new AeroComponent("Large-XXL Fusion",5,-1,"Large-XXL Fusion",-1, 0,4,true,false,true,false,false,false,false,false,200000,"3057","F","X-X-F",false));
		this.enginetypes.add(new AeroComponent("Large-XXL Fusion",3,-1,"Large-XXL Fusion",-1, 1,4,true,false,true,false,false,false,false,false,200000,"2970","F","X-X-F",false));
		// Fusion Engine and Primitive Engine are the only engine rows with the fighter flags false
		// and all larger-craft flags true. getEnginetypes therefore offers them only to small
		// craft and larger types, and only these two rows carry cost 0.
		this.enginetypes.add(new AeroComponent("Fusion Engine",0,-1,"Fusion Engine",-1,2,1,false,false,false,true,true,true,true,true,0,"ES","D","C-E-C",false));
		this.enginetypes.add(new AeroComponent("Primitive Engine",0,-1,"Primitive Fusion Engine",-1,0,1,false,false,false,true,true,true,true,true,0,"ES","D","C-E-C",false));
		this.enginetypes.add(new AeroComponent("Prototype XL Fusion",-1,-1,"Prototype XL Fusion",-1,0,2,true,false,true,false,false,false,false,false,20000,"2556","E","D-F-E",false));
		this.enginetypes.add(new AeroComponent("Primitive Fusion",0,-1,"Primitive Fusion",-1,0,1,true,true,true,false,false,false,false,false,5000,"ES","D","C-E-D",false));
		this.enginetypes.add(new AeroComponent("Primitive I.C.E. (Turbine)",-1,-1,"Primitive Turbine",-1,0,2,true,true,false,false,false,false,false,false,1250,"PS","C","A-A-A",false));
		this.enginetypes.add(new AeroComponent("Fission",0,-1,"Fission",-1,0,3,true,true,false,false,false,false,false,false,7500,"PS","D","F-E-E",false));
		this.enginetypes.add(new AeroComponent("Primitive Fission",0,-1,"Primitive Fission",-1,0,3,true,true,false,false,false,false,false,false,7500,"PS","D","F-E-E",false));

		// For armor rows the fifth argument is the reference id. getAeroArmorParams matches it,
		// together with the tech base, against AeroArmorParam.reference_id. For example,
		// Ferro-Aluminum with tech base 0 has reference 1, and its parameter row is (1, 0, 17.92,
		// ...).
		this.armortypes=new ArrayList<>();
		this.armortypes.add(new AeroComponent("Standard",0,-1,"Standard",0,2,1,true,true,true,true,true,true,true,true,10000,"ES","D","B-B-B",true));
		this.armortypes.add(new AeroComponent("Ferro-Aluminum",2,-1,"Ferro-Aluminum",1,0,2,true,true,true,true,true,false,false,false,20000,"ES","E","D-F-D",false));
		this.armortypes.add(new AeroComponent("Ferro-Aluminum",2,-1,"Ferro-Aluminum",2,1,2,true,true,true,true,true,false,false,false,20000,"ES","E","D-F-D",false));
		this.armortypes.add(new AeroComponent("Light Ferro-Aluminum",1,-1,"Light Ferro-Aluminum",3,0,2,true,true,true,true,true,false,false,false,15000,"ES","E","X-X-E",false));
		this.armortypes.add(new AeroComponent("Heavy Ferro-Aluminum",4,-1,"Heavy Ferro-Aluminum",4,0,2,true,true,true,true,true,false,false,false,20000,"ES","E","X-X-E",false));
		this.armortypes.add(new AeroComponent("Stealth",2,-1,"Stealth",5,0,3,true,true,true,false,false,false,false,false,50000,"3067","E","X-X-F",false));
		this.armortypes.add(new AeroComponent("Ferro-Lamellor",2,-1,"Ferro-Lamellor",6,1,3,true,true,true, false,false,false,false,false,35000,"3070","F","X-X-F",false));
		this.armortypes.add(new AeroComponent("Laser Reflective",2,-1,"Laser Reflec",7,0,3,true,true,true, false,false,false,false,false,30000,"3067","E","X-X-F",false));
		this.armortypes.add(new AeroComponent("Laser Reflective",1,-1,"Laser Reflec",8,1,3,true,true,true, false,false,false,false,false,30000,"3061","F","X-X-F",false));
		this.armortypes.add(new AeroComponent("Reactive",3,-1,"Reactive",9,0,3,true,true,true, false,false,false,false,false,30000,"3063","E","X-X-F",false));
		this.armortypes.add(new AeroComponent("Reactive",2,-1,"Reactive",10,1,3,true,true,true, false,false,false,false,false,30000,"3063","E","X-X-F",false));
		this.armortypes.add(new AeroComponent("Primitive",0,-1,"Primitive",11,2,1,true,true,true,true,true,true,true,true,5000,"ES","D","B-B-B",false));
		this.armortypes.add(new AeroComponent("Anti-Penetrative Ablation",1,-1,"ABA",12,0,4,true,true,true,false,false,false,false,false,15000,"3114","E","X-X-E",false));
		this.armortypes.add(new AeroComponent("Ballistic-Reinforced",2,-1,"Ballistic-Reinforced",13,0,4,true,true,true,false,false,false,false,false,25000,"3131","E","X-X-E",false));
		// The last three armor rows clear the omni, fighter, small-craft and DropShip flags and
		// set only the JumpShip, WarShip and station flags, so only those unit types list them.
		this.armortypes.add(new AeroComponent("Improved Ferro-Aluminum",0,-1,"Impr.Ferro-Aluminum",14,2,1,false,false,false,false,false,true,true,true,50000,"2370","E","E-F-E",false));
		this.armortypes.add(new AeroComponent("Lamellor Ferro-Carbide",0,-1,"Lamellor Ferro-Carbide",15,2,1,false,false,false,false,false,true,true,true,100000,"2615","E","E-F-E",false));
		this.armortypes.add(new AeroComponent("Ferro-Carbide",0,-1,"Ferro-Carbide",16,2,1,false,false,false,false,false,true,true,true,75000,"2370","E","E-F-E",false));

		// AeroArmorParam arguments are reference id, tech base, the conventional-fighter,
		// aerospace-fighter and small-craft values, then fifteen weight-band values. Indexes 0 to
		// 11 alternate between spheroid and aerodyne DropShip bands, and 12 to 14 are the three
		// large-vessel bands; setHashMap does the distribution.
		this.aeroarmorparams=new ArrayList<>();
		this.aeroarmorparams.add(new AeroArmorParam(0,0,16.0,16.0,16.0,new Double[] {16.0,16.0,14.0,14.0,12.0,12.0,10.0,10.0,8.0,8.0,6.0,6.0,0.8,0.6,0.4}));
		this.aeroarmorparams.add(new AeroArmorParam(0,1,16.0,16.0,20.0,new Double[] {20.0,20.0,17.0,17.0,14.0,14.0,12.0,12.0,10.0,10.0,7.0,7.0,1.0,0.7,0.5}));
		this.aeroarmorparams.add(new AeroArmorParam(1,0,17.92,17.92,17.92,new Double[] {17.92,17.92,15.68,15.68,13.44,13.44,11.2,11.2,8.96,8.96,6.72,6.72,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(2,1,19.2,19.2,24.0,new Double[] {24.0,24.0,20.4,20.4,16.8,16.8,14.4,14.4,12.0,12.0,8.4,8.4,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(3,0,16.96,16.96,16.96,new Double[] {16.96,16.96,14.84,14.84,12.72,12.72,10.6,10.6,8.48,8.48,6.36,6.36,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(4,0,19.84,19.84,19.84,new Double[] {19.84,19.84,17.36,17.36,14.88,14.88,12.4,12.4,9.92,9.92,7.44,7.44,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(5,0,16.0,16.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(6,0,14.0,14.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(7,0,16.0,16.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(8,1,16.0,16.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(9,0,16.0,16.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(10,1,16.0,16.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(11,0,16.0,16.0,16.0,new Double[] {16.0,16.0,14.0,14.0,12.0,12.0,10.0,10.0,8.0,8.0,6.0,6.0,0.8,0.6,0.4}));
		this.aeroarmorparams.add(new AeroArmorParam(12,0,12.0,12.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(13,0,12.0,12.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		// Reference ids 14 to 16 hold zeros in the fighter and small-craft slots, in line with
		// their armor rows, which are not offered to those unit types.
		this.aeroarmorparams.add(new AeroArmorParam(14,0,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.0,0.8,0.6}));
		this.aeroarmorparams.add(new AeroArmorParam(14,1,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.2,0.9,0.7}));
		this.aeroarmorparams.add(new AeroArmorParam(15,0,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.4,1.2,1.0}));
		this.aeroarmorparams.add(new AeroArmorParam(15,1,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.6,1.3,1.1}));
		this.aeroarmorparams.add(new AeroArmorParam(16,0,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.2,1.0,0.8}));
		this.aeroarmorparams.add(new AeroArmorParam(16,1,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.4,1.1,0.9}));

		// Heat sink rows put 1 (Single) or 2 (the Double rows) in the crits slot and 1.0 in the
		// mass slot. Name and code are identical in every row, so getHeatsinkComponent finds them
		// either way.
		this.heatsinktypes=new ArrayList<>();
		this.heatsinktypes.add(new AeroComponent("Single",1,1.0d,"Single",-1,2,1,true,true,true,true,true,true,true,true,2000,"ES","C","B-B-B",true));
		this.heatsinktypes.add(new AeroComponent("Double",2,1.0d,"Double",-1,2,2,true,false,true,true,true,true,true,true,6000,"2567","E","C-E-D",true));
		this.heatsinktypes.add(new AeroComponent("Prototype Double",2,1.0d,"Prototype Double",-1,2,2,true,false,true,true,true,true,true,true,6000,"2559","E","C-E-D",true));

		// Drive availability comes from the flags. Standard has only the JumpShip flag, Compact
		// and Sub-Compact only the WarShip flag, and Primitive both. getKFDrivetypes for type 40
		// therefore lists Standard and Primitive, and for type 50 lists Compact, Primitive and
		// Sub-Compact.
		this.kfdrivetypes=new ArrayList<>();
		this.kfdrivetypes.add(new AeroComponent("Standard",0,0.0d,"Kearny-Fuchida Hyperdrive  Standard",1398,2,2,true,false,false,false,false,true,false,false,0,"2107","D","D-E-D",false));
		this.kfdrivetypes.add(new AeroComponent("Compact",0,0.0d,"Kearny-Fuchida Hyperdrive  Compact",1399,2,2,true,false,false,false,false,false,true,false,0,"2300","D","D-F-E",false));
		this.kfdrivetypes.add(new AeroComponent("Primitive",0,0.0d,"Kearny-Fuchida Hyperdrive  Primitive",1398,2,4,true,false,false,false,false,true,true,false,0,"2107","D","D-E-D",false));
		this.kfdrivetypes.add(new AeroComponent("Sub-Compact",0,0.0d,"Kearny-Fuchida Hyperdrive  Sub-Compact Drive",557,2,4,true,false,false,false,false,false,true,false,0,"2320","F","X-F-F",false));

		// Standard, No Jump Sail and Primitive share reference 1396. getJumpSailtype and
		// JumpSailtypeToName match on the code column, for example Jump Sail No Sail.
		this.jumpsailtypes=new ArrayList<>();
		this.jumpsailtypes.add(new AeroComponent("Standard",0,0.0d,"Jump Sail",1396,2,2,true,false,false,false,false,true,true,false,0,"2200","D","E-E-D",false));
		this.jumpsailtypes.add(new AeroComponent("No Jump Sail",0,0.0d,"Jump Sail No Sail",1396,2,2,true,false,false,false,false,true,true,false,0,"2200","D","E-E-D",false));
		this.jumpsailtypes.add(new AeroComponent("Detachable",0,0.0d,"Jump Sail Detachable",1397,2,2,true,false,false,false,false,true,true,false,0,"2200","D","E-E-D",false));
		this.jumpsailtypes.add(new AeroComponent("Primitive",0,0.0d,"Jump Sail Primitive",1396,2,4,true,false,false,false,false,true,true,false,0,"2200","D","E-E-D",false));
		
		// getCockpitComponentByWpnId matches the fifth argument. Only rows with a positive
		// reference id, such as 425, 424 or 1016, can be found from an equipment id. getCockpit
		// instead matches the code column as a substring.
		this.cockpits=new ArrayList<>();
		this.cockpits.add(new AeroComponent("Aerospace Cockpit",0,3.0,"Cockpit",-1,2,1,true,true,true,false,false,false,false,false,200000,"2470","C","C-C-C",true));
		this.cockpits.add(new AeroComponent("Small Aerospace Cockpit",0,2.0,"Small Cockpit",425,2,3,true,false,true,false,false,false,false,false,175000,"3070","E","X-X-E",true));
		this.cockpits.add(new AeroComponent("Aerospace Cockpit w/ Command Console",1,0.0,"Command Console",424,2,3,true,true,true,false,false,false,false,false,700000,"3030","D","C-F-E",false));
		this.cockpits.add(new AeroComponent("Bridge",0,0.0,"Bridge",-2,2,1,true,false,false,true,true,true,true,true,200000,"2107","C","C-C-C",false));
		
		this.cockpits.add(new AeroComponent("Primitive Aerospace Cockpit",0,5.0,"Primitive Cockpit",-1,2,1,true,false,true,false,false,false,false,false,200000,"2300","C","C-C-C",false));
		
		// The robotic and drone control rows carry cost 0. getEquipmentCosts prices ids 1016 to
		// 1019 and 1393 to 1404 with their own per-ton formulas instead.
		this.cockpits.add(new AeroComponent("Smart Robotic Control System (SRCS)",0,0.0,"SRCS",1016,2,3,true,true,true,true,true,true,false,true,0,"3067","C","E-X-F",false));
		this.cockpits.add(new AeroComponent("Improved Robotic Control System (ISRCS)",0,0.0,"ISRCS",1393,2,3,true,true,true,true,true,true,false,true,0,"3067","C","E-X-F",false));
		this.cockpits.add(new AeroComponent("Shielded Aerospace SRCS (SASRCS)",0,0.0,"SASRCS",1017,2,3,true,false,true,true,false,false,false,true,0,"3089","C","E-X-F",false));
		this.cockpits.add(new AeroComponent("Improved Shielded Aerospace SRCS (ISASRCS)",0,0.0,"ISASRCS",1394,2,4,true,false,true,true,false,false,false,true,0,"3089","C","E-X-F",false));
		this.cockpits.add(new AeroComponent("Elite Shielded Aerospace SRCS (Elite SASRCS)",0,0.0,"Elite SASRCS",1395,2,4,true,false,true,true,false,false,false,true,0,"3089","C","E-X-F",false));
		this.cockpits.add(new AeroComponent("SDS (Caspar) Drone Control System (SDS-DCS)",0,0.0,"Caspar SDS",1018,2,4,true,false,false,true,true,false,true,true,0,"2695","F","F-X-X",false));
		this.cockpits.add(new AeroComponent("Improved SDS (Caspar) Drone Control System (SDS-DCS)",0,0.0,"Improved Caspar SDS",1403,2,4,true,false,false,true,true,false,true,true,0,"2695","F","F-X-X",false));
		this.cockpits.add(new AeroComponent("Caspar II Advanced Smart Robotic Control System",0,0.0,"Caspar-II SDS",1019,2,4,true,false,false,true,true,false,true,true,0,"3064","E","X-X-F",false));
		this.cockpits.add(new AeroComponent("Improved Caspar II Advanced Smart Robotic Control System",0,0.0,"Improved Caspar-II SDS",1404,2,4,true,false,false,true,true,false,true,true,0,"3064","E","X-X-F",false));
		
		// Officers and 1st Class Passengers use id 328. Crew, Gunners, Specialists, 2nd Class
		// Passengers and the battle-armor troopers use 327. Steerage, Marines and Automation and
		// Maintenance use 326. Bay Personnel has -1 and, like Automation and Maintenance, is not
		// offered for manual adding.
		aerocrewtypes=new ArrayList<>();
		aerocrewtypes.add(new AeroCrewType("Officers",328,true,true));
		aerocrewtypes.add(new AeroCrewType("Crew",327,true,true));
		aerocrewtypes.add(new AeroCrewType("Gunners",327,true,true));
		aerocrewtypes.add(new AeroCrewType("Specialists",327,true,true));
		aerocrewtypes.add(new AeroCrewType("1st Class Passengers",328,false,true));
		aerocrewtypes.add(new AeroCrewType("2nd Class Passengers",327,false,true));
		aerocrewtypes.add(new AeroCrewType("Steerage Passengers",326,false,true));
		aerocrewtypes.add(new AeroCrewType("Marines",326,false,true));
		aerocrewtypes.add(new AeroCrewType("Marine Battle Armor Troopers/Elementals",327,false,true));
		aerocrewtypes.add(new AeroCrewType("Bay Personnel",-1,false,false));
		aerocrewtypes.add(new AeroCrewType("Automation and Maintenance",326,true,false));

		// Each row pairs a quarter kind with its tons and id. The three quarter ids 328, 327 and
		// 326 are the same ids the crew types above carry.
		aerocrewaccomodations=new ArrayList<>();
		aerocrewaccomodations.add(new AeroCrewAccomodation("Officer Quarter",10.0,328,"Officers"));
		aerocrewaccomodations.add(new AeroCrewAccomodation("Crew Quarter",7.0,327,"Crew"));
		aerocrewaccomodations.add(new AeroCrewAccomodation("Steerage Quarter",5.0,326,"Steerage Passengers"));
		aerocrewaccomodations.add(new AeroCrewAccomodation("Cargo Space",1.0d,343,""));
		aerocrewaccomodations.add(new AeroCrewAccomodation("Seating",0.075,329,""));
		aerocrewaccomodations.add(new AeroCrewAccomodation("Bunks/Infantry bay",0.1785,345,""));
		
		// The mass slot of a bay row is tons per unit of capacity. getCargoBayMass multiplies it
		// by the requested count, and getCargoBayCapacity divides bay tons by it. For example, a
		// Fighter Bay (150.0) holding 2 fighters comes to 300 tons before rounding.
		cargobays=new ArrayList<>();
		cargobays.add(new AeroComponent("BattleMech Bay",1,150.0,"`Mech (Cubicle)",348,2,1,true,false,false,true,true,true,true,true,20000,"2470","C","D-C-C",false));
		cargobays.add(new AeroComponent("Fighter Bay",1,150.0,"Fighter (Cubicle)",349,2,1,true,false,false,true,true,true,true,true,20000,"2050","C","C-C-C",false));
		cargobays.add(new AeroComponent("Small Craft Bay",1,200.0,"Small Craft (Cubicle)",351,2,1,true,false,false,true,true,true,true,true,20000,"2050","B","B-B-B",false));
		cargobays.add(new AeroComponent("Light Vehicle (0-50t) Bay",1,50.0,"Lt.Vehicle (Cubicle)",352,2,1,true,false,false,true,true,true,true,true,10000,"ES","B","B-B-B",false));
		cargobays.add(new AeroComponent("Heavy Vehicle (0-100t) Bay",1,100.0,"Hvy. Vehicle (Cubicle)",353,2,1,true,false,false,true,true,true,true,true,10000,"ES","B","B-B-B",false));
		cargobays.add(new AeroComponent("Super-Heavy Vehicle (0-200t) Bay",1,200.0,"Super-Hvy. Vehicle",354,2,2,true,false,false,true,true,true,true,true,20000,"ES","C","C-C-C",false));
		cargobays.add(new AeroComponent("ProtoMech Bay (5 Cubicle)",1,50.0,"ProtoMech (5 Cubicle)",350,2,2,true,false,false,true,true,true,true,true,20000,"3066","D","X-X-D",false));
		cargobays.add(new AeroComponent("Dropshuttle Bay",0,11000.0,"Dropshuttle Bay",982,0,1,true,false,false,false,false,true,true,true,150000000,"2120","C","C-X-X",false));
		cargobays.add(new AeroComponent("ARTS Fighter Bay",1,187.5,"ARTS Fighter Bay",831,2,3,true,false,false,true,true,false,true,true,20000,"2470","E","X-F-F",false));
		cargobays.add(new AeroComponent("ARTS Small Craft Bay",1,250.0,"ARTS Small Craft Bay",831,2,3,true,false,false,true,true,false,true,true,20000,"2470","E","X-F-F",false));
		cargobays.add(new AeroComponent("IndustriMech Bay",1,150.0,"`Mech (Cubicle)",1406,2,1,true,false,false,true,true,true,true,true,20000,"2350","C","D-C-C",false));
		// Reference 320 is the one bay getCargoBayMass treats separately. The first unit costs 3.5
		// tons and each further unit 1 ton.
		cargobays.add(new AeroComponent("MASH Equipment",0,3.5,"MASH Equipment",320,2,2,true,false,false,true,true,true,true,true,35000,"PS","C","C-E-D",false));
		// The four Battle Armor rows share reference 347. getCargoBayComponent(347, techbase)
		// returns the first row whose tech base fits: tech base 1 reaches the fifth row (the one
		// marked Clan), and tech base 0 or 2 stops at the 4-trooper row.
		cargobays.add(new AeroComponent("Battle Armor Bay (4 troopers)",0,8.0d,"Battle Armor Bay (IS)(4 trooper)",347,0,1,true,false,false,true,true,true,true,true,15000,"3050","C","X-F-C",false));
		cargobays.add(new AeroComponent("Battle Armor Bay (5 troopers)",0,10.0d,"Battle Armor Bay (5 trooper)",347,0,1,true,false,false,true,true,true,true,true,15000,"3050","C","X-F-C",false));
		cargobays.add(new AeroComponent("Battle Armor Bay (6 troopers)",0,12.0d,"Battle Armor Bay (IS)(6 trooper)",347,0,1,true,false,false,true,true,true,true,true,15000,"3050","C","X-F-C",false));
		cargobays.add(new AeroComponent("Battle Armor Bay (5 troopers)",0,10.0d,"Battle Armor Bay (Clan)(5 trooper)",347,1,1,true,false,false,true,true,true,true,true,15000,"2868","C","X-F-C",false));
		cargobays.add(new AeroComponent("Foot Infantry Bay (28 troopers)",0,5.0d,"Foot Infantry bay (28 trooper)",209,0,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Foot Infantry Bay (25 troopers)",0,5.0d,"Foot Infantry bay (25 trooper)",209,1,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Jump Infantry Bay (21 troopers)",0,6.0d,"Jump Infantry bay (21 trooper)",211,0,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Jump Infantry Bay (20 troopers)",0,6.0d,"Jump Infantry bay (20 trooper)",211,1,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Motorized Infantry Bay (28 troopers)",0,7.0d,"Motorized Infantry bay (28 trooper)",210,0,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Motorized Infantry Bay (25 troopers)",0,7.0d,"Mororized Infantry bay (25 trooper)",210,1,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Mechanized Infantry Bay (7 troopers)",0,8.0d,"Mechanized Infantry bay (7 trooper)",212,0,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Mechanized Infantry Bay (5 troopers)",0,8.0d,"Mechanized Infantry bay (5 trooper)",212,1,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		// Cargo rows with a mass above 1.0 need more tons per unit of capacity. For example, 100
		// tons of Liquid bay hold 100 / 1.0989, about 91 units, before RoundToKilo.
		cargobays.add(new AeroComponent("Cargo Bay (Standard)",0,1.000d,"Cargo",343,2,1,true,false,false,true,true,true,true,true,0,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Cargo Bay (Liquid)",0,1.0989,"Cargo (Liquid)",158,2,1,true,false,false,true,true,true,true,true,100,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Cargo Bay (Livestock)",0,1.20482,"Cargo (Livestock)",160,2,2,true,false,false,true,true,true,true,true,2500,"PS","B","B-B-B",false));
		cargobays.add(new AeroComponent("Cargo Bay (Insulated)",0,1.14943,"Cargo (Insulated)",159,2,2,true,false,false,true,true,true,true,true,250,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Cargo Bay (Refrigerated)",0,1.14943,"Cargo (Refrigerated)",161,2,2,true,false,false,true,true,true,true,true,200,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Cargo Container",0,10.0d,"Cargo Container",342,2,2,true,false,false,true,true,true,true,true,0,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Unpressurized Repair Facilitiy",1,0.025d,"UnPress Repair Facil.",527,2,2,true,false,false,false,false,true,true,true,5000,"ES","C","C-E-D",false));
		cargobays.add(new AeroComponent("Pressurized Repair Facilitiy",1,0.075d,"Press Repair Facil.",528,2,2,true,false,false,false,false,true,true,true,10000,"ES","C","C-E-D",false));
		cargobays.add(new AeroComponent("Reinforced Repair Facilitiy",1,0.01d,"Reinforced Repair Facil.",529,2,2,true,false,false,false,false,true,true,true,30000,"3065","C","C-X-F",false));
		cargobays.add(new AeroComponent("Factory Unit",0,1.0d,"Factory Unit",1534,2,2,true,false,false,false,false,true,true,true,5000,"ES","C","C-E-D",false));
		cargobays.add(new AeroComponent("Ore Processing Unit",0,1.0d,"Ore Processing Unit",1539,2,2,true,false,false,false,false,true,true,true,5000,"ES","C","C-E-D",false));
		cargobays.add(new AeroComponent("Dragon's Breath Multi-Missile Launch System",1,125.0d,"Dragon Breath",1024,0,4,true,false,false,false,false,false,false,true,15000000,"3077","E","X-X-F",false));
		
		// ammospecs is an inherited list. These three entries give the AR-10 missile codes KW, WS
		// and B that getSpecAmmo resolves through getAmmospecToCode.
		ammospecs.add(new AmmoSpec("KW","Killer Whale",AR10_LAUNCHERS,0.02d,50000,"KW"));
		ammospecs.add(new AmmoSpec("WS","White Shark",AR10_LAUNCHERS,0.025d,40000,"WS"));
		ammospecs.add(new AmmoSpec("B","Barracuda",AR10_LAUNCHERS,0.033333d,30000,"B"));
	}
	
	/**
	 * Numeric form of one weapon's aero stats as produced by GetAeroStats. avs holds attack values
	 * for the short, medium, long and extreme brackets in that order, and rangebracket keeps the
	 * bracket text that decided how many of them were filled.
	 */
	public static class AeroStat implements Serializable {
		
		private static final long serialVersionUID = 1L;	

		public int heat;
		public double mass;
		public int crit;
		public String damage;
		public String eq_cost;
		public String eq_ammo_cost;
		public double ammo_kg_per_shot;
		public int crit_ba;
		public int crit_p;
		public Double[] avs;
		String rangebracket;
		
		public AeroStat(
				int _heat, 
				double _mass, 
				int _crit,
				String _damage,
				String _eq_cost,
				String _eq_ammo_cost,
				double _ammo_kg_per_shot,
				int _crit_ba,
				int _crit_p,
				Double[] _avs,	
				String _rangebracket)
		{
			heat = _heat;
			mass = _mass;
			crit = _crit;
			damage = _damage;
			eq_cost = _eq_cost;
			eq_ammo_cost = _eq_ammo_cost;
			ammo_kg_per_shot = _ammo_kg_per_shot;
			crit_ba = _crit_ba;
			crit_p = _crit_p;
			avs = _avs;
			rangebracket = _rangebracket;
		}
	}
	
	/**
	 * Membership test of the part id against the inherited NONWEAPON_PARTS collection.
	 */
	@Override
	public boolean IsNonWeapon(int partid) {
		return NONWEAPON_PARTS.contains(partid);
	}

	/**
	 * Maps a unit type id to its weapon arcs. Fighters, aerodyne small craft and aerodyne
	 * DropShips get wing arcs plus aft wing arcs. Spheroid, JumpShip and station types get six
	 * fore and aft arcs. Types in the 50s and 60s get eight arcs including broadsides. Any other
	 * id returns null, and calcBV2's arc branch iterates the returned list directly.
	 */
	public static List<String> getLocations(int utype) {		
		switch (utype) {
		case 20:
		case 30:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			return Arrays.asList("Nose","LW","RW","LW(A)","RW(A)","Aft");
		case 21:
		case 31:
		case 40:
		case 42:
		case 70:
			return Arrays.asList("Nose","FL","FR","AL","AR","Aft");
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
			return Arrays.asList("Nose","FL","FR","LBS","RBS","AL","AR","Aft");
		default:
			return null;
		}		
	}

	/**
	 * Fighter-like and aerodyne types have four armor facings, and every other listed type shares
	 * the six-facing list. Unknown ids return null.
	 */
	public static List<String> getArmorLocations(int utype) {		
		switch (utype) {
		case 20:
		case 30:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			return Arrays.asList("Nose","LW","RW","Aft");
		case 21:
		case 31:
		case 40:
		case 42:
		case 70:
			return Arrays.asList("Nose","FL","FR","AL","AR","Aft");
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
			return Arrays.asList("Nose","FL","FR","AL","AR","Aft");
		default:
			return null;
		}	
	}

	/**
	 * Builds the arc choices for distributing weapons. Paired codes such as L/RW or FL/R stand for
	 * both sides, and ExplodeWeaponArcs later splits them. The LAM type 13 keeps separate LW and
	 * RW arcs instead of the paired wing code.
	 */
	public static List<String> getDistroLocations(final int utype, final int variant) {
		
		List<String> locs = new ArrayList<>();
		
		switch (utype) {
		case 20:
		case 30:
			locs.addAll(Arrays.asList("Nose","L/RW","L/RW(A)","Aft"));
			break;
		case 21:
		case 31:
		case 40:
		case 42:
		case 70:
			locs.addAll(Arrays.asList("Nose","FL/R","AL/R","Aft"));
			break;
		case 10:
		case 11:
		case 12:
		case 14:
			locs.addAll(Arrays.asList("Nose","L/RW","L/RW(A)","Aft"));
			break;
		case 13:
			locs.addAll(Arrays.asList("Nose","LW","RW","Aft"));
			break;
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
			locs.addAll(Arrays.asList("Nose","FL/R","L/RBS","AL/R","Aft"));
			break;
		default:
			break;
		}
		
		// Body is appended after the switch, so an unknown type still yields the one-element list
		// [Body].
		locs.add("Body");
		return locs;
	}
	
	/**
	 * Convenience overload that unpacks a Mechtech_wpn row into the string-based overload below.
	 */
	public static AeroStat GetAeroStats(
			Mechtech_wpn w, 
			double tonnage,
			int utype,
			boolean roundup) {
		
		return AeroCommon.GetAeroStats(
				w._id, 
				w._eq_cost, 
				w._ammo_cost,
				w._crit_f,
				w._crit_sc,
				w._crit_ds,
				w._crit_js,
				w._crit_ws,
				w._crit_ss,
				w._mass, 
				w._aero_heat, 
				w._damage_aero, 
				w._rangetxt,
				tonnage, 
				utype,
				roundup
				);
	}

	/**
	 * Turns the free-text stat columns of one weapon row into an AeroStat. The crit column is
	 * chosen by unit type. Crit and mass accept a plain number or a TT form scaled by unit
	 * tonnage. Heat keeps its first value and may add a dice term. Damage yields up to four attack
	 * values, filled from short up to the weapon's range bracket. Every parse failure falls back
	 * to 0 instead of throwing.
	 */
	public static AeroStat GetAeroStats(
			int id,
			String eq_cost,
			String ammo_cost,
			String crit_f,
			String crit_sc,
			String crit_ds,
			String crit_js,
			String crit_ws,
			String crit_ss,
			String mass, 
			String heat, 
			String damage,
			String rangetext, 
			double tonnage,
			int utype,
			boolean roundup) {
		
		String crit;
		
		// Unknown types get an empty crit string, which fails the integer parse below and leaves
		// crit at 0.
		switch (utype) {
			case 20:
			case 21: crit = crit_sc; break;
			case 30:
			case 31: crit = crit_ds; break;
			case 70: crit = crit_ss; break;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14: crit = crit_f; break;
			case 40:
			case 41:
			case 42: crit = crit_js; break;
			case 50:
			case 51:
			case 52:
			case 60:
			case 61:
			case 62: crit = crit_ws; break;
		default:
			crit = "";
			break;
		}

		// avs starts as four zeros. Only the brackets up to the weapon's range are overwritten
		// near the end, so a short-range weapon keeps zeros for medium, long and extreme.
		Double[] avs = new Double [] {0.0, 0.0, 0.0, 0.0};
		// The -1 heat and crit here are placeholders. Each parse step below overwrites them, its
		// fallback included.
		AeroStat result = new AeroStat(-1, 0, -1, damage, eq_cost, ammo_cost, 0, 0, 0, avs, "Short");
		
		// Asterisks and the -C marker are stripped before parsing, and thousands commas are also
		// removed from mass, so a mass of "1,000*" parses as 1000.
		crit = crit.replace("*","").trim();
		crit = crit.replace("-C","").trim();
		mass = mass.replace("*","").replace(",", "").trim();
		heat = heat.replace("*","").trim();
		
		try {
			result.crit = Integer.parseInt(crit);
		} catch (Exception e) {
			result.crit = 0;
		}
		
		// A TT crit scales with tonnage, and its number starts three characters after the first T.
		// "TT/10" on a 50-ton unit gives ceil(50 / 10) = 5. Integer.parseInt above already failed
		// on such text and set 0, so this branch supplies the real value.
		if (crit.contains("TT")){
			try {
				result.crit = (int) Math.ceil(tonnage / Double.parseDouble(crit.substring(crit.indexOf("TT")+ 3)));
			} catch (Exception e) {
				result.crit = 0;
			}
		}
		
		try {
			result.mass = Double.parseDouble(mass);
		} catch (Exception e) {
			result.mass = 0;
		}
		
		// Mass uses the same TT layout but rounds with the inherited ceil helper according to
		// roundup, rather than with Math.ceil.
		if (mass.contains("TT")){
			try {
				int massTt = mass.indexOf("TT") + 3;
				double value = tonnage / Double.parseDouble(mass.substring(massTt));
				value = ceil(value, roundup);
				result.mass = value;
			} catch (Exception e) {
				result.mass = 0;
			}
		}
		
		if (heat.indexOf("/") > -1) {
			//use first number
			heat = heat.substring(0, heat.indexOf("/") );
		}
		
		// Launchers listed in AR10_LAUNCHERS report 20 heat. The override replaces the string
		// before the + suffix handling, so any dice term in the stored value no longer applies.
		if (Arrays.asList(AR10_LAUNCHERS).contains(id)) {
			heat = "20";
		}
		
		// A suffix of the form +NdM adds N × M to the base heat. For "5+2d6" the base is 5 and the
		// added term is 2 × 6 = 12, giving 17. A + suffix without a d, or with non-numeric parts,
		// is dropped and adds nothing.
		int heatadd_transition = 0;
		if (heat.indexOf("+") > -1) {
			//drop suffix, handle it
			String plus = heat.substring(heat.indexOf("+") + 1).toLowerCase();
			heat = heat.substring(0, heat.indexOf("+") );
			
			if (plus.indexOf("d") > -1) {
				String p1 = plus.substring(0, plus.indexOf("d") );
				String p2 = plus.substring(plus.indexOf("d") + 1);
				try {
					int pp1 = Integer.parseInt(p1);
					int pp2 = Integer.parseInt(p2);						
					heatadd_transition = pp2*pp1;
				} catch (Exception e) {
					heatadd_transition = 0;
				}					
			}
		}
		
		// Everything except digits and dots is removed before Integer.parseInt. Text that leaves
		// nothing parseable gives heat 0.
		String regex = "[^\\d.]";
		String heatvaldig = heat.replaceAll(regex, "");
		try {
			result.heat = Integer.parseInt(heatvaldig) + heatadd_transition;
		} catch (Exception e) {
			result.heat = 0;
		}
		
		//special case: mass scales with tonnage
		if (id == 811) {
			result.crit = 1;
			result.mass = RoundToHalfUp(tonnage*0.10, roundup) + 0.5;
		}
		
		//range bracket for aero
		String rb;
    	// The bracket name is the text after the first "(" in the range text, with ")", -C and *
    	// removed, so "6/12/18 (Long)" gives Long. Without a parenthesis the bracket is None,
    	// which matches no case below and leaves all four attack values at zero.
    	if (rangetext.contains("(")) {
    		rb = rangetext.substring(rangetext.indexOf("(")+1).replace(")","").replace("-C","").replace("*", "");
    	}else {
    		rb = "None";
    	}
		
    	// A -C marker in the damage text multiplies the single value by 10. The per-bracket values
    	// split from a slash list below are parsed directly and do not take this factor.
    	double multi;
    	if (damage.contains("-C")) {
    		multi = 10.0;
    	}else {
    		multi = 1.0;
    	}
    	
    	String regex1 = "[^\\d.]";
		// seg1 keeps every digit and dot of the whole damage text. For a slash list the split
		// below replaces the values, so the joined digits matter only when no slash is present.
		String seg1 = damage.replaceAll(regex1, "");
		double dmg1 ;
		try {
			dmg1 = multi * Double.parseDouble(seg1);
		}catch (Exception e) {
			dmg1 = 0.0;
		}
		
		// Artillery ids get a fixed damage by family and are forced to the Extreme bracket, so all
		// four attack values are filled. If an id sits in several family lists, the last matching
		// assignment wins.
		if (Arrays.asList(ARTILLERY_WEAPONS).contains(id) ) {
			//fixed artillery damage
			if (Arrays.asList(ARROWIV_ARTILLERY).contains(id) ) {
				dmg1 = 20.0;
			}
			if (Arrays.asList(THUMPER_ARTILLERY).contains(id) ) {
				dmg1 = 5.0;
			}
			if (Arrays.asList(SNIPER_ARTILLERY).contains(id) ) {
				dmg1 = 10.0;
			}
			if (Arrays.asList(LONG_TOM_ARTILLERY).contains(id) ) {
				dmg1 = 20.0;
			}
			
			rb = "Extreme";
		}
    	
		// All four brackets start from the single damage value, and a slash list then overwrites
		// them in order.
		Double[] values = new Double[]{dmg1, dmg1, dmg1, dmg1};
		
    	// "5/4/3/2" splits into 5, 4, 3 and 2 for short to extreme, and an unparsable part becomes
    	// 0.0. Asterisks are removed first, then slashes are swapped for a marker string and split
    	// on it.
    	if (damage.contains("/")) {
    		String[] ds = damage.replace("*","").replace("/", "XPX").split("XPX");
    		int cnt = 0;
    		for (String part : ds) {
    			try {
    				values[cnt] = Double.parseDouble(part);
    			} catch (Exception e) {
    				values[cnt] = 0.0;
    			}
    			cnt++;
    		}
    	}
    	
    	result.rangebracket = rb;
    	
    	// Only the first three letters pick the case, and rb must be longer than three characters.
    	// A bare "Ext" or "Med" therefore matches nothing and leaves every attack value at zero.
    	if (rb.length() > 3) {
    		switch (rb.substring(0, 3)) {
			case "Ext":
				//extreme;long;med;short range brackets			
				avs[3] = values[3];
			case "Lon":
				//long;med;short range brackets
				avs[2] = values[2];
			case "Med":
				//med;short range brackets
				avs[1] = values[1];
			case "Sho":
				//short range bracket
				avs[0] = values[0];
				break;
			
			default:
				break;
			}
    	}
    	
    	result.avs = avs;
		return result;
	}
	
	/**
	 * Returns the config names whose rules_level is at or below the given level, in table order.
	 * Level 1 yields the seven level-1 rows from Conventional Fighter through Spheroid DropShip
	 * and skips the LAM row.
	 */
	public List<String> getAeroConfigs(int rules_level) {
		List<String> result = new ArrayList<>();
		for (AeroConfig l : aeroconfigs) {
			if (l.rules_level <= rules_level) {
				result.add(l.name);
			}
		}
		return result;
	}
	
	/**
	 * Same filter as getAeroConfigs, returning the row objects instead of their names.
	 */
	public List<AeroConfig> getAeroConfigObjects(int rules_level) {
		List<AeroConfig> result = new ArrayList<>();
		for (AeroConfig l : aeroconfigs) {
			if (l.rules_level <= rules_level) {
				result.add(l);
			}
		}
		return result;
	}
	
	/**
	 * Exact, case-sensitive name match. Returns null when none matches, so callers check before
	 * reading fields.
	 */
	public AeroConfig getAeroConfig(String name) {
    	for (AeroConfig s : aeroconfigs) {
    		if (name.equals(s.name)) {
    			return s;
    		}
    	}  
    	return null;
    }
	
	/**
	 * Returns the configcode of the first row whose id equals utype. Ids without a row fall back
	 * to "ws".
	 */
	public String getConfigCodeToUtype(int utype) {
		for (AeroConfig t : aeroconfigs) {
			if (utype == t.id) {
				return t.configcode;
			}
		}
		return "ws";
	}
	
	/**
	 * Returns {stdminmass, stdmaxmass, sheavymaxmass, increment} for the named config. An unknown
	 * name keeps the defaults {5, 2500000, 2500000, 5}; "Aerodyne DropShip" gives {200, 35000,
	 * 35000, 100}.
	 */
	@Override
	public Integer[] getMaxTonnageToConfig(String config) {
    	Integer[] vals = new Integer[4];
    	vals[0] = 5;
    	vals[1] = 2500000;
    	vals[2] = 2500000;
    	vals[3] = 5;    	
    	
    	for (AeroConfig s : aeroconfigs) {
    		if (config.equals(s.name)) {
    			vals[0] = s.stdminmass;
        		vals[1] = s.stdmaxmass;
        		vals[2] = s.sheavymaxmass;
        		vals[3] = s.increment;
    			break;
    		}
    	}    	
    	return vals;
    }
	
	/**
	 * Unlike GetAeroStats, JumpShip, station and warship-class types fall back to the DropShip
	 * crit column when their own column is empty, and unlisted types read the DropShip column
	 * directly. Those columns must be non-null, because length() is called on them.
	 */
	public static String getCrit(Mechtech_wpn w, int utype) {
		switch (utype) {
			case 20:
			case 21: return w._crit_sc;
			case 30:
			case 31: return w._crit_ds;
			case 40:
			case 42:
				if (w._crit_js.length() > 0) return w._crit_js; else return w._crit_ds;
			case 70:
				if (w._crit_ss.length() > 0) return w._crit_ss; else return w._crit_ds;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14: return w._crit_f;
			case 50:
			case 51:
			case 52:
				if (w._crit_ws.length() > 0) return w._crit_ws; else return w._crit_ds;
			case 60:
			case 61:
			case 62:
				if (w._crit_ws.length() > 0) return w._crit_ws; else return w._crit_ds;
		default:
			return w._crit_ds;
		}
	}
	
	/**
	 * Same selection as the Mechtech_wpn overload, read from the AeroWeapon's own crit columns.
	 */
	public static String getCrit(AeroWeapon w, int utype) {
		switch (utype) {
			case 20:
			case 21: return w.crit_sc;
			case 30:
			case 31: return w.crit_ds;
			case 40:
			case 42:
				if (w.crit_js.length() > 0) return w.crit_js; else return w.crit_ds;
			case 70:
				if (w.crit_ss.length() > 0) return w.crit_ss; else return w.crit_ds;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14: return w.crit_f;
			case 50:
			case 51:
			case 52:
				if (w.crit_ws.length() > 0) return w.crit_ws; else return w.crit_ds;
			case 60:
			case 61:
			case 62:
				if (w.crit_ws.length() > 0) return w.crit_ws; else return w.crit_ds;
		default:
			return w.crit_ds;
		}
	}
	
	/**
	 * Finds the parameter row by armor reference id and exact tech base, then asks it for the
	 * values of unit type `type` at mass `value`: {v, v / 16, 1 / v}. With no matching row the
	 * defaults {16, 1, 0.0625} follow the same pattern for v = 16.
	 */
	public Double[] getAeroArmorParams(int type, double value, int referenceid, int techbase) {
		for (AeroArmorParam p : aeroarmorparams) {
			if (p.reference_id == referenceid && p.techbase == techbase) {
				return p.getValue(type, value); 
			}
		}
		//defaults
		return new Double[] {16.0, 1.0, 0.0625};
	}
	
	/**
	 * Keeps armor names whose tech base matches (or either side is 2), whose rules level is at or
	 * below the limit, and that getComponentAvailable allows for the unit type. When techbase is
	 * 2, same-named rows for both tech bases pass together, so a name can appear twice.
	 */
	public List<String> getArmortypes(int techbase, int ruleslevel, int utype) {
		List<String> result = new ArrayList<>();
		for (AeroComponent a : armortypes) {
			if ( 
					((a.techbase == techbase) || ((a.techbase == 2) || techbase == 2))
					&& (a.ruleslevel <= ruleslevel)
					&& a.getComponentAvailable(utype) ) {
				result.add(a.name);
			}
		}
		return result;
	}
	
	@Override
	public int getArmortype(String code) {
		code = code.trim();
		int result = 0;
		int bestlen = -1;
		// The longest code that appears anywhere inside the input wins, and among equally long
		// codes the last entry wins. If nothing matches, the result is 0, the same as a match on
		// the first entry.
		for (int i = 0; i < armortypes.size(); i++) {
			// For example, "Heavy Ferro-Aluminum" contains both Ferro-Aluminum (14 characters) and
			// Heavy Ferro-Aluminum (20), so row 4 wins. Plain "Ferro-Aluminum" ties rows 1 and 2
			// and returns row 2.
			String c = armortypes.get(i).code;
			if (code.contains(c) && c.length() >= bestlen) {
				result = i;
				bestlen = c.length();
			}
		}
		return result;
	}
	
	/**
	 * Normalizes the code with NormalizeMixed from the editor fragment, then returns the first row
	 * with an equal code whose tech base is 2 or equals techbase, or null. Unlike getArmortype
	 * this is an exact match, not a substring search.
	 */
	public AeroComponent getArmortypeComponent(String code, int techbase) {
		AeroComponent c;
		code = AeroEditorBattletechFragment.NormalizeMixed(code);
		for (AeroComponent a : armortypes) {
			if (a.code.equals(code) && ((a.techbase == 2) || (a.techbase == techbase))) {
				c = a;
				return c;
			}
		}		
		return null;
	}
	
	/**
	 * Exact name-to-code lookup. Unknown names give an empty string, and ArmortypeToName below is
	 * the reverse lookup.
	 */
	@Override
	public String ArmortypeToCode(String label) {
		label = label.trim();
		for (AeroComponent a : armortypes) {
			if (a.name.equals(label)) {
				return a.code;
			}
		}
		return "";
	}
	
	@Override
	public String ArmortypeToName(String code) {
		code = code.trim();
		for (AeroComponent a : armortypes) {
			if (a.code.equals(code) ) {
				return a.name;
			}
		}
		return "";
	}
	
	/**
	 * Same tech base, rules level and unit type filter as getArmortypes, applied to the heat sink
	 * rows.
	 */
	public List<String> getHeatsinktypes(int techbase, int ruleslevel, int utype) {
		List<String> result = new ArrayList<>();
		for (AeroComponent a : heatsinktypes) {
			if ( 
					((a.techbase == techbase) || ((a.techbase == 2) || techbase == 2))
					&& (a.ruleslevel <= ruleslevel)
					&& a.getComponentAvailable(utype) ) {
				result.add(a.name);
			}
		}
		return result;
	}
	
	@Override
	public String HeatsinktypeToCode(String label) {
		label = label.trim();
		for (AeroComponent  a : heatsinktypes) {
			if (a.name.equals(label)) {
				return a.code;
			}
		}
		return "";
	}
	
	@Override
	public String HeatsinktypeToName(String code) {
		code = code.trim();
		for (AeroComponent a : heatsinktypes) {
			if (a.code.equals(code) ) {
				return a.name;
			}
		}
		return "";
	}
	
	/**
	 * Accepts either a code or a display name: codes are tried first, then names. In this table
	 * every heat sink's code equals its name, so the first loop already decides.
	 */
	public AeroComponent getHeatsinkComponent(String code) {
		AeroComponent c;
		code = code.trim();
		for (AeroComponent a : heatsinktypes) {
			if (a.code.equals(code)) {
				c = a;
				return c;
			}
		}
		for (AeroComponent a : heatsinktypes) {
			if (a.name.equals(code)) {
				c = a;
				return c;
			}
		}
		return null;
	}
	
	/**
	 * Same filter as the other list builders. Which drives appear depends on the JumpShip and
	 * WarShip flags described at the table.
	 */
	public List<String> getKFDrivetypes(int techbase, int ruleslevel, int utype) {
		List<String> result = new ArrayList<>();
		for (AeroComponent a : kfdrivetypes) {
			if ( 
					((a.techbase == techbase) || ((a.techbase == 2) || techbase == 2))
					&& (a.ruleslevel <= ruleslevel)
					&& a.getComponentAvailable(utype) ) {
				result.add(a.name);
			}
		}
		return result;
	}
	
	public String KFDrivetypeToCode(String label) {
		label = label.trim();
		for (AeroComponent  a : kfdrivetypes) {
			if (a.name.equals(label)) {
				return a.code;
			}
		}
		return "";
	}
	
	public String KFDrivetypeToName(String code) {
		code = code.trim();
		for (AeroComponent a : kfdrivetypes) {
			if (a.code.equals(code) ) {
				return a.name;
			}
		}
		return "";
	}
	
	/**
	 * Exact code match. The drive codes are the long display strings, so callers must pass the
	 * stored code, not the short name.
	 */
	public AeroComponent getKFDrivetype(String code) {
		AeroComponent c;
		code = code.trim();
		for (AeroComponent a : kfdrivetypes) {
			if (a.code.equals(code)) {
				c = a;
				return c;
			}
		}
		return null;
	}
	
	/**
	 * Every sail row has the omni, JumpShip and WarShip flags set and the others cleared, so types
	 * 40, 42 and the warship-class ids list all four, subject to rules level.
	 */
	public List<String> getJumpSailtypes(int techbase, int ruleslevel, int utype) {
		List<String> result = new ArrayList<>();
		for (AeroComponent a : jumpsailtypes) {
			if ( 
					((a.techbase == techbase) || ((a.techbase == 2) || techbase == 2))
					&& (a.ruleslevel <= ruleslevel)
					&& a.getComponentAvailable(utype) ) {
				result.add(a.name);
			}
		}
		return result;
	}
	
	public String JumpSailtypeToCode(String label) {
		label = label.trim();
		for (AeroComponent  a : jumpsailtypes) {
			if (a.name.equals(label)) {
				return a.code;
			}
		}
		return "";
	}

    /**
     * Code-to-name lookup for sails; an unknown code gives an empty string.
     */
    public String JumpSailtypeToName(String code){
        code = code.trim();
        for (AeroComponent jumpsailtype : this.jumpsailtypes) {
            if (jumpsailtype.code.equals(code)) return jumpsailtype.name;
        }
        return "";
    }

    /**
     * Returns the first sail row with an equal code, or null. CalculateCost checks for null before
     * reading its ratings.
     */
    public AeroComponent getJumpSailtype(String code) {
        code = code.trim();
        for (AeroComponent jumpsailtype : this.jumpsailtypes) {
            if (jumpsailtype.code.equals(code)) return jumpsailtype;
        }
        return null;
    }

    /**
     * Filters the inherited lrmfcstype components by tech base (exact, or either side 2) and by
     * rules level only; no unit type filter is applied.
     */
    public List<String> getLrmfcstypes(int techbase, int ruleslevel) {
        List<String> ret = new ArrayList<String>();
        for (MechComponent lrmfcstype1 : this.lrmfcstype) {
            if ((!(lrmfcstype1.techbase == techbase || lrmfcstype1.techbase == 2 || techbase == 2))
                    || !(lrmfcstype1.ruleslevel <= ruleslevel))
                continue ;

            ret.add(lrmfcstype1.name);
        }
        return ret;
    }

    /**
     * The same rule as getLrmfcstypes, written with the negations distributed: a row is skipped
     * when neither tech base matches and neither is 2, or when its rules level is too high.
     */
    public List<String> getMrmfcstypes(int techbase, int ruleslevel) {
        List<String> ret = new ArrayList<String>();

         for (MechComponent mechComponent : this.mrmfcstype) {
            if ((mechComponent.techbase != techbase && mechComponent.techbase != 2 && techbase != 2)
                    || mechComponent.ruleslevel > ruleslevel)
                continue ;

            ret.add(mechComponent.name);
        }
        return ret;
    }
    /**
     * Same techbase and ruleslevel rule as the fire-control lists, and the component must also be
     * available for utype.
     */
    public List<String>getEnginetypes(int techbase, int ruleslevel,int utype ) {
            List<String> ret = new ArrayList<String>();
            for (AeroComponent enginetype : this.enginetypes) {
                if ((!(enginetype.techbase == techbase || enginetype.techbase == 2 || techbase == 2))
                        || !(enginetype.ruleslevel <= ruleslevel)
                        || !(enginetype.getComponentAvailable(utype)))
                    continue ;

                ret.add(enginetype.name);
            }
            return ret;
        }

        /**
         * Name-to-code lookup on the engine rows; an unknown name gives an empty string.
         */
        @Override
        public String EnginetypeToCode(String name){
            name = name.trim();
            for (AeroComponent enginetype : this.enginetypes) {
                if (enginetype.name.equals(name)) return enginetype.code;
            }
            return "";
        }
        /**
         * Despite its parameter name, this compares against the code column and returns the
         * display name.
         */
        @Override
        public String EnginetypeToName(String name){
            name = name.trim();
            for (AeroComponent enginetype : this.enginetypes) {
                if (enginetype.code.equals(name)) return enginetype.name;
            }
            return "";
        }
        /**
         * Exact code match. The first row wins, which matters for codes such as XL Fusion that
         * appear twice.
         */
        public AeroComponent getEngineComponent(String name) {
        name = name.trim();
        for (AeroComponent enginetype : this.enginetypes) {
            if (enginetype.code.equals(name)) return enginetype;
        }
        return null;
    }

    /**
     * Derives {heat, space, has-sink flag} from keywords in the engine name. It starts from heat
     * 10 (0 for No Engine) and space 0. XL adds 1 or 2 space depending on tech base, XXL adds 2 or
     * 4, Light and Large add 1 each, and Compact subtracts 1. Fission sets heat 5, Fuel Cell sets
     * heat 1 without a sink, and I.C.E sets heat 0 without a sink; later checks override earlier
     * heat. For example, Large-XXL Fusion with tech base 1 gives {10, 3, 1}.
     */
    public static Integer[] getEngineSinksandSpace(final  String name,
                                                   int techbase) {
        boolean no_engine = name.contains("No Engine");
        boolean have_sink = !no_engine;
        int heat = no_engine
                    ? 0
                    : 10;
        int space = 0;
        if(name.contains("XL") && !name.contains("XXL"))
        {
            heat = 10;
            if(techbase == 1){
                space += 1;
            }else{
                space += 2;
            }
        }if(name.contains("XXL"))
        {
            if(techbase ==1){
                space += 2;
            }else{
                space += 4;
            }
            heat = 10;
        }
        if(name.contains("Light")){
            space += 1;
            heat = 10;
        }
        if(name.contains("Compact")){
            space -= 1;
        }

        if(name.contains("Large")){
            space += 1;
            heat = 10;
        }
        if(name.contains("Fission")){
            heat = 5;
        }
        if(name.contains("Fuel Cell")){
            have_sink = false;
            heat = 1;
        }
        if(name.contains("I.C.E")){
            have_sink = false;
            heat = 0;
        }


        return new Integer[] {heat,space,(have_sink)? 1 : 0};
    }
    /**
     * Same tech base, rules level and unit type filter as the other list builders, applied to
     * cockpit rows.
     */
    public List<String> getCockpits(int techbase, int ruleslevel ,int utype)
    {
        List<String> ret = new ArrayList<String>();
        for (AeroComponent cockpit : this.cockpits) {
            if ((!(cockpit.techbase == techbase || cockpit.techbase == 2 || techbase == 2))
                    || !(cockpit.ruleslevel <= ruleslevel)
                    || !(cockpit.getComponentAvailable(utype)))
                continue;

            ret.add(cockpit.name);
        }
        return ret;
    }

    @Override
    public String CockpitToName(String name) {
        name = name.trim();
        for (AeroComponent cockpit : this.cockpits) {
            if (cockpit.code.equals(name)) return cockpit.name;
        }
        return "";
    }

    @Override
    public String CockpitToCode(String name) {
        name = name.trim();
        for (AeroComponent cockpit  : this.cockpits) {
            if (cockpit.name.equals(name)) return cockpit.code;
        }
        return "";
    }

    /**
     * Returns the index of the last cockpit row whose code occurs anywhere in the text, or 0.
     * "Primitive Cockpit" contains both Cockpit (row 0) and Primitive Cockpit (row 4), so it
     * returns 4.
     */
    @Override
    public int getCockpit(String cockpit) {
        int ret =0;
        for (int i = 0; i < this.cockpits.size(); i++) {
            if (cockpit.contains(this.cockpits.get(i).code)) {
                ret = i;
            }
        }
        return ret;
    }

    /**
     * Exact code match, with the argument on the left. A null name therefore throws rather than
     * returning null.
     */
    public AeroComponent getCockpitComponent(String name) {
        for (AeroComponent cockpitType : this.cockpits) {
            if (name.equals(cockpitType.code)) return cockpitType;
        }
        return null;
    }
    /**
     * Matches the row's reference id. Rows with -1 or -2 are never returned for a positive
     * equipment id.
     */
    public AeroComponent getCockpitComponentByWpnId(int wpnid) {
        for (AeroComponent cockpitType : this.cockpits) {
            if (wpnid == cockpitType.referenceid) return  cockpitType;
        }
        return null;
    }

    /**
     * An exact name returns at once. Otherwise each row scores 10 if its name contains the
     * argument and 5 if its id matches, and only a strictly higher score replaces the best, so
     * earlier rows win ties. For "Passengers" with id 327: Crew scores 5, 1st Class 10, and 2nd
     * Class 15, so 2nd Class Passengers is returned. With no positive score, row 0 (Officers)
     * comes back.
     */
    public AeroCrewType getAeroCrewType(String crewname, int mechtech_wpn_id) {
        int ret = 0;int score,best = 0;
        for (int i = 0; i < this.aerocrewtypes.size(); i++) {
            if (crewname.equals(this.aerocrewtypes.get(i).crewname)) {
                return this.aerocrewtypes.get(i);
            }
            score = (this.aerocrewtypes.get(i).crewname.contains(crewname) ? 10:0)+((this.aerocrewtypes.get(i).mechtech_wpn_id == mechtech_wpn_id) ? 5 : 0);
            if (score > best) {
                best = score;
                ret = i;
            }
        }
        return this.aerocrewtypes.get(ret);
    }
    /**
     * Lists only the crew kinds with manualadd set, in table order; Bay Personnel and Automation
     * and Maintenance are left out.
     */
    public List<String> getAeroCrewTypes() {
        List<String> ret = new ArrayList<String>();
        for (AeroCrewType crewtype : this.aerocrewtypes) {
            if (crewtype.manualadd) {
                ret.add(crewtype.crewname);
            }
        }
        return ret;
    }
    /**
     * Lists every accommodation name in table order, with no filter.
     */
    public List<String> getAeroCrewAccomodations() {
        List<String> ret = new ArrayList<String>();
        for (AeroCrewAccomodation accomodation : this.aerocrewaccomodations) {
            ret.add(accomodation.accomodation);
        }
        return ret;
    }

    public AeroCrewType getAeroCrewType(String crewname) {
        for (AeroCrewType ct : this.aerocrewtypes) {
            if (ct.crewname.equals(crewname)) return ct;
        }
        return null;
    }
    /**
     * Returns the first quarter with the given id, or null. Cargo Space, Seating and Bunks have
     * their own ids, apart from the three crew quarter ids.
     */
    public AeroCrewAccomodation getAeroAccomodation(int mechtech_wpn_id) {
        for (AeroCrewAccomodation ctype : this.aerocrewaccomodations) {
            if (ctype.mechtech_wpn_id == mechtech_wpn_id) {
                return ctype;
            }
        }
        return null;
    }

    /**
     * The reference comparison comes first. equals is only called on a non-null name, so a null
     * name matches only a row whose accommodation is also null.
     */
    public AeroCrewAccomodation getAeroAccomodation(String accomodation_name){
        for (AeroCrewAccomodation aerocrewaccomodation : this.aerocrewaccomodations) {
            if (aerocrewaccomodation.accomodation == accomodation_name
                    || (accomodation_name != null && accomodation_name.equals(aerocrewaccomodation.accomodation))) {
                return aerocrewaccomodation;
            }
        }
        return null;
    }

    /**
     * Same filter as the name lists, but returns the component rows themselves so callers can read
     * mass and cost.
     */
    public List<AeroComponent> getCargoBays(int techbase, int ruleslevel ,int utype) {
        List<AeroComponent> ret = new ArrayList<AeroComponent>();
        for (AeroComponent cargobay : this.cargobays) {
            if ((!(cargobay.techbase == techbase || cargobay.techbase == 2 || techbase == 2))
                    || !(cargobay.ruleslevel <= ruleslevel)
                    || !(cargobay.getComponentAvailable(utype)))
                continue;

            ret.add(cargobay);
        }
        return ret;
    }
    public String CargoBayToName(String name) {
        name = name.trim();
        for (AeroComponent cargobay : this.cargobays) {
            if (cargobay.code.equals(name)) return cargobay.name;
        }
        return "";
    }

    public String CargoBayToCode(String name) {
        name = name.trim();
        for (AeroComponent cargobay  : this.cargobays) {
            if (cargobay.name.equals(name)) return cargobay.code;
        }
        return "";
    }
    /**
     * Returns the last row whose code occurs in the text, or 0. "Cargo (Liquid)" contains both
     * Cargo (row 24) and Cargo (Liquid) (row 25), so it returns 25.
     */
    public int getCargoBay(String cargobay) {
        int ret = 0;
        for (int i = 0; i < this.cargobays.size(); i++) {
            if (cargobay.contains(this.cargobays.get(i).code)) {
                ret = i;
            }
        }
        return ret;
    }
    /**
     * Matches the display name exactly; null when none.
     */
    public AeroComponent getCargoBayComponent(String string){
        for (AeroComponent cockpit : this.cargobays) {
            if (string.equals(cockpit.name)) return cockpit;
        }
        return null;
    }
    /**
     * The first row with the given reference id whose tech base fits (equal, or either side 2)
     * wins, so the row order decides between the tech base variants of a bay.
     */
    public AeroComponent getCargoBayComponent(int referenceid,int techbase){
        for (AeroComponent cargobay : this.cargobays) {
            if((cargobay.referenceid == referenceid)
                && (techbase==cargobay.techbase
                || techbase == 2
                || cargobay.techbase == 2)
            ) return cargobay;
        }
        return null;
    }

    /**
     * Returns 1 for bays counted by capacity (cargo of any kind except containers, repair
     * facilities, factory and processing units) and 0 for all others.
     */
    public static int getCargoBayRowtype(String name) {
        return (((name.contains("Cargo")) && !name.contains("Container"))
                || (name.contains("Repair"))
                || (name.contains("Factory"))
                || (name.contains("Processing"))
            ? 1
            : 0);
    }

    /**
     * Returns the location to use, or an error text starting with "error:". A part listed in
     * BODY_ONLY_PARTS, by its mechtech equipment id, is forced to Body. Any other part asking for
     * Body must be in BODY_AND_LOCATION_PARTS, by its own id.
     */
    public String CheckEquipmentLocation(Mechtech_wpn mechtech_wpn,
                                         AeroStat aeroStat,
                                         String result,
                                         AeroDetail aero) {
        String id = "";
        if (!Arrays.asList(BODY_ONLY_PARTS).contains(mechtech_wpn.get_mechtech_eq_id())) {
            if (result.equals("Body") && !Arrays.asList(BODY_AND_LOCATION_PARTS).contains(mechtech_wpn.get_id())) {
                return "error:This equipment needs it's own location, body-mounting is not allowed.";
            }
        } else {
            id = "Body";
        }
        // This check runs last. For id 318 a location without Nose replaces any earlier result
        // with the error text, and a location with Nose keeps whatever result came before.
        if (mechtech_wpn.get_id() == 318) {
            if (!result.contains("Nose")) id = "error:Look-Down Radar(TechManual) must be placed in the unit's Nose location.";
        }
        return (!id.isEmpty() ? id : result);
    }

    /**
     * Three-argument form with the same tech base and rules level filter as the two-argument
     * getLrmfcstypes.
     */
    public List<String> getLrmfcstypes(int techbase, int ruleslevel,int utype) {
        List<String> ret = new ArrayList<String>();
        for (MechComponent lrm : this.lrmfcstype) {
            if ((!(lrm.techbase == techbase || lrm.techbase == 2 || techbase == 2))
                    || !(lrm.ruleslevel <= ruleslevel))
                continue ;

            ret.add(lrm.name);
        }
        return ret;
    }

    public List<String> getMrmfcstypes(int techbase, int ruleslevel,int utype) {
        List<String> ret = new ArrayList<String>();

        for (MechComponent mechComponent : this.mrmfcstype) {
            if ((!(mechComponent.techbase == techbase || mechComponent.techbase == 2 || techbase == 2))
                    || !(mechComponent.ruleslevel <= ruleslevel))
                continue ;

            ret.add(mechComponent.name);
        }
        return ret;
    }

    /**
     * Returns three factors by year tier for the given unit type, and zeros for any unlisted
     * type. The tier bounds mix <= and <. For type 30, for example, 2300 falls in the <= 2350 tier
     * and 2150 in the first.
     */
    public static Double[] getEngineFactors(int year, int utype) {
        switch (utype) {
            case 20:
            case 21:
                // Nested conditionals take the first tier whose bound holds. For type 20 a year of
                // 2300 fails the < 2300 tier and lands in the < 2400 tier, {0.091, 1.5, 0.00975}.
                return ((year <= 2150)
                        ? new Double[] { 0.143, 2.2, 0.01575 }
                        : (year <= 2200)
                        ? new Double[] { 0.1235, 1.9, 0.01425 }
                        : (year <= 2250)
                            ? new Double[] { 0.1105, 1.7, 0.01275 }
                            : (year < 2300)
                                ? new Double[] { 0.0975, 1.5, 0.01125 }
                                : (year < 2400)
                                    ? new Double[] { 0.091, 1.5, 0.00975 }
                                    : (year < 2500)
                                        ? new Double[] { 0.078, 1.2, 0.00825 }
                                        : new Double[] { 0.065, 1.0, 0.0075 });
            case 30:
            case 31:
                return ((year <= 2150)
                        ? new Double[]{0.13, 2.0, 0.015}
                        : (year <= 2200)
                                ? new Double[]{0.117, 1.8, 0.0135}
                                : (year <= 2250)
                            ? new Double[]{0.104, 1.6, 0.012}
                            : (year < 2300)
                                    ? new Double[]{0.091, 1.4, 0.0105}
                                    : (year <= 2350)
                                        ? new Double[]{0.0845, 1.3, 0.00975}
                                        : (year < 2500)
                                        ? new Double[]{0.0715, 1.1, 0.009}
                                        : new Double[]{0.065, 1.0, 0.0075}
                    );
            case 40:
            case 42:
            case 50:
            case 51:
            case 52:
            case 60:
            case 61:
            case 62:
            case 70:
                // Capital types use one table that stops changing at 2300: any year from 2300 on
                // gives {0.06, 1.0, 0.0025}.
                return ((year <= 2150)
                        ? new Double[]{0.12, 2.0, 0.00625}
                        : (year <= 2200)
                                ? new Double[]{0.102, 1.7, 0.005}
                                : (year <= 2250)
                                    ? new Double[]{0.084, 1.4, 0.0035}
                                    : (year < 2300)
                                        ? new Double[]{0.066, 1.1, 0.00275}
                                        : new Double[]{0.06, 1.0, 0.0025}
                );
        }
        return new Double[]{0.0, 0.0, 0.0};
    }

    /**
     * Weights under 10 give six zeros. Unlisted unit types at 10 or more get {0.05, 0.05, 0, 0,
     * 0, 0}.
     */
    public static Double[] getSRCSMassFactor(int utype, double mass) {
        // The six factors are returned as listed. A type-30 DropShip of 10 tons or more gets
        // {0.07, 0.04, 0.08, 0.02, 0.04, 0.04}.
        Double[] ret = new Double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
        if (!(mass < 10)) {
            ret = new Double[] { 0.05, 0.05, 0.0, 0.0, 0.0, 0.0 };
            switch (utype) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    ret = new Double[] { 0.05, 0.0, 0.0, 0.02, 0.0, 0.0 };
                    break;
                case 20:
                case 21:
                    ret = new Double[] { 0.05, 0.05, 0.06, 0.02, 0.02, 0.02 };
                    break;
                case 30:
                case 31:
                    ret = new Double[] { 0.07, 0.04, 0.08, 0.02, 0.04, 0.04 };
                    break;
                case 40:
                case 42:
                    ret = new Double[] { 0.1, 0.0, 0.0, 0.02, 0.0, 0.0 };
                    break;
                case 50:
                case 51:
                case 52:
                case 60:
                case 61:
                case 62:
                    ret = new Double[] { 0.0, 0.06, 0.12, 0.02, 0.04, 0.04 };
                    break;
                case 70:
                    ret = new Double[] { 0.07, 0.08, 0.1, 0.02, 0.04, 0.04 };
                    break;
            }
        }return ret;
    }

    /**
     * Crew count grows with weight in steps. For example, type 30, not civilian, at 12000 gives
     * 4 + ceil(2.4) = 7. Unlisted types give 1.
     */
    public static int getBaseCrewMin(int utype,
                                     boolean civilian,
                                     double mass) {
        switch (utype) {
            case 20:
            case 21:
                return 3;
            case 30:
            case 31:
                return (civilian)
                        ? 3 + (int) Math.ceil(mass / 5000.0)
                        : 4 + (int) Math.ceil(mass / 5000.0);
            // Small craft ignore mass and the civilian flag. JumpShips add the ceiling of mass /
            // 20000, so 100000 tons gives 6 + 5 = 11, and warship-class types and stations start
            // at 45.
            case 40:
            case 42:
                return 6 + (int) Math.ceil(mass / 20000.0);

            case 50:
            case 51:
            case 52:
            case 60:
            case 61:
            case 62:
            case 70:
                return 45 + (int) Math.ceil(mass / 5000.0);

            default:
                return 1;
        }
    }

    /**
     * Returns {tons, days}. Daily use is 0.005 per cockpit crew, 0.05 per non-crew and 0.1 per
     * troop. With tons > 0, tons round up to a quarter and days = tons / use. For example, 2 crew
     * and 1.1 tons give 1.25 tons and 125 days. The three counts must not all be zero on this
     * path, or the divisor is zero.
     */
    public static Double[] getFoodSupply(int cockpit_crew_count,
                                         int non_crew,
                                         int Troops_count,
                                         double tons,
                                         double days) {
        double ret_days = 0.0;
        double ret_tons = 0.0;
        if (tons > 0) {
            double roundedtons = Math.ceil(tons * 4) / 4;
            double xx = roundedtons
                    / (cockpit_crew_count * 0.005
                    + non_crew * 0.05
                    + Troops_count * 0.1);
            ret_days = Math.round(xx);
            ret_tons = Math.ceil(roundedtons * 4) / 4;
        } else {
            // The days path rounds the days to a whole number first, then rounds the needed tons
            // up to a quarter. 30 days for 2 crew and 1 non-crew uses 0.06 tons per day, 1.8 tons
            // in all, which is returned as 2.0.
            ret_days = Math.round(days);
            ret_tons = Math.ceil(ret_days * (cockpit_crew_count * 0.005
                    + (non_crew * 0.05)
                    + (Troops_count * 0.1)) * 4) / 4;
        }
        return new Double[] { ret_tons, ret_days };
    }

    /**
     * rflen is the default of 5% of weight. It is the floor for types 20 to 31 and the result for
     * unlisted types. Types 10 to 14 replace it with walking * weight / 100, never below 3.
     */
    public static double getRecommendedFuel(final int utype, final double mass, int walking,
            boolean fractional) {
        // For example, a type-30 unit of 2000 tons with walking 3 gets 0.01 × 2000 × 3 = 60 from
        // its own case. That is below rflen's 100, so the 100 is returned (values before
        // rounding).
        double rflen = RoundToHalfUp(0.05 * mass, fractional);

        switch (utype) {
            case 50:
            case 52:
            case 60:
            case 61:
            case 62:
                return RoundToHalfUp(0.01 * mass * (double) walking, fractional);
            case 20:
            case 21:
            case 30:
            case 31:
                double fuel = RoundToHalfUp(0.01 * mass * (double) walking, fractional);
                return (fuel < rflen) ? rflen : fuel;
            case 40:
            case 42:
            case 51:
            case 70:
                // JumpShips, stations and type 51 take 1% of mass whatever the walking value.
                // Warship types 50 and 52 to 62 multiply by walking instead.
                return RoundToHalfUp(0.01 * mass, fractional);
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // A 50-ton fighter with walking 5 gives 2.5 before rounding, below the floor, and
                // so gets 3.0.
                rflen = RoundToHalfUp((double) walking * (mass / 100.0), fractional);
                return (rflen < 3) ? 3.0 : rflen;
        }
        return rflen;
    }


    /**
     * A "Double" or "Laser" name halves the capacity needed. Types 20/21 and 11 to 14 are capped
     * at 30% of mass; for example, weapon heat 100 with Double gives 50, capped at 30 when
     * mass is 100. Unlisted types give 0.
     */
    public static int getRecommendedHeatsinkCapacity(final int fullweaponheat,
                                                     final int utype,
                                                     final String name,
                                                     final double mass)
    {
        boolean doubleheatsink = (name.contains("Double") || name.contains("Laser")),
                fractional = false;

        double heat_efficiency =(doubleheatsink ? 2.0 : 1.0);
        // Aerodyne and spheroid small craft share the 30% cap with the aerospace fighter types.
        // Types 30 to 70 and the conventional fighter type 10 return the plain ceiling with no
        // cap.
        if((utype == 20) || (utype == 21)){
            int ret = (int) ceil(fullweaponheat / heat_efficiency, fractional);
            double ret2 = mass * 0.3D;

            return (ret > ret2) ? (int) ceil(ret2,fractional) : ret;
        }
        switch(utype){
            case 30:
            case 31:
            case 40:
            case 42:
            case 50:
            case 51:
            case 52:
            case 60:
            case 61:
            case 62:
            case 70:
                return (int) ceil(fullweaponheat / heat_efficiency, fractional);
            case 10:
                return (int) ceil(fullweaponheat / heat_efficiency, fractional);
            case 11:
            case 12:
            case 13:
            case 14:
                int ret = (int) ceil(fullweaponheat / heat_efficiency, fractional);
                double ret2 = mass * 0.3D;
                return (ret > ret2) ? (int) ceil(ret2,fractional): ret;

            default:
        }
        return 0;
    }
	/**
	 * Six display names indexed like the armor facings. Types with only four facings have empty
	 * strings at indexes 3 and 4, and unlisted types get the capital-style names.
	 */
	public static String[] getLocationNames (int utype) {
		switch (utype) {
		case 70:
		case 60:
		case 61:
		case 62:
		case 50:
		case 51:
		case 52:
		case 40:
		case 42:
			return new String[] { "Nose", "Fore-Left", "Fore-Right", "Aft-Left", "Aft-Right", "Aft" };
		case 11:
		case 13:
		case 20:
		case 14:
		case 30:
		case 12:
		case 10:
			return new String[] { "Nose",  "Left Wing", "Right Wing", "", "", "Aft" };
		case 21:
   		case 31:
   			return new String[] { "Nose", "Left Side", "Right Side", "", "", "Aft" };
		}
		return new String[] { "Nose", "Fore-Left", "Fore-Right", "Aft-Left", "Aft-Right", "Aft"};
	}
	
	/**
	 * Provides the maximum armor point allocations for the given unit template
	 * 
	 * @param utype
	 * @param mass
	 * @param si
	 * @param armortype
	 * @param simass
	 * @param fractional
	 * @return Double[] with three armor allocation values
	 */
	public static Double[] getMaximumArmor( int utype, double mass, int si, String armortype, double simass, boolean fractional) {
		switch (utype) {
		case 20:
		case 30:
			// Returns three values per template. Here the second is 4.5 per SI point, so SI 4
			// gives 18 before rounding, and Primitive armor lowers the third from 1.0 to
			// 0.66 per SI point.
			if (armortype.contains("Primitive")) return new Double[] { 0.0, RoundToHalfDown(si * 4.5, fractional), si * 0.66 };
			return new Double[] { 0.0, RoundToHalfDown(si * 4.5, fractional), si * 1.0};
			
		// Spheroid small craft and DropShips use 3.6 per SI point instead of 4.5, so SI 10 gives
		// 36 before rounding. Primitive armor again lowers the third value to 0.66 per SI point.
		case 21:
   		case 31:
   			if (armortype.contains("Primitive")) return new Double[] { 0.0, RoundToHalfDown(si * 3.6, fractional), si * 0.66 };
			return new Double[] { 0.0, RoundToHalfDown(si * 3.6, fractional), si * 1.0};
   			
		case 40:
		case 42:
		case 51:
		case 70:
			// Template 70 shares this case group but uses its own formula: SI mass / 3 + 60.
			if (utype == 70) return new Double[] { 0.0, RoundToHalfDown(simass/3+60, fractional), round(si/10.0, fractional) };
			else if (armortype.contains("Primitive")) return new Double[] { 0.0, RoundToHalfDown(simass/12 * 1.0, fractional), round(si/10.0, fractional) };
			// Non-primitive JumpShip-like types use SI mass / 12 for the second value, and the
			// third is SI / 10 through round. For SI mass 1200 and SI 20 that is 100 and 2 before
			// rounding.
			return new Double[] { 0.0, RoundToHalfDown(simass/12 * 1.0, fractional), round(si/10.0, fractional) };
				
		// Types 50 and 52 divide SI mass by 50 unless the armor is Primitive, which keeps / 12.
		// For SI mass 600 that is 12 against 50.
		case 50:
		case 52:
			if (armortype.contains("Primitive")) return new Double[] { 0.0, RoundToHalfDown(simass/12 * 1.0, fractional), round(si/10.0, fractional) };
			return new Double[] { 0.0, RoundToHalfDown(simass/50 * 1.0, fractional), round(si/10.0, fractional) };
			
		case 60:
		case 61:
		case 62:
			if (armortype.contains("Primitive")) return new Double[] { 0.0, RoundToHalfDown(simass/12 * 1.0, fractional), round(si/10.0, fractional) };
			return new Double[] { 0.0, RoundToHalfDown(simass/50 * 1.0, fractional), round(si/10.0, fractional) };
			
		// Conventional fighters return their tonnage as the first value. The aerospace fighter
		// types further down return 8 × tonnage, so 50 tons gives 400.
		case 10:
    		return new Double[] { mass * 1.0, 0.0, 0.0};
		case 13:
			
			ArrayList<Internalmax> internaltable = new ArrayList<Internalmax>();
			internaltable.add(new Internalmax(10, 3, 4, 3, 1, 2));  
			internaltable.add(new Internalmax(15, 3, 5, 4, 2, 3));  
			internaltable.add(new Internalmax(20, 3, 6, 5, 3, 4));  
			internaltable.add(new Internalmax(25, 3, 8, 6, 4, 6));  
			internaltable.add(new Internalmax(30, 3, 10, 7, 5, 7));
			internaltable.add(new Internalmax(35, 3, 11, 8, 6, 8));  
			internaltable.add(new Internalmax(40, 3, 12, 10, 6, 10));  
			internaltable.add(new Internalmax(45, 3, 14, 11, 7, 11));  
			internaltable.add(new Internalmax(50, 3, 16, 12, 8, 12));
			internaltable.add(new Internalmax(55, 3, 18, 13, 9, 13));  
			
			// Row 4 is the 30-ton entry, used when no row's tonnage equals the mass exactly. The
			// comparison is double equality, so 55.0 finds the last row.
			Internalmax curstruct = internaltable.get(4);
			for (Internalmax struct : internaltable) {
				if (struct.tonnage == mass) {
					curstruct = struct;
					break;
				}
			}
			
			// The first value is a point total built from the chosen row's torso, arm and leg
			// fields plus 9. The second is that total / 16 rounded by RoundToHalfUp, and the third
			// is fixed at 0.
			int totalarmor = (curstruct.centertorso*2) + 9 + (curstruct.sidetorso *4) + (curstruct.arm * 4) + (curstruct.leg * 4);
			double havearmor = RoundToHalfUp(totalarmor/16.0, fractional);
			double haatotal = 0.0;
			return new Double[] { (double) totalarmor, havearmor, haatotal};
	
		// Aerospace fighter types return 8 × tonnage as the first value, with the other two at 0.
		case 11:
		case 12:
		case 14:
			return new Double[] { mass * 8.0, 0.0, 0.0};
		
		default:
			return new Double[] { 0.0, 0.0, 0.0};
		}
	}
	
	/**
	 * JumpShip-like types 40 to 42 use mass / 150 and stations mass / 100, both ignoring SI. Small
	 * craft and DropShips multiply SI by mass and divide by 200 (aerodyne) or 500 (spheroid); SI 5
	 * on a 200-ton aerodyne gives 5 before rounding. Other types, fighters included, return 0.0.
	 */
	public static double getStructuralIntegrityMass( int utype, int si, double mass, boolean fractional) {
		double structuremass = 0.0;
		switch (utype) {
		case 40:
		case 41:
		case 42:
			return RoundToHalfUp(mass/150.0, fractional);
			
		case 50:
		case 52:
		case 51:
			// Example: SI 3 at 200000 tons gives 600 before rounding.
			return RoundToHalfUp(si * mass / 1000.0, fractional);
			
		case 60:
		case 61:
		case 62:
			return RoundToHalfUp(si * mass / 1000.0, fractional);
			
		case 70:
			return RoundToHalfUp(mass/100.0, fractional);
			
			case 21:
    		case 31:
    			return RoundToHalfUp(si * mass/500.0, fractional);

    		case 20:
    		case 30:
    			return RoundToHalfUp(si * mass/200.0, fractional);
			
		}
		return structuremass;
	}

	/**
	 * 
	 * @param utype
	 * @param enginetype
	 * @param techera
	 * @param techbase_engine 0 selects the 0.065 factor, any other value the 0.061 factor
	 * @param mass
	 * @param walking
	 * @param fractional
	 * @return
	 */
	public static double getEngineMass(int utype, String enginetype, int techera, int techbase_engine, double mass, int walking, boolean fractional) {
		double enginemass =0.0;
		
    	// The utype ranges are disjoint, so at most one branch assigns, and templates outside
    	// 20-79 return 0. Example: 50 tons, walking 5, techbase_engine 0 gives 50 × 0.065 × 5 = 16.25
    	// before rounding.
    	if ((utype >= 20  && utype < 30) ) {
    		if (enginetype.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techera, utype)[0]  * mass * walking, fractional);
    		else if (techbase_engine ==0) enginemass = RoundToHalfUp( mass * 0.065 * walking, fractional);
    		else enginemass = RoundToHalfUp( mass * 0.061 * walking, fractional);
    	}
    	
    	if (utype >= 40  && utype < 50) {
    		// The 40s and 70s ignore walking, so mass depends on tonnage alone.
    		if (enginetype.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techera, utype)[0]  * mass , fractional);
    		else enginemass = RoundToHalfUp(0.012 * mass, fractional);
    	}
    	
    	if (utype >= 70  && utype < 80) {
    		if (enginetype.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techera, utype)[0]  * mass , fractional);
    		else enginemass = RoundToHalfUp(0.012 * mass, fractional);
    	}
    	
    	// Types 50 to 69 other than 51 take 6% × mass × walking, or the era factor for Primitive
    	// engines. Type 51 is handled only by its own check further down.
    	if (utype >= 50 && utype < 70 && utype != 51 ) {
    		if (enginetype.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techera, utype)[0] * mass * walking  , fractional);
    		else enginemass = RoundToHalfUp( mass * 0.06 * walking  , fractional); //6% of spacecraft weight, x Maneuver class
    	}
    	     			
    	if (utype >= 30  && utype < 40) {
    		if (enginetype.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techera, utype)[0]  * mass * walking, fractional);
    		else if (techbase_engine ==0) enginemass = RoundToHalfUp( mass * 0.065 * walking, fractional);
    		else enginemass = RoundToHalfUp( mass * 0.061 * walking, fractional);
    	}

    	if (utype == 51) {
    		if (enginetype.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techera, utype)[0]  * mass * walking, fractional);
    	}	
		return enginemass;
		
	}
	
	public static Integer[] getGravDeckMass (int diameter, int count) {
		
		// Below 100 m the deck is 50 tons under item 448, so 2 small decks give {448, 100}.
		int mass = 50;
		int gravdeckitemid = 448;
		
		if (diameter >= 100) {
			mass = 100;
			gravdeckitemid = 449;
		}
		// This check overrides the one above, so above 250 the 500/450 pair wins. Both thresholds
		// test the diameter, not tonnage.
		if (diameter > 250) {
			mass = 500;
			gravdeckitemid = 450;
		}
			
		mass = mass * count;
		// Returns {item id, total mass}. Example: diameter 120 with 3 decks gives {449, 300}.
		return new Integer[]{gravdeckitemid, mass};
	}
	
	/**
	 * With a null component the requested tonnage is returned unchanged. Reference 320 is 3.5 tons
	 * for the first unit plus 1 for each further unit, so 3 units give 5.5. Any other bay
	 * multiplies its per-unit mass by the count and rounds with RoundToHalfUp.
	 */
	public static double getCargoBayMass(AeroComponent component,  double reftonnageweight, boolean fractional) {
		double opmass = reftonnageweight;
		
		if (component != null) {
			if (component.referenceid == 320) opmass = ((reftonnageweight - 1.0)* 1.0) + 3.5;
			else opmass = RoundToHalfUp(component.mass * reftonnageweight, fractional);
		}
		return opmass;
	}
	
	/**
	 * Capacity is bay tons divided by the per-unit mass, rounded by RoundToKilo. With a null
	 * component the tons pass through unchanged.
	 */
	public static double getCargoBayCapacity (AeroComponent component,  double baytonnageweight) {
		if (component != null) return RoundToKilo(baytonnageweight/component.mass);
		else return baytonnageweight;
	}
	
	/**
	 * Stations take mass / 75000 through MFCommon.safeceil plus 8, and warship-class types mass /
	 * 100000 plus 8. JumpShips, DropShips and unknown types take mass / 50000 plus 7. Fighters get
	 * 0, and small craft a fixed 2 (aerodyne) or 4 (spheroid).
	 */
	public static int getMaxDoors( int utype, double mass) {
		switch (utype) {
		case 70:
			return (int)MFCommon.safeceil((mass/75000.0)) + 8;
			
		case 13:
		case 10:
		case 11:
		case 12:
		case 14:
			return 0;
			
		case 50:
		case 51:
		case 52:
		case 60:
		case 62:
		case 61:
			return (int)MFCommon.safeceil((mass/100000.0)) + 8;
			
		case 40:
		case 42:
			return (int)MFCommon.safeceil((mass/50000.0)) + 7;
			
		case 30:
		case 31:
			return (int)MFCommon.safeceil((mass/50000.0)) + 7;
			
		case 20:
			return 2;
		case 21:
    		return 4;
			
		default:
			return (int)MFCommon.safeceil((mass/50000.0)) + 7;
		}
	}

	/**
	 * Sort keys for location codes, spaced so that rows list Nose first, then the fore, wing,
	 * broadside and aft arcs, Body, empty locations, and unknown codes last at 100000. Single-side
	 * codes such as FL, FR, AL or AR are not listed, so they sort with the unknown codes.
	 */
	public static int getNumericalLoc (String location) {
		switch (location) {
		case "Nose":
			return 0;
		case "FL/R":
			return 5000;
		case "LW":
			return 10000;
		case "LW(A)":
			return 11000;
		case "RW":
			return 12000;
		case "RW(A)":
			return 13000;
		case "L/RW":
			return 14000;
		case "L/RW(A)":
			return 15000;
		case "L/RBS":
			return 20000;
		case "AL/R":
			return 25000;
		case "Aft":
			return 30000;
		case "Body":
			return 50000;
		case "":
			return 60000;
		default:
			return 100000;

		}
	}
	/**
	 * Code-to-display-name map. getLocationCode below is its exact inverse for every name it
	 * returns; anything else gives an empty string.
	 */
	public static String getLocationName (String position) {
		switch (position) {
		case "Nose":
			return "Nose";
		case "FL/R":
			return "Fore Left/Right";
		case "LW":
			return "Left Wing";
		case "LW(A)":
			return "Left Wing (Aft)";
		case "RW":
			return "Right Wing";
		case "RW(A)":
			return "Right Wing (Aft)";
		case "L/RW":
			return "Left/Right Wings";
		case "L/RW(A)":
			return "Left/Right Wings (Aft)";
		case "L/RBS":
			return "Left/Right Broadside";
		case "AL/R":
			return "Aft Left/Right";
		case "Aft":
			return "Aft";
		case "Body":
			return "Body";
		default:
			return "";
		}
	}
	/**
	 * Display-name-to-code map, the inverse of getLocationName. Unknown names, including
	 * single-side names, give an empty string.
	 */
	public static String getLocationCode (String position) {
		switch (position) {
		case "Nose":
			return "Nose";
		case "Fore Left/Right":
			return "FL/R";
		case "Right Wing":
			return "RW";
		
		case "Right Wing (Aft)":
			return "RW(A)";
		case "Left Wing":
			return "LW";
		case "Left Wing (Aft)":
			return "LW(A)";
		case "Left/Right Wings":
			return "L/RW";
		case "Left/Right Wings (Aft)":
			return "L/RW(A)";
		case "Left/Right Broadside":
			return "L/RBS";
		case  "Aft Left/Right":
			return "AL/R";
		case "Aft":
			return "Aft";
		case "Body":
			return "Body";
		default:
			return "";
		}
	}
	
	public static String NormalizeWeaponName (String weaponname) {
		weaponname = weaponname.replace("(C)",  "");  
		weaponname = weaponname.replace("(IS)",  "");
		// (I-OS) survives the later "(I" removal as bare I-OS and is wrapped again at the end.
		// That last replace also wraps any bare I-OS that was already present, so "SRM-6 (I-OS)"
		// ends as "SRM6 (I-OS)".
		weaponname = weaponname.replace("(I-OS)",  "I-OS");
		//protect "(Infer" and "(Industrial" from the "(I" removal below
		weaponname = weaponname.replace("(Infer",  "(nfer");
		weaponname = weaponname.replace("(Industrial",  "(Dustrial");
		weaponname = weaponname.replace("(I",  "");
		weaponname = weaponname.replace("(Dustrial",  "(Industrial");
		weaponname = weaponname.replace("(nfer",  "(Infer");
		weaponname = weaponname.replace("(THB)",  "");
		weaponname = weaponname.replace("C&sup3;",  "C3");
		weaponname = weaponname.replace("C^(3)",  "C3");		
		weaponname = weaponname.replace("C\u0142",  "C3");		
		weaponname = weaponname.replace("Rem Sen",  "Remote Sensor");
		weaponname = weaponname.replace("LRM-",  "LRM");
		weaponname = weaponname.replace("SRM-",  "SRM");
		weaponname = weaponname.replace("MML-",  "MML");
		weaponname = weaponname.replace("HAG-",  "HAG");
		weaponname = weaponname.replace("HAG ",  "HAG");
		weaponname = weaponname.replace("Thunderbolt-",  "Thunderbolt ");
		weaponname = weaponname.replace("Meduim",  "Medium");
		weaponname = weaponname.replace("I-OS",  "(I-OS)");
		
		//special cases:
		weaponname = weaponname.replace("Anti Personnel Gauss",  "AP Gauss Rifle");
		weaponname = weaponname.replace("Void Sig System(6)",  "Void-Signature System");
		weaponname = weaponname.replace("Void Sig System(1)",  "Void-Signature System");
		weaponname = weaponname.replace("SB Gauss Rifle (UB)",  "SBGauss");
		weaponname = weaponname.replace("'Mech Mortar",  "Mech Mortar");
		weaponname = weaponname.replace("Angel ECM Suite",  "Angel ECM");
		weaponname = weaponname.replace("Bloodhound Probe",  "Bloodhound AP");
		weaponname = weaponname.replace("AR10",  "AR-10");
		weaponname = weaponname.replace("Killer Whale Missiles",  "Killer Whale");
		weaponname = weaponname.replace("White Shark Missiles",  "White Shark");
		weaponname = weaponname.replace("Barracuda Missiles",  "Barracuda");
				
		//strip wildcard markers
		weaponname = weaponname.replace("gauss*",  "Gauss");
		weaponname = weaponname.replace("artemis*",  "Artemis");
		weaponname = weaponname.replace("s*",  "");
		weaponname = weaponname.replace("*",  "").trim();

		//drop a trailing plural "s", except for names that keep it
		if ((weaponname.length() > 1) && (weaponname.substring(weaponname.length()-1).equals("s")) && (!weaponname.contains("Artemis")) && (!weaponname.contains("Gauss")) && (!weaponname.contains("Sensors"))) {
			
			weaponname = weaponname.substring(0, weaponname.length()-1);
		}
		
		// Example: "Medium Lasers (IS)" loses its tag, is trimmed to "Medium Lasers", and then
		// drops the final s to give "Medium Laser". Names containing Artemis, Gauss or Sensors
		// keep the s.
		return weaponname;
	}
	
	/**
	 * This method splits the list of Aerospace weapons into individual arcs. It assumes the correct weapons are already split in the same bay.
	 * That per bay, it will (re-)use the same weapon system mass per bay. To correct for this, the method will read out the actual weapon system mass, 
	 * divide it by the number of arcs and then correct the bay weapon mass by the ammomass
	 * @param weaponlist
	 * @param techtype
	 * @return
	 */
    public List<AeroWeapon> ExplodeWeaponArcs(List<AeroWeapon> weaponlist, int techtype){

        // The three arrays run in parallel: the paired code at index i splits into the left and
        // right codes at the same index, so L/RBS becomes LBS and RBS.
        String[] weaponlocs = new String[] {"AL/R", "FL/R", "L/RBS", "L/RW", "L/RW(A)"};
        String[] weaponlocs_left = new String[] { "AL", "FL", "LBS", "LW", "LW(A)"};
        String[] weaponlocs_right = new String[] { "AR", "FR", "RBS", "RW", "RW(A)"};
        List<AeroWeapon> replaceweapons = new ArrayList<AeroWeapon>();

    	int lastbayid = -1;
    	//check for phantom weapons: an empty location in the same bay takes the previous weapon's location
        List<AeroWeapon> holdweaponlist = new ArrayList<AeroWeapon>();
    	// Rows are appended to holdweaponlist in input order. When a later row in the same bay has
    	// an empty location, the row before it is the last entry, and its location is copied.
    	for (AeroWeapon curweapon: weaponlist) {
    		if  (curweapon._weaponloc.length() == 0 && lastbayid == curweapon._weaponbay ) {
    			curweapon._weaponloc = holdweaponlist.get(holdweaponlist.size()-1)._weaponloc;
    		}
    		
    		holdweaponlist.add(curweapon);
    		lastbayid = curweapon._weaponbay;
    	}
    	
        for (AeroWeapon curweapon: holdweaponlist) {
        	AeroWeapon curweapon_right = null;
        	AeroWeapon curweapon_left = null;
        	
        	int position = java.util.Arrays.asList(weaponlocs).indexOf(curweapon._weaponloc);

        	int explodeammo = curweapon._weaponammo;
        	// Rows carrying ammo whose weapon is in the database get their bay mass split into
        	// system and ammo mass. Rows without ammo keep whatever weapon_system_mass and
        	// weapon_ammo_mass they already held.
        	if (curweapon._weaponammo > 0 && mechtech_wpn_hash.get(curweapon._mechtech_wpn_id) != null) {
				//split the bay mass into weapon system mass and ammo mass
				double baseweaponmass =  Double.parseDouble(mechtech_wpn_hash.get(curweapon._mechtech_wpn_id)._mass.replaceAll( "," , "" ).trim());
				// The × 2 reflects that a paired row still stands for both sides. For base mass 7
				// and count 2 on L/RW the system mass is 28, and a bay mass of 40 leaves 12 tons
				// of ammo.
				curweapon.weapon_system_mass = baseweaponmass * curweapon._weaponcnt * (position > -1 ? 2.0 : 1.0);  //no exploding happens at this stage
				curweapon.weapon_ammo_mass = curweapon._weaponmass - curweapon.weapon_system_mass;
        	}
			
        	// A paired row is replaced by two clones, left then right. The original object is only
        	// marked splitweapon and does not go into the result.
        	if (position > -1) {
	        	curweapon.splitweapon = true;
				try {
					curweapon_left = (AeroWeapon) curweapon.clone();
					curweapon_right = (AeroWeapon) curweapon.clone();
				} catch (Exception weaponex) {
				}
	
				curweapon_left._weaponloc = java.util.Arrays.asList(weaponlocs_left).get(position);
				// Heat is integer-divided by 2, and the system and ammo masses are floored halves.
				// With 28 and 12 tons each side gets 14 and 6, 20 tons in all.
				curweapon_left._weaponheat = (int) Math.floor(curweapon._weaponheat /2);
				curweapon_left.weapon_system_mass = Math.floor(curweapon.weapon_system_mass / 2.0);
				// For techtype below 20 the left side keeps the whole ammo mass and count and the
				// right side gets none. The pair's ammo total therefore still equals the original
				// row's.
				if (techtype >= 20) curweapon_left.weapon_ammo_mass = Math.floor(curweapon.weapon_ammo_mass / 2.0 );
				else curweapon_left.weapon_ammo_mass = curweapon.weapon_ammo_mass;
				
				curweapon_left._weaponmass = curweapon_left.weapon_system_mass + curweapon_left.weapon_ammo_mass;
				curweapon_left._weaponammo = curweapon._weaponammo;
				replaceweapons.add(curweapon_left);
	
				curweapon_right._weaponloc = java.util.Arrays.asList(weaponlocs_right).get(position);
				curweapon_right._weaponheat = (int) Math.floor(curweapon._weaponheat /2);
				curweapon_right.weapon_system_mass = Math.floor(curweapon.weapon_system_mass / 2.0);
				// The right side's ammo mirrors the left for techtype 20 and up, and is zero in
				// mass and count below that.
				curweapon_right.weapon_ammo_mass = techtype >= 20 ? Math.floor(curweapon.weapon_ammo_mass / 2.0 ) : 0.0;
				curweapon_right._weaponmass = curweapon_right.weapon_system_mass + curweapon_right.weapon_ammo_mass;
				curweapon_right._weaponammo = techtype >= 20 ? curweapon._weaponammo : 0;
				replaceweapons.add(curweapon_right);
	
	        }
        	else {
        		curweapon.splitweapon = false;
				replaceweapons.add(curweapon);
        	}
        }
        
        return replaceweapons;
    }

	/**
	 * Heat of one weapon of a row, for battle value use. Rows in Ext locations return 0. The base
	 * is the digit part of the database _aero_heat, or 0 for an unknown row. Names containing
	 * Streak halve it. Names containing OS are cut to a quarter under bv2 and to 0 under bv1,
	 * matched as a plain substring.
	 */
	public double ResolveWeaponHeatAero(AeroWeapon curweapon, String bvversion) {
		
		double weaponheat = 0;
		
        String heatstring = "";
        
		if (!curweapon._weaponloc.contains("Ext")) {
			long starttime = 0;
			long elapsed = 0;
			long time1 = 0;
			long time2 = 0;
			
			bvversion = bvversion.toLowerCase();
			
				starttime =  System.currentTimeMillis();
				Mechtech_wpn curmechtech = mechtech_wpn_hash.get(curweapon._mechtech_wpn_id);
				if (curmechtech != null) heatstring = curmechtech._aero_heat;
				else heatstring = "0";
				elapsed = System.currentTimeMillis() - starttime;
				
				starttime =  System.currentTimeMillis();
			
			heatstring = heatstring.replaceAll("[^\\d.]", "");
			try {

				weaponheat += (double) Integer.parseInt(heatstring) + 0.0;

			} catch (Exception ex) {
			}
			
			elapsed += System.currentTimeMillis() - starttime;
			starttime =  System.currentTimeMillis();
			
			// The order matters: Streak halves first, then the OS rules apply to what remains.
			if (curweapon._weaponname.contains("Streak")) weaponheat *= 0.5;
			
			if (curweapon._weaponname.contains("OS") && bvversion.equals("bv2")  ) {
				weaponheat *= 0.25;
			}
			
			if (curweapon._weaponname.contains("OS") && bvversion.equals("bv1") ) {
				weaponheat = 0; 
			}
			
			//fall back to the per-weapon share of the bay heat
			if (weaponheat == 0 && curweapon._weaponheat > 0 && !(curweapon._weaponname.contains("OS") && bvversion.equals("bv1"))) weaponheat = Math.floor(curweapon._weaponheat / Math.floor(curweapon._weaponcnt));
			
			elapsed += System.currentTimeMillis() - starttime;
			
		}
		return weaponheat;
	}
   /**
    * Base BV of the weapon without guidance bonuses. Ext locations read the ammo table instead of
    * the weapon table. A weapon whose name has an Artemis or Apollo suffix is replaced by the
    * weapon with the same name minus the suffix, looked up through DatabaseHandler.getWeaponByName
    * with the same user value.
    */
   @Override
   public double ResolveBaseWeaponBV(DatabaseHandler dbh,  int weaponid, String _bvtype, String location) {
      double retVal = 0.0D;
      _bvtype = _bvtype.toLowerCase();
      Mechtech_wpn w = null;
      // External stores are priced from mechtech_ammo_hash by the same id, picking the bv2 or bv1
      // column.
      if (location.contains("Ext")) {
         Mechtech_ammo ammo = mechtech_ammo_hash.get(weaponid);
         retVal = _bvtype.equals("bv2") ? ammo._bv : ammo._bv1;
      } else {
         w = mechtech_wpn_hash.get(weaponid);
         if (w == null) {
            return 0.0D;
         } else {
            Object base;
            if (!w._wpn_hmpname.contains("w/ Artemis") && !w._wpn_hmpname.contains("w/Artemis") && !w._wpn_hmpname.contains("+Art") && !w._wpn_hmpname.contains("w/ Apollo")) {
               base = mechtech_wpn_hash.get(w._id);
            } else {
               // Artemis/Apollo variants take their BV from the plain weapon
               base = DatabaseHandler.getWeaponByName(w._wpn_hmpname.replace("w/ Artemis IV", "").replace("w/Artemis IV", "").replace("w/ Artemis V", "").replace("w/Artemis V", "").replace("+Art.V", "").replace("+Art.IV", "").replace("w/ Apollo", "").trim(), w._usedby);
               weaponid = ((Mechtech_wpn)base)._id;
            }

            Mechtech_wpn _w = (Mechtech_wpn)base;
            retVal = _bvtype.equals("bv2") ? _w._bv : _w._bv1;
         }
      }

      return retVal;
   }

   /**
    * BV of one weapon including its guidance and targeting computer bonuses. The suffix stripping
    * is the same as in ResolveBaseWeaponBV, and the multipliers are applied to that stripped
    * weapon's BV.
    */
   public double ResolveWeaponBV(DatabaseHandler dbh,  AeroDetail ad,  AeroWeapon aw,  String _bvtype) {
      Long a = 0L;
      Long b = a;
      Long c = 0L;
      _bvtype = _bvtype.toLowerCase();
      a = System.currentTimeMillis();

      Mechtech_wpn w;
      double artemisfactor;
      double weaponbv;
      // Every path sets weaponbv and then leaves the block by break or return, so all three return
      // statements yield the same variable. An unknown weapon id gives 0.
      label70: {
         if (aw.get_weaponloc().contains("Ext")) {
            Mechtech_ammo ammo = mechtech_ammo_hash.get(aw._mechtech_wpn_id);
            weaponbv = _bvtype.equals("bv2") ? ammo._bv : ammo._bv1;
         } else {
            w = mechtech_wpn_hash.get(aw._mechtech_wpn_id);
            if (w != null) {
               ;
            } else {
               weaponbv = 0.0D;
               break label70;
            }

            b = System.currentTimeMillis() - a;
            a = System.currentTimeMillis();
            int orgid = 0;
            artemisfactor = 1.0D;
            Mechtech_wpn _w;
            if (!w._wpn_hmpname.contains("w/ Artemis") && !w._wpn_hmpname.contains("w/Artemis") && !w._wpn_hmpname.contains("+Art") && !w._wpn_hmpname.contains("w/ Apollo")) {
               _w = mechtech_wpn_hash.get(w._id);
            } else {
               _w = DatabaseHandler.getWeaponByName(w._wpn_hmpname.replace("w/ Artemis IV", "").replace("w/Artemis IV", "").replace("w/ Artemis V", "").replace("w/Artemis V", "").replace("+Art.V", "").replace("+Art.IV", "").replace("w/ Apollo", "").trim(), w._usedby);
               orgid = _w._id;
               if (orgid > 0) {
                  if (w._wpn_hmpname.contains("IV")) {
                     artemisfactor *= 1.2D;
                  }

                  // A name containing "IV" also contains "V", so the check on artemisfactor keeps Artemis
                  // IV at 1.2 instead of stacking 1.3; only one of 1.2, 1.3 or 1.15 ever applies.
                  if (artemisfactor == 1.0D && w._wpn_hmpname.contains("V")) {
                     artemisfactor *= 1.3D;
                  }

                  if (artemisfactor == 1.0D && w._wpn_hmpname.contains("Apollo")) {
                     artemisfactor *= 1.15D;
                  }
               }
            }

            b = System.currentTimeMillis() - a;
            a = System.currentTimeMillis();
            weaponbv = _bvtype.equals("bv2") ? _w._bv : _w._bv1;
            weaponbv *= artemisfactor;
            // The targeting computer bonus needs the unit to have one, the weapon's _tc column to
            // contain Y, and a name without Machine. bv2 multiplies by 1.25 and bv1 by 1.2. Base
            // 100 with Artemis IV under bv2 with a computer gives 100 × 1.2 × 1.25 = 150.
            if (ad.isTarcomp()) {
               if (w._tc.contains("Y")) {
                  if (!aw._weaponname.contains("Machine")) {
                     if (_bvtype.equals("bv2")) {
                        weaponbv *= 1.25D;
                     } else {
                        weaponbv *= 1.2D;
                     }
                  }
                  break label70;
               }
            }

            return weaponbv;
         }

         return weaponbv;
      }

      return weaponbv;
   }

   /**
    * Multiplier by config name for bv2 or bv1. Fighters get 1.1 (conventional) or 1.2, and small
    * craft and DropShips 1.0. bv2 gives JumpShips 0.75, warship-class 0.8 and stations 0.7, while
    * bv1 gives 0.8, 1.0 and 0.8. A bvtype that is neither bv1 nor bv2 keeps 1.0.
    */
   public static double getVehicleTypeModifier(String _unittype, String _bvtype) {
      double retval = 1.0D;
      Double aero_fighter_modifier = 1.2D;
      Double conventional_fighter_modifier = 1.1D;
      Double sc_ds_factor = 1.0D;
      Double ship_modifier = 0.8D;
      if (_bvtype.equals("bv2")) {
         HashMap t = new HashMap();
         t.put("Conventional Fighter", conventional_fighter_modifier);
         t.put("Aerospace Fighter", aero_fighter_modifier);
         t.put("Aerospace OmniFighter", aero_fighter_modifier);
         t.put("LAM Fighter Mode", aero_fighter_modifier);
         t.put("Aerodyne Small Craft", sc_ds_factor);
         t.put("Spheroid Small Craft", sc_ds_factor);
         t.put("Aerodyne DropShip", sc_ds_factor);
         t.put("Spheroid DropShip", sc_ds_factor);
         t.put("JumpShip", 0.75D);
         t.put("SubCompact JumpShip", 0.75D);
         t.put("WarShip", ship_modifier);
         t.put("SubCompact WarShip", ship_modifier);
         t.put("Primitive JumpShip", ship_modifier);
         t.put("Monitor (JumpShip Transportable)", ship_modifier);
         t.put("Monitor (Non Transportable)", ship_modifier);
         t.put("Monitor (WarShip Transportable)", ship_modifier);
         t.put("Space Station", 0.7D);
         // retval is cleared before the lookup. A name missing from the map makes get return null,
         // unboxing that null throws, the catch swallows it, and the result stays 0.0.
         retval = 0.0D;

         try {
            retval = (Double)t.get(_unittype);
         } catch (Exception e) {
            ;
         }
      }

      if (_bvtype.equals("bv1")) {
         HashMap t = new HashMap();
         t.put("Conventional Fighter", conventional_fighter_modifier);
         t.put("Aerospace Fighter", aero_fighter_modifier);
         t.put("Aerospace OmniFighter", aero_fighter_modifier);
         t.put("LAM Fighter Mode", aero_fighter_modifier);
         t.put("Aerodyne Small Craft", sc_ds_factor);
         t.put("Spheroid Small Craft", sc_ds_factor);
         t.put("Aerodyne DropShip", sc_ds_factor);
         t.put("Spheroid DropShip", sc_ds_factor);
         t.put("JumpShip", ship_modifier);
         t.put("SubCompact JumpShip", ship_modifier);
         t.put("WarShip", sc_ds_factor);
         t.put("SubCompact WarShip", sc_ds_factor);
         t.put("Primitive JumpShip", sc_ds_factor);
         t.put("Monitor (JumpShip Transportable)", sc_ds_factor);
         t.put("Monitor (Non Transportable)", sc_ds_factor);
         t.put("Monitor (WarShip Transportable)", sc_ds_factor);
         t.put("Space Station", ship_modifier);
         retval = 0.0D;

         try {
            retval = (Double)t.get(_unittype);
         } catch (Exception e) {
            ;
         }
      }

      return retval;
   }
    /**
     * Computes BV2 as defensive plus offensive value, with an HTML log. Weapons are split first.
     * An equipment pass and a weapon pass collect the CASE, drone OS, robotic control, Blue
     * Shield, HarJel and MG array flags, plus heat, explosive deductions and defensive equipment.
     * Armor, structure and defensive equipment then give the defensive part, scaled by vessel
     * type. Offensive value is ordered by heat for types below 30 and by firing arcs for larger
     * types, then scaled by speed. Finally external stores and cockpit modifiers are applied and
     * the total is rounded.
     */
    public MechCommon.BVResult calcBV2(DatabaseHandler db, AeroDetail vessel) {
        // The BV constant tables, armor_type_modifier and the others, are loaded on the first call
        // through SetBVConstants.
        if (armor_type_modifier == null) SetBVConstants(db);
        String debugtxt;
        debugtxt = "<br/><h3>BATTLE VALUE 2 CALCULATION FOR "+vessel._name+" "+vessel._varnt+"</h3><br/><hr/>";
        // exp_weapons holds clones for split rows but the unit's own objects for unsplit rows. The
        // bv2, basebv2 and ammo fields written below on unsplit rows therefore land on the unit's
        // weapon objects.
        List<AeroWeapon> exp_weapons = ExplodeWeaponArcs(vessel.aeros_weapons, vessel.get_utype());
        HashMap<String, Double> patchwork_armors = new HashMap<String, Double>();
        int modular_armor_count = 0;
        boolean isPatchworkArmor = vessel.get_armor_type().contains("Patchwork");
        boolean isClanTech = (vessel.getTechbase_internal() == 1);
        debugtxt += "<br/>Vesseltype:"+vessel.get_vesseltype();
        boolean Has_Blueshield = vessel.isBlueshield();
        int coll_pod_number = vessel.get_coolantpod();
        boolean tarcomp = vessel.isTarcomp();
        boolean rhs = vessel.isRadicalheatsinksystem();
        boolean droneos = vessel.isDroneos();
        boolean srcs_cockpit = vessel.get_cockpits().contains("SRCS");
        boolean case_eq = false;
        // CASE can come from the unit flags here, from equipment names or ids, from weapon names,
        // or from tech base 1 further down, and any one of these sets case_eq.
        if (vessel.isCase_eq() == true || vessel.isCase_eq2()) {
            case_eq = true;
        }
        HashMap<Integer,Double> full_eq_bvs = new HashMap<Integer,Double> ();
        HashMap<Integer,String> full_eq_names = new HashMap<Integer,String> ();
        HashMap<Integer,Double> full_eq_ammo_bvs = new HashMap<Integer,Double> ();
        Long time_200420 = 0L;
        Long time_BV200419 = 0L;
        Long time_heat = 0L;
        Long time_explode = 0L;
        Long time_BV = 0L;
        Long starttime = System.currentTimeMillis();
        List<String> all_explosive_ammo = new ArrayList<>();

        // Loop for special electronic equipments
        debugtxt += "<br/><br/><u>Equipment:</u>";
        int repair_system_slots = 0, harjel2 = 0, harjel3 = 0;
        boolean c3 = false, mga = false;
        boolean hasSRCS = false;
        for (AeroEquipment eq: vessel.aeros_equipments) {
            // HarJel II and III share repair_system_slots. A name containing Harjel III also
            // contains Harjel II, so the outer test catches both and the inner one picks the flag.
            if (eq._equipment.toUpperCase().contains("CASE") || eq._equipment.toUpperCase().contains("C.A.S.E") || eq._mechtech_wpn_id==245 || eq._mechtech_wpn_id == 420 || eq._mechtech_wpn_id==421) case_eq = true;
            if (eq._mechtech_wpn_id == 811) droneos = true;
            if (eq._mechtech_wpn_id == 1019 || eq._mechtech_wpn_id == 1404) hasSRCS = true;
            if (eq._equipment.contains("Blue Shield") || eq._mechtech_wpn_id == VRSCommon.BLUE_SHIELD_ID) Has_Blueshield=true;
            if (Arrays.asList(C3_COMPUTERS).contains(eq._mechtech_wpn_id)) c3 = true;
            if (eq._equipment.contains("Harjel II") || eq._mechtech_wpn_id==806 || eq._mechtech_wpn_id==807) {
                repair_system_slots += eq._equipmentcrits;
                if (eq._equipment.contains("Harjel III") || eq._mechtech_wpn_id==807) {
                    harjel3=1;
                } else harjel2 = 1;
            }
            debugtxt += "<br/>"+Integer.toString(eq._equipmentcnt)+" "+eq._equipment+" ("+eq._mechtech_wpn_id+"), "+dc.format(eq._equipmentmass)+" t";
        }
        double defensive_equipment_bv = 0;
        double total_heat = 0;
        double pod_space_bv = 0;
        double machinegunbv = 0;
        int total_explode_ammo_bv = 0;

        /*
         * LOOP THROUGH WEAPONS
         */
        for (AeroWeapon w: exp_weapons) {
            // Flags found on weapon rows add to those already found on equipment. They are only
            // ever set to true, never cleared.
            time_200420 = System.currentTimeMillis();
            if (w._weaponname.toUpperCase().contains("CASE")) {
                case_eq=true;
            }
            if (w._mechtech_wpn_id == 811) {
                droneos=true;
            }
            if (w._mechtech_wpn_id == 1019 || w._mechtech_wpn_id == 1404) {
                hasSRCS=true;
            }
            if (w._weaponname.contains("Blue Shield")) Has_Blueshield=true;
            // machinegunbv sums the BV of every row named Machine Gun, the arrays included. It is
            // used only when an array is present, and then only 0.67 of it.
            if (w._weaponname.contains("Machine Gun")) {
                machinegunbv += w._weaponcnt * ResolveWeaponBV(db, vessel, w, "bv2");
            }
            if (w._weaponname.contains("Machine Gun Array") || w._weaponname.contains("MG Array")) {
                mga=true;
            }
            // modular armor
            if (w._mechtech_wpn_id == VRSCommon.MODULAR_ARMOR_ID) modular_armor_count += w._weaponcnt;
            // External stores sum count × BV here and are added to the total after the speed
            // factor, bypassing the heat and arc handling.
            if (w._weaponloc.contains("Ext")) {
                //external stores are added to the total BV at the end
                pod_space_bv += w._weaponcnt * ResolveWeaponBV(db, vessel, w, "bv2");
            }
            // Defensive equipment BV is tallied per id. Its ammo BV is kept apart in
            // full_eq_ammo_bvs so that the pass below can cap the ammo at the equipment's own BV.
            if (defensive_equipments.contains(w._mechtech_wpn_id)) {
                debugtxt += "<br/>Defensive Equipment:"+w._weaponcnt+" "+w._weaponname+" = "+w._weaponcnt*ResolveWeaponBV(db, vessel, w, "bv2");
                double eq_bv = w._weaponcnt*ResolveWeaponBV(db, vessel, w, "bv2");
                defensive_equipment_bv += eq_bv;
                if (full_eq_bvs.get(w._mechtech_wpn_id) == null) {
                    full_eq_bvs.put(w._mechtech_wpn_id, eq_bv);
                    full_eq_names.put(w._mechtech_wpn_id, w._weaponname);
                    full_eq_ammo_bvs.put(w._mechtech_wpn_id, 0.0);
                } else {
                    full_eq_bvs.put(w._mechtech_wpn_id, full_eq_bvs.get(w._mechtech_wpn_id) + eq_bv);
                }
                if (w._weaponammo>0) {
                    double amum = this.getAmmoBV(mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo_bv, w._weaponammo, mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo);
                    full_eq_ammo_bvs.put(w._mechtech_wpn_id, full_eq_ammo_bvs.get(w._mechtech_wpn_id) + amum);
                }
            }
            if (w._weaponname.contains("Harjel II")) {
                repair_system_slots += w._weaponcrits;
                if (w._weaponname.contains("Harjel III")) { harjel3=1; } else {
                    harjel2=1;
                }
            }
            time_BV200419 += System.currentTimeMillis() - time_200420;
            time_200420 = System.currentTimeMillis();
            //Weapon heat
            if (!Arrays.asList(nonheatgenerating).contains(w._mechtech_wpn_id)) {
                // Heat sums count × per-weapon heat for every row whose id is not in
                // nonheatgenerating. Ext rows take part but contribute 0.
                double weaponheat = ResolveWeaponHeatAero(w, "bv2");
                total_heat+=w._weaponcnt*weaponheat;
                //info text
                debugtxt += "<br/>"+Math.floor(w._weaponcnt)+" "+w._weaponname+":"+w._weaponcnt*weaponheat+" heat | "+dc.format(w.weapon_system_mass)+"t + "+dc.format(w.weapon_ammo_mass)+" = "+dc.format(w._weaponmass)+"t";
            }

            time_heat += System.currentTimeMillis() - time_200420;
            time_200420 = System.currentTimeMillis();
            //Explosive ammo
            String w_name = w._weaponname;
            // Explosive checks cover only types below 30 and internal rows. An ammo, bomb or fuel
            // row adds a flat 15 once per distinct weapon name, skipping the non-explosive
            // families unless waux4 is set and ammo_explodes is true.
            if (vessel.get_utype() < 30 && !w._weaponloc.contains("Ext")) {
                boolean waux4 = (w.waux4 > 0) ? true : false;
                boolean eabw = (w.explode_with_damage!=0) ? true : false;
                if ((w._weaponammo>0 || (w_name.contains("Bomb") && !w_name.contains("Bombast")) || w_name.contains("Fuel")) && (waux4==false && !w_name.contains("Gauss") && !w_name.contains("Improved Heavy") && !w_name.contains("Plasma") && !w_name.contains("Magshot") && !w_name.contains("HAG") && !w_name.contains("Fluid")
                        || (waux4==true && w.ammo_explodes)) && !all_explosive_ammo.contains(w_name)) {
                    debugtxt += "<br/>Explosive ammo ("+w_name+") : -15";
                    all_explosive_ammo.add(w_name);
                    total_explode_ammo_bv += 15;
                }
                // Explosive weapons, matched by name or through explode_with_damage with
                // weapon_explodes, add 1 per weapon each time a row appears, with no per-name
                // limit.
                if (eabw==false && (w_name.contains("HAG") || w_name.contains("Magshot") || w_name.contains("Gauss") || w_name.contains("Improved Heavy") || w_name.contains("I-Heavy") || w_name.contains("TSEMP") || w_name.contains("Taser") || (w_name.contains("Blue Shield") || w_name.contains("B-Pod") || w_name.contains("M-Pod") || w_name.contains("Capacitor")))
                        || (eabw==true && w.weapon_explodes)) {
                    total_explode_ammo_bv += w._weaponcnt;
                    debugtxt += "<br/>Explosive weapon ("+w_name+") : -"+w._weaponcnt;
                }
            }
            time_explode += System.currentTimeMillis() - time_200420;
        }


        Double time_BV200419_avg = time_BV200419.doubleValue() / exp_weapons.size();
        Double time_heat_avg = time_heat.doubleValue() / exp_weapons.size();
        Double time_explode_avg = time_explode.doubleValue() / exp_weapons.size();
        time_BV = System.currentTimeMillis() - starttime;


        /*
         * DEFENSIVE ARMOR BV
         */

        starttime = System.currentTimeMillis();
        int coollant_number = vessel.get_coolantpod();
        double defbv = 0;
        // Stealth armor adds 10 to the total weapon heat, and the heat-ordered pass adds another
        // 10 to its own running heat.
        if (vessel.get_armor_type().contains("Stealth")) {
            total_heat+=10;
            debugtxt+="<br/>+10 heat for Stealth Armor";
        }
        // Tech base 1 internals count as CASE-protected, so the explosive subtraction further down
        // is skipped for them.
        if (vessel.getTechbase_internal()==1) {
            case_eq = true;
        }
        String engine_type = vessel.get_enginetype();
        if (engine_type.contains("XL") && vessel.getTechbase_engine()==1) {
            engine_type += "(Clan)";
        }
        // defensive equipment ammo counts up to the BV of the equipment itself
        for (Map.Entry<Integer, Double> entry : full_eq_bvs.entrySet()) {
            double value2 = entry.getValue();
            double value3 = full_eq_ammo_bvs.get(entry.getKey());
            // For example, equipment BV 30 with ammo BV 45 adds 30, while ammo BV 12 adds 12.
            if (value2 >= value3) {
                defensive_equipment_bv += value3;
                debugtxt += "<br/>"+value3+" for "+full_eq_names.get(entry.getKey())+" ammo";
            } else {
                defensive_equipment_bv += value2;
                debugtxt += "<br/>"+value2+" for "+full_eq_names.get(entry.getKey())+" ammo (reduced due excessive amount)";
            }
        }


        /*
         * Defensive part 1 - armor
         */
        debugtxt += "<br/>";

        // Tech-base tags are removed before the armor name is looked up in armor_type_modifier;
        // unknown names keep the factor 1.
        String clean_arm = vessel.get_armor_type().replace("(C)","").replace("(IS)","").trim();
        double arm = 1;

        if (armor_type_modifier.get(clean_arm) != null) { arm = armor_type_modifier.get(clean_arm); }

        double blue_shield_si_modifier = 1;

        // GetPatchworkArmors reads per-facing factors from the unit's notes, keyed by the
        // lowercase names in armorlocations.
        if (isPatchworkArmor) {
            patchwork_armors = GetPatchworkArmors(vessel.get_notes(), arm,debugtxt, "bv2");
        }

        // Blue Shield adds 0.2 to the armor factor and scales structure by 1.2, and HarJel II and
        // III then multiply the armor factor. Standard armor with Blue Shield and HarJel II
        // therefore gives (1 + 0.2) × 1.1 = 1.32.
        if (Has_Blueshield) {
            arm = arm + 0.2 ;
            debugtxt += "<br/>Blue Shield SI bonus: x1.2";
            blue_shield_si_modifier = 1.2;
            debugtxt += "<br/>Blue Shield Armor bonus: +0.2";
        }

        if (harjel2 != 0) {
            debugtxt += "<br/>Armor x1.1 for HarJel II";
            arm *= 1.1;
        }
        if (harjel3 != 0) {
            debugtxt += "<br/>Armor x 1.2 for HarJel III";
            arm *= 1.2;
        }

        double armor_points = vessel._afront + vessel._afleft + vessel._afright + vessel._aaleft + vessel._aaright + vessel._arear;
        debugtxt += "<br/>Armor points:"+dc.format(armor_points);


        //patchwork armors BV calculation

        if (isPatchworkArmor) {
            // Each facing uses its own patchwork factor, with the same Blue Shield and HarJel
            // adjustments, or the unit-wide factor when the notes give none. The weighted sum
            // replaces armor_points, and arm is reset to 1 so the factor is not applied a second
            // time.
            Integer[] location_armors = {vessel.get_afront(), vessel.get_afleft(), vessel.get_afright(), vessel.get_aaleft(), vessel.get_aaright(), vessel.get_arear()};
            double all_armor = 0;
            double this_location_armor = arm;
            double this_loc_armor_points = 0;
            debugtxt += "<br/>Armor type:" + vessel.get_armor_type() + " = x " + arm;
            debugtxt += "<br/>Location armor points with factor: ";
            for (int i = 0; i < 6; i++) {
                if (isPatchworkArmor) {
                    if (patchwork_armors.get(armorlocations[i].toLowerCase()) != null) {
                        this_location_armor = patchwork_armors.get(armorlocations[i].toLowerCase());
                        if (Has_Blueshield) {
                            this_location_armor += 0.2;
                        }
                        if (harjel2 != 0) {
                            this_location_armor *= 1.1;
                        }
                        if (harjel3 != 0) {
                            this_location_armor *= 1.2;
                        }
                    } else {
                        this_location_armor = arm;
                    }
                } else {
                    this_location_armor = arm;
                }
                this_loc_armor_points = (double) location_armors[i] * this_location_armor;
                debugtxt += armorlocations[i] + ":" + dc.format(this_loc_armor_points);
                if (i < 11) debugtxt += ", ";
                all_armor += this_loc_armor_points;
            }
            arm = 1;
            armor_points = all_armor;
        }


        //adding modular armor to armor points
        if (modular_armor_count > 0) {
            // Each modular armor unit adds 10 points; they are added after the patchwork
            // weighting, so the armor type factor scales them.
            int modular_a = modular_armor_count*10;
            debugtxt += "<br/>Adding +"+Integer.toString(modular_a)+" armor points for modular armor";
            armor_points += modular_a;
        }

        //Assign correct values depending on armor scale
        double structure_bv_multiplier = 2;
        double armor_bv_multiplier = 2.5;
        // Capital scale raises the multipliers tenfold: 25 instead of 2.5 per armor point and 20
        // instead of 2 per SI point. For example, 200 standard points with factor 1 give 500.
        if (vessel._armor_scale.equals("Capital")) {
            armor_bv_multiplier = 25;
            structure_bv_multiplier = 20;
        }
        //Calculating armor factor
        double armor_factor = (armor_points * armor_bv_multiplier * arm);
        debugtxt += "<br/>Armor type modifier:"+vessel._armor_type+" = x "+dc.format(arm);
        debugtxt += "<br/>Total Armor Factor = "+armor_points+" x "+armor_bv_multiplier+" x "+arm+" = "+dc.format(armor_factor);


        //Calculating structure factor
        double structure_factor = vessel._structuralintegrity * structure_bv_multiplier * blue_shield_si_modifier;
        debugtxt += "<br/>Structural Integrity Factor: "+dc.format(blue_shield_si_modifier);
        debugtxt += "<br/>Structure Integrity x "+structure_bv_multiplier+" x "+blue_shield_si_modifier+" = "+(vessel._structuralintegrity * structure_bv_multiplier * blue_shield_si_modifier);
        //defence subtotal accumulator
        defbv = 0;
        defbv += armor_factor;
        defbv += structure_factor;
        defbv += defensive_equipment_bv;
        debugtxt += "<br/>Defensive Equipments:"+defensive_equipment_bv;



        // Types below 30 subtract HarJel slots, and without CASE also the explosive total plus one
        // per coolant pod, with the result floored at 1. Larger types skip all of this.
        if (vessel._utype < 30) {
            //if the unit has repair slots, subtract the slots
            if (repair_system_slots > 0) {
                defbv -= repair_system_slots;
                debugtxt += "<br/>Subtraction for HarJel Repair System Slots:"+repair_system_slots;
            }

            //if the unit has explosive ammo, remove the calculated explosive ammo bv
            if (!case_eq) {
                debugtxt += "<br/>Substract for explosive equipment:"+total_explode_ammo_bv;

                if (coollant_number > 0) {
                    total_explode_ammo_bv += coollant_number;
                    debugtxt += "<br/>Subtracting coolant pods:"+coollant_number;
                }

                defbv -= total_explode_ammo_bv;

                //set minimum to one
                if ((defbv) < 1) {
                    defbv = 1;
                }

            } else {
                debugtxt += "<br/>Unit has CASE, no subtract from explosive equipment";
            }
            debugtxt += "<br/>Defensive BV:"+defbv;
        }
        //multiply defensive bv by the modifier of vessel type
        double vehicle_type_modifier = getVehicleTypeModifier(vessel._vesseltype, "bv2");
        // Types below 20 with Stealth armor add 0.3 to the type modifier, so an aerospace fighter
        // goes from 1.2 to 1.5.
        if (vessel._utype < 20 && vessel.get_armor_type().contains("Stealth")) {
            debugtxt += "<br/>0.3 vehicle type modifier for Stealth Armor";
            vehicle_type_modifier += 0.3;
        }
        defbv = defbv * vehicle_type_modifier;
        debugtxt += "<br/>Vehicle type modifier: x"+dc.format(vehicle_type_modifier);
        debugtxt += "<br/><b>Total Defensive BV:"+defbv+"</b>";
        Long time_200417 = System.currentTimeMillis() - starttime;


        /*
         * OFFENSIVE BV
         */
        starttime = System.currentTimeMillis();
        //get highest speed
        int highest_move = getHighestMoveofOptions(vessel.get_running(),false);
        debugtxt += "<br/>Highest flank speed:"+Integer.toString(highest_move);

        debugtxt += "<br/><br/><b>Offensive BV Calculation</b>";

        //engine tonnage type modifier
        if (engine_type.contains("XXL")) { debugtxt += "<br/>XXL engine"; }
        if (engine_type.contains("Prototype XL")) {
            debugtxt += "<br/>Prototype XL Engine : +1 heat";
            total_heat += 1;
        }

        int heatsink_capacity = 0;
        //doubleheatsink yes or no?
        boolean doubleheat = (vessel.get_heatsink_type().contains("Double") || vessel.get_heatsink_type().contains("Laser")) ? true : false;
        // Capacity is the sink count, doubled for Double or Laser types. A positive bracketed
        // value in the sink type text replaces it, and the radical system then multiplies by 1.4
        // through MFCommon.safeceil.
        heatsink_capacity = vessel.get_heatsink_capacity() * ((doubleheat) ? 2 : 1);
        if (vessel.get_heatsink_type().contains("[")) {
            int tmp = getHighestValueInBrackets(vessel.get_heatsink_type());
            if (tmp>0) heatsink_capacity = tmp;
        }

        if (rhs) {
            heatsink_capacity = (int) MFCommon.safeceil((double)heatsink_capacity * 1.4);
            debugtxt += "<br/>x1.4 HS capacity for Radical Heat Sinks";
        }

        // Conventional fighters set capacity to the floor of the full weapon heat collected above.
        if (vessel._utype == 10) heatsink_capacity = (int) Math.floor(total_heat);

        //Heat Sink Capacity with coolant pods
        if (coollant_number > 0) {
            // Coolant pods add the ceiling of sinks × pods / 5, capped at twice the sink count. 20
            // sinks with 3 pods add 12, and 20 sinks with 15 pods add 40, not 60.
            int add = (int)Math.ceil(((double)vessel._heatsink_capacity * ((double)coollant_number / 5)));
            if (add > vessel._heatsink_capacity*2) add = vessel._heatsink_capacity*2;
            debugtxt += "<br/>Add (heatsink carried x (coolant pods/5)) (rounded up) to heatsink capacity: +"+Integer.toString(add);
            heatsink_capacity += add;
        }

        // Types below 30 get 6 heat of margin on top of capacity; larger types get none.
        double heat_without_penalty = (vessel._utype < 30) ? 6.0 : 0.0;
        double max_heat_gen = heat_without_penalty + (double)heatsink_capacity;

        debugtxt += "<br/>Heat Sink Capacity:"+heatsink_capacity;
        debugtxt += "<br/>Heat efficiency: ("+dc.format(heat_without_penalty)+"+ heat sink capacity)="+dc.format(max_heat_gen);
        debugtxt += "<br/>Full weapon heat:"+dc.format(total_heat);

        double offensive_bv = 0;

        //Apply Drone OS multiplier
        double droneos_mult = 1;
        // The drone factor scales each weapon's bv2 as it is resolved below, so ammo BV is not
        // reduced by it.
        if (droneos) {
            droneos_mult = 0.8;
            debugtxt += "<br/>Apply Drone OS factor "+Double.toString(droneos_mult);
        }

        double offweapbv = 0;
        // Heat-ordered branch for types below 30. The first pass resolves each row's bv2 (with the
        // drone factor) and its base BV. It sums base BV per weapon id for the ammo cap and splits
        // BV into aft rows and all other rows. A row is aft when its location has (A), or has Aft
        // without Left or Right.
        if (vessel._utype < 30) {
            double heat_this_fire = 0;
            //Collect weapons based on BV into a hashtable
            HashMap<Integer,Double> separated_weapons = new HashMap<> ();
            HashMap<Integer,Double> separated_weapons_ammobv = new HashMap<> ();
            int num = -1;
            double aft_bv = 0, strategic_bv = 0;
            for (AeroWeapon w: exp_weapons) {
                num++;
                int wpnid = w._mechtech_wpn_id;

                if (defensive_equipments.contains(wpnid)) { continue; }
                if (w._weaponloc.contains("Ext")) {
                    continue;
                }
                if (separated_weapons.get(wpnid) == null) {
                    separated_weapons.put(wpnid, 0.0);
                    separated_weapons_ammobv.put(wpnid, 0.0);
                }

                exp_weapons.get(num).bv2 = ResolveWeaponBV(db, vessel, w, "bv2") * droneos_mult;
                exp_weapons.get(num).basebv2 = ResolveBaseWeaponBV(db, w._mechtech_wpn_id, "bv2", w.get_weaponloc());

                separated_weapons.put(wpnid, separated_weapons.get(wpnid) + (w._weaponcnt*exp_weapons.get(num).basebv2));

                //split BV between aft and forward facing weapons
                if (w._weaponloc.contains("(A)") || (w._weaponloc.contains("Aft") && !(w._weaponloc.contains("Left") || w._weaponloc.contains("Right")))) {
                    aft_bv += w._weaponcnt * exp_weapons.get(num).bv2;
                } else {
                    strategic_bv += w._weaponcnt * exp_weapons.get(num).bv2;
                }
                //calculate ammo bv
                if (w._weaponammo>0) {
                    exp_weapons.get(num).ammo_bv2 = getAmmoBV(mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo_bv, w._weaponammo, w._baseammo);
                    separated_weapons_ammobv.put(wpnid, separated_weapons_ammobv.get(wpnid) + exp_weapons.get(num).ammo_bv2);
                }
            }
            // Stealth starts the running heat at 10, so the budget is reached 10 points sooner.
            if (vessel.get_armor_type().contains("Stealth")) {
                heat_this_fire+=10;
                debugtxt+="<br/>+10 heat for Stealth Armor";
            }
            //Determine forward and aft arcs
            double front_mult = 1, back_mult = 1;
            // The side with less BV counts for half, and a tie keeps the forward side at full
            // value.
            if (strategic_bv >= aft_bv) {
                back_mult = 0.5;
            } else {
                front_mult = 0.5;
            }
            //the weaker side counts for half
            num = -1;
            for (AeroWeapon w: exp_weapons) {
                num++;
                if (w._weaponloc.contains("(A)") || (w._weaponloc.contains("Aft") && !(w._weaponloc.contains("Left") || w._weaponloc.contains("Right")))){
                    exp_weapons.get(num).bv2 = exp_weapons.get(num).bv2 * back_mult;
                } else {
                    exp_weapons.get(num).bv2 = exp_weapons.get(num).bv2 * front_mult;
                }

            }
            //sort highest bv weapons first, then by heat
            List<AeroWeapon> exp_weapons_sorted = new ArrayList<>();
            exp_weapons_sorted.addAll(exp_weapons);

            // Sorts by bv2 from highest to lowest; rows with equal bv2 put the lower row heat
            // first.
            Collections.sort(exp_weapons_sorted, new Comparator<AeroWeapon>()
            {
                public int compare(AeroWeapon o1, AeroWeapon o2)
                {
                    if (o1.bv2 != o2.bv2) {
                        if (o2.bv2 > o1.bv2) return 1;
                        else return -1;
                    } else return o1._weaponheat - o2._weaponheat;
                }

            });

            //Add MG arrays
            if (mga) {
                // MG arrays add 0.67 of all machine gun BV, before the weapons loop and outside
                // the heat ordering.
                double mgarraybv = machinegunbv * 0.67;
                offensive_bv += mgarraybv;
                debugtxt += "<br/> - Machine Gun Arrays "+mgarraybv;
            }

            /*
             * Weapons loop
             */
            HashMap<Integer,Double> sub_separated_weapons_ammobv = new HashMap<> ();
            double heatmultiplier = 1.0;
            // Weapons of a row are added one at a time, each at full bv2 until the running heat
            // reaches max_heat_gen, and every later weapon that has heat at half. The check runs
            // after adding, so with a limit of 20 four 8-heat weapons count 1, 1, 1 and 0.5.
            // Zero-heat weapons always count in full.
            for (AeroWeapon w: exp_weapons_sorted) {
                int wpnid = w._mechtech_wpn_id;

                if (defensive_equipments.contains(wpnid)) { continue; }
                if (w._weaponloc.contains("Ext")) continue;
                if (sub_separated_weapons_ammobv.get(wpnid) == null) {
                    sub_separated_weapons_ammobv.put(wpnid, 0.0);
                }
                for (int L = 0; L < w._weaponcnt; L++) {
                    debugtxt += "<br/> - "+w._weaponname+" ("+w._mechtech_wpn_id+") ["+w._weaponloc+"] ";
                    double local_bv = w.bv2;
                    double weaponheat = ResolveWeaponHeatAero(w, "bv2");
                    heat_this_fire += weaponheat;
                    debugtxt += " heat:"+dc.format(weaponheat);
                    //weapons fired after the heat capacity is reached count for half
                    local_bv = local_bv * ((weaponheat == 0) ? 1 : heatmultiplier);
                    offensive_bv += local_bv;
                    debugtxt += ", base BV:"+dc.format(w.bv2)+" x "+dc.format((weaponheat == 0) ? 1 : heatmultiplier)+" = "+dc.format(local_bv);
                    if (heat_this_fire >= max_heat_gen) heatmultiplier = 0.5;
                }

                //ammo BV is limited to the BV of the weapons using it
                if (w._weaponammo>0) {
                    // Ammo BV per weapon id is capped by the base BV of all weapons of that id
                    // summed earlier. Base 60 with ammo rows of 40 and 35 adds 40, then 20.
                    double ammobv = w.ammo_bv2;
                    debugtxt += "<br/> - Adding ammo BV ("+dc.format(ammobv)+")";
                    if (sub_separated_weapons_ammobv.get(wpnid)+ammobv > separated_weapons.get(wpnid)) {
                        ammobv = separated_weapons.get(wpnid) - sub_separated_weapons_ammobv.get(wpnid);
                        if (ammobv < 0) ammobv = 0;
                    }
                    sub_separated_weapons_ammobv.put(wpnid,sub_separated_weapons_ammobv.get(wpnid) + ammobv);
                    offensive_bv += ammobv;
                    debugtxt += " = "+ammobv;
                }
            }
        } else {
            /*
             * Arc based weapon BV
             */
            HashMap<String,Double> all_weapon_sum_bv = new HashMap<> ();
            // Arc-based branch for types 30 and up. Each non-defensive row's count × BV, count ×
            // base BV and count × floored heat are summed per location. Ammo BV is capped at the
            // row's base BV, and AR-10 rows price the missile mix listed in their remark.
            HashMap<String,Double> all_weapon_sum_bv_heat = new HashMap<> ();
            HashMap<String,Double> all_weapon_ammo_bv = new HashMap<> ();
            HashMap<Integer,Double> tmp_wpnid_bv = new HashMap<> ();
            HashMap<Integer,Double> tmp_wpnid_ammo_bv = new HashMap<> ();
            // getLocations must know the type, because its list seeds every arc with zeros and
            // also fixes the sort order of arcs.
            List<String> locs = getLocations(vessel._utype);
            for (String l: locs) {
                all_weapon_sum_bv.put(l,0.0);
                all_weapon_sum_bv_heat.put(l,0.0);
                all_weapon_ammo_bv.put(l,0.0);
            }
            String front_arc = "Nose";
            String left_arc = "";
            String right_arc = "";
            String debugtxt_feladat = debugtxt + "<br/><b>Arc BV and heat calculation:</b><br/>";
            int wpindex = -1;
            for (AeroWeapon w: exp_weapons) {
                wpindex++;
                int wpnid = w._mechtech_wpn_id;
                if (defensive_equipments.contains(wpnid)) continue;
                if (tmp_wpnid_bv.get(wpnid) == null) {
                    tmp_wpnid_bv.put(wpnid,0.0);
                    tmp_wpnid_ammo_bv.put(wpnid,0.0);
                }
                exp_weapons.get(wpindex).bv2 = w._weaponcnt * ResolveWeaponBV(db, vessel, w, "bv2") * droneos_mult;
                exp_weapons.get(wpindex).basebv2 = w._weaponcnt * ResolveBaseWeaponBV(db, w._mechtech_wpn_id, "bv2", w.get_weaponloc());
                exp_weapons.get(wpindex).wpnheat = w._weaponcnt * Math.floor(ResolveWeaponHeatAero(w, "bv2"));
                tmp_wpnid_bv.put(wpnid,tmp_wpnid_bv.get(wpnid) + w._weaponcnt*exp_weapons.get(wpindex).basebv2);
                String loca = w._weaponloc;
                if (all_weapon_sum_bv.get(loca) == null) all_weapon_sum_bv.put(loca, 0.0);
                if (all_weapon_sum_bv_heat.get(loca) == null) all_weapon_sum_bv_heat.put(loca, 0.0);
                if (all_weapon_ammo_bv.get(loca) == null) all_weapon_ammo_bv.put(loca, 0.0);
                all_weapon_sum_bv.put(loca, all_weapon_sum_bv.get(loca) + exp_weapons.get(wpindex).bv2);
                all_weapon_sum_bv_heat.put(loca, all_weapon_sum_bv_heat.get(loca) + exp_weapons.get(wpindex).wpnheat);
                debugtxt_feladat += "<br/>"+w._weaponloc + " " + Integer.toString(w._weaponcnt) + " " + w._weaponname + " | "+ dc.format(exp_weapons.get(wpindex).wpnheat) + "heat | "+dc.format(exp_weapons.get(wpindex).bv2)+"BV";
                double ammoval = 0;
                if (w._weaponammo>0) {

                    //calculate ammo weight
                    double ammo_mass = 0;
                    // A database _ammo below 1 means the stored _weaponammo value is used directly
                    // as the ammo amount; otherwise the split ammo mass from ExplodeWeaponArcs is
                    // used.
                    if (mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo < 1 ) {
                        ammo_mass = w._weaponammo;
                    } else {
                        ammo_mass = w.weapon_ammo_mass;
                    }
                    double ammo_bv = ammo_mass * mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo_bv;
                    //ammo BV is limited to the weapon's base BV
                    boolean min = false;
                    if (ammo_bv > exp_weapons.get(wpindex).basebv2) {
                        min = true;
                        ammo_bv = exp_weapons.get(wpindex).basebv2;
                    }
                    exp_weapons.get(wpindex).ammo_bv2 = ammo_bv;
                    tmp_wpnid_ammo_bv.put(wpnid, tmp_wpnid_ammo_bv.get(wpnid) + exp_weapons.get(wpindex).ammo_bv2);
                    debugtxt_feladat = debugtxt_feladat + "+ "+dc.format(ammo_mass)+"tons ammo:"+exp_weapons.get(wpindex).ammo_bv2+((min) ? "*" : "");

                    ammoval = exp_weapons.get(wpindex).ammo_bv2;

                    all_weapon_ammo_bv.put(loca, all_weapon_ammo_bv.get(loca) + ammoval);
                }

                //Warship AR-10 ammo is listed in the remark
                if (w._weaponname.contains("AR-10")) {
                    // The remark lists entries such as "2 KW, 3 WS". An entry without a space is a
                    // bare count of B, an unknown type is priced as B, and a bad count becomes 1.
                    // "2 KW, 3" sums 2 × the KW ammo BV plus 3 × the B ammo BV, then caps the sum
                    // at the row's base BV.
                    debugtxt_feladat += " +";
                    double ar10ammosum = 0.0;
                    HashMap<String,Integer> ammos_ca = new HashMap<> ();
                    ammos_ca.put("KW",255);
                    ammos_ca.put("WS",256);
                    ammos_ca.put("B",257);

                    for (String addition: w.remark.replace("(","").trim().split(",")) {
                        //entries are "<count> <type>" or just "<count>"
                        int dex = addition.trim().indexOf(" ");
                        int count_a = 1;
                        String amat = "B";
                        try {
                            if (dex>-1) {
                                amat = addition.substring(dex+1).trim();
                                count_a = Integer.parseInt(addition.trim().substring(0, dex));
                            } else {
                                count_a = Integer.parseInt(addition);
                            }
                        } catch (Exception e) {
                            count_a = 1;
                        }
                        Integer abv_id = ammos_ca.get(amat);
                        double asum_a = 0;
                        if (abv_id!=null) {
                            asum_a += (double)count_a * mechtech_wpn_hash.get(abv_id)._ammo_bv;
                        } else {
                            asum_a += (double)count_a * mechtech_wpn_hash.get(257)._ammo_bv;
                        }
                        ar10ammosum += asum_a;
                        debugtxt_feladat += " "+Integer.toString(count_a)+"x"+amat+"="+dc.format(asum_a);
                    }

                    boolean min = false;
                    if (ar10ammosum > exp_weapons.get(wpindex).basebv2) {
                        min = true;
                        ar10ammosum = exp_weapons.get(wpindex).basebv2;
                    }
                    all_weapon_ammo_bv.put(loca, all_weapon_ammo_bv.get(loca) + ar10ammosum);
                    debugtxt_feladat += "="+dc.format(ar10ammosum)+((min) ? "*" : "");
                    ammoval = ar10ammosum;
                }
                debugtxt_feladat += " = "+dc.format(exp_weapons.get(wpindex).bv2 + ammoval);
            }
            // rec_arcs keeps the getLocations order, which the comparator below uses as the sort
            // key; arcs missing from it get index -1 and sort first.
            List<String> rec_arcs = new ArrayList<>();
            for (String arc: locs) {
                rec_arcs.add(arc);
            }

            List<String> restricted_arcs = new ArrayList<>();
            //these arcs can not be the front arc of warships
            if (vessel._utype >= 50 && vessel._utype < 70) {
                restricted_arcs.add("FL");
                restricted_arcs.add("FR");
                restricted_arcs.add("AL");
                restricted_arcs.add("AR");
            }
            debugtxt = debugtxt_feladat + "<br/><b>Weapon arcs total (wo ammo)</b>";
            List<String> sortedliststring = new ArrayList<>();
            for (String aat : all_weapon_sum_bv.keySet()) {
                sortedliststring.add(aat);
            }
            Collections.sort(sortedliststring,new Comparator<String>() {
                public int compare(String a, String b) {
                    return rec_arcs.indexOf(a) - rec_arcs.indexOf(b);
                }
            });
            //the arc with the most BV is the front arc
            double mostbvval = 0;
            for (String aat : sortedliststring) {
                debugtxt += "<br/>"+aat+"  HEAT:"+dc.format(all_weapon_sum_bv_heat.get(aat))+"  |  BV:"+all_weapon_sum_bv.get(aat);
                if (restricted_arcs.contains(aat)) {
                    debugtxt += " - Not counted for warships";
                } else if (all_weapon_sum_bv.get(aat) > mostbvval) {
                    mostbvval = all_weapon_sum_bv.get(aat);
                    front_arc = aat;
                }
            }
            debugtxt = debugtxt + "<br/>utype:"+vessel._utype;

            //find left and right arc, and the opposite arc
            String[] arclorder = {}, arcrorder = {}, arcoppositeorder = {};
            // Each order runs round the vessel one way from Nose. The element after the front
            // arc's position is its neighbour on that side, and arcoppositeorder at the left
            // position gives the opposite arc. For a warship whose front is LBS, the neighbours
            // are AL and FL and the opposite arc is RBS.
            if (vessel._utype >= 50 && vessel._utype < 70) {
                arclorder = new String[] {"Nose", "FL", "LBS", "AL", "Aft", "AR", "RBS", "FR", "Nose"};
                arcrorder = new String[] {"Nose", "FR", "RBS", "AR", "Aft", "AL", "LBS", "FL", "Nose"};
                arcoppositeorder = new String[] {"Aft", "FR", "RBS", "AR", "Nose", "AL", "LBS", "FL", "Aft"};
            }
            if (vessel._utype >= 70 || (vessel._utype < 50 && vessel._utype > 30)) {
                arclorder = new String[] {"Nose", "FL", "AL", "Aft", "AR", "FR", "Nose"};
                arcrorder = new String[] {"Nose", "FR", "AR", "Aft", "AL", "FL", "Nose"};
                arcoppositeorder = new String[] {"Aft", "FR", "AR", "Nose", "AL", "FL", "Aft"};
            }
            if (vessel._utype <= 30) {
                arclorder = new String[] {"Nose", "LW", "LW(A)", "Aft", "RW(A)", "RW", "Nose"};
                arcrorder = new String[] {"Nose", "RW", "RW(A)", "Aft", "LW(A)", "LW", "Nose"};
                arcoppositeorder = new String[] {"Aft", "RW", "RW(A)", "Nose", "LW(A)", "LW", "Aft"};
            }

            int ListedIndex_Rec = Arrays.asList(arclorder).indexOf(front_arc);
            int ListedIndex_Res = Arrays.asList(arcrorder).indexOf(front_arc);
            if (ListedIndex_Rec > -1 && ListedIndex_Res > -1) {
                left_arc = arclorder[ListedIndex_Rec + 1];
                right_arc = arcrorder[ListedIndex_Res + 1];
                // After the swap, right_arc holds the neighbour with the higher or equal BV, and
                // it is the one that can keep full value below.
                if (!(all_weapon_sum_bv.get(left_arc) < all_weapon_sum_bv.get(right_arc))) {
                    String tmrx = right_arc;
                    right_arc = left_arc;
                    left_arc = tmrx;
                }
            } else {
                debugtxt += "<br/>ERROR: COULD NOT FIND FRONT ARC CODE";
            }

            String opposite_arc = "";
            if (ListedIndex_Rec > -1) {
                opposite_arc = arcoppositeorder[ListedIndex_Rec];
            }

            //arc selection finished
            debugtxt += "<br/><b>"+front_arc+"</b> is generating the most BV";
            debugtxt += " <b>"+right_arc+"</b> is left arc, <b>"+left_arc+"</b> is right arc";
            if (vessel._utype >= 50 && vessel._utype < 70) {
                debugtxt += " <b>"+opposite_arc+"</b> is opposite arc";
            }

            //the front arc counts fully, the others are reduced depending on the accumulated heat
            HashMap<String,Double> armc = new HashMap<> ();
            // Every arc starts at 0.25, and only the front, the stronger neighbour and the weaker
            // neighbour or opposite arc are raised.
            for (String k: all_weapon_sum_bv.keySet()) {
                armc.put(k, 0.25);
                if (all_weapon_sum_bv_heat.get(k) == null) all_weapon_sum_bv_heat.put(k, 0.0);
            }
            armc.put(front_arc, (double)1);
            double ress = all_weapon_sum_bv_heat.get(front_arc);
            // Warship-class types add the stronger neighbour's heat before rating it, so it drops
            // to 0.5 once front plus neighbour exceed the limit. The opposite arc gets 0.5, or
            // 0.25 once the cumulative heat is over.
            if (vessel._utype >= 50 && vessel._utype < 70) {
                try {
                    ress += all_weapon_sum_bv_heat.get(right_arc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                armc.put(right_arc, (ress > max_heat_gen) ? 0.5 : (double)1);
                try {
                    ress += all_weapon_sum_bv_heat.get(opposite_arc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                armc.put(opposite_arc, (ress > max_heat_gen) ? 0.25 : 0.5);
            } else {
                // Other types rate the stronger neighbour on the front arc's heat alone. With a
                // limit of 50, a front at 40 and a neighbour at 20, the neighbour keeps 1 and the
                // remaining neighbour drops to 0.25, since 60 exceeds 50.
                armc.put(right_arc, (ress > max_heat_gen) ? 0.5 : (double)1);
                try {
                    ress += all_weapon_sum_bv_heat.get(right_arc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                armc.put(left_arc, (ress > max_heat_gen) ? 0.25 : 0.5);
            }

            //Machine gun arrays
            if (mga) {
                double mgarraybv = machinegunbv * 0.67;
                offensive_bv += mgarraybv;
                debugtxt += "<br/> - Machine Gun Arrays "+dc.format(mgarraybv);
            }

            //Adding up the BV of the arcs
            debugtxt += "<br/><br/>Adding up weapon arcs";
            // Each arc contributes (BV + ammo BV) × its multiplier, and arcs left at 0.25 still
            // count.
            for (String k: all_weapon_sum_bv.keySet()) {
                double ks = (all_weapon_sum_bv.get(k) + all_weapon_ammo_bv.get(k)) * armc.get(k);
                debugtxt_feladat = debugtxt + "<br/>"+k+",Heat: "+dc.format(all_weapon_sum_bv_heat.get(k))+", Base BV:"+dc.format(all_weapon_sum_bv.get(k))+" , Ammo BV:"+dc.format(all_weapon_ammo_bv.get(k));
                debugtxt = debugtxt_feladat + "<br/> --- Total: "+dc.format(all_weapon_sum_bv.get(k)+all_weapon_ammo_bv.get(k))+" x "+dc.format(armc.get(k))+" = "+dc.format(ks);
                offensive_bv += ks;
            }
        }


        Long time_200419 = System.currentTimeMillis() - starttime;


        /*
         * Finalize BV
         */
        starttime = System.currentTimeMillis();
        debugtxt += "<br/>Total Weapon BV:"+offensive_bv;
        offensive_bv += offweapbv;
        debugtxt += "<br/>Offensive BV Subtotal:"+offensive_bv;


        // Stations count as move 0 and type 40 as move 1. Moves up to 25 use the inherited
        // speed_factor table; faster ones use (1 + (move − 5) / 10)^1.2, so move 30 gives 3.5^1.2,
        // about 4.50.
        int move = (int) Math.ceil(highest_move);
        if (vessel._utype == 70) move = 0;
        if (vessel._utype == 40) move = 1;

        double sf_mult = 0;
        if (move <= 25) {
            sf_mult = speed_factor.get(move);
        } else {
            sf_mult = Math.pow((1 + ((double) (move - 5) / 10)), 1.2);
        }
        debugtxt = debugtxt + "<br/>Move:"+move+" / sFactor:"+sf_mult;

        offensive_bv = offensive_bv * sf_mult;

        debugtxt = debugtxt + "<br/><b>Total Offensive BV:"+offensive_bv+"</b>";

        // External stores are added after the speed factor, so speed does not scale them.
        double total_bv = offensive_bv + defbv;
        if (pod_space_bv > 0) {
            total_bv += pod_space_bv;
            debugtxt = debugtxt + "<br/><b>Adding "+dc.format(pod_space_bv)+" BV for External Stores</b>";
        }

        //Apply cockpit effects to total bv
        double bvontotal = 0;
        // Cockpit, drone OS and robotic control modifiers are applied by the inherited
        // getCockpitModifiers to the whole total, and its text is appended to the log.
        MechCommon.CModResult cmb = getCockpitModifiers(vessel.get_cockpits(), total_bv, droneos, hasSRCS);
        debugtxt += cmb.txt; bvontotal = cmb.bv;

        // The rounded value is cast to int for the result; the third BVResult field is 0 here.
        bvontotal = Math.round(bvontotal);

        debugtxt += "<br/><br/><b><u>Total BV2 : "+bvontotal+"</u></b>";
        time_200417 = System.currentTimeMillis() - starttime;
        debugtxt += "<br/>";
        return new MechCommon.BVResult(debugtxt, (int)bvontotal,0);
    }
	/**
	 * BV1 counterpart of calcBV2, with its own constants (armor_type_modifier1,
	 * defensive_equipments_bv1, nonheatgenerating_bv1). Explosive ammo costs 20 per ton, fuel
	 * tonnage adds to defense, and small types pay 5 per heat point over capacity. Overheat
	 * reduces weapon BV by share rather than by firing order. Types below 20 add their mass as
	 * bombing value, types 20 and up are divided by 1 + BV / 1000000, and C3 gives a separate
	 * figure.
	 */
	public BVResult calcBV1(DatabaseHandler db,AeroDetail cMech)
	{
		// armor_type_modifier1 being null triggers the same lazy SetBVConstants load as in
		// calcBV2.
		if (armor_type_modifier1==null)SetBVConstants(db);
	
		String bvTXT="<br/><h3>BATTLE VALUE 1 CALCULATION FOR "+cMech._name + " " + cMech._varnt +  "</h3><br/><hr/>";
		List<AeroWeapon>original_weaopons=cMech.aeros_weapons;
		// Like calcBV2, the unsplit rows in cWeapons are the unit's own objects, so the bv1 fields
		// written below land on them.
		List<AeroWeapon>cWeapons=ExplodeWeaponArcs(cMech.aeros_weapons, cMech.get_utype());
		HashMap<String,Double>armorTypes=new HashMap<>();
		boolean patchwork=cMech.get_armor_type().contains("Patchwork");
		int cas=cMech.getTechbase_internal();
		bvTXT+="<br/>Vesseltype:"+cMech.get_vesseltype();
		boolean blueshield=cMech.isBlueshield();
		boolean coolantPod=cMech.get_coolantpod()>0;
		boolean tarcomp=cMech.isTarcomp();
		boolean radicalheatsink_system=cMech.isRadicalheatsinksystem();
		boolean drone_os=cMech.isDroneos();

		boolean srcs=cMech.get_cockpits().contains("SRCS");
		
		boolean hasCASE=cMech.isCase_eq()||cMech.isCase_eq2();
		
		
		boolean c3=false;
		
		HashMap<Integer,Double>bvDeffensive=new HashMap<>();
		HashMap<Integer,String>bvDeffensiveEName=new HashMap<>();
		HashMap<Integer,Double>bvDeffensiveAmmo=new HashMap<>();
		HashMap<Integer,Integer>mga_ammo=new HashMap<>();
		
		bvTXT+="<br/><u>Equipment:</u><br/>";
		int harjelIIcrits=0;
		boolean harjel2=false;
		boolean harjel3=false;
		boolean hasSRCS=false;
		
		for (AeroEquipment eq:cMech.getAeros_equipments())
		{
			if (eq._equipment.toUpperCase().contains("CASE")||eq._equipment.toUpperCase().contains("C.A.S.E")||eq._mechtech_wpn_id==245||eq._mechtech_wpn_id==420||eq._mechtech_wpn_id==421)
			{
				hasCASE=true;
			}
			
			if (eq._mechtech_wpn_id==811)drone_os=true;
			if (eq._mechtech_wpn_id==1019||eq._mechtech_wpn_id==1404)hasSRCS=true;
			if (eq._equipment.contains("Blue Shield")||eq._mechtech_wpn_id==VRSCommon.BLUE_SHIELD_ID)blueshield=true;
			if (Arrays.asList(C3_COMPUTERS).contains((Integer)eq._mechtech_wpn_id))c3=true;
			
			if (eq._equipment.contains("Harjel II") || (eq._mechtech_wpn_id==806)||(eq._mechtech_wpn_id==807))
			{				
				harjelIIcrits+=eq._equipmentcrits;
				if (eq._equipment.contains("Harjel III")||(eq._mechtech_wpn_id==807))harjel3=true;
				else
				{
					harjel2=true;
				}
			}
			bvTXT+="<br/>"+Integer.toString(eq._equipmentcnt)+" " +eq._equipment+" ("+eq._mechtech_wpn_id+"), " +dc.format(eq._equipmentmass) + " t";
		}
		double tBVdeffensive=0;
		double totalheat=0;
		double explosiveammoamount=0;
		double bv_machinegunarray=0;
		int modular_armor_count=0;
		double bvExternal=0;
		boolean mga=false;
		
		for (AeroWeapon w:cWeapons)
		{
			if (w._weaponname.toUpperCase().contains("CASE"))hasCASE=true;

			if (w._mechtech_wpn_id==811)drone_os=true;
			if (w._mechtech_wpn_id==1019||w._mechtech_wpn_id==1404)hasSRCS=true;
			if (w._mechtech_wpn_id==464||w._mechtech_wpn_id==465||w._mechtech_wpn_id==466)
			{
				int iloc=MechDetail.GetLoc(w._weaponloc.replace("(R)", "").trim().toLowerCase());
				if (mga_ammo.get(iloc)==null)mga_ammo.put(iloc, 0);
				mga_ammo.put(iloc, mga_ammo.get(iloc)+1);
			}
			
			if (w._weaponname.contains("Blue Shield"))blueshield=true;
			
			
			// Any weapon name containing C3 counts as a C3 system, in addition to the C3_COMPUTERS
			// id check on equipment.
			if (w._weaponname.contains("C3"))c3=true;
			
			if (w._weaponname.contains("Machine Gun"))	bv_machinegunarray+=(double)w._weaponcnt*this.ResolveWeaponBV(db, cMech, w, "bv1");
			
			if (w._weaponname.contains("Machine Gun Array")||(w._weaponname.contains("MG Array")))
			{
				mga=true;
			}
			
			if (w._mechtech_wpn_id==VRSCommon.MODULAR_ARMOR_ID)
			{
				modular_armor_count+=w._weaponcnt;
			}
			
			if (w._weaponloc.contains("Ext"))bvExternal+=(double)w._weaponcnt*this.ResolveWeaponBV(db, cMech, w, "bv1");
			
			if (this.defensive_equipments_bv1.contains((Integer)w._mechtech_wpn_id))
			{
				bvTXT+="<br/>Defensive Equipment:"+w._weaponcnt +" "+w._weaponname + " = "+(double)w._weaponcnt*this.ResolveWeaponBV(db, cMech,w, "bv1");
				double bvSum=(double)w._weaponcnt*this.ResolveWeaponBV(db, cMech,w, "bv1");
				tBVdeffensive+=bvSum;
				if (bvDeffensive.get(w._mechtech_wpn_id)==null)
				{
					bvDeffensive.put(w._mechtech_wpn_id,bvSum);
					bvDeffensiveEName.put(w._mechtech_wpn_id, w._weaponname);
					bvDeffensiveAmmo.put(w._mechtech_wpn_id, 0.0D);
				}
				else
				{
					bvDeffensive.put(w._mechtech_wpn_id, bvDeffensive.get(w._mechtech_wpn_id)+bvSum);
				}
				if (w._weaponammo>0)
				{
					double bvAmmo=this.getAmmoBV(mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo_bv1, w._weaponammo,mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo );
					bvDeffensiveAmmo.put(w._mechtech_wpn_id, bvDeffensiveAmmo.get(w._mechtech_wpn_id)+bvAmmo);
				}
			}
			if (w._weaponname.contains("Harjel II"))
			{
				harjelIIcrits+=w._weaponcrits;
				if (w._weaponname.contains("Harjel III"))harjel3=true;
				else
				{
					harjel2=true;
				}
			}
			// BV1 leaves out rows whose location carries (R) from heat, besides the ids in
			// nonheatgenerating_bv1.
			if (!Arrays.asList(nonheatgenerating_bv1).contains((Integer)w._mechtech_wpn_id)&&!w._weaponloc.contains("(R)"))
			{
								
				double weaponHeat=ResolveWeaponHeatAero(w, "bv1");		
				totalheat+=(double)w._weaponcnt *weaponHeat;
				double floor=Math.floor(w._weaponcnt);
				double w_h=(double)w._weaponcnt*weaponHeat;
				bvTXT+="<br/>"+floor+" "+w._weaponname+":"+w_h+" heat";
			}
			String s1=w._weaponname;
			if (!w._weaponloc.contains("Ext"))
			{
				boolean ammo=w._weaponammo>0||(s1.contains("Bomb")&&!s1.contains("Bombast"))||s1.contains("Fuel");
				boolean ammo_aux=w.waux4>0;
				// auxiliary ammo only counts when flagged as explosive; otherwise non-explosive weapon types are skipped
				boolean explosive=(!ammo_aux&&!(s1.contains("Gauss")||s1.contains("Improved Heavy")||s1.contains("Plasma")||s1.contains("Magshot")||s1.contains("HAG")||s1.contains("Fluid")))||(ammo_aux&&w.ammo_explodes);
				if (ammo&&explosive)
				{
					// Ammo tons are floor(shots / _ammo) when the database _ammo is positive,
					// otherwise the shot count itself, and each ton adds 20. 45 shots with _ammo
					// 20 give 2 tons and 40 points.
					int ammo_tons=0;
					if (mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo>0)
					{
						ammo_tons=(int)Math.floor((double)w._weaponammo / mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo);
					}
					 
					else
					{
						ammo_tons=w._weaponammo;
					}
					explosiveammoamount+=(double)20*(double)ammo_tons;
					bvTXT+="<br/>Explosive ammo: "+Integer.toString(w._weaponammo) +" "+s1+" = "+Integer.toString(ammo_tons)+"tons";
				}
			}
		}
		
		if (cMech.get_armor_type().contains("Stealth"))
		{
			totalheat+=10;
			bvTXT+="<br/>+10 heat for Stealth Armor";
		}
		
		if (cMech.getTechbase_internal()==1)hasCASE=true;
		
		if (cMech.get_enginetype().contains("XL"))
		{
			cMech.getTechbase_engine();
		}
		int cpPods=cMech.get_coolantpod();

		// Same ammo cap as in calcBV2: each defensive item adds the smaller of its own BV and its
		// ammo BV.
		Iterator it = bvDeffensive.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pair = (Map.Entry)it.next();
	        double bv2=(Double)pair.getValue();
	        double bvcomp=bvDeffensiveAmmo.get(pair.getKey());
	        if (bv2>=bvcomp)
	        {
	        	tBVdeffensive+=bvcomp;
	        	bvTXT+="<br/>"+bvcomp+" for "+bvDeffensiveEName.get(pair.getKey())+" ammo";
	        }
	        else
	        {
	        	tBVdeffensive+=bv2;
	        	bvTXT+="<br/>"+bv2+" for "+bvDeffensiveEName.get(pair.getKey())+" ammo (reduced due excessive amount)";
	        }
	    }
	    
		String bvTXT2=bvTXT+"<br/>";
		
		// Unlike calcBV2, Blue Shield here scales only structure, by 1.2, plus 0.2 on each
		// patchwork facing's factor.
		double bvMultip=1;
		if (blueshield)
		{
			bvTXT2+="<br/>Blue Shield SI bonus: x1.2";
			bvMultip=1.2D;
		}
		String at=cMech.get_armor_type().replace("(C)", "").replace("(IS)", "").trim();
		double armourFactor = this.armor_type_modifier1.get(at)!=null?this.armor_type_modifier1.get(at):1;
		if (patchwork)
		{
			armorTypes=GetPatchworkArmors(cMech.get_notes(), armourFactor, bvTXT2, "bv1");
		}
		
		
		if (harjel2)
		{
			bvTXT2+="<br/>Armor x1.1 for HarJel II";
			armourFactor*=1.1;
		}
		if (harjel3)
		{
			bvTXT2+="<br/>Armor x 1.2 for HarJel III";
			armourFactor*=1.2;
		}
		double armorPoints=cMech._afront+cMech._afleft+cMech._afright+cMech._aaleft+cMech._aaright+cMech._arear;
		
		bvTXT2+="<br/>Armor points:"+dc.format(armorPoints);
		if (patchwork)
		{			
			Integer[]aInt={cMech.get_afront(),cMech.get_afleft(),cMech.get_afright(),cMech.get_aaleft(),cMech.get_aaright(),cMech.get_arear()};
			bvTXT2+="<br/>Armor type:"+cMech.get_armor_type()+" = x "+armourFactor;	
			bvTXT2+="<br/>Location armor points with factor: ";
			armorPoints=0;
			for (int i=0;i<aInt.length;i++)
			{
				double factor=armourFactor;	
				if (patchwork)
				{
					String key=this.armorlocations[i].toLowerCase();
					if (armorTypes.get(key)!=null)
					{
						factor=armorTypes.get(key);
						if (blueshield)factor+=0.2D;
						if (harjel2)factor*=1.1D;
						if (harjel3)factor*=1.2D;
					}
				}
				double a=(double)aInt[i]*factor;
				bvTXT2+=armorlocations[i]+":"+dc.format(a);
				if (i<11)bvTXT2+=", ";
				armorPoints+=a;
			}	
			
			
			armourFactor=1;
		}
		
		
		
		
		if (modular_armor_count>0)
		{
			double addAr=modular_armor_count*10;
			armorPoints+=addAr;
			bvTXT2+="<br/>Adding +"+Integer.toString(modular_armor_count*10)+ " armor points for modular armor";
		}
		
		
		// BV1 uses 2 per armor point and 1.5 per SI point, or 20 and 15 at capital scale.
		double ar_scale=2;
		double strc_scale=1.5D;
		
		if (cMech._armor_scale.equals("Capital"))
		{
			ar_scale=20;
			strc_scale=15;
		}
		
		bvTXT2+="<br/>Armor type:"+cMech._armor_type+" = x "+dc.format(armourFactor);
		
		double tBVarmor=armorPoints*ar_scale*armourFactor;
		
		bvTXT2+="<br/>Total Armor Factor = "+armorPoints+" x "+ar_scale+" x "+armourFactor+" = "+dc.format(tBVarmor);
		bvTXT2+="<br/>Structural Integrity Factor: "+dc.format(bvMultip);
		bvTXT2+="<br/>Structure Integrity x "+strc_scale+" x "+bvMultip+" = "+((double)cMech._structuralintegrity*strc_scale*bvMultip);
		
		double bv3=0;
		bv3=tBVarmor+(double)cMech._structuralintegrity*strc_scale*bvMultip+tBVdeffensive;
		
		
		
		
		bvTXT2+="<br/>Defensive Equipments:"+tBVdeffensive;
		double fuel=0;
		boolean vstol=false;
		
		// Fuel tonnage counts directly toward defense. An entry with Pump in its name contributes
		// floor(mass / 1.02), so 5.1 tons gives 5, and other fuel entries count their full mass.
		// Each later fuel entry replaces the value rather than adding to it.
		for (AeroEquipment ae:cMech.getAeros_equipments())
		{
			if (ae._equipment.contains("Fuel"))
			{
				if (ae._equipment.contains("Pump"))
				{
					fuel=Math.ceil(Math.floor(ae._equipmentmass/1.02D)*2D/2);
					double n=Math.floor(ae._equipmentmass/1.02D);
					if (fuel!=Math.floor(fuel))fuel=n;				
				}
				else
				{
					fuel=ae._equipmentmass;
				}
			}
			if (ae._equipment.contains("VSTOL"))
			{
				vstol=true;
			}
		}	
		bv3+=fuel;
		bvTXT2+="<br/>Total tons of fuel:"+dc.format(fuel);
		
		bvTXT2+="<br/>Defensive BV so far:"+dc.format(bv3);
		// HarJel slots are subtracted only for types below 30.
		if (cMech._utype<30){
			if (harjelIIcrits>0)
			{
				bv3-=(double)harjelIIcrits;
				bvTXT2+="<br/>Subtraction for HarJel Repair System Slots:"+Integer.toString(harjelIIcrits);
			}
		}

		// Only types below 20 subtract explosive ammo: the full amount without CASE, half with it.
		// The result is floored at 1. Coolant pods are only logged here and add heat capacity
		// below.
		if (cMech._utype<20){
			double subtraction2=explosiveammoamount*0.5D;
			if (!hasCASE)
			{
				bvTXT2+="<br/>Substract for explosive equipment:"+dc.format(explosiveammoamount);
				subtraction2=explosiveammoamount;
			}
			else
			{
				bvTXT2+="<br/>Substract for explosive equipment (CASEd):"+subtraction2;
			}

			bv3-=subtraction2;
			if (cpPods>0)
				bvTXT2+="<br/>Subtracting coolant pods:"+Integer.toString(cpPods);
			
			if (bv3<1)bv3=1;
		}

		
		String hst=cMech._heatsink_type;
		
		
		// Sink capacity follows calcBV2, doubled for Double or Laser, or taken from brackets, but
		// each coolant pod adds exactly 1 here.
		int actual_heat_sinks_num=(hst.contains("Double")||hst.contains("Laser"))?cMech._heatsink_capacity*2:cMech._heatsink_capacity;
		if (cMech.get_heatsink_type().contains("["))
		{
			int n=this.getHighestValueInBrackets(cMech.get_heatsink_type());
			if (n>0)actual_heat_sinks_num=n;
		}
		int maxHeat=0;
		if (radicalheatsink_system)
		{
			maxHeat=(int)MFCommon.safeceil((double)(actual_heat_sinks_num)*1.4D);
			bvTXT2+="<br/>x1.4 HS capacity for Radical Heat Sinks";
		}
		else
		{
			maxHeat=actual_heat_sinks_num;
		}

		if (cMech.get_coolantpod()>0)
		{
			bvTXT2+="<br/>Add coolant pods to heatsink capacity: +"+Integer.toString(cMech.get_coolantpod());
			maxHeat+=cMech.get_coolantpod();
		}

		// Conventional fighters set capacity to the floor of the full weapon heat, so the penalty
		// below cannot apply to them.
		if (cMech._utype==10)maxHeat=(int)Math.floor(totalheat);
		
		bvTXT2+="<br/>Heat Sink Capacity:"+dc.format(maxHeat);			
		bvTXT2+="<br/>Full weapon heat:"+dc.format(totalheat);

		// For types below 20 each heat point over capacity costs 5 defensive BV, so 30 heat
		// against 24 capacity subtracts 30.
		if (cMech._utype < 20) if (totalheat-(double)maxHeat>0)
		{
			double a=(double)5*(totalheat-(double)maxHeat);
			bv3-=a;
			bvTXT2+="<br/>Subtract ("+dc.format(totalheat)+" - "+Integer.toString(maxHeat)+") x 5: "+Integer.toString(((int)totalheat-(maxHeat))*5);
		}
		bvTXT2+="<br/>Defensive BV so far:"+dc.format(bv3);
		
		
		bvTXT2+="<br/>Unit type multiplier: x "+dc.format(getVehicleTypeModifier(cMech._vesseltype, "bv1"));

		// VSTOL equipment, found in the fuel loop above, then raises the type-scaled defense by
		// 15%.
		double tmpDeffensiveBV=bv3*getVehicleTypeModifier(cMech._vesseltype, "bv1");
		if (vstol)
		{
			tmpDeffensiveBV*=1.15D;
			bvTXT2+="<br/>VSTOL Equipment, multiply Defensive BV by 1.15";
		}
		bvTXT2+="<br/><b>Total Defensive BV:"+tmpDeffensiveBV+"</b>";
	
		// Both move values come from the inherited getHighestMoveofOptions; types below 20 use the
		// running value for the speed factor.
		int runspeed=getHighestMoveofOptions(cMech._running,false);	

		int walkspeed=getHighestMoveofOptions(cMech._walking,false);
			
		bvTXT2+="<br/><br/>Offensive BV Calculation";
		double droneOSfactor=1;
		if (drone_os)
		{
			bvTXT2+="<br/>Apply Drone OS factor 0.8";
			droneOSfactor=0.8D;
		}
		if (cMech.get_armor_type().contains("Stealth"))
		{
				bvTXT2+="<br/>+10 heat for Stealth Armor";
			
		}

		double finalBV=0;
		// weapon BV without ammo, used for the C3 bonus
		double c3BV=0;
		
		// c3BV starts from the MG array value and then collects each row's weapon BV without ammo.
		if (mga)
		{
			double bvDC=bv_machinegunarray*0.67D;
			finalBV+=bvDC;
			c3BV=finalBV;
			bvTXT2+="<br/> - Machine Gun Arrays "+bvDC;
		}

		int z=-1;
		HashMap<Integer,Double>bvBaseSum=new HashMap<>();
		HashMap<Integer,Double>bvAmmoSum=new HashMap<>();
		
		// Each row adds count × bv1 and, when it has ammo, its ammo BV capped at count × base BV.
		for (AeroWeapon w:cWeapons)
		{
			z++;

			int wid=w._mechtech_wpn_id;
			
			if (this.defensive_equipments_bv1.contains(wid))continue;
			if (w._weaponloc.contains("Ext"))continue;
			if (bvBaseSum.get(wid)==null)
			{
				bvBaseSum.put(wid, 0d);
				bvAmmoSum.put(wid, 0d);
			}
			
			bvTXT2+="<br/>"+w._weaponcnt+" "+w._weaponname+" ("+w._mechtech_wpn_id+") ["+w._weaponloc+"] : ";

			String crw=w._weaponloc.replace("(A)", "").trim().toLowerCase();
			cWeapons.get(z).bv1=this.ResolveWeaponBV(db, cMech, w, "bv1")*droneOSfactor;
			cWeapons.get(z).basebv1=this.ResolveBaseWeaponBV(db, w._mechtech_wpn_id,"bv1",w.get_weaponloc());
			double bvw=w.bv1;			

			double bv_base=w.basebv1;
			double bvAmmo		=0;
			double hw=this.ResolveWeaponHeatAero(w, "bv1");
			double bv2=(double)w._weaponcnt*bvw;
			double bv2_base=(double)w._weaponcnt*bv_base;
			
			bvTXT2+=dc.format(hw)+"heat | "+dc.format(bvw)+"base BV ";
			bvTXT2+=" x "+Integer.toString(w._weaponcnt)+" = "+dc.format(bv2);
			
			c3BV+=bv2;
			bvBaseSum.put(wid, bvBaseSum.get(wid)+(double)w._weaponcnt*cWeapons.get(z).basebv1);
			finalBV+=bv2;
			
			if (w._weaponammo>0)
			{				
				// A database _ammo of 1 or more uses the split ammo mass as tons; otherwise the
				// raw _weaponammo value is multiplied by the ammo BV.
				double f=mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo>=1?w.weapon_ammo_mass:(double)w._weaponammo;
				cWeapons.get(z).ammo_bv1=mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo_bv1*f;
				double ammobv=cWeapons.get(z).ammo_bv1;
				boolean over=false;
				if (ammobv>bv2_base)
				{
					cWeapons.get(z).ammo_bv1=bv2_base;
					over=true;
					ammobv=bv2_base;
				}
				bvAmmoSum.put(wid, bvAmmoSum.get(wid)+cWeapons.get(z).ammo_bv1);
				bvTXT2+="<br/> - Adding ammo "+dc.format(f)+"tons,"+ammobv+(over?"*":"");
				finalBV+=ammobv;
				bvAmmo=ammobv;
			}

			
			// The AR-10 missile mix is summed as in calcBV2. When it exceeds count × base BV the
			// cap is kept and marked with *; otherwise the sum replaces bv2_base. Either way that
			// value is added as ammo.
			if (w._weaponname.contains("AR-10"))
			{
				HashMap<String,Integer>h=new HashMap<>();
				h.put("KW", 255);
				h.put("WS", 256);
				h.put("B", 257);
				String s=w.remark.replace("(","").trim();
				String[]split=s.split(",");
				bvTXT2+="<br/> - Adding ammo for AR-10:";
				double bvSum=0;
				for (String s2:split)
				{
					int i=1;
					String sta="B";
					int cnt=1;
					i = s2.trim().indexOf(" ");
					if (i > -1)
					{
						sta = s2.substring(i + 1).trim();
						try
						{
							cnt = Integer.parseInt(s2.trim().substring(0, i).trim());
						} catch (Exception ex)
						{
							cnt = 1;
						}
					}
					else
					{
						try
						{
							cnt = Integer.parseInt(s2);
							sta = "B";

						} catch (Exception x)
						{
							cnt = 1;
						}
					}
					Integer ammoA = h.get(sta);
					double bv=0;
					if (ammoA != null) {
						bv = mechtech_wpn_hash.get(ammoA)._ammo_bv1 * (double) cnt;
					} else {
						bv = mechtech_wpn_hash.get(257)._ammo_bv1 * (double) cnt;
					}
					bvSum+=bv;
					bvTXT2+=" "+Integer.toString(cnt)+"x"+sta+"="+dc.format(bv);
				}
				if (bvSum>bv2_base)
				{
					bvTXT2+="* ("+dc.format(bv2_base)+")";
				}
				else bv2_base=bvSum;
				
				finalBV+=bv2_base;
				bvAmmo	=bv2_base;
			}
			
			bvTXT2+=" Total:"+dc.format(bvAmmo+bv2);
		}
		bvTXT2+="<br/>Total Weapon Battle Value:<b>"+dc.format(finalBV)+"</b> ";
		
		// When heat exceeds capacity, the share capacity / heat of weapon BV counts fully and the
		// rest at 0.5 (types below 20) or 0.1. 1000 BV with 30 heat against 20 capacity gives
		// 666.67 + 166.67 = 833.33.
		if ((totalheat-(double)maxHeat)>0)
		{
			double hshare=maxHeat/totalheat*finalBV;
			double other=finalBV-hshare;
			if (cMech._utype<20)other*=0.50D;
			else other*=0.10D;
			finalBV=hshare+other;
			bvTXT2+=" Need heat correction.<br/>Factors (X: "+dc.format(hshare)+" Y:"+dc.format(other)+")<br/>Corrected Total Weapon BV:<b>"+dc.format(finalBV)+"</b>";
		}
		
		
		// Types below 20 add their tonnage as bombing value before the speed factor.
		if (cMech._utype<20)
		{
			finalBV+=cMech._mass;
			bvTXT2+="<br/>Bombing Battle Value: "+dc.format(cMech._mass);
		}

		bvTXT2+="<br/>Offensive subtotal:"+dc.format(finalBV);
	
		double MoveFactor=1;
		
		if (cMech._utype<20)
		{
			walkspeed=runspeed;
		}

		// Speeds up to 25 use the speed_factor table, faster ones the same power formula as in
		// calcBV2.
		if (walkspeed<=25)MoveFactor=(double)speed_factor.get(walkspeed);
		else
		{
			double spd=(double)walkspeed-(double)5;					
			MoveFactor=Math.pow(spd/(double)10+(double)1, 1.2D);
		}
		bvTXT2+="<br/>Move:"+Integer.toString(walkspeed)+" / sFactor:"+dc.format(MoveFactor);	
		
		double offensive_bv=0;
		
		offensive_bv=finalBV*MoveFactor;
		bvTXT2+="<br/><b>Total Offensive BV:"+dc.format(offensive_bv)+"</b>";
		
		double finalBV2=tmpDeffensiveBV+offensive_bv;
		
		
		if (bvExternal>0)
		{
			finalBV2+=bvExternal;
			bvTXT2+="<br/><b>Adding "+dc.format(bvExternal)+" BV for External Stores</b>";
		}

		// Hardened armor deducts 5% of the whole total before cockpit modifiers.
		if (cMech.get_armor_type().contains("Hardened"))
		{
			bvTXT2+="<br/>Deduct 5% for +1 PS due to Hardened Armor";
			finalBV2-=0.05D*finalBV2;
		}

		CModResult mod=getCockpitModifiers(cMech.get_cockpits(), finalBV2,drone_os,hasSRCS);
		bvTXT2+=mod.txt;
		finalBV2=mod.bv;
		
		// Types 20 and up divide by 1 + BV / 1000000, so 500000 becomes 500000 / 1.5, about
		// 333333.
		if (cMech._utype>=20)
		{
			double a=finalBV2/(double)1000000;
			a++;
			finalBV2/=a;
			bvTXT2+="<br/>Large vessel divider: "+dc.format(a);
		}
		finalBV2=Math.round(finalBV2);
		
		bvTXT2+="<br/><br/><b>Total BV1 : "+finalBV2+"</b>";
		int finalBV1 = 0;
		int finalBV1C3=0;
		
		
		// With C3, 35% of the weapon BV without ammo is added to the rounded total in a separate
		// figure; without C3 that figure stays 0.
		if (c3)
		{
			finalBV1=(int)Math.round(finalBV2+c3BV*0.35D);
			bvTXT2+="<br/><br/><b><u>Total BV1 with C3:"+finalBV1+"</u></b>";	
			finalBV1C3=finalBV1;
		}
		
		bvTXT2+="<br/>";		
		// Returns the log, the BV1, and the BV1 with C3 (0 when no C3 was found).
		return new BVResult(bvTXT2, (int) Math.round(finalBV2), finalBV1C3);
	}

    /**
     * Class CostResult, that holds TechRating, Availability and Introduction besides the cost returned from each get<type>Cost(..) calls
     */
    public class CostResult implements Serializable {

        private static final long serialVersionUID = 1L;
        final String txt;
        final BigDecimal cost;
        final String techrating;
        final String availability;
        final String introduction;

        /**
         * Builds the cost with new BigDecimal(double), which keeps the exact binary value of the
         * double. The third constructor takes a BigDecimal as given. The rating fields default to
         * A, A-A-A and ES.
         */
        public CostResult(String txt, double cost) {
            this.txt = txt;
            this.cost = new BigDecimal(cost);
            this.techrating = "A";
            this.availability = "A-A-A";
            this.introduction = "ES";
        }

        public CostResult(String txt, double cost, String techrating, String availability, String introduction) {
            this.txt = txt;
            this.cost = new BigDecimal(cost);
            this.techrating = techrating;
            this.availability = availability;
            this.introduction = introduction;
        }

        public CostResult(String txt, BigDecimal cost, String techrating, String availability, String introduction) {
            this.txt = txt;
            this.cost = cost;
            this.techrating = techrating;
            this.availability = availability;
            this.introduction = introduction;
        }

    }

    /**
     * Builds an HTML page for one unit. It starts with header fields and a web link. Description
     * sections follow when longer than five characters. A monospace table then lists masses,
     * armor, equipment, bays, grav decks, crew and weapons, and the cost and BV lines close the
     * page when positive.
     */
    public String GenerateTextOutput(AeroDetail md) {

        String c = "";
        int weightclass = (md.get_mass() <= 100) ? (md.get_mass() / 20) : 0;

        String clanparen = md.get_tech().contains("Clan") ? "Clan" : "IS";
        String techsubst = md.get_tech().substring(md.get_tech().indexOf("/") + 1).trim();
        String resultpartFormatted = techsubst + " " + clanparen + " " + md.get_vesseltype();
        boolean isaugmented = md.get_vesseltype().contains("Fighter");

        c = "<!DOCTYPE html><html><body>";

        String sourcestring = md.get_source();
        String introstr = "";
        if (md.get_subtro() != null) {
            introstr = md.get_subtro();
        }

        c += "<br/><b>" + md.get_name() + " " + md.get_varnt() + "</b>";
        c += "<br/><i>" + resultpartFormatted + "</i>";
        c += "<br/><br/>Original: <a href=\"" + MFCommon.DISPLAY_WEB_AERO + md.get_id() + "\">" + MFCommon.DISPLAY_WEB_AERO + md.get_id() + "</a>";
        c += "<br/><br/>Source: " + sourcestring;
        c += "<br/>Type/Model:<b>" + md.get_name() + " " + md.get_varnt() + "</b>";
        c += "<br/>Tech: " + md.get_tech();
        c += "<br/>Vessel type: " + md.get_vesseltype();
        c += "<br/>Rules: " + md.get_rules();
        c += "<br/><br/>Mass: " + md.get_mass() + " tons";

        // With rating 0 the string is a space plus the engine name, so the Power Plant line
        // appears only when the name has at least three characters.
        String enginestr = (md.get_enginerating() > 0 ? Integer.toString(md.get_enginerating()) + " " : "") + " " + md.get_enginename();
        c += ((enginestr.length() > 3) ? "<br/>Power Plant: " + enginestr : "");

        c += "<br/>Safe Thrust: " + md.get_walking();
        c += "<br/>Maximum Thrust: " + md.get_running();

        c += "<br/>Armor Type: " + md.get_armor_tonnage() + "t " + md.get_armor_type();
        c += ((md.get_armor_manufacturer() != null) ? (md.get_armor_manufacturer().length() > 3 ? (" (" + md.get_armor_manufacturer() + ")") : "") : "");
        c += "<br/>Armament:";
        for (AeroAllWeapon aaw : md.getAllWeapons()) {
            c += "<br/>" + " " + aaw.get_allweaponcnt() + " " + aaw.get_allweaponname();
        }

        c += (md.get_manufacturer().length() > 3) ? ("<br/>Manufacturer: " + md.get_manufacturer()) : "";
        c += (md.get_kfdrivemanufacturer().length() > 3) ? ("<br/>KF Drive Manufacturer: " + md.get_kfdrivemanufacturer()) : "";
        c += (md.get_location().length() > 3) ? ("<br/> Location: " + md.get_location()) : "";
        c += (md.get_communicationsystem().length() > 3) ? ("<br/>Communications System: " + md.get_communicationsystem()) : "";

        c += ((md.get_targetingsystem().length() > 3) ? ("<br/>Targeting and Tracking System: " + md.get_targetingsystem()) : "");

        c += "<br/><br/>";

        if (md.get_overview().length() > 5) {
            c += "<br/><br/><b>==Overview:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_overview() + "</p>";
        }
        if (md.get_capabilities().length() > 5) {
            c += "<br/><br/><b>==Capabilities:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_capabilities() + "</p>";
        }
        if (md.get_deployment().length() > 5) {
            c += "<br/><br/><b>==Deployment:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_deployment() + "</p>";
        }
        if (md.get_variants().length() > 5) {
            c += "<br/><br/><b>==Variants:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_variants() + "</p>";
        }
        if (md.get_battlehistory().length() > 5) {
            c += "<br/><br/><b>==Battle History:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_battlehistory() + "</p>";
        }
        if (md.get_notable().length() > 5) {
            c += "<br/><br/><b>==Notable Units:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_notable() + "</p>";
        }

        c += "<span style=\"font-family:monospace;\"><pre><tt>";
        c += "<br/>----------------------------------------------------------------";
        c += "<br/>Type/Model: <b>" + md.get_name() + " " + md.get_varnt() + "</b>";
        c += "<br/>Mass: " + md.get_mass() + " tons";

        c += "<b><br/><br/>Equipment:                                                  Mass</b>";

        if (md.get_enginemass() > 0) {
            c += "<br/>";
            c += GetEqRow("Engine:" + padLeft(md.get_enginerating(), 11) + " " + md.get_enginetype(), md.get_enginemass(), 64, 60);
            if (md.get_enginespecmass() > 0) {
                c += "<br/>" + GetEqRow(md.get_enginespec(), md.get_enginespecmass(), 64, 60);
            }
        }
        if (md.get_powerplantmass() > 0) {
            c += "<br/>" + GetEqRow(md.get_powerplant(), md.get_powerplantmass(), 64, 60);
        }
        if (md.get_structuralintegritymass() > 0) {
            c += "<br/>" + GetEqRow("Structural Integrity:" + md.get_structuralintegrity(), md.get_structuralintegritymass(), 64, 60);
        }

        c += "<br/>" + "   Safe Thrust:   " + padLeft(md.get_walking(), 4);
        c += "<br/>" + "   Maximum Thrust:" + padLeft(md.get_running(), 4);

        c += "<br/>" + GetEqRow("Heat Sinks:" + padLeft(md.get_heatsink_capacity(), 7) + " " + md.get_heatsink_type(), md.get_heatsink_mass(), 64, 60);

        if (md.get_dropshipcapacity() > 0) {
            c += "<br/>" + GetEqRow("Dropship Capacity:" + md.get_dropshipcapacity(), md.get_dropshipmass(), 64, 60);
        }
        if (md.get_lifeboatsmass() > 0) {
            c += "<br/>" + GetEqRow("Life Boats:" + md.get_lifeboats(), md.get_lifeboatsmass(), 64, 60);
        }
        if (md.get_escapepodsmass() > 0) {
            c += "<br/>" + GetEqRow("Escape Pods:" + md.get_escapepods(), md.get_escapepodsmass(), 64, 60);
        }

        int armortot = md._afront + md._afleft + md._afright + md._aaleft + md._aaright + md._arear;
        // armormass already contains the whole page so far plus the armor row; c continues from
        // it.
        String armormass = c + "<br/>" + GetEqRow("Armor (" + md.get_armor_scale() + "):" + padLeft(armortot, 5) + " pts " + md.get_armor_type(), md.get_armor_tonnage(), 64, 60);

        c = armormass + "<br/><br/>                                " + md.get_armor_scale() + " Armor";

        c += "<br/>" + GetArmorRow("Front:", Integer.toString(md.get_afront()));
        c += "<br/>" + GetArmorRow("Left/Right Side:", Integer.toString(md.get_afleft()) + "/" + Integer.toString(md.get_afright()));
        // The aft side row appears only when the left aft value is positive.
        if (md.get_aaleft() > 0) {
            c += "<br/>" + GetArmorRow("Left/Right Aft Side:", Integer.toString(md.get_aaleft()) + "/" + Integer.toString(md.get_aaright()));
        }
        c += "<br/>" + GetArmorRow("Rear:", Integer.toString(md.get_arear()));

        c += "<br/>";

        for (AeroEquipment ae : md.getAeros_equipments()) {
            String ee = ae.get_equipment().trim();
            ee += (ae.get_equipmentsupply() > 0) ? ("(" + Double.toString(ae.get_equipmentsupply()) + " " + ae.get_equipmentsupply_metric() + ")") : "";
            c += "<br/>" + GetEqRow(ee, ae.get_equipmentmass(), 64, 60);
        }

        if (md.getAeros_cargobays().size() > 0) {
            c += "<br/>" + "Cargo Bays:";
            int ctr = 1;
            for (AeroCargoBay g : md.getAeros_cargobays()) {
                String gg = Integer.toString(g.get_cargobay());
                String gc = Double.toString(g.get_cargomass());
                double gm = g.get_cargomass();

                String ee = g.get_cargo().trim();
                ee += (g.get_cargodoors().length() > 0) ? (" with " + g.get_cargodoors() + " doors") : "";
                c += "<br/>" + GetEqRow(" Bay " + ctr + ":" + ee, g.get_cargomass(), 64, 60);
                ctr++;
                gc = Integer.toString(g.get_cargobay());
            }
        }

        if (md.getAeros_gravdecks().size() > 0) {
            c += "<br/>" + "Gravdecks:";
            int ctr = 1;
            for (AeroGravdeck g : md.getAeros_gravdecks()) {
                String ee = g.get_gravdeck().trim();
                ee += (g._gravdeck_cnt > 1) ? (" (" + Integer.toString(g._gravdeck_cnt) + ")") : "";
                c += "<br/>" + GetEqRow(" #" + ctr + ":" + ee, g.get_gravdeckmass(), 64, 60);
                ctr++;
            }
        }

        if (md.getAeros_crews().size() > 0) {
            c += "<br/>" + "Crew:";
            for (AeroCrew ac : md.getAeros_crews()) {
                String ee = ac.get_crewname().trim();
                ee += ((ac.get_crewmin().length() > 0) && (!ac.get_crewmin().equals("0"))) ? (" (" + ac.get_crewmin() + " minimum)") : "";
                c += "<br/>" + GetEqRow(" " + Integer.toString(ac.get_crewcnt()) + " " + ee, ac.get_crewmass(), 64, 60);
            }
        }

        c += "<br/><b><br/>Weapons and Equipment     Loc    SRV   MRV   LRV   ERV   Heat  Ammo  Mass</b>";
        c += "<br/>-----------------------------------------------------------------------------";

        int lastbay = -1;
        double allwmass = 0;
        int allwheat = 0;
        for (AeroWeapon ac : md.get_Aero_weapons()) {
            String ee = ac.get_weaponname().trim();
            String ec = (ac.get_weaponcnt() == 0) ? "" : Integer.toString(ac.get_weaponcnt());
            // weapons of the same bay as the previous row show their count inline
            if (lastbay == ac.get_weaponbay()) {
                ee = ec + " " + ee;
                ec = "";
            }

            // Spare Part rows print their remark after the name and blank the count column.
            if (ac.get_weaponname().contains("Spare Part")) {
                ee += " (" + ac.getRemark() + ")";
                ec = "";
            }
            c += "<br/>";
            c += GetAeroWeaponRow(ec, ee, ac.get_weaponloc(), Integer.toString(ac.get_weaponheat()), ac.get_weaponsrv(), ac.get_weaponmrv(), ac.get_weaponlrv(), ac.get_weaponerv(), ac.get_weaponmass(), ac.get_weaponammo(), ac.get_weaponammo_loc());

            allwmass += ac.get_weaponmass();
            allwheat += ac.get_weaponheat();

            lastbay = ac.get_weaponbay();

        }
        c += "<br/>-----------------------------------------------------------------------------";
        // The totals row splits the word across the count and name columns as "Tot" and "als", and
        // sums every row's mass and heat.
        c += "<br/>" + GetAeroWeaponRow("Tot", "als", "", Integer.toString(allwheat), "", "", "", "", allwmass, 0, "");

        c += "</tt></pre></span>";

        c += "<br/><b><br/>Calculated Factors</b>";
        // "%1$,.0f" groups thousands and drops decimals; cost and both BV lines are omitted when
        // not positive.
        c += (md.get_cost() > 0) ? ("<br/>" + padRight("Total Cost:", 19) + String.format("%1$,.0f", md.get_cost()) + " C-Bill") : "";

        String BV1 = Integer.toString(md.get_bv());
        String BV2 = Integer.toString(md.get_bv2());
        c += (md.get_bv() > 0) ? ("<br/>" + padRight("Battle Value (BV1):", 19) + BV1) : "";
        c += (md.get_bv2() > 0) ? ("<br/>" + padRight("Battle Value (BV2):", 19) + BV2) : "";
        c += "</body></html>";
        return c;
    }

    /**
     * Parsed the aeroWeapon remark filed to extract the effective ammo available "Spare Ammunition 4 LRM Homing,4 LRM Fragmentation"
     */
    public String getSpecAmmo(AeroWeapon detail) {
        Integer total = detail.get_weaponammo();
        String retval = Integer.toString(total);
        // With a remark, the total restarts at 0 and counts only entries whose code resolves
        // through getAmmospecToCode. Entries are "<count> <code>" with the code upper-cased; an
        // entry without a space has an empty code. The result is the total, a line break, and
        // "(Name:count,...)" for the resolved kinds. Without a remark it is just the stored ammo
        // count.
        if ((detail.getRemark() != null) && (detail.getRemark().length() > 0)) {
            total = 0;
            List<String> a = new ArrayList<>();
            List<Integer> b = new ArrayList<>();
            List<String> c = new ArrayList<>();
            String[] ammolist = detail.getRemark().split(",");
            for (String ammo : ammolist) {
                int cnt = 1;
                String code = "";
                ammo = ammo.trim();
                if (ammo.contains(" ")) {
                    String[] r = ammo.split(" ");
                    try {
                        cnt = Integer.parseInt(r[0]);
                    } catch (Exception e) {
                        cnt = 1;
                    }
                    code = r[1].trim().toUpperCase();
                }
                AmmoSpec spec = getAmmospecToCode(code);
                if (spec != null) {
                    // When a spec's rounds_per_ton is a whole number, the count is multiplied by
                    // it and floored; otherwise the listed count is used as is.
                    if (spec.rounds_per_ton == Math.floor(spec.rounds_per_ton)) {
                        cnt = (int) Math.floor(cnt * spec.rounds_per_ton);
                    }
                    int pos = a.indexOf(spec.code);
                    if (pos > -1) {
                        int tt = b.get(pos);
                        b.set(pos, tt + cnt);
                    } else {
                        a.add(code);
                        b.add(cnt);
                        c.add(spec.name);
                    }
                    total += cnt;
                }

            }
            retval = Integer.toString(total);
            String code = "";
            for (int i = 0; i < a.size(); i++) {
                code = code + "," + c.get(i) + ":" + Integer.toString(b.get(i));
            }

            if (code.length() > 0) {
                retval += "\n(" + code.substring(1) + ")";
            }

        }

        return retval;
    }

    /**
     * One cost line per deck, by diameter: below 100 m 5,000,000, 100 to 250 m 10,000,000, above
     * 250 m 40,000,000. These are the same bands getGravDeckMass uses.
     */
    public List<CostResult> getGravDeckCosts(AeroDetail md) {
        List<CostResult> a = new ArrayList<>();

        for (AeroGravdeck ag : md.getAeros_gravdecks()) {
            if (ag._gravdeck_diameter < 100) {
                a.add(new CostResult("Grav Deck (<100m)", BigDecimal.valueOf(5000000.0), "B", "C-C-C", "ES"));
            }
            if (ag._gravdeck_diameter > 250) {
                a.add(new CostResult("Grav Deck (>250m)", BigDecimal.valueOf(40000000.0), "B", "C-C-C", "ES"));
            }
            if ((ag._gravdeck_diameter >= 100) && (ag._gravdeck_diameter <= 250)) {
                a.add(new CostResult("Grav Deck (between 100 and 250m)", BigDecimal.valueOf(10000000.0), "B", "C-C-C", "ES"));
            }
        }
        return a;
    }

    /**
     * Calculates cargo bay costs from the cost formula of each bay: either "X x &lt;factor&gt;" (TT, AT, ER, ET, IT, CS or C)
     * or a cost per unit of cargo capacity.
     */
    public List<CostResult> getCargoCosts(AeroDetail md) {
        List<CostResult> a = new ArrayList<>();
        for (AeroCargoBay cc : md.getAeros_cargobays()) {
            double costpart1 = 0;
            double costpart2 = 0;
            double totalcost = 0;

            boolean issimple = false;
            // A formula with x reads "<number> x <token>". TT uses unit mass, AT armor tonnage, ER
            // engine rating, ET engine mass, IT the bay's mass, CS its crits, and exactly C its
            // capacity; when several tests match, the last one wins. "10,000xIT" for a 300-ton bay
            // gives 3,000,000.
            issimple = cc.eq_cost.contains("x");
            try {

                if (issimple) {
                    String part2 = "";
                    int indexof = cc.eq_cost.indexOf("x");
                    costpart1 = Double.parseDouble(cc.eq_cost.substring(0, indexof).replace(",", ""));
                    part2 = cc.eq_cost.substring(indexof + 1);
                    if (part2.contains("TT")) {
                        costpart2 = 1f * costpart1 * md.get_mass();
                        totalcost = costpart2;
                    }
                    if (part2.contains("AT")) {
                        costpart2 = 1f * costpart1 * md.get_armor_tonnage();
                        totalcost = costpart2;
                    }
                    if (part2.contains("ER")) {
                        costpart2 = 1f * costpart1 * md.get_enginerating();
                        totalcost = costpart2;
                    }
                    if (part2.contains("ET")) {
                        costpart2 = 1f * costpart1 * md.get_enginemass();
                        totalcost = costpart2;
                    }
                    if (part2.contains("IT")) {
                        costpart2 = costpart1 * (cc._cargomass);
                        totalcost = costpart2;
                    }
                    if (part2.contains("CS")) {
                        costpart2 = costpart1 * (cc._cargocrits);
                        totalcost = costpart2;
                    }
                    if (part2.equals("C")) {
                        costpart2 = costpart1 * (cc._cargocapacity);
                        totalcost = costpart2;
                    }

                } else {
                    // Without x, the digits and dots of the cost text are multiplied by capacity.
                    // A parse failure in either form leaves 0.
                    costpart1 = Double.parseDouble(cc.eq_cost.replace(",", "").replaceAll("[^\\d.]", ""));
                    totalcost = costpart1 * cc._cargocapacity;
                }
            } catch (Exception e) {
                totalcost = 0;
            }
            // Id 831 adds a fixed 1,000,000 on top of its formula.
            if (cc._mechtech_wpn_id == 831) {
                totalcost += 1000000;
            }

            String tech_level = cc.equipment_rating.tech_level;
            String tech_rating = cc.equipment_rating.getTech_rating();
            String introduction = cc.introduction;
            int doors = 0;
            try {
                doors = Integer.parseInt(cc._cargodoors);
            } catch (Exception e) {

            }
            // Each door adds 1000; a door count that is not a number adds nothing.
            double addcost = 1000 * doors;

            // infantry transport bays are not costed here
            totalcost = (Arrays.asList(INFANTRY_TRANSPORT_BAYS).contains((cc._mechtech_wpn_id)) ? 0.0 : totalcost + addcost);
            a.add(new CostResult(cc._cargo, totalcost, tech_level, tech_rating, introduction));
        }
        return a;
    }

	/**
	 * Return with the cost list for aerospace equipments
	 * 
	 * @param detail
	 *            The aerospaceunit details
	 * @return Summarized results of the calculated costs
	 */
	public List<CostResult> getEquipmentCosts(AeroDetail detail)
	{
		List<CostResult> costList = new ArrayList<CostResult>();
		BigDecimal kf_hyper_cost = BigDecimal.valueOf(0.0);
		BigDecimal hyper_coil_cost = BigDecimal.valueOf(0.0);
		BigDecimal hyper_power_systems_cost = BigDecimal.valueOf(0.0);
		boolean has_kfdrive = false;
		boolean primitive = false;
		boolean has_lith = false;
		// Each equipment entry is tested against the name keywords in turn. Several branches can
		// fire for one entry, each adding its own line, and equipmentset records whether any of
		// them priced it. Entries that no branch claims are priced from their database row by
		// GetAeroEquipmentCost, except DTACS entries, whose branch stands in for that fallback.
		for (AeroEquipment aeroequip : detail.getAeros_equipments())
		{
			boolean equipmentset = false;
			// Cockpit pricing depends on type. Up to 10 pays 4000 per cockpit ton. Fighters 11 to
			// 19 take the listed cockpit's cost or 200000, plus 2000 per unit ton for sensors, so
			// 100000 for 50 tons. Types 20 to 39 pay a bridge of 10 × mass + 200000 plus 80000 of
			// sensors. Types 40 and up add nothing here but still count as priced.
			if (aeroequip._equipment.contains("Cockpit") || aeroequip._equipment.contains("Command Console"))
			{
				// Conventional fighters
				if (detail._utype <= 10)
				{
					BigDecimal cockpitcost = BigDecimal.valueOf(4000.0 * aeroequip.get_equipmentmass());
					costList.add(new CostResult("Cockpit/Controls, Avionics (Conv.Fighter)", cockpitcost, "C", "C-D-C",
							"ES"));
				}
				// Fighters
				if ((detail._utype > 10 && detail._utype < 20))
				{
					if (aeroequip._mechtech_wpn_id > 0)
					{
						// Get Mechtech item cost
						AeroComponent comp = getCockpitComponentByWpnId(aeroequip._mechtech_wpn_id);
						costList.add(new CostResult(comp.name, comp.cost, comp.techrating, comp.availability,
								comp.introduction));
					} else
					{
						// Normal cockpit and controls
						BigDecimal cockpitcost = BigDecimal.valueOf(200000.0);
						costList.add(new CostResult("Cockpit/Controls (Aerospace Fighter)", cockpitcost, "C", "C-C-C",
								"ES"));
					}
					// Sensors
					BigDecimal sensorcost = BigDecimal.valueOf(2000.0 * detail._mass);
					costList.add(new CostResult("Sensors (Aerospace Fighter)", sensorcost, "C", "C-C-C", "ES"));
				}
				// All larger ships
				if (detail._utype < 40 && detail._utype >= 20)
				{
					BigDecimal cockpitcost = BigDecimal.valueOf(10 * detail._mass + 200000.0);
					costList.add(new CostResult("Bridge", cockpitcost, "C", "C-C-C", "ES"));
					// Sensors
					BigDecimal sensorcost = BigDecimal.valueOf(80000.0);
					costList.add(new CostResult("Sensors (Dropship or Small Craft)", sensorcost, "C", "C-C-C", "ES"));
				}
				equipmentset = true;
			}

			// A Bridge entry adds the same bridge and sensor lines as the 20 to 39 cockpit case,
			// for any unit type.
			if (aeroequip._equipment.contains("Bridge"))
			{
				// Bridge
				BigDecimal cockpitcost = BigDecimal.valueOf(10 * detail._mass + 200000.0);
				costList.add(new CostResult("Bridge", cockpitcost, "C", "C-C-C", "ES"));
				// Sensors
				BigDecimal sensorcost = BigDecimal.valueOf(80000.0);
				costList.add(new CostResult("Sensors (Dropship or Small Craft)", sensorcost, "C", "C-C-C", "ES"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("VSTOL"))
			{
				BigDecimal vstol_equip_cost = BigDecimal.valueOf(aeroequip.get_equipmentmass() + 5000.0);
				costList.add(new CostResult("VSTOL Equipment", vstol_equip_cost, "C", "C-D-C", "ES"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("Thruster"))
			{
				BigDecimal thrstrcost = BigDecimal.valueOf(25000.0);
				costList.add(new CostResult("Attitude Thrusters", thrstrcost, "C", "C-C-C", "ES"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("Fire Control Computer"))
			{
				// Fire Control Computer
				BigDecimal fccomputercost = BigDecimal.valueOf(100000.0);
				costList.add(new CostResult("Fire Control Computer", fccomputercost, "C", "C-C-C", "ES"));
				equipmentset = true;
			}
			// Names containing "Fire", "ATAC" or "Targeting Comp" are excluded so fire control,
			// ATAC and targeting computer items are not also billed as a plain computer.
			if (aeroequip._equipment.contains("Computer") && !aeroequip._equipment.contains("Fire") && !aeroequip._equipment.contains("ATAC") && !aeroequip._equipment.contains("Targeting Comp"))
			{
				// Computer
				BigDecimal fccomputercost = BigDecimal.valueOf(200000.0);
				costList.add(new CostResult("Computer", fccomputercost, "B", "C-C-C", "ES"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("SRCS"))
			{
				// Unknown ids are priced as generic equipment
				if ((aeroequip._mechtech_wpn_id == 1017 || aeroequip._mechtech_wpn_id == 1394
						|| aeroequip._mechtech_wpn_id == 1395))
				{
					// Ids 1017, 1394 and 1395 cost 6250 + 12500 per ton. The next branch prices
					// ids 1016 and 1393 at 5000 + 10000 per ton, so 2 tons of 1016 cost 25000.
					BigDecimal acc = BigDecimal.valueOf(6250.0).add(BigDecimal.valueOf(12500.0).multiply(BigDecimal.valueOf(
							aeroequip._equipmentmass)));
					costList.add(new CostResult("ASRCS", acc, "C","E-X-F","3067"));
					equipmentset = true;
				} else if ((aeroequip._mechtech_wpn_id == 1016 || aeroequip._mechtech_wpn_id == 1393))
				{
					BigDecimal acc = BigDecimal.valueOf(5000.0).add(BigDecimal.valueOf(10000.0).multiply(BigDecimal.valueOf(
							aeroequip._equipmentmass)));
					costList.add(new CostResult("SRCS", acc, "C","E-X-F","3067"));
					equipmentset = true;
				}
			}
			if (aeroequip._equipment.contains("Caspar"))
			{
				// Unknown ids are priced as generic equipment
				if ((aeroequip._mechtech_wpn_id == 1019 || aeroequip._mechtech_wpn_id == 1404))
				{
					// Ids 1019 and 1404 cost 50000 + 20000 per ton, and ids 1018 and 1403 cost
					// 500000 + 50000 per ton.
					BigDecimal acc = BigDecimal.valueOf(50000.0).add(BigDecimal.valueOf(20000.0).multiply(BigDecimal.valueOf(
							aeroequip._equipmentmass)));
					costList.add(new CostResult("Caspar II", acc, "E","X-X-F","3082"));
					equipmentset = true;
				} else if ((aeroequip._mechtech_wpn_id == 1018 || aeroequip._mechtech_wpn_id == 1403))
				{
					BigDecimal acc = BigDecimal.valueOf(500000.0).add(BigDecimal.valueOf(50000.0).multiply(BigDecimal.valueOf(
							aeroequip._equipmentmass)));
					costList.add(new CostResult("Caspar SDS", acc, "C","E-X-X","2695"));
					equipmentset = true;
				}
			}		
			if (aeroequip._equipment.contains("Robotic Equipment"))
			{
				BigDecimal acc = BigDecimal.valueOf(5000.0).add(BigDecimal.valueOf(10000.0).multiply(BigDecimal.valueOf(
						aeroequip._equipmentmass)));
				costList.add(new CostResult("Smart Robotic Control System", acc,"C","E-X-F","3067"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("Fuel"))
			{
				// Fuel tanks and pumps cost 200 per ton of the entry's mass.
				double fuel_tanks_cost = 200.0*aeroequip._equipmentmass;
				costList.add(new CostResult("Fuel Tanks and Pumps",fuel_tanks_cost, "B","A-A-A","PS"));
				equipmentset = true;
			}
			// The sail costs 50000 per ton and is also added into kf_hyper_cost, which feeds the
			// drive line after the loop. Names containing No Sail are skipped.
			if (aeroequip._equipment.contains("Sail") && !aeroequip._equipment.contains("No Sail"))
			{
				// Sail
				BigDecimal sailcost = BigDecimal.valueOf(50000.0).multiply(BigDecimal.valueOf(aeroequip
						.get_equipmentmass()));
				costList.add(new CostResult("Sail", sailcost, "D", "E-E-D", "2220"));
				// Kearny Fuchida Hyperdrive
				kf_hyper_cost = kf_hyper_cost.add(sailcost);
				equipmentset = true;
			}
			// Matched by either name form or by id 1400, at a flat 1,000,000,000.
			if (aeroequip._equipment.contains("Hyperpulse Generator") || 
				aeroequip._equipment.contains("HPG") || 
				aeroequip._mechtech_wpn_id==1400)
			{
				// Hyperpulse Generator
				BigDecimal hypgencost = BigDecimal.valueOf(1E9);
				costList.add(new CostResult("Hyperpulse Generator", hypgencost, "E", "E-X-F", "2655"));
				equipmentset = true;
			}
			
			if (aeroequip._equipment.contains("Energy Storage"))
			{
				// Energy Storage
				BigDecimal storagecost = BigDecimal.valueOf(1E6).multiply(BigDecimal.valueOf(aeroequip._equipmentcnt));
				// Energy storage costs 1,000,000 per counted unit, not per ton.
				costList.add(new CostResult("Energy Storage Batteries", storagecost, "D", "C-E-D", "2131"));
				equipmentset = true;
			}
			
			/* LF Battery */
			if (aeroequip._equipment.contains("Lithium Fusion"))
			{
				// The battery line itself costs 0, but has_lith triples the lithium factor in the
				// drive formula after the loop.
				costList.add(new CostResult("LF Battery", 0.0, "D","E-F-E", "2529"));
				has_lith = true;
				equipmentset = true;
			}
			// The power amplifier is priced here only for type 10. Other types pay for it through
			// the isPoweramplifier step in CalculateCost.
			if (detail._utype == 10 && aeroequip._equipment.contains("Power Amplifier"))
			{
				// Power Amplifier
				BigDecimal ampcost = BigDecimal.valueOf(20000.0).multiply(BigDecimal.valueOf(aeroequip._equipmentmass));
				costList.add(new CostResult("Power Amplifier", ampcost, "D", "B-C-B", "ES"));
				equipmentset = true;
			}

			if (aeroequip._equipment.contains("Naval Tug Adaptor") || aeroequip._equipment.contains("Towing Adapter"))
			{
				// Naval Tug Adaptor
				BigDecimal tugcost = BigDecimal.valueOf(100000.0);
				costList.add(new CostResult("Naval Tug Adaptor", tugcost, "C", "C-C-C", "ES"));
				equipmentset = true;
			}
			// Drive parts scale with _dropshipcapacity: coil 60M + 75M each, initiator 25M + 5M,
			// controller 50M, tankage 50000 × kf_drive_integrity, and charging 500000 + 200000
			// each. The chained adds leave kf_hyper_cost holding any sail cost plus all five
			// parts. For capacity 2 and integrity 10 that is 210M + 35M + 50M + 0.5M + 0.9M =
			// 296.4M.
			if (aeroequip._equipment.contains("K-F Hyperdrive")
					|| aeroequip._equipment.contains("Kearny-Fuchida Hyperdrive"))
			{
				// Coil
				BigDecimal hypercoilcost = BigDecimal.valueOf(60000000L).add(
						BigDecimal.valueOf(75000000L).multiply(BigDecimal.valueOf(detail._dropshipcapacity)));
				costList.add(new CostResult("K-F Drive,Drive Coil", hypercoilcost, "D", "D-E-D", "2107"));
				hyper_coil_cost = kf_hyper_cost.add(hypercoilcost);

				// Initiator
				BigDecimal init_cost = BigDecimal.valueOf(25000000L).add(
						BigDecimal.valueOf(5000000L).multiply(BigDecimal.valueOf(detail._dropshipcapacity)));
				costList.add(new CostResult("K-F Drive,Initiator", init_cost, "D", "D-E-D", "2107"));
				hyper_power_systems_cost = hyper_coil_cost.add(init_cost);

				// Controller
				BigDecimal hypercontrollercost = BigDecimal.valueOf(50000000L);
				costList.add(new CostResult("K-F Drive,Controller", hypercontrollercost, "D", "D-E-D", "2107"));
				hyper_power_systems_cost = hyper_power_systems_cost.add(hypercontrollercost);

				// Tankage
				BigDecimal tankcost = BigDecimal.valueOf(50000L).multiply(BigDecimal.valueOf(detail.kf_drive_integrity));
				costList.add(new CostResult("K-F Drive,Tankage", tankcost, "D", "D-E-D", "2107"));
				hyper_power_systems_cost = hyper_power_systems_cost.add(tankcost);

				// Charging System
				BigDecimal chargercost = BigDecimal.valueOf(500000L).add(
						BigDecimal.valueOf(200000L).multiply(BigDecimal.valueOf(detail._dropshipcapacity)));
				costList.add(new CostResult("K-F Drive,Charging System", chargercost, "D", "D-E-D", "2107"));
				kf_hyper_cost = hyper_power_systems_cost.add(chargercost);
				if (aeroequip._equipment.contains("Primitive"))
				{
					primitive = true;
				}

				has_kfdrive = true;
				equipmentset = true;
			}

			// Targeting Computer
			if (aeroequip._equipment.contains("Targeting Comp"))
			{
				// Both tech bases cost 10000 per ton of targeting computer mass; only the
				// introduction text differs.
				if (detail.getTechbase_targeting() == 0)
				{
					BigDecimal tarc = BigDecimal.valueOf(detail.get_tarcomp_mass()).multiply(BigDecimal.valueOf(10000.0));
					costList.add(new CostResult("Targeting Computer", tarc, "E", "X-X-E", "3062"));
				} else
				{
					BigDecimal tarc = BigDecimal.valueOf(detail.get_tarcomp_mass()).multiply(BigDecimal.valueOf(10000.0));
					costList.add(new CostResult("Targeting Computer", tarc, "E", "X-X-E", "2860"));
				}
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("Drone OS"))
			{
				// Drone OS costs 5000 + 10000 per ton of the entry.
				BigDecimal droncontrolssys = BigDecimal.valueOf(5000.0).add(
						BigDecimal.valueOf(10000.0).multiply(BigDecimal.valueOf(aeroequip._equipmentmass)));
				costList.add(new CostResult("Drone OS", droncontrolssys, "C", "E-F-F", "ES"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("Space Station K-F Adapter"))
			{
				// The adapter is marked as priced without adding a line, so the generic fallback
				// skips it. CalculateCost applies it through the station multiplier of 20.
				equipmentset = true;
			}


			if (aeroequip._equipment.contains("ATAC"))
			{
				// ATAC
				String eq = aeroequip._equipment;
				// ATAC costs 100000 per ton and DTACS 50000 per ton, each listed under the entry's
				// own name.
				BigDecimal atac = BigDecimal.valueOf(100000.0).multiply(BigDecimal.valueOf(aeroequip._equipmentmass));
				costList.add(new CostResult(eq, atac, "E","F-X-F","2705"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("DTACS"))
			{
				// DTACS
				String eq = aeroequip._equipment;
				BigDecimal dtacs  = BigDecimal.valueOf(50000.0).multiply(BigDecimal.valueOf(aeroequip._equipmentmass));
				costList.add(new CostResult(eq, dtacs, "F","X-X-F","3082"));
			}
			else
			{
				// Reached only for entries without DTACS in the name, and only when no branch
				// above priced them.
				if (!equipmentset)
				{
					costList.add(GetAeroEquipmentCost(detail, aeroequip));
				}
			}
		}
		// Every drive adds a support system line and a hyperdrive line scaled from kf_hyper_cost.
		// L is 3 with a lithium-fusion battery and 1 otherwise, and P is 5 for a Primitive drive
		// and 1 otherwise. A Compact drive costs kf × (5 × L − 1) × P, so 4 × kf without a
		// battery, plus support of 20M × (50 + mass / 10000).
		if (has_kfdrive)
		{
			double lith_mul = has_lith ? 3 : 1;
			double primitive_mul = primitive ? 5 : 1;
			if (detail.kf_drive_type.contains("Compact"))
			{
				BigDecimal support_system_cost = BigDecimal.valueOf(20000000L).multiply(
						BigDecimal.valueOf(50L).add(BigDecimal.valueOf(detail._mass).divide(BigDecimal.valueOf(10000L))));
				BigDecimal hyper_primitive_cost = kf_hyper_cost.multiply(BigDecimal.valueOf(5 * lith_mul - 1)).multiply(
						BigDecimal.valueOf(primitive_mul));
				costList.add(new CostResult("Kearny-Fuchida Hyperdrive, Compact", hyper_primitive_cost, "D", "D-F-D",
						"2300"));
				costList.add(new CostResult("K-F Drive Support System, Warship", support_system_cost, "D", "D-X-D",
						"2300"));

			} else
			{
				// The standard drive line is kf × (L − 1) × P: 0 without a battery, 2 × kf with
				// one. Support is 10M × mass / 10000, so 100M for 100000 tons. BigDecimal.divide
				// by 10000 always gives a terminating decimal, so it does not throw.
				BigDecimal support_system_cost = BigDecimal.valueOf(10000000L).multiply(
						BigDecimal.valueOf(detail._mass).divide(BigDecimal.valueOf(10000L)));
				BigDecimal hyper_primitive_cost = kf_hyper_cost.multiply(BigDecimal.valueOf(1 * lith_mul - 1)).multiply(
						BigDecimal.valueOf(primitive_mul));
				costList.add(new CostResult("Kearny-Fuchida Hyperdrive, Standard", hyper_primitive_cost, "D", "D-F-D",
						"2107"));
				costList.add(new CostResult("K-F Drive Support System, Jumpship", support_system_cost, "D", "D-D-D",
						"2107"));
			}
		}
		return costList;
	}

	/**
	 * Calculate the life support system cost
	 * 
	 * @param detail
	 *            The aerospace unit detail
	 * @return The life support cost
	 */
	public double getLifeSupportCost(AeroDetail detail)
	{
		// Types 11 to 19 pay a flat 50000. Types 20 and up pay 5000 per crew member summed over
		// all crew rows, so 12 crew cost 60000. Conventional fighters pay 0.
		double lifesuportcost = 0;
		if ((detail._utype > 10 && detail._utype < 20))
		{
			lifesuportcost = 50000;
		}
		if (detail._utype >= 20)
		{
			int crewcnt = 0;
			for (AeroCrew crew : detail.getAeros_crews())
			{
				try
				{
					crewcnt += crew._crewcnt;
				} catch (Exception e)
				{

				}
			}
			// Life support
			lifesuportcost = crewcnt * 5000;
		}
		return lifesuportcost;
	}
	/**
	 * Retrival the cost of the given armor type
	 * 
	 * @param armortype
	 *            The armor type
	 * @return The cost of the armor giben
	 */
	@Override
	public double GetArmorCost(String armortype)
	{
		// The name is normalized by the inherited NormalizeName and matched against codes first,
		// then names. The returned value is a per-ton price that CalculateCost multiplies by armor
		// tonnage; unknown types give 0.0.
		armortype = NormalizeName(armortype);
		for (AeroComponent comp : this.armortypes)
		{
			if (comp.code.equals(armortype))
			{
				return comp.cost;
			}
		}
		// In the case not found we try to find it in the name filed
		for (AeroComponent comp : this.armortypes)
		{
			if (comp.name.equals(armortype))
			{
				return comp.cost;
			}
		}

		return 0.0;
	}
	/**
	 * Retrival the cost of the given engine type
	 * 
	 * @param enginetype
	 *            The engine type
	 * @return The cost of the engine giben
	 */
	@Override
	public double GetEngineCost(String enginetype)
	{
		// Same code-then-name lookup for engines. CalculateCost scales the value by rating and
		// mass for small types only.
		enginetype = NormalizeName(enginetype);
		for (AeroComponent comp : this.enginetypes)
		{
			if (comp.code.equals(enginetype))
			{
				return comp.cost;
			}
		}
		// In the case not found we try to find it in the name filed
		for (AeroComponent comp : this.enginetypes)
		{
			if (comp.name.equals(enginetype))
			{
				return comp.cost;
			}
		}
		return 0.0;
	}
/**
 * Retrival the cost of the given heatsink type
 * @param heatsinktype The given heatsink type
 * @return The cost of this type
 */
	@Override
	public double GetHeatSinkCost(String heatsinktype)
	{
		// Same code-then-name lookup for heat sinks, giving a per-sink price.
		heatsinktype = NormalizeName(heatsinktype);
		for (AeroComponent comp : this.heatsinktypes)
		{
			if (comp.code.equals(heatsinktype))
			{
				return comp.cost;
			}
		}
		// In the case not found we try to find it in the name filed
		for (AeroComponent comp : this.heatsinktypes)
		{
			if (comp.name.equals(heatsinktype))
			{
				return comp.cost;
			}
		}
		return 0.0;
	}

	/**
	 * Get weapon cost
	 * 
	 * @param a
	 *            The aerospace unit detail
	 * @param wpn
	 *            The weapon
	 * @return The cost of the weapon
	 */
	public static double GetAeroWeaponCost(AeroDetail a, AeroWeapon wpn)
	{
		// The multiplier is the weapon count (at least 1), doubled for a paired location
		// containing /. A flat "10,000" for 2 weapons in L/RW gives 40000.
		double ret = 0;
		int lc = 1;
		if (wpn._weaponcnt >= 1)
		{
			lc = wpn._weaponcnt;
		}
		if (wpn._weaponloc.contains("/"))
		{
			lc *= 2;
		}

		// A formula containing x or ÷ goes through the inherited CalcValue with unit mass, weapon
		// mass minus ammo mass, armor tons, engine rating, engine mass, and crits minus ammo
		// crits. Failures return 0.
		if (wpn.eq_cost.contains("x") || wpn.eq_cost.contains("\u00f7"))
		{
			try
			{
				double wpnc = CalcValue(wpn.eq_cost, a.get_mass(), wpn._weaponmass - wpn.ammomass,
						a.get_armor_tonnage(), a.get_enginerating(), a.get_enginemass(), wpn._weaponcrits
								- wpn.ammocrits);
				ret = lc * wpnc;
			} catch (Exception e)
			{
				return ret;
			}
		} else
		{
			try
			{
				double wpnc = Double.parseDouble(wpn.eq_cost.replace(",", "").replaceAll("[^\\d.]",""));
				ret = lc * wpnc;
			} catch (Exception e)
			{
				return ret;
			}
		}
		return ret;
	}

	/**
	 * Calculate the final cost bonus of a weapon whose cost formula uses TC
	 * 
	 * @param a
	 *            The detail of the aerospace unit
	 * @param wpn
	 *            The weapon
	 * @param tc
	 *            The value used for TC in the cost formula
	 * @return The cost bonus of the weapon
	 */
	public static BigDecimal GetAeroTotalCost(AeroDetail a, AeroWeapon wpn, BigDecimal tc)
	{
		// Only formulas with TC plus x or ÷ produce a bonus, computed by CalcFinalCostBonus from
		// the given total and scaled by the same count and pairing multiplier. Failures print a
		// stack trace and give 0.
		BigDecimal ret = new BigDecimal(0);
		int lc = 1;
		if (wpn._weaponcnt >= 1)
		{
			lc = wpn._weaponcnt;
		}
		if (wpn._weaponloc.contains("/"))
		{
			lc *= 2;
		}
		if (wpn.eq_cost.contains("TC") && (wpn.eq_cost.contains("x") ||  wpn.eq_cost.contains("\u00f7"))) 
		{
			try
			{
				BigDecimal wpnc = CalcFinalCostBonus(wpn.eq_cost, tc);
				ret = ret.add(wpnc.multiply(new BigDecimal(lc)));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Calculate the cost of an equipment based on its Mechtech entry
	 * 
	 * @param a
	 *            The detail of the aeros unit
	 * @param wpn
	 *            The equipment
	 * @return The cost result of the equipment
	 */

	public CostResult GetAeroEquipmentCost(AeroDetail a, AeroEquipment wpn)
	{
		double ret = 0;
		int lc = 1;
		if (wpn._equipmentcnt >= 1)
		{
			lc = wpn._equipmentcnt;
		}
		// The equipment row is fetched through DatabaseHandler.getWeaponById. An unknown id, or a
		// row without a cost text, prices at 0 but still returns a CostResult.
		Mechtech_wpn mt_wpn = DatabaseHandler.getWeaponById(wpn._mechtech_wpn_id);
		if (mt_wpn != null && mt_wpn._eq_cost != null)
		{
			if (mt_wpn._eq_cost.contains("x") || mt_wpn._eq_cost.contains("\u00f7"))
			{
				try
				{
					double wpnc = CalcValue(mt_wpn._eq_cost, a.get_mass(), wpn._equipmentmass, a.get_armor_tonnage(),
							a.get_enginerating(), a.get_enginemass(), wpn._equipmentcrits);
					ret = lc * wpnc;
				} catch (Exception e)
				{
				}
			} else
			{
				try
				{
					double wpnc = Double.parseDouble((mt_wpn._eq_cost.replace(",", "")).replaceAll("[^\\d.]",""));
					ret = lc * wpnc;
				} catch (Exception e)
				{
				}
			}
		}
		// Missing rating text defaults to A/A-A-A and missing introduction to PS. The introduction
		// year comes from getAvailable with the unit's tech base as position.
		String tech_rating = (mt_wpn == null || mt_wpn._tech_rating == null) ? "A/A-A-A" : mt_wpn._tech_rating;
		String latest_intro = (mt_wpn == null || mt_wpn._latest_intro == null) ? "PS" : mt_wpn._latest_intro;
		Equipment_Rating er = new Equipment_Rating(tech_rating);

		return new CostResult(wpn._equipment, ret, er.tech_level, er.getAvailability_rating(),
				Integer.toString(getAvailable(latest_intro, a.techbase)));

	}	

	public static double GetAeroWeaponAmmoCost(AeroDetail unit, AeroWeapon wp){
		// Ammo cost is shots / base shots × listed cost, doubled for paired locations. 40 shots at
		// base 20 with a cost of 10,000 in one location give 20000.
		final double eq_multi= wp._weaponloc.contains("/")? 2 : 1;
		double cost = 0;
		try {
			cost= Double.parseDouble(wp.eq_ammo_cost.replace(",", "").replaceAll("[^\\d.]", ""));
		} catch (Exception ex) { }
				
		return ((double) wp._weaponammo / wp._baseammo) * cost * eq_multi;
	}
	
	/**
	 * Sums engine, structure, equipment, sinks, life support, armor, landing gear, collars, bays
	 * and decks, then weapons and optional ammo. The sum is multiplied by the omni and vessel-type
	 * factors, then TC-based weapon extras and DECIMAL128 rounding are applied. Along the way it
	 * tracks the worst tech rating and the latest introduction year, and returns all of it with an
	 * HTML log of each step.
	 */
	public CostResult CalculateCost(AeroDetail unit, Context context) {
		// The shared static flags mark a cost run in progress until the final return.
		COSTCALCINPROGRESS=true;
		COSTCALCMANUALSTARTS=0; 
		boolean countAmmoCost = false;
		try {
			// countAmmoCost decides whether ammo is added to the total, and clanCase whether Clan
			// CASE is charged per weapon type. A failed preference read leaves either one false.
			countAmmoCost = MFCommon.get_Preference("pref_countammocost",context);
		} catch (Exception ex) {
			
		}
		boolean clanCase = false;
		try {
			clanCase = MFCommon.get_Preference("pref_clancasecost",context);
		} catch (Exception ex) {
			
		}
     	BigDecimal result = new BigDecimal(0);
     	Equipment_Rating tech_rating = new Equipment_Rating("A/A-A-A");
     	String steps = "<b>Cost Calculation for "+unit.get_name()+" "+unit.get_varnt()+"</b>";
     	steps += "<br/>";
		double enginecost = 0, drivecost = 0;
		/******************************
		 *        Engine Cost
		 ******************************/
		if(unit._utype < 20){
			// Below type 20 the engine costs its per-type price × rating × mass / 75. A Fusion
			// engine (5000) rated 250 in a 50-ton unit costs 5000 × 250 × 50 / 75, about 833,333.
			enginecost = GetEngineCost(unit.get_enginetype())*unit.get_enginerating()*unit.get_mass()/75;	
		}else{
			enginecost = 0;
		}
		// Types 20 to 39 pay 1000 per engine ton plus a drive of 500 × walking × mass / 100, which
		// is 30000 for a 2000-ton ship with walking 3. Types 40 and up add 1000 to the drive for
		// the engine control unit.
		if(unit._utype >= 20 && unit._utype < 40 ){	
			drivecost = ((double)(unit.getNum_walking()*500)) * unit._mass / 100;
			enginecost = unit.get_enginemass()*1000;
		}
		if(unit._utype >= 40 ){	
			drivecost = ((double)(unit.getNum_walking()*500)) * (unit._mass / 100.0) + 1000;
			enginecost = unit.get_enginemass()*1000;
			steps += "<br/><b>Engine Control Unit:</b> 1000";
		}
		if (drivecost > 0 ) {
			steps+="<br/><b>Drive:</b> "+nf.format(drivecost);
		}
		// Latest introduction year of all components
		int introyear = 2000;
		{
		 	steps+="<br/><b>Engine ["+unit._enginetype+"]:</b> "+nf.format(enginecost);
			result =  result.add(BigDecimal.valueOf(enginecost + drivecost));
			AeroComponent component = getEngineComponent(unit.get_enginetype());
			if (component!=null ) {
		     	steps+="<br/>Engine introduction,tech rating,availability:"+component.introduction+","+component.techrating+","+component.availability;
		     	tech_rating.ModifyRating(component.techrating + "/" + component.availability);
		        // The introduction year starts at 2000. Each CheckIntroDate call keeps the later
		        // of the running year and the component's year.
		        introyear=CheckIntroDate(component.introduction,2000,unit.techbase_internal);
	     	}
		}
		
		/***************************
		 *         Structural
		 ***************************/
		double structure=0;
     	// Structure costs 4000 per SI point for conventional fighters, 50000 for fighter types 11
     	// to 19 and 100000 for larger types. SI 5 on an aerospace fighter costs 250000.
     	if(unit._utype == 10) structure=4000;
     	if(unit._utype >10 && unit._utype < 20) structure=50000;
     	if(unit._utype >=20) structure=100000;     	
     	result = result.add(BigDecimal.valueOf(structure * unit._structuralintegrity));
     	steps+="<br/><b>Structure:</b> "+nf.format(structure * unit._structuralintegrity);
     	
		// Equipment costs
	    String list = "";
	    List<CostResult> eli;
	    int i;
		eli = getEquipmentCosts(unit);
		for (i=0; i<eli.size(); i++) {
			CostResult c = eli.get(i);
			steps+="<br/><b>"+c.txt+"</b>: "+nf.format(c.cost)+" ("+c.introduction+","+c.techrating+"/"+c.availability+")";
			result=result.add(c.cost);
			tech_rating.ModifyRating(c.techrating+"/"+c.availability);
			introyear=CheckIntroDate(c.introduction,introyear,unit.techbase_internal);
		}
		// Drive for KF
     	if(unit._utype >=40 && unit._utype < 60){
     		// Drive and sail ratings are folded in only for types 40 to 59; their costs come from
     		// the equipment lines.
     		AeroComponent component = getKFDrivetype(unit.kf_drive_type);
     		if (component!=null) {
     			tech_rating.ModifyRating(component.techrating + "/" + component.availability);
     			introyear=CheckIntroDate(component.introduction,introyear,unit.techbase_internal);
    		 	steps+="<br/>KF-Drive introduction,tech rating,availability:"+component.introduction+","+component.techrating+","+component.availability;
     		}
     		component = getJumpSailtype(unit.jump_sail_type);
     		if (component != null) {
     			tech_rating.ModifyRating(component.techrating + "/" + component.availability);
     			introyear=CheckIntroDate(component.introduction,introyear,unit.techbase_internal);
    		 	steps+="<br/>Jumpsail introduction,tech rating,availability:"+component.introduction+","+component.techrating+","+component.availability;
     		}
    	}
		
		double heatsinkcost=((double)unit._heatsink_capacity)*GetHeatSinkCost(unit._heatsink_type);
		steps+="<br/><b>Heat Sinks ["+unit._heatsink_type+" ("+Integer.toString(unit._heatsink_capacity)+")] :</b> "+nf.format(heatsinkcost);
		// Each coolant pod adds 50000 to the sink cost.
		heatsinkcost+=50000*((double)unit.get_coolantpod());
		steps+="<br/><b>Coolant Pods: </b>"+nf.format(unit.get_coolantpod());
     	result = result.add(BigDecimal.valueOf(heatsinkcost));
     	{
			AeroComponent component = getHeatsinkComponent(AeroEditorBattletechFragment.NormalizeMixed(unit.getHstype()));
			if (component!=null) {
     			tech_rating.ModifyRating(component.techrating + "/" + component.availability);
     			introyear=CheckIntroDate(component.introduction,introyear,unit.techbase_internal);
    		 	steps+="<br/>Heat sinks introduction,tech rating,availability:"+component.introduction+","+component.techrating+","+component.availability;
     		}
     	}
     	double lscost =getLifeSupportCost(unit);
     	
     	result = result.add(BigDecimal.valueOf(lscost));
     	steps+="<br/><b>Life Support: </b>"+nf.format(lscost);
    
     	//Armor Cost
    	double armorcost = GetArmorCost(unit._armor_type) * unit._armor_tonnage;
    	// A non-finite armor cost is logged and left out of the total rather than added.
    	if (!Double.isNaN(armorcost) && Double.isFinite(armorcost)) {
			result=result.add(BigDecimal.valueOf(armorcost));
			steps+="<br/><b>Armor ["+unit._armor_type+"] :</b> "+nf.format(armorcost);
    	} else {
    		steps+="<br/><u><b>FATAL ERROR: Cannot calculate armor cost!</b></u>";
    	}
    	
    	{
			AeroComponent component = getArmortypeComponent(unit.get_armor_type(),unit.techbase_armor);
			if (component!=null) {
     			tech_rating.ModifyRating(component.techrating + "/" + component.availability);
     			introyear=CheckIntroDate(component.introduction,introyear,unit.techbase_internal);
    		 	steps+="<br/>Armor introduction,tech rating,availability:"+component.introduction+","+component.techrating+","+component.availability;
     		}
    	}
     	
    	//Landing Gear:
     	armorcost = 0;
     	// Types below 40 pay landing gear at 10 per ton.
     	if (unit._utype < 40) {
     		armorcost = unit._mass * 10;
     		steps+="<br/><b>Landing Gear:</b> "+nf.format(armorcost);
     		result = result.add(BigDecimal.valueOf(armorcost));
     	}

     	//Docking Collars:
     	armorcost = 0;
     	// Types 30 to 39 pay one collar of 10000. Types 40 and up pay per unit of
     	// _dropshipcapacity: 500000 each before era 2470 and 100000 from then on. Ratings and
     	// introduction are raised only when that capacity is positive.
     	if(unit._utype >=30 && unit._utype < 40) {
     		steps+="<br/><b>Docking Collar:</b> 10000";
     		armorcost += 10000;
     	}
     	if(unit._utype >=40){
     		
     		if (unit.tech_era <2470){
     			armorcost += unit._dropshipcapacity * 500000.0;
     			steps+="<br/><b>Pre-Boom Docking Collars:</b> "+unit._dropshipcapacity+" x 100000 = "+nf.format(armorcost);
     			if(unit._dropshipcapacity>0) {
		     		tech_rating.ModifyRating("B/C-X-X");
		     		introyear=CheckIntroDate("2304",introyear,unit.techbase_internal);
		     		steps+="<br/>Docking collar introduction,tech rating,availability:2304,B,C-X-X";
     			}
     		} else {
     			armorcost += unit._dropshipcapacity * 100000.0;
     			steps+="<br/><b>Docking Collars:</b> "+unit._dropshipcapacity+" x 100000 = "+nf.format(armorcost);
     			if (unit._dropshipcapacity>0) {
		     		tech_rating.ModifyRating("C/D-C-C");
		     		introyear=CheckIntroDate("2458",introyear,unit.techbase_internal);
		     		steps+="<br/>Docking collar introduction,tech rating,availability:2458,C,D-C-C";
     			}
     		} 
     	}
     	
     	result = result.add(BigDecimal.valueOf(armorcost));
     	     	
     	//Power Amplifier
     	if (unit.isPoweramplifier()){
     		// The amplifier costs 20000 per ton of poweramplifier_mass.
     		armorcost = unit.poweramplifier_mass * 20000.0;
     		steps+="<br/><b>Power Amplifier:"+nf.format(armorcost);
     		
    		result = result.add(BigDecimal.valueOf(armorcost));
     	}
     	
     	//Escape pods
     	try {
        	// Escape pods and lifeboats cost 5000 each. A count text that is not an integer skips
        	// its line.
        	double amount = Integer.parseInt(unit._escapepods) * 5000;
     		steps+="<br/><b>Escape Pods ["+unit._escapepods+"] :</b> "+nf.format(amount);
     		result = result.add(BigDecimal.valueOf(amount));
     	 } catch (Exception ex) {
     	 }
     	
     	//Lifeboats
     	try {
        	double amount = Integer.parseInt(unit.get_lifeboats()) * 5000;
     		steps+="<br/><b>Lifeboats ["+unit._lifeboats+"] :</b> "+nf.format(amount);
     		result = result.add(BigDecimal.valueOf(amount));
     	 } catch (Exception ex) {
     	 }
     	
		// Cargo costs
		eli = getCargoCosts(unit);
		for (i=0; i<eli.size(); i++) {
			CostResult c = eli.get(i);
			steps+="<br/><b>"+c.txt+"</b>: "+nf.format(c.cost)+" ("+c.introduction+" ,"+c.techrating+"/"+c.availability+")";
			result=result.add(c.cost);
			tech_rating.ModifyRating(c.techrating+"/"+c.availability);
			introyear=CheckIntroDate(c.introduction,introyear,unit.techbase_internal);
		} 
		// Gravitic deck costs
		eli = getGravDeckCosts(unit);
		for (i=0; i<eli.size(); i++) {
			CostResult c = eli.get(i);
			steps+="<br/><b>"+c.txt+"</b>: "+nf.format(c.cost)+" ("+c.introduction+" ,"+c.techrating+"/"+c.availability+")";
			result=result.add(c.cost);
			tech_rating.ModifyRating(c.techrating+"/"+c.availability);
			introyear=CheckIntroDate(c.introduction,introyear,unit.techbase_internal);
		}

		steps+="<br/><br/><b>TOTAL STRUCTURE, ENGINEERING AND BAYS:</b>" + nf.format(result);

     	steps+="<br/><br/><b><u>Weapons and Equipment</u></b>";
     	//Weapons Costs
		List<Integer> wpext = new ArrayList<Integer>();
		// wpext collects distinct weapon ids that carry ammo, for the per-type CASE charges; arcs
		// collects locations that need gunnery control.
		List<String> arcs = new ArrayList<String>();
     	double weapontotal=0;
     	double oldweapontotal =0;
     	double ammototal =0;
     	double oldammototal=0;
 		boolean needcase = false;
     	for (AeroWeapon fcw : unit.get_Aero_weapons()) {
			tech_rating.ModifyRating(fcw.availability);
			introyear=CheckIntroDate(fcw.introduction,introyear,unit.techbase_internal);
			if (fcw._weaponammo > 0) {
				if (!wpext.contains(fcw._mechtech_wpn_id)) {
					wpext.add(fcw._mechtech_wpn_id);
				}
			}
			boolean skipammo = false;
        	// Id 811 costs 10000 per ton plus 5000 and is not priced again below.
        	if (fcw.get_mechtech_wpn_id() == 811) {
        		weapontotal+= fcw.get_weaponmass()*10000.0 + 5000.0;
        		skipammo = true;
        	}
        	
        	// collect the arcs that need a gunnery control system
        	if (unit._utype>=20 && fcw._weaponsrv.length()>0) {
	        	// For types 20 and up, a row whose short-range text, cut at any parenthesis,
	        	// parses to a positive number records its location once. Each such arc later costs
	        	// 10000, or 20000 when the location is paired with /.
	        	try {
	        		int srv = -1;
	        		Serializable s = fcw._weaponsrv;
	        		if (fcw._weaponsrv.indexOf("(")>-1) {
	        			// drop the text in parentheses
	        			s = fcw._weaponsrv.substring(0,fcw._weaponsrv.indexOf("(")).trim();
	        		}
	        		srv = Integer.parseInt((String)s);
	        		if (srv>0 && fcw._weaponloc.length()>0) {
		        		if (!arcs.contains(fcw._weaponloc)) arcs.add(fcw._weaponloc);
	        		}
	        	} catch (Exception ex) {
	        		
	        	}
        	}
        	// Id 245 marks that CASE is needed, and the row itself is not priced.
        	if (fcw ._mechtech_wpn_id== 245){
        		needcase = true;
        		skipammo = true;
        	}

        	// AR-10 missiles cost 20000 (KW), 14000 (WS) or 8000 (B) each and go to the ammo
        	// total. Bare counts and unknown types are priced as B, so "2 KW, 3" adds 40000 +
        	// 24000 = 64000.
        	if (Arrays.asList(AR10_LAUNCHERS).contains(fcw._mechtech_wpn_id)) {
        		HashMap<String,Integer> inames = new HashMap<String,Integer>();
        		inames.put("KW", 255);
        		inames.put("WS", 256);
        		inames.put("B", 257);
	        	HashMap<String,Integer> icosts = new HashMap<String,Integer>();
	        	icosts.put("KW", 20000);
	        	icosts.put("WS", 14000);
	        	icosts.put("B", 8000);
	        	String[] ammozz = fcw.remark.replace("(", "").trim().split(",");
	        	int a; String k;
	        	steps+="<br/>AR-10 Ammo: ";
	        	for (String z : ammozz) {
	        		k = "B";
	        		a = 1;
	        		int ki = z.trim().indexOf(" ");
	        		if (ki>-1) { // entry is "<count> <type>"
	        			k = z.substring(ki+1).trim();
	        			try {
	        				a = Integer.parseInt(z.trim().substring(0, ki));
	        			} catch (Exception ex) {
	        				a = 1;
	        			}
	        		} else {
	        			k="B";
	        			try {
	        				a = Integer.parseInt(z);
	        			} catch (Exception ex) {
	        				a = 1;
	        			}
	        		}
	        		double ac = (k==null || inames.get(k)==null)? icosts.get("B") * a : icosts.get(k) * a;
	        		steps+=" "+Integer.toString(a)+"x"+k+"="+dc.format(ac);
	        		ammototal+=ac; // AR-10 missiles count as ammunition
	        	}
        	}
        	if (!skipammo) {
	        	weapontotal+= GetAeroWeaponCost(unit,fcw);
	        	if(fcw._weaponammo > 0 ) ammototal+=GetAeroWeaponAmmoCost(unit,fcw);		
        	}
        	// Each row's log entry shows the growth of the running totals since the previous row.
        	list = "<br/><b>" + Integer.toString(fcw._weaponcnt) + " " + fcw._weaponname + " [" + fcw._weaponloc +"]:</b> " + nf.format(weapontotal-oldweapontotal);
			if (fcw._weaponammo > 0){
				list += " , " + fcw._weaponammo + " Ammo: " + java.text.NumberFormat.getNumberInstance().format(ammototal-oldammototal);
			}
			steps+=list + " , (" +fcw.introduction+" ,"+fcw.availability+")";
			oldweapontotal=weapontotal;	
			oldammototal=ammototal;	
		}
		// Clan CASE, when the preference is set and tech base is 1, costs 50000 per distinct
		// ammo-carrying weapon id. The needcase charge below applies only to tech base 0.
		if (clanCase && unit.techbase_internal==1) {
			weapontotal += 50000 * ((wpext.size()));
			list = "<br/><b>Clan CASE: (per weapontype)</b> " + java.text.NumberFormat.getNumberInstance().format(weapontotal-oldweapontotal);
			steps+=list;
			oldweapontotal=weapontotal;
		}
	 	if (needcase) {
			if (unit.techbase_internal == 0){
				weapontotal += 50000 * ((wpext.size()));
				list = "<br/><b>CASE: (per weapontype)</b> " + java.text.NumberFormat.getNumberInstance().format(weapontotal - oldweapontotal);
				steps+=list;
			}
		}
		double gc = 0;
		if (arcs.size()>0) {
    		for (String s : arcs) {
    			gc+=((s.contains("/"))? 2 : 1 ) * 10000.0f;
    		}
			steps+="<br/>Gunnery Control Systems ["+nf.format(arcs.size())+" arcs]: "+nf.format(gc);
			result = result.add(BigDecimal.valueOf(gc));
		}
		steps+="<br/><br/><b>TOTAL WEAPONS AND EQUIPMENT:</b>" + nf.format(weapontotal);
		result = result.add(BigDecimal.valueOf(weapontotal));
  		if (countAmmoCost){
   			result = result.add(BigDecimal.valueOf(ammototal));
   		}
		else {
			steps+="<br/>Full load of ammo: <b>" + java.text.NumberFormat.getNumberInstance().format(ammototal) + "</b> C-Bills (not calculated into design cost)";
		}
		steps+="<br/><br/><i>Sum of all above:</i>" + java.text.NumberFormat.getNumberInstance().format(result);
    	
		//Determine any cost mods
		double costmul = (unit.isOmni())? 1.25 : 1.0;
    	// Omni units take × 1.25. Vessel factors: fighters 1 + mass / 200, small craft 1 + mass /
    	// 50, type 30 36, type 31 28, JumpShips 1.25, warship-class 2, stations 5, or 20 with a
    	// K-F adapter. A 50-ton omni fighter is multiplied by 1.25 × 1.25 = 1.5625.
    	double toncost =1.0;
		
    	if(unit._utype == 10) {
       		toncost =1+unit._mass/200.0;
    	}
    	if(unit._utype > 10 && unit._utype < 20) {
       		toncost =1+unit._mass/200.0;
     	}
    	if(unit._utype >= 20 && unit._utype < 30) {
       		toncost =1+unit._mass/50.0;
       	}
    	if(unit._utype == 30){
       		toncost =36;
       	}
       	if(unit._utype == 31){
       		toncost =28;
       	}
      	if(unit._utype >= 40 && unit._utype < 50){
      		toncost =1.25;
      	}
      	if(unit._utype >= 50 && unit._utype < 70){
      		toncost =2;
      	}
      	if(unit._utype >= 70 && unit._utype < 80){
      		toncost =5;
      	}
      	if(unit._utype >= 70 && unit._utype < 80 && unit.isSpace_station_kf_adapter()) {
      		toncost =20;   // with KF adapter
      	}
      	result=result.multiply(BigDecimal.valueOf(costmul*toncost));
      	steps+="<br/><b>Multipliers:<br/> - Omni Conversion Cost: </b>"+nf.format(costmul);
      	steps+="<br/><b> - Vesseltype:"+nf.format(toncost);
       	steps+="<br/><br/><b>Total Cost:</b>" + java.text.NumberFormat.getNumberInstance().format(result);
       	
	 	// TC formulas are priced after the multipliers because they take the multiplied total as
	 	// their TC value.
	 	for (AeroWeapon fcw : unit.get_Aero_weapons()) {
			BigDecimal extra = GetAeroTotalCost(unit,fcw, result);
	    	if (extra.compareTo(new BigDecimal(0))!=0) {
    			steps+="<br/><br/><b>Add extra cost for "+fcw._weaponname+":</b>" + java.text.NumberFormat.getNumberInstance().format(extra);
    			result = result.add(extra);
	    	}
		}
       	// DECIMAL128 rounds to 34 significant digits with HALF_EVEN.
       	result=result.round(MathContext.DECIMAL128);
       	steps+="<br/><br/><b>Final Cost:</b>" + java.text.NumberFormat.getNumberInstance().format(result);
    	COSTCALCINPROGRESS=false;
    	return new CostResult(steps, result, tech_rating.tech_level, tech_rating.getAvailability_rating(),Integer.toString(introyear));
    }
	
	/**
	 * Splits a slash-separated availability text into years. Parts with NA or ES count as 2100 and
	 * PS as 1950 (checked last, so it wins); other parts parse their digits, and failures give
	 * 1950. pos 0 returns the first year and pos 1 the second, each only when above 1950, so
	 * "ES/2850" gives 2100 and 2850. Any other pos, or a null text, gives 1950.
	 */
	public static int getAvailable(String all,int pos){
		/*
		 * analyzes the passed string and gets the primary or secondary availability year depending on pos.
		 */
		int result=1950;
		if (all!=null) {
			String[] parts=all.split("/");
			Integer[] values = new Integer[]{1950,1950,1950,1950};
			int x=0; int res;
			for(String p : parts){
	    		res = p.contains("NA")? 2100 : 0;
	    		res = p.contains("ES")? 2100 : res;
	    		res = p.contains("PS")? 1950 : res;
				if(res==0) {
			    	try {
			    		res = Integer.parseInt(p.replaceAll("[^\\d.]", ""));
			         } catch (Exception e) {
			    		 res = 1950;
			         }
				}
	    		values[x]=res;
				x++;
			}
			if (pos == 0 && values[0]>1950) result = values[0];
			if (pos == 1 && values[1]>result)	 result = values[1];	
		}
		return result;
	}
	
	/**
	 * Returns the later of currentyear and the year getAvailable picks for position internal. A
	 * position of 2 yields 1950, which leaves any later currentyear unchanged.
	 */
	public int CheckIntroDate(String introdates, int currentyear, int internal){
		int result=currentyear;
		int po=getAvailable(introdates,internal);
		if (po>result) result=po; 
		return result;
	}

	public static String TranslateLoc(String param)
	{
		return param;
	}

	/**
	 * Returns a per-type fuel burn value. JumpShip, station and warship-class types use mass bands
	 * in which 100000 to 200000 share one value, and unknown types give 0.
	 */
	public static double getFuelBurnDays(int unittypeid, boolean civilian, final double mass)
	{
		switch (unittypeid)
		{
		case 20:
		case 21:
			return 1.84;
		case 30:
		case 31:
				// A dropship that is not civilian burns 1.84 whatever its mass. Only the civilian flag
				// brings in the mass scale.
				if (!civilian)
				{
					return 1.84;
				}
				else
				{
					// Civilian DropShips step up through the mass bands, so 12000 tons gives 4.22.
					if (mass < 1000)
					{
						return 1.84;
					}
					else if (mass < 4000)
					{
						return 2.82;
					}
					else if (mass < 9000)
					{
						return 3.37;
					}
					else if (mass < 20000)
					{
						return 4.22;
					}
					else if (mass < 30000)
					{
						return 5.19;
					}
					else if (mass < 40000)
					{
						return 6.52;
					}
					else if (mass < 50000)
					{
						return 7.71;
					}
					else if (mass < 70000)
					{
						return 8.37;
					}
					else
					{
						return 8.83;
					}
				}
		case 40:
		case 42:
		case 70:
				if (mass < 50000)
				{
					return 0.282;
				}
				else if (mass < 100000)
				{
					return 0.977;
				}
				else if (mass < 110000)
				{
					return 1.975;
				}
				else if (mass < 200000)
				{
					return 1.975;
				}
				else
				{
					return 3.952;
				}
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
				if (mass < 50000)
				{
					return 2.82;
				}
				else if (mass < 100000)
				{
					return 9.77;
				}
				else if (mass < 110000)
				{
					return 19.75;
				}
				else if (mass < 200000)
				{
					return 19.75;
				}
				else
				{
					return 39.52;
				}
			default:
				return 0;
			}
	}	
	
	/**
	 * Fighters and small craft get 80 and conventional fighters 160. DropShips fall from 80 to 10
	 * as mass crosses the bands, so 2500 tons gives 40. Larger craft get 10 below 110000 tons, 5
	 * below 250000 and 2.5 above.
	 */
	public static double getFuelPoints(int unittypeid, boolean civilian,final double mass)
	{
		switch (unittypeid)
		{
		case 20:
		case 21:
		case 11:
		case 12:
		case 13:
		case 14:
			return 80;
		case 30:
		case 31:
				if (mass < 400)
				{
					return 80;
				}
				else if (mass < 800)
				{
					return 70;
				}
				else if (mass < 1200)
				{
					return 60;
				}
				else if (mass < 1900)
				{
					return 50;
				}
				else if (mass < 3000)
				{
					return 40;
				}
				else if (mass < 20000)
				{
					return 30;
				}
				else if (mass < 40000)
				{
					return 20;
				}
				else
				{
					return 10;
				}
		case 40:
		case 42:
		case 70:
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
				if (mass < 50000)
				{
					return 10;
				}
				else if (mass < 100000)
				{
					return 10;
				}
				else if (mass < 110000)
				{
					return 10;
				}
				else if (mass < 200000)
				{
					return 5;
				}
				else if (mass < 250000)
				{
					return 5;
				}
				else
				{
					return 2.5;
				}
				
			case 10:
				return 160;
			
			default:
				return 0;
			}
		
	}
	
	/**
	 * Sail mass falls with era. Era 2250 and 200000 tons give 200000 / 4000 + 150 = 200.
	 */
	public static double getJumpSailMassToEra(int era,int unittypeid, final double mass)
	{
		if (era < 2230)
		{
			return mass/2000 + 300;
		}
		else if (era < 2260)
		{
			return mass/4000 + 150;
		}
		else if (era < 2300)
				{
					return mass/8000 + 75;
				}
				else
				{
					return mass/20000 + 30;
				}
	}

	/**
	 * Per-type location space: 5 for fighters, 12 for small craft, DropShips and JumpShips, 20 for
	 * warship-class types and stations, 0 otherwise.
	 */
	public static int getLocationSpace(int unittypeid)
	{
		switch (unittypeid)
		{
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			return 5;
		case 20:
		case 21:
		case 30:
		case 31:
		case 40:
		case 42:
			return 12;
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
			return 20;
		case 70:
			return 20;
		default:
			return 0;
		}
	}

	public boolean IsValidConfig(AeroComponent drivesystem,int Mass)
	{
		return true;
	}

	/**
	 * Era-based tonnage limit for DropShips and capital hulls. Unlisted types return 0.
	 */
	public static int getMaxWeightToEra(int era, int unittypeid)
	{
		switch (unittypeid)
		{
		// Aerodyne DropShips step up through the era bands. Era 2400 falls in the < 2425 band and
		// gives 10000; the spheroid table below gives 30000 for the same era.
		case 30:
			
			if (era < 2130)
			{
				return 1000;
			}
			else if (era < 2150)
			{
				return 1500;
			}
			else if (era < 2165)
			{
				return 2500;
			}
			else if (era < 2175)
			{
				return 3500;
			}
			else if (era < 2200)
			{
				return 5000;
			}
			else if (era < 2250)
			{
				return 6000;
			}
			else if (era < 2300)
			{
				return 7000;
			}
			else if (era < 2350)
			{
				return 8000;
			}
			else if (era < 2425)
			{
				return 10000;
			}
			else if (era < 2500)
			{
				return 20000;
			}
			else
			{
				return 35000;
			}
			
		case 31:
			
			if (era < 2130)
			{
				return 3000;
			}
			else if (era < 2150)
			{
				return 4000;
			}
			else if (era < 2165)
			{
				return 7000;
			}
			else if (era < 2175)
			{
				return 10000;
			}
			else if (era < 2200)
			{
				return 14000;
			}
			else if (era < 2250)
			{
				return 15000;
			}
			else if (era < 2300)
			{
				return 19000;
			}
			else if (era < 2350)
			{
				return 23000;
			}
			else if (era < 2425)
			{
				return 30000;
			}
			else if (era < 2500)
			{
				return 50000;
			}
			else
			{
				return 100000;
			}
			
		case 40:
		case 42:
		case 50:
		case 51:
		case 52:
			
			if (era < 2130)
			{
				return 100000;
			}
			else if (era < 2150)
			{
				return 150000;
			}
			else if (era < 2165)
			{
				return 200000;
			}
			else if (era < 2175)
			{
				return 250000;
			}
			else if (era < 2200)
			{
				return 350000;
			}
			else if (era < 2300)
			{
				return 500000;
			}
			else if (era < 2350)
			{
				return 1000000;
			}
			else if (era < 2400)
			{
				return 1600000;
			}
			else if (era < 2460)
			{
				return 1800000;
			}
			else
			{
				return 2500000;
			}
		default:
			return 0;
		}
	}

	/**
	 * Recommended supply days: 180 for small craft, DropShips and warship-class types, 360 for
	 * JumpShips and stations, 0 for the rest.
	 */
	public static double getRecommendedFoodSupply(int unittypeid)
	{
		switch (unittypeid)
		{
		case 20:
		case 21:
		case 30:
		case 31:
			return 180;
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
			return 180;
		case 40:
		case 42:
		case 70:
			return 360;
			default:
				return 0;
		}
	}
	
	public static int getTransportBayPersonnel(int id, int techbase)
	{
		// personnel needed per bay type; some bays depend on the tech base
		switch(id)
		{
		case 209:
		case 210:
			// A tech base of 1 gives the smaller crew. Any other value gives the larger one.
			return techbase==1?25:28;
		case 211:
			return techbase==1?20:21;
		case 212:
			return techbase==1?5:7;
		// The remaining bay ids have fixed counts regardless of tech base, and unlisted ids give
		// 0.
		case 347:
		case 350:
			return 6;
		case 348:
		case 349:
			return 2;
		case 351:
		case 352:
			return 5;
		case 353:
			return 8;
		case 354:
			return 15;
		default:
			return 0;
		}
	}
	
	/**
	 * Plain holder of integer attack values, damage, heat and range text for one weapon.
	 */
	public static class AeroWeaponParams implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public Integer[] avs;
		public int damage;
		public int heat;
		public String range;
		public AeroWeaponParams(Integer[] avs, int damage, int heat,
				String range)
		{
			super();
			this.avs = avs;
			this.damage = damage;
			this.heat = heat;
			this.range = range;
		}
	}

	/**
	 * One row of a component table. All fields are final, so a row never changes after
	 * construction. getComponentAvailable maps a unit type id to the matching availability flag.
	 */
	public class AeroComponent implements Serializable	
	{
		private static final long serialVersionUID = 1L;
		public final String name, code, techrating, availability,introduction;
		public final double mass,cost;
		public final int  crits,referenceid, techbase, ruleslevel;
		public final boolean omni,convfighter,smallcraft,dropship,jumpship,warship,station,aerofighter,lam;

		public AeroComponent(String name, int crit, double mass, String code,
				int reference_id, int techbase, int ruleslevel,
				boolean omni, boolean convfighter, boolean aerofighter,boolean smallcraft, boolean dropship,
				boolean jumpship, boolean warship, boolean orbitalstation, double cost,
				String introduction, String techrating, String availability, boolean lam)
		{
			this.name = name;
			this.crits = crit;
			this.mass = mass;
			this.code = code;
			this.referenceid = reference_id;
			this.techbase = techbase;
			this.ruleslevel = ruleslevel;
			this.omni = omni;	
			this.convfighter = convfighter;
			this.smallcraft = smallcraft;
			this.dropship = dropship;
			this.jumpship = jumpship;
			this.warship = warship;
			this.station = orbitalstation;
			this.cost = cost;
			this.introduction = introduction;	
			this.techrating = techrating;
			this.availability = availability;
			// The orbitalstation argument is stored in station.
			this.lam = lam;
			this.aerofighter = aerofighter;
		}

		/**
		 * Unit type ids outside the switch return false, so every list filtered through this
		 * method is empty for them.
		 */
		public boolean getComponentAvailable(int unittypeid) {
			switch (unittypeid)
			{
			case 10:
				return convfighter;
			case 11:
			case 12:
			case 14:
				return aerofighter;
			case 13:
				return lam;
			case 20:
			case 21:
				return smallcraft;
			case 30:
			case 31:
				return dropship;
			case 40:
			case 42:
				return jumpship;
			case 50:
			case 51:
			case 52:
			case 60:
			case 61:
			case 62:
				return warship;
			case 70:
				return station;
			}
			return false;
		}
		
		
	}

	/**
	 * Holds one armor type's values per unit class: cf, as and sc for fighters and small craft,
	 * plus three maps from weight-band upper bounds to values for aerodyne DropShips, spheroid
	 * DropShips and larger vessels. Each value v also gets v / 16 and 1 / v, computed once in the
	 * constructor.
	 */
	public class AeroArmorParam implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public HashMap<Double,Double> ds_ad,ds_sp,adv;
		public HashMap<Double,Double> ds_ad_fractional,ds_sp_fractional,adv_fractional;
		public				 double armormulti,fractional;
		public				 double cf_armormulti,cf_fractional; 
		public				 double as_armormulti,as_fractional; 
		public				 double sc_armormulti,sc_fractional;
		public HashMap<Double,Double> ds_ad_armormulti,ds_sp_armormulti,adv_armormulti;
		public Double cf,as,sc;
		public int reference_id;
		public int techbase;
	
		public AeroArmorParam(int reference_id, int techbase,Double cf,Double as, Double sc,Double[] weightcatvalues)
		{
			super();
			this.reference_id = reference_id;
			this.techbase = techbase;
			this.cf = cf;
			this.as = as;
			this.sc = sc;
			// setHashMap runs first because CalculateFractionalandMulti iterates the maps it
			// creates.
			setHashMap(weightcatvalues);
			CalculateFractionalandMulti();
		}

		/**
		 * Upper band bounds in tons. Type 30 has six bands up to 35000, type 31 six up to 100000,
		 * and every other id three bands up to 2500000.
		 */
		public Double[] getWeightCat(int unittypeid)
		{
			switch (unittypeid)
			{
			case 30:
				return new Double[]{6000.0,9500.0,12500.0,17500.0,25000.0,35000.0};
			case 31:
				return new Double[]{12500.0,20000.0,35000.0,50000.0,65000.0,100000.0};
			default:
				return new Double[]{150000.0,250000.0,2500000.0};
			}
		}
		
		/**
		 * Each value v gives v / 16 in the armormulti field or map and 1 / v in the fractional
		 * one, for the scalar fields and each map entry.
		 */
		public void CalculateFractionalandMulti()
		{
			cf_armormulti = cf / 16.0;
			cf_fractional = 1.0/cf;
			as_armormulti = as / 16.0;
			as_fractional = 1.0/as;
			sc_armormulti = sc/  16.0;
			sc_fractional = 1.0/sc;
			
			ds_ad_fractional  = new HashMap<Double,Double>();
			ds_ad_armormulti  = new HashMap<Double,Double>();
			ds_sp_fractional  = new HashMap<Double,Double>();
			ds_sp_armormulti  = new HashMap<Double,Double>();
			adv_fractional    = new HashMap<Double,Double>();
			adv_armormulti    = new HashMap<Double,Double>();
			
			for (final Double key : ds_ad.keySet())
			{
				ds_ad_armormulti.put(key, ds_ad.get(key)/16.0);
				ds_ad_fractional.put(key, 1.0/ds_ad.get(key));
			}
			for (final Double key : ds_sp.keySet())
			{
				ds_sp_armormulti.put(key, ds_sp.get(key)/16.0);
				ds_sp_fractional.put(key, 1.0/ds_sp.get(key));
			}
			for (final Double key : adv.keySet())
			{
				adv_armormulti.put(key, adv.get(key)/16.0);
				adv_fractional.put(key, 1.0/adv.get(key));
			}
		}
		
		/**
		 * Spreads the 15 constructor values. Even indexes 0 to 10 go to the spheroid bands in
		 * order, odd indexes 1 to 11 to the aerodyne bands, and 12 to 14 to the three large-vessel
		 * bands. For reference 0, tech base 0, the 12500-ton aerodyne band gets 12.0 and the
		 * 20000-ton spheroid band 14.0.
		 */
		private void setHashMap(Double[] weightcatvalues)
		{
			final Double[] DS_SP = getWeightCat(31);
			final Double[] DS_AD = getWeightCat(30);
			final Double[] ADV = getWeightCat(40);
			
			ds_ad = new HashMap<Double,Double>();
			ds_sp = new HashMap<Double,Double>();
			adv   = new HashMap<Double,Double>();
			
			ds_sp.put(DS_SP[0],weightcatvalues[0]);
			ds_ad.put(DS_AD[0], weightcatvalues[1]);
			ds_sp.put(DS_SP[1],weightcatvalues[2]);
			ds_ad.put(DS_AD[1], weightcatvalues[3]);
			ds_sp.put(DS_SP[2],weightcatvalues[4]);
			ds_ad.put(DS_AD[2], weightcatvalues[5]);
			ds_sp.put(DS_SP[3],weightcatvalues[6]);
			ds_ad.put(DS_AD[3], weightcatvalues[7]);
			ds_sp.put(DS_SP[4],weightcatvalues[8]);
			ds_ad.put(DS_AD[4], weightcatvalues[9]);
			ds_sp.put(DS_SP[5],weightcatvalues[10]);
			ds_ad.put(DS_AD[5], weightcatvalues[11]);
			
			adv.put(ADV[0],weightcatvalues[12]);
			adv.put(ADV[1],weightcatvalues[13]);
			adv.put(ADV[2],weightcatvalues[14]);
		}

		/**
		 * Fighter and small-craft types return their scalar triple directly. DropShip and larger
		 * types take the first band whose bound is at or above the mass. For example, type 30 at
		 * 10000 tons lands in the 12500 band and gives {12.0, 0.75, 1/12} for reference 0, tech
		 * base 0.
		 */
		public Double[] getValue(int unittypeid,double mass)
		{
			Double weightcat = 0.0;
			
			switch (unittypeid)
			{
			case 10:
				return new Double[]{cf,cf_armormulti,cf_fractional};
			case 11:
			case 12:
			case 13:
			case 14:
				return new Double[]{as,as_armormulti,as_fractional};
			case 20:
			case 21:
				return new Double[]{sc,sc_armormulti,sc_fractional};
				
			case 30:
				weightcat = 6000.0;
				for (final Double w : getWeightCat(unittypeid))
				{
					if (mass <=w)
					{
						weightcat = w;
						break;
					}
				}
				return new Double[]{ds_ad.get(weightcat),ds_ad_armormulti.get(weightcat),ds_ad_fractional.get(weightcat)};
			case 31:
				weightcat = 12500.0;
				for (final Double w : getWeightCat(unittypeid))
				{
					if (mass <=w)
					{
						weightcat = w;
						break;
					}
				}
				return new Double[]{ds_sp.get(weightcat),ds_sp_armormulti.get(weightcat),ds_sp_fractional.get(weightcat)};
			
			default:
				weightcat = 150000.0;
				for (final Double w : getWeightCat(unittypeid))
				{
					if (mass <=w)
					{
						weightcat = w;
						break;
					}
				}
				return new Double[]{adv.get(weightcat),adv_armormulti.get(weightcat),adv_fractional.get(weightcat)};
			}
		}

	}
	/**
	 * Converts the unit and each of its weapon, equipment, cargo bay, crew and grav deck lists to
	 * ContentValues through DatabaseHandler. The lists go under the keys aero_weapons,
	 * aero_equipments, aero_cargobays, aero_crews and aero_gravdecks, and both parts are passed to
	 * MFCommon.GetGeneralizedJSONExport.
	 */
	public static JSONObject GetJSONExport(AeroDetail astech)
	{
		ContentValues MD = DatabaseHandler.ConvertAeroDetailToContentValues(astech);
		
		HashMap<String, List<ContentValues>> ListOfSubJsons = new HashMap<String,List<ContentValues>>();
		
		List<ContentValues> Lists = new ArrayList<ContentValues>();
			for (AeroWeapon aeroWeaponToJson : astech.get_Aero_weapons()) {
				Lists.add(DatabaseHandler.ConvertAeroWeaponToContentValues(aeroWeaponToJson));
			}
		ListOfSubJsons.put("aero_weapons", Lists);
			// Lists is replaced by a fresh ArrayList before each section, so each key holds its
			// own list rather than one shared list.
			Lists = new ArrayList<ContentValues>();
		
			for (AeroEquipment aeroEquipmentsToJson : astech.getAeros_equipments()) {
				Lists.add(DatabaseHandler.ConvertAeroEquipmentToContentValues(aeroEquipmentsToJson));
			}
		ListOfSubJsons.put("aero_equipments", Lists);
			Lists = new ArrayList<ContentValues>();
		
			for (AeroCargoBay aeroCargoBaysToJson : astech.getAeros_cargobays()) {
				Lists.add(DatabaseHandler.ConvertAeroCargoBayToContentValues(aeroCargoBaysToJson));
			}
		ListOfSubJsons.put("aero_cargobays", Lists);
			Lists = new ArrayList<ContentValues>();
			
			for (AeroCrew aeroCrewToJson: astech.getAeros_crews()) {
				Lists.add(DatabaseHandler.ConvertAeroCrewToContentValues(aeroCrewToJson));
			}
		ListOfSubJsons.put("aero_crews", Lists);
		Lists = new ArrayList<ContentValues>();
			
			for (AeroGravdeck aeroGravDecksToJson: astech.getAeros_gravdecks()) {
				Lists.add(DatabaseHandler.ConvertAeroGravdeckToContentValues(aeroGravDecksToJson));
			}
		ListOfSubJsons.put("aero_gravdecks", Lists);

		return MFCommon.GetGeneralizedJSONExport(MD, ListOfSubJsons);
}
	
}

package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AeroCommon extends MechCommon implements Serializable{

	/**
	 * Inner, not static, so each AeroConfig is created through an AeroCommon instance, and
	 * serializing one also serializes that enclosing AeroCommon.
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
	 * Only the reference is fixed; entries can still be added or removed.
	 */
	public final List<AeroConfig> aeroconfigs = new ArrayList<AeroConfig>();
	
	/**
	 * These are final and not initialized here, so every constructor must assign each of these
	 * lists exactly once.
	 */
	public final List<AeroComponent> enginetypes;
	public final List<AeroComponent> armortypes;
	public final List<AeroArmorParam> aeroarmorparams;
	public final List<AeroComponent> heatsinktypes;
	public final List<AeroComponent> kfdrivetypes;
	public final List<AeroComponent> jumpsailtypes;
	public final List<AeroComponent> cockpits;

	public static final int PRACTICAL_ARMOR_LIMIT = 150;
	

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
	
	public final List<AeroCrewType> aerocrewtypes;
	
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
	
	public final List<AeroCrewAccomodation> aerocrewaccomodations;
	public final List<AeroComponent> cargobays;
	
	public static final String armorlocations[] = {"afront","afleft","afright","aaleft","aaright","arear"};
	/**
	 * Static, so this flag and the counter below are shared by every AeroCommon instance rather
	 * than kept per object.
	 */
	public static boolean COSTCALCINPROGRESS = false;
	public static int COSTCALCMANUALSTARTS = 0;
	
	// Materials
	
	public static Integer[] NOSPACE_PARTS = {278, 254};
	/**
	 * Ids in these tables are boxed Integers, many above 127, so compare them with equals (as
	 * Arrays.asList(...).contains does), never with ==, which tests object identity.
	 */
	public static final Integer[] NO_COST_EQUIPMENTS = {343,345,642,342,344,327,328,326,347,346};
	public static final Integer[] EXCLUDED_PARTS = new Integer[]{362,452,455,475,564,565,566,713,640,
		122,190,630, 191, 631, 192, 632, 325, 295, 438, 1007, 996, 347, 346, 528, 527, 529, 1024,
        320, 321, 329, 348, 349, 350, 351, 352, 353, 354, 1406, 424, 1396, 437, 310, 1396, 1399, 1398, 477, 515, 516, 517, 983, 1002, 532, 1020, 1021, 831, 1023, 1022,
		448,449,450,284, 1016, 1017, 1393, 1394, 1395, 1018, 1019, 1403, 1404,
		501, 348, 349, 350, 351, 352, 353, 354, 642, 629};
	public static final Integer[] CONSTRUCTION_PARTS = {1,4,5,8,9,13,15,16,21,31,37,43,46,48,50,63,64,67,71,122,136,138,140,141,145,147,148,157,165,166,167,169,183,184,212,213,214,216,220,221,168};
	public static Integer[] BODY_ONLY_PARTS_CLASSES =  {1,9,13,15,16,21,37,76,122,145,147,148,167,168,212,213,214,216,220,221};
	public static final Integer[] BODY_ONLY_PARTS = {26,27,36,39,49,101,121,161,261,262,263,281,282,288,289,290,330,477,478,479,480,489,490,491,492,493,494,567,542,543,545,568,569,570,572,573,574,122,260};
	public static final Integer[] BODY_AND_LOCATION_PARTS = {433,1400,681,5,4,6,360,825,249,273,363,986,359,985,428};
	
	public final static Integer[] NOGUNNER_EQUIPMENT = new Integer[]{4,5,6,19,136,245,249,273,359,360,363,422,440,473,474,641,722,723,808,825,985,986,291,300,414,436,437,477,515,516,517,527,528,529,530,532,681,1400,681};
	
}

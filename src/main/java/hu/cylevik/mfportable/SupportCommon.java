package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * SupportConfig, SupportEngines and SupportFuel are inner (non-static) classes. Each instance
 * keeps a reference to its enclosing SupportCommon, so it can only be built through an outer
 * instance, and serializing it also writes the outer object.
 */
public class SupportCommon extends MechCommon implements Serializable {
    public class SupportConfig implements Serializable
    {
        private static final long serialVersionUID = 1L;
        final String name;
        final String sizeclass;
        final double tonsmin, tonsmax;
        final String mintechrating;
        final double basechassisvalue;
        final double baseenginevalue;
        final int numcode;
        final int introdate;
        final boolean advanced, aerospace;
        public SupportConfig(String name, String sizeclass, double tonsmin, double tonsmax,
                String mintechrating, double basechassisvalue, double baseenginevalue,
                int numcode, int introdate, boolean advanced, boolean aerospace)
        {
            this.name = name;
            this.sizeclass = sizeclass;
            this.tonsmin = tonsmin;
            this.tonsmax = tonsmax;
            this.mintechrating = mintechrating;
            this.basechassisvalue = basechassisvalue;
            this.baseenginevalue = baseenginevalue;
            this.numcode = numcode;
            this.introdate = introdate;
            this.advanced = advanced;
            this.aerospace = aerospace;
        }
    }

    public static class SupportTemplate implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public String rs_template;
        public int hexes;
        public double range_min;
        public double range_max;
        public int heights_above;
        public int heights_below;
        public int to_hit_modifier;

        public SupportTemplate(String name, String rs_template,
                int hexes, double range_min, double range_max,
                int heights_above, int heights_below,
                int to_hit_modifier) {
            this.name = name;
            this.rs_template = rs_template ;
            this.hexes = hexes;
            this.range_min = range_min;
            this.range_max = range_max;
            this.heights_above = heights_above;
            this.heights_below = heights_below;
            this.to_hit_modifier = to_hit_modifier;
        }
        /**
         * For example, template "Cone", 3 hexes, 2 above, 1 below and modifier -1 give "Cone(3
         * hexes) 2 levels above, 1 below surface, -1 to-hit modifier". There is no space before
         * the parenthesis, and range_min and range_max are not included.
         */
        public String getDesc()
        {
            return rs_template + "(" + Integer.toString(hexes) + " hexes) " +
                    Integer.toString(heights_above) + " levels above, " +
                    Integer.toString(heights_below) + " below surface, " +
                    Integer.toString(to_hit_modifier) + " to-hit modifier";

        }
    }

    public class SupportEngines implements Serializable
    {
        private static final long serialVersionUID = 1L;
        final String name;
        final Double[] weightmulti;
        final double fuel;
        final double costmulti;
        final List<Integer> notavailable;
        final String availability;
        final String techrating;
        final int introdate;
        final String[] fueltype;

        /**
         * techrating comes before availability in the argument list, which is the reverse of the
         * field order. Callers passing them positionally must follow this signature. The arrays
         * and the list are stored as given, so the caller and this object share them.
         */
        public SupportEngines(String name,  Double[] weightmulti, double fuel,
                double costmulti, String techrating, String availability,
                List<Integer> notavailable, int introdate, String[] fueltype) {
            this.name = name;
            this.weightmulti = weightmulti;
            this.fuel = fuel;
            this.costmulti = costmulti;
            this.notavailable = notavailable;
            this.availability = availability;
            this.techrating = techrating;
            this.introdate = introdate;
            this.fueltype = fueltype;
        }

        /**
         * Only the first character of the rating is read, and the index is the letter minus 'A',
         * so "C" gives index 2. An empty rating throws StringIndexOutOfBoundsException, and a null
         * entry in weightmulti throws NullPointerException when it is unboxed.
         */
        public double getWeightMultiplier(String rating)
        {
            // rating letter 'A' maps to index 0
            int index = rating.charAt(0) - 65;
            return weightmulti[index];
        }
    }

    public class SupportFuel implements Serializable {
        private static final long serialVersionUID = 1L;
        final String sizeclass;
        final String unittype;
        final String tech_rating;
        final double fuel_weight;

        public SupportFuel(String sizeclass, String unittype,  String tech_rating,
                double fuel_weight) {
            this.sizeclass = sizeclass;
            this.unittype = unittype;
            this.tech_rating = tech_rating;
            this.fuel_weight = fuel_weight;
        }
    }

    public static class SupportCrewType implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public String crewname;
        public int mechtech_wpn_id;
        public boolean count_in_crew;
        public boolean manualadd;
        public Integer weight;

        public SupportCrewType(String crewname, int mechtech_wpn_id,
                boolean count_in_crew, boolean manualadd, int crewWeight) {
            this.crewname = crewname;
            this.mechtech_wpn_id = mechtech_wpn_id;
            this.count_in_crew = count_in_crew;
            this.manualadd = manualadd;
            // The int argument is boxed, so weight is never null straight after construction.
            this.weight = crewWeight;
        }
    }

    public static class SupportCrewAccomodation implements Serializable {
        private static final long serialVersionUID = 1L;
        public String accomodation;
        public double tons;
        public int mechtech_wpn_id;
        public String crewname;
        public double crits;

        public SupportCrewAccomodation(String accomodation, double tons,
                int mechtech_wpn_id, String crewname, double crits) {
            this.accomodation = accomodation;
            this.tons = tons;
            this.mechtech_wpn_id = mechtech_wpn_id;
            this.crewname = crewname;
            this.crits = crits;
        }
    }

    public static class SupportTurretType implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public int mechtech_wpn_id;
        public String name;
        public int ruleslevel;
        public Integer[] notavailable;
        public SupportTurretType(int mechtech_wpn_id, String name, int ruleslevel,
                Integer[] notavailable) {
            this.mechtech_wpn_id = mechtech_wpn_id;
            this.name = name;
            this.ruleslevel = ruleslevel;
            this.notavailable = notavailable;
        }
    }


    private static final long serialVersionUID = 1L;
    public static final int TRACKED_UTYPE = 1;
    public static final String BODY = "Body";
    public static final String TURRET = "Turret";
    public static final String TURRET1NAME = "Turret Equipment";
    public static final String TURRET2 = "Turret2";
    public static final String CHINTURRET = "ChinTur";
    public static final String CHINTURRETNAME = "Chin Turret Equipment";
    public static final String TURRET2NAME = "Rear Turret Equipment";
    public static final String RIGHT_SPONSON = "Rt_Spon";
    public static final String LEFT_SPONSON = "Lf_Spon";
    public static final String RIGHT_PINTLE = "Rt_Pint";
    public static final String LEFT_PINTLE = "Lf_Pint";
    public static final String SPONSONTURRETNAME = "Sponson Turret Equipment";
    /**
     * The order runs front, left, right, rear-left, rear-right, rear, rotor, turret, rear turret.
     * Code that addresses locations by position depends on it.
     */
    public static final String[] armorlocations = {"afront", "aleft", "aright", "arleft", "arright", "arear", "arotor",
            "aturret","aturret2" };
    public static final String PINTLEMOUNTNAME = "Pintle Mount";
    public static final String MAST = "Mast";
    public static final String JETBOOSTER_NAME = "Jet Booster";
    public static final String SUPERCHARGER_NAME = "Engine Supercharger";
    public static final int WHEELED_UTYPE = 2;
    public static final int HOVER_UTYPE = 3;
    public static final int VTOL_UTYPE = 5;
    public static final int NAVAL_VESSEL_UTYPE = 6;
    public static final int WIGE_UTYPE = 7;
    public static final int AIRSHIP_UTYPE = 8;
    public static final int FIXED_WING_UTYPE = 9;
    public static final int RAIL_UTYPE = 11;
    public static final int SATELLITE_UTYPE = 25;
    /**
     * This array is empty, so a membership test against it never matches any unit.
     */
    public static final Integer[] ACCOMODATION_COUNTING_UNITS = new Integer[]{};
    public static final int PRACTICAL_ARMOR_LIMIT = 300;
    String[] ratingletters;
    /**
     * Arrays.asList returns a fixed-size view backed by ratingletters. Writing to an element of
     * the array changes the list too, and add or remove on the list throws
     * UnsupportedOperationException. Order matters: indexOf gives "A" as 0 and "X" as 6.
     */
    List<String> ratings = Arrays.asList(ratingletters = new String[]{"A","B","C","D","E","F","X"});
    public static final int BASE_AVAILABLE_FROM = 0;
    public static Integer[] NOSPACE_PARTS = {278,254};
    public static final Integer[] NO_COST_EQUIPMENTS = {343,345,642,342,344,327,328,326,347,346};

    public static final Integer[] NOGUNNER_EQUIPMENT = new Integer[]{4,5,6,19,136,245,249,273,359,360,363,
        422,440,473,474,492,641,722,723,808,825,985,986,291,300,414,436,437,477,515,516,517,527,528,529,530,532,681,1400,681,};

    public static final Integer[] AP_EQUIPMENT_IDS = {575,576,577,578,579,580,581};

    public static final Integer[] CONSTRUCTION_PARTS = {1,3,4,5,9,13,15,
            19,30,37,43,46,48,53,54,55,56,57,58,59,61,62,63,64,65,66,
                67,68,70,71,73,76,122,136,138,144,145,148,
            157,159,166,167,168,169,180,183,184,191,213,214,216,220,165};
    public static Integer[] BODY_ONLY_PARTS_CLASSES = new Integer[]{1,9,12,13,15,21,33,36,37,42,50,76,122,131,
            135,136,145,148,167,168};
    public static final Integer[] BODY_ONLY_PARTS = new Integer[]{2,6,26,27,36,38,49,84,101,111,
            122,123,124,125,126,161,221,222,224,244,259,260,262,263,264,281,282,330,331,352,476};
    public static final Integer[] MASS_DETERMINED_CAPACITY_BAYS = new Integer[]{343,158,160,159,
        161,527,528,529,320,321};
    public static final Integer[] MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS = new Integer[]{283,288,
        289,290,293,311,322,334,358};
    /**
     * These ids are the same as the last three values in NO_COST_EQUIPMENTS.
     */
    public static final List<Integer> SMALL_SEATING_CREWTYPES = Arrays.asList(new Integer[]{327,328,326});
    public static final List<Integer> SEATING_TYPE_ACCOMODATIONS = Arrays.asList(new Integer[]{329,330,1413,295});
    /**
     * These codes match VTOL_UTYPE, FIXED_WING_UTYPE, SATELLITE_UTYPE and AIRSHIP_UTYPE. Keep them
     * in step if those constants change.
     */
    public static final Integer[] NO_DUAL_TURRET_UNITCODES = new Integer[]{5,9,25,8};
    public static final String[] NO_SUPERCHARGER_ENGINES = new String[]{"electric (solar)", "N/A", "No Engine"};
    /**
     * These entries are configuration names held as plain strings. They must match
     * SupportConfig.name text exactly to take effect.
     */
    public static final String[] ARMORED_MOTIVE_SYSTEM_ENABLED_CONFIGS = new String[]{"Tracked", "Wheeled", "Hover",
            "Naval Vessel", "WiGE"};
    public static final String[] NO_SPONSON_TURRET_CONFIGS = new String[]{"Airship", "Fixed Wing", "Satellite"};
    public static final String[] NO_PINTLE_MOUNT_CONFIGS = new String[]{"Airship", "Fixed Wing",
            "Satellite", "Naval Vessel"};
    public static final String[] GROUND_AND_NAVAL_BASED_CONFIGS = new String[]{"Wheeled", "Tracked", "Hover",
            "Rail", "WiGE", "Naval Vessel"};
    public static final Integer[] GROUND_AND_NAVAL_ONLY_EQUIPMENT = new Integer[]{283,285,286,287,334};;
    public static final String[] GROUND_BASED_CONFIGS = new String[]{"Wheeled", "Tracked", "Hover", "WiGE"};
    public static final Integer[] GROUND_ONLY_EQUIPMENT = new Integer[]{289,293,290,322};
    public static final String[] AIRBORNE_BASED_CONFIGS = new String[]{"VTOL", "Fixed Wing", "Airship"};
    public static final Integer[] AIRBORNE_ONLY_EQUIPMENT = new Integer[]{331};
    /**
     * The first entry is "Turret", not "Turret1". It equals TURRET, and the second entry equals
     * TURRET2.
     */
    public static final String[] TURRETNAMES = {"Turret", "Turret2", "Turret3", "Turret4", "Turret5",
        "Turret6", "Turret7", "Turret8", "Turret9"};
    public final List<SupportConfig> supportconfigs = new ArrayList<>();
    public final List<SupportTemplate> supporttemplates;

    public final List<ChassisMods> chassismods;
    public final List<SupportEngines> supportengines;

    public final List<SupportFuel> supportfuels;
    public final List<SupportArmorTypes> supportarmortypes;
    public final List<SupportComponent> supportcockpits;
    public final List<SupportCrewType> supportcrewtypes;
    public final List<SupportCrewAccomodation> supportcrewaccomodations;
    public final List<SupportTurretType> supportturrettypes;
    public final List<SupportComponent> cargobays;
    public final List<Integer> NONEQUIPMENT_PARTS;
    public final List<Integer> cargobayids;
    public final List<Integer> MAST_MOUNTABLE_PARTS;
    public final List<Integer> MISPLACED_PARTS;
    public static final HashMap<String,String> TECH_RATING = createTechRating();
    public static final HashMap<String, Double> TECH_RATING_COST = createRatingCost();
    public static final HashMap<String, Double> TECH_RATING_MULITPLIER = createRatingMulti();
    public List<Integer> BODY_PROHIBITED_CLASSES;
    public List<Integer> BODY_PROHIBITED_EQUIPMENTS;
    public static final Integer[] EXCLUDED_PARTS = {362,452,455,475,564,565,
            566,713,640,122,190,630,191,631,192,632,325,295,438,1007,996,626,341,643,
        838,642,364,365,366,367,836,369,370,837,371,816,570,571,572,573};
    /**
     * This array is empty, so no equipment is excluded through it.
     */
    public static final Integer[] EXCLUDED_EQUIPMENTS = {};
}

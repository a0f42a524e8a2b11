/*
 * Holds the rule tables and calculations for designing support vehicles, built on top of
 * MechCommon. The constructor fills lists of configurations, size templates, chassis
 * modifications, engines, fuel, armor, cockpits, crew, accommodations, turrets and cargo bays. It
 * also clears and refills the inherited jumpjettypes, NONWEAPON_PARTS and locations lists. Lookup
 * and filter methods turn a user's choices (configuration, tech rating, rules level, tonnage) into
 * option lists and records, and CheckEquipmentLocation returns either a location or an
 * "error:"/"warning:" text. CalculateCost, GenerateTextOutput and the calcBV1/calcBV2 methods read
 * a SupportDetail and return HTML breakdowns with totals; the BV methods also write per-weapon BV
 * fields back into the detail's weapon list.
 */
package hu.cylevik.mfportable;

import android.util.Pair;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Iterator;
import android.content.Context;
import java.text.NumberFormat;
import java.util.Map;
import java.util.Set;
import java.util.Collections;
import java.util.Comparator;
import android.content.ContentValues;
import org.json.JSONObject;

/**
 * Extends MechCommon and relies on its tables without declaring them here: mechtech_wpn_hash,
 * mechtech_ammo_hash, speed_factor, defensive_factor, the armor modifier maps and the rounding
 * helpers. The constructor overwrites several inherited lists with support vehicle values, so code
 * that reads those lists through this instance sees support vehicle data.
 */
public class SupportCommon extends MechCommon implements Serializable {
    /**
     * One row of the configuration table: a motive type name in a size class, with an inclusive
     * tonnage range, a rating string such as "A/C-D-C", two cost values, the unit type code
     * numcode and an intro year. Because it is a non-static inner class, each instance holds a
     * hidden reference to the enclosing SupportCommon, and Java serialization writes that outer
     * object along with it.
     */
    public class SupportConfig implements Serializable
    {
        private static final long serialVersionUID = 1L;
        final String name;
        final String sizeclass;
        /**
         * getSupportConfig(name, tons) treats both bounds as inclusive. Small classes end at
         * 4.9999 and Medium classes start at 5.0, so 4.99995 tons matches no row and the lookup
         * returns null. A Large class usually starts half a ton above the Medium maximum: for
         * Airship, Medium ends at 300 and Large starts at 300.5, so 300.2 also matches nothing.
         */
        final double tonsmin, tonsmax;
        /**
         * Read by character position. Position 0 is the minimum tech letter, compared by
         * getTechRatings and getChassisMods. Positions 2, 4 and 6 hold the three availability
         * letters, which getAvailRatings reads as charAt(level*2). For "C/A-B-A", level 0 gives
         * 'C', level 1 'A', level 2 'B' and level 3 'A'.
         */
        final String mintechrating;
        final double basechassisvalue;
        final double baseenginevalue;
        /**
         * Unit type code. It is compared with the notavailable lists of engines, chassis mods and
         * turrets and with the not_available_to arrays of components. calcBV1/calcBV2 also pass it
         * to set_utype before the aerospace calculations.
         */
        final int numcode;
        final int introdate;
        /**
         * aerospace makes getLocations rename facings through TranslateToAeroLocations. In the
         * table it is true only for the Airship, Fixed Wing and Satellite rows.
         */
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

    /**
     * Size template for the Airship and Naval Vessel configurations, the only ones the constructor
     * adds. Each row maps a tonnage band range_min..range_max to a template letter, a hex
     * footprint, the number of levels above and below the surface, and a to-hit modifier.
     * getSupportTemplate picks the band that contains a given tonnage.
     */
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
         * Concatenates the fields into one line. For the Airship "B" template it gives "B(3 hexes)
         * 1 levels above, 1 below surface, -1 to-hit modifier". There is no space between the
         * letter and the opening parenthesis.
         */
        public String getDesc()
        {
            return rs_template + "(" + Integer.toString(hexes) + " hexes) " +
                    Integer.toString(heights_above) + " levels above, " +
                    Integer.toString(heights_below) + " below surface, " +
                    Integer.toString(to_hit_modifier) + " to-hit modifier";

        }
    }

    /**
     * One engine row. weightmulti holds six multipliers for ratings A to F. fuel and costmulti are
     * numeric factors, with GetSupportEngineCost multiplying its base by costmulti. techrating is
     * a single letter that getEnginetypes compares with the chosen rating. notavailable lists the
     * numcodes that may not use the engine, and fueltype lists the fuels that getFueltype offers.
     */
    public class SupportEngines implements Serializable
    {
        private static final long serialVersionUID = 1L;
        final String name;
        /**
         * Six entries, indexed A=0 through F=5 by getWeightMultiplier.
         */
        final Double[] weightmulti;
        final double fuel;
        final double costmulti;
        /**
         * Numcodes of configurations that cannot take this engine. A list holding only 0 excludes
         * nothing, because no configuration has numcode 0.
         */
        final List<Integer> notavailable;
        final String availability;
        final String techrating;
        final int introdate;
        final String[] fueltype;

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
         * Maps the first letter of the rating to an array index by subtracting 65, the char code
         * of 'A'. For "C", the index is 2, which gives 3.0 for steam and 2.0 for i.c.e. The rating
         * must start with A to F, because the arrays hold six entries; any other letter indexes
         * outside the array.
         */
        public double getWeightMultiplier(String rating)
        {
            // rating letter 'A' maps to index 0
            int index = rating.charAt(0) - 65;
            return weightmulti[index];
        }
    }

    /**
     * One row of the fuel weight table, keyed by size class, configuration name and a single tech
     * rating letter. getFuelPointsWeight returns the first row whose three keys all match. The
     * constructor adds rows only for Airship and Fixed Wing, so other configurations find no row.
     */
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

    /**
     * A crew or passenger category. mechtech_wpn_id links it to an accommodation id. count_in_crew
     * marks categories counted as crew, manualadd controls whether getSupportCrewTypes offers it,
     * and weight stores the integer passed in as crewWeight.
     */
    public static class SupportCrewType implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public String crewname;
        public int mechtech_wpn_id;
        /**
         * True for Officers, Crew, Gunners, Specialists and Automation and Maintenance; false for
         * passengers, marines and bay personnel.
         */
        public boolean count_in_crew;
        /**
         * False only for "Bay Personnel" and "Automation and Maintenance", so those two never
         * appear in getSupportCrewTypes.
         */
        public boolean manualadd;
        public Integer weight;

        public SupportCrewType(String crewname, int mechtech_wpn_id,
                boolean count_in_crew, boolean manualadd, int crewWeight) {
            this.crewname = crewname;
            this.mechtech_wpn_id = mechtech_wpn_id;
            this.count_in_crew = count_in_crew;
            this.manualadd = manualadd;
            this.weight = crewWeight;
        }
    }

    /**
     * One accommodation type: its name, tons per unit, the equipment id it corresponds to, an
     * optional linked crew name (empty when none) and its crits. getSupportAccomodation finds rows
     * by id or by name.
     */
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

    /**
     * A selectable turret kind. ruleslevel is compared with the user's rules level in
     * getSupportTurrets, and notavailable lists the numcodes that cannot mount it.
     */
    public static class SupportTurretType implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public int mechtech_wpn_id;
        public String name;
        public int ruleslevel;
        /**
         * Numcodes barred from this turret type; getSupportTurrets wraps this array with
         * Arrays.asList on every call.
         */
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
    /**
     * Unit type codes. They equal the numcode values used in supportconfigs: Tracked 1, Wheeled 2,
     * Hover 3, VTOL 5, Naval Vessel 6, WiGE 7, Airship 8, Fixed Wing 9, Rail 11 and Satellite 25.
     */
    public static final int TRACKED_UTYPE = 1;
    /**
     * Location codes. The same strings are put into the locations list by the constructor and are
     * compared literally in getLocations and CheckEquipmentLocation, so any change must be made in
     * both places.
     */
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
     * Lower-case field-style names of the nine armor locations. The order matches the
     * aparray/armorlocs arrays in the BV methods: front, left, right, rear-left, rear-right, rear,
     * rotor, turret, turret2. The patchwork factor maps are looked up with these names as keys.
     * The aerospace BV methods walk only the first six.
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
    public static final Integer[] ACCOMODATION_COUNTING_UNITS = new Integer[]{};
    public static final int PRACTICAL_ARMOR_LIMIT = 300;
    String[] ratingletters;
    /**
     * ratingletters and ratings are two views of the same array, because Arrays.asList wraps the
     * array assigned to ratingletters without copying it. Both hold A to F followed by X, in that
     * order. getTechRatings and getAvailRatings iterate this order and compare letters by char
     * value, which is why X has to be excluded explicitly where it is not wanted.
     */
    List<String> ratings = Arrays.asList(ratingletters = new String[]{"A","B","C","D","E","F","X"});
    public static final int BASE_AVAILABLE_FROM = 0;
    public static Integer[] NOSPACE_PARTS = {278,254};
    /**
     * Equipment ids priced at zero. GetSupportWeaponCost and GetSupportEqCost return 0 for these
     * ids before they parse any cost string.
     */
    public static final Integer[] NO_COST_EQUIPMENTS = {343,345,642,342,344,327,328,326,347,346};

    public static final Integer[] NOGUNNER_EQUIPMENT = new Integer[]{4,5,6,19,136,245,249,273,359,360,363,
        422,440,473,474,492,641,722,723,808,825,985,986,291,300,414,436,437,477,515,516,517,527,528,529,530,532,681,1400,681,};

    public static final Integer[] AP_EQUIPMENT_IDS = {575,576,577,578,579,580,581};

    public static final Integer[] CONSTRUCTION_PARTS = {1,3,4,5,9,13,15,
            19,30,37,43,46,48,53,54,55,56,57,58,59,61,62,63,64,65,66,
                67,68,70,71,73,76,122,136,138,144,145,148,
            157,159,166,167,168,169,180,183,184,191,213,214,216,220,165};
    /**
     * Classes of parts confined to the body. The related check in CheckEquipmentLocation uses
     * BODY_ONLY_PARTS below, compared against mechtech_eq_id rather than the weapon id.
     */
    public static Integer[] BODY_ONLY_PARTS_CLASSES = new Integer[]{1,9,12,13,15,21,33,36,37,42,50,76,122,131,
            135,136,145,148,167,168};
    /**
     * CheckEquipmentLocation forces "Body" for any item whose mechtech_eq_id is in this list,
     * whatever location was requested.
     */
    public static final Integer[] BODY_ONLY_PARTS = new Integer[]{2,6,26,27,36,38,49,84,101,111,
            122,123,124,125,126,161,221,222,224,244,259,260,262,263,264,281,282,330,331,352,476};
    public static final Integer[] MASS_DETERMINED_CAPACITY_BAYS = new Integer[]{343,158,160,159,
        161,527,528,529,320,321};
    /**
     * Ids that CheckEquipmentExists tests for in CheckEquipmentLocation. Only one of these may sit
     * in a location, counting both mounted weapons and cargo bays with a door there.
     */
    public static final Integer[] MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS = new Integer[]{283,288,
        289,290,293,311,322,334,358};
    public static final List<Integer> SMALL_SEATING_CREWTYPES = Arrays.asList(new Integer[]{327,328,326});
    public static final List<Integer> SEATING_TYPE_ACCOMODATIONS = Arrays.asList(new Integer[]{329,330,1413,295});
    /**
     * Numcodes of VTOL, Fixed Wing, Satellite and Airship. The same array object is used as the
     * notavailable list of the Rear Turret type, so editing it changes which configurations can
     * pick that turret.
     */
    public static final Integer[] NO_DUAL_TURRET_UNITCODES = new Integer[]{5,9,25,8};
    public static final String[] NO_SUPERCHARGER_ENGINES = new String[]{"electric (solar)", "N/A", "No Engine"};
    /**
     * Configuration name lists. Callers match them with Arrays.asList(...).contains(config.name),
     * an exact comparison, so every entry must be spelled exactly like the names in
     * supportconfigs.
     */
    public static final String[] ARMORED_MOTIVE_SYSTEM_ENABLED_CONFIGS = new String[]{"Tracked", "Wheeled", "Hover",
            "Naval Vessel", "WiGE"};
    public static final String[] NO_SPONSON_TURRET_CONFIGS = new String[]{"Airship", "Fixed Wing", "Satellite"};
    public static final String[] NO_PINTLE_MOUNT_CONFIGS = new String[]{"Airship", "Fixed Wing",
            "Satellite", "Naval Vessel"};
    /**
     * GROUND_AND_NAVAL_BASED_CONFIGS gates the industrial parts, bridgelayers and id 338 in
     * CheckEquipmentLocation, and the matching equipment list in IsConfigSpecificWeapon.
     */
    public static final String[] GROUND_AND_NAVAL_BASED_CONFIGS = new String[]{"Wheeled", "Tracked", "Hover",
            "Rail", "WiGE", "Naval Vessel"};
    /**
     * Each *_ONLY_EQUIPMENT array is paired in IsConfigSpecificWeapon with the *_CONFIGS array
     * just above it: an id in the equipment list is rejected for any configuration missing from
     * the paired list.
     */
    public static final Integer[] GROUND_AND_NAVAL_ONLY_EQUIPMENT = new Integer[]{283,285,286,287,334};;
    public static final String[] GROUND_BASED_CONFIGS = new String[]{"Wheeled", "Tracked", "Hover", "WiGE"};
    public static final Integer[] GROUND_ONLY_EQUIPMENT = new Integer[]{289,293,290,322};
    public static final String[] AIRBORNE_BASED_CONFIGS = new String[]{"VTOL", "Fixed Wing", "Airship"};
    public static final Integer[] AIRBORNE_ONLY_EQUIPMENT = new Integer[]{331};
    public static final String[] TURRETNAMES = {"Turret", "Turret2", "Turret3", "Turret4", "Turret5",
        "Turret6", "Turret7", "Turret8", "Turret9"};
    /**
     * Order matters. getSupportConfig(name, tons) returns the first row whose name and range
     * match, and getMaxSupportTonnageToConfig returns the range of the first row with the name.
     * That first row is always the Small class, so "Hover" yields {0.1, 4.9999}.
     */
    public final List<SupportConfig> supportconfigs = new ArrayList<>();
    /**
     * Filled in the constructor with five Airship bands and five Naval Vessel bands, letters A to
     * E.
     */
    public final List<SupportTemplate> supporttemplates;

    /**
     * Filled in the constructor. getChassisMod looks rows up by case-insensitive name, and
     * getChassisMods filters them by rating, numcode and tonnage.
     */
    public final List<ChassisMods> chassismods;
    public final List<SupportEngines> supportengines;

    public final List<SupportFuel> supportfuels;
    public final List<SupportArmorTypes> supportarmortypes;
    public final List<SupportComponent> supportcockpits;
    public final List<SupportCrewType> supportcrewtypes;
    public final List<SupportCrewAccomodation> supportcrewaccomodations;
    public final List<SupportTurretType> supportturrettypes;
    public final List<SupportComponent> cargobays;
    /**
     * Built in the constructor from every cargo bay referenceid, then a fixed set of ids, then
     * MISPLACED_PARTS. Cargo bays share referenceids (347 appears several times), so the list can
     * hold duplicates; IsNonEquipment only needs membership.
     */
    public final List<Integer> NONEQUIPMENT_PARTS;
    /**
     * One referenceid per cargo bay row. CalculateCost skips equipment whose id is in this list,
     * because getCargoCosts has already priced it.
     */
    public final List<Integer> cargobayids;
    public final List<Integer> MAST_MOUNTABLE_PARTS;
    /**
     * Ids appended into NONEQUIPMENT_PARTS at the end of the constructor, skipping any id already
     * present.
     */
    public final List<Integer> MISPLACED_PARTS;
    /**
     * Static maps built once, when the class is loaded. TECH_RATING holds a text description for
     * each letter. TECH_RATING_COST is the structural cost multiplier that CalculateCost applies.
     */
    public static final HashMap<String,String> TECH_RATING = createTechRating();
    public static final HashMap<String, Double> TECH_RATING_COST = createRatingCost();
    public static final HashMap<String, Double> TECH_RATING_MULITPLIER = createRatingMulti();
    /**
     * Built at the end of the constructor. The weapon classes are listed first, then converted to
     * weapon ids through the database. CheckEquipmentLocation compares weapon ids against
     * BODY_PROHIBITED_EQUIPMENTS when the requested location is Body.
     */
    public List<Integer> BODY_PROHIBITED_CLASSES;
    public List<Integer> BODY_PROHIBITED_EQUIPMENTS;
    public static final Integer[] EXCLUDED_PARTS = {362,452,455,475,564,565,
            566,713,640,122,190,630,191,631,192,632,325,295,438,1007,996,626,341,643,
        838,642,364,365,366,367,836,369,370,837,371,816,570,571,572,573};
    public static final Integer[] EXCLUDED_EQUIPMENTS = {};
    
    /**
     * Builds every instance table in a fixed order: configurations, templates, jump jets, chassis
     * mods, engines, fuel, armor, cockpits, crew, accommodations, turrets, cargo bays, the id
     * lists, locations and the body prohibitions. NONEQUIPMENT_PARTS and cargobayids copy
     * referenceids from cargobays, so they have to come after it. The last statement queries
     * DatabaseHandler, so construction depends on that static lookup.
     */
    public SupportCommon() {
		
	final String smallclass = "Small";
	final String mediumclass = "Medium";
	final String largeclass = "Large";
	
	// Arguments are name, size class, tonsmin, tonsmax, rating string, basechassisvalue,
	// baseenginevalue, numcode, introdate, advanced and aerospace. Each name is listed Small,
	// Medium, Large, so first-match lookups reach the smallest class first.
	supportconfigs.add(new SupportConfig("Airship", smallclass,0.1,4.9999, "A/C-D-C", 0.2,0.004, 8, 1919,false,true));
	supportconfigs.add(new SupportConfig("Airship", mediumclass,5.0,300,"B/D-E-D", 0.25,0.008, 8, 1919,false,true));
	supportconfigs.add(new SupportConfig("Airship", largeclass,300.5,1000,"C/D-E-D", 0.3,0.012, 8, 1919,true,true));
	supportconfigs.add(new SupportConfig("Fixed Wing", smallclass,0.1,4.9999, "B/C-D-C", 0.08,0.005, 9, 1867,false,true));
	supportconfigs.add(new SupportConfig("Fixed Wing", mediumclass,5.0,100,"B/C-D-C", 0.1,0.01, 9, 1903,false,true));
	supportconfigs.add(new SupportConfig("Fixed Wing", largeclass,100.5,200,"B/D-E-D", 0.15,0.015, 9, 1930,false,true));
	supportconfigs.add(new SupportConfig("Hover", smallclass,0.1,4.9999, "C/A-B-A", 0.2,0.0025, 3, 1950,false,false));
	supportconfigs.add(new SupportConfig("Hover", mediumclass,5.0,50,"C/A-B-A", 0.25,0.004, 3, 1950,false,false));
	supportconfigs.add(new SupportConfig("Hover", largeclass,50.5,100,"C/B-C-B", 0.3,0.008, 3, 1950,false,false));
	// Naval Vessel and Small Wheeled rows use intro year 0.
	supportconfigs.add(new SupportConfig("Naval Vessel", smallclass,0.1,4.9999, "A/C-D-C", 0.12,0.004, 6, 0,false,false));
	supportconfigs.add(new SupportConfig("Naval Vessel", mediumclass,5.0,300,"A/C-D-C", 0.15,0.007, 6, 0,false,false));
	supportconfigs.add(new SupportConfig("Naval Vessel", largeclass,300.5,100000,"B/C-E-D", 0.17,0.009, 6, 0,true,false));
	supportconfigs.add(new SupportConfig("Tracked", smallclass,0.1,4.9999, "B/B-C-B", 0.13,0.006,1,1901,false,false));
	supportconfigs.add(new SupportConfig("Tracked", mediumclass,5.0,100,"B/B-C-B", 0.15,0.013,1,1901,false,false));
	supportconfigs.add(new SupportConfig("Tracked", largeclass,100.5,200,"B/C-D-C", 0.25,0.025,1,1901,false,false));
	supportconfigs.add(new SupportConfig("VTOL", smallclass,0.1,4.9999, "C/C-D-C", 0.2,0.002, 5, 1907,false,false));
	supportconfigs.add(new SupportConfig("VTOL", mediumclass,5.0,30,"C/C-D-C", 0.25,0.0025, 5, 1942,false,false));
	supportconfigs.add(new SupportConfig("VTOL", largeclass,30.5,60,"C/D-E-D", 0.3,0.004, 5, 1950,false,false));
	supportconfigs.add(new SupportConfig("Wheeled", smallclass,0.1,4.9999, "A/A-A-A", 0.12,0.0025,2,0,false,false));
	supportconfigs.add(new SupportConfig("Wheeled", mediumclass,5.0,80,"A/A-B-A", 0.15,0.0075,2,1870,false,false));
	supportconfigs.add(new SupportConfig("Wheeled", largeclass,80.5,160,"A/B-C-B", 0.18,0.015,2,1930,false,false));
	supportconfigs.add(new SupportConfig("WiGE", smallclass,0.1,4.9999, "C/B-C-B", 0.12,0.003, 7, 1960,false,false));
	supportconfigs.add(new SupportConfig("WiGE", mediumclass,5.0,80,"C/B-C-B", 0.15,0.005, 7, 1960,false,false));
	supportconfigs.add(new SupportConfig("WiGE", largeclass,80.5,240,"C/C-D-C", 0.17,0.006, 7, 1960,false,false));
	// The Satellite Small class ends at 5 and the Medium class starts at 5. A 5-ton satellite fits
	// both rows, and getSupportConfig returns the Small row because it comes first.
	supportconfigs.add(new SupportConfig("Satellite", smallclass,0.1,5,"C/C-D-C", 0.08,0.1, 25, 1957, true,true));
	supportconfigs.add(new SupportConfig("Satellite", mediumclass,5,100,"C/C-D-D", 0.12,0.1, 25, 1960, true,true));
	supportconfigs.add(new SupportConfig("Satellite", largeclass,100.5,300,"C/D-E-D", 0.16,0.1, 25, 1960, true,true));
	supportconfigs.add(new SupportConfig("Rail", smallclass,0.1,4.9999, "A/C-C-C", 0.15,0.003, 11, 1802,true,false));
	supportconfigs.add(new SupportConfig("Rail", mediumclass,5.0,300,"A/C-C-C", 0.2,0.004, 11, 1802,true,false));
	supportconfigs.add(new SupportConfig("Rail", largeclass,300.5,600,"A/C-D-D", 0.3, 0.005, 11, 1900,true,false));
	
	supporttemplates = new ArrayList<>();
	// Arguments are configuration name, template letter, hexes, range_min, range_max, heights
	// above, heights below and to-hit modifier. The bands leave half-ton gaps, for example 500.0
	// to 500.5, and getSupportTemplate returns null for a tonnage inside a gap.
	supporttemplates.add(new SupportTemplate ("Airship", "A", 1, 0.1, 500.0, 0,1,0));
	supporttemplates.add(new SupportTemplate ("Airship", "B", 3, 500.5, 600.0, 1,1,-1));
	supporttemplates.add(new SupportTemplate ("Airship", "C", 5, 600.5, 750.0, 1,2,-2));
	supporttemplates.add(new SupportTemplate ("Airship", "D", 7, 750.5, 900.0, 2,2,-3));
	supporttemplates.add(new SupportTemplate ("Airship", "E", 9, 900.5, 1000.0, 3,3,-4));
	supporttemplates.add(new SupportTemplate ("Naval Vessel", "A", 1, 0.1, 500.0, 0,1,0));
	supporttemplates.add(new SupportTemplate ("Naval Vessel", "B", 3, 500.5, 6000.0, 1,1,-1));
	supporttemplates.add(new SupportTemplate ("Naval Vessel", "C", 5, 6000.5, 12000, 1,2,-2));
	supporttemplates.add(new SupportTemplate ("Naval Vessel", "D", 7, 12000.5, 30000.0, 2,2,-3));
	supporttemplates.add(new SupportTemplate ("Naval Vessel", "E", 9, 30000.5, 100000.0, 3,3,-4));
	
	// Replaces the inherited jump jet list with a single vehicular entry. GetJumpJetCost matches
	// against this list, so only this entry can be priced for support vehicles.
	jumpjettypes.clear();
	jumpjettypes.add(new MechComponent("Vehicular Jump Jet",1,1.0,"Vehicular Jump Jets"
		,574,2,4,true,false,false,false,false,2,200.0,true,4));
	
	chassismods = new ArrayList<>();
	// The list given to each ChassisMods is stored as notavailable: the numcodes that may not take
	// the mod. Amphibious is therefore barred from Hover (3), Naval Vessel (6), Rail (11) and
	// Satellite (25). A list holding only 0 bars no configuration.
	List<Integer> availability = Arrays.asList(3,6,11,25);
	// Arguments are name, minimum tech letter, availability string, multiplier, notavailable
	// numcodes, tonnage limit, cost multiplier, rules text and intro year. GetSupportInternalCost
	// multiplies the cost multipliers of all selected mods together.
	chassismods.add(new ChassisMods("Amphibious", "C", "C-D-C", 1.75, availability, 100000.0, 1.25,
		"May traverse or land on water of any depth (unit is considered to be afloat on "
		+ "the water\u2019s surface)",0));
	List<Integer> avalable2 = Arrays.asList(8);
	chassismods.add(new ChassisMods("Armored", "A", "C-E-D", 1.5, avalable2, 100000.0, 2.0,
		"May mount heavier armor types (marked with an asterisk on the Support Vehicle "
		+ "Armor Table)",0));
	List<Integer> avalable3 = Arrays.asList(1,5,6,7,9,11,25,8);
	// Tonnage limit 5.0. getChassisMods offers Bicycle only when the unit's maximum tons are at
	// most 5. Monocycle and Ultra-light use the same limit, and Hydrofoil uses 100.
	chassismods.add(new ChassisMods("Bicycle", "A", "A-A-A", 0.75, avalable3, 5.0, 0.75,
		"May enter Light Woods terrain, if otherwise restricted from doing so",1817));
	List<Integer> availability4 = Arrays.asList(5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Convertible", "A", "A-A-A", 1.1, availability4, 100000.0, 1.1,
		"May not mount a turret; Unit receives a Crew Killed result if hit in a Turret "
		+ "location while top is open",0));
	List<Integer> availability5 = Arrays.asList(1,3,5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Dune Buggy", "B", "C-D-C", 1.5, availability5, 100000.0, 1.25,
		"Operates normally only on Sand; When not on Sand: \u20131 Cruising MP, and unit "
		+ "may not use Flank MP*",1900));
	List<Integer> availability6 = Arrays.asList(0);
	chassismods.add(new ChassisMods("Environmental Sealing", "C", "B-D-C", 2.0, availability6, 100000.0, 1.75,
		"Fission-, Fusion- and Electric-engine units may operate normally in vacuum or "
		+ "underwater unless breached",1900));
	List<Integer> availability7 = Arrays.asList(1,2,3,5,7,9,11,25,8);
	// Hydrofoil is barred from every numcode except 6, so only Naval Vessels get it.
	chassismods.add(new ChassisMods("Hydrofoil", "B", "C-D-C", 1.7, availability7, 100.0, 1.1,
		"May operate as a hydrofoil; multiply base Cruising MP by 1.25 (round normally, "
		+ "rounding .5 up)",1869));
	List<Integer> availability8 = Arrays.asList(1,3,5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Monocycle", "B", "D-D-D", 0.5, availability8, 5.0, 1.3,
		"May enter Light Woods terrain, if otherwise restricted from doing so",1860));
	List<Integer> availability9 = Arrays.asList(1,3,5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Off-Road", "B", "B-C-B", 1.5, availability9, 100000.0, 1.2,
		"Operates normally on and off Paved terrain; Unit still considered immobile if "
			+ "it enters prohibited terrain.",0));
	List<Integer> availability10 = Arrays.asList(0);
	chassismods.add(new ChassisMods("Omni", "E", "X-X-E", 1.0, availability10, 100000.0, 1.0,
		"May be constructed as an OmniVehicle (but may not use Mechanized Infantry rules)",2854));
	List<Integer> availability11 = Arrays.asList(1,2,3,5,6,7,11,25,8);
	chassismods.add(new ChassisMods("Prop", "B", "B-C-B", 1.2, availability11, 100000.0, 0.75,
		"May not operate above 18,000-meter altitude (unit also goes Out of Control at Velocity 8+)",1903));
	List<Integer> availability12 = Arrays.asList(3,5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Snowmobile", "B", "D-E-D", 1.75, availability12, 100000.0, 1.3,
		"Operates normally only on Snow/Ice; When not on Snow or Ice: \u20131 Cruising MP, "
		+ "and may not use Flank MP*",0));
	List<Integer> availability13 = Arrays.asList(1,2,3,5,6,7,11,25,8);
	chassismods.add(new ChassisMods("STOL", "C", "B-C-B", 1.5, availability13, 100000.0, 1.5,
		"May land and takeoff with only 300 meters (10 hexes) of runway space",1903));
	List<Integer> availability14 = Arrays.asList(1,2,3,5,7,9,11,25,8);
	chassismods.add(new ChassisMods("Submersible", "B", "C-D-C", 1.8, availability14, 100000.0, 3.5,
		"May operate as a submarine (may not use hydrofoil mod, if equipped, when submerged).",1747));
	List<Integer> availability15 = Arrays.asList(3,5,6,7,9,25,8);
	chassismods.add(new ChassisMods("Tractor", "A", "A-A-A", 1.2, availability15, 100000.0, 1.1,
		"May tow other ground units over non-water terrain (up to towing unit\u2019s mass)",0));
	List<Integer> availability16 = Arrays.asList(1,2,3,5,7,9,11,25,8);
	chassismods.add(new ChassisMods("Tractor (Naval)", "B", "A-A-A", 1.2, availability16, 100000.0, 1.1,
		"May tow other naval units over water (up to 5x the towing unit\u2019s mass)",0));
	List<Integer> availability17 = Arrays.asList(3,5,6,7,9,25,8);
	chassismods.add(new ChassisMods("Trailer", "A", "A-A-A", 0.8, availability17, 100000.0, 0.75,
		"No engine required (unit may be towed by a suitable tractor); Not required for "
			+ "naval units",0));
	List<Integer> availability18 = Arrays.asList(0);
	chassismods.add(new ChassisMods("Ultra-light", "D", "C-E-D", 0.5, availability18, 5.0, 1.5,
		"May not mount armor better than a BAR of 5 due to lighter structure design",2000));
	List<Integer> availability19 = Arrays.asList(1,2,3,5,6,7,11,25,8);
	chassismods.add(new ChassisMods("VSTOL", "C", "C-D-C", 2.0, availability19, 100000.0, 2.0,
		"May operate as an STOL or may take off and land vertically",1960));
	List<Integer> availability20 = Arrays.asList(1,2,3,5,6,7,9,25,8);
	// Barred from every numcode except 11, so only Rail units can take it. getEnginetypes lists
	// "electric (external)" only when this mod is selected.
	chassismods.add(new ChassisMods("External Power Pickup", "B", "C-D-C", 1.1, availability20, 100000, 1.1,
		"Allows non-MagLev Rail vehicles to draw electricity through rails, rather than on-board engines", 1889));
	
	// Engine arguments are name, the A-F weight multipliers, fuel, cost multiplier, tech letter,
	// availability string, notavailable numcodes, intro year and fuel types. The local variable
	// availability is reassigned before each engine. Every Arrays.asList call creates a new list,
	// so the lists already handed to earlier engines stay unchanged.
	supportengines = new ArrayList<>();
	Double steamweight[] = {4.0,3.5,3.0,2.8,2.8,2.5};
	availability = Arrays.asList(3,5,9,7,25);
	String[] steamfuels = {"coal", "petrochemical"}; 
	// Steam is barred from Hover, VTOL, Fixed Wing, WiGE and Satellite.
	supportengines.add(new SupportEngines("steam", steamweight,3.0, 0.8, "A", "A-A-A", availability, 1712, steamfuels));
	Double iceweight[] = {0.0,3.0,2.0,1.5,1.3,1.0};
	// The internal combustion engine is barred only from Satellites.
	availability = Arrays.asList(25);
	String[] fuels = {"petrochemical", "natural gas", "alcohol"};
	supportengines.add(new SupportEngines("i.c.e.", iceweight,1.0, 1.0, "B", "A-A-A", availability, 1876, fuels));
	Double electricextweight[] = {0.0,1.4,1.0,0.8,0.7,0.6};
	availability = Arrays.asList(3,5,6,7,9,25,8);
	// An empty fuel array shared by several engines; getFueltype returns an empty list for them.
	String[] nofuels = {};
	supportengines.add(new SupportEngines("electric (external)", electricextweight,0.0, 1.0, "B", "C-C-C", availability, 1832,nofuels));
	Double batteryweight[] = {0.0,0.0,1.5,1.2,1.0,0.8};
	availability = Arrays.asList(0);
	String[] nofuels2 = {"battery"};
	supportengines.add(new SupportEngines("electric (battery)", batteryweight,5.0, 1.2, "C", "A-B-A", availability, 1832, nofuels2));
	Double fuelcellweight[] = {0.0,0.0,1.2,1.0,0.9,0.7};
	availability = Arrays.asList(0);
	// fuels is pointed at a new array instead of being edited in place, so the i.c.e. engine keeps
	// its three-fuel array while the fuel cell gets only "hydrogen".
	fuels = new String[1];
	fuels[0]="hydrogen";
	supportengines.add(new SupportEngines("electric (fuel cell)", fuelcellweight,1.5, 1.4, "C", "B-C-C", availability, 1932, fuels));
	Double solarweight[] = {0.0,0.0,5.0,4.5,4.0,3.5};
	availability = Arrays.asList(3,5);
	supportengines.add(new SupportEngines("electric (solar)", solarweight,0.0, 1.6, "C", "C-D-C", availability, 1954, nofuels));
	Double maglevweight[] = {0.0,0.0,0.8,0.7,0.6,0.5};
	availability = Arrays.asList(1,2,3,5,6,7,9,25,8);
	supportengines.add(new SupportEngines("maglev", maglevweight,0.0, 2.5, "C", "D-F-E", availability, 1984, nofuels));
	Double fissionweight[] = {0.0,0.0,1.75,1.5,1.4,1.3};
	availability = Arrays.asList(0);
	supportengines.add(new SupportEngines("fission", fissionweight,0.0, 3.0, "C", "E-E-D", availability, 1954, nofuels));
	Double fusionweight[] = {0.0,0.0,1.5,1.0,0.75,0.5};
	availability = Arrays.asList(0);
	supportengines.add(new SupportEngines("fusion", fusionweight,0.0, 2.0, "C", "C-E-D", availability, 2100, nofuels));
	// The "N/A" engine has all-zero weights. getEnginetypes offers it only when a Trailer chassis
	// mod is chosen.
	Double nameweight[] = {0.0,0.0,0.0,0.0,0.0,0.0};
	availability = Arrays.asList(0);
	supportengines.add(new SupportEngines("N/A", nameweight,0.0, 1.0, "A", "A-A-A", availability, 0, nofuels));
	
	// Only Airship and Fixed Wing rows exist, six tech letters for each size. For other
	// configurations getFuelPointsWeight finds no row and returns 0.
	supportfuels = new ArrayList<>();
	supportfuels.add(new SupportFuel("Small","Airship","A",50.0));
	supportfuels.add(new SupportFuel("Small","Airship","B",30.0));
	supportfuels.add(new SupportFuel("Small","Airship","C",23.0));
	supportfuels.add(new SupportFuel("Small","Airship","D",15.0));
	supportfuels.add(new SupportFuel("Small","Airship","E",13.0));
	supportfuels.add(new SupportFuel("Small","Airship","F",10.0));
	supportfuels.add(new SupportFuel("Medium","Airship","A",63.0));
	supportfuels.add(new SupportFuel("Medium","Airship","B",38.0));
	supportfuels.add(new SupportFuel("Medium","Airship","C",25.0));
	supportfuels.add(new SupportFuel("Medium","Airship","D",20.0));
	supportfuels.add(new SupportFuel("Medium","Airship","E",18.0));
	supportfuels.add(new SupportFuel("Medium","Airship","F",15.0));
	supportfuels.add(new SupportFuel("Large","Airship","A",63.0));
	supportfuels.add(new SupportFuel("Large","Airship","B",38.0));
	supportfuels.add(new SupportFuel("Large","Airship","C",27.0));
	supportfuels.add(new SupportFuel("Large","Airship","D",21.0));
	supportfuels.add(new SupportFuel("Large","Airship","E",18.0));
	supportfuels.add(new SupportFuel("Large","Airship","F",15.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","A",50.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","B",30.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","C",23.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","D",15.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","E",13.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","F",10.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","A",63.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","B",38.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","C",25.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","D",20.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","E",18.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","F",15.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","A",83.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","B",50.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","C",35.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","D",28.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","E",23.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","F",20.0));
	

	// Arguments are name, BAR rating, rules level, tech base, crits, weight strings for ratings A
	// to F, cost, tech letter, introduction and availability. A weight ending in "*" needs an
	// Armored chassis, and "NA" means the armor is not allowed at that rating. GetArmorCost
	// returns the cost value directly as a per-point price for BAR armors.
	supportarmortypes = new ArrayList<>();
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 2)", 2, 1,2,0,"40","25","16","13","12","11",50.0,"A","PS","A-A-A"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 3)", 3, 1,2,0,"60","38","24","19","17","16",100.0,"A","PS","A-A-A"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 4)", 4, 1,2,0,"80","50","32","26","23","21",150.0,"B","PS","B-B-A"));
	// Example: BAR 5 at rating A has weight "100*". getArmortypes lists it for rating A only when
	// the size name contains "Armored", while at rating B ("63") it is always allowed.
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 5)", 5, 1,2,0,"100*","63","40","32","28","26",200.0,"B","PS","B-B-B"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 6)", 6, 1,2,0,"130*","75*","48","38","34","32",250.0,"C","PS","C-B-B"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 7)", 7, 1,2,0,"180*","88*","56*","45","40","37",300.0,"C","PS","C-B-B"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 8)", 8, 1,2,0,"230*","120*","64*","51*","45","42",400.0,"D","PS","C-C-B"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 9)", 9, 1,2,0,"NA","180*","100*","57*","51*","47",500.0,"D","PS","C-C-C"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 10)",10, 1,2,0,"NA","250*","150*","63*","56*","52*",625.0,"D","PS","D-D-D"));
	// The advanced armors have rules level 4, and getArmortypes lists them only when the
	// manufacturer rating letter is D or later. Laser Reflective and Reactive each appear twice,
	// once with techbase 0 and once with techbase 1. getArmorType returns the first row whose name
	// matches.
	supportarmortypes.add(new SupportArmorTypes("Ferro-Lamellor", 10, 4,1,1,"NA","NA","NA","72*","72*","72*",2187.5,"F","3070","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Laser Reflective", 10, 4,0,1,"NA","NA","NA","63*","63*","63*",1875.0,"E","3058","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Laser Reflective", 10, 4,1,1,"NA","NA","NA","63*","63*","63*",1875.0,"F","3061","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Reactive", 10, 4,0,2,"NA","NA","NA","63*","63*","63*",1875.0,"E","3063","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Reactive", 10, 4,1,1,"NA","NA","NA","63*","63*","63*",1875.0,"F","3065","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Stealth", 10, 4,0,2,"NA","NA","NA","63*","63*","63*",3125.0,"E","3067","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Ballistic-Reinforced", 10, 4,0,1,"NA","NA","NA","84*","84*","84*",1562.5,"E","3131","D-D-D"));
	supportarmortypes.add(new SupportArmorTypes("Anti-Penetrative Ablation", 10, 4,0,1,"NA","NA","NA","84*","84*","84*",937.5,"E","3114","D-D-D"));
	
	// Cockpits use the 16-argument SupportComponent constructor: name, crits, doors, mass, code,
	// referenceid, techbase, ruleslevel, omni, cost, introduction, techrating, availability,
	// aerospace, not_available_to and maxnumber.
	supportcockpits = new ArrayList<>();
	supportcockpits.clear(); 
	Integer[] unitcodes = {};
	supportcockpits.add(new SupportComponent("Cockpit & Controls",0,0,0.0,"Cockpit & Controls",-1,2,1,true,0.0,"PS","A","A-A-A",false,unitcodes,1));
	// The Command Console has one row per tech base (0 and 1), each with its own introduction.
	// getCockpitComponent matches by name and always returns the techbase 0 row.
	supportcockpits.add(new SupportComponent("Command Console & Controls",1,0,3.0,"Command Console & Controls",424,0,3,true,500000.0,"3030","D","C-F-E",false,unitcodes,1));
	supportcockpits.add(new SupportComponent("Command Console & Controls",1,0,3.0,"Command Console & Controls",424,1,3,true,500000.0,"2631","D","C-F-E",false,unitcodes,1));
	
	unitcodes = new Integer[]{};
	supportcockpits.add(new SupportComponent("Smart Robotic Control System (SRCS)",0,0,0.0,"SRCS",1016,2,3,true,0.0,"3067","C","E-X-F",false,unitcodes,1));
	// This code list contains every numcode except 25, so the three shielded aerospace SRCS rows
	// that follow are offered only to Satellites.
	unitcodes = new Integer[]{1,2,3,5,6,7,9,11,8};
	supportcockpits.add(new SupportComponent("Shielded Aerospace SRCS (SASRCS)",0,0,0.0,"SASRCS",1017,2,4,true,0.0,"3089","C","E-X-F",true,unitcodes,1));	
	supportcockpits.add(new SupportComponent("Improved Shielded Aerospace SRCS (ISASRCS)",0,0,0.0,"ISASRCS",1394,2,4,true,0.0,"3089","C","E-X-F",true,unitcodes,1));	
	supportcockpits.add(new SupportComponent("Elite Shielded Aerospace SRCS (Elite SASRCS)",0,0,0.0,"Elite SASRCS",1395,2,4,true,0.0,"3089","C","E-X-F",true,unitcodes,1));
	
	// Arguments are crew name, linked accommodation id, count_in_crew, manualadd and weight.
	supportcrewtypes = new ArrayList<>();
	supportcrewtypes.add(new SupportCrewType("Officers",329,true,true, 3));
	supportcrewtypes.add(new SupportCrewType("Crew",329,true,true, 1));
	supportcrewtypes.add(new SupportCrewType("Gunners",329,true,true, 2));
	supportcrewtypes.add(new SupportCrewType("Specialists",329,true,true, 4));
	supportcrewtypes.add(new SupportCrewType("1st Class Passengers",328,false,true, 10));
	supportcrewtypes.add(new SupportCrewType("2nd Class Passengers",327,false,true, 11));
	supportcrewtypes.add(new SupportCrewType("Steerage Passengers",326,false,true, 12));
	supportcrewtypes.add(new SupportCrewType("Marines",329,false,true, 5));
	supportcrewtypes.add(new SupportCrewType("Marine Battle Armor Troopers/Elementals",326,false,true, 6));
	// Bay Personnel uses id -1, so it matches no accommodation id.
	supportcrewtypes.add(new SupportCrewType("Bay Personnel",-1,false,false, 100));
	supportcrewtypes.add(new SupportCrewType("Automation and Maintenance",326,true,false, 101));
	
	// Arguments are name, tons per unit, equipment id, linked crew name and crits. Cargo Space,
	// Seating, Pillion and the two seats have an empty crew name.
	supportcrewaccomodations = new ArrayList<>();
	supportcrewaccomodations.add(new SupportCrewAccomodation("Officer Quarter",10.0,328,"Officers",0.2));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Crew Quarter",7.0,327,"Crew",0.05));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Steerage Quarter",5.0,326,"Steerage Passengers",0.05));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Cargo Space",1.0,343,"",0.0));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Seating",0.075,329,"",0.0));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Pillion",0.025,330,"",0.0));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Ejection Seat",0.1,295,"",0.0));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Combat Crew Seat",0.5,1413,"",0.0));
	
	// Turret types. The standard Turret (355) is barred from VTOL, Fixed Wing, Satellite and
	// Airship, and the Rear Turret (567) shares that list through NO_DUAL_TURRET_UNITCODES.
	supportturrettypes = new ArrayList<>();
	Integer[] availability1 = {5,9,25,8};
	supportturrettypes.add(new SupportTurretType(355,"Turret",1,availability1)); //Turret
	Integer[] availability2 = NO_DUAL_TURRET_UNITCODES;
	supportturrettypes.add(new SupportTurretType(567,"Rear Turret",4,availability2));//Rear Turret
	Integer[] availability3 = {1,2,3,6,7,9,11,25,8};
	// This list holds every numcode except 5, so only VTOLs can pick the Chin Turret.
	supportturrettypes.add(new SupportTurretType(569,"Chin Turret",4,availability3));//Chin Turret
	
	
	// Cargo bays use the same 16 arguments as cockpits. The final maxnumber is -1 for most rows, 3
	// for Field Kitchen and 20 for External Stores Hardpoint. The array unitcodes is reassigned
	// with a new array before each group, so earlier rows keep their own arrays.
	cargobays = new ArrayList<>();
	unitcodes = new Integer[]{};
	// BattleMech Bay and IndustriMech Bay share the code "`Mech (Cubicle)", so CargoBayToName
	// returns "BattleMech Bay" for that code.
	cargobays.add(new SupportComponent("BattleMech Bay",-1,1,150.0,"`Mech (Cubicle)",348,2,1,true,20000.0,"2470","C","D-C-C",false, unitcodes,-1));
	cargobays.add(new SupportComponent("Fighter Bay",-1,1,150.0,"Fighter (Cubicle)",349,2,1,true, 20000.0,"2050","C","C-C-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Small Craft Bay",-1,1,200.0,"Small Craft (Cubicle)",351,2,1,true,20000.0,"2050","B","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Light Vehicle (0-50t) Bay",-1,1,50.0,"Lt.Vehicle (Cubicle)",352,2,1,true,10000.0,"ES","B","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Heavy Vehicle (0-100t) Bay",-1,1,100.0,"Hvy. Vehicle (Cubicle)",353,2,1,true,10000.0,"ES","B","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Super-Heavy Vehicle (0-200t) Bay",-1,1,200.0,"Super-Hvy. Vehicle",354,2,2,true,20000.0,"ES","C","C-C-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("ProtoMech Bay (5 Cubicle)",-1,1,50.0,"ProtoMech (5 Cubicle)",350,2,2,true,20000.0,"3066","D","X-X-D",false,unitcodes,-1));
	cargobays.add(new SupportComponent("ARTS Fighter Bay",-1,1,187.5,"ARTS Fighter Bay",831,2,3,true,20000.0,"2470","E","X-F-F",false,unitcodes,-1));
	// Both ARTS bays share referenceid 831, and the Battle Armor Bays share 347.
	// getCargoBayComponent(referenceid, ...) tells rows with the same id apart by mass per unit.
	cargobays.add(new SupportComponent("ARTS Small Craft Bay",-1,1,250.0,"ARTS Small Craft Bay",831,2,3,true,20000.0,"2470","E","X-F-F",false,unitcodes,-1));
	cargobays.add(new SupportComponent("IndustriMech Bay", -1, 1, 150.0, "`Mech (Cubicle)", 1406, 2, 1, true, 20000.0, "2350", "C", "D-C-C", false, unitcodes, -1));
	// MASH Equipment (320) is the one row with its own mass rule in getCargoBayMass: 3.5 tons for
	// the first unit plus 1 ton for each extra unit.
	cargobays.add(new SupportComponent("MASH Equipment",0,0,3.5,"MASH Equipment",320,2,2,true,35000.0,"PS","C","C-E-D",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Bay (4 troopers)",-1,0,8.0,"Battle Armor Bay (IS)(4 trooper)",347,0,1,true,15000.0,"3050","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Bay (5 troopers)",-1,0,10.0,"Battle Armor Bay (5 trooper)",347,0,1,true,15000.0,"3050","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Bay (6 troopers)",-1,0,12.0,"Battle Armor Bay (IS)(6 trooper)",347,0,1,true,15000.0,"3050","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Bay (5 troopers)",-1,0,10.0,"Battle Armor Bay (Clan)(5 trooper)",347,1,1,true,15000.0,"2868","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Bay (1 trooper)",-1,0,2.0,"Battle Armor Bay (1 trooper)",347,2,1,true,15000.0,"3050","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Foot Infantry Bay (28 troopers)",-1,0,5.0,"Foot Infantry bay (28 trooper)",209,0,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Foot Infantry Bay (25 troopers)",-1,0,5.0,"Foot Infantry bay (25 trooper)",209,1,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Jump Infantry Bay (21 troopers)",-1,0,6.0,"Jump Infantry bay (21 trooper)",211,0,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Jump Infantry Bay (20 troopers)",-1,0,6.0,"Jump Infantry bay (20 trooper)",211,1,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Motorized Infantry Bay (28 troopers)",-1,0,7.0,"Motorized Infantry bay (28 trooper)",210,0,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Motorized Infantry Bay (25 troopers)",-1,0,7.0,"Mororized Infantry bay (25 trooper)",210,1,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Mechanized Infantry Bay (7 troopers)",-1,0,8.0,"Mechanized Infantry bay (7 trooper)",212,0,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Mechanized Infantry Bay (5 troopers)",-1,0,8.0,"Mechanized Infantry bay (5 trooper)",212,1,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Compartment",-1,0,1.0,"Battle Armor Compartment",346,0,1,true,0.0,"3050","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Foot Infantry Compartment",-1,0,1.0,"Foot Infantry Compartment",201,0,1,true,0.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Jump Infantry Compartment",-1,0,1.0,"Jump Infantry Compartment",203,0,1,true,0.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Motorized Infantry Compartment",-1,0,1.0,"Motorized Infantry Compartment",202,0,1,true,0.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Mechanized Infantry Compartment",-1,0,1.0,"Mechanized Infantry Compartment",208,0,1,true,0.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Bay (Standard)",-1,0,1.0,"Cargo",343,2,1,true,0.0,"PS","A","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Bay (Liquid)",-1,0,1.0989,"Cargo (Liquid)",158,2,1,true,100.0,"PS","A","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Bay (Livestock)",-1,0,1.20482,"Cargo (Livestock)",160,2,2,true,2500.0,"PS","B","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Bay (Insulated)",-1,0,1.14943,"Cargo (Insulated)",159,2,2,true,250.0,"PS","A","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Bay (Refrigerated)",-1,0,1.14943,"Cargo (Refrigerated)",161,2,2,true,200.0,"PS","A","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Container",1,0,10.0,"Cargo Container",342,2,2,true,0.0,"PS","A","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Unpressurized Repair Facilitiy",1,1,0.025,"UnPress Repair Facil.",527,2,2,true,5000.0,"ES","C","C-E-D",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Pressurized Repair Facilitiy",1,1,0.075,"Press Repair Facil.",528,2,2,true,10000.0,"ES","C","C-E-D",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Reinforced Repair Facilitiy",1,1,0.01,"Reinforced Repair Facil.",529,2,2,true,30000.0,"3065","C","C-X-F",false,unitcodes,-1));
	unitcodes = new Integer[]{1,2,3,5,7,9,11,25,8};
	// These codes exclude only numcode 6, and getCargoBays also requires a Large Naval
	// configuration for ids 443 and 444, so Flight Deck and Helipad appear only on Large Naval
	// Vessels.
	cargobays.add(new SupportComponent("Flight Deck",10,0,1500.0,"Flight Deck",443,2,3,true,1000000.0,"PS","B","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Helipad",5,0,500.0,"Helipad",444,2,3,true,200000.0,"PS","B","A-A-A",false,unitcodes,-1));
	unitcodes = new Integer[]{};
	cargobays.add(new SupportComponent("Mobile Field Base",1,0,20.0,"Mobile Field Base",507,2,3,true,150000.0,"3059","D","X-X-E",false,unitcodes,-1));
	// Field Kitchen is capped at 3 units through maxnumber.
	cargobays.add(new SupportComponent("Field Kitchen",1,0,3.0,"Field Kitchen",304,2,2,true,25000.0,"PS","A","C-C-C",false,unitcodes,3));
	unitcodes = new Integer[]{1,2,3,5,6,7,11,25,8};
	// These codes exclude only numcode 9, so External Stores Hardpoint is offered only to Fixed
	// Wing units. IsConfigSpecificWeapon applies the same rule to id 303.
	cargobays.add(new SupportComponent("External Stores Hardpoint",1,0,0.2,"Ext. Stores Hardpoint",303,2,2,true,25000.0,"PS","D","D-E-D",true,unitcodes,20));
		
	// Must run after cargobays is filled, because it copies every bay referenceid before appending
	// the fixed ids.
	NONEQUIPMENT_PARTS = new ArrayList<>(); 
	for (SupportComponent sc: cargobays) {NONEQUIPMENT_PARTS.add(sc.referenceid);} 
	// Several of these ids are also added to NONWEAPON_PARTS below, so those parts are both
	// non-equipment and non-weapon.
	NONEQUIPMENT_PARTS.add(245);
	NONEQUIPMENT_PARTS.add(295);
	NONEQUIPMENT_PARTS.add(355);
	NONEQUIPMENT_PARTS.add(567);
	NONEQUIPMENT_PARTS.add(325);
	NONEQUIPMENT_PARTS.add(568);
	NONEQUIPMENT_PARTS.add(577);
	NONEQUIPMENT_PARTS.add(308);
	NONEQUIPMENT_PARTS.add(310);
	
	// equipment ids handled as non-weapon parts on support vehicles
	NONWEAPON_PARTS.clear();
	NONWEAPON_PARTS.add(531);
	NONWEAPON_PARTS.add(575);
	NONWEAPON_PARTS.add(423);
	NONWEAPON_PARTS.add(608);
	NONWEAPON_PARTS.add(614);
	NONWEAPON_PARTS.add(409);
	NONWEAPON_PARTS.add(412);
	NONWEAPON_PARTS.add(254);
	NONWEAPON_PARTS.add(278);
	NONWEAPON_PARTS.add(410);
	NONWEAPON_PARTS.add(808);
	NONWEAPON_PARTS.add(414);
	NONWEAPON_PARTS.add(87);
	NONWEAPON_PARTS.add(88);
	NONWEAPON_PARTS.add(396);
	NONWEAPON_PARTS.add(399);
	NONWEAPON_PARTS.add(398);
	NONWEAPON_PARTS.add(397);
	NONWEAPON_PARTS.add(395);
	NONWEAPON_PARTS.add(333);
	NONWEAPON_PARTS.add(405);
	NONWEAPON_PARTS.add(406);
	NONWEAPON_PARTS.add(407);
	NONWEAPON_PARTS.add(810);
	NONWEAPON_PARTS.add(362);
	NONWEAPON_PARTS.add(361);
	NONWEAPON_PARTS.add(585);
	NONWEAPON_PARTS.add(612);
	NONWEAPON_PARTS.add(251);
	NONWEAPON_PARTS.add(275);
	NONWEAPON_PARTS.add(245);
	NONWEAPON_PARTS.add(565);
	NONWEAPON_PARTS.add(566);
	NONWEAPON_PARTS.add(564);
	NONWEAPON_PARTS.add(372);
	NONWEAPON_PARTS.add(643);
	NONWEAPON_PARTS.add(577);
	NONWEAPON_PARTS.add(429);
	NONWEAPON_PARTS.add(430);
	NONWEAPON_PARTS.add(431);
	NONWEAPON_PARTS.add(298);
	NONWEAPON_PARTS.add(428);
	NONWEAPON_PARTS.add(373);
	NONWEAPON_PARTS.add(374);
	NONWEAPON_PARTS.add(642);
	NONWEAPON_PARTS.add(569); //Chin Turret
	NONWEAPON_PARTS.add(577);
	NONWEAPON_PARTS.add(568);
	NONWEAPON_PARTS.add(325);
	NONWEAPON_PARTS.add(574); //Vehicular Jump Jets
	NONWEAPON_PARTS.add(310);
	NONWEAPON_PARTS.add(308);
	
	// One entry per bay row, duplicates included; CalculateCost only checks membership.
	cargobayids = new ArrayList<>();  
	for (SupportComponent sc: cargobays) {cargobayids.add(sc.referenceid);}  
	
	
	
	// The order here is the order of options that getLocations returns: the standard and diagonal
	// facings, then Turret2 to Turret9, then Body, the sponsons, the chin turret, the mast and the
	// pintles.
	locations.clear();
	locations.add("Front");
	locations.add("Left");
	locations.add("Right");
	locations.add("Rear");
	locations.add("Turret");
	locations.add("Front Left");
	locations.add("Front Right");
	locations.add("Rear Left");
	locations.add("Rear Right");
	// Adds "Turret2" to "Turret9". getLocations reads the number back from position 6 of the
	// string and drops any turret numbered above the requested count.
	for (int i = 2; i <= 9; i++) {//add extra turrets
	    locations.add("Turret" + Integer.toString(i));
	}
	// Body comes after the turrets; getLocations removes it when _configuration_id is between 1
	// and 4.
	locations.add("Body");
	locations.add("Lf_Spon");
	locations.add("Rt_Spon");
	locations.add("ChinTur");
	locations.add("Mast");
	locations.add("Lf_Pint");
	locations.add("Rt_Pint");
	
	
	// equipment ids that may be mounted on a mast
	MAST_MOUNTABLE_PARTS = new ArrayList<>();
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
	
	// Ids that are also treated as non-equipment; the loop below merges them into
	// NONEQUIPMENT_PARTS.
	MISPLACED_PARTS = new ArrayList<>();
	MISPLACED_PARTS.add(245);
	MISPLACED_PARTS.add(301);
	MISPLACED_PARTS.add(305);
	MISPLACED_PARTS.add(312);
	MISPLACED_PARTS.add(315);
	MISPLACED_PARTS.add(316);
	MISPLACED_PARTS.add(317);
	MISPLACED_PARTS.add(324);
	MISPLACED_PARTS.add(291);
	MISPLACED_PARTS.add(331);
	MISPLACED_PARTS.add(336);
	MISPLACED_PARTS.add(415);
	MISPLACED_PARTS.add(435);
	MISPLACED_PARTS.add(811);
	// misplaced parts also count as non-equipment, without adding duplicates
	for (Integer part : MISPLACED_PARTS) {
	    if (!NONEQUIPMENT_PARTS.contains(part)) {
		NONEQUIPMENT_PARTS.add(part);
	    }
	}
	
	// Collects the energy, ballistic and missile weapon classes from MechCommon plus class 120.
	BODY_PROHIBITED_CLASSES = new ArrayList<>();
	BODY_PROHIBITED_CLASSES.addAll(Arrays.asList(ENERGY_WEAPONS));
	BODY_PROHIBITED_CLASSES.addAll(Arrays.asList(BALLISTIC_WEAPONS));
	BODY_PROHIBITED_CLASSES.addAll(Arrays.asList(MISSILE_WEAPONS));
	BODY_PROHIBITED_CLASSES.addAll(Arrays.asList(120));
	// Converts the class list into weapon ids through a static DatabaseHandler call. That is the
	// only database access in the constructor.
	BODY_PROHIBITED_EQUIPMENTS =  DatabaseHandler.getMechtech_wpn_ids_to_eq_classes(BODY_PROHIBITED_CLASSES);
	
    }

    /**
     * Text description for each tech letter A to F; X has no entry.
     */
    private static HashMap<String, String> createTechRating() {
        HashMap<String, String> myMap = new HashMap<String, String>();
        myMap.put("A", "Primitive (19th to early 20th centuries)");
        myMap.put("B", "Low-Tech (late 20th century)");
        myMap.put("C", "Common Tech (21st to 22nd centuries)");
        myMap.put("D", "High-Tech (Age of War and Succession Wars)");
        myMap.put("E", "Advanced (Star League/Post-3050 Inner Sphere)");
        myMap.put("F", "Hyper-Advanced (Clan/Post-3065 Inner Sphere)");
        return myMap;
    }
    /**
     * Structural cost multiplier for each tech letter; CalculateCost applies it to internal,
     * engine and armor cost. Rating D multiplies those costs by 1.25. Rating X has no entry, so
     * get returns null, unboxing it throws, and CalculateCost's catch keeps the multiplier at 1.0.
     */
    private static HashMap<String, Double> createRatingCost() {
        HashMap<String, Double> myMap = new HashMap<String, Double>();
        myMap.put("A", 0.5);
        myMap.put("B", 0.75);
        myMap.put("C", 1.0);
        myMap.put("D", 1.25);
        myMap.put("E", 1.5);
        myMap.put("F", 2.0);
        return myMap;
    }
    /**
     * A second per-letter factor map, running from 1.6 for A down to 0.66 for F.
     */
    private static HashMap<String, Double> createRatingMulti() {
        HashMap<String, Double> myMap = new HashMap<String, Double>();
        myMap.put("A", 1.6);
        myMap.put("B", 1.3);
        myMap.put("C", 1.15);
        myMap.put("D", 1.0);
        myMap.put("E", 0.85);
        myMap.put("F",0.66);
        return myMap;
    }

    /**
     * Builds the text with a leading comma before each name and then drops the first character.
     * Two mods give "Amphibious,Off-Road". An empty list leaves ret as "", whose length is not
     * above 1, so "" is returned.
     */
    public String getChassisModificationString (List<ChassisMods> chassis_mods) {
        Iterator i = chassis_mods.iterator();
        String ret = "";
        while (i.hasNext()) {
            ChassisMods m = (ChassisMods) i.next();
            ret += "," + m.name;
        }
        // Also used for a single name: ",Amphibious" has length 11, so substring(1) returns
        // "Amphibious".
        return ret.length() > 1?ret.substring(1):ret; 
    }

    /**
     * Linear scan of NONEQUIPMENT_PARTS; each Integer is unboxed for the == comparison, so ids are
     * compared by value.
     */
    public boolean IsNonEquipment (int ci) {

        for (Integer i : NONEQUIPMENT_PARTS) {
            if (ci == i) return true;
        }

        return false;
    }

    /**
     * Uses NONWEAPON_PARTS as refilled by the constructor, so the answer follows the support
     * vehicle list.
     */
    @Override
    public boolean IsNonWeapon (int _partid) {
        return NONWEAPON_PARTS.contains(_partid);
    }

    /**
     * Walks the full locations list in order and drops each entry whose rule fails: sponsons,
     * pintles and mast need their flags, the chin turret needs the flag plus at least one turret,
     * and turrets numbered above _turrets are dropped. Diagonal facings are kept only for Large
     * ground, naval, airship and rail configurations, which in turn lose plain Left and Right.
     * Body is dropped when _configuration_id is 1 to 4. Aerospace configurations then get aero
     * names.
     */
    public List<String> getLocations (SupportConfig conf, int _turrets, boolean _hassponsons, 
            boolean _pintlemount, boolean _mast, boolean _chinturret, int _configuration_id)
    {
        List<String> _ret = new ArrayList<String>();
        for (String p : locations) {
            boolean p_usable = true;

            // The sponson entries are dropped unless _hassponsons is set.
            if ((p.equals("Lf_Spon") || p.equals("Rt_Spon")) && !_hassponsons) {
                p_usable = false;
            }

            // The chin turret needs both the flag and at least one turret. With _chinturret true
            // and _turrets 0, ChinTur is dropped.
            if (p.equals("ChinTur") && !(_chinturret && _turrets >= 1)) {
                p_usable = false;
            }

            if (p.equals("Mast") && !_mast) {
                p_usable = false;
            }

            if ((p.equals("Lf_Pint") || p.equals("Rt_Pint")) && !_pintlemount) {
                p_usable = false;
            }

            // Diagonal facings are kept only for Large configurations whose name contains one of
            // the listed motive words. A Large Tracked unit gets Front Left, Front Right, Rear
            // Left and Rear Right, while a Medium Tracked unit or any VTOL, Fixed Wing or
            // Satellite does not.
            if ((p.contains("Front Right") || p.contains("Front Left") 
                    || p.contains("Rear Left") || p.contains("Rear Right"))
                    && !(conf.sizeclass.contains("Large") 
                            && (conf.name.contains("Naval") || conf.name.contains("Hover")
                                    || conf.name.contains("Track") || conf.name.contains("Wheel")
                                    || conf.name.contains("WiGE") || conf.name.contains("Airship")
                                    || conf.name.contains("Rail") ) ) ) 
            {
                p_usable = false;
            }

            // The mirror image of the rule above: the same Large configurations lose plain Left
            // and Right. Their sides are covered by the diagonal facings instead.
            if ((p.equals("Right") || p.equals("Left"))
                    && (conf.sizeclass.contains("Large") 
                            && (conf.name.contains("Naval") || conf.name.contains("Hover")
                                    || conf.name.contains("Track") || conf.name.contains("Wheel")
                                    || conf.name.contains("WiGE") || conf.name.contains("Airship")
                                    || conf.name.contains("Rail") ) ) ) 
            {
                p_usable = false;
            }



            // Covers "Turret" (counted as 1) and "Turret2" to "Turret9". The number is parsed from
            // position 6, after the six letters of "Turret". With _turrets = 2, Turret and Turret2
            // are kept and Turret3 and above are dropped; with 0, every turret is dropped. A
            // failed parse leaves the number at 1.
            if (p.startsWith("Turret")) {
                int curturret = 1;

                if (!p.equals("Turret")) {
                    try {
                        curturret = Integer.parseInt(p.substring(6));
                    } catch (Exception e) {}
                }

                if (curturret > _turrets) {
                    p_usable = false;
                }
            }

            // A configuration id of 0, or of 5 and above, keeps the Body location.
            if (p.equals("Body") && _configuration_id < 5 && _configuration_id > 0) {
                p_usable = false;
            }

            if (!p_usable)
                continue;

            _ret.add(p);
        }

        // Aerospace configurations get aero names. Only names containing "Wing" (Fixed Wing) also
        // rename Left and Right.
        if (conf.aerospace) {
            boolean hasTailBoom = conf.name.contains("Wing");
            _ret = TranslateToAeroLocations (_ret, hasTailBoom);
        }

        return _ret;
    }

    /**
     * Builds a new list in which each location with an entry in the table is renamed; all others
     * are copied unchanged. Front becomes Nose, Rear becomes Aft, and Rear Left and Rear Right
     * become Aft Left and Aft Right. When hasTailBoom is true, Left and Right become LW and RW.
     * For an Airship, Left stays Left.
     */
    public List<String> TranslateToAeroLocations (List<String> _ret, boolean hasTailBoom) {
        List<String> _ret2 = new ArrayList<String>();
        HashMap<String, String> _transloctable = new HashMap<String, String>();
        _transloctable.put("Front", "Nose");
        _transloctable.put("Rear", "Aft");
        _transloctable.put("Rear Left", "Aft Left");
        _transloctable.put("Rear Right", "Aft Right");

        // Only with a tail boom are the sides renamed to wing codes.
        if (hasTailBoom) {
            _transloctable.put("Left", "LW");
            _transloctable.put("Right", "RW");
        }

        Iterator i = _ret.iterator();

        while (i.hasNext()) {
            String p = (String) i.next();
            // A null result means no entry, so the original name is kept.
            if (_transloctable.get(p) != null) {
                _ret2.add(_transloctable.get(p));
            } else {
                _ret2.add(p);
            }
        }

        return _ret2;        
    }
    
    /**
     * Normalizes stored location text: it capitalizes the lower-case sponson spellings and
     * shortens "Pintle" to "Pint", so "Lf_Pintle" becomes "Lf_Pint". String.replace acts on every
     * occurrence, so each "-" in the text becomes "Body"; a stored "-" alone becomes "Body".
     */
    public static String TranslateLoc (String loc) {
        return loc.replace("Lf_spon", "Lf_Spon").replace("Rt_spon", "Rt_Spon").replace("-", "Body").replace("Pintle", "Pint");
    }

    /**
     * Builds a MechStat from the weapon's text fields. Asterisks are stripped from crits, mass and
     * heat, and mass text may use a decimal comma. Values containing "TT" are evaluated by
     * CalcValue against the unit tonnage. Crits default to 0 when unreadable and are forced to 1
     * for weapons with apwpn set. Heat keeps the first part of an X/Y/Z form, adds an N d Y bonus,
     * and is multiplied by getAux3() when positive. Cost is passed through from the weapon
     * unchanged.
     */
    public static MechStat GetStats (Mechtech_wpn weap, double myTonnage, String itype,
            boolean smallsize, boolean fractional) {
        MechStat mstat = new MechStat(-1, 0, -1, weap.get_damage(), weap._eq_cost, weap._ammo_cost, 0, 0, 0);

        // The three working strings are cleaned once here, and every parse below reads the cleaned
        // form.
        String critstring = weap.get_crit_sv().replace("*", "").trim();    //	Value for criticals
        String massstring = weap.get_mass().replace("*", "").replace(",",".").trim();    //Value for mass
        String heatstring = weap.get_heat().replace("*", "").trim();    //	Value for heat production
        //		Note! No cost calculation here

        // Need to check for TT values and calculate it before we exit!
        try {
            // A plain integer crits value is taken as is; text such as "TT/10" fails here and is
            // evaluated in the "TT" branch below.
            mstat.crit = Integer.parseInt(critstring);
        } catch (Exception e) {
            mstat.crit = 0;
        }

        // apwpn overrides any parsed crit value with 1. A "TT" formula in the next step can still
        // replace it.
        if (weap.apwpn) {
            mstat.crit = 1;
        }

        // Handle that TT value!
        if (critstring.contains("TT")) {
            // The tonnage formula result is rounded up, so a formula giving 2.3 produces 3 crits.
            // An evaluation error gives 0.
            try {
                mstat.crit = (int) Math.ceil(CalcValue(critstring, myTonnage));
            } catch (Exception e) {
                mstat.crit = 0;
            }
        }

        try {
            // "1,5" becomes "1.5" after the comma replacement, and NormalizeMass then adjusts the
            // parsed number.
            mstat.mass = NormalizeMass(Double.parseDouble(massstring));
        } catch (Exception e) {
            mstat.mass = 0;
        }

        if (massstring.contains("TT")) {
            try {
                // Tonnage-based mass goes through the support rounding, which rounds to the
                // kilogram when smallsize is set and to MechCommon's half-ton rules otherwise.
                mstat.mass = RoundToHalfUp(CalcValue(massstring, myTonnage), smallsize, fractional);
            } catch (Exception e) {
                mstat.mass = 0;
            }
        }

//      Strip the X/Y/Z format
        if (heatstring.indexOf("/") > -1) {
            // Heat "3/5/7" keeps only "3".
            heatstring = heatstring.substring(0, heatstring.indexOf("/"));
        }


//      Calculate any additional modifiers
        int bonusheat = 0;
        // For heat "4+2d6" the part after "+" is "2d6" and heatstring becomes "4".
        if (heatstring.indexOf("+") > -1) {
            String bonusstring = heatstring.substring(heatstring.indexOf("+") + 1).toLowerCase();
            heatstring = heatstring.substring(0, heatstring.indexOf("+"));
			
//          Calculate the X+NdY format
            if (bonusstring.indexOf("d") > -1) {
                // The count before "d" and the number after it are multiplied: "2d6" gives
                // bonusheat 12, so "4+2d6" yields heat 16. A "+" bonus without a "d" adds nothing.
                String firststring = bonusstring.substring(0, bonusstring.indexOf("d"));
                String lastnumstring = bonusstring.substring(bonusstring.indexOf("d") + 1);

                try {
                    // The array holds {6, 2} for "2d6"; only their product is used, so the order
                    // does not change the result.
                    Integer[] firstint = new Integer[]{Integer.parseInt(lastnumstring), Integer.parseInt(firststring)};
                    bonusheat = firstint[0] * firstint[1];
                } catch (Exception e) {
                    bonusheat = 0;
                }
            }
        }


        // Strips everything except digits and dots before parseInt. A value that keeps a dot, such
        // as "1.5", fails parseInt and gives heat 0.
        heatstring = heatstring.replaceAll("[^\\d.]", "");

        try {
            mstat.heat = Integer.parseInt(heatstring) + bonusheat;
            // A positive aux3 multiplies the total heat: heat 16 with aux3 2 gives 32.
            if (weap.getAux3() > 0)
                mstat.heat *= weap.getAux3();
        } catch (Exception e) {
            mstat.heat = 0;
        }

        // The string is parsed only when present, and an unreadable value becomes 0.0; when the
        // getter returns null, the field keeps the value set by the MechStat constructor.
        if (weap.getAmmo_kg_per_shot() != null) {
            double ammo_tons_per_shot = 0.0;

            try {
                ammo_tons_per_shot = Double.parseDouble(weap.getAmmo_kg_per_shot());
            } catch (Exception e) {
            }
            mstat.ammo_kg_per_shot = ammo_tons_per_shot;
        }

        // Special cases
        if (weap.get_id() == 811) {
            // Id 811 always takes 1 crit and a mass of 10% of the unit tonnage, rounded with the
            // support rounding, plus 0.5 tons. A 20-ton unit without smallsize gets
            // RoundToHalfUp(2.0) + 0.5.
            mstat.crit = 1;
            mstat.mass = RoundToHalfUp(0.1 * myTonnage, smallsize, fractional) + 0.5;
        }

        return mstat;
    }

    /**
     * Produces labels such as "Hover (Medium)", one per table row. getSupportConfig(String) parses
     * exactly this format back, so the two must stay in step.
     */
    public List<String> getSupportConfigs() {
        List<String> _ret = new ArrayList<String>();
        for (SupportConfig p : supportconfigs) {
            _ret.add(p.name + " (" + p.sizeclass + ")");
        }

        return _ret;
    }


    /**
     * Case-insensitive exact match on the mod name; returns null when no mod matches.
     * GetSupportInternalCost relies on that null to skip unknown names.
     */
    public ChassisMods getChassisMod (String nametext) {
        for (ChassisMods x : chassismods) {
            if (x.name.toLowerCase().equals(nametext.toLowerCase())) {
                return x;
            }
        }

        return null;
    }

    /**
     * Lower-cases the query once, then compares it with each engine name lower-cased; null when
     * nothing matches.
     */
    public SupportEngines getSupportEngine (String nametext) {
        nametext = nametext.toLowerCase();
        for (SupportEngines x : supportengines) {
            if (x.name.toLowerCase().equals(nametext)) {
                return x;
            }
        }

        return null;
    }

    /**
     * Returns the range of the first row with that name, which is always the Small class:
     * "Airship" gives {0.1, 4.9999}. An unknown name gives the default {0.1, 100000.0}.
     */
    public Double[] getMaxSupportTonnageToConfig (String nametext) {
        Double[] _values = new Double[] {0.1,100000.0};

        for (SupportConfig p : supportconfigs) {
            if (nametext.equals(p.name)) {
                _values = new Double[] {p.tonsmin, p.tonsmax};
                break;
            }
        }

        return _values;
    }

    /**
     * Trims the name and needs an exact name plus a tonnage inside the inclusive range. It returns
     * null for an unknown name or a tonnage that falls in a gap between classes, such as 4.99995
     * or 300.2.
     */
    public SupportConfig getSupportConfig (String nametext, double specifytons) {

        nametext = nametext.trim();

        for (SupportConfig p : supportconfigs) {
            if (p.name.equals(nametext) && (p.tonsmin <= specifytons) && p.tonsmax >= specifytons) {
                return p;
            }
        }

        return null;
    }

    /**
     * Matches the "Name (Size)" label produced by getSupportConfigs, after trimming the argument.
     */
    public SupportConfig getSupportConfig (String nametext) {

        nametext = nametext.trim();

        for (SupportConfig p : supportconfigs) {
            if (nametext.equals(p.name + " (" + p.sizeclass +")")) {
                return p;
            }
        }

        return null;
    }

    /**
     * Returns {value, space, hassinks} from substrings of the engine code. Sinks exist unless the
     * code contains "N/A". XL adds 1 space for techbase 1 and 2 otherwise, XXL adds 2 or 4, Light
     * adds 1, Compact removes 1 and Large adds 1. value is 5 for Fission and otherwise the sink
     * weight, except Fuel Cell (1, no sinks) and I.C.E (0, no sinks). "XL Fusion" with techbase 1
     * gives {10, 1, 1}.
     */
    public static Integer[] getEngineSinksandSpace (String code, int techbase) {
        // "N/A" starts sinkweight at 0. A code without "Large" then passes that 0 into value,
        // unless XL, XXL or Light set sinkweight back to 10.
        boolean hassinks = !code.contains("N/A");
        int largesinks = 10;
        int sinkweight = hassinks?10:0;
        int value = 0;
        int space;

        // "XXL" also contains "XL", so it is excluded here and handled only in the next branch,
        // which adds to the space of 0 set below.
        if (code.contains("XL") && !code.contains("XXL")) {
            sinkweight = 10;
            if (techbase == 1) {
                space = 1;
            } else {
                space = 2;
            }
        } else {
            space = 0;
        }

        if (code.contains("XXL")) {
            if (techbase == 1) {
                space += 2;
            } else {
                space += 4;
            }
            sinkweight = 10;
        }

        if (code.contains("Light")) {
            space++;
            sinkweight = 10;
        }
        // Space can go negative: "Compact Fusion" ends with space -1.
        if (code.contains("Compact")) {
            space--;
        }


        // "Large" keeps largesinks at its initial 10 and adds a space; any other code copies
        // sinkweight into largesinks.
        if (code.contains("Large")) {
            space++;
        } else {
            largesinks = sinkweight;
        }

        // Fission takes 5 before the Fuel Cell and I.C.E checks, which can still override the
        // value.
        value = code.contains("Fission")?5:largesinks;

        if (code.contains("Fuel Cell")) {
            value = 1;
            hassinks = false;
        }

        if (code.contains("I.C.E")) {
            value = 0;
            hassinks = false;
        }


        // hassinks is returned as 1 or 0 so that all three values fit in the Integer array.
        return new Integer[] {value, space, hassinks?1:0};
    }

    /**
     * Only the component's support flag decides; the conf argument is not read.
     */
    @Override
    public boolean IsValidConfig (MechComponent p, String conf) {

        // This makes the fire control lists below offer only components flagged for support
        // vehicles.
        if (p.support) return true;

        return false;
    }


    /**
     * Lists cockpit names allowed at the given rules level and tech discipline, skipping rows
     * whose not_available_to contains the configuration's numcode. A Satellite at rules level 4
     * gets the shielded SRCS rows, which every other configuration is barred from.
     */
    public List<String> getCockpits (int techDiscipline, int advlevelnum, 
            SupportConfig myConfig)
    {
        List<String> _ret = new ArrayList<String> ();

        for (SupportComponent p : supportcockpits) {
            // A row with techbase 2 matches any discipline. Because the two Command Console rows
            // have techbase 0 and 1, a discipline of 2 lists neither of them.
            if (p.ruleslevel <= advlevelnum 
                    && (p.techbase == techDiscipline || p.techbase == 2)
                    && !Arrays.asList(p.not_available_to).contains(myConfig.numcode)) {
                _ret.add(p.name);
            }
        }



        return _ret;
    }

    /**
     * Offers turret kinds given the turrets already chosen and the cockpiturret value. The
     * standard Turret (355) may be added again only when cockpiturret is 3 or more. The Rear
     * Turret (567) needs a standard Turret already chosen, may appear once, and is refused when
     * cockpiturret is above 2. The Chin Turret (569) may appear once. The remaining types are then
     * filtered by rules level and numcode.
     */
    public List<String> getSupportTurrets (SupportConfig myConfig, int level, List<SupportDetail.SupportTurret> choosenturrets, int cockpiturret)
    {
        List<String> _ret = new ArrayList<String>();

        List<Integer> selectedturrets = new ArrayList<Integer>();

        for (SupportDetail.SupportTurret t : choosenturrets) {
            selectedturrets.add(t.mechtech_wpn_id);
        }


        for (SupportTurretType t : supportturrettypes) {
            boolean canbeadded = true;

            // With one Turret already chosen and cockpiturret 2, a second Turret is not offered;
            // with cockpiturret 3 it is.
            if (t.mechtech_wpn_id == 355 && selectedturrets.contains(355) && cockpiturret <3) {
                canbeadded = false;
            }
            if (t.mechtech_wpn_id == 567 && selectedturrets.contains(567)) {
                canbeadded = false;
            }
            if (t.mechtech_wpn_id == 569 && selectedturrets.contains(569)) {
                canbeadded = false;
            }
            if (cockpiturret > 2 && (t.mechtech_wpn_id==567)) {
                canbeadded = false;
            }


            // The Rear Turret is offered only after a standard Turret exists, so a design with no
            // turrets never sees it.
            if (t.mechtech_wpn_id == 567 && !selectedturrets.contains(355)) {
                canbeadded = false;
            }

            if (!canbeadded) continue;

            // Rules level and numcode are checked last; a turret barred for the configuration is
            // hidden even when the rules above allow it.
            if (t.ruleslevel <= level 
                    && (!Arrays.asList(t.notavailable).contains(myConfig.numcode))) {
                _ret.add(t.name);
            }
        }


        return _ret;
    }

    /**
     * Case-insensitive exact match on the turret name; null when not found.
     */
    public SupportTurretType getSupportTurretType (String nametext) {
        for (SupportTurretType x : supportturrettypes) {
            if (x.name.toLowerCase().equals(nametext.toLowerCase())) {
                return x;
            }
        }

        return null;
    }

    /**
     * The query only has to contain a table name, so "Commercial (BAR 5) armor" finds "Commercial
     * (bar 5)". The first row that matches wins. Table names never end in "1", so "bar 10" cannot
     * accidentally match another BAR row.
     */
    public SupportArmorTypes getArmorType (String nametext) {

        nametext = nametext.toLowerCase();

        for (SupportArmorTypes x : supportarmortypes) {
            // Laser Reflective, Reactive and the other duplicated names always resolve to their
            // first row, which has techbase 0.
            if (nametext.contains(x.name.toLowerCase())) {
                return x;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive name match; the first of two same-named rows is returned.
     */
    public SupportComponent getCockpitComponent (String nametext) {
        for (SupportComponent x : supportcockpits) {
            if (nametext.equals(x.name)) {
                return x;
            }
        }

        return null;
    }

    /**
     * Lists engine names for a configuration, a tech rating letter and the chosen chassis mods. An
     * engine is listed when its notavailable list lacks the numcode and its tech letter is not
     * after the rating. "electric (external)" also needs External Power Pickup, "N/A" needs
     * Trailer, and electric engines are refused for Fixed Wing unless a Prop mod is chosen. A
     * Fixed Wing at rating B with no mods gets only "i.c.e.", because steam is barred from numcode
     * 9.
     */
    public List<String> getEnginetypes (SupportConfig configcode, String techrating, List<ChassisMods> chassischoice) {
        List<String> _ret = new ArrayList<String>();

        boolean hastrailerchassis = false;
        boolean haspowerpickup = false;
        boolean isconvertible = false;

        Iterator i = chassischoice.iterator();
        while (i.hasNext()) {
            ChassisMods p = (ChassisMods) i.next();

            // Substring tests, so any mod whose name contains "Trailer" unlocks the "N/A" engine.
            if (p.name.contains("Trailer")) {
                hastrailerchassis = true;
            }

            if (p.name.contains("External Power Pickup")) {
                haspowerpickup = true;
            }

            // A mod whose name contains "Prop" sets isconvertible, which re-enables electric
            // engines on Fixed Wing units.
            if (p.name.contains("Prop")) {
                isconvertible = true;
            }
        }

        for (SupportEngines p : supportengines) {
            // Engines barred for the configuration are skipped before the rating test.
            if (!p.notavailable.contains(configcode.numcode)) {
                // Char comparison of the first letters: rating "C" accepts engines rated A, B and
                // C and rejects "D". A rating starting with "X" sorts after F and accepts every
                // engine rating.
                if ((techrating.charAt(0) >= p.techrating.charAt(0))
                        &&
                        (!(p.name.contains("external")) || haspowerpickup)
                        &&
                        (!(p.name.contains("N/A")) || hastrailerchassis)
                        &&
                        (!(p.name.contains("electric") && !isconvertible && configcode.name.contains("Fixed Wing")))
                        )
                {
                    _ret.add(p.name);
                }
            }
        }

        return _ret;
    }

    /**
     * Lists armor names the design may use. A row needs a rules level within the limit and a
     * matching tech base, where techbase 2 matches anything. Its weight for the given letter must
     * be plain, or marked "*" when sizename contains "Armored"; "NA" weights are refused. Rows at
     * rules level 4 or above also need advRatingManuf to start at 'D' or later.
     */
    public List<String> getArmortypes (int myTechDiscipline, String advRatingManuf, 
            int adv_rules_level, String sizeclass, String sizename)
    {
        List<String> _ret = new ArrayList<String> ();
        for (SupportArmorTypes p : supportarmortypes) {
            // The weight test reads as (starred and Armored) or (neither "NA" nor starred),
            // because && binds tighter than ||. An "NA" weight is therefore refused even for an
            // Armored chassis.
            if (p.ruleslevel <= adv_rules_level 
                    && (p.techbase == myTechDiscipline || p.techbase == 2)
                    && (p.getSupportArmorWeight(sizeclass).contains("*") && sizename.contains("Armored") ||
                            (!p.getSupportArmorWeight(sizeclass).contains("NA") 
                                    && !p.getSupportArmorWeight(sizeclass).contains("*")))
                    && (!(p.ruleslevel >= 4 && advRatingManuf.charAt(0) < 'D'))
                    ) {

                _ret.add(p.name);
            }
        }

        return _ret;
    }

    /**
     * Returns the last eligible row with the lowest rules level, because a later row with an equal
     * rules level also replaces the choice. With letter "C" and no Armored chassis, bar 6 ("48")
     * is the last plain commercial weight, since bar 7 has "56*". So "Commercial (bar 6)" is
     * returned. When nothing qualifies, the first table name is kept.
     */
    public String getBestPossibleArmor (int myTechDiscipline, int adv_rules_level, String sizeclass, boolean isarmoredconfig)
    {
        String _ret = supportarmortypes.get(0).name;
        int _ruleslevel = 10;

        for (SupportArmorTypes p : supportarmortypes) {
            if (p.ruleslevel <= adv_rules_level
                    && (p.techbase == myTechDiscipline || p.techbase == 2)
                    && (p.getSupportArmorWeight(sizeclass).contains("*") && isarmoredconfig ||
                            (!p.getSupportArmorWeight(sizeclass).contains("NA") 
                                    && !p.getSupportArmorWeight(sizeclass).contains("*"))
                    )) {
                // Uses <= rather than <, so among rows of the same rules level the one furthest
                // down the table wins.
                if (p.ruleslevel <= _ruleslevel) {
                    _ret = p.name;
                    _ruleslevel = p.ruleslevel;
                }
            }
        }

        return _ret;
    }

    /**
     * Lists LRM fire control types. A discipline of 2 accepts every tech base, and IsValidConfig
     * here only checks the support flag, so mastname has no effect.
     */
    @Override
    public List<String> getLrmfcstypes (int techDiscipline, int level, String mastname)
    {
        List<String> _ret = new ArrayList<String>();
        for (MechComponent p : lrmfcstype)	{
            if ((p.techbase == techDiscipline || p.techbase == 2 || techDiscipline == 2)
                    && p.ruleslevel <= level && IsValidConfig(p, mastname))
            {
                _ret.add(p.name);
            }
        }
        return _ret;
    }

    /**
     * Same filter as getLrmfcstypes, applied to the MRM fire control list.
     */
    @Override
    public List<String> getMrmfcstypes (int techDiscipline, int level, String mastname)
    {
        List<String> _ret = new ArrayList<String>();
        for (MechComponent p : mrmfcstype)	{
            if ((p.techbase == techDiscipline || p.techbase == 2 || techDiscipline == 2)
                    && p.ruleslevel <= level && IsValidConfig(p, mastname))
            {
                _ret.add(p.name);
            }
        }
        return _ret;
    }
	/**
	 * Builds an HTML record sheet in three blocks. The first has headline data, speeds, armament
	 * and fluff sections. The second is a monospace block with equipment rows, the armor table and
	 * a weapon table with totals. The third holds cost and BV figures. Values are concatenated in
	 * without escaping, apart from the shielding name's "&amp;" handling.
	 */
	public String GenerateTextOutput(SupportDetail support) {
		String retval = "";
		// Takes the text after the first "/" of the tech string, then "IS" or "Clan" depending on
		// whether the tech string contains "Clan", then the configuration. A tech string without
		// "/" is used whole, because indexOf returns -1 and substring starts at 0.
		String class_techbase = 
    			  support.get_tech().substring(support.get_tech().indexOf("/")+1).trim()
    			  + " "
    			  + ( !support.get_tech().contains("Clan") ? "IS" : "Clan")
    			  + " "
    			  + support.get_config();
    	String sdat = support.get_source();
        // The subtitle source is appended after " / " only when it is not null.
        String sourcestring = (support.get_subtro() != null ? (sdat + " / " + support.get_subtro()) :  sdat );
    	retval +="<!DOCTYPE html><html><body>";
    	retval += "<br/>" + "<b>"+ support.get_name() + " " + support.get_varnt()+"</b>";
    	retval += "<br/><i>"+class_techbase+"</i>"; 
    	// The link is the MFCommon DISPLAY_WEB_SUPPORT prefix followed by the support id.
    	retval += "<br/><br/>Original: <a href=\""+MFCommon.DISPLAY_WEB_SUPPORT + support.get_id()+"\">"+ MFCommon.DISPLAY_WEB_SUPPORT + support.get_id()+"</a>";
    	retval += "<br/><br/>Source: " + (sourcestring);
    	retval += "<br/>Type/Model:" + "<b>" + support.get_name() + " " + support.get_varnt()+"</b>";
    	retval += "<br/>Tech: " + support.get_tech();
    	retval += "<br/>Config: " + support.get_config();
    	retval += "<br/>Rules: " + support.get_rules();
    	retval += "<br/><br/>Mass: " + support.get_mass()+" tons";
    	// Collapses the doubled "Endo Steel Endo Steel" text into a single "Endo Steel".
    	retval += "<br/>Chassis: " + support.get_internaltype().replace("Endo Steel Endo Steel", "Endo Steel");
    	retval += "<br/>Power Plant: " + support.get_enginetype();
    	// the parsed MP values are not used; the speeds come from the numeric fields
    	if (!support.get_walking().contains("[")) 
    		Double.parseDouble(support.get_walking());
    	else 
    		Double.parseDouble(support.get_walking().substring(0,support.get_walking().indexOf("["))); 
    	if (!support.get_running().contains("[")) {
    		Double.parseDouble(support.get_running()); 
    	} else {
    		Double.parseDouble(support.get_running().substring(0,support.get_running().indexOf("["))); 
    	}
        // The speeds come from the numeric MP values times 10.8, with one decimal: 5 cruise MP
        // shows as "54.0 km/h". String.format uses the default locale, so the decimal separator
        // can be a comma.
        retval += "<br/>Cruise Speed: " + String.format("%.1f",support.getNum_walking()*10.8) + " km/h";
        retval += "<br/>Flank Speed: " + String.format("%.1f",support.getNum_running()*10.8) + " km/h";
        // A null or empty jump value prints "none"; otherwise the first character is parsed, so
        // "0" also prints "none".
        if (support.get_jumping() == null || support.get_jumping().length() < 1) retval += "<br/>Jump Jets: none";
        else {
        	if (Integer.parseInt(support.get_jumping().substring(0,1)) == 0) retval += "<br/>Jump Jets: none"; 
            else {
            	retval += "<br/>Jump Jets: "+support.get_jumping(); 
            	retval += "<br/>Jump Jet Manufacturer: " + support.get_jumpjetmanufacturer();
            	}
        }
     	retval += "<br/>Armor Type: " + support.get_armor_manufacturer() + " " + support.get_armor_type();
    	
    	// Armament
    	retval += "<br/>" + "Armament:" ;
    	// Weapons whose id is in NONWEAPON_PARTS are left out of the armament summary; a count
    	// above 0 is printed before the name.
    	for (SupportWeapon weapon : support.getSupport_weapons() ) {
    		if (!IsNonWeapon(weapon.get_mechtech_wpn_id()))  
				{
					if (weapon.get_weaponcnt() > 0) retval += "<br/> " + weapon.get_weaponcnt() + " " + weapon.get_weaponname();
					else retval += "<br/> " + weapon.get_weaponname();
				}
    		}
    	
    	retval += "<br/>Manufacturer: " + support.get_manufacturer();
    	retval += "<br/> Location: " + support.get_location();
    	retval += "<br/>Communications System: " + support.get_communicationsystem();
    	retval += "<br/>Targeting and Tracking System: " + support.get_targetingsystem();
    	
    	// Each fluff section below is printed only when its text is longer than five characters,
    	// so very short placeholder text is skipped.
    	retval += "<br/><br/>";
    	// overview first
    	if (support.get_overview().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Overview:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_overview() + "</p>";
    	}
    	if (support.get_capabilities().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Capabilities:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_capabilities() + "</p>";
    	}
    	if (support.get_deployment().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Deployment:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_deployment() + "</p>";
    	}
    	if (support.get_variants().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Variants:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_variants() + "</p>";
    	}
    	if (support.get_battlehistory().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Battle History:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_battlehistory() + "</p>";
    	}
     	if (support.get_notable().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Notable Mechwarriors:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_notable() + "</p>";
    	}
     	// The monospace block keeps the padded columns from GetEqRow, padLeft and GetArmorRow
     	// aligned; the same width arguments (56, 44, 52) are passed on every equipment row.
     	retval+= "<span style=\"font-family:monospace;\"><pre><tt>";
        	retval += "<br/>---------------------------------------------------------";
        	retval += "<br/>"+ "Type/Model: " + "<b>"+ support.get_name() + " " + support.get_varnt()+"</b>";
        	retval += "<br/>Mass: " + support.get_mass()+" tons";
     		retval += "<br/>Equipment rating: " + support.get_equipment_rating();
     		retval += "<br/>Chassis type: " + support.get_chassistype();
        	retval += "<b>"+"<br/><br/>Equipment:                                 Crits    Mass" + "</b>";
           	if (support.get_internalpoints() > 0) {
           		// Airship, Fixed Wing and Satellite configurations label the structure "Structural
           		// Integrity"; other configurations print internal structure points.
           		if (support.get_config().contains("Airship") || support.get_config().contains("Fixed Wing") || support.get_config().contains("Satellite")) {	
           			retval += "<br/>"+GetEqRow("Structural Integrity: "+padLeft(support.get_internalpoints(),3)+" ("+support.get_internaltype()+")", support.get_internalcrits(),support.get_internalmass(),56,44,52);	
           		} else retval += "<br/>"+GetEqRow("Int. Struct.: "+padLeft(support.get_internalpoints(),3)+" pts "+support.get_internaltype(), support.get_internalcrits(),support.get_internalmass(), 56, 44, 52);
           	}
           	// Printed only when the unit has at least one chassis modification.
           	if (support.get_chassis_modifications().length() > 0) retval += "<br/>Chassis modification(s): " + support.get_chassis_modifications();
           	if (support.get_enginemass() > 0) {
           			retval += "<br/>"+GetEqRow("Engine:"+ support.get_enginetype(), support.get_enginecrits(), support.get_enginemass(),56,44,52);
           			// The engine extra row is printed only when it has mass or crits.
           			if (support.get_enginespecmass() > 0 || support.get_enginespeccrits()>0) {
               			retval += "<br/>"+GetEqRow(support.get_enginespec(), support.get_enginespeccrits(), support.get_enginespecmass(),56,44,52);	
           			}
           	}
           	// The shielding text is stored with "&amp;", which is turned back into "&" before
           	// output.
           	if (support.get_shieldingmass() > 0) retval += "<br/>"+GetEqRow(support.get_shielding().replace("&amp;","&"), support.get_shieldingcrits(), support.get_shieldingmass(),56,44,52);
           	if (support.get_poweramplifiermass()>0) retval +=  "<br/>"+GetEqRow(support.get_poweramplifier(), support.get_poweramplifiercrits(), support.get_poweramplifiermass(),56,44,52);
           	// The MP lines print the raw text values, padded to four characters.
           	retval += "<br/>"+"   Cruise MP: "+padLeft(support.get_walking(),4);
           	retval += "<br/>"+"   Flank MP:  "+padLeft(support.get_running(),4);
           	retval += "<br/>"+"   Jumping MP:"+padLeft(support.get_jumping(),4);
           	// Heat sink capacity is padded to seven characters inside the label.
           	retval +=  "<br/>"+GetEqRow("Heat Sinks:"+padLeft(support.get_heatsink_capacity(),7)+" "+support.get_heatsink_type(), support.get_heatsink_crits(), support.get_heatsink_mass(),56,44,52);
           	retval += "<br/>"+GetEqRow("Fuel:"+support.get_fuel(), 0 , support.get_fuelmass(),56,44,52);
           	String crewspecS = "";
           	// The crew specification is shown in parentheses only when it is longer than one
           	// character.
           	if (support.get_crewspec() != null && support.get_crewspec().length() >1) crewspecS = " ("+support.get_crewspec() + ")";
           	retval += "<br/>"+GetEqRow("Crew:"+support.get_crew() + crewspecS, support.get_crewcrits() , support.get_crewmass(),56,44,52);
           	for (SupportEquipment eq : support.getSupport_equipments() ) {
           		String doors_str = ""; 
           		// When crits are set, the row text gets the crit count followed by "Doors" and the
           		// door text in parentheses; the crits column of the row is still passed as 0.
           		if (eq.get_equipmentcrits() > 0) doors_str = eq.get_equipmentcrits() + " Doors (" + eq.get_equipmentdoors() + ")";
               	retval += "<br/>" + GetEqRow("" + MFCommon.CleanField(Integer.toString(eq.get_equipmentcnt()) + " " + eq.get_equipment())+ doors_str, 0 , eq.get_equipmentmass(),56,44,52);
           		}
           	retval += "<br/>" + GetEqRow("Armor Factor:"+padLeft(support.get_armor_points(),5)+" "+support.get_armor_type(), support.get_armor_crits() , support.get_armor_tonnage(),56,44,52);
           	
           	// The armor table always prints front, sides and rear; aft sides, rotor and the two
           	// turrets appear only when their internal structure value is above 0.
           	retval += "<br/><br/>                          Internal    Armor";
           	retval += "<br/>                          Structure   Value";
           	retval += "<br/>" + GetArmorRow("Front:", Integer.toString(support.get_ifront()), Integer.toString(support.get_afront()));
           	retval += "<br/>" + GetArmorRow("Left/Right Side:", Integer.toString(support.get_ileft())+"/"+Integer.toString(support.get_iright()), Integer.toString(support.get_aleft())+"/"+Integer.toString(support.get_aright()));				
           	if (support.get_irleft()>0) retval += "<br/>" + GetArmorRow("Left/Right Aft Side:", Integer.toString(support.get_irleft())+"/"+Integer.toString(support.get_irright()), Integer.toString(support.get_arleft())+"/"+Integer.toString(support.get_arright()));				
         	retval += "<br/>" + GetArmorRow("Rear:", Integer.toString(support.get_irear()), Integer.toString(support.get_arear()));
         	if (support.get_irotor()>0) retval += "<br/>" + GetArmorRow("Rotor:", Integer.toString(support.get_irotor()),Integer.toString( support.get_arotor()));
        	if (support.get_iturret()>0) retval += "<br/>" + GetArmorRow("Turret:", Integer.toString(support.get_iturret()), Integer.toString(support.get_aturret()));	
        	if (support.get_iturret2()>0) retval += "<br/>" + GetArmorRow("Turret2:", Integer.toString(support.get_iturret2()), Integer.toString(support.get_aturret2()));	
        	// The weapon table lists every weapon row, including non-weapon parts, and totals
        	// mass, heat and crits across all rows.
        	retval += "<br/><b><br/>Weapons and Equipment    Loc  Heat  Ammo   Crits     Mass" + "</b>";
        	retval += "<br/>---------------------------------------------------------";
         	double totalMass = 0.0;
         	int totalCrits = 0;
         	int totalHeat = 0;
         	for (SupportWeapon weapon : support.getSupport_weapons() ) {
         		retval += "<br/>"+ GetWeaponRow(Integer.toString(weapon.get_weaponcnt()), weapon.get_weaponname(), weapon.get_weaponloc(), Integer.toString(weapon.get_weaponheat()), Integer.toString(weapon.get_weaponammo()), Integer.toString(weapon.get_weaponcrits()), weapon.get_weaponmass());	
         		totalMass += weapon.get_weaponmass();
         		totalHeat += weapon.get_weaponheat();
         		totalCrits += weapon.get_weaponcrits(); 
         		}
         	retval += "<br/>---------------------------------------------------------";
         	// "TO" and "TALS:" land in the count and name columns and read together as "TOTALS:".
         	retval += "<br/>"+GetWeaponRow("TO", "TALS:","",Integer.toString(totalHeat),"",Integer.toString(totalCrits),totalMass);
        	retval += "</tt></pre>"+"</span>";
        	retval += "<br/><b><br/>Calculated Factors"+"</b>";
        	// Cost is printed only when positive, formatted with grouping separators and no
        	// decimals.
        	if (support.get_cost() >0) {
        		retval += "<br/>" + (padRight("Total Cost:",19));
        		retval += String.format("%1$,.0f", support.get_cost()) ;
        		retval += " C-Bill";     	   	
        	}
        	String bv1_str = Integer.toString(support.get_bv());
        	// The BV1 value gets the _hm figure in parentheses only when that figure is positive
        	// and differs from both BV1 and BV2.
        	if (support.get_bv1_hm() > 0 && support.get_bv() != support.get_bv1_hm() && support.get_bv2() != support.get_bv1_hm()) {
         		bv1_str += " ("+Integer.toString(support.get_bv1_hm())+")";	
         	}
        	String bv2_str = Integer.toString(support.get_bv2());
        	// BV2 gets its _hm figure in parentheses when it is positive and differs from BV2.
        	if (support.get_bv2() != support.get_bv2_hm() && support.get_bv2_hm() > 0) {
         		bv2_str += " ("+Integer.toString(support.get_bv2_hm())+")";	
         	}
          	retval += "<br/>" + (padRight("Battle Value (BV1):",19))  + bv1_str;
          	if (support.get_bv1_w_c3()>0) retval += "<br/>" + (padRight("BV1 with C3:",19))  + Integer.toString(support.get_bv1_w_c3());
          	retval += "<br/>" + (padRight("Battle Value (BV2):",19))  + bv2_str;
	    retval += "</body></html>";
    	return retval;	
	}
	
	/**
	 * Returns the BV of one weapon row. Rows in an "Ext" location take their ammo record's BV (bv
	 * or bv1). Otherwise the weapon record is used, and Artemis or Apollo variants are looked up
	 * as the base weapon with a multiplier. A targeting computer bonus can then apply. Named
	 * physical weapons replace the result with a formula based on unit mass. An unknown weapon id
	 * returns 0.0.
	 */
	public double ResolveWeaponBV(DatabaseHandler db, SupportDetail support, SupportWeapon weapon, String bv) {
		double bvresult= 0.0;
		Mechtech_wpn wpn;
		String c_bvmode = bv.toLowerCase();
		// For external stores the BV comes from mechtech_ammo_hash, keyed by the weapon id.
		if (weapon.get_weaponloc().contains("Ext")) {
			Mechtech_ammo ammo = mechtech_ammo_hash.get(weapon._mechtech_wpn_id);
			if (c_bvmode.equals("bv2")) 
				bvresult = ammo._bv;
			else
				bvresult = ammo._bv1;
		} else  {
			// A weapon id missing from the hash returns 0.0 before any other step.
			wpn = mechtech_wpn_hash.get(weapon._mechtech_wpn_id);
			if (wpn == null) return 0.0;
			Mechtech_wpn fixedWpn = null;
			double bv_multiplier = 1.0;
		
	         
	        // Any of the four markers sends the weapon through a base-name lookup. "LRM 10 w/
	        // Artemis IV" becomes "LRM 10", whose BV is multiplied below.
	        if (wpn._wpn_hmpname.contains("w/ Artemis") || wpn._wpn_hmpname.contains("w/Artemis") || wpn._wpn_hmpname.contains("+Art") || wpn._wpn_hmpname.contains("w/ Apollo")) {
	        	// look up the base weapon without the fire control system and apply its multiplier
	        	fixedWpn  = DatabaseHandler.getWeaponByName(wpn._wpn_hmpname.replace("w/ Artemis IV","").replace("w/Artemis IV","").replace("w/ Artemis V", "").replace("w/Artemis V", "").replace("+Art.V", "").replace("+Art.IV","").replace("w/ Apollo","").trim(), wpn._usedby);
               // The multiplier is set only when the base weapon was found with a positive id;
               // otherwise it stays 1.0 and the lookup result's own BV is used.
               if (fixedWpn._id> 0) {
            	   // The "IV" test runs first, and the later tests run only while the multiplier
            	   // is still 1.0. A name containing "IV" therefore gets 1.2 even though it also
            	   // contains "V"; a "V" without "IV" gets 1.3; Apollo gets 1.15.
            	   if (wpn._wpn_hmpname.contains("IV"))  bv_multiplier = 1.2;
            	   if (bv_multiplier == 1.0 && wpn._wpn_hmpname.contains("V"))  bv_multiplier = 1.3;	 
            	   if (bv_multiplier == 1.0 && wpn._wpn_hmpname.contains("Apollo"))  bv_multiplier = 1.15;	 
               }
		     } else {
		    	// Non-Artemis weapons are fetched again by id from the database rather than taken
		    	// from the hash.
		    	fixedWpn = DatabaseHandler.getWeaponById(wpn._id);
		     }
			// The bv mode string was lower-cased, so "BV2" and "bv2" both select the BV2 value;
			// any other string selects BV1.
			if (c_bvmode.equals("bv2"))  
				bvresult = (fixedWpn._bv * bv_multiplier); 
			else  
				bvresult = (fixedWpn._bv1  * bv_multiplier);
			// targeting computer bonus
			if (support.isTarcomp() && wpn._tc.contains("Y") && !weapon._weaponname.contains("Machine")) {
		    	   // The targeting computer multiplies by 1.25 in BV2 and 1.2 otherwise. It
		    	   // applies only to weapons whose _tc contains "Y" and whose row name does not
		    	   // contain "Machine".
		    	   if (c_bvmode.equals("bv2"))  bvresult *= 1.25; else bvresult *= 1.2;
			}
			// Hatchet
			if (weapon._weaponname.contains("Hatchet")) {
				// The physical weapon formulas below replace the computed BV outright, in both
				// modes, and a later match overwrites an earlier one. A Hatchet on a 40-ton unit
				// gives ceil(40/5) × 1.5 = 12.
				bvresult = Math.ceil(Math.ceil(support._mass/5.0)*1.0)*1.5;
			}
			// Sword
			if (weapon._weaponname.contains("Sword")) {
				// Sword: (ceil(mass/10) + 1) × 1.725, so 40 tons gives 5 × 1.725 = 8.625.
				bvresult = (Math.ceil(Math.ceil(support._mass/10.0)*1.0)+1)* 1.725;
			}
			// Whip and Flail have a fixed BV
			if (weapon._weaponname.contains("Whip")) {
				// Whip and Flail use fixed values regardless of unit mass.
				bvresult = 5.175000000000001;
			}
			if (weapon._weaponname.contains("Flail")) {
				bvresult = 11.0;
			}
			// Claw
			if (weapon._weaponname.contains("Claw")) {
				// Claw: ceil(mass/7) × 1.275, so 40 tons gives 6 × 1.275 = 7.65.
				bvresult = Math.ceil(support._mass*1.0/7.0)*1.0 * 1.275;
			}
			// Lance
			if (weapon._weaponname.contains("Lance")) {
				// Lance ceil(mass/5) and Mace ceil(mass/4): 40 tons gives 8 and 10.
				bvresult = Math.ceil(support._mass/5.0)*1.0;;
			}
			// Mace
			if (weapon._weaponname.contains("Mace")) {
				bvresult = Math.ceil(support._mass/4.0)*1.0;;
			}
			// Retractable Blade
			if (weapon._weaponname.contains("Retractable Blade")) {
				// Retractable Blade: ceil(mass/10) × 1.725, so 40 tons gives 6.9.
				bvresult = Math.ceil(Math.ceil(support._mass/10.0)*1.0)* 1.725;
			}
			if (weapon._weaponname.contains("Talon")) {
				// Talon: ceil(mass/5), so 40 tons gives 8.
				bvresult = Math.ceil(Math.ceil(support._mass/5.0))*1.0;
			}
			
			}
			return bvresult;
	}
	
	/**
	 * Returns the configuration factor for "bv2" or "bv1" from separate tables. An unknown
	 * configuration gives 0.0, and any other mode string gives 1.0. The name must match a key
	 * exactly, so callers strip " Omni" first where needed. VTOL gives 0.7 in BV2 and 0.4 in BV1.
	 */
	public double getSupportTypeModifier(String config , String bvmode) {
		double retval = 1.0;
		// The maps are rebuilt on every call; they are small, and nothing else reads them.
		if (bvmode.equals("bv2")) {
			HashMap<String, Double> sptypec = new HashMap<String, Double>();
			sptypec.put("Tracked", 0.9);
			sptypec.put("Wheeled", 0.8);
			sptypec.put("Hover", 0.7);
			sptypec.put("Rail", 0.6);
			sptypec.put("Naval Vessel", 0.6);
			sptypec.put("VTOL", 0.7);
			sptypec.put("WiGE", 0.7);
			sptypec.put("Airship", 0.7);
			sptypec.put("Fixed Wing", 1.0);
			sptypec.put("Satellite", 0.7);
			// retval is reset to 0.0 before the lookup, so the 1.0 default survives only when the
			// mode is neither "bv2" nor "bv1".
			retval = 0.0;
			// unknown config: unboxing null throws and 0.0 is kept
			try {retval = (double)sptypec.get(config);} catch (Exception e) {};
		};
		
		// Same lookup with the BV1 factors; an unknown configuration again leaves 0.0.
		if (bvmode.equals("bv1")) {
			HashMap<String, Double> sptype1 = new HashMap<String, Double>();
			sptype1.put("Tracked", 0.8);
			sptype1.put("Wheeled", 0.7);
			sptype1.put("Hover", 0.6);
			sptype1.put("Rail", 0.5);
			sptype1.put("Naval Vessel", 0.5);
			sptype1.put("VTOL", 0.4);
			sptype1.put("WiGE", 0.6);
			sptype1.put("Airship", 0.4);
			sptype1.put("Fixed Wing", 1.0);
			sptype1.put("Satellite", 0.6);
			retval = 0.0;
			try {retval = (double)sptype1.get(config);} catch (Exception e) {};		
		}
		return retval;
	}
	
	/**
	 * Adds factors for chassis mods found by substring in the modification text, plus 0.1 for an
	 * armored motive system in any mode. In BV2, Amphibious + Environmental Sealing + an armored
	 * motive system give 0.2 + 0.1 + 0.1 = 0.4. The vehicle BV methods add the result to the
	 * configuration factor.
	 */
	public double getSupportChassisModifier(SupportDetail support, String mode) {
		double retval = 0.0;
		if (mode.equals("bv2")) {
			if (support.get_chassis_modifications().contains("Dune Buggy")) 
				retval += 0.1;
			if (support.get_chassis_modifications().contains("Amphibious")) 
				retval += 0.2;
			if (support.get_chassis_modifications().contains("Environmental Sealing")) 
				retval += 0.1;
		}
		if (mode.equals("bv1")) {	
			if (support.get_chassis_modifications().contains("Dune Buggy")) 
				retval += 0.05;
			if (support.get_chassis_modifications().contains("Amphibious")) 
				retval += 0.1;
			if (support.get_chassis_modifications().contains("Environmental Sealing")) 
				retval += 0.1;
		}
		// Applies in every mode, including modes other than "bv1" and "bv2".
		if (support.isArmored_motive_system()) 
			retval += 0.1;
		return retval;
	}


    /**
     * @param enginetype engine name
     * @return (cost,techlevel,avalibilty,introdate)
     */

    public MechCommon.CostResult GetSupportEngineCost(String enginetype) {
        // Looks for the first engine whose name equals the normalized text, multiplies the 5000
        // base by its costmulti, and merges its tech and availability into a rating that starts at
        // "A/A-A-A". An unknown engine keeps cost 5000, rating A/A-A-A and intro "0". For "fusion"
        // the result is 10000, which CalculateCost multiplies by the engine mass.
        enginetype = NormalizeName(enginetype);
        Equipment_Rating temp = new Equipment_Rating("A/A-A-A");

        // The base cost per engine ton before the engine multiplier.
        double basecost = 5000;
        int introdate = 0;
        for (SupportEngines engines : supportengines) {
            // An exact, case-sensitive comparison, so the normalized text must match the
            // lower-case table names such as "i.c.e.".
            if (engines.name.equals(enginetype)) {
                basecost = basecost * engines.costmulti;
                temp.ModifyRating(engines.techrating + "/" + engines.availability);
                introdate = CheckNumIntroDate(engines.introdate, introdate);
                // only the first matching engine counts
                break;
            }
        }


        return new MechCommon.CostResult("", basecost, temp.getTech_rating(), temp.getAvailability_rating(), Integer.toString(introdate));

    }

    /**
     * Reads the number between "(bar" and the next ")" of the armor type and returns a tenth of
     * it. "Commercial (bar 7)" gives 0.7. A type without "(bar" or without a closing parenthesis
     * gives 0.0, and an unreadable number gives 1.0.
     */
    public double GetBARArmor(SupportDetail supportDetail) {
        if (supportDetail.get_armor_type().toLowerCase().contains("(bar")) {
            int j = supportDetail.get_armor_type().toLowerCase().indexOf("(bar");
            if (j > -1) {
                int k = supportDetail.get_armor_type().toLowerCase().indexOf(")", j + 1);
                if (k > -1) {
                    try {
                        // The indexes come from the lower-cased text but are applied to the
                        // original text. Lower-casing keeps ASCII lengths unchanged, so both sets
                        // of positions line up.
                        final String barRatingStr = supportDetail.get_armor_type().substring(j + 4, k).trim();
                        final int barRating = Integer.parseInt(barRatingStr);
                        return ((double) barRating) * 0.1;
                    } catch (Exception ignored) {
                        // unreadable BAR value
                        return 1.0;
                    }
                }
            }
        }
        return 0.0;
    }

    /**
     * Control cost from the motive text: 20000 when it contains "Lift" or "Dive", 40000 for
     * "Rotor", 0 otherwise. Lift and Dive are tested first, so a text containing both "Lift" and
     * "Rotor" gets 20000.
     */
    public double GetControlCost(String s) {
        double costfactor = 0;
        if ((s.contains("Lift")) || s.contains("Dive")) {
            costfactor = 20000;
        } else if (s.contains("Rotor")) {
            costfactor = 40000;
        }
        return costfactor;
    }

    /**
     * Splits the comma-separated mod list, trims each name, and multiplies the cost multipliers of
     * the known mods into a factor on 2500. "Amphibious,Off-Road" gives 2500 × 1.25 × 1.2 = 3750.
     * An empty string splits into one empty name, which is unknown, so the result stays 2500.
     * Ratings and intro years of the known mods are merged.
     */
    public MechCommon.CostResult GetSupportInternalCost(final String chassis_modification) {
        // The local array shadows the chassismods field inside this method.
        String[] chassismods = chassis_modification.split(",");
        Equipment_Rating temp = new Equipment_Rating("A/A-A-A");


        double multiplier = 1;
        int introdate = 0;

        for (int i = 0; i < chassismods.length; i++) {
            chassismods[i] = chassismods[i].trim();
            // getChassisMod ignores case, so "off-road" matches "Off-Road". Unknown names are
            // skipped without any effect on cost or rating.
            final ChassisMods chmod = getChassisMod(chassismods[i]);
            if (chmod == null)
                continue;

            // Multipliers compound: two mods of 1.5 give 2.25.
            multiplier = multiplier * chmod.costmulti;
            temp.ModifyRating(chmod.mintechrating + "/" + chmod.availability);
            introdate = CheckNumIntroDate(chmod.introdate, introdate);

        }

        // The tech_level field of the merged rating is returned in the tech rating slot.
        return new MechCommon.CostResult("", 2500.0 * multiplier, temp.tech_level, temp.getAvailability_rating(), Integer.toString(introdate));
    }

    /**
     * For any normalized type containing "bar", returns the matched armor row's cost as a
     * per-point price; BAR 5 gives 200. Other types, or a "bar" text with no matching row, fall
     * back to 625.0. CalculateCost multiplies the result by the armor points.
     */
    @Override
    public double GetArmorCost(String s) {
        String target_armor = NormalizeName(s);
        if (target_armor.toLowerCase().contains("bar")) {
            final SupportArmorTypes st = getArmorType(target_armor);
            if (st != null) return st.costmulti;
        }

        return 1250.0 / 2.0;
    }

    /**
     * Prices the cockpit chosen on the detail. SRCS variants are recognized by referenceid and
     * priced from the cockpit mass: shielded aerospace versions cost mass × 12500 + 6250, so 2
     * tons cost 31250, and plain SRCS costs mass × 10000 + 5000. Caspar names are priced the same
     * way with their own figures. Other known cockpits return the table cost and ratings, and an
     * unknown name returns a free "Cockpit & Controls".
     */
    public MechCommon.CostResult GetCockpitCost(SupportDetail supportDetail) {
        SupportComponent cockptstype = getCockpitComponent(supportDetail.getCockpittype());
        if (cockptstype != null)
        {
            if (cockptstype.name.contains("SRCS"))
            {
                // Only ids listed in the cases get the mass formula; any other SRCS id falls
                // through to the table values.
                switch (cockptstype.referenceid)
                {
                    case 1017:
                    case 1394:
                    case 1395:
                        return new MechCommon.CostResult("ASRCS",
                                (supportDetail.get_cockpitmass() * 12500.0) + 6250.0,
                                "C",
                                "E-X-F",
                                "3067");

                    case 1016:
                    case 1393:
                        return new MechCommon.CostResult("SRCS",
                                (supportDetail.get_cockpitmass() * 10000.0) + 5000.0,
                                "C",
                                "E-X-F",
                                "3067");

                    default:
                        break;
                }

            }

            // Only names containing "Caspar" reach these cases; the ids pick the Caspar II or
            // Caspar SDS price.
            if (cockptstype.name.contains("Caspar"))
            {
                switch (cockptstype.referenceid)
                {
                    case 1019:
                    case 1404:
                        return new MechCommon.CostResult("Caspar II",
                                (supportDetail.get_cockpitmass() * 20000.0) + 50000.0,
                                "E",
                                "X-X-F",
                                "3082");

                    case 1018:
                    case 1403:
                        return new MechCommon.CostResult("Caspar SDS",
                                (supportDetail.get_cockpitmass() * 50000.0) + 500000.0,
                                "C",
                                "E-X-X",
                                "2695");

                    default:
                        break;
                }


            }

            // Fixed table cost, independent of mass; the plain "Cockpit & Controls" row costs 0.
            return new MechCommon.CostResult(cockptstype.name, cockptstype.cost,
                    cockptstype.techrating, cockptstype.availability, cockptstype.introduction);
        }
        // The fallback costs nothing and carries the lowest rating, so it does not raise the
        // unit's rating or intro year.
        return new MechCommon.CostResult("Cockpit & Controls",
                0.0, "A",
                "A-A-A", "0");
    }

    /**
     * Matches the normalized text against each jump jet's name or code and returns that entry's
     * cost; 0.0 when none matches. Since the constructor leaves one vehicular entry, only that
     * entry can match.
     */
    @Override
    public double GetJumpJetCost(String s) {
        final String norm = NormalizeName(s);
        for (MechComponent jumpJettype : jumpjettypes) {
            if (jumpJettype.name.equals(norm)) {
                return jumpJettype.cost;
            }
            if (jumpJettype.code.equals(norm)) {
                return jumpJettype.cost;
            }
        }
        return 0.0;
    }

    /**
     * Same name-or-code matching over heat sink types; an unknown type falls back to 2000.0 per
     * sink.
     */
    @Override
    public double GetHeatSinkCost(String s) {
        final String norm = NormalizeName(s);
        for (MechComponent heatsinktype : heatsinktypes) {

            if (heatsinktype.name.equals(norm)) {
                return heatsinktype.cost;
            }
            if (heatsinktype.code.equals(norm)) {
                return heatsinktype.cost;
            }
        }
        return 2000.0;
    }


    /**
     * Prices one weapon row. Ids in NO_COST_EQUIPMENTS cost 0, and the count is at least 1. A cost
     * string containing "x" or "÷" is evaluated by CalcValue from unit mass, weapon mass and crits
     * less the ammo share, armor tonnage and engine mass. Any other string is read as a plain
     * number times the count. An evaluation or parse error gives 0.
     */
    public static double GetSupportWeaponCost(SupportDetail supportDetail, SupportWeapon supportWeapon) {
        double cost = 0;
        int cnt = 0;

        if (Arrays.asList(NO_COST_EQUIPMENTS).contains(supportWeapon.get_mechtech_wpn_id()))
            return 0;

        // A count of 0 is priced as one item, so a row stored with count 0 still costs its unit
        // price.
        if (supportWeapon._weaponcnt < 1)
            cnt = 1;
        else
            cnt = supportWeapon._weaponcnt;

        if ((supportWeapon.eq_cost.contains("x")) || (supportWeapon.eq_cost.contains("÷"))) {
            try {
                // Ammo mass and crits are subtracted so a formula based on the weapon's own size
                // excludes its ammunition. Engine mass is passed once truncated to int and once as
                // a double.
                cost = (cnt * CalcValue(supportWeapon.eq_cost,
                        supportDetail.get_mass(),
                        supportWeapon._weaponmass - supportWeapon.ammomass,
                        supportDetail.get_armor_tonnage(),
                        (int) (supportDetail.get_enginemass()),
                        supportDetail.get_enginemass(),
                        supportWeapon._weaponcrits - supportWeapon.ammocrits));
            } catch (final Exception e) {
                cost = 0;
            }
        } else {
            try {
                // Commas are removed, then everything but digits and dots: "12,500" gives 12500,
                // and 3 weapons cost 37500.
                cost = (cnt * Double.parseDouble(supportWeapon.eq_cost.replace(",", "").replaceAll("[^\\d.]", "")));
            } catch (final Exception e) {
                cost = 0;
            }
        }

        return cost;
    }


    /**
     * Returns one CostResult per cargo bay. The cost is capacity times the bay's unit cost, plus
     * 1,000,000 for ARTS bays (id 831), plus 1000 per door. Infantry transport bays listed in
     * MechCommon cost 0, doors included. A bay of capacity 10 at 20000 with 2 doors gives 202000.
     */
    public List<MechCommon.CostResult> getCargoCosts(SupportDetail supportDetail)
    {
        List<MechCommon.CostResult> topReturn = new ArrayList<>();
        for (SupportDetail.SupportCargoBay bay: supportDetail.supports_cargobays
             ) {
            double cost = 0;
            try {

                    // Both operands are numeric fields, so the catch only guards against an
                    // unexpected runtime error.
                    cost = bay._cargocapacity * bay.eq_cost;

            } catch (final Exception e) {
                cost = 0.0;
            }

            // ARTS bays (id 831) add a fixed 1,000,000 to the capacity cost.
            if (bay._mechtech_wpn_id == 831) {
                cost = cost + 1000000.0;

            }
            String techlevel =  bay.equipment_rating.tech_level;
            String techline = bay.equipment_rating.getTech_rating();
            String introdate = bay.introduction;
            int noofdoors = 0;
            try {
                // The door count is stored as text; anything unreadable leaves 0 doors.
                noofdoors = Integer.parseInt(bay._cargodoors);
            }catch(Exception ignore)
            {

            }
            // Doors cost 1000 each.
            double doorcost = noofdoors * 1000;
            // infantry transport bays carry no cost at all
            double baycost = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(bay._mechtech_wpn_id)
                    ? 0.0 : cost + doorcost;
            // The bay's own tech level and rating go into the result's rating slots so that
            // CalculateCost can merge them.
            topReturn.add(new MechCommon.CostResult(bay._cargo, baycost, techlevel, techline, introdate));
        }

        return topReturn;
    }


    /**
     * Prices one equipment row the same way as GetSupportWeaponCost. The difference is that the
     * full equipment mass and crits go into the formula, since equipment rows carry no ammo share.
     */
    public static double GetSupportEqCost(SupportDetail supportDetail, SupportEquipment supportEquipment) {
        double cost = 0;
        int cnt = 0;

        if (Arrays.asList(NO_COST_EQUIPMENTS).contains(supportEquipment.get_mechtech_wpn_id()))
            return 0;

        if (supportEquipment._equipmentcnt < 1)
            cnt = 1;
        else
            cnt = supportEquipment._equipmentcnt;

        // Only cost strings containing "x" or "÷" are treated as formulas; everything else is
        // parsed as a plain number.
        if ((supportEquipment.eq_cost.contains("x")) || (supportEquipment.eq_cost.contains("÷"))) {
            try {
                cost = (cnt * CalcValue(supportEquipment.eq_cost,
                        supportDetail.get_mass(),
                        supportEquipment._equipmentmass,
                        supportDetail.get_armor_tonnage(),
                        (int) (supportDetail.get_enginemass()),
                        supportDetail.get_enginemass(),
                        supportEquipment._equipmentcrits));
            } catch (final Exception e) {
                cost = 0;
            }
        } else {
            try {
                cost = (cnt * Double.parseDouble(supportEquipment.eq_cost.replace(",", "").replaceAll("[^\\d.]", "")));
            } catch (final Exception e) {
                cost = 0;
            }
        }

        return cost;
    }

    /**
     * Scales the price of a full ammo load by the fraction carried: quantity / _baseammo × cost.
     * 30 rounds with a 15-round base costing 1000 give 2000. An unreadable price gives 0.
     */
    public static double GetSupportWeaponAmmoCost(SupportDetail supportDetail, SupportWeapon supportWeapon) {
        double cost = 0;
        try {
            // Strips commas and every character other than digits and dots before parsing, as the
            // weapon cost parser does.
            cost = Double.parseDouble(supportWeapon.eq_ammo_cost.replace(",", "").replaceAll("[^\\d.]", ""));

        } catch (final Exception e) {
            cost = 0;
        }
        // Both values are cast to double first, so the division keeps fractions: 10 of 15 rounds
        // gives two thirds of the price.
        double quantity = (double) supportWeapon._weaponammo;
        double full_cost = (double) supportWeapon._baseammo;
        return (quantity / full_cost) * cost;

    }

    /**
     * Totals the unit cost and builds an HTML breakdown. Internal, engine and armor costs are
     * summed and multiplied by the structural factor for the tech letter. Turrets, controls, jump
     * jets, heat sinks, power amplifiers, cargo bays, weapons and equipment are then added
     * unscaled. Ammo is added only when the preference is set, Omni units get ×1.25, and the
     * result is rounded. Along the way every part's rating is merged and the latest intro year
     * kept for the suggested rating.
     */
    @SuppressWarnings("StringConcatenationInLoop")
    public MechCommon.CostResult CalculateCost(SupportDetail supportDetail, final Context context) {

        // Either preference read may throw, for example without a usable context; the catch then
        // keeps the default of false.
        boolean countammocost = false;
        try {
            countammocost = MFCommon.get_Preference("pref_countammocost", context);
        } catch (final Exception e) {
            //nothing to do
        }


        boolean isclancasecost = false;
        try {
            isclancasecost = MFCommon.get_Preference("pref_clancasecost", context);
        } catch (final Exception e) {
            //nothing to do
        }

        // The first letter of the equipment rating selects the structural multiplier.
        String tech_line = supportDetail.get_equipment_rating().substring(0, 1);

        double structural_cost_multi = 1.0;
        try {
            // Unboxing a missing letter, such as X, throws; the empty catch keeps the multiplier
            // at 1.0.
            structural_cost_multi = SupportCommon.TECH_RATING_COST.get(tech_line);

        } catch (final Exception e) {
        }


        // " Omni" is stripped so Omni units find their base configuration row. When the tonnage
        // falls in no class, the detail's own supportconfig is used instead.
        SupportConfig techconfig = getSupportConfig(supportDetail.get_config().replace(" Omni", "").trim(), supportDetail.get_mass());
        if (techconfig == null) techconfig = supportDetail.supportconfig;
        // The configuration's minimum rating and intro year are the starting point; every part
        // below can only raise them.
        Equipment_Rating techbase = new Equipment_Rating(techconfig.mintechrating);
        int introdate = techconfig.introdate;

        String result = "<h3>Cost Calculation for " + supportDetail.get_name() + " " + supportDetail.get_varnt() + "</h3>";
        result += "<br/>";
        /*
        * Internal Structure*/
        MechCommon.CostResult internalresult = GetSupportInternalCost(supportDetail.get_chassis_modifications());
        // Each part's rating is merged into techbase, and CheckIntroDate keeps the later of the
        // part's year and the running year.
        techbase.ModifyRating(internalresult.techrating + "/" + internalresult.availability);
        // The tech base value chooses which year of an "A/B" introduction string is read; see
        // CheckIntroDate.
        introdate = CheckIntroDate(internalresult.introduction, introdate, supportDetail.getTechbase_internal());
        // Internal cost is 2500 × the product of the chassis mod multipliers, per internal
        // structure ton: 5 tons with Amphibious cost 5 × 3125 = 15625.
        double internal_cost = (internalresult.cost * supportDetail.get_internalmass());
        result = result + "<br/>" + "<b>Internal: </b>" + dc.format(internal_cost) + " (" + internalresult.techrating + "/" + internalresult.availability + ")";

        // Sponson turret mass and every turret's mass cost 5000 per ton; this sum is added after
        // the structural multiplier.
        double pintle_turret_cost = supportDetail.getSponsonturret_mass() * 5000.0;

        for (SupportDetail.SupportTurret supportTurret: supportDetail.turrets) {
            pintle_turret_cost += (supportTurret.turretmass * 5000.0);
        }
        result = result + "<br/>" + "<b>Turrets (" + Integer.toString(supportDetail.turrets.size()) + "):</b> " + dc.format(pintle_turret_cost);

        /*
        * ControlComponents */
        MechCommon.CostResult cockpitcst = GetCockpitCost(supportDetail);
        // The cockpit's rating and intro are merged using the engine tech base.
        techbase.ModifyRating(cockpitcst.techrating + "/" + cockpitcst.availability);
        introdate = CheckIntroDate(cockpitcst.introduction, introdate, supportDetail.getTechbase_engine());
        double control_components_cost = cockpitcst.cost;

        result = result + "<br/>" + "<b>Control Components (" + cockpitcst.txt + "): </b>" + dc.format(control_components_cost) + " (" + cockpitcst.techrating + "/" + cockpitcst.availability + ")";

        /*Engine cost */
        MechCommon.CostResult enginecst = GetSupportEngineCost(supportDetail.get_enginetype());
        // Engine cost per ton comes from GetSupportEngineCost: 5000 × costmulti × engine mass.
        techbase.ModifyRating(enginecst.techrating + "/" + enginecst.availability);
        introdate = CheckIntroDate(enginecst.introduction, introdate, supportDetail.getTechbase_engine());
        double engine_cost = (enginecst.cost * supportDetail.get_enginemass());
        result = result + "<br/>" + "<b>Engine: </b>" + dc.format(engine_cost) + " (" + enginecst.techrating + "/" + enginecst.availability + ")";

        // A supercharger adds 10000 per engine ton and merges the fixed rating C/F-F-F; its price
        // is added to engine_cost, so it is scaled by the structural multiplier later.
        if (supportDetail.isSupercharger()) {
            engine_cost = (engine_cost + (supportDetail.get_enginemass() * 10000.0));
            techbase.ModifyRating("C/F-F-F");
            result = result + "<br/>" + "<b>with Supercharger: </b>" + dc.format(engine_cost) + " (C/F-F-F)";
        }


        /* Jumpjet cost: scales with the square of jumping MP and with unit mass */

        double jump_jet_cost = 0;
        // Jump jet cost × jump MP squared × unit mass: a cost c with 3 MP on a 10-ton unit gives c
        // × 9 × 10.
        jump_jet_cost += GetJumpJetCost(supportDetail.getJumpjettype()) * (Math.pow(supportDetail.getNum_jumping(),2)) * supportDetail.get_mass();

        // Any jump jet cost sets an intro floor taken from the fixed string "2464".
        if (jump_jet_cost > 0) {
            introdate = CheckIntroDate("2464", introdate, supportDetail.getTechbase_engine());
        }

        String jumpjetshowcost = NumberFormat.getNumberInstance().format(jump_jet_cost);
        result = result + "<br/>" + "<b>Jump Jets: </b>" + jumpjetshowcost;


        /*Heat sinks */
        double heatsinks_cost = 0;
        // Fusion engines get 10 heat sinks free, so only the capacity above 10 is charged and a
        // negative result is clamped to 0. Other engines pay for the full capacity: 12 sinks at
        // the default 2000 cost 24000, or 4000 with Fusion.
        if (supportDetail.get_enginetype().contains("Fusion")) {

            heatsinks_cost = (GetHeatSinkCost(supportDetail.getHstype())
                    * ((double) (supportDetail.get_heatsink_capacity() - 10)));

            //If the resulting cost is negative, set it to zero.
            heatsinks_cost = (heatsinks_cost < 0) ? 0 : heatsinks_cost;
        } else {

            heatsinks_cost = GetHeatSinkCost(supportDetail.getHstype()) *
                    ((double) (supportDetail.get_heatsink_capacity()));
        }


        String heatsink_all_cost = NumberFormat.getNumberInstance().format(heatsinks_cost);
        result = result + "<br/>" + "<b>Heat Sinks: </b>" + heatsink_all_cost;


        /*Power Amplifier Cost */
        double  poweramplifier_cost =  supportDetail.get_poweramplifiermass() * 20000.0;
        // Power amplifiers cost 20000 per ton.
        String pampalifier_cost_show = NumberFormat.getNumberInstance().format(poweramplifier_cost);
        result = result + "<br/>" + "<b>Power Amplifier: </b>" + pampalifier_cost_show;


        /*Armor cost */
        double armor_cost = GetArmorCost(supportDetail.get_armor_type()) * ((double) supportDetail.get_armor_points());

        // The armor row stored on the detail provides the rating and intro year; the price per
        // point comes from GetArmorCost.
        techbase.ModifyRating(supportDetail.supportarmortype.techrating + "/" + supportDetail.supportarmortype.availability);
        introdate = CheckIntroDate(supportDetail.supportarmortype.introduction, introdate, supportDetail.getTechbase_armor());
        String armorshowcost = NumberFormat.getNumberInstance().format(armor_cost);
        result = result + "<br/>" + "<b>Armor: </b>" + armorshowcost + " (" + supportDetail.supportarmortype.techrating + "/" + supportDetail.supportarmortype.availability + ")";

        /*Cargo bays - loop through each cargo bay and show what it is*/
        result = result + "<br/>" + "<b><u>Transport Bay Equipment</u></b><br/>";
        // Cargo bays are priced by getCargoCosts; each one is merged into the rating and listed on
        // its own line.
        double cargo_cost = 0;
        // Bay ratings use the internal tech base for their intro years.
        for (MechCommon.CostResult cargobay : getCargoCosts(supportDetail)) {
            techbase.ModifyRating(cargobay.techrating + "/" + cargobay.availability);
            introdate = CheckIntroDate(cargobay.introduction, introdate, supportDetail.getTechbase_internal());
            cargo_cost += cargobay.cost;
            result = result + "<br/>" + cargobay.txt + ": " + cargobay.cost  + " (" + cargobay.techrating + "/" + cargobay.availability + ")";
        }

        // weapon_cost and ammo_cost are running totals. The previous_* values hold the totals
        // before the current row, so each printed line shows only that row's difference.
        double previous_run_cost = 0;
        double ammo_cost = 0;
        double previous_ammo_cost = 0;
        result = result + "<br/><br/><b><u>Weapons and Equipment</u></b><br/>";

        double weapon_cost = 0;

        // Each weapon's availability and intro year are merged even when its cost is skipped
        // below.
        for (SupportWeapon wpn : supportDetail.getSupport_weapons()) {

            techbase.ModifyRating(wpn.availability);
            introdate = CheckIntroDate(wpn.introduction, introdate, supportDetail.techbase_internal);

            boolean wpncostnul = false;

            // These ids are not charged as weapons; no line is printed for them and their ammo is
            // not priced.
            if ((wpn.get_mechtech_wpn_id() == 608) || (wpn.get_mechtech_wpn_id() == 574)
                    || (wpn.get_mechtech_wpn_id() == 614) || (wpn.get_mechtech_wpn_id() == 412)
                    || (wpn.get_mechtech_wpn_id() == 409)) {
                wpncostnul = true;
            }

            // Id 811 is charged mass × 10000 + 5000 directly. No line is printed for it, because
            // wpncostnul is set, but previous_run_cost is updated at the end of the loop, so the
            // next row's printed difference excludes it.
            if (wpn.get_mechtech_wpn_id() == 811)
            {
                wpncostnul = true;
                weapon_cost += wpn.get_weaponmass() * 10000.0 + 5000.0;
            }

            // Ids 254 and 278 are skipped like the group above.
            if ((wpn.get_mechtech_wpn_id() == 254) || (wpn.get_mechtech_wpn_id() == 278)) {
                wpncostnul = true;
            }
            //Clan CASE is free unless the preference says to count it
            if (((wpn.get_mechtech_wpn_id() == 245) &&
                    (supportDetail.getTechbase_internal() == 1)) &&
                    !isclancasecost) {
                wpncostnul = true;
            }

            // One flag gates the cost, the ammo and the printed line, so a skipped weapon
            // contributes nothing beyond what the 811 branch added.
            if (!wpncostnul) {
                weapon_cost += GetSupportWeaponCost(supportDetail, wpn);

            }

            // Ammo is priced only for rows that carry rounds.
            if (!wpncostnul) {

                if (wpn._weaponammo > 0) {
                    ammo_cost = ammo_cost + GetSupportWeaponAmmoCost(supportDetail, wpn);
                }
            }

            if (!wpncostnul) {
                // The printed amount is the difference from the previous row, so the running total
                // never appears per line.
                String cost1 = NumberFormat.getNumberInstance().format(weapon_cost - previous_run_cost);
                result = result + "<br/><b>" + wpn._weaponname + ":</b> " + cost1;


                if ((wpn._weaponammo > 0)) {
                    String cost2 = NumberFormat.getNumberInstance().format(ammo_cost - previous_ammo_cost);
                    result = result + "  " + Integer.toString(wpn._weaponammo) + " Ammo: " + cost2;
                }

                result = result + " , (" + wpn.introduction + " ," + wpn.availability + ")";
            }

            // The baselines are updated for every row, skipped or not, which keeps the next row's
            // difference correct.
            previous_ammo_cost = ammo_cost;
            previous_run_cost = weapon_cost;
        }


        // Equipment rows add to the same weapon_cost total and the same running baseline as the
        // weapons above.
        for (SupportEquipment eqs : supportDetail.getSupport_equipments()) {

            techbase.ModifyRating(eqs.availability);

            introdate = CheckIntroDate(eqs.introduction, introdate, supportDetail.techbase_internal);

            boolean eqscostnul = false;

            //Clan CASE is free unless the preference says to count it
            if (((eqs.get_mechtech_wpn_id() == 245) &&
                    (supportDetail.getTechbase_internal() == 1)) &&
                    !isclancasecost) {
                eqscostnul = true;
            }

            // Id 355, the standard Turret, is skipped because turret mass was already priced at
            // 5000 per ton.
            if (eqs.get_mechtech_wpn_id() == 355)
            {
                eqscostnul = true;
            }

            // cargo bays are priced in the transport bay section
            if (cargobayids.contains(eqs.get_mechtech_wpn_id()))
            {
                eqscostnul = true;
            }

            // Unlike the weapon loop, the baseline here moves only for priced rows; skipped rows
            // change neither total.
            if (!eqscostnul) {
                weapon_cost += GetSupportEqCost(supportDetail, eqs);
                String cost3 = NumberFormat.getNumberInstance().format(weapon_cost - previous_run_cost);
                result = result + "<br/><b>" + eqs._equipment + ":</b> " + cost3;
                result = result + " , (" + eqs.introduction + " ," + eqs.availability + ")";
                previous_run_cost = weapon_cost;
            }
        }


        // The structural multiplier is shown with its letter, but it is applied only in the sum
        // below.
        result += "<br/>";
        result += "  Unit Structural Cost Multiplier (" + tech_line + ") :" + structural_cost_multi;


        // Only internal, engine (including any supercharger) and armor costs are scaled. Tech D
        // with 10000 + 20000 + 5000 gives 35000 × 1.25 = 43750 before the unscaled parts are
        // added.
        double cost = internal_cost + engine_cost + armor_cost;
        cost *= structural_cost_multi;
        // Every part added from here on is not scaled by the tech multiplier.
        cost += pintle_turret_cost;
        cost += control_components_cost;
        cost += jump_jet_cost;
        cost += heatsinks_cost;
        cost += poweramplifier_cost;
        cost += cargo_cost;
        cost += weapon_cost;


        // Don't include the cost of ammunition for final cost calculation unless the user
        // decides to.
        if (countammocost) {
            cost += ammo_cost;
        } else {
            result = result + "<br/><b>Full load of ammo will cost " +
                    NumberFormat.getNumberInstance().format(ammo_cost) +
                    " C-Bills but it is not calculated into design cost";
        }


        String showcost = NumberFormat.getNumberInstance().format(cost);
        result = result + "<br/><br/><i>Sum of all above:</i>" + showcost;
        result = result + "<br/><b>Multipliers:<br/>";
        double omnicost = 1;

        double cResult;
        // Omni units multiply the whole sum by 1.25 before rounding: 100000 becomes 125000. Other
        // units are only rounded.
        if (supportDetail.isOmni()) {
            result = result + "<br/>  Omni Conversion Cost:1.25";
            omnicost = 1.25;
            cResult = Math.round(cost * omnicost);

        } else {
            cResult = Math.round(cost);
        }

        result = result + "<br/>" + "<br/><b>Total Cost:</b>" + NumberFormat.getNumberInstance().format(cResult);
        // The suggested rating is the merge of every part's rating, and the date is the latest
        // intro year found.
        result = result + "<br/>" + "Suggested Rating, minimum introduction date :" + techbase.getFullRating() + " ," + Integer.toString(introdate);

        // The HTML breakdown travels in the text field of the result, next to the rounded cost,
        // the tech level, the availability and the intro year.
        return new MechCommon.CostResult(result, cResult,techbase.tech_level,techbase.getAvailability_rating(),Integer.toString(introdate));
    }

	/**Location check for equipments wiht rules*/

public String CheckEquipmentLocation(Mechtech_wpn mechtech_wpn, MechStat stat, String old_location, SupportDetail sd,int partuses, int wpnuses) {


    // Returns the location to use, or text starting with "error:" or "warning:". Empty equipment
    // is refused first. Body-only parts and rows with no part uses go to Body, and weapons
    // prohibited in the body are refused there. Many ids then have their own rule and return at
    // once, so the order of these blocks decides which message wins. RetVal starts as the
    // requested location and may already hold an error when a later block returns it.
    String RetVal=old_location;


    // Both use counts at zero means nothing is being mounted.
    if (partuses==0 && wpnuses==0 ) return "error:Cannot mount empty equipment";


    
  // Compares the equipment id (mechtech_eq_id), not the weapon id, against BODY_ONLY_PARTS.
  Boolean isbodyonly =Arrays.asList(BODY_ONLY_PARTS).contains(mechtech_wpn.get_mechtech_eq_id());
	// partuses of 0 also sends the item to Body even when it is not body-only.
	RetVal=(isbodyonly || partuses==0 )?"Body":old_location;
    if (old_location.equals(("Body"))) {
    		// The prohibition is tested only when Body was requested, not when Body was forced
    		// above, and it compares the weapon id with the list built in the constructor.
    		if(BODY_PROHIBITED_EQUIPMENTS.contains(mechtech_wpn.get_id())) RetVal="error:This equipment cannot be mounted to Body location";
	}
      
    //Ground/naval industrial parts on Front, Rear or Turret
	if (mechtech_wpn.get_id()==283 || mechtech_wpn.get_id()==334) {
		// The default answer is the ground-unit error, returned when the configuration is not
		// ground or naval.
		String result="error:Only ground units can mount this equipment";
		// For ground and naval units the mount must be Front, Rear or a Turret location (substring
		// tests, so "Front Left" and "Turret2" also pass).
		if (Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name)) {
			if (!old_location.contains("Front") && !old_location.contains("Rear") && !old_location.contains("Turret")) {
				result="error:Equipment can be mounted only to Front,Rear and Turret locations";
			} else {
				// More than one use in the location is refused; otherwise RetVal stands, unless
				// another exclusive industrial part is already there.
				result=partuses>1?"error:Only one equipment per location enabled":RetVal;
				// The check covers weapons mounted at that location and cargo bays with a door
				// there.
				if (CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,old_location,sd))
					result="error:There is an another industrial part installed into this location";
			}
		}
		return result;
	}

	//Ground/naval industrial part
	if (mechtech_wpn.get_id()==358) {
		// Id 358 needs a ground or naval unit but has no location restriction.
		String result="error:Only ground units can mount this equipment";
		if (Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name)) {
			// This error is kept in RetVal; the next line returns it unless an exclusive
			// industrial part is already present.
			if (partuses>1) RetVal="error:Only one equipment per location enabled";
			result=CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,old_location,sd)
					?"error:There is an another industrial part installed into this location":RetVal;
		}
		return result;
	}

	//Bridgelaying
	if (Arrays.asList(BRIDGELAYERS).contains(mechtech_wpn.get_id())) {
		// Bridgelayers need ground or naval units, and only one may sit in a location.
		if (!Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name)) {
			RetVal="error:Only ground/naval units can mount this equipment";
		} else if (CheckEquipmentExists(BRIDGELAYERS,old_location,sd)) {
			RetVal="error:Only one bridgelayer enabled per location";
		}
		return RetVal;
	}

	//Bulldozer
	if (mechtech_wpn.get_id()==288) {
		// The bulldozer (288) needs a configuration text containing Tracked or Wheeled, and its
		// mount is always Front.
		RetVal="error:Only Tracked and Wheeled supports can install a bulldozer";
		if (sd.get_config().contains("Tracked") || sd.get_config().contains("Wheeled")) {
			// When the use count is fine the answer is "Front" whatever was requested; a
			// conflicting industrial part at the requested location still overrides it.
			RetVal=partuses>1?"error:Only one equipment per location enabled":"Front";
			if (CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,old_location,sd))
				RetVal="error:There is an another industrial part installed into this location";
		}
		return RetVal;
	}

	//Tracked, Wheeled, Hover and WiGE only equipment
	if   (mechtech_wpn.get_id()==289 || mechtech_wpn.get_id()==293 || mechtech_wpn.get_id()==290 || mechtech_wpn.get_id()==322) {
		// These four ids need Tracked, Wheeled, Hover or WiGE in the configuration text and a
		// Front, Rear or Turret location.
		String result="error:Only Tracked,Wheeled,Hover and WiGE units may install this equipment";
		if (sd.get_config().contains("Tracked") || sd.get_config().contains("Wheeled") || sd.get_config().contains("Hover") || sd.get_config().contains("WiGE")) {
			result="error:Equipment can be mounted only to Front,Rear and Turret locations";
			if (old_location.contains("Front") || old_location.contains("Rear") || old_location.contains("Turret")) {
				// Inside an allowed location the only remaining check is the industrial part
				// conflict; the use count is not tested here.
				result=CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,old_location,sd)?"error:There is an another industrial part installed into this location":RetVal;

			}
		}
		return result;
	}


	//Tracked, Wheeled and Naval equipment on Front or Rear
	if   (mechtech_wpn.get_id()==311) {
		String result="error:Only Tracked,Wheeled and Naval units may install this equipment";
		// Id 311 takes the ground and naval list minus Hover and WiGE, and only Front or Rear
		// locations.
		if (Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name)&& !sd.supportconfig.name.contains("Hover")&& !sd.supportconfig.name.contains("WiGE")) {
			result="error:Equipment can be mounted only to Front and Rear locations";
			if (old_location.contains("Front")||old_location.contains("Rear")) {
				result=partuses>1?"error:Only one equipment per location enabled":RetVal;
				if (CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,old_location,sd))
					result="error:There is an another industrial part installed into this location";
			}
		}
		return result;
	}


	//Lift hoists
	if   (mechtech_wpn.get_id()==317 || mechtech_wpn.get_id()==316) {

		// The counts of this hoist id already on the unit are added to partuses. Adding 1 when 4
		// are present gives 5, which is refused.
		for(SupportWeapon sw:sd.getSupport_weapons()) if (mechtech_wpn.get_id()==sw.get_mechtech_wpn_id()) partuses+=sw.get_weaponcnt();
		RetVal=partuses>4?"error:Only 4 lift hoist can be mounted on a support":RetVal;
		// On Airships and winged units the hoist goes to Body. A rotor or external mount check
		// below can still replace that with an error.
		if (sd.supportconfig.name.contains("Airship") || sd.supportconfig.name.contains("Wing")) RetVal="Body";
		// Substring tests, so any location containing these codes is refused.
		if (old_location.contains("Rotor")||old_location.contains("Lf_Pint")||old_location.contains("Rt_Pint")||old_location.contains("Lf_Spon")||old_location.contains("Rt_Spon")) RetVal="error:Hoists cannot be mounted to rotor or sponson/pintle turrets";
		return RetVal;
	}

	//Door
	if   (mechtech_wpn.get_id()==284) {

		// Existing door rows are counted the same way; a total above 6 is refused.
		for(SupportWeapon sw:sd.getSupport_weapons())  if (mechtech_wpn.get_id()==sw.get_mechtech_wpn_id()) partuses+=sw.get_weaponcnt();
		RetVal=partuses>6?"error:Only 7 bay doors are enabled on a support":RetVal;
		if (old_location.contains("Rotor")||old_location.contains("Lf_Pint")||old_location.contains("Rt_Pint")||old_location.contains("Lf_Spon")||old_location.contains("Rt_Spon"))
			RetVal="error:Bay doors cannot be mounted to rotor or pintle/sponson turrets";
		return RetVal;
	}


	//Manipulator
	if   (mechtech_wpn.get_id()==319) {
		// Any existing manipulator row with a count above 1 refuses the new one. The scan covers
		// every weapon row, regardless of location.
		for(SupportWeapon sw:sd.getSupport_weapons())  if (mechtech_wpn.get_id()==sw.get_mechtech_wpn_id() && sw.get_weaponcnt()>1) return "error:Only 2 manipulators are allowed per location";
		// Otherwise the requested location is kept unless it is a rotor, pintle or sponson.
		RetVal=!old_location.contains("Rotor")&&!old_location.contains("Lf_Pint")&&!old_location.contains("Rt_Pint")&&!old_location.contains("Lf_Spon")&&!old_location.contains("Rt_Spon")?RetVal:
			"error:Manipulators cannot be mounted to rotor or pintle/sponson turrets";
		return RetVal;
	}

	//Refueling Drogue (airborne only)
if   (mechtech_wpn.get_id()==331) {

	// Non-airborne configurations get the error first; a rotor location then overrides it with its
	// own error.
	RetVal=!Arrays.asList(AIRBORNE_BASED_CONFIGS).contains(sd.supportconfig.name)?"error:Only airborne units can mount this equipment":RetVal;
	RetVal=old_location.contains("Rotor")?"error:Only Airborne units can use this equipment on any non-rotor location.":RetVal;
	// The warning is given only when no error was set and no liquid (158) or refrigerated (161)
	// bay exists anywhere; passing "" makes CheckEquipmentExists accept a bay in any location.
	if (!RetVal.contains("error") && !CheckEquipmentExists(new Integer[]{158,161},"",sd)) RetVal="warning:Refueling Drogue needs a liquid or refrigerated cargo storage bay.";
	return RetVal;
}

//Ground and naval units only; the remaining checks still apply
if   (mechtech_wpn.get_id()==338 && !Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name)) {
	// The error is only stored, and the code falls through to the later checks, which may return
	// it or replace it.
	RetVal = "error:Only Ground and Naval based units may use this equipment";
}

//Fluid suction system
if   (mechtech_wpn.get_id()==305) {
	// Fluid suction refuses rotor locations and warns when there is no liquid or refrigerated bay
	// anywhere.
	if (old_location.contains("Rotor")) RetVal="error:Rotor location is not enabled";
	if (!RetVal.contains("error") && !CheckEquipmentExists(new Integer[]{158,161},"",sd)) RetVal="warning:Fluid suction system needs a liquid or refrigerated cargo storage bay.";
	return RetVal;
}

//Light fluid suction system
if   (mechtech_wpn.get_id()==307) {
	if (old_location.contains("Rotor")) RetVal="error:Rotor location is not enabled";
	// The light version and the sprayer below accept only a liquid bay (158).
	if (!RetVal.contains("error") && !CheckEquipmentExists(new Integer[]{158},"",sd)) RetVal="warning:Light Fluid Suction System needs a liquid cargo storage tank.";
	return RetVal;
}

//Sprayer
if   (mechtech_wpn.get_id()==340) {
	if (old_location.contains("Rotor")) RetVal="error:Rotor location is not enabled";
	if (!RetVal.contains("error") && !CheckEquipmentExists(new Integer[]{158},"",sd)) RetVal="warning:Sprayer needs a liquid cargo storage tank.";
	return RetVal;
}


	// Id 312 returns whatever RetVal holds at this point, skipping the remaining checks.
	if   (mechtech_wpn.get_id()==312) {
		return RetVal;
	}

//CargoBays
	if( Arrays.asList(CARGO_BAYS_TYPES).contains(mechtech_wpn.get_id())  ) {

		// Cargo bay types may go anywhere except rotor, pintle and sponson mounts.
		RetVal=old_location.contains("Rotor")||old_location.contains("Lf_Pint")||old_location.contains("Rt_Pint")||old_location.contains("Lf_Spon")||old_location.contains("Rt_Spon")?"error:Cargo cannot be mounted to rotor or external mounts":RetVal;
		return RetVal;
	}

	//Dumpers
	if (mechtech_wpn.get_id()==294) {
		// A dumper needs a cargo bay mounted at its location or with a door there. The
		// side-and-end test is returned afterwards and overrides this error when the location is
		// not a side or end.
		RetVal= !CheckEquipmentExists(CARGO_BAYS_TYPES,old_location,sd)?"error:There should be a cargo bay in that locations, where the dumper is mounted (with a door to this location)."
				:RetVal;
		// Locations containing Left, Right, Front or Rear pass; Body or Turret are refused.
		return !old_location.contains("Left")&&!old_location.contains("Right")&&!old_location.contains("Front")&&!old_location.contains("Rear")?
				"error:Dumper should be mounted on Front,Rear or side locations":RetVal;
	}

	//Always mounted to Front
	if (mechtech_wpn.get_id()==542 || mechtech_wpn.get_id()==318) {
		Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name);
		// Ids 542 and 318 always return Front; the configuration test on the line above does not
		// affect the result.
		return "Front";
	}

	//Pintle Weapons
	//Pintle mounts can't handle more than 0.5ton weapons
	if ((old_location.equals("Lf_Pint")||old_location.equals("Rt_Pint")) && stat.mass>.5) {
		// The pintle limit uses the mass from the MechStat: 0.5 tons passes and 0.6 tons is
		// refused.
		return "error:Pintle mounts cannot handle more than 0.5ton weapons";
	}
	/*End of Pintle Weapons.*/

	if  (mechtech_wpn.get_id()==415) return "Body";

	//Docking thrusters
	if  (mechtech_wpn.get_id()==435) {
		// Docking thrusters need a configuration name containing "Naval" and the exact size class
		// "Large".
		return sd.supportconfig.name.contains("Naval")&&sd.supportconfig.sizeclass.equals("Large")?RetVal:"error:Docking Thursters are available only to Large Naval Vessels";
	}
	
	// Id 476 switches to Rear but keeps going, so a later VDC check can still replace the result.
	if (mechtech_wpn.get_id()==476) RetVal="Rear";
	// VDCs are refused above 100 tons and on configurations without Tracked, Wheeled, Hover or
	// WiGE; otherwise they always go to Rear.
	if (Arrays.asList(VDCs).contains(mechtech_wpn.get_id())) {
		// Exactly 100 tons is allowed, since the test is strictly greater.
		if (sd.get_mass()>100) return "error:No unit weighing more than 100 tons may use a VDC.";
		if (!sd.get_config().contains("Tracked") && !sd.get_config().contains("Wheeled") && !sd.get_config().contains("Hover") && !sd.get_config().contains("WiGE") ) return "error:Vehicles with a Wheeled, Tracked, Hover or WiGE motive system may use a VDC";
		return "Rear";
	}
    // Equipment with no special rule gets the requested location, or Body from the earlier
    // body-only step, or the prohibited-in-body error.
    return RetVal;
}


	/**Checks whether any of the given equipments is mounted to (or has a cargo door at) the location*/

	public boolean CheckEquipmentExists(Integer[] equipmentlist, String location, SupportDetail supportDetail) {
		// Weapons count only when mounted at exactly the given location, with a case-sensitive
		// comparison.
		for(SupportWeapon sw:supportDetail.getSupport_weapons()) {
			// A weapon at "Front Left" does not count for "Front"; the string must match exactly.
			if(sw.get_weaponloc().equals(location)&&Arrays.asList(equipmentlist).contains(sw.get_mechtech_wpn_id())) return true;
		}
		// Cargo bays have no single location, so a bay counts when any of its door locations
		// matches, ignoring case. A null or empty location makes any bay of a listed id count.
		for(SupportDetail.SupportCargoBay sw: supportDetail.getSupports_cargobays() ) {
			if (Arrays.asList(equipmentlist).contains(sw._mechtech_wpn_id)){
				// A bay of the right id with no matching door does not count for a named location.
				if (location!=null && location.length() > 0) {
					Iterator<String> doors=sw.cargodoor_location.iterator();
					while (doors.hasNext()) {
						if (doors.next().toLowerCase().equals(location.toLowerCase())) return true;
					}
				} else return true;
			}
		}
		// False when no weapon or bay matched; the list is never empty-checked, since an empty
		// list simply matches nothing.
		return false;
	}

	/**
	 * Returns the plain ammo count unless the weapon has a remark. A remark is split on commas;
	 * each entry longer than three characters is decoded into tons and an ammo code, then into
	 * rounds per ton. Rounds are summed per code in first-seen order. The result is
	 * "total\n(Name:rounds,...)": two 1-ton entries of a 20-rounds-per-ton code give
	 * "40\n(Name:40)".
	 */
	public String getSpecAmmo(SupportWeapon support_weapon) {
			String RetVal=Integer.toString(support_weapon.get_weaponammo());
		// A null or empty remark keeps the stored ammo count as the whole result.
		if (support_weapon.getRemark()!=null && support_weapon.getRemark().length()>0) {
			List<String> codes=new ArrayList<String>();
			List<String> names=new ArrayList<String>();
			List<Integer> ammoweights=new ArrayList<Integer>();
			String rawammo=support_weapon.getRemark();
			String[] spl=rawammo.split(",");
			int sumammo=0;
			for(String val:spl) {
				// Entries of three characters or fewer are skipped, including empty ones left by
				// trailing commas.
				if (val.length() > 3) {
					// getAmmoTypeCode returns a Pair whose first value is the tons and whose
					// second value is the code passed to getAmmospecToCode.
					Pair<Integer,String> loadvalue =getAmmoTypeCode(val);
					MechCommon.AmmoSpec ammoSpec=getAmmospecToCode(loadvalue.second);
					// The total is cast to int after each entry, so fractions are dropped entry by
					// entry rather than once at the end.
					sumammo=(int)(sumammo+ammoSpec.rounds_per_ton*loadvalue.first);
					// The first entry of a code adds a new name and round count; later entries of
					// the same code add to that count, floored again.
					if (!codes.contains(ammoSpec.code)) {
						codes.add(ammoSpec.code);
						ammoweights.add((int)Math.floor(loadvalue.first*ammoSpec.rounds_per_ton));
						names.add(ammoSpec.name);
					} else {
						int index=codes.indexOf(ammoSpec.code);
						if (index>-1) {
							int actweight=ammoweights.get(index);
							ammoweights.set(index,(int)Math.floor(actweight+loadvalue.first*ammoSpec.rounds_per_ton));
						}

					}


				}
			}
			// The summed rounds replace the stored ammo count in the result.
			RetVal=Integer.toString(sumammo);
			String rawdesc="";
			// Builds ",Name:rounds" pieces; the leading comma is dropped on the next line.
			for (int u=0;u<codes.size();u++) rawdesc=rawdesc+","+names.get(u)+":"+Integer.toString(ammoweights.get(u));
			rawdesc=rawdesc.length()>0?rawdesc.substring(1):rawdesc;
			// A newline separates the total from the breakdown, and the breakdown is wrapped in
			// parentheses.
			RetVal=RetVal+"\n(" + rawdesc+")";
		}
			return RetVal;
	}





  /**
   * Reads one year from a "/"-separated availability string. "NA" and "ES" give 2100, "PS" gives
   * 1950, and other parts keep only digits and dots and are parsed. Variant 0 returns the first
   * year when positive; variant 1 returns the second when positive. "2470/3050" gives 2470 for
   * variant 0 and 3050 for variant 1. A single-part string gives 0 for variant 1, and null, any
   * other variant, or an unreadable part gives 0.
   */
  public static int getAvailable(String availablestr, int variant){
	  int RetVal=0;
	  Integer def=0;
	  if(availablestr!=null) {
		  // Up to four parts are held, filled in order; parts that are not given stay 0.
		  String[] spl = availablestr.split("/");
		  Integer[] rawYears = new Integer[]{def, def, def, def};
		  int index = 0;
		  for (String value:spl) {
			  // These tests look for substrings, so the later tests override the earlier: a part
			  // containing both "NA" and "PS" gives 1950.
			  int tmpval = value.contains("NA") ? 2100 : 0;
			  tmpval = value.contains("ES") ? 2100 : tmpval;
			  tmpval = value.contains("PS") ? 1950 : tmpval;
			  if (tmpval == 0) {
				  try {
					  // Digits and dots only: "3050 (est)" gives 3050, while "3050.5" fails
					  // parseInt and gives 0.
					  tmpval = Integer.parseInt(value.replaceAll("[^\\d.]", ""));
				  } catch (Exception e) {
					  tmpval = 0;
				  }
			  }
			  rawYears[index] = tmpval;

			  index += 1;
		  }
		  // A zero or negative first year leaves the result at 0.
		  if (variant == 0) RetVal = rawYears[0] > 0 ? rawYears[0] : RetVal;
		  // RetVal is 0 here, so any positive second year is returned.
		  if (variant == 1) RetVal = rawYears[1] > RetVal ? rawYears[1] : RetVal;

	  }

        return RetVal;
  }

  /**
   * Returns the later of the current year and the year read from the string. CalculateCost passes
   * a tech base as the variant, so tech base 0 reads the first year, 1 the second, and any other
   * value yields 0 and keeps sysdate. "3050" with sysdate 2470 and variant 0 gives 3050.
   */
  public int CheckIntroDate(String deftype,int sysdate, int introvariance){
        int temp = getAvailable(deftype,introvariance);
        return temp>sysdate ? temp : sysdate;
  }



  /**
   * Returns the first template of that configuration name whose inclusive band holds the value, or
   * null. An Airship of 500.2 tons falls between band A (up to 500.0) and band B (from 500.5) and
   * gets null.
   */
  public SupportTemplate getSupportTemplate(double curMinR, String type) {
			SupportTemplate RetVal=null;
			for(SupportTemplate ms:supporttemplates) {
				// The type must equal the template name exactly, so only "Airship" and "Naval
				// Vessel" can match.
				if (type.equals(ms.name) && curMinR >= ms.range_min && curMinR <= ms.range_max) {
					RetVal=ms;
					break;
				}
			}
			return RetVal;
	  }


	/**
	 * Lists the chassis mods allowed for a rating letter, a tonnage and a configuration. The
	 * rating's first letter must not come before the mod's minimum, the numcode must not be
	 * barred, and the tons must not exceed the mod's limit. A 10-ton Tracked unit at rating B
	 * loses Bicycle and Monocycle (limit 5), and Omni with minimum E needs rating E or later.
	 */
	public List<ChassisMods> getChassisMods(java.lang.String rating, double maxtons,SupportConfig supportConfig){
        List<ChassisMods> curcm=new ArrayList<>();

		for (ChassisMods ms : chassismods) {
			// Char comparison: 'X' sorts after 'F', so a rating starting with X passes every
			// letter test.
			if (rating.charAt(0)>=ms.mintechrating.charAt(0) && !ms.notavailable.contains(supportConfig.numcode)
					&& maxtons<=ms.tonnagelimit) {
                curcm.add(ms);
			} 
		}
		return curcm;
	}

	/**
	 * Lists the tech letters from the configuration's minimum upwards, leaving out X. Wheeled
	 * ("A/...") gets A to F; Hover ("C/...") gets C, D, E and F.
	 */
	public List<String> getTechRatings(SupportConfig supportConfig) {
		List<String> RetVal=new ArrayList<String>();
		for (String val:ratingletters) {
			// X is left out explicitly, because as a char it sorts after every other letter.
			if (val.charAt(0)>=supportConfig.mintechrating.charAt(0) && !val.equals("X") ) RetVal.add(val);
		}
		return RetVal;
	}

	/**
	 * Lists the letters at or after one availability letter of the configuration's rating string,
	 * read at position ratinglevel × 2. For Hover "C/A-B-A", level 2 reads 'B' and returns B to F
	 * plus X. X is not left out here.
	 */
	public List<String> getAvailRatings(SupportConfig supportConfig,int ratinglevel) {
		List<String> RetVal=new ArrayList<String>();
		for (String val:ratingletters) {
			// Level 0 reads the tech letter at position 0. A level above 3 reads past the end of a
			// seven-character rating string.
			if (val.charAt(0)>=supportConfig.mintechrating.charAt( (ratinglevel*2) )) RetVal.add(val);
		}
		return RetVal;
	}

	/**
	 * Looks up the fuel weight for the rating letter, size class and configuration name, or 0 when
	 * no row matches. Airships, and Fixed Wing units with a Prop mod, then adjust by engine.
	 * Steam, i.c.e., battery and fuel cell engines keep 75% rounded up; solar, fission and fusion
	 * use 0. A Medium Airship at C with i.c.e. goes from 25 to ceil(18.75) = 19.
	 */
	public double getFuelPointsWeight(SupportConfig sc,String enginetype,String techrating, List<ChassisMods> chassismods) {
	double		RetVal=0;
		boolean hasProp=false;
		// Only an exact "Prop" name counts here, unlike the substring test in getEnginetypes.
		for(ChassisMods cm :chassismods) if (cm.name.equals("Prop")) hasProp=true;

		// techrating must be a single letter to equal the table's letter keys.
		for(SupportFuel sf:supportfuels){
				if (sf.tech_rating.equals(techrating) && sf.sizeclass.equals(sc.sizeclass) && sf.unittype.equals(sc.name)) {
					RetVal=sf.fuel_weight;
					break;
				}
		}
		
		// The engine tests are substring tests on the engine name, so "electric (battery)" matches
		// "battery".
		if (sc.name.equals("Airship")) {
			if ( enginetype.contains("steam")|| enginetype.contains("i.c.e.")||  enginetype.contains("battery") || enginetype.contains("fuel cell") ) {
				RetVal=Math.ceil(RetVal*0.75);
			}
			if ( enginetype.contains("solar")|| enginetype.contains("fission") ||  enginetype.contains("fusion")  ) {
				RetVal=0;
			}
		}
		// Fixed Wing units without a Prop mod keep the table value unchanged.
		if (sc.name.equals("Fixed Wing") && hasProp) {
			if ( enginetype.contains("steam") || enginetype.contains("i.c.e.") || enginetype.contains("battery") || enginetype.contains("fuel cell") ) {
				RetVal=Math.ceil(RetVal*0.75);
			}
			if ( enginetype.contains("solar") || enginetype.contains("fission")  || enginetype.contains("fusion") ) {
				RetVal=0;
			}
		}
		return RetVal;
	}

	/**
	 * 0.005 for names containing "fusion", 0.043 for every other engine.
	 */
	public double getBurnDaysforSats(String enginetype){
		return (enginetype.contains("fusion")?0.005D:0.043D);
	}

    /**
     * Result of getSupportArmorMaxPoints: the maximum armor points, six facing labels with "" for
     * unused slots, and whether turret armor is allowed.
     */
    public static class SupportArmorLimits implements Serializable {

        private static final long serialVersionUID = 1L;
        public int maxarmorpoints;
        public String[] facings;
        public boolean turret_enabled;

        public SupportArmorLimits(final int maxarmorpoints, final String[] facings, final boolean turret_enabled) {
            this.maxarmorpoints = maxarmorpoints;
            this.facings = facings;
            this.turret_enabled = turret_enabled;
        }
    }

    /**
     * Minimum base crew, decided in this order: 0 for an "N/A" engine when isNotavailible is set,
     * 0 for Satellites, 1 for any Small unit, 4 for Medium Naval Vessels and Airships, 3 for other
     * Medium... Large configurations, 2 for other Medium ones. Large Naval Vessels and Airships
     * get 3 plus an extra per 5000 or 500 tons: an 800-ton Airship gets 3 + ceil(1.6) = 5, and a
     * 12000-ton vessel gets 3 + 3 = 6.
     */
    public static int getBaseCrewMin(final SupportConfig selectedSupportconfig, final double tons, final boolean isNotavailible, final SupportEngines i_selectedSupportengine) {
        // The engine test comes first, so a trailer-style unit with no engine needs no crew even
        // when it is Large.
        if (i_selectedSupportengine.name.contains("N/A") && isNotavailible) {
            return 0;//N/A
        } else if (selectedSupportconfig.name.contains("Satellite")) {
            return 0;
        } else if (selectedSupportconfig.sizeclass.equals("Small")) {
            return 1;
        } else if (selectedSupportconfig.name.contains("Naval Vessel") || selectedSupportconfig.name.contains("Airship")) {
            if (selectedSupportconfig.sizeclass.equals("Medium")) {
                return 4;
            } else {
                // Airships add one crew per started 500 tons and naval vessels one per started
                // 5000 tons.
                final double calculated_extra_crew_val = selectedSupportconfig.name.contains("Airship") ? Math.ceil(tons / 500d) : Math.ceil(tons / 5000d);
                return (int) (3 + calculated_extra_crew_val);
            }
        } else if (selectedSupportconfig.sizeclass.equals("Large")) {
            return 3;
        } else if (selectedSupportconfig.sizeclass.equals("Medium")) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Personnel needed for a transport bay by referenceid. Id 347 needs 1 when its name contains
     * "1 trooper" and 6 otherwise. Infantry bays need fewer with techbase 1 (25, 20, 5) than with
     * other tech bases (28, 21, 7). Unknown ids need 0.
     */
    public static int getTransportBayPersonnel(final int referenceId, final int techbase, final String name) {
        switch (referenceId) {
            // The Battle Armor Bays share id 347, so the name tells the one-trooper bay apart.
            case 347:
                if (name.contains("1 trooper")) {
                    return 1;
                } else {
                    return 6;
                }
            case 348:
            case 349:
                return 2;
            case 350:
                return 6;
            case 351:
            case 352:
                return 5;
            case 353:
                return 8;
            case 354:
                return 15;
            // Foot and motorized infantry bays share the same figures.
            case 209:
            case 210:
                if (techbase == 1) {
                    return 25;
                } else {
                    return 28;
                }
            case 211:
                if (techbase == 1) {
                    return 20;
                } else {
                    return 21;
                }
            case 212:
                if (techbase == 1) {
                    return 5;
                } else {
                    return 7;
                }
        }
        return 0;
    }

    /**
     * Returns at once on a case-insensitive exact name match. Otherwise each row scores 10 when
     * its name contains the text and 5 when its accommodation id equals wpn_id, and the first
     * highest score wins. "Passengers" with 327 picks "2nd Class Passengers" (15) over "1st Class
     * Passengers" (10). With no score at all, the first row, "Officers", is returned.
     */
    public SupportCommon.SupportCrewType getSupportCrewType(final String crewtype, final int wpn_id) {
        int mcs = 0, currentMax = 0;
        for (int i = 0; i < supportcrewtypes.size(); i++) {
            // An exact name match returns immediately, even when a later row would score higher.
            if (crewtype.equalsIgnoreCase(supportcrewtypes.get(i).crewname)) {
                return supportcrewtypes.get(i);
            }
            int currentMatchScore = 0;
            // Containment is tested case-insensitively, so "crew" also matches "Marine Battle
            // Armor..."? No: only names that contain the full text, such as "Crew" within "Crew".
            if (supportcrewtypes.get(i).crewname.toLowerCase().contains(crewtype.toLowerCase())) {
                currentMatchScore += 10;
            }
            if (supportcrewtypes.get(i).mechtech_wpn_id == wpn_id) {
                currentMatchScore += 5;
            }
            // Strictly greater, so on equal scores the earlier row is kept.
            if (currentMatchScore > currentMax) {
                mcs = i;
                currentMax = currentMatchScore;
            }
        }
        // mcs starts at 0, so the first row is the fallback.
        return supportcrewtypes.get(mcs);
    }

    /**
     * Only crew types with manualadd set are offered, which leaves out "Bay Personnel" and
     * "Automation and Maintenance".
     */
    public List<String> getSupportCrewTypes() {
        final List<String> crewtypes = new ArrayList<>();
        for (final SupportCrewType supportcrewtype : supportcrewtypes) {
            if (supportcrewtype.manualadd) {
                crewtypes.add(supportcrewtype.crewname);
            }
        }
        return crewtypes;
    }

    /**
     * Every accommodation name, in table order.
     */
    public List<String> getSupportCrewAccomodations() {
        final List<String> accomodations = new ArrayList<>();
        for (final SupportCrewAccomodation supportcrewaccomodation : supportcrewaccomodations) {
            accomodations.add(supportcrewaccomodation.accomodation);
        }
        return accomodations;
    }

    /**
     * Exact, case-sensitive name match; null when not found, unlike the scoring overload above.
     */
    public SupportCrewType getSupportCrewType(final String crewtype) {
        for (int i = 0; i < supportcrewtypes.size(); i++) {
            if (supportcrewtypes.get(i).crewname.equals(crewtype)) {
                return supportcrewtypes.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first accommodation with the given id; the tons argument is not read. Several
     * crew types share ids 326 to 329, but each accommodation id appears only once in the table.
     */
    public SupportCrewAccomodation getSupportAccomodation(final int wpn_id, final double tons) {
        for (int i = 0; i < supportcrewaccomodations.size(); i++) {
            if (supportcrewaccomodations.get(i).mechtech_wpn_id == wpn_id) {
                return supportcrewaccomodations.get(i);
            }
        }
        return null;
    }

    public SupportCrewAccomodation getSupportAccomodation(final String accomodation) {
        for (int i = 0; i < supportcrewaccomodations.size(); i++) {
            if (supportcrewaccomodations.get(i).accomodation == accomodation) {
                return supportcrewaccomodations.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the engine's fuel types. With ICE_FLAG set and the "i.c.e." engine, only fuels
     * containing "petrochem" are kept, which leaves just "petrochemical". Other engines, or a
     * false flag, get the full list.
     */
    public List<String> getFueltype(final SupportEngines i_selectedSupportengine, final boolean ICE_FLAG) {
        final List<String> fueltypes = new ArrayList<>();
        for (final String element : i_selectedSupportengine.fueltype) {
            // The three-part condition keeps a fuel when the flag is off, the engine is not
            // "i.c.e.", or the fuel is petrochemical.
            if (!ICE_FLAG || !i_selectedSupportengine.name.equals("i.c.e.") || element.contains("petrochem")) {
                fueltypes.add(element);
            }
        }
        return fueltypes;
    }

    /**
     * Maximum armor points, facing labels and turret permission per configuration, with points
     * rounded down. Satellite, Fixed Wing and VTOL are tested first, whatever their size. A Medium
     * Tracked unit of 20 tons gets floor(20 × 2 + 4) = 44. A Large Naval Vessel of 10000 tons gets
     * floor(500 + 89) = 589. A name with no rule gets 0 points, no facings and no turret.
     */
    public static SupportArmorLimits getSupportArmorMaxPoints(final SupportConfig selectedSupportconfig, final double tons) {
        // Satellites and Fixed Wing units get aero labels and no turret armor.
        if (selectedSupportconfig.name.contains("Satellite")) {
            return new SupportArmorLimits((int) Math.floor(tons * 0.5d + 4), new String[]{"Nose", "Left", "Right", "Aft", "", ""}, false);
        } else if (selectedSupportconfig.name.contains("Fixed Wing")) {
            return new SupportArmorLimits((int) Math.floor(tons * 1 + 4), new String[]{"Nose", "Left Wing", "Right Wing", "Aft", "", ""}, false);
        } else if (selectedSupportconfig.name.contains("VTOL")) {
            return new SupportArmorLimits((int) Math.floor(tons * 1 + 4), new String[]{"Front", "Left", "Right", "Rear", "", ""}, true);
        } else if (selectedSupportconfig.sizeclass.contains("Large")) {
            if (selectedSupportconfig.name.contains("WiGE")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.5d + 4), new String[]{"Front", "Front Left", "Front Right", "Rear", "Rear Left", "Rear Right"}, true);
            } else if (selectedSupportconfig.name.contains("Hover")) {
                return new SupportArmorLimits((int) Math.floor(tons * 1 + 4), new String[]{"Front", "Front Left", "Front Right", "Rear", "Rear Left", "Rear Right"}, true);
            } else if (selectedSupportconfig.name.contains("Tracked") || selectedSupportconfig.name.contains("Wheeled")) {
                return new SupportArmorLimits((int) Math.floor(tons * 2 + 4), new String[]{"Front", "Front Left", "Front Right", "Rear", "Rear Left", "Rear Right"}, true);
            } else if (selectedSupportconfig.name.contains("Naval")) {
                // Large Naval Vessels and Airships share the 0.05 × tons + 89 formula, so a
                // 2000-ton ship gets 189 points.
                return new SupportArmorLimits((int) Math.floor(tons * 0.05d + 89), new String[]{"Front", "Front Left", "Front Right", "Rear", "Rear Left", "Rear Right"}, true);
            } else if (selectedSupportconfig.name.contains("Airship")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.05d + 89), new String[]{"Nose", "Left", "Right", "Aft", "", ""}, false);
            } else if (selectedSupportconfig.name.contains("Rail")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.5d + 4), new String[]{"Nose", "Fore-Left", "Fore-Right", "Aft", "Aft-Left", "Aft-Right"}, true);
            }
        } else {
            // Small and Medium units use four facings and blank the last two labels.
            if (selectedSupportconfig.name.contains("WiGE")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.5d + 4), new String[]{"Front", "Left", "Right", "Rear", "", ""}, true);
            } else if (selectedSupportconfig.name.contains("Hover")) {
                return new SupportArmorLimits((int) Math.floor(tons * 1 + 4), new String[]{"Front", "Left", "Right", "Rear", "", ""}, true);
            } else if (selectedSupportconfig.name.contains("Tracked") || selectedSupportconfig.name.contains("Wheeled")) {
                return new SupportArmorLimits((int) Math.floor(tons * 2 + 4), new String[]{"Front", "Left", "Right", "Rear", "", ""}, true);
            } else if (selectedSupportconfig.name.contains("Naval")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.334d + 4), new String[]{"Front", "Left", "Right", "Rear", "", ""}, true);
            } else if (selectedSupportconfig.name.contains("Airship")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.334d + 4), new String[]{"Nose", "Left", "Right", "Aft", "", ""}, false);
            } else if (selectedSupportconfig.name.contains("Rail")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.5d + 4), new String[]{"Nose", "Left", "Right", "Aft", "", ""}, true);
            }
        }
        // Reached for a Large configuration that matches none of the names above.
        return new SupportArmorLimits(0, new String[]{}, false);
    }

    /**
     * Lists the cargo bays allowed for a tech base, rules level, configuration and tonnage. A bay
     * needs a matching tech base (2 on either side matches anything) and a rules level within the
     * limit. Its not_available_to must not hold the numcode. "Compartment" bays are refused on
     * Airships and Naval Vessels above 300 tons, and Flight Deck and Helipad need a Large Naval
     * configuration.
     */
    public List<SupportComponent> getCargoBays(final int techbase, final int ruleslevel, final SupportConfig i_selectedSupportconfig, final double tons) {
        final List<SupportComponent> cargobays_list = new ArrayList<>();
        for (final SupportComponent element : cargobays) {
            // Either side having techbase 2 accepts the pair.
            if (!(element.techbase == techbase || element.techbase == 2 || techbase == 2)) {
                continue;
            }
            if (!(element.ruleslevel <= ruleslevel)) {
                continue;
            }
            // Bays whose name has no "Compartment" are always valid here. Compartments are refused
            // only above 300 tons, so a 300-ton Airship still gets them.
            final boolean is_valid_compartments = !element.name.contains("Compartment")
                    || (!(i_selectedSupportconfig.name.contains("Airship") && tons > 300))
                    && (!(i_selectedSupportconfig.name.contains("Naval Vessel") && tons > 300));
            // The array is wrapped on each call, so Arrays.asList(...).contains compares Integer
            // values with equals.
            boolean unavailable = java.util.Arrays.asList(element.not_available_to).contains(i_selectedSupportconfig.numcode)
                    || !is_valid_compartments;
            // these bays are only offered on large naval vessels
            if ((element.referenceid == 443 || element.referenceid == 444)
                    && !(i_selectedSupportconfig.sizeclass.equals("Large") && i_selectedSupportconfig.name.contains("Naval"))) {
                // Applies the Large Naval rule on top of the unit code list, which already
                // excludes every configuration but Naval Vessels for these two ids.
                unavailable = true;
            }
            if (unavailable) {
                continue;
            }
            cargobays_list.add(element);
        }
        return cargobays_list;
    }

    /**
     * Trims the code and returns the first bay with that exact code, or "". Codes shared by two
     * bays resolve to the first one.
     */
    public String CargoBayToName(final String code) {
        final String search_code = code.trim();
        for (final SupportComponent cargobay : cargobays) {
            if (cargobay.code.equals(search_code)) {
                return cargobay.name;
            }
        }
        return "";
    }

    /**
     * Reverse lookup by exact trimmed name; "" when not found.
     */
    public String CargoBayToCode(final String name) {
        final String search_name = name.trim();
        for (final SupportComponent cargobay : cargobays) {
            if (cargobay.name.equals(search_name)) {
                return cargobay.code;
            }
        }
        return "";
    }

    /**
     * Returns the index of the last bay whose code appears inside the given text, or 0 when none
     * does. Because a later match replaces an earlier one, the text "Cargo (Liquid)" resolves to
     * the liquid bay even though the shorter code "Cargo" also matches.
     */
    public int getCargoBay(final String name) {
        int idb = 0;
        for (int i = 0; i < cargobays.size(); i++) {
            // A containment test, so the text may carry extra words around the code.
            if (name.contains(cargobays.get(i).code)) {
                idb = i;
            }
        }
        return idb;
    }

    /**
     * Exact name match against the bay table; null when not found.
     */
    public SupportComponent getCargoBayComponent(final String selectedSupportcargobay_name) {
        for (final SupportComponent supportcomponent : cargobays) {
            if (selectedSupportcargobay_name.equals(supportcomponent.name)) {
                return supportcomponent;
            }
        }
        return null;
    }

    /**
     * Finds a bay by referenceid and tech base, preferring the row whose mass equals tons divided
     * by count. Id 347 with 20 tons in 2 units asks for 10.0 each and returns the first 10.0-ton
     * Battle Armor Bay with a matching tech base. If no mass matches, the first row with the id
     * and tech base is returned, or null.
     */
    public SupportComponent getCargoBayComponent(final int referenceid, final int techbase, final double tons, final double numberof) {
        // A count of 0 divides to Infinity, which matches no mass, so the fallback loop decides.
        double tonspernumbersof = tons / numberof;
        for (final SupportComponent supportcomponent : cargobays) {
            if (supportcomponent.referenceid == referenceid && (techbase == supportcomponent.techbase || techbase == 2 || supportcomponent.techbase == 2)) {
                // Exact double equality, so the per-unit mass must come out exactly equal to the
                // table value.
                if (supportcomponent.mass == tonspernumbersof) {
                    return supportcomponent;
                }
            }
        }
        // Second pass: ignore mass and take the first row with the id and tech base.
        for (final SupportComponent supportcomponent : cargobays) {
            if (supportcomponent.referenceid == referenceid && (techbase == supportcomponent.techbase || techbase == 2 || supportcomponent.techbase == 2)) {
                return supportcomponent;
            }
        }
        return null;
    }

    /**
     * Returns 1 when the row is measured in number of items and 0 when it is measured in tons.
     * Names containing "Cargo" (other than "Cargo Container") and names containing "Repair" count
     * items. "Cargo Bay (Liquid)" gives 1 and "Cargo Container" gives 0.
     */
    public static int getCargoBayRowtype(String cargobayname) {
        int tons_or_numberof = 0; //tons
        // "Container" is tested explicitly because "Cargo Container" also contains "Cargo".
        if ((cargobayname.contains("Cargo") && !cargobayname.contains("Container")) || cargobayname.contains("Repair")) {
            tons_or_numberof = 1; //numberof
        }

        return tons_or_numberof;
    }

    /**
     * Mass for a number of bay units. MASH Equipment (320) takes 3.5 tons plus 1 per extra unit,
     * so 3 units weigh 5.5. Cargo bay types and the External Stores Hardpoint (303) use the exact
     * product. Other bays round the product with the support rounding. A null component returns
     * the number itself.
     */
    public static double getCargoBayMass(SupportComponent supportcomponent, double number, boolean smallsize, boolean fractional) {
        if (supportcomponent != null) {
            // The MASH formula ignores the table mass of 3.5 except as its fixed start.
            if (supportcomponent.referenceid == 320) {
                return 3.5 + 1.0 * (number - 1);
            } else {
                double mass = supportcomponent.mass;
                // These types keep fractional masses such as 1.0989 × 10 = 10.989 unrounded.
                if (Arrays.asList(CARGO_BAYS_TYPES).contains(supportcomponent.referenceid) || supportcomponent.referenceid == 303) {
                    return mass * number;
                } else {
                    // smallsize rounds to the kilogram; otherwise the MechCommon half-ton rules
                    // apply.
                    return RoundToHalfUp(mass * number, smallsize, fractional);
                }
            }
        } else {
            // With no component the number is taken to already be tons.
            return number;
        }
    }

    /**
     * Capacity is the tonnage divided by the bay's per-unit mass, rounded to the kilogram. 10 tons
     * of Cargo Bay (Liquid) at 1.0989 gives about 9.1. With no component, the tonnage is returned.
     */
    public static double getCargoBayCapacity(SupportComponent supportcomponent, double tonnage) {
        if (supportcomponent != null) {
            // A bay with mass 0 would divide to Infinity, but every row in the table has a
            // positive mass.
            return RoundToKilo(tonnage / supportcomponent.mass);
        } else {
            return tonnage;
        }
    }

    public static double RoundToHalfUp(double number, boolean smallsize, boolean fractional) {
        // Small size rounds to the kilo instead of the MechCommon half-ton rules. The
        // tenth-up variant below also falls back to kilo rounding.
        if (smallsize) {
            return RoundToKiloUp(number);
        } else {
            return MechCommon.RoundToHalfUp(number, fractional);
        }
    }

    /**
     * Same split as RoundToHalfUp: smallsize rounds to the kilogram, otherwise the MechCommon
     * half-ton rounding applies.
     */
    public static double RoundToHalf(double number, boolean smallsize, boolean fractional) {
        if (smallsize) {
            return RoundToKilo(number);
        } else {
            return MechCommon.RoundToHalf(number, fractional);
        }
    }

    /**
     * Same split again, for the tenth-up rounding.
     */
    public static double RoundToTenthUp(double number, boolean smallsize, boolean fractional) {
        if (smallsize) {
            return RoundToKiloUp(number);
        } else {
            return MechCommon.RoundToTenthUp(number, fractional);
        }
    }

    // returns true when the equipment may be mounted on the given configuration
    public static boolean IsConfigSpecificWeapon(Mechtech_wpn test, SupportConfig basesupportchassis, double tons, boolean isnaval) {
        // Each assignment below either sets exception to true or keeps the previous value, so any
        // one failed rule rejects the equipment. Only the first line assigns its result directly,
        // because nothing has been set before it. Example: id 331 on a Tracked unit hits the
        // airborne-only rule, so the method returns false.
        boolean exception = false;
        // Id 316 needs a configuration name containing "Airship".
        exception = test._id == 316 && !basesupportchassis.name.contains("Airship");
        // Exact name lists are used here, so the configuration's table name must appear in the
        // paired list.
        exception = Arrays.asList(GROUND_AND_NAVAL_ONLY_EQUIPMENT).contains(test._id) && !Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(basesupportchassis.name) ? true : exception;
        exception = Arrays.asList(GROUND_ONLY_EQUIPMENT).contains(test._id) && !Arrays.asList(GROUND_BASED_CONFIGS).contains(basesupportchassis.name) ? true : exception;
        exception = Arrays.asList(AIRBORNE_ONLY_EQUIPMENT).contains(test._id) && !Arrays.asList(AIRBORNE_BASED_CONFIGS).contains(basesupportchassis.name) ? true : exception;

        // The bulldozer (288) needs Tracked or Wheeled in the name, matching the location rule in
        // CheckEquipmentLocation.
        exception = test._id == 288 && !basesupportchassis.name.contains("Tracked") && !basesupportchassis.name.contains("Wheeled") ? true : exception;
        exception = test._id == 312 && basesupportchassis.name.contains("Wing") ? true : exception;
        exception = (test._id == 542 || test._id == 542) && Arrays.asList(GROUND_BASED_CONFIGS).contains(basesupportchassis.name) ? true : exception;
        exception = test._id == 300 && !Arrays.asList(AIRBORNE_BASED_CONFIGS).contains(basesupportchassis.name) ? true : exception;
        exception = test._id == 303 && !basesupportchassis.name.contains("Wing") ? true : exception;
        // Pod ids from APODS or BPODS are allowed only on ground configurations and VTOLs.
        exception = (Arrays.asList(APODS).contains(test._id) || Arrays.asList(BPODS).contains(test._id)) && !Arrays.asList(GROUND_BASED_CONFIGS).contains(basesupportchassis.name) && !basesupportchassis.name.contains("VTOL") ? true : exception;
        exception = test._id == 435 && !(basesupportchassis.name.contains("Naval") && basesupportchassis.sizeclass.equals("Large")) ? true : exception;
        exception = test._id == 476 && !basesupportchassis.name.contains("Satellite") ? true : exception;
        exception = test._id == 490 && basesupportchassis.name.contains("Satellite") ? true : exception;
        exception = test._id == 491 && !basesupportchassis.name.contains("Satellite") ? true : exception;


        // The result is inverted: true means no rule rejected the equipment.
        return !exception;
    }

    /**
     * Chooses the BV2 path. Aerospace units first get their utype set from the configuration
     * numcode and then use the aerospace calculation; other units use the vehicle calculation.
     */
    public BVResult calcBV2(DatabaseHandler dbHandler, SupportDetail test) {
        if (test.isAerospace_unit()) {
            // The detail is changed here, before the aerospace calculation runs.
            test.set_utype(test.supportconfig.numcode);
            return calcBV2_aero(dbHandler, test);
        } else {
            return calcBV2_vehicle(dbHandler, test);
        }
    }

    /**
     * Same choice for BV1, including setting the utype on aerospace units.
     */
    public BVResult calcBV1(DatabaseHandler dbHandler, SupportDetail test) {
        if (test.isAerospace_unit()) {
            test.set_utype(test.supportconfig.numcode);
            return calcBV1_aero(dbHandler, test);
        } else {
            return calcBV1_vehicle(dbHandler, test);
        }
    }

    /**
     * BV2 for ground and naval support vehicles. Defensive BV is armor × 2.5 × the armor factor,
     * plus internal × 1.5 × the structure factor, plus defensive equipment and capped ammo,
     * adjusted for HarJel and armored components, times the configuration and chassis factor and
     * the movement factor. Offensive BV sums the weapon BV (front/rear halving, capped ammo),
     * machine gun arrays, mast and half the mass, times the speed factor. The sum goes through the
     * cockpit modifiers and is rounded. Each weapon row's bv2, basebv2 and ammo_bv2 are
     * overwritten along the way.
     */
    public BVResult calcBV2_vehicle(final DatabaseHandler myDB, SupportDetail md)
    {
        // The BV constant tables are loaded from the database the first time they are needed.
        if (armor_type_modifier == null)
            SetBVConstants(myDB);

        String breakdown = "<br/><h3>BATTLE VALUE 2 CALCULATION FOR " + md._name + " " + md._varnt + "</h3><br/><hr/>";
        HashMap<String, Double> patchworkarmor = new HashMap<String, Double>();
        // Patchwork armor is detected from the armor type name and later weighted per location.
        boolean pw = md.get_armor_type().contains("Patchwork");

        breakdown += "<br/>Configuration:" + md.get_config();
        boolean vsd = md.isVoidsignaturedevice();
        boolean nsd = md.isNullsignaturedevice();
        boolean lps = md.isLPS();
        boolean blueshield = md.isBlueshield();
        boolean drone = md.get_cockpits().contains("Drone");
        boolean srcs = md.get_cockpits().contains("SRCS");

        double defbv = 0.0;

        double dAmmo = 0;
        HashMap<Integer, Double> DefBV = new HashMap<Integer, Double>();
        HashMap<Integer, String> DefName = new HashMap<Integer, String>();
        HashMap<Integer, Double> dbvams = new HashMap<Integer, Double>();

        int mgarray = 0;
        double mgbv = 0.0;
        int armoredcomps = 0;
        int hrseq = 0;
        boolean harjel2 = false;
        boolean harjel3 = false;
        int modularam1 = 0;
        // First pass: collects flags and running sums (drones, armored components, machine guns,
        // modular armor, defensive equipment, HarJel) before any BV is computed.
        for (SupportWeapon pwr :  md.getSupport_weapons()) {

            if (pwr._weaponname.contains("Drone (Remote")) drone = true;
            // The component count is the mass × 2, minus one when the remark mentions the cockpit.
            // The compound assignment narrows the double to int, so a 0.5-ton entry adds 1.
            if (pwr._weaponname.contains("Armored Comp")) {
                armoredcomps += pwr._weaponmass * 2;
                if (pwr.remark.contains("cockpit"))
                    armoredcomps--;
            }
            int wid = pwr._mechtech_wpn_id;
            // Machine gun BV is summed for the array bonus; it counts only when an array is also
            // present.
            if (pwr._weaponname.contains("Machine Gun")) {
                mgbv += (pwr._weaponcnt * ResolveWeaponBV(myDB, md, pwr, "bv2"));
            }
            if (pwr._weaponname.contains("Machine Gun Array") || pwr._weaponname.contains("MG Array"))
                mgarray = 1;

            // Each unit of id 368 later adds 10 armor points.
            if (pwr._mechtech_wpn_id == 368)
                modularam1 += pwr._weaponcnt;

            // Defensive equipment BV is added directly, and the BV and ammo are also kept per id
            // so the ammo can be capped at the equipment's BV later.
            if (defensive_equipments.contains(pwr._mechtech_wpn_id)) {
                int amount = pwr._weaponcnt;
                String name = pwr._weaponname;
                breakdown += "<br/>Defensive Equipment:" + amount + " " + name + " = " + (pwr._weaponcnt * ResolveWeaponBV(myDB, md, pwr, "bv2")) + "";
                double actdef = pwr._weaponcnt * ResolveWeaponBV(myDB, md, pwr, "bv2");
                defbv += actdef;
                // The first row of an id creates the entries; later rows of the same id add to the
                // BV.
                if (DefBV.get(pwr._mechtech_wpn_id) == null) {
                    DefBV.put(pwr._mechtech_wpn_id, actdef);
                    DefName.put(pwr._mechtech_wpn_id, pwr._weaponname);
                    dbvams.put(pwr._mechtech_wpn_id, 0.0);
                } else
                    DefBV.put(pwr._mechtech_wpn_id, DefBV.get(pwr._mechtech_wpn_id) + actdef);
                // Defensive ammo BV uses the weapon record's ammo BV and its full ammo count.
                if (pwr._weaponammo > 0) {

                    dAmmo = getAmmoBV(mechtech_wpn_hash.get(pwr._mechtech_wpn_id)._ammo_bv, pwr._weaponammo, mechtech_wpn_hash.get(pwr._mechtech_wpn_id)._ammo);
                    dbvams.put(pwr._mechtech_wpn_id, dbvams.get(pwr._mechtech_wpn_id) + dAmmo);
                }
            }
            // "Harjel III" also contains "Harjel II", so both are counted here and then told apart
            // by the inner test. Their crits are subtracted later.
            if (pwr._weaponname.contains("Harjel II")) {
                hrseq += pwr._weaponcrits;
                if (pwr._weaponname.contains("Harjel III"))
                    harjel3 = true;
                else harjel2 = true;
            }

        }

        // CALCULATE ARMOR AND STRUCTURE

        boolean isdrone = drone;

        // Chassis mod factor, added below to the configuration factor.
        double chassis_mod = getSupportChassisModifier(md, "bv2");

        if (chassis_mod > 0)
            breakdown += "<br/>Chassis mod: " + chassis_mod;

        // defensive ammo counts at most as much as its equipment
        for (java.util.Map.Entry<Integer, Double> entry : DefBV.entrySet()) {
            // Defensive equipment with BV 32 and ammo BV 40 adds 32; with ammo BV 20 it adds 20.
            Integer key = entry.getKey();
            Double value = entry.getValue();
            if (value >= dbvams.get(key)) {
                defbv += dbvams.get(key);
                breakdown += "<br/>" + dbvams.get(key) + " for " + DefName.get(key) + " ammo";
            } else {
                defbv += value;
                breakdown += "<br/>" + value + " for " + DefName.get(key) + " ammo (reduced due excessive amount)";
            }
        }

        // Tech suffixes are stripped before the type names are looked up in the modifier maps; an
        // unknown type keeps factor 1.0.
        double imod = 1.0;
        // The same stripped key is computed twice, once to test and once to read.
        if (internal_type_modifier.get(md.get_internaltype().replace("(C)", "").replace("(IS)", "").trim()) != null)
            imod = internal_type_modifier.get(md.get_internaltype().replace("(C)","").replace("(IS)","").trim());

        double amod = 1.0;
        String atype = md.get_armor_type().replace("(C)", "").replace("(IS)", "").trim();
        if (armor_type_modifier.get(atype) != null)
            amod = armor_type_modifier.get(atype);

        // Patchwork factors come from the notes text.
        if (pw) {
            patchworkarmor = GetPatchworkArmors(md.get_notes(), amod, breakdown, "bv2");
        }

        // Blue Shield adds 0.2 to both the structure and the armor factor.
        if (blueshield) {
            imod += 0.2;
            amod += 0.2;
            breakdown += "<br/>Blue Shield Internal bonus: x1.2";
            breakdown += "<br/>Blue Shield Armor bonus: +0.2";
        }

        // HarJel multiplies the armor factor after Blue Shield is added: (1.0 + 0.2) × 1.1 = 1.32.
        if (harjel2) {
            breakdown += "<br/>Armor x1.1 for HarJel II";
            amod *= 1.1;
        }
        if (harjel3) {
            breakdown += "<br/>Armor x 1.2 for HarJel III";
            amod *= 1.2;
        }

        // astotal starts from the total armor points and is recomputed from the locations only for
        // patchwork armor.
        int astotal = md.get_armor_points();

        breakdown += "<br/>Armor points:" + dc.format(md.get_armor_points());

        if(pw) {

            // patchwork armor is summed location by location with each location's own factor
            Integer[] aparray = {md.get_afront(), md.get_aleft(), md.get_aright(), md.get_arleft(), md.get_arright(), md.get_arear(), md.get_arotor(), md.get_aturret(), md.get_aturret2()};
            // Each of the nine locations is multiplied by its own patchwork factor, or by the
            // overall factor when none is given. Blue Shield and HarJel are applied to each listed
            // factor in the same order as above.
            breakdown += "<br/>Armor type:" + md.get_armor_type() + " = x " + amod;
            breakdown += "<br/>Location armor points with factor: ";
            double thisfactor = amod;
            astotal = 0;
            // The loop walks the nine entries of armorlocations, in the same order as aparray.
            for (int lid = 0; lid < 9; lid++) {
                if (pw) {
                    String afield = armorlocations[lid].toLowerCase();
                    if (patchworkarmor.get(afield) != null) {
                        thisfactor = patchworkarmor.get(afield);
                        if (blueshield)
                            thisfactor += 0.2;
                        if (harjel2)
                            thisfactor *= 1.1;
                        if (harjel3)
                            thisfactor *= 1.2;
                    } else
                        thisfactor = amod;
                } else thisfactor = amod;

                double ap = aparray[lid] * thisfactor;
                breakdown += "" + armorlocations[lid] + ":" + dc.format(ap);
                astotal += aparray[lid] * thisfactor;
            }
            // Extra turrets are added only when the unit has more than two. The first three
            // turrets use the overall factor; only the fourth and later turrets look up their own
            // "turretN" factor.
            if (md.turrets.size() > 2) {
                int turnum = 0;
                for (SupportDetail.SupportTurret st : md.turrets)
                {
                    turnum++;
                    String turname = "turret" + Integer.toString(turnum);
                    double otfm = 1.0;
                    if (pw)
                    {
                        // own patchwork factor only from the fourth turret on
                        if (turnum > 3) {
                            if (patchworkarmor.get(turname) != null) {
                                otfm = patchworkarmor.get(turname);
                                if (blueshield)
                                    otfm += 0.2;
                                if (harjel2)
                                    otfm *= 1.1;
                                if (harjel3)
                                    otfm *= 1.2;
                            }
                            else {
                                otfm = amod;
                            }

                        } else otfm = amod;
                    } else otfm = amod;

                    thisfactor = otfm;
                    double apt = st.armor * otfm;
                    breakdown += turname + ":" + dc.format(apt) + ", ";
                    astotal += st.armor * thisfactor;
                }
            }
            // Drops the last character of the breakdown, the trailing space left after the
            // location list.
            breakdown = breakdown.substring(0,breakdown.length()-1);
            // the factors are already in the summed armor points
            amod = 1.0;
        }

        // Modular armor adds 10 points per unit: 2 units add 20.
        if (modularam1 > 0)
        {
            double modularpoints = (modularam1 * 10);
            astotal += modularpoints;
            breakdown += "<br/>Adding +" + Integer.toString((int)modularpoints) + " armor points for modular armor";
        }

        breakdown += "<br/>Armor type:" + md.get_armor_type() + " = x " + amod;
        // Worked example: 100 armor points × 2.5 × 1.0 gives 250.
        breakdown += "<br/>Total Armor Factor = " + astotal + " x 2.5 x " + amod +  " = " + (astotal * 2.5 * amod );
        breakdown += "<br/>Internal type: " + md.get_internaltype() + " = x " + imod;
        breakdown += "<br/>Total Internal Structure Points x 1.5 = " + md.get_internalpoints() + " x 1.5 x " + imod +  " = " + ((md.get_internalpoints() * 1.5 * imod));

        double defbattle = 0.0;
        // Defensive base: armor × 2.5 × factor, plus internal × 1.5 × factor (40 internal points
        // give 60), plus defensive equipment.
        defbattle += (astotal) * 2.5 * amod;
        defbattle += md.get_internalpoints() * 1.5 * imod;
        defbattle += defbv;

        breakdown += "<br/>Defensive Equipment:" + defbv;
        if(hrseq > 0)
        {
            // Each HarJel repair slot subtracts 1 BV.
            defbattle -= hrseq;
            breakdown += "<br/>Subtraction for HarJel Repair System Slots:"+hrseq;

        }

        if(armoredcomps > 0)
        {
            // Each armored component adds 5 BV.
            defbattle += armoredcomps * 5;
            breakdown += "<br/>Armored Components: "+armoredcomps+" x 5 =" + (armoredcomps*5);

        }

        // " Omni" is stripped before the type lookup. An unknown configuration returns 0, which is
        // replaced by 0.9.
        double support_factor = getSupportTypeModifier(md.get_config().replace(" Omni","").trim(), "bv2");
        if (support_factor == 0) support_factor = 0.9;
        // Chassis modifier formula
        if (chassis_mod > 0)
        {
            // The chassis modifier is added to the factor, not multiplied: Tracked 0.9 + 0.2 for
            // Amphibious gives 1.1.
            support_factor += chassis_mod;
            breakdown += "<br/>Chassis Modification: +" + chassis_mod;
        }


        breakdown += "<br/>Support type modifier:" + support_factor;
        defbattle = defbattle * support_factor;

        // The highest flank MP among the options in the running text decides the base movement
        // modifier.
        int mf_run = getHighestMoveofOptions(md.get_running(), false);
        breakdown += "<br/>Highest flank:" + Integer.toString(mf_run);
        int running_def = GetDefenseforMovement(mf_run);

        int mf_jump = 0;
        if (md.getNum_jumping() > 0) {
            mf_jump = getHighestMoveofOptions(md.get_jumping(), false);
            breakdown += "<br/>Highest jump:" + Integer.toString(mf_jump);
            // Jumping gives the movement modifier plus one, used when that is at least the flank
            // modifier.
            int jump_def = GetDefenseforMovement(mf_jump) + 1;
            if (jump_def >= running_def)
                running_def = jump_def;
        }

        // Stealth armor, void signature, null signature and LPS each add to the movement modifier
        // before the factor lookup.
        if(md.get_armor_type().contains("Stealth")) running_def += 2;

        if(vsd) running_def += 3;


        if(nsd) running_def += 2;


        if(lps) running_def += 2;


        if (md.get_config().contains("WiGE")) {
            running_def += 1;
            breakdown += "<br/>WiGE get +1 defense";
        }

        if (md.get_config().contains("V.T.O.L") || md.get_config().contains("VTOL")) {
            running_def += 1;
            breakdown += "<br/>VTOL get +1 defense";
        }

        // Airships and names containing "Fixed-Wing" get modifier 0, overriding the bonuses above.
        if (md.get_config().contains("Airship") || md.get_config().contains("Fixed-Wing")) {
            breakdown += "<br/>Airships and Fixed-Wings do not get movement modifier";
            running_def = 0;
        }

        breakdown += "<br/>At full flank/jump of "+mf_run+"/"+mf_jump+" target modifier:" + running_def;

        // defensive_factor must hold a key for the final modifier; a missing key unboxes null and
        // throws.
        double def_factor = defensive_factor.get(running_def);
        double totaldef = (defbattle * def_factor);

        breakdown += "<br/>Defensive factor:" + def_factor;
        breakdown += "<br/><b>Total Defensive BV:" + totaldef+"</b>";

        //OFFENSE

        breakdown += "<br/><br/>Offensive BV Calculation";

        double ooff = 0.0;
        double ovdodfactor = 1.0;
        // Drone control multiplies every weapon's BV by 0.8.
        if(isdrone) {
            ovdodfactor = 0.8;
            breakdown += "<br/>Apply Drone OS factor 0.8";
        }


        double frontweaponbv = 0.0;
        double rearweaponbv = 0.0;
        int weapon_index=-1;
        HashMap<Integer, Double> unittypedbv = new HashMap<Integer, Double>();
        HashMap<Integer, Double> unittypedbvammobv = new HashMap<Integer, Double>();
        int myloc = -1;
        // First offense pass: stores each row's bv2 and basebv2, totals front and rear BV, and
        // builds per-id budgets of base weapon BV and ammo BV.
        for (SupportWeapon wpn : md.getSupport_weapons()) {
            myloc++;
            int wid = wpn._mechtech_wpn_id;

            // Defensive equipment was counted in the defensive part and is skipped here.
            if (defensive_equipments.contains(wid))
                continue;

            if (unittypedbv.get(wid) == null) {
                unittypedbv.put(wid, 0.0);
                unittypedbvammobv.put(wid, 0.0);
            }

            // The result is written back into the detail's weapon row, so callers see the per-row
            // BV afterwards.
            md.getSupport_weapons().get(myloc).bv2 = (ResolveWeaponBV(myDB, md, wpn, "bv2") * ovdodfactor);
            md.getSupport_weapons().get(myloc).basebv2 = ResolveBaseWeaponBV(myDB, wpn._mechtech_wpn_id, "bv2", wpn._weaponloc);
            // The budget is count × base BV per weapon id; ammo of that id cannot add more than
            // this below.
            unittypedbv.put(wid, unittypedbv.get(wid) + (wpn._weaponcnt * md.getSupport_weapons().get(myloc).basebv2));

            // Rows whose location contains "Rear" count as rear; everything else counts as front.
            if (wpn._weaponloc.contains("Rear"))
                rearweaponbv += (wpn._weaponcnt * md.getSupport_weapons().get(myloc).bv2);
            else
                frontweaponbv += (wpn._weaponcnt * md.getSupport_weapons().get(myloc).bv2);
            if (wpn._weaponammo > 0) {

                md.getSupport_weapons().get(myloc).ammo_bv2 = getAmmoBV(mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo_bv, wpn._weaponammo, wpn._baseammo);
                unittypedbvammobv.put(wid, unittypedbvammobv.get(wid) + (md.getSupport_weapons().get(myloc).ammo_bv2));
            }

        }

        // the arc with less weapon BV counts at half
        double frontfactor;
        double rearfactor;
        // The stronger side keeps full value: front 120 and rear 80 give front 1.0 and rear 0.5,
        // and ties favor the front.
        if (frontweaponbv >= rearweaponbv) {
            frontfactor = 1.0;
            rearfactor = 0.5;
        } else {
            rearfactor = 1.0;
            frontfactor = 0.5;
        }
        weapon_index=-1;

        // Second pass: applies the side factor to each row's stored bv2.
        for (SupportWeapon wpn : md.getSupport_weapons()) {

            weapon_index++;
            String btloc = wpn._weaponloc.replace("(R)", "").trim().toLowerCase();
            if (wpn._weaponloc.contains("Rear")) {
                md.getSupport_weapons().get(weapon_index).bv2 *= rearfactor;
            } else
                md.getSupport_weapons().get(weapon_index).bv2 *= frontfactor;
        }


        // Machine gun arrays add 0.67 × the summed machine gun BV: 30 BV of guns adds 20.1.
        if (mgarray > 0) {
            double oc = (0.67 * mgbv);
            ooff += oc;
            breakdown += "<br/> - Machine Gun Arrays " + (oc) + "";
        }


        HashMap<Integer, Double> usedunittypedbv = new HashMap<Integer, Double>();
        // ammo BV per weapon type is capped at the base BV of those weapons
        for (SupportWeapon pwr : md.getSupport_weapons())
        {
            int wid = pwr._mechtech_wpn_id;

            if (defensive_equipments.contains(wid))
                continue;

            if (usedunittypedbv.get(wid) == null)
                usedunittypedbv.put(wid, 0.0);

            // The per-unit bv2 is added once for each weapon in the row.
            for (int k = 0; k < pwr._weaponcnt; k++) {
                breakdown += "<br/> - " + pwr._weaponname + " (" + pwr._mechtech_wpn_id + ")" + " BV:" + (pwr.bv2) + "";
                ooff += pwr.bv2;
            }

            if (pwr._weaponammo > 0)
            {
                double act_bv = pwr.ammo_bv2;
                breakdown += "<br/> - Adding ammo BV (" + act_bv + ")";


                //over budget
                if (usedunittypedbv.get(wid) + act_bv > unittypedbv.get(wid)) {
                    // With a budget of 40 and 30 already used, ammo BV of 25 is cut to 10; a
                    // budget already spent gives 0.
                    act_bv = unittypedbv.get(wid) - usedunittypedbv.get(wid);
                    if (act_bv < 0)
                        act_bv = 0.0;
                }

                // The used amount grows by what was actually added, so later rows of the same id
                // share the remaining budget.
                usedunittypedbv.put(wid, usedunittypedbv.get(wid) + act_bv);
                ooff += act_bv;
                breakdown += " = " + act_bv + "";
            }
        }

        // A mast mount adds a flat 10.
        if(md.isMast_eq())
        {
            breakdown += "<br/>Mast Mount : +10";
            ooff +=  10;
        }


        breakdown += "<br/>Total Weapon BV:" + ooff;
        double mass = md.get_mass();
        // Half the unit mass is added: 30 tons adds 15.
        double massfactor = mass * 0.5;
        ooff += massfactor;
        breakdown += "<br/>Total Mass Factor: " + mass + " / 2 = " + massfactor;

        breakdown += "<br/>Offensive BV:"+ooff;

        // Flank plus half of jump, rounded up: 8 flank and 3 jump give ceil(9.5) = 10.
        int moved = (int)(1 * Math.ceil(Math.floor(mf_run) + Math.floor(mf_jump) * 0.5));

        // Rail units use their highest cruise MP instead.
        if(md.get_config().contains("Rail")) moved = (int)Math.ceil(Math.floor(getHighestMoveofOptions(md.get_walking(), false)));

        // SPEED FACTOR

        double sfactor = 0.0;
        // Speed factors up to 25 come from the table. Above that the factor is (1 + (move − 5) /
        // 10) ^ 1.2, so move 30 gives 3.5 ^ 1.2 ≈ 4.50.
        if (moved <= 25)
        {
            sfactor = speed_factor.get(moved);
        }
        else
        {
            double pow = moved - 5;
            pow /= 10;
            pow = 1 + pow;
            pow = Math.pow(pow, 1.2);
            sfactor = pow;
        }

        breakdown += "<br/>" + "Move:" + moved + " / sFactor:" + sfactor;

        // Only the offensive part is multiplied by the speed factor.
        ooff = ooff * sfactor;

        breakdown += "<br/><b>Total Offensive BV:" + ooff + "</b>";

        // FINAL TOTAL CALCULATION

        CModResult cmodifiers = getCockpitModifiers(md.get_cockpits(), totaldef+ooff, isdrone, false);
        // Cockpit modifiers act on the defensive and offensive sum; their text is appended to the
        // breakdown.
        breakdown += cmodifiers.txt;
        // Rounded to the nearest integer before the int cast below.
        double total = Math.round(cmodifiers.bv);
        breakdown += "<br/><br/><b>Total BV2 : " + total+"</b>";

        breakdown +="<br/>";

        // BV2 has no C3 value, so the third field is 0.
        return new BVResult(breakdown, (int)total,0);
    }
    
    /**
     * BV1 for ground and naval support vehicles. Defense is armor × the armor factor (no 2.5) plus
     * internal × 0.5 × a structure factor, plus defensive equipment and capped ammo and armored
     * components, times the configuration factor and then a movement factor. Offense sums weapon
     * BV with front/rear halving, machine gun arrays, ammo and mast, times a speed factor.
     * Hardened armor takes 5% off, cockpit modifiers follow, and C3 adds 35% of weapon BV.
     */
    public BVResult calcBV1_vehicle(DatabaseHandler handler, SupportDetail sd) {
        // Loads the BV constants when the BV1 armor map has not been filled yet.
        if (armor_type_modifier1 == null) SetBVConstants(handler);
        String breakdown_txt = "<br/><h3>BATTLE VALUE 1 CALCULATION FOR " + sd._name + " " + sd._varnt + "</h3><br/><hr/>";
        HashMap<String, Double> patchwork_factor = new HashMap<>();
        
        // Patchwork is detected by name, as in BV2.
        boolean patchwork = sd.get_armor_type().contains("Patchwork");
        breakdown_txt += "<br/>Configuration:" + sd.get_config();

        boolean voidsig = sd.isVoidsignaturedevice();
        boolean nullsig = sd.isNullsignaturedevice();
        boolean lps = sd.isLPS();
        sd.isTarcomp();
        // Drone starts from the cockpit text and can also be set by a remote drone row below.
        boolean drone = false; // has drone operation system?
        if (sd.get_cockpits().contains("Drone")) drone = true;
        sd.get_cockpits().contains("SRCS");

        // *********************************************
        // DEFENSIVE BV CALCULATION
        // *********************************************
        // raw armor + raw internal * 0.5
   
        int harjel2 = 0;
        int harjel3 = 0;
        int armoredcomp = 0;
        int modular = 0;
        boolean c3 = false;
        
        double defensive_bv = 0;
        
        //weapon&ammo hashmap
        HashMap defbvhash = new HashMap();
        HashMap weaponnamehash = new HashMap();
        HashMap ammohash = new HashMap();
        
        boolean hasmachinegun = false;
        double machinegunbv = 0;
        
        HashMap num_weapons = new HashMap();
        
        // Drone comp
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            // First pass: drone and C3 flags, counts per location for ids 464 to 466, and armored
            // components.
            if (sw._weaponname.contains("Drone (Remote")) { 
                drone = true;
            }
            if (sw._weaponname.contains("C3")) {
                c3 = true;
            }
            
            sw._weaponname.contains("Heavy Gau");
            // The location key comes from SupportDetail.GetLoc after stripping "(R)" and
            // lower-casing.
            if (sw._mechtech_wpn_id == 464 || sw._mechtech_wpn_id == 465 || sw._mechtech_wpn_id == 466) {
                int pos = SupportDetail.GetLoc(sw._weaponloc.replace("(R)", "").trim().toLowerCase());
                if (num_weapons.get(pos) == null) {
                    num_weapons.put(pos, 0);
                }
                num_weapons.put(pos, (Integer) num_weapons.get(pos) + 1);
            }
            if (sw._weaponname.contains("Armored Comp")) {
                // Armored components use the same int narrowing as BV2: a 1.5-ton entry adds 3, or
                // 2 when the remark mentions the cockpit.
                armoredcomp += sw._weaponmass * 2;
                if (sw.remark.contains("cockpit")) {
                    armoredcomp--;
                }
            }
        }

        // first need to calculate defensive BV
        // raw armor + structure to determine max bv AND heat to sum it up
        // armor and internal structure components with defensive BV
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            // Second pass: machine gun totals, modular armor, defensive equipment with per-id
            // ammo, and HarJel flags.
            int wpnid = sw._mechtech_wpn_id;

            if (sw._weaponname.contains("Machine Gun")) {
                double hitmultiplier = sw._weaponcnt;
                machinegunbv += hitmultiplier * ResolveWeaponBV(handler, sd, sw, "bv1");
            }
            
            if (sw._weaponname.contains("Machine Gun Array") || sw._weaponname.contains("MG Array")) {
                hasmachinegun = true;
            }
            
            if (sw._mechtech_wpn_id == 368) modular += sw._weaponcnt;
            
            // Uses the BV1 defensive equipment list, which may differ from the BV2 list.
            if (defensive_equipments_bv1.contains(sw._mechtech_wpn_id)) {
                breakdown_txt += "<br/>Defensive Equipment:" + sw._weaponcnt + " " + sw._weaponname + " = " + ((double) sw._weaponcnt * ResolveWeaponBV(handler, sd, sw, "bv1"));
                double def_bv = ((double) sw._weaponcnt * ResolveWeaponBV(handler, sd, sw, "bv1"));
                defensive_bv += def_bv;
                if (defbvhash.get(sw._mechtech_wpn_id) == null) {
                    defbvhash.put(sw._mechtech_wpn_id, def_bv);
                    weaponnamehash.put(sw._mechtech_wpn_id, sw._weaponname);
                    ammohash.put(sw._mechtech_wpn_id, (double) 0);
                } else {
                    defbvhash.put(sw._mechtech_wpn_id, ((Double) defbvhash.get(sw._mechtech_wpn_id)) + def_bv);
                }
                // Ammo BV uses the ammo_bv1 value and the record's full load size.
                if (sw._weaponammo > 0) {
                    double mybv = mechtech_wpn_hash.get(sw._mechtech_wpn_id)._ammo_bv1;
                    double ammo_bv = getAmmoBV(mybv, sw._weaponammo, mechtech_wpn_hash.get(sw._mechtech_wpn_id)._ammo);
                    ammohash.put(sw._mechtech_wpn_id, ((Double) ammohash.get(sw._mechtech_wpn_id)) + ammo_bv);
                }
            }
            // As in BV2, "Harjel III" is found inside the "Harjel II" test and then separated.
            if (sw._weaponname.contains("Harjel II")) {
                int hitlocation = sw._weaponcrits;
                if (sw._weaponname.contains("Harjel III")) {
                    harjel3 = 1;
                } else {
                    harjel2 = 1;
                }
            }
        }

        // BV1 chassis factors are half of the BV2 ones for Dune Buggy and Amphibious.
        double chassis_mod = getSupportChassisModifier(sd, "bv1");

        // defensive equipment ammo counts up to the bv of the equipment itself
        for (Map.Entry pairs : (Set<Map.Entry>) defbvhash.entrySet()) {
            // Raw map entries are cast back to Integer and Double here; the maps were filled only
            // with those types.
            int key = ((Integer) pairs.getKey());
            double defben = (Double) pairs.getValue();
            double compared = (Double) ammohash.get(key);
            if (defben >= compared) {
                defensive_bv += compared;
                breakdown_txt += "<br/>" + compared + " for " + (String) weaponnamehash.get(key) + " ammo";
            } else {
                defensive_bv += defben;
                breakdown_txt += "<br/>" + defben + " for " + (String) weaponnamehash.get(key) + " ammo (reduced due excessive amount)";
            }
        }

        // The armor factor comes from the BV1 map, with 1 for unknown types.
        double multiplier = 0;
        String d = sd.get_armor_type().replace("(C)", "").replace("(IS)", "").trim();
        if (armor_type_modifier1.get(d) != null) {
            multiplier = armor_type_modifier1.get(d).doubleValue();
        } else {
            multiplier = 1;
        }
        // Patchwork factors come from the notes, using the BV1 tables.
        if (patchwork) {
            String notes = sd.get_notes();
            patchwork_factor = GetPatchworkArmors(notes, multiplier, breakdown_txt, "bv1");
        }

        // HarJel multiplies the armor factor. BV1 has no Blue Shield adjustment in this method.
        if (harjel2 != 0) {
            breakdown_txt += "<br/>Armor x1.1 for HarJel II";
            multiplier = multiplier * 1.1;
        }
        if (harjel3 != 0) {
            breakdown_txt += "<br/>Armor x 1.2 for HarJel III";
            multiplier = multiplier * 1.2;
        }
        double temp;

        // Total armor points; replaced by the per-location sum for patchwork armor.
        int armorpoints = sd.get_armor_points();
        breakdown_txt += "<br/>Armor points:" + dc.format(armorpoints);
        // The patchwork bv is calculated per location
        if (patchwork) {
            // Nine locations in armorlocations order, the same order as the BV2 method uses.
            Integer[] armorlocs = {
                sd.get_afront(), sd.get_aleft(), sd.get_aright(), sd.get_arleft(), sd.get_arright(), sd.get_arear(),
                sd.get_arotor(), sd.get_aturret(), sd.get_aturret2()
            };
            breakdown_txt += "<br/>Armor type:" + sd.get_armor_type() + " = x " + multiplier;
            breakdown_txt += "<br/>Location armor points with factor: ";

            double pwbv = 0;
            double locarmor = 0;

            // The running sum restarts at 0 and is rebuilt from the per-location values.
            armorpoints = 0;
            // A location without its own patchwork factor uses the overall factor.
            for (int n = 0; n < 9; n++) {
                if (patchwork) {
                    if (patchwork_factor.get(armorlocations[n].toLowerCase()) != null) {
                        pwbv = patchwork_factor.get(armorlocations[n].toLowerCase());
                        if (harjel2 != 0) {
                            pwbv = pwbv * 1.1;
                        }
                        if (harjel3 != 0) {
                            pwbv = pwbv * 1.2;
                        }
                    } else {
                        pwbv = multiplier;
                    }
                } else {
                    pwbv = multiplier;
                }
                 
                locarmor = (double) armorlocs[n] * pwbv;
                breakdown_txt += armorlocations[n] + ":" + dc.format(locarmor);
                // n never exceeds 8, so a separator follows every location; the substring further
                // down removes only the last character.
                if (n < 11) breakdown_txt += ", ";
                armorpoints += locarmor;
            }
            // As in BV2, only the fourth and later turrets can use their own patchwork factor, and
            // only when the unit has more than two turrets.
            if (sd.turrets.size() > 2) {
                int count = 0;
                for (SupportDetail.SupportTurret st : sd.turrets) {
                    count++;
                    // The key is "turret" plus the position in the turret list.
                    if (patchwork && (count > 3) && (patchwork_factor.get("turret" + Integer.toString(count)) != null)) {
                        pwbv = patchwork_factor.get("turret" + Integer.toString(count));
                        if (harjel2 != 0) {
                            pwbv = pwbv * 1.1;
                        }
                        if (harjel3 != 0) {
                            pwbv = pwbv * 1.2;
                        }
                    } else {
                        pwbv = multiplier;
                    }
                    locarmor = (double) st.armor * pwbv;
                    breakdown_txt += "turret" + Integer.toString(count) + ":" + dc.format(locarmor) + ", ";
                    armorpoints += locarmor;
                }
            }
            // The per-location factors are already in armorpoints, so the overall factor is reset
            // to 1.
            multiplier = 1;
            breakdown_txt = breakdown_txt.substring(0, breakdown_txt.length() - 1);
        }

        // Modular armor adds 10 points per unit before the factor is applied.
        if (modular > 0) {
            breakdown_txt += "<br/>Adding +" + Integer.toString(modular*10) + " armor points for modular armor";
            armorpoints += modular*10;
        }
    
        double multi = multiplier;

        // Armor BV is points × factor: 80 points × 1.0 gives 80.
        double tempsum1 = 0.0; tempsum1 += (armorpoints * multi);
        breakdown_txt += "<br/>Total Armor Factor:" + armorpoints + " x " + multi + " = " + tempsum1;
        
        // The structure factor starts at 1.0 and ignores the armor factor.
        multi = 1.0;
        // Composite structure without Endo halves the factor, and Reinforced doubles it; a type
        // containing both gives 1.0.
        if (sd.get_internaltype().contains("Composite") && !sd.get_internaltype().contains("Endo")) {
            multi = 0.5;
        }
        if (sd.get_internaltype().contains("Reinforced")) {
            multi = multi * 2.0;
        }
        // Internal points × 0.5 × factor: 40 points give 20, or 40 when Reinforced.
        tempsum1 += (((double) sd.get_internalpoints()) * 0.5 * multi);
        breakdown_txt += "<br/>Total Internal Structure: " + sd.get_internalpoints() + " x " + "0.5 x " + multi + " = " + (((double) sd.get_internalpoints()) * 0.5 * multi);

        // armor and structure components with bv

        if (armoredcomp > 0) {
            // Each armored component adds 5.
            tempsum1 += armoredcomp * 5;
            breakdown_txt += "<br/>Armored Components: " + armoredcomp + " x 5 =" + armoredcomp * 5;
        }

        breakdown_txt += "<br/>Total Defensive Equipment:" + defensive_bv;
        // Defensive BV now holds the equipment, ammo, armor, structure and component values.
        defensive_bv += tempsum1;

        breakdown_txt += "<br/><b>Defensive BV:" + defensive_bv + "</b>"; // armor + structure + defensive equipment

        // *********************************************

        // *********************************************
        // MODIFIER CALCULATION
        // *********************************************
        multiplier = getSupportTypeModifier(sd.get_config().replace(" Omni", "").trim(), "bv1");
        // The logged factor is the raw lookup result; an unknown configuration gives 0, which is
        // replaced by 0.8 next.
        breakdown_txt += "<br/>vfactor:" + multiplier;
        // Only a result of exactly 0 is replaced, so configurations with their own factor keep it.
        if (multiplier == 0) {
            multiplier = 0.8;
        }
        // The chassis modifier is added to the configuration factor, as in BV2.
        if(chassis_mod>0) { multiplier+=chassis_mod; breakdown_txt+="<br/>Chassis Modification: +"+chassis_mod; }
        
        temp = defensive_bv;
        // The factor scales the whole defensive sum: 200 × 0.7 gives 140.
        double sumbv = (temp * multiplier);
        breakdown_txt += "<br/>Support type modifier for " + sd.get_config() + "= " + "x" + multiplier + " = " + sumbv;
        
        HashMap loc_bv = new HashMap();
        HashMap loc_ammo = new HashMap();
        
        // apply Drone OS offensive penalty
        double dronemulti = 1;
        // Drone control multiplies every offensive row by 0.8.
        if (drone) {
            dronemulti = 0.8;
            breakdown_txt += "<br/>Apply Drone OS factor 0.8";
        }
        // count walks the weapon list in step with the loop so that the stored row is updated in
        // place.
        int count = -1;
        // front and rear bv first, for the arc multipliers
        double aerolbv = 0, aerohbv = 0;
        // First offense pass: stores bv1 and basebv1 per row and totals front and rear; aerolbv
        // collects the front and aerohbv the rear.
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            count++;
            int wpnid = sw._mechtech_wpn_id;
            if (!defensive_equipments_bv1.contains(wpnid)) {
                if (loc_bv.get(wpnid) == null) {
                    loc_bv.put(wpnid, (double) 0);
                    loc_ammo.put(wpnid, (double) 0);
                }
                // The stored bv1 includes the drone factor before the side factor is applied.
                sd.getSupport_weapons().get(count).bv1 = ResolveWeaponBV(handler, sd, sw, "bv1") * dronemulti;
                // The per-id sums in loc_bv and loc_ammo are built but not used to cap ammo in
                // this method.
                sd.getSupport_weapons().get(count).basebv1 = ResolveBaseWeaponBV(handler, sw._mechtech_wpn_id, "bv1", sw._weaponloc);
                loc_bv.put(wpnid, ((Double) loc_bv.get(wpnid)) + (sw._weaponcnt * sd.getSupport_weapons().get(count).basebv1));
                // Locations containing "Rear" count as rear, as in BV2.
                if (sw._weaponloc.contains("Rear")) {
                    aerohbv += (sw._weaponcnt * sd.getSupport_weapons().get(count).bv1);
                } else {
                    aerolbv += (sw._weaponcnt * sd.getSupport_weapons().get(count).bv1);
                }
                // Ammo BV is computed per row from ammo_bv1, the row's ammo and its base load.
                if (sw._weaponammo>0) {
                    sd.getSupport_weapons().get(count).ammo_bv1 = getAmmoBV(mechtech_wpn_hash.get(sw._mechtech_wpn_id)._ammo_bv1, sw._weaponammo, sw._baseammo);
                    loc_ammo.put(wpnid, ((Double) loc_ammo.get(wpnid)) + sd.getSupport_weapons().get(count).ammo_bv1);
                }
            } //endif
        }
        // determine high/low arc multiplier
        double l_arc = 1, r_arc = 1;

        // Equal totals favor the front side.
        if (aerolbv >= aerohbv) {
            l_arc = 1; r_arc = 0.5;
        } else {
            l_arc = 0.5; r_arc = 1;
        }
        count = -1;
        // Applies the side factor to every row, including defensive equipment rows, whose bv1 is
        // not read afterwards.
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            count++;
            if (sw._weaponloc.contains("Rear")) {
                sd.getSupport_weapons().get(count).bv1 *= r_arc;
            } else {
                sd.getSupport_weapons().get(count).bv1 *= l_arc;
            }
        }
        
        // iswige is fixed at false and passed to the movement readers.
        boolean iswige = false;
        double num_mp = getHighestMoveofOptions(sd.get_running(), iswige);
        breakdown_txt += "<br/>Highest flank:" + Integer.toString((int) num_mp);
        // The flank movement modifier is capped at 4.
        int tmm = GetDefenseforMovement((int) num_mp);
        tmm = (tmm > 4) ? 4 : tmm;
        double num_jumping = 0;
        int jumptmm = 0;
        if (sd.getNum_jumping() > 0) {
            num_jumping = getHighestMoveofOptions(sd.get_jumping(), iswige);
            breakdown_txt += "<br/>Highest jump:" + Integer.toString((int) num_jumping);
            // Jump gives its modifier plus one, capped at 5, and replaces the flank modifier when
            // at least as high.
            jumptmm = (GetDefenseforMovement((int) num_jumping)+1);
            jumptmm = (jumptmm > 5) ? 5 : jumptmm; // maxed to 5
            
            if (jumptmm>=tmm) tmm = jumptmm;
        }
        // WiGE and VTOL each add one more step after the caps, so a VTOL can reach 5.
        if (sd.get_config().contains("WiGE")) { tmm++; breakdown_txt+="<br/>WiGE get +1 defense"; }
        if (sd.get_config().contains("V.T.O.L") || sd.get_config().contains("VTOL")) { tmm++; breakdown_txt+="<br/>VTOL get +1 defense"; }
        // The defensive factor comes from the table, and the specials below add to the factor
        // itself rather than to the movement modifier.
        double DMovement = ((defensive_factor.get(tmm)));
        
        
        // Null signature +0.5, void signature +0.75, LPS +0.5 and Stealth +0.2, all added to the
        // factor.
        if (nullsig) {
            DMovement += 0.5;
        }
        if (voidsig) {
            DMovement += 0.75;
        }
        if (lps) {
            DMovement += 0.5;
        }
        if (sd.get_armor_type().contains("Stealth")) {
            DMovement += 0.2;
        }
        
        // The logged distance is the jump value when the jump modifier was chosen, otherwise the
        // flank value.
        breakdown_txt += "<br/>On full run(jump) of "+((num_jumping>0 && jumptmm == tmm)?(int)num_jumping:(int)num_mp)+" movement modifier: " + tmm + " / " + ((Double)DMovement);
        
        temp = sumbv;
        // The defensive sum times the movement factor gives the total defensive BV.
        sumbv = (temp * DMovement);
        breakdown_txt += "<br/>Total Defense Movement Factor:" + temp;

        breakdown_txt += "<br/><b>Total Defensive BV:" + sumbv + "</b>";

        // *********************************************
           
            // *********************************************
        // OFFENSE BV CALCULATION
        // *********************************************

        // weapon bv used for the C3 addition
        double everythingelse = 0;
        // everythingelse collects weapon and machine gun array BV without ammo, for the C3
        // addition at the end.
        double weapon_bv = 0;
        breakdown_txt += "<br/><br/>Offensive BV Calculation";

        breakdown_txt += "<br/><br/>Weapons BV";
        
        // Machine gun arrays count 0.67 × the machine gun BV in both the weapon total and the C3
        // base.
        if (hasmachinegun) {
            weapon_bv += 0.67 * machinegunbv;
            everythingelse += 0.67 * machinegunbv;
            breakdown_txt += "<br/> - Machine Gun Arrays " + 0.67 * machinegunbv;
        }

        // Each defensive-list id is skipped. Every weapon in a row adds its stored bv1, and the
        // row's ammo_bv1 is added once, in full, without a per-type cap.
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            
            int tmpmechtech_id = sw.get_mechtech_wpn_id();
            if (!defensive_equipments_bv1.contains(tmpmechtech_id)) {
                for (int z = 0; z < sw._weaponcnt; z++) {
                    breakdown_txt += "<br/> - " + sw._weaponname + " (" + sw._mechtech_wpn_id +")";
                    double amount = sw.bv1;
                    weapon_bv += amount;

                    everythingelse += amount;
                    breakdown_txt += " base BV:" + sw.bv1 + "  Corrected BV:" + amount;
                }
                // Ammo counts toward weapon_bv but not toward the C3 base.
                if (sw._weaponammo > 0) {
                    weapon_bv += sw.ammo_bv1;
                    breakdown_txt += "<br/> - Added for " + sw._weaponammo + " ammo:" + sw.ammo_bv1;
                }
            }
        }
        breakdown_txt += "<br/>Base weapon bv:" + weapon_bv;

        // A mast mount adds 10 to the offensive total.
        if (sd.isMast_eq()) { breakdown_txt+="<br/>Mast Mount : +10"; weapon_bv+=10; }

        breakdown_txt += "<br/>Total weapon bv:" + weapon_bv;
        // The offensive value is copied through temp unchanged before the speed factor.
        temp = weapon_bv;
        weapon_bv = 0.0;
        weapon_bv += (temp);
        breakdown_txt += "<br/>Offensive BV:" + weapon_bv;

        temp = weapon_bv;
        double _maxmp = num_mp;
        // Move is flank plus full jump, both floored: 6 flank and 4 jump give 10.
        int move = (int) Math.floor(_maxmp) + (int) Math.floor(num_jumping);
        
        // VTOLs add their flank MP a second time: 8 flank gives 16.
        if (sd.get_config().contains("V.T.O.L") || sd.get_config().contains("VTOL")) {
            move += (int) Math.floor(_maxmp);
        }
        // Rail units replace the sum with their highest cruise MP.
        if (sd.get_config().contains("Rail")) {
            move = (int) Math.ceil(Math.floor(getHighestMoveofOptions(sd.get_walking(), iswige)));
        }
        // Same speed factor rule as BV2: the table up to 25, then (1 + (move − 5) / 10) ^ 1.2.
        multiplier = (move <= 25) ? (speed_factor.get(move)) : (Math.pow(1 + ((move - 5) / 10.0), 1.2));

        breakdown_txt += "<br/>move:" + move + " / sFactor:"+multiplier;
        tempsum1 = 0;
        tempsum1 += (temp * multiplier);
        breakdown_txt += "<br/><b>Total Offensive BV:" + tempsum1 + "</b>";
        // Defensive and offensive totals are added before the armor and cockpit adjustments.
        double totalbv = tempsum1 + sumbv;
        double finalbv;
        
        // Hardened armor removes 5% of the combined total: 1000 becomes 950.
        if (sd.get_armor_type().contains("Hardened")) {
            totalbv -= (totalbv*0.05);
        }
            
        // Cockpit modifiers are applied with the drone flag and no SRCS flag.
        CModResult tmpmod = getCockpitModifiers(sd.get_cockpits(),totalbv,drone,false);
        breakdown_txt += tmpmod.txt;
            
        // The result is rounded to the nearest integer.
        finalbv = Math.round(tmpmod.bv);
        breakdown_txt += "<br/><br/><b>Total BV1 : " + finalbv + "</b>";
        
        // With C3, the result adds 35% of the weapon BV without ammo: 200 and 500 give round(70 +
        // 500) = 570.
        int c3_val = 0;
        if (c3) {
            c3_val = (int) Math.round(everythingelse * 0.35 + finalbv);
            breakdown_txt += "<br/><br/><b>Total BV1 with C3:" + c3_val + "</b>";
        }
        
        // The third field carries the C3 total, or 0 without C3.
        return new BVResult(breakdown_txt+"<br/>", (int) finalbv, c3_val);
    }
    

    
    /**
     * Heat of one weapon row for the aerospace BV. External store rows return 0. The heat comes
     * from the record's _aero_heat digits, with 0 when the weapon is unknown or the text
     * unreadable. Streak weapons halve it. Names containing "OS" keep a quarter in BV2 and nothing
     * in BV1. When the result is 0 and the row has heat, the row's heat per weapon is used: 12
     * heat over 3 weapons gives 4.
     */
    public double ResolveWeaponHeatSupport(SupportWeapon sw,String bv) {
        double normal = 0;
        // The "Ext" test is a substring test on the location.
        if(!sw._weaponloc.contains("Ext")) {
            Long start = (long)0; Long elapsed = (long)0; Long newend = (long)0; Long all = (long)0;
            start = System.currentTimeMillis();
            bv = bv.toLowerCase();
            
            // An id missing from the hash reads as "0".
            Mechtech_wpn mw = mechtech_wpn_hash.get(sw._mechtech_wpn_id);
            String heatstring = (mw!=null?mw._aero_heat:"0");
            
            elapsed = System.currentTimeMillis() - start; all+=elapsed;
            
            start = System.currentTimeMillis();
            
            // Only digits and dots remain, so a value with a decimal point fails parseInt and
            // leaves normal at 0.
            heatstring = heatstring.replaceAll("[^\\d.]", "");
            
            try { int heat = Integer.parseInt(heatstring); normal += (double)heat; } catch (Exception ez) {
            }
            elapsed = System.currentTimeMillis() - start; all+=elapsed;
            newend = System.currentTimeMillis();
            
            // The modifiers apply in order, so a Streak named with "OS" in BV2 ends at 0.5 × 0.25
            // of its heat.
            if(sw._weaponname.contains("Streak")) normal = (0.5*normal);
            // The "OS" test is a substring test on the row name; BV1 drops the heat of such rows
            // entirely.
            if(sw._weaponname.contains("OS") && (bv.equals("bv2"))) normal = (0.25*normal);
            if(sw._weaponname.contains("OS") && (bv.equals("bv1"))) normal = 0;
            
            // fall back to the weapon's own heat, per weapon
            if(normal==0 && sw._weaponheat>0) normal = Math.floor((double)sw._weaponheat / Math.floor(sw._weaponcnt));
            elapsed = System.currentTimeMillis() - newend; all += elapsed;
        }
        
        return normal;
    }

    /**
     * BV2 for aerospace support vehicles. It scans equipment and weapons for flags, defensive BV,
     * heat and explosive items. Defense is armor × 2.5, structure × 2.0 and equipment, less HarJel
     * and unprotected explosive penalties, times the configuration factor. Offense sorts weapons
     * by BV and halves those past the heat capacity, adds capped ammo, and applies the speed
     * factor. External stores are added, then cockpit modifiers and rounding. Per-row bv2, basebv2
     * and ammo_bv2 on the detail are overwritten.
     */
    public MechCommon.BVResult calcBV2_aero(DatabaseHandler db, SupportDetail supportdetail) {
        // _utype is set to 10 here, even after calcBV2 has set it from the numcode. Every utype
        // test below therefore runs with 10: the branches for values under 30 apply and the arc
        // mode is not used.
        supportdetail._utype = 10;
        if (armor_type_modifier == null) {
            SetBVConstants(db);
        }
        // log collects the HTML breakdown and is returned in the result.
        String log = "<br/><h3>BATTLE VALUE 2 CALCULATION FOR " + supportdetail._name + " " + supportdetail._varnt + "</h3><br/><hr/>";
        HashMap<String, Double> armor_mods = new HashMap<>();
        // Patchwork detection works as in the vehicle methods, but only six locations are weighted
        // below.
        boolean isPatchwork = supportdetail.get_armor_type().contains("Patchwork");
        List<SupportWeapon> support_weapons = supportdetail.getSupport_weapons();
        supportdetail.getTechbase_internal();
        log = log + "<br/>Vesseltype:" + supportdetail.get_config();
        boolean blueShield = supportdetail.isBlueshield();
        supportdetail.isTarcomp();
        boolean isRadicalHeatSinks = supportdetail.isRadicalheatsinksystem();
        boolean isDroneOS = supportdetail.isDroneos();
        supportdetail.get_cockpits().contains("SRCS");
        boolean case_eq = supportdetail.isCase_eq();
        HashMap<Integer, Double> defEquipByEquip = new HashMap<>();
        HashMap<Integer, String> defEquipNameById = new HashMap<>();
        HashMap<Integer, Double> defEquipMbAmmo = new HashMap<>();
        // timing measurements of the calculation sections
        long baseTime = 0L;
        long heatTime = 0L;
        long explosiveTime = 0L;
        long weaponLoopStart = System.currentTimeMillis();
        List<String> explosive_equipments = new ArrayList<>();
        log = log + "<br/><br/><u>Equipment:</u>";
        int harjelrepairslts = 0;
        int has_harjel_2 = 0;
        int has_harjel_3 = 0;
        boolean hasSRCS = false;
        // Equipment rows can set CASE, drone, SRCS, Blue Shield and HarJel flags; their mass is
        // listed in the log.
        for (SupportEquipment supportequipment : supportdetail.getSupport_equipments()) {
            // CASE is detected by name or by ids 245, 420 and 421.
            if (supportequipment._equipment.toUpperCase().contains("CASE") || supportequipment._equipment.toUpperCase().contains("C.A.S.E") || supportequipment._mechtech_wpn_id == 245 || supportequipment._mechtech_wpn_id == 420 || supportequipment._mechtech_wpn_id == 421) {
                case_eq = true;
            }
            // Id 811 marks drone control and brings the 0.8 offensive factor.
            if (supportequipment._mechtech_wpn_id == 811) {
                isDroneOS = true;
            }
            // Ids 1019 and 1404 set the SRCS flag passed to the cockpit modifiers.
            if (supportequipment._mechtech_wpn_id == 1019 || supportequipment._mechtech_wpn_id == 1404) {
                hasSRCS = true;
            }
            if (supportequipment._equipment.contains("Blue Shield") || supportequipment._mechtech_wpn_id == 414) {
                blueShield = true;
            }
            Arrays.asList(C3_COMPUTERS).contains(supportequipment._mechtech_wpn_id);
            // HarJel is found by name or by ids 806 and 807; 807 is treated as HarJel III.
            if (supportequipment._equipment.contains("Harjel II") || supportequipment._mechtech_wpn_id == 806 || supportequipment._mechtech_wpn_id == 807) {
                harjelrepairslts += supportequipment._equipmentcrits;
                if (supportequipment._equipment.contains("Harjel III") || supportequipment._mechtech_wpn_id == 807) {
                    has_harjel_3 = 1;
                } else {
                    has_harjel_2 = 1;
                }
            }
            // Every equipment row is listed with its count, id and mass.
            log = log + "<br/>" + Integer.toString(supportequipment._equipmentcnt) + " " + supportequipment._equipment + " (" + supportequipment._mechtech_wpn_id + "), " + dc.format(supportequipment._equipmentmass) + " t";
        }
        double extStoresBV = 0.0d;
        double defensivebv = 0.0d;
        double HMGbv = 0.0d;
        double heatbv = 0.0d;
        int modular_armor_count = 0;
        int hasHMGarray = 0;
        int explosive_equipment_ammo = 0;
        // Weapon pass: flags, machine gun and external stores BV, defensive equipment, heat and
        // explosive items, with timing kept per section.
        for (SupportWeapon support_weapon : support_weapons) {
            long sectionStart = System.currentTimeMillis();
            if (support_weapon._weaponname.toUpperCase().contains("CASE")) {
                case_eq = true;
            }
            if (support_weapon._mechtech_wpn_id == 811) {
                isDroneOS = true;
            }
            if (support_weapon._mechtech_wpn_id == 1019 || support_weapon._mechtech_wpn_id == 1404) {
                hasSRCS = true;
            }
            if (support_weapon._weaponname.contains("Blue Shield")) {
                blueShield = true;
            }
            support_weapon._weaponname.contains("C3");
            // Machine gun BV is summed for the array bonus.
            if (support_weapon._weaponname.contains("Machine Gun")) {
                HMGbv += support_weapon._weaponcnt * ResolveWeaponBV(db, supportdetail, support_weapon, "bv2");
            }
            if (support_weapon._weaponname.contains("Machine Gun Array") || support_weapon._weaponname.contains("MG Array")) {
                hasHMGarray = 1;
            }
            if (support_weapon._mechtech_wpn_id == 368) {
                modular_armor_count += support_weapon._weaponcnt;
            }
            // External store BV is added to the total after the speed factor.
            if (support_weapon._weaponloc.contains("Ext")) {
                extStoresBV += support_weapon._weaponcnt * ResolveWeaponBV(db, supportdetail, support_weapon, "bv2");
            }
            // Defensive equipment BV and ammo are kept per id, as in the vehicle method.
            if (defensive_equipments.contains(support_weapon._mechtech_wpn_id)) {
                log = log + "<br/>Defensive Equipment:" + support_weapon._weaponcnt + " " + support_weapon._weaponname + " = " + support_weapon._weaponcnt * ResolveWeaponBV(db, supportdetail, support_weapon, "bv2");
                double baseweaponbv2 = support_weapon._weaponcnt * ResolveWeaponBV(db, supportdetail, support_weapon, "bv2");
                defensivebv += baseweaponbv2;
                if (defEquipByEquip.get(support_weapon._mechtech_wpn_id) == null) {
                    defEquipByEquip.put(support_weapon._mechtech_wpn_id, baseweaponbv2);
                    defEquipNameById.put(support_weapon._mechtech_wpn_id, support_weapon._weaponname);
                    defEquipMbAmmo.put(support_weapon._mechtech_wpn_id, 0.0d);
                } else {
                    defEquipByEquip.put(support_weapon._mechtech_wpn_id, defEquipByEquip.get(support_weapon._mechtech_wpn_id) + baseweaponbv2);
                }
                if (support_weapon._weaponammo > 0) {
                    double ammoBV = getAmmoBV(mechtech_wpn_hash.get(support_weapon._mechtech_wpn_id)._ammo_bv, support_weapon._weaponammo, mechtech_wpn_hash.get(support_weapon._mechtech_wpn_id)._ammo);
                    defEquipMbAmmo.put(support_weapon._mechtech_wpn_id, defEquipMbAmmo.get(support_weapon._mechtech_wpn_id) + ammoBV);
                }
            }
            // HarJel crits from weapon rows add to the slot penalty.
            if (support_weapon._weaponname.contains("Harjel II")) {
                harjelrepairslts += support_weapon._weaponcrits;
                if (support_weapon._weaponname.contains("Harjel III")) {
                    has_harjel_3 = 1;
                } else {
                    has_harjel_2 = 1;
                }
            }
            baseTime += System.currentTimeMillis() - sectionStart;
            sectionStart = System.currentTimeMillis();
            // Only weapons missing from nonheatgenerating add to the total heat.
            if (!Arrays.asList(nonheatgenerating).contains(support_weapon._mechtech_wpn_id)) {
                double weaponheat = ResolveWeaponHeatSupport(support_weapon, "bv2");
                heatbv += support_weapon._weaponcnt * weaponheat;
                log = log + "<br/>" + Math.floor(support_weapon._weaponcnt) + " " + support_weapon._weaponname + ":" + support_weapon._weaponcnt * weaponheat + " heat = " + dc.format(support_weapon._weaponmass) + "t";
            }
            heatTime += System.currentTimeMillis() - sectionStart;
            sectionStart = System.currentTimeMillis();
            String support_weapon_name = support_weapon._weaponname;
            // With _utype at 10 this runs for every row that is not in an "Ext" location.
            if (supportdetail.get_utype() < 30 && !support_weapon._weaponloc.contains("Ext")) {
                // ammo of one weapon type counts only once
                if ((support_weapon._weaponammo > 0 || support_weapon_name.contains("Bomb") || support_weapon_name.contains("Fuel")) && !support_weapon_name.contains("Gauss") && !support_weapon_name.contains("Improved Heavy") && !support_weapon_name.contains("Taser") && !support_weapon_name.contains("Plasma") && !support_weapon_name.contains("Magshot") && !support_weapon_name.contains("HAG") && !support_weapon_name.contains("Fluid") && !explosive_equipments.contains(support_weapon_name)) {
                    // Each distinct weapon name with ammo, bombs or fuel costs 15, once per name,
                    // excluding the listed ammo-free types. Two rows of the same name count once.
                    explosive_equipment_ammo += 15;
                    log = log + "<br/>Explosive ammo (" + support_weapon_name + ") : -15";
                    explosive_equipments.add(support_weapon_name);
                }
                // Explosive weapons cost 1 per weapon in the row, regardless of name repeats.
                if (support_weapon_name.contains("HAG") || support_weapon_name.contains("Magshot") || support_weapon_name.contains("Gauss") || support_weapon_name.contains("Improved Heavy") || support_weapon_name.contains("I-Heavy") || support_weapon_name.contains("TSEMP") || support_weapon_name.contains("Taser") || support_weapon_name.contains("Blue Shield") || support_weapon_name.contains("A-Pod") || support_weapon_name.contains("B-Pod") || support_weapon_name.contains("M-Pod") || support_weapon_name.contains("Capacitor")) {
                    explosive_equipment_ammo += support_weapon._weaponcnt;
                    log = log + "<br/>Explosive weapon (" + support_weapon_name + ") : " + support_weapon._weaponcnt;
                }
            }
            explosiveTime += System.currentTimeMillis() - sectionStart;
        }
        double avgBaseTime = (double) baseTime / (double) support_weapons.size();
        double avgHeatTime = (double) heatTime / (double) support_weapons.size();
        double avgExplosiveTime = (double) explosiveTime / (double) support_weapons.size();
        long weaponLoopTime = System.currentTimeMillis() - weaponLoopStart;
        long defensiveStart = System.currentTimeMillis();
        // Tech base 1 for the internals counts as having CASE, which removes the explosive
        // penalty.
        if (supportdetail.getTechbase_internal() == 1) {
            case_eq = true;
        }
        // A Clan XL engine (engine tech base 1) has "(Clan)" appended to the engine text used for
        // the offensive checks.
        String maxengineversion = supportdetail.get_enginetype();
        if (maxengineversion.contains("XL") && supportdetail.getTechbase_engine() == 1) {
            maxengineversion = maxengineversion + "(Clan)";
        }
        // ammo BV of defensive equipment is limited to the equipment's own BV
        for (Map.Entry<Integer, Double> entry : defEquipByEquip.entrySet()) {
            // Defensive ammo BV is capped at the BV of the equipment that uses it.
            Integer key = entry.getKey();
            Double value = entry.getValue();
            Double ammoValue = defEquipMbAmmo.get(key);
            if (value >= ammoValue) {
                defensivebv += ammoValue;
                log = log + "<br/>" + ammoValue + " for " + defEquipNameById.get(key) + " ammo";
            } else {
                defensivebv += value;
                log = log + "<br/>" + value + " for " + defEquipNameById.get(key) + " ammo (reduced due excessive amount)";
            }
        }
        log = log + "<br/>";
        // Tech suffixes are stripped before the armor factor is looked up; an unknown type keeps
        // 1.0.
        String armortype = supportdetail.get_armor_type().replace("(C)", "").replace("(IS)", "").trim();
        double arm_multi;
        if (armor_type_modifier.get(armortype) != null) {
            arm_multi = armor_type_modifier.get(armortype).doubleValue();
        } else {
            arm_multi = 1.0d;
        }
        // The patchwork factors come from the notes text.
        if (isPatchwork) {
            armor_mods = GetPatchworkArmors(supportdetail.get_notes(), arm_multi, log, "bv2");
        }
        double siarmormod_total;
        // Blue Shield adds 0.2 to the armor factor and sets the structure factor to 1.2.
        if (blueShield) {
            arm_multi += 0.2d;
            log = log + "<br/>Blue Shield SI bonus: x1.2";
            log = log + "<br/>Blue Shield Armor bonus: +0.2";
            siarmormod_total = 1.2d;
        } else {
            siarmormod_total = 1.0d;
        }
        // HarJel multiplies the armor factor after Blue Shield: (1.0 + 0.2) × 1.2 = 1.44 with
        // HarJel III.
        if (has_harjel_2 != 0) {
            log = log + "<br/>Armor x1.1 for HarJel II";
            arm_multi *= 1.1d;
        }
        if (has_harjel_3 != 0) {
            log = log + "<br/>Armor x 1.2 for HarJel III";
            arm_multi *= 1.2d;
        }
        // Armor starts from the total points; patchwork armor replaces this with a per-location
        // sum.
        double armorsum = supportdetail._armor_points;
        log = log + "<br/>Armor points:" + dc.format(armorsum);
        if (isPatchwork) {
            // patchwork armor: every location is weighted with its own armor factor
            Integer[] armorlocs = new Integer[]{supportdetail.get_afront(), supportdetail.get_aleft(), supportdetail.get_aright(), supportdetail.get_arleft(), supportdetail.get_arright(), supportdetail.get_arear()};
            log = log + "<br/>Armor type:" + supportdetail.get_armor_type() + " = x " + arm_multi;
            log = log + "<br/>Location armor points with factor: ";
            armorsum = 0.0d;
            // A location without its own factor uses the overall factor.
            for (int i = 0; i < 6; i++) {
                double location_multi;
                if (isPatchwork) {
                    Double custom_factor = armor_mods.get(armorlocations[i].toLowerCase());
                    if (custom_factor != null) {
                        location_multi = custom_factor.doubleValue();
                        if (blueShield) {
                            location_multi += 0.2d;
                        }
                        if (has_harjel_2 != 0) {
                            location_multi *= 1.1d;
                        }
                        if (has_harjel_3 != 0) {
                            location_multi *= 1.2d;
                        }
                    } else {
                        location_multi = arm_multi;
                    }
                } else {
                    location_multi = arm_multi;
                }
                // Each location's points times its factor: 20 points at 1.2 give 24.
                double location_armor = armorlocs[i].intValue() * location_multi;
                log = log + armorlocations[i] + ":" + dc.format(location_armor);
                // i never exceeds 5, so every location is followed by ", ".
                if (i < 11) {
                    log = log + ", ";
                }
                armorsum += location_armor;
            }
            // The factors are already in armorsum, so the overall factor becomes 1.
            arm_multi = 1.0d;
        }
        // Each modular armor unit adds 10 points before the factor is applied.
        if (modular_armor_count > 0) {
            int ModArmorSum = modular_armor_count * 10;
            armorsum += ModArmorSum;
            log = log + "<br/>Adding +" + Integer.toString(ModArmorSum) + " armor points for modular armor";
        }
        log = log + "<br/>Armor type modifier:" + supportdetail._armor_type + " = x " + dc.format(arm_multi);
        // 2.5 × points × factor: 60 points at 1.0 give 150.
        double armorFactor = 2.5d * armorsum * arm_multi;
        log = log + "<br/>Total Armor Factor = " + armorsum + " x 2.5 x " + arm_multi + " = " + dc.format(armorFactor);
        log = log + "<br/>Structural Integrity Factor: " + dc.format(siarmormod_total);
        // Structure counts 2.0 per point, times 1.2 with Blue Shield: 10 points give 20 or 24.
        log = log + "<br/>Structure Integrity x 2.0 x " + siarmormod_total + " = " + supportdetail._internalpoints * 2.0d * siarmormod_total;
        // Defensive BV is armor, structure and defensive equipment together.
        double defensive_bv = armorFactor + supportdetail._internalpoints * 2.0d * siarmormod_total + defensivebv;
        log = log + "<br/>Defensive Equipments:" + defensivebv;
        // With _utype 10 this always applies, so HarJel slots and unprotected explosive items are
        // subtracted.
        if (supportdetail._utype < 30) {
            if (harjelrepairslts > 0) {
                defensive_bv -= harjelrepairslts;
                log = log + "<br/>Subtraction for HarJel Repair System Slots:" + harjelrepairslts;
            }
            // Without CASE the explosive penalty is subtracted and the defensive BV is floored at
            // 1.
            if (!case_eq) {
                log = log + "<br/>Substract for explosive equipment:" + explosive_equipment_ammo;
                defensive_bv -= explosive_equipment_ammo;
                // The floor keeps the value positive before the configuration factor is applied.
                if (defensive_bv < 1.0d) {
                    defensive_bv = 1.0d;
                }
            } else {
                log = log + "<br/>Unit has CASE, no subtract from explosive equipment";
            }
            log = log + "<br/>Defensive BV:" + defensive_bv;
        }
        // The configuration factor is looked up with the raw config text, and a result of 0 is not
        // replaced here as it is in the vehicle method.
        double bv_multi = getSupportTypeModifier(supportdetail._config, "bv2");
        // Defensive BV times the configuration factor gives the total defensive BV.
        double total_defensive_bv = defensive_bv * bv_multi;
        log = log + "<br/>Vehicle type modifier: x" + dc.format(bv_multi);
        log = log + "<br/><b>Total Defensive BV:" + total_defensive_bv + "</b>";
        long defensiveTime = System.currentTimeMillis() - defensiveStart;
        long offensiveStart = System.currentTimeMillis();
        // The highest thrust option in the running text, read as a double.
        double topspeed = getHighestMoveofOptions_double(supportdetail.get_running());
        log = log + "<br/>Highest max thrust:" + dc.format(topspeed);
        log = log + "<br/><br/><b>Offensive BV Calculation</b>";
        if (maxengineversion.contains("XXL")) {
            log = log + "<br/>XXL engine";
        }
        // A "Prototype XL" engine adds 1 to the total weapon heat.
        if (maxengineversion.contains("Prototype XL")) {
            heatbv += 1.0d;
            log = log + "<br/>Prototype XL Engine : +1 heat";
        }
        // Double and Laser heat sinks count twice: 10 double sinks give capacity 20.
        int heat_sink_type_multiplier = !supportdetail.get_heatsink_type().contains("Double") && !supportdetail.get_heatsink_type().contains("Laser") ? 1 : 2;
        // Capacity is the sink count times the multiplier, before the bracket and radical
        // adjustments.
        int maxheatsinkcapacity = supportdetail.get_heatsink_capacity() * heat_sink_type_multiplier;
        // A bracketed value in the heat sink type, when positive, replaces the computed capacity.
        if (supportdetail.get_heatsink_type().contains("[")) {
            int bracketCapacity = getHighestValueInBrackets(supportdetail.get_heatsink_type());
            if (bracketCapacity > 0) {
                maxheatsinkcapacity = bracketCapacity;
            }
        }
        // Radical heat sinks raise the capacity by 40%, rounded up: 20 becomes 28.
        if (isRadicalHeatSinks) {
            maxheatsinkcapacity = (int) MFCommon.safeceil(1.4d * maxheatsinkcapacity);
            log = log + "<br/>x1.4 HS capacity for Radical Heat Sinks";
        }
        // With _utype at 10 this always replaces the capacity with the floor of the summed weapon
        // heat.
        if (supportdetail._utype <= 10) {
            maxheatsinkcapacity = (int) Math.floor(heatbv);
        }
        double heatefficiency;
        boolean Arcmode;
        // With _utype below 30 the heat allowance is 6 and the arc mode is off.
        if (supportdetail._utype < 30) {
            heatefficiency = 6.0d;
            Arcmode = false;
        } else {
            heatefficiency = 0.0d;
            Arcmode = true;
        }
        // Capacity plus 6 gives the heat limit used when weapons are sorted below.
        double heatcapacity = maxheatsinkcapacity + heatefficiency;
        log = log + "<br/>Heat Sink Capacity:" + maxheatsinkcapacity;
        log = log + "<br/>Heat efficiency: (" + dc.format(heatefficiency) + "+ heat sink capacity)=" + dc.format(heatcapacity);
        log = log + "<br/>Full weapon heat:" + dc.format(heatbv);
        double droneFactor;
        // Drone control multiplies each weapon's BV by 0.8.
        if (isDroneOS) {
            log = log + "<br/>Apply Drone OS factor 0.8";
            droneFactor = 0.8d;
        } else {
            droneFactor = 1.0d;
        }
        long offensivePrepTime = System.currentTimeMillis() - offensiveStart;
        long weaponStart = System.currentTimeMillis();
        // The opposite arc normally counts at half; it drops to a quarter when heat runs over.
        double rearArcFactor = 0.5d;
        double bav;
        // Non-arc mode: the forward and aft totals decide a 1.0 / 0.5 split, weapons are sorted,
        // and BV is reduced once the heat limit is passed.
        if (!Arcmode) {
            HashMap<Integer, Double> Arc_BV = new HashMap<>();
            HashMap<Integer, Double> Ammo_BV = new HashMap<>();
            double BV_fwd = 0.0d;
            double BV_aft = 0.0d;
            int index = -1;
            // First pass: stores bv2 and basebv2 per row, builds per-id base BV budgets, and
            // totals forward and aft BV. External store rows are skipped.
            for (SupportWeapon support_weapon : support_weapons) {
                index++;
                int wpn_id = support_weapon._mechtech_wpn_id;
                // Defensive equipment and external stores are left out of the offensive sum.
                if (!defensive_equipments.contains(wpn_id) && !support_weapon._weaponloc.contains("Ext")) {
                    if (Arc_BV.get(wpn_id) == null) {
                        Arc_BV.put(wpn_id, 0.0d);
                        Ammo_BV.put(wpn_id, 0.0d);
                    }
                    // Per-weapon bv2 includes the drone factor.
                    support_weapons.get(index).bv2 = ResolveWeaponBV(db, supportdetail, support_weapon, "bv2") * droneFactor;
                    // basebv2 is the row's base weapon BV, looked up by id, mode and location.
                    support_weapons.get(index).basebv2 = ResolveBaseWeaponBV(db, support_weapon._mechtech_wpn_id, "bv2", support_weapon.get_weaponloc());
                    // The ammo budget per id is count × base BV.
                    Arc_BV.put(wpn_id, Arc_BV.get(wpn_id) + support_weapon._weaponcnt * support_weapons.get(index).basebv2);
                    support_weapon._weaponloc.replace("(A)", "").trim().toLowerCase();
                    // Forward means no "(A)" marker and either no "Aft" in the name or a side
                    // location: "Aft Left" counts as forward, while plain "Aft" and "(A)"
                    // locations count as aft.
                    if (!support_weapon._weaponloc.contains("(A)") && (!support_weapon._weaponloc.contains("Aft") || support_weapon._weaponloc.contains("Left") || support_weapon._weaponloc.contains("Right"))) {
                        BV_fwd += support_weapon._weaponcnt * support_weapons.get(index).bv2;
                    } else {
                        BV_aft += support_weapon._weaponcnt * support_weapons.get(index).bv2;
                    }
                    if (support_weapon._weaponammo > 0) {
                        support_weapons.get(index).ammo_bv2 = getAmmoBV(mechtech_wpn_hash.get(support_weapon._mechtech_wpn_id)._ammo_bv, support_weapon._weaponammo, support_weapon._baseammo);
                        Ammo_BV.put(wpn_id, Ammo_BV.get(wpn_id) + support_weapons.get(index).ammo_bv2);
                    }
                }
            }
            // the stronger of the forward and aft facing weapon groups counts in full, the other at half
            double fwd_multiplier;
            // The stronger of forward and aft keeps full value; equal totals favor forward.
            double aft_multiplier;
            // Ties keep the forward group at 1.0.
            if (BV_fwd >= BV_aft) {
                fwd_multiplier = 1.0d;
                aft_multiplier = 0.5d;
            } else {
                aft_multiplier = 1.0d;
                fwd_multiplier = 0.5d;
            }
            index = -1;
            // Second pass: applies the forward or aft factor to every row's stored bv2.
            for (SupportWeapon support_weapon : support_weapons) {
                index++;
                support_weapon._weaponloc.replace("(A)", "").trim().toLowerCase();
                if (!support_weapon._weaponloc.contains("(A)") && (!support_weapon._weaponloc.contains("Aft") || support_weapon._weaponloc.contains("Left") || support_weapon._weaponloc.contains("Right"))) {
                    support_weapons.get(index).bv2 *= fwd_multiplier;
                    continue;
                }
                support_weapons.get(index).bv2 *= aft_multiplier;
            }
            // A sorted copy is used, so the detail's weapon list keeps its order.
            List<SupportWeapon> sort_bv_wp = new ArrayList<>();
            sort_bv_wp.addAll(support_weapons);
            // highest BV first, equal BV by lower heat first
            Collections.sort(sort_bv_wp, new Comparator<SupportWeapon>() {
                // Sorted by bv2 from high to low; rows with equal BV are ordered by lower heat
                // first.
                @Override
                public int compare(SupportWeapon o1, SupportWeapon o2) {
                    // Doubles are compared with != and >, so any small difference decides the
                    // order.
                    if (o1.bv2 != o2.bv2) {
                        return o2.bv2 > o1.bv2 ? 1 : -1;
                    }
                    // Heat decides only between rows with exactly equal BV.
                    return o1._weaponheat - o2._weaponheat;
                }
            });
            // Machine gun arrays start the offensive sum at 0.67 × the machine gun BV.
            if (hasHMGarray != 0) {
                double mgArrayBV = 0.67d * HMGbv;
                bav = 0.0d + mgArrayBV;
                log = log + "<br/> - Machine Gun Arrays " + mgArrayBV;
            } else {
                bav = 0.0d;
            }
            // Ammo BV added so far per id, for the budget check.
            HashMap<Integer, Double> ammo_bv_spent_total = new HashMap<>();
            double heat_multiplier = 1.0d;
            double heat_sum = 0.0d;
            // Walks the sorted copy, so high-BV weapons are counted before the heat limit is
            // reached.
            for (SupportWeapon support_weapon : sort_bv_wp) {
                int wpn_id = support_weapon._mechtech_wpn_id;
                if (!defensive_equipments.contains(wpn_id) && !support_weapon._weaponloc.contains("Ext")) {
                    if (ammo_bv_spent_total.get(wpn_id) == null) {
                        ammo_bv_spent_total.put(wpn_id, 0.0d);
                    }
                    // Each weapon in a row is counted separately, so a row can cross the heat
                    // limit partway through.
                    for (int i = 0; i < support_weapon._weaponcnt; i++) {
                        String interim_log = log + "<br/> - " + support_weapon._weaponname + " (" + support_weapon._mechtech_wpn_id + ") [" + support_weapon._weaponloc + "] ";
                        double weaponbv = support_weapon.bv2;
                        // The heat is summed per weapon, and the half-value switch below happens
                        // only after the weapon that crosses the limit.
                        double weaponheat = ResolveWeaponHeatSupport(support_weapon, "bv2");
                        heat_sum += weaponheat;
                        interim_log = interim_log + " heat:" + dc.format(weaponheat);
                        double weapon_multiplier;
                        // Weapons without heat always count in full, even after the limit is
                        // passed.
                        if (weaponheat == 0.0d) {
                            weapon_multiplier = 1.0d;
                        } else {
                            weapon_multiplier = heat_multiplier;
                        }
                        // Heat limit 16 with weapons of heat 10, 8 and 5: the first two count
                        // fully (the sum reaches 18 after the second), and the third counts at
                        // half.
                        double weaponbv_final = weapon_multiplier * weaponbv;
                        bav += weaponbv_final;
                        log = interim_log + ", base BV:" + dc.format(weaponbv) + " x " + dc.format(weapon_multiplier) + " = " + dc.format(weaponbv_final);
                        // weapons beyond the heat capacity count at half BV
                        if (heat_sum >= heatcapacity) {
                            heat_multiplier = 0.5d;
                        }
                    }
                    // A row's ammo is added once, after its weapons.
                    if (support_weapon._weaponammo > 0) {
                        double additional_ammo_bv = support_weapon.ammo_bv2;
                        String ammo_log = log + "<br/> - Adding ammo BV (" + dc.format(additional_ammo_bv) + ")";
                        // ammo BV may not exceed the base BV of the weapons using it
                        if (ammo_bv_spent_total.get(wpn_id) + additional_ammo_bv > Arc_BV.get(wpn_id)) {
                            // With a budget of 40 and 30 already used, ammo BV of 25 is cut to 10;
                            // a spent budget gives 0.
                            additional_ammo_bv = Arc_BV.get(wpn_id) - ammo_bv_spent_total.get(wpn_id);
                            if (additional_ammo_bv < 0.0d) {
                                additional_ammo_bv = 0.0d;
                            }
                        }
                        ammo_bv_spent_total.put(wpn_id, ammo_bv_spent_total.get(wpn_id) + additional_ammo_bv);
                        bav += additional_ammo_bv;
                        log = ammo_log + " = " + additional_ammo_bv;
                    }
                }
            }
        } else {
            bav = 0.0d;
        }
        // Arc mode groups weapons by location. It is used only when _utype is 30 or more, which
        // this method does not reach after setting it to 10.
        if (Arcmode) {
            HashMap<String, Double> Arc_BV = new HashMap<>();
            HashMap<String, Double> Arc_heat = new HashMap<>();
            HashMap<String, Double> Arc_ammo_BV = new HashMap<>();
            HashMap<Integer, Double> base_BV_by_id = new HashMap<>();
            HashMap<Integer, Double> ammo_BV_by_id = new HashMap<>();
            // Every location of the configuration starts at 0 BV, heat and ammo.
            for (String arc : getLocations(supportdetail.supportconfig, supportdetail.turrets.size(), supportdetail.isSponsonturret(), supportdetail.isPintle_mount(), supportdetail.isMast_eq(), supportdetail.get_config().contains("VTOL"), 0)) {
                Arc_BV.put(arc, 0.0d);
                Arc_heat.put(arc, 0.0d);
                Arc_ammo_BV.put(arc, 0.0d);
            }
            String interim_log = log + "<br/><b>Arc BV and heat calculation:</b><br/>";
            int index = -1;
            // Per-row BV and heat are multiplied by the count and summed by location.
            for (SupportWeapon support_weapon : support_weapons) {
                index++;
                int wpn_id = support_weapon._mechtech_wpn_id;
                if (!defensive_equipments.contains(wpn_id)) {
                    if (base_BV_by_id.get(wpn_id) == null) {
                        base_BV_by_id.put(wpn_id, 0.0d);
                        ammo_BV_by_id.put(wpn_id, 0.0d);
                    }
                    // Here the stored bv2 already includes the count, unlike in non-arc mode.
                    support_weapons.get(index).bv2 = support_weapon._weaponcnt * ResolveWeaponBV(db, supportdetail, support_weapon, "bv2") * droneFactor;
                    support_weapons.get(index).basebv2 = support_weapon._weaponcnt * ResolveBaseWeaponBV(db, support_weapon._mechtech_wpn_id, "bv2", support_weapon.get_weaponloc());
                    // Heat per weapon is floored before it is multiplied by the count.
                    support_weapons.get(index).wpnheat = support_weapon._weaponcnt * Math.floor(ResolveWeaponHeatSupport(support_weapon, "bv2"));
                    base_BV_by_id.put(wpn_id, base_BV_by_id.get(wpn_id) + support_weapon._weaponcnt * support_weapons.get(index).basebv2);
                    // The raw location text is the arc key; a location missing from the initial
                    // list gets its own entries.
                    String weapon_arc = support_weapon._weaponloc;
                    if (Arc_BV.get(weapon_arc) == null) {
                        Arc_BV.put(weapon_arc, 0.0d);
                    }
                    if (Arc_heat.get(weapon_arc) == null) {
                        Arc_heat.put(weapon_arc, 0.0d);
                    }
                    if (Arc_ammo_BV.get(weapon_arc) == null) {
                        Arc_ammo_BV.put(weapon_arc, 0.0d);
                    }
                    Arc_BV.put(weapon_arc, Arc_BV.get(weapon_arc) + support_weapons.get(index).bv2);
                    Arc_heat.put(weapon_arc, Arc_heat.get(weapon_arc) + support_weapons.get(index).wpnheat);
                    String weapon_log = interim_log + "<br/>" + support_weapon._weaponloc + " " + Integer.toString(support_weapon._weaponcnt) + " " + support_weapon._weaponname + " | " + dc.format(support_weapons.get(index).wpnheat) + "heat | " + dc.format(support_weapons.get(index).bv2) + "BV";
                    double ammo_bv2;
                    if (support_weapon._weaponammo > 0) {
                        double ammomass;
                        // Ammo quantity is the ammo mass when the record's ammo size is 1 or more,
                        // otherwise the round count.
                        if (mechtech_wpn_hash.get(support_weapon._mechtech_wpn_id)._ammo >= 1.0d) {
                            ammomass = support_weapon.ammomass;
                        } else {
                            ammomass = support_weapon._weaponammo;
                        }
                        // Ammo BV is the record's ammo BV times that quantity.
                        support_weapons.get(index).ammo_bv2 = mechtech_wpn_hash.get(support_weapon._mechtech_wpn_id)._ammo_bv * ammomass;
                        // ammo BV is limited to the weapon's base BV
                        boolean ammoCapped;
                        // The ammo is capped at the row's base BV, and a capped value is marked
                        // with "*" in the log.
                        if (support_weapon.ammo_bv2 > support_weapon.basebv2) {
                            support_weapon.ammo_bv2 = support_weapon.basebv2;
                            ammoCapped = true;
                        } else {
                            ammoCapped = false;
                        }
                        ammo_BV_by_id.put(wpn_id, ammo_BV_by_id.get(wpn_id) + support_weapons.get(index).ammo_bv2);
                        ammo_bv2 = support_weapon.ammo_bv2;
                        weapon_log = weapon_log + "+ " + dc.format(ammomass) + "tons ammo:" + support_weapon.ammo_bv2 + (ammoCapped ? "*" : "");
                        Arc_ammo_BV.put(weapon_arc, Arc_ammo_BV.get(weapon_arc) + ammo_bv2);
                    } else {
                        ammo_bv2 = 0.0d;
                    }
                    if (support_weapon._weaponname.contains("AR-10")) {
                        // AR-10 ammo is listed in the remark as "count type" entries
                        HashMap<String, Integer> ammo_type_ids = new HashMap<>();
                        // Ammo type codes map to ids 255, 256 and 257; unknown types and entries
                        // without a type use 257.
                        ammo_type_ids.put("KW", 255);
                        ammo_type_ids.put("WS", 256);
                        ammo_type_ids.put("B", 257);
                        // The remark loses its "(" and is split on commas; each entry is read as
                        // "count type".
                        String[] ammo_entries = support_weapon.remark.replace("(", "").trim().split(",");
                        String ammo_log = weapon_log + " +";
                        ammo_bv2 = 0.0d;
                        for (String ammo_entry : ammo_entries) {
                            // The space is looked for in the trimmed entry, but the type and count
                            // are cut from it as shown in the branches.
                            int space_index = ammo_entry.trim().indexOf(" ");
                            String ammo_type = "B";
                            int ammo_count;
                            if (space_index > -1) {
                                ammo_type = ammo_entry.substring(space_index + 1).trim();
                            }
                            try {
                                if (space_index > -1) {
                                    ammo_count = Integer.parseInt(ammo_entry.trim().substring(0, space_index));
                                } else {
                                    // An entry without a space is parsed whole as the count; a
                                    // parse failure gives a count of 1.
                                    ammo_count = Integer.parseInt(ammo_entry);
                                }
                            } catch (Exception e) {
                                ammo_count = 1;
                            }
                            // A type missing from the map gives null here, and the ammo BV is read
                            // from id 257.
                            Integer ammo_id = ammo_type_ids.get(ammo_type);
                            double ammo_bv_to_add;
                            if (ammo_id != null) {
                                ammo_bv_to_add = mechtech_wpn_hash.get(ammo_id)._ammo_bv * ammo_count;
                            } else {
                                // Any unknown type is priced like type "B".
                                ammo_bv_to_add = mechtech_wpn_hash.get(257)._ammo_bv * ammo_count;
                            }
                            ammo_bv2 += ammo_bv_to_add;
                            ammo_log = ammo_log + " " + Integer.toString(ammo_count) + "x" + ammo_type + "=" + dc.format(ammo_bv_to_add);
                        }
                        boolean ammoCapped;
                        // The AR-10 ammo total is capped at the row's base BV, like ordinary ammo.
                        if (ammo_bv2 > support_weapon.basebv2) {
                            ammo_bv2 = support_weapon.basebv2;
                            ammoCapped = true;
                        } else {
                            ammoCapped = false;
                        }
                        Arc_ammo_BV.put(weapon_arc, Arc_ammo_BV.get(weapon_arc) + ammo_bv2);
                        weapon_log = ammo_log + "=" + dc.format(ammo_bv2) + (ammoCapped ? "*" : "");
                    }
                    interim_log = weapon_log + " = " + dc.format(support_weapon.bv2 + ammo_bv2);
                }
            }
            // Finds the arc with the highest weapon BV without ammo; "Nose" is the default when no
            // arc is positive.
            String interim_log_arc = interim_log + "<br/><b>Weapon arcs total (wo ammo)</b>";
            String weapon_arc_most = "Nose";
            double arc_bv_most = 0.0d;
            for (String arc_tmp : Arc_BV.keySet()) {
                interim_log_arc = interim_log_arc + "<br/>" + arc_tmp + "  HEAT:" + dc.format(Arc_heat.get(arc_tmp)) + "  |  BV:" + Arc_BV.get(arc_tmp);
                // Strictly greater, so the first arc reached in map iteration order wins ties;
                // HashMap order is not defined.
                if (Arc_BV.get(arc_tmp) > arc_bv_most) {
                    arc_bv_most = Arc_BV.get(arc_tmp);
                    weapon_arc_most = arc_tmp;
                }
            }
            interim_log_arc = interim_log_arc + "<br/>utype:" + supportdetail._utype;
            // arcs in order around the unit, going left, going right and starting from the opposite arc
            String[] arc_order_left = new String[0];
            // The arc order depends on utype bands: 50–69 use eight arcs with broadsides, 31–49
            // and 70+ use six, and 30 or below use wing arcs.
            String[] arc_order_right = new String[0];
            String[] arc_order_opposite = new String[0];
            // The eight-arc list includes the broadsides LBS and RBS, and only this band uses the
            // opposite arc.
            if (supportdetail._utype >= 50 && supportdetail._utype < 70) {
                arc_order_left = new String[]{"Nose", "FL", "LBS", "AL", "Aft", "AR", "RBS", "FR", "Nose"};
                arc_order_right = new String[]{"Nose", "FR", "RBS", "AR", "Aft", "AL", "LBS", "FL", "Nose"};
                arc_order_opposite = new String[]{"Aft", "FR", "RBS", "AR", "Nose", "AL", "LBS", "FL", "Aft"};
            }
            if (supportdetail._utype >= 70 || (supportdetail._utype < 50 && supportdetail._utype > 30)) {
                arc_order_left = new String[]{"Nose", "FL", "AL", "Aft", "AR", "FR", "Nose"};
                arc_order_right = new String[]{"Nose", "FR", "AR", "Aft", "AL", "FL", "Nose"};
                arc_order_opposite = new String[]{"Aft", "FR", "AR", "Nose", "AL", "FL", "Aft"};
            }
            // At utype 30 or below, the arcs are Nose, wings, aft wings and Aft.
            if (supportdetail._utype <= 30) {
                arc_order_left = new String[]{"Nose", "LW", "LW(A)", "Aft", "RW(A)", "RW", "Nose"};
                arc_order_right = new String[]{"Nose", "RW", "RW(A)", "Aft", "LW(A)", "LW", "Nose"};
                arc_order_opposite = new String[]{"Aft", "RW", "RW(A)", "Nose", "LW(A)", "LW", "Aft"};
            }
            // The best arc must appear in both orders; otherwise the neighbors are empty and an
            // error line is logged.
            int fwdarc_index_left = Arrays.asList(arc_order_left).indexOf(weapon_arc_most);
            int fwdarc_index_right = Arrays.asList(arc_order_right).indexOf(weapon_arc_most);
            String weapon_arc_left;
            String weapon_arc_right;
            // The next arc in each direction is the neighbor; the stronger neighbor becomes the
            // left arc.
            if (fwdarc_index_left > -1 && fwdarc_index_right > -1) {
                weapon_arc_left = arc_order_left[fwdarc_index_left + 1];
                weapon_arc_right = arc_order_right[fwdarc_index_right + 1];
                // The two neighbors are swapped so that "left" always holds the higher BV.
                if (Arc_BV.get(weapon_arc_left) < Arc_BV.get(weapon_arc_right)) {
                    String weapon_arc_tmp = weapon_arc_right;
                    weapon_arc_right = weapon_arc_left;
                    weapon_arc_left = weapon_arc_tmp;
                }
            } else {
                // When the best arc is not found in the arc lists, the left and right arcs are set
                // to empty strings.
                interim_log_arc = interim_log_arc + "<br/>ERROR: COULD NOT FIND FRONT ARC CODE";
                weapon_arc_left = "";
                weapon_arc_right = "";
            }
            String weapon_arc_rear;
            // The opposite arc is read from the same position in the opposite list.
            if (fwdarc_index_left > -1) {
                weapon_arc_rear = arc_order_opposite[fwdarc_index_left];
            } else {
                weapon_arc_rear = "";
            }
            interim_log_arc = interim_log_arc + "<br/><b>" + weapon_arc_most + "</b> is generating the most BV";
            interim_log_arc = interim_log_arc + " <b>" + weapon_arc_left + "</b> is left arc, <b>" + weapon_arc_right + "</b> is right arc";
            if (supportdetail._utype >= 50 && supportdetail._utype < 70) {
                interim_log_arc = interim_log_arc + " <b>" + weapon_arc_rear + "</b> is opposite arc";
            }
            // Every arc starts at a factor of 0.25.
            HashMap<String, Double> Arc_Factor = new HashMap<>();
            for (String arc : Arc_BV.keySet()) {
                // Arcs without heat get heat 0, so the sums below always have a value.
                Arc_Factor.put(arc, 0.25d);
                if (Arc_heat.get(arc) == null) {
                    Arc_heat.put(arc, 0.0d);
                }
            }
            // The strongest arc counts in full.
            Arc_Factor.put(weapon_arc_most, 1.0d);
            double heat_most = Arc_heat.get(weapon_arc_most);
            // With broadsides, the left arc is halved when its heat plus the best arc's heat
            // exceeds the limit, and the opposite arc drops to 0.25 when all three exceed it.
            if (supportdetail._utype >= 50 && supportdetail._utype < 70) {
                double heat_left = heat_most + Arc_heat.get(weapon_arc_left);
                // Heat 20 in the best arc plus 10 in the left arc, against a limit of 25, gives
                // the left arc 0.5.
                Arc_Factor.put(weapon_arc_left, heat_left > heatcapacity ? 0.5d : 1.0d);
                Arc_Factor.put(weapon_arc_rear, heat_left + Arc_heat.get(weapon_arc_rear).doubleValue() > heatcapacity ? 0.25d : rearArcFactor);
            } else {
                // Without broadsides, the left arc keeps 1.0 while the best arc alone stays within
                // the limit, and the right arc gets 0.5, or 0.25 when the two together exceed the
                // limit.
                Arc_Factor.put(weapon_arc_left, heat_most > heatcapacity ? 0.5d : 1.0d);
                Arc_Factor.put(weapon_arc_right, heat_most + Arc_heat.get(weapon_arc_left).doubleValue() > heatcapacity ? 0.25d : rearArcFactor);
            }
            // The machine gun array bonus starts the arc-mode sum, as in non-arc mode.
            if (hasHMGarray != 0) {
                double mgArrayBV = 0.67d * HMGbv;
                bav = mgArrayBV + 0.0d;
                interim_log_arc = interim_log_arc + "<br/> - Machine Gun Arrays " + dc.format(mgArrayBV);
            } else {
                bav = 0.0d;
            }
            log = interim_log_arc + "<br/><br/>Adding up weapon arcs";
            // Each arc adds (weapon BV + ammo BV) × its factor.
            for (String arc : Arc_BV.keySet()) {
                // Arc with BV 100, ammo 20 and factor 0.5 adds 60.
                double Arc_bv_all = (Arc_BV.get(arc) + Arc_ammo_BV.get(arc)) * Arc_Factor.get(arc);
                log = log + "<br/>" + arc + ",Heat: " + dc.format(Arc_heat.get(arc)) + ", Base BV:" + dc.format(Arc_BV.get(arc)) + " , Ammo BV:" + dc.format(Arc_ammo_BV.get(arc));
                log = log + "<br/> --- Total: " + dc.format(Arc_BV.get(arc).doubleValue() + Arc_ammo_BV.get(arc).doubleValue()) + " x " + dc.format(Arc_Factor.get(arc)) + " = " + dc.format(Arc_bv_all);
                bav += Arc_bv_all;
            }
        }
        long weaponTime = System.currentTimeMillis() - weaponStart;
        long totalsStart = System.currentTimeMillis();
        log = log + "<br/>Total Weapon BV:" + bav;
        double offensive_bv = 0.0d + bav;
        log = log + "<br/>Offensive BV Subtotal:" + offensive_bv;
        // Move is the floored top thrust: 6.5 gives 6.
        int move = (int) Math.floor(topspeed);
        // The utype 70 and 40 cases fix the move at 0 and 1; with _utype set to 10 above, the
        // floored thrust is used.
        if (supportdetail._utype == 70) {
            move = 0;
        }
        if (supportdetail._utype == 40) {
            move = 1;
        }
        if (supportdetail._utype == 40) {
            move = 1;
        }
        double speedFactor;
        // Same speed factor rule as the vehicle methods.
        if (move <= 25) {
            speedFactor = speed_factor.get(move).doubleValue();
        } else {
            // Move 30 gives 3.5 ^ 1.2 ≈ 4.50.
            speedFactor = Math.pow((move - 5) / 10.0d + 1.0d, 1.2d);
        }
        log = log + "<br/>Move:" + move + " / sFactor:" + speedFactor;
        double total_offensive_bv = offensive_bv * speedFactor;
        log = log + "<br/><b>Total Offensive BV:" + total_offensive_bv + "</b>";
        // Defensive and speed-adjusted offensive totals are added; external store BV is added
        // after the speed factor.
        double total_bv = total_defensive_bv + total_offensive_bv;
        // External stores add their BV unchanged, without the speed factor.
        if (extStoresBV > 0.0d) {
            total_bv += extStoresBV;
            log = log + "<br/><b>Adding " + dc.format(extStoresBV) + " BV for External Stores</b>";
        }
        // The cockpit modifiers take the drone and SRCS flags found in the scans above.
        MechCommon.CModResult c = getCockpitModifiers(supportdetail.get_cockpits(), total_bv, isDroneOS, hasSRCS);
        log = log + c.txt;
        // Rounded to the nearest integer before the int cast.
        double BV2 = Math.round(c.bv);
        log = log + "<br/><br/><b><u>Total BV2 : " + BV2 + "</u></b>";
        long totalsTime = System.currentTimeMillis() - totalsStart;
        log = log + "<br/>";
        return new MechCommon.BVResult(log, (int) BV2, 0);
    }

    /**
     * BV1 for aerospace support vehicles. Defense is armor × 2.0, structure × 1.5 (× 1.2 with Blue
     * Shield), defensive equipment and fuel tons, less HarJel slots and explosive ammo (halved
     * with CASE), times the configuration factor and 1.15 for VSTOL. Offense sums weapon BV with
     * ammo capped per row, reduces it when heat exceeds the sinks, adds the mass and applies the
     * speed factor. External stores, Hardened armor and cockpit modifiers follow; C3 adds 35% of
     * weapon BV.
     */
    public BVResult calcBV1_aero(DatabaseHandler h, SupportDetail mechdetail) {
        if (armor_type_modifier1 == null) SetBVConstants(h);
        String explanationHTML = "";
        // _utype is fixed at 10, so the branches for values under 20 apply: bombing BV, halved
        // CASE penalty and the run-based move.
        mechdetail._utype = 10;
        explanationHTML += "<br/><h3>BATTLE VALUE 1 CALCULATION FOR " + mechdetail._name + " " + mechdetail._varnt + "</h3><br/><hr/>";

        // The detail's own weapon list is used, so per-row bv1, basebv1 and ammo_bv1 written below
        // remain on the detail.
        List<SupportWeapon> weapons = mechdetail.support_weapons;

        HashMap<String, Double> patchworkArmors = new HashMap<String, Double>();
        boolean patchwork = mechdetail.get_armor_type().contains("Patchwork");
        mechdetail.getTechbase_internal();
        explanationHTML += "<br/>Vesseltype:" + mechdetail.get_config();

        boolean blueshield = mechdetail.isBlueshield();
        mechdetail.isTarcomp();
        boolean radicalheatsinksystem = mechdetail.isRadicalheatsinksystem();
        boolean droneos = mechdetail.isDroneos();
        mechdetail.get_cockpits().contains("SRCS");
        boolean CASE_eq = mechdetail.isCase_eq();

        //check weapons hash.
        HashMap<Integer, Double> defensiveBVs = new HashMap<Integer, Double>();
        HashMap<Integer, String> defensiveNames = new HashMap<Integer, String>();
        HashMap<Integer, Double> defensiveAmmos = new HashMap<Integer, Double>();
        HashMap<Integer, Integer> ammobombslotlocations = new HashMap<Integer, Integer>();

        explanationHTML+="<br/><u>Equipment:</u><br/>";
        int compononefreeslots = 0;
        boolean harjeled = false;
        boolean harjeled3 = false;
        boolean SRCS = false;
        boolean c3 = false;

        //normal equipment processing
        for (SupportEquipment eq : mechdetail.getSupport_equipments()) {
            // CASE by name or ids 245, 420 and 421; drone by 811; SRCS by 1019 or 1404; C3 by the
            // C3_COMPUTERS list.
            if (eq._equipment.toUpperCase().contains("CASE") || eq._equipment.toUpperCase().contains("C.A.S.E") || eq._mechtech_wpn_id == 245 || eq._mechtech_wpn_id == 420 || eq._mechtech_wpn_id == 421 ) CASE_eq = true;
            if (eq._mechtech_wpn_id == 811) droneos=true;
            if (eq._mechtech_wpn_id == 1019 || eq._mechtech_wpn_id == 1404) SRCS=true;
            if (eq._equipment.contains("Blue Shield") || eq._mechtech_wpn_id==414) blueshield=true;
            if (Arrays.asList(C3_COMPUTERS).contains(eq._mechtech_wpn_id)) c3=true;
            // HarJel slots come from the equipment crits; id 807 or the "Harjel III" name sets the
            // III flag.
            if (eq._equipment.contains("Harjel II") || eq._mechtech_wpn_id == 806 || eq._mechtech_wpn_id == 807) {
                compononefreeslots += eq._equipmentcrits;
                if (!eq._equipment.contains("Harjel III") && eq._mechtech_wpn_id != 807) harjeled = true;
                else harjeled3 = true;
            }

            explanationHTML += "<br/>";
            explanationHTML += "" + Integer.toString(eq._equipmentcnt) + " " + (eq._equipment) + " (" + (eq._mechtech_wpn_id)+")" + ", " + (dc.format(eq._equipmentmass)) + " t";
        }

        double defensiveEq_BV=0;
        double machinegun_BV=0;
        double fullblockHS = 0;
        int modularArmorPoints =0;
        boolean machinegunarray = false;
        double externalstoreBV=0;
        int explosiveammoamount = 0;

        //normal weapon processing.
        for (SupportWeapon wpn : weapons) {
            if (wpn._weaponname.toUpperCase().contains("CASE")) { CASE_eq = true; }
            if (wpn._mechtech_wpn_id == 811) droneos=true;
            if (wpn._mechtech_wpn_id == 1019 || wpn._mechtech_wpn_id == 1404) SRCS=true;
            wpn._weaponname.contains("Heavy Gau");
            // Counts rows of ids 464 to 466 per location, using MechDetail.GetLoc on the location
            // without "(R)".
            if (wpn._mechtech_wpn_id == 464 || wpn._mechtech_wpn_id == 465 || wpn._mechtech_wpn_id == 466 ) {
                //determine location
                int loc = MechDetail.GetLoc(wpn._weaponloc.replace("(R)", "").trim().toLowerCase());
                if (ammobombslotlocations.get(loc) == null) ammobombslotlocations.put(loc, 0);
                ammobombslotlocations.put(loc, ammobombslotlocations.get(loc) + 1);
            }

            if (wpn._weaponname.contains("Blue Shield")) {
                blueshield = true;
            }

            if (wpn._weaponname.contains("C3"))  c3 = true;
            // Machine gun BV feeds the array bonus; C3 is also detected by weapon name.
            if (wpn._weaponname.contains("Machine Gun")) machinegun_BV+=(wpn._weaponcnt * ResolveWeaponBV(h,mechdetail,wpn, "bv1"));
            if (wpn._weaponname.contains("Machine Gun Array") || wpn._weaponname.contains("MG Array") ) machinegunarray = true;

            if (wpn._mechtech_wpn_id == 368 ) modularArmorPoints += wpn._weaponcnt;

            // External stores add their BV1 once, after the speed factor.
            if (wpn._weaponloc.contains("Ext")) {
                externalstoreBV += (wpn._weaponcnt*ResolveWeaponBV(h,mechdetail,wpn, "bv1"));
            }

            // for defensive equipments.
            if ((defensive_equipments_bv1.contains(wpn._mechtech_wpn_id))) {
                // Defensive equipment adds its BV and records BV and ammo per id, so the ammo can
                // be capped later.
                int DEwpncnt = wpn._weaponcnt;
                explanationHTML+= "<br/>" + "Defensive Equipment:" + DEwpncnt + " " + wpn._weaponname + " = " + (DEwpncnt*ResolveWeaponBV(h,mechdetail,wpn, "bv1"));
                defensiveEq_BV += (DEwpncnt*ResolveWeaponBV(h,mechdetail,wpn, "bv1"));
                //handling ammo
                if (defensiveBVs.get(wpn._mechtech_wpn_id) == null) {
                    defensiveBVs.put(wpn._mechtech_wpn_id, (wpn._weaponcnt*ResolveWeaponBV(h,mechdetail,wpn, "bv1")));
                    defensiveNames.put(wpn._mechtech_wpn_id, wpn._weaponname);
                    defensiveAmmos.put(wpn._mechtech_wpn_id, (double) 0);
                }
                else defensiveBVs.put(wpn._mechtech_wpn_id, (defensiveBVs.get(wpn._mechtech_wpn_id)+(wpn._weaponcnt*ResolveWeaponBV(h,mechdetail,wpn, "bv1"))));

                // Defensive ammo BV uses ammo_bv1 and the record's load size.
                if (wpn._weaponammo > 0) {
                    double ammocount = getAmmoBV(mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo_bv1, wpn._weaponammo, mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo);
                    defensiveAmmos.put(wpn._mechtech_wpn_id, (defensiveAmmos.get(wpn._mechtech_wpn_id) + ammocount));
                }
            }

            //PARSING
            if (wpn._weaponname.contains("Harjel II")) {
                // HarJel crits from weapons add to the slot penalty.
                compononefreeslots+=wpn._weaponcrits;
                if (wpn._weaponname.contains("Harjel III")) harjeled3 = true;
                else harjeled = true;
            }

            // heat of heat generating, non rear mounted weapons
            if (!Arrays.asList(nonheatgenerating_bv1).contains(wpn._mechtech_wpn_id) && !wpn._weaponloc.contains("(R)")) {
                // Heat is summed only for heat-producing weapons outside "(R)" locations.
                double currheat = ResolveWeaponHeatSupport(wpn, "bv1");
                fullblockHS += wpn._weaponcnt * currheat;
                explanationHTML+= "<br/>" + Math.floor(wpn._weaponcnt) + " " + wpn._weaponname + ":" + (wpn._weaponcnt * currheat) + " heat";
            }

            //explosivechecking
            String weaponname = wpn._weaponname;

            // Explosive ammo is counted for rows that are not external stores.
            if (!wpn._weaponloc.contains("Ext")) {
                // Rows with ammo, bombs or fuel count, except the ammo-free types named in the
                // test.
                if ((wpn._weaponammo > 0  || weaponname.contains("Bomb") || weaponname.contains("Fuel")) && !(
                    weaponname.contains("Gauss") || weaponname.contains("Improved Heavy") || weaponname.contains("Taser") || weaponname.contains("Plasma")
                        || weaponname.contains("Magshot") || weaponname.contains("HAG")|| weaponname.contains("Fluid"))) {

                    double ammoamount = wpn._weaponammo;
                    // Rounds divided by the record's load size give tons: 30 rounds at 15 per load
                    // give 2.
                    if (mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo > 0) ammoamount = ((double)wpn._weaponammo / mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo);
                    // Each ton adds 20 to the penalty: 2 tons give 40. The compound assignment
                    // narrows to int.
                    explosiveammoamount += (ammoamount * 20);

                    explanationHTML+= "<br/>Explosive ammo: " + wpn._weaponammo + " " + weaponname + " = " +dc.format(ammoamount) + "tons";
                }
            }
        }

        // Tech base 1 for the internals counts as having CASE.
        if (mechdetail.getTechbase_internal() == 1)  CASE_eq = true;

        if (mechdetail.get_enginetype().contains("XL") ) mechdetail.getTechbase_engine();

        // defensive equipment ammo is limited to the BV of its equipment
        for (Map.Entry<Integer, Double> entry : defensiveBVs.entrySet()) {
            Integer key = entry.getKey();
            Double val = entry.getValue();
            if (val >= defensiveAmmos.get(key)) {
                defensiveEq_BV += defensiveAmmos.get(key);
                explanationHTML+= "<br/>" + defensiveAmmos.get(key) + " for " + defensiveNames.get(key) +" ammo";
            }
            else {
                defensiveEq_BV += val;
                explanationHTML+= "<br/>" + val + " for " + defensiveNames.get(key) +" ammo (reduced due excessive amount)";
            }
        }
        explanationHTML+= "<br/>";

        // Blue Shield raises the structure factor to 1.2; BV1 does not add it to the armor factor.
        double structurefactor = 1;
        if (blueshield) {
            explanationHTML+= "<br/>Blue Shield SI bonus: x1.2";
            structurefactor = 1.2;
        }

        // The BV1 armor map provides the factor, with 1 for unknown types.
        double armorfactor = 1;
        String compstr = mechdetail.get_armor_type().replace("(C)","").replace("(IS)","").trim();
        if (armor_type_modifier1.get(compstr) != null)  armorfactor = armor_type_modifier1.get(compstr);
        if (patchwork)  {
            patchworkArmors = GetPatchworkArmors(mechdetail.get_notes(), armorfactor, explanationHTML, "bv1");
        }

        // HarJel II multiplies the armor factor by 1.1 and HarJel III by 1.2; both can apply.
        if (harjeled) explanationHTML+= "<br/>Armor x1.1 for HarJel II";
        if (harjeled) armorfactor *= 1.1;
        if (harjeled3) explanationHTML+= "<br/>Armor x 1.2 for HarJel III";
        if (harjeled3) armorfactor *=1.2;
        // Total armor points, replaced by the per-location sum for patchwork armor.
        double armorpoints = (mechdetail._armor_points);
        explanationHTML+= "<br/>Armor points:" + dc.format(armorpoints);

        if (patchwork)  {
            // Six locations in armorlocations order: front, left, right, rear-left, rear-right,
            // rear.
            Integer locations[] = {mechdetail.get_afront(),mechdetail.get_aleft(),mechdetail.get_aright(),mechdetail.get_arleft(),mechdetail.get_arright(),mechdetail.get_arear()};
            explanationHTML+= "<br/>Armor type:" + mechdetail.get_armor_type() + " = x " + armorfactor;
            explanationHTML+= "<br/>Location armor points with factor: ";
            armorpoints = 0;
            double locationarmorpoints=0;
            // A location without its own factor keeps the overall factor.
            for (int i =0;i<6;i++) {
                double locationfactor = armorfactor;
                if (patchwork) {
                    if (patchworkArmors.get(armorlocations[i].toLowerCase()) != null) {
                        locationfactor = patchworkArmors.get(armorlocations[i].toLowerCase());
                        if (blueshield) locationfactor+=0.2;
                        if (harjeled) locationfactor *=1.1;
                        if (harjeled3) locationfactor *=1.2;
                    }
                }
                // Location points times factor: 20 points at 1.1 give 22.
                locationarmorpoints = (locations[i] *locationfactor);
                explanationHTML+= "" + armorlocations[i]+":" + dc.format(locationarmorpoints);
                if (i <11) explanationHTML+= ", ";
                armorpoints += locationarmorpoints;
            }
            // The per-location factors are already folded into armorpoints, so the overall factor
            // is reset to 1.
            armorfactor = 1;
        }
        // Modular armor adds 10 points per unit.
        if (modularArmorPoints > 0) {
            int modulararmorboni = (modularArmorPoints*10);
            armorpoints += modulararmorboni;
            explanationHTML+= "<br/>Adding +" + Integer.toString(modulararmorboni) +" armor points for modular armor";
        }

        explanationHTML+= "<br/>Armor type:" + mechdetail._armor_type + " = x " + dc.format(armorfactor);
        // Armor counts 2.0 per point here, compared with 2.5 in BV2: 60 points give 120.
        double armorBV = armorpoints*2.0*armorfactor;
        explanationHTML+= "<br/>Total Armor Factor = " + armorpoints + " x 2.0 x " + armorfactor +  " = " + dc.format(armorBV);
        explanationHTML+= "<br/>Structural Integrity Factor: " + dc.format(structurefactor);
        // Structure counts 1.5 per point: 10 points give 15, or 18 with Blue Shield.
        double structurebv = mechdetail._internalpoints*1.5*structurefactor;
        explanationHTML+= "<br/>Structure Integrity x 1.5 x "+ structurefactor + " = " + (mechdetail._internalpoints*1.5*structurefactor);

        // Defensive BV so far: armor, structure and defensive equipment.
        double bvsofar = armorBV + structurebv + defensiveEq_BV;
        explanationHTML+= "<br/>Defensive Equipments:" + (defensiveEq_BV);

        // Fuel tons are added to the defensive BV; the last equipment row naming fuel decides the
        // value.
        double fuelcnt = 0;
        boolean VSTOL = false;
        for (SupportEquipment eq : mechdetail.getSupport_equipments()) {
            if (eq._equipment.contains("Fuel")) {
                if (eq._equipment.contains("Pump")) {
                    // A fuel pump row counts its mass divided by 1.02 and floored: 5.1 tons give
                    // 5.
                    fuelcnt = Math.ceil(Math.floor(eq._equipmentmass / 1.02) * 2 / 2);
                    if (fuelcnt != Math.floor(fuelcnt)) fuelcnt = Math.floor(eq._equipmentmass / 1.02);
                }
                else fuelcnt = eq._equipmentmass;
            }
            if (eq._equipment.contains("VSTOL")) VSTOL = true;
        }
        // Without a fuel row, the unit's fuel mass is used.
        if (fuelcnt == 0) fuelcnt = mechdetail.get_fuelmass();
        bvsofar+=fuelcnt;

        explanationHTML+= "<br/>Total tons of fuel:" + dc.format(fuelcnt);
        explanationHTML+= "<br/>Defensive BV so far:" + dc.format(bvsofar);
        // With _utype 10 the HarJel slots are always subtracted.
        if (mechdetail._utype < 30) {
            if (compononefreeslots>0) {
                bvsofar -= compononefreeslots;
                explanationHTML += "<br/>Subtraction for HarJel Repair System Slots:" + Integer.toString(compononefreeslots);
            }
        }
        if (mechdetail._utype < 20) {
            if (CASE_eq) explanationHTML += "<br/>Substract for explosive equipment (CASEd):" + (explosiveammoamount*0.5);
            else explanationHTML += "<br/>Substract for explosive equipment:" + dc.format(explosiveammoamount);
            // The explosive penalty is halved with CASE: 40 becomes 20. The defensive BV is then
            // floored at 1.
            bvsofar-=(CASE_eq) ? (explosiveammoamount*0.5) : explosiveammoamount  ;
            if (bvsofar < 1) bvsofar = 1;
        }

        // Double and Laser heat sinks count twice.
        int heatratio = 1;
        //DOUBLE HEATSINK ROW
        if (mechdetail._heatsink_type.contains("Double") || mechdetail._heatsink_type.contains("Laser")) {
            heatratio = 2;
        }
        //DOUBLE HEATSINK ROW END

        int heatsinkcapacity  = (mechdetail._heatsink_capacity * heatratio);

        // A positive bracketed value in the heat sink type replaces the capacity.
        if (mechdetail.get_heatsink_type().contains("[")) {
            int maxinbracket = getHighestValueInBrackets(mechdetail.get_heatsink_type());
            if (maxinbracket > 0) heatsinkcapacity = maxinbracket;
        }

        // Radical heat sinks raise the capacity by 40%, rounded up.
        if (radicalheatsinksystem) {
            heatsinkcapacity = (int) MFCommon.safeceil(1.4* (double)heatsinkcapacity);
            explanationHTML+= "<br/>x1.4 HS capacity for Radical Heat Sinks";
        }

        // With _utype fixed at 10, the capacity becomes the floor of the summed heat, so the heat
        // correction below applies only when fractional heat is left over.
        if (mechdetail._utype == 10) heatsinkcapacity = (int) Math.floor(fullblockHS);
        explanationHTML+= "<br/>Heat Sink Capacity:" + dc.format(heatsinkcapacity);
        explanationHTML+= "<br/>Full weapon heat:" + dc.format(fullblockHS);
        explanationHTML+= "<br/>Defensive BV so far:" + dc.format(bvsofar);
        explanationHTML+= "<br/>Unit type multiplier: x " + dc.format(getSupportTypeModifier(mechdetail._config, "bv1"));
        // The configuration factor is applied unchanged, including 0 for an unknown configuration.
        bvsofar = bvsofar* getSupportTypeModifier(mechdetail._config, "bv1");
        // VSTOL equipment multiplies the defensive BV by 1.15.
        if (VSTOL) { bvsofar*=1.15; explanationHTML+= "<br/>VSTOL Equipment, multiply Defensive BV by 1.15"; }
        explanationHTML+= "<br/><b>Total Defensive BV:" + bvsofar + "</b>";

        //-----------------Weapon offensive processing---------------------------
        double weaponbv = 0;
        double c3weaponbv = 0;
        int index=-1;
        // Run and walk MP are read as the highest option of each text; with _utype below 20, the
        // run value is used for speed.
        int runmove = getHighestMoveofOptions(mechdetail._running, false);
        int walkingmove = getHighestMoveofOptions(mechdetail._walking, false);

        // Machine gun arrays count 0.67 of the machine gun BV, in both the weapon total and the C3
        // base.
        double machinegunarrayBV = machinegun_BV*.67;
        explanationHTML+= "<br/><br/>Offensive BV Calculation";
        double dosmodifier = 1;
        if (droneos) {
            explanationHTML += "<br/>Apply Drone OS factor 0.8";
            dosmodifier = 0.80;
        }
        if (machinegunarray) {
            explanationHTML += "<br/> - Machine Gun Arrays " + machinegunarrayBV;
            weaponbv+=machinegunarrayBV;
            c3weaponbv = weaponbv;
        }

        // Per-id totals of base weapon BV and ammo BV processed in this pass.
        HashMap<Integer, Double> realWBVs = new HashMap<Integer, Double>();
        HashMap<Integer, Double> realAmmoBVs = new HashMap<Integer, Double>(); //ammobvs for truly processed
        // One pass computes each row's BV, its ammo and the AR-10 ammo.
        for (SupportWeapon wpn : weapons) {
            index++;
            int wpn_id = wpn._mechtech_wpn_id;

            // Defensive equipment and external stores are skipped here; both were counted
            // elsewhere.
            if (defensive_equipments_bv1.contains((wpn_id))) continue;
            if (wpn._weaponloc.contains("Ext")) continue; //external weapons

            if (realWBVs.get(wpn_id) == null) { realWBVs.put(wpn_id, (double) 0); realAmmoBVs.put(wpn_id,(double) 0);}

            String firedstr = "";
            firedstr+= "<br/>" + wpn._weaponcnt + " " + wpn._weaponname + " (" + wpn._mechtech_wpn_id + ") [" + wpn._weaponloc + "] : ";
            wpn._weaponloc.replace("(A)", "").trim().toLowerCase();
            // bv1 includes the drone factor. BV1 has no forward or aft halving in this method.
            weapons.get(index).bv1 = ResolveWeaponBV(h,mechdetail,wpn, "bv1")*dosmodifier;
            weapons.get(index).basebv1 = ResolveBaseWeaponBV(h, wpn_id, "bv1", wpn.get_weaponloc());
            double bvperweapon2 = wpn.bv1;
            double baseweaponbv1 = wpn.basebv1;

            double currheat = ResolveWeaponHeatSupport(wpn, "bv1");
            firedstr+= "" + dc.format(currheat)+ "heat | ";
            firedstr += dc.format(bvperweapon2) + "base BV ";
            // Row BV is per-weapon BV times the count: 3 weapons of 10 give 30.
            double bvwithammo = bvperweapon2  * (double) wpn._weaponcnt;
            double baseweaponbvwithammo = baseweaponbv1  * (double) wpn._weaponcnt;
            firedstr+= " x " + Integer.toString(wpn._weaponcnt) + " = " + dc.format(bvwithammo);

            //normal 1 weapon
            c3weaponbv+=bvwithammo;
            // The row BV goes into both the weapon total and the C3 base.
            weaponbv+=bvwithammo;
            Integer wpn_id_int = wpn_id;
            // Base BV per id is recorded for reference.
            realWBVs.put(wpn_id_int, (realWBVs.get(wpn_id_int) +  ((double) wpn._weaponcnt * weapons.get(index).basebv1)));

            //ammo BV, limited to the base BV of the weapons
            double currwpnammobv = 0;
            // Ammo uses its mass when the record's load size is 1 or more, otherwise the round
            // count.
            if (wpn._weaponammo > 0) {
                double ammoamount = (mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo >=1) ? wpn.ammomass : wpn._weaponammo;
                weapons.get(index).ammo_bv1 = mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo_bv1 * ammoamount;
                currwpnammobv = weapons.get(index).ammo_bv1;
                boolean asterisk=false;
                // Ammo BV is capped at the row's base BV times the count, and the log marks a
                // capped value with "*".
                if (currwpnammobv > baseweaponbvwithammo) {
                    weapons.get(index).ammo_bv1 = baseweaponbvwithammo;
                    currwpnammobv = baseweaponbvwithammo;
                    asterisk=true;
                }
                // The possibly capped ammo BV is summed per id.
                realAmmoBVs.put(wpn_id,  (realAmmoBVs.get(wpn_id) + weapons.get(index).ammo_bv1));
                firedstr+= "<br/> - Adding ammo " + dc.format(ammoamount) + "tons," + currwpnammobv + ((asterisk) ? "*" : "");
                weaponbv +=currwpnammobv;
            }

            //AR-10 ammo, given in the remark
            if (wpn._weaponname.contains("AR-10")) {
                // AR-10 remark entries are "count type"; types KW, WS and B map to ids 255 to 257,
                // and anything else is priced as B.
                HashMap<String, Integer> ARhm = new HashMap<String, Integer>();
                ARhm.put("KW", 255); ARhm.put("WS", 256); ARhm.put("B", 257);
                String[] type = wpn.remark.replace("(", "").trim().split(",");
                firedstr+=  "<br/> - Adding ammo for AR-10:";
                double finalAutoloaderBV=0;
                for (String s : type) {
                    String ammoname = "B";
                    int numupped = 1;
                    // The space is looked for in the trimmed text; a missing space means the whole
                    // entry is parsed as the count.
                    int indexul = s.trim().indexOf(" ");
                    if (indexul > -1) {
                        ammoname = s.substring(indexul+1).trim();
                        try {
                            s = s.trim();
                            numupped = Integer.parseInt(s.substring(0, indexul).trim());
                        } catch (Exception e){numupped=1;}
                    }
                    else {
                        try {numupped= Integer.parseInt(s);} catch (Exception e){numupped=1;}
                    }

                    // An unknown type gives null here and is priced with id 257.
                    Integer mechtechwpn = ARhm.get(ammoname);
                    double addingbv = 0;
                    if (mechtechwpn != null) {
                        addingbv = mechtech_wpn_hash.get(mechtechwpn)._ammo_bv1 * (double) numupped;
                    }
                    else addingbv = mechtech_wpn_hash.get(257)._ammo_bv1 * (double) numupped;
                    finalAutoloaderBV += addingbv;

                    firedstr += " " + Integer.toString(numupped) + "x" + ammoname + "=" + (dc.format(addingbv));
                }
                // The AR-10 ammo total is capped at the row's base BV times the count.
                if (finalAutoloaderBV > baseweaponbvwithammo) {finalAutoloaderBV = baseweaponbvwithammo; firedstr+= "* (" + dc.format(baseweaponbvwithammo) + ")";}
                else baseweaponbvwithammo = finalAutoloaderBV;
                // The AR-10 ammo is added to the weapon total on top of any regular ammo of the
                // row.
                weaponbv = weaponbv + finalAutoloaderBV;
                currwpnammobv = finalAutoloaderBV;
            }

            firedstr += (" Total:" + dc.format((bvwithammo+currwpnammobv))) ;

            explanationHTML+= firedstr;
        }

        explanationHTML +=  "<br/>Total Weapon Battle Value:" + "<b>" + dc.format(weaponbv) + "</b>" + " ";
        // weapon heat above the heat sink capacity reduces the weapon BV
        if (fullblockHS - heatsinkcapacity > 0) {
            // When heat exceeds the sinks, the share that can be cooled counts in full and the
            // rest counts at half. Capacity 10, heat 20 and BV 100 give x = 50 and y = 25, so 75.
            double x = ((double) heatsinkcapacity / fullblockHS) * weaponbv;
            double y;
            // The uncooled share counts at half below utype 20 and at a tenth otherwise.
            if (mechdetail._utype < 20) {
                y = (weaponbv - x) * 0.5;
            }
            else {
                y = (weaponbv - x) * 0.1;
            }
            // The corrected value replaces the weapon total.
            weaponbv = x + y;
            explanationHTML +=  " Need heat correction." + "<br/>Factors (X: " + dc.format(x) + " Y:" + dc.format(y) + ")" + "<br/>Corrected Total Weapon BV:" + "<b>" + dc.format(weaponbv) + "</b>";
        }
        // Below utype 20 the unit mass is added as bombing BV: 30 tons adds 30.
        if (mechdetail._utype < 20) {
            weaponbv += mechdetail._mass;
            explanationHTML += "<br/>Bombing Battle Value: " + dc.format(mechdetail._mass);
        }
        explanationHTML +=  "<br/>Offensive subtotal:" + dc.format(weaponbv);

        //weapon offensive bv end, now speedfactor

        if (mechdetail._utype < 20) {
            // Below utype 20 the run MP replaces the walk MP for the speed factor.
            walkingmove = runmove;
        }

        double tmmfactor = 0;
        // Table factor up to 25, then (1 + (move − 5) / 10) ^ 1.2.
        if (walkingmove <= 25)  tmmfactor = (double) speed_factor.get(walkingmove);
        else tmmfactor = Math.pow((1 + ((double) (walkingmove - 5) / 10)), (1.2));

        explanationHTML += "<br/>Move:" + Integer.toString(walkingmove) + " / sFactor:" + dc.format(tmmfactor);

        // Only the offensive part gets the speed factor.
        double finalofflinebv = weaponbv  * tmmfactor;

        explanationHTML +=  "<br/><b>Total Offensive BV:" + dc.format(finalofflinebv) + "</b>";

        // Defense plus speed-adjusted offense.
        double BV1final = (bvsofar + finalofflinebv );

        // External stores are added after the speed factor.
        if (externalstoreBV > 0) {
            BV1final+=(externalstoreBV);
            explanationHTML+= "<br/><b>Adding " + dc.format(externalstoreBV) +" BV for External Stores</b>";
        }

        //deductions and additions
        if (mechdetail.get_armor_type().contains("Hardened")) {
            // Hardened armor removes 5%: 1000 becomes 950.
            BV1final = BV1final - (0.05 * BV1final);
            explanationHTML+=  "<br/>Deduct 5% for +1 PS due to Hardened Armor";
        }
        // Cockpit modifiers use the drone and SRCS flags collected above.
        CModResult cockpitcalc = getCockpitModifiers(mechdetail.get_cockpits(), BV1final, droneos, SRCS);

        String cockpitmode = cockpitcalc.txt;
        BV1final = cockpitcalc.bv;
        explanationHTML+= cockpitmode;

        // From utype 20 up, the total is divided by 1 + BV / 1,000,000: a BV of 500,000 is divided
        // by 1.5.
        if (mechdetail._utype >= 20) {
            // With _utype set to 10, this division is not reached.
            double x = 1.0 + BV1final / 1000000.0;
            BV1final = BV1final / x;
            explanationHTML+= "<br/>Large vessel divider: " + dc.format(x);
        }
        // Rounded to the nearest integer.
        double finalbv = Math.round(BV1final);
        explanationHTML += "<br/><br/><b>Total BV1 : " + finalbv + "</b>";

        int finalbvc3 = 0;
        // C3 adds 35% of the weapon BV without ammo to the rounded total: 200 and 500 give 570.
        if (c3) {
            finalbvc3 = (int) Math.round(finalbv + c3weaponbv*0.35);
            explanationHTML+= "<br/><br/><b><u>Total BV1 with C3:" + finalbvc3 + "</u></b>";
        }

        explanationHTML += "<br/>";
        // The third field holds the C3 total, or 0 without C3.
        return new BVResult(explanationHTML, (int) finalbv, finalbvc3);
    }

	/**
	 * Builds the JSON export of a support unit. The detail becomes a top-level ContentValues, each
	 * weapon and equipment row becomes a child record under "support_weapons" and
	 * "support_equipments", and MFCommon joins them. The table names are the keys of the export.
	 */
	public static JSONObject GetJSONExport(SupportDetail m) {


		// The top-level record comes from DatabaseHandler's converter, the same as for database
		// storage.
		ContentValues toplevel = DatabaseHandler.ConvertSupportDetailToContentValues(m);
		HashMap<String, List<ContentValues>> otherTables = new HashMap<String, List<ContentValues>>();

		List<ContentValues> supportweaponlist = new ArrayList<>();
		for (SupportWeapon sw : m.getSupport_weapons()) {
			supportweaponlist.add(DatabaseHandler.ConvertSupportWeaponToContentValues(sw));
		}
		otherTables.put("support_weapons", supportweaponlist);

		List<ContentValues> supportequipmentlist = new ArrayList<>();
		for (SupportEquipment se : m.getSupport_equipments()) {
			supportequipmentlist.add(DatabaseHandler.ConvertSupportEquipmentToContentValues(se));
		}
		otherTables.put("support_equipments", supportequipmentlist);

		// The generic exporter turns the top-level record and the named child lists into one
		// JSONObject.
		return MFCommon.GetGeneralizedJSONExport(toplevel, otherTables);

	}

	/**
	 * Returns the later of two years: (1900, 0) gives 1900 and (1900, 2000) gives 2000. Equal
	 * values return the second.
	 */
	public int CheckNumIntroDate(int prevValue, int Value) {
		if (prevValue <= Value) {
			return Value;
		} else {
			return prevValue;
		}
	}

	public int getSuspensionFactor(String unittype, double mass) {
		// Not implemented: always 0
		return 0;
	}

	/**
	 * One bay, cockpit or similar component row. The 14-argument constructor leaves
	 * not_available_to empty and maxnumber at -1; the 16-argument one sets both. Like the other
	 * inner classes, instances hold a reference to the enclosing SupportCommon.
	 */
	public class SupportComponent implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String name;
		public final int crits;
		public final int doors;
		public final double mass;
		public final String code;
		public final int referenceid;
		public final int techbase;
		public final int ruleslevel;
		public final boolean omni;
		public final double cost;
		public final String introduction;
		public final String techrating;
        public final String availability;
		public final boolean aerospace;
		/**
		 * Numcodes that may not use the component; getCockpits and getCargoBays test membership
		 * with Arrays.asList(...).contains.
		 */
		public Integer[] not_available_to;
		/**
		 * A maximum count; -1 is used for rows with no set maximum.
		 */
		public int maxnumber;

		/**
		 * Shorter form: an empty exclusion list and maxnumber -1, so the component is offered to
		 * every configuration.
		 */
		public SupportComponent(String name, int crits, int doors, double mass, String code, int ref, int techbase, int rulelevel, boolean omini, double cost, String introdate, String techrating, String availability, boolean aero) {
			this.name = name;
			this.crits = crits;
			this.doors = doors;
			this.mass = mass;
			this.code = code;
			this.referenceid = ref;
			this.techbase = techbase;
			this.ruleslevel = rulelevel;
			this.omni = omini;
			this.cost = cost;
			this.introduction = introdate;
			this.techrating = techrating;
            this.availability = availability;
			this.aerospace = aero;
			// A fresh empty array for each instance.
			not_available_to = new Integer[]{};
			this.maxnumber = -1;
		}

		/**
		 * Full form used by every table row in the constructor.
		 */
		public SupportComponent(String name, int crits, int doors, double mass, String code, int ref, int techbase, int rulelevel, boolean omni, double cost, String introdate, String techrating, String availability, boolean aero, Integer[] na_to, int mx_count) {
			this.name = name;
			this.crits = crits;
			this.doors = doors;
			this.mass = mass;
			this.code = code;
			this.referenceid = ref;
			this.techbase = techbase;
			this.ruleslevel = rulelevel;
			this.omni = omni;
			this.cost = cost;
			this.introduction = introdate;
			this.techrating = techrating;
            this.availability = availability;
			this.aerospace = aero;
			this.not_available_to = na_to;
			this.maxnumber = mx_count;
		}

	}

	/**
	 * One chassis modification. mintechrating is a single letter; notavailable lists barred
	 * numcodes; tonnagelimit is the maximum unit tons; costmulti feeds GetSupportInternalCost;
	 * introdate feeds the intro year.
	 */
	public class ChassisMods implements Serializable {
		private static final long serialVersionUID = 1L;
		final String name;
		final String mintechrating;
		final double multiplier;
		final List<Integer> notavailable;
		/**
		 * getChassisMods refuses the mod when the unit's maximum tons exceed this limit; 100000.0
		 * lifts the limit for practical purposes.
		 */
		final double tonnagelimit;
		final double costmulti;
		final String desc;
		final String availability;
		final int introdate;

		/**
		 * The rating letter and the availability string are separate arguments: techrating becomes
		 * mintechrating and avail becomes availability.
		 */
		public ChassisMods(String name, String techrating, String avail, double mult, List<Integer> notavil, double tonlims, double costmulti, String desc, int indate) {
			this.name = name;
			this.mintechrating = techrating;
			this.multiplier = mult;
			this.notavailable = notavil;
			this.tonnagelimit = tonlims;
			this.costmulti = costmulti;
			this.desc = desc;
			this.availability = avail;
			this.introdate = indate;
		}

		/**
		 * Two mods are equal when their names are equal, so list operations such as contains or
		 * remove treat same-named mods as one.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ChassisMods that = (ChassisMods) o;

			// Only the name is compared; the multipliers and limits are ignored.
			return name.equals(that.name);
		}
	}

	/**
	 * One armor row: BAR rating, rules level, tech base, crits, a weight string for each rating A
	 * to F, per-point cost, tech letter, introduction and availability. getArmortypes and
	 * getBestPossibleArmor read the weights through getSupportArmorWeight.
	 */
	public class SupportArmorTypes implements Serializable {
		private static final long serialVersionUID = 1L;
		final String name;
		final int barrating;
		final int ruleslevel;
		final int techbase;
		final int crits;

		/**
		 * Picks a weight by the first character of the argument; a first character other than A to
		 * F returns the A weight.
		 */
		public String getSupportArmorWeight(String szcl) {
			switch (szcl.charAt(0)) {
				case 'A':
					return weight_a;
				case 'B':
					return weight_b;
				case 'C':
					return weight_c;
				case 'D':
					return weight_d;
				case 'E':
					return weight_e;
				case 'F':
					return weight_f;
			}
			// Any other first character, such as 'X', falls back to the A column.
			return weight_a;
		}

		/**
		 * Weight strings can carry "*" (needs an Armored chassis) or "NA" (not allowed); the
		 * filters test these markers by substring.
		 */
		final String weight_a;
		final String weight_b;
		final String weight_c;
		final String weight_d;
		final String weight_e;
		final String weight_f;
		/**
		 * For BAR armors this value is returned directly by GetArmorCost as the price per armor
		 * point.
		 */
		final double costmulti;
		final String techrating;
		final String introduction;
		final String availability;

		/**
		 * The constructor's barating argument is stored as barrating.
		 */
		public SupportArmorTypes(String name, int barating, int ruleslevel, int techbase, int crits, String weight_a, String weight_b, String weight_c, String weight_d, String weight_e, String weight_f, double costmulti, String techrating, String introdate, String availability) {
			this.name = name;
			this.barrating = barating;
			this.ruleslevel = ruleslevel;
			this.techbase = techbase;
			this.crits = crits;
			this.weight_a = weight_a;
			this.weight_b = weight_b;
			this.weight_c = weight_c;
			this.weight_d = weight_d;
			this.weight_e = weight_e;
			this.weight_f = weight_f;
			this.costmulti = costmulti;
			this.techrating = techrating;
			this.introduction = introdate;
			this.availability = availability;
		}
	}
}

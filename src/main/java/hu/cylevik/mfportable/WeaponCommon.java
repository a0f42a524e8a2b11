/*
 * Holds the lookup tables for weapons and equipment, the helpers that convert between codes and
 * display names, and the per-weapon outputs built from a Mechtech_wpn. A static initializer fills
 * the shared code maps, the 2d6 chance table and the cluster hit table once at class load. The map
 * lookups read those maps, which are public and mutable, so any later change is seen by every
 * caller. Static helpers filter and de-duplicate WeaponCategory lists to build selection lists.
 * For one weapon, GenerateTextOutput renders an HTML sheet, calcBV2 returns an HTML trace with
 * weapon and ammo Battle Value, CalculateCost wraps a cost result, and GetJSONExport converts the
 * weapon's content values to JSON.
 */
package hu.cylevik.mfportable;

import android.content.ContentValues;
import android.content.Context;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Static members are used without an instance, while the instance methods need one, and
 * WeaponBVResult, being an inner class, can only be created through an instance, as calcBV2 does.
 */
public class WeaponCommon extends MechCommon implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Index-aligned with HEAT_EDITOR_EXTRAS_BONUS: the text at position i pairs with the bonus at
     * position i, so +1D6 pairs with 6 and +1D3 with 3. GetHeatExtra returns a position into both
     * arrays, so an entry must be added to both at the same index.
     */
    public static String[] HEAT_EDITOR_EXTRAS = {"No variable part", "+1D6", "+1D3", "/Shot"};
    public static Integer[] HEAT_EDITOR_EXTRAS_BONUS = {0, 6, 3, -1};

    public static int NON_CATEGORIZED_EQUIPMENT_ID = 999;

    /**
     * Indexed directly by the weapon's scale in GenerateTextOutput, so a scale other than 0 or 1
     * throws ArrayIndexOutOfBoundsException there.
     */
    public static String[] WEAPON_SCALES = {"Standard", "Capital"};
    public static String[] WEAPON_RULES_LEVELS = {"Std", "Std", "Adv", "Exp"};
    public static String[] WPN_SCALES = {"Standard", "Capital", "Standard"};
    public static Integer[] EXCLUDED_EQ_CLASS_IDS = {3, 6, 11, 17, 18, 28, 29, 35, 40, 60, 62, 63, 64, 67, 69, 72, 75, 76, 77, 79, 89, 90, 99, 104, 108, 114, 116, 117, 119, 123, 124, 125, 128, 129, 130, 133, 134, 137, 139, 140, 146, 143, 150, 152, 155, 156, 160, 163, 170, 178, 179, 181, 185, 187, 193, 196, 209, 220, 222, 223, 224};
    public static Integer[] EXCLUDED_EQ_IDS = {7, 11, 12, 13, 14, 15, 16, 17, 26, 27, 29, 37, 40, 41, 42, 43, 44, 45, 48, 50, 51, 58, 59, 60, 61, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 83, 110, 127, 128, 129, 149, 152, 153, 154, 155, 156, 157, 158, 159, 160, 175, 176, 188, 189, 196, 197, 199, 214, 217, 219, 223, 227, 225, 226, 228, 229, 230, 231, 232, 241, 242, 255, 258, 259, 267, 273, 274, 275, 276, 284, 285, 286, 287, 300, 303, 304, 305, 320, 328, 343, 344, 353, 354, 355, 356, 361, 365, 366, 367, 368, 370, 371, 372, 373, 374, 459, 460, 461, 462, 466, 467, 468, 469, 477, 478, 489, 490, 491, 479, 494, 199, 530, 531, 546, 547, 550, 553, 572, 573, 574, 597, 582, 584, 583, 598};
    /**
     * The position of each name is its damage type code: getDamageTypeCodeFromName returns it,
     * getDamageTypes filters by it, and calcBV2 treats codes 1 and 2 (Clustered and per Shots) as
     * firing one shot per missile. Reordering the array changes what each code means.
     */
    public static String[] DAMAGE_TYPES = {"Fixed value", "Clustered (Missile type)", "per Shots", "Range based", "Streak (Missile type)", "Calculated"};
    /**
     * Indexed directly by the weapon's usedby value in GenerateTextOutput, so only 0, 1 and 2 are
     * valid there and anything else throws.
     */
    public static String[] USED_BY = {"Inner Sphere", "Clan", "Both"};
    public static Integer[] TC_ENABLED_CLASSES = {2, 38, 39, 158, 181, 189, 207, 216, 7, 24, 32, 151, 211, 161, 171, 174, 175, 176, 186};

    /**
     * Paired by position with AMMO_TYPE_NAMES. Both arrays hold 57 entries, so the code at index
     * 27, LRM, maps to the name at index 27. getAmmoTypeNameFromCode depends on this alignment, so
     * an entry added to one array must be added to the other at the same index.
     */
    public static String[] AMMO_TYPE_CODES = {"123", "178", "60", "AIV", "AMS", "APG", "ATM", "CRS", "ELRM", "G", "HAG", "HG", "HMG", "HRR", "HVAC", "IAC", "ILRM", "ISRM", "LAC", "LAW", "SAT", "LB-X", "LG", "LMG", "LMN", "MMN", "LR", "LRM", "LRR", "MG", "MML", "MMR", "MRM", "MRR", "NARC", "NRG", "PAC", "PC", "PR", "RAC", "RL", "SAC", "SAW", "SLRM", "SMN", "SPR", "SR", "SRM", "SRP", "SSRM", "TAW", "TRB", "UAC", "VFL", "XLRM", "iATM", "iNARC"};
    public static String[] AMMO_TYPE_NAMES = {"Artemis Capable", "Apollo Capable", "Artemis V Capable", "Arrow IV", "AMS", "AP Gauss", "ATM", "Cruise Missile", "Enhanced LRM", "Gauss", "Hyper Assault Gauss", "Heavy Gauss", "Heavy Machine Gun", "Heavy Recoilless", "Hyper Velocity", "Improved AC", "Improved LRM", "Improved SRM", "Light AC", "Long Tom Cannon", "Standard Artillery", "LB-X", "Light Gauss", "Light Machine Gun", "Land Mine", "Maritime Mine", "Long Range Torpedo", "LRM", "Light Recoilless Rifle", "Machine Gun", "Multi Missile Launcher", "Mortar", "MRM", "Medium Recoilless Rifle", "NARC", "Nail/Rivet Gun", "Protomech AC", "Plasma Cannon", "Plasma Rifle", "RAC", "Rocket Launcher", "Standard AC", "Sniper Cannon", "Streak LRM", "Space Mine", "Sprayer", "Short Range Torpedo", "SRM", "Fluid Suction System", "Streak SRM", "Thunder Cannon", "Thunderbolt", "Ultra AC", "Vehicle Flamer", "Extended LRM", "iATM", "iNARC"};

    public static String[] ALPHA_WPN_TYPES = {"Artillery Weapons", "Direct-Fire Ballistic Weapons", "Direct-Fire Energy Weapons", "Missile Weapons", "Other", "Capital Ballistic Weapons", "Capital Energy Weapons", "Capital and Sub-Capital Missiles", "Sub-Capital Ballistic Weapons", "Sub-Capital Energy Weapons"};
    public static String[] AEROSPACE_RANGES = {"NA", "Short", "Medium", "Long", "Extreme"};
    public static String ALPHA_ARTILLERY_WPN_TYPE = "Artillery Weapons";
    public static String[] ALPHA_STRIKE_NOTES = {};

    /**
     * Seven rating letters, A to F and then X. getTechRatings drops X, while getAvailRatings keeps
     * all seven.
     */
    String[] ratingletters = {"A", "B", "C", "D", "E", "F", "X"};
    /**
     * A fixed-size list view backed by ratingletters: set writes through to the array, and add or
     * remove throw UnsupportedOperationException.
     */
    List<String> ratings = Arrays.asList(ratingletters);

    /**
     * Code-to-description maps filled by the static initializer. They are HashMaps, so iteration
     * order is unspecified, and any list built by walking them, as getWeaponTypes does, is not in
     * insertion order.
     */
    public static HashMap<String, String> WEAPONTYPES = new HashMap<>();
    public static HashMap<String, String> INF_WEAPONTYPES = new HashMap<>();
    public static HashMap<String, String> EQCLASSTYPES = new HashMap<>();
    public static HashMap<String, String> AEROSPACE_CLASSES = new HashMap<>();
    /**
     * Keyed by a 2d6 target number from 2 to 13. Each value is the chance of rolling that number
     * or more; keys outside that range are absent, so callers supply their own default.
     */
    public static HashMap<Integer, Double> TWO_D_SIX_CHANCES = new HashMap<>();

    /**
     * Keyed by missile count, covering 1 to 30 and 40. calcBV2 multiplies damage by the value and
     * falls back to 1 for any count not in the table.
     */
    public static HashMap<Integer, Double> RATIO_OF_CLUSTER_HITS = new HashMap<Integer, Double>();

    /**
     * One equipment category joined with its class and class type. The constructor builds eq_class
     * and fullname from its own arguments, so later changes to the public name fields do not
     * update them.
     */
    public static class WeaponCategory implements Serializable {
        private static final long serialVersionUID = 1L;

        public int id;
        public String eq_name;
        public String eq_shortname;
        public int eq_scale;
        public String eq_class_name;
        public String eq_class_type;
        public String eq_class_type_desc;
        public int eq_class_id;
        public int eq_class_type_id;
        public Mechtech_Eq_Class eq_class;
        public String fullname;

        public WeaponCategory(int id, String eq_name, String eq_shortname, int eq_scale, String eq_class_name, String eq_class_type, String eq_class_type_desc, int eq_class_id, int eq_class_type_id) {
            this.id = id;
            this.eq_name = eq_name;
            this.eq_shortname = eq_shortname;
            this.eq_scale = eq_scale;
            this.eq_class_name = eq_class_name;
            this.eq_class_type = eq_class_type;
            this.eq_class_type_desc = eq_class_type_desc;
            this.eq_class_id = eq_class_id;
            this.eq_class_type_id = eq_class_type_id;
            this.eq_class = new Mechtech_Eq_Class(this.eq_class_id, this.eq_class_name, this.eq_class_type_id, this.eq_class_type);
            this.fullname = getFullname(this.eq_name, this.eq_class_name);
        }

        public String getDescription() {
            return this.eq_shortname;
        }

        /**
         * Example: eq_name Medium Laser and eq_class_name Laser give Medium Laser (Laser). Null
         * arguments are concatenated as the text null.
         */
        public static String getFullname(String eq_name, String eq_class_name) {
            return eq_name + " (" + eq_class_name + ")";
        }

        /**
         * Collects each distinct eq_class_type in first-seen order, matching exactly and
         * case-sensitively. List.contains makes this quadratic in the list size, and an empty
         * input gives an empty list.
         */
        public static List<String> getEq_class_types(List<WeaponCategory> lst) {
            List<String> tlst = new ArrayList<>();
            for (WeaponCategory wcat : lst) {
                if (!tlst.contains(wcat.eq_class_type)) {
                    tlst.add(wcat.eq_class_type);
                }
            }
            return tlst;
        }

        /**
         * Keeps categories whose eq_class_type equals the given type exactly, then drops any later
         * one whose class name matches an earlier one ignoring case. For Laser followed by laser,
         * only the first category's eq_class is returned. Every entry needs non-null eq_class_type
         * and eq_class_name, or the call throws NullPointerException.
         */
        public static List<Mechtech_Eq_Class> getEq_classes(List<WeaponCategory> lst, String eq_class_type) {
            List<Mechtech_Eq_Class> tlst = new ArrayList<>();
            List<String> slst = new ArrayList<>();
            for (WeaponCategory wcat : lst) {
                if (wcat.eq_class_type.equals(eq_class_type) && !slst.contains(wcat.eq_class_name.toLowerCase())) {
                    slst.add(wcat.eq_class_name.toLowerCase());
                    tlst.add(wcat.eq_class);
                }
            }
            return tlst;
        }

        /**
         * Uses the same case-insensitive de-duplication by class name as getEq_classes but without
         * the type filter; the first category seen for a name supplies the returned eq_class.
         */
        public static List<Mechtech_Eq_Class> getEq_all_classes(List<WeaponCategory> lst) {
            List<Mechtech_Eq_Class> tlst = new ArrayList<>();
            List<String> slst = new ArrayList<>();
            for (WeaponCategory wcat : lst) {
                if (!slst.contains(wcat.eq_class_name.toLowerCase())) {
                    slst.add(wcat.eq_class_name.toLowerCase());
                    tlst.add(wcat.eq_class);
                }
            }
            return tlst;
        }

        /**
         * Unlike the two helpers above, both the class name match and the de-duplication of
         * eq_name are case-sensitive, so Laser and laser count as separate classes here.
         */
        public static List<String> getEqs(List<WeaponCategory> lst, String eq_class_name) {
            List<String> tlst = new ArrayList<>();
            for (WeaponCategory wcat : lst) {
                if (wcat.eq_class_name.equals(eq_class_name) && !tlst.contains(wcat.eq_name)) {
                    tlst.add(wcat.eq_name);
                }
            }
            return tlst;
        }
    }

    /**
     * Linear scan that returns the first category with the id, or null when none matches, so
     * callers must check for null.
     */
    public static WeaponCategory getWeaponCategory(List<WeaponCategory> lst, int weapon_category_id) {
        for (WeaponCategory wcat : lst) {
            if (wcat.id == weapon_category_id) {
                return wcat;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, so callers may change it freely; only X is left out, giving
     * A to F.
     */
    public List<String> getTechRatings() {
        List<String> ret = new ArrayList<>();
        for (String s : ratingletters) {
            if (!s.equals("X")) {
                ret.add(s);
            }
        }
        return ret;
    }

    /**
     * Returns all seven letters, X included, in a new modifiable list.
     */
    public List<String> getAvailRatings() {
        List<String> ret = new ArrayList<>();
        for (String s : ratingletters) {
            ret.add(s);
        }
        return ret;
    }

    /**
     * Reverse lookup over EQCLASSTYPES: scans every entry and returns the key whose value equals
     * val exactly, so Missile weapons gives 4. An unknown or null name returns null; the values
     * are distinct, so at most one key can match.
     */
    public static String getEQClassTypeIDFromName(String val) {
        for (String key : EQCLASSTYPES.keySet()) {
            String v = EQCLASSTYPES.get(key);
            if (v.equals(val)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Looks up by the class id as a string and splits the stored text on commas, so each
     * comma-separated part becomes one list entry, untrimmed. An id with no entry gives an empty
     * list rather than null.
     */
    public static List<String> getAerospaceClasses(String eq_class_id) {
        List<String> ret = new ArrayList<>();

        if (AEROSPACE_CLASSES.get(eq_class_id) != null) {
            String[] tokens = AEROSPACE_CLASSES.get(eq_class_id).split(",");
            for (String s : tokens) {
                ret.add(s);
            }
        }
        return ret;
    }

    /**
     * Returns the descriptions, not the codes, in HashMap order, which does not follow the order
     * of the put calls in the static initializer.
     */
    public static List<String> getWeaponTypes(boolean for_infantry) {
        List<String> ret = new ArrayList<>();
        if (for_infantry) {
            for (String key : INF_WEAPONTYPES.keySet()) {
                ret.add(INF_WEAPONTYPES.get(key));
            }
        } else {
            for (String key : WEAPONTYPES.keySet()) {
                ret.add(WEAPONTYPES.get(key));
            }
        }
        return ret;
    }

    /**
     * Inverse of getWeaponTypes for one entry: returns the code whose description equals txt
     * exactly, or null if none does. Descriptions are distinct within each map, so the answer does
     * not depend on iteration order.
     */
    public static String getCodeFromWeaponType(String txt, boolean for_infantry) {
        if (for_infantry) {
            for (String key : INF_WEAPONTYPES.keySet()) {
                String v = INF_WEAPONTYPES.get(key);
                if (v.equals(txt)) {
                    return key;
                }
            }
        } else {
            for (String key : WEAPONTYPES.keySet()) {
                String v = WEAPONTYPES.get(key);
                if (v.equals(txt)) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Finds code's position in AMMO_TYPE_CODES and returns the name at the same position in
     * AMMO_TYPE_NAMES; for example, SRM at index 47 gives SRM. The scan runs to the end without
     * stopping, so with duplicate codes the last match would win. A code that is not found,
     * including one with different case, returns null.
     */
    public static String getAmmoTypeNameFromCode(String code) {
        int idx = 0;
        int r = -1;
        for (String s : AMMO_TYPE_CODES) {
            if (s.equals(code)) {
                r = idx;
            }
            idx++;
        }
        if (r > -1) {
            return AMMO_TYPE_NAMES[r];
        }
        return null;
    }

    /**
     * Returns name's position in DAMAGE_TYPES, so per Shots gives 2. An unknown or null name also
     * returns 0, which cannot be told apart from Fixed value.
     */
    public static int getDamageTypeCodeFromName(String name) {
        int i = 0;
        for (String s : DAMAGE_TYPES) {
            if (s.equals(name)) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Lists the damage types a class may choose. The infantry weapon class and class type 9 each
     * add only Fixed value, class type 5 adds Fixed value and Calculated, and every other case
     * gets all types except Calculated. Example: a non-infantry class of type 5 gives Fixed value
     * and Calculated.
     */
    public static List<String> getDamageTypes(int class_id, int class_type_id) {
        List<String> ret = new ArrayList<>();
        boolean r = false;
        if (class_id == InfantryCommon.INFANTRY_WEAPON_CLASS_ID) {
            ret.add(DAMAGE_TYPES[0]);
            r = true;
        }
        if (class_type_id == 9) {
            ret.add(DAMAGE_TYPES[0]);
            r = true;
        }

        if (class_type_id == 5) {
            ret.add(DAMAGE_TYPES[0]);
            ret.add(DAMAGE_TYPES[5]);
        } else {
            // r records that the infantry or type 9 rule already filled the list, so the full set
            // is not added on top of it.
            if (!r) {
                ret.addAll(Arrays.asList(DAMAGE_TYPES));
                // List.remove with a String removes by value, dropping Calculated from the copy;
                // the DAMAGE_TYPES array is untouched because addAll copied its elements.
                ret.remove(DAMAGE_TYPES[5]);
            }
        }

        return ret;
    }

    /**
     * Maps heat editor text to a position in HEAT_EDITOR_EXTRAS and HEAT_EDITOR_EXTRAS_BONUS.
     * Matching ignores case and surrounding spaces, so " +1d3 " gives 2, whose bonus is 3. Empty
     * text and unmatched text both give 0, the No variable part entry, and null text throws
     * NullPointerException.
     */
    public static int GetHeatExtra(String txt) {
        txt = txt.trim().toLowerCase();
        if (txt.length() < 1) {
            return 0;
        }

        int idx = 0;
        for (String s : HEAT_EDITOR_EXTRAS) {
            if (s.toLowerCase().equals(txt)) {
                return idx;
            }
            idx++;
        }
        return 0;
    }

    /**
     * Builds the weapon's info sheet as one HTML string, appending rows in display order. USED_BY
     * and WEAPON_SCALES are indexed directly by the weapon's values, so an out-of-range value
     * throws rather than printing. The rows for ammo, aerospace class, features and kg per shot,
     * and the Alpha Strike block, appear only when their value is present.
     */
    public String GenerateTextOutput(Mechtech_wpn wpn) {

        String ret = "<!DOCTYPE html><html><body>";
        ret += ("<h2>" + wpn.get_wpn_name() + "</h2>");
        ret += ("<br/><i>Short name: " + wpn.get_wpn_shortname() + "<br/>" + "On RecSheets: " + wpn.get_wpn_hmpname() + "</i>");
        ret += ("<br/><br/>" + "Equipment Class Type: " + wpn.get_eq_class_type());
        ret += ("<br/>" + "Equipment Class: " + wpn.get_eq_class_name());
        ret += ("<br/>" + "Equipment Category: " + wpn.get_eq_name());
        ret += ("<br/><br/>" + "Used by: " + USED_BY[wpn.get_usedby()]);
        ret += ("<br/>" + "Introduction (IS/Clan): " + wpn.tech_era_is + "/" + wpn.tech_era_clan);
        ret += ("<br/>" + "Rules level: " + wpn.get_rules_level());
        ret += ("<br/>" + "Equipment rating: " + wpn.get_tech_rating());

        ret += ("<br/>" + "Cost (C-Bills): " + wpn.get_eq_cost());
        ret += ("<br/>" + "Battle value (BV2): " + dc.format(wpn.get_bv()));
        // Ammo cost and ammo BV rows are shown only for weapons with a positive ammo count.
        if (wpn.get_ammo() > 0) {
            ret += ("<br/>" + "Ammo cost (C-Bills): " + wpn.get_ammo_cost());
            ret += ("<br/>" + "Ammo BV (BV2): " + dc.format(wpn.get_ammo_bv()));
        }
        ret += ("<br/><br/>" + "<h4>Description</h4>");
        ret += (wpn.get_weapon_description());

        ret += ("<br/><br/>" + "<h4>Battletech Stats</h4>");
        ret += ("Equipment scale: " + WEAPON_SCALES[wpn.get_eq_scale()]);
        // The null check comes first so that length is never called on null; empty text is skipped
        // as well.
        if ((wpn.getAerospace_class() != null) && (wpn.getAerospace_class().length() > 0)) {
            ret += ("<br/>" + "Aerospace class: " + wpn.getAerospace_class());
        }
        if ((wpn.get_wpn_type() != null) && (wpn.get_wpn_type().length() > 0)) {
            ret += ("<br/>" + "Equipment features: " + wpn.get_wpn_type());
        }
        ret += ("<br/><br/>" + "Mass: " + wpn.get_mass());

        ret += ("<br/><br/>" + "Criticals: ");
        ret += ("<br/> - Mech: " + wpn.get_crit());
        ret += ("<br/> - ProtoMech: " + wpn.get_crit_p());
        ret += ("<br/> - Battle Armor: " + wpn.get_crit_ba());
        ret += ("<br/> - CV: " + wpn.get_crit_cv());
        ret += ("<br/> - SV: " + wpn.get_crit_sv());
        ret += ("<br/> - Fighter: " + wpn.get_crit_f());
        ret += ("<br/> - Small craft: " + wpn.get_crit_sc());
        ret += ("<br/> - Dropship: " + wpn.get_crit_ds());
        ret += ("<br/> - Jumpship: " + wpn.get_crit_js());
        ret += ("<br/> - Warship: " + wpn.get_crit_ws());
        ret += ("<br/> - Space Station: " + wpn.get_crit_ss());
        ret += ("<br/> - Mobile Structures: " + wpn.get_crit_ms());

        ret += ("<br/><br/>" + "Heat: " + wpn.get_heat());
        ret += ("<br/>" + "Aero Heat: " + wpn.get_aero_heat());

        ret += ("<br/><br/>" + "Damage: " + wpn.get_damage());
        ret += ("<br/>" + "Range: " + wpn.get_rangetxt());
        ret += ("<br/>" + "To-Hit modifier: " + wpn.get_tohit());
        ret += ("<br/>" + "Targeting Computer: " + wpn.get_tc());

        // Only a _defensive value of exactly 1 prints Y; every other value prints N.
        ret += ("<br/>" + "Defensive: " + (wpn._defensive == 1 ? "Y" : "N"));

        ret += ("<br/>" + "Ammo: " + dc.format(wpn.get_ammo()));
        if ((wpn.getAmmo_kg_per_shot() != null) && (wpn.getAmmo_kg_per_shot().length() > 0)) {
            ret += ("<br/>" + "Ammo kg per shot: " + wpn.getAmmo_kg_per_shot());
        }

        // Alpha Strike stats are optional, and the whole section is left out when the weapon has
        // none.
        if (wpn.getAlphastrike_wpn() != null) {
            AlphaStrike_Wpn asw = wpn.getAlphastrike_wpn();
            ret += ("</br>" + "<br/><h4>Alpha Strike Stats</h4>");
            ret += ("Alpha Strike weapon type: " + asw.wpn_type);
            ret += ("<br/>Alpha Heat: " + asw.heat);
            ret += ("<br/>Alpha Damage values: " + asw.dmg_s + " / " + asw.dmg_m + " / " + asw.dmg_l + " / " + asw.dmg_x);
            ret += ("<br/>Notes: " + asw.notes);
        }

        ret += "<br/><br/>";
        ret += "</body></html>";

        return ret;
    }

    /**
     * Result of calcBV2: txt is the HTML trace, bv the rounded weapon BV and ammo_bv the ammo BV.
     * As a non-static inner class it holds a reference to its enclosing WeaponCommon, so
     * serializing it also serializes that instance.
     */
    public class WeaponBVResult implements Serializable {
        private static final long serialVersionUID = 1L;

        final String txt;
        final double bv;
        final double ammo_bv;

        public WeaponBVResult(String txt, double bv, double ammo_bv) {
            this.txt = txt;
            this.bv = bv;
            this.ammo_bv = ammo_bv;
        }
    }

    static {
        // Runs once when the class loads, before any static lookup can read the maps. Class type
        // keys are the strings 1 to 11.
        EQCLASSTYPES.put("1", "Equipment");
        EQCLASSTYPES.put("2", "Energy weapons");
        EQCLASSTYPES.put("3", "Ballistic weapons");
        EQCLASSTYPES.put("4", "Missile weapons");
        EQCLASSTYPES.put("5", "Melee weapons");
        EQCLASSTYPES.put("6", "Construction parts");
        EQCLASSTYPES.put("7", "Industrial equipment");
        EQCLASSTYPES.put("8", "Battle Armor or Infantry Equipment");
        EQCLASSTYPES.put("9", "Naval Equipment");
        EQCLASSTYPES.put("10", "Ammunition");
        EQCLASSTYPES.put("11", "Augmentation");

        // Must come after EQCLASSTYPES is filled, because that map's size, 11, sets the seeded
        // keys to 0 through 10, each starting with NA. Key 11 is never seeded or added to, so
        // getAerospaceClasses returns an empty list for it. The addToMap calls below add class
        // names under these string keys.
        AEROSPACE_CLASSES = new HashMap<>();
        for (int i = 0; i < EQCLASSTYPES.size(); i++) {
            MFCommon.addToMap(AEROSPACE_CLASSES, Integer.toString(i), "NA");
        }

        MFCommon.addToMap(AEROSPACE_CLASSES, "3", "AC");
        MFCommon.addToMap(AEROSPACE_CLASSES, "3", "LB-X AC");

        MFCommon.addToMap(AEROSPACE_CLASSES, "1", "Laser");
        MFCommon.addToMap(AEROSPACE_CLASSES, "2", "Laser");

        MFCommon.addToMap(AEROSPACE_CLASSES, "2", "PPC");

        MFCommon.addToMap(AEROSPACE_CLASSES, "2", "Pulse Laser");
        MFCommon.addToMap(AEROSPACE_CLASSES, "2", "Plasma");

        MFCommon.addToMap(AEROSPACE_CLASSES, "1", "Point Defense");
        MFCommon.addToMap(AEROSPACE_CLASSES, "2", "Point Defense");
        MFCommon.addToMap(AEROSPACE_CLASSES, "3", "Point Defense");

        MFCommon.addToMap(AEROSPACE_CLASSES, "3", "Artillery");

        MFCommon.addToMap(AEROSPACE_CLASSES, "4", "ATM");

        MFCommon.addToMap(AEROSPACE_CLASSES, "1", "LRM");
        MFCommon.addToMap(AEROSPACE_CLASSES, "4", "LRM");

        MFCommon.addToMap(AEROSPACE_CLASSES, "1", "MML");
        MFCommon.addToMap(AEROSPACE_CLASSES, "4", "MML");

        MFCommon.addToMap(AEROSPACE_CLASSES, "1", "MRM");
        MFCommon.addToMap(AEROSPACE_CLASSES, "4", "MRM");
        MFCommon.addToMap(AEROSPACE_CLASSES, "8", "MRM");

        MFCommon.addToMap(AEROSPACE_CLASSES, "4", "Rocket");
        MFCommon.addToMap(AEROSPACE_CLASSES, "8", "Rocket");

        MFCommon.addToMap(AEROSPACE_CLASSES, "1", "SRM");
        MFCommon.addToMap(AEROSPACE_CLASSES, "4", "SRM");
        MFCommon.addToMap(AEROSPACE_CLASSES, "8", "SRM");

        MFCommon.addToMap(AEROSPACE_CLASSES, "9", "Capital AC");
        MFCommon.addToMap(AEROSPACE_CLASSES, "9", "Capital Gauss");
        MFCommon.addToMap(AEROSPACE_CLASSES, "9", "Capital Laser");
        MFCommon.addToMap(AEROSPACE_CLASSES, "1", "Capital Missile");
        MFCommon.addToMap(AEROSPACE_CLASSES, "9", "Capital Missile");
        MFCommon.addToMap(AEROSPACE_CLASSES, "9", "Capital PPC");

        // General weapon feature codes mapped to their descriptions; the codes are case-sensitive
        // keys such as C, CAP and R/C.
        WEAPONTYPES.put("AE", "Area-Effect Weapon");
        WEAPONTYPES.put("AI", "Anti-Infantry");
        WEAPONTYPES.put("Armor", "Armor System");
        WEAPONTYPES.put("C", "Cluster Weapon");
        WEAPONTYPES.put("CAP", "Capital-scale Weapon");
        WEAPONTYPES.put("CE", "Counter-Electronics System");
        WEAPONTYPES.put("DB", "Direct-Fire (Ballistic) Weapon");
        WEAPONTYPES.put("DE", "Direct Fire (Energy) Weapon");
        WEAPONTYPES.put("E", "Electronics System");
        WEAPONTYPES.put("Engine", "Engine System");
        WEAPONTYPES.put("F", "Flak");
        WEAPONTYPES.put("H", "Heat-Causing Weapon");
        WEAPONTYPES.put("M", "Missile Weapon");
        WEAPONTYPES.put("ME", "Melee Weapon");
        WEAPONTYPES.put("OS", "One-Shot Weapon");
        WEAPONTYPES.put("P", "Pulse (Energy) Weapon");
        WEAPONTYPES.put("PD", "Point-Blank System");
        WEAPONTYPES.put("PE", "Physical Enhancement");
        WEAPONTYPES.put("R/C", "Rapid-Fire (Multi-Firing)/Cluster Weapon");
        WEAPONTYPES.put("S", "Switchable Ammo Supply");
        WEAPONTYPES.put("Structure", "Internal Structure System");
        WEAPONTYPES.put("T", "Targeting Enhancement System");
        WEAPONTYPES.put("V", "Variable-Damage");
        WEAPONTYPES.put("X", "Explosive Weapon/Component");

        // Infantry weapon codes. Some, such as S and ME, also appear in WEAPONTYPES with different
        // descriptions, so callers pick the map through the for_infantry flag.
        INF_WEAPONTYPES.put("S", "Small inf. weapon");
        INF_WEAPONTYPES.put("M", "Medium inf. weapon");
        INF_WEAPONTYPES.put("SP", "Support Weapon inf. weapon");
        INF_WEAPONTYPES.put("ST", "Standard inf. weapon");
        INF_WEAPONTYPES.put("ME", "Melee inf. weapon");
        INF_WEAPONTYPES.put("(P)", "Physical inf. weapon");
        INF_WEAPONTYPES.put("(P)N", "Physical, Non-penetrating inf. weapon");
        INF_WEAPONTYPES.put("(P)B", "Physical, Burst-Fire capable inf. weapon");
        INF_WEAPONTYPES.put("(B)", "Ballistic inf. weapon");
        INF_WEAPONTYPES.put("(B)B", "Ballistic, Burst-Fire capable inf. weapon");
        INF_WEAPONTYPES.put("(B)A", "Ballistic, Anti-Air capable inf. weapon");
        INF_WEAPONTYPES.put("(B)F", "Ballistic, Flame-based inf. weapon");
        INF_WEAPONTYPES.put("(B)N", "Ballistic, Non-penetrating inf. weapon");
        INF_WEAPONTYPES.put("(E)", "Energy inf. weapon");
        INF_WEAPONTYPES.put("(E)B", "Energy, Burst-Fire capable inf. weapon");
        INF_WEAPONTYPES.put("(E)A", "Energy, Anti-Air capable inf. weapon");
        INF_WEAPONTYPES.put("(E)F", "Energy, Flame-based inf. weapon");
        INF_WEAPONTYPES.put("(E)N", "Energy, Non-penetrating inf. weapon");
        INF_WEAPONTYPES.put("(M)", "Missile inf. weapon");
        INF_WEAPONTYPES.put("(M)A", "Missile, Anti-Air capable inf. weapon");
        INF_WEAPONTYPES.put("(M)N", "Missile, Non-penetrating inf. weapon");
        INF_WEAPONTYPES.put("(M)B", "Missile, Burst-Fire inf. weapon");

        // Each value is the number of 2d6 outcomes at or above the key, divided by 36: key 8 has
        // 15 of 36 outcomes, giving 0.4167. Key 2 is certain, and key 13 cannot be rolled.
        TWO_D_SIX_CHANCES.put(2, 1.0);
        TWO_D_SIX_CHANCES.put(3, 0.9722222222222222);
        TWO_D_SIX_CHANCES.put(4, 0.9166666666666666);
        TWO_D_SIX_CHANCES.put(5, 0.8333333333333334);
        TWO_D_SIX_CHANCES.put(6, 0.7222222222222222);
        TWO_D_SIX_CHANCES.put(7, 0.5833333333333334);
        TWO_D_SIX_CHANCES.put(8, 0.4166666666666667);
        TWO_D_SIX_CHANCES.put(9, 0.2777777777777778);
        TWO_D_SIX_CHANCES.put(10, 0.16666666666666666);
        TWO_D_SIX_CHANCES.put(11, 0.08333333333333333);
        TWO_D_SIX_CHANCES.put(12, 0.027777777777777776);
        TWO_D_SIX_CHANCES.put(13, 0.0);

        RATIO_OF_CLUSTER_HITS.put(1, 1.0);
        RATIO_OF_CLUSTER_HITS.put(2, 0.708333);
        RATIO_OF_CLUSTER_HITS.put(3, 0.666667);
        RATIO_OF_CLUSTER_HITS.put(4, 0.659722);
        RATIO_OF_CLUSTER_HITS.put(5, 0.633333);
        RATIO_OF_CLUSTER_HITS.put(6, 0.666667);
        RATIO_OF_CLUSTER_HITS.put(7, 0.626984);
        RATIO_OF_CLUSTER_HITS.put(8, 0.635417);
        RATIO_OF_CLUSTER_HITS.put(9, 0.608025);
        RATIO_OF_CLUSTER_HITS.put(10, 0.630556);
        RATIO_OF_CLUSTER_HITS.put(11, 0.664141);
        RATIO_OF_CLUSTER_HITS.put(12, 0.678241);
        RATIO_OF_CLUSTER_HITS.put(13, 0.647436);
        RATIO_OF_CLUSTER_HITS.put(14, 0.65873);
        RATIO_OF_CLUSTER_HITS.put(15, 0.633333);
        RATIO_OF_CLUSTER_HITS.put(16, 0.651042);
        RATIO_OF_CLUSTER_HITS.put(17, 0.629085);
        RATIO_OF_CLUSTER_HITS.put(18, 0.638889);
        RATIO_OF_CLUSTER_HITS.put(19, 0.619883);
        RATIO_OF_CLUSTER_HITS.put(20, 0.634722);
        RATIO_OF_CLUSTER_HITS.put(21, 0.648148);
        RATIO_OF_CLUSTER_HITS.put(22, 0.656566);
        RATIO_OF_CLUSTER_HITS.put(23, 0.667874);
        RATIO_OF_CLUSTER_HITS.put(24, 0.678241);
        RATIO_OF_CLUSTER_HITS.put(25, 0.662222);
        RATIO_OF_CLUSTER_HITS.put(26, 0.667735);
        RATIO_OF_CLUSTER_HITS.put(27, 0.653292);
        RATIO_OF_CLUSTER_HITS.put(28, 0.639881);
        RATIO_OF_CLUSTER_HITS.put(29, 0.645594);
        RATIO_OF_CLUSTER_HITS.put(30, 0.624074);
        RATIO_OF_CLUSTER_HITS.put(40, 0.634722);
    }

    /**
     * Approximates a standard-scale weapon's BV2 and records each step as HTML. It sums, over
     * every hex up to long range, the expected damage at that hex: the range band's damage times
     * the 2d6 chance of hitting there. The total is scaled by weapon factors, ammo BV is set from
     * it, and guidance factors follow. Example: an energy weapon doing 5 at every range, to-hit 0,
     * no minimum, ranges 3/6/9 gives 3×5×0.9167 + 3×5×0.7222 + 3×5×0.4167 = 30.83, then ×1.5 =
     * 46.25, ammo BV round(46.25/8) = 6, weapon BV 46.
     */
    public WeaponBVResult calcBV2(Mechtech_wpn wpn) {
        final String nliteral = "<br/>";

        double weapon_bv = 0.0;
        double ammo_bv = 0.0;
        String s = "";

        // Only weapons with positive per-shot damage at scale 0 are calculated; any other weapon
        // gets both BVs 0 and a note instead.
        if ((wpn.numdamage > 0) && (wpn._wpn_scale == 0)) {

            double ratio_of_missiles_hit = 1;
            // A missile count of 0, or one not in the table, keeps a ratio of 1, so those weapons
            // count every shot as hitting.
            if (RATIO_OF_CLUSTER_HITS.get(wpn.missiles) != null) {
                ratio_of_missiles_hit = RATIO_OF_CLUSTER_HITS.get(wpn.missiles);
            }

            int number_of_shots = 1;
            if ((wpn.missiles > 0) && (wpn.damage_type > 0) && (wpn.damage_type < 3)) {
                //cluster fire and per shot fire are weapons that fire multiple shots which could get modified by ratio
                number_of_shots = wpn.missiles;
            }

            // Streak overrides the damage type check and uses the missile count even when it is 0,
            // which makes the damage at every range 0; the cluster ratio is still applied.
            if (wpn.streak) {
                number_of_shots = wpn.missiles;
            }

            // Damage of one volley per range: base damage times shots times hit ratio, so 2 per
            // missile with 6 missiles and ratio 0.666667 gives 8.
            double short_d = (wpn.damage_short * number_of_shots * ratio_of_missiles_hit);
            double medium_d = (wpn.damage_medium * number_of_shots * ratio_of_missiles_hit);
            double long_d = (wpn.damage_long * number_of_shots * ratio_of_missiles_hit);

            s = nliteral + "<h4>BV Calculation</h4>" + nliteral;
            s += "<i>Calculation is an approximation of standard scale weapons' Battle Value.</i><p>";
            s += "This weapon fires " + Integer.toString(number_of_shots) + " shot(s), each shot doing " + MFCommon.dc.format(wpn.numdamage) + " points of damage.";
            s += "Short range average damage is " + MFCommon.dc.format(short_d) + " points, based on a ratio";
            s += " of " + MFCommon.dc.format(ratio_of_missiles_hit) + " of the shots hitting. Medium range average damage ";
            s += " is " + MFCommon.dc.format(medium_d) + " points, along range average damage is " + MFCommon.dc.format(long_d) + " points.</p>";

            // The to-hit modifier is text: a value containing NA, or one that fails to parse,
            // counts as 0. Integer.parseInt accepts a leading minus or plus sign, so -1 becomes 3
            // once the base of 4 is added.
            int tc = 0;
            try {
                if (!wpn._tohit.contains("NA")) {
                    tc = Integer.parseInt(wpn._tohit);
                }
            } catch (Exception ex) {
            }

            // 4 is the base target number. Clamping to 2..13 keeps the key inside
            // TWO_D_SIX_CHANCES, so a modifier of -3 gives 1, which is raised to 2, a certain hit.
            tc = tc + 4;
            if (tc < 2) {
                tc = 2;
            }
            if (tc > 13) {
                tc = 13;
            }

            double weapon_weighted_damage = 0.0;
            int idx = 1;
            // Hexes inside minimum range use short-range damage against a harder target number,
            // and each such hex adds one weighted short-range damage.
            if (wpn._minimum > 0) {
                for (idx = 1; idx <= wpn._minimum; idx++) {
                    // k is tc plus the number of hexes still short of the minimum, counting this
                    // one. With minimum 3 and tc 4, hexes 1, 2 and 3 use keys 7, 6 and 5, with
                    // chances 0.5833, 0.7222 and 0.8333; keys above 13 give 0.
                    int k = (wpn._minimum - idx + 1) + tc;

                    double d = TWO_D_SIX_CHANCES.get(k) != null ? TWO_D_SIX_CHANCES.get(k) : 0.0;
                    weapon_weighted_damage += (d * short_d);
                }
                // Short-range counting resumes after the minimum, so minimum hexes are not counted
                // twice; when the minimum reaches the short range, the short loop adds nothing.
                idx = wpn._minimum + 1;
            }
            // tc is clamped to 2..13, so this key is always present and the 1.0 default is never
            // reached. Each hex from idx up to the short range adds one full short-range damage.
            double two_d_six_short = TWO_D_SIX_CHANCES.get(tc) != null ? TWO_D_SIX_CHANCES.get(tc) : 1.0;
            for (int i = idx; i <= wpn._range_s; i++) {
                weapon_weighted_damage += (short_d * two_d_six_short);
            }

            // Medium and long ranges add 2 and 4 to the target number. A key above 13 is missing
            // from the table and counts as a chance of 0.0.
            double two_d_six_medium = TWO_D_SIX_CHANCES.get(tc + 2) != null ? TWO_D_SIX_CHANCES.get(tc + 2) : 0.0;
            for (int i = wpn._range_s + 1; i <= wpn._range_m; i++) {
                weapon_weighted_damage += (medium_d * two_d_six_medium);
            }

            double two_d_six_long = TWO_D_SIX_CHANCES.get(tc + 4) != null ? TWO_D_SIX_CHANCES.get(tc + 4) : 0.0;
            for (int i = wpn._range_m + 1; i <= wpn._range_l; i++) {
                weapon_weighted_damage += (long_d * two_d_six_long);
            }

            s += "<p>Short/Med/Long ranges are " + Integer.toString(wpn._range_s) + "/" + Integer.toString(wpn._range_m) + "/" + Integer.toString(wpn._range_l) + " hexes.";
            s += "Considering a to-hit of 4, short range average damage is " + MFCommon.dc.format(short_d * two_d_six_short) + " points. (minimums are ignored)";
            s += "Medium range average damage is " + MFCommon.dc.format(medium_d * two_d_six_medium) + " points,";
            s += "long range average damage is " + MFCommon.dc.format(long_d * two_d_six_long) + " points. ";

            s += "<p>The total of all average damages in the whole range bracket is " + MFCommon.dc.format(weapon_weighted_damage) + "</p>";
            String extra_txt = "";
            double base_factor = 1.2;
            // The class type id is compared as a string: only 2 gets the 1.5 factor and every
            // other type gets 1.2. A null id throws here.
            if (wpn._eq_class_type_id.equals("2")) //energy
            {
                base_factor = 1.5;
                extra_txt = "energy";
            } else {
                extra_txt = "non-energy";
            }
            weapon_bv = weapon_weighted_damage * base_factor;

            s += "<p>" + extra_txt + " weapon factor=" + MFCommon.dc.format(base_factor) + ". Running total: " + MFCommon.dc.format(weapon_bv) + "</p>";

            // The test is strictly above 11, so a 12-damage shot is raised by 1.2 and an 11-damage
            // shot is not.
            if (wpn.numdamage > 11) {
                weapon_bv = weapon_bv * 1.2;
                s += "<p>Weapon is doing more than 11 damage at one shot. Multiply total by 1.2. Running total: " + MFCommon.dc.format(weapon_bv) + "</p>";
            }

            // One-shot weapons are cut to a fifth and get no ammo BV. Otherwise ammo BV is taken
            // from the running total at this point, after the high-damage factor but before the
            // Artemis and Apollo factors, so those factors never reach ammo BV.
            if (wpn.one_shot) {
                weapon_bv = weapon_bv * 0.2;
                s += "<p>This weapon is single shot (OS), damage is multiplied with 0.2. Running total: " + MFCommon.dc.format(weapon_bv) + "</p>";
            } else {
                if (wpn._ammo > 0) {
                    // Example: a running total of 46.25 gives 46.25 / 8 = 5.78, which rounds to 6.
                    ammo_bv = Math.round(weapon_bv / 8.0);
                    s += "<p>Ammo BV is 1/8 of Weapon BV, rounded to nearest number.: " + MFCommon.dc.format(ammo_bv) + "</p>";
                }
            }

            // The guidance factors are independent ifs and stack: a weapon flagged for both
            // Artemis IV and Apollo is multiplied by 1.2 and then by 1.15, 1.38 in all.
            if (wpn.artemisIV) {
                weapon_bv = weapon_bv * 1.2;
                s += "<p>Artemis IV capable weapon, BV multiplied with 1.2. Running total: " + MFCommon.dc.format(weapon_bv) + "</p>";
            }

            if (wpn.artemisV) {
                weapon_bv = weapon_bv * 1.3;
                s += "<p>Artemis V capable weapon, BV multiplied with 1.32. Running total: " + MFCommon.dc.format(weapon_bv) + "</p>";
            }

            if (wpn.apollo) {
                weapon_bv = weapon_bv * 1.15;
                s += "<p>Apollo capable weapon, BV multiplied with 1.15. Running total: " + MFCommon.dc.format(weapon_bv) + "</p>";
            }

            // Math.round returns a long, stored back as a whole-number double; ammo_bv was rounded
            // the same way above.
            weapon_bv = Math.round(weapon_bv);

            s += "<p>Weapon Battle Value rounded to the nearest integer: " + MFCommon.dc.format(weapon_bv) + "</p>";
        } else {
            s = nliteral + "<h4>BV Calculation</h4><u><b>No BV calculation for this equipment</b></u>";
        }

        return new WeaponBVResult(s, weapon_bv, ammo_bv);
    }

    /**
     * Returns a CostResult whose total is 0 after rounding. Tech level and availability come from
     * an Equipment_Rating built from the fixed text X/X-X-X, and the year is passed as the text
     * 3050. The weapon supplies only its name, for the heading.
     */
    public MechCommon.CostResult CalculateCost(Mechtech_wpn wpn, Context ctx) {
        int year = 3050;
        double total_cost = 0.0;
        String s = "<h3>Cost Calculation for " + wpn._wpn_name + "</h3>";

        Equipment_Rating eqr = new Equipment_Rating("X/X-X-X");

        s += "<br/>";

        total_cost = Math.round(total_cost);

        s += "<br/><br/><b>Total Cost:</b>" + NumberFormat.getNumberInstance().format(total_cost);

        return new MechCommon.CostResult(s, total_cost, eqr.tech_level, eqr.getAvailability_rating(), Integer.toString(year));
    }

    /**
     * Converts the weapon to ContentValues through DatabaseHandler, then to JSON through
     * MFCommon's general exporter, passing a new empty HashMap as the second argument.
     */
    public static JSONObject GetJSONExport(Mechtech_wpn wpn) {
        ContentValues data = DatabaseHandler.ConvertMechtech_wpnToContentValues(wpn);

        return MFCommon.GetGeneralizedJSONExport(data, new HashMap<>());
    }

}

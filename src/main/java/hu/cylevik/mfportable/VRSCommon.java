package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rules and lookup tables of the record sheets in play (VRS): phases, log event types, hit
 * location tables, cluster hits, heat scale effects, movement modifiers, flexible equipment,
 * weapon integrity, special ammo and explosion damage.
 */
public class VRSCommon {

    // ---------------------------------------------------------------------------------------
    // Locations. Index order follows MechDetail.locations: HD, LT, RT, CT, RA, LA, LL, RL, CL.
    // locations are the lowercased critical slot prefixes ("ct3" is the third centre torso slot).
    // ---------------------------------------------------------------------------------------
    public static final String[] locations = {"hd", "lt", "rt", "ct", "ra", "la", "ll", "rl", "cl"};
    public static final String[] locations_quad = {"hd", "lt", "rt", "ct", "rfl", "lfl", "lrl", "rrl", "cl"};
    public static final String[] location_names = {"Head", "Left Torso", "Right Torso", "Center Torso",
            "Right Arm", "Left Arm", "Left Leg", "Right Leg", "Center Leg"};
    public static final String[] location_names_quad = {"Head", "Left Torso", "Right Torso", "Center Torso",
            "Right Front Leg", "Left Front Leg", "Left Rear Leg", "Right Rear Leg", "Center Leg"};

    static final int HD = 0, LT = 1, RT = 2, CT = 3, RA = 4, LA = 5, LL = 6, RL = 7;

    // ---------------------------------------------------------------------------------------
    // Hit location tables. One block per attack direction (order of "directions"): 11 entries
    // for the 2d6 table (rolls 2..12), 6 entries for the 1d6 punch and kick tables (rolls 1..6).
    // Rear attacks use the front column, except that kicks from behind hit the rear legs of a
    // quad. Quad tables use the same indices: the front legs stand at the arm indices, the rear
    // legs at the leg indices.
    // ---------------------------------------------------------------------------------------
    public static final String[] directions = {"Front", "Rear", "Left Side", "Right Side"};
    /** Column order of the hit location tables: left side, front, rear, right side. */
    public static final int[] attackdirection_display_order = {2, 0, 1, 3};
    public static final String[] attackmodes = {"Normal", "Punch", "Kick"};

    public static final int[] normal_hitlocations = {
            CT, RA, RA, RL, RT, CT, LT, LL, LA, LA, HD,   // front
            CT, RA, RA, RL, RT, CT, LT, LL, LA, LA, HD,   // rear
            LT, LL, LA, LA, LL, LT, CT, RT, RA, RL, HD,   // left side
            RT, RL, RA, RA, RL, RT, CT, LT, LA, LL, HD};  // right side
    public static final int[] normal_hitlocations_quad = {
            CT, RA, RA, RL, RT, CT, LT, LL, LA, LA, HD,
            CT, RA, RA, RL, RT, CT, LT, LL, LA, LA, HD,
            LT, LL, LA, LA, LL, LT, CT, RT, RA, RL, HD,
            RT, RL, RA, RA, RL, RT, CT, LT, LA, LL, HD};
    public static final int[] punch_hitlocations = {
            LA, LT, CT, RT, RA, HD,
            LA, LT, CT, RT, RA, HD,
            LT, LT, CT, LA, LA, HD,
            RT, RT, CT, RA, RA, HD};
    public static final int[] punch_hitlocations_quad = {
            LA, LT, CT, RT, RA, HD,
            LA, LT, CT, RT, RA, HD,
            LT, LT, CT, LA, LL, HD,
            RT, RT, CT, RA, RL, HD};
    public static final int[] kick_hitlocations = {
            RL, RL, RL, LL, LL, LL,
            RL, RL, RL, LL, LL, LL,
            LL, LL, LL, LL, LL, LL,
            RL, RL, RL, RL, RL, RL};
    public static final int[] kick_hitlocations_quad = {
            RA, RA, RA, LA, LA, LA,
            RL, RL, RL, LL, LL, LL,
            LA, LA, LA, LL, LL, LL,
            RA, RA, RA, RL, RL, RL};

    // ---------------------------------------------------------------------------------------
    // Phases and log event types
    // ---------------------------------------------------------------------------------------
    /** Battle modes 0..6; 100 is a finished battle. */
    public static final String[] PHASES = {"Setup", "Movement", "Targeting", "Weapon Attack",
            "Physical Attack", "Heat", "End"};
    public static final String[] PHASE_HINTS = {
            "Setup: add the units of the battle, set their pilots, ammo and equipment, then start the battle.",
            "Movement phase: roll initiative, then set for each unit how it moved (walked, ran, jumped), the hexes moved and its facing.",
            "Targeting phase: declare which weapons each unit fires and which equipment it switches.",
            "Weapon attack phase: mark the weapons that hit and apply the damage to the targets by location.",
            "Physical attack phase: declare punches, kicks, charges and other physical attacks and apply their damage.",
            "Heat phase: check the heat built up this round, sinks dissipate heat, then roll for shutdown and ammo explosion if needed.",
            "End phase: resolve the remaining effects, then start the next round."};
    public static final String[] EVENTTYPES = {"Battle", "Roster", "Map", "Phase", "Heat calculation",
            "Undo/Redo", "Movement", "MASC/Supercharger", "Unit status", "Heat", "Critical hit", "Damage",
            "Weapon mode", "Weapon fire", "Physical weapon", "Physical attack", "Equipment", "Ammo",
            "Ammo explosion"};
    public static final Integer[] MOVEMENT_PHASE_EVENTS = {6, 7, 8, 10, 11, 16, 17, 18};
    public static final Integer[] TARGETING_PHASE_EVENTS = {8, 12, 13, 16, 17};
    public static final Integer[] WEAPON_PHASE_EVENTS = {8, 10, 11, 12, 13, 16, 17, 18};
    public static final Integer[] PHYSICAL_PHASE_EVENTS = {8, 10, 11, 14, 15, 18};
    public static final Integer[] HEAT_PHASE_EVENTS = {4, 8, 9, 10, 11, 16, 17, 18};

    /** Indexed by VRS_Mech.movement_type: 0 none, 1 walked, 2 ran, 3 jumped. */
    public static final String[] MOVEMODE = {"Stood still", "Walked", "Ran", "Jumped"};
    /** Hex side the unit faces, 0..5 clockwise from the top of the map. */
    public static final String[] FACING = {"North", "North-East", "South-East", "South", "South-West", "North-West"};
    /** Battle rules level 1..4 is stored; the list shows index level-1. */
    public static final String[] TECH_LEVELS = {"Introductory", "Standard", "Advanced", "Experimental"};
    public static final String[] MAP_ORIENTATIONS = {"Portrait", "Landscape", "Portrait (rotated)", "Landscape (rotated)"};
    /** Consciousness roll target numbers for the 1st..6th pilot hit. */
    public static final String[] pilot_conscious_targets = {"3", "5", "7", "10", "11", "Dead"};
    /** MASC / supercharger failure target numbers by consecutive turns of use (index 1..5). */
    public static final String[] MASC_MODIFIER = {"-", "3+", "5+", "7+", "11+", "Auto fail"};

    /** Physical attacks; VRS_Mech.physmodifiers and physmode use the same indices. */
    public static final String[] PHYSICAL_ATTACK_TYPES = {"Punch (RA)", "Punch (LA)", "Kick", "Push",
            "Charge", "Club", "Death From Above"};
    /** Base to-hit modifier of each physical attack over the piloting skill. */
    public static final int[] PHYSICAL_ATTACK_BASE_MODIFIER = {0, 0, -2, -1, 0, -1, 0};

    // ---------------------------------------------------------------------------------------
    // Weapon and equipment ids (mechtech_wpn ids of the weapon catalog)
    // ---------------------------------------------------------------------------------------
    /** Multi-missile launchers (MML 3/5/7/9): they fire SRM or LRM ammo. */
    public static final Integer[] MML = {578, 579, 580, 581};
    /** Physical weapons whose damage doubles with active triple strength myomer. */
    public static final Integer[] TSM_WEAPONS = {290, 291, 292, 293, 294, 295, 404};
    /** Weapons with a variable heat setting (variable speed pulse lasers). */
    public static final Integer[] HEAT_EXCEPTION_WEAPON_IDS = {590, 591, 592};
    /** Flexible equipment never listed in the status report. */
    public static final Integer[] BANNED_EQ_IDS = {};
    /** Flexible equipment that gets no on/off entry. */
    public static final Integer[] OMITTED_EQ_IDS = {};
    public static final int MODULAR_ARMOR_ID = 368;
    public static final int COOLANT_POD_ID = 433;

    /** Weapon name parts that use the cluster hits table. */
    public static final String[] CLUSTER_WEAPONS = {"LRM", "SRM", "MRM", "ATM", "MML", "LB ", "LB-", "Ultra",
            "Rotary", "Streak", "HAG", "Rocket", "Thunderbolt"};
    public static final Integer[] CLUSTER_HITS_WEAPON_SIZE = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 40};
    /** Cluster hits table: one row per CLUSTER_HITS_WEAPON_SIZE entry, columns are the 2d6 rolls 2..12. */
    static final int[][] CLUSTER_HITS = {
            {1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2},
            {1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3},
            {1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4},
            {1, 2, 2, 3, 3, 3, 3, 4, 4, 5, 5},
            {2, 2, 3, 3, 4, 4, 4, 5, 5, 6, 6},
            {2, 2, 3, 4, 4, 4, 4, 5, 6, 7, 7},
            {3, 3, 4, 4, 5, 5, 5, 6, 7, 8, 8},
            {3, 3, 4, 5, 5, 5, 5, 7, 7, 9, 9},
            {3, 3, 4, 6, 6, 6, 6, 8, 8, 10, 10},
            {4, 4, 5, 7, 7, 7, 7, 9, 9, 11, 11},
            {4, 4, 5, 8, 8, 8, 8, 10, 10, 12, 12},
            {4, 4, 5, 8, 8, 8, 8, 11, 11, 13, 13},
            {5, 5, 6, 9, 9, 9, 9, 11, 11, 14, 14},
            {5, 5, 6, 9, 9, 9, 9, 12, 12, 15, 15},
            {5, 5, 7, 10, 10, 10, 10, 13, 13, 16, 16},
            {5, 5, 7, 10, 10, 10, 10, 14, 14, 17, 17},
            {6, 6, 8, 11, 11, 11, 11, 14, 14, 18, 18},
            {6, 6, 8, 11, 11, 11, 11, 15, 15, 19, 19},
            {6, 6, 9, 12, 12, 12, 12, 16, 16, 20, 20},
            {7, 7, 9, 13, 13, 13, 13, 17, 17, 21, 21},
            {7, 7, 9, 14, 14, 14, 14, 18, 18, 22, 22},
            {7, 7, 10, 15, 15, 15, 15, 19, 19, 23, 23},
            {8, 8, 10, 16, 16, 16, 16, 20, 20, 24, 24},
            {8, 8, 10, 16, 16, 16, 16, 21, 21, 25, 25},
            {9, 9, 11, 17, 17, 17, 17, 21, 21, 26, 26},
            {9, 9, 11, 17, 17, 17, 17, 22, 22, 27, 27},
            {9, 9, 11, 17, 17, 17, 17, 23, 23, 28, 28},
            {10, 10, 12, 18, 18, 18, 18, 23, 23, 29, 29},
            {10, 10, 12, 18, 18, 18, 18, 24, 24, 30, 30},
            {12, 12, 18, 24, 24, 24, 24, 32, 32, 40, 40}};

    // ---------------------------------------------------------------------------------------
    // Reference tables shown by MFVRS.OpenUsefulTables. Row 0 is the header; a first cell
    // with "Hdr:" starts a sub-header row.
    // ---------------------------------------------------------------------------------------
    public static final String[] USEFUL_TABLES = {"Cluster hits", "Hit location", "Punch location",
            "Kick location", "Quad hit location", "Quad punch location", "Quad kick location", "Movement costs",
            "Piloting skill rolls", "Facing after fall", "Attack modifiers", "Physical attack modifiers",
            "Terrain factor conversion", "Determining critical hits", "Different levels", "Unit heights",
            "Heat points", "Physical weapon attacks", "Heat scale"};

    public static final String[][] MOVEMENT_COSTS_TABLE = {
            {"Terrain / action", "MP cost"},
            {"Clear, paved, road", "1"},
            {"Rough", "2"},
            {"Light woods", "2"},
            {"Heavy woods", "3"},
            {"Rubble", "2"},
            {"Water depth 1", "2"},
            {"Water depth 2+", "4"},
            {"Hdr: Actions", ""},
            {"Facing change (per hexside)", "1"},
            {"Level change up (per level)", "1"},
            {"Level change down (per 2 levels)", "1"},
            {"Standing up", "2"},
            {"Going prone", "1"}};
    public static final String[] MOVEMENT_COSTS_TABLE_APPENDIX = {
            "Terrain costs add to the 1 MP cost of entering the hex where listed as +.",
            "A unit may not jump into or out of water of depth 1 or more in the same jump."};

    public static final String[][] PILOTING_SKILL_ROLL_TABLE = {
            {"Situation", "Modifier"},
            {"Hdr: Damage", ""},
            {"20+ damage in one phase", "+1"},
            {"Leg destroyed", "+5"},
            {"Hip actuator destroyed", "+2"},
            {"Gyro hit", "+3"},
            {"Upper/lower leg or foot actuator destroyed", "+1"},
            {"Hdr: Movement", ""},
            {"Running with damaged hip or gyro", "0"},
            {"Entering rubble", "0"},
            {"Jumping with damaged gyro or leg", "0"},
            {"Skidding", "by MP used"},
            {"Hdr: Other", ""},
            {"Attempting to stand", "0"},
            {"Kicked / pushed / charged", "0 / 0 / +2"},
            {"Missed kick", "0"},
            {"Missed charge / DFA", "0 / +4"}};
    public static final String[] PILOTING_SKILL_ROLL_TABLE_APPENDIX = {
            "Modifiers from damage (actuators, gyro, legs) apply to every piloting skill roll.",
            "A failed roll makes the unit fall: roll for facing and take falling damage."};

    public static final String[][] FACING_AFTER_FALL_TABLE = {
            {"1D6 roll", "New facing", "Hit location"},
            {"1", "Same direction", "Front"},
            {"2", "1 hexside right", "Right side"},
            {"3", "2 hexsides right", "Right side"},
            {"4", "Opposite direction", "Rear"},
            {"5", "2 hexsides left", "Left side"},
            {"6", "1 hexside left", "Left side"}};

    public static final String[][] ATTACK_MODIFIERS_TABLE = {
            {"Situation", "Modifier"},
            {"Hdr: Range", ""},
            {"Short / medium / long", "0 / +2 / +4"},
            {"Minimum range", "+1 per hex inside"},
            {"Hdr: Attacker movement", ""},
            {"Stationary / walked / ran / jumped", "0 / +1 / +2 / +3"},
            {"Prone", "+2"},
            {"Hdr: Target movement", ""},
            {"0-2 / 3-4 / 5-6 / 7-9 hexes", "0 / +1 / +2 / +3"},
            {"10-17 / 18-24 / 25+ hexes", "+4 / +5 / +6"},
            {"Jumped", "+1"},
            {"Prone (adjacent / other)", "-2 / +1"},
            {"Immobile", "-4"},
            {"Hdr: Terrain", ""},
            {"Light / heavy woods (per hex)", "+1 / +2"},
            {"Partial cover", "+1"},
            {"Hdr: Other", ""},
            {"Secondary target (front / side-rear arc)", "+1 / +2"},
            {"Heat", "see heat scale"},
            {"Sensor hit", "+2"}};
    public static final String[] ATTACK_MODIFIERS_TABLE_APPENDIX = {
            "Base target number is the attacker's gunnery skill.",
            "An attack with a modified target number above 12 cannot be made."};

    public static final String[][] PHYSICAL_ATTACK_MODIFIERS_TABLE = {
            {"Attack", "Base", "Damage"},
            {"Punch", "Piloting", "Mass / 10"},
            {"Kick", "Piloting -2", "Mass / 5"},
            {"Push", "Piloting -1", "none (target moves)"},
            {"Charge", "Piloting", "Mass / 10 x hexes"},
            {"Club", "Piloting -1", "Mass / 5"},
            {"Death from above", "Piloting", "Mass / 10 x 3"},
            {"Hdr: Modifiers", "", ""},
            {"Upper / lower arm actuator hit", "+2 / +2", "half damage"},
            {"Hand actuator hit", "+1", ""},
            {"Leg / foot actuator hit", "+2 / +1", "half damage"},
            {"Target prone", "+2 (kick: n/a)", ""}};
    public static final String[] PHYSICAL_ATTACK_MODIFIERS_TABLE_APPENDIX = {
            "Attacker and target movement modifiers apply as for weapon attacks.",
            "Damage rounds up."};

    public static final String[][] TERRAIN_FACTOR_CONVERSION_TABLE = {
            {"Terrain", "Construction factor"},
            {"Light woods", "40"},
            {"Heavy woods", "90"},
            {"Light building", "15"},
            {"Medium building", "40"},
            {"Heavy building", "90"},
            {"Hardened building", "150"},
            {"Ice", "40"}};

    public static final String[][] DETERMINING_CRITICAL_HITS_TABLE = {
            {"2D6 roll", "Effect"},
            {"2-7", "No critical hit"},
            {"8-9", "Roll 1 critical hit"},
            {"10-11", "Roll 2 critical hits"},
            {"12", "Head/limb blown off, or 3 critical hits (torso)"}};
    public static final String[] DETERMINING_CRITICAL_HITS_TABLE_APPENDIX = {
            "Roll when internal structure takes damage, or on a roll of 2 on the hit location table.",
            "Roll 1D6 for the slot group (1-3 upper, 4-6 lower) and 1D6 for the slot."};

    public static final String[][] DIFFERENT_LEVELS_TABLE = {
            {"Attacker is", "Target hit location"},
            {"1 level higher (punch)", "Kick table"},
            {"1 level lower (kick)", "Punch table"},
            {"Higher by 2+ levels", "No physical attack"},
            {"Weapon fire from above", "Normal table"}};
    public static final String[] DIFFERENT_LEVELS_TABLE_APPENDIX = {
            "Physical attacks are possible only between adjacent units within one level."};

    public static final String[][] UNIT_HEIGHTS_TABLE = {
            {"Unit", "Height (levels)"},
            {"'Mech standing", "2"},
            {"'Mech prone", "1"},
            {"Vehicle", "1"},
            {"Infantry / battle armor", "1"},
            {"ProtoMech", "1"}};
    public static final String[] UNIT_HEIGHTS_TABLE_APPENDIX = {
            "Height is counted from the level of the hex the unit stands in."};

    public static final String[][] HEAT_POINT_TABLE = {
            {"Activity", "Heat points"},
            {"Walking", "+1"},
            {"Running", "+2"},
            {"Jumping", "+1 per hex (min. 3)"},
            {"Attempting to stand", "+1"},
            {"Weapons fire", "see weapon"},
            {"Engine hit", "+5 per hit"},
            {"Standing in fire", "+5"},
            {"Water (depth 1 / 2+)", "-2 / -4"},
            {"Heat sink", "-1 (double: -2)"}};

    public static final String[][] PHYSICAL_WEAPON_ATTACK_TABLE = {
            {"Weapon", "To-hit", "Damage"},
            {"Hatchet", "-1", "Mass / 5"},
            {"Sword", "-2", "Mass / 10 + 1"},
            {"Mace", "+1", "Mass / 4"},
            {"Claws", "+1", "Mass / 7"},
            {"Lance", "+1", "Mass / 5"},
            {"Retractable blade", "-2", "Mass / 10"},
            {"Talons", "kick", "Kick x 1.5"},
            {"Flail", "+1", "9"},
            {"Wrecking ball", "+1", "8"},
            {"Chain whip", "+1", "3"}};
    public static final String[] PHYSICAL_WEAPON_ATTACK_TABLE_APPENDIX = {
            "Base target number is the piloting skill.",
            "Triple strength myomer doubles the damage of physical weapons at heat 9 or more."};

    public static final String[][] HEAT_SCALE_TABLE = {
            {"Heat", "Effect"},
            {"30", "Shutdown"},
            {"28", "Ammo explosion, avoid on 8+"},
            {"26", "Shutdown, avoid on 10+"},
            {"25", "-5 Movement Points"},
            {"24", "+4 Modifier to Fire"},
            {"23", "Ammo explosion, avoid on 6+"},
            {"22", "Shutdown, avoid on 8+"},
            {"20", "-4 Movement Points"},
            {"19", "Ammo explosion, avoid on 4+"},
            {"18", "Shutdown, avoid on 6+"},
            {"17", "+3 Modifier to Fire"},
            {"15", "-3 Movement Points"},
            {"14", "Shutdown, avoid on 4+"},
            {"13", "+2 Modifier to Fire"},
            {"10", "-2 Movement Points"},
            {"8", "+1 Modifier to Fire"},
            {"5", "-1 Movement Points"}};
    public static final String[] HEAT_SCALE_TABLE_APPENDIX = {
            "With the extended heat scale the track runs to 50: at 32 the pilot takes damage (avoid on 8+), shutdown rolls go on every 4 points and ammo explosion rolls every 5 points.",
            "Triple strength myomer gives +1 walking MP at heat 9 or more."};

    // ---------------------------------------------------------------------------------------
    // Armor and internal structure types: the id is the rules (fluff) entry "eqo"+id.
    // ---------------------------------------------------------------------------------------
    static final String[] ARMOR_TYPES = {"Standard", "Ferro-Fibrous", "Light Ferro-Fibrous", "Heavy Ferro-Fibrous",
            "Stealth", "Reactive", "Reflective", "Hardened", "Ferro-Lamellor", "Primitive", "Industrial",
            "Heavy Industrial", "Commercial", "Modular", "Ballistic-Reinforced", "Impact-Resistant",
            "Anti-Penetrative Ablation", "Heat-Dissipating", "Ferro-Fibrous Prototype", "Vehicular Stealth"};
    static final int ARMOR_TYPE_ID_BASE = 1;
    static final String[] INTERNAL_TYPES = {"Standard", "Endo Steel", "Endo-Composite", "Reinforced",
            "Composite", "Industrial", "Endo Steel Prototype"};
    static final int INTERNAL_TYPE_ID_BASE = 51;

    // ---------------------------------------------------------------------------------------
    // Nested types
    // ---------------------------------------------------------------------------------------

    /**
     * Extra state track of a weapon: integrity points (modular armor, shields) and flex modes
     * (capacitor charge). integrity -1 and an empty flex mean the weapon has no such track.
     */
    public static class Integrity implements Serializable {
        private static final long serialVersionUID = 1L;
        int integrity;
        int integrity_max;
        String integrity_label;
        String flex;
        String flex_label;
        List<String> flex_options;

        public Integrity(int integrity, String integrity_label, String flex, String flex_label, List<String> flex_options) {
            this.integrity = integrity;
            this.integrity_max = Math.max(integrity, 0);
            this.integrity_label = integrity_label;
            this.flex = flex;
            this.flex_label = flex_label;
            this.flex_options = flex_options;
        }
    }

    /**
     * Equipment that can be switched on and off during play, with its effects while on.
     * effect_attackmodifier is added to the to-hit number of attacks against the unit.
     */
    public static class FlexEquipment implements Serializable {
        private static final long serialVersionUID = 1L;
        int mechtech_wpn_id;
        String label;
        String critname;
        boolean switchable;
        boolean ecm_connected;
        int activation_phase;
        int effect_heat;
        int effect_attackmodifier;
        int effect_gunnerymodifier;
        int effect_pilotingmodifier;
        String effect_desc;

        public FlexEquipment(int mechtech_wpn_id, String label, String critname, boolean switchable, boolean ecm_connected,
                             int activation_phase, int effect_heat, int effect_attackmodifier, int effect_gunnerymodifier,
                             int effect_pilotingmodifier, String effect_desc) {
            this.mechtech_wpn_id = mechtech_wpn_id;
            this.label = label;
            this.critname = critname;
            this.switchable = switchable;
            this.ecm_connected = ecm_connected;
            this.activation_phase = activation_phase;
            this.effect_heat = effect_heat;
            this.effect_attackmodifier = effect_attackmodifier;
            this.effect_gunnerymodifier = effect_gunnerymodifier;
            this.effect_pilotingmodifier = effect_pilotingmodifier;
            this.effect_desc = effect_desc;
        }
    }

    /** A special ammo choice of an ammo bin with its rounds-per-ton text ("x0.5" scales the bin). */
    public static class AmmoType implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String ammoname;
        String ammo_per_ton;

        public AmmoType(int id, String ammoname, String ammo_per_ton) {
            this.id = id;
            this.ammoname = ammoname;
            this.ammo_per_ton = ammo_per_ton;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Phases, locations
    // ---------------------------------------------------------------------------------------

    public static String GetPhase(int phase) {
        if (phase >= 0 && phase < PHASES.length) return PHASES[phase];
        if (phase == 100) return "Battle ended";
        return "";
    }

    public static String GetLocationName(int location, boolean quad) {
        String[] names = quad ? location_names_quad : location_names;
        if (location < 0 || location >= names.length) return "";
        return names[location];
    }

    /** Location index of a critical slot prefix ("hd", "ct", ...); -1 when unknown. */
    public static int TranslateHitLocation(String locname) {
        if (locname == null) return -1;
        return Arrays.asList(locations).indexOf(locname.trim().toLowerCase());
    }

    /**
     * Location hit by a roll, from the attack mode (0 normal, 1 punch, 2 kick), the direction
     * and a hit location list label of the form "%2d: name" (the roll comes first).
     */
    public static int GetHitLocation(int attackmode, int attackdirection, String label, MechDetail mech) {
        if (label == null || attackdirection < 0 || attackdirection >= directions.length) return -1;
        int roll;
        try {
            roll = Integer.parseInt(label.substring(0, label.indexOf(':')).trim());
        } catch (Exception e) {
            return -1;
        }
        boolean quad = mech != null && mech.isQuad();
        int[] table;
        int step = 6;
        int first = 1;
        switch (attackmode) {
            case 0: table = quad ? normal_hitlocations_quad : normal_hitlocations; step = 11; first = 2; break;
            case 1: table = quad ? punch_hitlocations_quad : punch_hitlocations; break;
            case 2: table = quad ? kick_hitlocations_quad : kick_hitlocations; break;
            default: return -1;
        }
        int offset = roll - first;
        if (offset < 0 || offset >= step) return -1;
        return table[attackdirection * step + offset];
    }

    // ---------------------------------------------------------------------------------------
    // Cluster hits
    // ---------------------------------------------------------------------------------------

    /**
     * Hits for rolls 2..12 (eleven entries) for a weapon of the given size. Sizes between table
     * rows or above 40 are split into table sizes and summed; size 1 always hits once, 0 never.
     */
    public static List<Integer> getClusterHitsTable(int size) {
        List<Integer> res = new ArrayList<>();
        for (int i = 0; i < 11; i++) res.add(0);
        int remaining = size;
        while (remaining > 0) {
            if (remaining == 1) {
                for (int i = 0; i < 11; i++) res.set(i, res.get(i) + 1);
                break;
            }
            int row = -1;
            for (int r = CLUSTER_HITS_WEAPON_SIZE.length - 1; r >= 0; r--) {
                if (CLUSTER_HITS_WEAPON_SIZE[r] <= remaining) { row = r; break; }
            }
            for (int i = 0; i < 11; i++) res.set(i, res.get(i) + CLUSTER_HITS[row][i]);
            remaining -= CLUSTER_HITS_WEAPON_SIZE[row];
        }
        return res;
    }

    /**
     * Cluster size from a weapon name: 2 for Ultra autocannons, 6 for Rotary autocannons,
     * otherwise the last number of the name ("LRM 20" is 20, "LB 10-X AC" is 10); 0 when none.
     */
    public static int GetWeaponSizeFromName(String name) {
        if (name == null) return 0;
        if (name.contains("Ultra")) return 2;
        if (name.contains("Rotary")) return 6;
        Matcher m = Pattern.compile("(\\d+)").matcher(name.replace("/", " "));
        int size = 0;
        while (m.find()) {
            try {
                size = Integer.parseInt(m.group(1));
            } catch (Exception e) {
                size = 0;
            }
        }
        return size;
    }

    // ---------------------------------------------------------------------------------------
    // Heat
    // ---------------------------------------------------------------------------------------

    /** Movement points lost to heat; triple strength myomer gives one back at heat 9 or more. */
    public static int getMovementForHeat(int heat, MechDetail mech) {
        int mp = heat >= 5 ? heat / 5 : 0;
        if (mech != null && mech.getMyomertype() != null && mech.getMyomertype().contains("Triple") && heat >= 9)
            mp--;
        return mp;
    }

    /** To-hit modifier from heat: +1 at 8, +2 at 13, +3 at 17, +4 at 24, +5 at 33, +6 at 41, +7 at 48. */
    public static int getModifierToFireForHeat(int heat) {
        int[] steps = {8, 13, 17, 24, 33, 41, 48};
        int mod = 0;
        for (int s : steps) if (heat >= s) mod++;
        return mod;
    }

    /** Text of all heat effects at a heat level; beyond 30 only with the extended heat scale. */
    public static String getHeatEffects(int heat, MechDetail mech, boolean extendedheatscale) {
        List<String> effects = new ArrayList<>();
        int mp = getMovementForHeat(heat, mech);
        if (mp != 0) effects.add((mp > 0 ? "-" : "+") + Math.abs(mp) + " MP");
        int tohit = getModifierToFireForHeat(heat);
        if (tohit > 0) effects.add("+" + tohit + " to fire");
        if (!extendedheatscale && heat >= 30) {
            effects.add("Shutdown");
        } else {
            int shutdown = getShutdownAvoid(heat, extendedheatscale);
            if (shutdown > 12) effects.add("Shutdown");
            else if (shutdown > 0) effects.add("Shutdown avoid " + shutdown + "+");
        }
        int ammo = getAmmoExplosionAvoid(heat, extendedheatscale);
        if (ammo > 12) effects.add("Ammo explosion");
        else if (ammo > 0) effects.add("Ammo explosion avoid " + ammo + "+");
        if (extendedheatscale && heat >= 32) effects.add("Pilot damage avoid " + (heat >= 47 ? 12 : heat >= 39 ? 10 : 8) + "+");
        if (mech != null && mech.getMyomertype() != null && mech.getMyomertype().contains("Triple") && heat >= 9)
            effects.add("TSM active");
        if (effects.isEmpty()) return "No effect";
        StringBuilder sb = new StringBuilder();
        for (String e : effects) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(e);
        }
        return sb.toString();
    }

    /** Shutdown avoid roll: 4+ at 14, then +2 every 4 heat points; 0 means no roll. */
    static int getShutdownAvoid(int heat, boolean extended) {
        if (heat < 14) return 0;
        int limit = extended ? 50 : 30;
        if (heat >= limit) return 13;
        return 4 + ((heat - 14) / 4) * 2;
    }

    /** Ammo explosion avoid roll: 4+ at 19, 6+ at 23, 8+ at 28, then +2 every 5 points; 0 means no roll. */
    static int getAmmoExplosionAvoid(int heat, boolean extended) {
        if (heat < 19) return 0;
        if (heat < 23) return 4;
        if (heat < 28) return 6;
        if (!extended || heat < 33) return 8;
        return Math.min(13, 8 + ((heat - 28) / 5) * 2);
    }

    // ---------------------------------------------------------------------------------------
    // Movement
    // ---------------------------------------------------------------------------------------

    /**
     * Target movement modifier of the unit: by hexes moved (0-2: 0, 3-4: +1, 5-6: +2, 7-9: +3,
     * 10-17: +4, 18-24: +5, 25+: +6), +1 for jumping, -4 when shut down. An active void
     * signature system adds +3 standing still, +2 after 1-2 hexes, +1 after 3-5 hexes.
     */
    public static int getDefenseModifierToMovement(int walked_hexes, int movement_type, List<VRS_Mech.Equipment_Used> c_flexeq, boolean shutdown) {
        if (shutdown) return -4;
        int mod = 0;
        if (movement_type > 0) {
            if (walked_hexes >= 25) mod = 6;
            else if (walked_hexes >= 18) mod = 5;
            else if (walked_hexes >= 10) mod = 4;
            else if (walked_hexes >= 7) mod = 3;
            else if (walked_hexes >= 5) mod = 2;
            else if (walked_hexes >= 3) mod = 1;
            if (movement_type == 3) mod++;
        }
        if (c_flexeq != null) {
            for (VRS_Mech.Equipment_Used eu : c_flexeq) {
                if (eu.destroyed || eu.status != 1) continue;
                if (eu.distroeqs_index < 0 || eu.distroeqs_index >= FLEX_EQUIPMENTS.length) continue;
                if (FLEX_EQUIPMENTS[eu.distroeqs_index].mechtech_wpn_id == VOID_SIGNATURE_ID) {
                    int hexes = movement_type > 0 ? walked_hexes : 0;
                    if (hexes == 0) mod += 3;
                    else if (hexes <= 2) mod += 2;
                    else if (hexes <= 5) mod += 1;
                }
            }
        }
        return mod;
    }

    /** Modes of convertible units: QuadVees (Mech/Vehicle) and LAMs (Mech/AirMech/Fighter). */
    public static List<String> getUnitModes(String config) {
        List<String> modes = new ArrayList<>();
        modes.add("Mech");
        if (config != null && config.contains("QuadVee")) {
            modes.add("Vehicle");
        } else if (config != null && config.contains("Land")) {
            modes.add("AirMech");
            modes.add("Fighter");
        }
        return modes;
    }

    public static String getUnitMode(String config, int unitmode) {
        List<String> modes = getUnitModes(config);
        if (unitmode < 0 || unitmode >= modes.size()) return modes.get(0);
        return modes.get(unitmode);
    }

    // ---------------------------------------------------------------------------------------
    // Flexible equipment and integrity
    // ---------------------------------------------------------------------------------------
    static final int GUARDIAN_ECM_ID = 249;
    static final int CLAN_ECM_ID = 273;
    static final int NULL_SIGNATURE_ID = 531;
    static final int CHAMELEON_LPS_ID = 423;
    static final int VOID_SIGNATURE_ID = 575;
    static final int BLUE_SHIELD_ID = 414;
    static final int STEALTH_ARMOR_ID = -4;

    /**
     * The switchable equipment catalog. VRS_Mech stores one state character per entry in this
     * order, and stealth armor is read at index 4.
     */
    static final FlexEquipment[] FLEX_EQUIPMENTS = {
            new FlexEquipment(GUARDIAN_ECM_ID, "Guardian ECM", "Guardian ECM", true, false, 2, 0, 0, 0, 0,
                    "Jams enemy electronics within 6 hexes"),
            new FlexEquipment(CLAN_ECM_ID, "ECM Suite", "ECM Suite", true, false, 2, 0, 0, 0, 0,
                    "Jams enemy electronics within 6 hexes"),
            new FlexEquipment(NULL_SIGNATURE_ID, "Null-Signature System", "Null-Signature", true, true, 1, 10, 1, 0, 0,
                    "+1 to hit at medium, +2 at long range; needs working ECM"),
            new FlexEquipment(CHAMELEON_LPS_ID, "Chameleon LPS", "Chameleon", true, false, 1, 6, 1, 0, 0,
                    "+1 to hit at medium, +2 at long range"),
            new FlexEquipment(STEALTH_ARMOR_ID, "Stealth Armor", "Stealth", true, true, 1, 10, 1, 0, 0,
                    "+1 to hit at medium, +2 at long range; needs working ECM"),
            new FlexEquipment(VOID_SIGNATURE_ID, "Void Signature System", "Void", true, true, 1, 10, 0, 0, 0,
                    "+3 to hit standing still, +2 after 1-2 hexes, +1 after 3-5 hexes; needs working ECM"),
            new FlexEquipment(BLUE_SHIELD_ID, "Blue Shield PFD", "Blue Shield", true, false, 1, 0, 0, 0, 0,
                    "Damage of each hit is reduced by 1")};

    /**
     * The flexible equipment list of a unit. With onlyinstalled false this is the whole catalog
     * (the stored state string indexes it); with true only the entries the unit mounts.
     */
    public static List<FlexEquipment> getFlexEquipments(MechDetail mech, List<VRS_Mech_Weapon> weapons, boolean onlyinstalled) {
        List<FlexEquipment> res = new ArrayList<>();
        for (FlexEquipment fe : FLEX_EQUIPMENTS) {
            if (!onlyinstalled) {
                res.add(fe);
                continue;
            }
            boolean installed = false;
            if (fe.mechtech_wpn_id == STEALTH_ARMOR_ID) {
                installed = mech != null && mech.get_armor_type() != null && mech.get_armor_type().contains("Stealth");
            } else if (weapons != null) {
                for (VRS_Mech_Weapon w : weapons)
                    if (w.wpn != null && w.wpn.get_id() == fe.mechtech_wpn_id) installed = true;
            }
            if (installed) res.add(fe);
        }
        return res;
    }

    /**
     * Integrity track of a weapon: modular armor (10 armor points), shields (damage capacity
     * 11/18/25), capacitor weapons (charge modes); every other weapon gets none.
     */
    public static Integrity getIntegrity(int mechtech_wpn_id) {
        switch (mechtech_wpn_id) {
            case MODULAR_ARMOR_ID: return new Integrity(10, "Armor points", "", "", new ArrayList<String>());
            case 400: return new Integrity(11, "Damage capacity", "", "", new ArrayList<String>());
            case 401: return new Integrity(18, "Damage capacity", "", "", new ArrayList<String>());
            case 402: return new Integrity(25, "Damage capacity", "", "", new ArrayList<String>());
            default: break;
        }
        Mechtech_wpn wpn = mechtech_wpn_id > 0 ? DatabaseHandler.getWeaponById(mechtech_wpn_id) : null;
        if (wpn != null && wpn.get_wpn_hmpname() != null && wpn.get_wpn_hmpname().toUpperCase().contains("CAPACITOR"))
            return new Integrity(-1, "Integrity", "", "Capacitor", new ArrayList<>(Arrays.asList("", "charge", "ready")));
        return new Integrity(-1, "Integrity", "", "", new ArrayList<String>());
    }

    /** Weapon ids that get no row in the weapon table (equipment shown elsewhere). */
    public static List<Integer> getNotshownWeaponIDs() {
        return new ArrayList<>(Arrays.asList(MODULAR_ARMOR_ID, COOLANT_POD_ID, NULL_SIGNATURE_ID, VOID_SIGNATURE_ID,
                CHAMELEON_LPS_ID, BLUE_SHIELD_ID));
    }

    // ---------------------------------------------------------------------------------------
    // Weapons, damage, explosions
    // ---------------------------------------------------------------------------------------

    /** Fire mode text: Ultra autocannons fire single or double, Rotary ones 1 to 6 shots. */
    public static String GetWeaponModeFromShots(int shots, String weaponname) {
        if (weaponname != null && weaponname.contains("Ultra")) return shots > 1 ? "Ultra" : "Single";
        if (weaponname != null && weaponname.contains("Rotary")) return shots + " shot" + (shots > 1 ? "s" : "");
        return shots > 1 ? shots + " shots" : "Normal";
    }

    /**
     * Damage of one hit of the weapon. Physical weapons scale with the unit's mass (hatchet
     * mass/5, sword mass/10+1, mace mass/4, claws mass/7, lance mass/5, retractable blade
     * mass/10, talons mass/5 x 1.5); other weapons take the first number of their damage text.
     */
    public static int GetWeaponNumDamage(Mechtech_wpn wpn, int mass, String config) {
        if (wpn == null) return 0;
        String name = wpn.get_wpn_hmpname() == null ? "" : wpn.get_wpn_hmpname();
        if (name.contains("Hatchet")) return (int) Math.ceil(mass / 5.0);
        if (name.contains("Sword")) return (int) Math.ceil(mass / 10.0) + 1;
        if (name.contains("Mace")) return (int) Math.ceil(mass / 4.0);
        if (name.contains("Claw")) return (int) Math.ceil(mass / 7.0);
        if (name.contains("Lance")) return (int) Math.ceil(mass / 5.0);
        if (name.contains("Retractable Blade")) return (int) Math.ceil(mass / 10.0);
        if (name.contains("Talon")) return (int) Math.ceil(Math.ceil(mass / 5.0) * 1.5);
        return FirstNumber(wpn._damage);
    }

    static int FirstNumber(String s) {
        if (s == null) return 0;
        Matcher m = Pattern.compile("(\\d+)").matcher(s);
        if (m.find()) {
            try {
                return Integer.parseInt(m.group(1));
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Damage of one exploding ammo round: damage per hit times the missiles per shot for missile
     * launchers. Gauss, plasma and non-explosive ammo give 0.
     */
    public static int GetAmmoRoundExplosionDamage(Mechtech_wpn wpn, int mass, String config) {
        if (wpn == null) return 0;
        String name = wpn.get_wpn_hmpname() == null ? "" : wpn.get_wpn_hmpname();
        if (name.contains("Gauss") || name.contains("Plasma") || name.contains("Fluid Gun")) return 0;
        int damage = GetWeaponNumDamage(wpn, mass, config);
        boolean missile = name.contains("LRM") || name.contains("SRM") || name.contains("MRM") || name.contains("ATM")
                || name.contains("MML") || name.contains("Rocket") || name.contains("Streak");
        if (missile) {
            int size = GetWeaponSizeFromName(name);
            if (size > 0) damage = damage * size;
        }
        return damage;
    }

    /** Damage done when the weapon or equipment itself explodes (Gauss rifles); 0 when it does not. */
    public static int GetWeaponExplosionDamage(String name) {
        if (name == null) return 0;
        String n = name.toUpperCase();
        if (n.contains("HAG")) {
            int size = GetWeaponSizeFromName(name);
            return size > 0 ? size : 20;
        }
        if (n.contains("GAUSS")) {
            if (n.contains("IMPROVED HEAVY")) return 22;
            if (n.contains("HEAVY")) return 25;
            if (n.contains("LIGHT")) return 16;
            if (n.contains("MAGSHOT")) return 2;
            if (n.contains("AP ") || n.contains("ANTI-PERSONNEL")) return 3;
            return 20;
        }
        if (n.contains("BLUE SHIELD")) return 5;
        return 0;
    }

    /** Heat of a capacitor weapon: the weapon heat plus 5 while charging or ready. */
    public static String GetCapacitorHeat(VRS_Mech_Weapon w) {
        int heat = FirstNumber(w.getWpn().get_heat());
        if (w.getFlex() != null && w.getFlex().length() > 0) heat += 5;
        return Integer.toString(heat);
    }

    /** Damage of a capacitor weapon: the charged value ("10/15" gives 15) once ready, else the base. */
    public static String GetCapacitorDamage(VRS_Mech_Weapon w) {
        String dmg = w.getWpn().get_damage();
        if (dmg == null) return "";
        if (dmg.contains("/")) {
            String[] parts = dmg.split("/");
            if (w.getFlex() != null && w.getFlex().equals("ready") && parts.length > 1) return parts[1].trim();
            return parts[0].trim();
        }
        int base = FirstNumber(dmg);
        if (w.getFlex() != null && w.getFlex().equals("ready")) base += 5;
        return Integer.toString(base);
    }

    // ---------------------------------------------------------------------------------------
    // Special ammo
    // ---------------------------------------------------------------------------------------

    static List<Mechtech_ammo> MatchingAmmo(VRS_Mech_Ammo ammo, List<Mechtech_ammo> all_ammo, HashMap<Integer, Mechtech_wpn> weaponlist) {
        List<Mechtech_ammo> res = new ArrayList<>();
        if (ammo == null || all_ammo == null || weaponlist == null) return res;
        Mechtech_wpn wpn = weaponlist.get(ammo.mechtech_wpn_id);
        if (wpn == null || wpn.ammo_type_codes == null || wpn.ammo_type_codes.isEmpty()) return res;
        for (Mechtech_ammo a : all_ammo) {
            if (a.wpn_used_by == null) continue;
            for (String code : wpn.ammo_type_codes) {
                if (a.wpn_used_by.contains(code.trim())) {
                    res.add(a);
                    break;
                }
            }
        }
        return res;
    }

    /** Special ammo names the bin can load; the first, empty entry is standard ammo. Empty when none fits. */
    public static List<String> GetSpecAmmo(VRS_Mech_Ammo ammo, MechDetail mech, List<Mechtech_ammo> all_ammo, HashMap<Integer, Mechtech_wpn> weaponlist) {
        List<String> res = new ArrayList<>();
        for (Mechtech_ammo a : MatchingAmmo(ammo, all_ammo, weaponlist)) {
            if (a._ammo_name != null && a._ammo_name.length() > 0 && !res.contains(a._ammo_name)) res.add(a._ammo_name);
        }
        if (!res.isEmpty()) res.add(0, "");
        return res;
    }

    /** The same choices as GetSpecAmmo with their rounds-per-ton text. */
    public static List<AmmoType> GetSpecAmmo_w_Link(VRS_Mech_Ammo ammo, MechDetail mech, List<Mechtech_ammo> all_ammo, HashMap<Integer, Mechtech_wpn> weaponlist) {
        List<AmmoType> res = new ArrayList<>();
        for (Mechtech_ammo a : MatchingAmmo(ammo, all_ammo, weaponlist)) {
            res.add(new AmmoType(a._id, a._ammo_name, a._ammo_per_ton == null ? "" : a._ammo_per_ton));
        }
        return res;
    }

    /** Equipment id of the bin's special ammo (its rules entry), -1 for standard or unknown ammo. */
    public static int GetMechtech_wpn_for_SpecAmmo(VRS_Mech_Ammo ammo, MechDetail mech, String spec, List<Mechtech_ammo> all_ammo, HashMap<Integer, Mechtech_wpn> weaponlist) {
        if (spec == null || spec.length() < 1) return -1;
        for (Mechtech_ammo a : MatchingAmmo(ammo, all_ammo, weaponlist)) {
            if (spec.equals(a._ammo_name)) return a._mechtech_eq_id > 0 ? a._mechtech_eq_id : a._id;
        }
        return -1;
    }

    /**
     * The weapon as it fires the bin's special ammo: a copy whose damage, to-hit and ranges
     * come from the ammo entry where it gives them. Standard ammo returns the weapon itself.
     */
    public static Mechtech_wpn GetMechtech_wpnForSpecammo(Mechtech_wpn wpn, VRS_Mech_Ammo ammo) {
        if (wpn == null || ammo == null || ammo.ammo_spec == null || ammo.ammo_spec.length() < 1) return wpn;
        List<Mechtech_ammo> all = DatabaseHandler.getAllAmmos();
        if (all == null) return wpn;
        for (Mechtech_ammo a : all) {
            if (!ammo.ammo_spec.equals(a._ammo_name)) continue;
            if (a.wpn_used_by == null || wpn.ammo_type_codes == null) continue;
            boolean fits = false;
            for (String code : wpn.ammo_type_codes) if (a.wpn_used_by.contains(code.trim())) fits = true;
            if (!fits) continue;
            try {
                Mechtech_wpn w = (Mechtech_wpn) wpn.clone();
                if (a._damage != null && a._damage.length() > 0) w._damage = a._damage;
                if (a._tohit != null && a._tohit.length() > 0) w._tohit = a._tohit;
                if (a._range_l > 0) {
                    w._minimum = a._minimum;
                    w._range_s = a._range_s;
                    w._range_m = a._range_m;
                    w._range_l = a._range_l;
                    w._range_x = a._range_x;
                }
                return w;
            } catch (CloneNotSupportedException e) {
                return wpn;
            }
        }
        return wpn;
    }

    // ---------------------------------------------------------------------------------------
    // Armor and internal structure rules entries
    // ---------------------------------------------------------------------------------------

    /** Rules entry id of an armor type name, -1 when unknown. The longest matching name wins. */
    public static int getArmorCodeToArmorType(String armor_type) {
        return MatchType(armor_type, ARMOR_TYPES, ARMOR_TYPE_ID_BASE);
    }

    /** Rules entry id of an internal structure type name, -1 when unknown. */
    public static int getInternalCodeToInternalType(String internaltype) {
        return MatchType(internaltype, INTERNAL_TYPES, INTERNAL_TYPE_ID_BASE);
    }

    static int MatchType(String value, String[] names, int base) {
        if (value == null || value.length() < 1) return -1;
        String v = value.toLowerCase();
        int found = -1;
        int foundlen = 0;
        for (int i = 0; i < names.length; i++) {
            String n = names[i].toLowerCase();
            if (v.contains(n) && n.length() > foundlen) {
                found = i;
                foundlen = n.length();
            }
        }
        return found < 0 ? -1 : base + found;
    }
}

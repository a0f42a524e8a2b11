/*
 * Supplies the rule tables for conventional infantry and the calculations built on them: motive
 * types, squad and platoon formations, range to-hit modifiers, beast mounts, armor kits, stealth
 * systems, specializations, hostile-environment training and prosthetic equipment. The constructor
 * fills every table from literals. The lookup methods then scan those lists by id or by trimmed,
 * case-insensitive name and return the last match or null. Pick-list methods filter the same rows
 * against what a unit already has, its motive type, its faction or its tech base, and several
 * joiners turn chosen rows into comma-separated text. CalculateCost and calcBV2 walk an
 * InfantryDetail, mixing these tables with inherited factor tables and weapon data, and return
 * both a number and an HTML trace of every step.
 */
package hu.cylevik.mfportable;

import android.content.Context;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements Serializable, and so does every nested row class. All of those row classes except
 * InfantryDamage are inner classes, so each table row holds a hidden reference to the
 * InfantryCommon that built it. Serializing a single row therefore also serializes that owning
 * object and all of its tables.
 */
public class InfantryCommon extends MechCommon implements Serializable {
    public static final int BASE_AVAILABLE_FROM = 0;
    public static final int BELTER_INFANTRY_PACKAGE = 1;
    /**
     * CYBER_COMM_IMPLANT, CYBER_BOOSTED_COMM_IMPLANT and CYBER_TCP_IMPLANT make up
     * FRACTIONAL_IMPLANTS. CalculateCost does not charge these per trooper: the two comm implants
     * are charged per started group of four troopers, and the TCP implant is charged once per
     * unit.
     */
    public static final int CYBER_BOOSTED_COMM_IMPLANT = 7;
    public static final int CYBER_COMM_IMPLANT = 6;
    /**
     * CYBER_SENSORY_IMPLANT_LASER and CYBER_SENSORY_IMPLANT_TELESCOPE are members of
     * TO_HIT_BONUS_AUGS. Each one that appears as a key of the augmentation map lowers the number
     * returned by getToHitModifierNum by one.
     */
    public static final int CYBER_SENSORY_IMPLANT_LASER = 9;
    public static final int CYBER_SENSORY_IMPLANT_TELESCOPE = 32;
    public static final int CYBER_TCP_IMPLANT = 18;
    static final int LIKELY_UID_THRESHOLD = 3;
    /**
     * calcBV2 looks up MYOMER_IMPLANT_CAMO_ARMOR in the unit's aug_count. If it is present, the
     * defensive target modifier is lifted to at least 3 before the armor and mount adjustments are
     * added.
     */
    public static final int MYOMER_IMPLANT_CAMO_ARMOR = 16;
    public static final int MYOMER_IMPLANT_DERMAL_ARMOR = 15;
    public static final int MYOMER_IMPLANT_TSM = 17;
    /**
     * PARAMEDIC_1_ID and PARAMEDIC_2_ID equal the ids of the two Paramedics rows in
     * specializedinfantrys, and TAG_SPECS_ID equals the id of the TAG Troops row.
     * MUTUALLY_EXCLUSIVE_IDS is built from these three values.
     */
    public static final int PARAMEDIC_1_ID = 11;
    public static final int PARAMEDIC_2_ID = 12;
    /**
     * getMechtech_Augs reads these two ids only to test whether they are present in aug_count. For
     * example, if the extraneous limb had a maxnumber of 2, one extraneous limb plus either kind
     * of wings would already block a second extraneous limb.
     */
    public static final int PROSTHEITC_WINGS = 28;
    public static final int PROSTHEITC_WINGS_POWERED = 29;
    /**
     * PROSTHETIC_LIMB, PROSTHETIC_LIMB_IMPROVED and PROSTHETIC_LIMB_EXTRANEOUS are the
     * augmentations whose aug_specs hold prosthetic equipment ids. calcBV2 counts the extraneous
     * limb's equipment twice. getEnhanced_Prosthetic_Equipments offers the plain limb a single
     * item and limits the improved limb through per-item counts.
     */
    public static final int PROSTHETIC_LEG_MASC = 23;
    public static final int PROSTHETIC_LIMB = 24;
    public static final int PROSTHETIC_LIMB_EXTRANEOUS = 26;
    public static final int PROSTHETIC_LIMB_IMPROVED = 25;
    public static final int PROSTHETIC_TAIL = 27;
    /**
     * SCUBA_STANDARD_ID and SCUBA_MOTORIZED_ID match specialization rows 13 and 14. The Orca and
     * Hipposaur mounts list SCUBA_STANDARD_ID as their needed specialization.
     */
    public static final int SCUBA_MOTORIZED_ID = 14;
    public static final int SCUBA_STANDARD_ID = 13;
    public static final int TAG_SPECS_ID = 10;
    private static final long serialVersionUID = 1L;
    static final Integer[] EXCLUDED_MUL_FACTIONS = {3,44};
    public static final Integer INFANTRY_WEAPON_CLASS_ID = 120;
    public static final Integer[] AP_EQUIPMENT_IDS = {575,576,577,578,579,580,581};
    public static final Integer[] DISPOSABLE_WEAPONS = {1226,1310,1311,1308,1309,1307,1306,1312,1349,780,1357};
    public static final Integer[] FIELD_GUNS = {7,24,126,127,211};
    public static final Integer[] FIELD_GUN_EXCEPTIONS = {26,221,222,223,446,381,382,578,579,827,102};
    public static final Integer[] FIELD_GUN_ENABLED_MOTIVE_TYPE_IDS={2,5,6};
    public static final Integer[] EXCLUDED_EQUIPMENTS = {};
    public static final Integer[] ADDON_SUPPORT_WEAPONS = {1090,1153};
    public static final Integer[] STEALTH_ARMORS = {44,45,46,47};
    /**
     * These values are compared against SpecializedInfantry ids. Once any chosen specialization is
     * in this set, getSpecializedInfantrys stops offering the other members. As a result,
     * Paramedics (1/squad), Paramedics (2/squad) and TAG Troops exclude one another.
     */
    public static final Integer[] MUTUALLY_EXCLUSIVE_IDS = {PARAMEDIC_1_ID,PARAMEDIC_2_ID,TAG_SPECS_ID};
    public static final Integer[] MUTUALLY_EXCLUSIVE_AUG_IDS = {7,8};
    public static final Integer[] ENVIRO_SUIT_TYPE_ARMORS = {10,11,12,13,25,26};
    /**
     * Same ids as PROSTHETIC_LIMB, PROSTHETIC_LIMB_IMPROVED and PROSTHETIC_LIMB_EXTRANEOUS;
     * calcBV2 tests the same three.
     */
    public static final Integer[] ENHANCED_PROSTHETICS = {PROSTHETIC_LIMB,PROSTHETIC_LIMB_IMPROVED,PROSTHETIC_LIMB_EXTRANEOUS};
    public static final Integer[] LIMB_TYPE_AUGS = {PROSTHETIC_LIMB_IMPROVED,PROSTHETIC_LIMB_EXTRANEOUS,PROSTHETIC_TAIL,PROSTHEITC_WINGS,PROSTHEITC_WINGS_POWERED};
    /**
     * Used by CalculateCost to pick a cost count smaller than the trooper count. The comm implants
     * are charged ceil(troopers/4) times, and the TCP implant is charged once.
     */
    public static final Integer[] FRACTIONAL_IMPLANTS = {CYBER_COMM_IMPLANT,CYBER_BOOSTED_COMM_IMPLANT,CYBER_TCP_IMPLANT};
    /**
     * getToHitModifierNum subtracts one for each of these ids it finds among the keys of the
     * augmentation map. Because map keys are unique, each id can subtract at most one.
     */
    public static final Integer[] TO_HIT_BONUS_AUGS = {CYBER_SENSORY_IMPLANT_LASER,CYBER_SENSORY_IMPLANT_TELESCOPE,TAG_SPECS_ID,PARAMEDIC_1_ID};
    /**
     * Motive type rows with ids 1 to 9. Both lookups match on the id or name field, so reordering
     * the list would not change what they find.
     */
    List<InfantryMotiveType> infantrymotivetypes;
    /**
     * Keyed by a range value from 0 to 7. Every string has 23 comma-separated positions. For key
     * n, positions 0 through 3n hold numbers and all later positions hold "-". For example, key 1
     * has numbers at positions 0 to 3.
     */
    HashMap<Integer,InfantryRangeModifier> infantry_range_modifiers;
    /**
     * getFormation returns the first row that matches, so the order of this list decides which row
     * wins when two rows share a tech base and an affiliation.
     */
    List<InfantryFormation> infantryformations;
    List<BeastMount> beastmounts;
    List<InfantryArmor> infantryarmors;
    List<StealthArmorType> stealtharmortypes;
    /**
     * Specialization rows. getSpecializedInfantrys excludes already-chosen rows with
     * List.contains, and SpecializedInfantry does not override equals, so that check works only
     * when callers pass back these same instances.
     */
    List<SpecializedInfantry> specializedinfantrys;
    List<XCTTroop> xcttroops;
    /**
     * Maps a one-letter weapon feature code (A, B, F or N) to the text shown for it.
     */
    HashMap<String,String> weapon_special_features;
    /**
     * Rating letters in ascending order. The rating methods compare chars, and 'X' sorts after
     * 'F', so X counts as the highest letter in every comparison.
     */
    String[] ratingletters = {"A", "B", "C", "D", "E", "F", "X"};
    /**
     * Arrays.asList returns a fixed-size view backed by ratingletters. Calling add or remove on it
     * throws UnsupportedOperationException, and changing an array slot shows up in this list.
     */
    List<String> ratings = Arrays.asList(ratingletters);
    /**
     * Prosthetic equipment rows with ids 1 to 12. They are looked up by id through
     * getProstheticEquipment.
     */
    List<Enhanced_Prosthetic_Equipment> prosthetic_equipments;

    /**
     * Builds every in-memory table from literals. Nothing is read from a database or a Context, so
     * a fresh instance is ready for lookups as soon as the constructor returns.
     */
    public InfantryCommon() {
        infantrymotivetypes = new ArrayList<InfantryMotiveType>();
        //id, name,max_squadsize,max_platoonsize,mp,mp_type,weight per trooper,max_brekadown,prohibited_terrain,Advanced,antimech_platoon,costmulti,Tech_rating,availability
        infantrymotivetypes.add(new InfantryMotiveType(1, "Foot",10,100, 1,"Ground",0.085,1,"Water (Any)",false,true,1.0,"A","A-A-A"));
        // Each availability string holds three letters separated by dashes. getAvailRatings reads
        // the letter at index (month-1)*2, so only month values 1, 2 and 3 land on a letter.
        infantrymotivetypes.add(new InfantryMotiveType(2, "Motorized", 10,100, 3,"Ground",0.195,1,"Water (Any)", false,true,1.6,"B","A-A-A"));
        infantrymotivetypes.add(new InfantryMotiveType(3, "Jump",  10,50, 3,"Jump",0.165,1,"Water (Any)",false,true,2.6,"D","B-B-B"));
        infantrymotivetypes.add(new InfantryMotiveType(4, "Mechanized/Hover", 5,20, 5,"Hover",1.0,5,"Woods (Any)", false,false,3.2,"C","A-B-A"));
        infantrymotivetypes.add(new InfantryMotiveType(5, "Mechanized/Wheeled",6,24, 4,"Wheeled",1.0,5,"Rough, Rubble, Woods (Any), Water (Depth 1+)",false,false,3.2,"B","B-C-B"));
        infantrymotivetypes.add(new InfantryMotiveType(6, "Mechanized/Tracked", 7,28, 3,"Tracked",1.0,5,"Woods (Heavy), Water (Depth 1+)", false,false,3.2,"A","A-A-A"));
        // Rows 7, 8 and 9 set advanced to true. getInfantryMotiveTypes leaves out exactly these
        // three when min_model is 2 or less.
        infantrymotivetypes.add(new InfantryMotiveType(7, "Mechanized/VTOL Micro-Copter",4,16, 5,"VTOL",2.9,16,"Woods (Any), Water (Depth 1+), Buildings (Any) Except elevation is higher",true,false,4.5,"C","D-E-D"));
        infantrymotivetypes.add(new InfantryMotiveType(8, "Mechanized/VTOL Microlite", 2,8, 6,"VTOL",2.4,8,"Woods (Any), Water (Depth 1+), Buildings (Any) Except elevation is higher",true,false,4.0,"C","D-E-D"));
        // Beast-Mounted has id 9. CalculateCost checks for that id and adds a mount charge of unit
        // mass times 5000; for example, 2.1 tons adds 10500.
        infantrymotivetypes.add(new InfantryMotiveType(9, "Beast-Mounted", 10,21, 1,"Ground",0.2,1,"see Beast",true,true,1.0,"A","A-A-A"));

        // Each force-size string is "troopers/squads". InfantryFormation stores the nine strings
        // under positions 1 through 9, and getFormation's optional argument selects one of these
        // positions.
        infantryformations = new ArrayList<InfantryFormation>();
        //techbase, affiliation ids, force sizes (troopers per squad/squads per platoon)
        infantryformations.add(new InfantryFormation(1, new Integer[]{1, 2, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 24, 25, 26, 56, 80, 82, 85, 86, 39, 40},
                new String[]{"5/5", "5/5", "5/4", "5/4", "5/4", "5/4", "2/4", "4/4", "5/5"}));
        // This is the first techbase-0 row. getFormation(0, -1, k) therefore stops here, because
        // an affiliation of -1 matches any row.
        infantryformations.add(new InfantryFormation(0, new Integer[]{31, 34, 49, 55, 87, 4, 41, 42, 43, 45, 46, 88},
                new String[]{"7/4", "7/4", "7/3", "5/4", "5/4", "5/4", "2/4", "4/4", "7/4"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{5, 83},
                new String[]{"7/4", "7/4", "7/3", "5/4", "5/4", "5/4", "2/4", "4/4", "7/4"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{27},
                new String[]{"7/4", "7/4", "7/3", "5/4", "5/4", "5/4", "2/4", "4/4", "7/4"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{29, 84},
                new String[]{"7/4", "7/4", "7/3", "5/4", "5/4", "5/4", "2/4", "4/4", "7/4"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{28},
                new String[]{"7/4", "7/4", "7/3", "5/4", "5/4", "5/4", "2/4", "4/4", "7/4"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{30, 59, 67, 72, 74, 75, 76},
                new String[]{"7/4", "7/4", "7/3", "5/4", "5/4", "5/4", "2/4", "4/4", "7/4"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{32, 60},
                new String[]{"7/4", "7/4", "7/3", "5/4", "5/4", "5/4", "2/4", "4/4", "7/4"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{18, 48},
                new String[]{"6/6", "6/6", "6/5", "5/4", "6/4", "6/4", "2/4", "4/4", "6/6"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{32, 60},
                new String[]{"7/4", "7/4", "7/3", "5/4", "5/4", "5/4", "2/4", "4/4", "7/4"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{57, 9, 33, 36, 38, 77},
                new String[]{"7/4", "7/4", "7/3", "5/4", "5/4", "5/4", "2/4", "4/4", "7/4"}));
        // Worked example: getFormation(0, 35, 3) skips every earlier techbase-0 row, because none
        // of them lists 35. It reaches this row, and the third string "10/5" gives {10, 5}.
        infantryformations.add(new InfantryFormation(0, new Integer[]{35},
                new String[]{"10/10", "10/10", "10/5", "5/4", "5/4", "5/4", "2/4", "4/4", "10/10"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{47},
                new String[]{"10/3", "10/3", "10/3", "5/4", "5/4", "5/4", "2/4", "4/4", "10/3"}));
        infantryformations.add(new InfantryFormation(0, new Integer[]{78},
                new String[]{"10/3", "10/3", "10/3", "5/4", "5/4", "5/4", "2/4", "4/4", "10/3"}));

        // The map is filled with keys 0 through 7. Any other range passed to getToHitModifier or
        // getToHitModifierNum finds no row and throws NullPointerException.
        infantry_range_modifiers = new HashMap<Integer,InfantryRangeModifier>();

        infantry_range_modifiers.put(Integer.valueOf(0),new InfantryRangeModifier("0,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-"));
        infantry_range_modifiers.put(Integer.valueOf(1), new InfantryRangeModifier("-2,0,2,4,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-"));
        // Worked example: getToHitModifier(2, 5) splits this string and returns position 5, which
        // is "4". Position 7 and every position after it returns "-".
        infantry_range_modifiers.put(Integer.valueOf(2), new InfantryRangeModifier("-2,0,0,2,2,4,4,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-"));
        infantry_range_modifiers.put(Integer.valueOf(3), new InfantryRangeModifier("-2,0,0,0,2,2,2,4,4,4,-,-,-,-,-,-,-,-,-,-,-,-,-"));
        infantry_range_modifiers.put(Integer.valueOf(4), new InfantryRangeModifier("-2,0,0,0,0,1,1,2,2,3,3,4,4,-,-,-,-,-,-,-,-,-,-"));
        infantry_range_modifiers.put(Integer.valueOf(5), new InfantryRangeModifier("-2,0,0,0,0,0,1,1,2,2,2,3,3,4,4,4,-,-,-,-,-,-,-"));
        infantry_range_modifiers.put(Integer.valueOf(6), new InfantryRangeModifier("-2,0,0,0,0,0,0,1,1,1,2,2,2,4,4,4,5,5,5,-,-,-,-"));
        infantry_range_modifiers.put(Integer.valueOf(7), new InfantryRangeModifier("-2,0,0,0,0,0,0,0,1,1,1,2,2,2,2,4,4,4,6,6,6,6,-"));

        // Each row's creature size is "Large", "Very Large" or "Monstrous". The last constructor
        // argument lists the specialization ids the mount needs.
        beastmounts = new ArrayList<BeastMount>();
        //id,type,creature_size,weight(tons),MP,MP Type,bonus damage,damage divisor,terrain restrictions, troops/creature,creatures/platoon,attacker_to_hit,additional rules,needed specializations
        beastmounts.add(new BeastMount(1,"Donkey","Large",0.15,2,"Ground","0 (0)",1.0,"Water (Depth 1+)",1,21,"+0","May not carry Support Weapons; +0 MP to enter buildings (0 CF damage)",new Integer[]{}));
        beastmounts.add(new BeastMount(2,"Coventry Kangaroo","Large",0.11,3,"Ground","+1D6 (1)",1.0,"Water (Depth 1+)",1,21,"+0","May not carry Support Weapons; +0 MP to enter buildings (0 CF damage)",new Integer[]{}));
        beastmounts.add(new BeastMount(3,"Horse","Large",0.5,3,"Ground","0 (0)",1.0,"Water (Depth 1+)",1,21,"+0","May not carry Support Weapons; +0 MP to enter buildings (0 CF damage)",new Integer[]{}));
        beastmounts.add(new BeastMount(4,"Camel","Large",0.65,2,"Ground","0 (0)",1.0,"Water (Depth 1+)",1,21,"+0","May not carry Support Weapons; +0 MP to enter buildings (0 CF damage)",new Integer[]{}));
        beastmounts.add(new BeastMount(5,"Branth","Large",0.72,6,"VTOL","+2D6 (1)",1.0,"As VTOLs (see TW, p. 54)",1,21,"+0","May not operate on the High Altitude Map; Must spend 1 MP per turn, even if remaining stationary; May not carry Support Weapons; +0 MP to enter buildings (0 CF damage)",new Integer[]{}));
        beastmounts.add(new BeastMount(6,"Odessan Raxx","Large",2.4,2,"Ground","+1D6 (1)",1.0,"Water (Depth 1+)",1,21,"+0","May not carry Support Weapons; +0 MP to enter buildings (0 CF damage)",new Integer[]{}));
        beastmounts.add(new BeastMount(7,"Tabiranth","Large",0.25,2,"Ground","+1D6 (1)",1.0,"Water (Depth 1+)",1,21,"+0","May not carry Support Weapons; +0 MP to enter buildings (0 CF damage)",new Integer[]{}));
        beastmounts.add(new BeastMount(8,"Tariq","Large",0.51,5,"Ground","0 (0)",1.0,"Water (Depth 1+)",1,21,"+0","May not carry Support Weapons; +0 MP to enter buildings (0 CF damage)",new Integer[]{}));
        // The Very Large and Monstrous rows carry 2 and 4 troops per creature, with 7 and 2
        // creatures per platoon, unlike the 1 and 21 of the Large rows.
        beastmounts.add(new BeastMount(9,"Elephant","Very Large",6.0,2,"Ground","+1D6 (1)",2.0,"Water (Depth 2+)",2,7,"-1","May carry up to 2 Support Weapons per creature with no MP loss (divide weapon crew needs by 2 and round up); +1 MP to enter buildings (2 CF damage)*; No Anti-’Mech Swarm Attacks",new Integer[]{}));
        beastmounts.add(new BeastMount(10,"Orca","Very Large",7.2,5,"Submarine","+2D6 (1)",2.0,"As Submarines (see TW, p. 56-57)",2,7,"-1",
                "Must use SCUBA gear; Orcas must surface once every 180 turns to breathe;May carry up to 2 Support Weapons per creature with no MP loss (divide weapon crew needs by 2 and round up); +1 MP to enter buildings (2 CF damage)*; No Anti-’Mech Swarm Attacks",
                new Integer[]{SCUBA_STANDARD_ID}));
        beastmounts.add(new BeastMount(11,"Hipposaur","Monstrous",35.5,2,"Submarine","+10D6 (4)",4.0,"1 Ground MP on Land",4,2,"-2",
                "Must use SCUBA gear; Hipposaurs must surface once every 2 turns; May carry up to 3 Support Weapons per creature with no MP loss (divide weapon crew needs by 2 and round up); +2 MP to enter buildings (4 CF damage)*; No Anti-’Mech Leg or Swarm Attacks",
                new Integer[]{SCUBA_STANDARD_ID}));

        //protected infantry armor, techbase: 0=Inner Sphere, 1=Clan, 2=both

        infantryarmors = new ArrayList<InfantryArmor>();
        // Rows are in id order 0 to 48. Ids 01 to 07 are octal literals in Java, but they equal
        // their decimal values because every digit is below 8. getInfantryArmors(t) returns rows
        // whose techbase is t, plus every techbase-2 row.
        infantryarmors.add(new InfantryArmor(0, "None", 1.0, false, 1, "A", "A-A-A", "1900", 0.0, new Integer[]{}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(01, "Ablative, Standard", 1.0, true, 2, "D", "A-B-A", "2300", 1000.0, new Integer[]{}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(02, "Ablative, Concealed", 1.0, false, 0, "E", "E-D-B", "2400", 1500.0, new Integer[]{}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(03, "Ablative/Flak, Standard", 1.0, false, 2, "D", "B-C-B", "2305", 800.0, new Integer[]{}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(04, "Ablative/Flak, Concealed", 1.0,  false,  0,  "E",  "F-D-C",  "2400",  1400.0,  new Integer[]{},  "","", false, false,0));
        infantryarmors.add(new InfantryArmor(05, "Ballistic Plate, Standard", 2.0, true, 2, "D", "C-C-C", "2310", 1600.0, new Integer[]{}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(06, "Ballistic Plate, Concealed", 1.0, false, 0, "E", "X-F-D", "2820", 2880.0, new Integer[]{}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(07, "Clothing, Fatigues/Civilian/Non-Armored",  1.0,  false,  2,  "A",  "A-A-A",  "PS",  25.0,  new Integer[]{},  "","", false, false,0));
        infantryarmors.add(new InfantryArmor(8, "Clothing, Leather/Synthetic Hide", 1.0,  false,  2,  "A",  "A-A-A",  "PS",  100.0,  new Integer[]{},  "","", false, false,0));
        infantryarmors.add(new InfantryArmor(9, "Clothing, Light (e.g. Summer Wear/None)", 0.5,  false,  2,  "A",  "A-A-A",  "PS",  15.0,  new Integer[]{},  "","", false, false,0));
        // Rows 10 to 13, 25, 26 and 48 pass true for the vacuum flag; every other row passes
        // false.
        infantryarmors.add(new InfantryArmor(10, "Engineering Suit", 1.0, true, 2, "D", "D-D-D", "2350", 7500.0, new Integer[]{}, "","", false, true,0));
        infantryarmors.add(new InfantryArmor(11, "Environment Suit, Light", 1.0, true, 2, "C", "B-B-B", "2200", 200.0, new Integer[]{}, "","", false, true,0));
        infantryarmors.add(new InfantryArmor(12, "Environment Suit, Hostile", 2.0, true, 2, "D", "C-C-C", "2300", 10000.0, new Integer[]{}, "","", false, true,0));
        infantryarmors.add(new InfantryArmor(13, "Environment Suit, Marine", 2.0, false, 2, "D", "E-E-D", "2325", 15000.0, new Integer[]{}, "","", false, true,0));
        infantryarmors.add(new InfantryArmor(14, "Flak, Standard", 1.0, false, 2, "C", "A-A-A", "2200", 150.0, new Integer[]{}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(15, "Flak, Concealed", 1.0, false, 0, "D", "D-C-B", "2230", 225.0, new Integer[]{}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(16, "Heatsuit", 1.0, false, 2, "D", "C-C-C", "2355", 100.0, new Integer[]{}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(17, "MechWarrior Combat Suit", 1.0, false, 2, "E", "D-F-E", "2790", 20000.0, new Integer[]{}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(18, "MechWarrior Cooling Suit", 1.0, false, 2, "E", "D-F-E", "2500", 500.0, new Integer[]{}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(19, "MechWarrior Cooling Vest (Only)", 0.5, false, 2, "D", "C-C-C", "2460", 200.0, new Integer[]{}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(20, "Myomer, Suit", 2.0, true, 0, "E", "X-X-E", "3047", 5800.0, new Integer[]{}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(21, "Myomer, Vest", 2.0, false, 0, "E", "X-X-E", "3045", 1800.0, new Integer[]{}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(22, "Parka", 1.0, false, 2, "C", "A-A-A", "PS", 50.0, new Integer[]{}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(23, "Neo-Chainmail", 1.0, false, 0, "D", "X-X-C", "3065", 920.0, new Integer[]{}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(24, "Snowsuit", 1.0, true, 2, "C", "A-A-A", "PS", 70.0, new Integer[]{}, "",  "",false, false,0));
        infantryarmors.add(new InfantryArmor(25, "Spacesuit", 1.0, true, 2, "C", "B-B-B", "ES", 5000.0, new Integer[]{}, "", "",false, true,0));
        infantryarmors.add(new InfantryArmor(26, "Spacesuit, Combat", 1.0, true, 2, "C", "D-D-D", "2200", 7000.0, new Integer[]{}, "", "",false, true,0));
        //Faction IDs

        infantryarmors.add(new InfantryArmor(27, "Capellan Confederation", 1.0, false, 0, "C", "B-B-B", "3050", 450.0, new Integer[]{5}, "","", false, false,0));
        // Techbase 1 makes this row the only armor that getInfantryArmors(0) leaves out while
        // getInfantryArmors(1) includes it. Its affiliation list equals the list of the first
        // formation row.
        infantryarmors.add(new InfantryArmor(28, "Clan", 2.0, false, 1, "E", "X-E-E", "2900", 5560.0, new Integer[]{1, 2, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 24, 25, 26, 56, 80, 82, 85, 86, 39, 40}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(29, "ComStar", 2.0, false, 0, "F", "X-F-D", "2830", 4280.0, new Integer[]{18, 48}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(30, "Draconis Combine", 1.0, false, 0, "C", "B-B-B", "2625", 360.0, new Integer[]{27}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(31, "Federated Suns", 1.0, false, 0, "C", "B-B-B", "2330", 750.0, new Integer[]{29}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(32, "Federated Suns/Commonwealth (3030+)", 2.0, false, 0, "C", "X-D-B", "3030", 1040.0, new Integer[]{29, 84}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(33, "Federated Suns (3067+)", 2.0, true, 0, "D", "X-X-D", "3067", 2080.0, new Integer[]{29, 84}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(34, "Free Rasalhague Republic", 1.0, false, 0, "C", "X-X-B", "3040", 360.0, new Integer[]{28, 40}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(35, "Free Worlds League", 1.0, false, 0, "C", "B-B-B", "2290", 950.0, new Integer[]{30, 59, 67, 72, 74, 75, 76}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(36, "Free Worlds League (3035+)", 2.0, true, 0, "C", "X-E-B", "3035", 1830.0,   new Integer[]{30, 59, 67, 72, 74, 75, 76},"","", false, false,0));
        infantryarmors.add(new InfantryArmor(37, "Lyran Alliance/Commonwealth", 1.0, false, 0, "C", "B-B-B", "2425", 650.0, new Integer[]{32, 60}, "",  "",false, false,0));
        infantryarmors.add(new InfantryArmor(38, "Lyran Alliance (3060+)", 2.0, false, 0, "C", "X-D-B", "3060", 730.0, new Integer[]{32, 60}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(39, "Magistracy of Canopus", 1.0, false, 0, "C", "B-B-B", "2610", 400.0, new Integer[]{33}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(40, "Marian Hegemony", 2.0, false, 0, "C", "B-B-B", "3049", 1580.0, new Integer[]{35}, "", "",false, false,0));
        infantryarmors.add(new InfantryArmor(41, "Taurian Concordat/Calderon", 1.0, false, 0, "C", "B-B-B", "3047", 370.0, new Integer[]{47, 78}, "","", false, false,0));
        infantryarmors.add(new InfantryArmor(42, "Word of Blake", 2.0, false, 0, "F", "X-X-D", "3055", 4300.0, new Integer[]{48}, "","", false, false,0));
        // Techbase 2 puts this row in both tech bases' pick lists. Its affiliation list joins the
        // ids of several techbase-0 formation rows.
        infantryarmors.add(new InfantryArmor(43, "Other Periphery/Generic", 1.0, false, 2, "C", "B-B-B", "ES", 330.0, new Integer[]{31, 34, 49, 55, 87, 4, 41, 42, 43, 45, 46, 88, 57, 9, 33, 36, 38, 77}, "","", false, false,0));
        // calcBV2 searches the armor text for "DEST Infiltration" and adds 2 to the target
        // modifier when it finds it. This row also fills both string modifier slots.
        infantryarmors.add(new InfantryArmor(44, "DEST Infiltration Suit", 1.0, false, 0, "D", "X-E-E", "2840", 50000.0, new Integer[]{27}, "1/0/0/0/0", "1/1/2", false, false,0));
        // The last argument is 1, 2 or 3 only for the three Sneak Suit rows and is 0 everywhere
        // else. Ids 45 to 47 are also the values listed in every stealth type's enabled_to.
        infantryarmors.add(new InfantryArmor(45, "Sneak Suit (One system)", 1.0, false, 2, "D", "C-C-C", "2450", 7000.0, new Integer[]{}, "","", false, false,1));
        infantryarmors.add(new InfantryArmor(46, "Sneak Suit (Two systems)", 1.0, false, 2, "D", "D-D-D", "2460", 21000.0, new Integer[]{}, "","", false, false,2));
        infantryarmors.add(new InfantryArmor(47, "Sneak Suit (Three systems)", 1.0, false, 2, "D", "D-E-E", "2475", 28000.0, new Integer[]{}, "","", false, false,3));
        infantryarmors.add(new InfantryArmor(48, "Space Dock Repair Suit", 1.0, true, 2, "D", "B-B-B", "2200", 200.0, new Integer[]{}, "","", false, true,0));

        stealtharmortypes = new ArrayList<StealthArmorType>();
        // getStealthArmorTypes offers a type when its second argument is found in enabled_to, so
        // with the lists below only the values 45, 46 or 47 produce a non-empty result.
        stealtharmortypes.add(new StealthArmorType(1, "Camo", "+3/+2/+1/0/0", "0/0/0", "None", new Integer[]{45, 46, 47}));
        stealtharmortypes.add(new StealthArmorType(2, "IR", "0/0/0/0/0", "+1/+1/+2", "None", new Integer[]{45, 46, 47}));
        stealtharmortypes.add(new StealthArmorType(3, "ECM", "0/0/0/0/0", "0/0/0", "Invisible to Standard/Light Active Probes", new Integer[]{45, 46, 47}));

       //Specialized Infantry

        specializedinfantrys = new ArrayList<SpecializedInfantry>();
        // Arguments in order are id, name, max_squad, max_platoon, max_squads,
        // max_secondary_weapons, mp, mp_type, added tons per trooper, tech rating, availability,
        // enabled motive type ids, prohibited terrain, description, cost multiplier and
        // introduction.
        specializedinfantrys.add(new SpecializedInfantry(1, "Bridge-Building Engineers", 10, 20, 2, 0, -1, "", 0.1, "C", "A-B-A", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "",
                "These troops carry assembly parts and tools for their operation, and can raise 2 single-hex Light Bridges or 1 single-hex Medium Bridge per scenario by spending 6 full turns adjacent to a target hex and engaging in no other actions or taking damage while doing so. A Light Bridge built by these infantry receives a CF of 15, while a Medium Bridge receives a CF of 40 (double these values if the bridge is built over water). If a Bridge-Building unit suffers any damage during a turn when it is attempting to build a bridge, the building eff ort extends by 1 turn (regardless of how many times the unit is attacked). If a Bridge-Building unit is destroyed before completing its task, the bridge is destroyed as well.",5.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(2, "Demolition Engineers", 10, 20, 2, 0, -1, "", 0.1, "C", "A-B-A", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "",
                "These troops plant explosive charges on structures such as bridges and buildings. While setting charges, a Demolition Engineer platoon may not engage in any other movement or combat actions. The damage these charges infl ict (on the target structure only) is determined by multiplying the number of turns the platoon spends in the target hex setting them (to a maximum of 6 turns), times the number of damage points listed for an SRM infantry latoon of equivalent numbers (as of when the platoon ceases planting the charges). Once finished setting their charges (announced at the End Phase of the turn), the demolition platoon’s controlling player may announce, during any subsequent End Phase, that he is detonating the charges, infl icting the computed damage only against to the hex worth of the structure the platoon spent its turns rigging up. While the charges will not directly damage any other units in the same hex, any damage from the collapsing structure will (see pp. 176-177, TW).",5.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(3, "Firefighting Engineers", 10, 20, 2, 0, -1, "", 0.1, "C", "A-B-A", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "",
                "Firefighters carry portable fire suppression gear, ranging from simple compressed water hoses to fl ame-retardant foams, and may fire these at a single burning adjacent hex (or unit) in place of a weapon attack. The attack automatically hits, but then the controlling player must roll 2D6, subtracting 2 from the roll result if the fire was started by any type of Inferno munition or fuel-fed fl amers (such as Vehicular Flamers). On a result of 8+, the target fire is extinguished. (Reduce this target number by 1—to a minimum target modifier of 3—for every consecutive turn the firefighting infantry unit continues to battle a blaze in a single hex; if the platoon stops fighting a fire before it is extinguished, it must start over again. For each additional active platoon fighting the fire, the controlling player may make a sperate roll for each successful attack, or apply a -1 modifier for each additional active platoon to a single roll.",5.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(4, "Minesweeping Engineers", 10, 20, 2, 0, -1, "", 0.1, "C", "A-B-A", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "",
                "Minesweepers are specially trained troops adept at disabling mines without detonating them. When a minesweeper platoon enters a mined hex, they may elect to disable the mines in place of a weapon attack (at the controlling player’s discretion). When disabling mines, the platoon’s controlling player must make a 2D6 roll; if multiple types of minefields occupy the same hex, a roll must be made for each type of minefield. On a result of 9+, the minefield is cleared. On a result of 3 or less, the field detonates. On any other result, the minesweepers have failed and the minefield remains active. See Clearing Minefields for more information.",5.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(5, "Sensor Engineers", 10, 20, 2, 0, -1, "", 0.1, "C", "A-B-A", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "",
                "These troops carry Remote Sensors (see p. 375) and dispenser gear that can set up to 2 Remote Sensors per squad. Only a single Remote Sensor need be deployed per hex in a given turn, at a cost of 1 MP (though the platoon may make ranged attacks as normal). Once established, an infantrydeployed Remote Sensor functions per the Remote Sensor rules referenced above.",5.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(6, "Trench/Fieldworks Engineers", 10, 20, 2, 0, -1, "", 0.1, "C", "A-B-A", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "",
                "These engineers dig trenches and set up ad-hoc field works that can be used as handy cover for any infantry unit. A trench/fieldworks hex (called a fortified hex) may be established in any hex except for those containing water, pavement or buildings, and provides a +2 modifier to any attacks (except for fl amers and area-eff ect weapons) made against any infantry unit that subsequently “digs into” the fortified hex (see Digging In, p. 108). (Fortified hexes made of clear terrain are also not treated as clear when determining damage against infantry.) Creating trenches and fieldworks takes 3 full turns to complete, during which time the engineering unit may take no other action. As with Bridge-Building Engineers, damage to a unit during a turn in which it is attempting to fortify a hex in this fashion extends the eff ort by 1 turn (regardless of the number of attacks made against the unit). If a Trench/Fieldworks unit is destroyed before completing its task, the underlying terrain remains unchanged and provides no modifiers.",5.0, "PS"));
        // CalculateCost multiplies the cost multipliers of all chosen specializations together.
        // For example, Marines (3.0) with Paratroops (3.0) give a multiplier of 9.0.
        specializedinfantrys.add(new SpecializedInfantry(7, "Marines", 10, 30, 4, -1, -1, "", 0.0, "C", "A-A-A", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "",
                "Marines in the BattleTech universe are troops trained to fight equally well in zero-G combat and on the ground. During combat operations in vacuum or zero-gravity (see pp. 54–55), or boarding actions (see p. 199), Marine units suff er no combat penalties associated with vacuum and zero-G operations; instead, they function in such environments as though they were conventional foot infantry under correspondingly normal conditions.",3.0, "ES"));
        // Mountain Troops and Paratroops list only motive type 1, so getSpecializedInfantrys
        // offers them for no other motive type id.
        specializedinfantrys.add(new SpecializedInfantry(8, "Mountain Troops", 10, 20, 2, 1, 1, "Ground", 0.0, "B", "A-A-A", new Integer[]{1}, "Water (Any)",
                "These troops are adept at ground combat in high altitudes and are immune to the eff ects of thin atmospheres (but not vacuum; see p. 54). Their climbing gear also enables them to traverse 3 levels per hex, as opposed to the typical 1 level per hex for other ground infantry.",2.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(9, "Paratroops", 10, 30, 3, 1, 1, "Ground", 0.05, "B", "A-A-A", new Integer[]{1}, "Water (Any)",
                "Paratroops are specialized foot infantry trained and equipped to deploy into combat in parachutes or parafoils. In any atmospheric combat scenario (except for vacuum), paratroop infantry units may deploy via combat drops from any suitable aerospace unit operating within the atmosphere (but below the Space-Atmosphere Interface on the High-Altitude Map). When the troops land, however, the controlling player must roll 2D6 for each squad in a paratroop unit. On a result of 3 or less, the squad suff ers 1 casualty and scatters like a scattered battle armor unit. Dropping paratroop infantry may be attacked as other dropping units, with no additional infantry modifiers. Complete rules for Dropping Troops are covered in Strategic Operations.",3.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(10, "TAG Troops (2/squad)", -1, -1, -1, -1, -1, "", 0.0, "E", "F-X-E", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "Only function if assigned to a min. of 2 troopers per squad",
                "TAG Troops are specialists who replace a platoon’s ordinary support weapons troopers with TAG. TAG troops may conduct TAG “attacks” (see p. 142, TW), in addition to normal weapons attacks. TAG troops have a range of 9 hexes for the TAG, regardless of what other weapons the platoon is armed with (the TAG does not determine a platoon’s range).",3.0, "ES"));
        // CalculateCost looks for "Paramedic" in the name to switch on the paramedic surcharge, so
        // both Paramedics rows trigger it.
        specializedinfantrys.add(new SpecializedInfantry(11, "Paramedics (1/squad)", -1, -1, -1, -1, -1, "", 0.05, "B", "C-C-C", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "",
                "These are conventional infantry units with paramedic equipment and the combat medics to use it. Any infantry unit with Paramedics that moves adjacent to (or into) a hex where there are wounded individuals may tend up to 5 wounded individuals per paramedic in the infantry unit starting in the following turn. Paramedics may be combined with any conventional infantry unit type that can carry secondary weapons.",1.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(12, "Paramedics (2/squad)", -1, -1, -1, -1, -1, "", 0.05, "B", "C-C-C", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "",
                "These are conventional infantry units with paramedic equipment and the combat medics to use it. Any infantry unit with Paramedics that moves adjacent to (or into) a hex where there are wounded individuals may tend up to 5 wounded individuals per paramedic in the infantry unit starting in the following turn. Paramedics may be combined with any conventional infantry unit type that can carry secondary weapons.",1.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(13, "SCUBA (Standard)", 10, 30, 4, 0, 1, "Submarine", 0.05, "B", "B-C-B", new Integer[]{1, 9}, "Water (Depth 3+)",
                "SCUBA troops operate as normal foot infantry on land, but may enter and move through water at 1 MP per hex (or depth) as a submarine or UMU-equipped unit. SCUBA infantry can submerge as low as 2 depths in game play, and possess weapons modified to fire underwater. However, their primary and secondary weapons have only half their standard range when used underwater (round down), and they may not employ disposable weapons.",2.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(14, "SCUBA (Motorized)", 6, 12, 2, 1, 2, "Submarine", 0.1, "B", "B-C-B", new Integer[]{2}, "Water (Depth 3+)",
                "Similar to standard SCUBA infantry, these troops possess portable underwater propulsion gear in the form of either backpack aquatic “thrusters” or mini-sub “sleds” that can be quickly stowed when on land. As with Standard SCUBA infantry, these troops move at 1 MP per hex on land, but have 2 MP in water, and may—like their standard SCUBA counterparts—submerge as low as Depth 2. As with standard SCUBA units, primary and secondary weapons have only half their standard range when used underwater (round down), and they may not employ disposable weapons.",2.5, "PS"));
        // SCUBA (Mechanized) lists only motive type 3, and SCUBA (Motorized) above lists only type
        // 2.
        specializedinfantrys.add(new SpecializedInfantry(15, "SCUBA (Mechanized)", 5, 20, 4, 2, 3, "Submarine", 0.9, "C", "D-D-D", new Integer[]{3}, "Depth 0/non-water",
                "Mechanized SCUBA infantry operate using the rules governing submarine vehicles.",4.0, "PS"));
        specializedinfantrys.add(new SpecializedInfantry(16, "Minelayer Engineers", 10, 20, 2, 0, -1, "", 0.1, "C", "A-B-A", new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, "",
                "Reverse enginnered specialization from TRO3085. May not be legal as Tactical Operation don't have any Minelayer Engineers. Skills/Rules are unknown, stats are estimations.",5.0,
                "PS"));

        xcttroops = new ArrayList<XCTTroop>();
        // The "None" row is a real entry with id 0. getXCTTroops offers it like any other row
        // unless it has already been chosen.
        xcttroops.add(new XCTTroop(0, "None", "None", new Integer[]{12, 13}, new Integer[]{}));
        xcttroops.add(new XCTTroop(1, "Extreme Temperatures (Cold)", "Cold", new Integer[]{12, 13, 16, 24, 25, 26}, new Integer[]{}));
        xcttroops.add(new XCTTroop(2, "Extreme Temperatures (Hot)", "Hot", new Integer[]{12, 13, 18, 25, 26}, new Integer[]{}));
        xcttroops.add(new XCTTroop(3, "Hazardous Liquid Environment", "Hazardous", new Integer[]{10, 11, 12, 13}, new Integer[]{}));
        // The Vacuum and Trace rows pass 4 to 9 as forbidden motive type ids. Rows 0 to 3, 6 and 7
        // pass an empty array.
        xcttroops.add(new XCTTroop(4, "Vacuum", "Vacuum", new Integer[]{12, 13, 25, 26, 48},new Integer[] {4, 5, 6, 7, 8, 9}));
        xcttroops.add(new XCTTroop(5, "Trace Atmosphere", "Trace", new Integer[]{12, 13, 25, 26},new Integer[] {4, 5, 6, 7, 8, 9}));
        xcttroops.add(new XCTTroop(6, "Toxic Atmosphere", "Toxic", new Integer[]{12, 13, 25, 26},new Integer[]{}));
        xcttroops.add(new XCTTroop(7, "Tainted Atmosphere", "Tainted", new Integer[]{11, 12, 13, 25, 26},new Integer[]{}));

        //weapon special feature codes
        weapon_special_features = new HashMap<String,String>();
        // The keys are single capital letters, and lookups with get are case-sensitive.
        weapon_special_features.put("A","Anti-Aircraft Weapon:platoon can attack airborne aerospace units");
        weapon_special_features.put("B","Heavy Burst Weapon: +1D6 damage vs. conv.infantry");
        weapon_special_features.put("F","Flame-Based Weapon: may cause heat damage");
        weapon_special_features.put("N","Non-Penetrating Weapon: Affects only other conv.infantry");

        prosthetic_equipments=new ArrayList<Enhanced_Prosthetic_Equipment>();
        // Arguments are id, name, effect text, damage add-on per trooper, TN modifier, to-hit
        // modifier and BV add-on per trooper. calcBV2 reads the BV add-on.
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(1,"Laser","+0.11 max weapon damage per trooper",0.11,0,0,0.24));
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(2,"Ballistic","+0.01 max weapon damage per trooper",0.01,0,0,0.02));
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(3,"Needler","+0.04 max weapon damage per trooper",0.04,0,0,0.08));
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(4,"Shotgun","+0.05 max weapon damage per trooper",0.05,0,0,0.08));
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(5,"Sonic Stunner","+0.05 max weapon damage per trooper (only against conv. infantry)",0.05,0,0,0.1));
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(6,"Submachine Gun","+0.05 max weapon damage per trooper",0.05,0,0,0.10));
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(7,"Blade","+0.02 max weapon damage per trooper (only against conv.infantry)",0.02,0,2,0.02));
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(8,"Shocker","+0.04 max weapon damage per trooper* (only against conv.infantry)",0.04,0,2,0.04));
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(9,"Vibroblade","+0.14 max weapon damage per trooper",0.14,0,2,0.14));
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(10,"Rumal/Garrote","+0.14 max weapon damage per trooper* (only against conv.infantry)",0.14,0,2,0.14));
        // Rows 11 and 12 are the only ones with a non-zero TN modifier. calcBV2 checks these two
        // ids to multiply the anti-mech BV by 1.2.
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(11,"Grappler Line","–2 TN to anti-’Mech attacks",0.00,-2,0,0));
        prosthetic_equipments.add(new Enhanced_Prosthetic_Equipment(12,"Climbing Claws","–1 TN to anti-’Mech attacks; +0.02 max weapon damage per trooper* (only against conv.infantry)",0.02,-1,0,0.02));

    }

    /**
     * Returns the raw table text, which is either a number such as "-2" or "-". A position beyond
     * the 23 stored ones returns null.
     */
    public String getToHitModifier(int range, int rangemodifier_index)
    {
        return(infantry_range_modifiers.get(Integer.valueOf(range)).to_hit_modifiers.get(Integer.valueOf(rangemodifier_index)));
    }

    /**
     * Converts the table text to an int and subtracts one for each TO_HIT_BONUS_AUGS id among the
     * map keys. Worked example: range 3 at position 4 gives 2, and keys 9 and 10 bring it to 0.
     * The augmentation map must not be null.
     */
    public Integer getToHitModifierNum(int range, int rangemodifier_index, HashMap<Integer, Integer> augmentations)
    {
        String temp = infantry_range_modifiers.get(Integer.valueOf(range)).to_hit_modifiers.get(Integer.valueOf(rangemodifier_index));
        // -999 marks an out-of-range position. It is returned before any augmentation bonus is
        // applied, so callers can test for it directly.
        if(temp.equals("-")) return (-999);
        int reply = Integer.parseInt(temp);
        //augmentations
        for(Integer augid:augmentations.keySet())
        {
            if(Arrays.asList(TO_HIT_BONUS_AUGS).contains(augid))reply = reply -1;
        }
       return reply;

    }

    /**
     * Turns a slash-separated availability text into a year for one tech index, and returns 0 for
     * null text or an unmatched index. The text may have at most four parts, because values has
     * four slots. Example: "2300/2320" gives 2300 for index 0 or 2 and 2320 for index 1.
     */
    public static int getAvailable(String availability,int tech_index)
    {
        int reply =0;
        if(availability!=null) {
            String[] splitavail = availability.split("/");
            Integer[] values = {0,0,0,0};
            int arrayplace = 0;
            for(String s:splitavail)
            {
                // Any part containing "NA" or "ES" maps to 2100, and "PS" maps to 1950. The PS
                // test runs last, so it wins if a part contains more than one of these codes.
                int tempval=  s.contains("NA")?2100:0;
                tempval = s.contains("ES")?2100:tempval;
                tempval = s.contains("PS")?1950:tempval;

                if(tempval==0){
                // Removes every character except digits and dots before parsing. A part such as
                // "c. 2310" gives 2310, while "2300.5" fails parseInt and becomes 0.
                try {tempval = Integer.parseInt(s.replaceAll("[^\\d.]", "")); } catch (Exception e) {tempval=0;};
                }
                values[arrayplace]=tempval;
                arrayplace++;
            }
            if(tech_index==0||tech_index==2) {
                // Tech indexes 0 and 2 take the first part, and only when it is positive.
                if(values[0]>0)reply = values[0];
            }
            if(tech_index==1) {
                // Tech index 1 takes the second part. A single-part text such as "3050" therefore
                // gives 0 for index 1.
                if(values[1]>reply)reply = values[1];
            }
        }
        return reply;
    }

    /**
     * Returns whichever is later, the candidate or the year getAvailable derives from the
     * introduction text. Example: candidate 2300 with "3050" at index 0 gives 3050. CalculateCost
     * chains these calls so that current_intro becomes the latest date among the components.
     */
    public int CheckIntroDate(String introduction, int candidate,int tech_index)
    {
        int reply = candidate;
        int temp=0;
        temp = getAvailable(introduction,tech_index);
        if(temp>candidate)reply = temp;
        return reply;
    }

    /**
     * Takes the higher letter of the motive type and armor tech ratings, then lists every rating
     * from that letter up to F. X is always left out. Example: Jump ("D") with an "E" armor gives
     * [E, F], and a null armor leaves the motive letter alone.
     */
    public List<String> getTechRatings(InfantryMotiveType motivetype,InfantryArmor armor)
    {
        char rating_char = motivetype.tech_rating.charAt(0);
        if(armor!=null)
        {
            char armor_char = armor.tech_rating.charAt(0);
            if(armor_char>rating_char)rating_char=armor_char;
        }
        List<String> reply = new ArrayList<String>();
        for(String rating:ratingletters)
        {
            if(rating.charAt(0)>=rating_char&&!rating.equals("X"))reply.add(rating);
        }
        return reply;
    }

    /**
     * Uses month as an era selector from 1 to 3. It reads the motive type's availability letter at
     * index (month-1)*2 and returns that letter and every higher one, X included. Example:
     * Micro-Copter "D-E-D" with month 2 gives [E, F, X]. Other months throw
     * StringIndexOutOfBoundsException.
     */
    public List<String> getAvailRatings(InfantryMotiveType motivetype,int month)
    {
        char rating_char = motivetype.availability.charAt((month-1)*2);
        List<String> reply = new ArrayList<String>();
        for(String rating:ratingletters)
        {
            if(rating.charAt(0)>=rating_char)reply.add(rating);
        }
        return reply;
    }

    /**
     * Returns names in id order. With min_model 2 or less the three advanced rows are dropped,
     * leaving six names; higher values return all nine.
     */
    public List<String> getInfantryMotiveTypes(int min_model){
        List<String> reply = new ArrayList<String>();
        for(InfantryMotiveType motivetype:infantrymotivetypes)
        {
            if(!(motivetype.advanced&&min_model<=2))reply.add(motivetype.name);
        }
        return reply;
    }

    /**
     * Trims and lowercases the argument before comparing, so " foot " finds the Foot row. A null
     * name throws NullPointerException.
     */
    public InfantryMotiveType getInfantryMotiveType(String name)
    {
        InfantryMotiveType reply = null;
        name = name.trim().toLowerCase();
        for(InfantryMotiveType motivetype:infantrymotivetypes)
        {
            if(motivetype.name.toLowerCase().equals(name))reply = motivetype;
        }
        return reply;
    }

    public InfantryMotiveType getInfantryMotiveType(int id)
    {
        InfantryMotiveType reply = null;
        for(InfantryMotiveType motivetype:infantrymotivetypes)
        {
            if(motivetype.id==id)reply = motivetype;
        }
        return reply;
    }

    /**
     * Returns names only, in id order. Example: techbase 1 gives the techbase-1 Clan row plus
     * every techbase-2 row, and leaves out the rows marked 0.
     */
    public List<String> getInfantryArmors(int techbase_id){
        List<String> reply = new ArrayList<String>();
        for(InfantryArmor armor:infantryarmors)
        {
            if(armor.techbase==techbase_id||armor.techbase==2)reply.add(armor.name);
        }
        return reply;
    }

    /**
     * Copies the rows into a new list, so adding or removing entries does not touch the table. The
     * row objects themselves are shared.
     */
    public List<InfantryArmor> getAllInfantryArmors(){
        List<InfantryArmor> reply = new ArrayList<InfantryArmor>();
        for(InfantryArmor all_arms:infantryarmors)
        {
             reply.add(all_arms);
        }
        return reply;
    }


    public InfantryArmor getInfantryArmor(String name)
    {
        InfantryArmor reply=null;
        name = name.trim().toLowerCase();
        for(InfantryArmor armor:infantryarmors)
        {
            if(armor.name.toLowerCase().equals(name))reply = armor;
        }
        return reply;
    }

    public InfantryArmor getInfantryArmor(int id)
    {
        InfantryArmor reply=null;
        for(InfantryArmor armor:infantryarmors)
        {
            if(armor.id==id)reply = armor;
        }
        return reply;
    }

    /**
     * Returns creature type names in table order, which is also id order 1 to 11.
     */
    public List<String> getBeastMounts()
    {
        List<String> reply = new ArrayList<String>();
        for(BeastMount mount:beastmounts)
        {
            reply.add(mount.creature_type);
        }
        return reply;
    }

    /**
     * Compares against creature_type, such as "Horse", not against the size class.
     */
    public BeastMount getBeastMount(String name)
    {
        BeastMount reply = null;
        name = name.trim().toLowerCase();
        for(BeastMount mount:beastmounts)
        {
            if(mount.creature_type.toLowerCase().equals(name))reply = mount;
        }
        return reply;
    }

    public BeastMount getBeastMount(int id)
    {
        BeastMount reply = null;
        for(BeastMount mount:beastmounts)
        {
            if(mount.id==id)reply = mount;
        }
        return reply;
    }

    /**
     * Offers every specialization enabled for the motive type that has not been chosen yet. If a
     * chosen one is in MUTUALLY_EXCLUSIVE_IDS, the other members are held back. Example: Motorized
     * (2) with Paramedics (1/squad) chosen gives ids 1 to 7, 14 and 16.
     */
    public List<SpecializedInfantry> getSpecializedInfantrys(List<SpecializedInfantry> chosen_specializations,int motive_type_id)
    {
        List<SpecializedInfantry> reply = new ArrayList<SpecializedInfantry>();
        boolean doubleexclusive = false;
        for(SpecializedInfantry chosen:chosen_specializations)
        {
            if(Arrays.asList(MUTUALLY_EXCLUSIVE_IDS).contains(chosen.id)) doubleexclusive = true;
        }
        for(SpecializedInfantry spec:specializedinfantrys)
        {
            if(Arrays.asList(spec.enabled_motiveTypes).contains(motive_type_id)&&!chosen_specializations.contains(spec))
            {
                if(!Arrays.asList(MUTUALLY_EXCLUSIVE_IDS).contains(spec.id)||!doubleexclusive)reply.add(spec);
            }
        }
        return reply;
    }

    public SpecializedInfantry getSpecializedInfantry(String name)
    {
        SpecializedInfantry reply = null;
        name = name.trim().toLowerCase();
        for(SpecializedInfantry spec:specializedinfantrys)
        {
            if(spec.name.toLowerCase().equals(name))reply = spec;
        }
        return reply;
    }

    /**
     * Filters candidate augmentations by faction, by count limit, by extraneous-limb slots, by
     * tech base and by incompatibility. Each survivor is returned as a clone. The aug_count map
     * maps an augmentation id to how many are already chosen, and a missing key means none.
     */
    public List<Mechtech_Aug> getMechtech_Augs(List<Mechtech_Aug> mechtech_augs,List<Mechtech_Aug> chosen,HashMap<Integer,Integer> aug_count, int factionId,int tb_base)
    {
        List<Mechtech_Aug> reply = new ArrayList<Mechtech_Aug>();
        for(Mechtech_Aug aug:mechtech_augs)
        {
            boolean is_allowed = true;
            // A null or empty faction list means the augmentation is open to every faction.
            if(aug.available_faction_ids!=null&&aug.available_faction_ids.size()>0&&!aug.available_faction_ids.contains(factionId))is_allowed = false;
            // Blocks an augmentation whose chosen count has reached maxnumber. For example, with
            // maxnumber 1 and a count of 1 it is no longer offered.
            if(is_allowed&&aug_count.get(aug.id)!=null&&aug_count.get(aug.id)>=aug.maxnumber)is_allowed = false;
            //wings take up one of the extraneous limb slots
            if(is_allowed&&aug.id==PROSTHETIC_LIMB_EXTRANEOUS&&aug_count.get(aug.id)!=null&&(aug_count.get(PROSTHEITC_WINGS)!=null||aug_count.get(PROSTHEITC_WINGS_POWERED)!=null)&&aug_count.get(aug.id)>=aug.maxnumber-1)is_allowed = false;
            //tb2 has all
            if(is_allowed&&aug.techbase!=2&&aug.techbase!=tb_base)is_allowed = false;

            if(is_allowed)
            {
               // Any incompatible id that appears as a key of aug_count blocks the candidate,
               // whatever its count.
               for(Integer incomp_id:aug.incompatible_augs)
               {
                   if(aug_count.get(incomp_id)!=null)is_allowed = false;
               }
            }

            if(is_allowed) {
                try {
                    // Replacing aug_specs on the clone with a fresh empty list keeps the offered
                    // entry from sharing a spec list with the source row. The catch below leaves
                    // the augmentation out if clone throws.
                    reply.add(aug.clone());
                    reply.get(reply.size() - 1).aug_specs = new ArrayList<String>();
                }
                catch (Exception e){};
            }
        }
       return reply;
    }

    public SpecializedInfantry getSpecializedInfantry(int id)
    {
        SpecializedInfantry reply = null;
        for(SpecializedInfantry spec:specializedinfantrys)
        {
            if(spec.id==id)reply = spec;
        }
        return reply;
    }

    /**
     * Returns every hostile-environment row not already in the chosen list. Membership uses
     * identity, because XCTTroop does not override equals.
     */
    public List<XCTTroop> getXCTTroops(List<XCTTroop> xctTroops_chosen)
    {
        List<XCTTroop> reply = new ArrayList<XCTTroop>();
        for(XCTTroop xct:xcttroops)
        {
            if(!xctTroops_chosen.contains(xct))reply.add(xct);
        }
        return reply;
    }


    /**
     * Matches either the full name or the short code, so "cold" and "extreme temperatures (cold)"
     * both find row 1.
     */
    public XCTTroop getXCTTroop(String name)
    {
        XCTTroop reply = null;
        name = name.trim().toLowerCase();
        for(XCTTroop xct:xcttroops)
        {
            if(xct.name.toLowerCase().equals(name)||xct.code.toLowerCase().equals(name))
                reply =xct;
        }
        return reply;
    }

    public XCTTroop getXCTTroop(int id)
    {
        XCTTroop reply = null;
        for(XCTTroop xct:xcttroops)
        {
            if(xct.id==id)reply =xct;
        }
        return reply;
    }

    /**
     * Keeps a type when its enabled_to array contains the second argument and it has not already
     * been chosen. Membership uses identity here as well.
     */
    public List<StealthArmorType> getStealthArmorTypes(List<StealthArmorType> chosen_stealtharmortypes,int motive_type_id)
    {
        List<StealthArmorType> reply = new ArrayList<StealthArmorType>();
        for(StealthArmorType stealtharmortype:stealtharmortypes)
        {
            if(Arrays.asList(stealtharmortype.enabled_to).contains(motive_type_id)&&!chosen_stealtharmortypes.contains(stealtharmortype))
            {
               reply.add(stealtharmortype);
            }
        }
        return reply;
    }

    public StealthArmorType getStealthArmorType(String name)
    {
        StealthArmorType reply = null;
        name = name.trim().toLowerCase();
        for(StealthArmorType sth:stealtharmortypes)
        {
            if(sth.name.toLowerCase().equals(name))reply =sth;
        }
        return reply;
    }

    public StealthArmorType getStealthArmorType(int id)
    {
        StealthArmorType reply = null;
        for(StealthArmorType sth:stealtharmortypes)
        {
            if(sth.id==id)reply =sth;
        }
        return reply;
    }

    /**
     * Parses the text as an equipment id, so "3" gives the Needler row. Non-numeric or null text
     * is caught and gives null, which calcBV2 relies on to skip bad specs.
     */
    public Enhanced_Prosthetic_Equipment getProstheticEquipment(String id)
    {
        Enhanced_Prosthetic_Equipment reply = null;
        try{ int col_id = Integer.parseInt(id);
        reply = getProstheticEquipment(col_id);}catch (Exception e){};
        return reply;
    }

    public Enhanced_Prosthetic_Equipment getProstheticEquipment(int id)
    {
        Enhanced_Prosthetic_Equipment reply = null;
        for(Enhanced_Prosthetic_Equipment eqp:prosthetic_equipments)
        {
            if(eqp.id==id)reply = eqp;
        }
        return reply;
    }

    /**
     * Lists the prosthetic equipment that a limb augmentation may still take, based on the specs
     * already stored on the chosen augmentations. Ids other than the plain and improved limb
     * always get the full list.
     */
    public List<Enhanced_Prosthetic_Equipment> getEnhanced_Prosthetic_Equipments(List<Mechtech_Aug> chosen_Augs,int aug_id)
    {
       List<Enhanced_Prosthetic_Equipment> reply = new ArrayList<Enhanced_Prosthetic_Equipment>();
       boolean used_up = false;
        // Plain limb: the first spec of the last chosen plain limb that has specs fixes its single
        // item. The result is that one row, or empty if the id is unknown. A non-numeric spec
        // throws NumberFormatException.
        if(aug_id==PROSTHETIC_LIMB)
        {
            int aug_eq_id=-1;
            for(Mechtech_Aug augmentation:chosen_Augs)
            {
                if(augmentation.id==aug_id&&augmentation.aug_specs!=null&&augmentation.aug_specs.size()>0)aug_eq_id = Integer.parseInt(augmentation.aug_specs.get(0));
            }
            if(aug_eq_id>-1){
                Enhanced_Prosthetic_Equipment single = getProstheticEquipment(aug_eq_id);
                if(single!=null)reply.add(single);
                used_up = true;
            }


        }
        // Improved limb: counts how often each equipment id appears across the specs of every
        // chosen improved limb.
        if(aug_id==PROSTHETIC_LIMB_IMPROVED)
        {
            HashMap<Integer,Integer> limb_eq = new HashMap<Integer,Integer>();
            for(Mechtech_Aug augmentation:chosen_Augs)
            {
                if(augmentation.id==aug_id&&augmentation.aug_specs!=null&&augmentation.aug_specs.size()>0)
                {
                    for(String augsp:augmentation.aug_specs)
                    {
                        int temp_id = Integer.parseInt(augsp);
                        if(limb_eq.get(temp_id)==null)limb_eq.put(temp_id,1);
                        else
                            limb_eq.put(temp_id,limb_eq.get(temp_id)+1);
                    }
                }
            }
            // An item used once can be picked again, and any unused item is offered while fewer
            // than two distinct ids are in use. Examples: specs [1] offer all 12, [1,3] offer only
            // 1 and 3, and [1,1] offer every item except 1.
            if(limb_eq.size()>0)
            {
                for(Enhanced_Prosthetic_Equipment eq:prosthetic_equipments)
                {
                    if(limb_eq.get(eq.id)==null&&limb_eq.size()<2)reply.add(eq);
                    if(limb_eq.get(eq.id)!=null&&limb_eq.get(eq.id)<2)reply.add(eq);
                }
                return reply;
            }
        }
        // This also covers an improved limb with no specs yet, because that branch returns only
        // when limb_eq has entries.
        if(!used_up)
        {
           reply.addAll(prosthetic_equipments);
        }
        return reply;
    }

    /**
     * Returns {troopers per squad, squads per platoon} from the first row that matches the tech
     * base (2 matches any row) and the affiliation (-1 matches any row). If no row matches, it
     * returns the default {7, 4}.
     */
    public Integer[] getFormation(int techbase_id,int affiliation,int optional)
    {
        Integer[] reply ={7,4};
        for(InfantryFormation formation:infantryformations)
        {
            if((techbase_id==2||techbase_id==formation.techbase)&&(affiliation==-1||Arrays.asList(formation.affiliation_ids).contains(affiliation)))
            {
                // optional picks position 1 to 9. Example: techbase 0, affiliation 18 and optional
                // 1 reach the {18, 48} row and give {6, 6}. A position outside 1 to 9 stores null.
                reply[0] = formation.trooper_per_squad.get(optional);
                reply[1] = formation.squad_per_platoon.get(optional);
                return reply;
            }
        }
        return reply;
    }

    /**
     * Prefixes every name with a comma and then drops the first character. ["Marines",
     * "Paratroops"] gives "Marines,Paratroops", and an empty list gives "".
     */
    public String getSpecializationString(List<SpecializedInfantry> specializations)
    {
        String reply = "";
        for(SpecializedInfantry spec:specializations)
        {
            reply = reply+","+spec.name;
        }
        reply = reply.length()>1?reply.substring(1):reply;
        return reply;
    }

    /**
     * Joins troop names the same way, so an empty list gives "".
     */
    public String getXCTString(List<XCTTroop> xctTroops)
    {
        String reply = "";
        for(XCTTroop troop:xctTroops)
        {
            reply = reply+","+troop.name;
        }
        reply = reply.length()>1?reply.substring(1):reply;
        return reply;
    }

    /**
     * Joins the augmentation display names with commas, with no trailing separator.
     */
    public String getAugmentationString(List<Mechtech_Aug> augmentations)
    {
        String reply = "";
        for(Mechtech_Aug aug:augmentations)
        {
            reply = reply+","+aug.augmentation;
        }
        reply = reply.length()>1?reply.substring(1):reply;
        return reply;
    }

    /**
     * Joins augmentation ids as text, for example "6,24". Duplicate augmentations repeat their id.
     */
    public String getAugmentation_ids(List<Mechtech_Aug> augmentations)
    {
        String reply = "";
        for(Mechtech_Aug aug:augmentations)
        {
            reply = reply+","+Integer.toString(aug.id);
        }
        reply = reply.length()>1?reply.substring(1):reply;
        return reply;
    }

    /**
     * Returns "All" when the augmentation has no faction restriction. Otherwise it joins the names
     * of the factions whose ids are listed, skips ids with no matching faction, and returns "" if
     * none match.
     */
    public String getAugmentationFactions(List<Faction> factions,List<Integer> aug_factions)
    {
        String reply = "";
        if(aug_factions==null||aug_factions.size()==0)reply = "All";
        else
        {
            for(Integer aug_fact_id:aug_factions)
            {
                for(Faction faction:factions)
                {
                    if(faction.id==aug_fact_id)reply = reply+","+faction.factionname;
                }
            }
            reply = reply.length()>2?reply.substring(1):reply;
        }

        return reply;
    }

    /**
     * Joins stealth type names with commas, so [Camo, IR] gives "Camo,IR".
     */
    public String getStealthArmorString(List<StealthArmorType> stealtharmortypes)
    {
        String reply = "";
        for(StealthArmorType sth:stealtharmortypes)
        {
            reply = reply+","+sth.name;
        }
        reply = reply.length()>1?reply.substring(1):reply;
        return reply;
    }


    /**
     * Builds a complete HTML page describing the unit, taking every value from the getters of
     * InfantryDetail. Values are inserted as they are, without escaping.
     */
    public String GenerateTextOutput(InfantryDetail infantry){
        String platoonstring = infantry.get_platoon_type();
        String sourcestring = infantry.get_source();
        String output ="<!DOCTYPE html><html><body><br/><b>" +infantry.get_name() +
                " " + infantry.get_varnt() + "</b>";
        output += "<br/><i>" + platoonstring + "</i>";
        // The same address, built from MFCommon.DISPLAY_WEB_INFANTRY_UID plus the unit uid, serves
        // as both the link target and the visible link text.
        output += "<br/><br/>Original: <a href=\"" + MFCommon.DISPLAY_WEB_INFANTRY_UID + infantry.get_uid() + "\">" + MFCommon.DISPLAY_WEB_INFANTRY_UID + infantry.get_uid() + "</a>";
        output += "<br/><br/>Source: " + sourcestring;
        output += "<br/>Type/Model:<b>" + infantry.get_name() + " " + infantry.get_varnt() + "</b>";
        output += "<br/>Tech: " + infantry.get_tech();
        output += "<br/><br/>Transport Weight: " + infantry.get_mass() + " tons";
        output += "<br/><br/>Walking Movement: " + infantry.get_walking();
        output += "<br/>Jumping Movement: " + infantry.get_jumping();
        output += "<br/><br/>Platoon Size (Squad/Platoon): " + Integer.toString(infantry.get_troopers())+
                " (" + Integer.toString(infantry.get_squad_size()) + "/" + Integer.toString(infantry.get_platoon_size()) + ")";
        output += "<br/>Armor Type: " + infantry.get_armor();
        output += "<br/>Armor Divisor: " + infantry.get_damage_divisor();
        output += "<br/>Armament:";
        output += "<br/>Primary Weapon: " + infantry.get_weapon1();
        output += "<br/>Secondary Weapon: " + infantry.get_weapon2();
        output += "<br/><br/>";
        // The overview section is added only when the overview text is longer than five
        // characters. That text is passed through MFCommon.fromHtml before it is inserted.
        if(infantry.get_overview().length()>5) {
            output+= "<br/><br/><b>==Overview:==</b>";
            output+= "<br/><p style=\"text-align:justify;\">"+MFCommon.fromHtml(infantry.get_overview()).toString() +"</p>";
        }
        output += "<br/><br/>Notes: " + infantry.get_notes();
        output += "<br/><b><br/>Calculated Factors</b>";
        // The cost line is written only when the cost is positive. The %1$,.0f pattern rounds to
        // whole units and adds grouping separators for the default locale, so 1234567.4 prints as
        // "1,234,567" in English.
        if(infantry.get_cost()>0)output += "<br/>" + padRight("Total Cost:", 19) + String.format("%1$,.0f", infantry.get_cost()) + " C-Bill";
        String bv1 = Integer.toString(infantry.get_bv());
        String bv2 = Integer.toString(infantry.get_bv2());
        output += "<br/>" + padRight("Battle Value (BV1):", 19) + bv1;

        output += "<br/>" + padRight("Battle Value (BV2):", 19) + bv2;
        output+= "</body></html>";
        return(output);
     }


    /**
     * Computes BV2 as defensive BV plus speed-scaled offensive BV, then multiplies by a unit type
     * factor and rounds. Alongside the number it builds an HTML trace of each term. The inherited
     * factor tables and mechtech_wpn_hash must hold entries for every value looked up below.
     */
    public BVResult calcBV2(DatabaseHandler db,InfantryDetail infantryDetail) {
        // db is passed to SetBVConstants only while the inherited armor_type_modifier is null.
        // Once that field is set, later calls skip this step.
        if (armor_type_modifier == null) {SetBVConstants(db);}

        String resultText = "<br/><h3>BATTLE VALUE 2 CALCULATION FOR " + infantryDetail._name +" "+ infantryDetail._varnt+"</h3>"; resultText += "<br/><hr/>";


        double bv2 = 0;

        // CALCULATE DEFENSIVE FACTORS
        double damage_divisor = (infantryDetail.get_damage_divisor()!=null? Double.parseDouble(infantryDetail.get_damage_divisor()):1.0);
        // Worked example: 28 troopers with divisor "2" give 1.5 × 2 × 28 = 84. A null divisor
        // counts as 1.0, and non-numeric text throws NumberFormatException.
        bv2 = 1.5 * damage_divisor * (double) infantryDetail.get_troopers();
        resultText += "<br/>Troopers (" + Integer.toString(infantryDetail.get_troopers()) + ") x Damage divisor (" + infantryDetail.get_damage_divisor() + ") x 1.5 = " + dc.format(bv2);

        // Only augmentations with defensive == 1 and a positive bv add to the defensive BV, each
        // at troopers × bv; for example, 28 × 0.5 adds 14.
        for (Mechtech_Aug aug : infantryDetail.augs) {
            if (aug.bv > 0 && aug.defensive == 1) {
                bv2 += (double) infantryDetail.get_troopers() * aug.bv;
                resultText += "<br/>Augmentation " + aug.augmentation + " : " + Integer.toString(infantryDetail.get_troopers()) + " x " + dc.format(aug.bv);
            }
        }
        // Get Target modifier based on movement

        int walking_move = getHighestMoveofOptions(infantryDetail.getWalking_hexes(),false);

        resultText += "<br/>Highest ground move:" + Integer.toString(walking_move);

        // The walking modifier is the baseline. A jump is tried next and gets one point more than
        // its own movement modifier.
        int target_modifier = GetDefenseforMovement(walking_move);

        int jumping_move = getHighestMoveofOptions(infantryDetail.getJumping_hexes(),false);

        if(jumping_move>0) {
            resultText += "<br/>Highest jump:" + Integer.toString(jumping_move);
            int jump_target = GetDefenseforMovement(jumping_move)+1;

            // The jump value replaces the walking one when it is equal or larger. For example, a
            // walk worth 1 and a jump worth 1 end at 2.
            if (jump_target >= target_modifier) {
                target_modifier = jump_target;
            }
        }
        //camo armor implant raises the modifier to at least 3
        if(infantryDetail.aug_count.get(MYOMER_IMPLANT_CAMO_ARMOR)!=null&&target_modifier<3)target_modifier=3;

        resultText += "<br/>At full move/jump of "+walking_move + "/" + jumping_move+" target modifier:" + target_modifier;
        // stealth armor and mount size modifiers
        if (infantryDetail.get_armor().contains("Stealth")||infantryDetail.get_armor().contains("DEST Infiltration")) {
            target_modifier += 2;
            resultText += "<br/>" + infantryDetail.get_armor() + ": +0.2 modifier";
        }
        if (infantryDetail.get_armor().contains("Sneak")) {
            if (infantryDetail.get_armor().contains("Camo")) {
                target_modifier += 2;
                resultText += "<br/>Sneak,Camo : +0.2 modifier";
            }
            if (infantryDetail.get_armor().contains("IR")) {
                target_modifier += 2;
                resultText += "<br/>Sneak,IR : +0.2 modifier";
            }
            if (infantryDetail.get_armor().contains("ECM")) {
                target_modifier += 1;
                resultText += "<br/>Sneak,ECM: +0.1 modifier";
            }
        }
        // Mount size lowers the target modifier: a Very Large mount by 1 and a Monstrous mount by
        // 2. The mount text is searched for these size words.
        if (infantryDetail.getBeast_mount().contains("Very Large")) {
            target_modifier += -1;
            resultText += "<br/>Beast Mounted Infantry on very large mount: -0.1";
        }
        if (infantryDetail.getBeast_mount().contains("Monstrous")) {
            target_modifier += -2;
            resultText += "<br/>Beast Mounted Infantry on monstrous mount: -0.2";
        }
        // The final target modifier is used as the lookup key into defensive_factor. That table
        // has to hold an entry for every value the adjustments above can produce.
        double aeroMod = defensive_factor.get(target_modifier);
        bv2 = bv2 * aeroMod;
        resultText += "<br/>Defensive factor:" + aeroMod;
        resultText += "<br/><b>Total Defensive BV:" + bv2 + "</b>";

        //OFFENSIVE FACTOR

        resultText += "<br/><br/>Offensive BV Calculation";
        double weapon_bv = 0.0;
        double support_wpn1_bv = 0.0;

        int mechtech_id = infantryDetail.get_mechtech_wpn_id();
        // Each weapon class adds count × weapon BV from mechtech_wpn_hash. For example, 25 primary
        // weapons at 0.2 add 5.0. An id that passes the positive check must exist in
        // mechtech_wpn_hash.
        if (mechtech_id > 0 && infantryDetail.get_weapon1_count() > 0) {
            support_wpn1_bv = 1 * infantryDetail.get_weapon1_count() * 1.0 * mechtech_wpn_hash.get(mechtech_id).get_bv();
            resultText += "<br/>Individual weapons: " + mechtech_wpn_hash.get(mechtech_id).get_wpn_hmpname()
                    + " " + dc.format(mechtech_wpn_hash.get(mechtech_id).get_bv()) + " x " + Integer.toString(infantryDetail.get_weapon1_count()) + " = " + dc.format(support_wpn1_bv);
            weapon_bv += support_wpn1_bv;
        }

        double support_wpn2_bv = 0.0;
        mechtech_id = infantryDetail.get_mechtech_wpn_id_support();
        if (mechtech_id > 0 && infantryDetail.get_weapon2_count() > 0) {
            support_wpn2_bv = 1 * infantryDetail.get_weapon2_count() * 1.0 * mechtech_wpn_hash.get(mechtech_id).get_bv();
            resultText += "<br/>Support weapons: " + mechtech_wpn_hash.get(mechtech_id).get_wpn_hmpname()
                    + " " + dc.format(mechtech_wpn_hash.get(mechtech_id).get_bv()) + " x " + Integer.toString(infantryDetail.get_weapon2_count()) + " = " + dc.format(support_wpn2_bv);

            weapon_bv += support_wpn2_bv;
        }
        // field guns
        double field_gun_bv = 0.0;
        mechtech_id = infantryDetail.getField_gun_mechtech_wpn_id();
        if (mechtech_id > 0 && infantryDetail.getField_gun_count() > 0) {
            field_gun_bv = 1 * infantryDetail.getField_gun_count() * 1.0 * mechtech_wpn_hash.get(mechtech_id).get_bv();
            resultText += "<br/>Field Guns: " + mechtech_wpn_hash.get(mechtech_id).get_wpn_hmpname()
                    + " " + dc.format(mechtech_wpn_hash.get(mechtech_id).get_bv()) + " x " + Integer.toString(infantryDetail.getField_gun_count()) + " = " + dc.format(field_gun_bv);
            weapon_bv += field_gun_bv;
            // Ammo BV is pro rata: loaded shots / shots per lot × ammo BV, so 20 shots of a
            // 10-shot lot with ammo BV 5 give 10. A gun with a get_ammo() of 0 adds no ammo BV.
            double ammo_bv = (mechtech_wpn_hash.get(mechtech_id).get_ammo() > 0) ? (double)(infantryDetail.getField_gun_ammo())/mechtech_wpn_hash.get(mechtech_id).get_ammo()*mechtech_wpn_hash.get(mechtech_id).get_ammo_bv() : 0;
            resultText += "<br/>Field Guns Ammo: " + dc.format(mechtech_wpn_hash.get(mechtech_id).get_ammo_bv())
                    + " x " + Integer.toString(infantryDetail.getField_gun_ammo()) + " = " + dc.format(ammo_bv);
            weapon_bv += ammo_bv;

        }

        double disposable_weapon_bv = 0.0;
        mechtech_id = infantryDetail.getDisposable_weapon_mechtech_wpn_id();
        // Disposable weapons count at 0.2 of their BV, so 4 of them at BV 10 add 8.
        if (mechtech_id > 0 && infantryDetail.getDisposable_weapon_count() > 0) {
            disposable_weapon_bv = 0.2 * infantryDetail.getDisposable_weapon_count() * 1.0 * mechtech_wpn_hash.get(mechtech_id).get_bv();
            resultText += "<br/>Disposable Weapons: 0.2 x " + mechtech_wpn_hash.get(mechtech_id).get_wpn_hmpname()
                    + " " + dc.format(mechtech_wpn_hash.get(mechtech_id).get_bv()) + " x " + Integer.toString(infantryDetail.getDisposable_weapon_count()) + " = " + dc.format(disposable_weapon_bv);

            weapon_bv += disposable_weapon_bv;
        }
        double augs_bv = 0.0;
        boolean has_improved_comactive = false;
        for (Mechtech_Aug aug : infantryDetail.augs) {
            // Only non-defensive augmentations with a positive bv are counted here. The defensive
            // ones were already added in the defensive section.
            if (aug.bv > 0 && aug.defensive == 0) {
                double aug_bv = (double) infantryDetail.get_troopers() * aug.bv;

                resultText += "<br/>Augmentation " + aug.augmentation + " : " + Integer.toString(infantryDetail.get_troopers()) + " x " + dc.format(aug.bv) + " = " + dc.format(aug_bv);
                augs_bv += aug_bv;
            }
            // Each spec is an equipment id held as a string; unknown or non-numeric ones are
            // skipped.
            if(aug.id==PROSTHETIC_LIMB||aug.id==PROSTHETIC_LIMB_IMPROVED||aug.id==PROSTHETIC_LIMB_EXTRANEOUS) {
                for(String spec_aug:aug.aug_specs) {
                    Enhanced_Prosthetic_Equipment enh = getProstheticEquipment(spec_aug);
                    if(enh!=null) {
                        // Worked example: a Laser (0.24) on an extraneous limb for 28 troopers
                        // adds 0.24 × 28 × 2 = 13.44. The same item on a plain limb adds 6.72.
                        double aug_bv = enh.bv_addon*(double)infantryDetail.get_troopers()*(aug.id==PROSTHETIC_LIMB_EXTRANEOUS?2.0:1.0);
                        augs_bv+= aug_bv;
                        resultText += "<br/>Augmentation " + aug.augmentation +" with " + enh.name + ": " + Integer.toString(infantryDetail.get_troopers()) + " x " + dc.format(enh.bv_addon) + (aug.id==PROSTHETIC_LIMB_EXTRANEOUS?" x 2":"") + " = " + dc.format(aug_bv);
                        // Equipment 11 or 12 on any limb sets the flag that raises the anti-mech
                        // term by 20 percent.
                        if(enh.id==11||enh.id==12)has_improved_comactive=true;
                    }
                }
            }

        }
        weapon_bv += augs_bv;
        // Anti-mech capability adds the primary and support weapon BV a second time. For example,
        // 5 + 3 adds 8, or 9.6 when the flag above is set.
        if (infantryDetail.get_swarmattack() == 1) {
            resultText += "<br/>Anti Mech Attack Capability: +" + dc.format(support_wpn2_bv+support_wpn1_bv) + (has_improved_comactive?" x 1.2 (augmentation)":"");
            weapon_bv += (support_wpn1_bv + support_wpn2_bv)*(has_improved_comactive?1.2:1.0);
        }

        resultText += "<br/>Total Weapon BV:" + dc.format(weapon_bv);

        double generalweapon_modifier_rating = weapon_bv;
        double offensive_bv = 0 + generalweapon_modifier_rating;

        // The speed factor uses the faster of the walking and jumping moves.
        int best_speed_motive = walking_move > jumping_move ? walking_move : jumping_move;

        //speed factor
        double aeroSpeed;
        // Moves up to 25 come from the speed_factor table. Above 25 the formula (1 + (move - 5) /
        // 10)^1.2 is used, so a move of 30 gives 3.5^1.2, about 4.50; the 10.0 keeps the division
        // in floating point.
        if (best_speed_motive <= 25)
            aeroSpeed = speed_factor.get(best_speed_motive);
        else
            aeroSpeed = (Math.pow(1 + (((best_speed_motive - 5) / 10.0)), (1.2)));

        resultText += "<br/>Move:" + Integer.toString(best_speed_motive) + " / sFactor:" + dc.format(aeroSpeed);

        offensive_bv = offensive_bv * aeroSpeed;
        resultText += "<br/><b>Total Offensive BV:" + dc.format(offensive_bv) + "</b>";

        //Calculate base battlevalue

        bv2 = offensive_bv + bv2;
        resultText += "<br/><b>Total Defensive + Offensive BV:" + dc.format(bv2) + "</b>";

        //type modifier
        double type_modif = 1.0;
        // The unit type factor is keyed by the lowercased motive type name and falls back to 1.0
        // when there is no entry.
        if (infantry_factor.get(infantryDetail.getMotive_type().toLowerCase()) != null)
            type_modif = infantry_factor.get(infantryDetail.getMotive_type().toLowerCase());

        resultText += " <br/>Base unit type modifier: " + dc.format(type_modif);
        for (SpecializedInfantry spec : infantryDetail.specializedInfantry) {
            // Spaces are removed before matching, and each key found anywhere inside the name adds
            // its value. A single specialization can therefore add several keys, and any
            // specialization without a matching key adds nothing.
            String specname = spec.name.toLowerCase().replace(" ", "");
            for (String key : spec_inf_factor.keySet()) {
                if (specname.contains(key)) {
                    type_modif += spec_inf_factor.get(key);
                    resultText += "<br/>+ Specialized Infantry Type Modifier : " + dc.format(spec_inf_factor.get(key)) + " (" + spec.name + ")";
                }
            }
        }
        // Hostile-environment training adds 0.1 once, however many troops are listed.
        if (infantryDetail.xctTroop.size()>0) {
            type_modif += 0.1;
            resultText += "<br/>+ Created as XCT Troops : +0.1";
        }
        resultText += "<br/>Total unit type modifier: x " + dc.format(type_modif);

        // Math.round rounds half up. For example, 190.4 × 1.1 = 209.44 gives 209, which is
        // returned as an int with 0 as the third value.
        double finalbv = Math.round(bv2 * type_modif);
        resultText += "<br/><br/><b>Total BV2 : " + finalbv + "</b>";
        resultText += "<br/>";
         return(new BVResult(resultText, (int)finalbv,0));
    }


    /**
     * Returns count × unit price. A count below 1 is treated as 1. Any parse or formula failure
     * returns 0.
     */
    public static double GetInfantryWeaponCost(InfantryDetail infantryDetail, Mechtech_wpn weapon, int count) {
        double reply = 0.0;
        if (count<1) count=1;
        // A price containing "x" or "÷" is treated as a formula and handed to CalcValue together
        // with the unit's mass and the weapon's tonnage.
        if (weapon._eq_cost.contains("x") || weapon._eq_cost.contains("÷")) {
            try {
                double temp = CalcValue(weapon._eq_cost, infantryDetail.get_mass(), weapon.mass_in_tons, 0.0, 0, 0.0, 0);
                reply = (double) count * temp;
            } catch (Exception ex) {return (reply);}
        } else {
            try {
                // A fixed price has its commas and every other non-digit, non-dot character
                // removed, so "1,250 (each)" becomes 1250 and three of them cost 3750.
                double temp = Double.parseDouble(weapon._eq_cost.replace(",", "").replaceAll("[^\\d.]", ""));
                reply = (double) count * temp;
            } catch (Exception ex) {return (reply);}
        }
        return (reply);
    }


    /**
     * Charges pro rata per lot: shots / _ammo × lot price. For example, 20 shots from a 10-shot
     * lot priced "300" cost 600. An unparseable price counts as 0.
     */
    public static double GetInfantryWeaponAmmoCost(InfantryDetail infantryDetail, int shots, Mechtech_wpn weapon) {
        double ammo_cost = 0.0;
        try {
            ammo_cost = Double.parseDouble(weapon._ammo_cost.replace(",", "").replaceAll("[^\\d.]", ""));
        } catch (Exception ex) {}
    // The division is done in floating point, so an _ammo of 0 gives Infinity or NaN instead of
    // throwing.
    return (((double)shots/ weapon._ammo) * ammo_cost);
    }

    /**
     * Adds the mount, armor, weapon, augmentation and base trooper costs, then applies motive
     * type, specialization, hostile-environment and anti-mech multipliers, plus a paramedic
     * surcharge. At the same time it tracks a suggested rating and the latest introduction date.
     */
    public CostResult CalculateCost(InfantryDetail infantryDetail,Context c)
    {
        String detailstring = "<h3>Cost Calculation for " + infantryDetail.get_name() +" "+ infantryDetail.get_varnt() + "</h3>";
        detailstring += "<br/>";


        double wepcost = 0.0;
        double augscost = 0.0;
        // The four multipliers start at 1.0 and stay neutral unless a matching feature is present.
        double specialization_cost = 1.0;
        double xct_cost = 1.0;
        double swarm_cost = 1.0;
        double cost = 0.0;
        boolean paramedic = false;
        // The rating is seeded with the motive type's "letter/availability" text. Each armor,
        // specialization, weapon and augmentation is then passed to ModifyRating in turn.
        Equipment_Rating rating = new Equipment_Rating(infantryDetail.getInfantryMotiveType().tech_rating + "/" + infantryDetail.getInfantryMotiveType().availability);
        int current_intro = 0;
        // getAvailable("0") gives 0, so current_intro starts at 0 and each later CheckIntroDate
        // call can only raise it.
        current_intro = CheckIntroDate(Integer.toString(0), current_intro,infantryDetail.techbase_base);

        double unit_type_mod = infantryDetail.getInfantryMotiveType().cost_multi;
        detailstring+="<br/><b>Motive Type: </b>" + infantryDetail.getInfantryMotiveType().name + ", cost multiplier: x" + dc.format(infantryDetail.getInfantryMotiveType().cost_multi) + " (Rating: " + rating.getFullRating() + ")";
        if(infantryDetail.getInfantryMotiveType().id ==9) { //beast mounted
            double beast_cost= infantryDetail.get_mass()*5000.0;
            cost+=beast_cost;
            if(infantryDetail.getBeastMount()!=null)
                detailstring+="<br/><b>Beast Mount: </b>" + infantryDetail.getBeastMount().creature_type + ", cost: +" + dc.format(beast_cost);
        }

        // Armor is charged per trooper only when the unit is marked as armored and an armor row is
        // set. For example, 28 troopers × 450 add 12600.
        if(infantryDetail.isArmored_infantry()&&infantryDetail.getInfantryArmor()!=null)
        {
            double armorcost = infantryDetail._troopers * infantryDetail.getInfantryArmor().cost;
            rating.ModifyRating(infantryDetail.getInfantryArmor().tech_rating+"/"+infantryDetail.getInfantryArmor().availability);
            current_intro = CheckIntroDate(infantryDetail.getInfantryArmor().introduction,current_intro,infantryDetail.techbase_base);
            cost += armorcost;
            detailstring+="<br/><b>Infantry Armor: </b>" + infantryDetail.getInfantryArmor().name + ", cost: +" + dc.format(armorcost) + " (Intro: " + infantryDetail.getInfantryArmor().introduction + " | Rating: " + infantryDetail.getInfantryArmor().tech_rating+"/"+infantryDetail.getInfantryArmor().availability + ")";
        }

        if (infantryDetail.specializedInfantry != null) {
            for (SpecializedInfantry specializedInfantry : infantryDetail.getSpecializedInfantry()) {
                // Specialization multipliers multiply together rather than add, so two multipliers
                // of 3.0 give 9.0.
                specialization_cost = specialization_cost *specializedInfantry.costmulti;
                rating.ModifyRating(specializedInfantry.tech_rating+"/"+specializedInfantry.availability);
                current_intro = CheckIntroDate(specializedInfantry.introduction, current_intro,infantryDetail.techbase_base);
                detailstring +="<br/><b>Specialization: </b>" + specializedInfantry.name + ", cost multiplier: x" + dc.format(specializedInfantry.costmulti) + " (Intro: " + specializedInfantry.introduction + " | Rating: " + specializedInfantry.tech_rating + "/" + specializedInfantry.availability + ")";
                if(specializedInfantry.name.contains("Paramedic"))
                {
                    paramedic = true;
                }

            }
        }
        if (infantryDetail.xctTroop != null) {
            for (XCTTroop troop : infantryDetail.getXctTroop()) {
                // Each hostile-environment troop multiplies cost by 1.5, so two troops give 2.25.
                xct_cost = xct_cost *1.5;
                detailstring+="<br/><b>XCT Troop: </b>" + troop.name + ", cost multiplier: x1.5";
            }
        }

        if(infantryDetail._swarmattack==1) {
            swarm_cost = 5.0;
            detailstring+="<br/><b>Anti-Mech Training and Equipment: </b> Yes, cost multiplier x" + dc.format(5.0);
        }
        detailstring+="<br/><b>WEAPONS: </b>";
        //weapon
        if (infantryDetail.wpn_weapon1 != null) {
                rating.ModifyRating(infantryDetail.wpn_weapon1._tech_rating);
                // Weapon introduction dates are resolved with the weapon's own _usedby as the tech
                // index, while armor, specializations and augmentations use the unit's
                // techbase_base.
                current_intro = CheckIntroDate(infantryDetail.wpn_weapon1._latest_intro,current_intro,infantryDetail.wpn_weapon1._usedby);
                wepcost+= GetInfantryWeaponCost(infantryDetail,infantryDetail.wpn_weapon1,infantryDetail._weapon1_count);
                detailstring+="<br/><b>" + Integer.toString(infantryDetail._weapon1_count) + " x " + infantryDetail.wpn_weapon1._wpn_name +
                        "</b>   cost: " + dc.format(GetInfantryWeaponCost(infantryDetail,infantryDetail.wpn_weapon1,infantryDetail._weapon1_count)) + " [" + infantryDetail.wpn_weapon1._eq_cost + " each] (Intro: " + infantryDetail.wpn_weapon1._latest_intro + " | Rating: " + infantryDetail.wpn_weapon1._tech_rating + ")";
        }
        if (infantryDetail.wpn_weapon2 != null) {
           rating.ModifyRating(infantryDetail.wpn_weapon2._tech_rating);
           current_intro = CheckIntroDate(infantryDetail.wpn_weapon2._latest_intro,current_intro,infantryDetail.wpn_weapon2._usedby);
            wepcost+= GetInfantryWeaponCost(infantryDetail,infantryDetail.wpn_weapon2,infantryDetail._weapon2_count);
           detailstring+="<br/><b>" + Integer.toString(infantryDetail._weapon2_count) + " x " + infantryDetail.wpn_weapon2._wpn_name +
                   "</b>   cost: " + dc.format(GetInfantryWeaponCost(infantryDetail,infantryDetail.wpn_weapon2,infantryDetail._weapon2_count)) + " [" + infantryDetail.wpn_weapon2._eq_cost + " each] (Intro: " + infantryDetail.wpn_weapon2._latest_intro + " | Rating: " + infantryDetail.wpn_weapon2._tech_rating + ")";
        }
        if (infantryDetail.wpn_disposable_weapon != null) {
            rating.ModifyRating(infantryDetail.wpn_disposable_weapon._tech_rating);
            current_intro = CheckIntroDate(infantryDetail.wpn_disposable_weapon._latest_intro,current_intro,infantryDetail.wpn_disposable_weapon._usedby);
            wepcost+= GetInfantryWeaponCost(infantryDetail,infantryDetail.wpn_disposable_weapon,infantryDetail.disposable_weapon_count);
            detailstring+="<br/><b>Disposable weapons : " + Integer.toString(infantryDetail.disposable_weapon_count) + " x " + infantryDetail.wpn_disposable_weapon._wpn_name +
                    "</b>   cost: " + dc.format(GetInfantryWeaponCost(infantryDetail,infantryDetail.wpn_disposable_weapon,infantryDetail.disposable_weapon_count)) + " [" + infantryDetail.wpn_disposable_weapon._eq_cost + " each]  (Intro: " + infantryDetail.wpn_disposable_weapon._latest_intro + " | Rating: " + infantryDetail.wpn_disposable_weapon._tech_rating + ")";
        }
        if (infantryDetail.wpn_field_gun != null) {
            rating.ModifyRating(infantryDetail.wpn_field_gun._tech_rating);
            current_intro = CheckIntroDate(infantryDetail.wpn_field_gun._latest_intro,current_intro,infantryDetail.wpn_field_gun._usedby);
            wepcost+= GetInfantryWeaponCost(infantryDetail,infantryDetail.wpn_field_gun,infantryDetail.field_gun_count);
            detailstring+="<br/><b>Field Guns : " + Integer.toString(infantryDetail.field_gun_count) + " x " + infantryDetail.wpn_field_gun._wpn_name +
                    "</b>   cost: " + dc.format(GetInfantryWeaponCost(infantryDetail,infantryDetail.wpn_field_gun,infantryDetail.field_gun_count)) + " [" + (infantryDetail.wpn_field_gun._eq_cost!=null?infantryDetail.wpn_field_gun._eq_cost:"NA") + " each]  (Intro: " + infantryDetail.wpn_field_gun._latest_intro + " | Rating: " + infantryDetail.wpn_field_gun._tech_rating + ")";
        }

        // Augmentations add their rating and introduction date, then their cost. Most are charged
        // once per trooper; the fractional implants use the smaller counts below.
        for (Mechtech_Aug aug : infantryDetail.augs) {
            rating.ModifyRating(aug.tech_rating);
            current_intro = CheckIntroDate(aug.latest_intro,current_intro,infantryDetail.techbase_base);
            if(Arrays.asList(FRACTIONAL_IMPLANTS).contains(aug.id))
            {
                int cost_multi = infantryDetail.get_troopers();
                // Comm implants are charged per started group of four troopers, so 28 troopers pay
                // for 7 and 30 troopers pay for 8.
                if(aug.id == CYBER_COMM_IMPLANT||aug.id == CYBER_BOOSTED_COMM_IMPLANT)cost_multi=(int)Math.ceil((double)infantryDetail.get_troopers()/4.0);
                if(aug.id == CYBER_TCP_IMPLANT )cost_multi = 1;
                augscost += (double)cost_multi *aug.cost;
            }
            else
                augscost += (double) infantryDetail.get_troopers() *aug.cost;
            detailstring+="<br/><b>" + aug.augmentation + " : </b>   cost: " +  dc.format(aug.cost)+ " (Intro: " + aug.latest_intro + " | Rating: " + aug.tech_rating + ")";
        }


        // Base trooper cost grows with the square root of total weapon cost. For example, 10000 in
        // weapons gives 2000 × 100 = 200000.
        double trooper_cost = 2000.0*Math.sqrt(wepcost);
        detailstring+="<br/><br/><b>Base Trooper Cost [2000 x SQRT(weapon cost)]: </b>"+dc.format(trooper_cost);

        cost = cost + wepcost + augscost + trooper_cost;
        detailstring+="<br/><br/><i>Raw cost: <i/>" + dc.format(cost);

        // The multipliers are applied to the whole raw sum, which includes the mount, armor,
        // weapons and augmentations.
        cost = cost * unit_type_mod * specialization_cost * xct_cost * swarm_cost;
        detailstring+="<br/><br/><b>Cost with multipliers: </b>" + dc.format(cost);
        if(paramedic)
        {
            // The surcharge is 0.375 of the multiplied cost for each paramedic. For example,
            // 200000 with 4 paramedics adds 300000.
            double paramedic_cost = cost*0.375*(double)infantryDetail.paramedics;
            cost = cost + paramedic_cost;
            detailstring+="<br/><b>Paramedics cost: </b> +" + dc.format(paramedic_cost);
        }

        // Cost is rounded to a whole amount before it is formatted with the default locale's
        // NumberFormat and returned.
        cost = Math.round(cost);

        detailstring+="<br/><br/><b>Total Cost:</b>" + NumberFormat.getNumberInstance().format(cost);
        detailstring += "<br/>Suggested Rating, minimum introduction date :" + rating.getFullRating() + " ," + Integer.toString(current_intro);
        return(new CostResult(detailstring, cost, rating.tech_level, rating.getAvailability_rating(), Integer.toString(current_intro)));
    }

    /**
     * Returns exactly the BVResult that calcBV2 produces for the same arguments.
     */
    public BVResult calcBV1(DatabaseHandler db, InfantryDetail detail) {
        return(calcBV2(db,detail));
    }


    /**
     * Returns the later of the two numeric dates: (3050, 3060) gives 3060 and (3070, 3060) gives
     * 3070.
     */
    public int CheckNumIntroDate(int introduction, int candidate)
    {
        int reply = introduction;

        if(introduction<=candidate)reply = candidate;

        return reply;
    }

    /**
     * Converts the detail into content values with DatabaseHandler and passes them, along with an
     * empty map, to MFCommon.GetGeneralizedJSONExport.
     */
    public static JSONObject GetJSONExport(InfantryDetail detail)
    {
        return(MFCommon.GetGeneralizedJSONExport(DatabaseHandler.ConvertInfantryDetailToContentValues(detail),new HashMap<>()));
    }
 /**
  * Immutable armor row. The affiliation_ids array is stored by reference, so changes made to the
  * array passed in remain visible through the row.
  */
 public class InfantryArmor implements Serializable{
     private static final long serialVersionUID = 1L;
     final int id;
     final String name;
     final double damage_divisor;
     final  boolean encumbering;
     final int techbase;
     final String tech_rating;
     final String availability;
     final String introduction;
     /**
      * Per-trooper price. CalculateCost multiplies it by the trooper count when the unit is
      * armored.
      */
     final double cost;
     final  Integer[] affiliation_ids;
     final String camo_to_hit_modifier;
     final String ir_to_hit_modifier;
     final boolean ecm_effect;
     final boolean vacuum;
     /**
      * Set to 1, 2 or 3 on the Sneak Suit rows and 0 on every other row.
      */
     final int enabled_camo_systyems;

     public InfantryArmor(int id, String name, double damage_divisor, boolean encumbering, int techbase, String tech_rating, String availability, String introduction, double cost, Integer[] affiliation_ids, String camo_to_hit_modifier, String ir_to_hit_modifier, boolean ecm_effect, boolean vacuum, int enabled_camo_systyems)
     {
         this.id = id;
         this.name = name;
         this.damage_divisor = damage_divisor;
         this.encumbering = encumbering;
         this.techbase = techbase;
         this.tech_rating = tech_rating;
         this. availability=availability;
         this.introduction = introduction;
         this.cost = cost;
         this.affiliation_ids = affiliation_ids;
         this.camo_to_hit_modifier = camo_to_hit_modifier;
         this.ir_to_hit_modifier = ir_to_hit_modifier;
         this.ecm_effect = ecm_effect;
         this.vacuum = vacuum;
         this.enabled_camo_systyems = enabled_camo_systyems;
     }
 }

    /**
     * Immutable motive type row. Its tech_rating and availability are read character by character
     * by the rating methods.
     */
    public class InfantryMotiveType implements Serializable {
        private static final long serialVersionUID = 1L;
        final int id;
        final String name;
        final int max_squad_size;
        final int max_platoon_size;
        final int mp;
        final String mp_type;
        final double weight_per_trooper;
        final int maximum_breakdown_level;
        final String prohibited_terrain;
        /**
         * When true, getInfantryMotiveTypes hides the row for min_model 2 or less.
         */
        final boolean advanced;
        final boolean anti_mech;
        /**
         * Multiplier applied to the whole raw cost in CalculateCost.
         */
        final double cost_multi;
        /**
         * A single letter, read with charAt(0) by getTechRatings.
         */
        final String tech_rating;
        /**
         * A "X-X-X" text read at indexes 0, 2 and 4 by getAvailRatings.
         */
        final String availability;

        public InfantryMotiveType(int id, String name, int max_squad, int max_platoon, int mp, String mp_type, double weight_per_trooper, int maximum_breakdown_level, String prohibited_terrain,boolean advanced, boolean anti_mech, double cost_multi, String tech_rating, String availability) {
            this.id = id;
            this.name = name;
            this.max_squad_size = max_squad;
            this.max_platoon_size = max_platoon;
            this.mp = mp;
            this.mp_type = mp_type;
            this.weight_per_trooper = weight_per_trooper;
            this.maximum_breakdown_level = maximum_breakdown_level;
            this.prohibited_terrain = prohibited_terrain;
            this.advanced = advanced;
            this.anti_mech = anti_mech;
            this.cost_multi = cost_multi;
            this.tech_rating = tech_rating;
            this.availability = availability;

        }
    }


    /**
     * One row of the range table. Its comma list is split once into a position-to-text map so that
     * lookups need no further parsing.
     */
    public class InfantryRangeModifier implements Serializable{
        private static final long serialVersionUID = 1L;
        String to_hit_by_range;
        HashMap<Integer, String> to_hit_modifiers;

        public InfantryRangeModifier(String to_hit_by_range) {
            this.to_hit_by_range = to_hit_by_range;
            this.to_hit_modifiers = new HashMap<Integer, String>();

            // String.split keeps the "-" entries, and positions start at 0. A 23-part string
            // therefore fills keys 0 to 22.
            String[] mods = to_hit_by_range.split(",");
            int index = 0;
            for (String modifier : mods) {
                to_hit_modifiers.put(index, modifier);
                index++;
            }
        }
    }

    /**
     * Immutable beast mount row. bonus_damage, attacker_to_hit and the rules texts are kept as
     * display strings, not as numbers.
     */
    public class BeastMount implements Serializable{
        private static final long serialVersionUID = 1L;
        final int id;
        final String creature_type;
        final String creature_size;
        final double weight;
        final int mp;
        final String mp_type;
        final String bonus_damage;
        final double damage_divisor;
        final String terrain_restrictions;
        final int troops_per_creature;
        final int creates_per_platoon;
        final String attacker_to_hit;
        final String addition_rules;
        /**
         * Specialization ids the mount needs; the Orca and Hipposaur rows list SCUBA_STANDARD_ID.
         */
        final Integer[] needed_specialization;

        public BeastMount(int id, String creature_type, String creature_size, double weight, int mp, String mp_type, String bonus_damage,double damage_divisor, String terrain_restrictions, int troops_per_creature, int creates_per_platoon, String attacker_to_hit, String addition_rules, Integer[] needed_specialization){
            this.id = id;
            this.creature_type = creature_type;
            this.creature_size = creature_size;
            this.weight = weight;
            this.mp = mp;
            this.mp_type = mp_type;
            this.bonus_damage = bonus_damage;
            this.damage_divisor = damage_divisor;
            this.terrain_restrictions = terrain_restrictions;
            this.troops_per_creature = troops_per_creature;
            this.creates_per_platoon = creates_per_platoon;
            this.attacker_to_hit = attacker_to_hit;
            this.addition_rules = addition_rules;
            this.needed_specialization = needed_specialization;
        }
    }

    /**
     * Immutable specialization row. getSpecializedInfantrys, CalculateCost and calcBV2 read
     * enabled_motiveTypes, costmulti, the rating fields and name.
     */
    public class SpecializedInfantry implements Serializable{
        private static final long serialVersionUID = 1L;
        final int id;
        final String name;
        final int max_squad;
        final int max_platoon;
        final int max_squads;
        final int max_secondary_weapons;
        final int mp;
        final String mp_type;
        final double added_tons_per_trooper;
        final String tech_rating;
        final String availability;
        final String prohibited_terrain;
        /**
         * getSpecializedInfantrys offers the row only for the motive type ids in this array.
         */
        final Integer[] enabled_motiveTypes;
        final String desc;
        /**
         * Multiplied into the specialization multiplier of CalculateCost.
         */
        final double costmulti;
        /**
         * Introduction text passed to CheckIntroDate, and it may be "PS" or "ES" instead of a
         * year.
         */
        final String introduction;

        public SpecializedInfantry(int id, String name, int max_squad, int max_platoon, int max_squads,
                            int max_secondary_weapons, int mp, String mp_type, double added_tons_per_trooper,
                            String tech_rating, String availability, Integer[] enabled_motiveTypes, String prohibited_terrain,String desc,double costmulti,String introduction)
        {
            this.id = id;
            this.name = name;
            this.max_squad = max_squad;
            this.max_platoon = max_platoon;
            this.max_squads = max_squads;
            this.max_secondary_weapons = max_secondary_weapons;
            this.mp = mp;
            this.mp_type = mp_type;
            this.added_tons_per_trooper = added_tons_per_trooper;
            this.tech_rating = tech_rating;
            this.availability = availability;
            this.prohibited_terrain = prohibited_terrain;
            this.enabled_motiveTypes = enabled_motiveTypes;
            this.desc = desc;
            this.costmulti=costmulti;
            this.introduction= introduction;
        }
    }

    /**
     * Immutable hostile-environment row. getXCTTroop(String) matches both name and code.
     */
    public class XCTTroop implements Serializable{
        private static final long serialVersionUID = 1L;
        final int id;
        final String name;
        /**
         * Short alias such as "Cold" or "Vacuum". Name lookups accept it in place of the full
         * name.
         */
        final String code;
        final Integer[] needed_equipment;
        final Integer[] forbidden_motive_types;

        public XCTTroop(int id,String name, String code, Integer[] needed_equipment, Integer[] forbidden_motive_types)
        {
            this.id = id;
            this.name = name;
            this.code = code;
            this.needed_equipment = needed_equipment;
            this.forbidden_motive_types = forbidden_motive_types;
        }
    }

    /**
     * Immutable stealth system row. The camo and IR modifiers are kept as slash-separated display
     * text.
     */
    public class StealthArmorType implements Serializable{
        private static final long serialVersionUID = 1L;
        final int id;
        final String name;
        final String camo_to_hit_modifier;
        final String ir_to_hit_modifier;
        final String ecm_effect;
        /**
         * getStealthArmorTypes tests its second argument against this array.
         */
        final Integer[] enabled_to;

        public StealthArmorType(int id, String name, String camo_to_hit_modifier, String ir_to_hit_modifier, String ecm_effect, Integer[] enabled_to)
        {
            this.id = id;
            this.name = name;
            this.camo_to_hit_modifier = camo_to_hit_modifier;
            this.ir_to_hit_modifier = ir_to_hit_modifier;
            this.ecm_effect = ecm_effect;
            this.enabled_to = enabled_to;
        }


    }

    /**
     * Immutable prosthetic equipment row. It is referenced by id from the aug_specs strings of
     * limb augmentations.
     */
    public class Enhanced_Prosthetic_Equipment implements Serializable{
        private static final long serialVersionUID = 1L;
        final int id;
        final String name;
        final String effect;
        final double damage_addon;
        final int tn_modifier;
        final int to_hit_modifier;
        /**
         * BV added per trooper in calcBV2, doubled when the item sits on an extraneous limb.
         */
        final double bv_addon;

        public Enhanced_Prosthetic_Equipment(int id, String name, String effect, double damage_addon, int tn_modifier, int to_hit_modifier,double bv_addon)
        {
            this.id = id;
            this.name = name;
            this.effect = effect;
            this.damage_addon = damage_addon;
            this.tn_modifier = tn_modifier;
            this.to_hit_modifier =to_hit_modifier;
            this.bv_addon = bv_addon;
        }
    }

    /**
     * One formation row. Its "troopers/squads" strings are parsed once into two maps keyed by
     * position.
     */
    public class InfantryFormation implements Serializable{
        private static final long serialVersionUID = 1L;
        final int techbase;
        final Integer[] affiliation_ids;
        final String[] force_sizes;
        final HashMap<Integer,Integer> trooper_per_squad;
        final HashMap<Integer,Integer> squad_per_platoon;

        /**
         * Stores each "a/b" string under its position, counting from 1. For example, "7/3" at
         * position 3 puts 7 into trooper_per_squad and 3 into squad_per_platoon. A string without
         * "/" or with non-numeric parts makes the constructor throw.
         */
        public InfantryFormation(int techbase,Integer[] affiliation_ids,String[] force_sizes)
        {
            this.techbase = techbase;
            this.affiliation_ids = affiliation_ids;
            this.force_sizes = force_sizes;
            trooper_per_squad = new HashMap<Integer,Integer>();
            squad_per_platoon = new HashMap<Integer,Integer>();
            int place= 1;
            for(String forcesize:force_sizes)
            {
                String[] splitforcesize =forcesize.split("/");
                trooper_per_squad.put(place,Integer.parseInt(splitforcesize[0]));
                squad_per_platoon.put(place,Integer.parseInt(splitforcesize[1]));
                place++;
            }

        }
    }

    /**
     * The only static nested class here, so its instances carry no reference to an InfantryCommon.
     * Its public fields can be changed after construction.
     */
    public static class InfantryDamage implements Serializable{
        private static final long serialVersionUID = 1L;
        public int minrange;
        public int maxrange;
        public int damage;

        public InfantryDamage(int minrange, int maxrange, int damage)
        {
            this.minrange = minrange;
            this.maxrange = maxrange;
            this.damage =damage;
        }
    }

    }

/*
 * Holds one infantry unit record and derives its rules values from the stored fields.
 * CalcCalculatedFields resolves the motive type, armor, specializations, XCT troops, beast mount
 * and stealth systems through an InfantryCommon lookup object, then parses movement, tech era and
 * ratings. CalculateWeaponSpecs turns the resolved weapons and augmentation counts into per-squad
 * secondary weapon limits, weapon counts and weapon tonnage. CalculateFactors adds trooper weight
 * to that tonnage to get mass, and also builds the platoon type text and the default notes. The
 * loadtime flag keeps notes read from storage during construction, and
 * GenerateFinalDamages_from_maximum_weapon_damage_field parses comma separated damage and to-hit
 * strings into InfantryDamage lists.
 */
package hu.cylevik.mfportable;

import hu.cylevik.mfportable.InfantryCommon.BeastMount;
import hu.cylevik.mfportable.InfantryCommon.Enhanced_Prosthetic_Equipment;
import hu.cylevik.mfportable.InfantryCommon.InfantryArmor;
import hu.cylevik.mfportable.InfantryCommon.InfantryDamage;
import hu.cylevik.mfportable.InfantryCommon.InfantryFormation;
import hu.cylevik.mfportable.InfantryCommon.InfantryMotiveType;
import hu.cylevik.mfportable.InfantryCommon.SpecializedInfantry;
import hu.cylevik.mfportable.InfantryCommon.StealthArmorType;
import hu.cylevik.mfportable.InfantryCommon.XCTTroop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * No field is transient, so every field is part of the serialized form, including the lookup
 * object ic and the resolved weapon objects.
 */
public class InfantryDetail extends UnitDetail implements Serializable{

    private static final long serialVersionUID = 1L;
    boolean fractionalaccounting; //do we have fractional accounting?
    int num_walking; //number of hexes walking
    int num_jumping; //number of hexes jumping
    String walking_hexes; //string of walking hexes with possible extra data removed
    String jumping_hexes; //string of jumping hexes with possible extra data removed
    /**
     * Copied from the resolved motive type in GetInfantryParams; the platoon limit below comes
     * from the same source.
     */
    int max_squad_size;
    int max_platoon_size;
    int max_troopers;
    /**
     * Parsed again from _equipment_rating on every CalcCalculatedFields run, while
     * suggested_rating is created once from the same text and then kept.
     */
    Equipment_Rating equipment_rating;
    Equipment_Rating suggested_rating;
    boolean melee_primary; //indicates that the primary weapon is melee
    boolean ecm_effect; //indicates that the unit is invisible to detection systems (ECM effect)
    int suggested_squad_size;
    int suggested_platoon_size;
    /**
     * Trooper weight plus any beast mount weight, before weapons; CalculateFactors adds
     * weapon_tons to it and rounds the sum into _mass.
     */
    double movement_tons;
    //a helper flag describing whether loadtime is ongoing
    boolean loadtime=false;
    /**
     * ClearCalculatedFields resets this and the flag below to empty and false at the start of each
     * CalcCalculatedFields run.
     */
    String encumberance_cause;
    boolean encumbered;

    //Infantry new fields
    int max_weapon1; //the max amount of primary weapons (if any, ignoring + usual retrictions)
    int max_weapon2; //the max amount of secondary weapons (if any, ignoring + usual restrictions)
    int weapon2_per_squad; //the actual amount of secondary weapons per squad
    int max_weapon2_per_squad; //secondary weapons available per squad
    int max_disposable_weapon; //the max amount of disposable weapons
    int max_field_gun; //the max amount of field guns
    int maxweaponlimit; //this variable is used to keep track if there is a weapon limit due to implants or motive or other reasons
    int one_platoon_troopers; //holds the correct amount of troopers for a sub platoon (like for oversized platoons)
    int sub_platoons; //the number of subplatoons for oversized platoons
    boolean oversized; //oversized platoons have more than 30 troopers.
    boolean field_guns; //does this unit have field guns at all
    boolean disposable_weapons; //does this unit have disposable weapons at all
    boolean specialized_infantry; //does this unit have specialized infantry (like mountain) at all
    boolean armored_infantry; //does this unit have infantry armor at all
    boolean xct_troops; //does this unit have xct troops at all
    boolean beast_mounted_infantry; //does this unit belong to the beast mounted category
    double weapon_tons; //the total tonnage of all weapons on the platoon
    /**
     * Year taken from the text after the slash in _tech, so "Inner Sphere / 3025" gives 3025; text
     * that cannot be parsed gives 3145.
     */
    int tech_era;
    /**
     * Set from tech_era only while it is still zero, so a later recalculation keeps the first
     * value or one given through the setter.
     */
    int available_from;
    int mul_faction_id;
    int techbase_armor;
    int techbase_base;
    int techbase_motivetype;
    int affiliation_id; //id of the first faction matching the affiliation

    int implantcrewbonus; //the crew bonus for heavy weapon operation due to implant or whatever
    double specializedinfantry_tons; //extra weight of specialized infantry
    double swarmattack_tons; //weight of the swarm attack equipment
    int paramedics; //paramedics per squad, they carry no secondary weapons
    int tag_troops; //tag troops per squad, they carry no secondary weapons
    List<SpecializedInfantry> specializedInfantry; //Not nullable. Not having something as a specialized infantry is simply zero.
    InfantryMotiveType infantryMotiveType;
    InfantryArmor infantryArmor; //Nullable
    List<XCTTroop> xctTroop;//we may have multiple extra xct troop flags
    BeastMount beastMount; //only valid when using beast mount motive type
    int beast_mount_number;
    List<StealthArmorType> stealth_systems; //the stealth systems fitted to this unit
    InfantryFormation infantryFormation; //the formation the unit belongs to
    //new loadtime fields
    int _uid;
    String _affiliation;
    double _mass;
    int _weapon1_count;
    String _weapon1; //This is the dereferenced stored equipment.
    int _bv;
    int _bv2;
    String _bvtext;
    String _walking;
    String _jumping;
    int _troopers;
    int _platoon_size;
    int _squad_size;
    String _damage_divisor;
    /**
     * A separate number that only setDamage_divisor assigns; it is never parsed from the
     * _damage_divisor text above.
     */
    double damage_divisor;
    String _to_hit_modifier;
    int _mechtech_wpn_id;
    int _weapon2_count;
    String _weapon2;
    int _mechtech_wpn_id_support;
    String _armor;
    String _maximum_weapon_damage;
    double _cost;
    int _swarmattack;
    int _modifier;
    String _platoon_type; //version with the configured types
    String _equipment_rating;
    //the default notes are updated whenever CalculateFactors() runs outside of loadtime
    String _default_notes;

    //new detailed common fields
    String beast_mount;
    String beast_mount_extra;
    String disposable_weapon; // similar to other weapons, this is the dereferenized entity
    int disposable_weapon_mechtech_wpn_id;
    String field_gun; //similar to other weapons, this is the dereferenized entity
    int field_gun_mechtech_wpn_id;
    String motive_type;
    String specialization; //the specializations are entered as comma separated values. They will be translated into a list as the object is created
    String xct; //xct troops to be fitted to the unit as a comma separated text
    String infantry_armor;
    int infantry_armor_id; //the armor ID when armor is not just a string but an ID
    int utype;
    String aux1;//Auxiliary string storage #1.
    String aux2;//Auxiliary string storage #2. Used for the comma separated stealth system IDs
    /**
     * AutoCalcSubPlatoons also stores its computed size here, so later CalculateWeaponSpecs runs
     * reuse that size instead of computing it again.
     */
    int aux3;//Auxiliary integer storage #1. Used for: * max limit for number of troopers in a sub platoon of an oversized platoon (0 = none)
    /**
     * CalculateWeaponSpecs overwrites this with sub_platoons on every run.
     */
    int aux4;//Auxiliary integer storage #2. Used for: *the number of subplatoons in an oversized unit.
    double aux5;//Auxiliary double storage #1.
    int field_gun_count;
    int disposable_weapon_count;
    int field_gun_ammo; //additional ammo for field guns
    String disposable_weapon_damage; // a string storing the disposable weapon damage to interface with the field.
    String disposable_weapon_to_hit_modifiers; // a string storing the weapon to hit modifiers to interface with the field.
    String augmentations; // a string collating the chosen augs to interface with the field.
    String mechtech_aug_ids; // a string collating the IDs of the chosen augs to interface with the field.
    /**
     * Resolved augmentation objects; both constructors start it empty, and setAugs replaces it and
     * recounts aug_count.
     */
    List<Mechtech_Aug> augs;
    /**
     * Created empty by both constructors and otherwise only exposed through its getter and setter;
     * the default notes read each Mechtech_Aug's own aug_specs instead.
     */
    HashMap<Integer, Integer> aug_specs;
    HashMap<Integer, Integer> aug_count; //this is created based on augs. It is a dictionary of mechtech_aug id - aug count
    /**
     * Null means the unit has no such weapon, and every calculation that uses these checks for
     * null first; setWpnFields supplies all four after construction.
     */
    Mechtech_wpn wpn_weapon1;
    Mechtech_wpn wpn_weapon2;
    Mechtech_wpn wpn_disposable_weapon;
    Mechtech_wpn wpn_field_gun;
    //READ notes fields
    String zero_hex_damage;
    //common functions
    InfantryCommon ic;
    /**
     * Maps a feature key to an on or off flag; only keys that are switched on and known to
     * ic.weapon_special_features reach the default notes.
     */
    HashMap<String, Boolean> primary_special_features;
    HashMap<String, Boolean> disposable_special_features;
    List<InfantryDamage> final_primary_damage; //filled based on damages and ranges for read purpose.
    List<InfantryDamage> final_primary_ranges; //filled based on ranges for read purpose.
    List<InfantryDamage> final_zero_hex_damage; //filled based on the hex damages for read purpose
    List<InfantryDamage> final_disposable_damage; //filled based on ranges for read purpose.
    List<InfantryDamage> final_disposable_ranges; //filled based on ranges for read purpose.
    Integer[] camo_mods; //if all zero, then there is no camo mods. integer array of 5
    Integer[] ir_mods; //if all zero, then there is no IR mods. integer array of 3

    /**
     * Builds a unit from stored column values and copies them first because every calculation
     * reads them. The weapon objects start null, so the CalculateWeaponSpecs call here finds no
     * weapons. It only resets the limits, sets the disposable and swarm values and fixes the sub
     * platoon split until setWpnFields supplies the weapons.
     */
    public InfantryDetail(int sid, int inf_active, int inf_uid, String inf_picturefile, String inf_name, String inf_varnt, int inf_owner_id, String inf_affiliation, String inf_overview, String inf_notable, String inf_tech,
                          double inf_mass, int inf_weapon1_count, String inf_weapon1, int inf_bv, int inf_bv2, String inf_bvtext, String inf_walking, String inf_jumping, int inf_troopers, int inf_platoon_size, int inf_squad_size,
                          String inf_damage_divisor, String inf_to_hit_modifier, int inf_mechtech_wpn_id, int inf_weapon2_count, String inf_weapon2, int inf_mechtech_wpn_id_support, String inf_armor, String inf_maximum_weapon_damage,
                          double inf_cost, int inf_swarmattack, int inf_modifier, String inf_platoon_type, String inf_notes, List<String> inf_usedby, int inf_fav, String common_damages, String common_ranges,
                          String inf_source, String inf_design_quirks, String beast_mount, String beast_mount_extra, String disposable_weapon, int disposable_weapon_mechtech_wpn_id,
                          String field_gun, int field_gun_mechtech_wpn_id, String motive_type, String specialization, String xct, String infantry_armor, int infantry_armor_id, int utype, String aux1, String aux2, int aux3, int aux4, double aux5,
                          int disposable_weapon_count, int field_gun_count, int field_gun_ammo, String inf_battlehistory_hu, String inf_picfiles, String equipment_rating, String inf_rules, String disposable_weapon_to_hit_modifiers, String disposable_weapon_damage,
                          String augs, String mechtech_aug_ids, String zero_hex_damage, String inf_default_notes)
    {
        // The base unit gets type code "I" and empty strings for the slots that this constructor
        // does not fill from storage.
        super("I", sid, inf_owner_id, inf_active, inf_picturefile, inf_name, inf_varnt, inf_overview, "", "", "", "", inf_notable, inf_fav, inf_notes, inf_design_quirks, inf_picfiles, inf_usedby, "", inf_tech, inf_rules, "", "", inf_source);
        _uid = inf_uid;
        _affiliation = inf_affiliation;
        _mass = inf_mass;
        _weapon1_count = inf_weapon1_count;
        _weapon1 = inf_weapon1;
        _bv = inf_bv;
        _bv2 = inf_bv2;
        _bvtext = inf_bvtext;
        _walking = inf_walking;
        _jumping = inf_jumping;
        _troopers = inf_troopers;
        _platoon_size = inf_platoon_size;
        _squad_size = inf_squad_size;
        _damage_divisor = inf_damage_divisor;
        _to_hit_modifier = inf_to_hit_modifier;
        _mechtech_wpn_id = inf_mechtech_wpn_id;
        _weapon2_count = inf_weapon2_count;
        _weapon2 = inf_weapon2;
        _mechtech_wpn_id_support = inf_mechtech_wpn_id_support;
        _armor = inf_armor;
        _maximum_weapon_damage = inf_maximum_weapon_damage;
        _cost = inf_cost;
        _swarmattack = inf_swarmattack;
        _modifier = inf_modifier;
        _platoon_type = inf_platoon_type;
        _equipment_rating = equipment_rating;
        this.augmentations = augs;
        this.mechtech_aug_ids = mechtech_aug_ids;
        this.zero_hex_damage = zero_hex_damage;
        this.augs = new ArrayList<Mechtech_Aug>();
        this.aug_specs = new HashMap<>();
        this.aug_count = new HashMap<>();
        _default_notes = inf_default_notes;
        this.beast_mount = beast_mount;
        this.beast_mount_extra = beast_mount_extra;
        this.disposable_weapon = disposable_weapon;
        this.disposable_weapon_mechtech_wpn_id = disposable_weapon_mechtech_wpn_id;
        this.field_gun = field_gun;
        this.field_gun_mechtech_wpn_id = field_gun_mechtech_wpn_id;
        this.motive_type = motive_type;
        this.specialization = specialization;
        this.xct = xct;
        this.infantry_armor = infantry_armor;
        this.infantry_armor_id = infantry_armor_id;
        this.utype = utype;
        this.aux1 = aux1;
        this.aux2 = aux2;
        this.aux3 = aux3;
        this.aux4 = aux4;
        this.aux5 = aux5;
        this.field_gun_count = field_gun_count;
        this.disposable_weapon_count = disposable_weapon_count;
        this.field_gun_ammo = field_gun_ammo;
        _picfiles = inf_picfiles;
        _battlehistory_hu = inf_battlehistory_hu;
        this.disposable_weapon_to_hit_modifiers = disposable_weapon_to_hit_modifiers;
        this.disposable_weapon_damage = disposable_weapon_damage;
        //retrieve correct faction reference if possible, but no more than the first one ever
        List<Faction> facts = DatabaseHandler.getMUL_Factions(_affiliation);
        if (facts != null && facts.size() > 0)
            affiliation_id = facts.get(0).id;
        //create global representation of parameters
        if (ic == null)
            ic = new InfantryCommon();
        wpn_weapon1 = null;
        wpn_weapon2 = null;
        wpn_disposable_weapon = null;
        wpn_field_gun = null;
        // Per-squad share of the secondary weapons uses integer division and is then clamped to
        // 0..3, so 8 weapons over 4 squads give 2 and 14 over 4 give 3. CalculateWeaponSpecs may
        // lower this later but never raises it.
        weapon2_per_squad = _weapon2_count / _platoon_size;
        if (weapon2_per_squad < 0)
            weapon2_per_squad = 0;
        if (weapon2_per_squad > 3)
            weapon2_per_squad = 3;
        // GenerateFinalDamages_from_maximum_weapon_damage_field skips any list that is already
        // set, so these start as null to let it build them.
        final_primary_damage = null;
        final_primary_ranges = null;
        final_zero_hex_damage = null;
        //my own calculated fields
        CalcCalculatedFields();
        //set loadtime flag so the loaded default notes are kept
        loadtime = true;
        //calculate the factor which is dependent also from the DB loading
        CalculateFactors();
        //clear loadtime flag as the object is finalized
        loadtime = false;
        //calculate the weapon specifics after all setup is done if possible
        CalculateWeaponSpecs();
        //and the ranges and damage values
        GenerateFinalDamages_from_maximum_weapon_damage_field();
    }

    //this constructor creates a new unit filled with default values
    public InfantryDetail(int owner_id)
    {
//we call the base constructor for the unit
        super("I", owner_id);
//and then we complete this structure with everything and fill some defaults
        _uid = -2;
        // These _rules and _tech defaults give ruleslevel 3, techbase 0 and tech_era 3025 in
        // CalcCalculatedFields.
        _picturefile = "inf_standard.jpg";
        _rules = "Level 3, Advanced design";
        _owner_id = owner_id;
        _affiliation = "Inner Sphere General";
        _tech = "Inner Sphere / 3025";
        _mass = 3;
        _weapon1_count = 0;
        _weapon1 = "";
        _bv = 0;
        _bv2 = 0;
        _bvtext = "";
        _walking = "1";
        _jumping = "0";
        // 28 troopers are 4 squads of 7. This constructor never runs CalculateWeaponSpecs, so
        // weapon counts stay 0 until setWpnFields is called.
        _troopers = 28;
        _platoon_size = 4;
        _squad_size = 7;
        _damage_divisor = "1";
        _to_hit_modifier = "";
        _mechtech_wpn_id = -1;
        _weapon2_count = 0;
        _weapon2 = "";
        _mechtech_wpn_id_support = -1;
        _armor = "";
        _maximum_weapon_damage = "";
        _cost = 0;
        _swarmattack = 0;
        _modifier = 0;
        // CalculateFactors rebuilds this from the motive type name, so this value is replaced
        // during construction.
        _platoon_type = "Foot (None)";
        _notes = "";
        _datum = "3025";
        _era = "";
        _source = "My Own Custom";
        // Parsed into both equipment_rating and suggested_rating by CalcCalculatedFields.
        _equipment_rating = "A/A-A-A";
        beast_mount = "";
        beast_mount_extra = "";
        disposable_weapon = "";
        // -1 is the default for every linked weapon ID in this constructor; the matching weapon
        // objects below start null.
        disposable_weapon_mechtech_wpn_id = -1;
        field_gun = "";
        field_gun_mechtech_wpn_id = -1;
        motive_type = "Foot";
        specialization = "";
        xct = "";
        infantry_armor = "";
        // With no armor ID, GetInfantryParams falls back to the _armor text, which is empty here,
        // so the new unit is unarmored.
        infantry_armor_id = 0;
        utype = 0;
        aux1 = "";
        aux2 = "";
        aux3 = 0;
        aux4 = 0;
        aux5 = 0;
        field_gun_count = 0;
        disposable_weapon_count = 0;
        field_gun_ammo = 0;
        this._battlehistory_hu = "";
        this.disposable_weapon_damage = "";
        this.disposable_weapon_to_hit_modifiers = "";
        this.augmentations = "";
        this.mechtech_aug_ids = "";
        this.augs = new ArrayList<Mechtech_Aug>();
        this.aug_specs = new HashMap<>();
        this.aug_count = new HashMap<>();
        wpn_weapon1 = null;
        wpn_weapon2 = null;
        wpn_disposable_weapon = null;
        wpn_field_gun = null;
        //create global representation of parameters
        if (ic == null)
            ic = new InfantryCommon();
        //my own calculated fields
        CalcCalculatedFields();
        //set loadtime flag so the default notes are kept
        loadtime = true;
        //calculate the factor which is dependent also from the DB loading
        CalculateFactors();
        //clear loadtime flag as the object is finalized
        loadtime = false;
    }

    /**
     * Units whose _id is 99999 or higher count as custom.
     */
    public boolean isCustom()
    {
        return _id >= 99999;
    }

    @Override
    public long getLastfluffupd() {
        return lastfluffupd;
    }

    @Override
    public String get_picfiles()
    {
        return _picfiles;
    }

    @Override
    public void set_picfiles(String stringpics)
    {
        _picfiles = stringpics;
    }

    /**
     * Replaces the list and rebuilds aug_count but does not rerun CalculateWeaponSpecs. The
     * implant crew bonus only changes after that method runs again, for example through
     * setWpnFields.
     */
    public void setAugs(List<Mechtech_Aug> augs)
    {
        this.augs = augs;
        //recount the augmentations
        CalcAugs();
    }

    /**
     * Sets all four weapons together and recomputes counts and weapon_tons; CalculateFactors must
     * run afterwards for _mass to include the new tonnage.
     */
    public void setWpnFields(Mechtech_wpn weapon1_wpn, Mechtech_wpn weapon2_wpn, Mechtech_wpn disposable_weapon_wpn, Mechtech_wpn fieldgun_wpn)
    {
        this.wpn_weapon1 = weapon1_wpn;
        this.wpn_weapon2 = weapon2_wpn;
        this.wpn_disposable_weapon = disposable_weapon_wpn;
        this.wpn_field_gun = fieldgun_wpn;
        //recalculate the weapon dependent fields
        CalculateWeaponSpecs();
    }

    /**
     * Rebuilds every value derived from the stored text. GetInfantryParams runs first because
     * CalculateFactors and CalculateWeaponSpecs both read infantryMotiveType, beastMount and
     * specializedInfantry without checking them.
     */
    public void CalcCalculatedFields()
    {
        ClearCalculatedFields();
        GetInfantryParams();
        SetFlags();
//create the techbase variable binary
        techbase = 0;
        // Mixed is tested after Clan, so a text containing both words gives 2.
        if (_tech.contains("Clan"))
            techbase = 1;
        if (_tech.contains("Mixed"))
            techbase = 2;
        //create the ruleslevel variable integer
        ruleslevel = 2;
        // Later checks override earlier ones, so the highest level named wins; "Level 3, Advanced
        // design" gives 3, and null or unmatched text keeps 2.
        if (_rules != null) {
            if (_rules.contains("Level 1"))
                ruleslevel = 1;
            if (_rules.contains("Level 2"))
                ruleslevel = 2;
            if (_rules.contains("Level 3"))
                ruleslevel = 3;
            if (_rules.contains("Level 4"))
                ruleslevel = 4;
        }
        try {
            // Movement text may carry extra data in parentheses, so "4 (note)" parses as 4; text
            // without parentheses is parsed whole.
            if (_walking.indexOf("(") > -1)
                num_walking = Integer.parseInt(_walking.substring(0, _walking.indexOf("(")).trim());
            else
                num_walking = Integer.parseInt(_walking);

            // Null or empty jumping text means no jump movement.
            if (_jumping != null && _jumping.length() > 0) {
                if (_jumping.indexOf("(") > -1)
                    num_jumping = Integer.parseInt(_jumping.substring(0, _jumping.indexOf("(")).trim());
                else
                    num_jumping = Integer.parseInt(_jumping);
            } else
                num_jumping = 0;
        } catch (Exception ex) {
            // Any parse failure zeroes both values, even when walking had already parsed.
            num_walking = 0;
            num_jumping = 0;
        }
        fractionalaccounting = DetermineFractionalAccounting();
        equipment_rating = new Equipment_Rating(_equipment_rating);
        // Created only once, so a later change of _equipment_rating updates equipment_rating but
        // not the suggestion.
        if (suggested_rating == null)
            suggested_rating = new Equipment_Rating(_equipment_rating);
        //populate tech era
        tech_era = 0;
        try {
            // Takes the text after the first slash. With no slash, indexOf gives -1 and the whole
            // text is parsed, so a text such as "Inner Sphere" fails and selects 3145.
            tech_era = Integer.parseInt(_tech.substring(_tech.indexOf("/") + 1).trim());
        } catch (Exception ex) {
            tech_era = 3145;//fall back to the latest era otherwise
        }
        if (available_from == 0)
            available_from = tech_era;
    }

    /**
     * Turns the stored names and IDs into lookup objects from ic and sets the matching flags. Each
     * list is rebuilt from scratch, so calling this again after a text field changes drops stale
     * entries.
     */
    public void GetInfantryParams()
    {
        //resolve the motive type, falling back to the first one
        infantryMotiveType = ic.getInfantryMotiveType(motive_type);
        // An unknown motive name falls back to motive ID 1; later methods use the result without a
        // null check.
        if (infantryMotiveType == null)
            infantryMotiveType = ic.getInfantryMotiveType(1);
        max_squad_size = infantryMotiveType.max_squad_size;
        max_platoon_size = infantryMotiveType.max_platoon_size;
        //armored infantry
        if (infantry_armor_id > 0)
        {
            // A positive armor ID takes priority over the _armor text and sets the flag even when
            // the lookup returns null.
            armored_infantry = true;
            infantryArmor = ic.getInfantryArmor(infantry_armor_id);
        }
        else
        {
            armored_infantry = false;
            infantryArmor = null;
            // Without an ID, armor given by name counts only when the lookup finds it.
            if (_armor != null && _armor.length() > 0)
            {
                infantryArmor = ic.getInfantryArmor(_armor);
                armored_infantry = infantryArmor != null;
            }
        }

        specializedInfantry = new ArrayList<SpecializedInfantry>();
        if (specialization != null && specialization.length() > 0)
        {
            // Items are not trimmed, so "A, B" looks up "A" and " B"; names that do not resolve
            // are dropped without error.
            for (String item : specialization.split(","))
            {
                SpecializedInfantry si = ic.getSpecializedInfantry(item);
                if (si != null)
                    specializedInfantry.add(si);
            }
        }
        // The flag follows the list, so it is false when no name resolved.
        specialized_infantry = specializedInfantry.size() > 0;
        xctTroop = new ArrayList<XCTTroop>();
        if (xct != null && xct.length() > 0)
        {
            // Only the part after the first "(" is read, with every ")" removed, so "X (A,B)"
            // looks up "A" and "B". Text without "(", or text that starts with it, yields no
            // troops.
            int pos = xct.indexOf("(");
            if (pos > 0)
            {
                for (String item : xct.substring(pos + 1).replace(")", "").trim().split(","))
                {
                    XCTTroop xt = ic.getXCTTroop(item);
                    if (xt != null)
                        xctTroop.add(xt);
                }
            }
        }
        xct_troops = xctTroop.size() > 0;
        beastMount = null;
        if (beast_mount != null && beast_mount.length() > 0)
        {
            // A name that does not resolve leaves beastMount null and beast_mounted_infantry
            // false.
            beastMount = ic.getBeastMount(beast_mount);
        }
        beast_mounted_infantry = beastMount != null;
        stealth_systems = new ArrayList<StealthArmorType>();
        // Stealth systems are read only when the infantry_armor text, not _armor, contains
        // "Sneak".
        if (infantry_armor.contains("Sneak"))
        {
            //aux2 holds the comma separated stealth system IDs
            if (aux2 != null && aux2.length() > 0)
            {
                // IDs that are not numbers or not found are skipped one at a time, so one bad
                // entry does not drop the rest.
                for (String si : aux2.split(","))
                {
                    try {
                        StealthArmorType sat = ic.getStealthArmorType(Integer.parseInt(si));
                        if (sat != null)
                            stealth_systems.add(sat);
                    }
                    catch(Exception ex)
                    {
                        //just ignore unloadable stealth ID data
                    }
                }
            }
        }
    }


    /**
     * CalcCalculatedFields stores this result before CalculateFactors passes it to RoundToHalfUp
     * when it rounds the total mass.
     */
    public boolean DetermineFractionalAccounting()
    {
        return (_mass != InfantryCommon.RoundToHalfUp(_mass, false)); //no fractional accounting if the mass is rounded to the halves simply
    }

    /**
     * Derives movement text, mass, platoon type and default notes. It uses values resolved by
     * GetInfantryParams and the weapon_tons last computed by CalculateWeaponSpecs. It reads
     * infantryMotiveType without a null check, so GetInfantryParams must have run first.
     */
    public void CalculateFactors() {
        SetFlags();
        //we calculate the walking and jumping number of hexes
        if (_walking.contains("("))
        {
            int pos = _walking.indexOf("(");
            // Keeps the text before "(", so "4 (note)" gives "4".
            walking_hexes = _walking.substring(0, pos).trim();
        }
        else
        {
            walking_hexes = _walking.trim();
        }
        if (_jumping.contains("("))
        {
            int pos = _jumping.indexOf("(");
            jumping_hexes = _jumping.substring(0, pos).trim();
        }
        else
        {
            jumping_hexes = _jumping.trim();
        }
        //Now the mass calculation must be filled. It will be a total tonnage including weapon tonnages
        movement_tons = _troopers * infantryMotiveType.weight_per_trooper;
        // Mount weight is added only for motive type ID 9 with a resolved mount.
        // beast_mount_number is assigned only by its setter, so it adds nothing unless set.
        if (infantryMotiveType.id == 9 && beastMount != null)
        {
            movement_tons += beast_mount_number * beastMount.weight;
        }
        // In the loading constructor CalculateWeaponSpecs runs after this method, so at this point
        // weapon_tons still holds its initial 0 there.
        _mass = InfantryCommon.RoundToHalfUp(movement_tons + weapon_tons, fractionalaccounting);
        // Rebuilt on every call: a motive named "Foot" with specialization "S" and xct "X (A)"
        // gives "Foot (S),X (A)", and with neither it gives "Foot (None)".
        _platoon_type = infantryMotiveType.name;
        if (specialization != null && specialization.length() > 0) {
            _platoon_type += " (" + specialization + ")";
        } else {
            _platoon_type += " (None)";
        }
        if (xct != null && xct.length() > 0) {
            _platoon_type += "," + xct;
        }
        //collect the default notes from the unit's features
        String default_notes = "";
        //first add the motive's data to the notes
        if (infantryMotiveType.id < 9) {
            // Every note piece starts with a comma that is removed once at the end. Motive IDs
            // below 9 add their terrain restrictions; other motive types add a beast mount's data
            // only when a mount resolved.
            default_notes += "," + "Terrain restrictions:" + infantryMotiveType.prohibited_terrain;
        } else if (beastMount != null) {
            default_notes += ",Mount: " + beastMount.creature_type + ", Terrain restrictions:" + beastMount.terrain_restrictions;
            default_notes += "," + beastMount.bonus_damage + " bonus damage," + beastMount.attacker_to_hit + " to hit," + beastMount.addition_rules;
        }

        // HashMap order is not defined, so the order of features in the notes can vary. A map
        // whose keys are all switched off still adds the header with nothing after it.
        if (primary_special_features != null && primary_special_features.size() > 0)
        {
            String featuresText="";
            for (String si : primary_special_features.keySet())
            {
                if (primary_special_features.get(si) && ic.weapon_special_features.get(si) != null)
                {
                    featuresText += "," + ic.weapon_special_features.get(si);
                }
            }
            default_notes += ", Primary features:" + (featuresText.length() > 0?featuresText.substring(1):featuresText);
        }
        if (disposable_special_features != null && disposable_special_features.size() > 0)
        {
            String featuresText="";
            for (String si : disposable_special_features.keySet())
            {
                if (disposable_special_features.get(si) && ic.weapon_special_features.get(si) != null)
                {
                    featuresText += "," + ic.weapon_special_features.get(si);
                }
            }
            default_notes += ", Disposable features:" + (featuresText.length() > 0?featuresText.substring(1):featuresText);
        }

        // Camouflage, IR and ECM notes are written only for resolved armor with the armored flag
        // set.
        if (infantryArmor != null && armored_infantry)
        {
            if (camo_mods != null)
            {
                String b = MFCommon.str_join_integers("/",Arrays.asList(camo_mods));
                // Only the exact joined text "0/0/0/0/0" is suppressed; any other content adds the
                // whole list.
                default_notes += ((b.equals("0/0/0/0/0"))? "":",Camo To-Hit:" + b);
            }
            if (ir_mods != null)
            {
                String b = MFCommon.str_join_integers("/", Arrays.asList(ir_mods));
                default_notes += ((b.equals("0/0/0")) ? "" : ",IR To-Hit:" + b);
            }
            if (ecm_effect)
            {
                default_notes += ",ECM Effect:" + (ecm_effect?"Invisible to Probes":"None");
            }
        }
        //Specialized infantry notes
        String b = "";
        // One entry per resolved specialization, with its terrain restriction in parentheses when
        // it has one.
        for (SpecializedInfantry si : specializedInfantry) {
            b += "," + si.name + ((si.prohibited_terrain.length() > 0) ? " (Restricted terrain:" + si.prohibited_terrain + ")" : "");
        }
        if (b.length() > 0) {
            default_notes += ", Specialization(s):" + b.substring(1);
        }
        //and augmentations
        b = "";
        for (Mechtech_Aug mt : augs)
        {
            // Augs with specs add one entry per spec, named through the prosthetic equipment
            // lookup; other augs show their effect text when it is not empty.
            if (mt.aug_specs != null && mt.aug_specs.size() > 0)
            {
                for (String ai : mt.aug_specs)
                {
                    Enhanced_Prosthetic_Equipment epe = ic.getProstheticEquipment(ai);
                    b += "," + mt.augmentation + "(" + epe.name + ")";
                }
            }
            else
                b += "," + mt.augmentation + (mt.effect.length() > 0 ? "(" + mt.effect + ")" : "");
        }
        if (b.length() > 0)
        {
            default_notes += ", Augmentation(s):" + b.substring(1) + " (all augs were taken into account when calculating stats)";
        }
        // Strips the leading comma that every piece adds; empty notes are left unchanged.
        if (default_notes.length() > 1)
            default_notes = default_notes.substring(1);
        //shortened version of the default notes
        if (default_notes.length() > 1024) {
            // Notes over 1024 characters are cut to their first 1000 plus a pointer to the rules,
            // giving 1022 characters.
            default_notes = default_notes.substring(0, 1000) + "...See detailed rules.";
        }
        // Both constructors set loadtime during this call, so their notes are kept; every later
        // call replaces them with the text built here.
        if (!loadtime)
            _default_notes = default_notes;
    }

    /**
     * Recomputes weapon counts, limits and weapon_tons from the resolved weapons, squad layout,
     * augmentations and specializations. It reads aug_count and infantryMotiveType, so CalcAugs
     * and GetInfantryParams must have run first. CalculateFactors is needed afterwards to carry
     * weapon_tons into _mass.
     */
    public void CalculateWeaponSpecs()
    {
        weapon_tons = 0;
        melee_primary = false;
        specializedinfantry_tons = 0;
        //the max number of secondary weapons for a trooper is 2 normally
        maxweaponlimit = 2;
        //implants improve heavy weapon operation
        implantcrewbonus = 0;
        // aug_count must already be filled by CalcAugs. The two implants each add 1, so the bonus
        // is 0, 1 or 2, however many copies of each are fitted.
        implantcrewbonus = aug_count.get(InfantryCommon.MYOMER_IMPLANT_DERMAL_ARMOR)!=null?1:0;
        implantcrewbonus = implantcrewbonus + (aug_count.get(InfantryCommon.MYOMER_IMPLANT_TSM)!=null?1:0);

        //oversized platoon? more than 30 troopers are split into sub platoons.
        if (_troopers > 30)
        {
            oversized = true;
            // A positive aux3 fixes the sub platoon size, so 35 troopers with aux3 of 14 give
            // ceil(35/14) = 3 sub platoons. With aux3 at 0 the split is computed and then saved
            // into aux3.
            if (aux3>0)
            {
                one_platoon_troopers = aux3;
                sub_platoons = (int)Math.ceil((double)_troopers / one_platoon_troopers);
            }
            else
            {
                AutoCalcSubPlatoons();
            }
        }
        else
        {
            oversized = false;
            one_platoon_troopers = _troopers;
            sub_platoons = 1;
        }
        // Copies sub_platoons into the stored auxiliary column.
        aux4 = sub_platoons;

        if (wpn_weapon1 != null)
        {
            // Without a secondary weapon every trooper carries the primary; the secondary branch
            // below recomputes this count.
            max_weapon1 = _troopers;
            _weapon1_count = max_weapon1; //copy the max available weapon to the actual weapon amount on the primary
            // A primary counts as melee when its eqcode_type contains "ME".
            melee_primary = wpn_weapon1.eqcode_type.contains("ME"); //melee weapons have the ME eqcode type
        }
        if (wpn_weapon2 != null)
        {
            // Crew per secondary weapon after the implant bonus, never below 1. Squads of 7 with
            // crew 2 and no bonus give floor(7/2) = 3 weapons before limits; crew 3 with bonus 2
            // gives 1, so 7 per squad before limits.
            double nsquad = (wpn_weapon2.crew_needed - implantcrewbonus) < 1 ? 1 : (wpn_weapon2.crew_needed - implantcrewbonus);
            max_weapon2_per_squad = (int)Math.floor(this._squad_size / nsquad); //secondary weapons available per squad
            //the motive type may limit the number of secondary support weapons allowed
            if (infantryMotiveType.id == 7)
            {
                // For motive ID 7, weapons whose _wpn_type contains "SP" are limited to 1 per
                // squad; motive ID 8 below allows none of them.
                if(wpn_weapon2._wpn_type.contains("SP"))
                {
                    maxweaponlimit = 1;
                }
            }
            if (infantryMotiveType.id == 8)
            {
                if (wpn_weapon2._wpn_type.contains("SP"))
                {
                    maxweaponlimit = 0;
                }
            }
            if (infantryMotiveType.id == 9)
            {
                // Motive ID 9 without a resolved mount allows no secondary weapons. A "Large"
                // mount allows none, "Very Large" allows 2 and "Monstrous" allows 3, and any other
                // size keeps the default 2.
                if (beastMount == null)
                    maxweaponlimit = 0;
                else
                {
                    if (beastMount.creature_size.equals("Large"))
                        maxweaponlimit = 0;
                    if (beastMount.creature_size.equals("Very Large"))
                    {
                        maxweaponlimit = 2;//2 secondary weapons can be carried
                        //in this case the weapon needs only half of the crew
                        nsquad = (Math.ceil(this.wpn_weapon2.crew_needed / 2.0) - implantcrewbonus) < 1 ? 1 : (Math.ceil(this.wpn_weapon2.crew_needed / 2.0) - implantcrewbonus);
                        max_weapon2_per_squad = (int)Math.floor(this._squad_size / nsquad);
                    }
                    if (beastMount.creature_size.equals("Monstrous"))
                    {
                        maxweaponlimit = 3;//3 secondary weapons can be carried
                        nsquad = (Math.ceil(this.wpn_weapon2.crew_needed / 2.0) - implantcrewbonus) < 1 ? 1 : (Math.ceil(this.wpn_weapon2.crew_needed / 2.0) - implantcrewbonus);
                        max_weapon2_per_squad = (int)Math.floor(this._squad_size / nsquad);
                    }
                }
            }
            if (specializedInfantry != null)
            {
                for (SpecializedInfantry sifi : specializedInfantry)
                {
                    // A specialization limit of -1 means no limit; otherwise the lowest limit
                    // below the current one wins.
                    if (sifi.max_secondary_weapons > -1 && sifi.max_secondary_weapons < maxweaponlimit)
                    {
                        //SCUBA specialization is not limited when using beast mounts 10 or 11
                        if (!(beastMount != null && (beastMount.id == 10 || beastMount.id == 11) && sifi.name.contains("SCUBA")))
                        {
                            maxweaponlimit = sifi.max_secondary_weapons;//select the lowest allowed limit
                        }
                    }
                }
            }
            //paramedics and tag troops do not carry secondary weapons
            maxweaponlimit -= (paramedics + tag_troops);
            if (maxweaponlimit < 0)
                maxweaponlimit = 0; //the limit cannot be negative

            // The per-squad maximum is capped by the limit, and the stored per-squad count is then
            // lowered to fit but never raised: a maximum of 3 with limit 2 gives 2, and a stored 3
            // becomes 2.
            if (max_weapon2_per_squad > maxweaponlimit)
                max_weapon2_per_squad = maxweaponlimit; //secondary weapons available per squad
            if (max_weapon2_per_squad < weapon2_per_squad)
                weapon2_per_squad = max_weapon2_per_squad; //secondary weapons used per squad

            // Totals follow from the per-squad value: 2 per squad in 4 squads give 8 secondary
            // weapons, and 28 troopers minus those 8, with no paramedics or TAG troops, leave 20
            // primary weapons.
            max_weapon2 = weapon2_per_squad * _platoon_size;
            _weapon2_count = weapon2_per_squad * _platoon_size;
            _weapon1_count =_troopers - _weapon2_count - paramedics*_platoon_size - tag_troops*_platoon_size;
            max_weapon1 = _weapon1_count;
        }
        // A disposable weapon gives one to each trooper, replacing any stored
        // disposable_weapon_count; without one the count becomes 0.
        max_disposable_weapon = _troopers;
        disposable_weapons = wpn_disposable_weapon != null;
        disposable_weapon_count = disposable_weapons?max_disposable_weapon:0;
        if (wpn_field_gun != null)
        {
            // Troopers per gun ton: 28 troopers and a 2.5 ton gun give floor(11.2) = 11 guns, and
            // guns under a ton count as 1, giving 28. The stored count is only lowered to fit.
            max_field_gun = (int)Math.floor((double)max_disposable_weapon / (wpn_field_gun.mass_in_tons < 1 ? 1 : wpn_field_gun.mass_in_tons)); //guns lighter than a ton count as one ton
            if (max_field_gun < field_gun_count)
                field_gun_count = max_field_gun;
        }
        field_guns = wpn_field_gun != null;
        if (wpn_weapon1 != null)
            weapon_tons += _weapon1_count * wpn_weapon1.mass_in_tons;
        if (wpn_weapon2 != null)
            weapon_tons += _weapon2_count * wpn_weapon2.mass_in_tons;
        if (wpn_disposable_weapon != null)
            weapon_tons += disposable_weapon_count * wpn_disposable_weapon.mass_in_tons;
        // Ammo weight is field_gun_ammo divided by the weapon's _ammo value, so 10 with an _ammo
        // of 20 adds 0.5 tons; a non-positive _ammo adds nothing.
        if (wpn_field_gun != null)
            weapon_tons += field_gun_count * wpn_field_gun.mass_in_tons + (wpn_field_gun._ammo > 0 ? (double)field_gun_ammo / wpn_field_gun._ammo : 0);
        if (specializedInfantry != null)
        {
            for (SpecializedInfantry sifi : specializedInfantry)
            {
                // Specialization weight scales with troopers: 28 troopers at 0.05 extra tons each
                // add 1.4 tons.
                specializedinfantry_tons += _troopers * sifi.added_tons_per_trooper;
            }
        }
        // Each unit of _swarmattack adds 0.015 tons per trooper, so 1 with 28 troopers gives 0.42
        // tons.
        swarmattack_tons = ((double)_swarmattack * 0.015 * (double)_troopers); //weight of a swarm attack in tons
        weapon_tons += swarmattack_tons + specializedinfantry_tons;
    }

    /**
     * Parses five comma separated strings of the form value(min-max) into InfantryDamage lists.
     * Each list is built only while it is null, so after an edit the caller must null it, for
     * example through its setter, to have it rebuilt. Damage items without parentheses get range
     * 0-0, while to-hit items without parentheses are skipped.
     */
    public void GenerateFinalDamages_from_maximum_weapon_damage_field() {
        //generate the final damages
        if (final_primary_damage == null && _maximum_weapon_damage != null && _maximum_weapon_damage.length() > 0)
        {
            final_primary_damage = new ArrayList<InfantryDamage>();
            // "3(0-2),2(3-4),1(5)" gives (0,2,3), (3,4,2) and (5,5,1), because a single number
            // sets both ends of the range. An item without parentheses is parsed whole, so "5"
            // gives (0,0,5) but " 5" fails and is skipped.
            String[] items = _maximum_weapon_damage.split(",");
            for (String item : items)
            {
                int pos = item.indexOf("(");
                String value = item;
                String hex_range = "";
                String min_range = "0";
                String max_range = "0";
                if (pos > -1)
                {
                    value = item.substring(0, pos).trim();
                    hex_range = item.substring(pos + 1).replace(")", "").trim();
                    String[] dash_items = hex_range.split("-");
                    min_range = dash_items.length > 0 ? dash_items[0] : "0";
                    max_range = min_range;
                    if (dash_items.length > 1)
                        max_range = dash_items[1];
                }
                // Items that cannot be parsed are skipped, and the rest of the list is kept.
                try {
                    InfantryDamage infantryDamage = new InfantryDamage(Integer.parseInt(min_range), Integer.parseInt(max_range), Integer.parseInt(value));
                    final_primary_damage.add(infantryDamage);
                } catch (Exception ex) {
                    //if we cannot make damage out of this item, then simply ignore it
                }
            }
        }
        //generate the range modifiers
        if (final_primary_ranges == null && _to_hit_modifier != null && _to_hit_modifier.length() > 0)
        {
            final_primary_ranges = new ArrayList<InfantryDamage>();
            String[] items = _to_hit_modifier.split(",");
            for (String item : items)
            {
                int pos = item.indexOf("(");
                String value = item;
                String hex_range = "";
                String min_range = "0";
                String max_range = "0";
                if (pos > -1)
                {
                    value = item.substring(0, pos).trim();
                    // Range text is lowercased and cleared of "hex" and "es", so "(1-3 Hexes)"
                    // becomes "1-3".
                    hex_range = item.substring(pos + 1).replace(")", "").toLowerCase().replace("hex","").replace("es", "").trim();
                    String[] dash_items = hex_range.split("-");
                    min_range = dash_items.length > 0 ? dash_items[0] : "0";
                    max_range = min_range;
                    if (dash_items.length > 1)
                        max_range = dash_items[1];
                    // This parse is outside any try block, so a value or range that is not an
                    // integer throws NumberFormatException out of the method, and the lists after
                    // this one are not built.
                    InfantryDamage infantryDamage = new InfantryDamage(Integer.parseInt(min_range), Integer.parseInt(max_range), Integer.parseInt(value));
                    final_primary_ranges.add(infantryDamage);
                }
            }
        }
        if (final_zero_hex_damage == null && zero_hex_damage != null && zero_hex_damage.length() > 0)
        {
            // Zero hex damage follows the same parsing rules as the primary damage.
            final_zero_hex_damage = new ArrayList<>();
            String[] items = zero_hex_damage.split(",");
            for (String item : items)
            {
                int pos = item.indexOf("(");
                String value = item;
                String hex_range = "";
                String min_range = "0";
                String max_range = "0";
                if (pos > -1)
                {
                    value = item.substring(0, pos).trim();
                    hex_range = item.substring(pos + 1).replace(")", "").trim();
                    String[] dash_items = hex_range.split("-");
                    min_range = dash_items.length > 0 ? dash_items[0] : "0";
                    max_range = min_range;
                    if (dash_items.length > 1)
                        max_range = dash_items[1];
                }
                try {
                    InfantryDamage infantryDamage = new InfantryDamage(Integer.parseInt(min_range), Integer.parseInt(max_range), Integer.parseInt(value));
                    final_zero_hex_damage.add(infantryDamage);
                } catch (Exception ex) {
                    //if we cannot make damage out of this item, then simply ignore it
                }
            }
        }
        if (final_disposable_damage == null && disposable_weapon_damage != null && disposable_weapon_damage.length() > 0)
        {
            // Disposable damage, and the disposable to-hit list below, follow the same parsing
            // rules as their primary counterparts.
            final_disposable_damage = new ArrayList<InfantryDamage>();
            String[] items = disposable_weapon_damage.split(",");
            for (String item : items)
            {
                int pos = item.indexOf("(");
                String value = item;
                String hex_range = "";
                String min_range = "0";
                String max_range = "0";
                if (pos > -1)
                {
                    value = item.substring(0, pos).trim();
                    hex_range = item.substring(pos + 1).replace(")", "").trim();
                    String[] dash_items = hex_range.split("-");
                    min_range = dash_items.length > 0 ? dash_items[0] : "0";
                    max_range = min_range;
                    if (dash_items.length > 1)
                        max_range = dash_items[1];
                }
                try {
                    InfantryDamage infantryDamage = new InfantryDamage(Integer.parseInt(min_range), Integer.parseInt(max_range), Integer.parseInt(value));
                    final_disposable_damage.add(infantryDamage);
                } catch (Exception ex) {
                    //if we cannot make damage out of this item, then simply ignore it
                }
            }
        }
        //generate the range modifiers
        if (final_disposable_ranges == null && disposable_weapon_to_hit_modifiers != null && disposable_weapon_to_hit_modifiers.length() > 0)
        {
            final_disposable_ranges = new ArrayList<InfantryDamage>();
            String[] items = disposable_weapon_to_hit_modifiers.split(",");
            for (String item : items)
            {
                int pos = item.indexOf("(");
                String value = item;
                String hex_range = "";
                String min_range = "0";
                String max_range = "0";
                if (pos > -1)
                {
                    value = item.substring(0, pos).trim();
                    hex_range = item.substring(pos + 1).replace(")", "").toLowerCase().replace("hex","").replace("es", "").trim();
                    String[] dash_items = hex_range.split("-");
                    min_range = dash_items.length > 0 ? dash_items[0] : "0";
                    max_range = min_range;
                    if (dash_items.length > 1)
                        max_range = dash_items[1];
                    InfantryDamage infantryDamage = new InfantryDamage(Integer.parseInt(min_range), Integer.parseInt(max_range), Integer.parseInt(value));
                    final_disposable_ranges.add(infantryDamage);
                }
            }
        }
    }

    /**
     * Counts fitted augmentations by id, so ids 5, 5 and 7 give {5=2, 7=1}. The map is cleared
     * first, which drops stale counts from an earlier list.
     */
    public void CalcAugs()
    {
        aug_count.clear();
        for(Mechtech_Aug aug : augs)
        {
            int count = aug_count.get(aug.id)==null?1:1+aug_count.get(aug.id);
            aug_count.put(aug.id, count);
        }
    }

    /**
     * Splits a platoon of more than 30 troopers into equal sub platoons of at most 30, preferring
     * whole squads. For 42 troopers in 6 squads of 7, 4 squads fit in 30, giving ceil(6/4) = 2 sub
     * platoons of floor(6/2) = 3 squads. That makes 21 troopers each, and 2 x 21 = 42 fits
     * exactly.
     */
    public void AutoCalcSubPlatoons()
    {
        //first we see how many squads can be included into a platoon to not exceed 30 troopers
        if (_troopers > 30)
        {
            int maxsquads = (int)Math.floor(30.0 / _squad_size);
            //now we see how many theoretical subplatoons we get with this many squads incorporated
            int theoretical_subplatoons = (int)Math.ceil((double)_platoon_size / maxsquads);
            //spread the squads evenly over the sub platoons
            int correctsquadsinplatoon = (int)Math.floor((double)_platoon_size / theoretical_subplatoons);
            int resulting_platoon_size = correctsquadsinplatoon * _squad_size;
            sub_platoons = (int)Math.ceil(((double)_troopers / resulting_platoon_size));
            one_platoon_troopers = resulting_platoon_size;
            //if the troopers do not divide evenly, look for the largest divisor up to 30
            if (sub_platoons * resulting_platoon_size != _troopers)
            {
                // When whole squads do not cover the troopers exactly, the largest divisor of the
                // trooper count up to 30 is used. For 35 troopers in 5 squads of 7, the squad
                // split gives 14 per sub platoon and 3 x 14 = 42, so the search settles on 5 sub
                // platoons of 7. A prime count above 30 ends with 1 trooper each.
                for (int i = 30; i > 0; i--)
                {
                    if (_troopers % i == 0)
                    {
                        one_platoon_troopers = i;
                        sub_platoons = _troopers / i;
                        break;
                    }
                }
            }
            // Saved so that later CalculateWeaponSpecs runs reuse this size instead of computing
            // it again.
            aux3 = one_platoon_troopers;
            oversized = true;
        }
        else
        {
            one_platoon_troopers = _troopers;
            sub_platoons = 1;
            oversized = false;
        }
    }
    /**
     * Runs at the start of each CalcCalculatedFields call.
     */
    public void ClearCalculatedFields()
    {
        encumbered = false;
        encumberance_cause = "";
    }

    public void	SetFlags()
    {}

    public int getAffiliation_id() {
        return affiliation_id;
    }

    public HashMap<Integer, Integer> getAug_count() {
        return aug_count;
    }

    public HashMap<Integer, Integer> getAug_specs() {
        return aug_specs;
    }

    public String getAugmentations() {
        return augmentations;
    }

    public List<Mechtech_Aug> getAugs() {
        return augs;
    }

    public String getAux1() {
        return aux1;
    }

    public String getAux2() {
        return aux2;
    }

    public int getAux3() {
        return aux3;
    }

    /**
     * Equals sub_platoons after each CalculateWeaponSpecs run.
     */
    public int getAux4() {
        return aux4;
    }

    public double getAux5() {
        return aux5;
    }

    public int getAvailable_from() {
        return available_from;
    }

    public BeastMount getBeastMount() {
        return beastMount;
    }

    public String getBeast_mount() {
        return beast_mount;
    }

    public String getBeast_mount_extra() {
        return beast_mount_extra;
    }

    public int getBeast_mount_number() {
        return beast_mount_number;
    }

    public Integer[] getCamo_mods() {
        return camo_mods;
    }

    /**
     * Returns the numeric divisor, which is 0 unless setDamage_divisor was called; the stored text
     * comes from get_damage_divisor.
     */
    public double getDamage_divisor() {
        return damage_divisor;
    }

    public HashMap<String, Boolean> getDisposable_special_features() {
        return disposable_special_features;
    }

    public String getDisposable_weapon() {
        return disposable_weapon;
    }

    public int getDisposable_weapon_count() {
        return disposable_weapon_count;
    }

    public String getDisposable_weapon_damage() {
        return disposable_weapon_damage;
    }

    public int getDisposable_weapon_mechtech_wpn_id() {
        return disposable_weapon_mechtech_wpn_id;
    }

    public String getDisposable_weapon_to_hit_modifiers() {
        return disposable_weapon_to_hit_modifiers;
    }

    public Equipment_Rating getEquipment_rating() {
        return equipment_rating;
    }

    public String getField_gun() {
        return field_gun;
    }

    public int getField_gun_ammo() {
        return field_gun_ammo;
    }

    public int getField_gun_count() {
        return field_gun_count;
    }

    public int getField_gun_mechtech_wpn_id() {
        return field_gun_mechtech_wpn_id;
    }

    public List<InfantryDamage> getFinal_disposable_damage() {
        return final_disposable_damage;
    }

    public List<InfantryDamage> getFinal_disposable_ranges() {
        return final_disposable_ranges;
    }

    /**
     * Null when _maximum_weapon_damage was empty, or when the list has not been built.
     */
    public List<InfantryDamage> getFinal_primary_damage() {
        return final_primary_damage;
    }

    public List<InfantryDamage> getFinal_primary_ranges() {
        return final_primary_ranges;
    }

    public List<InfantryDamage> getFinal_zero_hex_damage() {
        return final_zero_hex_damage;
    }

    public int getImplantcrewbonus() {
        return implantcrewbonus;
    }

    public InfantryArmor getInfantryArmor() {
        return infantryArmor;
    }

    public InfantryFormation getInfantryFormation() {
        return infantryFormation;
    }

    public InfantryMotiveType getInfantryMotiveType() {
        return infantryMotiveType;
    }

    public String getInfantry_armor() {
        return infantry_armor;
    }

    public int getInfantry_armor_id() {
        return infantry_armor_id;
    }

    public Integer[] getIr_mods() {
        return ir_mods;
    }

    public String getJumping_hexes() {
        return jumping_hexes;
    }

    public int getMax_disposable_weapon() {
        return max_disposable_weapon;
    }

    public int getMax_field_gun() {
        return max_field_gun;
    }

    public int getMax_platoon_size() {
        return max_platoon_size;
    }

    public int getMax_squad_size() {
        return max_squad_size;
    }

    public int getMax_troopers() {
        return max_troopers;
    }

    public int getMax_weapon1() {
        return max_weapon1;
    }

    public int getMax_weapon2() {
        return max_weapon2;
    }

    public int getMax_weapon2_per_squad() {
        return max_weapon2_per_squad;
    }

    public int getMaxweaponlimit() {
        return maxweaponlimit;
    }

    public String getMechtech_aug_ids() {
        return mechtech_aug_ids;
    }

    /**
     * Same type code that the constructors pass to the base class.
     */
    public String getMf_type() {
        return "I";
    }

    public String getMotive_type() {
        return motive_type;
    }

    public double getMovement_tons() {
        return movement_tons;
    }

    public int getMul_faction_id() {
        return mul_faction_id;
    }

    public int getNum_jumping() {
        return num_jumping;
    }

    public int getNum_walking() {
        return num_walking;
    }

    public int getOne_platoon_troopers() {
        return one_platoon_troopers;
    }

    public int getParamedics() {
        return paramedics;
    }

    public HashMap<String, Boolean> getPrimary_special_features() {
        return primary_special_features;
    }

    public String getSpecialization() {
        return specialization;
    }

    public List<SpecializedInfantry> getSpecializedInfantry() {
        return specializedInfantry;
    }

    public double getSpecializedinfantry_tons() {
        return specializedinfantry_tons;
    }

    public List<StealthArmorType> getStealth_systems() {
        return stealth_systems;
    }

    /**
     * Returns 1 for 30 troopers or fewer, as set by CalculateWeaponSpecs.
     */
    public int getSub_platoons() {
        return sub_platoons;
    }

    public int getSuggested_platoon_size() {
        return suggested_platoon_size;
    }

    public Equipment_Rating getSuggested_rating() {
        return suggested_rating;
    }

    public int getSuggested_squad_size() {
        return suggested_squad_size;
    }

    public double getSwarmattack_tons() {
        return swarmattack_tons;
    }

    public int getTag_troops() {
        return tag_troops;
    }

    public int getTech_era() {
        return tech_era;
    }

    public int getTechbase_armor() {
        return techbase_armor;
    }

    public int getTechbase_base() {
        return techbase_base;
    }

    public int getTechbase_motivetype() {
        return techbase_motivetype;
    }

    public int getUtype() {
        return utype;
    }

    public String getWalking_hexes() {
        return walking_hexes;
    }

    public int getWeapon2_per_squad() {
        return weapon2_per_squad;
    }

    public double getWeapon_tons() {
        return weapon_tons;
    }

    public Mechtech_wpn getWpn_disposable_weapon() {
        return wpn_disposable_weapon;
    }

    public Mechtech_wpn getWpn_field_gun() {
        return wpn_field_gun;
    }

    public Mechtech_wpn getWpn_weapon1() {
        return wpn_weapon1;
    }

    public Mechtech_wpn getWpn_weapon2() {
        return wpn_weapon2;
    }

    public String getXct() {
        return xct;
    }

    public List<XCTTroop> getXctTroop() {
        return xctTroop;
    }

    public String getZero_hex_damage() {
        return zero_hex_damage;
    }

    public String get_affiliation() {
        return _affiliation;
    }

    public String get_armor() {
        return _armor;
    }

    public int get_bv() {
        return _bv;
    }

    public int get_bv2() {
        return _bv2;
    }

    public String get_bvtext() {
        return _bvtext;
    }

    public double get_cost() {
        return _cost;
    }

    public String get_damage_divisor() {
        return _damage_divisor;
    }

    /**
     * Returns the notes as loaded, or as rebuilt by the last CalculateFactors call made outside
     * construction.
     */
    public String get_default_notes() {
        return _default_notes;
    }

    public String get_equipment_rating() {
        return _equipment_rating;
    }

    public String get_jumping() {
        return _jumping;
    }

    /**
     * Rounded total tonnage set by the last CalculateFactors run.
     */
    public double get_mass() {
        return _mass;
    }

    public String get_maximum_weapon_damage() {
        return _maximum_weapon_damage;
    }

    public int get_mechtech_wpn_id() {
        return _mechtech_wpn_id;
    }

    public int get_mechtech_wpn_id_support() {
        return _mechtech_wpn_id_support;
    }

    public int get_modifier() {
        return _modifier;
    }

    public int get_platoon_size() {
        return _platoon_size;
    }

    public String get_platoon_type() {
        return _platoon_type;
    }

    public int get_squad_size() {
        return _squad_size;
    }

    public int get_swarmattack() {
        return _swarmattack;
    }

    public String get_to_hit_modifier() {
        return _to_hit_modifier;
    }

    public int get_troopers() {
        return _troopers;
    }

    public int get_uid() {
        return _uid;
    }

    public int get_utype() {
        return utype;
    }

    public String get_walking() {
        return _walking;
    }

    public String get_weapon1() {
        return _weapon1;
    }

    public int get_weapon1_count() {
        return _weapon1_count;
    }

    public String get_weapon2() {
        return _weapon2;
    }

    /**
     * Recomputed from weapon2_per_squad by CalculateWeaponSpecs whenever a secondary weapon is
     * set.
     */
    public int get_weapon2_count() {
        return _weapon2_count;
    }

    public boolean isArmored_infantry() {
        return armored_infantry;
    }

    public boolean isBeast_mounted_infantry() {
        return beast_mounted_infantry;
    }

    public boolean isDisposable_weapons() {
        return disposable_weapons;
    }

    public boolean isEcm_effect() {
        return ecm_effect;
    }

    public boolean isField_guns() {
        return field_guns;
    }

    public boolean isFractionalaccounting() {
        return fractionalaccounting;
    }

    public boolean isMelee_primary() {
        return melee_primary;
    }

    public boolean isOversized() {
        return oversized;
    }

    public boolean isSpecialized_infantry() {
        return specialized_infantry;
    }

    public boolean isXct_troops() {
        return xct_troops;
    }

    public void setAffiliation_id(int affiliation_id) {
        this.affiliation_id = affiliation_id;
    }

    public void setArmored_infantry(boolean armored_infantry) {
        this.armored_infantry = armored_infantry;
    }

    /**
     * Replaces the map that CalcAugs fills; CalculateWeaponSpecs reads the implant counts from
     * whichever map is set.
     */
    public void setAug_count(HashMap<Integer, Integer> aug_count) {
        this.aug_count = aug_count;
    }

    public void setAug_specs(HashMap<Integer, Integer> aug_specs) {
        this.aug_specs = aug_specs;
    }

    public void setAugmentations(String augmentations) {
        this.augmentations = augmentations;
    }

    public void setAux1(String aux1) {
        this.aux1 = aux1;
    }

    public void setAux2(String aux2) {
        this.aux2 = aux2;
    }

    /**
     * A positive value fixes the sub platoon size for the next CalculateWeaponSpecs run; 0 lets
     * that run compute the split.
     */
    public void setAux3(int aux3) {
        this.aux3 = aux3;
    }

    public void setAux4(int aux4) {
        this.aux4 = aux4;
    }

    public void setAux5(double aux5) {
        this.aux5 = aux5;
    }

    public void setAvailable_from(int available_from) {
        this.available_from = available_from;
    }

    public void setBeastMount(BeastMount beastMount) {
        this.beastMount = beastMount;
    }

    public void setBeast_mount(String beast_mount) {
        this.beast_mount = beast_mount;
    }

    public void setBeast_mount_extra(String beast_mount_extra) {
        this.beast_mount_extra = beast_mount_extra;
    }

    /**
     * The only place beast_mount_number is assigned; CalculateFactors multiplies it by the mount
     * weight.
     */
    public void setBeast_mount_number(int beast_mount_number) {
        this.beast_mount_number = beast_mount_number;
    }

    public void setBeast_mounted_infantry(boolean beast_mounted_infantry) {
        this.beast_mounted_infantry = beast_mounted_infantry;
    }

    public void setCamo_mods(Integer[] camo_mods) {
        this.camo_mods = camo_mods;
    }

    public void setDamage_divisor(double damage_divisor) {
        this.damage_divisor = damage_divisor;
    }

    public void setDisposable_special_features(HashMap<String, Boolean> disposable_special_features) {
        this.disposable_special_features = disposable_special_features;
    }

    public void setDisposable_weapon(String disposable_weapon) {
        this.disposable_weapon = disposable_weapon;
    }

    public void setDisposable_weapon_count(int disposable_weapon_count) {
        this.disposable_weapon_count = disposable_weapon_count;
    }

    public void setDisposable_weapon_damage(String disposable_weapon_damage) {
        this.disposable_weapon_damage = disposable_weapon_damage;
    }

    public void setDisposable_weapon_mechtech_wpn_id(int disposable_weapon_mechtech_wpn_id) {
        this.disposable_weapon_mechtech_wpn_id = disposable_weapon_mechtech_wpn_id;
    }

    public void setDisposable_weapon_to_hit_modifiers(String disposable_weapon_to_hit_modifiers) {
        this.disposable_weapon_to_hit_modifiers = disposable_weapon_to_hit_modifiers;
    }

    public void setDisposable_weapons(boolean disposable_weapons) {
        this.disposable_weapons = disposable_weapons;
    }

    public void setEcm_effect(boolean ecm_effect) {
        this.ecm_effect = ecm_effect;
    }

    public void setEquipment_rating(Equipment_Rating equipment_rating) {
        this.equipment_rating = equipment_rating;
    }

    public void setField_gun(String field_gun) {
        this.field_gun = field_gun;
    }

    public void setField_gun_ammo(int field_gun_ammo) {
        this.field_gun_ammo = field_gun_ammo;
    }

    /**
     * CalculateWeaponSpecs lowers this to max_field_gun when a field gun is set.
     */
    public void setField_gun_count(int field_gun_count) {
        this.field_gun_count = field_gun_count;
    }

    public void setField_gun_mechtech_wpn_id(int field_gun_mechtech_wpn_id) {
        this.field_gun_mechtech_wpn_id = field_gun_mechtech_wpn_id;
    }

    public void setField_guns(boolean field_guns) {
        this.field_guns = field_guns;
    }

    public void setFinal_disposable_damage(List<InfantryDamage> final_disposable_damage) {
        this.final_disposable_damage = final_disposable_damage;
    }

    public void setFinal_disposable_ranges(List<InfantryDamage> final_disposable_ranges) {
        this.final_disposable_ranges = final_disposable_ranges;
    }

    /**
     * Passing null lets the next GenerateFinalDamages_from_maximum_weapon_damage_field call
     * rebuild the list from the stored text.
     */
    public void setFinal_primary_damage(List<InfantryDamage> final_primary_damage) {
        this.final_primary_damage = final_primary_damage;
    }

    public void setFinal_primary_ranges(List<InfantryDamage> final_primary_ranges) {
        this.final_primary_ranges = final_primary_ranges;
    }

    public void setFinal_zero_hex_damage(List<InfantryDamage> final_zero_hex_damage) {
        this.final_zero_hex_damage = final_zero_hex_damage;
    }

    public void setFractionalaccounting(boolean fractionalaccounting) {
        this.fractionalaccounting = fractionalaccounting;
    }

    public void setImplantcrewbonus(int implantcrewbonus) {
        this.implantcrewbonus = implantcrewbonus;
    }

    public void setInfantryArmor(InfantryArmor infantryArmor) {
        this.infantryArmor = infantryArmor;
    }

    public void setInfantryFormation(InfantryFormation infantryFormation) {
        this.infantryFormation = infantryFormation;
    }

    public void setInfantryMotiveType(InfantryMotiveType infantryMotiveType) {
        this.infantryMotiveType = infantryMotiveType;
    }

    public void setInfantry_armor(String infantry_armor) {
        this.infantry_armor = infantry_armor;
    }

    public void setInfantry_armor_id(int infantry_armor_id) {
        this.infantry_armor_id = infantry_armor_id;
    }

    public void setIr_mods(Integer[] ir_mods) {
        this.ir_mods = ir_mods;
    }

    public void setJumping_hexes(String jumping_hexes) {
        this.jumping_hexes = jumping_hexes;
    }

    public void setMax_disposable_weapon(int max_disposable_weapon) {
        this.max_disposable_weapon = max_disposable_weapon;
    }

    public void setMax_field_gun(int max_field_gun) {
        this.max_field_gun = max_field_gun;
    }

    public void setMax_platoon_size(int max_platoon_size) {
        this.max_platoon_size = max_platoon_size;
    }

    public void setMax_squad_size(int max_squad_size) {
        this.max_squad_size = max_squad_size;
    }

    public void setMax_troopers(int max_troopers) {
        this.max_troopers = max_troopers;
    }

    public void setMax_weapon1(int max_weapon1) {
        this.max_weapon1 = max_weapon1;
    }

    public void setMax_weapon2(int max_weapon2) {
        this.max_weapon2 = max_weapon2;
    }

    public void setMax_weapon2_per_squad(int max_weapon2_per_squad) {
        this.max_weapon2_per_squad = max_weapon2_per_squad;
    }

    public void setMaxweaponlimit(int maxweaponlimit) {
        this.maxweaponlimit = maxweaponlimit;
    }

    public void setMechtech_aug_ids(String mechtech_aug_ids) {
        this.mechtech_aug_ids = mechtech_aug_ids;
    }

    public void setMelee_primary(boolean melee_primary) {
        this.melee_primary = melee_primary;
    }

    public void setMotive_type(String motive_type) {
        this.motive_type = motive_type;
    }

    public void setMovement_tons(double movement_tons) {
        this.movement_tons = movement_tons;
    }

    public void setMul_faction_id(int mul_faction_id) {
        this.mul_faction_id = mul_faction_id;
    }

    public void setNum_jumping(int num_jumping) {
        this.num_jumping = num_jumping;
    }

    public void setNum_walking(int num_walking) {
        this.num_walking = num_walking;
    }

    public void setOne_platoon_troopers(int one_platoon_troopers) {
        this.one_platoon_troopers = one_platoon_troopers;
    }

    public void setOversized(boolean oversized) {
        this.oversized = oversized;
    }

    /**
     * Per-squad count. CalculateWeaponSpecs subtracts it from the secondary weapon limit and, for
     * every squad, from the primary weapon count.
     */
    public void setParamedics(int paramedics) {
        this.paramedics = paramedics;
    }

    public void setPrimary_special_features(HashMap<String, Boolean> primary_special_features) {
        this.primary_special_features = primary_special_features;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public void setSpecializedInfantry(List<SpecializedInfantry> specializedInfantry) {
        this.specializedInfantry = specializedInfantry;
    }

    public void setSpecialized_infantry(boolean specialized_infantry) {
        this.specialized_infantry = specialized_infantry;
    }

    public void setSpecializedinfantry_tons(double specializedinfantry_tons) {
        this.specializedinfantry_tons = specializedinfantry_tons;
    }

    public void setStealth_systems(List<StealthArmorType> stealth_systems) {
        this.stealth_systems = stealth_systems;
    }

    public void setSub_platoons(int sub_platoons) {
        this.sub_platoons = sub_platoons;
    }

    public void setSuggested_platoon_size(int suggested_platoon_size) {
        this.suggested_platoon_size = suggested_platoon_size;
    }

    public void setSuggested_rating(Equipment_Rating suggested_rating) {
        this.suggested_rating = suggested_rating;
    }

    public void setSuggested_squad_size(int suggested_squad_size) {
        this.suggested_squad_size = suggested_squad_size;
    }

    public void setSwarmattack_tons(double swarmattack_tons) {
        this.swarmattack_tons = swarmattack_tons;
    }

    public void setTag_troops(int tag_troops) {
        this.tag_troops = tag_troops;
    }

    public void setTech_era(int tech_era) {
        this.tech_era = tech_era;
    }

    public void setTechbase_armor(int techbase_armor) {
        this.techbase_armor = techbase_armor;
    }

    public void setTechbase_base(int techbase_base) {
        this.techbase_base = techbase_base;
    }

    public void setTechbase_motivetype(int techbase_motivetype) {
        this.techbase_motivetype = techbase_motivetype;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public void setWalking_hexes(String walking_hexes) {
        this.walking_hexes = walking_hexes;
    }

    public void setWeapon2_per_squad(int weapon2_per_squad) {
        this.weapon2_per_squad = weapon2_per_squad;
    }

    public void setWeapon_tons(double weapon_tons) {
        this.weapon_tons = weapon_tons;
    }

    public void setWpn_disposable_weapon(Mechtech_wpn wpn_disposable_weapon) {
        this.wpn_disposable_weapon = wpn_disposable_weapon;
    }

    public void setWpn_field_gun(Mechtech_wpn wpn_field_gun) {
        this.wpn_field_gun = wpn_field_gun;
    }

    /**
     * Unlike setWpnFields, the single weapon setters do not recompute counts or tonnage;
     * CalculateWeaponSpecs must run afterwards.
     */
    public void setWpn_weapon1(Mechtech_wpn wpn_weapon1) {
        this.wpn_weapon1 = wpn_weapon1;
    }

    public void setWpn_weapon2(Mechtech_wpn wpn_weapon2) {
        this.wpn_weapon2 = wpn_weapon2;
    }

    public void setXct(String xct) {
        this.xct = xct;
    }

    public void setXctTroop(List<XCTTroop> xctTroop) {
        this.xctTroop = xctTroop;
    }

    public void setXct_troops(boolean xct_troops) {
        this.xct_troops = xct_troops;
    }

    public void setZero_hex_damage(String zero_hex_damage) {
        this.zero_hex_damage = zero_hex_damage;
    }

    public void set_affiliation(String _affiliation) {
        this._affiliation = _affiliation;
    }

    public void set_armor(String _armor) {
        this._armor = _armor;
    }

    public void set_bv(int _bv) {
        this._bv = _bv;
    }

    public void set_bv2(int _bv2) {
        this._bv2 = _bv2;
    }

    public void set_bvtext(String _bvtext) {
        this._bvtext = _bvtext;
    }

    public void set_cost(double _cost) {
        this._cost = _cost;
    }

    public void set_damage_divisor(String _damage_divisor) {
        this._damage_divisor = _damage_divisor;
    }

    /**
     * Overwritten by the next CalculateFactors call made while loadtime is false.
     */
    public void set_default_notes(String _default_notes) {
        this._default_notes = _default_notes;
    }

    public void set_equipment_rating(String _equipment_rating) {
        this._equipment_rating = _equipment_rating;
    }

    public void set_jumping(String _jumping) {
        this._jumping = _jumping;
    }

    /**
     * CalculateFactors recomputes _mass; a value set here also changes the fractional accounting
     * result of the next CalcCalculatedFields run.
     */
    public void set_mass(double _mass) {
        this._mass = _mass;
    }

    public void set_maximum_weapon_damage(String _maximum_weapon_damage) {
        this._maximum_weapon_damage = _maximum_weapon_damage;
    }

    public void set_mechtech_wpn_id(int _mechtech_wpn_id) {
        this._mechtech_wpn_id = _mechtech_wpn_id;
    }

    public void set_mechtech_wpn_id_support(int _mechtech_wpn_id_support) {
        this._mechtech_wpn_id_support = _mechtech_wpn_id_support;
    }

    public void set_modifier(int _modifier) {
        this._modifier = _modifier;
    }

    public void set_platoon_size(int _platoon_size) {
        this._platoon_size = _platoon_size;
    }

    public void set_platoon_type(String _platoon_type) {
        this._platoon_type = _platoon_type;
    }

    public void set_squad_size(int _squad_size) {
        this._squad_size = _squad_size;
    }

    public void set_swarmattack(int _swarmattack) {
        this._swarmattack = _swarmattack;
    }

    public void set_to_hit_modifier(String _to_hit_modifier) {
        this._to_hit_modifier = _to_hit_modifier;
    }

    /**
     * The trooper count drives mass, weapon counts and the sub platoon split, so
     * CalculateWeaponSpecs and CalculateFactors must run again for those values to follow.
     */
    public void set_troopers(int _troopers) {
        this._troopers = _troopers;
    }

    public void set_uid(int _uid) {
        this._uid = _uid;
    }

    public void set_utype(int utype) {
        this.utype = utype;
    }

    /**
     * Parsed by CalcCalculatedFields and CalculateFactors; a leading part that is not a number
     * makes CalcCalculatedFields fall back to 0 movement.
     */
    public void set_walking(String _walking) {
        this._walking = _walking;
    }

    public void set_weapon1(String _weapon1) {
        this._weapon1 = _weapon1;
    }

    public void set_weapon1_count(int _weapon1_count) {
        this._weapon1_count = _weapon1_count;
    }

    public void set_weapon2(String _weapon2) {
        this._weapon2 = _weapon2;
    }

    /**
     * CalculateWeaponSpecs replaces this from the per-squad value when a secondary weapon is set;
     * weapon2_per_squad is derived from this count only in the loading constructor.
     */
    public void set_weapon2_count(int _weapon2_count) {
        this._weapon2_count = _weapon2_count;
    }
}

/*
 * Models one aerospace unit design and works out its derived tonnage, slot, heat, crew, speed and
 * capacity figures from raw stats and from its lists of weapons, equipment, cargo bays, crews and
 * grav decks. Both constructors store raw values and then run three passes in order:
 * CalcCalculatedFields (turns text into numbers and flags), CalculateFactors (engine, speed,
 * structural integrity, heat sink and dropship limits) and CalculateUsedTons (totals and free
 * space). Each list setter reruns the pass for its own list, and CalculateUsedTons only adds up
 * subtotals those passes leave behind, so it gives current totals only after them. Many derived
 * fields are written by more than one pass, for example targeting computer, CASE and fire control
 * values, and the pass that runs last decides the stored value.
 */
package hu.cylevik.mfportable;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The "A" tag passed to the superclass is the same value getMf_type returns. Serializable lets the
 * whole design, component lists included, travel as one object; serialVersionUID is fixed at 1.
 */
public class AeroDetail
        extends UnitDetail
        implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * CalcCalculatedFields fills this from the text after the "/" in _tech and falls back to 3145
     * when that text is not a number. It also seeds available_from and chooses the jump sail mass
     * for primitive sails.
     */
    public int tech_era;            // More detailed tech year at which this unit became available

    /**
     * Only the getter and setter touch this flag; no calculation in this class reads it.
     */
    boolean supportvehicle = false; // "Support" or "Fighter" Units

    /**
     * RenormWeapons can replace this list with a new list of clones, so a reference taken before
     * setAeros_weapons may no longer be the live list.
     */
    List<AeroWeapon> aeros_weapons;
    List<AeroEquipment> aeros_equipments;
    List<AeroCargoBay> aeros_cargobays;
    List<AeroCrew> aeros_crews;
    List<AeroGravdeck> aeros_gravdecks;

    // Extra passed through data
    String _vesseltype;
    /**
     * Any value containing "Civilian" sets the civilian flag, which changes bonus heat sinks for
     * some unit types and the base minimum crew.
     */
    String _rulesset;
    int _mass;
    /**
     * May hold comma-separated "L:", "W:" and "H:" parts, which CalcCalculatedFields splits into
     * design_length, design_width and design_height after removing "meters" and "&nbsp;".
     */
    String _length;
    String _kfdrivemanufacturer;
    /**
     * For mixed-tech designs a "(IS" or "(C)" marker in this text picks techbase_internal, which
     * heat sinks and targeting then follow.
     */
    String _frame;
    String _saildiameter;
    String _enginename;
    String _armor_manufacturer;
    String _manufacturer;
    String _location;
    String _communicationsystem;
    String _targetingsystem;


    int _enginerating;
    /**
     * Substrings in this text steer the math: "Large" raises the rating ceiling to 500,
     * "Primitive" lowers speed limits and heat sinks, and "Fusion", "I.C.E", "Turbine", "Cell" and
     * "Fission" choose bonus heat sinks. An "N/A" value is rewritten to "Fusion Engine".
     */
    String _enginetype;
    String _enginespec;
    double _enginespecmass;
    double _enginemass;
    String _powerplant;
    double _powerplantmass;
    /**
     * Walking and running are kept as text because they may carry a bracketed suffix; "6 [8]"
     * parses to 6. Text that is not a number raises NumberFormatException out of
     * CalcCalculatedFields.
     */
    String _walking;
    String _running;

    int _structuralintegrity;
    double _structuralintegritymass;


    /**
     * A bracketed suffix here is stripped to give hstype, so "Double [30]" gives "Double".
     */
    String _heatsink_type;
    int _heatsink_capacity;
    double _heatsink_mass;
    double _armor_tonnage;
    String _armor_type;
    /**
     * Total armor points; CalcCalculatedFields subtracts the six arc values below to get
     * armor_points_remaining, clamped at zero.
     */
    int _armor_points;
    String _armor_scale;
    int _afront;
    int _afleft;
    int _afright;
    int _aaleft;
    int _aaright;
    int _arear;

    int _dropshipcapacity;
    double _dropshipmass;

    String _lifeboats;
    double _lifeboatsmass;
    String _escapepods;
    double _escapepodsmass;

    double _cost;
    int _bv;
    String _weaponvalue;
    String _damagefactor;
    String _maintenance;
    String _battleforce2;
    int _bv2;

    /**
     * Integer unit type code. The bands 10–14, 20–21, 30–31, 40–42, 50–52, 60–62 and 70 pick
     * branches in the limit, heat sink, tonnage and equipment methods. Type 12 also marks the
     * design omni, and type 13 keeps weapon mounts unmerged.
     */
    int _utype;

    // Stored BV Values
    int _bv1_mf;
    int _bv1_hm;
    int _bv2_mf;
    int _bv2_hm;
    int _bv1_w_c3;

    // Extra Internal Values
    int walkingbonus;
    /**
     * The bonus values start at -1 and the has-bonus flags at false in both constructors; after
     * that only setters change them.
     */
    int runningbonus;
    int jumpingbonus;
    boolean haswalkbonus;
    boolean hasrunbonus;
    boolean hasjumpbonus;
    int walkingbonus2;
    int jumpingbonus2;
    boolean haswalkbonus2;
    boolean hasjumpbonus2;

    /**
     * Built from _weaponvalue when it holds a "/", otherwise left null until FinalizeLoad derives
     * it from the cost calculation.
     */
    public Equipment_Rating suggested_rating;
    /**
     * ClearCalculatedFields sets this back to zero. The equipment pass only fills it while it is
     * still zero, so the first fuel entry after a clear decides it.
     */
    double fuel_mass;

    /**
     * Created lazily by CalcCalculatedFields or FinalizeLoad, whichever runs first, and reused for
     * configuration, tonnage ceiling and rules lookups.
     */
    AeroCommon ac;
    List<String> acomps;
    /**
     * Looked up from _vesseltype on every CalcCalculatedFields run; its rules_level acts as a
     * floor for ruleslevel.
     */
    AeroCommon.AeroConfig aeroconfig;

    boolean LAM;
    int _aaleft_max;
    int _aaright_max;
    int _afleft_max;
    int _afright_max;
    int _afront_max;
    int _arear_max;
    /**
     * Rebuilt with a zero for every armor location of the unit type on each CalcCalculatedFields
     * run. For unit types below 20 its values are added to wpncntperarc so armor takes up
     * per-location slots.
     */
    HashMap<String, Integer> _armor_crits;
    double _armor_multi;
    /**
     * Seeded into wpncntperarc like the armor map. A blue shield found in the weapon or equipment
     * pass refills it with Nose, L/RW and Aft set to 1.
     */
    HashMap<String, Integer> _blueshield_crits;
    double _blueshield_mass;
    int _case_eq2_crits;
    double _case_eq2_mass;
    int _case_eq_crits;
    double _case_eq_mass;
    int _cockpitcrits;
    double _cockpitmass;
    String _cockpits;
    int _coolantpod;
    int _coolantpodcrits;
    String _coolantpodlocation;
    double _coolantpodmass;
    int _dropshipcapacity_min;
    int _enviro_sealing_crits;
    double _enviro_sealing_mass;
    int _lam_equipment_crits;
    double _lam_equipment_mass;
    String _lam_type;
    int _maxarmor_points;
    double _maxarmor_tons;
    int _maxenginerating;
    int _radicalheatsinksystem_crits;
    double _radicalheatsinksystem_mass;
    int _tarcomp_crits;
    double _tarcomp_mass;
    int _turret_crits;
    double _turret_mass;
    int _walking_max;
    int _walking_min;
    /**
     * Only set through its setter; CalculateUsedTons adds it into usedcrits.
     */
    int armor_crits;
    int armor_points_available;
    int armor_points_remaining;
    String armorcritsstr;
    int atac;
    double atac_mass;
    int basecrew;
    boolean blueshield;
    int blueshield_crits;
    int bonusheatsinks;
    int builtinheatsinks;
    double burndays;
    int cargobay_crew;
    int cargobaycrits;
    double cargobaytons;
    boolean case_eq;
    boolean case_eq2;
    boolean civilian;
    String cockpittype;
    String configcode;
    int crewandcontrolcrits;
    double crewandcontrolcritsmass;
    int crewcrits;
    double crewmass;
    String design_height;
    String design_length;
    String design_width;
    int doors;
    boolean droneos;
    int droneos_crits;
    double droneos_mass;
    /**
     * Sum of the capacities of cargo bays with id 982. Each one lowers maxdropshipcapacity by 2 in
     * the dropship capacity formulas.
     */
    int dropshuttle_bays;
    int dtacs;
    double dtacs_mass;
    boolean ecm;
    boolean energycollectingsail;
    double energycollectingsail_mass;
    int energycolletingsail_integrity;
    boolean energystoragebatteries;
    int energystoragebatteries_cnt;
    double energystoragebatteries_mass;
    boolean enviro_sealing;
    int eq_crew;
    int equipmentcrits;
    double equipmentmass;
    int ergwpnheat;
    double ergwpnmass;
    int externals;
    double firecontrolcomputermass;
    double foodmass;
    double foodsupply;
    /**
     * True when any of five masses is off the half-ton grid; CalcCalculatedFields then forces
     * rules level 4. It is also passed to the AeroCommon rounding helpers throughout the weapon
     * and equipment passes.
     */
    boolean fractionalaccounting;
    int freearmor;
    int freearmor_per_location;
    int freecrits;
    double freetons;
    int fuel_points;
    double fuel_pump_mass;
    String fuel_type;
    int fuelsystemcrits;
    double fuelsystemmass;
    int fullcrew;
    /**
     * Total slot capacity from CalculateUsedTons: location space times 4, 6 or 8 by unit type.
     */
    int fullcrits;
    int fullpeople;
    int fullweaponheat;
    int gravdeckcrits;
    double gravdecktons;
    int gunners;
    int heatcrits;
    double heattons;
    boolean hpg;
    double hpg_mass;
    String hstype;
    int jump_sail_integrity;
    double jump_sail_mass;
    String jump_sail_type;
    int kf_drive_integrity;
    int kf_drive_jumpdistance;
    String kf_drive_type;
    double kf_drive_weight;
    int lifeboatmin;
    boolean lithiumfusionbattery;
    double lithiumfusionbattery_mass;
    String lrmfcstype;
    /**
     * Per-location count of weapons with ids 478, 479 or 480, rebuilt as a new map on each weapon
     * pass. massdrivertype keeps the last such id seen, or -1 if there is none.
     */
    HashMap<String, Integer> mass_drivers;
    int massdrivertype;
    int maxbuiltinheatsinks;
    int maxdoors;
    int maxdropshipcapacity;
    int maxexternals;
    int mineq_crew;
    int minrobot_crew;
    String mmlfcstype;
    boolean modulararmor;
    int movementcrits;
    double movementtons;
    String mrmfcstype;
    boolean navalc3;
    double navalc3_mass;
    boolean ncss;
    double ncss_mass;
    String ncss_type;
    int num_jumping;
    int num_running;
    /**
     * Parsed from _walking and _running; these feed the speed and structural integrity limits,
     * engine mass correction and external load limits.
     */
    int num_walking;
    int officers;
    boolean omni;
    int otherequipmentcrits;
    double otherequipmenttons;
    int passengers;
    int pcmt;
    double pcmt_mass;
    boolean poweramplifier;
    double poweramplifier_mass;
    boolean radicalheatsinksystem;
    double repairfacilitymass;
    int robot_crew;
    boolean roboticcrew;
    int ruleslevel;
    boolean sds_jammer;
    double sds_jammer_mass;
    boolean sds_self_destruct;
    double sds_self_destruct_mass;
    /**
     * Structural integrity range from GetWalkingandSILimits; unit types not listed there keep the
     * last values set.
     */
    int si_max;
    int si_min;
    boolean space_station_kf_adapter;
    double spare_parts_mass;
    double spare_parts_percent;
    String srmfcstype;
    int structurecrits;
    double structuretons;
    boolean superheavy;
    boolean tarcomp;
    int targetingcrits;
    double targetingmass;
    int techbase;
    int techbase_armor;
    int techbase_engine;
    int techbase_heatsink;
    int techbase_internal;
    int techbase_movementoptions;
    int techbase_targeting;
    boolean towing_adapter;
    double towing_adapter_mass;
    /**
     * Totals from CalculateUsedTons; freecrits and freetons are capacity minus these.
     */
    int usedcrits;
    double usedtons;
    boolean vstol;
    double vstol_mass;
    int weaponcrits;
    double weapontons;
    boolean wob_super_jump_drive;

    // Customer Variable Items
    int crew_in_standard_quarters; // How many crew will fit in crew quarters
    int crew_in_transport_bays; // Number of crews who fit in transport bays as internals
    int crew_in_cargo_bays;   // Number of Crew who fit in cargo space bays

    /**
     * Minimum crew figures, recomputed by CalculateCrewsSpecs and SetMinCrews. mineq_crew and
     * mingunners also collect requirements from the weapon, equipment and cargo bay passes.
     */
    int mincrew;
    int minofficers;
    int mingunners;
    /**
     * Reset to 1.0 by ClearCalculatedFields; nothing else here changes it apart from the setter.
     */
    double fuel_efficiency;
    /**
     * Zero means unset; the next CalcCalculatedFields run replaces zero with tech_era.
     */
    public int available_from;

    /**
     * Passing null means no bay component is looked up here, so only bays that already carry a
     * component can be marked. The pass also adds, updates or removes the "Bay Personnel" entry in
     * aeros_crews, so a crew list set afterwards replaces that entry with whatever the new list
     * holds.
     */
    public void setAeros_cargobays(List<AeroCargoBay> aeros_cargobays) {
        this.aeros_cargobays = aeros_cargobays;

        CalculateCargoBaySpecs(null);
    }

    /**
     * Passing null skips filling in missing accommodation and crew type objects. The minimum crew
     * math reads mingunners, mineq_crew, cargobay_crew, roboticcrew and cockpittype, so the
     * weapon, equipment and cargo lists should be set first for current values.
     */
    public void setAeros_crews(List<AeroCrew> aeros_crews) {
        this.aeros_crews = aeros_crews;

        CalculateCrewsSpecs(null);
    }

    /**
     * Only equipment subtotals are recomputed here; used and free tonnage stay as they were until
     * CalculateUsedTons runs again.
     */
    public void setAeros_equipments(List<AeroEquipment> aeros_equipments) {
        this.aeros_equipments = aeros_equipments;

        CalculateEquipmentSpecs();
    }

    /**
     * Only the grav deck tonnage is refreshed; CalculateUsedTons must run again for usedtons and
     * freetons to include it.
     */
    public void setAeros_gravdecks(List<AeroGravdeck> aeros_gravdecks) {
        this.aeros_gravdecks = aeros_gravdecks;

        CalculateGravDeckSpecs();
    }

    /**
     * Mounts are merged first so the weapon pass sees the final locations. The weapon pass must
     * then finish before CalculateUsedTons, which adds weaponcrits, weapontons and fire control
     * mass into the totals.
     */
    public void setAeros_weapons(List<AeroWeapon> aeros_weapons) {
        this.aeros_weapons = aeros_weapons;

        RenormWeapons();

        CalculateWeaponSpecs();

        CalculateUsedTons();
    }

    /**
     * _picfiles is inherited from UnitDetail.
     */
    public String getPicfiles() {
        return _picfiles;
    }

    public void setPicfiles(String picfiles) {
        this._picfiles = picfiles;
    }


    /**
     * Loads a stored design. After the superclass takes the shared descriptive fields, every raw
     * stat is copied, and then the three calculation passes run. The five component lists stay
     * null here, so the list setters must supply them before any pass that loops over a list
     * without a null check.
     */
    public AeroDetail(int id, int owner_id, int active, String picturefile, String filename, String name, String varnt,
                      String tech, String vesseltype, String rules, String rulesset, int mass,
                      String length, String kfdrivemanufacturer, String frame, String saildiameter,
                      String enginename, String armor_manufacturer, String manufacturer,
                      String location, String communicationsystem,
                      String targetingsystem, String overview, String capabilities, String deployment, String variants, String battlehistory, String notable,
                      int enginerating, String enginetype, String enginespec, double enginespecmass, double enginemass,
                      String powerplant, double powerplantmass, String walking, String running,
                      int structuralintegrity, double structuralintegritymass,
                      String heatsink_type, int heatsink_capacity, double heatsink_mass,
                      double armor_tonnage, String armor_type, int armor_points, String armor_scale,
                      int afront, int afleft, int afright, int aaleft, int aaright, int arear,
                      int dropshipcapacity, double dropshipmass, String lifeboats, double lifeboatsmass,
                      String escapepods, double escapepodsmass, double cost,
                      int bv, String weaponvalue, String damagefactor,
                      String maintenance, String battleforce2, int bv2,
                      String subtro, int utype, String secondpic, String source, List<String> usedby,
                      int fav, String picfiles, int bv1_mf, int bv1_hm,
                      int bv2_mf, int bv2_hm, int bv1_w_c3, String notes,
                      String design_quirks) {

        // Now Set the Passed along Objects
        super("A", id, owner_id, active, picturefile,
                name, varnt, overview, capabilities, deployment, variants, battlehistory,
                notable, fav, notes, design_quirks, picfiles,
                usedby, filename, tech, rules, subtro, secondpic,
                source);

        this._vesseltype = vesseltype;
        this._rulesset = rulesset;
        this._mass = mass;
        this._length = length;
        this._kfdrivemanufacturer = kfdrivemanufacturer;
        this._frame = frame;
        this._saildiameter = saildiameter;
        this._enginename = enginename;
        this._armor_manufacturer = armor_manufacturer;
        this._manufacturer = manufacturer;
        this._location = location;
        this._communicationsystem = communicationsystem;
        this._targetingsystem = targetingsystem;

        _enginerating = enginerating;
        _enginetype = enginetype;
        _enginespec = enginespec;
        _enginespecmass = enginespecmass;
        _enginemass = enginemass;
        _powerplant = powerplant;
        _powerplantmass = powerplantmass;

        _walking = walking;
        _running = running;

        _structuralintegrity = structuralintegrity;
        _structuralintegritymass = structuralintegritymass;

        _heatsink_type = heatsink_type;
        _heatsink_capacity = heatsink_capacity;
        _heatsink_mass = heatsink_mass;
        _armor_tonnage = armor_tonnage;
        _armor_type = armor_type;
        _armor_points = armor_points;
        _armor_scale = armor_scale;
        _afront = afront;
        _afleft = afleft;
        _afright = afright;
        _aaleft = aaleft;
        _aaright = aaright;
        _arear = arear;
        _dropshipcapacity = dropshipcapacity;
        _dropshipmass = dropshipmass;
        _lifeboats = lifeboats;
        _lifeboatsmass = lifeboatsmass;
        _escapepods = escapepods;
        _escapepodsmass = escapepodsmass;
        _cost = cost;
        _bv = bv;
        _weaponvalue = weaponvalue;
        _damagefactor = damagefactor;
        _maintenance = maintenance;
        _battleforce2 = battleforce2;
        _bv2 = bv2;
        _utype = utype;
        // Store the Calculated BV Values
        _bv1_mf = bv1_mf;
        _bv1_hm = bv1_hm;
        _bv2_mf = bv2_mf;
        _bv2_hm = bv2_hm;
        _bv1_w_c3 = bv1_w_c3;

        // Extra Internal Values
        walkingbonus = -1;
        runningbonus = -1;
        jumpingbonus = -1;
        haswalkbonus = false;
        hasrunbonus = false;
        hasjumpbonus = false;

        // calculate or default a starting point for ratings
        if (_weaponvalue.contains("/")) {
            // Only a value containing "/" is treated as a rating string. Anything else leaves the
            // rating null, so FinalizeLoad later derives one from the cost calculation and writes
            // it back into _weaponvalue.
            suggested_rating = new Equipment_Rating (_weaponvalue);
        } else {
            suggested_rating = null;
        }

        // Starting at zero makes CalcCalculatedFields copy tech_era into available_from.
        this.available_from = 0;

        // Order matters: CalculateFactors reads num_walking, civilian, techbase_engine and the
        // corrected engine type set by CalcCalculatedFields, and CalculateUsedTons reads the
        // engine mass that CalculateFactors may fill in.
        CalcCalculatedFields();

        CalculateFactors();

        CalculateUsedTons();

    }

    /**
     * Builds an editable starting design: a 65-ton type-11 unit with a 260 Fusion engine, 6/9
     * speed, 20 single heat sinks and 184 armor points. It then runs the same three passes as the
     * loading constructor and finally installs empty component lists through the setters, so every
     * list subtotal starts at zero.
     */
    public AeroDetail(int owner_id) {
        super("A", owner_id);

        // Gives techbase 0 and tech_era 3025 once CalcCalculatedFields parses it.
        _tech = "Inner Sphere / 3025";

        _vesseltype = "Aerospace Fighter";
        // Parses to ruleslevel 3 unless the configuration floor or fractional accounting raises
        // it.
        _rules = "Level 3, Standard design";
        _rulesset = "Military";
        _mass = 65;
        _length = "N/A";
        _kfdrivemanufacturer = "N/A";
        _frame = "";
        _saildiameter = "N/A";
        _enginename = "";
        _armor_manufacturer = "";
        _manufacturer = "";
        _location = "";
        _communicationsystem = "";
        _targetingsystem = "";

        _enginerating = 260;
        _enginetype = "Fusion";
        _enginespec = "N/A";
        _enginespecmass = 0;
        _enginemass = 13.5;
        _powerplant = "N/A";
        _powerplantmass = 0;
        _walking = "6";
        _running = "9";

        _structuralintegrity = 6;
        _structuralintegritymass = 0;


        _heatsink_type = "Single";
        _heatsink_capacity = 20;
        _heatsink_mass = 10d;
        _armor_tonnage = 11.5;
        _armor_type = "Standard";
        // The arcs below add up to 60 + 44 + 44 + 0 + 0 + 36 = 184, so armor_points_remaining
        // starts at zero.
        _armor_points = 184;
        _armor_scale = "Standard";
        _afront = 60;
        _afleft = 44;
        _afright = 44;
        _aaleft = 0;
        _aaright = 0;
        _arear = 36;
        _dropshipcapacity = 0;
        _dropshipmass = 0d;
        _lifeboats = "N/A";
        _lifeboatsmass = 0;
        _escapepods = "N/A";
        _escapepodsmass = 0;
        _cost = 0;
        _bv = 0;
        _weaponvalue = "";
        _damagefactor = "";
        _maintenance = "";
        _battleforce2 = "";
        _bv2 = 0;

        // Type 11 falls into the 11/12/14 speed branch. With the 400 rating ceiling that gives
        // floor(400 / 65) + 2 = 8 as the speed maximum, and structural integrity max(6,
        // floor(6.5)) = 6.
        _utype = 11;

        _source = "My Custom Aero";

        // Store the Calculated BV Values
        _bv1_mf = 0;
        _bv1_hm = 0;
        _bv2_mf = 0;
        _bv2_hm = 0;
        _bv1_w_c3 = 0;

        // Extra Internal Values
        walkingbonus = -1;
        runningbonus = -1;
        jumpingbonus = -1;
        haswalkbonus = false;
        hasrunbonus = false;
        hasjumpbonus = false;

        // default a starting point for ratings
        suggested_rating = new Equipment_Rating ("C", "C", "C", "C");

        fuel_mass = 2;

        // Use all of these to initialize the calculated fields
        CalcCalculatedFields();

        CalculateFactors();

        // This will need to be done after we know all the stat item's weights
        CalculateUsedTons();

        // These are used externally to be set
        setAeros_weapons(new ArrayList<>());
        // Cargo bays are set before crews so the crew pass could see cargobay_crew. With empty
        // lists cargobay_crew is zero and the aeros_crews null check keeps the bay step from
        // adding an entry.
        setAeros_equipments(new ArrayList<>());
        setAeros_cargobays(aeros_cargobays = new ArrayList<>());
        setAeros_crews(aeros_crews = new ArrayList<>());
        setAeros_gravdecks(aeros_gravdecks = new ArrayList<>());
    }

    /**
     * Any id of 99999 or more counts as user-made; 99999 gives true and 99998 false.
     */
    public boolean isCustom () {
        return _id >= 99999;
    }

    /**
     * Turns the stored text fields into numbers and flags, and rewrites some source strings in
     * place (_enginetype, _rules, _lifeboats, _escapepods, _saildiameter, _length) so a second run
     * finds them already cleaned. It starts by wiping the values the weapon and equipment passes
     * set, so those passes must run again afterwards for their masses to count.
     */
    public void CalcCalculatedFields() {

        // Resets equipment flags and masses, the civilian flag, the fire control strings and the
        // engine spec, which is set to "N/A" with mass 0.
        ClearCalculatedFields();

        // Mark whether components are omni or not
        if (_vesseltype.contains("Omni") || _utype == 12) {
            // Type 12 counts as omni even when the vessel type text lacks "Omni".
            omni = true;
        } else {
            omni = false;
        }

        // Armor Crit Hash Map
        _armor_crits = new HashMap<>();
        // A new map each run drops any earlier crit counts; the keys come from
        // AeroCommon.getArmorLocations for the current unit type.
        for (String s : AeroCommon.getArmorLocations(_utype)) {
            _armor_crits.put(s, 0);
        }

        // Get an AeroCommon Object Instance
        if (ac == null) {
            // Reusing the existing instance keeps any state AeroCommon built up between runs.
            ac = new AeroCommon();
        }
        // This is set to the defaults based on the unit type
        aeroconfig = ac.getAeroConfig(_vesseltype);

        // Set the local hs type
        if (_heatsink_type.indexOf("[") != -1) {
            // Text up to the first "[" is trimmed, so "Double [30]" becomes "Double"; text without
            // a bracket is used whole.
            hstype = _heatsink_type.substring(0, _heatsink_type.indexOf("[")).trim();
        } else {
            hstype = _heatsink_type;
        }

        // Find the maximum tons for this configuration
        Integer[] gwtons = ac.getMaxTonnageToConfig(_vesseltype);
        // Only the first element of the returned array is used as the ceiling. A mass equal to it
        // is not superheavy; one ton more is.
        if (_mass > gwtons[0]) {
            superheavy = true;
        } else {
            superheavy = false;
        }

        if (_enginetype.contains("N/A")) {
            // A powerplant-only entry becomes a fusion engine whose mass is the powerplant mass,
            // so later engine math has a real type to match.
            _enginetype = "Fusion Engine";
            _enginemass = _powerplantmass;
        }

        // Config code for the unit type
        configcode = ac.getConfigCodeToUtype(_utype);

        // Update as needed the parsed cockpit type
        cockpittype = "Aerospace Cockpit";
        // Both cockpit fields are reset to the default here. The equipment pass replaces them when
        // it finds an entry containing "Thrusters".
        _cockpits = "Aerospace Cockpit";

        // Set local TechBase (0 = IS, 1 = Clan, 2 = Mixed)
        techbase = 0;
        // "Mixed" is checked after "Clan", so text containing both gives 2. Text with neither
        // stays 0.
        if (_tech.contains("Clan")) {
            techbase = 1;
        }
        if (_tech.contains("Mixed")) {
            techbase = 2;
        }

        // Parse the Rules
        ruleslevel = 1;
        // The checks run from level 1 to level 4, so the highest level mentioned wins; text naming
        // no level stays at 1.
        if (_rules.contains("Level 1")) {
            ruleslevel = 1;
        }
        if (_rules.contains("Level 2")) {
            ruleslevel = 2;
        }
        if (_rules.contains("Level 3")) {
            ruleslevel = 3;
        }
        if (_rules.contains("Level 4")) {
            ruleslevel = 4;
        }

        // A design below the configuration's minimum is lifted to it and its rules text replaced
        // from AeroCommon.RULESLEVEL; level 3 reads index 2.
        if(ruleslevel < aeroconfig.rules_level) {
            // Upgrade by force the rules level
            ruleslevel = aeroconfig.rules_level;
            _rules = AeroCommon.RULESLEVEL[ruleslevel-1];
        }

        // If the design is made from Civilian Designs only, then mark as such
        if (_rulesset.contains("Civilian")) {
            civilian = true;
        } else {
            civilian = false;
        }

        // Determine Tech Era Code
        tech_era = 0;
        try {
            // Parses whatever follows the first "/", so "Clan / 3060" gives 3060. Without a "/",
            // indexOf returns -1 and the whole string is parsed, which fails for "Clan" and falls
            // back to 3145.
            tech_era = Integer.parseInt(_tech.substring(_tech.indexOf("/") + 1).trim());
        } catch (Exception ex) {
            tech_era = 3145;
        }
        // Only an unset value is filled, so an availability chosen through the setter survives
        // later runs.
        if (available_from == 0) {
            available_from = tech_era;      // Set the Default "Available From" to the tech era by default.
        }

        // Clear all crew values
        mincrew = 0;
        // Actual crew counts, cargobay_crew included, are zeroed; the cargo bay and crew passes
        // rebuild them from their lists.
        minofficers = 0;
        mingunners = 0;

        officers = 0;
        basecrew = 0;
        gunners = 0;
        eq_crew = 0;
        cargobay_crew = 0;

        // Override Walking with modifier included walking?
        if (_walking.indexOf("[") > -1) {
            // The text before "[" is trimmed and parsed, so "6 [8]" gives 6. A value without a
            // bracket must be a plain integer.
            num_walking = Integer.parseInt(_walking.substring(0, _walking.indexOf("[")).trim());
        } else {
            num_walking = Integer.parseInt(_walking);
        }

        // Override Running with modifier included running?
        if (_running.indexOf("[") > -1) {
            num_running = Integer.parseInt(_running.substring(0, _running.indexOf("[")).trim());
        } else {
            num_running = Integer.parseInt(_running);
        }

        // Determine Armor Points Remaining
        armor_points_remaining = (_armor_points - _afront - _afleft - _afright - _aaleft - _aaright - _arear);
        // With the default design 184 − 60 − 44 − 44 − 0 − 0 − 36 = 0. Arcs that add up to more
        // than the total give zero here, not a negative number.
        if (armor_points_remaining < 0) {
            armor_points_remaining = 0;
        }

        // Set TechBases
        GetTechbaseForComponents();

        // Runs after engine mass and powerplant handling. Since ClearCalculatedFields just zeroed
        // poweramplifier_mass, that term passes the check here. A true result forces level 4 and
        // takes the fourth entry of ac.ruleslevel as the rules text.
        fractionalaccounting = DetermineFractionalAccounting();
        if (fractionalaccounting) {
            ruleslevel = 4;
            _rules = ac.ruleslevel.get(3);
        }

        // Strip off data from end of fields as needed
        if (_lifeboats.contains("(")) {
            // Drops a trailing parenthetical, so "12 (60 tons)" becomes "12"; escape pods get the
            // same treatment below.
            _lifeboats = _lifeboats.substring(0, _lifeboats.indexOf("(")).trim();
        }
        if (_escapepods.contains("(")) {
            _escapepods = _escapepods.substring(0, _escapepods.indexOf("(")).trim();
        }

        // Fix Notes
        if (_notes == null) {
            _notes = "";
        }

        if (_design_quirks != null) {
            // Stored quirk text is parsed into the list. A null stored value gives an empty list
            // and empty text, so later code never meets null here.
            design_quirks = DatabaseHandler.extractDesignQuirks_from_String(_design_quirks);
        } else {
            design_quirks = new ArrayList<>();
            _design_quirks = "";
        }

        // Now: Fix Fields that are dirty
        if (_saildiameter != null) {
            // Removes "&nbsp;" and "meters" and trims, leaving just the number text.
            _saildiameter = _saildiameter.replace("&nbsp;", "");
            _saildiameter = _saildiameter.replace("meters", "");
            _saildiameter = _saildiameter.trim();
        }

        // The length may hold comma separated L:, W: and H: dimensions
        if (_length != null) {
            // Cleaned the same way as the sail diameter before dimension parsing.
            _length = _length.replace("meters", "");
            _length = _length.replace("&nbsp;", "");
            _length = _length.trim();
            // "L:120,W:40,H:30" splits into three parts. Each part that contains "L", "W" or "H"
            // sets the matching dimension with its prefix removed, giving 120, 40 and 30. Text
            // without commas is taken entirely as the length, with width and height left empty.
            if (_length.contains(",")) {
                final String[] dims = _length.split(",");
                for (String str : dims) {
                    if (str.contains("L")) {
                        design_length = str.replace("L:", "");
                    }
                    if (str.contains("W")) {
                        design_width = str.replace("W:", "");
                    }
                    if (str.contains("H")) {
                        design_height = str.replace("H:", "");
                    }
                }
            } else {
                // No Commas?
                design_length = _length;
                design_width = "";
                design_height = "";
            }

            // A second clean strips any prefix left over, for example in text without commas; null
            // values pass through unchanged.
            design_length = CleanDimensions (design_length);
            design_width = CleanDimensions (design_width);
            design_height = CleanDimensions (design_height);
        }
    }

    /**
     * Removes every "L:", "W:" and "H:" from the text and returns null for null. replaceAll treats
     * its first argument as a regular expression, but these prefixes contain no special
     * characters.
     */
    public static String CleanDimensions(String text) {

        if (text != null) {
            text = text.replaceAll("L:", "");
            text = text.replaceAll("W:", "");
            text = text.replaceAll("H:", "");
        }

        return text;
    }

    public boolean isSupportvehicle() {
        return supportvehicle;
    }

    public void setSupportvehicle(boolean supportvehicle) {
        this.supportvehicle = supportvehicle;
    }

    /**
     * Sums mounted counts per _mechtech_wpn_id, skipping entries whose id is negative. A split
     * mount counts twice and the name comes from the first weapon seen with that id. Two weapons
     * at "L/RW" plus one at "Nose" with the same id give 2 × 2 + 1 = 5. The rows follow HashMap
     * order, not list order, and a null list gives an empty result.
     */
    public List<AeroAllWeapon> getAllWeapons() {
        List<AeroAllWeapon> aeros = new ArrayList<>();

        if (aeros_weapons != null) {
            // special structure to summarise the weapon data
            HashMap<Integer, Integer> aeros_eq_id_quantity = new HashMap<>();
            HashMap<Integer, String> aeros_eq_id_name = new HashMap<>();
            for (AeroWeapon aw : aeros_weapons) {
                String wpn_name = AeroCommon.NormalizeWeaponName(aw._weaponname);
                if (aw._mechtech_wpn_id > -1) {
                    // A location containing "/" covers both sides, so each weapon there is counted
                    // twice.
                    int eq_multi = (aw._weaponloc.contains("/") ? 2 : 1);
                    // Record the total weapons in the unit
                    if (aeros_eq_id_quantity.containsKey(aw._mechtech_wpn_id)) {
                        aeros_eq_id_quantity.put(aw._mechtech_wpn_id, (aeros_eq_id_quantity.get(aw._mechtech_wpn_id) + (aw._weaponcnt * eq_multi)));
                    } else {
                        aeros_eq_id_quantity.put(aw._mechtech_wpn_id, (aw._weaponcnt * eq_multi));
                        aeros_eq_id_name.put(aw._mechtech_wpn_id, wpn_name);
                    }
                }
            }

            // Loop through what we found
            for (Map.Entry<Integer, Integer> entry : aeros_eq_id_quantity.entrySet()) {
                // Add the summary line
                aeros.add(new AeroAllWeapon(_id, Integer.toString(entry.getValue()), aeros_eq_id_name.get(entry.getKey())));
            }
        }

        return aeros;
    }

    /**
     * For mixed tech, each component's tech base is read from "(IS" or "(C)" markers, and the
     * chassis frame sets the default for the rest. For a single tech base every component copies
     * techbase. The weapon and equipment passes may later overwrite techbase_targeting and
     * techbase_internal.
     */
    public void GetTechbaseForComponents() {
        // 0 = IS, 1 = Clan, 2 = Mixed
        if (techbase == 2) {
            // Get the Internal Techbase of the chassis
            if (_frame.contains("(IS")) {
                // A frame with no marker counts as Inner Sphere; engine and armor without markers
                // then inherit this value.
                techbase_internal = 0;
            } else if (_frame.contains("(C)")) {
                techbase_internal = 1;
            } else {
                techbase_internal = 0;
            }

            // By default these will follow the internal chassis techbase
            techbase_heatsink = techbase_internal;
            techbase_targeting = techbase_internal;

            // Engine Specific
            if (_enginename.contains("(IS")) {
                techbase_engine = 0;
            } else if (_enginename.contains("(C)")) {
                techbase_engine = 1;
            } else {
                techbase_engine = techbase_internal;
            }

            // Next Armor
            if (_armor_type.contains("(IS")) {
                techbase_armor = 0;
            } else if (_armor_type.contains("(C)")) {
                techbase_armor = 1;
            } else {
                techbase_armor = techbase_internal;
            }

            // Movement Options depend on engine techbase
            techbase_movementoptions = techbase_engine;
        } else {
            // Single Tech Base
            techbase_armor = techbase;
            techbase_engine = techbase;
            techbase_heatsink = techbase;
            techbase_internal = techbase;
            techbase_targeting = techbase;
            techbase_movementoptions = techbase;
        }
    }

    /**
     * True as soon as any one of the engine, power amplifier, structure, armor or cockpit masses
     * fails AeroCommon.IsHalftonRounded.
     */
    public boolean DetermineFractionalAccounting() {
        return (!AeroCommon.IsHalftonRounded(_enginemass) ||
               !AeroCommon.IsHalftonRounded(poweramplifier_mass) ||
               !AeroCommon.IsHalftonRounded(_structuralintegritymass) ||
               !AeroCommon.IsHalftonRounded(_armor_tonnage) ||
               !AeroCommon.IsHalftonRounded(_cockpitmass));
    }

    /* These are the walking base values or primitive equivalents */
    public void GetWalkingandSILimits() {

        // Primitive engines scale the fixed speed ceilings by 0.8333, so 16 becomes floor(13.33) =
        // 13 and 10 becomes 8.
        double prim_base = 1;
        if (_enginetype.contains("Primitive")) {
            prim_base *= 0.8333d;
        }

        // Unit types with no case here keep whatever speed and structural integrity limits were
        // last stored.
        switch (_utype) {
            case 20:
            case 21:
            case 30:
            case 31:
            case 60:
            case 61:
            case 62: {
                // For these types structural integrity may range from the running value up to 30
                // times it; running 4 allows 4 to 120.
                _walking_max = (int)Math.floor(16 * prim_base);  // Walking speed is the maximum cruise speed
                _walking_min = 1;
                si_min = num_running;
                si_max = 30* num_running;
                break;
            }
            case 40:
            case 42:
            case 70: {
                // These types get no speed range and a fixed integrity of 1.
                _walking_max = 0;
                _walking_min = 0;
                si_min = 1;
                si_max = 1;
                break;
            }
            case 50:
            case 51:
            case 52: {
                // Same integrity range as the smaller types, with a speed ceiling of 10 (8 when
                // primitive).
                _walking_max = (int)Math.floor(10 * prim_base);
                _walking_min = 1;
                si_min = num_running;
                si_max = 30* num_running;
                break;
            }
            case 10: {
                // Speed ceiling is the rating ceiling divided by mass: 400 / 50 gives 8. Integrity
                // is fixed at the larger of walking speed and a tenth of the mass, so walking 6 at
                // 50 tons gives 6.
                double maxengradingdbl = _maxenginerating;
                double massdbl = _mass;
                _walking_max = (int)Math.floor((maxengradingdbl * prim_base) / massdbl);
                _walking_min = 3;
                si_min = (((double)num_walking > Math.floor((double)_mass/10.0))? num_walking : (int)Math.floor((double)_mass/10.0));
                si_max = si_min;
                break;
            }
            case 11:
            case 12:
            case 14: {
                double maxengradingdbl = _maxenginerating;
                double massdbl = _mass;
                // As type 10 plus 2; 400 / 65 = 6.15 gives 6 + 2 = 8. Integrity follows the same
                // larger-of rule.
                _walking_max = (int)Math.floor((maxengradingdbl * prim_base) / massdbl) + 2;
                _walking_min = 3;
                si_min = (((double)num_walking > Math.floor((double)_mass/10.0))? num_walking : (int)Math.floor((double)_mass/10.0));
                si_max = si_min;
                break;
            }
            case 13: {
                double maxengradingdbl = _maxenginerating;
                double massdbl = _mass;
                _walking_max = (int)Math.floor((maxengradingdbl * prim_base) / massdbl) + 2;
                _walking_min = 3;
                // Structural integrity is set by the mass class
                switch (_mass) {
                    // Integrity comes from this mass table instead of speed; any mass not listed,
                    // such as 60, gets 10.
                    case 10: si_min = 4; break;
                    case 15: si_min = 5; break;
                    case 20: si_min = 6; break;
                    case 25: si_min = 8; break;
                    case 30: si_min = 10; break;
                    case 35: si_min = 11; break;
                    case 40: si_min = 12; break;
                    case 45: si_min = 14; break;
                    case 50: si_min = 16; break;
                    case 55: si_min = 18; break;
                    default: si_min = 10; break;
                }
                si_max = si_min;
                break;
            }
        }
    }

    /**
     * Starts at 10 and lets the unit type and engine text adjust it. In the 10–14 band later
     * checks override earlier ones, so "Fission" wins over "Fusion". The ICE, turbine and cell
     * branches also set poweramplifier, which only ClearCalculatedFields turns back off.
     */
    public void GetBonusHeatsinks() {
        // Bonus Heatsinks come with the engine (default)
        bonusheatsinks = 10;
        switch (_utype) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14: {
                // Text that matches none of these checks keeps the default of 10.
                if (_enginetype.contains("Fusion") || _enginetype.contains("Primitive")) {
                    bonusheatsinks = 10;
                }
                if (_enginetype.contains("I.C.E")) {
                    bonusheatsinks = 0;
                    poweramplifier = true;
                }
                if (_enginetype.contains("Turbine")) {
                    bonusheatsinks = 0;
                    poweramplifier = true;
                }
                if (_enginetype.contains("Cell")) {
                    bonusheatsinks = 1;
                    poweramplifier = true;
                }
                if (_enginetype.contains("Fission")) {
                    bonusheatsinks = 5;
                }
                break;
            }
            case 20: {
                // Engine mass 1200 gives floor(1200 / 60) = 20 heat sinks, and for type 21
                // floor(sqrt(1920)) = 43.
                bonusheatsinks = (int) Math.floor(_enginemass / 60.0);
                break;
            }
            case 21: {
                bonusheatsinks = (int) Math.floor(Math.sqrt(_enginemass * 1.6));
                break;
            }
            case 30: {
                if (civilian) {
                    bonusheatsinks = (int) Math.floor(_enginemass / 60.0);
                } else {
                    bonusheatsinks = (int) Math.floor(_enginemass / 20.0);
                }
                if (_enginetype.contains("Primitive")) {
                    bonusheatsinks = (int) Math.floor(_enginemass / 75.0);
                }
                break;
            }
            case 31: {
                if (civilian) {
                    bonusheatsinks = (int) Math.floor(Math.sqrt(_enginemass * 1.6));
                } else {
                    bonusheatsinks = (int) Math.floor(Math.sqrt(_enginemass * 6.8));
                }
                if (_enginetype.contains("Primitive")) {
                    bonusheatsinks = (int) Math.floor(Math.sqrt(_enginemass * 1.3));
                }
                break;
            }
            case 40:
            case 42:
            case 50:
            case 51:
            case 52:
            case 60:
            case 61:
            case 62:
            case 70: {
                // Engine mass 1200 gives floor(sqrt(2400)) + 45 = 93, or floor(sqrt(1200)) + 45 =
                // 79 when primitive.
                bonusheatsinks = (int) Math.floor(Math.sqrt(_enginemass * 2.0)) + 45;
                if (_enginetype.contains("Primitive")) {
                    bonusheatsinks = (int) Math.floor(Math.sqrt(_enginemass)) + 45;
                }
                break;
            }
        }
    }

    /**
     * Capacity is the mass in 50,000-ton steps rounded up, minus 2 per drop shuttle bay, floored
     * at zero. A 120,000-ton unit with one bay gets 3 − 2 = 1.
     */
    public void setDocking() {
        // Dropship capacity is a function of mass
        maxdropshipcapacity = (int) Math.ceil((double) _mass / 50000.0) - dropshuttle_bays*2;
        if (maxdropshipcapacity < 0) {
            maxdropshipcapacity = 0;
        }
    }

    /**
     * Only a zero engine mass is replaced, and only for the bands below; other types keep zero.
     * The 30s band reads techbase_engine, so GetTechbaseForComponents must already have run.
     */
    public void CorrectEngineMass() {
        // Correct Engine Mass if Provided as 0
        if(_enginemass == 0) {
            if ((_utype >= 40 && _utype < 50) ||
                    (_utype >= 70 && _utype < 80)) {
                // A 100,000-ton unit in these bands gets 100000 × 0.012 = 1200.
                _enginemass = ((double)_mass * 0.012);
            }
            if (_utype >= 50 && _utype < 70) {
                _enginemass = ((double)_mass* 0.06 * ((double)getNum_walking()));
            }
            if (_utype >= 30 && _utype < 40) {
                if (techbase_engine == 0) {
                    _enginemass = ((double)_mass* 0.065 * ( (double)getNum_walking()));
                } else {
                    _enginemass = ((double)_mass* 0.061 * ( (double)getNum_walking()));
                }
            }
        }
    }


    /**
     * Sets dropship capacity limits and the lifeboat minimum by unit type. lifeboatmin is fullcrew
     * / 6 rounded through AeroCommon.ceil, and it uses the fullcrew left by the last crew pass, so
     * in the constructors, where crews come later, it reflects the earlier value.
     */
    public void SetEquipmentLimits() {

        switch (_utype) {
            case 42:
            case 52:
                // These types fall through into the next block, which recomputes the capacity with
                // the mass formula, so the zero here does not last.
                maxdropshipcapacity = 0;
                _dropshipcapacity_min = 0;
                // falls through: the dropship capacity is recalculated below
            case 40:
            case 50:
            case 51:
            case 70: {
                // Dropship capacity is a function of mass
                maxdropshipcapacity = (int) Math.ceil((double) _mass / 50000.0) - dropshuttle_bays*2;
                if (maxdropshipcapacity < 0) {
                    maxdropshipcapacity = 0;
                }
                _dropshipcapacity_min = 0;
                // Min Crew Size set by Life Boat Mins
                lifeboatmin = (int) AeroCommon.ceil(fullcrew / 6.0, false);
                break;
            }
            case 60:
            case 62: {
                maxdropshipcapacity = (int) Math.ceil((double) _mass / 50000.0) - dropshuttle_bays*2;
                if (maxdropshipcapacity < 0) {
                    maxdropshipcapacity = 0;
                }
                // Stations in this band need a minimum of one dropship collar per 100,000 tons,
                // rounded up: 250,000 tons gives 3.
                _dropshipcapacity_min = (int) Math.ceil((double) _mass / 100000.0);
                // Min Crew Size set by Life Boat Mins
                lifeboatmin = (int) AeroCommon.ceil(fullcrew / 6.0, false);
                break;
            }
            case 61: {
                maxdropshipcapacity = (int) Math.ceil((double) _mass / 50000.0) - dropshuttle_bays*2;
                if (maxdropshipcapacity < 0) {
                    maxdropshipcapacity = 0;
                }
                _dropshipcapacity_min = 0;
                // Min Crew Size set by Life Boat Mins
                lifeboatmin = (int) AeroCommon.ceil(fullcrew / 6.0, false);
                break;
            }
            default: {
                maxdropshipcapacity = 0;
                _dropshipcapacity_min = 0;
                // Min Crew Size set by Life Boat Mins
                lifeboatmin = (int) AeroCommon.ceil(fullcrew / 6.0, false);
                break;
            }
        }
    }


    /**
     * Order matters here: the rating ceiling feeds the speed limits, and the corrected engine mass
     * feeds the bonus heat sink formulas.
     */
    public void CalculateFactors() {
        // on Change of Tech Code or Engine Code re-eval components set by the engine
        _maxenginerating = 400;
        if (_enginetype.contains("Large")) {
            _maxenginerating = 500;
        }
        // Correct Engine Mass if not provided
        CorrectEngineMass();

        // Speed and structural integrity limits
        GetWalkingandSILimits();

        // Free Engine Heatsinks depend on unit and engine types
        GetBonusHeatsinks();

        // Dropship capacity and life boat limits
        SetEquipmentLimits();
    }

    /**
     * Sums every subtotal the other passes left behind; it does not rerun them. Movement and
     * structure take no slots, and targetingmass is a breakdown figure that is not added to
     * usedtons.
     */
    public void CalculateUsedTons() {
        // Criticals per location depend on the unit type
        int multi = (_utype >= 50 && _utype < 70) ? 8 : (_utype < 31 ? 4 : 6);
        // Per-location slots are 8 for types 50–69, 4 below 31 and 6 otherwise, so type 11 gets 4
        // and type 40 gets 6.
        fullcrits = AeroCommon.getLocationSpace(_utype) * multi;

        // Movement
        movementcrits = 0;
        // Movement mass covers engine, engine spec, K-F drive, jump sail and VSTOL, whichever the
        // equipment pass filled in.
        movementtons = _enginemass + _enginespecmass + kf_drive_weight + jump_sail_mass + vstol_mass;

        // Structure
        structurecrits = 0;
        structuretons = _structuralintegritymass;

        // Heat Sinks
        heatcrits = _radicalheatsinksystem_crits;
        heattons = _heatsink_mass + _radicalheatsinksystem_mass;

        // Crew and Controls
        crewandcontrolcrits = crewcrits + _cockpitcrits;
        crewandcontrolcritsmass = _cockpitmass + foodmass + crewmass;

        // Fuel
        fuelsystemcrits = 0;
        fuelsystemmass = fuel_pump_mass + fuel_mass;

        // Other Equipment
        otherequipmentcrits = blueshield_crits + _tarcomp_crits + _case_eq_crits + _case_eq2_crits + equipmentcrits;
        otherequipmenttons = _blueshield_mass + _tarcomp_mass + _lam_equipment_mass + _case_eq_mass + _case_eq2_mass
                + poweramplifier_mass + droneos_mass + lithiumfusionbattery_mass + towing_adapter_mass
                + ncss_mass + navalc3_mass + energystoragebatteries_mass + energycollectingsail_mass + pcmt_mass
                + atac_mass + dtacs_mass + sds_self_destruct_mass + sds_jammer_mass + _dropshipmass + _escapepodsmass
                + _lifeboatsmass + spare_parts_mass + firecontrolcomputermass;

        // Targeting
        targetingcrits = _tarcomp_crits;
        // Power amplifier and fire control mass are also in otherequipmenttons; this figure only
        // shows the targeting share.
        targetingmass = _tarcomp_mass + poweramplifier_mass + firecontrolcomputermass;

        // Need to Set the Totals
        usedcrits = heatcrits + crewandcontrolcrits + armor_crits + weaponcrits + otherequipmentcrits + gravdeckcrits + cargobaycrits;
        // Armor tonnage is taken straight from the stored value, while every other term is a
        // subtotal from an earlier pass.
        usedtons = movementtons + structuretons + heattons + crewandcontrolcritsmass + fuelsystemmass + _armor_tonnage
                + weapontons + otherequipmenttons + gravdecktons + cargobaytons;

        // Calculate Free Values
        freecrits = fullcrits - usedcrits;
        // A negative result means the design is overweight; 65 tons with 66.5 used gives −1.5.
        freetons = (double)_mass - usedtons;

        // Max Externals
        if (_utype > 20) {
            // Types above 20 carry no external load. At 20 or below the limit is 20% of mass,
            // capped by speed: 65 tons gives 13, and type 11 at walking 6 allows ceil((6 − 1) × 5)
            // = 25, so 13 stands. Type 10 at walking 5 is capped to (5 − 3) × 5 = 10.
            maxexternals = 0;   // cannot externally mount
        } else {
            // 20% maximum allowed space for weight purpose
            maxexternals = (int) Math.floor((double) _mass * 0.2);

            // Set Maximum Externals
            int maxexternals_walking = (int) Math.ceil((double) (num_walking - (_utype == 10 ? 3 : 1)) * 5.0);
            if (maxexternals_walking < maxexternals) {
                maxexternals = maxexternals_walking;
            }
        }
    }

    /**
     * Keeps list order and returns an empty list when no weapon is in that bay.
     */
    public List<AeroWeapon> getAeroWeaponsInWeaponbay(int wb) {
        List<AeroWeapon> list = new ArrayList<>();

        for (AeroWeapon aw : aeros_weapons) {
            if (aw._weaponbay == wb) {
                list.add(aw);
            }
        }

        return list;
    }

    /**
     * Returns the first weapon with that id, or null.
     */
    public AeroWeapon getAeroWeaponById(int id) {
        for (AeroWeapon aw : aeros_weapons) {
            if (aw.id == id) {
                return aw;
            }
        }

        return null;
    }

    /**
     * Returns the list position of the first weapon with that view id, or -1, so the result
     * depends on the current sort order.
     */
    public int getAeroWeaponByViewID(int viewID) {
        int pos = 0;
        for (AeroWeapon aw : aeros_weapons) {
            if (aw.viewID == viewID) {
                return pos;
            }
            pos++;
        }

        return -1;
    }

    /**
     * Returns the list position of the first weapon whose InternalUUID equals the given one, or
     * -1.
     */
    public int getAeroWeaponByUUID(UUID uuid) {
        int pos = 0;
        for (AeroWeapon aw : aeros_weapons) {
            if (aw.InternalUUID.equals(uuid)) {
                return pos;
            }
            pos++;
        }

        return -1;
    }

    /**
     * For types other than 13, the first weapon whose location contains "LW", "FR" or "AR"
     * triggers a single rebuild of the whole list, followed by a parent link pass. A left wing
     * mount with heat 5, base mass 1, count 2 and ammo 1 becomes "L/RW" with heat 10 and mass 1 ×
     * 2 × 2 + 1 = 5.
     */
    public void RenormWeapons() {
        if (_utype == 13) {
            // Leave the weapons as they were!
            return;
        }
        for (AeroWeapon aw : aeros_weapons) {
            // The break right after the list swap ends the scan of the old list, so the rebuild
            // happens at most once per call.
            if (aw._weaponloc.contains("LW") || aw._weaponloc.contains("FR") ||aw._weaponloc.contains("AR")) {
                // Merge the split left / right mounts into combined mounts
                List<AeroWeapon> local_weapons = new ArrayList<>();
                for (AeroWeapon in_aw : aeros_weapons) {

                    if (in_aw._weaponloc.contains("LW")) {
                        // Left-side entries are turned into the combined location and keep any
                        // "(A)" suffix. Entries that reach the else branch with the right-side
                        // text are left out of the new list.
                        in_aw._weaponloc = "L/RW" + (in_aw._weaponloc.contains("(A)") ? "(A)" : "");
                        in_aw._weaponheat = (in_aw._weaponheat * 2);
                        in_aw._weaponmass = ((in_aw.basemass * 2) * (double) in_aw._weaponcnt) + in_aw.ammomass;
                        in_aw.ReCalcStats();
                    } else if (in_aw._weaponloc.contains("RW")) {
                        // Don't Add a Right Wing without a Left Wing!
                        continue;
                    }

                    if (in_aw._weaponloc.contains("FL")) {
                        in_aw._weaponloc = "FL/R";
                        in_aw._weaponheat = (in_aw._weaponheat * 2);
                        in_aw._weaponmass = ((in_aw.basemass * 2) * (double) in_aw._weaponcnt) + in_aw.ammomass;
                        in_aw.ReCalcStats();
                    } else if (in_aw._weaponloc.contains("FR")) {
                        continue;
                    }

                    if (in_aw._weaponloc.contains("AL")) {
                        in_aw._weaponloc = "AL/R";
                        in_aw._weaponheat = (in_aw._weaponheat * 2);
                        in_aw._weaponmass = ((in_aw.basemass * 2) * (double) in_aw._weaponcnt) + in_aw.ammomass;
                        in_aw.ReCalcStats();
                    } else if (in_aw._weaponloc.contains("AR")) {
                        continue;
                    }

                    try {
                        // Every kept weapon is cloned into the new list; a weapon whose clone
                        // throws is left out.
                        local_weapons.add((AeroWeapon) in_aw.clone());
                    } catch (Exception ex) {
                        // Do Nothing
                    }
                }

                // Set the New Weapon List Order
                aeros_weapons = local_weapons;

                // We found it - end the loop
                break;
            } else {
                if (aw._aux1 != null) {
                    if (aw._aux1.length() > 0) {
                        continue;
                    }
                }
            }
        }

        // Fix the parent references
        for (AeroWeapon aw : aeros_weapons) {
            // This is an auxilary support item - find it's parent
            if (aw._aux4 > 0) {
                // A positive _aux4 names the parent weapon's id; its InternalUUID is copied so the
                // link survives the cloning above.
                AeroWeapon supportw = getAeroWeaponById(aw._aux4);
                if (supportw != null) {
                    aw.ParentInternalUUID = supportw.InternalUUID;
                }
            }
        }
    }

    /**
     * Returns the position of the first weapon in the bay that has no parent UUID, or -1 when the
     * bay has none.
     */
    public int getBayParentIndex(int weaponBay) {
        int parentPosition = 0;
        for (AeroWeapon aeroWeapon : aeros_weapons) {
            if (aeroWeapon._weaponbay == weaponBay) {
                if (aeroWeapon.ParentInternalUUID == null) {
                    return parentPosition;
                }
            }
            parentPosition++;
        }
        return -1;
    }

    /**
     * Each contiguous run of equal _weaponbay values is one group; a bay that shows up in two
     * separate runs is summed twice, separately. The four range totals go onto the first weapon of
     * the run, and every other weapon shows "--" and zero.
     */
    public void ReCalculateDamageValues() {
        // Now Renorm the damage values
        int summary_srv = 0;
        int summary_mrv = 0;
        int summary_lrv = 0;
        int summary_erv = 0;
        int weapon_bay = -1;
        int last_summary_pos = -1;
        int pos = 0;
        // The first weapon of a bay is also cleared in the loop below; its totals are only written
        // once the bay ends.
        for (AeroWeapon aw : aeros_weapons) {
            // Our bay changed
            if (weapon_bay != aw._weaponbay) {
                // if there is a bay change, we must summarize the data from the bay
                if (last_summary_pos > -1) {
                    // The text form shows the total divided by ten and rounded, followed by the
                    // raw total, so 47 displays as "5(47)".
                    aeros_weapons.get(last_summary_pos).numsrv = summary_srv;
                    aeros_weapons.get(last_summary_pos).nummrv = summary_mrv;
                    aeros_weapons.get(last_summary_pos).numlrv = summary_lrv;
                    aeros_weapons.get(last_summary_pos).numerv = summary_erv;
                    // Set these in the List
                    aeros_weapons.get(last_summary_pos)._weaponsrv = Integer.toString((int) Math.round(((double) summary_srv / 10.0))) + "(" + Integer.toString(summary_srv) + ")";
                    aeros_weapons.get(last_summary_pos)._weaponmrv = Integer.toString((int) Math.round(((double) summary_mrv / 10.0))) + "(" + Integer.toString(summary_mrv) + ")";
                    aeros_weapons.get(last_summary_pos)._weaponlrv = Integer.toString((int) Math.round(((double) summary_lrv / 10.0))) + "(" + Integer.toString(summary_lrv) + ")";
                    aeros_weapons.get(last_summary_pos)._weaponerv = Integer.toString((int) Math.round(((double) summary_erv / 10.0))) + "(" + Integer.toString(summary_erv) + ")";
                }
                // Back to Zero and new Last Valid position
                summary_srv = 0;
                summary_mrv = 0;
                summary_lrv = 0;
                summary_erv = 0;
                last_summary_pos = pos;
            }

            // Always Add As though there is data we are adding
            summary_srv = (int) ((double) summary_srv + (aw._weaponcnt * aw.aerostat.avs[0]));
            // Each addition is truncated to int, so fractional values are lost one weapon at a
            // time: 2 × 3.5 adds 7, but 1 × 0.5 adds nothing.
            summary_mrv = (int) ((double) summary_mrv + (aw._weaponcnt * aw.aerostat.avs[1]));
            summary_lrv = (int) ((double) summary_lrv + (aw._weaponcnt * aw.aerostat.avs[2]));
            summary_erv = (int) ((double) summary_erv + (aw._weaponcnt * aw.aerostat.avs[3]));

            // Only the bay summary weapon shows the values
            aw._weaponsrv = "--";
            aw._weaponmrv = "--";
            aw._weaponlrv = "--";
            aw._weaponerv = "--";
            aw.numsrv = 0;
            aw.nummrv = 0;
            aw.numlrv = 0;
            aw.numerv = 0;

            // Last Weapon Bay index
            weapon_bay = aw._weaponbay;

            pos++;
        }
        // Summarize the data from the last bay
        if (last_summary_pos > -1) {
            // The last bay has no following change to trigger its summary, so it is written here.
            aeros_weapons.get(last_summary_pos).numsrv = summary_srv;
            aeros_weapons.get(last_summary_pos).nummrv = summary_mrv;
            aeros_weapons.get(last_summary_pos).numlrv = summary_lrv;
            aeros_weapons.get(last_summary_pos).numerv = summary_erv;
            // Set these in the List
            aeros_weapons.get(last_summary_pos)._weaponsrv = Integer.toString((int) Math.round(((double) summary_srv / 10.0))) + "(" + Integer.toString(summary_srv) + ")";
            aeros_weapons.get(last_summary_pos)._weaponmrv = Integer.toString((int) Math.round(((double) summary_mrv / 10.0))) + "(" + Integer.toString(summary_mrv) + ")";
            aeros_weapons.get(last_summary_pos)._weaponlrv = Integer.toString((int) Math.round(((double) summary_lrv / 10.0))) + "(" + Integer.toString(summary_lrv) + ")";
            aeros_weapons.get(last_summary_pos)._weaponerv = Integer.toString((int) Math.round(((double) summary_erv / 10.0))) + "(" + Integer.toString(summary_erv) + ")";
        }
    }

    /**
     * These maps are the live objects that CalculateWeaponSpecs clears and refills, so a caller
     * holding one sees the next pass's contents.
     */
    public HashMap<String, Double> getWpnammomassperarc() {
        return wpnammomassperarc;
    }

    public void setWpnammomassperarc(HashMap<String, Double> wpnammomassperarc) {
        this.wpnammomassperarc = wpnammomassperarc;
    }

    public HashMap<String, Integer[]> getWpncapavperarc() {
        return wpncapavperarc;
    }

    public void setWpncapavperarc(HashMap<String, Integer[]> wpncapavperarc) {
        this.wpncapavperarc = wpncapavperarc;
    }

    public HashMap<String, Integer> getWpncntperarc() {
        return wpncntperarc;
    }

    public void setWpncntperarc(HashMap<String, Integer> wpncntperarc) {
        this.wpncntperarc = wpncntperarc;
    }

    public HashMap<String, Integer> getWpnheatperarc() {
        return wpnheatperarc;
    }

    public void setWpnheatperarc(HashMap<String, Integer> wpnheatperarc) {
        this.wpnheatperarc = wpnheatperarc;
    }

    public HashMap<String, Double> getWpnmassperarc() {
        return wpnmassperarc;
    }

    public void setWpnmassperarc(HashMap<String, Double> wpnmassperarc) {
        this.wpnmassperarc = wpnmassperarc;
    }

    public HashMap<String, Integer> getWpnqtyperarc() {
        return wpnqtyperarc;
    }

    public void setWpnqtyperarc(HashMap<String, Integer> wpnqtyperarc) {
        this.wpnqtyperarc = wpnqtyperarc;
    }

    public HashMap<String, Integer[]> getWpnstdavperarc() {
        return wpnstdavperarc;
    }

    public void setWpnstdavperarc(HashMap<String, Integer[]> wpnstdavperarc) {
        this.wpnstdavperarc = wpnstdavperarc;
    }

    // Track the data on the pass through!
    HashMap<String, Integer> wpncntperarc;  // Weapon Groups Per Arc
    /**
     * Keyed by location text; each value is four summed range values for weapons whose wpn_scale
     * is 0.
     */
    HashMap<String, Integer[]> wpnstdavperarc; // Array of Standard

    /**
     * Weapon counts per location, multiplied by 10 for mass drivers.
     */
    HashMap<String, Integer> wpnqtyperarc;
    HashMap<String, Double> wpnmassperarc;
    HashMap<String, Double> wpnammomassperarc;
    /**
     * Only arcs over the slot limit get an entry, holding that arc's extra fire control mass.
     */
    HashMap<String, Double> firecontrolperarc;
    HashMap<String, Integer> wpnheatperarc;

    public HashMap<String, Double> getFirecontrolperarc() {
        return firecontrolperarc;
    }

    public void setFirecontrolperarc(HashMap<String, Double> firecontrolperarc) {
        this.firecontrolperarc = firecontrolperarc;
    }
    /**
     * Same layout as the standard map, for weapons whose wpn_scale is not 0.
     */
    HashMap<String, Integer[]> wpncapavperarc;   // Array of Capital Scale

    /**
     * An absent key or a null value takes the value as given; otherwise it is added, so 3 then 2
     * gives 5. Passing an int picks this Integer overload and a double picks the Double one, so
     * each map must only ever receive one of them.
     */
    @SuppressWarnings("unchecked")
    public void AddValueToMap(HashMap hmap, Object keyv, Integer value) {
        if (hmap.get(keyv) == null) {
            hmap.put(keyv, value);
        } else {
            hmap.put(keyv, (Integer) hmap.get(keyv) + value);
        }
    }

    /**
     * Double counterpart, used for the mass maps; the cast fails if the key already holds an
     * Integer.
     */
    @SuppressWarnings("unchecked")
    public void AddValueToMap(HashMap hmap, Object keyv, Double value) {
        if (hmap.get(keyv) == null) {
            hmap.put(keyv, value);
        } else {
            hmap.put(keyv, (Double) hmap.get(keyv) + value);
        }
    }

    /**
     * Adds one weapon's share to every per-arc map under its location text. Mass drivers multiply
     * the slot and quantity counts by 10. A split location stores half the mass, ammo and heat
     * under the combined key: count 2 at 1.5 tons each stores 1.5, and heat 10 stores floor(5) =
     * 5.
     */
    public void HandleArcValues(AeroWeapon aw, boolean mass_driver) {
        int scalemulti = 1;
        if (mass_driver) {
            scalemulti = 10;
        }

        String ret_aero_loc = aw._weaponloc;
        // The range values come from numsrv through numerv, which ReCalculateDamageValues stores
        // on each bay's first weapon only and sets to zero on the rest.
        Integer[] ret_av = {aw.numsrv,aw.nummrv,aw.numlrv,aw.numerv};
        // Split mounts count half in each arc
        double wpnqty_perarc_str = ( ret_aero_loc.contains("/") ? 0.5 : 1.0);
        // Weapon Count
        AddValueToMap(wpncntperarc, ret_aero_loc, (aw._weaponcnt *aw.aerostat.crit * scalemulti));

        // QTY - Weapon Count
        AddValueToMap(wpnqtyperarc, ret_aero_loc, (aw._weaponcnt * scalemulti));

        // Mass PerArc
        AddValueToMap(wpnmassperarc, ret_aero_loc, ((double) aw._weaponcnt * aw.basemass)* wpnqty_perarc_str );
        // Ammo Mass
        AddValueToMap(wpnammomassperarc, ret_aero_loc, (aw.ammomass * wpnqty_perarc_str));
        // Heat PerArc
        AddValueToMap(wpnheatperarc, ret_aero_loc, (int)Math.floor((double)aw._weaponheat * wpnqty_perarc_str));
        // Track Other Values as you go - Support Standard and Capital
        if (aw.wpn_scale == 0) {
            // The first entry stores this weapon's array itself. Later entries add the stored
            // totals element by element into the new weapon's array and store that.
            if (wpnstdavperarc.get(ret_aero_loc) == null) {
                wpnstdavperarc.put(ret_aero_loc, ret_av);
            } else {
                for (int i = 0; i < 4; i++) {
                    ret_av[i] = ret_av[i] + wpnstdavperarc.get(ret_aero_loc)[i];
                }
                wpnstdavperarc.put(ret_aero_loc, ret_av);
            }
        } else {
            if (wpncapavperarc.get(ret_aero_loc) == null) {
                wpncapavperarc.put(ret_aero_loc, ret_av);
            } else {
                for (int i = 0; i < 4; i++) {
                    ret_av[i] = ret_av[i] + wpncapavperarc.get(ret_aero_loc)[i];
                }
                wpncapavperarc.put(ret_aero_loc, ret_av);
            }
        }
    }

    /**
     * Rebuilds every weapon-derived figure: totals and maps are reset, armor and blue shield slots
     * are seeded for small types, and the weapons are sorted. Each weapon then adds to crew needs,
     * arc values and externals, sets flags for special ids, and is added to weapon slots and tons
     * unless it is external or counted elsewhere. Power amplifier mass, minimum gunners and fire
     * control mass are worked out after the loop. Flags it sets are not cleared here, only in
     * ClearCalculatedFields.
     */
    public void CalculateWeaponSpecs() {
        weaponcrits = 0;
        weapontons = 0;

        // Zero these out for the vehicles that don't have them!
        ergwpnmass = 0;
        ergwpnheat = 0;

        ecm = false;

        modulararmor = false;

        // Set the Minimum Crews
        mingunners = 0;
        mineq_crew = 0;

        fullweaponheat = 0;

        // Also the Externals
        externals = 0;

        _coolantpod = 0;
        _coolantpodcrits = 0;
        _coolantpodmass = 0;

        // Maps are cleared rather than replaced, so outside references stay live, unlike
        // mass_drivers, which gets a new map below.
        if (wpnmassperarc == null) {
            wpnmassperarc = new HashMap<>();
        } else {
            wpnmassperarc.clear();
        }
        if (wpnammomassperarc == null) {
            wpnammomassperarc = new HashMap<>();
        } else {
            wpnammomassperarc.clear();
        }
        if (wpncntperarc == null) {
            wpncntperarc = new HashMap<>();
        } else {
            wpncntperarc.clear();
        }
        if (wpnqtyperarc == null) {
            wpnqtyperarc = new HashMap<>();
        } else {
            wpnqtyperarc.clear();
        }
        if (firecontrolperarc == null) {
            firecontrolperarc = new HashMap<>();
        } else {
            firecontrolperarc.clear();
        }
        if (wpnheatperarc == null) {
            wpnheatperarc = new HashMap<>();
        } else {
            wpnheatperarc.clear();
        }
        if (wpnstdavperarc == null) {
            wpnstdavperarc = new HashMap<>();
        } else {
            wpnstdavperarc.clear();
        }
        if (wpncapavperarc == null) {
            wpncapavperarc = new HashMap<>();
        } else {
            wpncapavperarc.clear();
        }

        mass_drivers = new HashMap<>();
        massdrivertype = -1;

        // For the small types, armor and blue shield take up slots in the per-location counts
        // before any weapon is added.
        if (_utype < 20) {

            // Make sure armor values are included for update
            for (String key : _armor_crits.keySet()) {
                AddValueToMap(wpncntperarc, key, _armor_crits.get(key));
            }
            // Make sure Blueshield values are included for update
            for (String key : _blueshield_crits.keySet()) {
                AddValueToMap(wpncntperarc, key, _blueshield_crits.get(key));
            }
        }

        int local_gunner_qty = 0;
        int local_specialist_qty = 0;

        // Sort by bay and pos
        if (aeros_weapons != null) {
            // Sorts by the sum of location number and bay, so (location 2, bay 3) and (location 3,
            // bay 2) compare equal. Collections.sort is stable, so such pairs keep their current
            // order.
            Collections.sort(aeros_weapons, new Comparator<AeroWeapon>() {
                @Override
                public int compare(AeroWeapon o1, AeroWeapon o2) {
                    return ((o1.numericalloc + o1._weaponbay) - (o2.numericalloc + o2._weaponbay));
                }
            });
        }
        for (AeroWeapon aw : aeros_weapons) {

            boolean multimassdriver = false;
            // These three ids are tallied per location and flagged, which multiplies their crew
            // and arc counts by 10 below.
            if (aw._mechtech_wpn_id == 478 ||
                    aw._mechtech_wpn_id == 479 ||
                    aw._mechtech_wpn_id == 480)  {
                // Count the mass drivers per location
                if (mass_drivers.get(aw._weaponloc) == null) {
                    mass_drivers.put(aw._weaponloc, aw._weaponcnt);
                } else {
                    mass_drivers.put(aw._weaponloc, aw._weaponcnt + mass_drivers.get(aw._weaponloc));
                }
                multimassdriver = true;
                massdrivertype = aw._mechtech_wpn_id;
            }

            // Handle Required Crew Sizes if Weapon or Equipment
            boolean nogunner_equip = Arrays.asList(AeroCommon.NOGUNNER_EQUIPMENT).contains(aw._mechtech_wpn_id);
            // Ids listed in NOGUNNER_EQUIPMENT add no crew. Scale-1 weapons add one specialist per
            // mount, two on a split mount, times 10 for mass drivers. Other weapons add to a
            // gunner pool that is later divided by 6, so three split-mount weapons add 6.
            if (!nogunner_equip) {
                if (aw.wpn_scale == 1) {
                    local_specialist_qty = (int) ((double)local_specialist_qty + (((double) aw._weaponcnt * (aw._weaponloc.contains("/") ? 2.0d : 1.0d)) *  ( (multimassdriver) ? 10.0d : 1.0d )));
                } else {
                    local_gunner_qty = (int) ((double)local_gunner_qty + ((double) aw._weaponcnt * (aw._weaponloc.contains("/") ? 2.0d : 1.0d) ));
                }
            }


            // Weapon arc locations don't change by unit type!
            if (!aw._weaponloc.contains("Ext") && aw._weaponloc.length() > 0) {
                // External loads and entries with no location stay out of the per-arc maps.
                HandleArcValues(aw, multimassdriver);
            }

            // Calc External Weapon Limits
            if (aw._weaponloc.contains("Ext")) {
                // Each addition is truncated to int, so two 2.5-ton external loads give 2 and then
                // 4.
                externals = (int) ((double) externals + aw._weaponmass);
            }

            if (aw._mechtech_wpn_id == 291) {
                // Id 291 adds one specialist per mount, two if split.
                mineq_crew = (int) ((double) mineq_crew + ((double)aw._weaponcnt * (aw._weaponloc.contains("/") ? 2.0d : 1.0d)));

            }

            if (aw._mechtech_wpn_id == 321 ||
                aw._mechtech_wpn_id == 320) {
                // These ids add five specialists per mount, ten if split.
                mineq_crew = (int) ((double) mineq_crew + ((double)aw._weaponcnt * 5.0d * (aw._weaponloc.contains("/") ? 2.0d : 1.0d)));

            }

            if (aw._mechtech_wpn_id == 1400) {
                // Id 1400 adds 10 specialists and marks hpg with this entry's mass; id 681 below
                // marks hpg without crew.
                mineq_crew =  mineq_crew + 10;
                hpg = true;
                hpg_mass = aw._weaponmass;
            }
            // Test if we have an HPG
            if (aw._mechtech_wpn_id == 681) {
                hpg = true;
                hpg_mass = aw._weaponmass;
            }

            boolean counted = false;
            // Taken out of weapon totals and reported on its own. Because the blue shield map was
            // seeded into the slot counts before this loop, the hardcoded entries only reach
            // wpncntperarc on the next pass.
            if (aw.get_mechtech_wpn_id() == VRSCommon.BLUE_SHIELD_ID) {
                // Blueshield Special Handling
                blueshield = true;
                blueshield_crits = aw.get_weaponcrits();
                _blueshield_mass = aw.get_weaponmass();
                counted = true;
                // Hardcoded Nose / Wings / Aft Blueshield crits
                _blueshield_crits.clear();
                _blueshield_crits.put("Nose", 1);
                _blueshield_crits.put("L/RW", 1);
                _blueshield_crits.put("Aft", 1);
            }
            // ECM
            if (Arrays.asList(AeroCommon.ECM).contains(aw.get_mechtech_wpn_id())) {
                ecm = true;
            }
            // Spare Parts
            if (aw.get_weaponname().contains("Spare")) {
                // The percentage is weapon mass over unit mass; 3.25 tons on a 65-ton unit gives
                // 5. The entry is not marked counted, so its mass is also in weapontons.
                spare_parts_mass = aw.get_weaponmass();
                spare_parts_percent = ((aw.get_weaponmass() / (double) _mass)) * 100.0d;
            }
            if (aw.get_mechtech_wpn_id() == 254 ||
                aw.get_mechtech_wpn_id() == 278) {
                // Id 254 sets targeting tech to 0 and id 278 sets it to 1; crits and mass are
                // replaced, not summed, so the last such entry wins.
                tarcomp = true;
                _tarcomp_crits = aw.get_weaponcrits();
                _tarcomp_mass = aw.get_weaponmass();
                if (aw.get_mechtech_wpn_id() == 254) {
                    techbase_targeting = 0;
                } else {
                    techbase_targeting = 1;
                }
                counted = true;
            }
            if (aw.get_mechtech_wpn_id() == 612 ||
                aw.get_mechtech_wpn_id() == 1405) {
                // Mass comes from unit mass rather than the entry: 15% for id 1405 and 10% for id
                // 612, rounded through AeroCommon.ceil; a 50-ton unit gives 7.5 or 5.0 before
                // rounding. It takes no slots.
                LAM = true;
                _lam_equipment_crits = 0;
                if (aw.get_mechtech_wpn_id() == 1405) {
                    _lam_equipment_mass = AeroCommon.ceil((double)_mass*0.15, fractionalaccounting);
                } else {
                    _lam_equipment_mass = AeroCommon.ceil((double)_mass*0.10, fractionalaccounting);
                }
                counted = true;
            }
            if (aw.get_mechtech_wpn_id() == 808) {
                // Fixed at 3 slots and 4 tons no matter what the entry holds.
                radicalheatsinksystem = true;
                _radicalheatsinksystem_crits = 3;
                _radicalheatsinksystem_mass = 4;
                counted = true;
            }
            if (aw.get_mechtech_wpn_id() == 585) {
                // 8 slots and 10% of unit mass, rounded through AeroCommon.ceil with the
                // fractional accounting flag.
                enviro_sealing = true;
                _enviro_sealing_crits = 8;
                _enviro_sealing_mass = AeroCommon.ceil((double)_mass*0.10, fractionalaccounting);
                counted = true;
            }
            if (aw.get_mechtech_wpn_id() == 245) {
                case_eq = true;
                _case_eq_crits = aw.get_weaponcrits();
                _case_eq_mass = aw.get_weaponmass();
                // For mixed tech this entry forces the internal tech base to 0.
                if (techbase == 2) {
                    techbase_internal = 0;
                }
                counted = true;
            }
            if (aw.get_mechtech_wpn_id() == 421 ||
                    aw.get_mechtech_wpn_id() == 420) {
                case_eq2 = true;
                _case_eq2_crits = aw.get_weaponcrits();
                _case_eq2_mass = aw.get_weaponmass();
                counted = true;
            }
            if (aw.get_mechtech_wpn_id() == 811) {
                droneos = true;
                droneos_crits = aw.get_weaponcrits();
                droneos_mass = aw.get_weaponmass();
            }
            if (aw.get_mechtech_wpn_id() == VRSCommon.MODULAR_ARMOR_ID) {
                modulararmor = true;
            }
            // Coolant Pod
            if (aw.get_mechtech_wpn_id() == VRSCommon.COOLANT_POD_ID) {
                // The values are replaced, not summed, so the last coolant pod entry decides them.
                _coolantpod = aw.get_weaponcnt();
                _coolantpodcrits = aw.get_weaponcrits();
                _coolantpodmass = aw.get_weaponmass();
            }
            if (Arrays.asList(AeroCommon.ERGWPNS).contains(aw.get_mechtech_wpn_id()) ||
                Arrays.asList(AeroCommon.ERGWPN_EQ_IDS).contains(aw.mechtech_eq_id)) {
                // Energy weapons, matched by weapon id or equipment id, add up the mass that sets
                // the power amplifier weight after the loop.
                ergwpnmass += aw.get_weaponmass();
                ergwpnheat += aw.get_weaponheat();
            }
            // All Heat is Full
            fullweaponheat += aw.get_weaponheat();

            // Handles Artemis & Apollo detection
            if (aw.get_weaponname().contains("Apollo")) {
                mrmfcstype = "Apollo";
            }

            // Only names containing "Artemis" are checked. LRM and SRM names exclude MML, and
            // "Artemis V" also switches targeting tech to 1; later weapons overwrite earlier ones.
            if (aw.get_weaponname().contains("Artemis")) {
                if (aw.get_weaponname().contains("LRM") && !aw.get_weaponname().contains("MML")) {
                    if (aw.get_weaponname().contains("Artemis V")) {
                        lrmfcstype = "Artemis V";
                        techbase_targeting = 1;
                    } else {
                        lrmfcstype = "Artemis IV";
                    }
                }
                if (aw.get_weaponname().contains("MML")) {
                    if (aw.get_weaponname().contains("Artemis V")) {
                        mmlfcstype = "Artemis V";
                        techbase_targeting = 1;
                    } else {
                        mmlfcstype = "Artemis IV";
                    }
                }
                if (aw.get_weaponname().contains("SRM") && !aw.get_weaponname().contains("MML")) {
                    if (aw.get_weaponname().contains("Artemis V")) {
                        srmfcstype = "Artemis V";
                        techbase_targeting = 1;
                    } else {
                        srmfcstype = "Artemis IV";
                    }
                }
            }

            // Add to Allocated Values, unless this is an external load
            if (!counted) {
                // Slots cost count × basecrit, while tons use the entry's total weapon mass.
                if (!aw._weaponloc.contains("Ext")) {
                    weaponcrits = weaponcrits + (aw._weaponcnt * aw.basecrit);
                    weapontons = weapontons + aw._weaponmass;
                }
            }
        }

        // check for power amplifiers
        if (poweramplifier) {
            // 10% of the energy weapon mass, so 12 tons gives 1.2 before AeroCommon.RoundToHalfUp.
            // The flag comes from GetBonusHeatsinks.
            poweramplifier_mass = AeroCommon.RoundToHalfUp((ergwpnmass * 0.10), fractionalaccounting);
        } else {
            poweramplifier_mass = 0;
        }



        // gunners added to specialist counts for any section required
        mingunners = ((int)Math.ceil((double)local_gunner_qty / 6.0)) + local_specialist_qty;


        // Determine if any areas of the vehicle are equipped with too many weapons
        int weaponcount_max = AeroCommon.getLocationSpace(_utype);
        int wpncnt = 0;

        // Determine Fire Control Requirements per arc
        firecontrolcomputermass = 0d;
        // For types 20 and up, each arc except Body whose slot count is over the limit needs fire
        // control. The total is reset here, so any mass the equipment pass stored for a Fire
        // Control Computer is replaced whenever this pass runs after it.
        if ((_utype >= 20)) {
            for (String key : wpncntperarc.keySet()) {
                if (!key.equals("Body")) {
                    if (wpncntperarc.get(key) > weaponcount_max) {
                        wpncnt = wpncntperarc.get(key);
                        // The int division already floors: count 45 over limit 20 gives 2, times
                        // 0.1 times an arc mass of 30 gives 6, then doubled to 12 for a split arc.
                        double fcc_mass = AeroCommon.RoundToHalfUp((Math.floor(wpncnt / weaponcount_max) * 0.1d * wpnmassperarc.get(key)), fractionalaccounting);
                        fcc_mass = fcc_mass * (key.contains("/") ? 2.0d : 1);
                        firecontrolcomputermass = firecontrolcomputermass + fcc_mass;
                        firecontrolperarc.put(key, fcc_mass);
                    }
                }
            }
        }
    }

    /**
     * Reads each equipment entry by name substrings and ids to fill flags, masses and crew needs.
     * Entries marked counted are reported in their own fields and left out of the generic
     * equipment totals. mineq_crew is only added to here and is zeroed by the weapon pass, so
     * running this pass again without the weapon pass raises it each time.
     */
    public void CalculateEquipmentSpecs() {

        // Asume there are no Robotic Crews until otherwise noted
        roboticcrew = false;
        // Only robotic crew and the generic totals are reset; other flags stay as earlier passes
        // left them.
        equipmentmass = 0.0;
        equipmentcrits = 0;

        for (AeroEquipment ae : aeros_equipments) {
            // Items counted elsewhere are not added to the equipment totals
            boolean counted = false;

            // Determine Cockpit Type
            if (ae._equipment.contains("Thrusters")) {
                // The cockpit text is the entry name without "Attitude Thrusters", with "&" turned
                // into commas. "Attitude Thrusters & Standard Cockpit" splits into an empty part
                // and "Standard Cockpit", which becomes the cockpit type. Parts naming robotic
                // systems also set roboticcrew, and later parts overwrite earlier ones.
                _cockpits = ae._equipment;
                counted = true;
                String[] cps = ae._equipment.replace("Attitude Thrusters","").replace("&", ",").trim().split(",");
                for(String cp : cps) {
                    if (cp.contains("Cockpit") || cp.contains("Bridge") || cp.contains("Console") || cp.contains("Command")) {
                        cockpittype = cp.trim();
                    }
                    if (cp.contains("Caspar") || cp.contains("SRCS") || cp.contains("SDS")  || cp.contains("Robotic")) {
                        roboticcrew = true;
                        cockpittype = cp.trim();
                    }
                }
            }

            if (ae._equipment.contains("VSTOL")) {
                vstol = true;
                vstol_mass = ae._equipmentmass;
                counted = true;
            }

            // K-F Hyperdrive Data and weight
            if(ae._equipment.contains("K-F Hyperdrive") || ae._equipment.contains("Kearny-Fuchida Hyperdrive")) {
                // Jump distance defaults to 30. A zero entry mass is derived from unit mass
                // through MFCommon.safeceil: a type-60 unit of 100,000 tons gives 45,250 tons,
                // integrity from 45250 / 25000 + 2 = 3.81, and sail mass from the int division
                // 100000 / 20000 + 30 = 35.
                kf_drive_type = ae._equipment;
                kf_drive_jumpdistance = 30;
                if (ae._equipmentmass == 0) {
                    if (_utype >= 50 && _utype < 70) {
                        // _mass / 20000 and _mass / 7500 below are int divisions, so 130,000 /
                        // 20,000 gives 6, not 6.5.
                        kf_drive_weight = (int) MFCommon.safeceil(_mass * 0.4525);
                        kf_drive_integrity = (int) MFCommon.safeceil((kf_drive_weight/25000.0)+2.0d);
                        jump_sail_mass = (int) MFCommon.safeceil((_mass/20000) + 30);
                    } else {
                        kf_drive_weight = (int) MFCommon.safeceil(_mass * 0.95);
                        kf_drive_integrity = (int) MFCommon.safeceil((kf_drive_weight /60000.0)+1.2d);
                        jump_sail_mass = (int) MFCommon.safeceil((_mass/7500) + 30);
                    }
                } else {
                    kf_drive_weight = ae._equipmentmass;
                    // A stated mass is used as given, and integrity comes from the supply field,
                    // rounded down.
                    kf_drive_integrity = (int)Math.floor(ae._equipmentsupply);
                }
                if (_utype == 51 || kf_drive_type.contains("Primitive")) {
                    // Distance comes from the drive's share of mass: a drive at 35% gives (0.35 −
                    // 0.05) / 0.03 = 10.
                    kf_drive_jumpdistance = (int)Math.round(((kf_drive_weight / (double)_mass) - 0.05d) / 0.03d);
                }
                counted = true;
            }

            // Set JumpSail Specs here, if available
            if(ae._equipment.contains("Jump Sail")) {
                // Integrity is worked out from jump_sail_mass before this entry's mass replaces
                // it, so it uses the value the K-F branch stored earlier, or zero: 35 tons gives
                // round(1.75) + 1 = 3, and zero gives 1.
                jump_sail_type = ae._equipment;
                if (jump_sail_type.length() < 1) {
                    jump_sail_type = "Standard";
                }
                if(ae._equipmentsupply < 1.0) {
                    jump_sail_integrity = (int) Math.round(jump_sail_mass / 20.0) + 1;
                } else {
                    jump_sail_integrity = (int)Math.floor(ae._equipmentsupply);
                }
                jump_sail_mass = ae._equipmentmass;
                // Jump Sails are by Era as well
                if (_utype == 51 || jump_sail_type.contains("Primitive")) {
                    // For type 51 or primitive sails the mass comes from the era table rather than
                    // the entry.
                    jump_sail_mass = AeroCommon.getJumpSailMassToEra(tech_era, _utype, _mass);
                }
                counted = true;

            }

            // Blue Shield Equipment Support
            if(ae._mechtech_wpn_id == VRSCommon.BLUE_SHIELD_ID || ae._equipment.contains("Blue Shield")) {
                // Here the slot count is fixed at 4, while the weapon pass takes it from the
                // weapon entry.
                blueshield = true;
                blueshield_crits = 4;
                _blueshield_mass = ae._equipmentmass;

                // Hardcoded Nose / Wings / Aft Blueshield crits
                _blueshield_crits.clear();
                _blueshield_crits.put("Nose", 1);
                _blueshield_crits.put("L/RW", 1);
                _blueshield_crits.put("Aft", 1);
                counted = true;
            }

            if (ae._equipment.contains("Energy Storage Batteries")) {
                energystoragebatteries = true;
                energystoragebatteries_cnt = ae._equipmentcnt;
                energystoragebatteries_mass = ae._equipmentmass;
                counted = true;
            }
            if (ae._equipment.contains("Energy Collecting Sail")) {
                energycollectingsail = true;
                energycollectingsail_mass = ae._equipmentmass;
                energycolletingsail_integrity = (int)Math.floor(ae._equipmentsupply);
                counted = true;
            }
            if (ae._equipment.contains("Food & Water")) {
                foodmass = ae._equipmentmass;
                foodsupply = ae._equipmentsupply;
                counted = true;
            }
            // Fuel and fuel pumps
            if(ae._equipment.contains("Fuel")) {
                // Only the first fuel entry after a clear sets the masses; fuel_points is
                // refreshed from every fuel entry.
                fuel_type = ae._equipment;
                if (fuel_mass == 0) {
                    // Small types without a pump take the entry mass as fuel. All others split it
                    // into fuel plus a 2% pump.
                    if (!ae._equipment.contains("Pump") && _utype < 20) {
                        fuel_mass = ae._equipmentmass;
                        fuel_pump_mass = 0;
                    } else {
                        if (fractionalaccounting) {
                            // Fractional accounting keeps exact values: 10.2 tons gives 10 fuel
                            // and 0.2 pump.
                            fuel_mass = ae._equipmentmass / 1.02;
                            fuel_pump_mass = fuel_mass * 0.02;
                        } else {
                            // Fuel is rounded down to the half ton, so 10.2 tons gives floor(20) ×
                            // 0.5 = 10. The pump share goes through AeroCommon.RoundToHalfUp.
                            fuel_mass = ((Math.floor(ae._equipmentmass / 1.02 * 2.0)) * 0.5);
                            fuel_pump_mass = AeroCommon.RoundToHalfUp((fuel_mass * 0.02), fractionalaccounting);
                        }
                    }
                }
                fuel_points = (int)Math.floor(ae._equipmentsupply);
                counted = true;
            }
            if (ae._equipment.contains("Lithium Fusion Battery")) {
                lithiumfusionbattery = true;
                lithiumfusionbattery_mass = ae._equipmentmass;
                counted = true;
            }
            if (ae._equipment.contains("Towing Adapter")) {
                towing_adapter = true;
                towing_adapter_mass = ae._equipmentmass;
                counted = true;
            }

            if (ae._equipment.contains("Spare Parts")) {
                spare_parts_mass = ae._equipmentmass;
                spare_parts_percent = ae._equipmentsupply;
                counted = true;
            }

            if (ae._equipment.contains("Fire Control Computer")) {
                // The weapon pass resets this mass and recomputes it from the per-arc limits, so
                // whichever pass runs last decides it.
                firecontrolcomputermass = ae._equipmentmass;
                counted = true;
            }
            // These ids add five specialists per unit of count, as in the weapon and cargo passes.
            if(ae._mechtech_wpn_id == 321 ||
               ae._mechtech_wpn_id == 320) {
                mineq_crew = mineq_crew + (ae._equipmentcnt * 5);
            }
            // Drone Operating System
            if (ae._mechtech_wpn_id == 811) {
                droneos = true;
                droneos_crits = ae._equipmentcrits;
                droneos_mass = ae._equipmentmass;
            }
            if (ae._mechtech_wpn_id == 808) {
                radicalheatsinksystem = true;
                _radicalheatsinksystem_crits = 3;
                _radicalheatsinksystem_mass = 4;
                counted = true;
            }

            // Targeting Computer
            if(ae._mechtech_wpn_id == 254 || ae._mechtech_wpn_id == 278) {
                tarcomp = true;
                _tarcomp_crits = ae._equipmentcrits;
                _tarcomp_mass = ae._equipmentmass;
                if (ae._mechtech_wpn_id == 254) {
                    techbase_targeting = 0;
                } else {
                    techbase_targeting = 1;
                }
                counted = true;
            }

            // Equipment Case Files
            if(ae._mechtech_wpn_id == 245) {
                case_eq = true;
                _case_eq_crits = ae._equipmentcrits;
                _case_eq_mass = ae._equipmentmass;
                if (techbase == 2) {
                    techbase_internal = 0;
                }
                counted = true;
            }
            if(ae._mechtech_wpn_id == 421 || ae._mechtech_wpn_id == 420) {
                case_eq2 = true;
                _case_eq2_crits = ae._equipmentcrits;
                _case_eq2_mass = ae._equipmentmass;
            }
            if(ae._mechtech_wpn_id == 515) {
                // Naval C3 and NCSS are not marked counted, so their mass is also added to the
                // generic equipment mass.
                navalc3 = true;
                navalc3_mass = ae._equipmentmass;
            }
            if(ae._mechtech_wpn_id == 517||
               ae._mechtech_wpn_id == 516) {
                // The large version adds 12 specialists and the small one 6.
                ncss = true;
                ncss_mass = ae._equipmentmass;
                if (ae._mechtech_wpn_id == 517) {
                    ncss_type = "Large NCSS";
                    mineq_crew = mineq_crew + 12;
                } else {
                    ncss_type = "Small NCSS";
                    mineq_crew = mineq_crew + 6;
                }
            }
            // In this pass the mass comes from the entry itself, and the id chooses the LAM type
            // text.
            if(ae._mechtech_wpn_id == 612 || ae._mechtech_wpn_id == 1405) {
                LAM = true;
                _lam_equipment_mass = ae._equipmentmass;
                if (ae._mechtech_wpn_id == 612) {
                    _lam_type = "Standard";
                } else {
                    _lam_type = "Bimodal";
                }
            }
            // Personal Cryogenic Modules
            if(ae._mechtech_wpn_id == 532) {
                pcmt = ae._equipmentcnt;
                pcmt_mass = ae._equipmentmass;
            }
            // Space Station K-F Adapter
            if(ae._mechtech_wpn_id == 983) {
                space_station_kf_adapter = true;
            }
            // Super Jump Drive
            if(ae._mechtech_wpn_id == 1002) {
                wob_super_jump_drive = true;
            }
            // ATAC and DTAC
            if(ae._mechtech_wpn_id == 1020) {
                // Supply gives the controller count; each three round up to one specialist, so 7
                // needs 3.
                atac = (int)Math.floor(ae._equipmentsupply);
                atac_mass = ae._equipmentmass;
                mineq_crew += (int) Math.ceil(atac / 3.0);
            }
            if(ae._mechtech_wpn_id == 1021) {
                dtacs = (int)Math.floor(ae._equipmentsupply);
                dtacs_mass = ae._equipmentmass;
                // DTACs need one specialist each.
                mineq_crew += (int) Math.ceil(dtacs * 1.0);
            }
            // SDS & SDS Jammer
            if(ae._mechtech_wpn_id == 1022) {
                sds_self_destruct = true;
                sds_self_destruct_mass = ae._equipmentmass;
            }
            if(ae._mechtech_wpn_id == 1023) {
                sds_jammer = true;
                sds_jammer_mass = ae._equipmentmass;
            }

            // Only entries not taken by a specific branch reach the generic slot and mass totals.
            if (counted == false) {
                equipmentcrits = equipmentcrits + ae._equipmentcrits;
                equipmentmass = equipmentmass + ae._equipmentmass;
            }
        }

    }

    /**
     * The parameter hides the field of the same name, so a null argument skips component lookup
     * even when the field is set. Bays are sorted by number, then each entry adds crew capacity,
     * specialists, mass and slots, and is marked when its component needs more than the bay's
     * doors. The generated "Bay Personnel" crew entry is then kept in step with the bay crew, and
     * the dropship and door limits are set last.
     */
    public void CalculateCargoBaySpecs(AeroCommon ac) {
        // Zero out the easies to calculate
        cargobay_crew = 0;
        cargobaytons = 0;
        cargobaycrits = 0;
        dropshuttle_bays = 0;
        doors = 0;


        if (aeros_cargobays != null) {
            // Sorting puts all entries of a bay next to each other, which the per-bay door
            // tracking below relies on.
            Collections.sort(aeros_cargobays, new Comparator<AeroCargoBay>() {
                @Override
                public int compare(AeroCargoBay o1, AeroCargoBay o2) {
                    return (o1._cargobay - o2._cargobay);
                }
            });
        }
        int current_bay = -1;
        int current_doors = 0;
        int dropship_capacity_adjustment = 0;
        for (AeroCargoBay cb : aeros_cargobays) {
            /* Handle Determining Doors per Bay */
            if (current_bay != cb._cargobay) {
                // A bay's door count comes from its first entry after sorting and is used to check
                // every later entry in that bay.
                current_doors = cb.cargodoors;
                current_bay = cb._cargobay;

            }

            // Id 982 entries add their capacity to the drop shuttle bays that reduce dropship
            // capacity.
            if (cb._mechtech_wpn_id == 982) {
                dropshuttle_bays = dropshuttle_bays + cb._cargocapacity;
            }

            /* Handle Max Crew to TechBase */
            int u_techbase_internal = techbase_internal;
            // For mixed tech a "(IS)" or "(C)" marker in the cargo name overrides the internal
            // tech base when finding crew capacity and components.
            if (techbase == 2) {
                if (cb._cargo.contains("(IS)")) {
                    u_techbase_internal = 0;
                }
                if (cb._cargo.contains("(C)")) {
                    u_techbase_internal = 1;
                }
            }
            // Components are only looked up for entries that lack one, so stored components are
            // never replaced.
            if (ac != null) {
                // Set the aerocomponent if we are a new Add
                if (cb.aerocomponent == null) {
                    cb.setAerocomponent(ac.getCargoBayComponent(cb._mechtech_wpn_id, u_techbase_internal));
                }
            }
            // Crew capacity is the bay capacity times the per-unit personnel AeroCommon gives for
            // that id and tech base.
            int crew_max = cb._cargocapacity * AeroCommon.getTransportBayPersonnel(cb._mechtech_wpn_id, u_techbase_internal);
            cargobay_crew += crew_max;
            // The reduction for ids 527 and 528 is the bay mass in 50,000-ton steps rounded up,
            // 120,000 tons giving 3. Each match replaces the previous value instead of adding to
            // it.
            if (cb._mechtech_wpn_id == 527 || cb._mechtech_wpn_id == 528) {
                // Subtracts our internal dropship future capacity
                dropship_capacity_adjustment = (int)Math.ceil(cb._cargomass / 50000.0);
            }
            if (cb._mechtech_wpn_id == 320 ||
                    cb._mechtech_wpn_id == 321) {
                mineq_crew += cb._cargocapacity * 5;
            }

            /* Handle Other Values */
            cargobaytons = cargobaytons + cb._cargomass;
            cargobaycrits += cb._cargocrits;

            /* Mark bays whose component needs more than the bay's doors */
            if (cb.aerocomponent != null) {
                // Marking is reset each run, so fixing the doors clears the mark the next time
                // this pass runs.
                if (cb.aerocomponent.crits > current_doors) {
                    cb.setMarked(true);
                } else {
                    cb.setMarked(false);
                }
            }

            // This counts doors across every entry, so a bay split into several entries adds its
            // doors more than once.
            doors = doors + cb.cargodoors;
        }
        // Scan for and adjust the generic BAY CREW object if exists
        if (cargobay_crew > 0) {

            // The first crew entry whose name contains "Bay Personnel" takes the bay crew count
            // with zero mass; without one, a new entry with id -1 is appended.
            boolean process_delta = false;
            if (aeros_crews != null) {
                for (AeroCrew ac_tbay : aeros_crews) {
                    if (ac_tbay._crewname.contains("Bay Personnel")) {
                        ac_tbay.set_crewcnt(cargobay_crew);
                        ac_tbay.set_crewmass(0);
                        process_delta = true;
                        break;
                    }
                }
            }

            if (!process_delta) {
                if (aeros_crews == null) {
                    aeros_crews = new ArrayList<>();
                }
                // Add the Crew
                AeroCommon.AeroCrewAccomodation conc = new  AeroCommon.AeroCrewAccomodation("Transport Bay", 0,-1,"");
                AeroCommon.AeroCrewType ct = new AeroCommon.AeroCrewType("Bay Personnel",-1,false,false);
                aeros_crews.add(new AeroCrew(-1, _id, cargobay_crew,"Bay Personnel",0,-1,"0", ct, conc));
            }
        } else {
            // we have no more bay personnel we need to remove them
            if (aeros_crews != null) {
                // Only the first matching entry is removed.
                for (int i = 0; i < aeros_crews.size(); i++) {
                    if (aeros_crews.get(i)._crewname.contains("Bay Personnel")) {
                        aeros_crews.remove(i);
                        break;
                    }

                }
            }
        }
        // A 250,000-ton unit with a reduction of 3 and one drop shuttle bay gets 5 − 3 − 2 = 0,
        // and any result below zero is clamped to zero.
        maxdropshipcapacity = (int) Math.ceil((double)_mass / 50000.0) - dropship_capacity_adjustment - dropshuttle_bays*2;
        if (maxdropshipcapacity < 0) {
            maxdropshipcapacity = 0;
        }
        // The door limit depends only on unit type and mass, not on the bays.
        maxdoors = AeroCommon.getMaxDoors(_utype, _mass);

    }

    /**
     * Only mass is summed; grav decks never take slots here.
     */
    public void CalculateGravDeckSpecs() {
        // Zero out values
        gravdeckcrits = 0;
        gravdecktons = 0;

        for (AeroGravdeck aegd : aeros_gravdecks) {
            gravdecktons = gravdecktons + aegd._gravdeckmass;
        }
    }

    /**
     * Tallies crew from the list: by accommodation id into quarters, by name into crew types, and
     * passengers for anything else except bay personnel. When an AeroCommon is given, missing
     * accommodation and crew type objects are filled in. Minimum crew is then derived from the
     * base minimum, with officers taken from it, and automation replaces the human minima when
     * robotic crew is fitted.
     */
    public void CalculateCrewsSpecs(AeroCommon ac) {
        // Zero out values
        crew_in_standard_quarters = 0;
        crew_in_transport_bays = 0;
        crew_in_cargo_bays = 0;

        // Total Up the Crew
        basecrew = 0;
        gunners = 0;
        eq_crew = 0;
        officers = 0;
        passengers = 0;
        robot_crew = 0;

        // Set the Crews
        crewmass = 0;

        // Totals are rebuilt from scratch on every call; passengers included.
        for (AeroCrew ai : aeros_crews) {

            int crew_count = ai._crewcnt;

            // Skip Automated Crews for order of occupation for certain spaces
            if (!ai._crewname.contains("Automation")) {
                // Standard Quarters
                if (ai._mechtech_wpn_id == 328 || ai._mechtech_wpn_id == 327 || ai._mechtech_wpn_id == 326) {
                    // Accommodation ids 326, 327 and 328 count as standard quarters, and 329, 343
                    // and 345 below as cargo spaces. Automation entries are left out of both.
                    crew_in_standard_quarters = crew_in_standard_quarters + crew_count;
                }
                // Transport bay personnel
                if (ai._crewname.contains("Bay")) {
                    crew_in_transport_bays = crew_in_transport_bays + crew_count;
                }
                // Crew housed in cargo spaces
                if (ai._mechtech_wpn_id == 343 || ai._mechtech_wpn_id == 329 || ai._mechtech_wpn_id == 345) {
                    crew_in_cargo_bays = crew_in_cargo_bays + crew_count;
                }
            }
            // Names that are not a crew type count as passengers, unless they contain "Bay".
            if (!setValueToCrewType(ai._crewname, crew_count, true)) {
                // Anyone not of a crew type is a passenger
                if (!ai._crewname.contains("Bay")) {
                    passengers = passengers + crew_count;
                }
            }
            // Unknown accommodation ids fall back to id 327, and unknown names to the "Crew" type.
            if (ac != null) {
                if (ai.aeroCrewAccomodation == null) {
                    // For Loaded Variants this is NULL upon load
                    AeroCommon.AeroCrewAccomodation acc = ac.getAeroAccomodation(ai._mechtech_wpn_id);
                    if (acc == null) {
                        acc = ac.getAeroAccomodation(327);  // Default to Crew Quarters
                    }

                    ai.aeroCrewAccomodation = acc;
                }
                if (ai.aeroCrewType == null) {
                    AeroCommon.AeroCrewType ct = ac.getAeroCrewType(ai._crewname);
                    if (ct == null) {
                        ct = ac.getAeroCrewType("Crew");
                    }
                    ai.aeroCrewType = ct;
                }
            }

            crewmass = crewmass + ai._crewmass;
        }
        // Full crew adds cargobay_crew from the cargo pass but leaves out robot crew and
        // passengers; fullpeople adds passengers.
        fullcrew = basecrew + eq_crew + gunners + cargobay_crew + officers;
        fullpeople = fullcrew + passengers;

        // Base minimum crew for the unit
        mincrew = AeroCommon.getBaseCrewMin(_utype, civilian, _mass);

        // Officers are needed for the larger of the base crew and the minimum
        int effective_min_crew = mincrew;
        // Officers are sized on the larger of the required and actual numbers in each group.
        if (basecrew > effective_min_crew) {
            effective_min_crew = basecrew;
        }

        int effective_min_eq_crew = mineq_crew;
        if (eq_crew > effective_min_eq_crew) {
            effective_min_eq_crew = eq_crew;
        }

        // We need a minimum # of gunners
        int effective_min_gunner = mingunners;
        if (effective_min_gunner < gunners) {
            effective_min_gunner = gunners;
        }

        double needed_officers = (effective_min_crew + effective_min_eq_crew + effective_min_gunner);
        // Base minimum 20 against 15 actual, specialists 2 against 0, and gunners 4 against 6 give
        // 20 + 2 + 6 = 28, so ceil(4.67) = 5 officers and 15 base crew.
        minofficers = (int)Math.ceil(needed_officers / 6.0);

        // Have to remove 1 in 6 previous crew for officers
        mincrew = mincrew - minofficers;

        // If Automation Crews Exist, they replace the minimum crews
        if (roboticcrew) {

            // Caspar and SDS cockpits halve the automation need, rounding up: 15 + 2 + 4 + 5 = 26
            // gives 13. Other robotic cockpits need the full sum, and the human minima are then
            // zeroed.
            if (cockpittype.contains("Caspar") || cockpittype.contains("SDS")) {
                minrobot_crew = (int)Math.ceil((mincrew + mineq_crew + mingunners + minofficers) / 2.0);
            } else {
                minrobot_crew = mincrew + mineq_crew + mingunners + minofficers;
            }
            mincrew = 0;
            mingunners = 0;
            minofficers = 0;
            mineq_crew = 0;

        } else {
            minrobot_crew = 0;
        }
    }

    /**
     * Returns [minimum, actual] for the exact names Officers, Crew, Gunners and Specialists, and
     * for any name containing "Automation"; every other name gives [0, 0].
     */
    public Integer[] getValueToCrewType(String crewtype) {
        if (crewtype.equals("Officers")) {
            return new Integer[]{minofficers, officers};
        } else if (crewtype.equals("Crew")) {
            return new Integer[]{mincrew,basecrew};
        } else if (crewtype.equals("Gunners")) {
            return new Integer[]{mingunners,gunners};
        } else if (crewtype.equals("Specialists")) {
            return new Integer[]{mineq_crew,eq_crew};
        } else if (crewtype.contains("Automation")) {
            return new Integer[]{minrobot_crew,robot_crew};
        } else {
            return new Integer[]{0,0};
        }
    }

    /**
     * Adds to or overwrites the count for the matching crew type and reports whether the name
     * matched. Names must match exactly, except Automation, which matches by substring.
     */
    public boolean setValueToCrewType(String crewtype, int crew_count, boolean add) {
        boolean counted = false;
        if (crewtype.equals("Officers")) {
            if (add) {
                officers = officers + crew_count;
            } else {
                officers = crew_count;
            }
            counted = true;
        }
        if (crewtype.equals("Crew")) {
            if (add) {
                basecrew = basecrew + crew_count;
            } else {
                basecrew = crew_count;
            }
            counted = true;
        }
        if (crewtype.equals("Gunners")) {
            if (add) {
                gunners = gunners + crew_count;
            } else {
                gunners = crew_count;
            }
            counted = true;
        }
        if (crewtype.equals("Specialists")) {
            if (add) {
                eq_crew = eq_crew + crew_count;
            } else {
                eq_crew = crew_count;
            }
            counted = true;
        }
        if (crewtype.contains("Automation")) {
            if (add) {
                robot_crew = robot_crew + crew_count;
            } else {
                robot_crew = crew_count;
            }
            counted = true;
        }
        return counted;
    }

    /**
     * Redoes the minimum crew math from the current counts without recounting the crew list. Here
     * only a Caspar cockpit halves the automation need, while the crew pass also halves it for
     * SDS.
     */
    public void SetMinCrews() {

        // Base minimum crew for the unit
        mincrew = AeroCommon.getBaseCrewMin(_utype, civilian, _mass);

        // Officers are needed for the larger of the base crew and the minimum
        int effective_min_crew = mincrew;
        if (basecrew > effective_min_crew) {
            effective_min_crew = basecrew;
        }

        int effective_min_eq_crew = mineq_crew;
        if (eq_crew > effective_min_eq_crew) {
            effective_min_eq_crew = eq_crew;
        }

        // We need a minimum # of gunners
        int effective_min_gunner = mingunners;
        if (effective_min_gunner < gunners) {
            effective_min_gunner = gunners;
        }

        double needed_officers = (effective_min_crew + effective_min_eq_crew + effective_min_gunner);
        minofficers = (int)Math.ceil(needed_officers / 6.0);

        // Have to remove 1 in 6 previous crew for officers
        mincrew = mincrew - minofficers;

        // If Automation Crews Exist, they replace the minimum crews
        if (roboticcrew) {
            // Once robotic crew has zeroed mineq_crew and mingunners, a second call with no weapon
            // or equipment pass in between starts from those zeros.
            if (cockpittype.contains("Caspar")) {
                minrobot_crew = (int)Math.ceil((mincrew + mineq_crew + mingunners + minofficers)/2.0);
            } else {
                minrobot_crew = mincrew + mineq_crew + mingunners + minofficers;
            }
            mincrew = 0;
            mingunners = 0;
            minofficers = 0;
            mineq_crew = 0;

        } else {
            minrobot_crew = 0;
        }
    }

    /**
     * Returns the text "key:value/key:value" for the non-zero entries plus the sum of all entries.
     * {Nose:1, Aft:2} gives "Nose:1/Aft:2" in map order and "3", and an empty map gives "" and
     * "0".
     */
    public String[] getCritsfromMap(HashMap<String, Integer> mapslots) {

        int ret = 0;
        String crits_str = "";
        for (String key : mapslots.keySet()) {
            ret = ret + mapslots.get(key);

            if (mapslots.get(key) > 0) {
                crits_str = crits_str + "/" + key + ":" + String.valueOf(mapslots.get(key));
            }
        }
        // Drops the "/" in front of the first entry.
        if (crits_str.length() > 0) {
            crits_str = crits_str.substring(1);
        }

        return new String[] {crits_str, Integer.toString(ret)};
    }

    /**
     * Resets every flag, mass and count that the weapon and equipment passes set, so they can
     * rebuild from a clean state. It runs at the start of each CalcCalculatedFields.
     */
    public void ClearCalculatedFields() {

        blueshield_crits = 0;
        // A new map, so references to the old blue shield map keep its old contents.
        _blueshield_crits = new HashMap<>();

        _blueshield_mass = 0;
        blueshield = false;

        _lam_equipment_mass  = 0;
        _lam_equipment_crits = 0;
        LAM = false;

        _case_eq_crits = 0;
        _case_eq_mass  = 0;
        case_eq = false;

        case_eq2 = false;
        _case_eq2_crits = 0;
        _case_eq2_mass  = 0;

        tarcomp = false;
        _tarcomp_crits = 0;
        _tarcomp_mass = 0;

        droneos = false;
        droneos_crits = 0;
        droneos_mass  = 0;


        energycollectingsail = false;
        energycollectingsail_mass = 0;
        energystoragebatteries = false;
        energystoragebatteries_cnt = 0;
        energystoragebatteries_mass = 0;

        foodmass = 0;
        foodsupply = 0;

        fuel_type = "";
        // Fuel goes back to zero, which lets the next equipment pass fill it from the first fuel
        // entry.
        fuel_mass = 0;
        fuel_pump_mass = 0;
        fuel_efficiency = 1.0;

        hpg = false;
        hpg_mass = 0;

        jump_sail_type = "";
        jump_sail_integrity = 0;
        kf_drive_integrity = 0;
        jump_sail_mass = 0;
        kf_drive_weight = 0;
        kf_drive_type = "";

        lithiumfusionbattery = false;
        lithiumfusionbattery_mass = 0;

        towing_adapter = false;
        towing_adapter_mass = 0;

        vstol = false;
        vstol_mass = 0;
        navalc3 = false;
        navalc3_mass = 0;
        ncss = false;
        ncss_type = "";
        ncss_mass = 0;
        pcmt = 0;
        pcmt_mass = 0;
        space_station_kf_adapter = false;
        wob_super_jump_drive = false;
        atac = 0;
        atac_mass = 0;
        dtacs = 0;
        dtacs_mass = 0;

        sds_jammer = false;
        sds_jammer_mass = 0;
        sds_self_destruct = false;
        sds_self_destruct_mass = 0;

        radicalheatsinksystem = false;
        _radicalheatsinksystem_crits = 0;
        _radicalheatsinksystem_mass = 0;

        enviro_sealing = false;
        _enviro_sealing_crits = 0;
        _enviro_sealing_mass = 0;

        poweramplifier = false;
        poweramplifier_mass = 0;

        civilian = false;

        spare_parts_mass = 0;
        spare_parts_percent = 0;
        lrmfcstype = "None";
        srmfcstype = "None";
        mrmfcstype = "None";
        mmlfcstype = "None";

        // Any engine spec given to the constructor is replaced by "N/A" and 0 on every run.
        _enginespec = "N/A";
        _enginespecmass = 0;

        // Set the Dimensions
        design_width = "";
        design_height = "";
    }

    /**
     * Call after loading, once the lists are in place: a missing rating is derived from the cost
     * calculation, which needs the full design and the Android Context.
     */
    public void FinalizeLoad(Context context) {

        if (ac == null) {
            ac = new AeroCommon();
        }

        // A design that already has a rating keeps it; only a null rating starts the cost
        // calculation.
        if (suggested_rating == null) {
            // Derive the rating from the cost calculation if it does not have one
            AeroCommon.CostResult cr = ac.CalculateCost(this, context);
            // The rating is also written into _weaponvalue as "techrating/availability", so the
            // next load takes the "/" branch in the constructor.
            suggested_rating = new Equipment_Rating (cr.techrating + "/" + cr.availability);
            _weaponvalue = cr.techrating + "/" + cr.availability;
        }
    }

    /**
     * Only the setter fills this list; no calculation here reads it.
     */
    public List<String> getAcomps() {
        return acomps;
    }

    public AeroCommon.AeroConfig getAeroconfig() {
        return aeroconfig;
    }

    public List<AeroCargoBay> getAeros_cargobays() {
        return aeros_cargobays;
    }

    public List<AeroCrew> getAeros_crews() {
        return aeros_crews;
    }

    public List<AeroEquipment> getAeros_equipments() {
        return aeros_equipments;
    }

    public List<AeroGravdeck> getAeros_gravdecks() {
        return aeros_gravdecks;
    }

    /**
     * Returns the live list, the same one get_Aero_weapons returns.
     */
    public List<AeroWeapon> getAeros_weapons() {
        return aeros_weapons;
    }

    public int getArmor_crits() {
        return armor_crits;
    }

    public int getArmor_points_available() {
        return armor_points_available;
    }

    /**
     * Armor points not yet given to an arc, never below zero.
     */
    public int getArmor_points_remaining() {
        return armor_points_remaining;
    }

    public String getArmorcritsstr() {
        return armorcritsstr;
    }

    public int getAtac() {
        return atac;
    }

    public double getAtac_mass() {
        return atac_mass;
    }

    public int getAvailable_from() {
        return available_from;
    }

    public int getBasecrew() {
        return basecrew;
    }

    public int getBlueshield_crits() {
        return blueshield_crits;
    }

    public int getBonusheatsinks() {
        return bonusheatsinks;
    }

    public int getBuiltinheatsinks() {
        return builtinheatsinks;
    }

    public double getBurndays() {
        return burndays;
    }

    public int getCargobay_crew() {
        return cargobay_crew;
    }

    public int getCargobaycrits() {
        return cargobaycrits;
    }

    public double getCargobaytons() {
        return cargobaytons;
    }

    public String getCockpittype() {
        return cockpittype;
    }

    public String getConfigcode() {
        return configcode;
    }

    public int getCrew_in_cargo_bays() {
        return crew_in_cargo_bays;
    }

    public int getCrew_in_standard_quarters() {
        return crew_in_standard_quarters;
    }

    public int getCrew_in_transport_bays() {
        return crew_in_transport_bays;
    }

    public int getCrewandcontrolcrits() {
        return crewandcontrolcrits;
    }

    public double getCrewandcontrolcritsmass() {
        return crewandcontrolcritsmass;
    }

    public int getCrewcrits() {
        return crewcrits;
    }

    public double getCrewmass() {
        return crewmass;
    }

    public String getDesign_height() {
        return design_height;
    }

    public String getDesign_length() {
        return design_length;
    }

    public String getDesign_width() {
        return design_width;
    }

    public int getDoors() {
        return doors;
    }

    public int getDroneos_crits() {
        return droneos_crits;
    }

    public double getDroneos_mass() {
        return droneos_mass;
    }

    public int getDropshuttle_bays() {
        return dropshuttle_bays;
    }

    public int getDtacs() {
        return dtacs;
    }

    public double getDtacs_mass() {
        return dtacs_mass;
    }

    public double getEnergycollectingsail_mass() {
        return energycollectingsail_mass;
    }

    public int getEnergycolletingsail_integrity() {
        return energycolletingsail_integrity;
    }

    public int getEnergystoragebatteries_cnt() {
        return energystoragebatteries_cnt;
    }

    public double getEnergystoragebatteries_mass() {
        return energystoragebatteries_mass;
    }

    public int getEq_crew() {
        return eq_crew;
    }

    public int getEquipmentcrits() {
        return equipmentcrits;
    }

    public double getEquipmentmass() {
        return equipmentmass;
    }

    public int getErgwpnheat() {
        return ergwpnheat;
    }

    public double getErgwpnmass() {
        return ergwpnmass;
    }

    /**
     * Whole tons of external loads, each truncated as it is added; compare with maxexternals.
     */
    public int getExternals() {
        return externals;
    }

    public double getFirecontrolcomputermass() {
        return firecontrolcomputermass;
    }

    public double getFoodmass() {
        return foodmass;
    }

    public double getFoodsupply() {
        return foodsupply;
    }

    public int getFreearmor() {
        return freearmor;
    }

    public int getFreearmor_per_location() {
        return freearmor_per_location;
    }

    public int getFreecrits() {
        return freecrits;
    }

    /**
     * A negative value means the design is over its mass.
     */
    public double getFreetons() {
        return freetons;
    }

    public double getFuel_efficiency() {
        return fuel_efficiency;
    }

    public double getFuel_mass() {
        return fuel_mass;
    }

    public int getFuel_points() {
        return fuel_points;
    }

    public double getFuel_pump_mass() {
        return fuel_pump_mass;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public int getFuelsystemcrits() {
        return fuelsystemcrits;
    }

    public double getFuelsystemmass() {
        return fuelsystemmass;
    }

    public int getFullcrew() {
        return fullcrew;
    }

    public int getFullcrits() {
        return fullcrits;
    }

    public int getFullpeople() {
        return fullpeople;
    }

    public int getFullweaponheat() {
        return fullweaponheat;
    }

    public int getGravdeckcrits() {
        return gravdeckcrits;
    }

    public double getGravdecktons() {
        return gravdecktons;
    }

    public int getGunners() {
        return gunners;
    }

    public int getHeatcrits() {
        return heatcrits;
    }

    public double getHeattons() {
        return heattons;
    }

    public double getHpg_mass() {
        return hpg_mass;
    }

    public String getHstype() {
        return hstype;
    }

    public int getJump_sail_integrity() {
        return jump_sail_integrity;
    }

    public double getJump_sail_mass() {
        return jump_sail_mass;
    }

    public String getJump_sail_type() {
        return jump_sail_type;
    }

    public int getJumpingbonus() {
        return jumpingbonus;
    }

    public int getJumpingbonus2() {
        return jumpingbonus2;
    }

    public int getKf_drive_integrity() {
        return kf_drive_integrity;
    }

    public int getKf_drive_jumpdistance() {
        return kf_drive_jumpdistance;
    }

    public String getKf_drive_type() {
        return kf_drive_type;
    }

    public double getKf_drive_weight() {
        return kf_drive_weight;
    }

    public int getLifeboatmin() {
        return lifeboatmin;
    }

    public double getLithiumfusionbattery_mass() {
        return lithiumfusionbattery_mass;
    }

    public String getLrmfcstype() {
        return lrmfcstype;
    }

    /**
     * The weapon pass creates a new map each time, so an old reference keeps the old counts.
     */
    public HashMap<String, Integer> getMass_drivers() {
        return mass_drivers;
    }

    public int getMassdrivertype() {
        return massdrivertype;
    }

    public int getMaxbuiltinheatsinks() {
        return maxbuiltinheatsinks;
    }

    public int getMaxdoors() {
        return maxdoors;
    }

    /**
     * Holds the value from whichever of setDocking, SetEquipmentLimits or CalculateCargoBaySpecs
     * ran last.
     */
    public int getMaxdropshipcapacity() {
        return maxdropshipcapacity;
    }

    /**
     * Zero for types above 20; otherwise the smaller of the mass and speed limits from
     * CalculateUsedTons.
     */
    public int getMaxexternals() {
        return maxexternals;
    }

    /**
     * Same tag as the one the constructors pass to the superclass.
     */
    public String getMf_type() {
        return "A";
    }

    public int getMincrew() {
        return mincrew;
    }

    public int getMineq_crew() {
        return mineq_crew;
    }

    public int getMingunners() {
        return mingunners;
    }

    public int getMinofficers() {
        return minofficers;
    }

    public int getMinrobot_crew() {
        return minrobot_crew;
    }

    public String getMmlfcstype() {
        return mmlfcstype;
    }

    public int getMovementcrits() {
        return movementcrits;
    }

    public double getMovementtons() {
        return movementtons;
    }

    public String getMrmfcstype() {
        return mrmfcstype;
    }

    public double getNavalc3_mass() {
        return navalc3_mass;
    }

    public double getNcss_mass() {
        return ncss_mass;
    }

    public String getNcss_type() {
        return ncss_type;
    }

    public int getNum_jumping() {
        return num_jumping;
    }

    public int getNum_running() {
        return num_running;
    }

    /**
     * Parsed from _walking by CalcCalculatedFields; setting it directly is overwritten on the next
     * run.
     */
    public int getNum_walking() {
        return num_walking;
    }

    public int getOfficers() {
        return officers;
    }

    public int getOtherequipmentcrits() {
        return otherequipmentcrits;
    }

    public double getOtherequipmenttons() {
        return otherequipmenttons;
    }

    public int getPassengers() {
        return passengers;
    }

    public int getPcmt() {
        return pcmt;
    }

    public double getPcmt_mass() {
        return pcmt_mass;
    }

    public double getPoweramplifier_mass() {
        return poweramplifier_mass;
    }

    public double getRepairfacilitymass() {
        return repairfacilitymass;
    }

    public int getRobot_crew() {
        return robot_crew;
    }

    /**
     * Returns the level this class parses and adjusts, not a superclass value.
     */
    @Override
    public int getRuleslevel() {
        return ruleslevel;
    }

    public int getRunningbonus() {
        return runningbonus;
    }

    public double getSds_jammer_mass() {
        return sds_jammer_mass;
    }

    public double getSds_self_destruct_mass() {
        return sds_self_destruct_mass;
    }

    public int getSi_max() {
        return si_max;
    }

    public int getSi_min() {
        return si_min;
    }

    public double getSpare_parts_mass() {
        return spare_parts_mass;
    }

    public double getSpare_parts_percent() {
        return spare_parts_percent;
    }

    public String getSrmfcstype() {
        return srmfcstype;
    }

    public int getStructurecrits() {
        return structurecrits;
    }

    public double getStructuretons() {
        return structuretons;
    }

    public Equipment_Rating getSuggested_rating() {
        return suggested_rating;
    }

    public int getTargetingcrits() {
        return targetingcrits;
    }

    public double getTargetingmass() {
        return targetingmass;
    }

    public int getTech_era() {
        return tech_era;
    }

    @Override
    public int getTechbase() {
        return techbase;
    }

    public int getTechbase_armor() {
        return techbase_armor;
    }

    public int getTechbase_engine() {
        return techbase_engine;
    }

    public int getTechbase_heatsink() {
        return techbase_heatsink;
    }

    public int getTechbase_internal() {
        return techbase_internal;
    }

    public int getTechbase_movementoptions() {
        return techbase_movementoptions;
    }

    public int getTechbase_targeting() {
        return techbase_targeting;
    }

    public double getTowing_adapter_mass() {
        return towing_adapter_mass;
    }

    public int getUsedcrits() {
        return usedcrits;
    }

    public double getUsedtons() {
        return usedtons;
    }

    public double getVstol_mass() {
        return vstol_mass;
    }

    public int getWalkingbonus() {
        return walkingbonus;
    }

    public int getWalkingbonus2() {
        return walkingbonus2;
    }

    public int getWeaponcrits() {
        return weaponcrits;
    }

    public double getWeapontons() {
        return weapontons;
    }

    /**
     * Same live list as getAeros_weapons.
     */
    public List<AeroWeapon> get_Aero_weapons() {
        return aeros_weapons;
    }

    public int get_aaleft() {
        return _aaleft;
    }

    public int get_aaleft_max() {
        return _aaleft_max;
    }

    public int get_aaright() {
        return _aaright;
    }

    public int get_aaright_max() {
        return _aaright_max;
    }

    public int get_afleft() {
        return _afleft;
    }

    public int get_afleft_max() {
        return _afleft_max;
    }

    public int get_afright() {
        return _afright;
    }

    public int get_afright_max() {
        return _afright_max;
    }

    public int get_afront() {
        return _afront;
    }

    public int get_afront_max() {
        return _afront_max;
    }

    public int get_arear() {
        return _arear;
    }

    public int get_arear_max() {
        return _arear_max;
    }

    public HashMap<String, Integer> get_armor_crits() {
        return _armor_crits;
    }

    public String get_armor_manufacturer() {
        return _armor_manufacturer;
    }

    public double get_armor_multi() {
        return _armor_multi;
    }

    public int get_armor_points() {
        return _armor_points;
    }

    public String get_armor_scale() {
        return _armor_scale;
    }

    public double get_armor_tonnage() {
        return _armor_tonnage;
    }

    public String get_armor_type() {
        return _armor_type;
    }

    public String get_battleforce2() {
        return _battleforce2;
    }

    public HashMap<String, Integer> get_blueshield_crits() {
        return _blueshield_crits;
    }

    public double get_blueshield_mass() {
        return _blueshield_mass;
    }

    public int get_bv() {
        return _bv;
    }

    public int get_bv1_hm() {
        return _bv1_hm;
    }

    public int get_bv1_mf() {
        return _bv1_mf;
    }

    public int get_bv1_w_c3() {
        return _bv1_w_c3;
    }

    public int get_bv2() {
        return _bv2;
    }

    public int get_bv2_hm() {
        return _bv2_hm;
    }

    public int get_bv2_mf() {
        return _bv2_mf;
    }

    public int get_case_eq2_crits() {
        return _case_eq2_crits;
    }

    public double get_case_eq2_mass() {
        return _case_eq2_mass;
    }

    public int get_case_eq_crits() {
        return _case_eq_crits;
    }

    public double get_case_eq_mass() {
        return _case_eq_mass;
    }

    public int get_cockpitcrits() {
        return _cockpitcrits;
    }

    public double get_cockpitmass() {
        return _cockpitmass;
    }

    public String get_cockpits() {
        return _cockpits;
    }

    public String get_communicationsystem() {
        return _communicationsystem;
    }

    public int get_coolantpod() {
        return _coolantpod;
    }

    public int get_coolantpodcrits() {
        return _coolantpodcrits;
    }

    public String get_coolantpodlocation() {
        return _coolantpodlocation;
    }

    public double get_coolantpodmass() {
        return _coolantpodmass;
    }

    public double get_cost() {
        return _cost;
    }

    public String get_damagefactor() {
        return _damagefactor;
    }

    public int get_dropshipcapacity() {
        return _dropshipcapacity;
    }

    public int get_dropshipcapacity_min() {
        return _dropshipcapacity_min;
    }

    public double get_dropshipmass() {
        return _dropshipmass;
    }

    public double get_enginemass() {
        return _enginemass;
    }

    public String get_enginename() {
        return _enginename;
    }

    public int get_enginerating() {
        return _enginerating;
    }

    public String get_enginespec() {
        return _enginespec;
    }

    public double get_enginespecmass() {
        return _enginespecmass;
    }

    public String get_enginetype() {
        return _enginetype;
    }

    public int get_enviro_sealing_crits() {
        return _enviro_sealing_crits;
    }

    public double get_enviro_sealing_mass() {
        return _enviro_sealing_mass;
    }

    public String get_escapepods() {
        return _escapepods;
    }

    public double get_escapepodsmass() {
        return _escapepodsmass;
    }

    public String get_frame() {
        return _frame;
    }

    /**
     * Sum of the six arcs; 184 for the default design.
     */
    public int get_full_armor_points() {
        return _afront+ _afleft + _afright + _aaleft + _aaright + _arear;
    }

    public int get_heatsink_capacity() {
        return _heatsink_capacity;
    }

    public double get_heatsink_mass() {
        return _heatsink_mass;
    }

    public String get_heatsink_type() {
        return _heatsink_type;
    }

    public String get_kfdrivemanufacturer() {
        return _kfdrivemanufacturer;
    }

    public int get_lam_equipment_crits() {
        return _lam_equipment_crits;
    }

    public double get_lam_equipment_mass() {
        return _lam_equipment_mass;
    }

    public String get_lam_type() {
        return _lam_type;
    }

    public String get_length() {
        return _length;
    }

    public String get_lifeboats() {
        return _lifeboats;
    }

    public double get_lifeboatsmass() {
        return _lifeboatsmass;
    }

    public String get_location() {
        return _location;
    }

    public String get_maintenance() {
        return _maintenance;
    }

    public String get_manufacturer() {
        return _manufacturer;
    }

    public int get_mass() {
        return _mass;
    }

    public int get_maxarmor_points() {
        return _maxarmor_points;
    }

    public double get_maxarmor_tons() {
        return _maxarmor_tons;
    }

    public int get_maxenginerating() {
        return _maxenginerating;
    }

    public String get_powerplant() {
        return _powerplant;
    }

    public double get_powerplantmass() {
        return _powerplantmass;
    }

    public int get_radicalheatsinksystem_crits() {
        return _radicalheatsinksystem_crits;
    }

    public double get_radicalheatsinksystem_mass() {
        return _radicalheatsinksystem_mass;
    }

    public String get_rulesset() {
        return _rulesset;
    }

    public String get_running() {
        return _running;
    }

    public String get_saildiameter() {
        return _saildiameter;
    }

    public int get_structuralintegrity() {
        return _structuralintegrity;
    }

    public double get_structuralintegritymass() {
        return _structuralintegritymass;
    }

    public int get_tarcomp_crits() {
        return _tarcomp_crits;
    }

    public double get_tarcomp_mass() {
        return _tarcomp_mass;
    }

    public String get_targetingsystem() {
        return _targetingsystem;
    }

    public int get_turret_crits() {
        return _turret_crits;
    }

    public double get_turret_mass() {
        return _turret_mass;
    }

    public int get_utype() {
        return _utype;
    }

    public String get_vesseltype() {
        return _vesseltype;
    }

    public String get_walking() {
        return _walking;
    }

    public int get_walking_max() {
        return _walking_max;
    }

    public int get_walking_min() {
        return _walking_min;
    }

    public String get_weaponvalue() {
        return _weaponvalue;
    }

    public boolean isBlueshield() {
        return blueshield;
    }

    public boolean isCase_eq() {
        return case_eq;
    }

    public boolean isCase_eq2() {
        return case_eq2;
    }

    public boolean isCivilian() {
        return civilian;
    }

    public boolean isDroneos() {
        return droneos;
    }

    public boolean isEcm() {
        return ecm;
    }

    public boolean isEnergycollectingsail() {
        return energycollectingsail;
    }

    public boolean isEnergystoragebatteries() {
        return energystoragebatteries;
    }

    public boolean isEnviro_sealing() {
        return enviro_sealing;
    }

    public boolean isFractionalaccounting() {
        return fractionalaccounting;
    }

    public boolean isHasjumpbonus() {
        return hasjumpbonus;
    }

    public boolean isHasjumpbonus2() {
        return hasjumpbonus2;
    }

    public boolean isHasrunbonus() {
        return hasrunbonus;
    }

    public boolean isHaswalkbonus() {
        return haswalkbonus;
    }

    public boolean isHaswalkbonus2() {
        return haswalkbonus2;
    }

    public boolean isHpg() {
        return hpg;
    }

    public boolean isLAM() {
        return LAM;
    }

    public boolean isLithiumfusionbattery() {
        return lithiumfusionbattery;
    }

    public boolean isModulararmor() {
        return modulararmor;
    }

    public boolean isNavalc3() {
        return navalc3;
    }

    public boolean isNcss() {
        return ncss;
    }

    public boolean isOmni() {
        return omni;
    }

    public boolean isPoweramplifier() {
        return poweramplifier;
    }

    public boolean isRadicalheatsinksystem() {
        return radicalheatsinksystem;
    }

    public boolean isRoboticcrew() {
        return roboticcrew;
    }

    public boolean isSds_jammer() {
        return sds_jammer;
    }

    public boolean isSds_self_destruct() {
        return sds_self_destruct;
    }

    public boolean isSpace_station_kf_adapter() {
        return space_station_kf_adapter;
    }

    public boolean isSuperheavy() {
        return superheavy;
    }

    public boolean isTarcomp() {
        return tarcomp;
    }

    public boolean isTowing_adapter() {
        return towing_adapter;
    }

    public boolean isVstol() {
        return vstol;
    }

    public boolean isWob_super_jump_drive() {
        return wob_super_jump_drive;
    }

    public void setAcomps(List<String> acomps) {
        this.acomps = acomps;
    }

    public void setAeroconfig(AeroCommon.AeroConfig aeroconfig) {
        this.aeroconfig = aeroconfig;
    }

    /**
     * Counted into usedcrits the next time CalculateUsedTons runs.
     */
    public void setArmor_crits(int armor_crits) {
        this.armor_crits = armor_crits;
    }

    public void setArmor_points_available(int armor_points_available) {
        this.armor_points_available = armor_points_available;
    }

    public void setArmor_points_remaining(int armor_points_remaining) {
        this.armor_points_remaining = armor_points_remaining;
    }

    public void setArmorcritsstr(String armorcritsstr) {
        this.armorcritsstr = armorcritsstr;
    }

    public void setAtac(int atac) {
        this.atac = atac;
    }

    public void setAtac_mass(double atac_mass) {
        this.atac_mass = atac_mass;
    }

    /**
     * Zero makes the next CalcCalculatedFields run copy tech_era into this field.
     */
    public void setAvailable_from(int available_from) {
        this.available_from = available_from;
    }

    public void setBasecrew(int basecrew) {
        this.basecrew = basecrew;
    }

    public void setBlueshield(boolean blueshield) {
        this.blueshield = blueshield;
    }

    public void setBlueshield_crits(int blueshield_crits) {
        this.blueshield_crits = blueshield_crits;
    }

    public void setBonusheatsinks(int bonusheatsinks) {
        this.bonusheatsinks = bonusheatsinks;
    }

    public void setBuiltinheatsinks(int builtinheatsinks) {
        this.builtinheatsinks = builtinheatsinks;
    }

    public void setBurndays(double burndays) {
        this.burndays = burndays;
    }

    public void setCargobay_crew(int cargobay_crew) {
        this.cargobay_crew = cargobay_crew;
    }

    public void setCargobaycrits(int cargobaycrits) {
        this.cargobaycrits = cargobaycrits;
    }

    public void setCargobaytons(double cargobaytons) {
        this.cargobaytons = cargobaytons;
    }

    public void setCase_eq(boolean case_eq) {
        this.case_eq = case_eq;
    }

    public void setCase_eq2(boolean case_eq2) {
        this.case_eq2 = case_eq2;
    }

    /**
     * The next CalcCalculatedFields run recomputes this from _rulesset.
     */
    public void setCivilian(boolean civilian) {
        this.civilian = civilian;
    }

    public void setCockpittype(String cockpittype) {
        this.cockpittype = cockpittype;
    }

    public void setConfigcode(String configcode) {
        this.configcode = configcode;
    }

    public void setCrew_in_cargo_bays(int crew_in_cargo_bays) {
        this.crew_in_cargo_bays = crew_in_cargo_bays;
    }

    public void setCrew_in_standard_quarters(int crew_in_standard_quarters) {
        this.crew_in_standard_quarters = crew_in_standard_quarters;
    }

    public void setCrew_in_transport_bays(int crew_in_transport_bays) {
        this.crew_in_transport_bays = crew_in_transport_bays;
    }

    public void setCrewandcontrolcrits(int crewandcontrolcrits) {
        this.crewandcontrolcrits = crewandcontrolcrits;
    }

    public void setCrewandcontrolcritsmass(double crewandcontrolcritsmass) {
        this.crewandcontrolcritsmass = crewandcontrolcritsmass;
    }

    public void setCrewcrits(int crewcrits) {
        this.crewcrits = crewcrits;
    }

    public void setCrewmass(double crewmass) {
        this.crewmass = crewmass;
    }

    public void setDesign_height(String design_height) {
        this.design_height = design_height;
    }

    public void setDesign_length(String design_length) {
        this.design_length = design_length;
    }

    public void setDesign_width(String design_width) {
        this.design_width = design_width;
    }

    public void setDoors(int doors) {
        this.doors = doors;
    }

    public void setDroneos(boolean droneos) {
        this.droneos = droneos;
    }

    public void setDroneos_crits(int droneos_crits) {
        this.droneos_crits = droneos_crits;
    }

    public void setDroneos_mass(double droneos_mass) {
        this.droneos_mass = droneos_mass;
    }

    public void setDropshuttle_bays(int dropshuttle_bays) {
        this.dropshuttle_bays = dropshuttle_bays;
    }

    public void setDtacs(int dtacs) {
        this.dtacs = dtacs;
    }

    public void setDtacs_mass(double dtacs_mass) {
        this.dtacs_mass = dtacs_mass;
    }

    public void setEcm(boolean ecm) {
        this.ecm = ecm;
    }

    public void setEnergycollectingsail(boolean energycollectingsail) {
        this.energycollectingsail = energycollectingsail;
    }

    public void setEnergycollectingsail_mass(double energycollectingsail_mass) {
        this.energycollectingsail_mass = energycollectingsail_mass;
    }

    public void setEnergycolletingsail_integrity(int energycolletingsail_integrity) {
        this.energycolletingsail_integrity = energycolletingsail_integrity;
    }

    public void setEnergystoragebatteries(boolean energystoragebatteries) {
        this.energystoragebatteries = energystoragebatteries;
    }

    public void setEnergystoragebatteries_cnt(int energystoragebatteries_cnt) {
        this.energystoragebatteries_cnt = energystoragebatteries_cnt;
    }

    public void setEnergystoragebatteries_mass(double energystoragebatteries_mass) {
        this.energystoragebatteries_mass = energystoragebatteries_mass;
    }

    public void setEnviro_sealing(boolean enviro_sealing) {
        this.enviro_sealing = enviro_sealing;
    }

    public void setEq_crew(int eq_crew) {
        this.eq_crew = eq_crew;
    }

    public void setEquipmentcrits(int equipmentcrits) {
        this.equipmentcrits = equipmentcrits;
    }

    public void setEquipmentmass(double equipmentmass) {
        this.equipmentmass = equipmentmass;
    }

    public void setErgwpnheat(int ergwpnheat) {
        this.ergwpnheat = ergwpnheat;
    }

    public void setErgwpnmass(double ergwpnmass) {
        this.ergwpnmass = ergwpnmass;
    }

    public void setExternals(int externals) {
        this.externals = externals;
    }

    /**
     * The weapon pass resets and recomputes this, and the equipment pass may replace it.
     */
    public void setFirecontrolcomputermass(double firecontrolcomputermass) {
        this.firecontrolcomputermass = firecontrolcomputermass;
    }

    public void setFoodmass(double foodmass) {
        this.foodmass = foodmass;
    }

    public void setFoodsupply(double foodsupply) {
        this.foodsupply = foodsupply;
    }

    /**
     * Recomputed from the masses on the next CalcCalculatedFields run.
     */
    public void setFractionalaccounting(boolean fractionalaccounting) {
        this.fractionalaccounting = fractionalaccounting;
    }

    public void setFreearmor(int freearmor) {
        this.freearmor = freearmor;
    }

    public void setFreearmor_per_location(int freearmor_per_location) {
        this.freearmor_per_location = freearmor_per_location;
    }

    public void setFreecrits(int freecrits) {
        this.freecrits = freecrits;
    }

    public void setFreetons(double freetons) {
        this.freetons = freetons;
    }

    public void setFuel_efficiency(double fuel_efficiency) {
        this.fuel_efficiency = fuel_efficiency;
    }

    /**
     * The equipment pass only fills fuel while this is zero, so a non-zero value set here keeps
     * the fuel entry from changing it until the next clear.
     */
    public void setFuel_mass(double fuel_mass) {
        this.fuel_mass = fuel_mass;
    }

    public void setFuel_points(int fuel_points) {
        this.fuel_points = fuel_points;
    }

    public void setFuel_pump_mass(double fuel_pump_mass) {
        this.fuel_pump_mass = fuel_pump_mass;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public void setFuelsystemcrits(int fuelsystemcrits) {
        this.fuelsystemcrits = fuelsystemcrits;
    }

    public void setFuelsystemmass(double fuelsystemmass) {
        this.fuelsystemmass = fuelsystemmass;
    }

    public void setFullcrew(int fullcrew) {
        this.fullcrew = fullcrew;
    }

    public void setFullcrits(int fullcrits) {
        this.fullcrits = fullcrits;
    }

    public void setFullpeople(int fullpeople) {
        this.fullpeople = fullpeople;
    }

    public void setFullweaponheat(int fullweaponheat) {
        this.fullweaponheat = fullweaponheat;
    }

    public void setGravdeckcrits(int gravdeckcrits) {
        this.gravdeckcrits = gravdeckcrits;
    }

    public void setGravdecktons(double gravdecktons) {
        this.gravdecktons = gravdecktons;
    }

    public void setGunners(int gunners) {
        this.gunners = gunners;
    }

    public void setHasjumpbonus(boolean hasjumpbonus) {
        this.hasjumpbonus = hasjumpbonus;
    }

    public void setHasjumpbonus2(boolean hasjumpbonus2) {
        this.hasjumpbonus2 = hasjumpbonus2;
    }

    public void setHasrunbonus(boolean hasrunbonus) {
        this.hasrunbonus = hasrunbonus;
    }

    public void setHaswalkbonus(boolean haswalkbonus) {
        this.haswalkbonus = haswalkbonus;
    }

    public void setHaswalkbonus2(boolean haswalkbonus2) {
        this.haswalkbonus2 = haswalkbonus2;
    }

    public void setHeatcrits(int heatcrits) {
        this.heatcrits = heatcrits;
    }

    public void setHeattons(double heattons) {
        this.heattons = heattons;
    }

    public void setHpg(boolean hpg) {
        this.hpg = hpg;
    }

    public void setHpg_mass(double hpg_mass) {
        this.hpg_mass = hpg_mass;
    }

    public void setHstype(String hstype) {
        this.hstype = hstype;
    }

    public void setJump_sail_integrity(int jump_sail_integrity) {
        this.jump_sail_integrity = jump_sail_integrity;
    }

    public void setJump_sail_mass(double jump_sail_mass) {
        this.jump_sail_mass = jump_sail_mass;
    }

    public void setJump_sail_type(String jump_sail_type) {
        this.jump_sail_type = jump_sail_type;
    }

    public void setJumpingbonus(int jumpingbonus) {
        this.jumpingbonus = jumpingbonus;
    }

    public void setJumpingbonus2(int jumpingbonus2) {
        this.jumpingbonus2 = jumpingbonus2;
    }

    public void setKf_drive_integrity(int kf_drive_integrity) {
        this.kf_drive_integrity = kf_drive_integrity;
    }

    public void setKf_drive_jumpdistance(int kf_drive_jumpdistance) {
        this.kf_drive_jumpdistance = kf_drive_jumpdistance;
    }

    public void setKf_drive_type(String kf_drive_type) {
        this.kf_drive_type = kf_drive_type;
    }

    public void setKf_drive_weight(double kf_drive_weight) {
        this.kf_drive_weight = kf_drive_weight;
    }

    /**
     * An int argument resolves to this long overload, since long is the more specific widening
     * target; the value ends up widened to double either way.
     */
    public void setKf_drive_weight(long kf_drive_weight) {
        this.kf_drive_weight = kf_drive_weight;
    }

    public void setLAM(boolean LAM) {
        this.LAM = LAM;
    }

    public void setLifeboatmin(int lifeboatmin) {
        this.lifeboatmin = lifeboatmin;
    }

    public void setLithiumfusionbattery(boolean lithiumfusionbattery) {
        this.lithiumfusionbattery = lithiumfusionbattery;
    }

    public void setLithiumfusionbattery_mass(double lithiumfusionbattery_mass) {
        this.lithiumfusionbattery_mass = lithiumfusionbattery_mass;
    }

    public void setLrmfcstype(String lrmfcstype) {
        this.lrmfcstype = lrmfcstype;
    }

    public void setMass_drivers(HashMap<String, Integer> mass_drivers) {
        this.mass_drivers = mass_drivers;
    }

    public void setMassdrivertype(int massdrivertype) {
        this.massdrivertype = massdrivertype;
    }

    public void setMaxbuiltinheatsinks(int maxbuiltinheatsinks) {
        this.maxbuiltinheatsinks = maxbuiltinheatsinks;
    }

    public void setMaxdoors(int maxdoors) {
        this.maxdoors = maxdoors;
    }

    public void setMaxdropshipcapacity(int maxdropshipcapacity) {
        this.maxdropshipcapacity = maxdropshipcapacity;
    }

    public void setMaxexternals(int maxexternals) {
        this.maxexternals = maxexternals;
    }

    public void setMincrew(int mincrew) {
        this.mincrew = mincrew;
    }

    public void setMineq_crew(int mineq_crew) {
        this.mineq_crew = mineq_crew;
    }

    public void setMingunners(int mingunners) {
        this.mingunners = mingunners;
    }

    public void setMinofficers(int minofficers) {
        this.minofficers = minofficers;
    }

    public void setMinrobot_crew(int minrobot_crew) {
        this.minrobot_crew = minrobot_crew;
    }

    public void setMmlfcstype(String mmlfcstype) {
        this.mmlfcstype = mmlfcstype;
    }

    public void setModulararmor(boolean modulararmor) {
        this.modulararmor = modulararmor;
    }

    public void setMovementcrits(int movementcrits) {
        this.movementcrits = movementcrits;
    }

    public void setMovementtons(double movementtons) {
        this.movementtons = movementtons;
    }

    public void setMrmfcstype(String mrmfcstype) {
        this.mrmfcstype = mrmfcstype;
    }

    public void setNavalc3(boolean navalc3) {
        this.navalc3 = navalc3;
    }

    public void setNavalc3_mass(double navalc3_mass) {
        this.navalc3_mass = navalc3_mass;
    }

    public void setNcss(boolean ncss) {
        this.ncss = ncss;
    }

    public void setNcss_mass(double ncss_mass) {
        this.ncss_mass = ncss_mass;
    }

    public void setNcss_type(String ncss_type) {
        this.ncss_type = ncss_type;
    }

    public void setNum_jumping(int num_jumping) {
        this.num_jumping = num_jumping;
    }

    public void setNum_running(int num_running) {
        this.num_running = num_running;
    }

    public void setNum_walking(int num_walking) {
        this.num_walking = num_walking;
    }

    public void setOfficers(int officers) {
        this.officers = officers;
    }

    /**
     * Recomputed from _vesseltype and _utype on the next CalcCalculatedFields run.
     */
    public void setOmni(boolean omni) {
        this.omni = omni;
    }

    public void setOtherequipmentcrits(int otherequipmentcrits) {
        this.otherequipmentcrits = otherequipmentcrits;
    }

    public void setOtherequipmenttons(double otherequipmenttons) {
        this.otherequipmenttons = otherequipmenttons;
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    public void setPcmt(int pcmt) {
        this.pcmt = pcmt;
    }

    public void setPcmt_mass(double pcmt_mass) {
        this.pcmt_mass = pcmt_mass;
    }

    public void setPoweramplifier(boolean poweramplifier) {
        this.poweramplifier = poweramplifier;
    }

    public void setPoweramplifier_mass(double poweramplifier_mass) {
        this.poweramplifier_mass = poweramplifier_mass;
    }

    public void setRadicalheatsinksystem(boolean radicalheatsinksystem) {
        this.radicalheatsinksystem = radicalheatsinksystem;
    }

    public void setRepairfacilitymass(double repairfacilitymass) {
        this.repairfacilitymass = repairfacilitymass;
    }

    public void setRobot_crew(int robot_crew) {
        this.robot_crew = robot_crew;
    }

    public void setRoboticcrew(boolean roboticcrew) {
        this.roboticcrew = roboticcrew;
    }

    @Override
    public void setRuleslevel(int ruleslevel) {
        this.ruleslevel = ruleslevel;
    }

    public void setRunningbonus(int runningbonus) {
        this.runningbonus = runningbonus;
    }

    public void setSds_jammer(boolean sds_jammer) {
        this.sds_jammer = sds_jammer;
    }

    public void setSds_jammer_mass(double sds_jammer_mass) {
        this.sds_jammer_mass = sds_jammer_mass;
    }

    public void setSds_self_destruct(boolean sds_self_destruct) {
        this.sds_self_destruct = sds_self_destruct;
    }

    public void setSds_self_destruct_mass(double sds_self_destruct_mass) {
        this.sds_self_destruct_mass = sds_self_destruct_mass;
    }

    public void setSi_max(int si_max) {
        this.si_max = si_max;
    }

    public void setSi_min(int si_min) {
        this.si_min = si_min;
    }

    public void setSpace_station_kf_adapter(boolean space_station_kf_adapter) {
        this.space_station_kf_adapter = space_station_kf_adapter;
    }

    public void setSpare_parts_mass(double spare_parts_mass) {
        this.spare_parts_mass = spare_parts_mass;
    }

    public void setSpare_parts_percent(double spare_parts_percent) {
        this.spare_parts_percent = spare_parts_percent;
    }

    public void setSrmfcstype(String srmfcstype) {
        this.srmfcstype = srmfcstype;
    }

    public void setStructurecrits(int structurecrits) {
        this.structurecrits = structurecrits;
    }

    public void setStructuretons(double structuretons) {
        this.structuretons = structuretons;
    }

    /**
     * A null rating makes FinalizeLoad derive one from the cost calculation.
     */
    public void setSuggested_rating(Equipment_Rating suggested_rating) {
        this.suggested_rating = suggested_rating;
    }

    public void setSuperheavy(boolean superheavy) {
        this.superheavy = superheavy;
    }

    public void setTarcomp(boolean tarcomp) {
        this.tarcomp = tarcomp;
    }

    public void setTargetingcrits(int targetingcrits) {
        this.targetingcrits = targetingcrits;
    }

    public void setTargetingmass(double targetingmass) {
        this.targetingmass = targetingmass;
    }

    /**
     * Re-parsed from _tech on the next CalcCalculatedFields run.
     */
    public void setTech_era(int tech_era) {
        this.tech_era = tech_era;
    }

    /**
     * Component tech bases follow only after GetTechbaseForComponents runs, and
     * CalcCalculatedFields re-parses this from _tech.
     */
    @Override
    public void setTechbase(int techbase) {
        this.techbase = techbase;
    }

    public void setTechbase_armor(int techbase_armor) {
        this.techbase_armor = techbase_armor;
    }

    public void setTechbase_engine(int techbase_engine) {
        this.techbase_engine = techbase_engine;
    }

    public void setTechbase_heatsink(int techbase_heatsink) {
        this.techbase_heatsink = techbase_heatsink;
    }

    public void setTechbase_internal(int techbase_internal) {
        this.techbase_internal = techbase_internal;
    }

    public void setTechbase_movementoptions(int techbase_movementoptions) {
        this.techbase_movementoptions = techbase_movementoptions;
    }

    public void setTechbase_targeting(int techbase_targeting) {
        this.techbase_targeting = techbase_targeting;
    }

    public void setTowing_adapter(boolean towing_adapter) {
        this.towing_adapter = towing_adapter;
    }

    public void setTowing_adapter_mass(double towing_adapter_mass) {
        this.towing_adapter_mass = towing_adapter_mass;
    }

    public void setUsedcrits(int usedcrits) {
        this.usedcrits = usedcrits;
    }

    public void setUsedtons(double usedtons) {
        this.usedtons = usedtons;
    }

    public void setVstol(boolean vstol) {
        this.vstol = vstol;
    }

    public void setVstol_mass(double vstol_mass) {
        this.vstol_mass = vstol_mass;
    }

    public void setWalkingbonus(int walkingbonus) {
        this.walkingbonus = walkingbonus;
    }

    public void setWalkingbonus2(int walkingbonus2) {
        this.walkingbonus2 = walkingbonus2;
    }

    public void setWeaponcrits(int weaponcrits) {
        this.weaponcrits = weaponcrits;
    }

    public void setWeapontons(double weapontons) {
        this.weapontons = weapontons;
    }

    public void setWob_super_jump_drive(boolean wob_super_jump_drive) {
        this.wob_super_jump_drive = wob_super_jump_drive;
    }

    /**
     * Plain assignment with no merging or recalculation, unlike setAeros_weapons.
     */
    public void set_Aero_weapons(List<AeroWeapon> aeros_weapons) {
        this.aeros_weapons = aeros_weapons;
    }

    public void set_aaleft(int _aaleft) {
        this._aaleft = _aaleft;
    }

    public void set_aaleft_max(int _aaleft_max) {
        this._aaleft_max = _aaleft_max;
    }

    public void set_aaright(int _aaright) {
        this._aaright = _aaright;
    }

    public void set_aaright_max(int _aaright_max) {
        this._aaright_max = _aaright_max;
    }

    public void set_afleft(int _afleft) {
        this._afleft = _afleft;
    }

    public void set_afleft_max(int _afleft_max) {
        this._afleft_max = _afleft_max;
    }

    public void set_afright(int _afright) {
        this._afright = _afright;
    }

    public void set_afright_max(int _afright_max) {
        this._afright_max = _afright_max;
    }

    public void set_afront(int _afront) {
        this._afront = _afront;
    }

    public void set_afront_max(int _afront_max) {
        this._afront_max = _afront_max;
    }

    public void set_arear(int _arear) {
        this._arear = _arear;
    }

    public void set_arear_max(int _arear_max) {
        this._arear_max = _arear_max;
    }

    /**
     * For unit types below 20 these values are seeded into the per-location slot counts on the
     * next weapon pass.
     */
    public void set_armor_crits(HashMap<String, Integer> _armor_crits) {
        this._armor_crits = _armor_crits;
    }

    public void set_armor_manufacturer(String _armor_manufacturer) {
        this._armor_manufacturer = _armor_manufacturer;
    }

    public void set_armor_multi(double _armor_multi) {
        this._armor_multi = _armor_multi;
    }

    public void set_armor_points(int _armor_points) {
        this._armor_points = _armor_points;
    }

    public void set_armor_scale(String _armor_scale) {
        this._armor_scale = _armor_scale;
    }

    public void set_armor_tonnage(double _armor_tonnage) {
        this._armor_tonnage = _armor_tonnage;
    }

    public void set_armor_type(String _armor_type) {
        this._armor_type = _armor_type;
    }

    public void set_battleforce2(String _battleforce2) {
        this._battleforce2 = _battleforce2;
    }

    public void set_blueshield_crits(HashMap<String, Integer> _blueshield_crits) {
        this._blueshield_crits = _blueshield_crits;
    }

    public void set_blueshield_mass(double _blueshield_mass) {
        this._blueshield_mass = _blueshield_mass;
    }

    public void set_bv(int _bv) {
        this._bv = _bv;
    }

    public void set_bv1_hm(int _bv1_hm) {
        this._bv1_hm = _bv1_hm;
    }

    public void set_bv1_mf(int _bv1_mf) {
        this._bv1_mf = _bv1_mf;
    }

    public void set_bv1_w_c3(int _bv1_w_c3) {
        this._bv1_w_c3 = _bv1_w_c3;
    }

    public void set_bv2(int _bv2) {
        this._bv2 = _bv2;
    }

    public void set_bv2_hm(int _bv2_hm) {
        this._bv2_hm = _bv2_hm;
    }

    public void set_bv2_mf(int _bv2_mf) {
        this._bv2_mf = _bv2_mf;
    }

    public void set_case_eq2_crits(int case_eq2_crits) {
        this._case_eq2_crits = case_eq2_crits;
    }

    public void set_case_eq2_mass(double case_eq2_mass) {
        this._case_eq2_mass = case_eq2_mass;
    }

    public void set_case_eq_crits(int case_eq_crits) {
        this._case_eq_crits = case_eq_crits;
    }

    public void set_case_eq_mass(double case_eq_mass) {
        this._case_eq_mass = case_eq_mass;
    }

    public void set_cockpitcrits(int _cockpitcrits) {
        this._cockpitcrits = _cockpitcrits;
    }

    public void set_cockpitmass(double _cockpitmass) {
        this._cockpitmass = _cockpitmass;
    }

    public void set_cockpits(String _cockpits) {
        this._cockpits = _cockpits;
    }

    public void set_communicationsystem(String _communicationsystem) {
        this._communicationsystem = _communicationsystem;
    }

    public void set_coolantpod(int _coolantpod) {
        this._coolantpod = _coolantpod;
    }

    public void set_coolantpodcrits(int _coolantpodcrits) {
        this._coolantpodcrits = _coolantpodcrits;
    }

    public void set_coolantpodlocation(String _coolantpodlocation) {
        this._coolantpodlocation = _coolantpodlocation;
    }

    public void set_coolantpodmass(double _coolantpodmass) {
        this._coolantpodmass = _coolantpodmass;
    }

    public void set_cost(double _cost) {
        this._cost = _cost;
    }

    public void set_damagefactor(String _damagefactor) {
        this._damagefactor = _damagefactor;
    }

    public void set_dropshipcapacity(int _dropshipcapacity) {
        this._dropshipcapacity = _dropshipcapacity;
    }

    public void set_dropshipcapacity_min(int _dropshipcapacity_min) {
        this._dropshipcapacity_min = _dropshipcapacity_min;
    }

    public void set_dropshipmass(double _dropshipmass) {
        this._dropshipmass = _dropshipmass;
    }

    public void set_enginemass(double _enginemass) {
        this._enginemass = _enginemass;
    }

    public void set_enginename(String _enginename) {
        this._enginename = _enginename;
    }

    public void set_enginerating(int _enginerating) {
        this._enginerating = _enginerating;
    }

    public void set_enginespec(String _enginespec) {
        this._enginespec = _enginespec;
    }

    public void set_enginespecmass(double _enginespecmass) {
        this._enginespecmass = _enginespecmass;
    }

    /**
     * The engine text is read by CalcCalculatedFields and CalculateFactors, so rerun them to
     * update limits and heat sinks.
     */
    public void set_enginetype(String _enginetype) {
        this._enginetype = _enginetype;
    }

    public void set_enviro_sealing_crits(int _enviro_sealing_crits) {
        this._enviro_sealing_crits = _enviro_sealing_crits;
    }

    public void set_enviro_sealing_mass(double _enviro_sealing_mass) {
        this._enviro_sealing_mass = _enviro_sealing_mass;
    }

    public void set_escapepods(String _escapepods) {
        this._escapepods = _escapepods;
    }

    public void set_escapepodsmass(double _escapepodsmass) {
        this._escapepodsmass = _escapepodsmass;
    }

    public void set_frame(String _frame) {
        this._frame = _frame;
    }

    public void set_heatsink_capacity(int _heatsink_capacity) {
        this._heatsink_capacity = _heatsink_capacity;
    }

    public void set_heatsink_mass(double _heatsink_mass) {
        this._heatsink_mass = _heatsink_mass;
    }

    public void set_heatsink_type(String _heatsink_type) {
        this._heatsink_type = _heatsink_type;
    }

    public void set_kfdrivemanufacturer(String _kfdrivemanufacturer) {
        this._kfdrivemanufacturer = _kfdrivemanufacturer;
    }

    public void set_lam_equipment_crits(int _lam_equipment_crits) {
        this._lam_equipment_crits = _lam_equipment_crits;
    }

    public void set_lam_equipment_mass(double _lam_equipment_mass) {
        this._lam_equipment_mass = _lam_equipment_mass;
    }

    public void set_lam_type(String _lam_type) {
        this._lam_type = _lam_type;
    }

    public void set_length(String _length) {
        this._length = _length;
    }

    public void set_lifeboats(String _lifeboats) {
        this._lifeboats = _lifeboats;
    }

    public void set_lifeboatsmass(double _lifeboatsmass) {
        this._lifeboatsmass = _lifeboatsmass;
    }

    public void set_location(String _location) {
        this._location = _location;
    }

    public void set_maintenance(String _maintenance) {
        this._maintenance = _maintenance;
    }

    public void set_manufacturer(String _manufacturer) {
        this._manufacturer = _manufacturer;
    }

    /**
     * Nothing is recomputed here; run CalcCalculatedFields, CalculateFactors and CalculateUsedTons
     * to update limits and free tonnage.
     */
    public void set_mass(int _mass) {
        this._mass = _mass;
    }

    public void set_maxarmor_points(int _maxarmor_points) {
        this._maxarmor_points = _maxarmor_points;
    }

    public void set_maxarmor_tons(double _maxarmor_tons) {
        this._maxarmor_tons = _maxarmor_tons;
    }

    public void set_maxenginerating(int _maxenginerating) {
        this._maxenginerating = _maxenginerating;
    }

    public void set_powerplant(String _powerplant) {
        this._powerplant = _powerplant;
    }

    public void set_powerplantmass(double _powerplantmass) {
        this._powerplantmass = _powerplantmass;
    }

    public void set_radicalheatsinksystem_crits(int _radicalheatsinksystem_crits) {
        this._radicalheatsinksystem_crits = _radicalheatsinksystem_crits;
    }

    public void set_radicalheatsinksystem_mass(double _radicalheatsinksystem_mass) {
        this._radicalheatsinksystem_mass = _radicalheatsinksystem_mass;
    }

    public void set_rulesset(String _rulesset) {
        this._rulesset = _rulesset;
    }

    public void set_running(String _running) {
        this._running = _running;
    }

    public void set_saildiameter(String _saildiameter) {
        this._saildiameter = _saildiameter;
    }

    public void set_structuralintegrity(int _structuralintegrity) {
        this._structuralintegrity = _structuralintegrity;
    }

    public void set_structuralintegritymass(double _structuralintegritymass) {
        this._structuralintegritymass = _structuralintegritymass;
    }

    public void set_tarcomp_crits(int _tarcomp_crits) {
        this._tarcomp_crits = _tarcomp_crits;
    }

    public void set_tarcomp_mass(double _tarcomp_mass) {
        this._tarcomp_mass = _tarcomp_mass;
    }

    public void set_targetingsystem(String _targetingsystem) {
        this._targetingsystem = _targetingsystem;
    }

    public void set_turret_crits(int _turret_crits) {
        this._turret_crits = _turret_crits;
    }

    public void set_turret_mass(double _turret_mass) {
        this._turret_mass = _turret_mass;
    }

    /**
     * Nothing is recomputed here; the type code drives most branches, so rerun the calculation
     * passes afterwards.
     */
    public void set_utype(int _utype) {
        this._utype = _utype;
    }

    public void set_vesseltype(String _vesseltype) {
        this._vesseltype = _vesseltype;
    }

    /**
     * Must be an integer, optionally followed by a bracketed part, or the next
     * CalcCalculatedFields run throws.
     */
    public void set_walking(String _walking) {
        this._walking = _walking;
    }

    public void set_walking_max(int _walking_max) {
        this._walking_max = _walking_max;
    }

    public void set_walking_min(int _walking_min) {
        this._walking_min = _walking_min;
    }

    public void set_weaponvalue(String _weaponvalue) {
        this._weaponvalue = _weaponvalue;
    }
}

package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class MechDetail extends UnitDetail implements Serializable {

    /**
     * This is a non-static inner class, so each instance refers to its enclosing MechDetail.
     * Serializing a LocList therefore also serializes that MechDetail.
     */
    public class LocList implements Serializable {

        private static final long serialVersionUID = 1L;
        final int cnt;
        final String loc;
        final int numloc;
        final boolean half;

        /**
         * @param c Crit count
         * @param l Location code
         * @param nl Number of locations for this crit count
         * @param h Is it half a crit ?
         */
        public LocList(int c, String l, int nl, boolean h) {
            super();
            cnt = c;
            // "*" is removed so marked and unmarked location codes compare equal. A null code
            // throws here.
            loc = l.replace("*", "");
            numloc = nl;
            half = h;
        }

    }

    int auto_distribute_mechtech_wpn_id = 0; // Used by Auto distribute
    String auto_distribute_slotname = ""; // Used by Auto distribute

    String _manufacturer;
    String _location;
    String _communicationsystem;
    String _targetingsystem;
    int _mass;
    String _config;
    String _internaltype;
    int _internalcrits;
    double _internalmass;
    int _internalpoints;
    String _internallocation;
    String _chassistype;
    int _enginerating;
    String _enginename;
    String _enginetype;
    String _enginespec;
    int _enginespeccrits;
    double _enginespecmass;
    int _enginecrits;
    double _enginemass;
    int _coolantpod;
    String _coolantpodlocation;
    int _coolantpodcrits;
    double _coolantpodmass;
    String _walking;
    String _running;
    String _jumping;
    String _jumpjetmanufacturer;
    String _heatsink_type;
    String hstype;
    int _heatsink_capacity;
    double _heatsink_mass;
    int _heatsink_crits;
    String _heatsink_location;
    String _gyrotype;
    double _gyromass;
    int _gyrocrits;
    String _cockpits;
    int _cockpitcrits;
    double _cockpitmass;
    int _triplestrength_crits;
    double _triplestrength_mass;
    String _triplestrength_location;
    int _armless_crits;
    double _armless_mass;
    String _actuators;
    String _legactuators;
    int _legactuator_crits;
    int _actuator_crits;
    double _armor_tonnage;
    String _armor_type;
    String _armor_manufacturer;
    int _armor_crits;
    int _armor_points;
    String _armor_location;
    String _armored_cowl;
    int _armored_cowl_crits;
    double _armored_cowl_mass;
    int _masc_crits;
    double _masc_tonnage;
    int _ahead;
    int _act;
    int _alt;
    int _art;
    int _ala;
    int _ara;
    int _actb;
    int _altb;
    int _artb;
    int _alleg;
    int _arl;
    int _ihead;
    int _ict;
    int _ilt;
    int _irt;
    int _ila;
    int _ira;
    int _ill;
    int _irl;
    int _icl;
    int _acl;
    double _cost;
    int _bv;
    String _weaponvalue;
    String _damagefactor;
    String _battleforce2;
    int _bv1_hm;
    int _bv2_hm;
    int _bv2;
    int _bv1_mf;
    int _bv2_mf;
    int _bv1_w_c3;
    int _utype;
    int mass_in_kg; // Mass in kilograms

    String ba_equipment_rating;
    String ba_attacks;

    List<MechWeapon> mech_weapons;
    public boolean maingun;

    boolean fractionalaccounting;

    boolean superheavy;
    boolean tripod;
    boolean nullsignaturedevice;
    String myomertype;
    String cockpittype;
    String jumpjettype;
    String leftarmactuators;
    String rightarmactuators;
    int _jumping_crits;
    double _jumping_mass;
    int _nullsignaturedevice_crits;
    double _nullsignaturedevice_mass;
    int maxbuiltinheatsinks;
    int builtinheatsinks;
    int bonusheatsinks;
    boolean poweramplifier;
    double _poweramplifier_mass;
    boolean radicalheatsinksystem;
    boolean enviro_sealing;
    int _radicalheatsinksystem_crits;
    double _radicalheatsinksystem_mass;
    int _enviro_sealing_crits;
    double _enviro_sealing_mass;
    boolean tarcomp;
    int _tarcomp_crits;
    double _tarcomp_mass;
    String lrmfcstype;
    String srmfcstype;
    String mrmfcstype;
    String mmlfcstype;
    boolean supercharger;
    boolean partialwing;
    boolean LPS;
    int _LPS_crits;
    double _LPS_mass;
    boolean blueshield;
    int _blueshield_crits;
    double _blueshield_mass;
    String rightarmphysical;
    String leftarmphysical;
    int rightarmphysical_wpnid;
    int leftarmphysical_wpnid;
    String rightarmphysical2;
    String leftarmphysical2;
    int rightarmphysical2_wpnid;
    int leftarmphysical2_wpnid;
    String _la_phys_damage;
    String _ra_phys_damage;
    int _ra_phys_crits;
    double _ra_phys_mass;
    int _la_phys_crits;
    double _la_phys_mass;
    String _la_phys2_damage;
    String _ra_phys2_damage;
    int _ra_phys2_crits;
    double _ra_phys2_mass;
    int _la_phys2_crits;
    double _la_phys2_mass;
    int _physical_crits;
    double _physical_mass;
    boolean legaes;
    int _legaes_crits;
    double _legaes_mass;
    boolean la_aes;
    boolean ra_aes;
    int _la_aes_crits;
    double _la_aes_mass;
    int _ra_aes_crits;
    double _ra_aes_mass;
    int num_jumping;
    int num_walking;
    int num_running;
    boolean omni;
    boolean LAM;
    int _lam_equipment_crits;
    double _lam_equipment_mass;
    double armored_components_mass;
    String quadvee_motive_system;
    int walkingbonus;
    int runningbonus;
    int jumpingbonus;
    boolean haswalkbonus;
    boolean hasrunbonus;
    boolean hasjumpbonus;

    int maxbuiltinhs;
    int minbuiltinhs;

    /**
     * Builds the unit details; _utype selects a mech (0), battle armor (1) or a ProtoMech (2).
     */
    public MechDetail(int _model_index, int _year, int _type, String _name, String _variant,
                      String _model, String _chassis, String _omnimech, String _sources, String _icao, String _picture,
                      String _tro, String _trosuffix, String _ro, String _role, String _manufacturer, String _location,
                      String _communicationsystem, String _targetingsystem, int _mass, String _config,
                      String _internaltype, int _internalcrits, double _internalmass, int _internalpoints,
                      String _internallocation, String _chassistype, int _enginerating, String _enginename,
                      String _enginetype, String _enginespec, int _enginespeccrits, double _enginespecmass,
                      int _enginecrits, double _enginemass, int _coolantpod, String _coolantpodlocation,
                      int _coolantpodcrits, double _coolantpodmass, String _walking, String _running, String _jumping,
                      String _jumpjetmanufacturer, String _heatsink_type, int _heatsink_capacity,
                      double _heatsink_mass, int _heatsink_crits, String _heatsink_location, String _gyrotype,
                      double _gyromass, int _gyrocrits, String _cockpits, int _cockpitcrits, double _cockpitmass,
                      int _triplestrength_crits, double _triplestrength_mass, int _armless_crits, double _armless_mass,
                      String _actuators, String _legactuators, int _legactuator_crits, int _actuator_crits,
                      double _armor_tonnage, String _armor_type, String _armor_manufacturer, int _armor_crits,
                      int _armor_points, String _armor_location, String _triplestrength_location, int _armored_cowl_crits,
                      double _armored_cowl_mass, int _masc_crits, double _masc_tonnage, int _ahead, int _act, int _alt,
                      int _art, int _ala, int _ara, int _actb, int _altb, int _artb, int _alleg, int _arl, int _ihead,
                      int _ict, int _ilt, int _irt, int _ila, int _ira, int _ill, int _irl, double _cost,
                      int _bv1_hm, String _weaponvalue, String _damagefactor, String _battleforce2, int _bv2_hm,
                      int _bv1_mf, int _bv2_mf, int _bv1_w_c3, int _bv, int _bv2, String _rules_level, int _utype,
                      String _gunnery_skills, String _myomertype, int _pv, List<String> _specialty, String _manual_skill,
                      String _profile, int mass_in_kg, String ba_equipment_rating, String ba_attacks, String _source,
                      String _source_detail, int _acl, int _icl
                     ) {
        super("M", _model_index, _year, _type, _name, _model, _chassis, _sources, _picture, _tro, _trosuffix, _ro,
              _role, _pv, _source, _source_detail, _profile, _specialty, _variant, _omnimech, _icao, _rules_level,
              _gunnery_skills, _manual_skill);

        this._mass = _mass;

        this._manufacturer = _manufacturer;
        this._location = _location;
        this._communicationsystem = _communicationsystem;
        this._targetingsystem = _targetingsystem;

        this._config = _config;
        this._internaltype = _internaltype;
        this._internalcrits = _internalcrits;
        this._internalmass = _internalmass;
        this._internalpoints = _internalpoints;
        this._internallocation = _internallocation;
        this._chassistype = _chassistype;

        this._enginerating = _enginerating;
        this._enginename = _enginename;
        this._enginetype = _enginetype;
        this._enginespec = _enginespec;
        this._enginespeccrits = _enginespeccrits;
        this._enginespecmass = _enginespecmass;
        this._enginecrits = _enginecrits;
        this._enginemass = _enginemass;
        this._coolantpod = _coolantpod;
        this._coolantpodlocation = _coolantpodlocation;
        this._coolantpodcrits = _coolantpodcrits;
        this._coolantpodmass = _coolantpodmass;

        // Parentheses become brackets so the speed parsing only has to look for "[". For example,
        // "4(5)" is stored as "4[5]". A null speed string throws here.
        this._walking = _walking.replace("(", "[").replace(")", "]");
        this._running = _running.replace("(", "[").replace(")", "]");
        this._jumping = _jumping.replace("(", "[").replace(")", "]");

        this._jumpjetmanufacturer = _jumpjetmanufacturer;

        this._heatsink_type = _heatsink_type;
        this._heatsink_capacity = _heatsink_capacity;
        this._heatsink_mass = _heatsink_mass;
        this._heatsink_crits = _heatsink_crits;
        this._heatsink_location = _heatsink_location;

        this._gyrotype = _gyrotype;
        this._gyromass = _gyromass;
        this._gyrocrits = _gyrocrits;

        this._cockpits = _cockpits;
        this._cockpitcrits = _cockpitcrits;
        this._cockpitmass = _cockpitmass;

        this._triplestrength_crits = _triplestrength_crits;
        this._triplestrength_mass = _triplestrength_mass;
        this._triplestrength_location = _triplestrength_location;

        this._armless_crits = _armless_crits;
        this._armless_mass = _armless_mass;

        this._actuators = _actuators;
        this._legactuators = _legactuators;
        this._legactuator_crits = _legactuator_crits;
        this._actuator_crits = _actuator_crits;

        this._armor_tonnage = _armor_tonnage;
        this._armor_type = _armor_type;
        this._armor_manufacturer = _armor_manufacturer;
        this._armor_crits = _armor_crits;
        this._armor_points = _armor_points;
        this._armor_location = _armor_location;

        this._armored_cowl = _triplestrength_location;
        this._armored_cowl_crits = _armored_cowl_crits;
        this._armored_cowl_mass = _armored_cowl_mass;
        this._masc_crits = _masc_crits;
        this._masc_tonnage = _masc_tonnage;

        this._ahead = _ahead;
        this._act = _act;
        this._alt = _alt;
        this._art = _art;
        this._ala = _ala;
        this._ara = _ara;
        this._actb = _actb;
        this._altb = _altb;
        this._artb = _artb;
        this._alleg = _alleg;
        this._arl = _arl;
        this._acl = _acl;

        this._ihead = _ihead;
        this._ict = _ict;
        this._ilt = _ilt;
        this._irt = _irt;
        this._ila = _ila;
        this._ira = _ira;
        this._ill = _ill;
        this._irl = _irl;
        this._icl = _icl;

        this._cost = _cost;
        this._bv = _bv;
        this._weaponvalue = _weaponvalue;
        this._damagefactor = _damagefactor;
        this._battleforce2 = _battleforce2;

        this._bv1_hm = _bv1_hm;
        this._bv2_hm = _bv2_hm;

        this._bv2 = _bv2;
        this._bv1_mf = _bv1_mf;
        this._bv2_mf = _bv2_mf;
        this._bv1_w_c3 = _bv1_w_c3;

        this._utype = _utype;
        this.ba_equipment_rating = ba_equipment_rating;
        this.ba_attacks = ba_attacks;
        this.mass_in_kg = mass_in_kg;

        walkingbonus = -1;
        runningbonus = -1;
        jumpingbonus = -1;
        haswalkbonus = false;
        hasrunbonus = false;
        hasjumpbonus = false;
        quadvee_motive_system = "Tracks";
        maingun = false;

        // Each unit type resets its own full set of flags and defaults. A _utype other than 0, 1
        // or 2 leaves them at Java field defaults.
        if (_utype == 0) { // Mech
            // The bracketed suffix is dropped, so "Double [Clan]" gives "Double". Without "[", the
            // whole type is used.
            if (_heatsink_type.indexOf("[") != -1) {
                hstype = _heatsink_type.substring(0, _heatsink_type.indexOf("[")).trim(); // Heat sink type without the bracketed part
            } else {
                hstype = _heatsink_type;
            }
            // The helper is created only when it is not already set. The config lookup and the
            // actuator table below depend on it.
            if (mc == null) {
                mc = new MechCommon();
            }
            Integer[] m = mc.getMaxTonnageToConfig(_config);
            // Superheavy when the mass exceeds the config's maximum tonnage m[0], or when the
            // config names Superheavy outright.
            if ((_mass <= m[0]) && !_config.contains("Superheavy")) {
                superheavy = false;
            } else {
                superheavy = true;
            }
            if (_config.contains("Tripod")) {
                tripod = true;
            } else {
                tripod = false;
            }
            nullsignaturedevice = false;
            _nullsignaturedevice_crits = 0;
            _nullsignaturedevice_mass = 0;

            voidsignaturedevice = false;
            _voidsignaturedevice_crits = 0;
            _voidsignaturedevice_mass = 0;

            LPS = false;
            _LPS_crits = 0;
            _LPS_mass = 0;
            _blueshield_crits = 0;
            _blueshield_mass = 0;
            blueshield = false;
            _case_eq_crits = 0;
            _case_eq_mass = 0;
            _turret_crits = 0;
            _turret_mass = 0;
            jumpjettype = "";
            _jumping_crits = 0;
            _jumping_mass = 0;
            myomertype = (_myomertype == null) ? "Standard" : _myomertype;
            auto_distribute_mechtech_wpn_id = 0;
            // Triple-strength crits with an empty location mark the unit for AutoDistribute
            // through the id and slot name below. A null location string throws here.
            if ((_triplestrength_crits > 0 && _triplestrength_location.length() < 1)) {
                auto_distribute_mechtech_wpn_id =
                    -12; // Triple-strength myomer is present but has no location set
                auto_distribute_slotname = myomertype; // Use the detected myomer type
            }
            // MASC switches the myomer to "MASC", but triple-strength crits restore the given type
            // (or "Standard"). When both are present, triple-strength wins.
            if (_masc_tonnage > 0) {
                myomertype = "MASC";
            }
            if (_triplestrength_crits > 0) {
                myomertype = (_myomertype == null) ? "Standard" : _myomertype;
            }
            if ((myomertype != null) && (myomertype.length() < 1)) {
                myomertype = "Standard"; // An empty myomer type means Standard.
            }

            // With no internal structure crits, the location is shown as "N/A".
            if (_internalcrits == 0) { // No internal structure crits, so no location
                this._internallocation = "N/A";
            }

            // Each matching check overwrites the previous one, so the last match in this chain
            // decides. QuadVee configs override every cockpit string except an Industrimech one.
            cockpittype = "Standard Cockpit";
            if (_cockpits.contains("Command Console")) {
                cockpittype = "Command Console";
            }
            if (_cockpits.contains("Dual Cockpit")) {
                cockpittype = "Dual Cockpit";
            }
            if (_cockpits.contains("Interface")) {
                cockpittype = "Interface Cockpit";
            }
            if (_cockpits.contains("Primitive")) {
                cockpittype = "Primitive Cockpit";
            }
            if (_cockpits.contains("Torso-Mounted")) {
                cockpittype = "Torso-Mounted Cockpit";
            }
            if (_cockpits.contains("Virtual")) {
                cockpittype = "Virtual Reality Pod";
            }
            if (_cockpits.contains("SRCS")) {
                cockpittype = "Robotic Control System";
            }
            // This must stay after the "SRCS" check, because "ISRCS" also contains "SRCS" and only
            // the later assignment survives.
            if (_cockpits.contains("ISRCS")) {
                cockpittype = "Improved Robotic Control System";
            }
            if (_cockpits.contains("Small Cockpit")) {
                cockpittype = "Small Cockpit";
            }
            if (_config.contains("QuadVee")) {
                cockpittype = "QuadVee Cockpit";
            }
            // The Industrimech check comes last, so it wins over every other cockpit and the
            // QuadVee config.
            if (_cockpits.contains("Industr")) {
                if (_cockpits.contains("w/FC")) {
                    cockpittype = "Industrimech Cockpit w/ Adv.Fire Control(FC)";
                } else {
                    cockpittype = "Industrimech Cockpit";
                }
            }
            if (_actuators.equals("N/A")) { // Test for N/A, use "None'.
                leftarmactuators = "None";
                rightarmactuators = "None";
            } else {
                // Actuator codes follow "L:" and "R:"
                String leftcode = _actuators.substring(2, _actuators.indexOf("R:")).replace(" ", "");
                String rightcode = _actuators.substring(_actuators.indexOf("R:") + 2).replace(" ", "");
                // If no actuator code matches, the left or right actuator name keeps its prior
                // value. For a new object that value is null.
                for (Iterator<MechComponent> it = ((MechCommon) mc).armactuators.iterator(); it.hasNext(); ) {
                    MechComponent aa = it.next();
                    if (aa.code.equals(leftcode)) {
                        leftarmactuators = aa.name;
                    }
                    if (aa.code.equals(rightcode)) {
                        rightarmactuators = aa.name;
                    }
                }
            }

            // Integer division truncates, so rating 300 gives 12 and rating 260 gives 10.
            maxbuiltinheatsinks = _enginerating / 25; // One built-in heat sink per 25 engine rating
            CalculateBuiltinheatsinks();
            bonusheatsinks = 10;
            poweramplifier = false;
            _poweramplifier_mass = 0;

            // Later engine checks overwrite earlier ones, so a type string matching several names
            // gets the values of the last match. I.C.E. and Cell engines also set the power
            // amplifier flag.
            if (_enginetype.contains("Fusion") || _enginetype.contains("Primitive")) {
                bonusheatsinks = 10;
            }
            if (_enginetype.contains("I.C.E")) {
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

            supercharger = false;
            partialwing = false;
            umu = false;
            legaes = false;
            la_aes = false;
            ra_aes = false;
            _la_aes_crits = 0;
            _la_aes_mass = 0;
            _ra_aes_crits = 0;
            _ra_aes_mass = 0;
            _legaes_crits = 0;
            _legaes_mass = 0;

            // Any engine-spec crits mark a supercharger.
            if (_enginespeccrits > 0) {
                supercharger = true;
            }
            String subengine = "";
            // Only the leading number before "[" is used. "4[5]" gives 4, and "5" gives 5. Any
            // other text throws NumberFormatException and aborts construction.
            if (this._walking.indexOf("[") > -1) {
                subengine = this._walking.substring(0, this._walking.indexOf("[")).trim();
                num_walking = Integer.parseInt(subengine);
            } else {
                num_walking = Integer.parseInt(this._walking);
            }
            if (this._running.indexOf("[") > -1) {
                subengine = this._running.substring(0, this._running.indexOf("[")).trim();
                num_running = Integer.parseInt(subengine);
            } else {
                num_running = Integer.parseInt(this._running);
            }
            if (this._jumping.indexOf("[") > -1) {
                subengine = this._jumping.substring(0, this._jumping.indexOf("[")).trim();
                num_jumping = Integer.parseInt(subengine);
            } else {
                num_jumping = Integer.parseInt(this._jumping);
            }

            radicalheatsinksystem = false;
            _radicalheatsinksystem_crits = 0;
            _radicalheatsinksystem_mass = 0;

            enviro_sealing = false;
            _enviro_sealing_crits = 0;
            _enviro_sealing_mass = 0;

            tarcomp = false;
            _tarcomp_crits = 0;
            _tarcomp_mass = 0;
            lrmfcstype = "None";
            srmfcstype = "None";
            mrmfcstype = "None";
            mmlfcstype = "None";

            if (_config.contains("Omni")) {
                omni = true;
            } else {
                omni = false;
            }

            // Any config containing "Land" is a LAM and gets 6 equipment crits.
            if (_config.contains("Land")) {
                LAM = true;
                _lam_equipment_crits = 6;
                if (_config.contains("Bimodal")) {
                    // For example, 50 tons gives 7.5 for Bimodal against 5.0 otherwise. The result
                    // goes through MechCommon.RoundToHalfUp with the current fractional accounting
                    // flag.
                    _lam_equipment_mass = MechCommon.RoundToHalfUp(_mass * 0.15D, fractionalaccounting); // Bimodal is 0.15 rather than 0.10.
                } else {
                    _lam_equipment_mass = MechCommon.RoundToHalfUp(_mass * 0.10D, fractionalaccounting);
                }
            } else {
                LAM = false;
                _lam_equipment_crits = 0;
                _lam_equipment_mass = 0;
            }

            // Armor points not assigned to any location.
            armor_points_remaining = _armor_points - _ahead - _act - _alt - _art - _ala - _ara - _alleg - _arl - _actb - _altb -
                                     _artb - _acl;
            if (armor_points_remaining < 0) {
                armor_points_remaining = 0;
            }

            rightarmphysical = "None";
            leftarmphysical = "None";
            rightarmphysical_wpnid = 0;
            leftarmphysical_wpnid = 0;
            rightarmphysical2 = "None";
            leftarmphysical2 = "None";
            rightarmphysical2_wpnid = 0;
            leftarmphysical2_wpnid = 0;

            _physical_crits = 0;
            _physical_mass = 0;
            _la_phys_damage = "";
            _ra_phys_damage = "";
            _la_phys_crits = 0;
            _la_phys_mass = 0;
            _ra_phys_crits = 0;
            _ra_phys_mass = 0;
            _la_phys2_damage = "";
            _ra_phys2_damage = "";
            _la_phys2_crits = 0;
            _la_phys2_mass = 0;
            _ra_phys2_crits = 0;
            _ra_phys2_mass = 0;

            GetTechbaseForComponents();

            armored_components_mass = 0.0D; // Amount to add to final weight if any armored components are present (equipment/eng/armor)

            case_lt = false;
            case_rt = false;
            case_ct = false;
            turret_head = false;
            turret_lt = false;
            turret_rt = false;
            turret_quad = false;

            // The config check is case-insensitive, so "Quad" and "QuadVee" both set the quad
            // flag.
            if (_config.toLowerCase().contains("quad")) {
                quad = true;
            } else {
                quad = false;
            }

            glider = false;

            // Fractional accounting forces rules level 4 and the fourth entry of mc.ruleslevel.
            // This runs before AutoDistribute and the calculations so that they see the final
            // rules.
            fractionalaccounting = DetermineFractionalAccounting();
            if (fractionalaccounting) {
                ruleslevel = 4;
                _rules = mc.ruleslevel.get(3);
            }
            // These run last because they read the fields set above. The crit grid of 9 by 12 is
            // created only if one is not already present.
            AutoDistribute();
            CalculateFactors();
            CalculateUsedTons();
            if (crit == null) {
                crit = new String[9][12];
            }
        }

        if (_utype == 1) { // BattleArmor
            // The helper is created only when it is not already set. The weight class, actuator
            // table and BA equipment lookups below depend on it.
            if (bac == null) {
                bac = new BACommon();
            }

            baclass = bac.getBAWeightClass(mass_in_kg, _chassistype);
            // Battle armor always uses the "Single" heat sink type.
            hstype = "Single";
            // The stored total for battle armor includes the internal structure points, so they
            // are removed here. For example, 25 total with 5 internal leaves 20.
            this._armor_points = this._armor_points -
                                 _internalpoints; // Armor points without the internal structure points.
            nullsignaturedevice = false;
            _nullsignaturedevice_crits = 0;
            _nullsignaturedevice_mass = 0;

            voidsignaturedevice = false;
            _voidsignaturedevice_crits = 0;
            _voidsignaturedevice_mass = 0;

            LPS = false;
            _LPS_crits = 0;
            _LPS_mass = 0;

            _blueshield_crits = 0;
            _blueshield_mass = 0;
            blueshield = false;

            _case_eq_crits = 0;
            _case_eq_mass = 0;

            _turret_crits = 0;
            _turret_mass = 0;

            jumpjettype = "";
            _jumping_crits = 0;
            _jumping_mass = 0;

            myomertype = "Standard";
            cockpittype = "Standard Cockpit";

            if (_actuators.equals("N/A")) { // Test for N/A, use "None'.
                leftarmactuators = "None";
                rightarmactuators = "None";
            } else {
                String leftcode = _actuators.substring(2, _actuators.indexOf("R:")).replace(" ", "");
                String rightcode = _actuators.substring(_actuators.indexOf("R:") + 2).replace(" ", "");
                // If no code matches, the actuator name keeps its prior value. Same "L: ... R:"
                // format and failure as in the mech branch.
                for (Iterator<MechComponent> it = ((BACommon) bac).armactuators.iterator(); it.hasNext(); ) {
                    MechComponent aa = it.next();
                    if (aa.code.equals(leftcode)) {
                        leftarmactuators = aa.name;
                    }
                    if (aa.code.equals(rightcode)) {
                        rightarmactuators = aa.name;
                    }
                }
            }

            bonusheatsinks = 0;
            poweramplifier = false;
            _poweramplifier_mass = 0;

            supercharger = false;
            partialwing = false;
            umu = false;
            legaes = false;
            la_aes = false;
            ra_aes = false;
            _la_aes_crits = 0;
            _la_aes_mass = 0;
            _ra_aes_crits = 0;
            _ra_aes_mass = 0;
            _legaes_crits = 0;
            _legaes_mass = 0;

            // Any engine-spec crits mark a supercharger.
            if (_enginespeccrits > 0) {
                supercharger = true;
            }

            String subengine = "";
            // Same speed parsing as for mechs: the number before "[" or the whole string, and
            // non-numeric text throws.
            if (this._walking.indexOf("[") > -1) {
                subengine = this._walking.substring(0, this._walking.indexOf("[")).trim();
                num_walking = Integer.parseInt(subengine);
            } else {
                num_walking = Integer.parseInt(this._walking);
            }
            if (this._running.indexOf("[") > -1) {
                subengine = this._running.substring(0, this._running.indexOf("[")).trim();
                num_running = Integer.parseInt(subengine);
            } else {
                num_running = Integer.parseInt(this._running);
            }
            if (this._jumping.indexOf("[") > -1) {
                subengine = this._jumping.substring(0, this._jumping.indexOf("[")).trim();
                num_jumping = Integer.parseInt(subengine);
            } else {
                num_jumping = Integer.parseInt(this._jumping);
            }

            radicalheatsinksystem = false;
            _radicalheatsinksystem_crits = 0;
            _radicalheatsinksystem_mass = 0;

            enviro_sealing = false;
            _enviro_sealing_crits = 0;
            _enviro_sealing_mass = 0;

            tarcomp = false;
            _tarcomp_crits = 0;
            _tarcomp_mass = 0;
            lrmfcstype = "None";
            srmfcstype = "None";
            mrmfcstype = "None";
            mmlfcstype = "None";

            omni = false;
            LAM = false;
            _lam_equipment_crits = 0;
            _lam_equipment_mass = 0;

            armor_points_remaining = 0;

            rightarmphysical = "None";
            leftarmphysical = "None";
            rightarmphysical_wpnid = 0;
            leftarmphysical_wpnid = 0;
            rightarmphysical2 = "None";
            leftarmphysical2 = "None";
            rightarmphysical2_wpnid = 0;
            leftarmphysical2_wpnid = 0;

            _physical_crits = 0;
            _physical_mass = 0;
            _la_phys_damage = "";
            _ra_phys_damage = "";
            _la_phys_crits = 0;
            _la_phys_mass = 0;
            _ra_phys_crits = 0;
            _ra_phys_mass = 0;
            _la_phys2_damage = "";
            _ra_phys2_damage = "";
            _la_phys2_crits = 0;
            _la_phys2_mass = 0;
            _ra_phys2_crits = 0;
            _ra_phys2_mass = 0;

            GetTechbaseForComponents();

            armored_components_mass = 0.0D; // Amount to add to final weight if any armored components are present (equipment/eng/armor)

            case_lt = false;
            case_rt = false;
            case_ct = false;
            turret_head = false;
            turret_lt = false;
            turret_rt = false;
            turret_quad = false;

            // The config check is case-insensitive, so any config containing "quad" sets the quad
            // flag.
            if (_config.toLowerCase().contains("quad")) {
                quad = true;
            } else {
                quad = false;
            }

            // The config check is case-insensitive, so any config containing "glider" sets the
            // glider flag.
            if (_config.toLowerCase().contains("glider")) {
                glider = true;
            } else {
                glider = false;
            }

            // Battle armor always uses fractional accounting, whatever its data says.
            fractionalaccounting = true;

            ba_swarm_attack = false;
            ba_leg_attack = false;
            ba_mechanized = false;
            ba_ap = false;
            // Attack flags are "Yes"/"No" values separated by '/': swarm, leg, mechanized, anti-personnel
            if ((ba_attacks != null) && ba_attacks.contains("/")) {
                String[] ba_attackt = ba_attacks.split("/");
                if (ba_attackt.length > 0) {
                    ba_swarm_attack = ba_attackt[0].equals("Yes");
                }
                if (ba_attackt.length > 1) {
                    ba_leg_attack = ba_attackt[1].equals("Yes");
                }
                if (ba_attackt.length > 2) {
                    ba_mechanized = ba_attackt[2].equals("Yes");
                }
                if (ba_attackt.length > 3) {
                    ba_ap = ba_attackt[3].equals("Yes");
                }
            }

            jumpjettype = "";
            non_ground_motive_system_id = 0;
            // A jump jet type, and with it a motive system id, is set only when the jump value is
            // positive. The name is then used to look up the motive system below.
            if (num_jumping > 0) {
                jumpjettype = "Jump Jet"; // Generic Jump Jets
                non_ground_motive_system_id = 608;
            }
            special_physical_enhancement_id = 0;
            // Every enhancement, extension, mount and manipulator slot starts at id 0 with
            // whatever the lookup returns for 0.
            special_physical_enhancement = bac.getSpecial_physical_enhancementByMechtech_wpn_id(0);
            motive_system_extension_id = 0;
            motive_system_extension = bac.getMotiveExtensionByMechtech_wpn_id(0);
            ba_la_modularmount_id = 0;
            ba_la_modularmount = bac.getModularMountsByMechtech_wpn_id(0);
            ba_ra_modularmount_id = 0;
            ba_ra_modularmount = bac.getModularMountsByMechtech_wpn_id(0);
            ba_ct_modularmount_id1 = 0;
            ba_ct_modularmount1 = bac.getModularMountsByMechtech_wpn_id(0);
            ba_ct_modularmount_id2 = 0;
            ba_ct_modularmount2 = bac.getModularMountsByMechtech_wpn_id(0);
            ba_left_manipulator_id = 0;
            ba_left_manipulator = bac.getManipulatorByMechtech_wpn_id(0);
            ba_right_manipulator_id = 0;
            ba_right_manipulator = bac.getManipulatorByMechtech_wpn_id(0);
            ba_left_mea = false;
            ba_right_mea = false;
            non_ground_motive_system = bac.getJumpjettypeByName(jumpjettype); // Get Current jumpjet type.

            // Clan standard structure becomes HarJel sealed unless the suit is light; other non-sealed types become Standard
            if (!this._internaltype.equals("HarJel Sealed")) {
                if (this._internaltype.equals("Standard")) {
                    if (_tech.toLowerCase().contains("clan")) {
                        this._internaltype = "HarJel Sealed";
                        // For example, a Clan suit of 400 kg with internal mass 0.1 stays
                        // Standard, while one of 401 kg becomes HarJel Sealed.
                        if ((mass_in_kg <= 400) && (_internalmass < 0.13)) {
                            this._internaltype = "Standard";
                        }
                    }
                } else {
                    this._internaltype = "Standard";
                }
            }

            DWP = false;
            DMP = false;
            ba_suggested_rating = new Equipment_Rating(
                ba_equipment_rating);
            BACalculateFactors();
            BACalculateUsedTons();
        }

        if (_utype == 2) { // ProtoMech
            // The bracketed suffix is dropped from the heat sink type. Without "[", the whole type
            // is used.
            if (_heatsink_type.indexOf("[") != -1) {
                hstype = _heatsink_type.substring(0, _heatsink_type.indexOf("[")).trim(); // Heat sink type without the bracketed part
            } else {
                hstype = _heatsink_type;
            }
            // The helper is created only when it is not already set. The config, weight parameter
            // and actuator table below depend on it.
            if (pc == null) {
                pc = new ProtoCommon();
            }

            protoconfig = pc.getProtoConfig(_config);
            protoweightparam = pc.getProtoWeightParam(_mass);

            // Tech era is the year after '/', otherwise the config's introduction year
            tech_era = 0;
            // "x/3060" gives era 3060. Text that is not a number after "/", or no "/" at all,
            // falls back to the config's introduction year.
            if ((_tech != null) && (_tech.length() > 0) && _tech.contains("/")) {
                try {
                    tech_era = Integer.parseInt(_tech.substring(_tech.indexOf("/") + 1).trim());
                } catch (Exception ee) {
                    // Use defaults
                    tech_era = protoconfig.introduction;
                }
            } else {
                tech_era = protoconfig.introduction;
            }

            // ProtoMechs above 9 tons count as superheavy.
            if (_mass > 9) {
                superheavy = true;
            } else {
                superheavy = false;
            }
            if (_config.contains("Tripod")) {
                tripod = true;
            } else {
                tripod = false;
            }
            nullsignaturedevice = false;
            _nullsignaturedevice_crits = 0;
            _nullsignaturedevice_mass = 0;

            voidsignaturedevice = false;
            _voidsignaturedevice_crits = 0;
            _voidsignaturedevice_mass = 0;

            LPS = false;
            _LPS_crits = 0;
            _LPS_mass = 0;
            _blueshield_crits = 0;
            _blueshield_mass = 0;
            blueshield = false;
            _case_eq_crits = 0;
            _case_eq_mass = 0;
            _turret_crits = 0;
            _turret_mass = 0;
            jumpjettype = "";
            _jumping_crits = 0;
            _jumping_mass = 0;
            myomertype = (_myomertype == null) ? "Standard" : _myomertype;
            // For ProtoMechs, MASC tonnage sets the myomer to "PMB".
            if (_masc_tonnage > 0) {
                myomertype = "PMB";
            }
            // For ProtoMechs, a positive _ilt value turns on the main gun flag.
            if (_ilt > 0) {
                maingun = true;
            }

            // ProtoMechs always get "N/A" as the internal location, whatever their crit count.
            this._internallocation = "N/A";
            if (_internalcrits == 0) {
                this._internallocation = "N/A";
            }

            cockpittype = "Standard ProtoMech Cockpit";
            if (_cockpits.contains("UH")) {
                cockpittype = "Ultraheavy ProtoMech Cockpit";
            }

            if (_actuators.equals("N/A")) { // Test for N/A, use "None'.
                leftarmactuators = "None";
                rightarmactuators = "None";
            } else {
                String leftcode = _actuators.substring(2, _actuators.indexOf("R:")).replace(" ", "");
                String rightcode = _actuators.substring(_actuators.indexOf("R:") + 2).replace(" ", "");
                // If no code matches, the actuator name keeps its prior value. Same "L: ... R:"
                // format and failure as in the mech branch.
                for (Iterator<ProtoCommon.ProtoComponent> it = pc.armactuators.iterator(); it.hasNext(); ) {
                    ProtoCommon.ProtoComponent aa = it.next();
                    if (aa.code.equals(leftcode)) {
                        leftarmactuators = aa.name;
                    }
                    if (aa.code.equals(rightcode)) {
                        rightarmactuators = aa.name;
                    }
                }
            }

            bonusheatsinks = 0;
            poweramplifier = false;
            _poweramplifier_mass = 0;

            if (_enginetype.contains("Fusion") || _enginetype.contains("Primitive")) {
                bonusheatsinks = 10;
            }
            if (_enginetype.contains("I.C.E")) {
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

            supercharger = false;
            partialwing = false;
            umu = false;
            legaes = false;
            la_aes = false;
            ra_aes = false;
            _la_aes_crits = 0;
            _la_aes_mass = 0;
            _ra_aes_crits = 0;
            _ra_aes_mass = 0;
            _legaes_crits = 0;
            _legaes_mass = 0;

            // Any engine-spec crits mark a supercharger.
            if (_enginespeccrits > 0) {
                supercharger = true;
            }
            String subengine = "";
            // Same speed parsing as for mechs: the number before "[" or the whole string, and
            // non-numeric text throws.
            if (this._walking.indexOf("[") > -1) {
                subengine = this._walking.substring(0, this._walking.indexOf("[")).trim();
                num_walking = Integer.parseInt(subengine);
            } else {
                num_walking = Integer.parseInt(this._walking);
            }
            if (this._running.indexOf("[") > -1) {
                subengine = this._running.substring(0, this._running.indexOf("[")).trim();
                num_running = Integer.parseInt(subengine);
            } else {
                num_running = Integer.parseInt(this._running);
            }
            if (this._jumping.indexOf("[") > -1) {
                subengine = this._jumping.substring(0, this._jumping.indexOf("[")).trim();
                num_jumping = Integer.parseInt(subengine);
            } else {
                num_jumping = Integer.parseInt(this._jumping);
            }

            radicalheatsinksystem = false;
            _radicalheatsinksystem_crits = 0;
            _radicalheatsinksystem_mass = 0;

            enviro_sealing = false;
            _enviro_sealing_crits = 0;
            _enviro_sealing_mass = 0;

            tarcomp = false;
            _tarcomp_crits = 0;
            _tarcomp_mass = 0;
            lrmfcstype = "None";
            srmfcstype = "None";
            mrmfcstype = "None";
            mmlfcstype = "None";

            if (_config.contains("Omni")) {
                omni = true;
            } else {
                omni = false;
            }

            LAM = false; // ProtoMechs are never LAMs
            _lam_equipment_crits = 0;
            _lam_equipment_mass = 0;

            // Armor points not assigned to any location.
            armor_points_remaining = _armor_points - _ahead - _act - _alt - _art - _ala - _ara - _alleg - _arl - _actb - _altb -
                                     _artb - _acl;
            if (armor_points_remaining < 0) {
                armor_points_remaining = 0;
            }

            rightarmphysical = "None";
            leftarmphysical = "None";
            rightarmphysical_wpnid = 0;
            leftarmphysical_wpnid = 0;
            rightarmphysical2 = "None";
            leftarmphysical2 = "None";
            rightarmphysical2_wpnid = 0;
            leftarmphysical2_wpnid = 0;

            _physical_crits = 0;
            _physical_mass = 0;
            _la_phys_damage = "";
            _ra_phys_damage = "";
            _la_phys_crits = 0;
            _la_phys_mass = 0;
            _ra_phys_crits = 0;
            _ra_phys_mass = 0;
            _la_phys2_damage = "";
            _ra_phys2_damage = "";
            _la_phys2_crits = 0;
            _la_phys2_mass = 0;
            _ra_phys2_crits = 0;
            _ra_phys2_mass = 0;

            GetTechbaseForComponents();

            armored_components_mass = 0.0D; // Amount to add to final weight
            // if any armored components are present (equipment/eng/armor)

            case_lt = false;
            case_rt = false;
            case_ct = false;
            turret_head = false;
            turret_lt = false;
            turret_rt = false;
            turret_quad = false;

            if (_config.toLowerCase().contains("quad")) {
                quad = true;
            } else {
                quad = false;
            }

            // The config check is case-insensitive, so any config containing "glider" sets the
            // glider flag.
            if (_config.toLowerCase().contains("glider")) {
                glider = true;
            } else {
                glider = false;
            }

            // ProtoMechs always use fractional accounting, whatever their data says.
            fractionalaccounting = true;

            // The equipment rating is built from the battle armor rating string for ProtoMechs
            // too, before their factors and tonnage are calculated.
            ba_suggested_rating = new Equipment_Rating(ba_equipment_rating);
            ProtoCalculateFactors();
            ProtoCalculateUsedTons();
        }
    }

    /**
     * Derives the built-in heat sink count and its allowed range from the capacity, the located
     * sinks, the bonus sinks and the engine-derived maximum.
     */
    public void CalculateBuiltinheatsinks() {
        int k = 0;
        // Sum the heat sinks placed in locations
        for (LocList r : GetLocList(_heatsink_location)) {
            k += (r.cnt);
        }
        // This is the capacity minus every heat sink listed by location. For example, capacity 15
        // with 5 located gives 10. It goes negative if the locations list more sinks than the
        // capacity.
        builtinheatsinks = _heatsink_capacity - k; // Heat sinks not placed in any location
        // Minimum and maximum number of built-in heat sinks
        int a = bonusheatsinks;
        int maxbhs = maxbuiltinheatsinks;
        // The minimum is the bonus count, but never above the engine-derived maximum. With bonus
        // 10 and rating 200 (maximum 8), the minimum becomes 8.
        if (a > maxbhs) {
            a = maxbhs;
        }
        // The cap to the capacity runs before the raise to the minimum, so the minimum wins. With
        // bonus 10, rating 300 (maximum 12) and capacity 8, the maximum is cut to 8 and then
        // raised back to 10, which exceeds the capacity.
        if (maxbhs > _heatsink_capacity) {
            maxbhs = _heatsink_capacity;
        }
        if (maxbhs < a) {
            maxbhs = a;
        }
        maxbuiltinhs = maxbhs;
        minbuiltinhs = a;
    }

    /**
     * <p>
     * This function refreshes the MechWeapon list that is stored in here and recalculates the weapon specs and the used_tons.</p>
     *
     * @param _mech_weapons
     */
    public void set_Mech_weapons(List<MechWeapon> _mech_weapons) {
        mech_weapons = _mech_weapons;

        CalculateWeaponSpecs();
        // Only the tonnage routine for the current unit type runs. Any other _utype updates weapon
        // specs only.
        if (_utype == 0) {
            CalculateUsedTons();
        }
        if (_utype == 1) {
            BACalculateUsedTons();
        }
        if (_utype == 2) {
            ProtoCalculateUsedTons();
        }
    }
}

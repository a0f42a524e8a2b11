package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unit detail for the three unit kinds chosen by utype: 0 Mech, 1 Battle Armor, 2 ProtoMech. The
 * class is Serializable but declares no serialVersionUID, so the JVM derives one from the class
 * shape. Adding, removing or retyping any of these fields can make earlier serialized instances
 * fail to deserialize.
 */
public class MechDetail extends UnitDetail implements Serializable {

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
    int mass_in_kg;
    String ba_equipment_rating;
    String ba_attacks;
    /**
     * Only the utype 1 and 2 branches assign this, each with a fresh empty list. For any other
     * utype it keeps the Java default of null.
     */
    List<MechWeapon> mech_weapons;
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
    int _supercharger_crits;
    double _supercharger_mass;
    int _partialwing_crits;
    double _partialwing_mass;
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


    /**
     * Fills in defaults for utype 1 or 2, then runs the calculation pass for the stored _utype.
     * Any other utype value sets no defaults here, so every field declared in this class keeps its
     * Java default (null, 0 or false) and _utype stays 0.
     */
    public MechDetail(int id, int utype) {

        // The same "M" is passed for every utype, including Battle Armor and ProtoMech.
        super("M", id);

        // Battle Armor defaults
        if (utype == 1) {

            // Created only when not already set, so an existing instance is reused rather than
            // replaced.
            if (bac == null) {
                bac = new BACommon();
            }

            this._tech = "Clan / 3050";
            this._rules = "Level 2, Custom design";

            this._manufacturer = "";
            this._location = "";
            this._communicationsystem = "";
            this._targetingsystem = "";

            this._mass = 1;
            this._config = "Biped Power Armor";
            this._internaltype = "HarJel Sealed";
            this._internalcrits = 0;
            this._internalmass = 0.25;
            this._internalpoints = 0;
            this._internallocation = "N/A";
            this._chassistype = "Medium";

            this._enginerating = 0;
            this._enginename = "";
            this._enginetype = "Power Armor";
            this._enginespec = "N/A";
            this._enginespeccrits = -1;
            this._enginespecmass = 0;
            this._enginecrits = 0;
            // This is the float 0.15f widened to double, not 0.15. An equality test against the
            // literal 0.15 will not match it.
            this._enginemass = 0.15000000596046448;

            this._coolantpod = -1;
            this._coolantpodlocation = "";
            this._coolantpodcrits = 0;
            this._coolantpodmass = 0;

            // Movement is held twice: as display strings here and as ints in num_walking,
            // num_running and num_jumping (1, 1, 0). Change both together.
            this._walking = "1";
            this._running = "1";
            this._jumping = "0";

            this._jumpjetmanufacturer = "";

            this._heatsink_type = "Single";
            this.hstype = "Single";
            this._heatsink_capacity = 0;
            this._heatsink_mass = 0;
            this._heatsink_crits = 0;
            this._heatsink_location = "N/A";

            this._gyrotype = "Gyro:";
            this._gyromass = 0;
            this._gyrocrits = 0;
            this._cockpits = "Cockpit, Life Supt., Sensors:";
            this._cockpitcrits = 0;
            this._cockpitmass = 0.0;
            this._triplestrength_crits = 0;
            this._triplestrength_mass = 0;
            this._triplestrength_location = "";

            this._armless_crits = 0;
            this._armless_mass = 0;
            this._actuators = "L: Sh+UA+LA+H  R: Sh+UA+LA+H";
            this._legactuators = "N/A";
            this._legactuator_crits = 0;
            this._actuator_crits = 0;

            this._armor_tonnage = 0.25;
            this._armor_type = "Standard";
            this._armor_manufacturer = "";
            this._armor_crits = 0;
            this._armor_points = 11;
            this._armor_location = "N/A";
            this._armored_cowl = "N/A";
            this._armored_cowl_crits = 0;
            this._armored_cowl_mass = 0;
            this._masc_crits = 0;
            this._masc_tonnage = 0;

            this._ahead = 1;

            this._act = 10;
            this._alt = 1;
            this._art = 1;
            this._ala = 1;
            this._ara = 1;

            this._actb = 1;
            this._altb = 1;
            this._artb = 1;

            this._alleg = 1;
            this._arl = 1;
            this._acl = 0;

            this._ihead = 3;
            this._ict = 1;
            this._ilt = 1;
            this._irt = 1;
            this._ila = 1;
            this._ira = 1;
            this._ill = 1;
            this._irl = 1;
            this._icl = 0;

            this._cost = 500000;
            this._bv = 56;

            this._weaponvalue = "";
            this._damagefactor = "";
            this._battleforce2 = "";

            // In these defaults _bv equals _bv1_hm and _bv2 equals _bv2_hm (56 and 64). The _mf
            // values are set separately and need not match them.
            this._bv1_hm = 56;
            this._bv2_hm = 64;
            this._bv2 = 64;
            this._bv1_mf = 56;
            this._bv2_mf = 56;
            this._bv1_w_c3 = 0;

            // The final dispatch reads this field, so it must equal the utype handled by this
            // block.
            this._utype = 1;
            // mass_in_kg is _mass times 1000: 1 gives 1000. It feeds the weight-class lookup
            // below.
            this.mass_in_kg = 1000;
            this.ba_equipment_rating = "F/X-E-E";
            this.ba_attacks = "Yes/Yes/Yes/Yes";

            this.mech_weapons = new ArrayList<MechWeapon>();
            this.fractionalaccounting = true;
            this.superheavy = false;
            this.tripod = false;
            this.nullsignaturedevice = false;
            this.myomertype = "Standard";
            this.cockpittype = "Cockpit";
            this.jumpjettype = "None";
            this.leftarmactuators = "None";
            this.rightarmactuators = "None";

            this._jumping_crits = 0;
            this._jumping_mass = 0.0;
            this._nullsignaturedevice_crits = 0;
            this._nullsignaturedevice_mass = 0;
            this.maxbuiltinheatsinks = 0;
            this.builtinheatsinks = 0;
            this.bonusheatsinks = 0;
            this.poweramplifier = false;
            this._poweramplifier_mass = 0.0;
            this.techbase = 1;
            this.ruleslevel = 2;
            this._source = "My Custom Mech";

            this.radicalheatsinksystem = false;
            this.enviro_sealing = false;
            this._radicalheatsinksystem_crits = 0;
            this._radicalheatsinksystem_mass = 0.0;
            this._enviro_sealing_crits = 0;
            this._enviro_sealing_mass = 0.0;
            this.tarcomp = false;
            this._tarcomp_crits = 0;
            this._tarcomp_mass = 0.0;

            this.lrmfcstype = "None";
            this.srmfcstype = "None";
            this.mrmfcstype = "None";
            this.mmlfcstype = "None";

            this.supercharger = false;
            this.partialwing = false;
            this._supercharger_crits = 0;
            this._supercharger_mass = 0.0;
            this._partialwing_crits = 0;
            this._partialwing_mass = 0.0;
            this.LPS = false;
            this._LPS_crits = 0;
            this._LPS_mass = 0.0;
            this.blueshield = false;
            this._blueshield_crits = 0;
            this._blueshield_mass = 0.0;

            this.rightarmphysical = "None";
            this.leftarmphysical = "None";
            this.rightarmphysical_wpnid = 0;
            this.leftarmphysical_wpnid = 0;
            this.rightarmphysical2 = "None";
            this.leftarmphysical2 = "None";
            this.rightarmphysical2_wpnid = 0;
            this.leftarmphysical2_wpnid = 0;

            this._la_phys_damage = "";
            this._ra_phys_damage = "";
            this._ra_phys_crits = 0;
            this._ra_phys_mass = 0;
            this._la_phys_crits = 0;
            this._la_phys_mass = 0;

            this._la_phys2_damage = "";
            this._ra_phys2_damage = "";
            this._ra_phys2_crits = 0;
            this._ra_phys2_mass = 0;
            this._la_phys2_crits = 0;
            this._la_phys2_mass = 0;

            this._physical_crits = 0;
            this._physical_mass = 0.0;
            this.legaes = false;
            this._legaes_crits = 0;
            this._legaes_mass = 0.0;
            this.la_aes = false;
            this.ra_aes = false;
            this._la_aes_crits = 0;
            this._la_aes_mass = 0.0;
            this._ra_aes_crits = 0;
            this._ra_aes_mass = 0.0;
            this.num_jumping = 0;
            this.num_walking = 1;
            this.num_running = 1;
            this.omni = false;
            this.LAM = false;
            this._lam_equipment_crits = 0;
            this._lam_equipment_mass = 0.0;

            this.armored_components_mass = 0.0;
            this.quadvee_motive_system = "Tracks";

            this.quad = false;

            this.glider = false;

            this.walkingbonus = 1;
            this.runningbonus = 1;
            this.jumpingbonus = 0;

            this.haswalkbonus = false;
            this.hasrunbonus = false;
            this.hasjumpbonus = false;


            // Weight class is derived from mass_in_kg and _chassistype. Both are assigned earlier
            // in this block, and changing either default changes the class computed here.
            this.baclass = this.bac.getBAWeightClass(this.mass_in_kg, this._chassistype);
            this.ba_right_manipulator_id = 0;
            this.ba_left_manipulator_id = 0;
            // The manipulator ids are assigned just above so that each stored id matches the
            // object looked up with it. Both use id 0.
            this.ba_left_manipulator = this.bac.getManipulatorByMechtech_wpn_id(ba_left_manipulator_id);
            this.ba_right_manipulator = this.bac.getManipulatorByMechtech_wpn_id(ba_right_manipulator_id);
            this.ba_left_mea = false;
            this.ba_right_mea = false;
            this.ba_la_modularmount = this.bac.getModularMountsByMechtech_wpn_id(0);
            this.ba_ra_modularmount_id = 0;
            this.ba_ra_modularmount = this.bac.getModularMountsByMechtech_wpn_id(0);
            this.ba_ct_modularmount_id1 = 0;
            this.ba_ct_modularmount1 = this.bac.getModularMountsByMechtech_wpn_id(0);
            this.ba_ct_modularmount_id2 = 0;
            this.ba_ct_modularmount2 = this.bac.getModularMountsByMechtech_wpn_id(0);
            this.ba_modularmountcrits = 0;
            this.ba_modularmountmass = 0.0;
            this.non_ground_motive_system_id = 0;
            this.non_ground_motive_system = this.bac.getJumpjettypeByMechtech_wpn_id(0);
            this.motive_system_extension = this.bac.getMotiveExtensionByMechtech_wpn_id(0);
            this.motive_system_extension_id = 0;

            this.special_physical_enhancement_id = 0;
            this.special_physical_enhancement = this.bac.getSpecial_physical_enhancementByMechtech_wpn_id(0);
            this.ba_swarm_attack = false;
            this.ba_leg_attack = false;
            this.ba_mechanized = false;
            this.ba_ap = false;
            this.ba_manipulator_crits = 0;
            this.ba_manipulator_mass = 0.0;
            this.ba_maxcrits_ct = 0;
            this.ba_maxcrits_la = 0;
            this.ba_maxcrits_ra = 0;
            this.ba_structurecrits_la = 0;
            this.ba_structurecrits_ra = 0;
            this.ba_structurecrits_ct = 0;
            this.ba_weaponcrits_la = 0;
            this.ba_weaponcrits_ra = 0;
            this.ba_weaponcrits_ct = 0;
            this.ba_modularmountcrits = 0;
            this.ba_modularmountmass = 0.0;


            this.DWP = false;
            this.DMP = false;

            // The suggested rating must exist before BAGetSuggestedValuesFromRating runs on the
            // next line.
            this.ba_suggested_rating = new Equipment_Rating("F","X", "X", "F");
            this.BAGetSuggestedValuesFromRating();


            // Runs after techbase and ruleslevel are set in this block, so it sees this unit's
            // values rather than the defaults.
            this.GetTechbaseForComponents();

        }

        // ProtoMech defaults
        if (utype == 2) {

            // Created only when not already set, so an existing instance is reused rather than
            // replaced.
            if (pc == null) {
                pc = new ProtoCommon();
            }


            this._tech = "Clan / 3060";
            this._rules = "Level 2, Custom design";

            this._manufacturer = "";
            this._location = "";
            this._communicationsystem = "";
            this._targetingsystem = "";

            this._mass = 7;
            this._config = "Biped ProtoMech";
            this._internaltype = "Standard";
            this._internalcrits = 0;
            this._internalmass = 0.7;
            this._internalpoints = 16;
            this._internallocation = "N/A";
            this._chassistype = "Standard";

            this._enginerating = 60;
            this._enginename = "";
            this._enginetype = "Fusion";
            this._enginespec = "N/A";
            this._enginespeccrits = -1;
            this._enginespecmass = 0;
            this._enginecrits = 0;
            this._enginemass = 1.5;

            this._coolantpod = -1;
            this._coolantpodlocation = "";
            this._coolantpodcrits = 0;
            this._coolantpodmass = 0;

            // String movement 5/8/5 mirrors num_walking 5, num_running 8 and num_jumping 5 set
            // further down. Keep the two forms equal.
            this._walking = "5";
            this._running = "8";
            this._jumping = "5";

            this._jumpjetmanufacturer = "";

            this._heatsink_type = "Compact Protomech";
            this.hstype = "Single";
            this._heatsink_capacity = 0;
            this._heatsink_mass = 0;
            this._heatsink_crits = 0;
            this._heatsink_location = "N/A";

            this._gyrotype = "Gyro:";
            this._gyromass = 0;
            this._gyrocrits = 0;
            this._cockpits = "Cockpit, Life Supt., Sensors:";
            this._cockpitcrits = 0;
            this._cockpitmass = 0.5;
            this._triplestrength_crits = 0;
            this._triplestrength_mass = 0;
            this._triplestrength_location = "";

            this._armless_crits = 0;
            this._armless_mass = 0;

            this._actuators = "L: Sh+UA+LA+H  R: Sh+UA+LA+H";
            this._legactuators = "N/A";
            this._legactuator_crits = 0;
            this._actuator_crits = 0;

            // This is the float 1.55f widened to double, not 1.55. An equality test against the
            // literal 1.55 will not match it.
            this._armor_tonnage = 1.5499999523162842;
            this._armor_type = "Standard";
            this._armor_manufacturer = "";
            this._armor_crits = 0;
            this._armor_points = 31;
            this._armor_location = "N/A";
            this._armored_cowl = "N/A";
            this._armored_cowl_crits = 0;
            this._armored_cowl_mass = 0;
            this._masc_crits = 0;
            this._masc_tonnage = 0;

            this._ahead = 3;

            this._act = 10;
            this._alt = 3;
            this._art = 3;
            this._ala = 4;
            this._ara = 4;

            this._actb = 0;
            this._altb = 0;
            this._artb = 0;

            this._alleg = 7;
            this._arl = 7;
            this._acl = 0;

            this._ihead = 2;
            this._ict = 7;
            this._ilt = 1;
            this._irt = 1;
            this._ila = 2;
            this._ira = 2;
            this._ill = 4;
            this._irl = 4;
            this._icl = 0;

            this._cost = 839388;
            this._bv = 284;

            this._weaponvalue = "";
            this._damagefactor = "";
            this._battleforce2 = "";

            // As in the Battle Armor defaults, _bv equals _bv1_hm and _bv2 equals _bv2_hm (284 and
            // 336).
            this._bv1_hm = 284;
            this._bv2_hm = 336;
            this._bv2 = 336;
            this._bv1_mf = 284;
            this._bv2_mf = 336;
            this._bv1_w_c3 = 0;

            // The final dispatch reads this field, so it must equal the utype handled by this
            // block.
            this._utype = 2;
            // mass_in_kg is _mass times 1000: 7 gives 7000.
            this.mass_in_kg = 7000;
            this.ba_equipment_rating = "F/X-X-E";
            this.ba_attacks = "";

            this.mech_weapons = new ArrayList<MechWeapon>();
            this.fractionalaccounting = true;
            this.superheavy = false;
            this.tripod = false;
            this.nullsignaturedevice = false;
            this.myomertype = "Standard";
            this.cockpittype = "Standard ProtoMech Cockpit";
            this.jumpjettype = "ProtoMech Jump Jet";
            this.leftarmactuators = "Lower Arm w/ Hand";
            this.rightarmactuators = "Lower Arm w/ Hand";

            this._jumping_crits = 0;
            this._jumping_mass = 0.0;
            this._nullsignaturedevice_crits = 0;
            this._nullsignaturedevice_mass = 0;
            this.maxbuiltinheatsinks = 0;
            this.builtinheatsinks = 0;
            this.bonusheatsinks = 0;
            this.poweramplifier = false;
            this._poweramplifier_mass = 0.0;
            this.techbase = 0;
            this.ruleslevel = 2;
            this._source = "My Custom Mech";
            this.radicalheatsinksystem = false;
            this.enviro_sealing = false;
            this._radicalheatsinksystem_crits = 0;
            this._radicalheatsinksystem_mass = 0.0;
            this._enviro_sealing_crits = 0;
            this._enviro_sealing_mass = 0.0;
            this.tarcomp = false;
            this._tarcomp_crits = 0;
            this._tarcomp_mass = 0.0;

            this.lrmfcstype = "None";
            this.srmfcstype = "None";
            this.mrmfcstype = "None";
            this.mmlfcstype = "None";

            this.supercharger = false;
            this.partialwing = false;
            this._supercharger_crits = 0;
            this._supercharger_mass = 0.0;
            this._partialwing_crits = 0;
            this._partialwing_mass = 0.0;
            this.LPS = false;
            this._LPS_crits = 0;
            this._LPS_mass = 0.0;
            this.blueshield = false;
            this._blueshield_crits = 0;
            this._blueshield_mass = 0.0;

            this.rightarmphysical = "None";
            this.leftarmphysical = "None";
            this.rightarmphysical_wpnid = 0;
            this.leftarmphysical_wpnid = 0;
            this.rightarmphysical2 = "None";
            this.leftarmphysical2 = "None";
            this.rightarmphysical2_wpnid = 0;
            this.leftarmphysical2_wpnid = 0;

            this._la_phys_damage = "";
            this._ra_phys_damage = "";
            this._ra_phys_crits = 0;
            this._ra_phys_mass = 0;
            this._la_phys_crits = 0;
            this._la_phys_mass = 0;

            this._la_phys2_damage = "";
            this._ra_phys2_damage = "";
            this._ra_phys2_crits = 0;
            this._ra_phys2_mass = 0;
            this._la_phys2_crits = 0;
            this._la_phys2_mass = 0;

            this._physical_crits = 0;
            this._physical_mass = 0.0;
            this.legaes = false;
            this._legaes_crits = 0;
            this._legaes_mass = 0.0;
            this.la_aes = false;
            this.ra_aes = false;
            this._la_aes_crits = 0;
            this._la_aes_mass = 0.0;
            this._ra_aes_crits = 0;
            this._ra_aes_mass = 0.0;
            this.num_jumping = 5;
            this.num_walking = 5;
            this.num_running = 8;
            this.omni = false;
            this.LAM = false;
            this._lam_equipment_crits = 0;
            this._lam_equipment_mass = 0.0;

            this.armored_components_mass = 0.0;
            this.quadvee_motive_system = "Tracks";

            this.quad = false;

            this.glider = false;

            this.walkingbonus = -1;
            this.runningbonus = -1;
            this.jumpingbonus = -1;

            this.haswalkbonus = false;
            this.hasrunbonus = false;
            this.hasjumpbonus = false;

            // Both lookups read _config and _mass as set above. A new default for either must be
            // assigned before these lines, or the stored config and weight parameters will
            // describe the old values.
            this.protoconfig = pc.getProtoConfig(this._config);
            this.protoweightparam = pc.getProtoWeightParam(this._mass);

            this.maingun = true;

            this.ba_suggested_rating = new Equipment_Rating("F","X", "X", "E");


            // Runs after techbase (0 here) and ruleslevel are set, so it sees the ProtoMech
            // values.
            this.GetTechbaseForComponents();

        }

        // 0 = Mech, 1 = Battle Armor, 2 = ProtoMech
        if (this._utype == 0) {
            // Reached when utype was neither 1 nor 2, because only those branches change _utype
            // from 0. The Mech calculations then run on fields this constructor never set.
            this.CalculateFactors();
            this.CalculateUsedTons();
        }
        // Branches test the field, not the parameter, so each default block must set _utype to its
        // own kind. The calculations read the fields assigned above, so they must run last.
        if (this._utype == 1) {

            this.BACalculateFactors();
            this.BACalculateUsedTons();

        }
        if (this._utype == 2) {
            this.ProtoCalculateFactors();
            this.ProtoCalculateUsedTons();
        }

    }

}

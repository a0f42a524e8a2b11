package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MechDetail extends UnitDetail implements Serializable{
	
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

	//for armored cowl
	String _armored_cowl;
	int _armored_cowl_crits;
	double _armored_cowl_mass;
	
	//for MASC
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
	
	//BA Attacks
	String ba_attacks;
	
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
	 * Every field gets a default for one complete 60-ton design before any calculation runs,
	 * because the calls at the end read these fields.
	 */
	public MechDetail(int unitnumber){
		super("M",unitnumber);
		_tech = "Inner Sphere / 3025";
		_rules = "Level 2, Custom design";
		_manufacturer = "";
		_location = "";
		_communicationsystem = "";
		_targetingsystem = "";

		_mass = 60;
		_config = "Biped BattleMech";
		_internaltype = "Standard";
		_internalcrits = 0;
		_internalmass = 6.0;
		_internalpoints = 99;
		_internallocation = "N/A";
		_chassistype = "";
		_enginerating = 300;
		_enginename = "Vlar Fusion";
		_enginetype = "Fusion";
		_enginespec = "N/A";
		_enginespeccrits = -1;
		_enginespecmass = 0;
		_enginecrits = 6;
		_enginemass = 19.0;
		_coolantpod = -1;
		_coolantpodlocation = "";
		_coolantpodcrits = 0;
		_coolantpodmass = 0;
		// Speeds follow from engine rating over mass: 300 / 60 = 5 walking, and 5 x 1.5 = 7.5
		// rounds up to 8 running.
		_walking = "5";
		_running = "8";
		_jumping = "0";
		_jumpjetmanufacturer = "";
		_heatsink_type = "Single";
		hstype = "Single";
		_heatsink_capacity = 12;
		_heatsink_mass = 0;
		_heatsink_crits = 0;
		_heatsink_location = "";
		_gyrotype = "Gyro:";
		_gyromass = 3.0;
		_gyrocrits = 4;
		_cockpits = "Cockpit, Life Supt., Sensors:";
		_cockpitcrits = 5;
		_cockpitmass = 3.0;
		_triplestrength_crits = 0;
		_triplestrength_mass = 0;
		_triplestrength_location = "";
		_armless_crits = 0;
		_armless_mass = 0;
		_actuators = "L: Sh+UA+LA+H  R: Sh+UA+LA+H";
		_legactuators = "N/A";
		_legactuator_crits = 0;
		_actuator_crits = 0;
		_armor_tonnage = 13.0;
		_armor_type = "Standard";
		_armor_manufacturer = "";
		_armor_crits = 0;
		_armor_points = 201;
		_armor_location = "N/A";
		
		_armored_cowl = "N/A";
		_armored_cowl_crits = 0;
		_armored_cowl_mass = 0;

		_masc_crits = 0;
		_masc_tonnage = 0;
		
		// The eleven armor locations sum to 201 (9+28+18+18+20+20+12+10+10+28+28), the value of
		// _armor_points; change them together.
		_ahead = 9;
		_act = 28;
		_alt = 18;
		_art = 18;
		_ala = 20;
		_ara = 20;
		_actb = 12;
		_altb = 10;
		_artb = 10;
		_alleg = 28;
		_arl = 28;
		_ihead = 3;
		_ict = 14;
		_ilt = 10;
		_irt = 10;
		_ila = 10;
		_ira = 10;
		_ill = 14;
		_irl = 14;

		_icl = 0;
		_acl = 0;

		// Seed values for the default design; the cost and BV fields are set before the
		// calculations at the end of the constructor run.
		_cost = 4992000;
		_bv = 1021;
		_weaponvalue = "";
		_damagefactor = "";
		_battleforce2 = "";
		_bv1_hm = 1021;
		_bv2_hm = 1215;
		_bv2 = 1215;
		_bv1_mf = 1021;
		_bv2_mf = 1215;
		_bv1_w_c3 = 0;
		
		_utype = 0;
		mass_in_kg = 0;
		ba_equipment_rating = "";
		ba_attacks = "";
		
		// Starts empty, so the list is never null after construction.
		mech_weapons = new ArrayList<MechWeapon>();
		
		fractionalaccounting=false;
		superheavy = false;
		tripod = false;
		nullsignaturedevice = false;
		myomertype = "Standard";
		cockpittype = "Cockpit";
		jumpjettype = "";
		leftarmactuators = "Lower Arm w/ Hand";
		rightarmactuators = "Lower Arm w/ Hand";
		_jumping_crits = 0;
		_jumping_mass = 0;
		_nullsignaturedevice_crits = 0;
		_nullsignaturedevice_mass = 0;
		// 12 is engine rating 300 divided by 25; it matches _heatsink_capacity.
		// CalculateBuiltinheatsinks runs after these values are set.
		maxbuiltinheatsinks = 12;
		builtinheatsinks = 12;
		bonusheatsinks = 10;
		poweramplifier = false;
		_poweramplifier_mass = 0;
		techbase = 0;
		// Matches the "Level 2" text in _rules.
		ruleslevel = 2;
		_source = "My Custom Mech";
		radicalheatsinksystem = false;
		enviro_sealing = false;
		_radicalheatsinksystem_crits = 0;
		_radicalheatsinksystem_mass = 0;	
		_enviro_sealing_crits = 0;
		_enviro_sealing_mass = 0;	
		
		tarcomp = false;
		_tarcomp_crits = 0;
		_tarcomp_mass = 0;	
		lrmfcstype = "None";
		srmfcstype = "None";
		mrmfcstype = "None";
		mmlfcstype = "None";
		supercharger = false;
		partialwing = false;
		_supercharger_crits = 0;
		_supercharger_mass = 0;
		_partialwing_crits = 0;
		_partialwing_mass = 0;
		LPS = false;
		_LPS_crits = 0;
		_LPS_mass = 0;
		blueshield = false;
		_blueshield_crits = 0;
		_blueshield_mass = 0;

		rightarmphysical = "None";
		leftarmphysical = "None";
		rightarmphysical_wpnid = 0;
		leftarmphysical_wpnid = 0;

		rightarmphysical2 = "None";
		leftarmphysical2 = "None";
		rightarmphysical2_wpnid = 0;
		leftarmphysical2_wpnid = 0;	
		_la_phys_damage = "";
		_ra_phys_damage = "";
		
		_ra_phys_crits = 0;
		_ra_phys_mass = 0;
		_la_phys_crits = 0;
		_la_phys_mass = 0;

		_la_phys2_damage = "";
		_ra_phys2_damage = "";
		
		_ra_phys2_crits = 0;
		_ra_phys2_mass = 0;
		_la_phys2_crits = 0;
		_la_phys2_mass = 0;
		_physical_crits = 0;
		_physical_mass = 0;

		legaes = false;

		_legaes_crits = 0;
		_legaes_mass = 0;
		la_aes = false;
		ra_aes = false;
		_la_aes_crits = 0;
		_la_aes_mass = 0;
		_ra_aes_crits = 0;
		_ra_aes_mass = 0;
		
		num_jumping = 0;
		// Numeric copies of _walking, _running and _jumping; keep both forms in step when changing
		// defaults.
		num_walking = 5;
		num_running = 8;
		
		omni = false;
		LAM = false;
		_lam_equipment_crits = 0;
		_lam_equipment_mass = 0;
		armored_components_mass = 0;
		
		quadvee_motive_system = "Tracks";
		
		walkingbonus = -1;
		runningbonus = -1;
		jumpingbonus = -1;

		haswalkbonus = false;
		hasrunbonus = false;
		hasjumpbonus = false;
		
		maingun = true;

		//we need to initialise the techbase here
		GetTechbaseForComponents();

		CalculateBuiltinheatsinks();
		
		// recalculate factors and used tonnage for the unit type
		if (_utype == 0) {
			CalculateFactors();
			CalculateUsedTons();
		}
		
		if (_utype == 1) {
			// The helper is created only when absent, so an existing BACommon is reused.
			if(bac == null) bac = new BACommon();
			BACalculateFactors();
			BACalculateUsedTons();
		}

		if (_utype == 2) {
			// The helper is created only when absent, so an existing ProtoCommon is reused.
			if(pc == null) pc = new ProtoCommon();
			ProtoCalculateFactors();
			ProtoCalculateUsedTons();
		}
	}

}

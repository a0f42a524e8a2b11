package hu.cylevik.mfportable;

import java.io.Serializable;

/**
 * Plain data holder for a mech's design values. Most fields are package-private and have only
 * getters, so code in hu.cylevik.mfportable fills them directly. No serialVersionUID is declared,
 * so Java derives one from the class shape. Adding, removing or retyping a field makes instances
 * serialized earlier fail to deserialize.
 */
public class MechDetail extends UnitDetail implements Serializable {
	/**
	 * Each of these flags has matching _crits and _mass fields further down, but nothing here
	 * links them. The getters return the stored numbers whether or not the flag is set, and an
	 * unassigned number reads as 0.
	 */
	boolean tarcomp, supercharger, partialwing, LPS, blueshield;
	/**
	 * Damage and battle-force values are held as text, not numbers. An unassigned one reads as
	 * null, so callers must check for null before parsing or showing it.
	 */
	String _battleforce2, _la_phys_damage, _ra_phys_damage,
			_ra_phys2_damage, _la_phys2_damage, _damagefactor;
	/**
	 * These second walk and jump bonus flags are separate from haswalkbonus and hasjumpbonus
	 * declared below. No code in this class keeps the two sets consistent.
	 */
	boolean haswalkbonus2, hasjumpbonus2;
	boolean legaes, la_aes, ra_aes;
	boolean omni, LAM, voidsignaturedevice;
	/**
	 * Tonnages are doubles so fractional masses can be held. Sums of them can carry floating-point
	 * error, so compare totals against a tolerance rather than with ==.
	 */
	double _legaes_mass, _la_aes_mass, _ra_aes_mass, _ra_phys_mass,
			_la_phys_mass, _la_phys2_mass, _ra_phys2_mass, _blueshield_mass,
			_supercharger_mass, _partialwing_mass, _tarcomp_mass,
			_poweramplifier_mass, _lam_equipment_mass, _voidsignaturedevice_mass,
			armored_components_mass;
	/**
	 * Slot counts are ints, and 0 means both "none" and "never assigned".
	 */
	int _partialwing_crits, _tarcomp_crits, _supercharger_crits,
			_lam_equipment_crits, _ra_phys_crits, _la_phys_crits, _ra_phys2_crits,
			_la_phys2_crits, _physical_crits, _legaes_crits, _ra_aes_crits,
			_la_aes_crits, _voidsignaturedevice_crits, _blueshield_crits;
	/**
	 * These mount fields are public, unlike most fields here, so any code can read and write them
	 * without going through their setters.
	 */
	public int ba_ct_modularmount1_capacity, ba_ct_modularmount2_capacity;
	public boolean ba_hasmagneticclamps;
	public BACommon.BAModularMount ba_ct_modularmount1, ba_ct_modularmount2;
	double _physical_mass;
	int _nullsignaturedevice_crits;
	double _nullsignaturedevice_mass, _enviro_sealing_mass, _case_eq_mass,
			_turret_mass, _jumping_mass, _triplestrength_mass;
	boolean nullsignaturedevice, poweramplifier, radicalheatsinksystem, enviro_sealing,
			umu;
	int _radicalheatsinksystem_crits, _enviro_sealing_crits;
	double _radicalheatsinksystem_mass;
	boolean case_lt, case_rt, case_ct, turret_head, turret_lt,
			turret_rt, turret_quad;
	int _triplestrength_crits;
	String _triplestrength_location;
	/**
	 * armor_points_remaining is set independently of armor_points_available. This class does not
	 * keep remaining at or below available.
	 */
	int armor_points_available, armor_points_remaining, armcritsize;
	String _manufacturer;
	String _location;
	String _communicationsystem;
	String _targetingsystem;
	/**
	 * Tonnage is a whole number here, so a fractional total cannot be stored in this field.
	 */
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
	/**
	 * Movement values are stored as display text, while the limits _walking_max and _jumping_max
	 * are ints. A caller comparing them has to parse the text first.
	 */
	String _walking;
	String _running;
	String _jumping;
	String _jumpjetmanufacturer;
	String _heatsink_type;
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
	String _legactuators;
	int _legactuator_crits;
	int _masc_crits;
	double _masc_tonnage;
	/**
	 * Per-location internal structure values; each reads as 0 until assigned.
	 */
	int _ihead, _ict, _ilt, _irt, _ila, _ira, _ill, _irl, _icl;
	double _cost;
	/**
	 * Battle values are ints, so any fractional result has to be converted before it is stored
	 * here.
	 */
	int _bv, _bv1_hm, _bv2_hm, _bv2, _bv1_mf, _bv2_mf, _bv1_w_c3;
	int _walking_max, _jumping_max, _maxenginerating, _maxarmor, _utype;
	double _maxarmor_tons;
	String _weaponvalue;
	String ba_attacks;
	/**
	 * fractionalaccounting is only a stored flag; no mass field in this class is adjusted by it.
	 */
	boolean fractionalaccounting, quad, talon, modulararmor, shield,
			shieldj, tripod, superheavy, haswalkbonus, hasrunbonus, hasjumpbonus;
	public boolean maingun;
	boolean ecm;
	public boolean glider, ba_swarm_attack, ba_ap, ba_mechanized, ba_left_mea,
			ba_right_mea, ba_leg_attack, DMP, DWP;
	int _jumping_crits;
	int _case_eq_crits;
	int _turret_crits;

		/**
		 * Stores the armored-components tonnage as given, with no range check.
		 */
		public void setArmored_components_mass(double armored_components_mass) {
			this.armored_components_mass = armored_components_mass;
		}

		public boolean isFractionalaccounting() {
			return fractionalaccounting;
		}

		public boolean isSuperheavy() {
			return superheavy;
		}

		public boolean isTripod() {
			return tripod;
		}

		public boolean isNullsignaturedevice() {
			return nullsignaturedevice;
		}

		public double get_cost() {
			return _cost;
		}

		public int get_jumping_crits() {
			return _jumping_crits;
		}

		public int get_nullsignaturedevice_crits() {
			return _nullsignaturedevice_crits;
		}

		public double get_nullsignaturedevice_mass() {
			return _nullsignaturedevice_mass;
		}

		public boolean isPoweramplifier() {
			return poweramplifier;
		}

		public double get_poweramplifier_mass() {
			return _poweramplifier_mass;
		}

		public boolean isRadicalheatsinksystem() {
			return radicalheatsinksystem;
		}

		public boolean isEnviro_sealing() {
			return enviro_sealing;
		}

		public int get_radicalheatsinksystem_crits() {
			return _radicalheatsinksystem_crits;
		}

		public double get_radicalheatsinksystem_mass() {
			return _radicalheatsinksystem_mass;
		}

		public int get_enviro_sealing_crits() {
			return _enviro_sealing_crits;
		}

		public double get_enviro_sealing_mass() {
			return _enviro_sealing_mass;
		}

		public boolean isTarcomp() {
			return tarcomp;
		}

		public int get_tarcomp_crits() {
			return _tarcomp_crits;
		}

		public double get_tarcomp_mass() {
			return _tarcomp_mass;
		}

		public boolean isSupercharger() {
			return supercharger;
		}

		public boolean isPartialwing() {
			return partialwing;
		}

		public int get_partialwing_crits() {
			return _partialwing_crits;
		}

		public double get_partialwing_mass() {
			return _partialwing_mass;
		}

		public boolean isDMP() {
			return DMP;
		}

		public boolean isDWP() {
			return DWP;
		}

		public int get_supercharger_crits() {
			return _supercharger_crits;
		}

		public double get_supercharger_mass() {
			return _supercharger_mass;
		}

		public boolean isLPS() {
			return LPS;
		}

		public boolean isBlueshield() {
			return blueshield;
		}

		public int get_blueshield_crits() {
			return _blueshield_crits;
		}

		public double get_blueshield_mass() {
			return _blueshield_mass;
		}

		public String get_la_phys_damage() {
			return _la_phys_damage;
		}

		public String get_ra_phys_damage() {
			return _ra_phys_damage;
		}

		public String get_ra_phys2_damage() {
			return _ra_phys2_damage;
		}

		public String get_la_phys2_damage() {
			return _la_phys2_damage;
		}

		public int get_ra_phys_crits() {
			return _ra_phys_crits;
		}

		public double get_ra_phys_mass() {
			return _ra_phys_mass;
		}

		public int get_la_phys_crits() {
			return _la_phys_crits;
		}

		public double get_la_phys_mass() {
			return _la_phys_mass;
		}

		public int get_ra_phys2_crits() {
			return _ra_phys2_crits;
		}

		public double get_ra_phys2_mass() {
			return _ra_phys2_mass;
		}

		public int get_la_phys2_crits() {
			return _la_phys2_crits;
		}

		public double get_la_phys2_mass() {
			return _la_phys2_mass;
		}

		public int get_physical_crits() {
			return _physical_crits;
		}

		public double get_physical_mass() {
			return _physical_mass;
		}

		public boolean isLegaes() {
			return legaes;
		}

		public int get_legaes_crits() {
			return _legaes_crits;
		}

		public double get_legaes_mass() {
			return _legaes_mass;
		}

		public boolean isLa_aes() {
			return la_aes;
		}

		public boolean isLAM() {
			return LAM;
		}

		public int get_lam_equipment_crits() {
			return _lam_equipment_crits;
		}

		public double get_lam_equipment_mass() {
			return _lam_equipment_mass;
		}

		public boolean isRa_aes() {
			return ra_aes;
		}

		public int get_ra_aes_crits() {
			return _ra_aes_crits;
		}

		public double get_ra_aes_mass() {
			return _ra_aes_mass;
		}

		public int get_la_aes_crits() {
			return _la_aes_crits;
		}

		public double get_la_aes_mass() {
			return _la_aes_mass;
		}

		public boolean isOmni() {
			return omni;
		}

		public boolean isHaswalkbonus2() {
			return haswalkbonus2;
		}

		public boolean isHasjumpbonus2() {
			return hasjumpbonus2;
		}

		public boolean isQuad() {
			return quad;
		}

		public boolean isHaswalkbonus() {
			return haswalkbonus;
		}

		public boolean isHasrunbonus() {
			return hasrunbonus;
		}

		public boolean isHasjumpbonus() {
			return hasjumpbonus;
		}

		public boolean isTalon() {
			return talon;
		}

		public boolean isTurret_head() {
			return turret_head;
		}

		public boolean isTurret_lt() {
			return turret_lt;
		}

		public boolean isTurret_rt() {
			return turret_rt;
		}

		public boolean isTurret_quad() {
			return turret_quad;
		}

		public boolean isUmu() {
			return umu;
		}

		public int get_triplestrength_crits() {
			return _triplestrength_crits;
		}

		public double get_triplestrength_mass() {
			return _triplestrength_mass;
		}

		public String get_triplestrength_location() {
			return _triplestrength_location;
		}

		public boolean isVoidsignaturedevice() {
			return voidsignaturedevice;
		}

		public int get_voidsignaturedevice_crits() {
			return _voidsignaturedevice_crits;
		}

		public double get_voidsignaturedevice_mass() {
			return _voidsignaturedevice_mass;
		}

		public boolean isCase_lt() {
			return case_lt;
		}

		public boolean isCase_rt() {
			return case_rt;
		}

		public boolean isCase_ct() {
			return case_ct;
		}

		public int get_case_eq_crits() {
			return _case_eq_crits;
		}

		public double get_case_eq_mass() {
			return _case_eq_mass;
		}

		public int get_turret_crits() {
			return _turret_crits;
		}

		public double get_turret_mass() {
			return _turret_mass;
		}

		public int get_jumping_max() {
			return _jumping_max;
		}

		public double get_jumping_mass() {
			return _jumping_mass;
		}

		public int get_maxenginerating() {
			return _maxenginerating;
		}

		public int get_maxarmor() {
			return _maxarmor;
		}

		public double get_maxarmor_tons() {
			return _maxarmor_tons;
		}

		public int get_utype() {
			return _utype;
		}

		public boolean isMaingun() {
			return maingun;
		}

		public boolean isEcm() {
			return ecm;
		}

		public boolean isModulararmor() {
			return modulararmor;
		}

		public boolean isShield() {
			return shield;
		}

		public boolean isShieldj() {
			return shieldj;
		}

	/**
	 * The getters below read fields that are public and may also be written directly, so the value
	 * returned need not have come through a setter.
	 */
	public boolean isGlider() {
		return glider;
	}

	public boolean isBa_ap() {
		return ba_ap;
	}

	public boolean isBa_hasmagneticclamps() {
		return ba_hasmagneticclamps;
	}

	public boolean isBa_left_mea() {
		return ba_left_mea;
	}

	public boolean isBa_leg_attack() {
		return ba_leg_attack;
	}

	public boolean isBa_mechanized() {
		return ba_mechanized;
	}

	public boolean isBa_right_mea() {
		return ba_right_mea;
	}

	public boolean isBa_swarm_attack() {
		return ba_swarm_attack;
	}

	public String get_manufacturer() {
		return _manufacturer;
	}

	public String get_location() {
		return _location;
	}

	public String get_communicationsystem() {
		return _communicationsystem;
	}

	public String get_targetingsystem() {
		return _targetingsystem;
	}

	public int get_mass() {
		return _mass;
	}

	public String get_config() {
		return _config;
	}

	public String get_internaltype() {
		return _internaltype;
	}

	public int get_internalcrits() {
		return _internalcrits;
	}

	public double get_internalmass() {
		return _internalmass;
	}

	public int get_internalpoints() {
		return _internalpoints;
	}

	public String get_internallocation() {
		return _internallocation;
	}

	public String get_chassistype() {
		return _chassistype;
	}

	public int get_enginerating() {
		return _enginerating;
	}

	public String get_enginename() {
		return _enginename;
	}

	public String get_enginetype() {
		return _enginetype;
	}

	public String get_enginespec() {
		return _enginespec;
	}

	public int get_enginespeccrits() {
		return _enginespeccrits;
	}

	public double get_enginespecmass() {
		return _enginespecmass;
	}

	public int get_enginecrits() {
		return _enginecrits;
	}

	public double get_enginemass() {
		return _enginemass;
	}

	public int get_coolantpod() {
		return _coolantpod;
	}

	public String get_coolantpodlocation() {
		return _coolantpodlocation;
	}

	public int get_coolantpodcrits() {
		return _coolantpodcrits;
	}

	public double get_coolantpodmass() {
		return _coolantpodmass;
	}

	public String get_walking() {
		return _walking;
	}

	public int get_walking_max() {
		return _walking_max;
	}

	public String get_running() {
		return _running;
	}

	public String get_jumping() {
		return _jumping;
	}

	public String get_jumpjetmanufacturer() {
		return _jumpjetmanufacturer;
	}

	public String get_heatsink_type() {
		return _heatsink_type;
	}

	public int get_heatsink_capacity() {
		return _heatsink_capacity;
	}

	public double get_heatsink_mass() {
		return _heatsink_mass;
	}

	public int get_heatsink_crits() {
		return _heatsink_crits;
	}

	public String get_heatsink_location() {
		return _heatsink_location;
	}

	public String get_gyrotype() {
		return _gyrotype;
	}

	public double get_gyromass() {
		return _gyromass;
	}

	public int get_gyrocrits() {
		return _gyrocrits;
	}

	public String get_cockpits() {
		return _cockpits;
	}

	public int get_cockpitcrits() {
		return _cockpitcrits;
	}

	public double get_cockpitmass() {
		return _cockpitmass;
	}

	public String get_legactuators() {
		return _legactuators;
	}

	public int get_legactuator_crits() {
		return _legactuator_crits;
	}

	public int get_masc_crits() {
		return _masc_crits;
	}

	public double get_masc_tonnage() {
		return _masc_tonnage;
	}

	public int get_ihead() {
		return _ihead;
	}

	public int get_ict() {
		return _ict;
	}

	public int get_ilt() {
		return _ilt;
	}

	public int get_irt() {
		return _irt;
	}

	public int get_ila() {
		return _ila;
	}

	public int get_ira() {
		return _ira;
	}

	public int get_ill() {
		return _ill;
	}

	public int get_irl() {
		return _irl;
	}

	public int get_icl() {
		return _icl;
	}

	public int get_bv() {
		return _bv;
	}

	public String get_weaponvalue() {
		return _weaponvalue;
	}

	public String get_damagefactor() {
		return _damagefactor;
	}

	public String get_battleforce2() {
		return _battleforce2;
	}

	public int get_bv1_hm() {
		return _bv1_hm;
	}

	public int get_bv2_hm() {
		return _bv2_hm;
	}

	public int get_bv2() {
		return _bv2;
	}

	public int get_bv1_mf() {
		return _bv1_mf;
	}

	public int get_bv2_mf() {
		return _bv2_mf;
	}

	public int get_bv1_w_c3() {
		return _bv1_w_c3;
	}

	/**
	 * The setters from here on store values exactly as given. Negative or out-of-range numbers are
	 * accepted without any check.
	 */
	public void setArmcritsize(int armcritsize) {
		this.armcritsize = armcritsize;
	}

	public void setArmor_points_available(int armor_points_available) {
		this.armor_points_available = armor_points_available;
	}

	public void setArmor_points_remaining(int armor_points_remaining) {
		this.armor_points_remaining = armor_points_remaining;
	}

	public void setBa_ap(boolean ba_ap) {
		this.ba_ap = ba_ap;
	}

	public void setBa_attacks(String ba_attacks) {
		this.ba_attacks = ba_attacks;
	}

	/**
	 * The mount object is kept by reference, so later changes made through another reference to it
	 * are seen here as well.
	 */
	public void setBa_ct_modularmount1(BACommon.BAModularMount ba_ct_modularmount1) {
		this.ba_ct_modularmount1 = ba_ct_modularmount1;
	}

	public void setBa_ct_modularmount1_capacity(int ba_ct_modularmount1_capacity) {
		this.ba_ct_modularmount1_capacity = ba_ct_modularmount1_capacity;
	}

	public void setBa_ct_modularmount2(BACommon.BAModularMount ba_ct_modularmount2) {
		this.ba_ct_modularmount2 = ba_ct_modularmount2;
	}

	public void setBa_ct_modularmount2_capacity(int ba_ct_modularmount2_capacity) {
		this.ba_ct_modularmount2_capacity = ba_ct_modularmount2_capacity;
	}

	/**
	 * This setter and several after it assign fields that are not declared in this class, so they
	 * write fields inherited from UnitDetail. Renaming or retyping those fields there breaks these
	 * methods.
	 */
	public void setBa_ct_modularmount_id1(int ba_ct_modularmount_id1) {
		this.ba_ct_modularmount_id1 = ba_ct_modularmount_id1;
	}

	public void setBa_ct_modularmount_id2(int ba_ct_modularmount_id2) {
		this.ba_ct_modularmount_id2 = ba_ct_modularmount_id2;
	}

	public void setBa_equipment_rating(String ba_equipment_rating) {
		this.ba_equipment_rating = ba_equipment_rating;
	}

	public void setBa_hasmagneticclamps(boolean ba_hasmagneticclamps) {
		this.ba_hasmagneticclamps = ba_hasmagneticclamps;
	}

	public void setBa_la_modularmount(BACommon.BAModularMount ba_la_modularmount) {
		this.ba_la_modularmount = ba_la_modularmount;
	}

	public void setBa_la_modularmount_id(int ba_la_modularmount_id) {
		this.ba_la_modularmount_id = ba_la_modularmount_id;
	}

	/**
	 * The component is kept by reference, not copied. The matching _id setter is separate, and
	 * nothing here keeps the object and its id in step.
	 */
	public void setBa_left_manipulator(BACommon.BAComponent ba_left_manipulator) {
		this.ba_left_manipulator = ba_left_manipulator;
	}

	public void setBa_left_manipulator_id(int ba_left_manipulator_id) {
		this.ba_left_manipulator_id = ba_left_manipulator_id;
	}

	public void setBa_left_mea(boolean ba_left_mea) {
		this.ba_left_mea = ba_left_mea;
	}

	public void setBa_leg_attack(boolean ba_leg_attack) {
		this.ba_leg_attack = ba_leg_attack;
	}

	public void setBa_manipulator_crits(int ba_manipulator_crits) {
		this.ba_manipulator_crits = ba_manipulator_crits;
	}

	public void setBa_manipulator_mass(double ba_manipulator_mass) {
		this.ba_manipulator_mass = ba_manipulator_mass;
	}

	public void setBa_maxcrits_ct(int ba_maxcrits_ct) {
		this.ba_maxcrits_ct = ba_maxcrits_ct;
	}

	public void setBa_maxcrits_la(int ba_maxcrits_la) {
		this.ba_maxcrits_la = ba_maxcrits_la;
	}

	public void setBa_maxcrits_ra(int ba_maxcrits_ra) {
		this.ba_maxcrits_ra = ba_maxcrits_ra;
	}

	public void setBa_mechanized(boolean ba_mechanized) {
		this.ba_mechanized = ba_mechanized;
	}

  /**
   * Sets the modular-mount slot count without touching ba_modularmountmass, which has its own
   * setter.
   */
  public void setBa_modularmountcrits(int ba_modularmountcrits) {
    this.ba_modularmountcrits = ba_modularmountcrits;
  }

	public void setBa_modularmountmass(double ba_modularmountmass) {
		this.ba_modularmountmass = ba_modularmountmass;
	}

	public void setBa_ra_modularmount(BACommon.BAModularMount ba_ra_modularmount) {
		this.ba_ra_modularmount = ba_ra_modularmount;
	}

	public void setBa_ra_modularmount_id(int ba_ra_modularmount_id) {
		this.ba_ra_modularmount_id = ba_ra_modularmount_id;
	}

	public void setBa_right_manipulator(BACommon.BAComponent ba_right_manipulator) {
		this.ba_right_manipulator = ba_right_manipulator;
	}

	public void setBa_right_manipulator_id(int ba_right_manipulator_id) {
		this.ba_right_manipulator_id = ba_right_manipulator_id;
	}

	public void setBa_right_mea(boolean ba_right_mea) {
		this.ba_right_mea = ba_right_mea;
	}

	public void setBa_structurecrits_ct(int ba_structurecrits_ct) {
		this.ba_structurecrits_ct = ba_structurecrits_ct;
	}

	public void setBa_structurecrits_la(int ba_structurecrits_la) {
		this.ba_structurecrits_la = ba_structurecrits_la;
	}

	public void setBa_structurecrits_ra(int ba_structurecrits_ra) {
		this.ba_structurecrits_ra = ba_structurecrits_ra;
	}
}

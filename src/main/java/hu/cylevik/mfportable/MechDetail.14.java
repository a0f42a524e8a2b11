package hu.cylevik.mfportable;

import java.io.Serializable;

/**
 * MechDetail holds values that are set one by one through the setters below. It computes nothing
 * itself. Its fields are package-private, and code in this package reads them directly.
 */
public class MechDetail extends UnitDetail implements Serializable {

	/**
	 * DistroEq is one equipment entry placed in a location. It is an inner (non-static) class, so
	 * each instance keeps a reference to its enclosing MechDetail, and serializing an entry also
	 * writes that MechDetail. The constructors assign the same set of fields and should be kept in
	 * step when a field is added.
	 */
	public class DistroEq implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * This constructor is for an entry without ammunition that sits in one location: ammo is
		 * 0, ammoslot and armored are false, loc2 is -1 and both slot counts are 0. locstr must
		 * not be null, because it is searched for the turret and rear markers.
		 */
		public DistroEq(String label, int mechtech_wpn_id, int crit,
				int mech_weapons_i, int loc, String locstr, boolean fixed) {
			this.label = label;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crit = crit;
			this.mech_weapons_i = mech_weapons_i;
			this.loc = loc;
			this.locstr = locstr;
			this.ammo = 0;
			// The markers are matched case-sensitively anywhere in locstr. For example, "LT (T)"
			// sets turret and "CT (R)" sets rear, and a string containing both markers sets both
			// flags.
			if (locstr.contains("(T"))
				turret = true;
			else
				turret = false;
			if (locstr.contains("(R"))
				rear = true;
			else
				rear = false;
			// No constructor sets halfton to true. It has to be assigned after construction when
			// needed.
			halfton = false;
			this.fixed = fixed;
			armored = false;
			loc2 = -1;
			slots_in_loc = 0;
			slots_in_loc2 = 0;
			ammoslot = false;
		}

		/**
		 * This constructor is for an entry whose slots may be split across two locations, as
		 * described by spec. A null or empty spec skips the parsing entirely.
		 */
		public DistroEq(String label, int mechtech_wpn_id, int crit,
				int mech_weapons_i, int loc, String locstr, boolean fixed,
				String spec) {
			this.label = label;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crit = crit;
			this.mech_weapons_i = mech_weapons_i;
			this.loc = loc;
			this.locstr = locstr;
			this.ammo = 0;
			if (locstr.contains("(T"))
				turret = true;
			else
				turret = false;
			if (locstr.contains("(R"))
				rear = true;
			else
				rear = false;
			halfton = false;
			this.fixed = fixed;
			armored = false;
			ammoslot = false;

			// spec lists "<slots> <location>" pairs separated by commas
			if (spec != null && spec.length() > 0) {
				// Pairs are separated by commas, and whitespace around each pair is trimmed. For
				// example, "3 LT, 2 CT" yields "3 LT" and "2 CT".
				String[] arr1 = spec.split(",");

				for (String s : arr1) {
					// The count and the location must be separated by exactly one space. "3  LT"
					// splits into "3", "" and "LT", so the location looked up would be the empty
					// string. Tokens after the location are ignored.
					String[] arr2 = s.trim().split(" ");
					// A pair without a location, such as "3" alone, is skipped.
					if (arr2.length >= 2) {
						int loc_ = GetLoc(arr2[1]);
						int num = 0;

						try {
							// A count that is not an integer leaves num at 0 instead of aborting
							// the constructor, and the pair is still recorded.
							num = Integer.parseInt(arr2[0]);
						} catch (Exception ex) {
						}

						// The pair whose location equals loc sets the slot count for the primary
						// location; any other pair becomes the second location. If several pairs
						// name other locations, the last one wins, and a later pair for loc
						// overwrites an earlier one. Example: with GetLoc("LT") equal to loc, "3
						// LT, 2 CT" gives slots_in_loc 3, loc2 = GetLoc("CT") and slots_in_loc2 2.
						if (loc_ == loc) {
							slots_in_loc = num;
						} else {
							loc2 = loc_;
							slots_in_loc2 = num;
						}
					}
				}
			}
		}

		/**
		 * This constructor is for entries that carry an ammunition count. armored is false, loc2
		 * is -1 and both slot counts are 0.
		 */
		public DistroEq(String label, int mechtech_wpn_id, int crit,
				int mech_weapons_i, int loc, String locstr, int ammo,
				boolean fixed) {
			this.label = label;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crit = crit;
			this.mech_weapons_i = mech_weapons_i;
			this.loc = loc;
			this.locstr = locstr;
			this.ammo = ammo;
			if (locstr.contains("(T"))
				turret = true;
			else
				turret = false;
			if (locstr.contains("(R"))
				rear = true;
			else
				rear = false;
			halfton = false;
			armored = false;
			this.fixed = fixed;
			loc2 = -1;
			slots_in_loc = 0;
			slots_in_loc2 = 0;
			// ammoslot is true exactly when ammo is positive. A count of 0 or a negative count
			// marks the entry as having no ammo slot.
			ammoslot = ammo > 0;
		}

		/**
		 * This is the same as the ammo-count constructor, except that the caller supplies armored.
		 */
		public DistroEq(String label, int mechtech_wpn_id, int crit,
				int mech_weapons_i, int loc, String locstr, int ammo,
				boolean fixed, boolean armored) {
			this.label = label;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crit = crit;
			this.mech_weapons_i = mech_weapons_i;
			this.loc = loc;
			this.locstr = locstr;
			this.ammo = ammo;
			if (locstr.contains("(T"))
				turret = true;
			else
				turret = false;
			if (locstr.contains("(R"))
				rear = true;
			else
				rear = false;
			halfton = false;
			this.fixed = fixed;
			this.armored = armored;
			loc2 = -1;
			slots_in_loc = 0;
			slots_in_loc2 = 0;
			ammoslot = ammo > 0;
		}

		/**
		 * Identity, criticality, label and fixed are final. Location, ammo and the remaining flags
		 * stay mutable after construction.
		 */
		final int mechtech_wpn_id;
		final int mech_weapons_i;
		int loc;
		String locstr;
		final int crit;
		int ammo;
		final String label;
		final boolean fixed;
		boolean turret;
		boolean rear;
		boolean armored;
		boolean halfton;
		int loc2;
		int slots_in_loc;
		int slots_in_loc2;
		boolean ammoslot;
		/**
		 * ammospec stays null until setAmmospec is called. Callers of getAmmospec must handle
		 * null.
		 */
		MechCommon.AmmoSpec ammospec = null;

		/**
		 * Returns the label with any bracketed suffix removed. For example, "SRM 6 Ammo [15]"
		 * gives "SRM 6 Ammo". Everything from the first "[" onward is dropped, so a label starting
		 * with "[" yields an empty string. A label without "[" is returned as it is, untrimmed.
		 */
		public String ClearAmmoLabel() {
			int p = label.indexOf("[");
			if (p > -1)
				return label.substring(0, label.indexOf("[")).trim();

			return label;
		}

		public MechCommon.AmmoSpec getAmmospec() {
			return ammospec;
		}

		public void setAmmospec(MechCommon.AmmoSpec ammospec) {
			this.ammospec = ammospec;
		}
	}

	/**
	 * LocList is an immutable record of a count, a location name, a numeric location and a half
	 * flag. It is also an inner class, so each instance holds its MechDetail.
	 */
	public class LocList implements Serializable {
		private static final long serialVersionUID = 1L;

		public LocList(int cnt, String loc, int numloc, boolean half) {
			this.cnt = cnt;
			// Every asterisk is removed, not just a leading one; for example, "*RT*" becomes "RT".
			// loc must not be null.
			this.loc = loc.replace("*", "");
			this.numloc = numloc;
			this.half = half;
		}

		final int cnt;
		final String loc;
		final int numloc;
		final boolean half;
	}

	/**
	 * The setters below store values without checking or converting them. Fields that are never
	 * set keep Java defaults: 0, 0.0 or null.
	 */
	String _config;
	int _mass;
	double _cost;
	int _bv;
	int _bv1_w_c3;
	int _bv1_mf;
	int _bv1_hm;
	int _bv2_hm;
	int _bv2_mf;
	int _bv2;
	String _communicationsystem;
	String _targetingsystem;
	String _internaltype;
	int _internalcrits;
	double _internalmass;
	int _internalpoints;
	String _internallocation;
	String _chassistype;
	int _enginerating;
	int _maxenginerating;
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
	int _walking_max;
	int _art_max;
	int _act_max;
	int _ahead_max;
	int _ara_max;
	int _alt_max;
	int _ala_max;
	int _arl_max;
	int _acl_max;
	int _alleg_max;
	String _walking;
	String _running;
	String _jumping;
	int _jumping_max;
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
	String _location;
	String _armored_cowl;
	int _armored_cowl_crits;
	double _armored_cowl_mass;
	String _manufacturer;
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
	String _weaponvalue;
	String _damagefactor;
	int _maxarmor;
	double _maxarmor_tons;
	double _armor_multi;
	String _battleforce2;
	int _utype;
	int _jumping_crits;
	double _jumping_mass;
	int _nullsignaturedevice_crits;
	double _nullsignaturedevice_mass;
	double _poweramplifier_mass;
	int _radicalheatsinksystem_crits;
	double _radicalheatsinksystem_mass;
	int _enviro_sealing_crits;
	double _enviro_sealing_mass;
	int _tarcomp_crits;
	double _tarcomp_mass;
	int _supercharger_crits;
	double _supercharger_mass;
	int _partialwing_crits;
	double _partialwing_mass;
	int _LPS_crits;
	double _LPS_mass;
	int _blueshield_crits;
	double _blueshield_mass;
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
	int _legaes_crits;
	double _legaes_mass;
	int _la_aes_crits;
	double _la_aes_mass;
	int _ra_aes_crits;
	double _ra_aes_mass;
	int _lam_equipment_crits;
	double _lam_equipment_mass;
	int walkingbonus;
	int walkingbonus2;
	int weaponcrits;
	double weapontons;
	int _voidsignaturedevice_crits;
	double _voidsignaturedevice_mass;
	int _case_eq_crits;
	double _case_eq_mass;
	int _turret_crits;
	double _turret_mass;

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

	public void set_LPS_crits(int _LPS_crits) {
		this._LPS_crits = _LPS_crits;
	}

	public void set_LPS_mass(double _LPS_mass) {
		this._LPS_mass = _LPS_mass;
	}

	public void set_acl(int _acl) {
		this._acl = _acl;
	}

	public void set_acl_max(int _acl_max) {
		this._acl_max = _acl_max;
	}

	public void set_act(int _act) {
		this._act = _act;
	}

	public void set_act_max(int _act_max) {
		this._act_max = _act_max;
	}

	public void set_actb(int _actb) {
		this._actb = _actb;
	}

	public void set_actuator_crits(int _actuator_crits) {
		this._actuator_crits = _actuator_crits;
	}

	public void set_actuators(String _actuators) {
		this._actuators = _actuators;
	}

	public void set_ahead(int _ahead) {
		this._ahead = _ahead;
	}

	public void set_ahead_max(int _ahead_max) {
		this._ahead_max = _ahead_max;
	}

	public void set_ala(int _ala) {
		this._ala = _ala;
	}

	public void set_ala_max(int _ala_max) {
		this._ala_max = _ala_max;
	}

	public void set_alleg(int _alleg) {
		this._alleg = _alleg;
	}

	public void set_alleg_max(int _alleg_max) {
		this._alleg_max = _alleg_max;
	}

	public void set_alt(int _alt) {
		this._alt = _alt;
	}

	public void set_alt_max(int _alt_max) {
		this._alt_max = _alt_max;
	}

	public void set_altb(int _altb) {
		this._altb = _altb;
	}

	public void set_ara(int _ara) {
		this._ara = _ara;
	}

	public void set_ara_max(int _ara_max) {
		this._ara_max = _ara_max;
	}

	public void set_arl(int _arl) {
		this._arl = _arl;
	}

	public void set_arl_max(int _arl_max) {
		this._arl_max = _arl_max;
	}

	public void set_armless_crits(int _armless_crits) {
		this._armless_crits = _armless_crits;
	}

	public void set_armless_mass(double _armless_mass) {
		this._armless_mass = _armless_mass;
	}

	public void set_armor_crits(int _armor_crits) {
		this._armor_crits = _armor_crits;
	}

	public void set_armor_location(String _armor_location) {
		this._armor_location = _armor_location;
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

	public void set_armor_tonnage(double _armor_tonnage) {
		this._armor_tonnage = _armor_tonnage;
	}

	public void set_armor_type(String _armor_type) {
		this._armor_type = _armor_type;
	}

	public void set_armored_cowl(String _armored_cowl) {
		this._armored_cowl = _armored_cowl;
	}

	public void set_armored_cowl_crits(int _armored_cowl_crits) {
		this._armored_cowl_crits = _armored_cowl_crits;
	}

	public void set_armored_cowl_mass(double _armored_cowl_mass) {
		this._armored_cowl_mass = _armored_cowl_mass;
	}

	public void set_art(int _art) {
		this._art = _art;
	}

	public void set_art_max(int _art_max) {
		this._art_max = _art_max;
	}

	public void set_artb(int _artb) {
		this._artb = _artb;
	}

	public void set_battleforce2(String _battleforce2) {
		this._battleforce2 = _battleforce2;
	}

	public void set_blueshield_crits(int _blueshield_crits) {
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

	public void set_case_eq_crits(int _case_eq_crits) {
		this._case_eq_crits = _case_eq_crits;
	}

	public void set_case_eq_mass(double _case_eq_mass) {
		this._case_eq_mass = _case_eq_mass;
	}

	public void set_chassistype(String _chassistype) {
		this._chassistype = _chassistype;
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

	public void set_config(String _config) {
		this._config = _config;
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

	public void set_enginecrits(int _enginecrits) {
		this._enginecrits = _enginecrits;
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

	public void set_enginespeccrits(int _enginespeccrits) {
		this._enginespeccrits = _enginespeccrits;
	}

	public void set_enginespecmass(double _enginespecmass) {
		this._enginespecmass = _enginespecmass;
	}

	public void set_enginetype(String _enginetype) {
		this._enginetype = _enginetype;
	}

	public void set_enviro_sealing_crits(int _enviro_sealing_crits) {
		this._enviro_sealing_crits = _enviro_sealing_crits;
	}

	public void set_enviro_sealing_mass(double _enviro_sealing_mass) {
		this._enviro_sealing_mass = _enviro_sealing_mass;
	}

	public void set_gyrocrits(int _gyrocrits) {
		this._gyrocrits = _gyrocrits;
	}

	public void set_gyromass(double _gyromass) {
		this._gyromass = _gyromass;
	}

	public void set_gyrotype(String _gyrotype) {
		this._gyrotype = _gyrotype;
	}

	public void set_heatsink_capacity(int _heatsink_capacity) {
		this._heatsink_capacity = _heatsink_capacity;
	}

	public void set_heatsink_crits(int _heatsink_crits) {
		this._heatsink_crits = _heatsink_crits;
	}

	public void set_heatsink_location(String _heatsink_location) {
		this._heatsink_location = _heatsink_location;
	}

	public void set_heatsink_mass(double _heatsink_mass) {
		this._heatsink_mass = _heatsink_mass;
	}

	public void set_heatsink_type(String _heatsink_type) {
		this._heatsink_type = _heatsink_type;
	}

	public void set_icl(int _icl) {
		this._icl = _icl;
	}

	public void set_ict(int _ict) {
		this._ict = _ict;
	}

	public void set_ihead(int _ihead) {
		this._ihead = _ihead;
	}

	public void set_ila(int _ila) {
		this._ila = _ila;
	}

	public void set_ill(int _ill) {
		this._ill = _ill;
	}

	public void set_ilt(int _ilt) {
		this._ilt = _ilt;
	}

	public void set_internalcrits(int _internalcrits) {
		this._internalcrits = _internalcrits;
	}

	public void set_internallocation(String _internallocation) {
		this._internallocation = _internallocation;
	}

	public void set_internalmass(double _internalmass) {
		this._internalmass = _internalmass;
	}

	public void set_internalpoints(int _internalpoints) {
		this._internalpoints = _internalpoints;
	}

	public void set_internaltype(String _internaltype) {
		this._internaltype = _internaltype;
	}

	public void set_ira(int _ira) {
		this._ira = _ira;
	}

	public void set_irl(int _irl) {
		this._irl = _irl;
	}

	public void set_irt(int _irt) {
		this._irt = _irt;
	}

	public void set_jumping(String _jumping) {
		this._jumping = _jumping;
	}

	public void set_jumping_crits(int _jumping_crits) {
		this._jumping_crits = _jumping_crits;
	}

	public void set_jumping_mass(double _jumping_mass) {
		this._jumping_mass = _jumping_mass;
	}

	public void set_jumping_max(int _jumping_max) {
		this._jumping_max = _jumping_max;
	}

	public void set_jumpjetmanufacturer(String _jumpjetmanufacturer) {
		this._jumpjetmanufacturer = _jumpjetmanufacturer;
	}

	public void set_la_aes_crits(int _la_aes_crits) {
		this._la_aes_crits = _la_aes_crits;
	}

	public void set_la_aes_mass(double _la_aes_mass) {
		this._la_aes_mass = _la_aes_mass;
	}

	public void set_la_phys2_crits(int _la_phys2_crits) {
		this._la_phys2_crits = _la_phys2_crits;
	}

	public void set_la_phys2_damage(String _la_phys2_damage) {
		this._la_phys2_damage = _la_phys2_damage;
	}

	public void set_la_phys2_mass(double _la_phys2_mass) {
		this._la_phys2_mass = _la_phys2_mass;
	}

	public void set_la_phys_crits(int _la_phys_crits) {
		this._la_phys_crits = _la_phys_crits;
	}

	public void set_la_phys_damage(String _la_phys_damage) {
		this._la_phys_damage = _la_phys_damage;
	}

	public void set_la_phys_mass(double _la_phys_mass) {
		this._la_phys_mass = _la_phys_mass;
	}

	public void set_lam_equipment_crits(int _lam_equipment_crits) {
		this._lam_equipment_crits = _lam_equipment_crits;
	}

	public void set_lam_equipment_mass(double _lam_equipment_mass) {
		this._lam_equipment_mass = _lam_equipment_mass;
	}

	public void set_legactuator_crits(int _legactuator_crits) {
		this._legactuator_crits = _legactuator_crits;
	}

	public void set_legactuators(String _legactuators) {
		this._legactuators = _legactuators;
	}

	public void set_legaes_crits(int _legaes_crits) {
		this._legaes_crits = _legaes_crits;
	}

	public void set_legaes_mass(double _legaes_mass) {
		this._legaes_mass = _legaes_mass;
	}

	public void set_location(String _location) {
		this._location = _location;
	}

	public void set_manufacturer(String _manufacturer) {
		this._manufacturer = _manufacturer;
	}

	public void set_masc_crits(int _masc_crits) {
		this._masc_crits = _masc_crits;
	}

	public void set_masc_tonnage(double _masc_tonnage) {
		this._masc_tonnage = _masc_tonnage;
	}

	public void set_mass(int _mass) {
		this._mass = _mass;
	}

	public void set_maxarmor(int _maxarmor) {
		this._maxarmor = _maxarmor;
	}

	public void set_maxarmor_tons(double _maxarmor_tons) {
		this._maxarmor_tons = _maxarmor_tons;
	}

	public void set_maxenginerating(int _maxenginerating) {
		this._maxenginerating = _maxenginerating;
	}

	public void set_nullsignaturedevice_crits(int _nullsignaturedevice_crits) {
		this._nullsignaturedevice_crits = _nullsignaturedevice_crits;
	}

	public void set_nullsignaturedevice_mass(double _nullsignaturedevice_mass) {
		this._nullsignaturedevice_mass = _nullsignaturedevice_mass;
	}

	public void set_partialwing_crits(int _partialwing_crits) {
		this._partialwing_crits = _partialwing_crits;
	}

	public void set_partialwing_mass(double _partialwing_mass) {
		this._partialwing_mass = _partialwing_mass;
	}

	public void set_physical_crits(int _physical_crits) {
		this._physical_crits = _physical_crits;
	}

	public void set_physical_mass(double _physical_mass) {
		this._physical_mass = _physical_mass;
	}

	public void set_poweramplifier_mass(double _poweramplifier_mass) {
		this._poweramplifier_mass = _poweramplifier_mass;
	}

	public void set_ra_aes_crits(int _ra_aes_crits) {
		this._ra_aes_crits = _ra_aes_crits;
	}

	public void set_ra_aes_mass(double _ra_aes_mass) {
		this._ra_aes_mass = _ra_aes_mass;
	}

	public void set_ra_phys2_crits(int _ra_phys2_crits) {
		this._ra_phys2_crits = _ra_phys2_crits;
	}

	public void set_ra_phys2_damage(String _ra_phys2_damage) {
		this._ra_phys2_damage = _ra_phys2_damage;
	}

	public void set_ra_phys2_mass(double _ra_phys2_mass) {
		this._ra_phys2_mass = _ra_phys2_mass;
	}

	public void set_ra_phys_crits(int _ra_phys_crits) {
		this._ra_phys_crits = _ra_phys_crits;
	}

	public void set_ra_phys_damage(String _ra_phys_damage) {
		this._ra_phys_damage = _ra_phys_damage;
	}

	public void set_ra_phys_mass(double _ra_phys_mass) {
		this._ra_phys_mass = _ra_phys_mass;
	}

	public void set_radicalheatsinksystem_crits(int _radicalheatsinksystem_crits) {
		this._radicalheatsinksystem_crits = _radicalheatsinksystem_crits;
	}

	public void set_radicalheatsinksystem_mass(double _radicalheatsinksystem_mass) {
		this._radicalheatsinksystem_mass = _radicalheatsinksystem_mass;
	}

	public void set_running(String _running) {
		this._running = _running;
	}

	public void set_supercharger_crits(int _supercharger_crits) {
		this._supercharger_crits = _supercharger_crits;
	}

	public void set_supercharger_mass(double _supercharger_mass) {
		this._supercharger_mass = _supercharger_mass;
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

	public void set_triplestrength_crits(int _triplestrength_crits) {
		this._triplestrength_crits = _triplestrength_crits;
	}

	public void set_triplestrength_location(String _triplestrength_location) {
		this._triplestrength_location = _triplestrength_location;
	}

	public void set_triplestrength_mass(double _triplestrength_mass) {
		this._triplestrength_mass = _triplestrength_mass;
	}

	public void set_turret_crits(int _turret_crits) {
		this._turret_crits = _turret_crits;
	}

	public void set_turret_mass(double _turret_mass) {
		this._turret_mass = _turret_mass;
	}

	public void set_utype(int _utype) {
		this._utype = _utype;
	}

	public void set_voidsignaturedevice_crits(int _voidsignaturedevice_crits) {
		this._voidsignaturedevice_crits = _voidsignaturedevice_crits;
	}

	public void set_voidsignaturedevice_mass(double _voidsignaturedevice_mass) {
		this._voidsignaturedevice_mass = _voidsignaturedevice_mass;
	}

	public void set_walking(String _walking) {
		this._walking = _walking;
	}

	public void set_walking_max(int _walking_max) {
		this._walking_max = _walking_max;
	}

	public void set_weaponvalue(String _weaponvalue) {
		this._weaponvalue = _weaponvalue;
	}

	/**
	 * crit and fixed have no setters here and start as null. They must be assigned before any
	 * indexing.
	 */
	String[][] crit;
	boolean[][] fixed;
}

package hu.cylevik.mfportable;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Extends UnitDetail with unit type code "S", as both super calls pass, and is Serializable, so
 * the three nested types also implement Serializable.
 */
public class SupportDetail extends UnitDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * GetLoc returns positions in this array and GetLocStr indexes back into it, so reordering or
	 * inserting entries shifts every index GetLoc has handed out. Matching ignores case, and the
	 * twelve names are distinct even ignoring case, so at most one entry can match.
	 */
	public static final String[] locations = new String[] { "Front", "Left", "Right", "Body", "Turret", "Turret2", "Rear", "Lf_Spon", "Rt_Spon", "ChinTur", "Lf_Pint", "Rt_Pint" };

	/**
	 * Normalizes free-text locations before matching: strips "(B)", "(R)", ")" and "*", turns "-"
	 * into Body, rewrites spaced or lower-case sponson spellings and "Turret 2" to the array's
	 * forms, and shortens "Pintle" to "Pint". Example: "Lf Spon (R)" loses "(R)", becomes "Lf_Spon
	 * ", trims to "Lf_Spon" and returns 7. Each replacement applies anywhere in the string, so a
	 * hyphen inside a longer name also becomes "Body".
	 */
	public static int GetLoc(String _loc) {
		String loc = _loc.replace("(B)", "").replace("(R)", "").replace("-", "Body").replace("ChinTur", "LA").replace("Lf Spon", "Lf_Spon")
				.replace("Rt Spon", "Rt_Spon").replace("Lf_spon", "Lf_Spon").replace("Rt_spon", "Rt_Spon").replace("Turret 2", "Turret2").replace("Pintle", "Pint")
				.replace(")", "").replace("*", "").trim();
		// idx stays -1 when no entry matches; act counts positions because the for-each loop has
		// no index of its own.
		int idx = -1;
		int act = 0;

		for (String s : locations) {
			if (s.equalsIgnoreCase(loc)) {
				idx = act;
			}
			act++;
		}
		return idx;
	}

	/**
	 * Only indices 0 through 7, Front up to Lf_Spon, are passed to SupportCommon.TranslateLoc with
	 * useFull; -1 from a failed GetLoc and every higher index give "N/A".
	 */
	public static String GetLocStr(int i, boolean useFull) {

		if ((i > -1 && i < 8))
			return SupportCommon.TranslateLoc(locations[i], useFull);

		return "N/A";
	}

	/* properties for data management */

	String _manufacturer;
	String _location;
	String _communicationsystem;
	String _targetingsystem;
	/**
	 * Tonnage drives many derived values: the provisional smallsize (under 5), maxspace, armored
	 * motive mass, the door limit, crew accommodation lookups and the seating rule in
	 * CalculateCrewsSpecs, which applies only from 5 upward.
	 */
	double _mass;
	/**
	 * Matched by substring in SetFlags, where "Wing", "Airship" or "Satellite" mark an aerospace
	 * unit, and used with the mass as the first key of the configuration lookup in
	 * GetSupportParams.
	 */
	String _config;
	String _internaltype;
	int _internalcrits;
	double _internalmass;
	int _internalpoints;
	String _enginename;
	String _enginetype;
	String _enginespec;
	int _enginespeccrits;
	double _enginespecmass;
	int _enginecrits;
	double _enginemass;
	/**
	 * CalcCalculatedFields reads this as a comma-separated list of accommodation ids, one per
	 * valid crew entry in _crewspec and matched by position, and CalculateCrewsSpecs rewrites it
	 * in the same form from the crew list.
	 */
	String _shielding;
	int _shieldingcrits;
	double _shieldingmass;
	String _poweramplifier;
	int _poweramplifiercrits;
	double _poweramplifiermass;
	/**
	 * Parsed into num_walking by CalcCalculatedFields from the number before any "[", so "4 [5]"
	 * gives 4.0. _running is read the same way, and _jumping too, except that null or empty means
	 * 0.
	 */
	String _walking;
	String _running;
	String _jumping;
	String _jumpjetmanufacturer;
	/**
	 * The part before any "[" is copied to hstype; in Mixed tech an "(IS" or "(C)" tag here sets
	 * the heat sink tech base.
	 */
	String _heatsink_type;
	int _heatsink_capacity;
	double _heatsink_mass;
	int _heatsink_crits;
	String _cockpits;
	int _cockpitcrits;
	double _cockpitmass;
	String _crew;
	int _crewcrits;
	double _crewmass;
	double _armor_tonnage;
	String _armor_type;
	String _armor_manufacturer;
	int _armor_crits;
	int _armor_points;
	/**
	 * The _a fields are armor points per facing and getDistributedArmorPoints sums them; the _i
	 * fields are internal points that CalculateFactors adds into _internalpoints for ground units.
	 * The _iturret/_aturret pairs are in neither sum; turret armor comes from the turrets list
	 * instead.
	 */
	int _afront;
	int _ifront;
	int _ileft;
	int _aleft;
	int _iright;
	int _aright;
	int _irleft;
	int _arleft;
	int _irright;
	int _arright;
	int _irear;
	int _arear;
	int _irotor;
	int _arotor;
	int _iturret;
	int _aturret;
	int _iturret2;
	int _aturret2;
	double _cost;
	int _bv;
	int _bv2;
	int _bv1_mf;
	int _bv2_mf;
	int _bv1_hm;
	int _bv2_hm;
	int _bv1_w_c3;
	/**
	 * CalcCalculatedFields reads this as comma-separated ratings for internal structure, engine
	 * and armor in that order; FinalizeLoad overwrites it with "techrating/availability" from the
	 * cost result.
	 */
	String _weaponvalue;
	String _damagefactor;
	String _battleforce2;
	int _utype;
	String _chassistype;

	/**
	 * Parsed into equipment_rating on every CalcCalculatedFields run; when it contains "/" it also
	 * seeds suggested_rating if that is still null.
	 */
	String _equipment_rating;
	/**
	 * Comma-separated modification names; GetSupportParams trims each and keeps only names the
	 * lookup resolves.
	 */
	String _chassis_modifications;
	/**
	 * The text in parentheses becomes fuel_type; the new-design default " 1333 km (battery)"
	 * yields "battery".
	 */
	String _fuel;
	double _fuelmass;
	/**
	 * Comma-separated "count type" entries such as "1 enlisted/non-rated"; CalcCalculatedFields
	 * turns them into SupportCrew rows and CalculateCrewsSpecs writes them back as "count name".
	 */
	String _crewspec;

	/**
	 * Weapon totals come first because CalculateUsedTons sums the weapontons, weaponcrits and
	 * targeting masses they set; CalculateFactors then refreshes armor, turret limits, maxspace
	 * and movement. freecrits from this CalculateUsedTons call uses the maxspace left by the
	 * previous CalculateFactors run.
	 */
	public void setSupport_weapons(List<SupportWeapon> support_weapons) {
		this.support_weapons = support_weapons;
		CalculateWeaponSpecs();
		CalculateUsedTons();
		CalculateFactors();
	}

	List<SupportWeapon> support_weapons;

	/**
	 * The first call may move misplaced parts into the weapon list and rerun weapon totals, then
	 * turrets, cargo bays and other-equipment totals are rebuilt before tonnage is summed again;
	 * unlike the weapon setter this one does not call CalculateFactors.
	 */
	public void setSupport_equipments(List<SupportEquipment> support_equipments) {
		this.support_equipments = support_equipments;
		CalculateEquipmentSpecs();
		CalculateUsedTons();
	}

	List<SupportEquipment> support_equipments;

	/** calculated fields */

	String[] armor_locations;

	/**
	 * Identifiers from 99999 upward count as custom designs.
	 */
	public boolean isCustom() {
		return _id >= 99999;
	}

	/**
	 * First set to mass under 5 in ClearCalculatedFields, then replaced by GetSupportParams with
	 * whether the configuration's size class equals "Small"; it is passed to the rounding helpers
	 * and turns off fractional accounting.
	 */
	boolean smallsize;
	boolean droneos;
	boolean aerospace_unit;
	boolean trailer;
	boolean omni;
	boolean prop;
	double movement_factor;

	/**
	 * One crew line: head count, name, accommodation mass, an id used to look up accommodation
	 * when none is attached, a minimum as text, and the looked-up crew type and accommodation.
	 * When built from _crewspec, _crewmass is count times the accommodation's tons and _crewmin is
	 * the count as text; bay personnel get zero mass and a minimum of "0".
	 */
	public static class SupportCrew implements Serializable {
		private static final long serialVersionUID = 1L;

		public SupportCrew(int _crewcnt, String _crewname, double _crewmass, int _mechtech_wpn_id, String _crewmin,
				SupportCommon.SupportCrewType supportCrewType, SupportCommon.SupportCrewAccomodation supportCrewAccomodation) {
			this._crewcnt = _crewcnt;
			this._crewname = _crewname;
			this._crewmass = _crewmass;
			this._mechtech_wpn_id = _mechtech_wpn_id;
			this._crewmin = _crewmin;
			this.supportCrewType = supportCrewType;
			this.supportCrewAccomodation = supportCrewAccomodation;
		}

		int _crewcnt;
		String _crewname;
		double _crewmass;
		int _mechtech_wpn_id;
		String _crewmin;
		/**
		 * CalculateCrewsSpecs sorts crews by this type's weight, so it must be non-null by then;
		 * missing ones are filled from the crew name, falling back to "Crew", when sc is set.
		 */
		SupportCommon.SupportCrewType supportCrewType;
		SupportCommon.SupportCrewAccomodation supportCrewAccomodation;

	}

	public static String[] getLocations() {
		return locations;
	}

	/**
	 * Turret record; clone is shallow, which copies every field here because each is a primitive
	 * or String. Since the class implements Cloneable, super.clone does not throw and the null
	 * branch is not reached.
	 */
	public static class SupportTurret implements Serializable, Cloneable {
		private static final long serialVersionUID = 1L;

		@Override
		protected Object clone() throws CloneNotSupportedException {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}

		}

		public SupportTurret(int id, double turretmass, String name, String loc_code, int armor, int mechtech_wpn_id, boolean locked, double turretmass_excess,
				String hex) {
			this.id = id;
			this.turretmass = turretmass;
			this.name = name;
			this.loc_code = loc_code;
			this.armor = armor;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.locked = locked;
			this.turretmass_excess = turretmass_excess;
			this.hex = hex;
		}

		/**
		 * When the weapon or equipment pass creates a turret, id is the list size at that moment,
		 * i.e. its position at creation.
		 */
		public int id;
		public double turretmass;
		public String name;
		/**
		 * Key that ties a turret to weapon locations and to the turretwpnmass map;
		 * getSupportTurret and both passes compare it with equals, so case and spacing must match
		 * exactly.
		 */
		public String loc_code;
		/**
		 * Armor points added by getDistributedArmorPoints; for turrets defined by equipment, the
		 * equipment count field carries this value.
		 */
		public int armor;
		public int mechtech_wpn_id;
		public boolean locked;
		/**
		 * Rounded ten percent of the weapon mass in this turret minus the turret's own mass, as
		 * set by CalculateEquipmentSpecs; 0 when the turret holds no weapons.
		 */
		public double turretmass_excess;
		/**
		 * Copied from the equipment doors field for equipment-defined turrets; empty for zero-mass
		 * turrets the weapon pass creates.
		 */
		public String hex;
	}

	/**
	 * One transport or cargo bay built from an equipment row: door text is parsed into
	 * per-location counts, capacity is derived from the name or mass, and the looked-up component
	 * supplies cost, crits and the required number of doors.
	 */
	public static class SupportCargoBay implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Derives capacity through SetCapacity and copies the component's cost, so
		 * supportcomponent must be non-null here; the rating text e goes to Equipment_Rating.
		 */
		public SupportCargoBay(int _id, int _support_id, String _cargo, double _cargomass, int _cargocrits, int _mechtech_wpn_id, String _cargodoors, String e,
				SupportCommon.SupportComponent supportcomponent) {
			super();
			this._id = _id;
			this._support_id = _support_id;
			this._cargo = _cargo;
			this._cargocrits = _cargocrits;
			this._cargomass = _cargomass;
			this._mechtech_wpn_id = _mechtech_wpn_id;
			this._cargodoors = _cargodoors;
			this.equipment_rating = new Equipment_Rating(e);
			this.supportcomponent = supportcomponent;
			this.eq_cost = supportcomponent.cost;
			SetDoors();
			SetCapacity();
			this.marked = false;
		}

		/**
		 * Takes the capacity as given instead of deriving it and does not copy the component cost,
		 * so eq_cost stays 0.
		 */
		public SupportCargoBay(int _id, int _support_id, String _cargo, double _cargomass, int _cargocrits, int _mechtech_wpn_id, double _cargocapacity,
				String _cargodoors, String e, SupportCommon.SupportComponent supportcomponent) {
			super();
			this._id = _id;
			this._support_id = _support_id;
			this._cargo = _cargo;
			this._cargomass = _cargomass;
			this._cargocrits = _cargocrits;
			this._mechtech_wpn_id = _mechtech_wpn_id;
			this._cargocapacity = _cargocapacity;
			this._cargodoors = _cargodoors;
			this.equipment_rating = new Equipment_Rating(e);
			this.supportcomponent = supportcomponent;
			SetDoors();
			this.marked = false;
		}

		/**
		 * Splits door text like "2 Front/1 Rear" on "/" into counts [2, 1] and locations ["Front",
		 * "Rear"] and sums fulldoors to 3. A part with no space is skipped; when its first
		 * character is not a digit the count defaults to 1 and the untrimmed part is kept as the
		 * location.
		 */
		public void SetDoors() {
			cargodoors = new ArrayList<>();
			cargodoor_location = new ArrayList<>();
			fulldoors = 0;
			if (_cargodoors != null && _cargodoors.length() > 0) {
				String adoor[] = _cargodoors.replace("/", "XBX").split("XBX");
				for (String s : adoor) {
					if (s.trim().contains(" ")) {
						int dc = 1;
						int t = 0;
						try {
							t = Integer.parseInt(s.trim().substring(0, 1));
							dc = t;
							s = s.trim().substring(1).trim();
						} catch (Exception ignored) {
						}

						cargodoors.add(dc);
						cargodoor_location.add(s);
						fulldoors += dc;
					}
				}
			}
		}

		/**
		 * For ids in CARGO_BAYS_TYPES the capacity is the number in the name's parentheses, so
		 * "Cargo (12.5t)" gives 12.5 after dropping ")" and "t"; no parentheses or a parse failure
		 * falls back to the bay mass. Other ids divide the mass by the component's unit mass, e.g.
		 * 6 / 3 gives 2, except id 320, which uses floor(mass - 3.5) + 1, so mass 5 gives 2; a
		 * component mass of 0 or less gives 0.
		 */
		public void SetCapacity() {
			if (Arrays.asList(SupportCommon.CARGO_BAYS_TYPES).contains(_mechtech_wpn_id)) {
				if (_cargo != null && _cargo.contains("(")) {
					try {
						_cargocapacity = Double.parseDouble(_cargo.substring(_cargo.indexOf("(") + 1).replace(")", "").replace("t", "").trim());
					} catch (Exception e) {
						_cargocapacity = _cargomass;
					}
				} else
					_cargocapacity = _cargomass;
			} else {
				if (supportcomponent.mass > 0.0) {
					if (_mechtech_wpn_id == 320) {
						_cargocapacity = Math.floor(_cargomass - 3.5) + 1;
					} else
						_cargocapacity = _cargomass / supportcomponent.mass;
				} else
					_cargocapacity = 0.0;
			}
			// Bays whose capacity follows from mass drop the parenthesized suffix from their name
			// here; SetFields strips it the same way before rebuilding the text.
			if (Arrays.asList(SupportCommon.MASS_DETERMINED_CAPACITY_BAYS).contains(_mechtech_wpn_id)) {
				if (_cargo.contains("(")) {
					_cargo = _cargo.substring(0, _cargo.indexOf("(")).trim();
				}
			}
		}

		/**
		 * Rebuilds the display strings from the parsed fields, the reverse of SetDoors and
		 * SetCapacity: cargo types get a positive capacity appended in parentheses, id 320 gets a
		 * theater count with "s" above 1 (capacity 2 reads "(2 theaters)"), and doors are joined
		 * back as "2 Front/1 Rear" while fulldoors is recounted.
		 */
		public void SetFields() {
			String s = _cargo;
			if (Arrays.asList(SupportCommon.MASS_DETERMINED_CAPACITY_BAYS).contains(_mechtech_wpn_id)) {
				if (s.contains("(")) {
					s = s.substring(0, s.indexOf("(")).trim();
				}
			}
			if (Arrays.asList(SupportCommon.CARGO_BAYS_TYPES).contains(_mechtech_wpn_id)) {
				if (_cargocapacity > 0.0)
					s += " (" + MFCommon.dc.format(_cargocapacity) + ")";
			}
			this._cargo = s;
			this.fulldoors = 0;
			String doors = "";
			if (_mechtech_wpn_id == 320) {
				this._cargo += " (" + MFCommon.dc.format(_cargocapacity) + " theater" + (_cargocapacity > 1.0 ? "s" : "") + ")";
			}
			// The leading "/" from the first join step is cut off afterwards; with no doors the
			// string stays empty.
			if (cargodoors.size() > 0) {
				for (int i = 0; i < cargodoors.size(); i++) {
					doors += "/" + Integer.toString(cargodoors.get(i)) + " " + cargodoor_location.get(i);
					this.fulldoors += cargodoors.get(i);
				}
				if (doors.length() > 0)
					doors = doors.substring(1);
			}
			this._cargodoors = doors;
		}

		int _cargobay;
		int _id;
		int _support_id;
		String _cargo;
		double _cargomass;
		int _cargocrits;
		int _mechtech_wpn_id;
		double _cargocapacity;
		String _cargodoors;
		List<Integer> cargodoors;
		List<String> cargodoor_location;
		/**
		 * Sum of all door counts; CalculateCargoBaySpecs adds it into the unit's door total and
		 * compares it with the component's required doors.
		 */
		int fulldoors;
		String introduction;
		/**
		 * Set by CalculateCargoBaySpecs when the component asks for more doors than fulldoors
		 * provides; both constructors start it false.
		 */
		boolean marked;
		SupportCommon.SupportComponent supportcomponent;

		double eq_cost;
		Equipment_Rating equipment_rating;
	}

	/**
	 * Resets the equipment-derived flags, counts and masses and creates new turret and cargo bay
	 * lists, so CalcCalculatedFields starts from a blank state that later passes refill.
	 */
	public void ClearCalculatedFields() {
		otherequipment_crits = 0;
		otherequipment_mass = 0.0;
		sponsonturret = false;
		pintle_mount = false;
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
		_blueshield_mass = 0.0;
		blueshield = false;
		ergwpnmass = 0.0;
		poweramp_ergwpnheat = 0;
		poweramp_ergwpnmass = 0.0;
		turretwpnmass = new HashMap<>();
		armored_motive_system = false;
		armored_motive_system_crits = 0;
		armored_components_mass = 0.0;
		jumpjettype = "";
		_jumping_crits = 0;
		_jumping_mass = 0.0;
		supercharger = false;
		umu = false;
		radicalheatsinksystem = false;
		_radicalheatsinksystem_crits = 0;
		_radicalheatsinksystem_mass = 0.0;

		enviro_sealing = false;
		_enviro_sealing_crits = 0;
		_enviro_sealing_mass = 0.0;
		tarcomp = false;
		_tarcomp_crits = 0;
		_tarcomp_mass = 0.0;
		lrmfcstype = "None";
		srmfcstype = "None";
		mrmfcstype = "None";
		mmlfcstype = "None";
		fuel_type = "";
		poweramplifier = false;
		turrets = new ArrayList<>();
		supports_cargobays = new ArrayList<>();
		// Only a first guess; GetSupportParams replaces it from the configuration's size class.
		smallsize = _mass < 5;
		droneos = false;
	}

	/**
	 * Order matters: GetSupportParams must run before SetFlags because SetFlags walks the
	 * chassismods list it rebuilds, and techbase must be set before GetTechbaseForComponents. sc
	 * must be non-null; both constructors create it before calling.
	 */
	public void CalcCalculatedFields() {
		ClearCalculatedFields();

		if (_heatsink_type.indexOf("[") != -1) {
			hstype = _heatsink_type.substring(0, _heatsink_type.indexOf("[")).trim();
		} else
			hstype = _heatsink_type;
		GetSupportParams();
		SetFlags();
		// Example: " 1333 km (battery)" gives the text after "(" with ")" removed and trimmed,
		// "battery"; with no "(" fuel_type stays "" from the reset.
		if (_fuel.indexOf("(") > -1) {
			fuel_type = _fuel.substring(_fuel.indexOf("(") + 1).replace(")", "").trim();
		}

		cockpittype = this._cockpits;
		techbase = 0;
		// Defaults to 0; "Clan" gives 1, and "Mixed" is tested last so it wins with 2 when both
		// words appear.
		if (_tech.contains("Clan")) {
			techbase = 1;
		}

		if (_tech.contains("Mixed")) {
			techbase = 2;
		}

		// Later tests overwrite earlier ones, so the highest level named wins: "Level 3, Advanced
		// design" gives 3, and text naming no level stays 1.
		ruleslevel = 1;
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

		// Either spec text turns supercharger on; only the reset at the top clears it.
		if (this._enginespec.contains("Engine Supercharger") || this._enginespec.contains("Jet Booster"))
			this.supercharger = true;
		// "4 [5]" parses the part before "[" to 4.0; anything non-numeric there throws
		// NumberFormatException out of this method.
		if (_walking.indexOf("[") > -1)
			num_walking = Double.parseDouble(_walking.substring(0, _walking.indexOf("[")).trim());
		else
			num_walking = Double.parseDouble(_walking);
		if (_running.indexOf("[") > -1)
			num_running = Double.parseDouble(_running.substring(0, _running.indexOf("[")).trim());
		else
			num_running = Double.parseDouble(_running);
		// A null or empty jump string means 0 jump movement.
		if (_jumping != null && _jumping.length() > 0)
			if (_jumping.indexOf("[") > -1)
				num_jumping = Double.parseDouble(_jumping.substring(0, _jumping.indexOf("[")).trim());
			else
				num_jumping = Double.parseDouble(_jumping);
		else
			num_jumping = 0;
		// Runs after the masses are stored and smallsize is settled by GetSupportParams, since
		// small units never use fractional accounting.
		fractionalaccounting = DetermineFractionalAccounting();
		// Any value except "N/A", ignoring case, counts as a power amplifier, which
		// CalculateWeaponSpecs then sizes.
		if (!_poweramplifier.equalsIgnoreCase("N/A"))
			poweramplifier = true;
		// Turret and pintle mount masses are recomputed in CalculateWeaponSpecs only when
		// forcecalcs is true; each run resets it, so setForcecalcs(true) must come after this to
		// get them.
		forcecalcs = false;

		// Needs techbase from above; for Mixed it reads the tech tags of structure, engine, heat
		// sinks and armor.
		GetTechbaseForComponents();

		equipment_rating = new Equipment_Rating(_equipment_rating);
		if (this._equipment_rating.contains("/")) {
			if (suggested_rating == null)
				suggested_rating = new Equipment_Rating(_equipment_rating);
		}
		// Takes the number after "/" in _tech: "Inner Sphere / 3025" gives 3025. With no "/",
		// indexOf is -1 so the whole string is parsed, which fails and falls back to 3145, as does
		// any other parse error.
		tech_era = 0;
		try {
			tech_era = Integer.parseInt(_tech.substring(_tech.indexOf("/") + 1).trim());
		} catch (Exception e) {
			tech_era = 3145;
		}
		// Keeps an earlier non-zero available_from and seeds it from the era only when unset.
		if (this.available_from == 0)
			this.available_from = tech_era;

		// All three start at the rating's tech_level and are overwritten by the first three comma
		// parts of _weaponvalue: "D,E,C" gives internal D, engine E, armor C. A value with no
		// comma fills only the internal rating.
		rating_internal = equipment_rating.tech_level;
		rating_engine = equipment_rating.tech_level;
		rating_armor = equipment_rating.tech_level;
		if (_weaponvalue.length() > 0) {

			String as[] = _weaponvalue.split(",");
			if (as.length > 0)
				rating_internal = as[0];
			if (as.length > 1)
				rating_engine = as[1];
			if (as.length > 2)
				rating_armor = as[2];
		}

		support_crews = new ArrayList<>();
		supports_cargobays = new ArrayList<>();

		// Accommodation ids from _shielding, matched to crew entries by position q; an empty
		// _shielding leaves none, so every crew uses its type's own id.
		String[] screws = new String[0];

		if (_shielding.length() > 0)
			screws = _shielding.split(",");
		// Example "2 Officers,1 Bay Personnel": "Bay Personnel" is first joined into one token so
		// the split on spaces keeps it whole, and "_" is turned back into a space later; other
		// multi-word names keep only their first word. An entry without a space is skipped and
		// does not advance q, and a count that does not parse defaults to 1.
		if (_crewspec != null) {
			String[] crews = _crewspec.split(",");
			int q = 0;
			for (String crew : crews) {
				crew = crew.replace("Bay Personnel", "Bay_Personnel");
				String[] acrews = crew.trim().split(" ");
				if (acrews.length > 1) {
					int c = 1;
					try {
						c = Integer.parseInt(acrews[0]);
					} catch (Exception ignored) {
					}
					// "enlisted/non-rated" is renamed "crew" before the type lookup.
					acrews[1] = acrews[1].replace("enlisted/non-rated", "crew").replace("_", " ");

					SupportCommon.SupportCrewType ct = this.sc.getSupportCrewType(acrews[1], -1);

					int sr = ct.mechtech_wpn_id;
					// A numeric id at this position in _shielding overrides the type's id for the
					// accommodation lookup; a non-numeric one falls back to the type's id.
					if (screws.length > q) {

						try {
							int ii = Integer.parseInt(screws[q]);
							sr = ii;
						} catch (Exception e) {
							sr = ct.mechtech_wpn_id;
						}
					}
					// Bay personnel live in a zero-mass "Transport Bay" accommodation; everyone
					// else gets the accommodation looked up by id and mass, and the row mass is
					// count times its tons, so 3 crew at 0.5 t each carry 1.5 t.
					if (ct.crewname.contains("Bay Personnel")) {
						SupportCommon.SupportCrewAccomodation ca = new SupportCommon.SupportCrewAccomodation("Transport Bay", 0.0, -1, "", 0.0);
						this.support_crews.add(new SupportCrew(c, "Bay Personnel", 0.0, -1, "0", ct, ca));
					} else {
						SupportCommon.SupportCrewAccomodation ca = this.sc.getSupportAccomodation(sr, _mass);
						this.support_crews.add(
								new SupportCrew(c, ct.crewname, (c * ca.tons), ct.mechtech_wpn_id, Integer.toString(c), ct, ca));

					}
					q++;
				}
			}

		}

	}

	/**
	 * Looks up the configuration by _config and mass first, then by _chassistype, then by _config
	 * with " (Medium)" appended; the new-design defaults "Wheeled" and "Wheeled (Medium)" go
	 * through this chain. Engine and armor lookups fall back to "N/A" and "Commercial (bar 10)"
	 * when the name is not found.
	 */
	public void GetSupportParams() {
		this.supportconfig = sc.getSupportConfig(this._config, _mass);
		if (this.supportconfig == null) {
			this.supportconfig = sc.getSupportConfig(this._chassistype);
			if (this.supportconfig == null)
				this.supportconfig = sc.getSupportConfig(this._config + " (Medium)");
		}
		// Overrides the mass-based smallsize from the reset with the configuration's size class.
		smallsize = supportconfig.sizeclass.equals("Small");
		this.chassismods = new ArrayList<>();

		// Each comma-separated name is trimmed and looked up; names the lookup does not resolve
		// are dropped without notice.
		for (String y : this._chassis_modifications.split(",")) {
			y = y.trim();
			SupportCommon.ChassisMods cm1 = this.sc.getChassisMod(y);
			if (cm1 != null)
				this.chassismods.add(cm1);
		}

		this.supportengine = this.sc.getSupportEngine(this._enginetype);
		if (this.supportengine == null)
			this.supportengine = this.sc.getSupportEngine("N/A");
		this.supportarmortype = this.sc.getArmorType(this._armor_type);
		if (this.supportarmortype == null) {
			this.supportarmortype = this.sc.getArmorType("Commercial (bar 10)");
		}
	}

	/**
	 * Derives aerospace from the configuration text and trailer, omni and prop from exact chassis
	 * mod names; it resets all four first, so it can rerun after chassismods change, as
	 * CalculateFactors does.
	 */
	public void SetFlags() {
		if (_config.contains("Wing") || _config.contains("Airship") || _config.contains("Satellite"))
			aerospace_unit = true;
		else
			aerospace_unit = false;
		trailer = false;
		omni = false;
		prop = false;
		for (SupportCommon.ChassisMods cmod : this.chassismods) {
			if (cmod.name.equals("Trailer"))
				trailer = true;
			if (cmod.name.equals("Omni"))
				omni = true;
			if (cmod.name.equals("Prop"))
				prop = true;
		}
	}

	/**
	 * Category totals that CalculateUsedTons recomputes from the underlying fields on every call.
	 */
	double movementtons;
	int movementcrits;
	int structurecrits;
	double structuretons;
	int heatcrits;
	double heattons;
	double crewandcontroltons;
	int crewandcontrolcrits;
	double armortons;
	double turretmass;
	double turret1mass_excess;
	double turret2mass_excess;
	double sponsonturret_mass;
	int sponsonturret_crits;
	double sponsonturretmass_excess;
	double pintle_mount_mass;
	double pintlemount_excess;
	double sponsonwpnmass;
	double pintlewpnmass;
	int otherequipment_crits;
	double otherequipment_mass;
	double weapontons;
	int weaponcrits;
	double freetons;
	int freecrits;
	int usedspace;
	double usedtons;
	int usedcrits;
	int targetingcrits;
	double targetingtons;
	int maxspace;
	int freespace;
	String undisterr = "";

	public void CalculateUsedSpace() {
	}

	int maxdoors;

	/**
	 * Adds 7 to MFCommon.safeceil of the mass divided by 50000.
	 */
	public int getMaxdoors() {
		return (int) MFCommon.safeceil(_mass / 50000.0) + 7;
	}

	/**
	 * Sorts the bay list in place by id, then walks it once to total crits, tons, doors, bay
	 * personnel and the helipad, flight deck and external counts. Crits per bay are the
	 * component's crits times the rounded-up capacity (1 crit with capacity 2.5 gives 3), a
	 * component with 0 crits costs 1, and negative-crit kinds count once per distinct id through
	 * the others list. mineq_crew is not reset here; it adds to what the weapon and equipment
	 * passes left.
	 */
	public void CalculateCargoBaySpecs() {
		cargobay_crew = 0;
		cargobaytons = 0.0;
		cargobaycrits = 0;
		helipad_count = 0;
		flight_deck_count = 0;
		this.maxexternals = 0;
		List<Integer> others = new ArrayList<>();

		this.doors = 0;
		if (supports_cargobays != null) {
			Collections.sort(supports_cargobays, new Comparator<SupportCargoBay>() {
				@Override
				public int compare(SupportCargoBay o1, SupportCargoBay o2) {
					return o1._mechtech_wpn_id - o2._mechtech_wpn_id;
				}
			});
		}
		int cc = 0;
		for (SupportCargoBay ca : supports_cargobays) {
			if (ca.supportcomponent.crits > 0) {
				cc += ca.supportcomponent.crits * (int) Math.ceil(ca._cargocapacity);
			} else if (ca.supportcomponent.crits == 0)
				cc += 1;
			else {
				if (!others.contains(ca._mechtech_wpn_id))
					others.add(ca._mechtech_wpn_id);
			}
			// For Mixed tech a bay's "(IS)" or "(C)" tag picks its tech base for the component
			// lookup; otherwise the structure's tech base is used.
			int tb = this.techbase_internal;
			if (techbase == 2) {
				if (ca._cargo.contains("(IS)"))
					tb = 0;
				if (ca._cargo.contains("(C)"))
					tb = 1;
			}
			if (sc != null)
				if (ca.supportcomponent == null)
					ca.supportcomponent = sc.getCargoBayComponent(ca._mechtech_wpn_id, tb, ca._cargomass, ca._cargocapacity);
			// cargobay_crew is an int, so each compound addition of the double product is
			// truncated toward zero before it is stored.
			this.cargobay_crew += ca._cargocapacity
					* SupportCommon.getTransportBayPersonnel(ca._mechtech_wpn_id, this.techbase_internal, ca._cargo);

			if (ca._mechtech_wpn_id == 527 || ca._mechtech_wpn_id == 528) {
				int t = (int) Math.ceil(ca._cargomass / 50000.0);
			}
			// These bay kinds add to the minimum specialist crew in fixed multiples of capacity: 5
			// each for ids 320, 321, 444 and 507, 20 for 443 and 3 for 304. Helipads (444) and
			// flight decks (443) also feed CalculateTurretLimits through their counts.
			if (ca._mechtech_wpn_id == 320 || ca._mechtech_wpn_id == 321) {
				this.mineq_crew += ca._cargocapacity * 5;
			}
			if (ca._mechtech_wpn_id == 444) {
				this.mineq_crew += ca._cargocapacity * 5;
				helipad_count += ca._cargocapacity;
			}
			if (ca._mechtech_wpn_id == 443) {
				this.mineq_crew += ca._cargocapacity * 20;
				flight_deck_count += ca._cargocapacity;

			}
			if (ca._mechtech_wpn_id == 507) {
				this.mineq_crew += ca._cargocapacity * 5;

			}
			if (ca._mechtech_wpn_id == 304) {
				this.mineq_crew += ca._cargocapacity * 3;

			}
			cargobaytons += ca._cargomass;
			// A bay is marked when its component requires more doors than the bay lists.
			if (ca.supportcomponent != null) {
				if (ca.supportcomponent.doors > ca.fulldoors)
					ca.marked = true;
				else
					ca.marked = false;
			}
			this.doors += ca.fulldoors;
			// Each unit of capacity in id 303 bays adds one to maxexternals, truncated to whole
			// units.
			if (ca._mechtech_wpn_id == 303) {
				this.maxexternals += (int) ca._cargocapacity;
			}

		}
		cargobaycrits = others.size() + cc;
		// Keeps the Bay Personnel crew row in sync: an existing row gets the new count and zero
		// mass and the method returns early after setting maxdoors; otherwise a new row is added.
		// With no bay crew the first Bay Personnel row is removed.
		if (cargobay_crew > 0) {
			if (support_crews != null) {
				for (SupportCrew sc : support_crews) {
					if (sc._crewname.contains("Bay Personnel")) {
						sc._crewcnt = cargobay_crew;
						sc._crewmass = 0;
						this.maxdoors = getMaxdoors();
						return;
					}
				}
			}
			SupportCommon.SupportCrewAccomodation ca = new SupportCommon.SupportCrewAccomodation("Transport Bay", 0.0,
					-1, "", 0.0);
			SupportCommon.SupportCrewType ct = new SupportCommon.SupportCrewType("Bay Personnel", -1, false, false, 0);
			support_crews.add(new SupportCrew(cargobay_crew, "Bay Personnel", 0.0, -1, "0", ct, ca));
		} else {
			if (support_crews != null)
				for (int i = 0; i < support_crews.size(); i++) {
					if (support_crews.get(i)._crewname.contains("Bay Personnel")) {
						support_crews.remove(i);
						break;
					}
				}
		}
		this.maxdoors = getMaxdoors();
	}

	/**
	 * Both counts are reset to 0; nothing here adds built-in heat sinks.
	 */
	public void CalculateBuiltinheatsinks() {
		this.maxbuiltinheatsinks = 0;
		this.builtinheatsinks = 0;

	}

	/**
	 * The location match ignores case; each line reads "count name (mass t)", where mass is
	 * basemass times count, so two 0.5 t weapons show "(1.0t)".
	 */
	public List<String> getWeaponsInLoc(String l) {
		l = l.toUpperCase();
		List<String> res = new ArrayList<>();
		for (SupportWeapon acs : this.support_weapons) {
			if (acs._weaponloc.toUpperCase().equals(l))
				res.add(acs._weaponcnt + " " + acs._weaponname + " (" + (acs.basemass * acs._weaponcnt) + "t)");
		}
		return res;
	}

	/**
	 * Exact, case-sensitive match on loc_code; -1 when no turret has that code.
	 */
	public int getSupportTurret(String loc_code) {
		for (int i = 0; i < this.turrets.size(); i++) {
			if (loc_code.equals(turrets.get(i).loc_code))
				return i;
		}
		return -1;
	}

	/**
	 * Besides summing facing armor and each turret's armor, it recomputes the turretmass total
	 * from the turrets list, which CalculateUsedTons later adds into armortons.
	 */
	public int getDistributedArmorPoints() {
		int sum = this._afront + this._aleft + this._aright + this._arear + this._arotor + this._arleft + this._arright;
		this.turretmass = 0.0;
		for (SupportTurret tur : this.turrets) {
			sum += tur.armor;
			this.turretmass += tur.turretmass;
		}
		return sum;
	}

	/**
	 * Expects supportconfig and the turrets list from CalcCalculatedFields. armor_points_remaining
	 * is available minus distributed armor, floored at 0.
	 */
	public void CalculateFactors() {
		SetFlags();

		CalculateBuiltinheatsinks();
		bonusheatsinks = 0;
		if (this._enginespeccrits < 0)
			_enginespeccrits = 0;

		// The armor limits give the maximum armor, the facing names and whether turrets are
		// allowed; CalculateTurretLimits clears the turrets list when they are not.
		SupportCommon.SupportArmorLimits sal = SupportCommon.getSupportArmorMaxPoints(this.supportconfig, this._mass);
		this._maxarmor = sal.maxarmorpoints;
		CalculateTurretLimits(sal);
		this.armor_locations = sal.facings;
		this.armor_points_remaining = this.armor_points_available - getDistributedArmorPoints();
		if (this.armor_points_remaining < 0)
			this.armor_points_remaining = 0;
		// Space grows by one per 10 t up to 300 t and by one per 100 t beyond: 50 t gives 10, 300
		// t gives 35, 1000 t gives 45.
		if (this._mass <= 300) {
			maxspace = ((int) Math.floor(this._mass / 10)) + 5;
		} else {
			maxspace = ((int) Math.floor(this._mass / 100.0)) + 35;
		}
		// Units without an engine, and satellites, get no cruising movement.
		if (this._enginetype.contains("N/A") || this._enginetype.contains("No Engine")
				|| this._enginetype.contains("No Engine") || supportconfig.name.contains("Satellite")) {
			this._walking_max = 0;
		} else {

			// Movement comes from the ratio of non-structure tonnage to engine weight: x =
			// sqrt(max(0, ratio - 4)), capped at 100. A ratio of 20 gives sqrt(16) = 4 MP; rail
			// units add 2 after the cap.
			double wtd = this._mass - this._internalmass;

			double wth = (this.supportengine.getWeightMultiplier(rating_engine) * supportconfig.baseenginevalue
					* this._mass);

			double x = wtd / wth;
			x = x - 4;
			if (x < 0)
				x = 0;
			x = Math.sqrt(x);
			if (x > 100)
				x = 100;
			if (supportconfig.name.contains("Rail"))
				x = x + 2;
			// Airships round to a quarter and cap at 2; all other configurations round down to
			// whole MP.
			if (supportconfig.name.contains("Airship")) {
				this._walking_max = SupportCommon.RoundToQuarter(x, false);
				if (this._walking_max > 2)
					this._walking_max = 2;
			} else
				this._walking_max = Math.floor(x);
			// Primitive engines divide the result by 1.2 times the mass and round down again.
			if (this._enginetype.contains("Primitive")) {
				this._walking_max = Math.floor(this._walking_max / (this._mass * 1.2));

			}
		}

		// The jump maximum mirrors the walking maximum.
		this._jumping_max = this._walking_max;
		this._internalcrits = 0;
		// Aerospace structure is not summed from locations: Fixed Wing uses the walking MP, other
		// aerospace types the larger of floored walking MP and 2% of mass, at least 1, so a 100 t
		// unit with 1 MP gets 2. Ground units add each location's internals plus one front-sized
		// share per turret.
		if (this.aerospace_unit) {
			if (this.supportconfig.name.equals("Fixed Wing"))
				this._internalpoints = (int) num_walking;
			else {
				this._internalpoints = (int) Math.floor(Math.floor(num_walking) > Math.floor(this._mass * 0.02)
						? num_walking : this._mass * 0.02);
				if (_internalpoints < 1)
					_internalpoints = 1;
			}
		} else {
			this._internalpoints = this._ifront + this._ileft + this._iright + this._irleft + this._irright
					+ this._irear + this._irotor + this.turrets.size() * _ifront;
		}

	}

	/**
	 * Only sums and rounds; its inputs come from the weapon, equipment and crew passes and from
	 * CalculateFactors (maxspace, and turretmass through getDistributedArmorPoints), so it runs
	 * after them.
	 */
	public void CalculateUsedTons() {
		movementtons = _enginemass + _enginespecmass + _fuelmass + this._jumping_mass;
		movementcrits = this._enginecrits + this._enginespeccrits + this._jumping_crits;
		structurecrits = _internalcrits;
		structuretons = _internalmass;
		heatcrits = this._heatsink_crits;
		heattons = this._heatsink_mass;
		crewandcontroltons = _cockpitmass + _crewmass;
		crewandcontrolcrits = this._cockpitcrits + this._crewcrits;
		// Armor tons include the armored motive system, turret, sponson turret and pintle mount
		// masses.
		armortons = this._armor_tonnage + armored_motive_system_mass + turretmass + sponsonturret_mass
				+ pintle_mount_mass;
		this.targetingcrits = this._tarcomp_crits + this._blueshield_crits + this._case_eq_crits
				+ this._poweramplifiercrits + this.fire_control_computer_crits + this._mast_eq_crits;
		this.targetingtons = this._tarcomp_mass + this._blueshield_mass + this._case_eq_mass
				+ this._poweramplifiermass + this.fire_control_computer_mass + this._mast_eq_mass;

		usedcrits = movementcrits + heatcrits + structurecrits + _armor_crits + weaponcrits + otherequipment_crits
				+ targetingcrits + crewandcontrolcrits;
		// Used tons go through RoundToKilo; crits are not rounded.
		usedtons = SupportCommon.RoundToKilo(movementtons + structuretons + heattons + crewandcontroltons
				+ armortons
				+ otherequipment_mass + weapontons + targetingtons);

		usedspace = usedcrits;

		// freecrits and freespace go negative when the design uses more space than maxspace.
		freecrits = maxspace - usedspace;

		freetons = this._mass - usedtons;
		freespace = freecrits;
	}

	/**
	 * For Mixed tech each component reads its own tag: "(IS" gives 0 and "(C)" gives 1; untagged
	 * structure defaults to 0 and other untagged components follow the structure. Targeting
	 * follows the structure here, but CalculateWeaponSpecs may change it.
	 */
	public void GetTechbaseForComponents() {
		if (techbase == 2) {
			if (this._internaltype.contains("(IS"))
				techbase_internal = 0;
			else if (this._internaltype.contains("(C)"))
				techbase_internal = 1;
			else
				techbase_internal = 0;
			if (this._enginename.contains("(IS"))
				techbase_engine = 0;
			else if (this._enginename.contains("(C)"))
				techbase_engine = 1;
			else
				techbase_engine = techbase_internal;
			if (this._heatsink_type.contains("(IS"))
				techbase_heatsink = 0;
			else if (this._heatsink_type.contains("(C)"))
				techbase_heatsink = 1;
			else
				techbase_heatsink = techbase_internal;
			if (this._armor_type.contains("(IS"))
				techbase_armor = 0;
			else if (this._armor_type.contains("(C)"))
				techbase_armor = 1;
			else
				techbase_armor = techbase_internal;
			techbase_targeting = techbase_internal;
		} else {
			techbase_armor = techbase;
			techbase_engine = techbase;
			techbase_heatsink = techbase;
			techbase_internal = techbase;
			techbase_targeting = techbase;
		}

	}

	/**
	 * Rebuilds crew counts, placement totals and the _crewspec and _shielding strings from
	 * support_crews, then derives minimum crews and the seating-aware crew mass. Needs
	 * support_crews and supportconfig; mineq_crew and mingunners come from the weapon, equipment
	 * and cargo passes.
	 */
	public void CalculateCrewsSpecs() {
		this.crew_in_standard_quarters = 0;
		this.crew_in_transport_bays = 0;
		this.crew_in_cargo_bays = 0;
		this.crew_in_seating = 0;

		this.basecrew = 0;
		this.gunners = 0;
		this.eq_crew = 0;
		this.officers = 0;
		this.passengers = 0;
		this.robot_crew = 0;
		crewmass = 0.0;
		this._crewspec = "";
		this._shielding = "";
		for (int i1 = 0; i1 < this.support_crews.size(); i1++) {
			SupportDetail.SupportCrew c = this.support_crews.get(i1);
			int q = c._crewcnt;
			// Automation rows are left out of the placement totals; ids 326 to 328 count as
			// standard quarters and 343 and 345 as cargo bays.
			if (!c._crewname.contains("Automation")) {
				if (c._mechtech_wpn_id == 328 || c._mechtech_wpn_id == 327 || c._mechtech_wpn_id == 326)
					this.crew_in_standard_quarters += q;
				if (c._crewname.contains("Bay"))
					this.crew_in_transport_bays += q;
				if (c._mechtech_wpn_id == 343 || c._mechtech_wpn_id == 345)
					this.crew_in_cargo_bays += q;
				if (SupportCommon.SEATING_TYPE_ACCOMODATIONS.contains(c._mechtech_wpn_id))
					this.crew_in_seating += q;
			}
			// Rows whose name is not a known crew role count as passengers, except bay rows.
			if (!this.setValueToCrewType(c._crewname, q, true)) {
				if (!c._crewname.contains("Bay"))
					this.passengers += q;
			}

			// Rows without an accommodation get one looked up by id and mass, falling back to id
			// 329, and their mass is recomputed as tons times count.
			if (sc != null) {
				if (c.supportCrewAccomodation == null) {
					SupportCommon.SupportCrewAccomodation accomodation = sc.getSupportAccomodation(c._mechtech_wpn_id,
							_mass);
					if (accomodation == null)
						accomodation = sc.getSupportAccomodation(329, _mass);
					this.support_crews.get(i1).supportCrewAccomodation = accomodation;
					this.support_crews.get(i1)._crewmass = accomodation.tons * (double) c._crewcnt;
				}
			}
			if (sc != null) {
				if (c.supportCrewType == null) {
					SupportCommon.SupportCrewType ct = sc.getSupportCrewType(c._crewname);
					if (ct == null)
						ct = sc.getSupportCrewType("Crew");
					this.support_crews.get(i1).supportCrewType = ct;
				}
			}
			// Writes entries back in the "count name" and id-list forms that CalcCalculatedFields
			// parses; the leading comma is cut after the loop.
			this._crewspec += "," + Integer.toString(c._crewcnt) + " " + c._crewname;
			this._shielding += "," + Integer.toString(c.supportCrewAccomodation.mechtech_wpn_id);
		}
		if (this._crewspec.length() > 1) {
			this._crewspec = this._crewspec.substring(1);
		}
		if (this._shielding.length() > 1) {
			this._shielding = this._shielding.substring(1);
		}
		// fullcrew adds bay crew from CalculateCargoBaySpecs to the four crew roles; passengers
		// come on top for fullpeople.
		fullcrew = this.basecrew + this.eq_crew + this.gunners + this.cargobay_crew + this.officers;

		this.fullpeople = fullcrew + passengers;
		int base_crew_min = SupportCommon.getBaseCrewMin(this.supportconfig, _mass, trailer, this.supportengine);
		mincrew = base_crew_min;
		// Officers are one per six of the larger of actual and minimum for each role, rounded up:
		// 7 base, 5 specialists and 2 gunners give 14 and 3 officers. min_officers2 uses minimums
		// only and feeds the seat allowance below. A full crew under 4 needs no officers.
		int crewcount = (basecrew > base_crew_min ? basecrew : base_crew_min)
				+ (eq_crew > mineq_crew ? eq_crew : mineq_crew)
				+ (gunners > mingunners ? gunners : mingunners);
		minofficers = (int) Math.ceil(((double) crewcount) / 6);
		int min_officers2 = (int) Math.ceil(((double) (mincrew + mineq_crew + mingunners)) / 6);
		if (fullcrew < 4)
			minofficers = 0;
		// Robotic or drone crews drop all human minimums; Caspar or SDS cockpits instead need half
		// the human minimum total in robots, rounded up, computed before the minimums are zeroed.
		if (roboticcrew || droneos) {
			if (cockpittype.contains("Caspar") || cockpittype.contains("SDS"))
				minrobot_crew = (int) Math.ceil(((double) (mincrew + mineq_crew + mingunners + minofficers)) / 2);
			else
				minrobot_crew = 0;
			mincrew = 0;
			mingunners = 0;
			minofficers = 0;
			mineq_crew = 0;
		} else
			minrobot_crew = 0;

		// The sort by crew type weight decides which rows draw first from the free seat pool
		// below.
		Collections.sort(support_crews, new Comparator<SupportCrew>() {
			@Override
			public int compare(SupportCrew arg0, SupportCrew arg1) {
				return arg0.supportCrewType.weight.compareTo(arg1.supportCrewType.weight);
			}
		});
		this._crewmass = 0.0;
		this._crewcrits = 0;
		// seats taken by the minimum crew are not counted; only the surplus seats add mass and space
		int usabepilots = base_crew_min + this.mingunners + min_officers2 + this.mineq_crew;
		// Example with a pool of 3: a seating row of 5 leaves -2, so 2 seats add mass and ceil(2 ×
		// crits) crits and the pool drops to 0; a row of 2 would instead shrink the pool to 1 at
		// no cost. Non-seating rows, and every row on units under 5 t, pay full tons and crits per
		// person.
		for (SupportCrew sc : support_crews) {
			if (SupportCommon.SEATING_TYPE_ACCOMODATIONS.contains(sc.supportCrewAccomodation.mechtech_wpn_id)
					&& this._mass >= 5) {
				int remaining = usabepilots - sc._crewcnt;
				if (remaining < 0) {
					this._crewmass += Math.abs(remaining) * sc.supportCrewAccomodation.tons;
					this._crewcrits += (int) Math.ceil(Math.abs(remaining) * sc.supportCrewAccomodation.crits);
					usabepilots = 0;
				} else
					usabepilots -= sc._crewcnt;
			} else {
				this._crewmass += sc.supportCrewAccomodation.tons * sc._crewcnt;
				this._crewcrits += (int) Math
						.ceil(Math.abs(sc._crewcnt) * sc.supportCrewAccomodation.crits);
			}

		}

		// _crew stores the full crew count as text, and the mass total is rounded with
		// RoundToHalfUp using smallsize.
		this._crew = Integer.toString(fullcrew);
		this._crewmass = SupportCommon.RoundToHalfUp(_crewmass, smallsize, true);

	}

	/**
	 * Sorts the given list in place by location and id, then merges adjacent equal pairs into the
	 * first object of each run, changing that object's fields. Example: two Front rows of the same
	 * id with counts 1 and 2 become one row of 3. Infantry transport and cargo bay kinds keep
	 * their count and crits but still sum ammo, heat and mass.
	 */
	public List<SupportWeapon> RedistWeaponsByLocation(List<SupportWeapon> l) {
		List<SupportWeapon> n = new ArrayList<>();
		Collections.sort(l, new Comparator<SupportWeapon>() {
			@Override
			public int compare(SupportWeapon object1, SupportWeapon object2) {
				if (object1.get_weaponloc().equals(object2.get_weaponloc()))
					return object1.get_mechtech_wpn_id() - object2.get_mechtech_wpn_id();
				else
					return object1.get_weaponloc().compareTo(object2.get_weaponloc());
			}
		});
		// "NONE" and -1 serve as a no-previous-row marker, so the first weapon is added as a new
		// row.
		String ac = "NONE";
		int id = -1;
		for (SupportWeapon cs : l) {
			if (ac.equals(cs.get_weaponloc()) && id == cs._mechtech_wpn_id) {
				int ch = n.size() - 1;

				if (!Arrays.asList(SupportCommon.INFANTRY_TRANSPORT_BAYS).contains(cs.get_mechtech_wpn_id())
					&& !Arrays.asList(SupportCommon.CARGO_BAYS_TYPES).contains(cs.get_mechtech_wpn_id())) {

					n.get(ch)._weaponcrits += cs._weaponcrits;
					n.get(ch)._weaponcnt += cs._weaponcnt;
				}
				n.get(ch)._weaponammo += cs._weaponammo;
				n.get(ch)._weaponheat += cs._weaponheat;
				n.get(ch)._weaponmass += cs._weaponmass;
				n.get(ch).ammocrits += cs.ammocrits;
				n.get(ch).ammomass += cs.ammomass;

			} else {
				n.add(cs);
			}
			ac = cs._weaponloc;
			id = cs._mechtech_wpn_id;
		}
		return n;
	}

	/**
	 * standard_crew is set only through its setter; each id 291 row adds its mass rounded up, and
	 * a Drone cockpit overrides the result to 0.
	 */
	public int getMinimumCrew() {
		int c = standard_crew;
		for (SupportWeapon cs : this.support_weapons) {
			if (cs._mechtech_wpn_id == 291) {
				c += (int) Math.ceil(cs._weaponmass);
			}
		}
		if (this._cockpits.contains("Drone"))
			c = 0;
		return c;
	}

	/**
	 * Small units never use it; others switch to fractional accounting once any of structure,
	 * engine, armor or cockpit mass fails IsHalftonRounded.
	 */
	public boolean DetermineFractionalAccounting() {
		if (smallsize)
			return false;
		return !SupportCommon.IsHalftonRounded(_internalmass) || !SupportCommon.IsHalftonRounded(_enginemass)
				|| !SupportCommon.IsHalftonRounded(_armor_tonnage) || !SupportCommon.IsHalftonRounded(_cockpitmass);
	}

	/**
	 * Runs only when no suggested rating exists yet, for instance when the stored rating text had
	 * no "/"; it computes the cost with a SupportCommon created on demand and stores
	 * "techrating/availability" both as the suggestion and in _weaponvalue.
	 */
	public void FinalizeLoad(Context context) {
		if (suggested_rating == null) {
			if (sc == null)
				sc = new SupportCommon();
			MechCommon.CostResult cr = sc.CalculateCost(this, context);
			suggested_rating = new Equipment_Rating(cr.techrating + "/" + cr.availability);
			_weaponvalue = cr.techrating + "/" + cr.availability;
		}
	}

	/**
	 * Returns {minimum, actual} for a role name; unknown names give {0, 0}. Names match exactly
	 * except Automation, which may appear anywhere in the text.
	 */
	public Integer[] getValueToCrewType(String type) {
		Integer zero = 0;
		if (type.equals("Officers"))
			return new Integer[] { minofficers, officers };
		if (type.equals("Crew"))
			return new Integer[] { mincrew, basecrew };
		if (type.equals("Gunners"))
			return new Integer[] { mingunners, gunners };
		if (type.equals("Specialists"))
			return new Integer[] { mineq_crew, eq_crew };
		if (type.contains("Automation"))
			return new Integer[] { minrobot_crew, robot_crew };
		return new Integer[] { zero, zero };
	}

	/**
	 * add true accumulates and false overwrites; the result tells CalculateCrewsSpecs whether the
	 * name was a crew role or a passenger.
	 */
	public boolean setValueToCrewType(String type, int value, boolean add) {
		boolean found = false;
		if (type.equals("Officers")) {
			if (add)
				this.officers += value;
			else
				this.officers = value;
			found = true;
		}
		if (type.equals("Crew")) {
			if (add)
				basecrew += value;
			else
				basecrew = value;
			found = true;
		}
		if (type.equals("Gunners")) {
			if (add)
				gunners += value;
			else
				gunners = value;
			found = true;
		}
		if (type.equals("Specialists")) {
			if (add)
				eq_crew += value;
			else
				eq_crew = value;
			found = true;
		}
		if (type.contains("Automation")) {
			if (add)
				robot_crew += value;
			else
				robot_crew = value;
			found = true;
		}
		return found;
	}

	/**
	 * Separate minimum calculation: unlike CalculateCrewsSpecs it skips officers when the base
	 * minimum is under 4, moves the officers out of mincrew, ignores droneos, and only a Caspar
	 * cockpit under robotic crew needs robots. Example: base minimum 10 with no other roles gives
	 * 2 officers and 8 crew.
	 */
	public void SetMinCrews() {
		int base_crew_min = SupportCommon.getBaseCrewMin(this.supportconfig, _mass, trailer, this.supportengine);
		this.mincrew = base_crew_min;
		int crewcount = (basecrew > base_crew_min ? basecrew : base_crew_min)
				+ (eq_crew > mineq_crew ? eq_crew : mineq_crew)
				+ (gunners > mingunners ? gunners : mingunners);
		minofficers = (int) Math.ceil(((double) crewcount) / 6);
		if (this.mincrew < 4)
			minofficers = 0;
		this.mincrew = this.mincrew - minofficers;
		if (roboticcrew) {
			if (cockpittype.contains("Caspar"))
				minrobot_crew = (int) Math.ceil(((double) (mincrew + mineq_crew + mingunners + minofficers)) / 2);
			else
				minrobot_crew = 0;
			mincrew = 0;
			mingunners = 0;
			minofficers = 0;
			mineq_crew = 0;
		} else
			minrobot_crew = 0;
	}

	/**
	 * Returns the list position, not the id; -1 when no weapon has that view id.
	 */
	public int getSupportWeaponByViewID(int viewID) {
		int idx = 0;
		for (SupportWeapon sw : this.support_weapons) {
			if (sw.viewID == viewID)
				return idx;
			idx++;
		}
		return -1;
	}

	public void RemoveAllExternals() {
	}

	/**
	 * One pass over support_weapons that resets and refills weapon tonnage, crits and heat,
	 * special-equipment masses, turret, sponson and pintle weapon masses, and minimum gunners and
	 * specialists. It adds turrets for weapon locations that lack one, so it runs before
	 * CalculateEquipmentSpecs reads turretwpnmass and the sponson and pintle totals.
	 */
	public void CalculateWeaponSpecs() {
		this.weaponcrits = 0;
		this.weapontons = 0.0;
		ergwpnmass = 0.0;
		ergwpnheat = 0;
		// The map is cleared rather than replaced when it exists, so a reference taken through
		// getTurretwpnmass sees the new values.
		if (this.turretwpnmass == null)
			this.turretwpnmass = new HashMap<>();
		else
			this.turretwpnmass.clear();
		ecm = false;

		mast_eq = false;
		this._mast_eq_crits = 0;
		this._mast_eq_mass = 0.0;
		sponsonwpnmass = 0.0;
		left_sponson_mass = 0.0;
		right_sponson_mass = 0.0;
		pintlewpnmass = 0.0;
		lf_pintlewpnmass = 0.0;
		rt_pintlewpnmass = 0.0;
		pintle_mount_mass = 0.0;
		armored_motive_system = false;
		armored_motive_system_crits = 0;
		armored_motive_system_mass = 0.0;

		this.fullweaponheat = 0;
		this.fire_control_computer = "None";
		fire_control_computer_crits = 0;
		fire_control_computer_mass = 0.0;

		mingunners = 0;
		this.mineq_crew = 0;
		poweramp_ergwpnheat = 0;
		poweramp_ergwpnmass = 0.0;
		externals = 0;
		List<Double> gunnerlist = new ArrayList<>();
		List<String> gunnerlist_locs = new ArrayList<>();
		int gunnercnt = 0;
		for (SupportWeapon sw : this.support_weapons) {
			// External stores only add their mass to externals, an int, so each addition is
			// truncated, and skip every other tally.
			if (sw._weaponloc.contains("Ext")) {
				externals += sw._weaponmass;
			} else {
				// A weapon in a turret location creates a zero-mass turret the first time its code
				// is seen and adds basemass times count to that location's weapon mass.
				if (sw._weaponloc.contains("Turret")) {
					boolean have = false;
					for (SupportTurret st : this.turrets) {
						if (st.loc_code.equals(sw._weaponloc))
							have = true;
					}
					if (!have) {
						SupportTurret st = new SupportTurret(this.turrets.size(), 0.0, sw._weaponloc, sw._weaponloc,
								0, -1, false, 0.0, "");
						this.turrets.add(st);
					}
					if (this.turretwpnmass.get(sw._weaponloc) != null) {
						this.turretwpnmass.put(sw._weaponloc, this.turretwpnmass.get(sw._weaponloc)
								+ ((sw.basemass * sw._weaponcnt)));
					} else
						this.turretwpnmass.put(sw._weaponloc, (sw.basemass * sw._weaponcnt));

				}
				// gc marks rows whose mass and crits are kept in their own fields instead of the
				// weapon totals.
				boolean gc = false;
				if (sw.get_mechtech_wpn_id() == 577) {
					mast_eq = true;
					_mast_eq_crits = sw.get_weaponcrits();
					_mast_eq_mass = sw.get_weaponmass();
					gc = true;
				}

				// The pintle mount's mass comes from this row; with forcecalcs it is recomputed
				// from the pintle weapon mass after the loop.
				if (sw.get_mechtech_wpn_id() == 325) {
					pintle_mount = true;

					pintle_mount_mass = sw.get_weaponmass();
				}
				// The armored motive system is 10% of unit mass for id 374 and 15% for 373,
				// rounded through RoundToHalf: 50 t gives 5 or 7.5 before rounding.
				if (sw.get_mechtech_wpn_id() == 374 || sw.get_mechtech_wpn_id() == 373) {
					armored_motive_system = true;
					armored_motive_system_crits = 0;
					if (sw.get_mechtech_wpn_id() == 374) {
						armored_motive_system_mass = SupportCommon.RoundToHalf(this._mass / 10.0, smallsize,
								fractionalaccounting);
						gc = true;
					} else {
						armored_motive_system_mass = SupportCommon.RoundToHalf(this._mass * 0.15, smallsize,
								fractionalaccounting);
						gc = true;
					}
				}

				if (sw.get_mechtech_wpn_id() == 414) {
					blueshield = true;
					gc = true;
					_blueshield_crits = sw.get_weaponcrits();
					_blueshield_mass = sw.get_weaponmass();
				}
				if (Arrays.asList(SupportCommon.ECM).contains(sw.get_mechtech_wpn_id())) {
					ecm = true;
				}
				// Jump equipment and the UMU write the same _jumping fields, so the later row in
				// the list wins when both appear.
				if (sw.get_mechtech_wpn_id() == 574) {
					_jumping_crits = sw.get_weaponcrits();
					_jumping_mass = sw.get_weaponmass();
					jumpjettype = sw.get_weaponname();
					gc = true;
				}

				if (sw.get_mechtech_wpn_id() == 412) {
					umu = true;
					_jumping_crits = sw.get_weaponcrits();
					_jumping_mass = sw.get_weaponmass();
					gc = true;
				}

				// Id 254 sets the targeting tech base to 0 and 278 sets it to 1.
				if (sw.get_mechtech_wpn_id() == 254 || sw.get_mechtech_wpn_id() == 278) {
					tarcomp = true;
					_tarcomp_crits = sw.get_weaponcrits();
					_tarcomp_mass = sw.get_weaponmass();
					gc = true;
					if (sw.get_mechtech_wpn_id() == 254) {
						techbase_targeting = 0;
					} else
						techbase_targeting = 1;

				}
				if (sw.get_mechtech_wpn_id() == 245) {
					_case_eq_crits = sw.get_weaponcrits();
					_case_eq_mass = sw.get_weaponmass();
					case_eq = true;
					gc = true;
				}
				// Weapons listed in ERGWPNS or ERGWPN_EQ_IDS, minus the exception lists, count
				// toward the power amplifier totals, and toward ergwpnmass and ergwpnheat too
				// unless their features contain "NHT".
				if (Arrays.asList(SupportCommon.ERGWPNS).contains(sw.get_mechtech_wpn_id())
						|| Arrays.asList(SupportCommon.ERGWPN_EQ_IDS).contains(sw.mechtech_eq_id)) {
					if (!(Arrays.asList(SupportCommon.ERGWPNS_EXCEPTIONS).contains(sw.get_mechtech_wpn_id())
							|| Arrays.asList(SupportCommon.ERGWPNS_EXCEPTIONS_EQS).contains(sw.mechtech_eq_id))) {
						if (!sw.wpnfeatures.contains("NHT")) {
							ergwpnmass += sw.get_weaponmass();
							ergwpnheat += sw.get_weaponheat();
						}
						poweramp_ergwpnmass += sw.get_weaponmass();
						poweramp_ergwpnheat += sw.get_weaponheat();
					}
				}
				// Sponson weapons are totaled under either case spelling; Lf_Spon and Rt_Spon also
				// get separate sums.
				if (sw.get_weaponloc().contains("Spon") || sw.get_weaponloc().contains("spon")) {
					this.sponsonwpnmass += (sw.basemass * sw._weaponcnt);
				}
				if (sw.get_weaponloc().contains("Lf_Spon")) {
					left_sponson_mass += (sw.basemass * sw._weaponcnt);
				}
				if (sw.get_weaponloc().contains("Rt_Spon")) {
					right_sponson_mass += (sw.basemass * sw._weaponcnt);
				}

				// Pintle weapons with "Lf" in the location go to the left sum and every other
				// pintle location to the right.
				if (sw.get_weaponloc().contains("Pint") || sw.get_weaponloc().contains("pint")) {
					this.pintlewpnmass += (sw.basemass * sw._weaponcnt);
					if (sw.get_weaponloc().contains("Lf"))
						lf_pintlewpnmass += (sw.basemass * sw._weaponcnt);
					else
						rt_pintlewpnmass += (sw.basemass * sw._weaponcnt);
				}
				// Fire control types come from weapon names; an "Artemis V" name also sets the
				// targeting tech base to 1. MML names are kept out of the LRM and SRM checks.
				if (sw.get_weaponname().contains("Apollo")) {
					this.mrmfcstype = "Apollo";
				}
				if (sw.get_weaponname().contains("Artemis")) {
					if (sw.get_weaponname().contains("LRM") && !sw.get_weaponname().contains("MML")) {

						if (sw.get_weaponname().contains("Artemis V")) {
							this.lrmfcstype = "Artemis V";
							techbase_targeting = 1;
						} else
							this.lrmfcstype = "Artemis IV";
					}

					if (sw.get_weaponname().contains("MML")) {
						if (sw.get_weaponname().contains("Artemis V")) {
							this.mmlfcstype = "Artemis V";
							techbase_targeting = 1;
						} else
							this.mmlfcstype = "Artemis IV";
					}
					if (sw.get_weaponname().contains("SRM") && !sw.get_weaponname().contains("MML")) {
						if (sw.get_weaponname().contains("Artemis V")) {
							this.srmfcstype = "Artemis V";
							techbase_targeting = 1;
						} else
							this.srmfcstype = "Artemis IV";
					}
				}

				// Specialist minimums: id 291 adds count times mass rounded up, except on
				// satellites, the bay-like ids add the same multiples as CalculateCargoBaySpecs,
				// and id 1400 adds a flat 10.
				if (sw._mechtech_wpn_id == 291)
					if (!supportconfig.name.contains("Satellite"))
						this.mineq_crew += (int) Math.ceil(((double) sw._weaponcnt * sw._weaponmass));
				if (sw._mechtech_wpn_id == 444) {
					this.mineq_crew += (sw._weaponcnt * 5);
				}
				if (sw._mechtech_wpn_id == 443) {
					this.mineq_crew += (sw._weaponcnt * 20);
				}
				if (sw._mechtech_wpn_id == 507) {
					this.mineq_crew += (sw._weaponcnt * 5);
				}
				if (sw._mechtech_wpn_id == 304) {
					this.mineq_crew += (sw._weaponcnt * 3);
				}
				if (sw._mechtech_wpn_id == 321 || sw._mechtech_wpn_id == 320) {
					this.mineq_crew += (sw._weaponcnt * 5);
				}
				if (sw._mechtech_wpn_id == 1400) {
					this.mineq_crew += (10);
					hpg = true;
					hpg_mass = sw._weaponmass;
				}

				if (sw._mechtech_wpn_id == 681) {
					hpg = true;
					hpg_mass = sw._weaponmass;
				}
				if (sw.get_mechtech_wpn_id() == 811) {
					droneos = true;
					droneos_crits = sw.get_weaponcrits();
					droneos_mass = sw.get_weaponmass();
				}
				// Fire control computers are tallied in their own fields; any other row adds to
				// weapon crits and tons unless gc was set.
				if (sw.get_mechtech_wpn_id() == 308) {
					fire_control_computer = "Basic Fire Control";
					fire_control_computer_crits = sw._weaponcrits;
					fire_control_computer_mass = sw._weaponmass;

				} else
				if (sw.get_mechtech_wpn_id() == 310) {
					fire_control_computer = "Advanced Fire Control";
					fire_control_computer_crits = sw._weaponcrits;
					fire_control_computer_mass = sw._weaponmass;
				} else {
					if (!gc) {
						weaponcrits += sw._weaponcrits;
						weapontons += sw._weaponmass;
					}
				}
				// Heat is totaled for every non-external row, including special equipment.
				fullweaponheat += sw.get_weaponheat();
				
				// Each weapon that needs a gunner adds one entry of its basemass per unit of
				// count; body-mounted weapons, NOGUNNER ids and rows whose damage contains "NA"
				// add none.
				if (!Arrays.asList(SupportCommon.NOGUNNER_EQUIPMENT).contains(sw._mechtech_wpn_id)) {
					if ((!sw._damage.contains("NA"))) {
						if (!sw._weaponloc.contains("Body")) {
							for (int i = 0; i < sw._weaponcnt; i++) {
								gunnerlist.add(sw.basemass);
							}
							gunnercnt += sw._weaponcnt;
							if (!gunnerlist_locs.contains(sw._weaponloc))
								gunnerlist_locs.add(sw._weaponloc);
						}
					}
				}

			}

		}

		// Stealth armor adds 10 to both heat totals.
		if (this._armor_type.contains("Stealth")) {
			ergwpnheat += 10;
			poweramp_ergwpnheat += 10;

		}

		// Power amplifier mass is 10% of the amplified weapons' mass rounded through
		// RoundToHalfUp, so 7 t gives 0.7 before rounding; its crits are set to 0.
		if (this.poweramplifier) {
			this._poweramplifiermass = SupportCommon.RoundToHalfUp(poweramp_ergwpnmass * 0.1, smallsize,
					fractionalaccounting);
		} else
			this._poweramplifiermass = 0.0;
		this._poweramplifiercrits = 0;
		// Only with forcecalcs: each turret with weapons gets 10% of their mass, rounded through
		// RoundToHalfUp, as its own mass, and the pintle mount becomes 5% of each side's pintle
		// weapon mass, each side rounded through RoundToKiloUp and then added.
		if (forcecalcs) {
			for (String b : turretwpnmass.keySet()) {
				int idx = getSupportTurret(b);

				if (idx > -1) {
					turrets.get(idx).turretmass = SupportCommon.RoundToHalfUp(this.turretwpnmass.get(b) * 0.1, smallsize,
							fractionalaccounting);

				}
			}
			if (this.pintlewpnmass > 0.0) {
				pintle_mount_mass = SupportCommon.RoundToKiloUp(lf_pintlewpnmass * 0.05)+SupportCommon.RoundToKiloUp(rt_pintlewpnmass * 0.05);
			}
		}
		// Small units count gunners by position: one per distinct location with basic fire
		// control, one fewer with advanced, and one per weapon without.
		if (supportconfig.sizeclass.equals("Small")) {
			if (fire_control_computer.contains("Basic")) {
				this.mingunners = gunnerlist_locs.size();

			} else if (fire_control_computer.contains("Advanced")) {
				this.mingunners = gunnerlist_locs.size() - 1;

			} else
				this.mingunners = gunnercnt;
		} else {

			// Larger units need one gunner per so many tons of each weapon, rounded up: 2 t
			// without fire control, 3 t with basic, 4 t with advanced, or 5 t and 6 t at internal
			// rating E and F. A 5 t weapon needs 3, 2 or 2 gunners.
			for (double m : gunnerlist) {

				if (fire_control_computer.contains("Basic")) {
					mingunners += (int) Math.ceil(m / 3.0);
				} else if (fire_control_computer.contains("Advanced")) {
					double t = 4.0;
					if (this.rating_internal.equals("E"))
						t = 5.0;
					if (this.rating_internal.equals("F"))
						t = 6.0;
					mingunners += (int) Math.ceil(m / t);
				} else
					mingunners += (int) Math.ceil(m / 2.0);
			}
		}
	}

	/**
	 * The first call per object moves equipment rows whose ids are in MISPLACED_PARTS into the
	 * weapon list as fixed Body weapons with id -99 and the row's mass, crits and cost, then
	 * reruns CalculateWeaponSpecs so they are counted there. Later calls skip this because
	 * cleanupequipment is set.
	 */
	public void CalculateEquipmentSpecs() {
		if (sc == null)
			sc = new SupportCommon();
		if (!cleanupequipment) {
			List<SupportEquipment> ne = new ArrayList<>();
			for (SupportEquipment sw : this.support_equipments) {
				if (sc.MISPLACED_PARTS.contains(sw._mechtech_wpn_id)) {
					String _weaponname = sw.get_equipment();
					String _weaponloc = "Body";
					int _weaponheat = 0;
					int _shotsmax = 0;
					int _weaponcrits = sw.get_equipmentcrits();
					double _weaponmass = sw.get_equipmentmass();
					int _mechtech_wpn_id = sw.get_mechtech_wpn_id();
					String _rangetxt = "";
					String _tohit = "";
					String _tc = "N";
					String _damage = "";
					boolean fixed = true;
					int baseammo = 0;
					String heat = "-";
					String _weaponcost = sw.eq_cost;
					String eq_ammo_cost = "0";
					String remark = "";
					int mechtech_eq_id = sw.mechtech_eq_id;
					String wpn_type = "";
					String mass = Double.toString(sw.get_equipmentmass());
					String _aux1 = "";
					String wpnfeatures = "";
					SupportWeapon wp = new SupportWeapon(-99, _id, 0, _weaponname, _weaponloc, _weaponheat, _shotsmax,
							_weaponcrits, _weaponmass, _mechtech_wpn_id, _rangetxt, _tohit, _tc,
							_damage, fixed, baseammo, heat, _weaponcost, eq_ammo_cost, remark, mechtech_eq_id,
							wpn_type, mass, _aux1, wpnfeatures);
					this.support_weapons.add(wp);
				} else
					ne.add(sw);
			}
			this.support_equipments = ne;
			this.cleanupequipment = true;
			CalculateWeaponSpecs();
		}

		// From here the turret, sponson, pintle, mast, cargo bay and other-equipment tallies are
		// rebuilt; the cargo bay list is cleared and refilled, while turrets persist and are
		// updated in place.
		this.otherequipment_crits = 0;
		this.otherequipment_mass = 0.0;
		this.sponsonturret = false;
		this.pintle_mount = false;
		this.lockedturret = false;
		this.turret1mass_excess = 0.0;
		this.turret2mass_excess = 0.0;
		this.sponsonturretmass_excess = 0.0;
		this.pintlemount_excess = 0.0;
		this.supports_cargobays.clear();
		for (SupportEquipment sw : this.support_equipments) {

			// Turret names carry their location in parentheses: "Standard Turret (Turret2)"
			// targets loc_code "Turret2" with name "Standard Turret"; without parentheses the
			// location is "Turret". A turret with that code, such as one the weapon pass created,
			// takes the equipment's mass, name, id, armor from the count and doors text; otherwise
			// a new turret is added with zero excess.
			if (sw.get_mechtech_wpn_id() == 355 || sw.get_mechtech_wpn_id() == 567
					|| sw.get_mechtech_wpn_id() == 569) {
				String s = sw.get_equipment();
				String loc = "Turret";
				if (s.indexOf("(") > -1) {
					int idx = s.indexOf(")");
					if (idx > -1) {
						loc = s.substring(s.indexOf("(") + 1, idx);
					}
					s = s.substring(0, s.indexOf("("));
				}
				boolean have = false;
				for (int i = 0; i < turrets.size(); i++) {
					if (turrets.get(i).loc_code.equals(loc)) {
						turrets.get(i).turretmass = sw.get_equipmentmass();
						turrets.get(i).name = s.replace("[Locked]", "").trim();
						turrets.get(i).mechtech_wpn_id = sw.get_mechtech_wpn_id();
						turrets.get(i).armor = sw.get_equipmentcnt();
						turrets.get(i).hex = sw.get_equipmentdoors();
						if (sw.get_equipment().contains("Locked")) {
							turrets.get(i).locked = true;
						}
						// Excess is the rounded 10% of the weapon mass in this turret minus the
						// turret's mass; with no weapons it is 0.
						if (turretwpnmass.get(turrets.get(i).loc_code) != null) {
							turrets.get(i).turretmass_excess = SupportCommon.RoundToHalfUp(
									turretwpnmass.get(turrets.get(i).loc_code) * 0.1, smallsize, fractionalaccounting)
									- turrets.get(i).turretmass;
						} else
							turrets.get(i).turretmass_excess = 0;
						have = true;
					}
				}
				if (!have) {
					SupportTurret tur = new SupportTurret(turrets.size(), sw.get_equipmentmass(),
							s.replace("[Locked]", "").trim(), loc, sw.get_equipmentcnt(), sw.get_mechtech_wpn_id(),
							sw.get_equipment().contains("Locked"), 0, sw.get_equipmentdoors());
					turrets.add(tur);
				}

			}
			// The sponson turret excess likewise uses 10% of all sponson weapon mass, and the
			// pintle mount excess 5% rounded through RoundToKiloUp.
			if (sw.get_mechtech_wpn_id() == 568) {
				sponsonturret = true;
				sponsonturret_mass = sw.get_equipmentmass();
				sponsonturret_crits = 0;
				sponsonturretmass_excess = SupportCommon.RoundToHalfUp(this.sponsonwpnmass * 0.1, smallsize,
						fractionalaccounting) - sponsonturret_mass;
			}
			if (sw.get_mechtech_wpn_id() == 325) {
				pintle_mount = true;
				pintle_mount_mass = sw.get_equipmentmass();
				pintlemount_excess = SupportCommon.RoundToKiloUp(pintlewpnmass * 0.05) - pintle_mount_mass;
			}
			if (sw.get_mechtech_wpn_id() == 577) {
				mast_eq = true;
				_mast_eq_crits = sw.get_equipmentcrits();
				_mast_eq_mass = sw.get_equipmentmass();
			}

			// Cargo bay components are looked up with tech base 2 and the row's mass and count;
			// the bay takes the row's name, mass, crits, doors text and availability.
			if (sc.cargobayids.contains(sw.get_mechtech_wpn_id())) {
				SupportCommon.SupportComponent cu = sc.getCargoBayComponent(sw.get_mechtech_wpn_id(), 2,
						sw._equipmentmass, sw._equipmentcnt);

				supports_cargobays.add(new SupportCargoBay(sw.getId(), sw.getSupports_id(), sw.get_equipment(),
						sw.get_equipmentmass(), sw.get_equipmentcrits(), sw.get_mechtech_wpn_id(),
						sw.get_equipmentdoors(), sw.getAvailability(), cu));
			}
			if (sw._mechtech_wpn_id == 291)
				if (!supportconfig.name.contains("Satellite"))
					this.mineq_crew += (int) Math.ceil(((double) sw._equipmentcnt * sw._equipmentmass));
			if (sw._mechtech_wpn_id == 1400) {
				this.mineq_crew += 10;
				hpg = true;
				hpg_mass = (sw._equipmentmass);

			}
			if (sw._mechtech_wpn_id == 681) {
				hpg = true;
				hpg_mass = sw._equipmentmass;
			}
			if (sw.get_mechtech_wpn_id() == 811) {
				droneos = true;
				droneos_crits = sw.get_equipmentcrits();
				droneos_mass = sw.get_equipmentmass();
			}
			if (sw.get_mechtech_wpn_id() == 308) {
				fire_control_computer = "Basic Fire Control";
				fire_control_computer_crits = sw._equipmentcrits;
				fire_control_computer_mass = sw._equipmentmass;

			}

			if (sw.get_mechtech_wpn_id() == 310) {
				fire_control_computer = "Advanced Fire Control";
				fire_control_computer_crits = sw._equipmentcrits;
				fire_control_computer_mass = sw._equipmentmass;
			}
			// Each remaining real equipment row adds one crit, whatever its own crit value, plus
			// its mass; cargo bays are excluded here and added below as totals from
			// CalculateCargoBaySpecs.
			if (!sc.IsNonEquipment(sw._mechtech_wpn_id)) {
				if (!sc.cargobayids.contains(sw._mechtech_wpn_id)) {
					this.otherequipment_crits++;
					this.otherequipment_mass += sw.get_equipmentmass();
				}
			}
		}
		CalculateCargoBaySpecs();
		otherequipment_crits += this.cargobaycrits;
		otherequipment_mass += this.cargobaytons;
	}

	public void setLockedturret(boolean lockedturret) {
		this.lockedturret = lockedturret;
	}

	/**
	 * With true, the next CalculateWeaponSpecs resizes turrets and the pintle mount from their
	 * weapons.
	 */
	public void setForcecalcs(boolean forcecalcs) {
		this.forcecalcs = forcecalcs;
	}

	/**
	 * Reset to false by every CalcCalculatedFields run.
	 */
	boolean forcecalcs;

	/**
	 * False from the loading constructor and set true after the first CalculateEquipmentSpecs
	 * moves misplaced parts, so that move happens once unless the flag is reset.
	 */
	boolean cleanupequipment;

	/**
	 * Uses helipad and flight deck counts from the last CalculateCargoBaySpecs run; each helipad
	 * takes one turret and each flight deck three. Large naval vessels get one turret per template
	 * hex, at most 9, 1 when no template is found, and 2 instead of 1 at rules level 4. Others get
	 * 2 at level 4 unless their numcode is excluded, then 1; below level 4 VTOLs get none and the
	 * rest 1. A limit of 2 with one helipad leaves 1.
	 */
	public void CalculateTurretLimits(SupportCommon.SupportArmorLimits sal) {
		if (!sal.turret_enabled) {
			turrets.clear();
			max_turret_count = 0;
		} else {
			if (supportconfig.name.contains("Naval Vessel") && supportconfig.sizeclass.equals("Large")) {
				SupportCommon.SupportTemplate at = sc.getSupportTemplate(_mass, _config);
				if (at != null) {
					max_turret_count = at.hexes;
					if (this.max_turret_count > 9)
						max_turret_count = 9;
					this.hexes = at.hexes;
				} else {

					this.max_turret_count = 1;
					this.hexes = 1;
				}
				if (max_turret_count == 1 && ruleslevel >= 4)
					max_turret_count = 2;
			} else {
				if (ruleslevel >= 4)
					if (!Arrays.asList(SupportCommon.NO_DUAL_TURRET_UNITCODES).contains(this.supportconfig.numcode))
						this.max_turret_count = 2;
					else
						this.max_turret_count = 1;
				else
					this.max_turret_count = (supportconfig.name.contains("VTOL") ? 0 : 1);
			}
			this.max_turret_count -= (this.helipad_count + (flight_deck_count * 3));
			if (this.max_turret_count < 0)
				this.max_turret_count = 0;
		}
	}

	@Override
	public String get_picfiles() {
		return _picfiles;
	}

	@Override
	public void set_picfiles(String _picfiles) {
		this._picfiles = _picfiles;
	}

	// loading
	public SupportDetail(int _id, int _owner_id, int _active, String _picturefile, String _filename, String _name,
			String _varnt, String _tech, String _overview, String _rules, String _capabilities,
			String _deployment, String _variants, String _battlehistory, String _notable, String _manufacturer,
			String _location, String _communicationsystem, String _targetingsystem, double _mass, String _config,
			String _internaltype, int _internalcrits, double _internalmass, int _internalpoints, int _bonususedpoints,
			String _enginename, String _enginetype, String _enginespec, int _enginespeccrits, double _enginespecmass,
			int _enginecrits, double _enginemass, String _shielding, int _shieldingcrits, double _shieldingmass,
			String _poweramplifier, int _poweramplifiercrits, double _poweramplifiermass, String walking,
			String _running, String _jumping, String _jumpjetmanufacturer, String _heatsink_type,
			int _heatsink_capacity, double _heatsink_mass, int _heatsink_crits, String _cockpits, int _cockpitcrits,
			double _cockpitmass, String _crew, int _crewcrits, double _crewmass, double _armor_tonnage,
			String _armor_type, String _armor_manufacturer, int _armor_crits, int _armor_points, int _afront,
			int _ifront, int _ileft, int _aleft, int _iright, int _aright, int _irleft, int _arleft, int _irright,
			int _arright, int _irear, int _arear, int _irotor, int _arotor, int _iturret, int _aturret, int _iturret2,
			int _aturret2, double _cost, int _bv, int _bv2, int _bv1_mf, int _bv2_mf, int _bv1_hm, int _bv2_hm,
			int _bv1_w_c3, String _weaponvalue, String _damagefactor, String _battleforce2, String _subtro, int _utype,
			String _secondpic, String _source, List<String> _usedby, int _fav, String _picfiles,
			String _chassistype, String _equipment_rating, String _chassis_modifications, String _fuel,
			double _fuelmass, String _crewspec, String _notes, String _design_quirks) {
		// Passes "S" and the descriptive fields to UnitDetail; the design values below are stored
		// as given before any derivation runs.
		super("S", _id, _owner_id, _active, _picturefile, _name, _varnt, _overview, _capabilities, _deployment,
				_variants, _battlehistory, _notable, _fav, _notes, _design_quirks, _picfiles, _usedby, _filename,
				_tech, _rules, _subtro, _secondpic, _source);
		this._manufacturer = _manufacturer;
		this._location = _location;
		this._communicationsystem = _communicationsystem;
		this._targetingsystem = _targetingsystem;

		this._mass = _mass;
		this._config = _config;

		this._internaltype = _internaltype;
		this._internalcrits = _internalcrits;
		this._internalmass = _internalmass;
		this._internalpoints = _internalpoints;

		this._enginename = _enginename;
		this._enginetype = _enginetype;
		this._enginespec = _enginespec;
		this._enginespeccrits = _enginespeccrits;
		this._enginespecmass = _enginespecmass;
		this._enginecrits = _enginecrits;
		this._enginemass = _enginemass;
		this._shielding = _shielding;
		this._shieldingcrits = _shieldingcrits;
		this._shieldingmass = _shieldingmass;
		this._poweramplifier = _poweramplifier;
		this._poweramplifiercrits = _poweramplifiercrits;
		this._poweramplifiermass = _poweramplifiermass;
		this._walking = walking;
		this._running = _running;
		this._jumping = _jumping;
		this._jumpjetmanufacturer = _jumpjetmanufacturer;
		this._heatsink_type = _heatsink_type;
		this._heatsink_capacity = _heatsink_capacity;
		this._heatsink_mass = _heatsink_mass;
		this._heatsink_crits = _heatsink_crits;

		this._cockpits = _cockpits;
		this._cockpitcrits = _cockpitcrits;
		this._cockpitmass = _cockpitmass;

		this._crew = _crew;
		this._crewcrits = _crewcrits;
		this._crewmass = _crewmass;

		this._armor_tonnage = _armor_tonnage;
		this._armor_type = _armor_type;
		this._armor_manufacturer = _armor_manufacturer;
		this._armor_crits = _armor_crits;
		this._armor_points = _armor_points;
		this._afront = _afront;
		this._ifront = _ifront;
		this._ileft = _ileft;
		this._aleft = _aleft;
		this._iright = _iright;
		this._aright = _aright;
		this._irleft = _irleft;
		this._arleft = _arleft;
		this._irright = _irright;
		this._arright = _arright;
		this._irear = _irear;
		this._arear = _arear;
		this._irotor = _irotor;
		this._arotor = _arotor;
		this._iturret = _iturret;
		this._aturret = _aturret;
		this._iturret2 = _iturret2;
		this._aturret2 = _aturret2;
		this._cost = _cost;
		this._bv = _bv;
		this._bv2 = _bv2;
		this._bv1_mf = _bv1_mf;
		this._bv2_mf = _bv2_mf;
		this._bv1_hm = _bv1_hm;
		this._bv2_hm = _bv2_hm;
		this._bv1_w_c3 = _bv1_w_c3;
		this._weaponvalue = _weaponvalue;
		this._damagefactor = _damagefactor;
		this._battleforce2 = _battleforce2;
		this._utype = _utype;
		this._chassistype = _chassistype;

		this._equipment_rating = _equipment_rating;
		this._chassis_modifications = _chassis_modifications;
		this._fuel = _fuel;
		this._fuelmass = _fuelmass;
		this._crewspec = _crewspec;

		// sc must exist before the calculation chain, since GetSupportParams reads its lookups.
		if (this.sc == null)
			this.sc = new SupportCommon();

		this.cleanupequipment = false;
		// support_weapons and support_equipments are not set here, so weapon and equipment totals
		// keep their defaults until the setters run. CalculateFactors needs the configuration and
		// turret list from CalcCalculatedFields, and CalculateUsedTons runs last because it reads
		// maxspace and crew mass.
		CalcCalculatedFields();
		CalculateFactors();
		CalculateCrewsSpecs();
		CalculateUsedTons();

	}

	// creating new
	public SupportDetail(int owner_id) {
		// Fills a default 50 t wheeled design and runs the same chain with empty weapon and
		// equipment lists.
		super("S", owner_id);
		// Parses to tech base 0 and era 3025.
		_tech = "Inner Sphere / 3025";
		// Gives rules level 3.
		_rules = "Level 3, Advanced design";
		_manufacturer = "";
		_location = "";
		_communicationsystem = "";
		_targetingsystem = "";

		// 50 t gives maxspace 10 in CalculateFactors.
		_mass = 50;
		_config = "Wheeled";
		_internaltype = "Standard";
		_internalcrits = 0;
		_internalmass = 11.50;
		_internalpoints = 20;
		_enginename = "";
		_enginetype = "electric (battery)";
		_enginespec = "N/A";
		_enginespeccrits = 0;
		_enginespecmass = 0;
		_enginecrits = 0;
		_enginemass = 6.0;

		_shielding = "";
		_shieldingcrits = 0;
		_shieldingmass = 0;
		_poweramplifier = "N/A";
		_poweramplifiercrits = 0;
		_poweramplifiermass = 0;

		_walking = "3";
		_running = "5";
		_jumping = "0";
		_jumpjetmanufacturer = "";
		_heatsink_type = "Single";
		_heatsink_capacity = 0;
		_heatsink_mass = 0.0;
		_heatsink_crits = 0;

		_cockpits = "Cockpit & Controls";
		_cockpitcrits = 0;
		_cockpitmass = 0;

		_crew = "2";
		_crewcrits = 0;
		_crewmass = 0;

		_armor_tonnage = 2.50;
		_armor_type = "Commercial (bar 5)";
		_armor_manufacturer = "";
		_armor_crits = 0;
		_armor_points = 78;

		_afront = 28;
		_ifront = 5;
		_ileft = 5;
		_aleft = 19;
		_iright = 5;
		_aright = 19;
		_irleft = 0;
		_arleft = 0;
		_irright = 0;
		_arright = 0;
		_irear = 5;
		_arear = 12;
		_irotor = 0;
		_arotor = 0;
		_iturret = 0;
		_aturret = 0;
		_iturret2 = 0;
		_aturret2 = 0;
		_cost = 0;
		_bv = 0;
		_bv2 = 0;
		_bv1_mf = 0;
		_bv2_mf = 0;
		_bv1_hm = 0;
		_bv2_hm = 0;
		_bv1_w_c3 = 0;
		_weaponvalue = "";
		_damagefactor = "";
		_battleforce2 = "";
		_utype = 0;

		_source = "My Custom Supports";
		// Contains "/", so CalcCalculatedFields seeds suggested_rating and FinalizeLoad will not
		// recompute it.
		_equipment_rating = "D/B-B-B";
		_chassistype = "Wheeled (Medium)";
		_chassis_modifications = "";
		_fuel = " 1333 km (battery)";
		_fuelmass = 4.0;
		// Parses to one crew of type "crew" at the type's own accommodation id, since _shielding
		// is empty.
		_crewspec = "1 enlisted/non-rated";

		support_weapons = new ArrayList<>();
		support_equipments = new ArrayList<>();
		if (this.sc == null)
			this.sc = new SupportCommon();
		CalcCalculatedFields();
		GetTechbaseForComponents();
		CalculateFactors();
		CalculateCrewsSpecs();
		CalculateUsedTons();

	}

	/**
	 * Includes the 10 added for stealth armor.
	 */
	public int getErgwpnheat() {
		return ergwpnheat;
	}

	public void setErgwpnheat(int ergwpnheat) {
		this.ergwpnheat = ergwpnheat;
	}

	public double getLeft_sponson_mass() {
		return left_sponson_mass;
	}

	public void setLeft_sponson_mass(double left_sponson_mass) {
		this.left_sponson_mass = left_sponson_mass;
	}

	public double getRight_sponson_mass() {
		return right_sponson_mass;
	}

	public void setRight_sponson_mass(double right_sponson_mass) {
		this.right_sponson_mass = right_sponson_mass;
	}

	public HashMap<String, Double> getTurretwpnmass() {
		return turretwpnmass;
	}

	public void setTurretwpnmass(HashMap<String, Double> turretwpnmass) {
		this.turretwpnmass = turretwpnmass;
	}

	public int getMaxspace() {
		return maxspace;
	}

	public void setMaxspace(int maxspace) {
		this.maxspace = maxspace;
	}

	public int getFreespace() {
		return freespace;
	}

	public void setFreespace(int freespace) {
		this.freespace = freespace;
	}

	public double getCrewandcontroltons() {
		return crewandcontroltons;
	}

	public void setCrewandcontroltons(double crewandcontroltons) {
		this.crewandcontroltons = crewandcontroltons;
	}

	public double getArmortons() {
		return armortons;
	}

	public void setArmortons(double armortons) {
		this.armortons = armortons;
	}

	public double getWeapontons() {
		return weapontons;
	}

	public void setWeapontons(double weapontons) {
		this.weapontons = weapontons;
	}

	public double getFreetons() {
		return freetons;
	}

	public void setFreetons(double freetons) {
		this.freetons = freetons;
	}

	public double getUsedtons() {
		return usedtons;
	}

	public void setUsedtons(double usedtons) {
		this.usedtons = usedtons;
	}

	public int getWeaponcrits() {
		return weaponcrits;
	}

	public void setWeaponcrits(int weaponcrits) {
		this.weaponcrits = weaponcrits;
	}

	public int getFreecrits() {
		return freecrits;
	}

	public void setFreecrits(int freecrits) {
		this.freecrits = freecrits;
	}

	public int getUsedspace() {
		return usedspace;
	}

	public void setUsedspace(int usedspace) {
		this.usedspace = usedspace;
	}

	public int getUsedcrits() {
		return usedcrits;
	}

	public void setUsedcrits(int usedcrits) {
		this.usedcrits = usedcrits;
	}

	/**
	 * Sum of heat over every non-external weapon row, including rows tallied as special equipment.
	 */
	public int getFullweaponheat() {
		return fullweaponheat;
	}

	public void setFullweaponheat(int fullweaponheat) {
		this.fullweaponheat = fullweaponheat;
	}

	public int getFullcrits() {
		return fullcrits;
	}

	public void setFullcrits(int fullcrits) {
		this.fullcrits = fullcrits;
	}

	public int getBonusheatsinks() {
		return bonusheatsinks;
	}

	public void setBonusheatsinks(int bonusheatsinks) {
		this.bonusheatsinks = bonusheatsinks;
	}

	public double getMovement_factor() {
		return movement_factor;
	}

	public void setMovement_factor(double movement_factor) {
		this.movement_factor = movement_factor;
	}

	public boolean isSmallsize() {
		return smallsize;
	}

	public void setSmallsize(boolean smallsize) {
		this.smallsize = smallsize;
	}

	public String getHstype() {
		return hstype;
	}

	public void setHstype(String hstype) {
		this.hstype = hstype;
	}

	public SupportCommon.SupportConfig getSupportconfig() {
		return supportconfig;
	}

	public void setSupportconfig(SupportCommon.SupportConfig supportconfig) {
		this.supportconfig = supportconfig;
	}

	public List<SupportCommon.ChassisMods> getChassismods() {
		return chassismods;
	}

	public void setChassismods(List<SupportCommon.ChassisMods> chassismods) {
		this.chassismods = chassismods;
	}

	public SupportCommon.SupportEngines getSupportengine() {
		return supportengine;
	}

	public void setSupportengine(SupportCommon.SupportEngines supportengine) {
		this.supportengine = supportengine;
	}

	public SupportCommon.SupportArmorTypes getSupportarmortype() {
		return supportarmortype;
	}

	public void setSupportarmortype(SupportCommon.SupportArmorTypes supportarmortype) {
		this.supportarmortype = supportarmortype;
	}

	public int getMincrew() {
		return mincrew;
	}

	public void setMincrew(int mincrew) {
		this.mincrew = mincrew;
	}

	public int getStandard_crew() {
		return standard_crew;
	}

	public void setStandard_crew(int standard_crew) {
		this.standard_crew = standard_crew;
	}

	public int getBasecrew() {
		return basecrew;
	}

	public void setBasecrew(int basecrew) {
		this.basecrew = basecrew;
	}

	public int getGunners() {
		return gunners;
	}

	public void setGunners(int gunners) {
		this.gunners = gunners;
	}

	public int getEq_crew() {
		return eq_crew;
	}

	public void setEq_crew(int eq_crew) {
		this.eq_crew = eq_crew;
	}

	public int getMineq_crew() {
		return mineq_crew;
	}

	public void setMineq_crew(int mineq_crew) {
		this.mineq_crew = mineq_crew;
	}

	public int getRobot_crew() {
		return robot_crew;
	}

	public void setRobot_crew(int robot_crew) {
		this.robot_crew = robot_crew;
	}

	public int getMinrobot_crew() {
		return minrobot_crew;
	}

	public void setMinrobot_crew(int minrobot_crew) {
		this.minrobot_crew = minrobot_crew;
	}

	public int getOfficers() {
		return officers;
	}

	public void setOfficers(int officers) {
		this.officers = officers;
	}

	public int getFullpeople() {
		return fullpeople;
	}

	public void setFullpeople(int fullpeople) {
		this.fullpeople = fullpeople;
	}

	public int getFullcrew() {
		return fullcrew;
	}

	public void setFullcrew(int fullcrew) {
		this.fullcrew = fullcrew;
	}

	/**
	 * CalculateWeaponSpecs recomputes mingunners from zero, replacing a value set here.
	 */
	public void setMingunners(int mingunners) {
		this.mingunners = mingunners;
	}

	public int getCrew_in_standard_quarters() {
		return crew_in_standard_quarters;
	}

	public void setCrew_in_standard_quarters(int crew_in_standard_quarters) {
		this.crew_in_standard_quarters = crew_in_standard_quarters;
	}

	public int getCrew_in_transport_bays() {
		return crew_in_transport_bays;
	}

	public void setCrew_in_transport_bays(int crew_in_transport_bays) {
		this.crew_in_transport_bays = crew_in_transport_bays;
	}

	public int getCrew_in_cargo_bays() {
		return crew_in_cargo_bays;
	}

	public void setCrew_in_cargo_bays(int crew_in_cargo_bays) {
		this.crew_in_cargo_bays = crew_in_cargo_bays;
	}

	public int getCrew_in_seating() {
		return crew_in_seating;
	}

	public void setCrew_in_seating(int crew_in_seating) {
		this.crew_in_seating = crew_in_seating;
	}

	public int getCargobay_crew() {
		return cargobay_crew;
	}

	public void setCargobay_crew(int cargobay_crew) {
		this.cargobay_crew = cargobay_crew;
	}

	public List<SupportCargoBay> getSupports_cargobays() {
		return supports_cargobays;
	}

	/**
	 * CalculateEquipmentSpecs clears and refills this list.
	 */
	public void setSupports_cargobays(List<SupportCargoBay> supports_cargobays) {
		this.supports_cargobays = supports_cargobays;
	}

	/**
	 * suggested equipment rating
	 */
	public Equipment_Rating suggested_rating;
	/**
	 * Replaced from _equipment_rating on every CalcCalculatedFields run.
	 */
	public Equipment_Rating equipment_rating;
	/**
	 * Also picks the advanced fire control gunner divisor at ratings E and F.
	 */
	String rating_internal;
	String rating_engine;
	String rating_armor;
	boolean ecm;
	public boolean isCase_eq() {
		return case_eq;
	}

	public void setCase_eq(boolean case_eq) {
		this.case_eq = case_eq;
	}

	public String getFuel_type() {
		return fuel_type;
	}

	public void setFuel_type(String fuel_type) {
		this.fuel_type = fuel_type;
	}

	boolean mast_eq;
	int _tarcomp_crits;

	public double getCrewmass() {
		return crewmass;
	}

	public void setCrewmass(double crewmass) {
		this.crewmass = crewmass;
	}


	double _tarcomp_mass;
	boolean sponsonturret;
	boolean pintle_mount;
	boolean turret1;
	boolean turret2;
	double lf_pintlewpnmass;
	double rt_pintlewpnmass;
	double left_sponson_mass;
	double right_sponson_mass;
	/**
	 * Cleared when the armor limits disallow turrets; entries are added by the weapon and
	 * equipment passes.
	 */
	List<SupportTurret> turrets;

	int max_turret_count;

	String mrmfcstype;
	String srmfcstype;
	String mmlfcstype;
	boolean poweramplifier;
	boolean nullsignaturedevice;
	int _nullsignaturedevice_crits;
	double _nullsignaturedevice_mass;
	boolean voidsignaturedevice;
	int _voidsignaturedevice_crits;
	double _voidsignaturedevice_mass;
	boolean LPS;

	/**
	 * Needed by CalculateFactors, CalculateWeaponSpecs, CalculateEquipmentSpecs and the crew
	 * minimum lookups.
	 */
	SupportCommon.SupportConfig supportconfig;
	List<SupportCommon.ChassisMods> chassismods;
	SupportCommon.SupportEngines supportengine;
	SupportCommon.SupportArmorTypes supportarmortype;
	String hstype;
	int _LPS_crits;

	double _LPS_mass;
	int mincrew;

	int standard_crew;
	int basecrew;
	int gunners;
	int eq_crew;
	int mineq_crew;
	int robot_crew;
	int officers;
	int passengers;
	int cargobay_crew;
	int crew_in_standard_quarters;
	int crew_in_transport_bays;
	int crew_in_cargo_bays;
	int crew_in_seating;

	double ergwpnmass;

	int poweramp_ergwpnheat;

	double poweramp_ergwpnmass;

	// mass of the weapons per turret location, used for calculating the excess mass of turrets
	HashMap<String, Double> turretwpnmass;
	int fullweaponheat;
	int fullcrits;
	int fullpeople;
	int fullcrew;
	boolean armored_motive_system;
	int armored_motive_system_crits;
	double armored_motive_system_mass;
	String jumpjettype;
	int _jumping_crits;
	double _jumping_mass;

	boolean supercharger;
	boolean umu;
	boolean radicalheatsinksystem;
	int _radicalheatsinksystem_crits;
	double _radicalheatsinksystem_mass;
	boolean enviro_sealing;
	int _enviro_sealing_crits;
	double _enviro_sealing_mass;
	String lrmfcstype;
	String cockpittype;
	/**
	 * Changed only through setRoboticcrew; when true it zeroes the human minimums in both crew
	 * methods.
	 */
	boolean roboticcrew;

	int _afront_max;
	int _aleft_max;
	int _arear_max;
	int _aright_max;
	int _arleft_max;
	double _armor_multi;
	int _arotor_max;
	int _arright_max;
	int _aturret2_max;
	int _aturret_max;
	int _case_eq_crits;
	double _case_eq_mass;
	int _ifront_max;
	int _ileft_max;
	int _irear_max;
	int _iright_max;
	int _irleft_max;
	int _irotor_max;
	int _irright_max;
	int _iturret2_max;
	int _iturret_max;
	double _jumping_max;
	double _mast_eq_mass;
	int _maxarmor;
	double _maxarmor_tons;
	int _supercharger_crits;
	double _supercharger_mass;
	double _walking_max;
	/**
	 * Changed only through its setter; CalculateFactors subtracts distributed armor from it.
	 */
	int armor_points_available;
	int armor_points_remaining;
	double armored_components_mass;
	public int available_from;
	int bonusheatsinks;
	int builtinheatsinks;
	boolean case_eq;
	int crewcrits;
	double crewmass;
	/**
	 * Sum of fulldoors over all bays, recomputed by CalculateCargoBaySpecs.
	 */
	int doors;
	int droneos_crits;
	double droneos_mass;
	int ergwpnheat;
	/**
	 * An int, so fractional external masses are truncated on each addition.
	 */
	int externals;
	String fire_control_computer;
	int fire_control_computer_crits;
	double fire_control_computer_mass;
	boolean fractionalaccounting;
	double fuel_range;
	String fuel_type;
	int hexes;
	double hpg_mass;
	boolean lockedturret;
	int maxbuiltinheatsinks;
	int mingunners;
	int minofficers;
	int minrobot_crew;
	double num_jumping;
	double num_running;
	double num_walking;
	/**
	 * Built by CalcCalculatedFields from _crewspec; CalculateCargoBaySpecs adds, updates or
	 * removes the Bay Personnel row and CalculateCrewsSpecs reorders it by type weight.
	 */
	List<SupportCrew> support_crews;
	List<SupportCargoBay> supports_cargobays;
	boolean tarcomp;
	int tech_era;
	int techbase_armor;
	int techbase_engine;
	int techbase_heatsink;
	int techbase_internal;
	int techbase_targeting;
	int turretcrits;

	public boolean isProp() {
		return prop;
	}

	int helipad_count;
	int flight_deck_count;
	int maxexternals;
	int cargobaycrits;
	double cargobaytons;

	/**
	 * Source of configuration, engine, armor, crew, accommodation and cargo bay data; the
	 * constructors, CalculateEquipmentSpecs and FinalizeLoad create it when null.
	 */
	SupportCommon sc;

	public SupportCommon getSc() {
		return sc;
	}

	public void setSc(SupportCommon sc) {
		this.sc = sc;
	}

	public String getSrmfcstype() {
		return srmfcstype;
	}

	public void setSrmfcstype(String srmfcstype) {
		this.srmfcstype = srmfcstype;
	}

	public int getMax_turret_count() {
		return max_turret_count;
	}

	public void setMax_turret_count(int max_turret_count) {
		this.max_turret_count = max_turret_count;
	}

	public int getFlight_deck_count() {
		return flight_deck_count;
	}

	public void setFlight_deck_count(int flight_deck_count) {
		this.flight_deck_count = flight_deck_count;
	}

	public int getHelipad_count() {
		return helipad_count;
	}

	public void setHelipad_count(int helipad_count) {
		this.helipad_count = helipad_count;
	}

	public int getCargobaycrits() {
		return cargobaycrits;
	}

	public void setCargobaycrits(int cargobaycrits) {
		this.cargobaycrits = cargobaycrits;
	}
	public double getNum_walking() {
		return num_walking;
	}

	public void setNum_walking(double num_walking) {
		this.num_walking = num_walking;
	}

	public double getNum_running() {
		return num_running;
	}

	public void setNum_running(double num_running) {
		this.num_running = num_running;
	}

	public double getNum_jumping() {
		return num_jumping;
	}

	public void setNum_jumping(double num_jumping) {
		this.num_jumping = num_jumping;
	}

	boolean hpg;

	boolean blueshield;

	double _blueshield_mass;

	public double getStructuretons() {
		return structuretons;
	}

	public String get_internaltype() {
		return _internaltype;
	}

	int _blueshield_crits;

	public String get_cockpits() {
		return _cockpits;
	}

	public String get_poweramplifier() {
		return _poweramplifier;
	}

	public int get_supercharger_crits() {
		return _supercharger_crits;
	}

	public String get_fuel() {
		return _fuel;
	}

	public double get_fuelmass() {
		return this._fuelmass;
	}

	public double get_heatsink_mass() {
		return _heatsink_mass;
	}

	public int get_heatsink_capacity() {
		return _heatsink_capacity;
	}

	public int getDoors() {
		return doors;
	}

	/**
	 * CalculateCargoBaySpecs recomputes doors and replaces this value.
	 */
	public void setDoors(int i) {
		doors = i;
	}

	public String get_jumpjetmanufacturer() {
		return this._jumpjetmanufacturer;
	}

	public double get_crewmass() {
		return _crewmass;
	}

	public double get_mass() {
		return this._mass;
	}

	public double get_jumping_mass() {
		return this._jumping_mass;
	}

	public double get_enginemass() {
		return _enginemass;
	}

	public double get_enginespecmass() {
		return _enginespecmass;
	}

	public String get_enginetype() {
		return _enginetype;
	}

	public String get_manufacturer() {
		return this._manufacturer;
	}

	public String get_jumping() {
		return this._jumping;
	}

	public double get_armor_tonnage() {
		return _armor_tonnage;
	}

	public String get_location() {
		return this._location;
	}

	public double get_mast_eq_mass() {
		return this._mast_eq_mass;
	}

	public double get_armor_multi() {
		return _armor_multi;
	}

	public String get_armor_type() {
		return this._armor_type;
	}

	public String get_targetingsystem() {
		return this._targetingsystem;
	}

	public String get_chassistype() {
		return this._chassistype;
	}

	public double get_tarcomp_mass() {
		return this._tarcomp_mass;
	}

	public int get_armor_points() {
		return _armor_points;
	}

	public double get_voidsignaturedevice_mass() {
		return this._voidsignaturedevice_mass;
	}

	public String get_shielding() {
		return _shielding;
	}

	public void set_armor_multi(double i) {
		_armor_multi = i;
	}

	public double get_blueshield_mass() {
		return _blueshield_mass;
	}

	public String get_heatsink_type() {
		return _heatsink_type;
	}

	public String get_weaponvalue() {
		return _weaponvalue;
	}

	public int get_irear() {
		return _irear;
	}

	public String get_config() {
		return this._config;
	}

	public int get_irear_max() {
		return _irear_max;
	}

	public int get_crewcrits() {
		return _crewcrits;
	}

	public String get_running() {
		return this._running;
	}

	public int get_bv1_mf() {
		return _bv1_mf;
	}

	public String get_enginespec() {
		return _enginespec;
	}

	public double get_shieldingmass() {
		return this._shieldingmass;
	}

	public int get_ileft_max() {
		return _ileft_max;
	}

	public int get_irleft_max() {
		return _irleft_max;
	}

	int _mast_eq_crits;

	public int get_armor_crits() {
		return this._armor_crits;
	}

	public int get_afront() {
		return _afront;
	}

	public int get_ileft() {
		return _ileft;

	}

	public int get_arotor() {
		return _arotor;
	}

	public int get_aleft_max() {
		return _aleft_max;
	}

	public int get_irleft() {
		return _irleft;

	}

	public int get_irotor_max() {
		return _irotor_max;
	}

	public int get_aright_max() {
		return _aright_max;
	}

	public int get_aturret2_max() {
		return _aturret2_max;
	}

	public int get_irotor() {
		return _irotor;
	}

	public int get_arright_max() {
		return _arright_max;
	}

	public String get_enginename() {
		return this._enginename;
	}

	public int get_arright() {
		return this._arright;
	}

	public int get_arleft() {

		return _arleft;
	}

	public int get_irright() {
		return _irright;
	}

	public int get_aturret2() {

		return _aturret2;
	}

	public int get_afront_max() {
		return _afront_max;
	}

	public String getLrmfcstype() {
		return lrmfcstype;
	}

	public int get_aturret_max() {
		return _aturret_max;
	}

	public int get_aturret() {
		return this._aturret;
	}

	public String get_communicationsystem() {
		return this._communicationsystem;
	}

	public double get_jumping_max() {
		return this._jumping_max;
	}

	public int get_maxarmor() {
		return _maxarmor;
	}

	public double get_supercharger_mass() {
		return _supercharger_mass;
	}

	public int get_jumping_crits() {
		return this._jumping_crits;
	}

	public String[] getArmor_locations() {
		return armor_locations;
	}

	public int getArmor_points_available() {
		return armor_points_available;
	}

	public int getArmor_points_remaining() {
		return armor_points_remaining;
	}

	public double getArmored_components_mass() {
		return armored_components_mass;
	}

	public int getArmored_motive_system_crits() {
		return armored_motive_system_crits;
	}

	public double getArmored_motive_system_mass() {
		return armored_motive_system_mass;
	}

	public int getAvailable_from() {
		return available_from;
	}

	public int getBuiltinheatsinks() {
		return builtinheatsinks;
	}

	public double getCargobaytons() {
		return cargobaytons;
	}

	public String getCockpittype() {
		return cockpittype;
	}

	public int getCrewandcontrolcrits() {
		return crewandcontrolcrits;
	}

	public int getCrewcrits() {
		return crewcrits;
	}

	public int getDroneos_crits() {
		return droneos_crits;
	}

	public double getDroneos_mass() {
		return droneos_mass;
	}

	public Equipment_Rating getEquipment_rating() {
		return equipment_rating;
	}

	public double getErgwpnmass() {
		return ergwpnmass;
	}

	public String getFire_control_computer() {
		return fire_control_computer;
	}

	public int getFire_control_computer_crits() {
		return fire_control_computer_crits;
	}

	public double getFire_control_computer_mass() {
		return fire_control_computer_mass;
	}

	public double getFuel_range() {
		return fuel_range;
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

	public String getJumpjettype() {
		return jumpjettype;
	}

	public int getMaxbuiltinheatsinks() {
		return maxbuiltinheatsinks;
	}

	/**
	 * Matches the "S" code passed to UnitDetail.
	 */
	public String getMf_type() {
		return "S";
	}

	public int getMingunners() {
		return mingunners;
	}

	public int getMinofficers() {
		return minofficers;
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

	/**
	 * Includes the cargo bay crits added at the end of CalculateEquipmentSpecs.
	 */
	public int getOtherequipment_crits() {
		return otherequipment_crits;
	}

	public double getOtherequipment_mass() {
		return otherequipment_mass;
	}

	public int getPassengers() {
		return passengers;
	}

	public double getPintle_mount_mass() {
		return pintle_mount_mass;
	}

	public double getPintlemount_excess() {
		return pintlemount_excess;
	}

	public double getPintlewpnmass() {
		return pintlewpnmass;
	}

	public String getRating_armor() {
		return rating_armor;
	}

	public String getRating_engine() {
		return rating_engine;
	}

	public String getRating_internal() {
		return rating_internal;
	}

	public int getSponsonturret_crits() {
		return sponsonturret_crits;
	}

	public double getSponsonturret_mass() {
		return sponsonturret_mass;
	}

	public double getSponsonturretmass_excess() {
		return sponsonturretmass_excess;
	}

	public double getSponsonwpnmass() {
		return sponsonwpnmass;
	}

	public int getStructurecrits() {
		return structurecrits;
	}

	public Equipment_Rating getSuggested_rating() {
		return suggested_rating;
	}

	/**
	 * After CalculateCrewsSpecs the rows are ordered by crew type weight.
	 */
	public List<SupportCrew> getSupport_crews() {
		return support_crews;
	}

	public List<SupportEquipment> getSupport_equipments() {
		return support_equipments;
	}

	public List<SupportWeapon> getSupport_weapons() {
		return support_weapons;
	}

	public int getTargetingcrits() {
		return targetingcrits;
	}

	public double getTargetingtons() {
		return targetingtons;
	}

	public int getTech_era() {
		return tech_era;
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

	public int getTechbase_targeting() {
		return techbase_targeting;
	}

	public double getTurret1mass_excess() {
		return turret1mass_excess;
	}

	public double getTurret2mass_excess() {
		return turret2mass_excess;
	}

	public int getTurretcrits() {
		return turretcrits;
	}

	public double getTurretmass() {
		return turretmass;
	}

	public List<SupportTurret> getTurrets() {
		return turrets;
	}

	public String getUndisterr() {
		return undisterr;
	}

	public int get_LPS_crits() {
		return _LPS_crits;
	}

	public double get_LPS_mass() {
		return _LPS_mass;
	}

	public int get_aleft() {
		return _aleft;
	}

	public int get_arear() {
		return _arear;
	}

	public int get_arear_max() {
		return _arear_max;
	}

	public int get_aright() {
		return _aright;
	}

	public int get_arleft_max() {
		return _arleft_max;
	}

	public String get_armor_manufacturer() {
		return _armor_manufacturer;
	}

	public int get_arotor_max() {
		return _arotor_max;
	}

	public String get_battleforce2() {
		return _battleforce2;
	}

	public int get_blueshield_crits() {
		return _blueshield_crits;
	}

	public int get_bv() {
		return _bv;
	}

	public int get_bv1_hm() {
		return _bv1_hm;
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

	public int get_case_eq_crits() {
		return _case_eq_crits;
	}

	public double get_case_eq_mass() {
		return _case_eq_mass;
	}

	public String get_chassis_modifications() {
		return _chassis_modifications;
	}

	public int get_cockpitcrits() {
		return _cockpitcrits;
	}

	public double get_cockpitmass() {
		return _cockpitmass;
	}

	public double get_cost() {
		return _cost;
	}

	public String get_crew() {
		return _crew;
	}

	public String get_crewspec() {
		return _crewspec;
	}

	public String get_damagefactor() {
		return _damagefactor;
	}

	public int get_enginecrits() {
		return _enginecrits;
	}

	public int get_enginespeccrits() {
		return _enginespeccrits;
	}

	public int get_enviro_sealing_crits() {
		return _enviro_sealing_crits;
	}

	public double get_enviro_sealing_mass() {
		return _enviro_sealing_mass;
	}

	public String get_equipment_rating() {
		return _equipment_rating;
	}

	public int get_heatsink_crits() {
		return _heatsink_crits;
	}

	public int get_ifront() {
		return _ifront;
	}

	public int get_ifront_max() {
		return _ifront_max;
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

	public int get_iright() {
		return _iright;
	}

	public int get_iright_max() {
		return _iright_max;
	}

	public int get_irright_max() {
		return _irright_max;
	}

	public int get_iturret() {
		return _iturret;
	}

	public int get_iturret2() {
		return _iturret2;
	}

	public int get_iturret2_max() {
		return _iturret2_max;
	}

	public int get_iturret_max() {
		return _iturret_max;
	}

	public int get_mast_eq_crits() {
		return _mast_eq_crits;
	}

	public double get_maxarmor_tons() {
		return _maxarmor_tons;
	}

	public int get_nullsignaturedevice_crits() {
		return _nullsignaturedevice_crits;
	}

	public double get_nullsignaturedevice_mass() {
		return _nullsignaturedevice_mass;
	}

	public int get_poweramplifiercrits() {
		return _poweramplifiercrits;
	}

	public double get_poweramplifiermass() {
		return _poweramplifiermass;
	}

	public int get_radicalheatsinksystem_crits() {
		return _radicalheatsinksystem_crits;
	}

	public double get_radicalheatsinksystem_mass() {
		return _radicalheatsinksystem_mass;
	}

	public int get_shieldingcrits() {
		return _shieldingcrits;
	}

	public int get_tarcomp_crits() {
		return _tarcomp_crits;
	}

	public int get_utype() {
		return _utype;
	}

	public int get_voidsignaturedevice_crits() {
		return _voidsignaturedevice_crits;
	}

	public String get_walking() {
		return _walking;
	}

	public double get_walking_max() {
		return _walking_max;
	}

	public boolean isAerospace_unit() {
		return aerospace_unit;
	}

	public boolean isArmored_motive_system() {
		return armored_motive_system;
	}

	public boolean isBlueshield() {
		return blueshield;
	}

	public boolean isCleanupequipment() {
		return cleanupequipment;
	}

	public boolean isDroneos() {
		return droneos;
	}

	public boolean isEcm() {
		return ecm;
	}

	public boolean isEnviro_sealing() {
		return enviro_sealing;
	}

	public boolean isForcecalcs() {
		return forcecalcs;
	}

	public boolean isFractionalaccounting() {
		return fractionalaccounting;
	}

	public boolean isHpg() {
		return hpg;
	}

	public boolean isLPS() {
		return LPS;
	}

	public boolean isLockedturret() {
		return lockedturret;
	}

	public boolean isMast_eq() {
		return mast_eq;
	}

	public boolean isNullsignaturedevice() {
		return nullsignaturedevice;
	}

	public boolean isOmni() {
		return omni;
	}

	public boolean isPintle_mount() {
		return pintle_mount;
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

	public boolean isSponsonturret() {
		return sponsonturret;
	}

	public boolean isSupercharger() {
		return supercharger;
	}

	public boolean isTarcomp() {
		return tarcomp;
	}

	public boolean isTrailer() {
		return trailer;
	}

	public boolean isTurret1() {
		return turret1;
	}

	public boolean isTurret2() {
		return turret2;
	}

	public boolean isUmu() {
		return umu;
	}

	public boolean isVoidsignaturedevice() {
		return voidsignaturedevice;
	}

	public void setAerospace_unit(boolean aerospace_unit) {
		this.aerospace_unit = aerospace_unit;
	}

	public void setArmor_locations(String[] armor_locations) {
		this.armor_locations = armor_locations;
	}

	/**
	 * armor_points_remaining follows at the next CalculateFactors.
	 */
	public void setArmor_points_available(int armor_points_available) {
		this.armor_points_available = armor_points_available;
	}

	public void setArmor_points_remaining(int armor_points_remaining) {
		this.armor_points_remaining = armor_points_remaining;
	}

	public void setArmored_components_mass(double armored_components_mass) {
		this.armored_components_mass = armored_components_mass;
	}

	public void setArmored_motive_system(boolean armored_motive_system) {
		this.armored_motive_system = armored_motive_system;
	}

	public void setArmored_motive_system_crits(int armored_motive_system_crits) {
		this.armored_motive_system_crits = armored_motive_system_crits;
	}

	public void setArmored_motive_system_mass(double armored_motive_system_mass) {
		this.armored_motive_system_mass = armored_motive_system_mass;
	}

	public void setAvailable_from(int available_from) {
		this.available_from = available_from;
	}

	public void setBlueshield(boolean blueshield) {
		this.blueshield = blueshield;
	}

	public void setBuiltinheatsinks(int builtinheatsinks) {
		this.builtinheatsinks = builtinheatsinks;
	}

	public void setCargobaytons(double cargobaytons) {
		this.cargobaytons = cargobaytons;
	}

	/**
	 * Setting false makes the next CalculateEquipmentSpecs move misplaced parts into the weapons
	 * again.
	 */
	public void setCleanupequipment(boolean cleanupequipment) {
		this.cleanupequipment = cleanupequipment;
	}

	public void setCockpittype(String cockpittype) {
		this.cockpittype = cockpittype;
	}

	public void setCrewandcontrolcrits(int crewandcontrolcrits) {
		this.crewandcontrolcrits = crewandcontrolcrits;
	}

	public void setCrewcrits(int crewcrits) {
		this.crewcrits = crewcrits;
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

	public void setEcm(boolean ecm) {
		this.ecm = ecm;
	}

	public void setEnviro_sealing(boolean enviro_sealing) {
		this.enviro_sealing = enviro_sealing;
	}

	public void setEquipment_rating(Equipment_Rating equipment_rating) {
		this.equipment_rating = equipment_rating;
	}

	public void setErgwpnmass(double ergwpnmass) {
		this.ergwpnmass = ergwpnmass;
	}

	public void setFire_control_computer(String fire_control_computer) {
		this.fire_control_computer = fire_control_computer;
	}

	public void setFire_control_computer_crits(int fire_control_computer_crits) {
		this.fire_control_computer_crits = fire_control_computer_crits;
	}

	public void setFire_control_computer_mass(double fire_control_computer_mass) {
		this.fire_control_computer_mass = fire_control_computer_mass;
	}

	public void setFractionalaccounting(boolean fractionalaccounting) {
		this.fractionalaccounting = fractionalaccounting;
	}

	public void setFuel_range(double fuel_range) {
		this.fuel_range = fuel_range;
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

	public void setJumpjettype(String jumpjettype) {
		this.jumpjettype = jumpjettype;
	}

	public void setLPS(boolean LPS) {
		this.LPS = LPS;
	}

	public void setLrmfcstype(String lrmfcstype) {
		this.lrmfcstype = lrmfcstype;
	}

	public void setMast_eq(boolean mast_eq) {
		this.mast_eq = mast_eq;
	}

	public void setMaxbuiltinheatsinks(int maxbuiltinheatsinks) {
		this.maxbuiltinheatsinks = maxbuiltinheatsinks;
	}

	public void setMaxdoors(int maxdoors) {
		this.maxdoors = maxdoors;
	}

	public void setMinofficers(int minofficers) {
		this.minofficers = minofficers;
	}

	public void setMmlfcstype(String mmlfcstype) {
		this.mmlfcstype = mmlfcstype;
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

	public void setNullsignaturedevice(boolean nullsignaturedevice) {
		this.nullsignaturedevice = nullsignaturedevice;
	}

	public void setOmni(boolean omni) {
		this.omni = omni;
	}

	public void setOtherequipment_crits(int otherequipment_crits) {
		this.otherequipment_crits = otherequipment_crits;
	}

	public void setOtherequipment_mass(double otherequipment_mass) {
		this.otherequipment_mass = otherequipment_mass;
	}

	public void setPassengers(int passengers) {
		this.passengers = passengers;
	}

	public void setPintle_mount(boolean pintle_mount) {
		this.pintle_mount = pintle_mount;
	}

	public void setPintle_mount_mass(double pintle_mount_mass) {
		this.pintle_mount_mass = pintle_mount_mass;
	}

	public void setPintlemount_excess(double pintlemount_excess) {
		this.pintlemount_excess = pintlemount_excess;
	}

	public void setPintlewpnmass(double pintlewpnmass) {
		this.pintlewpnmass = pintlewpnmass;
	}

	public void setPoweramplifier(boolean poweramplifier) {
		this.poweramplifier = poweramplifier;
	}

	public void setProp(boolean prop) {
		this.prop = prop;
	}

	public void setRadicalheatsinksystem(boolean radicalheatsinksystem) {
		this.radicalheatsinksystem = radicalheatsinksystem;
	}

	public void setRating_armor(String rating_armor) {
		this.rating_armor = rating_armor;
	}

	public void setRating_engine(String rating_engine) {
		this.rating_engine = rating_engine;
	}

	public void setRating_internal(String rating_internal) {
		this.rating_internal = rating_internal;
	}

	public void setRoboticcrew(boolean roboticcrew) {
		this.roboticcrew = roboticcrew;
	}

	public void setSponsonturret(boolean sponsonturret) {
		this.sponsonturret = sponsonturret;
	}

	public void setSponsonturret_crits(int sponsonturret_crits) {
		this.sponsonturret_crits = sponsonturret_crits;
	}

	public void setSponsonturret_mass(double sponsonturret_mass) {
		this.sponsonturret_mass = sponsonturret_mass;
	}

	public void setSponsonturretmass_excess(double sponsonturretmass_excess) {
		this.sponsonturretmass_excess = sponsonturretmass_excess;
	}

	public void setSponsonwpnmass(double sponsonwpnmass) {
		this.sponsonwpnmass = sponsonwpnmass;
	}

	public void setStructurecrits(int structurecrits) {
		this.structurecrits = structurecrits;
	}

	public void setStructuretons(double structuretons) {
		this.structuretons = structuretons;
	}

	public void setSuggested_rating(Equipment_Rating suggested_rating) {
		this.suggested_rating = suggested_rating;
	}

	public void setSupercharger(boolean supercharger) {
		this.supercharger = supercharger;
	}

	/**
	 * CalculateCrewsSpecs fills missing accommodation and type on these rows.
	 */
	public void setSupport_crews(List<SupportCrew> support_crews) {
		this.support_crews = support_crews;
	}

	public void setTarcomp(boolean tarcomp) {
		this.tarcomp = tarcomp;
	}

	public void setTargetingcrits(int targetingcrits) {
		this.targetingcrits = targetingcrits;
	}

	public void setTargetingtons(double targetingtons) {
		this.targetingtons = targetingtons;
	}

	public void setTech_era(int tech_era) {
		this.tech_era = tech_era;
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

	public void setTechbase_targeting(int techbase_targeting) {
		this.techbase_targeting = techbase_targeting;
	}

	public void setTrailer(boolean trailer) {
		this.trailer = trailer;
	}

	public void setTurret1(boolean turret1) {
		this.turret1 = turret1;
	}

	public void setTurret1mass_excess(double turret1mass_excess) {
		this.turret1mass_excess = turret1mass_excess;
	}

	public void setTurret2(boolean turret2) {
		this.turret2 = turret2;
	}

	public void setTurret2mass_excess(double turret2mass_excess) {
		this.turret2mass_excess = turret2mass_excess;
	}

	public void setTurretcrits(int turretcrits) {
		this.turretcrits = turretcrits;
	}

	public void setTurretmass(double turretmass) {
		this.turretmass = turretmass;
	}

	public void setTurrets(List<SupportTurret> turrets) {
		this.turrets = turrets;
	}

	public void setUmu(boolean umu) {
		this.umu = umu;
	}

	public void setUndisterr(String undisterr) {
		this.undisterr = undisterr;
	}

	public void setVoidsignaturedevice(boolean voidsignaturedevice) {
		this.voidsignaturedevice = voidsignaturedevice;
	}

	public void set_LPS_crits(int i) {
		_LPS_crits = i;
	}

	public void set_LPS_mass(double d) {
		_LPS_mass = d;
	}

	public void set_afront(int i) {
		_afront = i;
	}

	public void set_afront_max(int i) {
		_afront_max = i;
	}

	public void set_aleft(int i) {
		_aleft = i;
	}

	public void set_aleft_max(int i) {
		_aleft_max = i;
	}

	public void set_arear(int i) {
		_arear = i;
	}

	public void set_arear_max(int i) {
		_arear_max = i;
	}

	public void set_aright(int i) {
		_aright = i;
	}

	public void set_aright_max(int i) {
		_aright_max = i;
	}

	public void set_arleft(int i) {
		_arleft = i;
	}

	public void set_arleft_max(int i) {
		_arleft_max = i;
	}

	public void set_armor_crits(int i) {
		_armor_crits = i;
	}

	public void set_armor_manufacturer(String s) {
		_armor_manufacturer = s;
	}

	public void set_armor_points(int i) {
		_armor_points = i;
	}

	public void set_armor_tonnage(double d) {
		_armor_tonnage = d;
	}

	public void set_armor_type(String s) {
		_armor_type = s;
	}

	public void set_arotor(int i) {
		_arotor = i;
	}

	public void set_arotor_max(int i) {
		_arotor_max = i;
	}

	public void set_arright(int i) {
		_arright = i;
	}

	public void set_arright_max(int i) {
		_arright_max = i;
	}

	public void set_aturret(int i) {
		_aturret = i;
	}

	public void set_aturret2(int i) {
		_aturret2 = i;
	}

	public void set_aturret2_max(int i) {
		_aturret2_max = i;
	}

	public void set_aturret_max(int i) {
		_aturret_max = i;
	}

	public void set_battleforce2(String s) {
		_battleforce2 = s;
	}

	public void set_blueshield_crits(int i) {
		_blueshield_crits = i;
	}

	public void set_blueshield_mass(double d) {
		_blueshield_mass = d;
	}

	public void set_bv(int i) {
		_bv = i;
	}

	public void set_bv1_hm(int i) {
		_bv1_hm = i;
	}

	public void set_bv1_mf(int i) {
		_bv1_mf = i;
	}

	public void set_bv1_w_c3(int i) {
		_bv1_w_c3 = i;
	}

	public void set_bv2(int i) {
		_bv2 = i;
	}

	public void set_bv2_hm(int i) {
		_bv2_hm = i;
	}

	public void set_bv2_mf(int i) {
		_bv2_mf = i;
	}

	public void set_case_eq_crits(int i) {
		_case_eq_crits = i;
	}

	public void set_case_eq_mass(double d) {
		_case_eq_mass = d;
	}

	public void set_chassis_modifications(String s) {
		_chassis_modifications = s;
	}

	public void set_chassistype(String s) {
		_chassistype = s;
	}

	public void set_cockpitcrits(int i) {
		_cockpitcrits = i;
	}

	public void set_cockpitmass(double d) {
		_cockpitmass = d;
	}

	public void set_cockpits(String s) {
		_cockpits = s;
	}

	public void set_communicationsystem(String s) {
		_communicationsystem = s;
	}

	public void set_config(String s) {
		_config = s;
	}

	public void set_cost(double d) {
		_cost = d;
	}

	public void set_crew(String s) {
		_crew = s;
	}

	public void set_crewcrits(int i) {
		_crewcrits = i;
	}

	public void set_crewmass(double d) {
		_crewmass = d;
	}

	/**
	 * Parsed only at the next CalcCalculatedFields; CalculateCrewsSpecs overwrites it from the
	 * crew list.
	 */
	public void set_crewspec(String s) {
		_crewspec = s;
	}

	public void set_damagefactor(String s) {
		_damagefactor = s;
	}

	public void set_enginecrits(int i) {
		_enginecrits = i;
	}

	public void set_enginemass(double d) {
		_enginemass = d;
	}

	public void set_enginename(String s) {
		_enginename = s;
	}

	public void set_enginespec(String s) {
		_enginespec = s;
	}

	public void set_enginespeccrits(int i) {
		_enginespeccrits = i;
	}

	public void set_enginespecmass(double d) {
		_enginespecmass = d;
	}

	public void set_enginetype(String s) {
		_enginetype = s;
	}

	public void set_enviro_sealing_crits(int i) {
		_enviro_sealing_crits = i;
	}

	public void set_enviro_sealing_mass(double d) {
		_enviro_sealing_mass = d;
	}

	/**
	 * Parsed into equipment_rating only at the next CalcCalculatedFields.
	 */
	public void set_equipment_rating(String s) {
		_equipment_rating = s;
	}

	public void set_fuel(String s) {
		_fuel = s;
	}

	public void set_fuelmass(double d) {
		_fuelmass = d;
	}

	public void set_heatsink_capacity(int i) {
		_heatsink_capacity = i;
	}

	public void set_heatsink_crits(int i) {
		_heatsink_crits = i;
	}

	public void set_heatsink_mass(double d) {
		_heatsink_mass = d;
	}

	public void set_heatsink_type(String s) {
		_heatsink_type = s;
	}

	public void set_ifront(int i) {
		_ifront = i;
	}

	public void set_ifront_max(int i) {
		_ifront_max = i;
	}

	public void set_ileft(int i) {
		_ileft = i;
	}

	public void set_ileft_max(int i) {
		_ileft_max = i;
	}

	public void set_internalcrits(int i) {
		_internalcrits = i;
	}

	public void set_internalmass(double d) {
		_internalmass = d;
	}

	public void set_internalpoints(int i) {
		_internalpoints = i;
	}

	public void set_internaltype(String s) {
		_internaltype = s;
	}

	public void set_irear(int i) {
		_irear = i;
	}

	public void set_irear_max(int i) {
		_irear_max = i;
	}

	public void set_iright(int i) {
		_iright = i;
	}

	public void set_iright_max(int i) {
		_iright_max = i;
	}

	public void set_irleft(int i) {
		_irleft = i;
	}

	public void set_irleft_max(int i) {
		_irleft_max = i;
	}

	public void set_irotor(int i) {
		_irotor = i;
	}

	public void set_irotor_max(int i) {
		_irotor_max = i;
	}

	public void set_irright(int i) {
		_irright = i;
	}

	public void set_irright_max(int i) {
		_irright_max = i;
	}

	public void set_iturret(int i) {
		_iturret = i;
	}

	public void set_iturret2(int i) {
		_iturret2 = i;
	}

	public void set_iturret2_max(int i) {
		_iturret2_max = i;
	}

	public void set_iturret_max(int i) {
		_iturret_max = i;
	}

	public void set_jumping(String s) {
		_jumping = s;
	}

	public void set_jumping_crits(int i) {
		_jumping_crits = i;
	}

	public void set_jumping_mass(double d) {
		_jumping_mass = d;
	}

	public void set_jumping_max(double d) {
		_jumping_max = d;
	}

	public void set_jumpjetmanufacturer(String s) {
		_jumpjetmanufacturer = s;
	}

	public void set_location(String s) {
		_location = s;
	}

	public void set_manufacturer(String s) {
		_manufacturer = s;
	}

	/**
	 * Derived values such as maxspace, armored motive mass and crew mass change only when the
	 * Calculate chain reruns.
	 */
	public void set_mass(double d) {
		_mass = d;
	}

	public void set_mast_eq_crits(int i) {
		_mast_eq_crits = i;
	}

	public void set_mast_eq_mass(double d) {
		_mast_eq_mass = d;
	}

	public void set_maxarmor(int i) {
		_maxarmor = i;
	}

	public void set_maxarmor_tons(double d) {
		_maxarmor_tons = d;
	}

	public void set_nullsignaturedevice_crits(int i) {
		_nullsignaturedevice_crits = i;
	}

	public void set_nullsignaturedevice_mass(double d) {
		_nullsignaturedevice_mass = d;
	}

	public void set_poweramplifier(String s) {
		_poweramplifier = s;
	}

	public void set_poweramplifiercrits(int i) {
		_poweramplifiercrits = i;
	}

	public void set_poweramplifiermass(double d) {
		_poweramplifiermass = d;
	}

	public void set_radicalheatsinksystem_crits(int i) {
		_radicalheatsinksystem_crits = i;
	}

	public void set_radicalheatsinksystem_mass(double d) {
		_radicalheatsinksystem_mass = d;
	}

	public void set_running(String s) {
		_running = s;
	}

	/**
	 * Holds accommodation ids by crew position, read at the next CalcCalculatedFields.
	 */
	public void set_shielding(String s) {
		_shielding = s;
	}

	public void set_shieldingcrits(int i) {
		_shieldingcrits = i;
	}

	public void set_shieldingmass(double d) {
		_shieldingmass = d;
	}

	public void set_supercharger_crits(int i) {
		_supercharger_crits = i;
	}

	public void set_supercharger_mass(double d) {
		_supercharger_mass = d;
	}

	public void set_tarcomp_crits(int i) {
		_tarcomp_crits = i;
	}

	public void set_tarcomp_mass(double d) {
		_tarcomp_mass = d;
	}

	public void set_targetingsystem(String s) {
		_targetingsystem = s;
	}

	public void set_utype(int i) {
		_utype = i;
	}

	public void set_voidsignaturedevice_crits(int i) {
		_voidsignaturedevice_crits = i;
	}

	public void set_voidsignaturedevice_mass(double d) {
		_voidsignaturedevice_mass = d;
	}

	/**
	 * Must be numeric, optionally followed by "[", or the parse in CalcCalculatedFields throws.
	 */
	public void set_walking(String s) {
		_walking = s;
	}

	public void set_walking_max(double d) {
		_walking_max = d;
	}

	public void set_weaponvalue(String s) {
		_weaponvalue = s;
	}

}

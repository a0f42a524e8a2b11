/*
 * Holds one equipment or weapon entry as raw text and number fields, and derives numeric and
 * display values from them. Every constructor ends by calling SetCalcFields, which cleans the mass
 * and cost text and parses heat, costs, tech-era dates, the aerospace range band and type codes,
 * and sets flags from the names. CalculateDamageType is separate and must run before the Alpha
 * Strike step, because it fills numdamage, per-range damage, damage_type and missiles.
 * getDmgFactor and CalculateAlphaStrikeValuesFromBT read those values to fill the attached
 * AlphaStrike_Wpn, and CalculateFactors creates that object when none is attached. Setters only
 * store a value, so derived fields keep their old values until the calculation methods run again.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serializable so an entry can be stored or passed whole; Cloneable through the shallow clone near
 * the end of the class.
 */
public class Mechtech_wpn implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by _eq_class_type_id_num. The constructor that looks the name up here needs ids 0 to
	 * 11, and an unparseable id becomes 0, giving "NA". The code also tests id 5 and id 9
	 * directly, which are the melee and naval entries in this array.
	 */
	public static final String[] EQCLASSTYPES = new String[] { "NA", "Equipment", "Energy weapons", "Ballistic weapons",
			"Missile weapons", "Melee weapons", "Construction parts", "Industrial equipment",
			"Battle Armor or Infantry Equipment", "Naval Equipment", "Ammunition", "Augmentation" };

	/* PROPERTIES */
	// EQ
	int _id;// a.`id`
	/**
	 * Looked up in SupportCommon.AP_EQUIPMENT_IDS by SetCalcFields to decide apwpn.
	 */
	int _mechtech_eq_id;
	String _wpn_name;// b.`name`,
	String _wpn_shortname;// b.shortname,
	String _wpn_hmpname;
	String _wpn_hmpname_alt;
	/**
	 * Split on commas into wpn_type_codes. For apwpn entries it is also split into eqcode_class,
	 * eqcode_type, eqcode_damagetype and eqcode_specialfeature.
	 */
	String _wpn_type;
	/**
	 * A value of 1 makes the per-round ammo cost methods return the cost unchanged and multiplies
	 * the Alpha Strike class factor by 10. A value of 0 makes the per-ton ammo cost methods return
	 * the cost unchanged.
	 */
	int _wpn_scale;// b.scale,
	String _wpn_picture;// b.picture
	int _wpn_lvl;// a.`level`
	int _usedby;// b.usedby
	/**
	 * Text such as "10+1" or "2/shot" is split by SetCalcFields into baseheat, numheat and
	 * heat_extra. Text containing "NA" gives numheat 0.
	 */
	String _heat;// b.heat
	/**
	 * Filled from _heat by SetCalcFields when it is empty and _heat is not; it is parsed only for
	 * its leading number.
	 */
	String _aero_heat;// b.aero_heat
	String _crit;// b.crit
	String _crit_p;// b.crit_p
	String _crit_cv;// b.crit_cv
	String _crit_sv;// b.crit_sv
	String _crit_f;// b.crit_f
	String _crit_sc;// b.crit_sc
	String _crit_ds;// b.crit_ds
	String _crit_js;// b.crit_js
	String _crit_ws;// b.crit_ws
	String _crit_ss;// b.crit_ss
	String _crit_ms;
	/**
	 * Mass in tons as text. SetCalcFields removes "*" and "," before vis_mass and mass_in_tons are
	 * derived, so "1,000*" becomes "1000".
	 */
	String _mass;// b.mass
	/**
	 * Searched case-insensitively for "short", "medium", "long" and "extreme" to choose
	 * aerospace_range.
	 */
	String _rangetxt;// b.rangetxt
	/**
	 * Drives the below-minimum to-hit penalty and the Alpha Strike short-range reduction.
	 */
	int _minimum;// b.minimum
	int _range_s;// b.range_s
	int _range_m;// b.range_m
	int _range_l;// b.range_l
	/**
	 * When 0, SetCalcFields sets it to twice _range_m if both _range_m and _range_l are positive;
	 * for example _range_m 10 gives 20.
	 */
	int _range_x;// b.range_x
	/**
	 * CalculateDamageType takes the first number before any ",", "(" or "/" as numdamage.
	 * Slash-separated values such as "10/8/5" become per-range damage when no other damage type
	 * applies.
	 */
	String _damage;// b.damage
	String _damage_aero;// b.damage_aero
	/**
	 * Divides 1000 in the kg-per-shot methods. It also divides or multiplies the ammo cost in the
	 * no-argument cost methods when _wpn_scale is not 1 (per round) or not 0 (per ton).
	 */
	double _ammo;// b.ammo
	/**
	 * Parsed as an integer modifier by getToHitNumber. Text containing "NA", or any unparseable
	 * text, counts as 0.
	 */
	String _tohit;// b.tohit
	String _tc;// b.tc
	double _bv;// b.bv
	double _ammo_bv;
	/**
	 * Cleaned of "*" and "," by SetCalcFields and parsed into eq_cost_num.
	 */
	String _eq_cost;// b.cost
	String _ammo_cost;// b.ammo_cost
	String _rules_level;// b.rules_level
	/**
	 * Either "IS / Clan" text split at "/", or a single value that _usedby assigns to one or both
	 * eras.
	 */
	String _latest_intro;// b.latest_intro
	String _tech_rating;// b.tech_rating
	String _picture;// b.picture
	int _defensive;// b.defensive
	double _bv1;// b.bv1
	double _ammo_bv1;
	int alpha_strike_artillery_id;// b.alpha_strike_artillery_id
	int alpha_strike_wpn_id;// b.alpha_strike_wpn_id
	String crit_ba;// b.crit_ba
	/**
	 * When non-empty, it is returned as is by getAmmo_kg_per_shot and parsed by
	 * getAmmo_kg_per_shotD, ahead of any value computed from _ammo.
	 */
	String ammo_kg_per_shot;// b.ammo_kg_per_shot
	/**
	 * For apwpn entries an "E" sets encumbering and the rest is parsed as crew_needed, so "2E"
	 * gives 2 crew and encumbering; unparseable text falls back to 1 crew.
	 */
	String aerospace_class;// b.aerospace_class
	int _active;// b.active
	String _weapon_description;// b.weapon_description
	String _ammo_type;// b.ammo_type

	// Mechtech_eq General:
	String _eq_class_name;// c.`name`
	/**
	 * Parsed into _eq_class_type_id_num, which becomes 0 when the text is not an integer.
	 */
	String _eq_class_type_id;// c.`type`
	String _eq_class_type;
	String _eq_name;// a.item_name,
	String _eq_shortname;
	int _eq_scale;// a.`scale`
	int _eq_class_id;
	String vis_crit;
	String vis_crit_cv;
	String vis_crit_sv;
	String vis_mass;
	String vis_mass_kg;
	/**
	 * Parsed from vis_mass by setMass_in_kg. SetCalcFields resets it to 0 first, so a non-numeric
	 * mass leaves 0.
	 */
	double mass_in_tons;
	/**
	 * Set by CalculateDamageType: 0 for damage types 0 and 5, a counted or given number for types
	 * 1, 2 and 4, and left unchanged for type 3.
	 */
	int missiles;
	/**
	 * Leading integer of _heat, or 0 when that part does not parse.
	 */
	int numheat;
	int heat_extra;
	/**
	 * Text of _heat before its first "+", or before its first "/" when there is no "+".
	 */
	String baseheat;
	int aeronumheat;
	/**
	 * Set by CalculateDamageType; for damage type 3 it is replaced by the short-range value.
	 */
	double numdamage;
	double aeronumdamage;
	/**
	 * All three start equal to numdamage and differ only when damage type 3 splits the text per
	 * range.
	 */
	double damage_short;
	double damage_medium;
	double damage_long;
	int damage_type; // 0=bth, 1=msl/m, 2=shots, 3=range, 4=streak, 5=PPC Field
	/**
	 * True when both numdamage and aeronumdamage are 0, which also keeps damage type 3 from being
	 * chosen.
	 */
	boolean no_damage;
	int crew_needed;
	boolean encumbering;
	/**
	 * Long.parseLong accepts only whole numbers, so a cost of "1500.5" leaves eq_cost_num at 0.
	 */
	long eq_cost_num;
	long ammo_cost_num;
	int _eq_class_type_id_num;
	boolean one_shot;// is one shot edition
	boolean streak;// is streak type
	String eqcode_class;
	String eqcode_damagetype;
	/**
	 * One of WeaponCommon.AEROSPACE_RANGES[1..4] picked from _rangetxt, or "NA".
	 */
	String aerospace_range;
	List<String> wpn_type_codes;// Every wpn type code
	List<String> ammo_type_codes;// Every ammo type code
	boolean apwpn;// Is AP weapon?
	boolean artemisIV;
	boolean artemisV;
	boolean apollo;
	/**
	 * SetCalcFields builds equipment_rating and suggested_rating as two separate objects from the
	 * same _tech_rating text, so changing one does not change the other.
	 */
	Equipment_Rating equipment_rating;
	Equipment_Rating suggested_rating;
	String eqcode_specialfeature;
	String eqcode_type;
	/**
	 * Era text and dates come from _latest_intro in SetCalcFields. An era that does not parse
	 * keeps date 0 until CalculateFactors maps it.
	 */
	String tech_era_is;
	int tech_era_is_date;
	String tech_era_clan;
	int tech_era_clan_date;
	/**
	 * The object CalculateAlphaStrikeValuesFromBT writes into; when it is null, that method
	 * computes values but stores nothing.
	 */
	AlphaStrike_Wpn alphastrike_wpn;
	/**
	 * Set by CalculateFactors by comparing _eq_class_id with
	 * InfantryCommon.INFANTRY_WEAPON_CLASS_ID.
	 */
	boolean infantry_weapon;
	String aux1;// from b.jason_data
	String aux2;// from b.jason_data
	/**
	 * A positive value replaces the missile or shot count that CalculateDamageType would otherwise
	 * work out from the name.
	 */
	int aux3;// from b.jason_data
	int aux4;// from b.jason_data
	double aux5;// from b.jason_data
	int _owner_id;// a.owner_id
	int _weapontype;// b.weapon_type
	int _explode_with_damage;// b.explode_with_damage
	int _on_roll_two;// b.on_roll_two

	// GETTERs
	public String get_crit() {
		// Empty text is shown as "NA". This getter and the crit getters after it call length(), so
		// their fields must be non-null.
		return (_crit.length() > 0 ? _crit : "NA");
	}

	public String get_crit_p() {
		return (_crit_p.length() > 0 ? _crit_p : "NA");
	}

	public String get_crit_cv() {
		return (_crit_cv.length() > 0 ? _crit_cv : "NA");
	}

	public String get_crit_sv() {
		return (_crit_sv.length() > 0 ? _crit_sv : "NA");
	}

	public String get_crit_f() {
		return (_crit_f.length() > 0 ? _crit_f : "NA");
	}

	public String get_crit_sc() {
		return (_crit_sc.length() > 0 ? _crit_sc : "NA");
	}

	public String get_crit_ds() {
		return (_crit_ds.length() > 0 ? _crit_ds : "NA");
	}

	public String get_crit_js() {
		return (_crit_js.length() > 0 ? _crit_js : "NA");
	}

	public String get_crit_ws() {
		return (_crit_ws.length() > 0 ? _crit_ws : "NA");
	}

	public String get_crit_ss() {
		return (_crit_ss.length() > 0 ? _crit_ss : "NA");
	}

	public String get_crit_ms() {
		return (_crit_ms.length() > 0 ? _crit_ms : "NA");
	}

	/**
	 * Unlike the other crit getters, a null value is handled here and also gives "NA".
	 */
	public String get_crit_ba() {
		if (crit_ba == null)
			return "NA";
		else
			return (crit_ba.length() > 0 ? crit_ba : "NA");
	}

	/**
	 * Ammo mass per shot in kg as text; empty if it can't be given.
	 */
	public String getAmmo_kg_per_shot() {
		// Formats with at most one decimal place and no grouping.
		DecimalFormat kgformatter = new DecimalFormat("###.#");
		if (ammo_kg_per_shot != null && ammo_kg_per_shot.length() > 0)
			return ammo_kg_per_shot;
		else if (this._ammo != 0) {
			try {
				// Math.round yields a whole number: _ammo 100 gives 10, so the result is "10", and
				// _ammo 3 gives 333.
				double kgpershot = Math.round(1000 / this._ammo);
				// The rounded value is whole, so the lower bound rejects 0 and negatives. _ammo
				// 5000 rounds to 0 and _ammo 0.5 gives 2000; both return "".
				if ((kgpershot < 0.01d) || (kgpershot > 1000d))
					return "";
				else
					return kgformatter.format(kgpershot);
			} catch (Exception ex) {
				return "";
			}
		} else
			return "";
	}

	/**
	 * Ammo mass per shot in kg as a number; 0 if it can't be given.
	 */
	public double getAmmo_kg_per_shotD() {
		// Stored text takes precedence; if it does not parse, the value is computed from _ammo
		// instead of failing.
		if (ammo_kg_per_shot != null && ammo_kg_per_shot.length() > 0) {
			try {
				return Double.parseDouble(ammo_kg_per_shot);
			} catch (Exception ex) {
				// Ignore string conversion errors
			}
		}
		// Returns before dividing, so an _ammo of 0 yields 0.
		if (_ammo == 0)
			return 0;

		long kgpershot;
		try {
			// _ammo 3 gives round(333.33) = 333 kg. Unlike the text version, there is no upper
			// limit, so _ammo 0.5 gives 2000.
			kgpershot = Math.round(1000 / this._ammo);
		} catch (Exception ex) {
			return 0.0d;
		}
		// The rounded value is whole, so this returns 0 for a rounded 0 or a negative result.
		if (kgpershot < 0.001d) {
			return 0.0d;
		} else
			return kgpershot;
	}

	/**
	 * Returns ammo cost per round. 0 if crash, or other error (e.g. missing
	 * ammo_cost field).
	 */
	public double getAmmo_Cost_per_round() {
		try {
			// Commas are removed first, so "1,000" parses as 1000. A null or non-numeric cost ends
			// in the catch and gives 0.
			double totalammo = Double.parseDouble(_ammo_cost.replace(",", ""));
			// With scale 1 the stored cost is already per round. Otherwise it is split over _ammo
			// rounds, so "1,000" with _ammo 100 gives 10.
			if (this._wpn_scale == 1)
				return totalammo;
			else
				return (totalammo / this._ammo);
		} catch (Exception ex) {
			return 0.0d;
		}
	}

	/**
	 * Returns ammo cost per round. 0 if crash, or other error (e.g. missing
	 * ammo_cost field).
	 */
	public double getAmmo_Cost_per_round(int shots) {
		try {
			double totalammo = Double.parseDouble(_ammo_cost.replace(",", ""));
			// Same as the no-argument version, but the caller's shot count replaces _ammo: "600"
			// with 3 shots gives 200 when scale is not 1.
			if (this._wpn_scale == 1) {
				return totalammo;
			} else
				return (totalammo / ((double) shots));
		} catch (Exception ex) {
			return 0.0d;
		}
	}

	/**
	 * Returns ammo cost per all. 0 if crash, or other error (e.g. missing
	 * ammo_cost field).
	 */
	public double getAmmo_Cost() {
		// Cost for the whole ammo lot as stored; commas are removed and any parse failure gives 0.
		try {
			return Double.parseDouble(_ammo_cost.replace(",", ""));
		} catch (Exception ex) {
			return 0.0d;
		}
	}

	/**
	 * Returns ammo cost per tons/shots. 0 if crash, or other error (e.g.
	 * missing ammo_cost field).
	 */
	public double getAmmo_Cost_per_tons() {
		try {
			double totalammo = Double.parseDouble(_ammo_cost.replace(",", ""));
			// With scale 0 the stored cost is returned as per ton. Otherwise it is multiplied by
			// _ammo, so "10" with _ammo 100 gives 1000.
			if (this._wpn_scale == 0)
				return totalammo;
			else
				return (totalammo * this._ammo);
		} catch (Exception ex) {
			return 0.0d;
		}
	}

	/**
	 * Returns ammo cost per tons/shots. 0 if crash, or other error (e.g.
	 * missing ammo_cost field).
	 */
	public double getAmmo_Cost_per_tons(int shots) {
		try {
			double totalammo = Double.parseDouble(_ammo_cost.replace(",", ""));
			// The shot count replaces _ammo as the multiplier: "10" with 50 shots gives 500 when
			// scale is not 0.
			if (this._wpn_scale == 0) {
				return totalammo;
			} else
				return (totalammo * shots);
		} catch (Exception ex) {
			return 0.0d;
		}
	}

	/**
	 * Only Sets vis_mass_kg Calculates mass_in_tons as well
	 */
	public void setMass_in_kg() {
		// Formats the kg value with at most one decimal place.
		DecimalFormat massformatter = new DecimalFormat("###.#");
		try {
			// "0.5" gives 0.5 tons and MFCommon.safeceil(500.0), formatted as kg. Non-numeric mass
			// such as "NA" is copied as is and leaves mass_in_tons unchanged. vis_mass must be set
			// before this runs.
			this.mass_in_tons = Double.parseDouble(this.vis_mass);
			this.vis_mass_kg = massformatter.format(MFCommon.safeceil(this.mass_in_tons * 1000d));
		} catch (Exception ex) {
			// Ignore, cause not a number;
			this.vis_mass_kg = vis_mass;
		}
	}

	/**
	 * Builds a placeholder energy-weapon entry from fixed values through the full constructor that
	 * takes the class type name. Its parsing shows how SetCalcFields reads such values: "0/7/14/19
	 * (Long)" selects AEROSPACE_RANGES[3], and "3050 / NA" gives IS date 3050 and Clan era "NA"
	 * with date 0.
	 */
	public Mechtech_wpn(int new_owner_id) {
		this(-2, 5, "", "", "", "", "", 0, "", 4, 0, "12", "12", "2", "NA", "1", "2", "1", "1", "1", "1", "1", "1",
				"1", "5", "0/7/14/19 (Long)", 0, 7, 14, 19, 28, "8", "8", 0, "0", "Y", 163, 0, "200000", "0", "Exp",
				"3050 / NA", "F/X-X-F", 0, 163, 0, 0, 0, "", "", "Laser", "", -1, 1, "", "Laser", "2", "", "", 0, "", 0,
				0, 0, "", "", 0, 0, 0.0, "Energy weapons", 2);
		// Set after delegation because the delegated call passes -1 as the owner.
		_owner_id = new_owner_id;
		// Attaching an AlphaStrike_Wpn here means CalculateFactors only copies usedby and the name
		// into it, and CalculateAlphaStrikeValuesFromBT has a target to write into.
		alphastrike_wpn = new AlphaStrike_Wpn(-2, -2, "", "12", "0.8", "0.8", "0.8", "0", true, "",
				"Direct-Fire Energy Weapons", 0);
	}

	/**
	 * Builds a simple equipment entry. Only the class, name, crit, mass, cost,
	 * level and usage values are used; the text, flag and number parameters
	 * are ignored.
	 */
	public Mechtech_wpn(String eq_class_name, int eq_class_id, int eq_class_type, String eq_name, int mt_eq_id,
			String wpn_hmpname_alt, int crit, double mass, String text, int id, int usedby, int wpn_lvl,
			boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, int number1, double eq_cost,
			boolean flag6, int number2, int number3, int number4) {
		// wpn_lvl must be 1 or more, since it indexes WEAPON_RULES_LEVELS from 0. Mass passes
		// through Double.toString. A whole cost is passed as whole number text, so 1000.0 becomes
		// "1000"; a fractional cost keeps its Double.toString text.
		this(id, mt_eq_id, wpn_hmpname_alt, wpn_hmpname_alt, wpn_hmpname_alt, wpn_hmpname_alt, "", 0, "", wpn_lvl,
				usedby, "", "", Integer.toString(crit), "", "", "", "", "", "", "", "", "", "",
				Double.toString(mass), "", 0, 0, 0, 0, 0, "", "", 0, "", "N", 0, 0,
				(eq_cost == Math.floor(eq_cost) ? Long.toString((long) eq_cost) : Double.toString(eq_cost)), "0",
				WeaponCommon.WEAPON_RULES_LEVELS[wpn_lvl - 1], "", "", 0, 0, 0, 0, 0, "", "", "", "", 0, 1, "",
				eq_class_name, Integer.toString(eq_class_type), eq_name, "", 0, "", 0, 0, 0, "", "", 0, 0, 0.0, "",
				eq_class_id);
	}

	/**
	 * Only used to be able to build template weapons (like "Personal Gear" -
	 * eq_class_id=-1)
	 * 
	 * @param id
	 * @param wpn_name
	 * @param usedby
	 * @param techratingname
	 * @param damage
	 * @param rangetxt
	 * @param ammopershot
	 * @param eq_cost
	 * @param ammo_cost
	 * @param mass_in_tons
	 */
	public Mechtech_wpn(int id, String wpn_name, int usedby, String techratingname, String damage,
			String rangetxt, int ammopershot, String eq_cost, String ammo_cost, double mass_in_tons) {
		// Maps onto the full constructor that takes the class type name. The crit fields are all
		// "NA", heat is empty (so numheat is 0), level is 1, rules level is "Std", and ammopershot
		// becomes _ammo. The class is "Personal Gear" with type id "8", item name "Personal
		// Equipment", an empty class type name and class id -1.
		this(id, -1, wpn_name, wpn_name, wpn_name, wpn_name, "", 0, "", 1, usedby, "", "",
				"NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", Double.toString(mass_in_tons), rangetxt,
				0, 0, 0, 0, 0, damage, "", ammopershot, "", "N", 0, 0, eq_cost, ammo_cost, "Std", "", techratingname, 0,
				0, 0, 0, 0, "", "", "", "", 0, 1, "", "Personal Gear", "8", "Personal Equipment", "", 0, "", 0, 0, 0, "",
				"", 0, 0, 0.0, "", -1);
	}

	/**
	 * Derives every calculated field from the raw fields and resets the derived ones first, so it
	 * can be called again after setters change raw values. It expects _mass, _eq_cost, _wpn_name
	 * and _wpn_hmpname to be non-null.
	 */
	public void SetCalcFields() {
		// Level 0 is treated as level 2.
		if (_wpn_lvl == 0)
			_wpn_lvl = 2;
		if (_wpn_picture == null)
			_wpn_picture = "";
		// Converting strings to numbers:
		_mass = _mass.replace("*", "");
		_mass = _mass.replace(",", "");
		_eq_cost = _eq_cost.replace("*", "");
		_eq_cost = _eq_cost.replace(",", "");
		// Example: _range_m 10 and _range_l 15 with _range_x 0 gives _range_x 20.
		if ((_range_x == 0) && (_range_l > 0) && (_range_m > 0)) {
			_range_x = _range_m * 2;
		}
		if (_damage != null) {
			if ((_damage.length() > 2) && (_damage.substring(1, 2).contains("/")) && (_damage.contains("T*"))) {
				_damage = _damage.replace("1/", "");
				_damage = _damage.replace("T*", "");
				_damage = "TT\u00F7" + _damage;
			}
		}

		// The visible copies are taken after cleaning, so they show "1000" rather than "1,000*".
		vis_crit = _crit;
		vis_mass = _mass;
		vis_crit_cv = _crit_cv;
		vis_crit_sv = _crit_sv;

		// Resets the tons value so that an unparseable mass in setMass_in_kg leaves 0 rather than
		// a value from an earlier call.
		mass_in_tons = 0;

		setMass_in_kg();

		equipment_rating = new Equipment_Rating(_tech_rating);
		suggested_rating = new Equipment_Rating(_tech_rating);

		// Only when apwpn is true are the equipment code parts, crew count and encumbering flag
		// parsed below.
		apwpn = Arrays.asList(SupportCommon.AP_EQUIPMENT_IDS).contains(_mechtech_eq_id);

		// These values are reset on every call, so entries that are not apwpn always end with
		// empty codes, 1 crew and not encumbering.
		eqcode_class = "";
		eqcode_damagetype = "";
		eqcode_specialfeature = "";
		eqcode_type = "";
		encumbering = false;// whether this is a bulky artillery gun needing
							// extra men and oxen to load and unload
		crew_needed = 1;// number of crew needed to operate it
		no_damage = false;
		if (apwpn) {
			if ((_wpn_type != null) && (_wpn_type.length() > 0)) {
				// split to possible values
				String[] splitted = _wpn_type.split(",");
				if (splitted.length > 0)
					eqcode_class = splitted[0].trim();
				if (splitted.length > 1)
					eqcode_type = splitted[1].trim();
				if ((splitted.length > 2) && (splitted[2].indexOf(")") > -1)) {
					eqcode_damagetype = splitted[2].trim().substring(0, 3);
					if (splitted[2].trim().length() > 3) {
						eqcode_specialfeature = splitted[2].trim().substring(3);
					}
				}
			}
			// Example: "2E" sets encumbering and then parses "2" as the crew count. "E" alone
			// leaves an empty string, which fails to parse and gives 1.
			if ((aerospace_class != null) && (aerospace_class.length() > 0)) {
				String cn_str = aerospace_class;
				if (cn_str.contains("E")) {
					encumbering = true;
					cn_str = cn_str.replace("E", "");
				}
				try {
					crew_needed = Integer.parseInt(cn_str);
				} catch (Exception ex) {
					crew_needed = 1;
				}
			}
		}
		// Era defaults, so missing or unparseable intro text leaves "NA" with date 0.
		tech_era_is = "NA";
		tech_era_is_date = 0;
		tech_era_clan = "NA";
		tech_era_clan_date = 0;
		if (_latest_intro != null) {
			// Example: "3050 / NA" gives IS "3050" with date 3050, and Clan "NA", whose parse
			// fails and leaves date 0.
			if (_latest_intro.contains("/")) {
				String[] splitted = _latest_intro.split("/");
				if (splitted.length > 0) {
					// Inner Powers
					tech_era_is = splitted[0].trim();
					try {
						int inner_date = Integer.parseInt(tech_era_is);
						tech_era_is_date = inner_date;
					} catch (Exception ex) {
					}
				}
				if (splitted.length > 1) {
					tech_era_clan = splitted[1].trim();
					try {
						int clan_date = Integer.parseInt(tech_era_clan);
						tech_era_clan_date = clan_date;
					} catch (Exception e) {
					}
				}
			} else {
				try {
					// With no "/", _usedby decides: 0 fills the IS era, 1 the Clan era, and 2
					// both. For example "3060" with _usedby 1 gives Clan "3060" with date 3060 and
					// IS "NA".
					tech_era_is = (_usedby == 0 || _usedby == 2) ? _latest_intro : "NA";
					tech_era_clan = (_usedby == 1 || _usedby == 2) ? _latest_intro : "NA";
					// Non-digits are stripped before parsing, so "~3058" gives 3058. Text with no
					// digits throws, and the catch keeps whatever was set before the failing step.
					tech_era_is_date = (_usedby == 0 || _usedby == 2)
							? Integer.parseInt(_latest_intro.replaceAll("[^\\d]", ""))
							: 0;
					tech_era_clan_date = (_usedby == 1 || _usedby == 2)
							? Integer.parseInt(_latest_intro.replaceAll("[^\\d]", ""))
							: 0;
				} catch (Exception ex) {
				}
			}
		}
		// Spaces and commas are removed before parsing. A failed parse leaves 0.
		eq_cost_num = 0L;
		ammo_cost_num = 0L;
		if ((_eq_cost != null) && (_eq_cost.length() > 0)) {
			try {
				eq_cost_num = Long.parseLong(_eq_cost.replace(",", "").replace(" ", ""));
			} catch (Exception ex) {
			}
		}
		if ((_ammo_cost != null) && (_ammo_cost.length() > 0)) {
			try {
				ammo_cost_num = Long.parseLong(_ammo_cost.replace(",", "").replace(" ", ""));
			} catch (Exception ex) {
			}
		}
		// A new list is built on each call, and the split parts are not trimmed, so "A, B" yields
		// "A" and " B".
		wpn_type_codes = new ArrayList<String>();
		if ((_wpn_type != null) && (_wpn_type.length() > 0)) {
			// split to possible values
			String[] splitted = _wpn_type.split(",");
			wpn_type_codes.addAll(Arrays.asList(splitted));
		}
		ammo_type_codes = new ArrayList<String>();
		if ((_ammo_type != null) && (_ammo_type.length() > 0)) {
			// split to possible values
			String[] splitted = _ammo_type.split(",");
			ammo_type_codes.addAll(Arrays.asList(splitted));
		}
		// Checked in a fixed order, so the last word found wins: text with both "short" and "long"
		// gives AEROSPACE_RANGES[3], and "extreme" overrides all.
		if (_rangetxt != null) {
			aerospace_range = "NA";
			if (_rangetxt.toLowerCase().contains("short"))
				aerospace_range = WeaponCommon.AEROSPACE_RANGES[1];
			if (_rangetxt.toLowerCase().contains("medium"))
				aerospace_range = WeaponCommon.AEROSPACE_RANGES[2];
			if (_rangetxt.toLowerCase().contains("long"))
				aerospace_range = WeaponCommon.AEROSPACE_RANGES[3];
			if (_rangetxt.toLowerCase().contains("extreme"))
				aerospace_range = WeaponCommon.AEROSPACE_RANGES[4];
		} else
			aerospace_range = "NA";
		// Heat text containing "NA", or null heat, gives numheat 0 and heat_extra 0.
		if ((_heat != null) && (!_heat.contains("NA"))) {
			// Heat Calculation
			baseheat = _heat;
			this.heat_extra = 0;
			// A "+" takes precedence over a "/": "10+1" splits at "+", while "2/shot" splits at
			// "/".
			int z = baseheat.indexOf("+");
			if (z == -1) {
				z = baseheat.indexOf("/");
			}
			if (z > -1) {
				baseheat = _heat.substring(0, z);
				baseheat = baseheat.trim();
				// WeaponCommon.GetHeatExtra receives the remainder including the separator, for
				// example "+1".
				heat_extra = WeaponCommon.GetHeatExtra(_heat.substring(z));
			}
			try {
				this.numheat = Integer.parseInt(baseheat);
			} catch (Exception ex) {
				this.numheat = 0;
			}
		} else {
			this.numheat = 0;
			baseheat = _heat;
			this.heat_extra = 0;
		}
		// Aero heat falls back to ground heat only when it is empty. This reads
		// _aero_heat.length(), so _aero_heat must be non-null whenever _heat is non-empty.
		if ((_heat != null) && (_heat.length() > 0) && (_aero_heat.length() == 0)) {
			_aero_heat = _heat;
		}
		if ((_aero_heat != null) && (!_aero_heat.contains("NA"))) {
			// Heat Calculation
			String aeroheat = _aero_heat;
			// Same split as ground heat, but only the leading number is kept; no extra heat is
			// recorded for aerospace.
			int z = aeroheat.indexOf("+");
			if (z == -1) {
				z = aeroheat.indexOf("/");
			}
			if (z > -1) {
				aeroheat = _aero_heat.substring(0, z);
				aeroheat = aeroheat.trim();
			}
			try {
				this.aeronumheat = Integer.parseInt(aeroheat);
			} catch (Exception ex) {
				this.aeronumheat = 0;
			}
		} else
			// No Aero Heat
			this.aeronumheat = 0;
		// Check if this is One Shot edition
		if (this._wpn_name.contains("(OS"))
			this.one_shot = true;
		else
			this.one_shot = false;
		// Check if this is a Streak
		if (this._wpn_name.contains("Streak"))
			this.streak = true;
		else
			this.streak = false;
		// Check if this is a weapon with Artemis IV, Artemis V or Apollo
		this.artemisIV = false;
		// The text "w/ Artemis IV" does not contain "w/ Artemis V", so each spelling sets only its
		// own flag. Apollo is matched without a space, as "w/Apollo".
		this.artemisV = false;
		this.apollo = false;
		if (this._wpn_hmpname.contains("w/ Artemis IV"))
			this.artemisIV = true;
		if (this._wpn_hmpname.contains("w/ Artemis V"))
			this.artemisV = true;
		if (this._wpn_hmpname.contains("w/Apollo"))
			this.apollo = true;
	}

	/**
	 * Full constructor; the class type name is given explicitly.
	 */
	public Mechtech_wpn(int id, int mechtech_eq_id, String wpn_name, String wpn_shortname, String wpn_hmpname,
			String wpn_hmpname_alt, String wpn_type, int wpn_scale, String wpn_picture, int wpn_lvl, int usedby,
			String heat, String aero_heat, String crit, String crit_p, String crit_cv, String crit_sv, String crit_f,
			String crit_sc, String crit_ds, String crit_js, String crit_ws, String crit_ss, String crit_ms, String mass,
			String rangetxt, int minimum, int range_s, int range_m, int range_l, int range_x, String damage,
			String damage_aero, double ammo, String tohit, String tc, double bv, double ammo_bv, String eq_cost,
			String ammo_cost, String rules_level, String latest_intro, String tech_rating, int defensive, double bv1,
			double ammo_bv1, int alpha_strike_wpn_id, int alpha_strike_artillery_id, String crit_ba,
			String ammo_kg_per_shot, String aerospace_class, String ammo_type, int owner_id, int active,
			String weapon_description, String eq_class_name, String eq_class_type_id, String eq_name,
			String eq_shortname, int eq_scale, String picture, int weapontype, int explode_with_damage, int on_roll_two,
			String aux1, String aux2, int aux3, int aux4, double aux5, String eq_class_type, int eq_class_id) {
		// Stores every parameter as given, including the explicit class type name; only crit_ba
		// and the class type number are adjusted.
		this._id = id;
		this._mechtech_eq_id = mechtech_eq_id;
		this._wpn_name = wpn_name;
		this._wpn_shortname = wpn_shortname;
		this._wpn_hmpname = wpn_hmpname;
		this._wpn_hmpname_alt = wpn_hmpname_alt;
		this._wpn_type = wpn_type;
		this._wpn_scale = wpn_scale;
		this._wpn_picture = wpn_picture;
		this._wpn_lvl = wpn_lvl;
		this._usedby = usedby;
		this._heat = heat;
		this._aero_heat = aero_heat;
		this._crit = crit;
		this._crit_p = crit_p;
		this._crit_cv = crit_cv;
		this._crit_sv = crit_sv;
		this._crit_f = crit_f;
		this._crit_sc = crit_sc;
		this._crit_ds = crit_ds;
		this._crit_js = crit_js;
		this._crit_ws = crit_ws;
		this._crit_ss = crit_ss;
		this._crit_ms = crit_ms;
		this._mass = mass;
		this._rangetxt = rangetxt;
		this._minimum = minimum;
		this._range_s = range_s;
		this._range_m = range_m;
		this._range_l = range_l;
		this._range_x = range_x;
		this._damage = damage;
		this._damage_aero = damage_aero;
		this._ammo = ammo;
		this._tohit = tohit;
		this._tc = tc;
		this._bv = bv;
		this._ammo_bv = ammo_bv;
		this._eq_cost = eq_cost;
		this._ammo_cost = ammo_cost;
		this._rules_level = rules_level;
		this._latest_intro = latest_intro;
		this._tech_rating = tech_rating;
		this._picture = picture;
		this._defensive = defensive;
		this._bv1 = bv1;
		this._ammo_bv1 = ammo_bv1;
		this.alpha_strike_artillery_id = alpha_strike_artillery_id;
		this.alpha_strike_wpn_id = alpha_strike_wpn_id;
		// A null crit_ba becomes "NA", so getUsage and getCrit_ba can call methods on it.
		this.crit_ba = crit_ba != null ? crit_ba : "NA";
		this.ammo_kg_per_shot = ammo_kg_per_shot;
		this.aerospace_class = aerospace_class;
		this._owner_id = owner_id;
		this._active = active;
		this._weapon_description = weapon_description;
		this._ammo_type = ammo_type;

		this._eq_class_name = eq_class_name;
		this._eq_class_type_id = eq_class_type_id;
		this._eq_class_type = eq_class_type;
		this._eq_name = eq_name;
		this._eq_shortname = eq_shortname;
		this._eq_scale = eq_scale;
		this._eq_class_id = eq_class_id;
		this._weapontype = weapontype;
		this._explode_with_damage = explode_with_damage;
		this._on_roll_two = on_roll_two;

		this.aux1 = aux1;
		this.aux2 = aux2;
		this.aux3 = aux3;
		this.aux4 = aux4;
		this.aux5 = aux5;

		// Unparseable class type text becomes 0. In this constructor the number is not used to
		// look up a name.
		try {
			_eq_class_type_id_num = Integer.parseInt(eq_class_type_id);
		} catch (Exception ex) {
			this._eq_class_type_id_num = 0;
		}
		// Runs last because it reads and rewrites the fields assigned above.
		SetCalcFields();
	}

	/**
	 * Constructor without weapon type, explosion, roll and aux values; these
	 * and the class id are set to their defaults.
	 */
	public Mechtech_wpn(int id, int mt_eq_id, String wpn_name, String wpn_shortname, String wpn_hmpname,
			String wpn_hmpname_alt, String wpn_type, int wpn_scale, String wpn_picture, int wpn_lvl, int usedby,
			String heat, String aero_heat, String crit, String crit_p, String crit_cv, String crit_sv, String crit_f,
			String crit_sc, String crit_ds, String crit_js, String crit_ws, String crit_ss, String crit_ms, String mass,
			String rangetxt, int minimum, int range_s, int range_m, int range_l, int range_x, String damage,
			String damage_aero, double ammo, String tohit, String tc, double bv, double ammo_bv, String eq_cost,
			String ammo_cost, String rules_level, String latest_intro, String tech_rating, int defensive, double bv1,
			double ammo_bv1, int alpha_strike_wpn_id, int alpha_strike_artillery_id, String crit_ba,
			String ammo_kg_per_shot, String eq_class_name, String eq_class_type_id, String eq_name,
			String eq_shortname, int eq_scale, String picture, String aerospace_class, String ammo_type) {
		// Delegates to the EQCLASSTYPES-lookup constructor with zero weapon type, explosion and
		// roll values, empty aux text, zero aux numbers and class id 0.
		this(id, mt_eq_id, wpn_name, wpn_shortname, wpn_hmpname, wpn_hmpname_alt, wpn_type, wpn_scale, wpn_picture,
				wpn_lvl, usedby, heat, aero_heat, crit, crit_p, crit_cv, crit_sv, crit_f, crit_sc, crit_ds, crit_js,
				crit_ws, crit_ss, crit_ms, mass, rangetxt, minimum, range_s, range_m, range_l, range_x, damage,
				damage_aero, ammo, tohit, tc, bv, ammo_bv, eq_cost, ammo_cost, rules_level, latest_intro, tech_rating,
				defensive, bv1, ammo_bv1, alpha_strike_wpn_id, alpha_strike_artillery_id, crit_ba, ammo_kg_per_shot,
				eq_class_name, eq_class_type_id, eq_name, eq_shortname, eq_scale, picture, aerospace_class, ammo_type,
				0, 0, 0, "", "", 0, 0, 0.0, 0);
	}

	/**
	 * Full constructor; the class type name is looked up in EQCLASSTYPES.
	 */
	public Mechtech_wpn(int id, int mt_eq_id, String wpn_name, String wpn_shortname, String wpn_hmpname,
			String wpn_hmpname_alt, String wpn_type, int wpn_scale, String wpn_picture, int wpn_lvl, int usedby,
			String heat, String aero_heat, String crit, String crit_p, String crit_cv, String crit_sv, String crit_f,
			String crit_sc, String crit_ds, String crit_js, String crit_ws, String crit_ss, String crit_ms, String mass,
			String rangetxt, int minimum, int range_s, int range_m, int range_l, int range_x, String damage,
			String damage_aero, double ammo, String tohit, String tc, double bv, double ammo_bv, String eq_cost,
			String ammo_cost, String rules_level, String latest_intro, String tech_rating, int defensive, double bv1,
			double ammo_bv1, int alpha_strike_wpn_id, int alpha_strike_artillery_id, String crit_ba,
			String ammo_kg_per_shot, String eq_class_name, String eq_class_type_id, String eq_name,
			String eq_shortname, int eq_scale, String picture, String aerospace_class, String ammo_type,
			int weapontype, int explode_with_damage, int on_roll_two, String aux1, String aux2, int aux3, int aux4,
			double aux5, int eq_class_id) {
		// This constructor does not assign _owner_id, _active or _weapon_description, so they keep
		// Java defaults (0, 0, null).
		this._id = id;
		this._mechtech_eq_id = mt_eq_id;
		this._wpn_name = wpn_name;
		this._wpn_shortname = wpn_shortname;
		this._wpn_hmpname = wpn_hmpname;
		this._wpn_hmpname_alt = wpn_hmpname_alt;
		this._wpn_type = wpn_type;
		this._wpn_scale = wpn_scale;
		this._wpn_picture = wpn_picture;
		this._wpn_lvl = wpn_lvl;
		this._usedby = usedby;
		this._heat = heat;
		this._aero_heat = aero_heat;
		this._crit = crit;
		this._crit_p = crit_p;
		this._crit_cv = crit_cv;
		this._crit_sv = crit_sv;
		this._crit_f = crit_f;
		this._crit_sc = crit_sc;
		this._crit_ds = crit_ds;
		this._crit_js = crit_js;
		this._crit_ws = crit_ws;
		this._crit_ss = crit_ss;
		this._crit_ms = crit_ms;
		this._mass = mass;
		this._rangetxt = rangetxt;
		this._minimum = minimum;
		this._range_s = range_s;
		this._range_m = range_m;
		this._range_l = range_l;
		this._range_x = range_x;
		this._damage = damage;
		this._damage_aero = damage_aero;
		this._ammo = ammo;
		this._tohit = tohit;
		this._tc = tc;
		this._bv = bv;
		this._ammo_bv = ammo_bv;
		this._eq_cost = eq_cost;
		this._ammo_cost = ammo_cost;
		this._rules_level = rules_level;
		this._latest_intro = latest_intro;
		this._tech_rating = tech_rating;
		this._eq_class_name = eq_class_name;
		this._eq_class_type_id = eq_class_type_id;
		this._eq_name = eq_name;
		this._eq_shortname = eq_shortname;
		this._eq_scale = eq_scale;
		// Equipment related
		this._picture = picture;
		this._defensive = defensive;
		this._bv1 = bv1;
		this._ammo_bv1 = ammo_bv1;
		try {
			_eq_class_type_id_num = Integer.parseInt(eq_class_type_id);
		} catch (Exception ex) {
			this._eq_class_type_id_num = 0;
		}
		// The class type id must be 0 to 11 to index EQCLASSTYPES; unparseable text maps to index
		// 0.
		this._eq_class_type = EQCLASSTYPES[_eq_class_type_id_num];
		this._eq_class_id = eq_class_id;
		this.alpha_strike_artillery_id = alpha_strike_artillery_id;
		this.alpha_strike_wpn_id = alpha_strike_wpn_id;
		this.crit_ba = crit_ba != null ? crit_ba : "NA";
		this.ammo_kg_per_shot = ammo_kg_per_shot;
		this.aerospace_class = aerospace_class;
		this._ammo_type = ammo_type;
		// Weapon related from jason_data
		this._weapontype = weapontype;
		this._explode_with_damage = explode_with_damage;
		this._on_roll_two = on_roll_two;

		this.aux1 = aux1;
		this.aux2 = aux2;
		this.aux3 = aux3;
		this.aux4 = aux4;
		this.aux5 = aux5;
		// Derived fields are computed only after all raw fields are assigned.
		SetCalcFields();
	}

	/**
	 * Fills numdamage, aeronumdamage, no_damage, per-range damage, damage_type and missiles from
	 * the damage text and names. The constructors do not call it, so these stay at defaults until
	 * a caller runs it, and CalculateAlphaStrikeValuesFromBT depends on its results.
	 */
	public void CalculateDamageType() {
		// Calculate base damage
		String dmgbase = _damage;
		// take out any comment
		try {
			// Check if this is some type of variable damage
			if (dmgbase.contains("NA") || dmgbase.contains("N/A")) {
				this.numdamage = 0.0d;
			} else {
				// Everything after the first ",", then "(", then "/" is removed: "5/msl" becomes
				// "5" and "10/8/5" becomes "10", giving 5.0 and 10.0.
				if (dmgbase.contains(",")) {
					dmgbase = dmgbase.substring(0, dmgbase.indexOf(","));
				}
				if (dmgbase.contains("(")) {
					dmgbase = dmgbase.substring(0, dmgbase.indexOf("("));
				}
				if (dmgbase.contains("/")) {
					dmgbase = dmgbase.substring(0, dmgbase.indexOf("/"));
				}
				// Only digits and dots remain, so "2d6" becomes "26". Text that ends up empty
				// fails to parse and gives 0.
				dmgbase = dmgbase.replaceAll("[^\\d.]", "");
				this.numdamage = Double.parseDouble(dmgbase);
			}
		} catch (Exception ex) {
			this.numdamage = 0.0d;
		}
		// Same parsing for aerospace damage. A null _damage_aero throws inside the try and gives
		// 0.
		String dmgbase_aero = _damage_aero;
		// take out any comment
		try {
			// Check if this is some type of variable damage
			if (dmgbase_aero.contains("NA") || dmgbase_aero.contains("N/A")) {
				this.aeronumdamage = 0.0d;
			} else {
				if (dmgbase_aero.contains(",")) {
					dmgbase_aero = dmgbase_aero.substring(0, dmgbase_aero.indexOf(","));
				}
				if (dmgbase_aero.contains("(")) {
					dmgbase_aero = dmgbase_aero.substring(0, dmgbase_aero.indexOf("("));
				}
				if (dmgbase_aero.contains("/")) {
					dmgbase_aero = dmgbase_aero.substring(0, dmgbase_aero.indexOf("/"));
				}
				dmgbase_aero = dmgbase_aero.replaceAll("[^\\d.]", "");
				this.aeronumdamage = Double.parseDouble(dmgbase_aero);
			}
		} catch (Exception ex) {
			this.aeronumdamage = 0.0d;
		}
		// Both parsed values must be 0 for no_damage; either value alone is enough to count as
		// damaging.
		if ((this.numdamage == 0d) && (this.aeronumdamage == 0d))
			this.no_damage = true;
		else
			this.no_damage = false;
		// initialize damage by range:
		this.damage_short = this.numdamage;
		this.damage_medium = this.numdamage;
		this.damage_long = this.numdamage;
		// A positive stored weapon type replaces the text-based detection entirely, including the
		// type 5 check.
		if (_weapontype > 0)
			// Use the one in DB
			this.damage_type = _weapontype;
		else {
			// Calculate manually
			this.damage_type = 0;
			// "/msl" or "/m" gives type 1, or type 4 when the HMP name contains "Streak". A later
			// "/shot" or "/sht" match overrides this with type 2.
			if (_damage.toLowerCase().contains("/msl") || _damage.toLowerCase().contains("/m")) {
				this.damage_type = 1;
				if (_wpn_hmpname.contains("Streak"))
					this.damage_type = 4;
			}
			if (_damage.toLowerCase().contains("/shot") || _damage.toLowerCase().contains("/sht"))
				this.damage_type = 2;
			// Slash-separated damage counts as per-range only if no earlier rule matched and the
			// weapon does damage.
			if ((this.damage_type == 0) && (!this.no_damage) && (_damage.contains("/"))) {
				this.damage_type = 3;
			}
			// Class type 5 with a "T" in the damage text overrides every earlier detection result.
			if ((this._eq_class_type_id_num == 5) && (_damage.contains("T"))) {
				this.damage_type = 5;
			}
		}
		if ((this.damage_type == 0) || (this.damage_type == 5)) {
			this.missiles = 0;
		}
		if ((this.damage_type == 1) || (this.damage_type == 2) || (this.damage_type == 4)) {
			// Missile count is resolved only for missile, shot and streak types; aux3 takes
			// precedence when positive.
			if (aux3 > 0)
				// User specified number of Missiles/shots/hits
				this.missiles = aux3;
			else {
				// autodetect number of missiles and shots
				boolean ultra = false;
				// An "ultra" name gives 2 and a "rotary" name gives 6, both case-insensitive.
				// Otherwise the digits of the HMP name are used.
				if (_wpn_hmpname.toLowerCase().contains("ultra")) {
					// Ultra (c) Weapon -> 2 shots
					this.missiles = 2;
					ultra = true;
				}
				if ((!ultra) && (_wpn_hmpname.toLowerCase().contains("rotary"))) {
					// Rotary (IIC) Weapon -> 6 shots
					this.missiles = 6;
				} else if (!ultra) {
					// get number of missiles from hmpname
					String msl_text = _wpn_hmpname.replaceAll("[^\\d]", "");
					try {
						this.missiles = Integer.parseInt(msl_text);
					} catch (Exception ex) {
						// no valid number in the name, count as one
						this.missiles = 1;
					}
				}
			}
		}
		// Example: "10/8/5" gives short 10, medium 8 and long 5, and numdamage becomes 10. A part
		// that does not parse falls back to numdamage, and missing parts keep the numdamage value
		// set above.
		if (this.damage_type == 3) {
			String[] split_dmg = _damage.split("/");
			try {
				if (split_dmg.length > 0) {
					this.damage_short = Double.parseDouble(split_dmg[0].replaceAll("[^\\d.]", ""));
					this.numdamage = this.damage_short;
				}
			} catch (NumberFormatException ex) {
				this.damage_short = this.numdamage;
			}
			try {
				if (split_dmg.length > 1) {
					this.damage_medium = Double.parseDouble(split_dmg[1].replaceAll("[^\\d.]", ""));
				}
			} catch (NumberFormatException ex) {
				this.damage_medium = this.numdamage;
			}
			try {
				if (split_dmg.length > 2) {
					this.damage_long = Double.parseDouble(split_dmg[2].replaceAll("[^\\d.]", ""));
				}
			} catch (NumberFormatException ex) {
				this.damage_long = this.numdamage;
			}
		}
	}

	/**
	 * Updates the Alpha Strike weapon data, the infantry weapon flag and the
	 * tech era dates.
	 */
	public void CalculateFactors() {
		// An attached object only receives usedby and the HMP name; its damage values are not
		// recomputed here.
		if (this.alphastrike_wpn != null) {
			// Just copy the possible needed values
			this.alphastrike_wpn.usedby = this._usedby;
			this.alphastrike_wpn.name = this._wpn_hmpname;
		} else {
			// The new object is stored, so the calculation below writes into it
			this.alphastrike_wpn = new AlphaStrike_Wpn(-2, this._id, this._wpn_hmpname, "12", "0.8", "0.8", "0.8", "0", true, "",
					"Direct-Fire Energy Weapons", 0);
			CalculateAlphaStrikeValuesFromBT();
		}
		// Compared with ==, so the flag is true only for that exact class id.
		this.infantry_weapon = this._eq_class_id == InfantryCommon.INFANTRY_WEAPON_CLASS_ID;
		// if tech_era_is_date or tech_era_clan_date are empty, populate them
		// with something:
		if ((tech_era_is != null) && (tech_era_is.length() > 0)) {
			// IS era text containing "PS" maps to 1950 and "ES" to 2100. Otherwise digits and dots
			// are parsed, and failure gives 3050, so the SetCalcFields default "NA" becomes 3050
			// here.
			if (tech_era_is.contains("PS"))
				tech_era_is_date = 1950;
			else if (tech_era_is.contains("ES"))
				tech_era_is_date = 2100;
			else
				try {
					tech_era_is_date = Integer.parseInt(tech_era_is.replaceAll("[^\\d.]", ""));
				} catch (Exception e) {
					tech_era_is_date = 3050;
				}
		}
		if ((tech_era_clan != null) && (tech_era_clan.length() > 0)) {
			// Clan era text containing "PS" or "ES" maps to 2820; other text is parsed the same
			// way as the IS era, with 3050 on failure.
			if (tech_era_clan.contains("PS"))
				tech_era_clan_date = 2820;
			else if (tech_era_clan.contains("ES"))
				tech_era_clan_date = 2820;
			else
				try {
					tech_era_clan_date = Integer.parseInt(tech_era_clan.replaceAll("[^\\d.]", ""));
				} catch (Exception e) {
					tech_era_clan_date = 3050;
				}
		}
	}

	/** Methods */

	/**
	 * to hit number is:<br>
	 * 4 + weapon_to_hit_number; <br>
	 * + (minimum - distance + 1) below minimum range; + 2 between short and
	 * medium range; + 4 between medium and long range
	 * 
	 * @param distance
	 * @return to hit number between 2 and 13
	 */
	public int getToHitNumber(int distance) {
		// Example: _tohit "1", _minimum 6, ranges 3/6/9. Distance 2 gives 1+4+(6-2+1) = 10, and
		// distance 8 gives 1+4+4 = 9.
		int returnvalue = 0;
		try {
			if (!this._tohit.contains("NA"))
				returnvalue = Integer.parseInt(this._tohit);
		} catch (Exception ex) {
		}

		returnvalue += 4;
		// A distance at or above _minimum adds nothing; each step inside it adds one more.
		if (distance < this._minimum) {
			// below minimum range
			returnvalue += (this._minimum - distance + (1));
		}
		// A distance above _range_l matches neither band check and gets no range modifier.
		if ((distance > this._range_s) && (distance <= this._range_m)) {
			// between short and medium range
			returnvalue += 2;
		}
		if ((distance > this._range_m) && (distance <= this._range_l)) {
			// between medium and long range
			returnvalue += 4;
		}
		// must be min 2 and max 13
		if (returnvalue < 2)
			returnvalue = 2;
		// Negative modifiers can go below 2 and minimum penalties above 13, so both bounds are
		// needed.
		if (returnvalue > 13)
			returnvalue = 13;

		return returnvalue;
	}

	/**
	 * Returns the expected number of hits from the cluster hits table; Streak
	 * weapons hit with all missiles.
	 */
	public double getDmgFactor() {
		// A missile count of 0 or 1 returns 1.0 without looking up the table.
		int used_shots = 1;
		if (this.missiles > 1) {
			// Calculate Cluster Hit Table "ave" for # missiles
			List<Integer> sorted_table = VRSCommon.getClusterHitsTable(this.missiles);

			// Row 7 (index 6) is the default; Artemis IV or V moves to row 9 (index 8), and Apollo
			// moves one row lower.
			int row_needed = (!this.artemisIV && !this.artemisV) ? 7 : 9;
			if (this.apollo) {
				row_needed--;
			}
			if (row_needed > 12)
				row_needed = 12;

			// Reads one entry from the list returned by VRSCommon.getClusterHitsTable for this
			// missile count; that list must hold at least row_needed entries.
			used_shots = sorted_table.get(row_needed - 1);

			// Streak weapons ignore the table and count every missile: 6 missiles give 6.0.
			if (streak)
				used_shots = this.missiles;
		}
		return (double) used_shots;
	}

	/**
	 * Calculates the Alpha Strike equivalent short, medium, long and extreme
	 * damage, based on minimum range, long range, damage by range, scale and
	 * the cluster hit factor (aerospace range and damage for naval equipment).
	 */
	public void CalculateAlphaStrikeValuesFromBT() {
		// Reduction list for minimum range: (Ave)
		Double[] wpn_minimum_red = new Double[11];
		// Writes the results only into an existing alphastrike_wpn. The owner-id constructor
		// attaches one; for other entries nothing is stored unless setAlphastrike_wpn or
		// CalculateFactors attached one first.
		wpn_minimum_red[0] = 1.0d;// no minimum
		// Index is the minimum range from 1 to 10; index 0 means no reduction.
		wpn_minimum_red[1] = 0.92d;
		wpn_minimum_red[2] = 0.83d;
		wpn_minimum_red[3] = 0.75d;
		wpn_minimum_red[4] = 0.66d;
		wpn_minimum_red[5] = 0.58d;
		wpn_minimum_red[6] = 0.50d;
		wpn_minimum_red[7] = 0.43d;
		wpn_minimum_red[8] = 0.36d;
		wpn_minimum_red[9] = 0.30d;
		wpn_minimum_red[10] = 0.25d;
		// Reduction formula for minimum range (example minimum=13):
		// wpn_minimum_red[10]-0.05*(minimum-10)

		// Initializing damage values
		double damage_short = 0.0d;
		double damage_medium = 0.0d;
		double damage_long = 0.0d;
		double damage_extreme = 0.0d;
		// Calculate minimum range short damage multiplier:
		double minimal_red;
		// Example: _minimum 3 gives 0.75, and _minimum 13 gives 0.25 - 0.05*3 = 0.10. From
		// _minimum 15 upward the result is 0, with negatives clamped to 0.
		if (_minimum > 0) {
			if (_minimum < 11) {
				minimal_red = wpn_minimum_red[_minimum];
			} else {
				minimal_red = wpn_minimum_red[10] - 0.05d * ((double) (_minimum - 10));
				if (minimal_red < 0.0d)
					minimal_red = 0.0d;
			}
		} else {
			minimal_red = 1.0d;
		}

		// BT Factors
		double wpn_class_factor = getDmgFactor() * (this._wpn_scale == 1 ? 10 : 1);
		if (this._eq_class_type_id_num == 9) { // = Naval equipment
			// For Naval Equipment:
			damage_short = (!aerospace_range.equals(WeaponCommon.AEROSPACE_RANGES[0])) ? this.aeronumdamage : 0;
			damage_medium = (aerospace_range.equals(WeaponCommon.AEROSPACE_RANGES[2])
					|| aerospace_range.equals(WeaponCommon.AEROSPACE_RANGES[3])
					|| aerospace_range.equals(WeaponCommon.AEROSPACE_RANGES[4])) ? this.aeronumdamage : 0;
			damage_long = (aerospace_range.equals(WeaponCommon.AEROSPACE_RANGES[3])
					|| aerospace_range.equals(WeaponCommon.AEROSPACE_RANGES[4])) ? this.aeronumdamage : 0;
			damage_extreme = aerospace_range.equals(WeaponCommon.AEROSPACE_RANGES[4]) ? this.aeronumdamage : 0;
		} else { // Regular ranges
			// Example: damage_short 5, factor 1 and no minimum give 0.5, and _minimum 3 cuts it to
			// 0.375. _range_l 15 gives medium and long 0.5 each and extreme 0, because 15 is not
			// above 21.
			damage_short = minimal_red * 0.1d * wpn_class_factor * this.damage_short;
			damage_medium = _range_l > 3 ? wpn_class_factor * 0.1d * this.damage_medium : 0;
			damage_long = _range_l > 12 ? wpn_class_factor * 0.1d * this.damage_long : 0;
			// Extreme damage reuses the long-range value when _range_l is above 21.
			damage_extreme = _range_l > 21 ? wpn_class_factor * 0.1d * this.damage_long : 0;
		}
		// AlphaStrike_Wpn
		if (this.alphastrike_wpn != null) {
			// Naval entries report aerospace heat; all other entries report ground heat.
			if (this._eq_class_type_id_num == 9) // = Naval equipment
				this.alphastrike_wpn.heat = Integer.toString(this.aeronumheat);
			else
				this.alphastrike_wpn.heat = Integer.toString(this.numheat);
			this.alphastrike_wpn.dmg_s = MFCommon.dc.format(damage_short);
			this.alphastrike_wpn.dmg_m = MFCommon.dc.format(damage_medium);
			this.alphastrike_wpn.dmg_l = MFCommon.dc.format(damage_long);
			this.alphastrike_wpn.dmg_x = MFCommon.dc.format(damage_extreme);
		}
	}

	/**
	 * super.clone copies fields shallowly, so the type-code lists, both ratings and
	 * alphastrike_wpn are shared between the original and the copy.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String get_property() {
		// Format a property string
		String prop = "| " + this._eq_name;
		// Mass
		double mass = 0;
		try {
			mass = Double.parseDouble(this._mass);
		} catch (Exception ex) {
			// Just ignore
		}
		if (mass < 0)
			mass = 0;
		// Mass above 0 and below 2 tons is converted to kg and gets "kg", and larger mass gets "t"
		// after the raw text, so "1.5" is shown as 1500 kg and "5" gives "Mass: 5t". Zero, negative
		// or unparseable mass shows "NA". _wpn_type and _tech_rating must not be null.
		String unit = (mass < 2 && mass > 0) ? "kg" : mass > 0 ? "t" : "";
		prop += "\nMass: " + ((mass == 0) ? "NA"
				: ((unit.equals("kg") ? MFCommon.dc.format(mass * 1000d) : this._mass) + unit));
		prop += this._wpn_type.length() > 0 ? " | Type:" + this._wpn_type : "";
		prop += this._bv > 0 ? " | BV:" + MFCommon.dc.format(this._bv) : "";
		prop += this._tech_rating.length() > 0 ? " | " + this._tech_rating : "";

		// Removes the leading "| " added before the name, so the result starts with _eq_name
		// followed by the mass line and any type, BV and rating parts.
		return (prop.length() > 1) ? prop.substring(2) : prop;
	}

	/**
	 * Returns, in order: mech crit, CV crit, SV crit, BA crit, P crit, any of the six other crit
	 * fields, and infantry class.
	 */
	public Boolean[] getUsage() {
		// "*" is removed before checking, so "NA*" still counts as no entry. Every crit field read
		// here must be non-null.
		boolean has_crit = !(this._crit.replace("*", "").contains("NA"));
		boolean has_crit_cv = !(this._crit_cv.replace("*", "").contains("NA"));
		boolean has_crit_sv = !(this._crit_sv.replace("*", "").contains("NA"));
		// Battle armor also needs non-empty text, so an empty crit_ba counts as not usable.
		boolean has_crit_ba = !(this.crit_ba.replace("*", "").contains("NA")) && (this.crit_ba.length() > 0);
		boolean has_crit_p = !(this._crit_p.replace("*", "").contains("NA"));
		boolean has_crit_other = !(this._crit_f.replace("*", "").contains("NA"))
				|| !(this._crit_sc.replace("*", "").contains("NA"))
				|| !(this._crit_ds.replace("*", "").contains("NA"))
				|| !(this._crit_js.replace("*", "").contains("NA"))
				|| !(this._crit_ws.replace("*", "").contains("NA"))
				|| !(this._crit_ss.replace("*", "").contains("NA"));
		// Arrays.asList of the single class id value, so this is true only when _eq_class_id
		// equals it.
		boolean has_infantry_equip = Arrays.asList(InfantryCommon.INFANTRY_WEAPON_CLASS_ID)
				.contains(this._eq_class_id);
		return new Boolean[] { has_crit, has_crit_cv, has_crit_sv, has_crit_ba, has_crit_p, has_crit_other,
				has_infantry_equip };
	}

	/* Getters and setters */

	public String getAerospace_class() {
		return aerospace_class;
	}

	public String getAerospace_range() {
		return aerospace_range;

	}

	public int getAlpha_strike_artillery_id() {
		return alpha_strike_artillery_id;

	}

	public int getAlpha_strike_wpn_id() {
		return alpha_strike_wpn_id;

	}

	public AlphaStrike_Wpn getAlphastrike_wpn() {
		return alphastrike_wpn;
	}

	public long getAmmo_cost_num() {
		return ammo_cost_num;

	}

	/**
	 * Returns the list held by this object, so changes made by the caller show up here until
	 * SetCalcFields replaces it.
	 */
	public List<String> getAmmo_type_codes() {
		return ammo_type_codes;
	}

	/**
	 * Custom value.
	 */
	public String getAux1() {
		return aux1;
	}

	/**
	 * Custom value.
	 */
	public String getAux2() {
		return aux2;
	}

	/**
	 * Custom value; if positive, used as the number of missiles/shots.
	 */
	public int getAux3() {
		return aux3;
	}

	/**
	 * Custom value.
	 */
	public int getAux4() {
		return aux4;
	}

	/**
	 * Custom value.
	 */
	public double getAux5() {
		return aux5;
	}

	/**
	 * Calculated from the aerospace class code. Only set for apwpn.
	 */
	public int getCrew_needed() {
		return crew_needed;
	}

	public String getCrit_ba() {
		return crit_ba;
	}

	public double getDamage_long() {
		return damage_long;
	}

	public double getDamage_medium() {
		return damage_medium;
	}

	public double getDamage_short() {
		return damage_short;
	}

	/**
	 * Calculated: 0=bth, 1=msl/m, 2=shots, 3=range, 4=streak, 5=PPC Field
	 */
	public int getDamage_type() {
		return damage_type;
	}

	public long getEq_cost_num() {
		return eq_cost_num;
	}

	public String getEqcode_class() {
		return eqcode_class;
	}

	public String getEqcode_damagetype() {
		return eqcode_damagetype;
	}

	public String getEqcode_specialfeature() {
		return eqcode_specialfeature;
	}

	public String getEqcode_type() {
		return eqcode_type;
	}

	public Equipment_Rating getEquipment_rating() {
		return equipment_rating;
	}

	public int getHeat_extra() {
		return heat_extra;
	}

	public double getMass_in_tons() {
		return mass_in_tons;
	}

	/**
	 * Zero until CalculateDamageType sets it.
	 */
	public int getMissiles() {
		return missiles;
	}

	public double getNumdamage() {
		// Zero until CalculateDamageType runs; for damage type 3 it equals the short-range value.
		return numdamage;
	}

	public int getNumheat() {
		return numheat;
	}

	public Equipment_Rating getSuggested_rating() {
		return suggested_rating;
	}

	public String getTech_era_clan() {
		return tech_era_clan;
	}

	public int getTech_era_clan_date() {
		return tech_era_clan_date;
	}

	public String getTech_era_is() {
		return tech_era_is;
	}

	public int getTech_era_is_date() {
		return tech_era_is_date;
	}

	public String getVis_crit() {
		return vis_crit;
	}

	public String getVis_crit_cv() {
		return vis_crit_cv;
	}

	public String getVis_crit_sv() {
		return vis_crit_sv;
	}

	public String getVis_mass() {
		return vis_mass;
	}

	public String getVis_mass_kg() {
		return vis_mass_kg;
	}

	public List<String> getWpn_type_codes() {
		return wpn_type_codes;
	}

	public int get_active() {
		return _active;
	}

	public String get_aero_heat() {
		return _aero_heat;
	}

	public double get_ammo() {
		return _ammo;
	}

	public double get_ammo_bv() {
		return _ammo_bv;
	}

	public double get_ammo_bv1() {
		return _ammo_bv1;
	}

	public String get_ammo_cost() {
		return _ammo_cost;
	}

	public String get_ammo_type() {
		return _ammo_type;
	}

	public double get_bv() {
		return _bv;
	}

	public double get_bv1() {
		return _bv1;
	}

	/**
	 * Damage of weapon
	 */
	public String get_damage() {
		return _damage;
	}

	/**
	 * Damage of weapon vs aerospace units
	 */
	public String get_damage_aero() {
		return _damage_aero;
	}

	public int get_defensive() {
		return _defensive;
	}

	public int get_eq_class_id() {
		return _eq_class_id;
	}

	public String get_eq_class_name() {
		return _eq_class_name;
	}

	public String get_eq_class_type() {
		return _eq_class_type;
	}

	public String get_eq_class_type_id() {
		return _eq_class_type_id;
	}

	public String get_eq_cost() {
		return _eq_cost;
	}

	public String get_eq_name() {
		return _eq_name;
	}

	public int get_eq_scale() {
		return _eq_scale;
	}

	public String get_eq_shortname() {
		return _eq_shortname;
	}

	public int get_explode_with_damage() {
		return _explode_with_damage;
	}

	public String get_heat() {
		return _heat;
	}

	public int get_id() {
		return _id;
	}

	public String get_latest_intro() {
		return _latest_intro;
	}

	public String get_mass() {
		return _mass;
	}

	public int get_mechtech_eq_id() {
		return _mechtech_eq_id;
	}

	public int get_minimum() {
		return _minimum;
	}

	public int get_on_roll_two() {
		return _on_roll_two;
	}

	public int get_owner_id() {
		return _owner_id;
	}

	public String get_picture() {
		return _picture;
	}

	public int get_range_l() {
		return _range_l;
	}

	public int get_range_m() {
		return _range_m;
	}

	public int get_range_s() {
		return _range_s;
	}

	public int get_range_x() {
		return _range_x;
	}

	public String get_rangetxt() {
		return _rangetxt;
	}

	public String get_rules_level() {
		return _rules_level;
	}

	public String get_tc() {
		return _tc;
	}

	public String get_tech_rating() {
		return _tech_rating;
	}

	public String get_tohit() {
		return _tohit;
	}

	/**
	 * 0=IS, 1=Clan, 2=Both
	 */
	public int get_usedby() {
		return _usedby;
	}

	public String get_weapon_description() {
		return _weapon_description;
	}

	public int get_weapontype() {
		return _weapontype;
	}

	public String get_wpn_hmpname() {
		return _wpn_hmpname;
	}

	public String get_wpn_hmpname_alt() {
		return _wpn_hmpname_alt;
	}

	public int get_wpn_lvl() {
		return _wpn_lvl;
	}

	public String get_wpn_name() {
		return _wpn_name;
	}

	/**
	 * Weapon picture
	 */
	public String get_wpn_picture() {
		return _wpn_picture;
	}

	public int get_wpn_scale() {
		return _wpn_scale;
	}

	public String get_wpn_shortname() {
		return _wpn_shortname;
	}

	public String get_wpn_type() {
		return _wpn_type;
	}

	public boolean isApollo() {
		return apollo;
	}

	public boolean isApwpn() {
		return apwpn;
	}

	public boolean isArtemisIV() {
		return artemisIV;
	}

	public boolean isArtemisV() {
		return artemisV;
	}

	/**
	 * True if the aerospace class code contains "E".
	 */
	public boolean isEncumbering() {
		return encumbering;
	}

	/**
	 * If this weapon has no_damage or not.
	 */
	public boolean isNo_damage() {
		return no_damage;
	}

	/**
	 * Returns true if this is a one-shot edition weapon, returns false
	 * otherwise.
	 */
	public boolean isOne_shot() {
		return one_shot;
	}

	/**
	 * Returns true if this is a Streak missile.
	 */
	public boolean isStreak() {
		return streak;
	}

	/**
	 * Setters below only store values. Derived fields from SetCalcFields, CalculateDamageType and
	 * CalculateAlphaStrikeValuesFromBT keep their earlier results until those methods run again.
	 */
	public void setAerospace_class(String aerospace_class) {
		this.aerospace_class = aerospace_class;
	}

	public void setAerospace_range(String aerospace_range) {
		this.aerospace_range = aerospace_range;
	}

	public void setAlpha_strike_artillery_id(int alpha_strike_artillery_id) {
		this.alpha_strike_artillery_id = alpha_strike_artillery_id;
	}

	public void setAlpha_strike_wpn_id(int alpha_strike_wpn_id) {
		this.alpha_strike_wpn_id = alpha_strike_wpn_id;
	}

	public void setAlphastrike_wpn(AlphaStrike_Wpn alphastrike_wpn) {
		this.alphastrike_wpn = alphastrike_wpn;
	}

	public void setAmmo_cost_num(long ammo_cost_num) {
		this.ammo_cost_num = ammo_cost_num;
	}

	public void setAmmo_kg_per_shot(String ammo_kg_per_shot) {
		this.ammo_kg_per_shot = ammo_kg_per_shot;
	}

	public void setAmmo_type_codes(List<String> ammo_type_codes) {
		this.ammo_type_codes = ammo_type_codes;
	}

	public void setApollo(boolean apollo) {
		this.apollo = apollo;
	}

	public void setApwpn(boolean apwpn) {
		this.apwpn = apwpn;
	}

	public void setArtemisIV(boolean artemisIV) {
		this.artemisIV = artemisIV;
	}

	public void setArtemisV(boolean artemisV) {
		this.artemisV = artemisV;
	}

	public void setAux1(String aux1) {
		this.aux1 = aux1;
	}

	public void setAux2(String aux2) {
		this.aux2 = aux2;
	}

	/**
	 * A positive value replaces the missile count the next time CalculateDamageType runs.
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

	public void setCrew_needed(int crew_needed) {
		this.crew_needed = crew_needed;
	}

	public void setCrit_ba(String crit_ba) {
		this.crit_ba = crit_ba;
	}

	public void setDamage_long(double damage_long) {
		this.damage_long = damage_long;
	}

	public void setDamage_medium(double damage_medium) {
		this.damage_medium = damage_medium;
	}

	public void setDamage_short(double damage_short) {
		this.damage_short = damage_short;
	}

	/**
	 * Calculated: 0=bth, 1=msl/m, 2=shots, 3=range, 4=streak, 5=PPC Field
	 */
	public void setDamage_type(int damage_type) {
		this.damage_type = damage_type;
	}

	public void setEncumbering(boolean encumbering) {
		this.encumbering = encumbering;
	}

	public void setEq_cost_num(long eq_cost_num) {
		this.eq_cost_num = eq_cost_num;
	}

	public void setEqcode_class(String eqcode_class) {
		this.eqcode_class = eqcode_class;
	}

	public void setEqcode_damagetype(String eqcode_damagetype) {
		this.eqcode_damagetype = eqcode_damagetype;
	}

	public void setEqcode_specialfeature(String eqcode_specialfeature) {
		this.eqcode_specialfeature = eqcode_specialfeature;
	}

	public void setEqcode_type(String eqcode_type) {
		this.eqcode_type = eqcode_type;
	}

	public void setEquipment_rating(Equipment_Rating equipment_rating) {
		this.equipment_rating = equipment_rating;
	}

	public void setHeat_extra(int heat_extra) {
		this.heat_extra = heat_extra;
	}

	public void setMass_in_tons(double mass_in_tons) {
		this.mass_in_tons = mass_in_tons;
	}

	public void setMissiles(int missiles) {
		this.missiles = missiles;
	}

	public void setNo_damage(boolean no_damage) {
		this.no_damage = no_damage;
	}

	public void setNumdamage(double numdamage) {
		this.numdamage = numdamage;
	}

	public void setNumheat(int numheat) {
		this.numheat = numheat;
	}

	public void setOne_shot(boolean one_shot) {
		this.one_shot = one_shot;
	}

	public void setStreak(boolean streak) {
		this.streak = streak;
	}

	public void setSuggested_rating(Equipment_Rating suggested_rating) {
		this.suggested_rating = suggested_rating;
	}

	public void setTech_era_clan(String tech_era_clan) {
		this.tech_era_clan = tech_era_clan;
	}

	public void setTech_era_clan_date(int tech_era_clan_date) {
		this.tech_era_clan_date = tech_era_clan_date;
	}

	public void setTech_era_is(String tech_era_is) {
		this.tech_era_is = tech_era_is;
	}

	public void setTech_era_is_date(int tech_era_is_date) {
		this.tech_era_is_date = tech_era_is_date;
	}

	public void setVis_crit(String vis_crit) {
		this.vis_crit = vis_crit;
	}

	public void setVis_crit_cv(String vis_crit_cv) {
		this.vis_crit_cv = vis_crit_cv;
	}

	public void setVis_crit_sv(String vis_crit_sv) {
		this.vis_crit_sv = vis_crit_sv;
	}

	public void setVis_mass(String vis_mass) {
		this.vis_mass = vis_mass;
	}

	public void setVis_mass_kg(String vis_mass_kg) {
		this.vis_mass_kg = vis_mass_kg;
	}

	public void setWpn_type_codes(List<String> wpn_type_codes) {
		this.wpn_type_codes = wpn_type_codes;
	}

	public void set_active(int _active) {
		this._active = _active;
	}

	public void set_aero_hea(String aero_heat) {
		this._aero_heat = aero_heat;
	}

	public void set_aero_heat(String _aero_heat) {
		this._aero_heat = _aero_heat;
	}

	public void set_ammo(double _ammo) {
		this._ammo = _ammo;
	}

	public void set_ammo_bv(double _ammo_bv) {
		this._ammo_bv = _ammo_bv;
	}

	public void set_ammo_bv1(double _ammo_bv1) {
		this._ammo_bv1 = _ammo_bv1;
	}

	public void set_ammo_cost(String _ammo_cost) {
		this._ammo_cost = _ammo_cost;
	}

	public void set_ammo_type(String _ammo_type) {
		this._ammo_type = _ammo_type;
	}

	public void set_bv(double _bv) {
		this._bv = _bv;
	}

	public void set_bv1(double _bv1) {
		this._bv1 = _bv1;
	}

	/**
	 * get_crit and getUsage call methods on this value, so it must be non-null.
	 */
	public void set_crit(String _crit) {
		this._crit = _crit;
	}

	public void set_crit_ba(String crit_ba) {
		this.crit_ba = crit_ba;
	}

	public void set_crit_cv(String _crit_cv) {
		this._crit_cv = _crit_cv;
	}

	public void set_crit_ds(String _crit_ds) {
		this._crit_ds = _crit_ds;
	}

	public void set_crit_f(String _crit_f) {
		this._crit_f = _crit_f;
	}

	public void set_crit_js(String _crit_js) {
		this._crit_js = _crit_js;
	}

	public void set_crit_ms(String _crit_ms) {
		this._crit_ms = _crit_ms;
	}

	public void set_crit_p(String _crit_p) {
		this._crit_p = _crit_p;
	}

	public void set_crit_sc(String _crit_sc) {
		this._crit_sc = _crit_sc;
	}

	public void set_crit_ss(String _crit_ss) {
		this._crit_ss = _crit_ss;
	}

	public void set_crit_sv(String _crit_sv) {
		this._crit_sv = _crit_sv;
	}

	public void set_crit_ws(String _crit_ws) {
		this._crit_ws = _crit_ws;
	}

	/**
	 * Read by CalculateDamageType and get_property; SetCalcFields may rewrite "1/...T*..." forms
	 * when it next runs.
	 */
	public void set_damage(String _damage) {
		this._damage = _damage;
	}

	public void set_damage_aero(String _damage_aero) {
		this._damage_aero = _damage_aero;
	}

	public void set_defensive(int _defensive) {
		this._defensive = _defensive;
	}

	public void set_eq_class_id(int _eq_class_id) {
		this._eq_class_id = _eq_class_id;
	}

	public void set_eq_class_name(String _eq_class_name) {
		this._eq_class_name = _eq_class_name;
	}

	public void set_eq_class_type(String _eq_class_type) {
		this._eq_class_type = _eq_class_type;
	}

	public void set_eq_class_type_id(String _eq_class_type_id) {
		this._eq_class_type_id = _eq_class_type_id;
	}

	public void set_eq_cost(String _eq_cost) {
		this._eq_cost = _eq_cost;
	}

	public void set_eq_name(String _eq_name) {
		this._eq_name = _eq_name;
	}

	public void set_eq_scale(int _eq_scale) {
		this._eq_scale = _eq_scale;
	}

	public void set_eq_shortname(String _eq_shortname) {
		this._eq_shortname = _eq_shortname;
	}

	public void set_explode_with_damage(int _explode_with_damage) {
		this._explode_with_damage = _explode_with_damage;
	}

	public void set_heat(String _heat) {
		this._heat = _heat;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void set_latest_intro(String _latest_intro) {
		this._latest_intro = _latest_intro;
	}

	/**
	 * get_property parses this directly. vis_mass and mass_in_tons change only when SetCalcFields
	 * runs again.
	 */
	public void set_mass(String _mass) {
		this._mass = _mass;
	}

	public void set_mechtech_eq_id(int _mechtech_eq_id) {
		this._mechtech_eq_id = _mechtech_eq_id;
	}

	public void set_minimum(int _minimum) {
		this._minimum = _minimum;
	}

	public void set_on_roll_two(int _on_roll_two) {
		this._on_roll_two = _on_roll_two;
	}

	public void set_owner_id(int _owner_id) {
		this._owner_id = _owner_id;
	}

	public void set_picture(String _picture) {
		this._picture = _picture;
	}

	public void set_range_l(int _range_l) {
		this._range_l = _range_l;
	}

	public void set_range_m(int _range_m) {
		this._range_m = _range_m;
	}

	public void set_range_s(int _range_s) {
		this._range_s = _range_s;
	}

	public void set_range_x(int _range_x) {
		this._range_x = _range_x;
	}

	public void set_rangetxt(String _rangetxt) {
		this._rangetxt = _rangetxt;
	}

	public void set_rules_level(String _rules_level) {
		this._rules_level = _rules_level;
	}

	public void set_tc(String _tc) {
		this._tc = _tc;
	}

	public void set_tech_rating(String _tech_rating) {
		this._tech_rating = _tech_rating;
	}

	public void set_tohit(String _tohit) {
		this._tohit = _tohit;
	}

	public void set_usedby(int _usedby) {
		this._usedby = _usedby;
	}

	public void set_weapon_description(String _weapon_description) {
		this._weapon_description = _weapon_description;
	}

	/**
	 * A positive value makes CalculateDamageType use it as damage_type and skip text detection.
	 */
	public void set_weapontype(int _weapontype) {
		this._weapontype = _weapontype;
	}

	/**
	 * The Artemis, Apollo, Streak, ultra, rotary and missile-count checks all read this name.
	 */
	public void set_wpn_hmpname(String _wpn_hmpname) {
		this._wpn_hmpname = _wpn_hmpname;
	}

	public void set_wpn_hmpname_alt(String _wpn_hmpname_alt) {
		this._wpn_hmpname_alt = _wpn_hmpname_alt;
	}

	public void set_wpn_lvl(int _wpn_lvl) {
		this._wpn_lvl = _wpn_lvl;
	}

	public void set_wpn_name(String _wpn_name) {
		this._wpn_name = _wpn_name;
	}

	public void set_wpn_picture(String _wpn_picture) {
		this._wpn_picture = _wpn_picture;
	}

	public void set_wpn_scale(int _wpn_scale) {
		this._wpn_scale = _wpn_scale;
	}

	public void set_wpn_shortname(String _wpn_shortname) {
		this._wpn_shortname = _wpn_shortname;
	}

	public void set_wpn_type(String _wpn_type) {
		this._wpn_type = _wpn_type;
	}

}

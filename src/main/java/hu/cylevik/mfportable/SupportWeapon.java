/*
 * Models one weapon line on a support unit and derives its per-unit figures from the line's
 * totals. Both constructors store the totals, turn a null remark or feature text into an empty
 * string, and end by calling ReCalcStats. ReCalcStats splits heat, slots and mass between the
 * line's units, separates out the ammo share and parses the cost texts into numbers. The setters
 * only store values and recalculate nothing. A caller that changes the count, ammo, slots, mass,
 * mass text, equipment id or cost texts must call ReCalcStats again to keep the derived fields in
 * step.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

public class SupportWeapon implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Object.clone copies every field as is, so the copy shares the same String and UUID objects;
	 * those types are immutable, so assigning a field on either object leaves the other unchanged.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	int id;
	int supports_id;
	int _weaponcnt;
	String _weaponname;
	String _weaponloc;
	int _weaponheat;
	int _weaponammo;
	int _weaponcrits;
	double _weaponmass;
	int _mechtech_wpn_id;
	String remark;
	int bv2_addon;
	String _aux1;
	String _aux2;
	int _aux3;
	int _aux4;
	double _aux5;

	String _rangetxt;
	String _tohit;
	String _tc;
	String _damage;
	int _baseammo;
	double bv1;
	double bv2;
	double ammo_bv1;
	double ammo_bv2;
	String eq_cost;
	String eq_ammo_cost;
	String heat;
	String availability;
	String introduction;
	String crit_sv;

	int mechtech_eq_id;
	String wpn_type;
	String mass;
	String wpnfeatures;
	
	double basebv1;
	double basebv2;
	double cost;
	double ammo_cost;
	int basecrit;
	int baseheat;
	int ammocrits;
	double ammomass;
	double basemass;
	double mechtech_mass;
	int viewID;
	int parentviewID;
	UUID InternalUUID;
	UUID ParentInternalUUID;
	double wpnheat;
	boolean _fixed;
	
	/**
	 * Full constructor that takes battle values, availability, introduction, crit_sv and all aux
	 * fields; the name is stored as given, unlike in the shorter constructor.
	 */
	public SupportWeapon(int id, int supports_id, int _weaponcnt, String _weaponname, String _weaponloc, int _weaponheat, int _weaponammo, int _weaponcrits, double _weaponmass, int _mechtech_wpn_id, String remark, int bv2_addon, String _aux1, String _aux2,
            int _aux3, int _aux4, double _aux5, String _rangetxt, String _tohit, String _tc, String _damage, int _baseammo, double bv1, double bv2, double ammo_bv1, double ammo_bv2, String eq_cost, String eq_ammo_cost, String heat, String availability, String introduction,
            String crit_sv, int mechtech_eq_id, String wpn_type, String mass, String wpnfeatures) {
		super();
		this.id = id;this.supports_id = supports_id;this._weaponcnt = _weaponcnt;this._weaponname = _weaponname;this._weaponloc = _weaponloc;this._weaponheat = _weaponheat;this._weaponammo = _weaponammo;this._weaponcrits = _weaponcrits;this._weaponmass = _weaponmass;this._mechtech_wpn_id = _mechtech_wpn_id;this.remark = remark;this.bv2_addon = bv2_addon;
		this._aux1 = _aux1;this._aux2 = _aux2;this._aux3 = _aux3;this._aux4 = _aux4;this._aux5 = _aux5;

		this._rangetxt = _rangetxt;this._tohit = _tohit;this._tc = _tc;this._damage = _damage;this._baseammo = _baseammo;this.bv1 = bv1;this.bv2 = bv2;this.ammo_bv1 = ammo_bv1;this.ammo_bv2 = ammo_bv2;this.eq_cost = eq_cost;this.eq_ammo_cost = eq_ammo_cost;this.heat = heat;this.availability = availability;this.introduction = introduction;
		this.crit_sv = crit_sv;

		this.mechtech_eq_id = mechtech_eq_id;this.wpn_type = wpn_type;this.mass = mass;
		this.wpnfeatures = (wpnfeatures == null ? "" : wpnfeatures);
		if (remark==null) this.remark=""; 
        // Must run last, after mass, count, ammo, equipment id and cost texts are assigned,
        // because it reads all of them.
        ReCalcStats();
	}

	/**
	 * The name goes through MechCommon.NormalizeWeaponName and the fixed flag comes from the
	 * caller; battle values, availability, introduction and crit_sv are not assigned, so they stay
	 * 0 or null.
	 */
	public SupportWeapon(int id, int supports_id, int _weaponcnt, String _weaponname, String _weaponloc, int _weaponheat, int _weaponammo, int _weaponcrits, double _weaponmass, int _mechtech_wpn_id, String _rangetxt, String _tohit, String _tc, String _damage, boolean fixed,int baseammo, String heat, String eq_cost, String eq_ammo_cost, String remark, int mechtech_eq_id, String wpn_type, String mass, String _aux1, String wpnfeatures) {
		this.id = id;this.supports_id = supports_id;this._weaponcnt = _weaponcnt;this._weaponname = MechCommon.NormalizeWeaponName(_weaponname);this._weaponloc = _weaponloc;this._weaponheat = _weaponheat;this._weaponammo = _weaponammo;this._weaponcrits = _weaponcrits;this._weaponmass = _weaponmass;this._mechtech_wpn_id = _mechtech_wpn_id;

		this._rangetxt = _rangetxt;this._tohit = _tohit;this._tc = _tc;this._damage = _damage;this._baseammo = baseammo;this.eq_cost=eq_cost;this.eq_ammo_cost=eq_ammo_cost;

		this._fixed=fixed;this.heat=heat;this.remark = remark;
		// Only the remark reset depends on the null test; bv2_addon is reset to 0 on every call
		// even though it sits on the same line.
		if (remark==null) this.remark=""; this.bv2_addon = 0;
	    this._aux1=_aux1;this._aux2="";this._aux3=0;this._aux4=0;this._aux5=0;
	    this.mechtech_eq_id = mechtech_eq_id;this.wpn_type = wpn_type;this.mass = mass; this.wpnfeatures = (wpnfeatures == null ? "" : wpnfeatures);
	    ReCalcStats();
	}
	
	/**
	 * Overwrites baseheat, mechtech_mass, ammocrits, ammomass, basecrit, basemass, cost and
	 * ammo_cost from the current totals, so values put there with setters are replaced on the next
	 * call.
	 */
	public void ReCalcStats()
	{
	    // Integer division: 7 heat over 2 units gives 3. A count of 0 or less keeps the total
	    // instead of dividing by zero.
	    if (_weaponcnt > 0) baseheat = _weaponheat/_weaponcnt; else baseheat = _weaponheat;
	    // Null or non-numeric mass text gives 0, which for an AP item with ammo makes the whole
	    // line mass count as ammo mass below.
	    try { mechtech_mass = Double.parseDouble(mass); } catch (Exception e) { mechtech_mass = 0; }
		// Membership of the equipment id in SupportCommon.AP_EQUIPMENT_IDS picks which ammo rule
		// applies below.
		boolean is_ap_equipment = Arrays.asList(SupportCommon.AP_EQUIPMENT_IDS).contains(mechtech_eq_id);
	    ammocrits = 0;
	    ammomass = 0.0;
	    // _baseammo is the divisor that turns the ammo count into mass, so 0 or less means no ammo
	    // share and no division.
	    if (_baseammo > 0)
	    {
	    	if (is_ap_equipment) {
	    		// whatever exceeds the per-unit mass of all units counts as ammo
	    		ammocrits = 0;
	    		// Example: 2 units weighing 0.05 in total with a per-unit mass of 0.015 leave 0.05
	    		// - 0.03, about 0.02, as ammo mass, and ammo adds no slots.
	    		ammomass = _weaponmass - (double)_weaponcnt*mechtech_mass;
	    	} else {
	    		// Example: 30 ammo at 20 per unit gives ammocrits ceil(1.5) = 2 while ammomass
	    		// stays 1.5, so slots round up but mass stays fractional.
	    		ammocrits = (int)Math.ceil((double)_weaponammo/(double)_baseammo);
	    		ammomass = (double)_weaponammo / (double)_baseammo;
	    	}
	    }
	    	else {
	    		ammocrits = 0;
	    		ammomass = 0;
	    	}
	    if (_weaponcnt > 0)
	    	{
	    	// Integer division drops any remainder: 6 slots minus 2 ammo slots over 2 units gives
	    	// 2.
	    	basecrit = (_weaponcrits - ammocrits)/_weaponcnt;
	        // Continuing the example, a 5.5 line mass gives (5.5 - 1.5) / 2 = 2.0 before
	        // MechCommon.RoundToKilo.
	        basemass = MechCommon.RoundToKilo((_weaponmass-ammomass)/(double)_weaponcnt);
	    	}
	    else
	    	{
	    	// With a count of 0 or less the whole line is treated as one unit.
	    	basecrit = _weaponcrits - ammocrits;
	        basemass = MechCommon.RoundToKilo(_weaponmass - ammomass);
	    	}
	    // Whole and decimal numbers parse, commas being thousands separators. Empty text or null give 0.
	    try {cost=Double.parseDouble(eq_cost.replace(",",""));} catch (Exception e) { cost=0;}
	    try {ammo_cost=Double.parseDouble(eq_ammo_cost.replace(",",""));} catch (Exception e) { ammo_cost=0;}
	}

	public double getAmmo_bv1() {
		return ammo_bv1;
	}

	public double getAmmo_bv2() {
		return ammo_bv2;
	}

	public double getAmmo_cost() {
		return ammo_cost;
	}

	public int getAmmocrits() {
		return ammocrits;
	}

	public double getAmmomass() {
		return ammomass;
	}

	public String getAvailability() {
		return availability;
	}

	public double getBasebv1() {
		return basebv1;
	}

	public double getBasebv2() {
		return basebv2;
	}

	public int getBasecrit() {
		return basecrit;
	}

	public int getBaseheat() {
		return baseheat;
	}

	/**
	 * Per-unit mass from the last ReCalcStats; set_weaponmass does not update it.
	 */
	public double getBasemass() {
		return basemass;
	}

	public double getBv1() {
		return bv1;
	}

	public double getBv2() {
		return bv2;
	}

	public int getBv2_addon() {
		return bv2_addon;
	}

	public double getCost() {
		return cost;
	}

	public String getCrit_sv() {
		return crit_sv;
	}

	public String getEq_ammo_cost() {
		return eq_ammo_cost;
	}

	public String getEq_cost() {
		return eq_cost;
	}

	public String getHeat() {
		return heat;
	}

	public int getId() {
		return id;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getMass() {
		return mass;
	}

	public int getMechtech_eq_id() {
		return mechtech_eq_id;
	}

	/**
	 * Parsed value of mass from the last ReCalcStats, or 0 when the text did not parse.
	 */
	public double getMechtech_mass() {
		return mechtech_mass;
	}

	public String getRemark() {
		return remark;
	}

	public int getSupports_id() {
		return supports_id;
	}

	public String getWpn_type() {
		return wpn_type;
	}

	public String get_aux1() {
		return _aux1;
	}

	public String get_aux2() {
		return _aux2;
	}

	public int get_aux3() {
		return _aux3;
	}

	public int get_aux4() {
		return _aux4;
	}

	public double get_aux5() {
		return _aux5;
	}

	public int get_baseammo() {
		return _baseammo;
	}

	public String get_damage() {
		return _damage;
	}

	public int get_mechtech_wpn_id() {
		return _mechtech_wpn_id;
	}

	public String get_rangetxt() {
		return _rangetxt;
	}

	public String get_tc() {
		return _tc;
	}

	public String get_tohit() {
		return _tohit;
	}

	public int get_weaponammo() {
		return _weaponammo;
	}

	public int get_weaponcnt() {
		return _weaponcnt;
	}

	public int get_weaponcrits() {
		return _weaponcrits;
	}

	public int get_weaponheat() {
		return _weaponheat;
	}

	public String get_weaponloc() {
		return _weaponloc;
	}

	public double get_weaponmass() {
		return _weaponmass;
	}

	public String get_weaponname() {
		return _weaponname;
	}

	public boolean is_fixed() {
		return _fixed;
	}

	public void setAmmo_bv1(double ammo_bv1) {
		this.ammo_bv1 = ammo_bv1;
	}

	public void setAmmo_bv2(double ammo_bv2) {
		this.ammo_bv2 = ammo_bv2;
	}

	public void setAmmo_cost(double ammo_cost) {
		this.ammo_cost = ammo_cost;
	}

	public void setAmmocrits(int ammocrits) {
		this.ammocrits = ammocrits;
	}

	public void setAmmomass(double ammomass) {
		this.ammomass = ammomass;
	}

	public void setAvailability(String availability) {
		this.availability = availability;
	}

	public void setBasebv1(double basebv1) {
		this.basebv1 = basebv1;
	}

	public void setBasebv2(double basebv2) {
		this.basebv2 = basebv2;
	}

	public void setBasecrit(int basecrit) {
		this.basecrit = basecrit;
	}

	public void setBaseheat(int baseheat) {
		this.baseheat = baseheat;
	}

	public void setBasemass(double basemass) {
		this.basemass = basemass;
	}

	public void setBv1(double bv1) {
		this.bv1 = bv1;
	}

	public void setBv2(double bv2) {
		this.bv2 = bv2;
	}

	public void setBv2_addon(int bv2_addon) {
		this.bv2_addon = bv2_addon;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setCrit_sv(String crit_sv) {
		this.crit_sv = crit_sv;
	}

	public void setEq_ammo_cost(String eq_ammo_cost) {
		this.eq_ammo_cost = eq_ammo_cost;
	}

	public void setEq_cost(String eq_cost) {
		this.eq_cost = eq_cost;
	}

	public void setHeat(String heat) {
		this.heat = heat;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	/**
	 * Changes only the text; mechtech_mass keeps its old parsed value until ReCalcStats runs.
	 */
	public void setMass(String mass) {
		this.mass = mass;
	}

	public void setMechtech_eq_id(int mechtech_eq_id) {
		this.mechtech_eq_id = mechtech_eq_id;
	}

	public void setMechtech_mass(double mechtech_mass) {
		this.mechtech_mass = mechtech_mass;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSupports_id(int supports_id) {
		this.supports_id = supports_id;
	}

	public void setWpn_type(String wpn_type) {
		this.wpn_type = wpn_type;
	}

	public void set_aux1(String _aux1) {
		this._aux1 = _aux1;
	}

	public void set_aux2(String _aux2) {
		this._aux2 = _aux2;
	}

	public void set_aux3(int _aux3) {
		this._aux3 = _aux3;
	}

	public void set_aux4(int _aux4) {
		this._aux4 = _aux4;
	}

	public void set_aux5(double _aux5) {
		this._aux5 = _aux5;
	}

	public void set_baseammo(int _baseammo) {
		this._baseammo = _baseammo;
	}

	public void set_damage(String _damage) {
		this._damage = _damage;
	}

	public void set_fixed(boolean _fixed) {
		this._fixed = _fixed;
	}

	public void set_mechtech_wpn_id(int _mechtech_wpn_id) {
		this._mechtech_wpn_id = _mechtech_wpn_id;
	}

	public void set_rangetxt(String _rangetxt) {
		this._rangetxt = _rangetxt;
	}

	public void set_tc(String _tc) {
		this._tc = _tc;
	}

	public void set_tohit(String _tohit) {
		this._tohit = _tohit;
	}

	public void set_weaponammo(int _weaponammo) {
		this._weaponammo = _weaponammo;
	}

	/**
	 * Does not redo the per-unit split of heat, slots and mass; call ReCalcStats afterwards.
	 */
	public void set_weaponcnt(int _weaponcnt) {
		this._weaponcnt = _weaponcnt;
	}

	public void set_weaponcrits(int _weaponcrits) {
		this._weaponcrits = _weaponcrits;
	}

	public void set_weaponheat(int _weaponheat) {
		this._weaponheat = _weaponheat;
	}

	public void set_weaponloc(String _weaponloc) {
		this._weaponloc = _weaponloc;
	}

	public void set_weaponmass(double _weaponmass) {
		this._weaponmass = _weaponmass;
	}

	/**
	 * Stores the name as given, without the MechCommon.NormalizeWeaponName step that the shorter
	 * constructor applies.
	 */
	public void set_weaponname(String _weaponname) {
		this._weaponname = _weaponname;
	}	
}

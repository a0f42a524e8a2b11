/*
 * Holds one weapon entry of a vehicle. _weaponcnt identical weapons are stored as one row, and its
 * heat, ammo, crit and mass fields are totals for the whole group, next to text fields for display
 * and cost. ReCalcStats splits those totals into per-weapon values and the ammo's share, and
 * parses the cost text into numbers. Both constructors normalize the name with
 * MechCommon.NormalizeWeaponName, turn a null remark or feature text into "", and finish by
 * calling ReCalcStats. The setters only store a value, so ReCalcStats must be called again after
 * any total or cost text changes.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class VehicleWeapon implements Serializable{
	private static final long serialVersionUID = 1L;

	int id;
	int vehicles_id;
	
	/**
	 * Number of identical weapons grouped in this row; ReCalcStats divides the totals below by it
	 * when it is above 0.
	 */
	int _weaponcnt;
	String _weaponname;
	String _weaponloc;
	int _weaponheat;
	int _weaponammo;
	int _weaponcrits;
	double _weaponmass;
	int _mechtech_wpn_id;
	String _rangetxt;
	String _tohit;
	String _tc;
	String _damage;
	/**
	 * Amount of ammo that fills one crit slot and one unit of mass, as ReCalcStats uses it; 0 or
	 * less means the row carries no ammo share.
	 */
	int _baseammo;
	double bv1;
	double bv2;
	double ammo_bv1;
	double ammo_bv2;
	String remark;
	int bv2_addon;
	double cost;
	/**
	 * Cost as text; ReCalcStats parses it into cost, and eq_ammo_cost into ammo_cost.
	 */
	String eq_cost;
	String eq_ammo_cost;
	String heat;
	int mechtech_eq_id;
	String wpnfeatures;
	/**
	 * Only the second constructor and set_fixed write this; the first constructor leaves it false.
	 */
	boolean _fixed;
	//(_weaponmass/_weaponcnt) (_weaponcrit/_weaponcnt) (_baseammo+roundup(_weaponammo/_baseammo))
	
	// values derived in ReCalcStats
	int ammocrits; // depending on weaponammo/baseammo
	double ammomass;
	int basecrit;
	double basemass;
	double ammo_cost;
	int baseheat;
	double basebv1;
	double basebv2;

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Full constructor, taking the BV values and bv2_addon from the caller; _fixed stays false.
	 */
	public VehicleWeapon(int id, int vehicles_id, int weaponCnt, String weaponName, String weaponLoc, int weaponHeat, int weaponAmmo, int weaponCrits, double weaponMass, int mechtechWpnId, String rangeTxt, String toHit, String tc, String damage, int baseAmmo, double bv1, double bv2, double ammo_bv1, double ammo_bv2, String remark, int bv2_addon, String heat, String eq_cost, String eq_ammo_cost, int mechtech_eq_id, String features) {
		super();
		this.id = id;
		this.vehicles_id = vehicles_id;
		_weaponcnt = weaponCnt;
		_weaponname = MechCommon.NormalizeWeaponName(weaponName);
		_weaponloc = weaponLoc;
		_weaponheat = weaponHeat;
		_weaponammo = weaponAmmo;
		_weaponcrits = weaponCrits;
		_weaponmass = weaponMass;
		_mechtech_wpn_id = mechtechWpnId;
		_rangetxt = rangeTxt;
		_tohit = toHit;
		_tc = tc;
		_damage = damage;
		_baseammo = baseAmmo;
		this.bv1 = bv1;
		this.bv2 = bv2;
		this.ammo_bv1 = ammo_bv1;
		this.ammo_bv2 = ammo_bv2;
		this.remark = remark;
		this.bv2_addon = bv2_addon;
		this.eq_cost=eq_cost;
		this.eq_ammo_cost=eq_ammo_cost;
		this.heat = heat;
		// Applied after the assignment above, so a null remark is stored as "".
		if (remark == null) {this.remark = ""; }
		this.mechtech_eq_id = mechtech_eq_id;
		if (features==null) {this.wpnfeatures = "";} else {wpnfeatures = features;}
		ReCalcStats();
	}

	/**
	 * Constructor without BV values: bv1, bv2, ammo_bv1 and ammo_bv2 keep their default 0.0,
	 * bv2_addon is forced to 0, and fix sets _fixed.
	 */
	public VehicleWeapon(int id, int vehicles_id, int weaponCnt, String weaponName, String weaponLoc, int weaponHeat, int weaponAmmo, int weaponCrits, double weaponMass, int mechtechWpnId, String rangeTxt, String toHit, String tc, String damage,boolean fix, int baseAmmo, String heat, String eq_cost, String eq_ammo_cost, String remark, int mechtech_eq_id, String features2) {
		super();
		this.id = id;
		this.vehicles_id = vehicles_id;
		_weaponcnt = weaponCnt;
		_weaponname = MechCommon.NormalizeWeaponName(weaponName);
		_weaponloc = weaponLoc;
		_weaponheat = weaponHeat;
		_weaponammo = weaponAmmo;
		_weaponcrits = weaponCrits;
		_weaponmass = weaponMass;
		_mechtech_wpn_id = mechtechWpnId;
		_rangetxt = rangeTxt;
		_tohit = toHit;
		_tc = tc;
		_damage = damage;
		_baseammo = baseAmmo;
		
		this.eq_cost=eq_cost;
		this.eq_ammo_cost=eq_ammo_cost;
		_fixed=fix;
		this.heat = heat;
		this.mechtech_eq_id = mechtech_eq_id;
		if (features2==null) {this.wpnfeatures = "";} else {wpnfeatures = features2;}
		this.remark = remark;
		if (remark == null) {this.remark = ""; }
		bv2_addon = 0;
		ReCalcStats();
	}

	

	/**
	 * Worked example: count 2, heat 7, ammo 30, baseammo 20, crits 6, mass 10.5 gives baseheat 3
	 * (integer division truncates), ammocrits ceil(1.5)=2, ammomass 1.5, basecrit (6-2)/2=2 and
	 * basemass RoundToKilo((10.5-1.5)/2)=RoundToKilo(4.5). A count of 0 or less uses the totals
	 * undivided.
	 */
	public void ReCalcStats(){
		if (_weaponcnt>0) { baseheat = _weaponheat/_weaponcnt;
		} else  baseheat = _weaponheat;
		ammocrits = 0;
		ammomass = 0;
		// Crits round up to whole slots, while the mass stays the exact fraction, so 30 ammo at 20
		// per unit takes 2 slots but 1.5 mass.
		if (_baseammo > 0) {  ammocrits = (int) Math.ceil((double)_weaponammo / (double)_baseammo);
			ammomass = (double) _weaponammo/ (double) _baseammo;
		}
		if (_weaponcnt>0) {  
			basecrit = (_weaponcrits-ammocrits)/_weaponcnt;
			basemass = MechCommon.RoundToKilo((_weaponmass-ammomass)/(double)_weaponcnt);
		} else {
			basecrit = _weaponcrits-ammocrits;
			basemass = MechCommon.RoundToKilo(_weaponmass-ammomass);
		}
		// Whole-number or decimal text parses, commas being thousands separators. A null, empty or
		// other string gives a cost of 0 instead of throwing.
		try { cost = Double.parseDouble(eq_cost.replace(",", ""));} catch (Exception e) {cost = 0;}
		// Parses the ammo cost the same way, falling back to 0.
		try { ammo_cost = Double.parseDouble(eq_ammo_cost.replace(",", ""));} catch (Exception e) {ammo_cost = 0;}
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
	public int getMechtech_eq_id() {
		return mechtech_eq_id;
	}
	public String getRemark() {
		return remark;
	}
	public int getVehicles_id() {
		return vehicles_id;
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
	/**
	 * Overwritten by the next ReCalcStats, which re-parses eq_ammo_cost.
	 */
	public void setAmmo_cost(double ammo_cost) {
		this.ammo_cost = ammo_cost;
	}
	public void setAmmocrits(int ammocrits) {
		this.ammocrits = ammocrits;
	}
	public void setAmmomass(double ammomass) {
		this.ammomass = ammomass;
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
	/**
	 * Overwritten by the next ReCalcStats, which re-parses eq_cost.
	 */
	public void setCost(double cost) {
		this.cost = cost;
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
	public void setMechtech_eq_id(int mechtech_eq_id) {
		this.mechtech_eq_id = mechtech_eq_id;
	}
	/**
	 * Unlike the constructors, this stores null as given.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setVehicles_id(int vehicles_id) {
		this.vehicles_id = vehicles_id;
	}
	/**
	 * Changes ammo crits and mass only after ReCalcStats is called again.
	 */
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
	/**
	 * Stores the new total without recomputing ammocrits, ammomass, basecrit or basemass.
	 */
	public void set_weaponammo(int _weaponammo) {
		this._weaponammo = _weaponammo;
	}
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
	public void set_weaponmass(double d) {
		this._weaponmass = d;
	}
	/**
	 * Unlike the constructors, this does not pass the name through MechCommon.NormalizeWeaponName.
	 */
	public void set_weaponname(String _weaponname) {
		this._weaponname = _weaponname;
	}
}

/*
 * Holds one cargo bay entry of an aerospace unit as a serializable record: ids, cargo name, mass,
 * crits, bay and capacity numbers, cost strings, battle values, availability, introduction and
 * per-unit-type crit strings. The constructor copies every argument, builds an Equipment_Rating
 * from the availability text and parses the door text into a number. After construction the object
 * is plain data reached through getters and setters. Callers may attach an
 * AeroCommon.AeroComponent later and use the marked flag for their own selection.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class AeroCargoBay implements Serializable{
	private static final long serialVersionUID = 1L;
	int _id;
	int _aeros_id;
	String _cargo;
	double _cargomass;
	int _cargocrits;
	int _mechtech_wpn_id;
	int _cargobay;
	int _cargocapacity;
	/**
	 * Raw door value as given. The parsed number lives in cargodoors.
	 */
	String _cargodoors;

	/**
	 * Separate from _mechtech_wpn_id. Both are filled from distinct constructor arguments.
	 */
	int mechtech_eq_id;

	String eq_cost;
	String ammo_cost;
	double bv;
	double bv1;
	double ammo_bv;
	double ammo_bv1;
	String availability;
	String introduction;
	/**
	 * Derived once in the constructor from availability.
	 */
	Equipment_Rating equipment_rating;

	String crit_f;
	String crit_sc;
	String crit_ds;
	String crit_js;
	String crit_ws;
	String crit_ss;
	String crit_ms;

	/**
	 * Starts null. It is only set through setAerocomponent.
	 */
	AeroCommon.AeroComponent aerocomponent;
	/**
	 * Numeric form of _cargodoors, or 0 when that text does not parse.
	 */
	int cargodoors;
	/**
	 * Starts false. The shown code only stores it for callers through isMarked and setMarked.
	 */
	boolean marked;

	public AeroCargoBay(int id, int aeros_id, String cargo,
			double cargomass, int cargocrits,int mechtech_wpn_id,int cargobay,int cargocapacity,
			String cargodoors,
			int mech_eq_tech_id,
			String eq_cost,
			String ammo_cost,
			double bv,
			double bv1,
			double ammo_bv,
			double ammo_bv1,String availability,String introduction
			,String crit_f
			,String crit_sc ,String crit_ds ,String crit_js ,String crit_ws ,String crit_ss ,String crit_ms) {
		_id = id;
		_aeros_id = aeros_id;
		_cargo = cargo;
		_cargomass = cargomass;
		_cargocrits = cargocrits;
		_mechtech_wpn_id = mechtech_wpn_id;
		_cargobay = cargobay;
		_cargocapacity=cargocapacity;
		_cargodoors=cargodoors;

		mechtech_eq_id=mech_eq_tech_id;
		this.eq_cost=eq_cost;
		this.ammo_cost=ammo_cost;
		this.bv=bv;
		this.bv1=bv1;
		this.ammo_bv=ammo_bv;
		this.ammo_bv1=ammo_bv1;
		this.availability=availability;
		this.introduction=introduction;
		// Must run after availability is assigned, because it reads this.availability. Running it
		// earlier would pass null.
		this.equipment_rating=new Equipment_Rating(this.availability);
		this.crit_f=crit_f;
		this.crit_sc=crit_sc;
		this.crit_ds=crit_ds;
		this.crit_js=crit_js;
		this.crit_ws=crit_ws;
		this.crit_ss=crit_ss;
		this.crit_ms=crit_ms;

		aerocomponent=null;	
		
		// Door count from the text value, 0 if it is not a number
		try
		{
		// For example, "3" gives 3. Null, "3 " with a trailing space, or a decimal such as "1.5"
		// throw and fall back to 0.
		this.cargodoors=Integer.parseInt(cargodoors);
		}
		catch(Exception e)
		{
		this.cargodoors=0;	
		}
		marked=false;
	}

	public AeroCommon.AeroComponent getAerocomponent() {
		return aerocomponent;
	}


	public double getAmmo_bv() {
		return ammo_bv;
	}

	public double getAmmo_bv1() {
		return ammo_bv1;
	}

	public String getAmmo_cost() {
		return ammo_cost;
	}

	public String getAvailability() {
		return availability;
	}

	public double getBv() {
		return bv;
	}

	public double getBv1() {
		return bv1;
	}

	public int getCargodoors() {
		return cargodoors;
	}

	public String getCrit_ds() {
		return crit_ds;
	}

	public String getCrit_f() {
		return crit_f;
	}

	public String getCrit_js() {
		return crit_js;
	}

	public String getCrit_ms() {
		return crit_ms;
	}

	public String getCrit_sc() {
		return crit_sc;
	}

	public String getCrit_ss() {
		return crit_ss;
	}

	public String getCrit_ws() {
		return crit_ws;
	}

	public String getEq_cost() {
		return eq_cost;
	}

	public Equipment_Rating getEquipment_rating() {
		return equipment_rating;
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getMechtech_eq_id() {
		return mechtech_eq_id;
	}

	public int get_aeros_id() {
		return _aeros_id;
	}

	public String get_cargo() {
		return _cargo;
	}

	public int get_cargobay() {
		return _cargobay;
	}

	public int get_cargocapacity() {
		return _cargocapacity;
	}

	public int get_cargocrits() {
		return _cargocrits;
	}

	public String get_cargodoors() {
		return _cargodoors;
	}

	public double get_cargomass() {
		return _cargomass;
	}

	public int get_id() {
		return _id;
	}

	public int get_mechtech_wpn_id() {
		return _mechtech_wpn_id;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setAerocomponent(AeroCommon.AeroComponent aerocomponent) {
		this.aerocomponent = aerocomponent;
	}

	public void setAmmo_bv(double ammo_bv) {
		this.ammo_bv = ammo_bv;
	}

	public void setAmmo_bv1(double ammo_bv1) {
		this.ammo_bv1 = ammo_bv1;
	}

	public void setAmmo_cost(String ammo_cost) {
		this.ammo_cost = ammo_cost;
	}

	/**
	 * Only replaces the text. equipment_rating keeps the value built from the old availability
	 * unless setEquipment_rating is also called.
	 */
	public void setAvailability(String availability) {
		this.availability = availability;
	}

	public void setBv(double bv) {
		this.bv = bv;
	}

	public void setBv1(double bv1) {
		this.bv1 = bv1;
	}

	/**
	 * Changes only the numeric door count. _cargodoors keeps its text, so the two can differ after
	 * this call.
	 */
	public void setCargodoors(int cargodoors) {
		this.cargodoors = cargodoors;
	}

	public void setCrit_ds(String crit_ds) {
		this.crit_ds = crit_ds;
	}

	public void setCrit_f(String crit_f) {
		this.crit_f = crit_f;
	}

	public void setCrit_js(String crit_js) {
		this.crit_js = crit_js;
	}

	public void setCrit_ms(String crit_ms) {
		this.crit_ms = crit_ms;
	}

	public void setCrit_sc(String crit_sc) {
		this.crit_sc = crit_sc;
	}

	public void setCrit_ss(String crit_ss) {
		this.crit_ss = crit_ss;
	}

	public void setCrit_ws(String crit_ws) {
		this.crit_ws = crit_ws;
	}

	public void setEq_cost(String eq_cost) {
		this.eq_cost = eq_cost;
	}

	public void setEquipment_rating(Equipment_Rating equipment_rating) {
		this.equipment_rating = equipment_rating;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public void setMechtech_eq_id(int mechtech_eq_id) {
		this.mechtech_eq_id = mechtech_eq_id;
	}

	public void set_aeros_id(int aeros_id) {
		_aeros_id = aeros_id;
	}

	public void set_cargo(String cargo) {
		_cargo = cargo;
	}

	public void set_cargobay(int cargobay) {
		_cargobay = cargobay;
	}

	public void set_cargocapacity(int cargocapacity) {
		_cargocapacity = cargocapacity;
	}
	
	public void set_cargocrits(int cargocrits) {
		_cargocrits = cargocrits;
	}

	/**
	 * Changes only the text. The parsed cargodoors is not recomputed here.
	 */
	public void set_cargodoors(String cargodoors) {
		_cargodoors = cargodoors;
	}

	public void set_cargomass(double cargomass) {
		_cargomass = cargomass;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void set_mechtech_wpn_id(int mechtech_wpn_id) {
		_mechtech_wpn_id = mechtech_wpn_id;
	}

}

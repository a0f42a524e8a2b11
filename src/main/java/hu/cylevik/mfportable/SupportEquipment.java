/*
 * Holds one equipment entry of a support unit as a serializable record. It keeps the ids that link
 * it to its unit and to a catalogue weapon row, its slot count, mass and count, and text fields
 * for range, to-hit, damage, heat, cost, availability and introduction. The short constructor
 * fills those text and value fields with fixed defaults, while the long one takes every value from
 * the caller. Neither constructor sets the numeric fields for cost, ammo, per-unit slots, heat and
 * mass, so they read as zero until their setters are called. No method here computes anything, so
 * callers keep the fields consistent with each other.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class SupportEquipment implements Serializable {
	/**
	 * Declared explicitly so the serialized form's version id stays the same when the class is
	 * recompiled with edits; field changes that break the stream format must still be handled by
	 * hand.
	 */
	private static final long serialVersionUID = 1L;
	
	int id;
	int supports_id;
	String _equipment;
	int _equipmentcrits;
	double _equipmentmass;
	int _equipmentcnt;
	int _mechtech_wpn_id;
	String _equipmentdoors;
	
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
	int mechtech_eq_id;
	
	boolean _fixed;
	
	/**
	 * cost through basemass are set only through setters; neither constructor assigns them, so a
	 * freshly built instance reports 0 for each.
	 */
	double cost;
	double ammo_cost;
	int basecrit;
	int baseheat;
	int ammocrits;
	double ammomass;
	double basemass;

	/**
	 * Takes only the identity, slot, mass and count values and gives every stat text a fixed
	 * default, so an entry built this way shows zero cost, heat and ammo until setters change
	 * them; mechtech_eq_id is not assigned here and stays 0.
	 */
	public SupportEquipment(int id, int supports_id, String _equipment, int _equipmentcrits, double _equipmentmass, String _equipmentdoors, int _equipmentcnt, int _mechtech_wpn_id) {
		this.id=id;this.supports_id=supports_id;this._equipment=_equipment;this._equipmentcrits=_equipmentcrits;this._equipmentmass=_equipmentmass;this._equipmentcnt=_equipmentcnt;this._mechtech_wpn_id=_mechtech_wpn_id;this._equipmentdoors=_equipmentdoors;
		_rangetxt="";
		_tohit="0";
		_tc="N";
		_damage="NA";
		_baseammo=0;
		bv1=0;
		bv2=0;
		ammo_bv1=0;
		ammo_bv2=0;
		// Costs are kept as text here, separate from the numeric cost and ammo_cost fields, which
		// this class never derives from these strings.
		eq_cost="0";
		eq_ammo_cost="0";
		heat="0";
		availability="A/A-A-A";
		introduction="PS";		
	}
	/**
	 * Takes every stat explicitly; the four battle values arrive as int and widen into the double
	 * fields, while the numeric cost, slot and mass fields are still left at 0.
	 */
	public SupportEquipment(int id, int supports_id, String _equipment, int _equipmentcrits, double _equipmentmass, String _equipmentdoors, int _equipmentcnt, int _mechtech_wpn_id, String _rangetxt, String _tohit, String _tc, String _damage, int _baseammo, int bv1, int bv2, int ammo_bv1, int ammo_bv2, String heat, String eq_cost, String eq_ammo_cost, String availability, String introduction, int mechtech_eq_id) {
		this.id=id;this.supports_id=supports_id;this._equipment=_equipment;this._equipmentcrits=_equipmentcrits;this._equipmentmass=_equipmentmass;this._equipmentcnt=_equipmentcnt;this._mechtech_wpn_id=_mechtech_wpn_id;this._equipmentdoors=_equipmentdoors;
		this._rangetxt=_rangetxt;this._tohit=_tohit;this._tc=_tc;this._damage=_damage;this._baseammo=_baseammo;this.bv1=bv1;this.bv2=bv2;this.ammo_bv1=ammo_bv1;this.ammo_bv2=ammo_bv2;this.eq_cost=eq_cost;this.eq_ammo_cost=eq_ammo_cost;this.heat=heat;this.availability=availability;this.introduction=introduction;this.mechtech_eq_id=mechtech_eq_id;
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

	public String getIntroduction() {
		return introduction;
	}

	public int getSupports_id() {
		return supports_id;
	}

	public int get_baseammo() {
		return _baseammo;
	}

	public String get_damage() {
		return _damage;
	}

	public int get_doors() {
		return _equipmentcrits;
	}

	public String get_equipment() {
		return _equipment;
	}

	public int get_equipmentcnt() {
		return _equipmentcnt;
	}

	public int get_equipmentcrits() {
		return _equipmentcrits;
	}

	public String get_equipmentdoors() {
		return _equipmentdoors;
	}

	public double get_equipmentmass() {
		return _equipmentmass;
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

	/**
	 * False unless set_fixed is called, because neither constructor assigns it.
	 */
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

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setSupports_id(int supports_id) {
		this.supports_id = supports_id;
	}

	public void set_baseammo(int _baseammo) {
		this._baseammo = _baseammo;
	}

	public void set_damage(String _damage) {
		this._damage = _damage;
	}

	public void set_equipment(String _equipment) {
		this._equipment = _equipment;
	}

	public void set_equipmentcnt(int _equipmentcnt) {
		this._equipmentcnt = _equipmentcnt;
	}

	public void set_equipmentcrits(int _equipmentcrits) {
		this._equipmentcrits = _equipmentcrits;
	}

	public void set_equipmentdoors(String _equipmentdoors) {
		this._equipmentdoors = _equipmentdoors;
	}

	public void set_equipmentmass(double _equipmentmass) {
		this._equipmentmass = _equipmentmass;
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
	
	
}

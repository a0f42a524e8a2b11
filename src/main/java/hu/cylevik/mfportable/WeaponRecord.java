/*
 * Holds one weapon or equipment row for the selector list, plus a tonnage parsed from its mass
 * text and a selection flag used by multi-pick lists. The constructor derives tonnage once.
 * get_property builds the row subtitle from the fields and, as it does so, sets massunit from that
 * tonnage, so massunit is only filled after get_property or setMassunit has run.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class WeaponRecord implements Serializable{
	private static final long serialVersionUID = 1L;
	int _id;
	String _wpn_name;
	String _wpn_type;
	String _mass;
	double _bv;
	String _rangetxt;
	String _damage;

	String _tech_rating;
	int _active;
	String _eq_cost;
	String _eq_name;
	int usedby; //0: IS, 1: Clan
	double tonnage; 
	public String massunit;
	public boolean selected;
	
	/**
	 * Builds a two-line subtitle: the equipment name, then mass with unit, followed by type, BV
	 * and tech rating, each added only when non-empty or positive. _wpn_type and _tech_rating must
	 * be non-null because their length() is read. Example: _eq_name "Laser", _mass "5", _wpn_type
	 * "", _bv 0 and _tech_rating "" give "Laser\nMass: 5t".
	 */
	public String get_property(){
		String ret="| "+_eq_name;
		
		// The unit comes from the parsed tonnage: 1.5 gives "kg", 5 gives "t", and 0 (including
		// unparsable mass text such as "-") gives no unit, so the mass shows bare.
		if (tonnage<2 && tonnage >0)
			this.massunit = "kg";
		else if (tonnage >0)
			this.massunit = "t";
		else
			this.massunit = "";
		ret+="\nMass: "+_mass+massunit;
		ret+=(_wpn_type.length()>0?" | Type:"+_wpn_type:"");
		
		ret+=(_bv>0?" | BV:"+MFCommon.dc.format(_bv):"");
		ret+=(_tech_rating.length()>0? " | "+_tech_rating:"");
		
		// Strips the "| " prefix the string was seeded with, leaving the equipment name first.
		return ret.length()>1? ret.substring(2):ret;
	}
	
	public WeaponRecord(int _id, String _wpn_name, String _wpn_type, String _mass, double _bv, String _rangetxt,
			String _damage, String _tech_rating, int _active, String _eq_cost, String _eq_name, int usedby) {
		super();
		this._id = _id;
		this._wpn_name = _wpn_name;
		this._wpn_type = _wpn_type;
		this._mass = _mass;
		this._bv = _bv;
		this._rangetxt = _rangetxt;
		this._damage = _damage;
		this._tech_rating = _tech_rating;
		this._active = _active;
		this._eq_cost = _eq_cost;
		this._eq_name = _eq_name;
		this.usedby = usedby;
		
		// Non-numeric mass text is not an error: tonnage falls back to 0, which get_property
		// treats as unitless.
		try{
			this.tonnage = Double.parseDouble(_mass);
		}catch(Exception ex){
			this.tonnage = 0;
		}
		this.selected = false;
	}

	public String getMassunit() {
		return massunit;
	}

	public double getTonnage() {
		return tonnage;
	}

	public int getUsedby() {
		return usedby;
	}

	public int get_active() {
		return _active;
	}

	public double get_bv() {
		return _bv;
	}

	public String get_damage() {
		return _damage;
	}

	public String get_eq_cost() {
		return _eq_cost;
	}

	public String get_eq_name() {
		return _eq_name;
	}

	public int get_id() {
		return _id;
	}

	public String get_mass() {
		return _mass;
	}

	public String get_rangetxt() {
		return _rangetxt;
	}

	public String get_tech_rating() {
		return _tech_rating;
	}

	public String get_wpn_name() {
		return _wpn_name;
	}

	public String get_wpn_type() {
		return _wpn_type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setMassunit(String massunit) {
		this.massunit = massunit;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setTonnage(double tonnage) {
		this.tonnage = tonnage;
	}

	public void setUsedby(int usedby) {
		this.usedby = usedby;
	}
	
	public void set_active(int _active) {
		this._active = _active;
	}

	public void set_bv(double _bv) {
		this._bv = _bv;
	}

	public void set_damage(String _damage) {
		this._damage = _damage;
	}

	public void set_eq_cost(String _eq_cost) {
		this._eq_cost = _eq_cost;
	}

	public void set_eq_name(String _eq_name) {
		this._eq_name = _eq_name;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void set_mass(String _mass) {
		this._mass = _mass;
	}

	public void set_rangetxt(String _rangetxt) {
		this._rangetxt = _rangetxt;
	}

	public void set_tech_rating(String _tech_rating) {
		this._tech_rating = _tech_rating;
	}

	public void set_wpn_name(String _wpn_name) {
		this._wpn_name = _wpn_name;
	}

	public void set_wpn_type(String _wpn_type) {
		this._wpn_type = _wpn_type;
	}
	
}

/*
 * Holds one equipment entry: identifying and descriptive fields, the class it belongs to given by
 * id, type and name, and two lists, one of weapon data and one of ammunition. The weapon list
 * arrives through the constructor and is stored as passed. The ammunition list always starts as a
 * new empty list and is filled afterwards through set_ammo or by adding to the list that get_ammo
 * returns.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Mechtech_Eq implements Serializable {
	private static final long		serialVersionUID	= 1L;
	int								_id;
	int								_mechtech_eq_class_id;
	String							_eq_name;
	String							_eq_shortname;
	int								_eq_scale;
	String							_eq_picture;
	String							_eq_desc;
	String							_eq_rules;
	List<Mechtech_wpn>				_wpn;
	int								_eq_class_type;
	String							_eq_class_name;
	/**
	 * Not null after construction unless set_ammo is later given null.
	 */
	List<Mechtech_ammo>				_ammo;

	public Mechtech_Eq(	int _id,
						int _mechtech_eq_class_id,
						String _eq_name,
						String _eq_shortname,
						int _eq_scale,
						String _eq_picture,
						String _eq_desc,
						String _eq_rules,
						List<Mechtech_wpn> _wpn,
						int _eq_class_type,
						String _eq_class_name) {
		super();
		this._id = _id;
		this._mechtech_eq_class_id = _mechtech_eq_class_id;
		this._eq_name = _eq_name;
		this._eq_shortname = _eq_shortname;
		this._eq_scale = _eq_scale;
		this._eq_picture = _eq_picture;
		this._eq_desc = _eq_desc;
		this._eq_rules = _eq_rules;
		// Stored by reference with no null check, so get_wpn returns null if null was passed.
		this._wpn = _wpn;
		this._eq_class_type = _eq_class_type;
		this._eq_class_name = _eq_class_name;
		this._ammo = new ArrayList<>();
		
	}

	/**
	 * Static accessor for the serialization version constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public List<Mechtech_ammo> get_ammo() {
		return _ammo;
	}

	public String get_eq_class_name() {
		return _eq_class_name;
	}

	public int get_eq_class_type() {
		return _eq_class_type;
	}

	public String get_eq_desc() {
		return _eq_desc;
	}

	public String get_eq_name() {
		return _eq_name;
	}

	public String get_eq_picture() {
		return _eq_picture;
	}

	public String get_eq_rules() {
		return _eq_rules;
	}

	public int get_eq_scale() {
		return _eq_scale;
	}

	public String get_eq_shortname() {
		return _eq_shortname;
	}

	public int get_id() {
		return _id;
	}

	public int get_mechtech_eq_class_id() {
		return _mechtech_eq_class_id;
	}

	public List<Mechtech_wpn> get_wpn() {
		return _wpn;
	}

	/**
	 * Replaces the whole list object, so a list obtained earlier from get_ammo no longer belongs
	 * to this entry.
	 */
	public void set_ammo(List<Mechtech_ammo> _ammo) {
		this._ammo = _ammo;
	}

	public void set_eq_class_name(String _eq_class_name) {
		this._eq_class_name = _eq_class_name;
	}

	public void set_eq_class_type(int _eq_class_type) {
		this._eq_class_type = _eq_class_type;
	}

	public void set_eq_desc(String _eq_desc) {
		this._eq_desc = _eq_desc;
	}

	public void set_eq_name(String _eq_name) {
		this._eq_name = _eq_name;
	}

	public void set_eq_picture(String _eq_picture) {
		this._eq_picture = _eq_picture;
	}

	public void set_eq_rules(String _eq_rules) {
		this._eq_rules = _eq_rules;
	}

	public void set_eq_scale(int _eq_scale) {
		this._eq_scale = _eq_scale;
	}

	public void set_eq_shortname(String _eq_shortname) {
		this._eq_shortname = _eq_shortname;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void set_mechtech_eq_class_id(int _mechtech_eq_class_id) {
		this._mechtech_eq_class_id = _mechtech_eq_class_id;
	}

	public void set_wpn(List<Mechtech_wpn> _wpn) {
		this._wpn = _wpn;
	}
}

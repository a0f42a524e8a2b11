/*
 * Describes one equipment class: its id, name, type code and type text, a count, a description,
 * rules and the equipment entries in it. getEditorUsage uses the id alone to decide which unit
 * editors may use the class. It checks the id against the weapon and part id tables in each unit
 * kind's common constants. equals and hashCode cover the same eight fields, including the entry
 * list, so two classes match only when all their data and their loaded entries match.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Mechtech_Eq_Class implements Serializable {
	private static final long	serialVersionUID	= 1L;
	int							_id;
	String						_eq_class_name;
	int							_eq_class_type;
	String						_eq_class_type_txt;
	int							_counteq_class;
	List<Mechtech_Eq>			units;
	String						_eq_class_desc;
	String						_eq_class_rules;

	/**
	 * Returns the count as decimal text, so 12 gives "12"; get_counteq_class returns the int form.
	 */
	public String get_eq_class_count() {
		return Integer.toString(_counteq_class);
	}

	public Mechtech_Eq_Class(	int _id,
								String _eq_class_name,
								int _eq_class_type,
								String _eq_class_type_txt,
								int _counteq_class,
								List<Mechtech_Eq> units,
								String _eq_class_desc,
								String _eq_class_rules) {
		super();
		this._id = _id;
		this._eq_class_name = _eq_class_name;
		this._eq_class_type = _eq_class_type;
		this._eq_class_type_txt = _eq_class_type_txt;
		this._counteq_class = _counteq_class;
		this.units = units;
		this._eq_class_desc = _eq_class_desc;
		this._eq_class_rules = _eq_class_rules;
	}

	/**
	 * Short form: units, description and rules stay null and the count stays 0, so getUnits
	 * returns null until setUnits is called.
	 */
	public Mechtech_Eq_Class(int _id, String _eq_class_name, int _eq_class_type, String _eq_class_type_txt) {
		super();
		this._id = _id;
		this._eq_class_name = _eq_class_name;
		this._eq_class_type = _eq_class_type;
		this._eq_class_type_txt = _eq_class_type_txt;
	}

	/**
	 * Needed because _id is boxed to Integer for each contains lookup.
	 */
	@SuppressWarnings ("boxing")
	public Boolean[] getEditorUsage() {
		// Each flag is true when the id appears in any of that unit kind's energy, ballistic,
		// missile, melee or construction id tables.
		boolean mech = Arrays.asList(MechCommon.ENERGY_WEAPONS).contains(_id)
				|| Arrays.asList(MechCommon.BALLISTIC_WEAPONS).contains(_id)
				|| Arrays.asList(MechCommon.MISSILE_WEAPONS_ALL).contains(_id)
				|| Arrays.asList(MechCommon.MELEE_WEAPONS).contains(_id)
				|| Arrays.asList(MechCommon.CONSTRUCTION_PARTS).contains(_id);
		boolean vehicle = Arrays.asList(VehicleCommon.ENERGY_WEAPONS).contains(_id)
				|| Arrays.asList(VehicleCommon.BALLISTIC_WEAPONS).contains(_id)
				|| Arrays.asList(VehicleCommon.MISSILE_WEAPONS_ALL).contains(_id)
				|| Arrays.asList(VehicleCommon.MELEE_WEAPONS).contains(_id)
				|| Arrays.asList(VehicleCommon.CONSTRUCTION_PARTS).contains(_id);
		boolean support = Arrays.asList(SupportCommon.ENERGY_WEAPONS).contains(_id)
				|| Arrays.asList(SupportCommon.BALLISTIC_WEAPONS).contains(_id)
				|| Arrays.asList(SupportCommon.MISSILE_WEAPONS_ALL).contains(_id)
				|| Arrays.asList(SupportCommon.MELEE_WEAPONS).contains(_id)
				|| Arrays.asList(SupportCommon.CONSTRUCTION_PARTS).contains(_id);
		// Battle armor and infantry both also accept the single infantry weapon class id, so that
		// one class is reported for both.
		boolean battlearmor = _id == InfantryCommon.INFANTRY_WEAPON_CLASS_ID
				|| Arrays.asList(BACommon.ENERGY_WEAPONS).contains(_id) || Arrays.asList(BACommon.BALLISTIC_WEAPONS).contains(_id)
				|| Arrays.asList(BACommon.MISSILE_WEAPONS_ALL).contains(_id) || Arrays.asList(BACommon.MELEE_WEAPONS).contains(_id)
				|| Arrays.asList(BACommon.CONSTRUCTION_PARTS).contains(_id);
		// Aero also accepts the naval weapon and naval equipment tables.
		boolean aero = Arrays.asList(AeroCommon.ENERGY_WEAPONS).contains(_id)
				|| Arrays.asList(AeroCommon.BALLISTIC_WEAPONS).contains(_id)
				|| Arrays.asList(AeroCommon.MISSILE_WEAPONS_ALL).contains(_id)
				|| Arrays.asList(AeroCommon.MELEE_WEAPONS).contains(_id)
				|| Arrays.asList(AeroCommon.CONSTRUCTION_PARTS).contains(_id)
				|| Arrays.asList(AeroCommon.NAVAL_WEAPONS).contains(_id)
				|| Arrays.asList(AeroCommon.NAVAL_EQUIPMENT).contains(_id);
		boolean infantry = _id == InfantryCommon.INFANTRY_WEAPON_CLASS_ID
				|| Arrays.asList(InfantryCommon.ENERGY_WEAPONS).contains(_id)
				|| Arrays.asList(InfantryCommon.BALLISTIC_WEAPONS).contains(_id)
				|| Arrays.asList(InfantryCommon.MISSILE_WEAPONS_ALL).contains(_id)
				|| Arrays.asList(InfantryCommon.MELEE_WEAPONS).contains(_id)
				|| Arrays.asList(InfantryCommon.CONSTRUCTION_PARTS).contains(_id);

		// Callers index into this fixed order: 0 mech, 1 vehicle, 2 support, 3 battle armor, 4
		// always FALSE whatever the id, 5 aero, 6 infantry. Inserting or moving a slot shifts
		// every later index.
		return new Boolean[] {
			Boolean.valueOf(mech),
			Boolean.valueOf(vehicle),
			Boolean.valueOf(support),
			Boolean.valueOf(battlearmor),
			Boolean.FALSE,
			Boolean.valueOf(aero),
			Boolean.valueOf(infantry)
		};
	}

	/**
	 * Requires an exact class match rather than instanceof, so a subclass instance never equals a
	 * base instance.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Mechtech_Eq_Class that = (Mechtech_Eq_Class) o;

		if (_id != that._id) return false;
		if (_eq_class_type != that._eq_class_type) return false;
		if (_counteq_class != that._counteq_class) return false;
		if (_eq_class_name != null ? !_eq_class_name.equals(that._eq_class_name) : that._eq_class_name != null) return false;
		if (_eq_class_desc != null ? !_eq_class_desc.equals(that._eq_class_desc) : that._eq_class_desc != null) return false;
		if (_eq_class_rules != null ? !_eq_class_rules.equals(that._eq_class_rules) : that._eq_class_rules != null) return false;
		// List equality compares entries pairwise in order. Mechtech_Eq does not override equals,
		// so entries match only when they are the same objects, and two classes with the same id
		// but separately loaded entries are unequal.
		if (units != null ? !units.equals(that.units) : that.units != null) return false;
		return _eq_class_type_txt != null ? _eq_class_type_txt.equals(that._eq_class_type_txt) : that._eq_class_type_txt == null;
	}

	/**
	 * Combines the same eight fields as equals with the usual multiply-by-31 step, letting int
	 * overflow wrap. Every field can be changed through a setter, so changing one while the object
	 * is a key in a hash-based collection leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		int result = _id;
		result = 31 * result + (_eq_class_name != null ? _eq_class_name.hashCode() : 0);
		result = 31 * result + _eq_class_type;
		result = 31 * result + _counteq_class;
		result = 31 * result + (_eq_class_desc != null ? _eq_class_desc.hashCode() : 0);
		result = 31 * result + (_eq_class_rules != null ? _eq_class_rules.hashCode() : 0);
		result = 31 * result + (units != null ? units.hashCode() : 0);
		result = 31 * result + (_eq_class_type_txt != null ? _eq_class_type_txt.hashCode() : 0);
		return result;
	}

	public List<Mechtech_Eq> getUnits() {
		return units;
	}

	public String get_Eq_class_desc() {
		return _eq_class_desc;
	}

	public String get_Eq_class_rules() {
		return _eq_class_rules;
	}

	public int get_counteq_class() {
		return _counteq_class;
	}

	public String get_eq_class_name() {
		return _eq_class_name;
	}

	/** The class name: the equipment editor's class spinner is read and set by its items' text. */
	@Override
	public String toString() {
		return _eq_class_name;
	}

	public int get_eq_class_type() {
		return _eq_class_type;
	}

	public String get_eq_class_type_txt() {
		return _eq_class_type_txt;
	}

	public int get_id() {
		return _id;
	}

	public void setUnits(List<Mechtech_Eq> units) {
		this.units = units;
	}

	public void set_Eq_class_desc(String _eq_class_desc) {
		this._eq_class_desc = _eq_class_desc;
	}

	public void set_Eq_class_rules(String _eq_class_rules) {
		this._eq_class_rules = _eq_class_rules;
	}

	public void set_counteq_class(int _counteq_class) {
		this._counteq_class = _counteq_class;
	}

	public void set_eq_class_name(String _eq_class_name) {
		this._eq_class_name = _eq_class_name;
	}

	public void set_eq_class_type(int _eq_class_type) {
		this._eq_class_type = _eq_class_type;
	}

	public void set_eq_class_type_txt(String _eq_class_type_txt) {
		this._eq_class_type_txt = _eq_class_type_txt;
	}

	public void set_id(int id) {
		this._id = id;
	}

}

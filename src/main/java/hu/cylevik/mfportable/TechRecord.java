/*
 * A serializable record for one equipment entry, holding the class id, name and type, plus one
 * unit's id, names and scale. Getters and setters cover most fields; units and cntunits are set
 * only by the constructor and have no accessors.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class TechRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	int id;
	String eq_class_name;
	int eq_class_type;
	int eq_id;
	String eq_name;
	String eq_shortname;
	int eq_scale;
	String units;
	int cntunits;

	/**
	 * Each r-prefixed argument is copied to its field in order, without checks, so null strings
	 * are kept as given.
	 */
	public TechRecord(int rid,  String rclass_name, int rclass_type,  int req_id, String req_name, String req_shortname, int req_scale, String runits, int rcntunits) {
		super();
		id = rid;
		eq_class_name = rclass_name;
		eq_class_type = rclass_type;
		eq_id = req_id;
		eq_name = req_name;
		eq_shortname = req_shortname;
		eq_scale = req_scale;
		units = runits;
		cntunits = rcntunits;
	}

	// ------------ Getters --------------
	public String getEq_class_name() {
		return eq_class_name;
	}
	public int getEq_class_type() {
		return eq_class_type;
	}
	public int getEq_id() {
		return eq_id;
	}
	public String getEq_name() {
		return eq_name;
	}
	public int getEq_scale() {
		return eq_scale;
	}
	public String getEq_shortname() {
		return eq_shortname;
	}
	public int getId() {
		return id;
	}

	// ----------- Setters -----------

	public void setEq_class_name(String eq_class_name) {
		this.eq_class_name = eq_class_name;
	}
	public void setEq_class_type(int eq_class_type) {
		this.eq_class_type = eq_class_type;
	}
	public void setEq_ide(int eq_id) {
		this.eq_id = eq_id;
	}
	public void setEq_name(String eq_name) {
		this.eq_name = eq_name;
	}
	public void setEq_scale(int eq_scale) {
		this.eq_scale = eq_scale;
	}
	public void setEq_shortname(String eq_shortname) {
		this.eq_shortname = eq_shortname;
	}
	public void setId(int id) {
		this.id = id;
	}

}

/*
 * Plain serializable record of one equipment class type, holding an int id, a type text, a
 * description and an icon string, each with a getter and setter and no further logic.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class Mechtech_Eq_Class_Type implements Serializable {
	private static final long	serialVersionUID	= 1L;
	int							id;
	String						eq_class_type;
	String						eq_class_type_desc;
	String						icon;

	/**
	 * Stores all four values as given, with no checks for null or empty text.
	 */
	public Mechtech_Eq_Class_Type(int id, String eq_class_type, String eq_class_type_desc, String icon) {
		super();
		this.id = id;
		this.eq_class_type = eq_class_type;
		this.eq_class_type_desc = eq_class_type_desc;
		this.icon = icon;
	}

	public String getEq_class_type() {
		return eq_class_type;
	}

	public String getEq_class_type_desc() {
		return eq_class_type_desc;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public void setEq_class_type(String eq_class_type) {
		this.eq_class_type = eq_class_type;
	}

	public void setEq_class_type_desc(String eq_class_type_desc) {
		this.eq_class_type_desc = eq_class_type_desc;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}
}

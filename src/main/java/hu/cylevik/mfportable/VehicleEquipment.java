/*
 * Holds one equipment entry of a vehicle: its row id, the owning vehicle's id, the equipment text,
 * its crit count and its mass. It is a plain mutable Serializable record whose constructor and
 * setters store values as given with no checks, so null text or negative crits and mass are kept
 * unchanged.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class VehicleEquipment implements Serializable {

	int id, vehicles_id;
	String _equipment;
	int _equipmentcrits;
	double _equipmentmass;
	private static final long serialVersionUID = 1L;

	public VehicleEquipment(int id, int vehicles_id, String equipment, int equipmentcrits, double equipmentmass) {
		this.id = id;
		this.vehicles_id = vehicles_id;
		this._equipment = equipment;
		this._equipmentcrits = equipmentcrits;
		this._equipmentmass = equipmentmass;
	}

	public int getId() {
		return id;
	}

	public int getVehicles_id() {
		return vehicles_id;
	}

	public String get_equipment() {
		return _equipment;
	}

	public int get_equipmentcrits() {
		return _equipmentcrits;
	}

	public double get_equipmentmass() {
		return _equipmentmass;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setVehicles_id(int vehicles_id) {
		this.vehicles_id = vehicles_id;
	}

	public void set_equipment(String _equipment) {
		this._equipment = _equipment;
	}

	public void set_equipmentcrits(int _equipmentcrits) {
		this._equipmentcrits = _equipmentcrits;
	}

	public void set_equipmentmass(double _equipmentmass) {
		this._equipmentmass = _equipmentmass;
	}
}

/*
 * Holds one equipment entry in nine plain fields. The constructor copies its nine arguments into
 * them, and each field has one getter and one setter that read or write it with no checks,
 * conversion or defaults. The entry refers to other data only through the integer _aeros_id, and
 * nothing here keeps that reference consistent.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class AeroEquipment implements Serializable {
    /**
     * Kept fixed so that streams written before compatible field changes still deserialize; fields
     * missing from a stream get Java defaults.
     */
    private static final long serialVersionUID = 1L;
    int _id, _aeros_id, _equipmentcrits, _equipmentcnt;
    String _equipment, _equipmentsupply_metric;
    int _mechtech_wpn_id;
    /**
     * Every field is a primitive or a String, so default serialization stores all of them.
     */
    double _equipmentmass, _equipmentsupply;

    /**
     * The argument order differs from the field declarations. crits, cnt and mechtech_wpn_id are
     * adjacent int arguments, so swapping any two at a call site still compiles.
     */
    public AeroEquipment(int id, int aeros_id, String equipment,
                         double equipmentmass, int equipmentcrits, int equipmentcnt,
                         int mechtech_wpn_id, double equipmentsupply,
                         String equipmentsupply_metric) {

        this._id = id;
        this._aeros_id = aeros_id;
        this._equipment = equipment;
        this._equipmentmass = equipmentmass;
        this._equipmentcrits = equipmentcrits;
        this._equipmentcnt = equipmentcnt;
        this._mechtech_wpn_id = mechtech_wpn_id;
        this._equipmentsupply = equipmentsupply;
        this._equipmentsupply_metric = equipmentsupply_metric;
    }

    public int get_aeros_id() {
        return _aeros_id;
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

    public double get_equipmentmass() {
        return _equipmentmass;
    }

    public double get_equipmentsupply() {
        return _equipmentsupply;
    }

    public String get_equipmentsupply_metric() {
        return _equipmentsupply_metric;
    }

    public int get_id() {
        return _id;
    }

    public int get_mechtech_wpn_id() {
        return _mechtech_wpn_id;
    }

    public void set_aeros_id(int _aeros_id) {
        this._aeros_id = _aeros_id;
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

    public void set_equipmentmass(double _equipmentmass) {
        this._equipmentmass = _equipmentmass;
    }

    public void set_equipmentsupply(double _equipmentsupply) {
        this._equipmentsupply = _equipmentsupply;
    }

    public void set_equipmentsupply_metric(String _equipmentsupply_metric) {
        this._equipmentsupply_metric = _equipmentsupply_metric;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_mechtech_wpn_id(int _mechtech_wpn_id) {
        this._mechtech_wpn_id = _mechtech_wpn_id;
    }
}

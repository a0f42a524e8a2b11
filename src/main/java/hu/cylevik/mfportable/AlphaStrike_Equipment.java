/*
 * Holds one equipment entry of a unit: its name, crit slots, mass, count and linked weapon id,
 * along with the entry's own id and the id of the unit it belongs to. It is a plain Serializable
 * value object. Values come from the constructor and can be changed through the setters, with no
 * checks and no derived state.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class AlphaStrike_Equipment implements Serializable {

    private static final long serialVersionUID = 1L;
    int id;
    int unit_id;
    String _equipment;
    int _equipmentcrits;
    double _equipmentmass;
    int _equipmentcnt;
    int _mechtech_wpn_id;

    public AlphaStrike_Equipment(int id, int unit_id, String _equipment, int _equipmentcrits, double _equipmentmass, int _equipmentcnt, int _mechtech_wpn_id) {
        this.id=id;
        this.unit_id=unit_id;
        this._equipment = _equipment;
        this._equipmentcrits = _equipmentcrits;
        this._equipmentmass = _equipmentmass;
        this._equipmentcnt = _equipmentcnt;
        this._mechtech_wpn_id=_mechtech_wpn_id;
    }


    public int getId() {
        return id;
    }

    /**
     * Returns the crit slot count, which is the same field get_equipmentcrits reads.
     */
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

    public double get_equipmentmass() {
        return _equipmentmass;
    }

    public int get_mechtech_wpn_id() {
        return _mechtech_wpn_id;
    }

    /**
     * The setters cover the id and the equipment fields; unit_id keeps the value given to the
     * constructor.
     */
    public void setId(int id){
        this.id=id;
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

    public void set_mechtech_wpn_id(int mechtech_wpn_id){
        _mechtech_wpn_id=mechtech_wpn_id;
    }
}

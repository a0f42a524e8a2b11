/*
 * Holds one gravdeck entry in seven plain fields set by the constructor, each with one getter and
 * one setter and no validation or derived values. It links to other data only through the integer
 * _aeros_id.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class AeroGravdeck implements Serializable {
    private static final long serialVersionUID = 1L;
    int _id, _aeros_id, _gravdeck_cnt, _gravdeck_diameter;
    String _gravdeck;
    int _mechtech_wpn_id;
    /**
     * All fields are primitives or Strings, so default serialization covers every one.
     */
    double _gravdeckmass;

    /**
     * gravdeck_cnt, mechtech_wpn_id and gravdeck_diameter are consecutive int arguments, so a call
     * site that swaps them still compiles; the diameter comes last here, although it is declared
     * next to the count.
     */
    public AeroGravdeck(int id, int aeros_id, String gravdeck,
                        double gravdeckmass, int gravdeck_cnt, int mechtech_wpn_id,
                        int gravdeck_diameter) {

        this._id = id;
        this._aeros_id = aeros_id;
        this._gravdeck = gravdeck;
        this._gravdeckmass = gravdeckmass;
        this._gravdeck_cnt = gravdeck_cnt;
        this._mechtech_wpn_id = mechtech_wpn_id;
        this._gravdeck_diameter = gravdeck_diameter;
    }

    public int get_aeros_id() {
        return _aeros_id;
    }

    public String get_gravdeck() {
        return _gravdeck;
    }

    public int get_gravdeck_cnt() {
        return _gravdeck_cnt;
    }

    public int get_gravdeck_diameter() {
        return _gravdeck_diameter;
    }

    public double get_gravdeckmass() {
        return _gravdeckmass;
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

    public void set_gravdeck(String _gravdeck) {
        this._gravdeck = _gravdeck;
    }

    public void set_gravdeck_cnt(int _gravdeck_cnt) {
        this._gravdeck_cnt = _gravdeck_cnt;
    }

    public void set_gravdeck_diameter(int _gravdeck_diameter) {
        this._gravdeck_diameter = _gravdeck_diameter;
    }

    public void set_gravdeckmass(double _gravdeckmass) {
        this._gravdeckmass = _gravdeckmass;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_mechtech_wpn_id(int _mechtech_wpn_id) {
        this._mechtech_wpn_id = _mechtech_wpn_id;
    }
}

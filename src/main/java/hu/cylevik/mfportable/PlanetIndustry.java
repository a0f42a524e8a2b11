/*
 * Holds one industry entry of a planet: its type, manufacturer, id and name, as plain fields with
 * getters and setters. The constructor takes them in that order, so positional callers must match
 * it.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class PlanetIndustry implements Serializable {

    private static final long serialVersionUID = 1L;
    String _type;
    String _manufacturer;
    int _id;
    String _name;


    public PlanetIndustry(String type, String manufacturer, int id, String name) {

        this._type = type;
        this._manufacturer = manufacturer;
        this._id = id;
        this._name = name;
    }

    public int get_id() {
        return _id;
    }

    public String get_manufacturer() {
        return _manufacturer;
    }

    public String get_name() {
        return _name;
    }

    public String get_type() {
        return _type;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_manufacturer(String _manufacturer) {
        this._manufacturer = _manufacturer;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public void set_type(String _type) {
        this._type = _type;
    }


}

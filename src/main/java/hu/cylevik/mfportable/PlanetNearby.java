/*
 * Holds one nearby planet: its id, name and distance. The distance is kept as the string supplied,
 * not as a number. The constructor's `nid` argument becomes `_id`.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class PlanetNearby implements Serializable {

    private static final long serialVersionUID = 1L;
    int _id;
    String _planet;
    String _dist;

    public PlanetNearby(int nid, String planet, String dist) {
        this._id = nid;
        this._planet = planet;
        this._dist = dist;
    }

    public String get_dist() {
        return _dist;
    }

    public int get_id() {
        return _id;
    }

    public String get_planet() {
        return _planet;
    }

    public void set_dist(String _dist) {
        this._dist = _dist;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_planet(String _planet) {
        this._planet = _planet;
    }

}

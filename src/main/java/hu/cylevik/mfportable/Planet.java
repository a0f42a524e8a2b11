/*
 * Holds one planet record: an id, a name, x/y coordinates, an integer value, neighbour ids and
 * distances, and affiliations. The constructor parses the compact text forms at once: comma lists
 * become `_nid` and `_nd`, and a pipe/colon string becomes `PlanetAff` objects. `_subtitle` starts
 * empty and is only filled by `GenerateSubtitle`. Description, info, nearby, industry and related
 * lists stay null until their setters are called. The class is `Serializable`, so all of these
 * fields travel with it.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Planet implements Serializable {

    private static final long serialVersionUID = 1L;
    int _id;
    String _planet;
    double _x;
    double _y;
    int _val;
    /**
     * Parsed from the constructor's `nid` string; `_nd` below comes from the separate `nd` string,
     * and each is an empty list when its source string is empty.
     */
    List<Integer> _nid;
    List<Double> _nd;
    String _affstr;
    String _subtitle;
    List<PlanetAff> _affs;
    List<PlanetRelated> _relateddocs;
    String _description;
    String _planetinfo;
    List<PlanetNearby> _nearby;
    List<PlanetIndustry> _industry;


    /**
     * `nd` comes before `nid` in the parameter list, so positional callers must keep that order.
     * `_affstr` has to be assigned before `explodeAffStr` runs, because that method reads the
     * field, not a parameter. A null `nd`, `nid` or `affstr` throws `NullPointerException` at
     * `length()`.
     */
    public Planet(int id, String planet, double x, double y, int val, String nd, String nid, String affstr) {
        this._id = id;
        this._planet = planet;
        this._x = x;
        this._y = y;
        this._val = val;
        this._nid = this.explodeNID(nid);
        this._nd = this.explodeND(nd);
        this._affstr = affstr;
        this._affs = this.explodeAffStr();
        this._subtitle = "";
    }

    /**
     * Splits on "|" into entries, then each entry on ":" into era id and affiliation id. For
     * example, "3:12|5:7" gives `PlanetAff(3,12)` and `PlanetAff(5,7)`, with empty era and
     * affiliation names. An entry without ":" throws `ArrayIndexOutOfBoundsException`, and a
     * non-numeric part throws `NumberFormatException`.
     */
    public List<PlanetAff> explodeAffStr() {
        List<PlanetAff> tmplist = new ArrayList<>();
        if (this._affstr.length() > 0) {
            String[] tmp = this._affstr.split("\\|");
            for (int i = 0; i < tmp.length; i++) {
                String[] tmpaff = tmp[i].split(":");
                PlanetAff tmpaffobj = new PlanetAff(Integer.parseInt(tmpaff[0]), Integer.parseInt(tmpaff[1]));
                tmplist.add(tmpaffobj);
            }
        }
        return tmplist;
    }

    /**
     * "12,40,7" gives [12, 40, 7]. `String.split` drops trailing empty tokens, so "12,40," also
     * gives [12, 40]. An inner empty token ("12,,7") or a space (`Integer.parseInt` does not trim)
     * throws `NumberFormatException`.
     */
    public List<Integer> explodeNID(String inputnid) {
        List<Integer> tmplist = new ArrayList<>();
        if (inputnid.length() > 0) {

            String[] tmp = inputnid.split(",");
            for (String tmpnid : tmp) {


                tmplist.add(Integer.parseInt(tmpnid));
            }
        }
        return tmplist;
    }

    /**
     * Same splitting as `explodeNID`, but with `Double.parseDouble`, so "1.5,22" gives [1.5,
     * 22.0].
     */
    public List<Double> explodeND(String inputnd) {
        List<Double> tmplist = new ArrayList<>();
        if (inputnd.length() > 0) {

            String[] tmp = inputnd.split(",");
            for (String tmpnd : tmp) {


                tmplist.add(Double.parseDouble(tmpnd));
            }
        }
        return tmplist;
    }

    /**
     * Only a `_val` of -1 or lower yields an empty subtitle. Otherwise a negative x switches
     * "Spin" to "Anti-Spin", and a negative y switches "Core" to "Anti-Core"; zero counts as
     * positive. For example, x=-3, y=4 gives "Anti-Spin 3.0ly, Core 4.0ly, 5.0ly from Terra".
     */
    public void GenerateSubtitle() {
        String tmpsub;
        if (this._val > -1) {
            String tmpa = "Spin";
            String tmpb = "Core";
            if (this._x < 0) {
                tmpa = "Anti-Spin";
            }
            if (this._y < 0) {
                tmpb = "Anti-Core";
            }

            // The sign is already carried by the word, so the absolute values are shown, rounded
            // to two decimals by scaling by 100, rounding, and dividing back.
            tmpsub = tmpa + " " + (double) Math.round(Math.abs(this._x * 100d)) / 100d + "ly, " + tmpb + " " + (double) Math.round(Math.abs(this._y * 100d)) / 100d + "ly";

            // Straight-line distance from the origin, rounded to two decimals the same way:
            // sqrt(3²+4²) = 5.0.
            double tsubdist = (double) Math.round(Math.sqrt(Math.pow(this._x, 2d) + Math.pow(this._y, 2d)) * 100d) / 100d;


            // A rounded distance of 0 (within 0.005ly of the origin) omits the "from Terra"
            // suffix.
            if (tsubdist > 0) {
                tmpsub += ", " + tsubdist + "ly from Terra";
            }

        } else {
            tmpsub = "";
        }
        this._subtitle = tmpsub;
    }

    /**
     * List getters return the stored list object itself, so a caller that changes it changes this
     * planet.
     */
    public List<PlanetAff> get_affs() {
        return _affs;
    }


    public String get_affstr() {
        return _affstr;
    }

    public String get_description() {
        return _description;
    }

    public int get_id() {
        return _id;
    }

    public List<PlanetIndustry> get_industry() {
        return _industry;
    }

    public List<Double> get_nd() {
        return _nd;
    }

    public List<PlanetNearby> get_nearby() {
        return _nearby;
    }

    public List<Integer> get_nid() {
        return _nid;
    }

    public String get_planet() {
        return _planet;
    }

    public String get_planetinfo() {
        return _planetinfo;
    }

    public List<PlanetRelated> get_relateddocs() {
        return _relateddocs;
    }

    public String get_subtitle() {
        return _subtitle;
    }

    public int get_val() {
        return _val;
    }

    public double get_x() {
        return _x;
    }

    public double get_y() {
        return _y;
    }

    public void set_affs(List<PlanetAff> _affs) {
        this._affs = _affs;
    }

    /**
     * Setting `_affstr` does not re-parse `_affs`; the two are only tied together in the
     * constructor.
     */
    public void set_affstr(String _affstr) {
        this._affstr = _affstr;
    }

    public void set_description(String _description) {
        this._description = _description;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_industry(List<PlanetIndustry> _industry) {
        this._industry = _industry;
    }

    public void set_nd(List<Double> _nd) {
        this._nd = _nd;
    }

    public void set_nearby(List<PlanetNearby> _nearby) {
        this._nearby = _nearby;
    }

    public void set_nid(List<Integer> _nid) {
        this._nid = _nid;
    }

    public void set_planet(String _planet) {
        this._planet = _planet;
    }

    public void set_planetinfo(String _planetinfo) {
        this._planetinfo = _planetinfo;
    }

    public void set_relateddocs(List<PlanetRelated> _relateddocs) {
        this._relateddocs = _relateddocs;
    }

    public void set_subtitle(String _subtitle) {
        this._subtitle = _subtitle;
    }

    public void set_val(int _val) {
        this._val = _val;
    }

    /**
     * Changing x or y leaves `_subtitle` as it was until `GenerateSubtitle` is called again.
     */
    public void set_x(double _x) {
        this._x = _x;
    }

    public void set_y(double _y) {
        this._y = _y;
    }


}

/*
 * Holds one ammunition record and its linked equipment fields, keeping most number-like values as
 * text. The constructor derives two values from the used-by text: the crit count and a trimmed
 * list of its comma-separated entries. getAmmoRoundsPerTon, getAmmoWeight and getAmmoCost each
 * take a default value from the caller. They adjust or replace it by parsing _ammo_per_ton, _mass
 * or _ammo_cost on every call, and return the default unchanged when the text is empty, marked or
 * unparsable. get_property and get_btinfo build pipe-separated summary strings; the remaining
 * members read or write single fields.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Mechtech_ammo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructor, which defaults it to 1, and by setCrit.
     */
    int crit;
    int _id, _mechtech_eq_id;
    String _ammo_name;
    String _ammo_shortname;
    int _wpn_scale;
    /**
     * Raw comma-separated used-by text; wpn_used_by below holds its parsed entries.
     */
    String _wpn_used_by;
    String _damage_type, _damage, _damage_aero;

    String _rangetxt;
    int _minimum, _range_s, _range_m, _range_l, _range_x;
    String _ammo;
    String _tohit;
    String _rules_level;
    int _wpn_lvl;
    int _usedby;

    String _tech_rating;
    String _latest_intro;
    /**
     * Kept as text because they may carry markers such as "x", "*" or "NA"; the rate methods parse
     * them on each call, so a setter change takes effect on the next call.
     */
    String _ammo_cost, _ammo_per_ton, _mass;

    double _bv, _bv_modifier, _bv1;

    // equipment data
    String _eq_class_name;
    String _eq_class_type;
    String _eq_name;
    String _eq_shortname;
    int _eq_scale;

    /**
     * Built once in the constructor with one trimmed entry per comma-separated part, duplicates
     * kept; it has no accessor and does not follow later calls to set_wpn_used_by.
     */
    List<String> wpn_used_by;

    public Mechtech_ammo(int id, int mechtech_eq_id, String ammo_name, String ammo_shortname, int wpn_scale,
                         String wpn_used_by, String damage_type, String damage, String damage_aero,
                         String rangetxt, int minimum, int range_s, int range_m, int range_l, int range_x,
                         String ammo, String tohit, String rules_level, int wpn_lvl, int usedby,
                         String tech_rating, String latest_intro, String ammo_cost, String ammo_per_ton,
                         String mass, double bv, double bv_modifier, double bv1,
                         String eq_class_name, String eq_class_type, String eq_name, String eq_shortname,
                         int eq_scale) {

        this._id = id;
        this._mechtech_eq_id = mechtech_eq_id;
        this._ammo_name = ammo_name;
        this._ammo_shortname = ammo_shortname;
        this._wpn_scale = wpn_scale;
        this._wpn_used_by = wpn_used_by;
        this._damage_type = damage_type;
        this._damage = damage;
        this._damage_aero = damage_aero;
        this._rangetxt = rangetxt;
        this._minimum = minimum;
        this._range_s = range_s;
        this._range_m = range_m;
        this._range_l = range_l;
        this._range_x = range_x;
        this._ammo = ammo;
        this._tohit = tohit;
        this._rules_level = rules_level;
        this._wpn_lvl = wpn_lvl;
        this._usedby = usedby;

        this._tech_rating = tech_rating;
        this._latest_intro = latest_intro;
        this._ammo_cost = ammo_cost;
        this._ammo_per_ton = ammo_per_ton;
        this._mass = mass;

        this._bv = bv;
        this._bv_modifier = bv_modifier;
        this._bv1 = bv1;
        this._eq_class_name = eq_class_name;
        this._eq_class_type = eq_class_type;
        this._eq_name = eq_name;
        this._eq_shortname = eq_shortname;
        this._eq_scale = eq_scale;

        // crit count is given as "EO(n)" in the used-by text
        crit = 1;
        // Takes the text between the first "(" and the first ")" in the string, so "SRM, EO(2)"
        // gives crit 2; a non-integer part such as "EO(x)" falls back to 1.
        if ((wpn_used_by != null) && wpn_used_by.contains("EO(")) {
            String part = _wpn_used_by.substring(_wpn_used_by.indexOf("(") + 1, _wpn_used_by.indexOf(")"));
            try {
                crit = Integer.parseInt(part);
            } catch (Exception e) {
                crit = 1;
            }
        }

        this.wpn_used_by = new ArrayList<>();
        // Null or empty text leaves the list empty; "AC/10 , LB-X" becomes ["AC/10", "LB-X"].
        if ((_wpn_used_by!=null) && (_wpn_used_by.length()>0)) {
            for (String part : _wpn_used_by.split(",")) {
                this.wpn_used_by.add(part.trim());
            }
        }
    }

    /**
     * _ammo_per_ton must be non-null. Empty text or text containing "*" returns techRate as given.
     * Otherwise the "x" test comes first: the number after the first "x" multiplies techRate, so
     * "x2" with techRate 10 gives 20. Text containing "NA" returns 1 divided by the parsed _mass,
     * so a mass of "0.5" gives 2. Any other text, a zero mass, or a failed parse returns techRate
     * unchanged.
     */
    public double getAmmoRoundsPerTon(double techRate) {

        if ((_ammo_per_ton.length() < 1) || (_ammo_per_ton.contains("*"))) return techRate;
        if (_ammo_per_ton.contains("x")) {
            int st_x = _ammo_per_ton.indexOf("x");
            try {
                double rate = Double.parseDouble(_ammo_per_ton.substring(st_x + 1));
                techRate *= rate;
            } catch (Exception unused) {
            }
        } else if (_ammo_per_ton.contains("NA")) {
            try {
                double m = Double.parseDouble(_mass);
                if (m != 0) techRate = 1 / m;
            } catch (Exception unused) {
            }
        }

        return techRate;
    }

    /**
     * Same early returns and "NA" branch as getAmmoRoundsPerTon, but the "x" form divides, so "x2"
     * with techRate 1 gives 0.5; the "NA" branch returns the same 1/mass value as the rounds
     * method.
     */
    public double getAmmoWeight(double techRate) {

        if ((_ammo_per_ton.length() < 1) || (_ammo_per_ton.contains("*"))) return techRate;
        if (_ammo_per_ton.contains("x")) {
            int st_x = _ammo_per_ton.indexOf("x");
            try {
                double rate = Double.parseDouble(_ammo_per_ton.substring(st_x + 1));
                techRate /= rate;
            } catch (Exception unused) {
            }
        } else if (_ammo_per_ton.contains("NA")) {
            try {
                double m = Double.parseDouble(_mass);
                if (m != 0) techRate = 1 / m;
            } catch (Exception unused) {
            }
        }

        return techRate;
    }

    /**
     * _ammo_cost must be non-null. Text shorter than two characters, such as "5", returns techRate
     * as given. "x3" multiplies techRate by 3. Any other text is parsed as a whole number that
     * replaces techRate, so "1000" returns 1000, while a zero or unparsable value keeps techRate.
     */
    public double getAmmoCost(double techRate) {

        if (_ammo_cost.length() < 2) return techRate;
        if (_ammo_cost.contains("x")) {
            int st_x = _ammo_cost.indexOf("x");
            try {
                double rate = Double.parseDouble(_ammo_cost.substring(st_x + 1));
                techRate *= rate;
            } catch (Exception unused) {
            }
        } else {
            try {
                double m = Double.parseDouble(_ammo_cost);
                if (m != 0) techRate = m;
            } catch (Exception unused) {
            }
        }

        return techRate;
    }

    // return overall property of the record
    public String get_property() {
        // Fields are joined as they are, so a null field shows as the text "null".
        String result = "Used with:" + _wpn_used_by;
        result += " | Available:" + _latest_intro + " (" + _tech_rating + ")";
        result += " | Cost:" + _ammo_cost;

        return result;
    }

    // return range, damage, ammo and mass info of the record
    public String get_btinfo() {
        // Shows the raw _rangetxt and _ammo_per_ton text, not the integer ranges or the rate from
        // getAmmoRoundsPerTon.
        String result = "Range:" + _rangetxt;
        result += " | Dmg:" + _damage + " (" + _damage_type + ")";
        result += " | Ammo:" + _ammo_per_ton;
        result += " | Mass:" + _mass;

        return result;
    }

    // crit
    public int getCrit() {
        return crit;
    }

    // GETTERS
    public String get_ammo() {
        return _ammo;
    }

    public String get_ammo_cost() {
        return _ammo_cost;
    }

    public String get_ammo_name() {
        return _ammo_name;
    }

    public String get_ammo_per_ton() {
        return _ammo_per_ton;
    }

    public String get_ammo_shortname() {
        return _ammo_shortname;
    }

    public double get_bv() {
        return _bv;
    }

    public double get_bv1() {
        return _bv1;
    }

    public double get_bv_modifier() {
        return _bv_modifier;
    }

    public String get_damage() {
        return _damage;
    }

    public String get_damage_aero() {
        return _damage_aero;
    }

    public String get_damage_type() {
        return _damage_type;
    }

    public String get_eq_class_name() {
        return _eq_class_name;
    }

    public String get_eq_class_type() {
        return _eq_class_type;
    }

    public String get_eq_name() {
        return _eq_name;
    }

    public int get_eq_scale() {
        return _eq_scale;
    }

    public String get_eq_shortname() {
        return _eq_shortname;
    }

    public int get_id() {
        return _id;
    }

    public String get_latest_intro() {
        return _latest_intro;
    }

    public String get_mass() {
        return _mass;
    }

    public int get_mechtech_eq_id() {
        return _mechtech_eq_id;
    }

    public int get_minimum() {
        return _minimum;
    }

    public int get_range_l() {
        return _range_l;
    }

    public int get_range_m() {
        return _range_m;
    }

    public int get_range_s() {
        return _range_s;
    }

    public int get_range_x() {
        return _range_x;
    }

    public String get_rangetxt() {
        return _rangetxt;
    }

    public String get_rules_level() {
        return _rules_level;
    }

    public String get_tech_rating() {
        return _tech_rating;
    }

    public String get_tohit() {
        return _tohit;
    }

    public int get_usedby() {
        return _usedby;
    }

    public int get_wpn_lvl() {
        return _wpn_lvl;
    }

    public int get_wpn_scale() {
        return _wpn_scale;
    }

    public String get_wpn_used_by() {
        return _wpn_used_by;
    }

    // SETTERS
    public void setCrit(int crit) {
        // Replaces the value the constructor parsed from the used-by text.
        this.crit = crit;
    }

    public void set_ammo(String ammo) {
        this._ammo = ammo;
    }

    /**
     * A null value makes getAmmoCost fail at its length check.
     */
    public void set_ammo_cost(String ammo_cost) {
        this._ammo_cost = ammo_cost;
    }

    public void set_ammo_name(String ammo_name) {
        this._ammo_name = ammo_name;
    }

    /**
     * A null value makes getAmmoRoundsPerTon and getAmmoWeight fail at their length check.
     */
    public void set_ammo_per_ton(String ammo_per_ton) {
        this._ammo_per_ton = ammo_per_ton;
    }

    public void set_ammo_shortname(String ammo_shortname) {
        this._ammo_shortname = ammo_shortname;
    }

    public void set_bv(double bv) {
        this._bv = bv;
    }

    public void set_bv1(double bv1) {
        this._bv1 = bv1;
    }

    public void set_bv_modifier(double bv_modifier) {
        this._bv_modifier = bv_modifier;
    }

    public void set_damage(String damage) {
        this._damage = damage;
    }

    public void set_damage_aero(String damage_aero) {
        this._damage_aero = damage_aero;
    }

    public void set_damage_type(String damage_type) {
        this._damage_type = damage_type;
    }

    public void set_eq_class_name(String eq_class_name) {
        this._eq_class_name = eq_class_name;
    }

    public void set_eq_class_type(String eq_class_type) {
        this._eq_class_type = eq_class_type;
    }

    public void set_eq_name(String eq_name) {
        this._eq_name = eq_name;
    }

    public void set_eq_scale(int eq_scale) {
        this._eq_scale = eq_scale;
    }

    public void set_eq_shortname(String eq_shortname) {
        this._eq_shortname = eq_shortname;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public void set_latest_intro(String latest_intro) {
        this._latest_intro = latest_intro;
    }

    public void set_mass(String mass) {
        this._mass = mass;
    }

    public void set_mechtech_eq_id(int mechtech_eq_id) {
        this._mechtech_eq_id = mechtech_eq_id;
    }

    public void set_minimum(int minimum) {
        this._minimum = minimum;
    }

    public void set_range_l(int range_l) {
        this._range_l = range_l;
    }

    public void set_range_m(int range_m) {
        this._range_m = range_m;
    }

    public void set_range_s(int range_s) {
        this._range_s = range_s;
    }

    public void set_range_x(int range_x) {
        this._range_x = range_x;
    }

    public void set_rangetxt(String rangetxt) {
        this._rangetxt = rangetxt;
    }

    public void set_rules_level(String rules_level) {
        this._rules_level = rules_level;
    }

    public void set_tech_rating(String tech_rating) {
        this._tech_rating = tech_rating;
    }

    public void set_tohit(String tohit) {
        this._tohit = tohit;
    }

    public void set_usedby(int usedby) {
        this._usedby = usedby;
    }

    public void set_wpn_lvl(int wpn_lvl) {
        this._wpn_lvl = wpn_lvl;
    }

    public void set_wpn_scale(int wpn_scale) {
        this._wpn_scale = wpn_scale;
    }

    /**
     * Replaces only the text; crit and the parsed list keep the values built from the
     * constructor's argument.
     */
    public void set_wpn_used_by(String wpn_used_by) {
        this._wpn_used_by = wpn_used_by;
    }
}

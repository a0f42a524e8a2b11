/*
 * Holds one affiliation entry: an era id and an affiliation id, optionally with display names for
 * both and a logo value. The two-id constructor, used when parsing a planet's affiliation string,
 * sets both names to empty strings. The first two constructors leave `_afflogo` null; only the
 * five-argument form sets it.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class PlanetAff implements Serializable {

    private static final long serialVersionUID = 1L;
    int _era_id;
    int _aff_id;
    String _era;
    String _affiliation;
    String _afflogo;

    public PlanetAff(int era_id, int aff_id, String era, String affiliation) {
        this._era_id = era_id;
        this._aff_id = aff_id;
        this._era = era;
        this._affiliation = affiliation;
    }

    /**
     * Names are set to "" rather than left null, so callers can concatenate or compare them
     * without a null check; `_afflogo` stays null here.
     */
    public PlanetAff(int era_id, int aff_id) {
        this._era_id = era_id;
        this._aff_id = aff_id;
        this._era = "";
        this._affiliation = "";
    }

    public PlanetAff(int era_id, int aff_id, String era, String affiliation, String afflogo) {
        this._era_id = era_id;
        this._aff_id = aff_id;
        this._era = era;
        this._affiliation = affiliation;
        this._afflogo = afflogo;
    }

    public int get_aff_id() {
        return _aff_id;
    }

    public String get_affiliation() {
        return _affiliation;
    }

    public String get_afflogo() {
        return _afflogo;
    }

    public String get_era() {
        return _era;
    }

    public int get_era_id() {
        return _era_id;
    }

    public void set_aff_id(int _aff_id) {
        this._aff_id = _aff_id;
    }

    public void set_affiliation(String _affiliation) {
        this._affiliation = _affiliation;
    }

    public void set_afflogo(String _afflogo) {
        this._afflogo = _afflogo;
    }

    public void set_era(String _era) {
        this._era = _era;
    }

    public void set_era_id(int _era_id) {
        this._era_id = _era_id;
    }

}

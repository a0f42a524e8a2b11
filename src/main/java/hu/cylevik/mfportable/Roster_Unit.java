/*
 * Holds one roster entry, combining stored roster data such as skills, count, pilot and notes with
 * unit figures read from the database: name, tonnage, cost, base BV1/BV2 and point values.
 * setValues loads the unit record that matches _unitABR and _unitid, fills those figures, then
 * calls Recalc. Recalc scales BV by count and skill, sets the rating, then calls RecalcPV to
 * rebuild _pv from _raw_pv. setPV fills point values only when _raw_pv is -1, so it runs at most
 * once per entry. Each of these calls reads _unitABR with equals, so it must be set before they
 * run.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class for storing the details of a single roster unit.
 *
 */
public class Roster_Unit implements Serializable, Cloneable {
  /**
   * Fixed version tag for Java serialization; objects written under another value are rejected
   * when read back.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Every field below is package-private, so classes in this package may bypass the accessors.
   */
  String unittable;
  /**
   * One-letter type code that selects the database table and the count rules: "M", "B" and "P"
   * read mech records, "V" vehicle, "I" infantry, "A" aero, "S" support, and "B" also changes how
   * count scales BV2 and PV.
   */
  String _unitABR;
  long _unitcost;
  double _unittonnage;
  /**
   * BV values after count and skill scaling; Recalc rebuilds them from _unitBV1 and _unitBV2, the
   * base values read by setValues.
   */
  int _unitActualBV1;
  int _unitActualBV2;
  int _unitBV1;
  int _unitBV2;

  String _rating;
  /**
   * Final point value with count and skill applied; RecalcPV rebuilds it from _raw_pv, so a value
   * set directly lasts only until the next recalculation.
   */
  int _pv = 0;
  /**
   * Base point value before skill and count; -1 makes setPV query the database, and 0 or -1 makes
   * RecalcPV set _pv to 0.
   */
  int _raw_pv = 0;
  boolean drone = false;
  String _unitname;
  String mf_type;
  int numcode;
  int org_unit_id;

  int _id;
  int _rosters_id;
  String _unittype;
  int _unitid;
  int _gunnery;
  int _piloting;
  String _pilot;
  /**
   * Count of units in this entry; Recalc raises values below 1 to 1 and saves that back into the
   * field.
   */
  int _cntperunit;
  String _maintenance_logs;
  String _quality_rating;
  int _status;
  String _damage;
  String _pilot_bio;
  String _description;
  String _record_sheet;
  String _financials;
  String _aux1;
  String _aux2;
  int _aux3;
  int _aux4;
  double _aux5;

  int order;

  /**
   * Short form for a new entry: count 1, quality "E", status 1, all text fields empty and all aux
   * numbers 0.
   */
  public Roster_Unit(int pid, int prosters_id, String punittype, int punitid, int pgunnery, int ppiloting, String ppilot) {
    this(pid, prosters_id, punittype, punitid, pgunnery, ppiloting, ppilot, 1, "", "E", 1, "", "", "", "", "", "", "", 0, 0, 0.0);
  }
  /**
   * Copies every argument into its field and sets order to 0; values used by the calculations
   * (_unitABR, BV, PV, name) stay unset until setters or setValues fill them.
   */
  public Roster_Unit(int pid, int prosters_id, String punittype, int punitid, int pgunnery, int ppiloting, String ppilot,
                     int pcntperunit, String pmaintenance_logs, String pquality_rating, int pstatus, String pdamage,
                     String ppilot_bio, String pdescription, String precord_sheet, String pfinancials, String paux1, String paux2,
                     int paux3, int paux4, double paux5) {
    _id = pid;
    _rosters_id = prosters_id;
    _unittype = punittype;
    _unitid = punitid;
    _gunnery = pgunnery;
    _piloting = ppiloting;
    _pilot = ppilot;
    _cntperunit = pcntperunit;
    _maintenance_logs = pmaintenance_logs;
    _quality_rating = pquality_rating;
    _status = pstatus;
    _damage = pdamage;
    _pilot_bio = ppilot_bio;
    _description = pdescription;
    _record_sheet = precord_sheet;
    _financials = pfinancials;
    _aux1 = paux1;
    _aux2 = paux2;
    _aux3 = paux3;
    _aux4 = paux4;
    _aux5 = paux5;
    order = 0;
  }

  /**
   * Count scales BV1 directly, while BV2 uses a trooper multiplier for "B"; for example, with
   * count 3, base BV1 100 and a skill multiplier m, BV1 becomes round(3 * 100 * m).
   */
  public void Recalc() {
    MFCommonRoster mfroster = new MFCommonRoster();

    // The count is clamped before either multiplier so a zero or negative count never sets the BVs
    // to 0 or below.
    if(_cntperunit < 1) { _cntperunit = 1; }
    double mult = _unitABR.equals("B") ? mfroster.getTrooperBV2Multi(_cntperunit) : (double) _cntperunit;

    _unitActualBV1 = (int)Math.round(_cntperunit * _unitBV1 * mfroster.getBV1Multi(_gunnery,_piloting));
    _unitActualBV2 = (int)Math.round(mult * _unitBV2 * mfroster.getBV2Multi(_gunnery,_piloting));
    _rating = mfroster.getRating(_gunnery,_piloting);
    // Runs last so _pv uses the gunnery value and clamped count that were just used for BV.
    RecalcPV();
  }

  /**
   * Like the short form, but takes the count; every other optional field gets the same default.
   */
  public Roster_Unit(int pid, int prosters_id, String punittype, int punitid, int pgunnery, int ppiloting, String ppilot,
                     int pcntperunit) {
    this(pid, prosters_id, punittype, punitid, pgunnery, ppiloting, ppilot, pcntperunit, "", "E", 1, "", "", "", "", "", "", "", 0, 0, 0.0);
  }

  /**
   * Loads point values only for the seven known codes and only while _raw_pv is -1, so a later
   * call after a successful load does nothing.
   */
  public void setPV(DatabaseHandler xDB, MFCommon mfcommon) {
    if(_raw_pv == -1 && Arrays.asList(new String[]{"M","V","B","P","I","A","S"}).contains(_unitABR)) {
      AlphaStrikeCommon asunit = new AlphaStrikeCommon(xDB, mfcommon);
      // Gunnery is passed in as the skill string before the record is loaded.
      asunit.skill = Integer.toString(_gunnery);

      switch(_unitABR) {
        case "M": case "B": case "P":
          // Mech-table codes also pass the count; any exception while loading is discarded, which
          // leaves asunit.pv unset so the fields below stay as they were.
          try { asunit.RefreshAsData(xDB.getMech(_unitid, null), _cntperunit); } catch (java.lang.Exception e) { }
          break;
        case "V":
          try { asunit.RefreshAsData(xDB.getVehicle(_unitid,null)); } catch (java.lang.Exception e) { }
          break;
        case "I":
          try { asunit.RefreshAsData(xDB.getInfantry(_unitid,null)); } catch (java.lang.Exception e) { }
          break;
        case "A":
          try { asunit.RefreshAsData(xDB.getAero(_unitid, null)); } catch (java.lang.Exception e) { }
          break;
        case "S":
          try { asunit.RefreshAsData(xDB.getSupport(_unitid,null)); } catch (java.lang.Exception e) { }
          break;
      }

      // Only "B" takes the point value once whatever the count; other codes multiply by count, for
      // example num_pv 20 with count 2 gives 40.
      if(asunit.pv != null) {
        _pv = (_unitABR.equals("B") ? 1 : _cntperunit) * asunit.num_pv;
        _raw_pv = asunit.raw_pv;
      }
    }
  }

  /**
   * For "B" the point value is not multiplied by count; for example, with a non-"B" code, count 4,
   * raw 30 and an increase of 2 from PVIncrease, _pv becomes 4 * (30 + 2) = 128.
   */
  public void RecalcPV() {
    if(_raw_pv > 0) {
      int increase = AlphaStrikeCommon.PVIncrease(_gunnery, _raw_pv, drone);
      _pv = (_unitABR.equals("B") ? 1 : _cntperunit) * (_raw_pv + increase);
    } else {
      _pv = 0;
    }
  }

    /**
     * Loads the record for one of the seven known codes, fills name, tonnage, base BV and cost,
     * and resets the scaled BVs to the base values; unknown codes skip loading but still call
     * Recalc.
     */
    public void setValues(DatabaseHandler xDB, MFCommon mfcommon) {
      if(Arrays.asList(new String[]{"M","V","B","P","I","A","S"}).contains(_unitABR)) {
      AlphaStrikeCommon asunit = new AlphaStrikeCommon(xDB, mfcommon);
      asunit.skill = Integer.toString(_gunnery);

      switch(_unitABR) {
        case "M": case "B": case "P":
          try {
            MechDetail tmp1 = xDB.getMech(_unitid, null);
            asunit.RefreshAsData(tmp1, _cntperunit);
            // Each branch sets fields in order, so an exception thrown partway leaves the earlier
            // fields updated and the later ones unchanged.
            _unitname = tmp1._name + " " + tmp1._varnt;
            _unittonnage = tmp1._mass;
            _unitBV1 = tmp1._bv;
            _unitBV2 = tmp1._bv2;
            // Cost is rounded up to a whole number, for example 1234.2 becomes 1235.
            _unitcost = (long)Math.ceil(tmp1._cost);
            _unitActualBV1 = _unitBV1; _unitActualBV2 = _unitBV2;
          } catch (Exception e) { }
          break;
        case "I":
          try {
            InfantryDetail tmp1 = xDB.getInfantry(_unitid, null);
            asunit.RefreshAsData(tmp1);
            _unitname = tmp1._name + " " + tmp1._varnt;
            _unittonnage = tmp1._mass;
            _unitBV1 = tmp1._bv;
            _unitBV2 = tmp1._bv2;
            _unitcost = (long)Math.ceil(tmp1._cost);
            _unitActualBV1 = _unitBV1; _unitActualBV2 = _unitBV2;
          } catch (Exception e) { }
          break;
        case "V":
          try {
            VehicleDetail tmp1 = xDB.getVehicle(_unitid, null);
            asunit.RefreshAsData(tmp1);
            _unitname = tmp1._name + " " + tmp1._varnt;
            _unittonnage = tmp1._mass;
            _unitBV1 = tmp1._bv;
            _unitBV2 = tmp1._bv2;
            _unitcost = (long)Math.ceil(tmp1._cost);
            _unitActualBV1 = _unitBV1; _unitActualBV2 = _unitBV2;
          } catch (Exception e) { }
          break;
        case "A":
          try {
            AeroDetail tmp1 = xDB.getAero(_unitid, null);
            asunit.RefreshAsData(tmp1);
            _unitname = tmp1._name + " " + tmp1._varnt;
            _unittonnage = tmp1._mass;
            _unitBV1 = tmp1._bv;
            _unitBV2 = tmp1._bv2;
            _unitcost = (long)Math.ceil(tmp1._cost);
            _unitActualBV1 = _unitBV1; _unitActualBV2 = _unitBV2;
          } catch (Exception e) { }
          break;
        case "S":
          try {
            SupportDetail tmp1 = xDB.getSupport(_unitid, null);
            asunit.RefreshAsData(tmp1);
            _unitname = tmp1._name + " " + tmp1._varnt;
            _unittonnage = tmp1._mass;
            _unitBV1 = tmp1._bv;
            _unitBV2 = tmp1._bv2;
            _unitcost = (long)Math.ceil(tmp1._cost);
            _unitActualBV1 = _unitBV1; _unitActualBV2 = _unitBV2;
          } catch (Exception e) { }
          break;
      }

      // The _pv set here is replaced by Recalc below, which recomputes it from _raw_pv through
      // RecalcPV.
      if(asunit.pv != null) {
        _pv = (_unitABR.equals("B") ? 1 : _cntperunit) * asunit.num_pv;
        _raw_pv = asunit.raw_pv;
      }
    }
    // Called even when no record was loaded, so BV, rating and PV are always rebuilt from the
    // current fields.
    Recalc();
  }

  /**
   * Uses Object.clone for a field-by-field copy; every field is a primitive or a String, so the
   * copy and the original share no object that can change.
   */
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public String getUnittable() {
    return unittable;
  }

  public String get_unitABR() {
    return _unitABR;
  }

  public long get_unitcost() {
    return _unitcost;
  }

  public double get_unittonnage() {
    return _unittonnage;
  }

  public int get_unitActualBV1() {
    return _unitActualBV1;
  }

  public int get_unitActualBV2() {
    return _unitActualBV2;
  }

  public int get_unitBV1() {
    return _unitBV1;
  }

  public int get_unitBV2() {
    return _unitBV2;
  }

  public String get_rating() {
    return _rating;
  }

  public int get_pv() {
    return _pv;
  }

  public int get_raw_pv() {
    return _raw_pv;
  }

  public String get_unitname() {
    return _unitname;
  }

  public String getMf_type() {
    return mf_type;
  }

  public int getNumcode() {
    return numcode;
  }

  public int getOrg_unit_id() {
    return org_unit_id;
  }

  public boolean isDrone() {
    return drone;
  }

  public int get_id() {
    return _id;
  }

  public int get_rosters_id() {
    return _rosters_id;
  }

  public String get_unittype() {
    return _unittype;
  }

  public int get_unitid() {
    return _unitid;
  }

  public int get_gunnery() {
    return _gunnery;
  }

  public int get_piloting() {
    return _piloting;
  }

  public String get_pilot() {
    return _pilot;
  }

  public int get_cntperunit() {
    return _cntperunit;
  }

  public String get_maintenance_logs() {
    return _maintenance_logs;
  }

  public String get_quality_rating() {
    return _quality_rating;
  }

  public int get_status() {
    return _status;
  }

  public String get_damage() {
    return _damage;
  }

  public String get_pilot_bio() {
    return _pilot_bio;
  }

  public String get_description() {
    return _description;
  }

  public String get_record_sheet() {
    return _record_sheet;
  }

  public String get_financials() {
    return _financials;
  }

  public String get_aux1() {
    return _aux1;
  }

  public String get_aux2() {
    return _aux2;
  }

  public int get_aux3() {
    return _aux3;
  }

  public int get_aux4() {
    return _aux4;
  }

  public double get_aux5() {
    return _aux5;
  }

  public int getOrder() {
    return order;
  }

  public void setUnittable(String unittable) {
    this.unittable = unittable;
  }

  public void set_unitABR(String _unitABR) {
    this._unitABR = _unitABR;
  }

  public void set_unitcost(long _unitcost) {
    this._unitcost = _unitcost;
  }

  public void set_unittonnage(double _unittonnage) {
    this._unittonnage = _unittonnage;
  }

  public void set_unitActualBV1(int _unitActualBV1) {
    this._unitActualBV1 = _unitActualBV1;
  }

  public void set_unitActualBV2(int _unitActualBV2) {
    this._unitActualBV2 = _unitActualBV2;
  }

  public void set_unitBV1(int _unitBV1) {
    this._unitBV1 = _unitBV1;
  }

  public void set_unitBV2(int _unitBV2) {
    this._unitBV2 = _unitBV2;
  }

  public void set_rating(String _rating) {
    this._rating = _rating;
  }

  public void set_pv(int _pv) {
    this._pv = _pv;
  }

  public void set_raw_pv(int _raw_pv) {
    this._raw_pv = _raw_pv;
  }

  public void set_unitname(String _unitname) {
    this._unitname = _unitname;
  }

  public void setMf_type(String mf_type) {
    this.mf_type = mf_type;
  }

  public void setNumcode(int numcode) {
    this.numcode = numcode;
  }

  public void setOrg_unit_id(int org_unit_id) {
    this.org_unit_id = org_unit_id;
  }

  public void setDrone(boolean drone) {
    this.drone = drone;
  }

  public void set_id(int _id) {
    this._id = _id;
  }

  public void set_rosters_id(int _rosters_id) {
    this._rosters_id = _rosters_id;
  }

  public void set_unittype(String _unittype) {
    this._unittype = _unittype;
  }

  public void set_unitid(int _unitid) {
    this._unitid = _unitid;
  }

  public void set_gunnery(int _gunnery) {
    this._gunnery = _gunnery;
  }

  public void set_piloting(int _piloting) {
    this._piloting = _piloting;
  }

  public void set_pilot(String _pilot) {
    this._pilot = _pilot;
  }

  public void set_cntperunit(int _cntperunit) {
    this._cntperunit = _cntperunit;
  }

  public void set_maintenance_logs(String _maintenance_logs) {
    this._maintenance_logs = _maintenance_logs;
  }

  public void set_quality_rating(String _quality_rating) {
    this._quality_rating = _quality_rating;
  }

  public void set_status(int _status) {
    this._status = _status;
  }

  public void set_damage(String _damage) {
    this._damage = _damage;
  }

  public void set_pilot_bio(String _pilot_bio) {
    this._pilot_bio = _pilot_bio;
  }

  public void set_description(String _description) {
    this._description = _description;
  }

  public void set_record_sheet(String _record_sheet) {
    this._record_sheet = _record_sheet;
  }

  public void set_financials(String _financials) {
    this._financials = _financials;
  }

  public void set_aux1(String _aux1) {
    this._aux1 = _aux1;
  }

  public void set_aux2(String _aux2) {
    this._aux2 = _aux2;
  }

  public void set_aux3(int _aux3) {
    this._aux3 = _aux3;
  }

  public void set_aux4(int _aux4) {
    this._aux4 = _aux4;
  }

  public void set_aux5(double _aux5) {
    this._aux5 = _aux5;
  }

  public void setOrder(int order) {
    this.order = order;
  }
}

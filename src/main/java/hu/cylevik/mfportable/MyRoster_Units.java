/*
 * A single unit entry in a roster: the unit reference, pilot skills, count, and values derived
 * from them. setValues looks the unit up through DatabaseHandler by its type letter, copies name,
 * tonnage, base battle values and cost, takes PV from AlphaStrikeCommon, then calls Recalc, which
 * applies the skill multipliers to the battle values, sets the rating and reruns RecalcPV. setPV
 * fills PV the same way but only when _raw_pv is -1. _unitABR must be set before Recalc or
 * RecalcPV run, since both call equals on it.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.Arrays;

public class MyRoster_Units implements Serializable {
	private static final long serialVersionUID = 1L;
	int _id;
	int _myroster_id;
	int _unittype;
	int _unitid;
	int _gunnery;
	int _piloting;
	String _pilot;
	String _rating;
	long _unitcost;
	int _unitBV1; // standard BV value
	int _unitBV2; // standard BV value
	int _unitActualBV1; // BV value modified by pilots gunnery and piloting
	int _unitActualBV2; // BV value modified by pilots gunnery and piloting
    String _unitname;
    String _unitABR; // M V B I A P S
	/**
	 * Count of this unit in the entry; Recalc raises anything below 1 to 1.
	 */
	int _cntperunit;
	double _unittonnage;
	int _pv = 0;
	/**
	 * PV before the skill adjustment; RecalcPV yields 0 when this is 0 or less, and setPV acts
	 * only when it is -1.
	 */
	int _raw_pv = 0;
	boolean drone = false;
	int order;
	
	
	public MyRoster_Units(int id, int myroster_id, int unittype, int unitid, int gunnery,
			int piloting, String pilot) {
		super();
		this._id = id;
		this._myroster_id = myroster_id;
		this._unittype = unittype;
		this._unitid = unitid;
		this._gunnery = gunnery;
		this._piloting = piloting;
		this._pilot = pilot;
		// This constructor starts at Regular with a count of 1; the other leaves _rating null
		// until Recalc.
		this._rating ="Regular";
		_cntperunit = 1;
		order = 0;
	}

	public void Recalc() {
		MFCommonRoster common = new MFCommonRoster();
		if (this._cntperunit < 1) this._cntperunit = 1;
		// BV2 scaling factor: the plain count, except for B, where getTrooperBV2Multi replaces it;
		// BV1 always uses the plain count.
		double cntperunitBV2 = _cntperunit;
		if (_unitABR.equals("B")) {
			cntperunitBV2 = common.getTrooperBV2Multi(_cntperunit);
		}
		// Results are rounded to int; count 3, BV1 1000 and a multiplier of 1.0 give 3000.
		_unitActualBV1 = (int)Math.round(_cntperunit  * _unitBV1 * common.getBV1Multi(_gunnery, _piloting)); 
		_unitActualBV2 = (int)Math.round(cntperunitBV2 * _unitBV2 * common.getBV2Multi(_gunnery, _piloting)); 
		_rating = common.getRating(_gunnery, _piloting);
		RecalcPV();
	}
	
	public MyRoster_Units(int id, int myroster_id, int unittype, int unitid, int gunnery,
			int piloting, String pilot, int cntperunit) {
		super();
		this._id = id;
		this._myroster_id = myroster_id;
		this._unittype = unittype;
		this._unitid = unitid;
		this._gunnery = gunnery;
		this._piloting = piloting;
		this._pilot = pilot;
		this._cntperunit = cntperunit;
		this.drone = false;
	}

	public void setPV(DatabaseHandler db_handler, MFCommon mfc) {
		// -1 is the only value that triggers a lookup; any other raw PV, including 0, leaves _pv
		// untouched.
		if (_raw_pv == -1) {
			if (Arrays.asList(new String[] {"M","V","B","P","I","A","S"}).contains(this._unitABR)) {
				AlphaStrikeCommon asc = new AlphaStrikeCommon(db_handler, mfc);
				asc.skill = Integer.toString(this._gunnery);
				switch (_unitABR) {
				case "V":
					// Lookup failures are swallowed; the asc.pv check below then decides whether
					// PV is written.
					try {
						asc.RefreshAsData(db_handler.getVehicle(_unitid, null));
					}catch (Exception e){}
					break;
				case "M":
				case "P":
				case "B":
					try {
						asc.RefreshAsData(db_handler.getMech(_unitid, null), _cntperunit);
					}catch (Exception e){}
					break;
				case "A":
					try {
						asc.RefreshAsData(db_handler.getAero(_unitid, null));
					}catch (Exception e){}
					break;
				case "I":
					try {
						asc.RefreshAsData(db_handler.getInfantry(_unitid, null));
					}catch (Exception e){}
					break;
				case "S":
					try {
						asc.RefreshAsData(db_handler.getSupport(_unitid, null));
					}catch (Exception e){}
					break;
				default:
					break;				
				}
				if (asc.pv != null) {
					// B counts once while other types multiply by the count, so 2 vehicles at
					// num_pv 30 give 60; M, P and B pass the count into RefreshAsData.
					this._pv = (this._unitABR.equals("B") ? 1 : this._cntperunit) * asc.num_pv;  
					this._raw_pv = asc.raw_pv;
				}
			}
		}
		
	}
	
	public void RecalcPV() {
		// raw PV adjusted by skill, multiplied by the unit count (Battle Armor counts once)
		if (this._raw_pv > 0) {
			int i = AlphaStrikeCommon.PVIncrease(this._gunnery, _raw_pv, drone);
			// With raw 20 and count 3 on a non-B unit, the result is 3 × (20 + i), where i comes
			// from PVIncrease for the gunnery and drone flag.
			this._pv = (this._unitABR.equals("B") ? 1 : this._cntperunit) * (_raw_pv + i);
		}else {
			this._pv = 0;
		}		
	}
	

	public void setValues(DatabaseHandler db_handler, MFCommon mfc){
		// Types outside these seven letters skip the lookup but still reach Recalc.
		if (Arrays.asList(new String[] {"M","V","B","P","I","A","S"}).contains(this._unitABR)) {
			AlphaStrikeCommon asc = new AlphaStrikeCommon(db_handler, mfc);
			asc.skill = Integer.toString(this._gunnery);
			switch (_unitABR) {
			case "V":
				// If the lookup or RefreshAsData throws, the remaining assignments in this case
				// are skipped and earlier field values stay.
				try {
					VehicleDetail vd;
					vd = db_handler.getVehicle(this._unitid, null);
					asc.RefreshAsData(vd);
					_unitname = vd._name + " " + vd._varnt; 
					_unittonnage = vd._mass;
					_unitBV1 = vd._bv;
					_unitBV2 = vd._bv2;
					// Cost is rounded up to a whole number before being stored as long.
					_unitcost = (long)Math.ceil(vd._cost);
					// Actual BV starts equal to base BV; Recalc at the end overwrites both with
					// the skill-adjusted values.
					_unitActualBV1 = _unitBV1;
					_unitActualBV2 = _unitBV2;
				}catch (Exception e){}
				break;
			case "M":
			case "P":
			case "B":
				try {
					MechDetail md;
					md = db_handler.getMech(this._unitid, null);
					asc.RefreshAsData(md, _cntperunit);
					_unitname = md._name + " " + md._varnt; 
					_unittonnage = md._mass;
					_unitBV1 = md._bv;
					_unitBV2 = md._bv2;
					_unitcost = (long)Math.ceil(md._cost);
					_unitActualBV1 = _unitBV1;
					_unitActualBV2 = _unitBV2;
				}catch (Exception e){}
				break;
			case "A":
				try {
					AeroDetail ad;
					ad = db_handler.getAero(this._unitid, null);
					asc.RefreshAsData(ad);
					_unitname = ad._name + " " + ad._varnt; 
					_unittonnage = ad._mass;
					_unitBV1 = ad._bv;
					_unitBV2 = ad._bv2;
					_unitcost = (long)Math.ceil(ad._cost);
					_unitActualBV1 = _unitBV1;
					_unitActualBV2 = _unitBV2;
				}catch (Exception e){}
				break;
			case "I":
				try {
					InfantryDetail id;
					id = db_handler.getInfantry(this._unitid, null);
					asc.RefreshAsData(id);
					_unitname = id._name + " " + id._varnt; 
					_unittonnage = id._mass;
					_unitBV1 = id._bv;
					_unitBV2 = id._bv2;
					_unitcost = (long)Math.ceil(id._cost);
					_unitActualBV1 = _unitBV1;
					_unitActualBV2 = _unitBV2;
				}catch (Exception e){}
				break;
			case "S":
				try {
					SupportDetail sd;
					sd = db_handler.getSupport(this._unitid, null);
					asc.RefreshAsData(sd);
					_unitname = sd._name + " " + sd._varnt; 
					_unittonnage = sd._mass;
					_unitBV1 = sd._bv;
					_unitBV2 = sd._bv2;
					_unitcost = (long)Math.ceil(sd._cost);
					_unitActualBV1 = _unitBV1;
					_unitActualBV2 = _unitBV2;
				}catch (Exception e){}
				break;
			default:
				break;				
			}
			// Unlike setPV, this writes PV whatever _raw_pv held before.
			if (asc.pv != null) {
				this._pv = (this._unitABR.equals("B") ? 1 : this._cntperunit) * asc.num_pv;
				this._raw_pv = asc.raw_pv;
			}
		}
		// Runs after PV is loaded so RecalcPV recomputes _pv from the new _raw_pv with gunnery and
		// drone applied.
		Recalc();
	}	
	
	public int get_cntperunit() {
		return _cntperunit;
	}

	public int get_gunnery() {
		return _gunnery;
	}

	public int get_id() {
		return _id;
	}

	public int get_myroster_id() {
		return _myroster_id;
	}

	public String get_pilot() {
		return _pilot;
	}

	public int get_piloting() {
		return _piloting;
	}

	public int get_pv() {
		return _pv;
	}

	public String get_rating() {
		return _rating;
	}

	public int get_raw_pv() {
		return _raw_pv;
	}
	
	public String get_unitABR() {
		return _unitABR;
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

	public long get_unitcost() {
		return _unitcost;
	}

	public int get_unitid() {
		return _unitid;
	}

	public String get_unitname() {
		return _unitname;
	}

	public double get_unittonnage() {
		return _unittonnage;
	}

	public int get_unittype() {
		return _unittype;
	}

	public boolean isDrone() {
		return drone;
	}

	public void setDrone(boolean drone) {
		this.drone = drone;
	}

	public void set_cntperunit(int _cntperunit) {
		this._cntperunit = _cntperunit;
	}

	public void set_gunnery(int _gunnery) {
		this._gunnery = _gunnery;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void set_myroster_id(int _myroster_id) {
		this._myroster_id = _myroster_id;
	}

	public void set_pilot(String _pilot) {
		this._pilot = _pilot;
	}

	public void set_piloting(int _piloting) {
		this._piloting = _piloting;
	}

	public void set_pv(int _pv) {
		this._pv = _pv;
	}

	public void set_rating(String _rating) {
		this._rating = _rating;
	}

	public void set_raw_pv(int _raw_pv) {
		this._raw_pv = _raw_pv;
	}
	
	public void set_unitABR(String _unitABR) {
		this._unitABR = _unitABR;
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

	public void set_unitcost(long _unitcost) {
		this._unitcost = _unitcost;
	}

	public void set_unitid(int _unitid) {
		this._unitid = _unitid;
	}

	public void set_unitname(String _unitname) {
		this._unitname = _unitname;
	}

	public void set_unittonnage(double _unittonnage) {
		this._unittonnage = _unittonnage;
	}

	public void set_unittype(int _unittype) {
		this._unittype = _unittype;
	}

}

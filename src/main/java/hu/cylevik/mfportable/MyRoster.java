/*
 * Holds a roster's stored summary: name, totals of units, battle values, tonnage, cost and PV, an
 * average rating and the unit-type letters. RebuildTps turns those letters into a readable type
 * list; it runs in the constructor and at the end of RegenerateRoster, which recomputes every
 * total from the roster's units.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.List;

public class MyRoster implements Serializable {
	private static final long serialVersionUID = 1L;
	int _id;
	String _rostername;
	int _sumunits;
	long _sumbv;
	long _sumbv2;
	double _sumtons;
	long _sumcost;
	String _avgrating;
	/**
	 * Type letters present in the roster; after RegenerateRoster each appears once.
	 */
	String _utypes;
	String _rosterdesc;
	int _active;
	int _affiliations_id;
	String _tps;
	/**
	 * Not set by the constructor, so it stays 0 until RegenerateRoster or set_sumpv.
	 */
	long _sumpv;
	
	public MyRoster(int id, String rostername, int sumunits, long sumbv, long sumbv2,
			double sumtons, long sumcost, String avgrating, String utypes,
			String rosterdesc, int active, int affiliations_id) {
		super();
		this._id = id;
		// rostername must not be null, since replace is called on it; backticks become
		// apostrophes.
		this._rostername = rostername.replace("`", "'");
		this._sumunits = sumunits;
		this._sumbv = sumbv;
		this._sumbv2 = sumbv2;
		this._sumtons = sumtons;
		this._sumcost = sumcost;
		this._avgrating = avgrating;
		this._utypes = utypes;
		this._rosterdesc = rosterdesc;
		this._active = active;
		this._affiliations_id = affiliations_id;
		RebuildTps();
	}
	
	/**
	 * Names are appended in a fixed order whatever the letter order, each with a leading comma
	 * that is cut at the end: "VM" gives ",Mechs,Vehicles", then "Mechs,Vehicles". A null _utypes
	 * becomes "" and leaves _tps empty.
	 */
	public void RebuildTps() {
		
		this._tps = "";
		if (this._utypes != null) {
			if (this._utypes.contains("M"))
				this._tps += ",Mechs";
			if (this._utypes.contains("V"))
				this._tps += ",Vehicles";
			if (this._utypes.contains("S"))
				this._tps += ",Support Vehicles";
			if (this._utypes.contains("B"))
				this._tps += ",Battle Armors";
			if (this._utypes.contains("P"))
				this._tps += ",Protomechs";
			if (this._utypes.contains("I"))
				this._tps += ",Infantries";
			if (this._utypes.contains("A"))
				this._tps += ",AeroSpaces";
			if (_tps.length() > 1) this._tps = _tps.substring(1);
		}else {
			this._utypes = "";
		}
	}
	
	public void RegenerateRoster(List<MyRoster_Units> myRoster_Units) {
		
		MFCommonRoster common = new MFCommonRoster();
		
		// Recalculate Roster's summary values
		// utypes contains just one character for each unit type.
		
		double tons = 0;
		long cost = 0;
		long pv = 0;
		// BV sums are accumulated in int and only then stored in the long fields.
		int bv1 = 0;
		int bv2 = 0;
		float piloting=0;
		float gunnery=0;
		String utypes="";
		if (this._utypes == null) this._utypes = "";
		for (MyRoster_Units myRoster_Unit:myRoster_Units) {
			bv1 += myRoster_Unit.get_unitActualBV1();
			bv2 += myRoster_Unit.get_unitActualBV2();
			// Tonnage and cost scale by the count per unit, so 2 units of 50 tons add 100.
			tons += (double)myRoster_Unit.get_cntperunit() * myRoster_Unit.get_unittonnage();
			cost += (long)myRoster_Unit.get_cntperunit() * myRoster_Unit.get_unitcost();
			gunnery += (float)myRoster_Unit.get_gunnery();
			piloting += (float)myRoster_Unit.get_piloting();
			// Each distinct type letter is kept once, in first-seen order: units M, M, V give
			// "MV".
			if (myRoster_Unit.get_unitABR() != null)
				if (!utypes.contains(myRoster_Unit.get_unitABR()))			
					utypes += myRoster_Unit.get_unitABR();
			pv += (long)myRoster_Unit.get_pv(); 
		}
		// Rating comes from mean gunnery and piloting rounded to whole numbers, so 4 and 3 average
		// 3.5 and round to 4; with an empty list the float division gives NaN, which Math.round
		// turns into 0.
		this._avgrating = common.getRating(Math.round(gunnery/myRoster_Units.size()), Math.round(piloting/myRoster_Units.size()));
		this._sumbv = bv1;
		this._sumbv2 = bv2;
		this._sumtons = tons;
		this._sumcost = cost;
		this._utypes = utypes;
		this._sumunits = myRoster_Units.size();
		this._sumpv = pv;
		RebuildTps();
	}

	public int get_active() {
		return _active;
	}

	public int get_affiliations_id() {
		return _affiliations_id;
	}

	public String get_avgrating() {
		return _avgrating;
	}

	public int get_id() {
		return _id;
	}

	public String get_rosterdesc() {
		return _rosterdesc == null ? "" : _rosterdesc;
	}

	public String get_rostername() {
		return _rostername;
	}

	public long get_sumbv() {
		return _sumbv;
	}

	public long get_sumbv2() {
		return _sumbv2;
	}

	public long get_sumcost() {
		return _sumcost;
	}


	public double get_sumtons() {
		return _sumtons;
	}

	public int get_sumunits() {
		return _sumunits;
	}

	public String get_tps() {
		return _tps;
	}

	public String get_utypes() {
		return _utypes;
	}

	public void set_active(int _active) {
		this._active = _active;
	}

	public void set_affiliations_id(int _affiliations_id) {
		this._affiliations_id = _affiliations_id;
	}

	public void set_avgrating(String _avgrating) {
		this._avgrating = _avgrating;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void set_rosterdesc(String _rosterdesc) {
		this._rosterdesc = _rosterdesc;
	}

	public void set_rostername(String _rostername) {
		this._rostername = _rostername;
	}

	public void set_sumbv(long _sumbv) {
		this._sumbv = _sumbv;
	}

	public void set_sumbv2(long _sumbv2) {
		this._sumbv2 = _sumbv2;
	}

	public void set_sumcost(long _sumcost) {
		this._sumcost = _sumcost;
	}

	public void set_sumtons(double _sumtons) {
		this._sumtons = _sumtons;
	}

	public void set_sumunits(int _sumunits) {
		this._sumunits = _sumunits;
	}

	public void set_tps(String _tps) {
		this._tps = _tps;
	}

	public void set_utypes(String _utypes) {
		this._utypes = _utypes;
	}

	public long get_sumpv() {
		return _sumpv;
	}

	public void set_sumpv(long _sumpv) {
		this._sumpv = _sumpv;
	}
	
}

/*
 * Stores one crew entry of an aerospace unit: ids, head count, name, mass, a minimum value kept as
 * text, and an optional crew type and accommodation from AeroCommon. There are three constructors.
 * One parses the count from text, one takes an int, and both of these leave the type and
 * accommodation null. The third takes an int count and sets both of those links directly. Beyond
 * construction the class only exposes getters and setters.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class AeroCrew implements Serializable{
	
	private static final long serialVersionUID = 1L;
	int _id;
	int _aeros_id;
	int _crewcnt;
	String _crewname;
	double _crewmass;
	int _mechtech_wpn_id;
	String _crewmin;
	
	AeroCommon.AeroCrewType aeroCrewType;
	AeroCommon.AeroCrewAccomodation aeroCrewAccomodation;
	
	
	public AeroCrew(int id, int aeros_id, String crewcnt, String crewname,
			double crewmass, int mechtech_wpn_id,String crewmin) {
		_id = id;
		_aeros_id = aeros_id;
		// For example, "12" gives 12. Null, "12 " with a trailing space, or "1.5" throw and set
		// the count to 0.
		try
		{
			_crewcnt=Integer.parseInt(crewcnt);
		}
		catch(Exception e)
		{
			_crewcnt=0;
		}
		_crewname = crewname;
		_crewmass = crewmass;
		_mechtech_wpn_id = mechtech_wpn_id;
		_crewmin=crewmin;
		// Stays null until setAeroCrewType or setAeroCrewAccomodation is called.
		aeroCrewType=null;
		aeroCrewAccomodation=null;
	}
	
	public AeroCrew(int id, int aeros_id, int crewcnt, String crewname,
			double crewmass, int mechtech_wpn_id,String crewmin) {
		_id = id;
		_aeros_id = aeros_id;
			_crewcnt=crewcnt;
			_crewname = crewname;
		_crewmass = crewmass;
		_mechtech_wpn_id = mechtech_wpn_id;
		_crewmin=crewmin;
		aeroCrewType=null;
		aeroCrewAccomodation=null;
	}
	
	
	
	public AeroCrew(int id, int aeros_id, int crewcnt, String crewname,
			double crewmass, int mechtech_wpn_id, String crewmin,
			AeroCommon.AeroCrewType aeroCrewType,
			AeroCommon.AeroCrewAccomodation aeroCrewAccomodation) {
		// Only calls Object's constructor, so it adds no behaviour.
		super();
		_id = id;
		_aeros_id = aeros_id;
		_crewcnt = crewcnt;
		_crewname = crewname;
		_crewmass = crewmass;
		_mechtech_wpn_id = mechtech_wpn_id;
		_crewmin = crewmin;
		this.aeroCrewType = aeroCrewType;
		this.aeroCrewAccomodation = aeroCrewAccomodation;
	}


	public AeroCommon.AeroCrewAccomodation getAeroCrewAccomodation() {
		return aeroCrewAccomodation;
	}


	public AeroCommon.AeroCrewType getAeroCrewType() {
		return aeroCrewType;
	}


	public int get_aeros_id() {
		return _aeros_id;
	}


	public int get_crewcnt() {
		return _crewcnt;
	}


	public double get_crewmass() {
		return _crewmass;
	}


	/**
	 * Returned exactly as stored. Unlike the count, it is never parsed into a number.
	 */
	public String get_crewmin() {
		return _crewmin;
	}


	public String get_crewname() {
		return _crewname;
	}


	public int get_id() {
		return _id;
	}


	public int get_mechtech_wpn_id() {
		return _mechtech_wpn_id;
	}


	public void setAeroCrewAccomodation(AeroCommon.AeroCrewAccomodation aeroCrewAccomodation) {
		this.aeroCrewAccomodation = aeroCrewAccomodation;
	}


	public void setAeroCrewType(AeroCommon.AeroCrewType aeroCrewType) {
		this.aeroCrewType = aeroCrewType;
	}


	public void set_aeros_id(int _aeros_id) {
		this._aeros_id = _aeros_id;
	}


	public void set_crewcnt(int _crewcnt) {
		this._crewcnt = _crewcnt;
	}


	public void set_crewmass(double _crewmass) {
		this._crewmass = _crewmass;
	}


	public void set_crewmin(String _crewmin) {
		this._crewmin = _crewmin;
	}


	public void set_crewname(String _crewname) {
		this._crewname = _crewname;
	}


	public void set_id(int _id) {
		this._id = _id;
	}


	public void set_mechtech_wpn_id(int _mechtech_wpn_id) {
		this._mechtech_wpn_id = _mechtech_wpn_id;
	}
	
	

}

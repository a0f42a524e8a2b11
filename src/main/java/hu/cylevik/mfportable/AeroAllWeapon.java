/*
 * Serializable record tying an aero id to a weapon name and a count, with plain getters and
 * setters.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class AeroAllWeapon implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	int _aeros_id;
	/**
	 * The count is held as text and never parsed here.
	 */
	String _allweaponcnt;
	String _allweaponname;
	
	public AeroAllWeapon(int iD, String count, String name)
	{
		_aeros_id = iD;
		_allweaponcnt = count;
		_allweaponname = name;
	}

	public int get_aeros_id() {
		return _aeros_id;
	}

	public String get_allweaponcnt() {
		return _allweaponcnt;
	}

	public String get_allweaponname() {
		return _allweaponname;
	}

	public void set_aeros_id(int _aeros_id) {
		this._aeros_id = _aeros_id;
	}

	public void set_allweaponcnt(String _allweaponcnt) {
		this._allweaponcnt = _allweaponcnt;
	}

	public void set_allweaponname(String _allweaponname) {
		this._allweaponname = _allweaponname;
	}
	
}

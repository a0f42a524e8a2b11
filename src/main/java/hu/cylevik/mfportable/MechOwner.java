/*
 * Serializable pair of an integer id and a name; the constructor sets both, and each field has its
 * own getter and setter.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class MechOwner implements Serializable {

	private static final long serialVersionUID = 1L;
	
	int _id;
	String _name;
	
	public MechOwner(int id, String name) {
		_id=id; 
		_name=name;
	
		}
	
	public int get_id() { 
		return _id; 
	}

	public String get_name() { 
		return _name; 
	}

	public void set_id(int id) { 
		this._id = id; 
	}

	public void set_name(String name) { 
		this._name = name; 
	}

}

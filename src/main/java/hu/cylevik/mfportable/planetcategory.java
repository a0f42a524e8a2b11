/*
 * Holds a planet category name and a string whr together in a Serializable object with a fixed
 * serialVersionUID; each field has a plain getter and setter.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class planetcategory implements Serializable {
     
	private static final long serialVersionUID = 1L;
	String catname;
    String whr;
     
    public planetcategory(String catname, String whr) {
        this.catname = catname;
        this.whr = whr;
    }
	public String getCatname() {
		return catname;
	}
	public String getWhr() {
		return whr;
	}
	public void setCatname(String catname) {
		this.catname = catname;
	}
	public void setWhr(String whr) {
		this.whr = whr;
	}    
     
    
}

/*
 * Holds one unit entry of a listing, or a group of entries when _grouped is set, and turns it into
 * display text. The constructors store the fields and pick a mass unit. They leave the era and BV
 * ranges empty and zero, so a grouped record gets those ranges afterwards through the setters.
 * get_fullname and get_property read this state to build the title and a one-line summary. Mass
 * shows in kilograms from _massinkg when _utype is 1 or tonnage is under 5, and in tons otherwise.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class MechRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	int _id;
	/**
	 * Only the value 1 changes behaviour here: it forces mass to be shown from _massinkg whatever
	 * the tonnage. Only the second constructor or set_utype can make it nonzero.
	 */
	int _utype;
	String _name;
	String _varnt;
	double _tonnage;
	int _bv;
	String _config;

	public boolean selected;
	String intro;
	String _tech;
	int _fav;

	int _active;

	/**
	 * Selects the grouped rendering in get_fullname and get_property. Every constructor starts it
	 * false, so set_grouped must come before the range setters take effect in display.
	 */
	boolean _grouped;

	// era and bv range in group

	String _minera;
	String _maxera;
	int _maxbv;
	int _minbv;

	/**
	 * Appended directly after the number with no space, so 750 kg renders as the formatted 750
	 * followed by "kg".
	 */
	String _massunit;
	int _massinkg;


	/**
	 * Returns the text after the first "/", trimmed. When there is no "/", indexOf gives -1 and
	 * the +1 makes it 0, so the whole trimmed _tech comes back. A null _tech throws.
	 */
	public String get_techdate()
	{
		return _tech.substring(_tech.indexOf("/")+1).trim();
	}

	/**
	 * A group title is the bare name; a single entry joins name and variant with one space.
	 */
	public String get_fullname()
	{
		if (_grouped) return _name;
		else
			return _name + " " + _varnt;
	}

	/**
	 * The grouped branch builds mass, era range, config and BV range. The single-entry branch
	 * builds mass, tech, config and BV, dropping the mass part when tonnage is not positive and
	 * the BV part when _bv is not positive.
	 */
	public String get_property()
	{
		String property = "";

		if (_grouped) {

			if (_tonnage > 0)
			{
				// For example, tonnage 0.75 gives the formatted 750 plus "kg", while tonnage 50
				// with _utype 0 formats 50 plus "t".
				if ((_utype == 1) || (_tonnage < 5))
					property  = MFCommon.dc.format(_massinkg) +  _massunit;
				else
					property  =  MFCommon.dc.format(_tonnage) + _massunit;
			}

			// era

			if (!_minera.equals(_maxera))
				property = property + " | " + _minera + "-" +_maxera;
			else
			if (_minera.length()>0)
				property = property + " | " + _minera;

			// By this point the era part has been added: "min-max" when the two differ, one era
			// when they match and are nonempty, nothing when both are empty. Config follows after
			// a plain space, not a " | " separator.
			property = property + " "  + _config ;

			if (_minbv>0)
			{
				// A single value when the range collapses, e.g. 1200 and 1200 give " | 1200",
				// while 1200 and 1500 give " | 1200-1500".
				if (_minbv == _maxbv)
					property = property + " | " + _minbv;
				else
					property = property + " | " + _minbv + "-" + _maxbv;

				// The suffix is glued to the number, giving "1200-1500BV".
				property = property + "BV";
			}
			return property;
		}
		else
		{
			// A BV of zero or below is treated as unknown and left out of the summary.
			if (_bv > 0) {
				if (_tonnage > 0)
				{
					if ((_utype == 1) || (_tonnage < 5))
						property  = MFCommon.dc.format(_massinkg) +  _massunit +" | "+ _tech + " | " + _config + " | " + _bv + "BV";
					else
						property  =  MFCommon.dc.format(_tonnage) + _massunit + " | " + _tech + " | " + _config + " | " + _bv + "BV";
				}
				else {
					property = _tech + " | " + _config + " | " + _bv + "BV";
				}
			}
			else
			{   // no bv
				if (_tonnage > 0)
				{
					if ((_utype == 1) || (_tonnage < 5) )
						property  = MFCommon.dc.format(_massinkg) +  _massunit +" | "+ _tech + " | " + _config;
					else
						property  =  MFCommon.dc.format(_tonnage) + _massunit + " | " + _tech + " | " + _config;
				}
				else {
					property = _tech + " | " + _config;
				}
			}

		}

		return property;
	}

	/**
	 * name and varnt must be non-null, since replace is called on them. The "&acute;" and "&uml;"
	 * text becomes a backtick. _massinkg is rounded from tonnage, e.g. 0.75 gives 750, and the
	 * unit is kg under 5 tons.
	 */
	public MechRecord (
			int id,
			String name,
			String varnt,
			double tonnage,
			int bv,
			String config,
			String tech,
			int fav,
			int active)

	{
		_id = id;

		name = name.replace("&acute;","`");
		name = name.replace("&uml;","`");

		_name = name;
		varnt = varnt.replace("&acute;","`");
		varnt = varnt.replace("&uml;","`");

		_varnt = varnt;
		_tonnage = tonnage;
		_bv = bv;
		_config = config;
		_tech = tech;
		_fav = fav;
		_active = active;

		_grouped=false;

		_minera="";
		_maxera="";
		_minbv=0;
		_maxbv=0;

		// This rule looks only at tonnage, because this constructor always sets _utype to 0.
		if (tonnage < 5)
			_massunit = "kg";
		else
			_massunit = "t";

		_massinkg = (int)Math.round(tonnage*1000);

		_utype = 0;

		selected = false;

	}

	public MechRecord (
			int id,
			String name,
			String varnt,
			double tonnage,
			int bv,
			String config,
			String tech,
			int fav,
			int active,
			int massinkg,
			int utype)

	{
		_id = id;

		name = name.replace("&acute;","`");
		name = name.replace("&uml;","`");

		_name = name;

		varnt = varnt.replace("&acute;","`");
		varnt = varnt.replace("&uml;","`");

		_varnt = varnt;
		_tonnage = tonnage;
		_bv = bv;
		_config = config;
		_tech = tech;
		_fav = fav;
		_active = active;

		_grouped=false;

		_minera="";
		_maxera="";
		_minbv=0;
		_maxbv=0;

		// Here a type of 1 also forces kilograms, matching the test in get_property.
		if ((utype == 1) || (tonnage < 5))
			_massunit = "kg";
		else
			_massunit = "t";

		// Taken as given rather than derived from tonnage, so the two values can disagree if the
		// caller passes inconsistent numbers.
		_massinkg = massinkg;

		_utype = utype;

		selected = false;

	}

	public String getIntro() {
		return intro;
	}

	public int get_active() {
		return _active;
	}

	public int get_bv() {
		return _bv;
	}

	public String get_config() {
		return _config;
	}

	public int get_fav() {
		return _fav;
	}

	public int get_id() {
		return _id;
	}

	public int get_massinkg() {
		return _massinkg;
	}

	public String get_massunit() {
		return _massunit;
	}

	public int get_maxbv() {
		return _maxbv;
	}

	public String get_maxera() {
		return _maxera;
	}

	public int get_minbv() {
		return _minbv;
	}

	public String get_minera() {
		return _minera;
	}

	public String get_name() {
		return _name;
	}

	public String get_tech() {
		return _tech;
	}


	public double get_tonnage() {
		return _tonnage;
	}

	public int get_utype() {
		return _utype;
	}

	public String get_varnt() {
		return _varnt;
	}

	public boolean is_grouped() {
		return _grouped;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void set_active(int _active) {
		this._active = _active;
	}

	public void set_bv(int _bv) {
		this._bv = _bv;
	}

	public void set_config(String _config) {
		this._config = _config;
	}

	public void set_fav(int _fav) {
		this._fav = _fav;
	}

	public void set_grouped(boolean _grouped) {
		this._grouped = _grouped;
	}

	public void set_id(int _id) {
		this._id = _id;
	}


	public void set_massinkg(int _massinkg) {
		this._massinkg = _massinkg;
	}

	public void set_massunit(String _massunit) {
		this._massunit = _massunit;
	}

	public void set_maxbv(int _maxbv) {
		this._maxbv = _maxbv;
	}

	public void set_maxera(String _maxera) {
		this._maxera = _maxera;
	}

	public void set_minbv(int _minbv) {
		this._minbv = _minbv;
	}

	public void set_minera(String _minera) {
		this._minera = _minera;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public void set_tech(String _tech) {
		this._tech = _tech;
	}

	public void set_tonnage(double _tonnage) {
		this._tonnage = _tonnage;
	}

	public void set_utype(int _utype) {
		this._utype = _utype;
	}

	public void set_varnt(String _varnt) {
		this._varnt = _varnt;
	}


}

package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Aero-specific lookups on top of MechCommon: locations by unit type, per-weapon stat parsing, and
 * name/code lookups over the component lists.
 */
public class AeroCommon extends MechCommon implements Serializable {
	
	public final List<AeroConfig> aeroconfigs = new ArrayList<>();
	
	public final List<AeroComponent> armortypes;
	public final List<AeroArmorParam> aeroarmorparams;
	public final List<AeroComponent> heatsinktypes;
	
	public final List<AeroComponent> kfdrivetypes;

	public final List<AeroComponent> jumpsailtypes;
	
	/**
	 * This is an inner, non-static class, so each instance holds a reference to its AeroCommon,
	 * and serializing it also serializes that AeroCommon.
	 */
	public class AeroConfig implements Serializable {
		
		private static final long serialVersionUID = 1L;

		final String configcode;
		final int id;
		final String name;
		final int stdminmass;
		final int stdmaxmass;
		final int sheavymaxmass;
		final int increment;
		final int rules_level;
		final boolean civilian_enabled;
		final int defaultmass;
		
		public AeroConfig(
				String _configcode, 
				int _id,
				String _name,
				int _stdminmass,
				int _stdmaxmass,
				int _sheavymaxmass,
				int _increment,
				int _rules_level,
				boolean _civilian_enabled,
				int _defaultmass)
		{
			configcode = _configcode;
			id = _id;
			name = _name;
			stdminmass = _stdminmass;
			stdmaxmass = _stdmaxmass;
			sheavymaxmass = _sheavymaxmass;
			increment = _increment;
			rules_level = _rules_level;
			civilian_enabled = _civilian_enabled;
			defaultmass = _defaultmass;
		}
	}
	
	/**
	 * avs holds damage per range bracket in the order short, medium, long, extreme.
	 */
	public static class AeroStat implements Serializable {
		
		private static final long serialVersionUID = 1L;	

		public int heat;
		public double mass;
		public int crit;
		public String damage;
		public String eq_cost;
		public String eq_ammo_cost;
		public double ammo_kg_per_shot;
		public int crit_ba;
		public int crit_p;
		public Double[] avs;
		String rangebracket;
		
		public AeroStat(
				int _heat, 
				double _mass, 
				int _crit,
				String _damage,
				String _eq_cost,
				String _eq_ammo_cost,
				double _ammo_kg_per_shot,
				int _crit_ba,
				int _crit_p,
				Double[] _avs,	
				String _rangebracket)
		{
			heat = _heat;
			mass = _mass;
			crit = _crit;
			damage = _damage;
			eq_cost = _eq_cost;
			eq_ammo_cost = _eq_ammo_cost;
			ammo_kg_per_shot = _ammo_kg_per_shot;
			crit_ba = _crit_ba;
			crit_p = _crit_p;
			avs = _avs;
			rangebracket = _rangebracket;
		}
	}
	
	@Override
	public boolean IsNonWeapon(int partid) {
		return NONWEAPON_PARTS.contains(partid);
	}

	/**
	 * Returns null for an unlisted unit type, so callers must check before use.
	 */
	public static List<String> getLocations(int utype) {		
		switch (utype) {
		case 20:
		case 30:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			return Arrays.asList("Nose","LW","RW","LW(A)","RW(A)","Aft");
		case 21:
		case 31:
		case 40:
		case 42:
		case 70:
			return Arrays.asList("Nose","FL","FR","AL","AR","Aft");
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
			return Arrays.asList("Nose","FL","FR","LBS","RBS","AL","AR","Aft");
		default:
			return null;
		}		
	}

	/**
	 * Types 10 to 30 have no separate armor for the wing aft locations. Types 50 to 62 armor six
	 * locations while mounting weapons in eight.
	 */
	public static List<String> getArmorLocations(int utype) {		
		switch (utype) {
		case 20:
		case 30:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			return Arrays.asList("Nose","LW","RW","Aft");
		case 21:
		case 31:
		case 40:
		case 42:
		case 70:
			return Arrays.asList("Nose","FL","FR","AL","AR","Aft");
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
			return Arrays.asList("Nose","FL","FR","AL","AR","Aft");
		default:
			return null;
		}	
	}

	/**
	 * The result always ends with "Body". An unlisted type yields only ["Body"].
	 */
	public static List<String> getDistroLocations(final int utype, final int variant) {
		
		List<String> locs = new ArrayList<>();
		
		switch (utype) {
		case 20:
		case 30:
			locs.addAll(Arrays.asList("Nose","L/RW","L/RW(A)","Aft"));
			break;
		case 21:
		case 31:
		case 40:
		case 42:
		case 70:
			locs.addAll(Arrays.asList("Nose","FL/R","AL/R","Aft"));
			break;
		case 10:
		case 11:
		case 12:
		case 14:
			locs.addAll(Arrays.asList("Nose","L/RW","L/RW(A)","Aft"));
			break;
		case 13:
			locs.addAll(Arrays.asList("Nose","LW","RW","Aft"));
			break;
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
			locs.addAll(Arrays.asList("Nose","FL/R","L/RBS","AL/R","Aft"));
			break;
		default:
			break;
		}
		
		locs.add("Body");
		return locs;
	}
	
	public static AeroStat GetAeroStats(
			Mechtech_wpn w, 
			double tonnage,
			int utype,
			boolean roundup) {
		
		return AeroCommon.GetAeroStats(
				w._id, 
				w._eq_cost, 
				w._ammo_cost,
				w._crit_f,
				w._crit_sc,
				w._crit_ds,
				w._crit_js,
				w._crit_ws,
				w._crit_ss,
				w._mass, 
				w._aero_heat, 
				w._damage_aero, 
				w._rangetxt,
				tonnage, 
				utype,
				roundup
				);
	}

	public static AeroStat GetAeroStats(
			int id,
			String eq_cost,
			String ammo_cost,
			String crit_f,
			String crit_sc,
			String crit_ds,
			String crit_js,
			String crit_ws,
			String crit_ss,
			String mass, 
			String heat, 
			String damage,
			String rangetext, 
			double tonnage,
			int utype,
			boolean roundup) {
		
		String crit;
		
		// The crit column is chosen by unit type. Unlisted types get "", which parses to a crit of
		// 0.
		switch (utype) {
			case 20:
			case 21: crit = crit_sc; break;
			case 30:
			case 31: crit = crit_ds; break;
			case 70: crit = crit_ss; break;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14: crit = crit_f; break;
			case 40:
			case 41:
			case 42: crit = crit_js; break;
			case 50:
			case 51:
			case 52:
			case 60:
			case 61:
			case 62: crit = crit_ws; break;
		default:
			crit = "";
			break;
		}

		// avs is shared with result. Slots that no bracket case reaches stay 0.0. The "Short"
		// bracket given here is always replaced by rb.
		Double[] avs = new Double [] {0.0, 0.0, 0.0, 0.0};
		AeroStat result = new AeroStat(-1, 0, -1, damage, eq_cost, ammo_cost, 0, 0, 0, avs, "Short");
		
		crit = crit.replace("*","").trim();
		crit = crit.replace("-C","").trim();
		mass = mass.replace("*","").replace(",", "").trim();
		heat = heat.replace("*","").trim();
		
		try {
			result.crit = Integer.parseInt(crit);
		} catch (Exception e) {
			result.crit = 0;
		}
		
		if (crit.contains("TT")){
			try {
				// The "TT" form takes the number three characters past "TT" and divides tonnage by
				// it, rounding up. With "TT/20" and tonnage 50, crit is ceil(2.5) = 3. The plain
				// parse above has already set 0 for this text.
				result.crit = (int) Math.ceil(tonnage / Double.parseDouble(crit.substring(crit.indexOf("TT")+ 3)));
			} catch (Exception e) {
				result.crit = 0;
			}
		}
		
		try {
			result.mass = Double.parseDouble(mass);
		} catch (Exception e) {
			result.mass = 0;
		}
		
		if (mass.contains("TT")){
			try {
				int massTt = mass.indexOf("TT") + 3;
				double value = tonnage / Double.parseDouble(mass.substring(massTt));
				value = ceil(value, roundup);
				result.mass = value;
			} catch (Exception e) {
				result.mass = 0;
			}
		}
		
		// For a value like "a/b", only "a" is kept.
		if (heat.indexOf("/") > -1) {
			//use first number
			heat = heat.substring(0, heat.indexOf("/") );
		}
		
		// This runs after the slash trim and before the "+" parse, so the fixed "20" replaces any
		// suffix on these launchers.
		if (Arrays.asList(AR10_LAUNCHERS).contains(id)) {
			heat = "20";
		}
		
		int heatadd_transition = 0;
		// A "+NdM" suffix adds N*M to the base heat: "5+2d6" gives 5 + 12 = 17. The suffix is
		// lower-cased first, so "D" also works. A suffix without a "d" is dropped and adds
		// nothing.
		if (heat.indexOf("+") > -1) {
			//drop suffix, handle it
			String plus = heat.substring(heat.indexOf("+") + 1).toLowerCase();
			heat = heat.substring(0, heat.indexOf("+") );
			
			if (plus.indexOf("d") > -1) {
				String p1 = plus.substring(0, plus.indexOf("d") );
				String p2 = plus.substring(plus.indexOf("d") + 1);
				try {
					int pp1 = Integer.parseInt(p1);
					int pp2 = Integer.parseInt(p2);						
					heatadd_transition = pp2*pp1;
				} catch (Exception e) {
					heatadd_transition = 0;
				}					
			}
		}
		
		String regex = "[^\\d.]";
		// A leftover dot makes parseInt fail, so a heat of "1.5" becomes 0.
		String heatvaldig = heat.replaceAll(regex, "");
		try {
			result.heat = Integer.parseInt(heatvaldig) + heatadd_transition;
		} catch (Exception e) {
			result.heat = 0;
		}
		
		//special case: mass scales with tonnage
		if (id == 811) {
			result.crit = 1;
			// For id 811 this overrides any parsed crit and mass: crit is 1, and mass is
			// tonnage*0.10 rounded by RoundToHalfUp, plus 0.5.
			result.mass = RoundToHalfUp(tonnage*0.10, roundup) + 0.5;
		}
		
		//range bracket for aero
		String rb;
    	if (rangetext.contains("(")) {
    		// The bracket is the text after "(" with ")", "-C" and "*" removed. Only its first
    		// three characters are used later. Without "(" it is "None", which leaves every
    		// bracket at zero.
    		rb = rangetext.substring(rangetext.indexOf("(")+1).replace(")","").replace("-C","").replace("*", "");
    	}else {
    		rb = "None";
    	}
		
    	double multi;
    	if (damage.contains("-C")) {
    		multi = 10.0;
    	}else {
    		multi = 1.0;
    	}
    	
    	String regex1 = "[^\\d.]";
		// Every character except digits and dots is removed, so "10-C" becomes "10", and with the
		// -C multiplier dmg1 is 100.
		String seg1 = damage.replaceAll(regex1, "");
		double dmg1 ;
		try {
			dmg1 = multi * Double.parseDouble(seg1);
		}catch (Exception e) {
			dmg1 = 0.0;
		}
		
		// Artillery ignores the parsed damage and the range text and always uses the Extreme
		// bracket. A slash damage string still overwrites values below.
		if (Arrays.asList(ARTILLERY_WEAPONS).contains(id) ) {
			//fixed artillery damage
			if (Arrays.asList(ARROWIV_ARTILLERY).contains(id) ) {
				dmg1 = 20.0;
			}
			if (Arrays.asList(THUMPER_ARTILLERY).contains(id) ) {
				dmg1 = 5.0;
			}
			if (Arrays.asList(SNIPER_ARTILLERY).contains(id) ) {
				dmg1 = 10.0;
			}
			if (Arrays.asList(LONG_TOM_ARTILLERY).contains(id) ) {
				dmg1 = 20.0;
			}
			
			rb = "Extreme";
		}
    	
		Double[] values = new Double[]{dmg1, dmg1, dmg1, dmg1};
		
    	// Each slash-separated part replaces the value for its bracket in order: short, medium,
    	// long, extreme. A part that fails to parse becomes 0.0, and brackets with no part keep
    	// dmg1. For "2/3/4", values is {2, 3, 4, 234}, because dmg1 was built from all the digits.
    	if (damage.contains("/")) {
    		String[] ds = damage.replace("*","").replace("/", "XPX").split("XPX");
    		int cnt = 0;
    		for (String part : ds) {
    			try {
    				values[cnt] = Double.parseDouble(part);
    			} catch (Exception e) {
    				values[cnt] = 0.0;
    			}
    			cnt++;
    		}
    	}
    	
    	result.rangebracket = rb;
    	
    	// Cases deliberately fall through, so a bracket fills its own slot and every shorter one.
    	// "Lon" sets avs[2], avs[1] and avs[0], and leaves avs[3] at 0.0. "None" yields "Non",
    	// which matches no case, so all four stay 0.0.
    	if (rb.length() > 3) {
    		switch (rb.substring(0, 3)) {
			case "Ext":
				//extreme;long;med;short range brackets			
				avs[3] = values[3];
			case "Lon":
				//long;med;short range brackets
				avs[2] = values[2];
			case "Med":
				//med;short range brackets
				avs[1] = values[1];
			case "Sho":
				//short range bracket
				avs[0] = values[0];
				break;
			
			default:
				break;
			}
    	}
    	
    	result.avs = avs;
		return result;
	}
	
	public List<String> getAeroConfigs(int rules_level) {
		List<String> result = new ArrayList<>();
		for (AeroConfig l : aeroconfigs) {
			if (l.rules_level <= rules_level) {
				result.add(l.name);
			}
		}
		return result;
	}
	
	public List<AeroConfig> getAeroConfigObjects(int rules_level) {
		List<AeroConfig> result = new ArrayList<>();
		for (AeroConfig l : aeroconfigs) {
			if (l.rules_level <= rules_level) {
				result.add(l);
			}
		}
		return result;
	}
	
	public AeroConfig getAeroConfig(String name) {
    	for (AeroConfig s : aeroconfigs) {
    		// name must not be null.
    		if (name.equals(s.name)) {
    			return s;
    		}
    	}  
    	return null;
    }
	
	public String getConfigCodeToUtype(int utype) {
		for (AeroConfig t : aeroconfigs) {
			if (utype == t.id) {
				return t.configcode;
			}
		}
		// Any utype with no matching config id falls back to "ws".
		return "ws";
	}
	
	@Override
	public Integer[] getMaxTonnageToConfig(String config) {
    	// Order is min mass, standard max, superheavy max, increment. These fallbacks apply when
    	// no config has this name.
    	Integer[] vals = new Integer[4];
    	vals[0] = 5;
    	vals[1] = 2500000;
    	vals[2] = 2500000;
    	vals[3] = 5;    	
    	
    	for (AeroConfig s : aeroconfigs) {
    		if (config.equals(s.name)) {
    			vals[0] = s.stdminmass;
        		vals[1] = s.stdmaxmass;
        		vals[2] = s.sheavymaxmass;
        		vals[3] = s.increment;
    			break;
    		}
    	}    	
    	return vals;
    }
	
	/**
	 * For these types an empty specific column falls back to the ds column. Unlisted types always
	 * use ds.
	 */
	public static String getCrit(Mechtech_wpn w, int utype) {
		switch (utype) {
			case 20:
			case 21: return w._crit_sc;
			case 30:
			case 31: return w._crit_ds;
			case 40:
			case 42:
				if (w._crit_js.length() > 0) return w._crit_js; else return w._crit_ds;
			case 70:
				if (w._crit_ss.length() > 0) return w._crit_ss; else return w._crit_ds;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14: return w._crit_f;
			case 50:
			case 51:
			case 52:
				if (w._crit_ws.length() > 0) return w._crit_ws; else return w._crit_ds;
			case 60:
			case 61:
			case 62:
				if (w._crit_ws.length() > 0) return w._crit_ws; else return w._crit_ds;
		default:
			return w._crit_ds;
		}
	}
	
	public static String getCrit(AeroWeapon w, int utype) {
		switch (utype) {
			case 20:
			case 21: return w.crit_sc;
			case 30:
			case 31: return w.crit_ds;
			case 40:
			case 42:
				if (w.crit_js.length() > 0) return w.crit_js; else return w.crit_ds;
			case 70:
				if (w.crit_ss.length() > 0) return w.crit_ss; else return w.crit_ds;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14: return w.crit_f;
			case 50:
			case 51:
			case 52:
				if (w.crit_ws.length() > 0) return w.crit_ws; else return w.crit_ds;
			case 60:
			case 61:
			case 62:
				if (w.crit_ws.length() > 0) return w.crit_ws; else return w.crit_ds;
		default:
			return w.crit_ds;
		}
	}
	
	public Double[] getAeroArmorParams(int type, double value, int referenceid, int techbase) {
		// The first parameter set matching both reference and techbase is used.
		for (AeroArmorParam p : aeroarmorparams) {
			if (p.reference_id == referenceid && p.techbase == techbase) {
				return p.getValue(type, value); 
			}
		}
		//defaults
		return new Double[] {16.0, 1.0, 0.0625};
	}
	
	public List<String> getArmortypes(int techbase, int ruleslevel, int g) {
		List<String> result = new ArrayList<>();
		for (AeroComponent a : armortypes) {
			// A techbase of 2 on either side matches every techbase.
			if ( 
					((a.techbase == techbase) || ((a.techbase == 2) || techbase == 2))
					&& (a.ruleslevel <= ruleslevel)
					&& a.getComponentAvailable(g) ) {
				result.add(a.name);
			}
		}
		return result;
	}
	
	@Override
	public int getArmortype(String code) {
		code = code.trim();
		int result = 0;
		// The last entry whose code appears anywhere inside the input wins. If nothing matches,
		// the result is 0, the same as a match on the first entry.
		for (int i = 0; i < armortypes.size(); i++) {
			if (code.contains(armortypes.get(i).code)) {
				result = i;
			}
		}
		return result;
	}
	
	public AeroComponent getArmortypeComponent(String code, int techbase) {
		AeroComponent c;
		// Matching uses the normalized code. A component with techbase 2 matches any requested
		// techbase.
		code = AeroEditorBattletechFragment.NormalizeMixed(code);
		for (AeroComponent a : armortypes) {
			if (a.code.equals(code) && ((a.techbase == 2) || (a.techbase == techbase))) {
				c = a;
				return c;
			}
		}		
		return null;
	}
	
	@Override
	public String ArmortypeToCode(String label) {
		label = label.trim();
		for (AeroComponent a : armortypes) {
			if (a.name.equals(label)) {
				return a.code;
			}
		}
		return "";
	}
	
	@Override
	public String ArmortypeToName(String code) {
		code = code.trim();
		for (AeroComponent a : armortypes) {
			if (a.code.equals(code) ) {
				return a.name;
			}
		}
		return "";
	}
	
	public List<String> getHeatsinktypes(int techbase, int ruleslevel, int g) {
		List<String> result = new ArrayList<>();
		for (AeroComponent a : heatsinktypes) {
			if ( 
					((a.techbase == techbase) || ((a.techbase == 2) || techbase == 2))
					&& (a.ruleslevel <= ruleslevel)
					&& a.getComponentAvailable(g) ) {
				result.add(a.name);
			}
		}
		return result;
	}
	
	@Override
	public String HeatsinktypeToCode(String label) {
		label = label.trim();
		for (AeroComponent  a : heatsinktypes) {
			if (a.name.equals(label)) {
				return a.code;
			}
		}
		return "";
	}
	
	@Override
	public String HeatsinktypeToName(String code) {
		code = code.trim();
		for (AeroComponent a : heatsinktypes) {
			if (a.code.equals(code) ) {
				return a.name;
			}
		}
		return "";
	}
	
	public AeroComponent getHeatsinkComponent(String code) {
		AeroComponent c;
		code = code.trim();
		for (AeroComponent a : heatsinktypes) {
			if (a.code.equals(code)) {
				c = a;
				return c;
			}
		}
		// A code match is tried first, then the input is tried as a name.
		for (AeroComponent a : heatsinktypes) {
			if (a.name.equals(code)) {
				c = a;
				return c;
			}
		}
		return null;
	}
	
	public List<String> getKFDrivetypes(int techbase, int ruleslevel, int g) {
		List<String> result = new ArrayList<>();
		for (AeroComponent a : kfdrivetypes) {
			if ( 
					((a.techbase == techbase) || ((a.techbase == 2) || techbase == 2))
					&& (a.ruleslevel <= ruleslevel)
					&& a.getComponentAvailable(g) ) {
				result.add(a.name);
			}
		}
		return result;
	}
	
	public String KFDrivetypeToCode(String label) {
		label = label.trim();
		for (AeroComponent  a : kfdrivetypes) {
			if (a.name.equals(label)) {
				return a.code;
			}
		}
		return "";
	}
	
	public String KFDrivetypeToName(String code) {
		code = code.trim();
		for (AeroComponent a : kfdrivetypes) {
			if (a.code.equals(code) ) {
				return a.name;
			}
		}
		return "";
	}
	
	public AeroComponent getKFDrivetype(String code) {
		AeroComponent c;
		code = code.trim();
		for (AeroComponent a : kfdrivetypes) {
			if (a.code.equals(code)) {
				c = a;
				return c;
			}
		}
		return null;
	}
	
	public List<String> getJumpSailtypes(int techbase, int ruleslevel, int g) {
		List<String> result = new ArrayList<>();
		for (AeroComponent a : jumpsailtypes) {
			if ( 
					((a.techbase == techbase) || ((a.techbase == 2) || techbase == 2))
					&& (a.ruleslevel <= ruleslevel)
					&& a.getComponentAvailable(g) ) {
				result.add(a.name);
			}
		}
		return result;
	}
	
	public String JumpSailtypeToCode(String label) {
		label = label.trim();
		for (AeroComponent  a : jumpsailtypes) {
			if (a.name.equals(label)) {
				return a.code;
			}
		}
		return "";
	}
}

package hu.cylevik.mfportable;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SupportCommon extends MechCommon implements Serializable {

	/**
	 * Exports the top-level row plus one list per child table. Both keys are always put, even when
	 * a list is empty, and rows keep the order of the source lists.
	 */
	public static JSONObject GetJSONExport(SupportDetail m) {


		ContentValues toplevel = DatabaseHandler.ConvertSupportDetailToContentValues(m);
		HashMap<String, List<ContentValues>> otherTables = new HashMap<String, List<ContentValues>>();

		List<ContentValues> supportweaponlist = new ArrayList<>();
		for (SupportWeapon sw : m.getSupport_weapons()) {
			supportweaponlist.add(DatabaseHandler.ConvertSupportWeaponToContentValues(sw));
		}
		// This key is the child table name the generalized export writes out.
		otherTables.put("support_weapons", supportweaponlist);

		List<ContentValues> supportequipmentlist = new ArrayList<>();
		for (SupportEquipment se : m.getSupport_equipments()) {
			supportequipmentlist.add(DatabaseHandler.ConvertSupportEquipmentToContentValues(se));
		}
		// This key is the child table name the generalized export writes out.
		otherTables.put("support_equipments", supportequipmentlist);

		return MFCommon.GetGeneralizedJSONExport(toplevel, otherTables);

	}

	/**
	 * Keeps the later of two intro values, e.g. (3025, 3050) and (3050, 3025) both give 3050; on a
	 * tie Value is returned.
	 */
	public int CheckNumIntroDate(int prevValue, int Value) {
		if (prevValue <= Value) {
			return Value;
		} else {
			return prevValue;
		}
	}

	public int getSuspensionFactor(String unittype, double mass) {
		// Not implemented: always 0
		return 0;
	}

	/**
	 * This is an inner (non-static) class, so each instance holds its enclosing SupportCommon and
	 * serializing it serializes that instance too. That is why the outer class must stay
	 * Serializable; the same applies to the other non-static classes here.
	 */
	public class SupportFuel implements Serializable {
		private static final long serialVersionUID = 1L;
		final String sizeclass;
		final String unittype;
		final String tech_rating;
		final double fuel_weight;

		public SupportFuel(String szcl, String unittype, String trate, double fw) {
			this.sizeclass = szcl;
			this.unittype = unittype;
			this.tech_rating = trate;
			this.fuel_weight = fw;
		}
	}

	public class SupportComponent implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String name;
		public final int crits;
		public final int doors;
		public final double mass;
		public final String code;
		public final int referenceid;
		public final int techbase;
		public final int ruleslevel;
		public final boolean omni;
		public final double cost;
		public final String introduction;
		public final String techrating;
        public final String availability;
		public final boolean aerospace;
		public Integer[] not_available_to;
		public int maxnumber;

		/**
		 * Short form: no exclusions and maxnumber -1. The exclusion list is an empty array, not
		 * null, so callers can iterate it directly.
		 */
		public SupportComponent(String name, int crits, int doors, double mass, String code, int ref, int techbase, int rulelevel, boolean omini, double cost, String introdate, String techrating, String availability, boolean aero) {
			this.name = name;
			this.crits = crits;
			this.doors = doors;
			this.mass = mass;
			this.code = code;
			this.referenceid = ref;
			this.techbase = techbase;
			this.ruleslevel = rulelevel;
			this.omni = omini;
			this.cost = cost;
			this.introduction = introdate;
			this.techrating = techrating;
            this.availability = availability;
			this.aerospace = aero;
			not_available_to = new Integer[]{};
			this.maxnumber = -1;
		}

		/**
		 * Full form: na_to is stored as given without a copy, and may be null if the caller passes
		 * null.
		 */
		public SupportComponent(String name, int crits, int doors, double mass, String code, int ref, int techbase, int rulelevel, boolean omni, double cost, String introdate, String techrating, String availability, boolean aero, Integer[] na_to, int mx_count) {
			this.name = name;
			this.crits = crits;
			this.doors = doors;
			this.mass = mass;
			this.code = code;
			this.referenceid = ref;
			this.techbase = techbase;
			this.ruleslevel = rulelevel;
			this.omni = omni;
			this.cost = cost;
			this.introduction = introdate;
			this.techrating = techrating;
            this.availability = availability;
			this.aerospace = aero;
			this.not_available_to = na_to;
			this.maxnumber = mx_count;
		}

	}

	/**
	 * Static nested class, so unlike the inner classes it needs no SupportCommon instance and does
	 * not serialize one.
	 */
	public static class SupportTemplate implements Serializable {
		private static final long serialVersionUID = 1L;

		public SupportTemplate(String name, String rs_template, int hexes, double rmin, double rmax, int heightsaboveground, int heightsbelowground, int tohitmod) {
			this.name = name;
			this.rs_template = rs_template;
			this.hexes = hexes;
			this.range_min = rmin;
			this.range_max = rmax;
			this.heights_above = heightsaboveground;
			this.heights_below = heightsbelowground;
			this.to_hit_modifier = tohitmod;
		}

		/**
		 * Builds e.g. rs_template "X", hexes 3, above 2, below 0, modifier -1 into "X(3 hexes) 2
		 * levels above, 0 below surface, -1 to-hit modifier". There is no space before the
		 * bracket, and the ranges are not shown.
		 */
		public String getDesc() {
			return this.rs_template + "(" + Integer.toString(this.hexes) + " hexes) " + Integer.toString(this.heights_above) + " levels above, " + Integer.toString(this.heights_below) + " below surface, " + Integer.toString(this.to_hit_modifier) + " to-hit modifier";
		}

		public String name;
		public String rs_template;
		public int hexes;
		public double range_min;
		public double range_max;
		public int heights_above;
		public int heights_below;
		public int to_hit_modifier;
	}

	public class ChassisMods implements Serializable {
		private static final long serialVersionUID = 1L;
		final String name;
		final String mintechrating;
		final double multiplier;
		final List<Integer> notavailable;
		final double tonnagelimit;
		final double costmulti;
		final String desc;
		final String availability;
		final int introdate;

		/**
		 * The notavil list is stored as given, not copied, so later changes to the caller's list
		 * show here.
		 */
		public ChassisMods(String name, String techrating, String avail, double mult, List<Integer> notavil, double tonlims, double costmulti, String desc, int indate) {
			this.name = name;
			this.mintechrating = techrating;
			this.multiplier = mult;
			this.notavailable = notavil;
			this.tonnagelimit = tonlims;
			this.costmulti = costmulti;
			this.desc = desc;
			this.availability = avail;
			this.introdate = indate;
		}

		/**
		 * Equality compares name only, so list contains, indexOf and remove match any ChassisMods
		 * with the same name whatever its other fields. A null name throws here.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ChassisMods that = (ChassisMods) o;

			return name.equals(that.name);
		}
	}

	public class SupportConfig implements Serializable {
		private static final long serialVersionUID = 1L;
		final String name;
		final String sizeclass;
		final double tonsmin;
		final double tonsmax;
		final String mintechrating;
		final double basechassisvalue;
		final double baseenginevalue;
		final int numcode;
		final int introdate;
		final boolean advanced;
		final boolean aerospace;

		public SupportConfig(String name, String szcl, double tmin, double tmax, String techrating, double chassisvalue, double enginevalue, int numcode, int indate, boolean advanced, boolean aero) {
			this.name = name;
			this.sizeclass = szcl;
			this.tonsmin = tmin;
			this.tonsmax = tmax;
			this.mintechrating = techrating;
			this.basechassisvalue = chassisvalue;
			this.baseenginevalue = enginevalue;
			this.numcode = numcode;
			this.introdate = indate;
			this.advanced = advanced;
			this.aerospace = aero;
		}
	}

	public class SupportArmorTypes implements Serializable {
		private static final long serialVersionUID = 1L;
		final String name;
		final int barrating;
		final int ruleslevel;
		final int techbase;
		final int crits;

		/**
		 * Only the first character is read, so "C" and "Class C" pick the same column. A letter
		 * outside A-F falls back to the A column; an empty string throws.
		 */
		public String getSupportArmorWeight(String szcl) {
			switch (szcl.charAt(0)) {
				case 'A':
					return weight_a;
				case 'B':
					return weight_b;
				case 'C':
					return weight_c;
				case 'D':
					return weight_d;
				case 'E':
					return weight_e;
				case 'F':
					return weight_f;
			}
			return weight_a;
		}

		final String weight_a;
		final String weight_b;
		final String weight_c;
		final String weight_d;
		final String weight_e;
		final String weight_f;
		final double costmulti;
		final String techrating;
		final String introduction;
		final String availability;

		public SupportArmorTypes(String name, int barating, int ruleslevel, int techbase, int crits, String weight_a, String weight_b, String weight_c, String weight_d, String weight_e, String weight_f, double costmulti, String techrating, String introdate, String availability) {
			this.name = name;
			this.barrating = barating;
			this.ruleslevel = ruleslevel;
			this.techbase = techbase;
			this.crits = crits;
			this.weight_a = weight_a;
			this.weight_b = weight_b;
			this.weight_c = weight_c;
			this.weight_d = weight_d;
			this.weight_e = weight_e;
			this.weight_f = weight_f;
			this.costmulti = costmulti;
			this.techrating = techrating;
			this.introduction = introdate;
			this.availability = availability;
		}
	}

	public class SupportEngines implements Serializable {
		private static final long serialVersionUID = 1L;
		final String name;
		final Double[] weightmulti;
		final double fuel;
		final double costmulti;
		final List<Integer> notavailable;
		final String availability;
		final String techrating;
		final int introdate;
		final String fueltype[];

		/**
		 * Both arrays and the list are stored as given. weight_multi must hold one entry per size
		 * class letter from 'A' that getWeightMultiplier may be asked for.
		 */
		public SupportEngines(String name, Double[] weight_multi, double fuel, double costmulti, String techrating, String avail, List<Integer> notavail, int indate, String fueltype[]) {
			this.name = name;
			this.weightmulti = weight_multi;
			this.fuel = fuel;
			this.costmulti = costmulti;
			this.notavailable = notavail;
			this.availability = avail;
			this.techrating = techrating;
			this.introdate = indate;
			this.fueltype = fueltype;
		}

		public double getWeightMultiplier(String szcl) {
			// Index is the first letter's offset from 'A', so 'A' gives 0 and 'C' gives 2. An
			// empty string, a lowercase letter or a letter past the array's end throws instead of
			// falling back.
			int index = (int) (szcl.charAt(0) - 'A');
			return weightmulti[index];
		}
	}

	public static class SupportCrewType implements Serializable {
		/**
		 * The int weight is boxed into an Integer, so the field is never null when set through
		 * this constructor.
		 */
		public SupportCrewType(String crewname, int mechtech_wpn_id, boolean count_in_crew, boolean manualadd, int weight) {
			this.crewname = crewname;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.count_in_crew = count_in_crew;
			this.manualadd = manualadd;
			this.weight = weight;
		}

		private static final long serialVersionUID = 1L;
		public String crewname;
		public int mechtech_wpn_id;
		public boolean count_in_crew;
		public boolean manualadd;
		public Integer weight;
	}

	public static class SupportCrewAccomodation implements Serializable {
		private static final long serialVersionUID = 1L;

		public SupportCrewAccomodation(String accomodation, double tons, int mechtech_wpn_id, String crewname, double crits) {
			this.accomodation = accomodation;
			this.tons = tons;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crewname = crewname;
			this.crits = crits;
		}

		public String accomodation;
		public double tons;
		public int mechtech_wpn_id;
		public String crewname;
		public double crits;
	}

	public static class SupportTurretType implements Serializable {
		private static final long serialVersionUID = 1L;

		public SupportTurretType(int mechtech_wpn_id, String name, int ruleslevel, Integer[] notavailable) {
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.name = name;
			this.ruleslevel = ruleslevel;
			this.notavailable = notavailable;
		}

		public int mechtech_wpn_id;
		public String name;
		public int ruleslevel;
		public Integer[] notavailable;
	}

	public static class SupportArmorLimits implements Serializable {
		private static final long serialVersionUID = 1L;

		public SupportArmorLimits(int maxarmorpoints, String[] facings, boolean turretenable) {
			this.maxarmorpoints = maxarmorpoints;
			this.facings = facings;
			this.turret_enabled = turretenable;
		}

		public int maxarmorpoints;
		public String[] facings;
		public boolean turret_enabled;
	}
}

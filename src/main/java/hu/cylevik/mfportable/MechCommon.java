/*
 * Holds the BattleMech construction tables that the constructor builds, the static rounding,
 * formatting and catalog-formula helpers, and the BattleMech BV2, BV1, cost and readout routines,
 * all of which work on a MechDetail. Component choices pass as names through Names and Matches,
 * which filter the lists by tech base, rules level and configuration. They are then mapped with
 * the code, name and index lookups, and those indexes also select the costs in ComponentCost. The
 * BV methods fill the modifier tables through SetBVConstants and the weapon catalog through
 * LoadWpnHash on first use, so the first call can read the database and later calls reuse the
 * instance state. Weapon cost and stat formulas go through CalcValue and its small Expr parser.
 */
package hu.cylevik.mfportable;

import android.util.Pair;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;

/**
 * Construction and battle value rules shared by every unit type, and the BattleMech rules
 * themselves. The unit-type helpers (AeroCommon, VehicleCommon, SupportCommon, BACommon,
 * ProtoCommon, InfantryCommon, WeaponCommon) extend it and replace the component lists and the
 * lookups that differ for their units.
 *
 * Component lists hold MechComponent rows: mass is the weight multiplier of the component (for
 * internal structure the share of unit tonnage, for armor the multiplier of standard armor
 * points per ton) and cost the C-bill factor the cost rules below apply.
 *
 * The id tables below are mechtech_wpn ids of the weapon and equipment catalog.
 */
public class MechCommon implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String BODY = "Body";
	/**
	 * The positions match the techbase numbers used by Matches and the configurations: 0 Inner
	 * Sphere, 1 Clan, and 2 Mixed, which lets any tech base through.
	 */
	public static final String[] TECHS = {"Inner Sphere", "Clan", "Mixed"};
	// The unit records read the level back from "Level N" in their rules text (BACommon's list names them so too)
	public static final String[] RULESLEVEL = {"Level 1, Introductory design", "Level 2, Standard design", "Level 3, Advanced design", "Level 4, Experimental design", "Unofficial"};

	/**
	 * Uses US symbols so the decimal point is always '.' whatever the device locale. It shows at
	 * most two decimals and drops trailing zeros, so 2.5 prints "2.5" and 3.0 prints "3".
	 */
	public static final DecimalFormat dc = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * Whole numbers with comma grouping and US symbols: 1234567.4 prints "1,234,567".
	 */
	public static final DecimalFormat nf = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));

	// Equipment class ids (Mechtech_Eq_Class) a BattleMech may mount, the classes BACommon and
	// ProtoCommon name for their units
	public static final Integer[] ENERGY_WEAPONS = {2, 23, 38, 39, 158, 181, 189, 207};
	public static final Integer[] BALLISTIC_WEAPONS = {7, 24, 32, 66, 126, 127, 151, 153, 162, 211};
	public static final Integer[] MISSILE_WEAPONS = {34, 36, 190, 229};
	/**
	 * The four MISSILE_WEAPONS classes followed by three more classes.
	 */
	public static final Integer[] MISSILE_WEAPONS_ALL = {34, 36, 190, 229, 6, 125, 170};
	public static final Integer[] MELEE_WEAPONS = {182};
	/**
	 * Empty for BattleMechs, so a lookup against these two arrays never matches.
	 */
	public static final Integer[] NAVAL_WEAPONS = {};
	public static final Integer[] NAVAL_EQUIPMENT = {};
	public static final Integer[] CONSTRUCTION_PARTS = {1, 4, 5, 8, 9, 13, 15, 16, 21, 37, 43, 46, 48, 50, 63, 64, 67, 71, 122, 136, 138,
			145, 147, 148, 157, 165, 166, 167, 168, 169, 183, 184, 212, 213, 214, 216, 220, 221};

	// Weapon and equipment ids (mechtech_wpn). Cargo, bay, CASE, probe and drone ids are the
	// ones the unit classes name; the others are the catalog's ids for these groups.
	public static final Integer[] CARGO_BAYS_TYPES = {343, 158, 159, 160, 161};
	public static final Integer[] CARGO_EQUIPMENT = {342, 343, 158, 159, 160, 161};
	public static final Integer[] INFANTRY_TRANSPORT_BAYS = {209, 210, 211, 212, 347, 344, 345};
	public static final Integer[] CASE_EQUIPMENT = {245, 420};
	public static final Integer[] AMS_WEAPONS = {2001, 2002, 2003};
	public static final Integer[] ECM = {2004, 2005, 2006, 2007};
	public static final Integer[] RECON_EQUIPMENTS = {368, 2008, 2009, 2010};
	public static final Integer[] C3_COMPUTERS = {2011, 2012, 2013, 2014};
	/**
	 * The same array object as C3_COMPUTERS, so both names test the same ids.
	 */
	public static final Integer[] C3 = C3_COMPUTERS;
	public static final Integer[] ENERGY_WEAPON_IDS = {2020, 2021, 2022, 2023, 2024, 2025, 2026, 2027, 2028, 2029, 2030, 2031};
	public static final Integer[] MML_LRM = {2040, 2041, 2042, 2043};
	/**
	 * The same ids as MML_LRM, so the MML LRM and MML SRM ammo specs both attach to the same
	 * launchers.
	 */
	public static final Integer[] MML_SRM = MML_LRM;
	public static final Integer[] ATM_WEAPONS = {2044, 2045, 2046, 2047};
	/**
	 * Static fields are initialized top to bottom, so every array passed to concat must be
	 * declared above the field that uses it.
	 */
	public static final Integer[] ALL_MISSILE_WEAPONS = concat(new Integer[]{2032, 2033, 2034, 2035, 2036, 2037, 2038, 2039}, MML_LRM, ATM_WEAPONS);
	public static final Integer[] HAND_MOUNTED_PHYSICAL_WEAPONS = {2052, 2053, 2054};
	public static final Integer[] AS_PHYSICAL_WEAPONS = {2050, 2051, 2052, 2053, 2054, 2055};
	public static final Integer[] ARTILLERY_WEAPONS = {2060, 2061, 2062, 2063, 2064, 2065, 2066, 2067};
	public static final Integer[] ARROWIV_ARTILLERY = {2060, 2061};
	public static final Integer[] THUMPER_ARTILLERY = {2062, 2063};
	public static final Integer[] SNIPER_ARTILLERY = {2064, 2065};
	public static final Integer[] LONG_TOM_ARTILLERY = {2066, 2067};
	public static final Integer[] AR10_LAUNCHERS = {2068, 2069};
	public static final Integer[] MASS_DRIVERS = {2070, 2071, 2072};
	public static final Integer[] BRIDGELAYERS = {2073, 2074, 2075};
	public static final Integer[] VDCs = {2076, 2077};
	public static final Integer[] APODS = {2078};
	public static final Integer[] BPODS = {2079};
	/**
	 * Weapons whose ammo can be split into types: MML, ATM and AR10 launchers, in that order.
	 */
	public static final Integer[] SPECAMMO_WEAPONS = concat(MML_LRM, ATM_WEAPONS, AR10_LAUNCHERS);
	public static final Integer[] HALFTONAMMO_WEAPONS = {2001, 2032, 2033};
	/**
	 * An alias of ENERGY_WEAPON_IDS, the same array object.
	 */
	public static final Integer[] ERGWPNS = ENERGY_WEAPON_IDS;
	public static final Integer[] ERGWPN_EQ_IDS = {};
	public static final Integer[] ERGWPNS_EXCEPTIONS = {2030, 2031};
	public static final Integer[] ERGWPNS_EXCEPTIONS_EQS = {};
	public static final Integer[] FUSION_ONLY_WEAPONS = {2028, 2029};
	public static final Integer[] FUSION_FISSION_ONLY_WEAPONS = {2030, 2031};
	/** Name parts of launchers that never take Artemis or Apollo fire control. */
	public static final List<String> NON_ARTEMIS_MISSILES = Arrays.asList("Streak", "ELRM", "MML", "MRM", "ATM", "Thunderbolt", "NLRM", "iATM");
	public static final Integer[] ONLY_ONE_EQUIPMENT = {534, 1003, 819, 291, 542, 415, 681, 1400, 368, 811, 414};
	/**
	 * Cargo and infantry bays, combined into one id set.
	 */
	public static final Integer[] NO_COLLATE_EQUIPMENT = concat(CARGO_BAYS_TYPES, INFANTRY_TRANSPORT_BAYS);
	public static final Integer[] STRUCTURAL_COMPONENTS = {2080, 2081, 2082, 2083};
	public static final Integer[] TORSO_ONLY_WEAPONS = {2030, 2031, 2071};
	public static final Integer[] EXCLUDED_PARTS = {245, 254, 278, 420};
	public static final Integer[] BATTLEMECH_ONLY_EXCLUDED_PARTS = {254, 278};
	/**
	 * Wrapped as fixed-size lists so callers can use contains on them.
	 */
	public static final List<Integer> NOLAM_WEAPONS = Arrays.asList(concat(ARTILLERY_WEAPONS, MASS_DRIVERS));
	public static final List<Integer> SPLIT_CRITICAL_WEAPONS = Arrays.asList(concat(ARTILLERY_WEAPONS, new Integer[]{2084, 2085, 2086}));

	/**
	 * Joins the arrays in argument order and keeps duplicates; a call with no arrays gives an
	 * empty array.
	 */
	public static Integer[] concat(Integer[]... arrays) {
		List<Integer> all = new ArrayList<>();
		for (Integer[] a : arrays) all.addAll(Arrays.asList(a));
		return all.toArray(new Integer[0]);
	}

	/**
	 * One row of engine weights for a rating, one field per engine family. The constructor derives
	 * every family from the standard weight, and getEngineSpec hands out copies of these rows.
	 */
	public static class EngineSpec implements Serializable {
		private static final long serialVersionUID = 1L;
		public int rating;
		public double ice, cell, fission, compact, standard, light, xl, xxl;

		/** One row of the engine weight table, in tons. XXL weighs a third of standard. */
		public EngineSpec(int rating, double ice, double cell, double fission, double compact, double standard, double light, double xl) {
			this.rating = rating;
			this.ice = ice;
			this.cell = cell;
			this.fission = fission;
			this.compact = compact;
			this.standard = standard;
			this.light = light;
			this.xl = xl;
			// For example, a standard weight of 6.0 gives 2.0 and 3.5 gives 1.1667 rounded up to
			// 1.5.
			this.xxl = RoundToHalfUp(standard / 3.0, false);
		}
	}

	/**
	 * txt is the HTML trace of the calculation. bv_c3 stays 0 from calcBV2 and is only set by
	 * calcBV1 when a C3 computer is mounted.
	 */
	public static class BVResult implements Serializable {
		private static final long serialVersionUID = 1L;
		public String txt;
		public int bv;
		public int bv_c3;

		public BVResult(String txt, int bv, int bv_c3) {
			this.txt = txt;
			this.bv = bv;
			this.bv_c3 = bv_c3;
		}
	}

	/**
	 * Per-weapon figures that GetStats fills from the catalog. The damage and the two cost fields
	 * stay catalog text, so the costs are evaluated later with CalcValue.
	 */
	public static class MechStat implements Serializable {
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

		public MechStat(int heat, double mass, int crit, String damage, String eq_cost, String eq_ammo_cost, double ammo_kg_per_shot, int crit_ba, int crit_p) {
			this.heat = heat;
			this.mass = mass;
			this.crit = crit;
			this.damage = damage;
			this.eq_cost = eq_cost;
			this.eq_ammo_cost = eq_ammo_cost;
			this.ammo_kg_per_shot = ammo_kg_per_shot;
			this.crit_ba = crit_ba;
			this.crit_p = crit_p;
		}
	}

	/**
	 * code matches the load entries in a weapon remark (STD, ER and so on), name is what
	 * getSpecAmmo prints, and mechtech_wpn_ids lists the launchers it fits. rounds_per_ton
	 * multiplies the count in a load entry.
	 */
	public static class AmmoSpec implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String code;
		public final String longname;
		public final Integer[] mechtech_wpn_ids;
		public final double rounds_per_ton;
		public final double cost;
		public final String name;

		public AmmoSpec(String code, String longname, Integer[] mechtech_wpn_ids, double rounds_per_ton, double cost, String name) {
			this.code = code;
			this.longname = longname;
			this.mechtech_wpn_ids = mechtech_wpn_ids;
			this.rounds_per_ton = rounds_per_ton;
			this.cost = cost;
			this.name = name;
		}
	}

	/**
	 * txt holds the HTML lines for each multiplier applied, and bv the value after them.
	 */
	public static class CModResult implements Serializable {
		private static final long serialVersionUID = 1L;
		public String txt;
		public double bv;

		public CModResult(String txt, double bv) {
			this.txt = txt;
			this.bv = bv;
		}
	}

	public static class CostResult implements Serializable {
		private static final long serialVersionUID = 1L;
		public String txt;
		public double cost;
		public String techrating;
		public String availability;
		public String introduction;

		/**
		 * The short form fills tech rating "A", availability "A-A-A" and introduction "ES".
		 */
		public CostResult(String txt, double cost) {
			this(txt, cost, "A", "A-A-A", "ES");
		}

		public CostResult(String txt, double cost, String techrating, String availability, String introduction) {
			this.txt = txt;
			this.cost = cost;
			this.techrating = techrating;
			this.availability = availability;
			this.introduction = introduction;
		}
	}

	/** Transport bay capacity: troopers per nominal ton and the bay tonnage per trooper. */
	public static class TransportSpec implements Serializable {
		private static final long serialVersionUID = 1L;
		public int mechtech_wpn_id;
		public int troopers_in_nominal_tons;
		/**
		 * Bay tons per trooper; for example 5.0 / 28, about 0.179 t, for the 28-trooper foot
		 * platoon bay.
		 */
		public double increment;

		public TransportSpec(int mechtech_wpn_id, int troopers_in_nominal_tons, double increment) {
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.troopers_in_nominal_tons = troopers_in_nominal_tons;
			this.increment = increment;
		}
	}

	/**
	 * stdmaxmass and sheavymaxmass are the tonnage caps that getMaxTonnageToConfig returns.
	 * minruleslevel and tech_restriction use the rules-level and tech numbers of the lists above.
	 */
	public static class MechConfig implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String name;
		public final int stdmaxmass;
		public final int sheavymaxmass;
		public final int minruleslevel;
		public final int tech_restriction;
		public final String needed_license;

		public MechConfig(String name, int stdmaxmass, int sheavymaxmass, int minruleslevel, int tech_restriction, String needed_license) {
			this.name = name;
			this.stdmaxmass = stdmaxmass;
			this.sheavymaxmass = sheavymaxmass;
			this.minruleslevel = minruleslevel;
			this.tech_restriction = tech_restriction;
			this.needed_license = needed_license;
		}
	}

	/** Internal structure points per location for one tonnage. */
	public static class Internalmax implements Serializable {
		private static final long serialVersionUID = 1L;
		public final int tonnage, head, centertorso, sidetorso, arm, leg;

		public Internalmax(int tonnage, int head, int centertorso, int sidetorso, int arm, int leg) {
			this.tonnage = tonnage;
			this.head = head;
			this.centertorso = centertorso;
			this.sidetorso = sidetorso;
			this.arm = arm;
			this.leg = leg;
		}
	}

	/**
	 * A copy, so a subclass can edit its own rules-level list without touching the shared static
	 * array.
	 */
	public List<String> ruleslevel = new ArrayList<>(Arrays.asList(RULESLEVEL));
	public String physrounding = "TM";
	/**
	 * The location codes in order; CL is the ninth entry.
	 */
	public List<String> locations = new ArrayList<>(Arrays.asList("HD", "CT", "LT", "RT", "LA", "RA", "LL", "RL", "CL"));
	/**
	 * The component lists are filled by the constructor, and the unit-type subclasses may replace
	 * them. Row order matters: IndexOf falls back to row 0 for unknown names, and Names keeps this
	 * order in the lists it returns.
	 */
	public List<MechConfig> mechconfigs = new ArrayList<>();
	public List<MechComponent> enginetypes = new ArrayList<>();
	public List<MechComponent> internaltypes = new ArrayList<>();
	public List<MechComponent> armortypes = new ArrayList<>();
	public List<MechComponent> heatsinktypes = new ArrayList<>();
	public List<MechComponent> jumpjettypes = new ArrayList<>();
	public List<MechComponent> cockpits = new ArrayList<>();
	public List<MechComponent> gyrotypes = new ArrayList<>();
	public List<MechComponent> myomertypes = new ArrayList<>();
	public List<MechComponent> armactuators = new ArrayList<>();
	public List<MechComponent> physical_weapons = new ArrayList<>();
	public List<MechComponent> lrmfcstype = new ArrayList<>();
	public List<MechComponent> mrmfcstype = new ArrayList<>();
	public List<MechComponent> quadvee_motive_systems = new ArrayList<>();
	public List<Integer> phweapons = new ArrayList<>();
	public List<Integer> NONWEAPON_PARTS = new ArrayList<>();
	public List<String> NONEQUIPMENT_PARTS = new ArrayList<>();
	public List<AmmoSpec> ammospecs = new ArrayList<>();
	public List<EngineSpec> enginespecs = new ArrayList<>();
	public List<Internalmax> internalmax = new ArrayList<>();

	/**
	 * Both maps stay null until LoadWpnHash runs; the BV and ammo helpers check for null and load
	 * them on demand.
	 */
	public HashMap<Integer, Mechtech_wpn> mechtech_wpn_hash = null;
	public HashMap<Integer, Mechtech_ammo> mechtech_ammo_hash = null;

	// Battle value tables, filled by SetBVConstants
	public HashMap<String, Double> armor_type_modifier = null;
	/**
	 * The BV1 table starts as a copy of the BV2 table with four armor types reset to 1.0.
	 */
	public HashMap<String, Double> armor_type_modifier1 = null;
	public HashMap<String, Double> internal_type_modifier = null;
	/**
	 * Keyed by movement points from 0 to 40; the callers cap MP at 40 before the lookup.
	 */
	public HashMap<Integer, Double> speed_factor = null;
	public HashMap<Integer, Double> defensive_factor = null;
	public HashMap<String, Double> infantry_factor = null;
	public HashMap<String, Double> spec_inf_factor = null;
	public List<Integer> defensive_equipments = null;
	public List<Integer> defensive_equipments_bv1 = null;
	/**
	 * Empty arrays until SetBVConstants collects the catalog ids that generate no heat.
	 */
	public Integer[] nonheatgenerating = new Integer[0];
	public Integer[] nonheatgenerating_bv1 = new Integer[0];

	public MechCommon() {
		// name, stdmaxmass, superheavy maxmass, minimum rules level, tech (0 IS, 1 Clan, 2 any), license
		mechconfigs.add(new MechConfig("Biped BattleMech", 100, 200, 1, 2, ""));
		mechconfigs.add(new MechConfig("Biped OmniMech", 100, 200, 2, 2, ""));
		mechconfigs.add(new MechConfig("Quad BattleMech", 100, 200, 2, 2, ""));
		mechconfigs.add(new MechConfig("Quad OmniMech", 100, 200, 2, 2, ""));
		mechconfigs.add(new MechConfig("Tripod BattleMech", 100, 200, 4, 2, "mfportable_shv"));
		mechconfigs.add(new MechConfig("Tripod OmniMech", 100, 200, 4, 2, "mfportable_shv"));
		mechconfigs.add(new MechConfig("Land-Air BattleMech", 55, 55, 3, 0, ""));
		mechconfigs.add(new MechConfig("Bimodal Land-Air BattleMech", 55, 55, 4, 0, ""));
		mechconfigs.add(new MechConfig("QuadVee", 100, 100, 3, 1, ""));
		mechconfigs.add(new MechConfig("Biped IndustrialMech", 100, 200, 2, 2, ""));
		mechconfigs.add(new MechConfig("Quad IndustrialMech", 100, 200, 2, 2, ""));

		// Engines: cost is the C-bill factor of (factor x rating x tonnage) / 75. Crit slots are
		// the side torso slots per side. aux: CT, LT, RT slots of the Inner Sphere engine, the same
		// for the Clan engine, two unused, and the heat sinks the engine carries free.
		enginetypes.add(new MechComponent("Fusion", 0, 1.0, "Fusion", -1, 2, 1, true, true, true, true, true, 2, 5000d, true, 1, 2, 2, new Integer[]{6,0,0,6,0,0,0,0,10}));
		enginetypes.add(new MechComponent("XL Fusion", 3, 0.5, "XL Fusion", -1, 0, 2, true, true, true, false, true, 2, 20000d, true, 2, 2, 2, new Integer[]{6,3,3,6,2,2,0,0,10}));
		enginetypes.add(new MechComponent("XL Fusion (C)", 2, 0.5, "XL Fusion (C)", -1, 1, 2, true, true, true, false, true, 2, 20000d, true, 2, 2, 2, new Integer[]{6,2,2,6,2,2,0,0,10}));
		enginetypes.add(new MechComponent("Light Fusion", 2, 0.75, "Light Fusion", -1, 0, 2, true, true, true, false, true, 2, 15000d, true, 2, 2, 2, new Integer[]{6,2,2,6,2,2,0,0,10}));
		enginetypes.add(new MechComponent("XXL Fusion", 6, 0.333, "XXL Fusion", -1, 0, 4, true, true, true, false, false, 2, 100000d, true, 4, 2, 2, new Integer[]{6,6,6,6,4,4,0,0,10}));
		enginetypes.add(new MechComponent("XXL Fusion (C)", 4, 0.333, "XXL Fusion (C)", -1, 1, 4, true, true, true, false, false, 2, 100000d, true, 4, 2, 2, new Integer[]{6,4,4,6,4,4,0,0,10}));
		enginetypes.add(new MechComponent("Compact Fusion", 0, 1.5, "Compact Fusion", -1, 0, 2, true, true, true, false, true, 2, 10000d, true, 2, 2, 2, new Integer[]{3,0,0,3,0,0,0,0,10}));
		enginetypes.add(new MechComponent("I.C.E.", 0, 2.0, "I.C.E.", -1, 2, 1, true, false, false, true, false, 2, 1250d, true, 1, 2, 2, new Integer[]{6,0,0,6,0,0,0,0,0}));
		enginetypes.add(new MechComponent("Fuel Cell", 0, 1.2, "Fuel Cell", -1, 2, 2, true, false, false, true, false, 2, 3500d, true, 2, 2, 2, new Integer[]{6,0,0,6,0,0,0,0,0}));
		enginetypes.add(new MechComponent("Fission", 0, 1.75, "Fission", -1, 2, 3, true, true, false, true, false, 2, 7500d, true, 3, 2, 2, new Integer[]{6,0,0,6,0,0,0,0,5}));
		// The free heat sink count in aux (10 for fusion, 5 for fission, 0 for I.C.E. and fuel
		// cell) is the last entry of each array.
		enginetypes.add(new MechComponent("Primitive Fusion", 0, 1.2, "Primitive Fusion", -1, 0, 3, true, true, false, true, false, 2, 5000d, true, 3, 2, 2, new Integer[]{6,0,0,6,0,0,0,0,10}));

		// Internal structure: mass is the share of unit tonnage, cost C-bills per ton of unit.
		internaltypes.add(new MechComponent("Standard", 0, 0.1, "Standard", -1, 2, 1, true, true, true, false, true, 2, 400d, true, 1, 2, 2));
		internaltypes.add(new MechComponent("Endo Steel", 14, 0.05, "Endo Steel", -1, 0, 2, true, true, true, false, true, 2, 1600d, true, 2, 2, 2));
		internaltypes.add(new MechComponent("Endo Steel (C)", 7, 0.05, "Endo Steel (C)", -1, 1, 2, true, true, true, false, true, 2, 1600d, true, 2, 2, 2));
		internaltypes.add(new MechComponent("Composite", 0, 0.05, "Composite", -1, 0, 3, true, true, false, false, false, 2, 1600d, true, 3, 2, 2));
		internaltypes.add(new MechComponent("Reinforced", 0, 0.2, "Reinforced", -1, 2, 3, true, true, false, false, false, 2, 6400d, true, 3, 2, 2));
		internaltypes.add(new MechComponent("Endo Composite", 7, 0.075, "Endo Composite", -1, 2, 3, true, true, false, false, false, 2, 3200d, true, 3, 2, 2));
		internaltypes.add(new MechComponent("Primitive", 0, 0.1, "Primitive", -1, 2, 3, true, true, false, true, false, 2, 400d, true, 3, 2, 2));
		internaltypes.add(new MechComponent("Industrial", 0, 0.2, "Industrial", -1, 2, 2, true, false, false, true, false, 2, 300d, true, 2, 2, 2));

		// Armor: mass multiplies the 16 points per ton of standard armor, cost is C-bills per ton.
		armortypes.add(new MechComponent("Standard", 0, 1.0, "Standard", -1, 2, 1, true, true, true, true, true, 2, 10000d, true, 1, 2, 2));
		armortypes.add(new MechComponent("Ferro-Fibrous", 14, 1.12, "Ferro-Fibrous", -1, 0, 2, true, true, true, false, true, 2, 20000d, true, 2, 2, 2));
		armortypes.add(new MechComponent("Ferro-Fibrous (C)", 7, 1.2, "Ferro-Fibrous (C)", -1, 1, 2, true, true, true, false, true, 2, 20000d, true, 2, 2, 2));
		armortypes.add(new MechComponent("Stealth", 12, 1.0, "Stealth", -1, 0, 3, true, true, false, false, false, 2, 50000d, true, 3, 2, 2));
		armortypes.add(new MechComponent("Light Ferro-Fibrous", 7, 1.06, "Light Ferro-Fibrous", -1, 0, 3, true, true, true, false, true, 2, 15000d, true, 3, 2, 2));
		armortypes.add(new MechComponent("Heavy Ferro-Fibrous", 21, 1.24, "Heavy Ferro-Fibrous", -1, 0, 3, true, true, true, false, false, 2, 25000d, true, 3, 2, 2));
		armortypes.add(new MechComponent("Hardened", 0, 0.5, "Hardened", -1, 2, 3, true, true, true, false, false, 2, 15000d, true, 3, 2, 2));
		armortypes.add(new MechComponent("Reactive", 14, 1.0, "Reactive", -1, 2, 3, true, true, true, false, false, 2, 30000d, true, 3, 2, 2));
		armortypes.add(new MechComponent("Reflective", 10, 1.0, "Reflective", -1, 2, 3, true, true, true, false, false, 2, 30000d, true, 3, 2, 2));
		armortypes.add(new MechComponent("Ferro-Lamellor", 12, 0.875, "Ferro-Lamellor", -1, 1, 3, true, true, true, false, false, 2, 35000d, true, 3, 2, 2));
		armortypes.add(new MechComponent("Industrial", 0, 0.67, "Industrial", -1, 2, 2, true, false, false, true, false, 2, 5000d, true, 2, 2, 2));
		armortypes.add(new MechComponent("Heavy Industrial", 0, 1.0, "Heavy Industrial", -1, 2, 2, true, false, false, true, false, 2, 10000d, true, 2, 2, 2));
		armortypes.add(new MechComponent("Commercial", 0, 1.5, "Commercial", -1, 2, 2, true, false, false, true, false, 2, 3000d, true, 2, 2, 2));
		armortypes.add(new MechComponent("Primitive", 0, 0.67, "Primitive", -1, 2, 3, true, true, false, true, false, 2, 5000d, true, 3, 2, 2));
		armortypes.add(new MechComponent("Patchwork", 0, 1.0, "Patchwork", -1, 2, 3, true, true, true, false, true, 2, 10000d, true, 3, 2, 2));

		// Single is row 0. CalculateCost grants the 10 free heat sinks only to a type that
		// resolves to row 0, so unknown type names count as single.
		heatsinktypes.add(new MechComponent("Single", 1, 1.0, "Single", -1, 2, 1, true, true, true, true, true, 2, 2000d, true, 1, 2, 2));
		heatsinktypes.add(new MechComponent("Double", 3, 1.0, "Double", -1, 0, 2, true, true, true, false, true, 2, 6000d, true, 2, 2, 2));
		heatsinktypes.add(new MechComponent("Double (C)", 2, 1.0, "Double (C)", -1, 1, 2, true, true, true, false, true, 2, 6000d, true, 2, 2, 2));
		heatsinktypes.add(new MechComponent("Compact", 1, 1.5, "Compact", -1, 0, 4, true, true, true, false, false, 2, 3000d, true, 4, 2, 2));
		heatsinktypes.add(new MechComponent("Laser", 2, 1.0, "Laser", -1, 1, 4, true, true, true, false, false, 2, 6000d, true, 4, 2, 2));

		// Jump jets: cost is factor x tonnage x jump MP squared. The names are the ones
		// MechDetail gives a loaded design's jets (608, 614, 409, 83, 1402); the code names the jet row.
		jumpjettypes.add(new MechComponent("Standard Jump Jet", 1, 1.0, "Standard Jump Jet", -1, 2, 1, true, true, true, true, true, 2, 200d, true, 1, 2, 2));
		jumpjettypes.add(new MechComponent("Improved Jump Jet", 2, 2.0, "Improved Jump Jet", -1, 2, 2, true, true, true, false, true, 2, 500d, true, 2, 2, 2));
		jumpjettypes.add(new MechComponent("Jump Booster", 0, 1.0, "Jump Booster", -1, 0, 4, true, true, true, false, false, 2, 150d, true, 4, 2, 2));
		jumpjettypes.add(new MechComponent("Primitive Prototype Jump Jet", 1, 1.0, "Primitive Prototype Jump Jet", -1, 2, 3, true, true, false, true, false, 2, 200d, true, 3, 2, 2));
		jumpjettypes.add(new MechComponent("Prototype Improved Jump Jet", 1, 1.0, "Prototype Improved Jump Jet", -1, 0, 3, true, true, false, false, false, 2, 500d, false, 3, 2, 2));

		// Cockpits: mass in tons, cost in C-bills (the sensor and life support costs come apart).
		cockpits.add(new MechComponent("Standard Cockpit", 1, 3.0, "Standard Cockpit", -1, 2, 1, true, true, true, false, true, 2, 200000d, true, 1, 2, 2));
		cockpits.add(new MechComponent("Small Cockpit", 1, 2.0, "Small Cockpit", -1, 0, 2, true, true, true, false, false, 2, 175000d, true, 2, 2, 2));
		cockpits.add(new MechComponent("Torso-Mounted Cockpit", 1, 4.0, "Torso-Mounted Cockpit", -1, 2, 3, true, true, true, false, false, 2, 750000d, true, 3, 2, 2));
		cockpits.add(new MechComponent("Command Console", 2, 6.0, "Command Console", -1, 0, 3, true, true, false, false, false, 2, 500000d, true, 3, 2, 2));
		cockpits.add(new MechComponent("Dual Cockpit", 2, 4.0, "Dual Cockpit", -1, 2, 4, true, true, false, false, false, 2, 40000d, true, 4, 2, 2));
		cockpits.add(new MechComponent("Interface Cockpit", 2, 4.0, "Interface Cockpit", -1, 0, 4, true, true, false, false, false, 2, 200000d, true, 4, 2, 2));
		cockpits.add(new MechComponent("Primitive Cockpit", 1, 5.0, "Primitive Cockpit", -1, 2, 3, true, true, false, true, false, 2, 100000d, true, 3, 2, 2));
		cockpits.add(new MechComponent("Virtual Reality Pod", 1, 3.0, "Virtual Reality Pod", -1, 0, 4, true, true, false, false, false, 2, 1250000d, true, 4, 2, 2));
		cockpits.add(new MechComponent("QuadVee Cockpit", 1, 4.0, "QuadVee Cockpit", -1, 1, 3, true, false, true, false, false, 3, 375000d, true, 3, 2, 2));
		cockpits.add(new MechComponent("Industrimech Cockpit", 1, 3.0, "Industrimech Cockpit", -1, 2, 1, true, false, false, true, false, 2, 100000d, true, 1, 2, 2));
		cockpits.add(new MechComponent("Industrimech Cockpit w/ Adv.Fire Control(FC)", 1, 3.0, "Industrimech Cockpit w/FC", -1, 2, 2, true, false, false, true, false, 2, 150000d, true, 2, 2, 2));
		cockpits.add(new MechComponent("Superheavy Cockpit", 1, 4.0, "Superheavy Cockpit", -1, 0, 4, true, true, false, false, false, 2, 300000d, true, 4, 2, 1));
		cockpits.add(new MechComponent("Superheavy Tripod Cockpit", 1, 5.0, "Superheavy Tripod Cockpit", -1, 0, 4, true, true, false, false, false, 2, 500000d, true, 4, 1, 1));

		// Gyros: mass multiplies ceil(rating / 100), cost is C-bills per gyro ton.
		gyrotypes.add(new MechComponent("Standard", 4, 1.0, "Standard", -1, 2, 1, true, true, true, true, true, 2, 300000d, true, 1, 2, 2));
		gyrotypes.add(new MechComponent("XL", 6, 0.5, "XL", -1, 0, 2, true, true, true, false, true, 2, 750000d, true, 2, 2, 2));
		gyrotypes.add(new MechComponent("Compact", 2, 1.5, "Compact", -1, 0, 2, true, true, true, false, true, 2, 400000d, true, 2, 2, 2));
		gyrotypes.add(new MechComponent("Heavy-Duty", 4, 2.0, "Heavy-Duty", -1, 0, 2, true, true, true, false, true, 2, 500000d, true, 2, 2, 2));
		gyrotypes.add(new MechComponent("Primitive", 4, 1.0, "Primitive", -1, 2, 3, true, true, false, true, false, 2, 300000d, true, 3, 2, 2));
		// The "None" gyro has zero mass and cost, so choosing it adds nothing to the weight or the
		// cost.
		gyrotypes.add(new MechComponent("None", 0, 0.0, "None", -1, 2, 4, true, true, false, false, false, 2, 0d, true, 4, 2, 2));

		// Myomer: cost is C-bills per ton of unit.
		myomertypes.add(new MechComponent("Standard", 0, 0.0, "Standard", -1, 2, 1, true, true, true, false, true, 2, 2000d, true, 1, 2, 2));
		myomertypes.add(new MechComponent("Triple Strength", 6, 0.0, "Triple Strength", -1, 0, 2, true, true, true, false, false, 2, 16000d, true, 2, 2, 2));
		myomertypes.add(new MechComponent("Industrial TSM", 12, 0.0, "Industrial TSM", -1, 0, 3, true, false, false, true, false, 2, 12000d, true, 3, 2, 2));
		myomertypes.add(new MechComponent("Prototype Triple Strength", 6, 0.0, "Prototype Triple Strength", -1, 0, 4, true, true, true, false, false, 2, 32000d, true, 4, 2, 2));
		myomertypes.add(new MechComponent("Super-Cooled Myomer", 0, 0.0, "Super-Cooled Myomer", -1, 1, 4, true, true, false, false, false, 2, 10000d, true, 4, 2, 2));
		myomertypes.add(new MechComponent("MASC", 0, 0.0, "MASC", -1, 2, 2, true, true, true, false, true, 2, 2000d, true, 2, 2, 2));
		myomertypes.add(new MechComponent("Industrial", 0, 0.0, "Industrial", -1, 2, 1, true, false, false, true, false, 2, 400d, true, 1, 2, 2));

		// Arm actuators ("L: Sh+UA+LA+H  R: Sh+UA+LA" in the unit record): crits are the
		// actuators of one arm, cost C-bills per ton of unit (upper 100, lower 50, hand 80).
		armactuators.add(new MechComponent("Lower Arm w/ Hand", 4, 0.0, "Sh+UA+LA+H", -1, 2, 1, true, true, true, true, true, 0, 230d, true, 1, 2, 2));
		armactuators.add(new MechComponent("Lower Arm", 3, 0.0, "Sh+UA+LA", -1, 2, 1, true, true, true, true, true, 0, 150d, true, 1, 2, 2));
		armactuators.add(new MechComponent("Upper Arm", 2, 0.0, "Sh+UA", -1, 2, 2, true, true, true, true, true, 0, 100d, true, 2, 2, 2));
		// "None" has zero crits and zero cost; biped actuator costs are looked up by the codes of
		// these rows.
		armactuators.add(new MechComponent("None", 0, 0.0, "None", -1, 2, 1, true, true, true, true, true, 2, 0d, true, 1, 2, 2));

		// Physical weapons: referenceid is the mechtech_wpn id.
		physical_weapons.add(new MechComponent("None", 0, 0.0, "None", -1, 2, 1, true, true, true, true, true, 2, 0d, true, 1, 2, 2));
		physical_weapons.add(new MechComponent("Hatchet", 0, 0.067, "Hatchet", 2050, 0, 2, true, true, false, true, true, 0, 5000d, true, 2, 2, 2));
		physical_weapons.add(new MechComponent("Sword", 0, 0.05, "Sword", 2051, 0, 2, true, true, false, true, true, 0, 10000d, true, 2, 2, 2));
		physical_weapons.add(new MechComponent("Claws", 0, 0.067, "Claws", 2052, 0, 3, true, true, false, true, true, 0, 200d, true, 3, 2, 2));
		physical_weapons.add(new MechComponent("Mace", 0, 0.1, "Mace", 2053, 0, 3, true, true, false, true, true, 0, 130d, true, 3, 2, 2));
		physical_weapons.add(new MechComponent("Retractable Blade", 0, 0.05, "Retractable Blade", 2054, 0, 3, true, true, false, true, true, 0, 10000d, true, 3, 2, 2));
		physical_weapons.add(new MechComponent("Lance", 0, 0.05, "Lance", 2055, 0, 3, true, true, false, true, true, 0, 150d, true, 3, 2, 2));
		// phweapons lists only the real physical weapons, in table order: 2050 to 2055.
		for (MechComponent p : physical_weapons) if (p.referenceid > 0) phweapons.add(p.referenceid);

		// "None" is the first row of both fire control lists, so unknown names resolve to it
		// through IndexOf.
		lrmfcstype.add(new MechComponent("None", 0, 0.0, "None", -1, 2, 1, true, true, true, true, true, 2, 0d, true, 1, 2, 2));
		lrmfcstype.add(new MechComponent("Artemis IV", 1, 1.0, "Artemis IV", -1, 2, 2, true, true, true, true, true, 2, 100000d, true, 2, 2, 2));
		lrmfcstype.add(new MechComponent("Artemis V", 2, 1.5, "Artemis V", -1, 1, 4, true, true, true, true, true, 2, 250000d, true, 4, 2, 2));
		mrmfcstype.add(new MechComponent("None", 0, 0.0, "None", -1, 2, 1, true, true, true, true, true, 2, 0d, true, 1, 2, 2));
		mrmfcstype.add(new MechComponent("Apollo", 1, 1.0, "Apollo", -1, 0, 3, true, true, true, true, true, 2, 125000d, true, 3, 2, 2));

		quadvee_motive_systems.add(new MechComponent("Tracks", 0, 0.1, "Tracks", -1, 1, 3, true, false, true, false, false, 3, 0d, true, 3, 2, 2));
		quadvee_motive_systems.add(new MechComponent("Wheels", 0, 0.15, "Wheels", -1, 1, 3, true, false, true, false, false, 3, 0d, true, 3, 2, 2));

		// Parts that calcBV2 leaves out of the weapon BV; their ammo is still counted first.
		for (Integer i : new Integer[]{83, 245, 251, 254, 275, 278, 361, 362, 404, 409, 410, 412, 414, 420, 423, 531, 564, 565, 566, 575, 585, 608, 612, 614, 808, 810, 1402}) NONWEAPON_PARTS.add(i);

		// Order matters: getDefaultAmmospec returns the first spec whose name holds "LRM" or
		// "Std". rounds_per_ton 1 means the count in a load entry is taken as rounds.
		ammospecs.add(new AmmoSpec("LRM", "MML LRM Ammo", MML_LRM, 1, 30000, "MML LRM"));
		ammospecs.add(new AmmoSpec("SRM", "MML SRM Ammo", MML_SRM, 1, 27000, "MML SRM"));
		ammospecs.add(new AmmoSpec("STD", "ATM Standard Ammo", ATM_WEAPONS, 1, 75000, "ATM Std"));
		ammospecs.add(new AmmoSpec("ER", "ATM Extended Range Ammo", ATM_WEAPONS, 1, 75000, "ATM ER"));
		ammospecs.add(new AmmoSpec("HE", "ATM High Explosive Ammo", ATM_WEAPONS, 1, 75000, "ATM HE"));

		// BattleMech internal structure table: tonnage, head, CT, side torso, arm, leg
		int[][] is = {{10, 3, 4, 3, 1, 2}, {15, 3, 5, 4, 2, 3}, {20, 3, 6, 5, 3, 4}, {25, 3, 8, 6, 4, 6}, {30, 3, 10, 7, 5, 7},
				{35, 3, 11, 8, 6, 8}, {40, 3, 12, 10, 6, 10}, {45, 3, 14, 11, 7, 11}, {50, 3, 16, 12, 8, 12}, {55, 3, 18, 13, 9, 13},
				{60, 3, 20, 14, 10, 14}, {65, 3, 21, 15, 10, 15}, {70, 3, 22, 15, 11, 15}, {75, 3, 23, 16, 12, 16}, {80, 3, 25, 17, 13, 17},
				{85, 3, 27, 18, 14, 18}, {90, 3, 29, 19, 15, 19}, {95, 3, 30, 20, 16, 20}, {100, 3, 31, 21, 17, 21},
				{105, 4, 32, 22, 17, 22}, {110, 4, 33, 23, 18, 23}, {115, 4, 35, 24, 19, 24}, {120, 4, 36, 25, 20, 25},
				{125, 4, 38, 26, 21, 26}, {130, 4, 39, 27, 21, 27}, {135, 4, 41, 28, 22, 28}, {140, 4, 42, 29, 23, 29},
				{145, 4, 44, 31, 24, 31}, {150, 4, 45, 32, 25, 32}, {155, 4, 47, 33, 26, 33}, {160, 4, 48, 34, 26, 34},
				{165, 4, 50, 35, 27, 35}, {170, 4, 51, 36, 28, 36}, {175, 4, 53, 37, 29, 37}, {180, 4, 54, 38, 30, 38},
				{185, 4, 56, 39, 31, 39}, {190, 4, 57, 40, 31, 40}, {195, 4, 59, 41, 32, 41}, {200, 4, 60, 42, 33, 42}};
		// getInternalPoints scans for the last row not above the tonnage, so the rows must stay in
		// ascending tonnage order.
		for (int[] r : is) internalmax.add(new Internalmax(r[0], r[1], r[2], r[3], r[4], r[5]));

		// Fusion engine weight table: every 5 ratings from 10 to 500 (standard fusion tons; above 400
		// the large engines). I.C.E. weighs twice, fuel cell 1.2 and fission 1.75 times standard (at
		// least 5 t), compact 1.5, light 0.75 and XL half of it, each rounded up to the half ton.
		double[] std = {0.5, 0.5, 0.5, 0.5, 1.0, 1.0, 1.0, 1.0, 1.5, 1.5, 1.5, 2.0, 2.0, 2.0, 2.5, 2.5, 3.0, 3.0, 3.0, 3.5,
				3.5, 4.0, 4.0, 4.0, 4.5, 4.5, 5.0, 5.0, 5.5, 5.5, 6.0, 6.0, 6.0, 7.0, 7.0, 7.5, 7.5, 8.0, 8.5, 8.5,
				9.0, 9.5, 10.0, 10.0, 10.5, 11.0, 11.5, 12.0, 12.5, 13.0, 13.5, 14.0, 14.5, 15.5, 16.0, 16.5, 17.5, 18.0, 19.0, 19.5,
				20.5, 21.5, 22.5, 23.5, 24.5, 25.5, 27.0, 28.5, 29.5, 31.5, 33.0, 34.5, 36.5, 38.5, 41.0, 43.5, 46.0, 49.0, 52.5,
				56.5, 61.0, 66.5, 72.5, 79.5, 87.5, 97.0, 107.5, 119.5, 133.5, 150.0, 168.5, 190.0, 214.5, 243.0, 275.5, 313.0, 356.0, 405.5, 462.5};
		for (int i = 0; i < std.length; i++) {
			// Position i maps to rating 10 + 5i: index 0 is rating 10, index 18 is rating 100, and
			// the last index, 98, is rating 500.
			int rating = 10 + i * 5;
			double s = std[i];
			// For rating 100 (standard 3.0) this gives I.C.E. 6.0, fuel cell 4.0, fission 5.5
			// (5.25 rounded up, above the 5 t floor), compact 4.5, light 2.5 and XL 1.5; the
			// constructor adds XXL 1.0.
			enginespecs.add(new EngineSpec(rating, RoundToHalfUp(s * 2, false), RoundToHalfUp(s * 1.2, false), Math.max(5.0, RoundToHalfUp(s * 1.75, false)),
					RoundToHalfUp(s * 1.5, false), s, RoundToHalfUp(s * 0.75, false), RoundToHalfUp(s * 0.5, false)));
		}
	}

	// ---------------------------------------------------------------- rounding and formatting

	private static final double EPS = 1e-9;

	public static double RoundToKilo(double v) {
		// Nearest kilogram: 1.2344 gives 1.234 and 1.2345 gives 1.235.
		return Math.round(v * 1000.0) / 1000.0;
	}

	public static double RoundToKiloUp(double v) {
		// Subtracting EPS stops floating-point noise from pushing an exact value up a step: 1.2341
		// gives 1.235, while 1.234000000001 stays 1.234.
		return Math.ceil(v * 1000.0 - EPS) / 1000.0;
	}

	public static double RoundTo5KiloUp(double v) {
		// Rounds up to 5 kg steps: 0.0121 × 200 = 2.42, ceil 3, which gives 0.015.
		return Math.ceil(v * 200.0 - EPS) / 200.0;
	}

	/** Up to the next half ton; with fractional accounting up to the next kilogram. */
	public static double RoundToHalfUp(double v, boolean fractional) {
		if (fractional) return RoundToKiloUp(v);
		// For example 2.1 gives 2.5, and 2.0 computed with noise as 2.0000000001 stays 2.0.
		return Math.ceil(v * 2.0 - EPS) / 2.0;
	}

	public static double RoundToHalfDown(double v, boolean fractional) {
		if (fractional) return RoundToKilo(v);
		// EPS is added here so a value stored slightly under a half step, such as 2.4999999999,
		// still floors to 2.5.
		return Math.floor(v * 2.0 + EPS) / 2.0;
	}

	public static double RoundToHalf(double v, boolean fractional) {
		if (fractional) return RoundToKilo(v);
		// Math.round rounds halves up, so 2.25 (4.5 half steps) gives 2.5.
		return Math.round(v * 2.0) / 2.0;
	}

	public static double RoundToQuarter(double v, boolean up) {
		// up selects a ceiling to the next quarter (1.1 gives 1.25); otherwise the value goes to
		// the nearest quarter (1.1 gives 1.0).
		if (up) return Math.ceil(v * 4.0 - EPS) / 4.0;
		return Math.round(v * 4.0) / 4.0;
	}

	public static double RoundToQuarterUp(double v, boolean fractional) {
		if (fractional) return RoundToKiloUp(v);
		return Math.ceil(v * 4.0 - EPS) / 4.0;
	}

	/** Drops the floating point noise of a product (15.999999999 stays 16 when floored). */
	public static double NormalizeResult(double v) {
		// Rounds to six decimals, enough to remove noise before a floor or ceiling without
		// changing real fractions.
		return Math.round(v * 1000000.0) / 1000000.0;
	}

	public static double RoundToTenth(double v, boolean fractional) {
		if (fractional) return RoundToKilo(v);
		// Nearest tenth: 3.45 gives 3.5.
		return Math.round(v * 10.0) / 10.0;
	}

	public static double RoundToTenthUp(double v, boolean fractional) {
		if (fractional) return RoundToKiloUp(v);
		// 3.41 goes up to 3.5; EPS keeps an exact 3.4 at 3.4.
		return Math.ceil(v * 10.0 - EPS) / 10.0;
	}

	public static double RoundTo5(double v, boolean up) {
		if (up) return RoundTo5Up(v, false);
		// Nearest multiple of 5, halves up: 12 gives 10 and 12.5 gives 15.
		return Math.round(v / 5.0) * 5.0;
	}

	public static double RoundTo5Up(double v, boolean fractional) {
		if (fractional) return RoundToKiloUp(v);
		// 11 gives 15, and 10 stays 10.
		return Math.ceil(v / 5.0 - EPS) * 5.0;
	}

	/** Up to the next even number (Alpha Strike moves are in steps of 2 inches). */
	public static double RoundTo2Up(double v, boolean fractional) {
		// With fractional accounting the value is returned unrounded; otherwise 7 gives 8 and 8
		// stays 8.
		if (fractional) return v;
		return Math.ceil(v / 2.0 - EPS) * 2.0;
	}

	/** Whole tons up; with fractional accounting up to the next kilogram. */
	public static double ceil(double v, boolean fractional) {
		if (fractional) return RoundToKiloUp(v);
		// For example 3.2 gives 4.0, and 3.0000000001 stays 3.0.
		return Math.ceil(v - EPS);
	}

	public static double round(double v, boolean fractional) {
		if (fractional) return RoundToKilo(v);
		// Math.round returns a long, which widens back to double.
		return Math.round(v);
	}

	public static boolean IsHalftonRounded(double v) {
		// True when v is a whole number of half tons within 1e-6: 2.5 passes and 2.3 fails.
		return Math.abs(v * 2.0 - Math.round(v * 2.0)) < 1e-6;
	}

	public static double NormalizeMass(double v) {
		return RoundToKilo(v);
	}

	public static String padLeft(String s, int n) {
		if (s == null) s = "";
		if (s.length() >= n) return s;
		// Right-aligns s in a field of n characters; a longer s is returned whole, never cut.
		return String.format("%" + n + "s", s);
	}

	public static String padLeft(int i, int n) {
		return padLeft(Integer.toString(i), n);
	}

	public static String padRight(String s, int n) {
		if (s == null) s = "";
		if (s.length() >= n) return s;
		// Left-aligns s in n characters, with the same no-truncation rule as padLeft.
		return String.format("%-" + n + "s", s);
	}

	public static int darker(int color, float factor) {
		// Multiplies each channel by factor and keeps alpha; the max with 0 stops a negative
		// factor from producing a negative channel.
		return Color.argb(Color.alpha(color), (int) Math.max(Color.red(color) * factor, 0), (int) Math.max(Color.green(color) * factor, 0),
				(int) Math.max(Color.blue(color) * factor, 0));
	}

	public static int lighter(int color, float factor) {
		// Blends each channel toward white by factor: red 100 with factor 0.5 gives 100 × 0.5 +
		// 127.5 = 177.5, truncated to 177.
		int r = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
		int g = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
		int b = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
		return Color.argb(Color.alpha(color), Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
	}

	/** Status colour of a ratio: 1 green, 0.5 yellow, 0 red. */
	public static int ScaleColor(double factor) {
		float f = (float) Math.max(0.0, Math.min(1.0, factor));
		// The ratio is clamped to 0..1 and mapped to hue 0 to 120 degrees at fixed saturation 0.65
		// and value 0.9, so 0.5 lands on hue 60.
		return Color.HSVToColor(new float[]{120f * f, 0.65f, 0.9f});
	}

	/** Trims the name and closes up runs of blanks. */
	public static String NormalizeWeaponName(String name) {
		if (name == null) return "";
		// Null gives "" so callers can compare without a null check.
		return name.trim().replaceAll("\\s+", " ");
	}

	/** Drops the tech base markers so a component name can be looked up. */
	public static String NormalizeName(String name) {
		if (name == null) return "";
		// For example "Endo Steel (C)" gives "Endo Steel", and "Tom &amp; Co" gives "Tom & Co".
		return name.replace("(IS)", "").replace("(Clan)", "").replace("(C)", "").replace("&amp;", "&").trim().replaceAll("\\s+", " ");
	}

	/** Quads carry front and rear legs in the arm and leg locations. */
	public static String TranslateLoc(String loc, boolean quad) {
		if (loc == null) return "";
		if (!quad) return loc;
		// One regex pass maps each code once. Chained String.replace calls would re-match results,
		// since "FLL" and "RLL" themselves contain "LL".
		Matcher m = Pattern.compile("LA|RA|LL|RL").matcher(loc);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String g = m.group();
			m.appendReplacement(sb, g.equals("LA") ? "FLL" : g.equals("RA") ? "FRL" : g.equals("LL") ? "RLL" : "RRL");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Integers or decimals; a minus sign is not part of the match.
	 */
	private static final Pattern NUM = Pattern.compile("\\d+(\\.\\d+)?");

	/**
	 * Highest movement figure of a text such as "5", "4 [6]" or "5/8"; with onlyfirst the bracketed
	 * options are left out.
	 */
	public static int getHighestMoveofOptions(String move, boolean onlyfirst) {
		// With onlyfirst only the text before the first '[' is read, so "4 [6]" gives 4 instead of
		// 6. The double result is floored, so "2.5" gives 2.
		return (int) Math.floor(getHighestMoveofOptions_double(onlyfirst && move != null && move.contains("[") ? move.substring(0, move.indexOf("[")) : move));
	}

	public static double getHighestMoveofOptions_double(String move) {
		double best = 0;
		if (move == null) return 0;
		Matcher m = NUM.matcher(move);
		while (m.find()) best = Math.max(best, Double.parseDouble(m.group()));
		return best;
	}

	/** The highest number in square brackets, 0 when there is none. */
	public static int getHighestValueInBrackets(String s) {
		int best = 0;
		if (s == null) return 0;
		// Each bracketed part is read with getHighestMoveofOptions: "Double [20] [24]" gives 24.
		Matcher m = Pattern.compile("\\[([^\\]]*)\\]").matcher(s);
		while (m.find()) best = Math.max(best, getHighestMoveofOptions(m.group(1), false));
		return best;
	}

	/** Target movement modifier of a hex count (Total Warfare). */
	public static int GetDefenseforMovement(int hexes) {
		// For example 5 hexes give 2, 10 give 4, and 25 or more give 6.
		if (hexes <= 2) return 0;
		if (hexes <= 4) return 1;
		if (hexes <= 6) return 2;
		if (hexes <= 9) return 3;
		if (hexes <= 17) return 4;
		if (hexes <= 24) return 5;
		return 6;
	}

	// ---------------------------------------------------------------- formula values

	/** Value of a catalog formula where TT stands for the unit tonnage. */
	public static double CalcValue(String formula, double tonnage) {
		// The other symbols are set to 0, so a formula that uses them evaluates as if those
		// quantities were zero.
		return CalcValue(formula, tonnage, 0d, 0d, 0, 0d, 0);
	}

	/**
	 * Evaluates a catalog formula. Symbols: TT unit tonnage, IT item tons, AT armor tons, ER engine
	 * rating, ET engine tons, CS item crit slots; operators x or * , ÷ or /, + and -, brackets;
	 * commas in numbers are thousands separators.
	 */
	public static double CalcValue(String formula, double tonnage, double itemtons, double armortons, int enginerating, double enginetons, int crits) {
		// The separators and operators are rewritten first, then the symbols are replaced by
		// bracketed values, then spaces are dropped. "TT x 0.1" at 55 t becomes "(55.0)*0.1",
		// which evaluates to 5.5. TC becomes (0), so total-cost terms add nothing here;
		// CalcFinalCostBonus prices them.
		String f = formula.replace(",", "").replace("\u00f7", "/").replace("x", "*").replace("X", "*").replace("[", "(").replace("]", ")")
				.replace("TT", "(" + tonnage + ")").replace("IT", "(" + itemtons + ")").replace("AT", "(" + armortons + ")")
				.replace("ER", "(" + enginerating + ")").replace("ET", "(" + enginetons + ")").replace("CS", "(" + crits + ")")
				.replace("TC", "(0)").replace(" ", "");
		// A malformed formula throws NumberFormatException from Expr; GetStats and CalculateCost
		// catch it and use 0.
		return new Expr(f).parse();
	}

	public static double CalcValue(String formula, int tonnage, double itemtons, double armortons, int enginerating, double enginetons, int crits) {
		return CalcValue(formula, (double) tonnage, itemtons, armortons, enginerating, enginetons, crits);
	}

	/** The part of a formula that depends on the total cost TC, as a cost addition. */
	public static BigDecimal CalcFinalCostBonus(String formula, BigDecimal totalcost) {
		// TC is left in place here, unlike in CalcValue.
		String f = formula.replace(",", "").replace("\u00f7", "/").replace("x", "*").replace("X", "*").replace(" ", "");
		int i = f.indexOf("TC");
		// The formula must contain TC. Without it, indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		String part = f.substring(i);
		int end = part.length();
		// The term runs from TC to the next + or -. The search starts after the two letters of TC,
		// so "5000+TC*0.1" with a total of 200000 becomes "(200000)*0.1", which gives 20000.
		for (int k = 2; k < part.length(); k++) {
			char c = part.charAt(k);
			if (c == '+' || c == '-') {
				end = k;
				break;
			}
		}
		// toPlainString writes the total without an exponent, so the number scanner reads it
		// whole.
		String t = part.substring(0, end).replace("TC", "(" + totalcost.toPlainString() + ")");
		return BigDecimal.valueOf(new Expr(t).parse());
	}

	/** Small recursive descent evaluator of + - * / and brackets. */
	private static class Expr {
		final String s;
		int p = 0;

		Expr(String s) {
			this.s = s;
		}

		double parse() {
			double v = sum();
			// Any text left after the top-level sum, such as a stray letter or an unmatched ')',
			// throws instead of being ignored.
			if (p < s.length()) throw new NumberFormatException("Unexpected '" + s.charAt(p) + "' in " + s);
			return v;
		}

		double sum() {
			double v = product();
			while (p < s.length() && (s.charAt(p) == '+' || s.charAt(p) == '-')) {
				char o = s.charAt(p++);
				double r = product();
				v = (o == '+') ? v + r : v - r;
			}
			return v;
		}

		double product() {
			double v = factor();
			while (p < s.length() && (s.charAt(p) == '*' || s.charAt(p) == '/')) {
				char o = s.charAt(p++);
				double r = factor();
				v = (o == '*') ? v * r : v / r;
			}
			return v;
		}

		double factor() {
			if (p < s.length() && s.charAt(p) == '-') {
				p++;
				// Recurses, so "--3" gives 3 and "-(2+1)" gives -3.
				return -factor();
			}
			if (p < s.length() && s.charAt(p) == '(') {
				p++;
				double v = sum();
				if (p >= s.length() || s.charAt(p) != ')') throw new NumberFormatException("Missing ) in " + s);
				p++;
				return v;
			}
			int st = p;
			while (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.' || s.charAt(p) == 'E')) p++;
			if (st == p) throw new NumberFormatException("Number expected in " + s);
			return Double.parseDouble(s.substring(st, p));
		}
	}

	// ---------------------------------------------------------------- weapons and ammo

	/**
	 * Heat, mass, crits and cost strings of a weapon for a unit of the given tonnage. "*" marks are
	 * dropped; "TT" formulas are evaluated on the tonnage, mass rounded up to the half ton (or
	 * kilogram with fractional accounting) and crits up to whole slots.
	 */
	public static MechStat GetStats(Mechtech_wpn wpn, double tonnage, String config, boolean fractional) {
		// heat and crit start at -1 and mass at 0, but each try below overwrites them, falling
		// back to 0 on any parse or formula failure.
		MechStat ms = new MechStat(-1, 0, -1, wpn.get_damage(), wpn._eq_cost, wpn._ammo_cost, 0, 0, 0);
		String critText = (wpn.get_crit() == null ? "0" : wpn.get_crit()).replace("*", "").trim();
		// A decimal comma becomes a point here, so mass text never reaches CalcValue's
		// thousands-separator stripping.
		String massText = (wpn.get_mass() == null ? "0" : wpn.get_mass()).replace("*", "").replace(",", ".").trim();
		String heatText = (wpn.get_heat() == null ? "0" : wpn.get_heat()).replace("*", "").trim();
		try {
			// A tonnage formula is rounded up to whole slots: "TT/20" at 50 t gives 2.5, which
			// becomes 3.
			ms.crit = critText.contains("TT") ? (int) Math.ceil(CalcValue(critText, tonnage) - EPS) : Integer.parseInt(critText);
		} catch (Exception e) {
			ms.crit = 0;
		}
		try {
			// "TT x 0.05" at 55 t gives 2.75, which becomes 3.0, or stays 2.75 with fractional
			// accounting.
			ms.mass = massText.contains("TT") ? RoundToHalfUp(CalcValue(massText, tonnage), fractional) : Double.parseDouble(massText);
		} catch (Exception e) {
			ms.mass = 0;
		}
		try {
			// Heat text that is not a plain integer, such as "-", counts as 0.
			ms.heat = Integer.parseInt(heatText);
		} catch (Exception e) {
			ms.heat = 0;
		}
		try {
			ms.ammo_kg_per_shot = wpn.getAmmo_kg_per_shotD();
		} catch (Exception e) {
			ms.ammo_kg_per_shot = 0;
		}
		return ms;
	}

	/** BV of the carried ammo: the per-ton ammo BV times the tons carried. */
	public static double getAmmoBV(double ammo_bv, int ammo, int baseammo) {
		// ammo is in shots and baseammo in shots per ton: 24 shots at 12 per ton with 14 BV per
		// ton give 28. A base of 0 or less gives 0 instead of dividing by zero.
		if (baseammo <= 0) return 0;
		return ammo_bv * ammo / (double) baseammo;
	}

	public static double getAmmoBV(double ammo_bv, int ammo, double baseammo) {
		if (baseammo <= 0) return 0;
		return ammo_bv * ammo / baseammo;
	}

	/** Whether equipment of this name and ammo explodes when hit (ammo bins, Gauss rifles). */
	public static boolean ExplosiveEQ(String name, int baseammo) {
		if (name == null) return false;
		// Gauss weapons count as explosive even without ammo; their ammo bins do not. Any other
		// entry is explosive when it carries ammo and is not named Non-Explosive.
		if (name.contains("Gauss") && !name.contains("Ammo")) return true;
		return baseammo > 0 && !name.contains("Non-Explosive") && !name.contains("Gauss");
	}

	/** Count and ammo code of a load entry such as "2 STD" or "2:STD"; a missing count is 1. */
	public static Pair<Integer, String> getAmmoTypeCode(String s) {
		String t = s.trim();
		// Accepts "2 STD", "2:std" and "3x er"; a missing count becomes 1, as in "STD". The code
		// is upper-cased for matching.
		Matcher m = Pattern.compile("^(\\d+)\\s*[:x]?\\s*(.*)$").matcher(t);
		if (m.find()) return new Pair<Integer, String>(Integer.parseInt(m.group(1)), m.group(2).trim().toUpperCase());
		return new Pair<Integer, String>(1, t.toUpperCase());
	}

	public List<AmmoSpec> getAmmospecsToMechtech_wpn_id(int wpnid) {
		List<AmmoSpec> specs = new ArrayList<>();
		// Every spec that lists the weapon id is returned, in ammospecs order.
		for (AmmoSpec spec : ammospecs) if (Arrays.asList(spec.mechtech_wpn_ids).contains(wpnid)) specs.add(spec);
		return specs;
	}

	public AmmoSpec getAmmospecToCode(String code) {
		// Exact, case-sensitive match; getAmmoTypeCode has already upper-cased the code.
		for (AmmoSpec spec : ammospecs) if (spec.code.equals(code)) return spec;
		return null;
	}

	/** The first ammo of the weapon: LRM for MML launchers, standard for ATMs. */
	public AmmoSpec getDefaultAmmospec(String name, int wpnid) {
		List<AmmoSpec> specs = getAmmospecsToMechtech_wpn_id(wpnid);
		if (specs.isEmpty()) return null;
		// The names of the MML LRM and ATM Std specs are the ones matched here. Without a match
		// the first spec for the weapon is used.
		for (AmmoSpec spec : specs) if (spec.name.contains("LRM") || spec.name.contains("Std")) return spec;
		return specs.get(0);
	}

	/**
	 * Ammo of a special-ammo weapon as text: the total rounds and each load ("Name:rounds"), read
	 * from the remark ("2 STD,1 ER").
	 */
	public String getSpecAmmo(MechWeapon mw) {
		// Without a remark, only the weapon's plain ammo count is returned.
		if (mw.getRemark() == null || mw.getRemark().length() <= 0) return Integer.toString(mw.get_weaponammo());
		List<String> codes = new ArrayList<>();
		List<String> names = new ArrayList<>();
		List<Integer> cnts = new ArrayList<>();
		int total = 0;
		for (String load : mw.getRemark().split(",")) {
			if (load.trim().length() == 0) continue;
			Pair<Integer, String> p = getAmmoTypeCode(load);
			AmmoSpec spec = getAmmospecToCode(p.second);
			if (spec == null) continue;
			// Rounds are floored: 2 loads at 1 round per ton give 2.
			int rounds = (int) Math.floor(p.first * spec.rounds_per_ton);
			total += rounds;
			// Repeated codes are merged, so "1 STD,2 STD" gives "3,ATM Std:3", and types appear in
			// the order they are first met. Unknown codes are skipped.
			int i = codes.indexOf(spec.code);
			if (i < 0) {
				codes.add(spec.code);
				names.add(spec.name);
				cnts.add(rounds);
			} else cnts.set(i, cnts.get(i) + rounds);
		}
		// When no entry matched a known code, the plain ammo count is returned, as without a
		// remark.
		if (codes.isEmpty()) return Integer.toString(mw.get_weaponammo());
		StringBuilder sb = new StringBuilder(Integer.toString(total));
		for (int i = 0; i < codes.size(); i++) sb.append(",").append(names.get(i)).append(":").append(cnts.get(i));
		return sb.toString();
	}

	/**
	 * Special ammo of the i-th weapon as the editor distributed it: the rounds of each ammo slot
	 * of that weapon, summed by ammo type ("total,Name:rounds").
	 */
	public String getSpecAmmo(MechWeapon mw, int i, List<MechDetail.DistroEq> distroeqs) {
		List<String> names = new ArrayList<>();
		List<Integer> cnts = new ArrayList<>();
		int total = 0;
		if (distroeqs != null) for (MechDetail.DistroEq d : distroeqs) {
			// Only the entries for weapon index i with a spec and positive ammo count; the others
			// are ignored.
			if (d.mech_weapons_i != i || d.ammospec == null || d.ammo <= 0) continue;
			total += d.ammo;
			int k = names.indexOf(d.ammospec.name);
			if (k < 0) {
				names.add(d.ammospec.name);
				cnts.add(d.ammo);
			} else cnts.set(k, cnts.get(k) + d.ammo);
		}
		// When the distribution holds nothing for this weapon, the result comes from the remark.
		if (names.isEmpty()) return getSpecAmmo(mw);
		StringBuilder sb = new StringBuilder(Integer.toString(total));
		for (int k = 0; k < names.size(); k++) sb.append(",").append(names.get(k)).append(":").append(cnts.get(k));
		return sb.toString();
	}

	/** The Artemis IV/V or Apollo version of a launcher, or the launcher itself when there is none. */
	public static Mechtech_wpn GetArtemisVariant(String fcs, Mechtech_wpn wpn) {
		if (fcs == null || fcs.equals("None")) return wpn;
		// Looks up "<launcher name> w/ <fcs>", for example "LRM 10 w/ Artemis IV", for the
		// launcher's _usedby value. The launcher itself is returned when no such entry exists.
		Mechtech_wpn v = DatabaseHandler.getWeaponByName(wpn.get_wpn_hmpname().trim() + " w/ " + fcs, wpn._usedby);
		return v != null ? v : wpn;
	}

	public Mechtech_wpn getNoneWeapon(int id) {
		return new Mechtech_wpn(id, "None", 0, "A", "0", "", 0, "0", "0", 0.0);
	}

	/** Loads the weapon and ammo catalogs into the lookup maps. */
	public void LoadWpnHash() {
		mechtech_wpn_hash = DatabaseHandler.getAllWeapons_Map();
		mechtech_ammo_hash = new HashMap<>();
		List<Mechtech_ammo> ammos = DatabaseHandler.getAllAmmos();
		// Ammo is keyed by its _id; with no ammo list the map stays empty rather than null.
		if (ammos != null) for (Mechtech_ammo a : ammos) mechtech_ammo_hash.put(a._id, a);
	}

	/** Battle value of one weapon of the catalog (bv2 or bv1); rear mounted weapons count in full. */
	public double ResolveBaseWeaponBV(DatabaseHandler db, int weaponid, String bvtype, String location) {
		// Loads the catalog on first use; an id missing from the catalog is worth 0.
		if (mechtech_wpn_hash == null) LoadWpnHash();
		Mechtech_wpn w = mechtech_wpn_hash == null ? null : mechtech_wpn_hash.get(weaponid);
		if (w == null) return 0;
		return bvtype.equals("bv1") ? w.get_bv1() : w.get_bv();
	}

	/** Battle value of one mounted weapon of the unit (one piece, before the count). */
	public double ResolveWeaponBV(DatabaseHandler db, MechDetail md, MechWeapon mw, String bvtype) {
		return ResolveBaseWeaponBV(db, mw._mechtech_wpn_id, bvtype, mw.get_weaponloc());
	}

	/**
	 * Battle value of one mounted weapon: its own value, or the catalog's when it carries none (the
	 * editors add weapons by catalog id without a BV of their own).
	 */
	protected double MountedWeaponBV(DatabaseHandler db, MechDetail md, MechWeapon w, String bvtype) {
		// A stored value of exactly 0 counts as no value of its own.
		double own = bvtype.equals("bv1") ? w.bv1 : w.bv2;
		return own != 0 ? own : ResolveWeaponBV(db, md, w, bvtype);
	}

	/** Shots per ton and BV per ton of a mounted weapon's ammo, from the catalog where the weapon carries none. */
	protected double[] MountedAmmoSpec(MechWeapon w, String bvtype) {
		double bv = bvtype.equals("bv1") ? w.ammo_bv1 : w.ammo_bv2;
		double base = w._baseammo;
		// Returns {shots per ton, BV per ton}. Each value that is missing is taken from the
		// catalog on its own, so a weapon with its own shot count but BV 0 keeps its count and
		// takes only the BV.
		if (bv == 0 || base <= 0) {
			if (mechtech_wpn_hash == null) LoadWpnHash();
			Mechtech_wpn c = mechtech_wpn_hash == null ? null : mechtech_wpn_hash.get(w.get_mechtech_wpn_id());
			if (c != null) {
				if (bv == 0) bv = bvtype.equals("bv1") ? c._ammo_bv1 : c._ammo_bv;
				if (base <= 0) base = c._ammo;
			}
		}
		return new double[]{base, bv};
	}

	public boolean IsNonWeapon(int partid) {
		return NONWEAPON_PARTS.contains(partid);
	}

	/** Cargo tons a bay of this equipment carries per half ton of bay, the step the editors' size lists count in (default 0.5). */
	public double getCargoCapacity(int wpnid, double defaultvalue) {
		switch (wpnid) {
			case 343: return 0.5;     // standard, 1 t a ton
			case 158: return 0.455;   // liquid, 0.91 t a ton
			case 160: return 0.415;   // livestock, 0.83 t a ton
			case 159: return 0.435;   // insulated, 0.87 t a ton
			case 161: return 0.435;   // refrigerated, 0.87 t a ton
			default: return defaultvalue;
		}
	}

	/** Infantry bays: troopers of the nominal bay and the bay tons per trooper. */
	public TransportSpec getTransportbayCapacity(int wpnid) {
		switch (wpnid) {
			case 209: return new TransportSpec(wpnid, 28, 5.0 / 28);   // foot platoon, 5 t
			case 211: return new TransportSpec(wpnid, 21, 6.0 / 21);   // jump platoon, 6 t
			case 210: return new TransportSpec(wpnid, 28, 7.0 / 28);   // motorized platoon, 7 t
			case 212: return new TransportSpec(wpnid, 7, 8.0 / 7);     // mechanized squad, 8 t
			case 347: return new TransportSpec(wpnid, 4, 2.0);         // battle armor, 2 t a trooper
			case 345: return new TransportSpec(wpnid, 28, 0.1785);     // bunks / infantry bay
			case 344: return new TransportSpec(wpnid, 10, 0.1);        // infantry compartment
			// Unknown ids get one trooper per bay ton.
			default: return new TransportSpec(wpnid, 1, 1.0);
		}
	}

	// ---------------------------------------------------------------- components

	public boolean IsValidConfig(MechComponent obj, String config) {
		// A null configuration accepts every component; the fire-control lists rely on this.
		if (config == null) return true;
		if (config.contains("Omni") && !obj.omni) return false;
		// QuadVee is tested before Quad because "QuadVee" contains "Quad". Omni is checked first
		// and only rejects; for "Quad OmniMech" the component must be omni, then allow quads, then
		// be a BattleMech part.
		if (config.contains("QuadVee")) return obj.quadvee;
		if (config.contains("Quad") && obj.quad == 0) return false;
		if (config.contains("Industr")) return obj.industrymech;
		if (config.contains("Land")) return obj.lam;
		return obj.battlemech;
	}

	/** tripod/superheavy: 1 the unit is one, 0 it is not, 2 either. */
	protected boolean Matches(MechComponent c, int techbase, int levels, String config, int tripod, int superheavy) {
		if (c.ruleslevel > levels) return false;
		// techbase 2 on either side passes any tech base; otherwise the numbers must be equal.
		if (techbase != 2 && c.techbase != 2 && c.techbase != techbase) return false;
		if (!IsValidConfig(c, config)) return false;
		if (tripod == 1 && c.tripod == 0) return false;
		if (superheavy == 1 && c.superheavy == 0) return false;
		// A component with flag 1 is only for that kind of unit, so a tripod-only part is refused
		// on a non-tripod unit unless the unit is superheavy, and a superheavy-only part is
		// refused on a standard unit. Flag 0 refuses the part on a tripod or superheavy unit.
		if (tripod == 0 && c.tripod == 1 && superheavy != 1) return false;
		if (superheavy == 0 && c.superheavy == 1) return false;
		return true;
	}

	protected List<String> Names(List<MechComponent> list, int techbase, int levels, String config, int tripod, int superheavy) {
		List<String> r = new ArrayList<>();
		// Duplicate names are dropped and list order is kept, so row 0 stays first where it
		// qualifies.
		for (MechComponent c : list) if (Matches(c, techbase, levels, config, tripod, superheavy) && !r.contains(c.name)) r.add(c.name);
		return r;
	}

	public List<String> getEnginetypes(int techbase, int levels, String config, int tripod, int superheavy) {
		return Names(enginetypes, techbase, levels, config, tripod, superheavy);
	}

	public List<String> getInternaltypes(int techbase, int levels, String config, int tripod, int superheavy) {
		return Names(internaltypes, techbase, levels, config, tripod, superheavy);
	}

	public List<String> getArmortypes(int techbase, int levels, String config, int tripod, int superheavy) {
		return Names(armortypes, techbase, levels, config, tripod, superheavy);
	}

	public List<String> getHeatsinktypes(int techbase, int levels, String config, int tripod, int superheavy) {
		return Names(heatsinktypes, techbase, levels, config, tripod, superheavy);
	}

	public List<String> getJumpjettypes(int techbase, int levels, String config, int tripod, int superheavy) {
		return Names(jumpjettypes, techbase, levels, config, tripod, superheavy);
	}

	public List<String> getCockpits(int techbase, int levels, String config, int tripod, int superheavy) {
		return Names(cockpits, techbase, levels, config, tripod, superheavy);
	}

	public List<String> getGyrotypes(int techbase, int levels, String config, int tripod, int superheavy) {
		return Names(gyrotypes, techbase, levels, config, tripod, superheavy);
	}

	public List<String> getMyomertypes(int techbase, int levels, String config, int tripod, int superheavy) {
		return Names(myomertypes, techbase, levels, config, tripod, superheavy);
	}

	public List<String> getArmactuators(int techbase, int levels, String config, int tripod, int superheavy) {
		return Names(armactuators, techbase, levels, config, tripod, superheavy);
	}

	public List<String> getPhysicalWeapons(int techbase, int levels, String config, int tripod, int superheavy) {
		return Names(physical_weapons, techbase, levels, config, tripod, superheavy);
	}

	public List<String> getLrmfcstypes(int techbase, int levels, String config) {
		// config is passed as null, so fire control is never filtered by configuration, only by
		// tech base and rules level.
		return Names(lrmfcstype, techbase, levels, null, 2, 2);
	}

	public List<String> getMrmfcstypes(int techbase, int levels, String config) {
		return Names(mrmfcstype, techbase, levels, null, 2, 2);
	}

	public List<String> getQuadvee_motive_systems(int techbase, int levels, String config) {
		return Names(quadvee_motive_systems, techbase, levels, config, 2, 2);
	}

	public List<Integer> getPhysicalWeaponIDs() {
		return phweapons;
	}

	protected static String NameToCode(List<MechComponent> list, String name) {
		if (name == null) return "";
		String n = name.trim();
		// The name is tried first, then the code; the result is "" when neither matches.
		for (MechComponent c : list) if (c.name.equals(n)) return c.code;
		for (MechComponent c : list) if (c.code.equals(n)) return c.code;
		return "";
	}

	protected static String CodeToName(List<MechComponent> list, String code) {
		if (code == null) return "";
		String n = code.trim();
		// An exact code match comes first, so "XL Fusion (C)" keeps its Clan row; then normalized
		// names are tried, so "XL Fusion (IS)" finds "XL Fusion". Unmatched text comes back
		// trimmed.
		for (MechComponent c : list) if (c.code.equals(n)) return c.name;
		String nn = NormalizeName(n);
		for (MechComponent c : list) if (c.code.equals(nn) || c.name.equals(nn)) return c.name;
		return n;
	}

	protected static int IndexOf(List<MechComponent> list, String s) {
		if (s == null) return 0;
		String n = s.trim();
		for (int i = 0; i < list.size(); i++) if (list.get(i).code.equals(n) || list.get(i).name.equals(n)) return i;
		String nn = NormalizeName(n);
		for (int i = 0; i < list.size(); i++) if (list.get(i).code.equals(nn) || list.get(i).name.equals(nn)) return i;
		// Unknown or null names give 0, the first row, so they are treated as that row ("Fusion",
		// "Standard" armor, "Standard Cockpit" and so on).
		return 0;
	}

	public String EnginetypeToCode(String name) {
		return NameToCode(enginetypes, name);
	}

	public String EnginetypeToName(String code) {
		return CodeToName(enginetypes, code);
	}

	public String InternaltypeToCode(String name) {
		return NameToCode(internaltypes, name);
	}

	public String InternaltypeToName(String code) {
		return CodeToName(internaltypes, code);
	}

	public String ArmortypeToCode(String name) {
		return NameToCode(armortypes, name);
	}

	public String ArmortypeToName(String code) {
		return CodeToName(armortypes, code);
	}

	public String HeatsinktypeToCode(String name) {
		return NameToCode(heatsinktypes, name);
	}

	public String HeatsinktypeToName(String code) {
		return CodeToName(heatsinktypes, code);
	}

	public String JumpjettypeToCode(String name) {
		return NameToCode(jumpjettypes, name);
	}

	public String CockpitToCode(String name) {
		return NameToCode(cockpits, name);
	}

	public String CockpitToName(String code) {
		return CodeToName(cockpits, code);
	}

	public String GyrotypeToCode(String name) {
		return NameToCode(gyrotypes, name);
	}

	public String GyrotypeToName(String code) {
		return CodeToName(gyrotypes, code);
	}

	public String MyomertypeToCode(String name) {
		return NameToCode(myomertypes, name);
	}

	public String MyomertypeToName(String code) {
		return CodeToName(myomertypes, code);
	}

	public String ActuatorToCode(String name) {
		return NameToCode(armactuators, name);
	}

	public String PhysicalWeaponToCode(String name) {
		return NameToCode(physical_weapons, name);
	}

	public String PhysicalWeaponToName(String code) {
		return CodeToName(physical_weapons, code);
	}

	public int PhysicalWeaponToWpnID(String name) {
		for (MechComponent c : physical_weapons) if (c.name.equals(name) || c.code.equals(name)) return c.referenceid;
		return -1;
	}

	public int getActuators(String code) {
		return IndexOf(armactuators, code);
	}

	public int getArmortype(String code) {
		return IndexOf(armortypes, code);
	}

	public int getCockpit(String cockpit) {
		return IndexOf(cockpits, cockpit);
	}

	public int getGyro(String gyro) {
		return IndexOf(gyrotypes, gyro);
	}

	public int getQuadVeeMotiveSystem(String name) {
		return IndexOf(quadvee_motive_systems, name);
	}

	public MechComponent getEngineTypeComponent(String enginetype) {
		// An unknown type gives the first row, Fusion.
		return enginetypes.get(IndexOf(enginetypes, enginetype));
	}

	public EngineSpec getEngineSpec(int rating) {
		// Returns a fresh copy so callers can change it without altering the table. Ratings
		// outside 10 to 500 or not a multiple of 5, such as 253, give null.
		for (EngineSpec e : enginespecs) if (e.rating == rating) return new EngineSpec(e.rating, e.ice, e.cell, e.fission, e.compact, e.standard, e.light, e.xl);
		return null;
	}

	/** Internal structure points of a BattleMech of this tonnage (rounded down to the table step). */
	public Internalmax getInternalPoints(int mass) {
		Internalmax found = internalmax.get(0);
		// 57 t gives the 55-ton row, and anything under 10 keeps the first, 10-ton row.
		for (Internalmax i : internalmax) if (i.tonnage <= mass) found = i;
		return found;
	}

	public List<String> getMechConfigs() {
		List<String> r = new ArrayList<>();
		for (MechConfig c : mechconfigs) r.add(c.name);
		return r;
	}

	public MechConfig getMechConfig(String name) {
		for (MechConfig c : mechconfigs) if (c.name.equals(name)) return c;
		return null;
	}

	/** Standard and superheavy maximum tonnage of the configuration. */
	public Integer[] getMaxTonnageToConfig(String config) {
		MechConfig c = getMechConfig(config);
		if (c == null) {
			// A configuration not in the table is tried again with Omni replaced by Battle.
			String n = config == null ? "" : config.replace("Omni", "Battle");
			c = getMechConfig(n);
		}
		// An unknown or null configuration gets 100 standard and 200 superheavy tons.
		if (c == null) return new Integer[]{100, 200};
		return new Integer[]{c.stdmaxmass, c.sheavymaxmass};
	}

	/** Whether the superheavy/tripod option (or another licence) still has to be bought. */
	public static boolean SHVLicenseNeeded(String license, MFCommon mfc) {
		if (mfc == null) return true;
		// True while the preference named by license is not set; without an MFCommon the licence
		// counts as needed.
		return !mfc.get_Preference(license);
	}

	// ---------------------------------------------------------------- text rows

	public static String GetEqRow(String label, double mass, int width, int labelwidth) {
		// The label takes labelwidth columns and the mass is right-aligned in the rest.
		return padRight(label, labelwidth) + padLeft(dc.format(mass), width - labelwidth);
	}

	public static String GetEqRow(String label, int crits, double mass, int width, int labelwidth, int critwidth) {
		// With 56, 44, 52 this gives a 44-column label, crits in 8 columns and the mass in max(4,
		// 7) = 7 columns.
		return padRight(label, labelwidth) + padLeft(Integer.toString(crits), critwidth - labelwidth) + padLeft(dc.format(mass), Math.max(width - critwidth, 7));
	}

	public static String GetArmorRow(String label, String armor) {
		return padRight(label, 26) + padLeft(armor, 10);
	}

	public static String GetArmorRow(String label, String internal, String armor) {
		// 26-column label, structure right-aligned in 9 and armor in 10 columns, to line up under
		// the readout's two headings.
		return padRight(label, 26) + padLeft(internal, 9) + padLeft(armor, 10);
	}

	public static String GetWeaponRow(String cnt, String name, String loc, String heat, String ammo, String crits, double mass) {
		// Columns of 25, 4, 6, 6, 8 and 9 characters, matching the "Weapons and Equipment" heading
		// in GenerateTextOutput.
		return padRight(cnt + " " + name, 25) + padLeft(loc, 4) + padLeft(heat, 6) + padLeft(ammo, 6) + padLeft(crits, 8) + padLeft(dc.format(mass), 9);
	}

	public static String GetAeroWeaponRow(String cnt, String name, String loc, String heat, String srv, String mrv, String lrv, String erv,
			double mass, int ammo, String ammoloc) {
		// A positive ammo count is appended to the name in brackets; the ammoloc argument is not
		// printed in this row.
		return padRight(cnt + " " + name + (ammo > 0 ? " (" + ammo + ")" : ""), 30) + padLeft(loc, 5) + padLeft(heat, 6) + padLeft(srv, 6)
				+ padLeft(mrv, 6) + padLeft(lrv, 6) + padLeft(erv, 6) + padLeft(dc.format(mass), 9);
	}

	// ---------------------------------------------------------------- battle value

	/** Fills the BV2 and BV1 modifier tables (TechManual) and the defensive equipment ids. */
	public void SetBVConstants(DatabaseHandler db) {
		armor_type_modifier = new HashMap<>();
		String[][] a = {{"Standard", "1.0"}, {"Ferro-Fibrous", "1.0"}, {"Light Ferro-Fibrous", "1.0"}, {"Heavy Ferro-Fibrous", "1.0"},
				{"Stealth", "1.0"}, {"Hardened", "2.0"}, {"Reactive", "1.5"}, {"Reflective", "1.5"}, {"Ferro-Lamellor", "1.2"},
				{"Ballistic-Reinforced", "1.5"}, {"Impact-Resistant", "1.5"}, {"Anti-Penetrative Ablation", "1.5"},
				{"Heat-Dissipating", "1.1"}, {"Industrial", "1.0"}, {"Heavy Industrial", "1.0"}, {"Commercial", "0.5"},
				{"Primitive", "1.0"}, {"BAR 2", "0.2"}, {"BAR 3", "0.3"}, {"BAR 4", "0.4"}, {"BAR 5", "0.5"}, {"BAR 6", "0.6"},
				{"BAR 7", "0.7"}, {"BAR 8", "0.8"}, {"BAR 9", "0.9"}, {"BAR 10", "1.0"}, {"Patchwork", "1.0"}};
		for (String[] r : a) armor_type_modifier.put(r[0], Double.parseDouble(r[1]));
		// Support vehicle armor as its editor names it: a BAR below 10 counts BAR / 10.
		for (int bar = 2; bar <= 10; bar++) armor_type_modifier.put("Commercial (bar " + bar + ")", bar / 10.0);
		// BV1 keeps the BV2 values except for the four types reset to 1.0 below.
		armor_type_modifier1 = new HashMap<>(armor_type_modifier);
		armor_type_modifier1.put("Hardened", 1.0);
		armor_type_modifier1.put("Reactive", 1.0);
		armor_type_modifier1.put("Reflective", 1.0);
		armor_type_modifier1.put("Ferro-Lamellor", 1.0);
		internal_type_modifier = new HashMap<>();
		internal_type_modifier.put("Standard", 1.0);
		internal_type_modifier.put("Endo Steel", 1.0);
		internal_type_modifier.put("Endo Composite", 1.0);
		internal_type_modifier.put("Composite", 0.5);
		internal_type_modifier.put("Reinforced", 2.0);
		internal_type_modifier.put("Industrial", 0.5);
		speed_factor = new HashMap<>();
		// Factor is (1 + (MP - 5) / 10) ^ 1.2, rounded to two decimals: MP 5 gives 1.0, MP 8 gives
		// 1.37 and MP 0 gives 0.44.
		for (int mp = 0; mp <= 40; mp++) speed_factor.put(mp, Math.round(Math.pow(1 + (mp - 5) / 10.0, 1.2) * 100) / 100.0);
		defensive_factor = new HashMap<>();
		// Stealth and mount modifiers can take an infantry target modifier from -2 to +12.
		for (int tmm = -4; tmm <= 14; tmm++) defensive_factor.put(tmm, 1 + tmm / 10.0);
		infantry_factor = new HashMap<>();
		infantry_factor.put("foot", 1.0);
		infantry_factor.put("jump", 1.1);
		infantry_factor.put("motorized", 1.05);
		infantry_factor.put("mechanized", 1.1);
		infantry_factor.put("tracked", 1.1);
		infantry_factor.put("wheeled", 1.1);
		infantry_factor.put("hover", 1.1);
		infantry_factor.put("vtol", 1.15);
		infantry_factor.put("beast", 1.0);
		spec_inf_factor = new HashMap<>();
		defensive_equipments = new ArrayList<>();
		defensive_equipments.addAll(Arrays.asList(AMS_WEAPONS));
		defensive_equipments.addAll(Arrays.asList(ECM));
		List<Integer> nonheat = new ArrayList<>();
		// A catalog load failure leaves the hash null, so the lists below hold only the static AMS
		// and ECM ids and nothing counts as heat-free.
		if (mechtech_wpn_hash == null) {
			try {
				LoadWpnHash();
			} catch (Exception e) {
				mechtech_wpn_hash = null;
			}
		}
		if (mechtech_wpn_hash != null) {
			for (Mechtech_wpn w : mechtech_wpn_hash.values()) {
				if (w._defensive > 0 && !defensive_equipments.contains(w._id)) defensive_equipments.add(w._id);
				String h = w.get_heat() == null ? "" : w.get_heat().trim();
				// Heat text "0", "-" or empty marks the id as non-heat-generating.
				if (h.equals("0") || h.equals("-") || h.length() == 0) nonheat.add(w._id);
			}
		}
		// BV1 gets its own list copy, while the heat-free array below is one shared object for
		// both BV types.
		defensive_equipments_bv1 = new ArrayList<>(defensive_equipments);
		nonheatgenerating = nonheat.toArray(new Integer[0]);
		nonheatgenerating_bv1 = nonheatgenerating;
	}

	/**
	 * Cockpit and drone battle value multipliers applied on the total. srcs: the unit carries a
	 * robotic control system (SRCS, Caspar), which counts as a drone like the drone OS.
	 */
	public CModResult getCockpitModifiers(String cockpit, double bv, boolean droneos, boolean srcs) {
		String txt = "";
		double r = bv;
		String c = cockpit == null ? "" : cockpit;
		// Only one cockpit multiplier applies, taken in this order. "Industrimech Cockpit w/
		// Adv.Fire Control(FC)" contains "FC" and escapes the 0.9.
		if (c.contains("Small") || c.contains("Torso-Mounted")) {
			r *= 0.95;
			txt += "<br/>" + c + ": x0.95";
		} else if (c.contains("Industr") && !c.contains("FC")) {
			r *= 0.9;
			txt += "<br/>IndustrialMech without advanced fire control: x0.9";
		} else if (c.contains("Interface")) {
			r *= 1.3;
			txt += "<br/>Interface cockpit: x1.3";
		}
		// Applied on top of any cockpit factor: 1000 BV with a small cockpit and a drone system
		// gives 1000 × 0.95 × 0.95 = 902.5.
		if (droneos || srcs) {
			r *= 0.95;
			txt += "<br/>" + (droneos ? "Drone Operating System" : "Robotic control system") + ": x0.95";
		}
		return new CModResult(txt, r);
	}

	/**
	 * Armor modifiers of a patchwork unit from its notes ("Front: Reactive; Left: Standard"): each
	 * location (lower case, no blanks) maps to the modifier of its armor; unknown armor keeps
	 * defaultmodifier.
	 */
	public HashMap<String, Double> GetPatchworkArmors(String notes, double defaultmodifier, String debugtxt, String bvtype) {
		HashMap<String, Double> r = new HashMap<>();
		if (notes == null) return r;
		// Fills the tables on first use without a database handle.
		if (armor_type_modifier == null) SetBVConstants(null);
		HashMap<String, Double> table = bvtype.equals("bv1") ? armor_type_modifier1 : armor_type_modifier;
		// Entries split on ';', newline or ','. "Front: Reactive; Left Side: Standard" gives front
		// 1.5 and leftside 1.0. Entries without a colon, or starting with one, are skipped.
		for (String part : notes.split("[;\\n,]")) {
			int i = part.indexOf(':');
			if (i < 1) continue;
			String loc = part.substring(0, i).trim().toLowerCase().replace(" ", "");
			String arm = NormalizeName(part.substring(i + 1));
			Double mod = table.get(arm);
			r.put(loc, mod != null ? mod : defaultmodifier);
		}
		return r;
	}

	protected static int ArmorPoints(MechDetail md) {
		// Front armor of every location plus the three torso rear values.
		return md.get_ahead() + md.get_act() + md.get_alt() + md.get_art() + md.get_ala() + md.get_ara() + md.get_alleg() + md.get_arl()
				+ md.get_actb() + md.get_altb() + md.get_artb() + md.get_acl();
	}

	/** Engine type modifier of the internal structure BV. */
	protected static double EngineBVModifier(String enginetype, boolean clan) {
		String e = enginetype == null ? "" : enginetype;
		// XXL is tested before XL because "XXL" contains "XL". A Clan unit or a "(C)" engine gets
		// 0.5 for XXL and 0.75 for XL, other units 0.25 and 0.5; Light gives 0.75 and anything
		// else 1.0.
		if (e.contains("XXL")) return (clan || e.contains("(C)")) ? 0.5 : 0.25;
		if (e.contains("XL")) return (clan || e.contains("(C)")) ? 0.75 : 0.5;
		if (e.contains("Light")) return 0.75;
		return 1.0;
	}

	protected static boolean IsClan(MechDetail md) {
		return md.getTechbase() == 1;
	}

	/** BattleMech Battle Value 2 (TechManual): defensive and offensive rating. */
	public BVResult calcBV2(DatabaseHandler db, MechDetail md) {
		// Fills the modifier tables on the first BV call.
		if (armor_type_modifier == null) SetBVConstants(db);
		StringBuilder t = new StringBuilder("<br/><h3>BATTLE VALUE 2 CALCULATION FOR " + md.get_name() + " " + md.get_varnt() + "</h3><hr/>");
		// Defensive
		String armortype = NormalizeName(md.get_armor_type());
		Double am = armor_type_modifier.get(armortype);
		if (am == null) am = 1.0;
		int armor = ArmorPoints(md);
		double armorbv = armor * 2.5 * am;
		t.append("<br/>Armor: ").append(armor).append(" x 2.5 x ").append(am).append(" = ").append(dc.format(armorbv));
		Double im = internal_type_modifier.get(NormalizeName(md.get_internaltype()));
		if (im == null) im = 1.0;
		double em = EngineBVModifier(md.get_enginetype(), IsClan(md));
		double internalbv = md.get_internalpoints() * 1.5 * im * em;
		t.append("<br/>Internal structure: ").append(md.get_internalpoints()).append(" x 1.5 x ").append(im).append(" x ").append(em).append(" = ").append(dc.format(internalbv));
		// Tonnage × 0.5, or × 1.0 for a heavy-duty gyro: 0.5 × 50 = 25 for a 50-ton standard gyro.
		double gyrobv = md.get_mass() * (md.get_gyrotype() != null && md.get_gyrotype().contains("Heavy") ? 1.0 : 0.5);
		t.append("<br/>Gyro: ").append(dc.format(gyrobv));
		double defequip = 0, explosive = 0;
		double weaponbv = 0, ammobv = 0;
		List<Double> weaponbvs = new ArrayList<>();
		List<Integer> weaponheats = new ArrayList<>();
		List<Boolean> weaponrear = new ArrayList<>();
		double frontbv = 0, rearbv = 0;
		HashMap<Integer, Double> ammobyweapon = new HashMap<>(), bvbyweapon = new HashMap<>();
		List<MechWeapon> weapons = md.get_Mech_weapons() == null ? new ArrayList<MechWeapon>() : md.get_Mech_weapons();
		boolean clan = IsClan(md);
		for (MechWeapon w : weapons) {
			int cnt = Math.max(w.get_weaponcnt(), 1);
			// Defensive equipment adds its full BV × count to the defensive side and skips the
			// ammo and weapon handling below.
			if (defensive_equipments.contains(w.get_mechtech_wpn_id())) {
				defequip += MountedWeaponBV(db, md, w, "bv2") * cnt;
				continue;
			}
			double[] ammo = w.get_weaponammo() > 0 ? MountedAmmoSpec(w, "bv2") : new double[]{0, 0};
			if (w.get_weaponammo() > 0 && ammo[0] > 0) {
				Double sofar = ammobyweapon.get(w.get_mechtech_wpn_id());
				// Ammo BV is summed by weapon id so it can later be capped by the BV of the
				// weapons that fire it.
				ammobyweapon.put(w.get_mechtech_wpn_id(), (sofar == null ? 0 : sofar) + getAmmoBV(ammo[1], w.get_weaponammo(), ammo[0]));
				String loc = w.get_weaponammo_loc() == null ? w.get_weaponloc() : w.get_weaponammo_loc();
				// The ammo location falls back to the weapon's. Clan units, and ammo in a torso
				// that has CASE, are exempt from the penalty.
				boolean protectedloc = clan || (loc != null && ((loc.contains("LT") && md.isCase_lt()) || (loc.contains("RT") && md.isCase_rt()) || (loc.contains("CT") && md.isCase_ct())));
				// 15 BV per started ton: 15 shots at 10 per ton are 2 tons, a 30-point penalty.
				// Gauss names are excluded here because ExplosiveEQ with 0 ammo is true only for
				// them.
				if (!protectedloc && !ExplosiveEQ(w.get_weaponname(), 0)) explosive += 15 * Math.max(1, (int) Math.ceil(w.get_weaponammo() / ammo[0]));
			}
			// Non-weapon parts stop here, after their ammo has been counted.
			if (IsNonWeapon(w.get_mechtech_wpn_id())) continue;
			double wbv = MountedWeaponBV(db, md, w, "bv2");
			// A targeting computer raises the weapons that can use it by a quarter.
			if (md.getTarcomp() && w._tc != null && w._tc.contains("Y") && !w.get_weaponname().contains("Machine")) wbv *= 1.25;
			boolean rear = w.get_weaponloc() != null && w.get_weaponloc().contains("(R)");
			Double typebv = bvbyweapon.get(w.get_mechtech_wpn_id());
			bvbyweapon.put(w.get_mechtech_wpn_id(), (typebv == null ? 0 : typebv) + wbv * cnt);
			for (int i = 0; i < cnt; i++) {
				weaponbvs.add(wbv);
				// the entry's heat is that of all its pieces
				weaponheats.add(Math.max(w.get_weaponheat(), 0) / cnt);
				weaponrear.add(rear);
				if (rear) rearbv += wbv; else frontbv += wbv;
			}
		}
		// The weaker arc (rear, or front when the rear weapons are worth more) counts half.
		for (int i = 0; i < weaponbvs.size(); i++) {
			// When rear BV ≤ front BV the rear pieces are halved (ties included), otherwise the
			// front ones: front 100 against rear 150 halves every front piece.
			if (weaponrear.get(i) == (rearbv <= frontbv)) weaponbvs.set(i, weaponbvs.get(i) * 0.5);
		}
		double defensive = armorbv + internalbv + gyrobv + defequip - explosive;
		t.append("<br/>Defensive equipment: ").append(dc.format(defequip));
		t.append("<br/>Explosive ammo: -").append(dc.format(explosive));
		int run = getHighestMoveofOptions(md.get_running(), false);
		int jump = getHighestMoveofOptions(md.get_jumping(), false);
		// The better of running and jumping, with jumping scoring one higher: run 8 gives 3, jump
		// 5 gives 2 + 1 = 3, so TMM 3 and factor 1.3.
		int tmm = Math.max(GetDefenseforMovement(run), jump > 0 ? GetDefenseforMovement(jump) + 1 : 0);
		double df = defensive_factor.get(Math.min(tmm, 10));
		// The defensive total is floored at 1 before the factor.
		defensive = Math.max(defensive, 1) * df;
		t.append("<br/>Defensive factor (TMM ").append(tmm).append("): x").append(df).append(" = <b>").append(dc.format(defensive)).append("</b>");
		// Offensive
		boolean doubles = md.get_heatsink_type() != null && (md.get_heatsink_type().contains("Double") || md.get_heatsink_type().contains("Laser"));
		int dissipation = md.get_heatsink_capacity() * (doubles ? 2 : 1);
		if (md.get_heatsink_type() != null && md.get_heatsink_type().contains("[")) {
			int b = getHighestValueInBrackets(md.get_heatsink_type());
			// A bracketed number in the heat sink type overrides the computed dissipation, so
			// "Double [24]" gives 24.
			if (b > 0) dissipation = b;
		}
		// Running costs 2 heat and jumping at least 3, or the jump MP: no jets gives 2, jump 2
		// gives 3, jump 5 gives 5.
		int moveheat = Math.max(2, jump > 0 ? Math.max(3, jump) : 0);
		// 10 double heat sinks without jets give 6 + 20 - 2 = 24.
		int efficiency = 6 + dissipation - moveheat;
		t.append("<br/>Heat efficiency: 6 + ").append(dissipation).append(" - ").append(moveheat).append(" = ").append(efficiency);
		// Weapons from the highest BV down; once the heat passes the efficiency the rest count half.
		Integer[] order = new Integer[weaponbvs.size()];
		for (int i = 0; i < order.length; i++) order[i] = i;
		final List<Double> bvs = weaponbvs;
		final List<Integer> heats = weaponheats;
		// Highest BV first; equal BV puts the cooler weapon first so it falls under the heat
		// limit.
		Arrays.sort(order, (x, y) -> {
			int c = Double.compare(bvs.get(y), bvs.get(x));
			return c != 0 ? c : Integer.compare(heats.get(x), heats.get(y));
		});
		int heat = 0;
		boolean over = false;
		for (Integer i : order) {
			double b = bvs.get(i);
			if (over) b *= 0.5;
			heat += heats.get(i);
			// The weapon that crosses the limit still counts in full; only the ones after it are
			// halved. With efficiency 10, BV 100 at 8 heat, 80 at 4 and 50 at 3 give 100 + 80 + 25
			// = 205.
			if (heat > efficiency) over = true;
			weaponbv += b;
		}
		t.append("<br/>Weapons: ").append(dc.format(weaponbv));
		// Ammunition counts at most as much as the weapons that fire it.
		for (Map.Entry<Integer, Double> a : ammobyweapon.entrySet()) {
			Double typebv = bvbyweapon.get(a.getKey());
			// Ammo for a weapon id with no counted weapon BV adds nothing.
			ammobv += Math.min(a.getValue(), typebv == null ? 0 : typebv);
		}
		t.append("<br/>Ammo: ").append(dc.format(ammobv));
		// Triple-strength myomer raises the weight term by half: 50 t gives 75.
		double tonnage = md.get_mass() * (md.getMyomertype() != null && md.getMyomertype().contains("Triple") ? 1.5 : 1.0);
		t.append("<br/>Weight: ").append(dc.format(tonnage));
		double offensive = weaponbv + ammobv + tonnage;
		// Jump MP counts half, rounded halves up: run 8 and jump 5 give 8 + 3 = 11, which gives a
		// factor of 1.76.
		int mp = run + (int) Math.round(jump / 2.0);
		Double sf = speed_factor.get(Math.min(mp, 40));
		if (sf == null) sf = 1.0;
		offensive *= sf;
		t.append("<br/>Speed factor (").append(mp).append("): x").append(sf).append(" = <b>").append(dc.format(offensive)).append("</b>");
		// Cockpit and drone factors apply to the sum of both ratings before rounding to a whole
		// BV.
		CModResult cm = getCockpitModifiers(md.get_cockpits(), defensive + offensive, false, false);
		t.append(cm.txt);
		int bv = (int) Math.round(cm.bv);
		t.append("<br/><br/><b><u>Total BV2 : ").append(bv).append("</u></b>");
		return new BVResult(t.toString(), bv, 0);
	}

	/** BattleMech Battle Value 1: armor, structure and speed with the heat-limited weapons. */
	public BVResult calcBV1(DatabaseHandler db, MechDetail md) {
		if (armor_type_modifier1 == null) SetBVConstants(db);
		StringBuilder t = new StringBuilder("<br/><h3>BATTLE VALUE 1 CALCULATION FOR " + md.get_name() + " " + md.get_varnt() + "</h3><hr/>");
		int armor = ArmorPoints(md);
		Double am = armor_type_modifier1.get(NormalizeName(md.get_armor_type()));
		if (am == null) am = 1.0;
		// Armor × 2 × modifier plus structure × 1.5 × engine modifier plus tonnage. 100 standard
		// armor, 83 structure points, a standard fusion engine and 50 t give 200 + 124.5 + 50 =
		// 374.5.
		double defensive = armor * 2 * am + md.get_internalpoints() * 1.5 * EngineBVModifier(md.get_enginetype(), IsClan(md)) + md.get_mass();
		int run = getHighestMoveofOptions(md.get_running(), false);
		int jump = getHighestMoveofOptions(md.get_jumping(), false);
		int tmm = Math.max(GetDefenseforMovement(run), jump > 0 ? GetDefenseforMovement(jump) + 1 : 0);
		defensive *= defensive_factor.get(Math.min(tmm, 10));
		t.append("<br/>Defensive rating: ").append(dc.format(defensive));
		double weapons = 0, c3 = 0;
		for (MechWeapon w : md.get_Mech_weapons() == null ? new ArrayList<MechWeapon>() : md.get_Mech_weapons()) {
			int cnt = Math.max(w.get_weaponcnt(), 1);
			// BV1 counts every weapon and its ammo in full, with no heat limit or front/rear
			// split.
			weapons += MountedWeaponBV(db, md, w, "bv1") * cnt;
			if (w.get_weaponammo() > 0) {
				double[] ammo = MountedAmmoSpec(w, "bv1");
				if (ammo[0] > 0) weapons += getAmmoBV(ammo[1], w.get_weaponammo(), ammo[0]);
			}
			if (Arrays.asList(C3_COMPUTERS).contains(w.get_mechtech_wpn_id())) c3 = 1;
		}
		int mp = run + (int) Math.round(jump / 2.0);
		Double sf = speed_factor.get(Math.min(mp, 40));
		double offensive = weapons * (sf == null ? 1 : sf);
		t.append("<br/>Offensive rating: ").append(dc.format(offensive));
		int bv = (int) Math.round(defensive + offensive);
		// With a C3 computer mounted, 35% of the weapon and ammo BV before the speed factor is
		// added; otherwise bv_c3 stays 0.
		int bvc3 = c3 > 0 ? (int) Math.round(bv + weapons * 0.35) : 0;
		t.append("<br/><br/><b><u>Total BV1 : ").append(bv).append("</u></b>");
		return new BVResult(t.toString(), bv, bvc3);
	}

	// ---------------------------------------------------------------- cost

	protected static double ComponentCost(List<MechComponent> list, String name) {
		if (name == null) return 0;
		int i = IndexOf(list, name);
		// Null names cost 0. Unknown names are priced as row 0 through IndexOf, and an empty list
		// gives 0.
		return list.isEmpty() ? 0 : list.get(i).cost;
	}

	public double GetEngineCost(String name) {
		return ComponentCost(enginetypes, name);
	}

	public double GetInternalCost(String name) {
		return ComponentCost(internaltypes, name);
	}

	public double GetArmorCost(String name) {
		return ComponentCost(armortypes, name);
	}

	public double GetHeatSinkCost(String name) {
		return ComponentCost(heatsinktypes, name);
	}

	public double GetJumpJetCost(String name) {
		return ComponentCost(jumpjettypes, name);
	}

	public double GetCockpitCost(String name, double mass_factor) {
		// The table cost scaled by mass_factor.
		return ComponentCost(cockpits, name) * mass_factor;
	}

	/** BattleMech cost (TechManual): structure, engine, equipment, then the tonnage multiplier. */
	public CostResult CalculateCost(DatabaseHandler db, MechDetail md, Context ctx) {
		int t = md.get_mass();
		// Ammunition is priced in only when the setting asks for it, as for the other unit types.
		boolean countammo = false;
		try {
			// Any failure reading the setting leaves ammo unpriced.
			countammo = MFCommon.get_Preference("pref_countammocost", ctx);
		} catch (Exception e) {
		}
		StringBuilder s = new StringBuilder("<br/><h3>COST CALCULATION FOR " + md.get_name() + " " + md.get_varnt() + "</h3><hr/>");
		double total = 0;
		// A null cockpit costs 0; an unknown one is priced as the standard cockpit.
		double cockpit = ComponentCost(cockpits, md.get_cockpits());
		total += add(s, "Cockpit", cockpit);
		total += add(s, "Life support", 50000);
		total += add(s, "Sensors", 2000.0 * t);
		// A null myomer is priced as standard.
		double myomer = ComponentCost(myomertypes, md.getMyomertype() == null ? "Standard" : md.getMyomertype());
		total += add(s, "Musculature", myomer * t);
		total += add(s, "Internal structure", GetInternalCost(md.get_internaltype()) * t);
		// Legs cost 350 per leg per ton (four for quads, two for bipeds), and bipeds add their arm
		// actuators by code: a 50-ton biped with hands on both arms gives 35000 + 2 × 230 × 50 =
		// 58000.
		double actuators = (md.isQuad() ? 4 : 2) * 350.0 * t;
		if (!md.isQuad()) {
			actuators += ComponentCost(armactuators, ActuatorToCode(md.getLeftarmactuators())) * t;
			actuators += ComponentCost(armactuators, ActuatorToCode(md.getRightarmactuators())) * t;
		}
		total += add(s, "Actuators", actuators);
		// Factor × rating × tonnage / 75: a 250 Fusion in 50 t gives 5000 × 250 × 50 / 75 ≈
		// 833,333.
		total += add(s, "Engine", GetEngineCost(md.get_enginetype()) * md.get_enginerating() * t / 75.0);
		double gyro = ComponentCost(gyrotypes, md.get_gyrotype()) * md.get_gyromass();
		total += add(s, "Gyro", gyro);
		// onlyfirst ignores the bracketed options, so only the base jump MP is priced: 5 standard
		// jump MP at 50 t cost 200 × 50 × 25 = 250,000.
		int jump = getHighestMoveofOptions(md.get_jumping(), true);
		if (jump > 0) total += add(s, "Jump jets", GetJumpJetCost(md.getJumpjettype()) * t * jump * jump);
		// Only a type that resolves to row 0 (Single) has 10 free sinks: 12 singles cost 2 × 2000,
		// while 12 doubles cost 12 × 6000.
		int sinks = Math.max(0, md.get_heatsink_capacity() - (IndexOf(heatsinktypes, md.get_heatsink_type()) == 0 ? 10 : 0));
		total += add(s, "Heat sinks", GetHeatSinkCost(md.get_heatsink_type()) * sinks);
		total += add(s, "Armor", GetArmorCost(md.get_armor_type()) * md.get_armor_tonnage());
		double equipment = 0;
		for (MechWeapon w : md.get_Mech_weapons() == null ? new ArrayList<MechWeapon>() : md.get_Mech_weapons()) {
			double c = 0;
			try {
				String f = w.eq_cost == null ? "0" : w.eq_cost;
				// Each entry's cost formula is evaluated with this unit's tonnage, armor and
				// engine figures and the entry's own mass and crits, times its count. A failing
				// formula prices that entry at 0 without stopping the others.
				c = Math.max(w.get_weaponcnt(), 1) * CalcValue(f, (double) t, w._weaponmass, md.get_armor_tonnage(), md.get_enginerating(), md.get_enginemass(), w._weaponcrits);
				// The ammo cost per ton is scaled by the tons carried, shots / shots per ton.
				if (countammo && w.get_weaponammo() > 0 && w.eq_ammo_cost != null && w._baseammo > 0)
					c += CalcValue(w.eq_ammo_cost, (double) t) * w.get_weaponammo() / (double) w._baseammo;
			} catch (Exception e) {
				c = 0;
			}
			equipment += c;
		}
		total += add(s, "Weapons and equipment", equipment);
		// 50 t gives × 1.5; the OmniMech factor applies after it.
		double multiplier = 1 + t / 100.0;
		total *= multiplier;
		s.append("<br/>Tonnage multiplier: x").append(dc.format(multiplier));
		if (md.isOmni()) {
			total *= 1.25;
			s.append("<br/>OmniMech: x1.25");
		}
		// Rounded to whole C-bills.
		total = Math.round(total);
		s.append("<br/><br/><b><u>Total cost: ").append(nf.format(total)).append(" C-bill</u></b>");
		return new CostResult(s.toString(), total);
	}

	private static double add(StringBuilder s, String label, double v) {
		// Appends the labelled line and returns the value, so the running total and the printed
		// trace come from the same number.
		s.append("<br/>").append(label).append(": ").append(nf.format(v));
		return v;
	}

	/** The unit and its weapons as the JSON the export and the server take. */
	public static JSONObject GetJSONExport(MechDetail md) {
		ContentValues v = DatabaseHandler.ConvertMechDetailToContentValues(md);
		HashMap<String, List<ContentValues>> arraymap = new HashMap<>();
		List<ContentValues> weapons = new ArrayList<>();
		// The weapon list is read here without a null check, so it must not be null.
		for (MechWeapon mw : md.get_Mech_weapons()) weapons.add(DatabaseHandler.ConvertMechWeaponToContentValues(mw));
		arraymap.put("mech_weapons", weapons);
		return MFCommon.GetGeneralizedJSONExport(v, arraymap);
	}

	// ---------------------------------------------------------------- text output

	/** A technical readout of the unit as HTML. */
	public String GenerateTextOutput(MechDetail md) {
		StringBuilder r = new StringBuilder("<!DOCTYPE html><html><body>");
		r.append("<br/><b>").append(md.get_name()).append(" ").append(md.get_varnt()).append("</b>");
		r.append("<br/>Config: ").append(md.get_config());
		r.append("<br/>Tech: ").append(md.get_tech());
		r.append("<br/>Rules: ").append(md.get_rules());
		r.append("<br/>Mass: ").append(md.get_mass()).append(" tons");
		r.append("<br/>Chassis: ").append(md.get_internaltype());
		r.append("<br/>Power Plant: ").append(md.get_enginerating()).append(" ").append(md.get_enginetype());
		r.append("<br/>Walking: ").append(md.get_walking()).append("  Running: ").append(md.get_running()).append("  Jumping: ").append(md.get_jumping());
		r.append("<br/>Armor Type: ").append(md.get_armor_type());
		r.append("<span style=\"font-family:monospace;\"><pre><tt>");
		r.append("<br/><b>Equipment:                                 Crits    Mass</b>");
		r.append("<br/>").append(GetEqRow("Int. Struct.: " + padLeft(md.get_internalpoints(), 3) + " pts " + md.get_internaltype(), md.get_internalcrits(), md.get_internalmass(), 56, 44, 52));
		r.append("<br/>").append(GetEqRow("Engine:" + padLeft(md.get_enginerating(), 11) + " " + md.get_enginetype(), md.get_enginecrits(), md.get_enginemass(), 56, 44, 52));
		r.append("<br/>").append(GetEqRow("Heat Sinks:" + padLeft(md.get_heatsink_capacity(), 7) + " " + md.get_heatsink_type(), md.get_heatsink_crits(), md.get_heatsink_mass(), 56, 44, 52));
		r.append("<br/>").append(GetEqRow("Gyro: " + md.get_gyrotype(), md.get_gyrocrits(), md.get_gyromass(), 56, 44, 52));
		r.append("<br/>").append(GetEqRow("Cockpit: " + md.get_cockpits(), md.get_cockpitcrits(), md.get_cockpitmass(), 56, 44, 52));
		r.append("<br/>").append(GetEqRow("Armor Factor:" + padLeft(md.get_armor_points(), 5) + " " + md.get_armor_type(), md.get_armor_crits(), md.get_armor_tonnage(), 56, 44, 52));
		r.append("<br/><br/>                          Internal    Armor");
		r.append("<br/>                          Structure   Value");
		r.append("<br/>").append(GetArmorRow("Head:", Integer.toString(md.get_ihead()), Integer.toString(md.get_ahead())));
		r.append("<br/>").append(GetArmorRow("Center Torso:", Integer.toString(md.get_ict()), Integer.toString(md.get_act())));
		r.append("<br/>").append(GetArmorRow("Center Torso (rear):", "", Integer.toString(md.get_actb())));
		r.append("<br/>").append(GetArmorRow("R/L Torso:", md.get_irt() + "/" + md.get_ilt(), md.get_art() + "/" + md.get_alt()));
		r.append("<br/>").append(GetArmorRow("R/L Torso (rear):", "", md.get_artb() + "/" + md.get_altb()));
		// Quads print their arms and legs as front and rear legs, and the weapon locations below
		// are renamed the same way by TranslateLoc.
		r.append("<br/>").append(GetArmorRow(md.isQuad() ? "R/L Front Leg:" : "R/L Arm:", md.get_ira() + "/" + md.get_ila(), md.get_ara() + "/" + md.get_ala()));
		r.append("<br/>").append(GetArmorRow(md.isQuad() ? "R/L Rear Leg:" : "R/L Leg:", md.get_irl() + "/" + md.get_ill(), md.get_arl() + "/" + md.get_alleg()));
		r.append("<br/><b><br/>Weapons and Equipment    Loc  Heat  Ammo   Crits     Mass</b>");
		r.append("<br/>---------------------------------------------------------");
		for (MechWeapon w : md.get_Mech_weapons() == null ? new ArrayList<MechWeapon>() : md.get_Mech_weapons()) {
			r.append("<br/>").append(GetWeaponRow(Integer.toString(w.get_weaponcnt()), w.get_weaponname(), TranslateLoc(w.get_weaponloc(), md.isQuad()),
					Integer.toString(w.get_weaponheat()), Integer.toString(w.get_weaponammo()), Integer.toString(w.get_weaponcrits()), w.get_weaponmass()));
		}
		r.append("</tt></pre></span>");
		// Shows the BV2 and cost stored on the unit; nothing is recalculated here.
		r.append("<br/>BV2: ").append(md.get_bv2()).append("<br/>Cost: ").append(nf.format(md.get_cost())).append(" C-bill");
		r.append("</body></html>");
		return r.toString();
	}
}

package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Catalogue of support-vehicle construction tables. The constructor body runs after MechCommon's
 * constructor, so the inherited lists it clears and refills, and the inherited weapon-class
 * arrays, must already exist by then.
 */
public class SupportCommon extends MechCommon implements Serializable {

    public static final Integer[] NO_DUAL_TURRET_UNITCODES;
    /**
     * Initialized at its declaration, which runs before the constructor body, so the body can add
     * to it at once. The other final lists must each be assigned exactly once in the constructor.
     */
    public final List<SupportConfig> supportconfigs = new ArrayList<>();
    public final List<SupportTemplate> supporttemplates;
    public final List<ChassisMods> chassismods;
    public final List<SupportEngines> supportengines;
    public final List<SupportFuel> supportfuels;
    public final List<SupportArmorTypes> supportarmortypes;
    public final List<SupportComponent> supportcockpits;
    public final List<SupportCrewType> supportcrewtypes;
    public final List<SupportCrewAccomodation> supportcrewaccomodations;
    public final List<SupportTurretType> supportturrettypes;
    public final List<SupportComponent> cargobays;
    public final List<Integer> NONEQUIPMENT_PARTS;
    public final List<Integer> cargobayids;
    public final List<Integer> MAST_MOUNTABLE_PARTS;
    public final List<Integer> MISPLACED_PARTS;
    public List<Integer> BODY_PROHIBITED_CLASSES;
    public List<Integer> BODY_PROHIBITED_EQUIPMENTS;

    /**
     * This is an inner class, not a static one. Every instance holds a reference to its
     * SupportCommon, so it can only be created through one, and serializing it writes the
     * enclosing catalogue too.
     */
    public class SupportConfig implements Serializable{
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
	/**
	 * Parameters are stored unchanged. Nothing here checks that tonsmin is not above tonsmax.
	 */
	public SupportConfig(String name, String sizeclass, double tonsmin, double tonsmax,
		String mintechrating, double basechassisvalue, double baseenginevalue,
		int numcode, int introdate, boolean advanced, boolean aerospace) {
	    this.name = name;
	    this.sizeclass = sizeclass;
	    this.tonsmin = tonsmin;
	    this.tonsmax = tonsmax;
	    this.mintechrating = mintechrating;
	    this.basechassisvalue = basechassisvalue;
	    this.baseenginevalue = baseenginevalue;
	    this.numcode = numcode;
	    this.introdate = introdate;
	    this.advanced = advanced;
	    this.aerospace = aerospace;
	}
		
    }
    /**
     * Static nested class, so it can be built and serialized without a SupportCommon.
     */
    public static class SupportTemplate implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String rs_template;
	public int hexes;
	public double range_min;
	public double range_max;
	public int heights_above;
	public int heights_below;
	public int to_hit_modifier;
	public SupportTemplate(String name, String rs_template, int hexes, double range_min, 
		double range_max, int heights_above, int heights_below, int to_hit_modifier) {
	    this.name = name;
	    this.rs_template = rs_template;
	    this.hexes = hexes;
	    this.range_min = range_min;
	    this.range_max = range_max;
	    this.heights_above = heights_above;
	    this.heights_below = heights_below;
	    this.to_hit_modifier = to_hit_modifier;
	}
	
	/**
	 * Worked example: the Airship "B" row gives "B(3 hexes) 1 levels above, 1 below surface, -1
	 * to-hit modifier". There is no space before the parenthesis, and a negative modifier keeps
	 * its minus sign from Integer.toString.
	 */
	public String getDesc() {
	    return rs_template + "(" + Integer.toString(hexes) + " hexes) " 
		    + Integer.toString(heights_above) + " levels above, " +
		    Integer.toString(heights_below) + " below surface, " +
		    Integer.toString(to_hit_modifier) + " to-hit modifier";
	}
    }
    /**
     * Inner class, like SupportConfig. The weightmulti and fueltype arrays are kept by reference
     * and not copied, so engines built from the same array share it.
     */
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
	final String[] fueltype;
	public SupportEngines(String name, Double[] weightmulti, double fuel, double costmulti,
		String techrating, String availability, List<Integer> notavailable,
		int introdate, String[] fueltype) {
	    this.name = name;
	    this.weightmulti = weightmulti;
	    this.fuel = fuel;
	    this.costmulti = costmulti;
	    this.notavailable = notavailable;
	    this.availability = availability;
	    this.techrating = techrating;
	    this.introdate = introdate;
	    this.fueltype = fueltype;
	}
	
	// the weight multipliers are indexed by the tech rating letter (A = 0)
	public double getWeightMultiplier(String techrating) {
	    // Precondition: techrating is non-empty and starts with a capital letter from A to F,
	    // because every engine's array has six entries. "B" gives index 1, which is 3.5 for steam.
	    // An empty string throws StringIndexOutOfBoundsException, and "G" or a lowercase letter
	    // throws ArrayIndexOutOfBoundsException. A 0.0 entry is returned as it is.
	    int i = techrating.charAt(0) - 'A';
	    // Unboxing a null Double would throw NullPointerException. None of the arrays built in
	    // this file holds a null.
	    return weightmulti[i];
	}
    }
    
    /**
     * Each row is keyed by size class, unit type and tech rating together. Only Airship and Fixed
     * Wing rows exist, with six ratings from A to F each.
     */
    public class SupportFuel implements Serializable {
	private static final long serialVersionUID = 1L;
	final String sizeclass;
	final String unittype;
	final String tech_rating;
	final double fuel_weight;		
	public SupportFuel(String sizeclass, String unittype, String tech_rating, double fuel_weight) {
	    this.sizeclass = sizeclass;
	    this.unittype = unittype;
	    this.tech_rating = tech_rating;
	    this.fuel_weight = fuel_weight;
	}
    }
    
    /**
     * Static nested class. weight is boxed, but this constructor always sets it from an int, so it
     * is never null here.
     */
    public static class SupportCrewType implements Serializable {
	private static final long serialVersionUID = 1L;
	public String crewname;
	public int mechtech_wpn_id;
	public boolean count_in_crew;
	public boolean manualadd;
	public Integer weight;
	public SupportCrewType(String crewname, int mechtech_wpn_id, boolean count_in_crew, 
		boolean manualadd, int weight) {
	    this.crewname = crewname;
	    this.mechtech_wpn_id = mechtech_wpn_id;
	    this.count_in_crew = count_in_crew;
	    this.manualadd = manualadd;
	    this.weight = weight;
	}
    }
    
    /**
     * Builds every table in a fixed order. The derived id lists further down copy reference ids
     * out of cargobays and MISPLACED_PARTS, and the last step needs the complete class list.
     * Moving any of those steps above its sources leaves it short.
     */
    public SupportCommon() {
		
	// These literals are typed out again in the SupportFuel rows below, so renaming a class here
	// does not update those rows.
	final String smallclass = "Small";
	final String mediumclass = "Medium";
	final String largeclass = "Large";
	
	// There are three rows per vehicle type, in Small, Medium, Large order. The integer before the
	// intro year is the type's numcode (Airship 8, Hover 3, Naval Vessel 6, Rail 11, Satellite 25
	// and so on). The integer lists below use the same numbers.
	supportconfigs.add(new SupportConfig("Airship", smallclass,0.1,4.9999, "A/C-D-C", 0.2,0.004, 8, 1919,false,true));
	supportconfigs.add(new SupportConfig("Airship", mediumclass,5.0,300,"B/D-E-D", 0.25,0.008, 8, 1919,false,true));
	supportconfigs.add(new SupportConfig("Airship", largeclass,300.5,1000,"C/D-E-D", 0.3,0.012, 8, 1919,true,true));
	supportconfigs.add(new SupportConfig("Fixed Wing", smallclass,0.1,4.9999, "B/C-D-C", 0.08,0.005, 9, 1867,false,true));
	supportconfigs.add(new SupportConfig("Fixed Wing", mediumclass,5.0,100,"B/C-D-C", 0.1,0.01, 9, 1903,false,true));
	supportconfigs.add(new SupportConfig("Fixed Wing", largeclass,100.5,200,"B/D-E-D", 0.15,0.015, 9, 1930,false,true));
	supportconfigs.add(new SupportConfig("Hover", smallclass,0.1,4.9999, "C/A-B-A", 0.2,0.0025, 3, 1950,false,false));
	supportconfigs.add(new SupportConfig("Hover", mediumclass,5.0,50,"C/A-B-A", 0.25,0.004, 3, 1950,false,false));
	supportconfigs.add(new SupportConfig("Hover", largeclass,50.5,100,"C/B-C-B", 0.3,0.008, 3, 1950,false,false));
	supportconfigs.add(new SupportConfig("Naval Vessel", smallclass,0.1,4.9999, "A/C-D-C", 0.12,0.004, 6, 0,false,false));
	supportconfigs.add(new SupportConfig("Naval Vessel", mediumclass,5.0,300,"A/C-D-C", 0.15,0.007, 6, 0,false,false));
	supportconfigs.add(new SupportConfig("Naval Vessel", largeclass,300.5,100000,"B/C-E-D", 0.17,0.009, 6, 0,true,false));
	supportconfigs.add(new SupportConfig("Tracked", smallclass,0.1,4.9999, "B/B-C-B", 0.13,0.006,1,1901,false,false));
	supportconfigs.add(new SupportConfig("Tracked", mediumclass,5.0,100,"B/B-C-B", 0.15,0.013,1,1901,false,false));
	supportconfigs.add(new SupportConfig("Tracked", largeclass,100.5,200,"B/C-D-C", 0.25,0.025,1,1901,false,false));
	supportconfigs.add(new SupportConfig("VTOL", smallclass,0.1,4.9999, "C/C-D-C", 0.2,0.002, 5, 1907,false,false));
	supportconfigs.add(new SupportConfig("VTOL", mediumclass,5.0,30,"C/C-D-C", 0.25,0.0025, 5, 1942,false,false));
	supportconfigs.add(new SupportConfig("VTOL", largeclass,30.5,60,"C/D-E-D", 0.3,0.004, 5, 1950,false,false));
	supportconfigs.add(new SupportConfig("Wheeled", smallclass,0.1,4.9999, "A/A-A-A", 0.12,0.0025,2,0,false,false));
	supportconfigs.add(new SupportConfig("Wheeled", mediumclass,5.0,80,"A/A-B-A", 0.15,0.0075,2,1870,false,false));
	supportconfigs.add(new SupportConfig("Wheeled", largeclass,80.5,160,"A/B-C-B", 0.18,0.015,2,1930,false,false));
	supportconfigs.add(new SupportConfig("WiGE", smallclass,0.1,4.9999, "C/B-C-B", 0.12,0.003, 7, 1960,false,false));
	supportconfigs.add(new SupportConfig("WiGE", mediumclass,5.0,80,"C/B-C-B", 0.15,0.005, 7, 1960,false,false));
	supportconfigs.add(new SupportConfig("WiGE", largeclass,80.5,240,"C/C-D-C", 0.17,0.006, 7, 1960,false,false));
	supportconfigs.add(new SupportConfig("Satellite", smallclass,0.1,5,"C/C-D-C", 0.08,0.1, 25, 1957, true,true));
	supportconfigs.add(new SupportConfig("Satellite", mediumclass,5,100,"C/C-D-D", 0.12,0.1, 25, 1960, true,true));
	supportconfigs.add(new SupportConfig("Satellite", largeclass,100.5,300,"C/D-E-D", 0.16,0.1, 25, 1960, true,true));
	supportconfigs.add(new SupportConfig("Rail", smallclass,0.1,4.9999, "A/C-C-C", 0.15,0.003, 11, 1802,true,false));
	supportconfigs.add(new SupportConfig("Rail", mediumclass,5.0,300,"A/C-C-C", 0.2,0.004, 11, 1802,true,false));
	supportconfigs.add(new SupportConfig("Rail", largeclass,300.5,600,"A/C-D-D", 0.3, 0.005, 11, 1900,true,false));
	
	// Only Airship and Naval Vessel have templates, with five lettered rows each. Each band starts
	// 0.5 above where the previous one ends, for example 500.0 then 500.5. The last Airship band
	// ends at 1000 and the last Naval one at 100000, matching the largest config maximum of each
	// type.
	supporttemplates = new ArrayList<>();
	supporttemplates.add(new SupportTemplate ("Airship", "A", 1, 0.1, 500.0, 0,1,0));
	supporttemplates.add(new SupportTemplate ("Airship", "B", 3, 500.5, 600.0, 1,1,-1));
	supporttemplates.add(new SupportTemplate ("Airship", "C", 5, 600.5, 750.0, 1,2,-2));
	supporttemplates.add(new SupportTemplate ("Airship", "D", 7, 750.5, 900.0, 2,2,-3));
	supporttemplates.add(new SupportTemplate ("Airship", "E", 9, 900.5, 1000.0, 3,3,-4));
	supporttemplates.add(new SupportTemplate ("Naval Vessel", "A", 1, 0.1, 500.0, 0,1,0));
	supporttemplates.add(new SupportTemplate ("Naval Vessel", "B", 3, 500.5, 6000.0, 1,1,-1));
	supporttemplates.add(new SupportTemplate ("Naval Vessel", "C", 5, 6000.5, 12000, 1,2,-2));
	supporttemplates.add(new SupportTemplate ("Naval Vessel", "D", 7, 12000.5, 30000.0, 2,2,-3));
	supporttemplates.add(new SupportTemplate ("Naval Vessel", "E", 9, 30000.5, 100000.0, 3,3,-4));
	
	// The parent constructor has already filled this list, so clearing it leaves the vehicular
	// jump jet (id 574) as the only entry.
	jumpjettypes.clear();
	jumpjettypes.add(new MechComponent("Vehicular Jump Jet",1,1.0,"Vehicular Jump Jets"
		,574,2,4,true,false,false,false,false,2,200.0,true,4));
	
	chassismods = new ArrayList<>();
	// Arrays.asList gives fixed-size lists, so add or remove on any of these throws
	// UnsupportedOperationException. Each entry is a SupportConfig numcode, for example 3 Hover, 6
	// Naval Vessel, 11 Rail, 25 Satellite. The value 0 matches no numcode in the table.
	List<Integer> availability = Arrays.asList(3,6,11,25);
	chassismods.add(new ChassisMods("Amphibious", "C", "C-D-C", 1.75, availability, 100000.0, 1.25,
		"May traverse or land on water of any depth (unit is considered to be afloat on "
		+ "the water\u2019s surface)",0));
	List<Integer> avalable2 = Arrays.asList(8);
	chassismods.add(new ChassisMods("Armored", "A", "C-E-D", 1.5, avalable2, 100000.0, 2.0,
		"May mount heavier armor types (marked with an asterisk on the Support Vehicle "
		+ "Armor Table)",0));
	List<Integer> avalable3 = Arrays.asList(1,5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Bicycle", "A", "A-A-A", 0.75, avalable3, 5.0, 0.75,
		"May enter Light Woods terrain, if otherwise restricted from doing so",1817));
	List<Integer> availability4 = Arrays.asList(5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Convertible", "A", "A-A-A", 1.1, availability4, 100000.0, 1.1,
		"May not mount a turret; Unit receives a Crew Killed result if hit in a Turret "
		+ "location while top is open",0));
	List<Integer> availability5 = Arrays.asList(1,3,5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Dune Buggy", "B", "C-D-C", 1.5, availability5, 100000.0, 1.25,
		"Operates normally only on Sand; When not on Sand: \u20131 Cruising MP, and unit "
		+ "may not use Flank MP*",1900));
	List<Integer> availability6 = Arrays.asList(0);
	chassismods.add(new ChassisMods("Environmental Sealing", "C", "B-D-C", 2.0, availability6, 100000.0, 1.75,
		"Fission-, Fusion- and Electric-engine units may operate normally in vacuum or "
		+ "underwater unless breached",1900));
	List<Integer> availability7 = Arrays.asList(1,2,3,5,7,9,11,25,8);
	chassismods.add(new ChassisMods("Hydrofoil", "B", "C-D-C", 1.7, availability7, 100.0, 1.1,
		"May operate as a hydrofoil; multiply base Cruising MP by 1.25 (round normally, "
		+ "rounding .5 up)",1869));
	List<Integer> availability8 = Arrays.asList(1,3,5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Monocycle", "B", "D-D-D", 0.5, availability8, 5.0, 1.3,
		"May enter Light Woods terrain, if otherwise restricted from doing so",1860));
	List<Integer> availability9 = Arrays.asList(1,3,5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Off-Road", "B", "B-C-B", 1.5, availability9, 100000.0, 1.2,
		"Operates normally on and off Paved terrain; Unit still considered immobile if "
			+ "it enters prohibited terrain.",0));
	List<Integer> availability10 = Arrays.asList(0);
	chassismods.add(new ChassisMods("Omni", "E", "X-X-E", 1.0, availability10, 100000.0, 1.0,
		"May be constructed as an OmniVehicle (but may not use Mechanized Infantry rules)",2854));
	List<Integer> availability11 = Arrays.asList(1,2,3,5,6,7,11,25,8);
	chassismods.add(new ChassisMods("Prop", "B", "B-C-B", 1.2, availability11, 100000.0, 0.75,
		"May not operate above 18,000-meter altitude (unit also goes Out of Control at Velocity 8+)",1903));
	List<Integer> availability12 = Arrays.asList(3,5,6,7,9,11,25,8);
	chassismods.add(new ChassisMods("Snowmobile", "B", "D-E-D", 1.75, availability12, 100000.0, 1.3,
		"Operates normally only on Snow/Ice; When not on Snow or Ice: \u20131 Cruising MP, "
		+ "and may not use Flank MP*",0));
	List<Integer> availability13 = Arrays.asList(1,2,3,5,6,7,11,25,8);
	chassismods.add(new ChassisMods("STOL", "C", "B-C-B", 1.5, availability13, 100000.0, 1.5,
		"May land and takeoff with only 300 meters (10 hexes) of runway space",1903));
	List<Integer> availability14 = Arrays.asList(1,2,3,5,7,9,11,25,8);
	chassismods.add(new ChassisMods("Submersible", "B", "C-D-C", 1.8, availability14, 100000.0, 3.5,
		"May operate as a submarine (may not use hydrofoil mod, if equipped, when submerged).",1747));
	List<Integer> availability15 = Arrays.asList(3,5,6,7,9,25,8);
	chassismods.add(new ChassisMods("Tractor", "A", "A-A-A", 1.2, availability15, 100000.0, 1.1,
		"May tow other ground units over non-water terrain (up to towing unit\u2019s mass)",0));
	List<Integer> availability16 = Arrays.asList(1,2,3,5,7,9,11,25,8);
	chassismods.add(new ChassisMods("Tractor (Naval)", "B", "A-A-A", 1.2, availability16, 100000.0, 1.1,
		"May tow other naval units over water (up to 5x the towing unit\u2019s mass)",0));
	List<Integer> availability17 = Arrays.asList(3,5,6,7,9,25,8);
	chassismods.add(new ChassisMods("Trailer", "A", "A-A-A", 0.8, availability17, 100000.0, 0.75,
		"No engine required (unit may be towed by a suitable tractor); Not required for "
			+ "naval units",0));
	List<Integer> availability18 = Arrays.asList(0);
	chassismods.add(new ChassisMods("Ultra-light", "D", "C-E-D", 0.5, availability18, 5.0, 1.5,
		"May not mount armor better than a BAR of 5 due to lighter structure design",2000));
	List<Integer> availability19 = Arrays.asList(1,2,3,5,6,7,11,25,8);
	chassismods.add(new ChassisMods("VSTOL", "C", "C-D-C", 2.0, availability19, 100000.0, 2.0,
		"May operate as an STOL or may take off and land vertically",1960));
	List<Integer> availability20 = Arrays.asList(1,2,3,5,6,7,9,25,8);
	chassismods.add(new ChassisMods("External Power Pickup", "B", "C-D-C", 1.1, availability20, 100000, 1.1,
		"Allows non-MagLev Rail vehicles to draw electricity through rails, rather than on-board engines", 1889));
	
	// Each engine gets a fresh list from Arrays.asList. Reassigning the local variable does not
	// touch lists already handed out, including the list the Amphibious mod received from its
	// first value.
	supportengines = new ArrayList<>();
	// Six multipliers per engine, one for each tech rating from A to F, read by
	// getWeightMultiplier.
	Double steamweight[] = {4.0,3.5,3.0,2.8,2.8,2.5};
	availability = Arrays.asList(3,5,9,7,25);
	String[] steamfuels = {"coal", "petrochemical"}; 
	supportengines.add(new SupportEngines("steam", steamweight,3.0, 0.8, "A", "A-A-A", availability, 1712, steamfuels));
	Double iceweight[] = {0.0,3.0,2.0,1.5,1.3,1.0};
	availability = Arrays.asList(25);
	String[] fuels = {"petrochemical", "natural gas", "alcohol"};
	supportengines.add(new SupportEngines("i.c.e.", iceweight,1.0, 1.0, "B", "A-A-A", availability, 1876, fuels));
	Double electricextweight[] = {0.0,1.4,1.0,0.8,0.7,0.6};
	availability = Arrays.asList(3,5,6,7,9,25,8);
	// One empty array is shared by every engine that takes no fuel.
	String[] nofuels = {};
	supportengines.add(new SupportEngines("electric (external)", electricextweight,0.0, 1.0, "B", "C-C-C", availability, 1832,nofuels));
	Double batteryweight[] = {0.0,0.0,1.5,1.2,1.0,0.8};
	availability = Arrays.asList(0);
	String[] nofuels2 = {"battery"};
	supportengines.add(new SupportEngines("electric (battery)", batteryweight,5.0, 1.2, "C", "A-B-A", availability, 1832, nofuels2));
	Double fuelcellweight[] = {0.0,0.0,1.2,1.0,0.9,0.7};
	availability = Arrays.asList(0);
	// A new array is created here instead of writing into fuels. The i.c.e. engine still holds the
	// first fuels array, so overwriting it would change that engine's fuel list as well.
	fuels = new String[1];
	fuels[0]="hydrogen";
	supportengines.add(new SupportEngines("electric (fuel cell)", fuelcellweight,1.5, 1.4, "C", "B-C-C", availability, 1932, fuels));
	Double solarweight[] = {0.0,0.0,5.0,4.5,4.0,3.5};
	availability = Arrays.asList(3,5);
	supportengines.add(new SupportEngines("electric (solar)", solarweight,0.0, 1.6, "C", "C-D-C", availability, 1954, nofuels));
	Double maglevweight[] = {0.0,0.0,0.8,0.7,0.6,0.5};
	availability = Arrays.asList(1,2,3,5,6,7,9,25,8);
	supportengines.add(new SupportEngines("maglev", maglevweight,0.0, 2.5, "C", "D-F-E", availability, 1984, nofuels));
	Double fissionweight[] = {0.0,0.0,1.75,1.5,1.4,1.3};
	availability = Arrays.asList(0);
	supportengines.add(new SupportEngines("fission", fissionweight,0.0, 3.0, "C", "E-E-D", availability, 1954, nofuels));
	Double fusionweight[] = {0.0,0.0,1.5,1.0,0.75,0.5};
	availability = Arrays.asList(0);
	supportengines.add(new SupportEngines("fusion", fusionweight,0.0, 2.0, "C", "C-E-D", availability, 2100, nofuels));
	Double nameweight[] = {0.0,0.0,0.0,0.0,0.0,0.0};
	availability = Arrays.asList(0);
	supportengines.add(new SupportEngines("N/A", nameweight,0.0, 1.0, "A", "A-A-A", availability, 0, nofuels));
	
	supportfuels = new ArrayList<>();
	// Rows are matched on the literal strings "Small", "Medium" and "Large". These must stay equal
	// to the size-class constants above.
	supportfuels.add(new SupportFuel("Small","Airship","A",50.0));
	supportfuels.add(new SupportFuel("Small","Airship","B",30.0));
	supportfuels.add(new SupportFuel("Small","Airship","C",23.0));
	supportfuels.add(new SupportFuel("Small","Airship","D",15.0));
	supportfuels.add(new SupportFuel("Small","Airship","E",13.0));
	supportfuels.add(new SupportFuel("Small","Airship","F",10.0));
	supportfuels.add(new SupportFuel("Medium","Airship","A",63.0));
	supportfuels.add(new SupportFuel("Medium","Airship","B",38.0));
	supportfuels.add(new SupportFuel("Medium","Airship","C",25.0));
	supportfuels.add(new SupportFuel("Medium","Airship","D",20.0));
	supportfuels.add(new SupportFuel("Medium","Airship","E",18.0));
	supportfuels.add(new SupportFuel("Medium","Airship","F",15.0));
	supportfuels.add(new SupportFuel("Large","Airship","A",63.0));
	supportfuels.add(new SupportFuel("Large","Airship","B",38.0));
	supportfuels.add(new SupportFuel("Large","Airship","C",27.0));
	supportfuels.add(new SupportFuel("Large","Airship","D",21.0));
	supportfuels.add(new SupportFuel("Large","Airship","E",18.0));
	supportfuels.add(new SupportFuel("Large","Airship","F",15.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","A",50.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","B",30.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","C",23.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","D",15.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","E",13.0));
	supportfuels.add(new SupportFuel("Small","Fixed Wing","F",10.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","A",63.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","B",38.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","C",25.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","D",20.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","E",18.0));
	supportfuels.add(new SupportFuel("Medium","Fixed Wing","F",15.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","A",83.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","B",50.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","C",35.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","D",28.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","E",23.0));
	supportfuels.add(new SupportFuel("Large","Fixed Wing","F",20.0));
	

	supportarmortypes = new ArrayList<>();
	// Names are not unique. "Laser Reflective" and "Reactive" each appear twice with different
	// values, so a name alone cannot tell the two rows apart.
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 2)", 2, 1,2,0,"40","25","16","13","12","11",50.0,"A","PS","A-A-A"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 3)", 3, 1,2,0,"60","38","24","19","17","16",100.0,"A","PS","A-A-A"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 4)", 4, 1,2,0,"80","50","32","26","23","21",150.0,"B","PS","B-B-A"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 5)", 5, 1,2,0,"100*","63","40","32","28","26",200.0,"B","PS","B-B-B"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 6)", 6, 1,2,0,"130*","75*","48","38","34","32",250.0,"C","PS","C-B-B"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 7)", 7, 1,2,0,"180*","88*","56*","45","40","37",300.0,"C","PS","C-B-B"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 8)", 8, 1,2,0,"230*","120*","64*","51*","45","42",400.0,"D","PS","C-C-B"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 9)", 9, 1,2,0,"NA","180*","100*","57*","51*","47",500.0,"D","PS","C-C-C"));
	supportarmortypes.add(new SupportArmorTypes("Commercial (bar 10)",10, 1,2,0,"NA","250*","150*","63*","56*","52*",625.0,"D","PS","D-D-D"));
	supportarmortypes.add(new SupportArmorTypes("Ferro-Lamellor", 10, 4,1,1,"NA","NA","NA","72*","72*","72*",2187.5,"F","3070","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Laser Reflective", 10, 4,0,1,"NA","NA","NA","63*","63*","63*",1875.0,"E","3058","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Laser Reflective", 10, 4,1,1,"NA","NA","NA","63*","63*","63*",1875.0,"F","3061","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Reactive", 10, 4,0,2,"NA","NA","NA","63*","63*","63*",1875.0,"E","3063","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Reactive", 10, 4,1,1,"NA","NA","NA","63*","63*","63*",1875.0,"F","3065","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Stealth", 10, 4,0,2,"NA","NA","NA","63*","63*","63*",3125.0,"E","3067","X-X-F"));
	supportarmortypes.add(new SupportArmorTypes("Ballistic-Reinforced", 10, 4,0,1,"NA","NA","NA","84*","84*","84*",1562.5,"E","3131","D-D-D"));
	supportarmortypes.add(new SupportArmorTypes("Anti-Penetrative Ablation", 10, 4,0,1,"NA","NA","NA","84*","84*","84*",937.5,"E","3114","D-D-D"));
	
	supportcockpits = new ArrayList<>();
	supportcockpits.clear(); 
	// One empty array is passed to every component until the next reassignment. Because unitcodes
	// is then pointed at a new array rather than filled in, earlier components keep their own
	// arrays.
	Integer[] unitcodes = {};
	supportcockpits.add(new SupportComponent("Cockpit & Controls",0,0,0.0,"Cockpit & Controls",-1,2,1,true,0.0,"PS","A","A-A-A",false,unitcodes,1));
	// The two Command Console rows are separate entries that differ only in one integer and the
	// year string.
	supportcockpits.add(new SupportComponent("Command Console & Controls",1,0,3.0,"Command Console & Controls",424,0,3,true,500000.0,"3030","D","C-F-E",false,unitcodes,1));
	supportcockpits.add(new SupportComponent("Command Console & Controls",1,0,3.0,"Command Console & Controls",424,1,3,true,500000.0,"2631","D","C-F-E",false,unitcodes,1));
	
	unitcodes = new Integer[]{};
	supportcockpits.add(new SupportComponent("Smart Robotic Control System (SRCS)",0,0,0.0,"SRCS",1016,2,3,true,0.0,"3067","C","E-X-F",false,unitcodes,1));
	unitcodes = new Integer[]{1,2,3,5,6,7,9,11,8};
	supportcockpits.add(new SupportComponent("Shielded Aerospace SRCS (SASRCS)",0,0,0.0,"SASRCS",1017,2,4,true,0.0,"3089","C","E-X-F",true,unitcodes,1));	
	supportcockpits.add(new SupportComponent("Improved Shielded Aerospace SRCS (ISASRCS)",0,0,0.0,"ISASRCS",1394,2,4,true,0.0,"3089","C","E-X-F",true,unitcodes,1));	
	supportcockpits.add(new SupportComponent("Elite Shielded Aerospace SRCS (Elite SASRCS)",0,0,0.0,"Elite SASRCS",1395,2,4,true,0.0,"3089","C","E-X-F",true,unitcodes,1));
	
	supportcrewtypes = new ArrayList<>();
	supportcrewtypes.add(new SupportCrewType("Officers",329,true,true, 3));
	supportcrewtypes.add(new SupportCrewType("Crew",329,true,true, 1));
	supportcrewtypes.add(new SupportCrewType("Gunners",329,true,true, 2));
	supportcrewtypes.add(new SupportCrewType("Specialists",329,true,true, 4));
	supportcrewtypes.add(new SupportCrewType("1st Class Passengers",328,false,true, 10));
	supportcrewtypes.add(new SupportCrewType("2nd Class Passengers",327,false,true, 11));
	supportcrewtypes.add(new SupportCrewType("Steerage Passengers",326,false,true, 12));
	supportcrewtypes.add(new SupportCrewType("Marines",329,false,true, 5));
	supportcrewtypes.add(new SupportCrewType("Marine Battle Armor Troopers/Elementals",326,false,true, 6));
	supportcrewtypes.add(new SupportCrewType("Bay Personnel",-1,false,false, 100));
	supportcrewtypes.add(new SupportCrewType("Automation and Maintenance",326,true,false, 101));
	
	supportcrewaccomodations = new ArrayList<>();
	supportcrewaccomodations.add(new SupportCrewAccomodation("Officer Quarter",10.0,328,"Officers",0.2));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Crew Quarter",7.0,327,"Crew",0.05));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Steerage Quarter",5.0,326,"Steerage Passengers",0.05));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Cargo Space",1.0,343,"",0.0));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Seating",0.075,329,"",0.0));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Pillion",0.025,330,"",0.0));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Ejection Seat",0.1,295,"",0.0));
	supportcrewaccomodations.add(new SupportCrewAccomodation("Combat Crew Seat",0.5,1413,"",0.0));
	
	supportturrettypes = new ArrayList<>();
	Integer[] availability1 = {5,9,25,8};
	supportturrettypes.add(new SupportTurretType(355,"Turret",1,availability1)); //Turret
	Integer[] availability2 = NO_DUAL_TURRET_UNITCODES;
	supportturrettypes.add(new SupportTurretType(567,"Rear Turret",4,availability2));//Rear Turret
	Integer[] availability3 = {1,2,3,6,7,9,11,25,8};
	supportturrettypes.add(new SupportTurretType(569,"Chin Turret",4,availability3));//Chin Turret
	
	
	cargobays = new ArrayList<>();
	unitcodes = new Integer[]{};
	// Several bays share a reference id (347, 209, 831 and others), so the id lists built from
	// cargobays below contain repeats.
	cargobays.add(new SupportComponent("BattleMech Bay",-1,1,150.0,"`Mech (Cubicle)",348,2,1,true,20000.0,"2470","C","D-C-C",false, unitcodes,-1));
	cargobays.add(new SupportComponent("Fighter Bay",-1,1,150.0,"Fighter (Cubicle)",349,2,1,true, 20000.0,"2050","C","C-C-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Small Craft Bay",-1,1,200.0,"Small Craft (Cubicle)",351,2,1,true,20000.0,"2050","B","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Light Vehicle (0-50t) Bay",-1,1,50.0,"Lt.Vehicle (Cubicle)",352,2,1,true,10000.0,"ES","B","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Heavy Vehicle (0-100t) Bay",-1,1,100.0,"Hvy. Vehicle (Cubicle)",353,2,1,true,10000.0,"ES","B","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Super-Heavy Vehicle (0-200t) Bay",-1,1,200.0,"Super-Hvy. Vehicle",354,2,2,true,20000.0,"ES","C","C-C-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("ProtoMech Bay (5 Cubicle)",-1,1,50.0,"ProtoMech (5 Cubicle)",350,2,2,true,20000.0,"3066","D","X-X-D",false,unitcodes,-1));
	cargobays.add(new SupportComponent("ARTS Fighter Bay",-1,1,187.5,"ARTS Fighter Bay",831,2,3,true,20000.0,"2470","E","X-F-F",false,unitcodes,-1));
	cargobays.add(new SupportComponent("ARTS Small Craft Bay",-1,1,250.0,"ARTS Small Craft Bay",831,2,3,true,20000.0,"2470","E","X-F-F",false,unitcodes,-1));
	cargobays.add(new SupportComponent("IndustriMech Bay", -1, 1, 150.0, "`Mech (Cubicle)", 1406, 2, 1, true, 20000.0, "2350", "C", "D-C-C", false, unitcodes, -1));
	cargobays.add(new SupportComponent("MASH Equipment",0,0,3.5,"MASH Equipment",320,2,2,true,35000.0,"PS","C","C-E-D",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Bay (4 troopers)",-1,0,8.0,"Battle Armor Bay (IS)(4 trooper)",347,0,1,true,15000.0,"3050","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Bay (5 troopers)",-1,0,10.0,"Battle Armor Bay (5 trooper)",347,0,1,true,15000.0,"3050","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Bay (6 troopers)",-1,0,12.0,"Battle Armor Bay (IS)(6 trooper)",347,0,1,true,15000.0,"3050","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Bay (5 troopers)",-1,0,10.0,"Battle Armor Bay (Clan)(5 trooper)",347,1,1,true,15000.0,"2868","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Bay (1 trooper)",-1,0,2.0,"Battle Armor Bay (1 trooper)",347,2,1,true,15000.0,"3050","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Foot Infantry Bay (28 troopers)",-1,0,5.0,"Foot Infantry bay (28 trooper)",209,0,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Foot Infantry Bay (25 troopers)",-1,0,5.0,"Foot Infantry bay (25 trooper)",209,1,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Jump Infantry Bay (21 troopers)",-1,0,6.0,"Jump Infantry bay (21 trooper)",211,0,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Jump Infantry Bay (20 troopers)",-1,0,6.0,"Jump Infantry bay (20 trooper)",211,1,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Motorized Infantry Bay (28 troopers)",-1,0,7.0,"Motorized Infantry bay (28 trooper)",210,0,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Motorized Infantry Bay (25 troopers)",-1,0,7.0,"Mororized Infantry bay (25 trooper)",210,1,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Mechanized Infantry Bay (7 troopers)",-1,0,8.0,"Mechanized Infantry bay (7 trooper)",212,0,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Mechanized Infantry Bay (5 troopers)",-1,0,8.0,"Mechanized Infantry bay (5 trooper)",212,1,1,true,15000.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Battle Armor Compartment",-1,0,1.0,"Battle Armor Compartment",346,0,1,true,0.0,"3050","C","X-F-C",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Foot Infantry Compartment",-1,0,1.0,"Foot Infantry Compartment",201,0,1,true,0.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Jump Infantry Compartment",-1,0,1.0,"Jump Infantry Compartment",203,0,1,true,0.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Motorized Infantry Compartment",-1,0,1.0,"Motorized Infantry Compartment",202,0,1,true,0.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Mechanized Infantry Compartment",-1,0,1.0,"Mechanized Infantry Compartment",208,0,1,true,0.0,"PS","A","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Bay (Standard)",-1,0,1.0,"Cargo",343,2,1,true,0.0,"PS","A","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Bay (Liquid)",-1,0,1.0989,"Cargo (Liquid)",158,2,1,true,100.0,"PS","A","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Bay (Livestock)",-1,0,1.20482,"Cargo (Livestock)",160,2,2,true,2500.0,"PS","B","B-B-B",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Bay (Insulated)",-1,0,1.14943,"Cargo (Insulated)",159,2,2,true,250.0,"PS","A","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Bay (Refrigerated)",-1,0,1.14943,"Cargo (Refrigerated)",161,2,2,true,200.0,"PS","A","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Cargo Container",1,0,10.0,"Cargo Container",342,2,2,true,0.0,"PS","A","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Unpressurized Repair Facilitiy",1,1,0.025,"UnPress Repair Facil.",527,2,2,true,5000.0,"ES","C","C-E-D",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Pressurized Repair Facilitiy",1,1,0.075,"Press Repair Facil.",528,2,2,true,10000.0,"ES","C","C-E-D",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Reinforced Repair Facilitiy",1,1,0.01,"Reinforced Repair Facil.",529,2,2,true,30000.0,"3065","C","C-X-F",false,unitcodes,-1));
	unitcodes = new Integer[]{1,2,3,5,7,9,11,25,8};
	// Flight Deck and Helipad get their own unit-code array. The reassignment to a fresh empty
	// array after them keeps this list out of the later bays.
	cargobays.add(new SupportComponent("Flight Deck",10,0,1500.0,"Flight Deck",443,2,3,true,1000000.0,"PS","B","A-A-A",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Helipad",5,0,500.0,"Helipad",444,2,3,true,200000.0,"PS","B","A-A-A",false,unitcodes,-1));
	unitcodes = new Integer[]{};
	cargobays.add(new SupportComponent("Mobile Field Base",1,0,20.0,"Mobile Field Base",507,2,3,true,150000.0,"3059","D","X-X-E",false,unitcodes,-1));
	cargobays.add(new SupportComponent("Field Kitchen",1,0,3.0,"Field Kitchen",304,2,2,true,25000.0,"PS","A","C-C-C",false,unitcodes,3));
	unitcodes = new Integer[]{1,2,3,5,6,7,11,25,8};
	cargobays.add(new SupportComponent("External Stores Hardpoint",1,0,0.2,"Ext. Stores Hardpoint",303,2,2,true,25000.0,"PS","D","D-E-D",true,unitcodes,20));
		
	// Built from cargobays, so it must come after that list. The fixed ids are appended after
	// every bay's reference id.
	NONEQUIPMENT_PARTS = new ArrayList<>(); 
	// Repeated reference ids are added once per bay. Use this list for membership tests only,
	// since counting its entries overstates the number of distinct ids.
	for (SupportComponent sc: cargobays) {NONEQUIPMENT_PARTS.add(sc.referenceid);} 
	NONEQUIPMENT_PARTS.add(245);
	NONEQUIPMENT_PARTS.add(295);
	NONEQUIPMENT_PARTS.add(355);
	NONEQUIPMENT_PARTS.add(567);
	NONEQUIPMENT_PARTS.add(325);
	NONEQUIPMENT_PARTS.add(568);
	NONEQUIPMENT_PARTS.add(577);
	NONEQUIPMENT_PARTS.add(308);
	NONEQUIPMENT_PARTS.add(310);
	
	// equipment ids handled as non-weapon parts on support vehicles
	NONWEAPON_PARTS.clear();
	// The clear above drops whatever MechCommon put in, so only the ids added below remain in this
	// list.
	NONWEAPON_PARTS.add(531);
	NONWEAPON_PARTS.add(575);
	NONWEAPON_PARTS.add(423);
	NONWEAPON_PARTS.add(608);
	NONWEAPON_PARTS.add(614);
	NONWEAPON_PARTS.add(409);
	NONWEAPON_PARTS.add(412);
	NONWEAPON_PARTS.add(254);
	NONWEAPON_PARTS.add(278);
	NONWEAPON_PARTS.add(410);
	NONWEAPON_PARTS.add(808);
	NONWEAPON_PARTS.add(414);
	NONWEAPON_PARTS.add(87);
	NONWEAPON_PARTS.add(88);
	NONWEAPON_PARTS.add(396);
	NONWEAPON_PARTS.add(399);
	NONWEAPON_PARTS.add(398);
	NONWEAPON_PARTS.add(397);
	NONWEAPON_PARTS.add(395);
	NONWEAPON_PARTS.add(333);
	NONWEAPON_PARTS.add(405);
	NONWEAPON_PARTS.add(406);
	NONWEAPON_PARTS.add(407);
	NONWEAPON_PARTS.add(810);
	NONWEAPON_PARTS.add(362);
	NONWEAPON_PARTS.add(361);
	NONWEAPON_PARTS.add(585);
	NONWEAPON_PARTS.add(612);
	NONWEAPON_PARTS.add(251);
	NONWEAPON_PARTS.add(275);
	NONWEAPON_PARTS.add(245);
	NONWEAPON_PARTS.add(565);
	NONWEAPON_PARTS.add(566);
	NONWEAPON_PARTS.add(564);
	NONWEAPON_PARTS.add(372);
	NONWEAPON_PARTS.add(643);
	NONWEAPON_PARTS.add(577);
	NONWEAPON_PARTS.add(429);
	NONWEAPON_PARTS.add(430);
	NONWEAPON_PARTS.add(431);
	NONWEAPON_PARTS.add(298);
	NONWEAPON_PARTS.add(428);
	NONWEAPON_PARTS.add(373);
	NONWEAPON_PARTS.add(374);
	NONWEAPON_PARTS.add(642);
	NONWEAPON_PARTS.add(569); //Chin Turret
	NONWEAPON_PARTS.add(577);
	NONWEAPON_PARTS.add(568);
	NONWEAPON_PARTS.add(325);
	NONWEAPON_PARTS.add(574); //Vehicular Jump Jets
	NONWEAPON_PARTS.add(310);
	NONWEAPON_PARTS.add(308);
	
	// Uses the same source as the start of NONEQUIPMENT_PARTS but without the extra ids. It holds
	// exactly one entry per bay, in cargobays order, with repeats included.
	cargobayids = new ArrayList<>();  
	for (SupportComponent sc: cargobays) {cargobayids.add(sc.referenceid);}  
	
	
	
	// This replaces the locations MechCommon filled in. The positions are Front 0 to Rear Right 8,
	// Turret2 to Turret9 at 9 to 16, Body 17, Lf_Spon 18, Rt_Spon 19, ChinTur 20, Mast 21, Lf_Pint
	// 22 and Rt_Pint 23. Inserting or reordering an entry shifts every later position for anything
	// that reads by index.
	locations.clear();
	locations.add("Front");
	locations.add("Left");
	locations.add("Right");
	locations.add("Rear");
	locations.add("Turret");
	locations.add("Front Left");
	locations.add("Front Right");
	locations.add("Rear Left");
	locations.add("Rear Right");
	// Plain "Turret" is already at index 4, so the numbering starts at 2. The loop adds eight
	// names, Turret2 through Turret9.
	for (int i = 2; i <= 9; i++) {//add extra turrets
	    locations.add("Turret" + Integer.toString(i));
	}
	locations.add("Body");
	locations.add("Lf_Spon");
	locations.add("Rt_Spon");
	locations.add("ChinTur");
	locations.add("Mast");
	locations.add("Lf_Pint");
	locations.add("Rt_Pint");
	
	
	// equipment ids that may be mounted on a mast
	MAST_MOUNTABLE_PARTS = new ArrayList<>();
	MAST_MOUNTABLE_PARTS.add(359);
	MAST_MOUNTABLE_PARTS.add(360);
	MAST_MOUNTABLE_PARTS.add(363);
	MAST_MOUNTABLE_PARTS.add(436);
	MAST_MOUNTABLE_PARTS.add(440);
	MAST_MOUNTABLE_PARTS.add(535);
	MAST_MOUNTABLE_PARTS.add(539);
	MAST_MOUNTABLE_PARTS.add(540);
	MAST_MOUNTABLE_PARTS.add(541);
	MAST_MOUNTABLE_PARTS.add(542);
	MAST_MOUNTABLE_PARTS.add(246);
	MAST_MOUNTABLE_PARTS.add(247);
	MAST_MOUNTABLE_PARTS.add(248);
	MAST_MOUNTABLE_PARTS.add(416);
	MAST_MOUNTABLE_PARTS.add(417);
	MAST_MOUNTABLE_PARTS.add(418);
	MAST_MOUNTABLE_PARTS.add(419);
	
	// 245 is already in NONEQUIPMENT_PARTS, so the merge loop below skips it.
	MISPLACED_PARTS = new ArrayList<>();
	MISPLACED_PARTS.add(245);
	MISPLACED_PARTS.add(301);
	MISPLACED_PARTS.add(305);
	MISPLACED_PARTS.add(312);
	MISPLACED_PARTS.add(315);
	MISPLACED_PARTS.add(316);
	MISPLACED_PARTS.add(317);
	MISPLACED_PARTS.add(324);
	MISPLACED_PARTS.add(291);
	MISPLACED_PARTS.add(331);
	MISPLACED_PARTS.add(336);
	MISPLACED_PARTS.add(415);
	MISPLACED_PARTS.add(435);
	MISPLACED_PARTS.add(811);
	// misplaced parts also count as non-equipment, without adding duplicates
	for (Integer part : MISPLACED_PARTS) {
	    if (!NONEQUIPMENT_PARTS.contains(part)) {
		NONEQUIPMENT_PARTS.add(part);
	    }
	}
	
	// These two lists are not final, unlike the other lists, so they can be replaced after
	// construction.
	BODY_PROHIBITED_CLASSES = new ArrayList<>();
	BODY_PROHIBITED_CLASSES.addAll(Arrays.asList(ENERGY_WEAPONS));
	BODY_PROHIBITED_CLASSES.addAll(Arrays.asList(BALLISTIC_WEAPONS));
	BODY_PROHIBITED_CLASSES.addAll(Arrays.asList(MISSILE_WEAPONS));
	BODY_PROHIBITED_CLASSES.addAll(Arrays.asList(120));
	// Derived from the class list through DatabaseHandler, so this has to stay the last step,
	// after every class is added. The lookup runs on every SupportCommon construction.
	BODY_PROHIBITED_EQUIPMENTS =  DatabaseHandler.getMechtech_wpn_ids_to_eq_classes(BODY_PROHIBITED_CLASSES);
	
    }

}

package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AeroCommon extends MechCommon implements Serializable{
	/**
	 * Always returns six slots in a fixed order. Wing and side templates leave slots 3 and 4 blank
	 * so indexes stay aligned with the other layouts, and unlisted templates get the six fore/aft
	 * names.
	 */
	public static String[] getLocationNames (int tempid) {
		switch (tempid) {
		case 70:
		case 60:
		case 61:
		case 62:
		case 50:
		case 51:
		case 52:
		case 40:
		case 42:
			return new String[] { "Nose", "Fore-Left", "Fore-Right", "Aft-Left", "Aft-Right", "Aft" };
		case 11:
		case 13:
		case 20:
		case 14:
		case 30:
		case 12:
		case 10:
			return new String[] { "Nose",  "Left Wing", "Right Wing", "", "", "Aft" };
		case 21:
   		case 31:
   			return new String[] { "Nose", "Left Side", "Right Side", "", "", "Aft" };
		}
		return new String[] { "Nose", "Fore-Left", "Fore-Right", "Aft-Left", "Aft-Right", "Aft"};
	}
	
	/**
	 * Provides the maximum armor point allocations for the given unit template
	 * 
	 * @param tempid
	 * @param safetonnageweight
	 * @param locationcount
	 * @param techbase
	 * @param reftonnageweight
	 * @param rundoublepacks
	 * @return Double[] with three armor allocation values
	 */
	public static Double[] getMaximumArmor( int tempid, double safetonnageweight, int locationcount, String techbase, double reftonnageweight, boolean rundoublepacks) {
		switch (tempid) {
		case 20:
		case 30:
			// Returns three values per template. Here the second is 4.5 per location, so 4
			// locations give 18 before rounding, and Primitive tech lowers the third from 1.0 to
			// 0.66 per location.
			if (techbase.contains("Primitive")) return new Double[] { 0.0, RoundToHalfDown(locationcount * 4.5, rundoublepacks), locationcount * 0.66 };
			return new Double[] { 0.0, RoundToHalfDown(locationcount * 4.5, rundoublepacks), locationcount * 1.0};
			
		case 21:
   		case 31:
   			if (techbase.contains("Primitive")) return new Double[] { 0.0, RoundToHalfDown(locationcount * 3.6, rundoublepacks), locationcount * 0.66 };
			return new Double[] { 0.0, RoundToHalfDown(locationcount * 3.6, rundoublepacks), locationcount * 1.0};
   			
		case 40:
		case 42:
		case 51:
		case 70:
			// Template 70 shares this case group but uses its own formula: tonnage / 3 + 60.
			if (tempid == 70) return new Double[] { 0.0, RoundToHalfDown(reftonnageweight/3+60, rundoublepacks), round(locationcount/10.0, rundoublepacks) };
			else if (techbase.contains("Primitive")) return new Double[] { 0.0, RoundToHalfDown(reftonnageweight/12 * 1.0, rundoublepacks), round(locationcount/10.0, rundoublepacks) };
			return new Double[] { 0.0, RoundToHalfDown(reftonnageweight/12 * 1.0, rundoublepacks), round(locationcount/10.0, rundoublepacks) };
				
		case 50:
		case 52:
			if (techbase.contains("Primitive")) return new Double[] { 0.0, RoundToHalfDown(reftonnageweight/12 * 1.0, rundoublepacks), round(locationcount/10.0, rundoublepacks) };
			return new Double[] { 0.0, RoundToHalfDown(reftonnageweight/50 * 1.0, rundoublepacks), round(locationcount/10.0, rundoublepacks) };
			
		case 60:
		case 61:
		case 62:
			if (techbase.contains("Primitive")) return new Double[] { 0.0, RoundToHalfDown(reftonnageweight/12 * 1.0, rundoublepacks), round(locationcount/10.0, rundoublepacks) };
			return new Double[] { 0.0, RoundToHalfDown(reftonnageweight/50 * 1.0, rundoublepacks), round(locationcount/10.0, rundoublepacks) };
			
		case 10:
    		return new Double[] { safetonnageweight * 1.0, 0.0, 0.0};
		case 13:
			
			ArrayList<Internalmax> internaltable = new ArrayList<Internalmax>();
			internaltable.add(new Internalmax(10, 3, 4, 3, 1, 2));  
			internaltable.add(new Internalmax(15, 3, 5, 4, 2, 3));  
			internaltable.add(new Internalmax(20, 3, 6, 5, 3, 4));  
			internaltable.add(new Internalmax(25, 3, 8, 6, 4, 6));  
			internaltable.add(new Internalmax(30, 3, 10, 7, 5, 7));
			internaltable.add(new Internalmax(35, 3, 11, 8, 6, 8));  
			internaltable.add(new Internalmax(40, 3, 12, 10, 6, 10));  
			internaltable.add(new Internalmax(45, 3, 14, 11, 7, 11));  
			internaltable.add(new Internalmax(50, 3, 16, 12, 8, 12));
			internaltable.add(new Internalmax(55, 3, 18, 13, 9, 13));  
			
			// Row 4 is the fallback when no row matches. The match uses exact double equality, so
			// only 10, 15, …, 55 select their own row.
			Internalmax curstruct = internaltable.get(4);
			for (Internalmax struct : internaltable) {
				if (struct.tonnage == safetonnageweight) {
					curstruct = struct;
					break;
				}
			}
			
			// Twice the centre torso, plus 9, plus four times each of side torso, arm and leg. The
			// second returned value is this total over 16.
			int totalarmor = (curstruct.centertorso*2) + 9 + (curstruct.sidetorso *4) + (curstruct.arm * 4) + (curstruct.leg * 4);
			double havearmor = RoundToHalfUp(totalarmor/16.0, rundoublepacks);
			double haatotal = 0.0;
			return new Double[] { (double) totalarmor, havearmor, haatotal};
	
		case 11:
		case 12:
		case 14:
			return new Double[] { safetonnageweight * 8.0, 0.0, 0.0};
		
		default:
			// Unlisted templates get three zeros.
			return new Double[] { 0.0, 0.0, 0.0};
		}
	}
	
	public static double getStructuralIntegrityMass( int tempid, int locationcount, double reftonnageweight, boolean rundoublepacks) {
		double structuremass = 0.0;
		switch (tempid) {
		case 40:
		case 41:
		case 42:
			return RoundToHalfUp(reftonnageweight/150.0, rundoublepacks);
			
		case 50:
		case 52:
		case 51:
			// Example: 3 locations at 200000 tons gives 600 before rounding.
			return RoundToHalfUp(locationcount * reftonnageweight / 1000.0, rundoublepacks);
			
		case 60:
		case 61:
		case 62:
			return RoundToHalfUp(locationcount * reftonnageweight / 1000.0, rundoublepacks);
			
		case 70:
			return RoundToHalfUp(reftonnageweight/100.0, rundoublepacks);
			
			case 21:
    		case 31:
    			return RoundToHalfUp(locationcount * reftonnageweight/500.0, rundoublepacks);

    		case 20:
    		case 30:
    			return RoundToHalfUp(locationcount * reftonnageweight/200.0, rundoublepacks);
			
		}
		// Templates not listed, including 10-14, return 0.
		return structuremass;
	}

	/**
	 * 
	 * @param tempid
	 * @param techbase
	 * @param techid
	 * @param techidsub 0 selects the 0.065 factor, any other value the 0.061 factor
	 * @param reftonnageweight
	 * @param enginerating
	 * @param rundoublepacks
	 * @return
	 */
	public static double getEngineMass(int tempid, String techbase, int techid, int techidsub, double reftonnageweight, int enginerating, boolean rundoublepacks) {
		double enginemass =0.0;
		
    	// The tempid ranges are disjoint, so at most one branch assigns, and templates outside
    	// 20-79 return 0. Example: 50 tons, rating 5, techidsub 0 gives 50 × 0.065 × 5 = 16.25
    	// before rounding.
    	if ((tempid >= 20  && tempid < 30) ) {
    		if (techbase.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techid, tempid)[0]  * reftonnageweight * enginerating, rundoublepacks);
    		else if (techidsub ==0) enginemass = RoundToHalfUp( reftonnageweight * 0.065 * enginerating, rundoublepacks);
    		else enginemass = RoundToHalfUp( reftonnageweight * 0.061 * enginerating, rundoublepacks);
    	}
    	
    	if (tempid >= 40  && tempid < 50) {
    		// The 40s and 70s ignore enginerating, so mass depends on tonnage alone.
    		if (techbase.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techid, tempid)[0]  * reftonnageweight , rundoublepacks);
    		else enginemass = RoundToHalfUp(0.012 * reftonnageweight, rundoublepacks);
    	}
    	
    	if (tempid >= 70  && tempid < 80) {
    		if (techbase.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techid, tempid)[0]  * reftonnageweight , rundoublepacks);
    		else enginemass = RoundToHalfUp(0.012 * reftonnageweight, rundoublepacks);
    	}
    	
    	// Template 51 is excluded here and handled only for Primitive tech below, so a
    	// non-Primitive 51 returns 0.
    	if (tempid >= 50 && tempid < 70 && tempid != 51 ) {
    		if (techbase.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techid, tempid)[0] * reftonnageweight * enginerating  , rundoublepacks);
    		else enginemass = RoundToHalfUp( reftonnageweight * 0.06 * enginerating  , rundoublepacks); //6% of spacecraft weight, x Maneuver class
    	}
    	     			
    	if (tempid >= 30  && tempid < 40) {
    		if (techbase.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techid, tempid)[0]  * reftonnageweight * enginerating, rundoublepacks);
    		else if (techidsub ==0) enginemass = RoundToHalfUp( reftonnageweight * 0.065 * enginerating, rundoublepacks);
    		else enginemass = RoundToHalfUp( reftonnageweight * 0.061 * enginerating, rundoublepacks);
    	}

    	if (tempid == 51) {
    		if (techbase.contains("Primitive")) enginemass = RoundToHalfUp(getEngineFactors (techid, tempid)[0]  * reftonnageweight * enginerating, rundoublepacks);
    	}	
		return enginemass;
		
	}
	
	public static Integer[] getGravDeckMass (int tempid, int locationcount) {
		
		int mass = 50;
		int gravdeckitemid = 448;
		
		if (tempid >= 100) {
			mass = 100;
			gravdeckitemid = 449;
		}
		// This check overrides the one above, so above 250 the 500/450 pair wins. Both thresholds
		// test tempid, not tonnage.
		if (tempid > 250) {
			mass = 500;
			gravdeckitemid = 450;
		}
			
		mass = mass * locationcount;
		// Returns {item id, total mass}. Example: tempid 120 with 3 decks gives {449, 300}.
		return new Integer[]{gravdeckitemid, mass};
	}
	
	public static double getCargoBayMass(AeroComponent component,  double reftonnageweight, boolean rundoublepacks) {
		double opmass = reftonnageweight;
		
		if (component != null) {
			// Reference 320 adds a flat 2.5 instead of scaling and is not rounded, so 10 tons
			// gives 12.5. A null component returns the tonnage unchanged.
			if (component.referenceid == 320) opmass = ((reftonnageweight - 1.0)* 1.0) + 3.5;
			else opmass = RoundToHalfUp(component.mass * reftonnageweight, rundoublepacks);
		}
		return opmass;
	}
	
	public static double getCargoBayCapacity (AeroComponent component,  double baytonnageweight) {
		// Inverse of the cargo mass scaling: bay tonnage divided by the component's per-ton
		// factor. A null component returns the tonnage as given.
		if (component != null) return RoundToKilo(baytonnageweight/component.mass);
		else return baytonnageweight;
	}
	
	public static int getMaxDoors( int tempid, double reftonnageweight) {
		switch (tempid) {
		case 70:
			// Example: 150000 tons gives ceil(2) + 8 = 10 doors.
			return (int)MFCommon.safeceil((reftonnageweight/75000.0)) + 8;
			
		case 13:
		case 10:
		case 11:
		case 12:
		case 14:
			return 0;
			
		case 50:
		case 51:
		case 52:
		case 60:
		case 62:
		case 61:
			return (int)MFCommon.safeceil((reftonnageweight/100000.0)) + 8;
			
		case 40:
		case 42:
			return (int)MFCommon.safeceil((reftonnageweight/50000.0)) + 7;
			
		case 30:
		case 31:
			return (int)MFCommon.safeceil((reftonnageweight/50000.0)) + 7;
			
		case 20:
			return 2;
		case 21:
    		return 4;
			
		default:
			// The default uses the same formula as 30/31 and 40/42.
			return (int)MFCommon.safeceil((reftonnageweight/50000.0)) + 7;
		}
	}

	/**
	 * Sort keys for location codes. A blank code sorts after "Body", and any unknown code sorts
	 * last at 100000.
	 */
	public static int getNumericalLoc (String location) {
		switch (location) {
		case "Nose":
			return 0;
		case "FL/R":
			return 5000;
		case "LW":
			return 10000;
		case "LW(A)":
			return 11000;
		case "RW":
			return 12000;
		case "RW(A)":
			return 13000;
		case "L/RW":
			return 14000;
		case "L/RW(A)":
			return 15000;
		case "L/RBS":
			return 20000;
		case "AL/R":
			return 25000;
		case "Aft":
			return 30000;
		case "Body":
			return 50000;
		case "":
			return 60000;
		default:
			return 100000;

		}
	}
	/**
	 * Codes here must match those in getNumericalLoc and getLocationCode. Unknown codes give "".
	 */
	public static String getLocationName (String position) {
		switch (position) {
		case "Nose":
			return "Nose";
		case "FL/R":
			return "Fore Left/Right";
		case "LW":
			return "Left Wing";
		case "LW(A)":
			return "Left Wing (Aft)";
		case "RW":
			return "Right Wing";
		case "RW(A)":
			return "Right Wing (Aft)";
		case "L/RW":
			return "Left/Right Wings";
		case "L/RW(A)":
			return "Left/Right Wings (Aft)";
		case "L/RBS":
			return "Left/Right Broadside";
		case "AL/R":
			return "Aft Left/Right";
		case "Aft":
			return "Aft";
		case "Body":
			return "Body";
		default:
			return "";
		}
	}
	/**
	 * Inverse of getLocationName. Unknown or blank names give "".
	 */
	public static String getLocationCode (String position) {
		switch (position) {
		case "Nose":
			return "Nose";
		case "Fore Left/Right":
			return "FL/R";
		case "Right Wing":
			return "RW";
		
		case "Right Wing (Aft)":
			return "RW(A)";
		case "Left Wing":
			return "LW";
		case "Left Wing (Aft)":
			return "LW(A)";
		case "Left/Right Wings":
			return "L/RW";
		case "Left/Right Wings (Aft)":
			return "L/RW(A)";
		case "Left/Right Broadside":
			return "L/RBS";
		case  "Aft Left/Right":
			return "AL/R";
		case "Aft":
			return "Aft";
		case "Body":
			return "Body";
		default:
			return "";
		}
	}
	
	public static String NormalizeWeaponName (String weaponname) {
		weaponname = weaponname.replace("(C)",  "");  
		// Must come before the "(I" removal, which would otherwise leave "S)" behind.
		weaponname = weaponname.replace("(IS)",  "");
		weaponname = weaponname.replace("(I-OS)",  "I-OS");
		//protect "(Infer" and "(Industrial" from the "(I" removal below
		weaponname = weaponname.replace("(Infer",  "(nfer");
		weaponname = weaponname.replace("(Industrial",  "(Dustrial");
		// This blanket removal of "(I" is why the lines around it exist. "(IS)" and "(I-OS)" are
		// handled before it and "(Infer" and "(Industrial" are masked, so moving any of those
		// lines after this one would corrupt those names.
		weaponname = weaponname.replace("(I",  "");
		weaponname = weaponname.replace("(Dustrial",  "(Industrial");
		weaponname = weaponname.replace("(nfer",  "(Infer");
		weaponname = weaponname.replace("(THB)",  "");
		weaponname = weaponname.replace("C&sup3;",  "C3");
		weaponname = weaponname.replace("C^(3)",  "C3");		
		weaponname = weaponname.replace("C\u0142",  "C3");		
		weaponname = weaponname.replace("Rem Sen",  "Remote Sensor");
		weaponname = weaponname.replace("LRM-",  "LRM");
		weaponname = weaponname.replace("SRM-",  "SRM");
		weaponname = weaponname.replace("MML-",  "MML");
		weaponname = weaponname.replace("HAG-",  "HAG");
		weaponname = weaponname.replace("HAG ",  "HAG");
		weaponname = weaponname.replace("Thunderbolt-",  "Thunderbolt ");
		weaponname = weaponname.replace("Meduim",  "Medium");
		// Restores the parentheses taken off above, and also adds them to a bare "I-OS".
		weaponname = weaponname.replace("I-OS",  "(I-OS)");
		
		//special cases:
		weaponname = weaponname.replace("Anti Personnel Gauss",  "AP Gauss Rifle");
		weaponname = weaponname.replace("Void Sig System(6)",  "Void-Signature System");
		weaponname = weaponname.replace("Void Sig System(1)",  "Void-Signature System");
		weaponname = weaponname.replace("SB Gauss Rifle (UB)",  "SBGauss");
		weaponname = weaponname.replace("'Mech Mortar",  "Mech Mortar");
		weaponname = weaponname.replace("Angel ECM Suite",  "Angel ECM");
		weaponname = weaponname.replace("Bloodhound Probe",  "Bloodhound AP");
		weaponname = weaponname.replace("AR10",  "AR-10");
		weaponname = weaponname.replace("Killer Whale Missiles",  "Killer Whale");
		weaponname = weaponname.replace("White Shark Missiles",  "White Shark");
		weaponname = weaponname.replace("Barracuda Missiles",  "Barracuda");
				
		//strip wildcard markers
		weaponname = weaponname.replace("gauss*",  "Gauss");
		weaponname = weaponname.replace("artemis*",  "Artemis");
		// Must follow the "gauss*" and "artemis*" lines. Run first, it would turn "artemis*" into
		// "artemi".
		weaponname = weaponname.replace("s*",  "");
		weaponname = weaponname.replace("*",  "").trim();

		//drop a trailing plural "s", except for names that keep it
		if ((weaponname.length() > 1) && (weaponname.substring(weaponname.length()-1).equals("s")) && (!weaponname.contains("Artemis")) && (!weaponname.contains("Gauss")) && (!weaponname.contains("Sensors"))) {
			
			// Example: "SRM-6s" became "SRM6s" above and leaves here as "SRM6".
			weaponname = weaponname.substring(0, weaponname.length()-1);
		}
		
		return weaponname;
	}
	
	/**
	 * This method splits the list of Aerospace weapons into individual arcs. It assumes the correct weapons are already split in the same bay.
	 * That per bay, it will (re-)use the same weapon system mass per bay. To correct for this, the method will read out the actual weapon system mass, 
	 * divide it by the number of arcs and then correct the bay weapon mass by the ammomass
	 * @param weaponlist
	 * @param techtype
	 * @return
	 */
    public List<AeroWeapon> ExplodeWeaponArcs(List<AeroWeapon> weaponlist, int techtype){

        String[] weaponlocs = new String[] {"AL/R", "FL/R", "L/RBS", "L/RW", "L/RW(A)"};
        String[] weaponlocs_left = new String[] { "AL", "FL", "LBS", "LW", "LW(A)"};
        String[] weaponlocs_right = new String[] { "AR", "FR", "RBS", "RW", "RW(A)"};
        List<AeroWeapon> replaceweapons = new ArrayList<AeroWeapon>();

    	int lastbayid = -1;
    	//check for phantom weapons: an empty location in the same bay takes the previous weapon's location
        List<AeroWeapon> holdweaponlist = new ArrayList<AeroWeapon>();
    	for (AeroWeapon curweapon: weaponlist) {
    		// Relies on list order. An entry with an empty location copies the location of the
    		// entry just before it, and only when both share a bay id. The input weapon objects
    		// are changed in place.
    		if  (curweapon._weaponloc.length() == 0 && lastbayid == curweapon._weaponbay ) {
    			curweapon._weaponloc = holdweaponlist.get(holdweaponlist.size()-1)._weaponloc;
    		}
    		
    		holdweaponlist.add(curweapon);
    		lastbayid = curweapon._weaponbay;
    	}
    	
        for (AeroWeapon curweapon: holdweaponlist) {
        	AeroWeapon curweapon_right = null;
        	AeroWeapon curweapon_left = null;
        	
        	// The three location arrays are parallel: the index found here picks the left and
        	// right codes, e.g. "AL/R" at 0 becomes "AL" and "AR". Any edit must keep them
        	// aligned.
        	int position = java.util.Arrays.asList(weaponlocs).indexOf(curweapon._weaponloc);

        	int explodeammo = curweapon._weaponammo;
        	if (curweapon._weaponammo > 0 && mechtech_wpn_hash.get(curweapon._mechtech_wpn_id) != null) {
				//split the bay mass into weapon system mass and ammo mass
				double baseweaponmass =  Double.parseDouble(mechtech_wpn_hash.get(curweapon._mechtech_wpn_id)._mass.replaceAll( "," , "" ).trim());
				// The system mass is doubled for a split location because each arc later takes
				// half. Example: base mass 2, count 3, split gives 12, so each arc gets 6.
				curweapon.weapon_system_mass = baseweaponmass * curweapon._weaponcnt * (position > -1 ? 2.0 : 1.0);  //no exploding happens at this stage
				// Whatever bay mass exceeds the system mass counts as ammo. When the ammo is 0 or
				// the weapon id is not in the table, both fields keep their earlier values.
				curweapon.weapon_ammo_mass = curweapon._weaponmass - curweapon.weapon_system_mass;
        	}
			
        	if (position > -1) {
	        	curweapon.splitweapon = true;
				try {
					curweapon_left = (AeroWeapon) curweapon.clone();
					curweapon_right = (AeroWeapon) curweapon.clone();
				} catch (Exception weaponex) {
				}
	
				curweapon_left._weaponloc = java.util.Arrays.asList(weaponlocs_left).get(position);
				// Halves are floored, so odd totals lose one: bay heat 7 gives 3 per arc, and a
				// system mass of 5 gives 2 per arc.
				curweapon_left._weaponheat = (int) Math.floor(curweapon._weaponheat /2);
				curweapon_left.weapon_system_mass = Math.floor(curweapon.weapon_system_mass / 2.0);
				// From techtype 20 up, both arcs take half the ammo mass and the full ammo count.
				// Below 20, the left arc keeps all the ammo mass and ammo count, and the right arc
				// gets neither.
				if (techtype >= 20) curweapon_left.weapon_ammo_mass = Math.floor(curweapon.weapon_ammo_mass / 2.0 );
				else curweapon_left.weapon_ammo_mass = curweapon.weapon_ammo_mass;
				
				curweapon_left._weaponmass = curweapon_left.weapon_system_mass + curweapon_left.weapon_ammo_mass;
				curweapon_left._weaponammo = curweapon._weaponammo;
				replaceweapons.add(curweapon_left);
	
				curweapon_right._weaponloc = java.util.Arrays.asList(weaponlocs_right).get(position);
				curweapon_right._weaponheat = (int) Math.floor(curweapon._weaponheat /2);
				curweapon_right.weapon_system_mass = Math.floor(curweapon.weapon_system_mass / 2.0);
				curweapon_right.weapon_ammo_mass = techtype >= 20 ? Math.floor(curweapon.weapon_ammo_mass / 2.0 ) : 0.0;
				curweapon_right._weaponmass = curweapon_left.weapon_system_mass + curweapon_left.weapon_ammo_mass;
				curweapon_right._weaponammo = techtype >= 20 ? curweapon._weaponammo : 0;
				replaceweapons.add(curweapon_right);
	
	        }
        	else {
        		curweapon.splitweapon = false;
				replaceweapons.add(curweapon);
        	}
        }
        
        return replaceweapons;
    }

	public double ResolveWeaponHeatAero(AeroWeapon curweapon, String bvversion) {
		
		double weaponheat = 0;
		
        String heatstring = "";
        
		// Weapons in any location containing "Ext" always get 0 heat.
		if (!curweapon._weaponloc.contains("Ext")) {
			long startnanos = 0;
			long elapsed = 0;
			long time1 = 0;
			long time2 = 0;
			
			// Lowercased so "BV2" and "bv2" both match below.
			bvversion = bvversion.toLowerCase();
			
				startnanos =  System.currentTimeMillis();
				Mechtech_wpn curmechtech = mechtech_wpn_hash.get(curweapon._mechtech_wpn_id);
				if (curmechtech != null) heatstring = curmechtech._aero_heat;
				else heatstring = "0";
				elapsed = System.currentTimeMillis() - startnanos;
				
				startnanos =  System.currentTimeMillis();
			
			// Keeps digits and dots, so "12.5" survives here but fails Integer.parseInt below. The
			// caught exception leaves the heat at 0, which then falls through to the bay share.
			heatstring = heatstring.replaceAll("[^\\d.]", "");
			try {

				weaponheat += (double) Integer.parseInt(heatstring) + 0.0;

			} catch (Exception ex) {
			}
			
			elapsed += System.currentTimeMillis() - startnanos;
			startnanos =  System.currentTimeMillis();
			
			if (curweapon._weaponname.contains("Streak")) weaponheat *= 0.5;
			
			// Matches any name containing "OS". Streak halving applies first, so a Streak OS
			// weapon under bv2 ends at one eighth.
			if (curweapon._weaponname.contains("OS") && bvversion.equals("bv2")  ) {
				weaponheat *= 0.25;
			}
			
			if (curweapon._weaponname.contains("OS") && bvversion.equals("bv1") ) {
				weaponheat = 0; 
			}
			
			//fall back to the per-weapon share of the bay heat
			if (weaponheat == 0 && curweapon._weaponheat > 0) weaponheat = Math.floor(curweapon._weaponheat / Math.floor(curweapon._weaponcnt));
			
			elapsed += System.currentTimeMillis() - startnanos;
			
		}
		return weaponheat;
	}
	
}

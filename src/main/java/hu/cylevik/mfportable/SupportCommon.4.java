package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.HashMap;

public class SupportCommon extends MechCommon  implements Serializable {
	public String GenerateTextOutput(SupportDetail support) {
		String retval = "";
		// The techbase text is whatever follows the first "/" in tech. With no "/", indexOf gives
		// -1, so substring(0) keeps the whole string. The label is "IS" unless the tech contains
		// "Clan".
		String class_techbase = 
    			  support.get_tech().substring(support.get_tech().indexOf("/")+1).trim()
    			  + " "
    			  + ( !support.get_tech().contains("Clan") ? "IS" : "Clan")
    			  + " "
    			  + ( support.get_config().contains("Quad") ? "Quad " : "")
    			  + support.get_config();
    	String sdat = support.get_source();
        String sbki = (support.get_subtro() != null ? (sdat + " / " + support.get_subtro()) :  sdat );
    	retval +="<!DOCTYPE html><html><body>";
    	retval += "<br/>" + "<b>"+ support.get_name() + " " + support.get_varnt()+"</b>";
    	retval += "<br/><i>"+class_techbase+"</i>"; 
    	retval += "<br/><br/>Original: <a href=\""+MFCommon.DISPLAY_WEB_SUPPORT + support.get_id()+"\">"+ MFCommon.DISPLAY_WEB_SUPPORT + support.get_id()+"</a>";
    	retval += "<br/><br/>Source: " + (sbki);
    	retval += "<br/>Type/Model:" + "<b>" + support.get_name() + " " + support.get_varnt()+"</b>";
    	retval += "<br/>Tech: " + support.get_tech();
    	retval += "<br/>Config: " + support.get_config();
    	retval += "<br/>Rules: " + support.get_rules();
    	retval += "<br/><br/>Mass: " + support.get_mass()+" tons";
    	// A doubled "Endo Steel" in the structure type is collapsed to one.
    	retval += "<br/>Chassis: " + support.get_internaltype().replace("Endo Steel Endo Steel", "Endo Steel");
    	retval += "<br/>Power Plant: " + support.get_enginetype();
    	// the parsed MP values are not used; the speeds come from the numeric fields
    	if (!support.get_walking().contains("[")) 
    		Double.parseDouble(support.get_walking());
    	else 
    		Double.parseDouble(support.get_walking().substring(0,support.get_walking().indexOf("["))); 
    	// Same as walking: the parse result is unused, but text before "[" that is not numeric
    	// still throws NumberFormatException and ends the whole page build.
    	if (!support.get_running().contains("[")) {
    		Double.parseDouble(support.get_running()); 
    	} else {
    		Double.parseDouble(support.get_running().substring(0,support.get_running().indexOf("["))); 
    	}
        // Each MP is shown as 10.8 km/h, so 5 MP gives "54.0 km/h". "%.1f" uses the default
        // locale, so the decimal mark may be a comma.
        retval += "<br/>Cruise Speed: " + String.format("%.1f",support.getNum_walking()*10.8) + " km/h";
        retval += "<br/>Flank Speed: " + String.format("%.1f",support.getNum_running()*10.8) + " km/h";
        if (support.get_jumping() == null || support.get_jumping().length() < 1) retval += "<br/>Jump Jets: none";
        else {
        	// Only the first character is parsed, so "0" or "0[...]" counts as no jump jets. A
        	// non-digit first character throws.
        	if (Integer.parseInt(support.get_jumping().substring(0,1)) == 0) retval += "<br/>Jump Jets: none"; 
            else {
            	retval += "<br/>Jump Jets: "+support.get_jumping(); 
            	retval += "<br/>Jump Jet Manufacturer: " + support.get_jumpjetmanufacturer();
            	}
        }
     	retval += "<br/>Armor Type: " + support.get_armor_manufacturer() + " " + support.get_armor_type();
    	
    	// Armament
    	retval += "<br/>" + "Armament:" ;
    	for (SupportWeapon weapon : support.getSupport_weapons() ) {
    		// The summary list hides entries that IsNonWeapon flags. The table further down still
    		// lists every weapon row. A count is printed only when it is above zero.
    		if (!IsNonWeapon(weapon.get_mechtech_wpn_id()))  
				{
					if (weapon.get_weaponcnt() > 0) retval += "<br/> " + weapon.get_weaponcnt() + " " + weapon.get_weaponname();
					else retval += "<br/> " + weapon.get_weaponname();
				}
    		}
    	
    	retval += "<br/>Manufacturer: " + support.get_manufacturer();
    	retval += "<br/> Location: " + support.get_location();
    	retval += "<br/>Communications System: " + support.get_communicationsystem();
    	retval += "<br/>Targeting and Tracking System: " + support.get_targetingsystem();
    	
    	retval += "<br/><br/>";
    	// overview first
    	if (support.get_overview().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Overview:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_overview() + "</p>";
    	}
    	if (support.get_capabilities().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Capabilities:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_capabilities() + "</p>";
    	}
    	if (support.get_deployment().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Deployment:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_deployment() + "</p>";
    	}
    	if (support.get_variants().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Variants:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_variants() + "</p>";
    	}
    	if (support.get_battlehistory().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Battle History:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_battlehistory() + "</p>";
    	}
     	if (support.get_notable().length() > 5) { 
    	    retval += "<br/><br/>" + "<b>" + "==Notable Mechwarriors:" + "==</b>"; 
    	    retval += "<br/>"+"<p style=\"text-align:justify;\">" + support.get_notable() + "</p>";
    	}
     	retval+= "<span style=\"font-family:monospace;\"><pre><tt>";
        	retval += "<br/>---------------------------------------------------------";
        	retval += "<br/>"+ "Type/Model: " + "<b>"+ support.get_name() + " " + support.get_varnt()+"</b>";
        	retval += "<br/>Mass: " + support.get_mass()+" tons";
     		retval += "<br/>Equipment rating: " + support.get_equipment_rating();
     		retval += "<br/>Chassis type: " + support.get_chassistype();
        	retval += "<b>"+"<br/><br/>Equipment:                                 Crits    Mass" + "</b>";
           	if (support.get_internalpoints() > 0) {
           		// Airship, Fixed Wing and Satellite configs label their structure "Structural
           		// Integrity" instead of internal structure points.
           		if (support.get_config().contains("Airship") || support.get_config().contains("Fixed Wing") || support.get_config().contains("Satellite")) {	
           			retval += "<br/>"+GetEqRow("Structural Integrity: "+padLeft(support.get_internalpoints(),3)+" ("+support.get_internaltype()+")", support.get_internalcrits(),support.get_internalmass(),56,44,52);	
           		} else retval += "<br/>"+GetEqRow("Int. Struct.: "+padLeft(support.get_internalpoints(),3)+" pts "+support.get_internaltype(), support.get_internalcrits(),support.get_internalmass(), 56, 44, 52);
           	}
           	if (support.get_chassis_modifications().length() > 0) retval += "<br/>Chassis modification(s): " + support.get_chassis_modifications();
           	if (support.get_enginemass() > 0) {
           			retval += "<br/>"+GetEqRow("Engine:"+ support.get_enginetype(), support.get_enginecrits(), support.get_enginemass(),56,44,52);
           			if (support.get_enginespecmass() > 0 || support.get_enginespeccrits()>0) {
               			retval += "<br/>"+GetEqRow(support.get_enginespec(), support.get_enginespeccrits(), support.get_enginespecmass(),56,44,52);	
           			}
           	}
           	// The shielding text is stored with "&amp;", which is turned back into "&" before
           	// output.
           	if (support.get_shieldingmass() > 0) retval += "<br/>"+GetEqRow(support.get_shielding().replace("&amp;","&"), support.get_shieldingcrits(), support.get_shieldingmass(),56,44,52);
           	if (support.get_poweramplifiermass()>0) retval +=  "<br/>"+GetEqRow(support.get_poweramplifier(), support.get_poweramplifiercrits(), support.get_poweramplifiermass(),56,44,52);
           	retval += "<br/>"+"   Cruise MP: "+padLeft(support.get_walking(),4);
           	retval += "<br/>"+"   Flank MP:  "+padLeft(support.get_running(),4);
           	retval += "<br/>"+"   Jumping MP:"+padLeft(support.get_jumping(),4);
           	retval +=  "<br/>"+GetEqRow("Heat Sinks:"+padLeft(support.get_heatsink_capacity(),7)+" "+support.get_heatsink_type(), support.get_heatsink_crits(), support.get_heatsink_mass(),56,44,52);
           	retval += "<br/>"+GetEqRow("Fuel:"+support.get_fuel(), 0 , support.get_fuelmass(),56,44,52);
           	String crewspecS = "";
           	if (support.get_crewspec() != null && support.get_crewspec().length() >1) crewspecS = " ("+support.get_crewspec() + ")";
           	retval += "<br/>"+GetEqRow("Crew:"+support.get_crew() + crewspecS, support.get_crewcrits() , support.get_crewmass(),56,44,52);
           	for (SupportEquipment eq : support.getSupport_equipments() ) {
           		String doors_str = ""; 
           		// A positive equipment crits value is printed as a door count after the name. The
           		// crits column for equipment is always 0.
           		if (eq.get_equipmentcrits() > 0) doors_str = eq.get_equipmentcrits() + " Doors (" + eq.get_equipmentdoors() + ")";
               	retval += "<br/>" + GetEqRow("" + MFCommon.CleanField(Integer.toString(eq.get_equipmentcnt()) + " " + eq.get_equipment())+ doors_str, 0 , eq.get_equipmentmass(),56,44,52);
           		}
           	retval += "<br/>" + GetEqRow("Armor Factor:"+padLeft(support.get_armor_points(),5)+" "+support.get_armor_type(), support.get_armor_crits() , support.get_armor_tonnage(),56,44,52);
           	
           	retval += "<br/><br/>                          Internal    Armor";
           	retval += "<br/>                          Structure   Value";
           	retval += "<br/>" + GetArmorRow("Front:", Integer.toString(support.get_ifront()), Integer.toString(support.get_afront()));
           	retval += "<br/>" + GetArmorRow("Left/Right Side:", Integer.toString(support.get_ileft())+"/"+Integer.toString(support.get_iright()), Integer.toString(support.get_aleft())+"/"+Integer.toString(support.get_aright()));				
           	if (support.get_irleft()>0) retval += "<br/>" + GetArmorRow("Left/Right Aft Side:", Integer.toString(support.get_irleft())+"/"+Integer.toString(support.get_irright()), Integer.toString(support.get_arleft())+"/"+Integer.toString(support.get_arright()));				
         	retval += "<br/>" + GetArmorRow("Rear:", Integer.toString(support.get_irear()), Integer.toString(support.get_arear()));
         	if (support.get_irotor()>0) retval += "<br/>" + GetArmorRow("Rotor:", Integer.toString(support.get_irotor()),Integer.toString( support.get_arotor()));
        	if (support.get_iturret()>0) retval += "<br/>" + GetArmorRow("Turret:", Integer.toString(support.get_iturret()), Integer.toString(support.get_aturret()));	
        	if (support.get_iturret2()>0) retval += "<br/>" + GetArmorRow("Turret2:", Integer.toString(support.get_iturret2()), Integer.toString(support.get_aturret2()));	
        	retval += "<br/><b><br/>Weapons and Equipment    Loc  Heat  Ammo   Crits     Mass" + "</b>";
        	retval += "<br/>---------------------------------------------------------";
         	double totalMass = 0.0;
         	int totalCrits = 0;
         	int totalHeat = 0;
         	for (SupportWeapon weapon : support.getSupport_weapons() ) {
         		retval += "<br/>"+ GetWeaponRow(Integer.toString(weapon.get_weaponcnt()), weapon.get_weaponname(), weapon.get_weaponloc(), Integer.toString(weapon.get_weaponheat()), Integer.toString(weapon.get_weaponammo()), Integer.toString(weapon.get_weaponcrits()), weapon.get_weaponmass());	
         		totalMass += weapon.get_weaponmass();
         		totalHeat += weapon.get_weaponheat();
         		totalCrits += weapon.get_weaponcrits(); 
         		}
         	retval += "<br/>---------------------------------------------------------";
         	// "TOTALS:" is split across the count and name columns. The sums add each row's stored
         	// heat, crits and mass as they stand.
         	retval += "<br/>"+GetWeaponRow("TO", "TALS:","",Integer.toString(totalHeat),"",Integer.toString(totalCrits),totalMass);
        	retval += "</tt></pre>"+"</span>";
        	retval += "<br/><b><br/>Calculated Factors"+"</b>";
        	if (support.get_cost() >0) {
        		retval += "<br/>" + (padRight("Total Cost:",19));
        		// "%1$,.0f" rounds to whole C-Bills with grouping, e.g. 1234567.8 becomes
        		// "1,234,568" in an English locale.
        		retval += String.format("%1$,.0f", support.get_cost()) ;
        		retval += " C-Bill";     	   	
        	}
        	String bv1_str = Integer.toString(support.get_bv());
        	// The second BV1 figure is shown in brackets only when it is positive and differs from
        	// both BV1 and BV2.
        	if (support.get_bv1_hm() > 0 && support.get_bv() != support.get_bv1_hm() && support.get_bv2() != support.get_bv1_hm()) {
         		bv1_str += " ("+Integer.toString(support.get_bv1_hm())+")";	
         	}
        	String bv2_str = Integer.toString(support.get_bv2());
        	if (support.get_bv2() != support.get_bv2_hm() && support.get_bv2_hm() > 0) {
         		bv2_str += " ("+Integer.toString(support.get_bv2_hm())+")";	
         	}
          	retval += "<br/>" + (padRight("Battle Value (BV1):",19))  + bv1_str;
          	if (support.get_bv1_w_c3()>0) retval += "<br/>" + (padRight("BV1 with C3:",19))  + Integer.toString(support.get_bv1_w_c3());
          	retval += "<br/>" + (padRight("Battle Value (BV2):",19))  + bv2_str;
	    retval += "</body></html>";
    	return retval;	
	}
	
	public double ResolveWeaponBV(DatabaseHandler db, SupportDetail support, SupportWeapon weapon, String bv) {
		double bvresult= 0.0;
		Mechtech_wpn wpn;
		// The mode is lower-cased, so "BV2" also matches. Any mode other than "bv2" uses the BV1
		// columns.
		String c_bvmode = bv.toLowerCase();
		// Rows whose location contains "Ext" take their BV from the ammo table, keyed by the same
		// weapon id.
		if (weapon.get_weaponloc().contains("Ext")) {
			Mechtech_ammo ammo = mechtech_ammo_hash.get(weapon._mechtech_wpn_id);
			if (c_bvmode.equals("bv2")) 
				bvresult = ammo._bv;
			else
				bvresult = ammo._bv1;
		} else  {
			wpn = mechtech_wpn_hash.get(weapon._mechtech_wpn_id);
			// An id not found in the weapon table contributes 0 BV.
			if (wpn == null) return 0.0;
			Mechtech_wpn fixedWpn = null;
			double bv_multiplier = 1.0;
		
	         
	        if (wpn._wpn_hmpname.contains("w/ Artemis") || wpn._wpn_hmpname.contains("w/Artemis") || wpn._wpn_hmpname.contains("+Art") || wpn._wpn_hmpname.contains("w/ Apollo")) {
	        	// look up the base weapon without the fire control system and apply its multiplier
	        	fixedWpn  = DatabaseHandler.getWeaponByName(wpn._wpn_hmpname.replace("w/ Artemis IV","").replace("w/Artemis IV","").replace("w/ Artemis V", "").replace("w/Artemis V", "").replace("+Art.V", "").replace("+Art.IV","").replace("w/ Apollo","").trim(), wpn._usedby);
               // "IV" is tested first because "IV" also contains "V". The `== 1.0` guards keep a
               // later test from overwriting a multiplier already set. If the base weapon's id is
               // not positive, the multiplier stays 1.0.
               if (fixedWpn._id> 0) {
            	   if (wpn._wpn_hmpname.contains("IV"))  bv_multiplier = 1.2;
            	   if (bv_multiplier == 1.0 && wpn._wpn_hmpname.contains("V"))  bv_multiplier = 1.3;	 
            	   if (bv_multiplier == 1.0 && wpn._wpn_hmpname.contains("Apollo"))  bv_multiplier = 1.15;	 
               }
		     } else {
		    	fixedWpn = DatabaseHandler.getWeaponById(wpn._id);
		     }
			if (c_bvmode.equals("bv2"))  
				bvresult = (fixedWpn._bv * bv_multiplier); 
			else  
				bvresult = (fixedWpn._bv1  * bv_multiplier);
			// targeting computer bonus
			if (support.isTarcomp() && wpn._tc.contains("Y") && !weapon._weaponname.contains("Machine")) {
		    	   if (c_bvmode.equals("bv2"))  bvresult *= 1.25; else bvresult *= 1.2;
			}
			// Hatchet
			if (weapon._weaponname.contains("Hatchet")) {
				bvresult = Math.ceil(Math.ceil(support._mass/5.0)*1.0)*1.5;
			}
			// Sword
			if (weapon._weaponname.contains("Sword")) {
				// 60 tons gives (ceil(6)+1)*1.725 = 12.075.
				bvresult = (Math.ceil(Math.ceil(support._mass/10.0)*1.0)+1)* 1.725;
			}
			// Whip and Flail have a fixed BV
			if (weapon._weaponname.contains("Whip")) {
				bvresult = 5.175000000000001;
			}
			if (weapon._weaponname.contains("Flail")) {
				bvresult = 11.0;
			}
			// Claw
			if (weapon._weaponname.contains("Claw")) {
				// 60 tons gives ceil(8.57)=9, and 9*1.275 = 11.475.
				bvresult = Math.ceil(support._mass*1.0/7.0)*1.0 * 1.275;
			}
			// Lance
			if (weapon._weaponname.contains("Lance")) {
				bvresult = Math.ceil(support._mass/5.0)*1.0;;
			}
			// Mace
			if (weapon._weaponname.contains("Mace")) {
				bvresult = Math.ceil(support._mass/4.0)*1.0;;
			}
			// Retractable Blade
			if (weapon._weaponname.contains("Retractable Blade")) {
				bvresult = Math.ceil(Math.ceil(support._mass/10.0)*1.0)* 1.725;
			}
			if (weapon._weaponname.contains("Talon")) {
				bvresult = Math.ceil(Math.ceil(support._mass/5.0))*1.0;
			}
			
			}
			return bvresult;
	}
	
	/**
	 * The mode must be exactly "bv2" or "bv1". Any other mode returns 1.0. The config must equal a
	 * key exactly, unlike the contains() checks used elsewhere.
	 */
	public double getSupportTypeModifier(String config , String bvmode) {
		double retval = 1.0;
		if (bvmode.equals("bv2")) {
			HashMap<String, Double> sptypec = new HashMap<String, Double>();
			sptypec.put("Tracked", 0.9);
			sptypec.put("Wheeled", 0.8);
			sptypec.put("Hover", 0.7);
			sptypec.put("Rail", 0.6);
			sptypec.put("Naval Vessel", 0.6);
			sptypec.put("VTOL", 0.7);
			sptypec.put("WiGE", 0.7);
			sptypec.put("Airship", 0.7);
			sptypec.put("Fixed Wing", 1.0);
			sptypec.put("Satellite", 0.7);
			// Reset so that an unmatched config yields 0.0 rather than 1.0.
			retval = 0.0;
			// unknown config: unboxing null throws and 0.0 is kept
			try {retval = (double)sptypec.get(config);} catch (Exception e) {};
		};
		
		if (bvmode.equals("bv1")) {
			HashMap<String, Double> sptype1 = new HashMap<String, Double>();
			sptype1.put("Tracked", 0.8);
			sptype1.put("Wheeled", 0.7);
			sptype1.put("Hover", 0.6);
			sptype1.put("Rail", 0.5);
			sptype1.put("Naval Vessel", 0.5);
			sptype1.put("VTOL", 0.4);
			sptype1.put("WiGE", 0.6);
			sptype1.put("Airship", 0.4);
			sptype1.put("Fixed Wing", 1.0);
			sptype1.put("Satellite", 0.6);
			retval = 0.0;
			try {retval = (double)sptype1.get(config);} catch (Exception e) {};		
		}
		return retval;
	}
	
	/**
	 * Modifiers are additive, and each modification is found by substring. For example, bv2 with
	 * Amphibious, Environmental Sealing and an armored motive system gives 0.2+0.1+0.1 = 0.4.
	 */
	public double getSupportChassisModifier(SupportDetail support, String mode) {
		double retval = 0.0;
		if (mode.equals("bv2")) {
			if (support.get_chassis_modifications().contains("Dune Buggy")) 
				retval += 0.1;
			if (support.get_chassis_modifications().contains("Amphibious")) 
				retval += 0.2;
			if (support.get_chassis_modifications().contains("Environmental Sealing")) 
				retval += 0.1;
		}
		if (mode.equals("bv1")) {	
			if (support.get_chassis_modifications().contains("Dune Buggy")) 
				retval += 0.05;
			if (support.get_chassis_modifications().contains("Amphibious")) 
				retval += 0.1;
			if (support.get_chassis_modifications().contains("Environmental Sealing")) 
				retval += 0.1;
		}
		// The armored motive system adds 0.1 in every mode, including an unrecognised one.
		if (support.isArmored_motive_system()) 
			retval += 0.1;
		return retval;
	}
	
}

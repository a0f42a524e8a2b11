package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SupportCommon extends MechCommon  implements Serializable {
	/**
	 * Matched against the equipment id of an item, while the lists below are matched against its
	 * weapon id.
	 */
	public static final Integer[] BODY_ONLY_PARTS;
	public static final Integer[] MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS;
	public static final String[] GROUND_AND_NAVAL_BASED_CONFIGS;
	public static final String[] AIRBORNE_BASED_CONFIGS;

	/**
	 * Ordered rating letters. Only the first character of each is compared.
	 */
	String[] ratingletters;

	// Templates
	public static class SupportTemplate implements Serializable {

		public String name; //Template name
		public String rs_template; //Template type name
		public int hexes; //Number of Hexes
		public double range_min; //Minimal Range
		public double range_max; //Maximal Range
		public int heights_above; //Number of levels above surface
		public int heights_below; //Number of levels below surface
		public int to_hit_modifier;




		public SupportTemplate(String name,
			 String rs_template,
			 int hexes,
			 double range_min,
			 double range_max,
			 int heights_above,
			 int heights_below,
			 int to_hit_modifier) {
			this.name=name;
			this.rs_template=rs_template;
			this.hexes=hexes;
			this.range_min=range_min;
			this.range_max =range_max;
			this.heights_above =heights_above;
			this.heights_below =heights_below;
			this.to_hit_modifier=to_hit_modifier;
		}

		public String getDesc() {


			return rs_template+"("+Integer.toString(hexes)+
				" hexes) " + Integer.toString(heights_above) + " levels above, " + Integer.toString(heights_below) + " below surface, "
				+ Integer.toString(to_hit_modifier) + " to-hit modifier";
		}

		private static final long serialVersionUID = 1L;
	}

	/** Support configuration */
	public class SupportConfig implements Serializable {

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

		public SupportConfig(String name,
								   String sizeclass,
								   double tonsmin,
								   double tonsmax,
								   String mintechrating,
								   double basechassisvalue,
								   double baseenginevalue,
								   int numcode,
								   int introdate,
								   boolean advanced,
								   boolean aerospace
		) {

			this.name = name;
			this.sizeclass = sizeclass;
			this.tonsmin = tonsmin;
			this.tonsmax=tonsmax;
			this.mintechrating=mintechrating;
			this.basechassisvalue=basechassisvalue;
			this.baseenginevalue = baseenginevalue;
			this.numcode = numcode;
			this.introdate = introdate;
			this.advanced = advanced;
			this.aerospace = aerospace;
		}

		private static final long serialVersionUID = 1L;
	}
	public final List<SupportTemplate> supporttemplates;

	public final List<ChassisMods> chassismods;
	public final List<SupportFuel> supportfuels;
	/**
	 * Holds weapon ids that cannot be placed when Body is the requested location.
	 */
	public List<Integer> BODY_PROHIBITED_EQUIPMENTS;

	/** Support Fuels**/

	public class SupportFuel implements Serializable{

		final String sizeclass;
		final String unittype;
		final String tech_rating;
		final double fuel_weight;

		public SupportFuel(
					String sizeclass,
					String unittype,
					String tech_rating,
					double fuel_weight) {
			this.sizeclass = sizeclass;
			this.unittype = unittype;
			this.tech_rating = tech_rating;
			this.fuel_weight = fuel_weight;
		}

		private static final long serialVersionUID = 1L;
	}

	/**Location check for equipments wiht rules*/

public String CheckEquipmentLocation(Mechtech_wpn mechtech_wpn, MechStat stat, String old_location, SupportDetail sd,int partuses, int wpnuses) {


    // Returns the location to use, or a message prefixed "error:" or "warning:". Callers tell
    // these apart by prefix. Item-specific rules run in order and most return at once, so an
    // earlier id check shadows any later one for the same id.
    String RetVal=old_location;


    if (partuses==0 && wpnuses==0 ) return "error:Cannot mount empty equipment";


    
  Boolean isbodyonly =Arrays.asList(BODY_ONLY_PARTS).contains(mechtech_wpn.get_mechtech_eq_id());
	// Body-only parts, and anything with no part uses, are forced to Body whatever location was
	// asked for.
	RetVal=(isbodyonly || partuses==0 )?"Body":old_location;
    // The prohibition is tested against the requested location, not the forced one.
    if (old_location.equals(("Body"))) {
    		if(BODY_PROHIBITED_EQUIPMENTS.contains(mechtech_wpn.get_id())) RetVal="error:This equipment cannot be mounted to Body location";
	}
      
    //Ground/naval industrial parts on Front, Rear or Turret
	if (mechtech_wpn.get_id()==283 || mechtech_wpn.get_id()==334) {
		String result="error:Only ground units can mount this equipment";
		if (Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name)) {
			if (!old_location.contains("Front") && !old_location.contains("Rear") && !old_location.contains("Turret")) {
				result="error:Equipment can be mounted only to Front,Rear and Turret locations";
			} else {
				// More than one use per location is rejected, but an existing mutually exclusive
				// industrial part in the location overrides that message.
				result=partuses>1?"error:Only one equipment per location enabled":RetVal;
				if (CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,old_location,sd))
					result="error:There is an another industrial part installed into this location";
			}
		}
		return result;
	}

	//Ground/naval industrial part
	if (mechtech_wpn.get_id()==358) {
		String result="error:Only ground units can mount this equipment";
		if (Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name)) {
			// No location restriction here. Only the per-location count and the mutually exclusive
			// parts are checked.
			if (partuses>1) RetVal="error:Only one equipment per location enabled";
			result=CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,old_location,sd)
					?"error:There is an another industrial part installed into this location":RetVal;
		}
		return result;
	}

	//Bridgelaying
	if (Arrays.asList(BRIDGELAYERS).contains(mechtech_wpn.get_id())) {
		if (!Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name)) {
			RetVal="error:Only ground/naval units can mount this equipment";
		} else if (CheckEquipmentExists(BRIDGELAYERS,old_location,sd)) {
			RetVal="error:Only one bridgelayer enabled per location";
		}
		return RetVal;
	}

	//Bulldozer
	if (mechtech_wpn.get_id()==288) {
		RetVal="error:Only Tracked and Wheeled supports can install a bulldozer";
		if (sd.get_config().contains("Tracked") || sd.get_config().contains("Wheeled")) {
			// A bulldozer always goes to Front, whatever location was requested.
			RetVal=partuses>1?"error:Only one equipment per location enabled":"Front";
			if (CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,old_location,sd))
				RetVal="error:There is an another industrial part installed into this location";
		}
		return RetVal;
	}

	//Tracked, Wheeled, Hover and WiGE only equipment
	if   (mechtech_wpn.get_id()==289 || mechtech_wpn.get_id()==293 || mechtech_wpn.get_id()==290 || mechtech_wpn.get_id()==322) {
		String result="error:Only Tracked,Wheeled,Hover and WiGE units may install this equipment";
		if (sd.get_config().contains("Tracked") || sd.get_config().contains("Wheeled") || sd.get_config().contains("Hover") || sd.get_config().contains("WiGE")) {
			result="error:Equipment can be mounted only to Front,Rear and Turret locations";
			if (old_location.contains("Front") || old_location.contains("Rear") || old_location.contains("Turret")) {
				result=CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,old_location,sd)?"error:There is an another industrial part installed into this location":RetVal;

			}
		}
		return result;
	}


	//Tracked, Wheeled and Naval equipment on Front or Rear
	if   (mechtech_wpn.get_id()==311) {
		String result="error:Only Tracked,Wheeled and Naval units may install this equipment";
		// Hover and WiGE configs are excluded even though they appear among the ground and naval
		// configs.
		if (Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name)&& !sd.supportconfig.name.contains("Hover")&& !sd.supportconfig.name.contains("WiGE")) {
			result="error:Equipment can be mounted only to Front and Rear locations";
			if (old_location.contains("Front")||old_location.contains("Rear")) {
				result=partuses>1?"error:Only one equipment per location enabled":RetVal;
				if (CheckEquipmentExists(MUTUALLY_EXCLUSIVE_INDUSTRIAL_PARTS,old_location,sd))
					result="error:There is an another industrial part installed into this location";
			}
		}
		return result;
	}


	//Lift hoists
	if   (mechtech_wpn.get_id()==317 || mechtech_wpn.get_id()==316) {

		// Uses already fitted are added to the requested ones before the limit is checked.
		for(SupportWeapon sw:sd.getSupport_weapons()) if (mechtech_wpn.get_id()==sw.get_mechtech_wpn_id()) partuses+=sw.get_weaponcnt();
		RetVal=partuses>4?"error:Only 4 lift hoist can be mounted on a support":RetVal;
		// Airships and winged configs place hoists in Body. The rotor and turret test below still
		// overrides this.
		if (sd.supportconfig.name.contains("Airship") || sd.supportconfig.name.contains("Wing")) RetVal="Body";
		if (old_location.contains("Rotor")||old_location.contains("Lf_Pint")||old_location.contains("Rt_Pint")||old_location.contains("Lf_Spon")||old_location.contains("Rt_Spon")) RetVal="error:Hoists cannot be mounted to rotor or sponson/pintle turrets";
		return RetVal;
	}

	//Door
	if   (mechtech_wpn.get_id()==284) {

		for(SupportWeapon sw:sd.getSupport_weapons())  if (mechtech_wpn.get_id()==sw.get_mechtech_wpn_id()) partuses+=sw.get_weaponcnt();
		RetVal=partuses>6?"error:Only 7 bay doors are enabled on a support":RetVal;
		if (old_location.contains("Rotor")||old_location.contains("Lf_Pint")||old_location.contains("Rt_Pint")||old_location.contains("Lf_Spon")||old_location.contains("Rt_Spon"))
			RetVal="error:Bay doors cannot be mounted to rotor or pintle/sponson turrets";
		return RetVal;
	}


	//Manipulator
	if   (mechtech_wpn.get_id()==319) {
		// Any existing entry of this item with a count above one rejects the request, whatever its
		// location.
		for(SupportWeapon sw:sd.getSupport_weapons())  if (mechtech_wpn.get_id()==sw.get_mechtech_wpn_id() && sw.get_weaponcnt()>1) return "error:Only 2 manipulators are allowed per location";
		RetVal=!old_location.contains("Rotor")&&!old_location.contains("Lf_Pint")&&!old_location.contains("Rt_Pint")&&!old_location.contains("Lf_Spon")&&!old_location.contains("Rt_Spon")?RetVal:
			"error:Manipulators cannot be mounted to rotor or pintle/sponson turrets";
		return RetVal;
	}

	//Refueling Drogue (airborne only)
if   (mechtech_wpn.get_id()==331) {

	RetVal=!Arrays.asList(AIRBORNE_BASED_CONFIGS).contains(sd.supportconfig.name)?"error:Only airborne units can mount this equipment":RetVal;
	RetVal=old_location.contains("Rotor")?"error:Only Airborne units can use this equipment on any non-rotor location.":RetVal;
	// The cargo-bay warning is given only when no error was set. Bays of id 158 or 161 count in
	// any location.
	if (!RetVal.contains("error") && !CheckEquipmentExists(new Integer[]{158,161},"",sd)) RetVal="warning:Refueling Drogue needs a liquid or refrigerated cargo storage bay.";
	return RetVal;
}

//Ground and naval units only; the remaining checks still apply
if   (mechtech_wpn.get_id()==338 && !Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name)) {
	RetVal = "error:Only Ground and Naval based units may use this equipment";
}

//Fluid suction system
if   (mechtech_wpn.get_id()==305) {
	if (old_location.contains("Rotor")) RetVal="error:Rotor location is not enabled";
	if (!RetVal.contains("error") && !CheckEquipmentExists(new Integer[]{158,161},"",sd)) RetVal="warning:Fluid suction system needs a liquid or refrigerated cargo storage bay.";
	return RetVal;
}

//Light fluid suction system
if   (mechtech_wpn.get_id()==307) {
	if (old_location.contains("Rotor")) RetVal="error:Rotor location is not enabled";
	if (!RetVal.contains("error") && !CheckEquipmentExists(new Integer[]{158},"",sd)) RetVal="warning:Light Fluid Suction System needs a liquid cargo storage tank.";
	return RetVal;
}

//Sprayer
if   (mechtech_wpn.get_id()==340) {
	if (old_location.contains("Rotor")) RetVal="error:Rotor location is not enabled";
	if (!RetVal.contains("error") && !CheckEquipmentExists(new Integer[]{158},"",sd)) RetVal="warning:Sprayer needs a liquid cargo storage tank.";
	return RetVal;
}


	if   (mechtech_wpn.get_id()==312) {
		return RetVal;
	}

//CargoBays
	if( Arrays.asList(CARGO_BAYS_TYPES).contains(mechtech_wpn.get_id())  ) {

		RetVal=old_location.contains("Rotor")||old_location.contains("Lf_Pint")||old_location.contains("Rt_Pint")||old_location.contains("Lf_Spon")||old_location.contains("Rt_Spon")?"error:Cargo cannot be mounted to rotor or external mounts":RetVal;
		return RetVal;
	}

	//Dumpers
	if (mechtech_wpn.get_id()==294) {
		RetVal= !CheckEquipmentExists(CARGO_BAYS_TYPES,old_location,sd)?"error:There should be a cargo bay in that locations, where the dumper is mounted (with a door to this location)."
				:RetVal;
		// The side and end location test is applied last, so its error replaces the cargo-bay
		// error.
		return !old_location.contains("Left")&&!old_location.contains("Right")&&!old_location.contains("Front")&&!old_location.contains("Rear")?
				"error:Dumper should be mounted on Front,Rear or side locations":RetVal;
	}

	//Always mounted to Front
	if (mechtech_wpn.get_id()==542 || mechtech_wpn.get_id()==318) {
		Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(sd.supportconfig.name);
		return "Front";
	}

	//Pintle Weapons
	//Pintle mounts can't handle more than 0.5ton weapons
	if ((old_location.equals("Lf_Pint")||old_location.equals("Rt_Pint")) && stat.mass>.5) {
		return "error:Pintle mounts cannot handle more than 0.5ton weapons";
	}
	/*End of Pintle Weapons.*/

	if  (mechtech_wpn.get_id()==415) return "Body";

	//Docking thrusters
	if  (mechtech_wpn.get_id()==435) {
		return sd.supportconfig.name.contains("Naval")&&sd.supportconfig.sizeclass.equals("Large")?RetVal:"error:Docking Thursters are available only to Large Naval Vessels";
	}
	
	// Rear is set here but not returned, so the VDC rules below still apply.
	if (mechtech_wpn.get_id()==476) RetVal="Rear";
	if (Arrays.asList(VDCs).contains(mechtech_wpn.get_id())) {
		// The weight limit is checked before the motive system.
		if (sd.get_mass()>100) return "error:No unit weighing more than 100 tons may use a VDC.";
		if (!sd.get_config().contains("Tracked") && !sd.get_config().contains("Wheeled") && !sd.get_config().contains("Hover") && !sd.get_config().contains("WiGE") ) return "error:Vehicles with a Wheeled, Tracked, Hover or WiGE motive system may use a VDC";
		return "Rear";
	}
    return RetVal;
}


	/**Checks whether any of the given equipments is mounted to (or has a cargo door at) the location*/

	public boolean CheckEquipmentExists(Integer[] equipmentlist, String location, SupportDetail supportDetail) {
		// Weapons count only on an exact, case-sensitive location match. Cargo bays count when any
		// of their doors opens onto the location, compared ignoring case.
		for(SupportWeapon sw:supportDetail.getSupport_weapons()) {
			if(sw.get_weaponloc().equals(location)&&Arrays.asList(equipmentlist).contains(sw.get_mechtech_wpn_id())) return true;
		}
		for(SupportDetail.SupportCargoBay sw: supportDetail.getSupports_cargobays() ) {
			if (Arrays.asList(equipmentlist).contains(sw._mechtech_wpn_id)){
				if (location!=null && location.length() > 0) {
					Iterator<String> doors=sw.cargodoor_location.iterator();
					while (doors.hasNext()) {
						if (doors.next().toLowerCase().equals(location.toLowerCase())) return true;
					}
				} else return true;
			}
		}
		return false;
	}

	public String getSpecAmmo(SupportWeapon support_weapon) {
			String RetVal=Integer.toString(support_weapon.get_weaponammo());
		if (support_weapon.getRemark()!=null && support_weapon.getRemark().length()>0) {
			List<String> codes=new ArrayList<String>();
			List<String> names=new ArrayList<String>();
			List<Integer> ammoweights=new ArrayList<Integer>();
			String rawammo=support_weapon.getRemark();
			// The remark is a comma-separated list of ammo loads. Entries of three characters or
			// fewer are skipped.
			String[] spl=rawammo.split(",");
			int sumammo=0;
			for(String val:spl) {
				if (val.length() > 3) {
					Pair<Integer,String> loadvalue =getAmmoTypeCode(val);
					MechCommon.AmmoSpec ammoSpec=getAmmospecToCode(loadvalue.second);
					// Rounds are truncated to int after each entry. Two 1.5 t loads at 20 rounds
					// per ton sum to 30 + 30 = 60.
					sumammo=(int)(sumammo+ammoSpec.rounds_per_ton*loadvalue.first);
					// Loads sharing an ammo code are merged into one line of the description, in
					// first-seen order.
					if (!codes.contains(ammoSpec.code)) {
						codes.add(ammoSpec.code);
						ammoweights.add((int)Math.floor(loadvalue.first*ammoSpec.rounds_per_ton));
						names.add(ammoSpec.name);
					} else {
						int index=codes.indexOf(ammoSpec.code);
						if (index>-1) {
							int actweight=ammoweights.get(index);
							ammoweights.set(index,(int)Math.floor(actweight+loadvalue.first*ammoSpec.rounds_per_ton));
						}

					}


				}
			}
			RetVal=Integer.toString(sumammo);
			String rawdesc="";
			for (int u=0;u<codes.size();u++) rawdesc=rawdesc+","+names.get(u)+":"+Integer.toString(ammoweights.get(u));
			// Drops the leading comma added by the loop above.
			rawdesc=rawdesc.substring(1);
			RetVal=RetVal+"\n(" + rawdesc+")";
		}
			return RetVal;
	}





  public static int getAvailable(String availablestr, int variant){
	  int RetVal=(int)0;
	  Integer def=0;
	  if(availablestr!=null) {
		  // Up to four slash-separated year fields are read.
		  String[] spl = availablestr.split("/");
		  Integer[] rawYears = new Integer[]{def, def, def, def};
		  int index = 0;
		  for (String value:spl) {
			  // Later tests win, so PS (1950) beats ES, and ES beats NA (both 2100).
			  int tmpval = value.contains("NA") ? 2100 : 0;
			  tmpval = value.contains("ES") ? 2100 : tmpval;
			  tmpval = value.contains("PS") ? 1950 : tmpval;
			  if (tmpval == 0) {
				  try {
					  // Everything except digits and dots is stripped before parsing. "c2470"
					  // gives 2470. A field that still fails to parse counts as 0.
					  tmpval = Integer.parseInt(value.replaceAll("[^\\d.]", ""));
				  } catch (Exception e) {
					  tmpval = 0;
				  }
			  }
			  rawYears[index] = tmpval;

			  index += 1;
		  }
		  // Variant 0 yields the first field and variant 1 the second, each only when positive.
		  // Any other variant yields 0. "2470/2500" with variant 1 gives 2500.
		  if (variant == 0) RetVal = rawYears[0] > 0 ? rawYears[0] : RetVal;
		  if (variant == 1) RetVal = rawYears[1] > RetVal ? rawYears[1] : RetVal;

	  }

        return RetVal;
  }

  public int CheckIntroDate(String deftype,int sysdate, int introvariance){
        int temp = getAvailable(deftype,introvariance);
        // Returns the later of the parsed year and sysdate. An unparsable or zero year therefore
        // falls back to sysdate.
        return temp>sysdate ? temp : sysdate;
  }



  public SupportTemplate getSupportTemplate(double curMinR, String type) {
			SupportTemplate RetVal=null;
			for(SupportTemplate ms:supporttemplates) {
				// Both range bounds are inclusive, and the first matching template in list order
				// wins. Returns null when none matches.
				if (type.equals(ms.name) && curMinR >= ms.range_min && curMinR <= ms.range_max) {
					RetVal=ms;
					break;
				}
			}
			return RetVal;
	  };


	public List<ChassisMods> getChassisMods(java.lang.String rating, double maxtons,SupportConfig supportConfig){
        List<ChassisMods> curcm=new ArrayList<>();

		for (ChassisMods ms : chassismods) {
			// Tech ratings are compared by the character code of their first letter, so a later
			// letter counts as a higher rating.
			if (rating.charAt(0)>=ms.mintechrating.charAt(0) && !ms.notavailable.contains(supportConfig.numcode)
					&& maxtons<=ms.tonnagelimit) {
                curcm.add(ms);
			} 
		}
		return curcm;
	};

	public List<String> getTechRatings(SupportConfig supportConfig) {
		List<String> RetVal=new ArrayList<String>();
		for (String val:ratingletters) {
			// "X" is never offered even when it passes the letter test.
			if (val.charAt(0)>=supportConfig.mintechrating.charAt(0) && !val.equals("X") ) RetVal.add(val);
		}
		return RetVal;
	}

	public List<String> getAvailRatings(SupportConfig supportConfig,int ratinglevel) {
		List<String> RetVal=new ArrayList<String>();
		for (String val:ratingletters) {
			// Reads the character at ratinglevel*2, so mintechrating holds one letter per rating
			// level at every second position. Level 1 reads index 2.
			if (val.charAt(0)>=supportConfig.mintechrating.charAt( (ratinglevel*2) )) RetVal.add(val);
		}
		return RetVal;
	}

	public double getFuelPointsWeight(SupportConfig sc,String enginetype,String techrating, List<ChassisMods> chassismods) {
	double		RetVal=0;
		boolean hasProp=false;
		for(ChassisMods cm :chassismods) if (cm.name.equals("Prop")) hasProp=true;

		for(SupportFuel sf:supportfuels){
				// Takes the first fuel row matching rating, size class and unit type. With no
				// match the weight stays 0.
				if (sf.tech_rating.equals(techrating) && sf.sizeclass.equals(sc.sizeclass) && sf.unittype.equals(sc.name)) {
					RetVal=sf.fuel_weight;
					break;
				}
		}
		
		if (sc.name.equals("Airship")) {
			if ( enginetype.contains("steam")|| enginetype.contains("i.c.e.")||  enginetype.contains("battery") || enginetype.contains("fuel cell") ) {
				// A 10-point fuel weight becomes ceil(7.5) = 8.
				RetVal=Math.ceil(RetVal*0.75);
			}
			// Tested after the 75% cut, so an engine name matching both lists ends at 0.
			if ( enginetype.contains("solar")|| enginetype.contains("fission") ||  enginetype.contains("fusion")  ) {
				RetVal=0;
			}
		}
		// Fixed Wing gets the same reductions only when a chassis mod named "Prop" is present.
		if (sc.name.equals("Fixed Wing") && hasProp) {
			if ( enginetype.contains("steam") || enginetype.contains("i.c.e.") || enginetype.contains("battery") || enginetype.contains("fuel cell") ) {
				RetVal=Math.ceil(RetVal*0.75);
			}
			if ( enginetype.contains("solar") || enginetype.contains("fission")  || enginetype.contains("fusion") ) {
				RetVal=0;
			}
		}
		return RetVal;
	}

	public double getBurnDaysforSats(String enginetype){
		return (enginetype.contains("fusion")?0.005D:0.043D);
	}
}//class

package hu.cylevik.mfportable;
import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AeroCommon extends MechCommon implements Serializable {
	public static boolean COSTCALCINPROGRESS = false;
	public static int COSTCALCMANUALSTARTS = 0;

	public class CostResult implements Serializable {
		private static final long serialVersionUID = 1L;
		final String txt;
		final BigDecimal cost;
		final String techrating;
	 	final String availability;
	 	final String introduction;
	 	
	 	/**
	 	 * new BigDecimal(double) keeps the exact binary value of cost. Defaults are rating A,
	 	 * availability A-A-A and introduction ES.
	 	 */
	 	public CostResult(String txt, double cost) {
	 		this.txt = txt;
	 		this.cost = new BigDecimal(cost);
	 		this.techrating = "A";
	 		this.availability = "A-A-A";
	 		this.introduction = "ES";
	 	}
	 	public CostResult(String txt, double cost, String techrating, String availability, String introduction) {
	 		this.txt = txt;
	 		this.cost = new BigDecimal(cost);
	 		this.techrating = techrating;
	 		this.availability = availability;
	 		this.introduction = introduction;
	 		return;
	 	}
	 	public CostResult(String txt, BigDecimal cost, String techrating, String availability, String introduction) {
	 		this.txt = txt;
	 		this.cost = cost;
	 		this.techrating = techrating;
	 		this.availability = availability;
	 		this.introduction = introduction;
	 		return;
	 	}
	}

	public static double GetAeroWeaponAmmoCost(AeroDetail unit, AeroWeapon wp){
		// A location containing "/" doubles the ammo cost.
		final double shoulder= wp._weaponloc.contains("/")? 2 : 1;
		double cost = 0;
		try {
			// Commas and all non-digit, non-dot characters are stripped, so "1,200 C" parses as
			// 1200; a parse failure leaves the cost at 0.
			cost= Double.parseDouble(wp.eq_ammo_cost.replace(",", "").replaceAll("[^\\d.]", ""));
		} catch (Exception ex) { }
				
		// The cast keeps the ratio fractional: 20 rounds of a 10-round base at 1000 costs 2000, or
		// 4000 on a "/" location.
		return ((double) wp._weaponammo / wp._baseammo) * cost * shoulder;
	}
	
	/**
	 * Builds the HTML step log and the total. COSTCALCINPROGRESS stays true until the return, and
	 * the result carries the combined rating and the latest intro year.
	 */
	public CostResult CalculateCost(AeroDetail unit, Context context) {
		COSTCALCINPROGRESS=true;
		COSTCALCMANUALSTARTS=0; 
		boolean countAmmoCost = false;
		try {
			// A failed preference read keeps the default false.
			countAmmoCost = MFCommon.get_Preference("pref_countammocost",context);
		} catch (Exception ex) {
			
		}
		boolean clanCase = false;
		try {
			clanCase = MFCommon.get_Preference("pref_clancasecost",context);
		} catch (Exception ex) {
			
		}
     	BigDecimal result = new BigDecimal(0);
     	Equipment_Rating tech_rating = new Equipment_Rating("A/A-A-A");
     	String steps = "<b>Cost Calculation for "+unit.get_name()+" "+unit.get_varnt()+"</b>";
     	steps += "<br/>";
		double enginecost = 0, drivecost = 0;
		/******************************
		 *        Engine Cost
		 ******************************/
		if(unit._utype < 20){
			enginecost = GetEngineCost(unit.get_enginetype())*unit.get_enginerating()*unit.get_mass()/75;	
		}else{
			enginecost = 0;
		}
		if(unit._utype >= 20 && unit._utype < 40 ){	
			drivecost = ((double)(unit.getNum_walking()*500)) * unit._mass / 100;
			enginecost = unit.get_enginemass()*1000;
		}
		if(unit._utype >= 40 ){	
			drivecost = ((double)(unit.getNum_walking()*500)) * (unit._mass / 100.0) + 1000;
			enginecost = unit.get_enginemass()*1000;
			steps += "<br/><b>Engine Control Unit:</b> 1000";
		}
		if (drivecost > 0 ) {
			steps+="<br/><b>Drive:</b> "+nf.format(drivecost);
		}
		// Latest introduction year of all components
		int introyear = 2000;
		{
		 	steps+="<br/><b>Engine ["+unit._enginetype+"]:</b> "+nf.format(enginecost);
			BigDecimal bigDecimal = BigDecimal.valueOf(enginecost + drivecost);
			result =  result.add(bigDecimal);
			AeroComponent component = getEngineComponent(unit.get_enginetype());
			if (component!=null ) {
		     	steps+="<br/>Engine introduction,tech rating,availability:"+component.introduction+","+component.techrating+","+component.availability;
		     	tech_rating.ModifyRating(component.techrating + "/" + component.availability);
		        introyear=CheckIntroDate(component.introduction,2000,unit.techbase_internal);
	     	}
		}
		
		/***************************
		 *         Structural
		 ***************************/
		double structure=0;
     	// Cost per point of structural integrity: type 10 is 4000, 11-19 is 50000, 20 and up is
     	// 100000.
     	if(unit._utype == 10) structure=4000;
     	if(unit._utype >10 && unit._utype < 20) structure=50000;
     	if(unit._utype >=20) structure=100000;     	
     	result = result.add(BigDecimal.valueOf(structure * unit._structuralintegrity));
     	steps+="<br/><b>Structure:</b> "+nf.format(structure * unit._structuralintegrity);
     	
		// Equipment costs
	    String list = "";
	    List<CostResult> eli;
	    int i;
		eli = getEquipmentCosts(unit);
		for (i=0; i<eli.size(); i++) {
			CostResult c = (CostResult)eli.get(i);
			steps+="<br/><b>"+c.txt+"</b>: "+nf.format(c.cost)+" ("+c.introduction+","+c.techrating+"/"+c.availability+")";
			result=result.add(c.cost);
			tech_rating.ModifyRating(c.techrating+"/"+c.availability);
			introyear=CheckIntroDate(c.introduction,introyear,unit.techbase_internal);
		}
		// Drive for KF
     	if(unit._utype >=40 && unit._utype < 60){
     		AeroComponent component = getKFDrivetype(unit.kf_drive_type);
     		if (component!=null) {
     			tech_rating.ModifyRating(component.techrating + "/" + component.availability);
     			introyear=CheckIntroDate(component.introduction,introyear,unit.techbase_internal);
    		 	steps+="<br/>KF-Drive introduction,tech rating,availability:"+component.introduction+","+component.techrating+","+component.availability;
     		}
     		component = getJumpSailtype(unit.jump_sail_type);
     		if (component != null) {
     			tech_rating.ModifyRating(component.techrating + "/" + component.availability);
     			introyear=CheckIntroDate(component.introduction,introyear,unit.techbase_internal);
    		 	steps+="<br/>Jumpsail introduction,tech rating,availability:"+component.introduction+","+component.techrating+","+component.availability;
     		}
    	}
		
		double heatsinkcost=((double)unit._heatsink_capacity)*GetHeatSinkCost(unit._heatsink_type);
		steps+="<br/><b>Heat Sinks ["+unit._heatsink_type+" ("+Integer.toString(unit._heatsink_capacity)+")] :</b> "+nf.format(heatsinkcost);
		// Pods are added at 50000 each after the heat sink line is written, so that line shows
		// heat sinks alone.
		heatsinkcost+=50000*((double)unit.get_coolantpod());
		steps+="<br/><b>Coolant Pods: </b>"+nf.format(unit.get_coolantpod());
     	result = result.add(BigDecimal.valueOf(heatsinkcost));
     	{
			AeroComponent component = getHeatsinkComponent(AeroEditorBattletechFragment.NormalizeMixed(unit.getHstype()));
			if (component!=null) {
     			tech_rating.ModifyRating(component.techrating + "/" + component.availability);
     			introyear=CheckIntroDate(component.introduction,introyear,unit.techbase_internal);
    		 	steps+="<br/>Heat sinks introduction,tech rating,availability:"+component.introduction+","+component.techrating+","+component.availability;
     		}
     	}
     	double lscost =getLifeSupportCost(unit);
     	
     	result = result.add(BigDecimal.valueOf(lscost));
     	steps+="<br/><b>Life Support: </b>"+nf.format(lscost);
    
     	//Armor Cost
    	double armorcost = GetArmorCost(unit._armor_type) * (double)unit._armor_tonnage;
    	// BigDecimal.valueOf throws on NaN or infinite values, so a bad armor cost is kept out of
    	// the total and reported as an error line instead.
    	if (!Double.isNaN(armorcost) && Double.isFinite(armorcost)) {
			result=result.add(BigDecimal.valueOf(armorcost));
			steps+="<br/><b>Armor ["+unit._armor_type+"] :</b> "+nf.format(armorcost);
    	} else {
    		steps+="<br/><u><b>FATAL ERROR: Cannot calculate armor cost!</b></u>";
    	}
    	
    	{
			AeroComponent component = getArmortypeComponent(unit.get_armor_type(),unit.techbase_armor);
			if (component!=null) {
     			tech_rating.ModifyRating(component.techrating + "/" + component.availability);
     			introyear=CheckIntroDate(component.introduction,introyear,unit.techbase_internal);
    		 	steps+="<br/>Armor introduction,tech rating,availability:"+component.introduction+","+component.techrating+","+component.availability;
     		}
    	}
     	
    	//Landing Gear:
     	armorcost = 0;
     	// Landing gear is mass*10 below _utype 40, e.g. 50 tons gives 500.
     	if (unit._utype < 40) {
     		armorcost = unit._mass * 10;
     		steps+="<br/><b>Landing Gear:</b> "+nf.format(armorcost);
     		result = result.add(BigDecimal.valueOf(armorcost));
     	}

     	//Docking Collars:
     	armorcost = 0;
     	if(unit._utype >=30 && unit._utype < 40) {
     		steps+="<br/><b>Docking Collar:</b> 10000";
     		armorcost += 10000;
     	}
     	if(unit._utype >=40){
     		
     		// Before era 2470 collars cost 500000 each and carry a different rating and intro
     		// year.
     		if (unit.tech_era <2470){
     			armorcost += unit._dropshipcapacity * 500000.0;
     			steps+="<br/><b>Pre-Boom Docking Collars:</b> "+unit._dropshipcapacity+" x 100000 = "+nf.format(armorcost);
     			if(unit._dropshipcapacity>0) {
		     		tech_rating.ModifyRating("B/C-X-X");
		     		introyear=CheckIntroDate("2304",introyear,unit.techbase_internal);
		     		steps+="<br/>Docking collar introduction,tech rating,availability:2304,B,C-X-X";
     			}
     		} else {
     			armorcost += unit._dropshipcapacity * 100000.0;
     			steps+="<br/><b>Docking Collars:</b> "+unit._dropshipcapacity+" x 100000 = "+nf.format(armorcost);
     			if (unit._dropshipcapacity>0) {
		     		tech_rating.ModifyRating("C/D-C-C");
		     		introyear=CheckIntroDate("2458",introyear,unit.techbase_internal);
		     		steps+="<br/>Docking collar introduction,tech rating,availability:2458,C,D-C-C";
     			}
     		} 
     	}
     	
     	// Collar and docking costs from both branches are added once here.
     	result = result.add(BigDecimal.valueOf(armorcost));
     	     	
     	//Power Amplifier
     	if (unit.isPoweramplifier()){
     		armorcost = unit.poweramplifier_mass * 20000.0;
     		steps+="<br/><b>Power Amplifier:"+nf.format(armorcost);
     		
    		result = result.add(BigDecimal.valueOf(armorcost));
     	}
     	
     	//Escape pods
     	try {
        	// A non-numeric count throws and skips both the log line and the cost; "4" gives
        	// 20000.
        	double amount = Integer.parseInt(unit._escapepods) * 5000;
     		steps+="<br/><b>Escape Pods ["+unit._escapepods+"] :</b> "+nf.format(amount);
     		result = result.add(BigDecimal.valueOf(amount));
     	 } catch (Exception ex) {
     	 }
     	
     	//Lifeboats
     	try {
        	double amount = Integer.parseInt(unit.get_lifeboats()) * 5000;
     		steps+="<br/><b>Lifeboats ["+unit._lifeboats+"] :</b> "+nf.format(amount);
     		result = result.add(BigDecimal.valueOf(amount));
     	 } catch (Exception ex) {
     	 }
     	
		// Cargo costs
		eli = getCargoCosts(unit);
		for (i=0; i<eli.size(); i++) {
			CostResult c = (CostResult)eli.get(i);
			steps+="<br/><b>"+c.txt+"</b>: "+nf.format(c.cost)+" ("+c.introduction+" ,"+c.techrating+"/"+c.availability+")";
			result=result.add(c.cost);
			tech_rating.ModifyRating(c.techrating+"/"+c.availability);
			introyear=CheckIntroDate(c.introduction,introyear,unit.techbase_internal);
		} 
		// Gravitic deck costs
		eli = getGravDeckCosts(unit);
		for (i=0; i<eli.size(); i++) {
			CostResult c = (CostResult)eli.get(i);
			steps+="<br/><b>"+c.txt+"</b>: "+nf.format(c.cost)+" ("+c.introduction+" ,"+c.techrating+"/"+c.availability+")";
			result=result.add(c.cost);
			tech_rating.ModifyRating(c.techrating+"/"+c.availability);
			introyear=CheckIntroDate(c.introduction,introyear,unit.techbase_internal);
		}

		steps+="<br/><br/><b>TOTAL STRUCTURE, ENGINEERING AND BAYS:</b>" + nf.format(result);

     	steps+="<br/><br/><b><u>Weapons and Equipment</u></b>";
     	//Weapons Costs
		List<Integer> wpext = new ArrayList<Integer>();
		List<String> arcs = new ArrayList<String>();
     	double weapontotal=0;
     	double oldweapontotal =0;
     	double ammototal =0;
     	double oldammototal=0;
 		boolean needcase = false;
     	for (AeroWeapon fcw : unit.get_Aero_weapons()) {
			tech_rating.ModifyRating(fcw.availability);
			introyear=CheckIntroDate(fcw.introduction,introyear,unit.techbase_internal);
			if (fcw._weaponammo > 0) {
				if (!wpext.contains(fcw._mechtech_wpn_id)) {
					wpext.add(fcw._mechtech_wpn_id);
				}
			}
			boolean skipammo = false;
        	// Weapon id 811 has a flat cost of mass*10000 + 5000 (mass 2 gives 25000) and takes no
        	// standard weapon or ammo cost.
        	if (fcw.get_mechtech_wpn_id() == 811) {
        		weapontotal+= fcw.get_weaponmass()*10000.0 + 5000.0;
        		skipammo = true;
        	}
        	
        	// collect the arcs that need a gunnery control system
        	if (unit._utype>=20 && fcw._weaponsrv.length()>0) {
	        	try {
	        		int srv = -1;
	        		Serializable s = fcw._weaponsrv;
	        		if (fcw._weaponsrv.indexOf("(")>-1) {
	        			// drop the text in parentheses
	        			s = fcw._weaponsrv.substring(0,fcw._weaponsrv.indexOf("(")).trim();
	        		}
	        		srv = Integer.parseInt((String)s);
	        		if (srv>0 && fcw._weaponloc.length()>0) {
		        		if (!arcs.contains(fcw._weaponloc)) arcs.add(fcw._weaponloc);
	        		}
	        	} catch (Exception ex) {
	        		
	        	}
        	}
        	// Weapon id 245 only turns on the per-type CASE charge; its standard cost and ammo are
        	// skipped.
        	if (fcw ._mechtech_wpn_id== 245){
        		needcase = true;
        		skipammo = true;
        	}

        	// AR-10 remarks are comma-separated "<count> <type>" entries priced at KW 20000, WS
        	// 14000 and B 8000; types not in the map are priced as B. For example "(2 KW, 3 B"
        	// gives 2*20000 + 3*8000 = 64000.
        	if (Arrays.asList(AR10_LAUNCHERS).contains(fcw._mechtech_wpn_id)) {
        		HashMap<String,Integer> inames = new HashMap<String,Integer>();
        		inames.put("KW", 255);
        		inames.put("WS", 256);
        		inames.put("B", 257);
	        	HashMap<String,Integer> icosts = new HashMap<String,Integer>();
	        	icosts.put("KW", 20000);
	        	icosts.put("WS", 14000);
	        	icosts.put("B", 8000);
	        	String[] ammozz = fcw.remark.replace("(", "").trim().split(",");
	        	int a; String k;
	        	steps+="<br/>AR-10 Ammo: ";
	        	for (String z : ammozz) {
	        		k = "B";
	        		a = 1;
	        		int ki = z.trim().indexOf(" ");
	        		if (ki>-1) { // entry is "<count> <type>"
	        			k = z.substring(ki+1).trim();
	        			try {
	        				a = Integer.parseInt(z.trim().substring(0, ki));
	        			} catch (Exception ex) {
	        				a = 1;
	        			}
	        		} else {
	        			k="B";
	        			try {
	        				a = Integer.parseInt(z);
	        			} catch (Exception ex) {
	        				a = 1;
	        			}
	        		}
	        		double ac = (k==null || inames.get(k)==null)? icosts.get("B") * a : icosts.get(k) * a;
	        		steps+=" "+Integer.toString(a)+"x"+k+"="+dc.format(ac);
	        		ammototal+=ac; // AR-10 missiles count as ammunition
	        	}
        	}
        	if (!skipammo) {
	        	weapontotal+= GetAeroWeaponCost(unit,fcw);
	        	if(fcw._weaponammo > 0 ) ammototal+=GetAeroWeaponAmmoCost(unit,fcw);		
        	}
        	list = "<br/><b>" + Integer.toString(fcw._weaponcnt) + " " + fcw._weaponname + " [" + fcw._weaponloc +"]:</b> " + nf.format(weapontotal-oldweapontotal);
			if (fcw._weaponammo > 0){
				list += " , " + fcw._weaponammo + " Ammo: " + java.text.NumberFormat.getNumberInstance().format(ammototal-oldammototal);
			}
			steps+=list + " , (" +fcw.introduction+" ,"+fcw.availability+")";
			oldweapontotal=weapontotal;	
			oldammototal=ammototal;	
		}
		// Clan CASE and standard CASE are separate checks, so both can be charged on the same
		// list.
		if (clanCase && unit.techbase_internal==0) {
			weapontotal += 50000 * ((wpext.size()));
			list = "<br/><b>Clan CASE: (per weapontype)</b> " + java.text.NumberFormat.getNumberInstance().format(weapontotal-oldweapontotal);
			steps+=list;
			oldweapontotal=weapontotal;
		}
	 	if (needcase) {
			if (unit.techbase_internal == 0){
				weapontotal += 50000 * ((wpext.size()));
				list = "<br/><b>CASE: (per weapontype)</b> " + java.text.NumberFormat.getNumberInstance().format(weapontotal - oldweapontotal);
				steps+=list;
			}
		}
		double gc = 0;
		if (arcs.size()>0) {
    		for (String s : arcs) {
    			// Each arc costs 10000, or 20000 when the location holds a "/".
    			gc+=((s.contains("/"))? 2 : 1 ) * 10000.0f;
    		}
			steps+="<br/>Gunnery Control Systems ["+nf.format(arcs.size())+" arcs]: "+nf.format(gc);
			result = result.add(BigDecimal.valueOf(gc));
		}
		steps+="<br/><br/><b>TOTAL WEAPONS AND EQUIPMENT:</b>" + nf.format(weapontotal);
		result = result.add(BigDecimal.valueOf(weapontotal));
  		// Ammo joins the total only when the preference is set; otherwise it is just listed.
  		if (countAmmoCost){
   			result = result.add(BigDecimal.valueOf(ammototal));
   		}
		else {
			steps+="<br/>Full load of ammo: <b>" + java.text.NumberFormat.getNumberInstance().format(ammototal) + "</b> C-Bills (not calculated into design cost)";
		}
		steps+="<br/><br/><i>Sum of all above:</i>" + java.text.NumberFormat.getNumberInstance().format(result);
    	
		//Determine any cost mods
		double costmul = (unit.isOmni())? 1.25 : 1.0;
    	double toncost =1.0;
		
    	if(unit._utype == 10) {
       		toncost =1+unit._mass/200.0;
    	}
    	if(unit._utype > 10 && unit._utype < 20) {
       		toncost =1+unit._mass/200.0;
     	}
    	if(unit._utype >= 20 && unit._utype < 30) {
       		toncost =1+unit._mass/50.0;
       	}
    	if(unit._utype == 30){
       		toncost =36;
       	}
       	if(unit._utype == 31){
       		toncost =28;
       	}
      	if(unit._utype >= 40 && unit._utype < 50){
      		toncost =1.25;
      	}
      	if(unit._utype >= 50 && unit._utype < 70){
      		toncost =2;
      	}
      	if(unit._utype >= 70 && unit._utype < 80){
      		toncost =5;
      	}
      	// Overrides the factor of 5 when a KF adapter is fitted.
      	if(unit._utype >= 70 && unit._utype < 80 && unit.isSpace_station_kf_adapter()) {
      		toncost =20;   // with KF adapter
      	}
      	result=result.multiply(BigDecimal.valueOf(costmul*toncost));
      	steps+="<br/><b>Multipliers:<br/> - Omni Conversion Cost: </b>"+nf.format(costmul);
      	steps+="<br/><b> - Vesseltype:"+nf.format(toncost);
       	steps+="<br/><br/><b>Total Cost:</b>" + java.text.NumberFormat.getNumberInstance().format(result);
       	
	 	// Extra weapon costs are based on the total after the multipliers, and each call sees the
	 	// extras already added by earlier weapons, so this loop must stay after the multiply and
	 	// its order matters.
	 	for (AeroWeapon fcw : unit.get_Aero_weapons()) {
			BigDecimal extra = GetAeroTotalCost(unit,fcw, result);
	    	if (extra.compareTo(new BigDecimal(0))!=0) {
    			steps+="<br/><br/><b>Add extra cost for "+fcw._weaponname+":</b>" + java.text.NumberFormat.getNumberInstance().format(extra);
    			result = result.add(extra);
	    	}
		}
       	// Rounds to 34 significant digits before the final figure is shown.
       	result=result.round(MathContext.DECIMAL128);
       	steps+="<br/><br/><b>Final Cost:</b>" + java.text.NumberFormat.getNumberInstance().format(result);
    	COSTCALCINPROGRESS=false;
    	return new CostResult(steps, result, tech_rating.tech_level, tech_rating.getAvailability_rating(),Integer.toString(introyear));
    }
	
	/**
	 * Splits on "/": NA or ES map to 2100, PS to 1950 (PS wins if both appear), anything else is
	 * read from its digits. pos 0 or 1 returns that part only if it is above 1950. Null input or
	 * any other pos returns 1950. For example "2300/3050" with pos 1 gives 3050.
	 */
	public static int getAvailable(String all,int pos){
		/*
		 * analyzes the passed string and gets the primary or secondary availability year depending on pos.
		 */
		int result=1950;
		if (all!=null) {
			String[] parts=all.split("/");
			Integer[] values = new Integer[]{1950,1950,1950,1950};
			int x=0; int res;
			for(String p : parts){
	    		res = p.contains("NA")? 2100 : 0;
	    		res = p.contains("ES")? 2100 : res;
	    		res = p.contains("PS")? 1950 : res;
				if(res==0) {
			    	try {
			    		res = Integer.parseInt(p.replaceAll("[^\\d.]", ""));
			         } catch (Exception e) {
			    		 res = 1950;
			         }
				}
	    		values[x]=res;
				x++;
			}
			if (pos == 0 && values[0]>1950) result = values[0];
			if (pos == 1 && values[1]>result)	 result = values[1];	
		}
		return result;
	}
	
	/**
	 * internal picks the part of the date string. The result never goes below currentyear, so
	 * introyear only moves later; "2458" with 2000 and internal 0 gives 2458.
	 */
	public int CheckIntroDate(String introdates, int currentyear, int internal){
		int result=currentyear;
		int po=getAvailable(introdates,internal);
		if (po>result) result=po; 
		return result;
	}
}

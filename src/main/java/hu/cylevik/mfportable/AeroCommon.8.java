package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Computes BV1 for aero units. Every step is also appended to an HTML log that is returned
 * alongside the numbers.
 */
public class AeroCommon extends MechCommon implements Serializable {
	public static final String[]armorlocations ={"afront","afleft","afright","aaleft","aaright","arear"};
	/**
	 * Returns the HTML log, the rounded BV1, and the C3-adjusted BV1. The C3 value stays 0 when no
	 * C3 item is found.
	 */
	public BVResult calcBV1(DatabaseHandler sqh2,AeroDetail cMech)
	{
		// The BV constant tables are loaded on first use. Later lookups such as
		// armor_type_modifier1 and speed_factor depend on this having run.
		if (armor_type_modifier1==null)SetBVConstants(sqh2);
	
		String bvTXT="<br/><h3>BATTLE VALUE 1 CALCULATION FOR "+cMech._name + " " + cMech._varnt +  "</h3><br/><hr/>";
		List<AeroWeapon>original_weaopons=cMech.aeros_weapons;
		// The offensive loop writes bv1, basebv1 and ammo_bv1 back into these expanded entries by
		// index, so cWeapons must not be reordered between the two loops.
		List<AeroWeapon>cWeapons=ExplodeWeaponArcs(cMech.aeros_weapons, cMech.get_utype());
		HashMap<String,Double>armorTypes=new HashMap<>();
		boolean patchwork=cMech.get_armor_type().contains("Patchwork");
		int cas=cMech.getTechbase_internal();
		bvTXT+="<br/>Vesseltype:"+cMech.get_vesseltype();
		boolean blueshield=cMech.isBlueshield();
		boolean coolantPod=cMech.get_coolantpod()>0;
		boolean tarcomp=cMech.isTarcomp();
		boolean radicalheatsink_system=cMech.isRadicalheatsinksystem();
		boolean drone_os=cMech.isDroneos();

		boolean srcs=cMech.get_cockpits().contains("SRCS");
		
		boolean hasCASE=cMech.isCase_eq()||cMech.isCase_eq2();
		
		
		boolean c3=false;
		
		// These maps are keyed by weapon id so that the ammo of each defensive item type can be
		// capped against that type's own BV.
		HashMap<Integer,Double>bvDeffensive=new HashMap<>();
		HashMap<Integer,String>bvDeffensiveEName=new HashMap<>();
		HashMap<Integer,Double>bvDeffensiveAmmo=new HashMap<>();
		HashMap<Integer,Integer>mga_ammo=new HashMap<>();
		
		bvTXT+="<br/><u>Equipment:</u><br/>";
		int harjelIIcrits=0;
		boolean harjel2=false;
		boolean harjel3=false;
		boolean longtorso=false;
		
		for (AeroEquipment eq:cMech.getAeros_equipments())
		{
			if (eq._equipment.toUpperCase().contains("CASE")||eq._equipment.toUpperCase().contains("C.A.S.E")||eq._mechtech_wpn_id==245||eq._mechtech_wpn_id==420||eq._mechtech_wpn_id==421)
			{
				hasCASE=true;
			}
			
			if (eq._mechtech_wpn_id==811)drone_os=true;
			if (eq._mechtech_wpn_id==1019||eq._mechtech_wpn_id==1404)longtorso=true;
			if (eq._equipment.contains("Blue Shield")||eq._mechtech_wpn_id==414)blueshield=true;
			if (Arrays.asList(C3_COMPUTERS).contains((Integer)eq._mechtech_wpn_id))c3=true;
			
			if (eq._equipment.contains("Harjel II") || (eq._mechtech_wpn_id==806)||(eq._mechtech_wpn_id==807))
			{				
				harjelIIcrits+=eq._equipmentcrits;
				if (eq._equipment.contains("Harjel III")||(eq._mechtech_wpn_id==807))harjel3=true;
				else
				{
					harjel2=true;
				}
			}
			bvTXT+="<br/>"+Integer.toString(eq._equipmentcnt)+" " +eq._equipment+" ("+eq._mechtech_wpn_id+"), " +dc.format(eq._equipmentmass) + " t";
		}
		double tBVdeffensive=0;
		double totalheat=0;
		double exTXT=0;
		double bv_machinegunarray=0;
		int uBB=0;
		double bvExternal=0;
		boolean mga=false;
		
		for (AeroWeapon w:cWeapons)
		{
			if (w._weaponname.toUpperCase().contains("CASE"))hasCASE=true;

			if (w._mechtech_wpn_id==811)drone_os=true;
			if (w._mechtech_wpn_id==1019||w._mechtech_wpn_id==1404)longtorso=true;
			if (w._mechtech_wpn_id==464||w._mechtech_wpn_id==465||w._mechtech_wpn_id==466)
			{
				// "(R)" is stripped so that rear-facing mounts count toward the same location.
				int iloc=MechDetail.GetLoc(w._weaponloc.replace("(R)", "").trim().toLowerCase());
				if (mga_ammo.get(iloc)==null)mga_ammo.put(iloc, 0);
				mga_ammo.put(iloc, mga_ammo.get(iloc)+1);
			}
			
			if (w._weaponname.contains("Blue Shield"))blueshield=true;
			
			
			if (w._weaponname.contains("C3"))c3=true;
			
			// Every name containing "Machine Gun" is summed, arrays included. The sum is used only
			// when an array is present.
			if (w._weaponname.contains("Machine Gun"))	bv_machinegunarray+=(double)w._weaponcnt*(double)this.ResolveWeaponBV(sqh2, cMech, w, "bv1");
			
			if (w._weaponname.contains("Machine Gun Array")||(w._weaponname.contains("MG Array")))
			{
				mga=true;
			}
			
			if (w._mechtech_wpn_id==368)
			{
				uBB+=w._weaponcnt;
			}
			
			if (w._weaponloc.contains("Ext"))bvExternal+=(double)w._weaponcnt*(double)this.ResolveWeaponBV(sqh2, cMech, w, "bv1");
			
			if (this.defensive_equipments_bv1.contains((Integer)w._mechtech_wpn_id))
			{
				bvTXT+="<br/>Defensive Equipment:"+w._weaponcnt +" "+w._weaponname + " = "+(double)w._weaponcnt*(double)this.ResolveWeaponBV(sqh2, cMech,w, "bv1");
				double bvSum=(double)w._weaponcnt*(double)this.ResolveWeaponBV(sqh2, cMech,w, "bv1");
				tBVdeffensive+=bvSum;
				if (bvDeffensive.get(w._mechtech_wpn_id)==null)
				{
					bvDeffensive.put(w._mechtech_wpn_id,bvSum);
					bvDeffensiveEName.put(w._mechtech_wpn_id, w._weaponname);
					bvDeffensiveAmmo.put(w._mechtech_wpn_id, 0.0D);
				}
				else
				{
					bvDeffensive.put(w._mechtech_wpn_id, bvDeffensive.get(w._mechtech_wpn_id)+bvSum);
				}
				if (w._weaponammo>0)
				{
					double bvAmmo=this.getAmmoBV(mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo_bv1, w._weaponammo,mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo );
					bvDeffensiveAmmo.put(w._mechtech_wpn_id, bvDeffensiveAmmo.get(w._mechtech_wpn_id)+bvAmmo);
				}
			}
			if (w._weaponname.contains("Harjel II"))
			{
				harjelIIcrits+=w._weaponcrits;
				if (w._weaponname.contains("Harjel III"))harjel3=true;
				else
				{
					harjel2=true;
				}
			}
			// Ids in nonheatgenerating_bv1 and weapons marked "(R)" add no heat.
			if (!Arrays.asList(nonheatgenerating_bv1).contains((Integer)w._mechtech_wpn_id)&&!w._weaponloc.contains("(R)"))
			{
								
				double weaponHeat=ResolveWeaponHeatAero(w, "bv1");		
				totalheat+=(double)w._weaponcnt *(double) weaponHeat;
				double floor=Math.floor(w._weaponcnt);
				double w_h=(double)w._weaponcnt*(double)weaponHeat;
				bvTXT+="<br/>"+floor+" "+w._weaponname+":"+w_h+" heat";
			}
			String s1=w._weaponname;
			if (!w._weaponloc.contains("Ext"))
			{
				// A weapon counts as ammo-carrying if it has shots, or if its name contains "Bomb"
				// (but not "Bombast") or "Fuel".
				boolean ammo=w._weaponammo>0||(s1.contains("Bomb")&&!s1.contains("Bombast"))||s1.contains("Fuel");
				boolean ammo_aux=w.waux4>0;
				// auxiliary ammo only counts when flagged as explosive; otherwise non-explosive weapon types are skipped
				boolean explosive=(!ammo_aux&&!(s1.contains("Gauss")||s1.contains("Improved Heavy")||s1.contains("Plasma")||s1.contains("Magshot")||s1.contains("HAG")||s1.contains("Fluid")))||(ammo_aux&&w.ammo_explodes);
				if (ammo&&explosive)
				{
					int ammo_tons=0;
					// Shots are converted to whole tons, for example 25 shots at 10 per ton gives
					// 2 tons. When shots per ton is 0, the shot count itself is used as tons.
					if (mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo>0)
					{
						ammo_tons=(int)Math.floor((double)w._weaponammo / (double)mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo);
					}
					 
					else
					{
						ammo_tons=w._weaponammo;
					}
					// Each explosive ton costs 20 defensive BV.
					exTXT+=(double)20*(double)ammo_tons;
					bvTXT+="<br/>Explosive ammo: "+Integer.toString(w._weaponammo) +" "+s1+" = "+Integer.toString(ammo_tons)+"tons";
				}
			}
		}
		
		if (cMech.get_armor_type().contains("Stealth"))
		{
			totalheat+=10;
			bvTXT+="<br/>+10 heat for Stealth Armor";
		}
		
		// Techbase 1 always counts as having CASE.
		if (cMech.getTechbase_internal()==1)hasCASE=true;
		
		if (cMech.get_enginetype().contains("XL"))
		{
			cMech.getTechbase_engine();
		}
		int cpPods=cMech.get_coolantpod();

		// For each defensive id, ammo BV is capped at the equipment's own BV. For example,
		// equipment 50 with ammo 80 adds 50.
		Iterator it = bvDeffensive.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pair = (Map.Entry)it.next();
	        double bv2=(Double)pair.getValue();
	        double bvcomp=(Double)bvDeffensiveAmmo.get(pair.getKey());
	        if (bv2>=bvcomp)
	        {
	        	tBVdeffensive+=bvcomp;
	        	bvTXT+="<br/>"+bvcomp+" for "+bvDeffensiveEName.get(pair.getKey())+" ammo";
	        }
	        else
	        {
	        	tBVdeffensive+=bv2;
	        	bvTXT+="<br/>"+bv2+" for "+bvDeffensiveEName.get(pair.getKey())+" ammo (reduced due excessive amount)";
	        }
	    }
	    
		String bvTXT2=bvTXT+"<br/>";
		
		double bvMultip=1;
		if (blueshield)
		{
			bvTXT2+="<br/>Blue Shield SI bonus: x1.2";
			bvMultip=1.2D;
		}
		// Tech suffixes are removed so one key serves both bases. Armor types not in the table get
		// factor 1.
		String at=cMech.get_armor_type().replace("(C)", "").replace("(IS)", "").trim();
		double armourFactor = this.armor_type_modifier1.get(at)!=null?this.armor_type_modifier1.get(at):1;
		if (patchwork)
		{
			armorTypes=GetPatchworkArmors(cMech.get_notes(), armourFactor, bvTXT2, "bv1");
		}
		
		
		if (harjel2)
		{
			bvTXT2+="<br/>Armor x1.1 for HarJel II";
			armourFactor*=1.1;
		}
		if (harjel3)
		{
			bvTXT2+="<br/>Armor x 1.2 for HarJel III";
			armourFactor*=1.2;
		}
		double armorPoints=cMech._afront+cMech._afleft+cMech._afright+cMech._aaleft+cMech._aaright+cMech._arear;
		
		bvTXT2+="<br/>Armor points:"+dc.format(armorPoints);
		if (patchwork)
		{			
			// Patchwork armor is recomputed per location. Locations with their own type take that
			// factor, plus 0.2 for Blue Shield and the HarJel multipliers. All other locations use
			// armourFactor, which already includes HarJel.
			Integer[]aInt={cMech.get_afront(),cMech.get_afleft(),cMech.get_afright(),cMech.get_aaleft(),cMech.get_aaright(),cMech.get_arear()};
			bvTXT2+="<br/>Armor type:"+cMech.get_armor_type()+" = x "+armourFactor;	
			bvTXT2+="<br/>Location armor points with factor: ";
			armorPoints=0;
			for (int i=0;i<aInt.length;i++)
			{
				double factor=armourFactor;	
				if (patchwork)
				{
					String key=this.armorlocations[i].toLowerCase();
					if (armorTypes.get(key)!=null)
					{
						factor=armorTypes.get(key);
						if (blueshield)factor+=0.2D;
						if (harjel2)factor*=1.1D;
						if (harjel3)factor*=1.2D;
					}
				}
				double a=(double)aInt[i]*(double)factor;
				bvTXT2+=armorlocations[i]+":"+dc.format(a);
				if (i<11)bvTXT2+=", ";
				armorPoints+=a;
			}	
			
			
			// The factor has already been applied per location. Resetting it to 1 keeps tBVarmor
			// from applying it a second time.
			armourFactor=1;
		}
		
		
		
		
		if (uBB>0)
		{
			// Each id-368 unit adds 10 armor points.
			double addAr=uBB*10;
			armorPoints+=addAr;
			bvTXT2+="<br/>Adding +"+Integer.toString(uBB*10)+ " armor points for modular armor";
		}
		
		
		// Standard scale weights armor x2 and SI x1.5. Capital scale is ten times both.
		double ar_scale=2;
		double strc_scale=1.5D;
		
		if (cMech._armor_scale.equals("Capital"))
		{
			ar_scale=20;
			strc_scale=15;
		}
		
		bvTXT2+="<br/>Armor type:"+cMech._armor_type+" = x "+dc.format(armourFactor);
		
		// For example, 100 points x 2 x 1.1 gives 220.
		double tBVarmor=armorPoints*ar_scale*armourFactor;
		
		bvTXT2+="<br/>Total Armor Factor = "+armorPoints+" x "+ar_scale+" x "+armourFactor+" = "+dc.format(tBVarmor);
		bvTXT2+="<br/>Structural Integrity Factor: "+dc.format(bvMultip);
		bvTXT2+="<br/>Structure Integrity x "+strc_scale+" x "+bvMultip+" = "+(double)((double)cMech._structuralintegrity*(double)strc_scale*(double)bvMultip);
		
		double bv3=0;
		bv3=tBVarmor+(double)((double)cMech._structuralintegrity*(double)strc_scale*(double)bvMultip)+tBVdeffensive;
		
		
		
		
		bvTXT2+="<br/>Defensive Equipments:"+tBVdeffensive;
		double fuel=0;
		boolean vstol=false;
		
		for (AeroEquipment ae:cMech.getAeros_equipments())
		{
			if (ae._equipment.contains("Fuel"))
			{
				if (ae._equipment.contains("Pump"))
				{
					fuel=(double)(Math.ceil((double)((double)Math.floor(ae._equipmentmass/1.02D)*2D/2)));
					double n=Math.floor(ae._equipmentmass/1.02D);
					if (fuel!=Math.floor(fuel))fuel=n;				
				}
				else
				{
					fuel=(double)ae._equipmentmass;
				}
			}
			if (ae._equipment.contains("VSTOL"))
			{
				vstol=true;
			}
		}	
		bv3+=fuel;
		bvTXT2+="<br/>Total tons of fuel:"+dc.format(fuel);
		
		bvTXT2+="<br/>Defensive BV so far:"+dc.format(bv3);
		// The HarJel slot deduction applies to utype below 30. The explosive deduction and the
		// floor of 1 apply only below 20.
		if (cMech._utype<30){
			if (harjelIIcrits>0)
			{
				bv3-=(double)harjelIIcrits;
				bvTXT2+="<br/>Subtraction for HarJel Repair System Slots:"+Integer.toString(harjelIIcrits);
			}
		}

		if (cMech._utype<20){
			// CASE halves the explosive penalty, for example 40 becomes 20.
			double subtraction2=exTXT*0.5D;
			if (!hasCASE)
			{
				bvTXT2+="<br/>Substract for explosive equipment:"+dc.format(exTXT);
				subtraction2=exTXT;
			}
			else
			{
				bvTXT2+="<br/>Substract for explosive equipment (CASEd):"+subtraction2;
			}

			bv3-=subtraction2;
			if (cpPods>0)
				bvTXT2+="<br/>Subtracting coolant pods:"+Integer.toString(cpPods);
			
			if (bv3<1)bv3=1;
		}

		
		String hst=cMech._heatsink_type;
		
		
		// Double and Laser sinks count twice. A positive highest bracketed value in the type
		// string replaces this count.
		int actual_heat_sinks_num=(hst.contains("Double")||hst.contains("Laser"))?cMech._heatsink_capacity*2:cMech._heatsink_capacity;
		if (cMech.get_heatsink_type().contains("["))
		{
			int n=this.getHighestValueInBrackets(cMech.get_heatsink_type());
			if (n>0)actual_heat_sinks_num=n;
		}
		int maxHeat=0;
		if (radicalheatsink_system)
		{
			// Radical heat sinks give x1.4, rounded up, for example 15 becomes 21.
			maxHeat=(int)MFCommon.safeceil((double)((double)(actual_heat_sinks_num)*(double)1.4D));
			bvTXT2+="<br/>x1.4 HS capacity for Radical Heat Sinks";
		}
		else
		{
			maxHeat=actual_heat_sinks_num;
		}

		if (cMech.get_coolantpod()>0)
		{
			bvTXT2+="<br/>Add coolant pods to heatsink capacity: +"+Integer.toString(cMech.get_coolantpod());
			maxHeat+=cMech.get_coolantpod();
		}

		// For utype 10, capacity is set to the floored total heat, so excess heat is at most its
		// fractional part.
		if (cMech._utype==10)maxHeat=(int)Math.floor(totalheat);
		
		bvTXT2+="<br/>Heat Sink Capacity:"+dc.format(maxHeat);			
		bvTXT2+="<br/>Full weapon heat:"+dc.format(totalheat);

		// Each point of excess heat costs 5, for example 30 heat against 20 capacity costs 50.
		if (cMech._utype < 20) if (totalheat-(double)maxHeat>0)
		{
			double a=(double)((double)5*(double)(totalheat-(double)maxHeat));
			bv3-=a;
			bvTXT2+="<br/>Subtract ("+dc.format(totalheat)+" - "+Integer.toString(maxHeat)+") x 5: "+Integer.toString(((int)totalheat-(maxHeat))*5);
		}
		bvTXT2+="<br/>Defensive BV so far:"+dc.format(bv3);
		
		
		bvTXT2+="<br/>Unit type multiplier: x "+dc.format(getVehicleTypeModifier(cMech._vesseltype, "bv1"));

		double tmpDeffensiveBV=bv3*getVehicleTypeModifier(cMech._vesseltype, "bv1");
		if (vstol)
		{
			tmpDeffensiveBV*=1.15D;
			bvTXT2+="<br/>VSTOL Equipment, multiply Defensive BV by 1.15";
		}
		bvTXT2+="<br/><b>Total Defensive BV:"+tmpDeffensiveBV+"</b>";
	
		int walkspeed=getHighestMoveofOptions(cMech._running,false);	

		int runspeed=getHighestMoveofOptions(cMech._walking,false);
			
		bvTXT2+="<br/><br/>Offensive BV Calculation";
		double droneOSfactor=1;
		if (drone_os)
		{
			bvTXT2+="<br/>Apply Drone OS factor 0.8";
			droneOSfactor=0.8D;
		}
		if (cMech.get_armor_type().contains("Stealth"))
		{
				bvTXT2+="<br/>+10 heat for Stealth Armor";
			
		}

		double finalBV=0;
		// weapon BV without ammo, used for the C3 bonus
		double c3BV=0;
		
		if (mga)
		{
			double bvDC=(double)bv_machinegunarray*(double)0.67D;
			finalBV+=bvDC;
			// The C3 base starts with the machine gun array value, before any weapon ammo.
			c3BV=finalBV;
			bvTXT2+="<br/> - Machine Gun Arrays "+bvDC;
		}

		int z=-1;
		HashMap<Integer,Double>bvBaseSum=new HashMap<>();
		HashMap<Integer,Double>bvAmmoSum=new HashMap<>();
		
		for (AeroWeapon w:cWeapons)
		{
			z++;

			int wid=w._mechtech_wpn_id;
			
			// Defensive items and external stores were already counted, so they are excluded from
			// offensive BV.
			if (this.defensive_equipments_bv1.contains(wid))continue;
			if (w._weaponloc.contains("Ext"))continue;
			if (bvBaseSum.get(wid)==null)
			{
				bvBaseSum.put(wid, 0d);
				bvAmmoSum.put(wid, 0d);
			}
			
			bvTXT2+="<br/>"+w._weaponcnt+" "+w._weaponname+" ("+w._mechtech_wpn_id+") ["+w._weaponloc+"] : ";

			String crw=w._weaponloc.replace("(A)", "").trim().toLowerCase();
			cWeapons.get(z).bv1=(double)((double)this.ResolveWeaponBV(sqh2, cMech, w, "bv1")*(double)droneOSfactor);
			cWeapons.get(z).basebv1=this.ResolveBaseWeaponBV(sqh2, w._mechtech_wpn_id,"bv1",w.get_weaponloc());
			double bvw=w.bv1;			

			double bv_base=w.basebv1;
			double bvAmmo		=0;
			double hw=(double)this.ResolveWeaponHeatAero(w, "bv1");
			double bv2=(double)((double)w._weaponcnt*(double)bvw);
			double bv2_base=(double)((double)w._weaponcnt*(double)bv_base);
			
			bvTXT2+=dc.format((double)hw)+"heat | "+dc.format((double)bvw)+"base BV ";
			bvTXT2+=" x "+Integer.toString(w._weaponcnt)+" = "+dc.format(bv2);
			
			c3BV+=bv2;
			bvBaseSum.put(wid, (double)(bvBaseSum.get(wid)+(double)((double)w._weaponcnt*(double)cWeapons.get(z).basebv1)));
			finalBV+=bv2;
			
			if (w._weaponammo>0)
			{				
				// When a weapon has at least 1 shot per ton, ammo mass is used. Otherwise the raw
				// shot count is used.
				double f=mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo>=1?w.weapon_ammo_mass:(double)w._weaponammo;
				cWeapons.get(z).ammo_bv1=(double)(mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo_bv1*f);
				double ammobv=cWeapons.get(z).ammo_bv1;
				boolean over=false;
				// Ammo BV may not exceed the base BV of the weapons it feeds.
				if (ammobv>bv2_base)
				{
					cWeapons.get(z).ammo_bv1=bv2_base;
					over=true;
					ammobv=bv2_base;
				}
				bvAmmoSum.put(wid, bvAmmoSum.get(wid)+cWeapons.get(z).ammo_bv1);
				bvTXT2+="<br/> - Adding ammo "+dc.format(f)+"tons,"+ammobv+(over?"*":"");
				finalBV+=(double)ammobv;
				bvAmmo=ammobv;
			}

			
			// The remark is read as comma-separated "count type" entries, for example "(2 KW, 1 B"
			// gives 2xKW and 1xB. A type not in the table is priced as B, and a count that fails
			// to parse becomes 1.
			if (w._weaponname.contains("AR-10"))
			{
				HashMap<String,Integer>h=new HashMap<>();
				h.put("KW", 255);
				h.put("WS", 256);
				h.put("B", 257);
				String s=w.remark.replace("(","").trim();
				String[]split=s.split(",");
				bvTXT2+="<br/> - Adding ammo for AR-10:";
				double bvSum=0;
				for (String s2:split)
				{
					int i=1;
					String sta="B";
					int cnt=1;
					i = s2.trim().indexOf(" ");
					if (i > -1)
					{
						sta = s2.substring(i + 1).trim();
						try
						{
							cnt = Integer.parseInt(s2.trim().substring(0, i).trim());
						} catch (Exception ex)
						{
							cnt = 1;
						}
					}
					else
					{
						try
						{
							cnt = Integer.parseInt(s2);
							sta = "B";

						} catch (Exception x)
						{
							cnt = 1;
						}
					}
					Integer ammoA = h.get(sta);
					double bv=0;
					if (ammoA != null) {
						bv = (double) mechtech_wpn_hash.get(ammoA)._ammo_bv1 * (double) cnt;
					} else {
						bv = mechtech_wpn_hash.get(257)._ammo_bv1 * (double) cnt;
					}
					bvSum+=bv;
					bvTXT2+=" "+Integer.toString(cnt)+"x"+sta+"="+dc.format(bv);
				}
				// The AR-10 ammo total is capped at the base weapon BV, which is kept as the added
				// amount when exceeded.
				if (bvSum>bv2_base)
				{
					bvTXT2+="* ("+dc.format(bv2_base)+")";
				}
				else bv2_base=bvSum;
				
				finalBV+=bv2_base;
				bvAmmo	=bv2_base;
			}
			
			bvTXT2+=" Total:"+dc.format(bvAmmo+bv2);
		}
		bvTXT2+="<br/>Total Weapon Battle Value:<b>"+dc.format(finalBV)+"</b> ";
		
		// With excess heat, the share maxHeat/totalheat of weapon BV is kept in full and the rest
		// is scaled. For example, 1000 BV at 20/40 gives 500 + 500 x 0.5 = 750 for utype below 20.
		if ((totalheat-(double)maxHeat)>0)
		{
			double hshare=(double)((double)(maxHeat/totalheat)*(double)finalBV);
			double other=(double)finalBV-hshare;
			if (cMech._utype<20)other*=0.50D;
			else other*=0.10D;
			finalBV=hshare+other;
			bvTXT2+=" Need heat correction.<br/>Factors (X: "+dc.format(hshare)+" Y:"+dc.format(other)+")<br/>Corrected Total Weapon BV:<b>"+dc.format(finalBV)+"</b>";
		}
		
		
		if (cMech._utype<20)
		{
			// Units with utype below 20 add their mass as bombing BV.
			finalBV+=cMech._mass;
			bvTXT2+="<br/>Bombing Battle Value: "+dc.format(cMech._mass);
		}

		bvTXT2+="<br/>Offensive subtotal:"+dc.format(finalBV);
	
		double MoveFactor=1;
		
		if (cMech._utype<20)
		{
			runspeed=walkspeed;
		}

		// Speeds up to 25 come from the table. Higher speeds use ((speed-5)/10+1)^1.2, so 35 gives
		// 4^1.2, about 5.28.
		if (runspeed<=25)MoveFactor=(double)speed_factor.get(runspeed);
		else
		{
			double spd=(double)((double)runspeed-(double)5);					
			MoveFactor=(double)Math.pow((double)((double)((double)spd/(double)10)+(double)1), (double)1.2D);
		}
		bvTXT2+="<br/>Move:"+Integer.toString(runspeed)+" / sFactor:"+dc.format(MoveFactor);	
		
		double bvXX16=0;
		
		bvXX16=finalBV*MoveFactor;
		bvTXT2+="<br/><b>Total Offensive BV:"+dc.format(bvXX16)+"</b>";
		
		double finalBV2=tmpDeffensiveBV+bvXX16;
		
		
		// External stores are added after the speed factor, so movement does not scale them.
		if (bvExternal>0)
		{
			finalBV2+=bvExternal;
			bvTXT2+="<br/><b>Adding "+dc.format(bvExternal)+" BV for External Stores</b>";
		}

		if (cMech.get_armor_type().contains("Hardened"))
		{
			bvTXT2+="<br/>Deduct 5% for +1 PS due to Hardened Armor";
			finalBV2-=0.05D*finalBV2;
		}

		CModResult mod=getCockpitModifiers(cMech.get_cockpits(), finalBV2,drone_os,longtorso);
		bvTXT2+=mod.txt;
		finalBV2=mod.bv;
		
		// Large vessels are divided by 1 + BV/1,000,000. For example, 2,000,000 is divided by 3,
		// giving about 666,667.
		if (cMech._utype>=20)
		{
			double a=(double)((double)finalBV2/(double)1000000);
			a++;
			finalBV2/=a;
			bvTXT2+="<br/>Large vessel divider: "+dc.format(a);
		}
		finalBV2=Math.round(finalBV2);
		
		bvTXT2+="<br/><br/><b>Total BV1 : "+finalBV2+"</b>";
		int finalBV1 = 0;
		int finalBV1C3=0;
		
		
		if (c3)
		{
			// C3 adds 35% of weapon BV without ammo to the already rounded total.
			finalBV1=(int)Math.round((double)finalBV2+(double)(c3BV*0.35D));
			bvTXT2+="<br/><br/><b><u>Total BV1 with C3:"+finalBV1+"</u></b>";	
			finalBV1C3=finalBV1;
		}
		
		bvTXT2+="<br/>";		
		return new BVResult(bvTXT2, (int) Math.round(finalBV2), finalBV1C3);
	}
	

}

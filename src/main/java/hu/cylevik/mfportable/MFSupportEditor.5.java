package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MFSupportEditor extends AppCompatActivity {
	
	public static DatabaseHandler db;
	
	boolean loadcomplete = false;
	
	SupportEditorFragment detailfragment; //reference to the main detail fragment
	SupportEditorBattletechFragment battletechfragment; //reference to the battletech fragment
	SupportDetail support = null; //current loaded support 
	
	String bvcalctxt="";
	String costcalctxt="";
	
	boolean recalcbvonthefly=true;
	
	SupportCommon sc;

	//timing measurements of RefreshViews
	Long 	ts_changespinners,
			ts_battletechwriteback,
			ts_changemovement,
			ts_setcontrolvisibility,
			ts_calculateinternalstats,
			ts_calculateenginestats,
			ts_calculatemovement,
			ts_calculateheatsinks,
			ts_calculatearmor,
			ts_calculatestructure,
			ts_calculatetarcomp,
			ts_calculateweapons,
			ts_calculatefactors1,
			ts_calculatefactors2,
			ts_calculateusedtons,
			ts_criticalrefreshdetail,
			ts_criticalcheckdroptargets,
			ts_battletechchangearmormass,
			ts_battletechrefreshdetail,
			ts_printsummaries,
			ts_recalcbv,
			ts_all,
			ts_ascard;
	
	public void CalculateEquipments() {		
		// Cargo bay entries are filtered out here and rebuilt from supports_cargobays below, so
		// repeated calls never duplicate them.
		List<SupportEquipment> temp=new ArrayList<SupportEquipment>();
		for(SupportEquipment c :support.getSupport_equipments()) {
			if (!sc.IsNonEquipment(c._mechtech_wpn_id) && !sc.cargobayids.contains(c._mechtech_wpn_id)) temp.add(c);
		}
		
		Double n;
		
		//recalc cargo list from cargo bays
		support.flight_deck_count=0;
		support.helipad_count=0;
		for (SupportDetail.SupportCargoBay b:support.supports_cargobays) {
			if (b._mechtech_wpn_id==444) {
				n=support.helipad_count+b._cargocapacity;
				support.helipad_count=n.intValue();;
			};
			if (b._mechtech_wpn_id==443) {
				SupportCommon.SupportTemplate template=sc.getSupportTemplate(support._mass,support._config);
				// Flight decks are dropped when the template's rs_template starts below 'C'. The
				// continue skips SetFields and the list entry too.
				if (template.rs_template.charAt(0)<'C') continue;
				// A flight deck that would push the total past floor(hexes/3) is skipped whole,
				// not clipped. With hexes 10 the limit is 3. A skipped bay also never reaches the
				// list.
				if (support.flight_deck_count+b._cargocapacity>Math.floor(template.hexes/3)) continue;
				// Capacities are doubles, so intValue truncates the sum. For example 1 + 0.5 gives
				// 1.
				n=support.flight_deck_count+b._cargocapacity;
				support.flight_deck_count=n.intValue();;
			}
			b.SetFields();
			int count=1;
			//bays with mass determined capacity count as a single item
			if (!Arrays.asList(SupportCommon.MASS_DETERMINED_CAPACITY_BAYS).contains(Integer.valueOf(b._mechtech_wpn_id))) {
				// Other bays count one item per whole unit of capacity. A capacity of 2.7 counts
				// 2, and below 1 counts 0.
				count=(int) Math.floor(b._cargocapacity);
			}
					
			temp.add(new SupportEquipment(-99, support.get_id(),b._cargo,b._cargocrits,b._cargomass,b._cargodoors,count,b._mechtech_wpn_id));
		}
		
		SupportCommon.SupportArmorLimits limits = SupportCommon.getSupportArmorMaxPoints(support.supportconfig, support._mass);
		//recalc turrets from turret list
		support.CalculateTurretLimits(limits);
		String locked = "";
		if (support.isLockedturret()) {
			locked = " [Locked]";
		}
					
		// Surplus turrets are dropped from the end of the list. This uses the limit just set by
		// CalculateTurretLimits.
		while (support.max_turret_count < support.turrets.size()) {
			support.turrets.remove(support.turrets.size() - 1);
		}
		
		for (SupportDetail.SupportTurret t:support.turrets) {
			temp.add(new SupportEquipment(-99, support.get_id(),t.name+" ("+t.loc_code+")" + locked,0,t.turretmass,t.hex,t.armor,t.mechtech_wpn_id));
		}
					
		//sponson turrets, pintle mounts and mast mounts are treated as equipment
		if (support.isSponsonturret()) temp.add(new SupportEquipment(-99, support.get_id(),"Sponson Turret Equipment" + locked,0,support.getSponsonturret_mass(),"0",1,568));
					
		if (support.isPintle_mount()) temp.add(new SupportEquipment(-99, support.get_id(),"Pintle Mount" + locked,0,support.getPintle_mount_mass(),"0",1,325));
					
		if (support.isMast_eq()) temp.add(new SupportEquipment(-99, support.get_id(),"VTOL Mast Mount",support.get_mast_eq_crits(),support.get_mast_eq_mass(),"0",1,577));
		
		support.setSupport_equipments(temp);
		
	}
	
	//Refresh view
	public void RefreshViews() {
		Long tsstart = System.currentTimeMillis();
		
		ts_changespinners=0l;
		ts_battletechwriteback=0l;
		ts_changemovement=0l;
		ts_setcontrolvisibility=0l;
		ts_calculateinternalstats=0l;
		ts_calculateenginestats=0l;
		ts_calculatemovement=0l;
		ts_calculateheatsinks=0l;
		ts_calculatearmor=0l;
		ts_calculatestructure=0l;
		ts_calculatetarcomp=0l;
		ts_calculateweapons=0l;
		ts_calculatefactors1=0l;
		ts_calculatefactors2=0l;
		ts_calculateusedtons=0l;
		ts_criticalrefreshdetail=0l;
		ts_criticalcheckdroptargets=0l;
		ts_battletechchangearmormass=0l;
		ts_battletechrefreshdetail=0l;
		ts_printsummaries=0l;
		ts_recalcbv=0l;
		ts_all=0l;
		ts_ascard=0l;
		
		Long ts = System.currentTimeMillis();
		support.CalculateFactors();
		ts_calculatefactors1 = System.currentTimeMillis() - ts;

        ts = System.currentTimeMillis();
		// Clearing loadcomplete while the fragment calls run keeps handlers that check it, such as
		// OnTechChange and OnTechRatingChange, from starting a nested refresh. It is set again
		// afterwards.
		if (loadcomplete) {
			loadcomplete = false;
			if (battletechfragment!= null) {
				ts= System.currentTimeMillis(); 
				battletechfragment.ChangeSpinners();
				ts_changespinners=System.currentTimeMillis()-ts;
				ts= System.currentTimeMillis();
				battletechfragment.WriteBack();
				ts_battletechwriteback=System.currentTimeMillis()-ts;
				ts= System.currentTimeMillis();
				battletechfragment.ChangeMovement();
				ts_changemovement=System.currentTimeMillis()-ts;
				ts= System.currentTimeMillis();
			}
			loadcomplete = true;
		}
		
		battletechfragment.SetControlVisibility();
		ts_setcontrolvisibility=System.currentTimeMillis()-ts;


        //now those calculations which need internals etc.
        ts= System.currentTimeMillis();
        CalculateInternalStats();
        ts_calculateinternalstats=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateEngineStats();
        ts_calculateenginestats=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateMovement();
        ts_calculatemovement=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateHeatSinks();
        ts_calculateheatsinks=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateStructure();
        ts_calculatestructure=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateArmor();
        ts_calculatearmor=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateTarcomp();
        ts_calculatetarcomp=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateWeapons();
        CalculateTurrets();
        // CalculateEquipments builds entries from support.turrets, so it runs after
        // CalculateTurrets.
        CalculateEquipments();
        CalculateCrew();
        ts_calculateweapons=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        // Factors are computed again here because weapons, turrets and equipment were rebuilt
        // after the first pass.
        support.CalculateFactors();
        ts_calculatefactors2=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        // Used tons are summed only after the equipment list and factors are final.
        support.CalculateUsedTons();
        ts_calculateusedtons=System.currentTimeMillis()-ts;

        ts= System.currentTimeMillis();
		if (loadcomplete) {
			loadcomplete = false;
			if (battletechfragment != null) {
				battletechfragment.ChangeArmorMass();
				ts_battletechchangearmormass=System.currentTimeMillis()-ts;
				ts= System.currentTimeMillis();
                // With force false this only recomputes when recalcbvonthefly is set.
                ReCalcBV(false);
				ts_recalcbv=System.currentTimeMillis()-ts;
				battletechfragment.RefreshDetail(true, true);
				ts_battletechrefreshdetail=System.currentTimeMillis()-ts;
				ts= System.currentTimeMillis();
			}
			detailfragment.PrintSummaries();

			battletechfragment.PrintSummaries();
			ts_printsummaries=System.currentTimeMillis()-ts;

			loadcomplete = true;

			if (detailfragment!= null) {
				ts= System.currentTimeMillis();
				detailfragment.RefreshASCard();
				ts_ascard=System.currentTimeMillis()-ts;
			}
		}
        
		ts_all=System.currentTimeMillis()-tsstart;
	}
	

	
	//regenerate BV and Cost
	public void ReCalcBV(boolean force) {
		// force bypasses recalcbvonthefly.
		if (recalcbvonthefly || force) {

            // calculate BV and cost
            bvcalctxt = "";
			
			MechCommon.BVResult bvresult = sc.calcBV2(db, support);
			support.set_bv2(bvresult.bv);
			
			// The BV2 value is copied into the hm and mf variants, and BV1 is treated the same way
			// below.
			support.set_bv2_hm(bvresult.bv);
			support.set_bv2_mf(bvresult.bv);
			
			// The BV2 text comes first, then an <hr/> separator, then the BV1 text.
			bvcalctxt += bvresult.txt + "<hr/>";

			bvresult = sc.calcBV1(db, support);
			
			support.set_bv(bvresult.bv);
			support.set_bv1_w_c3(bvresult.bv_c3);
			
			support.set_bv1_hm(bvresult.bv);
			support.set_bv1_mf(bvresult.bv);
			
			bvcalctxt += bvresult.txt;

            costcalctxt = "";

			MechCommon.CostResult costresult = sc
					.CalculateCost(support, this);
			
			support.set_cost(costresult.cost);
			
			costcalctxt += costresult.txt;
		}
	}
	
	public boolean isEventBlocked(){
		// Stays true until both fragments and their root views exist. Every handler returns early
		// on it, so no view is touched before creation.
		if (detailfragment==null || battletechfragment==null || detailfragment.myrootview==null || battletechfragment.myrootview==null) //fragments still not loaded...
			return true;
		return false;
		
	}
	
	public void OnTechChange (int techchangetype) {
		if (isEventBlocked()) return; //fragments still not loaded...
		SaveData();
		if (techchangetype == 1)
		//era tech change
			support.setCase_eq(true);

		if (loadcomplete) {
			DeleteAllWeapons();
			battletechfragment.ChangeSpinners();
			OnArmorTypeChange(support.get_armor_type());
			RefreshViews();
		}

	}
	
	
	public void OnTechRatingChange(String e_techrating,int techtypelevel) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		// Ratings are compared by their first character only, so 'B' < 'C'. Any techtypelevel
		// other than 0-2 compares against the equipment rating.
		char newratingerch= e_techrating.charAt(0);
		char oldratingerch=support.equipment_rating.tech_level.charAt(0);
		// The old values are read before SaveData because the revert below needs the values from
		// before it.
		String oldrating=support.equipment_rating.tech_level;

		switch (techtypelevel) {
			case 0: { //chassis
						oldratingerch=support.rating_internal.charAt(0);
						oldrating=support.rating_internal;
						break;
					}
			case 1: { //powerplant
						oldratingerch =support.rating_engine.charAt(0);
						oldrating=support.rating_engine;
						break;
					}
			case 2: { //armor
						oldratingerch =support.rating_armor.charAt(0);
						oldrating=support.rating_armor;
						break;
					}
		}
		
		SaveData();
		

		// check limits
		if (newratingerch < support.supportconfig.mintechrating.charAt(0)) {
			switch (techtypelevel) {
				case 0: support.rating_internal =oldrating; break; //chassis
				case 1: support.rating_engine=oldrating; break; //powerplant
				case 2: support.rating_armor=oldrating; break; //armor
			}
			  
			// A rating below the config minimum is reverted and treated as unchanged, so the
			// chassis mod filter below cannot fire.
			newratingerch = oldratingerch;
		}
		
			//limit chassis modifications to new tech rating
		if (techtypelevel == 0 && newratingerch < oldratingerch) {	//chassis
			List<SupportCommon.ChassisMods> temp = new ArrayList<SupportCommon.ChassisMods>();
			for (SupportCommon.ChassisMods cm : support.chassismods) {
				if (cm.mintechrating.charAt(0) <= newratingerch) {
					temp.add(cm);
				}
			}

			support.chassismods = temp;
			support._chassis_modifications = sc
					.getChassisModificationString(support.chassismods);
		}

		// The equipment rating is raised to the highest of the three component ratings and never
		// lowered here. Internal 'D', engine 'C' and equipment 'B' give 'D'.
		if (support.equipment_rating.tech_level.charAt(0) < support.rating_internal
				.charAt(0))
			support.equipment_rating.tech_level = support.rating_internal;
		if (support.equipment_rating.tech_level.charAt(0) < support.rating_engine
				.charAt(0))
			support.equipment_rating.tech_level = support.rating_engine;
		if (support.equipment_rating.tech_level.charAt(0) < support.rating_armor
				.charAt(0))
			support.equipment_rating.tech_level = support.rating_armor;

		//armor recalc for rating change
		if (techtypelevel == 2) {
			OnArmorPointsChange("");
		}
		
		if (loadcomplete) {
				detailfragment.RefreshRating();
				battletechfragment.ChangeSpinners();
				RefreshViews();
		}
		
	};
	
	public void OnConfigChange(String config,int armortypeid) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		String oldconfig = support.get_config();
		SupportCommon.SupportConfig oldconfobj = support.getSupportconfig();
		double oldtonsmax=support.getSupportconfig().tonsmax;
		double oldmass=support.get_mass();

		SaveData();
		
		detailfragment.ConfigChange();
		battletechfragment.ChangeConfig(oldconfig);
		// A new config name empties chassis mods, turrets, weapons, equipment and cargo bays.
		if (!oldconfig.equals(support.get_config())) {
            support.chassismods.clear();
			support._chassis_modifications="";
			support.turrets.clear();
			support.support_weapons.clear();
			support.support_equipments.clear();
            support.supports_cargobays.clear();
        } else {

			//if the old max tonnage is bigger than the new one then clear everything too
			if (oldconfobj.tonsmax > support.supportconfig.tonsmax) {
				support.chassismods.clear();
				support._chassis_modifications="";
				support.turrets.clear();
				support.support_weapons.clear();
				support.support_equipments.clear();
				support.supports_cargobays.clear();
			}

		}
		
		//check if has too much armor for new config

		//for standard accounting there is only available armor points
		if (support._armor_points>support._maxarmor && (support.isFractionalaccounting() || support.isSmallsize() )) {
			// Runs first so _maxarmor matches the new config before points are reset to it.
			CalculateArmor();//update maxarmor points
			//reset available points
			support.armor_points_available=support._maxarmor;
			//auto distribute
			AutoDistributeArmor();
		}

		OnArmorTypeChange(support.get_armor_type());
		RefreshViews();
		
		//if mass changed then OnMassChange
		if (support.get_mass()!=oldmass) {
			OnMassChange();
		}
		
	};
	
	/*
	 * On change the era checkbox
	 */
	public void OnEraChange(String era) {
		if (isEventBlocked()) return; //fragments still not loaded...
		SaveData();
		RefreshViews();
	};
	
	public void OnRulesChange(int ruleslevel) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		// Weapons and turrets are removed only when the rules level is lowered, and only after
		// loading has finished.
		if (ruleslevel < support.getRuleslevel()) {

			if (loadcomplete) {
				DeleteAllWeapons();
				support.turrets.clear();
			}
		}
		
		// The level is set before ChangeConfig so the fragment sees the new value.
		support.setRuleslevel(ruleslevel);
		battletechfragment.ChangeConfig(support.get_config()); 
		battletechfragment.SetControlVisibility();
		
		SaveData();
		detailfragment.ConfigChange();
		RefreshViews();
		
	};

	public void OnFractionalAccountingChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		double newarmortonnage=support.get_armor_tonnage();
		
		SaveData();

		// Under standard accounting the tonnage is only rounded up to the half ton.
		if (!support.isFractionalaccounting() && !support.isSmallsize()) {
			newarmortonnage = SupportCommon.RoundToHalfUp(newarmortonnage, support.smallsize, false);
			support.set_armor_tonnage(newarmortonnage);
		} else
			try {
				SupportCommon.SupportArmorTypes at = sc
						.getArmorType(support.get_armor_type());
				newarmortonnage = 0.0;
				String sartxt = at.getSupportArmorWeight(support.rating_armor);
				if (!sartxt.equals("NA")) {
					try {
						// The "*" marker is stripped before parsing. A weight text of "50" gives
						// 0.05 per point, so 10 points weigh 0.5. "NA" or unparsable text leaves
						// 0.
						newarmortonnage = 0.001 * Double.parseDouble(sartxt.replace("*", ""));
					} catch (Exception e) {
					}
				}
				newarmortonnage *= (support.get_armor_points() * 1.0);

				newarmortonnage = SupportCommon.RoundToHalfUp(newarmortonnage, support.smallsize, support.isFractionalaccounting());

				support.set_armor_tonnage(newarmortonnage);

			} catch (Exception e) {
			}

		DeleteAllWeapons();
		detailfragment.ConfigChange(); // adjust rest of GUI for config
											// (fractional accounting)

		battletechfragment.OnFractionalAccountingChange(); // and for
																// battletech GUI

		RefreshViews();
		
		
	}
	
	/**
	 * call method when mass was changed
	 */
	public void OnMassChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		double oldmass;
		
		oldmass=support._mass;
		
		SaveData();
		
		//on large naval units clear turrets when mass decreases
		if (support.supportconfig.name.contains("Naval") && support.supportconfig.sizeclass.contains("Large") && oldmass>support._mass) {
			support.turrets.clear();
		}

		//cargo capacity is max 10% of tonnage
		int cargosum = 0;
		for (SupportDetail.SupportCargoBay b : support.supports_cargobays) {
			if (b._mechtech_wpn_id == 303) {
				// Each addition is truncated to int.
				cargosum = (int) (cargosum + b._cargocapacity);
			}
		}
		
		// The limit is floor(mass/10), so 45 tons allows 4. When it is exceeded every id 303 entry
		// is removed, not just the excess.
		if (cargosum > Math.floor(support._mass / 10.0)) {
			List<SupportEquipment> temp = new ArrayList<SupportEquipment>();
			for (SupportEquipment c : support.getSupport_equipments()) {
				if (c.get_mechtech_wpn_id() != 303)
					temp.add(c);
			}
			support.setSupport_equipments(temp);
		}


		RefreshViews();
		detailfragment.ConfigChange();
		
	}

	public void OnWalkingChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
		detailfragment.JumpingChange();
	}
	
	public void OnFuelmassChange(double newfuelmass) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
	}

	public void OnMovementComponentChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		battletechfragment.ChangeMovement();
		RefreshViews();
	}

	public void OnEngineChange(String old_type) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
		battletechfragment.ChangeMovement();
		battletechfragment.ChangeFuel();
	}
	
	/**
	 * Chassis modification change, Check the armor type
	 */
	public void OnChassisModChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		battletechfragment.RefreshChassisMods();
		battletechfragment.ChangeSpinners();
		SaveData();
		
		//check if current armor is possible
		SupportCommon.SupportArmorTypes at= sc.getArmorType(support.get_armor_type());
		// An armor whose weight is marked "*" is kept only while the modifications text contains
		// "Armored". Otherwise it is replaced by the best possible armor.
		if (at!=null) if (at.getSupportArmorWeight(support.rating_armor).contains("*") && !support._chassis_modifications.contains("Armored")) {
			support._armor_type=sc.getBestPossibleArmor(support.techbase_armor,support.ruleslevel,support.rating_armor, support.chassismods.contains("Armored"));
		}
		
		RefreshViews();
	}

	public void OnEngineComponentChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
	}

	public void OnCrewChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
	}
	
	public void OnCargoBayChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
	}
	
	public void OnComponentChange() {
		if (isEventBlocked()) return; //fragments still not loaded...

		SaveData();
		RefreshViews();
	}
	
	public void OnHeatSinkTypeChange(String newhstext) {
		if (isEventBlocked())
			return; // fragments still not loaded...

		SaveData();
		RefreshViews();
	}
	
	public void OnCockpitTypeChanged(String e_cocpitname) {
		if (isEventBlocked()) return; //fragments still not loaded...
		SaveData();
		RefreshViews();
	}
	
	/**
	 * Event handler for crew change
	 * @param e_crew
	 */
	public void OnCrewChange(String e_crew) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		
		int extracrew;
		try {
			//check extra crew and calc crits and tons
			extracrew=Integer.parseInt(support.get_crew());
			// Each crew member over the standard adds one crit and 0.5 tons. Crew 8 against a
			// standard of 5 gives 3 crits and 1.5 tons.
			if (extracrew>support.getStandard_crew()) {
				support.set_crewcrits(extracrew-support.getStandard_crew());
				support.set_crewmass((extracrew-support.getStandard_crew())*0.5);
			}
		} catch (Exception e) {
				
			// Non-numeric crew text zeroes both values.
			support.set_crewcrits(0);
			support.set_crewmass(0);
		}
			
		RefreshViews();
	};
	
	public void OnEnviroSealingChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
	}

	//event handler for selecting an armor type
	public void OnArmorTypeChange(String e_armorname) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		// Heat changes by 10 only on a real switch into or out of Stealth. Re-selecting the same
		// armor, or going from one Stealth type to another, leaves it unchanged.
		if (!e_armorname.equals(support.get_armor_type())) {
			if (e_armorname.contains("Stealth")) support.poweramp_ergwpnheat+=10;
			else	
			if (support.get_armor_type().contains("Stealth")) support.poweramp_ergwpnheat-=10;
		}

		// Fractional or small-size units recompute through armor points, while others recompute
		// through armor mass.
		if (support.isFractionalaccounting() || support.isSmallsize()) {
			OnArmorPointsChange("afront"); // artificially call to calculate
											// armor weight and criticals
		} else {
			OnArmorMassChange(0);
		}
	}
}

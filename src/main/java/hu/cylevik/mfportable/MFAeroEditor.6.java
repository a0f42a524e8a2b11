package hu.cylevik.mfportable;

import androidx.appcompat.app.AppCompatActivity;

// Editor for aerospace units
public class MFAeroEditor extends AppCompatActivity {
	public static DatabaseHandler db;
	MFCommon mfc;
	AeroCommon ac;
	
	AeroEditorFragment detailfragment;
	AeroEditorWeaponsFragment weaponsfragment;
	AeroEditorBattletechFragment battletechfragment;

	
	/**
	 * loadcomplete doubles as a re-entry guard. RefreshViews clears it while it drives the
	 * fragments, and handlers such as OnTechChange and OnEraChange skip their refresh step while
	 * it is false.
	 */
	boolean loadcomplete = false;
	boolean editorrules = false;
	AeroDetail aero = null;
	String bvcalctxt = "", costcalctxt = "";
	/**
	 * calcinprogress keeps RefreshViews from starting a second StartBVCostCalcTask while one is
	 * still marked as running.
	 */
	boolean recalcbvonthefly = true, calcinprogress = false;
	Long ts_changespinners, ts_battletechwriteback, ts_changemovement, ts_setcontrolvisibility, ts_calculateinternalstats, ts_calculateenginestats, ts_calculatemovement, ts_calculateheatsinks, ts_calculatearmor, ts_calculatestructure, ts_calculatetarcomp, ts_calculateweapons, ts_calculatefactors1,
			ts_calculatefactors2, ts_calculateusedtons, ts_criticalrefreshdetail, ts_criticalcheckdroptargets, ts_battletechchangearmormass, ts_battletechrefreshdetail, ts_printsummaries, ts_recalcbv, ts_all, ts_ascard;
	
	// Core Function for refreshing GUI
	// ForBV true : start the BV/cost calculation regardless of the unit type
	public void RefreshViews(boolean ForBV) {
		// Every timer is reset to 0 on each call, so a stage that is skipped reads 0 rather than a
		// stale value.
		Long ts_s1 = System.currentTimeMillis(), ts_s2, ts_s3, ts_s4;
		ts_changespinners = ts_battletechwriteback = ts_changemovement = ts_setcontrolvisibility = ts_calculateinternalstats = ts_calculateenginestats =
				ts_calculatemovement = ts_calculateheatsinks = ts_calculatearmor = ts_calculatestructure = ts_calculatetarcomp =
						ts_calculateweapons = ts_calculatefactors1 = ts_calculatefactors2 = ts_calculateusedtons = ts_criticalrefreshdetail =
								ts_criticalcheckdroptargets = ts_battletechchangearmormass = ts_battletechrefreshdetail = ts_printsummaries =
										ts_recalcbv = ts_all = ts_ascard = 0L;
		ts_s4 = System.currentTimeMillis();
		// Factors are computed before the component calculations and again after them, so the
		// used-tons figure is built on factors that reflect the new component values.
		aero.CalculateFactors();
		ts_calculatefactors1 = System.currentTimeMillis() - ts_s1;

		ts_s3 = System.currentTimeMillis();

		// loadcomplete is dropped for the fragment calls and restored afterwards, so spinner
		// writes made here do not recurse into RefreshViews.
		if(loadcomplete == true) {
			loadcomplete = false;
			if(battletechfragment != null) {
				ts_s2 = System.currentTimeMillis();
				battletechfragment.ChangeSpinners();
				ts_changespinners = System.currentTimeMillis() - ts_s2;
				ts_s2 = System.currentTimeMillis();
				battletechfragment.WriteBack();
				ts_battletechwriteback = System.currentTimeMillis() - ts_s2;
				ts_s2 = System.currentTimeMillis();
				battletechfragment.ChangeMovement();
				ts_changemovement = System.currentTimeMillis() - ts_s2;
				ts_s3 = System.currentTimeMillis();
			}
			loadcomplete = true;
		}
		battletechfragment.SetControlVisibility();

		ts_setcontrolvisibility = System.currentTimeMillis() - ts_s3;

		ts_s2 = System.currentTimeMillis();
		CalculateInternalStats();
		ts_calculateinternalstats = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateEngineStats();
		ts_calculateenginestats = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateMovement();
		ts_calculatemovement = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateHeatSinks();
		ts_calculateheatsinks = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateStructure();
		ts_calculatestructure = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateArmor();
		ts_calculatearmor = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateWeapons();
		CalculateEquipments();
		CalculateGravDecks();
		CalculateCargoBays();
		CalculateCrew();
		ts_calculateweapons = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();

		aero.CalculateFactors();
		ts_calculatefactors2 = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		aero.CalculateUsedTons();
		ts_calculateusedtons = System.currentTimeMillis() - ts_s2;
		ts_s3 = System.currentTimeMillis();


		if(loadcomplete == true) {
			loadcomplete = false;
			if(battletechfragment != null) {
				battletechfragment.ChangeArmorMass();
				ts_battletechchangearmormass = System.currentTimeMillis() - ts_s3;
				ts_s2 = System.currentTimeMillis();
				battletechfragment.RefreshDetail(true, true);
				ts_battletechrefreshdetail = System.currentTimeMillis() - ts_s2;
				ts_s3 = System.currentTimeMillis();
			}
			if(weaponsfragment != null) {
				weaponsfragment.RefreshDetail(true, true);
				ts_battletechrefreshdetail = System.currentTimeMillis() - ts_s3;
				ts_s3 = System.currentTimeMillis();
			}

			// BV and cost run automatically only for unit types below 30; other types need ForBV.
			if(aero._utype < 30 || ForBV == true) {
				if(calcinprogress == false) new StartBVCostCalcTask(this).execute();
				ts_recalcbv = System.currentTimeMillis() - ts_s3;
			}
			detailfragment.PrintSummaries();
			battletechfragment.PrintSummaries();
			weaponsfragment.PrintSummaries();
			ts_printsummaries = System.currentTimeMillis() - ts_s3;
			ts_s3 = System.currentTimeMillis();

			loadcomplete = true;
			if(detailfragment != null) {
				ts_s2 = System.currentTimeMillis();
				detailfragment.RefreshASCard();
				ts_ascard = System.currentTimeMillis() - ts_s2;
			}
		}
		ts_all = System.currentTimeMillis() - ts_s4;
	}
	
	
	
	public void CalcBVTask() {
		new StartBVCostCalcTask(this).execute();
	}
	
	/**
	 * Does nothing unless on-the-fly recalculation is on or ForceRecalc is set. BV2 fills bv2 and
	 * its hm/mf copies, and BV1 fills bv, the C3 value and its copies.
	 */
	public void ReCalcBV(boolean ForceRecalc) {
		if(recalcbvonthefly == true || ForceRecalc == true) {
			this.bvcalctxt = "";
			MechCommon.BVResult res1 = ac.calcBV2(db, aero);
			aero.set_bv2(res1.bv);
			aero.set_bv2_hm(res1.bv);
			aero.set_bv2_mf(res1.bv);
			// The two BV reports are joined with an HTML rule, so bvcalctxt is HTML.
			this.bvcalctxt = this.bvcalctxt + res1.txt + "<hr/>";
			MechCommon.BVResult res2 = ac.calcBV1(db, aero);
			aero.set_bv(res2.bv);
			aero.set_bv1_w_c3(res2.bv_c3);
			aero.set_bv1_hm(res2.bv);
			aero.set_bv1_mf(res2.bv);
			this.bvcalctxt = this.bvcalctxt + res2.txt;
			costcalctxt = "";
			AeroCommon.CostResult res = ac.CalculateCost(aero, this);
			// res.introduction must be a plain decimal integer, or parseInt throws.
			aero.setAvailable_from(Integer.parseInt(res.introduction));
			aero.set_cost(res.cost.doubleValue());
			costcalctxt = this.costcalctxt + res.txt;
		}
	}
	
	
	/**
	 * Events are ignored until both the detail and battletech fragments have their root views.
	 */
	public boolean isEventBlocked() {
		return (detailfragment == null || battletechfragment == null || detailfragment.myrootview == null || battletechfragment.myrootview == null);
	}

	public boolean OnTechChange(int tech_overide) {
		if(isEventBlocked() == true) return false;
		
		// error prevention
		if(tech_overide > 0 && aero._utype == 13) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.tech), aero.get_tech().substring(0, aero.get_tech().indexOf("/")).trim());
			MFCommon.ShowDialog("LAM can only be constructed with IS Tech", "Error", this);
			return false;
		}

		SaveData();
		if(tech_overide == 1) aero.setCase_eq(true);

		// Changing tech removes all weapons, because existing entries may not exist under the new
		// tech.
		if(loadcomplete) {
			DeleteAllWeapons(false);
			detailfragment.ChangeSpinners();
			battletechfragment.ChangeSpinners();
			weaponsfragment.ChangeSpinners();
			weaponsfragment.RefreshWeaponTable();
			OnArmorTypeChange(aero.get_armor_type());
			RefreshViews();
		}
		return true;
	}

	public boolean OnTechComponentChange(int tech_overide, String component) {
		if(isEventBlocked() == true) return false;

		// error prevention
		if(tech_overide > 0 && aero._utype == 13) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.tech), aero.get_tech().substring(0, aero.get_tech().indexOf("/")).trim());
			MFCommon.ShowDialog("LAM can only be constructed with IS Tech", "Error", this);
			return false;
		}

		SaveData();
		if(tech_overide == 1 && component.equals("internal")) aero.setCase_eq(true);

		if(loadcomplete) {
			// Only a targeting tech change removes weapons, and only an internal change with
			// override 1 sets case_eq.
			if(component.equals("targeting")) DeleteAllWeapons(false);
			detailfragment.ChangeSpinners();
			battletechfragment.ChangeSpinners();
			weaponsfragment.ChangeSpinners();
			weaponsfragment.RefreshWeaponTable();
			OnArmorTypeChange(aero.get_armor_type());
			RefreshViews();
		}
		return true;
	}

	public void OnEraChange(String newera) {
		if(isEventBlocked() == true) return;
		
		int selectedyear = 0;
		// A value that does not parse as a year is ignored silently.
		try {
			selectedyear=Integer.parseInt(newera);
		} catch(Exception ex) {
			return;
		}
		
		// Reacts only to years before 2500, and only for unit types 21 to 69.
		if(selectedyear<2500) {
			if(aero._utype>20 && aero._utype<70) {
				SaveData();
				if(loadcomplete) { 
					detailfragment.ConfigChange();
					battletechfragment.ChangeConfig();
					RefreshViews();
				}
			}
		}
	}


	public void OnConfigChange(String newconfig, int oldmass) {
		if(isEventBlocked() == true) return;

		String oldvt=aero.get_vesseltype();
		AeroCommon.AeroConfig selectedConfig = null;

		// error prevention
		if(loadcomplete && newconfig.contains("LAM") && aero.getTechbase()!=0) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.vesseltype), oldvt);
			MFCommon.ShowDialog("Land-Air Mechs are constructed only with IS tech", "Error", this);
			return;
		}
		
		// Mass is captured before SaveData so a mass reset below can be detected and followed by
		// OnMassChange.
		int get_mass=aero.get_mass();
		int old_config_id=aero.get_utype();

		if(loadcomplete) selectedConfig =  ac.getAeroConfig(newconfig);

		SaveData();
		
		aero.configcode = ac.getConfigCodeToUtype(aero._utype);

		if(selectedConfig!=null) aero.aeroconfig = selectedConfig;

		// && binds before ||, so type 13 always clears the unit, while other types clear it only
		// when a config was resolved and the type actually changed.
		if(selectedConfig!=null && Math.abs(old_config_id-aero._utype)>0 || aero._utype==13) { // only on change !
			CleanSlate();
		}
		
		if(aero.get_mass()>ac.getMaxTonnageToConfig(aero.get_vesseltype())[1]) {
			aero.superheavy=true;
		} else {
			aero.superheavy=false;
		}

		// A mass outside the config's standard range is replaced by its default mass.
		if(aero._mass<aero.aeroconfig.stdminmass || aero._mass>aero.aeroconfig.stdmaxmass) {
			aero.set_mass(aero.aeroconfig.defaultmass);
		}
		
		detailfragment.ConfigChange();
		battletechfragment.ChangeConfig();
		weaponsfragment.ChangeConfig();

		OnArmorTypeChange(aero.get_armor_type());
		RefreshViews();
		battletechfragment.ChangeHeatsinks();

		if(aero.get_mass()!=get_mass) OnMassChange();
	}
	
	public void OnRulesChange(int rules_newlevel) {
		if(isEventBlocked() == true) return;
		
		int rules_oldlevel = aero.getRuleslevel();

		AeroCommon.AeroConfig old_config = aero.getAeroconfig();

		SaveData();
		
		detailfragment.RulesChange();

		int tps = aero.get_utype();
		String tps_name=aero.get_vesseltype();
		AeroCommon.AeroConfig selectedConfig=aero.getAeroconfig();

		// Lowering the rules level below the current config's level picks, from the configs
		// allowed at the new level, the one whose id is closest to the old id. The first of equal
		// matches wins, distances of 100 or more are never chosen, and an empty list keeps the
		// current config.
		if(old_config.rules_level>rules_newlevel) {
			// best fit finder
			int bestfit = 100;

			for(AeroCommon.AeroConfig n : ac.getAeroConfigObjects(rules_newlevel)) {
				int fit=Math.abs(n.id-old_config.id);
				if(fit<bestfit) {
					bestfit=fit;
					tps=n.id;
					tps_name=n.name;
					selectedConfig=n;
				}
			}
		}

		mfc.SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.vesseltype), tps_name);
		aero.set_utype(tps);
		aero.setAeroconfig(selectedConfig);

		// The unit is cleared only when the rules level actually went down and loading has
		// finished.
		if(aero.getRuleslevel()<rules_oldlevel && loadcomplete) {
			CleanSlate();
		}

		battletechfragment.ChangeSpinners();
		weaponsfragment.ChangeSpinners();
		weaponsfragment.RefreshWeaponTable();
		RefreshViews();
	}
	
	public void OnFractionalAccountingChange() {
		if(isEventBlocked() == true) return;
		double tmp_tonnage;

		tmp_tonnage = aero.get_armor_tonnage();

		SaveData();
		if(aero.isFractionalaccounting()) {
			double armor_points = aero.get_armor_points();
			// With fractional accounting, tonnage is derived from points, for example 100 points
			// at multiplier 1 gives 6.25 before rounding.
			tmp_tonnage = AeroCommon.RoundToHalfUp(armor_points / (16 * aero.get_armor_multi()), aero.isFractionalaccounting());
			aero.set_armor_tonnage(tmp_tonnage);
		} else {
			aero.set_armor_tonnage(AeroCommon.RoundToHalfUp(tmp_tonnage, false));
		}

		// Weapons, cargo bays and grav decks are all dropped on this switch.
		DeleteAllWeapons(false);
		DeleteAllCargobays(false);
		DeleteAllGravdecks(false);

		detailfragment.ConfigChange();
		battletechfragment.OnFractionalAccountingChange();
		weaponsfragment.OnFractionalAccountingChange();
		RefreshViews();
	}

	public void OnMassChange() {
		if(isEventBlocked() == true) return;

		SaveData();

		if(aero.get_mass()>ac.getMaxTonnageToConfig(aero.get_vesseltype())[0]) {
			aero.superheavy=true;
		} else {
			aero.superheavy=false;
		}

		battletechfragment.GetAutomaticCrewManagement();
		battletechfragment.GetAutomaticFoodManagement();
		RefreshViews();
		// Types 30 and above also redistribute armor after a mass change.
		if(aero._utype>=30) OnArmorMassChange(aero.get_armor_tonnage());
	}

	public void OnWalkingChange(int newbumode) {
		if(isEventBlocked() == true) return;
		
		SaveData();
		battletechfragment.ChangeArmorMass();
		battletechfragment.ChangeHeatsinks();
		RefreshViews();
	}

	public void OnSIChange(int newsi) {
		if(isEventBlocked() == true) return;
		
		SaveData();
		battletechfragment.ChangeArmorMass();
		RefreshViews();
		// Armor is redistributed only when the new SI leaves a negative remainder.
		if(aero.getArmor_points_remaining() < 0) {
			AutoDistributeArmor();
			battletechfragment.RefreshDetail(true, false);
		}
	}

	public void OnMovementComponentChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		battletechfragment.ChangeMovement();
		RefreshViews();
	}

	public void OnEngineChange(String oldengine) {
		if(isEventBlocked() == true) return;
		SaveData();
		battletechfragment.ChangeMovement();
		battletechfragment.ChangeKFDrive();
		CalculateEngineStats();
		battletechfragment.ChangeHeatsinks();
		RefreshViews();
	}

	public void OnEngineComponentChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}

	public void OnComponentChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}
	
	public void OnHeatSinkTypeChange(String oldhs) {
		if(isEventBlocked() == true) return;
		
		SaveData();
		RefreshViews();
	}

	public void OnHeatComponentChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		battletechfragment.ChangeHeatsinks();
		RefreshViews();
	}

	public void OnFuelChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}

	public void OnCockpitTypeChanged(String oldct) {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}

	public void OnCrewChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}

	public void OnGravdeckChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}

	public void OnCargoBayChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}
	
	public void OnFoodChange() {
		if(isEventBlocked() == true) return;
		
		SaveData();
		RefreshViews();
	}

	public void OnArmorTypeChange(String oldat) {
		if(isEventBlocked() == true) return;

		// Fractional units recompute from points, others from tonnage.
		if(aero.isFractionalaccounting()) {
			OnArmorPointsChange("afront");
		} else {
			OnArmorMassChange(0);
		}
	}

	public void AutoDistributeArmor() {
		// Distribution is capped at the unit's maximum armor points.
		int tmp_arm_max = aero.getArmor_points_available();
		
		if(tmp_arm_max > aero.get_maxarmor_points()) tmp_arm_max = aero.get_maxarmor_points();
		
		int tmp_afront = 0, tmp_afleft = 0, tmp_afright = 0, tmp_aaleft = 0, tmp_aaright = 0, tmp_arear = 0;
		
		switch (aero._utype) {
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				// Example with 100 points: 25 on each forward side, 17 on the rear, and 33 on the
				// front.
				tmp_afleft = (int) Math.floor(0.25 * tmp_arm_max);
				tmp_afright = (int) Math.floor(0.25 * tmp_arm_max);
				tmp_arear = (int) Math.floor(0.17 * tmp_arm_max);
				tmp_afront = tmp_arm_max - tmp_arear - tmp_afleft - tmp_afright;
				break;
			case 20:
			case 21:
			case 30:
			case 31:
				tmp_afleft = (int) Math.floor(0.25 * tmp_arm_max);
				tmp_afright = (int) Math.floor(0.25 * tmp_arm_max);
				tmp_arear = (int) Math.floor(0.17 * tmp_arm_max);
				tmp_afront = tmp_arm_max - tmp_arear - tmp_afleft - tmp_afright;
				break;
			// These types fall through to the six-location split below.
			case 40:
			case 42:
			case 70:
			case 60:
			case 61:
			case 62:

			case 50:
			case 51:
			case 52:
				// six locations, 16% each on the sides and rear, the rest on the front
				tmp_afleft = (int) Math.floor(0.16 * tmp_arm_max);
				tmp_afright = (int) Math.floor(0.16 * tmp_arm_max);
				tmp_arear = (int) Math.floor(0.16 * tmp_arm_max);
				tmp_aaleft = (int) Math.floor(0.16 * tmp_arm_max);
				tmp_aaright = (int) Math.floor(0.16 * tmp_arm_max);
				tmp_afront = tmp_arm_max - tmp_arear - tmp_afleft - tmp_afright - tmp_aaleft - tmp_aaright;
				break;
		}
		
		int sumarmor = tmp_afleft + tmp_afright + tmp_afront + tmp_arear + tmp_aaleft + tmp_aaright;
		int rest = aero.getArmor_points_available() - sumarmor;
		// Points lost to flooring go to the front.
		if(rest > 0) tmp_afront = tmp_afront + rest;

		// armor distribution plus free armor
		aero.set_afleft(aero.freearmor_per_location + tmp_afleft);
		aero.set_afright(aero.freearmor_per_location + tmp_afright);
		aero.set_afront(aero.freearmor_per_location + tmp_afront);
		aero.set_arear(aero.freearmor_per_location + tmp_arear);
		if(aero._utype < 40) {
			// no aaleft / aaright armor below unit type 40
			aero.set_aaleft(0);
			aero.set_aaright(0);
		} else {
			aero.set_aaleft(aero.freearmor_per_location + tmp_aaleft);
			aero.set_aaright(aero.freearmor_per_location + tmp_aaright);
		}

		sumarmor = tmp_afleft + tmp_afright + tmp_afront + tmp_arear + tmp_aaleft + tmp_aaright;

		// A remainder of at least half a ton of points (8 per multiplier) triggers a new tonnage
		// from the points actually placed, and the available points and remainder are recomputed
		// from it.
		if(rest >= (8 * aero.get_armor_multi())) {
			// when you have a rest more than 8 * armor multiplier you can have a full new armor tonnage
			// DISPLAYED ARMOR
			double rounded_tonnage = sumarmor / (16 * aero.get_armor_multi());
			rounded_tonnage = AeroCommon.RoundToHalfUp(rounded_tonnage, aero.isFractionalaccounting());
			// floor = house - integer casting can be different on listener and ui
			int max_armor = (editorrules == true ? (int) Math.round(16 * rounded_tonnage * aero.get_armor_multi()) : (int) Math.floor(16 * rounded_tonnage * aero.get_armor_multi()));
			aero.set_armor_tonnage(rounded_tonnage);
			aero.setArmor_points_available(max_armor);
			rest = aero.getArmor_points_available() - sumarmor;
		}
		
		aero.setArmor_points_remaining(rest);
		aero.set_armor_points(sumarmor);
	}
	
	public void OnArmorMassChange(double suggestedarmortonnage) {
		if(isEventBlocked() == true) return;
		
		SaveData();
        CalculateArmor();
		AutoDistributeArmor();
		RefreshViews();
	}
	
	public void OnArmorPointsChange(String caller) {
		if(isEventBlocked() == true) return;

		// remember original values
		int old_afront = aero._afront, old_afleft = aero._afleft, old_afright = aero._afright, old_aarear = aero._aaleft, old_aaright = aero._aaright, old_arear = aero._arear;
		
		double rounded_tonnage;
		int max_armor;

		SaveData();
		CalculateArmor();
		
		// Free armor is subtracted so that only purchased points are checked against the maximum.
		int sumarmor = aero.get_afront() + aero.get_afleft() + aero.get_afright() + aero.get_arear() + aero.get_aaleft() + aero.get_aaright() - aero.freearmor;
		
		if(sumarmor > aero.get_maxarmor_points()) {
			aero.set_afront(old_afront);
			aero.set_afleft(old_afleft);
			aero.set_afright(old_afright);
			aero.set_aaleft(old_aarear);
			aero.set_aaright(old_aaright);
			aero.set_arear(old_arear);
			sumarmor = old_afront + old_afleft + old_afright + old_aarear + old_aaright + old_arear - aero.freearmor;
		}

		rounded_tonnage = sumarmor / (16 * aero.get_armor_multi());
		rounded_tonnage = AeroCommon.RoundToHalfUp(rounded_tonnage, aero.isFractionalaccounting());
		// floor = house - integer casting can be different on listener and ui
		max_armor = (int) (editorrules ? Math.floor(16 * rounded_tonnage * aero.get_armor_multi()) : Math.floor(16 * rounded_tonnage * aero.get_armor_multi()));
		// Caps the points so a rounded-up tonnage cannot allow more than the unit's maximum.
		if(max_armor > aero.get_maxarmor_points()) max_armor = aero.get_maxarmor_points(); // there is caps, if the compact/fractional will be different
		aero.set_armor_tonnage(rounded_tonnage);
		aero.setArmor_points_available(max_armor);
		int rest = aero.getArmor_points_available() - sumarmor;
		aero.setArmor_points_remaining(rest);
		aero.set_armor_points(sumarmor);
		
		RefreshViews();
	}

	public void OnEquipmentChange() {
		if(isEventBlocked() == true) return;

		SaveData();

		RefreshViews();
	}
}

package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.HashMap;

public class MFMechEditor extends AppCompatActivity {
    public static DatabaseHandler db;
    MechEditorFragment detailfragment;
    MechEditorBattletechFragment battletechfragment;
    MechEditorCriticalFragment criticalfragment;

	boolean loadcomplete = false;
	int user_ttl;

	MFCommon mfc;
	MechCommon mc;

	MechDetail mech;


	String bvcalctxt;
	String costcalctxt;

	boolean recalcbvonthefly;
	boolean havearmorcomps;

	Long ts_changespinners, ts_battletechwriteback, ts_changemovement, ts_setcontrolvisibility, ts_calculateinternalstats, ts_calculateenginestats, ts_calculatemovement, ts_calculateheatsinks, ts_calculatearmor,
		ts_calculatestructure, ts_calculatetarcomp, ts_calculateweapons, ts_calculatefactors1, ts_calculatefactors2, ts_calculateusedtons, ts_criticalrefreshdetail, ts_criticalcheckdroptargets,
		ts_battletechchangearmormass, ts_battletechrefreshdetail, ts_printsummaries, ts_recalcbv, ts_all, ts_critsheet, ts_ascard;

	public void RefreshViews() {
		Long st_start = System.currentTimeMillis();
		ts_changespinners = 0L;
		ts_battletechwriteback = 0L;
		ts_changemovement = 0L;
		ts_setcontrolvisibility = 0L;
		ts_calculateinternalstats = 0L;
		ts_calculateenginestats = 0L;
		ts_calculatemovement = 0L;
		ts_calculateheatsinks = 0L;
		ts_calculatearmor = 0L;
		ts_calculatestructure = 0L;
		ts_calculatetarcomp = 0L;
		ts_calculateweapons = 0L;
		ts_calculatefactors1 = 0L;
		ts_calculatefactors2 = 0L;
		ts_calculateusedtons = 0L;
		ts_criticalrefreshdetail = 0L;
		ts_criticalcheckdroptargets = 0L;
		ts_battletechchangearmormass = 0L;
		ts_battletechrefreshdetail = 0L;
		ts_printsummaries = 0L;
		ts_recalcbv = 0L;
		ts_ascard = 0L;
		ts_all = 0L;
		if (user_ttl == 99) MFCommon.writeLog("MFMechEditor.RefreshViews", "Full refresh started");
		Long st_all = System.currentTimeMillis();
		mech.CalculateFactors();
		// Measured from st_start, so this figure also includes resetting the timers.
		ts_calculatefactors1 = System.currentTimeMillis() - st_start;
		Long st = System.currentTimeMillis();

		if (user_ttl == 99) MFCommon.writeLog("MFMechEditor.RefreshViews", "Factors Calculated");
		// loadcomplete is held false while the fragments are written back, so any On* handler
		// these calls trigger sees false and skips its own delete and refresh branch. It is set
		// true again afterwards.
		if (loadcomplete) {
			loadcomplete = false;
			if (battletechfragment != null) {
				battletechfragment.ChangeSpinners();
				if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "battletechfragment Spinner changed");
				ts_changespinners = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();

				battletechfragment.WriteBack();
				if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "battletechfragment writeback ok");
				ts_battletechwriteback = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();


				battletechfragment.ChangeMovement();
				if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "battletechfragment changemovement ok");
				ts_changemovement = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();
			}
			loadcomplete = true;
		}
		battletechfragment.SetControlVisibility();
		ts_setcontrolvisibility = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateInternalStats();
		ts_calculateinternalstats = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateEngineStats();
		ts_calculateenginestats = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateMovement();
		ts_calculatemovement = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateHeatSinks();
		ts_calculateheatsinks = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateStructure();
		ts_calculatestructure = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateArmor();
		ts_calculatearmor = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateTarcomp();
		ts_calculatetarcomp = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateWeapons();
		ts_calculateweapons = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		// Factors are computed a second time, after the section calculations, so used tonnage and
		// the fragments below work from updated factors.
		mech.CalculateFactors();
		ts_calculatefactors2 = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		mech.CalculateUsedTons();
		ts_calculateusedtons = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();

		if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "all stats and factors calculated");

		// Same guard as above. It covers the critical, battletech and summary refreshes, and is
		// restored before the AS card refresh.
		if (loadcomplete) {
			loadcomplete = false;
			if (criticalfragment != null) {
				criticalfragment.RefreshDetail();
				// ts_critsheet is subtracted here and is not reset at the start of RefreshViews.
				ts_criticalrefreshdetail = System.currentTimeMillis()-st-ts_critsheet;
				st = System.currentTimeMillis();

				if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "criticalfragment refreshdetail");

				criticalfragment.CheckDropTargets(null);
				ts_criticalcheckdroptargets = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();

				if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "criticalfragment checkdroptargets");

				// Without force, BV and cost are recalculated only when recalcbvonthefly is set.
				ReCalcBV(false);


					if (user_ttl == 99)
						MFCommon.writeLog("MFMechEditor.RefreshViews", "bv calculation done");

				ts_recalcbv = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();
			}

			if (battletechfragment != null) {
				battletechfragment.ChangeArmorMass();
				ts_battletechchangearmormass = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();

				// Armored component mass is recalculated only when the mech has any.
				if (havearmorcomps && (criticalfragment != null)) {
					criticalfragment.CalcArmorCompMass(false);
				}

				if (user_ttl == 99)
					MFCommon.writeLog("MFMechEditor.RefreshViews", "armored component calculations done");

				battletechfragment.RefreshDetail(true, true);
				ts_battletechrefreshdetail = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();

				if (user_ttl == 99)
					MFCommon.writeLog("MFMechEditor.RefreshViews", "battletechfragment refreshdetail");
			}

			detailfragment.PrintSummaries();
			battletechfragment.PrintSummaries();
			criticalfragment.PrintSummaries();
			ts_printsummaries = System.currentTimeMillis()-st;

			loadcomplete = true;
			if (user_ttl == 99) MFCommon.writeLog("MFMechEditor.RefreshViews", "Summaries printed");

			if (detailfragment!=null) {
				Long st_as_card = System.currentTimeMillis();
				detailfragment.RefreshASCard();
				if (user_ttl == 99)
					MFCommon.writeLog("MFMechEditor.RefreshViews", "AS Card refreshed");
				ts_ascard = System.currentTimeMillis()-st_as_card;
			}
		}
		// st_all starts after the timer reset, so ts_all leaves that out.
		ts_all = System.currentTimeMillis()-st_all;
	}

	/**
	 * Runs only when recalcbvonthefly or force is set. bvcalctxt holds the BV2 breakdown, a
	 * separator, then the BV1 breakdown. Cost is recalculated afterwards with its own text.
	 */
	public void ReCalcBV(boolean force) {
		if (recalcbvonthefly || force) {
			bvcalctxt = "";
			MechCommon.BVResult result_bv2 = mc.calcBV2(db, mech);
			// One BV2 value fills all three BV2 fields.
			mech.set_bv2(result_bv2.bv);
			mech.set_bv2_hm(result_bv2.bv);
			mech.set_bv2_mf(result_bv2.bv);
			bvcalctxt = bvcalctxt + result_bv2.txt + "<br/><hr/><br/>";

			MechCommon.BVResult result_bv1 = mc.calcBV1(db, mech);
			mech.set_bv(result_bv1.bv);
			// bv_c3 goes to the C3 field, and bv fills the other BV1 fields.
			mech.set_bv1_w_c3(result_bv1.bv_c3);
			mech.set_bv1_hm(result_bv1.bv);
			mech.set_bv1_mf(result_bv1.bv);

			bvcalctxt = bvcalctxt + result_bv1.txt;

			costcalctxt = "";
			MechCommon.CostResult result_cost = mc.CalculateCost(db, mech, this);
			mech.set_cost(result_cost.cost);
			costcalctxt = costcalctxt + result_cost.txt;
		}
	}

	/**
	 * Handlers return early until all three fragments and their root views exist.
	 */
	public boolean isEventBlocked() {
		return (detailfragment == null || battletechfragment == null || criticalfragment == null ||
				detailfragment.myrootview == null || battletechfragment.myrootview == null || criticalfragment.myrootview == null);
	}

	/**
	 * Result of IsChangeEnabled: the validity flag plus the suggested control values.
	 */
	public class CheckResult {
		public boolean validconfig;
		public HashMap<Integer, String> controls_to_change;
		public CheckResult(boolean validconfig, HashMap<Integer, String> controls_to_change) {
			this.validconfig = validconfig;
			this.controls_to_change = controls_to_change;
		}
	}
	/**
	 * Collects every failed rule into one message. controls_to_change maps a control id to the
	 * value it would need. The dialog appears only when the config is invalid and dodialog is set.
	 */
	public CheckResult IsChangeEnabled(boolean dodialog, int controlid, String newval, String oldval, int newtech, int newtechbase_internal, String newconfig, int newruleslevel, int newmass,
								boolean newisasshs) {
		HashMap<Integer, String> controls_to_change = new HashMap<>();
		boolean validconfig = true;
		// cfg is dereferenced below without a null check.
		MechCommon.MechConfig cfg = mc.getMechConfig(newconfig);
		String errortext = "";



		//проверяем технологическую совместимость
		if ((newtech != 2) && (cfg.tech_restriction != 2) && (cfg.tech_restriction != newtech)) {
			errortext += "\n" + cfg.name + " should be constructed with " + MechCommon.TECHS[cfg.tech_restriction] + " tech.";
			controls_to_change.put(R.id.tech, MechCommon.TECHS[cfg.tech_restriction]);
			validconfig = false;
		}
		// Superheavies accept only tech index 0 for a non-2 main tech. This put overwrites the
		// suggestion from the previous check.
		if ((newtech != 2) && newisasshs && (newtech != 0)) {
			errortext += "\n" + "Superheavy Mechs are available only to the Inner Sphere Tech Base.";
			controls_to_change.put(R.id.tech, MechCommon.TECHS[0]);
			validconfig = false;
		}
		if (newtech == 2) {
			if ((cfg.tech_restriction != 2) && (cfg.tech_restriction != newtechbase_internal)) {
				errortext += "\n" + cfg.name + " should be constructed with " + MechCommon.TECHS[cfg.tech_restriction] + " tech internals.";
				controls_to_change.put(R.id.techbase_internal, MechCommon.TECHS[cfg.tech_restriction]);
				validconfig = false;
			}
			if (newisasshs && (newtechbase_internal != 0)) {
				errortext += "\n" + "Superheavy Mechs chassis needs Inner Sphere tech base internals.";
				controls_to_change.put(R.id.techbase_internal, MechCommon.TECHS[0]);
				validconfig = false;
			}
		}

		//проверяем уровень правил
		if (newruleslevel < cfg.minruleslevel) {
			errortext += "\nConstructing a " + cfg.name + " needs at least " + MechCommon.RULESLEVEL[cfg.minruleslevel - 1] + " rules.";
			controls_to_change.put(R.id.rules, MechCommon.RULESLEVEL[cfg.minruleslevel - 1]);
			validconfig = false;
		}

		//superheavy vizsgálatok
		if (newisasshs && (newruleslevel < 3)) {
			errortext += ("\n" + "Constructing a superheavy mech needs at least " + MechCommon.RULESLEVEL[2] + " rules.");
			controls_to_change.put(R.id.rules, MechCommon.RULESLEVEL[2]);
			validconfig = false;
		}

		//ha land variáns akkor nem lehet partial wingünk
		if (newconfig.contains("Land"))
			mech.setPartialwing(false);


		if (!validconfig && dodialog)
			ShowProblemDialog(errortext, controls_to_change, controlid, newval, oldval);

		return new CheckResult(validconfig, controls_to_change);
	}

	public void ShowProblemDialog(String errortext, HashMap<Integer, String> controls_to_change, int controlchanged, String newvalue, String oldvalue) {

		try {
			// No dialog is shown while the activity is finishing.
			if (isFinishing())
				return;

			LayoutInflater inflaterdialog = LayoutInflater.from(this);
			View promptView = inflaterdialog.inflate(R.layout.wrong_params, null);
			TextView key_controlview_from_textview = (TextView) promptView.findViewById(R.id.msg_text);
			key_controlview_from_textview.setText(errortext);


			AlertDialog.Builder alertDialogBuilder = MFCommon.getDialogBuilder_Adaptive(this);
			alertDialogBuilder.setView(promptView);

			alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The changed control is looked up in the detail fragment's view and set back
					// to its old value.
					SetCustomSpinner(detailfragment.myrootview.findViewById(controlchanged), oldvalue);
					dialog.dismiss();
				}
			});

			alertDialogBuilder.show();
		} catch (Exception ex) {
			MFCommon.NotifyUser("FATAL: Cannot show dialog", this);
		}
	}


	public void OnTechChange(int newtech, boolean fulldelete) {
		if (isEventBlocked())
			return;
		int oldtechbase = mech.getTechbase();

		int newinternaltech = newtech;
		// With tech 2 the internal tech base is kept from mech. Otherwise it follows the main
		// tech.
		if (newtech==2) newinternaltech = mech.getTechbase_internal();

		if (!IsChangeEnabled(true, R.id.tech, MechCommon.TECHS[newtech], MechCommon.TECHS[oldtechbase], newtech, newinternaltech,mech.get_config(), mech.getRuleslevel(), mech.get_mass(), mech.superheavy).validconfig) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.tech), MechCommon.TECHS[mech.getTechbase()]);
			return;
		}

		// Data is saved only after the check passes. On rejection only the spinner is restored.
		SaveData();
		if (loadcomplete) {
			if (fulldelete)
				DeleteAllWeapons();
			battletechfragment.ChangeSpinners();
			OnArmorTypeChange(mech.get_armor_type());
			detailfragment.RefreshDetail();
			RefreshViews();
		}
	}
	public void OnSubTechChange(int newtech, boolean fulldelete, int newtechcontrolid, int oldtech) {
		if (isEventBlocked())
			return;

		// SaveData runs before the check so the check reads the newly chosen sub-tech from mech.
		SaveData();

		int techmost = mech.getTechbase();
		if (techmost == 2) techmost = mech.getTechbase_internal();

		// The fifth argument is the main tech base. The sixth is the internal tech base when the
		// main one is 2, and otherwise the main one again.
		if (!IsChangeEnabled(true, newtechcontrolid, MechCommon.TECHS[newtech], MechCommon.TECHS[oldtech], mech.getTechbase(), techmost, mech.get_config(), mech.getRuleslevel(), mech.get_mass(), mech.superheavy).validconfig) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(newtechcontrolid), MechCommon.TECHS[oldtech]);
			return;
		}


		if (loadcomplete) {
			if (fulldelete)
				DeleteAllWeapons();
			battletechfragment.ChangeSpinners();
			OnArmorTypeChange(mech.get_armor_type());

			RefreshViews();
		}
	}
	public void OnConfigChange(String newconfig) {
		if (isEventBlocked())
			return;

		String oldconfig = mech.get_config();
		MechCommon.MechConfig cfg = mc.getMechConfig(newconfig);
		if (cfg!=null) {
			// A config with a needed_license is blocked before validation, and the upgrade offer
			// is shown instead.
			if ((cfg.needed_license.length() > 0) && MechCommon.SHVLicenseNeeded(cfg.needed_license, mfc)) {
				SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.config), mech.get_config());
				ShowUpgrade_SHV();
				return;
			}
		}

		if (!IsChangeEnabled(true, R.id.config, newconfig, mech.get_config(), mech.getTechbase(), (mech.getTechbase()==2?mech.getTechbase_internal():mech.getTechbase()), newconfig, mech.getRuleslevel(), mech.get_mass(), mech.superheavy).validconfig) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.config), mech.get_config());
			return;
		}

		// The mass is captured before SaveData because a config switch can change it. OnMassChange
		// then runs once the refresh is done.
		int oldmass = mech.get_mass();
		SaveData();

		if (loadcomplete) {
			// switching to an industrial or land-air config clears the equipment
			if (mech.get_config().contains("Industr") && !oldconfig.contains("Industr")) {
				DeleteAllWeapons();
				mech.setNullsignaturedevice(false);
				mech.setVoidsignaturedevice(false);
				mech.setTarcomp(false);
				mech.setLPS(false);
				mech.setBlueshield(false);
				mech.setLrmfcstype("None");
				mech.setMrmfcstype("None");
				mech.setSrmfcstype("None");
				mech.setMmlfcstype("None");

				mech.set_la_phys_crits(0);
				mech.set_la_phys_mass(0);
				mech.set_la_phys_damage("");

				mech.set_ra_phys_crits(0);
				mech.set_ra_phys_mass(0);
				mech.set_ra_phys_damage("");
			} else if (mech.get_config().contains("Land") && !oldconfig.contains("Land")) {
				DeleteAllWeapons();
				mech.setNullsignaturedevice(false);
				mech.setVoidsignaturedevice(false);
				mech.setTarcomp(false);
				mech.setLPS(false);
				mech.setBlueshield(false);
				mech.setLrmfcstype("None");
				mech.setMrmfcstype("None");
				mech.setSrmfcstype("None");
				mech.setMmlfcstype("None");

				mech.set_la_phys_crits(0);
				mech.set_la_phys_mass(0);
				mech.set_la_phys_damage("");

				mech.set_ra_phys_crits(0);
				mech.set_ra_phys_mass(0);
				mech.set_ra_phys_damage("");
			}
		}

		if (mech.get_config().contains("Land")) {
			mech.setSupercharger(false);
			mech.setPartialwing(false);
		}

		detailfragment.ConfigChange();
		battletechfragment.ChangeConfig(oldconfig);
		OnArmorTypeChange(mech.get_armor_type());

		//Land Air esetén a Jumping levegőben nem lehet 0
		if (loadcomplete && mech.get_config().contains("Land") && (mech.getNum_jumping() < 1)) {
			mech.setNum_jumping(mech.getNum_walking());
			if (mech.getNum_jumping() < 3) {
				mech.setNum_jumping(3);
				if (mech.getNum_walking() < 3) {
					mech.setNum_walking(3);
					mech.set_walking(Integer.toString(mech.getNum_walking()));
				}
			}
			mech.set_jumping(Integer.toString(mech.getNum_jumping()));
		}

		RefreshViews();

		if (mech.get_mass() != oldmass)
			OnMassChange(mech.get_mass());
	}
	public void OnRulesChange(int newruleslevel) {
		if (isEventBlocked())
			return;

		int oldruleslevel = mech.getRuleslevel();
		if (!IsChangeEnabled(true, R.id.rules, mc.ruleslevel.get(newruleslevel - 1), mc.ruleslevel.get(mech.getRuleslevel() - 1), mech.getTechbase(), (mech.getTechbase()==2?mech.getTechbase_internal():mech.getTechbase()),mech.get_config(), newruleslevel, mech.get_mass(), mech.superheavy).validconfig) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.rules), mc.ruleslevel.get(mech.getRuleslevel() - 1));
			return;
		}

		SaveData();

		// Lowering the rules level deletes all weapons. Raising it keeps them.
		if ((mech.getRuleslevel() < oldruleslevel) && loadcomplete)
			DeleteAllWeapons();

		RefreshViews();
	}
	public void OnFractionalAccountingChange() {
		if (isEventBlocked())
			return;

		double oldarmortonnage = mech.get_armor_tonnage();
		SaveData();


		//ArmorTonnage beállítás
		if (mech.isFractionalaccounting()) {
			// With fractional accounting, tonnage is recomputed from armor points at 16 points per
			// ton times the armor multiplier. Example: 100 points at multiplier 1 is 6.25 before
			// rounding. Without it, the old tonnage is only rounded.
			mech.set_armor_tonnage(VehicleCommon.RoundToHalfUp(((double)mech.get_armor_points()/(mech.get_armor_multi()*16.0)),mech.isFractionalaccounting()));
		} else {
			mech.set_armor_tonnage(MechCommon.RoundToHalfUp(oldarmortonnage, false));
		}

		if (loadcomplete)
			DeleteAllWeapons();

		detailfragment.ConfigChange();
		battletechfragment.OnFractionalAccountingChange();
		RefreshViews();
	}
	public void OnMassChange(int newtonnage) {
		if (isEventBlocked())
			return;


		MechCommon.MechConfig cfg = mc.getMechConfig(mech.get_config());
		if (cfg!=null) {
			// A tonnage above the config's stdmaxmass goes through the same license gate.
			if ((newtonnage > cfg.stdmaxmass) && MechCommon.SHVLicenseNeeded("mfportable_shv", mfc)) {
				SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.tonnage), Integer.toString(mech.get_mass()) + " t");
				ShowUpgrade_SHV();
				return;
			}
		}


		// A mech counts as superheavy whenever the new tonnage is above 100. This flag drives the
		// superheavy tech and rules checks.
		if (!IsChangeEnabled(true, R.id.tonnage, Integer.toString(newtonnage) + " t", Integer.toString(mech.get_mass()) + " t", mech.getTechbase(), (mech.getTechbase()==2?mech.getTechbase_internal():mech.getTechbase()),mech.get_config(), mech.getRuleslevel(), newtonnage, newtonnage > 100).validconfig) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.tonnage), Integer.toString(mech.get_mass()) + " t");
			return;
		}

		boolean oldsuperheavy = mech.superheavy;

		SaveData();


		// keep walking MP within the maximum engine rating
		double movemod = mech.get_enginetype().contains("Primitive") ? 1.2d : 1d;
		if ((mech.getNum_walking() * mech.get_mass())*movemod > mech._maxenginerating) {
			mech.setNum_walking((((int)Math.floor(mech._maxenginerating / (mech.get_mass() * movemod)))));
			mech.set_walking(Integer.toString(mech.getNum_walking()));
		}

		// Crossing the superheavy threshold in either direction deletes all weapons and resets the
		// armor, heat sink, internal and coolant pod locations.
		if (oldsuperheavy != mech.superheavy) {
			DeleteAllWeapons();
			mech.set_armor_location("N/A");
			mech.set_heatsink_location("N/A");
			mech.set_internallocation("N/A");
			mech.set_coolantpodlocation("");
		}

		RefreshViews();
		// Heat sinks are adjusted after the full refresh, so they see the new mass and engine.
		battletechfragment.ChangeHeatsinks(true);
	}
}

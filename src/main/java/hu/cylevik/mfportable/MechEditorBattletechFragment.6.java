package hu.cylevik.mfportable;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editor fragment for the battletech rules. Its spinner lists are cleared and refilled in place
 * before the matching adapter is notified; they are never reassigned here.
 */
public class MechEditorBattletechFragment extends Fragment implements Serializable {
	View myrootview;
	MFMechEditor mf;
	List<Mechtech_wpn> weapontypes;
	int weaponselect_tab;

	List<String> walks;
	List<String> jumps;
	List<String> sinks;
	List<String> bsinks;
	public List<String> ammocounts;
	public List<String> armor_tons;

	/**
	 * Rebuilds each location's armor spinner with choices 0 to that location's maximum, selecting
	 * the current value.
	 */
	public void SetArmorSpinners() {
		// Runs before any get_*_max call, so the limits below are read after this recalculation.
		mf.mech.CalculateFactors();
		//init spinners
		List<String> thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_ahead_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.ahead), Integer.toString(mf.mech.get_ahead()), thisList);
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_alt_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.alt), Integer.toString(mf.mech.get_alt()), thisList);
		// the rear torso spinners share the front torso lists
		List<String> altList = thisList;
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_act_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.act), Integer.toString(mf.mech.get_act()), thisList);
		List<String> actList = thisList;
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_art_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.art), Integer.toString(mf.mech.get_art()), thisList);
		List<String> artList = thisList;
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_ala_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.ala), Integer.toString(mf.mech.get_ala()), thisList);
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_ara_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.ara), Integer.toString(mf.mech.get_ara()), thisList);
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_alleg_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.alleg), Integer.toString(mf.mech.get_alleg()), thisList);
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_arl_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arl), Integer.toString(mf.mech.get_arl()), thisList);
		thisList = new ArrayList<>();
		// A non-tripod center leg can only be "0".
		if (mf.mech.tripod) {
			for (int i = 0; i <= mf.mech.get_acl_max(); i++) {
				thisList.add(Integer.toString(i));
			}
		} else {
			thisList.add("0");
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.acl), Integer.toString(mf.mech.get_acl()), thisList);

		// altList, actList and artList are the same list objects given to the front spinners, so
		// each rear value ranges 0 to the front maximum.
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.altb), Integer.toString(mf.mech.get_altb()), altList);
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.actb), Integer.toString(mf.mech.get_actb()), actList);
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.artb), Integer.toString(mf.mech.get_artb()), artList);
	}

    public void ChangeHeatsinks(boolean msetheatsinktype) {
		// Does nothing until both lists exist.
		if (sinks != null && bsinks != null) {
			sinks.clear();
			// Runs from the bonus count up to 99 inclusive; the list is empty if that count is 100
			// or more.
			for (int i = mf.mech.getBonusheatsinks(); i < 100; i++) {
				sinks.add(Integer.toString(i));
			}
			((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.heatsink_capacity)).getAdapter()).notifyDataSetChanged();

			//bonus engine heat sinks
			bsinks.clear();
			// Ends equal to the number of entries added to bsinks.
			int tempcount = 0;
			for (int i = mf.mech.minbuiltinhs; i <= mf.mech.maxbuiltinhs; i++) {
				bsinks.add(Integer.toString(i));
				tempcount++;
			}

			((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.heatsink_fixed)).getAdapter()).notifyDataSetChanged();
			if (msetheatsinktype)
				((Spinner) myrootview.findViewById(R.id.heatsink_fixed)).setSelection(tempcount);
		}
	}

    public void ChangeInternalType() {
		if (mf.mech.get_internaltype().contains("Industrial") || mf.mech.get_internaltype().contains("Utility")) {
			myrootview.findViewById(R.id.sealing_row).setVisibility(View.VISIBLE);
		} else {
			((CheckBox) myrootview.findViewById(R.id.enviro_sealing)).setChecked(false);
			mf.mech.setEnviro_sealing(false);
			myrootview.findViewById(R.id.sealing_row).setVisibility(View.GONE);
		}
	}

    //relabel and show or hide the limb rows for the current configuration
	public void SetConfig() {
		// "Quad" also matches "QuadVee", which gets the quad layout plus the quadvee row below.
		if (mf.mech.get_config().contains("Quad")) {
			myrootview.findViewById(R.id.actuatorrow).setVisibility(View.GONE);
			myrootview.findViewById(R.id.actuator_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.la_aes).setVisibility(View.GONE);
			myrootview.findViewById(R.id.ra_aes).setVisibility(View.GONE);
			((TextView) myrootview.findViewById(R.id.leftarmphysical_label)).setText("Left Torso");
			((TextView) myrootview.findViewById(R.id.rightarmphysical_label)).setText("Right Torso");
			((Spinner) myrootview.findViewById(R.id.leftarmphysical)).setSelection(0, false);
			((Spinner) myrootview.findViewById(R.id.rightarmphysical)).setSelection(0, false);
			((TextView) myrootview.findViewById(R.id.ara_label)).setText("Forward Right Leg");
			((TextView) myrootview.findViewById(R.id.ala_label)).setText("Forward Left Leg");
			((TextView) myrootview.findViewById(R.id.arl_label)).setText("Rear Right Leg");
			((TextView) myrootview.findViewById(R.id.alleg_label)).setText("Rear Left Leg");
		} else {
			myrootview.findViewById(R.id.actuatorrow).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.actuator_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.physicalrow).setVisibility(View.VISIBLE);
			((TextView) myrootview.findViewById(R.id.leftarmphysical_label)).setText("Left Arm");
			((TextView) myrootview.findViewById(R.id.rightarmphysical_label)).setText("Right Arm");
			((Spinner) myrootview.findViewById(R.id.leftarmactuators)).setSelection(2, false);
			((Spinner) myrootview.findViewById(R.id.rightarmactuators)).setSelection(2, false);
			((Spinner) myrootview.findViewById(R.id.leftarmphysical)).setSelection(0, false);
			((Spinner) myrootview.findViewById(R.id.rightarmphysical)).setSelection(0, false);
			((TextView) myrootview.findViewById(R.id.ara_label)).setText("Right Arm");
			((TextView) myrootview.findViewById(R.id.ala_label)).setText("Left Arm");
			((TextView) myrootview.findViewById(R.id.arl_label)).setText("Right Leg");
			((TextView) myrootview.findViewById(R.id.alleg_label)).setText("Left Leg");
			// AES rows appear only above rules level 3, and only outside the quad layout.
			if (mf.mech.getRuleslevel() > 3) {
				myrootview.findViewById(R.id.la_aes).setVisibility(View.VISIBLE);
				myrootview.findViewById(R.id.ra_aes).setVisibility(View.VISIBLE);
			} else {
				myrootview.findViewById(R.id.la_aes).setVisibility(View.GONE);
				myrootview.findViewById(R.id.ra_aes).setVisibility(View.GONE);
			}

		}

		if (mf.mech.get_config().contains("QuadVee")) {
			myrootview.findViewById(R.id.quadvee_row).setVisibility(View.VISIBLE);
		} else {
			myrootview.findViewById(R.id.quadvee_row).setVisibility(View.GONE);
		}
	}

    /**
     * SetConfig relabels the rows first. CalculateFactors must run after WriteBack and before
     * ChangeArmorMass, so the armor list uses the new maximum.
     */
    public void ChangeConfig(String oldval) {
		SetConfig();
		if ((mf.mech.get_config().contains("BattleMech") || mf.mech.get_config().contains("OmniMech")) && !oldval.contains("BattleMech")) {
			//converting other configurations to BattleMech/OmniMech is not handled here
			oldval.contains("OmniMech");
		}
		ChangeSpinners();
		WriteBack();
		mf.mech.CalculateFactors();
		ChangeArmorMass();
	}

    public void ChangeMovement() {
		walks.clear();
		// Walking starts at 1, so 0 is never offered; the list is empty if the maximum is below 1.
		for (int i = 1; i <= mf.mech.get_walking_max(); i++) {
			walks.add(Integer.toString(i));
		}
		((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.walking)).getAdapter()).notifyDataSetChanged();

		jumps.clear();
		int thismax = mf.mech.get_jumping_max();
		// A superheavy mech gets no jump range beyond 0.
		if (mf.mech.superheavy) thismax = 0;
		int lam = 0;
		//LAMS require 3 jumps
		if (mf.mech.isLAM()) {
			// An empty jump jet type is set to standard before the minimum of 3 applies.
			if (mf.mech.getJumpjettype().length() < 1)
				mf.mech.setJumpjettype("Standard Jump Jet");
			lam = 3;
		}
		//industrial mechs with I.C.E. or fuel cell engines cannot jump
		if (mf.mech.get_config().contains("Industr") && (mf.mech.get_enginetype().contains("I.C.E") || mf.mech.get_enginetype().contains("Cell")))
			jumps.add("0");
		else {
			for (int i = lam; i <= thismax; i++) {
				jumps.add(Integer.toString(i));
			}
		}
		((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumping)).getAdapter()).notifyDataSetChanged();
	}

    public void ChangeArmorMass() {
		// A maximum of zero or less leaves the previous list unchanged.
		if (mf.mech.get_maxarmor_tons() > 0.0d) {
			armor_tons.clear();
			// Steps of 0.5 are exact in double, so the top value is reached without drift. A
			// maximum of 10.5 gives 22 entries, "0.0" through "10.5".
			for (double v = 0.0d; v <= mf.mech.get_maxarmor_tons(); v += 0.5d) {
				armor_tons.add(Double.toString(v));
			}
			((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.armor_tonnage)).getAdapter()).notifyDataSetChanged();
		}
	}

    public void ChangeWeaponSelectTab(int pos) {
		weaponselect_tab = pos;
		// Only the tab equal to pos gets the first colour. A pos outside 0 to 5 leaves every tab
		// with the second.
		if (weaponselect_tab == 0) {
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(-1329544961);
		} else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(-1328492336);
		if (weaponselect_tab == 1)
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(-1329544961);
		else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(-1328492336);
		if (weaponselect_tab == 2)
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(-1329544961);
		else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(-1328492336);
		if (weaponselect_tab == 3)
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(-1329544961);
		else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(-1328492336);
		if (weaponselect_tab == 4)
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_melee)).setBackgroundColor(-1329544961);
		else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_melee)).setBackgroundColor(-1328492336);
		if (weaponselect_tab == 5)
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(-1329544961);
		else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(-1328492336);

		weapontypes.clear();
		// Drops non-weapons and EXCLUDED_PARTS, ids of 99999 or more when hidecustoms is set, and
		// BATTLEMECH_ONLY_EXCLUDED_PARTS unless the config contains "Industr".
		for (Mechtech_wpn weapon : MFMechEditor.db.getWeapons(weaponselect_tab, mf.mech.getRuleslevel(), mf.mech.getTechbase(), mf.mech.get_config())) {
			if (!mf.mc.IsNonWeapon(weapon.get_id()) && !Arrays.asList(MechCommon.EXCLUDED_PARTS).contains(weapon.get_id())) {
				if (!mf.hidecustoms || weapon.get_id() < 99999) {
					if (mf.mech.get_config().contains("Industr") || !Arrays.asList(MechCommon.BATTLEMECH_ONLY_EXCLUDED_PARTS).contains(weapon.get_id())) {

						//with a missile fire control system selected, switch matching launchers to their FCS variant
						if (!mf.mech.lrmfcstype.equals("None") && (weapon._wpn_name.contains("LRM") || weapon._wpn_name.contains("LR Torpedo")) && !MFCommon.stringContainsItemFromList(weapon._wpn_name, MechCommon.NON_ARTEMIS_MISSILES)) {
							// The list holds the FCS variant in place of the database entry.
							// Launchers matching NON_ARTEMIS_MISSILES keep their base entry; MML
							// and MRM have no such exclusion.
							weapon = MechCommon.GetArtemisVariant(mf.mech.lrmfcstype, weapon);
						}
						if (!mf.mech.srmfcstype.equals("None") && (weapon._wpn_name.contains("SRM") || weapon._wpn_name.contains("SR Torpedo")) && !MFCommon.stringContainsItemFromList(weapon._wpn_name, MechCommon.NON_ARTEMIS_MISSILES)) {
							weapon = MechCommon.GetArtemisVariant(mf.mech.srmfcstype, weapon);
						}
						if (!mf.mech.mmlfcstype.equals("None") && weapon._wpn_name.contains("MML")) {
							weapon = MechCommon.GetArtemisVariant(mf.mech.mmlfcstype, weapon);
						}
						if (!mf.mech.mrmfcstype.equals("None") && weapon._wpn_name.contains("MRM")) {
							weapon = MechCommon.GetArtemisVariant(mf.mech.mrmfcstype, weapon);
						}

						weapontypes.add(weapon);
					}
				}
			}
		}

		((WeaponListAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).setTechbase(mf.mech.getTechbase(), mf.mech.getTechbase_internal());
		((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).notifyDataSetChanged();
		// With nothing to offer, the add controls are hidden.
		if (weapontypes.size() < 1) {
			myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
			myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.GONE);
		} else {
			myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.VISIBLE);
		}
		// The modify buttons are hidden on every tab change.
		myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
		myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
	}

	//recreate ammocounts when the selected weapon changes
	public void RefreshAmmo(int wpos) {// selection changed
		// Any exception, including a wpos outside weapontypes, ends the same way as a weapon with
		// no ammo: the cell is hidden and the list holds only "0".
		try {
			if (weapontypes.get(wpos).get_ammo() > 0.0d) {
				myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.VISIBLE);
				if (mf.mech.isFractionalaccounting()) {
					ammocounts.clear();
					// With fractional accounting the choices are raw counts 0 to 200, not
					// multiples of the per-ton ammo.
					for (int o = 0; o <= 200; o++) {
						ammocounts.add(Integer.toString(o));
					}
				} else {
					ammocounts.clear();
					for (int o = 0; o <= 50; o++) {
						if (Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(weapontypes.get(wpos)._id)) {
							// Half-ton ammo weapons step by half the per-ton count, scaled by
							// SHV_M and floored. With ammo 6 and SHV_M 1, o = 3 gives floor(3 * 6
							// * 0.5) = 9.
							ammocounts.add(Integer.toString((int) Math.floor(o * weapontypes.get(wpos).get_ammo() * 0.5d * mf.mech.SHV_M)));
						} else {
							ammocounts.add(Integer.toString((int) Math.floor(o * weapontypes.get(wpos).get_ammo())));
						}
					}
				}
				((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
			} else {
				myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
				ammocounts.clear();
				ammocounts.add("0");
				((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
			}
		} catch (Exception ex) {
			myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
			ammocounts.clear();
			ammocounts.add("0");
			((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
		}
	}
}

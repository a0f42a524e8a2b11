package hu.cylevik.mfportable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;

public class VehicleEditorBattletechFragment extends Fragment implements Serializable {
	public List<String> heatsinktypes;
	public List<String> jumpjettypes;
	public List<String> armortypes;
	List<String> walks;
	List<String> jumps;
	List<String> crew;
	public List<String> locations;
	public List<String> lrmfcstypes;
	public List<String> mrmfcstypes;
	public List<String> cockpittypes;
	public List<String> enginetypes;
	View myrootview;
	int weaponselect_tab;
	MFVehicleEditor mf;

	/**
	 * Swaps the inactive placeholder for the summary and detail views. DeactivateEditor does the
	 * reverse.
	 */
	public void ActivateEditor(){
		myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.vehicledetailscroll).setVisibility(View.VISIBLE);
	}

	public void DeactivateEditor() {
		myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
		myrootview.findViewById(R.id.vehicledetailscroll).setVisibility(View.GONE);
	}

	/**
	 * Each list is cleared and refilled in place, and its spinner's adapter is then notified of
	 * the change.
	 */
	public void ChangeSpinners(){
		// Walking spinner
		int minwalk = 1;
		walks.clear();
		// Trailers, and vehicles whose walking maximum is 0, may pick 0. Without this a maximum of
		// 0 would leave the list empty, because the loop would start at 1.
		if (mf.vehicle.get_config().contains("Trailer") || mf.vehicle.get_walking_max()==0)
			minwalk = 0;
		for (int i = minwalk;i<=mf.vehicle.get_walking_max();i++)
			walks.add(Integer.toString(i));
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.walking)).getAdapter()).notifyDataSetChanged();
		// A stored walking value above the new maximum is clamped down to it. Running and the
		// movement totals are then recalculated and shown.
		if (mf.vehicle.getNum_walking()>mf.vehicle.get_walking_max()) {
			mf.vehicle.setNum_walking(mf.vehicle.get_walking_max());
			mf.vehicle.set_walking(Integer.toString(mf.vehicle.get_walking_max()));
			// Running is always ceil(walking × 1.5). For example, walking 5 gives 7.5, which
			// rounds up to 8.
			mf.vehicle.setNum_running((int)Math.ceil(mf.vehicle.getNum_walking()*1.5));
			mf.CalculateMovement();
			mf.SetTextField(myrootview.findViewById(R.id.running), mf.vehicle.get_running());
		}
		// The stored walking value is raised to the minimum. Since minwalk is 0 whenever the
		// maximum is 0, this never conflicts with the clamp above unless the maximum is negative.
		if (mf.vehicle.getNum_walking()<minwalk) {
			mf.vehicle.setNum_walking(minwalk);
			mf.vehicle.set_walking(Integer.toString(minwalk));
			mf.vehicle.setNum_running((int)Math.ceil(mf.vehicle.getNum_walking()*1.5));
			mf.CalculateMovement();
			mf.SetTextField(myrootview.findViewById(R.id.running), mf.vehicle.get_running());
		}
		// Jumping spinner
		jumps.clear();
		// Below rules level 3 the only jumping choice is 0.
		if (mf.vehicle.getRuleslevel()<3) 
			jumps.add("0");
		else {
			for (int i = 0;i<=mf.vehicle.get_jumping_max();i++)
				jumps.add(Integer.toString(i));
		}
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.jumping)).getAdapter()).notifyDataSetChanged();
		// Find engine types of vehicle and populate list
		enginetypes.clear();
		List<String>temp;
		temp=mf.vc.getEnginetypes(mf.vehicle.getTechbase_engine(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		enginetypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.enginetype)).getAdapter()).notifyDataSetChanged();
		// Find heatsink types of vehicle and populate list
		heatsinktypes.clear();
		temp=mf.vc.getHeatsinktypes(mf.vehicle.getTechbase_heatsink(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		heatsinktypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.heatsink_type)).getAdapter()).notifyDataSetChanged();
		// Find jumpjet types of vehicle and populate list
		jumpjettypes.clear();
		temp=mf.vc.getJumpjettypes(mf.vehicle.getTechbase_internal(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		jumpjettypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.jumpjettype)).getAdapter()).notifyDataSetChanged();
		// Find cockpit types of vehicle and populate list
		cockpittypes.clear();
		temp=mf.vc.getCockpits(mf.vehicle.getTechbase_internal(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		cockpittypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.cockpit)).getAdapter()).notifyDataSetChanged();
		// Find crew quantity for vehicle and populate list
		if (mf.vehicle.getRuleslevel()>2) 
			myrootview.findViewById(R.id.crew).setEnabled(true);
		else 
			myrootview.findViewById(R.id.crew).setEnabled(false);
		crew.clear();
		// A crew of 0 is offered only for drones, SRCS, drone OS, trailers with no engine, or "No
		// Cockpit". Every other vehicle starts at 1.
		if (mf.vehicle.get_cockpits().contains("Drone") || 
				mf.vehicle.get_cockpits().contains("SRCS") ||
				mf.vehicle.hasdroneos || 
				(mf.vehicle._config.contains("Trailer") && mf.vehicle._enginetype.contains("No Engine")) ||
				mf.vehicle._cockpits.contains("No Cockpit"))
			crew.add("0");
		// Crew choices end at 49.
		for (int i = 1;i<50;i++) {
			crew.add(Integer.toString(i));
		}
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.crew)).getAdapter()).notifyDataSetChanged();
		// Find armor type of vehicle and populate list
		armortypes.clear();
		temp=mf.vc.getArmortypes(mf.vehicle.getTechbase_armor(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		armortypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.armor_type)).getAdapter()).notifyDataSetChanged();
		// Find lrm FCS type of vehicle and populate lists
		lrmfcstypes.clear();
		// The MML and SRM spinners are refreshed after this list as well. This method rebuilds no
		// separate list for them.
		temp=mf.vc.getLrmfcstypes(mf.vehicle.getTechbase_targeting(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		lrmfcstypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcslrm)).getAdapter()).notifyDataSetChanged();
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcsmml)).getAdapter()).notifyDataSetChanged();
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcssrm)).getAdapter()).notifyDataSetChanged();
		// Find mrm FCS types of vehicle and populate list
		mrmfcstypes.clear();
		temp=mf.vc.getMrmfcstypes(mf.vehicle.getTechbase_targeting(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		mrmfcstypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcsmrm)).getAdapter()).notifyDataSetChanged();
		
		ChangeWeaponSelectTab(weaponselect_tab);
		
		// Find allowed locations for weapons and populate locations list
		locations.clear();
		// Weapon locations depend on weaponselect_tab, which is read after the tab call above.
		temp=mf.vc.getLocations(mf.vehicle.isTurret1(),mf.vehicle.isTurret2(),mf.vehicle.isSponsonturret(),mf.vehicle.isPintle_mount(),mf.vehicle.isMast_eq(),mf.vehicle.get_config().contains("V.T.O.L"),weaponselect_tab);
		locations.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.addweapon_location)).getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Visibility is set before equipment is cleared, because the clearing steps below read the
	 * visibility this method has just set. Reordering them would clear against stale visibility.
	 */
	public void SetControlVisibility() {

		if (mf.vehicle.get_enginetype().contains("No Engine"))
			myrootview.findViewById(R.id.engine_supercharger).setEnabled(false);
		else 
			myrootview.findViewById(R.id.engine_supercharger).setEnabled(true);
		// JumpJet type and jumping spinners show only at ruleslevel 4+ for tracked, hover, wheeled and WiGE vehicles
		if (mf.vehicle.getRuleslevel()>=4 && (mf.vehicle.get_config().contains("Tracked")||mf.vehicle.get_config().contains("Hovercraft")||mf.vehicle.get_config().contains("Wheel")||mf.vehicle.get_config().contains("WiGE"))) {
			myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.jumping_cell).setVisibility(View.VISIBLE);
		} else {
			// Jumping spinners hide otherwise
			myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
			myrootview.findViewById(R.id.jumping_cell).setVisibility(View.GONE);
		}
		if (mf.vehicle.getRuleslevel()<2) {
			myrootview.findViewById(R.id.tarcomp_row_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.case_eq_row_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.tarcomp_row).setVisibility(View.GONE);
			myrootview.findViewById(R.id.case_eq_row).setVisibility(View.GONE);
		} 
		else {
			myrootview.findViewById(R.id.tarcomp_row_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.tarcomp_row).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.case_eq_row_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.case_eq_row).setVisibility(View.VISIBLE);
		}
		// Blue Shield appears at rules level 3 and above, except when the targeting techbase is 1.
		if (mf.vehicle.getRuleslevel()>=3 && mf.vehicle.getTechbase_targeting()!=1)
			myrootview.findViewById(R.id.blueshield_row).setVisibility(View.VISIBLE);
		else 
			myrootview.findViewById(R.id.blueshield_row).setVisibility(View.GONE);
		if (mf.vehicle.getRuleslevel()<4) {
			myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.GONE);
			myrootview.findViewById(R.id.armored_motive_system_row_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.armored_motive_system_row).setVisibility(View.GONE);
			myrootview.findViewById(R.id.sponsonturret_row_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.sponsonturret_row).setVisibility(View.GONE);
		} 
		else {
			myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.VISIBLE);
			// The same checkbox is labelled "Jet Booster" for VTOLs and "Supercharger" for
			// everything else.
			if(mf.vehicle.get_config().contains("V.T.O.L"))
				((CheckBox)myrootview.findViewById(R.id.engine_supercharger)).setText("Jet Booster");
			else
				((CheckBox)myrootview.findViewById(R.id.engine_supercharger)).setText("Supercharger");
			myrootview.findViewById(R.id.armored_motive_system_row_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.armored_motive_system_row).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.sponsonturret_row_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.sponsonturret_row).setVisibility(View.VISIBLE);
		}
		if (mf.vehicle.getRuleslevel()<2) {
			myrootview.findViewById(R.id.fcsrow_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.fcsrow).setVisibility(View.GONE);
		} 
		else {
			myrootview.findViewById(R.id.fcsrow_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.fcsrow).setVisibility(View.VISIBLE);
		}
		if (mf.vehicle.isTurret1())
			myrootview.findViewById(R.id.aturret).setEnabled(true);
		else {
			myrootview.findViewById(R.id.aturret).setEnabled(false);
			// Turret armor is zeroed whenever the first turret is absent, not just disabled in the
			// view.
			mf.vehicle.set_aturret(0);
		}
		if (mf.vehicle.isTurret2())
			myrootview.findViewById(R.id.aturret2).setEnabled(true);
		else {
			myrootview.findViewById(R.id.aturret2).setEnabled(false);
			mf.vehicle.set_aturret2(0);
		}
		// Clear equipment whose controls are hidden
		if(myrootview.findViewById(R.id.tarcomp_row).getVisibility()==View.GONE) {
			mf.vehicle.setTarcomp(false);
			mf.vehicle.set_tarcomp_crits(0);
			mf.vehicle.set_tarcomp_mass(0.0);
		}
		if(myrootview.findViewById(R.id.blueshield_row).getVisibility()==View.GONE) {
			mf.vehicle.setBlueshield(false);
			mf.vehicle.set_blueshield_crits(0);
			mf.vehicle.set_blueshield_mass(0.0);
		}
		// A hidden supercharger also resets the engine spec to "N/A" with zero crits and mass. A
		// "No Engine" vehicle only disables this checkbox, so its values are kept.
		if(myrootview.findViewById(R.id.engine_supercharger).getVisibility()==View.GONE) {
			mf.vehicle.setSupercharger(false);
			mf.vehicle.set_supercharger_crits(0);
			mf.vehicle.set_supercharger_mass(0.0);
			mf.vehicle.set_enginespec("N/A");
			mf.vehicle.set_enginespeccrits(0);
			mf.vehicle.set_enginespecmass(0.0);
		}
		// With the FCS row hidden, all four FCS types go back to "None".
		if(myrootview.findViewById(R.id.fcsrow).getVisibility()==View.GONE) {
			mf.vehicle.setLrmfcstype("None");
			mf.vehicle.setSrmfcstype("None");
			mf.vehicle.setMrmfcstype("None");
			mf.vehicle.setMmlfcstype("None");
		}
	}

	public void SetName(String gun,String varnt){
		// Does nothing until the root view exists. A null gun or varnt throws on toUpperCase.
		if(myrootview!=null){
			((TextView)myrootview.findViewById(R.id.name)).setText(gun.toUpperCase());
			((TextView)myrootview.findViewById(R.id.varnt)).setText(varnt.toUpperCase());
		}
	}

	/**
	 * Returns false whenever the row is not VISIBLE, INVISIBLE included, whatever the checkbox
	 * state.
	 */
	public boolean getEquipmentChecked(int viewid,int checkeditemid){
		if(myrootview.findViewById(viewid).getVisibility()==View.VISIBLE)
			return ((CheckBox)myrootview.findViewById(checkeditemid)).isChecked();
		else
			return false;
	}

}

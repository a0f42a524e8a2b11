package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VRS_MechFragment extends Fragment implements Serializable {
	
	MFVRS mf;

	View myrootview;
	
	int m_id = 0;

	public void SetAmmoBin(final int pos, final TextView caller){
		
		final List<String> bins = new ArrayList<String>();
		int b = 0;
		for (VRS_Mech_Ammo v : mf.vrs_mechs.get(m_id).getVrs_mechs_ammos()){
			// Only bins fed to this weapon that are intact, not empty and not being dumped are
			// offered.
			if (v.mechtech_wpn_id == mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_id()
					&& !v.isDestroyed() && v.getCapacity() > 0 && !v.isDumping()){
				bins.add("#" + Integer.toString(b + 1) + " (" + v.getCapacity() + " rounds)");
			}
			// bin numbers count every ammo bin of the mech
			b++;
		}
		String[] dialog_strings = new String[bins.size()];
		int i = 0;
		for (String s : bins){
			dialog_strings[i] = s;
			i++;
		}
		if (bins.size() > 0){
			AlertDialog.Builder deploydialog = MFCommon.getDialogBuilder(getActivity());
			deploydialog.setTitle("Set Ammo Bin");
			deploydialog.setItems(dialog_strings, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {try {
				// The undo snapshot is taken before any state changes, so undo restores the old
				// bin.
				AddUndo();
				// Labels read "#N (...", so chars 1-2 hold the bin number: "#3 (" gives "3 ",
				// trimmed to "3"; "#12 (" gives "12". Bin numbers must stay below 100.
				final int binref = Integer.parseInt(bins.get(which).substring(1, 3).trim());
				// Labels are one-based; vrs_ammo_i is zero-based.
				mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).vrs_ammo_i = binref -1;
				String wpn_name = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname();
				String wpn_location = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getMechs_weapons_i())._weaponloc;
				AppendBattlelog("Ammo bin of weapon #" + (pos +1) + "/" + wpn_name + "(" + wpn_location + ") changed"  + "  to #" + binref, 17);
				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
				// A shot already counted this phase is cleared after a bin change, so capacity,
				// heat and the physical table are recalculated.
				if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired > 0){ 
					mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired = 0; 
					mf.vrs_mechs.get(m_id).RecalcSuggestedCapacity();
					RefreshHeatLevel();
					RefreshPhysWeaponTable(false);
				}
				RefreshWeaponTable(false);
				PrintSummaries();
				// With no caller, every bin cell is rewritten; otherwise only the tapped cell.
				if (caller == null) RefreshWeaponBins();
				else caller.setText("#" + Integer.toString(binref));
			}  catch (Exception e){
				e.printStackTrace();
			}
			dialog.dismiss();
		}
	});
    	deploydialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int id) { 
    		}
    	});
		deploydialog.create().show();
		}
		else MFCommon.NotifyUser("Ammo depleted", getActivity());
	}

	public void RefreshWeaponBins(){
		TableLayout tl = (TableLayout) myrootview.findViewById(R.id.weapontable);
		int i = 0;
		for (VRS_Mech_Weapon w : mf.vrs_mechs.get(m_id).getVrs_mechs_weapons()){
			if (w.getWpn().get_ammo() > 0){
				// -1 means no bin assigned, shown as "-".
				String binstr = w.getVrs_ammo_i() > -1 ? "#" + Integer.toString(w.getVrs_ammo_i() +1) : "-"; 
				((TextView) tl.findViewWithTag((Integer)i).findViewById(R.id.bt_ammobin)).setText(binstr);
				SetWeaponRowColor(tl.findViewWithTag((Integer)i), i, false);
			}
			// i counts every weapon, ammo-using or not, so it matches the row tag.
			i++;
		}
	}
	
	public void ChangeWeaponMode(final int weaponindex, TextView tv_setweaponmode){
		
		String mechweaponname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weaponindex).getWpn().get_wpn_hmpname();
		
		// Ultra toggles 1 and 2 shots; Rotary cycles 1 to 6, so 6 wraps to 1.
		if (mechweaponname.contains("Ultra")) 
			mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot = mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot == 1 ? 2 : 1;
		if (mechweaponname.contains("Rotary")) {
			mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot++;
			if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot > 6) mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot = 1;
		}	
		String mode = mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).isJammed() ? "Jammed" : VRSCommon.GetWeaponModeFromShots(mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot, mechweaponname);
		tv_setweaponmode.setText(mode);	

		RefreshWeaponBins();

	}

	public void AppendBattlelog(String message, int alog) {
		// The mech is flagged as changed in this phase before the entry is logged.
		mf.vrs_mechs.get(m_id).setChangedinthisphase(true);
		mf.AppendBattlelog(message, m_id, alog);
	}

	public void RotateAnimation(View v) {
		RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    // One repeat plays the 500 ms turn twice.
	    rotation.setRepeatCount(1);
	    rotation.setDuration(500L);
	    v.startAnimation(rotation);
	}
	
	public void SetWeaponDialogWeaponColor(int weaponnr, View vwp){
		if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weaponnr).isDestroyed()){
			if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weaponnr).getWeapon_fired() > 0) vwp.setBackgroundResource(R.drawable.vrs_weaponlist_item_destroyedfired);
			else vwp.setBackgroundResource(R.drawable.vrs_weaponlist_item_destroyed);

		} else if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weaponnr).getWeapon_fired() > 0){
			// ARGB: translucent red for fired, opaque light grey otherwise.
			vwp.setBackgroundColor(0x60a02020);
		} else {
			vwp.setBackgroundColor(0xffdddddd);
		}
	}
}

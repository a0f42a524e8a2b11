package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VRS_MechFragment extends Fragment implements Serializable {
	MFVRS mf;
	View myrootview;
	/**
	 * While initialsetup or onUndo is true, the spinner and checkbox listeners return at once, so
	 * values set by code make no undo entry or log line. The Conversion checkbox and the
	 * supercharger, MASC, heat box and pilot hit handlers do not check these flags.
	 */
	boolean initialsetup, fetchdata, onUndo;
	int m_id;
	List<String> locstr, walked_hexes, unitmodes;

	/**
	 * This needs mf, myrootview and m_id to be set. It fills every view from
	 * mf.vrs_mechs.get(m_id) and registers the listeners. Those listeners look the unit up again
	 * when they fire, so they see its current state.
	 */
	public void SetBasicSetup() {//Set all settings from MFVRS to their places and make listeners
		//Set the Banner
		if (!mf.mfc.get_Preference("pref_graphicbanner")) {
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
		}
		else {
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.vrsbackground);
		}
		//Set all settings from MFVRS
		try {
			// If the unit cannot be read, setup stops here and no view is filled.
			mf.vrs_mechs.get(m_id).setDisabledamagetransfer(mf.disabledamagetransfer);
			mf.vrs_mechs.get(m_id).setAutostartengine(mf.startupshutdown);
			mf.vrs_mechs.get(m_id).setAlleqswitchable(mf.alleqswitchable);
		}
		catch (Exception e) {
			//Unit not available
			return;
		}
		//Unhighlight element
		((TextView)myrootview.findViewById(R.id.inactive_text)).setText("Select design");
		((LinearLayout)myrootview.findViewById(R.id.inactive)).setBackgroundColor(0xFFE8E8E8);
		//VRS_Mech name
		((TextView)myrootview.findViewById(R.id.name)).setText(mf.vrs_mechs.get(m_id).getMech().get_name());
		//Variant name
		String tmp = mf.vrs_mechs.get(m_id).getMech().get_varnt();
		// Only the displayed text loses the "(Invalid)" marker; the variant name itself is left
		// unchanged.
		if (mf.dontshowinvalid) tmp = tmp.replace("(Invalid)", "");
		((TextView)myrootview.findViewById(R.id.varnt)).setText(tmp);
		//General description
		tmp = "UNIT #" + Integer.toString(m_id + 1) + ", Represented by "+ mf.vrs_mechs.get(m_id).getRepresentator();
		((TextView)myrootview.findViewById(R.id.mech_generaldesc)).setText(
				tmp + "\n" +
				Integer.toString(mf.vrs_mechs.get(m_id).mech.get_mass()) + "t "+ mf.vrs_mechs.get(m_id).mech.get_config() + ", "
				+ "Techbase: " + mf.vrs_mechs.get(m_id).mech.get_tech());
		//Set initiative
		List<String> initiatives = new ArrayList<String>(); 
		// Position 0 is "N/A" and positions 1..count carry their own number, so the spinner
		// position is the initiative value. The standard scale gives 13 entries and the extended
		// one gives 100.
		int initiativecount = 12; if (mf.extendedinitiative) initiativecount = 99;
		for (int i = 0; i <= initiativecount; i++) {
			if (i < 1) initiatives.add("N/A");
			else initiatives.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource(((Spinner)myrootview.findViewById(R.id.initiative)), mf.vrs_mechs.get(m_id).getInitiativeStr(), initiatives);
		((Spinner)myrootview.findViewById(R.id.initiative)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if (initialsetup) return;
				if (onUndo) return;
				int tmp = parentView.getSelectedItemPosition();
				// Initiative can only be changed in battle modes 0..99; otherwise the spinner is
				// put back to the unit's value. SetInitiativeFromMechs runs after the unit is
				// updated so the battle reads the new value.
				if (mf.vrs_battle.getBattlemode() >= 0 && mf.vrs_battle.getBattlemode() < 100)
				{if (tmp != mf.vrs_mechs.get(m_id).getInitiative()) {
					//Set initiative for unit
					AddUndo();
					mf.vrs_mechs.get(m_id).setInitiative(tmp);
					mf.vrs_battle.SetInitiativeFromMechs(mf.vrs_mechs);
					//Append Log
					String text = "Initiative changed to ";
					if (tmp > 0) text += Integer.toString(tmp); else text += "N/A";
					AppendBattlelog(text, 6);
				}
				}
				//Outside these battle modes the spinner is reset
				else if (tmp != mf.vrs_mechs.get(m_id).getInitiative()) {
					mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.initiative)), mf.vrs_mechs.get(m_id).getInitiativeStr());
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		//Set Image
		LoadPicture();
		//On Click set picture to Zoom
		if (myrootview.findViewById(R.id.vrsunit_picture) != null)
			myrootview.findViewById(R.id.vrsunit_picture).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String filename = "big";
					filename += mf.vrs_mechs.get(m_id).mech.get_picturefile();
					//Show the big picture only from the cache
					if (mf.mfc.CheckRefreshCache(filename)) return;
					//If there is no cache, do nothing.
					Bitmap tmp = MFCommon.ReadCacheBitmap(filename); if (tmp == null) return;
					//Scale cached asset for bigger view
					float boost = 3;
					// The picture is scaled by 3 without filtering; for example, 100x80 becomes
					// 300x240. The big picture comes only from the cache. If CheckRefreshCache
					// returns true or nothing is cached, no dialog opens.
					tmp = Bitmap.createScaledBitmap(tmp, Math.round(tmp.getWidth() * boost), Math.round(tmp.getHeight() * boost), false);
					//Put the scaled image into the dialog layout
					View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.vrs_picturedialog, null);
					((ImageView)dialogLayout.findViewById(R.id.picture)).setImageBitmap(tmp);
					//The dialog box
					AlertDialog.Builder dialog = MFCommon.getDialogBuilder(getActivity());
					dialog.setView(dialogLayout);
					dialog.setTitle("Picture");
					dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					dialog.show();
				}
			});
		//Set walked hexes
		walked_hexes = new ArrayList<String>();
		// The choices run from 0 to the maximum inclusive, so spinner position equals hexes moved.
		// A converting QuadVee pays its conversion cost from the maximum, floored at 0. For
		// example, a maximum of 5 and a cost of 2 give entries 0..3. extendedmovement then sets 30
		// (31 entries) and drops that deduction.
		int walkinghexcount = mf.vrs_mechs.get(m_id).getMaxMovement();
		if (mf.vrs_mechs.get(m_id).conversion) if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee"))
			{
				walkinghexcount -= mf.vrs_mechs.get(m_id).getQuadVeeConversionCost();
				if (walkinghexcount < 0) walkinghexcount = 0;
			}
		if (mf.extendedmovement) walkinghexcount = 30;
		for (int i = 0; i < walkinghexcount + 1; i++) walked_hexes.add(Integer.toString(i));
		// With saving disabled, Android does not restore an old selection over the value set from
		// the unit.
		myrootview.findViewById(R.id.walked_hexes).setSaveEnabled(false);
		mf.SetCustomSpinner_w_SimpleDatasource(((Spinner)myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes()), walked_hexes );
		((Spinner)myrootview.findViewById(R.id.walked_hexes)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if (initialsetup) return;
				if (onUndo) return;
				int tmp = parentView.getSelectedItemPosition();
				//Movement can only be changed in Movement Phase
				if (mf.vrs_battle.getBattlemode() == 1 && !mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious())
					{if (tmp != mf.vrs_mechs.get(m_id).getWalked_hexes()) {
					//Set movement for unit
					AddUndo();
					mf.vrs_mechs.get(m_id).setWalked_hexes(tmp);
					PrintSummaries();
					//Append Log
					AppendBattlelog("Moved hexes changed to " + tmp, 6);
				}
				}
				//Reset Movement bar
				else if (tmp != mf.vrs_mechs.get(m_id).getWalked_hexes()) {
					mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes()));
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		//QuadVee Conversion to Quad
		if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee") || mf.vrs_mechs.get(m_id).getMech().get_config().contains("Land"))
			{
				//Make Row visible
				myrootview.findViewById(R.id.position_row3).setVisibility(View.VISIBLE);
				//Make list of valid Unitmodes
				unitmodes = VRSCommon.getUnitModes(mf.vrs_mechs.get(m_id).getMech().get_config());
				//Make datasource for unitmodes
				myrootview.findViewById(R.id.unitmode).setSaveEnabled(false);
				String tmpcost = "";
				if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee")) tmpcost = " (-" + Integer.toString(mf.vrs_mechs.get(m_id).getQuadVeeConversionCost()) + "MP to change)";
				((TextView)myrootview.findViewById(R.id.conversionlabel)).setText("Conversion Mode" + tmpcost);
				//Set the checkbox
				((CheckBox)myrootview.findViewById(R.id.conversion)).setChecked(mf.vrs_mechs.get(m_id).isConversion());
				//Set the spinner and option
				mf.SetCustomSpinner_w_SimpleDatasource((Spinner)myrootview.findViewById(R.id.unitmode), VRSCommon.getUnitMode(mf.vrs_mechs.get(m_id).getMech().get_config(), mf.vrs_mechs.get(m_id).unitmode), unitmodes);
				//React to user changing the unitmode
				((Spinner)myrootview.findViewById(R.id.unitmode)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						if (initialsetup) return;
						if (onUndo) return;
						int tmp = parentView.getSelectedItemPosition();
						//Conversion can only be changed in Movement Phase
						if (mf.vrs_battle.getBattlemode() == 1 && !mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious()) {
							// A QuadVee that cannot pay the conversion cost from its maximum MP
							// gets a dialog, and its spinner is restored. It returns before
							// AddUndo, so no undo entry is made.
							if (tmp != mf.vrs_mechs.get(m_id).getUnitmode()) {
								//Set conversion for unit
								if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee"))
									if (mf.vrs_mechs.get(m_id).getQuadVeeConversionCost() > mf.vrs_mechs.get(m_id).getMaxMovement())
										{ 
											//Unable to pay the conversion
											mf.mfc.ShowDialog("Not Enough MP for conversion", "Error");
											mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.unitmode)),VRSCommon.getUnitMode(mf.vrs_mechs.get(m_id).getMech().get_config(), mf.vrs_mechs.get(m_id).unitmode));
											return;
										}
								AddUndo();
								mf.vrs_mechs.get(m_id).setUnitmode(tmp);
								// The conversion flag is true when the new mode differs from the
								// mode held in mf.vrs_mechs_stored for this unit. Picking that
								// stored mode again clears the flag, and the checkbox below then
								// shows the result.
								mf.vrs_mechs.get(m_id).setConversion((mf.vrs_mechs_stored.get(m_id).unitmode != tmp));
								// Equipment state is refreshed before RefreshDetail so the detail
								// view reflects the new mode.
								mf.vrs_mechs.get(m_id).RefreshEquipmentState();
								((CheckBox)myrootview.findViewById(R.id.conversion)).setChecked(mf.vrs_mechs.get(m_id).isConversion());
								RefreshDetail();
								PrintSummaries();
								//Append Log
								AppendBattlelog("Unit mode changed to " + VRSCommon.getUnitMode(mf.vrs_mechs.get(m_id).getMech().get_config(), mf.vrs_mechs.get(m_id).unitmode), 6);
							}
						}
						//Reset the unit mode spinner
						else if (tmp != mf.vrs_mechs.get(m_id).getUnitmode()) {
							mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.unitmode)),VRSCommon.getUnitMode(mf.vrs_mechs.get(m_id).getMech().get_config(), mf.vrs_mechs.get(m_id).unitmode));
						}
					}
					public void onNothingSelected(AdapterView<?> parentView) {
						if (initialsetup) return;
					}
				});
				//React to user changing the Conversion checkbox
				((CheckBox)myrootview.findViewById(R.id.conversion)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// This compares the checkbox with the unit's flag. Code calling setChecked
						// with the unit's own value therefore opens no dialog.
						if (((CheckBox)myrootview.findViewById(R.id.conversion)).isChecked() != mf.vrs_mechs.get(m_id).isConversion()) {
							AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
							dialog.setTitle("Set Conversion");
							dialog.setMessage("This value was set automatically. Do you want to override it?");
							if (mf.vrs_battle.getBattlemode() != 1) dialog.setMessage("This value was set automatically. Do you want to override it?" +
									"Conversion is done in movement phase, overriding it outside that phase is illegal.");
			                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			            				//Set conversion for unit
			        					AddUndo();
			        					mf.vrs_mechs.get(m_id).setConversion(((CheckBox)myrootview.findViewById(R.id.conversion)).isChecked());
										RefreshDetail();
			                    }
			                });
			                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                    }
			                });
			                dialog.show();
						}
					}
				});
			}
		//Movement Display
		((TextView)myrootview.findViewById(R.id.walking)).setText(mf.vrs_mechs.get(m_id).c_walking);
		((TextView)myrootview.findViewById(R.id.walking_label)).setText("Walk MP (" + mf.vrs_mechs.get(m_id).getMech().get_walking() + ")");
		((TextView)myrootview.findViewById(R.id.running)).setText(mf.vrs_mechs.get(m_id).c_running);
		((TextView)myrootview.findViewById(R.id.running_label)).setText("Run MP (" + mf.vrs_mechs.get(m_id).getMech().get_running() + ")");
		if (mf.vrs_mechs.get(m_id).getMech().getNum_jumping() > 0) {
			if (mf.vrs_mechs.get(m_id).getMech().isUmu()) ((TextView)myrootview.findViewById(R.id.jumping_label)).setText("UMU MP (" + mf.vrs_mechs.get(m_id).getMech().get_jumping() + ")");
			else ((TextView)myrootview.findViewById(R.id.jumping_label)).setText("Jump MP (" + mf.vrs_mechs.get(m_id).getMech().get_jumping() + ")");
			((TextView)myrootview.findViewById(R.id.jumping)).setText(mf.vrs_mechs.get(m_id).c_jumping);
			myrootview.findViewById(R.id.jumping_box).setVisibility(View.VISIBLE);
		}
		else myrootview.findViewById(R.id.jumping_box).setVisibility(View.GONE);
		
		// Clicking the active movement mode sets type 0; clicking another mode selects it. Types
		// 1, 2 and 3 are walking, running and jumping, as the log lines show. Generated heat is
		// recalculated before the heat display refreshes.
		myrootview.findViewById(R.id.walking_box).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (mf.vrs_battle.getBattlemode() != 1 || mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious())
				return;
			AddUndo();
			if (mf.vrs_mechs.get(m_id).getMovement_type() != 1) mf.vrs_mechs.get(m_id).setMovement_type(1);
			else mf.vrs_mechs.get(m_id).setMovement_type(0);
			//Reset movement flags
			RefreshWalkedHexes();
			mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
			RefreshHeatLevel();
			PrintSummaries();
			AppendBattlelog("Movement mode changed to walking", 6);
		}});
		myrootview.findViewById(R.id.running_box).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (mf.vrs_battle.getBattlemode() != 1 || mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious() || mf.vrs_mechs.get(m_id).canRun() == false)
				return;
			// Running and jumping are refused while any ammo bin is dumping; walking has no such
			// check.
			for (VRS_Mech_Ammo tmpammo : mf.vrs_mechs.get(m_id).getVrs_mechs_ammos()) if (tmpammo.isDumping()) { MFCommon.NotifyUser("No run or jump during ammo dump", getActivity()); return; }
			AddUndo();
			if (mf.vrs_mechs.get(m_id).getMovement_type() != 2) mf.vrs_mechs.get(m_id).setMovement_type(2);
			else mf.vrs_mechs.get(m_id).setMovement_type(0);
			//Reset movement flags
			RefreshWalkedHexes();
			mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
			RefreshHeatLevel();
			PrintSummaries();
			AppendBattlelog("Movement mode changed to running", 6);
		}});
		myrootview.findViewById(R.id.jumping_box).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			if (mf.vrs_battle.getBattlemode() != 1 || mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious())
				return; 
			for (VRS_Mech_Ammo tmpammo : mf.vrs_mechs.get(m_id).getVrs_mechs_ammos()) if (tmpammo.isDumping()) { MFCommon.NotifyUser("No run or jump during ammo dump", getActivity()); return; }
			AddUndo();
			if (mf.vrs_mechs.get(m_id).getMovement_type() != 3) mf.vrs_mechs.get(m_id).setMovement_type(3);
			else mf.vrs_mechs.get(m_id).setMovement_type(0);
			//Reset movement flags
			RefreshWalkedHexes();
			mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
			RefreshHeatLevel();
			PrintSummaries();
			AppendBattlelog("Movement mode changed to jumping", 6);
		}});
		//Supercharger
		if (mf.vrs_mechs.get(m_id).mech.isSupercharger()) {
			myrootview.findViewById(R.id.supercharger_box).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.supercharger_box).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
				// The supercharger toggles only in battle modes 0 and 1 with the engine on and the
				// pilot conscious. A value of 5 or more in getSupercharger_on means inoperable,
				// and the freeze dialog sets 6. Toggling resets movement type and walked hexes to
				// 0.
				if (mf.vrs_battle.getBattlemode() != 0 && mf.vrs_battle.getBattlemode() != 1)
					return;
				if (mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious())
					return;
				if (!mf.vrs_mechs.get(m_id).supercharger_op)
					{
						MFCommon.NotifyUser("Supercharger malfunction", getActivity());
						return;
					}
				if (mf.vrs_mechs.get(m_id).getSupercharger_on() >= 5)
					{
						MFCommon.NotifyUser("Supercharger inoperable", getActivity());
						return;
					}
				AddUndo();
				if (mf.vrs_mechs.get(m_id).isSupercharger_active()) mf.vrs_mechs.get(m_id).setSupercharger_active(false);
				else mf.vrs_mechs.get(m_id).setSupercharger_active(true);
				AppendBattlelog("Supercharger is " + ((mf.vrs_mechs.get(m_id).isSupercharger_active())?"ON":"OFF") , 7);
				//Recalculate movement
				mf.vrs_mechs.get(m_id).setMovement_type(0);
				mf.vrs_mechs.get(m_id).setWalked_hexes(0);
				mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes()));
				SetMovementColor();
				walked_hexes.add("0");
				((BaseAdapter)((Spinner)myrootview.findViewById(R.id.walked_hexes)).getAdapter()).notifyDataSetChanged();
				//Refresh equipment state
				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
				//Recalculate all effects
				mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
				mf.vrs_mechs.get(m_id).CalculateFactors();
				RefreshWalkedHexes();
				RefreshMovement();
				RefreshHeatLevel();
				SetMASC_n_ChargerColor();
				}});
			myrootview.findViewById(R.id.supercharger_box).setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View arg0) { 
				//Report an examination result if Supercharger was on and it did freeze
				AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
				dialog.setTitle("Freeze/Unfreeze Actuators");
				dialog.setMessage("Did supercharger freeze the actuators?");
				// OK freezes the actuators by setting 6. Cancel unfreezes only when the value is
				// exactly 6, setting 1. A value of 5 stays as is.
				if (mf.vrs_mechs.get(m_id).getSupercharger_on() >= 5) MFCommon.NotifyUser("Unsetting the freeze is illegal (error correction only)!", getActivity());
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
        				//Freeze the supercharger
        				AddUndo();
        				mf.vrs_mechs.get(m_id).setSupercharger_on(6);
        				mf.vrs_mechs.get(m_id).setWalked_hexes(0);
        				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
        				RefreshWalkedHexes();
        				RefreshMovement();
        				SetMASC_n_ChargerColor();
        				//Display on BattleLog
        				AppendBattlelog("Supercharger freezed" , 7);
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
        				//Unfreeze the supercharger
        				AddUndo();
        				if (mf.vrs_mechs.get(m_id).getSupercharger_on() == 6) {
            				mf.vrs_mechs.get(m_id).setSupercharger_on(1);
            				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
            				RefreshWalkedHexes();
            				RefreshMovement();
            				SetMASC_n_ChargerColor();
            				//Display on BattleLog
            				AppendBattlelog("Supercharger unfreezed" , 7);
        				}
                    }
                });
                dialog.show();
				return false;
			}});
		}
		//MASC
		if (mf.vrs_mechs.get(m_id).mech.getMyomertype().contains("MASC")) {
			myrootview.findViewById(R.id.masc_box).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.masc_box).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
				if (mf.vrs_battle.getBattlemode() != 0 && mf.vrs_battle.getBattlemode() != 1)
					return;
				if (mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious())
					return;
				// When masc_op is false, a click only reports the malfunction and sets masc_on to
				// 1, with no undo entry. At 5 or more the toggle is refused.
				if (mf.vrs_mechs.get(m_id).masc_op) {
					if (mf.vrs_mechs.get(m_id).getMasc_on() >= 5) MFCommon.NotifyUser("MASC inoperable", getActivity());
					else {
						AddUndo();
						if (mf.vrs_mechs.get(m_id).isMasc_active()) mf.vrs_mechs.get(m_id).setMasc_active(false);
						else mf.vrs_mechs.get(m_id).setMasc_active(true);
						AppendBattlelog("MASC is " + ((mf.vrs_mechs.get(m_id).isMasc_active())?"ON":"OFF") , 7);
						//Recalculate movement
						mf.vrs_mechs.get(m_id).setMovement_type(0);
						mf.vrs_mechs.get(m_id).setWalked_hexes(0);
						mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes()));
						SetMovementColor();
						walked_hexes.add("0");
						((BaseAdapter)((Spinner)myrootview.findViewById(R.id.walked_hexes)).getAdapter()).notifyDataSetChanged();
						//Refresh equipment state
						mf.vrs_mechs.get(m_id).RefreshEquipmentState();
						//Recalculate all effects
						mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
						mf.vrs_mechs.get(m_id).CalculateFactors();
						RefreshWalkedHexes();
						RefreshMovement();
						RefreshHeatLevel();
						SetMASC_n_ChargerColor();
					}
				}
				//Malfunctions
				else {
					MFCommon.NotifyUser("MASC malfunction", getActivity());
					mf.vrs_mechs.get(m_id).setMasc_on(1);
				}
			}});
			myrootview.findViewById(R.id.masc_box).setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View arg0) { 
				//Report whether MASC froze the actuators
				AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
				dialog.setTitle("Freeze/Unfreeze Actuators");
				dialog.setMessage("Did MASC freeze the actuators?");
				if (mf.vrs_mechs.get(m_id).getMasc_on() >= 5) MFCommon.NotifyUser("Unsetting the freeze is illegal (error correction only)!", getActivity());
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
        				//Freeze MASC
        				AddUndo();
        				mf.vrs_mechs.get(m_id).setMasc_on(6);
        				mf.vrs_mechs.get(m_id).setWalked_hexes(0);
        				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
        				RefreshWalkedHexes();
        				AppendBattlelog("Masc freezed" , 7);
        				RefreshMovement();
        				SetMASC_n_ChargerColor();
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                		// Unfreezing applies only to the frozen value 6. Only that path makes an
                		// undo entry.
                		if (mf.vrs_mechs.get(m_id).getMasc_on() == 6) {
                			//Unfreeze MASC
                			AddUndo();
            				mf.vrs_mechs.get(m_id).setMasc_on(1);
            				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
            				RefreshWalkedHexes();
            				AppendBattlelog("Masc unfreezed" , 7);
            				RefreshMovement();
            				SetMASC_n_ChargerColor();
                		}
                    }
                });
                dialog.show();
				return false;
			}});
		}
		//Prone, if applicable
		((CheckBox)myrootview.findViewById(R.id.prone)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (initialsetup) return;
				if (onUndo) return;
				if (((CheckBox)myrootview.findViewById(R.id.prone)).isChecked() != mf.vrs_mechs.get(m_id).isProne())
					{ if (mf.vrs_battle.getBattlemode() == 0 || mf.vrs_battle.getBattlemode() == 1 || mf.vrs_battle.getBattlemode() == 3 || mf.vrs_battle.getBattlemode() == 4 || mf.vrs_battle.getBattlemode() == 5)
										{
					// In the allowed phases (modes 0, 1, 3, 4, 5), going prone is always accepted.
					// Standing up needs a running engine, a conscious pilot and fewer than 2 gyro
					// hits; otherwise the box is reset to the unit's value.
					if ((!mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious() && mf.vrs_mechs.get(m_id).gyrohits < 2) || isChecked)
					{
					//Set prone state
					AddUndo();
					mf.vrs_mechs.get(m_id).setProne(((CheckBox)myrootview.findViewById(R.id.prone)).isChecked());	
					AppendBattlelog((((CheckBox)myrootview.findViewById(R.id.prone)).isChecked())?"is now prone":"stand up", 8); 
					mf.vrs_mechs.get(m_id).RefreshEquipmentState();
					RefreshDetail();
					}
					//Cannot overtake from Prone to upstanding if conditions are unfavorable
					else ((CheckBox)myrootview.findViewById(R.id.prone)).setChecked(mf.vrs_mechs.get(m_id).prone);
										} 
									 else { 
					//Notify and reset the disallowed button state 
					MFCommon.NotifyUser("Cannot change prone in this phase", getActivity());
					((CheckBox)myrootview.findViewById(R.id.prone)).setChecked(mf.vrs_mechs.get(m_id).prone);
									}
					}
			}
		});
		//React to player clicking Shutdown/Startup
		((CheckBox)myrootview.findViewById(R.id.shutdown)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (initialsetup) return;
				if (onUndo) return;
				if (mf.vrs_mechs.get(m_id).shutdown != ((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked())
					{
						//Deny unauthorized startup
						if (mf.vrs_mechs.get(m_id).shutdown && mf.vrs_mechs.get(m_id).enginehits >= 3) { MFCommon.NotifyUser("Mech`s engine has too many engine hits to start.", getActivity()); return; }
						if (mf.vrs_mechs.get(m_id).shutdown && mf.vrs_mechs.get(m_id).heatlevel >= 30) { MFCommon.NotifyUser("Heat level too high to start the engine", getActivity()); return; }
						if (mf.vrs_mechs.get(m_id).shutdown && !mf.vrs_mechs.get(m_id).isConscious()) { MFCommon.NotifyUser("Pilot Unconscious. Mech`s reactor will start in Heat Phase automatically if heat level falls below 14.", getActivity()); return; }
						if (mf.vrs_battle.getBattlemode() != 5 && mf.vrs_battle.getBattlemode() != 0) MFCommon.NotifyUser("Engine manual startup/shutdown is done normally during the Heat Phase. Modify only when correcting errors.", getActivity());
						//Run checks on shutdown
						if (mf.vrs_mechs.get(m_id).enginehits < 3 && mf.vrs_mechs.get(m_id).isConscious())
							{
							//If Shutdown was clicked (will be shutdown)
							if (((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked())
								{
								AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
				                dialog.setTitle("Power Down");
				                dialog.setMessage("Do you really want to shutdown?");
				                if (mf.vrs_battle.getBattlemode() != 5 && mf.vrs_battle.getBattlemode() != 0) 
				                	dialog.setMessage("Do you really want to shutdown?\nWARNING: Doing this outside the Heat Phase might cause unpredictable effects.");
				                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				        					//Set shutdown for unit
				        					AddUndo();
				        					mf.vrs_mechs.get(m_id).setShutdown(((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked());
											RefreshDetail();
											//Append Log
											AppendBattlelog((((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked()) ? "shut down" : "started up", 8);
				                    }
				                });
				                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				                    	((CheckBox)myrootview.findViewById(R.id.shutdown)).setChecked(false);
				                    }
				                });
				                dialog.show();
								}
							else
								{
								AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
				                dialog.setTitle("Power Up");
				                dialog.setMessage("Do you really want to power up the engine?");
				                if (mf.vrs_battle.getBattlemode() != 5 && mf.vrs_battle.getBattlemode() != 0) 
				                	dialog.setMessage("Do you really want to power up the engine?\nWARNING: Doing this outside the Heat Phase might cause unpredictable effects.");
				                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				        					//Set shutdown for unit
				        					AddUndo();
				        					mf.vrs_mechs.get(m_id).setShutdown(((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked());
											RefreshDetail();
											//Append Log
											AppendBattlelog((((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked()) ? "shut down" : "started up", 8);
				                    }
				                });
				                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				                    	((CheckBox)myrootview.findViewById(R.id.shutdown)).setChecked(true);
				                    }
				                });
				                dialog.show();
								}
							}
						else {
							//User cannot change shutdown; return it to original value
							((CheckBox)myrootview.findViewById(R.id.shutdown)).setChecked(mf.vrs_mechs.get(m_id).shutdown);
						}
					}
			}
		});
		RefreshMovement();
		RefreshPosition();
		//Pilot hits
		((LinearLayout)myrootview.findViewById(R.id.pilot_hits)).removeAllViews();
		// There are six pilot hit boxes tagged 1..6; box i is red when hits exceed i. A click sets
		// hits to the tag, and clicking box 1 at exactly 1 hit clears to 0. Six hits also mark the
		// pilot unconscious. Clicks are ignored when c_criticals contains "hd3" or c_ihead is 0 or
		// less.
		for (int i = 0; i < 6; i++)
		{
			View tmpview = getActivity().getLayoutInflater().inflate(R.layout.vrs_pilothits, null);
			((TextView)tmpview.findViewById(R.id.hit)).setText(VRSCommon.pilot_conscious_targets[i]);
			((TextView)tmpview.findViewById(R.id.hitlabel)).setText(Integer.toString(i + 1));
			int currencolor = 0xFFC0C0C0; if (mf.vrs_mechs.get(m_id).getPilot_hits() > i) currencolor = 0xFFC04040;
			((GradientDrawable)tmpview.getBackground()).setColor(currencolor); 
			((GradientDrawable)tmpview.getBackground()).setStroke(1,MechCommon.darker(currencolor, .6f));
			tmpview.setTag(i + 1);
			tmpview.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				try {
					if (mf.vrs_mechs.get(m_id).c_criticals.contains("hd3")) return; if (mf.vrs_mechs.get(m_id).c_ihead <= 0) return;
					AddUndo();
					//Place the Hit marker
					int tmphit = Integer.parseInt(v.getTag().toString());
					//Clicking the single hit again clears it
					if (tmphit == 1 && mf.vrs_mechs.get(m_id).getPilot_hits() == 1) tmphit = 0;
					mf.vrs_mechs.get(m_id).setPilot_hits(tmphit);
					if (tmphit == 6) mf.vrs_mechs.get(m_id).setConscious(false);
					RefreshPilotHits();
					PrintSummaries();
					//Append Log
					AppendBattlelog("Pilot hits changed to " + tmphit, 8);
				} catch (Exception e) {return;}
			}});
			((LinearLayout)myrootview.findViewById(R.id.pilot_hits)).addView(tmpview);
		}
		((CheckBox)myrootview.findViewById(R.id.conscious)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (initialsetup) return;
				if (onUndo) return;
				if (mf.vrs_mechs.get(m_id).isConscious() != ((CheckBox)myrootview.findViewById(R.id.conscious)).isChecked())
					{
					// At 6 pilot hits, consciousness cannot be turned back on; the checkbox
					// reverts.
					if (mf.vrs_mechs.get(m_id).pilot_hits < 6)
					{
						//Set Conscious for unit
						AddUndo();
						mf.vrs_mechs.get(m_id).setConscious(((CheckBox)myrootview.findViewById(R.id.conscious)).isChecked());	
						AppendBattlelog(((mf.vrs_mechs.get(m_id).isConscious())?"Pilot Active":"Pilot Unconscious"), 8); 
					}
					else {
						((CheckBox)myrootview.findViewById(R.id.conscious)).setChecked(mf.vrs_mechs.get(m_id).conscious);
					}
					}
			}
		});
		//Skills
		RefreshPilotStats();
		//Find Heatsink name
		String tmpheatsink = mf.vrs_mechs.get(m_id).getMech().get_heatsink_type();
		// The heat sink name is cut at the first "[". Double and Laser sinks show doubled capacity
		// in brackets; for example, 10 Double sinks show "10[20] Double".
		if (tmpheatsink.indexOf("[") > -1) tmpheatsink = tmpheatsink.substring(0, tmpheatsink.indexOf("[")).trim();
		((TextView)myrootview.findViewById(R.id.heatsinks_label)).setText("Heat Sinks (" + mf.vrs_mechs.get(m_id).getMech().get_heatsink_capacity() +
				((mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Double") || mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Laser"))?"[" + mf.vrs_mechs.get(m_id).getMech().get_heatsink_capacity() * 2 + "]":"") +
				" " + tmpheatsink + ")");
		tmpheatsink = mf.vrs_mechs.get(m_id).getMech().get_heatsink_type();
		if (tmpheatsink.indexOf("[") > -1) tmpheatsink = tmpheatsink.substring(0, tmpheatsink.indexOf("[")).trim();
		((TextView)myrootview.findViewById(R.id.heatsinks)).setText(mf.vrs_mechs.get(m_id).getC_heatsinks() + 
				((mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Double") || mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Laser"))?"[" + mf.vrs_mechs.get(m_id).getC_heatsinks() * 2 + "]":"") +
				" " + tmpheatsink);
		List<String> active_heatsinks = new ArrayList<String>(); 
		// The active heat sink choices run from 0 to the current sink count inclusive, so position
		// equals the active count.
		for (int i = 0; i <= mf.vrs_mechs.get(m_id).getC_heatsinks(); i++) {
			active_heatsinks.add(Integer.toString(i));
		}
		myrootview.findViewById(R.id.heatsinks_active).setSaveEnabled(false);
		mf.SetCustomSpinner_w_SimpleDatasource(((Spinner)myrootview.findViewById(R.id.heatsinks_active)), 
				Integer.toString(mf.vrs_mechs.get(m_id).getHeatsinks_active()), active_heatsinks );
		//Set active heat sinks
		((Spinner)myrootview.findViewById(R.id.heatsinks_active)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if (initialsetup) return;
				if (onUndo) return;
				int tmp = parentView.getSelectedItemPosition();
				if (tmp != mf.vrs_mechs.get(m_id).getHeatsinks_active()) {
					// The warning shows, unless disabled, outside battle modes 0 and 6 or when the
					// unit is shut down or the pilot is unconscious. The buttons read the spinner
					// position when clicked, and Cancel restores the unit's value.
					if (!mf.disablewarning_heatsinks && ((mf.vrs_battle.getBattlemode() != 0 && mf.vrs_battle.getBattlemode() != 6) || mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious()))
					{
					//Warn before setting active heatsinks
    				AlertDialog.Builder dialog = MFCommon.getDialogBuilder(getActivity());
    				dialog.setTitle("Setting Active Heat Sinks");
    				dialog.setMessage("Active Heat sinks are typically set during the End Phase. The mech should be operational and the pilot conscious. Setting this parameter outside these restrictions might be invalid.");
    				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						int heatsinks_active = ((Spinner)myrootview.findViewById(R.id.heatsinks_active)).getSelectedItemPosition();
    						AddUndo();
							mf.vrs_mechs.get(m_id).setHeatsinks_active(heatsinks_active);
							PrintSummaries();
    						RefreshDetail();
							//Append Log
    						AppendBattlelog("Active Heatsinks changed to " + heatsinks_active, 9);
    					}
    				});
    				dialog.setNeutralButton("OK & Don't show again", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						mf.disablewarning_heatsinks = true;
    						int heatsinks_active = ((Spinner)myrootview.findViewById(R.id.heatsinks_active)).getSelectedItemPosition();
    						AddUndo();
							mf.vrs_mechs.get(m_id).setHeatsinks_active(heatsinks_active);
							PrintSummaries();
    						RefreshDetail();
							//Append Log
    						AppendBattlelog("Active Heatsinks changed to " + heatsinks_active, 9);
    					}
    				});
    				dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.heatsinks_active)), Integer.toString(mf.vrs_mechs.get(m_id).getHeatsinks_active()));
    					}
    				});
    				dialog.show();
					}
					else {
						AddUndo();
						mf.vrs_mechs.get(m_id).setHeatsinks_active(tmp);
						PrintSummaries();
						RefreshDetail();
						//Append Log
						AppendBattlelog("Active Heatsinks changed to " + tmp, 9);
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		//Set the Heat display
		((TextView)myrootview.findViewById(R.id.heat)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getHeatlevel()));
		((TextView)myrootview.findViewById(R.id.heateffect)).setText(VRSCommon.getHeatEffects(mf.vrs_mechs.get(m_id).getHeatlevel(),
				mf.vrs_mechs.get(m_id).mech, mf.extendedheatscale));
		//Set the Heat scale
		((LinearLayout)myrootview.findViewById(R.id.heatrow1)).removeAllViews();
		((LinearLayout)myrootview.findViewById(R.id.heatrow2)).removeAllViews();
		((LinearLayout)myrootview.findViewById(R.id.heatrow3)).removeAllViews();
		LinearLayout row1 = ((LinearLayout)myrootview.findViewById(R.id.heatrow4));
		LinearLayout row2 = ((LinearLayout)myrootview.findViewById(R.id.heatrow5));
		int edpoint = 30;
		boolean lateredpoint = false;
		if (mf.extendedheatscale) {
			lateredpoint = true; 
			edpoint = 50;
			row1.setVisibility(View.VISIBLE);
			row2.setVisibility(View.VISIBLE);
			((LinearLayout)myrootview.findViewById(R.id.heatrow4)).removeAllViews();
			((LinearLayout)myrootview.findViewById(R.id.heatrow5)).removeAllViews();
		}
		// Cooling is the active sink count, doubled for Double or Laser sinks. If any coolant pod
		// has status 1, the active count is added once more; the break stops a second pod from
		// adding it again. For example, 10 active Double sinks give 20, and 30 with a pod on.
		int tmpcooling = mf.vrs_mechs.get(m_id).getHeatsinks_active();
		if (mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Double") || mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Laser")) tmpcooling *= 2;
		for (VRS_Mech.Equipment_Used eq : mf.vrs_mechs.get(m_id).c_coolantpod) if (eq.status == 1) {
		tmpcooling += mf.vrs_mechs.get(m_id).getHeatsinks_active(); break; }
		//Use the stored heat level from battle mode 5 on
		int storedheatlevel = 0;
		int generatedheat = 0;
		// Both branches take the same generated heat; only the starting level differs. From battle
		// mode 5 on it is the stored heat level. The suggested level is start + generated -
		// cooling, floored at 0. For example, 12 + 15 - 20 = 7, so boxes 0..7 show the suggested
		// marker.
		if (mf.vrs_battle.getBattlemode() >= 5) {
		storedheatlevel = mf.vrs_mechs.get(m_id).getStoredheatlevel();
		generatedheat = mf.vrs_mechs.get(m_id).getHeatgenerated();
		}
		else {
			storedheatlevel = mf.vrs_mechs.get(m_id).getHeatlevel();
			generatedheat = mf.vrs_mechs.get(m_id).getHeatgenerated();
		}
		int suggestedheatlevel = storedheatlevel + generatedheat - tmpcooling;
		if (suggestedheatlevel < 0) suggestedheatlevel = 0;
		// Boxes run from 0 to edpoint inclusive: 31 on the normal scale and 51 on the extended
		// one. Rows hold 0-10 (11 boxes), 11-20, 21-30, and on the extended scale 31-40 and 41-50.
		for (int i = 0; i <= edpoint; i++)
		{
			LinearLayout linearbox = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.vrs_heatbox, null);
			((TextView)linearbox.findViewById(R.id.heatmarker)).setText(Integer.toString(i));
			// With Triple-strength myomer, box 9 is marked in bold dark red.
			if (mf.vrs_mechs.get(m_id).mech.getMyomertype().contains("Triple") && i == 9) {
				((TextView)linearbox.findViewById(R.id.heatmarker)).setTextColor(0xFF800000);
				((TextView)linearbox.findViewById(R.id.heatmarker)).setTypeface(null, Typeface.BOLD);
			} 
			else {
				((TextView)linearbox.findViewById(R.id.heatmarker)).setTextColor(0xFF000000);
				((TextView)linearbox.findViewById(R.id.heatmarker)).setTypeface(null, Typeface.NORMAL);
			}
			int color;
			linearbox.setTag(i);
			// This is the fill colour for boxes up to the current heat. Up to ratio 0.5, red rises
			// from 0 to 255 with green at 255. Above that, red stays at 255 and green falls to 0.
			// With edpoint 30: i=6 gives ratio .2 and red 102, i=15 gives yellow, and i=30 gives
			// pure red. Boxes above the current heat are grey.
			double ratio = i / (double)edpoint;
			if (mf.vrs_mechs.get(m_id).getHeatlevel() >= i)
			{
			int transparency = 200;
			int green = 255; if (ratio > .5) green = (int)((2.0 - ratio * 2.0) * 255.0);
			int red = 255; if (ratio > .5) red = 255; else red = (int)((ratio * 255.0) * 2.0);
			int blue = 0;
			color = Color.argb(transparency, red, green, blue);
			}
			else
			color = 0xFFC0C0C0;
			if (suggestedheatlevel >= i) linearbox.findViewById(R.id.heatmarker_suggested).setVisibility(View.VISIBLE);
			else linearbox.findViewById(R.id.heatmarker_suggested).setVisibility(View.GONE);
			((GradientDrawable)linearbox.findViewById(R.id.heatbox).getBackground()).setColor(color); 
			((GradientDrawable)linearbox.findViewById(R.id.heatbox).getBackground()).setStroke(1,MechCommon.darker(color, .6f));
			linearbox.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				try {
					AddUndo();
					//Set the heat level
					int tmphit = Integer.parseInt(v.getTag().toString());
					mf.vrs_mechs.get(m_id).setHeatlevel(tmphit);
					// Setting heat at or above the shutdown point (30, or 50 on the extended
					// scale) forces a shutdown. A lower value never starts the engine again here.
					if (tmphit >= 30 && !mf.extendedheatscale) mf.vrs_mechs.get(m_id).setShutdown(true);
					if (tmphit >= 50 && mf.extendedheatscale) mf.vrs_mechs.get(m_id).setShutdown(true);
					mf.vrs_mechs.get(m_id).RefreshEquipmentState();
					RefreshDetail();
					//Append Log
					AppendBattlelog("Heat level changed to " + tmphit, 9);
				} catch (Exception e) {return;}
			}});
			if (i <= 10) ((LinearLayout)myrootview.findViewById(R.id.heatrow1)).addView(linearbox);
			if (i > 10 && i <= 20) ((LinearLayout)myrootview.findViewById(R.id.heatrow2)).addView(linearbox);
			if (i > 20 && i <= 30) ((LinearLayout)myrootview.findViewById(R.id.heatrow3)).addView(linearbox);
			if (lateredpoint)
			{
			if (i > 30 && i <= 40) row1.addView(linearbox);
			if (i > 40 && i <= 50) row2.addView(linearbox);
			}
		}
		((TextView)myrootview.findViewById(R.id.predicted_heateffect_label)).setOnClickListener(new View.OnClickListener(){ @Override
		public void onClick(View v) { mf.OpenTextDialog("Heat Calculation", mf.vrs_mechs.get(m_id).CalculatePredictedHeat(mf.vrs_battle.getBattlemode())); 
		}}); 
		((TextView)myrootview.findViewById(R.id.predicted_heateffect)).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) { mf.OpenTextDialog("Heat Calculation", mf.vrs_mechs.get(m_id).
					CalculatePredictedHeat(mf.vrs_battle.getBattlemode())); }}); 
		//Coolant Pod
		if (mf.vrs_mechs.get(m_id).c_coolantpod.size() > 0) {
			myrootview.findViewById(R.id.coolantpod_row).setVisibility(View.VISIBLE);
			int i = 0; for (VRS_Mech.Equipment_Used eq : mf.vrs_mechs.get(m_id).c_coolantpod) {
				LinearLayout tmplayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.vrs_heatbox, null);
				((TextView)tmplayout.findViewById(R.id.heatmarker)).setText(
						mf.vrs_mechs.get(m_id).mech.distroeqs.get(eq.distroeqs_index).locstr);
				tmplayout.setTag(i); i++;
				SetEquipmentColor (((LinearLayout)tmplayout.findViewById(R.id.heatbox)), eq.status);
				if (!eq.destroyed) tmplayout.findViewById(R.id.heatmarker_suggested).setVisibility(View.GONE);
				else tmplayout.findViewById(R.id.heatmarker_suggested).setVisibility(View.VISIBLE);
				//When clicking on a Coolant Pod
				tmplayout.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					try {
						// Coolant pods can be toggled only in battle mode 5. A pod with status 2
						// or more, or a destroyed one, is ignored. A pod is refused while a
						// different pod has status 1, so at most one is on at a time; its status
						// flips between 0 and 1.
						if (mf.vrs_battle.getBattlemode() == 5) {
							int equipmentid = Integer.parseInt(v.getTag().toString());
							//Can only toggle on non-damaged or non-on eqs
							if (mf.vrs_mechs.get(m_id).c_coolantpod.get(equipmentid).status >= 2) return;
							if (mf.vrs_mechs.get(m_id).c_coolantpod.get(equipmentid).destroyed) return;
							//only one coolant pod can be used
							boolean singlecoolantpodallowed = true; int i = 0;
							for (VRS_Mech.Equipment_Used eqtmp : mf.vrs_mechs.get(m_id).c_coolantpod) {
								if (eqtmp.status == 1) if (equipmentid != i) singlecoolantpodallowed = false;
								i++;
							}
							if (!singlecoolantpodallowed) { MFCommon.NotifyUser("Only one coolant pod can be used in a round", getActivity()); return; }
							AddUndo();
							//Toggle Coolant pod status
							mf.vrs_mechs.get(m_id).c_coolantpod.get(equipmentid).status = 
									(mf.vrs_mechs.get(m_id).c_coolantpod.get(equipmentid).status == 0)?1:0;
							//Perform heat management
							mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
							RefreshHeatLevel();
							RefreshCoolantPods();
							PrintSummaries();
							//Append Log
							AppendBattlelog("Coolant pod nr" + equipmentid + " set to OFF", 9);
						}
					} catch (Exception e) {return;}
				}});
				tmplayout.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {
		            //Open the equipment description
					try { OpenEquipmentDescription(433);
					}catch (Exception e) { 
						// The log line is written only when mf.mfc.user_ttl is 99; the user notice
						// is always shown.
						if (mf.mfc.user_ttl == 99) MFCommon.writeLog("Error", "OpenEquipmentDescription failed");
						MFCommon.NotifyUser("Rules not available", getActivity());
					}
					return false; 
		}});
	
				((LinearLayout)myrootview.findViewById(R.id.coolantpods)).addView(tmplayout);
			}
		}
		else myrootview.findViewById(R.id.coolantpod_row).setVisibility(View.GONE);
		//Set the ARMOR/INTERNAL display
		((TextView)myrootview.findViewById(R.id.armor_type)).setText(
			mf.vrs_mechs.get(m_id).getMech().get_armor_tonnage() + "tons (" +
			mf.vrs_mechs.get(m_id).getMech().get_armor_points() + " points) of " +
			mf.vrs_mechs.get(m_id).getMech().get_armor_type() + " armor");
		((TextView)myrootview.findViewById(R.id.armor_type)).setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) {
		OpenDescription(VRSCommon.getArmorCodeToArmorType(mf.vrs_mechs.get(m_id).getMech().get_armor_type())); }});
		((TextView)myrootview.findViewById(R.id.internaltype)).setText(
				mf.vrs_mechs.get(m_id).getMech().get_internalmass() + "tons (" +
				mf.vrs_mechs.get(m_id).getMech().get_internalpoints() + " points) of " +
				mf.vrs_mechs.get(m_id).getMech().get_internaltype() + " internal");
		((TextView)myrootview.findViewById(R.id.internaltype)).setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) {
			OpenDescription(VRSCommon.getInternalCodeToInternalType(mf.vrs_mechs.get(m_id).getMech().get_internaltype())); }});
		//Set the primary weapons table
		RefreshWeaponTable(true);
		//Set the physical weapons table
		RefreshPhysWeaponTable(true);
		//Set the Ammo table
		RefreshAmmoTable(true);
		//Set the Equipment Table
		RefreshFlexEqTable(true);
		//Set the Engine hit display
		RefreshEngineHits(true);
		//Set the Gyro hit display
		RefreshGyroHits(true);
		//Set the ARMOR/CRIT sheet
		GenerateCritAndArmorSheet();
		//Set the console summary
		PrintSummaries();
		// This is reached only when setup runs to the end. The early return above leaves fetchdata
		// unchanged.
		fetchdata = true;
		//Close the unit
		myrootview.findViewById(R.id.closebutton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			RegisterTapDamage(-1, true, false);
			mf.CloseUnit(m_id); }});
		//Movement Button
		myrootview.findViewById(R.id.button_movement).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, 0);
		}});
		//Weapons Button
		myrootview.findViewById(R.id.button_weapons).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			// When a section reports Y of 0, the combined section is used instead, if the layout
			// has one.
			int height = (int)myrootview.findViewById(R.id.section_weapons).getY();
			if (height == 0 && myrootview.findViewById(R.id.section_weaponsammo) != null) height = (int)myrootview.findViewById(R.id.section_weaponsammo).getY();
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		//Ammo Button
		myrootview.findViewById(R.id.button_ammo).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			int height = (int)myrootview.findViewById(R.id.section_ammo).getY();
			if (height == 0 && myrootview.findViewById(R.id.section_weaponsammo) != null) height = (int)myrootview.findViewById(R.id.section_weaponsammo).getY();
			// If the ammo position is still under 10, it falls back to the equipment section and
			// then to physical weapons.
			if (height < 10) {height = (int)myrootview.findViewById(R.id.section_flexequipments).getY();
			if (height < 10) height = (int)myrootview.findViewById(R.id.section_physweapons).getY();}
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		//Heat Button
		myrootview.findViewById(R.id.button_heat).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			int height = (int)myrootview.findViewById(R.id.section_heat).getY();
			if (height == 0 && myrootview.findViewById(R.id.section_heatphys) != null) height = (int)myrootview.findViewById(R.id.section_heatphys).getY();
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		//Armor Button
		myrootview.findViewById(R.id.button_armor).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			int height = (int)myrootview.findViewById(R.id.section_armor).getY();
			if (height == 0 && myrootview.findViewById(R.id.section_armorinternal) != null) height = (int)myrootview.findViewById(R.id.section_armorinternal).getY();
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		//Internal Button
		myrootview.findViewById(R.id.button_internal).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			int height = (int)myrootview.findViewById(R.id.section_internal).getY();
			if (height == 0 && myrootview.findViewById(R.id.section_armorinternal) != null) height = (int)myrootview.findViewById(R.id.section_armorinternal).getY();
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		//Critical Button
		myrootview.findViewById(R.id.button_critical).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			int height = (int)myrootview.findViewById(R.id.section_critical).getY();
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		AddRemarks();
	}
	
}

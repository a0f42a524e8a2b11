package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.util.Arrays;

/**
 * One ammo bin table for the mech at index m_id of mf.vrs_mechs; edits go straight into that
 * mech's ammo list.
 */
public class VRS_MechFragment extends Fragment implements Serializable {

	//SAVED VALUES
	int m_id; //this is the index of the VRS_MEchs list - not an id of any db table

	//NONSAVED VALUES
	View myrootview;

	MFVRS mf;

	boolean initialsetup;


	/**
	 * fullpaint rebuilds every row and wires its listeners; false only rewrites the text, spinner
	 * and colours of rows already in the table, found by their tag.
	 */
	public void RefreshAmmoTable(boolean fullpaint){
		if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().size() > 0){
			myrootview.findViewById(R.id.section_ammo).setVisibility(View.VISIBLE);
			TableRow tl_tmp = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_line, null);
			TableLayout ammotable = (TableLayout) myrootview.findViewById(R.id.ammotable);
			ammotable.setVisibility(View.VISIBLE);
			if (fullpaint){
				//Table is emptied first
				ammotable.removeAllViews(); //Make sure that the table is blank by default

				//HEADERROW
				TableRow tl_ammotable_header = (TableRow) View.inflate(getActivity(), R.layout.vrs_ammotable_header, null);

				((TextView) tl_ammotable_header.findViewById(R.id.bt_ammobin)).setText("#");
				((TextView) tl_ammotable_header.findViewById(R.id.bt_ammotype)).setText("Ammo Type");
				((TextView) tl_ammotable_header.findViewById(R.id.bt_ammoloc)).setText("Loc");
				((TextView) tl_ammotable_header.findViewById(R.id.bt_ammocapacity)).setText("Capacity");
				((TextView) tl_ammotable_header.findViewById(R.id.bt_ammospec)).setText("Speciality");
				ammotable.addView(tl_ammotable_header);

				//THE LOWER LINE
				ammotable.addView(tl_tmp);
			}
			// aicounter is the bin's index in the ammo list, so rows must stay in list order for
			// tags to point at the right bin.
			int aicounter = 0;
			TableRow ammorow = null;

			for (VRS_Mech_Ammo vrs_mech_ammo : mf.vrs_mechs.get(m_id).getVrs_mechs_ammos()) {

				if (fullpaint) {
					ammorow = (TableRow) View.inflate(getActivity(), R.layout.vrs_ammotable_row, null);
					// Only bin rows carry a tag, so header and separator rows are never matched by
					// findViewWithTag.
					ammorow.setTag(aicounter);
					//BIN
					((TextView) ammorow.findViewById(R.id.bt_ammobin)).setText("#" + Integer.toString(aicounter + 1));

					//LOCATION
					((TextView) ammorow.findViewById(R.id.bt_ammoloc)).setText(MechCommon.TranslateLoc(vrs_mech_ammo.getLocation(), mf.vrs_mechs.get(m_id).getMech().isQuad()));

					ammorow.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							int aid = Integer.parseInt(view.getTag().toString()); //This is the main view tagged with #
							OpenAmmoDialog(aid, view);
							return false;
						}
					});

					//DUMPING AMMO IN BATTLE, SETTING CAPACITY IN LOBBY
					ammorow.findViewById(R.id.bt_ammocapacity).setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							// The capacity cell is clicked, so the bin index is read from its
							// parent row's tag.
							final Integer pos = Integer.parseInt(((View)view.getParent()).getTag().toString());
							boolean abort = false;
							// In battle mode 6, dumping is offered only for a bin with ammo left
							// and not destroyed, on a running mech with a conscious pilot.
							if (mf.vrs_battle.getBattlemode() == 6 && !mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious() && mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity() > 0 && !mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).isDestroyed()){
								AlertDialog.Builder alertDialog = MFCommon.getDialogBuilder_Material(getActivity());
								alertDialog.setTitle("Dump Ammo");
								alertDialog.setMessage("Are you sure to dump bin #" + (pos + 1));
								alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// This only flags the bin; the capacity is not changed
										// here.
										mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setDumping(true);
										String s_atype =  mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type();
										String s_loc =  mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
										AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + s_atype+ "(" + s_loc + ") is set to dumping", 17);
									}
								});
								alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								});
								alertDialog.show();
								// abort keeps the ammo dialog below from opening on top of the
								// dump prompt.
								abort = true;
							}


							//Lobbymode edit capacity
							if (mf.vrs_battle.getBattlemode() == 0){
								int basecapacity = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getBasecapacity();
								// Item index equals the amount, so "which" is the chosen capacity;
								// basecapacity 10 gives 11 items, 0 to 10.
								String sresult[] = new String[basecapacity + 1];
								for (int cols = 0; cols <= basecapacity; cols++) {
									sresult[cols] = Integer.toString(cols);
								}

								AlertDialog.Builder alertDialog = MFCommon.getDialogBuilder(getActivity());

								alertDialog.setTitle("Set Ammo Amount");
								alertDialog.setItems(sresult, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setCapacity(which);
										mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setSuggestedcapacity(which);
										String s_atype =  mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type();
										String s_loc =  mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
										AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + s_atype+ "(" + s_loc + ") capacity set to " + which, 17);
										RefreshWeaponBins();
										// false keeps the existing rows and their listeners.
										RefreshAmmoTable(false);
										dialog.dismiss();
									}
								});

								alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								});
								alertDialog.create().show();
							}else{
								if (!abort){
									OpenAmmoDialog(pos, view);
								}
							}
							return false;
						}
					});

					ammorow.findViewById(R.id.bt_ammotype).setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							final Integer pos = Integer.parseInt(((View)view.getParent()).getTag().toString());
							OpenAmmoDialog(pos, view);
							return false;
						}
					});
					ammorow.findViewById(R.id.bt_ammotype).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							final Integer pos = Integer.parseInt(((View)view.getParent()).getTag().toString());
							//SWITCH BETWEEN SRM/LRM only within Lobby on press
							if (mf.vrs_battle.getBattlemode() == 0) {
								Integer mechtech_wpn_id = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).mechtech_wpn_id;
								// Only MML weapons switch between SRM and LRM ammo.
								if (Arrays.asList(VRSCommon.MML).contains(mechtech_wpn_id)) {
									String newtechwpnname = "";
									String oldtechwpnname = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_type; //LRM20/Ammo
									if (oldtechwpnname.toUpperCase().contains("SRM")) {
										newtechwpnname = oldtechwpnname.replace("SRM", "LRM");
									} else {
										newtechwpnname = oldtechwpnname.replace("LRM", "SRM");
									}
									Mechtech_wpn newmechtech = mf.db.getWeaponByWPNName(newtechwpnname, 0);
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_type = newmechtech.get_wpn_name();
									// A full ton of 24 shots gives a base of 24; a half-ton slot
									// gets 12, and an odd 13 gives 6.
									int newbase = (int) Math.floor(newmechtech.get_ammo());
									if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).halftonslot){newbase = newbase / 2;} //Halftons
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity = newbase;
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity = newbase;
									// The old special ammo belongs to the previous type, so it is
									// cleared.
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_spec = ""; //RESET
									RefreshAmmoTable(false);
									RefreshWeaponTable(false);
								}
							}
						}
					});

				}else{
					//AmmoRow is located
					ammorow = (TableRow) ammotable.findViewWithTag(aicounter);
				}

				if (ammorow != null) {
					if (vrs_mech_ammo.isDumping()) {
						((TextView) ammorow.findViewById(R.id.bt_ammotype)).setText(vrs_mech_ammo.getAmmo_type().toUpperCase() + " (Dumping)");
					} else {
						((TextView) ammorow.findViewById(R.id.bt_ammotype)).setText(vrs_mech_ammo.getAmmo_type().toUpperCase());
					}
					((TextView) ammorow.findViewById(R.id.bt_ammocapacity)).setText(Integer.toString(vrs_mech_ammo.getCapacity()));

					//SPEC
					if (mf.vrs_battle.getBattlemode() == 0) {
						((TextView) ammorow.findViewById(R.id.bt_ammospec)).setVisibility(View.GONE);
						((Spinner) ammorow.findViewById(R.id.bt_ammospec_edit)).setSaveEnabled(false);
						((Spinner) ammorow.findViewById(R.id.bt_ammospec_edit)).setVisibility(View.VISIBLE);
						mf.SetCustomSpinner_w_SimpleDatasource(((Spinner) ammorow.findViewById(R.id.bt_ammospec_edit)), vrs_mech_ammo.getAmmo_spec(),
								VRSCommon.GetSpecAmmo(vrs_mech_ammo, mf.vrs_mechs.get(m_id).getMech(), mf.ALL_AMMO, mf.weaponlist));
						((Spinner) ammorow.findViewById(R.id.bt_ammospec_edit)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> adapterView, View view, int row, long l) {
								// Selections are ignored while initialsetup is set, so filling the
								// spinner does not change the bin.
								if (initialsetup) return;
								// The spinner sits in a cell inside the row, so the row tag is two
								// parents up.
								int i_vrs_mechs_ammos_id = Integer.parseInt(((TableRow)(adapterView.getParent()).getParent()).getTag().toString());
								Object tmp_obj = adapterView.getSelectedItem();
								String s_ammospec = tmp_obj.toString();
								// Re-selecting the current spec does nothing, so the refresh
								// below, which refills this spinner, does not loop.
								if (!s_ammospec.equals(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).getAmmo_spec())){
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).setAmmo_spec(s_ammospec); //SET AMMO

									//MODIFYING BASE CAPACITY BASED ON SPEC AMMO
									//Getting the original basecapacity
									Integer tmp_pcid = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).mechtech_wpn_id;
									// The base comes from the linked weapon each time, so repeated
									// spec changes never multiply an already multiplied base.
									Integer o_vrs_mech_weapon_id = mf.vrs_mechs.get(m_id).GetVRSWeapon_i_by_ID(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).vrs_mechs_weapons_id);
									VRS_Mech_Weapon o_vrs_mech_weapon = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(o_vrs_mech_weapon_id);
									double ammof = o_vrs_mech_weapon.wpn.get_ammo();
									int ammo = (int) Math.floor(ammof);

									//Getting the multiplier
									double multi = 1.0d;
									Iterable<VRSCommon.AmmoType> tttt = VRSCommon.GetSpecAmmo_w_Link(vrs_mech_ammo, mf.vrs_mechs.get(m_id).getMech(), mf.ALL_AMMO, mf.weaponlist);
									for(VRSCommon.AmmoType tt: tttt){
										if (s_ammospec.equals(tt.ammoname)){
											String ammo_per_ton_tmp = tt.ammo_per_ton;
											// Only specs written as "x" plus a number scale the
											// base, e.g. "x0.5"; any other form or a parse failure
											// keeps 1.0.
											if (ammo_per_ton_tmp.startsWith("x")){
												try{
													multi = Double.parseDouble(ammo_per_ton_tmp.substring(ammo_per_ton_tmp.indexOf("x") + 1));
												}catch(Exception e){}
											}
											break;
										}
									}

									//Finally, the new multiplied_basecapacity time
									int basecapacity_multiplied = (int) MFCommon.safeceil(ammo * multi);
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).basecapacity = basecapacity_multiplied;
									// Capacity is only lowered to fit the new base, never raised.
									if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).capacity > mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).basecapacity){
										//If original capacity is higher than this new base_capacity
										mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).capacity = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).basecapacity;
									}

									//Redrawing both tables.
									RefreshAmmoTable(false);
									RefreshWeaponTable(false);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> adapterView) {}
						});
					} else {
						((TextView) ammorow.findViewById(R.id.bt_ammospec)).setVisibility(View.VISIBLE);
						((Spinner) ammorow.findViewById(R.id.bt_ammospec_edit)).setVisibility(View.GONE);
						((TextView) ammorow.findViewById(R.id.bt_ammospec)).setText(vrs_mech_ammo.getAmmo_spec());
					}

					SetAmmoCapacityColor(ammorow.findViewById(R.id.bt_ammocapacity), vrs_mech_ammo.getBasecapacity(), vrs_mech_ammo.getCapacity());
					SetAmmoRowColor(ammorow, aicounter);

					if (fullpaint) {
						ammotable.addView(ammorow);
						//THE LOWER LINE
						if (aicounter < mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().size() - 1) {
							TableRow tl_tmp_ammotable = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_line, null);
							ammotable.addView(tl_tmp_ammotable);
						}
					}
				}
				aicounter++;
			}

		}else{
			// With no bins the whole ammo section is hidden.
			myrootview.findViewById(R.id.section_ammo).setVisibility(View.GONE);
			myrootview.findViewById(R.id.ammotable).setVisibility(View.GONE);
		}
	}

	public void SetAmmoRowColor(View ammo_row, int row){
		if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(row).isDestroyed()) {
			ammo_row.setBackgroundResource(R.drawable.vrs_critbox_destroyedpattern);
		}
		else if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(row).getCapacity() == 0){
			// Empty bins are greyed out.
			ammo_row.setBackgroundColor(0xffb0b0b0);
		} else{
			// The alpha byte is zero, so this colour is fully transparent.
			ammo_row.setBackgroundColor(0xffffff);
		}
	}

	public void SetAmmoCapacityColor(View vtv,int basecapacity, int capacity){
		double d1 = capacity;
		double Ab = basecapacity;
		// Fraction of the base left, e.g. 5 of 10 gives 0.5.
		double cap_percent = d1 / Ab;
		GradientDrawable bk = (GradientDrawable) vtv.getBackground();
		int rgbcolor = Color.argb(200,255,255, 0);
		// Above half, red fades in as ammo drops: 10/10 gives pure green and 5/10 gives yellow.
		if (cap_percent > 0.5d) {
			rgbcolor = Color.argb(200,(int)((2.0d - cap_percent * 2.0d) * 255.0d),255,0);
		}else{
			// At half or below, green fades out: 0/10 gives pure red.
			rgbcolor = Color.argb(200,255,(int)(cap_percent * 255.0d * 2.0d),0);
		}
		// The colour is applied only when the cell has a background.
		if (bk != null){
			bk.setColor(rgbcolor);
			bk.setStroke(1, MechCommon.darker(rgbcolor, 0.6f));
		}

	}

	public void SetEnabledComponents(){
		// In lobby mode, walked hexes cannot be edited.
		if(mf.vrs_battle.getBattlemode() == 0){
			myrootview.findViewById(R.id.walked_hexes).setEnabled(false);
		}

	}

}

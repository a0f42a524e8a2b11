package hu.cylevik.mfportable;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Shows and edits the weapon table of the mech at index m_id in mf.vrs_mechs.
 */
public class VRS_MechFragment extends Fragment implements Serializable {

	MFVRS mf;
	View myrootview;
	int m_id;


	/**
	 * Static so that double-click detection survives the row views being rebuilt.
	 */
	static long prevTime = 0;
	static int clickedwpnrow = -1;

	//anything that should not be displayed as weapon in the game
	List<Integer> notshownID; //IDs of weapons that should not be displayed

	/**
	 * Fills the weapon table. With rebuild it recreates the rows and their listeners. Otherwise it
	 * only updates the values in the existing rows.
	 */
	public void RefreshWeaponTable(boolean rebuild) {
		TableRow trow;
		// A rebuild clears the table and starts it with a header row and a separator.
		TableLayout table = myrootview.findViewById(R.id.weapontable);
		if (rebuild) {
			table.removeAllViews();
			trow =  (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_header, null);
			((TextView) trow.findViewById(R.id.bt_weaponname)).setText("Name");
			((TextView) trow.findViewById(R.id.bt_modifier)).setText("");
			((TextView) trow.findViewById(R.id.bt_weaponloc)).setText("Loc");
			((TextView) trow.findViewById(R.id.bt_weaponheat)).setText("Heat");
			((TextView) trow.findViewById(R.id.bt_weapondamage)).setText("Dmg");
			((TextView) trow.findViewById(R.id.bt_weaponrange_min)).setText("Min");
			((TextView) trow.findViewById(R.id.bt_weaponrange_short)).setText("Short");
			((TextView) trow.findViewById(R.id.bt_weaponrange_medium)).setText("Med");
			((TextView) trow.findViewById(R.id.bt_weaponrange_long)).setText("Long");
			((TextView) trow.findViewById(R.id.bt_weaponmode)).setText("");
			((TextView) trow.findViewById(R.id.bt_ammobin)).setText("Ammo");
			table.addView(trow);
			trow = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_line, null);
			table.addView(trow); //separator
		}
		// Counts every weapon, including hidden ones, so each row tag equals the weapon's index in
		// getVrs_mechs_weapons(). All listeners use that tag directly as the list index, so tags
		// of shown rows can skip numbers.
		int i = 0;
		for (VRS_Mech_Weapon w : mf.vrs_mechs.get(m_id).getVrs_mechs_weapons()) {
			MechWeapon mw = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(w.getMechs_weapons_i());
			// Only real, non-physical weapons not listed in notshownID get a row. notshownID must
			// be set before this runs.
			if (!mf.mc.IsNonWeapon(mw.get_mechtech_wpn_id()) && !w.isPhysical() && !notshownID.contains(w.getWpn().get_id())) {
				if (rebuild) {
					trow =  (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_row, null);
					trow.setTag(i);
					String wpnname = w.getWpn().get_wpn_hmpname().toUpperCase();
					// MML names drop their "(SRM)"/"(LRM)" tags before normalization.
					if (Arrays.asList(VRSCommon.MML).contains(w.getWpn().get_id())) wpnname = wpnname.replace("(SRM)", "").replace("(LRM)", "");
					wpnname = MechCommon.NormalizeWeaponName(wpnname).toUpperCase();
					// The name was taken before this substitution, so the row shows the base
					// weapon's name.
					if (w.vrs_ammo_i > -1) w.setWpn(VRSCommon.GetMechtech_wpnForSpecammo(w.getWpn(), mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(w.vrs_ammo_i)));
					((TextView) trow.findViewById(R.id.bt_weaponname)).setText(wpnname);
					((TextView) trow.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(mw.get_weaponloc(), mf.vrs_mechs.get(m_id).getMech().isQuad()));

					// Ammo-using weapons get a bin selector. It only works while the battle mode
					// is below 4 and the weapon is not destroyed.
					if (w.getWpn().get_ammo() > 0) {
						((TextView) trow.findViewById(R.id.bt_ammobin)).setVisibility(View.VISIBLE);
						((TextView) trow.findViewById(R.id.bt_ammobin)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The button sits inside the row, so the weapon index comes from
								// the parent's tag.
								int pos = Integer.parseInt(((View) v.getParent()).getTag().toString());
								if (mf.vrs_battle.getBattlemode() < 4 && !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isDestroyed()) {
									AddUndo();
									SetAmmoBin(pos, null);
								}
							}
						});
					} else {
						if (wpnname.contains("CAPACITOR")) { //special handling to change "charge" and "ready"
							((TextView) trow.findViewById(R.id.bt_ammobin)).setVisibility(View.VISIBLE);
							String cupText = w.getFlex().contains("charge") ? "CHG" : "-";
							// "ready" takes precedence over "charge" when both appear in flex.
							if (w.getFlex().contains("ready")) cupText = "RDY";
							((TextView) trow.findViewById(R.id.bt_ammobin)).setText(cupText);
							((TextView) trow.findViewById(R.id.bt_ammobin)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int pos = Integer.parseInt(((View) v.getParent()).getTag().toString());
									String wname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname();
									String wloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getMechs_weapons_i())._weaponloc;
									VRS_Mech.FireResult fr = mf.vrs_mechs.get(m_id).getWeaponFireable(pos, false);
									// A weapon that cannot fire may still have a pending charge
									// cancelled. Otherwise the reason is shown.
									if (fr.fireable) {
										if (mf.vrs_battle.getBattlemode() < 4 && !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isDestroyed() && mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWeapon_fired() < 1) {
											if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getFlex().equals("charge")) {
												AddUndo();
												mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setFlex("");
												AppendBattlelog("Weapon #" + (pos + 1) + "/" + wname + "(" + wloc + ") Charge aborted", 12);
											}
											// An empty flex starts charging. A flex of "ready" is
											// left as it is by this branch.
											if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getFlex().length() < 1) {
												AddUndo();
												mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setFlex("charge");
												AppendBattlelog("Weapon #" + (pos + 1) + "/" + wname + "(" + wloc + ") Charging", 12);

											}
											RefreshWeaponTable(false);
											RefreshHeatLevel();
										}
									} else {
										if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getFlex().equals("charge")) {
											AddUndo();
											mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setFlex("");
											AppendBattlelog("Weapon #" + (pos + 1) + "/" + wname + "(" + wloc + ") Charge aborted", 12);
											RefreshWeaponTable(false);
											RefreshHeatLevel();
										} else {
											MFCommon.NotifyUser(fr.cause, getActivity());
										}
									}
								}
								});
						} else {
							((TextView) trow.findViewById(R.id.bt_ammobin)).setVisibility(View.INVISIBLE);
						}
					}

					((TextView) trow.findViewById(R.id.bt_weaponmode)).setText("");
					// This match is case-sensitive, unlike the upper-cased CAPACITOR checks.
					if (w.getWpn().get_wpn_hmpname().contains("Rotary") || w.getWpn().get_wpn_hmpname().contains("Ultra")) {
						((TextView) trow.findViewById(R.id.bt_weaponmode)).setText(w.isJammed() ? "Jammed" : VRSCommon.GetWeaponModeFromShots(w.ammo_use_per_shot, w.getWpn().get_wpn_hmpname()));
						((TextView) trow.findViewById(R.id.bt_weaponmode)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos = Integer.parseInt(((View) v.getParent()).getTag().toString());
								if (!mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isDestroyed() && !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isJammed() && mf.vrs_battle.getBattlemode() < 4) {
									AddUndo();
									ChangeWeaponMode(pos, (TextView)v);
									String wname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname();
									String wloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getMechs_weapons_i())._weaponloc;
									AppendBattlelog("Changed weapon mode of Weapon #" + (pos+1) + "/" + wname + "(" + wloc + ") to " + (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isJammed()?
											"Jammed": VRSCommon.GetWeaponModeFromShots(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).ammo_use_per_shot, wname)), 12);
									// A mode change can alter ammo use per shot, so a fired weapon
									// is un-fired if it is no longer fireable.
									if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired == 1) { //need to recheck if fireable after mode change
										VRS_Mech.FireResult fr = mf.vrs_mechs.get(m_id).getWeaponFireable(pos, false);
										if (!fr.fireable) {
											mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired = 0;
											MFCommon.NotifyUser(fr.cause,getActivity());
										}
									}
									mf.vrs_mechs.get(m_id).RecalcSuggestedCapacity();
									if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).vrs_ammo_i > -1
											&& mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired == 1 && mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).vrs_ammo_i).suggestedcapacity < 0)
										MFCommon.NotifyUser("Ammo will be drawn from any other avaiable bin",getActivity());
									SetWeaponRowColor((View)v.getParent(), pos, false);
									RefreshHeatLevel();
									RefreshPhysWeaponTable(false);
									PrintSummaries();
								}
							}
						});
						// A long press toggles the jam flag regardless of battle mode or
						// destruction.
						trow.findViewById(R.id.bt_weaponmode).setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								AddUndo();
								int pos = Integer.parseInt(((View) v.getParent()).getTag().toString());
								mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).jammed = !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isJammed();
								((TextView)v).setText(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isJammed()? "Jammed" : VRSCommon.GetWeaponModeFromShots(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).ammo_use_per_shot, mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname()));
								String wname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname();
								SetWeaponRowColor((View)v.getParent(), pos, false);
								String wloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getMechs_weapons_i())._weaponloc;
								AppendBattlelog("Changed weapon mode of Weapon #" + (pos+1) + "/" + wname + "(" + wloc + ") to " + (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isJammed()?
										"Jammed": VRSCommon.GetWeaponModeFromShots(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).ammo_use_per_shot, wname)), 12);
								return false;
							}
						});
					}
					trow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int pos = Integer.parseInt(v.getTag().toString());
							boolean doubleclick = false;
							long curTime = System.currentTimeMillis();
							// A second tap on the same row within 500 ms counts as a double-click.
							// prevTime and clickedwpnrow are static, so every instance of this
							// fragment shares them. The prevTime < curTime test rejects a clock
							// that stands still or goes back.
							if (prevTime < curTime && (curTime - prevTime) <= 500 && pos == clickedwpnrow) doubleclick = true;
							prevTime = curTime;
							clickedwpnrow = pos;
							if (IsWeaponFireEnabled()) {
								VRS_Mech.FireResult fr = mf.vrs_mechs.get(m_id).getWeaponFireable(pos, false);
								String wpnname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname();
								String wpnloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getMechs_weapons_i())._weaponloc;
								// If the weapon is not fired yet and is fireable, it is marked
								// fired, and a double-click also marks it hit. If it is not
								// fireable, its state is reset without an undo step and the cause
								// is shown.
								if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired == 0) { //wasnt fired yet
									if (fr.fireable) {
										// These weapons have variable heat, so the user is
										// reminded to adjust the heat level by hand.
										if (Arrays.asList(VRSCommon.HEAT_EXCEPTION_WEAPON_IDS).contains(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_id()))
											MFCommon.NotifyUser("This weapons has variable heat scale. Please correct heat level according to weapon`s setting.", getActivity());
										// The undo snapshot is taken before the fired state
										// changes, so undo restores the previous state.
										AddUndo();
										mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_fired(1);
										AppendBattlelog("Weapon #" + (pos+1) + "/" + wpnname + "(" + wpnloc + ") is set to `Fired`", 13);
										if (doubleclick) {
											mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_hit(true);
											AppendBattlelog("Weapon #" + (pos+1) + "/" + wpnname + "(" + wpnloc + ") is set to Hit", 13);
										}
									} else {
										mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_fired(0);
										mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_hit(false);
										MFCommon.NotifyUser(fr.cause, getActivity());
									}
								} else {
									// If the weapon is already fired, a double-click marks it hit.
									// A single click un-fires it, and Streak weapons skip the
									// fireability check.
									if (doubleclick) {
										AddUndo();
										mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_hit(true);
										AppendBattlelog("Weapon #" + (pos+1) + "/" + wpnname + "(" + wpnloc + ") is set to Hit", 13);
									} else {
										if (wpnname.toLowerCase().contains("streak")) {
											AddUndo();
											mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_fired(0);
											mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_hit(false);
											AppendBattlelog("Weapon #" + (pos+1) + "/" + wpnname + "(" + wpnloc + ") is set to `Not Fired`", 13);
										} else {
											if (fr.fireable) {
												AddUndo();
												mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_fired(0);
												mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_hit(false);
												AppendBattlelog("Weapon #" + (pos+1) + "/" + wpnname + "(" + wpnloc + ") is set to `Not Fired`", 13);
											} else {
												MFCommon.NotifyUser(fr.cause, getActivity());
											}
										}
									}
								}
								// Suggested capacities change with the fired state. A negative
								// value on the weapon's own bin means that bin cannot supply this
								// shot.
								mf.vrs_mechs.get(m_id).RecalcSuggestedCapacity();
								if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).vrs_ammo_i > -1
										&& mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired == 1
										&& mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).vrs_ammo_i).suggestedcapacity < 0)
									MFCommon.NotifyUser("Ammo will be drawn from any other avaiable bin",getActivity());
								SetWeaponRowColor(v, pos, false);
								RefreshHeatLevel();
								RefreshPhysWeaponTable(false);
								PrintSummaries();
							}
						}
					});
					// A long press opens the weapon dialog for this row's weapon.
					trow.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							int pos = Integer.parseInt(v.getTag().toString());
							OpenWeaponDialog(pos, v);
							return false;
						}
					});
				} else {
					// Without a rebuild, rows are found by the tag set when they were built. This
					// only works if the weapon list is unchanged since then. A hidden weapon has
					// no row and yields null.
					trow = table.findViewWithTag(i);
				}
				if (trow != null) {
					// Re-applied on every refresh so the heat, damage and ranges reflect whatever
					// special ammo the assigned bin currently holds.
					if (w.vrs_ammo_i > -1) w.setWpn(VRSCommon.GetMechtech_wpnForSpecammo(w.getWpn(), mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(w.vrs_ammo_i)));
					String heatval = w.getWpn().get_heat();
					String damageval = w.getWpn().get_damage();
					if (w.getWpn().get_wpn_hmpname().toUpperCase().contains("CAPACITOR")) {
						heatval = VRSCommon.GetCapacitorHeat(w);
						damageval = VRSCommon.GetCapacitorDamage(w);
					}
					((TextView) trow.findViewById(R.id.bt_weaponheat)).setText(heatval);
					((TextView) trow.findViewById(R.id.bt_weapondamage)).setText(damageval);
					if (w.getWpn().get_minimum() > 0) {
						((TextView) trow.findViewById(R.id.bt_weaponrange_min)).setText(Integer.toString(w.getWpn().get_minimum()));
					} else {
						((TextView) trow.findViewById(R.id.bt_weaponrange_min)).setText("");
					}
					((TextView) trow.findViewById(R.id.bt_weaponrange_short)).setText(Integer.toString(w.getWpn().get_range_s()));
					((TextView) trow.findViewById(R.id.bt_weaponrange_medium)).setText(Integer.toString(w.getWpn().get_range_m()));
					((TextView) trow.findViewById(R.id.bt_weaponrange_long)).setText(Integer.toString(w.getWpn().get_range_l()));
					if (w.getWpn().get_wpn_hmpname().toUpperCase().contains("CAPACITOR")) { //special handling to change "charge" and "ready"
						((TextView) trow.findViewById(R.id.bt_ammobin)).setVisibility(View.VISIBLE);
						String cupText = w.getFlex().contains("charge") ? "CHG" : "-";
						if (w.getFlex().contains("ready")) cupText = "RDY";
						((TextView) trow.findViewById(R.id.bt_ammobin)).setText(cupText);
					}

					// The modifier is shown with an explicit sign, e.g. 2 becomes "+2" and -1
					// stays "-1". It is hidden when zero or when the weapon is destroyed.
					if (w.modifier != 0 && !w.destroyed) {
						String mod = Integer.toString(w.modifier);
						if (w.modifier > 0) mod = "+" + mod;
						((TextView) trow.findViewById(R.id.bt_modifier)).setText(mod);
					} else {
						((TextView) trow.findViewById(R.id.bt_modifier)).setText("");
					}

					if (w.getWpn().get_ammo() > 0) {
						// With no bin assigned, the selector shows "-" in the alert colour.
						int bgcol = 0xFFcc0000;
						String ammobintxt = "-";
						if (w.getVrs_ammo_i() > -1) {
							// Bins are shown 1-based, e.g. index 2 shows as "#3". The colour
							// depends on whether the bin's suggested capacity is non-negative.
							ammobintxt = "#" + Integer.toString(w.getVrs_ammo_i() + 1);
							bgcol = (mf.vrs_mechs.get(m_id).vrs_mechs_ammos.get(w.getVrs_ammo_i()).suggestedcapacity >= 0) ? 0xff8080b0 : 0xffcc0000;
						}
						((TextView) trow.findViewById(R.id.bt_ammobin)).setText(ammobintxt);
						GradientDrawable gd = (GradientDrawable)((TextView) trow.findViewById(R.id.bt_ammobin)).getBackground();
						// The null check only covers a missing background. Any other drawable type
						// fails at the cast.
						if (gd != null) {
							gd.setColor(bgcol);
							gd.setStroke(1, MechCommon.darker(bgcol, 0.6f));
						}
					}

					if (w.getWpn().get_wpn_hmpname().contains("Rotary") || w.getWpn().get_wpn_hmpname().contains("Ultra")) {
						((TextView) trow.findViewById(R.id.bt_weaponmode)).setText(w.isJammed() ? "Jammed" : VRSCommon.GetWeaponModeFromShots(w.ammo_use_per_shot, w.getWpn().get_wpn_hmpname()));
					}
					// The colour is reapplied on every refresh because fired, hit, jam and
					// destroyed states can change without a rebuild.
					SetWeaponRowColor(trow, i, false);


					if (rebuild) {
						table.addView(trow);
						// The comparison uses the index in the full weapon list, not the count of
						// shown rows. No separator follows the entry at the last index.
						if (i < (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().size() - 1)) {
							View separator = View.inflate(getActivity(), R.layout.vrs_weapontable_line, null);
							table.addView(separator); //separator
						}
					}
				} //trow is not null
			} //it is weapon
			i++;
		} //end for weapons
	} //end Method

}

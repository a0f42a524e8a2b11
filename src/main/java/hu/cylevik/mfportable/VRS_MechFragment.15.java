package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Fragment that edits the weapons of the mech at index m_id in mf.vrs_mechs. Every handler below
 * looks that mech up again through mf and m_id when it runs.
 */
public class VRS_MechFragment extends Fragment implements Serializable {

    MFVRS mf;
    int m_id;

    /**
     * Builds and shows the parameter dialog for weapon weapon_i of the current mech. Changes made
     * in the dialog are written to the model as they happen, so closing the dialog does not roll
     * them back. Each change is preceded by AddUndo.
     */
    public void OpenWeaponDialog(final int weapon_i, View innerlayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialoglayout;
        dialoglayout = inflater.inflate(R.layout.vrs_weapondialog, null);

        // This is the weapon object as it was looked up when the dialog opened. Most handlers read
        // it again through the list, but the integrity and flex displays read back through wpn.
        // Both paths must therefore point to the same object.
        final VRS_Mech_Weapon wpn = (VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i);

        SetWeaponDialogWeaponColor(weapon_i, (LinearLayout) dialoglayout.findViewById(R.id.vrs_weaponparams));
        ((LinearLayout)dialoglayout.findViewById(R.id.vrs_weaponparams)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // While a "charge" flex state is active, the fired status is locked and
                        // this returns before any dialog is shown.
                        if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).getFlex().contains("charge")) {
                            MFCommon.NotifyUser("Cannot fire during charge", getActivity());
                            return;
                        }

                        String destroyedwarning = "";
                        if (((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).isDestroyed()) {
                            // A destroyed Streak that has already fired gets a more permissive
                            // note, because its fire may be withdrawn after a missed roll. Any
                            // other destroyed weapon gets a plain warning. Neither case blocks the
                            // change.
                            if (wpn.getWpn().get_wpn_hmpname().toLowerCase().contains("streak") && wpn.getWeapon_fired() == 1) {
                                destroyedwarning = " Invalidating a Streaks fire is enabled if the attack roll was missed.";
                            } else {
                                destroyedwarning = " WARNING: Setting a destroyed weapon`s fire status might be invalid, except you correct a mistake!";
                            }
                        }

                        AlertDialog.Builder confirm_dialog = MFCommon.getDialogBuilder(getActivity());
                        confirm_dialog.setTitle("Set Weapon Fired Status");
                        // The offered target is the opposite of the current state: fired 1 offers
                        // "Not Fired", anything else offers "Fired".
                        confirm_dialog.setMessage("Set " + wpn.getWpn().get_wpn_hmpname().toUpperCase() + " to " + (((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).getWeapon_fired() == 1 ? "Not Fired" : "Fired") + "?" + destroyedwarning);
                        confirm_dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).setWeapon_fired(1 - ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).getWeapon_fired());
                                // Recolour the clicked header so it shows the new fired state
                                // while the dialog stays open.
                                SetWeaponDialogWeaponColor(weapon_i, (LinearLayout) dialoglayout.findViewById(R.id.vrs_weaponparams));
                            }
                        });
                        confirm_dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        confirm_dialog.show();
                    }
                }
        );

        TableLayout wtable = (TableLayout) dialoglayout.findViewById(R.id.weapontable);
        // The table is rebuilt from scratch. It holds exactly three rows: header, divider line and
        // one data row.
        wtable.removeAllViews();

                    /* Construct header */
        TableRow header;
        // Physical weapons use their own layouts, which have no heat or range columns. The header
        // and row branches below must take the same side of this test so the columns line up.
        if (!wpn.isPhysical()) {
            header = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_header, null);

            ((TextView) header.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) header.findViewById(R.id.bt_modifier)).setText("Mod");
            ((TextView) header.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) header.findViewById(R.id.bt_weaponheat)).setText("Heat");
            ((TextView) header.findViewById(R.id.bt_weapondamage)).setText("Dmg");
            ((TextView) header.findViewById(R.id.bt_weaponrange_min)).setText("Min");
            ((TextView) header.findViewById(R.id.bt_weaponrange_short)).setText("Short");
            ((TextView) header.findViewById(R.id.bt_weaponrange_medium)).setText("Med");
            ((TextView) header.findViewById(R.id.bt_weaponrange_long)).setText("Long");
            ((TextView) header.findViewById(R.id.bt_weaponmode)).setText("");
            ((TextView) header.findViewById(R.id.bt_ammobin)).setText("");
        } else {
            header = (TableRow) View.inflate(getActivity(), R.layout.vrs_physweapontable_header, null);

            ((TextView) header.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) header.findViewById(R.id.bt_modifier)).setText("Mod");
            ((TextView) header.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) header.findViewById(R.id.bt_weapondamage)).setText("Dmg");
            ((TextView) header.findViewById(R.id.bt_weaponmode)).setText("");
        }
        wtable.addView(header);

                    /* Construct table line */
        TableRow tableline = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_line, null);
        wtable.addView(tableline);

                    /* Construct table row */
        TableRow newrow;
        // getMechs_weapons_i indexes the mech's base weapon list. That entry supplies the location
        // and the rules id used further down.
        MechWeapon tmpweapon = (MechWeapon) mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(wpn.getMechs_weapons_i());
        if (!wpn.isPhysical()) {
            newrow = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_row, null);

            String wpnfullname = MechCommon.NormalizeWeaponName(wpn.getWpn().get_wpn_hmpname()).toUpperCase();

            ((TextView) newrow.findViewById(R.id.bt_weaponname)).setText(wpnfullname);
            ((TextView) newrow.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(tmpweapon.get_weaponloc(), mf.vrs_mechs.get(m_id).getMech().isQuad()));

            String heatvalue = wpn.getWpn().get_heat();
            String damagevalue = wpn.getWpn().get_damage();
            // For capacitor weapons, heat and damage come from VRSCommon instead of the static
            // weapon stats.
            if (wpn.getWpn().get_wpn_hmpname().toUpperCase().contains("CAPACITOR")) {
                heatvalue = VRSCommon.GetCapacitorHeat(wpn);
                damagevalue = VRSCommon.GetCapacitorDamage(wpn);
            }
            ((TextView) newrow.findViewById(R.id.bt_weaponheat)).setText(heatvalue);
            ((TextView) newrow.findViewById(R.id.bt_weapondamage)).setText(damagevalue);

            // A minimum range of 0 or less is shown as a blank cell, not "0".
            if (wpn.getWpn().get_minimum() > 0) {
                ((TextView) newrow.findViewById(R.id.bt_weaponrange_min)).setText(Integer.toString(wpn.getWpn().get_minimum()));
            } else {
                ((TextView) newrow.findViewById(R.id.bt_weaponrange_min)).setText("");
            }
            ((TextView) newrow.findViewById(R.id.bt_weaponrange_short)).setText(Integer.toString(wpn.getWpn().get_range_s()));
            ((TextView) newrow.findViewById(R.id.bt_weaponrange_medium)).setText(Integer.toString(wpn.getWpn().get_range_m()));
            ((TextView) newrow.findViewById(R.id.bt_weaponrange_long)).setText(Integer.toString(wpn.getWpn().get_range_l()));
            ((TextView) newrow.findViewById(R.id.bt_weaponmode)).setText("");
            ((TextView) newrow.findViewById(R.id.bt_ammobin)).setText("");
            // The in-row ammo bin cell is hidden because the dialog has its own ammo bin control.
            newrow.findViewById(R.id.bt_ammobin).setVisibility(TextView.INVISIBLE);
        } else {
            newrow = (TableRow) View.inflate(getActivity(), R.layout.vrs_physweapontable_row, null);

            String wpnfullname = wpn.getWpn().get_wpn_hmpname().toUpperCase();
            // For ids listed in VRSCommon.MML, the "(SRM)" and "(LRM)" tags are removed before
            // normalising. For example, "X (LRM)" becomes "X " and is then normalised.
            String shortname = Arrays.asList(VRSCommon.MML).contains(Integer.valueOf(wpn.getWpn().get_id()))
                    ? wpnfullname.replace("(SRM)", "").replace("(LRM)", "")
                    : wpnfullname;
            wpnfullname = MechCommon.NormalizeWeaponName(shortname).toUpperCase();

            ((TextView) newrow.findViewById(R.id.bt_weaponname)).setText(wpnfullname);
            // A modifier of 0 or less leaves the cell as the layout sets it. Positive values get a
            // leading "+", e.g. 2 shows "+2".
            if (wpn.modifier > 0) {
                ((TextView) newrow.findViewById(R.id.bt_modifier)).setText("+" + Integer.toString(wpn.modifier));
            }
            ((TextView) newrow.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(tmpweapon.get_weaponloc(), mf.vrs_mechs.get(m_id).getMech().isQuad()));
            ((TextView) newrow.findViewById(R.id.bt_weaponmode)).setText("");

            String dmg = MechCommon.GetStats(wpn.getWpn(), mf.vrs_mechs.get(m_id).getMech().get_mass(), mf.vrs_mechs.get(m_id).getMech().get_config(), mf.vrs_mechs.get(m_id).getMech().isFractionalaccounting()).damage;
            // With Triple-strength myomer at heat level 9 or above, the numeric damage is doubled
            // and replaces the stats string. For example, 7 becomes "14".
            if (mf.vrs_mechs.get(m_id).mech.getMyomertype().contains("Triple") && mf.vrs_mechs.get(m_id).heatlevel >= 9) {
                dmg = Integer.toString(VRSCommon.GetWeaponNumDamage(wpn.getWpn(), mf.vrs_mechs.get(m_id).getMech().get_mass(), mf.vrs_mechs.get(m_id).getMech().get_config()) * 2);
            }
            ((TextView) newrow.findViewById(R.id.bt_weapondamage)).setText(dmg);
        }

        wtable.addView(newrow);

                    /* Setup additional dialog parts */
        ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_active)).setChecked(wpn.isActive());
        ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_active)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton parent, boolean isChecked) {
                // Active cannot change from battle mode 100 upward or on a destroyed weapon. In
                // that case the switch is reset to the model value. That reset fires this listener
                // once more, but then the state already matches the model, so nothing further
                // happens.
                if ((mf.vrs_battle.getBattlemode() >= 100 || ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).isDestroyed())) {
                    ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_active)).setChecked(((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).isActive());
                    return;
                }

                // The undo snapshot must be taken before the model is changed so that undo
                // restores the previous value.
                AddUndo();
                ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).setActive(((Switch) dialoglayout.findViewById(R.id.vrs_weapon_active)).isChecked());
            }
        });


        ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_hit)).setChecked(wpn.isWeapon_hit());
        ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_hit)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton parent, boolean isChecked) {
                // Hit may only be set in battle modes 1 to 99, on a weapon that is not destroyed
                // and has fired. Otherwise the switch snaps back to the model value.
                if (mf.vrs_battle.getBattlemode() <= 0 || mf.vrs_battle.getBattlemode() >= 100 || ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).isDestroyed() || ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).getWeapon_fired() <= 0) {
                    ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_hit)).setChecked(((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).isWeapon_hit());
                    return;
                }

                AddUndo();
                ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).setWeapon_hit(((Switch) dialoglayout.findViewById(R.id.vrs_weapon_hit)).isChecked());
            }
        });


        // The ammo bin control only appears for weapons that use ammo.
        if (wpn.getWpn().get_ammo() > 0) {
            dialoglayout.findViewById(R.id.vrs_ammobin_box).setVisibility(RelativeLayout.VISIBLE);
            // A bin index of -1 means no bin is assigned and shows "-". Otherwise the label is
            // 1-based, so index 0 shows "#1".
            String label = (wpn.getVrs_ammo_i() > -1) ? "#" + Integer.toString(wpn.getVrs_ammo_i() + 1) : "-";
            ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setText(label);
            // The background must be a GradientDrawable for this cast to succeed. The null check
            // only covers a view with no background.
            GradientDrawable drawable = (GradientDrawable) ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).getBackground();
            if (drawable != null) {
                int fillColor = 0xFF8080B0;
                int strokeColor = MechCommon.darker(fillColor, (float) 0.60); // Make outline darker than the fill color
                drawable.setColor(fillColor);
                drawable.setStroke(1, strokeColor);
            }
            ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // From battle mode 4 upward, or on a destroyed weapon, the bin cannot be
                    // changed and no undo entry is recorded.
                    if (mf.vrs_battle.getBattlemode() >= 4 || ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).isDestroyed()) {
                        MFCommon.NotifyUser("Ammo bin modification is disabled in this phase", getActivity());
                        return;
                    }

                    AddUndo();
                    SetAmmoBin(weapon_i, (TextView) v);
                }
            });
        } else {
            dialoglayout.findViewById(R.id.vrs_ammobin_box).setVisibility(RelativeLayout.INVISIBLE);
        }

        ((TextView) dialoglayout.findViewById(R.id.bt_weaponmode)).setText("");

        // Only names containing "Rotary" or "Ultra" (case-sensitive) get the firing-mode and jam
        // controls.
        if (wpn.getWpn().get_wpn_hmpname().contains("Rotary") || wpn.getWpn().get_wpn_hmpname().contains("Ultra")) {
            dialoglayout.findViewById(R.id.vrs_ammoused_box).setVisibility(RelativeLayout.VISIBLE);
            dialoglayout.findViewById(R.id.vrs_weaponjammed_box).setVisibility(RelativeLayout.VISIBLE);
            GradientDrawable drawable = (GradientDrawable) ((TextView) dialoglayout.findViewById(R.id.vrs_ammoused)).getBackground();
            if (drawable != null) {
                int fillColor = 0xFF8080B0;
                int strokeColor = MechCommon.darker(fillColor, (float) 0.60); // Make outline darker than the fill color
                drawable.setColor(fillColor);
                drawable.setStroke(1, strokeColor);
            }
            ((TextView) dialoglayout.findViewById(R.id.vrs_ammoused)).setText(VRSCommon.GetWeaponModeFromShots(wpn.ammo_use_per_shot, wpn.getWpn().get_wpn_hmpname()));

            ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_jammed)).setChecked(wpn.isJammed());
            ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_jammed)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton parent, boolean isChecked) {
                    if (mf.vrs_battle.getBattlemode() >= 100 || ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).isDestroyed()) {
                        ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_jammed)).setChecked(((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).isJammed());
                        return;
                    }

                    AddUndo();
                    ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).setJammed(((Switch) dialoglayout.findViewById(R.id.vrs_weapon_jammed)).isChecked());
                }
            });

            ((TextView) dialoglayout.findViewById(R.id.vrs_ammoused)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A jammed weapon's mode is locked as well as a destroyed one's. The phase
                    // limit matches the ammo bin limit.
                    if (mf.vrs_battle.getBattlemode() >= 4 || ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).isDestroyed() || ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).isJammed()) {
                        MFCommon.NotifyUser("Weapon mode modification is disabled in this phase", getActivity());
                        return;
                    }

                    AddUndo();
                    ChangeWeaponMode(weapon_i, (TextView) v);

                    // The log entry is built after ChangeWeaponMode so that it records the new
                    // mode, or "Jammed".
                    String wpnname = ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).getWpn().get_wpn_hmpname();
                    String wpnloc = ((MechWeapon) mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).getMechs_weapons_i()))._weaponloc;
                    String firemode = mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).isJammed() ? "Jammed" : VRSCommon.GetWeaponModeFromShots(mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).ammo_use_per_shot, wpnname);
                    AppendBattlelog("Changed weapon mode of Weapon #" + Integer.toString(weapon_i + 1) + "/" + wpnname + "(" + wpnloc + ") to " + firemode, 12);

                    // A new mode can make an already-fired weapon unfireable. In that case the
                    // fired flag is cleared and the user is told why.
                    if (((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).weapon_fired == 1) {
                        VRS_Mech.FireResult fireresult = mf.vrs_mechs.get(m_id).getWeaponFireable(weapon_i, false);
                        if (!fireresult.fireable) {
                            ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).weapon_fired = 0;

                            MFCommon.NotifyUser(fireresult.cause, getActivity());
                        }
                    }

                    // Suggested capacities must be recalculated before they are read on the next
                    // line. Otherwise the check would see values from the old mode.
                    mf.vrs_mechs.get(m_id).RecalcSuggestedCapacity();
                    // A negative suggested capacity on the assigned bin means that bin cannot
                    // cover the shot.
                    if (((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).weapon_fired == 1 && ((VRS_Mech_Ammo) mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).vrs_ammo_i)).suggestedcapacity < 0) {
                        MFCommon.NotifyUser("Ammo will be drawn from any other avaiable bin", getActivity());
                    }

                    // The mode changes ammo use per shot, which can change heat. Heat and both
                    // summary views are redrawn.
                    RefreshHeatLevel();
                    RefreshPhysWeaponTable(false);
                    PrintSummaries();
                }
            });
        } else {
            dialoglayout.findViewById(R.id.vrs_ammoused_box).setVisibility(RelativeLayout.INVISIBLE);
            dialoglayout.findViewById(R.id.vrs_weaponjammed_box).setVisibility(RelativeLayout.INVISIBLE);
        }

        // An integrity of -1 marks a weapon without an integrity track, and the box is removed
        // from the layout.
        if (wpn.getIntegrity() > -1) {
            dialoglayout.findViewById(R.id.vrs_integrity_box).setVisibility(RelativeLayout.VISIBLE);
            VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
            ((TextView) dialoglayout.findViewById(R.id.vrs_integrity_label)).setText(integrity.integrity_label);
            ((TextView) dialoglayout.findViewById(R.id.vrs_integrity)).setText(Integer.toString(wpn.getIntegrity()));
            // The colour factor is current over maximum integrity, e.g. 3 of 4 gives 0.75. The
            // double cast avoids integer division, which would give 0.
            SetIntegrityColor(dialoglayout.findViewById(R.id.vrs_integrity), wpn.getIntegrity() / ((double) integrity.integrity_max));
            ((TextView) dialoglayout.findViewById(R.id.vrs_integrity)).setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    final VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
                    // The choices are 0 to integrity_max inclusive, so the list position equals
                    // the value and `which` can be stored directly.
                    final String[] values = new String[integrity.integrity_max + 1];
                    for (int i = 0; i <= integrity.integrity_max; i++) {
                        values[i] = Integer.toString(i);
                    }
                    AlertDialog.Builder d = MFCommon.getDialogBuilder(getActivity());
                    d.setTitle("Set " + integrity.integrity_label);
                    d.setItems(values, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AddUndo();
                            mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).integrity = which;
                            String wpnname = ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).getWpn().get_wpn_hmpname();
                            String wpnloc = ((MechWeapon) mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).getMechs_weapons_i()))._weaponloc;
                            AppendBattlelog("Changed Weapon #" + Integer.toString(weapon_i + 1) + "/" + wpnname + "(" + wpnloc + ")'s " + integrity.integrity_label + " to " + Integer.toString(which), 12);
                            // The colour and text are refreshed through wpn, which is the object
                            // just changed through the list.
                            SetIntegrityColor(dialoglayout.findViewById(R.id.vrs_integrity), wpn.getIntegrity() / ((double) integrity.integrity_max));
                            ((TextView) dialoglayout.findViewById(R.id.vrs_integrity)).setText(Integer.toString(wpn.getIntegrity()));
                            dialog.dismiss();
                        }
                    });
                    d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = d.create();
                    alert.show();
                    return false; // Return false event is not handled!
                }
            });
            ((TextView) dialoglayout.findViewById(R.id.vrs_integrity)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap lowers integrity by one, but never below 0. At 0 the tap does nothing
                    // and records no undo.
                    if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).integrity > 0) {
                        AddUndo();
                        VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
                        mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).integrity--;
                        SetIntegrityColor(dialoglayout.findViewById(R.id.vrs_integrity), wpn.getIntegrity() / ((double) integrity.integrity_max));
                        ((TextView) dialoglayout.findViewById(R.id.vrs_integrity)).setText(Integer.toString(wpn.getIntegrity()));
                    }
                }
            });
        } else {
            dialoglayout.findViewById(R.id.vrs_integrity_box).setVisibility(RelativeLayout.GONE);
        }

        // A null or empty flex value hides the flex box.
        if (wpn.getFlex() != null) {
            if (wpn.getFlex().length() > 0) {
                dialoglayout.findViewById(R.id.vrs_flex_box).setVisibility(RelativeLayout.VISIBLE);
                VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
                ((TextView) dialoglayout.findViewById(R.id.vrs_flex_label)).setText(integrity.flex_label);
                ((TextView) dialoglayout.findViewById(R.id.vrs_flex)).setText(wpn.getFlex());
                GradientDrawable drawable = (GradientDrawable) dialoglayout.findViewById(R.id.vrs_flex).getBackground();
                if (drawable != null) {
                    int fillColor = 0xFF8080B0;
                    int strokeColor = MechCommon.darker(fillColor, (float) 0.60); // Make outline darker than the fill color
                    drawable.setColor(fillColor);
                    drawable.setStroke(1, strokeColor);
                }

                ((TextView) dialoglayout.findViewById(R.id.vrs_flex)).setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // While flex is exactly "charge" or "ready", the selector is locked. The
                        // tap handler below applies the same rule.
                        if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex.equals("charge") || mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex.equals("ready")) {
                            return false;
                        }
                        final VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
                        // The options are copied into an array because setItems needs one. The
                        // picked index maps back into the same array.
                        final String[] values = new String[integrity.flex_options.size()];
                        for (int i = 0; i < integrity.flex_options.size(); i++) {
                            values[i] = integrity.flex_options.get(i);
                        }
                        AlertDialog.Builder d = MFCommon.getDialogBuilder(getActivity());
                        d.setTitle("Set " + integrity.flex_label);
                        d.setItems(values, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AddUndo();
                                mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex = values[which];
                                String wpnname = ((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).getWpn().get_wpn_hmpname();
                                String wpnloc = ((MechWeapon) mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(((VRS_Mech_Weapon) mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i)).getMechs_weapons_i()))._weaponloc;
                                AppendBattlelog("Changed Weapon #" + Integer.toString(weapon_i + 1) + "/" + wpnname + "(" + wpnloc + ")'s " + integrity.flex_label + " to " + values[which], 12);
                                ((TextView) dialoglayout.findViewById(R.id.vrs_flex)).setText(wpn.getFlex());
                                dialog.dismiss();
                            }
                        });
                        d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = d.create();
                        alert.show();
                        return false; // Return false event is not handled!
                    }
                });
                ((TextView) dialoglayout.findViewById(R.id.vrs_flex)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex.equals("charge") || mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex.equals("ready")) {
                            return;
                        }
                        AddUndo();
                        VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
                        // If the current value is not in the options, `which` stays 0 and the wrap
                        // below moves to the last option.
                        int which = 0;
                        for (int i = 0; i < integrity.flex_options.size(); i++) {
                            if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex.equals(integrity.flex_options.get(i))) {
                                which = i;
                                break;
                            }
                        }
                        // Step back to the previous option, wrapping around to the last one
                        which = which == 0 ? integrity.flex_options.size() - 1 : which - 1;
                        // With three options, a tap moves index 2 to 1, 1 to 0, and 0 to 2.
                        mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex = integrity.flex_options.get(which);
                        ((TextView) dialoglayout.findViewById(R.id.vrs_flex)).setText(wpn.getFlex());
                    }
                });
            } else {
                dialoglayout.findViewById(R.id.vrs_flex_box).setVisibility(RelativeLayout.GONE);
            }
        } else {
            dialoglayout.findViewById(R.id.vrs_flex_box).setVisibility(RelativeLayout.GONE);
        }

        // The rules text is cached under "wpn" plus the rules id, e.g. id 42 is stored as "wpn42".
        int rules_wpnid = tmpweapon.get_mechtech_wpn_id();
        String cacheName = "wpn" + Integer.toString(rules_wpnid);
        String cachedText;
        // The cached file is used only when no refresh is due and its content does not start with
        // "err". Because of short-circuit evaluation, cachedText is only read once it has been
        // assigned.
        if (!mf.mfc.CheckRefreshCache(cacheName) && !(cachedText = MFCommon.ReadCacheFile(cacheName)).substring(0, 3).equals("err")) {
            dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);
            dialoglayout.findViewById(R.id.weaponrules).setVisibility(View.VISIBLE);
            dialoglayout.findViewById(R.id.weaponrules_label).setVisibility(View.VISIBLE);
            mf.mfc.setWebField((WebView) dialoglayout.findViewById(R.id.weaponrules), cachedText, "utf-8");
        } else {
            // Type 0 and weapon_i tell the download task which kind of text it is loading and for
            // which weapon.
            LoadFluff(MFCommon.FLUFFWS_PATH, rules_wpnid, (WebView) dialoglayout.findViewById(R.id.weaponrules), (TextView) dialoglayout.findViewById(R.id.weaponrules_label), (ProgressBar) dialoglayout.findViewById(R.id.downloadfluffprogressbar), 0, weapon_i);
        }

        // The refresh icon and the label both bypass the cache and download again. The rotation
        // gives visible feedback.
        dialoglayout.findViewById(R.id.weaponrules_refresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RotateAnimation(dialoglayout.findViewById(R.id.weaponrules_refresh));
                LoadFluff(MFCommon.FLUFFWS_PATH, rules_wpnid, (WebView) dialoglayout.findViewById(R.id.weaponrules), (TextView) dialoglayout.findViewById(R.id.weaponrules_label), (ProgressBar) dialoglayout.findViewById(R.id.downloadfluffprogressbar), 0, weapon_i);
            }
        });
        dialoglayout.findViewById(R.id.weaponrules_label).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RotateAnimation(dialoglayout.findViewById(R.id.weaponrules_refresh));
                LoadFluff(MFCommon.FLUFFWS_PATH, rules_wpnid, (WebView) dialoglayout.findViewById(R.id.weaponrules), (TextView) dialoglayout.findViewById(R.id.weaponrules_label), (ProgressBar) dialoglayout.findViewById(R.id.downloadfluffprogressbar), 0, weapon_i);
            }
        });

        // A weapon counts as a cluster weapon when its name contains any CLUSTER_WEAPONS entry.
        // The match is a case-sensitive substring check.
        boolean isclusterweapon = false;
        for (String clw : Arrays.asList(VRSCommon.CLUSTER_WEAPONS)) {
            if (wpn.getWpn()._wpn_hmpname.contains(clw)) isclusterweapon = true;
        }
        if (isclusterweapon) {
            TableLayout tl = (TableLayout) dialoglayout.findViewById(R.id.clusterhitstable);
            tl.setVisibility(View.VISIBLE);
            dialoglayout.findViewById(R.id.clusterhitstable_label).setVisibility(View.VISIBLE);
            mf.GenerateClusterHitsTable(tl, wpn.getWpn()._wpn_hmpname);
        } else {
            dialoglayout.findViewById(R.id.clusterhitstable).setVisibility(View.GONE);
            dialoglayout.findViewById(R.id.clusterhitstable_label).setVisibility(View.GONE);
        }

        /* Setup general dialog */
        AlertDialog.Builder wpndialogbuilder = MFCommon.getDialogBuilder(getActivity());
        wpndialogbuilder.setView(dialoglayout);
        wpndialogbuilder.setTitle("Set Weapon Parameters");

        // Changes were already applied by the handlers above. OK only redraws the weapon table,
        // and there is no Cancel to revert them.
        wpndialogbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {    // Set up positive button click listener
            public void onClick(DialogInterface dialog, int which) {
                RefreshWeaponTable(false);
            }
        });

        wpndialogbuilder.show();
    }

    /**
     * Colours the background of decorview from factor, the current-to-maximum ratio, with an
     * outline drawn in a darker shade. The background must be a GradientDrawable; a missing
     * background is skipped.
     */
    public void SetIntegrityColor(View decorview, double factor) {
        GradientDrawable drawable = (GradientDrawable) decorview.getBackground();
        if (drawable != null) {
            int fillColor = MechCommon.ScaleColor(factor);
            int strokeColor = MechCommon.darker(fillColor, (float) 0.60); // Make outline darker than the fill color
            drawable.setColor(fillColor);
            drawable.setStroke(1, strokeColor);
        }
    }

    /**
     * Starts downloading the rules text for wpnid into parentview. Without the login preference,
     * or when offline, all three views are hidden and nothing is requested.
     */
    public void LoadFluff(String fluff_url, int wpnid, WebView parentview, TextView labelview, ProgressBar progressview, int type, int weapon_i) {
        if (!mf.mfc.get_Preference("pref_mflogin") || !mf.mfc.isOnline()) {
            parentview.setVisibility(View.GONE);
            progressview.setVisibility(View.GONE);
            labelview.setVisibility(View.GONE);
            return;
        }
        String inputData = Integer.toString(wpnid);
        try {
            // The id is encrypted and hex-encoded, then appended to the base URL. Any failure
            // while building the request hides the views instead of showing an empty area.
            String encData = MCrypt.bytesToHex(new MCrypt().encrypt(inputData));
            String url = fluff_url + encData;
            DownloadFluffTask downloadfluff = new DownloadFluffTask(parentview, progressview, labelview, type, weapon_i, wpnid);
            downloadfluff.execute(url);
        } catch (Exception e) {
            parentview.setVisibility(View.GONE);
            progressview.setVisibility(View.GONE);
            labelview.setVisibility(View.GONE);
        }
    }

    /**
     * Same as LoadFluff but with no label view, and with weapon index -1 because the text is not
     * tied to a weapon.
     */
    public void LoadRules(int type, String fluff_url, int wpnid, WebView parentview, ProgressBar progressview) {
        if (!mf.mfc.get_Preference("pref_mflogin") || !mf.mfc.isOnline()) {
            parentview.setVisibility(View.GONE);
            progressview.setVisibility(View.GONE);
            return;
        }
        String inputData = Integer.toString(wpnid);
        try {
            String encData = MCrypt.bytesToHex(new MCrypt().encrypt(inputData));
            String url = fluff_url + encData;
            DownloadFluffTask downloadfluff = new DownloadFluffTask(parentview, progressview, null, type, -1, wpnid);
            downloadfluff.execute(url);
        } catch (Exception e) {
            parentview.setVisibility(View.GONE);
            progressview.setVisibility(View.GONE);
        }
    }
}

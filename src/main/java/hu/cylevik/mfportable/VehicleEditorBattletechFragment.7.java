package hu.cylevik.mfportable;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class VehicleEditorBattletechFragment extends Fragment implements Serializable {

    MFVehicleEditor mf;
    final DecimalFormat dc = MFCommon.dc;
    View myrootview;

    //*****Weapons begin
    List<Mechtech_wpn> weapontypes;
    public List<String> locations;
    int modifyweapon_pos;

    public void RefreshWeaponTable() {
        TableLayout table = myrootview.findViewById(R.id.weapontable);
        table.removeAllViews();

        // The header depends on the full list, so when every entry is hidden the header still
        // shows above the empty message.
        if (mf.vehicle.get_Vehicle_weapons().size() > 0) {
            TableRow rowheader = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row_header, null);//HEADER
            ((TextView) rowheader.findViewById(R.id.bt_weaponcnt)).setText("#");
            ((TextView) rowheader.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) rowheader.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) rowheader.findViewById(R.id.bt_weaponheat)).setText("Heat");
            ((TextView) rowheader.findViewById(R.id.bt_weaponcrits)).setText("Space");
            ((TextView) rowheader.findViewById(R.id.bt_weaponmass)).setText("Mass");
            ((TextView) rowheader.findViewById(R.id.bt_modifyweapon)).setText("");
            ((TextView) rowheader.findViewById(R.id.bt_deleteweapon)).setText("");
            table.addView(rowheader);
        }

        int totalcrits = 0, totalweapons = 0, totalcnt = 0, totalheat = 0;
        double totalmass = 0;
        // index in the full weapon list, hidden entries included
        int i = 0;
        for (VehicleWeapon mechweapon : mf.vehicle.get_Vehicle_weapons()) {
            if (mf.vc.IsNonWeapon(mechweapon.get_mechtech_wpn_id()) && !mf.shownonweapons) {
                i++;
                continue;
            }
            totalweapons++;

            // A spacer row goes before each weapon row.
            table.addView((TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_emptyrow, null));

            TableRow rowweapon = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row, null);
            // The tag is the index into the full weapon list, not the row position, so handlers
            // stay correct while non-weapons are hidden.
            rowweapon.setTag(i);
            if (mechweapon.get_weaponcnt() > 0)
                ((TextView) rowweapon.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(mechweapon.get_weaponcnt()));
            else
                ((TextView) rowweapon.findViewById(R.id.bt_weaponcnt)).setText("");
            ((TextView) rowweapon.findViewById(R.id.bt_weaponname)).setText(mechweapon.get_weaponname());
            ((TextView) rowweapon.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // The name text sits one container below the row, so two getParent calls
                        // reach the TableRow whose tag holds the full-list index. Any failure is
                        // swallowed, and returning true consumes the long press.
                        int p = (Integer) ((TableRow) v.getParent().getParent()).getTag();
                        mf.mfc.ShowRules(mf.vehicle.get_Vehicle_weapons().get(p)._mechtech_wpn_id);
                    } catch (Exception ex) {
                    }
                    return true;
                }
            });
            ((TextView) rowweapon.findViewById(R.id.bt_weaponloc)).setText(VehicleCommon.TranslateLoc(mechweapon.get_weaponloc()));
            ((TextView) rowweapon.findViewById(R.id.bt_weaponheat)).setText(mechweapon.getHeat());
            String weaponammo = "";
            if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(mechweapon.get_mechtech_wpn_id()))
                weaponammo = mf.vc.getSpecAmmo(mechweapon);
            else {
                weaponammo = Integer.toString(mechweapon.get_weaponammo());
            }
            ((TextView) rowweapon.findViewById(R.id.bt_weaponammo)).setText(Html.fromHtml((mechweapon.get_weaponammo() > 0 ? "<b>Ammo:</b> " + weaponammo : "")));
            ((TextView) rowweapon.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(mechweapon.get_weaponcrits()));
            ((TextView) rowweapon.findViewById(R.id.bt_weaponmass)).setText(dc.format(mechweapon.get_weaponmass()));
            ((TextView) rowweapon.findViewById(R.id.bt_wpndesc)).setText("Dmg:" + mechweapon.get_damage() + ", Rng:" + mechweapon.get_rangetxt() + ", TC:" + mechweapon.get_tc());

            if (!mf.vc.IsNonWeapon(mechweapon.get_mechtech_wpn_id())) {
                // Bays and these ids get no modify action, but they can still be deleted.
                if (Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(mechweapon.get_mechtech_wpn_id())
                || Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(mechweapon.get_mechtech_wpn_id())
                || mechweapon.get_mechtech_wpn_id() == 291
                || mechweapon.get_mechtech_wpn_id() == 343
                || mechweapon.get_mechtech_wpn_id() == 629
                ) {
                    ((ImageView) rowweapon.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) rowweapon.findViewById(R.id.bt_weaponname)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            EditWeapon(((TableRow) v.getParent().getParent()).getTag().toString());
                        }
                    });
                    // With a count of 0 the modify icon stays visible but does nothing.
                    if (mechweapon._weaponcnt > 0) {
                        ((ImageView) rowweapon.findViewById(R.id.bt_modifyweapon)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The image buttons are direct children of the row, so one
                                // getParent reaches the tagged TableRow.
                                EditWeapon(((TableRow) v.getParent()).getTag().toString());
                            }
                        });
                    }
                }

                ((ImageView) rowweapon.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mf.DeleteWeapon(Integer.parseInt(((TableRow) v.getParent()).getTag().toString()));
                    }
                });
            } else {
                ((ImageView) rowweapon.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                ((ImageView) rowweapon.findViewById(R.id.bt_deleteweapon)).setVisibility(View.INVISIBLE);
            }
            table.addView(rowweapon);

            totalcrits = totalcrits + mechweapon.get_weaponcrits();
            totalmass = totalmass + mechweapon.get_weaponmass();
            totalcnt = totalcnt + mechweapon.get_weaponcnt();
            // A heat value that throws is skipped, so that entry adds no heat and the rest of the
            // table still builds.
            try {
                totalheat += mechweapon.get_weaponheat();
            } catch (Exception ex) {
            }
            i++;

        }
        // The totals cover only the rows shown, so hidden non-weapons are left out.
        if (totalweapons > 0) {
            table.addView((TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_emptyrow, null));

            TableRow rowhighlight = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable_row_header, null);
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(totalcnt));
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponname)).setText("Total");
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponloc)).setText("");
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(totalheat));
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponammo)).setText("");
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(totalcrits));
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponmass)).setText(dc.format(totalmass));
            ((TextView) rowhighlight.findViewById(R.id.bt_modifyweapon)).setText("");
            ((TextView) rowhighlight.findViewById(R.id.bt_deleteweapon)).setText("");
            table.addView(rowhighlight);
        } else {
            TableRow rowmessage = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_na, null);
            mf.SetTextField(rowmessage.findViewById(R.id.emptyrow_message), ":: NO WEAPONS ::");
            table.addView(rowmessage);
        }
    }

    /**
     * po is the stringified full-list index taken from a row tag.
     */
    public void EditWeapon(String po)
    {
        ChangeWeaponSelectTab(0);
        myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);

        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.VISIBLE);

        // If no weapon type matches, modifyweapon_pos and the spinners keep their previous values.
        int p = Integer.parseInt(po);
        int wt =mf.GetNormalWeapon(mf.vehicle.get_Vehicle_weapons().get(p));
        for (int i = 0; i < weapontypes.size(); i++) {
            if (weapontypes.get(i).get_id() == wt) {
                modifyweapon_pos = p;
                ((Spinner)myrootview.findViewById(R.id.addweapon_type)).setSelection(i);

                int cnt = mf.vehicle.get_Vehicle_weapons().get(p).get_weaponcnt();
                String loc = mf.vehicle.get_Vehicle_weapons().get(p).get_weaponloc();

                // Negative counts become 0 and counts above 50 become 49.
                if (cnt < 0) cnt = 0;
                if (cnt > 50) cnt = 49;
                ((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).setSelection(cnt);

                // A location not in the list leaves the location spinner unchanged.
                for (int j = 0; j < locations.size(); j++)
                    if (loc.equals(locations.get(j)))
                        ((Spinner)myrootview.findViewById(R.id.addweapon_location)).setSelection(j);

                if (weapontypes.get(i).get_ammo() > 0) {
                    // Fractional accounting, or a per-bin ammo value with a fraction, makes the
                    // ammo spinner count single shots. Otherwise it counts whole bins, e.g. 40
                    // stored shots at 20 per bin selects position 2, and partial bins are dropped.
                    // Any value between 0 and 1 goes to the fractional branch, so the bin branch
                    // never divides by zero.
                    if (mf.vehicle.isFractionalaccounting() || weapontypes.get(i).get_ammo() != Math.floor(weapontypes.get(i).get_ammo())) { //AMMO unit
                        cnt = mf.vehicle.get_Vehicle_weapons().get(p).get_weaponammo();
                        if (cnt > 50) cnt = 49;
                        ((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).setSelection(cnt);
                    } else { //AMMO bin
                        cnt = mf.vehicle.get_Vehicle_weapons().get(p).get_weaponammo() / (int) Math.floor(weapontypes.get(i).get_ammo());
                        if (cnt > 50) cnt = 49;
                        ((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).setSelection(cnt);
                    }
                }
                break;
            }
        }
    }

    //*****Weapons end

    //*****Equipment begin

    public void RefreshEquipmentTable() {
        TableLayout table = myrootview.findViewById(R.id.equipmenttable);
        table.removeAllViews();

        if (mf.vehicle.getVehicle_equipments().size() > 0) {
            TableRow rowheader = (TableRow) View.inflate(getActivity(), R.layout.editor_equipmenttable_row_header, null);//HEADER
            ((TextView) rowheader.findViewById(R.id.bt_equipmentname)).setText("Name");
            ((TextView) rowheader.findViewById(R.id.bt_equipmentmass)).setText("Mass");
            ((TextView) rowheader.findViewById(R.id.bt_deleteequipment)).setText("");
            table.addView(rowheader);
        }

        int cnt = 0;
        double totalmass = 0;
        // index in the full equipment list, hidden entries included
        int i = 0;
        for (VehicleEquipment equipment : mf.vehicle.getVehicle_equipments()) {
            if (mf.vc.IsNonEquipment(equipment.get_equipment()) && !mf.shownonweapons) {
                i++;
                continue;
            }
            table.addView((TableRow) View.inflate(getActivity(), R.layout.editor_equipmenttable_emptyrow, null));
            TableRow rowequip = (TableRow) View.inflate(getActivity(), R.layout.editor_equipmenttable_row, null);

            // Same scheme as the weapon table: the tag is the full equipment list index.
            rowequip.setTag(i);
            ((TextView) rowequip.findViewById(R.id.bt_equipmentname)).setText(equipment.get_equipment());
            ((TextView) rowequip.findViewById(R.id.bt_equipmentmass)).setText(dc.format(equipment.get_equipmentmass()));
            ((TextView) rowequip.findViewById(R.id.bt_equipmentdesc)).setText("");
            // Non-equipment entries shown through shownonweapons cannot be deleted.
            if (!mf.vc.IsNonEquipment(equipment.get_equipment())) {
                ((ImageView) rowequip.findViewById(R.id.bt_deleteequipment)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mf.DeleteEquipment(Integer.parseInt(((TableRow) v.getParent()).getTag().toString()));
                    }
                });
            } else ((ImageView) rowequip.findViewById(R.id.bt_deleteequipment)).setVisibility(View.INVISIBLE);
            table.addView(rowequip);

            totalmass += equipment.get_equipmentmass();
            cnt++;
            i++;
        }
        // The total counts only the equipment rows shown.
        if (cnt > 0) {
            table.addView((TableRow) View.inflate(getActivity(), R.layout.editor_equipmenttable_emptyrow, null));
            TableRow rowhighlight = (TableRow) View.inflate(getActivity(), R.layout.editor_equipmenttable_row_header, null);
            ((TextView) rowhighlight.findViewById(R.id.bt_equipmentname)).setText("Total");
            ((TextView) rowhighlight.findViewById(R.id.bt_equipmentmass)).setText(dc.format(totalmass));
            ((TextView) rowhighlight.findViewById(R.id.bt_deleteequipment)).setText("");
            table.addView(rowhighlight);
        } else {
            TableRow rowmessage = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_na, null);
            mf.SetTextField(rowmessage.findViewById(R.id.emptyrow_message), ":: NO ADDITIONAL EQUIPMENT ::");
            table.addView(rowmessage);
        }
    }

    //*****Equipment end

    public void OnFractionalAccountingChange() {
        // Toggling fractional accounting changes how ammo is counted, so the ammo choices for the
        // selected type and the equipment lists are rebuilt.
        RefreshAmmo(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition());
        RefreshEquipments();
    }

    public void ChangeHeatsinks() {
    }

    /**
     * rapidfire indexes weapontypes, while wt is the weapon id checked against the id lists.
     * editweaponindex is -1 for a new entry and the list index when editing.
     */
    public void AddWeapon(final int cnt, String loc, final int wt, final int rapidfire, final int rapidfire2, int editweaponindex) {
        MechCommon.MechStat stats = VehicleCommon.GetStats(weapontypes.get(rapidfire), mf.vehicle.get_mass(), mf.vehicle.get_config(), mf.vehicle.fractionalaccounting);
        String errorcheck = mf.vc.CheckEquipmentLocation(weapontypes.get(rapidfire), stats, loc, mf.vehicle, cnt, rapidfire2);
        // An error result carries a six-character prefix before the message. Any other result is
        // the location to mount to.
        if (errorcheck.contains("error")) {
            MFCommon.ShowDialog(errorcheck.substring(6), "warning", getActivity());
            return;
        }
        if (Arrays.asList(MechCommon.ONLY_ONE_EQUIPMENT).contains(wt))
            for (VehicleWeapon weapon : mf.vehicle.vehicle_weapons) {
                if (weapon._mechtech_wpn_id == wt) {
                    // A copy of a one-only item that is already mounted blocks the add, except
                    // when editweaponindex is 0 and cnt is at most 1.
                    if (editweaponindex == 0 && cnt <= 1) continue;
                    MFCommon.ShowDialog("Only one of this equipment can be mounted.", "warning", getActivity());
                    return;
                }
            }

        // the location check returns the location to mount to
        if (wt == 438) {//Rear-Mounted
            loc = "Rear";
        } else {
            loc = errorcheck;
        }
        // When set, the plain mf.AddWeapon call below is skipped. This happens for sized items
        // handed to GetNumberofEquipments and for rule warnings.
        boolean tonnage = false;
        if (wt == 291) {
            // This writes into the shared weapontypes entry, so the mass stays changed for later
            // use of that type.
            weapontypes.get(rapidfire).set_mass("1.0");
            mf.GetNumberofEquipments("Size of equipment", cnt, loc, weapontypes.get(rapidfire), rapidfire2, editweaponindex, 1, 0);
            tonnage = true;
        }

        if (Arrays.asList(VehicleCommon.CARGO_BAYS_TYPES).contains(wt)) {
            weapontypes.get(rapidfire).set_mass("1.0");
            weapontypes.get(rapidfire).set_crit("1");
            mf.GetNumberofEquipments("Size of bay", cnt, loc, weapontypes.get(rapidfire), rapidfire2, editweaponindex, 0.5, 0);
            tonnage = true;
        }
        if (Arrays.asList(VehicleCommon.INFANTRY_TRANSPORT_BAYS).contains(wt)) {
            weapontypes.get(rapidfire).set_mass("1.0");
            weapontypes.get(rapidfire).set_crit("1");
            mf.GetNumberofEquipments("Size of bay", cnt, loc, weapontypes.get(rapidfire), rapidfire2, editweaponindex, 0.5, 0);
            tonnage = true;
        }

        if (wt == 436) {
            weapontypes.get(rapidfire).set_mass("1.0");
            weapontypes.get(rapidfire).set_crit("1");
            mf.GetNumberofEquipments("Size of equipment", cnt, loc, weapontypes.get(rapidfire), rapidfire2, editweaponindex, 0.5, 2);
            tonnage = true;
        }

        if (wt == 629) {
            weapontypes.get(rapidfire).set_mass("1.0");
            mf.GetNumberofEquipments("Rack size", cnt, loc, weapontypes.get(rapidfire), rapidfire2, editweaponindex, 1, 0);
            tonnage = true;
        }

        if (wt == 302) {
            weapontypes.get(rapidfire).set_mass("1.0");
            mf.GetNumberofEquipments("Tank size", cnt, loc, weapontypes.get(rapidfire), rapidfire2, editweaponindex, 1, 0);
            tonnage = true;
        }
        if (wt == 312) {
            weapontypes.get(rapidfire).set_mass("1.0");
            mf.GetNumberofEquipments("Ladder size", cnt, loc, weapontypes.get(rapidfire), rapidfire2, editweaponindex, 0.05, 0);
            tonnage = true;
        }
        if (wt == 294) {
            weapontypes.get(rapidfire).set_mass("1.0");
            mf.GetNumberofEquipments("Ladder size", cnt, loc, weapontypes.get(rapidfire), rapidfire2, editweaponindex, 0.05, 0);
            tonnage = true;
        }
        // The mast check runs after loc has been resolved above. It warns and suppresses the plain
        // add but does not return.
        if (loc.equals("Mast")) {//VTOL mast mounted
            if (!mf.vc.MAST_MOUNTABLE_PARTS.contains(wt)) {
                MFCommon.ShowDialog("The equipment is incompatible with VTOL mast mount.", "Warning", getActivity());
                tonnage = true;
            }
        }
        // Engine rules match on substrings of the engine type name.
        if ((!mf.vehicle.get_enginetype().contains("Fusion")) && (!mf.vehicle.get_enginetype().contains("Fission"))) {
            if (Arrays.asList(VehicleCommon.FUSION_FISSION_ONLY_WEAPONS).contains(wt)) {
                MFCommon.ShowDialog("This weapon can be mounted only with Fusion or Fission engine", "Warning", getActivity());
                tonnage = true;
            }
        }
        if (((!mf.vehicle.get_enginetype().contains("Fusion")))) {
            if (Arrays.asList(VehicleCommon.FUSION_ONLY_WEAPONS).contains(wt)) {
                MFCommon.ShowDialog("This weapon can be mounted only with Fusion engine", "Warning", getActivity());
                tonnage = true;
            }
        }

        // Special-ammo weapons always go through AddSpecAmmoEquipments. The tonnage flag only
        // gates the plain path.
        if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(wt))
            mf.AddSpecAmmoEquipments(cnt, loc, weapontypes.get(rapidfire), rapidfire2, editweaponindex, "");
        else {
            if (!tonnage)
                mf.AddWeapon(cnt, loc, weapontypes.get(rapidfire), rapidfire2, editweaponindex, "");
        }

        // The count spinner goes back to 1 only after a new add, and only when dontresetcount is
        // off.
        if (!mf.dontresetcount && editweaponindex == -1) {
            ((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).setSelection(1);
        }

        // Edit mode is closed only when the method gets this far. The early returns above leave
        // the OK and Cancel buttons showing.
        if (editweaponindex > -1) {
            myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
            myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
        }
    }
}

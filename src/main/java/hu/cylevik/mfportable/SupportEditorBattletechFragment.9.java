package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Battletech support-vehicle editor screen: cargo bays, bay doors, equipment adding and the
 * external payload list. All state is read from and written to mf.support.
 */
public class SupportEditorBattletechFragment extends Fragment implements Serializable {
    MFSupportEditor mf;
    public List<SupportCommon.SupportComponent> cargobays;

    public boolean cargocap_editorstyle = true;
    public int selectedbay;

    View myrootview;
    final DecimalFormat dc = MFCommon.dc;

    /**
     * Adds a bay using the type picked in addcargobay_type, which indexes into cargobays. If the
     * parse fails or nothing is selected, it returns without adding anything and without a
     * message. Only cargobay_index == 0 has an effect here, and it clears the selection.
     */
    public void AddCargoBay(int cargobay_index) {
        String cargobay_tech = cargobays.get(((Spinner)myrootview.findViewById(R.id.addcargobay_type)).getSelectedItemPosition()).name;
        double cargobay_tonnage;
        try {
            if (myrootview.findViewById(R.id.addcargobay_capacity_spinner).getVisibility() == View.VISIBLE) {
                // The spinner items carry a "t" suffix, so "12.5t" parses as 12.5.
                cargobay_tonnage = Double.parseDouble(((Spinner)myrootview.findViewById(R.id.addcargobay_capacity_spinner)).getSelectedItem().toString().replace("t", ""));
            } else {
                cargobay_tonnage = Double.parseDouble(((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).getText().toString());
                // For small-size vehicles the edit field is in kilograms. An entry of 250 becomes
                // 0.25 t.
                if (mf.support.isSmallsize())
                    cargobay_tonnage *= 0.001;
            }
        } catch (Exception ex) {
            return;
        }

        if (cargobay_index == 0)
            selectedbay = -1;

        mf.AddCargoBay(cargobay_tech, cargobay_tonnage, cargocap_editorstyle, 0);

        SetControlVisibility();
    }

    /**
     * The header row is tagged "sectionheader"+bay. Item rows are tagged "row"+i, where i is the
     * position in the full cargo bay list, so only rows whose _cargobay matches are recoloured.
     * Views that are not found are skipped.
     */
    public void SetCargoBayColor(int cargobay_index, int headercolor, int itemscolor){
        TableLayout cargobaytable = ((TableLayout)myrootview.findViewById(R.id.cargobaytable));
        View tr = cargobaytable.findViewWithTag("sectionheader" + Integer.toString(cargobay_index));
        if (tr != null)
            tr.setBackgroundColor(headercolor);

        for (int i = 0; i< mf.support.getSupports_cargobays().size();i++) {
            if (mf.support.getSupports_cargobays().get(i)._cargobay == cargobay_index) {
                tr = cargobaytable.findViewWithTag("row" + Integer.toString(i));
                if (tr != null)
                    tr.setBackgroundColor(itemscolor);
            }
        }
    }

    /**
     * Rebuilds the door list of one bay. cargodoor_location and cargodoors are parallel lists, and
     * entry i of each describes the same door group.
     */
    public void RefreshDoorTable(int cargobay, LinearLayout v) {
        ((LinearLayout) v.findViewById(R.id.doorlocations)).removeAllViews();

        int i = 0;
        for (String s : mf.support.supports_cargobays.get(cargobay).cargodoor_location) {
            LinearLayout rl = (LinearLayout) View.inflate(getActivity(), R.layout.editor_supportdoorlocations_row, null);
            // The row tag is the list index that the delete handler reads back. Rows must be
            // rebuilt after any change, or the tags go stale.
            rl.setTag(Integer.toString(i));

            mf.SetTextField(rl.findViewById(R.id.doorcount), Integer.toString(mf.support.supports_cargobays.get(cargobay).cargodoors.get(i)));
            mf.SetTextField(rl.findViewById(R.id.doorlocation), s);

            final LinearLayout vf = v;
            final int cb = cargobay;
            ((ImageView) rl.findViewById(R.id.deletedoor)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The delete icon must sit directly inside the tagged row.
                    int tag = Integer.parseInt(((LinearLayout) arg0.getParent()).getTag().toString());
                    // tag is an int, so remove() drops by index, not by value, even on the Integer
                    // list. Both lists must lose the same index to stay aligned.
                    mf.support.supports_cargobays.get(cb).cargodoors.remove(tag);
                    mf.support.supports_cargobays.get(cb).cargodoor_location.remove(tag);
                    mf.support.supports_cargobays.get(cb).SetFields();
                    mf.support.CalculateCargoBaySpecs();
                    // The editor is refreshed before the table so the freed count and location can
                    // be picked again.
                    RefreshDoorEditor(cb, vf);
                    RefreshDoorTable(cb, vf);
                }
            });

            ((LinearLayout) v.findViewById(R.id.doorlocations)).addView(rl);
            i++;
        }

        if (mf.support.supports_cargobays.get(cargobay).cargodoor_location.size() == 0) {
            LinearLayout el = (LinearLayout) View.inflate(getActivity(), R.layout.editor_supportdoorlocations_emptyrow, null);
            mf.SetTextField(el.findViewById(R.id.emptyrow_message), ":: NO DOORS ::");
            ((LinearLayout) v.findViewById(R.id.doorlocations)).addView(el);
        }
    }

    List<String> doorcounts;
    List<String> doorlocations;

    /**
     * Refills the shared count and location lists in place and tells both spinner adapters that
     * the data changed.
     */
    public void RefreshDoorEditor(int cargobay, LinearLayout v) {
        SetDoorCountsAndLocation(cargobay);

        ((BaseAdapter)((Spinner)v.findViewById(R.id.add_doorcount)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter)((Spinner)v.findViewById(R.id.add_doorlocation)).getAdapter()).notifyDataSetChanged();

        // The add row is hidden once no door count is left or every location already has doors.
        if (doorcounts.size() > 0 && doorlocations.size() > 0)
            v.findViewById(R.id.adddoor_row).setVisibility(View.VISIBLE);
        else
            v.findViewById(R.id.adddoor_row).setVisibility(View.GONE);
    }

    public void SetDoorCountsAndLocation(int cargobay) {
        // The lists are kept and cleared, not replaced.
        if (doorcounts == null)
            doorcounts = new ArrayList<>();
        else
            doorcounts.clear();

        // Offers 1..(maxdoors - doors). With maxdoors 4 and doors 1 this gives "1","2","3". It is
        // empty once doors reaches maxdoors.
        for (int i = 1; i <= (mf.support.maxdoors - mf.support.doors); i++) {
            doorcounts.add(Integer.toString(i));
        }

        if (doorlocations == null)
            doorlocations = new ArrayList<>();
        else
            doorlocations.clear();

        // Lists only locations that have no doors in this bay yet. Empty location names are
        // skipped.
        for (String s : mf.support.armor_locations) {
            if (!mf.support.supports_cargobays.get(cargobay).cargodoor_location.contains(s) && s.length() > 0)
                doorlocations.add(s);
        }
    }

    /**
     * Door dialog for one bay. Adds and deletes write to the model immediately.
     */
    public void ModifyDoors(int cargobay) {
        final View dialoglayout = getLayoutInflater().inflate(R.layout.supportdoors_dialog, null);
        AlertDialog.Builder builder = MFCommon.getDialogBuilder(getActivity());
        // The title shows the bay number 1-based, so index 0 reads "#1".
        builder.setTitle("Set Accesss to Bay #" + Integer.toString(cargobay + 1));

        // The default-door warning is shown for every size class except "Large".
        if (!mf.support.supportconfig.sizeclass.equals("Large"))
            dialoglayout.findViewById(R.id.defaultdoorwarning).setVisibility(View.VISIBLE);
        else
            dialoglayout.findViewById(R.id.defaultdoorwarning).setVisibility(View.GONE);

        final int cb = cargobay;

        SetDoorCountsAndLocation(cargobay);

        mf.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.add_doorcount), "1", doorcounts);
        mf.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.add_doorlocation), "", doorlocations);

        if (doorcounts.size() > 0 && doorlocations.size() > 0)
            dialoglayout.findViewById(R.id.adddoor_row).setVisibility(View.VISIBLE);
        else
            dialoglayout.findViewById(R.id.adddoor_row).setVisibility(View.GONE);

        RefreshDoorTable(cargobay, (LinearLayout) dialoglayout);

        dialoglayout.findViewById(R.id.add_door).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = ((Spinner)dialoglayout.findViewById(R.id.add_doorlocation)).getSelectedItem().toString();
                // If the count cannot be parsed, the door group is added with count 0.
                int a = 0;
                try {
                    a = Integer.parseInt(((Spinner) dialoglayout.findViewById(R.id.add_doorcount)).getSelectedItem().toString());
                } catch (Exception ex) { }
                // Location and count are appended together to keep the parallel lists aligned.
                mf.support.supports_cargobays.get(cb).cargodoor_location.add(s);
                mf.support.supports_cargobays.get(cb).cargodoors.add(a);

                mf.support.supports_cargobays.get(cb).SetFields();
                mf.support.CalculateCargoBaySpecs();
                SetDoorCountsAndLocation(cb);
                RefreshDoorTable(cb, (LinearLayout) dialoglayout);
                LinearLayout rl = (LinearLayout) dialoglayout;
                RefreshDoorEditor(cb, rl);
            }
        });

        builder.setView(dialoglayout);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mf.support.supports_cargobays.get(cb).SetFields();
                RefreshCargoBayTable();
            }
        });

        // Cancel does not undo adds or deletes already made in the dialog.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { }
        });

        builder.show();
    }

    /**
     * Vehicles with tonsmax above 5 show tons. Lighter ones show kilograms, so 0.25 becomes
     * "250kg".
     */
    public String getMassUnit(double tonnage, boolean addmassunit) {
        if (mf.support.supportconfig.tonsmax > 5)
            return mf.dc.format(tonnage) + (addmassunit ? "t" : "");
        else
            return mf.dc.format(tonnage * 1000) + (addmassunit ? "kg" : "");
    }

    List<Mechtech_wpn> weapontypes;
    /**
     * weaponindex -1 means a new add. Values above -1 come from the modification screen.
     */
    public void AddWeapon(int selected_q, String weaponlocation, String weapontype, int selected_id, int selected_wpn, int selected_loc, int weaponindex) {
        Mechtech_wpn selected_w = weapontypes.get(selected_wpn);

        MechCommon.MechStat addmechstat = SupportCommon.GetStats(selected_w, mf.support.get_mass(), mf.support.get_config(),mf.support.fractionalaccounting);
        String addloc = mf.sc.CheckEquipmentLocation(selected_w, addmechstat, weaponlocation, mf.support, selected_q, selected_loc);
        // The check returns a prefixed message. The prefix and one separator character are cut
        // off, which is 6 chars for "error" and 8 for "warning".
        if (addloc.contains("error")) {
            MFCommon.ShowDialog(addloc.substring(6), "warning", getActivity());
            return;//add is not possible
        } else if (addloc.contains("warning")) {
            MFCommon.NotifyUser(addloc.substring(8), getActivity());
            // On a warning the add goes ahead at the requested location.
            addloc = weaponlocation;
        }

        if (Arrays.asList(MechCommon.ONLY_ONE_EQUIPMENT).contains(selected_id)) { //only one is allowed!
            for (SupportWeapon x : mf.support.support_weapons) {
                // A duplicate is refused unless weaponindex is 0 and the quantity is at most 1.
                if (x._mechtech_wpn_id == selected_id && (!(weaponindex == 0 && selected_q <= 1))) {
                    MFCommon.ShowDialog("Only one of this equipment can be mounted.", "warning", getActivity());
                    return;
                }
            }
        }

        // This equipment is always placed in "Rear", whatever the location check returned.
        if (selected_id == 438)
            addloc = "Rear";

        // When set, the generic add at the end is skipped. Either a size prompt performs the add,
        // or a check below refused it.
        boolean specialequipment = false;

        if (selected_id == 291)  {
            specialequipment = true;
            // This changes the shared weapontypes entry in place, so later reads of this type also
            // see mass 1.0.
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("Size of equipment", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 1, 0, 100);
        }

        if (Arrays.asList(SupportCommon.CARGO_BAYS_TYPES).contains(selected_id)) {//Cargo Bays
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            weapontypes.get(selected_wpn).set_crit("1"); //set crit to 1
            mf.GetNumberofEquipments("Size of bay", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.5, 0, 100);
        }

        if (Arrays.asList(SupportCommon.INFANTRY_TRANSPORT_BAYS).contains(selected_id)) {//Infantry Bays
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            weapontypes.get(selected_wpn).set_crit("1"); //set crit to 1
            mf.GetNumberofEquipments("Size of bay", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.5, 0, 100);
        }

        if (selected_id == 436) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            weapontypes.get(selected_wpn).set_crit("1"); //set crit to 1
            mf.GetNumberofEquipments("Size of equipment", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.5, 2,100);
        }

        if (selected_id == 629) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("Rack size", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 1,0, 100);
        }
        if (selected_id == 302) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("Tank size", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 1,0, 100);
        }
        if (selected_id == 312) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("Ladder size", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.05,0, 100);
        }
        if (selected_id == 294) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("Dumper size", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.05,0, 100);
        }
        if (selected_id == 532) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("PCMT tonnage", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.5,0, 100);
        }

        if (addloc.equals("Mast")) {
            if (!mf.sc.MAST_MOUNTABLE_PARTS.contains(selected_id)) {
                // Setting the flag stops the generic add. It does not stop the spec-ammo path.
                MFCommon.ShowDialog("The equipment is incompatible with VTOL mast mount.", "Warning", getActivity()); specialequipment = true;
            }
        }

        // Engines must contain "Fusion" or "Fission" in their type name.
        if (!(mf.support.get_enginetype().contains("Fusion") || mf.support.get_enginetype().contains("Fission")) && Arrays.asList(SupportCommon.FUSION_FISSION_ONLY_WEAPONS).contains(selected_id)) {
            MFCommon.ShowDialog("This weapon can be mounted only with Fusion or Fission engine","Warning",getActivity()); specialequipment = true;
        }

        if (!mf.support.get_enginetype().contains("Fusion") && Arrays.asList(SupportCommon.FUSION_ONLY_WEAPONS).contains(selected_id)) {
            MFCommon.ShowDialog("This weapon can be mounted only with Fusion engine","Warning",getActivity()); specialequipment = true;
        }

        // Spec-ammo weapons take this path whatever specialequipment says.
        if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(selected_id))
            mf.AddSpecAmmoEquipments(selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, "");
        else if (!specialequipment) {
            mf.AddWeapon(selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, "", false);
        }

        // The count spinner goes back to its second item only after a new add, and only if
        // mf.dontresetcount is not set.
        if (!mf.dontresetcount && weaponindex == -1)
            ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setSelection(1);
        if (weaponindex > -1) { //reset the ADD line when Modification screen is used
            myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
            myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
        }
    }

    /**
     * Lists only weapons whose location contains "Ext".
     */
    public void RefreshExternalPayloadTable() {
        LinearLayout grouplayout = ((LinearLayout) myrootview.findViewById(R.id.payloadtable));
        grouplayout.removeAllViews();

        int emptyrows = 0;

        LinearLayout tr;
        int wpntag = 0;
        for (SupportWeapon w : mf.support.getSupport_weapons()) {
            if (w.get_weaponloc().contains("Ext")) {
                tr = (LinearLayout) View.inflate(getActivity(), R.layout.editor_aeroweapontable_row, null);
                tr.setTag(R.id.editorrow_location, "Ext");
                tr.setTag(R.id.editorrow_rowtype, "payload");
                // wpntag counts every weapon, not only shown rows, so the tag is the index into
                // getSupport_weapons().
                tr.setTag(Integer.toString(wpntag));

                tr.findViewById(R.id.divider).setVisibility(View.GONE);

                // Counts of 0 or less show as blank.
                if (w.get_weaponcnt() > 0)
                    mf.SetTextField(tr.findViewById(R.id.bt_weaponcnt), Integer.toString(w.get_weaponcnt()));
                else
                    mf.SetTextField(tr.findViewById(R.id.bt_weaponcnt), "");
                mf.SetTextField(tr.findViewById(R.id.bt_weaponname), w.get_weaponname());
                mf.SetTextField(tr.findViewById(R.id.bt_weaponclass), "Damage: " + w.get_damage() + " | Tech Rating: " + w.availability);

                tr.findViewById(R.id.bt_weaponsrv).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponmrv).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponlrv).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponerv).setVisibility(View.GONE);

                tr.findViewById(R.id.bt_weaponsrv_cap).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponmrv_cap).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponlrv_cap).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponerv_cap).setVisibility(View.GONE);

                tr.findViewById(R.id.bt_weaponavlabel).setVisibility(View.GONE);

                tr.findViewById(R.id.weaponheat_cell).setVisibility(View.GONE);

                mf.SetTextField(tr.findViewById(R.id.bt_weaponmass_label), "Point(s)");
                mf.SetTextField(tr.findViewById(R.id.bt_weaponmass), dc.format(w.get_weaponmass()));
                // INVISIBLE keeps the cell's space so columns stay aligned.
                tr.findViewById(R.id.weaponammo_cell).setVisibility(View.INVISIBLE);

                ((ImageView)tr.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The delete icon is nested two levels below the tagged row.
                        int tag = Integer.parseInt(((LinearLayout)arg0.getParent().getParent()).getTag().toString());
                        if (tag > -1)
                            mf.DeleteWeapon(tag);
                        else
                            MFCommon.NotifyUser("Couldn't delete this payload", getActivity());
                    }
                });
                tr.findViewById(R.id.bt_modifyweapon).setVisibility(View.GONE);

                ((TextView)tr.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        try {
                            // Lookup failures are ignored. The long click is always consumed.
                            int tag = Integer.parseInt(((LinearLayout)arg0.getParent().getParent()).getTag().toString());
                            mf.mfc.ShowAmmoRules(mf.support.getSupport_weapons().get(tag)._mechtech_wpn_id);
                        } catch (Exception ex) { }
                        return true;//consume event
                    }
                });

                grouplayout.addView(tr);
                // Despite its name, emptyrows counts the rows actually shown.
                emptyrows++;
            }

            // This increments for every weapon so the tags match list positions.
            wpntag++;
        }

        if (emptyrows == 0){
            tr = (LinearLayout) View.inflate(getActivity(), R.layout.editor_empty_row, null);
            mf.SetTextField(tr.findViewById(R.id.emptyrow_message), ":: NO EXTERNAL PAYLOAD :: ");
            tr.findViewById(R.id.emptyrow_divider).setVisibility(View.GONE);
            ((LinearLayout) grouplayout).addView(tr);
        }
    }
}

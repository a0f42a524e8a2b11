package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MFVehicleEditor extends AppCompatActivity {


    boolean syncinprogress = false;
    boolean saved = true, editmode = false;

    MFCommon mfc;

    VehicleCommon vc;


    ViewPager2 mViewPager;

    int selectedid = -1;

    VehicleDetail vehicle = null;

    public static DatabaseHandler db;

    VehicleEditorBrowseFragment browsefragment;
    VehicleEditorFragment detailfragment;
    VehicleEditorBattletechFragment battletechfragment;


    boolean recalcbvonthefly = true;





    public void SaveVehicle() {
        if (!editmode || syncinprogress) {
            return;
        }

        try {
            // The upgrade prompt applies only to new vehicles. If the count check throws, the save
            // goes on.
            if (!db.CheckCustomVehicleCount() && vehicle.get_id() < 0) {
                ShowUpgrade();
                return;
            }
        } catch (Exception ex) {
        }

        // WriteBack must run before validation so the length checks see the values currently in
        // the editor.
        detailfragment.WriteBack();

        if (vehicle.get_name().length() < 1) {
            MFCommon.ShowDialog("Cannot Save Vehicle without a Name", "Error", this);
            return;
        }
        if (vehicle.get_name().length() > 60) {
            MFCommon.ShowDialog("Vehicle Name is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_varnt().length() > 60) {
            MFCommon.ShowDialog("Vehicle Code/Variant is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_manufacturer().length() > 250) {
            MFCommon.ShowDialog("Manufacturer Too Long", "Error", this);
            return;
        }
        if (vehicle.get_location().length() > 250) {
            MFCommon.ShowDialog("Factory Location is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_communicationsystem().length() > 250) {
            MFCommon.ShowDialog("Communication System is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_targetingsystem().length() > 250) {
            MFCommon.ShowDialog("Targeting System is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_jumpjetmanufacturer().length() > 60) {
            MFCommon.ShowDialog("Jump Jet Manufacturer is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_armor_manufacturer().length() > 60) {
            MFCommon.ShowDialog("Armor Manufacturer is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_enginename().length() > 60) {
            MFCommon.ShowDialog("Power Plant Type is Too Long", "Error", this);
            return;
        }

        // A new design (selectedid < 0) is saved with active 2, and an edited existing one with
        // active 3.
        if (selectedid < 0) {
            vehicle.set_active(2);
        } else {
            vehicle.set_active(3);
        }
        //Mentünk:

        SaveData();

        // The "(Invalid)" suffix is appended to the variant at most once, and only after SaveData
        // has updated the data the edit-status check reads.
        if ((GetVehicleEditStatus().errcodes.size() > 0) && !vehicle.get_varnt().contains("(Invalid)")) {
            vehicle._varnt = vehicle.get_varnt() + "(Invalid)";
        }

        // Empty descriptive texts are stored as "N/A" rather than as empty strings.
        if (vehicle.get_overview().length() < 1) {
            vehicle.set_overview("N/A");
        }
        if (vehicle.get_capabilities().length() < 1) {
            vehicle.set_capabilities("N/A");
        }
        if (vehicle.get_deployment().length() < 1) {
            vehicle.set_deployment("N/A");
        }
        if (vehicle.get_variants().length() < 1) {
            vehicle.set_variants("N/A");
        }
        if (vehicle.get_notable().length() < 1) {
            vehicle.set_notable("N/A");
        }
        if (vehicle.get_battlehistory().length() < 1) {
            vehicle.set_battlehistory("N/A");
        }

        vehicle.set_damagefactor("");
        vehicle.set_battleforce2("");

        // For mixed tech base (2), existing "(IS)"/"(C)" tags are removed first and then re-added
        // per component. This way a component whose tech base changed never carries both tags.
        if (vehicle.getTechbase() == 2) {
            vehicle.set_enginename(vehicle.get_enginename().replace("(IS)", "").replace("(C)", "").trim());
            vehicle.set_armor_manufacturer(vehicle.get_armor_manufacturer().replace("(IS)", "").replace("(C)", "").trim());
            vehicle.set_armor_type(vehicle.get_armor_type().replace("(IS)", "").replace("(C)", "").trim());
            vehicle.set_heatsink_type(vehicle.get_heatsink_type().replace("(IS)", "").replace("(C)", "").trim());
            if (vehicle.getTechbase_internal() == 0 && !vehicle.get_internaltype().contains("(IS)"))
                vehicle.set_internaltype(vehicle.get_internaltype() + " (IS)");
            if (vehicle.getTechbase_internal() == 1 && !vehicle.get_internaltype().contains("(C)"))
                vehicle.set_internaltype(vehicle.get_internaltype() + " (C)");
            if (vehicle.getTechbase_engine() == 0 && !vehicle.get_enginename().contains("(IS)"))
                vehicle.set_enginename(vehicle.get_enginename() + " (IS)");
            if (vehicle.getTechbase_engine() == 1 && !vehicle.get_enginename().contains("(C)"))
                vehicle.set_enginename(vehicle.get_enginename() + " (C)");
            if (vehicle.getTechbase_armor() == 0 && !vehicle.get_armor_manufacturer().contains("(IS)"))
                vehicle.set_armor_manufacturer(vehicle.get_armor_manufacturer() + " (IS)");
            if (vehicle.getTechbase_armor() == 1 && !vehicle.get_armor_manufacturer().contains("(C)"))
                vehicle.set_armor_manufacturer(vehicle.get_armor_manufacturer() + " (C)");
            if (vehicle.getTechbase_armor() == 0 && !vehicle.get_armor_type().contains("(IS)"))
                vehicle.set_armor_type(vehicle.get_armor_type() + " (IS)");
            if (vehicle.getTechbase_armor() == 1 && !vehicle.get_armor_type().contains("(C)"))
                vehicle.set_armor_type(vehicle.get_armor_type() + " (C)");
            if (vehicle.getTechbase_heatsink() == 0 && !vehicle.get_heatsink_type().contains("(IS)"))
                vehicle.set_heatsink_type(vehicle.get_heatsink_type() + " (IS)");
            if (vehicle.getTechbase_heatsink() == 1 && !vehicle.get_heatsink_type().contains("(C)"))
                vehicle.set_heatsink_type(vehicle.get_heatsink_type() + " (C)");
            if (vehicle.getTechbase_myomer() == 0 && !vehicle.get_heatsink_type().contains("(IS)"))
                vehicle.set_heatsink_type(vehicle.get_heatsink_type() + " (IS)");
        }
        RefreshViews();
        // When BV is not recalculated on the fly, it is recalculated once here, before saving.
        if (!recalcbvonthefly) ReCalcBV(true);

        // Omni vehicles get "Omni" in the config, inserted before "Vehicle" when that word is
        // present. Non-omni configs have it removed.
        if (vehicle.isOmni()) {
            if (!vehicle.get_config().contains("Omni"))
                if (vehicle.get_config().contains("Vehicle"))
                    vehicle.set_config(vehicle.get_config().replace("Vehicle", "Omni Vehicle"));
                else
                    vehicle.set_config(vehicle.get_config() + " Omni");
        } else {
            if (vehicle.get_config().contains("Omni"))
                vehicle.set_config(vehicle.get_config().replace(" Omni", "").trim());
        }

        int retval = db.SaveCustomVehicle(vehicle);
        selectedid = retval;
        // Only results below −500 count as a failed save. Any other value becomes the vehicle's id
        // and marks it saved.
        if (selectedid < -500) {
            MFCommon.ShowDialog("Could not save Vehicle", "error", this);
        } else {
            vehicle.set_id(selectedid);
            saved = true;
        }

        // Both views are refreshed even when the save failed.
        if (browsefragment != null)
            browsefragment.RefreshVehiclelist(browsefragment.whr);

        if (detailfragment != null)
            detailfragment.RefreshASCard();
    }


    public void CancelEditDialog() {
        try {

            // No dialog is shown while the activity is finishing.
            if (isFinishing())
                return;

            LayoutInflater inflater = LayoutInflater.from(this);
            final View messageLayout = inflater.inflate(R.layout.message, null);
            TextView t = (TextView) messageLayout.findViewById(R.id.msg_text);
            ImageView i = messageLayout.findViewById(R.id.msg_icon);
            // A vehicle with a negative id has never been saved, so the prompt asks about
            // discarding rather than quitting.
            if (vehicle.get_id() < 0)
                t.setText("Do you want to discard this design?");
            else
                t.setText("Are you sure to quit without saving?");

            i.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));

            AlertDialog.Builder builder;
            builder = mfc.getDialogBuilder_Material();
            builder.setView(messageLayout);


            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });


            builder.show();
        } catch (Exception ex) {
        }


    }

    public void CancelEdit() {
        // Leaving edit mode clears the selection and returns the pager to the first page. Saves
        // are ignored until edit mode is entered again.
        selectedid = -1;

        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();
        mViewPager.setCurrentItem(0);

        editmode = false;
    }


    public void SetCustomSpinner_w_Datasource(String adapter, View thespinner, String selectedItem) {
        SetCustomSpinner_w_Datasource(adapter, thespinner, selectedItem, null);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String selectedItem, List<String> items) {
        SetCustomSpinner_w_SimpleDatasource(thespinner, selectedItem, items, R.layout.mecheditor_spinner_item);
    }
    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View thespinner, String selectedItem, List<String> items) {
        SetCustomSpinner_w_SimpleDatasource(thespinner, selectedItem, items, R.layout.mecheditor_spinner_item_nomarquee);
    }

    /**
     * If several items match, the last one is selected. With no match, the adapter's default is
     * kept. An exception from the length check or the loop is swallowed, leaving the adapter set
     * and the selection unchanged.
     */
    public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String selectedItem, List<String> items, int rl) {
        ArrayAdapter<String> adapter = new ArrayAdapter(this, rl, items);
        ((Spinner) thespinner).setAdapter(adapter);

        try {
            if (selectedItem.length() > 0) {
                for (int a = 0; a < items.size(); a++) {
                    if (items.get(a).equals(selectedItem))
                        ((Spinner) thespinner).setSelection(a, false);
                }
            }
        } catch (Exception ex) {

        }

    }


    public void SetCustomSpinner_w_Datasource(String adapter, View thespinner, String selectedItem, List<IdValuePair> items) {
        ArrayAdapter<String> adapter2;
        List<String> theadapter = new ArrayList<>();

        // With no items, the list is loaded by name from the database. Otherwise the display
        // values of the pairs are used, in order.
        if (items == null) {
            theadapter = DatabaseHandler.getGeneralAdapter(adapter);
            adapter2 = new ArrayAdapter(this, R.layout.mecheditor_spinner_item, theadapter);
        } else {
            for (IdValuePair i : items) {
                theadapter.add(i.getValue());
            }
            adapter2 = new ArrayAdapter(this, R.layout.mecheditor_spinner_item, theadapter);
        }

        ((Spinner) thespinner).setAdapter(adapter2);

        try {
            if (selectedItem.length() > 0) {

                for (int a = 0; a < theadapter.size(); a++) {

                    if (theadapter.get(a).equals(selectedItem))
                        ((Spinner) thespinner).setSelection(a, false);
                }
            }
        } catch (Exception ex) {

        }
    }



    public void SetCustomAcField_w_Datasource(String adapter, View thespinner, String selectedItem, List<String> items) {
        ArrayAdapter<String> adapter2;
        if (items == null) {
            List<String> theadapter = DatabaseHandler.getGeneralAdapter(adapter);
            adapter2 = new ArrayAdapter(this, R.layout.mecheditor_spinner_item, theadapter);
        } else {
            adapter2 = new ArrayAdapter(this, R.layout.mecheditor_spinner_item, items);
        }

        ((AutoCompleteTextView) thespinner).setAdapter(adapter2);
        ((AutoCompleteTextView) thespinner).setText(selectedItem);

        ((AutoCompleteTextView) thespinner).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    ((AutoCompleteTextView) thespinner).showDropDown();
                    ((AutoCompleteTextView) thespinner).requestFocus();
                } catch (Exception ex) {
                    //Nem gond.
                }
                // Returning false lets the normal touch handling continue after the dropdown
                // opens.
                return false;
            }
        });
        ((AutoCompleteTextView) thespinner).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {
                if (gotFocus) {
                    try {
                        ((AutoCompleteTextView) view).showDropDown();
                    } catch (Exception ex) {

                    }
                }
            }


        });
        ((AutoCompleteTextView) thespinner).setThreshold(1);


    }


    public void SetField(View thefield, String value) {
        EditText a = (EditText) thefield;
        a.setText(value);
    }

    public void SetTextField(View thefield, String value) {
        ((TextView) thefield).setText(value);
    }

    public void SetCheckbox(View thecheckbox, boolean value) {
        ((CheckBox) thecheckbox).setChecked(value);
    }

    public void SetCustomSpinner(View thespinner, String selectedItem) {
        SpinnerAdapter t = ((Spinner) thespinner).getAdapter();
        try {
            for (int j = 0; j < t.getCount(); j++) {
                if (t.getItem(j).toString().equals(selectedItem)) {
                    ((Spinner) thespinner).setSelection(j, false);
                }
            }
        } catch (Exception ex) {
        }

    }

    public void SetCustomAcField(View thespinner, String selectedItem) {

        ((AutoCompleteTextView) thespinner).setText(selectedItem);
    }

    /**
     * Returns the key of the first entry, in map iteration order, whose value equals the given
     * one, or null when none matches. The value must not be null.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }




    public void CalculateInternalStats() {

        // Every internal location gets ceil(mass / 10) points; for example, 45 tons gives 5.
        int inspoint = (int) MechCommon.ceil(vehicle.get_mass() / 10.0, false);

        vehicle.set_ifront(inspoint);
        vehicle.set_ileft(inspoint);
        vehicle.set_iright(inspoint);
        vehicle.set_irear(inspoint);
        // Rear side locations exist only on superheavy non-VTOL vehicles. The rotor exists only on
        // VTOLs, and every other location is zeroed.
        if (vehicle.isSuperheavy() && !vehicle.get_config().contains("V.T.O.L")) {
            vehicle.set_irleft(inspoint);
            vehicle.set_irright(inspoint);
        } else {
            vehicle.set_irleft(0);
            vehicle.set_irright(0);
        }
        if (vehicle.get_config().contains("V.T.O.L")) {
            vehicle.set_irotor(inspoint);
        } else {
            vehicle.set_irotor(0);
        }

        if (vehicle.isTurret1()) {
            vehicle.set_iturret(inspoint);
        } else {
            // Without a turret, its armor is cleared along with its structure, so no stale armor
            // is kept.
            vehicle.set_iturret(0);
            vehicle.set_aturret(0);
        }
        if (vehicle.isTurret2()) {
            vehicle.set_iturret2(inspoint);
        } else {
            vehicle.set_iturret2(0);
            vehicle.set_aturret2(0);
        }

        // CalculateFactors runs last because it reads the structure values set above.
        vehicle.CalculateFactors();

    }

    public int SetEngineRating() {
        int trat = vehicle.getNum_walking();
        // The rating is walking MP times mass, raised by 1.2 for primitive engines, then reduced
        // by the suspension factor and passed through RoundTo5Up. For example, 5 × 50 = 250, and
        // subtracting a suspension of 40 gives 210. Results below 10 are raised to 10.
        int result = (trat * vehicle.get_mass());
        if (vehicle.get_enginetype().contains("Primitive")) result = (int) VehicleCommon.RoundTo5Up((double) (trat * vehicle.get_mass()) * 1.2, false);

        result = (int) MechCommon.RoundTo5Up(result - vehicle.getSuspensionfactor(), false);
        if (result < 10) result = 10;
        return result;
    }



    public void CalculateEngineStats() {

        int enginerating = 0;

        int suspensionfactor = vc.getSuspensionFactor(vehicle.get_config(), vehicle.get_mass());
        vehicle.setSuspensionfactor(suspensionfactor);

        enginerating = SetEngineRating();

        if (enginerating > 400) {
            if (enginerating > 500) {
                // Only ratings above 500 are capped, so the outer check against 400 never changes
                // the result. Walking MP is lowered to floor((suspension + 400) / mass) and the
                // rating recomputed. For example, mass 50 and suspension 40 give 440 / 50 = 8, and
                // 8 × 50 − 40 = 360.
                int trat = (int) Math.floor((suspensionfactor + 400) / vehicle.get_mass());
                vehicle.setNum_walking(trat);
                vehicle.set_walking(Integer.toString(trat));
                enginerating = SetEngineRating();
            }
        }

        MechCommon.EngineSpec tes = vc.getEngineSpec(enginerating);

        vehicle.set_enginerating(enginerating);

        Integer[] sinks = VehicleCommon.getEngineSinksandSpace(vehicle.get_enginetype(), vehicle.getTechbase_engine());

        // Fractional accounting replaces the table masses with fixed multiples of the standard
        // mass. For example, a standard mass of 4 gives XL 2, compact 6 and I.C.E. 8.
        if (vehicle.isFractionalaccounting()) {
            tes.compact = tes.standard * 1.5;
            tes.light = tes.standard * 0.75;
            tes.xl = tes.standard * 0.5;
            tes.xxl = tes.standard * .333;
            tes.ice = tes.standard * 2;
            tes.cell = tes.standard * 1.2;
            tes.fission = tes.standard * 1.75;
        }
        if (tes != null) {
            vehicle.set_enginecrits(sinks[1]);
            vehicle.set_enginemass(tes.standard);
            vehicle.setBonusheatsinks(sinks[0]);

            // The "Large-" prefix is stripped first, so large variants pick the same mass
            // multiplier as the base type. Any type not listed keeps the standard mass.
            String enginetype = vehicle.get_enginetype().replace("Large-", "");

            if (enginetype.equals("XL Fusion") || enginetype.equals("Prototype XL Fusion") || enginetype.equals("Primitive XL Fusion"))
                vehicle.set_enginemass(tes.xl);
            if (enginetype.equals("Light Fusion"))
                vehicle.set_enginemass(tes.light);
            if (enginetype.equals("Compact Fusion"))
                vehicle.set_enginemass(tes.compact);
            if (enginetype.equals("Fission")) {
                vehicle.set_enginemass(tes.fission);
            }
            if (enginetype.equals("Fuel Cell")) {
                vehicle.set_enginemass(tes.cell);
            }
            if (enginetype.equals("I.C.E.")) {
                vehicle.set_enginemass(tes.ice);
            }
            if (enginetype.equals("XXL Fusion"))
                vehicle.set_enginemass(tes.xxl);
            // "No Engine" clears the rating, mass and crits and turns off the supercharger. The
            // shielding and power-amplifier choice still follows sinks[2].
            if (enginetype.equals("No Engine")) {
                vehicle.set_enginerating(0);
                vehicle.set_enginemass(0);
                vehicle.set_enginecrits(0);
                vehicle.setSupercharger(false);
            }

            // sinks[2] == 1 means the engine needs shielding, at half the engine mass. Shielding
            // and power amplifiers are exclusive: exactly one of them is enabled.
            if (sinks[2] == 1) {
                // Shielding kell!!
                vehicle.setShielding(true);
                vehicle.set_shielding("Shielding & Transmission Equipment:");
                vehicle.set_shieldingcrits(0);

                vehicle.set_shieldingmass(MechCommon.RoundToHalfUp(vehicle.get_enginemass() * 0.5, vehicle.isFractionalaccounting()));
                vehicle.setPoweramplifier(false);
                vehicle.set_poweramplifier("N/A");

            } else {
                vehicle.setShielding(false);
                vehicle.set_shielding("N/A");
                vehicle.set_shieldingcrits(0);
                vehicle.set_shieldingmass(0);
                vehicle.setPoweramplifier(true);
                vehicle.set_poweramplifier("Power Amplifiers:");
            }

            // Hovercraft need engine plus shielding to be at least 20% of total mass. This runs
            // after the shielding is sized, so shielding stays based on the unraised engine mass.
            // For example, at 30 tons with 4 tons of engine and no shielding, the engine is raised
            // to 6.
            if (vehicle.get_config().contains("Hovercraft")) {
                if (vehicle.get_enginemass() + vehicle.get_shieldingmass() < vehicle.get_mass() * 0.2) {
                    vehicle.set_enginemass((vehicle.get_mass() * 0.2) - vehicle.get_shieldingmass());
                }
            }
            //Supercharger
            if (vehicle.isSupercharger()) {
                vehicle.setSupercharger(true);
                vehicle.set_enginespeccrits(1);
                // The supercharger weighs a tenth of the engine mass, rounded by RoundToHalf, and
                // takes 1 crit. It is sized after the hovercraft floor, so it follows the raised
                // engine mass.
                vehicle.set_enginespecmass(VehicleCommon.RoundToHalf(vehicle.get_enginemass() / 10, vehicle.isFractionalaccounting()));
            } else {
                vehicle.setSupercharger(false);
                vehicle.set_enginespeccrits(0);
                vehicle.set_enginespecmass(0);
            }


        }
    }



}

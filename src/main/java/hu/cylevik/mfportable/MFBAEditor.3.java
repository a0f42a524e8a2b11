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

public class MFBAEditor extends AppCompatActivity {

    public static DatabaseHandler db;
    MFCommon mfc;

    int selectedid = -1;
    MechDetail mech;
    boolean recalcbvonthefly;

    ViewPager2 mViewPager;

    BAEditorFragment detailfragment;
    BAEditorBattletechFragment battletechfragment;
    BAEditorBrowseFragment browsefragment;

    
    /**
     * Does nothing outside edit mode or while a sync runs. Callers cannot tell a skipped save from
     * a completed one.
     */
    public void SaveMech() {

        if (!editmode)
            return;

        if (syncinprogress)
            return;

        // The design limit blocks only new designs (negative id), so existing ones can still be
        // updated. Any exception from the count check is swallowed and the save goes on.
        try {
            if (db.CheckCustomMechCount(1) == false) {
                if (mech.get_id() < 0) {
                    ShowUpgrade();
                    return;
                }
            }
        }catch (Exception e){}

        // Copies the UI values into mech first, so the checks below test what the user typed.
        detailfragment.WriteBack();

        if (mech.get_name().length() < 1) {
            MFCommon.ShowDialog("Cannot save design without name", "Error", this);
            return;
        }

        if (mech.get_name().length() > 60) {
            MFCommon.ShowDialog("Name is too long", "Error", this);
            return;
        }

        if (mech.get_varnt().length() > 60) {
            MFCommon.ShowDialog("Code/variant is too long", "Error", this);
            return;
        }

        if (mech.get_manufacturer().length() > 250) {
            MFCommon.ShowDialog("Manufacturer too long", "Error", this);
            return;
        }

        if (mech.get_location().length() > 250) {
            MFCommon.ShowDialog("Factory location is too long", "Error", this);
            return;
        }

        if (mech.get_communicationsystem().length() > 250) {
            MFCommon.ShowDialog("Communication system is too long", "Error", this);
            return;
        }

        if (mech.get_targetingsystem().length() > 250) {
            MFCommon.ShowDialog("Targeting system is too long", "Error", this);
            return;
        }

        if (mech.get_chassistype().length() > 60) {
            MFCommon.ShowDialog("Chassis is too long", "Error", this);
            return;
        }

        if (mech.get_jumpjetmanufacturer().length() > 60) {
            MFCommon.ShowDialog("Jump jet manufacturer is too long", "Error", this);
            return;
        }

        if (mech.get_armor_manufacturer().length() > 60) {
            MFCommon.ShowDialog("Armor manufacturer is too long", "Error", this);
            return;
        }

        if (mech.get_enginename().length() > 60) {
            MFCommon.ShowDialog("Power plant type is too long", "Error", this);
            return;
        }


        // Sets 2 for a design saved for the first time and 3 for one that already had an id.
        if (selectedid < 0)
            mech.set_active(2);
        else
            mech.set_active(3);

        // SaveData runs before the status check, so the check sees the final values. The contains
        // test keeps repeated saves from appending "(Invalid)" more than once.
        SaveData();

        if (!GetMechEditStatus().message.equals("OK") && !mech.get_varnt().contains("(Invalid)"))
            mech._varnt += "(Invalid)";

        // Empty description fields are stored as "N/A", never as empty strings.
        if (mech.get_overview().length() < 1)
            mech.set_overview("N/A");

        if (mech.get_capabilities().length() < 1)
            mech.set_capabilities("N/A");

        if (mech.get_deployment().length() < 1)
            mech.set_deployment("N/A");

        if (mech.get_variants().length() < 1)
            mech.set_variants("N/A");

        if (mech.get_notable().length() < 1)
            mech.set_notable("N/A");

        if (mech.get_battlehistory().length() < 1)
            mech.set_battlehistory("N/A");


        mech.set_damagefactor("");
        mech.set_battleforce2("");

        // For tech base 2, existing "(IS)"/"(C)" tags are stripped first. Each component then gets
        // the tag for its own tech base, so re-saving never stacks tags. For example, "Endo Steel
        // (C)" with internal tech base 0 becomes "Endo Steel (IS)".
        if (mech.getTechbase() == 2) {
            mech.set_chassistype(mech.get_chassistype().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_internaltype(mech.get_internaltype().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_gyrotype(mech.get_gyrotype().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_enginename(mech.get_enginename().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_armor_manufacturer(mech.get_armor_manufacturer().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_armor_type(mech.get_armor_type().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_heatsink_type(mech.get_heatsink_type().replace("(IS)", "").replace("(C)", "").trim());

            if (mech.getTechbase_internal() == 0 && !mech.get_internaltype().contains("(IS)"))
                mech.set_internaltype(mech.get_internaltype() + " (IS)");
            if (mech.getTechbase_internal() == 1 && !mech.get_internaltype().contains("(C)"))
                mech.set_internaltype(mech.get_internaltype() + " (C)");

            if (mech.getTechbase_gyro() == 0 && !mech.get_gyrotype().contains("(IS)"))
                mech.set_gyrotype(mech.get_gyrotype() + " (IS)");
            if (mech.getTechbase_gyro() == 1 && !mech.get_gyrotype().contains("(C)"))
                mech.set_gyrotype(mech.get_gyrotype() + " (C)");

            if (mech.getTechbase_engine() == 0 && !mech.get_enginename().contains("(IS)"))
                mech.set_enginename(mech.get_enginename() + " (IS)");
            if (mech.getTechbase_engine() == 1 && !mech.get_enginename().contains("(C)"))
                mech.set_enginename(mech.get_enginename() + " (C)");

            if (mech.getTechbase_armor() == 0 && !mech.get_armor_manufacturer().contains("(IS)") )
                mech.set_armor_manufacturer(mech.get_armor_manufacturer() + " (IS)");
            if (mech.getTechbase_armor() == 1 && !mech.get_armor_manufacturer().contains("(C)"))
                mech.set_armor_manufacturer(mech.get_armor_manufacturer() + " (C)");


            if (mech.getTechbase_armor() == 0 && !mech.get_armor_type().contains("(IS)"))
                mech.set_armor_type(mech.get_armor_type() + " (IS)");
            if (mech.getTechbase_armor() == 1 && !mech.get_armor_type().contains("(C)"))
                mech.set_armor_type(mech.get_armor_type() + " (C)");


            if (mech.getTechbase_heatsink() == 0 && !mech.get_heatsink_type().contains("(IS)"))
                mech.set_heatsink_type(mech.get_heatsink_type() + " (IS)");
            if (mech.getTechbase_heatsink() == 1 && !mech.get_heatsink_type().contains("(C)"))
                mech.set_heatsink_type(mech.get_heatsink_type() + " (C)");

            if (mech.getTechbase_myomer() == 0 && !mech.get_heatsink_type().contains("(IS)"))
                mech.set_heatsink_type(mech.get_heatsink_type() + " (IS)");
        }


        RefreshViews();

        // When BV is not kept current during editing, it is recalculated here before the record is
        // written.
        if (recalcbvonthefly == false)
            ReCalcBV(true);

        // Internal points are stored together with the armor points only for the saved record
        int tmparm = mech.get_armor_points();
        mech.set_armor_points(tmparm + mech.get_internalpoints());

        // The order is swarm/leg/mechanized/AP. For example, swarm and AP only gives
        // "Yes/No/No/Yes".
        mech.setBa_attacks((mech.ba_swarm_attack ? "Yes" : "No") + "/" +
                (mech.ba_leg_attack ? "Yes" : "No") + "/" +
                (mech.ba_mechanized ? "Yes" : "No") + "/" +
                (mech.ba_ap ? "Yes" : "No"));

        mech.set_jumpjetmanufacturer(mech.getJumpjettype());



        selectedid = db.SaveCustomMech(mech);
        // Restored before the result is checked, so the in-memory armor count never keeps the
        // internal points, whether the save worked or not.
        mech.set_armor_points(tmparm);

        // An id below -500 marks a failed save. Any other value is taken as the stored id, and the
        // design counts as saved.
        if (selectedid < -500)
        {
            MFCommon.ShowDialog("Could not save design", "error", this);
        }
        else {
            mech.set_id(selectedid);
            saved = true;
        }


        if (browsefragment != null)
            browsefragment.RefreshMechlist(browsefragment.whr);
        if (detailfragment != null)
            detailfragment.RefreshASCard();

    }

    public void CancelEditDialog() {

        try {
            // Showing a dialog on a finishing activity would fail, so it is skipped.
            if (isFinishing())
                return;

            View dialogContentView = LayoutInflater.from(this).inflate(R.layout.message, null);

            TextView msg = dialogContentView.findViewById(R.id.msg_text);
            ImageView icon = dialogContentView.findViewById(R.id.msg_icon);

            // A negative id means the design was never stored, so the prompt offers to discard it
            // rather than to quit.
            if (mech.get_id() < 0)
                msg.setText("Do you want to discard this design?");
            else
                msg.setText("Are you sure to quit without saving?");

            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));

            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();
            dialogBuilder.setView(dialogContentView);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    dialog.dismiss();
                }
            });

            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialogBuilder.show();
        } catch (Exception e) {
        }

    }

    /**
     * Clearing editmode turns any later SaveMech call into a no-op until editing starts again.
     */
    public void CancelEdit()
    {
        selectedid = -1;
        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();

        mViewPager.setCurrentItem(0);

        editmode = false;
    }

    boolean editmode = false;
    boolean saved = true;
    
    public void SetCustomSpinner_w_Datasource(String sql, View thespinner, String selvalue)
    {
        SetCustomSpinner_w_Datasource(sql,thespinner, selvalue, null);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String selvalue, List<String> data)
    {
        SetCustomSpinner_w_SimpleDatasource(thespinner, selvalue, data, R.layout.mecheditor_spinner_item);
    }

    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View thespinner, String selvalue, List<String> data)
    {
        SetCustomSpinner_w_SimpleDatasource(thespinner, selvalue, data, R.layout.mecheditor_spinner_item_nomarquee);
    }

    /**
     * Selects the last entry equal to selvalue, without animation. If nothing matches or selvalue
     * is empty, the adapter's default item stays selected. A null selvalue throws inside the try
     * and is ignored.
     */
    public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String selvalue, List<String> data, int layout)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MFBAEditor.this, layout, data);

        Spinner mspinner = (Spinner) thespinner;
        mspinner.setAdapter(adapter);

        try {
            if (selvalue.length() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).equals(selvalue))
                        mspinner.setSelection(i, false);
                }
            }
        } catch (Exception e){}
    }

    /**
     * With customdata, only the values fill the list; the ids are dropped, so callers must map a
     * selected value back to its id themselves.
     */
    public void SetCustomSpinner_w_Datasource(String sql, View thespinner, String selvalue, List<IdValuePair> customdata)
    {
        List<String> Apps = new ArrayList<String>();
        final ArrayAdapter<String> adapter;

        if (customdata == null) {
            Apps = DatabaseHandler.getGeneralAdapter(sql);
            adapter = new ArrayAdapter<String>(MFBAEditor.this, R.layout.mecheditor_spinner_item, Apps);
        }
        else
        {
            for (IdValuePair v : customdata)
            {
                Apps.add(v.getValue());
            }
            adapter = new ArrayAdapter<String>(MFBAEditor.this, R.layout.mecheditor_spinner_item, Apps);
        }

        Spinner mspinner = (Spinner) thespinner;
        mspinner.setAdapter(adapter);

            try {
                if (selvalue.length() > 0) {
                    for (int i = 0; i < Apps.size(); i++) {
                        if (Apps.get(i).equals(selvalue))
                            mspinner.setSelection(i, false);
                    }
                }
            } catch (Exception e){}

    }

    public void SetCustomAcField_w_Datasource(String sql, final View thespinner, String selvalue, List<String> customdata)
    {
        ArrayAdapter<String> adapter;

        if (customdata == null) {
            List<String> data = DatabaseHandler.getGeneralAdapter(sql);
            adapter = new ArrayAdapter<String>(MFBAEditor.this, R.layout.mecheditor_spinner_item, data);
        }
        else
            adapter = new ArrayAdapter<String>(MFBAEditor.this, R.layout.mecheditor_spinner_item, customdata);


        AutoCompleteTextView mspinner = (AutoCompleteTextView) thespinner;
        mspinner.setAdapter(adapter);
        mspinner.setText(selvalue);
        // Returns false so the normal touch handling, such as cursor placement, still runs after
        // the dropdown opens.
        mspinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    ((AutoCompleteTextView) thespinner).showDropDown();
                    ((AutoCompleteTextView) thespinner).requestFocus();
                } catch (Exception e){}

                return false;
            }
        });

        mspinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    try {
                        ((AutoCompleteTextView) view).showDropDown();
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Suggestions appear after a single typed character.
        mspinner.setThreshold(1);

    }

    public void SetField(View thefield, String value)
    {
        EditText editText = (EditText) thefield;
        editText.setText(value);
    }

    public void SetTextField(View thefield, String value)
    {
        TextView editText = (TextView) thefield;
        editText.setText(value);
    }

    public void SetCheckbox(View cb, boolean checked)
    {
        CheckBox checkBox =(CheckBox)cb;
        checkBox.setChecked(checked);
    }

    /**
     * Matches on the item's toString. A null adapter or a null item throws inside the try, and the
     * selection is left unchanged.
     */
    public void SetCustomSpinner(View thespinner, String selvalue)
    {
        Spinner mspinner = (Spinner) thespinner;

        SpinnerAdapter data =mspinner.getAdapter();

        try {

            for (int i = 0; i < data.getCount(); i++)
            {
                if (data.getItem(i).toString().equals(selvalue))
                    mspinner.setSelection(i,false);
            }
        } catch (Exception e){}
    }

    public void SetCustomAcField(View thespinner, String selvalue)
    {
        AutoCompleteTextView mspinner = (AutoCompleteTextView) thespinner;
        mspinner.setText(selvalue);
    }


    /**
     * Returns the key of the first matching entry in the map's iteration order, or null when none
     * matches. A null value throws.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void CalculateInternalStats()
    {

        // Clan tech with "Standard" internal structure still uses the IS chassis weight. The
        // weight is scaled by 0.001, so 250 becomes 0.25. If baclass is null, the mass keeps its
        // previous value.
        if (mech.baclass != null) {
            if (mech.getTechbase_internal() == 0)
                mech.set_internalmass(mech.baclass.chassis_weight_is * 0.001);
            else
            {
                if (mech.get_internaltype().contains("Standard"))
                {
                    mech.set_internalmass(mech.baclass.chassis_weight_is * 0.001); // is
                }else
                {
                    mech.set_internalmass(mech.baclass.chassis_weight_clan * 0.001); // clan
                }


            }
        }
        // Battle armor internals are fixed at 1 point and no crits.
        mech.set_internalpoints(1);
        mech.set_internalcrits(0);

        mech.set_internallocation("N/A");
        mech.set_chassistype(mech.getBaclass().name);

        mech.CalculateFactors();
    }


    public void CalculateEngineStats()
    {

        // Only walking MP above the class's free minimum costs mass, and quads use their own
        // minimum. For example, a free minimum of 1, walking 3, and 80 per additional MP gives 2 *
        // 80 * 0.001 = 0.16. Walking below the minimum is clamped to 0, not negative mass.
        int base =  mech.baclass.min_free_ground_mp;

        if (mech.isQuad())
            base = mech.baclass.min_free_ground_mp_quad;


        int diff = (mech.getNum_walking() - base) ;

        if  (diff < 0)
            diff = 0;

        mech.set_enginemass(diff * mech.baclass.weight_per_additional_mp * 0.001);
        mech.set_enginecrits(0);
        mech.set_enginerating(0);
        mech.set_enginename("Power Armor");
        mech.set_enginespec("N/A");
        mech.set_enginespeccrits(-1);
        mech.set_enginespecmass(0);
    }


    /**
     * The armor type is matched case-insensitively. Any type containing "hardened" gives -1
     * running MP, and every other type gives 0.
     */
    public int GetRunningModifiers() {
        int myomer_running_modifier = 0;

        if (mech.get_armor_type().toLowerCase().contains("hardened"))
            myomer_running_modifier -= 1;


        return myomer_running_modifier;
    }



    boolean syncinprogress = false;

}

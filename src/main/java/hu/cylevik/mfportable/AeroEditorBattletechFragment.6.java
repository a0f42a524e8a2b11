package hu.cylevik.mfportable;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are shown and hidden by unit type code and rules level. The int row fields are positions
 * inside OTHEREQUIPMENTS and are passed with it to setSimpleEquipmentVisible.
 */
public class AeroEditorBattletechFragment extends Fragment implements Serializable {
    List<String> sinks;
    LinearLayout OTHEREQUIPMENTS;
    LinearLayout summaries;
    View myrootview;
    MFAeroEditor mf;
    boolean editorstyle;
    public boolean cargocap_editorstyle=true;
    int FIRECONTROLCOMPUTER_ROW;
    int TARCOMP_ROW;
    int CASE_EQ_ROW;
    int CASE2_EQ_ROW;
    int LAM_EQ_ROW;
    int DRONEOS_ROW;
    int BLUESHIELD_ROW;
    int LITHIUM_FUSION_BATTERY_ROW;
    int WOB_SUPER_JUMP_ROW;
    int ATAC_ROW;
    int DTACS_ROW;
    int SDS_SELF_DESTRUCT_ROW;
    int SDS_JAMMER_ROW;
    int POWERAMPLIFIER_ROW;
    int TOWING_ADAPTER_ROW;
    int ENERGY_COLLECTING_SAIL_ROW;
    int ENERGY_STORAGE_BATTERY_ROW;
    int PCMT_ROW;
    int SPACE_STATION_KF_ADAPTER_ROW;
    int NAVAL_C3_ROW;
    int NCSS_ROW;


    public void SetArmorSpinners()
    {
        // Factors must be recalculated first, because the free and maximum armor values used for
        // the ranges below come from them. This runs even when spinners are not in use.
        mf.aero.CalculateFactors();
        if(editorstyle) {
            List<String> afront_data = new ArrayList<String>();
            // The range is inclusive at both ends. For example, a free value of 2 and a maximum of
            // 5 give "2", "3", "4", "5". If the free value exceeds the maximum, the list is empty.
            // All six locations get the same range, and each spinner is preset to its current
            // value as a string.
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                afront_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.afront), Integer.toString(mf.aero.get_afront()), afront_data);
            List<String> aleft_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                aleft_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aleft), Integer.toString(mf.aero.get_afleft()), aleft_data);
            List<String> aright_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                aright_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aright), Integer.toString(mf.aero.get_afright()), aright_data);
            List<String> arleft_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                arleft_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arleft), Integer.toString(mf.aero.get_aaleft()), arleft_data);
            List<String> arright_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                arright_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arright), Integer.toString(mf.aero.get_aaright()), arright_data);
            List<String> arear_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                arear_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arear), Integer.toString(mf.aero.get_arear()), arear_data);
        }
    }

    public void ChangeHeatsinks()
    {
        // The list is cleared and refilled in place rather than reassigned, and the spinner's
        // adapter is then told the data changed. The adapter must be a BaseAdapter, or the cast
        // below throws.
        sinks.clear();
        // Choices run from the bonus heat sink count up to 99. For example, a bonus of 10 gives 90
        // entries, "10" to "99". A bonus of 100 or more leaves the list empty.
        for(int i=mf.aero.getBonusheatsinks();i<100;i++)
            sinks.add(Integer.toString(i));
        Spinner heatsink_capacity = myrootview.findViewById(R.id.heatsink_capacity);
        ((BaseAdapter)heatsink_capacity.getAdapter()).notifyDataSetChanged();
    }


    public void SetConfig()
    {
        // Note the differing bounds: the VSTOL cell includes type 20, while the engine rating cell
        // stops below 20.
        if(mf.aero.get_utype()<=20) myrootview.findViewById(R.id.vstol_cell).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.vstol_cell).setVisibility(View.GONE);

        if(mf.aero.get_utype()<20) myrootview.findViewById(R.id.enginerating_cell).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.enginerating_cell).setVisibility(View.GONE);

        // The KF drive and jump sail rows appear only for types 40 to 59.
        if(mf.aero.get_utype()>=40&&mf.aero.get_utype()<60)
        {
            myrootview.findViewById(R.id.kfdriverow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.jumpsailrow).setVisibility(View.VISIBLE);
        }
        else {
            myrootview.findViewById(R.id.kfdriverow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.jumpsailrow).setVisibility(View.GONE);
        }

        // Type 10 alone shows the heat sink cf field and hides the in-engine heat sink cell.
        if(mf.aero.get_utype()==10)
        {
            myrootview.findViewById(R.id.heatsink_capacity).setVisibility(View.GONE);
            myrootview.findViewById(R.id.heatsink_capacity_editor).setVisibility(View.GONE);
            myrootview.findViewById(R.id.heatsink_cf).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.heatsink_inengine_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.fueltons).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.fueltons_editor).setVisibility(View.GONE);
        }
        else
        {
            // Below 30 the fixed heat sink and fuel displays are shown; from 30 on the editors
            // replace them.
            if(mf.aero.get_utype()<30)
            {
                myrootview.findViewById(R.id.heatsink_capacity).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.heatsink_capacity_editor).setVisibility(View.GONE);
                myrootview.findViewById(R.id.fueltons).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.fueltons_editor).setVisibility(View.GONE);
            } else {
                myrootview.findViewById(R.id.heatsink_capacity).setVisibility(View.GONE);
                myrootview.findViewById(R.id.heatsink_capacity_editor).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.fueltons).setVisibility(View.GONE);
                myrootview.findViewById(R.id.fueltons_editor).setVisibility(View.VISIBLE);
            }


            myrootview.findViewById(R.id.heatsink_cf).setVisibility(View.GONE);
            myrootview.findViewById(R.id.heatsink_inengine_cell).setVisibility(View.VISIBLE);
        }


        if(mf.aero.get_utype()<20&&mf.aero.getRuleslevel()>3)
        {
            myrootview.findViewById(R.id.radicalheatsinksystem).setVisibility(View.VISIBLE);
        }
        else
            myrootview.findViewById(R.id.radicalheatsinksystem).setVisibility(View.GONE);

        if(mf.aero.get_utype()<20)
        {
            myrootview.findViewById(R.id.burndays_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.maxburndays_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.fueluse_cell).setVisibility(View.GONE);
        }
        else
        {
            myrootview.findViewById(R.id.fueluse_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.burndays_cell).setVisibility(View.VISIBLE);
            // Types 40 and 70 count stationary days and have no maximum burn days cell.
            if(mf.aero.get_utype()==40||mf.aero.get_utype()==70)
            {
                mf.SetTextField(myrootview.findViewById(R.id.burndays_label), "Stationary days");
                myrootview.findViewById(R.id.maxburndays_cell).setVisibility(View.GONE);
            }
            else
            {
                mf.SetTextField(myrootview.findViewById(R.id.burndays_label), "1g burn days");
                myrootview.findViewById(R.id.maxburndays_cell).setVisibility(View.VISIBLE);
            }
        }




        // Below type 20 the crew and food rows are hidden and both automatic-management checkboxes
        // are forced off, so a hidden option cannot stay switched on.
        if(mf.aero.get_utype()<20)
        {
            myrootview.findViewById(R.id.foodrow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.crewtable).setVisibility(View.GONE);
            myrootview.findViewById(R.id.crewminrow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.addcrew_addrow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.automatic_crew_management_row).setVisibility(View.GONE);
            mf.SetCheckbox(myrootview.findViewById(R.id.automatic_food_management),false);
            mf.SetCheckbox(myrootview.findViewById(R.id.automatic_crew_management),false);

        }
        else
        {
            myrootview.findViewById(R.id.foodrow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.crewtable).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.addcrew_addrow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.automatic_crew_management_row).setVisibility(View.VISIBLE);


        }

        {
            // Labels index the name array up to 2 below type 40 and up to 4 from type 40 on.
            // getLocationNames must return at least 3 or 5 names respectively.
            String[] armorlocnames= AeroCommon.getLocationNames(mf.aero.get_utype());
            if(mf.aero.get_utype()<40)
            {
                myrootview.findViewById(R.id.heavy_armor_row).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.ileft_label), armorlocnames[1]);
                mf.SetTextField(myrootview.findViewById(R.id.iright_label), armorlocnames[2]);
            }
            else
            {
                myrootview.findViewById(R.id.heavy_armor_row).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.ileft_label), armorlocnames[1]);
                mf.SetTextField(myrootview.findViewById(R.id.iright_label), armorlocnames[2]);
                mf.SetTextField(myrootview.findViewById(R.id.irleft_label), armorlocnames[3]);
                mf.SetTextField(myrootview.findViewById(R.id.irright_label), armorlocnames[4]);
            }
        }

        // Reapplied with the current mode because the rear-side armor controls depend on the type,
        // which may have just changed.
        ChangeArmorEditors(editorstyle);

        // The same type bands are used for the towing adapter row below.
        if((mf.aero.get_utype()>=20&&mf.aero.get_utype()<40)||(mf.aero.get_utype()>=50&&mf.aero.get_utype()<70))
        {
            myrootview.findViewById(R.id.armor_optimize_cell).setVisibility(View.VISIBLE);
        }
        else
            myrootview.findViewById(R.id.armor_optimize_cell).setVisibility(View.GONE);


        // Shown from type 40 upward, except type 52.
        myrootview.findViewById(R.id.dropshipcapacity_row).setVisibility(mf.aero.get_utype()>=40&&mf.aero.get_utype()!=52?View.VISIBLE:View.GONE);

        if(mf.aero.get_utype()>=20) myrootview.findViewById(R.id.lifeboat_row).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.lifeboat_row).setVisibility(View.GONE);

        if(mf.aero.get_utype()>=20) myrootview.findViewById(R.id.spareparts_row).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.spareparts_row).setVisibility(View.GONE);


        // Each equipment row's visibility is recomputed from the type and rules level only when
        // SetConfig runs.
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, POWERAMPLIFIER_ROW,mf.aero.get_utype()==10);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, FIRECONTROLCOMPUTER_ROW,mf.aero.get_utype()>=20);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, TARCOMP_ROW,mf.aero.get_utype()<20&&mf.aero.ruleslevel>1);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, CASE_EQ_ROW,mf.aero.get_utype()<20&&mf.aero.ruleslevel>1);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, CASE2_EQ_ROW,mf.aero.get_utype()<20&&mf.aero.ruleslevel>3);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, DRONEOS_ROW,mf.aero.get_utype()<20&&mf.aero.ruleslevel>2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, BLUESHIELD_ROW,mf.aero.get_utype()<20&&mf.aero.ruleslevel>3&&mf.aero.get_utype()!=13);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, LAM_EQ_ROW,mf.aero.get_utype()==13);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, LITHIUM_FUSION_BATTERY_ROW,mf.aero.get_utype()>=40&&mf.aero.get_utype()<60 && mf.aero.ruleslevel > 2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, TOWING_ADAPTER_ROW,((mf.aero.get_utype() >= 20&&mf.aero.get_utype() < 40) || (mf.aero.get_utype() >= 50&&mf.aero.get_utype() < 70)) && mf.aero.ruleslevel > 2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, ENERGY_COLLECTING_SAIL_ROW,mf.aero.get_utype()>=70 && mf.aero.ruleslevel > 2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, ENERGY_STORAGE_BATTERY_ROW,mf.aero.get_utype()>=70 && mf.aero.ruleslevel > 2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, PCMT_ROW,mf.aero.ruleslevel > 2 && mf.aero.get_utype()>=70);
        // Only offered at mass 100000 or less.
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, SPACE_STATION_KF_ADAPTER_ROW,mf.aero.ruleslevel > 2 && mf.aero.get_utype()>=70&&mf.aero._mass<=100000);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, NAVAL_C3_ROW,mf.aero.get_utype()>=20&&mf.aero.ruleslevel > 3);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, NCSS_ROW,mf.aero.get_utype()>=20&&mf.aero.ruleslevel > 2);
        // Depends on isLithiumfusionbattery as well as the type, so toggling the battery does not
        // change this row until SetConfig runs again.
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, WOB_SUPER_JUMP_ROW,mf.aero.get_utype()>=40&&mf.aero.get_utype()<60&&mf.aero.isLithiumfusionbattery()&&mf.aero.ruleslevel > 3);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, ATAC_ROW,mf.aero.ruleslevel > 3 && ((mf.aero.get_utype() >= 50&&mf.aero.get_utype() < 70)||(mf.aero.get_utype()>=30&&mf.aero.get_utype()<40)||(mf.aero.get_utype()>=70)));
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, DTACS_ROW,mf.aero.ruleslevel > 3 && mf.aero.get_utype() >= 30&&!mf.aero.roboticcrew);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, SDS_SELF_DESTRUCT_ROW,mf.aero.ruleslevel > 3 && ((mf.aero.get_utype() >= 20&&mf.aero.get_utype() < 40)|| (mf.aero.get_utype() >= 50)));
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, SDS_JAMMER_ROW,mf.aero.ruleslevel > 3 && mf.aero.get_utype() >= 50&&mf.aero.get_utype() < 70);


        myrootview.findViewById(R.id.gravdeck_section).setVisibility(mf.aero.get_utype()>=40?View.VISIBLE:View.GONE);
        myrootview.findViewById(R.id.aeroeditor_gravdecksection).setVisibility(mf.aero.get_utype()>=40?View.VISIBLE:View.GONE);

        myrootview.findViewById(R.id.cargobays_section).setVisibility(mf.aero.get_utype()>=20?View.VISIBLE:View.GONE);
        myrootview.findViewById(R.id.aeroeditor_cargobaysection).setVisibility(mf.aero.get_utype()>=20?View.VISIBLE:View.GONE);
        // Reapplied with the current mode so the capacity label matches it.
        ChangeCargoCapEditors(cargocap_editorstyle);

        ChangeKFDrive();


        // The BV summary cells live in the separate summaries view, not under myrootview.
        if(mf.aero.get_utype()<30)
        {
            summaries.findViewById(R.id.summary_bv2_cell).setVisibility(View.VISIBLE);
            summaries.findViewById(R.id.summary_bv1_cell).setVisibility(View.VISIBLE);
        }
        else
        {
            summaries.findViewById(R.id.summary_bv2_cell).setVisibility(View.GONE);
            summaries.findViewById(R.id.summary_bv1_cell).setVisibility(View.GONE);
        }
    }

    /**
     * Switches between spinner mode (true) and text-edit mode (false). The mode is stored first so
     * later calls to SetArmorSpinners and SetConfig follow it.
     */
    public void ChangeArmorEditors(boolean b)
    {
        editorstyle=b;
        if(editorstyle)
        {
            myrootview.findViewById(R.id.armor_tonnage).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.afront).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.aleft).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.aright).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.arear).setVisibility(View.VISIBLE);

            myrootview.findViewById(R.id.armor_tonnage_edit).setVisibility(View.GONE);
            myrootview.findViewById(R.id.afront_edit).setVisibility(View.GONE);
            myrootview.findViewById(R.id.aleft_edit).setVisibility(View.GONE);
            myrootview.findViewById(R.id.aright_edit).setVisibility(View.GONE);
            myrootview.findViewById(R.id.arear_edit).setVisibility(View.GONE);

            // Rear-side armor locations exist only from type 40 on, matching the heavy armor row
            // in SetConfig.
            if(mf.aero.get_utype()>=40) {
                myrootview.findViewById(R.id.arright).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.arleft).setVisibility(View.VISIBLE);
            }
            else
            {
                myrootview.findViewById(R.id.arright).setVisibility(View.GONE);
                myrootview.findViewById(R.id.arleft).setVisibility(View.GONE);
            }
            myrootview.findViewById(R.id.arright_edit).setVisibility(View.GONE);
            myrootview.findViewById(R.id.arleft_edit).setVisibility(View.GONE);

            // Only alpha changes for these two indicators, so both keep their place in the layout.
            myrootview.findViewById(R.id.armor_editor_spinner).setAlpha(1.0f);
            myrootview.findViewById(R.id.armor_editor_edit).setAlpha(0.0f);
        }
        else {
            myrootview.findViewById(R.id.armor_tonnage).setVisibility(View.GONE);
            myrootview.findViewById(R.id.afront).setVisibility(View.GONE);
            myrootview.findViewById(R.id.aleft).setVisibility(View.GONE);
            myrootview.findViewById(R.id.aright).setVisibility(View.GONE);
            myrootview.findViewById(R.id.arear).setVisibility(View.GONE);

            myrootview.findViewById(R.id.armor_tonnage_edit).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.afront_edit).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.aleft_edit).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.aright_edit).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.arear_edit).setVisibility(View.VISIBLE);


            // In edit mode the rear-side spinners are always hidden, whatever the type.
            myrootview.findViewById(R.id.arright).setVisibility(View.GONE);
            myrootview.findViewById(R.id.arleft).setVisibility(View.GONE);
            if(mf.aero.get_utype()>=40) {
                myrootview.findViewById(R.id.arright_edit).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.arleft_edit).setVisibility(View.VISIBLE);
            }
            else
            {
                myrootview.findViewById(R.id.arright_edit).setVisibility(View.GONE);
                myrootview.findViewById(R.id.arleft_edit).setVisibility(View.GONE);
            }
            myrootview.findViewById(R.id.armor_editor_spinner).setAlpha(0.0f);
            myrootview.findViewById(R.id.armor_editor_edit).setAlpha(1.0f);
        }
    }

    /**
     * True means bays are entered by weight, false by capacity. It defaults to true.
     */
    public void ChangeCargoCapEditors(boolean b)
    {
        cargocap_editorstyle=b;
        if(cargocap_editorstyle)
        {
            mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_label), "Bay Weight");
            myrootview.findViewById(R.id.cargocap_editor_tons).setAlpha(1.0f);
            myrootview.findViewById(R.id.cargocap_editor_cap).setAlpha(0.0f);
        }
        else {
            mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_label), "Capacity");
            myrootview.findViewById(R.id.cargocap_editor_tons).setAlpha(0.0f);
            myrootview.findViewById(R.id.cargocap_editor_cap).setAlpha(1.0f);
        }
    }

    /**
     * Rebuilds the editor after the unit type changes. SetConfig runs first so visibility matches
     * the new type before the spinners and heat sinks are refilled. CalculateFactors then runs
     * before the second ChangeKFDrive call and before WriteBack and ChangeArmorMass, so those see
     * the recalculated values.
     */
    public void ChangeConfig()
    {
        SetConfig();
        ChangeSpinners();
        ChangeHeatsinks();
        mf.aero.CalculateFactors();
        ChangeKFDrive();
        WriteBack();
        ChangeArmorMass();
    }

}

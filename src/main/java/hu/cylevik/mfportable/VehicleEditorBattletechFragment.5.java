package hu.cylevik.mfportable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The Battletech editor tab. It writes widget choices into mf.vehicle, shows slot and mass totals
 * for each section, and fills the armor spinners.
 */
public class VehicleEditorBattletechFragment extends Fragment implements Serializable {
    View myrootview;
    MFVehicleEditor mf;
    final DecimalFormat dc = MFCommon.dc;

    LinearLayout summaries;

    /**
     * Copies the widget state into mf.vehicle. Each section has its own try/catch, so a bad
     * spinner only logs and skips the rest of that section. Later sections are still saved. A
     * hidden row resets its fields to false, 0 or "", so values from an earlier configuration do
     * not survive.
     */
    public void WriteBack()
    {
        // Nothing is written back until mf.loadcomplete is set.
        if (!mf.loadcomplete)
            return;

        Exception e = null;
        try {
            // A failure here reaches the outer catch, so nothing in the movement block is written.
            // A failure inside the inner try stops at the first failing setter, and the earlier
            // setters stay applied.
            String tentative_walking = ((Spinner) myrootview.findViewById(R.id.walking)).getSelectedItem().toString();
            // Jumping stays "0" when its row is hidden, or when reading its spinner throws. That
            // way a jump value never blocks saving walking MP.
            String tentative_jumping = "0";
            if (myrootview.findViewById(R.id.jumping_cell).getVisibility()== View.VISIBLE) {
                try {
                    tentative_jumping = ((Spinner) myrootview.findViewById(R.id.jumping)).getSelectedItem().toString();
                } catch (Exception ex) {
                }
            }
            try {
                mf.vehicle.setNum_walking(Integer.parseInt(tentative_walking));
                // Running MP is walking MP times 1.5, rounded up: walking 5 gives 7.5, stored as
                // 8; walking 4 gives 6. This must follow the walking setter because it reads the
                // value back.
                mf.vehicle.setNum_running((int) Math.ceil(mf.vehicle.getNum_walking() * 1.5));
                mf.vehicle.setNum_jumping( Integer.parseInt(tentative_jumping));
                Integer.toString(mf.vehicle.getNum_running());
                // The supercharger counts only if the checkbox is both enabled and visible.
                // Otherwise it is forced off.
                if (myrootview.findViewById(R.id.engine_supercharger).isEnabled() && myrootview.findViewById(R.id.engine_supercharger).getVisibility() == View.VISIBLE)
                    mf.vehicle.setSupercharger(((CheckBox) myrootview.findViewById(R.id.engine_supercharger)).isChecked());
                else
                    mf.vehicle.setSupercharger(false);
                // This depends on the supercharger flag set just above, so keep that order. A
                // V.T.O.L config gets "Jet Booster" instead of "Engine Supercharger".
                if (!mf.vehicle.isSupercharger())
                    mf.vehicle.set_enginespec("N/A");
                else if (mf.vehicle.get_config().contains("V.T.O.L"))
                    mf.vehicle.set_enginespec("Jet Booster");
                else
                    mf.vehicle.set_enginespec("Engine Supercharger");
                // This reads the jumping value set a few lines up. With 0 jump MP the jump jet
                // type is cleared rather than read from the spinner.
                if (mf.vehicle.getNum_jumping() > 0)
                    mf.vehicle.setJumpjettype(((Spinner) myrootview.findViewById(R.id.jumpjettype)).getSelectedItem().toString());
                else
                    mf.vehicle.setJumpjettype("");
                mf.vehicle.set_enginetype(mf.vc.EnginetypeToCode(((Spinner) myrootview.findViewById(R.id.enginetype)).getSelectedItem().toString()));

                // A hidden rotor type cell clears the rotor type to "".
                if (myrootview.findViewById(R.id.rotortype_cell).getVisibility() == View.VISIBLE) {
                    mf.vehicle.setRotortype(((Spinner) myrootview.findViewById(R.id.rotortype)).getSelectedItem().toString());
                } else {
                    mf.vehicle.setRotortype("");
                }
                // With the hitch row hidden, both the front and rear hitches are cleared.
                if (myrootview.findViewById(R.id.trailer_hitch_row).getVisibility() == View.VISIBLE) {
                    mf.vehicle.setTrailer_hitch_front(((CheckBox) myrootview.findViewById(R.id.trailer_hitch_front)).isChecked());
                    mf.vehicle.setTrailer_hitch_rear(((CheckBox) myrootview.findViewById(R.id.trailer_hitch_rear)).isChecked());
                } else {
                    mf.vehicle.setTrailer_hitch_front(false);
                    mf.vehicle.setTrailer_hitch_rear(false);
                }
                // MSO options are only kept above rules level 2. At level 2 or below, all five are
                // cleared.
                if (mf.vehicle.getRuleslevel()>2) {
                    if (myrootview.findViewById(R.id.mso_limited_amphibious).getVisibility() == View.VISIBLE)
                        mf.vehicle.setMso_limited_amphibious(((CheckBox) myrootview.findViewById(R.id.mso_limited_amphibious)).isChecked());
                    else
                        mf.vehicle.setMso_limited_amphibious(false);
                    if (myrootview.findViewById(R.id.mso_fully_amphibious).getVisibility() == View.VISIBLE)
                        mf.vehicle.setMso_fully_amphibious(((CheckBox) myrootview.findViewById(R.id.mso_fully_amphibious)).isChecked());
                    else
                        mf.vehicle.setMso_fully_amphibious(false);
                    if (myrootview.findViewById(R.id.mso_flotation_hull).getVisibility() == View.VISIBLE)
                        mf.vehicle.setMso_flotation_hull(((CheckBox) myrootview.findViewById(R.id.mso_flotation_hull)).isChecked());
                    else
                        mf.vehicle.setMso_flotation_hull(false);
                    if (myrootview.findViewById(R.id.mso_dune_buggy).getVisibility() == View.VISIBLE)
                        mf.vehicle.setMso_dune_buggy(((CheckBox) myrootview.findViewById(R.id.mso_dune_buggy)).isChecked());
                    else
                        mf.vehicle.setMso_dune_buggy(false);
                    if (myrootview.findViewById(R.id.mso_environmental_sealing).getVisibility() == View.VISIBLE)
                        mf.vehicle.setMso_environmental_sealing(((CheckBox) myrootview.findViewById(R.id.mso_environmental_sealing)).isChecked());
                    else
                        mf.vehicle.setMso_environmental_sealing(false);
                }
                else {
                    mf.vehicle.setMso_flotation_hull(false);
                    mf.vehicle.setMso_limited_amphibious(false);
                    mf.vehicle.setMso_fully_amphibious(false);
                    mf.vehicle.setMso_environmental_sealing(false);
                    mf.vehicle.setMso_dune_buggy(false);
                }
            } catch (Exception ex) {
                e = ex;
            }
        } catch (Exception ex) {
            e = ex;
        }
        if (e != null)
            Log.d("Movement save exception", e.getMessage());
        try
        {
            mf.vehicle.setHstype(mf.vc.HeatsinktypeToCode(((Spinner)myrootview.findViewById(R.id.heatsink_type)).getSelectedItem().toString()));
        }
        catch (Exception ex)
        {
            Log.d("Heat save exception",ex.getMessage());
        }
        try
        {
            // The cockpit selection is stored twice: as the display text, and as a code from
            // CockpitToCode.
            mf.vehicle.setCockpittype( ((Spinner)myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString());
            mf.vehicle.set_cockpits(mf.vc.CockpitToCode(((Spinner)myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString()));

            mf.vehicle.set_crew(((Spinner)myrootview.findViewById(R.id.crew)).getSelectedItem().toString());
            // Turret lock is only kept while its row is visible. Otherwise it is cleared.
            if (myrootview.findViewById(R.id.turretlock_row).getVisibility() == View.VISIBLE) {
                mf.vehicle.setLockedturret(((CheckBox) myrootview.findViewById(R.id.lock_turrets)).isChecked());
            } else {
                mf.vehicle.setLockedturret(false);
            }

        }
        catch (Exception ex)
        {
            Log.d("Structure save",ex.getMessage());
        }
        try
        {
            mf.vehicle.set_armor_type(mf.vc.ArmortypeToCode(((Spinner)myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString()));

            // With fractional accounting on, the armor tonnage is not taken from the spinner and
            // keeps its current value.
            if (!mf.vehicle.isFractionalaccounting())
                mf.vehicle.set_armor_tonnage(Double.parseDouble(((Spinner) myrootview.findViewById(R.id.armor_tonnage)).getSelectedItem().toString()));
            if (myrootview.findViewById(R.id.armored_motive_system_row).getVisibility()==View.VISIBLE)
            {
                mf.vehicle.setArmored_motive_system(((CheckBox)myrootview.findViewById(R.id.armored_motive_system)).isChecked());
            }
            else
            {
                // A hidden row also zeroes the crits and mass. A visible row only sets the flag
                // and leaves crits and mass as they are.
                mf.vehicle.setArmored_motive_system(false);
                mf.vehicle.setArmored_motive_system_crits(0);
                mf.vehicle.setArmored_motive_system_mass(0.0);
            }
            // These parse the spinner text as int. The entries come from the 0 to 400 lists built
            // in SetArmorSpinners.
            mf.vehicle.set_afront(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.afront)).getSelectedItem().toString()));
            mf.vehicle.set_aleft(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aleft)).getSelectedItem().toString()));
            mf.vehicle.set_aright(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aright)).getSelectedItem().toString()));
            mf.vehicle.set_arear(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arear)).getSelectedItem().toString()));


            // An unchecked or hidden turret zeroes both its armor and its internal value.
            if (myrootview.findViewById(R.id.turret1_row).getVisibility() == View.VISIBLE) {
                mf.vehicle.setTurret1(((CheckBox)myrootview.findViewById(R.id.turret1)).isChecked());
                if (((CheckBox)myrootview.findViewById(R.id.turret1)).isChecked())
                    mf.vehicle.set_aturret(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aturret)).getSelectedItem().toString()));
                else {
                    mf.vehicle.set_aturret(0);
                    mf.vehicle.set_iturret(0);
                }
            }
            else {
                mf.vehicle.set_aturret(0);
                mf.vehicle.set_iturret(0);
            }

            if (myrootview.findViewById(R.id.turret2_row).getVisibility() == View.VISIBLE) {
                mf.vehicle.setTurret2(((CheckBox)myrootview.findViewById(R.id.turret2)).isChecked());
                if (((CheckBox)myrootview.findViewById(R.id.turret2)).isChecked())
                    mf.vehicle.set_aturret2(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aturret2)).getSelectedItem().toString()));
                else {
                    mf.vehicle.set_aturret2(0);
                    mf.vehicle.set_iturret2(0);
                }
            }
            else {
                mf.vehicle.set_aturret2(0);
                mf.vehicle.set_iturret2(0);
            }

            // A hidden rotor row zeroes both the rotor armor and the rotor internal value.
            if (myrootview.findViewById(R.id.rotor_row).getVisibility()==View.VISIBLE)
                mf.vehicle.set_arotor(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arotor)).getSelectedItem().toString()));
            else {
                mf.vehicle.set_arotor(0);
                mf.vehicle.set_irotor(0);
            }

            // Hidden rows zero both the armor and the internal values.
            if (myrootview.findViewById(R.id.superheavy_armor_row).getVisibility()== View.VISIBLE)
            {
                mf.vehicle.set_arleft(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arleft)).getSelectedItem().toString()));
                mf.vehicle.set_arright(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arright)).getSelectedItem().toString()));
            }
            else
            {
                mf.vehicle.set_arleft(0);
                mf.vehicle.set_arright(0);
                mf.vehicle.set_irleft(0);
                mf.vehicle.set_irright(0);
            }
        }
        catch (Exception ex)
        {
            Log.d("Armor save exception",ex.getMessage());
        }
        try
        {
            mf.vehicle.setTarcomp(getEquipmentChecked(R.id.tarcomp_row,R.id.tarcomp));
            mf.vehicle.setBlueshield(getEquipmentChecked(R.id.blueshield_row,R.id.blueshield));
            mf.vehicle.setSponsonturret(getEquipmentChecked(R.id.sponsonturret_row,R.id.sponsonturret));
            mf.vehicle.setPintle_mount(getEquipmentChecked(R.id.pintlemount_row,R.id.pintlemount));
            mf.vehicle.setMast_eq(getEquipmentChecked(R.id.mast_row,R.id.mast_eq));
            // When getTechbase_internal() is 1, CASE is always on at 0 slots and 0 t, whatever the
            // checkbox says. Otherwise a checked CASE costs 1 slot and 0.5 t.
            if (mf.vehicle.getTechbase_internal()==1)
            {
                mf.vehicle.setCase_eq(true);
                mf.vehicle.set_case_eq_crits(0);
                mf.vehicle.set_case_eq_mass(0.0d);
            }
            else
            if(getEquipmentChecked(R.id.case_eq_row,R.id.case_eq))
            {
                mf.vehicle.setCase_eq(true);
                mf.vehicle.set_case_eq_crits(1);
                mf.vehicle.set_case_eq_mass(0.5);
            }
            else
            {
                mf.vehicle.setCase_eq(false);
                mf.vehicle.set_case_eq_crits(0);
                mf.vehicle.set_case_eq_mass(0.0d);
            }

            // This nested try means an FCS failure leaves the equipment and CASE values set above
            // in place.
            try
            {
                // FCS types are read from spinners from rules level 2 upward. Below that they are
                // forced to "None". This threshold is lower than the one for the MSO options.
                if (mf.vehicle.getRuleslevel()<2)
                {
                    mf.vehicle.setLrmfcstype("None");
                    mf.vehicle.setSrmfcstype("None");
                    mf.vehicle.setMrmfcstype("None");
                    mf.vehicle.setMmlfcstype("None");
                }
                else {
                    mf.vehicle.setLrmfcstype(((Spinner) myrootview.findViewById(R.id.fcslrm)).getSelectedItem().toString());
                    mf.vehicle.setSrmfcstype(((Spinner) myrootview.findViewById(R.id.fcssrm)).getSelectedItem().toString());
                    mf.vehicle.setMrmfcstype(((Spinner) myrootview.findViewById(R.id.fcsmrm)).getSelectedItem().toString());
                    mf.vehicle.setMmlfcstype(((Spinner) myrootview.findViewById(R.id.fcsmml)).getSelectedItem().toString());
                }
            }
            catch (Exception ex)
            {
                Log.d("FCS save exception",ex.getMessage());
            }
        }
        catch (Exception ex)
        {
            Log.d("Targeting save",ex.getMessage());
        }
    }
    /**
     * Does nothing until mf and mf.vehicle exist. Armor totals include the armored motive system.
     * Weapon totals include targeting.
     */
    public void PrintSummaries()
    {
        if (mf == null)
            return;
        if (mf.vehicle == null)
            return;

        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_crits), Integer.toString(mf.vehicle.getMovementcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_mass), dc.format(mf.vehicle.getMovementtons()) + "t");
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_crits), Integer.toString(mf.vehicle.getHeatcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_mass), dc.format(mf.vehicle.getHeattons()) + "t");
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_crits), Integer.toString(mf.vehicle.getStructurecrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass), dc.format(mf.vehicle.getStructuretons()) + "t");
        // The armored motive system is added here, so it shows up under armor.
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_crits), Integer.toString(mf.vehicle.get_armor_crits()+mf.vehicle.armored_motive_system_crits) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_mass), dc.format(mf.vehicle.get_armor_tonnage()+mf.vehicle.armored_motive_system_mass) + "t");
        // Targeting crits and tons are shown under weapons, not equipment.
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_crits), Integer.toString(mf.vehicle.getWeaponcrits()+mf.vehicle.getTargetingcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_mass), dc.format(mf.vehicle.getWeapontons()+mf.vehicle.getTargetingtons()) + "t");
        mf.SetTextField(myrootview.findViewById(R.id.equipment_summary_crits), Integer.toString(mf.vehicle.getOtherequipment_crits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.equipment_summary_mass), dc.format(mf.vehicle.getOtherequipment_mass()) + "t");

        mf.PrintSummaries(summaries);
    }
    /**
     * Fills each armor spinner with choices and selects the vehicle's current value. Every
     * location gets its own list of 0 to 400, which is 401 entries. The rotor gets 0 to 2.
     */
    public void SetArmorSpinners()
    {
        // This runs before any current armor value is read for selection.
        mf.vehicle.CalculateFactors();
        int i;
        List<String> list;

        list  =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.afront),Integer.toString(mf.vehicle.get_afront()),list);

        list  =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aleft),Integer.toString(mf.vehicle.get_aleft()),list);

        list  =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aright),Integer.toString(mf.vehicle.get_aright()),list);

        list  =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arleft),Integer.toString(mf.vehicle.get_arleft()),list);

        list  =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arright),Integer.toString(mf.vehicle.get_arright()),list);

        list =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arear),Integer.toString(mf.vehicle.get_arear()),list);

        list =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aturret),Integer.toString(mf.vehicle.get_aturret()),list);

        list =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aturret2),Integer.toString(mf.vehicle.get_aturret2()),list);

        list =  new ArrayList<>();
        // The rotor offers only 0, 1 or 2 points.
        for (i=0;i<=2;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arotor),Integer.toString(mf.vehicle.get_arotor()),list);
    }

}

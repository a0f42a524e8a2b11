package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;

/**
 * Editor fragment that fills the support unit's fields from mf.support and sends every menu action
 * to mf. mf must be assigned before the view is created.
 */
public class SupportEditorBattletechFragment extends Fragment implements Serializable {
    View myrootview;
    MFSupportEditor mf;
    List<String> fuel_type;

    /**
     * This name does not override the framework's onCreateOptionsMenu, so it runs only when
     * something calls it directly. It keeps the save and cancel items, which stay null until then.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.supporteditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    MenuItem savebutton, cancelbutton;

    /**
     * Returns true for handled items and false for any other id, so other menu handlers can still
     * take it.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_save:
                mf.SaveSupport();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            case R.id.action_downloadrecsheet:
                mf.PrintSupportAdhoc();
                return true;
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            case R.id.action_textformat:
                mf.ShowExport(mf.support);
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only ids above -1 or exactly -2 open a unit here. -1 and other negatives leave the
        // editor as it is. mf must already be set when the view is created, or this line throws.
        if (mf.requestid > -1 || mf.requestid == -2) {
            mf.OpenSupport(mf.requestid, mf.constraint);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // RefreshDetail prints summaries itself only when a unit is loaded. This call runs even
        // when none is loaded.
        RefreshDetail(true, true);
        PrintSummaries();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does nothing unless mf and mf.support are both set. With reloadbaseconfig, ChangeMovement
     * runs first and SetConfig runs after the crew table. The visibility checks below read each
     * row as it stands at that moment.
     */
    public void RefreshDetail(boolean reloadbaseconfig, boolean refreshsummaries) {
        if (mf != null && mf.support != null) {

            // get_name and get_varnt must not return null, because they are upper-cased directly.
            mf.SetTextField(myrootview.findViewById(R.id.name), mf.support.get_name().toUpperCase());
            mf.SetTextField(myrootview.findViewById(R.id.varnt), mf.support.get_varnt().toUpperCase());

            if (reloadbaseconfig) {
                ChangeMovement();
            }

            if (mf.support.isAerospace_unit()) {
                mf.SetTextField(myrootview.findViewById(R.id.walking_label), "Safe Thrust");
                mf.SetTextField(myrootview.findViewById(R.id.running_label), "Max Thrust");
            } else {
                mf.SetTextField(myrootview.findViewById(R.id.walking_label), "Cruise MP");
                mf.SetTextField(myrootview.findViewById(R.id.running_label), "Flank MP");
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.walking), mf.dc.format(mf.support.getNum_walking()));
            String extraabil = "";
            // Takes the suffix from the first "[" on, bracket included. For example "5 [X]" gives
            // "[X]". With no bracket it stays empty, which clears an earlier suffix from the
            // field.
            if (mf.support.get_walking().contains("["))
                extraabil = mf.support.get_walking().substring(mf.support.get_walking().indexOf("["));
            mf.SetTextField(myrootview.findViewById(R.id.walking_extra), extraabil);
            mf.SetTextField(myrootview.findViewById(R.id.running), mf.support.get_running());
            // The jumping values are written only while jump_cell is visible; otherwise the
            // jumping fields are left as they were.
            if (myrootview.findViewById(R.id.jump_cell).getVisibility() == View.VISIBLE) {
                mf.SetCustomSpinner(myrootview.findViewById(R.id.jumping), mf.dc.format(mf.support.getNum_jumping()));
                // Reset so the walking suffix is not shown again as the jumping suffix.
                extraabil = "";
                if (mf.support.get_jumping().contains("["))
                    extraabil = mf.support.get_jumping().substring(mf.support.get_jumping().indexOf("["));
                mf.SetTextField(myrootview.findViewById(R.id.jumping_extra), extraabil);
            }

            String enginetype = mf.support.get_enginetype();
            mf.SetCustomSpinner(myrootview.findViewById(R.id.enginetype), enginetype);
            // Shows three factors joined by " x ", each formatted by mf.dc. For example 10, 1.5
            // and 2 read "10 x 1.5 x 2".
            mf.SetTextField(myrootview.findViewById(R.id.movement_factor), mf.dc.format(mf.support.supportconfig.baseenginevalue) + " x " + mf.dc.format(mf.support.movement_factor)+" x "+mf.dc.format(mf.support.supportengine.getWeightMultiplier(mf.support.rating_engine)));
            mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger), mf.support.isSupercharger());
            mf.SetTextField(myrootview.findViewById(R.id.engine_mass), getMassUnit(mf.support._enginemass + mf.support._enginespecmass, true));

            // The fuel row is shown for aerospace units even when the engine lists no fuel types.
            if (mf.support.supportengine.fueltype.length > 0 || mf.support.isAerospace_unit()) {
                myrootview.findViewById(R.id.fuelrow).setVisibility(View.VISIBLE);
                // Prop units whose engine name contains "solar", "fission" or "fusion" get no fuel
                // weight cell. The match is a case-sensitive substring test.
                if (mf.support.prop && (
                        mf.support.supportengine.name.contains("solar") ||
                                mf.support.supportengine.name.contains("fission") ||
                        mf.support.supportengine.name.contains("fusion")
                        )
                ) {
                    myrootview.findViewById(R.id.fuel_weigth_cell).setVisibility(View.GONE);

                }else{
                    myrootview.findViewById(R.id.fuel_weigth_cell).setVisibility(View.VISIBLE);
                    // Fuel mass becomes a free text field for fractional accounting, small size,
                    // or tonsmax above 1000. Exactly 1000 still uses the spinner. The getMassUnit
                    // flag here is false for the text field and true for the spinner.
                    if (mf.support.isFractionalaccounting() || mf.support.isSmallsize() || mf.support.supportconfig.tonsmax > 1000) {
                        myrootview.findViewById(R.id.fuelmass).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.fuelmass_edit).setVisibility(View.VISIBLE);
                        mf.SetTextField(myrootview.findViewById(R.id.fuelmass_edit), getMassUnit(mf.support.get_fuelmass(), false));
                    } else {
                        myrootview.findViewById(R.id.fuelmass_edit).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.fuelmass).setVisibility(View.VISIBLE);
                        mf.SetCustomSpinner(myrootview.findViewById(R.id.fuelmass), getMassUnit(mf.support.get_fuelmass(), true));
                    }
                }

                // fuel_type is this fragment's own list and must be assigned before any refresh
                // that shows the fuel row, or size() throws. An empty list hides the fuel type
                // cell.
                if (fuel_type.size() > 0) {
                    myrootview.findViewById(R.id.fuel_type_cell).setVisibility(View.VISIBLE);
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.fuel_type), mf.support.fuel_type);

                }else{
                    myrootview.findViewById(R.id.fuel_type_cell).setVisibility(View.GONE);
                }

                if (mf.support.isAerospace_unit()){
                    // The names are matched case-sensitively. Airship and Fixed Wing count fuel
                    // points; other aerospace units count burn days.
                    if (mf.support.supportconfig.name.contains("Airship") || mf.support.supportconfig.name.contains("Fixed Wing")){
                        mf.SetTextField(myrootview.findViewById(R.id.fuel_range_label), "Fuel Points");
                    }else
                        mf.SetTextField(myrootview.findViewById(R.id.fuel_range_label), "Burn days");
                }else
                    mf.SetTextField(myrootview.findViewById(R.id.fuel_range_label), "Range (km)");

                String fuel = mf.support._fuel;

                // Keeps only the text before the first "(". For example "120 (x)" becomes "120". A
                // string with no "(" is shown unchanged.
                if (fuel.contains("(")){
                    fuel = fuel.substring(0,fuel.indexOf("(")).trim();
                }

                // A negative fuel_range overrides whatever _fuel held and shows "inf.".
                if (mf.support.fuel_range <0){
                    fuel ="inf.";
                }

                mf.SetTextField(myrootview.findViewById(R.id.fuel_range), fuel);
            } else {
                myrootview.findViewById(R.id.fuelrow).setVisibility(View.GONE);
            }

            mf.SetTextField(myrootview.findViewById(R.id.internal_crits), Integer.toString(mf.support.get_internalcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.internal_mass), getMassUnit(mf.support.get_internalmass(), true));

            RefreshChassisMods();

            mf.SetTextField(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(mf.support.get_heatsink_capacity()));
            mf.SetTextField(myrootview.findViewById(R.id.heatsink_type), mf.support.getHstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.cockpit), mf.support.getCockpittype());
            mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), getMassUnit(mf.support.get_cockpitmass(), true));

            GetAutomaticCrewManagement();
            mf.SetTextField(myrootview.findViewById(R.id.crew_summary_crits), Integer.toString(mf.support.crewandcontrolcrits) + " slot");
            mf.SetTextField(myrootview.findViewById(R.id.crew_summary_mass), getMassUnit(mf.support.crewandcontroltons, true));

            // Set by the crew, gunner, officer and specialist checks; the robot check then decides
            // the shared row from it.
            boolean hasmincrew = false;
            if (mf.support.mincrew > mf.support.basecrew) {
                hasmincrew = true;
                myrootview.findViewById(R.id.minbasecrew).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.minbasecrew), Integer.toString(mf.support.mincrew) + " crew");
            } else {
                myrootview.findViewById(R.id.minbasecrew).setVisibility(View.GONE);
            }

            if (mf.support.mingunners > mf.support.gunners) {
                hasmincrew = true;
                myrootview.findViewById(R.id.mingunners).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.mingunners), Integer.toString(mf.support.mingunners) + " gunners");
            } else {
                myrootview.findViewById(R.id.mingunners).setVisibility(View.GONE);
            }

            if (mf.support.minofficers > mf.support.officers) {
                hasmincrew = true;
                myrootview.findViewById(R.id.minofficers).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.minofficers), Integer.toString(mf.support.minofficers) + " officers");
            } else {
                myrootview.findViewById(R.id.minofficers).setVisibility(View.GONE);
            }
            if (mf.support.mineq_crew > mf.support.eq_crew) {
                hasmincrew = true;
                myrootview.findViewById(R.id.mineqcrew).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.mineqcrew), Integer.toString(mf.support.mineq_crew) + " specialist");
            } else {
                myrootview.findViewById(R.id.mineqcrew).setVisibility(View.GONE);
            }

            // This branch sets crewminrow itself, so it must stay after the other four checks that
            // fill hasmincrew. The row shows if any of the five minimums exceeds its current
            // count.
            if (mf.support.minrobot_crew > mf.support.robot_crew) {
                myrootview.findViewById(R.id.minrobots).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.minrobots), Integer.toString(mf.support.minrobot_crew) + " Automation and Maintenance");
                myrootview.findViewById(R.id.crewminrow).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.minrobots).setVisibility(View.GONE);
                if (!hasmincrew) {
                    myrootview.findViewById(R.id.crewminrow).setVisibility(View.GONE);
                } else
                    myrootview.findViewById(R.id.crewminrow).setVisibility(View.VISIBLE);
            }

            RefreshCrewTable();

            if (reloadbaseconfig) {
                SetConfig();
            }

            mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_type), NormalizeMixed(mf.support.get_armor_type()));
            // Unlike fuel mass, tonsmax is not checked here. The getMassUnit flag is also the
            // other way round: true for the text field, false for the spinner.
            if (mf.support.isFractionalaccounting() || mf.support.isSmallsize()) {
                myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_fractional), getMassUnit(mf.support.get_armor_tonnage(), true));
            } else {
                myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.VISIBLE);
                mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_tonnage), getMassUnit(mf.support.get_armor_tonnage(), false));
            }
            mf.SetTextField(myrootview.findViewById(R.id.armor_point_maximum), Integer.toString(mf.support.get_maxarmor()));
            mf.SetTextField(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.support.get_armor_points()));
            mf.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(mf.support.get_armor_crits()));
            if (mf.support.isFractionalaccounting() || mf.support.isSmallsize()) {
                // INVISIBLE rather than GONE keeps the cell's space, so the armor layout does not
                // shift between modes.
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.INVISIBLE);
            } else {
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.support.getArmor_points_remaining()));
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.armored_motive_system), mf.support.isArmored_motive_system());

            mf.SetTextField(myrootview.findViewById(R.id.armored_motive_system_crits), Integer.toString(mf.support.getArmored_motive_system_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.armored_motive_system_mass), getMassUnit(mf.support.getArmored_motive_system_mass(), true));


            // Aerospace units show the single internal points value in all four locations instead
            // of per-location values.
            mf.SetTextField(myrootview.findViewById(R.id.ifront), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_ifront()));
            mf.SetTextField(myrootview.findViewById(R.id.ileft), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_ileft()));
            mf.SetTextField(myrootview.findViewById(R.id.iright), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_iright()));
            mf.SetTextField(myrootview.findViewById(R.id.irear), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_irear()));

            SetArmorSpinners();
            mf.SetCustomSpinner(myrootview.findViewById(R.id.afront), Integer.toString(mf.support.get_afront()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aleft), Integer.toString(mf.support.get_aleft()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aright), Integer.toString(mf.support.get_aright()));


            // The rear side locations are written only while the superheavy row is visible.
            if (myrootview.findViewById(R.id.superheavy_armor_row).getVisibility() == View.VISIBLE) {
                mf.SetTextField(myrootview.findViewById(R.id.irright), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_irright()));
                mf.SetTextField(myrootview.findViewById(R.id.irleft), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_irleft()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aleft), Integer.toString(mf.support.get_aleft()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aright), Integer.toString(mf.support.get_aright()));
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arear), Integer.toString(mf.support.get_arear()));

            // Rotor values are written only while the rotor row is visible.
            if (myrootview.findViewById(R.id.rotor_row).getVisibility() == View.VISIBLE) {
                mf.SetTextField(myrootview.findViewById(R.id.irotor), Integer.toString(mf.support.get_irotor()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.arotor), Integer.toString(mf.support.get_arotor()));
            }

            RefreshTurretTable();

            if (myrootview.findViewById(R.id.turretlock_row).getVisibility() == View.VISIBLE) {
                mf.SetCheckbox(myrootview.findViewById(R.id.lock_turrets), mf.support.lockedturret);
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.sponsonturret), mf.support.isSponsonturret());
            mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_crits), Integer.toString(mf.support.getSponsonturret_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_mass), getMassUnit(mf.support.getSponsonturret_mass(), true));

            mf.SetCheckbox(myrootview.findViewById(R.id.pintlemount), mf.support.isPintle_mount());
            mf.SetTextField(myrootview.findViewById(R.id.pintlemount_mass), getMassUnit(mf.support.getPintle_mount_mass(), true));

            mf.SetCheckbox(myrootview.findViewById(R.id.lock_turrets), mf.support.isLockedturret());

            RefreshCargoBayTable();

            mf.SetCheckbox(myrootview.findViewById(R.id.blueshield), mf.support.isBlueshield());
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_crits), Integer.toString(mf.support.get_blueshield_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_mass), getMassUnit(mf.support.get_blueshield_mass(), true));

            mf.SetTextField(myrootview.findViewById(R.id.case_eq_crits), Integer.toString(mf.support.get_case_eq_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.case_eq_mass), getMassUnit(mf.support.get_case_eq_mass(), true));
            mf.SetCheckbox(myrootview.findViewById(R.id.case_eq), mf.support.isCase_eq());

            mf.SetCustomSpinner(myrootview.findViewById(R.id.fire_control_computer), mf.support.fire_control_computer);
            mf.SetTextField(myrootview.findViewById(R.id.fire_control_computer_crits), Integer.toString(mf.support.fire_control_computer_crits));
            mf.SetTextField(myrootview.findViewById(R.id.fire_control_computer_mass), getMassUnit(mf.support.fire_control_computer_mass, true));


            mf.SetCheckbox(myrootview.findViewById(R.id.mast_eq), mf.support.isMast_eq());
            mf.SetTextField(myrootview.findViewById(R.id.mast_eq_crits), Integer.toString(mf.support.get_mast_eq_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.mast_eq_mass), getMassUnit(mf.support.get_mast_eq_mass(), true));

            mf.SetCheckbox(myrootview.findViewById(R.id.tarcomp), mf.support.isTarcomp());
            mf.SetTextField(myrootview.findViewById(R.id.tarcomp_crits), Integer.toString(mf.support.get_tarcomp_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.tarcomp_mass), getMassUnit(mf.support.get_tarcomp_mass(), true));

            // The power amplifier row is shown only when one is fitted. Its checkbox and mass are
            // still written either way.
            if (mf.support.isPoweramplifier()) {
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.poweramplifier), mf.support.isPoweramplifier());
            mf.SetTextField(myrootview.findViewById(R.id.poweramplifier_mass), getMassUnit(mf.support.get_poweramplifiermass(), true));

            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcslrm),mf.support.getLrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmml),mf.support.getMmlfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcssrm),mf.support.getSrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmrm),mf.support.getMrmfcstype());

            // This refreshes this fragment's summaries and the detail fragment's summaries.
            // mf.detailfragment must be set by the time a unit is loaded.
            PrintSummaries();
            mf.detailfragment.PrintSummaries();
            RefreshWeaponTable();
        }
    }

    /**
     * Hides the inactive placeholder and shows the summary and scroll area. myrootview must
     * already exist when this is called.
     */
    public void ActivateEditor(){
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.supportdetailscroll).setVisibility(View.VISIBLE);
    }
}

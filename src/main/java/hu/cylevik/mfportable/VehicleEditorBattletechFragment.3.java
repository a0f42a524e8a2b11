package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;

/**
 * Editor page for one vehicle. Every read and write goes through mf and mf.vehicle, so mf must be
 * assigned before the view is created. RefreshDetail also needs myrootview.
 */
public class VehicleEditorBattletechFragment extends Fragment implements Serializable {
    MFVehicleEditor mf;
    /**
     * The choice list for the crew spinner; RefreshDetail passes it as the spinner's data source.
     */
    List<String> crew;

    MenuItem savebutton;
    MenuItem cancelbutton;

    /**
     * Not null-checked anywhere in this class. RefreshDetail dereferences it whenever mf and
     * mf.vehicle are set.
     */
    View myrootview;

    /**
     * The name does not match onCreateOptionsMenu, so the framework never calls this. The menu is
     * built only when other code calls it.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.vehicleeditorfragment, menu);

        // findItem returns null for an id the inflated menu lacks, so these fields can be null.
        savebutton=menu.findItem(R.id.action_save);
        cancelbutton=menu.findItem(R.id.action_cancel);
    }

    /**
     * Like CreateOptionsMenu, this runs only when called directly. It returns false for ids it
     * does not handle, so the caller can pass them on.
     */
    public boolean OptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.action_downloadrecsheet:
                mf.PrintVehicleAdhoc();
                return true;
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            case R.id.action_textformat:
                // The export view is handed the vehicle currently held by mf.
                mf.ShowExport(mf.vehicle);
                return true;
            case R.id.action_save:
                mf.SaveVehicle();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the framework's own state goes into the bundle. No editor values are saved here.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedinstancestate){
        super.onViewCreated(view, savedinstancestate);

        // A vehicle is opened only for a non-negative requestid or exactly -2. Any other negative
        // value leaves the form as it is. mf has no null check here, unlike in RefreshDetail.
        if(mf.requestid>-1||mf.requestid==-2){
            mf.OpenVehicle(mf.requestid, mf.constraint);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Summaries are reprinted on every resume, so they reflect changes made while the fragment
        // was hidden.
        PrintSummaries();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Copies mf.vehicle into the form. If mf or the vehicle is null, nothing happens. When
     * reconfiguremove is set, the movement and config layout are rebuilt before any value is
     * written into them.
     */
    public void RefreshDetail(boolean reconfiguremove, boolean reset) {
        if(mf!=null&&mf.vehicle!=null){
            mf.SetTextField(myrootview.findViewById(R.id.name),mf.vehicle.get_name().toUpperCase());
            mf.SetTextField(myrootview.findViewById(R.id.varnt),mf.vehicle.get_varnt().toUpperCase());
            // Must run before the walking and jumping spinners below are set, so those values are
            // applied to the layout it leaves behind.
            if(reconfiguremove) {
                ChangeMovement();
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.walking),Integer.toString(mf.vehicle.getNum_walking()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumping),Integer.toString(mf.vehicle.getNum_jumping()));
            mf.SetTextField(myrootview.findViewById(R.id.running),mf.vehicle.get_running());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumpjettype),mf.vehicle.getJumpjettype());
            // The jump jet type is shown only with at least one jumping MP and only when the
            // vehicle is not UMU.
            if (mf.vehicle.getNum_jumping()>0&&!mf.vehicle.isUmu()) {
                myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
            }
            final String enginetype_name= mf.vc.EnginetypeToName(mf.vehicle.get_enginetype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.enginetype),enginetype_name);
            mf.SetTextField(myrootview.findViewById(R.id.enginerating),Integer.toString(mf.vehicle.get_enginerating()));
            mf.SetTextField(myrootview.findViewById(R.id.suspensionfactor),Integer.toString(mf.vehicle.getSuspensionfactor()));
            mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger),mf.vehicle.isSupercharger());
            // The lift/dive row exists only when the equipment has positive mass. At zero mass the
            // whole row is hidden instead of showing an empty entry.
            if (mf.vehicle.getLiftdiveequipment_mass()>0.0){
                myrootview.findViewById(R.id.liftdiveequipment_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.liftdiveequipment_row).setVisibility(View.VISIBLE);
                ((CheckBox)myrootview.findViewById(R.id.liftdiveequipment)).setChecked(true);
                mf.SetTextField(myrootview.findViewById(R.id.liftdiveequipment),mf.vehicle.getLiftdiveequipment_name());
                mf.SetTextField(myrootview.findViewById(R.id.liftdiveequipment_mass),Double.toString(mf.vehicle.getLiftdiveequipment_mass()));
                // This is a substring test on the config name, so any config whose name contains
                // "V.T.O.L" counts. The same test picks the rotor cell here, the second-turret
                // label below and the turret-two enabling rules.
                if(mf.vehicle.get_config().contains("V.T.O.L")){
                    myrootview.findViewById(R.id.rotortype_cell).setVisibility(View.VISIBLE);
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.rotortype),mf.vehicle.getRotortype());
                }else{
                    myrootview.findViewById(R.id.rotortype_cell).setVisibility(View.GONE);
                }
            }else{
                myrootview.findViewById(R.id.liftdiveequipment_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.liftdiveequipment_row).setVisibility(View.GONE);
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.mso_dune_buggy),mf.vehicle.isMso_dune_buggy());
            mf.SetCheckbox(myrootview.findViewById(R.id.mso_flotation_hull),mf.vehicle.isMso_flotation_hull());
            mf.SetCheckbox(myrootview.findViewById(R.id.mso_environmental_sealing),mf.vehicle.isMso_environmental_sealing());
            mf.SetCheckbox(myrootview.findViewById(R.id.mso_fully_amphibious),mf.vehicle.isMso_fully_amphibious());
            mf.SetCheckbox(myrootview.findViewById(R.id.mso_limited_amphibious),mf.vehicle.isMso_limited_amphibious());
            mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_front),mf.vehicle.isTrailer_hitch_front());
            mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_rear),mf.vehicle.isTrailer_hitch_rear());
            if(mf.vehicle.isShielding()){
                myrootview.findViewById(R.id.shielding_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.shielding_row).setVisibility(View.VISIBLE);
                mf.SetCheckbox(myrootview.findViewById(R.id.shielding),mf.vehicle.isShielding());
                mf.SetTextField(myrootview.findViewById(R.id.shielding_crits),Integer.toString(mf.vehicle.get_shieldingcrits()));
                mf.SetTextField(myrootview.findViewById(R.id.shielding_mass),Double.toString(mf.vehicle.get_shieldingmass()));
            }else{
                myrootview.findViewById(R.id.shielding_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.shielding_row).setVisibility(View.GONE);
            }
            mf.SetTextField(myrootview.findViewById(R.id.internal_crits),Integer.toString(mf.vehicle.get_internalcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.internal_mass),Double.toString(mf.vehicle.get_internalmass()));
            if(mf.vehicle.isTurret1()){
                myrootview.findViewById(R.id.turret1_structure_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.turret1_structure_row).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.turret1_mass),Double.toString(mf.vehicle.getTurretmass()));
            }else{
                myrootview.findViewById(R.id.turret1_structure_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.turret1_structure_row).setVisibility(View.GONE);
            }
            if(mf.vehicle.isTurret2()){
                myrootview.findViewById(R.id.turret2_structure_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.turret2_structure_row).setVisibility(View.VISIBLE);
                if(mf.vehicle.get_config().contains("V.T.O.L")){
                    mf.SetTextField(myrootview.findViewById(R.id.turret2name), "Chin Turret");
                }else {
                    mf.SetTextField(myrootview.findViewById(R.id.turret2name), "Rear Turret");
                }
                mf.SetTextField(myrootview.findViewById(R.id.turret2_mass),Double.toString(mf.vehicle.getTurret2mass()));
            }else{
                myrootview.findViewById(R.id.turret2_structure_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.turret2_structure_row).setVisibility(View.GONE);
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.cockpit),mf.vehicle.getCockpittype());
            mf.SetTextField(myrootview.findViewById(R.id.cockpitmass),Double.toString(mf.vehicle.get_cockpitmass()));
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crew),mf.vehicle.get_crew(),crew);
            // The minimum crew is shown in brackets only when it exceeds the standard crew. For
            // example, standard 3 and minimum 4 gives "3 (4)".
            if (mf.vehicle.getMincrew()>mf.vehicle.getStandard_crew()) {
                mf.SetTextField(myrootview.findViewById(R.id.crew_size), Integer.toString(mf.vehicle.getStandard_crew()) + " (" + Integer.toString(mf.vehicle.getMincrew()) + ")");
            }else{
                mf.SetTextField(myrootview.findViewById(R.id.crew_size), Integer.toString(mf.vehicle.getStandard_crew()));
            }
            mf.SetTextField(myrootview.findViewById(R.id.crewcrits),Integer.toString(mf.vehicle.get_crewcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.crewmass),Double.toString(mf.vehicle.get_crewmass()));
            mf.SetTextField(myrootview.findViewById(R.id.heatsink_capacity),Integer.toString(mf.vehicle.get_heatsink_capacity()));
            mf.SetTextField(myrootview.findViewById(R.id.heatsink_fixed),Integer.toString(mf.vehicle.getBonusheatsinks()));
            // The stored heat sink type goes through NormalizeMixed before it is matched against
            // spinner entries. The armor type gets the same treatment below.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_type),NormalizeMixed(mf.vehicle.getHstype()));
            // Must come before the armor block. The later branches read the current visibility of
            // the superheavy, second-turret and rotor rows and write values only into rows that
            // are visible at that moment.
            if(reconfiguremove) {
                SetConfig();
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_type), mf.vc.ArmortypeToName(NormalizeMixed(mf.vehicle.get_armor_type())));
            // With fractional accounting, armor tonnage is a free text field. Otherwise it is a
            // spinner. Exactly one of the two cells is shown.
            if(mf.vehicle.isFractionalaccounting()){
                myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_fractional),Double.toString(mf.vehicle.get_armor_tonnage()));
            }else {
                myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.VISIBLE);
                mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_tonnage),Double.toString(mf.vehicle.get_armor_tonnage()));
            }
            mf.SetTextField(myrootview.findViewById(R.id.armor_points),Integer.toString(mf.vehicle.get_armor_points()));
            mf.SetTextField(myrootview.findViewById(R.id.armor_crits),Integer.toString(mf.vehicle.get_armor_crits()));
            if(mf.vehicle.isFractionalaccounting()){
                // INVISIBLE, unlike GONE, keeps the cell's space so the surrounding layout does
                // not shift.
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.INVISIBLE);
            }else{
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining),Integer.toString(mf.vehicle.getArmor_points_remaining()));
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.armored_motive_system),mf.vehicle.isArmored_motive_system());
            mf.SetTextField(myrootview.findViewById(R.id.armored_motive_system_crits),Integer.toString(mf.vehicle.getArmored_motive_system_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.armored_motive_system_mass),Double.toString(mf.vehicle.getArmored_motive_system_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.tarcomp),mf.vehicle.getTarcomp());
            mf.SetTextField(myrootview.findViewById(R.id.tarcomp_crits),Integer.toString(mf.vehicle.get_tarcomp_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.tarcomp_mass),Double.toString(mf.vehicle.get_tarcomp_mass()));
            if(mf.vehicle.isPoweramplifier()){
                myrootview.findViewById(R.id.poweramplifier_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
                mf.SetCheckbox(myrootview.findViewById(R.id.poweramplifier),mf.vehicle.isPoweramplifier());
                mf.SetTextField(myrootview.findViewById(R.id.poweramplifier_mass),Double.toString(mf.vehicle.get_poweramplifiermass()));
            }else{
                myrootview.findViewById(R.id.poweramplifier_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.blueshield),mf.vehicle.isBlueshield());
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_crits),Integer.toString(mf.vehicle.get_blueshield_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_mass),Double.toString(mf.vehicle.get_blueshield_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.sponsonturret),mf.vehicle.isSponsonturret());
            mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_crits),Integer.toString(mf.vehicle.getSponsonturret_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_mass),Double.toString(mf.vehicle.getSponsonturret_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.pintlemount),mf.vehicle.isPintle_mount());
            mf.SetTextField(myrootview.findViewById(R.id.pintlemount_mass),Double.toString(mf.vehicle.getPintle_mount_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.mast_eq),mf.vehicle.isMast_eq());
            mf.SetTextField(myrootview.findViewById(R.id.mast_eq_crits),Integer.toString(mf.vehicle.get_mast_eq_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.mast_eq_mass),Double.toString(mf.vehicle.get_mast_eq_mass()));
            mf.SetTextField(myrootview.findViewById(R.id.case_eq_crits),Integer.toString(mf.vehicle.get_case_eq_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.case_eq_mass),Double.toString(mf.vehicle.get_case_eq_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.case_eq),mf.vehicle.isCase_eq());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcslrm),mf.vehicle.getLrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmml),mf.vehicle.getMmlfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcssrm),mf.vehicle.getSrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmrm),mf.vehicle.getMrmfcstype());
            mf.SetTextField(myrootview.findViewById(R.id.ifront),Integer.toString(mf.vehicle.get_ifront()));
            mf.SetTextField(myrootview.findViewById(R.id.ileft),Integer.toString(mf.vehicle.get_ileft()));
            mf.SetTextField(myrootview.findViewById(R.id.iright),Integer.toString(mf.vehicle.get_iright()));
            mf.SetTextField(myrootview.findViewById(R.id.irear),Integer.toString(mf.vehicle.get_irear()));
            mf.SetTextField(myrootview.findViewById(R.id.iturret),Integer.toString(mf.vehicle.get_iturret()));
            // Runs before the armor values are set, so each value is selected against the spinner
            // lists it prepares.
            SetArmorSpinners();
            mf.SetCustomSpinner(myrootview.findViewById(R.id.afront),Integer.toString(mf.vehicle.get_afront()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aleft),Integer.toString(mf.vehicle.get_aleft()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aright),Integer.toString(mf.vehicle.get_aright()));
            // Left and right armor are written again only when the superheavy row is visible,
            // after its extra internal values are filled in.
            if(myrootview.findViewById(R.id.superheavy_armor_row).getVisibility()==View.VISIBLE){
                mf.SetTextField(myrootview.findViewById(R.id.irright),Integer.toString(mf.vehicle.get_irright()));
                mf.SetTextField(myrootview.findViewById(R.id.irleft),Integer.toString(mf.vehicle.get_irleft()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aleft),Integer.toString(mf.vehicle.get_aleft()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aright),Integer.toString(mf.vehicle.get_aright()));
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arear),Integer.toString(mf.vehicle.get_arear()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aturret),Integer.toString(mf.vehicle.get_aturret()));
            // Second-turret values are written only when the row is visible. Otherwise they stay
            // untouched.
            if(myrootview.findViewById(R.id.turret2_row).getVisibility()==View.VISIBLE){
                mf.SetTextField(myrootview.findViewById(R.id.iturret2),Integer.toString(mf.vehicle.get_iturret2()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aturret2),Integer.toString(mf.vehicle.get_aturret2()));
            }
            if(myrootview.findViewById(R.id.rotor_row).getVisibility()==View.VISIBLE){
                mf.SetTextField(myrootview.findViewById(R.id.irotor),Integer.toString(mf.vehicle.get_irotor()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.arotor),Integer.toString(mf.vehicle.get_arotor()));
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.turret1),mf.vehicle.isTurret1());
            mf.SetCheckbox(myrootview.findViewById(R.id.turret2),mf.vehicle.isTurret2());
            // Turret armor can be edited only with the first turret installed.
            myrootview.findViewById(R.id.aturret).setEnabled(mf.vehicle.isTurret1());
            // Turret two is always enabled on VTOL configs. On other configs, both its checkbox
            // and its armor spinner depend on turret one being present.
            if(myrootview.findViewById(R.id.turret2_row).getVisibility()==View.VISIBLE){
                myrootview.findViewById(R.id.aturret2).setEnabled(mf.vehicle.isTurret2());
                if(mf.vehicle.get_config().contains("V.T.O.L")){
                    ((CheckBox)myrootview.findViewById(R.id.turret2)).setEnabled(true);
                }else{
                    ((CheckBox)myrootview.findViewById(R.id.turret2)).setEnabled(mf.vehicle.isTurret1());
                    ((Spinner)myrootview.findViewById(R.id.aturret2)).setEnabled(mf.vehicle.isTurret1());
                }
            }
            // The lock option appears only on omni vehicles with at least one turret or a sponson
            // turret.
            if(mf.vehicle.isOmni()&&(mf.vehicle.isTurret1()||mf.vehicle.isTurret2()||mf.vehicle.isSponsonturret())){
                myrootview.findViewById(R.id.turretlock_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.turretlock_row).setVisibility(View.VISIBLE);
                mf.SetCheckbox(myrootview.findViewById(R.id.lock_turrets),mf.vehicle.lockedturret);
            }else{
                myrootview.findViewById(R.id.turretlock_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.turretlock_row).setVisibility(View.GONE);
            }
            // Both this page and detailfragment reprint their summaries, so detailfragment must be
            // non-null whenever a vehicle is loaded. The weapon and equipment tables are refreshed
            // last, after every field above is set.
            PrintSummaries();
            mf.detailfragment.PrintSummaries();
            RefreshWeaponTable();
            RefreshEquipmentTable();
        }
    }
}

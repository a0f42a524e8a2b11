package hu.cylevik.mfportable;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class SupportEditorBattletechFragment extends Fragment implements Serializable {

    List<String>
            fuel_type
    ;

    int weaponselect_tab;
    View myrootview;
    MFSupportEditor mf;

    /**
     * Shows the inactive placeholder and hides both the summary and the detail scroll.
     */
    public void DeactivateEditor(){
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
        myrootview.findViewById(R.id.supportdetailscroll).setVisibility(View.GONE);
    }

    /**
     * Refreshes every spinner from the model. The weapon tab is rebuilt with the tab stored in
     * weaponselect_tab.
     */
    public void ChangeSpinners(){
        ChangeMovement();
        ChangeEngine();
        ChangeFuel();
        ChangeCockpits();
        ChangeArmorTypes();
        ChangeArmorMass();
        ChangeTurrets();
        ChangeCargobays();
        ChangeWeaponSelectTab(weaponselect_tab);
        ChangeLocations();
    }
    /**
     * Shows or hides option rows from the rules level, config, size class and techbase, then
     * clears the model values of every row left hidden.
     */
    public void SetControlVisibility(){
        if (mf.support.getRuleslevel() < 2){
            myrootview.findViewById(R.id.tarcomp_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.tarcomp_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.case_eq_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.case_eq_row).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.tarcomp_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.case_eq_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.tarcomp_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.case_eq_row).setVisibility(View.VISIBLE);
        }

        // The jump cell appears only at rules level 4 or higher, and only when the config contains
        // Tracked, Hover, Wheel or WiGE as a substring.
        if (mf.support.getRuleslevel() < 4 ||
                !(mf.support.get_config().contains("Tracked")
                        || mf.support.get_config().contains("Hover")
                        || mf.support.get_config().contains("Wheel")
                        || mf.support.get_config().contains("WiGE"))
        ){
            myrootview.findViewById(R.id.jump_cell).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.jump_cell).setVisibility(View.VISIBLE);
        }

        // Blue shield is unavailable below rules level 4 or when techbase_targeting is 1.
        if (mf.support.getRuleslevel() < 4 || mf.support.getTechbase_targeting() == 1){
            myrootview.findViewById(R.id.blueshield_row).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.blueshield_row).setVisibility(View.VISIBLE);
        }

        // The pintle mount is offered only for Small units whose config is not in
        // NO_PINTLE_MOUNT_CONFIGS.
        if (!mf.support.supportconfig.sizeclass.equals("Small") ||
                Arrays.asList(SupportCommon.NO_PINTLE_MOUNT_CONFIGS).contains(mf.support.supportconfig.name)
        ){
            myrootview.findViewById(R.id.pintlemount_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.pintlemount_row).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.pintlemount_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.pintlemount_row).setVisibility(View.VISIBLE);
        }

        if (mf.support.getRuleslevel() < 4){
            myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armored_motive_system_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.sponsonturret_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armored_motive_system_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.sponsonturret_row).setVisibility(View.GONE);
        }else{
            // Engines listed in NO_SUPERCHARGER_ENGINES never show the checkbox. VTOL configs
            // relabel it "Jet Booster".
            if (!Arrays.asList(SupportCommon.NO_SUPERCHARGER_ENGINES).contains(mf.support.get_enginetype())){
                myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.VISIBLE);
                if (mf.support.get_config().contains("VTOL")){
                    ((CheckBox)myrootview.findViewById(R.id.engine_supercharger)).setText("Jet Booster");
                }else{
                    ((CheckBox)myrootview.findViewById(R.id.engine_supercharger)).setText("Supercharger");
                }
            }else{
                myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.GONE);
            }
            if (Arrays.asList(SupportCommon.ARMORED_MOTIVE_SYSTEM_ENABLED_CONFIGS).contains(mf.support.supportconfig.name)){
                myrootview.findViewById(R.id.armored_motive_system_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.armored_motive_system_row).setVisibility(View.VISIBLE);
            }else{
                myrootview.findViewById(R.id.armored_motive_system_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.armored_motive_system_row).setVisibility(View.GONE);
            }
            if (!Arrays.asList(SupportCommon.NO_SPONSON_TURRET_CONFIGS).contains(mf.support.supportconfig.name)){
                myrootview.findViewById(R.id.sponsonturret_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.sponsonturret_row).setVisibility(View.VISIBLE);
            }else{
                myrootview.findViewById(R.id.sponsonturret_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.sponsonturret_row).setVisibility(View.GONE);
            }
        }

        if (mf.support.getRuleslevel() < 2){
            myrootview.findViewById(R.id.fcsrow).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.fcsrow).setVisibility(View.VISIBLE);
        }

        if (mf.support.max_turret_count == 0) {
            myrootview.findViewById(R.id.turret_structure_row).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.turret_structure_row).setVisibility(View.VISIBLE);
            // The add-turret row disappears once the turret count reaches max_turret_count. A max
            // of 0 hides the whole turret structure row.
            if (mf.support.turrets.size() < mf.support.max_turret_count){
                myrootview.findViewById(R.id.addturret_addrow).setVisibility(View.VISIBLE);
            }else{
                myrootview.findViewById(R.id.addturret_addrow).setVisibility(View.GONE);
            }
        }

        // Turret lock needs an omni unit and at least one turret or a sponson turret.
        if (!mf.support.isOmni() || (mf.support.turrets.size() <= 0 && !mf.support.isSponsonturret())){
            myrootview.findViewById(R.id.turretlock_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.turretlock_row).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.turretlock_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.turretlock_row).setVisibility(View.VISIBLE);
        }

        if (mf.support.isPoweramplifier()){
            myrootview.findViewById(R.id.poweramplifier_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
        }else{
            myrootview.findViewById(R.id.poweramplifier_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
        }

        // This block must run after all the visibility checks above. Any option whose row ended up
        // hidden is cleared in the model here, along with its crits and mass, so a unit that no
        // longer qualifies cannot keep it.
        if (myrootview.findViewById(R.id.tarcomp_row).getVisibility() == View.GONE){
            mf.support.setTarcomp(false);
            mf.support.set_tarcomp_crits(0);
            mf.support.set_tarcomp_mass(0.0);
        }

        if (myrootview.findViewById(R.id.blueshield_row).getVisibility() == View.GONE){
            mf.support.setBlueshield(false);
            mf.support.set_blueshield_crits(0);
            mf.support.set_blueshield_mass(0.0);
        }

        // A hidden supercharger also resets the engine spec to "N/A" and zeroes the spec crits and
        // mass, because WriteBack derives the spec from the supercharger flag.
        if (myrootview.findViewById(R.id.engine_supercharger).getVisibility() == View.GONE){
            mf.support.setSupercharger(false);
            mf.support.set_supercharger_crits(0);
            mf.support.set_supercharger_mass(0.0);
            mf.support.set_enginespec("N/A");
            mf.support.set_enginespeccrits(0);
            mf.support.set_enginespecmass(0.0);
        }

        if (myrootview.findViewById(R.id.armored_motive_system_row).getVisibility() == View.GONE){
            mf.support.setArmored_motive_system(false);
            mf.support.setArmored_motive_system_crits(0);
            mf.support.setArmored_motive_system_mass(0.0);
        }

        if (myrootview.findViewById(R.id.sponsonturret_row).getVisibility() == View.GONE){
            mf.support.setSponsonturret(false);
            mf.support.setSponsonturret_crits(0);
            mf.support.setSponsonturret_mass(0.0);
        }

        if (myrootview.findViewById(R.id.pintlemount_row).getVisibility() == View.GONE){
            mf.support.setPintle_mount(false);
            mf.support.setPintle_mount_mass(0.0);
        }

        if (myrootview.findViewById(R.id.fcsrow).getVisibility() == View.GONE){
            mf.support.setLrmfcstype("None");
            mf.support.setSrmfcstype("None");
            mf.support.setMrmfcstype("None");
            mf.support.setMmlfcstype("None");
        }

        // Small units get only the "all" and AP weapon tabs. Larger units get all, energy, missile
        // and ballistic, but not AP.
        if (mf.support.supportconfig.sizeclass.equals("Small")){
            myrootview.findViewById(R.id.weaponselect_ap).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_all).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_energy).setVisibility(View.GONE);
            myrootview.findViewById(R.id.weaponselect_missile).setVisibility(View.GONE);
            myrootview.findViewById(R.id.weaponselect_ballistic).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.weaponselect_all).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_energy).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_missile).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_ballistic).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_ap).setVisibility(View.GONE);
        }

        // The naval tab needs a config name containing "Satellite" and a rules level above 2.
        if (!mf.support.supportconfig.name.contains("Satellite") || mf.support.getRuleslevel() <= 2) {
            myrootview.findViewById(R.id.weaponselect_naval).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.weaponselect_naval).setVisibility(View.VISIBLE);
        }
    }
    public void SetName(String name, String variant){
        // Does nothing before the root view exists. Name and variant must not be null, since both
        // are upper-cased.
        if (myrootview != null) {
            ((TextView) myrootview.findViewById(R.id.name)).setText(name.toUpperCase());
            ((TextView) myrootview.findViewById(R.id.varnt)).setText(variant.toUpperCase());
        }
    }

    public boolean getEquipmentChecked(int rowid, int checkboxid){
        // True only when the row is VISIBLE (INVISIBLE counts as off) and the checkbox is checked.
        // The row id and the checkbox id may be the same view, as with the supercharger.
        return (myrootview.findViewById(rowid).getVisibility() == View.VISIBLE &&
                ((CheckBox)myrootview.findViewById(checkboxid)).isChecked());
    }
    public void WriteBack(){
        // Nothing is written back while mf.loadcomplete is false.
        if (mf.loadcomplete) {
            //Movement
            try {
                String value;
                value = ((Spinner) myrootview.findViewById(R.id.walking)).getSelectedItem().toString();
                mf.support.setNum_walking(Double.parseDouble(value));
                if (mf.support.supportconfig.name.contains("Airship")){
                    mf.support.setNum_running(SupportCommon.RoundToQuarterUp(mf.support.getNum_walking() * 1.5,false));
                }else{
                    // Running MP is walking times 1.5, rounded up to a whole number: walking 5
                    // gives 7.5, stored as 8. Airships go through SupportCommon.RoundToQuarterUp
                    // instead.
                    mf.support.setNum_running((int)Math.ceil(mf.support.getNum_walking() * 1.5));
                }

                if (myrootview.findViewById(R.id.jump_cell).getVisibility() == View.VISIBLE) {
                    value = ((Spinner) myrootview.findViewById(R.id.jumping)).getSelectedItem().toString();
                    mf.support.setNum_jumping(Double.parseDouble(value));
                    // Jump MP is capped at walking MP, so jumping 6 with walking 4 stores 4.
                    if (mf.support.getNum_jumping() > mf.support.getNum_walking()) {
                        mf.support.setNum_jumping(mf.support.getNum_walking());
                    }
                } else {
                    // A hidden jump cell always means zero jump MP.
                    mf.support.setNum_jumping(0.0);
                }

                mf.dc.format(mf.support.getNum_running());

                mf.support.set_enginetype(((Spinner) myrootview.findViewById(R.id.enginetype)).getSelectedItem().toString());
                mf.support.supportengine = mf.sc.getSupportEngine(mf.support.get_enginetype());
                mf.support.setSupercharger(getEquipmentChecked(R.id.engine_supercharger, R.id.engine_supercharger));
                // The engine spec follows the checkbox label set in SetControlVisibility: "Jet
                // Booster" for VTOL configs, otherwise "Engine Supercharger".
                if (!mf.support.isSupercharger()){
                    mf.support.set_enginespec("N/A");
                }else if (mf.support.get_config().contains("VTOL")){
                    mf.support.set_enginespec("Jet Booster");
                }else{
                    mf.support.set_enginespec("Engine Supercharger");
                }

                // Fuel is written only when the engine lists fuel types or the unit is aerospace;
                // otherwise fuel type and fuel mass are cleared.
                if (mf.support.supportengine.fueltype.length > 0 || mf.support.isAerospace_unit()) {
                    // An empty fuel type list stores an empty string instead of reading the
                    // spinner.
                    if (fuel_type.size() > 0) {
                        mf.support.setFuel_type(((Spinner) myrootview.findViewById(R.id.fuel_type)).getSelectedItem().toString());
                    }else{
                        mf.support.setFuel_type("");
                    }
                    double tempfuelmass;
                    if (myrootview.findViewById(R.id.fuelmass).getVisibility() == View.VISIBLE) {
                        // Mass text carries a "t" or "kg" suffix, and both are stripped before
                        // parsing. The spinner is used when it is visible; otherwise the free text
                        // field is used.
                        tempfuelmass = Double.parseDouble(((Spinner) myrootview.findViewById(R.id.fuelmass)).getSelectedItem().toString().replace("t", "").replace("kg", ""));
                    } else {
                        tempfuelmass = Double.parseDouble(((EditText) myrootview.findViewById(R.id.fuelmass_edit)).getText().toString().replace("t", "").replace("kg", ""));
                    }
                    // Small vehicles give the fuel mass in kg
                    if (mf.support.supportconfig.tonsmax <= 5){
                        // Example: 250 kg entered for a unit with tonsmax 5 is stored as 0.25 t.
                        tempfuelmass = tempfuelmass *0.001;
                    }
                    mf.support.set_fuelmass(tempfuelmass);
                }else{
                    mf.support.setFuel_type("");
                    mf.support.set_fuelmass(0.0);
                }

            }catch (Exception ex){
                Log.d("Movement save exception", ex.getMessage());
            }

            //Heat Sinks
            try {
                // Support vehicles always get single heat sinks.
                mf.support.setHstype("Single");
            }catch (Exception ex){
                Log.d("Heat save exception", ex.getMessage());
            }

            //Cockpit and structure
            try {
                mf.support.setCockpittype(((Spinner) myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString());
                mf.support.set_cockpits(mf.support.getCockpittype());
            }catch (Exception ex){
                Log.d("Structure save",ex.getMessage());
            }
            //Armor
            try {
                mf.support.set_armor_type(((Spinner) myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString());
                // Armor tonnage is read from the spinner only when the unit uses neither
                // fractional accounting nor small size.
                if (mf.support.isFractionalaccounting() || mf.support.isSmallsize()){
                }else {
                    mf.support.set_armor_tonnage(Double.parseDouble(((Spinner) myrootview.findViewById(R.id.armor_tonnage)).getSelectedItem().toString()));
                }

                if (myrootview.findViewById(R.id.armored_motive_system_row).getVisibility() == View.VISIBLE){
                    mf.support.setArmored_motive_system(((CheckBox) myrootview.findViewById(R.id.armored_motive_system)).isChecked());
                }else{
                    mf.support.setArmored_motive_system(false);
                    mf.support.setArmored_motive_system_crits(0);
                    mf.support.setArmored_motive_system_mass(0.0);
                }

                // Facing armor values must parse as integers. A non-numeric item throws and skips
                // the rest of this section, including turret armor and the turret lock.
                mf.support.set_afront(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.afront)).getSelectedItem().toString()));
                mf.support.set_aleft(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.aleft)).getSelectedItem().toString()));
                mf.support.set_aright(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.aright)).getSelectedItem().toString()));
                mf.support.set_arear(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.arear)).getSelectedItem().toString()));

                if (myrootview.findViewById(R.id.rotor_row).getVisibility() == View.VISIBLE) {
                    mf.support.set_arotor(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.arotor)).getSelectedItem().toString()));
                }else{
                    // A hidden rotor row clears both the rotor armor and the rotor internal
                    // values.
                    mf.support.set_arotor(0);
                    mf.support.set_irotor(0);
                }

                if (myrootview.findViewById(R.id.superheavy_armor_row).getVisibility() == View.VISIBLE) {
                    mf.support.set_arleft(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.arleft)).getSelectedItem().toString()));
                    mf.support.set_arright(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.arright)).getSelectedItem().toString()));
                }else{
                    // A hidden superheavy row zeroes both the left and right rear-side armor and
                    // their internal values.
                    mf.support.set_arleft(0);
                    mf.support.set_arright(0);
                    mf.support.set_irleft(0);
                    mf.support.set_irright(0);
                }
                // The first three children of the turret table are not turret rows
                if (((LinearLayout) myrootview.findViewById(R.id.turrettable)).getChildCount() > 3) {
                    // Children 0 to 2 are not turret rows, so scanning starts at index 3. Each
                    // row's tag holds that turret's index in mf.support.turrets, so it does not
                    // have to match the child position.
                    for (int i = 3; i < ((LinearLayout) myrootview.findViewById(R.id.turrettable)).getChildCount(); i++) {
                        View row = ((LinearLayout) myrootview.findViewById(R.id.turrettable)).getChildAt(i);
                        Spinner spinner = (Spinner) row.findViewById(R.id.bt_turretarmor);
                        // Rows without a turret armor spinner are skipped.
                        if (spinner != null) {
                            int armor = Integer.parseInt(spinner.getSelectedItem().toString());
                            int index = Integer.parseInt(row.getTag().toString());
                            mf.support.turrets.get(index).armor = armor;
                        }
                    }
                }

                if (myrootview.findViewById(R.id.turretlock_row).getVisibility() == View.VISIBLE){
                    mf.support.setLockedturret(((CheckBox) myrootview.findViewById(R.id.lock_turrets)).isChecked());
                }else{
                    mf.support.setLockedturret(false);
                }

            }catch (Exception ex){
                Log.d("Armor save exception",ex.getMessage());
            }

            //Fire Control Computer
            try {
                mf.support.fire_control_computer = ((Spinner) myrootview.findViewById(R.id.fire_control_computer)).getSelectedItem().toString();
            }catch (Exception ex){
                Log.d("Heat save exception", ex.getMessage());
            }

            //Targeting Computer
            try {
                //Targeting computer
                mf.support.setTarcomp(getEquipmentChecked(R.id.tarcomp_row, R.id.tarcomp));
                //Blue Shield
                mf.support.setBlueshield(getEquipmentChecked(R.id.blueshield_row, R.id.blueshield));

                mf.support.setSponsonturret(getEquipmentChecked(R.id.sponsonturret_row, R.id.sponsonturret));
                mf.support.setPintle_mount(getEquipmentChecked(R.id.pintlemount_row, R.id.pintlemount));
                mf.support.setMast_eq(getEquipmentChecked(R.id.mast_row, R.id.mast_eq));

                if (mf.support.getNum_jumping() > 0){
                    mf.support.setSponsonturret(false);
                }

                // When techbase_internal is 1, CASE is always on and costs 0 crits and 0 mass,
                // whatever the checkbox says.
                if (mf.support.getTechbase_internal() == 1){
                    mf.support.setCase_eq(true);
                    mf.support.set_case_eq_crits(0);
                    mf.support.set_case_eq_mass(0.0);
                }else{
                    if (!getEquipmentChecked(R.id.case_eq_row, R.id.case_eq)){
                        mf.support.setCase_eq(false);
                        mf.support.set_case_eq_crits(0);
                        mf.support.set_case_eq_mass(0.0);
                    }else{
                        mf.support.setCase_eq(true);
                        // CASE takes one crit per template hex, or 1 if no template matches the
                        // mass and config. Each crit weighs half a ton, so 3 hexes give 3 crits
                        // and 1.5 t.
                        int crits = 1;
                        if (mf.sc.getSupportTemplate(mf.support.get_mass(), mf.support.supportconfig.name) != null) {
                            crits = mf.sc.getSupportTemplate(mf.support.get_mass(), mf.support.supportconfig.name).hexes;
                        }
                        mf.support.set_case_eq_crits(crits);
                        mf.support.set_case_eq_mass(crits * 0.5);
                    }
                }

                //Fire Control Systems
                try{
                    // The FCS has its own nested try, so a failure here is logged under its own
                    // tag. Below rules level 2, all four systems are forced to "None".
                    if (mf.support.getRuleslevel() < 2)
                    {
                        mf.support.setLrmfcstype("None");
                        mf.support.setSrmfcstype("None");
                        mf.support.setMrmfcstype("None");
                        mf.support.setMmlfcstype("None");
                    }else {
                        mf.support.setLrmfcstype(((Spinner) myrootview.findViewById(R.id.fcslrm)).getSelectedItem().toString());
                        mf.support.setSrmfcstype(((Spinner) myrootview.findViewById(R.id.fcssrm)).getSelectedItem().toString());
                        mf.support.setMrmfcstype(((Spinner) myrootview.findViewById(R.id.fcsmrm)).getSelectedItem().toString());
                        mf.support.setMmlfcstype(((Spinner) myrootview.findViewById(R.id.fcsmml)).getSelectedItem().toString());
                    }
                }catch (Exception ex){
                    Log.d("FCS save exception", ex.getMessage());
                }
            }catch (Exception ex){
                Log.d("Targeting save", ex.getMessage());
            }

        }
    }
}

package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MFSupportEditor extends AppCompatActivity {

    MFCommon mfc;
    SupportCommon sc;
    SupportDetail support = null;
    List<String> editstatus;

    class ErrorObject {
        final String message;
        final List<String> errcodes;

        public ErrorObject(String message, List<String> errcodes) {
            this.message = message;
            this.errcodes = errcodes;
        }
    }

    public int CollateSpecAmmo(int weaponIndex, String ammoString) {
        //This method will summarise the special ammo of the weapon
        //and return the total number of shots.

        HashMap<String, Integer> ammospecs = new HashMap<>();
        int totalshots = 0;
        int selected_ammo = support.support_weapons.get(weaponIndex).get_mechtech_wpn_id();
        sc.getAmmospecsToMechtech_wpn_id(selected_ammo);
        if (ammoString.length() > 0) {
            String chosenammospecs[] = ammoString.split(",");
            for (String ammo : chosenammospecs) {
                //if ammo string is empty, this loop won't run at all
                //if it is malformed (no code) it should not run it
                if (ammo.length() > 3) {
                    // Each entry is one count digit, then a three-character code; anything after
                    // the code is ignored. A first character that is not a digit leaves the count
                    // at 1.
                    String code = ammo.substring(1, 4);
                    int cnt = 1;
                    try {
                        cnt = Integer.parseInt(ammo.substring(0, 1));
                    } catch (Exception ex) {
                    }

                    MechCommon.AmmoSpec ammospec = sc.getAmmospecToCode(code);
                    if (ammospec != null) {
                        if (ammospecs.get(code) == null) {
                            ammospecs.put(code, cnt);
                        } else {
                            ammospecs.put(code, ammospecs.get(code) + cnt);
                        }
                        // Shots add up as tons times rounds per ton, so 2 tons at 10 rounds give
                        // 20.
                        totalshots += (cnt * ammospec.rounds_per_ton);
                    }
                }
            }
        }

        //after that we add the saved data of the weapon's remark (very same format as with ammostring)
        String rememberData = support.support_weapons.get(weaponIndex).remark;
        if (rememberData.length() > 0) {
            String chosenammospecs[] = rememberData.split(",");
            for (String ammo : chosenammospecs) {
                //if ammo string is empty, this loop won't run at all
                //if it is malformed (no code) it should not run it
                if (ammo.length() > 3) {
                    String code = ammo.substring(1, 4);
                    int cnt = 1;
                    try {
                        cnt = Integer.parseInt(ammo.substring(0, 1));
                    } catch (Exception ex) {
                    }

                    MechCommon.AmmoSpec ammospec = sc.getAmmospecToCode(code);
                    if (ammospec != null) {
                        if (ammospecs.get(code) == null) {
                            ammospecs.put(code, cnt);
                        } else {
                            ammospecs.put(code, ammospecs.get(code) + cnt);
                        }
                        totalshots += (cnt * ammospec.rounds_per_ton);
                    }
                }
            }
        }

        //compose cumulative ammo string
        //and write it back into the weapon's remark
        String writeAmmo = "";
        // HashMap order is unspecified, so the types in the rebuilt remark can come out in any
        // order.
        for (String code : ammospecs.keySet()) {
            writeAmmo += "," + ammospecs.get(code) + code;
        }

        if (writeAmmo.length() > 0) {
            writeAmmo = writeAmmo.substring(1);
        }
        support.support_weapons.get(weaponIndex).remark = writeAmmo;
        return totalshots;
    }

    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn mechtech_wpn, String extras) {

        String hmpName = mechtech_wpn.get_wpn_hmpname();
        boolean ART4 = false;
        boolean ART5 = false;
        boolean APOLLO = false;

        //get the correct techbase of the weapon
        int wpntechbase = support.getTechbase_internal();
        // Mixed techbase (2) takes the weapon's own techbase. A "both" value (over 1) is settled
        // by the name tag: "(C" gives 1, "(IS" gives 0, and "(IS" wins if both appear.
        if (support.getTechbase() == 2) {
            wpntechbase = mechtech_wpn._usedby;
            if (wpntechbase > 1) {
                if (hmpName.contains("(C")) {
                    wpntechbase = 1;
                }
                if (hmpName.contains("(IS")) {
                    wpntechbase = 0;
                }
            }
        }

        //Artemis / Apollo locking routine
        if (extras.contains("Artemis IV")) {
            ART4 = true;
        }
        if (extras.contains("Artemis V")) {
            ART5 = true;
        }
        if (extras.contains("Apollo")) {
            APOLLO = true;
        }

        //first let's standardize the name, except for MML
        if (!hmpName.contains("MML")) {
            hmpName = SupportCommon.NormalizeWeaponName(hmpName);
        }

        //remove any fire control extension to get the base name
        hmpName = hmpName.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "").replace("w/Apollo", "").replace("+Art.IV", "").replace("+Art.V", "").trim();

        //Based on these, we have to append a new, locked extra to the name
        double addmass = 0;
        String extraname = "";
        // Later flags override earlier ones, so Apollo beats Artemis V, which beats Artemis IV.
        // "Artemis IV" does not contain "Artemis V", so the two checks never both fire on it.
        if (ART4) {
            addmass = 1;
            extraname = " w/ Artemis IV";
        }
        if (ART5) {
            addmass = 1.5;
            extraname = " w/ Artemis V";
        }
        if (APOLLO) {
            addmass = 1;
            extraname = " w/Apollo";
        }

        //now we have a locked name, try to look it up as a known weapon
        Mechtech_wpn st = DatabaseHandler.getWeaponByName(hmpName + extraname, wpntechbase);
        if (st != null) {
            try {
                // Mass may use a comma decimal separator. Example: "1,5" with Artemis IV becomes
                // "2.5". Crit is kept from the original weapon, not the looked-up one.
                double origmass = Double.parseDouble(mechtech_wpn.get_mass().replace(",", ".").trim());
                st.set_mass(Double.toString(origmass + addmass));
                int origcrit = Integer.parseInt(mechtech_wpn.get_crit());
                st.set_crit(Integer.toString(origcrit));
            } catch (Exception ex) {
            }
            return st;
        } else {
            // With no database match, the caller's object is renamed and changed in place.
            mechtech_wpn.set_wpn_name(hmpName + extraname);
            mechtech_wpn.set_wpn_shortname(hmpName + extraname);
            mechtech_wpn.set_wpn_hmpname(hmpName + extraname);
            //correct mass and crit values
            int origcrit = 0;
            double origmass = 0;
            try {
                // Mass goes into a local first, so a bad crit leaves both mass and crit at 0
                // before the added mass.
                double parsedmass = Double.parseDouble(mechtech_wpn.get_mass().replace(",", "."));
                origcrit = Integer.parseInt(mechtech_wpn.get_crit());
                origmass = parsedmass;
            } catch (Exception ex) {
            }
            mechtech_wpn.set_mass(Double.toString(origmass + addmass));
            mechtech_wpn.set_crit(Integer.toString(origcrit));
            return mechtech_wpn;
        }
    }

    public void AddSpecAmmoEquipments(int cnt, String loc, String multihex, Mechtech_wpn mechtech_wpn, int totalAmmo, int modifyweaponpos, String remark) {
        //We have list of totals (by ammo type) from remark
        //We have the list of ammo types allowed for the weapon
        //The weapon's ammo tons are spread evenly over the types, the last one gets the remainder
        //pre-set choices are restored from previous data if modifications had been made

        View v = getLayoutInflater().inflate(R.layout.specammo_dialog, null);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setTitle("Select Ammunition");

        List<String> pre_ammotypes = new ArrayList<>();
        List<Integer> pre_ammocounts = new ArrayList<>();

        //Create parsed format from remark
        if (remark.length() > 0) {
            String chosenammospecs[] = remark.split(",");
            for (String ammo : chosenammospecs) {
                //if ammo string is empty, this loop won't run at all
                //if it is malformed (no code) it should not run it
                if (ammo.length() > 3) {
                    Pair aspec = SupportCommon.getAmmoTypeCode(ammo);
                    String ammocode = (String) aspec.second;
                    int ammocnt = (Integer) aspec.first;

                    MechCommon.AmmoSpec ammospec = sc.getAmmospecToCode(ammocode);
                    if (ammospec != null) {
                        int foundpos = pre_ammotypes.indexOf(ammospec.code);
                        if (foundpos > -1) {
                            int oldcnt = pre_ammocounts.get(foundpos);
                            pre_ammocounts.set(foundpos, oldcnt + (int) (Math.floor(ammocnt * ammospec.rounds_per_ton)));
                        } else {
                            pre_ammotypes.add(ammocode);
                            pre_ammocounts.add((int) (Math.floor(ammocnt * ammospec.rounds_per_ton)));
                        }
                    }
                }
            }
        }

        List<MechCommon.AmmoSpec> standD_ammospecs = sc.getAmmospecsToMechtech_wpn_id(mechtech_wpn.get_id());
        // Ammo per ton is floored, so it must be at least 1 or this divides by zero. The standard
        // spec list must not be empty either. Example: totalAmmo 30 with 10 per ton gives 3 tons;
        // over 2 types avgcnt is 1.
        int weapontotalammo = totalAmmo / (int) Math.floor(mechtech_wpn.get_ammo());
        int avgcnt = (int) Math.floor(weapontotalammo / standD_ammospecs.size());


        int ciccerone = 0;
        for (MechCommon.AmmoSpec ams : standD_ammospecs) {
            LinearLayout l = (LinearLayout) View.inflate(this, R.layout.specammo_dialog_row, null);
            TextView sname = l.findViewById(R.id.specammo_name);
            sname.setText(ams.longname);
            List<String> options = new ArrayList<>();
            // Spinner position equals tons (0 to 50). Labels show the rounds for that many tons.
            for (int i = 0; i <= 50; i++) {
                options.add(Integer.toString((int) Math.floor(ams.rounds_per_ton * i)));
            }
            int preset_found = pre_ammotypes.indexOf(ams.code);
            int preset_val = (int) Math.floor(ams.rounds_per_ton * avgcnt);
            //if there is a saved value it is used instead of the calculated
            if (preset_found > -1) {
                preset_val = pre_ammocounts.get(preset_found);
            }
            // The last type always gets what is left of the tons, even over a saved value. With 3
            // tons and 2 types, the first gets 1 ton and the last gets 2.
            if (ciccerone == standD_ammospecs.size() - 1) {
                preset_val = (int) Math.floor(weapontotalammo * ams.rounds_per_ton);
            }
            // Subtract after the row is set, so the last row sees only the tons not yet handed to
            // earlier types.
            weapontotalammo = weapontotalammo - avgcnt;
            SetCustomSpinner_w_SimpleDatasource((Spinner) l.findViewById(R.id.specammo_rounds), Integer.toString(preset_val), options);
            ((Spinner) l.findViewById(R.id.specammo_rounds)).setTag("AMC" + Integer.toString(ciccerone));
            ciccerone++;
            ((LinearLayout) v.findViewById(R.id.specammo_dialog)).addView(l);
        }

        adb.setView(v);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int spaceUsed = 0;
                String ammospec = "";
                for (int spaceTaker = 0; spaceTaker < standD_ammospecs.size(); spaceTaker++) {

                    Spinner s = v.findViewWithTag("AMC" + Integer.toString(spaceTaker));
                    if (s != null) {
                        // The space used is the total rounds over all rows. Only rows above zero
                        // tons go into the new remark as count plus code.
                        spaceUsed += ((int) Math.floor(mechtech_wpn.get_ammo() * s.getSelectedItemPosition()));
                        if (s.getSelectedItemPosition() > 0) {
                            ammospec += "," + s.getSelectedItemPosition() + standD_ammospecs.get(spaceTaker).code;
                        }
                    }
                }
                if (ammospec.length() > 0) {
                    ammospec = ammospec.substring(1);
                }

                AddWeapon(cnt, loc, multihex, mechtech_wpn, spaceUsed, modifyweaponpos, ammospec, false);
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    public void DeleteWeapon(int weaponToDeletePosition) {
        SupportWeapon deletingWeapon = null;
        try {
            // Keep a copy before removal so the mirror weapon can still be matched. If cloning
            // fails, the mirror is left in place.
            deletingWeapon = (SupportWeapon) support.getSupport_weapons().get(weaponToDeletePosition).clone();
        } catch (Exception ex) {
        }

        support.getSupport_weapons().remove(weaponToDeletePosition);

        if (deletingWeapon != null) {
            // On these configs, side weapons come in pairs. Remove only the first weapon with the
            // same id and count on the opposite side.
            if (support.supportconfig.name.contains("Airship") || support.supportconfig.name.contains("Wing")) {
                if (deletingWeapon._weaponloc.contains("Left") || deletingWeapon._weaponloc.contains("Right") || deletingWeapon._weaponloc.contains("LW") || deletingWeapon._weaponloc.contains("RW")) {
                    String targetLocation = getOppositeDirection(deletingWeapon._weaponloc);
                    int weapposition = 0;
                    for (SupportWeapon sw : support.getSupport_weapons()) {
                        if (sw._mechtech_wpn_id == deletingWeapon._mechtech_wpn_id && sw._weaponloc.equals(targetLocation) && sw._weaponcnt == deletingWeapon._weaponcnt) {
                            support.getSupport_weapons().remove(weapposition);
                            // Stop right after removing, since the list has just changed under the
                            // loop.
                            break;
                        }
                        weapposition++;
                    }
                }
            }
        }

        // Weapon and turret totals must be recalculated before the views show them.
        CalculateWeapons();
        CalculateTurrets();
        RefreshViews();
    }

    public void DeleteEquipment(int equipmentToDeletePosition) {
        support.getSupport_equipments().remove(equipmentToDeletePosition);
        RefreshViews();
    }

    public void DeleteAllWeapons() {
        support.getSupport_weapons().clear();
        RefreshViews();
    }

    public void DeleteAllEquipments() {
        support.getSupport_equipments().clear();
        RefreshViews();
    }

    public ErrorObject GetSupportEditStatus() {
        //Discrepancy detection: collects the design problems of the support

        editstatus = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        String unitStat = "";
        if (support.getFreetons() < 0) {
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight");
            unitStat += "/ Overweight";
            errors.add("overweight");
        }
        if (support.getArmor_points_available() < 0) {
            editstatus.add("<i>Armor conflict</i><br/>There are negative armor points available. Correct armor values.");
            unitStat += "/ Armor conflict";
            errors.add("armor");
        }
        if (support.getArmor_points_remaining() < 0) {
            editstatus.add("<i>Armor problem</i><br/>Negative remaining armor points detected. Modify armor values.");
            unitStat += "/ Armor problem";
            // "armor" can appear twice when both armor checks fail.
            errors.add("armor");
        }
        if (support.getFreespace() < 0) {
            editstatus.add("<i>Not enough space</i><br/>Not enough free space left");
            unitStat += " / Not enough space";
            errors.add("space");
        }
        if (support.getTurret1mass_excess() > 0) {
            editstatus.add("<i>Insufficient turret tonnage</i><br/>Support has locked turrets and weapon tonnage mounted into the turret exceeds the available tonnage. Remove weapons from 'Turret' location.");
            unitStat += "/ Insufficient turret tonnage";
            errors.add("turretmass");
        }
        if (support.getTurret2mass_excess() > 0) {
            editstatus.add("<i>Insufficient turret tonnage</i><br/>Support has locked turrets and weapon tonnage mounted into the rear or chin turret exceeds the available tonnage. Remove weapons from 'Turret2' or 'ChinTur' location.");
            unitStat += "/ Insufficient turret tonnage";
            errors.add("turret2mass");
        }
        if (support.getSponsonturretmass_excess() > 0) {
            editstatus.add("<i>Insufficient sponson tonnage</i><br/>Support has locked turrets and weapon tonnage mounted into sponson turrets exceeds the available tonnage. Remove weapons from sponson locations.");
            unitStat += "/ Insufficient sponson tonnage";
            errors.add("sponsonmass");
        }
        if (support.getPintlemount_excess() > 0) {
            editstatus.add("<i>Insufficient pintle tonnage</i><br/>Support has locked turrets and weapon tonnage mounted into pintle mounts exceeds the available tonnage. Remove weapons from pintle mount locations.");
            unitStat += "/ Insufficient pintle tonnage";
            errors.add("pintlemass");
        }
        if (support.getLeft_sponson_mass() != support.getRight_sponson_mass()) {
            editstatus.add("<i>Unbalanced sponsons</i><br/>Sponson turrets are mounted in pairs and should have the same weapon tonnage.");
            unitStat += "/ Unbalanced sponsons";
            errors.add("sponsonbalance");
        }
        try {
            // A crew value that is not a number skips the crew check.
            if (support.mincrew > Integer.parseInt(support.get_crew())) {
                editstatus.add("<i>Not enough crew</i><br/>To operate this support you need a " + support.mincrew + " person crew.");
                unitStat += "/ Not enough crew";
                errors.add("crew");
            }
        } catch (Exception ex) {
        }
        if (support.supportengine.fuel > 0) {
            // Fuel below 0.01 tons counts as no fuel.
            if (support._fuelmass < 0.01) {
                editstatus.add("<i>Not enough fuel</i><br/>This type of engine needs fuel to operate.");
                unitStat += "/ Not enough fuel";
                errors.add("fuel");
            }
        }

        // Strip the leading separator, or report "OK" when no check failed.
        if (unitStat.length() > 0) unitStat = unitStat.substring(2);
        else unitStat = "OK";

        return new ErrorObject(unitStat, errors);
    }

    /**
     * The parameters are the types to compare against. A launcher is replaced with the support's
     * current type only where the two differ.
     */
    public void SwapWeaponsToArtemis(String LRMFCS, String MMLFCS, String SRMFCS, String MRMFCS) {
        /*This routine will swap LRM/MRM/SRM/MML/LRT/SRT launchers to the currently chosen
         * fire control type if it differs from the previous one.
         * LR Torpedo and LRT count as LRM, SR Torpedo and SRT count as SRM.
         */

        int index = 0;
        for (SupportWeapon sw : support.getSupport_weapons()) {
            //These are long range missiles
            if (sw.get_weaponname().contains("LRM") || sw.get_weaponname().contains("LR Torpedo") || sw.get_weaponname().contains("LRT")) {
                //This name should not have some specific tokens that disallow artemises
                if (!MFCommon.stringContainsItemFromList(sw.get_weaponname(), SupportCommon.NON_ARTEMIS_MISSILES)) {
                    if (!LRMFCS.equals(support.getLrmfcstype())) {
                        ReplaceWeapon(support.getLrmfcstype(), index);
                    }
                }
            }
            if (sw.get_weaponname().contains("SRM") || sw.get_weaponname().contains("SR Torpedo") || sw.get_weaponname().contains("SRT")) {
                //check if the name is good
                if (!MFCommon.stringContainsItemFromList(sw.get_weaponname(), SupportCommon.NON_ARTEMIS_MISSILES)) {
                    if (!SRMFCS.equals(support.getSrmfcstype())) {
                        ReplaceWeapon(support.getSrmfcstype(), index);
                    }
                }
            }
            if (sw.get_weaponname().contains("MML")) {
                if (!MMLFCS.equals(support.getMmlfcstype())) {
                    ReplaceWeapon(support.getMmlfcstype(), index);
                }
            }
            if (sw.get_weaponname().contains("MRM")) {
                if (!MRMFCS.equals(support.getMrmfcstype())) {
                    ReplaceWeapon(support.getMrmfcstype(), index);
                }
            }
            // The index follows the list position, so it must advance for every weapon, swapped or
            // not.
            index++;
        }
    }

    /**
     * Returns the id of the plain variant without fire control. A weapon with no variant, or no
     * database match, keeps its own id.
     */
    public int GetNormalWeapon(SupportWeapon sw) {
        int id = sw._mechtech_wpn_id;
        //detect variant if non-null return id of base variant
        boolean ARTEMIS4 = false;
        boolean ARTEMIS5 = false;
        boolean APOLLO = false;
        if (sw.get_weaponname().contains("Artemis IV")) {
            ARTEMIS4 = true;
        }
        if (sw.get_weaponname().contains("Artemis V")) {
            ARTEMIS5 = true;
        }
        if (sw.get_weaponname().contains("Apollo")) {
            APOLLO = true;
        }
        String variant = "None";
        if (ARTEMIS4) {
            variant = "Artemis IV";
        }
        if (ARTEMIS5) {
            variant = "Artemis V";
        }
        if (APOLLO) {
            variant = "Apollo";
        }

        if (!variant.contains("None")) {
            String wpnName = sw.get_weaponname();
            int wpntechbase = support.getTechbase_internal();
            // Here mixed techbase relies only on the name tags, not on the weapon's own techbase
            // value.
            if (support.getTechbase() == 2) {
                if (wpnName.contains("(C")) {
                    wpntechbase = 1;
                }
                if (wpnName.contains("(IS")) {
                    wpntechbase = 0;
                }
            }
            wpnName = SupportCommon.NormalizeWeaponName(wpnName).replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/Apollo", "").replace("w/ Apollo", "").trim();

            support.getTechbase();
            Mechtech_wpn st = DatabaseHandler.getWeaponByName(wpnName, wpntechbase);
            if (st != null) {
                id = st._id;
            }
        }

        return id;
    }
}

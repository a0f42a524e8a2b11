package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Editor activity for a vehicle's weapon list. Weapon edits go through AddWeapon, which
 * recalculates and refreshes the views itself.
 */
public class MFVehicleEditor extends AppCompatActivity {

    MFCommon mfc;

    //region VehicleEditor Common variables and functions

    VehicleDetail vehicle=null;
    VehicleCommon vc;
    /**
     * modifyweaponpos is -1 to append a new entry, otherwise the index of the entry being
     * replaced. addammo is in rounds, and addremark holds the special-ammo split.
     */
    public void AddWeapon(int adddqty, String addlocation, Mechtech_wpn artwpn, int addammo, int modifyweaponpos, String addremark){

        String eq_multi = "";

        // Stores the current form values before the weapon list changes, so the recalculation
        // below sees them.
        SaveData();

        // Techbase 2 mixes tech bases, so the entry name is tagged with the side the weapon came
        // from.
        if (this.vehicle.getTechbase()==2) {
            if (artwpn._usedby==0) eq_multi += " (IS)";
            if (artwpn._usedby==1) eq_multi += " (C)";
        }

        // Fire control is applied before the stats are read, so mass and crits already include it.
        // ELRM, Streak and MML launchers are left out of the LRM rule.
        if (!vehicle.getLrmfcstype().contains("None") && (artwpn.get_wpn_hmpname().contains("LRM") || artwpn.get_wpn_hmpname().contains("LR Torpedo") || artwpn.get_wpn_hmpname().contains("LRT")) && (!artwpn.get_wpn_hmpname().contains("ELRM")) && (!artwpn.get_wpn_hmpname().contains("Streak")) && (!artwpn.get_wpn_hmpname().contains("MML"))) {
            artwpn = GetWeaponwithArtemis(artwpn, vehicle.getLrmfcstype());
        }
        if (!vehicle.getSrmfcstype().contains("None") && (artwpn.get_wpn_hmpname().contains("SRM") || artwpn.get_wpn_hmpname().contains("SR Torpedo") || artwpn.get_wpn_hmpname().contains("SRT")) && (!artwpn.get_wpn_hmpname().contains("Streak")) && (!artwpn.get_wpn_hmpname().contains("MML"))) {
            artwpn = GetWeaponwithArtemis(artwpn, vehicle.getSrmfcstype());
        }
        if (!vehicle.getMmlfcstype().contains("None") && (artwpn.get_wpn_hmpname().contains("MML"))) {
            artwpn = GetWeaponwithArtemis(artwpn, vehicle.getMmlfcstype());
        }
        if (!vehicle.getMrmfcstype().contains("None") && (artwpn.get_wpn_hmpname().contains("MRM"))) {
            artwpn = GetWeaponwithArtemis(artwpn, vehicle.getMrmfcstype());
        }

        // Stats come from the weapon after any fire-control swap, never from the original artwpn.
        MechCommon.MechStat sst = VehicleCommon.GetStats(artwpn, vehicle.get_mass(), vehicle.get_config(), vehicle.fractionalaccounting);
        double ammoton = 0;
        // Ammo tonnage is rounds divided by rounds per ton. For example, 24 rounds at 12 per ton
        // is 2.0 tons.
        if (addammo>0) ammoton = addammo/artwpn.get_ammo();
        double addmass = (sst.mass*adddqty) + ammoton;
        int addcrits = sst.crit*adddqty;
        int addheat = sst.heat*adddqty;
        int addammocrits = (addammo>0) ? 1 : 0;
        // If the ammo was merged into an existing entry, this entry keeps only the weapon itself:
        // no ammo, ammo crit, ammo mass or remark.
        if (CollateWeapons(modifyweaponpos, artwpn, addammo, ammoton, addremark)) {
            addcrits = sst.crit*adddqty;
            addmass = sst.mass*adddqty;
            addammocrits = 0;
            addammo = 0;
            addremark ="";
        }
        VehicleWeapon newitem = new VehicleWeapon(-99,
                vehicle.get_id(),
                adddqty,
                artwpn.get_wpn_hmpname(),
                addlocation,
                addheat,
                addammo,
                addcrits+addammocrits,
                addmass,
                artwpn.get_id(),
                artwpn.get_rangetxt(),
                artwpn.get_tohit(),
                artwpn.get_tc(),
                artwpn.get_damage(),
                false,
                (int)Math.floor(artwpn.get_ammo()),
                artwpn.get_heat(),
                artwpn._eq_cost,
                artwpn._ammo_cost,
                addremark,
                artwpn._mechtech_eq_id,
                artwpn.aux1
        );


        if (eq_multi.length()>0) newitem._weaponname += eq_multi;
        if (modifyweaponpos==-1) {
            vehicle.get_Vehicle_weapons().add(newitem);
        } else {
            vehicle.get_Vehicle_weapons().set(modifyweaponpos, newitem);
        }
        CalculateWeapons();
        RefreshViews();
    }

    /**
     * Returns the fire-control variant from the database when it exists. Otherwise it renames and
     * changes the passed weapon object in place and returns it.
     */
    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn wpn, String artlevelstring) {
        String arttype = "";
        String wpnn = wpn.get_wpn_hmpname();
        int usetechbase = vehicle.getTechbase_internal();
        // For mixed techbase, the weapon's own side is used. A value above 1 is resolved from the
        // "(C" or "(IS" tag in the name.
        if (vehicle.getTechbase()==2) {
            usetechbase = wpn._usedby;
            if (usetechbase>1) {
                if (wpnn.contains("(C")) usetechbase = 1;
                if (wpnn.contains("(IS")) usetechbase = 0;
            }
        }

        double wpnmass = 0;
        int wpncrit = 0;

        // MML names skip normalization and are only stripped of fire-control suffixes below.
        if (!wpnn.contains("MML")) {
            wpnn = VehicleCommon.NormalizeWeaponName(wpnn);
        }

        // Any existing fire-control suffix is removed first, so applying a system again never
        // stacks two suffixes.
        wpnn = wpnn.replace("w/ Artemis IV", "");
        wpnn = wpnn.replace("w/ Artemis V", "");
        wpnn = wpnn.replace("w/ Apollo", "");
        wpnn = wpnn.replace("w/Apollo", "");
        wpnn = wpnn.replace("+Art.IV", "");
        wpnn = wpnn.replace("+Art.V", "");

        wpnn = wpnn.trim();

        double artmass = 0;
        if (artlevelstring.contains( "Artemis IV")) {
            artmass = 1;
            arttype = " w/ Artemis IV";
        }
        // Artemis V adds 1.5 tons
        if (artlevelstring.contains("Artemis V")) {
            artmass = 1.5;
            arttype = " w/ Artemis V";
        }

        // These checks run in order, so Apollo wins over Artemis when both appear in the string.
        if (artlevelstring.contains("Apollo")) {
            artmass = 1;
            arttype = " w/Apollo";
        }
        Mechtech_wpn wpnart = DatabaseHandler.getWeaponByName(wpnn + arttype, usetechbase);
        if (wpnart != null) {
            try {
                // The database variant takes the base weapon's mass plus the fire-control mass,
                // and keeps its crit count. Decimal commas are accepted in the mass.
                wpnmass = Double.parseDouble(wpn.get_mass().replace(",", ".").trim());
                wpnart.set_mass((Double.toString(wpnmass + artmass)));
                wpncrit = Integer.parseInt(wpn.get_crit());
                wpnart.set_crit(Integer.toString(wpncrit));
            } catch(Exception ex) {
            }
            return wpnart;
        } else {
            wpn.set_wpn_name(wpnn + arttype);
            wpn.set_wpn_shortname(wpnn + arttype);
            wpn.set_wpn_hmpname(wpnn + arttype);
            try {
                // mass is only taken over when the crit value is valid too
                double parsedmass = Double.parseDouble(wpn.get_mass().replace(",", "."));
                wpncrit = Integer.parseInt(wpn.get_crit());
                wpnmass = parsedmass;
            } catch (Exception e) {
            }
            wpn.set_mass(Double.toString(wpnmass + artmass));
            wpn.set_crit(Integer.toString(wpncrit));
            return wpn;
        }

    }

    /**
     * Merges only into another entry with the same weapon id that already carries ammo, and stops
     * at the first match. The entry at fromweaponindex is skipped so an edited entry never merges
     * with itself.
     */
    public boolean CollateWeapons(int fromweaponindex, Mechtech_wpn wpn, int dammo, double dmass, String dremark) {
        //region returns true if there is a matching weapon, increasing the matching weapon's ammo and mass
        for (int i=0; i<vehicle.get_Vehicle_weapons().size(); i++) {
            if (i!=fromweaponindex) {
                if (vehicle.get_Vehicle_weapons().get(i).get_mechtech_wpn_id() == wpn.get_id()) {
                    if (vehicle.get_Vehicle_weapons().get(i).get_weaponammo()>0) {
                        vehicle.vehicle_weapons.get(i)._weaponammo += dammo;
                        vehicle.vehicle_weapons.get(i)._weaponmass += dmass;
                        // For special-ammo weapons, the summed rounds are replaced by a total
                        // rebuilt from the merged remarks.
                        if (Arrays.asList(SupportCommon.SPECAMMO_WEAPONS).contains(wpn.get_id())) {
                            int newammo = CollateSpecAmmo(i, dremark);
                            vehicle.vehicle_weapons.get(i)._weaponammo = newammo;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
        //endregion
    }

    /**
     * Merges dremark into the remark of the entry at index and returns the total rounds. Each
     * remark entry is a one-digit ton count followed by a three-character code, for example 2 plus
     * a code meaning two tons of that kind.
     */
    public int CollateSpecAmmo(int index, String dremark) {
        //region read the original spec ammo and update the index'th
        int newammo = 0;
        HashMap<String, Integer> amountmap = new HashMap<String, Integer>();
        int mechtech_wpn_id = vehicle.vehicle_weapons.get(index).get_mechtech_wpn_id();
        vc.getAmmospecsToMechtech_wpn_id(mechtech_wpn_id);

        if (dremark.length()>0) {
            String[] asremark = dremark.split(",");
            String key;
            int amount;
            for (String adremark:asremark) {
                // Entries of three characters or fewer are ignored. If the first character is not
                // a digit, the count defaults to 1. Codes without an ammo spec are dropped.
                if (adremark.length()>3) {
                    key = adremark.substring(1, 4);
                    amount = 1;
                    try {
                        amount = Integer.parseInt(adremark.substring(0,1));
                    } catch (Exception ex) {}
                     MechCommon.AmmoSpec adknd = vc.getAmmospecToCode(key);
                     if (adknd != null) {
                        if (amountmap.get(key) == null) {
                            amountmap.put(key, amount);
                        } else {
                            amountmap.put(key, amountmap.get(key)+amount);
                        }

                        // Rounds are truncated at each step. For example, 2 tons at 10.5 rounds
                        // per ton adds 21.
                        newammo = (int) (newammo + amount * adknd.rounds_per_ton);
                     }

                }

            }
        }
        String oldremark = vehicle.vehicle_weapons.get(index).remark;
        if (oldremark.length()>0) {
            String[] asremark = oldremark.split(",");
            String key;
            int amount;
            for (String adremark:asremark) {
                if (adremark.length()>3) {
                    key = adremark.substring(1, 4);
                    amount = 1;
                    try {
                        amount = Integer.parseInt(adremark.substring(0,1));
                    } catch (Exception ex) {}
                    MechCommon.AmmoSpec adknd = vc.getAmmospecToCode(key);
                    if (adknd != null) {
                        if (amountmap.get(key) == null) {
                            amountmap.put(key,amount);
                        } else {
                            amountmap.put(key,amountmap.get(key)+amount);
                        }
                        newammo = (int) (newammo + amount * adknd.rounds_per_ton);
                    }
                }
            }
        }
        String newremark = "";
        // Equal codes from both remarks are summed into one entry. The order follows HashMap
        // iteration, not the input order.
        for (String key:amountmap.keySet()) {
            newremark += "," + amountmap.get(key) + key;
        }
        if (newremark.length()>0) newremark = newremark.substring(1);
        vehicle.vehicle_weapons.get(index).remark = newremark;
        //endregion
        return newammo;
    }

    /**
     * message is the summary line, errcodes holds the error codes, and warnings holds the warning
     * codes.
     */
    class ErrorObject {
        final String message;
        final List<String> errcodes;
        final List<String> warnings;

        public ErrorObject(String e, List<String> errcodes, List<String> warnings) {
            this.message=e;
            this.errcodes=errcodes;
            this.warnings=warnings;
        }
    }

    /**
     * Shows one row per ammo kind of the weapon, with a ton selector for each. OK passes the
     * chosen split to AddWeapon.
     */
    public void AddSpecAmmoEquipments(final int dqty, final String dlocation, final Mechtech_wpn artwpn, final int daddammo, final int modifyweaponpos, final String spec) {

        LayoutInflater inflater = getLayoutInflater();
        final View dc = inflater.inflate(R.layout.specammo_dialog, null);

        AlertDialog.Builder specammo_dialog = mfc.getDialogBuilder();
        specammo_dialog.setTitle("Select Ammunition");

        final List<String> avail_remarks = new ArrayList<String>();
        final List<Integer> avail_remarks_ammo = new ArrayList<Integer>();

        String amount = "";
        // Collects the rounds already assigned per code from the existing spec, so those rows
        // start at their previous values.
        if (spec.length()>0) {
            String[] asremark = spec.split(",");
            for (String wr: asremark) {
                if (wr.length()>3) {
                    Pair<Integer, String> ammodata = SupportCommon.getAmmoTypeCode(wr);
                    amount = ammodata.second;
                    int iamount = ammodata.first;
                    MechCommon.AmmoSpec ms = vc.getAmmospecToCode(amount);

                    if (ms != null) {
                        int foundpos = avail_remarks.indexOf(ms.code);
                        if (foundpos>-1) {
                            //update remark_ammo
                            avail_remarks_ammo.set(foundpos, avail_remarks_ammo.get(foundpos) + (int)Math.floor(iamount * ms.rounds_per_ton));
                        } else {
                            //add to list
                            avail_remarks.add(amount);
                            avail_remarks_ammo.add((int)Math.floor(iamount * ms.rounds_per_ton));
                        }
                    }
                }
            }
        }

        //prepare rows, amount of rows equals avail_spec count for current Mechtech_wpn_id
        final List<MechCommon.AmmoSpec> avail_spec = vc.getAmmospecsToMechtech_wpn_id(artwpn.get_id());

        // The split is counted in whole tons. For example, 60 rounds at 20 per ton gives 3 tons;
        // with two ammo kinds, each row is offered 1 ton. Both divisors must be non-zero.
        int splittotal = (int)Math.floor(daddammo/(int)Math.floor(artwpn.get_ammo()));
        int splitmax = (int)Math.floor(splittotal/avail_spec.size());
        int splitleft = splittotal;
        int counter=0;
        for (MechCommon.AmmoSpec ad : avail_spec) {
            final LinearLayout newRow = (LinearLayout) View.inflate(this, R.layout.specammo_dialog_row, null);
            ((TextView) newRow.findViewById(R.id.specammo_name)).setText(ad.longname);
            List<String> avail_rounds = new ArrayList<String>();
            // Spinner position i stands for i tons, from 0 to 50, and the selection is shown as
            // rounds.
            for (int i=0; i <=50; i++) {
                avail_rounds.add(Integer.toString((int)Math.floor(ad.rounds_per_ton *i)));
            }


            //identify value in remarks
            int pos = avail_remarks.indexOf(ad.code);
            int selval = (int)Math.floor(ad.rounds_per_ton * splitmax);
            if (pos>-1) selval = avail_remarks_ammo.get(pos);

            // The last row always gets the tons not handed out to earlier rows, even when the
            // existing spec gave it a value.
            if (counter == avail_spec.size()-1) {
                //last item
                selval = (int) Math.floor(splitleft * ad.rounds_per_ton);
            }
            splitleft = splitleft - splitmax;
            SetCustomSpinner_w_SimpleDatasource((Spinner) newRow.findViewById(R.id.specammo_rounds), Integer.toString(selval), avail_rounds);
            ((Spinner) newRow.findViewById(R.id.specammo_rounds)).setTag("AMC" + Integer.toString(counter));

            counter++;

            ((LinearLayout) dc.findViewById(R.id.specammo_dialog)).addView(newRow);
        }

        specammo_dialog.setView(dc);

        specammo_dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newremark = "";
                int newammo = 0;
                for (int i = 0; i <avail_spec.size() ; i++) {
                    Spinner s = ((Spinner)dc.findViewWithTag("AMC"+ Integer.toString(i)));
                    if (s != null) {
                        // Rounds are counted with the weapon's ammo per ton, not with the ammo
                        // kind's rounds_per_ton.
                        newammo = (int) (newammo + s.getSelectedItemPosition() * artwpn.get_ammo());

                    // Only kinds with at least one ton are written into the remark.
                    if (s.getSelectedItemPosition()>0) newremark += ","+s.getSelectedItemPosition()+avail_spec.get(i).code;
                    }
                }
                if (newremark.length()>0) newremark =  newremark.substring(1);

                AddWeapon(dqty, dlocation, artwpn, newammo, modifyweaponpos, newremark);

            }

        });

        specammo_dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        specammo_dialog.show();
    }

    public void DeleteWeapon(int index) {
        vehicle.get_Vehicle_weapons().remove(index);
        CalculateWeapons();
        RefreshViews();
    }

    public void DeleteEquipment(int index) {
        vehicle.getVehicle_equipments().remove(index);
        RefreshViews();
    }

    public void DeleteAllWeapons() {
        vehicle.get_Vehicle_weapons().clear();
        RefreshViews();
    }

    public void DeleteAllEquipments() {
        vehicle.getVehicle_equipments().clear();
        RefreshViews();
    }

    List<String> editstatus;
    List<String> warnings;

    /**
     * Also fills the editstatus and warnings fields with HTML texts for display. "armor" can
     * appear twice in errcodes.
     */
    public ErrorObject GetVehicleEditStatus() {
        editstatus = new ArrayList<String>();
        String tacstatus="";
        warnings = new ArrayList<String>();
        String tacerr="";
        List<String> errcodes = new ArrayList<String>();
        List<String> warncodes = new ArrayList<String>();

        // Each error piece starts with a separator. The first two characters are removed below, so
        // "/ Overweight/ Armor conflict" becomes "Overweight/ Armor conflict".
        if (vehicle.getFreetons()<0) {
            tacerr = "/ Overweight";
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight");
            errcodes.add("overweight");
        }
        if (vehicle.getArmor_points_available()<0) {
            tacerr += "/ Armor conflict";
            editstatus.add("<i>Armor conflict</i><br/>There are negative armor points available. Correct armor values.");
            errcodes.add("armor");
        }
        if (vehicle.getArmor_points_remaining()<0) {
            tacerr += "/ Armor problem";
            editstatus.add("<i>Armor problem</i><br/>Negative remaining armor points detected. Modify armor values.");
            errcodes.add("armor");
        }
        if (vehicle.getFreespace()<0) {
            tacerr += " / Not enough space";
            editstatus.add("<i>Not enough space</i><br/>Not enough free space left");
            errcodes.add("space");
        }
        if (vehicle.getTurret1mass_excess()>0) {
            tacerr += "/ Insufficient turret tonnage";
            editstatus.add("<i>Insufficient turret tonnage</i><br/>Vehicle has locked turrets and weapon tonnage mounted into the turret exceeds the available tonnage. Remove weapons from 'Turret' location.");
            errcodes.add("turretmass");
        }
        if (vehicle.getTurret2mass_excess()>0) {
            tacerr += "/ Insufficient turret tonnage";
            editstatus.add("<i>Insufficient turret tonnage</i><br/>Vehicle has locked turrets and weapon tonnage mounted into the rear or chin turret exceeds the available tonnage. Remove weapons from 'Turret2' or 'ChinTur' location.");
            errcodes.add("turret2mass");
        }
        if (vehicle.getSponsonturretmass_excess()>0) {
            tacerr += "/ Insufficient sponson tonnage";
            editstatus.add("<i>Insufficient sponson tonnage</i><br/>Vehicle has locked turrets and weapon tonnage mounted into sponson turrets exceeds the available tonnage. Remove weapons from sponson locations.");
            errcodes.add("sponsonmass");
        }
        if (vehicle.getPintlemount_excess()>0) {
            tacerr += "/ Insufficient pintle tonnage";
            editstatus.add("<i>Insufficient pintle tonnage</i><br/>Vehicle has locked turrets and weapon tonnage mounted into pintle mounts exceeds the available tonnage. Remove weapons from pintle mount locations.");
            errcodes.add("pintlemass");
        }
        if (vehicle.getLeft_sponson_mass() != vehicle.getRight_sponson_mass()) {
            tacerr += "/ Unbalanced sponsons";
            editstatus.add("<i>Unbalanced sponsons</i><br/>Sponson turrets are mounted in pairs and should have the same weapon tonnage.");
            errcodes.add("sponsonbalance");
        }
        // A crew value that is not a number produces no warning.
        try {
            if (vehicle.mincrew > Integer.parseInt(vehicle.get_crew())) {
                tacstatus = "/ Not enough crew";
                warnings.add("<i>Not enough crew</i><br/>To operate this vehicle you need a "+vehicle.mincrew+" person crew.");
                warncodes.add("crew");
            }
        } catch(Exception ex) {
        }

        String finalresult="";
        if (tacerr.length()>0 ) {
            finalresult = tacerr.substring(2).trim();
        }

        // tacstatus is only set together with a warning, so it is never empty here.
        if ( warnings.size()>0) {
            finalresult = finalresult + ((tacerr.length()>0) ? " / " : "") + "Warnings: " + tacstatus.substring(2).trim();
        }
        // If there is no error and no warning, the result is "OK".
        if (finalresult.length()<3) { finalresult = "OK"; }
        return new ErrorObject(finalresult,errcodes,warncodes);
    }

    //endregion
}

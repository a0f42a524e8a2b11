package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MFAeroEditor extends AppCompatActivity {

    List<String> editstatus;
    List<String> warnings;
    MFCommon mfc;
    AeroCommon ac;
    AeroDetail aero = null;
    AeroEditorFragment detailfragment;
    AeroEditorWeaponsFragment weaponsfragment;
    final DecimalFormat dc = MFCommon.dc;
    String bvcalctxt = "";
    String costcalctxt = "";

    public void AddQuirk(){
        //ÚJ quirk választása
        //List kiépítése
        final List<DesignQuirk> quirks = DesignQuirk.getDesignQuirks("A",aero._utype, aero.design_quirks );

        //Splitelés:
        String[] quirknames = new String[quirks.size()];
        for (int i = 0; i < quirks.size(); i++){
            // A qtype of zero or below is shown with "-".
            String tmpquirk = " (" + (quirks.get(i).qtype > 0 ? "+" : "-") + quirks.get(i).value + ")";
            quirknames[i] = quirks.get(i).quirk + tmpquirk;
        }

        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setTitle("Select Quirk");

        adb.setItems(quirknames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        //Quirk add to the list
                        aero.design_quirks.add(quirks.get(item));
                        // The packed field is rebuilt after every add so it matches the list.
                        aero._design_quirks = DesignQuirk.RepackDesignQuirks(aero.design_quirks);

                        detailfragment.RefreshQuirks();
                        dialog.dismiss();
                    }
                });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = adb.create();
        alert.show();
    }

    /**
     * The calculated fields are cleared only after all component lists are emptied.
     */
    public void CleanSlate(){
        DeleteAllCargobays(false);
        DeleteAllCrews(false);
        DeleteAllEquipments(false);
        DeleteAllGravdecks(false);
        DeleteAllWeapons(false);

        //mass values re-set
        aero.ClearCalculatedFields();
    }

    public ErrorObject GetAeroEditStatus(){
        // Both lists are rebuilt on every call and hold HTML fragments for display.
        editstatus = new ArrayList<String>();
        warnings = new ArrayList<String>();
        String ret = "";
        List<String> errcodes = new ArrayList<String>();
        List<String> warningcodes = new ArrayList<String>();

        //Return:
        String finalerror = "";
        String finalwarning = "";

        if (aero.getFreetons() < 0.0d){
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight");
            ret += " / Overweight";
            errcodes.add("overweight");
        }

        if (aero.getArmor_points_available() < 0){
            editstatus.add("<i>Armor conflict</i><br/>There are negative armor points available. Correct armor values.");
            ret += "/ Armor conflict";
            errcodes.add("armor");
        }

        // Both armor checks share the "armor" code, so errcodes can hold it twice.
        if (aero.getArmor_points_remaining() < 0){
            editstatus.add("<i>Armor problem</i><br/>Negative remaining armor points detected. Modify armor values.");
            ret += "/ Armor problem";
            errcodes.add("armor");
        }

        // The 800000-ton SDS limit applies only to utype 50 through 69.
        if (aero.getCockpittype().contains("SDS") && aero.get_mass() > 800000 &&
                aero._utype >= 50 && aero._utype < 70){
            editstatus.add("<i>SDS Overweight</i><br/>SDS Warship maximum weight is 800000tons");
            ret += "/ SDS Overweight";
            errcodes.add("overweight");
        }


        if (aero.getFreecrits() < 0){
            editstatus.add("<i>Not enough space</i><br/>Not enough free space left");
            ret += " / Not enough space";
            errcodes.add("space");
        }

        //Mass driver
        if (aero.mass_drivers.size() > 0){
            int str = 0;
            for(String i : aero.mass_drivers.keySet()){
                str += aero.mass_drivers.get(i);
                // From utype 70 up, the limit is one mass driver per location. Below 70, the total
                // across all locations is checked instead.
                if (aero.mass_drivers.get(i) > 1 && aero._utype >= 70){
                    editstatus.add("<i>Invalid weapons</i><br/>Only one mass driver enabled per location.");
                    ret += "/ Invalid weapon";
                    errcodes.add("weapons");
                }
            }


            if (str > 1 && aero._utype < 70){
                editstatus.add("<i>Invalid weapons</i><br/>Only one mass driver is available.");
                ret += "/ Invalid weapon";
                errcodes.add("weapons");
            }

            // Types 478, 479 and 480 each need a minimum vessel mass. Only the type stored in
            // massdrivertype is checked.
            if (aero.massdrivertype == 478){
                //Light Mass Driver
                if (aero.get_mass() < 750000){
                    editstatus.add("<i>Invalid weapons</i><br/>A light mass driver needs at least 750,000 tons vessel.");
                    ret += "/ Invalid weapon";
                    errcodes.add("weapons");
                }
            }

            if (aero.massdrivertype == 479){
                //Medium Mass Driver
                if (aero.get_mass() < 1500000){
                    editstatus.add("<i>Invalid weapons</i><br/>A medium mass driver needs at least 1,500,000 tons vessel.");
                    ret += "/ Invalid weapon";
                    errcodes.add("weapons");
                }
            }

            if (aero.massdrivertype == 480){
                //Heavy Mass Driver
                if (aero.get_mass() < 2000000){
                    editstatus.add("<i>Invalid weapons</i><br/>A heavy mass driver needs at least 2,000,000 tons vessel.");
                    ret += "/ Invalid weapon";
                    errcodes.add("weapons");
                }
            }
        }

        ///////////WARNINGS:

        //Less than 2 tons of fuel
        if (aero.get_utype() < 20 && aero.getFuel_mass() < 2){
            warnings.add("<i>Not enough fuel</i><br/>It is generally recommended that fighters devote at least 2 tons to fuel.");
            finalwarning += " / Not enough fuel";
            warningcodes.add("fuel");
        }

        //Less than 2.5% fuel
        if (aero.get_utype() >= 20 && aero.get_utype() < 40){
            if (aero.getFuel_mass() < aero.get_mass() * 0.025d){
                warnings.add("<i>Not enough fuel</i><br/>It is generally recommended that Small Craft and DropShips should invest at least 5 percent of their total mass (" + dc.format(aero.get_mass() * 0.05d) + " tons) in fuel storage.");
                finalwarning += " / Not enough fuel";
                warningcodes.add("fuel");
            }
        }

        //Less than 0.5% fuel
        if (aero.get_utype() >= 50 && aero.get_utype() < 70){
            if (aero.getFuel_mass() < aero.get_mass() * 0.005d){
                warnings.add("<i>Not enough fuel</i><br/>It is generally recommended that ships should invest at least 1 percent of their total mass (" + dc.format(aero.get_mass() * 0.01d) + " tons) in fuel storage.");
                finalwarning += " / Not enough fuel";
                warningcodes.add("fuel");
            }
        }

        //Release Date:
        if (aero.available_from > aero.tech_era){
            warnings.add("<i>Era Conflict</i><br/>Introduction date is earlier than the release date of one or more equipment");
            finalwarning += " / Era conflict";
            warningcodes.add("era");
        }


        if (ret.length() > 0){
            // Every fragment starts with " / " or "/ ", so cutting two characters and trimming
            // removes the leading separator from both forms.
            finalerror = ret.substring(2).trim();
        }

        if (warnings.size() > 0){
            // finalwarning always starts with " / ", so the same cut works here. Warnings come
            // after the errors, with a separator only if errors exist.
            finalerror = finalerror + (ret.length() > 0 ? " / " : "") + "Warnings: " + finalwarning.substring(2).trim();
        }

        // With no errors and no warnings, finalerror is still empty, so it becomes "OK".
        if (finalerror.length() < 3){
            finalerror = "OK";
        }

        return new ErrorObject(finalerror, errcodes, warningcodes);
    }

    public void SwapWeaponsToArtemis(String oldlrmfcs, String oldmmlfcs, String oldsrmfcs, String oldmrmfcs){
        int ind = 0;
        // ind is kept in step with the loop so ReplaceWeapon can address the same element.
        // ReplaceWeapon only changes fields of the element in place and never adds or removes
        // entries, so the for-each iteration stays valid.
        for (final AeroWeapon weapon: aero.get_Aero_weapons()){
            // Only LRM and SRM families are checked against NON_ARTEMIS_MISSILES. MML and MRM
            // weapons are swapped whenever their FCS setting has changed.
            if ((weapon.get_weaponname().contains("LRM") || weapon.get_weaponname().contains("LR Torpedo") || weapon.get_weaponname().contains("LRT")) &&
                    !MFCommon.stringContainsItemFromList(weapon.get_weaponname(), AeroCommon.NON_ARTEMIS_MISSILES)){
                //Ha LRM vagy LR Torpedo
                if (!(oldlrmfcs).equals(aero.getLrmfcstype())){
                    ReplaceWeapon(aero.getLrmfcstype(), ind);
                }
            }

            if ((weapon.get_weaponname().contains("SRM") || weapon.get_weaponname().contains("SR Torpedo") || weapon.get_weaponname().contains("SRT")) &&
                    !MFCommon.stringContainsItemFromList(weapon.get_weaponname(), AeroCommon.NON_ARTEMIS_MISSILES)){
                //Ha SRM vagy SR Torpedo
                if (!(oldsrmfcs).equals(aero.getSrmfcstype())){
                    ReplaceWeapon(aero.getSrmfcstype(), ind);
                }
            }

            if (weapon.get_weaponname().contains("MML")){
                //Ha MML
                if (!(oldmmlfcs).equals(aero.getMmlfcstype())){
                    ReplaceWeapon(aero.getMmlfcstype(), ind);
                }
            }

            if (weapon.get_weaponname().contains("MRM")){
                //Ha MRM
                if (!(oldmrmfcs).equals(aero.getMrmfcstype())){
                    ReplaceWeapon(aero.getMrmfcstype(), ind);
                }
            }

            ind++;
        }

        // Damage is recalculated once, after all swaps are done.
        aero.ReCalculateDamageValues();

    }

    public void ReplaceWeapon(String upgradeto, int ind){
        AeroWeapon weapon = aero.get_Aero_weapons().get(ind);
        String oldfcs;

        // The checks below override this one, so the last match among Artemis V and Apollo wins.
        if (weapon.get_weaponname().contains("Artemis IV")){
            oldfcs = "Artemis IV";
        } else {
            oldfcs = "None";
        }

        if (weapon.get_weaponname().contains("Artemis V")){
            oldfcs = "Artemis V";
        }

        if (weapon.get_weaponname().contains("Apollo")){
            oldfcs = "Apollo";
        }

        double ammobays = 0;
        //Changeing ammo will result in ammo mass change, so we have to detect how many
        //full ammo bays we've got so we will add the new ammo mass bays, not the old weapons ammo mass value
        if (weapon.get_weaponammo() > 0){
            // This ratio is only a first estimate. When a new or bare weapon is found below, it is
            // replaced by a whole number of bays worked out from that weapon's ammo per bay.
            // Example: 24 rounds at 12 per bay gives 2 bays.
            ammobays = (double)weapon.get_weaponammo() / (double)weapon.get_baseammo();
        }

        String tmpweapon = weapon.get_weaponname();
        //0 - IS, 1 - CL
        int techbase = aero.getTechbase_internal();

        //For Mixed Tech
        if (aero.getTechbase() == 2){
            // On mixed tech, the "(C" or "(IS" tag in the name overrides the unit's internal
            // techbase, both for the lookup and for the suffix added back later.
            if (tmpweapon.contains("(C")){
                techbase = 1;
            }
            if (tmpweapon.contains("(IS")){
                techbase = 0;
            }
        }

        //Normalize the weapon name
        tmpweapon = AeroCommon.NormalizeWeaponName(tmpweapon);
        String techstr = "";

        //Remove the old string part FCS
        tmpweapon = tmpweapon.replace("w/ Artemis IV", "").replace("w/ Artemis V", "")
                .replace("w/ Apollo", "").replace("w/Apollo","").trim();

        //Append the new FCS
        String fcsappend = "";
        if (upgradeto.contains("Artemis IV")){
            fcsappend = " w/ Artemis IV";
        }
        if (upgradeto.contains("Artemis V")){
            fcsappend = " w/ Artemis V";
        }
        if (upgradeto.contains("Apollo")){
            fcsappend = " w/Apollo";
        }

        //Tech suffix, only for mixed tech
        if (aero.getTechbase() == 2){
            if (techbase == 1){
                //CL
                techstr = " (C)";
            } else {
                //IS
                techstr = " (IS)";
            }
        }

        //Try lookup the new weapon
        Mechtech_wpn tmpwpn = DatabaseHandler.getWeaponByName(tmpweapon + fcsappend, techbase);

        if (tmpwpn != null){
            //Weapon found
            aero.get_Aero_weapons().get(ind).set_weaponname(tmpwpn.get_wpn_hmpname() + techstr);
            aero.get_Aero_weapons().get(ind).set_mechtech_wpn_id(tmpwpn.get_id());
            aero.get_Aero_weapons().get(ind).set_baseammo(tmpwpn.get_ammo());
            aero.get_Aero_weapons().get(ind).aerostat = AeroCommon.GetAeroStats(tmpwpn, aero.get_mass(), aero.get_utype(),
                    aero.fractionalaccounting);

            //Re-calc the stats:
            aero.get_Aero_weapons().get(ind).ReCalcStats();

            //ammobays:
            if (tmpwpn.get_ammo() > 0){
                // weapon is the same list element that was just updated, so get_weaponammo() still
                // holds the old round count while the divisor is the new ammo per bay. Ceil counts
                // a part-filled bay as a full one: 25 rounds at 12 per bay gives 3.
                ammobays = (int)Math.ceil(weapon.get_weaponammo() / (double)tmpwpn.get_ammo());
            }

        } else {
            //Not found, drop the stuff
            aero.get_Aero_weapons().get(ind).set_weaponname(tmpweapon + fcsappend + techstr);

            tmpwpn = DatabaseHandler.getWeaponByName(tmpweapon, techbase);
            if (tmpwpn != null){
                aero.get_Aero_weapons().get(ind).set_mechtech_wpn_id(tmpwpn.get_id());
                aero.get_Aero_weapons().get(ind).set_baseammo(tmpwpn.get_ammo());

                //ammobays:
                if (tmpwpn.get_ammo() > 0){
                    ammobays = (int)Math.ceil(weapon.get_weaponammo() / (double)tmpwpn.get_ammo());
                }
            }
        }

        //New mass calc

        //Basemass = (mass - ammo bays), halved where loc has /, minus the old FCS mass of every bay
        //where loc has / - means 2 bays on a single loc so divide the basemass with 2
        double basemass = (weapon.get_weaponmass() - ammobays) * (weapon._weaponloc.contains("/") ? 0.5d : 1d);

        //remove oldfcs
        if (oldfcs.contains("Artemis IV")){
            basemass = basemass - ((double)(weapon.get_weaponcnt() * 1));
        }
        if (oldfcs.contains("Artemis V")){
            basemass = basemass - ((double)(weapon.get_weaponcnt() * 1.5));
        }
        if (oldfcs.contains("Apollo")){
            basemass = basemass - ((double)(weapon.get_weaponcnt() * 1));
        }


        //Basemass per bay
        double baymass = basemass / (double)weapon.get_weaponcnt();

        //add upgradeto stuff
        double newmass = basemass;
        if (upgradeto.contains("Artemis IV")){
            newmass = ((double)weapon.get_weaponcnt() * 1) + basemass;
            baymass = baymass + 1d;
        }
        if (upgradeto.contains("Artemis V")){
            newmass = ((double)weapon.get_weaponcnt() * 1.5) + basemass;
            baymass = baymass + 1.5d;
        }
        if (upgradeto.contains("Apollo")){
            newmass = ((double)weapon.get_weaponcnt() * 1) + basemass;
            baymass = baymass + 1d;
        }

        //Double it back for two bays on a single loc, then add the ammo mass back
        newmass = newmass * (weapon._weaponloc.contains("/") ? 2d : 1d) + ammobays;

        //Zero crits
        aero.get_Aero_weapons().get(ind).set_weaponmass(newmass);
        // Crits are reset to zero after every FCS swap.
        aero.get_Aero_weapons().get(ind).set_weaponcrits(0);

        //Per bay basemass without the ammo
        aero.get_Aero_weapons().get(ind).setBasemass(baymass);

        //Re-calc the stats:
        aero.get_Aero_weapons().get(ind).ReCalcStats();

    }

    public void GetNumberofEquipments(String dialogtitle, final int cnt, final String loc, final Mechtech_wpn wpn,
                                      final int ammo, final int pos, final double space, final double fromspace,
                                      final int numberofitems, final String remark, final int selectedweaponbay, final boolean aft){
        //Determine if it's a cargobay
        boolean iscargobay = false;
        double cargocapacity = 0;
        if (Arrays.asList(AeroCommon.CARGO_BAYS_TYPES).contains(wpn.get_id())) {
            cargocapacity = ac.getCargoCapacity(wpn.get_id(), 0.5d);
            iscargobay = true;
        }

        final boolean transportbay = Arrays.asList(AeroCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.get_id());

        //Split the equipment into # of lines
        String[] numbers;
        String[] choices;

        if (!transportbay){
            numbers = new String[numberofitems];
            for (int i = 1; i <= numberofitems; i++){
                double mass = wpn.get_mass().contains("Var") ? 1 : Double.parseDouble(wpn.get_mass().replace(",", ".").replace("*", "").trim());
                // Entry i shows the total tonnage reached: fromspace + mass * i * space. Example:
                // mass 1, space 0.5, fromspace 2 and i = 3 give 3.5t. A "Var" mass counts as 1,
                // and a comma decimal is read as a point.
                String displayname = dc.format(fromspace + (mass * (double)i * space)) + "t , " +
                        Integer.toString(1);
                //Determine the cargobay capacity if any
                if (!iscargobay){
                    //Not cargobay
                    displayname = displayname + "slot";
                }
                else {
                    //Cargobay
                    displayname = displayname + "slot (" +
                            dc.format((double)i * cargocapacity) + //X tons per section
                            "t cargo)";
                }

                numbers[i - 1] = displayname;
            }
        } else {
            MechCommon.TransportSpec tmpspec = ac.getTransportbayCapacity(wpn.get_id());
            List<String> tmpnumbers = new ArrayList<String>();
            String troop = "";

            // Ids 344 and 345 always use the tonnage list, even under fractional accounting.
            if (!aero.isFractionalaccounting() || wpn.get_id() == 345 || wpn.get_id() == 344){
                //Troopers listed so far
                int lasttroopers = 0;
                for (int i = 0; i < 200; i++){
                    // The list goes in 0.5-ton steps up to 100 tons, and a step is listed only
                    // when the whole trooper count rises. With an increment of 1.5 tons, 1.5 is
                    // shown as 1 trooper and 3.0 as 2; 0.5, 1.0 and 2.0 are skipped.
                    double tonnesleft = (double)(i+1) * 0.5d;

                    //Calc number of troopers
                    int troopers = (int)Math.floor(tonnesleft / tmpspec.increment);
                    if (troopers > lasttroopers){
                        // For ids 344 and 345, troop is never set and stays empty, so their labels
                        // show tonnage only.
                        if (!(wpn.get_id() == 345 || wpn.get_id() == 344)){
                            troop = "(max "+ troopers + " troopers)";
                        }

                        tmpnumbers.add(dc.format(tonnesleft) + " tons " + troop);
                        lasttroopers = troopers;
                    }
                }
            }else {
                // Under fractional accounting, entry i is i troopers at i times the increment
                // tons. The click handler relies on this, taking (item + 1) * increment.
                for (int i = 1; i <= (tmpspec.troopers_in_nominal_tons * 5); i++){
                    tmpnumbers.add(i + " troopers (" + dc.format((double)i * tmpspec.increment) + " tons)");
                }
            }

            numbers = new String[tmpnumbers.size()];
            for (int j = 0; j < tmpnumbers.size(); j++){
                numbers[j] = tmpnumbers.get(j);
            }

        }

        choices = numbers;

        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setTitle(dialogtitle);

        adb.setItems(choices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (!transportbay){
                    //Add numbered equipment
                    AddNumberedWeapon(cnt, loc, wpn, ammo, pos, (space * (double)(item + 1)), fromspace, remark, selectedweaponbay, aft);
                } else {
                    MechCommon.TransportSpec tmpspec = ac.getTransportbayCapacity(wpn.get_id());

                    if (!aero.isFractionalaccounting()){
                        //react to the capacity
                        String tmp = choices[item];
                        // The number is cut from the label up to one character before the first
                        // "t", so "3.5 tons" gives "3.5". This needs labels in the "X tons" form.
                        // If parsing fails, nothing is added, but the dialog still closes.
                        tmp = tmp.substring(0, tmp.indexOf("t") - 1);

                        Double dbl = 0d;

                        try {
                            dbl = Double.parseDouble(tmp);
                            AddNumberedWeapon(cnt, loc, wpn, ammo, pos, dbl, fromspace, remark, selectedweaponbay, aft);

                        } catch (Exception ex){}

                    } else {
                        AddNumberedWeapon(cnt, loc, wpn, ammo, pos, (double)(item + 1) * tmpspec.increment, fromspace, remark, selectedweaponbay, aft);
                    }
                }

                dialog.dismiss();
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = adb.create();
        alert.show();
    }

    public void AddNumberedWeapon(int cnt, String loc, Mechtech_wpn wpn, int ammo, int pos, double space, double fromspace, String remark,
                                  int selectedweaponbay, boolean aft){
        AeroWeapon weapon = AddWeapon(cnt, loc, wpn, ammo, pos, remark, selectedweaponbay, aft, fromspace + space);
        if (weapon != null){
            weaponsfragment.AddWeapon(weapon, loc);
        }
    }

    public void OpenBVCalc(){
        //Build calculation string
        LayoutInflater recalcInflate = LayoutInflater.from(MFAeroEditor.this);
        View recalc = recalcInflate.inflate(R.layout.bvcalc, null);
        TextView calctext = (TextView) recalc.findViewById(R.id.bvcalc_text);

        ReCalcBV(true);

        calctext.setText(MFCommon.fromHtml(bvcalctxt));

        // Linkify.ALL makes web addresses, emails, phone numbers and map addresses in the text
        // clickable.
        Linkify.addLinks(calctext, Linkify.ALL);

        AlertDialog.Builder alert = mfc.getDialogBuilder();
        alert.setView(recalc);
        alert.setTitle("BV Calculation");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    public void OpenCostCalc(){
        //Build calculation string
        LayoutInflater recalcInflate = LayoutInflater.from(MFAeroEditor.this);
        View recalc = recalcInflate.inflate(R.layout.bvcalc, null);
        TextView calctext = (TextView) recalc.findViewById(R.id.bvcalc_text);

        // ReCalcBV(true) is called here too before costcalctxt is read. Without it the dialog
        // would show whatever text the last run left.
        ReCalcBV(true);

        calctext.setText(MFCommon.fromHtml(costcalctxt));

        Linkify.addLinks(calctext, Linkify.ALL);

        AlertDialog.Builder alert = mfc.getDialogBuilder();
        alert.setView(recalc);
        alert.setTitle("Cost Calculation");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * message is "OK" when nothing was found. Both code lists can contain duplicates.
     */
    class ErrorObject{
        final String message;
        final List<String> errcodes;
        final List<String> warnings;
        public ErrorObject(String msg, List<String> complist, List<String> w){
            message = msg;
            errcodes = complist;
            warnings = w;
        }
    }
}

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

/**
 * Editor screen for a vehicle. It handles weapon fire control swaps, quantity pickers for bays and
 * equipment, and the BV, cost and notice dialogs.
 */
public class MFVehicleEditor extends AppCompatActivity {
    //MFCommon
    MFCommon mfc;
    //VehicleDetail
    VehicleDetail vehicle = null;
    //VehicleCommon
    VehicleCommon vc;

    //Related to BV functions...
    String bvcalctxt = "";

    //Related to Cost functions...
    String costcalctxt = "";

    //this variable stores the permission to recalculate the BV automatically or not
    boolean recalcbvonthefly = true;

    //this is the numeric formatter
    final DecimalFormat dc = MFCommon.dc;

    public void SwapWeaponsToArtemis(String OverrideLRM, String OverrideMML, String OverrideSRM, String OverrideMRM) {
        int i = 0;
        for (VehicleWeapon veww : vehicle.get_Vehicle_weapons()) {
            if ((veww.get_weaponname().contains("LRM") || veww.get_weaponname().contains("LR Torpedo") || veww.get_weaponname().contains("LRT")) && !MFCommon.stringContainsItemFromList(veww.get_weaponname(),VehicleCommon.NON_ARTEMIS_MISSILES)) {
                // A weapon is only converted when the vehicle's current system for that missile
                // family differs from the override. Names listed in NON_ARTEMIS_MISSILES are never
                // touched.
                if (!OverrideLRM.equals(vehicle.getLrmfcstype())) {
                    ReplaceWeapon(vehicle.getLrmfcstype(),i);
                }
            }
            if ((veww.get_weaponname().contains("SRM") || veww.get_weaponname().contains("SR Torpedo") || veww.get_weaponname().contains("SRT")) && !MFCommon.stringContainsItemFromList(veww.get_weaponname(),VehicleCommon.NON_ARTEMIS_MISSILES)) {
                if (!OverrideSRM.equals(vehicle.getSrmfcstype())) {
                    ReplaceWeapon(vehicle.getSrmfcstype(),i);
                }
            }
            if (veww.get_weaponname().contains("MML")) {
                if (!OverrideMML.equals(vehicle.getMmlfcstype())) {
                    ReplaceWeapon(vehicle.getMmlfcstype(),i);
                }
            }
            if (veww.get_weaponname().contains("MRM")) {
                if (!OverrideMRM.equals(vehicle.getMrmfcstype())) {
                    ReplaceWeapon(vehicle.getMrmfcstype(),i);
                }
            }
            // i tracks the list position for ReplaceWeapon. ReplaceWeapon changes the element in
            // place and never adds or removes, so the loop keeps running.
            i++;
        }
    }

    public int GetNormalWeapon(VehicleWeapon Vwpn) {
        int result = Vwpn._mechtech_wpn_id;
        String FcsType = "None";
        if (Vwpn.get_weaponname().contains("Artemis IV")) {
            FcsType = "Artemis IV";
        }
        if (Vwpn.get_weaponname().contains("Artemis V")) {
            FcsType = "Artemis V";
        }
        // Apollo is checked last, so it overrides an Artemis match in the same name.
        if (Vwpn.get_weaponname().contains("Apollo")) {
            FcsType = "Apollo";
        }
        if (!FcsType.contains("None")) {
            //let's convert from this base name to the correct this other base name, and hope that the database ID is good (which it should be)
            String NormalWeapon_Name = "";
            //first.. what techbase are we building?
            int TempTechbase = vehicle.getTechbase_internal();
            if (vehicle.getTechbase() == 2) {
                //mixed tech: the weapon's own tag decides
                if (Vwpn.get_weaponname().contains("(C")) {TempTechbase = 1;};
                if (Vwpn.get_weaponname().contains("(IS")) {TempTechbase = 0;};
            }
            //*** let's normalize that string and get rid of any artemis related nameing stuff
            NormalWeapon_Name = VehicleCommon.NormalizeWeaponName(Vwpn.get_weaponname());
            NormalWeapon_Name = NormalWeapon_Name.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/Apollo", "").replace("w/ Apollo", "").trim();
            vehicle.getTechbase();
            Mechtech_wpn NormalWeapon = DatabaseHandler.getWeaponByName(NormalWeapon_Name, TempTechbase);
            if (NormalWeapon != null) {
                result = NormalWeapon._id;
            }
        }
        // This is the unchanged id when the name has no fire control or the base name is not in
        // the database.
        return result;
    }

    public void ReplaceWeapon(String FcsType, int index) {
        //let's convert from this base name to the correct this other base name, and hope that the database ID is good (which it should be)
        VehicleWeapon Ow = vehicle.get_Vehicle_weapons().get(index);
        String OldFcsType = "None";
        if (Ow.get_weaponname().contains("Artemis IV")) {
            OldFcsType = "Artemis IV";
        }
        if (Ow.get_weaponname().contains("Artemis V")) {
            OldFcsType = "Artemis V";
        }
        if (Ow.get_weaponname().contains("Apollo")) {
            OldFcsType = "Apollo";
        }
        double oam = 0;
        // Ammo tons as a ratio of shots to shots per ton: 24 shots at 12 per ton gives 2.0. With
        // no ammo it stays 0.
        if (Ow.get_weaponammo() > 0 ) {
            oam = (double)Ow.get_weaponammo()/(double)Ow.get_baseammo();
        }

        //first.. what techbase are we building?
        int TempTechbase = vehicle.getTechbase_internal();
        String NormalWeapon = "";
        if (vehicle.getTechbase() == 2) {
            //mixed tech: the weapon's own tag decides
            if (Ow.get_weaponname().contains("(C")) {TempTechbase = 1;};
            if (Ow.get_weaponname().contains("(IS")) {TempTechbase = 0;};
        }
        //*** let's normalize that string and get rid of any artemis related nameing stuff
        NormalWeapon = VehicleCommon.NormalizeWeaponName(Ow.get_weaponname());
        // Both Apollo spellings are stripped so that either form gives the same base name.
        NormalWeapon = NormalWeapon.replace("w/ Artemis IV","").replace("w/ Artemis V","").replace("w/ Apollo", "").replace("w/Apollo", "").trim();

        //now compile the name with the Fire Control String
        String FCSname = "";
        if (FcsType.contains("Artemis IV")) { FCSname = " w/ Artemis IV"; }
        if (FcsType.contains("Artemis V")) { FCSname = " w/ Artemis V"; }
        // Apollo is written without the space after "w/", unlike Artemis, so the composed name
        // matches the weapon name looked up below.
        if (FcsType.contains("Apollo")) { FCSname = " w/Apollo"; }
        //IS or Clan on a Mixed Tech unit?
        String TechSuffix = "";
        if (vehicle.getTechbase() == 2) {
            // A tech suffix is only added on mixed tech units, where it records which tech base
            // the lookup used.
            if (TempTechbase == 1) { TechSuffix = " (C)"; } else { TechSuffix = " (IS)"; };
        }
        //search for that one in the database
        Mechtech_wpn NewWeapon = DatabaseHandler.getWeaponByName(NormalWeapon + FCSname, TempTechbase);
        // If no combined entry is found, the composed name is kept and the id and ammo come from
        // the base weapon. If that lookup also fails, the id and base ammo are left as they were,
        // and oam keeps the ratio computed above.
        if (NewWeapon != null) {
            String WEAP_nam = NewWeapon.get_wpn_hmpname();
            vehicle.get_Vehicle_weapons().get(index).set_weaponname(WEAP_nam + TechSuffix);
            vehicle.get_Vehicle_weapons().get(index).set_mechtech_wpn_id(NewWeapon.get_id());
            vehicle.get_Vehicle_weapons().get(index).set_baseammo((int) Math.floor(NewWeapon.get_ammo()));
            vehicle.get_Vehicle_weapons().get(index).ReCalcStats();
            //fix number of tons
            if (NewWeapon.get_ammo() > 0.0) {
                oam = (int)Math.ceil((double)Ow.get_weaponammo()/NewWeapon.get_ammo());
            }
        } else {
            //fallback... keep the composed name
            vehicle.get_Vehicle_weapons().get(index).set_weaponname(NormalWeapon + FCSname + TechSuffix);
            //use the data of the base weapon
            Mechtech_wpn BaseWeapon = DatabaseHandler.getWeaponByName(NormalWeapon, TempTechbase);
            if (BaseWeapon != null) {
                vehicle.get_Vehicle_weapons().get(index).set_mechtech_wpn_id(BaseWeapon.get_id());
                vehicle.get_Vehicle_weapons().get(index).set_baseammo((int) Math.floor(BaseWeapon.get_ammo()));
                vehicle.get_Vehicle_weapons().get(index).ReCalcStats();
                //fix number of tons
                if (BaseWeapon.get_ammo() > 0.0) {
                    oam = (int)Math.ceil((double)Ow.get_weaponammo()/BaseWeapon.get_ammo());
                }
            }
        }

        //recalculate the weight and crits
        double nw = Ow.get_weaponmass() - oam;
        int nc = Ow.get_weaponcrits() - (int)Math.ceil(oam);
        //substract the old artemis weight from the mass
        if (OldFcsType.contains("Artemis IV")) { nw -= (double)Ow.get_weaponcnt()*1.0; };
        if (OldFcsType.contains("Artemis V")) { nw -= (double)Ow.get_weaponcnt()*1.5; };
        if (OldFcsType.contains("Apollo")) { nw -= (double)Ow.get_weaponcnt()*1.0; };
        //these are now base values
        double nbmas;
        int nbcrit;
        // Per-launcher base values use integer division for crits, so a remainder is dropped: 5
        // crits over 2 launchers gives 2. A weapon count of 0 throws on this integer division.
        nbmas = nw/(double)Ow.get_weaponcnt();
        nbcrit = nc/Ow.get_weaponcnt();

        //and add the new one
        double nwNew = nw;
        // Add the new fire control back per launcher. If FcsType is "None", nothing is added, so
        // the weapon ends up without fire control.
        if (FcsType.contains("Artemis IV")) { nwNew = (double)Ow.get_weaponcnt()*1.0 + nw;  nbmas += 1.0;  };
        if (FcsType.contains("Artemis V")) { nwNew = nw + (double)Ow.get_weaponcnt()*1.5;  nbmas += 1.5;  };
        if (FcsType.contains("Apollo")) { nwNew = (double)Ow.get_weaponcnt()*1.0 + nw;  nbmas += 1.0;  };
        //set the new weight
        vehicle.get_Vehicle_weapons().get(index).set_weaponmass(nwNew+oam);
        //set the new crits
        vehicle.get_Vehicle_weapons().get(index).set_weaponcrits((int)((double)nc+oam));
        //store the base values
        vehicle.get_Vehicle_weapons().get(index).setBasecrit(nbcrit);
        vehicle.get_Vehicle_weapons().get(index).setBasemass(nbmas);
    }

    public void GetNumberofEquipments(final String dialogtitle, final int cnt, final String loc, final Mechtech_wpn wpn2, final int ammo, final int pos, final double increment, final double startfrom) {

        final boolean cargobay = Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn2.get_id());
        double art_cap = 0;
        if (cargobay) { art_cap = vc.getCargoCapacity(wpn2.get_id(),0.5); }

        final boolean transportbay = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn2.get_id());
        String[] chooseitems;
        if (!transportbay) {
            chooseitems = new String[200];
            for (int i = 1; i <= 200; i++) {
                double emass;
                // A "Var" mass counts as 1 t per step. Any other mass has its comma decimal and
                // "*" marker removed before parsing.
                if (wpn2.get_mass().contains("Var")) {
                    emass = 1.0;
                } else {
                    emass = Double.parseDouble(wpn2.get_mass().replace(",",".").replace("*", "").trim());
                }
                // Item i shows startfrom + mass*i*increment. For a 1 t item with increment 0.5 and
                // startfrom 0, item 3 shows 1.5t.
                double e_mass = startfrom+emass*i*increment;
                if (!cargobay) {
                    chooseitems[i - 1] = dc.format(e_mass) + "t , " + Integer.toString(1) + "slot";
                } else {
                    chooseitems[i - 1] = dc.format(e_mass) + "t , " + Integer.toString(1) + "slot (" + dc.format(art_cap*i) + "t cargo)";
                }
            }
        } else {
            //get the necessary info from the db
            MechCommon.TransportSpec ts = vc.getTransportbayCapacity(wpn2.get_id());
            //create a dynamic arraylist to hold the list until we can convert it to a simple array
            List<String> options = new ArrayList<>();
            // Fractional accounting lists one entry per trooper, up to five times the nominal
            // trooper count. Bays 344 and 345 always use the half-ton list.
            if (vehicle.isFractionalaccounting() && wpn2.get_id() != 345 && wpn2.get_id() != 344)  {
                //one entry per trooper
                for (int i = 1; i <= ts.troopers_in_nominal_tons*5; i++) {
                    options.add(i + " troopers (" + dc.format((double)i*ts.increment) + " tons)");
                }
            } else {
                //cycle through the half tons, and list only those that add troopers
                int lasti = 0;
                //maximum number of troopers aboard
                int mtn = 0;
                for (int i = 1; i <= 200; i++) {
                    //get the number of troops that would be housed by this bay at this weight (rounded down to whole places)
                    mtn = (int)Math.floor(0.5*(double)i/ts.increment);
                    if (mtn > lasti) {
                        String Fractional_Info;
                        //the bays with ids 344 and 345 show no trooper count
                        if (wpn2.get_id() == 345 || wpn2.get_id() == 344) {
                            Fractional_Info = "";
                        } else {
                            Fractional_Info = "(max " + mtn + " troopers)";
                        }
                        options.add(dc.format((double)i*0.5) + " tons " + Fractional_Info);
                        //save the last
                        lasti = mtn;
                    }
                }
            }
            //simplify it down so we can shove it to the thing.
            chooseitems = new String[options.size()];
            for (int i = 0; i < options.size(); i++) {
                chooseitems[i] = options.get(i);
            }
        }

        //create the chooser/quantity select gadget
        AlertDialog.Builder Box_chooseitem = mfc.getDialogBuilder();
        Box_chooseitem.setTitle(dialogtitle);
        Box_chooseitem.setItems(chooseitems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (!transportbay) {
                    // Entries are 1-based multiples of increment, matching the list built above.
                    AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, (item + 1) * increment,startfrom);
                } else {
                    //get the necessary info from the db
                    MechCommon.TransportSpec ts = vc.getTransportbayCapacity(wpn2.get_id());
                    if (vehicle.isFractionalaccounting())  {
                        AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, (item + 1) * ts.increment,startfrom);
                    } else {
                        //the tons are stored in the item name, so let's grab it...
                        String tempostr = chooseitems[item];
                        // The tons are read back from the label text up to the space before "t":
                        // "1.5 tons (max 3 troopers)" gives "1.5". If parsing fails, nothing is
                        // added.
                        tempostr = tempostr.substring(0,tempostr.indexOf("t")-1);
                        double divval = 0.0;
                        try {
                            divval = Double.parseDouble(tempostr);

                            AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, divval,startfrom);
                        }
                        catch (Exception e) {
                            //do nothing
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        Box_chooseitem.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });

        //prompt!
        AlertDialog alertDialog = Box_chooseitem.create();
        alertDialog.show();
    }

    /**
     * Adds a new weapon entry when pos is -1, or replaces the entry at pos, then refreshes the
     * views.
     */
    public void AddNumberedWeapon(int cnt, String loc, Mechtech_wpn wpn2, int ammo, int pos, double increment, double startfrom) {
        MechCommon.MechStat xd = VehicleCommon.GetStats(wpn2,vehicle.get_mass(),vehicle.get_config(),vehicle.fractionalaccounting);
        double nwtons = 0.0;
        if (ammo > 0) {
            nwtons = (double)ammo/wpn2.get_ammo();
        }

        double wmas = xd.mass * cnt;
        // Crits scale with the chosen amount and are rounded up: crit 1, cnt 1, increment 2.5
        // gives 3.
        int wcrit = (int)Math.ceil(xd.crit * cnt * increment);
        int wtons = (int)Math.ceil(nwtons);

        //the mass is the weapons' mass scaled by the chosen amount, plus the ammo tons
        VehicleWeapon EditVeew = new VehicleWeapon(-99, vehicle.get_id(), cnt, wpn2.get_wpn_hmpname(), loc, cnt*xd.heat, ammo, 1,  wmas*(startfrom+increment) + nwtons, wpn2.get_id(), wpn2.get_rangetxt(), wpn2.get_tohit(), wpn2.get_tc(), wpn2.get_damage(), false,(int)Math.floor(wpn2.get_ammo()), wpn2.get_heat(), wpn2._eq_cost, wpn2._ammo_cost, "", wpn2._mechtech_eq_id,wpn2.aux1);
        //new entry or existing one?
        if (pos == -1) {
            //new!
            vehicle.get_Vehicle_weapons().add(EditVeew);
        } else {
            //existing!
            vehicle.get_Vehicle_weapons().set(pos, EditVeew);
        }
        RefreshViews();
    }

    public void OpenBVCalc() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.bvcalc, null);
        final TextView text = promptView.findViewById(R.id.bvcalc_text);
        // When on-the-fly recalculation is off, the text is recalculated first so the dialog is up
        // to date.
        if (!recalcbvonthefly) {
            ReCalcBV(true);
        }
        text.setText(MFCommon.fromHtml(bvcalctxt));
        Linkify.addLinks(text, Linkify.ALL);
        AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setTitle("BV Calculation");

        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    public void OpenCostCalc() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.bvcalc, null);
        final TextView text = promptView.findViewById(R.id.bvcalc_text);
        // The same recalculation runs before the cost text is shown.
        if (!recalcbvonthefly) {
            ReCalcBV(true);
        }
        text.setText(MFCommon.fromHtml(costcalctxt));
        Linkify.addLinks(text, Linkify.ALL);
        AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setTitle("Cost Calculation");

        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    public void OpenNotice() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.notice, null);
        final TextView text = promptView.findViewById(R.id.notice_text);

        text.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
        Linkify.addLinks(text, Linkify.ALL);
        AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setTitle("Read This First");

        alertDialogBuilder.setPositiveButton("Affirmative",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // Only "Affirmative" stores the preference and hides the notice banner.
                mfc.set_Preference("mfvehicleeditor_notice",true);
                findViewById(R.id.notice).setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void AddEquipment(double baseitem_cost, String EquipmentName) {
        // Current edits are saved before the list grows.
        SaveData();

        //now add the actual bit
        vehicle.getVehicle_equipments().add(new VehicleEquipment(-99,vehicle.get_id(),EquipmentName,1,baseitem_cost));

        RefreshViews();
    }
}

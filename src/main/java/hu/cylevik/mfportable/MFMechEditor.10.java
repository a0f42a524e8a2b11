package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Mech editor screen: adding, replacing, deleting and describing the weapons and equipment of a mech.
public class MFMechEditor extends AppCompatActivity {

    MFCommon mfc;

    MechDetail mech;

    /**
     * Rebuilt on every GetMechEditStatus call; holds one HTML-formatted entry per problem found.
     */
    List<String> editstatus;

    MechCommon mc;
    final DecimalFormat dc = MFCommon.dc;


    /**
     * Result of GetMechEditStatus: the joined problem text (or "OK") and one short code per
     * problem found, in check order.
     */
    class ErrorObject
    {
        final String message;
        final List<String> errcodes;

        public ErrorObject(String message, List<String> errcodes) {
            this.message = message;
            this.errcodes = errcodes;
        }
    }


    /**
     * Lets the user split the ammo of a weapon between half-ton and full-ton bins before
     * AddWeapon; pos -1 means a new weapon, otherwise the index of the weapon being edited.
     */
    public void AddHalfTonAmmoWeapon(final int cnt, final Mechtech_wpn wpn, final int ammo, final int pos)
    {
        final View dialogLayout = getLayoutInflater().inflate(R.layout.halftonammo_dialog, null);

        final AlertDialog.Builder dlgAlert = mfc.getDialogBuilder();
        dlgAlert.setTitle("Select half ton bins");

        //does the ammo fill whole tons?
        int fullslots = ammo % (double)wpn.get_ammo() == 0 ? 1:0;

        // Number of half tons the ammo covers, rounded down. Example: 25 rounds at 10 per ton
        // gives floor(2.5 * 2) = 5.
        int maxhalfslots = (int) Math.floor((ammo / ((double)wpn.get_ammo())) * 2);

        //add possible choices
        final int startslot = 1 ^ fullslots;
        // Choices start at 0 when the ammo fills whole tons and at 1 when it doesn't, stepping by
        // 2, so the remainder after the half bins is always whole tons. Example: 30 rounds at 10
        // per ton offers 0,2,4,6; 25 rounds offers 1,3,5.
        List<String> possiblecrits=new ArrayList<String>();
        for(int v=startslot; v<=maxhalfslots;v=v+2) possiblecrits.add(Integer.toString(v));

        //get the existing half ton bins for the weapon
        int extrahalfs = 0;
        // Preselects the half-bin count already stored on the weapon being edited; a new weapon
        // starts at 0.
        if(pos>-1) extrahalfs = mech.get_Mech_weapons().get(pos).getAux3();


        //get halfton slots
        SetCustomSpinner_w_SimpleDatasource(dialogLayout.findViewById(R.id.halfammo_slots), Integer.toString(extrahalfs), possiblecrits);

        //get full ton slots
        int fullammoslots = (int)Math.floor(( ammo - extrahalfs*wpn.get_ammo()*0.5)/((double)wpn.get_ammo()));
        ((TextView)dialogLayout.findViewById(R.id.fullammo_slots)).setText(Integer.toString(fullammoslots));


        ((Spinner) dialogLayout.findViewById(R.id.halfammo_slots)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner index i stands for startslot + 2i half bins, each holding half a ton of
                // rounds. Example: 25 rounds at 10 per ton, i = 1: 3 half bins take 15 rounds,
                // leaving floor(10 / 10) = 1 full ton.
                int fullammoslots = (int)Math.floor(( ammo - (startslot + (i* 2))*wpn.get_ammo()*0.5)/((double)wpn.get_ammo()));
                ((TextView)dialogLayout.findViewById(R.id.fullammo_slots)).setText(Integer.toString(fullammoslots));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dlgAlert.setView(dialogLayout);


        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Same index-to-count mapping as the spinner listener, so the stored count matches
                // the shown full tons.
                int halfammobins = ((Spinner)dialogLayout.findViewById(R.id.halfammo_slots)).getSelectedItemPosition()*2 + startslot;
                AddWeapon(cnt, wpn, ammo, pos, halfammobins);
            }
        });

        dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        dlgAlert.show();
    }

    public void DeleteWeapon(int pos)
    {
        // An out-of-range position only prints the stack trace; the views are refreshed either
        // way.
        try { mech.get_Mech_weapons().remove(pos);
        }catch(Exception ex){ ex.printStackTrace();}

        RefreshViews();
    }


    public void DeleteAllWeapons()
    {
        mech.get_Mech_weapons().clear();
        RefreshViews();
    }

    /**
     * Checks weight, crits and equipment distribution; every failed check adds a status entry, a
     * separator plus label to the message, and a code.
     */
    public ErrorObject GetMechEditStatus()
    {
        editstatus = new ArrayList<>();
        List<String> errcodes = new ArrayList<String>();
        String error = "";
        if(mech.getFreetons()<0.0d) {
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight. Equipment needs " + dc.format(Math.abs(mech.getFreetons())) + " tons more.");
            error += "/ Overweight";
            errcodes.add("overweight");
        }

        if(mech.getFreecrits()<0) {
            editstatus.add("<i>Not enough criticals</i><br/>Not enough free space left. " + Integer.toString(Math.abs(mech.getFreecrits())) +" crits missing");
            error += " / Not enough crits";
            errcodes.add("crits");
        }

        if(mech.undisterr.length()>0) {
            editstatus.add("<i>Undistributable fixed equipment</i><br/>Some of the fixed equipments cannot be distributed in current configuration.<br/>" + mech.undisterr);
            error += " / Undistributable Equipments";
            errcodes.add("eq_nodist");
        }


        // distroeqs may be null; an entry with loc -1 has no location and is listed by its label.
        if(mech.distroeqs!=null) {
            boolean hasundist = false;
            String undisterr = "";
            for(MechDetail.DistroEq undisteq: mech.distroeqs) {
                if(undisteq.loc==-1){ undisterr += "<br/> - " + undisteq.label; hasundist = true;}
            }
            if(hasundist){
                editstatus.add("<i>Undistributed equipment</i><br/>One or more of the equipments are not assigned to a location.<br/>" + undisterr);
                error += " / Undistributed Equipment";
                errcodes.add("eq_undist");
            }
        }




        // Cuts the first two characters of the joined labels; with no problems found the message
        // is "OK".
        error = error.length()>0 ? error.substring(2): "OK";



        return new ErrorObject(error, errcodes);
    }

    /**
     * Each *fss argument is compared with the mech's current fire control type for that missile
     * family, and only weapons whose family setting differs are rebuilt. LRM and SRM names listed
     * in NON_ARTEMIS_MISSILES are left as they are.
     */
    public void SwapWeaponsToArtemis(String lrmfss, String mmlfss, String srmfss, String mmgfss)
    {

        for(int i=0; i<mech.get_Mech_weapons().size(); i++)
        {
            MechWeapon wpn = mech.get_Mech_weapons().get(i);

            if((wpn.get_weaponname().contains("LRM") || wpn.get_weaponname().contains("LR Torpedo") || wpn.get_weaponname().contains("LRT")) && (!MFCommon.stringContainsItemFromList(wpn.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES)) )
                if(!lrmfss.equals(mech.getLrmfcstype())) ReplaceWeapon(mech.getLrmfcstype(), i);
            if((wpn.get_weaponname().contains("SRM") || wpn.get_weaponname().contains("SR Torpedo") || wpn.get_weaponname().contains("SRT")) && (!MFCommon.stringContainsItemFromList(wpn.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES)) )
                if(!srmfss.equals(mech.getSrmfcstype())) ReplaceWeapon(mech.getSrmfcstype(), i);
            if(wpn.get_weaponname().contains("MML"))
                if(!mmlfss.equals(mech.getMmlfcstype())) ReplaceWeapon(mech.getMmlfcstype(), i);
            if(wpn.get_weaponname().contains("MRM"))
                if(!mmgfss.equals(mech.getMrmfcstype())) ReplaceWeapon(mech.getMrmfcstype(), i);

        }
        // Regenerated once after all replacements, since each one changes weapon mass and crits.
        mech.GenerateCriticalSheet();

    }

    /**
     * Returns the database id of the weapon without its Artemis or Apollo part; without a fire
     * control system, or when the lookup finds nothing, the stored id is kept.
     */
    public int GetNormalWeapon(MechWeapon weapon)
    {
        int wpnid = weapon._mechtech_wpn_id;

        String artemisiexists = "None";
        if(weapon.get_weaponname().contains("Artemis IV")) artemisiexists = "Artemis IV";
        if(weapon.get_weaponname().contains("Artemis V")) artemisiexists = "Artemis V";
        if(weapon.get_weaponname().contains("Apollo")) artemisiexists = "Apollo";

        if(!artemisiexists.contains("None"))
        {
            String wpnname = weapon.get_weaponname();

            int origwpntype = mech.getTechbase_internal();
            // For techbase 2 the "(C" or "(IS" tag in the name decides which tech base to search;
            // otherwise the mech's internal tech base is used.
            if(mech.getTechbase() == 2){
                if(wpnname.contains("(C")) origwpntype = 1;
                if(wpnname.contains("(IS")) origwpntype = 0;
            }

            wpnname = MechCommon.NormalizeWeaponName(wpnname);
            wpnname = wpnname.replace("w/ Artemis IV", "");
            wpnname = wpnname.replace("w/ Artemis V", "");
            // Apollo occurs with and without a space after "w/", so both forms are stripped.
            wpnname = wpnname.replace("w/Apollo", "");
            wpnname = wpnname.replace("w/ Apollo", "");
            wpnname = wpnname.trim();

            mech.getTechbase();
            Mechtech_wpn wpn = DatabaseHandler.getWeaponByName(wpnname, origwpntype);
            if(wpn != null) wpnid = wpn._id;

        }

        return  wpnid;
    }


    /**
     * Rebuilds the weapon at wpnpos with the fire control system fcs ("None" removes it), keeping
     * its ammo mass and crits.
     */
    public void ReplaceWeapon(String fcs, int wpnpos)
    {
        MechWeapon wpn= mech.get_Mech_weapons().get(wpnpos);

        // Read before the name is overwritten below, so this is the old fire control system that
        // gets subtracted later.
        String artemis = "None";
        if(wpn.get_weaponname().contains("Artemis IV")) artemis = "Artemis IV";
        if(wpn.get_weaponname().contains("Artemis V")) artemis = "Artemis V";
        if(wpn.get_weaponname().contains("Apollo")) artemis = "Apollo";


        double ammomassbackup = 0.0d;
        int ammocritbackup = 0;
        if(wpn.get_weaponammo()>0){
            ammomassbackup = wpn.ammomass;
            ammocritbackup = wpn.ammocrits;
        }


        int wpntype = mech.getTechbase_internal();
        if(mech.getTechbase()==2){
            if(wpn.get_weaponname().contains("(C")) wpntype = 1;
            if(wpn.get_weaponname().contains("(IS")) wpntype = 0;
        }


        //get the original weapon
        String wpnname = wpn.get_weaponname();

        wpnname = MechCommon.NormalizeWeaponName(wpnname);
        // MML names are replaced by the database name for the stored id, or get " (LRM)" appended,
        // before the lookup.
        if (wpnname.contains("MML")) {
            //LRMS
            Mechtech_wpn wpnn = DatabaseHandler.getWeaponById(wpn._mechtech_wpn_id);
            if (wpnn != null) wpnname = wpnn._wpn_hmpname;
            else wpnname += " (LRM)";
        }

        wpnname = wpnname.replace("w/ Artemis IV", "");
        wpnname = wpnname.replace("w/ Artemis V", "");
        wpnname = wpnname.replace("w/ Apollo", "");
        wpnname = wpnname.replace("w/Apollo", "");
        wpnname = wpnname.trim();


        String suffix = "";
        if(fcs.contains("Artemis IV")) suffix = " w/ Artemis IV";
        if(fcs.contains("Artemis V")) suffix = " w/ Artemis V";
        // Apollo's suffix has no space after "w/", unlike the Artemis suffixes.
        if(fcs.contains("Apollo")) suffix = " w/Apollo";
        String twusuffix = "";
        if(mech.getTechbase()==2){
            // With techbase 2 the shown name carries a (C) or (IS) tag matching the tech base
            // searched.
            if(wpntype==1) twusuffix = " (C)";
            else twusuffix = " (IS)";
        }
        // When no database entry has the fire control suffix, the name still gets the suffix but
        // the id and base ammo come from the plain weapon.
        Mechtech_wpn wpndata = DatabaseHandler.getWeaponByName(wpnname + suffix, wpntype);
        if(wpndata!=null){
            mech.get_Mech_weapons().get(wpnpos).set_weaponname(wpndata.get_wpn_hmpname()+twusuffix);
            mech.get_Mech_weapons().get(wpnpos).set_mechtech_wpn_id(wpndata.get_id());

            int baseammo = (int) Math.floor(wpndata.get_ammo());
            mech.get_Mech_weapons().get(wpnpos).set_baseammo(baseammo);

            // Ammo mass and crits are put back after ReCalcStats so the replacement keeps the
            // previous ammo load.
            mech.get_Mech_weapons().get(wpnpos).ReCalcStats();
            //restore ammo
            mech.get_Mech_weapons().get(wpnpos).ammomass = ammomassbackup;
            mech.get_Mech_weapons().get(wpnpos).ammocrits = ammocritbackup;
        }
        else
        {
            mech.get_Mech_weapons().get(wpnpos).set_weaponname(wpnname + suffix + twusuffix);
            Mechtech_wpn wpnorigdata = DatabaseHandler.getWeaponByName(wpnname, wpntype);
            if(wpnorigdata!=null)
            {
                mech.get_Mech_weapons().get(wpnpos).set_mechtech_wpn_id(wpnorigdata.get_id());
                int origbaseammo = (int) Math.floor(wpnorigdata.get_ammo());
                mech.get_Mech_weapons().get(wpnpos).set_baseammo(origbaseammo);
                mech.get_Mech_weapons().get(wpnpos).ReCalcStats();
                //restore ammo
                mech.get_Mech_weapons().get(wpnpos).ammomass = ammomassbackup;
                mech.get_Mech_weapons().get(wpnpos).ammocrits = ammocritbackup;
            }
        }


        //strip ammo and the old fire control system from mass and crits
        double wpnmassnoammo = wpn.get_weaponmass() - ammomassbackup;
        int wpncritnoammo = wpn.get_weaponcrits() - ammocritbackup;

        // Per launcher, Artemis IV and Apollo cost 1 ton and 1 crit, Artemis V 1.5 tons and
        // ceil(SHV * 2) crits. Example: 2 launchers, 8 tons including 1 ton of ammo, Artemis IV to
        // Artemis V: 8 - 1 - 2 = 5 tons bare, 5 + 3 + 1 = 9 tons, base mass 2.5 + 1.5 = 4.
        if(artemis.contains("Artemis IV")){
            wpnmassnoammo = wpnmassnoammo - wpn.get_weaponcnt()*1.0d;
            wpncritnoammo = wpncritnoammo - wpn.get_weaponcnt();
        }
        if(artemis.contains("Artemis V")){
            wpnmassnoammo = wpnmassnoammo - wpn.get_weaponcnt()*1.5d;
            wpncritnoammo = wpncritnoammo - (int) Math.ceil(mech.SHV * 2.0) * wpn.get_weaponcnt();
        }
        if(artemis.contains("Apollo")){
            wpnmassnoammo = wpnmassnoammo - wpn.get_weaponcnt()*1.0d;
            wpncritnoammo = wpncritnoammo - wpn.get_weaponcnt();
        }
        double basemass = wpnmassnoammo / (double)wpn.get_weaponcnt();
        // Integer division: the weapon count must be nonzero, and any leftover crits are dropped
        // from the per-launcher base.
        int basecrit = wpncritnoammo / wpn.get_weaponcnt();

        //add the new fire control system
        double newmass = wpnmassnoammo;
        int newcrit = wpncritnoammo;
        if(fcs.contains("Artemis IV")) {
            newmass = wpnmassnoammo + wpn.get_weaponcnt() * 1.0d;
            newcrit = wpncritnoammo + wpn.get_weaponcnt();
            basemass = basemass + 1.0d;
            basecrit = basecrit +1;
        }
        if(fcs.contains("Artemis V")){
            newmass = wpnmassnoammo + wpn.get_weaponcnt() * 1.5d;
            newcrit = wpncritnoammo + (int) Math.ceil(mech.SHV * 2.0) * wpn.get_weaponcnt();
            basemass = basemass + 1.5d;
            basecrit = basecrit +(int) Math.ceil(mech.SHV * 2.0);
        }
        if(fcs.contains("Apollo")){
            newmass = wpnmassnoammo + wpn.get_weaponcnt()*1.0d;
            newcrit = wpncritnoammo + wpn.get_weaponcnt();
            basemass = basemass + 1.0d;
            basecrit = basecrit +1;
        }

        newmass += ammomassbackup;
        newcrit += ammocritbackup;

        mech.get_Mech_weapons().get(wpnpos).set_weaponmass(newmass);
        mech.get_Mech_weapons().get(wpnpos).set_weaponcrits(newcrit);
        mech.get_Mech_weapons().get(wpnpos).setBasecrit(basecrit);
        mech.get_Mech_weapons().get(wpnpos).setBasemass(basemass);

    }



    /**
     * Offers up to 50 sizes of variable equipment, each v * incr units; infantry transport bays
     * are offered by trooper count instead.
     */
    public void GetNumberofEquipments(final String eqstr, final int cnt, final Mechtech_wpn wpn, final int ammo, final int pos, final double incr)
    {
        final String[] options;
        boolean iscargo = Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn.get_id());
        double cargokgperton=0;
        if(iscargo) cargokgperton= mc.getCargoCapacity(wpn.get_id(), 0.5);


        //infantry transport bays are offered by trooper capacity
        final boolean transportbay = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.get_id());


        if(!transportbay) {
            options = new String[50];
            for (int v = 1; v <= 50; v++) {
                double massv = 0.0d;
                // A "Var" mass or crit counts as 1 per unit. Example: mass 2, crit 1, incr 0.5, v
                // = 3 gives 3 tons and ceil(1.5) * 1 = 2 crits.
                if (wpn.get_mass().contains("Var")) massv = (double) v * 1.0d * incr;
                else
                    massv = (double) v * Double.parseDouble(wpn.get_mass().replace(",", ".").replace("*", "").trim()) * incr;
                int critv = 0;
                if (wpn.get_crit().contains("Var")) critv = (int) Math.ceil((double) v * incr * 1.0d);
                else
                    critv = (int) Math.ceil((double) v * incr) * Integer.parseInt(wpn.get_crit().replace("*", "").trim());

                if (!iscargo)
                    options[v - 1] = dc.format(massv) + "t , " + Integer.toString(critv) + "crit";
                else {
                    options[v - 1] = dc.format(massv) + "t , " + Integer.toString(critv) + "crit" + " (" + dc.format((double) v * cargokgperton) + "t cargo)";
                }

            }
        }
        else{

            MechCommon.TransportSpec transportbaydetails = mc.getTransportbayCapacity(wpn.get_id());
            String sdesc = "";

            List<String> optionlist = new ArrayList<String>();



            // With fractional accounting (except ids 344 and 345) each option is one more trooper,
            // troopers_in_nominal_tons * 5 options in all.
            if(mech.isFractionalaccounting() && wpn.get_id()!=345 && wpn.get_id()!=344) {

                int internalox = transportbaydetails.troopers_in_nominal_tons * 5;
                //fractional accounting version
                for(int w=0; w<internalox; w++) {
                    double cAmmons = (w+1) * transportbaydetails.increment;
                    int cNcrits = (int) Math.ceil((w+1) * transportbaydetails.increment);
                    optionlist.add((w+1) + " troopers (" + cNcrits + " crits, " +  dc.format((double)cAmmons) + " tons)");
                }

            }

            else {

                int maxtroopers = 0;
                // Half-ton steps up to 25 tons; a step is offered only when it fits more troopers
                // than the last one, so each option is the smallest tonnage for its trooper count.
                for (int w = 0; w < 50; w++) {
                    double cAmmons = (w + 1) * 0.5d;
                    int ccrits = (int) Math.ceil(cAmmons);
                    int ntroopers = (int) Math.floor(cAmmons / transportbaydetails.increment);
                    if (ntroopers > maxtroopers) {

                        if(wpn.get_id()!=345 && wpn.get_id()!=344) sdesc = "(max " + ntroopers + " troopers)";

                        optionlist.add(ccrits + "crits, " + dc.format((double) cAmmons) + " tons " + sdesc);
                        maxtroopers = ntroopers;
                    }
                }

            }


            options = new String[optionlist.size()];
            for(int w=0; w<optionlist.size(); w++) options[w] = optionlist.get(w);
        }

        final AlertDialog.Builder dlgAlert = mfc.getDialogBuilder();
        dlgAlert.setTitle(eqstr);
        dlgAlert.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if(!transportbay) AddNumberedWeapon(cnt, wpn, ammo, pos, (item+1)*incr);
                else{
                    MechCommon.TransportSpec transportbaydetails = mc.getTransportbayCapacity(wpn.get_id());

                    if(mech.isFractionalaccounting()) {
                        AddNumberedWeapon(cnt, wpn, ammo, pos, (item+1)*transportbaydetails.increment);
                    }
                    else // take the value from the selected option's text
                    {
                        String selectedoption = options[item];
                        selectedoption = selectedoption.substring(0, selectedoption.indexOf("t")-1);
                        Double weight = 0.0d;
                        // Text that doesn't parse as a number adds nothing; the exception is
                        // swallowed.
                        try{
                            weight = Double.parseDouble(selectedoption);
                            AddNumberedWeapon(cnt, wpn, ammo, pos, weight);
                        }catch(Exception ex){ }
                    }

                }

                dialog.dismiss();
            }
        });
        dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        AlertDialog dialog = dlgAlert.create();
        dialog.show();
    }

    public void AddNumberedWeapon(int cnt, Mechtech_wpn wpn, int ammo, int pos, double incrpar)
    {
        // Crits are ceil(cnt * crit * incrpar) plus the ammo crits; mass is cnt * mass * incrpar
        // plus one ton per full load of ammo. Example: cnt 1, crit 1, mass 1, incrpar 2.5, no ammo
        // gives 3 crits and 2.5 tons.
        MechCommon.MechStat stats = MechCommon.GetStats(wpn, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

        double ammov = 0.0d; //estimated tons
        if(ammo>0) ammov = (double)ammo / (double)wpn.get_ammo();

        MechWeapon mechweapon = new MechWeapon(-99, mech.get_id(), cnt, wpn.get_wpn_hmpname(), "",
                cnt * stats.heat, ammo, (int) Math.ceil((double)(cnt * stats.crit) * incrpar) + (int)MFCommon.safeceil(mech.SHV * ammov),
                ((double)(cnt * stats.mass) * incrpar) + ammov, "",
                wpn.get_id(), wpn.get_rangetxt(), wpn.get_tohit(), wpn.get_tc(),
                wpn.get_damage(), false, (int) Math.floor(wpn.get_ammo()), wpn.get_heat(), wpn._eq_cost, wpn._ammo_cost, "", 0, "", "", 0, 0, 0.0d, wpn.get_mechtech_eq_id(), wpn._weapontype, wpn._explode_with_damage, wpn._on_roll_two, wpn.aux3, wpn.aux4, wpn.aux1, mech.superheavy);



        // pos -1 appends a new entry with id -99; any other pos overwrites the weapon at that
        // index.
        if (pos == -1)
            mech.get_Mech_weapons().add(mechweapon);
        else //update existing positions
            mech.get_Mech_weapons().set(pos, mechweapon);

        RefreshViews();


    }



}

package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MFProtoEditor extends AppCompatActivity {
    MechDetail mech;

    MFCommon mfc;
    ProtoCommon mc;
    final DecimalFormat dc = MFCommon.dc;
    ProtoEditorBattletechFragment battletechfragment;

    List<String> editstatus;
    List<String> warnings;

    class ErrorObject
    {
        final String message;
        final List<String> errcodes;
        final List<String> warnings;

        public ErrorObject(String msg, List<String> cds, List<String> warns)
        {
            this.message = msg;
            this.errcodes = cds;
            this.warnings = warns;
        }
    }

    /**
     * Rebuilds editstatus and warnings from scratch on every call. Error codes can repeat, such as
     * "limit" once per exceeded location.
     */
    public ErrorObject GetProtoEditStatus()
    {
        List<String> errcodes = new ArrayList<String>();
        List<String> warningcodes = new ArrayList<String>();
        editstatus = new ArrayList<String>();
        warnings = new ArrayList<String>();

        String errtext = "";
        String warntext = "";

        //freetonage
        if (mech.getFreetons() < -0.0005d) {
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight. Equipment needs " + dc.format(Math.abs(mech.getFreetons()) * 1000d) + " kgs more.");
            errcodes.add("overweight");
            errtext += "/ Overweight";
            }
        if (mech.leftarmweapontons>mech.protoconfig.arms_limit_tons)
        {
            editstatus.add("<i>Equipment weight limit</i><br/>Left arm weapon weight ("+ battletechfragment.getMassUnit(mech.leftarmweapontons,true)+") is over the limit ("+battletechfragment.getMassUnit(mech.protoconfig.arms_limit_tons,true)+")");
            errtext += "/ Equipment weight limit";
            errcodes.add("limit");
        }
        if (mech.rightarmweapontons>mech.protoconfig.arms_limit_tons)
        {
            editstatus.add("<i>Equipment weight limit</i><br/>Right arm weapon weight ("+ battletechfragment.getMassUnit(mech.rightarmweapontons,true)+") is over the limit ("+battletechfragment.getMassUnit(mech.protoconfig.arms_limit_tons,true)+")");
            errtext += "/ Equipment weight limit";
            errcodes.add("limit");
        }
        if (mech.torsoweapontons>mech.protoconfig.torso_limit_tons)
        {
            editstatus.add("<i>Equipment weight limit</i><br/>Torso weapon weight ("+ battletechfragment.getMassUnit(mech.torsoweapontons,true)+") is over the limit ("+battletechfragment.getMassUnit(mech.protoconfig.torso_limit_tons,true)+")");
            errtext += "/ Equipment weight limit";
            errcodes.add("limit");
        }
        if (mech.maingunweapontons>mech.protoconfig.main_gun_limit_tons)
        {
            editstatus.add("<i>Equipment weight limit</i><br/>Main gun weapon weight ("+ battletechfragment.getMassUnit(mech.maingunweapontons,true)+") is over the limit ("+battletechfragment.getMassUnit(mech.protoconfig.main_gun_limit_tons,true)+")");
            errtext += "/ Equipment weight limit";
            errcodes.add("limit");
        }

        if (mech.leftarmweaponcnt>mech.protoconfig.arms_limit)
        {
            editstatus.add("<i>Equipment limit</i><br/>Left arm weapon count ("+ Integer.toString(mech.leftarmweaponcnt) +") is over the limit ("+Integer.toString(mech.protoconfig.arms_limit)+")");
            errtext += "/ Equipment limit";
            errcodes.add("limit");
        }
        if (mech.rightarmweaponcnt>mech.protoconfig.arms_limit)
        {
            editstatus.add("<i>Equipment limit</i><br/>Right arm weapon count ("+ Integer.toString(mech.rightarmweaponcnt) +") is over the limit ("+Integer.toString(mech.protoconfig.arms_limit)+")");
            errtext += "/ Equipment limit";
            errcodes.add("limit");
        }
        if (mech.torsoweaponcnt>mech.protoconfig.torso_limit)
        {
            editstatus.add("<i>Equipment limit</i><br/>Torso weapon count ("+ Integer.toString(mech.torsoweaponcnt) +") is over the limit ("+Integer.toString(mech.protoconfig.torso_limit)+")");
            errtext += "/ Equipment limit";
            errcodes.add("limit");
        }
        if (mech.maingunweaponcnt>mech.protoconfig.main_gun_limit)
        {
            editstatus.add("<i>Equipment limit</i><br/>Main gun weapon count ("+ Integer.toString(mech.maingunweaponcnt) +") is over the limit ("+Integer.toString(mech.protoconfig.main_gun_limit)+")");
            errtext += "/ Equipment limit";
            errcodes.add("limit");
        }

        //whatever else

        if (mech.getTech_era()<mech.protoconfig.introduction)
        {
            warnings.add("<i>Introduction too early</i><br/>This ProtoMech config was introduced in "+Integer.toString(mech.protoconfig.introduction)+" by the rulebook. Prototypes could exist before that date.");
            warningcodes.add("introdate");
            warntext += " / Introduction";
        }

        // The main gun armor check applies only when the mech has a main gun, and the arm checks
        // below are skipped for quads.
        if (mech.get_alt()<1 && mech.maingun)
        {
            warnings.add("<i>Armor warning</i><br/>No armor on main gun");
            warntext += " / Armor too low";
            warningcodes.add("armor");
        }
        if (mech.get_act()<1)
        {
            warnings.add("<i>Armor warning</i><br/>No armor on torso");
            warntext += " / Armor too low";
            warningcodes.add("armor");
        }
        if (mech.get_alleg()<1)
        {
            warnings.add("<i>Armor warning</i><br/>No armor on legs");
            warntext += " / Armor too low";
            warningcodes.add("armor");
        }
        if (mech.get_ala()<1 && !mech.quad)
        {
            warnings.add("<i>Armor warning</i><br/>No armor on left arm");
            warntext += " / Armor too low";
            warningcodes.add("armor");
        }
        if (mech.get_ara()<1 && !mech.quad)
        {
            warnings.add("<i>Armor warning</i><br/>No armor on right arm");
            warntext += " / Armor too low";
            warningcodes.add("armor");
        }

        if (errtext.length()>0)
        {
            // Each error is appended as "/ Name", so cutting two characters drops the leading "/
            // ". For example, "/ Overweight/ Equipment limit" becomes "Overweight/ Equipment
            // limit".
            errtext=errtext.substring(2).trim();
        }

        if (warnings.size()>0)
        {
            // Warnings are appended as " / Name". Cutting two characters leaves a leading space
            // that trim removes, so " / Introduction / Armor too low" becomes "Warnings:
            // Introduction / Armor too low".
            warntext="Warnings: "+warntext.substring(2).trim();
            errtext+= errtext.length() >0 ? " / " : "";
            errtext+=warntext;
        }
        // Any added error or warning makes the text longer than this, so only the "nothing found"
        // case turns into "OK".
        if (errtext.length()<3)
        {
            errtext="OK";
        }

        return new ErrorObject(errtext,errcodes,warningcodes);
    }

    /**
     * Returns false only when averageat parses to a positive year before the config's
     * introduction. An equal year, zero, a negative number or unparseable text all count as
     * available.
     */
    public boolean CheckAvailability(String averageat)
    {

        int av = 0;

        try
        {
            av = Integer.parseInt(averageat);
        }
        catch (Exception e)
        {
            av = 0;
        }

        //invalid values count as 0 and are treated as available
        if (av>0 && av< mech.protoconfig.introduction)
        {
            //averageat not yet in force, this weapon may not be available
            return false;
        }

        return true;
    }



    /**
     * Each argument is compared with the mech's current type for that missile kind, and the mech's
     * own type is what gets fitted. A weapon is therefore rewritten only for kinds whose type
     * differs from the argument. The list is changed element by element only, which keeps the
     * for-each loop valid.
     */
    public void SwapWeaponsToArtemis(String lrmfcstype, String mmlfcstype, String srmfcstype, String mrmfcstype)
    {
        //for completely artemisize a mech, we should replace all ss lrm srm type weapons
        int x = -1;

        for (MechWeapon w : mech.get_Mech_weapons()) {
            x += 1;
            if (w.get_weaponname().contains("LRM")
                    || w.get_weaponname().contains("LR Torpedo")
                    || w.get_weaponname().contains("LRT")) {
                // Launchers named in NON_ARTEMIS_MISSILES keep their fire control. MML and MRM
                // launchers have no such exclusion.
                if (!MFCommon.stringContainsItemFromList(w.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES)) {
                    if (!lrmfcstype.equals(mech.getLrmfcstype())) {
                        ReplaceWeapon(mech.getLrmfcstype(), x);
                    }
                }
            }
            if (w.get_weaponname().contains("SRM")
                    || w.get_weaponname().contains("SR Torpedo")
                    || w.get_weaponname().contains("SRT")) {
                if (!MFCommon.stringContainsItemFromList(w.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES)) {
                    if (!srmfcstype.equals(mech.getSrmfcstype())) {
                        ReplaceWeapon(mech.getSrmfcstype(), x);
                    }
                }
            }
            if (w.get_weaponname().contains("MML")) {
                if (!mmlfcstype.equals(mech.getMmlfcstype())) {
                    ReplaceWeapon(mech.getMmlfcstype(), x);
                }
            }
            if (w.get_weaponname().contains("MRM")) {
                if (!mrmfcstype.equals(mech.getMrmfcstype())) {
                    ReplaceWeapon(mech.getMrmfcstype(), x);
                }
            }
        }
        // ReplaceWeapon changes crit counts, so the critical sheet is rebuilt once after all
        // swaps.
        mech.GenerateCriticalSheet();
    }

    /**
     * Returns the database id of the same weapon without Artemis IV, Artemis V or Apollo. It
     * returns the weapon's own id when the name has no fire control or the plain weapon is not
     * found.
     */
    public int GetNormalWeapon(MechWeapon mw)
    {
        int id = mw._mechtech_wpn_id;

        String fcs_type="None";
        if (mw.get_weaponname().contains("Artemis IV")) fcs_type="Artemis IV";
        if (mw.get_weaponname().contains("Artemis V")) fcs_type="Artemis V";
        if (mw.get_weaponname().contains("Apollo")) fcs_type="Apollo";

        if (fcs_type.contains("None")) return id; //not a special case

        String weaponname = mw.get_weaponname();
        int localtechbasemech_internal= mech.getTechbase_internal();
        // With techbase 2, the tag in the weapon name sets the tech base used for the lookup: "(C"
        // gives 1 and "(IS" gives 0.
        if (mech.getTechbase()==2)
        {
            if (weaponname.contains("(C"))
            {
                localtechbasemech_internal=1;
            }
            if (weaponname.contains("(IS"))
            {
                localtechbasemech_internal=0;
            }
        }

        //strip the fire control suffix to get the plain weapon name
        weaponname = MechCommon.NormalizeWeaponName(weaponname);
        // Both the "w/Apollo" and "w/ Apollo" spellings are stripped.
        weaponname=weaponname.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/Apollo", "").replace("w/ Apollo","").trim();

        mech.getTechbase();

        Mechtech_wpn normal_weapon = DatabaseHandler.getWeaponByName(weaponname, localtechbasemech_internal);

        if (normal_weapon != null) {
            id=normal_weapon._id;
            }
        return id;
    }

    //swaps weapon for normal or Artemise,  adds or removes appropriate crits etc comparing old and new weapons

    public void ReplaceWeapon(String replacewithweapon, int weapindex)
    {

        MechWeapon mw = mech.get_Mech_weapons().get(weapindex);

        String fcs_old="None";
        if (mw.get_weaponname().contains("Artemis IV")) fcs_old="Artemis IV";
        if (mw.get_weaponname().contains("Artemis V")) fcs_old="Artemis V";
        if (mw.get_weaponname().contains("Apollo")) fcs_old="Apollo";

        //take off ammoweight

        double ammoweight = 0;
        if (mw.get_weaponammo() > 0)
        {
            // Tons of ammo are shots divided by shots per ton, so 24 shots at 12 per ton gives 2.
            ammoweight = ((double) mw.get_weaponammo()) / ((double) mw.get_baseammo());
        }

        String weaponname = mw.get_weaponname();
        int localtechbasemech_internal= mech.getTechbase_internal();
        if (mech.getTechbase()==2)
        {
            if (weaponname.contains("(C"))
            {
                localtechbasemech_internal=1;
            }
            if (weaponname.contains("(IS"))
            {
                localtechbasemech_internal=0;
            }
        }

        //do the replacing weapon exchange, preserve ammoweight-wise
        weaponname = MechCommon.NormalizeWeaponName(weaponname);
        weaponname=weaponname.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "").replace("w/Apollo","").trim();
        String fcs_new="";
        if (replacewithweapon.contains("Artemis IV")) fcs_new=" w/ Artemis IV";
        if (replacewithweapon.contains("Artemis V")) fcs_new=" w/ Artemis V";
        // The Apollo suffix has no space after "w/", unlike the Artemis ones, and the lookup key
        // uses this exact spelling.
        if (replacewithweapon.contains("Apollo")) fcs_new=" w/Apollo";

        String tech = "";
        if (mech.getTechbase()==2){
            if (localtechbasemech_internal==1)
            {
                tech=" (C)";
            }
            else
            {
                tech=" (IS)";
            }
        }

        //fetch new weapon from db
        Mechtech_wpn normal_weapon = DatabaseHandler.getWeaponByName(weaponname + fcs_new, localtechbasemech_internal);
        int replacementammoamount=0;
        if (normal_weapon != null)
        {
            //replacing weapon name,  id and baseammo
            mech.get_Mech_weapons().get(weapindex).set_weaponname(normal_weapon.get_wpn_hmpname()+tech);
            mech.get_Mech_weapons().get(weapindex).set_mechtech_wpn_id(normal_weapon.get_id());
            mech.get_Mech_weapons().get(weapindex).set_baseammo ((int) Math.floor(normal_weapon.get_ammo()));
            mech.get_Mech_weapons().get(weapindex).ReCalcStats();

            if (normal_weapon.get_ammo()>0)
            {
                // Ammo tonnage is recomputed with the new weapon's shots per ton and rounded up,
                // so 25 shots at 12 per ton gives 3 tons. This value is taken off below and added
                // back afterwards.
                replacementammoamount = (int) Math.ceil((double) mw.get_weaponammo() / normal_weapon.get_ammo());
                ammoweight = (double) replacementammoamount;
            }
        }
        else
        {
            /*
             no database entry with this fire control: keep the requested name,
             but take id and ammo from the weapon without artemis or apollo
            */

            mech.get_Mech_weapons().get(weapindex).set_weaponname(weaponname+fcs_new+tech);

            normal_weapon = DatabaseHandler.getWeaponByName(weaponname,localtechbasemech_internal);

            if (normal_weapon != null)
            {
                mech.get_Mech_weapons().get(weapindex).set_mechtech_wpn_id(normal_weapon.get_id());
                mech.get_Mech_weapons().get(weapindex).set_baseammo ((int) Math.floor(normal_weapon.get_ammo()));
                mech.get_Mech_weapons().get(weapindex).ReCalcStats();

                if (normal_weapon.get_ammo() > 0)
                {
                    replacementammoamount = (int) Math.ceil((double) mw.get_weaponammo() / normal_weapon.get_ammo());
                    ammoweight = (double) replacementammoamount;
                }
            }
        }

        //calc correct basemass without ammoweight
        double tempweaponmass = ((double) mw.get_weaponmass()) - ammoweight;
        // Ammo crits are the ammo tonnage rounded up, one crit per started ton.
        int tempweaponcrits = ((int) mw.get_weaponcrits()) - (int) Math.ceil(ammoweight);

        //recalc the basemass and basecrit according  to old weapon
        if (fcs_old.contains("Artemis IV"))
        {
            tempweaponmass -=  ((double) mw.get_weaponcnt()) * 1d;
            tempweaponcrits -= (int) mw.get_weaponcnt();
            }
        if (fcs_old.contains("Artemis V"))
        {
            tempweaponmass -=  ((double) mw.get_weaponcnt()) * 1.5d;
            tempweaponcrits -= (int) mw.get_weaponcnt() * 2;
            }
        if (fcs_old.contains("Apollo"))
        {
            tempweaponmass -=  ((double) mw.get_weaponcnt()) * 1d;
            tempweaponcrits -= (int) mw.get_weaponcnt();
            }

        //recalc basemass basecrit
        double basemass = tempweaponmass / mw.get_weaponcnt();
        // Integer division truncates, and it throws when the weapon count is 0.
        int basecrit = tempweaponcrits / mw.get_weaponcnt();

        //calc new total mass, add artemise etc
        double newweaponmass = tempweaponmass;
        int newweaponcrits = tempweaponcrits;
        if (replacewithweapon.contains("Artemis IV"))
        {
             newweaponmass = tempweaponmass + ((double) mw.get_weaponcnt()) * 1d;
             newweaponcrits = tempweaponcrits + (int) mw.get_weaponcnt();
             basemass+=1;
             basecrit+=1;
        }
        if (replacewithweapon.contains("Artemis V"))
        {
             newweaponmass = tempweaponmass + ((double) mw.get_weaponcnt()) * 1.5d;
             newweaponcrits = tempweaponcrits + (int) mw.get_weaponcnt() * 2;
             basemass+=1.5d;
             basecrit+=2;
        }
        if (replacewithweapon.contains("Apollo"))
        {
             newweaponmass = tempweaponmass + ((double) mw.get_weaponcnt()) * 1d;
             newweaponcrits = tempweaponcrits + (int) mw.get_weaponcnt();
             basemass+=1;
             basecrit+=1;
        }

        //add  ammoweight back
        newweaponmass+=ammoweight;

        //store the updated values on the weapon
        mech.get_Mech_weapons().get(weapindex).set_weaponmass(newweaponmass);
        mech.get_Mech_weapons().get(weapindex).set_weaponcrits((int) (newweaponcrits + ammoweight));
        mech.get_Mech_weapons().get(weapindex).setBasecrit(basecrit);
        mech.get_Mech_weapons().get(weapindex).setBasemass(basemass);
    }

    /**
     * Shows a picker of size options for wpn2 and adds the chosen one through AddNumberedWeapon.
     */
    public void GetNumberofEquipments(String title, final int cnt, final String loc, final Mechtech_wpn wpn2, final int ammo, final int pos, final double increment, final double startfrom, final int count)
    {

        boolean itiscargobay=false;
        double cargobay_capacity= 0d;
        if (Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn2.get_id()))
        {
            itiscargobay=true;
            cargobay_capacity = mc.getCargoCapacity(wpn2.get_id(),0.5d);
        }

        final boolean transportbay  = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn2.get_id());

        //fill labels
        String[] selectables =null;

        if (!transportbay) {
            selectables = new String[count];
            for (int k = 1; k <= count; ++k) {
                //parse mass and remove ",", and remove star meaning "/"
                double kmass = 1d;
                if (!wpn2.get_mass().contains("Var")) {
                    kmass = Double.parseDouble(wpn2.get_mass().replace(",", ".").replace("*", "").trim());
                }

                // Option k weighs startfrom + kmass × k × increment, so 0.5 t with increment 0.5
                // and k = 3 gives 0.75 t.
                double hmass = startfrom+ (kmass * (double) k * increment);
                if (!itiscargobay) {
                    selectables[k - 1] = this.dc.format(hmass) + "t , " + Integer.toString(1) + "slot";
                } else {
                    selectables[k - 1] = this.dc.format(hmass) + "t , " + Integer.toString(1) + "slot (" + this.dc.format((double) k * cargobay_capacity) + "t cargo)";
                }
            }
        }
        else {

            MechCommon.TransportSpec ts = mc.getTransportbayCapacity(wpn2.get_id());
            List<String> transportoptions = new ArrayList<>();
            String maxtrooper = "";
            if (mech.isFractionalaccounting() && (wpn2.get_id()!=345 && wpn2.get_id()!=344)) //if fract accounting and not combat and combat/support, then set max trooper
            {
                // Lists every trooper count from 1 up to five times troopers_in_nominal_tons, each
                // at troopers × increment tons.
                int maxtroopers = 5*ts.troopers_in_nominal_tons;
                int trptls = 0;
                while(trptls < maxtroopers)
                {
                    trptls+=1;
                    String tempstr = Integer.toString( trptls) + " troopers (" + this.dc.format((double) trptls * ts.increment) + " tons)";
                    transportoptions.add(tempstr);
                }
            }
            else
            {
                int curtroopers=0;
                for (int tonsstepi  = 0; tonsstepi < 25; ++tonsstepi)
                {
                    double tonsstep = 0.5d * (double) (tonsstepi + 1);
                    int troopers=(int) Math.floor(tonsstep / ts.increment);
                    // Example with an increment of 0.75: 0.5 t holds 0 troopers and is skipped, 1
                    // t holds 1, 1.5 t holds 2, and 2 t still holds 2 and is skipped. The steps
                    // run from 0.5 to 12.5 t.
                    if (!(troopers>curtroopers)) continue; //same amount of troopers as previous, thus another option just not viable skip it
                    maxtrooper = "";
                    if (!(wpn2.get_id()==345 || wpn2.get_id()==344)) //if is not combat/support then  can show troopers
                    {
                        maxtrooper = "(max "+Integer.toString(troopers)+" troopers)";
                    }
                    String tempstr =  this.dc.format(tonsstep) + " tons "+maxtrooper;
                    transportoptions.add(tempstr);
                    curtroopers=troopers;
                }
            }

            selectables = new String[transportoptions.size()];
            for (int ztop = 0 ; ztop < transportoptions.size(); ++ztop)
            {
                selectables[ztop]=transportoptions.get(ztop);
            }
        }

        // selectables is reassigned above, so the click listener needs this final copy to capture
        // it.
        final String[] selectables2 = selectables;
        AlertDialog.Builder alert = mfc.getDialogBuilder();
        alert.setTitle(title);

        DialogInterface.OnClickListener dialogClickListener;
        dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                if (!transportbay) {
                    // The row index starts at 0, so row 0 is one increment.
                    AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, (double) (which + 1) * increment, startfrom);
                }
                else
                {

                    MechCommon.TransportSpec ts = mc.getTransportbayCapacity(wpn2.get_id());
                    if (mech.isFractionalaccounting())
                    {
                        // With fractional accounting, the row index maps straight to a trooper
                        // count.
                        AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, (double) (which + 1)* ts.increment , startfrom);
                    }
                    else {
                        //extract 0.5 from "0.5 tons (max n troopers)"
                        String selectedweapon = selectables2[which];
                        // Takes the text up to the space before the first "t", so "1.5 tons (max 2
                        // troopers)" yields "1.5". If that does not parse, nothing is added and
                        // the dialog still closes.
                        String force = selectedweapon.substring(0, selectedweapon.indexOf("t") - 1);
                        double ks = 0d;
                        try {
                            ks = Double.parseDouble(force);
                            AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, ks, startfrom);
                        } catch (Exception ex) {
                        }

                    }

                }



                dialog.dismiss();
            }
        };

        alert.setItems(selectables, dialogClickListener);
        // AlertDialog buttons close the dialog on their own, so the cancel handler has nothing to
        // do.
        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.create().show();
    }

    /**
     * Builds a new MechWeapon of cnt units. Its mass is cnt × per-unit mass × (increment +
     * startfrom) plus the ammo tonnage, so 2 × 0.5 × (1 + 0) + 0 gives 1 t.
     */
    public void AddNumberedWeapon (int cnt,String loc, Mechtech_wpn wpn, int ammo ,int pos, double increment, double startfrom)
    {

        MechCommon.MechStat mr = ProtoCommon.GetStats(wpn, mech.get_mass(), mech.get_config(),  mech.isFractionalaccounting());
        String weapondmg = wpn.get_damage();

        double ammoweight = 0;
        if (ammo>0)
        {
            // Ammo tons are shots over shots per ton, and zero ammo adds no mass.
            ammoweight = ((double) ammo) / ((double) wpn.get_ammo());
        }

        MechWeapon mw = new MechWeapon (-99,mech.get_id(),cnt,wpn.get_wpn_hmpname() ,"",cnt*mr.heat,ammo, 1, (cnt*mr.mass*(increment+startfrom))+ammoweight, "",wpn.get_id() ,wpn.get_rangetxt(),wpn.get_tohit(),wpn.get_tc(),weapondmg,false,(int) Math.floor(wpn.get_ammo()),wpn.get_heat(),wpn._eq_cost,wpn._ammo_cost,"", 0,"","",0,0,0d,wpn.get_mechtech_eq_id(),wpn._weapontype,wpn._explode_with_damage,wpn._on_roll_two,wpn.aux3,wpn.aux4, wpn.aux1,false);


        // A pos of -1 appends the weapon, and any other pos overwrites the entry at that index.
        if (pos==-1) {
            mech.get_Mech_weapons().add(mw);
        } else {
            mech.get_Mech_weapons().set(pos,mw);
        }

        // Views are refreshed here, so callers need not do it.
        this.RefreshViews();
    }

}

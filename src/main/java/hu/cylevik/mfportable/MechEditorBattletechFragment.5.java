package hu.cylevik.mfportable;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;

//TAKTIKUSI/HARCTÉRI EGYSÉGEK SZERKESZTÉSE
public class MechEditorBattletechFragment extends Fragment implements Serializable {

    /**
     * Owning editor. It holds the unit being edited (mech), the code conversion helpers (mc), the
     * load flag and the shared text field and summary printers.
     */
    MFMechEditor mf;
    View myrootview;

    /**
     * Shared number format, so tonnages here match the rest of the editor.
     */
    final DecimalFormat dc = MFCommon.dc;

    LinearLayout summaries;


    //ÉRTÉKFORGATÁS A SPINNEREK ÉS KAPCSOLÓK KÖZT
    public void WriteBack()
    {

        // Copies the current spinner and checkbox selections into mf.mech. It returns before
        // loading completes, so spinners still holding their initial entries never overwrite the
        // unit being loaded.
        if (mf.loadcomplete == false) {return;}



        //*************** MOV: movement

        try {

            String s; String s2; String s3;

            s = ((Spinner) myrootview.findViewById(R.id.walking)).getSelectedItem().toString();

            // The jump spinner may be missing or have no selection, so jump MP falls back to "0"
            // and does not abort the movement section.
            s2 = "0";
            try {s2 = ((Spinner) myrootview.findViewById(R.id.jumping)).getSelectedItem().toString(); } catch(Exception e) {}

            mf.mech.setNum_walking(Integer.parseInt(s));
            mf.mech.setNum_jumping(Integer.parseInt(s2));

            s3 = Integer.toString(mf.mech.getNum_running());


            //SUPERCHARGER
            mf.mech.setSupercharger(((CheckBox) myrootview.findViewById(R.id.engine_supercharger)).isChecked());

            //ENGINE SPEC MODIFIER

                if (mf.mech.isSupercharger() == false) {mf.mech.set_enginespec("N/A");}
                else {if (!(mf.mech.get_enginespec().contains("("))) {mf.mech.set_enginespec("Engine Supercharger");}}


            //PARTIALWING

            mf.mech.setPartialwing(((CheckBox) myrootview.findViewById(R.id.partialwing)).isChecked());

            //UMU

            mf.mech.setUmu(((CheckBox) myrootview.findViewById(R.id.umu)).isChecked());

            //LEG AES

            mf.mech.setLegaes(((CheckBox) myrootview.findViewById(R.id.legaes)).isChecked());


            //MYOMER TYPE

            mf.mech.setMyomertype(((Spinner) myrootview.findViewById(R.id.myomer)).getSelectedItem().toString());


            //JUMPJET

            if (mf.mech.getNum_jumping() >0)
            {
                // The jump jet type is read only when jump MP is above zero. With no jump MP the
                // type is stored as an empty string, so a stale selection never survives.
                s = ((Spinner) myrootview.findViewById(R.id.jumpjettype)).getSelectedItem().toString();
                mf.mech.setJumpjettype(s);
            }
            else {        mf.mech.setJumpjettype("");  }



            //ENGINE

            s = ((Spinner) myrootview.findViewById(R.id.enginetype)).getSelectedItem().toString();
            // The spinner shows display text, but the unit stores the code that EnginetypeToCode
            // returns.
            s = mf.mc.EnginetypeToCode(s);
            mf.mech.set_enginetype(s);
            // The engine component is looked up from the stored code, so this line must stay after
            // set_enginetype.
            mf.mech.enginecomponent = mf.mc.getEngineTypeComponent(mf.mech._enginetype);

            String configstring = mf.mech.get_config();

            // The motive system spinner is read only for configs containing "QuadVee". Other
            // configs keep their stored value.
            if (configstring.contains("QuadVee")){mf.mech.setQuadvee_motive_system(((Spinner) myrootview.findViewById(R.id.quadvee_motive_system)).getSelectedItem().toString());}

        }

        catch (Exception e)
        {
            // Each section has its own try block, so a failure in one section is only logged and
            // the later sections are still written.
            String r = e.getMessage();
            Log.d("Movement save exception", r);
        }




        //HEAT

        try {


            String s;
            s = ((Spinner) myrootview.findViewById(R.id.heatsink_capacity)).getSelectedItem().toString();
            mf.mech.set_heatsink_capacity(Integer.parseInt(s));

            s = ((Spinner) myrootview.findViewById(R.id.heatsink_type)).getSelectedItem().toString();
            s = mf.mc.HeatsinktypeToCode(s);
            mf.mech.setHstype(s);

            s = ((Spinner) myrootview.findViewById(R.id.heatsink_fixed)).getSelectedItem().toString();
            mf.mech.setBuiltinheatsinks(Integer.parseInt(s));
            s = ((Spinner) myrootview.findViewById(R.id.coolantpod)).getSelectedItem().toString();
            mf.mech.set_coolantpod(Integer.parseInt(s));

            mf.mech.setRadicalheatsinksystem(((CheckBox) myrootview.findViewById(R.id.radicalheatsinksystem)).isChecked());

        }

        catch (Exception e)
        {
            String r = e.getMessage();
            Log.d("Heat save exception", r);
        }


        //******************** TYPE *******************


        try {

            String s;



            //INTERNAL   STRUCTURE

            s = ((Spinner) myrootview.findViewById(R.id.internaltype)).getSelectedItem().toString();
            s = mf.mc.InternaltypeToCode(s);
            mf.mech.set_internaltype(s);


            //COCKPIT

            s = ((Spinner) myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString();
            // The cockpit is stored twice: the raw spinner text in cockpittype and the converted
            // code in set_cockpits.
            mf.mech.setCockpittype(s);
            s = mf.mc.CockpitToCode(s);
            mf.mech.set_cockpits(s);

            //GYRO

            s = ((Spinner) myrootview.findViewById(R.id.gyrotype)).getSelectedItem().toString();
            s = mf.mc.GyrotypeToCode(s);
            mf.mech.set_gyrotype(s);

            String configstring;

            //QUAD WEAPON STUFF

            //We need to edit the data with the quad-subroutines if the unit is a quad

            configstring = mf.mech.get_config();

            // String.contains also matches "QuadVee", so those configs take the quad branch too.
            // Quads have no arm actuators, so the actuator texts are reset while the arm physical
            // weapon spinners are still read.
            if (configstring.contains("Quad"))
            {

                //actuator text clear

                mf.mech.set_actuators("N/A");
                mf.mech.set_legactuators("N/A");
                mf.mech.setLeftarmactuators("");
                mf.mech.setRightarmactuators("");


                //physical weapons


                mf.mech.setLeftarmphysical(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.leftarmphysical)).getSelectedItem().toString()));
                mf.mech.setRightarmphysical(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.rightarmphysical)).getSelectedItem().toString()));
                mf.mech.setLeftarmphysical_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.leftarmphysical)).getSelectedItem().toString()));
                mf.mech.setRightarmphysical_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.rightarmphysical)).getSelectedItem().toString()));

                // Only superheavy units read the second pair of physical weapon spinners.
                // Otherwise the second slots become "None" with weapon id 0.
                if (mf.mech.superheavy == true)
                {
                    mf.mech.setLeftarmphysical2(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.leftarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setRightarmphysical2(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.rightarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setLeftarmphysical2_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.leftarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setRightarmphysical2_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.rightarmphysical2)).getSelectedItem().toString()));
                } else {
                    mf.mech.setLeftarmphysical2("None");
                    mf.mech.setRightarmphysical2("None");
                    mf.mech.setLeftarmphysical2_wpnid(0);
                    mf.mech.setRightarmphysical2_wpnid(0);
                }
            }

            else
            {

                //human actuator stuff

                mf.mech.set_legactuators("N/A");


                s = ((Spinner) myrootview.findViewById(R.id.leftarmactuators)).getSelectedItem().toString();
                s = mf.mc.ActuatorToCode(s);
                String left = s;
                s = ((Spinner) myrootview.findViewById(R.id.rightarmactuators)).getSelectedItem().toString();
                s = mf.mc.ActuatorToCode(s);
                String right = s;
                // The coded summary looks like "L: <code>    R: <code>", with four spaces before
                // R.
                mf.mech.set_actuators("L: " + left + "    R: " + right);

                // The raw spinner text is kept alongside the coded summary above.
                mf.mech.setLeftarmactuators(((Spinner) myrootview.findViewById(R.id.leftarmactuators)).getSelectedItem().toString());
                mf.mech.setRightarmactuators(((Spinner) myrootview.findViewById(R.id.rightarmactuators)).getSelectedItem().toString());

                mf.mech.setLeftarmphysical(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.leftarmphysical)).getSelectedItem().toString()));
                mf.mech.setRightarmphysical(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.rightarmphysical)).getSelectedItem().toString()));
                mf.mech.setLeftarmphysical_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.leftarmphysical)).getSelectedItem().toString()));
                mf.mech.setRightarmphysical_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.rightarmphysical)).getSelectedItem().toString()));

                if (mf.mech.superheavy == true)
                {
                    mf.mech.setLeftarmphysical2(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.leftarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setRightarmphysical2(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.rightarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setLeftarmphysical2_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.leftarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setRightarmphysical2_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.rightarmphysical2)).getSelectedItem().toString()));
                } else {
                    mf.mech.setLeftarmphysical2("None");
                    mf.mech.setRightarmphysical2("None");
                    mf.mech.setLeftarmphysical2_wpnid(0);
                    mf.mech.setRightarmphysical2_wpnid(0);
                }

            }

            //ARM AES
            mf.mech.setLa_aes(((CheckBox) myrootview.findViewById(R.id.la_aes)).isChecked());
            mf.mech.setRa_aes(((CheckBox) myrootview.findViewById(R.id.ra_aes)).isChecked());

            //ENVIRO SEALING OPTION FOR INDUSTRIAL/UTILITY MECHS
            mf.mech.setEnviro_sealing(((CheckBox) myrootview.findViewById(R.id.enviro_sealing)).isChecked());

            // Environmental sealing is offered only for Industrial or Utility internal types. For
            // any other type the box is unchecked and the flag cleared, so a hidden option cannot
            // stay saved as true.
            if (((mf.mech.get_internaltype().contains("Industrial"))==true)||((mf.mech.get_internaltype().contains("Utility"))==true)) {myrootview.findViewById(R.id.sealing_row).setVisibility(View.VISIBLE);}
            else {((CheckBox) myrootview.findViewById(R.id.enviro_sealing)).setChecked(false); mf.mech.setEnviro_sealing(false); myrootview.findViewById(R.id.sealing_row).setVisibility(View.GONE);}


            }

            catch (Exception e)
            {
                String r = e.getMessage();
                Log.d("Struct save exception", r);
            }



            //******************* ARMOR SAVE**************

            try {

                String s;

                s = ((Spinner) myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString();
                s = mf.mc.ArmortypeToCode(s);
                mf.mech.set_armor_type(s);

                // With fractional accounting on, armor tonnage is not taken from the spinner and
                // keeps the value already on the unit.
                if (mf.mech.isFractionalaccounting() == false)
                {
                    s = ((Spinner) myrootview.findViewById(R.id.armor_tonnage)).getSelectedItem().toString();
                    mf.mech.set_armor_tonnage(Double.parseDouble(s));
                }
                s = ((Spinner) myrootview.findViewById(R.id.ahead)).getSelectedItem().toString();
                    mf.mech.set_ahead(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.ala)).getSelectedItem().toString();
                mf.mech.set_ala(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.ara)).getSelectedItem().toString();
                mf.mech.set_ara(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.alt)).getSelectedItem().toString();
                mf.mech.set_alt(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.act)).getSelectedItem().toString();
                mf.mech.set_act(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.art)).getSelectedItem().toString();
                mf.mech.set_art(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.alleg)).getSelectedItem().toString();
                mf.mech.set_alleg(Integer.parseInt(s));
                // Center leg armor exists only on tripods. Every other unit gets 0.
                if(mf.mech.tripod == true) {s = ((Spinner) myrootview.findViewById(R.id.acl)).getSelectedItem().toString(); mf.mech.set_acl(Integer.parseInt(s));} else {mf.mech.set_acl(0);}
                s = ((Spinner) myrootview.findViewById(R.id.arl)).getSelectedItem().toString();
                mf.mech.set_arl(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.actb)).getSelectedItem().toString();
                mf.mech.set_actb(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.altb)).getSelectedItem().toString();
                mf.mech.set_altb(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.artb)).getSelectedItem().toString();
                mf.mech.set_artb(Integer.parseInt(s));
                if(mf.mech.tripod == true) {s = ((Spinner) myrootview.findViewById(R.id.acl)).getSelectedItem().toString(); mf.mech.set_acl(Integer.parseInt(s));} else {mf.mech.set_acl(0);}

            }
            catch (Exception e)
            {
                String r = e.getMessage();
                Log.d("Armor save exception", r);
            }


            //TARGETING AND TRACKING ECM

            try {

                mf.mech.setNullsignaturedevice(((CheckBox) myrootview.findViewById(R.id.nullsignaturedevice)).isChecked());
                mf.mech.setVoidsignaturedevice (((CheckBox) myrootview.findViewById(R.id.voidsignaturedevice)).isChecked());
                mf.mech.setLPS(((CheckBox) myrootview.findViewById(R.id.LPS)).isChecked());
                mf.mech.setTarcomp(((CheckBox) myrootview.findViewById(R.id.tarcomp)).isChecked());
                mf.mech.setBlueshield(((CheckBox) myrootview.findViewById(R.id.blueshield)).isChecked());

                //UPDATE CASE EQUIPMENT (ONLY FOR INTERNAL TECHBASE 0)
                if (mf.mech.getTechbase_internal() == 0)
                {
                    // CASE checkboxes are honoured only when the internal techbase is 0. Other
                    // techbases have all three cleared below.
                    mf.mech.setCase_lt(((CheckBox) myrootview.findViewById(R.id.case_eq_lt)).isChecked());
                    mf.mech.setCase_ct(((CheckBox) myrootview.findViewById(R.id.case_eq_ct)).isChecked());
                    mf.mech.setCase_rt(((CheckBox) myrootview.findViewById(R.id.case_eq_rt)).isChecked());
                    // One crit per protected torso location, so 0 to 3 crits.
                    int _case_eq_crits_ = 0;
                    if ((mf.mech.isCase_ct()) == true) {_case_eq_crits_++;}
                    if ((mf.mech.isCase_lt()) == true) {_case_eq_crits_++;}
                    if ((mf.mech.isCase_rt()) == true) {_case_eq_crits_++;}
                    mf.mech.set_case_eq_crits(_case_eq_crits_);
                    // Each crit weighs 0.5t. For example, left and right torso CASE give 2 crits
                    // and 1.0t.
                    mf.mech.set_case_eq_mass((double) _case_eq_crits_ * 0.5D);
                }
                else
                {
                    //OTHER TECHBASES: MAKE SURE CASE EQUIPMENT IS CLEARED
                    mf.mech.setCase_lt(false);
                    // Clears the location flags together with crits and mass, so the summary shows
                    // no CASE for these techbases.
                    mf.mech.setCase_ct(false);
                    mf.mech.setCase_rt(false);
                    mf.mech.set_case_eq_crits(0);
                    mf.mech.set_case_eq_mass(0D);
                }


                //TURRETS

                mf.mech.setTurret_lt(((CheckBox) myrootview.findViewById(R.id.turret_lt)).isChecked());
                mf.mech.setTurret_rt(((CheckBox) myrootview.findViewById(R.id.turret_rt)).isChecked());
                mf.mech.setTurret_head(((CheckBox) myrootview.findViewById(R.id.turret_head)).isChecked());


                //FCS

                try {
                    // Below rules level 2 all four FCS types become "None" and the method returns.
                    // FCS is the last step, so nothing else is skipped.
                    if (mf.mech.getRuleslevel() < 2)
                    {
                        mf.mech.setLrmfcstype("None");
                        mf.mech.setSrmfcstype("None");
                        mf.mech.setMrmfcstype("None");
                        mf.mech.setMmlfcstype("None");
                        return;
                    }

                    // Stores the spinner text as shown, with no code conversion.
                    mf.mech.setLrmfcstype(((Spinner) myrootview.findViewById(R.id.fcslrm)).getSelectedItem().toString());
                    mf.mech.setSrmfcstype(((Spinner) myrootview.findViewById(R.id.fcssrm)).getSelectedItem().toString());
                    mf.mech.setMrmfcstype(((Spinner) myrootview.findViewById(R.id.fcsmrm)).getSelectedItem().toString());
                    mf.mech.setMmlfcstype(((Spinner) myrootview.findViewById(R.id.fcsmml)).getSelectedItem().toString());
                }
                catch (Exception e)
                {
                    String r2 = e.getMessage();
                    Log.d("FCS save exception", r2);
                }

            }

            catch (Exception e)
            {
                String r = e.getMessage();
                Log.d("Target save exception", r);
            }


    }

    /**
     * Refreshes the per-section crit and tonnage lines, then the overall summary.
     */
    public void PrintSummaries()
    {

        //SUMMARIES
        if (mf.mech == null) {return;}

        // Totals are recalculated first so every getter below reflects the values just written
        // back.
        mf.mech.CalculateUsedTons();


        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_crits),Integer.toString(mf.mech.getMovementcrits()) + " crits");
        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_mass),dc.format( mf.mech.getMovementtons())+"t");
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_crits),Integer.toString(mf.mech.getHeatcrits()) + " crits");
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_mass),dc.format( mf.mech.getHeattons())+"t");
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_crits),Integer.toString(mf.mech.getStructurecrits()) + " crits");
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass),dc.format( mf.mech.getStructuretons())+"t");
        // Armor crits include the armored cowl.
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_crits),Integer.toString(mf.mech.get_armor_crits()+mf.mech.get_armored_cowl_crits()) + " crits");
        // Armor mass adds the cowl and armored components to the plain armor tonnage.
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_mass),dc.format( mf.mech.get_armor_tonnage()+mf.mech.get_armored_cowl_mass()+mf.mech.getArmored_components_mass())+"t");
        // The weapons line also counts the signature devices, LPS, blue shield, targeting
        // computer, CASE, physical weapons and turrets.
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_crits),Integer.toString(mf.mech.getWeaponcrits()+mf.mech.get_nullsignaturedevice_crits()+mf.mech.get_voidsignaturedevice_crits()+mf.mech.get_LPS_crits()+mf.mech.get_blueshield_crits()+mf.mech.get_tarcomp_crits()+ mf.mech.get_case_eq_crits()+mf.mech.get_physical_crits()+mf.mech.get_turret_crits()) + " crits");
        // The mass sum covers the same equipment groups as the crit line above. Keep the two lists
        // matched when adding equipment.
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_mass),dc.format( mf.mech.getWeapontons()+mf.mech.get_nullsignaturedevice_mass()+mf.mech.get_voidsignaturedevice_mass()+mf.mech.get_LPS_mass()+mf.mech.get_blueshield_mass()+mf.mech.get_tarcomp_mass() +mf.mech.get_case_eq_mass()+mf.mech.get_turret_mass()+mf.mech.get_physical_mass())+"t");

        // The overall summary is written into the summaries layout held by this fragment.
        mf.PrintSummaries(summaries);

    }


}

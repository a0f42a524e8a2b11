package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;
import java.util.List;

/**
 * This activity hosts the Aero design editor. It recalculates structure, engine, fuel, KF drive,
 * movement and heat sinks on the current AeroDetail.
 */
public class MFAeroEditor extends AppCompatActivity {

    //General objects
    AeroCommon ac;
    MFCommon mfc;
    MFEditorHelper meh;

    //Interface elements
    ViewPager2 mViewPager;
    AeroEditorBattletechFragment battletechfragment;
    AeroEditorFragment detailfragment;

    //Internal design variables
    AeroDetail aero = null;     //the Aero
    int selectedid = -1;        //ID of the selected Aero (if any)
    boolean editorrules = false; //rounds KF drive values instead of rounding them up
    boolean editmode = false;   //indicates if we are currently working on an Aero design

    //Asks before kicking us out of the editor
    public void CancelEditDialog() {
        try {
            // No dialog is shown on an activity that is already closing.
            if (isFinishing()) {return;}
            LayoutInflater li = LayoutInflater.from(MFAeroEditor.this);
            View lview = li.inflate(R.layout.message, null);
            TextView msg_text = lview.findViewById(R.id.msg_text);
            ImageView msg_icon = lview.findViewById(R.id.msg_icon);
            // A negative ID marks a design that has never been saved.
            if (aero.get_id() < 0) {
                msg_text.setText("Do you want to discard this design?");
            } else {
                msg_text.setText("Are you sure to quit without saving?");
            }
            msg_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));
            AlertDialog.Builder ad = mfc.getDialogBuilder_Material();
            ad.setView(lview);
            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {
                    CancelEdit();
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            ad.show();
        } catch (Exception ignored) { }
    }

    //Cancels editor mode
    public void CancelEdit() {
        // This clears the selection and both editor fragments before returning to the first page.
        selectedid = -1;
        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();
        mViewPager.setCurrentItem(0);
        editmode = false;
    }

    //Calls a helper function
    public void SetCustomSpinner_w_Datasource(String key, View layout, String value) { meh.SetCustomSpinner_w_Datasource(key, layout, value); }

    //Calls a helper function
    public void SetCustomSpinner_w_SimpleDatasource(View layout, String value, List<String> datasource) { meh.SetCustomSpinner_w_SimpleDatasource(layout, value, datasource); }

    //Calls a helper function
    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View layout, String value, List<String> datasource) { meh.SetCustomSpinner_w_SimpleDatasource_nomarquee(layout, value, datasource); }

    //Calls a helper function
    public void SetCustomSpinner_w_SimpleDatasource(View layout, String value, List<String> datasource, int customlist) { meh.SetCustomSpinner_w_SimpleDatasource(layout, value, datasource, customlist); }

    //Calls a helper function
    public void SetCustomSpinner_w_Datasource(String key, View layout, String value, List<IdValuePair> datasource) { meh.SetCustomSpinner_w_Datasource(key, layout, value, datasource); }

    //Calls a helper function
    public void SetCustomAcField_w_Datasource(String key, View layout, String value, List<String> datasource) { meh.SetCustomAcField_w_Datasource(key, layout, value, datasource); }

    //Calls a helper function
    public void SetCustomAcField_w_SimpleDatasource(View layout, String value, List<String> datasource) { meh.SetCustomAcField_w_SimpleDatasource(layout, value, datasource); }

    //Calls a helper function
    public void SetField(View layout, String value) { MFEditorHelper.SetField(layout, value); }

    //Calls a helper function
    public void SetTextField(View layout, String value) { MFEditorHelper.SetTextField(layout, value); }

    //Calls a helper function
    public void SetCheckbox(View layout, boolean value) { MFEditorHelper.SetCheckbox(layout, value); }

    //Calls a helper function
    public void SetCustomSpinner(View layout, String value) { MFEditorHelper.SetCustomSpinner(layout, value); }

    //Calls a helper function
    public void SetCustomAcField(View layout, String value) { MFEditorHelper.SetCustomAcField(layout, value); }

    //Calculates the internal structure of the Aero
    public void CalculateInternalStats() {
        // Utypes 10 to 14 carry no structural integrity mass.
        switch (aero.get_utype()) {
            case 10: case 11: case 12: case 13: case 14:
                aero.set_structuralintegritymass(0); break;
            case 20: case 21:
                aero.set_structuralintegritymass(
                        AeroCommon.RoundToHalfUp((double)(aero.get_structuralintegrity() * aero.get_mass()) / 200.0, aero.isFractionalaccounting()));
                break;
            case 30: case 31:
                aero.set_structuralintegritymass(
                        AeroCommon.RoundToHalfUp((double)(aero.get_structuralintegrity() * aero.get_mass()) / 500.0, aero.isFractionalaccounting()));
                break;
            case 40: case 42:
                aero.set_structuralintegritymass(
                        AeroCommon.RoundToHalfUp((double)aero.get_mass() / 150.0, aero.isFractionalaccounting()));
                break;
            case 50: case 51: case 52: case 60: case 61: case 62:
                aero.set_structuralintegritymass(
                        AeroCommon.RoundToHalfUp((double)(aero.get_structuralintegrity() * aero.get_mass()) / 1000.0, aero.isFractionalaccounting()));
                break;
            case 70:
                aero.set_structuralintegritymass(
                        AeroCommon.RoundToHalfUp((double)aero.get_mass() / 100.0, aero.isFractionalaccounting()));
                break;
        }
        // The factors are recalculated after the SI mass has been set.
        aero.CalculateFactors();
    }

    //Universal calculation for Engine Rating related equipment
    public int SetEngineRating() {
        // Utype 10 uses the full walking value, while the other ground types lose 2 first. For
        // example, walking 8 at mass 50 gives 400 for utype 10 and (8-2)*50 = 300 otherwise.
        int rating = (aero.getNum_walking() - ((aero.get_utype() == 10) ? 0 : 2)) * aero.get_mass();
        // Primitive engines need 20% more rating before rounding up to a multiple of 5, so the 300
        // from the example becomes 360.
        if (aero.get_enginetype().contains("Primitive")) { rating = (int)AeroCommon.RoundTo5Up(((aero.getNum_walking() - ((aero.get_utype() == 10) ? 0 : 2)) * aero.get_mass()) * 1.2, false); }
        rating = (int)AeroCommon.RoundTo5Up(rating, false);
        // The rating never falls below 10, even at zero thrust or zero mass.
        if (rating < 10) { rating = 10; }
        return rating;
    }

    //Calculates the engine statistics for the Aero
    public void CalculateEngineStats() {

        int rating = 0, num = 1;
        MechCommon.EngineSpec engine = null;
        Integer[] engdata;
        int engineMaxRating = 400;

        // Utypes below 20 size their engine from a rating, while the rest take mass from unit
        // data.
        if (aero.get_utype() < 20) {

            //Calculate
            rating = SetEngineRating(); //Get the engine rating

            //Reduce the thrust if the engine rating is too high
            if ((rating > engineMaxRating) && (rating > 500)) {
                // Only ratings above 500 get here, because the 500 test is the stricter of the
                // two. The new thrust is sized so the rating comes back down to about
                // engineMaxRating. For example, mass 60 at walking 11 with utype 11 gives
                // (11-2)*60 = 540, so num = floor(400/60)+2 = 8 and the rating drops to 360.
                num = (int)Math.floor(engineMaxRating / (double)aero.get_mass()) + ((aero.get_utype() == 10) ? 0 : 2);

                aero.setNum_walking(num);
                aero.set_walking(Integer.toString(num));

                //Recalc the engine rating
                rating = SetEngineRating();
            }

            //Update the engine rating and get engine data
            engine = ac.getEngineSpec(rating);
            aero.set_enginerating(rating);
            engdata = AeroCommon.getEngineSinksandSpace(aero.get_enginetype(), aero.getTechbase_engine());

            //Modify results based on alternative tonnage rules
            if (aero.isFractionalaccounting()) {
                // With fractional accounting, every engine type's mass becomes a fixed ratio of
                // the standard mass. For example, standard 10 gives XL 5, light 7.5 and compact
                // 15.
                engine.compact = engine.standard * 1.5;
                engine.light = engine.standard * 0.75;
                engine.xl = engine.standard * 0.5;
                engine.xxl = engine.standard * 0.333;
                engine.ice = engine.standard * 2.0;
                engine.cell = engine.standard * 1.2;
                engine.fission = engine.standard * 1.75;
            }

            //Get the values for the engine rating
            if (engine != null) {

                boolean needs_shielding = true;

                // The standard mass is the default, and the checks below overwrite it for named
                // engine types.
                aero.set_enginemass(engine.standard);
                aero.setBonusheatsinks(engdata[0]);

                //Engine type specific mass and shielding handling
                String checktext = aero.get_enginetype().replace("Large-", "");

                // The "Large-" prefix is stripped before these checks, so large variants match the
                // base engine names.
                if (checktext.equals("XL Fusion") || checktext.equals("Prototype XL Fusion") || checktext.equals("Primitive XL Fusion")) { aero.set_enginemass(engine.xl); }
                if (checktext.equals("Light Fusion")) { aero.set_enginemass(engine.light); }
                if (checktext.equals("Compact Fusion")) { aero.set_enginemass(engine.compact); }
                if (checktext.equals("Fission") || checktext.equals("Primitive Fission")) { aero.set_enginemass(engine.fission); needs_shielding = false; }
                if (checktext.equals("Fuel Cell")) { aero.set_enginemass(engine.cell); needs_shielding = false; }
                if (checktext.equals("I.C.E. (Turbine)") || checktext.equals("Turbine") || checktext.equals("I.C.E.") || checktext.equals("Primitive Turbine")) { aero.set_enginemass(engine.ice); needs_shielding = false; }
                if (checktext.equals("XXL Fusion")) { aero.set_enginemass(engine.xxl); }
                if (checktext.equals("No Engine")) {
                    // "No Engine" zeroes the rating that was already stored above, along with the
                    // mass and shielding.
                    aero.set_enginerating(0);
                    aero.set_enginemass(0);
                    needs_shielding = false;
                }

                //Power Amp check
                if (engdata[2] == 1) {
                    // When engdata[2] is 1, no power amplifier is set; any other value sets one.
                    aero.setPoweramplifier(false);
                } else {
                    aero.setPoweramplifier(true);
                }

                // Only utype 10 with a shielded, fusion-style engine pays the 1.5 times mass.
                // Fission, fuel cell, turbine and no engine are all exempt.
                if ((aero.get_utype() == 10) && needs_shielding) {aero.set_enginemass(AeroCommon.RoundToHalfUp(aero.get_enginemass() * 1.5, aero.isFractionalaccounting()));}
            }

            //No separate powerplant mass
            aero.set_powerplantmass(0);

        } else {

            //Aerospace Units get their engine mass directly from the unit data
            aero._enginemass = AeroCommon.getEngineMass(aero._utype, aero._enginetype, aero.tech_era, aero.techbase_engine, aero.get_mass(), aero.getNum_walking(), aero.isFractionalaccounting());
            // Utypes 20 and up count the whole engine mass as powerplant mass and store no engine
            // rating.
            aero.set_powerplantmass(aero.get_enginemass());
            aero._enginerating = 0;

            // Only utypes 40, 42, 50, 51 and 52 carry a KF drive and sail.
            if ((aero._utype == 40) || (aero._utype == 42) || (aero._utype == 50) || (aero._utype == 51) || (aero._utype == 52)) { CalculateKFStats();}
        }

        //Calculate Fuel
        double points = AeroCommon.getFuelPoints(aero._utype, aero.civilian, aero._mass) * aero.fuel_mass;
        // A LAM gets the fuel points of one extra unit of fuel mass on top of the loaded fuel.
        if (aero.isLAM()) { points += AeroCommon.getFuelPoints(aero._utype, aero.civilian, aero._mass); }

        //Primitive Drives have their own fuel efficiency
        aero.fuel_efficiency = 1;
        // Primitive drives only affect fuel for utype 20 and up. Points are divided by the era
        // factor, and that factor is kept as fuel_efficiency.
        if (aero._enginetype.contains("Primitive") && (aero._utype >= 20)) {
            Double[] factors = AeroCommon.getEngineFactors(aero.tech_era, aero._utype);
            points /= factors[1];
            aero.fuel_efficiency = factors[1];
        }

        // Points are rounded before the int cast, so fractional accounting can still drop the
        // fraction.
        aero.fuel_points = (int)AeroCommon.RoundToHalfUp(points, aero.isFractionalaccounting());
        aero.burndays = AeroCommon.getFuelBurnDays(aero._utype, aero.civilian, aero._mass);

        //Calculate Fuel Pump Mass
        if (aero._utype < 20) {
            aero.fuel_pump_mass = 0;
        } else {
            // The fuel pump is 2% of fuel mass, so 10 tons of fuel gives a 0.2 ton pump before
            // rounding.
            aero.fuel_pump_mass = AeroCommon.RoundToHalfUp(aero.fuel_mass * 0.02, aero.isFractionalaccounting());
        }
    }

    //Calculates KF drive stats
    public void CalculateKFStats() {
        switch (aero._utype) {
            case 40: case 42:
                if (aero.kf_drive_type.contains("Primitive")) {
                    // A primitive drive's weight is (jump distance*3 + 5) percent of mass. For
                    // example, a jump distance of 15 gives 50%.
                    aero.kf_drive_weight = (((aero.getKf_drive_jumpdistance() * 3) + 5) * 0.01) * aero._mass;
                } else {
                    aero.kf_drive_weight = (aero._mass * 0.95);
                }
                if (aero.jump_sail_type.contains("Primitive")) {
                    aero.jump_sail_mass = (AeroCommon.getJumpSailMassToEra(aero.tech_era, aero._utype, aero._mass));
                } else {
                    // For example, a mass of 150000 gives a sail of 30 + 20 = 50.
                    aero.jump_sail_mass = (30 + (aero._mass / 7500.0));
                }
                if (editorrules) {
                    //Round to nice value
                    aero.kf_drive_weight = AeroCommon.round(aero.kf_drive_weight, aero.isFractionalaccounting());
                    aero.jump_sail_mass = AeroCommon.round(aero.jump_sail_mass, aero.isFractionalaccounting());
                    //Assign Structural Integrity
                    aero.kf_drive_integrity = (int)Math.round(1.2 + (aero.kf_drive_weight / 60000));
                    aero.jump_sail_integrity = (int)Math.round(1 + (aero.jump_sail_mass / 20));
                } else {
                    //Round to nice value
                    aero.kf_drive_weight = AeroCommon.ceil(aero.kf_drive_weight, aero.isFractionalaccounting());
                    aero.jump_sail_mass = AeroCommon.ceil(aero.jump_sail_mass, aero.isFractionalaccounting());
                    //Assign Structural Integrity
                    aero.kf_drive_integrity = (int)Math.ceil(1.2 + (aero.kf_drive_weight / 60000));
                    aero.jump_sail_integrity = (int)Math.ceil(1 + (aero.jump_sail_mass / 20));
                }
                break;
            case 50: case 51: case 52:

                //Drive
                if (aero.kf_drive_type.contains("Primitive")) {
                    aero.kf_drive_weight = (((aero.getKf_drive_jumpdistance() * 3) + 5)*0.01) * aero._mass;
                } else if (aero.kf_drive_type.contains("Sub-Compact")) {
                    // Sub-compact drives take 50% of mass, and other non-primitive drives take
                    // 45.25%.
                    aero.kf_drive_weight = (aero._mass * 0.50);
                } else {
                    aero.kf_drive_weight = (aero._mass * 0.4525);
                }

                //Sail
                if (aero.jump_sail_type.contains("Primitive")) {
                    aero.jump_sail_mass = (AeroCommon.getJumpSailMassToEra(aero.tech_era, aero._utype, aero._mass));
                } else {
                    aero.jump_sail_mass = (30 + (aero._mass / 20000.0));
                }
                if (editorrules) {
                    //Round to nice value
                    aero.kf_drive_weight = AeroCommon.round(aero.kf_drive_weight, aero.isFractionalaccounting());
                    aero.jump_sail_mass = AeroCommon.round(aero.jump_sail_mass, aero.isFractionalaccounting());
                    //Assign Structural Integrity
                    aero.kf_drive_integrity = (int)Math.round(2 + (aero.kf_drive_weight / 25000));
                    aero.jump_sail_integrity = (int)Math.round(1 + (aero.jump_sail_mass / 20));
                } else {
                    //Round to nice value
                    aero.kf_drive_weight = AeroCommon.ceil(aero.kf_drive_weight, aero.isFractionalaccounting());
                    aero.jump_sail_mass = AeroCommon.ceil(aero.jump_sail_mass, aero.isFractionalaccounting());
                    //Assign Structural Integrity
                    aero.kf_drive_integrity = (int)Math.ceil(2 + (aero.kf_drive_weight / 25000));
                    aero.jump_sail_integrity = (int)Math.ceil(1 + (aero.jump_sail_mass / 20));
                }
                break;
        }
        // This runs after the switch, so "No Sail" zeroes the sail even after it was rounded
        // above.
        if (aero.jump_sail_type.contains("No Sail")) {
            aero.jump_sail_mass = 0;
            aero.jump_sail_integrity = 0;
        }
    }

    //Calculates movement for an Aero
    public void CalculateMovement() {
        String w = Integer.toString(aero.getNum_walking());
        String r = Integer.toString(aero.getNum_running());
        String j = "";

        if (aero.isVstol()) {
            aero.vstol_mass = AeroCommon.RoundToHalfUp(aero._mass * 0.05, aero.isFractionalaccounting()); //VSTOL is 5% of mass
        } else {
            aero.vstol_mass = 0;
        }

        for (AeroWeapon ewpn : aero.getAeros_weapons()) {
            // Any one weapon with ID 368 is enough to mark movement with "[M]".
            if (ewpn.get_mechtech_wpn_id() == 368) {
                j = "[M]";
            }
        }
        // Both strings are rebuilt from the numeric values, so repeated calls never stack the
        // "[M]" suffix.
        aero.set_walking(w + j);
        aero.set_running(r + j);
    }

    //Calculates heat sinks for an Aero
    public void CalculateHeatSinks() {

        // This must run first, because everything below reads getBonusheatsinks.
        aero.GetBonusHeatsinks(); //Base HS from Engine, etc.
        int totalgen = 0; //total number of installed HS
        double dissipation_factor = 1; //heat dissipated per heat sink
        double sink_ratio = 1; //mass per heat sink
        int cooling = aero.getErgwpnheat();

        //Double and laser heat sinks dissipate 2 heat
        if (aero.getHstype().contains("Double") || aero.getHstype().contains("Laser")) {
            dissipation_factor = 2;
            if (aero.getTechbase_heatsink() == 0) {
                dissipation_factor = 2;
            }
        }

        //Compact heat sinks weigh 1.5 tons and dissipate 1 heat
        if (aero.getHstype().contains("Compact")) {
            // Compact overrides any double dissipation, because a name can contain both words.
            sink_ratio = 1.5;
            dissipation_factor = 1;
        }

        //Always as much heatsinks to handle the total heat of the weaponry
        if (aero.get_utype() == 10) {
            // Utype 10 always sizes its sinks to cover weapon heat. For example, 23 heat with
            // double sinks needs ceil(23/2) = 12.
            totalgen = (int)Math.ceil(((double)cooling) / dissipation_factor);
            if (totalgen < aero.getBonusheatsinks()) { totalgen = aero.getBonusheatsinks(); }
            aero.set_heatsink_capacity(totalgen);
        } else {
            // Other utypes keep the entered capacity but never drop below the engine's bonus
            // sinks.
            if (aero.get_heatsink_capacity() < aero.getBonusheatsinks()) { aero.set_heatsink_capacity(aero.getBonusheatsinks()); }
        }

        //Total heatsink tonnage
        double tonnage = (aero.get_heatsink_capacity() - aero.getBonusheatsinks()) * sink_ratio;
        // Capacity below the bonus sinks would give negative tonnage, so it is clamped to 0.
        if (tonnage < 0) {
            tonnage = 0;
        }
        aero.set_heatsink_mass(tonnage);

        //Built-in heat sinks which cost no mass
        aero.setBuiltinheatsinks(aero.getBonusheatsinks());
        // Free built-in sinks are capped at getMaxbuiltinheatsinks before the compact doubling.
        if (aero.getBuiltinheatsinks() > aero.getMaxbuiltinheatsinks()) { aero.setBuiltinheatsinks(aero.getMaxbuiltinheatsinks()); }

        //Multiply built-in heatsinks by 2 for compact ones
        if (aero.getHstype().contains("Compact")) { aero.setBuiltinheatsinks(aero.getBuiltinheatsinks() * 2); }

        //Radical Heat Sink System
        if (aero.isRadicalheatsinksystem()) {
            aero.set_radicalheatsinksystem_crits(1);
            aero.set_radicalheatsinksystem_mass(4.00);
        } else {
            aero.set_radicalheatsinksystem_crits(0);
            aero.set_radicalheatsinksystem_mass(0.0);
        }

        //IS/C handling for mixed tech
        String cc = "";
        // The IS or Clan tag is only added for mixed techbase (2).
        if (aero.getTechbase() == 2) {
            if (aero.getTechbase_heatsink() == 0) cc = " (IS)";
            else cc = " (C)";
        }


        //Generate heat sink type display text
        if (dissipation_factor > 1) {
            if (aero.getHstype().contains("Prototype Double")) {
                // Prototype double sinks only double the non-built-in ones. For example, capacity
                // 12 with 10 built in shows (2*2)+10 = 14, where regular doubles show 24.
                totalgen = (int)Math.floor((aero.get_heatsink_capacity() - aero.getBuiltinheatsinks()) * dissipation_factor);
                totalgen += aero.getBuiltinheatsinks();
                aero.set_heatsink_type(aero.getHstype() + cc + " [" + totalgen + "]");
            } else {
                totalgen = (int)Math.floor(aero.get_heatsink_capacity() * dissipation_factor);
                aero.set_heatsink_type(aero.getHstype() + cc + " [" + totalgen + "]");
            }
        } else {
            aero.set_heatsink_type(aero.getHstype() + cc);
        }
    }


}

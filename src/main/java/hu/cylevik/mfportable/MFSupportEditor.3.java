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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MFSupportEditor extends AppCompatActivity
{

    MFCommon mfc;
    ViewPager2 mViewPager;
    SupportEditorFragment detailfragment;
    SupportEditorBattletechFragment battletechfragment;
    SupportCommon sc;

    final DecimalFormat dc = MFCommon.dc;


    public void CancelEditDialog()
    {
        try
        {
            // Showing a dialog on an activity that is finishing would fail, so it returns early.
            // Any other failure here is swallowed and no dialog appears.
            if (this.isFinishing()) return;
            LayoutInflater inflater = LayoutInflater.from(MFSupportEditor.this);
            final View v = inflater.inflate(R.layout.message, null);
            TextView tvText = v.findViewById(R.id.msg_text);
            ImageView imageView = v.findViewById(R.id.msg_icon);

            // A negative id marks a design that has not been saved yet.
            if (support.get_id() < 0)
                tvText.setText("Do you want to discard this design?");
            else
                tvText.setText("Are you sure to quit without saving?");

            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));

            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();
            alertDialog.setView(v);

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    CancelEdit();
                    dialog.dismiss();
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            alertDialog.show();

        } catch (Exception ignored)
        {
        }
    }

    /**
     * Clears the selection, deactivates both editors and goes back to the first page.
     */
    public void CancelEdit()
    {
        selectedid = -1;
        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();
        mViewPager.setCurrentItem(0);
        editmode = false;
    }


    public void SetCustomSpinner_w_Datasource(String caption, View v, String compareText)
    {
        mfc.SetCustomSpinner_w_Datasource(caption, v, compareText, null);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View v, String caption, List<String> dataarray)
    {
        mfc.SetCustomSpinner_w_SimpleDatasource(v, caption, dataarray, R.layout.mecheditor_spinner_item);
    }

    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View v, String caption, List<String> dataarray)
    {
        mfc.SetCustomSpinner_w_SimpleDatasource(v, caption, dataarray, R.layout.mecheditor_spinner_item_nomarquee);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View v, String caption, List<String> dataarray, int workid)
    {
        mfc.SetCustomSpinner_w_SimpleDatasource(v, caption, dataarray, workid);
    }

    public void SetCustomSpinner_w_Datasource(String caption, View v, String compareText, List<IdValuePair> dataarray)
    {
        mfc.SetCustomSpinner_w_Datasource(caption, v, compareText, dataarray);
    }

    public void SetCustomAcField_w_Datasource(final String caption, final View v, String compareText, List<String> dataarray)
    {
        mfc.SetCustomAcField_w_Datasource(caption, v, compareText, dataarray);
    }


    public void SetField(View v, String value)
    {
        mfc.SetField(v, value);
    }

    public void SetTextField(View v, String value)
    {
        mfc.SetTextField(v, value);
    }

    public void SetCheckbox(View v, boolean value)
    {
        mfc.SetCheckbox(v, value);
    }


    public void SetCustomSpinner(View v, String value)
    {
        mfc.SetCustomSpinner(v, value);
    }

    public void SetCustomAcField(View v, String value)
    {
        mfc.SetCustomAcField(v, value);
    }

    /**
     * Returns the key of the first entry whose value matches, or null if none does. A null value
     * throws.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value)
    {
        for (Map.Entry<T, E> entry : map.entrySet())
        {
            if (value.equals(entry.getValue()))
            {
                return entry.getKey();
            }
        }
        return null;
    }


    // CALCULATION ==================
    int selectedid = -1;
    boolean editmode = false;

    SupportDetail support = null;




    public void CalculateInternalStats()
    {
        // Tech levels missing from the table fall back to a multiplier of 1.
        final double multi = SupportCommon.TECH_RATING_MULITPLIER.get(support.equipment_rating.tech_level) != null ? SupportCommon.TECH_RATING_MULITPLIER.get(support.equipment_rating.tech_level) : 1d;
        double iresult = 0d;
        iresult = support.supportconfig.basechassisvalue * multi;

        for (SupportCommon.ChassisMods mod : support.chassismods)
        {
            iresult = iresult * mod.multiplier;
        }

        iresult = support._mass * iresult;
        // Units under 5 t round internal mass up to the kilogram. Heavier units use half-ton
        // rounding.
        if (support._mass < 5)
            support._internalmass = SupportCommon.RoundToKiloUp(iresult);
        else
            support._internalmass = SupportCommon.RoundToHalfUp(iresult, support.smallsize, support.isFractionalaccounting());



        // Aerospace units have no per-location internal structure.
        if (support.isAerospace_unit())
        {
            support.set_ifront(0);
            support.set_ileft(0);
            support.set_iright(0);
            support.set_irleft(0);
            support.set_irright(0);
            support.set_irear(0);
            support.set_iturret(0);
            support.set_iturret2(0);
            support.set_irotor(0);
        } else
        {

            int main = (int) (Math.ceil(support.get_mass() / 10));

            // Large naval units use 30 + ceil(mass / 2000) in place of a tenth of the mass.
            if (support.supportconfig.name.contains("Naval") && support.supportconfig.sizeclass.equals("Large"))
                main = 30 + (int) (Math.ceil(support.get_mass() / 2000));


            support.set_ifront(main);
            support.set_ileft(main);
            support.set_iright(main);
            support.set_irear(main);

            // Rear-side locations exist only on Large units that are not VTOLs.
            if (support.supportconfig.sizeclass.equals("Large") && !support.get_config().contains("VTOL"))
            {
                support.set_irleft(main);
                support.set_irright(main);
            } else
            {
                support.set_irleft(0);
                support.set_irright(0);
            }
            if (support.get_config().contains("VTOL"))
            {
                support.set_irotor(main);
            } else
                support.set_irotor(0);
            // With no turrets, turret armor is cleared along with turret structure.
            if (support.turrets.size() > 0)
            {
                support.set_iturret(main);
            } else
            {
                support.set_iturret(0);
                support.set_aturret(0);
            }
            // The second turret's structure is always 0 here.
            support.set_iturret2(0);

        }

        // SAVE CALCULATED RESULTS
        support.CalculateFactors();
    }

    public void CalculateEngineStats()
    {
        if (support.supportconfig.name.contains("Rail"))
        {
            if (support.num_walking > 1)
                support.movement_factor = 4 + ((support.num_walking - 2) * (support.num_walking - 2));
            else
                support.movement_factor = 4;
        }
        else
            support.movement_factor = 4 + (support.num_walking * support.num_walking);

        if (support._enginetype.contains("No Engine") || support._enginetype.contains("N/A"))
            support.movement_factor = 0;

        // This comes after the no-engine check, so a Satellite always ends with factor 1, even
        // with no engine.
        if (support.supportconfig.name.contains("Satellite"))
            support.movement_factor = 1;

        double iresult = 0.0d;

        double multi = support.supportengine.getWeightMultiplier(support.rating_engine);

        iresult = support.supportconfig.baseenginevalue * support.movement_factor * multi * support._mass;

        
        support._enginemass = SupportCommon.RoundToHalfUp(iresult, support.smallsize, support.isFractionalaccounting());
        if (support._enginetype.toLowerCase().contains("fusion"))
        {
            // The rating letter sets the floor for fusion engines: 'D' or later gives at least
            // 0.25 t and 'C' at least 5 t. An empty rating string throws here.
            if (support.rating_engine.charAt(0) >= 'D' && support._enginemass < 0.25)
                support._enginemass = 0.25;

            if (support.rating_engine.charAt(0) == 'C' && support._enginemass < 5)
                support._enginemass = 5;
        }

        // Hover units need an engine of at least 20% of their mass, so a 30 t hover needs at least
        // 6 t.
        if (support.supportconfig.name.contains("Hover") && support._enginemass < (support._mass * 0.20))
            support._enginemass = SupportCommon.RoundToHalfUp(support._mass * 0.20, support.smallsize, support.isFractionalaccounting());

        // This runs after all engine-mass floors, so the supercharger's 10% is taken from the
        // final engine mass.
        if (support.isSupercharger())
        {
            support.set_enginespeccrits(1);
            support.set_enginespecmass(SupportCommon.RoundToHalf(support.get_enginemass() * 0.1, support.smallsize, support.isFractionalaccounting()));
        } else
        {
            support.set_enginespeccrits(0);
            support.set_enginespecmass(0);
        }


        double fmod = 1;

        // fmod is only used by the ground-unit range formula, not by the aerospace branches.
        if (support.fuel_type.contains("alcohol") || support.fuel_type.contains("natural gas")) fmod = 1.25;


        if (support.isAerospace_unit())
        {
            if (support.supportconfig.name.contains("Airship") || support.supportconfig.name.contains("Fixed Wing"))
            {
                double mult = sc.getFuelPointsWeight(support.supportconfig, support._enginetype, support.rating_engine, support.chassismods);
                if (mult > 0)
                {
                    support.fuel_range = Math.floor(support._fuelmass * 1000 / mult);
                    support._fuel = dc.format(support.fuel_range) + " (" + support.fuel_type + ")";
                } else
                {
                    support.fuel_range = -1;
                    support._fuel = "";
                    // Only this branch also clears the fuel mass. The satellite branch keeps it.
                    support._fuelmass = 0;
                }
            } else
            {
                double mult = sc.getBurnDaysforSats(support._enginetype);
                if (mult > 0)
                {
                    support.fuel_range = Math.floor(support._fuelmass / mult);
                    support._fuel = dc.format(support.fuel_range) + " (" + support.fuel_type + ")";
                } else
                {
                    support.fuel_range = -1;
                    support._fuel = "";
                }
            }

        } else
        {
            if (support.supportengine.fuel > 0)
            {
                // Fuel mass per engine ton, scaled and divided by the burn rate. With 1 t fuel, 2
                // t engine, fuel 1 and fmod 1, this gives 100 * 1 / 2 / 1 * 100 = 5000 km.
                support.fuel_range = Math.floor(100 * support._fuelmass / support._enginemass / (support.supportengine.fuel * fmod) * 100);
                support._fuel = dc.format(support.fuel_range) + " km (" + support.fuel_type + ")";
            } else
            {
                support.fuel_range = -1;
                support._fuel = "";
            }
        }

        if (support._enginetype.contains("fusion") || support._enginetype.contains("fission"))
        {
            support.poweramplifier = false;
            support._poweramplifier = "N/A";
        } else
        {
            support.poweramplifier = true;
            support._poweramplifier = "Power Amplifier";
        }


    }

    public void CalculateMovement()
    {
        String _walking = dc.format(support.getNum_walking());

        String _running = dc.format(support.getNum_running());

        String _jumping = dc.format(support.getNum_jumping());

        // bracketed alternative speeds, appended after the base values
        String _walking_mod = "";
        String _running_mod = "";

        // Dune Buggy / Snowmobile: walking - 1, running 0
        if (support._chassis_modifications.contains("Dune Buggy") || support._chassis_modifications.contains("Snowmobile"))
        {
            _walking_mod = " [" + dc.format(support.getNum_walking() - 1) + "]";
            _running_mod = " [0]";
        }

        if (support._chassis_modifications.contains("Hydrofoil"))
        {
            // Hydrofoil with 4 walking shows [5] walking and ceil(7.5) = [8] running, or [10] with
            // a supercharger. A Dune Buggy or Snowmobile bracket comes first when both apply.
            _walking_mod = _walking_mod + " [" + dc.format(Math.round(support.getNum_walking() * 1.25)) + "]";
            if (support.isSupercharger())
                _running_mod = _running_mod + " [" + dc.format(Math.ceil(support.getNum_walking() * 1.25 * 2)) + "]";
            else
                _running_mod = _running_mod + " [" + dc.format(Math.ceil(support.getNum_walking() * 1.25 * 1.5)) + "]";
        } else if (support.isSupercharger())
            _running = _running + " [" + (int) Math.ceil(support.getNum_walking() * 2) + "]";

        support.set_walking(_walking + _walking_mod);
        support.set_running(_running + _running_mod);
        support.set_jumping("" + _jumping);


        int j_crits = 0;
        double j_mult = 0d;

        double jumpjets_lite = 0d;

        if (support.getNum_jumping() > 0)
        {
            j_crits = 1;
            // Jump jet mass per jump point is 0.5 up to 55 t, 1 over 55 up to 85 t, and 2 above 85
            // t. A 60 t unit with 4 jump gets 4 t, or 8 t with 2 crits if Improved.
            if (support.get_mass() <= 55)
                jumpjets_lite = support.getNum_jumping() * 0.5d * 1;
            if (support.get_mass() > 55 && support.get_mass() <= 85)
                jumpjets_lite = support.getNum_jumping() * 1d * 1;
            if (support.get_mass() > 85)
                jumpjets_lite = support.getNum_jumping() * 2d * 1;

            if (support.getJumpjettype().contains("Improved"))
            {
                jumpjets_lite = jumpjets_lite * 2;
                j_crits = 2;
            }
            j_mult = jumpjets_lite;
        }

        support.set_jumping_crits(j_crits);
        support.set_jumping_mass(j_mult);

    }

    public void CalculateHeatSinks()
    {
        double iresult = 0d;

        double multi = 1d;
        double r_single = 1d;

        if (support.getHstype().contains("Double") || support.getHstype().contains("Laser"))
        {
            r_single = 2d;
        }


        // This check comes after the Double check and resets r_single, so a type naming both
        // Compact and Double counts as single.
        if (support.getHstype().contains("Compact"))
        {
            multi = 1.5d;
            r_single = 1d;
        }


        // Sinks needed to cover weapon heat, for example 13 heat with doubles gives ceil(6.5) = 7.
        int cap1 = (int) Math.ceil(support.getErgwpnheat() / r_single);

        support.set_heatsink_capacity(cap1);

        // Bonus sinks weigh nothing, and the mass never goes below 0.
        iresult = (support.get_heatsink_capacity() - support.getBonusheatsinks()) * multi;
        support.set_heatsink_mass(iresult < 0 ? 0 : iresult);


        // Built-in sinks are the bonus sinks capped at the maximum, and doubled for Compact.
        support.setBuiltinheatsinks(support.getBonusheatsinks());
        if (support.getBuiltinheatsinks() > support.getMaxbuiltinheatsinks())
            support.setBuiltinheatsinks(support.getMaxbuiltinheatsinks());

        if (support.getHstype().contains("Compact"))
            support.setBuiltinheatsinks(support.getBuiltinheatsinks() * 2);

        support.set_heatsink_crits(0);

        String technames = "";

        if (support.getTechbase() == 2)
            if (support.getTechbase_heatsink() == 0)
                technames = " (IS)";
            else
                technames = " (C)";


        if (r_single > 1d)
            if (support.getHstype().contains("Prototype Double"))
                support.set_heatsink_type(support.getHstype() + technames + " [" + ((int) Math.floor((support.get_heatsink_capacity() - support.getBuiltinheatsinks()) * r_single) + support.getBuiltinheatsinks()) + "]");
            else
                support.set_heatsink_type(support.getHstype() + technames + " [" + ((int) Math.floor(support.get_heatsink_capacity() * r_single)) + "]");
        else
            support.set_heatsink_type(support.getHstype() + technames);
    }


    public void CalculateStructure()
    {
        SupportCommon.SupportComponent component = sc.getCockpitComponent(support.getCockpittype());

        support._cockpitmass = 0;
        support._cockpitcrits = 0;

        if (component != null)
        {

            // A component with a fixed mass is used as given. Otherwise the mass comes from its
            // reference id.
            if (component.mass > 0)
            {
                support._cockpitmass = component.mass;
            } else
            {
                double base_mass = support._mass;
                double temp_mass = 0d;

                Double[] mods = new Double[]{0.05,  //standard
                        0.05,  //small
                        0.06,  //USe standard for support
                        0.02,  //command
                        0.02,  //fighter
                        0.02};  //primitive


                // An id not listed here leaves temp_mass at 0, so cockpit mass stays 0 and
                // roboticcrew becomes false.
                switch (component.referenceid)
                {
                    case 811: //drone
                    {
                        support.setDroneos(true);
                        // A drone's cockpit weighs a tenth of the unit mass plus 0.5 t and carries
                        // no crew.
                        temp_mass = (support.get_mass() / 10) + 0.5;
                        support.set_cockpitcrits(1);
                        support.set_crew("0");
                        support.set_crewcrits(0);
                        support.set_crewmass(0);
                        break;
                    }
                    case 1016: //Standard
                        temp_mass = base_mass * mods[0];
                        break;
                    case 1017: //Command Console
                        temp_mass = base_mass * mods[0];
                        break;
                    case 1393: //command
                        // Under 10 t a flat mass is used: 1 t for command and small, 3 t for
                        // primitive. From 10 t up, the rate is 7%, 6% or 8% of mass.
                        if (support._mass < 10)
                            temp_mass = 1d;
                        else
                            temp_mass = base_mass * (mods[0] + mods[3]);
                        break;
                    case 1394: //small
                        if (support._mass < 10)
                            temp_mass = 1d;
                        else
                            temp_mass = base_mass * (mods[0] + 0.01);
                        break;
                    case 1395: //primitive
                        if (support._mass < 10)
                            temp_mass = 3d;
                        else
                            temp_mass = base_mass * (mods[0] + 0.03);
                        break;

                }

                support._cockpitmass = support._cockpitmass + SupportCommon.RoundToHalfUp(temp_mass, support.smallsize, support.isFractionalaccounting());
                if (temp_mass > 0) support.roboticcrew = true;
                else support.roboticcrew = false;
            }
        }
    }


    public void CalculateCrew()
    {
        support.CalculateCrewsSpecs();
    }

    public void CalculateCargoBays()
    {
        support.CalculateCargoBaySpecs();
    }

    public void AddDefaultCrew(String crewName, boolean update)
    {
        SupportCommon.SupportCrewType type = sc.getSupportCrewType(crewName);
        if (type == null) return;

        boolean updated = false;
        for (int i = 0; i < support.support_crews.size(); i++)
        {
            // Only the first entry with this crew name is updated or removed. It is removed when
            // the stored count is 0.
            if (support.support_crews.get(i)._crewname.equals(type.crewname))
            {
                int currentvalue = support.getValueToCrewType(type.crewname)[0];

                if (currentvalue > 0)
                {
                    support.setValueToCrewType(type.crewname, currentvalue, false);
                    support.support_crews.get(i)._crewcnt = currentvalue;
                    support.support_crews.get(i)._crewmass = support.support_crews.get(i).supportCrewAccomodation.tons * currentvalue;
                } else
                    support.support_crews.remove(i);

                updated = true;
                break;
            }
        }

        if (!updated)
        {
            int currentvalue = support.getValueToCrewType(type.crewname)[0];

            // A new crew entry is added only when the stored count is positive.
            if (currentvalue > 0)
            {
                SupportCommon.SupportCrewAccomodation accomodation = sc.getSupportAccomodation(type.mechtech_wpn_id, support._mass);
                SupportDetail.SupportCrew elem = new SupportDetail.SupportCrew(currentvalue, type.crewname, accomodation.tons * currentvalue, type.mechtech_wpn_id, Integer.toString(currentvalue), type, accomodation);
                support.support_crews.add(elem);
            }
        }

        if (update)
            OnCrewChange();
    }


    public void AddCrew(String crewname, int crewcnt, int accomodationtype)
    {
        SupportCommon.SupportCrewAccomodation accomodation = sc.getSupportAccomodation(accomodationtype, support._mass);
        SupportCommon.SupportCrewType type = sc.getSupportCrewType(crewname);
        // The count shown comes from the stored crew value, not from crewcnt. The accommodation
        // and crew type lookups must not return null.
        SupportDetail.SupportCrew elem = new SupportDetail.SupportCrew(crewcnt, crewname, accomodation.tons * crewcnt, type.mechtech_wpn_id, Integer.toString(support.getValueToCrewType(crewname)[0]), type, accomodation);
        support.support_crews.add(elem);

        OnCrewChange();
    }

    public void DeleteCrew(int crewid)
    {
        support.support_crews.remove(crewid);
        OnCrewChange();
    }

    /**
     * Removes only the first match and does not call OnCrewChange, unlike DeleteCrew.
     */
    public void DeleteDefaultCrew(String crewname)
    {
        for (int i = 0; i < support.support_crews.size(); i++)
        {
            if (support.support_crews.get(i)._crewname.equals(crewname))
            {
                support.support_crews.remove(i);
                break;
            }
        }
    }

    public void AddTurret(SupportCommon.SupportTurretType type, int value, final String location)
    {
        String armor_loc = "Turret";


        //Special logic 1 (EXTERNAL TURRET)
        if (support.turrets.size() > 0 && type.mechtech_wpn_id == 355 && support.max_turret_count > 2)
        {
            List<String> remove_loc = new ArrayList<String>();
            for (SupportDetail.SupportTurret turret : support.turrets)
                remove_loc.add(turret.loc_code);

            for (String _s : SupportCommon.TURRETNAMES)
            {
                if (!remove_loc.contains(_s))
                {
                    armor_loc = _s;
                    break;
                }
            }
        }

        String elemname = type.name;
        if (type.mechtech_wpn_id == 355 && support.turrets.size() > 0)
            elemname = armor_loc;

        if (type.mechtech_wpn_id == 567)
            armor_loc = "Turret2";

        // Turret armor is limited to the remaining armor allowance and never goes below 0.
        if (value > support._maxarmor - support._armor_points)
        {
            value = support._maxarmor - support._armor_points;
            if (value < 0)
                value = 0;
        }

        // The turret id is the list size at the time it is added.
        SupportDetail.SupportTurret elem = new SupportDetail.SupportTurret(support.turrets.size(), 0, elemname, armor_loc, value, type.mechtech_wpn_id, false, 0, location);
        support.turrets.add(elem);
        battletechfragment.ChangeTurrets();
        OnArmorPointsChange(armor_loc);
    }

    public void ValidateTurrets()
    {
        List<Integer> turret_weapons = new ArrayList<>();
        for (SupportDetail.SupportTurret turret : support.turrets)
            turret_weapons.add(turret.mechtech_wpn_id);

        // A 567 turret needs a 355 turret. Without one, all turrets are cleared and equipment is
        // recalculated.
        if (turret_weapons.contains(567) && !turret_weapons.contains(355))
        {
            support.turrets.clear();
            CalculateEquipments();
        }
    }

    public void DeleteTurret(int turretid)
    {
        String loc = support.turrets.get(turretid).loc_code;

        // Weapons mounted in the turret's location are dropped before the turret itself is
        // removed.
        List<SupportWeapon> newweapons = new ArrayList<>();
        for (SupportWeapon _w : support.support_weapons)
        {
            if (!_w._weaponloc.equals(loc))
                newweapons.add(_w);
        }
        support.setSupport_weapons(newweapons);
        support.turrets.remove(turretid);

        ValidateTurrets();
        battletechfragment.ChangeTurrets();
        OnArmorPointsChange(loc);
    }

}

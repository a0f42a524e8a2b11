package hu.cylevik.mfportable;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editor page for a vehicle's movement, engine, armor, equipment and weapons. Each widget is
 * filled from mf.vehicle, and each listener forwards changes to the MFVehicleEditor activity.
 */
public class VehicleEditorBattletechFragment extends Fragment implements Serializable {
    List<String> jumps, walks;
    List<Mechtech_wpn> weapontypes;
    View myrootview;
    VehicleWeaponListAdapter sa2;
    MFVehicleEditor mf;
    List<String> crew;
    public List<String> eqcnts;
    public List<String> ammocounts;
    public List<String> locations, cockpittypes, enginetypes, armor_tons, heatsinktypes, armortypes, jumpjettypes,
            lrmfcstypes, mrmfcstypes, rotortypes;
    int modifyweapon_pos;
    LinearLayout summaries;
    int weaponselect_tab;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cast to MFVehicleEditor, so this fragment only works when hosted by that
        // activity.
        myrootview = inflater.inflate(R.layout.vehicleeditorbattletechfragment, container, false);
        mf = (MFVehicleEditor)getActivity();

        // The menu provider is tied to the view lifecycle and to RESUMED, so its items go away
        // when the view is paused or destroyed. A failure here is only logged, and the editor is
        // still built without the menu.
        try {
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    CreateOptionsMenu(menu,menuInflater);
                }

                @Override
                public void onPrepareMenu(Menu menu) {

                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    // Returning false reports the item as unhandled, so other menu handlers still
                    // get the selection.
                    OptionsItemSelected(menuItem);
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a vehicle there is nothing to bind, so the bare layout is returned and no
        // listeners are attached.
        if (mf.vehicle == null) {
            mf.mfc.ShowDialog("FATAL Error VE-C3: Please contact support if this error persists", "error");
            return myrootview;
        }

        //BANNER
        if (!mf.mfc.get_Preference("pref_graphicbanner")) {
            // The drawable is cleared first so that only the translucent black color is left as
            // the banner background.
            myrootview.findViewById(R.id.vehicledetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.vehicledetailbanner).setBackgroundColor(0xBB000000);
        } else {
            myrootview.findViewById(R.id.vehicledetailbanner).setBackgroundResource(R.drawable.vehicledetailbackground);
        }

        //NO CLICK ACTION
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
            // This listener consumes clicks on the inactive overlay so they never reach the views
            // underneath it.
            @Override
            public void onClick(View v) { return; }
        });

        //BALANCE ARMOR
        if (mf.mfc.get_Preference("pref_balance_armor")) {
            ((CheckBox) myrootview.findViewById(R.id.balancearmor)).setChecked(true);
        } else {
            ((CheckBox) myrootview.findViewById(R.id.balancearmor)).setChecked(false);
        }

        //WALK SPINNER
        walks = new ArrayList<>();
        // Walking choices run from 1 to get_walking_max(), so "0" is never offered. With a max of
        // 6 the list is "1" to "6".
        for (int i= 1;i<=mf.vehicle.get_walking_max();i++) {
            walks.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.walking),mf.vehicle.get_walking(),walks);
        ((Spinner) myrootview.findViewById(R.id.walking)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Every listener below first compares the model with the widget and only calls a
                // handler on a real difference. This keeps the selection events fired during
                // setup, or by code calling setSelection or setChecked, from re-running the change
                // logic.
                if (!Integer.toString(mf.vehicle.getNum_walking()).equals(parent.getSelectedItem().toString())) {
                    mf.OnWalkingChange(Integer.parseInt(parent.getSelectedItem().toString()));
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //RUN
        mf.SetTextField(myrootview.findViewById(R.id.running), mf.vehicle.get_running());

        //JUMP
        jumps = new ArrayList<>();
        // Jump choices start at "0" and stop one below get_jumping_max(). With a max of 5 the list
        // is "0" to "4".
        for (int i= 0;i<mf.vehicle.get_jumping_max();i++) {
            jumps.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumping), mf.vehicle.get_jumping(), jumps);
        ((Spinner) myrootview.findViewById(R.id.jumping)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.getNum_jumping()).equals(parent.getSelectedItem().toString())) {
                    mf.OnJumpingChange(Integer.parseInt(parent.getSelectedItem().toString()));
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        // The jump jet type row only makes sense when some jump MP is set. get_jumping() is
        // compared as the string "0".
        if (!mf.vehicle.get_jumping().equals("0")) {
            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
        }

        //ENGINE
        enginetypes = mf.vc.getEnginetypes(mf.vehicle.getTechbase(), mf.vehicle.getRuleslevel(), mf.vehicle.get_config());
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.enginetype),mf.vc.EnginetypeToName(mf.vehicle.get_enginetype()),enginetypes);
        ((Spinner) myrootview.findViewById(R.id.enginetype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner shows engine names while the vehicle stores a code, so the selected
                // name is mapped back to a code before comparing.
                if (!mf.vehicle.get_enginetype().equals(mf.vc.EnginetypeToCode(parent.getSelectedItem().toString()))) {
                    mf.OnEngineChange(parent.getSelectedItem().toString());
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //ROTOR SPINNER
        rotortypes = new ArrayList<>();
        rotortypes.add("Main/Tail Rotors");
        rotortypes.add("Dual Rotors");
        rotortypes.add("Co-axial Rotors");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rotortype),mf.vehicle.getRotortype(),rotortypes);
        ((Spinner) myrootview.findViewById(R.id.rotortype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // contains is used instead of equals, so a stored rotor type that holds the
                // spinner text plus more counts as unchanged.
                if (!mf.vehicle.getRotortype().contains(parent.getSelectedItem().toString())) {
                    mf.OnMovementComponentChange();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //ENGINERATING
        mf.SetTextField(myrootview.findViewById(R.id.enginerating), Integer.toString(mf.vehicle.get_enginerating()));

        //SUSPENSION
        mf.SetTextField(myrootview.findViewById(R.id.suspensionfactor), Integer.toString(mf.vehicle.getSuspensionfactor()));

        //SUPERCHARGER
        mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger),  !mf.vehicle.get_enginespec().equals("N/A"));
        ((CheckBox) myrootview.findViewById(R.id.engine_supercharger)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox is filled from get_enginespec() not being "N/A", but the change
                // check uses isSupercharger(). Both have to agree, or the first toggle may be
                // skipped.
                if (mf.vehicle.isSupercharger() != isChecked) {
                    mf.OnEngineComponentChange();
                }
            }
        });

        //UMU
        ((CheckBox) myrootview.findViewById(R.id.umu)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isUmu() != isChecked) {
                    mf.OnEngineComponentChange();
                    // With UMU on, the jump spinner is relabeled as UMU MP and the jump jet type
                    // is reset to its first entry and hidden. Passing false to setSelection
                    // suppresses the animation.
                    if (isChecked) {
                        ((TextView)myrootview.findViewById(R.id.jumping_label)).setText("UMU MP");
                        ((Spinner) myrootview.findViewById(R.id.jumpjettype)).setSelection(0,false);
                        myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
                    } else {
                        ((TextView)myrootview.findViewById(R.id.jumping_label)).setText("Jump MP");
                        // When UMU is switched off, the jump jet type row comes back only if jump
                        // MP is above zero, matching the rule used at setup.
                        if (mf.vehicle.getNum_jumping()>0) {
                            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
                        } else {
                            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        //jumpjettype
        jumpjettypes = mf.vc.getJumpjettypes(mf.vehicle.getTechbase(), mf.vehicle.getRuleslevel(), mf.vehicle.get_config());
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumpjettype),mf.vehicle.getJumpjettype(),jumpjettypes);
        ((Spinner) myrootview.findViewById(R.id.jumpjettype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.getJumpjettype().equals(parent.getSelectedItem().toString())) {
                    mf.OnJumpJetTypeChange(parent.getSelectedItem().toString());
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //Multi Site Components
        mf.SetCheckbox(myrootview.findViewById(R.id.mso_dune_buggy),  mf.vehicle.isMso_dune_buggy());
        mf.SetCheckbox(myrootview.findViewById(R.id.mso_flotation_hull),  mf.vehicle.isMso_flotation_hull());
        mf.SetCheckbox(myrootview.findViewById(R.id.mso_environmental_sealing),  mf.vehicle.isMso_environmental_sealing());
        mf.SetCheckbox(myrootview.findViewById(R.id.mso_fully_amphibious),  mf.vehicle.isMso_fully_amphibious());
        mf.SetCheckbox(myrootview.findViewById(R.id.mso_limited_amphibious),  mf.vehicle.isMso_limited_amphibious());

        mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_front),  mf.vehicle.isTrailer_hitch_front());
        mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_rear),  mf.vehicle.isTrailer_hitch_rear());

        ((CheckBox) myrootview.findViewById(R.id.mso_dune_buggy)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isMso_dune_buggy() != isChecked) {
                    mf.OnEngineComponentChange();
                }
            }
        });

        ((CheckBox) myrootview.findViewById(R.id.mso_flotation_hull)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isMso_flotation_hull() != isChecked) {
                    mf.OnEngineComponentChange();
                }
            }
        });

        ((CheckBox) myrootview.findViewById(R.id.mso_environmental_sealing)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isMso_environmental_sealing() != isChecked) {
                    mf.OnEngineComponentChange();
                }
            }
        });

        ((CheckBox) myrootview.findViewById(R.id.trailer_hitch_front)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isTrailer_hitch_front() != isChecked) {
                    mf.OnEngineComponentChange();
                }
            }
        });

        ((CheckBox) myrootview.findViewById(R.id.trailer_hitch_rear)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isTrailer_hitch_rear() != isChecked) {
                    mf.OnEngineComponentChange();
                }
            }
        });

        ((CheckBox) myrootview.findViewById(R.id.mso_fully_amphibious)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isMso_fully_amphibious() != isChecked) {
                    // Fully and limited amphibious exclude each other. The model flag is cleared
                    // before the other checkbox is unchecked, so that checkbox's listener finds
                    // model and widget already equal and does not trigger a second component
                    // change.
                    mf.vehicle.setMso_limited_amphibious(false);
                    ((CheckBox) myrootview.findViewById(R.id.mso_limited_amphibious)).setChecked(false);
                    mf.OnEngineComponentChange();
                }
            }
        });

        ((CheckBox) myrootview.findViewById(R.id.mso_limited_amphibious)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isMso_limited_amphibious() != isChecked) {
                    // This is the mirror of the fully amphibious rule. The model is cleared first
                    // so the other listener's guard stops it from firing again.
                    mf.vehicle.setMso_fully_amphibious(false);
                    ((CheckBox) myrootview.findViewById(R.id.mso_fully_amphibious)).setChecked(false);
                    mf.OnEngineComponentChange();
                }
            }
        });

        //Shielding
        mf.SetCheckbox(myrootview.findViewById(R.id.shielding),  mf.vehicle.isShielding());
        mf.SetTextField(myrootview.findViewById(R.id.shielding_crits), Integer.toString(mf.vehicle.get_shieldingcrits()));
        mf.SetTextField(myrootview.findViewById(R.id.shielding_mass), Double.toString(mf.vehicle.get_shieldingmass()));

        //Lift and Dive Equipment
        if (mf.vehicle.getLiftdiveequipment_mass() > 0) {
            myrootview.findViewById(R.id.liftdiveequipment_row_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.liftdiveequipment_row).setVisibility(View.VISIBLE);
            ((CheckBox) myrootview.findViewById(R.id.liftdiveequipment)).setChecked(true);
            mf.SetTextField(myrootview.findViewById(R.id.liftdiveequipment), mf.vehicle.getLiftdiveequipment_name());
            mf.SetTextField(myrootview.findViewById(R.id.liftdiveequipment_mass), Double.toString(mf.vehicle.getLiftdiveequipment_mass()));
        } else {
            myrootview.findViewById(R.id.liftdiveequipment_row_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.liftdiveequipment_row).setVisibility(View.GONE);
        }

        //HEATSINK
        mf.SetTextField(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(mf.vehicle.get_heatsink_capacity()));
        mf.SetTextField(myrootview.findViewById(R.id.heatsink_fixed), Integer.toString(mf.vehicle.getBuiltinheatsinks()));
        heatsinktypes = mf.vc.getHeatsinktypes(mf.vehicle.getTechbase(), mf.vehicle.getRuleslevel(), mf.vehicle.get_config());
        // The stored heat sink type goes through NormalizeMixed before name lookup. The listener
        // still compares the raw stored code with the code of the selected name.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.heatsink_type),mf.vc.HeatsinktypeToName(NormalizeMixed(mf.vehicle.getHstype())), heatsinktypes);
        ((Spinner) myrootview.findViewById(R.id.heatsink_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.getHstype().equals(mf.vc.HeatsinktypeToCode(parent.getSelectedItem().toString()))) {
                    mf.OnHeatSinkTypeChange(parent.getSelectedItem().toString());
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //COCKPIT
        cockpittypes = mf.vc.getCockpits(mf.vehicle.getTechbase(), mf.vehicle.getRuleslevel(), mf.vehicle.get_config());
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.cockpit),mf.vehicle.getCockpittype(),cockpittypes);
        ((Spinner) myrootview.findViewById(R.id.cockpit)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.getCockpittype().equals(parent.getSelectedItem().toString())) {
                    mf.OnCockpitTypeChanged(parent.getSelectedItem().toString());
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });
        mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), Double.toString(mf.vehicle.get_cockpitmass()));

        //CREW
        crew = new ArrayList<>();
        // Crew choices are "0" to "49". A stored crew value outside this range has no matching
        // entry.
        for (int i=0;i<50;i++) {
            crew.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crew),mf.vehicle.get_crew(),crew);
        ((Spinner) myrootview.findViewById(R.id.crew)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.get_crew().equals(parent.getSelectedItem().toString())) {
                    mf.OnCrewChange(parent.getSelectedItem().toString());
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });


        mf.SetTextField(myrootview.findViewById(R.id.crew_size), Integer.toString(mf.vehicle.getStandard_crew()));
        mf.SetTextField(myrootview.findViewById(R.id.crewcrits), Integer.toString(mf.vehicle.get_crewcrits()));
        mf.SetTextField(myrootview.findViewById(R.id.crewmass), Double.toString(mf.vehicle.get_crewmass()));


        // When shielding is absent, its row and divider are collapsed. When present, the fields
        // set earlier are filled again.
        if (mf.vehicle.isShielding()) {
            myrootview.findViewById(R.id.shielding_row_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.shielding_row).setVisibility(View.VISIBLE);
            mf.SetCheckbox(myrootview.findViewById(R.id.shielding), mf.vehicle.isShielding());
            mf.SetTextField(myrootview.findViewById(R.id.shielding_crits), Integer.toString(mf.vehicle.get_shieldingcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.shielding_mass), Double.toString(mf.vehicle.get_shieldingmass()));

        } else {
            myrootview.findViewById(R.id.shielding_row_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.shielding_row).setVisibility(View.GONE);
        }

        //**************************
        //ARMOR
        //**************************

        //ARMORTYPE
        armortypes = mf.vc.getArmortypes(mf.vehicle.getTechbase(), mf.vehicle.getRuleslevel(), mf.vehicle.get_config());
        // Like heat sinks, the armor type name comes from the normalized code, and the listener
        // compares codes.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_type),mf.vc.ArmortypeToName(NormalizeMixed(mf.vehicle.get_armor_type())), armortypes);
        ((Spinner) myrootview.findViewById(R.id.armor_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.get_armor_type().equals(mf.vc.ArmortypeToCode(parent.getSelectedItem().toString()))) {

                    mf.OnArmorTypeChange(parent.getSelectedItem().toString());
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //ARMOR TONNAGE
        armor_tons = new ArrayList<>();
        // Tonnage choices run from 0.0 to 19.5 in 0.5 steps, 40 entries, written by
        // Double.toString as "0.0", "0.5", "1.0" and so on. Halves are exact in binary, so the
        // counter does not drift. Matching is by string, so get_armor_tonnage() must format the
        // same way, for example 3.0 as "3.0".
        for (double i=0;i<20;i+=0.5) {
            armor_tons.add(Double.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_tonnage),Double.toString(mf.vehicle.get_armor_tonnage()),armor_tons);
        ((Spinner) myrootview.findViewById(R.id.armor_tonnage)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!parent.getSelectedItem().toString().equals(Double.toString(mf.vehicle.get_armor_tonnage()))) {
                    mf.OnArmorMassChange(Double.parseDouble(parent.getSelectedItem().toString()));
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //ARMOR POINTS and CRITS
        mf.SetTextField(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.vehicle.get_armor_points()));
        mf.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(mf.vehicle.get_armor_crits()));
        mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.vehicle.getArmor_points_remaining()));

        //ARMORED MOTIVE SYSTEM
        mf.SetCheckbox(myrootview.findViewById(R.id.armored_motive_system), mf.vehicle.isArmored_motive_system());
        ((CheckBox) myrootview.findViewById(R.id.armored_motive_system)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isArmored_motive_system() != isChecked) {
                    mf.OnComponentChange();
                }
            }
        });

        //INTERNALS
        mf.SetTextField(myrootview.findViewById(R.id.ifront), Integer.toString(mf.vehicle.get_ifront()));
        mf.SetTextField(myrootview.findViewById(R.id.ileft), Integer.toString(mf.vehicle.get_ileft()));
        mf.SetTextField(myrootview.findViewById(R.id.iright), Integer.toString(mf.vehicle.get_iright()));
        mf.SetTextField(myrootview.findViewById(R.id.irleft), Integer.toString(mf.vehicle.get_irear()));
        mf.SetTextField(myrootview.findViewById(R.id.irright), Integer.toString(mf.vehicle.get_iright()));
        mf.SetTextField(myrootview.findViewById(R.id.irear), Integer.toString(mf.vehicle.get_irear()));
        mf.SetTextField(myrootview.findViewById(R.id.iturret), Integer.toString(mf.vehicle.get_iturret()));
        mf.SetTextField(myrootview.findViewById(R.id.iturret2), Integer.toString(mf.vehicle.get_iturret2()));
        mf.SetTextField(myrootview.findViewById(R.id.irotor), Integer.toString(mf.vehicle.get_irotor()));

        //TURRETS
        mf.SetCheckbox(myrootview.findViewById(R.id.turret1), mf.vehicle.isTurret1());
        mf.SetCheckbox(myrootview.findViewById(R.id.turret2), mf.vehicle.isTurret2());
        ((CheckBox) myrootview.findViewById(R.id.turret1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isTurret1() != isChecked) {
                    //Removing turret 1 also removes turret 2
                    if (!isChecked) {
                        if (((CheckBox)myrootview.findViewById(R.id.turret2)).isChecked()) {
                            mf.vehicle.setTurret2(false);
                            ((CheckBox)myrootview.findViewById(R.id.turret2)).setChecked(false);
                            ((Spinner)myrootview.findViewById(R.id.aturret2)).setEnabled(false);
                        }
                    }
                    ((Spinner)myrootview.findViewById(R.id.aturret)).setEnabled(isChecked);
                    ((CheckBox)myrootview.findViewById(R.id.turret2)).setEnabled(isChecked);
                    mf.OnArmorPointsChange("");
                }
            }
        });

        ((CheckBox) myrootview.findViewById(R.id.turret2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isTurret2() != isChecked) {
                    ((Spinner)myrootview.findViewById(R.id.aturret2)).setEnabled(isChecked);
                    mf.OnArmorPointsChange("");
                }
            }
        });

        //ARMOR SPINNERS
        SetArmorSpinners();

        ((Spinner) myrootview.findViewById(R.id.afront)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.get_afront()).equals(parent.getSelectedItem().toString())) {
                    mf.OnArmorPointsChange("afront");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        ((Spinner) myrootview.findViewById(R.id.aleft)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.get_aleft()).equals(parent.getSelectedItem().toString())) {
                    // With balance armor on, the same position is copied to the opposite side.
                    // Both side spinners must therefore list the same values in the same order.
                    // The partner's listener then finds the model already matching, or sets this
                    // spinner to the position it already has.
                    if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
                        ((Spinner)myrootview.findViewById(R.id.aright)).setSelection(pos,false);
                    }
                    mf.OnArmorPointsChange("aleft");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        ((Spinner) myrootview.findViewById(R.id.aright)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.get_aright()).equals(parent.getSelectedItem().toString())) {
                    if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
                        ((Spinner)myrootview.findViewById(R.id.aleft)).setSelection(pos,false);
                    }
                    mf.OnArmorPointsChange("aright");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        ((Spinner) myrootview.findViewById(R.id.arleft)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.get_arleft()).equals(parent.getSelectedItem().toString())) {
                    if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
                        ((Spinner)myrootview.findViewById(R.id.arright)).setSelection(pos,false);
                    }
                    mf.OnArmorPointsChange("arleft");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        ((Spinner) myrootview.findViewById(R.id.arright)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.get_arright()).equals(parent.getSelectedItem().toString())) {
                    if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
                        ((Spinner)myrootview.findViewById(R.id.arleft)).setSelection(pos,false);
                    }
                    mf.OnArmorPointsChange("arright");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        ((Spinner) myrootview.findViewById(R.id.arear)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.get_arear()).equals(parent.getSelectedItem().toString())) {
                    mf.OnArmorPointsChange("arear");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        ((Spinner) myrootview.findViewById(R.id.aturret)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.get_aturret()).equals(parent.getSelectedItem().toString())) {
                    mf.OnArmorPointsChange("aturret");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        ((Spinner) myrootview.findViewById(R.id.aturret2)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.get_aturret2()).equals(parent.getSelectedItem().toString())) {
                    mf.OnArmorPointsChange("aturret2");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        ((Spinner) myrootview.findViewById(R.id.arotor)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.get_arotor()).equals(parent.getSelectedItem().toString())) {
                    mf.OnArmorPointsChange("arotor");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //TARCOMP
        mf.SetCheckbox(myrootview.findViewById(R.id.tarcomp), mf.vehicle.getTarcomp());
        mf.SetTextField(myrootview.findViewById(R.id.tarcomp_crits), Integer.toString(mf.vehicle.get_tarcomp_crits()));
        mf.SetTextField(myrootview.findViewById(R.id.tarcomp_mass), Double.toString(mf.vehicle.get_tarcomp_mass()));
        ((CheckBox) myrootview.findViewById(R.id.tarcomp)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.getTarcomp() != isChecked) {
                    mf.OnTarcompChange();
                }
            }
        });

        //Power Amplifier
        mf.SetCheckbox(myrootview.findViewById(R.id.poweramplifier),  mf.vehicle.isPoweramplifier());
        mf.SetTextField(myrootview.findViewById(R.id.poweramplifier_mass), Double.toString(mf.vehicle.get_poweramplifiermass()));
        if (mf.vehicle.isPoweramplifier()) {
            myrootview.findViewById(R.id.poweramplifier_row_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.poweramplifier_row_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
        }

        //Blueshield
        mf.SetCheckbox(myrootview.findViewById(R.id.blueshield),  mf.vehicle.isBlueshield());
        mf.SetTextField(myrootview.findViewById(R.id.blueshield_crits), Integer.toString(mf.vehicle.get_blueshield_crits()));
        mf.SetTextField(myrootview.findViewById(R.id.blueshield_mass), Double.toString(mf.vehicle.get_blueshield_mass()));
        ((CheckBox) myrootview.findViewById(R.id.blueshield)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isBlueshield() != isChecked) {
                    mf.OnBlueShieldChange();
                }
            }
        });

        //MAST
        mf.SetCheckbox(myrootview.findViewById(R.id.mast_eq),  mf.vehicle.isMast_eq());
                        mf.SetTextField(myrootview.findViewById(R.id.mast_eq_crits), Integer.toString(mf.vehicle.get_mast_eq_crits()));
                        mf.SetTextField(myrootview.findViewById(R.id.mast_eq_mass), Double.toString(mf.vehicle.get_mast_eq_mass()));
        ((CheckBox) myrootview.findViewById(R.id.mast_eq)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isMast_eq() != isChecked) {
                    mf.OnMastChange();
                }
            }
        });

        //Sponson Turret
        mf.SetCheckbox(myrootview.findViewById(R.id.sponsonturret),  mf.vehicle.isSponsonturret());
        mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_crits), Integer.toString(mf.vehicle.getSponsonturret_crits()));
        mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_mass), Double.toString(mf.vehicle.getSponsonturret_mass()));
        ((CheckBox) myrootview.findViewById(R.id.sponsonturret)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isSponsonturret() != isChecked) {
                    mf.OnSponsonTurretChange();
                }
            }
        });

        //Pintle Mount
        mf.SetCheckbox(myrootview.findViewById(R.id.pintlemount),  mf.vehicle.isPintle_mount());
        mf.SetTextField(myrootview.findViewById(R.id.pintlemount_mass), Double.toString(mf.vehicle.getPintle_mount_mass()));
        ((CheckBox) myrootview.findViewById(R.id.pintlemount)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isPintle_mount() != isChecked) {
                    mf.OnPintleMountChange();
                }
            }
        });

        //Turret Lock
        mf.SetCheckbox(myrootview.findViewById(R.id.lock_turrets), mf.vehicle.lockedturret);
        ((CheckBox) myrootview.findViewById(R.id.lock_turrets)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isLockedturret() != isChecked) {
                    mf.OnTurretLock();
                }
            }
        });

        // The turret lock option is offered only on omni vehicles that have at least one turret or
        // a sponson turret.
        if (mf.vehicle.isOmni() && ((mf.vehicle.isTurret1()) || (mf.vehicle.isTurret2()) || (mf.vehicle.isSponsonturret()))) {
            myrootview.findViewById(R.id.turretlock_row_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.turretlock_row).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.turretlock_row_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.turretlock_row).setVisibility(View.GONE);
        }

        //Case
        mf.SetTextField(myrootview.findViewById(R.id.case_eq_crits), Integer.toString(mf.vehicle.get_case_eq_crits()));
        mf.SetTextField(myrootview.findViewById(R.id.case_eq_mass), Double.toString(mf.vehicle.get_case_eq_mass()));
        mf.SetCheckbox(myrootview.findViewById(R.id.case_eq),  mf.vehicle.isCase_eq());
        ((CheckBox) myrootview.findViewById(R.id.case_eq)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isCase_eq() != isChecked) {
                    mf.OnCaseChange();
                }
            }
        });

        //FCS
        lrmfcstypes = mf.vc.getLrmfcstypes(mf.vehicle.getTechbase_targeting(), mf.vehicle.getRuleslevel(), mf.vehicle.get_config());
        // The MML and SRM spinners below reuse the LRM FCS list, while the MRM spinner has its own
        // list.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcslrm),mf.vehicle.getLrmfcstype(),lrmfcstypes);
        ((Spinner) myrootview.findViewById(R.id.fcslrm)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.getLrmfcstype().equals(parent.getSelectedItem().toString())) {
                    mf.OnFCSChange("LRM");
                    // The current weapon tab is re-applied so the weapon choices reflect the new
                    // fire control system.
                    ChangeWeaponSelectTab(weaponselect_tab);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcsmml),mf.vehicle.getMmlfcstype(),lrmfcstypes);
        ((Spinner) myrootview.findViewById(R.id.fcsmml)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.getMmlfcstype().equals(parent.getSelectedItem().toString())) {
                    mf.OnFCSChange("MML");
                    ChangeWeaponSelectTab(weaponselect_tab);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcssrm),mf.vehicle.getSrmfcstype(),lrmfcstypes);
        ((Spinner) myrootview.findViewById(R.id.fcssrm)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.getSrmfcstype().equals(parent.getSelectedItem().toString())) {
                    mf.OnFCSChange("SRM");
                    ChangeWeaponSelectTab(weaponselect_tab);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        mrmfcstypes = mf.vc.getMrmfcstypes(mf.vehicle.getTechbase_targeting(), mf.vehicle.getRuleslevel(), mf.vehicle.get_config());
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcsmrm),mf.vehicle.getMrmfcstype(),mrmfcstypes);
        ((Spinner) myrootview.findViewById(R.id.fcsmrm)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.getMrmfcstype().equals(parent.getSelectedItem().toString())) {
                    mf.OnFCSChange("MRM");
                    ChangeWeaponSelectTab(weaponselect_tab);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }});

        // Tab indices are 0 all, 1 energy, 2 ballistic, 3 missile and 4 misc. Clicking the tab
        // already shown does nothing.
        myrootview.findViewById(R.id.weaponselect_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 0) ChangeWeaponSelectTab(0);
            }
        });
        myrootview.findViewById(R.id.weaponselect_energy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 1) ChangeWeaponSelectTab(1);
            }
        });
        myrootview.findViewById(R.id.weaponselect_ballistic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 2) ChangeWeaponSelectTab(2);
            }
        });
        myrootview.findViewById(R.id.weaponselect_missile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 3) ChangeWeaponSelectTab(3);
            }
        });
        myrootview.findViewById(R.id.weaponselect_misc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 4) ChangeWeaponSelectTab(4);
            }
        });

        //INIT ADDWEAPON
        final List<String> addweapon_counts =new ArrayList<>();
        // Weapon counts are "0" to "50", 51 entries, with "1" preselected.
        for (int i=0;i<=50;i++) {
            addweapon_counts.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_cnt), "1", addweapon_counts);

        ((Button) myrootview.findViewById(R.id.addweapon_rules)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner position is used as an index into weapontypes, since the adapter is
                // built from that list. The two must stay in the same order. This list is assigned
                // further down, and it is only read here once the user clicks.
                int type = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                mf.mfc.ShowRules(type);
            }
        });

        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int type = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                mf.mfc.ShowRules(type);
                return true;
            }
        });

        //LOCATIONS DEPENDANT ON CONFIG and TURRETS
        locations = mf.vc.getLocations(mf.vehicle.isTurret1(), mf.vehicle.isTurret2(), mf.vehicle.isSponsonturret(), mf.vehicle.isPintle_mount(), mf.vehicle.isMast_eq(), mf.vehicle.get_config().contains("V.T.O.L"),weaponselect_tab);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_location), "Body",locations);

        //AMMO SPINNER
        ammocounts = new ArrayList<>();
        // The ammo list starts empty and its cell hidden. RefreshAmmo fills it for the selected
        // weapon type.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_ammo), "1", ammocounts);
        myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);

        weapontypes = MFVehicleEditor.db.getVehicleWeapons(0,mf.vehicle.getRuleslevel(),mf.vehicle.getTechbase(),mf.vehicle.get_config());
        sa2 = new VehicleWeaponListAdapter(getActivity(), R.layout.weaponlist_item, weapontypes,mf.vehicle.getTechbase(),mf.vehicle.getTechbase_internal());
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setAdapter(sa2);
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Ammo is refreshed before the single-instance check so the ammo cell matches the
                // new type.
                RefreshAmmo(pos);
                int type = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                // Types in ONLY_ONE_EQUIPMENT can only be added once at a time. The count spinner
                // is forced to "1" and hidden, and a fixed label is shown instead.
                if (Arrays.asList(VehicleCommon.ONLY_ONE_EQUIPMENT).contains(type)) {
                    myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.GONE);
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_cnt), "1");
                    myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.VISIBLE);
                } else {
                    myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.VISIBLE);
                    myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.GONE);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        ((ImageButton) myrootview.findViewById(R.id.addweapon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cnt = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
                int ammo = 0;
                // Ammo is read only while the ammo cell is visible. Types without ammo are added
                // with 0.
                if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility() == View.VISIBLE){
                    ammo = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
                }
                int pos  = ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                String location = ((Spinner) myrootview.findViewById(R.id.addweapon_location)).getSelectedItem().toString();
                int id = weapontypes.get(pos).get_id();

                // The last argument is -1 here for a new entry, while the modify button passes
                // modifyweapon_pos.
                AddWeapon(cnt,location, id, pos, ammo, -1);
            }
        });

        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_okbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cnt = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
                String location = ((Spinner) myrootview.findViewById(R.id.addweapon_location)).getSelectedItem().toString();
                int ammo = 0;
                // If the ammo selection cannot be read or parsed, the ammo value stays 0 and the
                // modify still goes ahead.
                try {
                    if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility() == View.VISIBLE) {
                        ammo = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
                    }
                } catch (Exception e) { }
                int pos  = ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                int id = weapontypes.get(pos).get_id();
                AddWeapon(cnt,location, id, pos, ammo, modifyweapon_pos);
            }
        });

        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_cancelbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only restores the add button and hides the modify buttons. No weapon data
                // is changed.
                myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
            }
        });

        //INIT ADDEQ
        eqcnts =new ArrayList<>();
        // Equipment masses run from 0.5 to 200.0 in 0.5 steps, 400 entries, written as "0.5",
        // "1.0" and so on.
        for (double i=0.5;i<=200;i+=0.5) {
            eqcnts.add(Double.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addeq_mass), "1", eqcnts);
        List<String> eqs = new ArrayList<>();
        eqs.add("Cargo Bay Capacity");
        eqs.add("Infantry Compartment");
        eqs.add("Miscellaneous Equipment");
        mf.SetCustomAcField_w_Datasource("", myrootview.findViewById(R.id.addeq_name),"", eqs);

        ((ImageButton) myrootview.findViewById(R.id.addeq)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commas are turned into dots so a value written with a decimal comma still parses
                // with parseDouble.
                double mass = Double.parseDouble(((Spinner) myrootview.findViewById(R.id.addeq_mass)).getSelectedItem().toString().replace(",","."));
                // Names shorter than three characters are rejected with a notice, and nothing is
                // added.
                if (((EditText) myrootview.findViewById(R.id.addeq_name)).getText().toString().length()<3) {
                    MFCommon.NotifyUser("Equipment name too short.",getActivity());
                } else {
                    // The name is decoded from HTML before htmlEncode, so text typed as "&amp;" is
                    // not encoded twice. Remaining apostrophes are then swapped for backticks.
                    mf.AddEquipment(mass, TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.addeq_name)).getText().toString()).toString()).replace("'", "`"));
                }
            }
        });

        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        summaries =(LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        (summaries.findViewById(R.id.summary_status)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.OpenProblemList();
            }
        });

        // The tables are filled only after all listeners and the weapon list exist.
        RefreshWeaponTable();
        RefreshEquipmentTable();

        // ActivateEditor runs only when an entry is selected, which is whenever selectedid is not
        // -1.
        if (mf.selectedid!=-1) ActivateEditor();
        SetName(mf.vehicle.get_name(),mf.vehicle.get_varnt());
        SetColorCodes();

        // The active flag is set last, so it is true only once every widget here has been bound.
        mf.battletechfragment_active = true;

        return myrootview;
    }

}

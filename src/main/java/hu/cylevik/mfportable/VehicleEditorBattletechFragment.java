/*
 * Builds and runs the vehicle editor page: onCreateView fills each widget from mf.vehicle and
 * attaches listeners that call the MFVehicleEditor activity (mf) only when the widget's value
 * differs from the vehicle's, so setting a widget to the vehicle's own value does nothing.
 * RefreshDetail copies the vehicle back into the widgets, and WriteBack copies widget state into
 * mf.vehicle, writing false or zero for options whose rows are hidden. The option lists are fields
 * that ChangeSpinners, ChangeMovement, ChangeArmorMass and ChangeWeaponSelectTab clear and refill
 * in place before notifying the spinner's adapter, so each list object must stay the one first
 * handed to its spinner. The weapon area filters weapon types by category tab and fire control,
 * and AddWeapon checks a choice before passing it to mf. mf and myrootview are set in
 * onCreateView, and nearly every other method needs both.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import java.util.ArrayList;
import java.util.Arrays;
import android.widget.BaseAdapter;
import android.util.Log;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Editor page for a vehicle's movement, engine, armor, equipment and weapons. Each widget is
 * filled from mf.vehicle, and each listener forwards changes to the MFVehicleEditor activity.
 * Editor page for one vehicle. Every read and write goes through mf and mf.vehicle, so mf must be
 * assigned before the view is created. RefreshDetail also needs myrootview.
 * The Battletech editor tab. It writes widget choices into mf.vehicle, shows slot and mass totals
 * for each section, and fills the armor spinners.
 */
public class VehicleEditorBattletechFragment extends Fragment implements Serializable {
	
	 /**
	  * Fixed version id for Java serialization, needed because the class implements Serializable.
	  */
	 private static final long serialVersionUID = 1L;
	
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    //*****Weapons begin
    List<Mechtech_wpn> weapontypes;
    /**
     * Walking MP choices as text. onCreateView fills "1" up to the vehicle's maximum.
     * ChangeMovement and ChangeSpinners refill the same list in place and start at "0" for a
     * trailer or a zero maximum.
     */
    List<String> walks;
    List<String> sinks;
    List<String> bsinks; 
    /**
     * Jump MP choices as text, from "0" to the jump maximum. Below rules level 3, ChangeSpinners
     * and ChangeMovement reduce it to the single entry "0".
     */
    List<String> jumps;
    /**
     * Crew size choices. onCreateView offers "0" to "49". ChangeSpinners offers "1" to "49" and
     * adds "0" only for drone, SRCS or no-cockpit setups, a drone OS, or a trailer with no engine.
     */
    List<String> crew;
    /**
     * Summary panel inflated into summaryfield by onCreateView. PrintSummaries passes it to
     * mf.PrintSummaries.
     */
    LinearLayout summaries;
    // =========== Battletech lists ===========
    public List<String> internaltypes;
    /**
     * Engine names for the enginetype spinner. onCreateView builds the list from the overall tech
     * base, and ChangeSpinners rebuilds it from the engine tech base.
     */
    public List<String> enginetypes;
    public List<String> gyrotypes;

    /**
     * Armor type names. Built from the overall tech base at creation and from the armor tech base
     * in ChangeSpinners.
     */
    public List<String> armortypes;
    public List<String> armactuators;
    /**
     * MRM fire-control names. This list is kept apart from lrmfcstypes, which feeds the LRM, MML
     * and SRM spinners together.
     */
    public List<String> mrmfcstypes;
    /**
     * Fire-control names shared by the fcslrm, fcsmml and fcssrm spinners. Refilling it changes
     * all three spinners at once, so ChangeSpinners notifies all three adapters.
     */
    public List<String> lrmfcstypes;
    public List<String> physicalweapons;
    /**
     * Background for the selected weapon category tab in ChangeWeaponSelectTab.
     */
    public static final int SELECTEDCOLOR =  0xB0C0C0FF; // Color.argb(176, 192, 192, 255);
    /**
     * Background that ChangeWeaponSelectTab gives every category tab that is not selected.
     */
    public static final int INACTIVECOLOR =  0xB0D0D0D0; // Color.argb(176, 208, 208, 208);
    
	/**
	 * Owning activity, cast from getActivity in onCreateView. Listeners and methods reach the
	 * vehicle, the option catalog (vc) and the shared helpers through it.
	 */
	MFVehicleEditor mf;
	/**
	 * Cockpit names. The spinner stores the display name, and WriteBack turns it into a code with
	 * CockpitToCode.
	 */
	public List<String> cockpittypes;
	/**
	 * Mount locations for addweapon_location. The list depends on the turret, sponson, pintle and
	 * mast flags, the VTOL config and the selected tab, so ChangeWeaponSelectTab and
	 * ChangeSpinners refill it when those change.
	 */
	public List<String> locations;
	/**
	 * Mass choices for addeq_mass. onCreateView fills "0.5" to "200.0" with Double.toString.
	 * RefreshEquipments later replaces them with dc-formatted values whose range depends on
	 * fractional accounting.
	 */
	public List<String> eqcnts;
	public List<String> myomertypes;
	/**
	 * Jump jet names. Built from the overall tech base at creation and from the internal tech base
	 * in ChangeSpinners.
	 */
	public List<String> jumpjettypes;
	public List<String> heatsinktypes;
	/**
	 * Armor tonnage choices in half-ton steps. The first fill is "0.0" to "19.5". ChangeArmorMass
	 * refills it up to the vehicle's own maximum.
	 */
	public List<String> armor_tons;
	public List<String> rotortypes;
	/**
	 * Ammo choices for the selected weapon. It starts empty with its cell hidden until RefreshAmmo
	 * fills it for a weapon that carries ammo.
	 */
	public List<String> ammocounts;
	/**
	 * Root of the inflated layout. It is null until onCreateView runs, and every widget lookup in
	 * this class goes through it.
	 */
	View myrootview;
	/**
	 * Shared number format used for each mass shown in the summaries and tables.
	 */
	final DecimalFormat dc = MFCommon.dc;

	/**
	 * Strips the "(IS)" and "(C)" tech base tags and trims the rest, so "Double (IS)" becomes
	 * "Double" before a stored heat sink or armor code is looked up by name.
	 */
	public String NormalizeMixed(String stc) {
		return(stc.replace("(IS)", "").replace("(C)", "").trim());
	}

	@Override
    public void onCreate(Bundle inState) {
    	super.onCreate(inState);
    }
	
    /**
     * When mf.colorcodes is set, paints the seven section strips with fixed colors and shows them.
     * Otherwise it makes them transparent and GONE, so they take no layout space. It reads
     * myrootview, so it runs only after onCreateView.
     */
    public void SetColorCodes() {
        if(mf.colorcodes){
        	// Draw RGB lines
        	myrootview.findViewById(R.id.vehicleeditor_movementsection_colorcode).setBackgroundColor(0xFF98CCFD);  // Movement
            myrootview.findViewById(R.id.vehicleeditor_structuresection_colorcode).setBackgroundColor(0xFFC2FDBF); // Internals Structure
        	myrootview.findViewById(R.id.vehicleeditor_heatsection_colorcode).setBackgroundColor(0xFFFD8E8E);  // Heat sinks
            myrootview.findViewById(R.id.vehicleeditor_armorsection_colorcode).setBackgroundColor(0xFFA0A0FD);  // Armor panel
            myrootview.findViewById(R.id.vehicleeditor_othereqsection_colorcode).setBackgroundColor(0xFFFD5858); // Other Equipment
            myrootview.findViewById(R.id.vehicleeditor_cargobaysection_colorcode).setBackgroundColor(0xFFC0FD8F); // Cargo Bays
        	myrootview.findViewById(R.id.vehicleeditor_weaponsection_colorcode).setBackgroundColor(0xFFC0FD8F);  // Weapons
        	
        	myrootview.findViewById(R.id.vehicleeditor_movementsection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_structuresection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_heatsection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_armorsection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_othereqsection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_cargobaysection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_weaponsection_colorcode).setVisibility(View.VISIBLE);
        } else {
        	// Remove RGB lines
        	
        	myrootview.findViewById(R.id.vehicleeditor_movementsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.vehicleeditor_structuresection_colorcode).setBackgroundColor(0x00000000);
        	myrootview.findViewById(R.id.vehicleeditor_heatsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.vehicleeditor_armorsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.vehicleeditor_othereqsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.vehicleeditor_cargobaysection_colorcode).setBackgroundColor(0x00000000);
        	myrootview.findViewById(R.id.vehicleeditor_weaponsection_colorcode).setBackgroundColor(0x00000000);
        	
        	myrootview.findViewById(R.id.vehicleeditor_movementsection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_structuresection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_heatsection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_armorsection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_othereqsection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_cargobaysection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_weaponsection_colorcode).setVisibility(View.GONE);
        }
    }
    
	/**
	 * Index into the vehicle's weapon list of the entry being edited. EditWeapon sets it, and the
	 * modify OK button passes it to AddWeapon as the edit index.
	 */
	int modifyweapon_pos;
	/**
	 * Adapter for the addweapon_type spinner, built over weapontypes. ChangeWeaponSelectTab
	 * refills that list in place and then notifies this adapter.
	 */
	VehicleWeaponListAdapter sa2;
	/**
	 * Save and cancel menu items, captured when CreateOptionsMenu inflates the menu.
	 */
	MenuItem savebutton;
	MenuItem cancelbutton;
	/**
	 * Selected weapon category: 0 all, 1 energy, 2 ballistic, 3 missile, 4 misc, matching the five
	 * tab click handlers. It starts at 0 and is passed to getLocations and getVehicleWeapons.
	 */
	int weaponselect_tab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false. The fragment returns the view and the framework
        // attaches it to the container.
        myrootview = inflater.inflate(R.layout.vehicleeditorbattletechfragment, container, false);
        // Set before any listener is attached, because every handler below dereferences
        // mf.vehicle.
        mf = (MFVehicleEditor)getActivity();

        // The menu provider is bound to the view lifecycle with RESUMED as the state, so the menu
        // is added while this page's view is resumed and removed when it is torn down. A failure
        // is printed and the page still builds.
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
                    OptionsItemSelected(menuItem);
                    // Returns false even after OptionsItemSelected has acted, so the menu host
                    // sees the item as not handled.
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no vehicle there is nothing to fill. The bare layout is returned after the dialog,
        // with no listeners attached and SetColorCodes not run.
        if (mf.vehicle == null) {
            mf.mfc.ShowDialog("FATAL Error VE-C3: Please contact support if this error persists", "error");
            return myrootview;
        }

        //BANNER
        if (!mf.mfc.get_Preference("pref_graphicbanner")) {
            // The drawable is cleared first so only the translucent black color shows when the
            // graphic banner preference is off.
            myrootview.findViewById(R.id.vehicledetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.vehicledetailbanner).setBackgroundColor(0xBB000000);
        } else {
            myrootview.findViewById(R.id.vehicledetailbanner).setBackgroundResource(R.drawable.vehicledetailbackground);
        }

        //NO CLICK ACTION
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
            // The inactive overlay consumes clicks so the controls beneath it cannot be used while
            // DeactivateEditor has it shown.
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
        // Walk choices start at "1" here. ChangeMovement later starts at "0" for a trailer or a
        // zero maximum.
        for (int i= 1;i<=mf.vehicle.get_walking_max();i++) {
            walks.add(Integer.toString(i));
        }
        // Receives the list and the vehicle's current walk value. ChangeMovement and
        // ChangeSpinners refill this same list object, so it must not be swapped for a new list.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.walking),mf.vehicle.get_walking(),walks);
        ((Spinner) myrootview.findViewById(R.id.walking)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The compare is on text, so a spinner set to the vehicle's own value does not
                // call OnWalkingChange again. For example, a vehicle walking 4 with "4" selected
                // does nothing.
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
        // Jump choices run from "0" to get_jumping_max(). With a max of 5 the list is "0" to
        // "5".
        for (int i= 0;i<=mf.vehicle.get_jumping_max();i++) {
            jumps.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumping), mf.vehicle.get_jumping(), jumps);
        ((Spinner) myrootview.findViewById(R.id.jumping)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same text guard as walking. Selecting "2" when the vehicle's jump MP is 2 does
                // nothing.
                if (!Integer.toString(mf.vehicle.getNum_jumping()).equals(parent.getSelectedItem().toString())) {
                    mf.OnJumpingChange(Integer.parseInt(parent.getSelectedItem().toString()));
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        // A jet type only matters when there is jump MP, so the cell hides while the stored jump
        // value is "0".
        if (!mf.vehicle.get_jumping().equals("0")) {
            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
        }

        //ENGINE
        enginetypes = mf.vc.getEnginetypes(mf.vehicle.getTechbase(), mf.vehicle.getRuleslevel(), mf.vehicle.get_config());
        // The vehicle stores an engine code. EnginetypeToName converts it for the spinner, and the
        // listener converts the selected name back with EnginetypeToCode before comparing.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.enginetype),mf.vc.EnginetypeToName(mf.vehicle.get_enginetype()),enginetypes);
        ((Spinner) myrootview.findViewById(R.id.enginetype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.get_enginetype().equals(mf.vc.EnginetypeToCode(parent.getSelectedItem().toString()))) {
                    mf.OnEngineChange(parent.getSelectedItem().toString());
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //ROTOR SPINNER
        rotortypes = new ArrayList<>();
        // The three rotor names are fixed here. RefreshDetail shows the rotor cell only for
        // V.T.O.L configs, and WriteBack stores "" when the cell is hidden.
        rotortypes.add("Main/Tail Rotors");
        rotortypes.add("Dual Rotors");
        rotortypes.add("Co-axial Rotors");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rotortype),mf.vehicle.getRotortype(),rotortypes);
        ((Spinner) myrootview.findViewById(R.id.rotortype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Uses contains instead of equals, so a stored rotor type that includes the
                // selected name counts as unchanged.
                if (!mf.vehicle.getRotortype().contains(parent.getSelectedItem().toString())) {
                    // No value is passed. WriteBack is the step that copies the selected rotor
                    // name into the vehicle.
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
                    // Turning UMU on relabels the jump spinner as UMU MP, moves the jet type
                    // spinner to its first entry and hides its cell. Turning it off restores "Jump
                    // MP" and shows the cell only when jump MP is above zero.
                    if (isChecked) {
                        ((TextView)myrootview.findViewById(R.id.jumping_label)).setText("UMU MP");
                        ((Spinner) myrootview.findViewById(R.id.jumpjettype)).setSelection(0,false);
                        myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
                    } else {
                        ((TextView)myrootview.findViewById(R.id.jumping_label)).setText("Jump MP");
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
        // The spinner selects the stored jet type name as it is. WriteBack stores "" for the jet
        // type when jump MP is zero.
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
                    // Fully and limited amphibious exclude each other. The vehicle's limited flag
                    // is cleared before the box, so the limited box's own listener then sees false
                    // equal to false and does not call mf a second time.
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
                    // Mirror of the fully amphibious rule. The vehicle flag is cleared first, so
                    // unchecking the fully amphibious box does not start a second change.
                    mf.vehicle.setMso_fully_amphibious(false);
                    ((CheckBox) myrootview.findViewById(R.id.mso_fully_amphibious)).setChecked(false);
                    mf.OnEngineComponentChange();
                }
            }
        });

        //Shielding
        mf.SetCheckbox(myrootview.findViewById(R.id.shielding),  mf.vehicle.isShielding());
        // Shielding slots and mass are shown as text. The shielding row's visibility is decided
        // further down from isShielding.
        mf.SetTextField(myrootview.findViewById(R.id.shielding_crits), Integer.toString(mf.vehicle.get_shieldingcrits()));
        mf.SetTextField(myrootview.findViewById(R.id.shielding_mass), Double.toString(mf.vehicle.get_shieldingmass()));

        //Lift and Dive Equipment
        if (mf.vehicle.getLiftdiveequipment_mass() > 0) {
            // The lift/dive row shows only when the vehicle already carries lift/dive mass above
            // zero. No listener is attached, so the row only displays values.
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
        // Fixed heat sink count from getBuiltinheatsinks. RefreshDetail fills the same field from
        // getBonusheatsinks.
        mf.SetTextField(myrootview.findViewById(R.id.heatsink_fixed), Integer.toString(mf.vehicle.getBuiltinheatsinks()));
        heatsinktypes = mf.vc.getHeatsinktypes(mf.vehicle.getTechbase(), mf.vehicle.getRuleslevel(), mf.vehicle.get_config());
        // The stored heat sink code may carry a tech base tag. NormalizeMixed removes it before
        // HeatsinktypeToName looks up the display name.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.heatsink_type),mf.vc.HeatsinktypeToName(NormalizeMixed(mf.vehicle.getHstype())), heatsinktypes);
        ((Spinner) myrootview.findViewById(R.id.heatsink_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Converts the selected name to a code and compares it with the raw stored code,
                // so the handler runs only when the two codes differ.
                if (!mf.vehicle.getHstype().equals(mf.vc.HeatsinktypeToCode(parent.getSelectedItem().toString()))) {
                    mf.OnHeatSinkTypeChange(parent.getSelectedItem().toString());
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //COCKPIT
        cockpittypes = mf.vc.getCockpits(mf.vehicle.getTechbase(), mf.vehicle.getRuleslevel(), mf.vehicle.get_config());
        // The cockpit spinner holds names. WriteBack stores both the name and the code from
        // CockpitToCode.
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
        // Fifty entries, "0" to "49". ChangeSpinners rebuilds the list, and the crew spinner is
        // enabled only above rules level 2.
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


        // Standard crew size as plain text. RefreshDetail adds the minimum in parentheses when the
        // minimum is larger.
        mf.SetTextField(myrootview.findViewById(R.id.crew_size), Integer.toString(mf.vehicle.getStandard_crew()));
        mf.SetTextField(myrootview.findViewById(R.id.crewcrits), Integer.toString(mf.vehicle.get_crewcrits()));
        mf.SetTextField(myrootview.findViewById(R.id.crewmass), Double.toString(mf.vehicle.get_crewmass()));


        // The shielding row shows only when the vehicle has shielding, and then its box, slots and
        // mass are set again.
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
        // NormalizeMixed strips the tech base tag from the stored armor code before
        // ArmortypeToName, just as for heat sinks.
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
        // Forty half-ton steps from 0.0 to 19.5. Double.toString gives "0.0", "0.5", "1.0", the
        // same text used to preselect and to compare with get_armor_tonnage.
        for (double i=0;i<20;i+=0.5) {
            armor_tons.add(Double.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_tonnage),Double.toString(mf.vehicle.get_armor_tonnage()),armor_tons);
        ((Spinner) myrootview.findViewById(R.id.armor_tonnage)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Compares against Double.toString of the stored tonnage. A stored 3.5 with "3.5"
                // selected does nothing, while "4.0" calls OnArmorMassChange(4.0).
                if (!parent.getSelectedItem().toString().equals(Double.toString(mf.vehicle.get_armor_tonnage()))) {
                    mf.OnArmorMassChange(Double.parseDouble(parent.getSelectedItem().toString()));
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //ARMOR POINTS and CRITS
        mf.SetTextField(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.vehicle.get_armor_points()));
        // Armor slots and the points left to assign are display-only here. RefreshDetail hides the
        // remaining count under fractional accounting.
        mf.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(mf.vehicle.get_armor_crits()));
        mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.vehicle.getArmor_points_remaining()));

        //ARMORED MOTIVE SYSTEM
        mf.SetCheckbox(myrootview.findViewById(R.id.armored_motive_system), mf.vehicle.isArmored_motive_system());
        ((CheckBox) myrootview.findViewById(R.id.armored_motive_system)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The armored motive system box calls OnComponentChange only when the box and the
            // vehicle flag disagree.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isArmored_motive_system() != isChecked) {
                    mf.OnComponentChange();
                }
            }
        });

        //INTERNALS
        mf.SetTextField(myrootview.findViewById(R.id.ifront), Integer.toString(mf.vehicle.get_ifront()));
        // Internal structure points for each location are display-only text fields, refreshed by
        // RefreshDetail.
        mf.SetTextField(myrootview.findViewById(R.id.ileft), Integer.toString(mf.vehicle.get_ileft()));
        mf.SetTextField(myrootview.findViewById(R.id.iright), Integer.toString(mf.vehicle.get_iright()));
        mf.SetTextField(myrootview.findViewById(R.id.irleft), Integer.toString(mf.vehicle.get_irleft()));
        mf.SetTextField(myrootview.findViewById(R.id.irright), Integer.toString(mf.vehicle.get_irright()));
        mf.SetTextField(myrootview.findViewById(R.id.irear), Integer.toString(mf.vehicle.get_irear()));
        mf.SetTextField(myrootview.findViewById(R.id.iturret), Integer.toString(mf.vehicle.get_iturret()));
        mf.SetTextField(myrootview.findViewById(R.id.iturret2), Integer.toString(mf.vehicle.get_iturret2()));
        mf.SetTextField(myrootview.findViewById(R.id.irotor), Integer.toString(mf.vehicle.get_irotor()));

        //TURRETS
        mf.SetCheckbox(myrootview.findViewById(R.id.turret1), mf.vehicle.isTurret1());
        // Both turret boxes are set before their listeners are attached, so the initial state does
        // not call OnArmorPointsChange.
        mf.SetCheckbox(myrootview.findViewById(R.id.turret2), mf.vehicle.isTurret2());
        ((CheckBox) myrootview.findViewById(R.id.turret1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking turret 1 also clears turret 2 in the vehicle and in its box, and
                // disables its armor spinner. The vehicle flag is cleared first, so the turret 2
                // listener sees no difference. The turret 1 armor spinner and the turret 2 box are
                // then enabled only while turret 1 is checked.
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
                    // An empty location is passed because no armor spinner changed, only which
                    // turrets take armor.
                    mf.OnArmorPointsChange("");
                }
            }
        });

        ((CheckBox) myrootview.findViewById(R.id.turret2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turret 2's armor spinner follows its box. The armor change handler is called
                // with no location.
                if (mf.vehicle.isTurret2() != isChecked) {
                    ((Spinner)myrootview.findViewById(R.id.aturret2)).setEnabled(isChecked);
                    mf.OnArmorPointsChange("");
                }
            }
        });

        //ARMOR SPINNERS
        SetArmorSpinners();

        ((Spinner) myrootview.findViewById(R.id.afront)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each armor spinner forwards its own location name only when the selected text
            // differs from the vehicle's points there. For example, front at 20 with "20" selected
            // does nothing.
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
                    // With balance armor checked, the opposite side spinner jumps to the same
                    // position. Both lists are "0" to "400", so the same index means the same
                    // number of points on each side.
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
                    // Mirror of the left side. With balancing on, picking 15 on the right also
                    // selects 15 on the left.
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
                    // Rear left and rear right are balanced the same way as the front sides. These
                    // spinners are written back only while the superheavy armor row is visible.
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
            // Rear armor has no partner to balance with.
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
                    // Written back only while the turret 1 row is visible and its box is checked.
                    // Otherwise WriteBack stores zero armor and zero internals.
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
            // The rotor spinner lists only "0" to "2", so the same value guard works over three
            // entries.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!Integer.toString(mf.vehicle.get_arotor()).equals(parent.getSelectedItem().toString())) {
                    mf.OnArmorPointsChange("arotor");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        //TARCOMP
        mf.SetCheckbox(myrootview.findViewById(R.id.tarcomp), mf.vehicle.getTarcomp());
        // Targeting computer slots and mass as text. SetControlVisibility clears all three vehicle
        // values when the row is hidden below rules level 2.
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
        // The power amplifier has no listener, so it is display-only. Its row shows only when the
        // vehicle has one.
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
        // Blue shield slots and mass as text. The row's visibility is set by SetControlVisibility
        // from rules level and targeting tech base.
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
                        // Mast slots and mass as text. SetConfig shows the mast row only for
                        // V.T.O.L configs above rules level 3.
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
        // The sponson turret also feeds the location list and the turret-lock rule below.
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
        // The pintle mount is passed to getLocations, so it affects where weapons can be mounted.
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
            // The turret lock listener compares isLockedturret with the box and calls OnTurretLock
            // only on a difference.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.vehicle.isLockedturret() != isChecked) {
                    mf.OnTurretLock();
                }
            }
        });

        // Turret lock applies only to omni vehicles that have turret 1, turret 2 or a sponson
        // turret. WriteBack stores false whenever this row is hidden.
        if (mf.vehicle.isOmni() && ((mf.vehicle.isTurret1()) || (mf.vehicle.isTurret2()) || (mf.vehicle.isSponsonturret()))) {
            myrootview.findViewById(R.id.turretlock_row_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.turretlock_row).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.turretlock_row_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.turretlock_row).setVisibility(View.GONE);
        }

        //Case
        mf.SetTextField(myrootview.findViewById(R.id.case_eq_crits), Integer.toString(mf.vehicle.get_case_eq_crits()));
        // CASE slots and mass as text. WriteBack sets them itself: 1 slot and 0.5 t when checked,
        // 0 and 0.0 with internal tech base 1.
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
        // Built from the targeting tech base. The MML and SRM spinners below reuse this same list
        // object.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcslrm),mf.vehicle.getLrmfcstype(),lrmfcstypes);
        ((Spinner) myrootview.findViewById(R.id.fcslrm)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!mf.vehicle.getLrmfcstype().equals(parent.getSelectedItem().toString())) {
                    // After the fire control changes, the weapon list for the current tab is
                    // rebuilt so matching missile entries take the variant chosen for that fire
                    // control (see ChangeWeaponSelectTab).
                    mf.OnFCSChange("LRM");
                    ChangeWeaponSelectTab(weaponselect_tab);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        // MML fire control shares lrmfcstypes. Only its stored value and the "MML" tag differ from
        // the LRM spinner.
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

        // MRM fire control has its own list from getMrmfcstypes, also from the targeting tech
        // base.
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

        // Each of the five tab buttons rebuilds the weapon and location lists only when its tab is
        // not already selected.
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
        // Fifty-one entries, "0" to "50", so a spinner index equals the count. EditWeapon's
        // setSelection(cnt) and AddWeapon's reset to index 1 ("1") rely on this.
        for (int i=0;i<=50;i++) {
            addweapon_counts.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_cnt), "1", addweapon_counts);

        ((Button) myrootview.findViewById(R.id.addweapon_rules)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the weapon type id by the spinner's position in weapontypes, so the
                // spinner and the list must stay in step.
                int type = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                mf.mfc.ShowRules(type);
            }
        });

        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shows the same rules text as the rules button. It returns true so
                // the press is consumed.
                int type = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                mf.mfc.ShowRules(type);
                return true;
            }
        });

        //LOCATIONS DEPENDANT ON CONFIG and TURRETS
        locations = mf.vc.getLocations(mf.vehicle.isTurret1(), mf.vehicle.isTurret2(), mf.vehicle.isSponsonturret(), mf.vehicle.isPintle_mount(), mf.vehicle.isMast_eq(), mf.vehicle.get_config().contains("V.T.O.L"),weaponselect_tab);
        // The first location list uses tab 0, and "Body" is preselected.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_location), "Body",locations);

        //AMMO SPINNER
        ammocounts = new ArrayList<>();
        // Ammo starts as an empty list with its cell hidden. The type listener fills it through
        // RefreshAmmo.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_ammo), "1", ammocounts);
        myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);

        // The first weapon list for tab 0 comes straight from the database. The non-weapon,
        // excluded-part, custom-id and fire-control handling is applied only when
        // ChangeWeaponSelectTab refills this list.
        weapontypes = MFVehicleEditor.db.getVehicleWeapons(0,mf.vehicle.getRuleslevel(),mf.vehicle.getTechbase(),mf.vehicle.get_config());
        // The adapter receives weapontypes and both tech bases. ChangeWeaponSelectTab updates the
        // tech bases with setTechbase before notifying it.
        sa2 = new VehicleWeaponListAdapter(getActivity(), R.layout.weaponlist_item, weapontypes,mf.vehicle.getTechbase(),mf.vehicle.getTechbase_internal());
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setAdapter(sa2);
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each type selection first rebuilds the ammo choices for that weapon.
                RefreshAmmo(pos);
                int type = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                // One-only equipment hides the count spinner, sets it to "1" and shows a fixed
                // label in its place. Any other type brings the spinner back.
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
                // Ammo is read only while its cell is visible, so a weapon without ammo passes 0.
                // An edit index of -1 marks a new entry.
                int cnt = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
                int ammo = 0;
                if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility() == View.VISIBLE){
                    ammo = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
                }
                int pos  = ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                String location = ((Spinner) myrootview.findViewById(R.id.addweapon_location)).getSelectedItem().toString();
                int id = weapontypes.get(pos).get_id();

                AddWeapon(cnt,location, id, pos, ammo, -1);
            }
        });

        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_okbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the same fields as the add button. A failed ammo read is caught and leaves
                // ammo at 0.
                int cnt = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
                String location = ((Spinner) myrootview.findViewById(R.id.addweapon_location)).getSelectedItem().toString();
                int ammo = 0;
                try {
                    if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility() == View.VISIBLE) {
                        ammo = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
                    }
                } catch (Exception e) { }
                int pos  = ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                int id = weapontypes.get(pos).get_id();
                // Passes modifyweapon_pos so AddWeapon handles the call as an edit of that entry.
                // AddWeapon then restores the add button.
                AddWeapon(cnt,location, id, pos, ammo, modifyweapon_pos);
            }
        });

        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_cancelbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves edit mode without touching the vehicle by bringing back the add button
                // and hiding OK and cancel.
                myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
            }
        });

        //INIT ADDEQ
        eqcnts =new ArrayList<>();
        // Four hundred half-ton steps from 0.5 to 200.0, written with Double.toString.
        // RefreshEquipments later refills the list with dc text.
        for (double i=0.5;i<=200;i+=0.5) {
            eqcnts.add(Double.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addeq_mass), "1", eqcnts);
        // Suggested names for the equipment name field. Any text of three or more characters is
        // accepted.
        List<String> eqs = new ArrayList<>();
        eqs.add("Cargo Bay Capacity");
        eqs.add("Infantry Compartment");
        eqs.add("Miscellaneous Equipment");
        mf.SetCustomAcField_w_Datasource("", myrootview.findViewById(R.id.addeq_name),"", eqs);

        ((ImageButton) myrootview.findViewById(R.id.addeq)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any comma becomes a dot before parsing, since RefreshEquipments fills the list
                // through dc and a locale's decimal comma would otherwise break
                // Double.parseDouble. For example, "1,5" parses as 1.5.
                double mass = Double.parseDouble(((Spinner) myrootview.findViewById(R.id.addeq_mass)).getSelectedItem().toString().replace(",","."));
                // Names shorter than three characters are refused with a notice, and nothing is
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
        // summaryfield was emptied just before, so building the view again does not stack a second
        // panel. The panel is inflated with no parent and added by hand.
        summaries =(LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        (summaries.findViewById(R.id.summary_status)).setOnClickListener(new View.OnClickListener() {
            // Tapping the summary status opens mf's problem list.
            @Override
            public void onClick(View v) {
                mf.OpenProblemList();
            }
        });

        // Both tables are built once here and rebuilt by RefreshDetail after each change.
        RefreshWeaponTable();
        RefreshEquipmentTable();

        // The editor panels are shown only when mf has a vehicle selected, that is when selectedid
        // is not -1. Otherwise the inactive overlay stays up.
        if (mf.selectedid!=-1) ActivateEditor();
        SetName(mf.vehicle.get_name(),mf.vehicle.get_varnt());
        // Runs last because it touches the section strips of the fully built view.
        SetColorCodes();

        // Marks in mf that this page's view has been built.
        mf.battletechfragment_active = true;

        return myrootview;
    }

    /**
     * Inflates the editor menu and keeps the save and cancel items.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.vehicleeditorfragment, menu);

        savebutton=menu.findItem(R.id.action_save);
        cancelbutton=menu.findItem(R.id.action_cancel);
    }

    public boolean OptionsItemSelected(MenuItem item){
        // Six menu ids are handled and return true. Any other id returns false.
        switch(item.getItemId()){
            case R.id.action_downloadrecsheet:
                mf.PrintVehicleAdhoc();
                return true;
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            case R.id.action_textformat:
                mf.ShowExport(mf.vehicle);
                return true;
            case R.id.action_save:
                mf.SaveVehicle();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedinstancestate){
        super.onViewCreated(view, savedinstancestate);

        // Runs after onCreateView, so the widgets exist before a requested vehicle is opened. A
        // requestid of -2 or any value above -1 opens a vehicle, while -1 and values below -2 open
        // nothing.
        if(mf.requestid>-1||mf.requestid==-2){
            mf.OpenVehicle(mf.requestid, mf.constraint);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Summaries are refreshed on every resume, so totals changed while the page was away show
        // when it returns.
        PrintSummaries();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Copies mf.vehicle into every widget, the reverse of WriteBack. With reconfiguremove it also
     * rebuilds the walk and jump lists first and the config rows (SetConfig) midway. It ends by
     * refreshing this page's and the detail fragment's summaries and rebuilding both tables.
     */
    public void RefreshDetail(boolean reconfiguremove, boolean reset) {
        // Does nothing when mf or the vehicle is null. myrootview and mf.detailfragment must
        // already exist.
        if(mf!=null&&mf.vehicle!=null){
            mf.SetTextField(myrootview.findViewById(R.id.name),mf.vehicle.get_name().toUpperCase());
            mf.SetTextField(myrootview.findViewById(R.id.varnt),mf.vehicle.get_varnt().toUpperCase());
            if(reconfiguremove) {
                // Runs before the walk and jump spinners are set, so the values to select are in
                // the lists.
                ChangeMovement();
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.walking),Integer.toString(mf.vehicle.getNum_walking()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumping),Integer.toString(mf.vehicle.getNum_jumping()));
            mf.SetTextField(myrootview.findViewById(R.id.running),mf.vehicle.get_running());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumpjettype),mf.vehicle.getJumpjettype());
            // The jet type cell shows only with jump MP above zero and no UMU, the same rule as
            // the UMU listener.
            if (mf.vehicle.getNum_jumping()>0&&!mf.vehicle.isUmu()) {
                myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
            }
            final String enginetype_name= mf.vc.EnginetypeToName(mf.vehicle.get_enginetype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.enginetype),enginetype_name);
            mf.SetTextField(myrootview.findViewById(R.id.enginerating),Integer.toString(mf.vehicle.get_enginerating()));
            mf.SetTextField(myrootview.findViewById(R.id.suspensionfactor),Integer.toString(mf.vehicle.getSuspensionfactor()));
            mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger),mf.vehicle.isSupercharger());
            // The lift/dive row shows only while its mass is above 0.0, with the box checked and
            // its name and mass filled.
            if (mf.vehicle.getLiftdiveequipment_mass()>0.0){
                myrootview.findViewById(R.id.liftdiveequipment_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.liftdiveequipment_row).setVisibility(View.VISIBLE);
                ((CheckBox)myrootview.findViewById(R.id.liftdiveequipment)).setChecked(true);
                mf.SetTextField(myrootview.findViewById(R.id.liftdiveequipment),mf.vehicle.getLiftdiveequipment_name());
                mf.SetTextField(myrootview.findViewById(R.id.liftdiveequipment_mass),Double.toString(mf.vehicle.getLiftdiveequipment_mass()));
            }else{
                myrootview.findViewById(R.id.liftdiveequipment_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.liftdiveequipment_row).setVisibility(View.GONE);
            }
            // The rotor cell is shown and set only for V.T.O.L configs. WriteBack stores "" for
            // the rotor type while it is hidden.
            if(mf.vehicle.get_config().contains("V.T.O.L")){
                myrootview.findViewById(R.id.rotortype_cell).setVisibility(View.VISIBLE);
                mf.SetCustomSpinner(myrootview.findViewById(R.id.rotortype),mf.vehicle.getRotortype());
            }else{
                myrootview.findViewById(R.id.rotortype_cell).setVisibility(View.GONE);
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.mso_dune_buggy),mf.vehicle.isMso_dune_buggy());
            mf.SetCheckbox(myrootview.findViewById(R.id.mso_flotation_hull),mf.vehicle.isMso_flotation_hull());
            mf.SetCheckbox(myrootview.findViewById(R.id.mso_environmental_sealing),mf.vehicle.isMso_environmental_sealing());
            mf.SetCheckbox(myrootview.findViewById(R.id.mso_fully_amphibious),mf.vehicle.isMso_fully_amphibious());
            mf.SetCheckbox(myrootview.findViewById(R.id.mso_limited_amphibious),mf.vehicle.isMso_limited_amphibious());
            mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_front),mf.vehicle.isTrailer_hitch_front());
            mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_rear),mf.vehicle.isTrailer_hitch_rear());
            if(mf.vehicle.isShielding()){
                myrootview.findViewById(R.id.shielding_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.shielding_row).setVisibility(View.VISIBLE);
                mf.SetCheckbox(myrootview.findViewById(R.id.shielding),mf.vehicle.isShielding());
                mf.SetTextField(myrootview.findViewById(R.id.shielding_crits),Integer.toString(mf.vehicle.get_shieldingcrits()));
                mf.SetTextField(myrootview.findViewById(R.id.shielding_mass),Double.toString(mf.vehicle.get_shieldingmass()));
            }else{
                myrootview.findViewById(R.id.shielding_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.shielding_row).setVisibility(View.GONE);
            }
            // Internal structure slots and mass come from the vehicle's current totals.
            mf.SetTextField(myrootview.findViewById(R.id.internal_crits),Integer.toString(mf.vehicle.get_internalcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.internal_mass),Double.toString(mf.vehicle.get_internalmass()));
            // The turret structure rows show only when each turret exists. Turret 2 is labeled
            // "Chin Turret" on V.T.O.L configs and "Rear Turret" otherwise.
            if(mf.vehicle.isTurret1()){
                myrootview.findViewById(R.id.turret1_structure_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.turret1_structure_row).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.turret1_mass),Double.toString(mf.vehicle.getTurretmass()));
            }else{
                myrootview.findViewById(R.id.turret1_structure_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.turret1_structure_row).setVisibility(View.GONE);
            }
            if(mf.vehicle.isTurret2()){
                myrootview.findViewById(R.id.turret2_structure_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.turret2_structure_row).setVisibility(View.VISIBLE);
                if(mf.vehicle.get_config().contains("V.T.O.L")){
                    mf.SetTextField(myrootview.findViewById(R.id.turret2name), "Chin Turret");
                }else {
                    mf.SetTextField(myrootview.findViewById(R.id.turret2name), "Rear Turret");
                }
                mf.SetTextField(myrootview.findViewById(R.id.turret2_mass),Double.toString(mf.vehicle.getTurret2mass()));
            }else{
                myrootview.findViewById(R.id.turret2_structure_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.turret2_structure_row).setVisibility(View.GONE);
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.cockpit),mf.vehicle.getCockpittype());
            mf.SetTextField(myrootview.findViewById(R.id.cockpitmass),Double.toString(mf.vehicle.get_cockpitmass()));
            // The crew list is handed over again with the current crew value, so the spinner picks
            // up a list that ChangeSpinners may have rebuilt.
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crew),mf.vehicle.get_crew(),crew);
            // When minimum crew exceeds standard crew both are shown. For example, standard 3 with
            // minimum 4 reads "3 (4)".
            if (mf.vehicle.getMincrew()>mf.vehicle.getStandard_crew()) {
                mf.SetTextField(myrootview.findViewById(R.id.crew_size), Integer.toString(mf.vehicle.getStandard_crew()) + " (" + Integer.toString(mf.vehicle.getMincrew()) + ")");
            }else{
                mf.SetTextField(myrootview.findViewById(R.id.crew_size), Integer.toString(mf.vehicle.getStandard_crew()));
            }
            mf.SetTextField(myrootview.findViewById(R.id.crewcrits),Integer.toString(mf.vehicle.get_crewcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.crewmass),Double.toString(mf.vehicle.get_crewmass()));
            mf.SetTextField(myrootview.findViewById(R.id.heatsink_capacity),Integer.toString(mf.vehicle.get_heatsink_capacity()));
            mf.SetTextField(myrootview.findViewById(R.id.heatsink_fixed),Integer.toString(mf.vehicle.getBonusheatsinks()));
            // NormalizeMixed strips the tech base tag from the stored code before the name lookup,
            // as in onCreateView.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_type),mf.vc.HeatsinktypeToName(NormalizeMixed(mf.vehicle.getHstype())));
            // SetConfig runs before the superheavy, turret 2 and rotor row checks below, because
            // those checks read the row visibility that SetConfig sets.
            if(reconfiguremove) {
                SetConfig();
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_type), mf.vc.ArmortypeToName(NormalizeMixed(mf.vehicle.get_armor_type())));
            // With fractional accounting the tonnage is shown in a text field and the half-ton
            // spinner is hidden. WriteBack also skips reading the spinner in that case.
            if(mf.vehicle.isFractionalaccounting()){
                myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_fractional),Double.toString(mf.vehicle.get_armor_tonnage()));
            }else {
                myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.VISIBLE);
                mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_tonnage),Double.toString(mf.vehicle.get_armor_tonnage()));
            }
            mf.SetTextField(myrootview.findViewById(R.id.armor_points),Integer.toString(mf.vehicle.get_armor_points()));
            mf.SetTextField(myrootview.findViewById(R.id.armor_crits),Integer.toString(mf.vehicle.get_armor_crits()));
            // Remaining points are made INVISIBLE rather than GONE under fractional accounting, so
            // the cell keeps its place in the layout.
            if(mf.vehicle.isFractionalaccounting()){
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.INVISIBLE);
            }else{
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining),Integer.toString(mf.vehicle.getArmor_points_remaining()));
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.armored_motive_system),mf.vehicle.isArmored_motive_system());
            mf.SetTextField(myrootview.findViewById(R.id.armored_motive_system_crits),Integer.toString(mf.vehicle.getArmored_motive_system_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.armored_motive_system_mass),Double.toString(mf.vehicle.getArmored_motive_system_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.tarcomp),mf.vehicle.getTarcomp());
            mf.SetTextField(myrootview.findViewById(R.id.tarcomp_crits),Integer.toString(mf.vehicle.get_tarcomp_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.tarcomp_mass),Double.toString(mf.vehicle.get_tarcomp_mass()));
            if(mf.vehicle.isPoweramplifier()){
                myrootview.findViewById(R.id.poweramplifier_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
                mf.SetCheckbox(myrootview.findViewById(R.id.poweramplifier),mf.vehicle.isPoweramplifier());
                mf.SetTextField(myrootview.findViewById(R.id.poweramplifier_mass),Double.toString(mf.vehicle.get_poweramplifiermass()));
            }else{
                myrootview.findViewById(R.id.poweramplifier_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.blueshield),mf.vehicle.isBlueshield());
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_crits),Integer.toString(mf.vehicle.get_blueshield_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_mass),Double.toString(mf.vehicle.get_blueshield_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.sponsonturret),mf.vehicle.isSponsonturret());
            mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_crits),Integer.toString(mf.vehicle.getSponsonturret_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_mass),Double.toString(mf.vehicle.getSponsonturret_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.pintlemount),mf.vehicle.isPintle_mount());
            mf.SetTextField(myrootview.findViewById(R.id.pintlemount_mass),Double.toString(mf.vehicle.getPintle_mount_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.mast_eq),mf.vehicle.isMast_eq());
            mf.SetTextField(myrootview.findViewById(R.id.mast_eq_crits),Integer.toString(mf.vehicle.get_mast_eq_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.mast_eq_mass),Double.toString(mf.vehicle.get_mast_eq_mass()));
            mf.SetTextField(myrootview.findViewById(R.id.case_eq_crits),Integer.toString(mf.vehicle.get_case_eq_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.case_eq_mass),Double.toString(mf.vehicle.get_case_eq_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.case_eq),mf.vehicle.isCase_eq());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcslrm),mf.vehicle.getLrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmml),mf.vehicle.getMmlfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcssrm),mf.vehicle.getSrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmrm),mf.vehicle.getMrmfcstype());
            mf.SetTextField(myrootview.findViewById(R.id.ifront),Integer.toString(mf.vehicle.get_ifront()));
            mf.SetTextField(myrootview.findViewById(R.id.ileft),Integer.toString(mf.vehicle.get_ileft()));
            mf.SetTextField(myrootview.findViewById(R.id.iright),Integer.toString(mf.vehicle.get_iright()));
            mf.SetTextField(myrootview.findViewById(R.id.irear),Integer.toString(mf.vehicle.get_irear()));
            mf.SetTextField(myrootview.findViewById(R.id.iturret),Integer.toString(mf.vehicle.get_iturret()));
            // Rebuilds every armor list before the selections below, so each stored point value
            // has an entry to select.
            SetArmorSpinners();
            mf.SetCustomSpinner(myrootview.findViewById(R.id.afront),Integer.toString(mf.vehicle.get_afront()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aleft),Integer.toString(mf.vehicle.get_aleft()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aright),Integer.toString(mf.vehicle.get_aright()));
            // Rear-side internals and armor apply only while the superheavy row is visible. The
            // side armor spinners are set again in this branch.
            if(myrootview.findViewById(R.id.superheavy_armor_row).getVisibility()==View.VISIBLE){
                mf.SetTextField(myrootview.findViewById(R.id.irright),Integer.toString(mf.vehicle.get_irright()));
                mf.SetTextField(myrootview.findViewById(R.id.irleft),Integer.toString(mf.vehicle.get_irleft()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aleft),Integer.toString(mf.vehicle.get_aleft()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aright),Integer.toString(mf.vehicle.get_aright()));
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arear),Integer.toString(mf.vehicle.get_arear()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aturret),Integer.toString(mf.vehicle.get_aturret()));
            // Turret 2 internals and armor are refreshed only while its row is visible, as laid
            // out by SetConfig.
            if(myrootview.findViewById(R.id.turret2_row).getVisibility()==View.VISIBLE){
                mf.SetTextField(myrootview.findViewById(R.id.iturret2),Integer.toString(mf.vehicle.get_iturret2()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aturret2),Integer.toString(mf.vehicle.get_aturret2()));
            }
            if(myrootview.findViewById(R.id.rotor_row).getVisibility()==View.VISIBLE){
                mf.SetTextField(myrootview.findViewById(R.id.irotor),Integer.toString(mf.vehicle.get_irotor()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.arotor),Integer.toString(mf.vehicle.get_arotor()));
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.turret1),mf.vehicle.isTurret1());
            mf.SetCheckbox(myrootview.findViewById(R.id.turret2),mf.vehicle.isTurret2());
            // The turret 1 armor spinner is usable only while the vehicle has turret 1.
            myrootview.findViewById(R.id.aturret).setEnabled(mf.vehicle.isTurret1());
            if(myrootview.findViewById(R.id.turret2_row).getVisibility()==View.VISIBLE){
                myrootview.findViewById(R.id.aturret2).setEnabled(mf.vehicle.isTurret2());
                // On V.T.O.L configs the chin turret box is usable without turret 1, since
                // SetConfig hides the turret 1 row there. Otherwise turret 2 and its armor depend
                // on turret 1.
                if(mf.vehicle.get_config().contains("V.T.O.L")){
                    ((CheckBox)myrootview.findViewById(R.id.turret2)).setEnabled(true);
                }else{
                    ((CheckBox)myrootview.findViewById(R.id.turret2)).setEnabled(mf.vehicle.isTurret1());
                    ((Spinner)myrootview.findViewById(R.id.aturret2)).setEnabled(mf.vehicle.isTurret1());
                }
            }
            // Same turret lock rule as in onCreateView: omni with turret 1, turret 2 or a sponson
            // turret. The box is set only while its row shows.
            if(mf.vehicle.isOmni()&&(mf.vehicle.isTurret1()||mf.vehicle.isTurret2()||mf.vehicle.isSponsonturret())){
                myrootview.findViewById(R.id.turretlock_row_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.turretlock_row).setVisibility(View.VISIBLE);
                mf.SetCheckbox(myrootview.findViewById(R.id.lock_turrets),mf.vehicle.lockedturret);
            }else{
                myrootview.findViewById(R.id.turretlock_row_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.turretlock_row).setVisibility(View.GONE);
            }
            PrintSummaries();
            // The detail fragment's summaries are refreshed too, so mf.detailfragment must be set
            // before this runs.
            mf.detailfragment.PrintSummaries();
            RefreshWeaponTable();
            RefreshEquipmentTable();
        }
    }

	/**
	 * Hides the click-blocking overlay and shows the summary and the scrolling editor.
	 */
	public void ActivateEditor(){
		myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.vehicledetailscroll).setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of ActivateEditor: the overlay covers the page and the panels are removed from
	 * layout.
	 */
	public void DeactivateEditor() {
		myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
		myrootview.findViewById(R.id.vehicledetailscroll).setVisibility(View.GONE);
	}

	/**
	 * Rebuilds each option list in place after the tech base, rules level or config changes, and
	 * notifies each spinner's adapter. It pulls walk MP back into range, then refreshes the weapon
	 * tab and the locations.
	 */
	public void ChangeSpinners(){
		// Walking spinner
		int minwalk = 1;
		walks.clear();
		// A trailer, or a vehicle whose walk maximum is 0, may stand still, so "0" becomes the
		// lowest walk choice.
		if (mf.vehicle.get_config().contains("Trailer") || mf.vehicle.get_walking_max()==0)
			minwalk = 0;
		for (int i = minwalk;i<=mf.vehicle.get_walking_max();i++)
			walks.add(Integer.toString(i));
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.walking)).getAdapter()).notifyDataSetChanged();
		// Walk above the new maximum drops to the maximum, and run becomes ceil(walk*1.5). For
		// example, a maximum of 5 gives walk 5 and run 8 (7.5 rounded up), before
		// CalculateMovement and the run field update.
		if (mf.vehicle.getNum_walking()>mf.vehicle.get_walking_max()) {
			mf.vehicle.setNum_walking(mf.vehicle.get_walking_max());
			mf.vehicle.set_walking(Integer.toString(mf.vehicle.get_walking_max()));
			mf.vehicle.setNum_running((int)Math.ceil(mf.vehicle.getNum_walking()*1.5));
			mf.CalculateMovement();
			mf.SetTextField(myrootview.findViewById(R.id.running), mf.vehicle.get_running());
		}
		// Walk below the new minimum rises to it. A minimum of 1 gives walk 1 and run ceil(1.5) =
		// 2.
		if (mf.vehicle.getNum_walking()<minwalk) {
			mf.vehicle.setNum_walking(minwalk);
			mf.vehicle.set_walking(Integer.toString(minwalk));
			mf.vehicle.setNum_running((int)Math.ceil(mf.vehicle.getNum_walking()*1.5));
			mf.CalculateMovement();
			mf.SetTextField(myrootview.findViewById(R.id.running), mf.vehicle.get_running());
		}
		// Jumping spinner
		jumps.clear();
		// Below rules level 3 the only jump choice is "0". Otherwise the choices run from 0 to the
		// jump maximum.
		if (mf.vehicle.getRuleslevel()<3) 
			jumps.add("0");
		else {
			for (int i = 0;i<=mf.vehicle.get_jumping_max();i++)
				jumps.add(Integer.toString(i));
		}
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.jumping)).getAdapter()).notifyDataSetChanged();
		// Find engine types of vehicle and populate list
		enginetypes.clear();
		List<String>temp;
		// Engine choices come from the engine tech base, while heat sinks, jump jets, cockpits and
		// armor use their own tech base getters below.
		temp=mf.vc.getEnginetypes(mf.vehicle.getTechbase_engine(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		enginetypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.enginetype)).getAdapter()).notifyDataSetChanged();
		// Find heatsink types of vehicle and populate list
		heatsinktypes.clear();
		temp=mf.vc.getHeatsinktypes(mf.vehicle.getTechbase_heatsink(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		heatsinktypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.heatsink_type)).getAdapter()).notifyDataSetChanged();
		// Find jumpjet types of vehicle and populate list
		jumpjettypes.clear();
		temp=mf.vc.getJumpjettypes(mf.vehicle.getTechbase_internal(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		jumpjettypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.jumpjettype)).getAdapter()).notifyDataSetChanged();
		// Find cockpit types of vehicle and populate list
		cockpittypes.clear();
		temp=mf.vc.getCockpits(mf.vehicle.getTechbase_internal(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		cockpittypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.cockpit)).getAdapter()).notifyDataSetChanged();
		// Find crew quantity for vehicle and populate list
		if (mf.vehicle.getRuleslevel()>2) 
			myrootview.findViewById(R.id.crew).setEnabled(true);
		else 
			myrootview.findViewById(R.id.crew).setEnabled(false);
		// Crew choices depend on the cockpit and engine, so the list is rebuilt after the cockpit
		// list.
		crew.clear();
		// "0" crew is offered only for drone, SRCS or no-cockpit setups, a drone OS, or a trailer
		// whose engine type contains "No Engine".
		if (mf.vehicle.get_cockpits().contains("Drone") || 
				mf.vehicle.get_cockpits().contains("SRCS") ||
				mf.vehicle.hasdroneos || 
				(mf.vehicle._config.contains("Trailer") && mf.vehicle._enginetype.contains("No Engine")) ||
				mf.vehicle._cockpits.contains("No Cockpit"))
			crew.add("0");
		// Every vehicle gets "1" to "49" after the optional "0".
		for (int i = 1;i<50;i++) {
			crew.add(Integer.toString(i));
		}
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.crew)).getAdapter()).notifyDataSetChanged();
		// Find armor type of vehicle and populate list
		armortypes.clear();
		temp=mf.vc.getArmortypes(mf.vehicle.getTechbase_armor(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		armortypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.armor_type)).getAdapter()).notifyDataSetChanged();
		// Find lrm FCS type of vehicle and populate lists
		lrmfcstypes.clear();
		// One refill serves three spinners, so all three adapters are notified.
		temp=mf.vc.getLrmfcstypes(mf.vehicle.getTechbase_targeting(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		lrmfcstypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcslrm)).getAdapter()).notifyDataSetChanged();
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcsmml)).getAdapter()).notifyDataSetChanged();
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcssrm)).getAdapter()).notifyDataSetChanged();
		// Find mrm FCS types of vehicle and populate list
		mrmfcstypes.clear();
		temp=mf.vc.getMrmfcstypes(mf.vehicle.getTechbase_targeting(),mf.vehicle.getRuleslevel(),mf.vehicle.get_config());
		mrmfcstypes.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcsmrm)).getAdapter()).notifyDataSetChanged();
		
		// The weapon list is rebuilt for the current tab, since the rules level and tech base
		// decide which weapons are offered.
		ChangeWeaponSelectTab(weaponselect_tab);
		
		// Find allowed locations for weapons and populate locations list
		locations.clear();
		// Locations are rebuilt from the current turret, sponson, pintle, mast and V.T.O.L state
		// and the current tab.
		temp=mf.vc.getLocations(mf.vehicle.isTurret1(),mf.vehicle.isTurret2(),mf.vehicle.isSponsonturret(),mf.vehicle.isPintle_mount(),mf.vehicle.isMast_eq(),mf.vehicle.get_config().contains("V.T.O.L"),weaponselect_tab);
		locations.addAll(temp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.addweapon_location)).getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Shows or hides option rows by rules level, targeting tech base and config. It then clears
	 * the vehicle values of any equipment whose row ended up hidden, so a hidden option keeps no
	 * slots or mass. The clearing steps read visibility set earlier in this method, so their order
	 * matters.
	 */
	public void SetControlVisibility() {

		// Without an engine the supercharger box is disabled, and WriteBack then stores no
		// supercharger because it requires the box to be enabled.
		if (mf.vehicle.get_enginetype().contains("No Engine"))
			myrootview.findViewById(R.id.engine_supercharger).setEnabled(false);
		else 
			myrootview.findViewById(R.id.engine_supercharger).setEnabled(true);
		// JumpJet type and jumping spinners show only at ruleslevel 4+ for tracked, hover, wheeled and WiGE vehicles
		if (mf.vehicle.getRuleslevel()>=4 && (mf.vehicle.get_config().contains("Tracked")||mf.vehicle.get_config().contains("Hovercraft")||mf.vehicle.get_config().contains("Wheel")||mf.vehicle.get_config().contains("WiGE"))) {
			myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.jumping_cell).setVisibility(View.VISIBLE);
		} else {
			// Jumping spinners hide otherwise
			myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
			myrootview.findViewById(R.id.jumping_cell).setVisibility(View.GONE);
		}
		// Below rules level 2 the targeting computer and CASE rows are hidden, and the clearing
		// step below wipes the targeting computer's values.
		if (mf.vehicle.getRuleslevel()<2) {
			myrootview.findViewById(R.id.tarcomp_row_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.case_eq_row_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.tarcomp_row).setVisibility(View.GONE);
			myrootview.findViewById(R.id.case_eq_row).setVisibility(View.GONE);
		} 
		else {
			myrootview.findViewById(R.id.tarcomp_row_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.tarcomp_row).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.case_eq_row_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.case_eq_row).setVisibility(View.VISIBLE);
		}
		// The blue shield row shows from rules level 3 up, unless the targeting tech base is 1.
		if (mf.vehicle.getRuleslevel()>=3 && mf.vehicle.getTechbase_targeting()!=1)
			myrootview.findViewById(R.id.blueshield_row).setVisibility(View.VISIBLE);
		else 
			myrootview.findViewById(R.id.blueshield_row).setVisibility(View.GONE);
		// Below rules level 4 the supercharger, armored motive system and sponson rows are hidden.
		if (mf.vehicle.getRuleslevel()<4) {
			myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.GONE);
			myrootview.findViewById(R.id.armored_motive_system_row_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.armored_motive_system_row).setVisibility(View.GONE);
			myrootview.findViewById(R.id.sponsonturret_row_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.sponsonturret_row).setVisibility(View.GONE);
		} 
		else {
			myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.VISIBLE);
			// The same box is labeled "Jet Booster" for V.T.O.L configs and "Supercharger"
			// otherwise, matching the engine spec names WriteBack stores.
			if(mf.vehicle.get_config().contains("V.T.O.L"))
				((CheckBox)myrootview.findViewById(R.id.engine_supercharger)).setText("Jet Booster");
			else
				((CheckBox)myrootview.findViewById(R.id.engine_supercharger)).setText("Supercharger");
			myrootview.findViewById(R.id.armored_motive_system_row_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.armored_motive_system_row).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.sponsonturret_row_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.sponsonturret_row).setVisibility(View.VISIBLE);
		}
		// Fire control rows need rules level 2 or higher. When hidden, all four fire control types
		// are set to "None" below.
		if (mf.vehicle.getRuleslevel()<2) {
			myrootview.findViewById(R.id.fcsrow_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.fcsrow).setVisibility(View.GONE);
		} 
		else {
			myrootview.findViewById(R.id.fcsrow_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.fcsrow).setVisibility(View.VISIBLE);
		}
		// A missing turret gets zero armor as well as a disabled spinner, so armor is not left on
		// a turret that does not exist.
		if (mf.vehicle.isTurret1())
			myrootview.findViewById(R.id.aturret).setEnabled(true);
		else {
			myrootview.findViewById(R.id.aturret).setEnabled(false);
			mf.vehicle.set_aturret(0);
		}
		if (mf.vehicle.isTurret2())
			myrootview.findViewById(R.id.aturret2).setEnabled(true);
		else {
			myrootview.findViewById(R.id.aturret2).setEnabled(false);
			mf.vehicle.set_aturret2(0);
		}
		// Clear equipment whose controls are hidden
		if(myrootview.findViewById(R.id.tarcomp_row).getVisibility()==View.GONE) {
			mf.vehicle.setTarcomp(false);
			mf.vehicle.set_tarcomp_crits(0);
			mf.vehicle.set_tarcomp_mass(0.0);
		}
		// A hidden blue shield row clears the flag, slots and mass.
		if(myrootview.findViewById(R.id.blueshield_row).getVisibility()==View.GONE) {
			mf.vehicle.setBlueshield(false);
			mf.vehicle.set_blueshield_crits(0);
			mf.vehicle.set_blueshield_mass(0.0);
		}
		// A hidden supercharger clears its own values and resets the engine spec to "N/A" with
		// zero spec slots and mass.
		if(myrootview.findViewById(R.id.engine_supercharger).getVisibility()==View.GONE) {
			mf.vehicle.setSupercharger(false);
			mf.vehicle.set_supercharger_crits(0);
			mf.vehicle.set_supercharger_mass(0.0);
			mf.vehicle.set_enginespec("N/A");
			mf.vehicle.set_enginespeccrits(0);
			mf.vehicle.set_enginespecmass(0.0);
		}
		// A hidden fire control row sets every fire control type to "None".
		if(myrootview.findViewById(R.id.fcsrow).getVisibility()==View.GONE) {
			mf.vehicle.setLrmfcstype("None");
			mf.vehicle.setSrmfcstype("None");
			mf.vehicle.setMrmfcstype("None");
			mf.vehicle.setMmlfcstype("None");
		}
	}

	public void SetName(String gun,String varnt){
		// Guarded on myrootview, so it may be called before the view exists and then does nothing.
		if(myrootview!=null){
			((TextView)myrootview.findViewById(R.id.name)).setText(gun.toUpperCase());
			((TextView)myrootview.findViewById(R.id.varnt)).setText(varnt.toUpperCase());
		}
	}

	public boolean getEquipmentChecked(int viewid,int checkeditemid){
		// A hidden row reads as false whatever its box shows. For example, a checked targeting
		// computer box in a GONE row writes false.
		if(myrootview.findViewById(viewid).getVisibility()==View.VISIBLE)
			return ((CheckBox)myrootview.findViewById(checkeditemid)).isChecked();
		else
			return false;
	}

    /**
     * Copies widget state into mf.vehicle. It runs in separate try blocks for movement, heat,
     * structure, armor, and equipment with fire control, so a failure in one is logged and the
     * others still run. Hidden rows write false or zero.
     */
    public void WriteBack()
    {
        // Skipped until mf.loadcomplete is set, so widgets that are still being filled are not
        // written into the vehicle.
        if (!mf.loadcomplete)
            return;

        Exception e = null;
        try {
            // Spinner text is parsed, so each spinner's list entries must be plain integer
            // strings.
            String tentative_walking = ((Spinner) myrootview.findViewById(R.id.walking)).getSelectedItem().toString();
            String tentative_jumping = "0";
            // Jump MP is read only while its cell is visible. Otherwise it stays "0", and a failed
            // read also leaves "0".
            if (myrootview.findViewById(R.id.jumping_cell).getVisibility()== View.VISIBLE) {
                try {
                    tentative_jumping = ((Spinner) myrootview.findViewById(R.id.jumping)).getSelectedItem().toString();
                } catch (Exception ex) {
                }
            }
            try {
                mf.vehicle.setNum_walking(Integer.parseInt(tentative_walking));
                // Running MP is derived as ceil(walk*1.5). Walk 4 gives run 6 and walk 5 gives run
                // 8.
                mf.vehicle.setNum_running((int) Math.ceil(mf.vehicle.getNum_walking() * 1.5));
                mf.vehicle.setNum_jumping( Integer.parseInt(tentative_jumping));
                Integer.toString(mf.vehicle.getNum_running());
                // The supercharger counts only when its box is both enabled and visible, so a
                // disabled box for an engineless vehicle stores false.
                if (myrootview.findViewById(R.id.engine_supercharger).isEnabled() && myrootview.findViewById(R.id.engine_supercharger).getVisibility() == View.VISIBLE)
                    mf.vehicle.setSupercharger(((CheckBox) myrootview.findViewById(R.id.engine_supercharger)).isChecked());
                else
                    mf.vehicle.setSupercharger(false);
                // The engine spec follows the supercharger flag: "N/A" when off, "Jet Booster" for
                // V.T.O.L configs and "Engine Supercharger" for any other config.
                if (!mf.vehicle.isSupercharger())
                    mf.vehicle.set_enginespec("N/A");
                else if (mf.vehicle.get_config().contains("V.T.O.L"))
                    mf.vehicle.set_enginespec("Jet Booster");
                else
                    mf.vehicle.set_enginespec("Engine Supercharger");
                // A jet type is kept only with jump MP above zero. Otherwise "" is stored.
                if (mf.vehicle.getNum_jumping() > 0)
                    mf.vehicle.setJumpjettype(((Spinner) myrootview.findViewById(R.id.jumpjettype)).getSelectedItem().toString());
                else
                    mf.vehicle.setJumpjettype("");
                // The spinner holds names and the vehicle holds codes, so EnginetypeToCode
                // converts the selection.
                mf.vehicle.set_enginetype(mf.vc.EnginetypeToCode(((Spinner) myrootview.findViewById(R.id.enginetype)).getSelectedItem().toString()));

                if (myrootview.findViewById(R.id.rotortype_cell).getVisibility() == View.VISIBLE) {
                    mf.vehicle.setRotortype(((Spinner) myrootview.findViewById(R.id.rotortype)).getSelectedItem().toString());
                } else {
                    mf.vehicle.setRotortype("");
                }
                // Hitches are written from the boxes only while their row is visible. SetConfig
                // hides the row for hover, V.T.O.L, naval and WiGE configs.
                if (myrootview.findViewById(R.id.trailer_hitch_row).getVisibility() == View.VISIBLE) {
                    mf.vehicle.setTrailer_hitch_front(((CheckBox) myrootview.findViewById(R.id.trailer_hitch_front)).isChecked());
                    mf.vehicle.setTrailer_hitch_rear(((CheckBox) myrootview.findViewById(R.id.trailer_hitch_rear)).isChecked());
                } else {
                    mf.vehicle.setTrailer_hitch_front(false);
                    mf.vehicle.setTrailer_hitch_rear(false);
                }
                // Motive system options apply only above rules level 2. Each one is read only
                // while its box is visible, and every flag is cleared at lower levels.
                if (mf.vehicle.getRuleslevel()>2) {
                    if (myrootview.findViewById(R.id.mso_limited_amphibious).getVisibility() == View.VISIBLE)
                        mf.vehicle.setMso_limited_amphibious(((CheckBox) myrootview.findViewById(R.id.mso_limited_amphibious)).isChecked());
                    else
                        mf.vehicle.setMso_limited_amphibious(false);
                    if (myrootview.findViewById(R.id.mso_fully_amphibious).getVisibility() == View.VISIBLE)
                        mf.vehicle.setMso_fully_amphibious(((CheckBox) myrootview.findViewById(R.id.mso_fully_amphibious)).isChecked());
                    else
                        mf.vehicle.setMso_fully_amphibious(false);
                    if (myrootview.findViewById(R.id.mso_flotation_hull).getVisibility() == View.VISIBLE)
                        mf.vehicle.setMso_flotation_hull(((CheckBox) myrootview.findViewById(R.id.mso_flotation_hull)).isChecked());
                    else
                        mf.vehicle.setMso_flotation_hull(false);
                    if (myrootview.findViewById(R.id.mso_dune_buggy).getVisibility() == View.VISIBLE)
                        mf.vehicle.setMso_dune_buggy(((CheckBox) myrootview.findViewById(R.id.mso_dune_buggy)).isChecked());
                    else
                        mf.vehicle.setMso_dune_buggy(false);
                    if (myrootview.findViewById(R.id.mso_environmental_sealing).getVisibility() == View.VISIBLE)
                        mf.vehicle.setMso_environmental_sealing(((CheckBox) myrootview.findViewById(R.id.mso_environmental_sealing)).isChecked());
                    else
                        mf.vehicle.setMso_environmental_sealing(false);
                }
                else {
                    mf.vehicle.setMso_flotation_hull(false);
                    mf.vehicle.setMso_limited_amphibious(false);
                    mf.vehicle.setMso_fully_amphibious(false);
                    mf.vehicle.setMso_environmental_sealing(false);
                    mf.vehicle.setMso_dune_buggy(false);
                }
            } catch (Exception ex) {
                e = ex;
            }
        } catch (Exception ex) {
            e = ex;
        }
        if (e != null)
            Log.d("Movement save exception", e.getMessage());
        try
        {
            // Heat sink names are converted back to codes. A failure here is logged and does not
            // stop the structure and armor steps.
            mf.vehicle.setHstype(mf.vc.HeatsinktypeToCode(((Spinner)myrootview.findViewById(R.id.heatsink_type)).getSelectedItem().toString()));
        }
        catch (Exception ex)
        {
            Log.d("Heat save exception",ex.getMessage());
        }
        try
        {
            // The cockpit is stored twice, as the display name and as the code from CockpitToCode.
            mf.vehicle.setCockpittype( ((Spinner)myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString());
            mf.vehicle.set_cockpits(mf.vc.CockpitToCode(((Spinner)myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString()));

            mf.vehicle.set_crew(((Spinner)myrootview.findViewById(R.id.crew)).getSelectedItem().toString());
            // Turret lock is stored only while its row is visible, which requires an omni vehicle
            // with a turret or sponson.
            if (myrootview.findViewById(R.id.turretlock_row).getVisibility() == View.VISIBLE) {
                mf.vehicle.setLockedturret(((CheckBox) myrootview.findViewById(R.id.lock_turrets)).isChecked());
            } else {
                mf.vehicle.setLockedturret(false);
            }

        }
        catch (Exception ex)
        {
            Log.d("Structure save",ex.getMessage());
        }
        try
        {
            mf.vehicle.set_armor_type(mf.vc.ArmortypeToCode(((Spinner)myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString()));

            // Under fractional accounting the tonnage is not taken from the half-ton spinner,
            // which RefreshDetail hides in that mode.
            if (!mf.vehicle.isFractionalaccounting())
                mf.vehicle.set_armor_tonnage(Double.parseDouble(((Spinner) myrootview.findViewById(R.id.armor_tonnage)).getSelectedItem().toString()));
            // A hidden armored motive system row clears its flag, slots and mass. A visible one
            // stores only the box.
            if (myrootview.findViewById(R.id.armored_motive_system_row).getVisibility()==View.VISIBLE)
            {
                mf.vehicle.setArmored_motive_system(((CheckBox)myrootview.findViewById(R.id.armored_motive_system)).isChecked());
            }
            else
            {
                mf.vehicle.setArmored_motive_system(false);
                mf.vehicle.setArmored_motive_system_crits(0);
                mf.vehicle.setArmored_motive_system_mass(0.0);
            }
            // Front, side and rear armor are always parsed from the spinners, whose lists run from
            // "0" to "400".
            mf.vehicle.set_afront(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.afront)).getSelectedItem().toString()));
            mf.vehicle.set_aleft(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aleft)).getSelectedItem().toString()));
            mf.vehicle.set_aright(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aright)).getSelectedItem().toString()));
            mf.vehicle.set_arear(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arear)).getSelectedItem().toString()));


            // Turret 1 armor is kept only when its row is visible and the box is checked.
            // Otherwise both armor and internals become zero.
            if (myrootview.findViewById(R.id.turret1_row).getVisibility() == View.VISIBLE) {
                mf.vehicle.setTurret1(((CheckBox)myrootview.findViewById(R.id.turret1)).isChecked());
                if (((CheckBox)myrootview.findViewById(R.id.turret1)).isChecked())
                    mf.vehicle.set_aturret(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aturret)).getSelectedItem().toString()));
                else {
                    mf.vehicle.set_aturret(0);
                    mf.vehicle.set_iturret(0);
                }
            }
            else {
                mf.vehicle.set_aturret(0);
                mf.vehicle.set_iturret(0);
            }

            // Turret 2 follows the same rule with its own row, box and armor spinner.
            if (myrootview.findViewById(R.id.turret2_row).getVisibility() == View.VISIBLE) {
                mf.vehicle.setTurret2(((CheckBox)myrootview.findViewById(R.id.turret2)).isChecked());
                if (((CheckBox)myrootview.findViewById(R.id.turret2)).isChecked())
                    mf.vehicle.set_aturret2(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aturret2)).getSelectedItem().toString()));
                else {
                    mf.vehicle.set_aturret2(0);
                    mf.vehicle.set_iturret2(0);
                }
            }
            else {
                mf.vehicle.set_aturret2(0);
                mf.vehicle.set_iturret2(0);
            }

            // Rotor armor is read only while the rotor row, shown for V.T.O.L, is visible.
            // Otherwise rotor armor and internals become zero.
            if (myrootview.findViewById(R.id.rotor_row).getVisibility()==View.VISIBLE)
                mf.vehicle.set_arotor(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arotor)).getSelectedItem().toString()));
            else {
                mf.vehicle.set_arotor(0);
                mf.vehicle.set_irotor(0);
            }

            // Rear-side armor exists only while the superheavy row is visible. Otherwise all four
            // rear-side armor and internal values become zero.
            if (myrootview.findViewById(R.id.superheavy_armor_row).getVisibility()== View.VISIBLE)
            {
                mf.vehicle.set_arleft(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arleft)).getSelectedItem().toString()));
                mf.vehicle.set_arright(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arright)).getSelectedItem().toString()));
            }
            else
            {
                mf.vehicle.set_arleft(0);
                mf.vehicle.set_arright(0);
                mf.vehicle.set_irleft(0);
                mf.vehicle.set_irright(0);
            }
        }
        catch (Exception ex)
        {
            Log.d("Armor save exception",ex.getMessage());
        }
        try
        {
            // Each option is true only when its row is visible and its box is checked (see
            // getEquipmentChecked).
            mf.vehicle.setTarcomp(getEquipmentChecked(R.id.tarcomp_row,R.id.tarcomp));
            mf.vehicle.setBlueshield(getEquipmentChecked(R.id.blueshield_row,R.id.blueshield));
            mf.vehicle.setSponsonturret(getEquipmentChecked(R.id.sponsonturret_row,R.id.sponsonturret));
            mf.vehicle.setPintle_mount(getEquipmentChecked(R.id.pintlemount_row,R.id.pintlemount));
            mf.vehicle.setMast_eq(getEquipmentChecked(R.id.mast_row,R.id.mast_eq));
            // With internal tech base 1, CASE is always set at 0 slots and 0.0 t, whatever the box
            // shows.
            if (mf.vehicle.getTechbase_internal()==1)
            {
                mf.vehicle.setCase_eq(true);
                mf.vehicle.set_case_eq_crits(0);
                mf.vehicle.set_case_eq_mass(0.0d);
            }
            else
            if(getEquipmentChecked(R.id.case_eq_row,R.id.case_eq))
            {
                // Otherwise a checked CASE box in a visible row costs 1 slot and 0.5 t.
                mf.vehicle.setCase_eq(true);
                mf.vehicle.set_case_eq_crits(1);
                mf.vehicle.set_case_eq_mass(0.5);
            }
            else
            {
                mf.vehicle.setCase_eq(false);
                mf.vehicle.set_case_eq_crits(0);
                mf.vehicle.set_case_eq_mass(0.0d);
            }

            try
            {
                // Below rules level 2 every fire control type is "None". Otherwise each is copied
                // from its spinner as a name.
                if (mf.vehicle.getRuleslevel()<2)
                {
                    mf.vehicle.setLrmfcstype("None");
                    mf.vehicle.setSrmfcstype("None");
                    mf.vehicle.setMrmfcstype("None");
                    mf.vehicle.setMmlfcstype("None");
                }
                else {
                    mf.vehicle.setLrmfcstype(((Spinner) myrootview.findViewById(R.id.fcslrm)).getSelectedItem().toString());
                    mf.vehicle.setSrmfcstype(((Spinner) myrootview.findViewById(R.id.fcssrm)).getSelectedItem().toString());
                    mf.vehicle.setMrmfcstype(((Spinner) myrootview.findViewById(R.id.fcsmrm)).getSelectedItem().toString());
                    mf.vehicle.setMmlfcstype(((Spinner) myrootview.findViewById(R.id.fcsmml)).getSelectedItem().toString());
                }
            }
            catch (Exception ex)
            {
                Log.d("FCS save exception",ex.getMessage());
            }
        }
        catch (Exception ex)
        {
            Log.d("Targeting save",ex.getMessage());
        }
    }

    /**
     * Writes slot and mass totals for each section as "N slot" and "X.Xt", then hands the panel to
     * mf for the overall summary. It returns early without mf or a vehicle but needs myrootview.
     */
    public void PrintSummaries()
    {
        if (mf == null)
            return;
        if (mf.vehicle == null)
            return;

        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_crits), Integer.toString(mf.vehicle.getMovementcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_mass), dc.format(mf.vehicle.getMovementtons()) + "t");
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_crits), Integer.toString(mf.vehicle.getHeatcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_mass), dc.format(mf.vehicle.getHeattons()) + "t");
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_crits), Integer.toString(mf.vehicle.getStructurecrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass), dc.format(mf.vehicle.getStructuretons()) + "t");
        // Armor totals include the armored motive system. For example, 2 armor slots plus 1 motive
        // slot shows "3 slot".
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_crits), Integer.toString(mf.vehicle.get_armor_crits()+mf.vehicle.armored_motive_system_crits) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_mass), dc.format(mf.vehicle.get_armor_tonnage()+mf.vehicle.armored_motive_system_mass) + "t");
        // Weapon totals include targeting slots and mass.
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_crits), Integer.toString(mf.vehicle.getWeaponcrits()+mf.vehicle.getTargetingcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_mass), dc.format(mf.vehicle.getWeapontons()+mf.vehicle.getTargetingtons()) + "t");
        mf.SetTextField(myrootview.findViewById(R.id.equipment_summary_crits), Integer.toString(mf.vehicle.getOtherequipment_crits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.equipment_summary_mass), dc.format(mf.vehicle.getOtherequipment_mass()) + "t");

        // summaries is null if onCreateView returned early without a vehicle.
        mf.PrintSummaries(summaries);
    }

    /**
     * Gives each armor spinner its own new list and selects the vehicle's value. The eight
     * location lists run from "0" to "400", so a position equals its point value, which the
     * balance-armor mirroring relies on.
     */
    public void SetArmorSpinners()
    {
        // Runs CalculateFactors on the vehicle before any armor value is read for selection.
        mf.vehicle.CalculateFactors();
        int i;
        List<String> list;

        list  =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.afront),Integer.toString(mf.vehicle.get_afront()),list);

        list  =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aleft),Integer.toString(mf.vehicle.get_aleft()),list);

        list  =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aright),Integer.toString(mf.vehicle.get_aright()),list);

        list  =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arleft),Integer.toString(mf.vehicle.get_arleft()),list);

        list  =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arright),Integer.toString(mf.vehicle.get_arright()),list);

        list =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arear),Integer.toString(mf.vehicle.get_arear()),list);

        list =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aturret),Integer.toString(mf.vehicle.get_aturret()),list);

        list =  new ArrayList<>();
        for (i=0;i<=400;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aturret2),Integer.toString(mf.vehicle.get_aturret2()),list);

        list =  new ArrayList<>();
        // The rotor spinner offers only "0" to "2", so a rotor armor value above 2 has no matching
        // entry.
        for (i=0;i<=2;i++)
            list.add(Integer.toString(i));
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arotor),Integer.toString(mf.vehicle.get_arotor()),list);
    }

    /**
     * Lays out the rows that depend on config and rules level: rotor, turrets, mast, superheavy
     * rear sides, trailer hitches and motive options. It also clears vehicle flags tied to rows it
     * hides. Returns at once without a vehicle.
     */
    public void SetConfig() {
        if (mf.vehicle == null) {
            return;
        }
        if (mf.vehicle.get_config().contains("V.T.O.L")) {
            myrootview.findViewById(R.id.rotor_row).setVisibility(LinearLayout.VISIBLE);
            // V.T.O.L configs have no turret 1 row, and the vehicle's turret 1 flag is cleared to
            // match.
            myrootview.findViewById(R.id.turret1_row).setVisibility(LinearLayout.GONE);
            mf.vehicle.setTurret1(false);

            // Above rules level 3 a V.T.O.L gets the chin turret, using the turret 2 box, and the
            // mast row. Otherwise both rows are hidden.
            if (mf.vehicle.getRuleslevel() > 3) {
                ((CheckBox) myrootview.findViewById(R.id.turret2)).setText("Chin Turret");
                myrootview.findViewById(R.id.turret2_row).setVisibility(LinearLayout.VISIBLE);
                myrootview.findViewById(R.id.mast_row_divider).setVisibility(LinearLayout.VISIBLE);
                myrootview.findViewById(R.id.mast_row).setVisibility(LinearLayout.VISIBLE);
                myrootview.findViewById(R.id.turret2).setEnabled(true);
            } else {
                myrootview.findViewById(R.id.turret2_row).setVisibility(LinearLayout.GONE);
                myrootview.findViewById(R.id.mast_row_divider).setVisibility(LinearLayout.GONE);
                myrootview.findViewById(R.id.mast_row).setVisibility(LinearLayout.GONE);
            }
        } else // non-VTOL
        {
            // Every other config shows turret 1, hides the rotor and mast, and above rules level 3
            // offers turret 2 as the "Rear Turret".
            myrootview.findViewById(R.id.rotor_row).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.mast_row_divider).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.mast_row).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.turret1_row).setVisibility(LinearLayout.VISIBLE);
            if (mf.vehicle.getRuleslevel() > 3) {
                myrootview.findViewById(R.id.turret2_row).setVisibility(LinearLayout.VISIBLE);
                ((CheckBox) myrootview.findViewById(R.id.turret2)).setText("Rear Turret");
            } else {
                myrootview.findViewById(R.id.turret2_row).setVisibility(LinearLayout.GONE);
            }
        }
        // Superheavy configs other than V.T.O.L split the sides into fore and rear. The side
        // labels change and the rear-side armor row appears.
        if (mf.vehicle.isSuperheavy() && !mf.vehicle.get_config().contains("V.T.O.L")) {
            ((TextView) myrootview.findViewById(R.id.ileft_label)).setText("Fore Left");
            ((TextView) myrootview.findViewById(R.id.iright_label)).setText("Fore Right");
            myrootview.findViewById(R.id.superheavy_armor_row).setVisibility(LinearLayout.VISIBLE);
        } else {
            ((TextView) myrootview.findViewById(R.id.ileft_label)).setText("Left");
            ((TextView) myrootview.findViewById(R.id.iright_label)).setText("Right");
            myrootview.findViewById(R.id.superheavy_armor_row).setVisibility(LinearLayout.GONE);
        }

        // Hover, V.T.O.L, submarine, surface, WiGE and hydrofoil configs take no trailer hitch.
        // The row is hidden and both vehicle flags are cleared.
        if (mf.vehicle.get_config().contains("Hovercraft") ||
                mf.vehicle.get_config().contains("V.T.O.L") ||
                mf.vehicle.get_config().contains("Submarine") ||
                mf.vehicle.get_config().contains("Surface") ||
                mf.vehicle.get_config().contains("WiGE") ||
                mf.vehicle.get_config().contains("Hydrofoil")) {
            myrootview.findViewById(R.id.trailer_hitch_row_divider).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.trailer_hitch_row).setVisibility(LinearLayout.GONE);
            mf.vehicle.setTrailer_hitch_front(false);
            mf.vehicle.setTrailer_hitch_rear(false);
        } else {
            myrootview.findViewById(R.id.trailer_hitch_row_divider).setVisibility(LinearLayout.VISIBLE);
            myrootview.findViewById(R.id.trailer_hitch_row).setVisibility(LinearLayout.VISIBLE);
            // A tractor gets the rear hitch checked and a trailer the front hitch. Neither rule
            // unchecks a hitch that is already set.
            if (mf.vehicle.get_config().contains("Tractor")) {
                mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_rear), true);
            }
            if (mf.vehicle.get_config().contains("Trailer")) {
                mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_front), true);
            }
        }

        // Motive system options appear from rules level 3 up, and then each box shows only for the
        // configs it fits.
        if (mf.vehicle.getRuleslevel() < 3) {
            myrootview.findViewById(R.id.motive_system_options_row_divider).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.motive_system_options_row).setVisibility(LinearLayout.GONE);
        } else {
            myrootview.findViewById(R.id.motive_system_options_row_divider).setVisibility(LinearLayout.VISIBLE);
            myrootview.findViewById(R.id.motive_system_options_row).setVisibility(LinearLayout.VISIBLE);
            // Both amphibious options show only for configs containing "Wheel" or "Track".
            if (!mf.vehicle.get_config().contains("Wheel") && !mf.vehicle.get_config().contains("Track")) {
                myrootview.findViewById(R.id.mso_fully_amphibious).setVisibility(LinearLayout.GONE);
                myrootview.findViewById(R.id.mso_limited_amphibious).setVisibility(LinearLayout.GONE);
            } else {
                myrootview.findViewById(R.id.mso_fully_amphibious).setVisibility(LinearLayout.VISIBLE);
                myrootview.findViewById(R.id.mso_limited_amphibious).setVisibility(LinearLayout.VISIBLE);
            }
            // The dune buggy option shows only for configs containing "Wheel".
            if (mf.vehicle.get_config().contains("Wheel")) {
                myrootview.findViewById(R.id.mso_dune_buggy).setVisibility(LinearLayout.VISIBLE);
            } else {
                myrootview.findViewById(R.id.mso_dune_buggy).setVisibility(LinearLayout.GONE);
            }
            // The flotation hull option shows only for hover, V.T.O.L and WiGE configs.
            if (mf.vehicle.get_config().contains("Hover") || mf.vehicle.get_config().contains("V.T.O.L") || mf.vehicle.get_config().contains("WiGE")) {
                myrootview.findViewById(R.id.mso_flotation_hull).setVisibility(LinearLayout.VISIBLE);
            } else {
                myrootview.findViewById(R.id.mso_flotation_hull).setVisibility(LinearLayout.GONE);
            }
            // Environmental sealing is offered for every config except those containing
            // "Submarine".
            if (mf.vehicle.get_config().contains("Submarine")) {
                myrootview.findViewById(R.id.mso_environmental_sealing).setVisibility(LinearLayout.GONE);
            } else {
                myrootview.findViewById(R.id.mso_environmental_sealing).setVisibility(LinearLayout.VISIBLE);
            }

        }
    }

    /**
     * Applies a config change in a fixed order: default crew and trailer overrides,
     * CalculateFactors, row layout, option lists, hitch cleanup, then WriteBack and the armor
     * tonnage range. oldvalue is the previous config string, used to detect leaving "Trailer".
     */
    public void ChangeConfig(String oldvalue) {
        // Default crew is mass / 15 rounded up, written with Double.toString. A 40-ton vehicle
        // gets ceil(2.67) = 3.
        mf.vehicle.set_crew(Double.toString(Math.ceil(mf.vehicle.get_mass() / 15.0)));
        // A trailer overrides that: no crew, engine type "No Engine", and walk and jump maxima of
        // 0.
        if (mf.vehicle.get_config().contains("Trailer")) {
            mf.vehicle.set_crew("0");
            mf.vehicle.set_enginetype("No Engine");
            mf.vehicle.set_walking_max(0);
            mf.vehicle.set_jumping_max(0);
        }
        // Leaving the trailer config sets the engine type back to "Fusion".
        if (oldvalue.contains("Trailer") && !mf.vehicle.get_config().contains("Trailer")) {
            mf.vehicle.set_enginetype("Fusion");
        }
        // Runs before SetConfig and ChangeSpinners, which read the vehicle's maxima and flags to
        // lay out rows and lists.
        mf.vehicle.CalculateFactors();
        SetConfig();
        ChangeSpinners();
        // A trailer's engine spinner moves to its first entry after ChangeSpinners has rebuilt the
        // engine list.
        if (mf.vehicle.get_config().contains("Trailer")) {
            ((Spinner) myrootview.findViewById(R.id.enginetype)).setSelection(0);
        }
        // Leaving the trailer config for anything other than a tractor unchecks both hitch boxes
        // while their row shows. SetConfig leaves them checked.
        if (oldvalue.contains("Trailer") && !mf.vehicle.get_config().contains("Trailer") && !mf.vehicle.get_config().contains("Tractor") && myrootview.findViewById(R.id.trailer_hitch_row).getVisibility() == LinearLayout.VISIBLE) {
            mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_front), false);
            mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_rear), false);
        }
        // WriteBack copies the rebuilt widget state into the vehicle before the armor tonnage
        // range is recomputed.
        WriteBack();
        ChangeArmorMass();
    }

    /**
     * Rebuilds the walk and jump choices for the current config and maxima. Walk starts at 0 for a
     * trailer or a zero maximum, and at 1 otherwise.
     */
    public void ChangeMovement() {
        walks.clear();
        int min = 1;
        if (mf.vehicle.get_config().contains("Trailer")) min = 0;
        if (mf.vehicle.get_walking_max() == 0) min = 0;
        for (int w = min; w <= mf.vehicle.get_walking_max(); w++) {
            walks.add(Integer.toString(w));
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.walking)).getAdapter()).notifyDataSetChanged();
        // Full jump choices are offered only above rules level 2 for tracked, hover, wheeled and
        // WiGE configs. Every other case reduces the list to "0".
        if (mf.vehicle.getRuleslevel() > 2 && (mf.vehicle.get_config().contains("Tracked") || mf.vehicle.get_config().contains("Hovercraft") || mf.vehicle.get_config().contains("Wheel") || mf.vehicle.get_config().contains("WiGE"))) {
            jumps.clear();
            for (int w = 0; w <= mf.vehicle.get_jumping_max(); w++) {
                jumps.add(Integer.toString(w));
            }
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumping)).getAdapter()).notifyDataSetChanged();
        } else {
            jumps.clear();
            jumps.add("0");
        }
    }

    public void ChangeArmorMass() {
        // The range is rebuilt only when the maximum is above zero. For example, a maximum of 7.3
        // gives "0.0" to "7.0", 15 entries. A zero maximum leaves the old list as it is.
        if (mf.vehicle.get_maxarmor_tons() > 0) {
            armor_tons.clear();
            for (double a = 0; a <= mf.vehicle.get_maxarmor_tons(); a += 0.5) {
                armor_tons.add(Double.toString(a));
            }
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.armor_tonnage)).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Selects a weapon category tab. It recolors the five tab buttons, refills the location and
     * weapon type lists for that tab, and leaves edit mode. ChangeSpinners, the fire control
     * listeners and EditWeapon call it to rebuild the lists.
     */
    public void ChangeWeaponSelectTab(int iweaponselect_tab) {
        // Stored first, because getLocations and getVehicleWeapons below both take the tab number.
        weaponselect_tab = iweaponselect_tab;
        if (weaponselect_tab == 0) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(SELECTEDCOLOR);
        } else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(INACTIVECOLOR);

        if (weaponselect_tab == 1) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(SELECTEDCOLOR);
        } else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(INACTIVECOLOR);

        if (weaponselect_tab == 2) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(SELECTEDCOLOR);
        } else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(INACTIVECOLOR);

        if (weaponselect_tab == 3) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(SELECTEDCOLOR);
        } else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(INACTIVECOLOR);

        if (weaponselect_tab == 4) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(SELECTEDCOLOR);
        } else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(INACTIVECOLOR);

        // WEAPON LOCATIONS:
        locations.clear();
        // Locations depend on the tab as well as the mounts, so they are rebuilt together with the
        // weapon types.
        List<String> tmp = mf.vc.getLocations(mf.vehicle.isTurret1(), mf.vehicle.isTurret2(), mf.vehicle.isSponsonturret(),
                mf.vehicle.isPintle_mount(), mf.vehicle.isMast_eq(), mf.vehicle.get_config().contains("V.T.O.L"), weaponselect_tab);
        locations.addAll(tmp);

        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_location)).getAdapter()).notifyDataSetChanged();

        // WEAPON TYPES
        weapontypes.clear();
        // Refills weapontypes in place so sa2, which holds the same list, sees the change after
        // notifyDataSetChanged.
        for (Mechtech_wpn w : MFVehicleEditor.db.getVehicleWeapons(weaponselect_tab, mf.vehicle.getRuleslevel(), mf.vehicle.getTechbase(), mf.vehicle.get_config())) {
            // Drops non-weapons, ids in EXCLUDED_PARTS and, when mf.hidecustoms is set, every id
            // of 99999 or above.
            if (!mf.vc.IsNonWeapon(w.get_id()) && !Arrays.asList(VehicleCommon.EXCLUDED_PARTS).contains(w.get_id()) && (!mf.hidecustoms || w.get_id() < 99999)) {
                Mechtech_wpn tmpw = w;
                // With an LRM fire control chosen, entries named LRM or LR Torpedo take the
                // variant GetArtemisVariant returns for that fire control, unless the name matches
                // NON_ARTEMIS_MISSILES.
                if (!mf.vehicle.lrmfcstype.equals("None") && (tmpw._wpn_name.contains("LRM") || tmpw._wpn_name.contains("LR Torpedo"))) {
                    if (!MFCommon.stringContainsItemFromList(tmpw._wpn_name, VehicleCommon.NON_ARTEMIS_MISSILES)) {
                        tmpw = VehicleCommon.GetArtemisVariant(mf.vehicle.lrmfcstype, tmpw);
                    }
                }
                // SRM and SR Torpedo entries follow the same rule with the SRM fire control. tmpw
                // carries any earlier replacement into each later check.
                if (!mf.vehicle.srmfcstype.equals("None") && (tmpw._wpn_name.contains("SRM") || tmpw._wpn_name.contains("SR Torpedo"))) {
                    if (!MFCommon.stringContainsItemFromList(tmpw._wpn_name, VehicleCommon.NON_ARTEMIS_MISSILES)) {
                        tmpw = VehicleCommon.GetArtemisVariant(mf.vehicle.srmfcstype, tmpw);
                    }
                }
                // MML and MRM entries take their fire control variant with no exclusion list.
                if (!mf.vehicle.mmlfcstype.equals("None") && (tmpw._wpn_name.contains("MML"))) {
                    tmpw = VehicleCommon.GetArtemisVariant(mf.vehicle.mmlfcstype, tmpw);
                }
                if (!mf.vehicle.mrmfcstype.equals("None") && (tmpw._wpn_name.contains("MRM"))) {
                    tmpw = VehicleCommon.GetArtemisVariant(mf.vehicle.mrmfcstype, tmpw);
                }
                weapontypes.add(tmpw);
            }
        }
        ((VehicleWeaponListAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).setTechbase(mf.vehicle.getTechbase(), mf.vehicle.getTechbase_internal());
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).notifyDataSetChanged();
        // With no weapon types for the tab, the add button and add row are hidden, so nothing can
        // be added from an empty list.
        if (weapontypes.size() < 1) {
            myrootview.findViewById(R.id.addweapon).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(LinearLayout.GONE);
        } else {
            myrootview.findViewById(R.id.addweapon).setVisibility(LinearLayout.VISIBLE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(LinearLayout.VISIBLE);

        }
        // Any unfinished edit is left. The OK and cancel buttons hide, and the add button keeps
        // the visibility set just above.
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(LinearLayout.GONE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(LinearLayout.GONE);
    }

    /**
     * Builds ammo choices for weapon id wid as text. An id of 0 or below returns an empty list.
     * Standard accounting counts whole bins, and fractional accounting counts single shots from 0
     * to 200.
     */
    public List<String> getAmmoCounts(int wid) {
        List<String> ammocounts = new ArrayList<>();
        if (wid > 0) {
            // Looks the weapon up in vc's hash by id, so a positive id that is missing there
            // leaves wpn null.
            Mechtech_wpn wpn = mf.vc.mechtech_wpn_hash.get(wid);
            // halftons:
            if (!mf.vehicle.isFractionalaccounting()) {
                // onespace is the shot count of one bin: the weapon's ammo value, or half of it
                // rounded down for HALFTONAMMO_WEAPONS. Ammo 15 on a half-ton weapon gives 7.
                int onespace = (int) (Arrays.asList(AeroCommon.HALFTONAMMO_WEAPONS).contains(wpn._id) ? Math.floor(wpn._ammo / 2) : Math.floor(wpn._ammo));
                // Weapons with scale 1 or a non-whole ammo value count single shots, so onespace
                // is 1.
                if (wpn._wpn_scale == 1 || wpn._ammo != Math.floor(wpn._ammo)) onespace = 1;
                // Fifty-one multiples of one bin. With 10 shots per bin the choices are "0", "10",
                // up to "500", and EditWeapon turns stored shots back into an index by dividing.
                for (int i = 0; i <= 50; i++) {
                    ammocounts.add(Integer.toString(i * onespace));
                }
            } else {
                for (int i = 0; i <= 200; i++) {
                    ammocounts.add(Integer.toString(i));
                }
            }
        }
        return ammocounts;
    }

    public void RefreshAmmo(int index) {
        // Weapons with ammo show the cell and get their own choices. Others hide it and leave the
        // single entry "0".
        if (weapontypes.get(index).get_ammo() > 0) {
            myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(LinearLayout.VISIBLE);
            ammocounts.clear();
            ammocounts.addAll(getAmmoCounts(weapontypes.get(index)._id));
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
        } else {
            myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(LinearLayout.GONE);
            ammocounts.clear();
            ammocounts.add("0");
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the equipment mass choices for the accounting mode. Fractional accounting counts
     * hundredths from 0.01 to 50.00 (5000 entries), and standard counts halves from 0.5 to 50 (100
     * entries).
     */
    public void RefreshEquipments() {
        eqcnts.clear();
        if (mf.vehicle.isFractionalaccounting()) {
            // Counting whole numbers and dividing by 100 avoids the drift that adding 0.01
            // repeatedly would build up over 5000 steps.
            for (double a = 1; a <= 5000; a++) {
                eqcnts.add(dc.format(a / 100.0));
            }
        } else {
            for (double a = 0.5; a <= 50; a += 0.5) {
                eqcnts.add(dc.format(a));
            }
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addeq_mass)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Rebuilds the weapon table from the vehicle's weapon list, with a header, one row per shown
     * weapon and a totals row, or a "NO WEAPONS" message when none are shown.
     */
    public void RefreshWeaponTable() {
        TableLayout table = myrootview.findViewById(R.id.weapontable);
        table.removeAllViews();

        // The header is added whenever the list has entries, even if every entry is then hidden as
        // a non-weapon.
        if (mf.vehicle.get_Vehicle_weapons().size() > 0) {
            TableRow rowheader = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row_header, null);//HEADER
            ((TextView) rowheader.findViewById(R.id.bt_weaponcnt)).setText("#");
            ((TextView) rowheader.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) rowheader.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) rowheader.findViewById(R.id.bt_weaponheat)).setText("Heat");
            ((TextView) rowheader.findViewById(R.id.bt_weaponcrits)).setText("Space");
            ((TextView) rowheader.findViewById(R.id.bt_weaponmass)).setText("Mass");
            ((TextView) rowheader.findViewById(R.id.bt_modifyweapon)).setText("");
            ((TextView) rowheader.findViewById(R.id.bt_deleteweapon)).setText("");
            table.addView(rowheader);
        }

        // Totals cover only the rows shown, so hidden non-weapons add nothing to count, heat,
        // slots or mass.
        int totalcrits = 0, totalweapons = 0, totalcnt = 0, totalheat = 0;
        double totalmass = 0;
        // index in the full weapon list, hidden entries included
        int i = 0;
        // i counts every entry, hidden ones included, so a row's tag is its index in the full
        // list. For example, with a hidden first entry the second weapon's row is tagged 1.
        for (VehicleWeapon mechweapon : mf.vehicle.get_Vehicle_weapons()) {
            // Non-weapons are skipped unless mf.shownonweapons is set, but i still advances so
            // later tags stay true list indexes.
            if (mf.vc.IsNonWeapon(mechweapon.get_mechtech_wpn_id()) && !mf.shownonweapons) {
                i++;
                continue;
            }
            totalweapons++;

            table.addView((TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_emptyrow, null));

            TableRow rowweapon = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row, null);
            // The tag is what the edit, delete and long-press handlers read to find the weapon in
            // get_Vehicle_weapons.
            rowweapon.setTag(i);
            if (mechweapon.get_weaponcnt() > 0)
                ((TextView) rowweapon.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(mechweapon.get_weaponcnt()));
            else
                ((TextView) rowweapon.findViewById(R.id.bt_weaponcnt)).setText("");
            ((TextView) rowweapon.findViewById(R.id.bt_weaponname)).setText(mechweapon.get_weaponname());
            ((TextView) rowweapon.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // The name view's parent's parent is the TableRow, so the name sits inside
                        // a container within the row. Any failure is ignored and the press is
                        // still consumed.
                        int p = (Integer) ((TableRow) v.getParent().getParent()).getTag();
                        mf.mfc.ShowRules(mf.vehicle.get_Vehicle_weapons().get(p)._mechtech_wpn_id);
                    } catch (Exception ex) {
                    }
                    return true;
                }
            });
            ((TextView) rowweapon.findViewById(R.id.bt_weaponloc)).setText(VehicleCommon.TranslateLoc(mechweapon.get_weaponloc()));
            ((TextView) rowweapon.findViewById(R.id.bt_weaponheat)).setText(mechweapon.getHeat());
            String weaponammo = "";
            // Weapons in SPECAMMO_WEAPONS show the special ammo text from vc. Others show the
            // plain ammo count, and nothing shows when ammo is 0.
            if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(mechweapon.get_mechtech_wpn_id()))
                weaponammo = mf.vc.getSpecAmmo(mechweapon);
            else {
                weaponammo = Integer.toString(mechweapon.get_weaponammo());
            }
            ((TextView) rowweapon.findViewById(R.id.bt_weaponammo)).setText(Html.fromHtml((mechweapon.get_weaponammo() > 0 ? "<b>Ammo:</b> " + weaponammo : "")));
            ((TextView) rowweapon.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(mechweapon.get_weaponcrits()));
            ((TextView) rowweapon.findViewById(R.id.bt_weaponmass)).setText(dc.format(mechweapon.get_weaponmass()));
            ((TextView) rowweapon.findViewById(R.id.bt_wpndesc)).setText("Dmg:" + mechweapon.get_damage() + ", Rng:" + mechweapon.get_rangetxt() + ", TC:" + mechweapon.get_tc());

            // Non-weapon rows, shown only with shownonweapons, get neither an edit nor a delete
            // icon.
            if (!mf.vc.IsNonWeapon(mechweapon.get_mechtech_wpn_id())) {
                // Bay types and the three listed ids cannot be edited. Their edit icon is made
                // invisible, while delete stays available.
                if (Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(mechweapon.get_mechtech_wpn_id())
                || Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(mechweapon.get_mechtech_wpn_id())
                || mechweapon.get_mechtech_wpn_id() == 291
                || mechweapon.get_mechtech_wpn_id() == 343
                || mechweapon.get_mechtech_wpn_id() == 629
                ) {
                    ((ImageView) rowweapon.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) rowweapon.findViewById(R.id.bt_weaponname)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            EditWeapon(((TableRow) v.getParent().getParent()).getTag().toString());
                        }
                    });
                    // The edit icon is wired only for entries with a positive count. Its parent is
                    // the row itself, one level less than the name view.
                    if (mechweapon._weaponcnt > 0) {
                        ((ImageView) rowweapon.findViewById(R.id.bt_modifyweapon)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                EditWeapon(((TableRow) v.getParent()).getTag().toString());
                            }
                        });
                    }
                }

                ((ImageView) rowweapon.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Deletes by the row tag, which is the index in the full weapon list.
                        mf.DeleteWeapon(Integer.parseInt(((TableRow) v.getParent()).getTag().toString()));
                    }
                });
            } else {
                ((ImageView) rowweapon.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                ((ImageView) rowweapon.findViewById(R.id.bt_deleteweapon)).setVisibility(View.INVISIBLE);
            }
            table.addView(rowweapon);

            totalcrits = totalcrits + mechweapon.get_weaponcrits();
            totalmass = totalmass + mechweapon.get_weaponmass();
            totalcnt = totalcnt + mechweapon.get_weaponcnt();
            // Heat is added inside a try, so a weapon whose heat cannot be read leaves the heat
            // total unchanged.
            try {
                totalheat += mechweapon.get_weaponheat();
            } catch (Exception ex) {
            }
            i++;

        }
        // With at least one shown weapon a totals row follows. Otherwise the message row replaces
        // it.
        if (totalweapons > 0) {
            table.addView((TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_emptyrow, null));

            TableRow rowhighlight = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row_header, null);
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(totalcnt));
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponname)).setText("Total");
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponloc)).setText("");
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(totalheat));
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(totalcrits));
            ((TextView) rowhighlight.findViewById(R.id.bt_weaponmass)).setText(dc.format(totalmass));
            ((TextView) rowhighlight.findViewById(R.id.bt_modifyweapon)).setText("");
            ((TextView) rowhighlight.findViewById(R.id.bt_deleteweapon)).setText("");
            table.addView(rowhighlight);
        } else {
            TableRow rowmessage = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_na, null);
            mf.SetTextField(rowmessage.findViewById(R.id.emptyrow_message), ":: NO WEAPONS ::");
            table.addView(rowmessage);
        }
    }

    /**
     * Loads the weapon at list index po into the add controls for editing. It switches to the all
     * tab so every type is listed, and swaps the add button for OK and cancel.
     */
    public void EditWeapon(String po)
    {
        ChangeWeaponSelectTab(0);
        myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);

        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.VISIBLE);

        int p = Integer.parseInt(po);
        // The vehicle entry is mapped by GetNormalWeapon to the id searched for in weapontypes. If
        // no type matches, nothing is selected and modifyweapon_pos keeps its old value.
        int wt =mf.GetNormalWeapon(mf.vehicle.get_Vehicle_weapons().get(p));
        for (int i = 0; i < weapontypes.size(); i++) {
            if (weapontypes.get(i).get_id() == wt) {
                modifyweapon_pos = p;
                ((Spinner)myrootview.findViewById(R.id.addweapon_type)).setSelection(i);

                int cnt = mf.vehicle.get_Vehicle_weapons().get(p).get_weaponcnt();
                String loc = mf.vehicle.get_Vehicle_weapons().get(p).get_weaponloc();

                // Count becomes an index in the "0" to "50" list. Negatives become 0 and counts
                // above 50 select index 49.
                if (cnt < 0) cnt = 0;
                if (cnt > 50) cnt = 49;
                ((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).setSelection(cnt);

                // The stored location is matched by text against the current location list. If
                // none matches, the location selection stays as it was.
                for (int j = 0; j < locations.size(); j++)
                    if (loc.equals(locations.get(j)))
                        ((Spinner)myrootview.findViewById(R.id.addweapon_location)).setSelection(j);

                if (weapontypes.get(i).get_ammo() > 0) {
                    // Fractional accounting or a non-whole ammo value stores single shots, so the
                    // shot count is the index.
                    if (mf.vehicle.isFractionalaccounting() || weapontypes.get(i).get_ammo() != Math.floor(weapontypes.get(i).get_ammo())) { //AMMO unit
                        cnt = mf.vehicle.get_Vehicle_weapons().get(p).get_weaponammo();
                        if (cnt > 50) cnt = 49;
                        ((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).setSelection(cnt);
                    } else { //AMMO bin
                        // Otherwise the stored shots are divided by shots per bin. For example, 30
                        // shots at 10 per bin selects index 3, which is "30" in getAmmoCounts.
                        cnt = mf.vehicle.get_Vehicle_weapons().get(p).get_weaponammo() / (int) Math.floor(weapontypes.get(i).get_ammo());
                        if (cnt > 50) cnt = 49;
                        ((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).setSelection(cnt);
                    }
                }
                break;
            }
        }
    }

    //*****Weapons end

    //*****Equipment begin

    public void RefreshEquipmentTable() {
        // Builds the equipment table like the weapon table, tagging each row with its index in the
        // full equipment list, hidden entries included.
        TableLayout table = myrootview.findViewById(R.id.equipmenttable);
        table.removeAllViews();

        if (mf.vehicle.getVehicle_equipments().size() > 0) {
            TableRow rowheader = (TableRow) View.inflate(getActivity(), R.layout.editor_equipmenttable_row_header, null);//HEADER
            ((TextView) rowheader.findViewById(R.id.bt_equipmentname)).setText("Name");
            ((TextView) rowheader.findViewById(R.id.bt_equipmentmass)).setText("Mass");
            ((TextView) rowheader.findViewById(R.id.bt_deleteequipment)).setText("");
            table.addView(rowheader);
        }

        int cnt = 0;
        double totalmass = 0;
        // index in the full equipment list, hidden entries included
        int i = 0;
        for (VehicleEquipment equipment : mf.vehicle.getVehicle_equipments()) {
            // Entries IsNonEquipment marks are skipped unless mf.shownonweapons is set, and i
            // still advances.
            if (mf.vc.IsNonEquipment(equipment.get_equipment()) && !mf.shownonweapons) {
                i++;
                continue;
            }
            table.addView((TableRow) View.inflate(getActivity(), R.layout.editor_equipmenttable_emptyrow, null));
            TableRow rowequip = (TableRow) View.inflate(getActivity(), R.layout.editor_equipmenttable_row, null);

            rowequip.setTag(i);
            ((TextView) rowequip.findViewById(R.id.bt_equipmentname)).setText(equipment.get_equipment());
            ((TextView) rowequip.findViewById(R.id.bt_equipmentmass)).setText(dc.format(equipment.get_equipmentmass()));
            ((TextView) rowequip.findViewById(R.id.bt_equipmentdesc)).setText("");
            // Only regular equipment can be deleted. Other entries shown here get an invisible
            // delete icon.
            if (!mf.vc.IsNonEquipment(equipment.get_equipment())) {
                ((ImageView) rowequip.findViewById(R.id.bt_deleteequipment)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mf.DeleteEquipment(Integer.parseInt(((TableRow) v.getParent()).getTag().toString()));
                    }
                });
            } else ((ImageView) rowequip.findViewById(R.id.bt_deleteequipment)).setVisibility(View.INVISIBLE);
            table.addView(rowequip);

            totalmass += equipment.get_equipmentmass();
            cnt++;
            i++;
        }
        // cnt counts shown rows only, so a list whose entries are all hidden shows the "NO
        // ADDITIONAL EQUIPMENT" message.
        if (cnt > 0) {
            table.addView((TableRow) View.inflate(getActivity(), R.layout.editor_equipmenttable_emptyrow, null));
            TableRow rowhighlight = (TableRow) View.inflate(getActivity(), R.layout.editor_equipmenttable_row_header, null);
            ((TextView) rowhighlight.findViewById(R.id.bt_equipmentname)).setText("Total");
            ((TextView) rowhighlight.findViewById(R.id.bt_equipmentmass)).setText(dc.format(totalmass));
            ((TextView) rowhighlight.findViewById(R.id.bt_deleteequipment)).setText("");
            table.addView(rowhighlight);
        } else {
            TableRow rowmessage = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_na, null);
            mf.SetTextField(rowmessage.findViewById(R.id.emptyrow_message), ":: NO ADDITIONAL EQUIPMENT ::");
            table.addView(rowmessage);
        }
    }

    //*****Equipment end

    public void OnFractionalAccountingChange() {
        // Both the ammo and the equipment mass choices depend on fractional accounting, so both
        // are rebuilt when it changes.
        RefreshAmmo(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition());
        RefreshEquipments();
    }

    public void ChangeHeatsinks() {
    }

    /**
     * pos indexes weapontypes, while wt is the weapon id checked against the id lists.
     * editweaponindex is -1 for a new entry and the list index when editing.
     */
    public void AddWeapon(final int cnt, String loc, final int wt, final int pos, final int ammo, int editweaponindex) {
        // Stats for the chosen type, the vehicle's mass and config, and its accounting mode are
        // computed first, then CheckEquipmentLocation checks the mount.
        MechCommon.MechStat stats = VehicleCommon.GetStats(weapontypes.get(pos), mf.vehicle.get_mass(), mf.vehicle.get_config(), mf.vehicle.fractionalaccounting);
        String errorcheck = mf.vc.CheckEquipmentLocation(weapontypes.get(pos), stats, loc, mf.vehicle, cnt, ammo);
        // A result containing "error" stops the add and shows the text after its first six
        // characters. Any other result is the location to mount to.
        if (errorcheck.contains("error")) {
            MFCommon.ShowDialog(errorcheck.substring(6), "warning", getActivity());
            return;
        }
        // For one-only equipment, any mounted copy blocks the add, apart from the exception in the
        // comment below.
        if (Arrays.asList(MechCommon.ONLY_ONE_EQUIPMENT).contains(wt))
            for (VehicleWeapon weapon : mf.vehicle.vehicle_weapons) {
                if (weapon._mechtech_wpn_id == wt) {
                    // A copy of a one-only item that is already mounted blocks the add, except
                    // for the entry being edited when cnt is at most 1.
                    if (editweaponindex > -1 && mf.vehicle.get_Vehicle_weapons().get(editweaponindex) == weapon && cnt <= 1) continue;
                    MFCommon.ShowDialog("Only one of this equipment can be mounted.", "warning", getActivity());
                    return;
                }
            }

        // the location check returns the location to mount to
        if (wt == 438) {//Rear-Mounted
            // This id always mounts at "Rear", whatever location was chosen.
            loc = "Rear";
        } else {
            loc = errorcheck;
        }
        // When true, the generic mf.AddWeapon call at the end is skipped. It is set when a size
        // prompt takes over adding or a compatibility warning is shown.
        boolean tonnage = false;
        // Sized items get a unit mass of 1.0 on the shared weapontypes entry, and
        // mf.GetNumberofEquipments is asked with a prompt and two numbers. This method then does
        // not add them itself.
        if (wt == 291) {
            weapontypes.get(pos).set_mass("1.0");
            mf.GetNumberofEquipments("Size of equipment", cnt, loc, weapontypes.get(pos), ammo, editweaponindex, 1, 0);
            tonnage = true;
        }

        // Cargo and infantry bays also get 1 slot as their unit before the "Size of bay" prompt,
        // with 0.5 as the step passed on.
        if (Arrays.asList(VehicleCommon.CARGO_BAYS_TYPES).contains(wt)) {
            weapontypes.get(pos).set_mass("1.0");
            weapontypes.get(pos).set_crit("1");
            mf.GetNumberofEquipments("Size of bay", cnt, loc, weapontypes.get(pos), ammo, editweaponindex, 0.5, 0);
            tonnage = true;
        }
        if (Arrays.asList(VehicleCommon.INFANTRY_TRANSPORT_BAYS).contains(wt)) {
            weapontypes.get(pos).set_mass("1.0");
            weapontypes.get(pos).set_crit("1");
            mf.GetNumberofEquipments("Size of bay", cnt, loc, weapontypes.get(pos), ammo, editweaponindex, 0.5, 0);
            tonnage = true;
        }

        if (wt == 436) {
            weapontypes.get(pos).set_mass("1.0");
            weapontypes.get(pos).set_crit("1");
            mf.GetNumberofEquipments("Size of equipment", cnt, loc, weapontypes.get(pos), ammo, editweaponindex, 0.5, 2);
            tonnage = true;
        }

        if (wt == 629) {
            weapontypes.get(pos).set_mass("1.0");
            mf.GetNumberofEquipments("Rack size", cnt, loc, weapontypes.get(pos), ammo, editweaponindex, 1, 0);
            tonnage = true;
        }

        if (wt == 302) {
            weapontypes.get(pos).set_mass("1.0");
            mf.GetNumberofEquipments("Tank size", cnt, loc, weapontypes.get(pos), ammo, editweaponindex, 1, 0);
            tonnage = true;
        }
        if (wt == 312) {
            weapontypes.get(pos).set_mass("1.0");
            mf.GetNumberofEquipments("Ladder size", cnt, loc, weapontypes.get(pos), ammo, editweaponindex, 0.05, 0);
            tonnage = true;
        }
        if (wt == 294) {
            weapontypes.get(pos).set_mass("1.0");
            mf.GetNumberofEquipments("Ladder size", cnt, loc, weapontypes.get(pos), ammo, editweaponindex, 0.05, 0);
            tonnage = true;
        }
        // A mast location accepts only ids in MAST_MOUNTABLE_PARTS. Anything else shows a warning
        // and is not added by the generic call.
        if (loc.equals("Mast")) {//VTOL mast mounted
            if (!mf.vc.MAST_MOUNTABLE_PARTS.contains(wt)) {
                MFCommon.ShowDialog("The equipment is incompatible with VTOL mast mount.", "Warning", getActivity());
                tonnage = true;
            }
        }
        // Weapons in FUSION_FISSION_ONLY_WEAPONS need an engine type containing "Fusion" or
        // "Fission". Otherwise a warning shows and the generic add is skipped.
        if ((!mf.vehicle.get_enginetype().contains("Fusion")) && (!mf.vehicle.get_enginetype().contains("Fission"))) {
            if (Arrays.asList(VehicleCommon.FUSION_FISSION_ONLY_WEAPONS).contains(wt)) {
                MFCommon.ShowDialog("This weapon can be mounted only with Fusion or Fission engine", "Warning", getActivity());
                tonnage = true;
            }
        }
        // Weapons in FUSION_ONLY_WEAPONS need an engine type containing "Fusion".
        if (((!mf.vehicle.get_enginetype().contains("Fusion")))) {
            if (Arrays.asList(VehicleCommon.FUSION_ONLY_WEAPONS).contains(wt)) {
                MFCommon.ShowDialog("This weapon can be mounted only with Fusion engine", "Warning", getActivity());
                tonnage = true;
            }
        }

        // Special-ammo weapons always go to AddSpecAmmoEquipments, whether or not the tonnage flag
        // was set.
        if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(wt))
            mf.AddSpecAmmoEquipments(cnt, loc, weapontypes.get(pos), ammo, editweaponindex, "");
        else {
            if (!tonnage)
                mf.AddWeapon(cnt, loc, weapontypes.get(pos), ammo, editweaponindex, "");
        }

        // After a new add the count spinner returns to index 1, which is "1", unless
        // mf.dontresetcount is set.
        if (!mf.dontresetcount && editweaponindex == -1) {
            ((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).setSelection(1);
        }

        // After an edit the add button comes back and OK and cancel are hidden, as the cancel
        // button does.
        if (editweaponindex > -1) {
            myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
            myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
        }
    }

}

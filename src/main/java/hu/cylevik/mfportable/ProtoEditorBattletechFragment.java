/*
 * Builds and drives the editing screen for one unit held by the host MFProtoEditor activity.
 * onCreateView inflates the layout, fills each spinner from option lists supplied by the editor's
 * mc helper, and wires listeners that forward changes to editor callbacks such as OnEngineChange
 * or OnArmorPointsChange. The fragment keeps no copy of the unit: it reads and writes editor.mech,
 * and the public methods RefreshDetail, ChangeSpinners, ChangeConfig, WriteBack and PrintSummaries
 * redraw the controls or copy them back into the model. Option lists are fields that are cleared
 * and refilled in place, then announced with notifyDataSetChanged on the spinner's adapter.
 * Weapons are picked from a catalog filtered by tab, checked and routed through AddWeapon, and
 * listed by RefreshWeaponTable, whose rows carry their index into the mounted-weapon list.
 * onCreateView must run first, since most methods find their controls through myrootview and use
 * lists that it creates.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Must be hosted by an MFProtoEditor activity. onCreateView casts getActivity() to that type, and
 * nearly every method then reaches the unit through editor.mech.
 */
public class ProtoEditorBattletechFragment extends Fragment implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String ARG_SECTION_NUMBER         = "section_number";
    /**
     * Display names of mount locations, kept parallel to weaponloccodes. The location spinner
     * shows these names, and position i is turned into a code with weaponloccodes.get(i), so both
     * lists must be refilled together and in the same order.
     */
    public        List<String>            weaponlocs;
    public        List<String>            weaponloccodes;
    /**
     * Backing list for the ammo spinner. RefreshAmmo clears and refills this same instance,
     * leaving "0" as the only entry when the selected item takes no ammo.
     */
    public        List<String>            ammocounts;
    ProtoWeaponListAdapter  weaponListAdapter;
    /**
     * Walking values shown by the walking spinner, as decimal strings. ChangeMovement refills this
     * same list from walking_min up to the maximum.
     */
    List<String>            walks;
    /**
     * Index of the active weapon filter tab, 0 to 5, matching the six weaponselect buttons. It
     * starts at 0 as an int field and is passed to getProtoWeapons as the category.
     */
    int                     weaponselect_tab;
    /**
     * Catalog entries offered by the weapon type spinner. The ProtoWeaponListAdapter is built on
     * this list, so it is refilled in place, and the spinner's positions index straight into it in
     * AddWeapon, EditWeapon, RefreshAmmo and the rules handlers.
     */
    List<Mechtech_wpn>      weapontypes;
    /**
     * The summary block currently inside R.id.summaryfield, handed to editor.PrintSummaries so the
     * totals and the status line can be written into it.
     */
    LinearLayout           summaries;
    public        List<String>            jumpjettypes;
    public        List<String>            enginetypes;
    public        List<String>            myomertypes;
    public        List<String>            heatsinktypes;
    public        List<String>            internaltypes;
    public        List<String>            cockpittypes;
    public        List<String>            armactuators;
    public        List<String>            armortypes;
    /**
     * Backgrounds for the weapon filter tabs: ChangeWeaponSelectTab gives SELECTEDCOLOR to the tab
     * equal to weaponselect_tab and INACTIVECOLOR to the other five.
     */
    public static final int               SELECTEDCOLOR = 0xB0C0C0FF;
    public static final int               INACTIVECOLOR = 0xB0D0D0D0;
    MFProtoEditor editor;
    MenuItem savebutton;
    MenuItem cancelbutton;
    List<String> sinks;
    List<String> bsinks;
    List<String> jumps;
    /**
     * Root of the inflated layout. It is set at the start of onCreateView and used for
     * findViewById by almost every method, so those methods must not run before it is set.
     */
    View myrootview;
    /**
     * Index into editor.mech.get_Mech_weapons() of the mount being edited. EditWeapon sets it, and
     * the modify OK button passes it to AddWeapon, while a new add passes -1 instead.
     */
    int modifyweapon_pos;
    /**
     * Always false, because the only constructor sets it to false.
     */
    final boolean standalone;
    final DecimalFormat integerFormat;

    public ProtoEditorBattletechFragment() {
        standalone = false;
        integerFormat = new DecimalFormat("###");
    }

    /**
     * Strips the "(IS)" and "(C)" markers and the surrounding spaces, so a stored type can be
     * matched to the plain names in the spinner lists. For example, "Standard (IS)" becomes
     * "Standard". Markers are removed wherever they appear in the string, not only at its end.
     */
    public String NormalizeMixed(String input){
        return input.replace("(IS)", "").replace("(C)", "").trim();
    }

    /**
     * Paints the seven section color strips with fixed colors and shows them when
     * editor.colorcodes is set; otherwise makes them transparent and GONE, so they take no space.
     * It is called once at the end of onCreateView, so a later change to colorcodes takes effect
     * only if this is called again.
     */
    public void SetColorCodes(){
        if (editor.colorcodes) {
            myrootview.findViewById(R.id.protoeditor_movementsection_colorcode).setBackgroundColor(0xff98ccfd);
            myrootview.findViewById(R.id.protoeditor_heatsection_colorcode).setBackgroundColor(0xfffd8e8e);
            myrootview.findViewById(R.id.protoeditor_structuresection_colorcode).setBackgroundColor(0xffc2fdbf);
            myrootview.findViewById(R.id.protoeditor_armorsection_colorcode).setBackgroundColor(0xffa0a0fd);
            myrootview.findViewById(R.id.protoeditor_othereqsection_colorcode).setBackgroundColor(0xfffd5858);
            myrootview.findViewById(R.id.protoeditor_physicalsection_colorcode).setBackgroundColor(0xffe67bfd);
            myrootview.findViewById(R.id.protoeditor_weaponsection_colorcode).setBackgroundColor(0xffc0fd8f);
            //
            myrootview.findViewById(R.id.protoeditor_movementsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.protoeditor_heatsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.protoeditor_structuresection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.protoeditor_armorsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.protoeditor_othereqsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.protoeditor_physicalsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.protoeditor_weaponsection_colorcode).setVisibility(View.VISIBLE);
        }else{
            myrootview.findViewById(R.id.protoeditor_movementsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.protoeditor_heatsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.protoeditor_structuresection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.protoeditor_armorsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.protoeditor_physicalsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.protoeditor_othereqsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.protoeditor_weaponsection_colorcode).setBackgroundColor(0x00000000);
            //
            myrootview.findViewById(R.id.protoeditor_movementsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.protoeditor_heatsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.protoeditor_structuresection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.protoeditor_armorsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.protoeditor_othereqsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.protoeditor_physicalsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.protoeditor_weaponsection_colorcode).setVisibility(View.GONE);
        }
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated before anything else, because every later lookup goes through
        // myrootview. attachToRoot is false because the fragment framework adds the returned view
        // to the container itself.
        myrootview = inflater.inflate(R.layout.protoeditorbattletechfragment, container, false);
        // The host activity must be MFProtoEditor; any other host makes this cast throw a
        // ClassCastException.
        editor = (MFProtoEditor) getActivity();

        try{
            // The menu is tied to the view lifecycle and the RESUMED state, so its items are
            // present only while this fragment's view is resumed and are removed when it drops
            // below that state. An exception during registration is only printed, and the screen
            // is built without the menu.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    // Add menu items here
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public void onPrepareMenu(Menu menu) { }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    // Handle the menu selection
                    OptionsItemSelected(menuItem);
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Nothing below can run without a unit, so the error dialog is shown and the bare layout
        // is returned. No listeners are wired, and battletechfragment_active is left unchanged.
        if (editor.mech==null){
            editor.mfc.ShowDialog("FATAL Error PE-C3: Please contact support if this error persists", "error");
            return myrootview;
        }
        //
        if (editor.user_ttl==99)
            MFCommon.writeLog("ProtoEditorBattletechFragment", "onCreateView started");

        //
        if (!editor.mfc.get_Preference("pref_graphicbanner")) {
            // With the graphic banner preference off, the drawable background is cleared and a
            // plain color background is set instead.
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
        }else{
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.btbackground);
        }

        /*********
         * Setting the Summaries field
         *********/
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // Inflated unattached and then added to the summary field. This block is replaced again
        // further down, where its crits cell is also hidden, so summaries ends up holding the
        // later instance.
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.OpenProblemList();
            }
        });
        /*********
         * If the editor is not active, clicks on the cover are swallowed
         *********/
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        /*********
         * Detail editor part
         ********/
        walks = new ArrayList<String>();
        // The first walking list runs from 0 to get_walking_max() inclusive, while ChangeMovement
        // later starts it at walking_min. With a maximum of 4, the list is "0" to "4", five
        // entries.
        for (int it = 0; it <= editor.mech.get_walking_max(); it++) {
            walks.add(Integer.toString(it));
        }
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.walking), editor.mech.get_walking(), walks);
        ((Spinner) myrootview.findViewById(R.id.walking)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The mech's current value is compared with the selection before OnWalkingChange
                // is called, so a selection that only mirrors the model, such as one set from it
                // during a refresh, reports no change. Every spinner listener below uses the same
                // guard.
                if (!Integer.toString(editor.mech.getNum_walking()).equals(adapterView.getSelectedItem().toString()))
                    editor.OnWalkingChange(Integer.parseInt(adapterView.getSelectedItem().toString()));
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        editor.SetTextField(myrootview.findViewById(R.id.running), editor.mech.get_running());
        //
        jumps = new ArrayList<String>();
        for (int it = 0; it <= editor.mech.get_jumping_max(); it++) {
            jumps.add(Integer.toString(it));
        }
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumping), editor.mech.get_jumping(), jumps);
        ((Spinner) myrootview.findViewById(R.id.jumping)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!Integer.toString(editor.mech.getNum_jumping()).equals(adapterView.getSelectedItem().toString()))
                    editor.OnJumpingChange(Integer.parseInt(adapterView.getSelectedItem().toString()));
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        //
        jumpjettypes = editor.mc.getJumpjettypes(editor.mech.getTechbase_engine(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumpjettype), editor.mech.getJumpjettype(), jumpjettypes);
        ((Spinner) myrootview.findViewById(R.id.jumpjettype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The jump jet spinner holds the same strings that the mech stores, so they are
                // compared directly, without a name-to-code mapping.
                if (!editor.mech.getJumpjettype().equals(adapterView.getSelectedItem().toString()))
                    editor.OnJumpJetTypeChange(adapterView.getSelectedItem().toString());
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        //
        enginetypes = editor.mc.getEnginetypes(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());

        // The engine spinner lists names while the mech stores a code, so the stored code is
        // turned into a name for the first selection.
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.enginetype), editor.mc.EnginetypeToName(editor.mech.get_enginetype()), enginetypes);
        ((Spinner) myrootview.findViewById(R.id.enginetype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected name is mapped back to a code before the comparison, so
                // OnEngineChange runs only when the engine type really changes; the name itself is
                // what gets passed on.
                if (!editor.mech.get_enginetype().equals(editor.mc.EnginetypeToCode(adapterView.getSelectedItem().toString())))
                    editor.OnEngineChange(adapterView.getSelectedItem().toString());
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        editor.SetTextField(myrootview.findViewById(R.id.enginerating), Integer.toString(editor.mech.get_enginerating()));
        editor.SetCheckbox(myrootview.findViewById(R.id.partialwing), editor.mech.isPartialwing());
        ((CheckBox) myrootview.findViewById(R.id.partialwing)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton checkBox, boolean z) {
                // Turning the partial wing on while the unit is UMU is undone at once, with a
                // notice. setChecked(false) re-enters this listener with z false, which skips the
                // test, so OnMovementComponentChange runs once for that inner call and once more
                // after it.
                if (editor.mech.isPartialwing() != z && z && editor.mech.isUmu()) {
                    ((CheckBox) myrootview.findViewById(R.id.partialwing)).setChecked(false);
                    MFCommon.NotifyUser("Partial wing and UMU are incompatible", getActivity());
                }
                editor.OnMovementComponentChange();
            }
        });
        myomertypes = editor.mc.getMyomertypes(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());

        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.myomer), editor.mech.getMyomertype(), myomertypes);
        ((Spinner) myrootview.findViewById(R.id.myomer)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A myomer change is compared on the stored string and reported through
                // OnMovementComponentChange, which receives no value. WriteBack is where the
                // selected myomer name is mapped to a code and stored.
                if (!editor.mech.getMyomertype().equals(adapterView.getSelectedItem().toString()))
                    editor.OnMovementComponentChange();
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        if (editor.user_ttl==99)
            MFCommon.writeLog("ProtoEditorBattletechFragment", "Movement section set");

        /*************
         *  SETTING THE HEAT SINKS BASE
         *************/

        //
        editor.SetTextField(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(editor.mech.get_heatsink_capacity()));
        //
        heatsinktypes = editor.mc.getHeatsinktypes(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        // The stored heat sink type may carry an "(IS)" or "(C)" marker, which NormalizeMixed
        // strips before the value is looked up as a name.
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.heatsink_type), editor.mc.HeatsinktypeToName(NormalizeMixed(editor.mech.getHstype())), heatsinktypes);
        ((Spinner) myrootview.findViewById(R.id.heatsink_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The code is compared, not the name, so picking a different display name that
                // maps to the stored code does not call OnHeatSinkTypeChange.
                if (!editor.mech.getHstype().equals(editor.mc.HeatsinktypeToCode(adapterView.getSelectedItem().toString())))
                    editor.OnHeatSinkTypeChange(adapterView.getSelectedItem().toString());
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        /*************
         *  SETTING THE STRUCTURE BASE
         *************/
        internaltypes = editor.mc.getInternaltypes(editor.mech.getTechbase_internal(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        // Structure types are looked up with the internal-structure techbase. The first selection
        // uses the stored type with its marker stripped.
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.internaltype), NormalizeMixed(editor.mech.get_internaltype()), internaltypes);
        ((Spinner) myrootview.findViewById(R.id.internaltype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!editor.mech.get_internaltype().equals(adapterView.getSelectedItem().toString()))
                    editor.OnInternalTypeChange(adapterView.getSelectedItem().toString());
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        //
        editor.SetTextField(myrootview.findViewById(R.id.internalpoints), Integer.toString(editor.mech.get_internalpoints()));
        editor.SetTextField(myrootview.findViewById(R.id.internalcrits), Integer.toString(editor.mech.get_internalcrits()));
        // Mass is shown in kilograms and floored: 0.5 tons gives 500.0 here, printed by
        // Double.toString with its trailing ".0". RefreshDetail later writes the same fields
        // through getMassUnit.
        editor.SetTextField(myrootview.findViewById(R.id.internalmass), Double.toString(Math.floor(editor.mech.get_internalmass() * 1000)));
        //
        cockpittypes = editor.mc.getCockpits(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config(), editor.mech._mass);
        // Unlike the other option lists, the cockpit list also depends on the unit's mass, _mass;
        // ChangeCockpit passes it in the same way.
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.cockpit), editor.mech.getCockpittype(), cockpittypes);
        ((Spinner) myrootview.findViewById(R.id.cockpit)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!editor.mech.getCockpittype().equals(adapterView.getSelectedItem().toString()))
                    editor.OnCockpitTypeChanged(adapterView.getSelectedItem().toString());
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        editor.SetTextField(myrootview.findViewById(R.id.cockpitcrits), Integer.toString(editor.mech.get_cockpitcrits()));
        editor.SetTextField(myrootview.findViewById(R.id.cockpitmass), Double.toString(Math.floor(editor.mech.get_cockpitmass() * 1000)));

        /*******************************
         Actuator hide rules
         *******************************/
        if (editor.mech.get_config().contains("Quad")) {
            // The arm actuator row is hidden for any configuration whose name contains "Quad".
            // SetControlVisibility later drives the same row from isQuad() instead.
            myrootview.findViewById(R.id.actuatorrow).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.actuatorrow).setVisibility(View.VISIBLE);
        }
        //
        armactuators = editor.mc.getArmactuators(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        //
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.leftarmactuators), editor.mech.getLeftarmactuators(), armactuators);
        ((Spinner) myrootview.findViewById(R.id.leftarmactuators)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!editor.mech.getLeftarmactuators().equals(adapterView.getSelectedItem().toString()))
                    editor.OnArmActuatorChange();
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        //
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rightarmactuators), editor.mech.getRightarmactuators(), armactuators);
        ((Spinner) myrootview.findViewById(R.id.rightarmactuators)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The right arm spinner shares the single armactuators list with the left one, so
            // ChangeActuators refills that list once and notifies both adapters.
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!editor.mech.getRightarmactuators().equals(adapterView.getSelectedItem().toString()))
                    editor.OnArmActuatorChange();
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        //
        editor.SetTextField(myrootview.findViewById(R.id.actuator_crits), Integer.toString(editor.mech.ba_manipulator_crits));
        editor.SetTextField(myrootview.findViewById(R.id.actuator_mass), Double.toString(Math.floor(editor.mech.ba_manipulator_mass * 1000)));
        if (editor.user_ttl==99)
            MFCommon.writeLog("ProtoEditorBattletechFragment", "Internal and actuator section set");

        /*************
         *  SETTING THE ARMOR BASE
         *************/
        armortypes = editor.mc.getArmortypes(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_type), editor.mc.ArmortypeToName(NormalizeMixed(editor.mech.get_armor_type())), armortypes);
        ((Spinner) myrootview.findViewById(R.id.armor_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The stored armor type is normalized and then compared with the code of the
                // selected name, so marker-only differences do not trigger OnArmorTypeChange.
                if (!NormalizeMixed(editor.mech.get_armor_type()).equals(editor.mc.ArmortypeToCode(adapterView.getSelectedItem().toString())))
                    editor.OnArmorTypeChange(adapterView.getSelectedItem().toString());
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        //
        editor.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(editor.mech.get_armor_crits()));
        editor.SetTextField(myrootview.findViewById(R.id.armor_mass), Double.toString(Math.floor(editor.mech.get_armor_tonnage() * 1000)));
        //
        editor.SetCheckbox(myrootview.findViewById(R.id.maingun), editor.mech._ilt > 0);
        ((CheckBox) myrootview.findViewById(R.id.maingun)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Any toggle of the main gun box only calls OnComponentChange. Its checked state
            // reaches the model later, through setMaingun in WriteBack, and it starts checked when
            // _ilt is above 0.
            public void onCheckedChanged(CompoundButton checkBox, boolean z) {
                editor.OnComponentChange();
            }
        });
        // The balance armor box is set from the pref_balance_armor preference each time the view
        // is built. The arm listeners read the box live, and nothing here writes it back to the
        // preference.
        if (editor.mfc.get_Preference("pref_balance_armor"))
            ((CheckBox) myrootview.findViewById(R.id.balancearmor)).setChecked(true);
        else
            ((CheckBox) myrootview.findViewById(R.id.balancearmor)).setChecked(false);
        ((CheckBox) myrootview.findViewById(R.id.balancearmor)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton checkBox, boolean z) {
                editor.OnComponentChange();
            }
        });

        //
        editor.SetTextField(myrootview.findViewById(R.id.ilt), Integer.toString(editor.mech.get_ilt()));
        editor.SetTextField(myrootview.findViewById(R.id.ihead), Integer.toString(editor.mech.get_ihead()));
        editor.SetTextField(myrootview.findViewById(R.id.ila), Integer.toString(editor.mech.get_ila()));
        editor.SetTextField(myrootview.findViewById(R.id.ict), Integer.toString(editor.mech.get_ict()));
        editor.SetTextField(myrootview.findViewById(R.id.ira), Integer.toString(editor.mech.get_ira()));
        editor.SetTextField(myrootview.findViewById(R.id.ill), Integer.toString(editor.mech.get_ill()));
        //
        SetArmorSpinners();
        //
        ((Spinner) myrootview.findViewById(R.id.ahead)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!Integer.toString(editor.mech.get_ahead()).equals(adapterView.getSelectedItem().toString()))
                    editor.OnArmorPointsChange("ahead");
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        ((Spinner) myrootview.findViewById(R.id.ala)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!Integer.toString(editor.mech.get_ala()).equals(adapterView.getSelectedItem().toString())) {
                    // With balance armor on, picking a value for one arm selects the same position
                    // in the other. SetArmorSpinners builds both lists from 0 to aarm_max, so
                    // position i is the same number in each; for example, position 3 is "3" in
                    // both. OnArmorPointsChange is then told which arm changed.
                    if ((((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())) {
                        ((Spinner) myrootview.findViewById(R.id.ara)).setSelection(i, false);
                    }
                    editor.OnArmorPointsChange("ala");
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        ((Spinner) myrootview.findViewById(R.id.ara)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!Integer.toString(editor.mech.get_ara()).equals(adapterView.getSelectedItem().toString())) {
                    if ((((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())) {
                        ((Spinner) myrootview.findViewById(R.id.ala)).setSelection(i, false);
                    }
                    editor.OnArmorPointsChange("ara");
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        ((Spinner) myrootview.findViewById(R.id.alleg)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!Integer.toString(editor.mech.get_alleg()).equals(adapterView.getSelectedItem().toString()))
                    editor.OnArmorPointsChange("alleg");
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        ((Spinner) myrootview.findViewById(R.id.alt)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!Integer.toString(editor.mech.get_alt()).equals(adapterView.getSelectedItem().toString()))
                    editor.OnArmorPointsChange("alt");
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        ((Spinner) myrootview.findViewById(R.id.act)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!Integer.toString(editor.mech.get_act()).equals(adapterView.getSelectedItem().toString()))
                    editor.OnArmorPointsChange("act");
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        if (editor.user_ttl==99)
            MFCommon.writeLog("ProtoEditorBattletechFragment", "Armor section set");

        /*******************************
         SETTING HARDLIMIT LISTENERS
         *******************************/
        SetHardLimits();
        // The four hard-limit boxes preselect the add-weapon location. The left arm, right arm,
        // center torso and main gun boxes use entries 0 to 3 of editor.mc.locations, in that
        // order.
        myrootview.findViewById(R.id.hardlimit_la_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MFCommon.ButtonClickAnim(v, getActivity());
                editor.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_location), editor.mc.locations.get(0));
            }
        });
        myrootview.findViewById(R.id.hardlimit_ra_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MFCommon.ButtonClickAnim(v, getActivity());
                editor.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_location), editor.mc.locations.get(1));
            }
        });
        myrootview.findViewById(R.id.hardlimit_ct_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MFCommon.ButtonClickAnim(v, getActivity());
                editor.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_location), editor.mc.locations.get(2));
            }
        });
        myrootview.findViewById(R.id.hardlimit_lt_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MFCommon.ButtonClickAnim(v, getActivity());
                editor.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_location), editor.mc.locations.get(3));
            }
        });

        /*************
         *  SETTING THE WEAPON BUTTONS
         *************/
        myrootview.findViewById(R.id.weaponselect_all).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each filter button reloads the catalog only when its tab is not already active.
                // A repeat tap therefore does not query again and does not hide the modify buttons
                // of an edit in progress.
                if (weaponselect_tab != 0) {
                    ChangeWeaponSelectTab(0);
                }
            }
        });
        myrootview.findViewById(R.id.weaponselect_energy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (weaponselect_tab != 1) {
                    ChangeWeaponSelectTab(1);
                }
            }
        });
        myrootview.findViewById(R.id.weaponselect_ballistic).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (weaponselect_tab != 2) {
                    ChangeWeaponSelectTab(2);
                }
            }
        });
        myrootview.findViewById(R.id.weaponselect_missile).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (weaponselect_tab != 3) {
                    ChangeWeaponSelectTab(3);
                }
            }
        });
        myrootview.findViewById(R.id.weaponselect_melee).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (weaponselect_tab != 4) {
                    ChangeWeaponSelectTab(4);
                }
            }
        });
        myrootview.findViewById(R.id.weaponselect_misc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (weaponselect_tab != 5) {
                    ChangeWeaponSelectTab(5);
                }
            }
        });

        /*************
         *  SETTING THE LIST ITEMS
         *************/
        //
        List<String> alist = new ArrayList<String>();
        // Count choices are "0" to "10", so list position equals count. AddWeapon relies on this
        // when it resets the count with setSelection(1), meaning one item.
        for (int i = 0; i <= 10; i++) {
            alist.add(Integer.toString(i));
        }
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_cnt), "1", alist);
        ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The ammo steps come from the weapon id alone, yet the list is rebuilt on every
                // count change, for the weapon type currently selected.
                RefreshAmmo(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition());
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        //
        ((Button) myrootview.findViewById(R.id.addweapon_rules)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Looks up the rules for the catalog entry at the weapon spinner's position. That
                // position indexes weapontypes directly, because the spinner's adapter was built
                // on that list.
                int id  = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                editor.mfc.ShowRules(id);
            }
        });
        //
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int id  = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                editor.mfc.ShowRules(id);
                return true;
            }
        });
        // Applying weapon locations
        weaponlocs = new ArrayList<String>();
        weaponloccodes = new ArrayList<String>();
        // Names and codes come from two calls with the same quad and main gun flags, which keeps
        // them parallel. ChangeLocations repeats both calls together.
        weaponlocs.addAll(editor.mc.getLocations(editor.mech.quad, editor.mech.maingun));
        weaponloccodes.addAll(editor.mc.getLocationCodes(editor.mech.quad, editor.mech.maingun));
        //
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_location), "Torso", weaponlocs);
        ((Spinner) myrootview.findViewById(R.id.addweapon_location)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The rear-mount box is shown only for location codes that contain "T". Hiding it
                // does not clear it, and both add paths read its checked state without checking
                // whether it is visible.
                if (weaponloccodes.get(i).contains("T")) {
                    myrootview.findViewById(R.id.addweapon_rear).setVisibility(View.VISIBLE);
                } else {
                    myrootview.findViewById(R.id.addweapon_rear).setVisibility(View.GONE);
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        //
        ammocounts = new ArrayList<String>();
        // The ammo list starts empty and its cell hidden. The add paths parse the ammo spinner
        // only while that cell is visible, so the empty list is not read.
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_ammo), "0", ammocounts);
        myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);

        //
        weapontypes = MFProtoEditor.db.getProtoWeapons(0, editor.mech.getRuleslevel(), editor.mech.getTechbase(), editor.mech.get_config(), editor.mc.weapon_id_exceptionlist);
        // The adapter receives weapontypes itself, which is why ChangeWeaponSelectTab clears and
        // refills that list instead of assigning a new one.
        weaponListAdapter = new ProtoWeaponListAdapter(getActivity(), R.layout.weaponlist_item, weapontypes, editor.mech.getTechbase(), editor.mech.getTechbase_targeting());
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setAdapter(weaponListAdapter);
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting a type rebuilds the ammo choices first. Items in
                // SupportCommon.ONLY_ONE_EQUIPMENT then have the count spinner hidden and forced
                // to "1", with a fixed label shown in its place; any other type restores the
                // spinner and hides the label.
                RefreshAmmo(i);
                // E X C E P T I O N L I S T   H A N D L I N G : a c t i o n  <<-- ONLY_ONE_EQUIPMENT
                int id  = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                if(Arrays.asList(SupportCommon.ONLY_ONE_EQUIPMENT).contains(id)){
                    myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.GONE);
                    editor.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_cnt), "1");
                    myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.VISIBLE);
                }else{
                    myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.VISIBLE);
                    myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.GONE);
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        //
        ((ImageButton) myrootview.findViewById(R.id.addweapon)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Adding needs at least one location. The count and location are read from their
                // spinners, ammo stays 0 unless the ammo cell is visible, and -1 as the last
                // argument marks a new mount rather than an edit.
                if (weaponloccodes.size()<1) {
                    MFCommon.ShowDialog("No available location", "error", getActivity());
                    return;
                }
                int cnt = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
                //
                int ammo = 0;
                if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility() == View.VISIBLE)
                    ammo = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
                //
                int index = ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                String loc = weaponloccodes.get(((Spinner) myrootview.findViewById(R.id.addweapon_location)).getSelectedItemPosition());
                int wpnId = weapontypes.get(index).get_id();
                // A rear mount is encoded by appending "(R)" to the location code. EditWeapon
                // strips the same suffix to restore the checkbox.
                if (((CheckBox) myrootview.findViewById(R.id.addweapon_rear)).isChecked()) loc += "(R)";
                AddWeapon(cnt, loc, wpnId, index, ammo, -1);
            }
        });
        //
        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_okbutton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reads the same values as the add button but passes modifyweapon_pos, set by
                // EditWeapon, so AddWeapon treats the call as an edit of that mount. Here an ammo
                // entry that cannot be parsed falls back to 0 instead of throwing.
                int cnt = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
                String loc = weaponloccodes.get(((Spinner) myrootview.findViewById(R.id.addweapon_location)).getSelectedItemPosition());
                int ammo = 0;
                if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility() == View.VISIBLE) {
                    try {
                        ammo = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
                    } catch (Exception e) {
                        ammo = 0;
                    }
                }
                int index = ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                int wpnId = (weapontypes.get(index)).get_id();
                if (((CheckBox) myrootview.findViewById(R.id.addweapon_rear)).isChecked())
                    loc += "(R)";
                AddWeapon(cnt, loc, wpnId, index, ammo, modifyweapon_pos);
            }
        });
        //
        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_cancelbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only swaps the buttons back to add mode. modifyweapon_pos keeps its
                // value until the next EditWeapon.
                myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
            }
        });
        if (editor.user_ttl==99)
            MFCommon.writeLog("ProtoEditorBattletechFragment", "Weapon tabs set");
        /**********************
         *  PRINTING HEADER INFOS
         * */
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // Replaces the summary block inflated earlier with a fresh one whose crits cell is hidden.
        // The status tap listener is wired again, because the one on the first block was removed
        // with it.
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        summaries.findViewById(R.id.summary_crits_cell).setVisibility(View.GONE);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.OpenProblemList();
            }
        });

        /**********************
         *  PRINTING WEAPON REFERENCE TABLE
         * */
        RefreshWeaponTable();
        if (editor.user_ttl==99)
            MFCommon.writeLog("ProtoEditorBattletechFragment", "Weapon table refreshed");

        // The editing surface is uncovered only when the editor already has a selection
        // (selectedid other than -1); otherwise the inactive cover stays in place.
        if (editor.selectedid!=-1){
            ActivateEditor();
        }

        //
        SetName(editor.mech.get_name(), editor.mech.get_varnt());
        //
        if (editor.user_ttl==99)
            MFCommon.writeLog("ProtoEditorBattletechFragment", "onCreateView finsihed");

        // Color strips are applied once the sections exist. The misc tab click that follows must
        // come after the weapon adapter is set, since ChangeWeaponSelectTab casts that adapter,
        // and weaponselect_tab is still 0, so the click is not ignored and loads category 5.
        SetColorCodes();
        //
        myrootview.findViewById(R.id.weaponselect_misc).performClick();

        // Set last, so the flag becomes true only after a full build and never after the early
        // return for a missing unit.
        editor.battletechfragment_active=true;
        return myrootview;
    }

    /* T O O L   F U N C T I O N S */
    public String CheckWeaponValidity(int num, int spinpos, String loc, int ammo){
        // Passes the catalog entry at spinner position spinpos to the editor by its name and eq
        // id. Any result other than "OK" is returned as the message; otherwise "OK" is returned.
        String result = editor.CheckWeaponValidity(num, weapontypes.get(spinpos).get_wpn_hmpname(), loc, weapontypes.get(spinpos).get_mechtech_eq_id(), ammo);
        if (!result.equals("OK")) return result;

        return "OK";
    }


    /* O P T I O N S   M E N U */
    public void CreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        menuInflater.inflate(R.menu.mecheditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    /**
     * Maps each of the six menu ids to an editor action and returns true for them; any other id
     * returns false.
     */
    public boolean OptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.action_save:
                editor.SaveMech();
                return true;
            case R.id.action_cancel:
                editor.CancelEditDialog();
                return true;
            case R.id.action_downloadrecsheet:
                editor.PrintMechAdhoc();
                return true;
            case R.id.action_costcalc:
                editor.OpenCostCalc();
                return true;
            case R.id.action_bvcalc:
                editor.OpenBVCalc();
                return true;
            case R.id.action_textformat:
                editor.ShowExport(editor.mech);
                return true;
            default:
                return false;
        }
    }

    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    /**
     * The summaries are recomputed from the model on every resume, and a new layout pass is then
     * requested for the weapon table.
     */
    public void onResume() {
        super.onResume();
        PrintSummaries();
        if (editor.user_ttl==99)
            MFCommon.writeLog("ProtoEditorBattletechFragment", "onResume finished");
        //
        ((TableLayout) myrootview.findViewById(R.id.weapontable)).requestLayout();
    }

    public void onPause(){
        super.onPause();
    }

    /**
     * Pushes the model's values into the existing controls without rebuilding their option lists,
     * except the armor lists, which SetArmorSpinners rebuilds. fillspinners adds the visibility
     * pass of SetConfig. It returns at once when there is no editor or no unit.
     */
    public void RefreshDetail(boolean fillspinners, boolean fillweaponspinner){
        if (editor==null || editor.mech==null) return;

        /*********
         * Move field
         **********/
        if (fillspinners) {
            SetConfig();
        }
        editor.SetTextField(myrootview.findViewById(R.id.name), editor.mech.get_name().toUpperCase());
        editor.SetTextField(myrootview.findViewById(R.id.varnt), editor.mech.get_varnt().toUpperCase());
        editor.SetCustomSpinner(myrootview.findViewById(R.id.walking), Integer.toString(editor.mech.getNum_walking()));
        // Each active bonus is shown in brackets. Bonuses 1 and 2 give "[1] [2]", and only the
        // first gives "[1] " with a trailing space.
        if (editor.mech.isHaswalkbonus() || editor.mech.isHaswalkbonus2()) {
            myrootview.findViewById(R.id.walkingbonus).setVisibility(View.VISIBLE);
            String bonustext = "";
            String bonustext2 = "";
            if (editor.mech.isHaswalkbonus()) bonustext = "[" + Integer.toString(editor.mech.getWalkingbonus()) + "] ";
            if (editor.mech.isHaswalkbonus2()) bonustext2 = "[" + Integer.toString(editor.mech.getWalkingbonus2()) + "]";
            bonustext = bonustext + bonustext2;
            editor.SetTextField(myrootview.findViewById(R.id.walkingbonus), bonustext);
        } else {
            myrootview.findViewById(R.id.walkingbonus).setVisibility(View.GONE);
        }
        editor.SetTextField(myrootview.findViewById(R.id.running), editor.mech.get_running());
        // Running has a single bonus, so bonustext2 stays empty and the text is just the bracketed
        // first bonus.
        if (editor.mech.isHasrunbonus()) {
            myrootview.findViewById(R.id.runningbonus).setVisibility(View.VISIBLE);
            String bonustext = "";
            String bonustext2 = "";
            if (editor.mech.isHasrunbonus()) bonustext = "[" + Integer.toString(editor.mech.getRunningbonus()) + "] ";
            bonustext = bonustext + bonustext2;
            editor.SetTextField(myrootview.findViewById(R.id.runningbonus), bonustext);
        } else {
            myrootview.findViewById(R.id.runningbonus).setVisibility(View.GONE);
        }
        // Glider has no depending jumps but WiGE
        if (editor.mech.glider){
            editor.SetTextField(myrootview.findViewById(R.id.jumping_label), "Glider WiGE MP");
        }else{
            editor.SetTextField(myrootview.findViewById(R.id.jumping_label), "Non-Ground MP");
        }
        editor.SetCustomSpinner(myrootview.findViewById(R.id.jumping), Integer.toString(editor.mech.getNum_jumping()));
        if (editor.mech.isHasjumpbonus() || editor.mech.isHasjumpbonus2()) {
            myrootview.findViewById(R.id.jumpingbonus).setVisibility(View.VISIBLE);
            String bonustext = "";
            String bonustext2 = "";
            if (editor.mech.isHasjumpbonus()) bonustext = "[" + Integer.toString(editor.mech.getJumpingbonus()) + "] ";
            if (editor.mech.isHasjumpbonus2()) bonustext2 = "[" + Integer.toString(editor.mech.getJumpingbonus2()) + "]";
            bonustext = bonustext + bonustext2;
            editor.SetTextField(myrootview.findViewById(R.id.jumpingbonus), bonustext);
        } else {
            myrootview.findViewById(R.id.jumpingbonus).setVisibility(View.GONE);
        }
        editor.SetCustomSpinner(myrootview.findViewById(R.id.jumpjettype), editor.mech.getJumpjettype());
        // The non-ground movement cell stays visible when the jump maximum is above 0 or a jump
        // bonus exists, even if the jumping value chosen is 0.
        if (editor.mech.get_jumping_max()>0 || editor.mech.isHasjumpbonus() || editor.mech.isHasjumpbonus2())
            myrootview.findViewById(R.id.nongroundmovementcell).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.nongroundmovementcell).setVisibility(View.GONE);
        //
        String enginetxt = editor.mc.EnginetypeToName(editor.mech.get_enginetype());
        editor.SetCustomSpinner(myrootview.findViewById(R.id.enginetype), enginetxt);
        editor.SetTextField(myrootview.findViewById(R.id.enginerating), Integer.toString(editor.mech.get_enginerating()));
        editor.SetCheckbox(myrootview.findViewById(R.id.partialwing), editor.mech.isPartialwing());
        // Engine crits and mass on screen include the partial wing's share; for example, 2 engine
        // crits and 1 wing crit show as 3.
        editor.SetTextField(myrootview.findViewById(R.id.enginecrits), Integer.toString(editor.mech.get_enginecrits() + editor.mech._partialwing_crits));
        editor.SetTextField(myrootview.findViewById(R.id.enginemass), getMassUnit(editor.mech.get_enginemass() + editor.mech.get_partialwing_mass(), false));
        editor.SetCustomSpinner(myrootview.findViewById(R.id.myomer), editor.mc.MyomertypeToName(editor.mech.getMyomertype()));
        editor.SetTextField(myrootview.findViewById(R.id.myomercrits), Integer.toString(editor.mech.get_masc_crits()));
        editor.SetTextField(myrootview.findViewById(R.id.myomermass), getMassUnit(editor.mech.get_masc_tonnage(), false));
        //
        editor.SetTextField(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(editor.mech.get_heatsink_capacity()));
        editor.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_type), editor.mc.HeatsinktypeToName(NormalizeMixed(editor.mech.getHstype())));

        editor.SetCustomSpinner(myrootview.findViewById(R.id.internaltype), NormalizeMixed(editor.mech.get_internaltype()));
        editor.SetTextField(myrootview.findViewById(R.id.internalpoints), Integer.toString(editor.mech.get_internalpoints()));
        editor.SetTextField(myrootview.findViewById(R.id.internalcrits), Integer.toString(editor.mech.get_internalcrits()));
        editor.SetTextField(myrootview.findViewById(R.id.internalmass), getMassUnit(editor.mech.get_internalmass(), false));
        editor.SetCustomSpinner(myrootview.findViewById(R.id.cockpit), editor.mech.getCockpittype());
        editor.SetTextField(myrootview.findViewById(R.id.cockpitcrits), Integer.toString(editor.mech.get_cockpitcrits()));
        editor.SetTextField(myrootview.findViewById(R.id.cockpitmass), getMassUnit(editor.mech.get_cockpitmass(), false));

        /*******************************
         Actuator hide rules
         *******************************/
        if (fillspinners) {
            SetConfig();
        }
        //
        editor.SetCustomSpinner(myrootview.findViewById(R.id.leftarmactuators), editor.mech.getLeftarmactuators());
        editor.SetCustomSpinner(myrootview.findViewById(R.id.rightarmactuators), editor.mech.getRightarmactuators());
        //
        editor.SetTextField(myrootview.findViewById(R.id.actuator_crits), Integer.toString(editor.mech.get_actuator_crits() + editor.mech.get_la_aes_crits() + editor.mech.get_ra_aes_crits()));
        editor.SetTextField(myrootview.findViewById(R.id.actuator_mass), getMassUnit(editor.mech.get_la_aes_mass() + editor.mech.get_ra_aes_mass(), false));

        editor.SetCustomSpinner(myrootview.findViewById(R.id.armor_type), NormalizeMixed(editor.mc.ArmortypeToName(editor.mech.get_armor_type())));
        editor.SetTextField(myrootview.findViewById(R.id.armor_points), Integer.toString(editor.mech.get_armor_points()));
        editor.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(editor.mech.get_armor_crits()));
        editor.SetTextField(myrootview.findViewById(R.id.armor_mass), getMassUnit(editor.mech.get_armor_tonnage(), false));
        //
        editor.SetCheckbox(myrootview.findViewById(R.id.maingun), (editor.mech._ilt > 0 ? true : false));
        editor.SetTextField(myrootview.findViewById(R.id.ihead), Integer.toString(editor.mech.get_ihead()));
        editor.SetTextField(myrootview.findViewById(R.id.ila), Integer.toString(editor.mech.get_ila()));
        editor.SetTextField(myrootview.findViewById(R.id.ira), Integer.toString(editor.mech.get_ira()));
        editor.SetTextField(myrootview.findViewById(R.id.ilt), Integer.toString(editor.mech.get_ilt()));
        editor.SetTextField(myrootview.findViewById(R.id.ict), Integer.toString(editor.mech.get_ict()));
        editor.SetTextField(myrootview.findViewById(R.id.ill), Integer.toString(editor.mech.get_ill()));
        // Setting the armor interval spinners
        // ahead, ala, ara, alt, act, alleg
        SetArmorSpinners();
        // SetArmorSpinners has just rebuilt every armor list from 0 to the current
        // weight-parameter maxima, so these selections can find entries only up to the new maxima.
        editor.SetCustomSpinner(myrootview.findViewById(R.id.ahead), Integer.toString(editor.mech.get_ahead()));
        editor.SetCustomSpinner(myrootview.findViewById(R.id.ala), Integer.toString(editor.mech.get_ala()));
        editor.SetCustomSpinner(myrootview.findViewById(R.id.ara), Integer.toString(editor.mech.get_ara()));
        editor.SetCustomSpinner(myrootview.findViewById(R.id.alt), Integer.toString(editor.mech.get_alt()));
        editor.SetCustomSpinner(myrootview.findViewById(R.id.act), Integer.toString(editor.mech.get_act()));
        editor.SetCustomSpinner(myrootview.findViewById(R.id.alleg), Integer.toString(editor.mech.get_alleg()));
        /*********
         * Setting hardlimits
         *********/
        SetHardLimits();

        /*********
         * Weapon table
         **********/
        RefreshWeaponTable();
    }

    /**
     * Hides the cover that swallows taps and shows the summary field and the detail scroll.
     * DeactivateEditor reverses the same three views.
     */
    public void ActivateEditor(){
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.VISIBLE);
    }

    public void DeactivateEditor(){
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.GONE);
    }

    /**
     * Refreshes every option list from the unit's current techbase, rules level and configuration.
     * Reselecting the current weapon tab also reloads the catalog and ends any weapon edit,
     * because ChangeWeaponSelectTab hides the modify buttons.
     */
    public void ChangeSpinners(){
        ChangeMovement();
        ChangeJumpJets();
        ChangeEngine();
        ChangeMyomer();
        ChangeHeatsink();
        ChangeInternalType();
        ChangeCockpit();
        ChangeActuators();
        ChangeArmor();
        ChangeWeaponSelectTab(weaponselect_tab);
        ChangeLocations();
    }

    public void ChangeMovement(){
        // changing walking list
        walks.clear();
        // The range is inclusive at both ends: walking_min 2 and a maximum of 5 give "2", "3",
        // "4", "5". Jumping is built the same way from jumping_min.
        for (int it = editor.mech.walking_min; it <= editor.mech.get_walking_max(); it++) {
            walks.add(Integer.toString(it));
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.walking)).getAdapter()).notifyDataSetChanged();
        // changing jumping list
        jumps.clear();
        for (int it = editor.mech.jumping_min; it <= editor.mech.get_jumping_max(); it++) {
            jumps.add(Integer.toString(it));
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumping)).getAdapter()).notifyDataSetChanged();
    }

    public void ChangeJumpJets(){
        // changing jumpjet types list, this will refresh according to the current techbase
        jumpjettypes.clear();
        // The list passed to SetCustomSpinner_w_SimpleDatasource in onCreateView is refilled in
        // place, so the spinner's adapter is only notified and never replaced. The change methods
        // below follow the same pattern.
        List<String> jjlist = editor.mc.getJumpjettypes(editor.mech.getTechbase_engine(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        jumpjettypes.addAll(jjlist);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumpjettype)).getAdapter()).notifyDataSetChanged();
    }

    public void ChangeEngine() {
        //
        enginetypes.clear();
        List<String> enelist = editor.mc.getEnginetypes(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        enginetypes.addAll(enelist);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.enginetype)).getAdapter()).notifyDataSetChanged();
    }

    public void ChangeMyomer(){
        myomertypes.clear();
        List<String> myolist = editor.mc.getMyomertypes(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        myomertypes.addAll(myolist);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.myomer)).getAdapter()).notifyDataSetChanged();
    }

    public void ChangeHeatsink(){
        // changing heat sink type list
        heatsinktypes.clear();
        List<String> hslist = editor.mc.getHeatsinktypes(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        heatsinktypes.addAll(hslist);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.heatsink_type)).getAdapter()).notifyDataSetChanged();
    }

    public void ChangeInternalType(){
        // structure type and change , this will refresh according to the current techbase
        internaltypes.clear();
        // Structure types use the internal-structure techbase, as in onCreateView, not the unit's
        // main techbase.
        List<String> istructlist = editor.mc.getInternaltypes(editor.mech.getTechbase_internal(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        internaltypes.addAll(istructlist);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.internaltype)).getAdapter()).notifyDataSetChanged();
    }

    public void ChangeCockpit(){
        // cockpittypes, this will refresh according to the current techbase
        cockpittypes.clear();
        // The cockpit list also takes the unit's mass, so it must be refreshed after a mass change
        // as well as after a techbase or configuration change.
        List<String> cocklist = editor.mc.getCockpits(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config(), editor.mech._mass);
        cockpittypes.addAll(cocklist);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.cockpit)).getAdapter()).notifyDataSetChanged();
    }

    public void ChangeActuators(){
        armactuators.clear();
        List<String> armactlist = editor.mc.getArmactuators(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        armactuators.addAll(armactlist);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.leftarmactuators)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.rightarmactuators)).getAdapter()).notifyDataSetChanged();
    }

    public void ChangeArmor(){
        armortypes.clear();
        List<String> amorlist = editor.mc.getArmortypes(editor.mech.getTechbase(), editor.mech.getRuleslevel(), editor.mech.isQuad(), editor.mech.isGlider(), editor.mech.get_config());
        armortypes.addAll(amorlist);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.armor_type)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Both location lists are refilled from the same flags to keep them parallel. Only the names
     * list backs the spinner, so only its adapter is notified, while the codes list is read by
     * position.
     */
    public void ChangeLocations(){
        weaponlocs.clear();
        List<String> locs = editor.mc.getLocations(editor.mech.quad, editor.mech.maingun);
        weaponlocs.addAll(locs);
        weaponloccodes.clear();
        List<String> loccodes = editor.mc.getLocationCodes(editor.mech.quad, editor.mech.maingun);
        weaponloccodes.addAll(loccodes);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_location)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Shows or hides controls from the unit's state. The jump jet type shows only with jumping
     * above 0 on a non-glider. The partial wing shows only then, without UMU jets and from rules
     * level 4 up. The myomer rows are hidden only for a glider that has no jumping. The main gun
     * armor cell becomes INVISIBLE rather than GONE, so it keeps its space. Quads lose the arm
     * controls, and the main gun hard limit follows isMaingun().
     */
    public void SetControlVisibility(){
        // we show jumpjet type by JUMP > 0
        if (editor.mech.getNum_jumping()>0 && !editor.mech.isGlider()) {
            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
            // Myomer is possible if jumping >0
            myrootview.findViewById(R.id.myomer_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.myomer_row).setVisibility(View.VISIBLE);
            // showing partial wing with respect to umu
            if (editor.mech.jumpjettype.contains("UMU"))
                myrootview.findViewById(R.id.partialwing_cell).setVisibility(View.GONE);
            else {
                // Rules levels below 4 hide the partial wing; for example, level 3 hides it and
                // level 4 shows it.
                if (editor.mech.getRuleslevel() < 4)
                    myrootview.findViewById(R.id.partialwing_cell).setVisibility(View.GONE);
                else
                    myrootview.findViewById(R.id.partialwing_cell).setVisibility(View.VISIBLE);
            }
        } else {
            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.partialwing_cell).setVisibility(View.GONE);
            // With no jumping, only a glider hides the myomer divider and row; other units keep
            // them visible.
            if (editor.mech.isGlider()){
                // Masc row
                myrootview.findViewById(R.id.myomer_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.myomer_row).setVisibility(View.GONE);
            }else {
                myrootview.findViewById(R.id.myomer_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.myomer_row).setVisibility(View.VISIBLE);
            }
        }
        // main gun
        if (editor.mech._ilt > 0)
            myrootview.findViewById(R.id.lt_cell).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.lt_cell).setVisibility(View.INVISIBLE);
        // quads have no arms
        if (editor.mech.isQuad()){
            // Arm armor cells are made INVISIBLE so the armor grid keeps its columns, while the
            // actuator rows and arm hard limits are removed with GONE.
            myrootview.findViewById(R.id.actuator_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.actuatorrow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.left_arm_cell).setVisibility(View.INVISIBLE);
            myrootview.findViewById(R.id.right_arm_cell).setVisibility(View.INVISIBLE);
            //
            myrootview.findViewById(R.id.hardlimit_la_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.hardlimit_ra_cell).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.actuator_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.actuatorrow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.left_arm_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.right_arm_cell).setVisibility(View.VISIBLE);
            //
            myrootview.findViewById(R.id.hardlimit_la_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.hardlimit_ra_cell).setVisibility(View.VISIBLE);
        }
        //
        if (editor.mech.isMaingun())
            myrootview.findViewById(R.id.hardlimit_lt_cell).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.hardlimit_lt_cell).setVisibility(View.GONE);
    }

    /**
     * Does nothing until the root view exists, so it is safe to call before onCreateView; name and
     * variant are shown in upper case.
     */
    public void SetName(String name, String variant){
        if (myrootview!=null) {
            ((TextView) myrootview.findViewById(R.id.name)).setText(name.toUpperCase());
            ((TextView) myrootview.findViewById(R.id.varnt)).setText(variant.toUpperCase());
        }
    }


    /**
     * Copies the control state into editor.mech, and only once editor.loadcomplete is set. Each
     * section has its own try block, so a failing section is logged and the later sections are
     * still written.
     */
    public void WriteBack() {
        // Writing data back to the model
        if (editor.loadcomplete) {
            // MOVEMENT tab
            try {
                String wn = ((Spinner) myrootview.findViewById(R.id.walking)).getSelectedItem().toString();
                // The jumping spinner may have no selection; the exception from reading it is
                // swallowed, and jumping is written as 0.
                String jp = "0";
                try {
                    jp = ((Spinner) myrootview.findViewById(R.id.jumping)).getSelectedItem().toString();
                }catch (Exception e){}
                editor.mech.setNum_walking(Integer.parseInt(wn));
                editor.mech.setNum_jumping(Integer.parseInt(jp));
                editor.mech.setJumpjettype(((Spinner) myrootview.findViewById(R.id.jumpjettype)).getSelectedItem().toString());
                // umu is derived from the jump jet type just stored. The partial wing is kept only
                // if its cell is visible, the unit is not UMU and jumping is above 0; in every
                // other case it is cleared.
                editor.mech.umu = editor.mech.jumpjettype.contains("UMU");
                if (myrootview.findViewById(R.id.partialwing_cell).getVisibility() == View.VISIBLE && !editor.mech.umu && editor.mech.getNum_jumping()>0)
                    editor.mech.setPartialwing(((CheckBox) myrootview.findViewById(R.id.partialwing)).isChecked());
                else
                    editor.mech.setPartialwing(false);
                editor.mech.set_enginetype(editor.mc.EnginetypeToCode(((Spinner) myrootview.findViewById(R.id.enginetype)).getSelectedItem().toString()));
                editor.mech.setMyomertype(editor.mc.MyomertypeToCode(((Spinner) myrootview.findViewById(R.id.myomer)).getSelectedItem().toString()));

            } catch (Exception e) {
                Log.d("Movement save exception", e.getMessage());
            }
            // HEATSINK tab
            try {
                editor.mech.setHstype(editor.mc.HeatsinktypeToCode(((Spinner) myrootview.findViewById(R.id.heatsink_type)).getSelectedItem().toString()));
            } catch (Exception e) {
                Log.d("Heat save exception", e.getMessage());
            }
            // STRUCTURE tab
            try {
                editor.mech.set_internaltype(editor.mc.InternaltypeToCode(((Spinner) myrootview.findViewById(R.id.internaltype)).getSelectedItem().toString()));
                editor.mech.setCockpittype(((Spinner) myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString());
                editor.mech.set_cockpits(editor.mc.CockpitToCode(((Spinner) myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString()));
                // Leg actuators are always written as "N/A" here.
                editor.mech.set_legactuators("N/A");
                // LA & RA
                if (editor.mech.get_config().contains("Quad")) {
                    // Quad configurations, detected from the config name, get "N/A" actuators and
                    // empty arm selections. Otherwise the summary reads "L: " plus the left code,
                    // four spaces, then "R: " plus the right code.
                    editor.mech.set_actuators ("N/A");
                    editor.mech.setLeftarmactuators("");
                    editor.mech.setRightarmactuators("");
                }else{
                    editor.mech.set_actuators("L: " + editor.mc.ActuatorToCode(((Spinner) myrootview.findViewById(R.id.leftarmactuators)).getSelectedItem().toString()) + "    R: " + editor.mc.ActuatorToCode(((Spinner) myrootview.findViewById(R.id.rightarmactuators)).getSelectedItem().toString()));
                    editor.mech.setLeftarmactuators(((Spinner) myrootview.findViewById(R.id.leftarmactuators)).getSelectedItem().toString());
                    editor.mech.setRightarmactuators(((Spinner) myrootview.findViewById(R.id.rightarmactuators)).getSelectedItem().toString());

                }

            } catch (Exception e) {
                Log.d("Struct save exception", e.getMessage());
            }
            // ARMOR tab
            try {
                editor.mech.set_armor_type(editor.mc.ArmortypeToCode(((Spinner) myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString()));
                editor.mech.setMaingun(((CheckBox) myrootview.findViewById(R.id.maingun)).isChecked());
                editor.mech.set_ahead(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.ahead)).getSelectedItem().toString()));
                editor.mech.set_ala(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.ala)).getSelectedItem().toString()));
                editor.mech.set_ara(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.ara)).getSelectedItem().toString()));
                // Main gun armor is kept only when the main gun is on, and is written as 0
                // otherwise. The art, arl and three rear values are always written as 0.
                editor.mech.set_alt(editor.mech.isMaingun() ? Integer.parseInt(((Spinner) myrootview.findViewById(R.id.alt)).getSelectedItem().toString()) : 0);
                editor.mech.set_art(0);
                editor.mech.set_act(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.act)).getSelectedItem().toString()));
                editor.mech.set_alleg(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.alleg)).getSelectedItem().toString()));
                editor.mech.set_arl(0);
                // Rear armor is zero
                editor.mech.set_actb(0);
                editor.mech.set_altb(0);
                editor.mech.set_artb(0);
            } catch (Exception e) {
                Log.d("Armor save exception", e.getMessage());
            }
        }
    }

    /**
     * Recalculates the used tonnage first, so the section getters below report current values, and
     * then writes crits with a " slot" suffix and mass through getMassUnit.
     */
    public void PrintSummaries() {
        /*********
         * SUMMARY TAB
         *******/
        if (editor==null || editor.mech==null) return;
        editor.mech.ProtoCalculateUsedTons();
        // MOVEMENT SUMMARY
        editor.SetTextField(myrootview.findViewById(R.id.movement_summary_crits), Integer.toString(editor.mech.getMovementcrits())+" slot");
        editor.SetTextField(myrootview.findViewById(R.id.movement_summary_mass), getMassUnit(editor.mech.getMovementtons(), true));
        // HEAT SUMMARY
        editor.SetTextField(myrootview.findViewById(R.id.heat_summary_crits), Integer.toString(editor.mech.getHeatcrits())+" slot");
        editor.SetTextField(myrootview.findViewById(R.id.heat_summary_mass), getMassUnit(editor.mech.getHeattons(), true));
        // STRUCTURE SUMMARY
        editor.SetTextField(myrootview.findViewById(R.id.structure_summary_crits), Integer.toString(editor.mech.getStructurecrits())+" slot");
        editor.SetTextField(myrootview.findViewById(R.id.structure_summary_mass), getMassUnit(editor.mech.getStructuretons(), true));
        // ARMOR SUMMARY
        editor.SetTextField(myrootview.findViewById(R.id.armor_summary_crits), Integer.toString(editor.mech.get_armor_crits())+" slot");
        editor.SetTextField(myrootview.findViewById(R.id.armor_summary_mass), getMassUnit(editor.mech.get_armor_tonnage(), true));
        // WEAPONS SUMMARY
        editor.SetTextField(myrootview.findViewById(R.id.weapons_summary_crits), Integer.toString(editor.mech.getWeaponcrits())+" slot");
        editor.SetTextField(myrootview.findViewById(R.id.weapons_summary_mass), getMassUnit(editor.mech.getWeapontons(), true));
        // Calling to update the SUMMARIES (STATUS, GRAND TOTALS, ETC)
        editor.PrintSummaries(summaries);
    }

    public void SetConfig(){
        SetControlVisibility();
    }

    /**
     * Order matters: visibility first, then the option lists are refilled for the new
     * configuration, then WriteBack reads the refreshed spinners into the unit, and only then are
     * the factors recalculated from it.
     */
    public void ChangeConfig(String oldconfig){
        SetConfig();
        ChangeSpinners();
        WriteBack();
        editor.mech.ProtoCalculateFactors();
    }

    /**
     * Highlights the chosen tab, reloads the catalog for that category, and resets the add row.
     * EditWeapon calls this with 0 to search the full list.
     */
    public void ChangeWeaponSelectTab(int type){
        weaponselect_tab=type;
        // Changing the selector colors
        // All
        if (weaponselect_tab==0)
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(SELECTEDCOLOR);
        else
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(INACTIVECOLOR);
        // Energy
        if (weaponselect_tab==1)
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(SELECTEDCOLOR);
        else
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(INACTIVECOLOR);
        // Ballistic
        if (weaponselect_tab==2)
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(SELECTEDCOLOR);
        else
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(INACTIVECOLOR);
        // Missile
        if (weaponselect_tab==3)
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(SELECTEDCOLOR);
        else
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(INACTIVECOLOR);
        // Melee
        if (weaponselect_tab==4)
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_melee)).setBackgroundColor(SELECTEDCOLOR);
        else
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_melee)).setBackgroundColor(INACTIVECOLOR);
        // Misc
        if (weaponselect_tab==5)
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(SELECTEDCOLOR);
        else
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(INACTIVECOLOR);
        // Changing the spinners list and contents
        // changing addweaponlist
        weapontypes.clear();
        // The query uses the tab as the category, together with the unit's rules level, techbase
        // and configuration, and the exception list from editor.mc.
        List<Mechtech_wpn> alist = MFProtoEditor.db.getProtoWeapons(weaponselect_tab, editor.mech.getRuleslevel(), editor.mech.getTechbase(), editor.mech.get_config(), editor.mc.weapon_id_exceptionlist);
        for (Mechtech_wpn iwpn : alist){
            // Non-weapons and ids in ProtoCommon.EXCLUDED_PROTO_PARTS are dropped. With
            // editor.hidecustoms set, ids of 99999 and above are dropped too, so 100001 is removed
            // while 99998 stays.
            if (!editor.mc.IsNonWeapon(iwpn.get_id()) && !Arrays.asList(ProtoCommon.EXCLUDED_PROTO_PARTS).contains(iwpn.get_id()) ) {
                if (!editor.hidecustoms || iwpn.get_id()<99999){
                    boolean valid = true;
                    // Three ids depend on the chassis: 534 is dropped for quads, 1003 is kept only
                    // for quads, and 819 is dropped for quads and gliders.
                    if (iwpn.get_id()==534 && editor.mech.isQuad()) valid = false;
                    if (iwpn.get_id()==1003 && !editor.mech.isQuad()) valid = false;
                    if (iwpn.get_id()==819 && (editor.mech.isQuad() || editor.mech.isGlider())) valid = false;
                    if (valid)
                        weapontypes.add(iwpn);
                }
            }
        }
        //
        ((ProtoWeaponListAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).setTechbase(editor.mech.getTechbase(), editor.mech.getTechbase_targeting());
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).notifyDataSetChanged();
        // The adapter's techbase is updated before notifyDataSetChanged, so the redrawn rows use
        // the current values. An empty category hides the add button and row, so no add runs on an
        // empty spinner.
        if (weapontypes.size()<1) {
            myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.VISIBLE);
        }
        // Always leaves edit mode. EditWeapon calls this method first and shows its own buttons
        // afterwards.
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
    }


    /**
     * Shows the ammo picker only for items with an ammo value above 0 whose name contains neither
     * "(OS" nor "Rocket Launcher", and fills it from getAmmoCounts. In every other case, including
     * any exception such as a position of -1 from a spinner with no selection, the cell is hidden
     * and the list holds just "0".
     */
    public void RefreshAmmo(int wpos){
        try {
            // Switching ammo on if necessary
            if (weapontypes.get(wpos).get_ammo() > 0
                    && !weapontypes.get(wpos).get_wpn_hmpname().contains("(OS")
                    && !weapontypes.get(wpos).get_wpn_hmpname().contains("Rocket Launcher")
            ) {
                myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.VISIBLE);
                ammocounts.clear();
                List<String> ammolist = getAmmoCounts(weapontypes.get(wpos)._id);
                ammocounts.addAll(ammolist);
                ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
            } else {
                myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
                ammocounts.clear();
                ammocounts.add("0");
                ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
            }
        }catch (Exception e){
            myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
            ammocounts.clear();
            ammocounts.add("0");
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the weapon table from scratch: a header row when mounts exist, then a spacer row
     * and a data row per shown mount, then a totals row, or a single NO WEAPONS row when none was
     * shown. The totals count only the shown rows.
     */
    public void RefreshWeaponTable(){
        TableLayout table = (TableLayout) myrootview.findViewById(R.id.weapontable);
        table.removeAllViews();
        TableRow tablerow;
        int wpncnt = 0;
        int wpntotalcrits = 0;
        double wpntotalmass = 0;
        int wpntotalcnt = 0;
        int totalheat = 0;
        //
        if (editor.mech.get_Mech_weapons().size()>0) {
            // The header depends on the full mount list, while the footer depends on the shown
            // count. A list that holds only hidden non-weapons therefore gets a header followed by
            // the NO WEAPONS row.
            tablerow = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row_header, null);
            ((TextView) tablerow.findViewById(R.id.bt_weaponcnt)).setText("#");
            ((TextView) tablerow.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) tablerow.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) tablerow.findViewById(R.id.bt_weaponheat)).setText("Heat");
            ((TextView) tablerow.findViewById(R.id.bt_weaponcrits)).setText("Space");
            ((TextView) tablerow.findViewById(R.id.bt_weaponmass)).setText("Mass");
            ((TextView) tablerow.findViewById(R.id.bt_modifyweapon)).setText("");
            ((TextView) tablerow.findViewById(R.id.bt_deleteweapon)).setText("");
            table.addView(tablerow);
        }
        // Starting the filling in
        int i=0;
        for (MechWeapon iMech_weapon : editor.mech.get_Mech_weapons()) {
            // Non-weapon equipment is listed only when editor.shownonweapons is set.
            if ((!editor.mc.IsNonWeapon(iMech_weapon.get_mechtech_wpn_id())) || editor.shownonweapons) {
                wpncnt++;
                View lineView = View.inflate(getActivity(), R.layout.editor_weapontable2_emptyrow, null);
                table.addView(lineView);
                tablerow = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row, null);
                // The tag is i, the index in get_Mech_weapons(). It also counts skipped entries,
                // since i grows outside the filter, so edit, delete and rules lookups use it as an
                // index into the full list.
                tablerow.setTag(i);
                if (iMech_weapon.get_weaponcnt() > 0)
                    ((TextView) tablerow.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(iMech_weapon.get_weaponcnt()));
                else
                    ((TextView) tablerow.findViewById(R.id.bt_weaponcnt)).setText("");
                ((TextView) tablerow.findViewById(R.id.bt_weaponname)).setText(iMech_weapon.get_weaponname());
                // N A M E
                ((TextView) tablerow.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            // The name view sits two levels below the row, hence the two getParent
                            // calls. Any failure is swallowed, and the long click still reports
                            // itself as handled.
                            int position = (int) ((TableRow) view.getParent().getParent()).getTag();
                            editor.mfc.ShowRules(editor.mech.get_Mech_weapons().get(position)._mechtech_wpn_id);
                        }catch(Exception e){

                        }
                        return true;
                    }
                });
                // L O C
                String eloc = ProtoCommon.TranslateLoc(iMech_weapon.get_weaponloc(), editor.mech.isQuad());
                ((TextView) tablerow.findViewById(R.id.bt_weaponloc)).setText(eloc);
                // H E A T
                ((TextView) tablerow.findViewById(R.id.bt_weaponheat)).setText(iMech_weapon.getHeat());
                // Ammo text, special ammo weapons list their ammo types
                String weaponammovalue = "";
                // Weapons in MechCommon.SPECAMMO_WEAPONS show their ammo description from
                // editor.mc.getSpecAmmo instead of a number. Either way, the ammo label appears
                // only when the ammo is above 0.
                if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(iMech_weapon.get_mechtech_wpn_id()))
                    weaponammovalue = editor.mc.getSpecAmmo(iMech_weapon);
                else
                    weaponammovalue = Integer.toString(iMech_weapon.get_weaponammo());
                ((TextView) tablerow.findViewById(R.id.bt_weaponammo)).setText(Html.fromHtml(iMech_weapon.get_weaponammo() > 0 ? "<b>Ammo:</b> "+weaponammovalue : ""));
                // C R I T
                ((TextView) tablerow.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(iMech_weapon.get_weaponcrits()));
                // M A S S
                ((TextView) tablerow.findViewById(R.id.bt_weaponmass)).setText(getMassUnit(iMech_weapon.get_weaponmass(), true));
                // D E S C R I P T I O N
                String desctxt = "";
                desctxt = "Dmg:"+iMech_weapon.get_damage()+", Rng:"+iMech_weapon.get_rangetxt()+", TC:"+iMech_weapon.get_tc();
                ((TextView) tablerow.findViewById(R.id.bt_wpndesc)).setText(desctxt);
                // Non-weapon equipment can be neither edited nor deleted
                if (!editor.mc.IsNonWeapon(iMech_weapon.get_mechtech_wpn_id())) {
                    // Bays and sized equipment cannot be modified here
                    boolean cargo_visible = true;
                    // Bays and ids 291, 343 and 629 get no modify icon and no edit click on the
                    // name, but they can still be deleted.
                    if (Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(iMech_weapon.get_mechtech_wpn_id())) cargo_visible= false;
                    if (Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(iMech_weapon.get_mechtech_wpn_id())) cargo_visible= false;
                    if (iMech_weapon.get_mechtech_wpn_id()==291) cargo_visible= false;
                    if (iMech_weapon.get_mechtech_wpn_id()==343) cargo_visible= false;
                    if (iMech_weapon.get_mechtech_wpn_id()==629) cargo_visible= false;
                    if (!cargo_visible){
                        ((ImageView) tablerow.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                    }else{
                        ((TextView) tablerow.findViewById(R.id.bt_weaponname)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProtoEditorBattletechFragment.this.EditWeapon(((TableRow) v.getParent().getParent()).getTag().toString());
                            }
                        });
                        // The modify icon gets its listener only for counts of 0 or more. The icon
                        // and delete buttons are direct children of the row, so one getParent
                        // reaches the tag.
                        if (iMech_weapon._weaponcnt>=0)
                            ((ImageView) tablerow.findViewById(R.id.bt_modifyweapon)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ProtoEditorBattletechFragment.this.EditWeapon(((TableRow) (v.getParent())).getTag().toString());
                                }
                            });
                    }
                    ((ImageView) tablerow.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion goes through the editor by full-list index; the table is
                            // not redrawn by this listener itself.
                            editor.DeleteWeapon(Integer.parseInt(((TableRow) (v.getParent())).getTag().toString()));
                        }
                    });
                }else{
                    ((ImageView) tablerow.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                    ((ImageView) tablerow.findViewById(R.id.bt_deleteweapon)).setVisibility(View.INVISIBLE);
                }
                //
                table.addView(tablerow);
                // Summarize
                wpntotalcrits += iMech_weapon.get_weaponcrits();
                // Totals add up each shown row. Heat is added in its own try block, so a mount
                // whose heat cannot be read still counts toward the other totals.
                wpntotalmass += iMech_weapon.get_weaponmass();
                wpntotalcnt += iMech_weapon.get_weaponcnt();
                try {
                    totalheat += iMech_weapon.get_weaponheat();
                } catch (Exception e) { }
            }
            i++;
        }
        // A spacer and a header-styled footer close the table. The footer holds the summed count,
        // heat, crits and mass, with the location and button columns left blank.
        if (wpncnt>0) {
            // Empty line
            View lineView = View.inflate(getActivity(), R.layout.editor_weapontable2_emptyrow, null);
            table.addView(lineView);
            // And table footer/summary line
            tablerow = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row_header, null);
            ((TextView) tablerow.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(wpntotalcnt));
            ((TextView) tablerow.findViewById(R.id.bt_weaponname)).setText("Total");
            ((TextView) tablerow.findViewById(R.id.bt_weaponloc)).setText("");
            // Heat
            ((TextView) tablerow.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(totalheat));
            ((TextView) tablerow.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(wpntotalcrits));
            ((TextView) tablerow.findViewById(R.id.bt_weaponmass)).setText(getMassUnit(wpntotalmass, true));
            ((TextView) tablerow.findViewById(R.id.bt_modifyweapon)).setText("");
            ((TextView) tablerow.findViewById(R.id.bt_deleteweapon)).setText("");
            table.addView(tablerow);
        }else{
            // NO WEAPON TABLEROW
            tablerow = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_na, null);
            editor.SetTextField(tablerow.findViewById(R.id.emptyrow_message), ":: NO WEAPONS ::");
            table.addView(tablerow);
        }
    }

    /**
     * Loads a mounted weapon into the add controls for editing. It switches to the full tab 0
     * catalog, swaps the add button for OK and cancel, then selects the matching type, count,
     * location, rear flag and ammo.
     */
    public void EditWeapon(String tag){
        ChangeWeaponSelectTab(0);
        myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.VISIBLE);
        int selectid = Integer.parseInt(tag);
        // The mount is mapped to a catalog id through editor.GetNormalWeapon and searched for in
        // the tab 0 list. If no entry has that id, the modify buttons stay shown, nothing is
        // selected, and modifyweapon_pos keeps its previous value.
        int id = editor.GetNormalWeapon(editor.mech.get_Mech_weapons().get(selectid));
        // Selecting the weapon in combobox
        //
        for (int it=0; it<weapontypes.size(); it++) {
            if (weapontypes.get(it).get_id() == id) {
                modifyweapon_pos=selectid;
                // Selecting the weapon
                ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setSelection(it);
                // Setting the rest
                int cnt = editor.mech.get_Mech_weapons().get(selectid).get_weaponcnt();
                String loc = editor.mech.get_Mech_weapons().get(selectid).get_weaponloc();
                boolean rear = false;
                // The "(R)" suffix is removed before the location is matched against the plain
                // codes, and it sets the rear checkbox instead.
                if (loc.contains("(R)")) {
                    loc = loc.replace("(R)", "");
                    rear = true;
                }
                ((CheckBox) myrootview.findViewById(R.id.addweapon_rear)).setChecked(rear);
                // Setting the number of weapons
                if (cnt<0) cnt=0;
                // The count is clamped for the 0 to 10 spinner: a negative count shows 0, and a
                // count above 10, such as 12, shows 9, while 10 stays 10.
                if (cnt>10){
                    cnt=9;
                }
                //
                editor.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_cnt), Integer.toString(cnt));
                // Selecting the location
                for (int locpos=0; locpos<weaponloccodes.size(); locpos++) {
                    // The first list is searched without a break, so if a code appeared twice, its
                    // last position would be selected.
                    if (loc.equals(weaponloccodes.get(locpos)))
                        ((Spinner) myrootview.findViewById(R.id.addweapon_location)).setSelection(locpos);
                }
                // Selecting the ammo
                if (weapontypes.get(it).get_ammo()>0){
                    // The ammo list is rebuilt for this weapon, and the stored ammo is
                    // selected by its value in that list.
                    int ammo = editor.mech.get_Mech_weapons().get(selectid).get_weaponammo();
                    // The ammo list is rebuilt for this type before the stored value is selected
                    // from it; amounts above 1000 are shown as 999.
                    if (ammo>1000) ammo=999; // for the 999 limit
                    RefreshAmmo(it);
                    editor.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_ammo), Integer.toString(ammo));
                }
                break;
            }
        }
    }

    /**
     * The ammo steps depend on fractional accounting, so the list is rebuilt for the type
     * currently selected whenever that setting changes.
     */
    public void OnFractionalAccountingChange(){
        RefreshAmmo(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition());
    }
    /**
     * Runs after onCreateView returns. A pending request id above -1, or the value -2, opens that
     * unit with the editor's stored constraint.
     */
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        //
        if (editor.requestid>-1 || editor.requestid==-2) {
            editor.OpenMech(editor.requestid, editor.constraint);
        }
    }

    /**
     * Rebuilds each armor list from 0 to its maximum in the current weight parameters, so position
     * equals points, and selects the mech's value in it. With ahead_max 6, the head list is "0" to
     * "6", seven entries. Both arm lists use aarm_max.
     */
    public void SetArmorSpinners(){
        // ahead
        List<String> aarray = new ArrayList<String>();
        for (int it=0; it<=editor.mech.protoweightparam.ahead_max; it++) { aarray.add(Integer.toString(it)); }
        editor.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.ahead), Integer.toString(editor.mech.get_ahead()), aarray);
        // alt
        List<String> tarray = new ArrayList<String>();
        for (int it=0; it<=editor.mech.protoweightparam.amaingun_max; it++) { tarray.add(Integer.toString(it)); }
        editor.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.alt), Integer.toString(editor.mech.get_alt()), tarray);
        // act
        List<String> carray = new ArrayList<String>();
        for (int it=0; it<=editor.mech.protoweightparam.act_max; it++) { carray.add(Integer.toString(it)); }
        editor.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.act), Integer.toString(editor.mech.get_act()), carray);
        // ala
        List<String> iarray = new ArrayList<String>();
        for (int it=0; it<=editor.mech.protoweightparam.aarm_max; it++) { iarray.add(Integer.toString(it)); }
        editor.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.ala), Integer.toString(editor.mech.get_ala()), iarray);
        // ara
        List<String> rarray = new ArrayList<String>();
        for (int it=0; it<=editor.mech.protoweightparam.aarm_max; it++) { rarray.add(Integer.toString(it)); }
        editor.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.ara), Integer.toString(editor.mech.get_ara()), rarray);
        // alleg
        List<String> aelearray = new ArrayList<String>();
        // Legs use the quad leg maximum for quads and the ordinary leg maximum otherwise.
        int alleg_limit = editor.mech.quad ? editor.mech.protoweightparam.aquadleg_max : editor.mech.protoweightparam.aleg_max;
        for (int it=0; it<=alleg_limit; it++) { aelearray.add(Integer.toString(it)); }
        editor.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.alleg), Integer.toString(editor.mech.get_alleg()), aelearray);
    }

    /**
     * Shows used weapon count and tons against each location's limit, and colors each box: orange
     * when either value is over its limit, green when the count is exactly at its limit or the
     * tons are within 0.05 of theirs, and light blue otherwise.
     */
    public void SetHardLimits(){
        // LEFT ARM
        editor.SetTextField(myrootview.findViewById(R.id.hardlimit_la), Integer.toString(editor.mech.leftarmweaponcnt)+" / "+Integer.toString(editor.mech.protoconfig.arms_limit));
        editor.SetTextField(myrootview.findViewById(R.id.hardlimit_la_tons), getMassUnit(editor.mech.leftarmweapontons, false)+" / "+getMassUnit(editor.mech.protoconfig.arms_limit_tons, false));
        // L/L Conditions
        if ((editor.mech.leftarmweapontons > editor.mech.protoconfig.arms_limit_tons) || (editor.mech.leftarmweaponcnt > editor.mech.protoconfig.arms_limit))
            ((LinearLayout) myrootview.findViewById(R.id.hardlimit_la_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_lightorange_small);
        else {
            // Tons over the limit are caught by the test above, so the 0.05 tolerance only turns
            // values just below the limit green. With a limit of 0.5, 0.47 tons shows green and
            // 0.4 shows light blue.
            if ((editor.mech.leftarmweaponcnt == editor.mech.protoconfig.arms_limit) || (Math.abs(editor.mech.leftarmweapontons - editor.mech.protoconfig.arms_limit_tons) < 0.05))
                ((LinearLayout) myrootview.findViewById(R.id.hardlimit_la_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_green_small);
            else
                ((LinearLayout) myrootview.findViewById(R.id.hardlimit_la_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_lightblue_small);
        }
        // RIGHT ARM
        editor.SetTextField(myrootview.findViewById(R.id.hardlimit_ra), Integer.toString(editor.mech.rightarmweaponcnt)+" / "+Integer.toString(editor.mech.protoconfig.arms_limit));
        editor.SetTextField(myrootview.findViewById(R.id.hardlimit_ra_tons), getMassUnit(editor.mech.rightarmweapontons, false)+" / "+getMassUnit(editor.mech.protoconfig.arms_limit_tons, false));
        // R/L Conditions
        if ((editor.mech.rightarmweapontons > editor.mech.protoconfig.arms_limit_tons) || (editor.mech.rightarmweaponcnt > editor.mech.protoconfig.arms_limit))
            ((LinearLayout) myrootview.findViewById(R.id.hardlimit_ra_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_lightorange_small);
        else {
            if ((editor.mech.rightarmweaponcnt == editor.mech.protoconfig.arms_limit) || (Math.abs(editor.mech.rightarmweapontons - editor.mech.protoconfig.arms_limit_tons) < 0.05))
                ((LinearLayout) myrootview.findViewById(R.id.hardlimit_ra_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_green_small);
            else
                ((LinearLayout) myrootview.findViewById(R.id.hardlimit_ra_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_lightblue_small);
        }
        // CENTER TORSO
        editor.SetTextField(myrootview.findViewById(R.id.hardlimit_ct), Integer.toString(editor.mech.torsoweaponcnt)+" / "+Integer.toString(editor.mech.protoconfig.torso_limit));
        editor.SetTextField(myrootview.findViewById(R.id.hardlimit_ct_tons), getMassUnit(editor.mech.torsoweapontons, false)+" / "+getMassUnit(editor.mech.protoconfig.torso_limit_tons, false));
        // R/L Conditions
        if ((editor.mech.torsoweapontons > editor.mech.protoconfig.torso_limit_tons) || (editor.mech.torsoweaponcnt > editor.mech.protoconfig.torso_limit))
            ((LinearLayout) myrootview.findViewById(R.id.hardlimit_ct_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_lightorange_small);
        else {
            if ((editor.mech.torsoweaponcnt == editor.mech.protoconfig.torso_limit) || (Math.abs(editor.mech.torsoweapontons - editor.mech.protoconfig.torso_limit_tons) < 0.05))
                ((LinearLayout) myrootview.findViewById(R.id.hardlimit_ct_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_green_small);
            else
                ((LinearLayout) myrootview.findViewById(R.id.hardlimit_ct_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_lightblue_small);
        }
        // MAIN GUN
        editor.SetTextField(myrootview.findViewById(R.id.hardlimit_lt), Integer.toString(editor.mech.maingunweaponcnt)+" / "+Integer.toString(editor.mech.protoconfig.main_gun_limit));
        editor.SetTextField(myrootview.findViewById(R.id.hardlimit_lt_tons), getMassUnit(editor.mech.maingunweapontons, false)+" / "+getMassUnit(editor.mech.protoconfig.main_gun_limit_tons, false));
        // R/L Conditions
        if ((editor.mech.maingunweapontons > editor.mech.protoconfig.main_gun_limit_tons) || (editor.mech.maingunweaponcnt > editor.mech.protoconfig.main_gun_limit))
            ((LinearLayout) myrootview.findViewById(R.id.hardlimit_lt_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_lightorange_small);
        else {
            if ((editor.mech.maingunweaponcnt == editor.mech.protoconfig.main_gun_limit) || (Math.abs(editor.mech.maingunweapontons - editor.mech.protoconfig.main_gun_limit_tons) < 0.05))
                ((LinearLayout) myrootview.findViewById(R.id.hardlimit_lt_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_green_small);
            else
                ((LinearLayout) myrootview.findViewById(R.id.hardlimit_lt_box)).setBackgroundResource(R.drawable.rounded_rectangle_background_lightblue_small);
        }
    }

    /**
     * Validates and mounts a catalog entry. The location is checked first, then the one-only rule,
     * then sized items and special-ammo weapons go to their own editor calls, and everything else
     * goes to editor.AddWeapon. A modifyweapon_pos of -1 means a new mount; any other value is the
     * index of the mount being edited.
     */
    public void AddWeapon(int cnt, String loc, int wpn_id, int spinpos, int weaponammo, int modifyweapon_pos ){
        boolean weaponadded=false;
        // The stats are computed from the unit's mass, configuration and fractional accounting,
        // and are passed to CheckEquipmentLocation along with the count and ammo.
        MechCommon.MechStat mstat = ProtoCommon.GetStats(weapontypes.get(spinpos), editor.mech.get_mass(), editor.mech.get_config(), editor.mech.fractionalaccounting);
        // Checking the equipment location validity
        //
        String locationcheck = editor.mc.CheckEquipmentLocation(weapontypes.get(spinpos), mstat, loc, editor.mech, cnt, weaponammo);
        // The result uses a keyword prefix: "error" aborts, and its first 6 characters are cut off
        // before it is shown, "warning" only notifies and keeps loc, and any other result replaces
        // loc. With a one-character separator, "error:No room" would be shown as "No room".
        if (locationcheck.contains("error")){  MFCommon.ShowDialog(locationcheck.substring(6), "warning", getActivity());  return;  }
        if (locationcheck.contains("warning")){ MFCommon.NotifyUser(locationcheck.substring(8), getActivity());  }
        else{ loc = locationcheck; }
        // E X C E P T I O N L I S T   H A N D L I N G : a c t i o n  <<-- ONLY_ONE_EQUIPMENT
        if(Arrays.asList(ProtoCommon.ONLY_ONE_EQUIPMENT).contains(wpn_id)){
            // Only-one items: an existing mount of the same id passes only when it is the mount
            // at modifyweapon_pos and cnt is under 2. Any other mount, including any for -1 as a
            // new add, gets the warning.
            for (MechWeapon mechweapon : editor.mech.mech_weapons){
                if (mechweapon._mechtech_wpn_id==wpn_id){
                    if (editor.mech.get_Mech_weapons().indexOf(mechweapon)==modifyweapon_pos && cnt<2){
                        // allowed, the mounted one is being modified
                    }else {
                        MFCommon.ShowDialog("Only one of this equipment can be mounted.", "warning", getActivity());
                        return;
                    }
                }
            }
        }
        // Handling special equipments with a size
        if (wpn_id==291){
            // Sized items reset the entry's base mass to "1.0" on the object in weapontypes before
            // asking for a size, so the change stays until the list is reloaded. weaponadded is
            // set without checking the outcome of GetNumberofEquipments.
            weapontypes.get(spinpos).set_mass("1.0");
            editor.GetNumberofEquipments("Size of equipment", cnt, loc, weapontypes.get(spinpos), weaponammo, modifyweapon_pos, 1.0, 0.0, 100);
            weaponadded = true;
        }
        // Cargo Bays
        if (Arrays.asList(SupportCommon.CARGO_BAYS_TYPES).contains(wpn_id)){
            // Bays also get a crit of "1". These checks are separate ifs, so an id in more than
            // one group runs every matching branch; only the generic add at the end is skipped
            // once any branch has matched.
            weapontypes.get(spinpos).set_mass("1.0");
            weapontypes.get(spinpos).set_crit("1");
            editor.GetNumberofEquipments("Size of bay", cnt, loc, weapontypes.get(spinpos), weaponammo, modifyweapon_pos, 0.5, 0.0, 100);
            weaponadded = true;
        }
        // Infantry Bays
        if (Arrays.asList(SupportCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn_id)){
            weapontypes.get(spinpos).set_mass("1.0");
            weapontypes.get(spinpos).set_crit("1");
            editor.GetNumberofEquipments("Size of bay", cnt, loc, weapontypes.get(spinpos), weaponammo, modifyweapon_pos, 0.5, 0.0, 100);
            weaponadded = true;
        }
        if (wpn_id==436){
            weapontypes.get(spinpos).set_mass("1.0");
            weapontypes.get(spinpos).set_crit("1");
            editor.GetNumberofEquipments("Size of equipment", cnt, loc, weapontypes.get(spinpos), weaponammo, modifyweapon_pos, 0.5, 2.0, 100);
            weaponadded = true;
        }
        if (wpn_id==629){
            weapontypes.get(spinpos).set_mass("1.0");
            editor.GetNumberofEquipments("Rack size", cnt, loc, weapontypes.get(spinpos), weaponammo, modifyweapon_pos, 1.0, 0.0, 100);
            weaponadded = true;
        }
        if (wpn_id==302){
            weapontypes.get(spinpos).set_mass("1.0");
            editor.GetNumberofEquipments("Tank size", cnt, loc, weapontypes.get(spinpos), weaponammo, modifyweapon_pos, 1.0, 0.0, 100);
            weaponadded = true;
        }
        if (wpn_id==312){
            weapontypes.get(spinpos).set_mass("1.0");
            editor.GetNumberofEquipments("Ladder size", cnt, loc, weapontypes.get(spinpos), weaponammo, modifyweapon_pos, 0.05, 0.0, 100);
            weaponadded = true;
        }
        if (wpn_id==294){
            weapontypes.get(spinpos).set_mass("1.0");
            editor.GetNumberofEquipments("Dumper size", cnt, loc, weapontypes.get(spinpos), weaponammo, modifyweapon_pos, 0.05, 0.0, 100);
            weaponadded = true;
        }
        // Special ammo Weapons (with type options)
        if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(wpn_id)) {
            // Special-ammo weapons go through AddSpecAmmoEquipments and bypass the generic add,
            // with the same count, location, ammo and edit index.
            editor.AddSpecAmmoEquipments(cnt, loc, weapontypes.get(spinpos), weaponammo, modifyweapon_pos, "");
            weaponadded = true;
        }
        // All other weapons
        if (!weaponadded) weaponadded = editor.AddWeapon(cnt, loc, weapontypes.get(spinpos), weaponammo, modifyweapon_pos, "");
        //
        if (!editor.dontresetcount && modifyweapon_pos==-1 && weaponadded)
            ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setSelection(1);
        // After a successful new add, the count spinner returns to position 1, which is "1",
        // unless editor.dontresetcount is set. After a successful edit, the add button replaces OK
        // and cancel.
        if (modifyweapon_pos>-1 && weaponadded) {
            myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
            myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
        }
    }



    /**
     * Lists the ammo amounts offered for a weapon id. An id below 1 gives an empty list. With
     * fractional accounting the list is 0 to 200 in steps of 1, 201 entries; otherwise it is 501
     * multiples of a step, from 0 to 500 steps.
     */
    public List<String> getAmmoCounts(int wpn_id){
        List<String> alist = new ArrayList<String>();
        // if no weapon is set (0), then the list is empty
        if (wpn_id<1) return alist;
        // If weapon is found, we try to get out the weapon object
        Mechtech_wpn mweapon = editor.mc.mechtech_wpn_hash.get(wpn_id);
        // With fractional accounting the amount is listed one by one up to 200 rounds
        if (editor.mech.isFractionalaccounting()) {
            // Fractional accounting ignores the weapon's ammo value, and every count from 0 to 200
            // is offered.
            for (int it = 0; it <= 200; it++)
                alist.add(Integer.toString(it));
        //
        }else{
            // In case of proper accounting we calculate the roundup mechanism
            int roundup = 1;
            // The step is the ammo value, or half of it for HALFTONAMMO_WEAPONS. An ammo value of
            // 10 gives steps of 10, or 5 for half-ton weapons, reaching 5000 or 2500. A _wpn_scale
            // of 1, or an ammo value with a fraction, forces the step to 1.
            if (Arrays.asList(SupportCommon.HALFTONAMMO_WEAPONS).contains(mweapon._id)) {
                roundup = (int) Math.floor(mweapon._ammo/2);
            }else{
                roundup = (int) Math.floor(mweapon._ammo);
            }
            //
            if (mweapon._wpn_scale == 1 || mweapon._ammo != Math.floor(mweapon._ammo))
                roundup = 1;
            //
            for (int it = 0; it <= 500; it++)
                alist.add(Integer.toString(roundup*it));
        }
        //
        return alist;
    }

    /**
     * Formats a mass given in tons as kilograms, adding "kg" when unit is true. The value is
     * multiplied by 1000, passed through MechCommon.RoundToKiloUp, cast to int and formatted with
     * editor.dc.
     */
    public String getMassUnit(double mass, boolean unit){
        String result = "";
        // Only masses below 20 are converted. 0.5 tons goes in as 500.0, while 20 or more yields
        // "inf", or "infkg" when unit is true.
        if (mass<20){
            result = editor.dc.format((int)MechCommon.RoundToKiloUp(mass*1000));
            if (unit) result+="kg";
        }else{
            result="inf";
            if (unit) result+="kg";
        }
        return result;
    }

}

/*
 * Builds and drives the battle armor editor screen, whose sections cover movement, structure and
 * manipulators, armor, modular mounts, and a weapon list with an add and modify row. onCreateView
 * inflates the layout and fills each spinner from a list field. It then attaches listeners that
 * compare the new selection with the value stored on mf.mech and call the matching handler on the
 * host activity only when the two differ. Later changes to configuration, weight or equipment
 * clear and refill those same list objects rather than replacing them, then notify the spinner
 * adapters. RefreshDetail pushes mech values out to the views and WriteBack reads the views back
 * onto the mech. SetConfig sets the row visibility that both of them test before touching a
 * spinner.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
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
 * Editor state lives in the list fields below, which back the spinners, and in weaponselect_tab
 * and modifyweapon_pos; the edited unit itself is read from and written to mf.mech.
 */
public class BAEditorBattletechFragment extends Fragment implements Serializable {
    /**
     * ARGB colours for the six weapon tab backgrounds: ChangeWeaponSelectTab paints the chosen tab
     * with SELECTEDCOLOR and every other tab with INACTIVECOLOR, both with alpha B0.
     */
    public static final int SELECTEDCOLOR = 0xB0C0C0FF;
    public static final int INACTIVECOLOR = 0xB0D0D0D0;
    private static final long serialVersionUID = 1L;
    public static final String ARG_SECTION_NUMBER = "section_number";
    final boolean standalone = false;
    /**
     * The pattern "###" prints whole numbers with no grouping separator, so a mass of 1234.6 kg
     * shows as "1235"; it formats kilogram values in the weapon table.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("###");
    /**
     * Assigned in onCreateView by casting the hosting activity to MFBAEditor, so it is null until
     * then; RefreshDetail and PrintSummaries test it before use, while most other methods assume
     * onCreateView has already run.
     */
    MFBAEditor mf;
    /**
     * Set each time CreateOptionsMenu inflates the menu, holding the save and cancel items of that
     * menu instance.
     */
    MenuItem savebutton;
    MenuItem cancelbutton;
    /**
     * Root of the inflated editor layout; every findViewById in this class goes through it, so
     * methods using it need onCreateView to have run, and SetName alone checks it for null.
     */
    View myrootview;
    /**
     * Adapter of the weapon type spinner, constructed with the weapontypes list;
     * ChangeWeaponSelectTab refills that list and then notifies this adapter instead of creating a
     * new one.
     */
    BAWeaponListAdapter weaponAdapter;
    /**
     * Walking speed choices as text from "1" up to get_walking_max(), so a maximum of 3 gives "1",
     * "2", "3"; WeightClassChange rebuilds it in place.
     */
    List<String> walks;
    /**
     * Jumping choices as text from "0" up to get_jumping_max(), so a maximum of 0 leaves the
     * single entry "0"; WeightClassChange and JumpJetTypeChange rebuild it.
     */
    List<String> jumps;
    /**
     * Index into get_Mech_weapons() of the weapon opened by EditWeapon; the modify OK button
     * passes it to AddWeapon, while the plain add button passes -1.
     */
    int modifyweapon_pos;
    /**
     * Weapon types offered by the type spinner, in spinner order, so a spinner position is also an
     * index here; RefreshAmmo, the rules button and both add paths depend on that match.
     */
    List<Mechtech_wpn> weapontypes;
    /**
     * Summary block inflated into summaryfield in onCreateView and handed to mf.PrintSummaries on
     * each PrintSummaries call.
     */
    LinearLayout summaries;
    public List<String> internaltypes;
    public List<String> armortypes;
    /**
     * Armor point choices "0" up to baclass.maximum_armor_points, so each entry's position equals
     * its value; WriteBack stores the selected position as the point count and depends on this.
     */
    public List<String> armor_points;
    public List<String> heatsinktypes;
    public List<String> enginetypes;
    public List<String> manipulators;
    /**
     * Ammo choices for the add row, filled by RefreshAmmo; the add button parses the selected text
     * as a shot count.
     */
    public List<String> ammocounts;
    /**
     * Display names and codes of weapon locations, kept as parallel lists from the same
     * getLocations result, so the location spinner position indexes weaponloccodes;
     * ModularMountChange clears and refills both together.
     */
    public List<String> weaponlocs;
    public List<String> weaponloccodes;
    public List<String> modularmounts_arm;
    public List<String> jumpjettypes;
    public List<String> special_physical_enhancements;
    public List<String> modularmounts_ct;
    public List<String> motive_system_extensions;
    List<String> sinks;
    List<String> bsinks;
    /**
     * Selected weapon tab, 0 to 5, starting at 0; ChangeWeaponSelectTab sets it, and
     * ModularMountChange reads it to choose which locations to offer.
     */
    int weaponselect_tab;

    /**
     * Removes each "(IS)" and "(C)" marker wherever it occurs and trims the ends, so "Standard
     * (IS)" becomes "Standard"; stored armor and internal type names pass through it before being
     * matched against spinner entries.
     */
    public String NormalizeMixed(String normalizeMixed) {
        return normalizeMixed.replace("(IS)", "").replace("(C)", "").trim();
    }

    /**
     * With mf.colorcodes set, each of the six section strips gets its own opaque colour and is
     * shown; otherwise each is made transparent and removed from layout with GONE. onCreateView
     * calls this as its last step before returning.
     */
    public void SetColorCodes() {
        if (mf.colorcodes) {
            myrootview.findViewById(R.id.baeditor_movementsection_colorcode).setBackgroundColor(0xFF98CCFD);
            myrootview.findViewById(R.id.baeditor_structuresection_colorcode).setBackgroundColor(0xFFC2FDBF);
            myrootview.findViewById(R.id.baeditor_armorsection_colorcode).setBackgroundColor(0xFFA0A0FD);
            myrootview.findViewById(R.id.baeditor_othereqsection_colorcode).setBackgroundColor(0xFFFD5858);
            myrootview.findViewById(R.id.baeditor_physicalsection_colorcode).setBackgroundColor(0xFFE67BFD);
            myrootview.findViewById(R.id.baeditor_weaponsection_colorcode).setBackgroundColor(0xFFC0FD8F);
            myrootview.findViewById(R.id.baeditor_movementsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.baeditor_structuresection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.baeditor_armorsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.baeditor_othereqsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.baeditor_physicalsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.baeditor_weaponsection_colorcode).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.baeditor_movementsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.baeditor_structuresection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.baeditor_armorsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.baeditor_physicalsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.baeditor_othereqsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.baeditor_weaponsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.baeditor_movementsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.baeditor_structuresection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.baeditor_armorsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.baeditor_othereqsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.baeditor_physicalsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.baeditor_weaponsection_colorcode).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Builds the editor in section order: menu, banner, summary, movement, structure and
     * manipulators, armor, modular mounts, weapon tabs, the add row, then the weapon table. Each
     * spinner gets its list and starting value before its listener is attached. If mf.mech is
     * null, it stops after an error dialog and returns the bare layout.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        myrootview = layoutInflater.inflate(R.layout.baeditorbattletechfragment, viewGroup, false);
        mf = (MFBAEditor) getActivity();
        try {
            // The menu provider is bound to the view lifecycle at RESUMED, so its items appear
            // while the view is resumed and are removed when the view is destroyed; if
            // registration throws, the stack trace is printed and the editor is built without this
            // menu.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    // The boolean from OptionsItemSelected is not passed on; returning false tells
                    // the menu host the selection was not consumed here.
                    OptionsItemSelected(menuItem);
                    return false;
                }

                @Override
                public void onPrepareMenu(Menu menu) {
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a mech, nothing below can be filled, so the dialog is shown and the bare
        // inflated layout returned; none of the listeners further down are attached in that case.
        if (mf.mech == null) {
            mf.mfc.ShowDialog("FATAL Error BAE-C3: Please contact support if this error persists", "error");
            return myrootview;
        }
        // Trace lines are written only when user_ttl equals 99; the same check marks each later
        // stage of the build.
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorBattletechFragment", "onCreateView started");
        }
        // With the banner preference off, the drawable is cleared first and a black fill with
        // alpha BB is used instead.
        if (!mf.mfc.get_Preference("pref_graphicbanner")) {
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
        } else {
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.btbackground);
        }
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        // Tapping the status line of the summary opens the problem list on the host activity.
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mf.OpenProblemList();
            }
        });
        // An empty listener still makes the inactive overlay clickable, so taps on it are consumed
        // and do not reach the controls under it.
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        walks = new ArrayList();
        for (int i = 1; i <= mf.mech.get_walking_max(); i++) {
            walks.add(Integer.toString(i));
        }
        // Starts the walking spinner at the mech's current walking value among the walks entries.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.walking), mf.mech.get_walking(), walks);
        ((Spinner) myrootview.findViewById(R.id.walking)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Spinners call onItemSelected on first layout and on programmatic selection too.
                // Comparing the chosen text with the stored value keeps those calls from reaching
                // OnWalkingChange, so only a real change parses the text and passes the new
                // number.
                if (!Integer.toString(mf.mech.getNum_walking()).equals(adapterView.getSelectedItem().toString())) {
                    mf.OnWalkingChange(Integer.parseInt(adapterView.getSelectedItem().toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        jumps = new ArrayList();
        // The list starts at 0 so that no jumping can be chosen, unlike walking, which starts at
        // 1.
        for (int i2 = 0; i2 <= mf.mech.get_jumping_max(); i2++) {
            jumps.add(Integer.toString(i2));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumping), mf.mech.get_jumping(), jumps);
        ((Spinner) myrootview.findViewById(R.id.jumping)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Same guard as walking: OnJumpingChange runs only when the chosen value differs
                // from getNum_jumping().
                if (!Integer.toString(mf.mech.getNum_jumping()).equals(adapterView.getSelectedItem().toString())) {
                    mf.OnJumpingChange(Integer.parseInt(adapterView.getSelectedItem().toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The jump jet list depends on engine techbase, rules level, configuration, quad flag and
        // mass in kg; ChangeSpinners repeats this call with the same arguments when those change.
        jumpjettypes = mf.mc.getJumpjettypes(mf.mech.getTechbase_engine(), mf.mech.getRuleslevel(), mf.mech.get_config(), mf.mech.isQuad(), mf.mech.getMass_in_kg());
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumpjettype), mf.mech.getJumpjettype(), jumpjettypes);
        ((Spinner) myrootview.findViewById(R.id.jumpjettype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Compared by name with the stored jump jet type, so reselecting the current type
                // does nothing.
                if (!mf.mech.getJumpjettype().equals(adapterView.getSelectedItem().toString())) {
                    mf.OnJumpJetTypeChange(adapterView.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        special_physical_enhancements = mf.mc.getSpecial_physical_enhancements(mf.mech.getTechbase_engine(), mf.mech.getRuleslevel(), mf.mech.get_config(), mf.mech.isQuad(), mf.mech.getMass_in_kg());
        // The starting selection is the name of the mech's stored enhancement object rather than
        // an id.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.special_physical_enhancements), mf.mech.getSpecial_physical_enhancement().name, special_physical_enhancements);
        ((Spinner) myrootview.findViewById(R.id.special_physical_enhancements)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // OnMovementComponentChange takes no argument, so this listener only decides
                // whether a change happened; the motive extension listener below uses it the same
                // way.
                if (!mf.mech.getSpecial_physical_enhancement().name.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnMovementComponentChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // For non-quads the jump jet cell always shows, but the non-ground movement cell and
        // enhancement row are switched on only when some jump is possible or a jump bonus exists;
        // otherwise they keep their layout visibility. Quads hide all three.
        if (!mf.mech.isQuad()) {
            if (mf.mech.get_jumping_max() > 0 || mf.mech.isHasjumpbonus() || mf.mech.isHasjumpbonus2()) {
                myrootview.findViewById(R.id.nongroundmovementcell).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.special_physical_enhancements_row).setVisibility(View.VISIBLE);
            }
            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.nongroundmovementcell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.special_physical_enhancements_row).setVisibility(View.GONE);
        }
        // Unlike the jump jet and enhancement lists, motive extensions are looked up with the
        // targeting techbase.
        motive_system_extensions = mf.mc.getMotiveExtensions(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.get_config(), mf.mech.isQuad(), mf.mech.getMass_in_kg());
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.motive_system_extension), mf.mech.getMotive_system_extension().name, motive_system_extensions);
        ((Spinner) myrootview.findViewById(R.id.motive_system_extension)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (!mf.mech.getMotive_system_extension().name.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnMovementComponentChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorBattletechFragment", "Movement section set");
        }
        // Internal structure types depend only on internal techbase and mass, not on rules level
        // or configuration.
        internaltypes = mf.mc.getInternaltypes(mf.mech.getTechbase_internal(), mf.mech.getMass_in_kg());
        // The stored type goes through NormalizeMixed so that a name carrying a techbase marker
        // can still match a spinner entry.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.internaltype), NormalizeMixed(mf.mech.get_internaltype()), internaltypes);
        ((Spinner) myrootview.findViewById(R.id.internaltype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (!mf.mech.get_internaltype().equals(adapterView.getSelectedItem().toString())) {
                    mf.OnInternalTypeChange(adapterView.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Any exception while showing the manipulator requirement text is swallowed so the
        // remaining sections are still built.
        try {
            mf.SetTextField(myrootview.findViewById(R.id.minimum_manipulator_requirements), mf.mech.baclass.minimum_manipulator_requirements);
        } catch (Exception e) {
        }
        mf.SetTextField(myrootview.findViewById(R.id.internalpoints), Integer.toString(mf.mech.get_internalpoints()));
        // Internal mass is held in tons; multiplying by 1000 and flooring gives kilograms shown as
        // a double, so 0.1255 t becomes "125.0".
        mf.SetTextField(myrootview.findViewById(R.id.internalmass), Double.toString(Math.floor(mf.mech.get_internalmass() * 1000.0d)));
        // Quad configurations have no arm actuators, so the whole actuator row is hidden.
        if (mf.mech.get_config().contains("Quad")) {
            myrootview.findViewById(R.id.actuatorrow).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.actuatorrow).setVisibility(View.VISIBLE);
        }
        // One list feeds both the left and right manipulator spinners, so ChangeSpinners refills
        // it once and notifies both adapters.
        manipulators = mf.mc.getManipulators(mf.mech.getTechbase_internal(), mf.mech.getRuleslevel(), mf.mech.get_config(), mf.mech.quad);
        // If the stored left manipulator cannot be read, the exception is ignored, the spinner
        // setup for this side is skipped and the listener is still attached.
        try {
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.leftarmactuators), mf.mech.getBa_left_manipulator().name, manipulators);
        } catch (Exception e) {
        }
        ((Spinner) myrootview.findViewById(R.id.leftarmactuators)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (!mf.mech.getBa_left_manipulator().name.equals(adapterView.getSelectedItem().toString())) {
                    // "LA" tells OnManipulatorChange which arm changed; the right spinner below
                    // passes "RA".
                    mf.OnManipulatorChange(adapterView.getSelectedItem().toString(), "LA");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ((CheckBox) myrootview.findViewById(R.id.leftmea)).setChecked(mf.mech.isBa_left_mea());
        ((CheckBox) myrootview.findViewById(R.id.leftmea)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                mf.OnMeaChange();
            }
        });
        try {
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rightarmactuators), mf.mech.getBa_right_manipulator().name, manipulators);
        } catch (Exception e) {
        }
        ((Spinner) myrootview.findViewById(R.id.rightarmactuators)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (!mf.mech.getBa_right_manipulator().name.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnManipulatorChange(adapterView.getSelectedItem().toString(), "RA");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ((CheckBox) myrootview.findViewById(R.id.rightmea)).setChecked(mf.mech.isBa_right_mea());
        ((CheckBox) myrootview.findViewById(R.id.rightmea)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                mf.OnMeaChange();
            }
        });
        // This first fill shows the mech's manipulator crit total; RefreshDetail later writes the
        // left and right structure crits as "n / m" into the same field.
        mf.SetTextField(myrootview.findViewById(R.id.actuator_crits), Integer.toString(mf.mech.ba_manipulator_crits));
        mf.SetTextField(myrootview.findViewById(R.id.actuator_mass), Double.toString(Math.floor(mf.mech.ba_manipulator_mass * 1000.0d)));
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorBattletechFragment", "Internal and actuator section set");
        }
        // Armor types depend on armor techbase and rules level.
        armortypes = mf.mc.getArmortypes(mf.mech.getTechbase_armor(), mf.mech.getRuleslevel());
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_type), NormalizeMixed(mf.mech.get_armor_type()), armortypes);
        ((Spinner) myrootview.findViewById(R.id.armor_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Both sides are normalised here, so a stored name with a techbase marker still
                // matches its spinner entry and does not trigger OnArmorTypeChange.
                if (!NormalizeMixed(mf.mech.get_armor_type()).equals(adapterView.getSelectedItem().toString())) {
                    mf.OnArmorTypeChange(adapterView.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Values run from 0 so that position and point count agree; a maximum of 4 gives five
        // entries, "0" to "4".
        armor_points = new ArrayList();
        for (int i3 = 0; i3 <= mf.mech.baclass.maximum_armor_points; i3++) {
            armor_points.add(Integer.toString(i3));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.mech.get_armor_points()), armor_points);
        ((Spinner) myrootview.findViewById(R.id.armor_points)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // OnArmorPointsChange gets no value; it runs only when the selected text differs
                // from the stored points.
                if (!adapterView.getSelectedItem().toString().equals(Integer.toString(mf.mech.get_armor_points()))) {
                    mf.OnArmorPointsChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mf.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(mf.mech.get_armor_crits()));
        // Armor tonnage is converted to floored kilograms the same way as internal mass.
        mf.SetTextField(myrootview.findViewById(R.id.armor_mass), Double.toString(Math.floor(mf.mech.get_armor_tonnage() * 1000.0d)));
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorBattletechFragment", "Armor section set");
        }
        // These four capability flags are display only: the fragment shows them as Yes or No and
        // WriteBack does not write them.
        mf.SetTextField(myrootview.findViewById(R.id.ba_swarm_attack), mf.mech.isBa_swarm_attack() ? "Yes" : "No");
        mf.SetTextField(myrootview.findViewById(R.id.ba_leg_attack), mf.mech.isBa_leg_attack() ? "Yes" : "No");
        mf.SetTextField(myrootview.findViewById(R.id.ba_mechanized), mf.mech.isBa_mechanized() ? "Yes" : "No");
        mf.SetTextField(myrootview.findViewById(R.id.ba_ap), !mf.mech.isBa_ap() ? "No" : "Yes");
        // Both mount lists come from the same call. The last argument 0 gives the list for the two
        // arm mount spinners, and 1 gives the list for the centre and quad mount spinners.
        modularmounts_arm = mf.mc.getModularMounts(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.quad, 0);
        modularmounts_ct = mf.mc.getModularMounts(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.quad, 1);
        try {
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.la_modular_mount), mf.mech.getBa_la_modularmount().name, modularmounts_arm);
        } catch (Exception e) {
        }
        ((Spinner) myrootview.findViewById(R.id.la_modular_mount)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (!mf.mech.getBa_la_modularmount().name.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnModularMountChange(adapterView.getSelectedItem().toString(), "LA");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        try {
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.ra_modular_mount), mf.mech.getBa_ra_modularmount().name, modularmounts_arm);
        } catch (Exception e) {
        }
        ((Spinner) myrootview.findViewById(R.id.ra_modular_mount)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (!mf.mech.getBa_ra_modularmount().name.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnModularMountChange(adapterView.getSelectedItem().toString(), "RA");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Capacity entries read "1 slot", then "2 slots", up to "10 slots", so position plus one
        // is the capacity; the starting values below are built with the same wording so they can
        // match an entry.
        List slotCounts = new ArrayList();
        for (int i4 = 1; i4 <= 10; i4++) {
            slotCounts.add(Integer.toString(i4) + " slot" + (i4 > 1 ? "s" : ""));
        }
        // Mount and capacity are set up in one try, so a missing mount object skips both; the
        // listeners are attached either way.
        try {
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.ct_modular_mount1), mf.mech.getBa_ct_modularmount1().name, modularmounts_ct);
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.ct_modular_mount1_capacity), Integer.toString(mf.mech.getBa_ct_modularmount1_capacity()) + " slot" + (mf.mech.getBa_ct_modularmount1_capacity() > 1 ? "s" : ""), slotCounts);
        } catch (Exception e) {
        }
        ((Spinner) myrootview.findViewById(R.id.ct_modular_mount1)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (!mf.mech.getBa_ct_modularmount1().name.equals(adapterView.getSelectedItem().toString())) {
                    // "CT1" marks the first centre mount; the second uses "CT2" and the quad
                    // turret "CTQ1".
                    mf.OnModularMountChange(adapterView.getSelectedItem().toString(), "CT1");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ((Spinner) myrootview.findViewById(R.id.ct_modular_mount1_capacity)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Compares position plus one with the stored capacity, so position 2 against a
                // stored 3 is no change. On a real change it calls OnModularMountChange with the
                // mount name currently selected in the partner spinner, so the handler receives
                // the mount name rather than the capacity number.
                if (mf.mech.getBa_ct_modularmount1_capacity() != i + 1) {
                    mf.OnModularMountChange(((Spinner) myrootview.findViewById(R.id.ct_modular_mount1)).getSelectedItem().toString(), "CT1");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        try {
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.ct_modular_mount2), mf.mech.getBa_ct_modularmount2().name, modularmounts_ct);
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.ct_modular_mount2_capacity), Integer.toString(mf.mech.getBa_ct_modularmount2_capacity()) + " slot" + (mf.mech.getBa_ct_modularmount2_capacity() > 1 ? "s" : ""), slotCounts);
        } catch (Exception e) {
        }
        ((Spinner) myrootview.findViewById(R.id.ct_modular_mount2)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (!mf.mech.getBa_ct_modularmount2().name.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnModularMountChange(adapterView.getSelectedItem().toString(), "CT2");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ((Spinner) myrootview.findViewById(R.id.ct_modular_mount2_capacity)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (mf.mech.getBa_ct_modularmount2_capacity() != i + 1) {
                    mf.OnModularMountChange(((Spinner) myrootview.findViewById(R.id.ct_modular_mount2)).getSelectedItem().toString(), "CT2");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        try {
            // The single quad mount spinner is backed by centre mount 1 and its capacity and
            // shares the centre mount list; changes are reported with the code "CTQ1".
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.quad_modular_mount), mf.mech.getBa_ct_modularmount1().name, modularmounts_ct);
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.quad_modular_mount_capacity), Integer.toString(mf.mech.getBa_ct_modularmount1_capacity()) + " slot" + (mf.mech.getBa_ct_modularmount1_capacity() > 1 ? "s" : ""), slotCounts);
        } catch (Exception e) {
        }
        ((Spinner) myrootview.findViewById(R.id.quad_modular_mount)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (!mf.mech.getBa_ct_modularmount1().name.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnModularMountChange(adapterView.getSelectedItem().toString(), "CTQ1");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ((Spinner) myrootview.findViewById(R.id.quad_modular_mount_capacity)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (mf.mech.getBa_ct_modularmount1_capacity() != i + 1) {
                    mf.OnModularMountChange(((Spinner) myrootview.findViewById(R.id.quad_modular_mount)).getSelectedItem().toString(), "CTQ1");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorBattletechFragment", "Equipment section set");
        }
        // Each tab button calls ChangeWeaponSelectTab only when it is not already the current tab,
        // so a repeat tap does not reload the weapon list.
        myrootview.findViewById(R.id.weaponselect_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 0) {
                    ChangeWeaponSelectTab(0);
                }
            }
        });
        myrootview.findViewById(R.id.weaponselect_energy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 1) {
                    ChangeWeaponSelectTab(1);
                }
            }
        });
        myrootview.findViewById(R.id.weaponselect_ballistic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 2) {
                    ChangeWeaponSelectTab(2);
                }
            }
        });
        myrootview.findViewById(R.id.weaponselect_missile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 3) {
                    ChangeWeaponSelectTab(3);
                }
            }
        });
        myrootview.findViewById(R.id.weaponselect_ap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 4) {
                    ChangeWeaponSelectTab(4);
                }
            }
        });
        myrootview.findViewById(R.id.weaponselect_misc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponselect_tab != 5) {
                    ChangeWeaponSelectTab(5);
                }
            }
        });
        // Count choices "1" to "10" with "1" as the starting value; position plus one is the
        // count, which RefreshAmmo uses.
        List addCounts = new ArrayList();
        for (int i5 = 1; i5 <= 10; i5++) {
            addCounts.add(Integer.toString(i5));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_cnt), "1", addCounts);
        ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // A new count changes the base ammo figure that RefreshAmmo prints, so the ammo
                // cell is refreshed for the selected type.
                RefreshAmmo(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ((Button) myrootview.findViewById(R.id.addweapon_rules)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the rules for the entry of weapontypes at the type spinner's current
                // position.
                int id = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                mf.mfc.ShowRules(id);
            }
        });
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int id = weapontypes.get(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
                mf.mfc.ShowRules(id);
                return true;
            }
        });
        // The ammo list starts empty, with "0" as the requested selection; RefreshAmmo fills it
        // when a type is chosen.
        ammocounts = new ArrayList();
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_ammo), "0", ammocounts);
        // Mode 2 matches the default tab 0. ModularMountChange later asks for mode 0 on the AP
        // tab, 1 on the energy, ballistic, missile and misc tabs, and 2 on tab 0.
        BACommon.BALocationInfo locations = mf.mc.getLocations(mf.mech, 2);
        weaponlocs = new ArrayList();
        weaponloccodes = new ArrayList();
        weaponlocs.addAll(locations.locnames);
        weaponloccodes.addAll(locations.loccodes);
        // Starts on the location named "Body".
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_location), "Body", weaponlocs);
        ((Spinner) myrootview.findViewById(R.id.addweapon_location)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Non-turret modular mounts hold a single weapon, so the count is fixed to 1
                int fixedCount;
                // Tracing the codes: "LA(M)" or "RA(M)" sets fixedCount to 1. "CT(M)" sets it to 1
                // only when centre mount 1's name lacks "turret" in any case, and "CT(M2)" checks
                // mount 2 the same way. A code such as "Body" leaves 0, and the count spinner is
                // shown again.
                if (!weaponloccodes.get(i).contains("LA(M)") && !weaponloccodes.get(i).contains("RA(M)")) {
                    fixedCount = 0;
                } else {
                    fixedCount = 1;
                }
                if (weaponloccodes.get(i).contains("CT(M)") && !mf.mech.getBa_ct_modularmount1().name.toLowerCase().contains("turret")) {
                    fixedCount = 1;
                }
                if (weaponloccodes.get(i).contains("CT(M2)") && !mf.mech.getBa_ct_modularmount2().name.toLowerCase().contains("turret")) {
                    fixedCount = 1;
                }
                // With a fixed count, the spinner is forced to "1" before it is hidden, so the add
                // button, which reads this spinner, adds exactly one weapon.
                if (fixedCount != 0) {
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_cnt), "1");
                    myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.GONE);
                    myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.VISIBLE);
                    return;
                }
                myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.GONE);
                myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The ammo cell starts hidden; RefreshAmmo shows it once a type with ammo is selected.
        myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
        // The first load takes getBAWeapons for tab 0 as it stands; the non-weapon, excluded-part
        // and custom-id filters apply only when ChangeWeaponSelectTab refills the list.
        weapontypes = MFBAEditor.db.getBAWeapons(0, mf.mech.getRuleslevel(), mf.mech.getTechbase(), mf.mech.get_config(), mf.mc.weapon_id_exceptionlist);
        // The adapter gets the techbase and targeting techbase; ChangeWeaponSelectTab updates
        // these through setTechbase before notifying.
        weaponAdapter = new BAWeaponListAdapter(getActivity(), R.layout.weaponlist_item, weapontypes, mf.mech.getTechbase(), mf.mech.getTechbase_targeting());
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setAdapter(weaponAdapter);
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Choosing a type refreshes both the ammo cell and the detachable cell for that
                // type.
                RefreshAmmo(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ((CheckBox) myrootview.findViewById(R.id.addweapon_detachable)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                // A detachable weapon is limited to a count of 1 in the same way as single-weapon
                // mounts: the count is forced to "1" and its spinner swapped for the fixed label.
                // Unchecking shows the spinner again.
                if (z) {
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_cnt), "1");
                    myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.GONE);
                    myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.VISIBLE);
                    return;
                }
                myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.GONE);
                myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.VISIBLE);
            }
        });
        ((ImageButton) myrootview.findViewById(R.id.addweapon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no locations for the current tab, there is nothing to index weaponloccodes
                // with, so adding stops with a dialog.
                if (weaponloccodes.size() < 1) {
                    MFCommon.ShowDialog("No available location", "error", getActivity());
                    return;
                }
                // The count is parsed from the spinner text; a fixed count has already been forced
                // to "1".
                int count = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
                // Ammo is read from the spinner only while
                // its cell is shown, otherwise the weapon is added with 0. The chosen text is a
                // shot count, not a position.
                int ammo = myrootview.findViewById(R.id.addweapon_ammocell).getVisibility() == View.VISIBLE ? Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString()) : 0;
                int typePos = ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                String location = weaponloccodes.get(((Spinner) myrootview.findViewById(R.id.addweapon_location)).getSelectedItemPosition());
                location.replace("(M)", "").replace("(M2)", "");
                // The detachable box counts only while its cell is shown, so a hidden box that is
                // still ticked adds a non-detachable weapon.
                boolean detachable = myrootview.findViewById(R.id.addweapon_detachcell).getVisibility() == View.VISIBLE ? ((CheckBox) myrootview.findViewById(R.id.addweapon_detachable)).isChecked() : false;
                // A single-weapon mount that already holds a real weapon fails this check, and the
                // dialog at the end is shown instead of adding.
                if (CheckModularMounts(location)) {
                    int weaponId = weapontypes.get(typePos).get_id();
                    // A result starting with "OK" adds the weapon as a new entry, marked by -1. A
                    // result whose first six characters contain "error" shows the text after those
                    // six, so "error:No slots" displays "No slots". Any other result adds nothing
                    // and shows nothing.
                    String validity = CheckWeaponValidity(weaponId, typePos, location, count);
                    if (validity.substring(0, 2).equals("OK")) {
                        mf.AddWeapon(count, location, weapontypes.get(typePos), ammo, -1, "", detachable);
                    } else if (validity.substring(0, 6).contains("error")) {
                        MFCommon.ShowDialog(validity.substring(6), "error", getActivity());
                    }
                    // After an attempt, the count returns to its first entry, "1", unless
                    // dontresetcount is set; this runs whatever the validity result was.
                    if (!mf.dontresetcount) {
                        ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setSelection(0);
                        return;
                    }
                    return;
                }
                MFCommon.ShowDialog("Only Turret mounts can support multiple weapons.", "error", getActivity());
            }
        });
        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_okbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The modify path repeats the add path's guard and reads the same add-row
                // controls, but it replaces the entry at modifyweapon_pos and does not call
                // CheckModularMounts.
                if (weaponloccodes.size() < 1) {
                    MFCommon.ShowDialog("No available location", "error", getActivity());
                    return;
                }
                int count = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
                String location = weaponloccodes.get(((Spinner) myrootview.findViewById(R.id.addweapon_location)).getSelectedItemPosition());
                int ammo = 0;
                boolean detachable = myrootview.findViewById(R.id.addweapon_detachcell).getVisibility() == View.VISIBLE ? ((CheckBox) myrootview.findViewById(R.id.addweapon_detachable)).isChecked() : false;
                // Ammo is read only while the cell is shown, and a text that fails to parse leaves
                // it at 0.
                if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility() == View.VISIBLE) {
                    try {
                        ammo = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
                    } catch (Exception e) {
                    }
                }
                int typePos = ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                int weaponId = weapontypes.get(typePos).get_id();
                // Only the added amount is validated: the number HasThisEquipment returns for this
                // weapon is taken off the selected count, so choosing 3 when it returns 2 checks
                // 1.
                int addedCount = count - mf.HasThisEquipment(weaponId, weapontypes.get(typePos)._wpn_hmpname);
                String validity = CheckWeaponValidity(weaponId, typePos, location, addedCount);
                if (validity.substring(0, 2).equals("OK")) {
                    // Unlike the add path, modifyweapon_pos is passed so AddWeapon works on the
                    // existing entry.
                    mf.AddWeapon(count, location, weapontypes.get(typePos), ammo, modifyweapon_pos, "", detachable);
                } else if (validity.substring(0, 6).contains("error")) {
                    MFCommon.ShowDialog(validity.substring(6), "error", getActivity());
                }
                // The row returns to add mode after OK whatever the validity result, so a rejected
                // edit also ends modify mode.
                myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
            }
        });
        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_cancelbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only restores add mode; the spinners keep the values EditWeapon loaded
                // into them.
                myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
            }
        });
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorBattletechFragment", "Weapon tabs set");
        }
        // The weapon table is drawn once here; RefreshDetail draws it again after each detail
        // refresh.
        RefreshWeaponTable();
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorBattletechFragment", "Weapon table refreshed");
        }
        // A selectedid other than -1 turns the editor on; otherwise the inactive overlay keeps its
        // layout visibility.
        if (mf.selectedid != -1) {
            ActivateEditor();
        }
        SetName(mf.mech.get_name(), mf.mech.get_varnt());
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorBattletechFragment", "onCreateView finsihed");
        }
        SetColorCodes();
        // Set last, after every view and listener exists.
        mf.battletechfragment_active = true;
        return myrootview;
    }

    /**
     * Looks up the weapon at position typePos of weapontypes and passes its name and equipment id on,
     * with the given location and count. The answer comes back unchanged, either "OK" or a message.
     * typePos must be a valid position.
     */
    public String CheckWeaponValidity(int weaponId, int typePos, String location, int count) {
        String validity = mf.CheckWeaponValidity(weaponId, weapontypes.get(typePos).get_wpn_hmpname(), location, weapontypes.get(typePos).get_mechtech_eq_id(), count);
        if (validity.equals("OK")) {
            return "OK";
        }
        return validity;
    }

    /**
     * Called from the menu provider's onCreateMenu; inflates the editor menu and keeps its save
     * and cancel items.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.mecheditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    /**
     * Maps each known menu id to one action on the host activity and returns true; any other id
     * returns false.
     */
    public boolean OptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            case R.id.action_downloadrecsheet:
                mf.PrintMechAdhoc();
                return true;
            case R.id.action_save:
                mf.SaveMech();
                return true;
            case R.id.action_textformat:
                mf.ShowExport(mf.mech);
                return true;
            default:
                return false;
        }
    }

    public void SetControlVisibility() {
    }

    /**
     * Nothing is added to the bundle; the editor is rebuilt from mf.mech when the view is created
     * again.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * On every resume the summaries are recalculated and printed, and the weapon table is asked to
     * lay out again.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrintSummaries();
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorBattletechFragment", "onResume finished");
        }
        ((TableLayout) myrootview.findViewById(R.id.weapontable)).requestLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With doSetConfig true, SetConfig runs first because the code below reads row and spinner visibility to
     * decide which spinners to update.
     */
    public void RefreshDetail(boolean doSetConfig, boolean z2) {
        String walkbonustext;
        // These checks stop the refresh when it is called before onCreateView has set mf or while
        // no mech is loaded.
        if (mf != null && mf.mech != null) {
            if (doSetConfig) {
                SetConfig();
            }
            mf.SetTextField(myrootview.findViewById(R.id.name), mf.mech.get_name().toUpperCase());
            mf.SetTextField(myrootview.findViewById(R.id.varnt), mf.mech.get_varnt().toUpperCase());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.walking), Integer.toString(mf.mech.getNum_walking()));
            // The bonus label shows bracketed values: with bonuses 1 and 2 it reads "[1] [2]",
            // with only the second it reads "[2]", and with neither it is hidden.
            if (mf.mech.isHaswalkbonus() || mf.mech.isHaswalkbonus2()) {
                myrootview.findViewById(R.id.walkingbonus).setVisibility(View.VISIBLE);
                if (mf.mech.isHaswalkbonus()) {
                    walkbonustext = "[" + Integer.toString(mf.mech.getWalkingbonus()) + "] ";
                } else {
                    walkbonustext = "";
                }
                if (mf.mech.isHaswalkbonus2()) {
                    walkbonustext = walkbonustext + "[" + Integer.toString(mf.mech.getWalkingbonus2()) + "]";
                }
                mf.SetTextField(myrootview.findViewById(R.id.walkingbonus), walkbonustext);
            } else {
                myrootview.findViewById(R.id.walkingbonus).setVisibility(View.GONE);
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumping), Integer.toString(mf.mech.getNum_jumping()));
            // Same scheme for jumping: "[1] " for the first bonus, with "[2]" appended for the
            // second.
            if (mf.mech.isHasjumpbonus() || mf.mech.isHasjumpbonus2()) {
                myrootview.findViewById(R.id.jumpingbonus).setVisibility(View.VISIBLE);
                String jumpbonustext = "";
                if (mf.mech.isHasjumpbonus()) {
                    jumpbonustext = "[" + Integer.toString(mf.mech.getJumpingbonus()) + "] ";
                }
                if (mf.mech.isHasjumpbonus2()) {
                    jumpbonustext = jumpbonustext + "[" + Integer.toString(mf.mech.getJumpingbonus2()) + "]";
                }
                mf.SetTextField(myrootview.findViewById(R.id.jumpingbonus), jumpbonustext);
            } else {
                myrootview.findViewById(R.id.jumpingbonus).setVisibility(View.GONE);
            }
            // The jump jet spinner is set from the name of the non-ground motive system object,
            // which WriteBack looks up from the jump jet type name.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumpjettype), mf.mech.getNon_ground_motive_system().name);
            // Hidden rows are skipped, so their spinners keep whatever selection they had.
            if (myrootview.findViewById(R.id.special_physical_enhancements_row).getVisibility() == View.VISIBLE) {
                mf.SetCustomSpinner(myrootview.findViewById(R.id.special_physical_enhancements), mf.mech.getSpecial_physical_enhancement().name);
            }
            if (myrootview.findViewById(R.id.motive_system_extension_row).getVisibility() == View.VISIBLE) {
                mf.SetCustomSpinner(myrootview.findViewById(R.id.motive_system_extension), mf.mech.getMotive_system_extension().name);
            }
            // The divider shows while either of the two optional rows is visible.
            if (myrootview.findViewById(R.id.special_physical_enhancements_row).getVisibility() == View.VISIBLE || myrootview.findViewById(R.id.motive_system_extension_row).getVisibility() == View.VISIBLE) {
                myrootview.findViewById(R.id.special_physical_enhancements_divider).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.special_physical_enhancements_divider).setVisibility(View.GONE);
            }
            if (mf.mech.get_jumping_max() > 0 || mf.mech.isHasjumpbonus() || mf.mech.isHasjumpbonus2()) {
                myrootview.findViewById(R.id.nongroundmovementcell).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.nongroundmovementcell).setVisibility(View.GONE);
            }
            // Matched through NormalizeMixed, as in onCreateView.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.internaltype), NormalizeMixed(mf.mech.get_internaltype()));
            mf.SetTextField(myrootview.findViewById(R.id.internalpoints), Integer.toString(mf.mech.get_internalpoints()));
            mf.SetTextField(myrootview.findViewById(R.id.internalmass), Double.toString(Math.floor(mf.mech.get_internalmass() * 1000.0d)));
            mf.SetTextField(myrootview.findViewById(R.id.minimum_manipulator_requirements), mf.mech.baclass.minimum_manipulator_requirements);
            mf.SetCustomSpinner(myrootview.findViewById(R.id.leftarmactuators), mf.mech.getBa_left_manipulator().name);
            mf.SetCustomSpinner(myrootview.findViewById(R.id.rightarmactuators), mf.mech.getBa_right_manipulator().name);
            // Shown as left and right structure crits, such as "2 / 2".
            mf.SetTextField(myrootview.findViewById(R.id.actuator_crits), Integer.toString(mf.mech.getBa_structurecrits_la()) + " / " + Integer.toString(mf.mech.getBa_structurecrits_ra()));
            mf.SetTextField(myrootview.findViewById(R.id.actuator_mass), Double.toString(Math.floor(mf.mech.getBa_manipulator_mass() * 1000.0d)));
            mf.SetCheckbox(myrootview.findViewById(R.id.leftmea), mf.mech.isBa_left_mea());
            mf.SetCheckbox(myrootview.findViewById(R.id.rightmea), mf.mech.isBa_right_mea());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_type), NormalizeMixed(mf.mech.get_armor_type()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.mech.get_armor_points()));
            // The special ability text comes from the armor type looked up by its normalised name.
            mf.SetTextField(myrootview.findViewById(R.id.armor_special_ability), mf.mc.getArmortypeByName(NormalizeMixed(mf.mech.get_armor_type())).special_abilities);
            mf.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(mf.mech.get_armor_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.armor_mass), Double.toString(Math.floor(mf.mech.get_armor_tonnage() * 1000.0d)));
            mf.SetTextField(myrootview.findViewById(R.id.ba_swarm_attack), mf.mech.isBa_swarm_attack() ? "Yes" : "No");
            mf.SetTextField(myrootview.findViewById(R.id.ba_leg_attack), mf.mech.isBa_leg_attack() ? "Yes" : "No");
            mf.SetTextField(myrootview.findViewById(R.id.ba_mechanized), mf.mech.isBa_mechanized() ? "Yes" : "No");
            mf.SetTextField(myrootview.findViewById(R.id.ba_ap), !mf.mech.isBa_ap() ? "No" : "Yes");
            // Non-quads refresh all four mount spinners, and the capacity spinners only while they
            // are visible, which SetConfig ties to a mount name containing "Turret".
            if (!mf.mech.isQuad()) {
                mf.SetCustomSpinner(myrootview.findViewById(R.id.la_modular_mount), mf.mech.getBa_la_modularmount().name);
                mf.SetCustomSpinner(myrootview.findViewById(R.id.ra_modular_mount), mf.mech.getBa_ra_modularmount().name);
                mf.SetCustomSpinner(myrootview.findViewById(R.id.ct_modular_mount1), mf.mech.getBa_ct_modularmount1().name);
                mf.SetCustomSpinner(myrootview.findViewById(R.id.ct_modular_mount2), mf.mech.getBa_ct_modularmount2().name);
                if (myrootview.findViewById(R.id.ct_modular_mount1_capacity).getVisibility() == View.VISIBLE) {
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.ct_modular_mount1_capacity), Integer.toString(mf.mech.getBa_ct_modularmount1_capacity()) + " slot" + (mf.mech.getBa_ct_modularmount1_capacity() > 1 ? "s" : ""));
                }
                if (myrootview.findViewById(R.id.ct_modular_mount2_capacity).getVisibility() == View.VISIBLE) {
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.ct_modular_mount2_capacity), Integer.toString(mf.mech.getBa_ct_modularmount2_capacity()) + " slot" + (mf.mech.getBa_ct_modularmount2_capacity() > 1 ? "s" : ""));
                }
            } else {
                // Quads have only the quad spinner, backed by centre mount 1 and its capacity.
                mf.SetCustomSpinner(myrootview.findViewById(R.id.quad_modular_mount), mf.mech.getBa_ct_modularmount1().name);
                if (myrootview.findViewById(R.id.quad_modular_mount_capacity).getVisibility() == View.VISIBLE) {
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.quad_modular_mount_capacity), Integer.toString(mf.mech.getBa_ct_modularmount1_capacity()) + " slot" + (mf.mech.getBa_ct_modularmount1_capacity() > 1 ? "s" : ""));
                }
            }
            mf.SetTextField(myrootview.findViewById(R.id.mount_crits), Integer.toString(mf.mech.getBa_modularmountcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.mount_mass), Double.toString(Math.floor(mf.mech.getBa_modularmountmass() * 1000.0d)));
            // Limits read "Slots:used/max" and "AM:used/max", such as "Slots:2/4"; quads show only
            // the centre figures.
            if (mf.mech.isQuad()) {
                mf.SetTextField(myrootview.findViewById(R.id.slotlimit_ct), "Slots:" + Integer.toString(mf.mech.getBa_weaponcrits_ct()) + "/" + Integer.toString(mf.mech.getBa_maxcrits_ct()));
                mf.SetTextField(myrootview.findViewById(R.id.hardlimit_ct_am), "AM:" + Integer.toString(mf.mech.getBa_weapons_ct_am()) + "/" + Integer.toString(mf.mech.getBa_weapon_ct_am_max()));
            } else {
                mf.SetTextField(myrootview.findViewById(R.id.slotlimit_la), "Slots:" + Integer.toString(mf.mech.getBa_weaponcrits_la()) + "/" + Integer.toString(mf.mech.getBa_maxcrits_la()));
                mf.SetTextField(myrootview.findViewById(R.id.hardlimit_la_am), "AM:" + Integer.toString(mf.mech.getBa_weapons_la_am()) + "/" + Integer.toString(mf.mech.getBa_weapon_la_am_max()));
                mf.SetTextField(myrootview.findViewById(R.id.slotlimit_ra), "Slots:" + Integer.toString(mf.mech.getBa_weaponcrits_ra()) + "/" + Integer.toString(mf.mech.getBa_maxcrits_ra()));
                mf.SetTextField(myrootview.findViewById(R.id.hardlimit_ra_am), "AM:" + Integer.toString(mf.mech.getBa_weapons_ra_am()) + "/" + Integer.toString(mf.mech.getBa_weapon_ra_am_max()));
                mf.SetTextField(myrootview.findViewById(R.id.slotlimit_ct), "Slots:" + Integer.toString(mf.mech.getBa_weaponcrits_ct()) + "/" + Integer.toString(mf.mech.getBa_maxcrits_ct()));
                mf.SetTextField(myrootview.findViewById(R.id.hardlimit_ct_am), "AM:" + Integer.toString(mf.mech.getBa_weapons_ct_am()) + "/" + Integer.toString(mf.mech.getBa_weapon_ct_am_max()));
            }
            // Ends by redrawing the weapon table so counts, crits and mass match the mech.
            RefreshWeaponTable();
        }
    }

    /**
     * Hides the inactive overlay and shows the summary and the scrolling editor; DeactivateEditor
     * reverses exactly these three views.
     */
    public void ActivateEditor() {
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.VISIBLE);
    }

    public void DeactivateEditor() {
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.GONE);
    }

    /**
     * Refills every option list that depends on techbase, rules level, configuration or mass. Each
     * list is cleared and refilled in place, and its spinner's adapter is notified. It ends by
     * reloading the current weapon tab, which also rebuilds the location list.
     */
    public void ChangeSpinners() {
        this.jumpjettypes.clear();
        List<String> newJumpjettypes = this.mf.mc.getJumpjettypes(this.mf.mech.getTechbase_engine(), this.mf.mech.getRuleslevel(), this.mf.mech.get_config(), this.mf.mech.isQuad(), this.mf.mech.getMass_in_kg());
        this.jumpjettypes.addAll(newJumpjettypes);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumpjettype)).getAdapter()).notifyDataSetChanged();
        this.special_physical_enhancements.clear();
        List<String> newEnhancements = this.mf.mc.getSpecial_physical_enhancements(this.mf.mech.getTechbase_engine(), this.mf.mech.getRuleslevel(), this.mf.mech.get_config(), this.mf.mech.isQuad(), this.mf.mech.getMass_in_kg());
        this.special_physical_enhancements.addAll(newEnhancements);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.special_physical_enhancements)).getAdapter()).notifyDataSetChanged();
        this.motive_system_extensions.clear();
        List<String> motiveExtensions = this.mf.mc.getMotiveExtensions(this.mf.mech.getTechbase_targeting(), this.mf.mech.getRuleslevel(), this.mf.mech.get_config(), this.mf.mech.isQuad(), this.mf.mech.getMass_in_kg());
        this.motive_system_extensions.addAll(motiveExtensions);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.motive_system_extension)).getAdapter()).notifyDataSetChanged();
        this.internaltypes.clear();
        List<String> newInternaltypes = this.mf.mc.getInternaltypes(this.mf.mech.getTechbase_internal(), this.mf.mech.getMass_in_kg());
        this.internaltypes.addAll(newInternaltypes);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.internaltype)).getAdapter()).notifyDataSetChanged();
        this.armortypes.clear();
        List<String> newArmortypes = this.mf.mc.getArmortypes(this.mf.mech.getTechbase_armor(), this.mf.mech.getRuleslevel());
        this.armortypes.addAll(newArmortypes);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.armor_type)).getAdapter()).notifyDataSetChanged();
        this.armor_points.clear();
        // Rebuilt from 0 to the maximum so that positions still equal point values.
        for (int i = 0; i <= this.mf.mech.baclass.maximum_armor_points; i++) {
            this.armor_points.add(Integer.toString(i));
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.armor_points)).getAdapter()).notifyDataSetChanged();
        this.manipulators.clear();
        List<String> newManipulators = this.mf.mc.getManipulators(this.mf.mech.getTechbase_internal(), this.mf.mech.getRuleslevel(), this.mf.mech.get_config(), this.mf.mech.quad);
        this.manipulators.addAll(newManipulators);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.leftarmactuators)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.rightarmactuators)).getAdapter()).notifyDataSetChanged();
        this.modularmounts_arm.clear();
        List<String> armMounts = this.mf.mc.getModularMounts(this.mf.mech.getTechbase_targeting(), this.mf.mech.getRuleslevel(), this.mf.mech.quad, 0);
        this.modularmounts_arm.addAll(armMounts);
        this.modularmounts_ct.clear();
        List<String> ctMounts = this.mf.mc.getModularMounts(this.mf.mech.getTechbase_targeting(), this.mf.mech.getRuleslevel(), this.mf.mech.quad, 1);
        this.modularmounts_ct.addAll(ctMounts);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.la_modular_mount)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.ra_modular_mount)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.ct_modular_mount1)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.ct_modular_mount2)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.quad_modular_mount)).getAdapter()).notifyDataSetChanged();
        // Reloading the current tab refreshes the weapon types for the new rules and techbase and,
        // through ModularMountChange, the locations.
        ChangeWeaponSelectTab(this.weaponselect_tab);
    }

    /**
     * Does nothing while myrootview is null, so it can be called before onCreateView; both texts
     * are shown in upper case.
     */
    public void SetName(String name, String varnt) {
        View view = myrootview;
        if (view != null) {
            ((TextView) view.findViewById(R.id.name)).setText(name.toUpperCase());
            ((TextView) myrootview.findViewById(R.id.varnt)).setText(varnt.toUpperCase());
        }
    }

    /**
     * Copies the editor's selections onto mf.mech, but only once mf.loadcomplete is set. Each of
     * the four sections sits in its own try block, so a failure in one is logged and the others
     * are still written.
     */
    public void WriteBack() {
        if (mf.loadcomplete) {
            try {
                String walking = ((Spinner) myrootview.findViewById(R.id.walking)).getSelectedItem().toString();
                // Jumping falls back to "0" when its spinner has no selection to read.
                String jumping = "0";
                try {
                    jumping = ((Spinner) myrootview.findViewById(R.id.jumping)).getSelectedItem().toString();
                } catch (Exception e) {
                }
                mf.mech.setNum_walking(Integer.parseInt(walking));
                mf.mech.setNum_jumping(Integer.parseInt(jumping));
                // For quads, "None" is stored instead of a spinner value.
                if (!mf.mech.isQuad()) {
                    mf.mech.setJumpjettype(((Spinner) myrootview.findViewById(R.id.jumpjettype)).getSelectedItem().toString());
                } else {
                    mf.mech.setJumpjettype("None");
                }
                // The non-ground motive system object is looked up from the stored jump jet type
                // name, keeping the two in step.
                mf.mech.setNon_ground_motive_system(mf.mc.getJumpjettypeByName(mf.mech.jumpjettype));
                // When the row is hidden, the enhancement is reset to the entry with id 0 and its
                // id set to 0, so a hidden choice is not kept.
                if (myrootview.findViewById(R.id.special_physical_enhancements_row).getVisibility() == View.VISIBLE) {
                    mf.mech.setSpecial_physical_enhancement(mf.mc.getSpecial_physical_enhancementByName(((Spinner) myrootview.findViewById(R.id.special_physical_enhancements)).getSelectedItem().toString()));
                    mf.mech.setSpecial_physical_enhancement_id(mf.mech.getSpecial_physical_enhancement().mechtech_wpn_id);
                } else {
                    mf.mech.setSpecial_physical_enhancement(mf.mc.getSpecial_physical_enhancementByMechtech_wpn_id(0));
                    mf.mech.setSpecial_physical_enhancement_id(0);
                }
                // The motive extension row follows the same rule: a hidden row stores the id-0
                // entry.
                if (myrootview.findViewById(R.id.motive_system_extension_row).getVisibility() == View.VISIBLE) {
                    mf.mech.setMotive_system_extension(mf.mc.getMotiveExtensionByName(((Spinner) myrootview.findViewById(R.id.motive_system_extension)).getSelectedItem().toString()));
                    mf.mech.setMotive_system_extension_id(mf.mech.getMotive_system_extension().mechtech_wpn_id);
                } else {
                    mf.mech.setMotive_system_extension(mf.mc.getMotiveExtensionByMechtech_wpn_id(0));
                    mf.mech.setMotive_system_extension_id(0);
                }
            } catch (Exception e) {
                Log.d("Movement save exception", e.getMessage());
            }
            try {
                mf.mech.set_internaltype(((Spinner) myrootview.findViewById(R.id.internaltype)).getSelectedItem().toString());
                // Quads get "N/A" actuators, empty arm actuator names, "None" physicals, the id-0
                // manipulator on both sides and no MEA.
                if (mf.mech.get_config().contains("Quad")) {
                    mf.mech.set_actuators("N/A");
                    mf.mech.set_legactuators("N/A");
                    mf.mech.setLeftarmactuators("");
                    mf.mech.setRightarmactuators("");
                    mf.mech.setLeftarmphysical("None");
                    mf.mech.setRightarmphysical("None");
                    mf.mech.setBa_right_manipulator_id(0);
                    mf.mech.setBa_left_manipulator_id(0);
                    mf.mech.setBa_right_manipulator(mf.mc.getManipulatorByMechtech_wpn_id(0));
                    mf.mech.setBa_left_manipulator(mf.mc.getManipulatorByMechtech_wpn_id(0));
                    mf.mech.setBa_left_mea(false);
                    mf.mech.setBa_right_mea(false);
                } else {
                    // Non-quads store the two manipulator names, the matching objects and their
                    // ids, and the MEA box states.
                    mf.mech.set_legactuators("N/A");
                    mf.mech.setLeftarmactuators(((Spinner) myrootview.findViewById(R.id.leftarmactuators)).getSelectedItem().toString());
                    mf.mech.setRightarmactuators(((Spinner) myrootview.findViewById(R.id.rightarmactuators)).getSelectedItem().toString());
                    mf.mech.setBa_left_manipulator(mf.mc.getManipulatorByName(((Spinner) myrootview.findViewById(R.id.leftarmactuators)).getSelectedItem().toString()));
                    mf.mech.setBa_right_manipulator(mf.mc.getManipulatorByName(((Spinner) myrootview.findViewById(R.id.rightarmactuators)).getSelectedItem().toString()));
                    mf.mech.setBa_left_manipulator_id(mf.mech.getBa_left_manipulator().mechtech_wpn_id);
                    mf.mech.setBa_right_manipulator_id(mf.mech.getBa_right_manipulator().mechtech_wpn_id);
                    mf.mech.setBa_left_mea(((CheckBox) myrootview.findViewById(R.id.leftmea)).isChecked());
                    mf.mech.setBa_right_mea(((CheckBox) myrootview.findViewById(R.id.rightmea)).isChecked());
                }
            } catch (Exception e2) {
                Log.d("Struct save exception", e2.getMessage());
            }
            try {
                mf.mech.set_armor_type(((Spinner) myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString());
                // The point count is the spinner position, which equals the entry's value because
                // armor_points starts at 0.
                mf.mech.set_armor_points(((Spinner) myrootview.findViewById(R.id.armor_points)).getSelectedItemPosition());
            } catch (Exception e3) {
                Log.d("Armor save exception", e3.getMessage());
            }
            try {
                if (!mf.mech.isQuad()) {
                    mf.mech.setBa_la_modularmount(mf.mc.getModularMountsByName(((Spinner) myrootview.findViewById(R.id.la_modular_mount)).getSelectedItem().toString()));
                    mf.mech.setBa_la_modularmount_id(mf.mech.getBa_la_modularmount().mechtech_wpn_id);
                    mf.mech.setBa_ra_modularmount(mf.mc.getModularMountsByName(((Spinner) myrootview.findViewById(R.id.ra_modular_mount)).getSelectedItem().toString()));
                    mf.mech.setBa_ra_modularmount_id(mf.mech.getBa_ra_modularmount().mechtech_wpn_id);
                    mf.mech.setBa_ct_modularmount1(mf.mc.getModularMountsByName(((Spinner) myrootview.findViewById(R.id.ct_modular_mount1)).getSelectedItem().toString()));
                    mf.mech.setBa_ct_modularmount_id1(mf.mech.getBa_ct_modularmount1().mechtech_wpn_id);
                    mf.mech.setBa_ct_modularmount2(mf.mc.getModularMountsByName(((Spinner) myrootview.findViewById(R.id.ct_modular_mount2)).getSelectedItem().toString()));
                    mf.mech.setBa_ct_modularmount_id2(mf.mech.getBa_ct_modularmount2().mechtech_wpn_id);
                    // Capacity is position plus one while the selector is shown, so "3 slots" at
                    // position 2 stores 3; a hidden selector stores 0.
                    if (myrootview.findViewById(R.id.ct_modular_mount1_capacity).getVisibility() == View.VISIBLE) {
                        mf.mech.setBa_ct_modularmount1_capacity(((Spinner) myrootview.findViewById(R.id.ct_modular_mount1_capacity)).getSelectedItemPosition() + 1);
                    } else {
                        mf.mech.setBa_ct_modularmount1_capacity(0);
                    }
                    if (myrootview.findViewById(R.id.ct_modular_mount2_capacity).getVisibility() == View.VISIBLE) {
                        mf.mech.setBa_ct_modularmount2_capacity(((Spinner) myrootview.findViewById(R.id.ct_modular_mount2_capacity)).getSelectedItemPosition() + 1);
                    } else {
                        mf.mech.setBa_ct_modularmount2_capacity(0);
                    }
                } else {
                    // Quads reset both arm mounts and the second centre mount to the first entry
                    // of modularmounts with id 0, and take centre mount 1 from the quad spinner.
                    mf.mech.setBa_la_modularmount_id(0);
                    mf.mech.setBa_la_modularmount(mf.mc.modularmounts.get(0));
                    mf.mech.setBa_ra_modularmount_id(0);
                    mf.mech.setBa_ra_modularmount(mf.mc.modularmounts.get(0));
                    mf.mech.setBa_ct_modularmount_id2(0);
                    mf.mech.setBa_ct_modularmount2(mf.mc.modularmounts.get(0));
                    mf.mech.setBa_ct_modularmount1(mf.mc.getModularMountsByName(((Spinner) myrootview.findViewById(R.id.quad_modular_mount)).getSelectedItem().toString()));
                    mf.mech.setBa_ct_modularmount_id1(mf.mech.getBa_ct_modularmount1().mechtech_wpn_id);
                    if (myrootview.findViewById(R.id.quad_modular_mount_capacity).getVisibility() == View.VISIBLE) {
                        mf.mech.setBa_ct_modularmount1_capacity(((Spinner) myrootview.findViewById(R.id.quad_modular_mount_capacity)).getSelectedItemPosition() + 1);
                    } else {
                        mf.mech.setBa_ct_modularmount1_capacity(0);
                    }
                }
            } catch (Exception e4) {
                Log.d("Target save exception", e4.getMessage());
            }
        }
    }

    /**
     * BACalculateUsedTons runs first so the getters below return current totals.
     */
    public void PrintSummaries() {
        if (mf != null && mf.mech != null) {
            mf.mech.BACalculateUsedTons();
            // Each section mass is in tons; it is multiplied by 1000, passed to RoundToKiloUp and
            // printed with "###" followed by "kg".
            mf.SetTextField(myrootview.findViewById(R.id.movement_summary_crits), Integer.toString(mf.mech.getMovementcrits()) + " slot");
            mf.SetTextField(myrootview.findViewById(R.id.movement_summary_mass), decimalFormat.format(MechCommon.RoundToKiloUp(mf.mech.getMovementtons() * 1000.0d)) + "kg");
            mf.SetTextField(myrootview.findViewById(R.id.structure_summary_crits), Integer.toString(mf.mech.getStructurecrits()) + " slot");
            mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass), decimalFormat.format(MechCommon.RoundToKiloUp(mf.mech.getStructuretons() * 1000.0d)) + "kg");
            mf.SetTextField(myrootview.findViewById(R.id.armor_summary_crits), Integer.toString(mf.mech.get_armor_crits()) + " slot");
            mf.SetTextField(myrootview.findViewById(R.id.armor_summary_mass), decimalFormat.format(MechCommon.RoundToKiloUp(mf.mech.get_armor_tonnage() * 1000.0d)) + "kg");
            // The weapons line includes modular mount crits and mass, so 0.3 t of weapons and 0.05
            // t of mounts give 350 before RoundToKiloUp.
            mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_crits), Integer.toString(mf.mech.getBa_modularmountcrits() + mf.mech.getWeaponcrits()) + " slot");
            double weaponMass = MechCommon.RoundToKiloUp((mf.mech.getWeapontons() + mf.mech.getBa_modularmountmass()) * 1000.0d);
            mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_mass), decimalFormat.format(weaponMass) + "kg");
            // The host activity fills the shared summary block last.
            mf.PrintSummaries(summaries);
        }
    }

    /**
     * Sets the visibility that RefreshDetail and WriteBack test. Quad configurations hide the jump
     * jet cell, the manipulator rows, the arm and centre mounts and the arm limits, and show the
     * quad turret mount; other configurations do the reverse.
     */
    public void SetConfig() {
        if (mf.mech.get_config().contains("Quad")) {
            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.minimum_manipulator_requirements_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.actuatorrow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.la_mount).setVisibility(View.GONE);
            myrootview.findViewById(R.id.ra_mount).setVisibility(View.GONE);
            myrootview.findViewById(R.id.ct_mount1).setVisibility(View.GONE);
            myrootview.findViewById(R.id.ct_mount2).setVisibility(View.GONE);
            myrootview.findViewById(R.id.quad_turret_mount).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.hardlimit_la_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.hardlimit_ra_cell).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.minimum_manipulator_requirements_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.actuatorrow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.la_mount).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.ra_mount).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.ct_mount1).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.ct_mount2).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.quad_turret_mount).setVisibility(View.GONE);
            myrootview.findViewById(R.id.hardlimit_la_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.hardlimit_ra_cell).setVisibility(View.VISIBLE);
        }
        // The non-ground movement cell needs a non-quad with some jump capacity or a jump bonus.
        if ((mf.mech.get_jumping_max() > 0 || mf.mech.isHasjumpbonus() || mf.mech.isHasjumpbonus2()) && !mf.mech.isQuad()) {
            myrootview.findViewById(R.id.nongroundmovementcell).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.nongroundmovementcell).setVisibility(View.GONE);
        }
        // The enhancement row shows on non-quads when the non-ground motive system id is 608 or
        // the motive extension id is 1377; JumpJetTypeChange applies the same test.
        if ((mf.mech.getNon_ground_motive_system_id() == 608 || mf.mech.getMotive_system_extension().mechtech_wpn_id == 1377) && !mf.mech.isQuad()) {
            myrootview.findViewById(R.id.special_physical_enhancements_row).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.special_physical_enhancements_row).setVisibility(View.GONE);
        }
        // Motive extensions are offered only at rules level 4 and above.
        if (mf.mech.getRuleslevel() >= 4) {
            myrootview.findViewById(R.id.motive_system_extension_row).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.motive_system_extension_row).setVisibility(View.GONE);
        }
        // Capacity selectors follow the mount names. The "Turret" test here is case-sensitive,
        // unlike the lower-case "turret" test in CheckModularMounts and the location listener.
        if (mf.mech.getBa_ct_modularmount1().name.contains("Turret")) {
            if (mf.mech.isQuad()) {
                myrootview.findViewById(R.id.quad_modular_mount_capacity).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.ct_modular_mount1_capacity).setVisibility(View.VISIBLE);
            }
        } else {
            myrootview.findViewById(R.id.ct_modular_mount1_capacity).setVisibility(View.GONE);
            myrootview.findViewById(R.id.quad_modular_mount_capacity).setVisibility(View.GONE);
        }
        if (mf.mech.getBa_ct_modularmount2().name.contains("Turret")) {
            myrootview.findViewById(R.id.ct_modular_mount2_capacity).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.ct_modular_mount2_capacity).setVisibility(View.GONE);
        }
    }

    /**
     * The order of calls matters. SetConfig sets the visibility WriteBack reads, and
     * ChangeSpinners and WeightClassChange refill the lists for the new configuration before
     * WriteBack reads the selections. BACalculateFactors then runs on the written values.
     */
    public void ChangeConfig(String str) {
        SetConfig();
        ChangeSpinners();
        WeightClassChange();
        WriteBack();
        mf.mech.BACalculateFactors();
    }

    public void ArmorTypeChange() {
    }

    /**
     * Rebuilds the lists that depend on weight: walking, jumping, armor points and internal types,
     * each in place with its adapter notified.
     */
    public void WeightClassChange() {
        this.walks.clear();
        for (int i = 1; i <= mf.mech.get_walking_max(); i++) {
            this.walks.add(Integer.toString(i));
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.walking)).getAdapter()).notifyDataSetChanged();
        this.jumps.clear();
        for (int i2 = 0; i2 <= mf.mech.get_jumping_max(); i2++) {
            this.jumps.add(Integer.toString(i2));
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumping)).getAdapter()).notifyDataSetChanged();
        this.armor_points.clear();
        for (int i3 = 0; i3 <= mf.mech.baclass.maximum_armor_points; i3++) {
            this.armor_points.add(Integer.toString(i3));
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.armor_points)).getAdapter()).notifyDataSetChanged();
        this.internaltypes.clear();
        List<String> newInternaltypes = this.mf.mc.getInternaltypes(this.mf.mech.getTechbase_internal(), this.mf.mech.getMass_in_kg());
        this.internaltypes.addAll(newInternaltypes);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.internaltype)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Rebuilds the jump list after a jump jet type change. With a maximum below 1, the spinner is
     * forced to "0" and the cell hidden unless a jump bonus exists; otherwise the cell is shown.
     */
    public void JumpJetTypeChange() {
        this.jumps.clear();
        for (int i = 0; i <= mf.mech.get_jumping_max(); i++) {
            this.jumps.add(Integer.toString(i));
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumping)).getAdapter()).notifyDataSetChanged();
        if (mf.mech.get_jumping_max() < 1) {
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumping), "0");
            if (!mf.mech.isHasjumpbonus() && !mf.mech.isHasjumpbonus2()) {
                myrootview.findViewById(R.id.nongroundmovementcell).setVisibility(View.GONE);
            }
        } else {
            myrootview.findViewById(R.id.nongroundmovementcell).setVisibility(View.VISIBLE);
        }
        // Same test as in SetConfig; when it fails, the enhancement spinner is set back to "None"
        // before the row is hidden.
        if ((mf.mech.getNon_ground_motive_system_id() == 608 || mf.mech.getMotive_system_extension().mechtech_wpn_id == 1377) & !mf.mech.isQuad()) {
            myrootview.findViewById(R.id.special_physical_enhancements_row).setVisibility(View.VISIBLE);
            return;
        }
        mf.SetCustomSpinner(myrootview.findViewById(R.id.special_physical_enhancements), "None");
        myrootview.findViewById(R.id.special_physical_enhancements_row).setVisibility(View.GONE);
    }

    /**
     * Chooses the location mode from the current tab and refills both location lists. Tab 4 gives
     * mode 0, tabs 1, 2, 3 and 5 give 1, and tab 0 gives 2. For example, tab 3 first sets 2, then
     * the range test changes it to 1.
     */
    public void ModularMountChange() {
        int i;
        this.weaponlocs.clear();
        this.weaponloccodes.clear();
        int tab = this.weaponselect_tab;
        if (tab == 4) {
            i = 0;
        } else {
            i = 2;
        }
        if (tab >= 1 && tab <= 3 || tab == 5) {
            i = 1;
        }
        BACommon.BALocationInfo locations = this.mf.mc.getLocations(this.mf.mech, i);
        this.weaponlocs.addAll(locations.locnames);
        this.weaponloccodes.addAll(locations.loccodes);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_location)).getAdapter()).notifyDataSetChanged();
        // With no locations the spinner is hidden; on the AP tab an empty list also shows the AP
        // warning.
        if (this.weaponlocs.size() < 1) {
            myrootview.findViewById(R.id.addweapon_location).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.addweapon_location).setVisibility(View.VISIBLE);
        }
        if (i == 0 && this.weaponlocs.size() < 1) {
            myrootview.findViewById(R.id.addweapon_apwarning).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.addweapon_apwarning).setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the given tab with SELECTEDCOLOR and the other five with INACTIVECOLOR, then reloads the
     * weapon types for that tab. As wired in onCreateView, tabs are 0 all, 1 energy, 2 ballistic,
     * 3 missile, 4 AP and 5 misc.
     */
    public void ChangeWeaponSelectTab(int tab) {
        this.weaponselect_tab = tab;
        if (tab == 0) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(SELECTEDCOLOR);
        } else {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(INACTIVECOLOR);
        }
        if (this.weaponselect_tab == 1) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(SELECTEDCOLOR);
        } else {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(INACTIVECOLOR);
        }
        if (this.weaponselect_tab == 2) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(SELECTEDCOLOR);
        } else {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(INACTIVECOLOR);
        }
        if (this.weaponselect_tab == 3) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(SELECTEDCOLOR);
        } else {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(INACTIVECOLOR);
        }
        if (this.weaponselect_tab == 4) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ap)).setBackgroundColor(SELECTEDCOLOR);
        } else {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ap)).setBackgroundColor(INACTIVECOLOR);
        }
        if (this.weaponselect_tab == 5) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(SELECTEDCOLOR);
        } else {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(INACTIVECOLOR);
        }
        // The list is refilled in place from getBAWeapons for this tab. It drops non-weapons, any
        // id in EXCLUDED_PARTS and, while hidecustoms is set, any id of 99999 or more.
        this.weapontypes.clear();
        for (Mechtech_wpn mechtech_wpn : MFBAEditor.db.getBAWeapons(this.weaponselect_tab, mf.mech.getRuleslevel(), mf.mech.getTechbase(), mf.mech.get_config(), mf.mc.weapon_id_exceptionlist)) {
            if (!mf.mc.IsNonWeapon(mechtech_wpn.get_id()) && !Arrays.asList(MechCommon.EXCLUDED_PARTS).contains(Integer.valueOf(mechtech_wpn.get_id()))) {
                if (!mf.hidecustoms || mechtech_wpn.get_id() < 99999) {
                    this.weapontypes.add(mechtech_wpn);
                }
            }
        }
        ((BAWeaponListAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).setTechbase(mf.mech.getTechbase(), mf.mech.getTechbase_targeting());
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).notifyDataSetChanged();
        // An empty tab hides both the add button and the add row.
        if (this.weapontypes.size() < 1) {
            myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.VISIBLE);
        }
        // Switching tabs always leaves modify mode; EditWeapon depends on this order by calling it
        // first and showing the modify buttons afterwards.
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
        // Locations depend on the tab, so they are rebuilt last.
        ModularMountChange();
    }

    /**
     * Sets the ammo and detachable cells for the type at typePos. The ammo cell is shown only for
     * a type with ammo above 0 whose name contains neither "(OS" nor "Rocket Launcher". Any
     * exception, such as a position outside the list, ends with the cell hidden and the list
     * holding only "0".
     */
    public void RefreshAmmo(int typePos) {
        try {
            if (this.weapontypes.get(typePos).get_ammo() > 0.0d && !this.weapontypes.get(typePos).get_wpn_hmpname().contains("(OS") && !this.weapontypes.get(typePos).get_wpn_hmpname().contains("Rocket Launcher")) {
                myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.VISIBLE);
                // The count is the count spinner's position plus one, which is the value it shows.
                int count = ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItemPosition() + 1;
                if (this.mf.MISSILE_WPN.contains(this.weapontypes.get(typePos).get_id())) {
                    myrootview.findViewById(R.id.addweapon_baseammo).setVisibility(View.GONE);
                } else {
                    myrootview.findViewById(R.id.addweapon_baseammo).setVisibility(View.VISIBLE);
                    // Base ammo is floor(count × ammo per unit) followed by "+", so 2 weapons at
                    // 4.5 each show "9+". Missile types hide this figure.
                    this.mf.SetTextField(myrootview.findViewById(R.id.addweapon_baseammo), Integer.toString((int) Math.floor(((double) count) * this.weapontypes.get(typePos).get_ammo())) + "+");
                }
                // With fractional accounting, the choices are plain shot counts from 0 to 200.
                // Otherwise, 51 entries give i × ammo per unit, floored, for i from 0 to 50; ids
                // in HALFTONAMMO_WEAPONS use half that. For example, ammo 10 gives "0", "10",
                // "20", or halved "0", "5", "10".
                if (this.mf.mech.isFractionalaccounting()) {
                    this.ammocounts.clear();
                    for (int i2 = 0; i2 <= 200; i2++) {
                        this.ammocounts.add(Integer.toString(i2));
                    }
                } else {
                    this.ammocounts.clear();
                    for (int i3 = 0; i3 <= 50; i3++) {
                        if (Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(this.weapontypes.get(typePos)._id)) {
                            this.ammocounts.add(Integer.toString((int) Math.floor(((double) i3) * this.weapontypes.get(typePos).get_ammo() / 2.0d)));
                        } else {
                            this.ammocounts.add(Integer.toString((int) Math.floor(((double) i3) * this.weapontypes.get(typePos).get_ammo())));
                        }
                    }
                }
                ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
            } else {
                myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
                this.ammocounts.clear();
                this.ammocounts.add("0");
                ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
            this.ammocounts.clear();
            this.ammocounts.add("0");
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
        }
        // The detachable cell is hidden for a non-missile type when the mech is 750 kg or less or
        // the rules level is 2 or less, and shown otherwise, as for a non-missile at 800 kg and
        // rules level 3. Nothing changes while MISSILE_WPN is null.
        if (this.mf.MISSILE_WPN != null) {
            if ((this.mf.mech.getMass_in_kg() <= 750 || this.mf.mech.getRuleslevel() <= 2) && !this.mf.MISSILE_WPN.contains(this.weapontypes.get(typePos).get_id())) {
                myrootview.findViewById(R.id.addweapon_detachcell).setVisibility(View.GONE);
                return;
            }
            myrootview.findViewById(R.id.addweapon_detachcell).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the weapon table: a header row, one row per weapon and a totals row. Non-weapons
     * are skipped unless shownonweapons is set, and the heat column is hidden in all three row
     * kinds.
     */
    public void RefreshWeaponTable() {
        TableLayout tableLayout = (TableLayout) myrootview.findViewById(R.id.weapontable);
        tableLayout.removeAllViews();
        boolean quad = mf.mech.get_config().contains("Quad");
        // index advances for every weapon, shown or not, so a row tag always equals the weapon's
        // index in get_Mech_weapons(), which EditWeapon, DeleteWeapon and the rules lookup use.
        int index = 0;
        TableRow tableRow = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable_row_header, null);
        ((TextView) tableRow.findViewById(R.id.bt_weaponcnt)).setText("#");
        ((TextView) tableRow.findViewById(R.id.bt_weaponname)).setText("Name");
        ((TextView) tableRow.findViewById(R.id.bt_weaponloc)).setText("Loc");
        ((TextView) tableRow.findViewById(R.id.bt_weaponheat)).setText("Heat");
        tableRow.findViewById(R.id.bt_weaponheat).setVisibility(View.GONE);
        ((TextView) tableRow.findViewById(R.id.bt_weaponammo)).setText("Ammo");
        ((TextView) tableRow.findViewById(R.id.bt_weaponcrits)).setText("Crit");
        ((TextView) tableRow.findViewById(R.id.bt_weaponmass)).setText("Mass");
        ((TextView) tableRow.findViewById(R.id.bt_modifyweapon)).setText("");
        ((TextView) tableRow.findViewById(R.id.bt_deleteweapon)).setText("");
        tableLayout.addView(tableRow);
        int crits = 0;
        int count = 0;
        int heat = 0;
        double d = 0.0d;
        for (MechWeapon weapon : mf.mech.get_Mech_weapons()) {
            if (!mf.mc.IsNonWeapon(weapon.get_mechtech_wpn_id()) || mf.shownonweapons) {
                TableRow tableRow2 = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable_row, null);
                tableRow2.setTag(Integer.valueOf(index));
                tableRow2.findViewById(R.id.bt_weaponheat).setVisibility(View.GONE);
                if (weapon.get_weaponcnt() > 0) {
                    ((TextView) tableRow2.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(weapon.get_weaponcnt()));
                } else {
                    ((TextView) tableRow2.findViewById(R.id.bt_weaponcnt)).setText("");
                }
                ((TextView) tableRow2.findViewById(R.id.bt_weaponname)).setText(weapon.get_weaponname() + (weapon.getAux4() == 1 ? " (D)" : ""));
                ((TextView) tableRow2.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            // The name view sits two levels below the row, so two getParent calls
                            // reach the row and its tag; a failure still returns true to consume
                            // the press.
                            mf.mfc.ShowRules(mf.mech.get_Mech_weapons().get(((Integer) ((TableRow) view.getParent().getParent()).getTag()).intValue())._mechtech_wpn_id);
                            return true;
                        } catch (Exception e) {
                            return true;
                        }
                    }
                });
                ((TextView) tableRow2.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(weapon.get_weaponloc(), quad));
                // Weapons listed in SPECAMMO_WEAPONS show the text from getSpecAmmo instead of the
                // plain ammo count.
                String ammoText = Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(Integer.valueOf(weapon.get_mechtech_wpn_id())) ? mf.mc.getSpecAmmo(weapon) : Integer.toString(weapon.get_weaponammo());
                ((TextView) tableRow2.findViewById(R.id.bt_weaponammo)).setText(ammoText);
                ((TextView) tableRow2.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(weapon.get_weaponcrits()));
                ((TextView) tableRow2.findViewById(R.id.bt_weaponmass)).setText(this.decimalFormat.format(weapon.get_weaponmass() * 1000.0d));
                ((TextView) tableRow2.findViewById(R.id.bt_wpndesc)).setText("Dmg:" + weapon.get_damage() + ", Rng:" + weapon.get_rangetxt() + ", TC:" + weapon.get_tc());
                // A value of 1 in aux4 marks a detachable weapon: the name gets " (D)" and the
                // ammo location line reads "Detachable".
                if (weapon.getAux4() == 1) {
                    ((TextView) tableRow2.findViewById(R.id.bt_weaponammoloc)).setText("Detachable");
                    ((TextView) tableRow2.findViewById(R.id.bt_weaponammoloc)).setVisibility(View.VISIBLE);
                }
                // Real weapons get a delete action and, when their count is above 0, edit actions
                // on the name and the edit icon; non-weapons get both icons made invisible.
                if (!mf.mc.IsNonWeapon(weapon.get_mechtech_wpn_id())) {
                    if (weapon._weaponcnt > 0) {
                        ((TextView) tableRow2.findViewById(R.id.bt_weaponname)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EditWeapon(((TableRow) view.getParent().getParent()).getTag().toString());
                            }
                        });
                        ((ImageView) tableRow2.findViewById(R.id.bt_modifyweapon)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The edit and delete icons are direct children of the row, so one
                                // getParent call reaches it here.
                                EditWeapon(((TableRow) view.getParent()).getTag().toString());
                            }
                        });
                    }
                    ((ImageView) tableRow2.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mf.DeleteWeapon(Integer.parseInt(((TableRow) view.getParent()).getTag().toString()));
                        }
                    });
                } else {
                    ((ImageView) tableRow2.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                    ((ImageView) tableRow2.findViewById(R.id.bt_deleteweapon)).setVisibility(View.INVISIBLE);
                }
                tableLayout.addView(tableRow2);
                // Totals add only the rows that were drawn; a failure to read heat is ignored, and
                // the heat total is hidden anyway.
                crits += weapon.get_weaponcrits();
                d += weapon.get_weaponmass();
                count += weapon.get_weaponcnt();
                try {
                    heat += weapon.get_weaponheat();
                } catch (Exception e) {
                }
            }
            index++;
        }
        // The totals row reuses the header layout, showing summed count, crits and mass in
        // kilograms.
        TableRow tableRow3 = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable_row_header, null);
        ((TextView) tableRow3.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(count));
        ((TextView) tableRow3.findViewById(R.id.bt_weaponname)).setText("Total");
        ((TextView) tableRow3.findViewById(R.id.bt_weaponloc)).setText("");
        ((TextView) tableRow3.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(heat));
        tableRow3.findViewById(R.id.bt_weaponheat).setVisibility(View.GONE);
        ((TextView) tableRow3.findViewById(R.id.bt_weaponammo)).setText("");
        ((TextView) tableRow3.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(crits));
        ((TextView) tableRow3.findViewById(R.id.bt_weaponmass)).setText(this.decimalFormat.format(d * 1000.0d));
        ((TextView) tableRow3.findViewById(R.id.bt_modifyweapon)).setText("");
        ((TextView) tableRow3.findViewById(R.id.bt_deleteweapon)).setText("");
        tableLayout.addView(tableRow3);
    }

    /**
     * Loads a weapon from the table into the add row for modification. It switches to tab 0 so
     * weapontypes holds that tab's full list, then searches it for the id GetNormalWeapon returns.
     * Only a match sets modifyweapon_pos and fills type, count, ammo, detachable and location.
     */
    public void EditWeapon(String rowtag) {
        int ammoPos;
        boolean found;
        ChangeWeaponSelectTab(0);
        myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.VISIBLE);
        // The row tag is the weapon's index in get_Mech_weapons().
        int index = Integer.parseInt(rowtag);
        int normalWeaponId = this.mf.GetNormalWeapon(this.mf.mech.get_Mech_weapons().get(index));
        int typePos = 0;
        while (true) {
            if (typePos >= this.weapontypes.size()) {
                found = false;
                break;
            } else if (this.weapontypes.get(typePos).get_id() == normalWeaponId) {
                found = true;
                break;
            } else {
                typePos++;
            }
        }
        if (found) {
            this.modifyweapon_pos = index;
            ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setSelection(typePos);
            // The count position is the count minus one, kept between 0 and 9, so a stored count
            // of 12 selects "10" and a count of 0 selects "1".
            int cntPos = this.mf.mech.get_Mech_weapons().get(index).get_weaponcnt() - 1;
            if (cntPos < 0) {
                cntPos = 0;
            }
            if (cntPos > 9) {
                cntPos = 9;
            }
            ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setSelection(cntPos);
            // Except for ids in MISSILE_EQUIPMENT_IDS, the base ammo is taken off and the result
            // floored at 0, matching the "+" shown after the base figure.
            int ammo = this.mf.mech.get_Mech_weapons().get(index).get_weaponammo();
            if (!Arrays.asList(BACommon.MISSILE_EQUIPMENT_IDS).contains(this.weapontypes.get(typePos).get_mechtech_eq_id())) {
                ammo -= this.mf.mech.get_Mech_weapons().get(index).get_baseammo();
                if (ammo < 0) {
                    ammo = 0;
                }
            }
            // The ammo position is capped at 50, the last entry of the non-fractional list.
            if (this.weapontypes.get(typePos).get_ammo() <= 0.0d || this.weapontypes.get(typePos).get_wpn_hmpname().contains("(OS")) {
                myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
            } else {
                if (ammo > 50) {
                    ammoPos = 50;
                } else {
                    ammoPos = ammo;
                }
                myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.VISIBLE);
                ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).setSelection(ammoPos);
            }
            ((CheckBox) myrootview.findViewById(R.id.addweapon_detachable)).setChecked(this.mf.mech.get_Mech_weapons().get(index).getAux4() == 1);
            // The location spinner is set by the name getLocationNameByCode gives for the stored
            // code.
            this.mf.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_location), this.mf.mc.getLocationNameByCode(this.mf.mech.get_Mech_weapons().get(index).get_weaponloc(), this.mf.mech));
        }
    }

    /**
     * The mass text is written in both cases; the row is shown only for a mass above 0.
     */
    public void SetArmoredComponents() {
        if (mf.mech.getArmored_components_mass() > 0.0d) {
            mf.SetTextField(myrootview.findViewById(R.id.armoredcomp_mass), Double.toString(mf.mech.getArmored_components_mass()));
            myrootview.findViewById(R.id.armoredcomp_row).setVisibility(View.VISIBLE);
            return;
        }
        mf.SetTextField(myrootview.findViewById(R.id.armoredcomp_mass), Double.toString(mf.mech.getArmored_components_mass()));
        myrootview.findViewById(R.id.armoredcomp_row).setVisibility(View.GONE);
    }

    /**
     * Rerunning RefreshAmmo for the current type switches the ammo list between 0–200 shot counts
     * and multiples of the unit ammo.
     */
    public void OnFractionalAccountingChange() {
        RefreshAmmo(((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition());
    }

    public boolean CheckModularMounts(String location) {
        // Only single-weapon mounts are checked: LA(M), RA(M), and a centre mount whose name lacks
        // "turret" in any case. Such a location may hold one real weapon. Non-weapons do not
        // count, and a weapon's stored location must equal location exactly. All other locations pass.
        if (location.contains("(M") && (location.contains("LA(M)") || location.contains("RA(M)") || (location.contains("CT(M)") && !mf.mech.getBa_ct_modularmount1().name.toLowerCase().contains("turret")) || (location.contains("CT(M2)") && !mf.mech.getBa_ct_modularmount2().name.toLowerCase().contains("turret")))) {
            for (MechWeapon weapon : mf.mech.get_Mech_weapons()) {
                // For example, adding at "LA(M)" fails when any real weapon is already stored at
                // "LA(M)".
                if (!mf.mc.IsNonWeapon(weapon.get_mechtech_wpn_id()) && location.equals(weapon.get_weaponloc())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Once the view exists, a pending request is opened when requestid is above -1 or equals -2;
     * any other value, such as -1, opens nothing.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (mf.requestid > -1 || mf.requestid == -2) {
            mf.OpenMech(mf.requestid, mf.constraint);
        }
    }

    /**
     * Shows the capacity selector named by the mount code in location and hides the other two, but
     * only for names containing "Turret". Other names leave all three as they were.
     */
    public void setMountCapacitySelector(String mountname, String location) {
        if (mountname.contains("Turret")) {
            // For "CT2" with a turret name, the CT2 selector is shown and the CT1 and CTQ1
            // selectors are hidden; "CTQ1" does not contain "CT1", so the quad code never shows
            // the CT1 selector.
            if (location.contains("CT1")) {
                myrootview.findViewById(R.id.ct_modular_mount1_capacity).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.ct_modular_mount1_capacity).setVisibility(View.GONE);
            }
            if (location.contains("CT2")) {
                myrootview.findViewById(R.id.ct_modular_mount2_capacity).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.ct_modular_mount2_capacity).setVisibility(View.GONE);
            }
            if (location.contains("CTQ1")) {
                myrootview.findViewById(R.id.quad_modular_mount_capacity).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.quad_modular_mount_capacity).setVisibility(View.GONE);
            }
        }
    }
}

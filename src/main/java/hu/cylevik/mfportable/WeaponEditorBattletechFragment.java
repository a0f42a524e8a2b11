/*
 * Builds and drives the Battletech stats page of the weapon editor. It inflates one layout, fills
 * its spinners and text fields from the host activity's current weapon (mf.mechtech_wpn), and
 * wires each control to a change callback on the host, such as OnMassChange, OnHeatChange,
 * OnDamageChange, OnRangeChange, OnSpecialsChange or OnAlphaChange. Data moves both ways through
 * the host: RefreshDetail pushes the model into the views, and WriteBack pulls the views back into
 * the model. Most spinner listeners act only when the selection differs from the stored value, so
 * selections made while filling or refreshing do not count as edits. SetControlVisibility and
 * ChangeDamageType hide cells by weapon kind, and WriteBack reads that visibility to decide which
 * values to keep and which to reset, so both must have run for the current weapon before
 * WriteBack.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import hu.cylevik.mfportable.AlphaStrikeCommon.Alpha_Strike_Notes;
import hu.cylevik.mfportable.MFCommon.CalculationPart;
import hu.cylevik.mfportable.MFCommon.NumberSelector_Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The edited weapon and every host callback live on the activity held in mf. This class keeps only
 * view references, the lists behind several spinners and the aeroheat_eq toggle, so a new view is
 * filled again from the host's model by onCreateView and RefreshDetail.
 */
public class WeaponEditorBattletechFragment extends Fragment implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    public static final int SELECTEDCOLOR = 0xb0c0c0ff, INACTIVECOLOR = 0xb0d0d0d0;
    public static int BAYHEADERCOLOR = 0x20000000, SELECTEDBAYCOLOR = 0x2000ff00, SELECTEDBAYHEADERCOLOR = 0x2080ff80;

    /**
     * Base fields offered by the mass and damage formula editors. WriteBack puts the selected
     * entry between the fixed part and the sign, as in "1+TTx2". RefreshMassEditor and
     * RefreshDamageEditor select it again from the parsed formula, so a stored base that is not
     * listed here has no matching spinner entry.
     */
    public static String[] MASS_CALC_FIELDS = new String[]{"TT", "CS"}, DAMAGE_CALC_FIELDS = new String[]{"TT"};
    /**
     * Index into WeaponCommon.HEAT_EDITOR_EXTRAS for the heat suffix shown beside the heat
     * spinner. Because it is static, every instance of this fragment shares it and it outlives the
     * view. RefreshHeat, RefreshDetail and the suffix button set it, and WriteBack copies it into
     * heat_extra. Every reader indexes the array with it directly, so it must stay below the array
     * length.
     */
    public static int heat_editor_extra_selected = 0;
    /**
     * Labels for the on-roll-two spinner. The weapon stores the position, not the text: WriteBack
     * saves getSelectedItemPosition into _on_roll_two, and RefreshDetail indexes this array with
     * it. The order therefore fixes what each stored number means, and new entries belong at the
     * end. A stored value of 4 or more throws ArrayIndexOutOfBoundsException when used as an index
     * here.
     */
    public static String[] ON_ROLL_TWOS = new String[]{"NA", "Jams on Roll 2",
            "Jams on Roll 3", "Jams on Roll 4"};

    /**
     * Lists behind spinners whose positions are mapped back to values by listeners or buttons, or
     * that ChangeSpinners refills in place. alpha_notes is built from mf.alpha_strike_notes and
     * must keep the same order, because the add button indexes mf.alpha_strike_notes with the
     * spinner position.
     */
    List<String> wpn_scales, aerospace_classes, specialfeatures, damage_types, alpha_notes;
    /**
     * Toggled by the aeroheat_eq image button and used here only to choose its equals or
     * not-equals icon. It starts false on each new fragment instance, and WriteBack does not write
     * it to the weapon.
     */
    boolean aeroheat_eq;

    /**
     * Host activity, cast from getActivity in onCreateView. Every listener reads and writes
     * mf.mechtech_wpn through it and reports edits through its On...Change methods, so it must be
     * set before any listener or refresh method runs.
     */
    MFWeaponEditor mf;

    /**
     * Root of the inflated layout. Controls are looked up from it with findViewById on each use
     * rather than cached. SetName is the only method that checks it for null, so the others must
     * not be called before onCreateView.
     */
    View myrootview;
    /**
     * Assigned by CreateOptionsMenu each time the host builds the menu. They refer to items of the
     * menu inflated there.
     */
    MenuItem savebutton, cancelbutton;
    int modifyweapon_pos;
    /**
     * Summary panel inflated into summaryfield by onCreateView and handed to mf.PrintSummaries by
     * PrintSummaries.
     */
    LinearLayout summaries;

    // Constructor
    public WeaponEditorBattletechFragment() {
    }

    /**
     * Removes every "(IS)" and "(C)" marker and trims the ends, so "Gun (C)" and "Gun (IS)" both
     * become "Gun". A null value throws NullPointerException.
     */
    public String NormalizeMixed(String value) {
        return value.replace("(IS)", "").replace("(C)", "").trim();
    }

    /**
     * When mf.colorcodes is set, shows the five section colour strips with fixed colours.
     * Otherwise it makes them transparent and sets them GONE so they take no space. onCreateView
     * calls it last, after every section exists.
     */
    public void SetColorCodes () {
        if (mf.colorcodes) {
            myrootview.findViewById(R.id.weaponeditor_typesection_colorcode).setBackgroundColor(0xFF98CCFD);
            myrootview.findViewById(R.id.weaponeditor_structuresection_colorcode).setBackgroundColor(0xFFC2FDBF);
            myrootview.findViewById(R.id.weaponeditor_heatdamagesection_colorcode).setBackgroundColor(0xFFC0FD8F);
            myrootview.findViewById(R.id.weaponeditor_ammosection_colorcode).setBackgroundColor(0xFFFD5858);
            myrootview.findViewById(R.id.weaponeditor_alphasection_colorcode).setBackgroundColor(0xFFE67BFD);
            myrootview.findViewById(R.id.weaponeditor_typesection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponeditor_structuresection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponeditor_heatdamagesection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponeditor_ammosection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponeditor_alphasection_colorcode).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.weaponeditor_typesection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.weaponeditor_structuresection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.weaponeditor_heatdamagesection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.weaponeditor_ammosection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.weaponeditor_alphasection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.weaponeditor_typesection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.weaponeditor_structuresection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.weaponeditor_heatdamagesection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.weaponeditor_ammosection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.weaponeditor_alphasection_colorcode).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Builds the page in a fixed order. It inflates the layout, binds the host and the menu, and
     * stops early if there is no weapon. It then fills each section and attaches its listeners,
     * builds the summary panel, activates the editor if a weapon is selected, and sets the name.
     * Spinners are filled before their listeners are attached. Android still reports an initial
     * selection after layout, so each spinner listener checks the stored value before acting.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myrootview = inflater.inflate(R.layout.weaponeditorbattletechfragment, container, false);
        // The activity must be an MFWeaponEditor, or this cast throws ClassCastException. mf is
        // assigned before the menu provider is added because the menu callbacks go through it.
        mf = (MFWeaponEditor) getActivity();
        try {
            // Binding the provider to the view lifecycle owner at RESUMED adds the menu items only
            // while the view is resumed. It also removes them when the view is destroyed, so a
            // recreated view does not stack a second copy. An exception from registration is
            // printed and the page is still built.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    return false;
                }

                @Override
                public void onPrepareMenu(@NonNull Menu menu) {

                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a weapon the host shows an error dialog and the bare layout is returned. None of
        // the lists, listeners or the summary panel are set up in that case, so the refresh and
        // write-back methods must not be run against this view.
        if (mf.mechtech_wpn == null) {
            mf.mfc.ShowDialog("FATAL Error SE-C3: Please contact support if this error persists", "error");
            return myrootview;
        }

        // The banner uses the drawable only when the pref_graphicbanner preference is on.
        // Otherwise the background resource is cleared first and a flat translucent colour is set
        // in its place.
        if (!mf.mfc.get_Preference("pref_graphicbanner")) {
            myrootview.findViewById(R.id.weapondetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.weapondetailbanner).setBackgroundColor(0xbb000000);
        } else {
            myrootview.findViewById(R.id.weapondetailbanner).setBackgroundResource(R.drawable.detailbackground);
        }

        // An empty listener still makes the view clickable, so touches on it are consumed there
        // instead of passing to views behind it.
        myrootview.findViewById(R.id.inactive).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Positions in wpn_scales are the stored scale values. The current scale is used directly
        // as an index here and in RefreshDetail, and WriteBack saves the selected position back
        // into _wpn_scale.
        wpn_scales = Arrays.asList(WeaponCommon.WEAPON_SCALES);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.wpn_scale), wpn_scales.get(mf.mechtech_wpn.get_wpn_scale()), wpn_scales);
        ((Spinner) (myrootview.findViewById(R.id.wpn_scale)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Acts only when the position differs from the stored scale, so the
                        // selection reported while filling or refreshing is ignored. Any scale
                        // past the first entry clears mf.calculate_bv before the host handles the
                        // change. Returning to position 0 does not set it again here.
                        if (mf.mechtech_wpn.get_wpn_scale() != position) {
                            if (position > 0) {
                                mf.calculate_bv = false;
                            }
                            mf.OnWeaponScaleChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        aerospace_classes = new ArrayList<String>();
        // The class list depends on the weapon's class type id, and ChangeAerospace_class refills
        // this same list object when that id changes. The stored aerospace_class is used as the
        // initial selection.
        aerospace_classes = WeaponCommon.getAerospaceClasses(mf.mechtech_wpn._eq_class_type_id);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.aerospace_class), mf.mechtech_wpn.aerospace_class, aerospace_classes);
        ((Spinner) (myrootview.findViewById(R.id.aerospace_class)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // An empty stored class is compared as "NA", the same label RefreshDetail
                        // selects for an empty class. A weapon with no class and the spinner on
                        // "NA" therefore count as unchanged.
                        if (!((mf.mechtech_wpn.aerospace_class.length() > 0) ? mf.mechtech_wpn.aerospace_class : "NA").equals(aerospace_classes.get(position))) {
                            mf.OnWeaponScaleChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Crew choices. "1E" is the only label carrying the E marker, and WriteBack turns it into
        // crew 1 with encumbering set. The initial selection here uses the bare crew number, while
        // RefreshDetail appends E when the weapon is encumbering.
        List<String> crewoptions = new ArrayList<String>();
        crewoptions.add("1");
        crewoptions.add("1E");
        crewoptions.add("2");
        crewoptions.add("3");
        crewoptions.add("4");
        crewoptions.add("5");
        crewoptions.add("6");
        crewoptions.add("7");
        crewoptions.add("8");
        crewoptions.add("9");
        crewoptions.add("10");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crew_needed), Integer.toString(mf.mechtech_wpn.crew_needed), crewoptions);
        ((Spinner) (myrootview.findViewById(R.id.crew_needed)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Rebuilds the stored label (crew number plus E when encumbering) and
                        // compares it with the selected text. For an encumbering crew of 1 the
                        // stored label is "1E": choosing "1E" again does nothing, while choosing
                        // "2" calls OnWeaponScaleChange.
                        if (!(Integer.toString(mf.mechtech_wpn.crew_needed) + ((mf.mechtech_wpn.encumbering) ? "E" : "")).equals(((Spinner) (myrootview.findViewById(R.id.crew_needed))).getSelectedItem().toString()))
                            mf.OnWeaponScaleChange();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // The offered weapon types depend on whether the weapon is an infantry weapon, and
        // ChangeWpn_types refills this list when that flag changes. No item is preselected because
        // this spinner only feeds the add button.
        specialfeatures = WeaponCommon.getWeaponTypes(mf.mechtech_wpn.infantry_weapon);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.wpn_types), "", specialfeatures);
        myrootview.findViewById(R.id.add_wpn_type).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adds the selected type as a code to wpn_type_codes, joins the codes with commas
                // into _wpn_type, rebuilds the rows and notifies the host. The presence test looks
                // for the selected name inside the joined _wpn_type string.
                String weapontypename = ((Spinner) (myrootview.findViewById(R.id.wpn_types))).getSelectedItem().toString();
                if (weapontypename != null) {
                    if (!mf.mechtech_wpn._wpn_type.contains(weapontypename)) {
                        String code = WeaponCommon.getCodeFromWeaponType(weapontypename, mf.mechtech_wpn.infantry_weapon);
                        // An infantry weapon may hold only one code with parentheses. If _wpn_type
                        // already contains "(" and the new code also does, the user is told and
                        // nothing changes.
                        if (mf.mechtech_wpn.infantry_weapon && (mf.mechtech_wpn._wpn_type.contains("(") && code.contains("("))) {
                            MFCommon.NotifyUser("Cannot add multiple subclasses (tags with parentheses)");
                        } else {
                            mf.mechtech_wpn.wpn_type_codes.add(code);
                            mf.mechtech_wpn._wpn_type = TextUtils.join(",", mf.mechtech_wpn.wpn_type_codes);
                            RefreshWpnTypeList();
                            mf.OnWeaponScaleChange();
                        }
                    }
                }
            }
        });


        Switch s = null;

        // The mass counts as calculated when _mass is not a plain decimal number. "5", "1.5" and
        // "2." match the pattern; a formula such as "TTx2", or an empty string, does not. The
        // result decides whether the fixed field or the formula editor is shown.
        boolean ismasscalced = !mf.mechtech_wpn._mass.matches("\\d+\\.?\\d*");
        myrootview.findViewById(R.id.mass_field).setVisibility(ismasscalced ? View.GONE : View.VISIBLE);
        myrootview.findViewById(R.id.mass_editor).setVisibility(ismasscalced ? View.VISIBLE : View.GONE);
        // get the switch
        s = (Switch) myrootview.findViewById(R.id.mass_editor_switch);
        // The state is set before the listener below is attached, so no callback runs for it. That
        // is why the switch label is set by hand after the listener.
        s.setChecked(ismasscalced);
        // make an action when the switches are pressed
        s.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            // Switching only swaps which editor is visible and relabels the switch. Nothing
            // reaches the weapon until WriteBack, which reads the switch to choose between the
            // fixed field and the formula.
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                myrootview.findViewById(R.id.mass_field).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                myrootview.findViewById(R.id.mass_editor).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                ((Switch) myrootview
                        .findViewById(R.id.mass_editor_switch))
                        .setText((((Switch) myrootview
                                .findViewById(R.id.mass_editor_switch))
                                .isChecked()) ? "Calculated" : "Fixed value");

            }
        });


        ((Switch) myrootview.findViewById(R.id.mass_editor_switch)).setText((((Switch) myrootview
                .findViewById(R.id.mass_editor_switch)).isChecked() ? "Calculated"
                : "Fixed value"));
        // Toggles the formula sign between "x" and "÷"; any text other than "x" becomes "x".
        // WriteBack copies this label as it stands into the stored formula.
        myrootview.findViewById(R.id.mass_editor_sign).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((TextView) myrootview.findViewById(R.id.mass_editor_sign)).getText().toString().equals("x")) {
                    mf.SetTextField(myrootview.findViewById(R.id.mass_editor_sign), "÷");
                } else {
                    mf.SetTextField(myrootview.findViewById(R.id.mass_editor_sign), "x");
                }
                mf.OnMassChange();
            }
        });
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.mass_editor_base), "", Arrays.asList(MASS_CALC_FIELDS));
        // Each of the three mass inputs is edited through the host's number editor, and every
        // confirmed value calls OnMassChange.
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.mass_field), "MASS", "Use spinners to set mass", 5, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnMassChange();
            }
        });
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.mass_editor_fix), "MASS", "Use spinners to set fixed part of mass", 5, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnMassChange();
            }
        });
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.mass_editor_multi), "MASS", "Use spinners to set multiplier part of mass", 5, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnMassChange();
            }
        });
        // Fills the fixed field and the formula parts from the stored _mass, now that their
        // editors exist.
        RefreshMassEditor();

        // 32 entries: "NA", "Var", the numbers 0 to 20, then nine fractions of TT. The fraction
        // labels appear only in this list, not in pcritoptions.
        List<String> critoptions = new ArrayList<String>();
        critoptions.add("NA");
        critoptions.add("Var");
        for (int i = 0; i <= 20; i++) {
            critoptions.add(Integer.toString(i));
        }
        critoptions.add("TT÷2");
        critoptions.add("TT÷3");
        critoptions.add("TT÷4");
        critoptions.add("TT÷5");
        critoptions.add("TT÷6");
        critoptions.add("TT÷8");
        critoptions.add("TT÷10");
        critoptions.add("TT÷15");
        critoptions.add("TT÷20");
        // Stored crit values may carry +, -, C or * markers that no spinner label has. Removing
        // them lets "3+" select "3" and "2*" select "2". The same stripping is repeated for each
        // crit field here and in RefreshDetail.
        String sltd = mf.mechtech_wpn._crit.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit), sltd, critoptions);

        // 102 entries: "NA", "Var" and 0 to 99. The eleven secondary crit spinners all use these
        // labels in the same order. A position chosen in one of them therefore means the same
        // label in another, which the crit_f and crit_ds listeners rely on.
        List<String> pcritoptions = new ArrayList<String>();
        pcritoptions.add("NA");
        pcritoptions.add("Var");
        for (int i = 0; i < 100; i++) {
            pcritoptions.add(Integer.toString(i));
        }
        String pltd = mf.mechtech_wpn._crit_p.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_p), pltd, pcritoptions);
        String ba = mf.mechtech_wpn.crit_ba.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_ba), ba, pcritoptions);
        String cv = mf.mechtech_wpn._crit_cv.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_cv), cv, pcritoptions);
        String sv = mf.mechtech_wpn._crit_sv.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_sv), sv, pcritoptions);
        String f = mf.mechtech_wpn._crit_f.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_f), f, pcritoptions);
        String sc = mf.mechtech_wpn._crit_sc.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_sc), sc, pcritoptions);
        String ds = mf.mechtech_wpn._crit_ds.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_ds), ds, pcritoptions);
        String js = mf.mechtech_wpn._crit_js.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_js), js, pcritoptions);
        String ws = mf.mechtech_wpn._crit_ws.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_ws), ws, pcritoptions);
        String ss = mf.mechtech_wpn._crit_ss.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_ss), ss, pcritoptions);
        String ms = mf.mechtech_wpn._crit_ms.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.crit_ms), ms, pcritoptions);

        ((Spinner) (myrootview.findViewById(R.id.crit)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Spinners report the selection made while they are filled or refreshed.
                        // Comparing with the stored value keeps those from counting as edits. A
                        // real change copies a matching label to crit_sv and sets crit_cv to index 3.
                        // Positions 0 to 22 ("NA", "Var", "0" to "20") carry the same labels in
                        // both lists, and index 3 of pcritoptions is "1".
                        if (!mf.mechtech_wpn._crit.equals(((Spinner) (myrootview.findViewById(R.id.crit))).getSelectedItem().toString())) {
                            // For the TT fraction labels indexOf returns -1, so crit_sv keeps its
                            // current selection, while crit_cv is still moved to index 3.
                            int svpos = pcritoptions.indexOf(((Spinner) (myrootview.findViewById(R.id.crit))).getSelectedItem().toString());
                            if (svpos >= 0)
                                ((Spinner) (myrootview.findViewById(R.id.crit_sv)))
                                        .setSelection(svpos);
                            ((Spinner) (myrootview.findViewById(R.id.crit_cv)))
                                    .setSelection(3);
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_p)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (!mf.mechtech_wpn._crit_p.equals(((Spinner) (myrootview.findViewById(R.id.crit_p))).getSelectedItem().toString())) {
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_ba)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (!mf.mechtech_wpn.crit_ba.equals(((Spinner) (myrootview.findViewById(R.id.crit_ba))).getSelectedItem().toString())) {
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_sv)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (!mf.mechtech_wpn._crit_sv.equals(((Spinner) (myrootview.findViewById(R.id.crit_sv))).getSelectedItem().toString())) {
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_cv)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (!mf.mechtech_wpn._crit_cv.equals(((Spinner) (myrootview.findViewById(R.id.crit_cv))).getSelectedItem().toString())) {
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_f)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // A changed crit_f also moves crit_sc to the same position. Both use
                        // pcritoptions, so the label matches: choosing "5" at position 7 selects
                        // "5" in crit_sc too. The crit_sc listener then handles that selection on
                        // its own.
                        if (!mf.mechtech_wpn._crit_f.equals(((Spinner) (myrootview.findViewById(R.id.crit_f))).getSelectedItem().toString())) {
                            ((Spinner) (myrootview.findViewById(R.id.crit_sc)))
                                    .setSelection(position);
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_sc)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (!mf.mechtech_wpn._crit_sc.equals(((Spinner) (myrootview.findViewById(R.id.crit_sc))).getSelectedItem().toString())) {
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_ds)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // A changed crit_ds copies its position to crit_js, crit_ws, crit_ss and
                        // crit_ms, which share its label list, so one choice sets all five. Each
                        // of those spinners then reports through its own listener.
                        if (!mf.mechtech_wpn._crit_ds.equals(((Spinner) (myrootview.findViewById(R.id.crit_ds))).getSelectedItem().toString())) {
                            ((Spinner) (myrootview.findViewById(R.id.crit_js)))
                                    .setSelection(position);
                            ((Spinner) (myrootview.findViewById(R.id.crit_ws)))
                                    .setSelection(position);
                            ((Spinner) (myrootview.findViewById(R.id.crit_ss)))
                                    .setSelection(position);
                            ((Spinner) (myrootview.findViewById(R.id.crit_ms)))
                                    .setSelection(position);
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_js)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (!mf.mechtech_wpn._crit_js.equals(((Spinner) (myrootview.findViewById(R.id.crit_js))).getSelectedItem().toString())) {
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_ws)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (!mf.mechtech_wpn._crit_ws.equals(((Spinner) (myrootview.findViewById(R.id.crit_ws))).getSelectedItem().toString())) {
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_ss)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (!mf.mechtech_wpn._crit_ss.equals(((Spinner) (myrootview.findViewById(R.id.crit_ss))).getSelectedItem().toString())) {
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.crit_ms)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (!mf.mechtech_wpn._crit_ms.equals(((Spinner) (myrootview.findViewById(R.id.crit_ms))).getSelectedItem().toString())) {
                            mf.OnMassChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // 501 entries: "NA" at position 0, then 0 to 499 at positions 1 to 500. The same list is
        // reused for the Alpha Strike heat spinner.
        List<String> heatoptions = new ArrayList<String>();
        heatoptions.add("NA");
        for (int i = 0; i < 500; i++) {
            heatoptions.add(Integer.toString(i));
        }
        // The aero heat spinner selects the stored text directly. The heat spinner starts on the
        // full _heat string, and RefreshHeat, called below, reselects it on the numeric part
        // alone.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.aero_heat), mf.mechtech_wpn._aero_heat, heatoptions);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.heat_field), mf.mechtech_wpn._heat, heatoptions);

        // The suffix label starts from the static index, which may still hold a previous weapon's
        // value until RefreshHeat or RefreshDetail resets it.
        mf.SetTextField(myrootview.findViewById(R.id.heat_editor_extra), WeaponCommon.HEAT_EDITOR_EXTRAS[heat_editor_extra_selected]);
        myrootview.findViewById(R.id.heat_editor_extra).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cycles through the suffix list and wraps back to the first entry; with three
                // entries the index goes 0, 1, 2, 0. The index is static, so the choice carries
                // over to other instances until a refresh resets it.
                heat_editor_extra_selected++;
                if (heat_editor_extra_selected >= WeaponCommon.HEAT_EDITOR_EXTRAS.length)
                    heat_editor_extra_selected = 0;
                mf.SetTextField(myrootview.findViewById(R.id.heat_editor_extra), WeaponCommon.HEAT_EDITOR_EXTRAS[heat_editor_extra_selected]);
                mf.OnHeatChange();
            }
        });

        ((Spinner) (myrootview.findViewById(R.id.heat_field)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Compares with the whole stored _heat string. WriteBack rebuilds that
                        // string from this spinner's label plus the suffix label.
                        if (!mf.mechtech_wpn._heat.equals(((Spinner) (myrootview.findViewById(R.id.heat_field))).getSelectedItem().toString())) {
                            mf.OnHeatChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        myrootview.findViewById(R.id.aeroheat_eq).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the local flag, swaps the icon to match and notifies the host.
                aeroheat_eq = !aeroheat_eq;
                ((ImageView) myrootview.findViewById(R.id.aeroheat_eq)).setImageResource(aeroheat_eq ? R.drawable.ic_action_equals : R.drawable.ic_action_not_equals);
                mf.OnHeatChange();
            }
        });
        // Splits the stored heat into number and suffix so the spinner and the suffix label show
        // the two parts separately.
        RefreshHeat();

        ((CheckBox) myrootview.findViewById(R.id.no_damage)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Hides the whole damage section while no damage is ticked. WriteBack then stores
                // NA damage texts and zero damage.
                myrootview.findViewById(R.id.damages).setVisibility((isChecked) ? View.GONE : View.VISIBLE);
                mf.OnDamageChange();
            }
        });

        damage_types = new ArrayList<String>();
        // The offered damage types depend on the class id and the numeric class type id, and
        // ChangeDamage_Types refills this same list later. The listener maps the selected name
        // back to a code with getDamageTypeCodeFromName rather than using the position.
        damage_types.addAll(WeaponCommon.getDamageTypes(mf.mechtech_wpn._eq_class_id, mf.mechtech_wpn._eq_class_type_id_num));
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.damage_type), "", damage_types);
        ((Spinner) (myrootview.findViewById(R.id.damage_type)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Only a real type change gets through. ChangeDamageType switches the
                        // visible damage cells before OnDamageChange runs.
                        if (WeaponCommon.getDamageTypeCodeFromName(damage_types.get(position)) != mf.mechtech_wpn.damage_type) {
                            ChangeDamageType();
                            mf.OnDamageChange();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        // Initial text values. RefreshDetail later shows damage_aero without its -C suffix and
        // fills damage_field from numdamage.
        mf.SetTextField(myrootview.findViewById(R.id.damage_aero), mf.mechtech_wpn._damage_aero);

        mf.SetTextField(myrootview.findViewById(R.id.damage_field), mf.mechtech_wpn._damage);

        mf.SetTextField(myrootview.findViewById(R.id.damage_short), MFCommon.dc.format(mf.mechtech_wpn.damage_short));
        mf.SetTextField(myrootview.findViewById(R.id.damage_medium), MFCommon.dc.format(mf.mechtech_wpn.damage_medium));
        mf.SetTextField(myrootview.findViewById(R.id.damage_long), MFCommon.dc.format(mf.mechtech_wpn.damage_long));

        List<String> clustercount = new ArrayList<String>();
        // Cluster sizes from VRSCommon.CLUSTER_HITS_WEAPON_SIZE, as text. The listener parses the
        // selected label back and compares it with the stored missiles count; a parse failure is
        // only printed.
        for (int i : VRSCommon.CLUSTER_HITS_WEAPON_SIZE) {
            clustercount.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.clusters), "", clustercount);

        ((Spinner) (myrootview.findViewById(R.id.clusters)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            if (mf.mechtech_wpn.missiles != Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.clusters))).getSelectedItem().toString()))
                                mf.OnDamageChange();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Fixed damage and the three ranged damage values use the host's number editor, and each
        // confirmed value calls OnDamageChange.
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.damage_field), "DAMAGE", "Use spinners to set damage", 5, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnDamageChange();
            }
        });
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.damage_short), "SHORT DAMAGE", "Use spinners to set damage at short range", 5, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnDamageChange();
            }
        });
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.damage_medium), "MEDIUM DAMAGE", "Use spinners to set damage at medium range", 5, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnDamageChange();
            }
        });

        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.damage_long), "LONG DAMAGE", "Use spinners to set damage at long range", 5, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnDamageChange();
            }
        });

        // The calculated damage editor takes its fixed part and factor here. WriteBack combines
        // them with the base field and sign into a formula such as "2+TTx0.5".
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.damage_editor_fix), "CALCULATED DAMAGE FIX", "Use spinners to set fixed damage", 3, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnDamageChange();
            }
        });
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.damage_editor_multi), "CALCULATED DAMAGE FACTOR", "Use spinners to set factor", 3, 3, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnDamageChange();
            }
        });
        // Toggles the damage formula sign between "x" and "÷" in the same way as the mass sign.
        myrootview.findViewById(R.id.damage_editor_sign).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((TextView) myrootview.findViewById(R.id.damage_editor_sign)).getText().toString().equals("x")) {
                    mf.SetTextField(myrootview.findViewById(R.id.damage_editor_sign), "÷");
                } else {
                    mf.SetTextField(myrootview.findViewById(R.id.damage_editor_sign), "x");
                }
                mf.OnMassChange();
            }
        });
        // Base field choices for the calculated damage formula; RefreshDamageEditor selects the
        // stored one.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.damage_editor_base), "", Arrays.asList(DAMAGE_CALC_FIELDS));
        RefreshDamage();
        mf.SetTextField(myrootview.findViewById(R.id.rangetxt), mf.mechtech_wpn._rangetxt);
        // The aerospace range comes from the fixed WeaponCommon.AEROSPACE_RANGES list. The
        // calc_aerospace_range button can also derive it from the long range through
        // GetAeroSpaceRange.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.aerospace_range), mf.mechtech_wpn.aerospace_range, Arrays.asList(WeaponCommon.AEROSPACE_RANGES));

        // 100 labels, "0" to "99", each at the position equal to its value. The range listeners
        // depend on this when they pass a computed number straight to setSelection, and 99 is the
        // highest they can select.
        List<String> rangeoptions = new ArrayList<String>();
        for (int i = 0; i <= 99; i++) {
            rangeoptions.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.minimum), Integer.toString(mf.mechtech_wpn._minimum), rangeoptions);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.range_s), Integer.toString(mf.mechtech_wpn._range_s), rangeoptions);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.range_m), Integer.toString(mf.mechtech_wpn._range_m), rangeoptions);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.range_l), Integer.toString(mf.mechtech_wpn._range_l), rangeoptions);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.range_x), Integer.toString(mf.mechtech_wpn._range_x), rangeoptions);

        // 12 entries: "NA", then -5 to 5 with a + sign on positive values, so stored modifiers
        // such as "+2" and "-1" match a label directly.
        List<String> tooptions = new ArrayList<String>();
        tooptions.add("NA");
        for (int i = -5; i <= 5; i++) {
            tooptions.add(((i > 0) ? "+" : "") + Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tohit), mf.mechtech_wpn._tohit, tooptions);

        // Explosion thresholds 1 to 50, at positions 0 to 49.
        List<String> explodertooptions = new ArrayList<String>();
        for (int i = 1; i <= 50; i++) {
            explodertooptions.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.explode_with_damage), Integer.toString(mf.mechtech_wpn._explode_with_damage), explodertooptions);
        // The on-roll-two spinner is selected by the label at the stored index.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.on_roll_two), ON_ROLL_TWOS[mf.mechtech_wpn._on_roll_two], Arrays.asList(ON_ROLL_TWOS));

        // Rounds per ton or per clip, edited through the host's number editor; each confirmed
        // value calls OnAmmoChange.
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.ammo), "AMMO", "Use spinners to set round in 1 ton or in 1 clip", 3, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnAmmoChange();
            }
        });

        ((CheckBox) myrootview.findViewById(R.id.one_shot)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mf.OnAmmoChange();
            }
        });

        // The spinner lists AMMO_TYPE_NAMES, while the add button reads AMMO_TYPE_CODES at the
        // same position, so the two arrays must keep the same length and order.
        List<String> list = Arrays.asList(WeaponCommon.AMMO_TYPE_NAMES);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.ammo_types), "", list);
        myrootview.findViewById(R.id.add_ammo_type).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns the selected position into a code, adds it once, joins the codes with
                // commas into _ammo_type and rebuilds the rows. The duplicate test searches the
                // joined string, so any stored code that contains the new code as a substring
                // blocks the addition.
                String name = WeaponCommon.AMMO_TYPE_CODES[((Spinner) (myrootview.findViewById(R.id.ammo_types))).getSelectedItemPosition()];
                if (name != null) {
                    if (!mf.mechtech_wpn._ammo_type.contains(name)) {
                        mf.mechtech_wpn.ammo_type_codes.add(name);
                        mf.mechtech_wpn._ammo_type = TextUtils.join(",", mf.mechtech_wpn.ammo_type_codes);
                        RefreshAmmoTypeList();
                    }
                }
            }
        });

        ((Spinner) (myrootview.findViewById(R.id.aerospace_range)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            // Only a label that differs from the stored aerospace_range calls
                            // OnRangeChange. Exceptions are printed and the selection is left as
                            // it is.
                            if (!mf.mechtech_wpn.aerospace_range.equals(((Spinner) (myrootview.findViewById(R.id.aerospace_range))).getSelectedItem().toString()))
                                mf.OnRangeChange();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        ((Spinner) (myrootview.findViewById(R.id.minimum)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            // The label parses to the same number as its position. When the new
                            // minimum exceeds the stored short range, the short range spinner is
                            // moved up to it; for example, minimum 4 over short 3 selects short 4.
                            // The short range listener then handles that selection in turn.
                            int value = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.minimum))).getSelectedItem().toString());
                            if (mf.mechtech_wpn._minimum != value) {
                                if (mf.mechtech_wpn._range_s < value)
                                    ((Spinner) (myrootview.findViewById(R.id.range_s))).setSelection(position);
                                mf.OnRangeChange();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.range_s)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            // A new short range resets the other bands to multiples of it: medium
                            // 2x, long 3x and extreme 4x, each capped at position 99. Short 7
                            // gives 14, 21 and 28. Short 30 gives 60, 90 and 99, because 120 lies
                            // past the list.
                            int value = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.range_s))).getSelectedItem().toString());
                            if (mf.mechtech_wpn._range_s != value) {
                                if (value * 2 < 99) {
                                    ((Spinner) (myrootview.findViewById(R.id.range_m))).setSelection(value * 2);
                                } else {
                                    ((Spinner) (myrootview.findViewById(R.id.range_m))).setSelection(99);
                                }
                                if (value * 3 < 99) {
                                    ((Spinner) (myrootview.findViewById(R.id.range_l))).setSelection(value * 3);
                                } else {
                                    ((Spinner) (myrootview.findViewById(R.id.range_l))).setSelection(99);
                                }
                                if (value * 4 < 99) {
                                    ((Spinner) (myrootview.findViewById(R.id.range_x))).setSelection(value * 4);
                                } else {
                                    ((Spinner) (myrootview.findViewById(R.id.range_x))).setSelection(99);
                                }
                                mf.OnRangeChange();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.range_m)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            // A new medium range sets long to medium plus the gap from short (2 x
                            // medium - short), and extreme to 2 x medium, both capped at 99. With
                            // short 6 and medium 10, long becomes 14 and extreme 20. With medium
                            // 60, both reach 99.
                            int value = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.range_m))).getSelectedItem().toString());
                            if (mf.mechtech_wpn._range_m != value) {
                                if ((value - mf.mechtech_wpn._range_s) + value < 99)
                                    ((Spinner) (myrootview.findViewById(R.id.range_l))).setSelection((value - mf.mechtech_wpn._range_s) + value);
                                else
                                    ((Spinner) (myrootview.findViewById(R.id.range_l))).setSelection(99);
                                if (value * 2 < 99) {
                                    ((Spinner) (myrootview.findViewById(R.id.range_x))).setSelection(value * 2);
                                } else {
                                    ((Spinner) (myrootview.findViewById(R.id.range_x))).setSelection(99);
                                }
                                mf.OnRangeChange();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.range_l)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            int value = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.range_l))).getSelectedItem().toString());
                            // Long and extreme ranges drive no other spinner; a change only
                            // notifies the host.
                            if (mf.mechtech_wpn._range_l != value) {
                                mf.OnRangeChange();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.range_x)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            int value = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.range_x))).getSelectedItem().toString());
                            if (mf.mechtech_wpn._range_x != value) {
                                mf.OnRangeChange();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        ((Spinner) (myrootview.findViewById(R.id.tohit)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            // Only a modifier that differs from the stored _tohit calls
                            // OnSpecialsChange. RefreshDetail normalises the stored text first, so
                            // a stored "Var" or "N/A" can match a label.
                            if (!mf.mechtech_wpn._tohit
                                    .equals(((Spinner) (myrootview.findViewById(R.id.tohit)))
                                            .getSelectedItem().toString())) {
                                mf.OnSpecialsChange();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((CheckBox) myrootview.findViewById(R.id.tc)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            // These checkboxes have no stored-value guard, so every change of the checked state,
            // from the user or from code, calls OnSpecialsChange.
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mf.OnSpecialsChange();
            }
        });
        ((CheckBox) myrootview.findViewById(R.id.defensive)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mf.OnSpecialsChange();
            }
        });
        ((CheckBox) myrootview.findViewById(R.id.artemisIV)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            // Keeps the three guidance flags exclusive. The box that fires sets its own flag and
            // clears the other two in the model and on screen, then notifies the host.
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mf.mechtech_wpn.artemisIV = true;
                mf.mechtech_wpn.artemisV = false;
                mf.mechtech_wpn.apollo = false;
                mf.SetCheckbox(myrootview.findViewById(R.id.artemisV), false);
                mf.SetCheckbox(myrootview.findViewById(R.id.apollo), false);
                mf.OnSpecialsChange();
            }
        });
        ((CheckBox) myrootview.findViewById(R.id.artemisV)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mf.mechtech_wpn.artemisV = true;
                mf.mechtech_wpn.artemisIV = false;
                mf.mechtech_wpn.apollo = false;
                mf.SetCheckbox(myrootview.findViewById(R.id.artemisIV), false);
                mf.SetCheckbox(myrootview.findViewById(R.id.apollo), false);
                mf.OnSpecialsChange();
            }
        });
        ((CheckBox) myrootview.findViewById(R.id.apollo)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mf.mechtech_wpn.artemisIV = false;
                mf.mechtech_wpn.artemisV = false;
                mf.mechtech_wpn.apollo = true;
                mf.SetCheckbox(myrootview.findViewById(R.id.artemisIV), false);
                mf.SetCheckbox(myrootview.findViewById(R.id.artemisV), false);
                mf.OnSpecialsChange();
            }
        });
        ((CheckBox) myrootview.findViewById(R.id.weapon_explodes)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mf.OnSpecialsChange();
            }
        });
        ((Spinner) (myrootview.findViewById(R.id.explode_with_damage)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            // Compares the parsed threshold with the stored one. In WriteBack, the
                            // weapon_explodes checkbox decides whether this threshold is kept or
                            // replaced by -1.
                            if (mf.mechtech_wpn._explode_with_damage != Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.explode_with_damage))).getSelectedItem().toString()))
                                mf.OnSpecialsChange();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((CheckBox) myrootview.findViewById(R.id.ammo_explodes)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mf.OnSpecialsChange();
            }
        });
        ((Spinner) (myrootview.findViewById(R.id.on_roll_two)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            // The stored value is the position in ON_ROLL_TWOS, so the position is
                            // compared directly.
                            if (mf.mechtech_wpn._on_roll_two != position)
                                mf.OnSpecialsChange();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        // The Alpha Strike type and heat are plain label spinners. The heat spinner reuses the
        // 501-entry heat list and starts on the Battletech _heat text until RefreshDetail selects
        // the Alpha Strike heat.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.alpha_strike_wpn_type), "", Arrays.asList(WeaponCommon.ALPHA_WPN_TYPES));
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.alpha_strike_heat), mf.mechtech_wpn._heat, heatoptions);
        // The four Alpha Strike damage bands use the host's number editor, and each confirmed
        // value calls OnAlphaChange. For the artillery type, SetControlVisibility relabels the
        // long and extreme fields.
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.alpha_strike_dmg_s), "SHORT ALPHA DAMAGE", "Use spinners to set short range Alpha Strike damage", 4, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnAlphaChange();
            }
        });
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.alpha_strike_dmg_m), "MEDIUM ALPHA DAMAGE", "Use spinners to set medium range Alpha Strike damage", 4, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnAlphaChange();
            }
        });
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.alpha_strike_dmg_l), "LONG ALPHA DAMAGE", "Use spinners to set long range Alpha Strike damage", 4, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnAlphaChange();
            }
        });
        mf.AddTextEditors(getActivity(), (EditText) myrootview.findViewById(R.id.alpha_strike_dmg_x), "EXTREME ALPHA DAMAGE", "Use spinners to set extreme range Alpha Strike damage", 4, 2, new NumberSelector_Response() {

            public void HandleResponse(double result) {
                mf.OnAlphaChange();
            }
        });

        ((Spinner) (myrootview.findViewById(R.id.alpha_strike_wpn_type)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            // A different Alpha Strike type calls OnAlphaChange.
                            // SetControlVisibility is what switches the damage cells and labels
                            // between the artillery and standard layouts.
                            if (!mf.mechtech_wpn.alphastrike_wpn.wpn_type
                                    .equals(((Spinner) (myrootview.findViewById(R.id.alpha_strike_wpn_type)))
                                            .getSelectedItem().toString())) {
                                String oldtype = mf.mechtech_wpn.alphastrike_wpn.wpn_type;
                                mf.OnAlphaChange();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ((Spinner) (myrootview.findViewById(R.id.alpha_strike_heat)))
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            if (!mf.mechtech_wpn.alphastrike_wpn.heat
                                    .equals(((Spinner) (myrootview.findViewById(R.id.alpha_strike_heat)))
                                            .getSelectedItem().toString())) {
                                mf.OnAlphaChange();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Derives the Alpha Strike values from the Battletech stats held in the model, then asks
        // the host to refresh its views so the new values appear.
        myrootview.findViewById(R.id.calc_alpha_from_bt).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mf.mechtech_wpn.CalculateAlphaStrikeValuesFromBT();
                mf.RefreshViews();
            }
        });

        myrootview.findViewById(R.id.calc_aerospace_range).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Derives the range from the stored _range_l, not from the long range spinner's
                // current label. It then selects the result on screen and notifies the host.
                mf.mechtech_wpn.aerospace_range = GetAeroSpaceRange();
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aerospace_range), mf.mechtech_wpn.aerospace_range);
                mf.OnRangeChange();
            }
        });

        // Note labels come from the host's note list in the same order, so the add button can
        // index mf.alpha_strike_notes with the spinner position.
        alpha_notes = Alpha_Strike_Notes.getStringListFromAlpha_Strike_Notes(mf.alpha_strike_notes);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.alpha_strike_notes), "", alpha_notes);
        myrootview.findViewById(R.id.add_alpha_strike_notes).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adds the note's code once, keeps notes as the comma-joined notelist and rebuilds
                // the rows.
                Alpha_Strike_Notes asnote = mf.alpha_strike_notes.get(((Spinner) (myrootview.findViewById(R.id.alpha_strike_notes))).getSelectedItemPosition());
                if (asnote != null) {
                    if (!mf.mechtech_wpn.alphastrike_wpn.notelist.contains(asnote.code)) {
                        mf.mechtech_wpn.alphastrike_wpn.notelist.add(asnote.code);
                        mf.mechtech_wpn.alphastrike_wpn.notes = TextUtils.join(",", mf.mechtech_wpn.alphastrike_wpn.notelist);
                        RefreshAlphaNotesList();
                    }
                }
            }
        });
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // summaryfield is emptied first so a recreated view holds a single summary panel. Tapping
        // its status opens the host's problem list.
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_weaponsummaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        summaries.findViewById(R.id.summary_status).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.OpenProblemList();
            }
        });

        // The editing controls are revealed only when selectedid is not -1; otherwise their
        // visibility stays as the layout defines it.
        if (mf.selectedid != -1)
            ActivateEditor();
        SetName(mf.mechtech_wpn.get_wpn_name());

        SetColorCodes();
        // Set last, once every control and listener exists.
        mf.battletechfragment_active = true;
        return myrootview;
    }

    /**
     * Inflates the editor menu and keeps references to its save and cancel items.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.weaponeditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    /**
     * Maps each of five menu ids to a host action and returns true for it; any other id returns
     * false.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                mf.SaveCustomWeapon();
                return true;
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            case R.id.action_textformat:
                mf.ShowExport(mf.mechtech_wpn);
                return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Once the view exists, a pending request is opened on the host. A request id of 0 or
        // more, or the value -2, opens a weapon with mf.constraint. -1 and the other negative
        // values do nothing.
        if (mf.requestid > -1 || mf.requestid == -2)
            mf.OpenWeapon(mf.requestid, mf.constraint);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume pushes the model into every control and redraws the summaries.
        RefreshDetail(true, true);
        PrintSummaries();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pushes the host's weapon into the controls: spinners are selected by label through
     * mf.SetCustomSpinner, text fields are set through mf.SetTextField, and the type, ammo and
     * note rows are rebuilt. Selection changes made here still reach the listeners, whose
     * stored-value guards keep them from counting as edits. Nothing happens while mf or its weapon
     * is null. It ends by redrawing both this page's summaries and mf.detailfragment's.
     */
    public void RefreshDetail(boolean forcecalc, boolean forcedeepcalc) {
        if (mf != null)
            if (mf.mechtech_wpn != null) {
                mf.SetTextField(myrootview.findViewById(R.id.wpn_name), mf.mechtech_wpn.get_wpn_name().toUpperCase());
                mf.SetCustomSpinner(myrootview.findViewById(R.id.wpn_scale), wpn_scales.get(mf.mechtech_wpn.get_wpn_scale()));
                // An empty aerospace class selects "NA". The crew label gets an E appended when
                // the weapon is encumbering, matching the crewoptions labels.
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aerospace_class), (mf.mechtech_wpn.aerospace_class.length() > 0) ? mf.mechtech_wpn.aerospace_class : "NA");
                mf.SetCustomSpinner(myrootview.findViewById(R.id.crew_needed), Integer.toString(mf.mechtech_wpn.crew_needed) + ((mf.mechtech_wpn.encumbering) ? "E" : ""));
                RefreshWpnTypeList();
                mf.SetTextField(myrootview.findViewById(R.id.wpn_type_txt), mf.mechtech_wpn._wpn_type);

                if (true) {
                    // Refreshes the mass editor and the crit spinners; crit text loses its +, -, C
                    // and * markers so it matches the spinner labels.
                    RefreshMassEditor();

                    String sltd = mf.mechtech_wpn._crit.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit), sltd);
                    String pltd = mf.mechtech_wpn._crit_p.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_p), pltd);
                    String ba = mf.mechtech_wpn.crit_ba.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_ba), ba);
                    String cv = mf.mechtech_wpn._crit_cv.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_cv), cv);
                    String sv = mf.mechtech_wpn._crit_sv.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_sv), sv);
                    String f = mf.mechtech_wpn._crit_f.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_f), f);
                    String sc = mf.mechtech_wpn._crit_sc.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_sc), sc);
                    String ds = mf.mechtech_wpn._crit_ds.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_ds), ds);
                    String js = mf.mechtech_wpn._crit_js.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_js), js);
                    String ws = mf.mechtech_wpn._crit_ws.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_ws), ws);
                    String ss = mf.mechtech_wpn._crit_ss.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_ss), ss);
                    String ms = mf.mechtech_wpn._crit_ms.replace("+", "").replace("-", "").replace("C", "").replace("*", "");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.crit_ms), ms);
                }
                if (true) {
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.aero_heat), mf.mechtech_wpn._aero_heat);
                    ((ImageView) myrootview.findViewById(R.id.aeroheat_eq)).setImageResource(aeroheat_eq ? R.drawable.ic_action_equals : R.drawable.ic_action_not_equals);
                    // Heat is shown as its number (baseheat) and the suffix index heat_extra. The
                    // static suffix index is synced from the weapon so that WriteBack writes the
                    // same suffix back.
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.heat_field), mf.mechtech_wpn.baseheat);
                    mf.SetTextField(myrootview.findViewById(R.id.heat_editor_extra), WeaponCommon.HEAT_EDITOR_EXTRAS[mf.mechtech_wpn.heat_extra]);
                    heat_editor_extra_selected = mf.mechtech_wpn.heat_extra;
                    // The no-heat-tracking box mirrors an NHT code in aux1, which WriteBack
                    // rebuilds from this box.
                    mf.SetCheckbox(myrootview.findViewById(R.id.no_heat_track), mf.mechtech_wpn.aux1.contains("NHT"));
                }

                if (true) {
                    mf.SetCheckbox(myrootview.findViewById(R.id.no_damage), mf.mechtech_wpn.no_damage);
                    // DAMAGE_TYPES is indexed by the stored code to get the name to select.
                    // ChangeDamageType then switches the damage cells to match that selection.
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.damage_type), WeaponCommon.DAMAGE_TYPES[mf.mechtech_wpn.damage_type]);
                    ChangeDamageType();
                    // WriteBack appends -C to the aero damage for scale 1, so the suffix is
                    // removed here before display.
                    mf.SetTextField(myrootview.findViewById(R.id.damage_aero), mf.mechtech_wpn._damage_aero.replace("-C", ""));
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.clusters), Integer.toString(mf.mechtech_wpn.missiles));
                    // The damage field shows numdamage. For calculated damage (type 5),
                    // RefreshDamageEditor then overwrites it with the fixed part of the formula.
                    mf.SetTextField(myrootview.findViewById(R.id.damage_field), MFCommon.dc.format(mf.mechtech_wpn.numdamage));

                    mf.SetTextField(myrootview.findViewById(R.id.damage_short), MFCommon.dc.format(mf.mechtech_wpn.damage_short));
                    mf.SetTextField(myrootview.findViewById(R.id.damage_medium), MFCommon.dc.format(mf.mechtech_wpn.damage_medium));
                    mf.SetTextField(myrootview.findViewById(R.id.damage_long), MFCommon.dc.format(mf.mechtech_wpn.damage_long));
                    // calculated damage
                    if (mf.mechtech_wpn.damage_type == 5)
                        RefreshDamageEditor();
                    mf.SetTextField(myrootview.findViewById(R.id.rangetxt), mf.mechtech_wpn._rangetxt);
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.aerospace_range), mf.mechtech_wpn.aerospace_range);
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.minimum), Integer.toString(mf.mechtech_wpn._minimum));
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.range_s), Integer.toString(mf.mechtech_wpn._range_s));
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.range_m), Integer.toString(mf.mechtech_wpn._range_m));
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.range_l), Integer.toString(mf.mechtech_wpn._range_l));
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.range_x), Integer.toString(mf.mechtech_wpn._range_x));
                    // Normalises the stored modifier to a label: "+2*" becomes "+2", "Var" becomes
                    // "0" and "N/A" becomes "NA".
                    String tohit = mf.mechtech_wpn._tohit.replace("*", "").replace("Var", "0").replace("N/A", "NA");
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.tohit), tohit);
                    // The targeting computer box is ticked only for a stored "Y", and the
                    // defensive box only for 1; these are the codes WriteBack writes.
                    mf.SetCheckbox(myrootview.findViewById(R.id.tc), mf.mechtech_wpn._tc.equals("Y"));
                    mf.SetCheckbox(myrootview.findViewById(R.id.defensive), mf.mechtech_wpn._defensive == 1);
                    // The guidance row and its divider appear only for damage type 1 on class type
                    // id "4". The guidance boxes are filled only while the row is shown.
                    if (mf.mechtech_wpn.damage_type == 1 && mf.mechtech_wpn._eq_class_type_id.equals("4")) {
                        myrootview.findViewById(R.id.artemis_row).setVisibility(View.VISIBLE);
                        myrootview.findViewById(R.id.artemis_divider).setVisibility(View.VISIBLE);
                        mf.SetCheckbox(myrootview.findViewById(R.id.artemisIV), mf.mechtech_wpn.artemisIV);
                        mf.SetCheckbox(myrootview.findViewById(R.id.artemisV), mf.mechtech_wpn.artemisV);
                        mf.SetCheckbox(myrootview.findViewById(R.id.apollo), mf.mechtech_wpn.apollo);
                    } else {
                        myrootview.findViewById(R.id.artemis_row).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.artemis_divider).setVisibility(View.GONE);
                    }
                    // An explosion threshold above 0 ticks weapon_explodes.
                    mf.SetCheckbox(myrootview.findViewById(R.id.weapon_explodes), (mf.mechtech_wpn._explode_with_damage > 0));
                    // The ammo explosion box reads aux4 as three states: 2 ticks it, 1 clears it,
                    // and 0 falls back on whether the weapon carries ammo. With aux4 at 0, a
                    // weapon with 5 rounds is ticked and one with none is not.
                    mf.SetCheckbox(myrootview.findViewById(R.id.ammo_explodes), mf.mechtech_wpn.aux4 == 2 || (mf.mechtech_wpn.aux4 == 0 && mf.mechtech_wpn._ammo > 0));

                    mf.SetCustomSpinner(myrootview.findViewById(R.id.explode_with_damage), Integer.toString(mf.mechtech_wpn._explode_with_damage));
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.on_roll_two), ON_ROLL_TWOS[mf.mechtech_wpn._on_roll_two]);
                    mf.SetCheckbox(myrootview.findViewById(R.id.one_shot), mf.mechtech_wpn.one_shot);
                    mf.SetTextField(myrootview.findViewById(R.id.ammo), MFCommon.dc.format(mf.mechtech_wpn._ammo));
                    // Shows the per-shot weight; SetControlVisibility makes this field editable
                    // only for infantry weapons.
                    mf.SetTextField(myrootview.findViewById(R.id.ammo_kg_per_shot), mf.mechtech_wpn.getAmmo_kg_per_shot());

                    RefreshAmmoTypeList();
                    // The Alpha Strike fields are filled only when the weapon has Alpha Strike
                    // data.
                    if (mf.mechtech_wpn.alphastrike_wpn != null) {
                        mf.SetTextField(myrootview.findViewById(R.id.alpha_strike_name), mf.mechtech_wpn.alphastrike_wpn.name);
                        mf.SetTextField(myrootview.findViewById(R.id.alpha_strike_dmg_s), mf.mechtech_wpn.alphastrike_wpn.dmg_s);
                        mf.SetTextField(myrootview.findViewById(R.id.alpha_strike_dmg_m), mf.mechtech_wpn.alphastrike_wpn.dmg_m);
                        mf.SetTextField(myrootview.findViewById(R.id.alpha_strike_dmg_l), mf.mechtech_wpn.alphastrike_wpn.dmg_l);
                        mf.SetTextField(myrootview.findViewById(R.id.alpha_strike_dmg_x), mf.mechtech_wpn.alphastrike_wpn.dmg_x);
                        mf.SetCustomSpinner(myrootview.findViewById(R.id.alpha_strike_wpn_type), mf.mechtech_wpn.alphastrike_wpn.wpn_type);
                        mf.SetCustomSpinner(myrootview.findViewById(R.id.alpha_strike_heat), mf.mechtech_wpn.alphastrike_wpn.heat);
                        RefreshAlphaNotesList();
                    }
                }

                // Both this page's summaries and the detail fragment's are redrawn, so
                // mf.detailfragment must be set whenever a weapon is present.
                PrintSummaries();
                mf.detailfragment.PrintSummaries();
            }
    }

    /**
     * Hides the inactive view and reveals the summary and the scrolling editor; DeactivateEditor
     * reverses exactly these three.
     */
    public void ActivateEditor() {
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.weapondetailscroll).setVisibility(View.VISIBLE);
    }

    public void DeactivateEditor() {
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
        myrootview.findViewById(R.id.weapondetailscroll).setVisibility(View.GONE);
    }

    /**
     * Refills the three spinner lists whose contents depend on the weapon's class, class type and
     * infantry flag. Call it after any of those properties change.
     */
    public void ChangeSpinners() {
        ChangeAerospace_class();
        ChangeWpn_types();
        ChangeDamage_Types();
    }

    /**
     * Clears and refills the same list object the spinner was set up with, rather than replacing
     * it, and then tells the adapter its data changed. The cast requires the spinner's adapter to
     * be a BaseAdapter.
     */
    public void ChangeWpn_types() {
        specialfeatures.clear();
        List<String> list = WeaponCommon.getWeaponTypes(mf.mechtech_wpn.infantry_weapon);
        specialfeatures.addAll(list);
        ((BaseAdapter) ((Spinner) (myrootview.findViewById(R.id.wpn_types))).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Refills the aerospace class list in place for the current class type id.
     */
    public void ChangeAerospace_class() {
        aerospace_classes.clear();
        List<String> list = WeaponCommon.getAerospaceClasses(mf.mechtech_wpn._eq_class_type_id);
        aerospace_classes.addAll(list);
        ((BaseAdapter) ((Spinner) (myrootview.findViewById(R.id.aerospace_class))).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Refills the damage type list in place for the current class id and numeric class type id.
     */
    public void ChangeDamage_Types() {
        damage_types.clear();
        List<String> list = WeaponCommon.getDamageTypes(mf.mechtech_wpn._eq_class_id, mf.mechtech_wpn._eq_class_type_id_num);
        damage_types.addAll(list);
        ((BaseAdapter) ((Spinner) (myrootview.findViewById(R.id.damage_type))).getAdapter()).notifyDataSetChanged();
    }

    public void RefreshDamage() {
    }

    public void SetConfig() {
    }

    /**
     * Shows, hides and relabels rows by weapon kind. The blocks run in order, and a later block
     * overrides an earlier one for the same row: infantry first, then class-based rules, ammo,
     * one-shot, the Alpha Strike layout, and finally range_row again. WriteBack treats hidden rows
     * as unused and resets their values, so this must run for the current weapon before WriteBack.
     */
    public void SetControlVisibility() {
        if (mf.mechtech_wpn.infantry_weapon) {
            myrootview.findViewById(R.id.aerospace_class_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.crew_needed_cell).setVisibility(View.VISIBLE);
            ((Switch) myrootview.findViewById(R.id.mass_editor_switch)).setChecked(false);
            // The switch, forced off just above (its listener then swaps back to the fixed field),
            // is hidden so an infantry weapon always uses a fixed mass.
            myrootview.findViewById(R.id.mass_editor_switch).setVisibility(View.GONE);
            myrootview.findViewById(R.id.heatrow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.heat_track_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.aerospace_range_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.rangetxt_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.minimum_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.range_s_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.range_m_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.range_l_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.range_x_cell).setVisibility(View.GONE);
            mf.SetTextField(myrootview.findViewById(R.id.range_s_label), "Base Range");
            myrootview.findViewById(R.id.explosion_row).setVisibility(View.GONE);
            // For infantry the ammo counts rounds in a clip, and the per-shot field, enabled just
            // below, holds the clip weight. WriteBack stores that field's text only while it is
            // enabled and writes "0" otherwise.
            mf.SetTextField(myrootview.findViewById(R.id.ammo_label), "Rounds in clip");
            ((EditText) myrootview.findViewById(R.id.ammo_kg_per_shot)).setEnabled(true);
            mf.SetTextField(myrootview.findViewById(R.id.ammo_kg_per_shot_label), "Clip weight");
            myrootview.findViewById(R.id.ammo_type_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.ammo_type_container).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.aerospace_class_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.crew_needed_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.mass_editor_switch).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.heatrow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.heat_track_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.aerospace_range_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.rangetxt_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.minimum_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.range_s_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.range_m_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.range_l_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.range_x_cell).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.range_s_label), "Short");
            myrootview.findViewById(R.id.explosion_row).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.ammo_label), "Ammo rounds");
            ((EditText) myrootview.findViewById(R.id.ammo_kg_per_shot)).setEnabled(false);
            mf.SetTextField(myrootview.findViewById(R.id.ammo_kg_per_shot_label), "Weight of 1 round in kg");
            myrootview.findViewById(R.id.ammo_type_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.ammo_type_container).setVisibility(View.VISIBLE);
        }


        // The targeting computer cell appears only for class type ids "3", "2" or "9" whose class
        // id is listed in TC_ENABLED_CLASSES. While it is hidden, WriteBack stores "N".
        if (mf.mechtech_wpn._eq_class_type_id.equals("3") || mf.mechtech_wpn._eq_class_type_id.equals("2") || mf.mechtech_wpn._eq_class_type_id.equals("9")) {
            if (Arrays.asList(WeaponCommon.TC_ENABLED_CLASSES).contains(mf.mechtech_wpn._eq_class_id)) {
                myrootview.findViewById(R.id.tc_cell).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.tc_cell).setVisibility(View.GONE);
            }
        } else {
            myrootview.findViewById(R.id.tc_cell).setVisibility(View.GONE);
        }
        // Same rule as in RefreshDetail. While the row is hidden, WriteBack clears all three
        // guidance flags.
        if (mf.mechtech_wpn._eq_class_type_id.equals("4") && mf.mechtech_wpn.damage_type == 1) {
            myrootview.findViewById(R.id.artemis_row).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.artemis_row).setVisibility(View.GONE);
        }
        // The second guidance option is shown only when _usedby is 1 or 2.
        if (mf.mechtech_wpn._usedby == 1 || mf.mechtech_wpn._usedby == 2) {
            myrootview.findViewById(R.id.artemisV).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.artemisV).setVisibility(View.GONE);
        }

        // Class type ids 9 and 5 hide the button that derives the aerospace range from the long
        // range.
        if (mf.mechtech_wpn._eq_class_type_id_num == 9 || mf.mechtech_wpn._eq_class_type_id_num == 5) {
            myrootview.findViewById(R.id.calc_aerospace_range).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.calc_aerospace_range).setVisibility(View.VISIBLE);
        }

        // With ammo, the explosion box appears, and for non-infantry weapons the ammo type picker
        // appears too. Without ammo all three are hidden, which makes WriteBack clear the ammo
        // types.
        if (mf.mechtech_wpn._ammo > 0.0) {
            myrootview.findViewById(R.id.ammo_explodes_cell).setVisibility(View.VISIBLE);
            if (!mf.mechtech_wpn.infantry_weapon) {
                myrootview.findViewById(R.id.ammo_type_row).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.ammo_type_container).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.ammo_type_row).setVisibility(View.GONE);
                myrootview.findViewById(R.id.ammo_type_container).setVisibility(View.GONE);
            }
        } else {
            myrootview.findViewById(R.id.ammo_explodes_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.ammo_type_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.ammo_type_container).setVisibility(View.GONE);
        }
        // Class type id 5 hides the ammo row and both range rows. For other ids the aerospace
        // range row comes back only for non-infantry weapons.
        if (mf.mechtech_wpn._eq_class_type_id_num == 5) {
            myrootview.findViewById(R.id.ammo_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.range_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.aerospace_range_row).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.ammo_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.range_row).setVisibility(View.VISIBLE);
            if (!mf.mechtech_wpn.infantry_weapon)
                myrootview.findViewById(R.id.aerospace_range_row).setVisibility(View.VISIBLE);
        }
        // One-shot weapons hide the ammo count and weight; WriteBack then stores 0 ammo.
        if (mf.mechtech_wpn.one_shot) {
            myrootview.findViewById(R.id.ammo_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.ammo_kg_per_shot_cell).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.ammo_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.ammo_kg_per_shot_cell).setVisibility(View.VISIBLE);
        }
        // For the artillery type the short and medium cells are hidden, and the long and extreme
        // fields are relabelled as maximum range and damage. WriteBack then stores "-1" for short
        // and "0" for medium.
        if (mf.mechtech_wpn.alphastrike_wpn.wpn_type.equals(WeaponCommon.ALPHA_ARTILLERY_WPN_TYPE)) {
            myrootview.findViewById(R.id.alpha_strike_dmg_s_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.alpha_strike_dmg_m_cell).setVisibility(View.GONE);
            mf.SetTextField(myrootview.findViewById(R.id.alpha_strike_dmg_l_label), "Max Range");
            mf.SetTextField(myrootview.findViewById(R.id.alpha_strike_dmg_x_label), "Damage");
        } else {
            myrootview.findViewById(R.id.alpha_strike_dmg_s_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.alpha_strike_dmg_m_cell).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.alpha_strike_dmg_l_label), "Long");
            mf.SetTextField(myrootview.findViewById(R.id.alpha_strike_dmg_x_label), "Extreme");
        }
        // Runs last and hides range_row for class type ids 9 and 5, whatever the earlier blocks
        // set. WriteBack then stores 0 for all five ranges.
        if (mf.mechtech_wpn._eq_class_type_id_num == 9 || mf.mechtech_wpn._eq_class_type_id_num == 5) {
            myrootview.findViewById(R.id.range_row).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.range_row).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the name upper-cased into the header, and does nothing before the view is created.
     */
    public void SetName(String newname) {
        if (myrootview != null) {
            ((TextView) myrootview.findViewById(R.id.wpn_name)).setText(newname.toUpperCase());
        }
    }

    /**
     * Reads every control back into mf.mechtech_wpn, but only once mf.loadcomplete is set. The
     * work runs in five separate try blocks: type and scale, mass and crit, heat through specials,
     * ammo, and Alpha Strike. A failure in one block is logged and the other blocks still run, but
     * the fields after the failing line in that block keep their previous values.
     */
    public void WriteBack() {
        if (mf.loadcomplete) {
            // aux1 is rebuilt from scratch on each write-back. The heat block appends ",NHT" when
            // the no-heat-tracking box is ticked, so an unticked box leaves aux1 empty.
            mf.mechtech_wpn.aux1 = "";
            try {
                mf.mechtech_wpn._wpn_scale = ((Spinner) (myrootview.findViewById(R.id.wpn_scale))).getSelectedItemPosition();
                // The aerospace class is kept only while its cell is visible, which
                // SetControlVisibility allows only for non-infantry weapons; otherwise it is
                // cleared.
                if (myrootview.findViewById(R.id.aerospace_class_cell).getVisibility() == View.VISIBLE) {
                    mf.mechtech_wpn.aerospace_class = ((Spinner) (myrootview.findViewById(R.id.aerospace_class))).getSelectedItem().toString();
                } else {
                    mf.mechtech_wpn.aerospace_class = "";
                }
                // Crew is read only while the crew cell is visible, which is only for infantry.
                // "3" gives crew 3, and "1E" gives crew 1 with encumbering set. A label that does
                // not parse stores 0.
                if (myrootview.findViewById(R.id.crew_needed_cell).getVisibility() == View.VISIBLE) {
                    String crewneeded = ((Spinner) (myrootview.findViewById(R.id.crew_needed))).getSelectedItem().toString();
                    if (crewneeded.contains("E")) {
                        mf.mechtech_wpn.encumbering = true;
                    } else {
                        mf.mechtech_wpn.encumbering = false;
                    }
                    crewneeded = crewneeded.replace("E", "");
                    try {
                        mf.mechtech_wpn.crew_needed = Integer.parseInt(crewneeded);
                    } catch (Exception exx) {
                        mf.mechtech_wpn.crew_needed = 0;
                    }
                } else {
                    mf.mechtech_wpn.crew_needed = 0;
                }
            } catch (Exception ex) {
                Log.d("Type and Scale", ex.getMessage());
            }
            try {

                // With the switch on, the mass is written as a formula: the fixed part, a + only
                // when both parts exist, then base, sign and multiplier. Fixed part 0.5, base TT,
                // sign x and multiplier 2 give "0.5+TTx2". Multiplier 3 alone with ÷ on CS gives
                // "CS÷3". Fixed part 1 alone gives "1", and two empty parts give "".
                if (((Switch) myrootview.findViewById(R.id.mass_editor_switch))
                        .isChecked()) {
                    String fix = ((EditText) myrootview.findViewById(R.id.mass_editor_fix)).getText().toString().trim();
                    String multi = ((EditText) myrootview.findViewById(R.id.mass_editor_multi)).getText().toString().trim();
                    String calcfrom = ((Spinner) (myrootview.findViewById(R.id.mass_editor_base))).getSelectedItem().toString();
                    String sign = ((TextView) myrootview.findViewById(R.id.mass_editor_sign)).getText().toString();
                    mf.mechtech_wpn._mass = ((fix.length() > 0) ? fix + ((multi.length() > 0) ? "+" : "") : "") + ((multi.length() > 0) ? calcfrom + sign + multi : "");
                } else {
                    mf.mechtech_wpn._mass = ((EditText) myrootview.findViewById(R.id.mass_field)).getText().toString().trim();
                }
                // The crit spinners are stored as their exact labels, without the markers that
                // were stripped for display.
                mf.mechtech_wpn._crit = ((Spinner) (myrootview.findViewById(R.id.crit))).getSelectedItem().toString();
                mf.mechtech_wpn._crit_p = ((Spinner) (myrootview.findViewById(R.id.crit_p))).getSelectedItem().toString();
                mf.mechtech_wpn.crit_ba = ((Spinner) (myrootview.findViewById(R.id.crit_ba))).getSelectedItem().toString();
                mf.mechtech_wpn._crit_cv = ((Spinner) (myrootview.findViewById(R.id.crit_cv))).getSelectedItem().toString();
                mf.mechtech_wpn._crit_sv = ((Spinner) (myrootview.findViewById(R.id.crit_sv))).getSelectedItem().toString();
                mf.mechtech_wpn._crit_f = ((Spinner) (myrootview.findViewById(R.id.crit_f))).getSelectedItem().toString();
                mf.mechtech_wpn._crit_sc = ((Spinner) (myrootview.findViewById(R.id.crit_sc))).getSelectedItem().toString();
                mf.mechtech_wpn._crit_ds = ((Spinner) (myrootview.findViewById(R.id.crit_ds))).getSelectedItem().toString();
                mf.mechtech_wpn._crit_js = ((Spinner) (myrootview.findViewById(R.id.crit_js))).getSelectedItem().toString();
                mf.mechtech_wpn._crit_ws = ((Spinner) (myrootview.findViewById(R.id.crit_ws))).getSelectedItem().toString();
                mf.mechtech_wpn._crit_ss = ((Spinner) (myrootview.findViewById(R.id.crit_ss))).getSelectedItem().toString();
                mf.mechtech_wpn._crit_ms = ((Spinner) (myrootview.findViewById(R.id.crit_ms))).getSelectedItem().toString();
            } catch (Exception ex) {
                Log.d("Type and Scale", ex.getMessage());
            }
            try {
                // The first suffix entry counts as no suffix and is written as empty. Any other
                // suffix label is appended to the heat number, and its index is also stored in
                // heat_extra.
                String suffix = ((TextView) myrootview.findViewById(R.id.heat_editor_extra)).getText().toString();
                mf.mechtech_wpn.heat_extra = heat_editor_extra_selected;

                if (suffix.equals(WeaponCommon.HEAT_EDITOR_EXTRAS[0]))
                    suffix = "";
                try {
                    // baseheat keeps the bare label and numheat its value; "NA" or a label that
                    // does not parse gives 0.
                    String heatnum = ((Spinner) (myrootview.findViewById(R.id.heat_field))).getSelectedItem().toString();
                    mf.mechtech_wpn.baseheat = heatnum;
                    if (!heatnum.contains("NA"))
                        mf.mechtech_wpn.numheat = Integer.parseInt(heatnum);
                    else
                        mf.mechtech_wpn.numheat = 0;
                } catch (Exception ex) {
                    mf.mechtech_wpn.numheat = 0;
                }
                mf.mechtech_wpn._heat = ((Spinner) (myrootview.findViewById(R.id.heat_field))).getSelectedItem().toString() + suffix;
                mf.mechtech_wpn.aux1 += (((CheckBox) myrootview.findViewById(R.id.no_heat_track)).isChecked() ? ",NHT" : "");
                try {
                    // Aero heat is handled the same way: the text is kept as it is, and the number
                    // is 0 for "NA" or text that does not parse.
                    String aeroheatnum = ((Spinner) (myrootview.findViewById(R.id.aero_heat))).getSelectedItem().toString();
                    if (!aeroheatnum.contains("NA"))
                        mf.mechtech_wpn.aeronumheat = Integer.parseInt(aeroheatnum);
                    else
                        mf.mechtech_wpn.aeronumheat = 0;
                } catch (Exception ex) {
                    mf.mechtech_wpn.aeronumheat = 0;
                }

                mf.mechtech_wpn._aero_heat = ((Spinner) (myrootview.findViewById(R.id.aero_heat))).getSelectedItem().toString();


                // No damage overrides the damage fields: NA texts, zero numdamage, type 0 and
                // streak off. The band values and the cluster count keep their old values.
                mf.mechtech_wpn.no_damage = ((CheckBox) myrootview.findViewById(R.id.no_damage)).isChecked();
                if (((CheckBox) myrootview.findViewById(R.id.no_damage)).isChecked()) {
                    mf.mechtech_wpn._damage = "NA";
                    mf.mechtech_wpn._damage_aero = "NA";
                    mf.mechtech_wpn.numdamage = 0;
                    mf.mechtech_wpn.damage_type = 0;
                    mf.mechtech_wpn.streak = false;
                } else {
                    // The type code comes from the selected name, and only type 4 turns streak on.
                    mf.mechtech_wpn.damage_type = WeaponCommon.getDamageTypeCodeFromName(((Spinner) (myrootview.findViewById(R.id.damage_type))).getSelectedItem().toString());
                    mf.mechtech_wpn.streak = (mf.mechtech_wpn.damage_type == 4);
                    // An empty damage field means 0. Text that is not a number throws here and
                    // skips the rest of this block, down to the on-roll-two field.
                    if (((EditText) myrootview.findViewById(R.id.damage_field)).getText().toString().length() < 1)
                        mf.mechtech_wpn.numdamage = 0;
                    else
                        mf.mechtech_wpn.numdamage = Double.parseDouble(((EditText) myrootview.findViewById(R.id.damage_field)).getText().toString());
                    // cluster, missile and streak damage
                    if (mf.mechtech_wpn.damage_type == 2 || mf.mechtech_wpn.damage_type == 1 || mf.mechtech_wpn.damage_type == 4) {
                        // Types 1, 2 and 4 store the cluster spinner's count in both missiles and
                        // aux3; a parse failure sets missiles to 1 and leaves aux3 alone. They
                        // also add the damage_extra unit to the text, giving "2/Msl" for example,
                        // and use one value for all three bands.
                        try {
                            mf.mechtech_wpn.missiles = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.clusters))).getSelectedItem().toString());
                            mf.mechtech_wpn.aux3 = mf.mechtech_wpn.missiles;
                        } catch (Exception ex) {
                            mf.mechtech_wpn.missiles = 1;
                        }
                        mf.mechtech_wpn._damage = ((EditText) myrootview.findViewById(R.id.damage_field)).getText().toString().trim() + ((TextView) myrootview.findViewById(R.id.damage_extra)).getText().toString();
                        mf.mechtech_wpn.damage_short = mf.mechtech_wpn.numdamage;
                        mf.mechtech_wpn.damage_medium = mf.mechtech_wpn.numdamage;
                        mf.mechtech_wpn.damage_long = mf.mechtech_wpn.numdamage;
                    } else if (mf.mechtech_wpn.damage_type == 3) {
                        // ranged damage
                        mf.mechtech_wpn.missiles = 0;
                        mf.mechtech_wpn.aux3 = 0;
                        // Each band that is empty or not a number becomes 0 on its own. The text
                        // form joins the three values with slashes, each formatted by MFCommon.dc.
                        String shortString = ((EditText) myrootview.findViewById(R.id.damage_short)).getText().toString().trim();
                        try {
                            mf.mechtech_wpn.damage_short = Double.parseDouble(shortString);
                        } catch (Exception ex) {
                            mf.mechtech_wpn.damage_short = 0;
                        }
                        String mediumString = ((EditText) myrootview.findViewById(R.id.damage_medium)).getText().toString().trim();
                        try {
                            mf.mechtech_wpn.damage_medium = Double.parseDouble(mediumString);
                        } catch (Exception ex) {
                            mf.mechtech_wpn.damage_medium = 0;
                        }
                        String longString = ((EditText) myrootview.findViewById(R.id.damage_long)).getText().toString().trim();
                        try {
                            mf.mechtech_wpn.damage_long = Double.parseDouble(longString);
                        } catch (Exception ex) {
                            mf.mechtech_wpn.damage_long = 0;
                        }
                        mf.mechtech_wpn._damage = MFCommon.dc.format(mf.mechtech_wpn.damage_short) + "/" + MFCommon.dc.format(mf.mechtech_wpn.damage_medium) + "/" + MFCommon.dc.format(mf.mechtech_wpn.damage_long);
                    } else if (mf.mechtech_wpn.damage_type == 5) {
                        // calculated damage
                        String fix = ((EditText) myrootview.findViewById(R.id.damage_editor_fix)).getText().toString().trim();
                        String multi = ((EditText) myrootview.findViewById(R.id.damage_editor_multi)).getText().toString().trim();
                        String calcfrom = ((Spinner) (myrootview.findViewById(R.id.damage_editor_base))).getSelectedItem().toString();
                        String sign = ((TextView) myrootview.findViewById(R.id.damage_editor_sign)).getText().toString();
                        // Calculated damage is stored only as a formula, built like the mass
                        // formula, such as "2+TTx0.5". All numeric damage and cluster counts are
                        // zeroed.
                        mf.mechtech_wpn._damage = ((fix.length() > 0) ? fix + ((multi.length() > 0) ? "+" : "") : "") + ((multi.length() > 0) ? calcfrom + sign + multi : "");
                        mf.mechtech_wpn.numdamage = 0.0;
                        mf.mechtech_wpn.damage_short = mf.mechtech_wpn.numdamage;
                        mf.mechtech_wpn.damage_medium = mf.mechtech_wpn.numdamage;
                        mf.mechtech_wpn.damage_long = mf.mechtech_wpn.numdamage;
                        mf.mechtech_wpn.missiles = 0;
                        mf.mechtech_wpn.aux3 = 0;
                    } else {
                        // Any other type keeps the field text and uses numdamage for all three
                        // bands, with no clusters.
                        mf.mechtech_wpn._damage = ((EditText) myrootview.findViewById(R.id.damage_field)).getText().toString().trim();
                        mf.mechtech_wpn.missiles = 0;
                        mf.mechtech_wpn.aux3 = 0;
                        mf.mechtech_wpn.damage_short = mf.mechtech_wpn.numdamage;
                        mf.mechtech_wpn.damage_medium = mf.mechtech_wpn.numdamage;
                        mf.mechtech_wpn.damage_long = mf.mechtech_wpn.numdamage;
                    }
                }
                // Aero damage gets a -C suffix for scale 1, which RefreshDetail strips again.
                if (!mf.mechtech_wpn.no_damage)
                    mf.mechtech_wpn._damage_aero = ((EditText) myrootview.findViewById(R.id.damage_aero)).getText().toString().trim() + ((mf.mechtech_wpn._wpn_scale == 1) ? "-C" : "");
                try {
                    // The number keeps only digits and dots from the field text, so "7*" gives 7.
                    // An empty result, or one that does not parse, gives 0.
                    mf.mechtech_wpn.aeronumdamage = Double.parseDouble(((EditText) myrootview.findViewById(R.id.damage_aero)).getText().toString().replaceAll("[^\\d.]", ""));
                } catch (Exception exx) {
                    mf.mechtech_wpn.aeronumdamage = 0;
                }
                // The aerospace range is read only when both its cell and its row are visible;
                // otherwise the first entry of AEROSPACE_RANGES is stored.
                if (myrootview.findViewById(R.id.aerospace_range_cell).getVisibility() == View.VISIBLE && myrootview.findViewById(R.id.aerospace_range_row).getVisibility() == View.VISIBLE) {
                    mf.mechtech_wpn.aerospace_range = ((Spinner) (myrootview.findViewById(R.id.aerospace_range))).getSelectedItem().toString();
                } else {
                    mf.mechtech_wpn.aerospace_range = WeaponCommon.AEROSPACE_RANGES[0];
                }
                // The five ranges are read only while the range row is visible; otherwise all five
                // are zeroed.
                if (myrootview.findViewById(R.id.range_row).getVisibility() == View.VISIBLE) {
                    mf.mechtech_wpn._minimum = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.minimum))).getSelectedItem().toString());
                    mf.mechtech_wpn._range_s = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.range_s))).getSelectedItem().toString());
                    mf.mechtech_wpn._range_m = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.range_m))).getSelectedItem().toString());
                    mf.mechtech_wpn._range_l = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.range_l))).getSelectedItem().toString());
                    mf.mechtech_wpn._range_x = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.range_x))).getSelectedItem().toString());
                } else {
                    mf.mechtech_wpn._minimum = 0;
                    mf.mechtech_wpn._range_s = 0;
                    mf.mechtech_wpn._range_m = 0;
                    mf.mechtech_wpn._range_l = 0;
                    mf.mechtech_wpn._range_x = 0;
                }
                // The to-hit modifier is stored as the label itself: "NA" or a signed number.
                mf.mechtech_wpn._tohit = ((Spinner) (myrootview.findViewById(R.id.tohit))).getSelectedItem().toString();
                // The targeting computer is stored as "Y" only when its cell is visible and
                // ticked.
                if (myrootview.findViewById(R.id.tc_cell).getVisibility() == View.VISIBLE) {
                    mf.mechtech_wpn._tc = (((CheckBox) myrootview.findViewById(R.id.tc)).isChecked()) ? "Y" : "N";
                } else {
                    mf.mechtech_wpn._tc = "N";
                }
                mf.mechtech_wpn._defensive = (((CheckBox) myrootview.findViewById(R.id.defensive)).isChecked()) ? 1 : 0;
                // The guidance flags are read from the boxes only while their row is visible;
                // otherwise all three are cleared.
                if (myrootview.findViewById(R.id.artemis_row).getVisibility() == View.VISIBLE) {
                    mf.mechtech_wpn.artemisIV = ((CheckBox) myrootview.findViewById(R.id.artemisIV)).isChecked();
                    mf.mechtech_wpn.artemisV = ((CheckBox) myrootview.findViewById(R.id.artemisV)).isChecked();
                    mf.mechtech_wpn.apollo = ((CheckBox) myrootview.findViewById(R.id.apollo)).isChecked();
                } else {
                    mf.mechtech_wpn.artemisIV = false;
                    mf.mechtech_wpn.artemisV = false;
                    mf.mechtech_wpn.apollo = false;
                }
                // An unticked explosion box stores -1, and RefreshDetail ticks the box only for
                // values above 0.
                if (((CheckBox) myrootview.findViewById(R.id.weapon_explodes)).isChecked())
                    mf.mechtech_wpn._explode_with_damage = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.explode_with_damage))).getSelectedItem().toString());
                else
                    mf.mechtech_wpn._explode_with_damage = -1;
                mf.mechtech_wpn._on_roll_two = (((Spinner) (myrootview.findViewById(R.id.on_roll_two))).getSelectedItemPosition());
            } catch (Exception ex) {
                Log.d("Weapons", ex.getMessage());
            }
            try {
                // One-shot weapons store no ammo, a "0" weight and aux4 = 1 without reading the
                // ammo fields. For other weapons, an empty or non-numeric ammo field throws and
                // skips the rest of this block.
                mf.mechtech_wpn.one_shot = ((CheckBox) myrootview.findViewById(R.id.one_shot)).isChecked();
                if (mf.mechtech_wpn.one_shot) {
                    mf.mechtech_wpn._ammo = 0;
                    mf.mechtech_wpn.ammo_kg_per_shot = "0";
                    mf.mechtech_wpn.aux4 = 1;
                } else {
                    mf.mechtech_wpn._ammo = Double.parseDouble(((EditText) myrootview.findViewById(R.id.ammo)).getText().toString().trim());
                    if (myrootview.findViewById(R.id.ammo_kg_per_shot).isEnabled())
                        mf.mechtech_wpn.ammo_kg_per_shot = ((EditText) myrootview.findViewById(R.id.ammo_kg_per_shot)).getText().toString().trim();
                    else
                        mf.mechtech_wpn.ammo_kg_per_shot = "0";
                    // With ammo, aux4 becomes 2 or 1 from the explosion box, and ammo_type_codes
                    // is created if it is null. Without ammo, aux4 is 1.
                    if (mf.mechtech_wpn._ammo > 0) {
                        mf.mechtech_wpn.aux4 = (((CheckBox) myrootview.findViewById(R.id.ammo_explodes)).isChecked()) ? 2 : 1;
                        if (mf.mechtech_wpn.ammo_type_codes == null)
                            mf.mechtech_wpn.ammo_type_codes = new ArrayList<String>();
                    } else {
                        mf.mechtech_wpn.aux4 = 1;
                    }
                }

                // A hidden ammo type picker empties both the code list and the joined text.
                if (myrootview.findViewById(R.id.ammo_type_container).getVisibility() == View.GONE) {
                    mf.mechtech_wpn.ammo_type_codes.clear();
                    mf.mechtech_wpn._ammo_type = "";
                }

                // A hidden explosion row, as for infantry weapons, overrides both explosion values
                // with aux4 = 1 and threshold -1, whatever the heat block stored.
                if (myrootview.findViewById(R.id.explosion_row).getVisibility() == View.GONE) {
                    mf.mechtech_wpn.aux4 = 1;
                    mf.mechtech_wpn._explode_with_damage = -1;
                }
            } catch (Exception ex) {
                Log.d("Ammo", ex.getMessage());
            }
            try {
                // The Alpha Strike type and heat are stored as labels. A hidden short cell writes
                // "-1" and a hidden medium cell "0". If the selected type is not artillery, "-1"
                // becomes "0", so the -1 remains only for artillery. Long and extreme are always
                // read.
                mf.mechtech_wpn.alphastrike_wpn.wpn_type = ((Spinner) (myrootview.findViewById(R.id.alpha_strike_wpn_type))).getSelectedItem().toString();
                mf.mechtech_wpn.alphastrike_wpn.heat = ((Spinner) (myrootview.findViewById(R.id.alpha_strike_heat))).getSelectedItem().toString();
                if (myrootview.findViewById(R.id.alpha_strike_dmg_s_cell).getVisibility() == View.VISIBLE)
                    mf.mechtech_wpn.alphastrike_wpn.dmg_s = ((EditText) myrootview.findViewById(R.id.alpha_strike_dmg_s)).getText().toString().trim();
                else
                    mf.mechtech_wpn.alphastrike_wpn.dmg_s = "-1";
                if (myrootview.findViewById(R.id.alpha_strike_dmg_m_cell).getVisibility() == View.VISIBLE)
                    mf.mechtech_wpn.alphastrike_wpn.dmg_m = ((EditText) myrootview.findViewById(R.id.alpha_strike_dmg_m)).getText().toString().trim();
                else
                    mf.mechtech_wpn.alphastrike_wpn.dmg_m = "0";
                if (!mf.mechtech_wpn.alphastrike_wpn.wpn_type.equals(WeaponCommon.ALPHA_ARTILLERY_WPN_TYPE))
                    if (mf.mechtech_wpn.alphastrike_wpn.dmg_s.equals("-1"))
                        mf.mechtech_wpn.alphastrike_wpn.dmg_s = "0";
                mf.mechtech_wpn.alphastrike_wpn.dmg_l = ((EditText) myrootview.findViewById(R.id.alpha_strike_dmg_l)).getText().toString().trim();
                mf.mechtech_wpn.alphastrike_wpn.dmg_x = ((EditText) myrootview.findViewById(R.id.alpha_strike_dmg_x)).getText().toString().trim();
            } catch (Exception ex) {
                Log.d("Ammo", ex.getMessage());
            }
        }
    }

    /**
     * Hands the summary panel to the host to fill. summaries is null until onCreateView builds it.
     */
    public void PrintSummaries() {
        mf.PrintSummaries(summaries);
    }

    /**
     * Rebuilds one row per stored weapon type code, or a single "None" row without a remove button
     * when the list is empty; nothing is added when wpn_type_codes is null. Each code is shown by
     * its display name from the infantry or standard map, falling back to the raw code.
     */
    public void RefreshWpnTypeList() {
        ((LinearLayout) myrootview.findViewById(R.id.weapon_features_container)).removeAllViews();
        if (mf.mechtech_wpn.wpn_type_codes != null) {
            if (mf.mechtech_wpn.wpn_type_codes.size() == 0) {
                LinearLayout wpn_type_view = (LinearLayout) View.inflate(getActivity(), R.layout.editor_specialization, null);
                wpn_type_view.findViewById(R.id.quirk).setBackgroundResource(0);
                mf.SetTextField(wpn_type_view.findViewById(R.id.quirklabel), "None");
                wpn_type_view.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
                ((LinearLayout) myrootview.findViewById(R.id.weapon_features_container)).addView(wpn_type_view);
            } else {
                for (int i = 0; i < mf.mechtech_wpn.wpn_type_codes.size(); i++) {

                    LinearLayout wpn_type_view = (LinearLayout) View.inflate(getActivity(), R.layout.editor_specialization, null);
                    String label = mf.mechtech_wpn.wpn_type_codes.get(i);
                    String typename = null;
                    if (mf.mechtech_wpn.infantry_weapon)
                        typename = WeaponCommon.INF_WEAPONTYPES.get(label);
                    else
                        typename = WeaponCommon.WEAPONTYPES.get(label);
                    label = (typename != null) ? typename : label;
                    mf.SetTextField(wpn_type_view.findViewById(R.id.quirklabel), label);
                    // The row's tag holds its index so the remove handler can find the code.
                    wpn_type_view.setTag(i);
                    wpn_type_view.findViewById(R.id.remove_quirk).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // The remove button must sit two levels below the tagged row for
                                // this lookup to work. The index is the one assigned when the rows
                                // were built, so the rows must be rebuilt after each removal
                                // before another removal. An emptied list stores an empty
                                // _wpn_type.
                                int i = (Integer) ((LinearLayout) (v.getParent().getParent())).getTag();
                                mf.mechtech_wpn.wpn_type_codes.remove(i);
                                if (mf.mechtech_wpn.wpn_type_codes.size() > 0)
                                    mf.mechtech_wpn._wpn_type = TextUtils.join(",", mf.mechtech_wpn.wpn_type_codes);
                                else
                                    mf.mechtech_wpn._wpn_type = "";
                                mf.OnWeaponTypeChange();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                    ((LinearLayout) myrootview.findViewById(R.id.weapon_features_container)).addView(wpn_type_view);
                }
            }
        }
    }

    /**
     * Uses the same row pattern as RefreshWpnTypeList for ammo type codes. Each row is labelled by
     * getAmmoTypeNameFromCode, falling back to the raw code, and a removal notifies the host
     * through OnAmmoTypeChange.
     */
    public void RefreshAmmoTypeList() {
        ((LinearLayout) myrootview.findViewById(R.id.ammo_type_container)).removeAllViews();
        if (mf.mechtech_wpn.ammo_type_codes != null) {
            if (mf.mechtech_wpn.ammo_type_codes.size() == 0) {
                LinearLayout ammo_view = (LinearLayout) View.inflate(getActivity(), R.layout.editor_specialization, null);
                ammo_view.findViewById(R.id.quirk).setBackgroundResource(0);
                mf.SetTextField(ammo_view.findViewById(R.id.quirklabel), "None");
                ammo_view.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
                ((LinearLayout) myrootview.findViewById(R.id.ammo_type_container)).addView(ammo_view);
            } else {
                for (int i = 0; i < mf.mechtech_wpn.ammo_type_codes.size(); i++) {

                    LinearLayout ammo_view = (LinearLayout) View.inflate(getActivity(), R.layout.editor_specialization, null);
                    String label = mf.mechtech_wpn.ammo_type_codes.get(i);
                    String typename = WeaponCommon.getAmmoTypeNameFromCode(label);
                    label = (typename != null) ? typename : label;
                    mf.SetTextField(ammo_view.findViewById(R.id.quirklabel), label);
                    ammo_view.setTag(i);
                    ammo_view.findViewById(R.id.remove_quirk).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                int i = (Integer) ((LinearLayout) (v.getParent().getParent())).getTag();
                                mf.mechtech_wpn.ammo_type_codes.remove(i);
                                if (mf.mechtech_wpn.ammo_type_codes.size() > 0)
                                    mf.mechtech_wpn._ammo_type = TextUtils.join(",", mf.mechtech_wpn.ammo_type_codes);
                                else
                                    mf.mechtech_wpn._ammo_type = "";
                                mf.OnAmmoTypeChange();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                    ((LinearLayout) myrootview.findViewById(R.id.ammo_type_container)).addView(ammo_view);
                }
            }
        }
    }

    /**
     * Uses the same row pattern for the Alpha Strike notes, and a removal calls OnAlphaChange.
     */
    public void RefreshAlphaNotesList() {
        ((LinearLayout) myrootview.findViewById(R.id.alpha_strike_notes_container)).removeAllViews();
        if (mf.mechtech_wpn.alphastrike_wpn.notelist != null) {
            if (mf.mechtech_wpn.alphastrike_wpn.notelist.size() == 0) {
                LinearLayout stats_view = (LinearLayout) View.inflate(getActivity(), R.layout.editor_specialization, null);
                stats_view.findViewById(R.id.quirk).setBackgroundResource(0);
                mf.SetTextField(stats_view.findViewById(R.id.quirklabel), "None");
                stats_view.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
                ((LinearLayout) myrootview.findViewById(R.id.alpha_strike_notes_container)).addView(stats_view);
            } else {
                for (int i = 0; i < mf.mechtech_wpn.alphastrike_wpn.notelist.size(); i++) {

                    LinearLayout stats_view = (LinearLayout) View.inflate(getActivity(), R.layout.editor_specialization, null);
                    String label = mf.mechtech_wpn.alphastrike_wpn.notelist.get(i);
                    Alpha_Strike_Notes stats_desc = Alpha_Strike_Notes.getFromCode(mf.alpha_strike_notes, label);
                    // A code found in mf.alpha_strike_notes is shown as "description (code)"; an
                    // unknown code is shown bare.
                    label = (stats_desc != null) ? stats_desc.desc + " (" + stats_desc.code + ")" : label;
                    mf.SetTextField(stats_view.findViewById(R.id.quirklabel), label);
                    stats_view.setTag(i);
                    stats_view.findViewById(R.id.remove_quirk).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                int i = (Integer) ((LinearLayout) (v.getParent().getParent())).getTag();
                                mf.mechtech_wpn.alphastrike_wpn.notelist.remove(i);
                                if (mf.mechtech_wpn.alphastrike_wpn.notelist.size() > 0)
                                    mf.mechtech_wpn.alphastrike_wpn.notes = TextUtils.join(",", mf.mechtech_wpn.alphastrike_wpn.notelist);
                                else
                                    mf.mechtech_wpn.alphastrike_wpn.notes = "";
                                mf.OnAlphaChange();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                    ((LinearLayout) myrootview.findViewById(R.id.alpha_strike_notes_container)).addView(stats_view);
                }
            }
        }
    }

    /**
     * Splits the stored mass formula into parts and fills both the fixed field and the formula
     * editor from them. A part with a sign supplies base, sign and multiplier; a part without a
     * sign supplies the fixed value. When several parts of one kind exist, the last one wins. With
     * no signed part, the sign label keeps its current text and the base spinner is given an empty
     * label.
     */
    public void RefreshMassEditor() {
        String fix = "";
        String multi = "";
        String calcfrom = "";
        String sign = ((TextView) myrootview.findViewById(R.id.mass_editor_sign)).getText().toString();
        List<CalculationPart> list = MFCommon.BreakCalcedValueIntoParts(mf.mechtech_wpn._mass);
        for (CalculationPart calculationPart : list) {
            if (calculationPart.sign.length() > 0) {
                sign = calculationPart.sign;
                calcfrom = calculationPart.calc_field;
                multi = calculationPart.calc_multiplier;
            } else {
                fix = calculationPart.fixed_value;
            }
        }
        // The fixed mass field and the formula's fixed part both receive the fixed value, so
        // switching modes keeps it.
        mf.SetTextField(myrootview.findViewById(R.id.mass_field), fix);
        mf.SetTextField(myrootview.findViewById(R.id.mass_editor_fix), fix);
        mf.SetTextField(myrootview.findViewById(R.id.mass_editor_multi), multi);
        mf.SetTextField(myrootview.findViewById(R.id.mass_editor_sign), sign);
        mf.SetCustomSpinner(myrootview.findViewById(R.id.mass_editor_base), calcfrom);
    }

    /**
     * Parses the damage formula the same way as RefreshMassEditor, and also overwrites the plain
     * damage field with the fixed part.
     */
    public void RefreshDamageEditor() {
        String fix = "";
        String multi = "";
        String calcfrom = "";
        String sign = ((TextView) myrootview.findViewById(R.id.damage_editor_sign)).getText().toString();
        List<CalculationPart> list = MFCommon.BreakCalcedValueIntoParts(mf.mechtech_wpn._damage);
        for (CalculationPart calculationPart : list) {
            if (calculationPart.sign.length() > 0) {
                sign = calculationPart.sign;
                calcfrom = calculationPart.calc_field;
                multi = calculationPart.calc_multiplier;
            } else {
                fix = calculationPart.fixed_value;
            }
        }
        mf.SetTextField(myrootview.findViewById(R.id.damage_field), fix);
        mf.SetTextField(myrootview.findViewById(R.id.damage_editor_fix), fix);
        mf.SetTextField(myrootview.findViewById(R.id.damage_editor_multi), multi);
        mf.SetTextField(myrootview.findViewById(R.id.damage_editor_sign), sign);
        mf.SetCustomSpinner(myrootview.findViewById(R.id.damage_editor_base), calcfrom);
    }

    /**
     * Splits _heat at the first "+", or failing that at the first "/". The part before the
     * separator is selected in the heat spinner, and the part from the separator on is looked up
     * in HEAT_EDITOR_EXTRAS. "6+X" splits into "6" and "+X". A value with neither separator is
     * used whole, minus any "*", with an empty suffix.
     */
    public void RefreshHeat() {
        String num = mf.mechtech_wpn._heat;
        String suffix = "";
        num = num.replace("*", "");
        boolean isplus = mf.mechtech_wpn._heat.contains("+");
        if (isplus) {
            int plusindex = mf.mechtech_wpn._heat.indexOf("+");
            suffix = mf.mechtech_wpn._heat.substring(plusindex).trim();
            num = mf.mechtech_wpn._heat.substring(0, plusindex).trim();
        } else {
            if (mf.mechtech_wpn._heat.contains("/")) {
                int divindex = mf.mechtech_wpn._heat.indexOf("/");
                suffix = mf.mechtech_wpn._heat.substring(divindex).trim();
                num = mf.mechtech_wpn._heat.substring(0, divindex).trim();
            }
        }
        mf.SetCustomSpinner(myrootview.findViewById(R.id.heat_field), num);
        int i = 0;
        // The suffix index changes only when the suffix is found in the list. Otherwise the static
        // index keeps its previous value, whichever weapon set it.
        for (String heatextra : WeaponCommon.HEAT_EDITOR_EXTRAS) {
            if (heatextra.equals(suffix)) {
                heat_editor_extra_selected = i;
                break;
            }
            i++;
        }
        mf.SetTextField(myrootview.findViewById(R.id.heat_editor_extra), WeaponCommon.HEAT_EDITOR_EXTRAS[heat_editor_extra_selected]);
    }

    /**
     * Buckets the stored long range: 0 or less gives entry 0, 1-9 entry 1, 10-19 entry 2, 20-24
     * entry 3, and 25 and up entry 4. A long range of 15 gives entry 2. Each later test overwrites
     * the earlier result, so the highest threshold passed wins. Class type id 9 always gets entry
     * 4.
     */
    public String GetAeroSpaceRange() {
        if (mf.mechtech_wpn._eq_class_type_id_num != 9) {
            String result = WeaponCommon.AEROSPACE_RANGES[0];
            result = (mf.mechtech_wpn._range_l > 0) ? WeaponCommon.AEROSPACE_RANGES[1] : result;
            result = (mf.mechtech_wpn._range_l > 9) ? WeaponCommon.AEROSPACE_RANGES[2] : result;
            result = (mf.mechtech_wpn._range_l > 19) ? WeaponCommon.AEROSPACE_RANGES[3] : result;
            result = (mf.mechtech_wpn._range_l > 24) ? WeaponCommon.AEROSPACE_RANGES[4] : result;
            return result;
        } else {
            return WeaponCommon.AEROSPACE_RANGES[4];
        }
    }

    /**
     * Shows the damage cells for the type selected in the spinner, not the stored type. Types 1
     * and 4 show a Missiles count with a /Msl suffix, type 2 a Max rounds count with /Shot, type 3
     * the three band fields, type 5 the formula editor, and any other type the plain field.
     */
    public void ChangeDamageType() {
        switch (WeaponCommon.getDamageTypeCodeFromName(((Spinner) (myrootview.findViewById(R.id.damage_type))).getSelectedItem().toString())) {
            // missile and streak damage
            case 1:
            case 4: {
                myrootview.findViewById(R.id.cluster_cell).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.cluster_label), "Missiles");
                myrootview.findViewById(R.id.fixed_damage_cell).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.damage_extra).setVisibility(View.VISIBLE);
                // WriteBack appends this suffix text to the stored damage of types 1, 2 and 4.
                mf.SetTextField(myrootview.findViewById(R.id.damage_extra), "/Msl");
                myrootview.findViewById(R.id.ranged_damage_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.calculated_damage_cell).setVisibility(View.GONE);
            }
            break;

            // cluster damage
            case 2: {
                myrootview.findViewById(R.id.cluster_cell).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.cluster_label), "Max rounds");
                myrootview.findViewById(R.id.fixed_damage_cell).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.damage_extra).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.damage_extra), "/Shot");
                myrootview.findViewById(R.id.ranged_damage_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.calculated_damage_cell).setVisibility(View.GONE);
            }
            break;

            // ranged damage
            case 3: {
                myrootview.findViewById(R.id.cluster_cell).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.cluster_label), "");
                myrootview.findViewById(R.id.fixed_damage_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.damage_extra).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.damage_extra), "");
                myrootview.findViewById(R.id.ranged_damage_cell).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.calculated_damage_cell).setVisibility(View.GONE);
            }
            break;

            // calculated damage
            case 5: {
                myrootview.findViewById(R.id.cluster_cell).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.cluster_label), "");
                myrootview.findViewById(R.id.fixed_damage_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.damage_extra).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.damage_extra), "");
                myrootview.findViewById(R.id.ranged_damage_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.calculated_damage_cell).setVisibility(View.VISIBLE);
            }
            break;

            default: {
                myrootview.findViewById(R.id.cluster_cell).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.cluster_label), "");
                myrootview.findViewById(R.id.fixed_damage_cell).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.damage_extra).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.damage_extra), "");
                myrootview.findViewById(R.id.ranged_damage_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.calculated_damage_cell).setVisibility(View.GONE);
            }
        }
        // Class type id 9 hides the plain damage field whatever the type and makes the aero damage
        // field editable; for other classes the aero field is read-only.
        if (mf.mechtech_wpn._eq_class_type_id_num == 9) {
            myrootview.findViewById(R.id.fixed_damage_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.damage_aero).setEnabled(true);
        } else {
            myrootview.findViewById(R.id.damage_aero).setEnabled(false);
        }
    }

    /**
     * Resyncs after a weapon switch. It refills the class-dependent spinners, sets the mass mode
     * from whether _mass parses as a number, shows the matching editor and relabels the switch.
     * Any text Double.parseDouble accepts, such as "12" or "0.5", counts as fixed; an empty or
     * formula value counts as calculated.
     */
    public void ChangeWeapon() {
        ChangeSpinners();
        boolean ismasscalced = true;
        try {
            double testval = Double.parseDouble(mf.mechtech_wpn._mass);
            ismasscalced = false;
        } catch (Exception ex) {

        }
        ((Switch) myrootview.findViewById(R.id.mass_editor_switch)).setChecked(ismasscalced);

        myrootview.findViewById(R.id.mass_field).setVisibility((((Switch) myrootview.findViewById(R.id.mass_editor_switch))
                .isChecked()) ? View.GONE : View.VISIBLE);
        myrootview.findViewById(R.id.mass_editor).setVisibility((!(((Switch) myrootview.findViewById(R.id.mass_editor_switch))
                .isChecked())) ? View.GONE : View.VISIBLE);
        ((Switch) myrootview.findViewById(R.id.mass_editor_switch))
                .setText((((Switch) myrootview.findViewById(R.id.mass_editor_switch))
                        .isChecked()) ? "Calculated" : "Fixed value");
    }
}

/*
 * Drives the editor screen for a single aero design held by the host activity as mf.aero, with
 * every field edit routed back through that activity. onCreateView inflates the layout and fills
 * each widget from mf.aero. It then wires listeners that either write simple values straight into
 * mf.aero or hand structural changes (tech, era, vessel type, rules, mass) to the activity's
 * On*Change callbacks. The public methods RefreshDetail, RefreshRating, RefreshQuirks,
 * RefreshPictures, ConfigChange and RulesChange push the current state of mf.aero back into the
 * widgets. WriteBack goes the other way and copies every widget into mf.aero, but only once
 * mf.loadcomplete is set. All of these use myrootview, so onCreateView must have run first, and
 * the lists tons, vesseltypes and filenames are spinner data that is refilled in place before the
 * adapter is notified.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps no design data of its own apart from the spinner lists and the mass bounds; everything
 * else is read from and written to mf.aero through the host activity.
 */
public class AeroEditorFragment extends Fragment implements Serializable {

    /**
     * The seven letters offered by each of the four rating spinners; a stored rating is shown only
     * when its text equals one of these entries.
     */
    String[] ratingletters = new String[]{"A", "B", "C", "D", "E", "F", "X"};
    /**
     * Arrays.asList gives a fixed-size view over ratingletters, so this list can be read and
     * indexed but not grown or shrunk.
     */
    List<String> ratings = Arrays.asList(ratingletters);
    private static final long serialVersionUID = 1L;
    /**
     * Set in onCreateView by casting getActivity(), so this fragment can only be hosted by an
     * MFAeroEditor; every listener and refresh method goes through it.
     */
    MFAeroEditor mf;
    /**
     * Holds the card container chosen in onCreateView, either ascardroot or ascardroot_bottom
     * depending on the pref_ascard_position preference.
     */
    LinearLayout cardroot;
    View myrootview;
    AlphaStrikeCommon ascard;
    /**
     * Id/name pairs from mechs_owner with id below 13, used to fill the hidden source spinner.
     */
    List<IdValuePair> sources;
    List<String> techs;
    List<String> vesseltypes;
    List<String> ruleslevel;
    List<String> vessel_subtypes;
    List<String> filenames;
    /**
     * Entries of the tonnage spinner, each formatted as "<number> t"; ConfigChange clears and
     * refills this same list object and then notifies the spinner's adapter.
     */
    List<String> tons;
    LinearLayout summaries;
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Mass bounds, defaulting to 20 and 100; ConfigChange and the tonnage dialog overwrite them
     * from mf.aero.aeroconfig, and WriteBack falls back to maxmass when the tonnage text cannot be
     * parsed.
     */
    int minmass = 20;
    int maxmass = 100;
    /**
     * Filled by CreateOptionsMenu each time the menu is inflated.
     */
    MenuItem savebutton;
    MenuItem cancelbutton;

    /**
     * An empty public constructor lets the framework re-create the fragment by reflection after a
     * configuration change or process restart.
     */
    public AeroEditorFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        myrootview = inflater.inflate(R.layout.aeroeditorfragment, container, false);
        mf = (MFAeroEditor) getActivity();
        try {
            // The provider is bound to the view lifecycle with state RESUMED, so the menu items
            // appear only while the view is resumed and are removed when the view is destroyed.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    CreateOptionsMenu(menu,menuInflater);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    // The switch result is discarded and false is returned, so a selection is also
                    // offered to any other menu handlers that are registered.
                    OptionsItemSelected(menuItem);
                    return false;
                }

                @Override
                public void onPrepareMenu(@NonNull Menu menu) {

                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
        catch (Exception e) {
            // If registration throws, the stack trace is printed and the view is still built, just
            // without this fragment's menu items.
            e.printStackTrace();
        }
        // With no design loaded, the error dialog is shown and the bare inflated view is returned
        // with no fields filled and no listeners wired; RefreshDetail and PrintSummaries check for
        // a null aero for the same reason.
        if (mf.aero == null) {
            mf.mfc.ShowDialog("FATAL Error AE-C2: Please contact support if this error persists", "error");
            return myrootview;
        }

        // When the graphic banner preference is off, the drawable is removed and a
        // semi-transparent black fill is used instead; otherwise the banner drawable is applied.
        if (!mf.mfc.get_Preference("pref_graphicbanner"))
        {
            myrootview.findViewById(R.id.aerodetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.aerodetailbanner).setBackgroundColor(0xBB000000);
        }
        else
            myrootview.findViewById(R.id.aerodetailbanner).setBackgroundResource(R.drawable.aerodetailbackground);



        // The top container is the default, and it is replaced by the bottom one only when the
        // preference string is exactly "bottom".
        cardroot = (LinearLayout) myrootview.findViewById(R.id.ascardroot);
        if (MFCommon.get_PreferenceString("pref_ascard_position", getActivity()).equals("bottom"))
            cardroot = (LinearLayout) myrootview.findViewById(R.id.ascardroot_bottom);

        // The card helper is built once per view and stored in ascard; later listeners and
        // RefreshASCard update it in place.
        ascard = new AlphaStrikeCommon(getActivity(),MFAeroEditor.db,cardroot,mf.mfc,false,myrootview.findViewById(R.id.showascard),true);
        // The initial card visibility follows the persisted pref_ascard flag, which the toggle
        // button below keeps in sync.
        if (MFCommon.get_Preference("pref_ascard",getActivity()))
            cardroot.setVisibility(View.VISIBLE);
        else
            cardroot.setVisibility(View.GONE);
        ((ImageButton) myrootview.findViewById(R.id.showascard)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The card can only be toggled for utype below 13, the same threshold
                // RefreshASCard and ConfigChange use. Each press flips the container's visibility,
                // dims the button to half alpha while the card is shown, and saves the new state
                // to pref_ascard.
                if (mf.aero.get_utype()<13) {
                    Animation animAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                    v.startAnimation(animAlpha);
                    if (cardroot.getVisibility() == View.VISIBLE) {
                        cardroot.setVisibility(View.GONE);
                        ((ImageButton) getView().findViewById(R.id.showascard)).setAlpha(1f);
                        MFCommon.set_Preference("pref_ascard", false, getActivity());
                    } else {
                        cardroot.setVisibility(View.VISIBLE);
                        ((ImageButton) getView().findViewById(R.id.showascard)).setAlpha(0.5f);
                        MFCommon.set_Preference("pref_ascard", true, getActivity());
                    }
                }

            }
        });

        // An empty click listener still makes the inactive overlay clickable, so taps that land on
        // it are consumed by it.
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The initial values are set before the text watchers below are attached, so this first
        // fill does not fire them; later SetField calls from RefreshDetail do.
        mf.SetField(myrootview.findViewById(R.id.name), mf.aero.get_name());
        mf.SetField(myrootview.findViewById(R.id.varnt), mf.aero.get_varnt());

        ((EditText)myrootview.findViewById(R.id.name)).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Each edit of the name is pushed to the other editor fragments when they
                        // exist, paired with the variant text read from its own field. The card
                        // name is updated only inside the battletechfragment check, and the edit
                        // always ends by storing the name in mf.aero.
                        if (mf.battletechfragment!=null){
                            mf.battletechfragment.SetName(editable.toString(),((EditText)myrootview.findViewById(R.id.varnt)).getText().toString());
                            ascard.setName(editable.toString());
                        }
                        if (mf.weaponsfragment!=null)
                            mf.weaponsfragment.SetName(editable.toString(),((EditText)myrootview.findViewById(R.id.varnt)).getText().toString());
                        mf.aero.set_name(editable.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }
                }
        );
        ((EditText)myrootview.findViewById(R.id.varnt)).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // This mirrors the name watcher with the roles of the two fields swapped:
                        // the variant comes from the edit and the name is read from its field.
                        if (mf.battletechfragment!=null){
                            mf.battletechfragment.SetName(((EditText)myrootview.findViewById(R.id.name)).getText().toString(),editable.toString());
                            ascard.setVarnt(editable.toString());
                        }
                        if (mf.weaponsfragment!=null)
                            mf.weaponsfragment.SetName(((EditText)myrootview.findViewById(R.id.name)).getText().toString(),editable.toString());
                        mf.aero.set_varnt(editable.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }
                }
        );
        // The source spinner is filled even though it is hidden and disabled, so that
        // RefreshDetail can still select mf.aero's source in it.
        sources = DatabaseHandler.getGeneralAdapter_with_ID("select id,name from mechs_owner where id<13;");
        mf.SetCustomSpinner_w_Datasource("",myrootview.findViewById(R.id.source),mf.aero.get_source(),sources);
        myrootview.findViewById(R.id.source).setVisibility(View.GONE); //hidden
        myrootview.findViewById(R.id.source).setEnabled(false);

        techs = new ArrayList<>();
        techs.add("Inner Sphere");
        techs.add("Clan");
        techs.add("Mixed Tech");
        // The tech string has the form "<tech> / <era>"; the text before the slash, trimmed, picks
        // the spinner entry, so "Clan / 3050" selects "Clan". The string must contain a slash,
        // since indexOf returns -1 otherwise and substring would throw.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tech),mf.aero.get_tech().substring(0,mf.aero.get_tech().indexOf("/")).trim(),techs);
        ((Spinner)myrootview.findViewById(R.id.tech)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The listener acts only when the chosen name is not already part of the stored
                // tech string, which filters out callbacks that re-select the current value. The
                // mixed-tech row is toggled only when OnTechChange returns true, and position 2 is
                // "Mixed Tech".
                if (!mf.aero.get_tech().contains(adapterView.getSelectedItem().toString())){
                    if (mf.OnTechChange(position))
                        if (position==2)
                            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
                        else
                            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The position in this two-entry list is the numeric techbase code, 0 for Inner Sphere and
        // 1 for Clan, so each stored component code is used directly as the index.
        List<String> techbase = new ArrayList<>();
        techbase.add("Inner Sphere");
        techbase.add("Clan");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_internal),techbase.get(mf.aero.getTechbase_internal()),techbase);
        ((Spinner)myrootview.findViewById(R.id.techbase_internal)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The stored code is compared with the new position so that callbacks for the
                // current selection are ignored; the string argument names which component
                // changed. The engine, targeting and armor spinners below follow the same pattern.
                if (mf.aero.getTechbase_internal()!=position)
                    mf.OnTechComponentChange(position,"internal");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_engine),techbase.get(mf.aero.getTechbase_engine()),techbase);
        ((Spinner)myrootview.findViewById(R.id.techbase_engine)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (mf.aero.getTechbase_engine()!=position)
                    mf.OnTechComponentChange(position,"engine");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_targeting),techbase.get(mf.aero.getTechbase_targeting()),techbase);
        ((Spinner)myrootview.findViewById(R.id.techbase_targeting)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (mf.aero.getTechbase_targeting()!=position)
                    mf.OnTechComponentChange(position,"targeting");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_armor),techbase.get(mf.aero.getTechbase_armor()),techbase);
        ((Spinner)myrootview.findViewById(R.id.techbase_armor)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (mf.aero.getTechbase_armor()!=position)
                    mf.OnTechComponentChange(position,"armor");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Techbase code 2 is mixed tech, the only case in which the per-component spinners are
        // shown.
        if (mf.aero.getTechbase()==2)
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);

        // The era is the text after the slash, trimmed, so "Clan / 3050" shows "3050".
        mf.SetField(myrootview.findViewById(R.id.tech_era),mf.aero.get_tech().substring(mf.aero.get_tech().indexOf("/")+1).trim());

        ((EditText) myrootview.findViewById(R.id.tech_era)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener reacts to the Done or Next IME actions, or to an Enter key-down,
                // and ignores any of these when Shift is held; every other event returns false and
                // is passed on.
                if (((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        && (event == null || !event.isShiftPressed())) {

                    String newtext = v.getText().toString();
                    // Only a 4-character entry that differs from the stored era triggers
                    // OnEraChange: "3067" against 3050 does, while "305" is ignored. In both cases
                    // the field loses focus, the keyboard is hidden and the event is consumed.
                    if (newtext.length() == 4 && !newtext.equals(Integer.toString(mf.aero.getTech_era()))) {

                        mf.OnEraChange(newtext);
                    }
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.tech_era).getWindowToken(), 0);
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });

        ((EditText) myrootview.findViewById(R.id.tech_era)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // A long press opens a 4-digit number picker that starts at the current era.
                MFCommon.OpenNumberEditDialog(getActivity(), "INTRODUCTION DATE", "Use spinners to set introduction date", 4, 0, mf.aero.getTech_era(), new String[]{}, new MFCommon.NumberSelector_Response() {
                    @Override
                    public void HandleResponse(double result) {
                        // The picked value is applied only if it is above 2000 and differs from
                        // the stored era; it is formatted with mf.dc before being passed to
                        // OnEraChange, the same callback the keyboard path uses.
                        if (result > 2000 && (int) result != mf.aero.getTech_era()) {
                            mf.OnEraChange(mf.dc.format(result));
                        }
                    }
                });

                return true;
            }
        });

        // The first list is fetched with the fixed argument 2; RulesChange later refills this same
        // list using the design's own rules level.
        vesseltypes = mf.ac.getAeroConfigs(2);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.vesseltype),mf.aero.get_vesseltype().trim(),vesseltypes);
        ((Spinner)myrootview.findViewById(R.id.vesseltype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowid) {
                // OnConfigChange is called only when the selected name differs from the stored
                // vessel type, so re-selecting the current type does nothing.
                if (!mf.aero.get_vesseltype().equals(adapterView.getSelectedItem().toString()))
                    mf.OnConfigChange(adapterView.getSelectedItem().toString(),position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The subtype is stored in the rulesset field as "Military" or "Civilian" (see WriteBack),
        // which is why that field is used to pick the entry here.
        vessel_subtypes = new ArrayList<>();
        vessel_subtypes.add("Military");
        vessel_subtypes.add("Civilian");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.vessel_subtype),mf.aero.get_rulesset().trim(),vessel_subtypes);
        ((Spinner)myrootview.findViewById(R.id.vessel_subtype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowid) {
                // A changed subtype goes through the same OnConfigChange callback as a vessel type
                // change, with the selected text and its position.
                if (!mf.aero.get_rulesset().equals(adapterView.getSelectedItem().toString()))
                    mf.OnConfigChange(adapterView.getSelectedItem().toString(),position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ruleslevel = new ArrayList<>();
        // The spinner is backed by mf.ac.ruleslevel itself. Rules levels are 1-based while
        // positions are 0-based, so level 3 selects index 2 and a level below 1 would fail the
        // lookup.
        ruleslevel=mf.ac.ruleslevel;
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rules),mf.ac.ruleslevel.get(mf.aero.getRuleslevel()-1),ruleslevel);
        ((Spinner)myrootview.findViewById(R.id.rules)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowid) {
                if(mf.aero.getRuleslevel()!=position+1){
                    // The fractional accounting row is shown only for rules level 4 and above, and
                    // it is switched before OnRulesChange is called.
                    if (position+1<4)
                        myrootview.findViewById(R.id.FractionalRow).setVisibility(View.GONE);
                    else
                        myrootview.findViewById(R.id.FractionalRow).setVisibility(View.VISIBLE);
                    mf.OnRulesChange(position+1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mf.SetCheckbox(myrootview.findViewById(R.id.fractionalaccounting),mf.aero.isFractionalaccounting());
        ((CheckBox)myrootview.findViewById(R.id.fractionalaccounting)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The stored flag is compared with the new state so that programmatic updates
                // matching it do not trigger the change.
                if(mf.aero.isFractionalaccounting()!=b) {
                    mf.OnFractionalAccountingChange();
                }
            }
        });
        tons = new ArrayList<>();
        // The starting list runs from 5 to 100 tonnes in 1-tonne steps, 96 entries in all, until
        // ConfigChange rebuilds it from the vessel configuration.
        for (int i=5;i<=100;i++)
            tons.add(i+" t");
        // The selection text must equal one list entry exactly, so the mass is formatted with
        // mf.nf followed by " t".
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tonnage),mf.nf.format(mf.aero.get_mass())+" t",tons);
        ((Spinner)myrootview.findViewById(R.id.tonnage)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowid) {
                // Everything except digits and dots is stripped, so "45 t" becomes "45". If a dot
                // remains, parseInt throws and the selection is silently ignored; OnMassChange
                // runs only when the parsed value differs from the stored mass.
                String s = ((Spinner) myrootview.findViewById(R.id.tonnage)).getSelectedItem().toString().replaceAll("[^\\d.]", "");
                try {
                    int d = Integer.parseInt(s);
                    if (!(d == mf.aero.get_mass())) {
                        mf.OnMassChange();
                    }
                }
                catch (Exception e)
                {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.tonnage)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The digit count for the picker is floor(log10(max)) + 1, so a standard maximum
                // of 100 gives 3 and 5000 gives 4.
                int maxValueLength = (int) Math.floor(Math.log10(mf.aero.aeroconfig.stdmaxmass))+1;
                MFCommon.OpenNumberEditDialog(getActivity(), "VESSEL TONNAGE",
                        "Use spinners to select tonnage between "+mf.nf.format(mf.aero.aeroconfig.stdminmass)+
                                " and "+mf.nf.format(mf.aero.aeroconfig.stdmaxmass), maxValueLength, 0, mf.aero.get_mass(), new String[]{}, new MFCommon.NumberSelector_Response() {
                    @Override
                    public void HandleResponse(double result) {
                        // The picked value is clamped to the configuration's standard range, so
                        // 250 with a maximum of 200 becomes 200. It is then stored as an int, the
                        // spinner is set to the matching text, and OnMassChange is called.
                        minmass = mf.aero.aeroconfig.stdminmass;
                        maxmass = mf.aero.aeroconfig.stdmaxmass;
                        if (result < mf.aero.aeroconfig.stdminmass)
                            result = (double) mf.aero.aeroconfig.stdminmass;
                        if (result > mf.aero.aeroconfig.stdmaxmass)
                            result = (double) mf.aero.aeroconfig.stdmaxmass;
                        mf.aero.set_mass((int)result);
                        mf.SetCustomSpinner(myrootview.findViewById(R.id.tonnage), mf.nf.format(mf.aero.get_mass()) + " t");
                        mf.OnMassChange();
                    }
                });

                return true;
            }
        });
        // Each rating spinner starts on the matching letter of the suggested rating stored on the
        // design.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_tech),mf.aero.getSuggested_rating().tech_level,ratings);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail1),mf.aero.getSuggested_rating().avail_rating1,ratings);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail2),mf.aero.getSuggested_rating().avail_rating2,ratings);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail3),mf.aero.getSuggested_rating().avail_rating3,ratings);

        myrootview.findViewById(R.id.availability_suggest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // While a background cost run is flagged, each press only notifies the user
                    // and increments the shared counter. Once the counter exceeds 3, a press falls
                    // through and runs the calculation in the foreground.
                    if (AeroCommon.COSTCALCINPROGRESS&&AeroCommon.COSTCALCMANUALSTARTS<=3) {
                        MFCommon.NotifyUser("Cost calculation process in running in background.",getActivity());
                        AeroCommon.COSTCALCMANUALSTARTS++;
                    }
                    else {
                        // The cost result supplies the tech rating, the availability and the
                        // introduction year. Both ratings are stored as "<tech>/<availability>"
                        // and the rating spinners are refreshed; a non-numeric introduction year
                        // or any other exception only shows the failure notice.
                        AeroCommon.CostResult result = mf.ac.CalculateCost(mf.aero, getActivity());
                        mf.aero.setSuggested_rating(new Equipment_Rating(result.techrating + "/" + result.availability));
                        mf.aero.setAvailable_from(Integer.parseInt(result.introduction));
                        String newval = result.techrating + "/" + result.availability;
                        mf.aero.set_weaponvalue(newval);
                        RefreshRating();
                    }
                }
                catch (Exception e)
                {
                    MFCommon.NotifyUser("Couldn't calculate cost and availability");
                }
            }
        });
        // Each of these autocomplete fields offers the distinct values already present in its
        // column of the aeros table, with the design's own value preset.
        mf.SetCustomAcField_w_Datasource("select frame from aeros group by frame;",myrootview.findViewById(R.id.frame),mf.aero.get_frame(),null);
        mf.SetCustomAcField_w_Datasource("select enginename from aeros group by enginename;",myrootview.findViewById(R.id.enginename),mf.aero.get_enginename(),null);
        mf.SetCustomAcField_w_Datasource("select kfdrivemanufacturer from aeros group by kfdrivemanufacturer;",myrootview.findViewById(R.id.kfdrivemanufacturer),mf.aero.get_kfdrivemanufacturer(),null);
        mf.SetCustomAcField_w_Datasource("select armor_manufacturer from aeros group by armor_manufacturer;",myrootview.findViewById(R.id.armor_manufacturer),mf.aero.get_armor_manufacturer(),null);
        mf.SetCustomAcField_w_Datasource("select manufacturer from aeros group by manufacturer;",myrootview.findViewById(R.id.manufacturer),mf.aero.get_manufacturer(),null);
        mf.SetCustomAcField_w_Datasource("select location from aeros group by location;",myrootview.findViewById(R.id.location),mf.aero.get_location(),null);
        mf.SetCustomAcField_w_Datasource("select communicationsystem from aeros group by communicationsystem;",myrootview.findViewById(R.id.communicationsystem),mf.aero.get_communicationsystem(),null);
        mf.SetCustomAcField_w_Datasource("select targetingsystem from aeros group by targetingsystem;",myrootview.findViewById(R.id.targetingsystem),mf.aero.get_targetingsystem(),null);
        mf.SetField(myrootview.findViewById(R.id.saildiameter),mf.aero.get_saildiameter());

        mf.SetField(myrootview.findViewById(R.id.overview),mf.aero.get_overview());
        mf.SetField(myrootview.findViewById(R.id.capabilities),mf.aero.get_capabilities());
        mf.SetField(myrootview.findViewById(R.id.deployment),mf.aero.get_deployment());
        mf.SetField(myrootview.findViewById(R.id.variants),mf.aero.get_variants());
        mf.SetField(myrootview.findViewById(R.id.battlehistory),mf.aero.get_battlehistory());
        mf.SetField(myrootview.findViewById(R.id.notable),mf.aero.get_notable());

        // Picture names come from both the stock and custom tables with the ".jpg" suffix removed;
        // UNION drops duplicates, and "-" is put at index 0 to mean no picture.
        filenames = DatabaseHandler.getGeneralAdapter("select replace(picturefile,'.jpg','') from aeros where (picturefile like '%.jpg') " +
                "UNION select replace(picturefile,'.jpg','') from aeros_custom where (picturefile like '%.jpg') group by picturefile");
        filenames.add(0,"-");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.picturefile),mf.aero.get_picturefile().replace(".jpg",""),filenames);
        ((Spinner) myrootview.findViewById(R.id.picturefile)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String imgfil = parent.getSelectedItem().toString();
                // Any previous bitmap is recycled and the field cleared before a new image is
                // requested.
                if (mf.bitmap != null) {
                    mf.bitmap.recycle();
                    mf.bitmap = null;
                }
                // An empty or "-" selection falls back to the fixed name xx2, so an image URL is
                // always built.
                if (imgfil.equals("") || imgfil.equals("-"))
                    imgfil = "xx2";
                // The URL is made from the picture selector base, the file name and the configured
                // picture size; the same file name is also set as both card image links.
                String thisurl = MFCommon.PICSELECTOR + "img=" + imgfil + ".jpg&size="+mf.mfc.picsize;
                mf.mfc.DownloadImage(myrootview.findViewById(R.id.aeroimage), thisurl);
                ascard.setAsimage_lnk(imgfil+".jpg");
                ascard.setAsaltimage_lnk(imgfil+".jpg");
                ascard.RefreshASImage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ((ImageButton) myrootview.findViewById(R.id.picturefile_select)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mf.GetPictureFromGallery();

            }
        });


        // The button is dimmed when pressed and EnableBVReCalc restores full alpha. The busy check
        // allows the counter to reach 2 before falling through to CalcBVTask, one press fewer than
        // the availability button allows.
        myrootview.findViewById(R.id.recalc_cost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) myrootview.findViewById(R.id.recalc_cost)).setAlpha(0.5f);
                if (AeroCommon.COSTCALCINPROGRESS&&AeroCommon.COSTCALCMANUALSTARTS<=2) {
                    MFCommon.NotifyUser("Cost calculation process in running in background.",getActivity());
                    AeroCommon.COSTCALCMANUALSTARTS++;
                }
                else
                    mf.CalcBVTask();
            }

        });
        myrootview.findViewById(R.id.designquirk_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.AddQuirk();
            }
        });

        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // The summary layout is inflated fresh into an emptied container and kept in summaries for
        // PrintSummaries and ConfigChange; its status cell opens the problem list.
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_aerosummaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.OpenProblemList();
            }
        });
        // The editor body is shown only when a design is selected (selectedid not -1); otherwise
        // the inactive overlay stays in front.
        if (mf.selectedid!=-1)
            ActivateEditor();
        mf.detailfragment_active = true;
        return myrootview;
    }





    /**
     * Called from the menu provider each time the menu is built; it keeps the save and cancel
     * items for later use.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menuInflater.inflate(R.menu.aeroeditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }


    /**
     * Each known item is forwarded to the matching action on the host activity and returns true;
     * unknown ids return false.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_save:
                mf.SaveAero();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            case R.id.action_textformat:
                mf.ShowExport(mf.aero);
                return true;
            case R.id.action_downloadrecsheet:
                mf.PrintAeroAdhoc();
                return true;
            default:
                return false;
        }

    }

    /**
     * The dropdowns of all eight autocomplete fields are cleared and dismissed after the state is
     * saved, so no suggestion popup remains open.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        KillAC(myrootview.findViewById(R.id.frame));
        KillAC(myrootview.findViewById(R.id.enginename));
        KillAC(myrootview.findViewById(R.id.kfdrivemanufacturer));
        KillAC(myrootview.findViewById(R.id.armor_manufacturer));
        KillAC(myrootview.findViewById(R.id.manufacturer));
        KillAC(myrootview.findViewById(R.id.location));
        KillAC(myrootview.findViewById(R.id.communicationsystem));
        KillAC(myrootview.findViewById(R.id.targetingsystem));

    }

    public void CheckDesignValidity()
    {
        mf.CheckDesignValidity();
    }

    public void KillAC(AutoCompleteTextView actv)
    {
        actv.clearListSelection();
        actv.dismissDropDown();
    }
    /**
     * When check_existing is set, a validity check is posted on the main looper 1000 ms later, and
     * the flag is cleared inside that runnable rather than here. The summaries are refreshed on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null && mf != null) {
            if (mf.check_existing)
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mf.check_existing=false;
                                CheckDesignValidity();
                            }
                        }, 1000);
            }
        }
        PrintSummaries();

    }
    @Override
    public void onPause() {

        super.onPause();
    }


    /**
     * Pushes every value of mf.aero back into the widgets; setting the name and variant fields
     * here fires their text watchers, which store the same values again.
     */
    public void RefreshDetail()
    {
        if (mf == null || mf.aero == null) return;
        mf.SetField(myrootview.findViewById(R.id.name),mf.aero.get_name());
        mf.SetField(myrootview.findViewById(R.id.varnt),mf.aero.get_varnt());

        mf.SetCustomSpinner(myrootview.findViewById(R.id.source),mf.aero.get_source());

        mf.SetCustomSpinner(myrootview.findViewById(R.id.tech),mf.aero.get_tech().substring(0,mf.aero.get_tech().indexOf("/")).trim());
        mf.SetField(myrootview.findViewById(R.id.tech_era), mf.aero.get_tech().substring(mf.aero.get_tech().indexOf("/") + 1).trim());
        // The component spinners are selected by name from techs, whose first two entries match
        // the two-entry techbase list.
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_internal),techs.get(mf.aero.getTechbase_internal()));
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_engine),techs.get(mf.aero.getTechbase_engine()));
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_targeting),techs.get(mf.aero.getTechbase_targeting()));
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_armor),techs.get(mf.aero.getTechbase_armor()));
        if (mf.aero.getTechbase()==2)
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);

        mf.SetCustomSpinner(myrootview.findViewById(R.id.vesseltype),mf.aero.get_vesseltype().trim());
        mf.SetCustomSpinner(myrootview.findViewById(R.id.vessel_subtype),mf.aero.get_rulesset().trim());
        // The subtype row is shown only when the configuration of the selected vessel type allows
        // civilian variants.
        if (mf.ac.getAeroConfig(((Spinner) myrootview.findViewById(R.id.vesseltype)).getSelectedItem().toString()).civilian_enabled) {
            myrootview.findViewById(R.id.subtypeRow).setVisibility(View.VISIBLE);
            mf.SetCustomSpinner(myrootview.findViewById(R.id.vessel_subtype),mf.aero.get_rulesset().trim());
        }
        else
            myrootview.findViewById(R.id.subtypeRow).setVisibility(View.GONE);
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rules),mf.ac.ruleslevel.get(mf.aero.getRuleslevel()-1));
        mf.SetCheckbox(myrootview.findViewById(R.id.fractionalaccounting),mf.aero.isFractionalaccounting());
        if (mf.aero.getRuleslevel()<4)
            myrootview.findViewById(R.id.FractionalRow).setVisibility(View.GONE);
        else
            myrootview.findViewById(R.id.FractionalRow).setVisibility(View.VISIBLE);
        mf.SetCustomSpinner(myrootview.findViewById(R.id.tonnage),mf.nf.format(mf.aero.get_mass())+" t");
        RefreshRating();
        // Stored texts may be HTML-encoded (WriteBack encodes them), so each is decoded before it
        // is shown.
        mf.SetCustomAcField(myrootview.findViewById(R.id.frame),MFCommon.fromHtml(mf.aero.get_frame()).toString());
        // Types from 30 upward label this field "Hull", lower types "Frame".
        if (mf.aero.get_utype()>=30)
            ((TextView) myrootview.findViewById(R.id.frame_label)).setText("Hull");
        else
            ((TextView) myrootview.findViewById(R.id.frame_label)).setText("Frame");

        mf.SetCustomAcField(myrootview.findViewById(R.id.enginename),MFCommon.fromHtml(mf.aero.get_enginename()).toString());
        // The K-F drive manufacturer row applies only to types 40 to 59, the same range WriteBack
        // uses.
        if (mf.aero.get_utype()>=40 && mf.aero.get_utype()<=59) {
            myrootview.findViewById(R.id.kfdrivemanufacturerrow).setVisibility(View.VISIBLE);
            mf.SetCustomAcField(myrootview.findViewById(R.id.kfdrivemanufacturer),MFCommon.fromHtml(mf.aero.get_kfdrivemanufacturer()).toString());

        }
        else
            myrootview.findViewById(R.id.kfdrivemanufacturerrow).setVisibility(View.GONE);

        mf.SetCustomAcField(myrootview.findViewById(R.id.armor_manufacturer),MFCommon.fromHtml(mf.aero.get_armor_manufacturer()).toString());
        mf.SetCustomAcField(myrootview.findViewById(R.id.manufacturer),MFCommon.fromHtml(mf.aero.get_manufacturer()).toString());
        mf.SetCustomAcField(myrootview.findViewById(R.id.location),MFCommon.fromHtml(mf.aero.get_location()).toString());
        mf.SetCustomAcField(myrootview.findViewById(R.id.communicationsystem),MFCommon.fromHtml(mf.aero.get_communicationsystem()).toString());
        mf.SetCustomAcField(myrootview.findViewById(R.id.targetingsystem),MFCommon.fromHtml(mf.aero.get_targetingsystem()).toString());

        mf.SetField(myrootview.findViewById(R.id.design_length),mf.aero.getDesign_length());
        mf.SetField(myrootview.findViewById(R.id.design_width),mf.aero.getDesign_width());
        mf.SetField(myrootview.findViewById(R.id.design_height),mf.aero.getDesign_height());
        mf.SetField(myrootview.findViewById(R.id.saildiameter),mf.aero.get_saildiameter());
        mf.SetField(myrootview.findViewById(R.id.notes),mf.aero.get_notes());
        RefreshQuirks();
        // Fluff texts are cleaned of HTML and any "N/A" placeholder is removed, so an unset
        // section shows as empty.
        mf.SetField(myrootview.findViewById(R.id.overview),MFCommon.CleanHTML_Fluff(mf.aero.get_overview(),false,true).toString().replace("N/A",""));
        mf.SetField(myrootview.findViewById(R.id.capabilities),MFCommon.CleanHTML_Fluff(mf.aero.get_capabilities(),false,true).toString().replace("N/A",""));
        mf.SetField(myrootview.findViewById(R.id.deployment),MFCommon.CleanHTML_Fluff(mf.aero.get_deployment(),false,true).toString().replace("N/A",""));
        mf.SetField(myrootview.findViewById(R.id.variants),MFCommon.CleanHTML_Fluff(mf.aero.get_variants(),false,true).toString().replace("N/A",""));
        mf.SetField(myrootview.findViewById(R.id.battlehistory),MFCommon.CleanHTML_Fluff(mf.aero.get_battlehistory(),false,true).toString().replace("N/A",""));
        mf.SetField(myrootview.findViewById(R.id.notable),MFCommon.CleanHTML_Fluff(mf.aero.get_notable(),false,true).toString().replace("N/A",""));

        mf.SetCustomSpinner(myrootview.findViewById(R.id.picturefile),mf.aero.get_picturefile().replace(".jpg",""));
        // An empty picture name selects index 0 ("-") with no animation, since no entry would
        // match it by name.
        if (mf.aero.get_picturefile().length() < 1)
            ((Spinner) myrootview.findViewById(R.id.picturefile)).setSelection(0, false);
        RefreshASCard();


    }

    /**
     * The card is refreshed only for types below 13, the only types for which it is shown.
     */
    public void RefreshASCard()
    {
        if (mf.aero.get_utype()<13)
            ascard.RefreshAsData(mf.aero);
    }

    /**
     * Shows the scroll body and the summary and hides the inactive overlay; DeactivateEditor does
     * the reverse.
     */
    public void ActivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.aerodetailscroll).setVisibility(View.VISIBLE);
    }
    public void DeactivateEditor()
    {
        myrootview.findViewById(R.id.aerodetailscroll).setVisibility(View.GONE);
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
    }
    /**
     * Copies every widget into mf.aero. Nothing is written until mf.loadcomplete is set, so that
     * values are not copied over a design that has not finished loading.
     */
    public void WriteBack() {

        if (mf.loadcomplete) {
            mf.aero.set_name(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.name)).getText().toString(),false,false));

            mf.aero.set_varnt(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.varnt)).getText().toString(),true,false));
            // The source and owner are always overwritten; the owner id is parsed from the
            // pref_userid preference string.
            mf.aero.set_source("My Own Custom");
            mf.aero.set_owner_id(Integer.parseInt(mf.mfc.get_PreferenceString("pref_userid")));
            // 3145 is kept as the era when the era field does not parse as an integer.
            int era = 3145;
            try {
                era = Integer.parseInt(((EditText) myrootview.findViewById(R.id.tech_era)).getText().toString());
            } catch (Exception e) {

            }

            // This rebuilds the tech string in the "<tech> / <era>" form that onCreateView and
            // RefreshDetail split on the slash, for example "Clan / 3050".
            String newval = ((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItem().toString() + " / " + era;
            mf.aero.set_tech(newval);
            mf.aero.setTech_era(era);
            // The tech spinner position is stored as the techbase code. Unless it is 2 (mixed),
            // all four component codes copy it, so Clan (1) sets every component to 1.
            mf.aero.setTechbase(((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItemPosition());
            if (mf.aero.getTechbase()!=2) {
                mf.aero.setTechbase_internal(mf.aero.getTechbase());
                mf.aero.setTechbase_armor(mf.aero.getTechbase());
                mf.aero.setTechbase_engine(mf.aero.getTechbase());
                mf.aero.setTechbase_targeting(mf.aero.getTechbase());
            }
            else {
                mf.aero.setTechbase_internal(((Spinner) myrootview.findViewById(R.id.techbase_internal)).getSelectedItemPosition());
                mf.aero.setTechbase_engine(((Spinner) myrootview.findViewById(R.id.techbase_engine)).getSelectedItemPosition());
                mf.aero.setTechbase_targeting(((Spinner) myrootview.findViewById(R.id.techbase_targeting)).getSelectedItemPosition());
                mf.aero.setTechbase_armor(((Spinner) myrootview.findViewById(R.id.techbase_armor)).getSelectedItemPosition());
            }



            mf.aero.set_vesseltype(((Spinner) myrootview.findViewById(R.id.vesseltype)).getSelectedItem().toString());
            // The configuration is looked up from the selected type, and the name and utype are
            // then taken from that configuration rather than from the spinner text.
            mf.aero.aeroconfig = mf.ac.getAeroConfig(((Spinner) myrootview.findViewById(R.id.vesseltype)).getSelectedItem().toString());
            // Only configurations that allow civilian variants read the subtype spinner; the
            // civilian flag is set when the stored text contains "Civilian", and every other
            // configuration is forced to "Military".
            if (mf.aero.aeroconfig.civilian_enabled) {
                mf.aero.set_rulesset(((Spinner) myrootview.findViewById(R.id.vessel_subtype)).getSelectedItem().toString());
                if (mf.aero.get_rulesset().contains("Civilian"))
                    mf.aero.civilian = true;
                else
                    mf.aero.civilian = false;
            } else {
                mf.aero.set_rulesset("Military");
                mf.aero.civilian = false;
            }
            mf.aero.set_vesseltype(mf.aero.aeroconfig.name);
            mf.aero.set_utype(mf.aero.aeroconfig.id);
            // The rules name comes from the list at the spinner position, and the level is that
            // position plus 1.
            String rules = mf.ac.ruleslevel.get(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition());
            mf.aero.set_rules(rules);
            mf.aero.setRuleslevel(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition()+1);
            // Fractional accounting is forced off below rules level 4, matching the hidden row.
            if (mf.aero.getRuleslevel()<4)
                mf.aero.setFractionalaccounting(false);
            else
                mf.aero.setFractionalaccounting(((CheckBox) myrootview.findViewById(R.id.fractionalaccounting)).isChecked());


            try {
                // Here every non-digit is stripped, so "45 t" becomes 45; if parsing fails the
                // mass falls back to maxmass.
                String massval = ((Spinner) myrootview.findViewById(R.id.tonnage)).getSelectedItem().toString().replaceAll("[^\\d]", "");
                mf.aero.set_mass(Integer.parseInt(massval));
            } catch (Exception e) {
                mf.aero.set_mass(maxmass);
            }

            // The rating is stored as "<tech>/<a1>-<a2>-<a3>", so the spinner letters D, C, E, D
            // give "D/C-E-D". The four letters are also written to suggested_rating.
            newval = ((Spinner) myrootview.findViewById(R.id.rating_tech)).getSelectedItem().toString() + "/" + ((Spinner) myrootview.findViewById(R.id.rating_avail1)).getSelectedItem().toString() +
                    "-" + ((Spinner) myrootview.findViewById(R.id.rating_avail2)).getSelectedItem().toString() + "-" + ((Spinner) myrootview.findViewById(R.id.rating_avail3)).getSelectedItem().toString();
            mf.aero.set_weaponvalue(newval);
            mf.aero.suggested_rating.tech_level = ((Spinner) myrootview.findViewById(R.id.rating_tech)).getSelectedItem().toString();
            mf.aero.suggested_rating.avail_rating1 = ((Spinner) myrootview.findViewById(R.id.rating_avail1)).getSelectedItem().toString();
            mf.aero.suggested_rating.avail_rating2 = ((Spinner) myrootview.findViewById(R.id.rating_avail2)).getSelectedItem().toString();
            mf.aero.suggested_rating.avail_rating3 = ((Spinner) myrootview.findViewById(R.id.rating_avail3)).getSelectedItem().toString();
            mf.aero.suggested_rating.getNumRatings();

            // Each manufacturer-style text is decoded from HTML, encoded again with
            // TextUtils.htmlEncode, and then has ' characters replaced by `.
            mf.aero.set_frame(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.frame)).getText().toString()).toString()).replace("'","`"));
            mf.aero.set_enginename(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.enginename)).getText().toString()).toString()).replace("'","`"));
            // Outside types 40 to 59 the K-F drive manufacturer is stored as "N/A".
            if (mf.aero.get_utype()>=40 && mf.aero.get_utype()<60)
                mf.aero.set_kfdrivemanufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.kfdrivemanufacturer)).getText().toString()).toString()).replace("'","`"));
            else
                mf.aero.set_kfdrivemanufacturer("N/A");
            mf.aero.set_armor_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.armor_manufacturer)).getText().toString()).toString()).replace("'","`"));
            mf.aero.set_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.manufacturer)).getText().toString()).toString()).replace("'","`"));
            mf.aero.set_location(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.location)).getText().toString()).toString()).replace("'","`"));
            mf.aero.set_communicationsystem(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.communicationsystem)).getText().toString()).toString()).replace("'","`"));
            mf.aero.set_targetingsystem(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.targetingsystem)).getText().toString()).toString()).replace("'","`"));
            mf.aero.setDesign_length(((EditText) myrootview.findViewById(R.id.design_length)).getText().toString());
            mf.aero.setDesign_width(((EditText) myrootview.findViewById(R.id.design_width)).getText().toString());
            mf.aero.setDesign_height(((EditText) myrootview.findViewById(R.id.design_height)).getText().toString());
            // Each non-empty dimension adds ",L:", ",W:" or ",H:" and the leading comma is cut
            // off, so length 120 and height 30 give "L:120,H:30". With no dimensions the value is
            // "N/A".
            String size = "";
            if (mf.aero.getDesign_length().length()>0)
                size+=",L:"+mf.aero.getDesign_length();
            if (mf.aero.getDesign_width().length()>0)
                size+=",W:"+mf.aero.getDesign_width();
            if (mf.aero.getDesign_height().length()>0)
                size+=",H:"+mf.aero.getDesign_height();
            if (size.length()>0)
                size = size.substring(1);
            else
                size = "N/A";
            mf.aero.set_length(size);
            // The sail diameter is read only when its row is visible, meaning ConfigChange enabled
            // it for this type; otherwise it is stored as "N/A".
            if (myrootview.findViewById(R.id.saildiameterrow).getVisibility()==View.VISIBLE)
                mf.aero.set_saildiameter(((EditText) myrootview.findViewById(R.id.saildiameter)).getText().toString());
            else
                mf.aero.set_saildiameter("N/A");
            mf.aero.set_notes(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notes)).getText().toString(),false,true));
            mf.aero.set_overview(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.overview)).getText().toString(),false,true).replace("'","`"));
            mf.aero.set_capabilities(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.capabilities)).getText().toString(),false,true).replace("'","`"));
            mf.aero.set_deployment(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.deployment)).getText().toString(),false,true).replace("'","`"));
            mf.aero.set_variants(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.variants)).getText().toString(),false,true).replace("'","`"));
            mf.aero.set_battlehistory(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.battlehistory)).getText().toString(),false,true).replace("'","`"));
            mf.aero.set_notable(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notable)).getText().toString(),false,true).replace("'","`"));

            // Index 0 is the "-" entry, so it and any failure to read the spinner leave the
            // picture name empty; any other selection gets ".jpg" appended again.
            String fil = "";

            try {
                if (((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItemPosition() != 0)
                    fil = ((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItem().toString() + ".jpg";
            } catch (Exception e) {
            }
            mf.aero.set_picturefile(fil);

        }


    }

    /**
     * Writes cost, both battle values and the first possible introduction date into the header,
     * then lets the activity fill the summary layout.
     */
    public void PrintSummaries() {
        if (mf == null || mf.aero == null) return;
        ((TextView) myrootview.findViewById(R.id.cost)).setText(NumberFormat.getNumberInstance().format(mf.aero.get_cost()) + " C-Bill");
        ((TextView) myrootview.findViewById(R.id.bv1)).setText(Integer.toString(mf.aero.get_bv()));
        ((TextView) myrootview.findViewById(R.id.bv2)).setText(Integer.toString(mf.aero.get_bv2()));
        mf.SetTextField(myrootview.findViewById(R.id.availabile_from),"First possible introduction date: "+Integer.toString(mf.aero.available_from));
        // The date is shown in the first colour when it is later than the design's era, and in the
        // second colour otherwise.
        if (mf.aero.available_from>mf.aero.tech_era)
            ((TextView) myrootview.findViewById(R.id.availabile_from)).setTextColor(0xFFA00000);
        else
            ((TextView) myrootview.findViewById(R.id.availabile_from)).setTextColor(0xDE000000);
        mf.PrintSummaries(summaries);

    }

    /**
     * Rebuilds the tonnage list and shows or hides the rows that depend on vessel type after a
     * configuration, rules or era change.
     */
    public void ConfigChange()
    {
        tons.clear();
        minmass = mf.aero.aeroconfig.stdminmass;
        maxmass = mf.aero.aeroconfig.stdmaxmass;
        // Above rules level 3 the upper bound becomes the configuration's heavy maximum. Types 30,
        // 31 and 51 instead take their maximum from the era through getMaxWeightToEra.
        if (mf.aero.getRuleslevel()>3)
            maxmass = mf.aero.aeroconfig.sheavymaxmass;
        if (mf.aero._utype==30||mf.aero._utype==31||mf.aero._utype==51)
            maxmass = AeroCommon.getMaxWeightToEra(mf.aero.tech_era, mf.aero._utype);
        // Entries run from the standard minimum to maxmass in steps of the configuration's
        // increment, which must be positive: a minimum of 100, a maximum of 200 and an increment
        // of 5 give the 21 entries 100, 105 … 200.
        for (int i = mf.aero.aeroconfig.stdminmass; i <= maxmass;i+=mf.aero.aeroconfig.increment){
            tons.add(mf.nf.format(i) + " t");
        }
        ((BaseAdapter)((Spinner) myrootview.findViewById(R.id.tonnage)).getAdapter()).notifyDataSetChanged();
        // When the configuration has no civilian variant, the subtype spinner is reset to index 0
        // ("Military") before its row is hidden.
        if (mf.aero.aeroconfig.civilian_enabled)
            myrootview.findViewById(R.id.subtypeRow).setVisibility(View.VISIBLE);
        else {
            ((Spinner) myrootview.findViewById(R.id.vessel_subtype)).setSelection(0);
            myrootview.findViewById(R.id.subtypeRow).setVisibility(View.GONE);
        }

        if (mf.aero.get_utype()>=40 && mf.aero.get_utype()<60)
            myrootview.findViewById(R.id.kfdrivemanufacturerrow).setVisibility(View.VISIBLE);
        else {

            myrootview.findViewById(R.id.kfdrivemanufacturerrow).setVisibility(View.GONE);
            // Leaving the drive-carrying type range also clears the stored K-F drive manufacturer
            // to "N/A".
            mf.aero.set_kfdrivemanufacturer("N/A");
        }

        // The battle value cells are shown only for types below 30.
        if (mf.aero.get_utype()<30) {
            summaries.findViewById(R.id.summary_bv2_cell).setVisibility(View.VISIBLE);
            summaries.findViewById(R.id.summary_bv1_cell).setVisibility(View.VISIBLE);
        }
        else {
            summaries.findViewById(R.id.summary_bv2_cell).setVisibility(View.GONE);
            summaries.findViewById(R.id.summary_bv1_cell).setVisibility(View.GONE);
        }


        // The sail diameter row is shown for types 40 to 59 and for types 70 and above.
        if (mf.aero.get_utype()>=40 && mf.aero.get_utype()<60 || mf.aero.get_utype()>=70)
            myrootview.findViewById(R.id.saildiameterrow).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.saildiameterrow).setVisibility(View.GONE);

        // For types 13 and above both the card and its toggle are hidden; the pref_ascard
        // preference is left unchanged.
        if (mf.aero.get_utype()<13)
            ((ImageButton) getView().findViewById(R.id.showascard)).setVisibility(View.VISIBLE);
        else {
            cardroot.setVisibility(View.GONE);
            ((ImageButton) getView().findViewById(R.id.showascard)).setVisibility(View.GONE);
        }
    }


    /**
     * Refills the vessel type list in place for the design's current rules level, notifies its
     * adapter, and then runs ConfigChange so the dependent rows follow.
     */
    public void RulesChange()
    {
        List<String> vts = mf.ac.getAeroConfigs(mf.aero.getRuleslevel());
        vesseltypes.clear();
        for (String s:vts)
            vesseltypes.add(s);
        ((BaseAdapter)((Spinner) myrootview.findViewById(R.id.vesseltype)).getAdapter()).notifyDataSetChanged();
        ConfigChange();
    }

    /**
     * Selects the stored suggested rating letters in the four rating spinners.
     */
    public void RefreshRating()
    {
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_tech),mf.aero.getSuggested_rating().tech_level);
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail1),mf.aero.getSuggested_rating().avail_rating1);
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail2),mf.aero.getSuggested_rating().avail_rating2);
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail3),mf.aero.getSuggested_rating().avail_rating3);

    }

    /**
     * Re-queries the picture names and refills filenames in place, again with "-" at index 0.
     * RefreshDetail then runs so the design's picture is selected in the new list.
     */
    public void RefreshPictures()
    {
        List<String> filenames_tmp  = DatabaseHandler.getGeneralAdapter("select replace(picturefile,'.jpg','') from aeros where (picturefile like '%.jpg') " +
                "UNION select replace(picturefile,'.jpg','') from aeros_custom where (picturefile like '%.jpg') group by picturefile");

        filenames.clear();
        filenames.addAll(filenames_tmp);
        filenames.add(0,"-");
        ((BaseAdapter)((Spinner) myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
        RefreshDetail();
    }

    /**
     * Restores the full alpha of the recalculation button that its click handler dimmed.
     */
    public void EnableBVReCalc()
    {
        ((ImageView) myrootview.findViewById(R.id.recalc_cost)).setAlpha(1f);
    }

    /**
     * Rebuilds the quirk rows from mf.aero.design_quirks. An empty list shows a single plain
     * "None" row without a remove button.
     */
    public void RefreshQuirks()
    {
        ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).removeAllViews();
        if (mf.aero.design_quirks.size()==0)
        {
            LinearLayout newquirkrow = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
            newquirkrow.findViewById(R.id.quirk).setBackgroundResource(0);
            mf.SetTextField(newquirkrow.findViewById(R.id.quirklabel),"None");
            newquirkrow.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
            ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(newquirkrow);
        }
        else {
            int i = 0;
            for (DesignQuirk quirk : mf.aero.design_quirks) {
                LinearLayout newquirkrow = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
                // Quirks with a negative qtype get a red background.
                if (quirk.qtype<0)
                    newquirkrow.findViewById(R.id.quirk).setBackgroundResource(R.drawable.squarebg_red);
                // A value that does not parse stays at -1 and is shown as "Var". Otherwise the
                // label shows value times qtype, so value "2" with qtype -1 reads "(-2)".
                int intvalue = -1;
                try {
                    intvalue = Integer.parseInt(quirk.value);
                } catch (Exception e) {
                }
                String val = intvalue < 0 ? "Var" : Integer.toString(intvalue*quirk.qtype);
                mf.SetTextField(newquirkrow.findViewById(R.id.quirklabel),quirk.quirk+" ("+val+")");

                // Each row is tagged with its index; the remove handler finds the row as the
                // grandparent of its button, so the button must sit two levels below the row.
                newquirkrow.setTag(i);



                newquirkrow.findViewById(R.id.remove_quirk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            int index = (int) ((LinearLayout) view.getParent().getParent()).getTag();
                            // The int index calls List.remove(int), removing by position. The
                            // packed quirk string is rebuilt, and RefreshQuirks recreates the rows
                            // so the remaining tags are numbered again from 0.
                            mf.aero.design_quirks.remove(index);
                            mf.aero._design_quirks = DesignQuirk.RepackDesignQuirks(mf.aero.design_quirks);
                            RefreshQuirks();
                        } catch (Exception e) {

                        }
                    }

                });
                // A long press shows the details of the quirk at the row's tagged index.
                newquirkrow.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            MFCommon.ShowQuirk(mf.aero.design_quirks.get((int) view.getTag()).id,getActivity());
                        } catch (Exception e) {

                        }
                        return true;
                    }
                });

                ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(newquirkrow);
                i++;
            }
        }
    }


    public void ChangeSpinners()
    {
    }



}

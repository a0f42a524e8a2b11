/*
 * Lets the user edit a unit held by the host MFProtoEditor activity in mf.mech: onCreateView fills
 * name, tech base, era, configuration, rules level, tonnage, manufacturer, fluff, picture and
 * quirk widgets from the model. It also wires listeners that forward changes back to the activity.
 * Spinner changes go through mf.OnTechChange, OnConfigChange, OnRulesChange and OnMassChange,
 * while name and variant edits update the model and the Alpha Strike card directly. RefreshDetail
 * pushes the model back into the widgets, and WriteBack copies all widgets into the model once
 * mf.loadcomplete is set. Every later method uses myrootview and mf, so onCreateView must have run
 * first.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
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
 * Fragment hosting the editor form; it also implements Serializable, so every non-transient field,
 * views included, is part of its serialized form.
 */
public class ProtoEditorFragment extends Fragment implements Serializable {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Version id for the Serializable form of the fragment.
     */
    private static final long serialVersionUID = 1L;
    List<String> configs;
    /**
     * Id/name pairs used to fill the hidden source spinner.
     */
    List<IdValuePair> sources;
    /**
     * Alpha Strike card shown next to the form; the name, variant and picture listeners update it
     * as the user edits.
     */
    AlphaStrikeCommon ascard;
    /**
     * Summary bar inflated from editor_summaryfield; PrintSummaries fills it through
     * mf.PrintSummaries.
     */
    LinearLayout summaries;
    /**
     * Root of the inflated layout; every widget lookup in this class goes through it, so it must
     * be set by onCreateView before any other method runs.
     */
    View myrootview;
    /**
     * Container of the Alpha Strike card, picked at creation as either the top or the bottom slot
     * from the pref_ascard_position preference.
     */
    LinearLayout cardroot;
    /**
     * Menu items looked up when the options menu is created; they stay null until then.
     */
    MenuItem savebutton;
    MenuItem cancelbutton;
    /**
     * Host activity cast to MFProtoEditor; holds the unit being edited, the database, helpers and
     * the callbacks the listeners forward to.
     */
    MFProtoEditor mf;
    /**
     * Copy of mf.mc.protoruleslevel used as the rules spinner data; position p in it stands for
     * rules level p + 2.
     */
    List<String> ruleslevel;
    List<String> ratings;
    /**
     * Items of the main tech spinner; position 0 is "Clan" and position 1 is "Mixed Tech", and
     * WriteBack stores position + 1 as the tech base.
     */
    List<String> techs;
    /**
     * Picture names without ".jpg", with "-" at index 0 as the no-picture entry; RefreshPictures
     * refills this same list in place.
     */
    List<String> filenames;
    /**
     * Tonnage labels such as "5 t" for every whole ton from protoconfig.minweight to maxweight;
     * ConfigChange rebuilds it in place.
     */
    List<String> tons;
    int minmass = 400;
    /**
     * WriteBack falls back to this mass when the selected tonnage label cannot be parsed.
     */
    int maxmass = 2000;
    /**
     * Rating letters; the constructor wraps them in the ratings list.
     */
    String[] ratingletters = new String[]{"A", "B", "C", "D", "E", "F", "X"};

    public ProtoEditorFragment() {
        // Arrays.asList gives a fixed-size list backed by ratingletters, so ratings cannot be
        // added to or removed from.
        ratings = Arrays.asList(ratingletters);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        myrootview = inflater.inflate(R.layout.protoeditorfragment, container, false);
        // The host activity must be an MFProtoEditor, otherwise this cast throws
        // ClassCastException.
        mf = (MFProtoEditor) (getActivity());
        try {
            // The menu provider is bound to the view lifecycle owner and the RESUMED state, so the
            // editor's menu items appear only while this view is resumed and are removed when the
            // view is destroyed. Any exception while registering is printed and the view is still
            // built.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    // Delegates to CreateOptionsMenu, which inflates the items and keeps
                    // references to save and cancel.
                    CreateOptionsMenu(menu, menuInflater);
                }
                @Override
                public void onPrepareMenu(@NonNull Menu menu) {}

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    // The boolean from OptionsItemSelected is discarded here, and the provider
                    // always reports false to the menu host.
                    OptionsItemSelected(menuItem);
                    return false;
                }
            }, ProtoEditorFragment.this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }catch (Exception e){e.printStackTrace();}

        // Without a unit there is nothing to bind: an error dialog is shown and the bare layout is
        // returned with no listeners wired and detailfragment_active left unchanged.
        if (mf.mech == null) {
            mf.mfc.ShowDialog("FATAL Error PE-C2: Please contact support if this error persists", "error");
            return myrootview;

        }
        // When mf.user_ttl is 99, this method and the others below write step-by-step trace lines
        // through MFCommon.writeLog.
        if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","ProtoEditorFragment onCreateView starts");
        // The banner uses the drawable only when the pref_graphicbanner preference is on;
        // otherwise the background resource is cleared and replaced with a fixed color.
        if (!mf.mfc.get_Preference("pref_graphicbanner")) {
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
        } else {
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.detailbackground);
        }
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // The summary bar is rebuilt on every onCreateView, after removeAllViews empties its slot,
        // so the summaries never stack up; the crits cell is hidden.
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        summaries.findViewById(R.id.summary_crits_cell).setVisibility(View.GONE);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        // Tapping the status cell of the summary opens the activity's problem list.
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mf.OpenProblemList();
            }
        });
        // Defaults to the top card slot; the bottom slot is used only when the
        // pref_ascard_position preference equals "bottom".
        cardroot = (LinearLayout) myrootview.findViewById(R.id.ascardroot);
        if (MFCommon.get_PreferenceString("pref_ascard_position", getActivity()).equals("bottom"))
            cardroot = (LinearLayout) myrootview.findViewById(R.id.ascardroot_bottom);
        // The card is created once per view and shares the activity's database and common helper;
        // the showascard button is passed in along with the container.
        ascard = new AlphaStrikeCommon(getActivity(), mf.db, cardroot, mf.mfc, false, myrootview.findViewById(R.id.showascard), true);
        if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","Alpha Strike card created");
        // Initial card visibility follows the saved pref_ascard preference.
        if (MFCommon.get_Preference("pref_ascard", getActivity()))
            cardroot.setVisibility(View.VISIBLE);
        else cardroot.setVisibility(View.GONE);
        ((ImageButton) myrootview.findViewById(R.id.showascard)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the card and stores the new state in pref_ascard, so the next
                // onCreateView restores it; the button is drawn at alpha 0.5 while the card is
                // shown and at 1 while hidden.
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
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
        });
        // The empty listener makes the inactive overlay clickable, so taps on it are consumed
        // while no unit is selected.
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        //Basic data

        mf.SetField(myrootview.findViewById(R.id.name), mf.mech.get_name());
        mf.SetField(myrootview.findViewById(R.id.varnt), mf.mech.get_varnt());
        ((EditText) myrootview.findViewById(R.id.name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Name edits reach the model and the card only while mf.battletechfragment exists.
                // The other fragment receives both the new name and the variant currently typed.
                if (mf.battletechfragment != null) {
                    mf.battletechfragment.SetName(editable.toString(), ((EditText) myrootview.findViewById(R.id.varnt)).getText().toString());
                    mf.mech.set_name(editable.toString());
                    ascard.setName(mf.mech.get_name());
                }
            }
        });

        ((EditText) myrootview.findViewById(R.id.varnt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the name watcher: the variant is stored and mirrored only when
                // mf.battletechfragment is present.
                if (mf.battletechfragment != null) {
                    mf.battletechfragment.SetName(((EditText) myrootview.findViewById(R.id.name)).getText().toString(), editable.toString());
                    mf.mech.set_varnt(editable.toString());
                    ascard.setVarnt(mf.mech.get_varnt());
                }
            }
        });

        // The source spinner is filled from mechs_owner rows with id below 13, then hidden and
        // disabled; WriteBack always stores "My Own Custom" as the source regardless of this
        // spinner.
        mf.SetCustomSpinner_w_Datasource("", myrootview.findViewById(R.id.source), mf.mech.get_source(), sources = DatabaseHandler.getGeneralAdapter_with_ID("select id,name from mechs_owner where id<13;"));
        myrootview.findViewById(R.id.source).setVisibility(View.GONE);
        myrootview.findViewById(R.id.source).setEnabled(false);
        techs = new ArrayList<String>();
        techs.add("Clan");
        techs.add("Mixed Tech");
        // The stored tech string holds the tech name, a slash and the era, so "Mixed Tech / 3067"
        // selects "Mixed Tech". The string must contain "/", otherwise substring(0, -1) throws.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tech), mf.mech.get_tech().substring(0, mf.mech.get_tech().indexOf("/") ).trim(), techs);
        ((Spinner) myrootview.findViewById(R.id.tech)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner calls onItemSelected once when it is first laid out; the contains check
                // skips that call and any reselection of the current tech, so OnTechChange runs
                // only on a real change. For example, with tech "Clan / 3067" picking "Clan" does
                // nothing.
                if (!mf.mech.get_tech().contains(adapterView.getSelectedItem().toString())) {
                    mf.OnTechChange(i, true);
                    // Position 1 is "Mixed Tech", the only choice that shows the per-component
                    // tech base row.
                    if (i == 1) {
                        myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
                    } else {
                        myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Component tech base values index this list directly: 0 is "Inner Sphere" and 1 is
        // "Clan".
        List<String> ios = new ArrayList<String>();
        ios.add("Inner Sphere");
        ios.add("Clan");

        // getTechbase_internal must return 0 or 1 here, or ios.get throws
        // IndexOutOfBoundsException. The same holds for the five component spinners below.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_internal), ios.get(mf.mech.getTechbase_internal()), ios);
        ((Spinner) myrootview.findViewById(R.id.techbase_internal)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Comparing with the stored value filters out the spinner's initial callback. The
                // component spinners pass false to OnTechChange, while the main tech spinner
                // passes true.
                if (mf.mech.getTechbase_internal() != i) {
                    mf.OnTechChange(i, false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_engine), ios.get(mf.mech.getTechbase_engine()), ios);
        ((Spinner) myrootview.findViewById(R.id.techbase_engine)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (mf.mech.getTechbase_engine() != i) {
                    mf.OnTechChange(i, false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_heatsink), ios.get(mf.mech.getTechbase_heatsink()), ios);
        ((Spinner) myrootview.findViewById(R.id.techbase_heatsink)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (mf.mech.getTechbase_heatsink() != i) {
                    mf.OnTechChange(i, false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_targeting), ios.get(mf.mech.getTechbase_targeting()), ios);
        ((Spinner) myrootview.findViewById(R.id.techbase_targeting)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (mf.mech.getTechbase_targeting() != i) {
                    mf.OnTechChange(i, false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_myomer), ios.get(mf.mech.getTechbase_myomer()), ios);
        ((Spinner) myrootview.findViewById(R.id.techbase_myomer)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (mf.mech.getTechbase_myomer() != i) {
                    mf.OnTechChange(i, false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_armor), ios.get(mf.mech.getTechbase_armor()), ios);
        ((Spinner) myrootview.findViewById(R.id.techbase_armor)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (mf.mech.getTechbase_armor() != i) {
                    mf.OnTechChange(i, false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Tech base 2 is mixed tech, matching WriteBack, which stores the main spinner position +
        // 1 ("Mixed Tech" at position 1 gives 2).
        if (mf.mech.getTechbase() == 2) {
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
        }

        // The era is the part after "/", trimmed, so "Clan / 3067" puts "3067" in the field.
        mf.SetField(myrootview.findViewById(R.id.tech_era), mf.mech.get_tech().substring(mf.mech.get_tech().indexOf("/") + 1).trim());
        ((EditText) myrootview.findViewById(R.id.tech_era)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checking starts only at four or more characters, so partial years like "30"
                // typed on the way to "3067" raise no warning. An unchanged year is skipped too.
                // The warning names the configuration and its introduction year but does not
                // change the model; WriteBack stores the era.
                if (editable.toString().length() >= 4){
                    if (!editable.toString().equals(Integer.toString(mf.mech.getTech_era()))) {
                        if (!mf.CheckAvailability(editable.toString()))
                            MFCommon.ShowDialog("Your date is before the instroduction of " + mf.mech.protoconfig.config + " class (" + Integer.toString(mf.mech.protoconfig.introduction) + ")", "warning", getActivity());
                    }
                }
            }
        });

        // Configuration choices come from mf.mc.getProtoConfigs, and the current config is
        // preselected by its text.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.config),mf.mech.get_config(),mf.mc.getProtoConfigs());
        ((Spinner) myrootview.findViewById(R.id.config)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a text change in the selected configuration triggers OnConfigChange, which
                // filters out the initial callback.
                if (!mf.mech.get_config().equals(adapterView.getSelectedItem().toString())) {
                    mf.OnConfigChange( adapterView.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ruleslevel = new ArrayList<>();
        ruleslevel.addAll(mf.mc.protoruleslevel);

        // Rules levels start at 2, so a unit at level 3 preselects protoruleslevel index 1. A
        // level below 2 would make the index negative and throw.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rules), mf.mc.protoruleslevel.get(mf.mech.getRuleslevel()-2), ruleslevel);
        ((Spinner) myrootview.findViewById(R.id.rules)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps back to level i + 2, e.g. position 0 is level 2, and only a
                // different level is forwarded.
                if (mf.mech.getRuleslevel() != i+2) {
                        mf.OnRulesChange(i+2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Suggested tech and availability ratings are display-only text; nothing in this class
        // writes them back.
        mf.SetTextField(myrootview.findViewById(R.id.rating_tech), mf.mech.getBa_suggested_rating().tech_level);
        mf.SetTextField(myrootview.findViewById(R.id.rating_avail1), mf.mech.getBa_suggested_rating().avail_rating1);
        mf.SetTextField(myrootview.findViewById(R.id.rating_avail2), mf.mech.getBa_suggested_rating().avail_rating2);
        mf.SetTextField(myrootview.findViewById(R.id.rating_avail3), mf.mech.getBa_suggested_rating().avail_rating3);
        mf.SetTextField(myrootview.findViewById(R.id.rating_avail4), mf.mech.getBa_suggested_rating().avail_rating4);

        // The cost here is formatted with mf.dc; PrintSummaries later overwrites the same field
        // with its own formatting.
        mf.SetTextField(myrootview.findViewById(R.id.cost), mf.dc.format(mf.mech.get_cost()) + " C-Bills");

        // One entry per whole ton of the current configuration. A config with minweight 2 and
        // maxweight 5 gives "2 t", "3 t", "4 t", "5 t", and the unit's mass must render exactly as
        // one of these labels to be preselected.
        tons = new ArrayList<String>();
        for (int i = mf.mech.protoconfig.minweight; i <= mf.mech.protoconfig.maxweight; i++)
            tons.add(Integer.toString(i) + " t");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tonnage),Integer.toString(mf.mech.get_mass()) + " t",tons);
        ((Spinner) myrootview.findViewById(R.id.tonnage)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // "5 t" becomes "5" after the "t" is removed and trimmed. A label that does not
                // parse leaves newmass at 0.
                int newmass=0;
                try{newmass=Integer.parseInt(adapterView.getSelectedItem().toString().replace("t","").trim());}catch (Exception e){}
                // The model keeps mass in kilograms, so 5 t is compared as 5000 kg; only a real
                // change calls OnMassChange.
                if (mf.mech.getMass_in_kg() != 1000 * newmass) {
                    mf.OnMassChange( newmass);
               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Each autocomplete field is offered the distinct values of one column from mechs rows
        // with utype=2; GROUP BY removes duplicates, and the field starts with the unit's current
        // value.
        mf.SetCustomAcField_w_Datasource(
                "select chassistype from mechs where utype=2 group by chassistype;", myrootview.findViewById(R.id.chassistype), mf.mech.get_chassistype(), null);
        mf.SetCustomAcField_w_Datasource("select enginename from mechs where utype=2 group by enginename;", myrootview.findViewById(R.id.enginename), mf.mech.get_enginename(), null);
        mf.SetCustomAcField_w_Datasource("select jumpjetmanufacturer from mechs where utype=2 group by jumpjetmanufacturer;", myrootview.findViewById(R.id.jumpjetmanufacturer), mf.mech.get_jumpjetmanufacturer(), null);
        mf.SetCustomAcField_w_Datasource("select armor_manufacturer from mechs where utype=2 group by armor_manufacturer;", myrootview.findViewById(R.id.armor_manufacturer), mf.mech.get_armor_manufacturer(), null);
        mf.SetCustomAcField_w_Datasource("select manufacturer from mechs where utype=2 group by manufacturer;", myrootview.findViewById(R.id.manufacturer), mf.mech.get_manufacturer(), null);
        mf.SetCustomAcField_w_Datasource("select location from mechs where utype=2 group by location;", myrootview.findViewById(R.id.location), mf.mech.get_location(), null);
        mf.SetCustomAcField_w_Datasource("select communicationsystem from mechs where utype=2 group by communicationsystem;", myrootview.findViewById(R.id.communicationsystem), mf.mech.get_communicationsystem(), null);
        mf.SetCustomAcField_w_Datasource("select targetingsystem from mechs where utype=2 group by targetingsystem;", myrootview.findViewById(R.id.targetingsystem), mf.mech.get_targetingsystem(), null);


        // Fluff fields are filled raw here, while RefreshDetail passes them through
        // CleanHTML_Fluff and strips "N/A" first.
        mf.SetField(myrootview.findViewById(R.id.overview), mf.mech.get_overview());
        mf.SetField(myrootview.findViewById(R.id.capabilities), mf.mech.get_capabilities());
        mf.SetField(myrootview.findViewById(R.id.deployment), mf.mech.get_deployment());
        mf.SetField(myrootview.findViewById(R.id.variants), mf.mech.get_variants());
        mf.SetField(myrootview.findViewById(R.id.battlehistory), mf.mech.get_battlehistory());
        mf.SetField(myrootview.findViewById(R.id.notable), mf.mech.get_notable());
        if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","Basic data spinners set");
        // Picture names from both the built-in and the custom table, with ".jpg" removed. UNION
        // already drops names that appear in both tables.
        filenames = mf.db.getGeneralAdapter("select replace(picturefile,'.jpg','') from mechs " +
                "where (picturefile like '%.jpg') and (utype=2) " +
                "UNION " +
                "select replace(picturefile,'.jpg','') from mechs_custom " +
                "where (picturefile like '%.jpg') and (utype=2) " +
                "group by picturefile");

        // "-" at position 0 is the no-picture choice; WriteBack stores an empty picture file for
        // position 0, and RefreshDetail selects position 0 when the file is empty.
        filenames.add(0, "-");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.picturefile), mf.mech.get_picturefile().replace(".jpg", ""), filenames);
        if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","Picture file spinner set");
        ((Spinner) myrootview.findViewById(R.id.picturefile)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String picfile = adapterView.getSelectedItem().toString();
                if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","picturefile spinner onitemselected");
                // The previous bitmap held by the activity is recycled and cleared before a new
                // image is requested, so only one decoded picture is kept at a time.
                if (mf.bitmap != null) {
                    mf.bitmap.recycle();
                    mf.bitmap = null;
                }
                if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","bitmap recycled");
                // An empty selection or the "-" entry falls back to the fixed name "xx2", so the
                // image view and card always receive a file name.
                if (picfile.equals("") | picfile.equals("-"))
                    picfile = "xx2";
                // The download URL joins MFCommon.PICSELECTOR with the image file name and the
                // helper's configured picture size.
                String picurl = MFCommon.PICSELECTOR + "img=" + picfile + ".jpg&size=" + mf.mfc.picsize;
                if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","picfile:" + picurl);
                mf.mfc.DownloadImage((ImageView) myrootview.findViewById(R.id.mechimage), picurl);
                if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","download image started");
                // The card's main and alternate images both point to the chosen file before the
                // card redraws its picture.
                ascard.setAsimage_lnk(picfile + ".jpg");
                ascard.setAsaltimage_lnk(picfile + ".jpg");
                if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","AS Image values refreshed");
                ascard.RefreshASImage();
                if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","ascard.RefreshASImage() called");

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Quirk selection is handled by the activity; after it changes the list, RefreshQuirks
        // redraws the rows.
        myrootview.findViewById(R.id.designquirk_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mf.AddQuirk();
            }
        });

        ((ImageButton) myrootview.findViewById(R.id.picturefile_select)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mf.GetPictureFromGallery();
            }
        });

        // With mf.selectedid still -1 the inactive overlay stays up; any other value reveals the
        // summary and the editor form.
        if (mf.selectedid != -1)
            ActivateEditor();
        if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","onCreateView finished");
        // Set only after the whole form is wired; the early return for a missing unit skips this
        // flag.
        mf.detailfragment_active=true;
        return myrootview;

    }

    /**
     * Inflates the baeditorfragment menu and keeps save and cancel so they can be reached later
     * without another lookup.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
           inflater.inflate(R.menu.baeditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    /**
     * Each known action is forwarded to the activity and reported as handled with true; unknown
     * ids return false.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        // Handle action buttons
        switch (item.getItemId()) {
            case R.id.action_save:
                mf.SaveMech();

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
            case R.id.action_downloadrecsheet:
                mf.PrintMechAdhoc();
                return true;
            case R.id.action_textformat:
                mf.ShowExport(mf.mech);
                return true;
            default:
                return false;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        KillAC((AutoCompleteTextView) myrootview.findViewById(R.id.armor_manufacturer));
        KillAC((AutoCompleteTextView) myrootview.findViewById(R.id.manufacturer));
        KillAC((AutoCompleteTextView) myrootview.findViewById(R.id.location));
    }
    /**
     * Clears the highlighted suggestion and closes the drop-down of one autocomplete field.
     */
    public void KillAC(AutoCompleteTextView view)
    {
        view.clearListSelection();
        view.dismissDropDown();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Summaries are recomputed on every resume, so changes made in other screens of the
        // activity show up when the user returns.
        PrintSummaries();
        if (mf.user_ttl==99)MFCommon.writeLog("ProtoEditorFragment","onResume finished");
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Inverse of WriteBack: copies every model value into the existing widgets, reusing their
     * adapters through SetCustomSpinner and SetCustomAcField. It does nothing when the activity or
     * its unit is null.
     */
    public void RefreshDetail(){
            if (mf!=null)
            if (mf.mech!=null) {
                if (mf.user_ttl == 99)
                    MFCommon.writeLog("ProtoEditorFragment.RefreshDetail", "Refreshing details");

                mf.SetField(myrootview.findViewById(R.id.name), mf.mech.get_name());
                mf.SetField(myrootview.findViewById(R.id.varnt), mf.mech.get_varnt());
                mf.SetCustomSpinner(myrootview.findViewById(R.id.source), mf.mech.get_source());
                // Same "/" split as in onCreateView: the tech name selects the spinner and the era
                // fills the text field.
                mf.SetCustomSpinner(myrootview.findViewById(R.id.tech), mf.mech.get_tech().substring(0, mf.mech.get_tech().indexOf("/")).trim());
                mf.SetField(myrootview.findViewById(R.id.tech_era), mf.mech.get_tech().substring(mf.mech.get_tech().indexOf("/") + 1).trim());

                // Same index mapping as onCreateView: 0 is "Inner Sphere", 1 is "Clan".
                List<String> ios = Arrays.asList("Inner Sphere", "Clan");
                mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_internal), ios.get(mf.mech.getTechbase_internal()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_engine), ios.get(mf.mech.getTechbase_engine()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_heatsink), ios.get(mf.mech.getTechbase_heatsink()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_targeting), ios.get(mf.mech.getTechbase_targeting()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_myomer), ios.get(mf.mech.getTechbase_myomer()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_armor), ios.get(mf.mech.getTechbase_armor()));
                if (mf.mech.getTechbase() == 2) {
                    myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
                } else {
                    myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
                }

                mf.SetCustomSpinner(myrootview.findViewById(R.id.config), mf.mech.get_config());
                // Same offset of 2 as onCreateView; level 2 selects the first rules entry.
                mf.SetCustomSpinner(myrootview.findViewById(R.id.rules), mf.mc.protoruleslevel.get(mf.mech.getRuleslevel() - 2));


                mf.SetCustomSpinner(myrootview.findViewById(R.id.tonnage), Integer.toString(mf.mech.get_mass()) + " t");
                // Manufacturer and system values are stored HTML-encoded by WriteBack, so they are
                // decoded with fromHtml before display, e.g. "A &amp; B" shows as "A & B".
                mf.SetCustomAcField(myrootview.findViewById(R.id.chassistype), MFCommon.fromHtml(mf.mech.get_chassistype()).toString());
                mf.SetCustomAcField(myrootview.findViewById(R.id.enginename), MFCommon.fromHtml(mf.mech.get_enginename()).toString());
                mf.SetCustomAcField(myrootview.findViewById(R.id.jumpjetmanufacturer), MFCommon.fromHtml(mf.mech.get_jumpjetmanufacturer()).toString());
                mf.SetCustomAcField(myrootview.findViewById(R.id.armor_manufacturer), MFCommon.fromHtml(mf.mech.get_armor_manufacturer()).toString());
                mf.SetCustomAcField(myrootview.findViewById(R.id.manufacturer), MFCommon.fromHtml(mf.mech.get_manufacturer()).toString());
                mf.SetCustomAcField(myrootview.findViewById(R.id.location), MFCommon.fromHtml(mf.mech.get_location()).toString());
                mf.SetCustomAcField(myrootview.findViewById(R.id.communicationsystem), MFCommon.fromHtml(mf.mech.get_communicationsystem()).toString());
                mf.SetCustomAcField(myrootview.findViewById(R.id.targetingsystem), MFCommon.fromHtml(mf.mech.get_targetingsystem()).toString());
                mf.SetTextField(myrootview.findViewById(R.id.rating_tech), mf.mech.getBa_suggested_rating().tech_level);
                mf.SetTextField(myrootview.findViewById(R.id.rating_avail1), mf.mech.getBa_suggested_rating().avail_rating1);
                mf.SetTextField(myrootview.findViewById(R.id.rating_avail2), mf.mech.getBa_suggested_rating().avail_rating2);
                mf.SetTextField(myrootview.findViewById(R.id.rating_avail3), mf.mech.getBa_suggested_rating().avail_rating3);
                mf.SetTextField(myrootview.findViewById(R.id.rating_avail4), mf.mech.getBa_suggested_rating().avail_rating4);
                mf.SetTextField(myrootview.findViewById(R.id.cost), mf.dc.format(mf.mech.get_cost()) + " C-Bills");
                // Fluff is passed through CleanHTML_Fluff and every "N/A" is removed, so a
                // placeholder text shows as an empty field. Notes are set unchanged below.
                mf.SetField(myrootview.findViewById(R.id.overview), MFCommon.CleanHTML_Fluff(mf.mech.get_overview(), false, true).toString().replace("N/A", ""));
                mf.SetField(myrootview.findViewById(R.id.capabilities), MFCommon.CleanHTML_Fluff(mf.mech.get_capabilities(), false, true).toString().replace("N/A", ""));
                mf.SetField(myrootview.findViewById(R.id.deployment), MFCommon.CleanHTML_Fluff(mf.mech.get_deployment(), false, true).toString().replace("N/A", ""));
                mf.SetField(myrootview.findViewById(R.id.variants), MFCommon.CleanHTML_Fluff(mf.mech.get_variants(), false, true).toString().replace("N/A", ""));
                mf.SetField(myrootview.findViewById(R.id.battlehistory), MFCommon.CleanHTML_Fluff(mf.mech.get_battlehistory(), false, true).toString().replace("N/A", ""));
                mf.SetField(myrootview.findViewById(R.id.notable), MFCommon.CleanHTML_Fluff(mf.mech.get_notable(), false, true).toString().replace("N/A", ""));
                mf.SetField(myrootview.findViewById(R.id.notes), mf.mech.get_notes());

                // Quirk rows are rebuilt from scratch before the picture spinner is reselected.
                RefreshQuirks();
                mf.SetCustomSpinner(myrootview.findViewById(R.id.picturefile), mf.mech.get_picturefile().replace(".jpg", ""));

                if (mf.user_ttl == 99)
                    MFCommon.writeLog("ProtoEditorFragment.RefreshDetail", "Base data refreshed");

                // An empty picture file matches no list entry, so position 0 ("-") is selected
                // explicitly; false turns off the selection animation.
                if (mf.mech.get_picturefile().length() < 1)
                    ((Spinner) myrootview.findViewById(R.id.picturefile)).setSelection(0, false);

                if (mf.user_ttl == 99)
                    MFCommon.writeLog("ProtoEditorFragment.RefreshDetail", "Refreshing AS Card");
                RefreshASCard();

                if (mf.user_ttl == 99)
                    MFCommon.writeLog("ProtoEditorFragment.RefreshDetail", "AS Card refreshed");
            }

    }

    /**
     * Recomputes the Alpha Strike card values from the current unit.
     */
    public void RefreshASCard() {
        ascard.RefreshAsData(mf.mech);
    }

    /**
     * Shows the summary bar and the editor form and hides the inactive overlay; DeactivateEditor
     * reverses all three.
     */
    public void ActivateEditor() {
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.VISIBLE);
    }

    public void DeactivateEditor() {
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.GONE);
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
    }

    /**
     * Copies every widget back into mf.mech, but only after mf.loadcomplete is set, so widgets
     * that are still being filled are not saved over the loaded unit.
     */
    public void WriteBack() {
        if (mf.loadcomplete) {
            mf.mech.set_name(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.name)).getText().toString(), false, false));
            mf.mech.set_varnt(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.varnt)).getText().toString(), true, false));
            // Saved units always get the fixed source "My Own Custom" and the owner id from
            // pref_userid; a preference that is not an integer makes parseInt throw.
            mf.mech.set_source("My Own Custom");
            mf.mech.set_owner_id(Integer.parseInt(mf.mfc.get_PreferenceString("pref_userid")));
            // Default era used when the era field does not hold an integer, e.g. if it is empty or
            // contains letters.
            int tech_era = 3145;
            try {
                tech_era = Integer.parseInt(((EditText) (myrootview.findViewById(R.id.tech_era))).getText().toString());
            } catch (Exception e) {
            }
            mf.mech.setTech_era(tech_era);
            // The tech string is rebuilt as name, " / " and era, e.g. "Mixed Tech / 3067", in the
            // form that onCreateView and RefreshDetail split at "/".
            String tech = ((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItem().toString() + " / " + Integer.toString(tech_era);
            mf.mech.set_tech(tech);
            // Spinner position + 1 gives the tech base: "Clan" at position 0 is 1, "Mixed Tech" at
            // position 1 is 2.
            mf.mech.setTechbase(((Spinner) (myrootview.findViewById(R.id.tech))).getSelectedItemPosition() + 1);

            // For a single tech base every component copies the unit's tech base value, so Clan
            // (1) sets all six components to 1, which is "Clan" in the component spinners. Only
            // mixed tech reads the six component spinners.
            if (mf.mech.getTechbase() != 2) {
                mf.mech.setTechbase_armor(mf.mech.getTechbase());
                mf.mech.setTechbase_engine(mf.mech.getTechbase());
                mf.mech.setTechbase_heatsink(mf.mech.getTechbase());
                mf.mech.setTechbase_internal(mf.mech.getTechbase());
                mf.mech.setTechbase_myomer(mf.mech.getTechbase());
                mf.mech.setTechbase_targeting(mf.mech.getTechbase());

            } else {
                // For mixed tech each component stores its spinner position directly: 0 for Inner
                // Sphere, 1 for Clan.
                mf.mech.setTechbase_internal(((Spinner) (myrootview.findViewById(R.id.techbase_internal))).getSelectedItemPosition());
                mf.mech.setTechbase_engine(((Spinner) (myrootview.findViewById(R.id.techbase_engine))).getSelectedItemPosition());
                mf.mech.setTechbase_heatsink(((Spinner) (myrootview.findViewById(R.id.techbase_heatsink))).getSelectedItemPosition());
                mf.mech.setTechbase_targeting(((Spinner) (myrootview.findViewById(R.id.techbase_targeting))).getSelectedItemPosition());
                mf.mech.setTechbase_myomer(((Spinner) (myrootview.findViewById(R.id.techbase_myomer))).getSelectedItemPosition());
                mf.mech.setTechbase_armor(((Spinner) (myrootview.findViewById(R.id.techbase_armor))).getSelectedItemPosition());
            }


            mf.mech.set_config(((Spinner) myrootview.findViewById(R.id.config)).getSelectedItem().toString());

            // Quad and glider flags are derived by case-insensitive substring match on the
            // configuration name, so any config containing "Quad" sets quad to true.
            mf.mech.setQuad(mf.mech.get_config().toLowerCase().contains("quad"));
            mf.mech.setGlider(mf.mech.get_config().toLowerCase().contains("glider"));

            // The rules string and the level come from the same spinner position: position 1
            // stores protoruleslevel entry 1 and level 3.
            String rules = mf.mc.protoruleslevel.get(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition());
            mf.mech.set_rules(rules);
            mf.mech.setRuleslevel(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition()+2);
            int mass ;

            // Tonnage is parsed from labels like "5 t"; if parsing fails the mass falls back to
            // maxmass.
            try{mass=Integer.parseInt(((Spinner) myrootview.findViewById(R.id.tonnage)).getSelectedItem().toString().replace("t","").trim());}catch(Exception e){mass=maxmass;}
            mf.mech.set_mass(mass);
            mf.mech.setMass_in_kg(1000 * mass);
            // Configuration and weight parameters are looked up again from the newly saved config
            // name and mass, so they always match the fields just written.
            mf.mech.setProtoconfig(mf.mc.getProtoConfig(mf.mech.get_config()));
            mf.mech.setProtoweightparam(mf.mc.getProtoWeightParam(mass));
            mf.mech.setFractionalaccounting(true);

            // The field text is decoded first and then HTML-encoded, so text such as "A & B" is
            // stored as "A &amp; B". RefreshDetail decodes it again with fromHtml for display.
            mf.mech.set_chassistype(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.chassistype)).getText().toString()).toString()).replace("'", "`"));
            // Like the line above, every manufacturer and system field has each ' replaced by a
            // backtick after HTML encoding, e.g. "Lee's Works" is stored as "Lee`s Works".
            mf.mech.set_enginename(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.enginename)).getText().toString()).toString()).replace("'", "`"));
            mf.mech.set_jumpjetmanufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.jumpjetmanufacturer)).getText().toString()).toString()).replace("'", "`"));
            mf.mech.set_armor_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.armor_manufacturer)).getText().toString()).toString()).replace("'", "`"));
            mf.mech.set_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.manufacturer)).getText().toString()).toString()).replace("'", "`"));
            mf.mech.set_location(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.location)).getText().toString()).toString()).replace("'", "`"));
            mf.mech.set_communicationsystem(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.communicationsystem)).getText().toString()).toString()).replace("'", "`"));
            mf.mech.set_targetingsystem(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.targetingsystem)).getText().toString()).toString()).replace("'", "`"));
            // Notes are cleaned with CleanHTML_Fluff but keep their apostrophes; the fluff fields
            // below also turn ' into a backtick.
            mf.mech.set_notes(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notes)).getText().toString(), false, true));
            mf.mech.set_overview(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.overview)).getText().toString(), false, true).replace("'", "`"));
            mf.mech.set_capabilities(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.capabilities)).getText().toString(), false, true).replace("'", "`"));
            mf.mech.set_deployment(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.deployment)).getText().toString(), false, true).replace("'", "`"));
            mf.mech.set_variants(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.variants)).getText().toString(), false, true).replace("'", "`"));
            mf.mech.set_battlehistory(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.battlehistory)).getText().toString(), false, true).replace("'", "`"));
            mf.mech.set_notable(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notable)).getText().toString(), false, true).replace("'", "`"));

            String picfile;
            // Position 0 ("-") stores an empty file name; any other entry gets ".jpg" appended,
            // e.g. "atlas" becomes "atlas.jpg".
            if (((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItemPosition() != 0)
                picfile = ((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItem().toString() + ".jpg";
            else
                picfile = "";
            mf.mech.set_picturefile(picfile);
        }
    }

    /**
     * Recomputes used tonnage before reading the cost, so the cost and summaries reflect current
     * equipment. The cost label uses the default-locale number format with a "C-Bill" suffix,
     * replacing the text set in onCreateView.
     */
    public void PrintSummaries() {
        if (mf!=null)
            if (mf.mech!=null) {
                mf.mech.ProtoCalculateUsedTons();
                ((TextView) myrootview.findViewById(R.id.cost)).setText(NumberFormat.getNumberInstance().format(mf.mech.get_cost()) + " C-Bill");
                mf.PrintSummaries(summaries);
            }
    }

    /**
     * Refills the same tons list for the new configuration's weight range and notifies the tonnage
     * spinner's adapter. Editing the list in place keeps the object that was handed to the spinner
     * at creation.
     */
    public void ConfigChange() {
        tons.clear();
        for (int i = mf.mech.protoconfig.minweight; i <= mf.mech.protoconfig.maxweight; i++)
            tons.add(Integer.toString(i) + " t");
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.tonnage)).getAdapter()).notifyDataSetChanged();

    }

    /**
     * Re-runs the picture query, refills the shared filenames list in place with "-" back at
     * position 0, notifies the spinner's adapter, and then runs RefreshDetail so the unit's
     * picture is selected again in the new list.
     */
    public void RefreshPictures() {
        List<String> _filenames = mf.db.getGeneralAdapter("select replace(picturefile,'.jpg','') from mechs " +
                "where (picturefile like '%.jpg') and (utype=2) " +
                "UNION " +
                "select replace(picturefile,'.jpg','') from mechs_custom " +
                "where (picturefile like '%.jpg') and (utype=2) " +
                "group by picturefile");
        filenames.clear();
        filenames.addAll(_filenames);
        filenames.add(0, "-");
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
        RefreshDetail();
    }
    /**
     * Rebuilds the quirk rows from mf.mech.design_quirks after clearing the container. Each row's
     * tag holds its list index, which the remove and long-click handlers use.
     */
    public void RefreshQuirks(){
        ((LinearLayout)myrootview.findViewById(R.id.design_quirks)).removeAllViews();
        // An empty list shows a single "None" row with no background and no remove button.
        if (mf.mech.design_quirks.size()==0){
            LinearLayout quirkholder = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
            quirkholder.findViewById(R.id.quirk).setBackgroundResource(0);
            mf.SetTextField(quirkholder.findViewById(R.id.quirklabel), "None");
            quirkholder.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
            ((LinearLayout)myrootview.findViewById(R.id.design_quirks)).addView(quirkholder);
        }else {
            int i = 0;
            for (DesignQuirk dq : mf.mech.design_quirks) {
                LinearLayout quirkholder = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);

                // A negative qtype marks the row with a red background.
                if (dq.qtype < 0) {
                    quirkholder.findViewById(R.id.quirk).setBackgroundResource(R.drawable.squarebg_red);
                }
                // A value that does not parse stays -1 and is shown as "Var". Otherwise it is
                // multiplied by qtype, so value "2" with qtype -1 shows "(-2)".
                int value = -1;
                try {
                    value = Integer.parseInt(dq.value);
                } catch (Exception e) {
                }
                String _value;
                if (value < 0)
                    _value = "Var";
                else
                    _value = Integer.toString(value * dq.qtype);
                mf.SetTextField(quirkholder.findViewById(R.id.quirklabel), dq.quirk + " (" + _value + ")");
                // The index tag is set before any listener reads it; i counts rows in list order.
                quirkholder.setTag(Integer.valueOf(i));
                quirkholder.findViewById(R.id.remove_quirk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The index is read from the tag of the remove button's grandparent,
                            // which is expected to be the row tagged above. After removal the
                            // packed _design_quirks form is rebuilt and all rows are redrawn, so
                            // the remaining rows get fresh indices.
                            int i = (int) ((LinearLayout) view.getParent().getParent()).getTag();
                            mf.mech.design_quirks.remove(i);
                            mf.mech._design_quirks = DesignQuirk.RepackDesignQuirks(mf.mech.design_quirks);
                            RefreshQuirks();
                        }catch (Exception e){}
                    }
                });
                // A long press shows details for the quirk at the row's tagged index; failures are
                // ignored and the press is always reported as handled.
                quirkholder.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            MFCommon.ShowQuirk(mf.mech.design_quirks.get((Integer) view.getTag()).id, getActivity());
                        }catch (Exception e){}
                        return true;
                    }
                });
                ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(quirkholder);
                i++;
            }
        }
    }


}

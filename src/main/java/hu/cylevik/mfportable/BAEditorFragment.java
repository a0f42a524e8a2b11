/*
 * Builds and drives the editing screen for a single battle armor unit held by the hosting
 * MFBAEditor activity (mf.mech), copying its values into text fields, autocomplete fields and
 * spinners and sending each user change back to the activity. Spinner listeners compare the
 * selection with the mech's current value and call the matching mf.On...Change handler only on a
 * real difference. The activity calls back into ConfigChange, WeightClassChange, RefreshDetail,
 * RefreshPictures and WriteBack to rebuild dependent lists, redraw every field, or copy every
 * field into the mech before saving. An Alpha Strike card view and a summary panel are kept in
 * step with the mech, and a cover view hides the editor until ActivateEditor runs.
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
 * Fragment for the battle armor editor; it keeps no unit data of its own and reads and writes
 * everything through the activity's mech object.
 */
public class BAEditorFragment extends Fragment implements Serializable {
    /**
     * Fixed serial version for the Serializable marker on this fragment.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Id and name pairs for the source spinner, loaded once in onCreateView; the spinner itself is
     * hidden and disabled.
     */
    List<IdValuePair> sources;
    /**
     * Summary panel inflated into the summary field; PrintSummaries hands it to the activity to
     * fill.
     */
    LinearLayout summaries;
    /**
     * Container that holds the Alpha Strike card; the pref_ascard_position preference picks one of
     * two places in the layout.
     */
    LinearLayout cardroot;
    /**
     * Main tech base names, where the position equals the techbase code: 0 Inner Sphere, 1 Clan, 2
     * Mixed Tech.
     */
    List<String> techs;
    View myrootview;
    /**
     * Weight class names for the current configuration; ConfigChange clears and refills this same
     * list object and then notifies the spinner's adapter.
     */
    List<String> weightclasses;
    /**
     * Holds the activity's shared rules level list; spinner position i stands for rules level i +
     * 2.
     */
    List<String> ruleslevel;
    /**
     * Mass choices such as "400 kg", stepped by 10 kg across the current weight class range;
     * WeightClassChange refills this same list object.
     */
    List<String> tons;
    /**
     * Picture names without ".jpg", with "-" always at index 0 to mean no picture.
     */
    List<String> filenames;
    /**
     * Alpha Strike card shown next to the editor; the name, variant and picture handlers update it
     * directly, and RefreshASCard reloads it from the mech.
     */
    AlphaStrikeCommon ascard;
    /**
     * Hosting activity, cast from getActivity() in onCreateView; it owns the mech, the database
     * helpers and all change handlers.
     */
    MFBAEditor mf;
    /**
     * Menu items kept after the menu is inflated in CreateOptionsMenu.
     */
    MenuItem savebutton, cancelbutton;
    int minmass = 400;
    /**
     * Mass in kg that WriteBack stores when the selected tonnage entry can't be parsed.
     */
    int maxmass = 2000;
    String[] ratingletters;
    /**
     * Rating letters for the four rating spinners; Arrays.asList wraps ratingletters, so the list
     * and the array show the same seven letters.
     */
    List<String> ratings = Arrays.asList(ratingletters = new String[] {"A", "B", "C", "D", "E", "F", "X"});
/**
 * Empty public constructor, as the platform needs to recreate the fragment.
 */
public BAEditorFragment() {
}
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
}
/**
 * Inflates the layout, registers the menu, and when a mech is present fills every section from it
 * and attaches listeners; the view is returned even when no mech is linked.
 */
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without attaching to the container (false), as onCreateView requires.
    myrootview = inflater.inflate(R.layout.baeditorfragment, container, false);
    // Assumes the host is an MFBAEditor; any other activity type would throw a ClassCastException
    // here.
    mf = (MFBAEditor) getActivity();

    //Setting Menu
    try {
        // The menu provider is bound to the view lifecycle at RESUMED, so the items appear only
        // while this view is resumed and go away with it.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                CreateOptionsMenu(menu, menuInflater);
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // The item is passed to OptionsItemSelected, but false is returned to the menu
                // host in every case.
                OptionsItemSelected(menuItem);
                return false;
            }

        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    } catch (Exception e){
        e.printStackTrace();
    }

    // Without a linked mech an error dialog is shown and no field or listener is set up, so the
    // returned view stays unfilled.
    if (mf.mech == null) { //No linked mech
        mf.mfc.ShowDialog("FATAL Error BAE-C2: Please contact support if this error persists", "error");
    }else {
        // Debug logging in this file only runs when user_ttl equals 99.
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorFragment", "BAEditorFragment onCreateView starts");
        }
        // When the graphic banner preference is off, the banner drawable is removed and replaced
        // by a translucent black ARGB colour.
        if (!mf.mfc.get_Preference("pref_graphicbanner")) {
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
            // setBackgroundResource(0) above clears the drawable before the colour is applied.
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
        } else {
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.detailbackground);
        }

        //Summaries
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // The summary field is emptied first so a recreated view doesn't hold two summary panels.
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        // Tapping the status line of the summary opens the activity's problem list.
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mf.OpenProblemList();
            }
        });

        //AS Card
        cardroot = myrootview.findViewById(R.id.ascardroot);
        // Only the value "bottom" moves the card to the lower container; any other value keeps the
        // default one.
        if (MFCommon.get_PreferenceString("pref_ascard_position", getActivity()).equals("bottom")) {
            cardroot = myrootview.findViewById(R.id.ascardroot_bottom);
        }
        // The card is built after cardroot is chosen, so it draws into the selected container and
        // uses the showascard button.
        ascard = new AlphaStrikeCommon(getActivity(), MFBAEditor.db, cardroot, mf.mfc, false, myrootview.findViewById(R.id.showascard), true);
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorFragment", "Alpha Strike card created");
        }
        // Initial visibility follows the pref_ascard preference.
        if (MFCommon.get_Preference("pref_ascard", getActivity())) {
            cardroot.setVisibility(View.VISIBLE);
        } else {
            cardroot.setVisibility(View.GONE);
        }
        ((ImageButton) myrootview.findViewById(R.id.showascard)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // The toggle flips visibility, sets the button alpha to 0.5 while the card is
                // shown and 1 while hidden, and saves the new state into pref_ascard so it
                // persists.
                if (cardroot.getVisibility() == View.VISIBLE) {
                    cardroot.setVisibility(View.GONE);
                    ((ImageButton) getView().findViewById(R.id.showascard)).setAlpha(1f);
                    MFCommon.set_Preference("pref_ascard", false, getActivity());
                } else {
                    cardroot.setVisibility(View.VISIBLE);
                    ((ImageButton) getView().findViewById(R.id.showascard)).setAlpha(.5f);
                    MFCommon.set_Preference("pref_ascard", true, getActivity());
                }
            }
        });

        //Blanking header part
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
        // An empty click handler makes the cover view clickable, so taps on it are consumed and
        // don't reach the editor fields underneath.
        @Override
        public void onClick(View v) {} });

        //General
        mf.SetField(myrootview.findViewById(R.id.name), mf.mech.get_name());
        mf.SetField(myrootview.findViewById(R.id.varnt), mf.mech.get_varnt());
        ((EditText) myrootview.findViewById(R.id.name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes are applied only while the activity holds a battletechfragment;
                // otherwise the typed name isn't copied into the mech here.
                if (mf.battletechfragment != null) {
                    mf.battletechfragment.SetName(s.toString(), ((EditText) myrootview.findViewById(R.id.varnt)).getText().toString());
                    mf.mech.set_name(s.toString());
                    ascard.setName(mf.mech.get_name());
                }
            }
        });
        ((EditText) myrootview.findViewById(R.id.varnt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The other fragment always gets the full pair, so the current name is read from
                // its field next to the new variant.
                if (mf.battletechfragment != null) {
                    mf.battletechfragment.SetName(((EditText) myrootview.findViewById(R.id.name)).getText().toString(), s.toString());
                    mf.mech.set_varnt(s.toString());
                    ascard.setVarnt(mf.mech.get_varnt());
                }
            }
        });

        //Source
        sources = DatabaseHandler.getGeneralAdapter_with_ID("select id,name from mechs_owner where id<13;");
        mf.SetCustomSpinner_w_Datasource("", myrootview.findViewById(R.id.source), mf.mech.get_source(), sources);
        myrootview.findViewById(R.id.source).setVisibility(View.GONE);
        myrootview.findViewById(R.id.source).setEnabled(false);

        //BA Data
        techs = new ArrayList<>();
        techs.add("Inner Sphere");
        techs.add("Clan");
        techs.add("Mixed Tech");
        // The tech string has the form "Tech / year"; the part before "/" picks the entry, e.g.
        // "Clan / 3060" selects "Clan". A string without "/" would make substring throw.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tech), mf.mech.get_tech().substring(0, mf.mech.get_tech().indexOf("/")).trim(), techs);
        ((Spinner) myrootview.findViewById(R.id.tech)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinners fire onItemSelected on first layout and on programmatic selection; the
                // contains check skips those calls when the mech's tech string already names the
                // selected tech.
                if (!mf.mech.get_tech().contains(adapterView.getSelectedItem().toString())) {
                    mf.OnTechChange(i, true);
                    // Position 2 is Mixed Tech, the only case where the per-component techbase row
                    // is shown.
                    if (i == 2) {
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

        // Two-entry list for the component techbase spinners, where position 0 is Inner Sphere and
        // 1 is Clan, matching the mech's component techbase codes.
        List<String> mixedtechs = new ArrayList<>();
        mixedtechs.add("Inner Sphere");
        mixedtechs.add("Clan");

        // The mech's internal techbase code indexes the list directly, so it must be 0 or 1 here.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_internal), mixedtechs.get(mf.mech.getTechbase_internal()), mixedtechs);
        ((Spinner) myrootview.findViewById(R.id.techbase_internal)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The same guard pattern is used for each component spinner: OnTechChange with
                // false is only called when the position differs from the stored code.
                if (mf.mech.getTechbase_internal() != i) {
                    mf.OnTechChange(i, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_engine), mixedtechs.get(mf.mech.getTechbase_engine()), mixedtechs);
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

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_targeting), mixedtechs.get(mf.mech.getTechbase_targeting()), mixedtechs);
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

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_armor), mixedtechs.get(mf.mech.getTechbase_armor()), mixedtechs);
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

        // Initial visibility of the mixed tech row follows techbase 2, as in the tech spinner's
        // listener.
        if (mf.mech.getTechbase() == 2) {
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
        }

        // The era is the text after "/" in the tech string, e.g. "Clan / 3060" gives "3060".
        mf.SetField(myrootview.findViewById(R.id.tech_era), mf.mech.get_tech().substring(mf.mech.get_tech().indexOf("/") + 1).trim());
        ((EditText) myrootview.findViewById(R.id.tech_era)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check only runs once at least four characters are typed and the text differs
                // from the stored era; typing "3", "30" and "305" is skipped, and "3050" is
                // checked.
                if ((s.toString().length() >= 4) && !s.toString().equals(Integer.toString(mf.mech.getTech_era()))) { //Checking weightclass era limits
                    // CheckAvailability gets the raw text; when it returns false only a warning is
                    // shown and the year stays in the field.
                    if (!mf.CheckAvailability(s.toString())){ //Year outside availability of weightclass
                        MFCommon.ShowDialog("Your date is before the instroduction of " + mf.mech.baclass.name +" class (" + Integer.toString(mf.mech.baclass.startdate) + ")", "warning", getActivity());
                    }
                }
            }
        });

        // Configuration choices come from the activity's common data; changing it calls
        // OnConfigChange, which may lead to ConfigChange reloading the weight classes.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.config), mf.mech.get_config(), mf.mc.getBAConfigs());
        ((Spinner) myrootview.findViewById(R.id.config)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The string comparison avoids calling OnConfigChange when the spinner fires for
                // the value already stored.
                if (!mf.mech.get_config().equals(adapterView.getSelectedItem().toString())) {
                    mf.OnConfigChange(adapterView.getSelectedItem().toString(),i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The new list is replaced at once by the shared list, so the spinner shows
        // mf.mc.ba_ruleslevel itself.
        ruleslevel = new ArrayList<>();
        ruleslevel = mf.mc.ba_ruleslevel;
        // Rules levels start at 2, so level 2 selects position 0 and level 4 selects position 2; a
        // level below 2 would give a negative index.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rules), mf.mc.ba_ruleslevel.get(mf.mech.getRuleslevel()-2), ruleslevel);
        ((Spinner) myrootview.findViewById(R.id.rules)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is stored back as rules level i + 2, the inverse of the lookup above.
                if (mf.mech.getRuleslevel() != (i+2)) {
                    mf.OnRulesChange(i+2);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The four rating spinners share the seven-letter list and start from the mech's suggested
        // rating letters.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_tech), mf.mech.getBa_suggested_rating().tech_level, ratings);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail1), mf.mech.getBa_suggested_rating().avail_rating1, ratings);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail2), mf.mech.getBa_suggested_rating().avail_rating2, ratings);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail3), mf.mech.getBa_suggested_rating().avail_rating3, ratings);
        // The suggest button has the mech compute its equipment rating from the database and then
        // redraws every field, which also resets the four rating spinners.
        myrootview.findViewById(R.id.availability_suggest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mf.mech.BACalcEquipment_Rating(mf.mc, MFBAEditor.db);
                RefreshDetail();
            }
        });

        ((Spinner) myrootview.findViewById(R.id.rating_tech)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each rating listener compares with its own stored letter and only then calls
                // OnAvailabilityRatingChange; the new letters are copied into the mech later, in
                // WriteBack.
                if (!mf.mech.ba_suggested_rating.tech_level.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnAvailabilityRatingChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ((Spinner) myrootview.findViewById(R.id.rating_avail1)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!mf.mech.ba_suggested_rating.avail_rating1.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnAvailabilityRatingChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ((Spinner) myrootview.findViewById(R.id.rating_avail2)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!mf.mech.ba_suggested_rating.avail_rating2.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnAvailabilityRatingChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ((Spinner) myrootview.findViewById(R.id.rating_avail3)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!mf.mech.ba_suggested_rating.avail_rating3.equals(adapterView.getSelectedItem().toString())) {
                    mf.OnAvailabilityRatingChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Weight classes depend on the configuration, so this list is loaded for the mech's
        // current config.
        weightclasses = mf.mc.getBAWeightClasses(mf.mech.get_config());
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.weightclass), mf.mech.getBaclass().name, weightclasses);
        ((Spinner) myrootview.findViewById(R.id.weightclass)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The name comparison skips the callback when the spinner fires for the class already
            // set on the mech.
            if (!mf.mech.baclass.name.equals(adapterView.getSelectedItem().toString())) {
                mf.OnWeightClassChange(adapterView.getSelectedItem().toString(),i);
            }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tons = new ArrayList<>();
        // Builds one entry every 10 kg from weightmin up to weightmax inclusive; a range of 400 to
        // 430 gives "400 kg", "410 kg", "420 kg" and "430 kg".
        for (int i = mf.mech.getBaclass().weightmin ;i<=mf.mech.getBaclass().weightmax;i=i+10){
            tons.add(Integer.toString(i) + " kg");
        }
        // The mass is matched as text with the " kg" suffix, so it must fall on one of the 10 kg
        // steps to be found.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tonnage), Integer.toString(mf.mech.getMass_in_kg()) + " kg", tons);
        ((Spinner) myrootview.findViewById(R.id.tonnage)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // If parsing fails newmass stays 0, and OnMassChange(0) is then called whenever
                // the stored mass isn't 0.
                int newmass=0;
                try{
                    // "420 kg" becomes "420 " after removing "kg", and trim leaves "420".
                    newmass = Integer.parseInt(adapterView.getSelectedItem().toString().replace("kg", "").trim());
                } catch (Exception ignore){
                }
                if (mf.mech.getMass_in_kg()!= newmass){
                    mf.OnMassChange(newmass);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Description
        mf.SetCustomAcField_w_Datasource("select armor_manufacturer from mechs where utype=1 group by armor_manufacturer;", myrootview.findViewById(R.id.armor_manufacturer), mf.mech.get_armor_manufacturer(), null);
        // The manufacturer, armor manufacturer and location fields suggest distinct values already
        // stored in the mechs table for utype 1.
        mf.SetCustomAcField_w_Datasource("select manufacturer from mechs where utype=1 group by manufacturer;", myrootview.findViewById(R.id.manufacturer), mf.mech.get_manufacturer(), null);
        mf.SetCustomAcField_w_Datasource("select location from mechs where utype=1 group by location;", myrootview.findViewById(R.id.location), mf.mech.get_location(), null);
        mf.SetField(myrootview.findViewById(R.id.overview), mf.mech.get_overview());
        mf.SetField(myrootview.findViewById(R.id.capabilities), mf.mech.get_capabilities());
        mf.SetField(myrootview.findViewById(R.id.deployment), mf.mech.get_deployment());
        mf.SetField(myrootview.findViewById(R.id.variants), mf.mech.get_variants());
        mf.SetField(myrootview.findViewById(R.id.battlehistory), mf.mech.get_battlehistory());
        mf.SetField(myrootview.findViewById(R.id.notable), mf.mech.get_notable());

        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorFragment", "Basic data spinners set");
        }

        //Picture
        filenames = DatabaseHandler.getGeneralAdapter("select replace(picturefile,'.jpg','') from mechs where (picturefile like '%.jpg') and (utype=1) UNION select replace(picturefile,'.jpg','') from mechs_custom where (picturefile like '%.jpg') and (utype=1) group by picturefile");
        // "-" is put at index 0 so position 0 means no picture; WriteBack and RefreshDetail rely
        // on this.
        filenames.add(0, "-");
        // The mech's file name is shown without its ".jpg" ending, matching the names in the list.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.picturefile), mf.mech.get_picturefile().replace(".jpg", ""), filenames);
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorFragment", "Picture file spinner set");
        }
        ((Spinner) myrootview.findViewById(R.id.picturefile)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                String newpicture = adapterView.getSelectedItem().toString();
                if (mf.user_ttl == 99) {
                    MFCommon.writeLog("BAEditorFragment", "picturefile spinner onitemselected");
                }

                // The old bitmap held by the activity is recycled and cleared before a new image
                // is requested.
                if (mf.bitmap != null) {
                    mf.bitmap.recycle();
                    mf.bitmap = null;
                }
                if (mf.user_ttl == 99) {
                    MFCommon.writeLog("BAEditorFragment", "bitmap recycled");
                }

                // An empty name or the "-" entry falls back to a fixed image name, so a download
                // is always requested.
                if (newpicture.equals("") || newpicture.equals("-")) {
                    newpicture = "xx2";
                }

                // The request URL is PICSELECTOR followed by img=<name>.jpg&size=<picsize>.
                String picname = MFCommon.PICSELECTOR + "img=" + newpicture + ".jpg&size=" + mf.mfc.picsize;
                if (mf.user_ttl == 99) {
                    MFCommon.writeLog("BAEditorFragment", "picfile:" + picname);
                }

                mf.mfc.DownloadImage((ImageView) myrootview.findViewById(R.id.mechimage), picname);
                if (mf.user_ttl == 99) {
                    MFCommon.writeLog("BAEditorFragment", "download image started");
                }

                // Both image links of the Alpha Strike card get the same file, and RefreshASImage
                // then reloads the card image.
                ascard.setAsimage_lnk(newpicture + ".jpg");
                ascard.setAsaltimage_lnk(newpicture + ".jpg");
                if (mf.user_ttl == 99) {
                    MFCommon.writeLog("BAEditorFragment", "AS Image values refreshed");
                }

                ascard.RefreshASImage();
                if (mf.user_ttl == 99) {
                    MFCommon.writeLog("BAEditorFragment", "ascard.RefreshASImage() called");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
            });

        // Quirks are added through the activity; the list shown here is rebuilt by RefreshQuirks.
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
            // The editor is only uncovered when the activity has a selected unit; otherwise the
            // cover view stays on top.
            if (mf.selectedid != -1) {
            ActivateEditor();
        }
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorFragment", "onCreateView finished");
        }
        // The flag is set only on the path where a mech was found and the view was filled.
        mf.detailfragment_active = true;
    }
    return myrootview;
}
    /**
     * Called from the menu provider; keeps the save and cancel items for later use.
     */
    public void CreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.baeditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    /**
     * Maps each menu item to its activity action; returns true for the six known items and false
     * for any other.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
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
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            case R.id.action_textformat:
                mf.ShowExport(mf.mech);
                return true;
            default:
                return false;
        }
    }
    /**
     * Both dropdowns of every autocomplete field are closed when state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        KillAC(((AutoCompleteTextView) myrootview.findViewById(R.id.armor_manufacturer)));
        KillAC(((AutoCompleteTextView) myrootview.findViewById(R.id.manufacturer)));
        KillAC(((AutoCompleteTextView) myrootview.findViewById(R.id.location)));
    }
    /**
     * Clears the highlighted suggestion and closes the dropdown of the given field.
     */
    public void KillAC(AutoCompleteTextView act) {
        act.clearListSelection();
        act.dismissDropDown();
    }
    /**
     * Summaries are redrawn on every resume, so totals changed elsewhere are shown on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrintSummaries();
        if (mf.user_ttl == 99) {
            MFCommon.writeLog("BAEditorFragment", "onResume finished");
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Redraws every field from the mech without rebuilding the option lists; it does nothing when
     * the activity or its mech is null.
     */
    public void RefreshDetail() {
        if ((mf != null) && (mf.mech != null)) {
            if (mf.user_ttl == 99) {
                MFCommon.writeLog("BAEditorFragment.RefreshDetail", "Refreshing details");
            }
            mf.SetField(myrootview.findViewById(R.id.name), mf.mech.get_name());
            mf.SetField(myrootview.findViewById(R.id.varnt), mf.mech.get_varnt());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.source), mf.mech.get_source());
            // The tech and era are split from the same "Tech / year" string as in onCreateView.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.tech), mf.mech.get_tech().substring(0, mf.mech.get_tech().indexOf("/")).trim());
            mf.SetField(myrootview.findViewById(R.id.tech_era), mf.mech.get_tech().substring(mf.mech.get_tech().indexOf("/") + 1).trim());
            // Component techbase codes 0 and 1 select "Inner Sphere" and "Clan", the same names as
            // in the two-entry list.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_internal), techs.get(mf.mech.getTechbase_internal()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_engine), techs.get(mf.mech.getTechbase_engine()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_targeting), techs.get(mf.mech.getTechbase_targeting()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_armor), techs.get(mf.mech.getTechbase_armor()));
            if (mf.mech.getTechbase() == 2) {
                myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.config), mf.mech.get_config());
            // Same i + 2 offset as in onCreateView: the level is reduced by 2 to find its list
            // position.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.rules), mf.mc.ba_ruleslevel.get(mf.mech.getRuleslevel()-2));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.weightclass), mf.mech.getBaclass().name);
            mf.SetCustomSpinner(myrootview.findViewById(R.id.tonnage), Integer.toString(mf.mech.getMass_in_kg()) + " kg");
            // Stored text is HTML-encoded by WriteBack, so it is decoded with fromHtml before
            // display.
            mf.SetCustomAcField(myrootview.findViewById(R.id.armor_manufacturer), MFCommon.fromHtml(mf.mech.get_armor_manufacturer()).toString());
            mf.SetCustomAcField(myrootview.findViewById(R.id.manufacturer), MFCommon.fromHtml(mf.mech.get_manufacturer()).toString());
            mf.SetCustomAcField(myrootview.findViewById(R.id.location), MFCommon.fromHtml(mf.mech.get_location()).toString());
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_tech), mf.mech.getBa_suggested_rating().tech_level, ratings);
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail1), mf.mech.getBa_suggested_rating().avail_rating1, ratings);
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail2), mf.mech.getBa_suggested_rating().avail_rating2, ratings);
            mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail3), mf.mech.getBa_suggested_rating().avail_rating3, ratings);
            // Fluff text is cleaned of HTML and any "N/A" text is removed, so placeholder text
            // doesn't show in the editable fields.
            mf.SetField(myrootview.findViewById(R.id.overview), MFCommon.CleanHTML_Fluff(mf.mech.get_overview(), false, true).toString().replace("N/A", ""));
            mf.SetField(myrootview.findViewById(R.id.capabilities), MFCommon.CleanHTML_Fluff(mf.mech.get_capabilities(), false, true).toString().replace("N/A", ""));
            mf.SetField(myrootview.findViewById(R.id.deployment), MFCommon.CleanHTML_Fluff(mf.mech.get_deployment(), false, true).toString().replace("N/A", ""));
            mf.SetField(myrootview.findViewById(R.id.variants), MFCommon.CleanHTML_Fluff(mf.mech.get_variants(), false, true).toString().replace("N/A", ""));
            mf.SetField(myrootview.findViewById(R.id.battlehistory), MFCommon.CleanHTML_Fluff(mf.mech.get_battlehistory(), false, true).toString().replace("N/A", ""));
            mf.SetField(myrootview.findViewById(R.id.notable), MFCommon.CleanHTML_Fluff(mf.mech.get_notable(), false, true).toString().replace("N/A", ""));
            mf.SetField(myrootview.findViewById(R.id.notes), mf.mech.get_notes());
            // Quirks are rebuilt as rows because they aren't held in a single field.
            RefreshQuirks();
            mf.SetCustomSpinner(myrootview.findViewById(R.id.picturefile), mf.mech.get_picturefile().replace(".jpg", ""));
            if (mf.user_ttl == 99) {
                MFCommon.writeLog("BAEditorFragment.RefreshDetail", "Base data refreshed");
            }

            // An empty picture file name selects the "-" entry at position 0, without animation.
            if (mf.mech.get_picturefile().length() < 1) {
                ((Spinner) myrootview.findViewById(R.id.picturefile)).setSelection(0, false);
            }
            if (mf.user_ttl == 99) {
                MFCommon.writeLog("BAEditorFragment.RefreshDetail", "Refreshing AS Card");
            }
            // The Alpha Strike card is refreshed last, after all fields show the mech's values.
            RefreshASCard();
            if (mf.user_ttl == 99) {
                MFCommon.writeLog("BAEditorFragment.RefreshDetail", "AS Card refreshed");
            }
        }
    }
    /**
     * Reloads the whole Alpha Strike card from the mech.
     */
    public void RefreshASCard() {
        ascard.RefreshAsData(mf.mech);
    }
    /**
     * Hides the cover view and shows the summary and the scrollable editor; DeactivateEditor does
     * the reverse.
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
     * Copies every field and spinner into the mech; it does nothing until the activity reports
     * that loading is complete.
     */
    public void WriteBack() {
        if (mf.loadcomplete) {
            mf.mech.set_name(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.name)).getText().toString(), false, false));
            mf.mech.set_varnt(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.varnt)).getText().toString(), true, false));
            // The source and owner are always overwritten: a fixed source text and the owner id
            // parsed from the pref_userid preference.
            mf.mech.set_source("My Own Custom");
            mf.mech.set_owner_id(Integer.parseInt(mf.mfc.get_PreferenceString("pref_userid")));
            int techera;
            // A non-numeric or empty era falls back to 3145.
            try{
                techera = Integer.parseInt(((EditText) myrootview.findViewById(R.id.tech_era)).getText().toString());
            } catch (Exception ignore){
                techera = 3145;
            }
            mf.mech.setTech_era(techera);
            // Rebuilds the "Tech / year" form that onCreateView and RefreshDetail split, e.g.
            // "Clan / 3060".
            String tech = ((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItem().toString() + " / " + Integer.toString(techera);
            mf.mech.set_tech(tech);
            // The techbase code is the spinner position: 0 Inner Sphere, 1 Clan, 2 Mixed Tech.
            mf.mech.setTechbase(((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItemPosition());

            // Outside Mixed Tech, all four component techbases copy the main code, so a Clan unit
            // gets 1 for each; only for Mixed Tech are the four sub-spinners read.
            if (mf.mech.getTechbase() != 2) {
                mf.mech.setTechbase_internal(mf.mech.getTechbase());
                mf.mech.setTechbase_engine(mf.mech.getTechbase());
                mf.mech.setTechbase_targeting(mf.mech.getTechbase());
                mf.mech.setTechbase_armor(mf.mech.getTechbase());
            } else {
                mf.mech.setTechbase_internal(((Spinner) myrootview.findViewById(R.id.techbase_internal)).getSelectedItemPosition());
                mf.mech.setTechbase_engine(((Spinner) myrootview.findViewById(R.id.techbase_engine)).getSelectedItemPosition());
                mf.mech.setTechbase_targeting(((Spinner) myrootview.findViewById(R.id.techbase_targeting)).getSelectedItemPosition());
                mf.mech.setTechbase_armor(((Spinner) myrootview.findViewById(R.id.techbase_armor)).getSelectedItemPosition());
            }
            mf.mech.set_config(((Spinner) myrootview.findViewById(R.id.config)).getSelectedItem().toString());
            // Any configuration name containing "quad", in any case, marks the unit as quad.
            if (mf.mech.get_config().toLowerCase().contains("quad")){
                mf.mech.setQuad(true);
            } else {
                mf.mech.setQuad(false);
            }

            // The rules name comes from the shared list at the spinner position, and the level is
            // that position plus 2.
            String rules=mf.mc.ba_ruleslevel.get(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition());
            mf.mech.set_rules(rules);
            mf.mech.setRuleslevel((((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition()+2));

            // The weight class object is looked up by the selected name.
            mf.mech.setBaclass(mf.mc.getBAWeightClass(((Spinner) myrootview.findViewById(R.id.weightclass)).getSelectedItem().toString()));

            // A parse failure stores maxmass instead of the selected mass.
            int newmass;
            try{
                newmass = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.tonnage)).getSelectedItem().toString().replace("kg","").trim());
            } catch (Exception ignore){
                newmass = maxmass;
            }
            mf.mech.setMass_in_kg(newmass);
            // Mass in whole tons is rounded up: 900 kg gives 1, 1000 gives 1 and 1010 gives 2.
            mf.mech.set_mass((int) Math.ceil((double) newmass / (double) 1000));
            // Fractional accounting is always switched on when writing back.
            mf.mech.setFractionalaccounting(true);

            // These three fields are always cleared on write-back.
            mf.mech.set_communicationsystem("");
            mf.mech.set_targetingsystem("");
            mf.mech.set_jumpjetmanufacturer("");

            // The equipment rating text is tech letter, "/", then the three availability letters
            // joined by "-", e.g. "E/X-X-F".
            String rating = ((Spinner) myrootview.findViewById(R.id.rating_tech)).getSelectedItem().toString() + "/" +
                    ((Spinner) myrootview.findViewById(R.id.rating_avail1)).getSelectedItem().toString() + "-" +
                    ((Spinner) myrootview.findViewById(R.id.rating_avail2)).getSelectedItem().toString() + "-" +
                    ((Spinner) myrootview.findViewById(R.id.rating_avail3)).getSelectedItem().toString();
            mf.mech.setBa_equipment_rating(rating);

            // The same four letters are also stored separately in the suggested rating object,
            // which the rating listeners compare against.
            mf.mech.ba_suggested_rating.tech_level = ((Spinner) myrootview.findViewById(R.id.rating_tech)).getSelectedItem().toString();
            mf.mech.ba_suggested_rating.avail_rating1 = ((Spinner) myrootview.findViewById(R.id.rating_avail1)).getSelectedItem().toString();
            mf.mech.ba_suggested_rating.avail_rating2 = ((Spinner) myrootview.findViewById(R.id.rating_avail2)).getSelectedItem().toString();
            mf.mech.ba_suggested_rating.avail_rating3 = ((Spinner) myrootview.findViewById(R.id.rating_avail3)).getSelectedItem().toString();
            mf.mech.ba_suggested_rating.getNumRatings();

            // Text is decoded from HTML, then HTML-encoded again, and apostrophes are swapped for
            // backticks before storage.
            mf.mech.set_armor_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.armor_manufacturer)).getText().toString()).toString()).replace("'", "`"));
            mf.mech.set_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.manufacturer)).getText().toString()).toString()).replace("'", "`"));
            mf.mech.set_location(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.location)).getText().toString()).toString()).replace("'", "`"));
            mf.mech.set_notes(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notes)).getText().toString(), false, true));

            // Fluff text is cleaned with the same flags used when RefreshDetail shows it, and
            // apostrophes become backticks.
            mf.mech.set_overview(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.overview)).getText().toString(), false, true).replace("'", "`"));
            mf.mech.set_capabilities(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.capabilities)).getText().toString(), false, true).replace("'", "`"));
            mf.mech.set_deployment(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.deployment)).getText().toString(), false, true).replace("'", "`"));
            mf.mech.set_variants(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.variants)).getText().toString(), false, true).replace("'", "`"));
            mf.mech.set_battlehistory(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.battlehistory)).getText().toString(), false, true).replace("'", "`"));
            mf.mech.set_notable(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notable)).getText().toString(), false, true).replace("'", "`"));

            String idmg = "";
            // Position 0 is the "-" entry, which stores an empty picture file name; any other
            // entry stores its name plus ".jpg".
            if (((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItemPosition() != 0) {
                idmg = ((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItem().toString() + ".jpg";
            }
            mf.mech.set_picturefile(idmg);
        }
    }

    /**
     * Recalculates the unit, shows its cost with locale grouping and the "C-Bill" suffix, then
     * lets the activity fill the summary panel; it does nothing without a mech.
     */
    public void PrintSummaries() {
        if ((mf != null) && (mf.mech != null)) {

            // The recalculation runs first, and the cost label and summary panel then read the
            // mech.
            mf.mech.BACalculateUsedTons();
            ((TextView) myrootview.findViewById(R.id.cost)).setText(NumberFormat.getNumberInstance().format(mf.mech.get_cost())+" C-Bill");

            mf.PrintSummaries(summaries);
        }
    }

    /**
     * Reloads weight classes for a new configuration and keeps the mech's class selected if it is
     * in the new list.
     */
    public void ConfigChange() { //Reload weightclasses
        // The class name is read before the list is cleared, since clearing can make the spinner
        // report another selection.
        String newclass = mf.mech.baclass.name;
        // The list is refilled in place instead of being replaced, and the adapter is then
        // notified to redraw.
        weightclasses.clear();
        weightclasses.addAll(mf.mc.getBAWeightClasses(mf.mech.get_config()));
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.weightclass)).getAdapter()).notifyDataSetChanged();
        mf.SetCustomSpinner(myrootview.findViewById(R.id.weightclass), newclass);
        // Runs after the class is reselected, so tons and era follow the class set on the mech.
        WeightClassChange();
    }

    /**
     * Rebuilds the tonnage list for the mech's weight class, selects its heaviest entry and sets a
     * suggested era; it does nothing when no class is set.
     */
    public void WeightClassChange() { //load tons and techera
        if (mf.mech.baclass != null) {
            tons.clear();
            int i = 0;
            // i counts the entries, so i - 1 is the last one; a range of 400 to 430 gives i = 4
            // and selects "430 kg".
            for (int j = mf.mech.baclass.weightmin; j <= mf.mech.baclass.weightmax; j = j + 10) {
                tons.add(Integer.toString(j) + " kg");
                i++;
            }
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.tonnage)).getAdapter()).notifyDataSetChanged();
            ((Spinner) myrootview.findViewById(R.id.tonnage)).setSelection(i - 1, false);
            // Internal techbase 0 takes the Inner Sphere suggested start date, and any other code
            // takes the Clan one.
            if (mf.mech.getTechbase_internal() == 0) {
                mf.SetTextField(myrootview.findViewById(R.id.tech_era), Integer.toString(mf.mech.baclass.suggestedstartdate_is));
            } else {
                mf.SetTextField(myrootview.findViewById(R.id.tech_era), Integer.toString(mf.mech.baclass.suggestedstartdate_clan));
            }
        }
    }

    /**
     * Reloads the picture names from the database, which picks up newly added files.
     */
    public void RefreshPictures() {
        List<String> newfilenames = DatabaseHandler.getGeneralAdapter("select replace(picturefile,'.jpg','') from mechs where (picturefile like '%.jpg') and (utype=1) UNION select replace(picturefile,'.jpg','') from mechs_custom where (picturefile like '%.jpg') and (utype=1) group by picturefile");
        // The list is refilled in place with "-" put back at index 0, then the adapter is
        // notified.
        filenames.clear();
        filenames.addAll(newfilenames);
        filenames.add(0, "-");
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
        // A full refresh follows so the spinner is set again to the mech's picture.
        RefreshDetail();
    }

    /**
     * Redraws the quirk rows from the mech's design_quirks list; each row's tag holds its list
     * position.
     */
    public void RefreshQuirks() {
        ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).removeAllViews();
        // An empty list shows a single "None" row with its remove button hidden.
        if (mf.mech.design_quirks.size() == 0) {
            LinearLayout quirktmp = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
            quirktmp.findViewById(R.id.quirk).setBackgroundResource(0);
            mf.SetTextField(quirktmp.findViewById(R.id.quirklabel), "None");
            quirktmp.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
            ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(quirktmp);
        } else {
            int posnum=0;
            for (DesignQuirk newquirk: mf.mech.design_quirks){
                LinearLayout quirktmp = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
                // Quirks with a negative qtype get a red background.
                if (newquirk.qtype < 0) {
                    quirktmp.findViewById(R.id.quirk).setBackgroundResource(R.drawable.squarebg_red);
                }
                // The value stays -1 when it isn't a number, and any negative value is shown as
                // "Var".
                int quirkvalue = -1;
                try {
                    quirkvalue = Integer.parseInt(newquirk.value);
                } catch (Exception ignore) {
                }
                String qval;
                // A numeric value is multiplied by qtype for display: value "2" with qtype -1
                // shows "-2".
                if (quirkvalue < 0) {
                    qval = "Var";
                } else {
                    qval = Integer.toString(quirkvalue * newquirk.qtype);
                }
                mf.SetTextField(quirktmp.findViewById(R.id.quirklabel), newquirk.quirk + " (" + qval + ")");
                // The tag is the row's index in design_quirks; rows are rebuilt after every
                // removal, so tags always match list positions.
                quirktmp.setTag(posnum);
                quirktmp.findViewById(R.id.remove_quirk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Two getParent steps reach the row layout that holds the position
                            // tag.
                            LinearLayout quirk = ((LinearLayout) view.getParent().getParent());
                            int pos = (int) quirk.getTag();
                            mf.mech.design_quirks.remove(pos);
                            // After removing by index, the list is packed back into the mech's
                            // _design_quirks value so both forms agree.
                            mf.mech._design_quirks=DesignQuirk.RepackDesignQuirks(mf.mech.design_quirks);
                            // Rebuilding renumbers the tags; without it the remaining rows would
                            // point at shifted positions.
                            RefreshQuirks();
                        } catch (Exception ignore) {

                        }
                    }
                });

                // A long press shows the quirk's details by its id; returning true consumes the
                // long click.
                quirktmp.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            MFCommon.ShowQuirk((mf.mech.design_quirks.get((int) view.getTag())).id, getActivity());
                        } catch (Exception ignore) {

                        }
                        return true;
                    }
                });

                ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(quirktmp);
                posnum++;
            }
        }
    }
}

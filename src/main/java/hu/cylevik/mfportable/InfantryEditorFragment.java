/*
 * Shows and edits the infantry unit held by the hosting MFInfantryEditor activity in mf.infantry.
 * onCreateView inflates the layout, fills each widget from the model through mf's helper methods,
 * and adds listeners that either write a change straight into mf.infantry or pass it to one of
 * mf's On...Change callbacks. RefreshDetail, RefreshRating, RefreshQuirks and ConfigChange copy
 * the model back into the widgets after a change, and WriteBack copies all widget values into the
 * model at once, but only after mf.loadcomplete. The list fields feed the spinners, and
 * factionList must stay in the same order as factions. Every other method reads myrootview,
 * ascard, summaries or the lists, so onCreateView has to run first.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The class implements Serializable and pins serialVersionUID, so its own fields follow Java
 * serialization rules.
 */
public class InfantryEditorFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;

    //  UI references
    View myrootview;
    /**
     * Holds the host activity, cast in onCreateView; it is null until then, which is why the
     * refresh methods check it.
     */
    MFInfantryEditor mf;
    /**
     * Alpha Strike card panel, built once in onCreateView inside whichever container cardroot
     * points to.
     */
    AlphaStrikeCommon ascard;
    /**
     * Points at either the middle or the bottom card container, chosen from the
     * pref_ascard_position preference.
     */
    LinearLayout cardroot;
    MenuItem savebutton, cancelbutton;
    /**
     * Summary layout inflated in onCreateView and passed to mf.PrintSummaries every time
     * PrintSummaries runs.
     */
    LinearLayout summaries;
    //Lists
    List<String> techs, factions, rating_avail1, rating_avail2, rating_avail3, ruleslevel, tech_ratings, filenames;
    /**
     * Indexed by the affiliations spinner position in WriteBack, so it must keep exactly the same
     * order as the factions name list.
     */
    List<Faction> factionList;
    List<IdValuePair> sources;
    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one has to stay.
     */
    public InfantryEditorFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myrootview = inflater.inflate(R.layout.infantryeditorfragment,
                container, false);
        // The host must be an MFInfantryEditor; any other activity makes this cast throw.
        mf= (MFInfantryEditor)getActivity();

        //  Menu Provider
        try {
            // The provider is tied to the view lifecycle at RESUMED, so the menu appears only
            // while the fragment is resumed and is removed when its view is destroyed.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    CreateOptionsMenu(menu,menuInflater);
                }

                @Override
                public void onPrepareMenu(Menu menu) {
                    //  Do nothing
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception ex){
            // If registration fails, the stack trace is printed and the view is still built, just
            // without the options menu.
            ex.printStackTrace();
        }


        //  Check MF.infantry
        if (mf.infantry==null) {
            // With no infantry loaded, only the error dialog is shown and the bare layout is
            // returned with no listeners. The refresh methods check mf.infantry for the same
            // reason.
            mf.mfc.ShowDialog("FATAL Error IE-C2: Please contact support if this error persists", "error");
            return myrootview;
        }

        //Banner
        if (!mf.mfc.get_Preference("pref_graphicbanner")) {
            // Resource 0 removes the drawable so that the translucent colour set next is what
            // shows.
            myrootview.findViewById(R.id.infantrydetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.infantrydetailbanner).setBackgroundColor(0xbb000000);
        } else {
            myrootview.findViewById(R.id.infantrydetailbanner).setBackgroundResource(R.drawable.detailbackground);
        }

        //Bottom or middle ASCARD
        cardroot = myrootview.findViewById(R.id.ascardroot);
        // Only the value "bottom" moves the card to the lower container; any other value keeps the
        // middle one.
        if (MFCommon.get_PreferenceString("pref_ascard_position", getActivity()).equals("bottom"))
            cardroot = myrootview.findViewById(R.id.ascardroot_bottom);
        ascard = new AlphaStrikeCommon(getActivity(), MFInfantryEditor.db, cardroot, mf.mfc, false, myrootview.findViewById(R.id.showascard), true);
        // The card's initial visibility comes from the stored pref_ascard flag; the toggle button
        // below flips it and saves it again.
        if (MFCommon.get_Preference("pref_ascard", getActivity()))
            cardroot.setVisibility(View.VISIBLE);
        else cardroot.setVisibility(View.GONE);


        ((ImageButton) myrootview.findViewById(R.id.showascard)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // Each tap inverts the visibility, dims the button to 0.5 alpha while the card is
                // shown (1.0 while hidden), and saves the new state so the next onCreateView
                // restores it.
                if (cardroot.getVisibility() == View.VISIBLE) {
                    cardroot.setVisibility(View.GONE);
                    (getView().findViewById(R.id.showascard)).setAlpha(1.0f);
                    MFCommon.set_Preference("pref_ascard", false, getActivity());
                } else {
                    cardroot.setVisibility(View.VISIBLE);
                    (getView().findViewById(R.id.showascard)).setAlpha(0.5f);
                    MFCommon.set_Preference("pref_ascard", true, getActivity());
                }
            }
        });

        // The empty listener makes the inactive overlay clickable, so it absorbs taps meant for
        // the editor beneath it.
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //Name
        mf.SetField(myrootview.findViewById(R.id.name), mf.infantry.get_name());
        mf.SetField(myrootview.findViewById(R.id.varnt), mf.infantry.get_varnt());
        ((EditText) myrootview.findViewById(R.id.name)).addTextChangedListener(new TextWatcher() {

            // The model and the card are updated only when battletechfragment exists. Both the new
            // name and the current variant text are passed to it together.
            public void afterTextChanged(Editable s) {
                if (mf.battletechfragment != null) {
                    mf.battletechfragment.SetName(s.toString(),((EditText) myrootview.findViewById(R.id.varnt)).getText().toString());
                    mf.infantry.set_name(s.toString());
                    ascard.setName(mf.infantry.get_name());
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        ((EditText) myrootview.findViewById(R.id.varnt)).addTextChangedListener(new TextWatcher() {

            // Mirrors the name watcher: both texts go to battletechfragment, and only the variant
            // is stored in the model and the card.
            public void afterTextChanged(Editable s) {
                if (mf.battletechfragment != null) {
                    mf.battletechfragment.SetName(((EditText) myrootview.findViewById(R.id.name)).getText().toString(),s.toString());
                    mf.infantry.set_varnt(s.toString());
                    ascard.setVarnt(mf.infantry.get_varnt());
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        //  Source - Infantrys Tech Base
        sources = DatabaseHandler.getGeneralAdapter_with_ID("select id,name from mechs_owner where id<13;");
        mf.SetCustomSpinner_w_Datasource("", myrootview.findViewById(R.id.source), mf.infantry.get_source(), sources);
        (myrootview.findViewById(R.id.source)).setVisibility(View.GONE);
        (myrootview.findViewById(R.id.source)).setEnabled(false);

        //Era/Tech (IS/ClanMix)
        techs = new ArrayList<String>();
        techs.add("Inner Sphere");
        techs.add("Clan");
        techs.add("Mixed Tech");
        // get_tech must hold a "/" separating tech from year. For "Clan / 3060", the part before
        // the slash, trimmed, is "Clan". Without a slash, substring(0, -1) throws.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tech), mf.infantry.get_tech().substring(0, mf.infantry.get_tech().indexOf("/")).trim(), techs);
        ((Spinner) myrootview.findViewById(R.id.tech)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // The spinner also fires on its first layout. The contains check skips
                // OnTechChange when the stored tech string already names the selected entry; for
                // example, "Inner Sphere / 3050" with "Inner Sphere" selected does nothing.
                if (!mf.infantry.get_tech().contains(parent.getSelectedItem().toString())) {
                    mf.OnTechChange(pos);
                    if (pos == 2) myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
                    else  myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Only two entries, so getTechbase_armor and getTechbase_motivetype must be 0 or 1 here,
        // or get() throws.
        List<String> techs_localised = new ArrayList<String>();
        techs_localised.add("Inner Sphere");
        techs_localised.add("Clan");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_armor), techs_localised.get(mf.infantry.getTechbase_armor()), techs_localised);
        ((Spinner) myrootview.findViewById(R.id.techbase_armor)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // The stored index is compared with the new position so the initial layout
                // callback does not trigger OnTechChange.
                if (mf.infantry.getTechbase_armor() != pos) mf.OnTechChange(pos);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_motivetype), techs_localised.get(mf.infantry.getTechbase_motivetype()), techs_localised);
        ((Spinner) myrootview.findViewById(R.id.techbase_motivetype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                if (mf.infantry.getTechbase_motivetype() != pos) mf.OnTechChange(pos);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // Sets the initial visibility of the mixed-tech row; the tech listener keeps it updated
        // afterwards.
        if (mf.infantry.getTechbase() == 2)
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);

        // The era field shows the text after the slash, trimmed; "Clan / 3060" gives "3060".
        mf.SetField(myrootview.findViewById(R.id.tech_era), mf.infantry.get_tech().substring(mf.infantry.get_tech().indexOf("/") + 1).trim());
        ((EditText) myrootview.findViewById(R.id.tech_era)).setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to Done or Next from the keyboard, or an Enter key-down from hardware,
                // but not to Shift+Enter.
                if ((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || ((event != null) && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        && ((event == null) || !event.isShiftPressed())) {
                    String str = v.getText().toString();
                    // Only a four-character entry that differs from the stored era reaches
                    // OnEraChange. For example, "305" is ignored, yet the field still loses focus
                    // and keeps that text.
                    if (str.length() == 4) {
                        if (!str.equals(Integer.toString(mf.infantry.getTech_era())))
                            mf.OnEraChange(str);
                    }
                    v.clearFocus();
                    // Hides the soft keyboard using the era field's window token after the edit is
                    // confirmed.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.tech_era).getWindowToken(), 0);
                    return true; // Consume the event
                }
                return false;
            }
        });
        ((EditText) myrootview.findViewById(R.id.tech_era)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens a four-digit number dialog that starts at the current era, as
                // an alternative to typing.
                MFCommon.OpenNumberEditDialog(
                        getActivity(),
                        "INTRODUCTION DATE",
                        "Use spinners to set introduction date",
                        4, 0,
                        mf.infantry.getTech_era(), new String[]{},
                        new MFCommon.NumberSelector_Response() {
                            @Override
                            public void HandleResponse(double value) {
                                // The value must be above 2000 and its integer part must differ
                                // from the stored era. For example, 3050.0 becomes 3050 and
                                // triggers a change only if the era is not already 3050. It is
                                // then formatted through mf.dc.
                                if ((value > 2000) && (((int) value) != mf.infantry.getTech_era()))
                                    mf.OnEraChange(mf.dc.format(value));
                            }
                        }
                );
                return true;
            }
        });

        //  Rules
        ruleslevel = new ArrayList<String>();
        // The field ends up pointing at the shared mf.ic.ruleslevel list, not at the new list
        // created just above.
        ruleslevel = mf.ic.ruleslevel;
        // Rules levels start at 1 and list positions at 0, so level 1 maps to index 0 here and
        // position p maps back to level p + 1 in the listener.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rules), mf.ic.ruleslevel.get(mf.infantry.getRuleslevel() - 1), ruleslevel);
        ((Spinner) myrootview.findViewById(R.id.rules)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                if (mf.infantry.getRuleslevel() != (pos + 1)) {
                    // The fractional-accounting row is shown from level 4 upward; position 3 gives
                    // level 4, so the row becomes visible.
                    myrootview.findViewById(R.id.FractionalRow).setVisibility(((pos + 1)<4)?View.GONE:View.VISIBLE);
                    mf.OnRulesChange(pos + 1);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        //  Fractional Accounting
        mf.SetCheckbox(myrootview.findViewById(R.id.fractionalaccounting), mf.infantry.isFractionalaccounting());
        ((CheckBox) myrootview.findViewById(R.id.fractionalaccounting)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only when the box differs from the model, so mf.SetCheckbox setting the
                // same value does not toggle accounting.
                if (mf.infantry.isFractionalaccounting() != isChecked)
                    mf.OnFractionalAccountingChange();
            }
        });


        //  Equipment Ratings
        tech_ratings = mf.ic.getTechRatings(mf.infantry.infantryMotiveType, mf.infantry.infantryArmor);
        // The initial selection comes from the suggested rating. The equipment rating is applied
        // later by RefreshRating.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tech_rating), mf.infantry.getSuggested_rating().tech_level, tech_ratings);
        ((Spinner) myrootview.findViewById(R.id.tech_rating)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // The new tech level is written into the model before OnTechRatingChange runs. Any
                // exception, such as a missing rating object, is swallowed and the spinner keeps
                // its selection.
                String selectedRating = ((Spinner) myrootview.findViewById(R.id.tech_rating)).getSelectedItem().toString();
                try {
                    if (!selectedRating.equals(mf.infantry.getEquipment_rating().tech_level)) {
                        mf.infantry.equipment_rating.tech_level = ((Spinner) myrootview.findViewById(R.id.tech_rating)).getSelectedItem().toString();
                        mf.OnTechRatingChange(selectedRating, 0);
                    }
                } catch (Exception ignore) {

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // There is one availability list per rating slot (1 to 3), each chosen by motive type.
        rating_avail1 = mf.ic.getAvailRatings(mf.infantry.infantryMotiveType, 1);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail1), mf.infantry.getSuggested_rating().avail_rating1, rating_avail1);
        rating_avail2 = mf.ic.getAvailRatings(mf.infantry.infantryMotiveType, 2);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail2), mf.infantry.getSuggested_rating().avail_rating2, rating_avail2);
        rating_avail3 = mf.ic.getAvailRatings(mf.infantry.infantryMotiveType, 3);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail3), mf.infantry.getSuggested_rating().avail_rating3, rating_avail3);

        // The suggest button runs the cost calculation. From a tech rating T and an availability A
        // it builds "T/A" and stores it as both the suggested and the equipment rating. It then
        // redraws every field with RefreshDetail.
        myrootview.findViewById(R.id.availability_suggest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MechCommon.CostResult result = mf.ic.CalculateCost(mf.infantry, getActivity());
                    mf.infantry.setSuggested_rating(new Equipment_Rating(result.techrating + "/" + result.availability));
                    mf.infantry.setEquipment_rating(new Equipment_Rating(result.techrating + "/" + result.availability));
                    // Available-from and era are updated only when introduction parses as an
                    // integer. The tech string on the next lines still gets the raw introduction
                    // text either way.
                    try {
                        mf.infantry.setAvailable_from(Integer.parseInt(result.introduction));
                        mf.infantry.setTech_era(Integer.parseInt(result.introduction));
                    } catch (Exception ignored) {

                    }
                    mf.infantry.set_tech(((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItem().toString() + " / " + result.introduction);
                    String rating = (result.techrating + "/" + result.availability);
                    mf.infantry.set_equipment_rating(rating);
                    RefreshDetail();
                } catch (Exception ex) {
                    // Any failure in the calculation or the model updates only shows this notice;
                    // nothing is rolled back.
                    MFCommon.NotifyUser("Couldn't calculate cost and availability");
                }
            }
        });

        //  Affiliation
        factionList = DatabaseHandler.getMUL_Factions("");
        // Appends an "N/A" faction with id -1 as the last entry, so the unit can have no
        // affiliation while the list stays aligned with factions.
        factionList.add(new Faction(-1, "N/A", "", "", -1, "None", "", "", 0, ""));
        factions = new ArrayList<String>();
        for (Faction f : factionList) factions.add(f.factionname);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.affiliations), mf.infantry.get_affiliation().trim(), factions);
        ((Spinner) myrootview.findViewById(R.id.affiliations)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // The model's affiliation name is compared with the selection so the initial
                // layout callback does not report a change.
                if (!mf.infantry.get_affiliation().equals(parent.getSelectedItem().toString())) mf.OnAffiliationsChange();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        //  custom auto-completor comboboxes
        mf.SetCustomAcField_w_Datasource("select notable from infantrys group by notable;", myrootview.findViewById(R.id.notable), mf.infantry.get_notable(), null);
        mf.SetField(myrootview.findViewById(R.id.overview), mf.infantry.get_overview());
        mf.SetField(myrootview.findViewById(R.id.notes), mf.infantry.get_notes());


        // Picture names from the stock and custom tables, with ".jpg" removed and merged by UNION.
        filenames = DatabaseHandler.getGeneralAdapter(
                "select replace(picturefile,'.jpg','') from infantrys where (picturefile like '%.jpg') " +
                        "UNION " +
                        "select replace(picturefile,'.jpg','') from infantrys_custom where (picturefile like '%.jpg') " +
                        "group by picturefile");
        // "-" at index 0 means no picture. WriteBack saves an empty filename when that position is
        // selected.
        filenames.add(0, "-");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.picturefile), mf.infantry.get_picturefile().replace(".jpg", ""), filenames);
        ((Spinner) myrootview.findViewById(R.id.picturefile)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // The previous bitmap is recycled and cleared before a new download starts, so two
                // images are never held at once.
                String fn = parent.getSelectedItem().toString();
                //	Delete old image
                if (mf.bitmap != null) {
                    mf.bitmap.recycle();
                    mf.bitmap = null;
                }

                // An empty or "-" selection falls back to the fixed name "xx2".
                if (fn.equals("")||fn.equals("-")) fn="xx2";

                //Print Picture
                String url = (MFCommon.PICSELECTOR + "img=" + fn + ".jpg&size=" + mf.mfc.picsize);
                // The image view and both card image links get the same file, so the editor
                // picture and the card stay in step.
                mf.mfc.DownloadImage((ImageView) myrootview.findViewById(R.id.infantryimage), url);
                ascard.setAsimage_lnk(fn + ".jpg");
                ascard.setAsaltimage_lnk(fn + ".jpg");
                ascard.RefreshASImage();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        //Add quirk
        myrootview.findViewById(R.id.designquirk_select).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mf.AddQuirk();
            }
        });
        //Picture select
        ((ImageButton) myrootview.findViewById(R.id.picturefile_select)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mf.GetPictureFromGallery();
            }
        });
        //Summary Field
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        summaries = (LinearLayout)View.inflate(getActivity(), R.layout.editor_infantrysummaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        // Tapping the summary status opens mf's problem list.
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mf.OpenProblemList();
            }
        });


        // A selectedid of -1 leaves the editor inactive, with the overlay showing; any other id
        // shows the form and the summary.
        if (mf.selectedid != -1)
            ActivateEditor();

        // Set last, after every widget and listener is ready.
        mf.detailfragment_active = true;
        return myrootview;

    }

    /**
     * Keeps the save and cancel items so other code can reach them after the menu is inflated.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.infantryeditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    /**
     * Each known action is forwarded to the host activity and returns true; any other id returns
     * false.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bvcalc: {  //  Open  BV Calculator
                mf.OpenBVCalc();
                return true;
            }
            case R.id.action_costcalc: {  //  Open  C-Bill Calculator
                mf.OpenCostCalc();
                return true;
            }
            case R.id.action_cancel: {  //  Cancel
                mf.CancelEditDialog();
                return true;
            }
            case R.id.action_downloadrecsheet: {  //  Record sheet
                mf.PrintInfantryAdhoc();
                return true;
            }
            case R.id.action_save: {  //  Save Infantry
                mf.SaveInfantry();
                return true;
            }
            case R.id.action_textformat: {  //  Export Text
                mf.ShowExport(mf.infantry);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Closes the notable field's suggestion dropdown when state is saved. This needs
        // myrootview, so it assumes onCreateView has run.
        KillAC(((AutoCompleteTextView) myrootview.findViewById(R.id.notable)));
    }

    public void CheckDesignValidity() {
        mf.CheckDesignValidity();
    }

    /**
     * Kill AutoComplete.
     *
     * @param ac the AutoCompleteTextView
     */
    public void KillAC(AutoCompleteTextView ac) {
        // Clears the highlighted suggestion, then closes the dropdown list.
        ac.clearListSelection();
        ac.dismissDropDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            if (mf != null) {
                if (mf.check_existing) {
                    // The validity check is posted one second later on the main thread. The flag
                    // is cleared inside the runnable, so one request gives one check even if
                    // onResume runs again.
                    new Handler(Looper.getMainLooper()).postDelayed((Runnable) () -> {
                        mf.check_existing = false;
                        CheckDesignValidity();
                    }, 1000);
                }
            }
        }
        // Summaries are reprinted on every resume; PrintSummaries itself does nothing when mf or
        // the infantry is null.
        PrintSummaries();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Refresh all fields from the current infantry.
     */
    public void RefreshDetail() {
        if (mf != null) {
            if (mf.infantry != null) {
                mf.SetField(myrootview.findViewById(R.id.name), mf.infantry.get_name());
                mf.SetField(myrootview.findViewById(R.id.varnt), mf.infantry.get_varnt());

                mf.SetCustomSpinner(myrootview.findViewById(R.id.source), mf.infantry.get_source());
                mf.SetCustomSpinner(myrootview.findViewById(R.id.tech), mf.infantry.get_tech().substring(0, mf.infantry.get_tech().indexOf("/")).trim());
                mf.SetField(myrootview.findViewById(R.id.tech_era), mf.infantry.get_tech().substring(mf.infantry.get_tech().indexOf("/") + 1).trim());
                // Base, motive-type and armor labels are looked up in the three-entry techs list
                // by the stored index.
                mf.SetTextField(myrootview.findViewById(R.id.techbase_base), techs.get(mf.infantry.getTechbase_base()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_motivetype), techs.get(mf.infantry.getTechbase_motivetype()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_armor), techs.get(mf.infantry.getTechbase_armor()));
                if (mf.infantry.getTechbase() == 2) myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
                else myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
                //Rules
                mf.SetCustomSpinner(myrootview.findViewById(R.id.rules), mf.ic.ruleslevel.get((mf.infantry.getRuleslevel() - 1)));
                // The fractional row is shown only for rules level 4 and above.
                myrootview.findViewById(R.id.FractionalRow).setVisibility((mf.infantry.getRuleslevel() < 4) ? View.GONE : View.VISIBLE);
                mf.SetCheckbox((CheckBox) myrootview.findViewById(R.id.fractionalaccounting), mf.infantry.isFractionalaccounting());

                // Mass is shown through mf.getMassUnit.
                mf.SetTextField(myrootview.findViewById(R.id.tonnage), mf.getMassUnit(mf.infantry.get_mass(),true));

                //Equipment Ratings
                RefreshRating();

                //Print Cost
                ((TextView) myrootview.findViewById(R.id.cost)).setText(NumberFormat.getNumberInstance().format(mf.infantry.get_cost()) + " C-Bill");

                //Affiliations
                mf.SetCustomSpinner(myrootview.findViewById(R.id.affiliations), mf.infantry.get_affiliation());

                //Notable
                mf.SetField(myrootview.findViewById(R.id.notable), MFCommon.CleanHTML_Fluff(mf.infantry.get_notable(), false, true).toString().replace("N/A", ""));
                mf.SetField(myrootview.findViewById(R.id.notes), MFCommon.CleanHTML_Fluff(mf.infantry.get_notes(), false, true));
                mf.SetTextField(myrootview.findViewById(R.id.extranotes), mf.infantry.get_default_notes());

                RefreshQuirks();

                //Set Picture
                mf.SetCustomSpinner(myrootview.findViewById(R.id.picturefile), mf.infantry.get_picturefile().replace(".jpg", ""));
                // An empty picture name selects the "-" entry at index 0, without animation.
                if (mf.infantry.get_picturefile().length() < 1)
                    ((Spinner) myrootview.findViewById(R.id.picturefile)).setSelection(0, false);

                mf.SetField(myrootview.findViewById(R.id.overview), MFCommon.CleanHTML_Fluff(mf.infantry.get_overview(), false, true).toString().replace("N/A", ""));
                RefreshASCard();
            }
        }

    }

    /**
     * Passes the whole current infantry to the card so it recomputes its values.
     */
    public void RefreshASCard() {
        ascard.RefreshAsData(mf.infantry);
    }

    /**
     * Hides the inactive overlay and shows the summary and the scrolling form; DeactivateEditor
     * does the reverse.
     */
    public void ActivateEditor() {
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.infantrydetailscroll).setVisibility(View.VISIBLE);
    }

    public void DeactivateEditor() {
        myrootview.findViewById(R.id.infantrydetailscroll).setVisibility(View.GONE);
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        (myrootview.findViewById(R.id.summaryfield)).setVisibility(View.GONE);
    }

    /**
     * Copies every widget value into mf.infantry, but only after mf.loadcomplete, so half-filled
     * widgets never overwrite the model. pref_userid must parse as an integer, or this throws.
     */
    public void WriteBack() {
        if (mf.loadcomplete) {
            mf.infantry.set_name(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.name)).getText().toString(), false, false));
            mf.infantry.set_varnt(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.varnt)).getText().toString(), true, false));
            mf.infantry.set_source("My Own Custom");
            mf.infantry.set_owner_id(Integer.parseInt(mf.mfc.get_PreferenceString("pref_userid")));
            // 3145 is the year used when the era field does not parse. The tech string then reads
            // "<tech> / <year>", for example "Clan / 3060".
            int year = 3145;
            try {
                year = Integer.parseInt(((EditText) myrootview.findViewById(R.id.tech_era)).getText().toString());
            } catch (Exception ignored) {

            }
            String tech = ((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItem().toString() + " / " + year;
            mf.infantry.set_tech(tech);
            mf.infantry.setTech_era(year);
            mf.infantry.setTechbase(((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItemPosition());
            // The spinner position selects the rules text, and position + 1 is stored as the
            // numeric level, matching the 1-based mapping used in onCreateView.
            String rules = mf.ic.ruleslevel.get(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition());
            mf.infantry.set_rules(rules);
            mf.infantry.setRuleslevel(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition() + 1);
            mf.infantry.setFractionalaccounting(((CheckBox)myrootview.findViewById(R.id.fractionalaccounting)).isChecked());

            // All four ratings are read from the spinners before the combined string is rebuilt
            // into _equipment_rating.
            mf.infantry.equipment_rating.tech_level = ((Spinner) myrootview.findViewById(R.id.tech_rating)).getSelectedItem().toString();
            mf.infantry.equipment_rating.avail_rating1 = ((Spinner) myrootview.findViewById(R.id.rating_avail1)).getSelectedItem().toString();
            mf.infantry.equipment_rating.avail_rating2 = ((Spinner) myrootview.findViewById(R.id.rating_avail2)).getSelectedItem().toString();
            mf.infantry.equipment_rating.avail_rating3 = ((Spinner) myrootview.findViewById(R.id.rating_avail3)).getSelectedItem().toString();
            mf.infantry.equipment_rating.getNumRatings();
            mf.infantry._equipment_rating = mf.infantry.equipment_rating.getFullRating();

            mf.infantry.set_affiliation(((Spinner) myrootview.findViewById(R.id.affiliations)).getSelectedItem().toString());
            // The affiliation id is taken from factionList at the same position as the selected
            // name, which depends on the two lists sharing one order.
            mf.infantry.setAffiliation_id(factionList.get(((Spinner) myrootview.findViewById(R.id.affiliations)).getSelectedItemPosition()).id);
            // Base techbase is 1 when the lowercased affiliation contains "clan" or "society", and
            // 0 otherwise.
            if (mf.infantry._affiliation.toLowerCase().contains("clan") || mf.infantry._affiliation.toLowerCase().contains("society"))
                mf.infantry.setTechbase_base(1);
            else
                mf.infantry.setTechbase_base(0);

            // For non-mixed tech, base, armor and motive type are all overwritten with the chosen
            // techbase. For example, "Clan Wolf" with Inner Sphere (0) first sets base to 1, then
            // 0. Only Mixed Tech (2) keeps the affiliation-based base and takes armor and motive
            // type from their spinners.
            if (mf.infantry.getTechbase() != 2) {
                mf.infantry.setTechbase_base(mf.infantry.getTechbase());
                mf.infantry.setTechbase_armor(mf.infantry.getTechbase());
                mf.infantry.setTechbase_motivetype(mf.infantry.getTechbase());
            } else {
                mf.infantry.setTechbase_armor(((Spinner) myrootview.findViewById(R.id.techbase_armor)).getSelectedItemPosition());
                mf.infantry.setTechbase_motivetype(((Spinner) myrootview.findViewById(R.id.techbase_motivetype)).getSelectedItemPosition());
            }

            mf.infantry.set_notes(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notes)).getText().toString(), false, true));
            // Apostrophes in overview and notable are replaced with backticks after HTML cleaning.
            mf.infantry.set_overview(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.overview)).getText().toString(), false, true).replace("'", "`"));
            mf.infantry.set_notable(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notable)).getText().toString(), false, true).replace("'", "`"));

            // Position 0 ("-") saves an empty filename; any other entry saves its name plus
            // ".jpg".
            String nfn = "";
            if (((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItemPosition() != 0)
                nfn = ((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItem().toString() + ".jpg";
            mf.infantry.set_picturefile(nfn);

        }
    }

    /**
     * Print entire what's possible onto summary fields.
     */
    public void PrintSummaries() {
        if (mf != null) {
            if (mf.infantry != null) {
                //Print Cost
                ((TextView) myrootview.findViewById(R.id.cost)).setText(NumberFormat.getNumberInstance().format(mf.infantry.get_cost()) + " C-Bill");
                //Availability
                mf.SetTextField(myrootview.findViewById(R.id.availabile_from), "First possible introduction date: " + Integer.toString(mf.infantry.available_from));
                // When that year is later than the chosen era, for example available_from 3067
                // with tech_era 3060, the label switches to its warning colour; otherwise it uses
                // the normal one.
                if (mf.infantry.available_from > mf.infantry.tech_era)
                    ((TextView) myrootview.findViewById(R.id.availabile_from)).setTextColor(0xFFA00000);
                else
                    ((TextView) myrootview.findViewById(R.id.availabile_from)).setTextColor(0xDE000000);
                //******************
                //    PROBLEMS    **
                //******************
                mf.PrintSummaries(summaries);


            }
        }

    }

    /**
     * After a change to motive type or armor, the four rating lists are refilled in place and each
     * spinner adapter is notified. RefreshRating then reselects the model's ratings and the
     * fractional checkbox is resynced.
     */
    public void ConfigChange() {
        tech_ratings.clear();
        tech_ratings.addAll(mf.ic.getTechRatings(mf.infantry.infantryMotiveType, mf.infantry.infantryArmor));
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.tech_rating)).getAdapter()).notifyDataSetChanged();
        rating_avail1.clear();
        rating_avail1.addAll(mf.ic.getAvailRatings(mf.infantry.infantryMotiveType, 1));
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.rating_avail1)).getAdapter()).notifyDataSetChanged();
        rating_avail2.clear();
        rating_avail2.addAll(mf.ic.getAvailRatings(mf.infantry.infantryMotiveType, 2));
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.rating_avail2)).getAdapter()).notifyDataSetChanged();
        rating_avail3.clear();
        rating_avail3.addAll(mf.ic.getAvailRatings(mf.infantry.infantryMotiveType, 3));
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.rating_avail3)).getAdapter()).notifyDataSetChanged();
        RefreshRating();
        mf.SetCheckbox((CheckBox) myrootview.findViewById(R.id.fractionalaccounting), mf.infantry.isFractionalaccounting());
    }

    /**
     * Reloads the picture list with utype=0 applied to the stock table. It re-adds "-" at index 0
     * so position 0 still means no picture, then redraws everything.
     */
    public void RefreshPictures() {
        List<String> filtered_filenames = DatabaseHandler.getGeneralAdapter(
                "select replace(picturefile,'.jpg','') from infantrys where (picturefile like '%.jpg') and (utype=0) " +
                        "UNION " +
                        "select replace(picturefile,'.jpg','') from infantrys_custom where (picturefile like '%.jpg') " +
                        "group by picturefile");
        filenames.clear();
        filenames.addAll(filtered_filenames);
        filenames.add(0, "-");
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
        RefreshDetail();
    }

    /**
     * Rebuilds the quirk rows from scratch. An empty list gets a single "None" row with no
     * background and no remove button.
     */
    public void RefreshQuirks() {
        ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).removeAllViews();
        int i = 0;
        if (mf.infantry.design_quirks.size() == 0) {
            LinearLayout nq = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
            nq.findViewById(R.id.quirk).setBackgroundResource(0);
            mf.SetTextField(nq.findViewById(R.id.quirklabel), "None");
            nq.findViewById(R.id.remove_quirk).setVisibility(View.GONE);

            ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(nq);
        } else {
            for (DesignQuirk quirk : mf.infantry.design_quirks) {
                LinearLayout nq = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
                // Quirks with a negative qtype get the red background.
                if (quirk.qtype < 0)
                    nq.findViewById(R.id.quirk).setBackgroundResource(R.drawable.squarebg_red);
                int value = -1;
                try {
                    value = Integer.parseInt(quirk.value);
                } catch (Exception ignored) {
                }
                // A value that isn't an integer stays -1 and shows "Var". Otherwise the value
                // times qtype is shown; for example, value "2" with qtype -1 reads "(-2)".
                String vstr = ((value<0)?"Var":Integer.toString(value * quirk.qtype));
                mf.SetTextField(nq.findViewById(R.id.quirklabel), quirk.quirk + " (" + vstr + ")");
                // The row's tag is its index in design_quirks; the remove and long-press handlers
                // use it to find their quirk.
                nq.setTag(Integer.valueOf(i));
                nq.findViewById(R.id.remove_quirk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The remove button finds its row two parents up and reads that row's
                            // tag. After removing the quirk it repacks _design_quirks and
                            // rebuilds, so the remaining rows get fresh indices.
                            int lid = (Integer) ((LinearLayout) v.getParent().getParent()).getTag();
                            mf.infantry.design_quirks.remove(lid);
                            mf.infantry._design_quirks = DesignQuirk.RepackDesignQuirks(mf.infantry.design_quirks);
                            RefreshQuirks();
                        } catch (Exception ignored) {
                        }
                    }
                });
                nq.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            // A long press on a row opens the quirk whose id is at that row's
                            // tagged index; errors are ignored.
                            int lid = (Integer) v.getTag();
                            MFCommon.ShowQuirk(mf.infantry.design_quirks.get(lid).id, getActivity());
                        } catch (Exception ignored) {
                        }
                        return true;
                    }
                });

                ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(nq);
                i++;
            }
        }
    }

    /**
     * Reselects the tech-rating spinner and the three availability spinners from the model's
     * equipment rating.
     */
    public void RefreshRating() {

        //Equipment Ratings
        mf.SetCustomSpinner(myrootview.findViewById(R.id.tech_rating), mf.infantry.equipment_rating.tech_level);
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail1), mf.infantry.getEquipment_rating().avail_rating1);
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail2), mf.infantry.getEquipment_rating().avail_rating2);
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail3), mf.infantry.getEquipment_rating().avail_rating3);
    }
}

/*
 * Builds and runs the basic-data page of the mech editor. The page holds the name, tech, config,
 * rules, tonnage, manufacturers, fluff texts, picture, design quirks and an Alpha Strike card.
 * onCreateView inflates the form, fills it from mf.mech of the hosting MFMechEditor activity, and
 * wires listeners that pass tech, sub-techbase, config, rules, mass and accounting changes to the
 * activity's matching On…Change methods. Name and variant edits go to mf.mech on each keystroke,
 * but most other fields are copied back only when WriteBack runs. RefreshDetail does the reverse
 * on the views already built. Every method that looks up views needs onCreateView to have set
 * myrootview first.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no mech data of its own beyond the lists that feed its spinners; the object being edited
 * is mf.mech, which lives on the activity, so changes made here are seen through that shared
 * reference.
 */
public class MechEditorFragment extends Fragment implements Serializable {
    public static final String ARG_SECTION_NUMBER = "section_number";

    private static final long serialVersionUID = 1L;

    /**
     * Container of the Alpha Strike card; onCreateView picks the top or bottom container from the
     * pref_ascard_position preference, and the showascard button shows or hides it.
     */
    @Nullable
    LinearLayout cardroot;
    /**
     * Root of the inflated layout; every view lookup in this class goes through it, so the public
     * refresh and write-back methods need onCreateView to have run first.
     */
    View myrootview;
    /**
     * Set in onCreateView by casting the hosting activity; all shared state (mech, db, bitmap,
     * sibling fragments) is reached through it.
     */
    MFMechEditor mf;

    MenuItem savebutton;
    LinearLayout summaries;

    /**
     * Tonnage range for the list; ConfigChange resets minmass to 10 and maxmass to the config's
     * sheavymaxmass, and WriteBack falls back to maxmass when the tonnage text can't be parsed.
     */
    int minmass = 20;
    int maxmass = 100;
    DecimalFormat dc = MFCommon.dc;
    List<IdValuePair> sources;
    /**
     * Starts as a fixed-size view of MechCommon.TECHS; onCreateView replaces it with a growable
     * ArrayList copy, and RefreshDetail indexes it with the stored sub-techbase values.
     */
    List<String> techs = Arrays.asList(MechCommon.TECHS);
    /**
     * Picture names without the .jpg suffix, with "-" at index 0 meaning no picture;
     * RefreshPictures refills this same list object so the spinner's adapter sees the change.
     */
    List<String> filenames;
    /**
     * Entries of the form "20 t"; filled in onCreateView and rebuilt in place by ConfigChange.
     */
    List<String> tons;
    MenuItem cancelbutton;
    /**
     * Ends up pointing at mf.mc.ruleslevel; spinner position p stands for rules level p + 1
     * throughout this class.
     */
    List<String> ruleslevel;
    AlphaStrikeCommon ascard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
    * ---------------------------------------------------------------------------------------------
    * onCreateView
    * ---------------------------------------------------------------------------------------------
    * */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        myrootview = inflater.inflate(R.layout.mecheditorfragment, container, false);
        // The cast assumes the host is an MFMechEditor; every later access through mf depends on
        // it.
        mf = (MFMechEditor)getActivity();
        try{
            // The provider is tied to the view lifecycle at RESUMED, so the menu items are added
            // while the view is resumed and removed when it pauses or is destroyed; any exception
            // is printed and skipped, so the form still builds without a menu.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    CreateOptionsMenu(menu,menuInflater);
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
        }catch (Exception e){e.printStackTrace();}

        // A missing mech is replaced by a new MechDetail for the user id in pref_userid; that
        // preference must hold an integer string or parseInt throws NumberFormatException.
        if (mf.mech == null) {mf.mech = new MechDetail(Integer.parseInt(MFCommon.get_PreferenceString("pref_userid",getActivity())));}
        // Progress messages throughout this class are written only when mf.user_ttl equals 99.
        if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","MechEditorFragment onCreateView starts");}

        // With pref_graphicbanner off, the drawable is cleared and a black colour with alpha 0xBB
        // (187 of 255) is used instead.
        if (!(mf.mfc.get_Preference("pref_graphicbanner"))) {
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
        } else {myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.detailbackground);;}

        //Summarystatus--------------------------------------------------------------------------
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // The summary layout is inflated fresh and kept in summaries, which PrintSummaries hands
        // to mf.PrintSummaries; the container is emptied first so a recreated view holds only one
        // copy.
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        // Tapping the status summary opens the activity's problem list.
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {mf.OpenProblemList();}});


        //ASCARD---------------------------------------
        cardroot = myrootview.findViewById(R.id.ascardroot);
        // Any preference value other than "bottom" keeps the top container.
        if (MFCommon.get_PreferenceString("pref_ascard_position",getActivity()).equals("bottom")) {cardroot = myrootview.findViewById(R.id.ascardroot_bottom);}
        ascard = new AlphaStrikeCommon(getActivity(), mf.db, cardroot, mf.mfc, false, myrootview.findViewById(R.id.showascard),true);
        if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","Alpha Strike card created");}
        // Initial visibility follows pref_ascard; the toggle button below writes that preference
        // back.
        if (MFCommon.get_Preference("pref_ascard",getActivity())) {cardroot.setVisibility(View.VISIBLE);}
        else {cardroot.setVisibility(View.GONE);}

        myrootview.findViewById(R.id.showascard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button plays its animation on every tap before the card is toggled.
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // Each tap flips the card's visibility and stores the new state in pref_ascard;
                // the button is dimmed to alpha 0.5 while the card is shown and restored to 1 when
                // it is hidden.
                if (cardroot.getVisibility()==View.VISIBLE) {cardroot.setVisibility(View.GONE); ((ImageButton)getView().findViewById(R.id.showascard)).setAlpha((float)1);MFCommon.set_Preference("pref_ascard", false, getActivity());}
                else {cardroot.setVisibility(View.VISIBLE); ((ImageButton)getView().findViewById(R.id.showascard)).setAlpha((float)0.5); MFCommon.set_Preference("pref_ascard", true, getActivity());}
            }});

        //inactive
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
            // Registering a listener makes the overlay clickable, so while it covers the form it
            // consumes taps instead of letting them reach the fields beneath.
            @Override
            public void onClick(View v) {
                //do nothing on this
            }
        });

        //basic datafield-----------------------
        mf.SetField(myrootview.findViewById(R.id.name), mf.mech.get_name());
        mf.SetField(myrootview.findViewById(R.id.varnt), mf.mech.get_varnt());

        ((EditText) myrootview.findViewById(R.id.name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Nothing happens until both mf.battletechfragment and mf.criticalfragment exist;
                // then each keystroke sends the new name with the current variant text to both
                // fragments, stores it in mf.mech and updates the card. Before that point
                // WriteBack is the only path that copies the field.
                if ((mf.battletechfragment!=null)&&(mf.criticalfragment!=null)) {
                    mf.battletechfragment.SetName(s.toString(),((EditText)myrootview.findViewById(R.id.varnt)).getText().toString());
                    mf.criticalfragment.SetName(s.toString(),((EditText)myrootview.findViewById(R.id.varnt)).getText().toString());
                    mf.mech.set_name(s.toString());
                    ascard.setName(mf.mech.get_name());
                }
            }
        });

        ((EditText)myrootview.findViewById(R.id.varnt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pairing as the name watcher, with the current name text and the new
                // variant, and the variant stored in mf.mech and on the card.
                if ((mf.battletechfragment!=null)&&(mf.criticalfragment!=null)) {mf.battletechfragment.SetName(((EditText)myrootview.findViewById(R.id.name)).getText().toString(),s.toString());
                    mf.criticalfragment.SetName(((EditText)myrootview.findViewById(R.id.name)).getText().toString(),s.toString());
                    mf.mech.set_varnt(s.toString());
                    ascard.setVarnt(mf.mech.get_varnt());
                }
            }
        });

        //source
        sources=mf.db.getGeneralAdapter_with_ID("select id,name from mechs_owner where id<13;");
        // Only owners with id below 13 are loaded; the spinner is then hidden and disabled, and
        // WriteBack always stores "My Own Custom" whatever is selected here.
        mf.SetCustomSpinner_w_Datasource("",myrootview.findViewById(R.id.source), mf.mech.get_source(),sources);

        ((Spinner) myrootview.findViewById(R.id.source)).setVisibility(View.GONE);
        myrootview.findViewById(R.id.source).setEnabled(false);

        //tech
        techs = new ArrayList<String>();for (String t:MechCommon.TECHS) {techs.add(t);}
        // The stored tech has the form "<tech> / <year>", and the text before the slash, trimmed,
        // presets the spinner; for "A / 3145" that is "A". A stored value without a slash makes
        // indexOf return -1 and substring throw.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tech), mf.mech.get_tech().substring(0,mf.mech.get_tech().indexOf("/")).trim(),techs);

        ((Spinner) myrootview.findViewById(R.id.tech)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // The callback is skipped when the chosen text already appears in the stored tech
                // string, which covers the call fired when the preset selection is first laid out;
                // otherwise mf.OnTechChange gets the position, and only position 2 shows the
                // per-component techbase row.
                if (!(mf.mech.get_tech().contains(parent.getSelectedItem().toString())))  {
                    mf.OnTechChange(pos,true);
                    if (pos==2) {myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);}
                    else myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {      }
        } );

        // The sub-techbase spinners offer only the first two TECHS entries, so stored sub-techbase
        // values 0 and 1 map directly to positions; a stored value of 2 or more would be out of
        // range for t.get.
        List<String> t = new ArrayList<String>();
        for (int i=0;i<2;i++){t.add(MechCommon.TECHS[i]);}

        //subtechkembe intenal
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_internal), t.get(mf.mech.getTechbase_internal()),t);

        ((Spinner) myrootview.findViewById(R.id.techbase_internal)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Each sub-techbase listener acts only when the position differs from the stored
                // value, and passes OnSubTechChange the new position, the spinner id and the
                // previous value; gyro, engine, heat sink, targeting, myomer, movement options and
                // armor below follow the same pattern.
                if (mf.mech.getTechbase_internal()!=pos)  {mf.OnSubTechChange(pos, false, R.id.techbase_internal, mf.mech.getTechbase_internal());}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {      }
        } );
        //subtech of gyro
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_gyro), t.get(mf.mech.getTechbase_gyro()),t);

        ((Spinner) myrootview.findViewById(R.id.techbase_gyro)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                if (mf.mech.getTechbase_gyro()!=pos) {mf.OnSubTechChange(pos, false, R.id.techbase_gyro, mf.mech.getTechbase_gyro() );}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {      }
        } );
        //subtech of engine
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_engine), t.get(mf.mech.getTechbase_engine()),t);

        ((Spinner) myrootview.findViewById(R.id.techbase_engine)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                if (mf.mech.getTechbase_engine()!=pos) {mf.OnSubTechChange(pos, false, R.id.techbase_engine, mf.mech.getTechbase_engine() );}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        } );
        //subtechkembe heatsink
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_heatsink), t.get(mf.mech.getTechbase_heatsink()),t);

        ((Spinner) myrootview.findViewById(R.id.techbase_heatsink)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                if (mf.mech.getTechbase_heatsink()!=pos) {mf.OnSubTechChange(pos, false, R.id.techbase_heatsink, mf.mech.getTechbase_heatsink() );}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        } );

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_targeting), t.get(mf.mech.getTechbase_targeting()),t);

        ((Spinner) myrootview.findViewById(R.id.techbase_targeting)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                if (mf.mech.getTechbase_targeting()!=pos) {mf.OnSubTechChange(pos, false, R.id.techbase_targeting, mf.mech.getTechbase_targeting() );}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        } );

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_myomer), t.get(mf.mech.getTechbase_myomer()),t);

        ((Spinner) myrootview.findViewById(R.id.techbase_myomer)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                if (mf.mech.getTechbase_myomer()!=pos) {mf.OnSubTechChange(pos, false, R.id.techbase_myomer, mf.mech.getTechbase_myomer() );}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        } );

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_movementoptions), t.get(mf.mech.getTechbase_movementoptions()),t);

        ((Spinner) myrootview.findViewById(R.id.techbase_movementoptions)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                if (mf.mech.getTechbase_movementoptions()!=pos) {mf.OnSubTechChange(pos, false, R.id.techbase_movementoptions, mf.mech.getTechbase_movementoptions() );}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        } );

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_armor), t.get(mf.mech.getTechbase_armor()),t);

        ((Spinner) myrootview.findViewById(R.id.techbase_armor)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                if (mf.mech.getTechbase_armor()!=pos) {mf.OnSubTechChange(pos, false, R.id.techbase_armor, mf.mech.getTechbase_armor() );}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        } );

        // Initial visibility of the per-component row follows the stored techbase, matching what
        // the tech listener sets on later changes.
        if (mf.mech.getTechbase()==2) {myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);} else myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);

        //subtech-----------------------------
        mf.SetField(myrootview.findViewById(R.id.tech_era), mf.mech.get_tech().substring(mf.mech.get_tech().indexOf("/") + 1).trim());

        ((EditText) myrootview.findViewById(R.id.tech_era)).addTextChangedListener(new TextWatcher() {

            // The era watcher reacts to nothing; the year is read from this field only in
            // WriteBack, which falls back to 3145 when the text isn't a number.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //config
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.config), mf.mech.get_config(),mf.mc.getMechConfigs());
        ((Spinner) myrootview.findViewById(R.id.config)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Compares by text, so the preset callback and reselecting the current config
                // don't call mf.OnConfigChange.
                if (!(mf.mech.get_config().equals(parent.getSelectedItem().toString()))) {
                    mf.OnConfigChange(parent.getSelectedItem().toString());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        } );

        //rules
        ruleslevel= new ArrayList<String>();

        // The spinner below gets mf.mc.ruleslevel itself, so this field and the activity's list
        // are the same object.
        ruleslevel=mf.mc.ruleslevel;

        // Stored rules levels start at 1 while list positions start at 0, so level 3 presets
        // position 2.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rules), mf.mc.ruleslevel.get(mf.mech.getRuleslevel()-1),ruleslevel);
        ((Spinner) myrootview.findViewById(R.id.rules)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Example: choosing position 3 gives level 4, shows FractionalRow and calls
                // OnRulesChange(4); positions 0 to 2 hide the row, and WriteBack clears fractional
                // accounting below level 4.
                if (mf.mech.getRuleslevel()!=pos+1)  {
                    if (pos <3) {myrootview.findViewById(R.id.FractionalRow).setVisibility(View.GONE);} else {myrootview.findViewById(R.id.FractionalRow).setVisibility(View.VISIBLE);}
                    mf.OnRulesChange(pos+1);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        } );


        mf.SetCheckbox(myrootview.findViewById(R.id.fractionalaccounting),mf.mech.isFractionalaccounting());
        ((CheckBox) myrootview.findViewById(R.id.fractionalaccounting)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only when the box disagrees with mf.mech, so re-setting the stored value,
                // as RefreshDetail does after the listener exists, triggers no change call.
                if (mf.mech.isFractionalaccounting()!=isChecked) {mf.OnFractionalAccountingChange();}
            }
        });


        // Builds 17 entries from "20 t" to "100 t" in steps of 5; the stored mass is preset as its
        // number plus " t", so a mass outside this range or not a multiple of 5 has no matching
        // entry.
        tons = new ArrayList<String>(); for (int i=20;i<=100;i=i+5) {tons.add(i+ " t");}
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tonnage), Integer.toString(mf.mech.get_mass()) + " t",tons);
        ((Spinner) myrootview.findViewById(R.id.tonnage)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // The selected entry's text such as "55 t" is parsed to the tonnage, so the
                // mapping holds for the initial 20 t list and for the list ConfigChange builds
                // from 10 t. The comparison skips the callback fired when the stored mass is
                // already selected.
                int mass = Integer.parseInt(parent.getSelectedItem().toString().replace("t", "").trim());
                if (mf.mech.get_mass()!=mass) {
                    mf.OnMassChange(mass);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        } );

        //chassistype------------------------------
        mf.SetCustomAcField_w_Datasource("select chassistype from mechs where utype=0 group by chassistype;", myrootview.findViewById(R.id.chassistype),mf.mech.get_chassistype(),null);
        //engine----------------------------------------------------
        mf.SetCustomAcField_w_Datasource("select enginename from mechs where utype=0 group by enginename;", myrootview.findViewById(R.id.enginename),mf.mech.get_enginename(),null);

        //jumpjetmanufacturer----------------------------
        mf.SetCustomAcField_w_Datasource("select jumpjetmanufacturer from mechs where utype=0 group by jumpjetmanufacturer;", myrootview.findViewById(R.id.jumpjetmanufacturer),mf.mech.get_jumpjetmanufacturer(),null);

        //Armor Manufacturer-----------------------
        mf.SetCustomAcField_w_Datasource("select armor_manufacturer from mechs where utype=0 group by armor_manufacturer;", myrootview.findViewById(R.id.armor_manufacturer),mf.mech.get_armor_manufacturer(),null);

        //mech manufacturer------------------------
        mf.SetCustomAcField_w_Datasource("select manufacturer from mechs where utype=0 group by manufacturer;", myrootview.findViewById(R.id.manufacturer),mf.mech.get_manufacturer(),null);

        //location-------------------
        mf.SetCustomAcField_w_Datasource("select location from mechs where utype=0 group by location;", myrootview.findViewById(R.id.location),mf.mech.get_location(),null);

        //com-------------------------------
        mf.SetCustomAcField_w_Datasource("select communicationsystem from mechs where utype=0 group by communicationsystem;", myrootview.findViewById(R.id.communicationsystem),mf.mech.get_communicationsystem(),null);

        //targetingsystem-----------------------
        mf.SetCustomAcField_w_Datasource("select targetingsystem from mechs where utype=0 group by targetingsystem;", myrootview.findViewById(R.id.targetingsystem),mf.mech.get_targetingsystem(),null);

        //overview--------------------------------------------------------------------
        mf.SetField(myrootview.findViewById(R.id.overview),mf.mech.get_overview());

        //capabilities---------------------------------------------------------------------
        mf.SetField(myrootview.findViewById(R.id.capabilities),mf.mech.get_capabilities() );

        //deployment-----------------------------------------------------------
        mf.SetField(myrootview.findViewById(R.id.deployment),mf.mech.get_deployment());

        //variant----------------------------------------------------------
        mf.SetField(myrootview.findViewById(R.id.variants),mf.mech.get_variants() );

        //battlehistory--------------------------------------------------------------------------
        mf.SetField(myrootview.findViewById(R.id.battlehistory), mf.mech.get_battlehistory());

        //notable----------------------------------------------------------------------
        mf.SetField(myrootview.findViewById(R.id.notable),mf.mech.get_notable());
        if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","Basic data spinners set");}

        // Collects picture names from both mech tables, restricted to utype 0 and .jpg files, with
        // the suffix stripped; UNION drops names that occur more than once.
        filenames = mf.db.getGeneralAdapter("select replace(picturefile,'.jpg','') from mechs where (picturefile like '%.jpg') and (utype=0) UNION select replace(picturefile,'.jpg','') from mechs_custom where (picturefile like '%.jpg') and (utype=0) group by picturefile");
        // The "-" entry at position 0 stands for no picture: WriteBack stores an empty file name
        // for it and the listener loads the fallback image.
        filenames.add(0,"-");

        // The stored file name is matched without its suffix, so "abc.jpg" presets "abc".
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.picturefile), mf.mech.get_picturefile().replace(".jpg",""),filenames);
        if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","Picture file spinner set");}

            ((Spinner)myrootview.findViewById(R.id.picturefile)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                    String pic = parent.getSelectedItem().toString();
                    if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","picturefile spinner onitemselected");}

                    // The previous bitmap is recycled and the field cleared before a new image is
                    // requested, so its pixels are freed and later checks find null rather than a
                    // recycled bitmap.
                    if (mf.bitmap != null) {
                        mf.bitmap.recycle();
                        mf.bitmap=null;
                    }
                    if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","bitmap recycled");}

                    // Both an empty entry and "-" fall back to the file name xx2.
                    if ((pic.equals(""))||(pic.equals("-"))) {pic="xx2";}
                    // Example: pic "abc" gives MFCommon.PICSELECTOR followed by
                    // "img=abc.jpg&size=" and mf.mfc.picsize.
                    String imageUri = MFCommon.PICSELECTOR + "img="+pic+".jpg&size=" + mf.mfc.picsize;
                    if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","picfile:"+imageUri);}
                    // The download targets the main mech image view; the card image is updated
                    // separately below.
                    mf.mfc.DownloadImage((ImageView) myrootview.findViewById(R.id.mechimage),imageUri );

                    if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","download image started");}
                    // The card gets the same file for its main and alternate image links and is
                    // then told to reload its image.
                    ascard.setAsimage_lnk(pic+".jpg");ascard.setAsaltimage_lnk(pic+".jpg");
                    if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","AS Image values refreshed");}
                    ascard.RefreshASImage();
                    if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","ascard.RefreshASImage() called");}
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {    }
            } );

        // Adding a quirk is left to the activity; this fragment only redraws the list through
        // RefreshQuirks.
        myrootview.findViewById(R.id.designquirk_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.AddQuirk();
            }
        });

        ((ImageButton)myrootview.findViewById(R.id.picturefile_select)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.GetPictureFromGallery();
            }
        });

        // Unless mf.selectedid is -1, the form is revealed at once through ActivateEditor;
        // otherwise the layout's initial visibility is kept until ActivateEditor is called later.
        if (mf.selectedid!=-1) {
            ActivateEditor();
        }

        if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","onCreateView finished");}
        mf.detailfragment_active=true;
        return myrootview;
    }

    //Options menu handling-------------------------------------------------------------------------
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps references to the save and cancel items so they can be reached after the menu is
        // built.
        inflater.inflate(R.menu.mecheditorfragment, menu);
        savebutton=menu.findItem(R.id.action_save);
        cancelbutton=menu.findItem(R.id.action_cancel);
    }
    /**
     * Every handled item is delegated to the activity and returns true, with the text export given
     * mf.mech; any other id returns false.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_downloadrecsheet:mf.PrintMechAdhoc();return true;
            case R.id.action_save:mf.SaveMech();return true;
            case R.id.action_bvcalc: mf.OpenBVCalc();return true;
            case R.id.action_costcalc: mf.OpenCostCalc();return true;
            case R.id.action_cancel: mf.CancelEditDialog();return true;
            case R.id.action_textformat: mf.ShowExport(mf.mech);return true;


            default: return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Open autocomplete dropdowns are dismissed before the state is saved, for each of the
        // eight autocomplete fields; each id must be an AutoCompleteTextView or the cast throws.
        super.onSaveInstanceState(outstate);
        KillAC(((AutoCompleteTextView)myrootview.findViewById(R.id.chassistype)));
        KillAC(((AutoCompleteTextView)myrootview.findViewById(R.id.chassistype)));
        KillAC(((AutoCompleteTextView)myrootview.findViewById(R.id.enginename)));
        KillAC(((AutoCompleteTextView)myrootview.findViewById(R.id.jumpjetmanufacturer)));
        KillAC(((AutoCompleteTextView)myrootview.findViewById(R.id.armor_manufacturer)));
        KillAC(((AutoCompleteTextView)myrootview.findViewById(R.id.manufacturer)));
        KillAC(((AutoCompleteTextView)myrootview.findViewById(R.id.location)));
        KillAC(((AutoCompleteTextView)myrootview.findViewById(R.id.communicationsystem)));
        KillAC(((AutoCompleteTextView)myrootview.findViewById(R.id.targetingsystem)));

    }
    /**
     * Clears the highlighted suggestion first and then hides the popup.
     */
    public void KillAC(AutoCompleteTextView ac) {
        ac.clearListSelection();
        ac.dismissDropDown();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Summaries are recomputed every time the fragment resumes, so totals reflect edits made
        // while it was paused.
        PrintSummaries();
        if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment","onResume finished");}
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /*
     * ---------------------------------------------------------------------------------------------
     * RefreshDetail
     * ---------------------------------------------------------------------------------------------
     */

    public void RefreshDetail()
    {
        // Returns early without an activity or mech; otherwise the views must already exist,
        // because every lookup goes through myrootview.
        if ((mf==null) || (mf.mech==null)) { return;}
        if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment.RefreshDetail","Refreshing details");}
        //detail values

        //basic datafield-----------------------
        mf.SetField(myrootview.findViewById(R.id.name), mf.mech.get_name());
        // Re-selects values in the adapters onCreateView built rather than rebuilding them.
        // Autocomplete texts are decoded with fromHtml to undo WriteBack's htmlEncode, and fluff
        // texts pass through CleanHTML_Fluff with "N/A" removed.
        mf.SetField(myrootview.findViewById(R.id.varnt), mf.mech.get_varnt());
        mf.SetCustomSpinner(myrootview.findViewById(R.id.source), mf.mech.get_source());
        //tech
        mf.SetCustomSpinner(myrootview.findViewById(R.id.tech), mf.mech.get_tech().substring(0,mf.mech.get_tech().indexOf("/")).trim());
        //subtech-----------------------------
        mf.SetField(myrootview.findViewById(R.id.tech_era), mf.mech.get_tech().substring(mf.mech.get_tech().indexOf("/") + 1).trim());
        // techs holds every TECHS entry and its first two match the sub-techbase lists, so the
        // stored index selects the same text. After these spinners, the per-component row is shown
        // only when techbase is 2 and the config name doesn't contain IndustriMech.
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_internal), techs.get(mf.mech.getTechbase_internal()));
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_gyro), techs.get(mf.mech.getTechbase_gyro()));
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_engine), techs.get(mf.mech.getTechbase_engine()));
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_heatsink), techs.get(mf.mech.getTechbase_heatsink()));
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_targeting), techs.get(mf.mech.getTechbase_targeting()));
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_myomer), techs.get(mf.mech.getTechbase_myomer()));
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_movementoptions), techs.get(mf.mech.getTechbase_movementoptions()));
        mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_armor), techs.get(mf.mech.getTechbase_armor()));
        //mixedtech row control
        if ((mf.mech.getTechbase()==2)&&((mf.mech.getTechbase()==0)||(!(mf.mech.get_config().contains("IndustriMech")))))  {myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);}
        else myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);


        //config
        mf.SetCustomSpinner(myrootview.findViewById(R.id.config), mf.mech.get_config());
        //rules
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rules), mf.mc.ruleslevel.get(mf.mech.getRuleslevel()-1));

        mf.SetCheckbox(myrootview.findViewById(R.id.fractionalaccounting),mf.mech.isFractionalaccounting());
        // Same threshold as the rules listener: levels 1 to 3 hide FractionalRow and level 4 and
        // up show it.
        if (mf.mech.getRuleslevel()<4) {myrootview.findViewById(R.id.FractionalRow).setVisibility(View.GONE);} else {myrootview.findViewById(R.id.FractionalRow).setVisibility(View.VISIBLE);}
        //mass
        mf.SetCustomSpinner(myrootview.findViewById(R.id.tonnage), Integer.toString(mf.mech.get_mass()) + " t");

        //chassistype------------------------------
        mf.SetCustomAcField(myrootview.findViewById(R.id.chassistype),MFCommon.fromHtml(mf.mech.get_chassistype()).toString());
        //engine----------------------------------------------------
        mf.SetCustomAcField(myrootview.findViewById(R.id.enginename),MFCommon.fromHtml(mf.mech.get_enginename()).toString());

        //jumpjetmanufacturer----------------------------
        mf.SetCustomAcField(myrootview.findViewById(R.id.jumpjetmanufacturer),MFCommon.fromHtml(mf.mech.get_jumpjetmanufacturer()).toString());

        //Armor Manufacturer-----------------------
        mf.SetCustomAcField(myrootview.findViewById(R.id.armor_manufacturer),MFCommon.fromHtml(mf.mech.get_armor_manufacturer()).toString());

        //mech manufacturer------------------------
        mf.SetCustomAcField(myrootview.findViewById(R.id.manufacturer),MFCommon.fromHtml(mf.mech.get_manufacturer()).toString());

        //location-------------------
        mf.SetCustomAcField(myrootview.findViewById(R.id.location),MFCommon.fromHtml(mf.mech.get_location()).toString());

        //com-------------------------------
        mf.SetCustomAcField(myrootview.findViewById(R.id.communicationsystem),MFCommon.fromHtml(mf.mech.get_communicationsystem()).toString());

        //targetingsystem-----------------------
        mf.SetCustomAcField(myrootview.findViewById(R.id.targetingsystem),MFCommon.fromHtml(mf.mech.get_targetingsystem()).toString());

        //overview-----*****************************
        mf.SetField(myrootview.findViewById(R.id.overview),MFCommon.CleanHTML_Fluff(mf.mech.get_overview(),false,true).replace("N/A",""));

        //capabilities
        mf.SetField(myrootview.findViewById(R.id.capabilities),MFCommon.CleanHTML_Fluff(mf.mech.get_capabilities(),false,true).toString().replace("N/A",""));

        //deployment-----------------------------------**********************************
        mf.SetField(myrootview.findViewById(R.id.deployment),MFCommon.CleanHTML_Fluff(mf.mech.get_deployment(),false,true).toString().replace("N/A",""));

        //variant----------------------------------------------------
        mf.SetField(myrootview.findViewById(R.id.variants),MFCommon.CleanHTML_Fluff(mf.mech.get_variants(),false,true).toString().replace("N/A",""));

        //battlehistory-------------------------------------------------------
        mf.SetField(myrootview.findViewById(R.id.battlehistory),MFCommon.CleanHTML_Fluff(mf.mech.get_battlehistory(),false,true).toString().replace("N/A",""));

        //notable-------------------------------------------------------------------------------
        mf.SetField(myrootview.findViewById(R.id.notable), MFCommon.CleanHTML_Fluff(mf.mech.get_notable(),false,true).toString().replace("N/A",""));

        //notes
        mf.SetField(myrootview.findViewById(R.id.notes), mf.mech.get_notes());

        // Quirks are rebuilt from mf.mech instead of re-selected, since their number can change.
        RefreshQuirks();

        mf.SetCustomSpinner(myrootview.findViewById(R.id.picturefile), mf.mech.get_picturefile().replace(".jpg",""));
        if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment.RefreshDetail","Base data refreshed");}

        // An empty file name matches no entry, so the spinner is forced to the "-" entry at
        // position 0 without animation.
        if (mf.mech.get_picturefile().length()<1) {((Spinner)myrootview.findViewById(R.id.picturefile)).setSelection(0,false);}
        if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment.RefreshDetail","Refreshing AS Card");}
        RefreshASCard();
        if (mf.user_ttl == 99){MFCommon.writeLog("MechEditorFragment.RefreshDetail","AS Card refreshed");}
    }

    public void RefreshASCard() {
        // Guarded so it can run before onCreateView has built the card or while no mech is loaded.
        if ((mf!=null) && (mf.mech!=null) && (ascard!=null)) ascard.RefreshAsData(mf.mech);
    }

    public void ActivateEditor()
    {
        // ActivateEditor and DeactivateEditor switch the same three views in opposite directions:
        // overlay off with summary and form on, or the reverse.
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.VISIBLE);
    }

    public void DeactivateEditor()
    {
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.GONE);
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
    }

    public void WriteBack()
    {
        // Nothing is copied until mf.loadcomplete is set, so a form still being filled can't
        // overwrite the mech.
        if (mf.loadcomplete) {
            //basic datafield-----------------------
            mf.mech.set_name(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.name)).getText().toString(), false,false));
            mf.mech.set_varnt(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.varnt)).getText().toString(), true,false));
            // Source and owner are overwritten on every write-back, with the owner taken from
            // pref_userid, which must parse as an integer.
            mf.mech.set_source("My Own Custom");
            mf.mech.set_owner_id(Integer.parseInt(mf.mfc.get_PreferenceString("pref_userid")));

            //tech
            int tech_year = 3145;
            // Year 3145 is kept when the era field is empty or not a number; for example, era
            // "3067" with tech spinner text "A" stores "A / 3067", the format onCreateView splits
            // at the slash.
            try {
                tech_year = Integer.parseInt(((EditText) myrootview.findViewById(R.id.tech_era)).getText().toString());
            } catch (Exception e) { }

            String tech_techstring = ((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItem().toString() + " / " + tech_year;
            mf.mech.set_tech(tech_techstring);

            //techbases

            mf.mech.setTechbase(((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItemPosition());

            // Unless the main techbase is 2, all eight component techbases are forced to the main
            // one and the hidden per-component spinners are ignored; with 2, each component is
            // read from its spinner position.
            if (mf.mech.getTechbase()!=2) {
                mf.mech.setTechbase_armor(mf.mech.getTechbase());
                mf.mech.setTechbase_engine(mf.mech.getTechbase());
                mf.mech.setTechbase_heatsink(mf.mech.getTechbase());
                mf.mech.setTechbase_internal(mf.mech.getTechbase());
                mf.mech.setTechbase_myomer(mf.mech.getTechbase());
                mf.mech.setTechbase_movementoptions(mf.mech.getTechbase());
                mf.mech.setTechbase_targeting(mf.mech.getTechbase());
                mf.mech.setTechbase_gyro(mf.mech.getTechbase());
            } else {
                mf.mech.setTechbase_internal(((Spinner)myrootview.findViewById(R.id.techbase_internal)).getSelectedItemPosition());
                mf.mech.setTechbase_gyro(((Spinner)myrootview.findViewById(R.id.techbase_gyro)).getSelectedItemPosition());
                mf.mech.setTechbase_engine(((Spinner)myrootview.findViewById(R.id.techbase_engine)).getSelectedItemPosition());
                mf.mech.setTechbase_heatsink(((Spinner)myrootview.findViewById(R.id.techbase_heatsink)).getSelectedItemPosition());
                mf.mech.setTechbase_targeting(((Spinner)myrootview.findViewById(R.id.techbase_targeting)).getSelectedItemPosition());
                mf.mech.setTechbase_myomer(((Spinner)myrootview.findViewById(R.id.techbase_myomer)).getSelectedItemPosition());
                mf.mech.setTechbase_movementoptions(((Spinner)myrootview.findViewById(R.id.techbase_movementoptions)).getSelectedItemPosition());
                mf.mech.setTechbase_armor(((Spinner)myrootview.findViewById(R.id.techbase_armor)).getSelectedItemPosition());

            }
            //config
            mf.mech.set_config(((Spinner) myrootview.findViewById(R.id.config)).getSelectedItem().toString());
            // Any config whose lowercased name contains "quad" marks the mech as quad, and every
            // other config clears the flag.
            if (mf.mech.get_config().toLowerCase().contains("quad")) {mf.mech.setQuad(true);} else {mf.mech.setQuad(false);}
            //rules
            String rulesstring = mf.mc.ruleslevel.get(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition());
            // Rules text and level come from the same spinner position, with the level stored as
            // position + 1.
            mf.mech.set_rules(rulesstring);
            mf.mech.setRuleslevel(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition()+1);
            if (mf.mech.getRuleslevel()<4) {mf.mech.setFractionalaccounting(false);}
            else{mf.mech.setFractionalaccounting(((CheckBox) myrootview.findViewById(R.id.fractionalaccounting)).isChecked());}

            //mass
            try {
                // Example: "65 t" becomes 65; if the text can't be parsed or nothing is selected,
                // the catch stores maxmass.
                mf.mech.set_mass(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.tonnage)).getSelectedItem().toString().replace("t", "").trim()));
            } catch (Exception e) { mf.mech.set_mass(maxmass); }
            //chassistype------------------------------
            mf.mech.set_chassistype(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.chassistype)).getText().toString()).toString()).replace("'","`"));


            // Each autocomplete text is first decoded with fromHtml, so entities already present
            // aren't encoded twice, and then escaped with htmlEncode; for example, "A & B" is
            // stored as "A &amp; B" and RefreshDetail decodes it back.
            mf.mech.set_enginename(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.enginename)).getText().toString()).toString()).replace("'","`"));
            mf.mech.set_jumpjetmanufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.jumpjetmanufacturer)).getText().toString()).toString()).replace("'","`"));
            mf.mech.set_armor_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.armor_manufacturer)).getText().toString()).toString()).replace("'","`"));
            mf.mech.set_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.manufacturer)).getText().toString()).toString()).replace("'","`"));
            mf.mech.set_location(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.location)).getText().toString()).toString()).replace("'","`"));
            mf.mech.set_communicationsystem(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.communicationsystem)).getText().toString()).toString()).replace("'","`"));
            mf.mech.set_targetingsystem(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.targetingsystem)).getText().toString()).toString()).replace("'","`"));


            mf.mech.set_notes(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.notes)).getText().toString(),false,true));

            // Fluff texts go through CleanHTML_Fluff and have single quotes replaced by backticks;
            // the notes above get the same cleaning but keep their quotes.
            mf.mech.set_overview(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.overview)).getText().toString(),false,true).replace("'","`"));
            mf.mech.set_capabilities(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.capabilities)).getText().toString(),false,true).replace("'","`"));
            mf.mech.set_deployment(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.deployment)).getText().toString(),false,true).replace("'","`"));
            mf.mech.set_variants(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.variants)).getText().toString(),false,true).replace("'","`"));
            mf.mech.set_battlehistory(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.battlehistory)).getText().toString(),false,true).replace("'","`"));
            mf.mech.set_notable(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notable)).getText().toString(),false,true).replace("'","`"));

            String pic = "";
            // Position 0 is the "-" entry and stores an empty name; any other entry gets ".jpg"
            // appended back.
            if (((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItemPosition() != 0) {pic = ((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItem().toString() + ".jpg";}
            mf.mech.set_picturefile(pic);
        }
    }

    public void PrintSummaries()
    {
        if ((mf==null) || (mf.mech==null)) { return;}
        // Used tons are recalculated first; the cost is then formatted with the default locale's
        // grouping, e.g. 1234567 shows as "1,234,567 C-Bill" in an English locale.
        mf.mech.CalculateUsedTons();
        ((TextView)myrootview.findViewById(R.id.cost)).setText(NumberFormat.getNumberInstance().format(mf.mech.get_cost()) + " C-Bill");

        // The remaining summary rows are filled by the activity into the layout built in
        // onCreateView.
        mf.PrintSummaries(summaries);

    }

    public void ConfigChange()
    {
        // tons is created when missing so it can be refilled below.
        if (tons==null) {tons = new ArrayList<String>();}
        if (mf.mech==null) {return;}
        // Clearing and refilling keeps the same list object the tonnage spinner was given, so
        // notifying its adapter shows the new range.
        tons.clear();MechCommon.MechConfig mconf = mf.mc.getMechConfig(mf.mech.get_config());
        // Example: with no matching config the range is 10 to 100, which gives 19 entries; a
        // matching config sets the upper end to its sheavymaxmass.
        minmass =10; maxmass =100; if (mconf!=null) {maxmass =mconf.sheavymaxmass;}
        for (int i = minmass; i <= maxmass; i = i + 5) { tons.add(i + " t");}
        BaseAdapter adapter =  ((BaseAdapter)((Spinner) myrootview.findViewById(R.id.tonnage)).getAdapter());
        if (adapter!=null) adapter.notifyDataSetChanged();
    }

    public void JumpingChange ()
    {
        // With no jumping movement, the row is hidden and the stored jump jet manufacturer is
        // cleared, so WriteBack and save don't keep an old value.
        if (mf.mech.getNum_jumping()>0) {myrootview.findViewById(R.id.jumpjetmanufacturerrow).setVisibility(View.VISIBLE);}
        else {myrootview.findViewById(R.id.jumpjetmanufacturerrow).setVisibility(View.GONE); mf.mech.set_jumpjetmanufacturer("");}
    }

    public void RefreshPictures() {
        // Does nothing until onCreateView has filled filenames.
        if (filenames!=null) {

            List<String> filenames2 = mf.db.getGeneralAdapter("select replace(picturefile,'.jpg','') from mechs where (picturefile like '%.jpg') and (utype=0) UNION select replace(picturefile,'.jpg','') from mechs_custom where (picturefile like '%.jpg') and (utype=0) group by picturefile");
            // Refilled in place with "-" put back at index 0, so position 0 keeps its meaning for
            // WriteBack and the listener.
            filenames.clear();
            filenames.addAll(filenames2);
            filenames.add(0, "-");
            ((BaseAdapter)((Spinner) myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
            // Entries may have shifted, so RefreshDetail then re-selects the mech's current
            // picture by name.
            RefreshDetail();
        }
    }

    public void RefreshQuirks() {
        // Removes all rows first, so each call rebuilds the list to match mf.mech.design_quirks
        // exactly.
        LinearLayout quirkfield = ((LinearLayout) myrootview.findViewById(R.id.design_quirks));quirkfield.removeAllViews();
        // An empty list shows a single "None" row with no background and no remove button.
        if (mf.mech.design_quirks.size()==0) {
            LinearLayout quirk = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
            quirk.findViewById(R.id.quirk).setBackgroundResource(0);
            mf.SetTextField(quirk.findViewById(R.id.quirklabel),"None");
            quirk.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
            ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(quirk);
        } else {int cnt=0;
            for (DesignQuirk q: mf.mech.design_quirks) {
                LinearLayout quirk = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
                // Negative quirk types get a red background.
                if (q.qtype<0) { quirk.findViewById(R.id.quirk).setBackgroundResource(R.drawable.squarebg_red); }
                // Example: value "2" with qtype -1 shows "(-2)"; a value that isn't a number, or a
                // negative one, shows "(Var)".
                int value=-1; try {value=Integer.parseInt(q.value); } catch (Exception e) {}
                String displayvalue = (value<0) ? "Var" : Integer.toString(value*q.qtype);
                mf.SetTextField(quirk.findViewById(R.id.quirklabel), q.quirk + " ("+displayvalue+")");
                // The tag holds the row's index in design_quirks and is read back by the remove
                // and long-press handlers.
                quirk.setTag(cnt);
                quirk.findViewById(R.id.remove_quirk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // The remove button's grandparent is the tagged row, so this depends
                            // on the button sitting two levels below the row in the layout. After
                            // removal the packed field is rebuilt and the rows redrawn, which
                            // renumbers the tags; any exception is swallowed.
                            int pos=(int) ((LinearLayout) v.getParent().getParent()).getTag();
                            mf.mech.design_quirks.remove(pos);
                            mf.mech._design_quirks = DesignQuirk.RepackDesignQuirks(mf.mech.design_quirks);
                            RefreshQuirks();
                        }catch (Exception e) {}}});

                quirk.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press looks up the quirk by the row's tag and shows it by id;
                        // returning true consumes the press, so no click follows.
                        try {MFCommon.ShowQuirk(mf.mech.design_quirks.get((int) v.getTag()).id,getActivity()); }catch (Exception e){ }
                        return true;
                    }
                });
                ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(quirk);
                cnt++;
            }
        }
    }
}

/*
 * Shows and edits one vehicle held by the host activity `mf`. `onCreateView` fills every widget
 * from `mf.vehicle` and wires listeners that pass changes to `mf`'s On…Change methods. `WriteBack`
 * copies the widget values back into the vehicle, and `RefreshDetail` pushes the vehicle's values
 * back into the widgets. The spinner lists `tons` and `filenames` are kept as fields, so
 * `ConfigChange` and `RefreshPictures` can refill them in place and notify the adapters. Every
 * method after `onCreateView` looks views up through `myrootview` and reads `mf.vehicle`, so the
 * view and a loaded vehicle must exist before they are called.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose fields hold the inflated views, the lists that back the spinners, and the AS
 * card helper shared by all listeners.
 */
public class VehicleEditorFragment extends Fragment implements Serializable {
    /**
     * `summaries` is the summary layout inflated into `summaryfield`. `cardroot` is the AS card
     * container, either the top or the bottom one depending on a preference.
     */
    LinearLayout summaries, cardroot;
    /**
     * `tons` and `filenames` are handed to spinners and later cleared and refilled, not replaced.
     * `techs` keeps the three tech names whose positions match the stored techbase values.
     */
    List<String> techs, filenames, ruleslevel, tons;
    /**
     * Id/name pairs for owners with id below 13, used for the hidden source spinner.
     */
    List<IdValuePair> sources;
    /**
     * Both are looked up from the inflated menu in `CreateOptionsMenu`.
     */
    MenuItem savebutton, cancelbutton;
    /**
     * Bounds of the tonnage list. `maxmass` is also the mass `WriteBack` stores when the tonnage
     * text cannot be parsed; `ConfigChange` resets both values.
     */
    int minmass=20,maxmass=100;
    /**
     * Renders the AS card inside `cardroot`; it is updated on name, variant, picture and detail
     * refreshes.
     */
    AlphaStrikeCommon ascard;

    /**
     * The host activity. All vehicle data, database lookups and editor actions go through it.
     */
    MFVehicleEditor mf;
    /**
     * Root of the inflated layout. Every `findViewById` in the class searches below it.
     */
    View myrootview;
    public static final String ARG_SECTION_NUMBER = "section_number";
    private static final long serialVersionUID = 1L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the editor in a fixed order: menu, guard for a missing vehicle, banner, AS card,
     * field values and listeners, summaries, then activation. Each listener compares against the
     * stored value before calling `mf`, so the initial selections made here do not start a change.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        myrootview = inflater.inflate(R.layout.vehicleeditorfragment, container, false);

        // connect to main activity
        mf = (MFVehicleEditor) getActivity();
        // A failure to register the menu is only printed; the rest of the view is still built.
        try {
            // Bound to the view lifecycle at RESUMED, so the menu items appear only while this
            // view is resumed and are removed when it is destroyed.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override public void onCreateMenu(Menu menu, MenuInflater inflater) {
                    // Add menu items here
                    CreateOptionsMenu(menu,inflater);
                }
                @Override public void onPrepareMenu(Menu menu) {
                }
                @Override
                public boolean onMenuItemSelected(MenuItem item) {
                    OptionsItemSelected(item);
                    // The action has already run. Returning false reports the item as not
                    // consumed, regardless of what `OptionsItemSelected` returned.
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e){
            e.printStackTrace();
        }

        // safety check - no vehicle loaded
        if (mf.vehicle==null) {
            // With no vehicle the bare layout is returned: no listeners, no field values, and
            // `detailfragment_active` is left unchanged.
            mf.mfc.ShowDialog("FATAL Error VE-C2: Please contact support if this error persists","error");
            return myrootview;
        }

        // set banner

        if (!mf.mfc.get_Preference("pref_graphicbanner")) {
            // Clearing the drawable first lets the solid colour on the next line replace the
            // graphic banner.
            myrootview.findViewById(R.id.vehicledetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.vehicledetailbanner).setBackgroundColor(-1157627904);
        } else {
            myrootview.findViewById(R.id.vehicledetailbanner).setBackgroundResource(R.drawable.detailbackground);
        }

        // attach AlphaStrike card
        cardroot = myrootview.findViewById(R.id.ascardroot);
        // Only the exact value "bottom" moves the card to the bottom container; any other value
        // keeps the top one.
        if (MFCommon.get_PreferenceString("pref_ascard_position",getActivity()).equals("bottom")) {
            cardroot = myrootview.findViewById(R.id.ascardroot_bottom);
        }
        ascard = new AlphaStrikeCommon(getActivity(),MFVehicleEditor.db,cardroot,mf.mfc,false, myrootview.findViewById(R.id.showascard),true);
        // set default visibility
        if (MFCommon.get_Preference("pref_ascard",getActivity())) {
            // The initial visibility comes from the stored `pref_ascard`. The toggle below flips
            // it and writes it back.
            cardroot.setVisibility(View.VISIBLE);
        } else {
            cardroot.setVisibility(View.GONE);
        }
        // set click action to AS card toggle
        ImageButton mybutton = myrootview.findViewById(R.id.showascard);
        mybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // The button is dimmed to 0.5 while the card is shown and set to full opacity
                // while it is hidden. The new state is saved so the next view creation starts the
                // same way.
                if (cardroot.getVisibility()==View.VISIBLE){
                    cardroot.setVisibility(View.GONE);
                    ((ImageButton) getView().findViewById(R.id.showascard)).setAlpha((float) 1);
                    // store preference value
                    MFCommon.set_Preference("pref_ascard",false,getActivity());
                } else {
                    cardroot.setVisibility(View.VISIBLE);
                    ((ImageButton) getView().findViewById(R.id.showascard)).setAlpha((float) 0.5);
                    // store preference value
                    MFCommon.set_Preference("pref_ascard",true,getActivity());
                }
            }
        });

        // overlay view swallows clicks to prevent interaction
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty body still consumes the click, so widgets under the inactive overlay
                // cannot be touched until `ActivateEditor` hides it.
                ;
            }
        });

        // VEHICLE EDITOR TEXTVIEWS

        // general
        // name, varnt

        mf.SetField((EditText) myrootview.findViewById(R.id.name), mf.vehicle.get_name());
        mf.SetField((EditText) myrootview.findViewById(R.id.varnt), mf.vehicle.get_varnt());
        //   trigger updater for pager title
        ((EditText) myrootview.findViewById(R.id.name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name reaches the vehicle and AS card only when `battletechfragment` exists;
                // otherwise it is taken from the field at `WriteBack`. `SetName` gets the new name
                // together with the variant text currently on screen.
                if (mf.battletechfragment!=null) {
                    mf.battletechfragment.SetName(s.toString(), ((EditText) myrootview.findViewById(R.id.varnt)).getText().toString());
                    mf.vehicle.set_name(s.toString());
                    ascard.setName(mf.vehicle.get_name());
                }
            }
        });

        ((EditText) myrootview.findViewById(R.id.varnt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the name watcher: the current name text is paired with the new
                // variant.
                if (mf.battletechfragment!=null) {
                    mf.battletechfragment.SetName(((EditText) myrootview.findViewById(R.id.name)).getText().toString(), s.toString());
                    mf.vehicle.set_varnt(s.toString());
                    ascard.setVarnt(mf.vehicle.get_varnt());
                }
            }
        });

        // source - hidden and locked
        sources = MFVehicleEditor.db.getGeneralAdapter_with_ID("select id,name from mechs_owner where id<13;");
        // The source spinner is filled but hidden and disabled; `WriteBack` overwrites the source
        // with a fixed value anyway.
        mf.SetCustomSpinner_w_Datasource("", myrootview.findViewById(R.id.source), mf.vehicle.get_source(),sources);
        myrootview.findViewById(R.id.source).setVisibility(Spinner.GONE);
        myrootview.findViewById(R.id.source).setEnabled(false);

        // tech
        techs = new ArrayList<>();
        // List order matters: positions 0, 1 and 2 are stored directly as techbase values by
        // `WriteBack`, and position 2 shows the mixed tech row.
        techs.add("Inner Sphere");
        techs.add("Clan");
        techs.add("Mixed Tech");
        // The tech string is expected to hold "<tech> / <era>". The part before the slash,
        // trimmed, selects the spinner item; for example, "Clan / 3050" selects "Clan".
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tech),mf.vehicle.get_tech().substring(0,mf.vehicle.get_tech().indexOf("/")).trim(),techs);
        ((Spinner) myrootview.findViewById(R.id.tech)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A containment check against the whole stored string: with "Clan / 3050" stored,
                // selecting "Clan" does nothing, so the initial selection triggers no change.
                if (!mf.vehicle.get_tech().contains(parent.getSelectedItem().toString())) {
                    mf.OnTechChange(position);
                    // display mixed tech box
                    if (position==2){
                        myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
                    } else {
                        myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Per-component techbase list: index 0 is Inner Sphere and index 1 is Clan. The stored
        // component values are used as indexes, so they must be 0 or 1.
        List<String> techs2 = new ArrayList<>();
        techs2.add("Inner Sphere");
        techs2.add("Clan");
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_internal),techs2.get(mf.vehicle.getTechbase_internal()),techs2);
        ((Spinner) myrootview.findViewById(R.id.techbase_internal)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Calls `OnTechChange` only when the position differs from the stored component
                // techbase. The same check guards the four spinners below.
                if (mf.vehicle.getTechbase_internal()!=position){
                    mf.OnTechChange(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_engine),techs2.get(mf.vehicle.getTechbase_engine()),techs2);
        ((Spinner) myrootview.findViewById(R.id.techbase_engine)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mf.vehicle.getTechbase_engine()!=position){
                    mf.OnTechChange(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_heatsink),techs2.get(mf.vehicle.getTechbase_heatsink()),techs2);
        ((Spinner) myrootview.findViewById(R.id.techbase_heatsink)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mf.vehicle.getTechbase_heatsink()!=position){
                    mf.OnTechChange(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_targeting),techs2.get(mf.vehicle.getTechbase_targeting()),techs2);
        ((Spinner) myrootview.findViewById(R.id.techbase_targeting)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mf.vehicle.getTechbase_targeting()!=position){
                    mf.OnTechChange(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_armor),techs2.get(mf.vehicle.getTechbase_armor()),techs2);
        ((Spinner) myrootview.findViewById(R.id.techbase_armor)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mf.vehicle.getTechbase_armor()!=position){
                    mf.OnTechChange(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // display mixed tech box
        if (mf.vehicle.getTechbase()==2){
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
        }

        // tech_era
        mf.SetField((EditText) myrootview.findViewById(R.id.tech_era),mf.vehicle.get_tech().substring(mf.vehicle.get_tech().indexOf("/")+1).trim());
        ((EditText) myrootview.findViewById(R.id.tech_era)).addTextChangedListener(new TextWatcher() {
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

        // TECH / CONSTRUCTION
        // config
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.config),mf.vehicle.get_config().replace(" Omni","").trim(),mf.vc.getVehicleConfigs());
        ((Spinner) myrootview.findViewById(R.id.config)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
// check if value changed
// compares against the config without the Omni suffix
                if (!mf.vehicle.get_config().replace(" Omni","").equals(parent.getSelectedItem().toString())) {
                    // Both the config name and its list position are passed on.
                    mf.OnConfigChange(parent.getSelectedItem().toString(), position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // omni
        mf.SetCheckbox((CheckBox) myrootview.findViewById(R.id.omni),mf.vehicle.isOmni());
        (((CheckBox) myrootview.findViewById(R.id.omni))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // There is no comparison with the stored value here, so every change of the check
                // state reaches `OnOmniChange`.
                mf.OnOmniChange();
            }
        });
        // rules
        // fractional accounting available at higher levels
        ruleslevel = new ArrayList<>();
        // The field now refers to `mf.vc.ruleslevel` itself, so the spinner and the index lookups
        // below use the same entries.
        ruleslevel = mf.vc.ruleslevel;
        // Rules levels are 1-based while the list is 0-based; level 3, for example, selects entry
        // 2.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rules),mf.vc.ruleslevel.get(mf.vehicle.getRuleslevel()-1),ruleslevel);
        ((Spinner) myrootview.findViewById(R.id.rules)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position p means level p+1. Levels below 4 hide the fractional accounting row
                // (position 2 means level 3, hidden), and position 3 or higher shows it.
                // Visibility is set before `OnRulesChange` runs.
                if (mf.vehicle.getRuleslevel()!=(position+1)) {
                    // remove fractional accounting viewer at low levels
                    if (position+1<4) {
                        myrootview.findViewById(R.id.FractionalRow).setVisibility(View.GONE);
                    } else {
                        myrootview.findViewById(R.id.FractionalRow).setVisibility(View.VISIBLE);
                    }
                    mf.OnRulesChange(position + 1);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // fractional accounting
        mf.SetCheckbox((CheckBox) myrootview.findViewById(R.id.fractionalaccounting),mf.vehicle.isFractionalaccounting());
        ((CheckBox) myrootview.findViewById(R.id.fractionalaccounting)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a real difference from the stored flag triggers the change handler.
                if (mf.vehicle.isFractionalaccounting()!=isChecked){
                    mf.OnFractionalAccountingChange();
                }
            }
        });
        // tonnage
        tons = new ArrayList<>();
        // Entries run "1 t" to "200 t", so position p always means p+1 tons; position 34, for
        // example, is 35 t. `ConfigChange` later narrows the list to the config's maximum.
        for (int ii=1;ii<=200;ii++){
            tons.add(ii+" t");
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tonnage), Integer.toString(mf.vehicle.get_mass())+" t",tons);
        ((Spinner) myrootview.findViewById(R.id.tonnage)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position+1 mapping depends on the list starting at 1, which `ConfigChange`
                // keeps by resetting `minmass` to 1.
                if (mf.vehicle.get_mass()!=(position+1)){
                    mf.OnMassChange((position+1));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // engine type
        mf.SetCustomAcField_w_Datasource("select enginename from vehicles group by enginename;", myrootview.findViewById(R.id.enginename), mf.vehicle.get_enginename(), null);
        // Jumpjet manufacturer
        mf.SetCustomAcField_w_Datasource("select jumpjetmanufacturer from vehicles group by jumpjetmanufacturer;", myrootview.findViewById(R.id.jumpjetmanufacturer), mf.vehicle.get_jumpjetmanufacturer(), null);
        // Armor manufacturer
        mf.SetCustomAcField_w_Datasource("select armor_manufacturer from vehicles group by armor_manufacturer;", myrootview.findViewById(R.id.armor_manufacturer), mf.vehicle.get_armor_manufacturer(), null);
        // Manufacturer
        mf.SetCustomAcField_w_Datasource("select manufacturer from vehicles group by manufacturer;", myrootview.findViewById(R.id.manufacturer), mf.vehicle.get_manufacturer(), null);
        // Location
        mf.SetCustomAcField_w_Datasource("select location from vehicles group by location;", myrootview.findViewById(R.id.location), mf.vehicle.get_location(), null);
        // Communication system
        mf.SetCustomAcField_w_Datasource("select communicationsystem from vehicles group by communicationsystem;", myrootview.findViewById(R.id.communicationsystem), mf.vehicle.get_communicationsystem(), null);
        // Targeting system
        mf.SetCustomAcField_w_Datasource("select targetingsystem from vehicles group by targetingsystem;", myrootview.findViewById(R.id.targetingsystem), mf.vehicle.get_targetingsystem(), null);

        // TEXT
        mf.SetField((EditText) myrootview.findViewById(R.id.overview),mf.vehicle.get_overview());
        // The text sections are set raw here, while `RefreshDetail` first passes them through
        // `CleanHTML_Fluff` and removes "N/A".
        mf.SetField((EditText) myrootview.findViewById(R.id.capabilities),mf.vehicle.get_capabilities());
        mf.SetField((EditText) myrootview.findViewById(R.id.deployment),mf.vehicle.get_deployment());
        mf.SetField((EditText) myrootview.findViewById(R.id.variants),mf.vehicle.get_variants());
        mf.SetField((EditText) myrootview.findViewById(R.id.battlehistory),mf.vehicle.get_battlehistory());
        mf.SetField((EditText) myrootview.findViewById(R.id.notable),mf.vehicle.get_notable());

        // IMAGES
        // picturefile - spinner autofill
        filenames = MFVehicleEditor.db.getGeneralAdapter("select replace(picturefile,'.jpg','') from vehicles where (picturefile like '%.jpg') UNION select replace(picturefile,'.jpg','') from vehicles_custom where (picturefile like '%.jpg') group by picturefile");
        // Entry 0, "-", stands for no picture; `WriteBack` turns position 0 into an empty file
        // name.
        filenames.add(0,"-");
        // The stored file name is matched with its ".jpg" removed, the same form as the list
        // entries.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.picturefile),mf.vehicle.get_picturefile().replace(".jpg",""),filenames);
        ((Spinner) myrootview.findViewById(R.id.picturefile)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String picture = parent.getSelectedItem().toString();
                // remove old image from view
                if (mf.bitmap!=null){
                    // The previous bitmap is recycled and dropped before a new image is requested,
                    // so it is not held or reused.
                    mf.bitmap.recycle();
                    mf.bitmap = null;
                }
                // load default if empty selected
                if (picture.equals("")||picture.equals("-")) {
                    // With no picture chosen, a fixed default image name is used for both the
                    // download and the card.
                    picture = "xx2";
                }
                // download HQ picture
                String downloadurl = MFCommon.PICSELECTOR+"img="+picture+".jpg&size="+mf.mfc.picsize;
                // The request URL adds the chosen file and the configured picture size to
                // `PICSELECTOR`.
                mf.mfc.DownloadImage(((ImageView) myrootview.findViewById(R.id.vehicleimage)), downloadurl);
                // AS card
                ascard.setAsimage_lnk(picture+".jpg");
                // Both AS card image links get the same file before the card image is redrawn.
                ascard.setAsaltimage_lnk(picture+".jpg");
                ascard.RefreshASImage();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // BUTTONS
        // designquirk_select
        myrootview.findViewById(R.id.designquirk_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mf.AddQuirk();
            }
        });

        // picturefile_select
        ImageButton tmpimgbtn = ((ImageButton) myrootview.findViewById(R.id.picturefile_select));
        tmpimgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mf.GetPictureFromGallery();
            }
        });

        // summaries - summary badges
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // A fresh summary layout is inflated each time. `summaryfield` is emptied first, so only
        // one copy is shown.
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        // trigger review list here
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the status badge opens `mf`'s problem list.
                mf.OpenProblemList();
            }
        });

        // initial activation and rollout
        if (mf.selectedid!=-1){
            // Only with a selected item (`selectedid` not -1) are the overlay hidden and the form
            // shown; otherwise the views keep their inflated visibility.
            ActivateEditor();
        }
        // Reached only on the full path; the early return for a missing vehicle never sets this
        // flag.
        mf.detailfragment_active=true;
        return myrootview;
    }

    /**
     * Called from the provider's `onCreateMenu`; it inflates the items and keeps references to
     * save and cancel.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vehicleeditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    /**
     * Maps each known menu id to an `mf` action and returns true; unknown ids return false.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                mf.SaveVehicle();
                return true;
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            case R.id.action_downloadrecsheet:
                mf.PrintVehicleAdhoc();
                return true;
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            case R.id.action_textformat:
                mf.ShowExport(mf.vehicle);
                return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Any open autocomplete dropdowns are closed when the state is saved. This needs
        // `myrootview`, so it assumes `onCreateView` has run.
        super.onSaveInstanceState(outstate);
        // close open autocomplete dropdowns
        KillAC(((AutoCompleteTextView)  myrootview.findViewById(R.id.enginename)));
        KillAC(((AutoCompleteTextView)  myrootview.findViewById(R.id.jumpjetmanufacturer)));
        KillAC(((AutoCompleteTextView)  myrootview.findViewById(R.id.armor_manufacturer)));
        KillAC(((AutoCompleteTextView)  myrootview.findViewById(R.id.manufacturer)));
        KillAC(((AutoCompleteTextView)  myrootview.findViewById(R.id.location)));
        KillAC(((AutoCompleteTextView)  myrootview.findViewById(R.id.communicationsystem)));
        KillAC(((AutoCompleteTextView)  myrootview.findViewById(R.id.targetingsystem)));
    }

    public void CheckDesignValidity() {
        mf.CheckDesignValidity();
    }

    /**
     * Clears the highlighted suggestion first, then closes the dropdown.
     */
    public void KillAC(AutoCompleteTextView act) {
        act.clearListSelection();
        act.dismissDropDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // check design state if requested and the fragment view exists
        if (getView()!=null&&mf!=null&&mf.check_existing) {
            // The validity check waits 1000 ms on the main thread. It runs only when a view and
            // the host exist and `mf` has requested a check.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The request flag is cleared before checking, so one request produces one
                    // check.
                    mf.check_existing=false;
                    mf.CheckDesignValidity();
                }
            }, 1000);
        }
        // Summaries are reprinted on every resume; `PrintSummaries` checks for a missing host or
        // vehicle itself.
        PrintSummaries();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pushes every stored vehicle value back into the widgets, cleaning HTML for display. Nothing
     * happens while the host or vehicle is missing.
     */
    public void RefreshDetail() {
        if (mf!=null&&mf.vehicle!=null) {
            mf.SetField((EditText) myrootview.findViewById(R.id.name), mf.vehicle.get_name());
            mf.SetField((EditText) myrootview.findViewById(R.id.varnt), mf.vehicle.get_varnt());
            mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.source), mf.vehicle.get_source());
            // Uses the same slash split as `onCreateView`, so the stored tech string must contain
            // "/".
            mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.tech), mf.vehicle.get_tech().substring(0, mf.vehicle.get_tech().indexOf("/")).trim());
            mf.SetField((EditText) myrootview.findViewById(R.id.tech_era), mf.vehicle.get_tech().substring(mf.vehicle.get_tech().indexOf("/") + 1).trim());
            mf.SetCheckbox((CheckBox) myrootview.findViewById(R.id.omni), mf.vehicle.isOmni());
            if (techs!=null) {
                // Uses `techs` rather than the two-item list; their first two names are the same,
                // so indexes 0 and 1 select the same items. `techs` is null until `onCreateView`
                // fills it.
                mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.techbase_internal), techs.get(mf.vehicle.getTechbase_internal()));
                mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.techbase_engine), techs.get(mf.vehicle.getTechbase_engine()));
                mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.techbase_heatsink), techs.get(mf.vehicle.getTechbase_heatsink()));
                mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.techbase_targeting), techs.get(mf.vehicle.getTechbase_targeting()));
                mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.techbase_armor), techs.get(mf.vehicle.getTechbase_armor()));
            }
            // display mixed tech box
            if (mf.vehicle.getTechbase()==2){
                myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
            }
            mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.config), mf.vehicle.get_config().replace(" Omni","").trim());
            // Converts the 1-based level to the list entry, as in `onCreateView`.
            mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.rules), mf.vc.ruleslevel.get(mf.vehicle.getRuleslevel()-1));
            mf.SetCheckbox((CheckBox) myrootview.findViewById(R.id.fractionalaccounting), mf.vehicle.isFractionalaccounting());
            // remove fractional accounting viewer at low levels
            if (mf.vehicle.getRuleslevel()<4) {
                myrootview.findViewById(R.id.FractionalRow).setVisibility(View.GONE);
            } else {
                myrootview.findViewById(R.id.FractionalRow).setVisibility(View.VISIBLE);
            }
            mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.tonnage), Integer.toString(mf.vehicle.get_mass())+" t");
            // Stored values are HTML-encoded by `WriteBack`, so they are decoded for display;
            // "&amp;", for example, shows as "&".
            mf.SetCustomAcField((AutoCompleteTextView) myrootview.findViewById(R.id.enginename), MFCommon.fromHtml(mf.vehicle.get_enginename()).toString());
            mf.SetCustomAcField((AutoCompleteTextView) myrootview.findViewById(R.id.jumpjetmanufacturer), MFCommon.fromHtml(mf.vehicle.get_jumpjetmanufacturer()).toString());
            mf.SetCustomAcField((AutoCompleteTextView) myrootview.findViewById(R.id.armor_manufacturer), MFCommon.fromHtml(mf.vehicle.get_armor_manufacturer()).toString());
            mf.SetCustomAcField((AutoCompleteTextView) myrootview.findViewById(R.id.manufacturer), MFCommon.fromHtml(mf.vehicle.get_manufacturer()).toString());
            mf.SetCustomAcField((AutoCompleteTextView) myrootview.findViewById(R.id.location), MFCommon.fromHtml(mf.vehicle.get_location()).toString());
            mf.SetCustomAcField((AutoCompleteTextView) myrootview.findViewById(R.id.communicationsystem), MFCommon.fromHtml(mf.vehicle.get_communicationsystem()).toString());
            mf.SetCustomAcField((AutoCompleteTextView) myrootview.findViewById(R.id.targetingsystem), MFCommon.fromHtml(mf.vehicle.get_targetingsystem()).toString());
            // The fluff is cleaned for editing, and the "N/A" placeholder is removed so it shows
            // as empty text.
            mf.SetField((EditText) myrootview.findViewById(R.id.overview), MFCommon.CleanHTML_Fluff(mf.vehicle.get_overview(), false, true).toString().replace("N/A",""));
            mf.SetField((EditText) myrootview.findViewById(R.id.capabilities), MFCommon.CleanHTML_Fluff(mf.vehicle.get_capabilities(), false, true).toString().replace("N/A",""));
            mf.SetField((EditText) myrootview.findViewById(R.id.deployment), MFCommon.CleanHTML_Fluff(mf.vehicle.get_deployment(), false, true).toString().replace("N/A",""));
            mf.SetField((EditText) myrootview.findViewById(R.id.variants), MFCommon.CleanHTML_Fluff(mf.vehicle.get_variants(), false, true).toString().replace("N/A",""));
            mf.SetField((EditText) myrootview.findViewById(R.id.battlehistory), MFCommon.CleanHTML_Fluff(mf.vehicle.get_battlehistory(), false, true).toString().replace("N/A",""));
            mf.SetField((EditText) myrootview.findViewById(R.id.notable), MFCommon.CleanHTML_Fluff(mf.vehicle.get_notable(), false, true).toString().replace("N/A",""));
            // Notes are shown as stored, without cleaning.
            mf.SetField((EditText) myrootview.findViewById(R.id.notes), mf.vehicle.get_notes());
            RefreshQuirks();
            mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.picturefile), mf.vehicle.get_picturefile().replace(".jpg",""));
            // An empty picture name selects entry 0, "-"; the false argument skips the selection
            // animation.
            if (mf.vehicle.get_picturefile().length()<1){
                // select the empty entry when no picture is set
                ((Spinner) myrootview.findViewById(R.id.picturefile)).setSelection(0,false);
            }
            RefreshASCard();
        }
    }

    public void RefreshASCard() {
        // The card redraws from the whole vehicle object.
        ascard.RefreshAsData(mf.vehicle);
    }

    public void ActivateEditor() {
        // Hiding the overlay and showing the summary and scroll area makes the form editable.
        // `DeactivateEditor` reverses all three.
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.vehicledetailscroll).setVisibility(View.VISIBLE);
    }

    public void DeactivateEditor() {
        myrootview.findViewById(R.id.vehicledetailscroll).setVisibility(View.GONE);
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
    }

    /**
     * Copies every widget value into `mf.vehicle`, but only after `mf.loadcomplete`; before that
     * nothing is written. Quirks are not touched here; they are changed directly by
     * `RefreshQuirks`' buttons.
     */
    public void WriteBack() {
        // Stays empty when the picture spinner is on "-", so the vehicle ends up with no picture
        // file.
        String imgname="";
        if (mf.loadcomplete) {
            // general
            // name, varnt, source
            mf.vehicle.set_name(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.name)).getText().toString(), false, false));
            mf.vehicle.set_varnt(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.varnt)).getText().toString(), true, false));
            // save owner as custom always
            mf.vehicle.set_source("My Own Custom");
            mf.vehicle.set_owner_id(Integer.parseInt(mf.mfc.get_PreferenceString("pref_userid")));
            // tech / main epoch
            int tmpepoch = 3145;
            try {
                tmpepoch = Integer.parseInt(((EditText) myrootview.findViewById(R.id.tech_era)).getText().toString());
            } catch (Exception e){
                ;
            }
            // Rebuilds the "<tech> / <era>" format that `RefreshDetail` splits on "/"; for
            // example, "Clan" and 3050 give "Clan / 3050".
            String techstring2 = ((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItem().toString()+ " / " + tmpepoch;
            mf.vehicle.set_tech(techstring2);
            // techbase
            mf.vehicle.setTechbase(((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItemPosition());
            // set forced techbase to other elements
            if (mf.vehicle.getTechbase()!=2){
                mf.vehicle.setTechbase_armor(mf.vehicle.getTechbase());
                mf.vehicle.setTechbase_engine(mf.vehicle.getTechbase());
                mf.vehicle.setTechbase_heatsink(mf.vehicle.getTechbase());
                mf.vehicle.setTechbase_internal(mf.vehicle.getTechbase());
                mf.vehicle.setTechbase_targeting(mf.vehicle.getTechbase());
            } else {
                mf.vehicle.setTechbase_internal(((Spinner) myrootview.findViewById(R.id.techbase_internal)).getSelectedItemPosition());
                mf.vehicle.setTechbase_engine(((Spinner) myrootview.findViewById(R.id.techbase_engine)).getSelectedItemPosition());
                mf.vehicle.setTechbase_heatsink(((Spinner) myrootview.findViewById(R.id.techbase_heatsink)).getSelectedItemPosition());
                mf.vehicle.setTechbase_targeting(((Spinner) myrootview.findViewById(R.id.techbase_targeting)).getSelectedItemPosition());
                mf.vehicle.setTechbase_armor(((Spinner) myrootview.findViewById(R.id.techbase_armor)).getSelectedItemPosition());
            }
            // TECH / CONSTRUCTION
            // config, omni, rules, fractional, tonnage, enginename
            String newconfig = ((Spinner) myrootview.findViewById(R.id.config)).getSelectedItem().toString();
            mf.vehicle.set_config(newconfig);
            mf.vehicle.setOmni(((CheckBox) myrootview.findViewById(R.id.omni)).isChecked());
            String rules ;
            // The rules text is the list entry and the level is position+1, so both always come
            // from the same selection.
            rules = mf.vc.ruleslevel.get(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition());
            mf.vehicle.set_rules(rules);
            mf.vehicle.setRuleslevel(((Spinner) myrootview.findViewById(R.id.rules)).getSelectedItemPosition()+1);
            // remove fractional accounting if inactive, otherwise save value
            if (mf.vehicle.getRuleslevel()<4) {
                mf.vehicle.setFractionalaccounting(false);
            } else {
                mf.vehicle.setFractionalaccounting(((CheckBox) myrootview.findViewById(R.id.fractionalaccounting)).isChecked());
            }
            try {
                // "35 t" loses its "t" and is trimmed to 35. A missing or unparsable selection
                // stores `maxmass` instead.
                mf.vehicle.set_mass(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.tonnage)).getSelectedItem().toString().replace("t","").trim()));
            } catch (Exception e) {
                mf.vehicle.set_mass(maxmass);
            }
            // Decoding before encoding keeps existing entities from being encoded twice; "&amp;"
            // is decoded to "&" and encoded back to "&amp;".
            mf.vehicle.set_enginename(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.enginename)).getText().toString()).toString()).replace("'","`"));
            // The remaining autocomplete fields follow the same decode-then-encode sequence.
            mf.vehicle.set_jumpjetmanufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.jumpjetmanufacturer)).getText().toString()).toString()).replace("'","`"));
            mf.vehicle.set_armor_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.armor_manufacturer)).getText().toString()).toString()).replace("'","`"));
            mf.vehicle.set_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.manufacturer)).getText().toString()).toString()).replace("'","`"));
            mf.vehicle.set_location(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.location)).getText().toString()).toString()).replace("'","`"));
            mf.vehicle.set_communicationsystem(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.communicationsystem)).getText().toString()).toString()).replace("'","`"));
            mf.vehicle.set_targetingsystem(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText) myrootview.findViewById(R.id.targetingsystem)).getText().toString()).toString()).replace("'","`"));
            // TEXT
            // notes - note to self
            // (quirks handled separately)
            mf.vehicle.set_notes(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notes)).getText().toString(), false, true));
            // The fluff sections are cleaned and have apostrophes replaced with backticks; notes,
            // set just above, are cleaned without that replacement.
            mf.vehicle.set_overview(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.overview)).getText().toString(), false, true).replace("'","`"));
            mf.vehicle.set_capabilities(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.capabilities)).getText().toString(), false, true).replace("'","`"));
            mf.vehicle.set_deployment(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.deployment)).getText().toString(), false, true).replace("'","`"));
            mf.vehicle.set_variants(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.variants)).getText().toString(), false, true).replace("'","`"));
            mf.vehicle.set_battlehistory(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.battlehistory)).getText().toString(), false, true).replace("'","`"));
            mf.vehicle.set_notable(MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.notable)).getText().toString(), false, true).replace("'","`"));

            // IMAGES
            // picturefile spinner autofill
            if (((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItemPosition()!=0) {
                // Any entry other than "-" gets ".jpg" appended; for example, "name" becomes
                // "name.jpg".
                imgname = ((Spinner) myrootview.findViewById(R.id.picturefile)).getSelectedItem().toString() + ".jpg";
            }

            mf.vehicle.set_picturefile(imgname);
        }
    }

    /**
     * Writes the cost with locale grouping (1234567 shows as "1,234,567 C-Bill" in a US locale),
     * then lets `mf` fill the summary badges.
     */
    public void PrintSummaries() {
        if (mf!=null && mf.vehicle!=null) {
            ((TextView) myrootview.findViewById(R.id.cost)).setText(NumberFormat.getNumberInstance().format(mf.vehicle.get_cost()) + " C-Bill");
            mf.PrintSummaries(summaries);
        }
    }

    /**
     * Refills the tonnage list in place from 1 to the current config's maximum: the first value
     * applies at rules level 2 or below, the second above. With {50, 80} at level 3 the list
     * becomes "1 t" to "80 t". Exceptions are swallowed, so a failure after `clear()` leaves the
     * list as far as it got.
     */
    public void ConfigChange() {
        try {
            tons.clear();
            // Starting at 1 keeps the tonnage listener's position+1 equal to the mass.
            minmass = 1;
            maxmass = 100;
            Integer[] configs = mf.vc.getMaxTonnageToConfig(mf.vehicle.get_config());
            maxmass = configs[0];
            if (mf.vehicle.getRuleslevel() > 2) maxmass = configs[1];
            for (int ii=minmass;ii<=maxmass;ii++) tons.add(ii+" t");
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.tonnage)).getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            ;
        }
    }

    public void JumpingChange() {
        // The jump jet manufacturer row is shown only when at least one jumping unit is counted;
        // otherwise it is hidden and the stored manufacturer is cleared.
        if (mf.vehicle.getNum_jumping() > 0){
            myrootview.findViewById(R.id.jumpjetmanufacturerrow).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.jumpjetmanufacturerrow).setVisibility(View.GONE);
            mf.vehicle.set_jumpjetmanufacturer("");
        }
    }

    public void RefreshPictures() {
        // This query adds a `utype=0` filter on the stock table that the initial list in
        // `onCreateView` does not have.
        List<String> tmpfiles = MFVehicleEditor.db.getGeneralAdapter("select replace(picturefile,'.jpg','') from vehicles where (picturefile like '%.jpg') and (utype=0) UNION select replace(picturefile,'.jpg','') from vehicles_custom where (picturefile like '%.jpg') group by picturefile");
        filenames.clear();
        filenames.addAll(tmpfiles);
        // "-" is added back at index 0 after the refill so position 0 still means no picture.
        filenames.add(0,"-");
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
        // A full refresh reselects the vehicle's picture in the refilled list.
        RefreshDetail();
    }

    /**
     * Rebuilds the quirk rows from `design_quirks`. An empty list shows a single "None" row with
     * no background and no remove button.
     */
    public void RefreshQuirks() {
        // rebuild quirk menu
        ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).removeAllViews();
        if (mf.vehicle.design_quirks.size()==0) {
            LinearLayout inflatedquirk = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
            inflatedquirk.findViewById(R.id.quirk).setBackgroundResource(0);
            mf.SetTextField((TextView) inflatedquirk.findViewById(R.id.quirklabel), "None");
            inflatedquirk.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
            ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(inflatedquirk);
        } else {
            // Each row is tagged with its index in `design_quirks`, which the remove and long-tap
            // handlers use to find the quirk.
            int ii=0;
            for (DesignQuirk mq : mf.vehicle.design_quirks) {
                String vstring = "";
                LinearLayout inflatedquirk = (LinearLayout) View.inflate(getActivity(), R.layout.editor_designquirk, null);
                // Quirks with negative `qtype` get a red background.
                if (mq.qtype < 0) {
                    inflatedquirk.findViewById(R.id.quirk).setBackgroundResource(R.drawable.squarebg_red);
                }
                // A non-numeric value stays -1 and is shown as "Var". Otherwise value times
                // `qtype` is shown: value "2" with `qtype` -1, for example, gives "-2".
                int tmpval = -1;
                try {
                    tmpval = Integer.parseInt(mq.value);
                } catch (Exception e){
                    ;
                }
                if (tmpval < 0) {
                    vstring = "Var";
                } else {
                    vstring = Integer.toString(tmpval * mq.qtype);
                }
                mf.SetTextField((TextView) inflatedquirk.findViewById(R.id.quirklabel), mq.quirk + " (" + vstring + ")");
                inflatedquirk.setTag(ii);
                // remove button action
                inflatedquirk.findViewById(R.id.remove_quirk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tagged row sits two parents above the remove button in the
                            // `editor_designquirk` layout. Any failure is swallowed.
                            int myid = (int) ((LinearLayout) v.getParent().getParent()).getTag();
                            // `remove` receives an int, so it removes by index. The packed
                            // `_design_quirks` string is then rebuilt, and the rows are redrawn so
                            // the tags match the new positions.
                            mf.vehicle.design_quirks.remove(myid);
                            mf.vehicle._design_quirks = DesignQuirk.RepackDesignQuirks(mf.vehicle.design_quirks);
                            RefreshQuirks();
                        } catch (Exception e) {
                            ;
                        }
                    }
                });
                // item long tap action
                inflatedquirk.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            // find quirk
                            int myid = (int) v.getTag();
                            // The tag gives the list index, and the quirk's id opens its detail
                            // window.
                            DesignQuirk myquirk = mf.vehicle.design_quirks.get(myid);
                            // open window for selected quirk
                            MFCommon.ShowQuirk(myquirk.id,getActivity());
                        } catch (Exception e) {
                            ;
                        }
                        // The long tap is always reported as consumed, even when finding or
                        // showing the quirk failed.
                        return true;
                    }
                });
                ((LinearLayout) myrootview.findViewById(R.id.design_quirks)).addView(inflatedquirk);
                ii+=1;
            }
        }
    }
}

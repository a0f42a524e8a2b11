/*
 * Runs the weapon-editing screen of the hosting MFWeaponEditor activity. onCreateView inflates the
 * layout, fills every field from the activity's mechtech_wpn, and wires listeners that either
 * write into that shared weapon object or call back into the activity's On...Change methods. The
 * activity owns the weapon, the equipment category list mechtech_eqs and flags such as
 * calculate_bv; this fragment only reads and changes them. RefreshDetail and the other Refresh
 * methods push the weapon's state into the views, while WriteBack pulls every view back into the
 * weapon in one pass. The class-type, class and equipment spinners are chained: the selected type
 * decides the class list and the selected class decides the equipment-name list, and those lists
 * are refilled in place so the existing adapters see each change.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editor fragment for one custom weapon. The cast in onCreateView means it only works when
 * attached to an MFWeaponEditor activity. Its fields hold view handles and the backing lists that
 * the spinner adapters read from.
 */
public class WeaponEditorFragment extends Fragment implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Menu items captured in CreateOptionsMenu; they stay null until the menu provider's
     * onCreateMenu has run.
     */
    MenuItem savebutton;
    MenuItem cancelbutton;
    /**
     * Host activity, set in onCreateView. It holds the weapon under edit and every helper used
     * here, and it is null before onCreateView, which RefreshDetail checks for.
     */
    MFWeaponEditor mf;
    /**
     * Root of the inflated layout; every view lookup in this class goes through it, so methods
     * other than onCreateView need it to be set first.
     */
    View myrootview;
    /**
     * summaries holds the panel inflated into summaryfield and handed to mf.PrintSummaries. It
     * stays null if onCreateView returns early because no weapon is loaded.
     */
    LinearLayout cardroot, summaries;

    /**
     * Base-field codes offered in the cost formula spinner. WriteBack joins the chosen code, the
     * sign and the multiplier into _eq_cost, so "IT" with sign "x" and multiplier "2" gives
     * "ITx2".
     */
    public static String[] COST_CALC_FIELDS={"IT","TT","AT","ER","ET","CS"};

    AlphaStrikeCommon ascard;

    /**
     * Labels for the rules-level spinner; spinner position plus one is the weapon's _wpn_lvl.
     */
    List<String> ruleslevel;


    /**
     * mechtech_eqnames backs the equipment spinner and is refilled in place. The index of an entry
     * in techs is the weapon's _usedby value. filenames and filename_sources are parallel lists:
     * entry i of one always belongs with entry i of the other.
     */
    List<String> mechtech_eqnames,techs,factions, filenames, filename_sources;
    /**
     * Classes under the selected class type. The class spinner's adapter wraps this same list
     * object, so it is cleared and refilled rather than replaced.
     */
    List<Mechtech_Eq_Class> eq_classes;
    List<Faction> factionList;
    List<IdValuePair> sources;
    /**
     * Class-type names for the top spinner; a spinner position maps straight to a name in this
     * list.
     */
    List<String> eq_class_types;

    List<String> rating_avail1;
    List<String> rating_avail2;
    List<String> rating_avail3;
    /**
     * Tech-rating labels; the tech rating listener compares the selected label as a string against
     * equipment_rating.tech_level.
     */
    List <String> tech_ratings;


    // ==== FRAGMENT TOOL METHODS =========================================================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Nothing is restored from savedInstanceState; all editor state is taken from the activity
        // in onCreateView.
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the whole editor in one pass. The section order matters: the class list is derived
     * from the type spinner's current selection and the equipment list from the class spinner's
     * selection, so those spinners must be filled in this order. If the activity has no weapon, it
     * shows an error and returns the bare layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        myrootview = inflater.inflate(R.layout.weaponeditorfragment, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mf   = (MFWeaponEditor) getActivity();

        // The provider is bound to the view lifecycle and to RESUMED, so its items are shown while
        // the fragment is resumed and removed with the view. Any exception is printed and the
        // screen is still built, only without these menu items.
        try
        {
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public void onPrepareMenu(Menu menu) {
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    // The result of OptionsItemSelected is not passed on; this provider reports
                    // false for every item, including the ones it handled.
                    OptionsItemSelected(menuItem);
                    return false;
                }

            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }catch(Exception ec){ec.printStackTrace();}

        // Without a weapon nothing can be bound. The dialog is shown and the bare view is
        // returned, so the lists, summaries and listeners are never set up for this view.
        if (mf.mechtech_wpn == null)
        {
            mf.mfc.ShowDialog("FATAL Error WE-C2: Please contact support if this error persists","error");
            return myrootview;
        }

        //====== BACKGROUND PICTURE ====================
        if ( !mf.mfc.get_Preference("pref_graphicbanner") )
        {
            // With the banner preference off, the drawable is removed first and a plain colour
            // background is set in its place.
            myrootview.findViewById(R.id.weapondetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.weapondetailbanner).setBackgroundColor(0xBB000000);
        }
        else
        {
            myrootview.findViewById(R.id.weapondetailbanner).setBackgroundResource(R.drawable.detailbackground);
        }

        // The empty listener makes the inactive overlay clickable, so taps on it are consumed and
        // do not reach the controls beneath.
        myrootview.findViewById(R.id.inactive).setOnClickListener( new View.OnClickListener() {
            @Override   public void onClick(View v) {}
        });

        //================== NAME =================================
        mf.SetField((EditText)myrootview.findViewById(R.id.wpn_name), mf.mechtech_wpn.get_wpn_name());
        // The three name fields start with the weapon's current values; the watchers below are
        // added afterwards, so this initial fill does not go through them.
        mf.SetField((EditText)myrootview.findViewById(R.id.wpn_shortname), mf.mechtech_wpn.get_wpn_shortname());
        mf.SetField((EditText)myrootview.findViewById(R.id.wpn_hmpname), mf.mechtech_wpn.get_wpn_hmpname());

        ((EditText)myrootview.findViewById(R.id.wpn_name)).addTextChangedListener(new TextWatcher(){
            @Override public void beforeTextChanged( CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged( CharSequence s, int start, int before, int count) {}
            // The text is stored only when it differs from _wpn_name. A programmatic SetField with
            // the same value therefore does nothing, and real edits are copied both to the weapon
            // and to the battletech fragment's name. While battletechfragment is null, typed text
            // stays only in the view until WriteBack reads it.
            @Override public void afterTextChanged(Editable s) {
                if (mf.battletechfragment!=null) {
                    if (!mf.mechtech_wpn._wpn_name.equals(s.toString())) {
                        mf.battletechfragment.SetName(s.toString());
                        mf.mechtech_wpn.set_wpn_name(s.toString());
                    }
                }
            }
        });
        ((EditText)myrootview.findViewById(R.id.wpn_shortname)).addTextChangedListener(new TextWatcher(){
            @Override public void beforeTextChanged( CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged( CharSequence s, int start, int before, int count) {}
            // The same equality guard as the name watcher, so writing an identical value back into
            // the field does not reassign it.
            @Override public void afterTextChanged(Editable s) {
                if (mf.battletechfragment!=null) {
                    if (!mf.mechtech_wpn._wpn_shortname.equals(s.toString())) {
                        mf.mechtech_wpn.set_wpn_shortname(s.toString());
                    }
                }
            }
        });
        ((ImageView)myrootview.findViewById(R.id.copy_shortname)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is assigned directly and then shown. When SetField updates the text,
                // the watcher above sees an equal value and does not store it again.
                mf.mechtech_wpn._wpn_shortname = mf.mechtech_wpn._wpn_name;
                mf.SetField((EditText)myrootview.findViewById(R.id.wpn_shortname), mf.mechtech_wpn._wpn_shortname);
            }
        });

        ((EditText)myrootview.findViewById(R.id.wpn_hmpname)).addTextChangedListener(new TextWatcher(){
            @Override public void beforeTextChanged( CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged( CharSequence s, int start, int before, int count) {}
            // A changed hmp name is also mirrored into the Alpha Strike weapon's name, so both
            // stay the same.
            @Override public void afterTextChanged(Editable s) {
                if (mf.battletechfragment!=null) {
                    if (!mf.mechtech_wpn._wpn_hmpname.equals(s.toString())) {
                        mf.mechtech_wpn.set_wpn_hmpname(s.toString());
                        mf.mechtech_wpn.alphastrike_wpn.name = mf.mechtech_wpn._wpn_hmpname;
                    }

                }
            }
        });
        ((ImageView)myrootview.findViewById(R.id.copy_hmpname)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the full name into the hmp name and the Alpha Strike name before the
                // field is refreshed; the watcher then finds the value unchanged.
                mf.mechtech_wpn._wpn_hmpname = mf.mechtech_wpn._wpn_name;
                mf.mechtech_wpn.alphastrike_wpn.name = mf.mechtech_wpn._wpn_hmpname;
                mf.SetField((EditText)myrootview.findViewById(R.id.wpn_hmpname), mf.mechtech_wpn._wpn_hmpname);
            }
        });


        //========= EQUIPMENT CATEGORIES ==========================
        eq_class_types=WeaponCommon.WeaponCategory.getEq_class_types(mf.mechtech_eqs);
        // The type spinner is filled from the category list and preselected with the weapon's
        // stored type name.
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner) myrootview.findViewById(R.id.eq_class_type),mf.mechtech_wpn._eq_class_type, eq_class_types);
        ((Spinner) myrootview.findViewById(R.id.eq_class_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onNothingSelected(AdapterView<?> av) {}
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id)
            {
                // The guard makes selecting the already stored type a no-op, so only a real change
                // to a different type runs the cascade below.
                if (!mf.mechtech_wpn._eq_class_type.equals( eq_class_types.get(position))) {
                    mf.mechtech_wpn._eq_class_type = eq_class_types.get(position);
                    // When no ID is found, _eq_class_type_id keeps its old value. parseInt(null)
                    // or a non-numeric ID throws, and the numeric ID then falls back to 1.
                    String class_id = WeaponCommon.getEQClassTypeIDFromName(mf.mechtech_wpn._eq_class_type);
                    if (class_id != null)
                        mf.mechtech_wpn._eq_class_type_id = class_id;
                    try
                    {
                        mf.mechtech_wpn._eq_class_type_id_num = Integer.parseInt(class_id);
                    } catch (Exception ec)
                    {
                        mf.mechtech_wpn._eq_class_type_id_num = 1;
                    }

                    // Order matters: the class list is refilled from the new type first, then the
                    // equipment list from the newly selected class, then the battletech fragment's
                    // spinners and finally the activity. Calling ChangeEq first would read a class
                    // from the old list. The battletech fragment must exist at this point.
                    ChangeEq_class_type();
                    ChangeEq();
                    mf.battletechfragment.ChangeSpinners();

                    mf.OnEqChange();
                }
            }
        });

        // Reads the type spinner's selection just filled above, so the class list matches the type
        // shown when the view opens.
        eq_classes = WeaponCommon.WeaponCategory.getEq_classes(mf.mechtech_eqs,((Spinner) myrootview.findViewById(R.id.eq_class_type)).getSelectedItem().toString());

        // The adapter wraps eq_classes itself, which is why later methods change that list and
        // call notifyDataSetChanged instead of setting a new adapter.
        EquipmentClassEditorAdapter dataAdapter = new EquipmentClassEditorAdapter(getActivity(), R.layout.equipment_classeditorlist_item, eq_classes);
        ((Spinner) myrootview.findViewById(R.id.eq_class)).setAdapter(dataAdapter);
        ((Spinner) myrootview.findViewById(R.id.eq_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onNothingSelected(AdapterView<?> av) {}
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                // Classes are compared by name; the numeric ID and the infantry flag follow the
                // chosen entry.
                if (!mf.mechtech_wpn._eq_class_name.equals( eq_classes.get(position)._eq_class_name)) {
                    mf.mechtech_wpn._eq_class_name = eq_classes.get(position)._eq_class_name;
                    int old_eq_class_id=mf.mechtech_wpn._eq_class_id;
                    mf.mechtech_wpn._eq_class_id = eq_classes.get(position)._id;
                    // Moving into or out of the infantry weapon class clears _wpn_type and its
                    // codes. A move between two non-infantry classes keeps them.
                    if (old_eq_class_id == InfantryCommon.INFANTRY_WEAPON_CLASS_ID || mf.mechtech_wpn._eq_class_id == InfantryCommon.INFANTRY_WEAPON_CLASS_ID)
                    {
                        mf.mechtech_wpn._wpn_type ="";
                        mf.mechtech_wpn.wpn_type_codes.clear();
                    }
                    // The infantry flag is recomputed on each class change, and
                    // SetControlVisibility then hides the cost formula switch for infantry
                    // weapons.
                    mf.mechtech_wpn.infantry_weapon = (mf.mechtech_wpn._eq_class_id == InfantryCommon.INFANTRY_WEAPON_CLASS_ID);
                    SetControlVisibility();
                    ChangeEq();
                    mf.battletechfragment.ChangeSpinners();
                    mf.OnEqChange();
                }
            }
        });


        //========================= EQUIPMENT =====================================
        mechtech_eqnames=WeaponCommon.WeaponCategory.getEqs(mf.mechtech_eqs,
                eq_classes.get(((Spinner) myrootview.findViewById(R.id.eq_class)).getSelectedItemPosition())._eq_class_name);
        // The names come from the class currently selected in the eq_class spinner, and the
        // weapon's stored _eq_name is preselected.
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner) myrootview.findViewById(R.id.mechtech_eq), mf.mechtech_wpn._eq_name, mechtech_eqnames);
        ((Spinner) myrootview.findViewById(R.id.mechtech_eq)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onNothingSelected(AdapterView<?> av) {}
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                if (!mf.mechtech_wpn._eq_name.equals( mechtech_eqnames.get( position))) {
                    mf.mechtech_wpn._eq_name = mechtech_eqnames.get(position);
                    // The result is {category id, index in mf.mechtech_eqs}, with id -1 when no
                    // category matches both the selected class and the name.
                    Integer[] eq_id = getMechtech_eq_id();

                    // On a match, the description and scale come from the matching category entry.
                    // Otherwise the weapon is marked with NON_CATEGORIZED_EQUIPMENT_ID, and its
                    // description text and scale keep their old values.
                    if (eq_id[0] != -1){
                        mf.mechtech_wpn._mechtech_eq_id = eq_id[0];
                        ((TextView)myrootview.findViewById(R.id.mechtech_eq_description)).setText(mf.mechtech_eqs.get(eq_id[1]).getDescription());
                        mf.mechtech_wpn._wpn_scale=mf.mechtech_eqs.get(eq_id[1]).eq_scale;
                    }
                    else
                        mf.mechtech_wpn._mechtech_eq_id = WeaponCommon.NON_CATEGORIZED_EQUIPMENT_ID;

                    mf.OnEqChange();
                }
            }
        });


        //========= TECH SOURCE =================================
        techs = new ArrayList<>();
        // The order is fixed because a label's index is the stored _usedby value: 0 Inner Sphere,
        // 1 Clan, 2 Both.
        techs.add( "Inner Sphere");
        techs.add( "Clan");
        techs.add( "Both");
        // get_usedby must return 0 to 2 here, or techs.get throws.
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner) myrootview.findViewById(R.id.tech), techs.get(mf.mechtech_wpn.get_usedby()), techs);
        ((Spinner) myrootview.findViewById(R.id.tech)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onNothingSelected(AdapterView<?> av) {}
            @Override   public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                // The new position is not stored here. The activity's OnTechChange is called, and
                // WriteBack later copies the spinner position into _usedby.
                if (mf.mechtech_wpn.get_usedby()!= position)
                {
                    mf.OnTechChange();
                }
            }
        });


        //==== IS / CLAN TECH INTRODUCTION ===========================
        mf.SetField((EditText)myrootview.findViewById(R.id.tech_era_is), mf.mechtech_wpn.tech_era_is);
        mf.AddTextEditors(getActivity(), (EditText)myrootview.findViewById(R.id.tech_era_is), "INTRODUCTION DATE", "Use spinners to set IS introduction date", 4, 0, new MFCommon.NumberSelector_Response() {
            @Override
            public void HandleResponse( double number) {
                // The picked number is cast to int before comparing, so 3050.7 counts as 3050 and
                // is ignored if that is already the stored IS date.
                if ( (int)number!=mf.mechtech_wpn.tech_era_is_date) {
                    // Both bounds are exclusive: 2001 to 3199 are accepted and 2000 or 3200 are
                    // rejected with a notice. An accepted date is formatted into the field before
                    // OnEraChange runs.
                    if (number > 2000 && number < 3200) {
                        mf.SetField((EditText) myrootview.findViewById(R.id.tech_era_is), MFCommon.dc.format(number));
                        mf.OnEraChange();
                    } else
                        MFCommon.NotifyUser("Introduction date invalid (should be between 2000 and 3200");
                }
            }
        });
        mf.SetField((EditText)myrootview.findViewById(R.id.tech_era_clan), mf.mechtech_wpn.tech_era_clan);
        mf.AddTextEditors(getActivity(), (EditText)myrootview.findViewById(R.id.tech_era_clan), "INTRODUCTION DATE", "Use spinners to set Clan introduction date", 4, 0, new MFCommon.NumberSelector_Response() {
            @Override
            public void HandleResponse( double number) {
                if ( (int)number!=mf.mechtech_wpn.tech_era_clan_date) {
                    // The Clan date works the same way with exclusive bounds: 2781 to 3199 are
                    // accepted.
                    if (number > 2780 && number < 3200) {
                        mf.SetField((EditText) myrootview.findViewById(R.id.tech_era_clan), MFCommon.dc.format(number));
                        mf.OnEraChange();
                    } else
                        MFCommon.NotifyUser("Introduction date invalid (should be between 2780 and 3200)");
                }
            }
        });


        //== TECH LEVEL ===========================
        ruleslevel = new ArrayList<>();
        // ruleslevel refers to the activity's own list object, so both hold the same entries.
        ruleslevel=mf.wc.ruleslevel;

        // _wpn_lvl is one-based: level 1 selects index 0, and a level of 0 or less would throw.
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner) myrootview.findViewById(R.id.rules_level), mf.wc.ruleslevel.get(mf.mechtech_wpn._wpn_lvl-1), ruleslevel);
        ((Spinner) myrootview.findViewById(R.id.rules_level)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onNothingSelected(AdapterView<?> av) {}
            @Override public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                // A change is detected by comparing the one-based level with position + 1. Storing
                // the value is left to the activity and WriteBack.
                if (mf.mechtech_wpn._wpn_lvl != position+1)
                {
                    mf.OnRulesChange();
                }
            }
        });


        //=========== TECHNOLOGY & AVAILABILITY =======================
        tech_ratings = mf.wc.getTechRatings();
        // The preselection comes from suggested_rating, while the listener compares against
        // equipment_rating; the two can differ until RefreshRating selects the equipment values.
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)myrootview.findViewById(R.id.tech_rating), mf.mechtech_wpn.suggested_rating.tech_level, tech_ratings);
        ((Spinner)myrootview.findViewById(R.id.tech_rating)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onNothingSelected(AdapterView<?> av) {}
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                String avail = ((Spinner)myrootview.findViewById(R.id.tech_rating)).getSelectedItem().toString() ;
                try {
                    // A differing label is stored in equipment_rating before OnTechRatingChange
                    // runs. Any exception in this step is caught and ignored, and the change is
                    // then dropped.
                    if ( !avail.equals(mf.mechtech_wpn.equipment_rating.tech_level) )
                    {
                        mf.mechtech_wpn.equipment_rating.tech_level = ((Spinner)myrootview.findViewById(R.id.tech_rating)).getSelectedItem().toString();
                        mf.OnTechRatingChange();
                    }
                } catch (Exception ec){}
            }
        });

        // each spinner gets its own list instance
        rating_avail1 = mf.wc.getAvailRatings();
        // Each availability spinner starts on the suggested rating for its slot.
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)myrootview.findViewById(R.id.rating_avail1), mf.mechtech_wpn.suggested_rating.avail_rating1, rating_avail1);

        rating_avail2 = mf.wc.getAvailRatings();
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)myrootview.findViewById(R.id.rating_avail2), mf.mechtech_wpn.suggested_rating.avail_rating2, rating_avail2);

        rating_avail3 = mf.wc.getAvailRatings();
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)myrootview.findViewById(R.id.rating_avail3), mf.mechtech_wpn.suggested_rating.avail_rating3, rating_avail3);

        ((Spinner)myrootview.findViewById(R.id.rating_avail1)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onNothingSelected(AdapterView<?> av) {}
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                String avail = ((Spinner)myrootview.findViewById(R.id.rating_avail1)).getSelectedItem().toString() ;
                try
                {if ( !avail.equals(mf.mechtech_wpn.equipment_rating.avail_rating1) ) mf.OnTechRatingChange();
                } catch(Exception ec){}
            }
        });
        ((Spinner)myrootview.findViewById(R.id.rating_avail2)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onNothingSelected(AdapterView<?> av) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                String avail = ((Spinner)myrootview.findViewById(R.id.rating_avail2)).getSelectedItem().toString() ;
                try
                {if ( !avail.equals(mf.mechtech_wpn.equipment_rating.avail_rating2) ) mf.OnTechRatingChange();
                } catch(Exception ec){}
            }
        });
        ((Spinner)myrootview.findViewById(R.id.rating_avail3)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onNothingSelected(AdapterView<?> av) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                String avail = ((Spinner)myrootview.findViewById(R.id.rating_avail3)).getSelectedItem().toString() ;
                try
                {  if (!avail.equals(mf.mechtech_wpn.equipment_rating.avail_rating3) )  mf.OnTechRatingChange();
                } catch(Exception ec){}
            }
        });


        // ========= COST ===============================================
        myrootview.findViewById(R.id.eq_cost_field).setVisibility(View.VISIBLE);
        // The editor opens in fixed-value mode: the single cost field is shown, the formula editor
        // is hidden and the switch is off. ChangeWeapon later sets the switch from the weapon's
        // cost string.
        myrootview.findViewById(R.id.eq_cost_editor).setVisibility(View.GONE);
        ((Switch)myrootview.findViewById(R.id.eq_cost_editor_switch)).setChecked(false);

        ((Switch)myrootview.findViewById(R.id.eq_cost_editor_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checked means formula mode: the plain field is hidden, the formula editor is
                // shown and the switch reads "Calculated".
                myrootview.findViewById(R.id.eq_cost_field).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                myrootview.findViewById(R.id.eq_cost_editor).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                ((Switch)myrootview.findViewById(R.id.eq_cost_editor_switch)).setText( ((Switch)myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked() ? "Calculated":"Fixed value");
            }
        });
        ((Switch)myrootview.findViewById(R.id.eq_cost_editor_switch)).setText( ((Switch)myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked() ? "Calculated":"Fixed value");

        myrootview.findViewById(R.id.eq_cost_editor_sign).setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The sign toggles between "x" and "÷". Any other text, such as an empty label,
                // becomes "x". Either way the cost is recalculated.
                if ( ((TextView)myrootview.findViewById(R.id.eq_cost_editor_sign)).getText().toString().equals("x")){
                    mf.SetTextField( myrootview.findViewById(R.id.eq_cost_editor_sign), "÷");
                } else
                {
                    mf.SetTextField((TextView)myrootview.findViewById(R.id.eq_cost_editor_sign), "x");
                }

                mf.OnCostChange();
            }
        });

        // The base-field spinner starts with no preselection; RefreshCostEditor selects the field
        // parsed from _eq_cost.
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)myrootview.findViewById(R.id.eq_cost_editor_base),"",Arrays.asList(COST_CALC_FIELDS));
        // All three cost pickers ignore the picked number and only call OnCostChange; the values
        // are read from the fields later.
        mf.AddTextEditors(getActivity(), (EditText)myrootview.findViewById(R.id.eq_cost_field), "COST", "Use spinners to set cost",  9, 0, new MFCommon.NumberSelector_Response() { public void HandleResponse( double number) {  mf.OnCostChange(); }});
        mf.AddTextEditors(getActivity(), (EditText)myrootview.findViewById(R.id.eq_cost_editor_fix), "COST", "Use spinners to set fixed part of cost",  9, 0, new MFCommon.NumberSelector_Response() { public void HandleResponse( double number) {  mf.OnCostChange(); }});
        mf.AddTextEditors(getActivity(), (EditText)myrootview.findViewById(R.id.eq_cost_editor_multi), "COST FACTOR", "Use spinners to set multiplier part of cost",  5, 2, new MFCommon.NumberSelector_Response() { public void HandleResponse( double number) { mf.OnCostChange(); }});
        // Runs after the cost editors exist, because it fills them from the parsed cost string.
        RefreshCostEditor();


        //== AMMO COST ============================
        mf.SetField((EditText)myrootview.findViewById(R.id.ammo_cost), mf.mechtech_wpn._ammo_cost);
        // Ammo cost picker; whether this row is shown is decided in RefreshDetail from the
        // weapon's ammo.
        mf.AddTextEditors(getActivity(), (EditText)myrootview.findViewById(R.id.ammo_cost), "AMMO COST", "Use spinners to set ammunition cost",  7, 0, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse( double number) { mf.OnCostChange(); }});


        //==== BATTLE VALUE ====================
        mf.SetField((EditText)myrootview.findViewById(R.id.bv), MFCommon.dc.format(mf.mechtech_wpn._bv));
        // Both BV pickers only notify the activity; the numbers are parsed from the fields in
        // WriteBack when BV is set by hand.
        mf.AddTextEditors(getActivity(), (EditText)myrootview.findViewById(R.id.bv), "BATTLE VALUE", "Use spinners to set battle value",  8, 2, new MFCommon.NumberSelector_Response() { public void HandleResponse( double number) {  mf.OnBVChange(); }});

        mf.SetField((EditText)myrootview.findViewById(R.id.ammo_bv), MFCommon.dc.format(mf.mechtech_wpn._ammo_bv));
        mf.AddTextEditors(getActivity(), (EditText)myrootview.findViewById(R.id.ammo_bv), "AMMO BATTLE VALUE", "Use spinners to set battle value of 1t ammo",  8, 2, new MFCommon.NumberSelector_Response() { public void HandleResponse( double number) {  mf.OnBVChange(); }});


        //======== AUTO/MANUAL BV CALCULATION BUTTON =================================
        myrootview.findViewById(R.id.bv_calc_auto).setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            // Automatic BV can be toggled only for scale 0. For any other scale it is forced off
            // and the user is told why. The button state is updated before the activity
            // recalculates.
            if (mf.mechtech_wpn._wpn_scale==0)
                mf.calculate_bv = !mf.calculate_bv;
            else
            {
                mf.calculate_bv = false;
                MFCommon.NotifyUser("BV Calculation doesn't work for capital scale equipment");
            }
            SetBVCalcButton();

            mf.OnBVChange();
        }});
        // Sets the button and the BV fields' enabled state from the current calculate_bv flag when
        // the view opens.
        SetBVCalcButton();


        //===== PICTURE FILENAME =============================
        filenames=new ArrayList<>();
        filename_sources=new ArrayList<>();
        // Each row is a picture name without ".jpg", prefixed by one letter for its source: "x"
        // for mechtech_eq rows and "c" for custom weapon rows. The loop splits the prefix into
        // filename_sources and the rest into filenames, so "cfoo" becomes name "foo" with source
        // "c".
        for (String row:DatabaseHandler.getGeneralAdapter("select 'x'||replace(picture,'.jpg','') as picfile from mechtech_eq where (picture like '%.jpg') UNION "+
                       "select 'c'||replace(wpn_picture,'.jpg','') as picfile from mechtech_wpn_custom where (wpn_picture like '%.jpg') "+
                       "group by picfile"))
        {
            filenames.add( row.substring(1));
            filename_sources.add(row.substring(0,1));
        }
        // "-" is inserted at index 0 in both lists so they stay aligned. Selecting index 0 means
        // "no picture" in WriteBack.
        filenames.add(0,"-");
        filename_sources.add(0,"x");

        // Preselects by the stored picture name with ".jpg" removed, matching how the query stored
        // the names.
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)myrootview.findViewById(R.id.picturefile), mf.mechtech_wpn._wpn_picture.replace(".jpg",""),  filenames);
        ((Spinner)myrootview.findViewById(R.id.picturefile)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onNothingSelected(AdapterView<?> av) {}
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                String picfn = filenames.get(position);
                String source= filename_sources.get(position);
                // The previous bitmap is recycled and cleared before a new image is requested.
                if (mf.bitmap!=null){ mf.bitmap.recycle();  mf.bitmap=null;}

                // An empty or "-" entry falls back to a fixed picture name with source "c".
                if (picfn.equals("")||picfn.equals("-")){  picfn="xx2"; source="c";}
                // Pictures with source "x" load from TECHIMAGE_PATH plus the name and ".jpg". Any
                // other source uses PICSELECTOR with img and size parameters, with size taken from
                // mfc.picsize.
                String downloadurl = source.equals("x")? MFCommon.TECHIMAGE_PATH+picfn+".jpg" : MFCommon.PICSELECTOR+"img="+picfn+".jpg&size="+mf.mfc.picsize;

                mf.mfc.DownloadImage( (ImageView)myrootview.findViewById(R.id.weaponimage), downloadurl);
            }});
        ((ImageButton)myrootview.findViewById(R.id.picturefile_select)).setOnClickListener( new View.OnClickListener(){ public void onClick(View v) {
            // Hands picture selection to the activity's gallery picker.
            mf.GetPictureFromGallery();
        }});



        //==== STATUS DETAIL ======================
        ((LinearLayout)myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // summaryfield is emptied first, so it holds only this freshly inflated panel.
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_weaponsummaryfield, null);
        ((LinearLayout)myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        summaries.findViewById(R.id.summary_status).setOnClickListener( new View.OnClickListener()
        { @Override public void onClick(View v) {  mf.OpenProblemList();   }  });

        // The editor area is shown only when the activity has a selection; with selectedid -1 the
        // inactive overlay stays as the layout sets it.
        if (mf.selectedid!=-1)
            ActivateEditor();

        // Tells the activity that the detail view is built and ready.
        mf.detailfragment_active=true;

        return myrootview;
    }

    /**
     * Called by the menu provider; it inflates the editor menu and keeps the save and cancel items
     * for later use.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater)  {

        inflater.inflate(R.menu.weaponeditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    /**
     * Sends each known item to its activity action and returns true, or false for an unknown ID.
     */
    public boolean OptionsItemSelected(MenuItem item)  {
        switch (item.getItemId())
        {
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            case R.id.action_save:
                mf.SaveCustomWeapon();
                return true;
            case R.id.action_textformat:
                mf.ShowExport( mf.mechtech_wpn);
                return true;
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)  {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Passes the validity check straight to the activity.
     */
    public void CheckDesignValidity() {
        mf.CheckDesignValidity();
    }

    /**
     * Clears any highlighted suggestion and closes the dropdown of the given autocomplete field.
     */
    public void KillAC( AutoCompleteTextView autocomplete) {
        autocomplete.clearListSelection();
        autocomplete.dismissDropDown();
    }

    /**
     * When the activity asks for a check, it is posted to the main thread and runs after 1000 ms.
     * The flag is cleared only when that runnable runs. Summaries are refreshed on every resume
     * either way.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getView()!=null && mf!=null && mf.check_existing)
        {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    mf.check_existing =false;
                    mf.CheckDesignValidity();
                }
            },1000);
        }
        PrintSummaries();
    }

    @Override
    public void onPause()  {
        super.onPause();
    }

    /**
     * Pushes the weapon's current state into every control. It does nothing when mf or the weapon
     * is null.
     */
    public void RefreshDetail(){

        if (mf ==null) return;

        if (mf.mechtech_wpn!=null)
        {
            // Visibility is set first so the cost switch is already correct for infantry weapons
            // when RefreshCostEditor reads it later.
            SetControlVisibility();

            mf.SetField(myrootview.findViewById(R.id.wpn_name), mf.mechtech_wpn._wpn_name);
            mf.SetField(myrootview.findViewById(R.id.wpn_shortname), mf.mechtech_wpn.get_wpn_shortname());
            mf.SetField(myrootview.findViewById(R.id.wpn_hmpname), mf.mechtech_wpn.get_wpn_hmpname());

            // The type is selected by name and the class by ID. getSelectEq_Class_Index returns 0
            // when the ID is not in the current class list.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.eq_class_type), mf.mechtech_wpn._eq_class_type );
            ((Spinner)myrootview.findViewById(R.id.eq_class)).setSelection( getSelectEq_Class_Index(mf.mechtech_wpn._eq_class_id));

            mf.SetCustomSpinner(myrootview.findViewById(R.id.mechtech_eq), mf.mechtech_wpn._eq_name);
            // The description comes from the category whose ID equals the stored equipment ID, and
            // is empty when none matches.
            WeaponCommon.WeaponCategory wc= getWeaponCategory(mf.mechtech_eqs, mf.mechtech_wpn._mechtech_eq_id);

            mf.SetTextField( myrootview.findViewById(R.id.mechtech_eq_description), wc!=null ? wc.getDescription() : "");

            mf.SetCustomSpinner(myrootview.findViewById(R.id.tech), techs.get(mf.mechtech_wpn._usedby));

            mf.SetField(myrootview.findViewById(R.id.tech_era_is),mf.mechtech_wpn.tech_era_is);
            mf.SetField(myrootview.findViewById(R.id.tech_era_clan), mf.mechtech_wpn.tech_era_clan);

            // Same one-based level lookup as in onCreateView.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.rules_level), mf.wc.ruleslevel.get(mf.mechtech_wpn._wpn_lvl-1));

            // Ratings are shown from equipment_rating here, not from suggested_rating.
            RefreshRating();
            RefreshCostEditor();

            SetBVCalcButton();
            mf.SetField(myrootview.findViewById(R.id.bv), MFCommon.dc.format(mf.mechtech_wpn._bv));

            // The ammo cost and ammo BV rows appear only for weapons with ammo above zero that are
            // not one-shot. WriteBack uses the same rows' visibility to decide whether to read
            // them.
            if (mf.mechtech_wpn._ammo > 0 && !mf.mechtech_wpn.one_shot)
            {
                myrootview.findViewById(R.id.tableRow03c).setVisibility(View.VISIBLE);
                mf.SetField(myrootview.findViewById(R.id.ammo_cost), mf.mechtech_wpn._ammo_cost);
                myrootview.findViewById(R.id.tableRow99c).setVisibility(View.VISIBLE);
                mf.SetField(myrootview.findViewById(R.id.ammo_bv), MFCommon.dc.format(mf.mechtech_wpn._ammo_bv));
            }
            else
            {
                myrootview.findViewById(R.id.tableRow03c).setVisibility(View.GONE);
                myrootview.findViewById(R.id.tableRow99c).setVisibility(View.GONE);
            }

            //==== PICTURE FILE SPINNER, BITMAP LOAD =======
            mf.SetCustomSpinner(myrootview.findViewById(R.id.picturefile), mf.mechtech_wpn._wpn_picture.replace(".jpg","") );
            // An empty picture name selects the "-" entry at index 0; passing false skips the
            // selection animation.
            if (mf.mechtech_wpn._wpn_picture.length()<1)
                ((Spinner)myrootview.findViewById(R.id.picturefile)).setSelection(0,false);

            // ======= DESCRIPTION =======================
            mf.SetField( myrootview.findViewById(R.id.overview), MFCommon.CleanHTML_Fluff(mf.mechtech_wpn._weapon_description, false, true).toString().replace("N/A",""));
        }
    }

    /**
     * Shows the summary and detail scroll area and hides the inactive overlay; DeactivateEditor
     * below does the reverse.
     */
    public void ActivateEditor(){
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.weapondetailscroll).setVisibility(View.VISIBLE);
    }

    public void DeactivateEditor(){
        myrootview.findViewById(R.id.weapondetailscroll).setVisibility(View.GONE);
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
    }

    /**
     * Copies every control into the weapon, but only once the activity reports the load as
     * complete; before that it does nothing.
     */
    public void WriteBack(){
        if (mf.loadcomplete==true)
        {
            mf.mechtech_wpn.set_wpn_name( MFCommon.CleanHTML_Fluff( ((EditText)myrootview.findViewById(R.id.wpn_name)).getText().toString(), false, false));
            mf.mechtech_wpn.set_wpn_shortname( MFCommon.CleanHTML_Fluff( ((EditText)myrootview.findViewById(R.id.wpn_shortname)).getText().toString(), true, false));
            mf.mechtech_wpn.set_wpn_hmpname( MFCommon.CleanHTML_Fluff( ((EditText)myrootview.findViewById(R.id.wpn_hmpname)).getText().toString(), true, false));

            // The owner ID comes from a preference string; parseInt throws NumberFormatException
            // if it is empty or not numeric.
            mf.mechtech_wpn.set_owner_id( Integer.parseInt(mf.mfc.get_PreferenceString("pref_userid")));

            // Here the raw first element is stored, so -1 is kept when nothing matches, unlike the
            // equipment listener, which uses NON_CATEGORIZED_EQUIPMENT_ID.
            mf.mechtech_wpn._mechtech_eq_id = getMechtech_eq_id()[0];
            mf.mechtech_wpn._eq_name       =((Spinner) myrootview.findViewById(R.id.mechtech_eq)).getSelectedItem().toString();
            mf.mechtech_wpn._eq_class_name =((Spinner) myrootview.findViewById(R.id.eq_class)).getSelectedItem().toString();
            mf.mechtech_wpn._eq_class_type =((Spinner) myrootview.findViewById(R.id.eq_class_type)).getSelectedItem().toString();

            mf.mechtech_wpn._usedby         =((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItemPosition();

            mf.mechtech_wpn.tech_era_is      =  MFCommon.CleanHTML_Fluff( ((EditText)myrootview.findViewById(R.id.tech_era_is)).getText().toString(),false,false);
            mf.mechtech_wpn.tech_era_clan    =  MFCommon.CleanHTML_Fluff( ((EditText)myrootview.findViewById(R.id.tech_era_clan)).getText().toString(),false,false);
            // Both dates are joined with "NA" for an empty one, so IS "3050" and an empty Clan
            // date give "3050 / NA".
            mf.mechtech_wpn._latest_intro    = (mf.mechtech_wpn.tech_era_is.length()>0? mf.mechtech_wpn.tech_era_is : "NA")+" / "+
                    (mf.mechtech_wpn.tech_era_clan.length()>0? mf.mechtech_wpn.tech_era_clan : "NA");

            // Position 0 gives level 1 and WEAPON_RULES_LEVELS[0], keeping the same one-based rule
            // as the spinner setup.
            mf.mechtech_wpn._wpn_lvl         = 1+((Spinner) myrootview.findViewById(R.id.rules_level)).getSelectedItemPosition();
            mf.mechtech_wpn._rules_level     = WeaponCommon.WEAPON_RULES_LEVELS[mf.mechtech_wpn._wpn_lvl -1];

            mf.mechtech_wpn.equipment_rating.tech_level = ((Spinner)myrootview.findViewById(R.id.tech_rating)).getSelectedItem().toString();
            mf.mechtech_wpn.equipment_rating.avail_rating1 = ((Spinner)myrootview.findViewById(R.id.rating_avail1)).getSelectedItem().toString();
            mf.mechtech_wpn.equipment_rating.avail_rating2 = ((Spinner)myrootview.findViewById(R.id.rating_avail2)).getSelectedItem().toString();
            mf.mechtech_wpn.equipment_rating.avail_rating3 = ((Spinner)myrootview.findViewById(R.id.rating_avail3)).getSelectedItem().toString();
            // getNumRatings is called on the freshly set ratings before getFullRating builds the
            // combined value stored in _tech_rating.
            mf.mechtech_wpn.equipment_rating.getNumRatings();
            mf.mechtech_wpn._tech_rating  =mf.mechtech_wpn.equipment_rating.getFullRating();

            // Formula mode builds the cost from its four parts; fixed mode stores the trimmed
            // plain field.
            if (((Switch)myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked()) {
                String f=((EditText)myrootview.findViewById(R.id.eq_cost_editor_fix)).getText().toString().trim();
                String m=((EditText)myrootview.findViewById(R.id.eq_cost_editor_multi)).getText().toString().trim();
                String b=((Spinner)myrootview.findViewById(R.id.eq_cost_editor_base)).getSelectedItem().toString();
                String s=((TextView)myrootview.findViewById(R.id.eq_cost_editor_sign)).getText().toString();

                // With fixed "1000", base "IT", sign "x" and multiplier "2" the result is
                // "1000+ITx2". With no fixed part it is "ITx2", with no multiplier just "1000",
                // and with both empty it is "".
                mf.mechtech_wpn._eq_cost = (f.length()>0?f+(m.length()>0?"+":""):"")+(m.length()>0?b+s+m:"");
            }
            else {
                mf.mechtech_wpn._eq_cost = ((EditText) myrootview.findViewById(R.id.eq_cost_field)).getText().toString().trim();
            }

            //==== AMMO COST ===================
            if ( myrootview.findViewById(R.id.tableRow03c).getVisibility()==View.VISIBLE) {
                // The ammo cost is read only while its row is shown; a hidden row stores "0".
                mf.mechtech_wpn._ammo_cost = MFCommon.CleanHTML_Fluff(((EditText) myrootview.findViewById(R.id.ammo_cost)).getText().toString(), false, false);
            } else
                mf.mechtech_wpn._ammo_cost = "0";

            //=== BV =============================
            if (mf.mechtech_wpn._wpn_scale!=0) mf.calculate_bv=false;  //no BV calculation for capital scale equipment
            // With manual BV the fields are parsed; parseDouble throws on empty or non-numeric
            // text. The plain and "1" copies are kept equal. With automatic BV, neither field is
            // read.
            if (!mf.calculate_bv){
                mf.mechtech_wpn._bv=Double.parseDouble(((EditText) myrootview.findViewById(R.id.bv)).getText().toString());
                mf.mechtech_wpn._bv1 = mf.mechtech_wpn._bv;
                // Ammo BV is read only while its row is shown; otherwise it is set to 0.
                if (myrootview.findViewById(R.id.tableRow99c).getVisibility()==View.VISIBLE) {
                    mf.mechtech_wpn._ammo_bv = Double.parseDouble(((EditText) myrootview.findViewById(R.id.ammo_bv)).getText().toString());
                    mf.mechtech_wpn._ammo_bv1 = mf.mechtech_wpn._ammo_bv;
                }
                else
                    mf.mechtech_wpn._ammo_bv = 0;
            }

            String selectedPicture="";
            // The description is cleaned and every single quote is replaced with a backtick before
            // storing.
            mf.mechtech_wpn._weapon_description = MFCommon.CleanHTML_Fluff( ((EditText)myrootview.findViewById(R.id.overview)).getText().toString(), false, true).replace("'","`");

            // Index 0 is the "-" entry and leaves the picture empty; any other entry stores its
            // name plus ".jpg".
            if (((Spinner)myrootview.findViewById(R.id.picturefile)).getSelectedItemPosition() != 0)
            {
                selectedPicture = ((Spinner)myrootview.findViewById(R.id.picturefile)).getSelectedItem().toString()+".jpg";
            }
            mf.mechtech_wpn._wpn_picture = selectedPicture;

        }
    }

    /**
     * Prints the activity's summaries into the panel created in onCreateView.
     */
    public void PrintSummaries()
    {
        mf.PrintSummaries(summaries);
    }

    /**
     * Re-runs the picture query and refills the same two lists in place, keeping them aligned with
     * "-" at index 0. The adapter is then notified and RefreshDetail reselects the stored picture.
     */
    public void RefreshPictures(){
        List<String> pictures =DatabaseHandler.getGeneralAdapter("select 'x'||replace(picture,'.jpg','') as picfile from mechtech_eq where (picture like '%.jpg') UNION "+
                "select 'c'||replace(wpn_picture,'.jpg','') as picfile from mechtech_wpn_custom where (wpn_picture like '%.jpg') "+
                "group by picfile");
        filenames.clear();
        filename_sources.clear();
        for (String picfile: pictures)
        {
            filenames.add( picfile.substring(1));
            filename_sources.add( picfile.substring(0,1));
        }
        filenames.add(0,"-");
        filename_sources.add(0,"x");
        ((BaseAdapter)((Spinner)myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();

        RefreshDetail();
    }

    /**
     * Selects the four rating spinners from the weapon's equipment_rating values.
     */
    public void RefreshRating(){
        mf.SetCustomSpinner(myrootview.findViewById(R.id.tech_rating), mf.mechtech_wpn.equipment_rating.tech_level );
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail1), mf.mechtech_wpn.equipment_rating.avail_rating1 );
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail2), mf.mechtech_wpn.equipment_rating.avail_rating2 );
        mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail3), mf.mechtech_wpn.equipment_rating.avail_rating3 );
    }

    /**
     * Refills the class and equipment lists from the weapon's stored type and class name instead
     * of the spinner selections, for use when a weapon has just been loaded.
     */
    public void RefreshClassesOnLoad()
    {
        eq_classes.clear();
        List<Mechtech_Eq_Class> le=WeaponCommon.WeaponCategory.getEq_classes(mf.mechtech_eqs,mf.mechtech_wpn._eq_class_type);
        eq_classes.addAll(le);
        ((BaseAdapter)((Spinner)myrootview.findViewById(R.id.eq_class)).getAdapter()).notifyDataSetChanged();

        mechtech_eqnames.clear();
        List<String> les=WeaponCommon.WeaponCategory.getEqs(mf.mechtech_eqs,mf.mechtech_wpn._eq_class_name);
        mechtech_eqnames.addAll(les);
        ((BaseAdapter)((Spinner)myrootview.findViewById(R.id.mechtech_eq)).getAdapter()).notifyDataSetChanged();
    }


    /**
     * Refills the class list from the type now selected, moves to the first class, and then tries
     * the stored class name.
     */
    public void ChangeEq_class_type()
    {
        eq_classes.clear();
        List<Mechtech_Eq_Class> le=WeaponCommon.WeaponCategory.getEq_classes(mf.mechtech_eqs,((Spinner) myrootview.findViewById(R.id.eq_class_type)).getSelectedItem().toString());
        eq_classes.addAll(le);
        ((BaseAdapter)((Spinner)myrootview.findViewById(R.id.eq_class)).getAdapter()).notifyDataSetChanged();
        ((Spinner)myrootview.findViewById(R.id.eq_class)).setSelection(0);
        //since same Eq classes can be under different types...
        mf.SetCustomSpinner(myrootview.findViewById(R.id.eq_class), mf.mechtech_wpn._eq_class_name);
    };

    /**
     * Refills the equipment names for the selected class. The stored _eq_name is selected if it is
     * in the new list, otherwise the first entry is selected.
     */
    public void ChangeEq()
    {
        mechtech_eqnames.clear();
        List<String> les=WeaponCommon.WeaponCategory.getEqs(mf.mechtech_eqs,eq_classes.get(((Spinner) myrootview.findViewById(R.id.eq_class)).getSelectedItemPosition())._eq_class_name);
        mechtech_eqnames.addAll(les);
        ((BaseAdapter)((Spinner)myrootview.findViewById(R.id.mechtech_eq)).getAdapter()).notifyDataSetChanged();
        if (mechtech_eqnames.contains(mf.mechtech_wpn._eq_name))
        {
            mf.SetCustomSpinner(((Spinner) myrootview.findViewById(R.id.mechtech_eq)), mf.mechtech_wpn._eq_name);
        }
        else
        {
            ((Spinner)myrootview.findViewById(R.id.mechtech_eq)).setSelection(0);
        }
        mf.SetCustomSpinner(myrootview.findViewById(R.id.mechtech_eq), mf.mechtech_wpn._eq_name);
    }

    /**
     * Scans mf.mechtech_eqs for the first entry matching both the selected class name and the
     * selected equipment name. If the third entry matches, the result is {its id, 2}; with no
     * match it is {-1, 0}. If the equipment spinner has no selection, the exception is caught and
     * an empty name is matched.
     */
    public Integer[] getMechtech_eq_id()
    {
        String selected_eq_type=eq_classes.get( ((Spinner) myrootview.findViewById(R.id.eq_class)).getSelectedItemPosition())._eq_class_name;
        String selected_eq = "";
        try{ selected_eq=((Spinner)myrootview.findViewById(R.id.mechtech_eq)).getSelectedItem().toString();  } catch(Exception ec){}

        int i=0;

        for (WeaponCommon.WeaponCategory wc: mf.mechtech_eqs)
        {
            if (wc.eq_class_name.equals(selected_eq_type) && wc.eq_name.equals(selected_eq))
                return new Integer[]{wc.id,i};

            i++;
        }
        return new Integer[]{-1,0};
    }

    /**
     * Returns the first category in mf.mechtech_eqs with the given ID, or null when there is none.
     */
    public WeaponCommon.WeaponCategory getWeaponCategory(List<WeaponCommon.WeaponCategory> mechtech_eqs, int eq_id){
        for (WeaponCommon.WeaponCategory wc:mf.mechtech_eqs)
        {if (wc.id==eq_id){return wc;}}
        return null;
    }

    /**
     * Automatic BV shows the icon at full opacity and disables both BV fields. Manual BV dims the
     * icon to 0.3 and enables them.
     */
    public void SetBVCalcButton()
    {
        if (mf.calculate_bv ){
            myrootview.findViewById(R.id.bv_calc_icon).setAlpha(1);
            mf.SetTextField(myrootview.findViewById(R.id.bv_calc_text), "Calculated");

            myrootview.findViewById(R.id.bv).setEnabled(false);
            myrootview.findViewById(R.id.ammo_bv).setEnabled(false);
        } else
        {
            myrootview.findViewById(R.id.bv_calc_icon).setAlpha(0.3f);
            mf.SetTextField(myrootview.findViewById(R.id.bv_calc_text), "Manually set");

            myrootview.findViewById(R.id.bv).setEnabled(true);
            myrootview.findViewById(R.id.ammo_bv).setEnabled(true);
        }
    }

    /**
     * Position of the class with this ID in eq_classes; an unknown ID gives 0, so the first class
     * is selected.
     */
    public int getSelectEq_Class_Index(int _eq_class_id) {
        int i=0;

        for (Mechtech_Eq_Class eqc:eq_classes)
        {
            if (eqc._id==_eq_class_id) return i;
            i++;
        }
        return 0;
    }

    /**
     * Matches the cost views to the switch, then splits _eq_cost into parts. A part with a sign
     * supplies the base field, sign and multiplier; a part without one supplies the fixed value. A
     * later part of the same kind overwrites an earlier one. With no signed part, the sign shown
     * now is kept.
     */
    public void RefreshCostEditor() {
        myrootview.findViewById(R.id.eq_cost_field).setVisibility(((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked() ? View.GONE : View.VISIBLE);
        myrootview.findViewById(R.id.eq_cost_editor).setVisibility(((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked() ? View.VISIBLE : View.GONE);
        ((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).setText(((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked() ? "Calculated" : "Fixed value");

        List<MFCommon.CalculationPart> cps = MFCommon.BreakCalcedValueIntoParts( mf.mechtech_wpn._eq_cost);
        String  fixed_value="", calc_multiplier="",calc_field="", calc_sign= ((TextView)myrootview.findViewById(R.id.eq_cost_editor_sign)).getText().toString();
        for (MFCommon.CalculationPart cp: cps)
        {
            if(cp.sign.length()>0){
                calc_sign = cp.sign;  calc_field=cp.calc_field; calc_multiplier=cp.calc_multiplier;
            } else
            {
                fixed_value=cp.fixed_value;
            }
        }

        // The fixed value goes into both the plain cost field and the formula's fixed field, so
        // switching modes shows the same number.
        mf.SetTextField(myrootview.findViewById(R.id.eq_cost_field), fixed_value);
        mf.SetTextField(myrootview.findViewById(R.id.eq_cost_editor_fix), fixed_value);
        mf.SetTextField(myrootview.findViewById(R.id.eq_cost_editor_multi), calc_multiplier);
        mf.SetTextField(myrootview.findViewById(R.id.eq_cost_editor_sign), calc_sign);
        mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.eq_cost_editor_base),calc_field);
    }

    /**
     * Infantry weapons have the switch turned off and hidden, so only the plain cost field can be
     * used. Either way, the visible cost view then follows the switch.
     */
    public void SetControlVisibility(){
        if (mf.mechtech_wpn.infantry_weapon)
        {
            ((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).setChecked(false);
            myrootview.findViewById(R.id.eq_cost_editor_switch).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.eq_cost_editor_switch).setVisibility(View.VISIBLE);
        }
        myrootview.findViewById(R.id.eq_cost_field).setVisibility(((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked() ? View.GONE : View.VISIBLE);
        myrootview.findViewById(R.id.eq_cost_editor).setVisibility(((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked() ? View.VISIBLE : View.GONE);

    }

    /**
     * Chooses the cost mode from the stored cost string: text that parses as a number gives fixed
     * mode, anything else gives formula mode. So "15000" is fixed, while "1000+ITx2", "" or null
     * (parseDouble throws) is calculated.
     */
    public void ChangeWeapon() {
        ChangeSpinners();

        // a plain number means fixed cost, anything else is a formula
        boolean calced=true;
        try{
            Double.parseDouble(mf.mechtech_wpn._eq_cost);
            calced=false;
        }catch(Exception ec){}

        ((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).setChecked( calced);
        myrootview.findViewById(R.id.eq_cost_field).setVisibility(((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked() ? View.GONE : View.VISIBLE);
        myrootview.findViewById(R.id.eq_cost_editor).setVisibility(((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked() ? View.VISIBLE : View.GONE);
        ((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).setText(((Switch) myrootview.findViewById(R.id.eq_cost_editor_switch)).isChecked() ? "Calculated" : "Fixed value");
    }

    public void ChangeSpinners(){

    }

    public void ConfigChange(){

    }
}

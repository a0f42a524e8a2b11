/*
 * Edits the staff, ammunition and equipment lists of the roster held by the host MFRosterEditor
 * activity; the list entries are changed in place in mf.roster. onCreateView wires three entry
 * forms. Each form has a selection index (selectedstaff, selectedammopos, selectedassetpos) where
 * -1 means the form adds a new row. A long press on a table row loads that row into its form and
 * sets the index, so the OK button overwrites the row instead of appending one. Each Process*
 * method reads and validates the form, writes into the roster lists, calls
 * mf.roster.CalculateCosts, clears the form and calls RefreshDetail, which rebuilds all three
 * tables from the roster. The ammo and asset forms can also pick catalogue weapons and ammo
 * through tab strips; these refill the lists behind their spinners, and price, weight and round
 * counts are then derived from the chosen entries.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import hu.cylevik.mfportable.Roster.Ammo;
import hu.cylevik.mfportable.Roster.Asset;
import hu.cylevik.mfportable.Roster.Skill;
import hu.cylevik.mfportable.Roster.Staff;
import hu.cylevik.mfportable.Roster.SubUnit;
import hu.cylevik.mfportable.Roster.Trait;
import hu.cylevik.mfportable.RosterCommon.Occupation_field;
import hu.cylevik.mfportable.RosterCommon.Rank;
import hu.cylevik.mfportable.RosterCommon.RankList_Response;
import hu.cylevik.mfportable.RosterCommon.SkillSelector_Response;
import hu.cylevik.mfportable.RosterCommon.TraitSelector_Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Declared Serializable, with serialVersionUID fixed below. The view fields are assigned in
 * onCreateView and read by every other method, so none of the form or table methods can run before
 * the view has been created.
 */
public class RosterEditorBattletechFragment extends Fragment implements Serializable 
{
    private static final long serialVersionUID = 1L;
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Looked up again on every scroll event in handleScrollOnTitle; it is not assigned anywhere
     * else.
     */
    private Toolbar mToolbar;
    /**
     * Root of the inflated layout. Every findViewById in this fragment searches from it, including
     * the lookups for views inside the cards.
     */
    View myrootview;

    /**
     * The host activity, cast without a check. It owns the roster, the sub-unit source list, the
     * skill and trait catalogues, the dialog helpers and the save and print actions used
     * throughout this fragment.
     */
    MFRosterEditor mf;

    /**
     * Records which side of the header-height threshold the scroll position was last on. It starts
     * true, so the first scroll past the header fades the toolbar in and the reverse crossing
     * fades it out.
     */
    private boolean mIsTheTitleContainerVisible = true;

    NestedScrollView myscrollview;

    LinearLayout staffbutton, ammobutton, assetsbutton, downloadimageprogressbar;
    ImageView rosterimage;
    ImageButton action_unitshare, action_unitexport, action_unitpdf, action_unitalpha;

    /**
     * Working copies of the skills and traits shown in the staff form. They are cloned into a
     * Staff when it is saved and refilled with clones when a member is long-pressed, so edits stay
     * apart from the stored member until OK is pressed.
     */
    List<Roster.Skill> newskills;
    List<Roster.Trait> newtraits;

    /**
     * Backing list of the ammo-type spinner adapter. It is cleared and refilled in place before
     * notifyDataSetChanged, so it must stay the same list instance that was handed to the adapter.
     */
    List<Mechtech_ammo> ammotypes;
    /**
     * Backing list of the asset weapon spinner. ChangeWeaponSelectTab refills it in place for the
     * active tab.
     */
    List<Mechtech_wpn> weapontypes;
    /**
     * Backing list of the weapon spinner in the ammo form. ChangeAmmoSelectTab refills it in
     * place; for tab 7 it is left empty.
     */
    List<Mechtech_wpn> weaponammotypes;
    List<String> techs;
    /**
     * Loaded once in onCreateView. Typed rank and role text is resolved against these lists by
     * name.
     */
    List<Rank> ranks;
    List<Occupation_field> occupations;
    /**
     * The last rank and role resolved from the form. UpdateStaff uses them to suggest a salary.
     */
    Rank newrank;
    Occupation_field newrole;
    /**
     * Captured when the options menu is inflated.
     */
    MenuItem savebutton, cancelbutton;

    /**
     * Position in mf.roster.assets of the row being edited, or -1 for add mode. The removal
     * handler shifts it down when an earlier row is removed, so it keeps pointing at the same
     * asset.
     */
    int selectedassetpos = -1;
    /**
     * Position in mf.roster.ammos of the row being edited, or -1 for add mode. It is adjusted on
     * removal the same way as selectedassetpos.
     */
    int selectedammopos = -1;
    /**
     * The ammo flags are set when the user edits the round count or the weight, and cleared by
     * ResetNewAmmoFields. While either flag is set and the count is at least 1,
     * CalculateAmmoWeapons keeps the typed count instead of writing a default.
     */
    boolean ammo_amount_changed, ammo_weight_changed, asset_amount_changed, asset_weight_changed;
    /**
     * Index of the highlighted tab in weaponselect_tabs. It is passed to RosterCommon as the
     * weapon category.
     */
    int weaponselect_tab = 0;
    int weaponammoselect_tab = 0;
    /**
     * Catalogue weapon chosen in the asset form. Price, per-unit mass and the stored equipment id
     * are derived from it.
     */
    Mechtech_wpn selectedweapon;
    /**
     * Weapon and ammo chosen in the ammo form. Either may be null; the value formulas branch on
     * which of the two are set.
     */
    Mechtech_wpn selectedammo_weapon;
    Mechtech_ammo selectedammo;

    /**
     * ARGB tab backgrounds that share the same partial alpha byte: the first marks the active tab,
     * the second every other tab.
     */
    public static final int WEAPONSELECTOR_SELECTEDCOLOR= 0xb0C0C0FF;
    public static final int WEAPONSELECTOR_INACTIVECOLOR= 0xb0D0D0D0;

    /**
     * Tab views in display order. Each tab's position in its list is also stored as its tag and
     * used as its category index.
     */
    List<View> weaponselect_tabs, weaponammoselect_tabs;
    /**
     * Position in mf.roster.staffroster of the member being edited, or -1 for add mode.
     */
    int selectedstaff=-1;

    /**
     * Only defers to the base class; all setup is done in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the whole screen. It inflates the layout, registers the menu, fills the selector data
     * and attaches a listener to every form control. It then selects the first weapon and ammo
     * tabs so the catalogue spinners have data, and shows the editor straight away if the activity
     * already has a roster selected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myrootview = inflater.inflate(R.layout.rostereditorbattletechfragment, container, false);
        // Later code assumes this activity type and a non-null roster; the guard below stops
        // before any wiring when the roster is missing.
        mf = (MFRosterEditor)getActivity();

        try
        {
            // The provider is bound to the view lifecycle at RESUMED, so the menu items exist only
            // while this view is resumed and are removed when the view is destroyed.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) 
                {
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem item) 
                {
                    // The result of OptionsItemSelected is discarded and false is returned, so the
                    // menu host treats the item as not consumed by this provider.
                    OptionsItemSelected(item);
                    return false;
                }

                public void onPrepareMenu(Menu menu)
                {
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Without a roster nothing below is wired. The bare layout is returned, and onResume then
        // takes its placeholder branch.
        if (mf.roster==null)
        {
            mf.mfc.ShowDialog("FATAL Error RE-C3: Please contact support if this error persists","error");
            return myrootview;
        }

        myscrollview = myrootview.findViewById(R.id.rosterbtscroll);
        staffbutton = myrootview.findViewById(R.id.staffbutton);
        ammobutton = myrootview.findViewById(R.id.ammobutton);
        assetsbutton = myrootview.findViewById(R.id.assetsbutton);

        downloadimageprogressbar = myrootview.findViewById(R.id.downloadimageprogressbar);
        rosterimage = myrootview.findViewById(R.id.rosterimage);
        action_unitshare = myrootview.findViewById(R.id.action_unitshare);
        action_unitexport = myrootview.findViewById(R.id.action_unitexport);
        action_unitpdf = myrootview.findViewById(R.id.action_unitpdf);
        action_unitalpha = myrootview.findViewById(R.id.action_alphacards);

        ImageView backgroundimage =myrootview.findViewById(R.id.backgroundimage);
        backgroundimage.setImageResource(R.drawable.mrbc_bg);

        ImageView rosterimage = myrootview.findViewById(R.id.rosterimage);
        rosterimage.setImageResource(R.drawable.mrbc_bg);

        //Fade the toolbar title in and out while scrolling
        myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() 
        {
            public void onScrollChanged() 
            {
                // Reads the scroll offset of the same scroll view held in myscrollview.
                int scrollY = myrootview.findViewById(R.id.rosterbtscroll).getScrollY(); 
                handleScrollOnTitle(scrollY);
            }
        });

        // Both helpers attach listeners to the button fields looked up just above, so they must
        // run after those lookups.
        HandleActionBar();
        HandleButtonBar();

        // Ranks and occupations are needed before the rank and role auto-complete fields are
        // filled with their text lists.
        ranks = RosterCommon.getRanks();
        occupations = RosterCommon.getOccupations();
        //Setup forms
        Spinner lt = myrootview.findViewById(R.id.newstaff_assigned_to);
        // Spinner positions map straight onto mf.subunits_source. ProcessNewStaff treats position
        // 0 as no sub-unit and reads the id of any later entry.
        RosterSubUnitAdapter adapter = new RosterSubUnitAdapter(getActivity(), R.layout.roster_subunitlist_item, mf.subunits_source);
        lt.setAdapter(adapter);

        // Status positions index Roster.STAFF_STATUS. Positions 2 and 3 also show the heal-time
        // cell and keep the injury date when the member is saved.
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.newstaff_status), "", Arrays.asList(Roster.STAFF_STATUS), R.layout.rostereditor_spinner_item, getActivity());
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.newstaff_skill), "", Arrays.asList(Roster.STAFF_SKILLS), R.layout.rostereditor_spinner_item, getActivity());
        // Rank and role are free-text fields with suggestions, so they only become Rank and
        // Occupation_field objects through a name lookup.
        MFDatabaseHelper.SetCustomAcField_w_SimpleDatasource(myrootview.findViewById(R.id.newstaff_rank), "", RosterCommon.getRanksTxt(ranks), getActivity());
        MFDatabaseHelper.SetCustomAcField_w_SimpleDatasource(myrootview.findViewById(R.id.newstaff_role), "", RosterCommon.getOccupationsTxt(occupations), getActivity());

        myrootview.findViewById(R.id.newstaff_emptyfields).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                ResetNewStaffFields();
            }
        });
        myrootview.findViewById(R.id.newstaff_emptyfields).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                ResetNewStaffFields();
            }
        });
        
        // Configures the shared name generator with the roster's affiliation, command and founding
        // place plus the latest allowed date, then opens it for one result set.
        myrootview.findViewById(R.id.generate_name).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                mf.nameGenerator.SetValues(getActivity(), MFRosterEditor.db, mf.mfc, mf.GetLastPossibleDate(""), mf.roster._affiliations_id, mf.roster._command, mf.roster.est_place);
                mf.nameGenerator.GetNameGenerator("Generate Name(s)", new Integer[]{0,1,2,3,7}, mf.GetBaseDate(), new NameGenerator.NameGenerator_Response() 
                {
                    public void HandleResponse(List<NameGenerator.NameResult> results) 
                    {
                        // Only the first generated result is used; it fills the name field and the
                        // birth-year field.
                        if ((results!=null)&&(results.get(0)!=null))
                        {
                            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_name), results.get(0).name);
                            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_born), Integer.toString(results.get(0).birth));
                        }
                    }
                });
            }
        });

        myrootview.findViewById(R.id.newstaff_rank).setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
            @Override
            public void onFocusChange(View view, boolean b) 
            {
                if (!b)
                {
                    // Losing focus resolves the typed rank by name and refreshes the salary
                    // suggestion.
                    newrank=Rank.getRankByName(ranks, ((AutoCompleteTextView)myrootview.findViewById(R.id.newstaff_rank)).getText().toString());
                    UpdateStaff();
                }
            }
        });
        myrootview.findViewById(R.id.newstaff_rank).setOnLongClickListener(new View.OnLongClickListener() 
        {
            @Override
            public boolean onLongClick(View v) 
            {
                // The rank picker is given the faction list, the ranks and the roster's faction
                // index. A pick writes the rank name into the field and recomputes the salary.
                mf.rc.GetRankList(getActivity(), "Select Rank", mf.factions, ranks, Faction.GetFactionIndex(mf.factions, mf.roster._affiliations_id), new RankList_Response() 
                {
                    public void HandleResponse(Rank selection) 
                    {
                        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_rank), selection.rankname);
                        newrank = selection;
                        UpdateStaff();
                    }
                });
                // Returning true consumes the long press, so the field's default long-press
                // handling does not also run.
                return true;
            }
        });
        ((AutoCompleteTextView) myrootview.findViewById(R.id.newstaff_rank)).setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
                // Handles IME Done or Next, or a hardware Enter key-down. The event is null for
                // IME actions, which is why the inner test accepts null.
                if ((actionId == EditorInfo.IME_ACTION_DONE)||
                        (actionId == EditorInfo.IME_ACTION_NEXT)||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    // Shift+Enter falls through to return false, so the editor's default handling
                    // takes it.
                    if ((event == null)||(!event.isShiftPressed())) 
                    {
                        // Clearing focus also fires the focus listener above if the field held
                        // focus. Hiding the keyboard needs the field's window token.
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((AutoCompleteTextView)myrootview.findViewById(R.id.newstaff_rank)).getWindowToken(), 0);

                        newrank=Rank.getRankByName(ranks, ((AutoCompleteTextView)myrootview.findViewById(R.id.newstaff_rank)).getText().toString());
                        UpdateStaff();
                        return true;
                    }
                }
                return false;
            }
        });

        //role
        myrootview.findViewById(R.id.newstaff_role).setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
            @Override
            public void onFocusChange(View view, boolean b) 
            {
                if (!b)
                {
                    // Same pattern as the rank field. The role is the value that enables a salary
                    // suggestion in UpdateStaff.
                    newrole=Occupation_field.getOccupationByName(occupations, ((AutoCompleteTextView)myrootview.findViewById(R.id.newstaff_role)).getText().toString());
                    UpdateStaff();
                }
            }
        });
        myrootview.findViewById(R.id.newstaff_role).setOnLongClickListener(new View.OnLongClickListener() 
        {
            @Override
            public boolean onLongClick(View v) 
            {
                // Long press opens the occupation picker; a pick fills the field and recomputes
                // the salary.
                mf.rc.GetOccupationList(getActivity(), "Select Role/Field", occupations, new RosterCommon.Occupation_List_Response() 
                {
                    public void HandleResponse(Occupation_field selection) 
                    {
                        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_role), selection.fieldname);
                        newrole = selection;
                        UpdateStaff();
                    }
                });
                return true;
            }
        });
        ((AutoCompleteTextView)myrootview.findViewById(R.id.newstaff_role)).setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
                if ((actionId == EditorInfo.IME_ACTION_DONE)||
                        (actionId == EditorInfo.IME_ACTION_NEXT)||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    if ((event == null)||(!event.isShiftPressed())) 
                    {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((AutoCompleteTextView)myrootview.findViewById(R.id.newstaff_role)).getWindowToken(), 0);
                        newrole=Occupation_field.getOccupationByName(occupations, ((AutoCompleteTextView)myrootview.findViewById(R.id.newstaff_role)).getText().toString());
                        UpdateStaff();
                        return true;
                    }
                }
                return false;
            }
        });
        // Created here, before the skill and trait buttons below can use them. ResetNewStaffFields
        // later clears them in place rather than replacing them.
        newskills = new ArrayList<>();
        newtraits = new ArrayList<>();
        myrootview.findViewById(R.id.newstaff_add_skill).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                // The picker gets the skill catalogue and the current working list. A chosen skill
                // is appended and the skill table redrawn; nothing is stored on a member until the
                // form is saved.
                mf.rc.GetSkillSelector(getActivity(), "", mf.skills, false, null, newskills, new RosterCommon.SkillSelector_Response() 
                {
                    public void HandleResponse(Skill newskill) 
                    {
                        newskills.add(newskill);
                        RefreshStaffSkillsTable();
                    }
                });
            }
        });
        myrootview.findViewById(R.id.newstaff_add_trait).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                // Same as the skill button, for traits; the chosen trait is appended to newtraits.
                mf.rc.GetTraitSelector(getActivity(), "", mf.traits, false, null, newtraits, new RosterCommon.TraitSelector_Response() 
                {
                    public void HandleResponse(Trait newtrait) 
                    {
                        newtraits.add(newtrait);
                        RefreshStaffTraitsTable();
                    }
                });
            }
        });

        // Count options "1" to "100". A selected position p means a group of p+1: ProcessNewStaff
        // adds 1 and the edit loader selects count-1.
        List<String> staffnumbers = new ArrayList<>();
        for(int i=1; i<=100; i++)
            staffnumbers.add(Integer.toString(i));

        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource((Spinner)myrootview.findViewById(R.id.newstaff_count), "", staffnumbers, getActivity());        
        ((SwitchCompat)myrootview.findViewById(R.id.roster_newstaff_group)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            // The group switch shows the count selector and relabels rank, name and salary as
            // applying to the leader or to each member.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                myrootview.findViewById(R.id.newstaff_count_cell).setVisibility(isChecked?View.VISIBLE:View.GONE);
                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_rank_label), isChecked?"Leader rank":"Rank");
                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_name_label), isChecked?"Leader name":"Name");
                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_money_label), isChecked?"Monthly per member":"Monthly salary");
            }
        });
        
        List<String> health = new ArrayList<>();
        // Heal-time options where the position equals the number of days: 0 gives "0 day", 1 gives
        // "1 day", 2 gives "2 days". The selected position is therefore stored directly as
        // health_days.
        for(int i=0; i<365; i++)
            health.add(Integer.toString(i)+" day"+(i>1?"s":""));
        
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.newstaff_healtime), "", health, getActivity());        
        ((Spinner) myrootview.findViewById(R.id.newstaff_status)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selecteditemview, int pos, long id) 
            {
                // Only statuses 2 and 3 show the heal-time cell, matching the range in which
                // ProcessNewStaff keeps injury data.
                if ((pos>=2)&&(pos<=3))
                    myrootview.findViewById(R.id.newstaff_healtimecell).setVisibility(View.VISIBLE);
                else
                    myrootview.findViewById(R.id.newstaff_healtimecell).setVisibility(View.GONE);
            }
            public void onNothingSelected(AdapterView<?> arg0) 
            {
                
            }
        });
        // The add button is visible only in add mode, where selectedstaff is -1, so this call
        // appends a new member.
        myrootview.findViewById(R.id.action_newstaff).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ProcessNewStaff(selectedstaff);
            }
        });
        // Saves over the member being edited. It does nothing when no member is selected.
        myrootview.findViewById(R.id.action_editstaff_ok).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if (selectedstaff>-1) ProcessNewStaff(selectedstaff);
            }
        });
        myrootview.findViewById(R.id.action_editstaff_cancel).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // Cancelling clears the form and returns it to add mode.
                if (selectedstaff>-1) 
                    ResetNewStaffFields();
            }
        });
        // The field helper gets a title, a hint, a maximum length of 4 and 0 decimals. On exit it
        // calls back with the value, which these callbacks cast to Long.
        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newstaff_born), "BIRTH DATE", "Use spinners to set birth date", 4, 0,  
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
                // Cross-checks the birth, join and leave years together and shows a notice when
                // they conflict.
                long value = ((Long)parameter).longValue();
                //some check
                CheckStaffDates(value);
            }
        });

        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newstaff_from), "MEMBER JOINED UNIT", "Use spinners to set date", 4, 0,  
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
                long value = ((Long)parameter).longValue();
                //some check
                CheckStaffDates(value);
            }
        });


        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newstaff_to), "MEMBER LEFT UNIT", "Use spinners to set date", 4, 0,  
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
                long value = ((Long)parameter).longValue();
                //some check
                CheckStaffDates(value);
            }
        });


        // The salary field allows up to 6 digits with no decimals.
        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newstaff_money), "MONTHLY SALARY", "Use spinners to set salary", 6, 0,  
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
                // Only a notice: a value outside 500 to 99999 (for example 400) warns, but the
                // typed value is kept and can still be saved.
                long value = ((Long)parameter).longValue();
                //some check
                if ((value>99999)||(value<500))
                    mf.mfc.NotifyUser("This amount is highly unprobable in world of Battletech.");
            }
        });

        // injured at date     
        MFDatabaseHelper.AddDateSelector(getActivity(), myrootview.findViewById(R.id.newstaff_injured_at_selector), (EditText)myrootview.findViewById(R.id.newstaff_injured_at),
        null,
        new MFDatabaseHelper.GetLastPossibleDateFunction()
        {
            @Override
            public Date GetLastPossibleDateFN(String defaultdate)
            {
                // The date selector takes its upper limit from the activity's latest possible
                // date.
                return (mf.GetLastPossibleDate(defaultdate));
            }
        },
        new MFDatabaseHelper.OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
                Date value = (Date)parameter;
            }
        });

        // In the ammo form, when the database checkbox is checked the free-text entry is shown and
        // the catalogue selectors are hidden; ProcessNewAmmoFields reads catalogue ids only when
        // it is unchecked.
        selectedammopos = -1;  
        ((CheckBox)myrootview.findViewById(R.id.newammo_in_database)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                AmmoSelector(true);
            }
        });
        // Sets the initial visibility and clears any weapon or ammo selection.
        AmmoSelector(true);
        // Must exist before its adapter is built below and before ChangeAmmoSelectTab(0) fills it.
        weaponammotypes = new ArrayList<>();

        // Quality position 3 is the default. The same position later indexes
        // Roster.QUALITY_RATING_COST_MODIFIER in the total-value formulas.
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.newammo_quality), "E", Arrays.asList(Roster.QUALITY_RATING), R.layout.rostereditor_spinner_item, getActivity());
        ((Spinner)myrootview.findViewById(R.id.newammo_quality)).setSelection(3);

        //Setup forms
        RosterEditor_WeaponSelectorAdapter weaponselector_adapter2 = new RosterEditor_WeaponSelectorAdapter(getActivity(), R.layout.weaponselectorlist_item, weaponammotypes);
        Spinner weapon_spinner2 = myrootview.findViewById(R.id.newammo_ammo_weaponid);
        weapon_spinner2.setAdapter(weaponselector_adapter2);
        ((Spinner) myrootview.findViewById(R.id.newammo_ammo_weaponid)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            // Acts only when the chosen weapon's id differs from the current one. Because edit
            // mode sets selectedammo_weapon before calling setSelection, reselecting the stored
            // weapon does not overwrite the loaded values.
            @Override
            public void onItemSelected(AdapterView<?> parent, View selecteditemview, int pos, long id) 
            {
                Mechtech_wpn selected = weaponammotypes.get(pos);
                // Order matters: the ammo choice is cleared first, the defaults are computed for
                // the weapon alone, the totals are updated, and only then is the ammo list
                // refilled for this weapon.
                if ((selectedammo_weapon==null)||(selected._id!=selectedammo_weapon._id))
                {
                    MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_for_weapon), selected._wpn_name);
                    selectedammo_weapon=selected;
                    selectedammo=null;
                    CalculateAmmoWeapons();   
                    UpdateAmmoValues(true);
                    ChangeAmmoWeapon();
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) 
            {
            }
        });

        ammotypes = new ArrayList<>();
        // The adapter keeps this list instance; ChangeAmmoWeapon refills it in place.
        RosterEditor_AmmoSelectorAdapter ammoselector_adapter = new RosterEditor_AmmoSelectorAdapter(getActivity(), R.layout.ammoselectorlist_item, ammotypes);
        Spinner ammo_spinner = myrootview.findViewById(R.id.newammo_ammo_id);
        ammo_spinner.setAdapter(ammoselector_adapter);
        ((Spinner) myrootview.findViewById(R.id.newammo_ammo_id)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selecteditemview, int pos, long id) 
            {
                Mechtech_ammo selected = ammotypes.get(pos);
                // Same id guard as the weapon spinner. A new ammo type recomputes the count,
                // weight and price with the ammo's own factors.
                if ((selectedammo==null)||(selected._id!=selectedammo._id))
                {
                    MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_ammo_type), selected._ammo_name);
                    selectedammo=selected;
                    CalculateAmmoWeapons();   
                    UpdateAmmoValues(true);
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) 
            {
            
            }
        });
        // Editing the round count marks it as user-set and recomputes the weight from the rounds
        // (forrounds true).
        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newammo_amount), "AMOUNT", "Use spinners to set amount", 5, -1,  
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
                ammo_amount_changed = true;
                UpdateAmmoValues(true);
            }
        });

        // Editing the weight marks it as user-set and recomputes the round count from the weight
        // (forrounds false). The field allows 3 decimals.
        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newammo_weight), "WEIGHT", "Use spinners to set weight", 4, 3,  
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
                ammo_weight_changed = true;
                UpdateAmmoValues(false);
            }
        });

        // A price change only recomputes the total; the round count and weight stay as they are.
        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newammo_price_per_unit), "PRICE PER UNIT", "Set price per unit", 7, 2, 
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
                UpdateAmmoValues(false);
            }
        });

        // The total can be overwritten by hand; no recalculation follows.
        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newammo_total_value), "TOTAL VALUE", "Use spinners to set total value", 7, -1,  
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) {}
        });
        
        ((Spinner) myrootview.findViewById(R.id.newammo_quality)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selecteditemview, int pos, long id) 
            {
                // A quality change alters the cost modifier, so the total is recomputed.
                UpdateAmmoValues(false);
            }
            public void onNothingSelected(AdapterView<?> arg0) 
            {
            
            }
        });

        ((ImageView)myrootview.findViewById(R.id.newammo_update_value)).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Manual refresh of the derived ammo values.
                UpdateAmmoValues(false);
            }
        });
        
        // Always appends a new row (index -1).
        myrootview.findViewById(R.id.action_newammo).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ProcessNewAmmoFields(-1);
            }
        });
        // Saves over the ammo row being edited; does nothing in add mode.
        myrootview.findViewById(R.id.action_editammo_ok).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if (selectedammopos>-1) ProcessNewAmmoFields(selectedammopos);
            }
        });
        // Cancel leaves edit mode and clears the numeric fields.
        myrootview.findViewById(R.id.action_editammo_cancel).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if (selectedammopos>-1) ResetNewAmmoFields(); 
            }
        });

        // The asset form mirrors the ammo form: a checked database box means a free-text name,
        // unchecked means a catalogue weapon.
        selectedassetpos = -1;  
        ((CheckBox)myrootview.findViewById(R.id.newassets_in_database)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                AssetSelector();
            }
        });
        // Sets the initial name-field and selector visibility.
        AssetSelector();
        // Must exist before its adapter is created and before ChangeWeaponSelectTab(0) fills it.
        weapontypes = new ArrayList<>();

        // Quality defaults to position 3 and condition to position 0. Both positions are stored on
        // the asset and index the Roster arrays when the table is drawn.
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.newassets_quality), "E", Arrays.asList(Roster.QUALITY_RATING), R.layout.rostereditor_spinner_item, getActivity());
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.newassets_condition), "", Arrays.asList(Roster.ASSET_CONDITION), R.layout.rostereditor_spinner_item, getActivity());

        ((Spinner)myrootview.findViewById(R.id.newassets_quality)).setSelection(3);
        ((Spinner)myrootview.findViewById(R.id.newassets_condition)).setSelection(0);

        //Setup forms
        RosterEditor_WeaponSelectorAdapter weaponselector_adapter = new RosterEditor_WeaponSelectorAdapter(getActivity(), R.layout.weaponlist_item, weapontypes);
        // The weapon selector for assets uses a different row layout than the ammo form's
        // selector.
        Spinner weaponspinner = myrootview.findViewById(R.id.newassets_asset_id);
        weaponspinner.setAdapter(weaponselector_adapter);
        ((Spinner) myrootview.findViewById(R.id.newassets_asset_id)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selecteditemview, int pos, long id) 
            {
                Mechtech_wpn selected = weapontypes.get(pos);
                // On a new weapon the name is copied into the name field, CalculateAssetValues
                // fills the unit price, and UpdateAssetValues then recomputes weight and total.
                if ((selectedweapon==null)||(selected._id!=selectedweapon._id))
                {
                    MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_asset_name), selected._wpn_name);
                    selectedweapon=selected;
                    CalculateAssetValues();   
                    UpdateAssetValues();
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) 
            {
            
            }
        });

        // Changes in amount or price recompute the derived weight and total; weight and total
        // themselves trigger nothing.
        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newassets_amount), "AMOUNT", "Use spinners to set amount", 5, -1, 
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
                UpdateAssetValues();
            }
        });

        // The weight field allows 4 digits and 2 decimals; editing it does not change other
        // fields.
        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newassets_weight), "WEIGHT", "Use spinners to set weight", 4, 2, 
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
            }
        });

        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newassets_price_per_unit), "PRICE PER UNIT", "Set price per unit", 7, -1, 
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) 
            {
                UpdateAssetValues();
            }
        });

        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newassets_total_value), "TOTAL VALUE", "Use spinners to set total value", 7, -1,  
        new OnExitField() 
        {
            @Override
            public void Callback(Object parameter) {}
        });
        
        ((Spinner) myrootview.findViewById(R.id.newassets_quality)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selecteditemview, int pos, long id) 
            {
                UpdateAssetValues();
            }
            public void onNothingSelected(AdapterView<?> arg0) 
            {
            
            }
        });

        ((Spinner) myrootview.findViewById(R.id.newassets_condition)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selecteditemview, int pos, long id) 
            {
                UpdateAssetValues();
            }
            public void onNothingSelected(AdapterView<?> arg0) 
            {
            
            }
        });

        ((ImageView)myrootview.findViewById(R.id.newassets_update_value)).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                UpdateAssetValues();
            }
        });
        
        myrootview.findViewById(R.id.action_newassets).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ProcessNewAssetFields(-1);
            }
        });
        myrootview.findViewById(R.id.action_editassets_ok).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if (selectedassetpos>-1) ProcessNewAssetFields(selectedassetpos);
            }
        });
        myrootview.findViewById(R.id.action_editassets_cancel).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if (selectedassetpos>-1) ResetNewAssetFields(); 
            }
        });

        //Weaponselect tabs
        weaponselect_tabs = new ArrayList<View>();
        // The order of this list defines the category index passed to
        // RosterCommon.getWeapons_for_Roster: 0 for the first tab through 8 for the last.
        weaponselect_tabs.add(myrootview.findViewById(R.id.weaponselect_all));
        weaponselect_tabs.add(myrootview.findViewById(R.id.weaponselect_energy));
        weaponselect_tabs.add(myrootview.findViewById(R.id.weaponselect_ballistic));
        weaponselect_tabs.add(myrootview.findViewById(R.id.weaponselect_missile));
        weaponselect_tabs.add(myrootview.findViewById(R.id.weaponselect_melee));
        weaponselect_tabs.add(myrootview.findViewById(R.id.weaponselect_naval));
        weaponselect_tabs.add(myrootview.findViewById(R.id.weaponselect_ap));
        weaponselect_tabs.add(myrootview.findViewById(R.id.weaponselect_misc));
        weaponselect_tabs.add(myrootview.findViewById(R.id.weaponselect_construction));

        // Each tab's tag holds its list position, which its click listener reads back.
        int index=0;
        for(View tab:weaponselect_tabs)
        {
            tab.setTag(index);
            tab.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    try
                    {
                        // Clicking the tab that is already active does nothing.
                        int pos = Integer.parseInt(v.getTag().toString());
                        if (weaponselect_tab !=pos) ChangeWeaponSelectTab(pos);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            index++;
        }
        // Selecting tab 0 fills weapontypes so the asset weapon spinner has entries from the
        // start.
        ChangeWeaponSelectTab(0);

        //weaponammoselect tabs
        weaponammoselect_tabs = new ArrayList<View>();
        // Eight ammo tabs. Position 7, the last one, is handled by ChangeAmmoSelectTab as the
        // show-all-ammo category with no weapon selector.
        weaponammoselect_tabs.add(myrootview.findViewById(R.id.weaponammoselect_all));
        weaponammoselect_tabs.add(myrootview.findViewById(R.id.weaponammoselect_energy));
        weaponammoselect_tabs.add(myrootview.findViewById(R.id.weaponammoselect_ballistic));
        weaponammoselect_tabs.add(myrootview.findViewById(R.id.weaponammoselect_missile));
        weaponammoselect_tabs.add(myrootview.findViewById(R.id.weaponammoselect_naval));
        weaponammoselect_tabs.add(myrootview.findViewById(R.id.weaponammoselect_ap));
        weaponammoselect_tabs.add(myrootview.findViewById(R.id.weaponammoselect_misc));
        weaponammoselect_tabs.add(myrootview.findViewById(R.id.weaponammoselect_eo));
        index=0;
        for(View tab:weaponammoselect_tabs)
        {
            tab.setTag(index);
            tab.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    try
                    {
                        // Same as the weapon tabs; only a change of tab refills the lists.
                        int pos = Integer.parseInt(v.getTag().toString());
                        if (weaponammoselect_tab !=pos) ChangeAmmoSelectTab(pos);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            index++;
        }
        
        ChangeAmmoSelectTab(0);
        // An existing selection in the activity means a roster is open, so the placeholder is
        // swapped for the editor.
        if (mf.selectedid!=-1) 
        {
            ActivateEditor();
        }
        return myrootview;
    }
    /**
     * Validates the staff form and appends a new member when existingidx is negative, or
     * overwrites the member at that position. A validation failure shows a notice and returns
     * false. Once validation passes it returns true; errors while writing are caught and printed,
     * and then the form reset and refresh are skipped.
     */
    public boolean ProcessNewStaff(int existingidx)
    {
        String rank = ((EditText)myrootview.findViewById(R.id.newstaff_rank)).getText().toString().trim();
        String name = ((EditText)myrootview.findViewById(R.id.newstaff_name)).getText().toString().trim();
        // Only the name is required: at least 2 characters after trimming.
        if (name.length()<2)
        {
            mf.mfc.NotifyUser("Provide a valid name");
            return false;
        }
        String role = ((EditText)myrootview.findViewById(R.id.newstaff_role)).getText().toString().trim();
        String fromdate = ((EditText)myrootview.findViewById(R.id.newstaff_from)).getText().toString().trim();
        String todate = ((EditText)myrootview.findViewById(R.id.newstaff_to)).getText().toString().trim();
        String born = ((EditText)myrootview.findViewById(R.id.newstaff_born)).getText().toString().trim();
        String moneystring = ((EditText)myrootview.findViewById(R.id.newstaff_money)).getText().toString().trim();
        String notes = ((EditText)myrootview.findViewById(R.id.newstaff_notes)).getText().toString().trim();
        String injuries = ((EditText)myrootview.findViewById(R.id.newstaff_injuries)).getText().toString().trim();
        int health_days = ((Spinner)myrootview.findViewById(R.id.newstaff_healtime)).getSelectedItemPosition();
        
        // An empty salary counts as 0; any other non-numeric text stops the save.
        long money = 0;
        if (moneystring.length()==0)
        {
            money=0;
        }
        else try { money = Long.parseLong(moneystring );} catch (Exception e)
        {
            mf.mfc.NotifyUser("Provide a valid salary. Enter 0 if N/A");
            return false;
        }

        
        // Compares the year strings as text, so "3025" sorts before "3030". An empty join date
        // sorts before any non-empty founding value and is therefore refused whenever the roster
        // has one.
        if (mf.roster.established.length()>0)
            if (fromdate.compareTo(mf.roster.established)<0)
                {
                    mf.mfc.NotifyUser("Member join date is earlier than unit grounding");
                    return false;
                }
            
        // The selected positions are stored directly as status and skill level.
        int status = ((Spinner)myrootview.findViewById(R.id.newstaff_status)).getSelectedItemPosition();
        int skill  = ((Spinner)myrootview.findViewById(R.id.newstaff_skill)).getSelectedItemPosition();

        // For statuses 2 and 3 a non-empty injury date is parsed in the local format and stored
        // again as text in Roster.WHEN_FORMAT. A field of one character or less stores an empty
        // date string, while the Date object keeps its default of the current time.
        Date injured_at = new Date();
        String s_injured_at = "";
        if ((status>=2)&&(status<=3))
        {
            String s_date = ((EditText)myrootview.findViewById(R.id.newstaff_injured_at)).getText().toString().trim();
            if ( s_date.length()>1)
            {
                try
                {
                    injured_at = mf.LOCAL_DATE_FORMAT.parse(s_date);
                }
                catch (Exception e)
                {
                    mf.mfc.NotifyUser("Injury date invalid. Use date picker.");
                    return false;
                }
                s_injured_at = Roster.WHEN_FORMAT.format(injured_at);
            }
            else
            {
                s_injured_at="";
            }
        }
        else
        {            
            // For any other status the injury data is dropped and the heal time forced to 0,
            // whatever the hidden fields still contain.
            injured_at=null;
            s_injured_at="";
            health_days = 0;
        }
        int subunit_idx = ((Spinner)myrootview.findViewById(R.id.newstaff_assigned_to)).getSelectedItemPosition();
        int orgunit_id = 0;
        // Position 0 of the sub-unit spinner means unassigned and stores orgunit_id 0. Any later
        // position stores the id of that subunits_source entry.
        if (subunit_idx>0) orgunit_id = mf.subunits_source.get(subunit_idx).id;
        // The count is 1 unless the group switch is on, in which case it is 1 plus the count
        // position; for example position 4 gives 5.
        int count = (((SwitchCompat)myrootview.findViewById(R.id.roster_newstaff_group)).isChecked()?(1+((Spinner)myrootview.findViewById(R.id.newstaff_count)).getSelectedItemPosition()):1);
        
        try 
        {
            // New members get cloned skills and traits so that later changes to the working lists
            // do not reach the stored member.
            if (existingidx<0)  
            {
                List<Skill> cloned_skills = new ArrayList<>();
                for(Skill s:newskills) cloned_skills.add(s.clone());
                List<Trait> cloned_traits = new ArrayList<>();
                for(Trait t:newtraits) cloned_traits.add(t.clone());
                
                // Staff.GetNewID derives a fresh id from the current list before the member is
                // added.
                mf.roster.staffroster.add(new Staff(Staff.GetNewID(mf.roster.staffroster), rank, name, role, fromdate, todate, status, money, orgunit_id, skill, notes, born, injuries, health_days, s_injured_at, cloned_skills, cloned_traits, count));
            }
            else         
            {
                // Fields are overwritten in place, so any other holder of this Staff object sees
                // the new values.
                mf.roster.staffroster.get(existingidx).rank = rank;
                mf.roster.staffroster.get(existingidx).name = name;
                mf.roster.staffroster.get(existingidx).role = role;
                mf.roster.staffroster.get(existingidx).born = born;
                mf.roster.staffroster.get(existingidx).fromdate = fromdate;
                mf.roster.staffroster.get(existingidx).todate = todate;
                mf.roster.staffroster.get(existingidx).salary = money;
                mf.roster.staffroster.get(existingidx).status = status;
                mf.roster.staffroster.get(existingidx).skilllevel = skill;
                mf.roster.staffroster.get(existingidx).notes = notes;
                mf.roster.staffroster.get(existingidx).injuries = injuries;
                mf.roster.staffroster.get(existingidx).healtime = health_days;
                mf.roster.staffroster.get(existingidx).injured_at_str = s_injured_at;
                mf.roster.staffroster.get(existingidx).injured_at = injured_at;
                mf.roster.staffroster.get(existingidx).orgunit_id = orgunit_id ;
                mf.roster.staffroster.get(existingidx).count = count ;

                // The member's own skill and trait lists are emptied and refilled with clones of
                // the working lists.
                mf.roster.staffroster.get(existingidx).skill_list.clear();
                for(Skill s:newskills) mf.roster.staffroster.get(existingidx).skill_list.add(s.clone());
                mf.roster.staffroster.get(existingidx).trait_list.clear();
                for(Trait t:newtraits) mf.roster.staffroster.get(existingidx).trait_list.add(t.clone());

                // Recomputes the member's fullname, which the staff table displays, after the rank
                // and name changes.
                mf.roster.staffroster.get(existingidx).setFullname();
            }
                    
            // Costs are recomputed before the tables are rebuilt. The form is reset first, so
            // RefreshDetail draws the tables with no row highlighted.
            mf.roster.CalculateCosts();
            ResetNewStaffFields();
            RefreshDetail();
        } 
        catch (NullPointerException npe) 
        {
            npe.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Validates the three year fields of the staff form together and shows one notice. Returns
     * false when a notice was shown and true when the years raise no concern. The fields hold
     * plain years, compared as numbers.
     */
    public boolean CheckStaffDates(long value)
    {
        String fromdate = ((EditText)myrootview.findViewById(R.id.newstaff_from)).getText().toString().trim();
        String born = ((EditText)myrootview.findViewById(R.id.newstaff_born)).getText().toString().trim();
        String leaveate = ((EditText)myrootview.findViewById(R.id.newstaff_to)).getText().toString().trim();

        String s="";

        // Any non-empty field shorter than 4 characters is named here. For example join "30" and
        // birth "" give ",Join", which becomes "Invalid Join date(s)".
        String checkcase="";
        if (( fromdate.length()>0)&&( fromdate.length()<4)) checkcase+=",Join"; 
        if (( leaveate.length()>0)&&( leaveate.length()<4)) checkcase+=",Leave"; 
        if (( born.length()>0)&&( born.length()<4)) checkcase+=",Birth"; 
        
        if (checkcase.length()>0)
            s = "Invalid "+checkcase.substring(1)+" date(s)";
        else  
        {
            //Kept if a year cannot be parsed
            s = "Invalid date values set";
            // This message remains only if a year fails to parse, for example "30a5".
            try
            {
                // Empty fields stay 0, and every check below is skipped for a year that is 0.
                long y_born=0, y_join = 0, y_leave = 0;
                if ( born.length()>0) y_born = Long.parseLong(born); 
                if ( fromdate.length()>0) y_join = Long.parseLong(fromdate); 
                if ( leaveate.length()>0) y_leave = Long.parseLong(leaveate); 

                String warnings="";
                // A birth year outside 1950 to 3200 is flagged as improbable.
                if ((y_born>0)&&((y_born<1950)||(y_born>3200)))
                {
                    warnings+=", Birth date is improbable";
                }
                
                if ((y_born>0)&&(y_join>0))
                {
                    // Join minus birth gives the age at joining: birth 3000 and join 3010 give 10,
                    // which triggers the child warning; a negative result triggers the
                    // earlier-than-birth warning instead.
                    long age = y_join-y_born;
                    if (age<0) 
                    {
                        warnings+=", Join date is earlier than birth";
                    }
                    else
                    {
                        if (age<12) warnings+=", This member joined as a child?";
                    }
                }
                
                if ((y_join>0)&&(y_leave>0))
                {
                    if ( y_leave<y_join ) warnings+=", Invalid leave date";
                    // A membership spanning more than 120 years is flagged as unlikely.
                    if ( y_leave-y_join>120 ) warnings+=", Leave date is unlikely";
                }
                
                if ((y_born>0)&&(y_leave>0))
                {
                    if ( y_leave-y_born<0 ) warnings+=", Leave date is earlier than birth";
                }
                // checkcase is always empty on this branch, so s becomes the warnings with the
                // leading comma removed, or "" when there are none.
                s = checkcase+(checkcase.length()>0?".":"")+(warnings.length()>0?warnings.substring(1):"");
            } catch (Exception e) 
            {
            }
        }
        // Any non-empty message is shown and makes the check fail.
        if (s.length()>0)
        {
            mf.mfc.NotifyUser(s);
            return false;
        }
        return true;
    }
    /**
     * Suggests a salary from the resolved role, the skill position and the resolved rank, and
     * overwrites the salary field. Nothing happens until a role has been resolved.
     */
    public void UpdateStaff()
    {
        if (newrole!=null)
        {
            long money = newrole.getSuggestedSalary(((Spinner)myrootview.findViewById(R.id.newstaff_skill)).getSelectedItemPosition(), newrank);
            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_money), Long.toString(money));
        }
    }
    /**
     * Returns the staff form to add mode and empties every field, the working skill and trait
     * lists and their tables.
     */
    public void ResetNewStaffFields()
    {
        // Must run while selectedstaff still points at the edited row, because it looks that row
        // up by id to clear its highlight.
        RemoveStaffHightlight();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_rank), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_name), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_role), "" );
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_injuries), "");
        ((Spinner)myrootview.findViewById(R.id.newstaff_count)).setSelection(0);
                
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_born), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_from), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_to), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_money), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_notes), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_injured_at), "");
        
        ((Spinner)myrootview.findViewById(R.id.newstaff_status)).setSelection(0);
        ((Spinner)myrootview.findViewById(R.id.newstaff_assigned_to)).setSelection(0);
        ((Spinner)myrootview.findViewById(R.id.newstaff_skill)).setSelection(2);
        ((Spinner)myrootview.findViewById(R.id.newstaff_count)).setSelection(0);
        // Also sets skill to position 2 and status, sub-unit and count to 0, just above.
        selectedstaff=-1;
        
        // Restores the add-mode header and swaps the OK and cancel buttons back for the add
        // button.
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newstaff_sectionheader), "ADD NEW MEMBER");
        myrootview.findViewById(R.id.action_editstaff_ok_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_editstaff_cancel_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_newstaff_cell).setVisibility(View.VISIBLE);
        ((SwitchCompat)myrootview.findViewById(R.id.roster_newstaff_group)).setChecked(false);

        // Cleared in place so the lists keep their identity; they are only created here if still
        // null.
        if (newskills!=null) newskills.clear(); else newskills = new ArrayList<>();
        if (newtraits!=null) newtraits.clear(); else newtraits = new ArrayList<>();
        RefreshStaffSkillsTable();
        RefreshStaffTraitsTable();
    }
    /**
     * A checked database box shows the free-text asset name and hides the catalogue selector; an
     * unchecked box does the reverse.
     */
    public void AssetSelector()
    {
        if (((CheckBox)myrootview.findViewById(R.id.newassets_in_database)).isChecked())
        {
            myrootview.findViewById(R.id.newassets_asset_name).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.newasset_selector).setVisibility(View.GONE);
        }
        else
        {
            myrootview.findViewById(R.id.newassets_asset_name).setVisibility(View.GONE);
            myrootview.findViewById(R.id.newasset_selector).setVisibility(View.VISIBLE);
        }        
    }
    /**
     * Recomputes the asset weight and total value from the amount, the unit price, the quality and
     * the chosen weapon. Both amount and price must parse as whole numbers, otherwise nothing
     * changes.
     */
    public void UpdateAssetValues()
    {
        long amount = 0, price_per_unit = 0;
        try
        {
            amount = Long.parseLong(((EditText)myrootview.findViewById(R.id.newassets_amount)).getText().toString());
        } catch (Exception e) 
        {
            return;
        }
            
        try
        {
            price_per_unit = Long.parseLong(((EditText)myrootview.findViewById(R.id.newassets_price_per_unit)).getText().toString());
        } catch (Exception e) 
        {
            return;
        }
        
        int quality = ((Spinner)myrootview.findViewById(R.id.newassets_quality)).getSelectedItemPosition();
        
        // Uses the catalogue mass when the weapon has one; with no weapon the mass is 0.
        double mass_in_tons = (selectedweapon!=null)?selectedweapon.mass_in_tons:0;

        // A catalogue weapon with no listed mass gets one computed by MechCommon.GetStats, sized
        // for the heaviest unit in the roster.
        if ((mass_in_tons==0)&&(selectedweapon!=null))
        {
            double max_tonnage = 0;
            for( Roster_Unit unit: mf.roster.roster_units)
                if (unit.get_unittonnage()>max_tonnage)
                    max_tonnage=unit.get_unittonnage();
            // With no units, or only units of tonnage 0, the computation assumes 100 tons.
            if (max_tonnage==0) max_tonnage = 100;

            MechCommon.MechStat wpn_entry = MechCommon.GetStats(selectedweapon, max_tonnage, "Biped BattleMech", false);
            mass_in_tons = wpn_entry.mass;
        }


        // The weight is written only in catalogue mode and only for a positive mass: amount times
        // mass per unit, rounded by RoundToKilo.
        if ((!((CheckBox)myrootview.findViewById(R.id.newassets_in_database)).isChecked())&&(selectedweapon!=null)&&(mass_in_tons>0))
            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_weight), Double.toString(MechCommon.RoundToKilo(amount*mass_in_tons)));

        // Total value is ceil(amount × price × quality modifier); for example 3 units at 1000 with
        // a modifier of 1.0 give 3000.
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_total_value), Long.toString((long)MFCommon.safeceil(amount*price_per_unit*Roster.QUALITY_RATING_COST_MODIFIER[quality])));
    }
    
    /**
     * Switches the ammo form between free-text entry (box checked) and the catalogue selectors.
     * With reset true it also clears the weapon and ammo choices and their text. The edit loader
     * passes false to keep what it has just restored.
     */
    public void AmmoSelector(boolean reset)
    {
        if (((CheckBox)myrootview.findViewById(R.id.newammo_in_database)).isChecked())
        {
            myrootview.findViewById(R.id.newammo_entry).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.newammo_selector).setVisibility(View.GONE);
            if (reset)
            {
                selectedammo_weapon = null;
                selectedammo = null;
                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_for_weapon), "");
                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_ammo_type), "");
            }
       }
        else
        {
            myrootview.findViewById(R.id.newammo_entry).setVisibility(View.GONE);
            myrootview.findViewById(R.id.newammo_selector).setVisibility(View.VISIBLE);
        }        
    }
    /**
     * Callback for AddEditFieldHandlers when the user leaves a field. The callbacks here cast its
     * parameter to Long.
     */
    interface OnExitField
    {
        void Callback(Object parameter);
    }
    public void AddEditFieldHandlers(EditText m_editbox, String fieldtitle, String fieldfinfo, int maxlength, int decimals, OnExitField callback)
    {
        // Delegates to MFDatabaseHelper with this fragment's activity and root view; maxlength and
        // decimals are passed through unchanged.
        MFDatabaseHelper.AddEditFieldHandlers(getActivity(), myrootview, m_editbox, fieldtitle, fieldfinfo, maxlength, decimals, callback);
    }

    /**
     * Validates the ammo form and appends a row when existingidx is negative, or overwrites the
     * row at that position. It follows the same return and error-handling rules as
     * ProcessNewStaff, except that errors while writing are not printed.
     */
    public boolean ProcessNewAmmoFields(int existingidx)
    {
        String for_weapon = ((EditText)myrootview.findViewById(R.id.newammo_for_weapon)).getText().toString();
        String ammo_type  = ((EditText)myrootview.findViewById(R.id.newammo_ammo_type)).getText().toString();
        
        // At least one of the weapon text and the ammo type text must have 3 or more characters;
        // either one alone is enough.
        if ((for_weapon.length()<3)&&
            (ammo_type.length()<3))
        {
            mf.mfc.NotifyUser("Choose at least a weapon or an ordnance type");
            return false;
        }
        int equipment_id = -1, mechtech_ammo_id = -1;
        
        // Catalogue ids are stored only in catalogue mode. Rows entered as free text keep -1 for
        // both ids.
        if (!((CheckBox)myrootview.findViewById(R.id.newammo_in_database)).isChecked())
        {
            if (selectedammo_weapon!=null) equipment_id = selectedammo_weapon._id;
            if (selectedammo!=null) mechtech_ammo_id = selectedammo._id;
        }
        
        String notes = ((EditText)myrootview.findViewById(R.id.newammo_notes)).getText().toString();
        
        long amount=0, total_value = 0;
        double weight=0, price_per_unit = 0;

        // Round count and total must be whole numbers; weight and price per round may have
        // decimals.
        try { amount = Long.parseLong( ((EditText)myrootview.findViewById(R.id.newammo_amount)).getText().toString() );} catch (Exception e)
        {
            mf.mfc.NotifyUser("Rounds invalid. Use numbers only.");
            return false;
        }
        
        try { weight = Double.parseDouble( ((EditText)myrootview.findViewById(R.id.newammo_weight)).getText().toString() );} catch (Exception e)
        {
            mf.mfc.NotifyUser("Weight invalid. Use decimals only.");
            return false;
        }

        try { price_per_unit = Double.parseDouble( ((EditText)myrootview.findViewById(R.id.newammo_price_per_unit)).getText().toString() );} catch (Exception e)
        {
            mf.mfc.NotifyUser("Price per round is invalid. Use numbers only.");
            return false;
        }
        
        try { total_value = Long.parseLong( ((EditText)myrootview.findViewById(R.id.newammo_total_value)).getText().toString() );} catch (Exception e)
        {
            mf.mfc.NotifyUser("Total value invalid. Use numbers only.");
            return false;
        }

        // The quality position is stored and later indexes the QUALITY_RATING labels in the ammo
        // table.
        int quality = ((Spinner)myrootview.findViewById(R.id.newammo_quality)).getSelectedItemPosition();

        try { 
            if (existingidx<0) 
            {
                // Ammo.GetNewID derives a fresh id from the current list.
                mf.roster.ammos.add(new Ammo(Ammo.GetNewID(mf.roster.ammos), ammo_type, for_weapon, equipment_id, mechtech_ammo_id, amount, weight, price_per_unit, total_value, quality, notes));
            }
            else
            {
                // Both text and ids are overwritten, so switching an edited row to free-text entry
                // clears its catalogue links to -1.
                mf.roster.ammos.get(existingidx).for_weapon = for_weapon;
                mf.roster.ammos.get(existingidx).ammo_type = ammo_type;
                mf.roster.ammos.get(existingidx).mechtech_ammo_id = mechtech_ammo_id;
                mf.roster.ammos.get(existingidx).equipment_id = equipment_id;
                
                mf.roster.ammos.get(existingidx).amount = amount;
                mf.roster.ammos.get(existingidx).weight = weight;
                mf.roster.ammos.get(existingidx).price_per_unit = price_per_unit;
                mf.roster.ammos.get(existingidx).total_value = total_value;
                mf.roster.ammos.get(existingidx).quality = quality;
                mf.roster.ammos.get(existingidx).notes = notes;
                
                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newammo_sectionheader), "ADD NEW AMMO ROW");
                myrootview.findViewById(R.id.action_editammo_ok_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.action_editammo_cancel_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.action_newammo_cell).setVisibility(View.VISIBLE);
            }
            
            // Costs are recomputed before the form reset and table rebuild, in the same order as
            // the staff save.
            mf.roster.CalculateCosts();
            
                    
            ResetNewAmmoFields();
            RefreshDetail();
        } 
        catch (NullPointerException npe) 
        {
        }
        catch (Exception e)
        {
        }
        return true;
    }
    /**
     * Empties the numeric and note fields and returns the ammo form to add mode. The weapon and
     * ammo texts and the catalogue choices are kept for the next row.
     */
    public void ResetNewAmmoFields()
    {
        // Must run before selectedammopos is set to -1, because the highlight lookup needs it.
        RemoveAmmoHightlight();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_amount), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_weight), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_price_per_unit), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_total_value), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_notes), "");

        ((Spinner)myrootview.findViewById(R.id.newammo_quality)).setSelection(3);
        selectedammopos=-1;
        // Clearing both flags lets the next weapon or ammo choice write a fresh default round
        // count.
        ammo_amount_changed = false;
        ammo_weight_changed = false;
        
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newammo_sectionheader), "ADD NEW AMMO ROW");
        myrootview.findViewById(R.id.action_editammo_ok_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_editammo_cancel_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_newammo_cell).setVisibility(View.VISIBLE);
    }
    /**
     * Fills the ammo form's round count, weight and price per round with defaults derived from the
     * chosen weapon and ammo type.
     */
    public void CalculateAmmoWeapons()
    {
        // An empty or non-numeric count leaves the amount at 0, which counts as unset below.
        long amount = 0;
        try 
        {
            amount = Long.parseLong(((EditText)myrootview.findViewById(R.id.newammo_amount)).getText().toString());
        } 
        catch (Exception e) 
        {
        }
        // Parsed as amount<1 OR (neither flag set): the default count is written whenever the
        // count is below 1, or whenever the user has touched neither the count nor the weight.
        if ((amount<1)||(!ammo_amount_changed)&&(!ammo_weight_changed))
        {
            if (selectedammo_weapon!=null)
            {
                // The weapon's _ammo value is floored, with a minimum of 1. When an ammo type is
                // also chosen it converts that value through getAmmoRoundsPerTon, rounded up.
                if (selectedammo_weapon._ammo<1) amount = 1; else amount = (int)Math.floor(selectedammo_weapon._ammo);
                if (selectedammo!=null) amount = (int)Math.ceil(selectedammo.getAmmoRoundsPerTon(amount));
            }
            else if (selectedammo!=null)
            {
                // Ammo without a weapon defaults to a single round.
                amount = 1;//This ammo type on unit - needs a weapon to set amount
            }
            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_amount), Long.toString(amount));
        }
        
        double weight = 0;
        double weight_per_ammo = 0;
        if (selectedammo_weapon!=null)
        {
            if (selectedammo_weapon!=null)
            {
                // The weapon gives kilograms per shot, scaled to tons here; for example 8 kg
                // becomes 0.008 t, so 125 rounds weigh 1.0 t.
                weight_per_ammo = selectedammo_weapon.getAmmo_kg_per_shotD();
                weight_per_ammo = weight_per_ammo* 0.001;
                if (selectedammo!=null)
                {
                    // A chosen ammo type converts the weapon's per-round weight with its own
                    // factor.
                    weight_per_ammo = selectedammo.getAmmoWeight(weight_per_ammo);    
                }
            }
            else if (selectedammo!=null)
            {
                try 
                {
                    weight_per_ammo = Double.parseDouble(selectedammo._mass);
                } 
                catch (Exception e) 
                {
                    weight_per_ammo = 0;
                }
            }

            // Total weight is the round count times the per-round weight.
            weight = (double)amount * weight_per_ammo;
        }
        else
        {
            // Without a weapon the weight defaults to 1.
            weight = 1;//This ammo type on unit - needs weapon to reduce weight
        }
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_weight), MFCommon.dc.format(weight));
        
        // The price starts from the weapon's cost per round; a failure reading it gives 0.
        double costs = 0;
        if (selectedammo_weapon!=null)
        {
            try 
            {
                costs = selectedammo_weapon.getAmmo_Cost_per_round();
            } 
            catch (Exception e) 
            {
                costs=0;
            }
            if (selectedammo!=null)
            {
                // With an ammo type, the ammo's cost for the weapon is spread over whole rounds
                // per ton. A per-round weight of 0.008 gives 125 rounds, so the cost is divided by
                // 125; a result below 1 counts as 1. A per-round weight of 0 makes the divisor
                // infinite and the cost 0.
                double ammo_per_ton = 1.0/weight_per_ammo;
                if (ammo_per_ton<1) ammo_per_ton=1;   else ammo_per_ton = Math.floor(ammo_per_ton);
                costs = selectedammo.getAmmoCost(selectedammo_weapon.getAmmo_Cost())/ammo_per_ton;
                // Rounded to 2 decimals before being shown.
                costs = MFCommon.RoundToDecimal(costs, 2);
            }
        }
        else if (selectedammo!=null)
        {
            try 
            {
                // Ammo without a weapon uses its listed cost with thousands separators removed, so
                // "1,200" becomes 1200; unparsable text gives 0.
                costs = Double.parseDouble(selectedammo._ammo_cost.replace(",",""));
            } 
            catch (Exception e) 
            {
                costs = 0;
            }
        }
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_price_per_unit), MFCommon.shortdc.format(costs));
    }
    /**
     * Keeps the round count, weight and total of the ammo form consistent. With forrounds true and
     * a weapon chosen, the weight is recomputed from the count. Otherwise, when a weapon is
     * chosen, the count is recomputed from the typed weight. The total is then recomputed either
     * way. The method stops early if the count is not a whole number or the price is not a number.
     */
    public void UpdateAmmoValues(boolean forrounds)
    {
        long amount = 0;
        double price_per_unit, weight_per_ammo;
        
        try
        {
            amount = Long.parseLong(((EditText)myrootview.findViewById(R.id.newammo_amount)).getText().toString());
        } catch (Exception e) 
        {
            return;
        }
            
        try
        {
            price_per_unit = Double.parseDouble(((EditText)myrootview.findViewById(R.id.newammo_price_per_unit)).getText().toString());
        } catch (Exception e) 
        {
            return;
        }
        
        // The per-round weight follows the same rules as CalculateAmmoWeapons. Without a weapon it
        // falls back to the ammo's listed mass, or to 1 when that cannot be read or no ammo is
        // chosen.
        if (selectedammo_weapon!=null)
        {
            weight_per_ammo = selectedammo_weapon.getAmmo_kg_per_shotD();
            weight_per_ammo = weight_per_ammo* 0.001;
            if (selectedammo!=null)
            {
                weight_per_ammo = selectedammo.getAmmoWeight(weight_per_ammo);    
            }
        }
        else if (selectedammo!=null)
        {
            try 
            {
                weight_per_ammo = Double.parseDouble(selectedammo._mass);
            } 
            catch (Exception e) 
            {
                weight_per_ammo = 1;
            }
        }
        else
        {
            weight_per_ammo = 1;//This ammo type on unit - needs weapon to reduce weight
        }
        // Only used for the forrounds case below.
        double weight = (double)amount * weight_per_ammo;
        
        //otherwise on calculate amount
        if ((forrounds)&&(selectedammo_weapon!=null ))
        {
            // Rounds to weight: for example 125 rounds at 0.008 t give 1.0 t.
            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_weight), MFCommon.dc.format(weight));
        }
        else
        if (selectedammo_weapon!=null)
        {
            try
            {
                // Weight to rounds, rounded up: 0.5 t at 0.008 t per round is 62.5, giving 63
                // rounds. An unparsable weight leaves the count unchanged.
                amount = (int)  Math.ceil(Double.parseDouble(((EditText)myrootview.findViewById(R.id.newammo_weight)).getText().toString()) / weight_per_ammo );
                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_amount), Long.toString(amount));
            }
            catch (Exception e) 
            {
            }
        }

        // The total uses the count as it stands after any recalculation above, times the price and
        // the quality modifier, rounded up.
        int quality = ((Spinner)myrootview.findViewById(R.id.newammo_quality)).getSelectedItemPosition();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_total_value), Long.toString((long)MFCommon.safeceil(amount*price_per_unit*Roster.QUALITY_RATING_COST_MODIFIER[quality])));
    }
    /**
     * Highlights the given tab and refills the asset weapon list with that category's weapons,
     * skipping entries with a blank name. The chosen weapon is not cleared.
     */
    public void ChangeWeaponSelectTab(int new_weaponselect_tab)
    {
        weaponselect_tab = new_weaponselect_tab;
        int index=0;
        for(View tab:weaponselect_tabs)
        {
            if (weaponselect_tab == index)
                tab.setBackgroundColor(WEAPONSELECTOR_SELECTEDCOLOR);
            else
                tab.setBackgroundColor(WEAPONSELECTOR_INACTIVECOLOR);
           index++;
        }
        
        // Refilled in place, followed by notifyDataSetChanged, because the adapter holds this list
        // instance.
        weapontypes.clear();
        List<Mechtech_wpn> weps = RosterCommon.getWeapons_for_Roster(weaponselect_tab);
        for(Mechtech_wpn a:weps)
        {                   
            if (a._wpn_name.length() < 1) continue;
            weapontypes.add(a);
        }
        ((RosterEditor_WeaponSelectorAdapter) ((Spinner) myrootview.findViewById(R.id.newassets_asset_id)).getAdapter()).notifyDataSetChanged();
    }
    
    /**
     * Highlights the given ammo tab and refills the ammo form's weapon list. Tab 7 is special: it
     * clears the weapon choice, hides the weapon selector and lists every ammo type through
     * ChangeAmmoWeapon.
     */
    public void ChangeAmmoSelectTab(int new_weaponammoselect_tab)
    {
        weaponammoselect_tab = new_weaponammoselect_tab;
        int index=0;
        for(View tab:weaponammoselect_tabs)
        {
            if (weaponammoselect_tab == index)
                tab.setBackgroundColor(WEAPONSELECTOR_SELECTEDCOLOR);
            else
                tab.setBackgroundColor(WEAPONSELECTOR_INACTIVECOLOR);
           index++;
        }

        weaponammotypes.clear();
        // For ordinary tabs the weapon selector is shown and filled with that category's weapons;
        // names that are blank are skipped.
        if (new_weaponammoselect_tab!=7)//if generic select all ammo - don't show weaponselector - mainly for launch weapons
        {
            myrootview.findViewById(R.id.newammo_weaponselector).setVisibility(View.VISIBLE);
            List<Mechtech_wpn> weps = RosterCommon.getAmmoWeapons_for_Roster(weaponammoselect_tab);
            for(Mechtech_wpn a:weps)
            {                   
                if (a._wpn_name.length() < 1) continue;
                weaponammotypes.add(a);
            }
        }
        ((RosterEditor_WeaponSelectorAdapter) ((Spinner) myrootview.findViewById(R.id.newammo_ammo_weaponid)).getAdapter()).notifyDataSetChanged();
        // Runs after the adapter has been notified, so the spinner reflects the emptied weapon
        // list before the ammo list is rebuilt.
        if (new_weaponammoselect_tab==7) //If this is a general category - generic select all ammo - don't show weaponselector - mainly for launch weapons
        {
            // Must be null before ChangeAmmoWeapon so that it takes its show-all branch.
            selectedammo_weapon=null;
            myrootview.findViewById(R.id.newammo_weaponselector).setVisibility(View.GONE);
            ChangeAmmoWeapon();
            ((Spinner)myrootview.findViewById(R.id.newammo_ammo_id)).invalidate();
        }
        else
        {
            ((Spinner) myrootview.findViewById(R.id.newammo_ammo_weaponid)).setSelection(0);
        }
    }
    /**
     * Rebuilds the ammo-type list for the chosen weapon, or for every ammo type when tab 7 is
     * active with no weapon. With neither, the list is left as it is.
     */
    public void ChangeAmmoWeapon()
    {
        if (selectedammo_weapon!=null)
        {
            // A different weapon invalidates the previous ammo choice.
            selectedammo=null;
            ammotypes.clear();
            //Update ammos
            if (selectedammo_weapon._ammo_type.length()<1)
            {
                // A weapon with no ammo type hides the ammo selector, and the list stays empty.
                myrootview.findViewById(R.id.newammo_ammoselector).setVisibility(View.GONE);
            }
            else
            {
                myrootview.findViewById(R.id.newammo_ammoselector).setVisibility(View.VISIBLE);
                // Ammo entries whose _ammo text is blank are left out of the list.
                List<Mechtech_ammo> ammos = RosterCommon.getAmmo_for_Roster(selectedammo_weapon);
                for(Mechtech_ammo a:ammos)
                {                   
                    if (a._ammo.length() < 1) continue;
                    ammotypes.add(a);
                }
            }
            ((RosterEditor_AmmoSelectorAdapter) ((Spinner) myrootview.findViewById(R.id.newammo_ammo_id)).getAdapter()).notifyDataSetChanged();
        }
        else if (weaponammoselect_tab==7)
        {
            myrootview.findViewById(R.id.newammo_ammoselector).setVisibility(View.VISIBLE);
            // Passing null asks RosterCommon for ammo without a weapon filter.
            List<Mechtech_ammo> ammos = RosterCommon.getAmmo_for_Roster(null);
            for(Mechtech_ammo a:ammos)
            {                   
                if (a._ammo.length() < 1) continue;
                ammotypes.add(a);
            }
            ((RosterEditor_AmmoSelectorAdapter) ((Spinner) myrootview.findViewById(R.id.newammo_ammo_id)).getAdapter()).notifyDataSetChanged();
        }
    }
    /**
     * Fills the asset form's unit price from the chosen catalogue weapon, and sets the amount to 1
     * when it is empty or negative. It reads selectedweapon without a null check, and is called
     * only after the weapon spinner has assigned it.
     */
    public void CalculateAssetValues()
    {
        long amount = -1;
        try 
        {
            amount = Long.parseLong(((EditText)myrootview.findViewById(R.id.newassets_amount)).getText().toString());
        } 
        catch (Exception e) 
        {
            amount=-1;
        }
        if (amount<0)
        {
            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_amount),  "1");
        }

        // The listed cost has its commas removed, then is rounded up to a whole number; for
        // example "1,250.5" becomes "1251".
        String costs_text = selectedweapon._eq_cost.replace(",","");
        double costs = 0;
        try 
        {
            costs = Double.parseDouble(costs_text);
            costs_text = Long.toString((long)MFCommon.safeceil(costs));
        }
        catch (Exception e) 
        {
            costs=0;
        }
        
        // A missing, unparsable or zero listed cost is replaced by the cost from
        // MechCommon.GetStats, sized for the heaviest roster unit, or 100 tons when there is none.
        if (costs==0)
        {
            double max_tonnage = 0;
            for( Roster_Unit unit: mf.roster.roster_units)
                if (unit.get_unittonnage()>max_tonnage)
                    max_tonnage=unit.get_unittonnage();
            if (max_tonnage==0) max_tonnage = 100;
            MechCommon.MechStat calculated = MechCommon.GetStats(selectedweapon, max_tonnage, "Biped BattleMech", false);
            costs_text = calculated.eq_cost.replace(",","");
        }
        // Spaces and commas are removed once more so that UpdateAssetValues can parse the price as
        // a whole number.
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_price_per_unit), costs_text.replace(" ","").replace(",",""));
    }
    /**
     * Validates the asset form and appends a new asset when existingidx is negative, or overwrites
     * the asset at that position. It follows the same return and error-handling rules as
     * ProcessNewAmmoFields.
     */
    public boolean ProcessNewAssetFields(int existingidx)
    {
        String name = ((EditText)myrootview.findViewById(R.id.newassets_asset_name)).getText().toString();
        int weaponid = -1;
        // The catalogue id is stored only in catalogue mode with a weapon chosen; otherwise -1.
        if ((!((CheckBox)myrootview.findViewById(R.id.newassets_in_database)).isChecked())&&(selectedweapon!=null))
            weaponid = selectedweapon._id;
        
        // The asset name needs at least 3 characters. In catalogue mode the hidden name field
        // holds the weapon name copied by the spinner listener.
        if (name.length()<3)
        {
            mf.mfc.NotifyUser("Provide title for this asset");
            return false;
        }
        String notes = ((EditText)myrootview.findViewById(R.id.newassets_notes)).getText().toString();
        
        long amount=0, total_value = 0;
        double weight=0, price_per_unit = 0;

        // Amount and total must be whole numbers; weight and unit price may have decimals.
        try { amount = Long.parseLong( ((EditText)myrootview.findViewById(R.id.newassets_amount)).getText().toString() );} catch (Exception e)
        {
            mf.mfc.NotifyUser("Amount invalid. Use numbers only.");
            return false;
        }
        
        try { weight = Double.parseDouble( ((EditText)myrootview.findViewById(R.id.newassets_weight)).getText().toString() );} catch (Exception e)
        {
            mf.mfc.NotifyUser("Weight invalid. Use decimals only.");
            return false;
        }

        try { price_per_unit = Double.parseDouble( ((EditText)myrootview.findViewById(R.id.newassets_price_per_unit)).getText().toString() );} catch (Exception e)
        {
            mf.mfc.NotifyUser("Price per unit is invalid. Use numbers only.");
            return false;
        }
        
        try { total_value = Long.parseLong( ((EditText)myrootview.findViewById(R.id.newassets_total_value)).getText().toString() );} catch (Exception e)
        {
            mf.mfc.NotifyUser("Total value invalid. Use numbers only.");
            return false;
        }
        
        // Quality and condition positions are stored and later index the Roster label and colour
        // arrays.
        int quality = ((Spinner)myrootview.findViewById(R.id.newassets_quality)).getSelectedItemPosition();
        int condition  = ((Spinner)myrootview.findViewById(R.id.newassets_condition)).getSelectedItemPosition();
        
        try { 
            if (existingidx<0) 
            {
                // Asset.GetNewID derives a fresh id from the current asset list.
                mf.roster.assets.add(new Asset(Asset.GetNewID(mf.roster.assets), name, amount, weight, price_per_unit, total_value, condition, quality, notes, weaponid));
            }
            else
            {
                mf.roster.assets.get(existingidx).asset_name = name;
                mf.roster.assets.get(existingidx).equipment_id = weaponid;
                mf.roster.assets.get(existingidx).amount = amount;
                mf.roster.assets.get(existingidx).weight = weight;
                mf.roster.assets.get(existingidx).price_per_unit = price_per_unit;
                mf.roster.assets.get(existingidx).total_value = total_value;
                mf.roster.assets.get(existingidx).condition = condition;
                mf.roster.assets.get(existingidx).quality = quality;
                mf.roster.assets.get(existingidx).notes = notes;
            }

            // Costs are recomputed before the form reset and table rebuild.
            mf.roster.CalculateCosts();
            
            ResetNewAssetFields();
            RefreshDetail();
        } 
        catch (NullPointerException npe) 
        {
        }
        catch (Exception e)
        {
        }
        return true;
    }
    /**
     * Empties the asset form and returns it to add mode. The database checkbox, the active tab and
     * the chosen weapon are kept.
     */
    public void ResetNewAssetFields()
    {
        // Needs selectedassetpos before it is set to -1 below.
        RemoveAssetHightlight();

        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_asset_name), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_amount), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_price_per_unit), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_total_value), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_notes), "");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_weight), "");

        selectedassetpos = -1;

        ((Spinner)myrootview.findViewById(R.id.newassets_condition)).setSelection(0);
        ((Spinner)myrootview.findViewById(R.id.newassets_quality)).setSelection(3);

        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newassets_sectionheader), "ADD NEW EQUIPMENT/ASSET");
        myrootview.findViewById(R.id.action_editassets_ok_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_editassets_cancel_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_newassets_cell).setVisibility(View.VISIBLE);
    }
    /******************************************************************* MENU section *****************************************************************/
    public void CreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
        // Inflates the editor menu and keeps its save and cancel items in fields.
        menuinflater.inflate(R.menu.rostereditorfragment, menu);

        savebutton =menu.findItem(R.id.action_save);
        cancelbutton =menu.findItem(R.id.action_cancel);
    }    
    /**
     * Maps each menu id to an activity action and returns true for the ids it knows. Export,
     * print-all and card printing match the button bar actions in HandleButtonBar.
     */
    public boolean OptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) 
        {
            case R.id.action_textformat:
                mf.ShowExport(getActivity(), mf.roster);
                return true;
            case R.id.action_printall:
                mf.BatchPrint(getActivity(), mf.roster, null);
                return true;
            case R.id.action_printallascards:
                mf.PrintAllASCards(getActivity(), mf.roster);
                return true;
            case R.id.action_save:
                mf.SaveRoster();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            default:
                return false;
        }
    }
    /**
     * Only the base state is saved. The selection indexes and working lists live in fields and are
     * not put in the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Rebuilds the tables on every resume, so changes made elsewhere in the activity become
     * visible.
     */
    @Override
    public void onResume() 
    {
        super.onResume();
        // With no roster, the placeholder layout is shown and the progress bar hidden instead.
        if ((myrootview!=null)&&(mf.roster!=null))
        {
            RefreshDetail();
        }
        else
        {
            ((FrameLayout)myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
        }
        PrintSummaries();
    }
    @Override 
    public void onPause() 
    {
        super.onPause();
    }
    /**
     * Redraws the whole editor from mf.roster: the sub-unit data, the header image, the name and
     * subtitle in both the header and the toolbar, then the three tables. Every save and removal
     * calls it after changing the roster.
     */
    public void RefreshDetail()
    {
        // Returns silently before a host activity or roster exists.
        if (mf==null) return;
        if (mf.roster==null) return;
        SetControlVisibility();    
        ChangeSpinners();
        RefreshRosterpicture();

        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.rostername) , mf.roster._rostername);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.subtitle) , mf.roster.subtitle);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.rostertoolbar_name) , mf.roster._rostername);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.rostertoolbar_subtitle) , mf.roster.subtitle);
        
        // Each table rebuild discards the old rows, so any row highlight is lost here.
        RefreshStaffsTable();
        RefreshAmmoTable();
        RefreshAssetsTable();
    }
    public void WriteBack()
    {
        boolean loadcomplete = mf.loadcomplete;
    }
    /**
     * Shows the editor content and action bar in place of the placeholder and hides the progress
     * bar. Visibility is changed only where it differs.
     */
    public void ActivateEditor()
    {
        FrameLayout nodetaillayout = myrootview.findViewById(R.id.nodetaillayout);
        if (nodetaillayout.getVisibility()!=View.GONE) nodetaillayout.setVisibility(View.GONE);
        LinearLayout rosterbtlayout = myrootview.findViewById(R.id.rosterbtlayout);
        if (rosterbtlayout.getVisibility()!=View.VISIBLE) rosterbtlayout.setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.detail_actionbar).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
    }
    /**
     * The reverse of ActivateEditor: the placeholder is shown and the editor content and action
     * bar hidden.
     */
    public void DeactivateEditor()
    {
        FrameLayout nodetaillayout = myrootview.findViewById(R.id.nodetaillayout);
        if (nodetaillayout.getVisibility()!=View.VISIBLE) nodetaillayout.setVisibility(View.VISIBLE);
        LinearLayout rosterbtlayout = myrootview.findViewById(R.id.rosterbtlayout);
        if (rosterbtlayout.getVisibility()!=View.GONE) rosterbtlayout.setVisibility(View.GONE);
        myrootview.findViewById(R.id.detail_actionbar).setVisibility(View.GONE);
        myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
    }
    public void ChangeSpinners()
    {
        // Delegates to the activity's RefreshOrgUnits.
        mf.RefreshOrgUnits();
    }
    public void ChangeRoster()
    {
        ChangeSpinners();
    }
    //Scroll container effect
    private void handleScrollOnTitle(int offset) 
    {
        // Fades the toolbar title in once the scroll offset reaches the header height, and out
        // again when scrolled back above it. For a header 300 px high, offset 320 fades it in and
        // offset 100 then fades it out.
        mToolbar = (Toolbar) myrootview.findViewById(R.id.rostertoolbar);
        int mTitleContainerHeight = myrootview.findViewById(R.id.rosterheadercontainer).getMeasuredHeight();
        // The flag makes each animation run only on a crossing, not on every scroll event beyond
        // the threshold.
        if (offset>=mTitleContainerHeight)
        {
            if (mIsTheTitleContainerVisible) 
            {
                startAlphaAnimation(mToolbar, MFRosterEditor.ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = false;
            }
        } 
        else
        {
            if (!mIsTheTitleContainerVisible) 
            {
                startAlphaAnimation(mToolbar, MFRosterEditor.ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }
    /**
     * Runs a fade from transparent to opaque for VISIBLE and from opaque to transparent otherwise.
     * The view's own visibility is never changed; only its drawn alpha is.
     */
    public static void startAlphaAnimation (View v, long duration, int visibility) 
    {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)?new AlphaAnimation(0f, 1f):new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        // Fill-after keeps the final alpha once the animation ends; without it the view would snap
        // back to full opacity.
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }
    //Scroll container effect end
    /******************************************************************* End Menu section *****************************************************************/
    public void PrintSummaries()
    {
        
    }
    /**
     * Each quick-jump button scrolls to the top of its card: staff, ammo or assets.
     */
    public void HandleActionBar()
    {
        staffbutton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                try
                {
                    // The scroll is posted to a Handler on the current thread's looper, so it runs
                    // after the click has been handled. The card's Y is read at that moment.
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() 
                        {
                            int y = (int) myrootview.findViewById(R.id.roster_staff_card).getY();
                            myscrollview.smoothScrollTo(0, y);
                        }
                    });
                }
                catch (Exception e)
                {
                    return;
                }
            }
        });
        
        ammobutton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                try
                {
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() 
                        {
                            int y = (int) myrootview.findViewById(R.id.roster_ammo_card).getY();
                            myscrollview.smoothScrollTo(0, y);
                        }
                    });
                }
                catch (Exception e)
                {
                    return;
                }
            }
        });
        assetsbutton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                try
                {
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() 
                        {
                            int y = (int) myrootview.findViewById(R.id.roster_assets_card).getY();
                            myscrollview.smoothScrollTo(0, y);
                        }
                    });
                }
                catch (Exception e)
                {
                    return;
                }
            }
        });
    	
    }
    public void HandleButtonBar()
    {
    	// Each button plays the press animation and hands the roster to the matching activity
    	// action.
    	action_unitpdf.setOnClickListener(new View.OnClickListener() 
    	{
    		public void onClick(View v) 
    		{
    			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
    			mf.BatchPrint(getActivity(), mf.roster, null);
            }
    	});
    	action_unitexport.setOnClickListener(new View.OnClickListener() 
    	{
        	public void onClick(View v) 
        	{
    			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
    			mf.ShowExport(getActivity(), mf.roster);
            }
        });
    	action_unitshare.setOnClickListener(new View.OnClickListener() 
    	{
        	public void onClick(View v) 
        	{
    			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
    			mf.ShareRoster(getActivity(), mf.roster);
            }
    	});
    	action_unitalpha.setOnClickListener(new View.OnClickListener() 
    	{
        	public void onClick(View v) 
        	{
    			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
    			mf.PrintAllASCards(getActivity(), mf.roster);
            }
    	});
    }
    /**
     * Loads the unit logo into the header image through the activity's downloader.
     */
    public void RefreshRosterpicture()
    {
        String unitlogo = mf.roster.get_unitlogo();
        
        // An empty logo name or "-" falls back to the default file name.
        if ((unitlogo.equals(""))||(unitlogo.equals("-")))
            unitlogo="0000.png";
        
        // The image request is the roster picture selector plus the logo file name and the
        // activity's picture size; it is written to the log only when mf.user_ttl is 99.
        String picfile = MFCommon.PICSELECTOR_ROSTERS+"img="+unitlogo+"&size="+mf.mfc.picsize;
        if (mf.user_ttl == 99) MFCommon.writeLog("RosterEditorFragment","picfile:"+ picfile);
        mf.mfc.DownloadImage((ImageView)myrootview.findViewById(R.id.rosterimage), picfile);
    }
    /**
     * Rebuilds the staff table from mf.roster.staffroster. Each row shows name, sub-unit, years,
     * salary, role and status, a remove button, and a long press that loads the member into the
     * form. A roster with no members gets a single message row.
     */
    public void RefreshStaffsTable()
    {
        TableLayout table = (TableLayout)myrootview.findViewById(R.id.stafftable);
        table.removeAllViews();
        if (mf.roster.staffroster.size()>0)
        {
            int cnt = 0;
            for(Staff staff: mf.roster.staffroster)
            {
                TableRow rosterrow = (TableRow) View.inflate(getActivity(), R.layout.roster_staffrow, null);
                String subunitstr = "Unassigned";
                SubUnit unit = null;
                // A member with orgunit_id 0, or one whose sub-unit is not found, is shown as
                // "Unassigned".
                if (staff.orgunit_id>0) 
                {
                    unit = SubUnit.getSubUnit(mf.roster.org_units, staff.orgunit_id);
                    if (unit!=null)
                        subunitstr = unit.fullname;
                }
                // Builds the years line; for example born "3001" and active "3020" to "" give
                // "Born in 3001 | Active:3020-".
                String bio = "";
                if (staff.born.length()>0) bio = "Born in "+staff.born;
                if (staff.fromdate.length()>0) bio += (bio.length()>0?" | ":"")+"Active:"+staff.fromdate+"-"+staff.todate;
                
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.staff_name), staff.fullname);
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.staff_assigned_to), subunitstr);

                // Group entries show their member count and the group marker; single members show
                // the individual marker.
                if (staff.count>1)
                {
                    MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.staff_count), Integer.toString(staff.count));
                    rosterrow.findViewById(R.id.staff_marker_group).setVisibility(View.VISIBLE);
                    rosterrow.findViewById(R.id.staff_marker_individual).setVisibility(View.GONE);
                }
                else
                {
                    rosterrow.findViewById(R.id.staff_marker_group).setVisibility(View.GONE);
                    rosterrow.findViewById(R.id.staff_marker_individual).setVisibility(View.VISIBLE);
                }
                if (bio.length()>1) MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.staff_dates), bio);

                // A salary of 0 hides the salary text.
                if (staff.salary>0) MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.staff_salary), MFCommon.nf.format(staff.salary));
                    else rosterrow.findViewById(R.id.staff_salary).setVisibility(View.GONE);
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.staff_role), staff.role );
                // The stored status position indexes both the label array and the icon array.
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.staff_status), Roster.STAFF_STATUS[staff.status]);
                ((ImageView)rosterrow.findViewById(R.id.staff_statusicon)).setImageResource(Roster.STAFF_STATUS_ICONS[staff.status]);

                // Rows are tagged with the member id, not the list position. The handlers resolve
                // the current position by id when they run.
                rosterrow.findViewById(R.id.remove_staff).setTag(staff.id);
                rosterrow.setTag(staff.id);
                rosterrow.findViewById(R.id.remove_staff).setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View v) 
                    {
                        try
                        {
                            int remove_staff_id = Integer.parseInt(v.getTag().toString());
                            if (remove_staff_id>=0)
                            {
                                // The position is checked against the list before the removal
                                // dialog is shown.
                                int remove_staff_pos = Roster.Staff.GetStaffIndexById(mf.roster.staffroster, remove_staff_id);
                                if ((remove_staff_pos>=0)&&(remove_staff_pos<mf.roster.staffroster.size()))
                                {
                                    MFCommon.ConfirmationDialog(getActivity(), "", "Delete Member?", new MFCommon.ConfirmDialog_Response() 
                                    {
                                        @Override
                                        public void OnConfirm() 
                                        {
                                            // The position was resolved before the dialog was
                                            // shown, and RemoveStaff reads it from the roster list
                                            // when the deletion is confirmed.
                                            RemoveStaff(remove_staff_pos);
                                        }
                                    });
                                }
                            }
                            // Called here rather than in OnConfirm, so any edit selection is
                            // dropped whether or not the deletion is confirmed.
                            ResetNewStaffFields();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });                
                rosterrow.setOnLongClickListener(new View.OnLongClickListener() 
                {
                    public boolean onLongClick (View view)
                    {
                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.longpressanim));
                        // Clears the previous row's highlight before selectedstaff moves to this
                        // row.
                        RemoveStaffHightlight();
                        int existingid = Integer.parseInt(view.getTag().toString());
                        if (existingid>=0)
                        {
                            int existingidx = Roster.Staff.GetStaffIndexById(mf.roster.staffroster, existingid);
                            if ((existingidx>=0)&&(existingidx<mf.roster.staffroster.size()))
                            {
                                // The pressed row keeps this background until
                                // RemoveStaffHightlight clears it or the table is rebuilt.
                                view.setBackgroundResource(R.drawable.black_yellow_pattern_bordered);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newstaff_sectionheader), "EDIT MEMBER");
                                
                                Staff staff = mf.roster.staffroster.get(existingidx);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_name), staff.name);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_rank), staff.rank);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_role), staff.role);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_notes), staff.notes);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_injuries), staff.injuries);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_born), staff.born);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_from), staff.fromdate);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_to), staff.todate);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_money), Long.toString(staff.salary));
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newstaff_injured_at), staff.injured_at_str);
                                ((Spinner)myrootview.findViewById(R.id.newstaff_healtime)).setSelection(staff.healtime);
                                ((Spinner)myrootview.findViewById(R.id.newstaff_status)).setSelection(staff.status);
                                ((Spinner)myrootview.findViewById(R.id.newstaff_skill)).setSelection(staff.skilllevel);
                                ((Spinner)myrootview.findViewById(R.id.newstaff_count)).setSelection(staff.count-1);
                                ((SwitchCompat)myrootview.findViewById(R.id.roster_newstaff_group)).setChecked(staff.count>1);
                                
                                // The sub-unit spinner position is the org-unit index plus one,
                                // because position 0 stands for no sub-unit, as in
                                // ProcessNewStaff. An unknown id selects position 0.
                                if (staff.orgunit_id>0)
                                {
                                    int subunit_idx = SubUnit.GetSubUnitIndexById(mf.roster.org_units, staff.orgunit_id);
                                    if (subunit_idx>-1)
                                        ((Spinner)myrootview.findViewById(R.id.newstaff_assigned_to)).setSelection(subunit_idx+1);
                                    else
                                        ((Spinner)myrootview.findViewById(R.id.newstaff_assigned_to)).setSelection(0);
                                }
                                else
                                {
                                    ((Spinner)myrootview.findViewById(R.id.newstaff_assigned_to)).setSelection(0);
                                }

                                // Switches the buttons to edit mode: OK and cancel visible, add
                                // hidden.
                                myrootview.findViewById(R.id.action_editstaff_ok_cell).setVisibility(View.VISIBLE);
                                myrootview.findViewById(R.id.action_editstaff_cancel_cell).setVisibility(View.VISIBLE);
                                myrootview.findViewById(R.id.action_newstaff_cell).setVisibility(View.GONE);
                                // From here on the OK button overwrites this member.
                                selectedstaff=existingidx;
                                
                                // The member's skills and traits are cloned into the working
                                // lists, so editing them leaves the stored member untouched until
                                // OK.
                                newskills.clear();
                                for(Skill s: staff.skill_list)
                                    try{newskills.add(s.clone());} catch (Exception e) {e.printStackTrace();}

                                newtraits.clear();
                                for(Trait t: staff.trait_list)
                                    try{newtraits.add(t.clone());} catch (Exception e) {e.printStackTrace();}

                                RefreshStaffSkillsTable();
                                RefreshStaffTraitsTable();
                                
                                // Scrolls the form into view at its rank field.
                                ScrollToView(R.id.newstaff_rank);
                            }
                        }
                        return true;
                    }
                });
                table.addView(rosterrow);
                cnt++;
                
                // A divider goes between rows but not after the last one.
                if (cnt!=mf.roster.staffroster.size())
                {
                    TableRow dividerrow = (TableRow) View.inflate(getActivity(), R.layout.roster_dividerrow, null);
                    table.addView(dividerrow);
                }
            }
        }
        else
        {
            TableRow emptyrow = (TableRow) View.inflate(getActivity(), R.layout.roster_emptyrow, null);
            MFDatabaseHelper.SetTextField(emptyrow.findViewById(R.id.emptyrow_message), "No members to this unit...");
            table.addView(emptyrow);
        }
    }
    /**
     * Rebuilds the skill rows of the staff form from newskills, each showing the skill's value as
     * "TN:" followed by the number. An empty list shows "No skill added".
     */
    public void RefreshStaffSkillsTable()
    {
        TableLayout table = (TableLayout)myrootview.findViewById(R.id.newstaff_skill_list);
        table.removeAllViews();
        if (newskills.size()>0)
        {
            int cnt = 0;
            for(Skill curskl: newskills)
            {
                TableRow rosterrow = (TableRow) View.inflate(getActivity(), R.layout.roster_skillrow, null);
                
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.skill_name), curskl.name);
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.skill_level), "TN:"+Integer.toString(curskl.value));

                // Rows are tagged with their list position. Every change redraws the table, so the
                // tags match the current positions.
                rosterrow.findViewById(R.id.remove_skill).setTag(cnt);
                rosterrow.setTag(cnt);
                rosterrow.findViewById(R.id.remove_skill).setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View v) 
                    {
                        try
                        {
                            int skill_idx = Integer.parseInt(v.getTag().toString());
                            if (skill_idx>=0)
                            {
                                MFCommon.ConfirmationDialog(getActivity(), "", "Delete Skill?", new MFCommon.ConfirmDialog_Response() 
                                {
                                    @Override
                                    public void OnConfirm() 
                                    {
                                        // skill_idx is an int, so this removes by position, not by
                                        // object.
                                        newskills.remove(skill_idx);
                                        RefreshStaffSkillsTable();
                                    }
                                });
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });                
                rosterrow.setOnLongClickListener(new View.OnLongClickListener() 
                {
                    public boolean onLongClick (View view)
                    {
                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.longpressanim));
                        int skill_idx = Integer.parseInt(view.getTag().toString());
                        if (skill_idx>=0)
                        {
                            // Opens the selector on the existing skill. The picked values are
                            // copied into that same object, so its place in the list is kept.
                            mf.rc.GetSkillSelector(getActivity(), "", mf.skills, true, newskills.get(skill_idx), newskills, new SkillSelector_Response() 
                            {
                                public void HandleResponse(Skill newskill) 
                                {
                                    newskills.get(skill_idx).id = newskill.id;
                                    newskills.get(skill_idx).name = newskill.name;
                                    newskills.get(skill_idx).value = newskill.value;
                                    RefreshStaffSkillsTable();
                                }
                            });
                        }
                        return true;
                    }
                });
                table.addView(rosterrow);
                cnt++;
            }
        }
        else
        {
            TableRow emptyrow = (TableRow) View.inflate(getActivity(), R.layout.roster_emptyrow, null);
            MFDatabaseHelper.SetTextField(emptyrow.findViewById(R.id.emptyrow_message), "No skill added");
            table.addView(emptyrow);
        }
    }
    /**
     * Rebuilds the trait rows of the staff form from newtraits, using the skill row layout.
     * Positive values get a plus sign, so 2 shows "+2" and -1 shows "-1"; a value of 0 shows "0"
     * with the positive icon.
     */
    public void RefreshStaffTraitsTable()
    {
        TableLayout table = (TableLayout)myrootview.findViewById(R.id.newstaff_trait_list);
        table.removeAllViews();
        if (newtraits.size()>0)
        {
            int cnt = 0;
            for(Trait curtrait: newtraits)
            {
                TableRow rosterrow = (TableRow) View.inflate(getActivity(), R.layout.roster_skillrow, null);
                
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.skill_name), curtrait.name);
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.skill_level), (curtrait.value>0?"+":"")+Integer.toString(curtrait.value));
                // Only a negative value switches to the negative icon.
                if (curtrait.value<0)
                {
                    rosterrow.findViewById(R.id.trait_negative).setVisibility(View.VISIBLE);
                    rosterrow.findViewById(R.id.trait_positive).setVisibility(View.GONE);
                }
                else
                {
                    rosterrow.findViewById(R.id.trait_negative).setVisibility(View.GONE);
                    rosterrow.findViewById(R.id.trait_positive).setVisibility(View.VISIBLE);
                }
                
                // Tagged with list positions, as in the skill table.
                rosterrow.findViewById(R.id.remove_skill).setTag(cnt);
                rosterrow.setTag(cnt);
                rosterrow.findViewById(R.id.remove_skill).setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View v) 
                    {
                        try
                        {
                            int trait_idx = Integer.parseInt(v.getTag().toString());
                            if (trait_idx>=0)
                            {
                                MFCommon.ConfirmationDialog(getActivity(), "", "Delete Trait?", new MFCommon.ConfirmDialog_Response() 
                                {
                                    @Override
                                    public void OnConfirm() 
                                    {
                                        // Removes by position, because trait_idx is an int.
                                        newtraits.remove(trait_idx);
                                        RefreshStaffTraitsTable();
                                    }
                                });
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });                
                rosterrow.setOnLongClickListener(new View.OnLongClickListener() 
                {
                    public boolean onLongClick (View view)
                    {
                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.longpressanim));
                        int trait_idx = Integer.parseInt(view.getTag().toString());
                        if (trait_idx>=0)
                        {
                            mf.rc.GetTraitSelector(getActivity(), "", mf.traits, true, newtraits.get(trait_idx), newtraits, new TraitSelector_Response() 
                            {
                                public void HandleResponse(Trait newtrait) 
                                {
                                    newtraits.get(trait_idx).id = newtrait.id;
                                    newtraits.get(trait_idx).name = newtrait.name;
                                    newtraits.get(trait_idx).value = newtrait.value;
                                    // Traits also copy rangemax from the selector result, which
                                    // skills do not have.
                                    newtraits.get(trait_idx).rangemax = newtrait.rangemax;
                                    RefreshStaffTraitsTable();
                                }
                            });
                        }
                        return true;
                    }
                });
                table.addView(rosterrow);
                cnt++;
            }
        }
        else
        {
            TableRow emptyrow = (TableRow) View.inflate(getActivity(), R.layout.roster_emptyrow, null);
            MFDatabaseHelper.SetTextField(emptyrow.findViewById(R.id.emptyrow_message), "No trait added");
            table.addView(emptyrow);
        }
    }

    public void ScrollToView(int viewid)
    {
        // The view's offsets are summed up to the scroll view, as the form fields sit inside their cards.
        int to = 0;
        // Stops at the scroll view or, if the view is not inside it, at the top of the hierarchy.
        // For example a field 40 px down a card that starts 900 px into the scroll content gives
        // 940.
        for (View v = myrootview.findViewById(viewid); v != null && v != myscrollview; v = (View) v.getParent()) to += v.getTop();
        myscrollview.smoothScrollTo(0, to);
    }
    /**
     * Removes the member at the given position. Sub-unit leader links and the roster's commanding
     * officer are cleared first when they point at this member's id, then costs are recomputed and
     * the editor redrawn.
     */
    public void RemoveStaff(int remove_staff_pos)
    {
        // Leader and commander links hold the member id, so they are checked before the member
        // leaves the list.
        for(SubUnit sub: mf.roster.org_units)
        {
            if (sub.leader_id ==  mf.roster.staffroster.get(remove_staff_pos).id)
            {
                sub.leader = "";
                sub.leader_id = -1;
            }
        }
        if (mf.roster.commanding_officer_id==mf.roster.staffroster.get(remove_staff_pos).id)
        {
            mf.roster.commanding_officer_id = -1;
            mf.roster.set_command("");
        }
        // Removed by position; the members after it shift down by one.
        mf.roster.staffroster.remove(remove_staff_pos);
        mf.roster.CalculateCosts();
        
        RefreshDetail();
    }
    /**
     * Clears the highlight of the row being edited by finding it through its id tag. Color.alpha
     * of 0x00FF00 is 0, so the background becomes fully transparent.
     */
    public void RemoveStaffHightlight()
    {
        if (selectedstaff>-1)
        {
            TableLayout table = (TableLayout)myrootview.findViewById(R.id.stafftable);
            // Uses selectedstaff as a position in the current list, so callers must run this
            // before the index changes.
            View myrow = table.findViewWithTag(mf.roster.staffroster.get(selectedstaff).id);
            if (myrow!=null) myrow.setBackgroundColor(Color.alpha(0x00FF00));
        }
    }
    /**
     * Rebuilds the asset table: one row per asset with a condition colour strip, quality and
     * condition, value, amount and weight, followed by a total row with the summed weight. An
     * empty list shows a message row.
     */
    public void RefreshAssetsTable()
    {
        TableLayout table = (TableLayout)myrootview.findViewById(R.id.assetstable);
        table.removeAllViews();
        if (mf.roster.assets.size()>0)
        {
            double total_weight = 0;
            for(Asset curasset: mf.roster.assets)
            {
                TableRow rosterrow = (TableRow) View.inflate(getActivity(), R.layout.roster_assetrow, null);
                
                // Setting the top byte forces the condition colour to full opacity, whatever alpha
                // the colour array holds.
                rosterrow.findViewById(R.id.asset_conditioncode).setBackgroundColor(0xFF000000 | Roster.ASSET_CONDITION_COLORCODES[curasset.condition]);
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.asset_name), curasset.asset_name);
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.asset_quality), Roster.QUALITY_RATING[curasset.quality]+ " quality" +","+Roster.ASSET_CONDITION[curasset.condition]);
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.asset_value), "Total value: "+MFCommon.nf.format(curasset.total_value)+" CB ("+MFCommon.nf.format(curasset.price_per_unit)+"/unit)");
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.asset_amount), Long.toString(curasset.amount));
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.asset_weight), MFCommon.dc.format(curasset.weight)+"t");                
                // Only weight is totalled; the total row leaves value and amount blank.
                total_weight += curasset.weight;

                // Rows are tagged with the asset id, and handlers resolve the position by id when
                // they run.
                rosterrow.findViewById(R.id.remove_asset).setTag(curasset.id);
                rosterrow.setTag(curasset.id);
                rosterrow.findViewById(R.id.remove_asset).setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View v) 
                    {
                        try
                        {
                            int remove_asset_id = Integer.parseInt(v.getTag().toString());
                            if (remove_asset_id>=0)
                            {
                                int remove_asset_pos = Asset.GetAssetIndexById(mf.roster.assets, remove_asset_id);
                                if ((remove_asset_pos>=0)&&(remove_asset_pos<mf.roster.assets.size()))
                                {
                                    MFCommon.ConfirmationDialog(getActivity(), "", "Remove asset?", new MFCommon.ConfirmDialog_Response() 
                                    {
                                        @Override
                                        public void OnConfirm() 
                                        {
                                            // Keeps selectedassetpos on the same asset after the
                                            // list shifts. Removing the asset being edited resets
                                            // the form, and removing an earlier one moves the
                                            // index down; for example selection 5 with position 2
                                            // removed becomes 4.
                                            if (selectedassetpos==remove_asset_pos) ResetNewAssetFields();
                                            else if (selectedassetpos>remove_asset_pos) selectedassetpos--;
                                            mf.roster.assets.remove(remove_asset_pos);
                                            mf.roster.CalculateCosts();
                                            RefreshDetail();
                                        }
                                    });
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });                
                rosterrow.setOnLongClickListener(new View.OnLongClickListener() 
                {
                    public boolean onLongClick (View view)
                    {
                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.longpressanim));
                        int existingid = Integer.parseInt(view.getTag().toString());
                        // Clears the old highlight while selectedassetpos still points at the
                        // previously edited asset.
                        RemoveAssetHightlight();
                        if (existingid>=0)
                        {
                            int existingidx = Asset.GetAssetIndexById(mf.roster.assets, existingid);
                            if ((existingidx>=0)&&(existingidx<mf.roster.assets.size()))
                            {
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newassets_sectionheader), "EDIT EQUIPMENT/ASSET DETAILS");
                                view.setBackgroundResource(R.drawable.black_yellow_pattern_bordered);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_asset_name), mf.roster.assets.get(existingidx).asset_name);
                                // An equipment id of -1 marks a free-text asset. Any other id
                                // switches to catalogue mode and looks the weapon up.
                                if (mf.roster.assets.get(existingidx).equipment_id>-1)
                                {
                                    MFDatabaseHelper.SetCheckbox(myrootview.findViewById(R.id.newassets_in_database), false);

                                    // Tab 0 is selected before the search, so the search runs over
                                    // that tab's weapon list.
                                    ChangeWeaponSelectTab(0);
                                    int k = 0;
                                    // Linear search by id; when nothing matches, k ends at the
                                    // list size and is turned into -1, and no weapon is selected.
                                    for(Mechtech_wpn assetwpn: weapontypes)
                                    {
                                        if (assetwpn._id==mf.roster.assets.get(existingidx).equipment_id) break;
                                        k++;
                                    }
                                    //Not found
                                    if (k>=weapontypes.size()) k=-1;
                                    if (k>=0)
                                    {
                                        // selectedweapon is set before setSelection. The spinner
                                        // listener then sees the same id and skips its
                                        // recalculation, so the stored price and weight are not
                                        // overwritten.
                                        selectedweapon = weapontypes.get(k);
                                        ((Spinner) myrootview.findViewById(R.id.newassets_asset_id)).setSelection(k);
                                    }
                                    AssetSelector();
                                }
                                else
                                {
                                    MFDatabaseHelper.SetCheckbox(myrootview.findViewById(R.id.newassets_in_database), true);
                                    AssetSelector();
                                }
                                
                                // The stored numbers are written back after the selectors are
                                // restored; the decimal values appear in Double.toString form,
                                // such as "1500.0".
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_amount), Long.toString(mf.roster.assets.get(existingidx).amount));
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_weight), Double.toString(mf.roster.assets.get(existingidx).weight));
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_price_per_unit), Double.toString(mf.roster.assets.get(existingidx).price_per_unit));
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_total_value), Long.toString(mf.roster.assets.get(existingidx).total_value));
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newassets_notes), mf.roster.assets.get(existingidx).notes);

                                ((Spinner)myrootview.findViewById(R.id.newassets_condition)).setSelection(mf.roster.assets.get(existingidx).condition);
                                ((Spinner)myrootview.findViewById(R.id.newassets_quality)).setSelection(mf.roster.assets.get(existingidx).quality);

                                myrootview.findViewById(R.id.action_editassets_ok_cell).setVisibility(View.VISIBLE);
                                myrootview.findViewById(R.id.action_editassets_cancel_cell).setVisibility(View.VISIBLE);
                                myrootview.findViewById(R.id.action_newassets_cell).setVisibility(View.GONE);
                                // From here on the OK button overwrites this asset.
                                selectedassetpos = existingidx;
                                ScrollToView(R.id.newassets_quality);
                            }
                        }
                        return true;
                    }
                });
                table.addView(rosterrow);
                // Unlike the staff table, a divider follows every row, including the last one
                // before the total row.
                TableRow dividerrow = (TableRow) View.inflate(getActivity(), R.layout.roster_dividerrow, null);
                table.addView(dividerrow);
            }
            //Total row
            TableRow rosterrow = (TableRow) View.inflate(getActivity(), R.layout.roster_assetrow, null);

            // The total row reuses the asset row layout, with the condition strip and remove
            // button hidden.
            rosterrow.findViewById(R.id.asset_conditioncode).setVisibility(View.GONE);
            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.asset_name), "Total");
            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.asset_quality), "");
            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.asset_value), "");
            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.asset_amount), "");
            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.asset_weight), MFCommon.dc.format(total_weight)+"t"); 
            rosterrow.findViewById(R.id.remove_asset).setVisibility(View.GONE);
            table.addView(rosterrow);
        }
        else
        {
            TableRow emptyrow = (TableRow) View.inflate(getActivity(), R.layout.roster_emptyrow, null);
            MFDatabaseHelper.SetTextField(emptyrow.findViewById(R.id.emptyrow_message), "No assets yet...");
            table.addView(emptyrow);
        }
    }
    /**
     * Same as RemoveStaffHightlight, for the asset being edited.
     */
    public void RemoveAssetHightlight()
    {
        if (selectedassetpos>-1)
        {
            TableLayout table = (TableLayout)myrootview.findViewById(R.id.assetstable);
            View myrow = table.findViewWithTag(mf.roster.assets.get(selectedassetpos).id);
            if (myrow!=null) myrow.setBackgroundColor(Color.alpha(0x00FF00));
        }
    }

    /**
     * Rebuilds the ammo table: one row per ammo entry with weapon text, ammo type, quality, value,
     * rounds and weight, then a total row with the summed weight. An empty list shows a message
     * row.
     */
    public void RefreshAmmoTable()
    {
        TableLayout table = (TableLayout)myrootview.findViewById(R.id.ammotable);
        table.removeAllViews();
        if (mf.roster.ammos.size()>0)
        {
            double total_weight = 0;
            for(Ammo curammo: mf.roster.ammos)
            {
                TableRow rosterrow = (TableRow) View.inflate(getActivity(), R.layout.roster_ammorow, null);
                
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_name), curammo.for_weapon);
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_type), curammo.ammo_type);
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_quality), Roster.QUALITY_RATING[curammo.quality]+ " quality");
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_value), "Total value: "+MFCommon.nf.format(curammo.total_value)+" CB ("+MFCommon.nf.format(curammo.price_per_unit)+"/unit)");
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_amount), Long.toString(curammo.amount));
                MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_weight), MFCommon.dc.format(curammo.weight)+"t");
                total_weight += curammo.weight;

                // Rows are tagged with the ammo id; positions are resolved when the handlers run.
                rosterrow.findViewById(R.id.remove_ammo).setTag(curammo.id);
                rosterrow.setTag(curammo.id);
                rosterrow.findViewById(R.id.remove_ammo).setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View v) 
                    {
                        try
                        {
                            int remove_ammo_id = Integer.parseInt(v.getTag().toString());
                            if (remove_ammo_id>=0)
                            {
                                int remove_ammo_pos = Ammo.GetAmmoIndexById(mf.roster.ammos, remove_ammo_id);
                                if ((remove_ammo_pos>=0)&&(remove_ammo_pos<mf.roster.ammos.size()))
                                {
                                    MFCommon.ConfirmationDialog(getActivity(), "", "Remove ammo row?", new MFCommon.ConfirmDialog_Response() 
                                    {
                                        @Override
                                        public void OnConfirm() 
                                        {
                                            // Keeps selectedammopos on the same row after the
                                            // removal, as in the asset table.
                                            if (selectedammopos==remove_ammo_pos) ResetNewAmmoFields();
                                            else if (selectedammopos>remove_ammo_pos) selectedammopos--;
                                            mf.roster.ammos.remove(remove_ammo_pos);
                                            mf.roster.CalculateCosts();
                                            RefreshDetail();
                                        }
                                    });
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
                rosterrow.setOnLongClickListener(new View.OnLongClickListener() 
                {
                    public boolean onLongClick (View view)
                    {
                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.longpressanim));
                        int existingid = Integer.parseInt(view.getTag().toString());
                        // Clears the old highlight before selectedammopos changes.
                        RemoveAmmoHightlight();
                        if (existingid>=0)
                        {
                            int existingidx = Ammo.GetAmmoIndexById(mf.roster.ammos, existingid);
                            if ((existingidx>=0)&&(existingidx<mf.roster.ammos.size()))
                            {
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newammo_sectionheader), "EDIT AMMO DETAILS");
                                view.setBackgroundResource(R.drawable.black_yellow_pattern_bordered);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_for_weapon), mf.roster.ammos.get(existingidx).for_weapon);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_ammo_type), mf.roster.ammos.get(existingidx).ammo_type);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_amount), Long.toString(mf.roster.ammos.get(existingidx).amount));
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_weight), Double.toString(mf.roster.ammos.get(existingidx).weight));
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_price_per_unit), Double.toString(mf.roster.ammos.get(existingidx).price_per_unit));
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_total_value), Long.toString(mf.roster.ammos.get(existingidx).total_value));
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newammo_notes), mf.roster.ammos.get(existingidx).notes);
                                // Reset first, so an entry without a weapon id leaves no weapon
                                // chosen.
                                selectedammo_weapon = null;
                                //For weapon
                                if (mf.roster.ammos.get(existingidx).equipment_id>-1)
                                {
                                    // An equipment id above -1 means the row was saved from the
                                    // catalogue. Tab 0 is selected and its weapon list searched by
                                    // id.
                                    MFDatabaseHelper.SetCheckbox(myrootview.findViewById(R.id.newammo_in_database), false);

                                    ChangeAmmoSelectTab(0);
                                    myrootview.findViewById(R.id.newammo_weaponselector).setVisibility(View.VISIBLE);
                                    // On a miss k reaches the list size and becomes -1, and no
                                    // weapon is selected.
                                    int k = 0;
                                    for(Mechtech_wpn assetwpn: weaponammotypes)
                                        if (assetwpn._id==mf.roster.ammos.get(existingidx).equipment_id) break;else k++;
                                    //Not found
                                    if (k>=weaponammotypes.size()) k=-1;
                                    if (k>=0)
                                    {
                                        // Set before setSelection, so the spinner listener sees
                                        // the same id and leaves the loaded values alone.
                                        selectedammo_weapon = weaponammotypes.get(k);
                                        ((Spinner) myrootview.findViewById(R.id.newammo_ammo_weaponid)).setSelection(k);
                                    }
                                }
                                else
                                {
                                    myrootview.findViewById(R.id.newammo_weaponselector).setVisibility(View.GONE);
                                }
                                //For ammo
                                selectedammo = null;
                                // A stored ammo id switches to catalogue mode. Without a weapon,
                                // tab 7 is selected so the full ammo list is available.
                                if (mf.roster.ammos.get(existingidx).mechtech_ammo_id>-1)
                                {
                                    MFDatabaseHelper.SetCheckbox(myrootview.findViewById(R.id.newammo_in_database), false);
                                    if (mf.roster.ammos.get(existingidx).equipment_id==-1)
                                    {
                                        ChangeAmmoSelectTab(7);
                                    }
                                    myrootview.findViewById(R.id.newammo_ammoselector).setVisibility(View.VISIBLE);
                                    // Rebuilds ammotypes for the weapon just restored, or for
                                    // every ammo type after tab 7, before the stored ammo is
                                    // searched for.
                                    ChangeAmmoWeapon();
                                    int k = 0;
                                    for(Mechtech_ammo assetammo: ammotypes)
                                        if (assetammo._id==mf.roster.ammos.get(existingidx).mechtech_ammo_id) break;else k++;
                                    //Not found
                                    if (k>=ammotypes.size()) k=0;
                                    if (k>0)
                                    {
                                        selectedammo = ammotypes.get(k);
                                        ((Spinner) myrootview.findViewById(R.id.newammo_ammo_id)).setSelection(k);
                                    }
                                }
                                else
                                {
                                    myrootview.findViewById(R.id.newammo_ammoselector).setVisibility(View.GONE);
                                }
                                
                                // Rows with neither catalogue id are shown as free-text entry.
                                if ((mf.roster.ammos.get(existingidx).equipment_id==-1)&&(mf.roster.ammos.get(existingidx).mechtech_ammo_id==-1))
                                {
                                    MFDatabaseHelper.SetCheckbox(myrootview.findViewById(R.id.newammo_in_database), true);
                                }
                                // false keeps the restored selections and texts; only the
                                // visibility is updated.
                                AmmoSelector(false);
                                
                                ((Spinner)myrootview.findViewById(R.id.newammo_quality)).setSelection(mf.roster.ammos.get(existingidx).quality);
                                
                                myrootview.findViewById(R.id.action_editammo_ok_cell).setVisibility(View.VISIBLE);
                                myrootview.findViewById(R.id.action_editammo_cancel_cell).setVisibility(View.VISIBLE);
                                myrootview.findViewById(R.id.action_newammo_cell).setVisibility(View.GONE);
                                // From here on the OK button overwrites this ammo row.
                                selectedammopos = existingidx;
                                ScrollToView(R.id.newammo_notes);
                            }
                        }
                        return true;
                    }
                });
                table.addView(rosterrow);
                TableRow dividerrow = (TableRow) View.inflate(getActivity(), R.layout.roster_dividerrow, null);
                table.addView(dividerrow);
                
            }

            // The total row reuses the ammo row layout with the remove button hidden and only the
            // weight filled.
            TableRow rosterrow = (TableRow) View.inflate(getActivity(), R.layout.roster_ammorow, null);

            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_name), "Total");
            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_type), "");
            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_quality), "");
            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_value), "");
            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_amount), "");
            MFDatabaseHelper.SetTextField(rosterrow.findViewById(R.id.ammo_weight), MFCommon.dc.format(total_weight)+"t"); 
            rosterrow.findViewById(R.id.remove_ammo).setVisibility(View.GONE);
            table.addView(rosterrow);
        }
        else
        {
            TableRow emptyrow = (TableRow) View.inflate(getActivity(), R.layout.roster_emptyrow, null);
            MFDatabaseHelper.SetTextField(emptyrow.findViewById(R.id.emptyrow_message), "No ammo yet...");
            table.addView(emptyrow);
        }
    }
    /**
     * Same as RemoveStaffHightlight, for the ammo row being edited.
     */
    public void RemoveAmmoHightlight()
    {
        if (selectedammopos>-1)
        {
            TableLayout table = (TableLayout)myrootview.findViewById(R.id.ammotable);
            View myrow = table.findViewWithTag(mf.roster.ammos.get(selectedammopos).id);
            if (myrow!=null) myrow.setBackgroundColor(Color.alpha(0x00FF00));
        }
    }

    public void SetControlVisibility()
    {
    }
}

/*
 * Shows a browsable, sortable list of unit designs read from the app database and lets the user
 * narrow it by category, by free-text search, by a custom filter dialog or by an Alpha Strike
 * filter. Every path ends in RefreshMechlist, which runs db.getMechs with a SQL WHERE fragment and
 * refills allmechs, the list that sa2 draws. Category choice, sort column, sort direction, variant
 * grouping and the official-only flag live in fields that each reload reads, and they survive
 * recreation through onSaveInstanceState and onCreateView. onCreateView must run before any other
 * method, because it sets mf, db, myrootview, mechcats and allequipments. The custom filter dialog
 * turns its checked fields into AND-joined clauses, validates the numbers, stores every field as a
 * preference and then reloads the list with the result.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Most methods reach views through myrootview and data through mf, so they only work once
 * onCreateView has set both; menu actions, list clicks and dialog buttons all come back here as
 * callbacks.
 */
public class MechBrowseFragment extends Fragment {
    public static final String ARG_SECTION_NUMBER = "section_number";
    MFMain mf;
    /**
     * Holds "list" after a category is chosen and "src" after a search, and onCreateView uses
     * "src" to replay lastwhr instead of reselecting the category after a rotation.
     */
    String select_type;
    ArrayAdapter<String> adapter;
    /**
     * Names offered by the search box's autocomplete; the adapter wraps this list, so the
     * official-only toggle refills it through the adapter.
     */
    List<String> mechnames;
    EditText filterText;
    SimpleAdapter sa;
    /**
     * Index into mechcats and into the category spinner or list, which share one order; index 0 is
     * handled by SelectCat as the favourites list rather than through its stored WHERE text.
     */
    int selectedcat;
    List<mechcategory> mechcats;
    /**
     * The three flags are passed to every db.getMechs call, so changing any of them only takes
     * effect after SelectCat or RefreshMechlist runs again.
     */
    boolean orderby_forward, groupvariants,officialonly;
    FastSearchListView listView;
    /**
     * allmechs is the exact list instance handed to sa2, so reloads clear and refill it in place;
     * assigning a new list would leave the adapter drawing the old one. tempmechs only carries the
     * latest query result.
     */
    List<MechRecord> allmechs, tempmechs;
    DatabaseHandler db;
    MyAdapter sa2;
    /**
     * The WHERE fragment of the last query that returned without an exception; it is saved in the
     * bundle and replayed for searches after recreation and for categories whose text is "nosrc".
     */
    String lastwhr;
    /**
     * Row position of the last tapped design, or -1 before any tap; it is also the index that
     * setStar later uses.
     */
    int selectedposition;
    /**
     * Set by every SelectCat call, so onCreateView can tell that a listener fired while the view
     * was built and skip a second identical load.
     */
    boolean alreadyselected;
    /**
     * A SQL ORDER BY fragment taken from DatabaseHandler.orderbystrs by the sort spinner's
     * position.
     */
    String orderbystr;
    /**
     * The WHERE fragment last set by a category or search; DoSearch and SelectCat write it, and
     * the autocomplete query at creation reads its initial value.
     */
    String whr="";
    View myrootview;
    /**
     * Both lists hold positions in allequipments, not equipment ids: the first marks equipment a
     * design must have, the second equipment it must not have. They are created lazily by
     * GetCustomFilter.
     */
    List<Integer> filteredeq;
    List<Integer> filteredeq2;
    /**
     * Unit ids returned for the equipment inclusion and exclusion clauses of the last applied
     * custom filter.
     */
    List<String> inclusionlist, exclusionlist;
    static final int MECH_DEFAULT_CATEGORY=4;
    static final int BA_DEFAULT_CATEGORY=4;
    /**
     * Category in force before the latest SelectCat call; the filter dialog's Cancel button moves
     * the portrait spinner back to it.
     */
    int oldselectedcat=0;
    /**
     * Equipment list for the current unit type, shared by the filter dialog's two spinners and by
     * getWeaponElement, so a spinner position is also an index into this list.
     */
    List<Mechtech_wpn> allequipments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from the MenuProvider added in onCreateView; the menu's items are handled by
     * OptionsItemSelected.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.mechbrowsefragment, menu);
    }

    /**
     * Returns true when the item id is one of the four handled here and false otherwise. The two
     * catalog actions pass a category index to SelectCatalog, and index 0 is the favourites
     * category.
     */
    public boolean OptionsItemSelected(MenuItem menuitem) {
        boolean result=true;
        switch (menuitem.getItemId()) {
            case R.id.action_customs: {
                SelectCatalog(1);
                break;
            }
            case R.id.action_favs: {
                SelectCatalog(0);
                break;
            }
            case R.id.action_filter: {
                GetCustomFilter();
                break;
            }
            case R.id.action_asfilter: {
                GetASFilter();
                break;
            }

            default:
                result=false;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every later lookup goes through myrootview, so it must be set before the helper methods
        // run.
        View rootView = inflater.inflate(R.layout.mechbrowse, container, false);
        myrootview=rootView;
        inclusionlist=new ArrayList<>();
        exclusionlist=new ArrayList<>();
        alreadyselected=false;
        mf = (MFMain) getActivity();
        try {
            // Registered against the view's lifecycle with RESUMED, so the menu is shown only
            // while this view is resumed and is removed when the view is destroyed; a failure here
            // is only logged, and the screen is built without the menu.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    CreateOptionsMenu(menu,menuInflater);
                }

                @Override
                public void onPrepareMenu(@NonNull Menu menu) {

                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    OptionsItemSelected(menuItem);

                    // The result of OptionsItemSelected is not passed back; false is returned in
                    // every case.
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        }catch(Exception e){e.printStackTrace();}
        mf.mfc.setBG(myrootview);
        listView = (FastSearchListView) rootView.findViewById(R.id.mechlist);
        AutoCompleteTextView actextView = (AutoCompleteTextView)rootView.findViewById(R.id.searchbox);
         // db must be set before the category, equipment and name queries below and before any
         // SelectCat call.
         db = mf.db;

        // A fresh start uses name-then-variant ordering, ascending direction and category 0, and
        // reads the two list flags from preferences; if reading a preference throws, both flags
        // fall back to false.
        if (savedInstanceState == null) {
            selectedcat = 0;
            selectedposition = -1;
            select_type = "";
            lastwhr = "";
            orderbystr = "name, varnt";
            Spinner browse_orderby=(Spinner) MechBrowseFragment.this.myrootview.findViewById(R.id.browse_orderby);
            browse_orderby.setSelection(0);

            orderby_forward = true;
            try {
                groupvariants = mf.mfc.get_Preference("pref_groupvariants");
                officialonly= mf.mfc.get_Preference("pref_officialonly");
            }
            catch (Exception ex) {
                groupvariants = false;
                officialonly=false;
            }
        } else {
            selectedcat = savedInstanceState.getInt("selectedcat");
            selectedposition = savedInstanceState.getInt("selectedposition");
            select_type = savedInstanceState.getString("select_type");
            lastwhr = savedInstanceState.getString("lastwhr");
            orderbystr = savedInstanceState.getString("orderbystr");
            orderby_forward=savedInstanceState.getBoolean("orderby_forward");
            groupvariants=savedInstanceState.getBoolean("groupvariants");
            officialonly=savedInstanceState.getBoolean("officialonly");
        }
        // mf.constraint value 2 chooses the "B" equipment set; any other value chooses "M".
        String unittype="M";
        if (mf.constraint==2)  unittype="B";

        allequipments=mf.db.getUsedWeapons(unittype);
         // mechcats gives each category's label and WHERE text; its order sets the indexes used by
         // the spinner, the list, selectedcat and SelectCat.
         mechcats = db.getMechCats(true);
        List<String> simplemechcats = new ArrayList<>();
        for (int i = 0; i < mechcats.size(); i++) {
            simplemechcats.add(mechcats.get(i).getCatname());
        }
        // Read once here only to choose the starting category at the end of this method.
        String favs = mf.mff.RebuildFavs();
        final Spinner spinner;
        final ListView listview;
        // Portrait layouts choose a category from a spinner and the other layouts from a list
        // view; SelectCatalog and later code tell them apart by whether source_spinner exists.
        if (mf.screenorientation.contains("port")) {
            spinner = (Spinner) rootView.findViewById(R.id.source_spinner);
            MechCatAdapter spinnerArrayAdapter = new MechCatAdapter(getActivity(), R.layout.mechcat, simplemechcats, 0,R.layout.mechcat_spinner_dropdown_item);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.mechcat_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
            // Only a restored state reapplies the category to the spinner; a fresh start sets it
            // further down.
            if (savedInstanceState != null) {
                spinner.setSelection(selectedcat);
            }
            // The listener is attached from a posted Runnable rather than directly, so it is not
            // yet in place while onCreateView itself sets the spinner's selection.
            spinner.post(new Runnable() {
                @Override
                public void run() {
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            int selected_cat = parent.getSelectedItemPosition();
                            SelectCat(selected_cat);
                            select_type="list";
                            // A category choice clears the search box so the shown text matches
                            // the list, which is no longer a search result.
                            actextView.setText("");
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            });
        }
        else {
             listview = rootView.findViewById(R.id.source_listview);
             listview.setAdapter(new MechCatAdapter(getActivity(), R.layout.mechcat, simplemechcats,1,R.layout.mechcat_spinner_dropdown_item));
             listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                     SelectCat(pos);
                     select_type="list";
                     actextView.setText("");
                 }
             });
        }
        allmechs = new ArrayList<>();
        allmechs.clear();
        // sa2 draws allmechs, which starts empty until the first RefreshMechlist fills it.
        sa2 = new MyAdapter(getActivity(), R.layout.mechlist_item, allmechs);
        listView.setAdapter(sa2);
        listView.setTextFilterEnabled(true);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> list, View view,
                                    int position, long id) {
                int selected_mech = 0;

                // selectedposition is kept so a later setStar call can update the same row;
                // ShowMech gets both the record id and the row position.
                selectedposition = position;
                selected_mech = allmechs.get(position).get_id();
                mf.ShowMech(selected_mech,position);
            }

        });
        // Fills the autocomplete names; whr is still its initial empty string at this point.
        mechnames = db.getMechNames(whr,!mf.selectormode,officialonly,3);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mechnames);

        actextView.setAdapter(adapter);
        // With a threshold of 1, suggestions appear after the first typed character.
        actextView.setThreshold(1);

        // Hardware Enter, the keyboard's send action and the search button all call DoSearch with
        // the lowercased text, which matches the lower() comparisons DoSearch builds.
        actextView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String searchtext = actextView.getText().toString().toLowerCase();
                    DoSearch(searchtext);
                    return true;

                }
                return false;
            }
        });
        actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String searchtext = v.getText().toString().toLowerCase();

                    DoSearch(searchtext);

                    handled = true;
                }
                return handled;
            }
        });

        // Clearing the search reloads the current category, so the list leaves search mode as well
        // as the box.
        rootView.findViewById(R.id.clearsearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actextView.setText("");
                select_type="list";
                SelectCat(selectedcat);
            }
        });
        rootView.findViewById(R.id.dosearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchtext = actextView.getText().toString().toLowerCase();
                DoSearch(searchtext);
            }
        });

        // ordernames and DatabaseHandler.orderbystrs are parallel arrays: the label at position i
        // in the spinner selects orderbystrs[i].
        ArrayList<String> adapterList = new ArrayList<>(Arrays.asList(DatabaseHandler.ordernames));
        final Spinner browse_orderby=(Spinner)rootView.findViewById(R.id.browse_orderby);
        ArrayAdapter<String> browse_orderbyadapter=new SmallerDropdownAdapter(getActivity(), R.layout.smallerdropdown_item, adapterList );
        browse_orderby.setAdapter(browse_orderbyadapter);
        browse_orderby.post(new Runnable() {
            @Override
            public void run() {
                browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        orderbystr = DatabaseHandler.orderbystrs[pos];
                        // Reloads the current category with the new ordering; a list showing
                        // search or filter results is replaced by that category.
                        SelectCat(selectedcat);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
        final ImageView orderby_forward_image=(ImageView)rootView.findViewById(R.id.orderby_forward);
        orderby_forward_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the direction, shows the down arrow for forward and the up arrow for
                // reverse, and reloads with the new direction.
                orderby_forward= !orderby_forward;
                if (orderby_forward) {
                    ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
                }
                else {
                    ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
                }
                SelectCat(selectedcat);
            }
        });

        // Sets the arrow from the restored or default direction, since the click handler only
        // changes it on a tap.
        if (orderby_forward) {
            ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
        }
        else {
            ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
        }

        CheckBox groupvariantsbox=(CheckBox)rootView.findViewById(R.id.groupvariants);
        groupvariantsbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Any change reloads the current category so grouping applies at once.
                groupvariants=checked;
                SelectCat(selectedcat);
            }
        });
        CheckBox officialonlybox=(CheckBox)rootView.findViewById(R.id.officialonly);
        officialonlybox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                   // Skipping an unchanged value matters because setChecked further down fires
                   // this listener; with a restored true value nothing reloads twice.
                   if (officialonly!=checked) {
                       officialonly=checked;
                       List<String> tnames;
                       // The autocomplete names are queried again with the new flag, then the
                       // current category is reloaded.
                       tnames = db.getMechNames("nosrc", !mf.selectormode, officialonly, 3);
                       adapter.clear();
                       for (String tname : tnames) {
                           adapter.add(tname);
                       }
                       adapter.notifyDataSetChanged();
                       SelectCat(selectedcat);
                   }
            }
        });

        // Run after the listeners are attached, so a true groupvariants value fires its listener,
        // whose SelectCat call sets alreadyselected and lets the restore block below skip a second
        // load.
        groupvariantsbox.setChecked(groupvariants);
        officialonlybox.setChecked((officialonly));
        // On recreation a search is replayed from lastwhr; otherwise the category is loaded unless
        // a listener has already done so.
        if (savedInstanceState != null) {
            if (select_type.equals("src") && lastwhr!=null) {
                RefreshMechlist(lastwhr);
             } else {
                 if (!alreadyselected)
                    SelectCat(selectedcat);
             }
         }




        // On a fresh start the favourites category is chosen when there are favourites; otherwise
        // category MECH_DEFAULT_CATEGORY is loaded and, in portrait, shown in the spinner.
        if (savedInstanceState == null) {
            if (favs.length()>0) SelectCat(0); //if there are favourites select first category as default
            else
                {
                    //just use default category
                    int f=mf.constraint;
                    SelectCat(MECH_DEFAULT_CATEGORY);
                    if (mf.screenorientation.contains("port")) {
                        ((Spinner) rootView.findViewById(R.id.source_spinner)).setSelection(MECH_DEFAULT_CATEGORY);
                    }
                }
         }

        // The filter paths hide the spinner and show this placeholder; tapping it brings the
        // spinner back and opens its drop-down at once.
        if (mf.screenorientation.contains("port")) {
            rootView.findViewById(R.id.source_placeholder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myrootview.findViewById(R.id.source_spinner).setVisibility(View.VISIBLE);
                    myrootview.findViewById(R.id.source_placeholder).setVisibility(View.GONE);
                    Spinner s = (Spinner) myrootview.findViewById(R.id.source_spinner);
                    s.performClick();
                }
            });
        }
        return rootView;
    }

    /**
     * Runs a case-insensitive substring search over name, variant, tech and config. The text is
     * lowercased by the callers to match the lower() comparisons. Empty text runs no query, but
     * still hides the keyboard and marks the view as a search.
     */
    public void DoSearch(String searchtext)
    {
        // Shadows the field; the field is only set when the text is not empty.
        String whr;
        if (searchtext.length() > 0) {
            // escape quotes for the SQL string literal
            searchtext = searchtext.replace("'", "''");
             // Four LIKE tests joined by OR, so a design matches if any one column contains the
             // text; for "atlas" the first test is (lower(name) like '%atlas%').
             whr = "(lower(name) like '%" + searchtext + "%') or " +
                    "(lower(varnt) like '%" + searchtext + "%') or " +
                    "(lower(tech) like '%" + searchtext + "%') or " +
                    "(lower(config) like '%" + searchtext + "%')";
            this.whr=whr;
            RefreshMechlist(whr);
         }
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard if it is showing.
        inputMethodManager.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
        select_type = "src";

    }

    /**
     * Writes the same eight keys that onCreateView reads back; any exception while writing is
     * ignored, and the missing values then fall back to the Bundle defaults on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        //save all important data
        try {
            savedInstanceState.putInt("selectedcat", selectedcat);
            savedInstanceState.putInt("selectedposition", selectedposition);
            savedInstanceState.putString("select_type", select_type);
            savedInstanceState.putString("lastwhr", lastwhr);
            savedInstanceState.putString("orderbystr", orderbystr);
            savedInstanceState.putBoolean("orderby_forward",orderby_forward);
            savedInstanceState.putBoolean("groupvariants",groupvariants);
            savedInstanceState.putBoolean("officialonly",officialonly);
        } catch (Exception ex) {

        }
    }


    /**
     * In portrait, setting the spinner lets its listener run SelectCat and clear the search box;
     * when the layout has no spinner, both steps are done here directly.
     */
    public void SelectCatalog(int selected_cat)
    {
        if (myrootview.findViewById(R.id.source_spinner)!=null) {
            ((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(selected_cat, false);
        }
        else {
            SelectCat(selected_cat);
            ((AutoCompleteTextView) myrootview.findViewById(R.id.searchbox)).setText("");
        }
    }

    /**
     * Entry point for every category change; the chosen category's WHERE text decides whether to
     * query, replay lastwhr or open the custom filter dialog.
     */
    public void SelectCat(int selected_cat)
            {
         // Kept so that cancelling the filter dialog can return the portrait spinner to the
         // previous category.
         oldselectedcat=selectedcat;
         selectedcat = selected_cat;

            alreadyselected=true;
            // Category 0 is built from the current favourites, for example "12,40" gives "id in
            // (12,40)"; with no favourites it uses "id<0" rather than an empty "id in ()" list.
            if (selected_cat != 0)
                this.whr = mechcats.get(selected_cat).getWhr();
            else {
                String favs = mf.mff.RebuildFavs();
                if (favs.length()>0) this.whr = "id in (" + favs + ")";
                else
                    this.whr = "id<0";
            }
            // "nosrc" and "filter" are markers rather than SQL: "nosrc" replays the last query if
            // one exists and otherwise leaves the list as it is, and "filter" opens the dialog,
            // whose OK button does the reload.
            if (!this.whr.equals("nosrc") && !this.whr.equals("filter"))
                RefreshMechlist(this.whr);
            if (this.whr.equals("nosrc") && lastwhr.length() > 0) RefreshMechlist(lastwhr);
            if (this.whr.equals("filter")) {
                GetCustomFilter();
            }

    }

    /**
     * Shows the progress bar, then queries and refills the list through runOnUiThread, which runs
     * at once when already on the UI thread. The order and display fields are read at run time, so
     * callers change them first.
     */
    public void RefreshMechlist(final String where)
    {

        myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    listView.setVisibility(View.GONE);
                    allmechs.clear();
                    // mf.constraint 1 maps to 0, 2 maps to 3, and any other value to -1, which is
                    // passed as the first argument of getMechs.
                    int unittype=-1;
                    if (mf.constraint==1) unittype=0;
                    if (mf.constraint==2) unittype=3;
                    // The fifth argument is true only when officialonly is off and either
                    // selectormode is off or vrsselectormode is on.
                    tempmechs = db.getMechs(unittype,where, mf.mff.getFavourites(), orderbystr, !officialonly && (!mf.selectormode || mf.vrsselectormode), orderby_forward, groupvariants,mf.dontshowinvalid,!mf.selectormode);
                    // Set only after the query returns, so a failed query leaves the previous
                    // lastwhr for replay.
                    lastwhr = where;
                    // Copied into allmechs rather than assigned, because sa2 keeps a reference to
                    // allmechs itself.
                    for (MechRecord m : tempmechs) {
                        allmechs.add(m);
                    }
                    sa2.notifyDataSetChanged();
                    String s = "";
                    // Only a count of one takes the singular, so 0 shows "0 Designs" and 3 shows "3
                    // Designs".
                    if (allmechs.size() != 1) s = "s";
                    try {
                        // A failing notification is ignored, so the progress bar and list are
                        // still restored below.
                        MFCommon.NotifyUser_Short(String.valueOf(allmechs.size()) + " Design" + s);
                    }catch(Exception ex){}
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                catch (Exception ex)
                {
                    // On any failure the list is made visible again and the user is told, so the
                    // screen is never left with only the progress bar.
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    ex.printStackTrace();
                    MFCommon.NotifyUser("Cannot load unit list");

                }
            }
        });

    }


    /**
     * pos is a row index into allmechs, normally the selectedposition passed to ShowMech; an index
     * outside the list or a missing adapter throws and is silently ignored.
     */
    public void setStar(int pos, int _fav) {
        try {
            if (allmechs!=null) {
                allmechs.get(pos).set_fav(_fav);
            }
            sa2.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    /**
     * The parameter is an Integer so List.remove(Object) deletes the matching value; an int
     * argument would pick remove(int) and delete by index instead.
     */
    public void RemoveFilteredEq(Integer eqid) {
        filteredeq.remove(eqid);
    }

    /**
     * Skips duplicates, so adding the same spinner position twice keeps one row.
     */
    public void AddFilteredEq(Integer eqid) {
        if (!filteredeq.contains(eqid)) filteredeq.add(eqid);
    }

    /**
     * Same value-based removal as RemoveFilteredEq, applied to the exclusion list.
     */
    public void RemoveFilteredEq2(Integer eqid) {
        filteredeq2.remove(eqid);
    }

    /**
     * Same duplicate check as AddFilteredEq, applied to the exclusion list.
     */
    public void AddFilteredEq2(Integer eqid) {
        if (!filteredeq2.contains(eqid)) filteredeq2.add(eqid);
    }

    /**
     * Fills one row view from allequipments at position; logic "+" shows the plus icon, "-" the
     * minus icon, and any other string hides both.
     */
    public void getWeaponElement(int position, View view, String logic) {
        Mechtech_wpn s;
        s=allequipments.get(position);
        if (logic.equals("+")) {
            view.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.VISIBLE);
            view.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
        }
        if (logic.equals("-")) {
            view.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
            view.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.VISIBLE);
        }
        if ((!logic.equals("+")) && (!logic.equals("-"))){
            view.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
            view.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
        }
        String equipmentname=s.get_wpn_name();
        // Entries with a positive id are real equipment and get their used-by code, slots, tons
        // and stats; other entries only get a fixed description line.
        if (s.get_id()>0) {
            int pos=s.get_usedby();
            // get_usedby is used as an index into WeaponListAdapter.usedbycodes, so it must fall
            // inside that array.
            equipmentname+=" "+ WeaponListAdapter.usedbycodes[pos];
            ((TextView) view.findViewById(R.id.weaponlist_name)).setText(equipmentname);
            ((TextView) view.findViewById(R.id.weaponlist_crits)).setText(s.vis_crit + "crits");
            ((TextView) view.findViewById(R.id.weaponlist_tons)).setText(s.vis_mass + "t");
            ((TextView) view.findViewById(R.id.weaponlist_subtitle1)).setText("Heat:" + s.get_heat() + " | Range:" + s.get_rangetxt() + " | Damage:" + s.get_damage());
            ((TextView) view.findViewById(R.id.weaponlist_subtitle3)).setText(s.get_eq_class_name());
         }
        else {
            ((TextView) view.findViewById(R.id.weaponlist_name)).setText(equipmentname);
            ((TextView) view.findViewById(R.id.weaponlist_crits)).setText("");
            ((TextView) view.findViewById(R.id.weaponlist_tons)).setText("");
            // Entries whose mechtech_eq_id is 4 get the physical-attack wording; every other entry
            // without a positive id gets the damage/armor wording.
            if (s.get_mechtech_eq_id() != 4) {
                ((TextView) view.findViewById(R.id.weaponlist_subtitle1)).setText("Damage/Armor value set directly");
                ((TextView) view.findViewById(R.id.weaponlist_subtitle3)).setText("");
            } else {
                ((TextView) view.findViewById(R.id.weaponlist_subtitle1)).setText("Damage value set directly");
                ((TextView) view.findViewById(R.id.weaponlist_subtitle3)).setText("Physical Attacks");
            }
        }

    }

    /**
     * Rebuilds the inclusion table from scratch on every add or delete, so the table always
     * mirrors filteredeq; an empty list shows a single placeholder row with no delete button.
     */
    public void RefreshFilteredEqTable(LinearLayout mylinearlayout) {
        LayoutInflater inflater=LayoutInflater.from(getActivity());
        mylinearlayout.removeAllViews();
        if (filteredeq.size()>0)
            for (final Integer s:filteredeq) {
                View view = inflater.inflate(R.layout.filter_equipment, null);
                getWeaponElement(s,view,"+");
                // The row root carries the allequipments position as its tag, which the delete
                // handler reads back.
                view.setTag(s);
                view.findViewById(R.id.deleteweapon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete button's direct parent must be the row root holding the tag,
                        // and that root's parent is the container, which is rebuilt after the
                        // removal.
                        Integer index = Integer.parseInt(((LinearLayout) view.getParent()).getTag().toString());
                        RemoveFilteredEq(index);
                        RefreshFilteredEqTable((LinearLayout) view.getParent().getParent());
                    }
                });
                mylinearlayout.addView(view);
            }
        else {
            View view = inflater.inflate(R.layout.filter_equipment, null);
            ((TextView) view.findViewById(R.id.weaponlist_name)).setTypeface(null, Typeface.BOLD_ITALIC);
            ((TextView) view.findViewById(R.id.weaponlist_name)).setText("Equipment list is empty");
            ((TextView) view.findViewById(R.id.weaponlist_crits)).setText("");
            ((TextView) view.findViewById(R.id.weaponlist_tons)).setText("");
            ((TextView) view.findViewById(R.id.weaponlist_subtitle1)).setText("");
            ((TextView) view.findViewById(R.id.weaponlist_subtitle3)).setText("");
            view.findViewById(R.id.deleteweapon).setVisibility(View.GONE);
            view.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
            view.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
            mylinearlayout.addView(view);
        }
    }

    /**
     * Same rebuild as RefreshFilteredEqTable but for the exclusion list, drawing the minus icon.
     */
    public void RefreshFilteredEqTable2(LinearLayout mylinearlayout) {
        LayoutInflater inflater=LayoutInflater.from(getActivity());
        mylinearlayout.removeAllViews();
        if (filteredeq2.size()>0)
            for (final Integer s:filteredeq2) {
                View view=inflater.inflate(R.layout.filter_equipment,null);
                getWeaponElement(s,view,"-");
                view.setTag(s);
                view.findViewById(R.id.deleteweapon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer index=Integer.parseInt(((LinearLayout)view.getParent()).getTag().toString());
                        RemoveFilteredEq2(index);
                        RefreshFilteredEqTable2((LinearLayout)view.getParent().getParent());
                    }
                });
                mylinearlayout.addView(view);
            }
        else
        {
            View view = inflater.inflate(R.layout.filter_equipment, null);
            ((TextView)view.findViewById(R.id.weaponlist_name)).setTypeface(null, Typeface.BOLD_ITALIC);
            ((TextView)view.findViewById(R.id.weaponlist_name)).setText("Equipment list is empty");
            ((TextView)view.findViewById(R.id.weaponlist_crits)).setText("");
            ((TextView)view.findViewById(R.id.weaponlist_tons)).setText("");
            ((TextView)view.findViewById(R.id.weaponlist_subtitle1)).setText("");
            ((TextView)view.findViewById(R.id.weaponlist_subtitle3)).setText("");
            view.findViewById(R.id.deleteweapon).setVisibility(View.GONE);
            view.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
            view.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
            mylinearlayout.addView(view);
        }
    }

    /**
     * Builds the filter dialog and pre-fills each control from stored preferences; the OK handler
     * validates the inputs, builds the WHERE fragment, saves every field and reloads the list. Any
     * exception while building the dialog is reported to the user instead of crashing.
     */
    public void GetCustomFilter() {
        try {
            final View filter = LayoutInflater.from(getActivity())
                    .inflate(R.layout.mechfilter, null);
            AlertDialog.Builder alertDialogBuilder = MFCommon.getDialogBuilder(getActivity());
            alertDialogBuilder.setTitle("Define Filter");

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.favsonly), mf.mfc.get_Preference("filter_favsonly"));
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.source), mf.mfc.get_Preference("filter_source"));
            String whr="";
            // This unit-type clause is appended inside the source list query here and, re-derived
            // in the OK handler, inside every subquery, keeping subquery results to the same unit
            // type.
            if (mf.constraint==2) whr = " AND ((mu.mf_utype=1) OR (mu.mf_utype=2))";
            if (mf.constraint==1) whr = " AND (mu.mf_utype=0)";

            // The returned list's order is the spinner's order, so the OK handler finds the chosen
            // source id with sources.get(selected position).
            List<IdValuePair> sources=DatabaseHandler.getGeneralAdapter_with_ID("SELECT ms.mul_source_id,source_name||'('||REPLACE(ms.source_desc,'&amp;','&')||')' as sourcename FROM mul_sources ms,mul_units_sources mus, mul_units mu " +
                    "WHERE (ms.mul_source_id NOT IN (192)) AND (mu.mf_id>0) AND (mu.mf_type='M') "+whr+" AND (mu.mul_id=mus.mul_id) AND " +
                    "(mus.mul_source_id=ms.mul_source_id) GROUP BY ms.mul_source_id ORDER BY ms.source_name");
            MFDatabaseHelper.SetCustomSpinner_w_Datasource("", filter.findViewById(R.id.sourceid), mf.mfc.get_PreferenceString("filter_sourceid"), sources, getActivity());
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.era), mf.mfc.get_Preference("filter_era"));
            // Each era label shows its date range; as with sources, the spinner position indexes
            // eras to get the id.
            List<IdValuePair> eras = DatabaseHandler.getGeneralAdapter_with_ID("SELECT mul_era_id,mul_era||' ('||date_from||'-'||date_to||')' as mul_eraname FROM mul_eras WHERE mul_era_id not IN (251,12,16) ORDER BY date_from");
            MFDatabaseHelper.SetCustomSpinner_w_Datasource("", filter.findViewById(R.id.eraid), mf.mfc.get_PreferenceString("filter_eraid"), eras, getActivity());

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.introductiondate), mf.mfc.get_Preference("filter_introductiondate"));
            ((TextView) filter.findViewById(R.id.introductiondatemin)).setText(mf.mfc.get_PreferenceString("filter_introductiondatemin"));
            ((TextView) filter.findViewById(R.id.introductiondatemax)).setText(mf.mfc.get_PreferenceString("filter_introductiondatemax"));

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.mass), mf.mfc.get_Preference("filter_mass"));
            ((TextView) filter.findViewById(R.id.massmin)).setText(mf.mfc.get_PreferenceString("filter_massmin"));
            ((TextView) filter.findViewById(R.id.massmax)).setText(mf.mfc.get_PreferenceString("filter_massmax"));

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.rules), mf.mfc.get_Preference("filter_rules"));
            // The chosen position p becomes the clause rules<'Level p+2'; for position 0 that is
            // rules<'Level 2', a string comparison.
            MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.rulesid), mf.mfc.get_PreferenceString("filter_rulesid"), Arrays.asList(MechCommon.RULESLEVEL), getActivity());

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.techbase), mf.mfc.get_Preference("filter_techbase"));
            // These labels are used as LIKE prefixes on tech, so choosing "Clan" adds tech like
            // 'Clan%'.
            List<String> techbases = new ArrayList<>();
            techbases.add("Inner Sphere");
            techbases.add("Clan");
            techbases.add("Mixed Tech");
            MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.techbaseid), mf.mfc.get_PreferenceString("filter_techbaseid"), techbases, getActivity());

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.techdate), mf.mfc.get_Preference("filter_techdate"));
            ((TextView) filter.findViewById(R.id.techdatemin)).setText(mf.mfc.get_PreferenceString("filter_techdatemin"));
            ((TextView) filter.findViewById(R.id.techdatemax)).setText(mf.mfc.get_PreferenceString("filter_techdatemax"));

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.config), mf.mfc.get_Preference("filter_config"));
            MFDatabaseHelper.SetCustomSpinner_w_Datasource("select config from mechs where " + db.CheckMechConstraint("active=1") + " group by config;", filter.findViewById(R.id.configid), mf.mfc.get_PreferenceString("filter_configid"), getActivity());

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.faction), mf.mfc.get_Preference("filter_faction"));
            MFDatabaseHelper.SetCustomSpinner_w_Datasource("SELECT faction FROM factions WHERE (id NOT IN (34)) ORDER BY faction;", filter.findViewById(R.id.factionid), mf.mfc.get_PreferenceString("filter_factionid"), getActivity());

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.availability), mf.mfc.get_Preference("filter_availability"));
            ((TextView) filter.findViewById(R.id.available_in)).setText(mf.mfc.get_PreferenceString("filter_available_in"));

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.bv2), mf.mfc.get_Preference("filter_bv2"));
            ((TextView) filter.findViewById(R.id.bv2min)).setText(mf.mfc.get_PreferenceString("filter_bv2min"));
            ((TextView) filter.findViewById(R.id.bv2max)).setText(mf.mfc.get_PreferenceString("filter_bv2max"));

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.bv1), mf.mfc.get_Preference("filter_bv1"));
            ((TextView) filter.findViewById(R.id.bv1min)).setText(mf.mfc.get_PreferenceString("filter_bv1min"));
            ((TextView) filter.findViewById(R.id.bv1max)).setText(mf.mfc.get_PreferenceString("filter_bv1max"));

            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.cost), mf.mfc.get_Preference("filter_cost"));
            ((TextView) filter.findViewById(R.id.costmin)).setText(mf.mfc.get_PreferenceString("filter_costmin"));
            ((TextView) filter.findViewById(R.id.costmax)).setText(mf.mfc.get_PreferenceString("filter_costmax"));

            MFDatabaseHelper.SetField_Checkbox(filter.findViewById(R.id.walking), "WALKING SPEED");
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.walking), mf.mfc.get_Preference("filter_walking"));
            ((TextView) filter.findViewById(R.id.walkingmin)).setText(mf.mfc.get_PreferenceString("filter_walkingmin"));
            ((TextView) filter.findViewById(R.id.walkingmax)).setText(mf.mfc.get_PreferenceString("filter_walkingmax"));

            MFDatabaseHelper.SetField_Checkbox(filter.findViewById(R.id.running), "RUNNING SPEED");
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.running), mf.mfc.get_Preference("filter_running"));
            ((TextView) filter.findViewById(R.id.runningmin)).setText(mf.mfc.get_PreferenceString("filter_runningmin"));
            ((TextView) filter.findViewById(R.id.runningmax)).setText(mf.mfc.get_PreferenceString("filter_runningmax"));

            MFDatabaseHelper.SetField_Checkbox(filter.findViewById(R.id.jumping), "JUMPING SPEED");
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.jumping), mf.mfc.get_Preference("filter_jumping"));
            ((TextView) filter.findViewById(R.id.jumpingmin)).setText(mf.mfc.get_PreferenceString("filter_jumpingmin"));
            ((TextView) filter.findViewById(R.id.jumpingmax)).setText(mf.mfc.get_PreferenceString("filter_jumpingmax"));

            // The myomer, heat sink, internal, engine and cockpit rows are made visible and filled
            // only here, for constraint values other than 2; the OK handler reads and saves them
            // under the same condition.
            if (mf.constraint!=2) {

                filter.findViewById(R.id.myomertyperow).setVisibility(View.VISIBLE);
                MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.myomertype), mf.mfc.get_Preference("filter_myomertype"));


                List<String> myomertypes = mf.mc.getMyomertypes(2, 4, "Biped BattleMech",2,2);
                MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.myomertypeid), mf.mfc.get_PreferenceString("filter_myomertypeid"), myomertypes, getActivity());

                filter.findViewById(R.id.heatsinkrow).setVisibility(View.VISIBLE);
                MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.heatsink), mf.mfc.get_Preference("filter_heatsink"));
                List<String> heatsinktypes = mf.mc.getHeatsinktypes(2, 4, "Biped BattleMech",2,2);
                MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.heatsinktypeid), mf.mfc.get_PreferenceString("filter_heatsinktypeid"), heatsinktypes, getActivity());

                ((TextView) filter.findViewById(R.id.heatsinkmin)).setText(mf.mfc.get_PreferenceString("filter_heatsinkmin"));
                ((TextView) filter.findViewById(R.id.heatsinkmax)).setText(mf.mfc.get_PreferenceString("filter_heatsinkmax"));

                filter.findViewById(R.id.internalrow).setVisibility(View.VISIBLE);
                MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.internal), mf.mfc.get_Preference("filter_internal"));
                List<String> internaltypes = mf.mc.getInternaltypes(2, 4, "Biped BattleMech",2,2);
                MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.internaltypeid), mf.mfc.get_PreferenceString("filter_internaltypeid"), internaltypes, getActivity());

                filter.findViewById(R.id.enginerow).setVisibility(View.VISIBLE);
                MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.enginetype), mf.mfc.get_Preference("filter_enginetype"));
                List<String> enginetypes = mf.mc.getEnginetypes(2, 4, "Biped BattleMech",2,2);
                MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.enginetypeid), mf.mfc.get_PreferenceString("filter_enginetypeid"), enginetypes, getActivity());

                filter.findViewById(R.id.cockpitrow).setVisibility(View.VISIBLE);
                MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.cockpittype), mf.mfc.get_Preference("filter_cockpittype"));
                List<String> cockpittypes = mf.mc.getCockpits(2, 4, "Biped BattleMech",2,2);
                MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.cockpittypeid), mf.mfc.get_PreferenceString("filter_cockpittypeid"), cockpittypes, getActivity());
            }
                List<String> ar;
                // The armor type list comes from mf.mc for mechs and from the database for
                // constraint 2, and the OK handler converts only the mf.mc labels to codes.
                if (mf.constraint != 2) {
                    ar = mf.mc.getArmortypes(2, 4, "Biped BattleMech",2,2);
                }
                else {
                    ar=mf.db.GetBAArmorTypes();
                }
                filter.findViewById(R.id.armorrow).setVisibility(View.VISIBLE);
                MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.armor), mf.mfc.get_Preference("filter_armor"));

                MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.armortypeid), mf.mfc.get_PreferenceString("filter_armortypeid"), ar, getActivity());

                ((TextView) filter.findViewById(R.id.armormin)).setText(mf.mfc.get_PreferenceString("filter_armormin"));
                ((TextView) filter.findViewById(R.id.armormax)).setText(mf.mfc.get_PreferenceString("filter_armormax"));

            // Kept in fields, so equipment chosen in an earlier dialog is still listed while this
            // fragment instance lives.
            if (filteredeq == null) {
                filteredeq = new ArrayList<>();
            }
            if (filteredeq2 == null) {
                filteredeq2 = new ArrayList<>();
            }

                MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.hasequipment), mf.mfc.get_Preference("filter_hasequipment"));
                ((RadioButton) filter.findViewById(R.id.haveall)).setChecked(mf.mfc.get_Preference("filter_haveall"));
                ((RadioButton) filter.findViewById(R.id.haveany)).setChecked(mf.mfc.get_Preference("filter_haveany"));

                // The adapter is built on allequipments, so the spinner's selected position is the
                // index that AddFilteredEq stores and getWeaponElement reads.
                WeaponListAdapter equipmentadapter = new WeaponListAdapter(getActivity(), R.layout.weaponlist_item, allequipments,2,2);
                ((Spinner) filter.findViewById(R.id.hasequipmentid)).setAdapter(equipmentadapter);
                filter.findViewById(R.id.addhasequipment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the spinner position, not an equipment id; ids are looked up only
                        // when the query is built.
                        Integer i = ((Spinner) filter.findViewById(R.id.hasequipmentid)).getSelectedItemPosition();
                        AddFilteredEq(i);
                        RefreshFilteredEqTable((LinearLayout) filter.findViewById(R.id.hasequipmentlist));
                    }
                });

                RefreshFilteredEqTable((LinearLayout) filter.findViewById(R.id.hasequipmentlist));

                MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.hasnotequipment), mf.mfc.get_Preference("filter_hasnotequipment"));
                WeaponListAdapter equipmentadapter2 = new WeaponListAdapter(getActivity(), R.layout.weaponlist_item, allequipments,2,2);
                ((Spinner) filter.findViewById(R.id.hasnotequipmentid)).setAdapter(equipmentadapter2);
                filter.findViewById(R.id.addhasnotequipment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer i = ((Spinner) filter.findViewById(R.id.hasnotequipmentid)).getSelectedItemPosition();
                        AddFilteredEq2(i);
                        RefreshFilteredEqTable2((LinearLayout) filter.findViewById(R.id.hasnotequipmentlist));
                    }
                });

                RefreshFilteredEqTable2((LinearLayout) filter.findViewById(R.id.hasnotequipmentlist));

            alertDialogBuilder.setView(filter);
            // SelectCat already moved selectedcat to the filter category, so in portrait this
            // restores the spinner to oldselectedcat without animation.
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mf.screenorientation.contains("port")) {
                        ((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(oldselectedcat, false);
                    }
                }
            });

            // An empty handler is enough to create the OK button; its real handler replaces the
            // dialog's default after show().
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                 }
             });
            final AlertDialog dial = alertDialogBuilder.create();

            // show it
            dial.show();
            dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {


                }
            });
            // getButton only returns the button once the dialog is shown, so this must follow
            // show(). Replacing its click listener stops the automatic dismiss, which keeps the
            // dialog open when validation fails.
            final Button b = dial.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // b stays true only if every check passes; each failed check appends a line to
                    // error, and the query is built only when b is true.
                    boolean b = true;
                    //VALIDATION
                    String error = "";
                    int mass_min;
                    int mass_max;
                    int techdate_min, techdate_max;
                    int intro_min, intro_max;
                    int bv1_min, bv1_max, bv2_min, bv2_max;
                    int cost_min, cost_max;
                    int walk_min, walk_max, run_min, run_max, jump_min, jump_max;
                    int ArmorAmount_min, ArmorAmount_max, HSAmount_min, HSAmount_max;

                    //MASS
                    if (((TextView) filter.findViewById(R.id.massmin)).getText().length() > 0) {
                        try {
                            mass_min = Integer.parseInt(((TextView) filter.findViewById(R.id.massmin)).getText().toString());
                        } catch (Exception ex) {
                            error = "\nMinimum tonnage invalid";
                            mass_min = 0;
                            b = false;
                        }
                    } else {
                        mass_min = 0;
                    }
                    if (((TextView) filter.findViewById(R.id.massmax)).getText().length() > 0) {
                        try {
                            mass_max = Integer.parseInt(((TextView) filter.findViewById(R.id.massmax)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMaximum tonnage invalid";
                            mass_max = 9999999;
                            b = false;
                        }
                    } else {
                        mass_max = 9999999;
                    }
                    // With min "60" and max "40" this adds the larger-than message; an empty max
                    // never triggers it since 9999999 is used.
                    if (mass_min > mass_max) {
                        error += "\nMinimum tonnage is larger than maximum";
                        b = false;
                    }
                    if (mass_min < 0) {
                        error += "\nMinimum tonnage cannot be smaller than 0";
                        b = false;
                    }

                    //TECH_DATE
                    if (((TextView) filter.findViewById(R.id.techdatemin)).getText().length() > 0) {
                        try {
                            techdate_min = Integer.parseInt(((TextView) filter.findViewById(R.id.techdatemin)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMinimum date invalid";
                            techdate_min = 0;
                            b = false;
                        }
                    } else {
                        techdate_min = 0;
                    }
                    if (((TextView) filter.findViewById(R.id.techdatemax)).getText().length() > 0) {
                        try {
                            techdate_max = Integer.parseInt(((TextView) filter.findViewById(R.id.techdatemax)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMaximum date invalid";
                            techdate_max = 9999;
                            b = false;
                        }
                    } else {
                        techdate_max = 9999;
                    }
                    if (techdate_min > techdate_max) {
                        error += "\nMinimum date is larger than maximum";
                        b = false;
                    }

                    //Introduction
                    if (((TextView) filter.findViewById(R.id.introductiondatemin)).getText().length() > 0) {
                        try {
                            intro_min = Integer.parseInt(((TextView) filter.findViewById(R.id.introductiondatemin)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMinimum date invalid";
                            intro_min = 0;
                            b = false;
                        }
                    } else {
                        intro_min = 0;
                    }
                    if (((TextView) filter.findViewById(R.id.introductiondatemax)).getText().length() > 0) {
                        try {
                            intro_max = Integer.parseInt(((TextView) filter.findViewById(R.id.introductiondatemax)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMaximum date invalid";
                            intro_max = 9999;
                            b = false;
                        }
                    } else {
                        intro_max = 9999;
                    }
                    if (intro_min > intro_max) {
                        error += "\nMinimum date is larger than maximum";
                        b = false;
                    }


                    //availability
                    if (((CheckBox) filter.findViewById(R.id.availability)).isChecked()) {
                        int available_in;
                        if (((TextView) filter.findViewById(R.id.available_in)).getText().length() > 0) {
                            try {
                                available_in = Integer.parseInt(((TextView) filter.findViewById(R.id.available_in)).getText().toString());
                            } catch (Exception ex) {
                                error += "\nAvailability date invalid";
                                available_in = 2000;
                                b = false;
                            }
                        } else {
                            available_in = 2000;
                        }
                        // The year must also lie inside the introduction bounds; with both
                        // introduction fields empty those are 0..9999, so for 3050 only the
                        // 2571..3199 check applies.
                        if (available_in < intro_min || available_in > intro_max) {
                            error += "\nAvailability cannot be outside introduction range";
                            b = false;
                        }
                       if (available_in < 2571 || available_in > 3199) {
                            error += "\nAvailability cannot be earlier than 2571 or later than 3199";
                            b = false;
                        }
                    }


                    //BV1
                    if (((TextView) filter.findViewById(R.id.bv1min)).getText().length() > 0) {
                        try {
                            bv1_min = Integer.parseInt(((TextView) filter.findViewById(R.id.bv1min)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMinimum BV1 invalid";
                            bv1_min = 0;
                            b = false;
                        }
                    } else {
                        bv1_min = 0;
                    }
                    if (((TextView) filter.findViewById(R.id.bv1max)).getText().length() > 0) {
                        try {
                            bv1_max = Integer.parseInt(((TextView) filter.findViewById(R.id.bv1max)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMaximum BV1 invalid";
                            bv1_max = 9999;
                            b = false;
                        }
                    } else {
                        bv1_max = 9999;
                    }
                    if (bv1_min > bv1_max) {
                        error += "\nMinimum BV1 is larger than maximum";
                        b = false;
                    }

                    //BV2
                    if (((TextView) filter.findViewById(R.id.bv2min)).getText().length() > 0) {
                        try {
                            bv2_min = Integer.parseInt(((TextView) filter.findViewById(R.id.bv2min)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMinimum BV2 invalid";
                            bv2_min = 0;
                            b = false;
                        }
                    } else {
                        bv2_min = 0;
                    }
                    if (((TextView) filter.findViewById(R.id.bv2max)).getText().length() > 0) {
                        try {
                            bv2_max = Integer.parseInt(((TextView) filter.findViewById(R.id.bv2max)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMaximum BV2 invalid";
                            bv2_max = 9999;
                            b = false;
                        }
                    } else {
                        bv2_max = 9999;
                    }
                    if (bv2_min > bv2_max) {
                        error += "\nMinimum BV2 is larger than maximum";
                        b = false;
                    }

                    //Cost
                    if (((TextView) filter.findViewById(R.id.costmin)).getText().length() > 0) {
                        try {
                            cost_min = Integer.parseInt(((TextView) filter.findViewById(R.id.costmin)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMinimum cost invalid";
                            cost_min = 0;
                            b = false;
                        }
                    } else {
                        cost_min = 0;
                    }
                    if (((TextView) filter.findViewById(R.id.costmax)).getText().length() > 0) {
                        try {
                            cost_max = Integer.parseInt(((TextView) filter.findViewById(R.id.costmax)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMaximum cost invalid";
                            // These maxima never reach the SQL, because a bound is added to the
                            // query only when its field has text; they exist for the
                            // min-greater-than-max check.
                            cost_max = 999999999;
                            b = false;
                        }
                    } else {
                        cost_max = 999999999;
                    }
                    if (cost_min > cost_max) {
                        error += "\nMinimum cost is larger than maximum";
                        b = false;
                    }

                    //Walking
                    if (((TextView) filter.findViewById(R.id.walkingmin)).getText().length() > 0) {
                        try {
                            walk_min = Integer.parseInt(((TextView) filter.findViewById(R.id.walkingmin)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMinimum walk invalid";
                            walk_min = 0;
                            b = false;
                        }
                    } else {
                        walk_min = 0;
                    }
                    if (((TextView) filter.findViewById(R.id.walkingmax)).getText().length() > 0) {
                        try {
                            walk_max = Integer.parseInt(((TextView) filter.findViewById(R.id.walkingmax)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMaximum walk invalid";
                            walk_max = 50;
                            b = false;
                        }
                    } else {
                        walk_max = 50;
                    }
                    if (walk_min > walk_max) {
                        error += "\nMinimum walk is larger than maximum";
                        b = false;
                    }

                    //Running
                    if (((TextView) filter.findViewById(R.id.runningmin)).getText().length() > 0) {
                        try {
                            run_min = Integer.parseInt(((TextView) filter.findViewById(R.id.runningmin)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMinimum run invalid";
                            run_min = 0;
                            b = false;
                        }
                    } else {
                        run_min = 0;
                    }
                    if (((TextView) filter.findViewById(R.id.runningmax)).getText().length() > 0) {
                        try {
                            run_max = Integer.parseInt(((TextView) filter.findViewById(R.id.runningmax)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMaximum run invalid";
                            run_max = 50;
                            b = false;
                        }
                    } else {
                        run_max = 50;
                    }
                    if (run_min > run_max) {
                        error += "\nMinimum run is larger than maximum";
                        b = false;
                    }

                    //Jumping
                    if (((TextView) filter.findViewById(R.id.jumpingmin)).getText().length() > 0) {
                        try {
                            jump_min = Integer.parseInt(((TextView) filter.findViewById(R.id.jumpingmin)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMinimum jump invalid";
                            jump_min = 0;
                            b = false;
                        }
                    } else {
                        jump_min = 0;
                    }
                    if (((TextView) filter.findViewById(R.id.jumpingmax)).getText().length() > 0) {
                        try {
                            jump_max = Integer.parseInt(((TextView) filter.findViewById(R.id.jumpingmax)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMaximum jump invalid";
                            jump_max = 50;
                            b = false;
                        }
                    } else {
                        jump_max = 50;
                    }
                    if (jump_min > jump_max) {
                        error += "\nMinimum jump is larger than maximum";
                        b = false;
                    }


                    // Heat sink bounds are parsed where the heat sink row is shown (mf.constraint
                    // not 2). Otherwise they fall back to 0..500, the same values empty fields give.
                    if (mf.constraint != 2) {

                        if (((TextView) filter.findViewById(R.id.heatsinkmin)).getText().length() > 0) {
                            try {
                                HSAmount_min = Integer.parseInt(((TextView) filter.findViewById(R.id.heatsinkmin)).getText().toString());
                            } catch (Exception ex) {
                                error += "\nMinimum HS invalid";
                                HSAmount_min = 0;
                                b = false;
                            }
                        } else {
                            HSAmount_min = 0;
                        }

                        if (((TextView) filter.findViewById(R.id.heatsinkmax)).getText().length() > 0) {
                            try {
                                HSAmount_max = Integer.parseInt(((TextView) filter.findViewById(R.id.heatsinkmax)).getText().toString());
                            } catch (Exception ex) {
                                error += "\nMaximum HS invalid";
                                HSAmount_max = 500;
                                b = false;
                            }
                        } else {
                            HSAmount_max = 500;
                        }
                        if (HSAmount_min > HSAmount_max) {
                            error += "\nMinimum HS is larger than maximum";
                            b = false;
                        }

                    }  else {
                        HSAmount_max=500;
                        HSAmount_min=0;
                    }

                    // Armor bounds are parsed for every unit type, because the armor row is shown
                    // for all of them.
                    if (((TextView) filter.findViewById(R.id.armormin)).getText().length() > 0) {
                        try {
                            ArmorAmount_min = Integer.parseInt(((TextView) filter.findViewById(R.id.armormin)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMinimum armor invalid";
                            ArmorAmount_min = 0;
                            b = false;
                        }
                    } else {
                        ArmorAmount_min = 0;
                    }

                    if (((TextView) filter.findViewById(R.id.armormax)).getText().length() > 0) {
                        try {
                            ArmorAmount_max = Integer.parseInt(((TextView) filter.findViewById(R.id.armormax)).getText().toString());
                        } catch (Exception ex) {
                            error += "\nMaximum armor invalid";
                            ArmorAmount_max = 5000;
                            b = false;
                        }
                    } else {
                        ArmorAmount_max = 5000;
                    }
                    if (ArmorAmount_min > ArmorAmount_max) {
                        error += "\nMinimum armor is larger than maximum";
                        b = false;
                    }

                    // A ticked equipment box with an empty list is an error, because the id in ()
                    // clause would have no ids.
                    if (filteredeq.size() == 0 && ((CheckBox) filter.findViewById(R.id.hasequipment)).isChecked()) {
                        error += "\nEquipment filter selected but no equipment was added to list";
                        b = false;
                    }

                    if (filteredeq2.size() == 0 && ((CheckBox) filter.findViewById(R.id.hasnotequipment)).isChecked()) {
                        error += "\nEquipment exclusion filter  selected but no equipment was added to list";
                        b = false;
                    }

                    // The inclusion filter needs all or any chosen; the exclusion filter has no
                    // such choice and always excludes units with any listed item.
                    if (((CheckBox) filter.findViewById(R.id.hasequipment)).isChecked() && !((RadioButton) filter.findViewById(R.id.haveall)).isChecked() && !((RadioButton) filter.findViewById(R.id.haveany)).isChecked()) {
                        error += "\nEquipment filter logic must be defined";
                        b = false;
                    }

                    //QUERY BUILDING
                    String st = "";
                    // Re-derived like the one built for the source list, because that local is not
                    // reachable from this listener.
                    String whr="";
                    if (mf.constraint==2) whr = " AND ((mu.mf_utype=1) OR (mu.mf_utype=2))";
                    if (mf.constraint==1) whr = " AND (mu.mf_utype=0)";
                    if (b) {
                        String t;
                        //FAVS ONLY
                        if (((CheckBox) filter.findViewById(R.id.favsonly)).isChecked()) {
                            // Joins the favourite ids, so ["3","7"] gives ",3,7", then "3,7" and
                            // the clause AND (id IN (3,7)); with no favourites no clause is added
                            // and the box does not narrow the list.
                            List<String> favs = mf.mff.getFavourites();
                            if (favs != null) {
                                if (favs.size() > 0) {
                                    t = "";
                                    for (String s : favs) t += "," + s;
                                    if (t.length() > 0) t = t.substring(1);
                                    st += " AND (id IN (" + t + "))";
                                }
                            }
                        }
                        // Preferences are written only on this valid path and for every field
                        // whether or not its box is ticked, so the dialog reopens with the last
                        // accepted values.
                        mf.mfc.set_Preference("filter_favsonly", ((CheckBox) filter.findViewById(R.id.favsonly)).isChecked());
                        //SOURCE
                        if (((CheckBox) filter.findViewById(R.id.source)).isChecked()) {
                            // The selected source id comes from sources by spinner position,
                            // matching the order the list was built in.
                            st += " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_sources ms,mul_units_sources mus WHERE mu.mf_type = 'M' " + whr + " AND mu.mul_id = mus.mul_id AND mus.mul_source_id = ms.mul_source_id AND ms.mul_source_id = " + sources.get(((Spinner) filter.findViewById(R.id.sourceid)).getSelectedItemPosition()).getId() + "))";
                        }

                        // The spinner's label text is saved, not the id, as with the other spinner
                        // preferences.
                        mf.mfc.set_PreferenceString("filter_sourceid", ((Spinner) filter.findViewById(R.id.sourceid)).getSelectedItem().toString());
                        mf.mfc.set_Preference("filter_source", ((CheckBox) filter.findViewById(R.id.source)).isChecked());
                        //ERA
                        if (((CheckBox) filter.findViewById(R.id.era)).isChecked()) {
                            st += " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_eras me,mul_units_eras mue WHERE mu.mf_type = 'M' " + whr + " AND mu.mul_id = mue.mul_id AND mue.mul_era_id = me.mul_era_id AND me.mul_era_id = " + eras.get(((Spinner) filter.findViewById(R.id.eraid)).getSelectedItemPosition()).getId() + "))";
                        }
                        mf.mfc.set_PreferenceString("filter_eraid", ((Spinner) filter.findViewById(R.id.eraid)).getSelectedItem().toString());
                        mf.mfc.set_Preference("filter_era", ((CheckBox) filter.findViewById(R.id.era)).isChecked());

                        //INTRODUCTION
                        if (((CheckBox) filter.findViewById(R.id.introductiondate)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.introductiondatemin)).getText().length() > 0) {
                                // The minimum and maximum each add their own subquery on mu.intro,
                                // so giving only one field adds only one bound.
                                st = st + " AND (id IN (SELECT mu.mf_id FROM mul_units mu WHERE mu.mf_type = 'M' " + whr + " AND mu.intro >= " + intro_min + "))";
                            }
                            if (((TextView) filter.findViewById(R.id.introductiondatemax)).getText().length() > 0) {
                                st = st + " AND (id IN (SELECT mu.mf_id FROM mul_units mu WHERE mu.mf_type = 'M' " + whr + " AND mu.intro <= " + intro_max + "))";
                            }
                        }
                        mf.mfc.set_PreferenceString("filter_introductiondatemin", ((TextView) filter.findViewById(R.id.introductiondatemin)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_introductiondatemax", ((TextView) filter.findViewById(R.id.introductiondatemax)).getText().toString());
                        mf.mfc.set_Preference("filter_introductiondate", ((CheckBox) filter.findViewById(R.id.introductiondate)).isChecked());

                        //MASS
                        if (((CheckBox) filter.findViewById(R.id.mass)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.massmin)).getText().length() > 0)
                                st = st + " and (mass>=" + mass_min + ")";
                            if (((TextView) filter.findViewById(R.id.massmax)).getText().length() > 0)
                                st = st + " and (mass<=" + mass_max + ")";
                        }
                        mf.mfc.set_PreferenceString("filter_massmin", ((TextView) filter.findViewById(R.id.massmin)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_massmax", ((TextView) filter.findViewById(R.id.massmax)).getText().toString());
                        mf.mfc.set_Preference("filter_mass", ((CheckBox) filter.findViewById(R.id.mass)).isChecked());

                        //RULES
                        if (((CheckBox) filter.findViewById(R.id.rules)).isChecked()) {
                            // For spinner position 1 this appends AND (rules<'Level 3').
                            st = st + " AND (rules<'Level " + Integer.toString(((Spinner) filter.findViewById(R.id.rulesid)).getSelectedItemPosition() + 2) + "')";
                        }
                        mf.mfc.set_PreferenceString("filter_rulesid", ((Spinner) filter.findViewById(R.id.rulesid)).getSelectedItem().toString());
                        mf.mfc.set_Preference("filter_rules", ((CheckBox) filter.findViewById(R.id.rules)).isChecked());

                        //TECHBASE
                        if (((CheckBox) filter.findViewById(R.id.techbase)).isChecked()) {
                            st = st + " and (tech like '" + ((Spinner) filter.findViewById(R.id.techbaseid)).getSelectedItem().toString() + "%')";
                        }
                        mf.mfc.set_PreferenceString("filter_techbaseid", ((Spinner) filter.findViewById(R.id.techbaseid)).getSelectedItem().toString());
                        mf.mfc.set_Preference("filter_techbase", ((CheckBox) filter.findViewById(R.id.techbase)).isChecked());

                        //DATE
                        if (((CheckBox) filter.findViewById(R.id.techdate)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.techdatemin)).getText().length() > 0)
                                st = st + " and (round(substr(tech,-4))>=" + techdate_min + ")";
                            if (((TextView) filter.findViewById(R.id.techdatemax)).getText().length() > 0)
                                st = st + " and (round(substr(tech,-4))<=" + techdate_max + ")";
                        }
                        mf.mfc.set_PreferenceString("filter_techdatemin", ((TextView) filter.findViewById(R.id.techdatemin)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_techdatemax", ((TextView) filter.findViewById(R.id.techdatemax)).getText().toString());
                        mf.mfc.set_Preference("filter_techdate", ((CheckBox) filter.findViewById(R.id.techdate)).isChecked());

                        //CONFIG
                        if (((CheckBox) filter.findViewById(R.id.config)).isChecked()) {
                            // The config label is matched anywhere in the column because of the
                            // surrounding % signs.
                            st = st + " and (config like '%" + ((Spinner) filter.findViewById(R.id.configid)).getSelectedItem().toString() + "%')";
                        }
                        mf.mfc.set_PreferenceString("filter_configid", ((Spinner) filter.findViewById(R.id.configid)).getSelectedItem().toString());
                        mf.mfc.set_Preference("filter_config", ((CheckBox) filter.findViewById(R.id.config)).isChecked());

                        //FACTION
                        if (((CheckBox) filter.findViewById(R.id.faction)).isChecked()) {
                            // The faction is matched by its name from the spinner against
                            // factions.faction, and the subquery is grouped to one row per unit
                            // id.
                            st = st + " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_units_factions muf,mul_factions mf,factions f WHERE (mu.mf_type = 'M') " + whr + " AND (mu.mul_id = muf.mul_unit_id) AND (muf.mul_faction_id = mf.mul_faction_id) AND (f.id = mf.mf_faction_id) AND (f.faction = '" + ((Spinner) filter.findViewById(R.id.factionid)).getSelectedItem().toString() + "') GROUP BY mu.mf_id))";
                        }
                        mf.mfc.set_PreferenceString("filter_factionid", ((Spinner) filter.findViewById(R.id.factionid)).getSelectedItem().toString());
                        mf.mfc.set_Preference("filter_faction", ((CheckBox) filter.findViewById(R.id.faction)).isChecked());

                        //AVAILABILITY
                        if (((CheckBox) filter.findViewById(R.id.availability)).isChecked()) {
                            String s = ((EditText) filter.findViewById(R.id.available_in)).getText().toString();
                            // Embeds the field text, which has passed parseInt and the range
                            // checks on this path; a unit qualifies if an era containing that year
                            // links it to a faction and its intro is empty or not later than that
                            // year.
                            st = st + " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_units_factions muf,mul_eras me WHERE (mu.mf_type = 'M') "+whr+" AND (mu.mul_id = muf.mul_unit_id) AND (muf.mul_era_id = me.mul_era_id) AND (muf.mul_faction_id <>3) AND (" + s + " BETWEEN me.date_from AND  me.date_to) AND ( (LENGTH(mu.intro)<1) OR ((mu.intro>0) AND (mu.intro<=" + s + ")) )GROUP BY mu.mf_id))";
                        }
                        mf.mfc.set_PreferenceString("filter_available_in", ((TextView) filter.findViewById(R.id.available_in)).getText().toString());
                        mf.mfc.set_Preference("filter_availability", ((CheckBox) filter.findViewById(R.id.availability)).isChecked());
                        //BV2
                        if (((CheckBox) filter.findViewById(R.id.bv2)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.bv2min)).getText().length() > 0)
                                st = st + " and (bv2>=" + bv2_min + ")";
                            if (((TextView) filter.findViewById(R.id.bv2max)).getText().length() > 0)
                                st = st + " and (bv2<=" + bv2_max + ")";
                        }
                        mf.mfc.set_PreferenceString("filter_bv2min", ((TextView) filter.findViewById(R.id.bv2min)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_bv2max", ((TextView) filter.findViewById(R.id.bv2max)).getText().toString());
                        mf.mfc.set_Preference("filter_bv2", ((CheckBox) filter.findViewById(R.id.bv2)).isChecked());

                        //BV1
                        if (((CheckBox) filter.findViewById(R.id.bv1)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.bv1min)).getText().length() > 0)
                                st = st + " and (bv>=" + bv1_min + ")";
                            if (((TextView) filter.findViewById(R.id.bv1max)).getText().length() > 0)
                                st = st + " and (bv<=" + bv1_max + ")";
                        }
                        mf.mfc.set_PreferenceString("filter_bv1min", ((TextView) filter.findViewById(R.id.bv1min)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_bv1max", ((TextView) filter.findViewById(R.id.bv1max)).getText().toString());
                        mf.mfc.set_Preference("filter_bv1", ((CheckBox) filter.findViewById(R.id.bv1)).isChecked());

                        //COST
                        if (((CheckBox) filter.findViewById(R.id.cost)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.costmin)).getText().length() > 0)
                                st = st + " and (cost>=" + cost_min + ")";
                            if (((TextView) filter.findViewById(R.id.costmax)).getText().length() > 0)
                                st = st + " and (cost<=" + cost_max + ")";
                        }
                        mf.mfc.set_PreferenceString("filter_costmin", ((TextView) filter.findViewById(R.id.costmin)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_costmax", ((TextView) filter.findViewById(R.id.costmax)).getText().toString());
                        mf.mfc.set_Preference("filter_cost", ((CheckBox) filter.findViewById(R.id.cost)).isChecked());

                        //WALKING
                        if (((CheckBox) filter.findViewById(R.id.walking)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.walkingmin)).getText().length() > 0)
                                st = st + " and (CAST(walking as INTEGER)>=" + walk_min + ")";
                            if (((TextView) filter.findViewById(R.id.walkingmax)).getText().length() > 0)
                                st = st + " and (CAST(walking as INTEGER)<=" + walk_max + ")";
                        }
                        mf.mfc.set_PreferenceString("filter_walkingmin", ((TextView) filter.findViewById(R.id.walkingmin)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_walkingmax", ((TextView) filter.findViewById(R.id.walkingmax)).getText().toString());
                        mf.mfc.set_Preference("filter_walking", ((CheckBox) filter.findViewById(R.id.walking)).isChecked());

                        //RUNNING
                        if (((CheckBox) filter.findViewById(R.id.running)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.runningmin)).getText().length() > 0)
                                st = st + " and (CAST(running as INTEGER)>=" + run_min + ")";
                            if (((TextView) filter.findViewById(R.id.runningmax)).getText().length() > 0)
                                st = st + " and (CAST(running as INTEGER)<=" + run_max + ")";
                        }
                        mf.mfc.set_PreferenceString("filter_runningmin", ((TextView) filter.findViewById(R.id.runningmin)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_runningmax", ((TextView) filter.findViewById(R.id.runningmax)).getText().toString());
                        mf.mfc.set_Preference("filter_running", ((CheckBox) filter.findViewById(R.id.running)).isChecked());

                        //JUMPING
                        if (((CheckBox) filter.findViewById(R.id.jumping)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.jumpingmin)).getText().length() > 0)
                                st = st + " and (CAST(jumping as INTEGER)>=" + jump_min + ")";
                            if (((TextView) filter.findViewById(R.id.jumpingmax)).getText().length() > 0)
                                st = st + " and (CAST(jumping as INTEGER)<=" + jump_max + ")";
                        }
                        mf.mfc.set_PreferenceString("filter_jumpingmin", ((TextView) filter.findViewById(R.id.jumpingmin)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_jumpingmax", ((TextView) filter.findViewById(R.id.jumpingmax)).getText().toString());
                        mf.mfc.set_Preference("filter_jumping", ((CheckBox) filter.findViewById(R.id.jumping)).isChecked());



                        // Mirrors the row setup: these fields are filled and visible only when
                        // mf.constraint is not 2, so they are read and saved only then.
                        if (mf.constraint!=2) {

                            //MYOMERTYPE
                            if (((CheckBox) filter.findViewById(R.id.myomertype)).isChecked())
                                st = st + " and (myomertype like '" + mf.mc.MyomertypeToCode(((Spinner) filter.findViewById(R.id.myomertypeid)).getSelectedItem().toString()) + "%')";
                            mf.mfc.set_PreferenceString("filter_myomertypeid", ((Spinner) filter.findViewById(R.id.myomertypeid)).getSelectedItem().toString());
                            mf.mfc.set_Preference("filter_myomertype", ((CheckBox) filter.findViewById(R.id.myomertype)).isChecked());


                            //HEATSINK INFO
                            if (((CheckBox) filter.findViewById(R.id.heatsink)).isChecked()) {
                                // The type clause is always added when ticked; the capacity bounds
                                // are added only for non-empty fields.
                                st = st + " and (heatsink_type like '" + mf.mc.HeatsinktypeToCode(((Spinner) filter.findViewById(R.id.heatsinktypeid)).getSelectedItem().toString()) + "%')";
                                if (((TextView) filter.findViewById(R.id.heatsinkmin)).getText().length() > 0)
                                    st = st + " and (CAST(heatsink_capacity as INTEGER)>=" + HSAmount_min + ")";
                                if (((TextView) filter.findViewById(R.id.heatsinkmax)).getText().length() > 0)
                                    st = st + " and (CAST(heatsink_capacity as INTEGER)<=" + HSAmount_max + ")";
                            }
                            mf.mfc.set_PreferenceString("filter_heatsinktypeid", ((Spinner) filter.findViewById(R.id.heatsinktypeid)).getSelectedItem().toString());
                            mf.mfc.set_PreferenceString("filter_heatsinkmin", ((TextView) filter.findViewById(R.id.heatsinkmin)).getText().toString());
                            mf.mfc.set_PreferenceString("filter_heatsinkmax", ((TextView) filter.findViewById(R.id.heatsinkmax)).getText().toString());
                            mf.mfc.set_Preference("filter_heatsink", ((CheckBox) filter.findViewById(R.id.heatsink)).isChecked());

                            //INTERNAL INFO
                            if (((CheckBox) filter.findViewById(R.id.internal)).isChecked())
                                st = st + " and (internaltype like '" + mf.mc.InternaltypeToCode(((Spinner) filter.findViewById(R.id.internaltypeid)).getSelectedItem().toString()) + "%')";
                            mf.mfc.set_PreferenceString("filter_internaltypeid", ((Spinner) filter.findViewById(R.id.internaltypeid)).getSelectedItem().toString());
                            mf.mfc.set_Preference("filter_internal", ((CheckBox) filter.findViewById(R.id.internal)).isChecked());

                            //ENGINE INFO
                            if (((CheckBox) filter.findViewById(R.id.enginetype)).isChecked())
                                st = st + " and (enginetype like '" + mf.mc.EnginetypeToCode(((Spinner) filter.findViewById(R.id.enginetypeid)).getSelectedItem().toString()) + "%')";
                            mf.mfc.set_PreferenceString("filter_enginetypeid", ((Spinner) filter.findViewById(R.id.enginetypeid)).getSelectedItem().toString());
                            mf.mfc.set_Preference("filter_enginetype", ((CheckBox) filter.findViewById(R.id.enginetype)).isChecked());

                            //COCKPIT INFO
                            if (((CheckBox) filter.findViewById(R.id.cockpittype)).isChecked())
                                st = st + " and (cockpits like '" + mf.mc.CockpitToCode(((Spinner) filter.findViewById(R.id.cockpittypeid)).getSelectedItem().toString()) + "%')";
                            mf.mfc.set_PreferenceString("filter_cockpittypeid", ((Spinner) filter.findViewById(R.id.cockpittypeid)).getSelectedItem().toString());
                            mf.mfc.set_Preference("filter_cockpittype", ((CheckBox) filter.findViewById(R.id.cockpittype)).isChecked());
                        }

                        //ARMOR INFO
                        if (((CheckBox) filter.findViewById(R.id.armor)).isChecked()) {
                            // Mech armor labels are converted to codes; for constraint 2 the label
                            // itself is the prefix matched against armor_type.
                            if (mf.constraint!=2)
                                st = st + " and (armor_type like '" + mf.mc.ArmortypeToCode(((Spinner) filter.findViewById(R.id.armortypeid)).getSelectedItem().toString()) + "%')";
                            else st = st + " and (armor_type like '" + ((Spinner) filter.findViewById(R.id.armortypeid)).getSelectedItem().toString() + "%')";
                            if (((TextView) filter.findViewById(R.id.armormin)).getText().length() > 0)
                                st = st + " and (CAST(armor_points as INTEGER)>=" + ArmorAmount_min + ")";
                            if (((TextView) filter.findViewById(R.id.armormax)).getText().length() > 0)
                                st = st + " and (CAST(armor_points as INTEGER)<=" + ArmorAmount_max + ")";
                        }
                        mf.mfc.set_PreferenceString("filter_armortypeid", ((Spinner) filter.findViewById(R.id.armortypeid)).getSelectedItem().toString());
                        mf.mfc.set_PreferenceString("filter_armormin", ((TextView) filter.findViewById(R.id.armormin)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_armormax", ((TextView) filter.findViewById(R.id.armormax)).getText().toString());
                        mf.mfc.set_Preference("filter_armor", ((CheckBox) filter.findViewById(R.id.armor)).isChecked());


                        //EQUIPMENT INFO
                        if (((CheckBox) filter.findViewById(R.id.hasequipment)).isChecked()) {
                            // Positions are mapped to equipment ids for the query, while the
                            // positions themselves are saved; for positions [2,5] with ids 101 and
                            // 230, ideq is "101,230" and idr is "2,5".
                            try {
                                String idr = "";
                                String ideq = "";
                                for (Integer j : filteredeq) {
                                    ideq = ideq + "," + Integer.toString(allequipments.get(j).get_id());
                                    idr = idr + "," + Integer.toString(j);
                                }
                                if (ideq.length() > 0) ideq = ideq.substring(1);
                                if (idr.length() > 0) idr = idr.substring(1);
                                boolean any = ((RadioButton) filter.findViewById(R.id.haveany)).isChecked();
                                inclusionlist = mf.db.getUnitsWithEquipment(ideq,"M",any);
                                st = st + " and (id in (" + MFCommon.str_join(",", inclusionlist) + "))";

                                mf.mfc.set_PreferenceString("filter_hasequipmentids", idr);
                            } catch (Exception ex) {
                                inclusionlist.clear();
                            }
                        }

                        //Equipment EXCLUSION INFO
                        if (((CheckBox) filter.findViewById(R.id.hasnotequipment)).isChecked()) {
                            try {
                                String idr = "";
                                String ideq = "";
                                for (Integer j : filteredeq2) {
                                    ideq = ideq + "," + Integer.toString(allequipments.get(j).get_id());
                                    idr = idr + "," + Integer.toString(j);
                                }
                                if (ideq.length() > 0) ideq = ideq.substring(1);
                                if (idr.length() > 0) idr = idr.substring(1);
                                // Called with true for any-match, so a design carrying even one
                                // listed item is left out by the not in clause.
                                exclusionlist = mf.db.getUnitsWithEquipment(ideq,"M",true);
                                st = st + " and (id not in (" + MFCommon.str_join(",", exclusionlist) + "))";

                                mf.mfc.set_PreferenceString("filter_hasnotequipmentids", idr);
                            } catch (Exception ex) {
                                exclusionlist.clear();
                            }
                        }

                        mf.mfc.set_Preference("filter_hasequipment", ((CheckBox) filter.findViewById(R.id.hasequipment)).isChecked());
                        mf.mfc.set_Preference("filter_hasnotequipment", ((CheckBox) filter.findViewById(R.id.hasnotequipment)).isChecked());
                        mf.mfc.set_Preference("filter_haveall", ((RadioButton) filter.findViewById(R.id.haveall)).isChecked());
                        mf.mfc.set_Preference("filter_haveany", ((RadioButton) filter.findViewById(R.id.haveany)).isChecked());

                        // Drops the leading five-character " AND " of the first clause, so " and
                        // (mass>=20) and (mass<=50)" becomes "(mass>=20) and (mass<=50)"; with no
                        // clauses st stays empty and is passed to RefreshMechlist as is.
                        if (st.length() > 3) st=st.substring(5);
                        RefreshMechlist(st);
                        // In portrait the spinner is swapped for the placeholder, so tapping the
                        // placeholder brings back the category spinner.
                        if (mf.screenorientation.contains("port")) {
                            myrootview.findViewById(R.id.source_spinner).setVisibility(View.GONE);
                            myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);
                            Spinner s = (Spinner) myrootview.findViewById(R.id.source_spinner);
                            s.setSelection(3, false);
                        }
                        // Dismissal happens only here, after a valid filter has been applied.
                        dial.dismiss();

                    } else {
                        // Each message starts with a newline, so the collected errors show one per
                        // line.
                        MFCommon.NotifyUser(error);
                    }

                }
            });
        }
        catch (Exception ex)
        {
            MFCommon.NotifyUser("FATAL: Cannot show Filter Builder:",getActivity());
            ex.printStackTrace();
        }
    }

    /**
     * Delegates to the Alpha Strike filter dialog when mf.battletechfragment.ascard exists and
     * does nothing otherwise; the returned WHERE fragment reloads the list.
     */
    public void GetASFilter()
    {
           if (mf.battletechfragment.ascard != null) {
           // Both values stay -1 unless mf.constraint is 1, which gives 0 and 0, or 2, which gives
           // 1 and 2; both are passed to the Alpha Strike dialog.
           int shs=-1,ea=-1;
           if (mf.constraint==2) {
               shs=1; ea=2;
           }
           if (mf.constraint==1) {
               shs=0; ea=0;
           }

        mf.battletechfragment.ascard.GetASFilter(getActivity(), mf.mfc, "mechs", shs, ea, new AlphaStrikeCommon.FilterResponse() {
            @Override
            public void HandleResponse(boolean b, String where) {
                RefreshMechlist(where);
                // Same spinner-to-placeholder swap as after the custom filter, so both filter
                // paths leave the portrait header in the same state.
                if (mf.screenorientation.contains("port")) {
                    myrootview.findViewById(R.id.source_spinner).setVisibility(View.GONE);
                    myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);
                    Spinner s = (Spinner) myrootview.findViewById(R.id.source_spinner);
                    s.setSelection(3,false);
                }
             }
        });
           }
    }
    /**
     * Kept so the previous mediator can be detached before a new one is attached to the activity's
     * TabLayout.
     */
    TabLayoutMediator tabMediator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // Detaching first keeps a single mediator linking the TabLayout and pager when this
            // view is created again.
            if (tabMediator != null) tabMediator.detach();
            tabMediator = new TabLayoutMediator(tabLayout, (ViewPager2) getActivity().findViewById(R.id.pager), true, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    // Each tab's text is the pager adapter's page title at that position.
                    tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
                }
            });
            tabMediator.attach();
        }
    }


}

/*
 * Shows a browsable, searchable list of infantry designs read from the database, hosted by an
 * MFInfantry activity whose database, favourites, preferences and screen orientation it reads.
 * onCreateView wires up the category picker (a spinner in portrait, a list otherwise), free-text
 * search, sort column, sort direction and two checkboxes. Each of these ends in SelectCat or
 * DoSearch, which build a SQL condition and hand it to RefreshInfantrylist. RefreshInfantrylist
 * runs the query, refills the one list the adapter shows, and records the condition in lastwhr so
 * that a restored fragment can repeat it. A custom filter dialog and an Alpha Strike filter
 * produce conditions the same way, and the selection and sort fields are saved to and restored
 * from the instance state bundle.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfantryBrowseFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;
    DatabaseHandler db;
    /**
     * Host activity, cast in onCreateView; every database, favourites, preference and orientation
     * lookup below goes through it, so the cast fails if the fragment is hosted by another
     * activity.
     */
    MFInfantry mf;
    /**
     * Category rows in display order. A picker position is used directly as an index into this
     * list, and position 0 is handled as favourites instead of by its stored condition.
     */
    List<mechcategory> infantrycats;
    /**
     * Condition built by the latest SelectCat or DoSearch. It may also hold the marker values
     * nosrc or filter when a category returns one.
     */
    String whr = "";
    SimpleAdapter sa;
    MyAdapter sa2;
    /**
     * The one list bound to sa2 and read by the row click handler. It is cleared and refilled in
     * place; it is only reassigned in onCreateView, together with a new adapter.
     */
    List<MechRecord> allinfantrys;
    /**
     * Raw query result, copied item by item into allinfantrys.
     */
    List<MechRecord> tempinfantrys;
    EditText filterText;
    FastSearchListView listView;
    /**
     * Index into infantrycats of the current category; 0 means favourites.
     */
    int selectedcat;
    /**
     * Position of the last tapped row, -1 until a row is tapped; kept across restores through the
     * bundle.
     */
    int selectedposition;
    /**
     * Either list (a category was picked) or src (a text search ran), and empty on a fresh start.
     * On restore, src makes onCreateView replay lastwhr instead of reloading the category.
     */
    String select_type;
    /**
     * Condition of the last query that returned, set inside RefreshInfantrylist. SelectCat replays
     * it for the nosrc marker, and a restore replays it after a search.
     */
    String lastwhr;
    /**
     * Set by SelectCat, so the restore path in onCreateView does not load the category a second
     * time when a checkbox listener has already loaded it.
     */
    boolean alreadyselected;
    /**
     * ORDER BY text passed to the query, taken from DatabaseHandler.infantryorderbystrs at the
     * sort spinner's position.
     */
    String orderbystr;
    boolean orderby_forward;
    boolean groupvariants;
    boolean officialonly;
    View myrootview;
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Category held before the latest SelectCat. The filter dialog's Cancel button uses it to move
     * the portrait spinner back.
     */
    int oldselectedcat=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from the MenuProvider registered in onCreateView, not by the fragment's own menu
     * callbacks.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mechbrowsefragment, menu);
    }

    /**
     * Favourites and customs select categories 0 and 1; the other two actions open the Alpha
     * Strike and custom filter dialogs. Returns true only for these four ids.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_favs:
                SelectCat(0);
                result = true;
                break;
            case R.id.action_customs:
                SelectCat(1);
                result = true;
                break;
            case R.id.action_asfilter:
                GetASFilter();
                result = true;
                break;
            case R.id.action_filter:
                GetCustomFilter();
                result = true;
                break;
        }
        return result;
    }

    /**
     * Hides the customs action from the menu.
     */
    public void PrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_customs).setVisible(false);
    }

    /**
     * Builds the whole browsing screen and decides what to load first. State comes from the bundle
     * when one is given, otherwise from defaults and two stored preferences. The first list is
     * then category 0 when favourites exist, category 2 when they do not, or, after a restore, the
     * saved search or category replayed.
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.infantrybrowse, container, false);
        myrootview = rootView;
        alreadyselected = false;
        mf = (MFInfantry) getActivity();
        try {
            // The provider is tied to the view's lifecycle and is only active from RESUMED, so its
            // entries go away with this view. Any failure here is printed, and the screen is built
            // without the menu.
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
                    // The handled flag is dropped and false is returned, so the menu host goes on
                    // offering the item to its other handlers.
                    OptionsItemSelected(menuItem);
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mf.mfc.setBG(myrootview);
        listView = rootView.findViewById(R.id.mechlist);
        final AutoCompleteTextView actextView = rootView.findViewById(R.id.searchbox);
        db = mf.db;
        // Fresh start: category 0, sorted by name then variant with the direction forward, and
        // grouping and official-only taken from the stored preferences. Both fall back to false if
        // the preferences cannot be read.
        if (savedInstanceState == null) {
            selectedcat = 0;
            selectedposition = -1;
            select_type = "";
            lastwhr = "";
            orderbystr = "name, varnt";
            ((Spinner) myrootview.findViewById(R.id.browse_orderby)).setSelection(0);
            orderby_forward = true;
            try {
                groupvariants = mf.mfc.get_Preference("pref_groupvariants");
                officialonly = mf.mfc.get_Preference("pref_officialonly");
            } catch (Exception ex) {
                groupvariants = false;
                officialonly = false;
            }
        } else {
            // Restore: all eight values written by onSaveInstanceState are read back under the
            // same keys.
            selectedcat = savedInstanceState.getInt("selectedcat");
            selectedposition = savedInstanceState.getInt("selectedposition");
            select_type = savedInstanceState.getString("select_type");
            lastwhr = savedInstanceState.getString("lastwhr");
            orderbystr = savedInstanceState.getString("orderbystr");
            orderby_forward = savedInstanceState.getBoolean("orderby_forward");
            groupvariants = savedInstanceState.getBoolean("groupvariants");
            officialonly = savedInstanceState.getBoolean("officialonly");
        }
        // The picker shows the category names in infantrycats order, so a picker position is
        // exactly the index that SelectCat expects.
        infantrycats = db.getInfantryCats(true);
        List<String> cats = new ArrayList<>();
        for (int i = 0; i < infantrycats.size(); i++)
            cats.add(infantrycats.get(i).getCatname());
        // Rebuilt here only to decide, near the end, whether to open on favourites; an empty
        // string means there are none.
        String ifavs = mf.mff.RebuildIFavs();
        if (mf.screenorientation.contains("port")) {
            final View catselector = rootView.findViewById(R.id.source_spinner);
            final Spinner spinner = (Spinner) catselector;
            final MechCatAdapter mca = new MechCatAdapter(getActivity(), R.layout.mechcat, cats, 0, R.layout.mechcat_spinner_dropdown_item);
            mca.setDropDownViewResource(R.layout.mechcat_spinner_dropdown_item);
            spinner.setAdapter(mca);
            // Only a restored fragment moves the spinner here. A fresh one is moved to position 2
            // further down when there are no favourites.
            if (savedInstanceState != null)
                spinner.setSelection(selectedcat);
            // Attach the listener after layout so the initial selection does not trigger it
            spinner.post(new Runnable() {
                public void run() {
                    spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapterView, View view, int arg2, long arg3) {
                            int selected = adapterView.getSelectedItemPosition();
                            SelectCat(selected);
                            // Set after SelectCat, marking the list as category-driven so that a
                            // restore reloads the category rather than an old search.
                            select_type = "list";
                            actextView.setText("");
                        }

                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                }
            });
        } else {
            // Landscape shows the categories as an always-visible list; a tap there behaves like a
            // spinner selection.
            ListView lv = rootView.findViewById(R.id.source_listview);
            lv.setAdapter(new MechCatAdapter(getActivity(), R.layout.mechcat, cats, 1, R.layout.mechcat_spinner_dropdown_item));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int clickedposition, long id) {
                    SelectCat(clickedposition);
                    select_type = "list";
                    actextView.setText("");
                }
            });
        }
        allinfantrys = new ArrayList<>();
        allinfantrys.clear();
        // sa2 receives allinfantrys itself. RefreshInfantrylist refills that list and then calls
        // notifyDataSetChanged on this adapter.
        sa2 = new MyAdapter(getActivity(), R.layout.mechlist_item, allinfantrys);
        listView.setAdapter(sa2);
        listView.setTextFilterEnabled(true);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int clickedposition, long arg3) {
                selectedposition = clickedposition;
                // The row's database id and its position go to the activity, which shows the
                // design.
                mf.ShowInfantry(allinfantrys.get(clickedposition).get_id(), clickedposition);
            }
        });
        // Setting up the filter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, db.getInfantryNames(whr, officialonly));
        // Suggestions come from getInfantryNames with whr, which is still empty at this point, and
        // the official-only checkbox refreshes them. Threshold 1 starts suggesting after one typed
        // character.
        actextView.setAdapter(adapter);
        actextView.setThreshold(1);
        actextView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter is handled only on ACTION_DOWN, so the matching key-up does not run a
                // second search.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String searchstr = actextView.getText().toString().toLowerCase();
                    DoSearch(searchstr);
                    return true;
                }
                return false;
            }
        });
        actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Send IME action searches; any other action returns false and keeps its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String searchstr = textView.getText().toString().toLowerCase();
                    DoSearch(searchstr);
                    return true;
                }
                return false;
            }
        });
        // Clearing the box goes back to the current category's list instead of keeping the search
        // results.
        rootView.findViewById(R.id.clearsearch).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                actextView.setText("");
                select_type = "list";
                SelectCat(selectedcat);
            }
        });
        rootView.findViewById(R.id.dosearch).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                String searchstr = actextView.getText().toString().toLowerCase();
                DoSearch(searchstr);
            }
        });
        // Display names and ORDER BY strings are parallel arrays in DatabaseHandler, so one
        // spinner position indexes both.
        final ArrayList<String> orderbylist = new ArrayList<>(Arrays.asList(DatabaseHandler.infantryordernames));
        final Spinner browse_orderby = rootView.findViewById(R.id.browse_orderby);
        browse_orderby.setAdapter(new SmallerDropdownAdapter(getActivity(), R.layout.smallerdropdown_item, orderbylist));
        // As with the category spinner, the listener is attached only after the view has been laid
        // out.
        browse_orderby.post(new Runnable() {
            public void run() {
                browse_orderby.setOnItemSelectedListener(new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long arg3) {
                        // Changing the sort reloads the current category, so any text search in
                        // effect is replaced by the category list.
                        orderbystr = DatabaseHandler.infantryorderbystrs[pos];
                        SelectCat(selectedcat);
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        });
        ((ImageView) rootView.findViewById(R.id.orderby_forward)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow shows arrow_down while orderby_forward is true and arrow_up otherwise;
                // the list is then reloaded in the new direction.
                orderby_forward = !orderby_forward;
                if (orderby_forward) {
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
                } else {
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
                }
                SelectCat(selectedcat);
            }
        });
        // Sets the arrow on first display so it matches a restored direction.
        if (orderby_forward)
            ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
        else
            ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
        CheckBox groupvariantscheckbox = rootView.findViewById(R.id.groupvariants);
        groupvariantscheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Grouping variants changes the query itself, so the current category is loaded
                // again.
                groupvariants = b;
                SelectCat(selectedcat);
            }
        });
        CheckBox officialonlycheckbox = rootView.findViewById(R.id.officialonly);
        officialonlycheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The guard skips all work when setChecked below sets the box to the value the
                // field already holds. Otherwise the suggestion names are reloaded with the nosrc
                // marker as their condition, followed by the current category.
                if (officialonly != b) {
                    officialonly = b;
                    List<String> newlist = db.getInfantryNames("nosrc", officialonly);
                    adapter.clear();
                    for (String itm : newlist) {
                        adapter.add(itm);
                    }
                    adapter.notifyDataSetChanged();
                    SelectCat(selectedcat);
                }
            }
        });
        // setChecked only notifies when the state actually changes. For grouping, a change reloads
        // the category and sets alreadyselected; the official-only listener finds the field
        // already equal to the new state and does nothing.
        groupvariantscheckbox.setChecked(groupvariants);
        officialonlycheckbox.setChecked(officialonly);
        if (savedInstanceState != null) {
            // A search is restored by replaying lastwhr. Otherwise the saved category is loaded,
            // unless a checkbox listener has just loaded it.
            if (select_type.equals("src") && (lastwhr != null)) {
                RefreshInfantrylist(lastwhr);
            } else {
                if (!alreadyselected) {
                    SelectCat(selectedcat);
                }
            }
        }
        // On a fresh start the list opens on favourites when there are any, and otherwise on
        // category 2 with the portrait spinner moved to match.
        if (savedInstanceState == null && ifavs.length() > 0)
            SelectCat(0);
        else if (savedInstanceState == null) {
            SelectCat(2);
            if (mf.screenorientation.contains("port")) {
                ((Spinner) rootView.findViewById(R.id.source_spinner)).setSelection(2);
            }
        }
        if (mf.screenorientation.contains("port")) {
            // The placeholder stands in for the spinner after a dialog filter. Tapping it shows
            // the spinner again and opens its dropdown at once.
            rootView.findViewById(R.id.source_placeholder).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    myrootview.findViewById(R.id.source_spinner).setVisibility(View.VISIBLE);
                    myrootview.findViewById(R.id.source_placeholder).setVisibility(View.GONE);
                    ((Spinner) myrootview.findViewById(R.id.source_spinner)).performClick();
                }
            });
        }
        return rootView;
    }

    /**
     * Matches the text in four columns. Callers lowercase it and the query lowercases the columns,
     * so matching ignores case. Empty text leaves the list unchanged, but it still hides the
     * keyboard and marks the view as a search.
     */
    public void DoSearch(String searchstr) {
        if (searchstr.length() > 0) {
            // Escape quotes so the search text stays inside the SQL literals
            searchstr = searchstr.replace("'", "''");
            // ORs a substring LIKE over four columns, e.g. the text mk gives (lower(name) like
            // '%mk%') or (lower(varnt) like '%mk%') or the same on platoon_type and affiliation.
            whr = "(lower(name) like '%" + searchstr + "%') or (lower(varnt) like '%" + searchstr + "%') or (lower(platoon_type) like '%" + searchstr + "%') or (lower(affiliation) like '%" + searchstr + "%')";
            RefreshInfantrylist(whr);
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard if it is showing.
        imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
        // Set to src even when the text was empty. A restore then replays lastwhr, which at that
        // point still holds the condition of the previous list.
        select_type = "src";
    }

    /**
     * Writes the eight keys that onCreateView reads back; any exception while writing is ignored.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putInt("selectedcat", selectedcat);
            savedInstanceState.putInt("selectedposition", selectedposition);
            savedInstanceState.putString("select_type", select_type);
            savedInstanceState.putString("lastwhr", lastwhr);
            savedInstanceState.putString("orderbystr", orderbystr);
            savedInstanceState.putBoolean("orderby_forward", orderby_forward);
            savedInstanceState.putBoolean("groupvariants", groupvariants);
            savedInstanceState.putBoolean("officialonly", officialonly);
        } catch (Exception e) {
        }
    }

    /**
     * Turns a category index into a condition and loads it. Category 0 builds an id list from the
     * favourites string, and every other index takes its category's stored condition. Two marker
     * values get special handling: nosrc repeats the last query when there was one, and filter
     * opens the custom filter dialog instead of loading. An index outside infantrycats throws.
     */
    public void SelectCat(int catid) {
        // Remembered before being overwritten, so that Cancel in the filter dialog can restore the
        // spinner.
        oldselectedcat=selectedcat;
        selectedcat = catid;
        alreadyselected = true;
        if (catid != 0) {
            whr = infantrycats.get(catid).getWhr();
        } else {
            // Favourites
            String ifavs = mf.mff.RebuildIFavs();
            if (ifavs.length() > 0) {
                // e.g. the favourites string 12,40 gives id in (12,40).
                whr = "id in (" + ifavs + ")";
            } else {
                // With no favourites, the fixed condition (id<0) is used instead of an id list.
                whr = "(id<0)";
            }
        }
        if ((!whr.equals("nosrc")) && (!whr.equals("filter"))) {
            RefreshInfantrylist(whr);
        }
        // With nosrc and no earlier query, nothing is loaded and the list keeps its current
        // contents.
        if (whr.equals("nosrc") && (lastwhr.length() > 0)) {
            RefreshInfantrylist(lastwhr);
        }
        if (whr.equals("filter"))
            GetCustomFilter();
    }

    /**
     * Loads the designs matching whr into allinfantrys and shows a count. The list is hidden and
     * the progress bar shown while the query runs. runOnUiThread runs the body at once when called
     * on the UI thread and queues it otherwise.
     */
    public void RefreshInfantrylist(String whr) {
        myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
        final String whr2 = whr;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.setVisibility(View.GONE);
                    String s = "";
                    allinfantrys.clear();
                    // The fourth argument is true only when official-only is off and the activity
                    // is either not in selector mode or in vrs selector mode.
                    tempinfantrys = db.getInfantrys(whr2, mf.mff.getIFavourites(), orderbystr, !officialonly && (!mf.selectormode || mf.vrsselectormode), orderby_forward, groupvariants, mf.dontshowinvalid);
                    // lastwhr changes only after the query returns, so a failing query leaves the
                    // previous condition in place for the next replay.
                    lastwhr = whr2;
                    for (final MechRecord mr : tempinfantrys) {
                        allinfantrys.add(mr);
                    }
                    sa2.notifyDataSetChanged();
                    // Plural suffix, e.g. 1 gives 1 Design, while 0 gives 0 Designs and 7 gives 7
                    // Designs.
                    if (allinfantrys.size() != 1)
                        s = "s";
                    try {
                        MFCommon.NotifyUser_Short(String.valueOf(allinfantrys.size()) + " Design" + s);
                    } catch (Exception e) {
                        // No big deal
                    }
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sa2.notifyDataSetChanged();
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets the favourite value of the row at position and redraws the list. A position outside the
     * list, or any other error, is ignored.
     */
    public void setStar(int position, int val) {
        try {
            if (allinfantrys != null) allinfantrys.get(position).set_fav(val);
            sa2.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a dialog of optional criteria, prefilled from stored preferences. OK checks every
     * numeric field, stores all inputs back into preferences and loads the joined conditions; if a
     * check fails, the dialog stays open and lists the messages. Cancel only moves the portrait
     * spinner back to oldselectedcat. Any exception while building the dialog shows a fatal
     * message instead.
     */
    public void GetCustomFilter() {
        try {
            final View filter = LayoutInflater.from(getActivity()).inflate(R.layout.infantryfilter, null);
            AlertDialog.Builder infldialogBuilder = MFCommon.getDialogBuilder(getActivity());
            infldialogBuilder.setTitle("Define Filter");
            // FAVOURITES
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.favsonly), mf.mfc.get_Preference("filter_favsonly"));
            // SOURCE
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.source), mf.mfc.get_Preference("filter_source"));
            List<IdValuePair> sourcelist = DatabaseHandler.getGeneralAdapter_with_ID("SELECT ms.mul_source_id,source_name||'('||REPLACE(ms.source_desc,'&amp;','&')||')' as sourcename  FROM mul_sources ms,mul_units_sources mus, mul_units mu WHERE (ms.mul_source_id NOT IN (192)) AND (mu.mf_id>0) AND (mu.mf_type='I') AND (mu.mul_id=mus.mul_id) AND (mus.mul_source_id=ms.mul_source_id) GROUP BY ms.mul_source_id ORDER BY ms.source_name");
            MFDatabaseHelper.SetCustomSpinner_w_Datasource("", filter.findViewById(R.id.sourceid), mf.mfc.get_PreferenceString("filter_sourceid"), sourcelist, getActivity());
            // ERA
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.era), mf.mfc.get_Preference("filter_era"));
            // Eras are listed by start date, each labelled as name (from-to), with three era ids
            // excluded.
            List<IdValuePair> erafilterlist = DatabaseHandler.getGeneralAdapter_with_ID("SELECT mul_era_id,mul_era||' ('||date_from||'-'||date_to||')' as mul_eraname FROM mul_eras WHERE mul_era_id not IN (251,12,16) ORDER BY date_from");
            MFDatabaseHelper.SetCustomSpinner_w_Datasource("", filter.findViewById(R.id.eraid), mf.mfc.get_PreferenceString("filter_eraid"), erafilterlist, getActivity());
            // Production_Dates
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.introductiondate), mf.mfc.get_Preference("filter_introductiondate"));
            ((TextView) filter.findViewById(R.id.introductiondatemin)).setText(mf.mfc.get_PreferenceString("filter_introductiondatemin"));
            ((TextView) filter.findViewById(R.id.introductiondatemax)).setText(mf.mfc.get_PreferenceString("filter_introductiondatemax"));
            // WEIGHT
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.mass), mf.mfc.get_Preference("ifilter_mass"));
            ((TextView) filter.findViewById(R.id.massmin)).setText(mf.mfc.get_PreferenceString("ifilter_massmin"));
            ((TextView) filter.findViewById(R.id.massmax)).setText(mf.mfc.get_PreferenceString("ifilter_massmax"));
            // TECHBASE
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.techbase), mf.mfc.get_Preference("ifilter_techbase"));
            // Tech base labels are later matched as substrings of the tech column, so Clan matches
            // any tech value that contains Clan.
            List<String> ttl = new ArrayList<String>();
            ttl.add("Inner Sphere");
            ttl.add("Clan");
            ttl.add("Mixed Tech");
            MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.techbaseid), mf.mfc.get_PreferenceString("ifilter_techbaseid"), ttl, getActivity());
            // FACTION
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.faction), mf.mfc.get_Preference("ifilter_faction"));
            // Faction choices are the distinct non-null affiliations in the infantrys table.
            MFDatabaseHelper.SetCustomSpinner_w_Datasource("SELECT affiliation FROM infantrys WHERE (affiliation is not null) GROUP BY affiliation;", filter.findViewById(R.id.factionid), mf.mfc.get_PreferenceString("ifilter_factionid"), getActivity());
            // BV2
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.bv2), mf.mfc.get_Preference("ifilter_bv2"));
            ((TextView) filter.findViewById(R.id.bv2min)).setText(mf.mfc.get_PreferenceString("ifilter_bv2min"));
            ((TextView) filter.findViewById(R.id.bv2max)).setText(mf.mfc.get_PreferenceString("ifilter_bv2max"));
            // BV1
            MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.bv1), mf.mfc.get_Preference("ifilter_bv1"));
            ((TextView) filter.findViewById(R.id.bv1min)).setText(mf.mfc.get_PreferenceString("ifilter_bv1min"));
            ((TextView) filter.findViewById(R.id.bv1max)).setText(mf.mfc.get_PreferenceString("ifilter_bv1max"));
            infldialogBuilder.setView(filter);
            infldialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (mf.screenorientation.contains("port")) {
                        ((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(oldselectedcat,false);
                    }
                }
            });
            infldialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            final AlertDialog dial = infldialogBuilder.create();
            // The dialog is shown before its OK button is fetched below, because AlertDialog
            // creates its buttons when it is shown.
            dial.show();
            dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });
            // Replace the OK handler so the dialog stays open on validation errors
            dial.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every numeric field is checked whether or not its section is ticked, so an
                    // invalid number in an unticked section still blocks OK. Blank fields keep the
                    // wide defaults.
                    StringBuilder errormsg = new StringBuilder();
                    String filterstr = "";
                    boolean isok = true;
                    int masssrc_min = 0;
                    // e.g. a minimum of 30 with a maximum of 20 adds Minimum tonnage is larger
                    // than maximum, while a blank maximum keeps 9999999 so that any minimum
                    // passes.
                    int masssrc_max = 9999999;
                    // Mass
                    if (((TextView) filter.findViewById(R.id.massmin)).getText().length() > 0) {
                        try {
                            masssrc_min = Integer.parseInt(((TextView) filter.findViewById(R.id.massmin)).getText().toString());
                        } catch (Exception ex) {
                            errormsg.append("\nMinimum tonnage invalid");
                            isok = false;
                        }
                    }
                    if (((TextView) filter.findViewById(R.id.massmax)).getText().length() > 0) {
                        try {
                            masssrc_max = Integer.parseInt(((TextView) filter.findViewById(R.id.massmax)).getText().toString());
                        } catch (Exception ex) {
                            errormsg.append("\nMaximum tonnage invalid");
                            isok = false;
                        }
                    }
                    if (masssrc_min > masssrc_max) {
                        errormsg.append("\nMinimum tonnage is larger than maximum");
                        isok = false;
                    }
                    // Tonnage also rejects a negative minimum, e.g. -5.
                    if (masssrc_min < 0) {
                        errormsg.append("\nMinimum tonnage cannot be smaller than 0");
                        isok = false;
                    }
                    // Introduction date
                    int erasrc_min = 0;
                    int erasrc_max = 9999;
                    if (((TextView) filter.findViewById(R.id.introductiondatemin)).getText().length() > 0) {
                        try {
                            erasrc_min = Integer.parseInt(((TextView) filter.findViewById(R.id.introductiondatemin)).getText().toString());
                        } catch (Exception ex) {
                            errormsg.append("\nMinimum date invalid");
                            isok = false;
                        }
                    }
                    if (((TextView) filter.findViewById(R.id.introductiondatemax)).getText().length() > 0) {
                        try {
                            erasrc_max = Integer.parseInt(((TextView) filter.findViewById(R.id.introductiondatemax)).getText().toString());
                        } catch (Exception ex) {
                            errormsg.append("\nMaximum date invalid");
                            isok = false;
                        }
                    }
                    if (erasrc_min > erasrc_max) {
                        errormsg.append("\nMinimum date is larger than maximum");
                        isok = false;
                    }
                    // BV1
                    int bv1min = 0;
                    int bv1max = 9999;
                    if (((TextView) filter.findViewById(R.id.bv1min)).getText().length() > 0) {
                        try {
                            bv1min = Integer.parseInt(((TextView) filter.findViewById(R.id.bv1min)).getText().toString());
                        } catch (Exception ex) {
                            errormsg.append("\nMinimum BV1 invalid");
                            isok = false;
                        }
                    }
                    if (((TextView) filter.findViewById(R.id.bv1max)).getText().length() > 0) {
                        try {
                            bv1max = Integer.parseInt(((TextView) filter.findViewById(R.id.bv1max)).getText().toString());
                        } catch (Exception ex) {
                            errormsg.append("\nMaximum BV1 invalid");
                            isok = false;
                        }
                    }
                    if (bv1min > bv1max) {
                        errormsg.append("\nMinimum BV1 is larger than maximum");
                        isok = false;
                    }
                    // BV2
                    int bv2min = 0;
                    int bv2max = 9999;
                    if (((TextView) filter.findViewById(R.id.bv2min)).getText().length() > 0) {
                        try {
                            bv2min = Integer.parseInt(((TextView) filter.findViewById(R.id.bv2min)).getText().toString());
                        } catch (Exception ex) {
                            errormsg.append("\nMinimum BV2 invalid");
                            isok = false;
                        }
                    }
                    if (((TextView) filter.findViewById(R.id.bv2max)).getText().length() > 0) {
                        try {
                            bv2max = Integer.parseInt(((TextView) filter.findViewById(R.id.bv2max)).getText().toString());
                        } catch (Exception ex) {
                            errormsg.append("\nMaximum BV2 invalid");
                            isok = false;
                        }
                    }
                    if (bv2min > bv2max) {
                        errormsg.append("\nMinimum BV2 is larger than maximum");
                        isok = false;
                    }
                    // EXIT
                    if (isok) {
                        // Favourite ids are joined with commas, e.g. 12 and 40 give AND (id IN
                        // (12,40)). With no favourites no clause is added, so the box does not
                        // narrow the list in that case.
                        if (((CheckBox) filter.findViewById(R.id.favsonly)).isChecked()) {
                            List<String> ifavs = mf.mff.getIFavourites();
                            if (ifavs != null) {
                                if (ifavs.size() > 0) {
                                    // There are favourites
                                    String favwhr = "";
                                    for (String variantid : ifavs) {
                                        favwhr += "," + variantid;
                                    }
                                    // Drops the leading comma left by the join loop.
                                    if (favwhr.length() > 0) {
                                        favwhr = favwhr.substring(1);
                                    }
                                    favwhr = " AND (id IN (" + favwhr;
                                    favwhr += "))";
                                    filterstr += favwhr;
                                }
                            }
                        }
                        // Each section stores its checkbox and inputs whether it is ticked or not,
                        // so the dialog reopens with the last entries.
                        mf.mfc.set_Preference("filter_favsonly", ((CheckBox) filter.findViewById(R.id.favsonly)).isChecked());
                        if (((CheckBox) filter.findViewById(R.id.source)).isChecked()) {
                            // The spinner position picks the source id from sourcelist, while the
                            // preference stores the visible label.
                            filterstr += " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_sources ms,mul_units_sources mus WHERE mu.mf_type = 'I' AND mu.mul_id = mus.mul_id AND mus.mul_source_id = ms.mul_source_id AND ms.mul_source_id = " + sourcelist.get(((Spinner) filter.findViewById(R.id.sourceid)).getSelectedItemPosition()).getId() + "))";
                        }
                        mf.mfc.set_PreferenceString("filter_sourceid", ((Spinner) filter.findViewById(R.id.sourceid)).getSelectedItem().toString());
                        mf.mfc.set_Preference("filter_source", ((CheckBox) filter.findViewById(R.id.source)).isChecked());
                        if (((CheckBox) filter.findViewById(R.id.era)).isChecked()) {
                            filterstr += " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_eras me,mul_units_eras mue WHERE mu.mf_type = 'I' AND mu.mul_id = mue.mul_id AND mue.mul_era_id = me.mul_era_id AND me.mul_era_id = " + erafilterlist.get(((Spinner) filter.findViewById(R.id.eraid)).getSelectedItemPosition()).getId() + "))";
                        }
                        mf.mfc.set_PreferenceString("filter_eraid", ((Spinner) filter.findViewById(R.id.eraid)).getSelectedItem().toString());
                        mf.mfc.set_Preference("filter_era", ((CheckBox) filter.findViewById(R.id.era)).isChecked());
                        if (((CheckBox) filter.findViewById(R.id.introductiondate)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.introductiondatemin)).getText().length() > 0) {
                                // Date limits apply only for fields that are not blank, each as an
                                // id subquery on mu.intro of infantry units.
                                filterstr += " AND (id IN (SELECT mu.mf_id FROM mul_units mu WHERE mu.mf_type = 'I' AND mu.intro >= " + erasrc_min + "))";
                            }
                            if (((TextView) filter.findViewById(R.id.introductiondatemax)).getText().length() > 0) {
                                filterstr += " AND (id IN (SELECT mu.mf_id FROM mul_units mu WHERE mu.mf_type = 'I' AND mu.intro <= " + erasrc_max + "))";
                            }
                        }
                        mf.mfc.set_PreferenceString("filter_introductiondatemin", ((TextView) filter.findViewById(R.id.introductiondatemin)).getText().toString());
                        mf.mfc.set_PreferenceString("filter_introductiondatemax", ((TextView) filter.findViewById(R.id.introductiondatemax)).getText().toString());
                        mf.mfc.set_Preference("filter_introductiondate", ((CheckBox) filter.findViewById(R.id.introductiondate)).isChecked());
                        if (((CheckBox) filter.findViewById(R.id.mass)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.massmin)).getText().length() > 0) {
                                filterstr += " and (mass>=" + masssrc_min + ")";
                            }
                            if (((TextView) filter.findViewById(R.id.massmax)).getText().length() > 0) {
                                filterstr += " and (mass<=" + masssrc_max + ")";
                            }
                        }
                        mf.mfc.set_PreferenceString("ifilter_massmin", ((TextView) filter.findViewById(R.id.massmin)).getText().toString());
                        mf.mfc.set_PreferenceString("ifilter_massmax", ((TextView) filter.findViewById(R.id.massmax)).getText().toString());
                        mf.mfc.set_Preference("ifilter_mass", ((CheckBox) filter.findViewById(R.id.mass)).isChecked());
                        if (((CheckBox) filter.findViewById(R.id.techbase)).isChecked()) {
                            // The chosen label is matched with LIKE, so a single clause can match
                            // several tech values.
                            filterstr += " and (tech like '%" + ((Spinner) filter.findViewById(R.id.techbaseid)).getSelectedItem().toString() + "%')";
                        }
                        mf.mfc.set_PreferenceString("ifilter_techbaseid", ((Spinner) filter.findViewById(R.id.techbaseid)).getSelectedItem().toString());
                        mf.mfc.set_Preference("ifilter_techbase", ((CheckBox) filter.findViewById(R.id.techbase)).isChecked());
                        if (((CheckBox) filter.findViewById(R.id.faction)).isChecked()) {
                            // Quotes in the faction name are doubled to keep it inside the SQL
                            // literal.
                            filterstr += " and (affiliation='" + ((Spinner) filter.findViewById(R.id.factionid)).getSelectedItem().toString().replace("'", "''") + "')";
                        }
                        mf.mfc.set_PreferenceString("ifilter_factionid", ((Spinner) filter.findViewById(R.id.factionid)).getSelectedItem().toString());
                        mf.mfc.set_Preference("ifilter_faction", ((CheckBox) filter.findViewById(R.id.faction)).isChecked());
                        if (((CheckBox) filter.findViewById(R.id.bv2)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.bv2min)).getText().length() > 0) {
                                filterstr += " and (bv2>=" + bv2min + ")";
                            }
                            if (((TextView) filter.findViewById(R.id.bv2max)).getText().length() > 0) {
                                filterstr += " and (bv2<=" + bv2max + ")";
                            }
                        }
                        mf.mfc.set_PreferenceString("ifilter_bv2min", ((TextView) filter.findViewById(R.id.bv2min)).getText().toString());
                        mf.mfc.set_PreferenceString("ifilter_bv2max", ((TextView) filter.findViewById(R.id.bv2max)).getText().toString());
                        mf.mfc.set_Preference("ifilter_bv2", ((CheckBox) filter.findViewById(R.id.bv2)).isChecked());
                        if (((CheckBox) filter.findViewById(R.id.bv1)).isChecked()) {
                            if (((TextView) filter.findViewById(R.id.bv1min)).getText().length() > 0) {
                                filterstr += " and (bv>=" + bv1min + ")";
                            }
                            if (((TextView) filter.findViewById(R.id.bv1max)).getText().length() > 0) {
                                filterstr += " and (bv<=" + bv1max + ")";
                            }
                        }
                        mf.mfc.set_PreferenceString("ifilter_bv1min", ((TextView) filter.findViewById(R.id.bv1min)).getText().toString());
                        mf.mfc.set_PreferenceString("ifilter_bv1max", ((TextView) filter.findViewById(R.id.bv1max)).getText().toString());
                        mf.mfc.set_Preference("ifilter_bv1", ((CheckBox) filter.findViewById(R.id.bv1)).isChecked());
                        // Strip the leading " AND "
                        if (filterstr.length() > 3)
                            filterstr = filterstr.substring(5);
                        // Every clause starts with a five-character AND or and, so the strip turns
                        // e.g. ' and (mass>=10)' into (mass>=10). When no clause was added, the
                        // condition passed on is empty.
                        RefreshInfantrylist(filterstr);
                        // In portrait the spinner is hidden behind the placeholder and reset to
                        // position 2 without animation. Tapping the placeholder brings it back.
                        if (mf.screenorientation.contains("port")) {
                            myrootview.findViewById(R.id.source_spinner).setVisibility(View.GONE);
                            myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);
                            ((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(2,false);
                        }
                        dial.dismiss();
                    } else {
                        // The message holds one line per failed check, each starting with a
                        // newline.
                        MFCommon.NotifyUser(errormsg.toString(), getActivity());
                    }
                }
            });
        } catch (Exception ex) {
            MFCommon.NotifyUser("FATAL: Cannot show Filter Builder:", getActivity());
        }
    }

    /**
     * Delegates to the Alpha Strike card's filter dialog for the infantrys table when that card
     * exists; otherwise the action does nothing. The returned condition is loaded directly, and in
     * portrait the spinner is hidden behind the placeholder and set to position 3.
     */
    public void GetASFilter() {
        if (mf.battletechfragment.ascard != null)
            mf.battletechfragment.ascard.GetASFilter(getActivity(), mf.mfc, "infantrys", -1, -1, new AlphaStrikeCommon.FilterResponse() {
                @Override
                public void HandleResponse(boolean success, String filterstring) {
                    RefreshInfantrylist(filterstring);
                    if (mf.screenorientation.contains("port")) {
                        myrootview.findViewById(R.id.source_spinner).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);
                        ((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(3,false);
                    }
                }
            });
    }

    /**
     * transient keeps the mediator out of Java serialization of this Serializable fragment;
     * onViewCreated builds it again.
     */
    transient TabLayoutMediator tabMediator;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Link the TabLayout and the ViewPager2 together and set the tab titles
        TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout);
        // Nothing is linked when the activity has no tab layout.
        if (tabLayout != null) {
            // Any mediator from an earlier view is detached first, so only one is attached to the
            // tab layout at a time.
            if (tabMediator != null) tabMediator.detach();
            // autoRefresh true makes the mediator rebuild the tabs when the pager adapter's data
            // changes. Tab titles come from the activity's pager adapter.
            tabMediator = new TabLayoutMediator(tabLayout, (ViewPager2) getActivity().findViewById(R.id.pager),
                    true, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
                }
            });
            tabMediator.attach();
        }
    }
}

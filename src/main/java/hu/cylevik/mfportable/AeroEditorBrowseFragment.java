/*
 * Shows a sortable, searchable list of aero designs inside the editor activity and passes list,
 * context-menu and options-menu actions to that activity. onCreateView restores or initialises the
 * browse state, wires the order spinner, the direction button and the search box, and then loads
 * the list. Every load ends in RefreshAerolist, which queries the database with a where clause and
 * refills allaeros, the same list object the adapter shows. SelectCat builds the clause for a
 * category and DoSearch builds one from search text; both record the mode in select_type, so
 * onSaveInstanceState and a later onCreateView can replay the last load. The tab mediator is
 * attached for each view and detached when that view is destroyed.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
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
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.Iterator;
import java.util.List;

public class AeroEditorBrowseFragment extends Fragment implements Serializable {

    public AeroEditorBrowseFragment() {
    }

    private static final long serialVersionUID = 1L;
    public static final String ARG_SECTION_NUMBER = "section_number";
    FastSearchListView listView;
    SimpleAdapter sa;
    /**
     * With selectedcat 0, SelectCat loads the favourites clause, and with any other value it loads
     * the "custom" clause. selectedposition is the last tapped row and stays -1 until a row is
     * tapped.
     */
    int selectedcat, selectedposition;
    /**
     * select_type is "src" after a search, "list" after the search is cleared and "" on a fresh
     * start. lastwhr is the clause of the last successful load. orderbystr is either an entry of
     * DatabaseHandler.orderbystrs or the default "name, varnt".
     */
    String select_type, lastwhr, orderbystr;
    boolean orderby_forward;
    /**
     * allaeros is the list instance handed to sa2, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one. tempaeros holds the raw
     * query result.
     */
    List<MechRecord> allaeros, tempaeros;
    View myrootview;
    DatabaseHandler db;
    MyEditorAdapter sa2;
    /**
     * SelectCat sets this, and the restore path checks it so that a category load is not repeated.
     */
    boolean alreadyselected;
    MFAeroEditor mf;
    /**
     * whr is the clause most recently built by SelectCat or DoSearch. storedwhr is the clause most
     * recently passed to RefreshAerolist, set before its query runs.
     */
    String whr = "";
    String storedwhr = "";
    EditText filterText;
    /**
     * Created in onViewCreated and detached and cleared in onDestroyView, so it lives only as long
     * as this fragment's view.
     */
    private TabLayoutMediator tabLayoutMediator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myrootview = inflater.inflate(R.layout.aeroeditorbrowse, container,
                false);

        alreadyselected = false;

        // The host activity is assumed to be MFAeroEditor; any other host fails here with a
        // ClassCastException.
        mf = (MFAeroEditor) getActivity();
        try {
            // The provider is bound to the view lifecycle at RESUMED, so its items show only while
            // this fragment is resumed and the provider is removed along with the view. A failure
            // here is only logged, so the list is still built.
            requireActivity().addMenuProvider(
                    new MenuProvider() {
                        @Override
                        public void onCreateMenu(@NonNull Menu menu,
                                @NonNull MenuInflater menuInflater) {
                            CreateOptionsMenu(menu, menuInflater);
                        }

                        @Override
                        public boolean onMenuItemSelected(
                                @NonNull MenuItem menuItem) {
                            // The result of OptionsItemSelected is discarded and false is
                            // returned, which tells the menu host that the item was not consumed.
                            OptionsItemSelected(menuItem);
                            return false;
                        }

                        @Override
                        public void onPrepareMenu(@NonNull Menu menu) {

                        }
                    }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e3) {
            e3.printStackTrace();
        }


        // Without a loaded aero this returns the bare layout, with listView and every listener
        // left unset and browsefragment_active not set; that is why onResume checks listView for
        // null.
        if (mf.aero == null) {
            mf.mfc.ShowDialog(
                    "FATAL Error AE-C1: Please contact support if this error persists",
                    "error");
            return myrootview;
        }

        mf.mfc.setBG(myrootview);

        listView = (FastSearchListView) myrootview.findViewById(R.id.aerolist);

        final AutoCompleteTextView actextView = ((AutoCompleteTextView) myrootview
                .findViewById(R.id.searchbox));

        db = MFAeroEditor.db;

        // A fresh start uses category 1, which loads the "custom" clause, with no selected row, no
        // search mode, ordering by "name, varnt" and the forward direction.
        if (savedInstanceState == null) {
            selectedcat = 1;
            selectedposition = -1;
            select_type = "";
            lastwhr = "";
            orderbystr = "name, varnt";
            orderby_forward = true;
        } else {
            selectedcat = savedInstanceState.getInt("selectedcat");
            selectedposition = savedInstanceState.getInt("selectedposition");
            select_type = savedInstanceState.getString("select_type");
            lastwhr = savedInstanceState.getString("lastwhr");
            orderbystr = savedInstanceState.getString("orderbystr");
            orderby_forward = savedInstanceState
                    .getBoolean("orderby_forward");
        }

        // Rebuilds the favourites before the first load; SelectCat rebuilds them again for
        // category 0 and uses the id list it returns.
        mf.mff.RebuildFavs();

        allaeros = new ArrayList<MechRecord>();
        allaeros.clear();

        // The adapter keeps a reference to allaeros, which starts empty; rows appear only after
        // RefreshAerolist fills it.
        sa2 = new MyEditorAdapter(getActivity(), R.layout.mechlist_item,
                allaeros);
        listView.setAdapter(sa2);
        listView.setTextFilterEnabled(true);
        listView.setItemsCanFocus(false);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The row position indexes allaeros directly, so the rows must stay in the same
                // order as allaeros.
                selectedposition = position;
                mf.OpenAero(allaeros.get(position).get_id(), 0);
            }
        });

        ArrayList<String> orderlist = new ArrayList<String>(
                Arrays.asList(DatabaseHandler.ordernames));

        final Spinner browse_orderby = (Spinner) myrootview
                .findViewById(R.id.browse_orderby);

        browse_orderby.setAdapter(new SmallerDropdownAdapter(getActivity(),
                R.layout.smallerdropdown_item, orderlist));
        // The listener is attached in a posted runnable, after the rest of this setup has run.
        // Each choice takes the order string at the same index as the displayed name, so
        // ordernames and orderbystrs must stay parallel. The choice then reloads the current
        // category, which also drops any active search results.
        browse_orderby.post(new Runnable() {
            @Override
            public void run() {
                browse_orderby
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int pos, long id) {
                                orderbystr = DatabaseHandler.orderbystrs[pos];
                                SelectCat(selectedcat);
                            }

                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
            }

        });

        ImageView forwardbutt = (ImageView) myrootview
                .findViewById(R.id.orderby_forward);
        forwardbutt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orderby_forward = orderby_forward ^ true; // negate "orderby_forward"
                // A down arrow marks forward order and an up arrow reverse; the icon is
                // initialised with the same mapping below.
                if (orderby_forward) {
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward))
                            .setImageResource(R.drawable.arrow_down);
                } else {
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward))
                            .setImageResource(R.drawable.arrow_up);
                }
                // Reloads the category and not the last search, so changing direction drops any
                // search results.
                SelectCat(selectedcat);
            }
        });

        // initialize the sort direction icon
        if (orderby_forward) {
            ((ImageView) myrootview.findViewById(R.id.orderby_forward))
                    .setImageResource(R.drawable.arrow_down);
        } else {
            ((ImageView) myrootview.findViewById(R.id.orderby_forward))
                    .setImageResource(R.drawable.arrow_up);
        }

        // Suggestions are read once here, so designs added later are not suggested until the view
        // is created again.
        actextView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,
                db.getAeroNames("custom", false)));

        // Enter, the keyboard's search action and the search button all run DoSearch with
        // lower-cased text.
        actextView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press runs one search; the matching
                // key-up returns false.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String srchtxt = actextView.getText().toString()
                            .toLowerCase();
                    DoSearch(srchtxt);
                    return true;
                }
                return false;
            }
        });

        actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String srchtxt = v.getText().toString()
                            .toLowerCase();
                    DoSearch(srchtxt);
                    handled = true;
                }
                return handled;
            }
        });

        View clearsearchbutton = myrootview
                .findViewById(R.id.clearsearch);
        clearsearchbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing also leaves search mode and reloads the current category.
                actextView.setText("");
                select_type = "list";
                SelectCat(selectedcat);
            }
        });

        View searchbutton = myrootview
                .findViewById(R.id.dosearch);
        searchbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String srchtxt = actextView.getText().toString()
                        .toLowerCase();
                DoSearch(srchtxt);
            }
        });

        // On restore, a saved search is replayed from its clause; otherwise the saved category is
        // reloaded.
        if (savedInstanceState != null) {
            if (select_type.equals("src") && (lastwhr != null))
                RefreshAerolist(lastwhr);
            else
                if (!alreadyselected)
                    SelectCat(selectedcat);
        }

        if (savedInstanceState == null) {
            SelectCat(1);
        }

        myrootview.findViewById(R.id.message_sync).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        mf.RefreshCustomAeros();
                    }
                });

        // Reached only when the early return above was not taken.
        mf.browsefragment_active = true;
        return myrootview;
    }

    /**
     * Lower-cased text is matched against lower() of each column, so the search ignores case.
     * Empty text leaves the list as it is but still hides the keyboard and switches to search
     * mode.
     */
    public void DoSearch(final String srchtxtlow) {

        if (srchtxtlow.length() > 0) {
            // escape quotes so the search text stays inside the SQL literals
            String safetxt = srchtxtlow.replace("'", "''");
            // For the input mk'2 the clause becomes ((lower(name) like '%mk''2%') or (lower(varnt)
            // like '%mk''2%') or ... ) and (id>100000). The id condition is added to every search
            // whatever the text.
            whr = "((lower(name) like '%" + safetxt
                    + "%')";
            whr += " or (lower(varnt) like '%" + safetxt + "%')";
            whr += " or (lower(tech) like '%" + safetxt + "%')";
            whr += " or (lower(vesseltype) like '%" + safetxt + "%')";
            whr += ") and (id>100000)";
            RefreshAerolist(whr);
        }
        // hide the virtual keyboard
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
        // Set even when the text is empty, so a later restore takes the search branch with
        // whatever lastwhr holds.
        select_type = "src";
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        try {
            // These keys must match the names read back in onCreateView. Any exception while
            // storing them is swallowed.
            savedInstanceState.putInt("selectedcat", selectedcat);
            savedInstanceState.putInt("selectedposition", selectedposition);
            savedInstanceState.putString("select_type", select_type);
            savedInstanceState.putString("lastwhr", lastwhr);
            savedInstanceState.putString("orderbystr", orderbystr);
            savedInstanceState.putBoolean("orderby_forward",
                    orderby_forward);
        } catch (Exception e) {
        }
    }

    /**
     * Marks newcat as the selected category and loads it: 0 loads the current favourites and any
     * other value the "custom" clause.
     */
    public void SelectCat(int newcat) {

        selectedcat = newcat;
        alreadyselected = true;

        if (newcat != 0) {
            whr = "custom";
        } else {
            String ids = mf.mff.RebuildFavs();
            // If RebuildFavs returns 12,15, the clause is "id in (12,15)". An empty result uses
            // "id<0" instead, so the query never gets an empty in-list.
            if (ids.length() > 0)
                whr = "id in (" + ids + ")";
            else
                whr = "id<0";
        }
        if (!whr.equals("nosrc")) {
            RefreshAerolist(whr);
        }
    }

    // main method to update the aero list
    public void RefreshAerolist(final String where) {
        storedwhr = where;

        myrootview.findViewById(R.id.loadingprogressbar).setVisibility(
                View.VISIBLE);

        // runOnUiThread runs the body at once when called on the UI thread and posts it otherwise,
        // so the query and the list update both happen on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                try {
                    listView.setVisibility(View.GONE);

                    // The list is cleared before the query runs; if the query throws, it stays
                    // empty and the catch block only restores visibility.
                    allaeros.clear();
                    tempaeros = db.getAeros(where, mf.mff.getFavourites(),
                            orderbystr, true, orderby_forward, false,
                            mf.dontshowinvalid);

                    // Recorded only after the query returns, so onSaveInstanceState keeps the last
                    // clause that actually loaded.
                    lastwhr = where;

                    for (MechRecord mr : tempaeros) {
                        allaeros.add(mr);
                    }
                    sa2.notifyDataSetChanged();

                    String msgstr = "Design";
                    String plural = "";
                    // One result gives "1 Design" and three give "3 Designs".
                    if (allaeros.size() > 1)
                        plural = "s";
                    try {
                        MFCommon.NotifyUser(allaeros.size() + " " + msgstr
                                + plural, getActivity());
                    } catch (Exception e) {
                    }

                    // Both the normal path and the catch block end by hiding the progress bar and
                    // showing the list, so the list is not left hidden.
                    myrootview.findViewById(R.id.loadingprogressbar)
                            .setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    myrootview.findViewById(R.id.loadingprogressbar)
                            .setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Updates the favourite value of row listpos in place and redraws the list; an index out of
     * range or an unset adapter is swallowed silently.
     */
    public void setStar(int listpos, int newstar) {
        try {
            if (allaeros != null)
                allaeros.get(listpos).set_fav(newstar);
            sa2.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // listView is null when onCreateView returned early, and then the message bar is left
        // alone.
        if (listView != null) {
            int oldchoice = listView.getChoiceMode();
            listView.setChoiceMode(oldchoice);
            SetMessageBar();
        }
    }

    /**
     * Hides the bar and the sync button, then shows both as soon as one loaded record has
     * get_active() other than 1. An empty list leaves both hidden.
     */
    public void SetMessageBar() {

        myrootview.findViewById(R.id.messagebar).setVisibility(View.GONE);
        myrootview.findViewById(R.id.message_sync).setVisibility(View.GONE);

        if (allaeros != null) {
            Iterator<MechRecord> mi = allaeros.iterator();
            while (mi.hasNext()) {
                MechRecord mr = mi.next();
                // any non-active design shows the sync bar
                if (mr.get_active() != 1) {
                    myrootview.findViewById(R.id.messagebar).setVisibility(
                            View.VISIBLE);
                    myrootview.findViewById(R.id.message_sync).setVisibility(
                            View.VISIBLE);
                    return;
                }
            }
        }
    }

    /**
     * Shows both views whatever state the loaded records are in.
     */
    public void ForceSyncButton() {
        myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Uses the activity's inflater to add the context menu items.
        MenuInflater inflater = mf.getMenuInflater();
        inflater.inflate(R.menu.mfaeroedit_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes allaeros, the same list the adapter shows.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {

            case R.id.action_edit:
                mf.OpenAero(allaeros.get(info.position).get_id(), 0);
                return true;

            case R.id.action_delete:
                mf.DeleteAero(allaeros.get(info.position).get_fullname(), allaeros.get(info.position).get_id(), info.position);
                return true;

            // Copy passes -2 with the source id, like the template action does, while edit passes
            // the id with 0.
            case R.id.action_createcopy:
                mf.OpenAero(-2, allaeros.get(info.position).get_id());
                return true;

            case R.id.action_print:
                mf.PrintAero(allaeros.get(info.position).get_id());
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    public void CreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.aeroeditorbrowsefragment, menu);
    }

    /**
     * Returns true for each handled id and false otherwise. New and template first call
     * CheckCustomAeroCount; when it returns false, only ShowUpgrade runs.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_opentemplate:
                if (!MFAeroEditor.db.CheckCustomAeroCount()) {
                    mf.ShowUpgrade();
                    return true;
                }
                GetUnitToThisRoster();
                return true;

            case R.id.action_new:
                if (!MFAeroEditor.db.CheckCustomAeroCount()) {
                    mf.ShowUpgrade();
                    return true;
                }
                mf.OpenAero(-2, 0);
                return true;

            case R.id.action_sync:
                mf.RefreshCustomAeros();
                return true;

            case R.id.action_syncfluff:
                mf.GetCustomAeroFluffs();
                return true;

            case R.id.action_import:
                mf.ImportAero();
                return true;

            case R.id.action_resync_all:
                mf.ResyncAllAeros();
                return true;

            case R.id.action_delete_all:
                mf.DeleteAllAeros();
                return true;
        }
        return false;
    }

    /**
     * Opens a single-choice selector limited to type "A", with customs enabled and the type "A"
     * favourites passed in. The chosen id becomes the source of a new design through OpenAero(-2,
     * id).
     */
    public void GetUnitToThisRoster() {
        UnitSelector us = new UnitSelector(getActivity(), MFAeroEditor.db, mf.mfc);
        String UNITTYPE = "A";
        int UTYPE = -1;
        boolean CUSTOMS_ENABLED = true;
        int MAXSEL = 1;
        String EXLUDED = "";
        boolean SUPERHEAVIES_ENABLED = false;
        boolean TRIPODS_ENABLED = false;
        boolean COUNT_ENABLED = false;
        boolean SKILLS_ENABLED = false;

        String only_this_type = "A";

        MFFavourites mfffav = new MFFavourites(mf.mfc, getActivity());
        List<String> FAVSELECTED = mfffav.getFavourites_to_Unitcode(only_this_type);

        us.GetUnitSelector("Create AeroSpace from template", UNITTYPE, UTYPE, CUSTOMS_ENABLED, MAXSEL,
                EXLUDED, SUPERHEAVIES_ENABLED, TRIPODS_ENABLED, COUNT_ENABLED, SKILLS_ENABLED, FAVSELECTED, new UnitSelector.UnitSelector_Response() {
            @Override
            public void HandleResponse(List<Integer> selectedItems, int unitnum, int gskill, int pskill) {
                // A cancelled or empty selection does nothing; with MAXSEL 1 only the first item
                // is used.
                if (selectedItems == null) return;
                if (selectedItems.size() < 1) return;

                int selector_selected_aeros = selectedItems.get(0);
                mf.OpenAero(-2, selector_selected_aeros);

            }
        });

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The tab layout and the pager belong to the activity. Without a tab_layout no mediator is
        // created, and onDestroyView then has nothing to detach.
        TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayoutMediator = new TabLayoutMediator(tabLayout,
                    (ViewPager2) getActivity().findViewById(R.id.pager), true, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    // Tab titles come from the activity's pager adapter, and autoRefresh true
                    // rebuilds the tabs whenever that adapter's data changes.
                    tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
                }
            });
            tabLayoutMediator.attach();
        }

    }

    @Override
    public void onDestroyView() {
        // Detaching unhooks the mediator from the activity's tab layout and pager before the view
        // goes away; the next onViewCreated makes a new one.
        if (tabLayoutMediator != null) {
            tabLayoutMediator.detach();
            tabLayoutMediator = null;
        }
        super.onDestroyView();
    }
}

/*
 * Shows a list of custom vehicle designs inside the vehicle editor activity, lets the user filter
 * it by category, by free-text search and by sort order, and lets them open, copy, delete or print
 * a design. Every load goes through RefreshVehiclelist, which asks DatabaseHandler for the rows
 * matching a where clause, refills the allvehicles list behind the MyEditorAdapter and reports the
 * count. SelectCat builds that clause from the category or the favourites, and DoSearch builds it
 * from typed text. The sort spinner and the direction arrow both re-run SelectCat. The selection,
 * search mode, last clause and sort settings are saved in onSaveInstanceState and read back in
 * onCreateView, which reloads the list; most actions are passed on to the MFVehicleEditor host
 * held in mf.
 */
package hu.cylevik.mfportable;

import android.app.ProgressDialog;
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

public class VehicleEditorBrowseFragment extends Fragment implements Serializable {

    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * selectedposition is -1 until an item is tapped; in SelectCat, category 0 means favourites
     * and any other value means the custom list.
     */
    int selectedcat, selectedposition;
    EditText filterText;
    FastSearchListView listView;
    SimpleAdapter sa;
    MyEditorAdapter sa2;
    String select_type;
    /**
     * allvehicles is the one list the adapter shows. It is cleared and refilled in place, never
     * replaced, so sa2 keeps pointing at the live data; tempvehicles holds only the latest query
     * result.
     */
    List<MechRecord> allvehicles, tempvehicles;
    /**
     * whr is the clause being built, lastwhr the last one actually loaded (reused after a
     * restore), and orderbystr the SQL ordering taken from DatabaseHandler.orderbystrs.
     */
    String whr = "", lastwhr, orderbystr;
    DatabaseHandler db;
    View myrootview;
    /**
     * Copy of the clause given to the latest RefreshVehiclelist call.
     */
    String storedwhr = "";
    /**
     * alreadyselected turns true in SelectCat and is reset in onCreateView; orderby_forward true
     * goes with the down arrow.
     */
    boolean alreadyselected, orderby_forward;
    MFVehicleEditor mf;

    private static final long serialVersionUID = 1L;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vehicleeditorbrowse, container, false);
        myrootview = rootView;
        // Reset so the restore branch further down can tell whether a category load has already
        // run during this view creation.
        alreadyselected = false;
        mf = (MFVehicleEditor) getActivity();

        try {
            // The provider is tied to the view lifecycle at the RESUMED state, so the options menu
            // shows only while this fragment is resumed and is removed with its view; any
            // exception is printed and the view still builds.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    return OptionsItemSelected(menuItem);
                }

                @Override
                public void onPrepareMenu(Menu menu) {
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no vehicle loaded in the host, the bare view is returned and no list, listeners or
        // data are set up; onResume then skips its work because listView stays null.
        if (mf.vehicle == null) {
            mf.mfc.ShowDialog("FATAL Error VE-C1: Please contact support if this error persists", "error");
            return myrootview;
        }

        mf.mfc.setBG(myrootview);

        listView = (FastSearchListView) rootView.findViewById(R.id.vehiclelist);
        final AutoCompleteTextView actextView = (AutoCompleteTextView) rootView.findViewById(R.id.searchbox);

        // The DatabaseHandler is the static one owned by MFVehicleEditor, shared with the host.
        db = MFVehicleEditor.db;

        // do we have an instance to restore?
        if (savedInstanceState == null) {
            selectedcat = 1; // default show first category
            selectedposition = -1;
            select_type = "";
            lastwhr = "";
            // Default order is by name and then variant, ascending.
            orderbystr = "name, varnt";
            orderby_forward = true;
        } else {
            selectedcat = savedInstanceState.getInt("selectedcat");
            selectedposition = savedInstanceState.getInt("selectedposition");
            select_type = savedInstanceState.getString("select_type");
            lastwhr = savedInstanceState.getString("lastwhr");
            orderbystr = savedInstanceState.getString("orderbystr");
            orderby_forward = savedInstanceState.getBoolean("orderby_forward");

        }

        // Favourites are rebuilt before the first load; for category 0, SelectCat calls
        // RebuildFavs again to get the id list.
        mf.mff.RebuildFavs();
        allvehicles = new ArrayList<MechRecord>();
        allvehicles.clear();
        // The adapter wraps the still-empty allvehicles list, and later loads fill it in place.
        sa2 = new MyEditorAdapter(getActivity(), R.layout.mechlist_item, allvehicles);
        listView.setAdapter(sa2);
        listView.setTextFilterEnabled(true);
        listView.setItemsCanFocus(false);
        // Long-press on a row opens the menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes allvehicles directly, which holds because the adapter is built
                // on that same list.
                selectedposition = position;
                mf.OpenVehicle(allvehicles.get(position).get_id(), 0);

            }
        });

        // The spinner position is later used as an index into DatabaseHandler.orderbystrs, so
        // ordernames and orderbystrs must have the same length and order.
        ArrayList<String> orderbys = new ArrayList<String>(Arrays.asList(DatabaseHandler.ordernames));
        final Spinner browse_orderby = (Spinner) rootView.findViewById(R.id.browse_orderby);
        browse_orderby.setAdapter(new SmallerDropdownAdapter(getActivity(), R.layout.smallerdropdown_item, orderbys));

        // The listener is attached after the initial selection so it does not trigger a second refresh
        browse_orderby.post(new Runnable() {
            public void run() {
                browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                        // Changing the order reloads the current category through SelectCat, not
                        // the last search results.
                        orderbystr = DatabaseHandler.orderbystrs[pos];
                        SelectCat(selectedcat);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        });

        ImageView orderby_forward = (ImageView) rootView.findViewById(R.id.orderby_forward);
        orderby_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer-class prefix is needed because the local ImageView variable of the
                // same name hides the field.
                VehicleEditorBrowseFragment.this.orderby_forward = !VehicleEditorBrowseFragment.this.orderby_forward;
                if (VehicleEditorBrowseFragment.this.orderby_forward) {
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
                } else {
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
                }
                SelectCat(selectedcat);
            }
        });
        // Sets the arrow to match the default or restored direction before the first click.
        if (this.orderby_forward) {
            ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
        } else {
            ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
        }

        // Suggestions are the custom vehicle names read once at view creation, so designs added
        // later appear only when the view is rebuilt.
        actextView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, db.getVehicleNames("custom", false)));

        // Handles Enter from a hardware keyboard only on ACTION_DOWN, so one press searches once;
        // returning true consumes the key.
        actextView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Lowercased to match the lower(...) columns in the clause that DoSearch
                    // builds.
                    String newsrc = actextView.getText().toString().toLowerCase();
                    DoSearch(newsrc);
                    return true;
                }
                return false;
            }
        });

        actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                // The IME send action from the soft keyboard triggers the same search as Enter.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String newsrc = exampleView.getText().toString().toLowerCase();
                    DoSearch(newsrc);
                    return true;
                }
                return false;
            }
        });

        // Clear search button
        (rootView.findViewById(R.id.clearsearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actextView.setText("");
                // Clearing leaves search mode and reloads the current category.
                select_type = "list";

                VehicleEditorBrowseFragment.this.SelectCat(selectedcat);
            }
        });

        // Search button
        (rootView.findViewById(R.id.dosearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newsrc = actextView.getText().toString().toLowerCase();
                DoSearch(newsrc);
            }
        });
        // After a restore, an active search reloads its saved clause; otherwise the saved category
        // is loaded, unless SelectCat has already run since alreadyselected was reset.
        if (savedInstanceState != null) {
            if ((select_type.equals("src") && (lastwhr != null))) {
                RefreshVehiclelist(lastwhr);
            } else if (!alreadyselected) {
                SelectCat(selectedcat);
            }
        }

        // On a fresh start the first category is loaded.
        if (savedInstanceState == null) {
            SelectCat(1);
        }
        // The sync link in the message bar asks the host to refresh the custom vehicles.
        myrootview.findViewById(R.id.message_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mf.RefreshCustomVehicles();
            }
        });

        // Tells the host that this fragment's view has been built.
        mf.browsefragment_active = true;

        return rootView;

    }

    /**
     * Matches the text as a substring of name, variant, tech or config, limited to ids above
     * 100000, and loads the result. Example: it's becomes it''s, giving lower(name) like
     * '%it''s%'. Empty text skips the query and leaves the list as it was, but the keyboard is
     * still hidden and the mode still becomes src.
     */
    public void DoSearch(String newsrc) {
        if (newsrc.length() > 0) {
            // escape quotes so the search text stays inside the SQL string literal
            String safesrc = newsrc.replace("'", "''");
            whr = "((lower(name) like '%" + safesrc + "%')";
            whr += " or (lower(varnt) like '%" + safesrc + "%')";
            whr += " or (lower(tech) like '%" + safesrc + "%')";
            // The OR group is wrapped in parentheses, so id>100000 applies to every match and not
            // only to the config one.
            whr += " or (lower(config) like '%" + safesrc + "%')) and (id>100000)";

            RefreshVehiclelist(whr);
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard if it is showing.
        imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
        // Search mode makes a restore reload lastwhr instead of the category.
        select_type = "src";

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values are put before the dialog is dismissed, so the state is saved even if dismiss
        // throws, for example when no dialog was created; that exception is swallowed.
        try {
            outState.putInt("selectedcat", selectedcat);
            outState.putInt("selectedposition", selectedposition);
            outState.putString("select_type", select_type);
            outState.putString("lastwhr", lastwhr);
            outState.putString("orderbystr", orderbystr);
            outState.putBoolean("orderby_forward", orderby_forward);
            progressDialog.dismiss();
        } catch (Exception e) {
        }

    }

    /**
     * Category 0 loads the favourites by id; any other category uses the literal clause custom,
     * whose meaning is left to DatabaseHandler.getVehicles. With no favourites the clause becomes
     * id<0 instead of an empty id in () list.
     */
    public void SelectCat(int selcat) {
        selectedcat = selcat;
        alreadyselected = true;

        if (selcat != 0) // not zero is custom by default
        {
            whr = "custom";
        } else {
            String tli = mf.mff.RebuildFavs();
            if (tli.length() > 0) {
                whr = "id in (" + tli + ")";
            } else whr = "id<0";

        }
        if (!whr.equals("nosrc"))
        {

            RefreshVehiclelist(whr);
        }
    }

    /**
     * Shows the progress bar, then on the UI thread hides the list, empties allvehicles, queries
     * with the clause, favourites, ordering, direction and the host's dontshowinvalid setting,
     * copies the rows in and notifies the adapter. runOnUiThread runs at once when the caller is
     * already on the UI thread, which holds for the listeners here.
     */
    public void RefreshVehiclelist(final String whr) {
        storedwhr = whr;
        myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.setVisibility(View.GONE);
                    allvehicles.clear();

                    tempvehicles = db.getVehicles(whr, mf.mff.getFavourites(), orderbystr, true, orderby_forward, false, mf.dontshowinvalid);

                    // lastwhr is set only after the query returns, so a failed query keeps the
                    // previous clause for restore.
                    lastwhr = whr;
                    for (MechRecord m : tempvehicles) {
                        allvehicles.add(m);
                    }
                    sa2.notifyDataSetChanged();
                    String s = "";
                    // Plural suffix: 1 gives 1 Design, while 0 gives 0 Designs and 3 gives 3
                    // Designs.
                    if (allvehicles.size() != 1) s = "s";
                    try {
                        MFCommon.NotifyUser("" + allvehicles.size() + " Design" + s, getActivity());
                    } catch (Exception ex) {
                        // notifyuser crashed, we'd better hide progress anyway
                    }
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    // even if we crashed, delete any sign that we are in progress
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * id is a position in allvehicles, not a vehicle id; an index out of range or a missing
     * adapter is caught and ignored.
     */
    public void setStar(int id, int new_star_val) {
        try {
            if (allvehicles != null) allvehicles.get(id).set_fav(new_star_val);
            sa2.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the current choice mode and refreshes the message bar on each resume, but
        // only once the list has been built.
        if (listView != null) {
            int choicemode = listView.getChoiceMode();
            listView.setChoiceMode(choicemode);
            SetMessageBar();

        }
    }

    /**
     * Hides the sync message and its button, then shows both if any listed vehicle has an active
     * value other than 1; an empty list keeps them hidden.
     */
    public void SetMessageBar() {
        myrootview.findViewById(R.id.messagebar).setVisibility(View.GONE);
        myrootview.findViewById(R.id.message_sync).setVisibility(View.GONE);

        if (allvehicles != null) {
            boolean any_inactive = false;
            for (MechRecord v : allvehicles) {
                if (v.get_active() != 1) {
                    any_inactive = true;
                    break;
                }
            }
            if (any_inactive) {
                myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the sync bar whatever the list holds.
     */
    public void ForceSyncButton() {
        myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        mf.getMenuInflater().inflate(R.menu.mfvehicleedit_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes allvehicles, the same list the adapter shows.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_edit:
                mf.OpenVehicle(allvehicles.get(info.position).get_id(), 0);
                return true;
            case R.id.action_createcopy:
                // A copy opens id -2 with the source vehicle's id as the second argument, as the
                // template action does.
                mf.OpenVehicle(-2, allvehicles.get(info.position).get_id());
                return true;
            case R.id.action_delete:
                mf.DeleteVehicle(allvehicles.get(info.position).get_fullname(), allvehicles.get(info.position).get_id(), info.position);
                return true;
            case R.id.action_print:
                mf.PrintVehicle(allvehicles.get(info.position).get_id());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vehicleeditorbrowsefragment, menu);
    }

    /**
     * Returns true for handled ids and false for others, so other menu providers can handle them.
     * The template and new actions first check the custom vehicle count and show the upgrade
     * screen when CheckCustomVehicleCount returns false.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sync:
                mf.RefreshCustomVehicles();
                return true;
            case R.id.action_syncfluff:
                mf.GetCustomVehicleFluffs();
                return true;
            case R.id.action_resync_all:
                mf.ResyncAllVehicles();
                return true;
            case R.id.action_import:
                mf.ImportVehicle();
                return true;
            case R.id.action_delete_all:
                mf.DeleteAllVehicles();
                return true;
            case R.id.action_opentemplate:
                if (!MFVehicleEditor.db.CheckCustomVehicleCount()) {
                    // custom vehicle limit reached
                    mf.ShowUpgrade();
                } else {
                    GetUnitToThisRoster();
                }
                return true;
            case R.id.action_new:
                if (!MFVehicleEditor.db.CheckCustomVehicleCount()) {
                    // custom vehicle limit reached
                    mf.ShowUpgrade();
                } else {
                    mf.OpenVehicle(-2, 0);
                }

                return true;
        }
        return false;
    }

    /**
     * Opens the unit selector for type V, with the favourites passed as unit codes. Only the first
     * chosen unit is used, as the template for a new design (id -2); a null or empty response does
     * nothing.
     */
    public void GetUnitToThisRoster() {
        UnitSelector unitselector;
        unitselector = new UnitSelector(getActivity(), MFVehicleEditor.db, mf.mfc);

        unitselector.GetUnitSelector("Create Combat Vehicle from template", "V", -1, true, 1, "", false, false, false, false, new MFFavourites(mf.mfc, getActivity()).getFavourites_to_Unitcode("V"), new UnitSelector.UnitSelector_Response() {

            @Override
            public void HandleResponse(List<Integer> responselist, int unitnum, int gskill, int pskill) {
                if (responselist != null && responselist.size() >= 1) mf.OpenVehicle(-2, responselist.get(0));
            }
        });
    }

    /**
     * transient keeps the mediator out of Java serialization of this fragment.
     */
    transient TabLayoutMediator tabMediator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // A previous mediator is detached first so the tab layout is not bound twice when the
            // view is created again.
            if (tabMediator != null) tabMediator.detach();
            tabMediator = new TabLayoutMediator(tabLayout, (ViewPager2) getActivity().findViewById(R.id.pager), true, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    // Tab titles come from the host's pager adapter for the same position.
                    tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
                }
            });
            tabMediator.attach();
        }
    }

}

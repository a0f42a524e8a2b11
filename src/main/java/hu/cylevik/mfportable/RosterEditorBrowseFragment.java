/*
 * Shows the device's rosters in a list and lets the user search, sort and act on them. Every
 * reload goes through RefreshRosterlist, which queries the database with a where clause, the sort
 * column and the sort direction. It then refills allrosters, the same list the adapter sa2 draws
 * from. The search mode (select_type), the last clause (lastwhr) and the sort settings are shared
 * by the listeners and are saved to, and restored from, the instance state bundle. Menus are wired
 * to the host activity: list items get a context menu, and the options menu is added through a
 * MenuProvider tied to the view's lifecycle.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class RosterEditorBrowseFragment extends Fragment implements Serializable {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    private static final long serialVersionUID = 1L;
    /**
     * Host activity, cast in onCreateView; it supplies the database, common helpers and every
     * roster action the menus call.
     */
    MFRosterEditor mf;
    View myrootview;
    /**
     * Backs sa2; RefreshRosterlist clears and refills this same list in place, and click and
     * context-menu positions index into it.
     */
    List<Roster> allrosters;
    FastSearchListView listView;
    DatabaseHandler db;
    RosterListAdapter2 sa2;
    SimpleAdapter sa;
    /**
     * Set by SelectCat and kept across recreation through the saved bundle.
     */
    int selectedcat;
    int selectedposition;
    /**
     * False at each view creation and set true by SelectCat; the restore path checks it so
     * SelectCat is not called twice.
     */
    boolean alreadyselected;
    /**
     * "src" after a search, "list" after the search box is cleared, "" on a fresh start; SelectCat
     * reuses lastwhr only in "src" mode.
     */
    String select_type;
    /**
     * Where clause of the last load whose query returned; it is assigned inside the refresh
     * runnable, not when the load is requested.
     */
    String lastwhr;
    /**
     * Clause built by DoSearch; the value "nosrc" makes SelectCat skip its reload.
     */
    String whr = "";
    /**
     * Set to the requested clause at the start of every RefreshRosterlist call, before the query
     * runs.
     */
    String storedwhr = "";
    boolean orderby_forward;
    String orderbystr;
    List<Roster> temprosters;

    public RosterEditorBrowseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View re = inflater.inflate(R.layout.rostereditorbrowse, container, false);
        myrootview = re;
        alreadyselected = false;

        // The fragment needs an MFRosterEditor host; any other activity makes this cast throw
        // ClassCastException.
        mf = (MFRosterEditor) getActivity();

        try {
            // Registered with the view lifecycle owner and the RESUMED state, so these menu
            // entries exist only while the view is resumed and are removed when the view is
            // destroyed.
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
                                                      OptionsItemSelected(menuItem);
                                                      return false;
                                                  }
                                              }, getViewLifecycleOwner(), Lifecycle.State.RESUMED
            );
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        // Returns before listView, db and the listeners are set up; onResume checks listView for
        // null because of this early exit.
        if (mf.roster == null) {
            mf.mfc.ShowDialog("FATAL Error SE-C1: Please contact roster if this error persists", "error");
            return myrootview;
        }

        mf.mfc.setBG(myrootview);

        listView = (FastSearchListView) re.findViewById(R.id.rosterlist);
        final AutoCompleteTextView actextView = (AutoCompleteTextView) re.findViewById(R.id.searchbox);

        db = mf.db;

        // Fresh start: category 1, no selected row, sorting by the "rostername" column with
        // orderby_forward true.
        if (savedInstanceState == null) {
            selectedcat = 1;
            selectedposition = -1;
            select_type = "";
            lastwhr = "";
            orderbystr = "rostername";
            orderby_forward = true;
        } else {
            // Keys must match the ones written in onSaveInstanceState.
            selectedcat = savedInstanceState.getInt("selectedcat");
            selectedposition = savedInstanceState.getInt("selectedposition");
            select_type = savedInstanceState.getString("select_type");
            lastwhr = savedInstanceState.getString("lastwhr");
            orderbystr = savedInstanceState.getString("orderbystr");
            orderby_forward = savedInstanceState.getBoolean("orderby_forward");
        }

        mf.mff.RebuildFavs();
        allrosters = new ArrayList<Roster>();
        allrosters.clear();
        // The adapter keeps a reference to allrosters, so later in-place refills show after
        // notifyDataSetChanged.
        sa2 = new RosterListAdapter2(getActivity(), R.layout.rosterlist_item, allrosters);
        listView.setAdapter(sa2);
        listView.setTextFilterEnabled(true);
        listView.setItemsCanFocus(false);
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedposition = position;
                // The position maps straight into allrosters, because the adapter shows that list
                // in the same order.
                mf.OpenRoster(allrosters.get(position).get_id(), 0);
            }
        });

        //Order by

        final List<String> x = new ArrayList<String>(Arrays.asList(db.roster_ordernames));

        final Spinner browse_orderby = (Spinner) re.findViewById(R.id.browse_orderby);
        browse_orderby.setAdapter(new SmallerDropdownAdapter(getActivity(), R.layout.smallerdropdown_item, x));

        // The listener is attached from a posted runnable, so it is installed only after the
        // current UI message has finished.
        browse_orderby.post(new Runnable() {
            public void run() {
                browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long id) {

                        // For example, position 2 selects roster_orderbystrs[2] as the sort
                        // column; SelectCat then reloads, keeping an active search clause.
                        orderbystr = DatabaseHandler.roster_orderbystrs[position];
                        SelectCat(selectedcat);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }

                });
            }
        });

        ImageView
                imgsync = (ImageView) re.findViewById(R.id.orderby_forward);
        imgsync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the direction and shows the arrow that matches it (down for forward, up
                // for reverse), then reloads with the new order.
                orderby_forward = !orderby_forward;
                if (orderby_forward)
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
                else
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
                SelectCat(selectedcat);
            }
        });
        // Sets the arrow once so that it matches a restored direction.
        if (orderby_forward)
            ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
        else
            ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);


        //          Search
        actextView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, db.getRosterNames("", false)));
        // Only a key-down Enter is consumed, so key-up and other keys reach the text field as
        // usual; the text is lowercased to match lower(rostername) in the clause.
        actextView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String ser = actextView.getText().toString().toLowerCase();
                    DoSearch(ser);

                    return true;
                }
                return false;
            }
        });

        // The IME send action triggers the same search as the Enter key.
        actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String ser = v.getText().toString().toLowerCase();
                    DoSearch(ser);
                    return true;
                }
                return false;
            }
        });

        View vx;
        vx = re.findViewById(R.id.clearsearch);
        vx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actextView.setText("");
                // Switching to "list" makes SelectCat reload with an empty clause instead of
                // reusing the old search.
                select_type = "list";
                SelectCat(selectedcat);
            }
        });


        vx = re.findViewById(R.id.dosearch);
        vx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DoSearch(actextView.getText().toString().toLowerCase());
            }
        });


        // On restore, a saved search is reloaded directly with its clause; otherwise the saved
        // category is reloaded. A fresh start loads category 1 below.
        if (savedInstanceState != null) {
            if (select_type.equals("src") && lastwhr != null) {
                RefreshRosterlist(lastwhr);
            } else {
                if (!alreadyselected) {
                    SelectCat(selectedcat);
                }
            }
        }

        if (savedInstanceState == null) {
            SelectCat(1);
        }

        vx = myrootview.findViewById(R.id.message_sync);
        vx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks the activity to refresh the rosters; the button is shown by SetMessageBar
                // or ForceSyncButton.
                mf.RefreshRosters();
            }
        });

        return re;
    }

    /**
     * Runs a case-insensitive substring search on roster names. Empty text leaves the list
     * unchanged but still hides the keyboard and switches to search mode.
     */
    public void DoSearch(String ser) {
        if (ser.length() > 0) {

            // Quotes are doubled so the search text stays inside the SQL literal
            String myser = ser.replace("'", "''");
            // For example, the search text "o'neil" becomes the clause ((lower(rostername) like
            // '%o''neil%') ).
            whr = "((lower(rostername) like '%" + myser + "%') ) ";
            RefreshRosterlist(whr);

        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard if it is showing.
        imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);

        // This is set even when the text is empty, so a later SelectCat reuses lastwhr.
        select_type = "src";

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            // Written under the same keys that onCreateView reads when it restores state.
            savedInstanceState.putInt("selectedcat", selectedcat);
            savedInstanceState.putInt("selectedposition", selectedposition);
            savedInstanceState.putString("select_type", select_type);
            savedInstanceState.putString("lastwhr", lastwhr);
            savedInstanceState.putString("orderbystr", orderbystr);
            savedInstanceState.putBoolean("orderby_forward", orderby_forward);
        } catch (Exception e) {

        }
    }

    /**
     * Records the category and reloads with an empty where clause, or the last search's where
     * clause while in search mode. A whr of "nosrc" suppresses the reload.
     */
    public void SelectCat(final int cat) {
        // For example, in "src" mode with lastwhr set to a search clause, the search is reloaded
        // in the new order; in any other mode the reload uses "" and so shows every roster.
        selectedcat = cat;
        alreadyselected = true;

        if (whr.equals("nosrc")) return;
        RefreshRosterlist("src".equals(select_type) && lastwhr != null ? lastwhr : "");
    }

    /**
     * Activity.runOnUiThread runs the action at once when called on the UI thread, as it is from
     * these listeners, so the query and list update finish before this method returns.
     */
    public void RefreshRosterlist(final String where) {

        storedwhr = where;

        myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    listView.setVisibility(View.GONE);
                    // The list is emptied before the query runs, so if the query fails the list
                    // stays empty and is shown empty.
                    allrosters.clear();
                    // The clause, the sort column, the direction and the activity's
                    // dontshowinvalid flag all come from the current state, so each caller must
                    // set the sort fields before calling.
                    temprosters = db.getRosters(where, orderbystr, orderby_forward, mf.dontshowinvalid, "");
                    // Assigned only after getRosters returns, so a failed query keeps the previous
                    // clause for SelectCat.
                    lastwhr = where;

                    for (Roster pd : temprosters) {
                        allrosters.add(pd);
                    }
                    sa2.notifyDataSetChanged();

                    try {
                        // Shows the count, for example "3 Roster(s)"; its own try keeps a
                        // notification failure from skipping the visibility restore below.
                        MFCommon.NotifyUser(String.valueOf(allrosters.size()) + " Roster(s)", getActivity());
                    } catch (Exception ee) {
                    }

                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } catch (Exception ee) {
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // listView is null when view creation returned early; the choice mode is set back to
        // itself before the message bar is recomputed.
        if (listView != null) {
            int prevchm = listView.getChoiceMode();

            listView.setChoiceMode(prevchm);
            SetMessageBar();
        }
    }

    public void SetMessageBar() {

        myrootview.findViewById(R.id.messagebar).setVisibility(View.GONE);
        myrootview.findViewById(R.id.message_sync).setVisibility(View.GONE);

        // The check uses only the rosters currently loaded, so a filtered search result decides
        // whether the bar is shown.
        if (allrosters == null) return;

        // The sync bar is shown when any roster is not active
        Boolean showit = false;
        for (Roster pd : allrosters) {
            if (pd.get_active() != 1) {
                showit = true;
                break;
            }
        }

        if (showit) {
            myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the bar and the sync button whatever the states of the rosters.
     */
    public void ForceSyncButton() {
        myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = mf.getMenuInflater();
        // Only listView is registered for a context menu, so every item here belongs to a roster
        // row.
        inflater.inflate(R.menu.mfrosteredit_context, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes allrosters in the same way as the row clicks do.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_edit:
                mf.OpenRoster(allrosters.get(info.position).get_id(), 0);
                return true;

            case R.id.action_print:
                mf.BatchPrint(getActivity(), allrosters.get(info.position).get_id(), null);
                return true;

            case R.id.action_printascards:
                mf.PrintAllASCards(getActivity(), allrosters.get(info.position).get_id());
                return true;

            case R.id.action_textformat:
                mf.ShowExport(getActivity(), allrosters.get(info.position).get_id());
                return true;

            case R.id.action_delete:
                // Passes the name, the id and the row position to the activity, which handles the
                // deletion.
                mf.DeleteRoster(allrosters.get(info.position).get_rostername(), allrosters.get(info.position).get_id(), info.position);

                return true;

            case R.id.action_createcopy:
                // Uses -2 as action_new does, but with the source roster's id as the second
                // argument in place of 0.
                mf.OpenRoster(-2, allrosters.get(info.position).get_id());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    //Action bar
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.rostereditorbrowsefragment, menu);

    }

    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_new:
                // When CheckRosterCount returns false, the upgrade screen is shown instead of a
                // new roster.
                if (!MFRosterEditor.db.CheckRosterCount()) {
                    mf.ShowUpgrade();
                } else {
                    mf.OpenRoster(-2, 0);

                }
                return true;

            case R.id.action_delete_all:
                mf.DeleteAllRosters();
                return true;

            case R.id.action_resync_all:
                mf.ResyncAllRosters();
                return true;

            case R.id.action_convertmyrosters:

                AlertDialog.Builder adb = mf.mfc.getDialogBuilder_Material();
                adb.setTitle("Migration warning");
                adb.setMessage("Convert old rosters (if there are any) to new structure. " +
                        "All current unit records on this device will be lost, but online records remain intact. " +
                        "This process can lead to unit duplications or data loss. Do you want to proceed?");

                adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Deletes every roster before migrating, then clears both clauses and
                        // reloads with an empty clause so the list shows the result.
                        MFRosterEditor.db.DeleteAllRostersPhysically();
                        mf.MigrateMyRosters();
                        whr = "";
                        lastwhr = "";
                        RefreshRosterlist(whr);
                    }
                });
                adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                adb.show();

                return true;

            case R.id.action_sync:
                mf.RefreshRosters();
                return true;
        }

        return false;
    }

    /**
     * Transient because the fragment implements Serializable and the mediator holds views.
     */
    transient TabLayoutMediator tabLayoutMediator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // Any earlier mediator is detached first, so only one of them links the tab layout to
            // the pager when the view is created again.
            if (tabLayoutMediator != null) tabLayoutMediator.detach();
            tabLayoutMediator = new TabLayoutMediator(tabLayout, (ViewPager2) getActivity()
                            .findViewById(R.id.pager),
                    true, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    // Tab titles come from the activity's pager adapter for each position.
                    tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
                }
            });
            tabLayoutMediator.attach();
        }
    }
}

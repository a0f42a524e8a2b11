/*
 * Shows the custom infantry designs held by the editor activity as a sortable, searchable list,
 * and sends edit, copy, delete, print and create actions back to that activity. Every reload goes
 * through RefreshInfantrylist. It queries the database with a where clause built by SelectCat
 * (category or favourites) or by DoSearch (free text), plus the current sort column and direction.
 * It then refills the list the adapter already wraps. The category, search mode, last clause and
 * sort settings are saved in the instance state and replayed when the view is recreated.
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

public class InfantryEditorBrowseFragment extends Fragment implements Serializable {

    public static final String ARG_SECTION_NUMBER = "section_number";

    private static final long serialVersionUID = 1L;
    /**
     * Taken from the activity's static handler in onCreateView; every query and the autocomplete
     * name list go through it.
     */
    DatabaseHandler db;
    FastSearchListView listView;

    boolean orderby_forward;
    /**
     * Backing list of sa2. RefreshInfantrylist clears and refills it in place rather than
     * replacing it, because the adapter keeps this exact reference. Click and context-menu
     * positions index straight into it.
     */
    List<MechRecord> allinfantrys;
    /**
     * Holds the raw query result, which is then copied element by element into allinfantrys.
     */
    List<MechRecord> tempinfantrys;
    SimpleAdapter sa;
    MyEditorAdapter sa2;
    View myrootview;
    EditText filterText;
    /**
     * 0 selects favourites in SelectCat; any other value selects the "custom" clause. Starts at 1
     * on a fresh view.
     */
    int selectedcat;
    /**
     * Set on item click and carried through saved state; -1 means no row has been picked yet.
     */
    int selectedposition;
    /**
     * Reset to false in onCreateView and set by SelectCat, so the restore step skips a second
     * category load if one already ran during view creation.
     */
    boolean alreadyselected;
    MFInfantryEditor mf;
    /**
     * Clause most recently built by SelectCat or DoSearch.
     */
    String whr = "";
    /**
     * Clause of the last query that returned without throwing; replayed on restore when
     * select_type is "src".
     */
    String lastwhr;
    /**
     * Holds "" at first, "list" after the search box is cleared, or "src" after any DoSearch call,
     * even one with empty search text.
     */
    String select_type;
    /**
     * Copy of the clause passed to the latest RefreshInfantrylist call, set before the query runs.
     */
    String storedwhr = "";
    /**
     * Sort columns passed to the query; replaced by the entry of
     * DatabaseHandler.infantryorderbystrs that matches the spinner position.
     */
    String orderbystr;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.infantryeditorbrowse, container, false);
        myrootview = rootView;
        alreadyselected = false;

        // The cast assumes the host is MFInfantryEditor and throws for any other activity.
        mf = (MFInfantryEditor) getActivity();

        try {
            // Registered against the view lifecycle owner with RESUMED, so the menu items appear
            // only while the view is resumed and are removed when the view is destroyed. A new
            // provider is added on every view creation.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    // The result of OptionsItemSelected is dropped and false is returned, so the
                    // selection is never reported as consumed here.
                    OptionsItemSelected(menuItem);
                    return false;
                }

                @Override
                public void onPrepareMenu(@NonNull Menu menu) {

                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With no infantry loaded, the view is returned with no list, adapter or listeners set up.
        // listView stays null and browsefragment_active is not set; onResume checks listView for
        // exactly this case.
        if (mf.infantry == null) {
            mf.mfc.ShowDialog("FATAL Error SE-C1: Please contact infantry if this error persists", "error");
            return myrootview;
        }

        mf.mfc.setBG(myrootview);

        listView = (FastSearchListView) rootView.findViewById(R.id.infantrylist);
        AutoCompleteTextView actextView = (AutoCompleteTextView) rootView.findViewById(R.id.searchbox);

        db = MFInfantryEditor.db;

        // Fresh start: category 1, sorted by name then varnt, forward. Otherwise each value is
        // read back under the same keys onSaveInstanceState writes.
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
            orderby_forward = savedInstanceState.getBoolean("orderby_forward");
        }

        mf.mff.RebuildFavs();

        allinfantrys = new ArrayList<>();
        allinfantrys.clear();

        sa2 = new MyEditorAdapter(getActivity(),
                R.layout.mechlist_item, allinfantrys);
        listView.setAdapter(sa2);
        listView.setTextFilterEnabled(true);
        listView.setItemsCanFocus(false);
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                selectedposition = position;
                // position indexes allinfantrys directly, which holds because sa2 displays that
                // same list; a plain edit passes 0 as the second argument.
                mf.OpenInfantry(allinfantrys.get(position).get_id(), 0);
            }

        });

        // The spinner shows infantryordernames while the listener looks up infantryorderbystrs by
        // the same index, so the two arrays must stay aligned entry for entry.
        List<String> list = new ArrayList<String>(Arrays.asList(DatabaseHandler.infantryordernames));
        Spinner browse_orderby = (Spinner) rootView.findViewById(R.id.browse_orderby);
        browse_orderby.setAdapter(new SmallerDropdownAdapter(getActivity(), R.layout.smallerdropdown_item, list));

        // The listener is attached only in a runnable posted to the spinner's queue, so it is not
        // in place during the rest of onCreateView. Each later selection swaps the sort columns
        // and reloads the current category, which replaces any search results with the category
        // list.
        browse_orderby.post(new Runnable() {
            public void run() {
                browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        orderbystr = DatabaseHandler.infantryorderbystrs[pos];
                        SelectCat(selectedcat);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        ImageView orderby_forward_ = (ImageView) rootView.findViewById(R.id.orderby_forward);
        orderby_forward_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the direction, shows arrow_down for forward and arrow_up for reverse, then
                // reloads the current category in the new order.
                orderby_forward = !orderby_forward;
                if (orderby_forward)
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
                else ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
                SelectCat(selectedcat);
            }
        });

        // Brings the arrow in line with a restored direction, which the click handler above would
        // otherwise only do on the next tap.
        if (orderby_forward)
            ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
        else
            ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);


        // Get the string ArrayList, used to autofill the searchbox
        ArrayList myunitlist = db.getInfantryNames("custom", false);
        // The name list is read once per view creation, so names added later only show in
        // suggestions after the view is recreated.
        actextView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, myunitlist));

        // The hardware Enter key and the keyboard's send action below both lower-case the text and
        // run the same search; returning true stops further handling of the key.
        actextView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String searchstring = actextView.getText().toString().toLowerCase();
                    DoSearch(searchstring);
                    return true;
                }
                return false;
            }
        });

        actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String searchstring = v.getText().toString().toLowerCase();
                    DoSearch(searchstring);
                    return true;
                }
                return false;
            }
        });

        rootView.findViewById(R.id.clearsearch).setOnClickListener(new View.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(View v) {
                                                                     // Clearing sets the mode to "list", so a later
                                                                     // restore reloads the category instead of replaying
                                                                     // the search.
                                                                     actextView.setText("");
                                                                     select_type = "list";
                                                                     SelectCat(selectedcat);
                                                                 }
                                                             }
        );

        rootView.findViewById(R.id.dosearch).setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  String searchstring = actextView.getText().toString().toLowerCase();
                                                                  DoSearch(searchstring);
                                                              }
                                                          }
        );


        // Restore the previous search or category after recreation
        if (savedInstanceState != null) {
            // A saved search is replayed from lastwhr. Any other mode, or a search with no saved
            // clause, reloads the saved category unless SelectCat already ran.
            if (select_type.equals("src") && lastwhr != null) {
                RefreshInfantrylist(lastwhr);
            } else {
                if (!alreadyselected) SelectCat(selectedcat);
            }
        }

        // On a fresh view the list always starts on category 1, whose clause is "custom".
        if (savedInstanceState == null) {
            SelectCat(1);
        }

        rootView.findViewById(R.id.message_sync).setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   mf.RefreshCustomInfantrys();
                                                               }
                                                           }
        );

        // Only reached on the full setup path; the early return above leaves this flag untouched.
        mf.browsefragment_active = true;
        return rootView;
    }

    // do the search
    public void DoSearch(String searchstring) {
        // Empty search text leaves the list and whr as they are, but the keyboard is still hidden
        // and the mode still becomes "src".
        if (searchstring.length() > 0) {
            // escape quotes so the search text cannot break out of the SQL literal
            String escaped = searchstring.replace("'", "''");
            // Input and columns are both lower-cased, so matching ignores case. Name, varnt, tech
            // and config match anywhere.
            // % and _ typed by the user still act as LIKE wildcards. Only rows with id above
            // 100000 are returned.
            whr = ("((lower(name) like '%" + escaped + "%') or " +
                    "(lower(varnt) like '%" + escaped + "%') or " +
                    "(lower(tech) like '%" + escaped + "%') or " +
                    "(lower(config) like '%" + escaped + "%')) and (id>100000)");
            // For the input o'neil each LIKE pattern reads '%o''neil%', which SQL reads as the
            // text o'neil.
            RefreshInfantrylist(whr);
        }

        // Uses the root view's window token, so the keyboard closes whichever input started the
        // search.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);

        select_type = "src";
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys must match those read back in onCreateView. Any exception in this block is
        // swallowed; the puts come first, so they are already stored when dismiss runs.
        try {
            savedInstanceState.putInt("selectedcat", selectedcat);
            savedInstanceState.putInt("selectedposition", selectedposition);
            savedInstanceState.putString("select_type", select_type);
            savedInstanceState.putString("lastwhr", lastwhr);
            savedInstanceState.putString("orderbystr", orderbystr);
            savedInstanceState.putBoolean("orderby_forward", orderby_forward);
            progressDialog.dismiss();
        } catch (Exception ex) {
        }
    }

    /**
     * Records the category, marks that a selection happened, builds its clause and reloads.
     * Nonzero uses "custom"; 0 wraps the string from RebuildFavs, so "12,40" gives id in (12,40),
     * while an empty string gives id<0.
     */
    public void SelectCat(int groupnum) {

        selectedcat = groupnum;

        alreadyselected = true;

        if (groupnum != 0) {
            whr = "custom";
        } else {
            String favstring = mf.mff.RebuildFavs();

            if (favstring.length() > 0) {
                whr = "id in (" + favstring + ")";
            } else {
                whr = "id<0";
            }
        }

        if (!whr.equals("nosrc")) RefreshInfantrylist(whr);
    }

    /**
     * Runs the query and updates the list, the count message and the progress bar.
     * Activity.runOnUiThread runs the block at once when already on the main thread, as it is from
     * the listeners here, so in that case the bar is shown and hidden within the same call.
     */
    public void RefreshInfantrylist(String whr) {

        storedwhr = whr;

        // show the progressbar
        myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);

        // Load the Infantrylist
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {

                    // The list is hidden and emptied before the query; the adapter is only
                    // notified after the new rows are copied in.
                    listView.setVisibility(View.GONE);
                    allinfantrys.clear();

                    tempinfantrys = db.getInfantrys(whr, mf.mff.getFavourites(), orderbystr, true, orderby_forward, false, mf.dontshowinvalid);
                    // Updated only once the query returns, so a failed query keeps the previous
                    // clause for restore.
                    lastwhr = whr;

                    for (MechRecord Infantry : tempinfantrys) {
                        allinfantrys.add(Infantry);
                    }
                    sa2.notifyDataSetChanged();

                    String pl = "";
                    // 1 gives "1 Design", 3 gives "3 Designs", 0 gives "0 Designs".
                    if (allinfantrys.size() != 1) pl = "s";

                    // A failure to show the count is ignored, so the bar is still hidden and the
                    // list shown.
                    try {
                        MFCommon.NotifyUser(String.valueOf(allinfantrys.size()) + " Design" + pl, getActivity());
                    } catch (Exception e) {
                    }

                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    // On any failure the progress bar is still hidden and the list made visible
                    // again.
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets the favourite flag of the row at position in the displayed list and redraws it; an
     * out-of-range position throws inside the try and is ignored.
     */
    public void setStar(int position, int set) {
        try {
            if (allinfantrys != null) {
                allinfantrys.get(position).set_fav(set);
            }
            sa2.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // listView is null when onCreateView took the early return, and the message bar is then
        // left alone.
        if (listView != null) {
            int choice = listView.getChoiceMode();
            listView.setChoiceMode(choice);
            SetMessageBar();
        }
    }

    /**
     * Hides the message bar and sync button first, so they only reappear when the current list
     * holds a design whose active value is not 1. An empty list leaves both hidden.
     */
    public void SetMessageBar() {
        myrootview.findViewById(R.id.messagebar).setVisibility(View.GONE);
        myrootview.findViewById(R.id.message_sync).setVisibility(View.GONE);

        if (allinfantrys != null) {
            // show the sync bar if any design is not active
            boolean fl_inactive = false;
            for (MechRecord record : allinfantrys) {
                if (record.get_active() != 1) {
                    fl_inactive = true;
                    break;
                }
            }
            if (fl_inactive) {
                myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows both without checking the list; the next SetMessageBar call, from onResume, works them
     * out again from the list.
     */
    public void ForceSyncButton() {
        myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
    }

    // ContextMenus
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater infantryinflater = mf.getMenuInflater();
        infantryinflater.inflate(R.menu.mfinfantryedit_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row and indexes allinfantrys. Copy passes -2 with the
        // source id, the same pattern as new (-2, 0) and template (-2, picked id). Delete also
        // passes the position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_edit:
                mf.OpenInfantry(allinfantrys.get(info.position).get_id(), 0);
                return true;
            case R.id.action_createcopy:
                mf.OpenInfantry(-2, allinfantrys.get(info.position).get_id());
                return true;
            case R.id.action_delete:
                mf.DeleteInfantry(allinfantrys.get(info.position).get_fullname(), allinfantrys.get(info.position).get_id(), info.position);
                return true;
            case R.id.action_print:
                mf.PrintInfantry(allinfantrys.get(info.position).get_id());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    // OptionsMenu
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.infantryeditorbrowsefragment, menu);
    }

    /**
     * New and template first call CheckCustomInfantryCount and show the upgrade prompt when it
     * returns false. The menu provider in onCreateView ignores this method's boolean result.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                if (!MFInfantryEditor.db.CheckCustomInfantryCount()) {
                    mf.ShowUpgrade();
                } else {
                    mf.OpenInfantry(-2, 0);
                }
                return true;
            case R.id.action_opentemplate:
                if (!MFInfantryEditor.db.CheckCustomInfantryCount()) {
                    mf.ShowUpgrade();
                } else {
                    GetUnitToThisRoster();
                }
                return true;
            case R.id.action_import:
                mf.ImportInfantry();
                return true;
            case R.id.action_sync:
                mf.RefreshCustomInfantrys();
                return true;
            case R.id.action_syncfluff:
                mf.GetCustomInfantryFluffs();
                return true;
            case R.id.action_resync_all:
                mf.ResyncAllInfantrys();
                return true;
            case R.id.action_delete_all:
                mf.DeleteAllInfantrys();
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds a new MFFavourites instead of using the activity's mff, to get favourites for unit
     * code "I". Only the first returned id is used; a null or empty result does nothing.
     */
    public void GetUnitToThisRoster() {
        // pick an infantry unit to use as template
        UnitSelector us = new UnitSelector(getActivity(), MFInfantryEditor.db, mf.mfc);
        MFFavourites mff = new MFFavourites(mf.mfc,getActivity());
        us.GetUnitSelector("Create Infantry Vehicle from template", "I", -1, true, 1, "",
                false, false, false, false, mff.getFavourites_to_Unitcode("I"), new UnitSelector.UnitSelector_Response() {
                    @Override
                    public void HandleResponse(List<Integer> ids, int unitnum, int gskill, int pskill) {
                        if (ids != null && ids.size() >= 1)
                            mf.OpenInfantry(-2, ids.get(0));
                    }
                });
    }

    /**
     * transient keeps the mediator out of Java serialization of this Serializable fragment.
     */
    transient TabLayoutMediator tabMediator;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Attached each time the view is created, replacing the one attached before, and only if the activity's layout has the tab
        // bar. Tab titles come from the pager adapter.
        TabLayout tl = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        if (tl != null) {
            if (tabMediator != null) tabMediator.detach();
            tabMediator = new TabLayoutMediator(tl, (ViewPager2) getActivity().findViewById(R.id.pager), true, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    // Titles are read from the activity's pager adapter each time a tab is
                    // configured.
                    tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
                }
            });
            tabMediator.attach();
        }
    }
}

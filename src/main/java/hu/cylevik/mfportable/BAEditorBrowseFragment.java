/*
 * Fragment hosted by MFBAEditor that lists design records, filters them by category or by a
 * free-text search, and lets the user reorder, open, copy, print or delete them. Every reload goes
 * through RefreshMechlist, which passes a where string to DatabaseHandler.getMechs and refills
 * allmechs, the list handed to the MyEditorAdapter on screen. SelectCat and DoSearch only build
 * that string. The category, search mode, last where string and ordering are saved in the instance
 * state and replayed in onCreateView. Option and context menu choices are forwarded to methods of
 * the host activity.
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

public class BAEditorBrowseFragment extends Fragment implements Serializable {
    private static final long serialVersionUID = 1L;
    private ProgressDialog progressDialog;
    MFBAEditor mf;
    DatabaseHandler db;
    String select_type;
    /**
     * Category index: 0 selects the favourites, any other value selects the "custom" listing (see
     * SelectCat).
     */
    int selectedcat;
    /**
     * Index into allmechs of the last tapped row; it is saved and restored with the instance
     * state.
     */
    int selectedposition;
    /**
     * Set by SelectCat; it is reset to false at the start of onCreateView.
     */
    boolean alreadyselected;
    /**
     * Where string built by SelectCat or DoSearch; storedwhr and lastwhr keep copies of what was
     * passed to RefreshMechlist.
     */
    String whr = "";
    String storedwhr = "";
    View myrootview;
    FastSearchListView listView;
    MyEditorAdapter sa2;
    SimpleAdapter sa;
    List<MechRecord> tempmechs;
    List<MechRecord> allmechs;
    EditText filterText;
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set only after getMechs succeeds, so on recreation a search is replayed with the last where
     * string that actually loaded.
     */
    String lastwhr;
    /**
     * One of DatabaseHandler.orderbystrs, defaulting to "name, varnt"; it is passed straight to
     * getMechs as the ordering.
     */
    String orderbystr;
    /**
     * True means forward ordering and shows the arrow_down icon; false shows arrow_up.
     */
    boolean orderby_forward;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.baeditorbrowse, container, false);
        myrootview=rootView;
        alreadyselected=false;
        mf = (MFBAEditor) getActivity();
        try {
            // The provider is bound to the view lifecycle and only active while RESUMED, so the
            // menu is removed when this view is destroyed. The provider reports false whatever
            // OptionsItemSelected returns.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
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
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a mech on the activity the fragment shows an error and returns the bare inflated
        // view, leaving listView, allmechs and the listeners unset. onResume and SetMessageBar
        // check for that state.
        if (mf.mech==null) {
            mf.mfc.ShowDialog("FATAL Error BAE-C1: Please contact support if this error persists","error");
            return  myrootview;
        }
        // Trace logging runs only when mf.user_ttl is 99.
        if (mf.user_ttl==99) MFCommon.writeLog("BAEditorBrowseFragment", "onCreateView started");
        mf.mfc.setBG(myrootview);
        listView = (FastSearchListView) rootView.findViewById(R.id.mechlist);
        AutoCompleteTextView actextView = (AutoCompleteTextView) rootView.findViewById(R.id.searchbox);
        db = MFBAEditor.db;

        SmallerDropdownAdapter dataAdapter;

        // A fresh start shows category 1 with no selection, ordered by name then variant, forward;
        // otherwise the saved values are read back under the same keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            if (mf.user_ttl==99) MFCommon.writeLog("BAEditorBrowseFragment", "clean start");
            selectedcat = 1;
            selectedposition = -1;
            select_type = "";
            lastwhr="";
            orderbystr="name, varnt";
            orderby_forward=true;
        } else {
            if (mf.user_ttl==99) MFCommon.writeLog("BAEditorBrowseFragment", "returning from instance");
            selectedcat = savedInstanceState.getInt("selectedcat");
            selectedposition = savedInstanceState.getInt("selectedposition");
            select_type = savedInstanceState.getString("select_type");
            lastwhr = savedInstanceState.getString("lastwhr");
            orderbystr=savedInstanceState.getString("orderbystr");
            orderby_forward=savedInstanceState.getBoolean("orderby_forward");
        }
        mf.mff.RebuildFavs();

        // This single list object backs sa2 for the fragment's lifetime; RefreshMechlist clears
        // and refills it rather than replacing it.
        allmechs = new ArrayList();
        allmechs.clear();
        sa2 = new MyEditorAdapter(this.getActivity(),
                R.layout.mechlist_item,
                allmechs);
        listView.setAdapter(sa2);

        listView.setTextFilterEnabled(true);
        listView.setItemsCanFocus(false);
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allmechs, so it is only valid for the list as last loaded.
                selectedposition = position;
                mf.OpenMech(allmechs.get(position).get_id(),0);
            }
        });

        if (mf.user_ttl==99) MFCommon.writeLog("BAEditorBrowseFragment", "adapter and listviews created");

        // The spinner shows ordernames, and its position is used as an index into orderbystrs, so
        // both arrays must have matching entries at each index.
        List<String> list = new ArrayList<String>(Arrays.asList(DatabaseHandler.ordernames));
        Spinner browse_orderby = (Spinner) rootView.findViewById(R.id.browse_orderby);
        dataAdapter = new SmallerDropdownAdapter(getActivity(), R.layout.smallerdropdown_item, list);
        browse_orderby.setAdapter(dataAdapter);
        browse_orderby.post(new Runnable() {
            // Set a click listener for the spinner using the post method
            public void run() {
                browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                        orderbystr = DatabaseHandler.orderbystrs[selectedItemPosition];
                        // Changing the ordering reloads through SelectCat, so an active text
                        // search is replaced by the category listing.
                        SelectCat(selectedcat);

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
        ImageView orderby_forw = (ImageView) rootView.findViewById(R.id.orderby_forward);
        orderby_forw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the direction, swaps the arrow icon and reloads the current category,
                // which also drops any active search.
                orderby_forward=!orderby_forward;
                if (orderby_forward) ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
                else ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
                SelectCat(selectedcat);
            }
        });
        // Sets the initial arrow so it matches a restored orderby_forward.
        if (orderby_forward) ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
        else ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);

        // Autocomplete suggestions are loaded once here and are not refreshed when the list
        // reloads.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1, db.getMechNames("custom", false, false, 0));
        actextView.setAdapter(adapter);
        actextView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of an Enter press triggers a search, so one press does
                // not search twice.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String srcstring = actextView.getText().toString().toLowerCase();
                    DoSearch(srcstring);
                    return true;
                }
                return false;
            }
        });
        actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String srcstring = v.getText().toString().toLowerCase();
                    DoSearch(srcstring);
                    handled = true;
                }
                return handled;
            }
        });
        rootView.findViewById(R.id.clearsearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actextView.setText("");
                // Clearing switches the mode back to "list" so a later recreation reloads the
                // category instead of the old search.
                select_type = "list";
                SelectCat(selectedcat);
            }
        });
        rootView.findViewById(R.id.dosearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String srcstring = actextView.getText().toString().toLowerCase();
                DoSearch(srcstring);
            }
        });

        if (savedInstanceState!=null) {
            // A saved search is replayed with its exact where string; otherwise, and on a fresh
            // start below, the category is reloaded.
            if (select_type.equals("src")&&(lastwhr!=null)) {
                RefreshMechlist(lastwhr);
            } else {
                if (!alreadyselected) SelectCat(selectedcat);
            }
        }
        if (savedInstanceState==null) SelectCat(1);

        myrootview.findViewById(R.id.message_sync).setOnClickListener(new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(View view) {
                                                                                 mf.RefreshCustomMechs();
                                                                             }
                                                                         });

        if (mf.user_ttl==99) MFCommon.writeLog("BAEditorBrowseFragment", "onCreateView finished");
        // Signals the activity that this fragment's views now exist.
        mf.browsefragment_active=true;

        return rootView;
    }
    /**
     * Shows the sync bar only when some loaded record has get_active() other than 1. For example,
     * three records with states 1, 0, 1 show it; an empty or null list hides it. The loop variable
     * mf shadows the activity field.
     */
    public void SetMessageBar () {
        myrootview.findViewById(R.id.messagebar).setVisibility(View.GONE);
        myrootview.findViewById(R.id.message_sync).setVisibility(View.GONE);
        boolean syncneeded=false;
        if (allmechs!=null)
            for (MechRecord mf:allmechs) {
                if (mf.get_active()!=1)
                {
                    syncneeded=true;
                    break;
                }
            }
        if (syncneeded) {
            myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows the sync bar whatever the list holds; the next SetMessageBar, as in onResume, may hide
     * it again.
     */
    public void ForceSyncButton () {
        myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
    }
    /**
     * Callers pass the text already lower-cased. For "atlas" the where string becomes
     * ((lower(name) like '%atlas%') or ... varnt, tech, config ...) and (id>100000). Empty text
     * runs no query, but it still hides the keyboard and sets the mode to "src", so a recreation
     * would replay lastwhr.
     */
    public void DoSearch (String srcstring)
    {
        if (srcstring.length() > 0) {
            // escape quotes so the search text stays inside the SQL literals
            srcstring = srcstring.replace("'", "''");
            whr = "((lower(name) like '%" + srcstring + "%') or (lower(varnt) like '%" + srcstring + "%')";
            whr += " or (lower(tech) like '%"+srcstring+"%') or (lower(config) like '%"+srcstring+"%')";
            whr += ") and (id>100000)";
            RefreshMechlist(whr);
        }
        // The soft keyboard is hidden after every search attempt, whether or not a query ran.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
        select_type = "src";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The puts come before dismiss, so an exception from the dialog, which the empty catch
        // swallows, cannot lose the saved keys.
        super.onSaveInstanceState(outState);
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
     * Builds the where string for a category and loads it. Category 0 with favourites "12,40"
     * gives "id in (12,40)"; with no favourites it falls back to "id<0" rather than an empty
     * in-list. Any other value passes the plain word "custom" through to getMechs.
     */
    public void SelectCat(int catpos) {
        selectedcat = catpos;
        alreadyselected = true;
        if (catpos != 0) {
            whr = "custom";
        } else {
            // RebuildFavs returns the favourites as a comma-separated string used inside the
            // in-list.
            String favlist = mf.mff.RebuildFavs();
            if (favlist.length() > 0) whr = "id in (" + favlist + ")";
            else whr = "id<0";
        }

        if (!whr.equals("nosrc")) {
            RefreshMechlist(whr);
        }
    }

    /**
     * Shows the progress bar first, then does the query and list rebuild inside a Runnable on the
     * UI thread. The same where string goes to storedwhr at once, but to lastwhr only after the
     * query returns.
     */
    public void RefreshMechlist(String where) {
        storedwhr = where;

        myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
        if (mf.user_ttl==99) MFCommon.writeLog("BAEditorBrowseFragment", "list loading started");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.setVisibility(View.GONE);
                    // The list is cleared before the query, so the adapter must not be notified
                    // until the new rows are copied in below.
                    allmechs.clear();
                    tempmechs = db.getMechs(1, where, mf.mff.getFavourites(),orderbystr,true,orderby_forward,false,mf.dontshowinvalid,false);
                    if (mf.user_ttl==99) MFCommon.writeLog("BAEditorBrowseFragment", "tempmechs selected");
                    lastwhr=where;
                    // Rows are copied into the existing list object so sa2 keeps working with the
                    // same instance it was built with.
                    for (MechRecord mr : tempmechs) {
                        allmechs.add(mr);
                    }
                    sa2.notifyDataSetChanged();
                    if (mf.user_ttl==99) MFCommon.writeLog("BAEditorBrowseFragment", "adapter notified");

                    String ss = "";
                    // 1 gives "1 Design", 0 gives "0 Designs", 3 gives "3 Designs".
                    if (allmechs.size() != 1) ss = "s";
                    String message = String.valueOf(allmechs.size()) + " Design" + ss;
                    try {
                        if (mf.user_ttl == 99)
                            MFCommon.writeLog("BAEditorBrowseFragment", "user notification (n designs)");
                        MFCommon.NotifyUser(message, getActivity());
                    } catch (Exception e) {
                    }
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (mf.user_ttl==99) MFCommon.writeLog("BAEditorBrowseFragment", "progress bar removed");
                } catch (Exception e) {
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * pos indexes allmechs and id is stored as the fav value. An out-of-range position or a
     * missing adapter is ignored by the empty catch.
     */
    public void setStar(int pos,int id) {try {
        if (allmechs != null) allmechs.get(pos).set_fav(id);
        sa2.notifyDataSetChanged();
    } catch (Exception e) {}}

    @Override
    public void onResume() {
        super.onResume();
        if (mf.user_ttl==99) MFCommon.writeLog("BAEditorBrowseFragment", "onResume finished");
        // listView is null after the early return in onCreateView, so the message bar is only
        // refreshed when the list was built.
        if (listView!=null)  {
            int choiceMode = listView.getChoiceMode();
            listView.setChoiceMode(choiceMode);
            SetMessageBar();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = mf.getMenuInflater();
        inflater.inflate(R.menu.mfbaedit_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes allmechs, so every action works on the record in that row as last
        // loaded.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_print:
                mf.PrintMech(allmechs.get(info.position).get_id());
                return true;
            case R.id.action_createcopy:
                // A copy opens the editor with -2 and the source record's id; editing passes the
                // record's id and 0, the same call as a row tap.
                mf.OpenMech(-2,allmechs.get(info.position).get_id());
                return true;
            case R.id.action_edit:
                mf.OpenMech(allmechs.get(info.position).get_id(),0);
                return true;
            case R.id.action_delete:
                mf.DeleteMech(allmechs.get(info.position).get_fullname(),allmechs.get(info.position).get_id(),info.position);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
    public void CreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.baeditorbrowsefragment, menu);
    }
    /**
     * Creating a new design or starting from a template first calls CheckCustomMechCount(1); if
     * that fails, ShowUpgrade runs instead. Unknown items return false.
     */
    public boolean OptionsItemSelected (MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            if (MFBAEditor.db.CheckCustomMechCount(1)) mf.OpenMech(-2,0);
            else mf.ShowUpgrade();
            return true;
        } else if (item.getItemId() == R.id.action_opentemplate) {
            if (MFBAEditor.db.CheckCustomMechCount(1)) {
                GetUnitToThisRoster();
            } else mf.ShowUpgrade();
            return true;
        } else if (item.getItemId() == R.id.action_import) {
            mf.ImportMech();
            return true;
        } else if (item.getItemId() == R.id.action_syncfluff) {
            mf.GetCustomMechFluffs();
            return true;
        } else if (item.getItemId() == R.id.action_delete_all) {
            mf.DeleteAllMechs();
            return true;
        } else if (item.getItemId() == R.id.action_resync_all) {
            mf.ResyncAllMechs();
            return true;
        } else if (item.getItemId() == R.id.action_sync) {
            mf.RefreshCustomMechs();
            return true;
        }
        return false;

    }

    /**
     * Opens a UnitSelector for "B" units, with the favourites converted for that code. Only the
     * first chosen id is used, opened with -2 as a copy; a null or empty choice does nothing.
     */
    public void GetUnitToThisRoster() {
        UnitSelector unitSelector2 = new UnitSelector(getActivity(), MFBAEditor.db, mf.mfc);
        MFFavourites mff = new MFFavourites(mf.mfc, getActivity());
        unitSelector2.GetUnitSelector("Create Battle Armor from template", "B", 1, true, 1, "", false, false,false,false, mff.getFavourites_to_Unitcode("B"), new UnitSelector.UnitSelector_Response() {
            @Override
            public void HandleResponse(List<Integer> ids, int unitnum, int gskill, int pskill) {
                if (ids == null) return;
                if (ids.size() < 1) return;
                mf.OpenMech(-2,ids.get(0));
            }
        });
    }

    /**
     * Transient because the fragment implements Serializable and the mediator holds view
     * references.
     */
    transient TabLayoutMediator mediator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tab layout belongs to the activity and may be absent, in which case no mediator is
        // created.
        TabLayout tabs = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        if (tabs!=null) {
            ViewPager2 mViewPager = getActivity().findViewById(R.id.pager);
            // Any earlier mediator is detached before a new one is attached, so a recreated view
            // does not leave two mediators on the same TabLayout.
            if (mediator != null) mediator.detach();
            mediator = new TabLayoutMediator(tabs, mViewPager, true,new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int i) {
                    tab.setText(mf.mSectionsPagerAdapter.getPageTitle(i));
                }
            });
            mediator.attach();
        }

    }
}

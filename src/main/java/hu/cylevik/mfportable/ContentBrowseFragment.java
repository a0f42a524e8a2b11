/*
 * Lists content entries from the hosting MFContent activity's database, with two list modes and a
 * text search. onCreateView wires two selector buttons, a search box and two ListViews that share
 * one adapter over allcontents. Every path ends in RefreshContentlist, which refills allcontents
 * from db.getContentMenu(whr, mode) and makes one of the two lists visible. SelectCat and DoSearch
 * build the WHERE text, SetButtons highlights the matching selector, and onSaveInstanceState keeps
 * category, position, select type and last WHERE text so a rebuilt view can replay the same query.
 * onViewCreated attaches a TabLayoutMediator that onDestroyView detaches.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentBrowseFragment extends Fragment  implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    public ContentBrowseFragment() {

    }

    DatabaseHandler db;
    /**
     * Last mode passed to SelectCat; it is saved and replayed on restore and by the clear-search
     * button.
     */
    int selectedcat;
    /**
     * Starts at -1 on a fresh start and becomes the clicked row index.
     */
    int selectedposition;
    /**
     * Empty on a fresh start, "src" after DoSearch and "list" after the clear button; on restore
     * "src" replays lastwhr instead of the saved category.
     */
    String select_type;
    FastSearchListView listView_doc;
    ListView listView_tree;
    List<String> contentcats;
    List<Menudriver> allcontents;
    List<Menudriver> tempcontents;
    SimpleAdapter sa;
    MyContentAdapter sa2;
    ImageButton contentselector_tree;
    ImageButton contentselector_doc;
    String whr = "";
    EditText filterText;
    boolean alreadyselected;
    MFContent mf;
    /**
     * WHERE text of the last query that loaded without an exception, saved so a restored view can
     * rerun a search.
     */
    String lastwhr;
    View myrootview;
    TabLayoutMediator tlm;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.contentbrowse, container, false);
        myrootview=rootView;
        alreadyselected=false;
        // The fragment must be hosted by MFContent, otherwise this cast throws ClassCastException;
        // db and the background helper come from that activity.
        mf=(MFContent)getActivity();
        mf.mfc.setBG(myrootview);
        listView_doc = (FastSearchListView) rootView.findViewById(R.id.contentlist_doc);
        listView_tree = (ListView) rootView.findViewById(R.id.contentlist_tree);
        final AutoCompleteTextView actextView = (AutoCompleteTextView) rootView
                .findViewById(R.id.contentsearchbox);



        db = mf.db;
        // The restore branch reads the same four keys that onSaveInstanceState writes, so the
        // names must stay in step.
        if(savedInstanceState==null) {
            selectedcat = 0;
            selectedposition = -1;
            select_type="";
            lastwhr="";
        }else{
            selectedcat=savedInstanceState.getInt("selectedcat");
            selectedposition=savedInstanceState.getInt("selectedposition");
            select_type=savedInstanceState.getString("select_type");
            lastwhr=savedInstanceState.getString("lastwhr");
        }
        contentselector_tree=(ImageButton)myrootview.findViewById(R.id.contentselector_tree);
        // SelectCat(0) filters to rows with a menu item, loads in mode 0 and highlights this
        // button through SetButtons(0).
        contentselector_tree.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SelectCat(0);
            }
        });

        contentselector_doc=(ImageButton)myrootview.findViewById(R.id.contentselector_doc);
        contentselector_doc.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SelectCat(1);
                SetButtons(1);
            }
        });



            // Created once and handed to the adapter; RefreshContentlist clears and refills this
            // same list instead of replacing it, so the adapter keeps seeing the current rows.
            allcontents = new ArrayList<Menudriver>();
            allcontents.clear();
            sa2 = new MyContentAdapter(getActivity(), R.layout.contentlist_item,allcontents);


        // Both lists share sa2 and so always hold the same rows; only their visibility differs
        // between modes.
        listView_doc.setAdapter(sa2);
        listView_tree.setAdapter(sa2);

        listView_doc.setTextFilterEnabled(true);
        listView_doc.setItemsCanFocus(false);
        listView_tree.setTextFilterEnabled(true);
        listView_tree.setItemsCanFocus(false);

        // The click position indexes allcontents directly, which holds because the adapter is
        // backed by that list; the entry's content id and the position go to the activity.
        listView_doc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedposition = position;
                mf.ShowContent(allcontents.get(position).get_content().get_id(),position);
            }
        });

        listView_tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedposition = position;
                mf.ShowContent(allcontents.get(position).get_content().get_id(),position);
            }
        });

        // Suggestions are built once here, while whr still holds its initial empty value, so later
        // searches do not change them.
        actextView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, db.getTags(whr)));

        actextView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {


                    String searchtext = actextView.getText().toString()
                            .toLowerCase();
                   DoSearch(searchtext);


                    return true;
                }

                return false;
            }
        });

        actextView
                .setOnEditorActionListener(new AutoCompleteTextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

                        boolean handled = false;
                        // Only the Send action searches; other IME actions are left to default
                        // handling.
                        if (actionId == EditorInfo.IME_ACTION_SEND) {

                            String searchtext = v.getText().toString().toLowerCase();
                            DoSearch(searchtext);
                            handled = true;

                        }
                        return handled;
                    }
                });

        View RemoveTagsFromSearch_button = rootView
                .findViewById(R.id.clearsearch);
        // Clears the box, marks the state as a list, and reloads the current category, so a later
        // restore takes the SelectCat path instead of replaying the search.
        RemoveTagsFromSearch_button
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        actextView.setText("");
                        select_type="list";
                        SelectCat(selectedcat);
                    }
                });

        View DoSearch_button = rootView.findViewById(R.id.dosearch);
        DoSearch_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String searchtext = actextView.getText().toString().toLowerCase();
                DoSearch(searchtext);
            }
        });


        // On restore a previous search reruns lastwhr in mode 1 with neither selector highlighted;
        // otherwise the saved category reloads. A fresh start opens mode 1 with an empty filter.
        if(savedInstanceState!=null) {
            if(select_type.equals("src") && lastwhr!=null) {
                RefreshContentlist(lastwhr, 1);
                SetButtons(2);
            } else
            SelectCat(selectedcat);

        }else{
            SelectCat(1);

        }

        return rootView;
    }

    /**
     * Builds a WHERE fragment that matches the text in title, tags, ext_tags or menu item, then
     * loads it in mode 1 with neither selector highlighted. Empty text runs no query but still
     * hides the keyboard and marks the state as a search. Callers lower-case the text to match
     * the lower() calls.
     */
    public void DoSearch(String searchtext){
        if (searchtext.length() > 0) {
            // escape quotes so the search text stays inside the SQL literals
            searchtext = searchtext.replace("'", "''");
            // For "abc" this gives four LIKE '%abc%' tests joined by or, over title, tags,
            // ext_tags and menuitem. The columns are named through aliases c and d, so the text
            // only works inside a query that defines them.
            whr = " (lower(c.title) like '%" + searchtext + "%') or (lower(c.tags) like '%" + searchtext + "%') or (lower(c.ext_tags) like '%" + searchtext + "%') "
                    + " or (lower(d.menuitem) like '%" + searchtext+ "%')";
            RefreshContentlist(whr, 1);
            SetButtons(2);
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard if it is showing.
        imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
        select_type="src";

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Exceptions while writing the state are logged instead of thrown.
        try {
            outState.putInt("selectedcat", selectedcat);
            outState.putInt("selectedposition", selectedposition);
            outState.putString("select_type", select_type);
            outState.putString("lastwhr", lastwhr);
        }catch(Exception ex){
            Log.e("saveoninstancestate",ex.getMessage());
        }
    }

    /**
     * Mode 0 restricts to rows whose menu item is not null; mode 1 uses an empty filter. The mode
     * is stored, the list reloaded and the matching selector highlighted.
     */
    public void SelectCat(int selection) {


        selectedcat = selection;
        alreadyselected=true;

        whr = "";
        if (selection == 0) {
            whr = "(d.menuitem is not null)";
        }

        RefreshContentlist(whr, selection);
        SetButtons(selection);


    }

    /**
     * Case 0 highlights the tree button, case 1 the doc button, case 2 neither (used for
     * searches); any other value leaves the colours as they are.
     */
    public void SetButtons(int selection){
        switch (selection) {
            case 0:
                contentselector_tree.setBackgroundColor(0xA02020FF);
                contentselector_doc.setBackgroundColor(0x20FFFFFF);
                break;

            case 1:
                contentselector_doc.setBackgroundColor(0xA02020FF);
                contentselector_tree.setBackgroundColor(0x20FFFFFF);
                break;
            case 2:
                contentselector_doc.setBackgroundColor(0x20FFFFFF);
                contentselector_tree.setBackgroundColor(0x20FFFFFF);
                break;
        }

    }

    /**
     * Shows the progress bar, then refills allcontents from db.getContentMenu. lastwhr changes
     * only if the query returns without an exception; either way the progress bar is hidden. The
     * finally block shows the doc list for mode 0 and any unknown mode, and the tree list for mode
     * 1.
     */
    public  void RefreshContentlist(final String whr,final int mode) {
        myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
        // runOnUiThread runs the block at once when already on the UI thread, so from click
        // handlers the query runs synchronously on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    listView_doc.setVisibility(View.GONE);

                    // Cleared before the query, so if the query throws the list stays empty.
                    allcontents.clear();
                    tempcontents = db.getContentMenu(whr, mode);

                   lastwhr=whr;
                    // Copies element by element into allcontents so the adapter's list reference
                    // stays valid.
                    for (Menudriver m : tempcontents)
                        allcontents.add(m);
                    sa2.notifyDataSetChanged();



                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
                } catch (Exception ex) {
                    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);

                }finally
                {
                    switch (mode) {
                        case 0:
                            listView_doc.setVisibility(View.VISIBLE);
                            listView_tree.setVisibility(View.GONE);
                            break;

                        case 1:
                            listView_tree.setVisibility(View.VISIBLE);
                            listView_doc.setVisibility(View.GONE);
                            break;

                            default:
                            listView_doc.setVisibility(View.VISIBLE);
                            listView_tree.setVisibility(View.GONE);
                            break;

                    }

                }
            }
        });
    }

    /**
     * Looks up the activity's tab layout and pager; when the tab layout exists they are tied by a
     * mediator whose tab titles come from mf.mSectionsPagerAdapter. Without a tab layout nothing
     * is attached.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TabLayout tab=(TabLayout)getActivity().findViewById(R.id.tab_layout);
        if(tab!=null)
        {
            ViewPager2 v2=(ViewPager2)  getActivity().findViewById(R.id.pager);
            tlm=new TabLayoutMediator(tab, v2, true,new TabLayoutMediator.TabConfigurationStrategy() {

                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));

                }
            });
            tlm.attach();
        }

    }

    @Override
    public void onDestroyView() {
        // Detaches before the view goes away and nulls the field so a repeated call does nothing.
        if(tlm!=null) {
            tlm.detach();
            tlm=null;
        }
        super.onDestroyView();
    }

}

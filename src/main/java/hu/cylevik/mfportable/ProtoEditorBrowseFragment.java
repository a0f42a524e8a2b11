/*
 * Shows the custom design list in the editor's browse tab and passes list, search, sort and menu
 * actions to the hosting MFProtoEditor activity. Each filter path (category pick, search box, sort
 * spinner, direction arrow, clear button) builds a SQL where clause and ends in RefreshMechlist.
 * RefreshMechlist queries DatabaseHandler with the current sort settings and refills allmechs, the
 * list shared with the MyEditorAdapter. Category, search mode, last where clause and sort choice
 * are saved in onSaveInstanceState and read back in onCreateView to rebuild the same list.
 * Opening, copying, printing and deleting records are handed to the activity by the record id
 * taken from allmechs.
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

/**
 * Fragment hosted by MFProtoEditor; the cast in onCreateView makes any other host fail with a
 * ClassCastException.
 */
public class ProtoEditorBrowseFragment extends Fragment implements Serializable{
	//Fragment containing the editor browse view
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	private static final long serialVersionUID = 1L;
	/**
	 * Set to "src" by DoSearch and "list" by the clear button; only "src" is tested, to decide
	 * whether a restored fragment replays lastwhr or reloads the category.
	 */
	String select_type;
	int selectedcat;  //which catcode has been selected previously (0 - favourites, otherwise customs)
	int selectedposition; //which item should be selected?
	DatabaseHandler db; //db
	List<MechRecord> tempmechs;//temporary mechlist
	MyEditorAdapter sa2;
	SimpleAdapter sa;//for categories
	/**
	 * lastwhr is the where clause of the most recent successful load, saved across recreation;
	 * orderbystr is a column list from DatabaseHandler.orderbystrs passed to getMechs, defaulting
	 * to name then variant.
	 */
	String lastwhr,orderbystr;
	View myrootview;
	/**
	 * Backing list of sa2; it is cleared and refilled in place after onCreateView, so the adapter
	 * keeps seeing the same list. Positions from clicks and context menus index this list.
	 */
	List<MechRecord> allmechs;
	FastSearchListView listView;//list view
	EditText filterText;
	/**
	 * whr holds the where clause built by the last DoSearch or SelectCat; storedwhr records what
	 * was last passed to RefreshMechlist.
	 */
	String whr="";
	String storedwhr="";
	/**
	 * alreadyselected becomes true once SelectCat runs; orderby_forward is the sort direction,
	 * shown as a down arrow when true.
	 */
	boolean  alreadyselected,orderby_forward;
	MFProtoEditor mf;
	private ProgressDialog progressDialog;
	/**
	 * Created for each view in onViewCreated and detached in onDestroyView.
	 */
	private TabLayoutMediator tabLayoutMediator;
	//What to do when the fragment is created
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    
    //What to do when the fragment view is created
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        //get the view
        View rootView = inflater.inflate(R.layout.protoeditorbrowse, container, false);
        myrootview=rootView;
        alreadyselected=false;
        mf=(MFProtoEditor) getActivity();
        //setup the options menu with the new actionbar
        try {
        	//support lib
        	requireActivity().addMenuProvider(new MenuProvider() {
				@Override public void onCreateMenu(Menu menu, MenuInflater inflater) {
					CreateOptionsMenu(menu, inflater);}
				@Override public boolean onMenuItemSelected(MenuItem item) {
					OptionsItemSelected(item);
					return false;}
				@Override public void onPrepareMenu(Menu menu) {}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);  
        } catch (Exception e) {
        	e.printStackTrace();
		}
        // Without a loaded mech the view is returned unwired and listView stays null, which is why
        // onResume checks it before use.
        if (mf.mech == null) {
        	mf.mfc.ShowDialog("FATAL Error PE-C1: Please contact support if this error persists","error");
        	return myrootview;
        }
        if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","onCreateView started");
        mf.mfc.setBG(myrootview);//set the background image
        //get widgets
        listView= (FastSearchListView) rootView.findViewById(R.id.mechlist);
        final AutoCompleteTextView actextView=(AutoCompleteTextView) rootView.findViewById(R.id.searchbox);
        //Initialize the database
    	db=MFProtoEditor.db;
    	//load saved values or only initiate local variables
    	
		if (savedInstanceState == null) {
				//clean start
			if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","clean start");
            selectedcat = 1;
            selectedposition = -1;
            select_type="";
            lastwhr="";
            orderbystr="name, varnt";
            orderby_forward=true;
		} else {
			if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","returning from instance");
			selectedcat = savedInstanceState.getInt("selectedcat");
			selectedposition=savedInstanceState.getInt("selectedposition");
			select_type=savedInstanceState.getString("select_type");
			lastwhr=savedInstanceState.getString("lastwhr");
			orderbystr=savedInstanceState.getString("orderbystr");
			orderby_forward=savedInstanceState.getBoolean("orderby_forward");
		}
		
		mf.mff.RebuildFavs();//Rebuild FavList if Mechlist has changed
		// A fresh empty list is handed to the adapter; RefreshMechlist fills it later.
		allmechs= new ArrayList<MechRecord>();//arraylist for MechRecord
		allmechs.clear();
		sa2 = new MyEditorAdapter(getActivity(),R.layout.mechlist_item, allmechs);
		listView.setAdapter(sa2);//set the arhaic adapter
		listView.setTextFilterEnabled(true);
		listView.setItemsCanFocus(false);
		// Long-pressing a row opens the context menu handled in onContextItemSelected.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long identity) {
					selectedposition=position;
					 // Opens the record by its database id, not its row position; selectedposition
					 // only remembers the row.
					 mf.OpenMech(allmechs.get(position).get_id(),  0);  
				}});

		if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","adapter and listviews created");
		
		// Spinner labels come from DatabaseHandler.ordernames and the chosen index is used on
		// DatabaseHandler.orderbystrs, so the two arrays must stay in the same order.
		ArrayList<String> ordnames = new ArrayList<>(Arrays.asList(DatabaseHandler.ordernames));
		Spinner browse_orderby = (Spinner) rootView.findViewById(R.id.browse_orderby);
		final SmallerDropdownAdapter adapter = new SmallerDropdownAdapter(getActivity(),R.layout.smallerdropdown_item, ordnames);
		browse_orderby.setAdapter(adapter);
		// The selection listener is set in a posted runnable rather than at once; when it fires,
		// the chosen sort is applied by reloading the current category.
		browse_orderby.post(new Runnable() {
			@Override public void run() {
				Spinner browse_orderby = (Spinner) myrootview.findViewById(R.id.browse_orderby);
				browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override public void onItemSelected(AdapterView<?> parent, View view,int selpos, long id) {
						//follow the indexes of what orderby can handle
						orderbystr=DatabaseHandler.orderbystrs[selpos];
						// Reloading through SelectCat drops any active search and goes back to the
						// category's list.
						SelectCat(selectedcat);
					}
					@Override public void onNothingSelected(AdapterView<?> adapterView) {}});
		  }	});
		rootView.findViewById(R.id.orderby_forward).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Flips the direction, updates the arrow icon and reloads; the same icon choice is
				// repeated below to show the restored direction when the view is created.
				orderby_forward=!orderby_forward;
				if (orderby_forward) ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
				else ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
				SelectCat(selectedcat);
			}});
		if (orderby_forward) ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
		else ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
		
		// Suggestions are the custom design names from the database, loaded once when the view is
		// created.
		actextView.setAdapter(new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_1,db.getMechNames("custom",false, false, 0)));
		
        // Both the hardware Enter key and the IME send action lower-case the text and run
        // DoSearch.
        actextView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                	String key=actextView.getText().toString().toLowerCase();
					DoSearch(key);
					return true;
                }
                return false;
            }
        });
        actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                	String key=v.getText().toString().toLowerCase();
					DoSearch(key);
                    handled = true;
                }
                return handled;
            }
        });
        rootView.findViewById(R.id.clearsearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the box returns to the current category and marks the state as a plain
				// list, so a later recreation will not replay the old search.
				actextView.setText("");
				select_type="list";
				SelectCat(selectedcat);
			}});
        rootView.findViewById(R.id.dosearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key=actextView.getText().toString().toLowerCase();
				DoSearch(key);
				}} );
        
        // On restore a search is replayed from lastwhr, otherwise the saved category is reloaded;
        // on a clean start category 1 is loaded.
        if (savedInstanceState!=null) {
			if (select_type.equals("src") && lastwhr!=null) {
			    	RefreshMechlist(lastwhr);
			} else {
				if (!alreadyselected) SelectCat(selectedcat);	
			}
		}
		if (savedInstanceState==null) SelectCat(1);	    
        rootView.findViewById(R.id.message_sync).setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Sync button inside the message bar, made visible by SetMessageBar when a listed
				// record is not active.
				mf.RefreshCustomMechs();
		}});
		if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","onCreateView finished");
		// Tells the activity that this browse view is set up.
		mf.browsefragment_active=true;
        return rootView;
    }
    
    /**
     * Hides the message bar first, then shows it again if any listed record has get_active() other
     * than 1; the loop stops at the first such record. With allmechs null the bar stays hidden.
     */
    public void SetMessageBar() {
		myrootview.findViewById(R.id.messagebar).setVisibility(View.GONE);
		myrootview.findViewById(R.id.message_sync).setVisibility(View.GONE);
		boolean forcesync=false;
		if (allmechs!=null) {
			for	(MechRecord mr: allmechs) {
			    if (mr.get_active()==1) continue;
			    else {
				ForceSyncButton();
				forcesync=true;
			    }
			  if (forcesync) break;
			}
		}
	}
	public void ForceSyncButton() {
		myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
		}
	
	/**
	 * An empty key leaves the list untouched but still hides the keyboard and marks the state as
	 * a search.
	 */
	public void DoSearch(String key) {
		// For the key ab, name matches anywhere (%ab%) while varnt, tech and config only match
		// values ending in ab (%ab), and only rows with id above 100000 are searched.
		if (key.length() > 0) {
			//escape quotes so the search text cannot break out of the SQL literal
			key = key.replace("'", "''");
			whr = "((lower(name) like '%" + key + "%') or (lower(varnt) like '%" + key + "') or (lower(tech) like '%" + key + "') or (lower(config) like '%" + key + "')) and (id>100000)";
			RefreshMechlist(whr);
		}
		InputMethodManager mimgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard if it is showing.
		mimgr.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
		// Set even when the key was empty, so a recreated fragment then replays lastwhr, which
		// still holds the previous load.
		select_type = "src";
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys here must match the reads in onCreateView; the catch swallows any exception from
		// the block, so saving never fails this callback.
		super.onSaveInstanceState(outState);
		try {
			outState.putInt("selectedcat", selectedcat);
			outState.putInt("selectedposition", selectedposition);
			outState.putString("select_type", select_type);
			outState.putString("lastwhr",lastwhr);
			outState.putString("orderbystr",orderbystr);
			outState.putBoolean("orderby_forward",orderby_forward);
			progressDialog.dismiss();
		} catch (Exception e){}
	}
    
    /**
     * Category 0 builds an id list from the favourites string returned by RebuildFavs, e.g. 12,40
     * gives id in (12,40), and an empty string falls back to id<0; any other id uses the literal
     * where value custom.
     */
    public void SelectCat(int id) {
    	// Recorded before the query so the sort controls and recreation reuse this category.
    	selectedcat=id;
    	alreadyselected=true;
    	if (id!=0) {
    		whr = "custom";
    	} else {
    		//favourites
        	String favsstr=mf.mff.RebuildFavs(); 
        	if (favsstr.length()>0) whr="id in ("+favsstr+")";
        	else whr="id<0";
    	}
    	if (!whr.equals("nosrc")) RefreshMechlist(whr);
	}

	/**
	 * Work is posted with runOnUiThread, which runs the runnable at once when already on the UI
	 * thread, so the database query then runs synchronously on the main thread.
	 */
	public void RefreshMechlist(String where) {
		storedwhr=where;
		myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
		if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","list loading started");
		getActivity().runOnUiThread(new Runnable() {
    		@Override public void run() {
    			try {
    			listView.setVisibility(View.GONE);
    			allmechs.clear();
    			// Uses the current orderbystr and orderby_forward, so a sort change only shows
    			// after this reload.
    			tempmechs=db.getMechs(2, where, mf.mff.getFavourites(), orderbystr, true, orderby_forward, false, mf.dontshowinvalid,false);
    			if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","tempmechs selected");
    			// lastwhr is updated only after the query returns, so a failed load keeps the
    			// previous clause for recreation.
    			lastwhr=where;
    			// Copied into allmechs rather than replacing it, because sa2 holds a reference to
    			// allmechs.
    			for (MechRecord emp : tempmechs) {allmechs.add(emp);}
    			sa2.notifyDataSetChanged();
    			if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","adapter notified");
    			String plurstr="";
    			// Example: 3 rows give "3 Designs", while 1 or 0 rows give "1 Design" or "0
    			// Design".
    			if (allmechs.size()>1) plurstr="s";
    			try {
        			if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","user notification (n designs)");
    				MFCommon.NotifyUser(String.valueOf(allmechs.size())+" Design"+plurstr, getActivity());
    			} catch (Exception e) {}
    			myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
    			listView.setVisibility(View.VISIBLE);
    			if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","progress bar removed");
    			} catch (Exception e) {
    				myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
        			listView.setVisibility(View.VISIBLE);
    			}
    		}
    	});
	}
    
	/**
	 * position indexes allmechs; it is not a record id. An out-of-range value is
	 * swallowed.
	 */
	public void setStar(int position, int val) {
    	try {
    		// Only the in-memory record changes; the adapter refresh redraws the row.
    		if (allmechs!=null) allmechs.get(position).set_fav(val);
    		sa2.notifyDataSetChanged();
    	} catch (Exception e) {}
    }
    
	@Override
	public void onResume() {
		super.onResume();
		if (mf.user_ttl==99) MFCommon.writeLog("ProtoEditorBrowseFragment","onResume finished");
		if(listView!=null) {
			// Re-applies the list's current choice mode, then updates the message bar from the
			// loaded records.
			int choiceMode=listView.getChoiceMode();
			listView.setChoiceMode(choiceMode);
			SetMessageBar();
		}
	}
   

    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      // Uses the activity's inflater; the items are handled in onContextItemSelected.
      mf.getMenuInflater().inflate(R.menu.mfbaedit_context, menu);
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	// info.position is the long-pressed row and indexes allmechs, which backs the list
    	// adapter.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_edit:
            	mf.OpenMech(allmechs.get(info.position).get_id(),0);
                return true;
            case R.id.action_createcopy:
            	// Copy uses the same -2 first argument as new designs, with the source record id
            	// second.
            	mf.OpenMech(-2,allmechs.get(info.position).get_id());
                return true;
            case R.id.action_print:
            	mf.PrintMech(allmechs.get(info.position).get_id());
                return true;
            case R.id.action_delete:
            	// Delete also passes the row position along with the name and id.
            	mf.DeleteMech(allmechs.get(info.position).get_fullname(), allmechs.get(info.position).get_id(),info.position);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Called from the MenuProvider registered in onCreateView.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.baeditorbrowsefragment, menu);
    }

    /**
     * Unknown items return false.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.action_resync_all:
            	mf.ResyncAllMechs();
            	return true;
            case R.id.action_import:
            	mf.ImportMech();
            	return true;
            case R.id.action_new:
            	// When CheckCustomMechCount(2) is false the activity's upgrade prompt is shown
            	// instead of the editor; the template path below uses the same check.
            	if (!MFProtoEditor.db.CheckCustomMechCount(2)) {
					mf.ShowUpgrade ();
				} else 	mf.OpenMech(-2, 0);
            	return true;
            case R.id.action_delete_all:
            	mf.DeleteAllMechs();
            	return true;
            case R.id.action_opentemplate:
            	//adds a new unit from template
            	if (!MFProtoEditor.db.CheckCustomMechCount(2)) {
    				mf.ShowUpgrade ();
    			} else 	GetUnitToThisRoster();
            	return true;
            case R.id.action_sync:
            	mf.RefreshCustomMechs();
            	return true;
            case R.id.action_syncfluff:
            	mf.GetCustomMechFluffs();
            	return true;
            default:
                return false;
        }
    }
    
    /**
     * Opens a UnitSelector for unit code B with the favourites for that code; the first chosen
     * unit becomes the template passed to OpenMech, and a null or empty selection opens nothing.
     */
    public void GetUnitToThisRoster() {
    	UnitSelector us=new UnitSelector(getActivity(),MFProtoEditor.db,mf.mfc);
		us.GetUnitSelector("Create Battle Armor from template", "B", 2, true, 1,"", false,false, false, false, new MFFavourites(mf.mfc,getActivity()).getFavourites_to_Unitcode("B"), new UnitSelector.UnitSelector_Response() {
			@Override public void HandleResponse(List<Integer> selected, int unitnum, int gskill, int pskill) {
				if (selected!=null) {
					if (selected.size()>=1) mf.OpenMech(-2,selected.get(0));
				}
			}});
    }
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        
    	// The tab bar belongs to the activity, so the mediator is built only when it exists; tab
    	// titles come from the activity's pager adapter.
    	TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        if (tabLayout!=null) {
	        ViewPager2 viewPager = (ViewPager2) getActivity().findViewById(R.id.pager);
	        tabLayoutMediator = new TabLayoutMediator(
	        		tabLayout, viewPager,true,
	                new TabLayoutMediator.TabConfigurationStrategy() {
	                @Override
	                public void onConfigureTab(TabLayout.Tab tab, int position) {
	                    tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
	                }
	            });
	        tabLayoutMediator.attach();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching here pairs with the attach in onViewCreated, so a recreated view can attach a
        // new mediator without the old one still driving the tabs.
        if (tabLayoutMediator!=null) {
            tabLayoutMediator.detach();
            tabLayoutMediator=null;
        }
        super.onDestroyView();
    }

} //Fragment code

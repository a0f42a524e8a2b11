/*
 * Lists custom support-vehicle designs from the database and lets the user search, sort and open
 * them. Edit, copy, delete, print, sync and import actions are handed to the host MFSupportEditor
 * activity. Category selection and searches both build an SQL where string, which
 * RefreshSupportlist passes to db.getSupports to refill the single allsupports list backing the
 * MyEditorAdapter. The sort column from the spinner and the direction toggled by the arrow image
 * are read on each refresh. Category, mode, last where string and sort settings are saved in the
 * instance bundle and read back in onCreateView to restore the list.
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

public class SupportEditorBrowseFragment extends Fragment implements Serializable {

	/**
	 * The fragment argument representing the section number for a
	 * fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	private static final long serialVersionUID = 1L;
	FastSearchListView listView;
	MyEditorAdapter sa2;
	SimpleAdapter sa;
	MFSupportEditor mf;
	DatabaseHandler db;
	int selectedposition;
	/**
	 * Category 0 selects favourites; any other value selects the "custom" designs.
	 */
	int selectedcat;
	/**
	 * Set to "src" after a search and "list" after clearing it; the initial value is empty.
	 */
	String select_type;
	String whr="";
	/**
	 * The where string of the last successful query. It is saved so a search can be re-run after
	 * recreation.
	 */
	String lastwhr;
	String orderbystr;
	boolean alreadyselected;
	private ProgressDialog progressDialog;
	View myrootview;
	String storedwhr="";
	EditText filterText;
	List<MechRecord> allsupports;
	List<MechRecord> tempsupports;
	/**
	 * True shows the arrow_down image; the value is passed to db.getSupports as the sort
	 * direction.
	 */
	boolean orderby_forward;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.supporteditorbrowse, container, false);
		
		
		myrootview=view;
		alreadyselected=false;
		
		mf=(MFSupportEditor)this.getActivity();

		try {
			// The provider is tied to the view's lifecycle at RESUMED, so the options menu exists
			// only while the fragment is resumed and is removed with the view. onMenuItemSelected
			// returns false whatever OptionsItemSelected reports.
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
						return false;
					}
				},
				getViewLifecycleOwner(),Lifecycle.State.RESUMED);
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}

		// Returning here skips all list and listener setup, so listView stays null, which onResume
		// checks before touching it.
		if (mf.support==null)
		{
			mf.mfc.ShowDialog("FATAL Error SE-C1: Please contact support if this error persists","error");
			return myrootview;
		}
		mf.mfc.setBG(myrootview);

		listView=(FastSearchListView)view.findViewById(R.id.supportlist);
		final AutoCompleteTextView actextView=(AutoCompleteTextView)view.findViewById(R.id.searchbox);
		
		db=MFSupportEditor.db;
		
		// A fresh start sorts by name and variant, ascending, in category 1, with selectedposition
		// -1 meaning nothing is selected.
		if (savedInstanceState==null)
		{
			selectedcat=1;
			selectedposition=-1;
			select_type="";
			lastwhr="";
			orderbystr="name, varnt";
			orderby_forward=true;
		}
		else
		{
			 
			selectedcat=savedInstanceState.getInt("selectedcat");
			selectedposition=savedInstanceState.getInt("selectedposition");
		
			select_type=savedInstanceState.getString("select_type");
			lastwhr=savedInstanceState.getString("lastwhr");
			orderbystr=savedInstanceState.getString("orderbystr");
			orderby_forward=savedInstanceState.getBoolean("orderby_forward");
		}
		
		//build favourites table
		mf.mff.RebuildFavs();

		// This same list instance backs sa2. Refreshes clear and refill it rather than replace it,
		// so the adapter sees new rows after notifyDataSetChanged.
		allsupports=new ArrayList<MechRecord>();
		allsupports.clear();
		sa2= new MyEditorAdapter(getActivity(), R.layout.mechlist_item, allsupports);
		
		listView.setAdapter(sa2);
			
		listView.setTextFilterEnabled(true);
		listView.setItemsCanFocus(false);
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			
			@Override
			public void onItemClick(AdapterView<?> listView, View itemView, int position,
					long id) {
				
					selectedposition=position;
					// Opens the tapped design by its id; the second argument 0 is what the plain
					// edit path passes, as in the context menu.
					mf.OpenSupport(allsupports.get(position).get_id(),0);
				
			}
		
		});
		
		//ORDERBY
		ArrayList<String> order_names=new ArrayList<String>(Arrays.asList(DatabaseHandler.ordernames));
		final Spinner browse_orderby=(Spinner)view.findViewById(R.id.browse_orderby);
		SmallerDropdownAdapter so= new SmallerDropdownAdapter(getActivity(), R.layout.smallerdropdown_item, order_names);
		browse_orderby.setAdapter(so);
		browse_orderby.post(new Runnable() {
            public void run() {
            	browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    					// The spinner position indexes DatabaseHandler.orderbystrs directly, so
    					// ordernames and orderbystrs must line up entry by entry.
    					orderbystr=DatabaseHandler.orderbystrs[position];
    					SelectCat(selectedcat);
    				}
    				public void onNothingSelected(AdapterView<?> parent) {
    				}
    			});
            }
            });
		
		//ORDERBY FORWARD
		ImageView orderby_forward_image=(ImageView)view.findViewById(R.id.orderby_forward);
		orderby_forward_image.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
            	// Flips the direction and swaps the arrow. SelectCat then reloads the current
            	// category, so an active search result is replaced by the category list.
            	orderby_forward=(orderby_forward==false);
            	if (orderby_forward==true)
            		((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
            	else
            		((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
					SelectCat(selectedcat);
            }
            });
		// Makes the arrow match a direction restored from the bundle.
		if (orderby_forward==true)
	    		((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
	    	else
	    		((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
		
		// Suggestions are loaded once, when the view is created, from the custom design names.
		actextView.setAdapter(new ArrayAdapter<String>(this.getActivity(),
		android.R.layout.simple_list_item_1, db.getSupportNames("custom",false)));


		// Only the key-down event of Enter triggers a search; returning true consumes it so the
		// key-up does not search again.
		actextView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		          // Perform action on key press
		        	String searchstr=actextView.getText().toString().toLowerCase();
		 			DoSearch(searchstr);
		          return true;
		        }
		        return false;
		    }
		});

		
		// The keyboard's send action is a second route into the same lowercased search.
		actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEND) {
		        	String searchstr=v.getText().toString().toLowerCase();
		 			DoSearch(searchstr);
		            handled = true;
		        }
		        return handled;
			}
		});
		
		// Clearing empties the box, switches the mode to list and reloads the current category.
		view.findViewById(R.id.clearsearch).setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  	actextView.setText("");
		    	  	select_type="list";
		    	  	SelectCat(selectedcat);
		      }
		    });
		
		view.findViewById(R.id.dosearch).setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  	String searchstr=actextView.getText().toString().toLowerCase();
		        	DoSearch(searchstr);
		      }
		    });

	
		
		if (savedInstanceState!=null)
		{
			// A recreated fragment re-runs its last search if it was in search mode; otherwise it
			// reloads its saved category.
			if (select_type.equals("src") && (lastwhr!=null))
			{
				RefreshSupportlist(lastwhr);
			}
			else if (!alreadyselected)
					SelectCat(selectedcat); //will do the menu handling (selecting when revived from background/ recreation)
		}
		//refresh list first time.
		if (savedInstanceState==null)
			SelectCat(1);
		
		myrootview.findViewById(R.id.message_sync).setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		        mf.RefreshCustomSupports();
		      }
		    });
		
		// Tells the host activity this fragment's view is set up.
		mf.browsefragment_active=true;

		return view;
	}
	
	

	
	
	public void DoSearch(String src)
	{
		
		// An empty search runs no query and leaves the list as it was, yet still hides the
		// keyboard and sets search mode.
		if (src.length()>0)
		{
			// quotes are doubled so the search text stays inside the SQL string literals
			String safesrc=src.replace("'","''");
			// The text is lowercased before this line and each column goes through lower(), so
			// matching ignores case. Under SQL LIKE, any % or _ typed by the user acts as a
			// wildcard. Only rows with id above 100000 are searched.
			whr="((lower(name) like '%"+safesrc+"%') or (lower(varnt) like '%"+safesrc+"%') or (lower(tech) like '%"+safesrc+"%') or (lower(config) like '%"+safesrc+"%')) and (id>100000)";
			RefreshSupportlist(whr);
		}
		
		//Close softkeyboard			   
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        	      Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
		
        select_type="src";
	}

	
	@Override
	public void onSaveInstanceState(Bundle outstate)
	{
		super.onSaveInstanceState(outstate);
		try
		{
			// The values are stored before the dismiss call, so an exception from the dialog
			// cannot stop them from being saved.
			outstate.putInt("selectedcat",selectedcat);
			outstate.putInt("selectedposition",selectedposition);
			outstate.putString("select_type", select_type);
			outstate.putString("lastwhr", lastwhr);
			outstate.putString("orderbystr", orderbystr);
			outstate.putBoolean("orderby_forward", orderby_forward);
			progressDialog.dismiss();
		}
		catch (Exception err)
		{
			;//Dialog not found error
		}
	}
	
	
	public void SelectCat(int cat)
	{
		selectedcat=cat;
		alreadyselected=true;

		if (cat!=0)
			whr="custom";
		else
		{
			//build favourites table
			String favstr=mf.mff.RebuildFavs();
			// RebuildFavs returns the favourite ids as a list. Example: "12,40" gives "id in
			// (12,40)", while an empty string gives "id<0", which matches no row.
			if (favstr.length()>0)
				whr="id in ("+favstr+")";
			else
				whr="id<0"; //return nothing
		}   
		
		if (whr.equals("nosrc")==false)
			RefreshSupportlist(whr);
	}
	
	
	public void RefreshSupportlist(final String whr)
	{
		storedwhr=whr;
		// The progress bar is shown first and is hidden again on both the success and the failure
		// path below.
		myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
		
		// Activity.runOnUiThread runs the Runnable at once when called on the UI thread, so the
		// query runs synchronously on that thread.
		getActivity().runOnUiThread(new Runnable() {

			 public void run() {
		
				 try {
					listView.setVisibility(View.GONE);
			 

					// On a failed query the list has already been cleared, so the catch below
					// shows an empty list.
					allsupports.clear();
					tempsupports=db.getSupports(whr,mf.mff.getFavourites(),orderbystr,true,orderby_forward,false,mf.dontshowinvalid);

					// Updated only after getSupports returns, so a failing query keeps the
					// previous where string for state saving.
					lastwhr=whr;
					for (MechRecord item:tempsupports)
				{
						allsupports.add(item);
				}
					sa2.notifyDataSetChanged();
					String multibc="";
					// The plural suffix applies to every count but one, so the counts read "0 Designs", "1
					// Design", "2 Designs".
					if (allsupports.size()!=1)
						multibc="s";

					// A failure in the notification is caught here so the progress bar is still
					// hidden below.
					try
					{
					MFCommon.NotifyUser(String.valueOf(allsupports.size())+" Design"+multibc,getActivity());
					}
					catch (Exception err)
					{;}
			
			
					myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				 }
				 catch (Exception err)
			 {
				 myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
			 }
			 }
		});
		
	}
	 
	

	

	public void setStar(int position, int starvalue)
	{
		try
		{
			// Changes only the in-memory flag of the row at that position; an out-of-range
			// position is swallowed by the catch.
			if (allsupports!=null)
				allsupports.get(position).set_fav(starvalue);
			sa2.notifyDataSetChanged();
		}
		catch (Exception err)
		{;}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		if (listView!=null)
		{
			int oldmode=listView.getChoiceMode();
			listView.setChoiceMode(oldmode);
			SetMessageBar();
		}
	}
	
	public void SetMessageBar()
	{
		// Both bars are hidden first, so an empty or fully active list leaves them hidden.
		myrootview.findViewById(R.id.messagebar).setVisibility(View.GONE);
		myrootview.findViewById(R.id.message_sync).setVisibility(View.GONE);
		
		if (allsupports!=null)
		{
			// show the sync bar as soon as one design is not active
			for (MechRecord item:allsupports)
			{
				if (item.get_active()!=1)
				{
					myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
					myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
					return;
				}
			}
		}
	}
	
	/**
	 * Shows the sync bar whatever the active state of the listed designs.
	 */
	public void ForceSyncButton()
	{
		myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
	}
	
	
	 @Override
	   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	      super.onCreateContextMenu(menu, v, menuInfo);
	            // Uses the host activity's inflater to build the row menu.
	            MenuInflater inflater = mf.getMenuInflater();
	            inflater.inflate(R.menu.mfsupportedit_context, menu);
	   }
	   
	    @Override
	   public boolean onContextItemSelected(MenuItem item) {
	        // info.position indexes allsupports, which holds the rows in the same order as the
	        // adapter.
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	         switch (item.getItemId()) {
	            case R.id.action_edit:
	            	 mf.OpenSupport(allsupports.get(info.position).get_id(),0);
	                  return true;
	            case R.id.action_createcopy:
	            	 // A copy passes -2 with the source design's id, the same first argument that
	            	 // a new design uses.
	            	 mf.OpenSupport(-2,allsupports.get(info.position).get_id());
	                  return true;
	            case R.id.action_delete:
	            	mf.DeleteSupport(allsupports.get(info.position).get_fullname(),allsupports.get(info.position).get_id(),info.position);
	                  return true;
	              case R.id.action_print:
	            	mf.PrintSupport(allsupports.get(info.position).get_id());
	                return true;
	            default:
	               return super.onContextItemSelected(item);
	            }
	   }

	    
	    //MENU
		
		public void CreateOptionsMenu(final Menu menu,MenuInflater inflater) {
			inflater.inflate(R.menu.supporteditorbrowsefragment, menu);
		}

		public boolean OptionsItemSelected(final MenuItem item) {
		
			   switch (item.getItemId()) {
               case R.id.action_sync:
            	   		mf.RefreshCustomSupports();
	            	return true;
               case R.id.action_resync_all:
            	   	mf.ResyncAllSupports();
	            	return true;
               case R.id.action_syncfluff:
            	   	mf.GetCustomSupportFluffs();
	            	return true;
               case R.id.action_new:
            	   	// New designs and template copies are allowed only when
            	   	// CheckCustomSupportCount returns true; otherwise the upgrade prompt is shown.
            	   	if (MFSupportEditor.db.CheckCustomSupportCount()==false)
	            		mf.ShowUpgrade();
	            	else
	            		mf.OpenSupport(-2,0);
            	   
	            	
	            	return true;
               case R.id.action_import:
            	   mf.ImportSupport();
	            	return true;
               case R.id.action_opentemplate:

	            		if (MFSupportEditor.db.CheckCustomSupportCount()==false)
		            		mf.ShowUpgrade();
		            	else
		            		GetUnitToThisRoster();
            	   
	            	
	            	return true;
	               case R.id.action_delete_all:
	            	mf.DeleteAllSupports();
	            	return true;
	            default:
	               return false;
	            }
		}
		
		public void GetUnitToThisRoster()
		{
			new UnitSelector(getActivity(),mf.db,mf.mfc).GetUnitSelector(
					"Create Support Vehicle from template","S", -1, true,1,"",false,false,false,false,
					new MFFavourites(mf.mfc,getActivity()).getFavourites_to_Unitcode("S"),
					new UnitSelector.UnitSelector_Response()	{
						public void HandleResponse(List<Integer> result,int unitnum,int gskill,int pskill)
							{
								// Only the first selected unit is used; a null or empty result
								// does nothing.
								if ((result!=null) && (result.size()>=1))
								{
									mf.OpenSupport(-2,result.get(0));
								}
								
							}
					
					
					});
			
		}

	/**
	 * Marked transient so the mediator is left out when this Serializable fragment is serialized.
	 */
	transient TabLayoutMediator tabMediator;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//SLIDING TABS
		TabLayout tabs=getActivity().findViewById(R.id.tab_layout);
		// Tabs are wired only when the activity has a tab_layout, and the activity is then
		// expected to hold a ViewPager2 with the id pager. Each view creation replaces the
		// mediator attached before.
		if (tabs!=null)
		{
			//TabLayout sliding tabs - this sets up tabs
			if (tabMediator != null) tabMediator.detach();
			tabMediator = new TabLayoutMediator(tabs, ((ViewPager2) getActivity().findViewById(R.id.pager)), true, new TabLayoutMediator.TabConfigurationStrategy() {
				@Override
				public void onConfigureTab(@NonNull TabLayout.Tab tab, final int position) {
					// Tab titles come from the host activity's section pager adapter, by position.
					tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
				}
			});
			tabMediator.attach(); //this will apply settings
		}

	}

}

/*
 * Lists aerospace designs from the database and lets the user narrow them by category, by
 * free-text search, with a multi-field filter dialog, or with an Alpha Strike filter. Each route
 * produces an SQL WHERE fragment and hands it to RefreshAerolist. RefreshAerolist reloads allaeros
 * through db.getAeros using the shared sort and grouping state (orderbystr, orderby_forward,
 * groupvariants, officialonly) and records the fragment in lastwhr. SelectCat maps a category
 * index to its stored fragment: index 0 means the favourites list, and the special fragments
 * "nosrc" and "filter" replay lastwhr or open the filter dialog. onCreateView wires the widgets,
 * restores saved state and picks a start category, while onSaveInstanceState keeps the fields
 * needed to rebuild the list.
 */
package hu.cylevik.mfportable;

import android.annotation.SuppressLint;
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
 * Holds the browse state that every listener shares. Most fields are filled in onCreateView and
 * then read by SelectCat, RefreshAerolist and the filter dialog, so those methods assume
 * onCreateView has already run on this instance.
 */
public class AeroBrowseFragment extends Fragment implements Serializable{

	private static final long serialVersionUID = 1L;
	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Index into aerocats used as the start category on a fresh start when there are no favourites
	 * and mf.constraint is not 2. It must stay below aerocats.size(), because SelectCat indexes
	 * aerocats with it directly.
	 */
	static final int AERO_DEFAULT_CATEGORY = 4;
	// the first large craft category of getAeroCats (DropShips); 25 pointed past the list
	static final int SHIP_DEFAULT_CATEGORY = 7;
	ArrayAdapter<String> adapter;
	/**
	 * Set to "list" after a category pick and to "src" after a search. On restore, "src" together
	 * with a non-null lastwhr replays the last query instead of reloading the category.
	 */
	String select_type;
	EditText filterText;
	/**
	 * Equipment loaded with type "A". filteredeq, filteredeq2 and both equipment spinners hold
	 * positions in this list, not equipment ids, so its order must not change while the filter
	 * dialog is in use.
	 */
	List<Mechtech_wpn> allequipments;
	/**
	 * allaeros is the list that backs sa2 and is always refilled in place, so the adapter keeps
	 * the same instance. tempaeros only holds the most recent getAeros result before it is copied
	 * across.
	 */
	List<MechRecord> allaeros,tempaeros;
	View myrootview;
	/**
	 * Fragment of the last query that completed. It is set inside RefreshAerolist after getAeros
	 * returns, saved in the bundle, and replayed by the "nosrc" category and by a restore in
	 * search mode.
	 */
	String lastwhr;
	int selectedcat = 0;
	/**
	 * The category that was active before the latest SelectCat. Cancel in the filter dialog moves
	 * the portrait spinner back to it.
	 */
	int oldselectedcat = 0;
	MFAero mf;
	DatabaseHandler db;
	List<mechcategory> aerocats;
	List<String> aeronames;
	/**
	 * Reset to false in onCreateView and set to true by every SelectCat. It lets the restore path
	 * skip a second reload when a checkbox listener has already reloaded the list during
	 * onCreateView.
	 */
	boolean alreadyselected;
	/**
	 * Current category or search fragment. It is empty on a new instance, which is what the first
	 * getAeroNames call in onCreateView receives.
	 */
	String whr = "";
	SimpleAdapter sa;
	/**
	 * Row position last tapped in the design list. It is -1 on a fresh start and is passed to
	 * mf.ShowAero together with the design id.
	 */
	int selectedposition;
	/**
	 * ORDER BY text taken from DatabaseHandler.orderbystrs at the spinner position, with "name,
	 * varnt" as the fresh-start default.
	 */
	String orderbystr;
	boolean orderby_forward;
	boolean groupvariants,officialonly;
	MyAdapter sa2;
	/**
	 * Id strings returned by getUnitsWithEquipment, joined with commas into IN and NOT IN clauses
	 * by the filter dialog.
	 */
	List<String> inclusionlist;
	List<String> exclusionlist;
	/**
	 * Positions in allequipments that a design must carry (filteredeq) or must not carry
	 * (filteredeq2). Both are created lazily in GetCustomFilter and live as long as the fragment,
	 * so equipment already added shows up again when the dialog is reopened.
	 */
	List<Integer> filteredeq;
	List<Integer> filteredeq2;
	FastSearchListView listView;
	/**
	 * Kept so onViewCreated can detach the previous mediator before it binds a new one.
	 */
	TabLayoutMediator tabMediator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Routes menu ids: favourites selects catalog index 0, customs selects index 1, and the two
	 * filter items open their dialogs. Returning false leaves other ids to other handlers.
	 */
	public boolean OptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	  		case R.id.action_customs:
	       		SelectCatalog(1);
	       		return true;
	        case R.id.action_favs:
	        	SelectCatalog(0);	        	
	        	return true;
	        case R.id.action_asfilter:
	        	GetASFilter();
	        	return true;

	        case R.id.action_filter:
	        	GetCustomFilter();
	        	return true;

	        default:
	            return false;
	    }
	}
	/**
	 * Inflates the shared browse menu resource into the menu supplied by the MenuProvider.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mechbrowsefragment, menu);
	}

	/**
	 * Builds the view in a fixed order: host references, defaults or restored state, category
	 * list, design list, search box, sort and check controls, and then the initial load. Several
	 * listeners are registered before widget values are set, so that order decides which loads
	 * happen during creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.aerobrowse, container, false);
		myrootview = rootView;
		alreadyselected = false;
		// The cast assumes the host activity is MFAero. db, mfc, mff, screenorientation and
		// constraint are all read from it for the rest of the fragment's life.
		mf = (MFAero) getActivity();

		try {
			// Bound to the view lifecycle owner with state RESUMED, so the menu items appear only
			// while the view is resumed and are removed when the view is destroyed. A failure here
			// is printed and the rest of the setup still runs.
			requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem item) {
                    return OptionsItemSelected(item);
                }

                @Override
                public void onPrepareMenu(Menu menu) {
				}
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView = (FastSearchListView) rootView.findViewById(R.id.mechlist);
		AutoCompleteTextView actextView = (AutoCompleteTextView) rootView.findViewById(R.id.searchbox);
		db = mf.db;		
		
		mf.mfc.setBG(myrootview);

		// A fresh start sets defaults and reads the two list preferences. Otherwise every browse
		// field comes back from the keys written by onSaveInstanceState.
		if (savedInstanceState==null){
			selectedcat = 0;
			selectedposition = -1;
			select_type = "";
			lastwhr = "";
			orderbystr = "name, varnt";
			
			Spinner SpinnerOrderBy = (Spinner) myrootview.findViewById(R.id.browse_orderby);
			SpinnerOrderBy.setSelection(0);
			
			orderby_forward = true;

			try {
				// If reading a preference throws, both flags fall back to false so the list still
				// loads.
				groupvariants = mf.mfc.get_Preference("pref_groupvariants");
				officialonly = mf.mfc.get_Preference("pref_officialonly");
			} catch (Exception e) {
				groupvariants = false;
				officialonly = false;
			}
			} else {
				// Missing string keys come back as null. lastwhr is null-checked before it is
				// replayed below.
				selectedcat = savedInstanceState.getInt("selectedcat");
				selectedposition = savedInstanceState.getInt("selectedposition");
				select_type = savedInstanceState.getString("select_type");
				lastwhr = savedInstanceState.getString("lastwhr");
				orderbystr = savedInstanceState.getString("orderbystr");			
				orderby_forward = savedInstanceState.getBoolean("orderby_forward");
				groupvariants = savedInstanceState.getBoolean("groupvariants");
				officialonly = savedInstanceState.getBoolean("officialonly");
		}
		
		// Loaded once per view. It must be in place before GetCustomFilter, whose equipment
		// spinners and lookups index into it.
		allequipments = mf.db.getUsedWeapons("A");
		
		// A category's position in this list is the index used by SelectCat, the spinner and the
		// list view. SelectCat treats position 0 as favourites and does not read its stored
		// fragment.
		aerocats = db.getAeroCats(true);

		List<String> categories = new ArrayList<String>();
        
		for (int i = 0; i < aerocats.size(); i++) { 
			categories.add(aerocats.get(i).getCatname());
		}

      	// Only the length is used here: a non-empty favourites string makes category 0 the start
      	// category on a fresh start.
      	String favlist = mf.mff.RebuildAFavs();

      	// Portrait shows categories in a spinner behind a placeholder. Other orientations show
      	// them in a list view whose item clicks select directly.
      	if (mf.screenorientation.contains("port")) {
      		final Spinner spinner = (Spinner) rootView.findViewById(R.id.source_spinner);
      		
  			MechCatAdapter dataAdapter = new MechCatAdapter(getActivity(),
  					R.layout.mechcat, categories, 0, R.layout.mechcat_spinner_dropdown_item);
  			
  			dataAdapter.setDropDownViewResource(R.layout.mechcat_spinner_dropdown_item);
  			
  			spinner.setAdapter(dataAdapter);

  			// The restored selection is applied before the listener exists, so it does not start a
  			// load by itself.
  			if (savedInstanceState != null) {
  			spinner.setSelection(selectedcat);
  			}

  			// attach the listener after layout so the initial selection does not trigger it
  			spinner.post(new Runnable() {
  			    public void run() {
  			    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
  			        	@Override
  			            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

  			        		// Same value as position. The list is loaded first, and then the mode
  			        		// is set to "list" and the search box is cleared.
  			        		int catid = parentView.getSelectedItemPosition();
  			        		
  			        		SelectCat(catid);		
  			        		
  			        		select_type = "list";
  			        		actextView.setText("");
  			          
  			            }
  			        	@Override
  			            public void onNothingSelected(AdapterView<?> parentView) {
  			       
  			            }
  			        });
  			    }
  			});	
		}else {
			// No deferral is needed here, because item clicks come only from the user.
			ListView lv = (ListView) rootView.findViewById(R.id.source_listview); 
			lv.setAdapter(new MechCatAdapter(
      					getActivity(), R.layout.mechcat, categories, 1, R.layout.mechcat_spinner_dropdown_item)); 
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					SelectCat(position);
					select_type = "list";
					actextView.setText("");
				}
			});
		}
		
		// This instance becomes sa2's backing list. RefreshAerolist clears and refills it rather
		// than replacing it, so the adapter keeps seeing the current rows.
		allaeros = new ArrayList<MechRecord>();
		allaeros.clear();

		sa2 = new MyAdapter(getActivity(),R.layout.mechlist_item, allaeros);
		listView.setAdapter(sa2);
		
	    listView.setTextFilterEnabled(true);
	    listView.setItemsCanFocus(false);

	    // Row index i is a position in allaeros. The design's database id and the row position are
	    // both handed to the activity.
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            	selectedposition = i;
            	mf.ShowAero(allaeros.get(i).get_id(),selectedposition);
            }
        });
		  
	    // Suggestion names for the search box, filtered by officialonly. The list is rebuilt with
	    // "nosrc" whenever that checkbox changes.
	    aeronames = db.getAeroNames(whr,officialonly);
	    
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, aeronames);
		actextView.setAdapter(adapter);
		// Suggestions start after one typed character.
		actextView.setThreshold(1);

		// Enter on key down and the IME send action both lower-case the text and run DoSearch.
		// Returning true consumes the key so the box does not also handle it.
		actextView.setOnKeyListener(new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {
		        if( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		        {
		        	String srckey = actextView.getText().toString().toLowerCase();
		            DoSearch(srckey);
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
					String srckey = v.getText().toString().toLowerCase();

		            DoSearch(srckey);
					
		            handled = true;
				 }
				return handled;
				}
			});
		  
		// Clearing the search returns to list mode and reloads the current category.
		rootView.findViewById(R.id.clearsearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				actextView.setText("");
				select_type = "list";
				SelectCat(selectedcat);
		  	            }
		          }); 
	
		rootView.findViewById(R.id.dosearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				DoSearch(actextView.getText().toString().toLowerCase());
		            }
		    }); 
		
		// Display names must line up index for index with DatabaseHandler.orderbystrs, because the
		// selected position indexes that array directly.
		List<String> orderby = new ArrayList<String>(Arrays.asList(DatabaseHandler.ordernames));
		final Spinner SpinnerOrderBy = (Spinner) rootView.findViewById(R.id.browse_orderby);
			SmallerDropdownAdapter dataAdapterOrderby = new SmallerDropdownAdapter(getActivity(),
					R.layout.smallerdropdown_item, orderby);
	  
			SpinnerOrderBy.setAdapter(dataAdapterOrderby);
			// The listener is attached after layout so that setAdapter's initial selection does
			// not trigger a reload. After that, every sort change reloads the current category.
			SpinnerOrderBy.post(new Runnable() {
				public void run() {
					SpinnerOrderBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				           public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				        	   orderbystr = DatabaseHandler.orderbystrs[position];
				        	   SelectCat(selectedcat);
				           }
				           public void onNothingSelected(AdapterView<?> parentView) {
				       
				           }
				       });
				}
			});
	    
		ImageView ivOrderBy = (ImageView) rootView.findViewById(R.id.orderby_forward);
		
		ivOrderBy.setOnClickListener(new View.OnClickListener() {  
			  public void onClick(View view) {
				  // Each tap flips the direction, sets the arrow (down means forward) and reloads
				  // with the new order.
				  orderby_forward = !orderby_forward;
		    
				  if (orderby_forward) {
		        	((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
		        } else {
		        	((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
		        }

				  SelectCat(selectedcat);
			  }
		});
		// Brings the arrow in line with the fresh or restored direction before any user input.
		if (orderby_forward) {
			((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
		} else {
			((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
		}
		CheckBox ch = (CheckBox) rootView.findViewById(R.id.groupvariants);
		
		// Registered before setChecked below, so restoring groupvariants as true flips the box,
		// fires this listener and reloads the list during onCreateView.
		ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView,
			            boolean isChecked) {
			        groupvariants = isChecked;
			        SelectCat(selectedcat);
			    }
		});
		
		final CheckBox chb = (CheckBox) rootView.findViewById(R.id.officialonly);
		
		chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView,
			            boolean isChecked) {
			        // The guard stops the setChecked below from reloading, because it passes the
			        // value officialonly already holds. A real change rebuilds the suggestion
			        // names and reloads the category.
			        if (officialonly != isChecked) {
				        officialonly = isChecked;
	
				        List<String> adapternames;
							adapternames = db.getAeroNames("nosrc",officialonly);
				        adapter.clear();
				        for (String name : adapternames) {
				        	adapter.add(name);
				        }
				        
				        adapter.notifyDataSetChanged();
				        SelectCat(selectedcat);
			        }
			    }
		});

		// Seeding the boxes after their listeners exist means the group box can run SelectCat
		// here. alreadyselected records that reload.
		ch.setChecked(groupvariants);
		chb.setChecked(officialonly);

		// On restore, search mode replays lastwhr. Otherwise the category is reloaded only if no
		// listener has already called SelectCat.
		if (savedInstanceState!=null){
			if (select_type.equals("src") && lastwhr!=null){
				RefreshAerolist(lastwhr);
			} else {
				if (!alreadyselected){
					SelectCat(selectedcat);
				}
			}
		}

	//Select default category
	if (savedInstanceState==null){
		// On a fresh start, saved favourites open category 0. Otherwise the default depends on
		// mf.constraint, as described at the two constants.
		if (favlist.length()>0){
			SelectCat(0);
		}else{
			int selectedcategory = mf.constraint!=2?AERO_DEFAULT_CATEGORY:SHIP_DEFAULT_CATEGORY;
				SelectCat(selectedcategory);
     
			if (mf.screenorientation.contains("port")) { 			
      	  		Spinner spinner = (Spinner) rootView.findViewById(R.id.source_spinner);
      	  		// Keeps the portrait spinner showing the category that was just loaded.
      	  		spinner.setSelection(selectedcategory);
			}
		}
	}
		
    // The placeholder is shown after a filter is applied. Tapping it brings the spinner back and
    // opens its dropdown at once.
    if (mf.screenorientation.contains("port")) { 			
		rootView.findViewById(R.id.source_placeholder).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rootView.findViewById(R.id.source_spinner).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.source_placeholder).setVisibility(View.GONE);
				Spinner spinner = (Spinner) rootView.findViewById(R.id.source_spinner);
				spinner.performClick();
    }});}
      	 		
	return rootView;
}

	/**
	 * Matches the lowercased text as a substring of name, varnt, tech or vesseltype. For example,
	 * o'b becomes o''b inside each literal. Empty input runs no query. It still hides the
	 * keyboard and sets select_type to "src", so a restore reloads lastwhr.
	 */
	public void DoSearch(String inputstr) {
		
		if (inputstr.length()>0) {
			// quotes are doubled so the search text stays inside the SQL literals
			String safestr = inputstr.replace("'", "''");
			// For example, input "hawk" produces four OR'd LIKE '%hawk%' tests. The result also
			// overwrites the whr field, which a later SelectCat replaces.
			whr = "(lower(name) like '%" + safestr + "%') or (lower(varnt) like '%" + safestr + "%') or (lower(tech) like '%" + safestr + "%') or (lower(vesseltype) like '%" + safestr + "%')";
		      RefreshAerolist(whr);
				    }
				    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			
				    // Hides the keyboard if it is showing.
				    mgr.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
				    select_type = "src";
	}

	/**
	 * Writes the eight values that onCreateView reads back, under the same keys. Any exception is
	 * swallowed, so a failed save just leads to a fresh-start setup. The equipment filter lists
	 * and whr are not part of the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putInt("selectedcat", selectedcat);
			outState.putInt("selectedposition", selectedposition);
			outState.putString("select_type", select_type);
			outState.putString("lastwhr", lastwhr);
			outState.putString("orderbystr", orderbystr);
			outState.putBoolean("orderby_forward", orderby_forward);
			outState.putBoolean("groupvariants", groupvariants);		
			outState.putBoolean("officialonly", officialonly);
			} catch (Exception e) {
			}
	}

	/**
	 * In portrait it only moves the spinner, and the spinner's selection listener does the loading
	 * and clears the search. In other orientations it loads directly, clears the search box and
	 * leaves select_type as it was.
	 */
	public void SelectCatalog(int cat) {
		
		if (myrootview.findViewById(R.id.source_spinner)!=null) {      		
  	        Spinner spinner = (Spinner) myrootview.findViewById(R.id.source_spinner);
  	        spinner.setSelection(cat, false);
		} else {
			 SelectCat(cat);
			 AutoCompleteTextView actextView = (AutoCompleteTextView) myrootview.findViewById(R.id.searchbox);
		     actextView.setText("");
		}
	}
	
	/**
	 * Turns a category index into whr and acts on it. For index 0 with favourites "12,40" the
	 * fragment becomes "id in (12,40)", and with no favourites it becomes "id<0". Any other index
	 * takes the fragment stored on aerocats at that position, so the index must be within
	 * aerocats.
	 */
	public void SelectCat(int cat) {	
		// The previous index is kept before it is overwritten so that Cancel in the filter dialog
		// can revert to it.
		oldselectedcat = selectedcat;
        selectedcat = cat;
		alreadyselected = true;
		
        if (selectedcat!=0) { 
        	whr = aerocats.get(cat).getWhr() ;
        } else {
        	String favlist = mf.mff.RebuildAFavs();
        	if (favlist.length()>0){
        		whr = "id in ("+favlist+")";
        	} else {
        		whr = "id<0";
        	}
        }
        
        // Ordinary fragments are queried directly. The two sentinel values are not SQL and are
        // never passed to the query.
        if (!whr.equals("nosrc") && !whr.equals("filter")) 
        { 
        	RefreshAerolist(whr);
        }
        // "nosrc" repeats the last query. With an empty lastwhr the list is left as it was.
        if (whr.equals("nosrc") && lastwhr.length()>0) 
        {
        	RefreshAerolist(lastwhr);       	
        }
        
        // "filter" only opens the dialog. The list changes only when the dialog's OK passes
        // validation.
        if (whr.equals("filter"))
        { 
			GetCustomFilter();
        }
	}
	
	/**
	 * Shows the progress bar and hides the list while loading. runOnUiThread runs the Runnable
	 * immediately when called on the main thread and posts it otherwise, so in both cases the
	 * query runs on the main thread.
	 */
	public void RefreshAerolist(final String whr) {	
		myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
   		getActivity().runOnUiThread(new Runnable() {
   			public void run() {   				
   				try {					
   				listView.setVisibility(View.GONE);	
   				allaeros.clear();
   				
   				// The fourth argument is true only when officialonly is off and either selector
   				// mode is off or vrsselectormode is on. For example, officialonly false with
   				// selectormode true and vrsselectormode false gives false.
   				tempaeros = db.getAeros(whr,mf.mff.getAFavourites(),orderbystr,!officialonly && (!mf.selectormode || mf.vrsselectormode),orderby_forward,groupvariants,mf.dontshowinvalid);	
   				// Set only after getAeros returns, so a failing query leaves lastwhr at the
   				// previous fragment.
   				lastwhr = whr;
   				for (MechRecord tempaero : tempaeros)
   				{
   					allaeros.add(tempaero);
   				}
   				sa2.notifyDataSetChanged();
   				
   				String plural = "";
   				// Builds the toast text: a count of 1 or 0 reads "1 Design" or "0 Design", and 2
   				// reads "2 Designs".
   				if (allaeros.size()>1) {
   					plural = "s";
   				}
   				try {
   					MFCommon.NotifyUser_Short(String.valueOf(allaeros.size())+" Design"+plural);
   				} catch (Exception e) {
   				}
   				myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
   				listView.setVisibility(View.VISIBLE);	
   				}
   				catch (Exception e) {
   					myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
   					listView.setVisibility(View.VISIBLE);
   				}
   		}
   		});
	}
	
	/**
	 * mechid is a row position in allaeros, not a database id. An out-of-range position or any
	 * other failure is swallowed and the list stays as it was.
	 */
	public void setStar(int mechid, int star){
		try {
			if (allaeros != null)
			{
									
				allaeros.get(mechid).set_fav(star);
			}
				
			sa2.notifyDataSetChanged();
		} catch (Exception e){}
	} 

	/**
	 * Passing an Integer selects List.remove(Object), so the entry equal to eq is removed rather
	 * than the element at index eq.
	 */
	public void RemoveFilteredEq(Integer eq) {
		filteredeq.remove(eq);		
	}
	
	/**
	 * Duplicates are ignored, so each allequipments position appears at most once.
	 */
	public void AddFilteredEq(Integer eq) {
		if (!filteredeq.contains(eq)) {
			filteredeq.add(eq);
		}
	}
	
	/**
	 * Same Object-removal rule as RemoveFilteredEq, applied to the exclusion list.
	 */
	public void RemoveFilteredEq2(Integer eq) {
		filteredeq2.remove(eq);		
	}
	
	/**
	 * Duplicates are ignored here too.
	 */
	public void AddFilteredEq2(Integer eq) {
		if (!filteredeq2.contains(eq)) {
			filteredeq2.add(eq);
		}
	}
	
/**
 * Fills one equipment row for allequipments position weaponid. "+" shows only the plus marker, "-"
 * shows only the minus marker, and any other string hides both. Entries with get_id() > 0 show
 * name, used-by code, crits, tonnage, a heat/range/damage line and the class name. Other entries
 * show fixed text, and mechtech_eq_id 4 gets the physical-attack wording.
 */
public void getWeaponElement(int weaponid, View element, String plusminus) {
	Mechtech_wpn m = allequipments.get(weaponid);
			if (plusminus.equals("+")) {
			element.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.VISIBLE);
			element.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
			}
			if (plusminus.equals("-")) {
			element.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
			element.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.VISIBLE);
			}
			if (!plusminus.equals("+") && !plusminus.equals("-")){
			element.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
			element.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
			}
			String weaponnamestr = m.get_wpn_name();
    	
			if (m.get_id()>0) {
				// The used-by code is looked up in WeaponListAdapter.usedbycodes by get_usedby(),
				// so that value must be a valid index into the array.
				weaponnamestr = weaponnamestr+" "+WeaponListAdapter.usedbycodes[m.get_usedby()];
				((TextView)element.findViewById(R.id.weaponlist_name)).setText(weaponnamestr);
				((TextView)element.findViewById(R.id.weaponlist_crits)).setText(m.vis_crit+"crits");
				((TextView)element.findViewById(R.id.weaponlist_tons)).setText(m.vis_mass+"t");
				// For example heat 3, range text "6/12/18" and damage 5 give "Heat:3 |
				// Range:6/12/18 | Damage:5".
				String W1 = "Heat:"+m.get_heat()+" | Range:"+m.get_rangetxt()+" | Damage:"+m.get_damage();
				((TextView)element.findViewById(R.id.weaponlist_subtitle1)).setText(W1);
				((TextView)element.findViewById(R.id.weaponlist_subtitle3)).setText(m.get_eq_class_name());
			}
			else
			{
				((TextView)element.findViewById(R.id.weaponlist_name)).setText(weaponnamestr);
				((TextView)element.findViewById(R.id.weaponlist_crits)).setText("");
				((TextView)element.findViewById(R.id.weaponlist_tons)).setText("");
				if(!(m.get_mechtech_eq_id() == 4)){//physical attacks get their own text below
					String W1 = "Damage/Armor value set directly";
					((TextView)element.findViewById(R.id.weaponlist_subtitle1)).setText(W1);
					((TextView)element.findViewById(R.id.weaponlist_subtitle3)).setText("");
				}
				if(m.get_mechtech_eq_id() == 4){
					String W1 = "Damage value set directly";
					((TextView)element.findViewById(R.id.weaponlist_subtitle1)).setText(W1);
					((TextView)element.findViewById(R.id.weaponlist_subtitle3)).setText("Physical Attacks");
				}
			}
}

	/**
	 * Rebuilds the inclusion rows from scratch, one row per filteredeq entry tagged with its
	 * allequipments position. An empty list gets a single placeholder row with its buttons and
	 * markers hidden.
	 */
	public void RefreshFilteredEqTable(LinearLayout mainview) {

		final Context context = getActivity();
		LayoutInflater inflater = LayoutInflater.from(context);
		mainview.removeAllViews();
		
		if (filteredeq.size()>0) {
		for (Integer eq : filteredeq) {
			View newView = inflater.inflate(R.layout.filter_equipment, null);
			getWeaponElement(eq, newView,"+");

			newView.setTag(eq);
			newView.findViewById(R.id.deleteweapon).setOnClickListener(new View.OnClickListener() {  
		        public void onClick(View view) {

		        // The delete button reads the position from its parent row's tag and redraws from
		        // the grandparent. This needs the button to be a direct child of the row's root
		        // LinearLayout and the row to be a direct child of the list container.
		        Integer eqid = Integer.parseInt(((LinearLayout)view.getParent()).getTag().toString()); 
		            
		        RemoveFilteredEq(eqid);
		        RefreshFilteredEqTable((LinearLayout) view.getParent().getParent());
		                
		        }
			 });
			mainview.addView(newView);
		}
		} else {
			View newView = inflater.inflate(R.layout.filter_equipment, null);
			((TextView)newView.findViewById(R.id.weaponlist_name)).setTypeface(null, Typeface.BOLD_ITALIC);
			((TextView)newView.findViewById(R.id.weaponlist_name)).setText("Equipment list is empty");
			((TextView)newView.findViewById(R.id.weaponlist_crits)).setText("");
			((TextView)newView.findViewById(R.id.weaponlist_tons)).setText("");
			((TextView)newView.findViewById(R.id.weaponlist_subtitle1)).setText("");
			((TextView)newView.findViewById(R.id.weaponlist_subtitle3)).setText("");
			
			newView.findViewById(R.id.deleteweapon).setVisibility(View.GONE);
			newView.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
			newView.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
			mainview.addView(newView);
		}
	}
	
	
	/**
	 * The exclusion-list version of RefreshFilteredEqTable: it reads filteredeq2, marks rows with
	 * "-", and deletes through RemoveFilteredEq2.
	 */
	public void RefreshFilteredEqTable2(LinearLayout mainview) {

		final Context context = getActivity();
		LayoutInflater inflater = LayoutInflater.from(context);
		mainview.removeAllViews();
		
		if (filteredeq2.size()>0) {
		for (Integer eq : filteredeq2) {
			View newView = inflater.inflate(R.layout.filter_equipment, null);
			getWeaponElement(eq, newView,"-");

			newView.setTag(eq);
			newView.findViewById(R.id.deleteweapon).setOnClickListener(new View.OnClickListener() {  
		        public void onClick(View view) {

		        // Uses the same parent and grandparent layout requirement as the inclusion rows.
		        Integer eqid = Integer.parseInt(((LinearLayout)view.getParent()).getTag().toString()); 
		            
		        RemoveFilteredEq2(eqid);
		        RefreshFilteredEqTable2((LinearLayout) view.getParent().getParent());
		        }
			 });
			mainview.addView(newView);
		}
		} else {
			View newView = inflater.inflate(R.layout.filter_equipment, null);
			((TextView)newView.findViewById(R.id.weaponlist_name)).setTypeface(null, Typeface.BOLD_ITALIC);
			((TextView)newView.findViewById(R.id.weaponlist_name)).setText("Equipment list is empty");
			((TextView)newView.findViewById(R.id.weaponlist_crits)).setText("");
			((TextView)newView.findViewById(R.id.weaponlist_tons)).setText("");
			((TextView)newView.findViewById(R.id.weaponlist_subtitle1)).setText("");
			((TextView)newView.findViewById(R.id.weaponlist_subtitle3)).setText("");
			
			newView.findViewById(R.id.deleteweapon).setVisibility(View.GONE);
			newView.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
			newView.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
			mainview.addView(newView);
		      }
	      }
	
/**
 * Builds the filter dialog and seeds every field from preferences whose names start with
 * "filter_". On OK it validates all numbers, composes whr2 from the checked criteria, saves every
 * field back to preferences and reloads the list. Any exception while the dialog is being set up
 * is reported to the user instead of being thrown.
 */
public void GetCustomFilter() {	
	try {
		
	final Context context = getActivity();		
	
   	LayoutInflater li = LayoutInflater.from(context);
	@SuppressLint("InflateParams") final View filter_dialog = li.inflate(R.layout.mechfilter, null);
	
	AlertDialog.Builder dialogBuilder = MFCommon.getDialogBuilder(context);
	
	dialogBuilder.setTitle("Define Filter");	
	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.favsonly), mf.mfc.get_Preference("filter_favsonly"));
	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.source), mf.mfc.get_Preference("filter_source"));
	// The spinner is filled from this list, and OK maps the selected spinner position back to
	// sourcedata.get(position).getId(), so the two must keep the same order.
	List<IdValuePair> sourcedata = db.getGeneralAdapter_with_ID("SELECT ms.mul_source_id,source_name||'('||REPLACE(ms.source_desc,'&amp;','&')||')' as sourcename  FROM mul_sources ms,mul_units_sources mus, mul_units mu WHERE (ms.mul_source_id NOT IN (192)) AND (mu.mf_id>0) AND (mu.mf_type='A') AND (mu.mul_id=mus.mul_id) AND (mus.mul_source_id=ms.mul_source_id) GROUP BY ms.mul_source_id ORDER BY ms.source_name");
	MFDatabaseHelper.SetCustomSpinner_w_Datasource("",(Spinner)filter_dialog.findViewById(R.id.sourceid), mf.mfc.get_PreferenceString("filter_sourceid"), sourcedata,getActivity());
		
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.era), mf.mfc.get_Preference("filter_era"));
	// Era ids are resolved the same way as sources: spinner position to eradata entry to id.
	List<IdValuePair> eradata = db.getGeneralAdapter_with_ID("SELECT mul_era_id,mul_era||' ('||date_from||'-'||date_to||')' as mul_eraname FROM mul_eras WHERE mul_era_id not IN (251,12,16) ORDER BY date_from");
	MFDatabaseHelper.SetCustomSpinner_w_Datasource("",(Spinner)filter_dialog.findViewById(R.id.eraid), mf.mfc.get_PreferenceString("filter_eraid"), eradata,getActivity());
	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.introductiondate), mf.mfc.get_Preference("filter_introductiondate"));
	((TextView)filter_dialog.findViewById(R.id.introductiondatemin)).setText(mf.mfc.get_PreferenceString("filter_introductiondatemin"));
	((TextView)filter_dialog.findViewById(R.id.introductiondatemax)).setText(mf.mfc.get_PreferenceString("filter_introductiondatemax"));

	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.mass), mf.mfc.get_Preference("filter_mass"));
	((TextView)filter_dialog.findViewById(R.id.massmin)).setText(mf.mfc.get_PreferenceString("filter_massmin"));
	((TextView)filter_dialog.findViewById(R.id.massmax)).setText(mf.mfc.get_PreferenceString("filter_massmax"));

	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.rules), mf.mfc.get_Preference("filter_rules"));
	// The selected position is turned into a rules level on OK. Position 0 becomes the comparison
	// rules<'Level 2', which is a string comparison.
	MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource((Spinner)filter_dialog.findViewById(R.id.rulesid), mf.mfc.get_PreferenceString("filter_rulesid"), Arrays.asList(MechCommon.RULESLEVEL), getActivity());

	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.techbase), mf.mfc.get_Preference("filter_techbase"));
	// These names are used as a LIKE prefix on the tech column. For example "Clan" becomes tech
	// like 'Clan%'.
	List<String> techdata = new ArrayList<String>();
	techdata.add("Inner Sphere");
	techdata.add("Clan");
	techdata.add("Mixed Tech");

	MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource((Spinner)filter_dialog.findViewById(R.id.techbaseid), mf.mfc.get_PreferenceString("filter_techbaseid"), techdata, getActivity());

	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.techdate), mf.mfc.get_Preference("filter_techdate"));
	((TextView)filter_dialog.findViewById(R.id.techdatemin)).setText(mf.mfc.get_PreferenceString("filter_techdatemin"));
	((TextView)filter_dialog.findViewById(R.id.techdatemax)).setText(mf.mfc.get_PreferenceString("filter_techdatemax"));
	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.config), mf.mfc.get_Preference("filter_config"));
	// Vessel types come from the distinct vesseltype values of aeros that pass CheckAeroConstraint
	// on active=1.
	MFDatabaseHelper.SetCustomSpinner_w_Datasource("select vesseltype from aeros where "+db.CheckAeroConstraint("(active=1)")+" group by vesseltype;",(Spinner)filter_dialog.findViewById(R.id.configid), mf.mfc.get_PreferenceString("filter_configid"), getActivity());
	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.faction), mf.mfc.get_Preference("filter_faction"));
	MFDatabaseHelper.SetCustomSpinner_w_Datasource("SELECT faction FROM factions WHERE (id NOT IN (34)) ORDER BY faction;",(Spinner)filter_dialog.findViewById(R.id.factionid), mf.mfc.get_PreferenceString("filter_factionid"), getActivity());
	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.availability), mf.mfc.get_Preference("filter_availability"));
	((TextView)filter_dialog.findViewById(R.id.available_in)).setText(mf.mfc.get_PreferenceString("filter_available_in"));

	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.bv2), mf.mfc.get_Preference("filter_bv2"));
	((TextView)filter_dialog.findViewById(R.id.bv2min)).setText(mf.mfc.get_PreferenceString("filter_bv2min"));
	((TextView)filter_dialog.findViewById(R.id.bv2max)).setText(mf.mfc.get_PreferenceString("filter_bv2max"));
	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.bv1), mf.mfc.get_Preference("filter_bv1"));
	((TextView)filter_dialog.findViewById(R.id.bv1min)).setText(mf.mfc.get_PreferenceString("filter_bv1min"));
	((TextView)filter_dialog.findViewById(R.id.bv1max)).setText(mf.mfc.get_PreferenceString("filter_bv1max"));
	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.cost), mf.mfc.get_Preference("filter_cost"));
	((TextView)filter_dialog.findViewById(R.id.costmin)).setText(mf.mfc.get_PreferenceString("filter_costmin"));
	((TextView)filter_dialog.findViewById(R.id.costmax)).setText(mf.mfc.get_PreferenceString("filter_costmax"));

	// The walking and running rows are relabelled as thrust, but the values still filter the
	// walking and running columns.
	MFDatabaseHelper.SetField_Checkbox(filter_dialog.findViewById(R.id.walking), "SAFE THRUST");
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.walking), mf.mfc.get_Preference("filter_walking"));
	((TextView)filter_dialog.findViewById(R.id.walkingmin)).setText(mf.mfc.get_PreferenceString("filter_walkingmin"));
	((TextView)filter_dialog.findViewById(R.id.walkingmax)).setText(mf.mfc.get_PreferenceString("filter_walkingmax"));
	
	MFDatabaseHelper.SetField_Checkbox(filter_dialog.findViewById(R.id.running), "MAXIMUM THRUST");
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.running), mf.mfc.get_Preference("filter_running"));
	((TextView)filter_dialog.findViewById(R.id.runningmin)).setText(mf.mfc.get_PreferenceString("filter_runningmin"));
	((TextView)filter_dialog.findViewById(R.id.runningmax)).setText(mf.mfc.get_PreferenceString("filter_runningmax"));
	
	filter_dialog.findViewById(R.id.jumpingrow).setVisibility(View.GONE);
	
	// The engine row is shown only when mf.constraint is 1. OK applies and saves the engine
	// criterion under the same condition.
	if (mf.constraint == 1) {
		filter_dialog.findViewById(R.id.enginerow).setVisibility(View.VISIBLE);
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.enginetype), mf.mfc.get_Preference("filter_aeroenginetype"));
	MFDatabaseHelper.SetCustomSpinner_w_Datasource("select enginetype from aeros where (owner_id<13) and (active=1) and (utype<20) group by enginetype;",(Spinner)filter_dialog.findViewById(R.id.enginetypeid), mf.mfc.get_PreferenceString("filter_aeroenginetypeid"), getActivity());
	}
	
	filter_dialog.findViewById(R.id.heatsinkrow).setVisibility(View.VISIBLE);	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.heatsink), mf.mfc.get_Preference("filter_heatsink"));

	// The heat sink type names listed here are turned back into codes on OK by HeatsinktypeToCode.
	List<String> sinktypes = mf.ac.getHeatsinktypes(2,4,11);
	MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource((Spinner)filter_dialog.findViewById(R.id.heatsinktypeid), mf.mfc.get_PreferenceString("filter_heatsinktypeid"), sinktypes, getActivity());

	((TextView)filter_dialog.findViewById(R.id.heatsinkmin)).setText(mf.mfc.get_PreferenceString("filter_heatsinkmin"));
	((TextView)filter_dialog.findViewById(R.id.heatsinkmax)).setText(mf.mfc.get_PreferenceString("filter_heatsinkmax"));
	
	filter_dialog.findViewById(R.id.sirow).setVisibility(View.VISIBLE);
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.si), mf.mfc.get_Preference("filter_si"));
	((TextView)filter_dialog.findViewById(R.id.simin)).setText(mf.mfc.get_PreferenceString("filter_simin"));
	((TextView)filter_dialog.findViewById(R.id.simax)).setText(mf.mfc.get_PreferenceString("filter_simax"));
	
	filter_dialog.findViewById(R.id.armorrow).setVisibility(View.VISIBLE);
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.armor), mf.mfc.get_Preference("filter_armor"));
	MFDatabaseHelper.SetCustomSpinner_w_Datasource("select armor_type from aeros where owner_id<13 group by armor_type;",(Spinner)filter_dialog.findViewById(R.id.armortypeid), mf.mfc.get_PreferenceString("filter_aeroarmortypeid"), getActivity());
	((TextView)filter_dialog.findViewById(R.id.armormin)).setText(mf.mfc.get_PreferenceString("filter_armormin"));
	((TextView)filter_dialog.findViewById(R.id.armormax)).setText(mf.mfc.get_PreferenceString("filter_armormax"));
	
	// Created only on first use, so entries added earlier in this fragment's life carry over to
	// the next opening.
	if (filteredeq==null) {filteredeq = new ArrayList<Integer>();
	}
	
	if (filteredeq2==null) {filteredeq2 = new ArrayList<Integer>();
	}
	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.hasequipment), mf.mfc.get_Preference("filter_hasequipment"));
	
	((RadioButton)filter_dialog.findViewById(R.id.haveall)).setChecked(mf.mfc.get_Preference("filter_haveall"));
	((RadioButton)filter_dialog.findViewById(R.id.haveany)).setChecked(mf.mfc.get_Preference("filter_haveany"));
	
	// The adapter is built over allequipments, so a spinner position is an index into
	// allequipments.
	WeaponListAdapter adapter = new WeaponListAdapter(getActivity(), R.layout.weaponlist_item, allequipments, 2,2);

	Spinner eq_spinner = (Spinner) filter_dialog.findViewById(R.id.hasequipmentid);
	
	eq_spinner.setAdapter(adapter);

	filter_dialog.findViewById(R.id.addhasequipment).setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		      // The spinner position, not the equipment id, is stored. The id is looked up from
		      // allequipments only when the clause is built.
		      Integer eqid = ((Spinner) filter_dialog.findViewById(R.id.hasequipmentid)).getSelectedItemPosition();
		      AddFilteredEq(eqid);
		      RefreshFilteredEqTable((LinearLayout)filter_dialog.findViewById(R.id.hasequipmentlist));
		}
		});
	
	// Draws the current inclusion rows, or the placeholder row when none have been added.
	RefreshFilteredEqTable((LinearLayout)filter_dialog.findViewById(R.id.hasequipmentlist));
	
	MFDatabaseHelper.SetCheckbox(filter_dialog.findViewById(R.id.hasnotequipment), mf.mfc.get_Preference("filter_hasnotequipment"));
	
	WeaponListAdapter adapter1 = new WeaponListAdapter(getActivity(), R.layout.weaponlist_item, allequipments, 2,2);

	Spinner eq_spinner2 = (Spinner) filter_dialog.findViewById(R.id.hasnotequipmentid);
	
	eq_spinner2.setAdapter(adapter1);

	filter_dialog.findViewById(R.id.addhasnotequipment).setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
		      Integer eqid = ((Spinner) filter_dialog.findViewById(R.id.hasnotequipmentid)).getSelectedItemPosition();
		      AddFilteredEq2(eqid);
		      RefreshFilteredEqTable2((LinearLayout)filter_dialog.findViewById(R.id.hasnotequipmentlist));
		}
		});

	RefreshFilteredEqTable2((LinearLayout)filter_dialog.findViewById(R.id.hasnotequipmentlist));

	dialogBuilder.setView(filter_dialog);
	
	// Cancel moves the portrait spinner back to the category that was active before the filter
	// category was picked. It does not reload the list.
	dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface v, int id) {
			if (mf.screenorientation.contains("port")) {
		        Spinner spinner = (Spinner) myrootview.findViewById(R.id.source_spinner);
		        spinner.setSelection(oldselectedcat, false);
			}
			}}
			);	
	
	// A positive button has to exist so it can be fetched after show. Its behaviour is replaced
	// there.
	dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface v, int id) {
		}});

	// The buttons can be fetched with getButton only after show, which is why the real OK handler
	// is installed below rather than in the builder.
	final AlertDialog dial = dialogBuilder.create();
	
	dial.show();
	
	dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface arg) {
		}});
	
    // Replacing the button's View listener removes the automatic dismissal, so the dialog closes
    // only through dial.dismiss() after validation passes.
    dial.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {   //DON'T CLOSE
		 @Override
         public void onClick(View v){
		  String errors = "";
		  // These defaults are used only in validation when a field is blank. A blank bound never
		  // adds SQL, because each clause checks the field's text length. For example min "50"
		  // with max blank gives massmax 9999999, passes, and yields only mass>=50.
		  int massmin = 0;
		  int massmax = 9999999;
		  
		  int techdatemin = 0;
		  int techdatemax = 9999;

		  int introductiondatemin = 0;
		  int introductiondatemax = 9999;
		  
		  int bv1min = 0;
		  int bv1max = 9999;
		  
		  int bv2min = 0;
		  int bv2max = 9999;
		  
		  int costmin = 0;
		  int costmax = 999999999;
		  
		  int walkingmin = 0;
		  int walkingmax = 50;

		  int runningmin = 0;
		  int runningmax = 50;

		  int hsmin = 0;
		  int hsmax = 100000;
		  
		  int simin = 0;
		  int simax = 100000;
		  
		  int armormin = 0;
		  int armormax = 50000;
		  boolean isok = true;	
		  
		  			// Every failed check appends one line to errors and clears isok, so all
		  			// problems are reported together rather than stopping at the first.
		  			if (((TextView)filter_dialog.findViewById(R.id.massmin)).getText().length()>0){			 				
		  				  try { 
		  				  massmin = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.massmin)).getText().toString()); 
		  				  } catch(Exception e) { 
		  					errors = errors +"\nMinimum tonnage invalid";
		  					isok = false;
		  				  } 
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.massmax)).getText().length()>0){
		  				 try {
				  				  massmax = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.massmax)).getText().toString());				  			
		  				 } catch(Exception e) {
		  					errors = errors +"\nMaximum tonnage invalid";
		  					isok = false; 
		  				  }
		  			} 
		  			
		  			// Range checks run after both bounds have been parsed, using the defaults for
		  			// blank fields.
		  			if (massmin>massmax) {
		  				errors = errors +"\nMinimum tonnage is larger than maximum";
		  				isok = false;
		  			}
		  			
		  			if (massmin<0) {
		  				errors = errors +"\nMinimum tonnage cannot be smaller than 0";
		  				isok = false;
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.techdatemin)).getText().length()>0){
		  				 try { 
		  				  techdatemin = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.techdatemin)).getText().toString());
				  		} catch(Exception e) { 
				  				errors = errors +"\nMinimum date invalid";
				  				isok = false;
				  			}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.techdatemax)).getText().length()>0){
		  				try {
		  				  techdatemax = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.techdatemax)).getText().toString());
		  				} catch(Exception e) { 
		  					errors = errors +"\nMaximum date invalid";
		  					isok = false;
		  					}
		  			}
		  			
		  			if (techdatemin>techdatemax) {
		  				errors = errors +"\nMinimum date is larger than maximum";
		  				isok = false;
		  			}
		  			
		  			// Introduction bounds are kept whether or not their checkbox is ticked,
		  			// because the availability check below compares against them.
		  			if (((TextView)filter_dialog.findViewById(R.id.introductiondatemin)).getText().length()>0){
		  				 try { 
		  					introductiondatemin = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.introductiondatemin)).getText().toString());
				  		} catch(Exception e) { 
				  				errors = errors +"\nMinimum date invalid";
				  				isok = false;
				  			}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.introductiondatemax)).getText().length()>0){
		  				try {
		  					introductiondatemax = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.introductiondatemax)).getText().toString());
		  				} catch(Exception e) { 
		  					errors = errors +"\nMaximum date invalid";
		  					isok = false;
		  					}
		  			}
		  			
		  			if (introductiondatemin>introductiondatemax) {
		  				errors = errors +"\nMinimum date is larger than maximum";
		  				isok = false;
		  			}
		  			
		  			// Checked only when availability is enabled. A blank field keeps 2000, which
		  			// fails the 2571–3199 window, so a blank year is rejected. With blank
		  			// introduction fields the bounds are 0 and 9999, and only the window applies.
		  			if (((CheckBox)filter_dialog.findViewById(R.id.availability)).isChecked()){
		  				int availabilityvalue = 2000;
		  				if (((TextView)filter_dialog.findViewById(R.id.available_in)).getText().length()>0){
			  				 try { 
			  					availabilityvalue = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.available_in)).getText().toString());
					  		} catch(Exception e) { 
					  				errors = errors +"\nAvailability date invalid";
					  				isok = false;
					  			}
			  			}
		  				
		  				if ((availabilityvalue<introductiondatemin) || (availabilityvalue>introductiondatemax)) {
		  					errors = errors +"\nAvailability cannot be outside introduction range";
			  				isok = false;
		  				}
		  				
		  				if ((availabilityvalue<2571) || (availabilityvalue>3199)) {
		  					errors = errors +"\nAvailability cannot be earlier than 2571 or later than 3199";
			  				isok = false;
		  				}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.bv1min)).getText().length()>0){
		  				 try { 
		  				  bv1min = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.bv1min)).getText().toString());
				  		} catch(Exception e) { 
				  				errors = errors +"\nMinimum BV1 invalid";
				  				isok = false;
				  			}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.bv1max)).getText().length()>0){
		  				try {
		  				  bv1max = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.bv1max)).getText().toString());
		  				} catch(Exception e) { 
		  					errors = errors +"\nMaximum BV1 invalid";
		  					isok = false;
		  					}
		  			}
		  			
		  			if (bv1min>bv1max) {
		  				errors = errors +"\nMinimum BV1 is larger than maximum";
		  				isok = false;
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.bv2min)).getText().length()>0){
		  				 try { 
		  				  bv2min = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.bv2min)).getText().toString());
				  		} catch(Exception e) { 
				  				errors = errors +"\nMinimum BV2 invalid";
				  				isok = false;
				  			}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.bv2max)).getText().length()>0){
		  				try {
		  				  bv2max = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.bv2max)).getText().toString());
		  				} catch(Exception e) { 
		  					errors = errors +"\nMaximum BV2 invalid";
		  					isok = false;
		  					}
		  			}
		  			
		  			if (bv2min>bv2max) {
		  				errors = errors +"\nMinimum BV2 is larger than maximum";
		  				isok = false;
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.costmin)).getText().length()>0){
		  				 try { 
		  				  costmin = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.costmin)).getText().toString());
				  		} catch(Exception e) { 
				  				errors = errors +"\nMinimum cost invalid";
				  				isok = false;
				  			}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.costmax)).getText().length()>0){
		  				try {
		  				  costmax = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.costmax)).getText().toString());
		  				} catch(Exception e) { 
		  					errors = errors +"\nMaximum cost invalid";
		  					isok = false;
		  					}
		  			}
		  			
		  			if (costmin>costmax) {
		  				errors = errors +"\nMinimum cost is larger than maximum";
		  				isok = false;
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.walkingmin)).getText().length()>0){
		  				 try { 
		  				  walkingmin = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.walkingmin)).getText().toString());
				  		} catch(Exception e) { 
				  				errors = errors +"\nMinimum safe thrust invalid";
				  				isok = false;
				  			}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.walkingmax)).getText().length()>0){
		  				try {
		  				  walkingmax = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.walkingmax)).getText().toString());
		  				} catch(Exception e) { 
		  					errors = errors +"\nMaximum safe thrust invalid";
		  					isok = false;
		  					}
		  			}
		  			
		  			if (walkingmin>walkingmax) {
		  				errors = errors +"\nMinimum safe thrust is larger than maximum";
		  				isok = false;
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.runningmin)).getText().length()>0){
		  				 try { 
		  				  runningmin = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.runningmin)).getText().toString());
				  		} catch(Exception e) { 
				  				errors = errors +"\nMinimum full thrust invalid";
				  				isok = false;
				  			}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.runningmax)).getText().length()>0){
		  				try {
		  				  runningmax = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.runningmax)).getText().toString());
		  				} catch(Exception e) { 
		  					errors = errors +"\nMaximum full thrust invalid";
		  					isok = false;
		  					}
		  			}
		  			
		  			if (runningmin>runningmax) {
		  				errors = errors +"\nMinimum full thrust is larger than maximum";
		  				isok = false;
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.heatsinkmin)).getText().length()>0){
		  				 try { 
		  				  hsmin = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.heatsinkmin)).getText().toString());
				  		} catch(Exception e) { 
				  				errors = errors +"\nMinimum HS invalid";
				  				isok = false;
				  			}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.heatsinkmax)).getText().length()>0){
		  				try {
		  				  hsmax = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.heatsinkmax)).getText().toString());
		  				} catch(Exception e) { 
		  					errors = errors +"\nMaximum HS invalid";
		  					isok = false;
		  					}
		  			}
		  			
		  			if (hsmin>hsmax) {
		  				errors = errors +"\nMinimum HS is larger than maximum";
		  				isok = false;
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.simin)).getText().length()>0){
		  				 try { 
		  				  simin = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.simin)).getText().toString());
				  		} catch(Exception e) { 
				  				errors = errors +"\nMinimum HS invalid";
				  				isok = false;
				  			}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.simax)).getText().length()>0){
		  				try {
		  				  simax = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.simax)).getText().toString());
		  				} catch(Exception e) { 
		  					errors = errors +"\nMaximum HS invalid";
		  					isok = false;
		  					}
		  			}
		  			
		  			if (simin>simax) {
		  				errors = errors +"\nMinimum HS is larger than maximum";
		  				isok = false;
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.armormin)).getText().length()>0){
		  				 try { 
		  					armormin = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.armormin)).getText().toString());
				  		} catch(Exception e) { 
				  				errors = errors +"\nMinimum armor invalid";
				  				isok = false;
				  			}
		  			}
		  			
		  			if (((TextView)filter_dialog.findViewById(R.id.armormax)).getText().length()>0){
		  				try {
		  				  armormax = Integer.parseInt(((TextView)filter_dialog.findViewById(R.id.armormax)).getText().toString());
		  				} catch(Exception e) { 
		  					errors = errors +"\nMaximum armor invalid";
		  					isok = false;
		  					}
		  			}
		  			
		  			if (armormin>armormax) {
		  				errors = errors +"\nMinimum armor is larger than maximum";
		  				isok = false;
		  			}
		  			
		  				// An enabled include or exclude equipment filter needs at least one added
		  				// entry.
		  				if ((filteredeq.size()==0 ) && (((CheckBox)filter_dialog.findViewById(R.id.hasequipment)).isChecked())) {
		  				errors = errors +"\nEquipment filter selected but no equipment was added to list";
		  				isok = false;
		  			}
		  			
		  			if ((filteredeq2.size()==0 ) && (((CheckBox)filter_dialog.findViewById(R.id.hasnotequipment)).isChecked())) {
		  				errors = errors +"\nEquipment exclusion filter  selected but no equipment was added to list";
		  				isok = false;
		  			}
		  			
		  			// An enabled include filter also needs either "all" or "any" chosen.
		  			if (((CheckBox)filter_dialog.findViewById(R.id.hasequipment)).isChecked() && !((RadioButton)filter_dialog.findViewById(R.id.haveall)).isChecked() && !((RadioButton)filter_dialog.findViewById(R.id.haveany)).isChecked()) {
		  				errors = errors +"\nEquipment filter logic must be defined";
		  				isok = false;
		  			}
		  			
		  			// isok stays true only when every input passed validation
		  			if (isok) {
		  				
						// whr2 is built from clauses that each start with " AND " or " and ", five
						// characters long, which are trimmed from the front at the end.
						String whr2 = "";
		  		String favlist = "";
		  		
		  		// Favourites ["3","7"] become ",3,7", then "3,7", then " AND (id IN (3,7))". A
		  		// null or empty favourites list adds no clause.
		  		if (((CheckBox)filter_dialog.findViewById(R.id.favsonly)).isChecked()) {
		  			List<String> favs = mf.mff.getAFavourites(); 
		  			if (favs != null) {
		  				if (favs.size()>0) {
		  					for (String favitem : favs)
		  					{
		  						favlist = favlist + "," + favitem;
		  					}
		  					if (favlist.length()>0) {
		  						favlist = favlist.substring(1);
		  					}
		  					whr2 = whr2 + " AND (id IN (" + favlist + "))";
		  				}
		  			}
		  		}
		  		
		  		// Each field's state is saved whether or not its checkbox is ticked, so the dialog
		  		// reopens exactly as it was left.
		  		mf.mfc.set_Preference("filter_favsonly", (((CheckBox)filter_dialog.findViewById(R.id.favsonly)).isChecked()));
		  		  	
		  		if (((CheckBox)filter_dialog.findViewById(R.id.source)).isChecked()) {
		  			// The source id comes from sourcedata at the spinner's position.
		  			whr2 = whr2 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_sources ms,mul_units_sources mus WHERE mu.mf_type = 'A' AND mu.mul_id = mus.mul_id AND mus.mul_source_id = ms.mul_source_id AND ms.mul_source_id = "+sourcedata.get(((Spinner)filter_dialog.findViewById(R.id.sourceid)).getSelectedItemPosition()).getId()+"))";
		  		}
		  		
				// The spinner value is stored as its displayed text and passed back to the spinner
				// setup the next time the dialog opens.
				mf.mfc.set_PreferenceString("filter_sourceid", ((Spinner)filter_dialog.findViewById(R.id.sourceid)).getSelectedItem().toString());		  
		  		mf.mfc.set_Preference("filter_source", (((CheckBox)filter_dialog.findViewById(R.id.source)).isChecked()));
		  		
		  		if (((CheckBox)filter_dialog.findViewById(R.id.era)).isChecked()) {
		  			whr2 = whr2 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_eras me,mul_units_eras mue WHERE mu.mf_type = 'A' AND mu.mul_id = mue.mul_id AND mue.mul_era_id = me.mul_era_id AND me.mul_era_id = "+eradata.get(((Spinner)filter_dialog.findViewById(R.id.eraid)).getSelectedItemPosition()).getId()+"))";
		  		}
		  		
				mf.mfc.set_PreferenceString("filter_eraid", ((Spinner)filter_dialog.findViewById(R.id.eraid)).getSelectedItem().toString());		  
		  		mf.mfc.set_Preference("filter_era", (((CheckBox)filter_dialog.findViewById(R.id.era)).isChecked()));
		  		
		  		if (((CheckBox)filter_dialog.findViewById(R.id.introductiondate)).isChecked()) {
		  			// Each introduction bound adds its own subquery, and only when that field has
		  			// text.
		  			if (((TextView)filter_dialog.findViewById(R.id.introductiondatemin)).getText().length()>0) {
		  			whr2 = whr2 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu WHERE mu.mf_type = 'A' AND mu.intro >= "+introductiondatemin+"))";
		  			}
		  			if (((TextView)filter_dialog.findViewById(R.id.introductiondatemax)).getText().length()>0) {
		  			whr2 = whr2 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu WHERE mu.mf_type = 'A' AND mu.intro <= "+introductiondatemax+"))";
		  			}
		  		}	
		  		
		  		mf.mfc.set_PreferenceString("filter_introductiondatemin", ((TextView)filter_dialog.findViewById(R.id.introductiondatemin)).getText().toString());
		  		mf.mfc.set_PreferenceString("filter_introductiondatemax", ((TextView)filter_dialog.findViewById(R.id.introductiondatemax)).getText().toString());
		  		mf.mfc.set_Preference("filter_introductiondate", (((CheckBox)filter_dialog.findViewById(R.id.introductiondate)).isChecked()));
		  			
		  		if (((CheckBox)filter_dialog.findViewById(R.id.rules)).isChecked()) {
		  			// For example spinner position 1 gives rules<'Level 3'.
		  			whr2 = whr2 + " AND (rules<'Level "+Integer.toString(((Spinner)filter_dialog.findViewById(R.id.rulesid)).getSelectedItemPosition()+2)+"')"; 
		  		}
		  		
		  		mf.mfc.set_PreferenceString("filter_rulesid", ((Spinner)filter_dialog.findViewById(R.id.rulesid)).getSelectedItem().toString());		  
		  		mf.mfc.set_Preference("filter_rules", (((CheckBox)filter_dialog.findViewById(R.id.rules)).isChecked()));
		  		
		  		if (((CheckBox)filter_dialog.findViewById(R.id.mass)).isChecked()) {
		  			if (((TextView)filter_dialog.findViewById(R.id.massmin)).getText().length()>0) {
		  			 whr2 = whr2 + " and (mass>=" + massmin+")";
		  			}
		  			if (((TextView)filter_dialog.findViewById(R.id.massmax)).getText().length()>0) {
		  			 whr2 = whr2 + " and (mass<="+ massmax+")";
		  			}
		  		}
		  	
			  	mf.mfc.set_PreferenceString("filter_massmin", ((TextView)filter_dialog.findViewById(R.id.massmin)).getText().toString());
			  	mf.mfc.set_PreferenceString("filter_massmax", ((TextView)filter_dialog.findViewById(R.id.massmax)).getText().toString());
			  	mf.mfc.set_Preference("filter_mass", (((CheckBox)filter_dialog.findViewById(R.id.mass)).isChecked()));
		  	
				if (((CheckBox)filter_dialog.findViewById(R.id.techbase)).isChecked()){
			  		whr2 = whr2 + " and (tech like '"+((Spinner)filter_dialog.findViewById(R.id.techbaseid)).getSelectedItem().toString()+"%')";
			  	}
			  	mf.mfc.set_PreferenceString("filter_techbaseid", ((Spinner)filter_dialog.findViewById(R.id.techbaseid)).getSelectedItem().toString());
			  	mf.mfc.set_Preference("filter_techbase", (((CheckBox)filter_dialog.findViewById(R.id.techbase)).isChecked()));
			  	
			  	if (((CheckBox)filter_dialog.findViewById(R.id.techdate)).isChecked()) {
			  		if (((TextView)filter_dialog.findViewById(R.id.techdatemin)).getText().length()>0) {
			  			 // Compares the numeric value of the last four characters of the tech
			  			 // column against the parsed bounds.
			  			 whr2 = whr2 + " and (round(substr(tech,-4))>=" + techdatemin+")";
			  			}
			  			if (((TextView)filter_dialog.findViewById(R.id.techdatemax)).getText().length()>0) {
			  			 whr2 = whr2 + " and (round(substr(tech,-4))<="+ techdatemax+")";
			  			}	
			  	}
			  	
			  	mf.mfc.set_PreferenceString("filter_techdatemin", ((TextView)filter_dialog.findViewById(R.id.techdatemin)).getText().toString());
			  	mf.mfc.set_PreferenceString("filter_techdatemax", ((TextView)filter_dialog.findViewById(R.id.techdatemax)).getText().toString());
			  	mf.mfc.set_Preference("filter_techdate", (((CheckBox)filter_dialog.findViewById(R.id.techdate)).isChecked()));
		  		
		  		if (((CheckBox)filter_dialog.findViewById(R.id.config)).isChecked()){
			  		// The vessel type matches as a substring anywhere in vesseltype.
			  		whr2 = whr2 + " and (vesseltype like '%"+((Spinner)filter_dialog.findViewById(R.id.configid)).getSelectedItem().toString()+"%')";
			  	}
		  		
		  		mf.mfc.set_PreferenceString("filter_configid", ((Spinner)filter_dialog.findViewById(R.id.configid)).getSelectedItem().toString());		  
		  		mf.mfc.set_Preference("filter_config", (((CheckBox)filter_dialog.findViewById(R.id.config)).isChecked()));
		  		
		  		if (((CheckBox)filter_dialog.findViewById(R.id.faction)).isChecked()) {
		  			// Matches units linked to the chosen faction name through the faction link
		  			// tables. Faction id 34 is left out of the spinner's source query.
		  			whr2 = whr2 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_units_factions muf,mul_factions mf,factions f WHERE (mu.mf_type = 'A') AND (mu.mul_id = muf.mul_unit_id) AND (muf.mul_faction_id = mf.mul_faction_id) AND (f.id = mf.mf_faction_id) AND (f.faction = '"+((Spinner)filter_dialog.findViewById(R.id.factionid)).getSelectedItem().toString()+"') GROUP BY mu.mf_id))";
		  		}
		  						  		
				mf.mfc.set_PreferenceString("filter_factionid", ((Spinner)filter_dialog.findViewById(R.id.factionid)).getSelectedItem().toString());		  
		  		mf.mfc.set_Preference("filter_faction", (((CheckBox)filter_dialog.findViewById(R.id.faction)).isChecked()));
		  	
		  		if (((CheckBox)filter_dialog.findViewById(R.id.availability)).isChecked()) {
			  		// The year text was parsed as an integer during validation before it is placed
			  		// into the BETWEEN. Units with an empty intro value pass the intro test, and
			  		// faction links with id 3 are skipped.
			  		String availability = ((EditText)filter_dialog.findViewById(R.id.available_in)).getText().toString();
			  		whr2 = whr2 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_units_factions muf,mul_eras me WHERE (mu.mf_type = 'A') AND (mu.mul_id = muf.mul_unit_id) AND (muf.mul_era_id = me.mul_era_id) AND (muf.mul_faction_id <>3) AND ("+availability+" BETWEEN me.date_from AND  me.date_to)  AND ( (LENGTH(mu.intro)<1) OR ((mu.intro>0) AND (mu.intro<="+availability+")) )GROUP BY mu.mf_id))";
		  		}
						  	
				mf.mfc.set_PreferenceString("filter_available_in", ((TextView)filter_dialog.findViewById(R.id.available_in)).getText().toString());
				mf.mfc.set_Preference("filter_availability", (((CheckBox)filter_dialog.findViewById(R.id.availability)).isChecked()));
		  	
		  		if (((CheckBox)filter_dialog.findViewById(R.id.bv2)).isChecked()) {
		  			if (((TextView)filter_dialog.findViewById(R.id.bv2min)).getText().length()>0) {
		  			 whr2 = whr2 + " and (bv2>=" + bv2min+")";
		  			}
		  			if (((TextView)filter_dialog.findViewById(R.id.bv2max)).getText().length()>0) {
		  			 whr2 = whr2 + " and (bv2<="+ bv2max+")";
		  			}
		  		}
		  	
			  	mf.mfc.set_PreferenceString("filter_bv2min", ((TextView)filter_dialog.findViewById(R.id.bv2min)).getText().toString());
			  	mf.mfc.set_PreferenceString("filter_bv2max", ((TextView)filter_dialog.findViewById(R.id.bv2max)).getText().toString());
			  	mf.mfc.set_Preference("filter_bv2", (((CheckBox)filter_dialog.findViewById(R.id.bv2)).isChecked()));
		  	
		  		if (((CheckBox)filter_dialog.findViewById(R.id.bv1)).isChecked()) {
		  			if (((TextView)filter_dialog.findViewById(R.id.bv1min)).getText().length()>0) {
		  			 whr2 = whr2 + " and (bv>=" + bv1min+")";
		  			}
		  			if (((TextView)filter_dialog.findViewById(R.id.bv1max)).getText().length()>0) {
		  			 whr2 = whr2 + " and (bv<="+ bv1max+")";
		  			}
		  		}
		  	
			  	mf.mfc.set_PreferenceString("filter_bv1min", ((TextView)filter_dialog.findViewById(R.id.bv1min)).getText().toString());
			  	mf.mfc.set_PreferenceString("filter_bv1max", ((TextView)filter_dialog.findViewById(R.id.bv1max)).getText().toString());
			  	mf.mfc.set_Preference("filter_bv1", (((CheckBox)filter_dialog.findViewById(R.id.bv1)).isChecked()));
		  	
		  	
		  		if (((CheckBox)filter_dialog.findViewById(R.id.cost)).isChecked()) {
		  			if (((TextView)filter_dialog.findViewById(R.id.costmin)).getText().length()>0) {
		  			 whr2 = whr2 + " and (cost>=" + costmin+")";
		  			}
		  			if (((TextView)filter_dialog.findViewById(R.id.costmax)).getText().length()>0) {
		  			 whr2 = whr2 + " and (cost<="+ costmax+")";
		  			}
		  		}
		  	
			  	mf.mfc.set_PreferenceString("filter_costmin", ((TextView)filter_dialog.findViewById(R.id.costmin)).getText().toString());
			  	mf.mfc.set_PreferenceString("filter_costmax", ((TextView)filter_dialog.findViewById(R.id.costmax)).getText().toString());
			  	mf.mfc.set_Preference("filter_cost", (((CheckBox)filter_dialog.findViewById(R.id.cost)).isChecked()));
		  		
			  	if (((CheckBox)filter_dialog.findViewById(R.id.walking)).isChecked()) {
		  			if (((TextView)filter_dialog.findViewById(R.id.walkingmin)).getText().length()>0) {
		  			 // Columns are cast to INTEGER so the comparison is numeric.
		  			 whr2 = whr2 + " and (CAST(walking as INTEGER)>=" + walkingmin+")";
		  			}
		  			if (((TextView)filter_dialog.findViewById(R.id.walkingmax)).getText().length()>0) {
		  			 whr2 = whr2 + " and (CAST(walking as INTEGER)<="+ walkingmax+")"; 
		  			}
		  		}
			  	
			  	mf.mfc.set_PreferenceString("filter_walkingmin", ((TextView)filter_dialog.findViewById(R.id.walkingmin)).getText().toString());
			  	mf.mfc.set_PreferenceString("filter_walkingmax", ((TextView)filter_dialog.findViewById(R.id.walkingmax)).getText().toString());
			  	mf.mfc.set_Preference("filter_walking", (((CheckBox)filter_dialog.findViewById(R.id.walking)).isChecked()));
		  	
			  	if (((CheckBox)filter_dialog.findViewById(R.id.running)).isChecked()) {
		  			if (((TextView)filter_dialog.findViewById(R.id.runningmin)).getText().length()>0) {
		  			 whr2 = whr2 + " and (CAST(running as INTEGER)>=" + runningmin+")";
		  			}
		  			if (((TextView)filter_dialog.findViewById(R.id.runningmax)).getText().length()>0) {
		  			 whr2 = whr2 + " and (CAST(running as INTEGER)<="+ runningmax+")"; 
		  			}
		  		}
			  	
			  	mf.mfc.set_PreferenceString("filter_runningmin", ((TextView)filter_dialog.findViewById(R.id.runningmin)).getText().toString());
			  	mf.mfc.set_PreferenceString("filter_runningmax", ((TextView)filter_dialog.findViewById(R.id.runningmax)).getText().toString());
			  	mf.mfc.set_Preference("filter_running", (((CheckBox)filter_dialog.findViewById(R.id.running)).isChecked()));
		  	
			  	// The same mf.constraint test as when the dialog was built, so the engine fields
			  	// are read only when they were set up.
			  	if (mf.constraint == 1) {
			  	if (((CheckBox)filter_dialog.findViewById(R.id.enginetype)).isChecked()){
			  		whr2 = whr2 + " and (enginetype like '"+((Spinner)filter_dialog.findViewById(R.id.enginetypeid)).getSelectedItem().toString()+"%')";
			  	}
		  	
			  	mf.mfc.set_PreferenceString("filter_aeroenginetypeid", ((Spinner)filter_dialog.findViewById(R.id.enginetypeid)).getSelectedItem().toString());		  
			  	mf.mfc.set_Preference("filter_aeroenginetype", (((CheckBox)filter_dialog.findViewById(R.id.enginetype)).isChecked()));
			  	}
		  		
			  	if (((CheckBox)filter_dialog.findViewById(R.id.heatsink)).isChecked()){
			  		// The heat sink name is mapped to its code and used as a LIKE prefix. The
			  		// capacity bounds apply only inside this checked branch.
			  		whr2 = whr2 + " and (heatsink_type like '"+mf.ac.HeatsinktypeToCode(((Spinner)filter_dialog.findViewById(R.id.heatsinktypeid)).getSelectedItem().toString())+"%')";

			  		if (((TextView)filter_dialog.findViewById(R.id.heatsinkmin)).getText().length()>0) {
			  			 whr2 = whr2 + " and (CAST(heatsink_capacity as INTEGER)>=" + hsmin+")";
			  			}
			  			if (((TextView)filter_dialog.findViewById(R.id.heatsinkmax)).getText().length()>0) {
			  			 whr2 = whr2 + " and (CAST(heatsink_capacity as INTEGER)<="+ hsmax+")"; 
			  			}
			  		}
			  	
			  	mf.mfc.set_PreferenceString("filter_heatsinktypeid", ((Spinner)filter_dialog.findViewById(R.id.heatsinktypeid)).getSelectedItem().toString());
			  	mf.mfc.set_PreferenceString("filter_heatsinkmin", ((TextView)filter_dialog.findViewById(R.id.heatsinkmin)).getText().toString());
			  	mf.mfc.set_PreferenceString("filter_heatsinkmax", ((TextView)filter_dialog.findViewById(R.id.heatsinkmax)).getText().toString());
			  	mf.mfc.set_Preference("filter_heatsink", (((CheckBox)filter_dialog.findViewById(R.id.heatsink)).isChecked()));
		  	
			  	if (((CheckBox)filter_dialog.findViewById(R.id.si)).isChecked()) {
			  			if (((TextView)filter_dialog.findViewById(R.id.simin)).getText().length()>0) {
			  			 whr2 = whr2 + " and (CAST(structuralintegrity as INTEGER)>=" + simin+")";
			  			}
			  			if (((TextView)filter_dialog.findViewById(R.id.simax)).getText().length()>0) {
			  			 whr2 = whr2 + " and (CAST(structuralintegrity as INTEGER)<="+ simax+")"; 
			  			}
			  		}
			  	
			  	mf.mfc.set_PreferenceString("filter_simin", ((TextView)filter_dialog.findViewById(R.id.simin)).getText().toString());
			  	mf.mfc.set_PreferenceString("filter_simax", ((TextView)filter_dialog.findViewById(R.id.simax)).getText().toString());
			  	mf.mfc.set_Preference("filter_si", (((CheckBox)filter_dialog.findViewById(R.id.si)).isChecked()));
		  	
			  	if (((CheckBox)filter_dialog.findViewById(R.id.armor)).isChecked()) {
			  		// When armor is checked, the armor type prefix is always applied and the point
			  		// bounds only when filled in.
			  		whr2 = whr2 + " and (armor_type like '"+((Spinner)filter_dialog.findViewById(R.id.armortypeid)).getSelectedItem().toString()+"%')";
			  			if (((TextView)filter_dialog.findViewById(R.id.armormin)).getText().length()>0) {
			  			 whr2 = whr2 + " and (CAST(armor_points as INTEGER)>=" + armormin+")";
			  			}
			  			if (((TextView)filter_dialog.findViewById(R.id.armormax)).getText().length()>0) {
			  			 whr2 = whr2 + " and (CAST(armor_points as INTEGER)<="+ armormax+")"; 
			  			}
			  	}
			  	
			  	mf.mfc.set_PreferenceString("filter_aeroarmortypeid", ((Spinner)filter_dialog.findViewById(R.id.armortypeid)).getSelectedItem().toString());
			  	mf.mfc.set_PreferenceString("filter_armormin", ((TextView)filter_dialog.findViewById(R.id.armormin)).getText().toString());
			  	mf.mfc.set_PreferenceString("filter_armormax", ((TextView)filter_dialog.findViewById(R.id.armormax)).getText().toString());
			  	mf.mfc.set_Preference("filter_armor", (((CheckBox)filter_dialog.findViewById(R.id.armor)).isChecked()));
		  		
			  	
		  	// Database ids are collected for the query and positions for the preference. For
		  	// example filteredeq [2,5] with equipment ids 101 and 140 gives ids "101,140" and oids
		  	// "2,5". The "any" radio selects any-match, otherwise all-match.
		  	if (((CheckBox)filter_dialog.findViewById(R.id.hasequipment)).isChecked()) {
		  		try {
					List<Integer> equipmentids = filteredeq;
					String ids = "";
					String oids = "";
					
					for (Integer eqid : equipmentids)
					{		
						ids = ids + "," + Integer.toString(allequipments.get(eqid).get_id());
						oids = oids + "," + Integer.toString(eqid);
					}
					
					if (ids.length()>0){
						ids = ids.substring(1);
					}
	        	
					if (oids.length()>0){
						oids = oids.substring(1);
					}
					
					boolean any = (((RadioButton)filter_dialog.findViewById(R.id.haveany)).isChecked());
			  		inclusionlist = mf.db.getUnitsWithEquipment(ids,"A",any);
			  			whr2 = whr2 + " and (id in (" + MFCommon.str_join(",", inclusionlist) + "))";
			  	
			  			mf.mfc.set_PreferenceString("filter_hasequipmentids", oids);
			  		} catch (Exception e) {
			  			
			  			// If an exception occurs before the clause is appended, whr2 has no
			  			// equipment clause and the ids preference is not updated.
			  			inclusionlist.clear();
			  		}
	    	
			  	}
		  		if (((CheckBox)filter_dialog.findViewById(R.id.hasnotequipment)).isChecked()) {
			  		try {
						List<Integer> equipmentids = filteredeq2;
						String ids = "";
						String oids = "";
						
						for (Integer eqid : equipmentids)
						{		
							ids = ids + "," + Integer.toString(allequipments.get(eqid).get_id());
							oids = oids + "," + Integer.toString(eqid);
						}
						
						if (ids.length()>0){
							ids = ids.substring(1);
						}
		        	
						if (oids.length()>0){
							oids = oids.substring(1);
						}
						
						// units carrying any of the listed equipment are excluded
						boolean any = true;
						// The matching unit ids are excluded with NOT IN.
						exclusionlist = mf.db.getUnitsWithEquipment(ids,"A",any);
				  	whr2 = whr2 + " and (id not in (" + MFCommon.str_join(",", exclusionlist) + "))";
			  	
				  	mf.mfc.set_PreferenceString("filter_hasnotequipmentids", oids);
				  	} catch (Exception e) {
				  		exclusionlist.clear();
				  	}
		    	
				}
			  	
			  	mf.mfc.set_Preference("filter_hasequipment", (((CheckBox)filter_dialog.findViewById(R.id.hasequipment)).isChecked()));
			  	mf.mfc.set_Preference("filter_hasnotequipment", (((CheckBox)filter_dialog.findViewById(R.id.hasnotequipment)).isChecked()));
			  	mf.mfc.set_Preference("filter_haveall", (((RadioButton)filter_dialog.findViewById(R.id.haveall)).isChecked()));
			  	mf.mfc.set_Preference("filter_haveany", (((RadioButton)filter_dialog.findViewById(R.id.haveany)).isChecked()));
		  	
		  	// strip the leading " and " / " AND "
		  	if (whr2.length()>3) {
		  		// For example " and (mass>=50) and (bv<=1200)" becomes "(mass>=50) and
		  		// (bv<=1200)".
		  		whr2 = whr2.substring(5);
		  	}
		  	
				// The composed fragment goes through the normal refresh, which also records it as
				// lastwhr.
				RefreshAerolist(whr2);
				// In portrait the spinner is hidden behind the placeholder, which onCreateView
				// wires to bring it back.
				if (mf.screenorientation.contains("port")) { 
					myrootview.findViewById(R.id.source_spinner).setVisibility(View.GONE);
					myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);
						
					  Spinner spinner = (Spinner) myrootview.findViewById(R.id.source_spinner);
					  spinner.setSelection(3, false);
				}
				dial.dismiss();
				  
			} else {
				// The dialog stays open with its inputs kept. Each message line starts with a
				// newline.
				MFCommon.NotifyUser(errors);
			}
		  }
		});
	} catch (Exception e) {
		MFCommon.NotifyUser("FATAL: Cannot show Filter Builder:",getActivity());
		e.printStackTrace();
	}
}

/**
 * Does nothing unless mf.battletechfragment.ascard exists. The callback's filtered flag is not
 * read, and whr3 is always loaded and handled the same way as a custom filter.
 */
public void GetASFilter() {		
	
	if (mf.battletechfragment.ascard != null) {
		mf.battletechfragment.ascard.GetASFilter(getActivity(), mf.mfc, "aeros", -1, 19, new AlphaStrikeCommon.FilterResponse() {  
			@Override
			public void HandleResponse(boolean filtered, String whr3) {
					RefreshAerolist(whr3);
					if (mf.screenorientation.contains("port")) {
						myrootview.findViewById(R.id.source_spinner).setVisibility(View.GONE);
						myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);		
						Spinner spinner = (Spinner) myrootview.findViewById(R.id.source_spinner);
						spinner.setSelection(3, false);
					}
			}});
	}
}

/**
 * Binds the activity's TabLayout to its ViewPager2, taking tab titles from mSectionsPagerAdapter.
 * The previous mediator is detached first because this runs for each new view. Nothing happens if
 * the activity has no tab_layout.
 */
@Override
public void onViewCreated (View view, Bundle savedInstanceState) {
	TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout);
	if (tabLayout != null) {
    if (tabMediator != null) {
    	tabMediator.detach();
    }
    tabMediator = new TabLayoutMediator(tabLayout, (ViewPager2)getActivity().findViewById(R.id.pager), true, new TabLayoutMediator.TabConfigurationStrategy() {
	      @Override
	      public void onConfigureTab(TabLayout.Tab tab, int position) {
			tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
	      }
	    });
    tabMediator.attach();
	}
}
public void PrepareOptionsMenu(Menu menu){
}

}

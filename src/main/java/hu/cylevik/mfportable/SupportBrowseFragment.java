/*
 * Lists support unit records from the database and lets the user narrow the list by category,
 * free-text search, a dialog-built custom filter or an Alpha Strike filter. Every path ends in
 * RefreshSupportlist, which passes a SQL where string, together with the shared sort column, sort
 * direction, variant grouping and official-only flags, to db.getSupports. It then refills
 * allsupports in place and notifies the MyAdapter bound to that list. selectedcat, select_type,
 * lastwhr and the sort and grouping flags are the state that onSaveInstanceState stores and
 * onCreateView reads back, so the same list can be rebuilt after recreation. The host activity
 * must be an MFSupport, because onCreateView casts it and every database, favourites and helper
 * call goes through it.
 */
package hu.cylevik.mfportable;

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

/**
 * Serializable with a fixed serialVersionUID; the TabLayoutMediator field further down is
 * transient, so it is left out of the serialized form.
 */
public class SupportBrowseFragment extends Fragment implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Position in supportcats, and so in the category spinner or list, that is shown on a first
	 * start when the favourites list is empty.
	 */
	static final int SUPPORT_DEFAULT_CATEGORY = 4;
	/**
	 * Host activity, assigned in onCreateView; db, mfc, mff, screenorientation and the selector
	 * flags are all read through it, so no method here works before onCreateView has run.
	 */
	MFSupport mf;
	DatabaseHandler db;
	/**
	 * Autocomplete suggestions over supportnames; when official-only is toggled it is cleared and
	 * refilled in place, so the search box keeps the same adapter.
	 */
	ArrayAdapter<String> adapter;
	SimpleAdapter sa;
	MyAdapter sa2;
	/**
	 * allsupports is the one list sa2 renders; it is only cleared and refilled, never reassigned
	 * after onCreateView, because the adapter keeps a reference to it. tempsupports holds the raw
	 * result of the last query.
	 */
	List<MechRecord> allsupports, tempsupports;
	/**
	 * Category rows in the order they are shown, so a spinner or list position equals an index
	 * here and equals selectedcat; each row's getWhr gives the where string, or one of the markers
	 * "nosrc" or "filter" that SelectCat handles specially.
	 */
	List<mechcategory> supportcats;
	FastSearchListView listView;
	List<String> supportnames;
	EditText filterText;
	View myrootview;
	/**
	 * select_type is "list" after a category pick and "src" after DoSearch; lastwhr is the where
	 * string of the last successful refresh; whr is the string SelectCat or DoSearch built most
	 * recently.
	 */
	String select_type, lastwhr, whr="", orderbystr;
	/**
	 * alreadyselected is set by SelectCat, so a restore can tell whether a listener has already
	 * loaded the list before it would load it again.
	 */
	boolean officialonly, orderby_forward, groupvariants, alreadyselected;
	/**
	 * Positions into allequipments for the include list (filteredeq) and the exclude list
	 * (filteredeq2); created on the first GetCustomFilter call and kept on the fragment, so
	 * entries survive closing and reopening the dialog.
	 */
	List<Integer> filteredeq, filteredeq2;
	/**
	 * Unit ids returned by getUnitsWithEquipment for the include and exclude lists; joined into
	 * "id in (...)" and "id not in (...)" clauses.
	 */
	List<String> inclusionlist, exclusionlist;
	List<Mechtech_wpn> allequipments;
	/**
	 * oldselectedcat holds the category that was active before the latest SelectCat call; the
	 * filter dialog's Cancel button moves the spinner back to it.
	 */
	int selectedcat,selectedposition, oldselectedcat = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Called from the MenuProvider registered in onCreateView, so the menu exists only while this
	 * fragment's view is resumed.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mechbrowsefragment, menu);
	}

	/**
	 * Maps menu ids to actions and reports true when it handled one, false otherwise.
	 */
	public boolean OptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			case R.id.action_asfilter:
				GetASFilter();return true;
			case R.id.action_favs:
				// Goes through SelectCatalog, so in portrait the spinner changes too and its
				// listener does the loading.
				SelectCatalog(0);return true;
			case R.id.action_customs:
				SelectCatalog(1);return true;
			case R.id.action_filter:
				GetCustomFilter();return true;
			default:
				return false;
		}
	}


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		View v = inflater.inflate(R.layout.supportbrowse, container, false);
		myrootview = v;
		alreadyselected = false;
		// Cast fails with a ClassCastException if the fragment sits in any other activity.
		mf = (MFSupport) getActivity();


		// Tied to getViewLifecycleOwner with RESUMED, so the menu items appear only while the view
		// is resumed and the provider is removed with the view; a failure here is printed and view
		// creation carries on.
		try {
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
					CreateOptionsMenu(menu,menuInflater);
				}

				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
					// Returns false whatever OptionsItemSelected reports, so the selection is not
					// marked as consumed.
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


		mf.mfc.setBG(myrootview);
		listView = (FastSearchListView) v.findViewById(R.id.mechlist);
		final AutoCompleteTextView actextView = (AutoCompleteTextView)v.findViewById(R.id.searchbox);
		db = mf.db;
		
		
		// Fresh start: no category and no selected row (selectedposition -1), an empty
		// select_type, no previous where string, and sorting by the "name, varnt" columns
		// ascending.
		if (savedInstanceState == null) {
			selectedcat = 0; selectedposition= -1; select_type="";  lastwhr = ""; orderbystr = "name, varnt"; 
			
			((Spinner) myrootview.findViewById(R.id.browse_orderby)).setSelection(0);
			orderby_forward = true;

			// If reading either preference throws, both flags fall back to false together.
			try {	groupvariants = mf.mfc.get_Preference("pref_groupvariants"); officialonly = mf.mfc.get_Preference("pref_officialonly");	} catch (Exception e) {	groupvariants = false; officialonly = false;	}

		} else {
			// Restores exactly the keys written in onSaveInstanceState; renaming a key in one
			// place without the other silently loses that value.
			selectedcat = savedInstanceState.getInt("selectedcat"); selectedposition = savedInstanceState.getInt("selectedposition"); select_type= savedInstanceState.getString("select_type"); 
			lastwhr = savedInstanceState.getString("lastwhr"); orderbystr=savedInstanceState.getString("orderbystr"); orderby_forward=savedInstanceState.getBoolean("orderby_forward"); 
			groupvariants=savedInstanceState.getBoolean("groupvariants"); officialonly=savedInstanceState.getBoolean("officialonly"); 
		}
		
		// Equipment used by units of type "S"; a position in this list is what filteredeq stores
		// and what the equipment spinners in the filter dialog return.
		allequipments = mf.db.getUsedWeapons("S");
		
	    supportcats = db.getSupportCats(true);

	    List<String> catlist = new ArrayList<String>();

	    // catlist keeps the supportcats order so that a picked position maps back to the same
	    // category row.
	    for (int x =0; x< supportcats.size(); x++){
	    	catlist.add(supportcats.get(x).getCatname());
	    }
	    
	    // Empty favtext means there are no favourites; the decision at the end of onCreateView
	    // reads this value.
	    String favtext =  mf.mff.RebuildSFavs(); //ensure that the 'Favs' category is updated
	
	 	    	    
	    // The orientation string decides the whole layout path: a spinner in portrait, a ListView
	    // in landscape.
	    if (mf.screenorientation.contains("port")){//Portrait mode uses a spinner
			final Spinner spinner = (Spinner) v.findViewById(R.id.source_spinner);
			
			MechCatAdapter dataAdapter = new MechCatAdapter(getActivity(), R.layout.mechcat, catlist, 0,R.layout.mechcat_spinner_dropdown_item);
			dataAdapter .setDropDownViewResource(R.layout.mechcat_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
			// Restores the spinner position before its listener exists, so this call alone
			// triggers no query.
			if (savedInstanceState != null) spinner.setSelection(selectedcat);

			// The listener is attached only when the posted Runnable runs, so selection callbacks
			// that arrive before then find no listener and do not call SelectCat.
			spinner.post(new Runnable() {
											public void run()
											{
												spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
														int pos = parent.getSelectedItemPosition();
														// After SelectCat the mode is "list" and the search
														// box is emptied, so the box does not show text that
														// no longer matches the list.
														SelectCat(pos);select_type="list";
														actextView.setText("");
												
													}
													@Override   public void onNothingSelected(AdapterView<?> parent) {
											
													}
												});
											}
										});
			
	    	} else { // landscape - A listview will be used instead

			ListView listView2 = (ListView) v.findViewById(R.id.source_listview);

			MechCatAdapter dataAdapter = new MechCatAdapter(getActivity(), R.layout.mechcat, catlist, 1, R.layout.mechcat_spinner_dropdown_item);
			listView2.setAdapter(dataAdapter);
			
			// Landscape counterpart of the spinner listener: a tap on a row selects that category
			// at once.
			listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    		SelectCat(position);select_type="list";
		    		actextView.setText("");
				}
			});
	    	
	    }
	    
	    // Initialize the list and adapter for the main display ListView
		allsupports= new ArrayList<MechRecord>();
		
	    allsupports.clear();
	    // The adapter keeps this exact list object; RefreshSupportlist must mutate it rather than
	    // assign a new list, or the view would stop updating.
	    sa2= new MyAdapter(getActivity(),R.layout.mechlist_item, allsupports);
	    listView.setAdapter(sa2);
	    listView.setTextFilterEnabled(true);
	    listView.setItemsCanFocus(false);
	    
	    // position indexes allsupports, the same list the adapter draws; the record id and the
	    // position go to the activity, and the position is remembered for state saving.
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedposition = position;
				mf.ShowSupport(allsupports.get(position).get_id(), position);
			}
		});

	    // whr is passed as it stands; on a new instance it is still its initial empty string at
	    // this point.
	    supportnames = db.getSupportNames(whr,officialonly);

	    adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, supportnames);
	    actextView.setAdapter(adapter);
	    // Suggestions start from the first typed character.
	    actextView.setThreshold(1);//will start working from first character
	    
	    // Only IME_ACTION_SEND is handled; the text is lowercased before DoSearch because the
	    // search compares against lower() column values.
	    TextView.OnEditorActionListener textviewlistener = new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId,  KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_SEND) {
	            	String str = v.getText().toString().toLowerCase(); 
	            	DoSearch(str);
	            	
	               handled = true;
	            }
	            return handled;
	        }
	    };

	    // Only the key-down of Enter is consumed; every other key event, including the Enter
	    // key-up, returns false and passes on.
	    actextView.setOnKeyListener(new View.OnKeyListener() {
			@Override  public boolean onKey(View v, int keyCode, KeyEvent event) {// if the event is a key down event on the enter button
			            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&  (keyCode == KeyEvent.KEYCODE_ENTER)){
						
							String str = actextView.getText().toString().toLowerCase();
			            	DoSearch(str); return true;
							}
			            else return false;
			}
	    });
	    
	    actextView.setOnEditorActionListener(textviewlistener);

	    v.findViewById(R.id.clearsearch).setOnClickListener(new View.OnClickListener() {
            // Clearing the box returns to list mode and reloads the current category, dropping any
            // search or filter result.
            @Override public void onClick(View view) {actextView.setText("");select_type="list";
        	SelectCat(selectedcat); }
        });

	    
		v.findViewById(R.id.dosearch).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
	            	String str = actextView.getText().toString().toLowerCase(); 
	            	DoSearch(str);
            }
        });
	    

		// Position i in ordernames pairs with DatabaseHandler.orderbystrs[i], which the spinner
		// listener below uses.
		ArrayList<String> ordernames = new ArrayList<String>(Arrays.asList(DatabaseHandler.ordernames));
	    final Spinner browse_orderby = (Spinner)v.findViewById(R.id.browse_orderby);
	    browse_orderby.setAdapter(new SmallerDropdownAdapter(getActivity(),R.layout.smallerdropdown_item,ordernames));
	    
		// Posted like the category listener, so selection callbacks delivered before the Runnable
		// runs do not reload the list.
		browse_orderby.post(new Runnable() {
			public void run() {
				browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						// A new sort order reloads the current category through SelectCat, not the
						// last search or filter result, unless that category's where string is
						// "nosrc", which reruns lastwhr.
						orderbystr = DatabaseHandler.orderbystrs[position];
						SelectCat(selectedcat);
					}
					@Override   public void onNothingSelected(AdapterView<?> parent) {
			
					}
				});
			}
		});	    
		

		((ImageView)v.findViewById(R.id.orderby_forward)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
            	// Toggles the direction and syncs the icon: arrow_down for ascending, arrow_up for
            	// descending; then reloads the current category.
            	orderby_forward = !orderby_forward;
            	if (orderby_forward) ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
            	else ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
            	SelectCat(selectedcat);
            }
        });
	    
	    // Syncs the icon with the restored or default direction, since the layout's own icon does
	    // not follow orderby_forward.
	    if (orderby_forward) ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down); 
	    else  ((ImageView)myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
	    
	    
		CheckBox groupvariantsbox = (CheckBox) v.findViewById(R.id.groupvariants);
		groupvariantsbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{ @Override    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{	groupvariants = isChecked;
			    // Reloads with the new grouping flag; there is no guard, so any change of the
			    // check state triggers a query.
			    SelectCat(selectedcat);
			}
		}); 

		
		CheckBox officialonlybox = (CheckBox) v.findViewById(R.id.officialonly);
		officialonlybox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{ @Override    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{	
				// The guard skips the reload when the box is set to the value the field already
				// holds, as happens when onCreateView applies the restored flag.
				if (officialonly != isChecked) {
					officialonly = isChecked;
					// Suggestion names are reloaded with the "nosrc" where string and the new
					// flag, and the existing adapter is refilled so the search box need not be
					// rebound.
					List<String> supportnames2 = db.getSupportNames("nosrc", officialonly);
					adapter.clear();
					for (String name : supportnames2) {	adapter.add(name);}
					adapter.notifyDataSetChanged();
					SelectCat(selectedcat);
				}
			}
		}); 
		
		// Applied after the listeners are attached: if the value differs from the layout's initial
		// state, the group listener reloads the list at once and sets alreadyselected, while the
		// official-only listener finds its field already equal and does nothing.
		groupvariantsbox.setChecked(groupvariants);
		officialonlybox.setChecked(officialonly);
		
		if (savedInstanceState != null) {//create the list based on saved instance state
			// Only DoSearch sets "src", so this branch reruns the last search; any other restore
			// reloads the saved category, unless a checkbox listener above has already done so.
			if (select_type.equals("src") && lastwhr != null ) {//We have a previously saved filter or search - use that!
				RefreshSupportlist(lastwhr);
			} else if (!alreadyselected) SelectCat(selectedcat);
		}
		
		if (savedInstanceState == null){	
			// On a first start, a non-empty favourites string selects category 0; otherwise the
			// default category is loaded and, in portrait, the spinner is moved to match it.
			if (favtext.length() > 0) { // We have Favorites - default to these
				SelectCat(0);
			} else { //Otherwise use the default category
				SelectCat(SUPPORT_DEFAULT_CATEGORY);
				if (mf.screenorientation.contains("port")) {
					((Spinner) v.findViewById(R.id.source_spinner)).setSelection(SUPPORT_DEFAULT_CATEGORY);
				}
			}
		}
		
		//set up touch event for the placeholder
		if (mf.screenorientation.contains("port")){
			// The placeholder replaces the spinner after a custom or Alpha Strike filter; tapping
			// it shows the spinner again and opens its dropdown through performClick.
			v.findViewById(R.id.source_placeholder).setOnClickListener(new View.OnClickListener() {
		          @Override public void onClick(View view) {
					myrootview.findViewById(R.id.source_spinner).setVisibility(View.VISIBLE);
					myrootview.findViewById(R.id.source_placeholder).setVisibility(View.GONE);
					((Spinner) myrootview.findViewById(R.id.source_spinner)).performClick();
		          }
		      });
		}
		return v;
	}

	
	/**
	 * An empty string runs no query, but it still hides the keyboard and marks the state as a
	 * search. A later restore then reruns lastwhr.
	 */
	public void DoSearch(String str){
		if (str.length() > 0) {
			String esc = str.replace("'", "''"); // quotes must be doubled inside SQL literals
        	// Case-insensitive substring match over name, varnt, tech and config; callers pass
        	// lowercased text. Example: o'neil becomes o''neil, giving lower(name) like
        	// '%o''neil%' and the same test on the other three columns.
        	whr = "(lower(name) like '%"+esc+"%')" +
        			" or (lower(varnt) like '%"+esc+"%')" +
        			" or (lower(tech) like '%"+esc+"%')" +
        			" or (lower(config) like '%"+esc+"%')";
        	// RefreshSupportlist records this string as lastwhr, which a later restore or a
        	// "nosrc" category reruns.
        	RefreshSupportlist(whr);
		}

		// Hides the keyboard if it is showing.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so this works whichever child currently holds focus.
        imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);

        // Set even for an empty query, so a restore takes the lastwhr path rather than reloading
        // the category.
        select_type = "src";
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		  
        // Any exception while writing the bundle is swallowed, and keys not yet written are lost
        // for that save.
        try{
        	outState.putInt("selectedcat", selectedcat);outState.putInt("selectedposition", selectedposition);outState.putString("select_type", select_type); 
       	
        	outState.putString("lastwhr", lastwhr); outState.putString("orderbystr",orderbystr); outState.putBoolean("orderby_forward",orderby_forward);
        	outState.putBoolean("groupvariants",groupvariants); outState.putBoolean("officialonly", officialonly); 
        }    catch (Exception e) {
        }
	} 
	
	/**
	 * In portrait, setSelection(i, false) goes through the spinner listener, which calls SelectCat
	 * and clears the search box; a Spinner reports only changes of position, so picking the
	 * position already shown reloads nothing. Without a spinner (landscape), the same two steps
	 * run directly.
	 */
	public void SelectCatalog(int i){

		if (myrootview.findViewById(R.id.source_spinner) != null){
			Spinner sp2 = (Spinner) myrootview.findViewById(R.id.source_spinner);
			sp2.setSelection(i,false);
		} else {
			SelectCat(i);
			TextView actextView = (AutoCompleteTextView)myrootview.findViewById(R.id.searchbox);
			actextView.setText("");
		}
		
	}
	
	/**
	 * Records the previous category for the filter dialog's Cancel button, then builds whr:
	 * category 0 from the current favourites, any other from its row's getWhr.
	 */
	public void SelectCat(int i){
		oldselectedcat = selectedcat;
		selectedcat = i;alreadyselected = true;

		if (selectedcat ==0){//Favs

			String favtext =  mf.mff.RebuildSFavs(); 
			// Favourites are rebuilt on every visit to category 0, so stars set since the last
			// visit are included.
			if (favtext.length() > 0) whr = "id in ("+favtext+")"; else whr = "id<0";// no match for an empty Favorites
		} else whr = supportcats.get(i).getWhr();
		
		// Three outcomes: an ordinary where string loads at once; "nosrc" reruns lastwhr, or does
		// nothing when it is empty; "filter" opens the dialog and leaves the list untouched until
		// OK.
		if (!whr.equals("nosrc") && !whr.equals("filter")) RefreshSupportlist(whr);
		if (whr.equals("nosrc") && lastwhr.length() > 0) { RefreshSupportlist(lastwhr);} // back from search
		if (whr.equals("filter")){  GetCustomFilter(); }
	}
	
	public void RefreshSupportlist(String whr2)
	{
		// The progress bar is shown before the Runnable; runOnUiThread runs it immediately when
		// called on the UI thread, as every caller here is, so the query itself runs on the UI
		// thread.
		myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
		getActivity().runOnUiThread(new Runnable() { @Override public void run() {// always run this on UI
				try{
						listView.setVisibility(View.GONE);
					    allsupports.clear();
				    
					    // The fourth argument is true only when official-only is off and either
					    // selectormode is off or vrsselectormode is on; for example officialonly
					    // false, selectormode true and vrsselectormode false gives false.
					    tempsupports = db.getSupports(whr2, mf.mff.getSFavourites(), orderbystr, !officialonly && (!mf.selectormode || mf.vrsselectormode), orderby_forward, groupvariants, mf.dontshowinvalid);

					    // lastwhr is updated only after getSupports returns, so a failing query
					    // keeps the previous value.
					    lastwhr = whr2;
					    
					    // Copies into the existing list instead of assigning tempsupports, because
					    // sa2 renders allsupports.
					    for (MechRecord m:tempsupports){allsupports.add(m);}
					    sa2.notifyDataSetChanged();
					    
					    // Worked counts: 0 gives "0 Design", 1 gives "1 Design", 3 gives "3
					    // Designs".
					    String plural = ""; if (allsupports.size() >1) plural="s";
						// A failure to show the toast is ignored so it cannot leave the progress
						// bar visible.
						try { MFCommon.NotifyUser_Short(String.valueOf(allsupports.size()) +" Design"+plural); 	} catch (Exception e) { }
					    
					    myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
			    		listView.setVisibility(View.VISIBLE);

			    		
				}catch (Exception e){        					
        			// On any failure the progress bar is hidden and the list shown again, so the
        			// screen never stays in its loading state.
        			myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
        			listView.setVisibility(View.VISIBLE);
        		}
			}
		});		

	}

		
	/**
	 * Transient so the serialized fragment does not carry the mediator; it is rebuilt in
	 * onViewCreated.
	 */
	transient TabLayoutMediator mediator;

	@Override public void onViewCreated(View v, Bundle savedInstanceState){
	    // The tab layout belongs to the activity, not to this fragment's view; landscape has none,
	    // so nothing is attached there.
	    TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
		if (tabLayout != null) { //landscape mode has no tablayout
			// Detaches the mediator from a previous view before creating a new one, so the
			// TabLayout and pager are not linked twice.
			if (mediator != null) mediator.detach();
			// autoRefresh is true, so tabs are rebuilt when the pager's adapter reports changes;
			// tab titles come from the activity's pager adapter.
			mediator = new TabLayoutMediator(tabLayout, (ViewPager2) getActivity().findViewById(R.id.pager), true, new TabLayoutMediator.TabConfigurationStrategy() {
				@Override public void onConfigureTab(@NonNull final TabLayout.Tab tab, int position) {
					tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
				}});
			mediator.attach();
		}
	}

	
	/**
	 * Sets the favourite flag on the record at pos and redraws the list; an out-of-range pos or
	 * any other failure is swallowed.
	 */
	public void setStar(int pos, int newval){
		try{
			if (allsupports != null) {
				allsupports.get(pos).set_fav(newval);
			}
			sa2.notifyDataSetChanged();
		}catch (Exception e){	}
	}
	
	/**
	 * Count and items come from the list given to the constructor, which is allsupports; row
	 * layout and content are delegated to mf.mfc.
	 */
	class MyAdapter extends ArrayAdapter<MechRecord> {
	    private List<MechRecord> objects;
	    public MyAdapter(Context context, int textViewResourceId,List<MechRecord> objects) {
	      super(context, textViewResourceId, objects);
	      this.objects = objects;
	    }
	    @Override
	    public int getCount() {
	      return objects.size();
	    }

	    @Override
	    public MechRecord getItem(int index) {
	      return objects.get(index);
	    }
	    
		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {	
			
		      View row = convertView;
		        // A recycled row is reused as is; a new one is inflated only when the list has
		        // none to offer.
		        if(row == null) {
		          LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		          row = mf.mfc.getMechlistview(inflater,true);
		        }

		        // Reads allsupports rather than objects; they are the same list because the
		        // constructor received allsupports.
		        mf.mfc.setMechlistElement(position, row,allsupports,mf.positionselected, false, true,mf.screenorientation);
				
			return row;
		}
	 }
	
		//// CUSTOM FILTER FOR WEAPONS USED BY UNITS TO HANDLE LONG LIST OF ITEMS
	
		public void RemoveFilteredEq(Integer pos){filteredeq.remove(pos);}
		
		/**
		 * Duplicate positions are ignored, so an equipment entry appears in the include list at
		 * most once.
		 */
		public void AddFilteredEq(Integer pos){if (!filteredeq.contains(pos)) filteredeq.add(pos);}
		
		/**
		 * Both remove methods take an Integer, so List.remove(Object) runs: the stored position
		 * value is removed, not the element at that index.
		 */
		public void RemoveFilteredEq2(Integer pos){filteredeq2.remove(pos);}
		
		public void AddFilteredEq2(Integer pos){if (!filteredeq2.contains(pos)) filteredeq2.add(pos);}
		
		/**
		 * Fills a filter row for allequipments at position; "+" shows the plus marker, "-" the
		 * minus marker, and any other string hides both.
		 */
		public void getWeaponElement(int position, View row, String logicoperator){
			
			Mechtech_wpn wpn = allequipments.get(position);
			
			if (logicoperator.equals("+")) {	row.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.VISIBLE); row.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);}
			if (logicoperator.equals("-")) {	row.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE); row.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.VISIBLE);}
			if (!logicoperator.equals("+") && !logicoperator.equals("-")) {	row.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE); row.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);}

			String wpnname = wpn.get_wpn_name();
			// A positive id gets name, used-by code, crits, tons and combat details; any other id
			// gets only the name and a label chosen by comparing get_mechtech_eq_id with 4.
			if (wpn.get_id() > 0){
				// usedbycodes is indexed by the record's get_usedby value, so that value must be a
				// valid index into the array.
				wpnname += " " + WeaponListAdapter.usedbycodes[wpn.get_usedby()];
				((TextView)row.findViewById(R.id.weaponlist_name)).setText(wpnname);
				((TextView)row.findViewById(R.id.weaponlist_crits)).setText(wpn.vis_crit+"crits");
				((TextView)row.findViewById(R.id.weaponlist_tons)).setText(wpn.vis_mass+"t");
			    ((TextView)row.findViewById(R.id.weaponlist_subtitle1)).setText("Heat:"+wpn.get_heat()+" | Range:"+wpn.get_rangetxt()+" | Damage:"+wpn.get_damage());
			    ((TextView)row.findViewById(R.id.weaponlist_subtitle3)).setText(wpn.get_eq_class_name());			
			} else {
				((TextView)row.findViewById(R.id.weaponlist_name)).setText(wpnname);
				((TextView)row.findViewById(R.id.weaponlist_crits)).setText("");
				((TextView)row.findViewById(R.id.weaponlist_tons)).setText("");
				if (wpn.get_mechtech_eq_id() != 4) { //show damage/armor value
					((TextView)row.findViewById(R.id.weaponlist_subtitle1)).setText("Damage/Armor value set directly");
					((TextView)row.findViewById(R.id.weaponlist_subtitle3)).setText("");				
				} else { //show damage value
					((TextView)row.findViewById(R.id.weaponlist_subtitle1)).setText("Damage value set directly");
					((TextView)row.findViewById(R.id.weaponlist_subtitle3)).setText("Physical Attacks");							
				}

			}	
		}
		
		
		/**
		 * Rebuilds the include table from filteredeq on every change; each row is tagged with its
		 * position, and the delete handler reads that tag back.
		 */
		public void RefreshFilteredEqTable(LinearLayout ll){
			
			View row = null;
		    LayoutInflater inflater = LayoutInflater.from(getActivity());
			ll.removeAllViews();
			if (filteredeq.size() > 0){
		    	for (Integer nextequip:filteredeq){
		    		row =  inflater.inflate(R.layout.filter_equipment, null);
		    		getWeaponElement(nextequip, row,"+");row.setTag(nextequip);
		    		row.findViewById(R.id.deleteweapon).setOnClickListener(new View.OnClickListener() {
		                // The handler assumes the delete button is a direct child of the row's
		                // LinearLayout and that the row is a direct child of the table; changing
		                // that nesting breaks deletion.
		                @Override public void onClick(View view) { Integer pos = Integer.parseInt(((LinearLayout)view.getParent()).getTag().toString());
								                RemoveFilteredEq(pos);RefreshFilteredEqTable((LinearLayout) view.getParent().getParent());
								           }
		            });
		    		ll.addView(row);
		    	}
	    	
		    	
			} else { 		// placeholder record if empty
				
				// An empty list gets a single placeholder row with the delete button and both
				// markers hidden, so the table never shows blank.
				row =  inflater.inflate(R.layout.filter_equipment, null);
				((TextView)row.findViewById(R.id.weaponlist_name)).setTypeface(null, Typeface.BOLD_ITALIC);				
				((TextView)row.findViewById(R.id.weaponlist_name)).setText("Equipment list is empty");
				((TextView)row.findViewById(R.id.weaponlist_crits)).setText("");
				((TextView)row.findViewById(R.id.weaponlist_tons)).setText("");
				((TextView)row.findViewById(R.id.weaponlist_subtitle1)).setText("");
				((TextView)row.findViewById(R.id.weaponlist_subtitle3)).setText("");
				row.findViewById(R.id.deleteweapon).setVisibility(View.GONE);
				row.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
				row.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
				ll.addView(row);
			}
		}
		


		
		/**
		 * Same rebuild for the exclude table over filteredeq2, with "-" markers and
		 * RemoveFilteredEq2 on delete.
		 */
		public void RefreshFilteredEqTable2(LinearLayout ll2){

			View row = null;
		    LayoutInflater inflater = LayoutInflater.from(getActivity());
			ll2.removeAllViews();
			if (filteredeq2.size() > 0){
		    	for (Integer nextequip:filteredeq2){
		    		row =  inflater.inflate(R.layout.filter_equipment, null);
		    		getWeaponElement(nextequip, row,"-");row.setTag(nextequip);
		    		row.findViewById(R.id.deleteweapon).setOnClickListener(new View.OnClickListener() {
		                @Override public void onClick(View view) { Integer pos = Integer.parseInt(((LinearLayout)view.getParent()).getTag().toString());
		                										RemoveFilteredEq2(pos);RefreshFilteredEqTable2((LinearLayout) view.getParent().getParent());
				           								}
		            });
		    		ll2.addView(row);
		    	}
	    	
		    	
			} else { 		// placeholder record if empty
				
				row =  inflater.inflate(R.layout.filter_equipment, null);
				((TextView)row.findViewById(R.id.weaponlist_name)).setTypeface(null, Typeface.BOLD_ITALIC);				
				((TextView)row.findViewById(R.id.weaponlist_name)).setText("Equipment list is empty");
				((TextView)row.findViewById(R.id.weaponlist_crits)).setText("");
				((TextView)row.findViewById(R.id.weaponlist_tons)).setText("");
				((TextView)row.findViewById(R.id.weaponlist_subtitle1)).setText("");
				((TextView)row.findViewById(R.id.weaponlist_subtitle3)).setText("");
				row.findViewById(R.id.deleteweapon).setVisibility(View.GONE);
				row.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
				row.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
				ll2.addView(row);
			}
		}
		
		
		
	/**
	 * Builds the filter dialog with each section pre-filled from stored preferences; OK validates
	 * all fields, builds a where string, saves every section's state and refreshes the list. Any
	 * exception while building shows a message instead of the dialog.
	 */
	public void GetCustomFilter() {
		try{

			LayoutInflater factory = LayoutInflater.from(getActivity());
			final View filter = factory.inflate(R.layout.mechfilter, null);
			AlertDialog.Builder builder = MFCommon.getDialogBuilder(getActivity());
			builder.setTitle("Define Filter");
	
			//FAVS ONLY
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.favsonly), mf.mfc.get_Preference("filter_favsonly"));

			//MUL-SOURCE
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.source), mf.mfc.get_Preference("filter_source"));
			// Only sources linked to at least one type 'S' unit with a positive mf_id are listed.
			// A stored '&amp;' in the description is shown as '&'.
			List<IdValuePair> source_temp = DatabaseHandler.getGeneralAdapter_with_ID("SELECT ms.mul_source_id,source_name||'('||REPLACE(ms.source_desc,'&amp;','&')||')' as sourcename " +
																	" FROM mul_sources ms,mul_units_sources mus, mul_units mu" +
																	" WHERE (ms.mul_source_id NOT IN (192))" +
																	" AND (mu.mf_id>0) AND (mu.mf_type='S')" +
																	" AND (mu.mul_id=mus.mul_id) AND (mus.mul_source_id=ms.mul_source_id)" +
																	" GROUP BY ms.mul_source_id ORDER BY ms.source_name");
			// The spinner position is chosen by matching the stored display text; the chosen id is
			// read later from source_temp at the same position.
			MFDatabaseHelper.SetCustomSpinner_w_Datasource("",filter.findViewById(R.id.sourceid),mf.mfc.get_PreferenceString("filter_sourceid"),source_temp,getActivity());
			
			//ERA
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.era), mf.mfc.get_Preference("filter_era"));
			// Eras come in date order, and their ids are read later from era_temp at the selected
			// spinner position.
			List<IdValuePair> era_temp = DatabaseHandler.getGeneralAdapter_with_ID("SELECT mul_era_id,mul_era||' ('||date_from||'-'||date_to||')' as mul_eraname FROM mul_eras WHERE mul_era_id not IN (251,12,16) ORDER BY date_from");
			MFDatabaseHelper.SetCustomSpinner_w_Datasource("",filter.findViewById(R.id.eraid),mf.mfc.get_PreferenceString("filter_eraid"),era_temp,getActivity());
			
			//INTRODUCTION DATE
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.introductiondate), mf.mfc.get_Preference("filter_introductiondate"));
			((TextView)filter.findViewById(R.id.introductiondatemin)).setText(mf.mfc.get_PreferenceString("filter_introductiondatemin"));
			((TextView)filter.findViewById(R.id.introductiondatemax)).setText(mf.mfc.get_PreferenceString("filter_introductiondatemax"));

			//MASS
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.mass), mf.mfc.get_Preference("filter_mass"));
			((TextView)filter.findViewById(R.id.massmin)).setText(mf.mfc.get_PreferenceString("filter_massmin"));
			((TextView)filter.findViewById(R.id.massmax)).setText(mf.mfc.get_PreferenceString("filter_massmax"));
			
			//RULES
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.rules), mf.mfc.get_Preference("filter_rules"));
			// The position in RULESLEVEL is reused when the where clause is built: position p
			// becomes the string Level 2+p.
			MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.rulesid),mf.mfc.get_PreferenceString("filter_rulesid"),Arrays.asList(MechCommon.RULESLEVEL),getActivity());
			
			//TECHBASE
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.techbase), mf.mfc.get_Preference("filter_techbase"));
			// These three strings are the prefixes later matched against the tech column with
			// like.
			List<String> techdata = new ArrayList<String>();
			techdata.add("Inner Sphere");techdata.add("Clan");techdata.add("Mixed Tech");
			MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.techbaseid),mf.mfc.get_PreferenceString("filter_techbaseid"),techdata,getActivity());

			//TECHDATE
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.techdate), mf.mfc.get_Preference("filter_techdate"));
			((TextView)filter.findViewById(R.id.techdatemin)).setText(mf.mfc.get_PreferenceString("filter_techdatemin"));
			((TextView)filter.findViewById(R.id.techdatemax)).setText(mf.mfc.get_PreferenceString("filter_techdatemax"));

			//Configuration
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.config), mf.mfc.get_Preference("filter_config"));
			// Configuration choices are the distinct config values found in the supports table.
			MFDatabaseHelper.SetCustomSpinner_w_Datasource("select config from supports group by config;",filter.findViewById(R.id.configid),mf.mfc.get_PreferenceString("filter_configid"),getActivity());
			
			//Faction
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.faction), mf.mfc.get_Preference("filter_faction"));
			MFDatabaseHelper.SetCustomSpinner_w_Datasource("SELECT faction FROM factions WHERE (id NOT IN (34)) ORDER BY faction;",filter.findViewById(R.id.factionid),mf.mfc.get_PreferenceString("filter_factionid"),getActivity());
			
			//available (in timeline)
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.availability), mf.mfc.get_Preference("filter_availability"));
			((TextView)filter.findViewById(R.id.available_in)).setText(mf.mfc.get_PreferenceString("filter_available_in"));
						

			//BV2
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.bv2), mf.mfc.get_Preference("filter_bv2"));
			((TextView)filter.findViewById(R.id.bv2min)).setText(mf.mfc.get_PreferenceString("filter_bv2min"));
			((TextView)filter.findViewById(R.id.bv2max)).setText(mf.mfc.get_PreferenceString("filter_bv2max"));

			//BV1
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.bv1), mf.mfc.get_Preference("filter_bv1"));
			((TextView)filter.findViewById(R.id.bv1min)).setText(mf.mfc.get_PreferenceString("filter_bv1min"));
			((TextView)filter.findViewById(R.id.bv1max)).setText(mf.mfc.get_PreferenceString("filter_bv1max"));
			
			//Cost
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.cost), mf.mfc.get_Preference("filter_cost"));
			((TextView)filter.findViewById(R.id.costmin)).setText(mf.mfc.get_PreferenceString("filter_costmin"));
			((TextView)filter.findViewById(R.id.costmax)).setText(mf.mfc.get_PreferenceString("filter_costmax"));
			
			//Cruise speed
			MFDatabaseHelper.SetField_Checkbox(filter.findViewById(R.id.walking), "CRUISING SPEED");
			// Each speed row gets its text from SetField_Checkbox and its stored check state from
			// SetCheckbox.
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.walking), mf.mfc.get_Preference("filter_walking"));
			((TextView)filter.findViewById(R.id.walkingmin)).setText(mf.mfc.get_PreferenceString("filter_walkingmin"));
			((TextView)filter.findViewById(R.id.walkingmax)).setText(mf.mfc.get_PreferenceString("filter_walkingmax"));
			
			//Flank speed
			MFDatabaseHelper.SetField_Checkbox(filter.findViewById(R.id.running), "FLANKING SPEED");
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.running), mf.mfc.get_Preference("filter_running"));
			((TextView)filter.findViewById(R.id.runningmin)).setText(mf.mfc.get_PreferenceString("filter_runningmin"));
			((TextView)filter.findViewById(R.id.runningmax)).setText(mf.mfc.get_PreferenceString("filter_runningmax"));
			
			//Jump
			MFDatabaseHelper.SetField_Checkbox(filter.findViewById(R.id.jumping), "JUMPING SPEED");
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.jumping), mf.mfc.get_Preference("filter_jumping"));
			((TextView)filter.findViewById(R.id.jumpingmin)).setText(mf.mfc.get_PreferenceString("filter_jumpingmin"));
			((TextView)filter.findViewById(R.id.jumpingmax)).setText(mf.mfc.get_PreferenceString("filter_jumpingmax"));

			//Armor
			filter.findViewById(R.id.armorrow).setVisibility(View.VISIBLE);
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.armor), mf.mfc.get_Preference("filter_armor"));
			// The armour type list comes from supportCalc with fixed arguments; its chosen entry
			// is converted back to a code with ArmortypeToCode when the filter is applied.
			List<String> armortemplist = mf.supportCalc.getArmortypes(2, 4, "Tracked", 2, 2);
			MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.armortypeid),mf.mfc.get_PreferenceString("filter_armortypeid"),armortemplist,getActivity());
			((TextView)filter.findViewById(R.id.armormin)).setText(mf.mfc.get_PreferenceString("filter_armormin"));
			((TextView)filter.findViewById(R.id.armormax)).setText(mf.mfc.get_PreferenceString("filter_armormax"));
			
			//IncludeList
			if (filteredeq == null) filteredeq = new ArrayList<Integer>(); 
			// Created only once and then kept, so equipment added in an earlier dialog is still
			// listed when it reopens.
			if (filteredeq2 == null) filteredeq2 = new ArrayList<Integer>(); 
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.hasequipment), mf.mfc.get_Preference("filter_hasequipment"));
			((RadioButton)filter.findViewById(R.id.haveall)).setChecked(mf.mfc.get_Preference("filter_haveall"));
			((RadioButton)filter.findViewById(R.id.haveany)).setChecked(mf.mfc.get_Preference("filter_haveany"));
			// The adapter is built over allequipments, so a spinner position is directly an index
			// into that list.
			WeaponListAdapter wpn_adapter = new WeaponListAdapter(getActivity(),R.layout.weaponlist_item,allequipments,2,2);
		    ((Spinner)filter.findViewById(R.id.hasequipmentid)).setAdapter(wpn_adapter);

			filter.findViewById(R.id.addhasequipment).setOnClickListener(new View.OnClickListener() { //Add item to the list
	        	@Override 
				public void onClick(View view) { 
					// The boxed position is compared by value in AddFilteredEq, which keeps
					// duplicates out.
					Integer val = ((Spinner)filter.findViewById(R.id.hasequipmentid)).getSelectedItemPosition(); //selected position from spinner - this will be added to the list
					AddFilteredEq(val);
					
					RefreshFilteredEqTable((LinearLayout)filter.findViewById(R.id.hasequipmentlist));
					}
			});
		    RefreshFilteredEqTable((LinearLayout)filter.findViewById(R.id.hasequipmentlist)); // reload filtered equipment
			
			//ExcludeList
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.hasnotequipment), mf.mfc.get_Preference("filter_hasnotequipment"));
			WeaponListAdapter wpn_adapter2 = new WeaponListAdapter(getActivity(),R.layout.weaponlist_item,allequipments,2,2);
		    ((Spinner)filter.findViewById(R.id.hasnotequipmentid)).setAdapter(wpn_adapter2);
			filter.findViewById(R.id.addhasnotequipment).setOnClickListener(new View.OnClickListener() { //Add item to the list
	        	@Override public void onClick(View view) { 
					Integer val = ((Spinner)filter.findViewById(R.id.hasnotequipmentid)).getSelectedItemPosition(); //selected position from spinner - this will be added to the list
					AddFilteredEq2(val);
					RefreshFilteredEqTable2((LinearLayout)filter.findViewById(R.id.hasnotequipmentlist));
					}
			});
			RefreshFilteredEqTable2((LinearLayout)filter.findViewById(R.id.hasnotequipmentlist));
			
			builder.setView(filter);		
			// Cancel in portrait moves the spinner back to the category held before SelectCat
			// opened the filter; if that is a different position, the spinner listener reloads it.
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int whichButton) {
							if (mf.screenorientation.contains("port")){
								((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(oldselectedcat, false);
							}							
						}
					});
			
			// A placeholder button so the dialog shows OK; the real handler is attached after
			// show.
			builder.setPositiveButton("OK",    new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

			final AlertDialog dial = builder.create();
		    // Must come before getButton, which has no button to return until the dialog is shown.
		    dial.show();
		
		    dial.setOnDismissListener(new DialogInterface.OnDismissListener(){
		        @Override
		        public void onDismiss(DialogInterface dialog) {
 		     		
		        }});

	        // Replacing the button's own click listener stops the dialog from closing by itself,
	        // so it stays open until validation passes and dismiss is called.
	        dial.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
	        	//Verify data before dialog is hidden
				@Override public void onClick(View v) {

	        		// Range defaults apply to empty fields; every parse and range error appends a
	        		// line to header and clears finput, so all problems are reported together.
	        		String header = "";   int minmass, maxmass, minbv1, maxbv1, minbv2, maxbv2, mincost, maxcost;
	        		int mindate_tech, maxdate_tech, availableyear;
	        		int minwalk, maxwalk, minrun, maxrun, minjump, maxjump, minarmor, maxarmor;
	    			boolean finput = true;
	        		minmass = 0; maxmass = 9999999; 
	           		mindate_tech = 0; maxdate_tech = 9999;
	        		minbv1 = 0; maxbv1 = 9999;  minbv2 = 0; maxbv2 = 9999; 
	        		mincost = 0; maxcost = 999999999;
	        		
					if (((TextView)filter.findViewById(R.id.massmin)).getText().length() > 0){try{minmass = Integer.parseInt(((TextView)filter.findViewById(R.id.massmin)).getText().toString());	}catch (Exception e){header = header + "\nMinimum tonnage invalid";	finput = false;}}
					if (((TextView)filter.findViewById(R.id.massmax)).getText().length() > 0){try{maxmass = Integer.parseInt(((TextView)filter.findViewById(R.id.massmax)).getText().toString());	}catch (Exception e){header = header + "\nMaximum tonnage invalid";	finput = false;}}
					
					// Compared after both parses; with one bad field the other bound keeps its
					// default, for example min 50 with max left empty passes against 9999999.
					if (minmass > maxmass){header = header + "\nMinimum tonnage is larger than maximum";	finput = false;}
					if (minmass < 0){header = header + "\nMinimum tonnage cannot be smaller than 0";	finput = false;}

					if (((TextView)filter.findViewById(R.id.techdatemin)).getText().length() > 0){try{mindate_tech = Integer.parseInt(((TextView)filter.findViewById(R.id.techdatemin)).getText().toString());	}catch (Exception e){header = header + "\nMinimum date invalid";	finput = false;}}
					if (((TextView)filter.findViewById(R.id.techdatemax)).getText().length() > 0){try{maxdate_tech = Integer.parseInt(((TextView)filter.findViewById(R.id.techdatemax)).getText().toString());	}catch (Exception e){header = header + "\nMaximum date invalid";	finput = false;}}
					
					if (mindate_tech > maxdate_tech){header = header + "\nMinimum date is larger than maximum";	finput = false;}


					// Introduction-date bounds, used for the availability check below and for the
					// date clauses.
					int mindate2 = 0; int maxdate2 = 9999;
					if (((TextView)filter.findViewById(R.id.introductiondatemin)).getText().length() > 0){try{mindate2 = Integer.parseInt(((TextView)filter.findViewById(R.id.introductiondatemin)).getText().toString());	}catch (Exception e){header = header + "\nMinimum date invalid";	finput = false;}}
					if (((TextView)filter.findViewById(R.id.introductiondatemax)).getText().length() > 0){try{maxdate2 = Integer.parseInt(((TextView)filter.findViewById(R.id.introductiondatemax)).getText().toString());	}catch (Exception e){header = header + "\nMaximum date invalid";	finput = false;}}
					
					if (mindate2 > maxdate2){header = header + "\nMinimum date is larger than maximum";	finput = false;}
					
					if (((CheckBox)filter.findViewById(R.id.availability)).isChecked()) {
						// An empty availability field keeps 2000, which then fails the 2571 to
						// 3199 check, so an empty year with the box checked is always rejected.
						availableyear = 2000; 
						if (((TextView)filter.findViewById(R.id.available_in)).getText().length() > 0){try{availableyear = Integer.parseInt(((TextView)filter.findViewById(R.id.available_in)).getText().toString());	}catch (Exception e){header = header + "\nAvailability date invalid";	finput = false;}}						
						
						// The year must also lie within the introduction range; with both
						// introduction fields empty that range is 0 to 9999.
						if ((availableyear < mindate2) || (availableyear > maxdate2) ) {header = header + "\nAvailability cannot be outside introduction range";	finput = false;}

						if ((availableyear < 2571) || (availableyear > 3199) ) {header = header + "\nAvailability cannot be earlier than 2571 or later than 3199";	finput = false;}

					}

					if (((TextView)filter.findViewById(R.id.bv1min)).getText().length() > 0){try{minbv1 = Integer.parseInt(((TextView)filter.findViewById(R.id.bv1min)).getText().toString());	}catch (Exception e){header = header + "\nMinimum BV1 invalid";	finput = false;}}
					if (((TextView)filter.findViewById(R.id.bv1max)).getText().length() > 0){try{maxbv1 = Integer.parseInt(((TextView)filter.findViewById(R.id.bv1max)).getText().toString());	}catch (Exception e){header = header + "\nMaximum BV1 invalid";	finput = false;}}
					
					if (minbv1 > maxbv1){header = header + "\nMinimum BV1 is larger than maximum";	finput = false;}

					if (((TextView)filter.findViewById(R.id.bv2min)).getText().length() > 0){try{minbv2 = Integer.parseInt(((TextView)filter.findViewById(R.id.bv2min)).getText().toString());	}catch (Exception e){header = header + "\nMinimum BV2 invalid";	finput = false;}}
					if (((TextView)filter.findViewById(R.id.bv2max)).getText().length() > 0){try{maxbv2 = Integer.parseInt(((TextView)filter.findViewById(R.id.bv2max)).getText().toString());	}catch (Exception e){header = header + "\nMaximum BV2 invalid";	finput = false;}}
					
					if (minbv2 > maxbv2){header = header + "\nMinimum BV2 is larger than maximum";	finput = false;}

					if (((TextView)filter.findViewById(R.id.costmin)).getText().length() > 0){try{mincost = Integer.parseInt(((TextView)filter.findViewById(R.id.costmin)).getText().toString());	}catch (Exception e){header = header + "\nMinimum cost invalid";	finput = false;}}
					if (((TextView)filter.findViewById(R.id.costmax)).getText().length() > 0){try{maxcost = Integer.parseInt(((TextView)filter.findViewById(R.id.costmax)).getText().toString());	}catch (Exception e){header = header + "\nMaximum cost invalid";	finput = false;}}
					
					if (mincost > maxcost){header = header + "\nMinimum cost is larger than maximum";	finput = false;}
					
					// Speed bounds default to 0 to 50 and armour bounds to 0 to 50000 when their
					// fields are empty.
					minwalk = 0; maxwalk = 50; 
					if (((TextView)filter.findViewById(R.id.walkingmin)).getText().length() > 0){try{minwalk = Integer.parseInt(((TextView)filter.findViewById(R.id.walkingmin)).getText().toString());	}catch (Exception e){header = header + "\nMinimum cruise invalid";	finput = false;}}
					if (((TextView)filter.findViewById(R.id.walkingmax)).getText().length() > 0){try{maxwalk = Integer.parseInt(((TextView)filter.findViewById(R.id.walkingmax)).getText().toString());	}catch (Exception e){header = header + "\nMaximum cruise invalid";	finput = false;}}
					if (minwalk > maxwalk){header = header + "\nMinimum cruise is larger than maximum";	finput = false;}
					
					minrun = 0; maxrun = 50; 
					if (((TextView)filter.findViewById(R.id.runningmin)).getText().length() > 0){try{minrun = Integer.parseInt(((TextView)filter.findViewById(R.id.runningmin)).getText().toString());	}catch (Exception e){header = header + "\nMinimum flank invalid";	finput = false;}}
					if (((TextView)filter.findViewById(R.id.runningmax)).getText().length() > 0){try{maxrun = Integer.parseInt(((TextView)filter.findViewById(R.id.runningmax)).getText().toString());	}catch (Exception e){header = header + "\nMaximum flank invalid";	finput = false;}}
					if (minrun > maxrun){header = header + "\nMinimum flank is larger than maximum";	finput = false;}
					
					minjump = 0; maxjump = 50; 
					if (((TextView)filter.findViewById(R.id.jumpingmin)).getText().length() > 0){try{minjump = Integer.parseInt(((TextView)filter.findViewById(R.id.jumpingmin)).getText().toString());	}catch (Exception e){header = header + "\nMinimum jump invalid";	finput = false;}}
					if (((TextView)filter.findViewById(R.id.jumpingmax)).getText().length() > 0){try{maxjump = Integer.parseInt(((TextView)filter.findViewById(R.id.jumpingmax)).getText().toString());	}catch (Exception e){header = header + "\nMaximum jump invalid";	finput = false;}}
					if (minjump > maxjump){header = header + "\nMinimum jump is larger than maximum";	finput = false;}				

					minarmor = 0; maxarmor = 50000; 
					if (((TextView)filter.findViewById(R.id.armormin)).getText().length() > 0){try{minarmor = Integer.parseInt(((TextView)filter.findViewById(R.id.armormin)).getText().toString());	}catch (Exception e){header = header + "\nMinimum armor invalid";	finput = false;}}
					if (((TextView)filter.findViewById(R.id.armormax)).getText().length() > 0){try{maxarmor = Integer.parseInt(((TextView)filter.findViewById(R.id.armormax)).getText().toString());	}catch (Exception e){header = header + "\nMaximum armor invalid";	finput = false;}}
					if (minarmor > maxarmor){header = header + "\nMinimum armor is larger than maximum";	finput = false;}
					
					// A checked equipment box with an empty list is rejected, as is an include
					// filter with neither the all nor the any option picked.
					if (filteredeq.size() == 0 && ((CheckBox)filter.findViewById(R.id.hasequipment)).isChecked()) {header = header + "\nEquipment filter selected but no equipment was added to list";	finput = false;}
					if (filteredeq2.size() == 0 && ((CheckBox)filter.findViewById(R.id.hasnotequipment)).isChecked()) {header = header + "\nEquipment exclusion filter  selected but no equipment was added to list";	finput = false;}
					if (((CheckBox)filter.findViewById(R.id.hasequipment)).isChecked()){
						if ( !((RadioButton)filter.findViewById(R.id.haveall)).isChecked() &&  !((RadioButton)filter.findViewById(R.id.haveany)).isChecked() ){ header = header + "\nEquipment filter logic must be defined";	finput = false;}
					}
					
					if (finput) {
					
					// Each condition is added as " AND (...)" or " and (...)", both five
					// characters before the bracket; the leading five are cut off at the end.
					String whereclause1 ="";
					
					//FAVORITES
					if (((CheckBox)filter.findViewById(R.id.favsonly)).isChecked()){
						
						List<String> temp;temp = mf.mff.getSFavourites();
						
						// With no favourites no clause is added, so the favourites box then has no
						// effect.
						if (temp != null && temp.size() > 0) {
							String temp_favs ="";
							for (String tf:temp){ temp_favs = temp_favs + "," + tf; }
							if (temp_favs.length() > 0) temp_favs = temp_favs.substring(1);
							whereclause1 = whereclause1 +" AND (id IN (" + temp_favs + "))";
						}
						
					}
					// Every section's fields and check state are saved whether or not its box is
					// checked, so the dialog reopens as it was left.
					mf.mfc.set_Preference("filter_favsonly",((CheckBox)filter.findViewById(R.id.favsonly)).isChecked());
					
					//MUL-SOURCE
					if (((CheckBox)filter.findViewById(R.id.source)).isChecked()){
						// The source id is read from source_temp at the spinner position, matching
						// the list built when the dialog opened.
						whereclause1 = whereclause1 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_sources ms,mul_units_sources mus" +
											" WHERE mu.mf_type = 'S' AND mu.mul_id = mus.mul_id AND mus.mul_source_id = ms.mul_source_id AND ms.mul_source_id = "+ source_temp.get(((Spinner)filter.findViewById(R.id.sourceid)).getSelectedItemPosition()).getId() +"))";
					}
					
					// The display text is stored rather than the id; it is what
					// SetCustomSpinner_w_Datasource matches when the dialog reopens.
					mf.mfc.set_PreferenceString("filter_sourceid",((Spinner)filter.findViewById(R.id.sourceid)).getSelectedItem().toString());
					mf.mfc.set_Preference("filter_source",((CheckBox)filter.findViewById(R.id.source)).isChecked());
					
					//ERA
					if (((CheckBox)filter.findViewById(R.id.era)).isChecked()){
						whereclause1 = whereclause1 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_eras me,mul_units_eras mue" +
							" WHERE mu.mf_type = 'S' AND mu.mul_id = mue.mul_id AND mue.mul_era_id = me.mul_era_id AND me.mul_era_id = "+ era_temp.get(((Spinner)filter.findViewById(R.id.eraid)).getSelectedItemPosition()).getId() +"))";
					}
					mf.mfc.set_PreferenceString("filter_eraid",((Spinner)filter.findViewById(R.id.eraid)).getSelectedItem().toString());
					mf.mfc.set_Preference("filter_era",((CheckBox)filter.findViewById(R.id.era)).isChecked());
					
					//INTRODUCTION DATE
					if (((CheckBox)filter.findViewById(R.id.introductiondate)).isChecked()){
						
						// A bound is added only when its field has text; an empty min or max adds
						// no condition even with the box checked.
						if (((TextView)filter.findViewById(R.id.introductiondatemin)).getText().length() > 0) whereclause1 = whereclause1 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu WHERE mu.mf_type = 'S' AND mu.intro >= "+ mindate2 +"))";
						if (((TextView)filter.findViewById(R.id.introductiondatemax)).getText().length() > 0) whereclause1 = whereclause1 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu WHERE mu.mf_type = 'S' AND mu.intro <= "+ maxdate2 +"))";
					}
					mf.mfc.set_PreferenceString("filter_introductiondatemin",((TextView)filter.findViewById(R.id.introductiondatemin)).getText().toString());
					mf.mfc.set_PreferenceString("filter_introductiondatemax",((TextView)filter.findViewById(R.id.introductiondatemax)).getText().toString());
					mf.mfc.set_Preference("filter_introductiondate",((CheckBox)filter.findViewById(R.id.introductiondate)).isChecked());
					
					//MASS
					if (((CheckBox)filter.findViewById(R.id.mass)).isChecked()){
						if (((TextView)filter.findViewById(R.id.massmin)).getText().length() > 0) whereclause1 = whereclause1 +" and (mass>="+minmass+")";
		       			if (((TextView)filter.findViewById(R.id.massmax)).getText().length() > 0) whereclause1 = whereclause1 +" and (mass<="+maxmass+")";
					}
					mf.mfc.set_PreferenceString("filter_massmin",((TextView)filter.findViewById(R.id.massmin)).getText().toString());
					mf.mfc.set_PreferenceString("filter_massmax",((TextView)filter.findViewById(R.id.massmax)).getText().toString());
					mf.mfc.set_Preference("filter_mass",((CheckBox)filter.findViewById(R.id.mass)).isChecked());
					
					//RULES
					if (((CheckBox)filter.findViewById(R.id.rules)).isChecked()){
						// String comparison against the rules column: position 0 gives
						// rules<'Level 2', position 1 gives rules<'Level 3'.
						whereclause1 = whereclause1 +" AND (rules<'Level "+Integer.toString(2 + ((Spinner)filter.findViewById(R.id.rulesid)).getSelectedItemPosition())+"')";
					}
					
					mf.mfc.set_PreferenceString("filter_rulesid",((Spinner)filter.findViewById(R.id.rulesid)).getSelectedItem().toString());
					mf.mfc.set_Preference("filter_rules",((CheckBox)filter.findViewById(R.id.rules)).isChecked());
					
					//TECHBASE
					if (((CheckBox)filter.findViewById(R.id.techbase)).isChecked()) whereclause1 = whereclause1 +" and (tech like '"+ ((Spinner)filter.findViewById(R.id.techbaseid)).getSelectedItem().toString() +"%')";
					mf.mfc.set_PreferenceString("filter_techbaseid",((Spinner)filter.findViewById(R.id.techbaseid)).getSelectedItem().toString());
					mf.mfc.set_Preference("filter_techbase",((CheckBox)filter.findViewById(R.id.techbase)).isChecked());
						
					//TECHDATE
					if (((CheckBox)filter.findViewById(R.id.techdate)).isChecked()){
						// The last four characters of tech, rounded as a number, are compared with
						// the entered year bounds.
						if (((TextView)filter.findViewById(R.id.techdatemin)).getText().length() > 0) whereclause1 = whereclause1 +" and (round(substr(tech,-4))>="+mindate_tech+")";
						if (((TextView)filter.findViewById(R.id.techdatemax)).getText().length() > 0) whereclause1 = whereclause1 +" and (round(substr(tech,-4))<="+maxdate_tech+")";
					}
					
					
					mf.mfc.set_PreferenceString("filter_techdatemin",((TextView)filter.findViewById(R.id.techdatemin)).getText().toString());
					mf.mfc.set_PreferenceString("filter_techdatemax",((TextView)filter.findViewById(R.id.techdatemax)).getText().toString());
					mf.mfc.set_Preference("filter_techdate",((CheckBox)filter.findViewById(R.id.techdate)).isChecked());
					
					//Configuration
					if (((CheckBox)filter.findViewById(R.id.config)).isChecked()) whereclause1 = whereclause1 + " and (config like '%"+ ((Spinner)filter.findViewById(R.id.configid)).getSelectedItem().toString()+"%')";
					mf.mfc.set_PreferenceString("filter_configid",((Spinner)filter.findViewById(R.id.configid)).getSelectedItem().toString());
					mf.mfc.set_Preference("filter_config",((CheckBox)filter.findViewById(R.id.config)).isChecked());
					
					//Faction (quotes in the name are doubled for the SQL literal)
					if (((CheckBox)filter.findViewById(R.id.faction)).isChecked()) 
						whereclause1 = whereclause1 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_units_factions muf,mul_factions mf,factions f"+
								" WHERE (mu.mf_type = 'S') AND (mu.mul_id = muf.mul_unit_id)"+
								" AND (muf.mul_faction_id = mf.mul_faction_id) AND (f.id = mf.mf_faction_id)"+
								" AND (f.faction = '"+ ((Spinner)filter.findViewById(R.id.factionid)).getSelectedItem().toString().replace("'", "''") +"')"+
								" GROUP BY mu.mf_id))";	

					mf.mfc.set_PreferenceString("filter_factionid",((Spinner)filter.findViewById(R.id.factionid)).getSelectedItem().toString());
					mf.mfc.set_Preference("filter_faction",((CheckBox)filter.findViewById(R.id.faction)).isChecked());

					//Availability
					if (((CheckBox)filter.findViewById(R.id.availability)).isChecked()) {
						// This text has already passed Integer.parseInt and the 2571 to 3199 check
						// above, so only a year reaches the SQL.
						String availableyearstr = ((EditText)filter.findViewById(R.id.available_in)).getText().toString();
						whereclause1 = whereclause1 + " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_units_factions muf,mul_eras me"+
								" WHERE (mu.mf_type = 'S') AND (mu.mul_id = muf.mul_unit_id)"+
								" AND (muf.mul_era_id = me.mul_era_id)"+
								" AND (muf.mul_faction_id <>3)"+
								" AND ("+availableyearstr+" BETWEEN me.date_from AND  me.date_to) "+
								" AND ( (LENGTH(mu.intro)<1) OR ((mu.intro>0) AND (mu.intro<="+availableyearstr+")) )"+				
								"GROUP BY mu.mf_id))";	
					}
					mf.mfc.set_PreferenceString("filter_available_in",((TextView)filter.findViewById(R.id.available_in)).getText().toString());
					mf.mfc.set_Preference("filter_availability",((CheckBox)filter.findViewById(R.id.availability)).isChecked());
					
					//BV2
					if (((CheckBox)filter.findViewById(R.id.bv2)).isChecked()){
						if (((TextView)filter.findViewById(R.id.bv2min)).getText().length() > 0) whereclause1 = whereclause1 +" and (bv2>="+minbv2+")";
		       			if (((TextView)filter.findViewById(R.id.bv2max)).getText().length() > 0) whereclause1 = whereclause1 +" and (bv2<="+maxbv2+")";
					}
					
					
					mf.mfc.set_PreferenceString("filter_bv2min",((TextView)filter.findViewById(R.id.bv2min)).getText().toString());
					mf.mfc.set_PreferenceString("filter_bv2max",((TextView)filter.findViewById(R.id.bv2max)).getText().toString());
					mf.mfc.set_Preference("filter_bv2",((CheckBox)filter.findViewById(R.id.bv2)).isChecked());
					
					//BV1
					if (((CheckBox)filter.findViewById(R.id.bv1)).isChecked()){
						if (((TextView)filter.findViewById(R.id.bv1min)).getText().length() > 0) whereclause1 = whereclause1 +" and (bv>="+minbv1+")";
		       			if (((TextView)filter.findViewById(R.id.bv1max)).getText().length() > 0) whereclause1 = whereclause1 +" and (bv<="+maxbv1+")";
					}
					
					
					mf.mfc.set_PreferenceString("filter_bv1min",((TextView)filter.findViewById(R.id.bv1min)).getText().toString());
					mf.mfc.set_PreferenceString("filter_bv1max",((TextView)filter.findViewById(R.id.bv1max)).getText().toString());
					mf.mfc.set_Preference("filter_bv1",((CheckBox)filter.findViewById(R.id.bv1)).isChecked());			
					
					//Cost
					if (((CheckBox)filter.findViewById(R.id.cost)).isChecked()){
						if (((TextView)filter.findViewById(R.id.costmin)).getText().length() > 0) whereclause1 = whereclause1 +" and (cost>="+mincost+")";
		       			if (((TextView)filter.findViewById(R.id.costmax)).getText().length() > 0) whereclause1 = whereclause1 +" and (cost<="+maxcost+")";
					}
					
					
					mf.mfc.set_PreferenceString("filter_costmin",((TextView)filter.findViewById(R.id.costmin)).getText().toString());
					mf.mfc.set_PreferenceString("filter_costmax",((TextView)filter.findViewById(R.id.costmax)).getText().toString());
					mf.mfc.set_Preference("filter_cost",((CheckBox)filter.findViewById(R.id.cost)).isChecked());
					
				//Cruise speed
					if (((CheckBox)filter.findViewById(R.id.walking)).isChecked()){
						if (((TextView)filter.findViewById(R.id.walkingmin)).getText().length() > 0) whereclause1 = whereclause1 +" and (CAST(walking as INTEGER)>="+minwalk+")";
		       			if (((TextView)filter.findViewById(R.id.walkingmax)).getText().length() > 0) whereclause1 = whereclause1 +" and (CAST(walking as INTEGER)<="+maxwalk+")";
					}
					
					mf.mfc.set_PreferenceString("filter_walkingmin",((TextView)filter.findViewById(R.id.walkingmin)).getText().toString());
					mf.mfc.set_PreferenceString("filter_walkingmax",((TextView)filter.findViewById(R.id.walkingmax)).getText().toString());
					mf.mfc.set_Preference("filter_walking",((CheckBox)filter.findViewById(R.id.walking)).isChecked());
					
					//Flank speed
					if (((CheckBox)filter.findViewById(R.id.running)).isChecked()){
						if (((TextView)filter.findViewById(R.id.runningmin)).getText().length() > 0) whereclause1 = whereclause1 +" and (CAST(running as INTEGER)>="+minrun+")";
		       			if (((TextView)filter.findViewById(R.id.runningmax)).getText().length() > 0) whereclause1 = whereclause1 +" and (CAST(running as INTEGER)<="+maxrun+")";
					}
					
					mf.mfc.set_PreferenceString("filter_runningmin",((TextView)filter.findViewById(R.id.runningmin)).getText().toString());
					mf.mfc.set_PreferenceString("filter_runningmax",((TextView)filter.findViewById(R.id.runningmax)).getText().toString());
					mf.mfc.set_Preference("filter_running",((CheckBox)filter.findViewById(R.id.running)).isChecked());
					
					//Jump
					if (((CheckBox)filter.findViewById(R.id.jumping)).isChecked()){
						if (((TextView)filter.findViewById(R.id.jumpingmin)).getText().length() > 0) whereclause1 =whereclause1 + " and (CAST(jumping as INTEGER)>="+minjump+")";
		       			if (((TextView)filter.findViewById(R.id.jumpingmax)).getText().length() > 0) whereclause1 = whereclause1 +" and (CAST(jumping as INTEGER)<="+maxjump+")";
					}
					
					mf.mfc.set_PreferenceString("filter_jumpingmin",((TextView)filter.findViewById(R.id.jumpingmin)).getText().toString());
					mf.mfc.set_PreferenceString("filter_jumpingmax",((TextView)filter.findViewById(R.id.jumpingmax)).getText().toString());
					mf.mfc.set_Preference("filter_jumping",((CheckBox)filter.findViewById(R.id.jumping)).isChecked());

					//Armor
					if (((CheckBox)filter.findViewById(R.id.armor)).isChecked()){
						// The armour type is converted to its code and matched as a prefix; the
						// point bounds are added only when entered.
						whereclause1 = whereclause1 + " and (armor_type like '"+mf.supportCalc.ArmortypeToCode(((Spinner)filter.findViewById(R.id.armortypeid)).getSelectedItem().toString())+"%')";
						if (((TextView)filter.findViewById(R.id.armormin)).getText().length() > 0) whereclause1 = whereclause1 +" and (CAST(armor_points as INTEGER)>="+minarmor+")";
		       			if (((TextView)filter.findViewById(R.id.armormax)).getText().length() > 0) whereclause1 = whereclause1 +" and (CAST(armor_points as INTEGER)<="+maxarmor+")";
					}
					mf.mfc.set_PreferenceString("filter_armortypeid",((Spinner)filter.findViewById(R.id.armortypeid)).getSelectedItem().toString());
					mf.mfc.set_PreferenceString("filter_armormin",((TextView)filter.findViewById(R.id.armormin)).getText().toString());
					mf.mfc.set_PreferenceString("filter_armormax",((TextView)filter.findViewById(R.id.armormax)).getText().toString());
					mf.mfc.set_Preference("filter_armor",((CheckBox)filter.findViewById(R.id.armor)).isChecked());

					//Equipment Inclusion list
					if (((CheckBox)filter.findViewById(R.id.hasequipment)).isChecked()){
						try {
							String eqids="", eqpositions="";
							// Stored positions are turned into equipment ids; for example
							// filteredeq [3, 7] gives eqpositions "3,7" and eqids made of those
							// two entries' get_id values.
							for (Integer val:filteredeq){ eqids = eqids + "," + Integer.toString(allequipments.get(val).get_id());  eqpositions = eqpositions + "," + Integer.toString(val);
							}
							if (eqids.length() > 0) {eqids = eqids.substring(1);eqpositions = eqpositions.substring(1);}
							// The any option's state is passed as the last argument; the exclusion
							// query below always passes true.
							boolean filter_haveany = ((RadioButton)filter.findViewById(R.id.haveany)).isChecked();
							inclusionlist = mf.db.getUnitsWithEquipment(eqids, "S", filter_haveany);
							whereclause1 = whereclause1 + " and (id in (" + MFCommon.str_join(",", inclusionlist) + "))";
							mf.mfc.set_PreferenceString("filter_hasequipmentids",eqpositions);
						} catch (Exception e){ inclusionlist.clear();}
					}

					//Equipment Exclusion list
					if (((CheckBox)filter.findViewById(R.id.hasnotequipment)).isChecked()){
						try{
							String eqids="", eqpositions="";
							for (Integer val:filteredeq2){ eqids = eqids + "," + Integer.toString(allequipments.get(val).get_id());eqpositions = eqpositions + "," + Integer.toString(val);}
							if (eqids.length() > 0) {eqids = eqids.substring(1);eqpositions = eqpositions.substring(1);}
							exclusionlist = mf.db.getUnitsWithEquipment(eqids,"S",true);
							whereclause1 = whereclause1 + " and (id not in (" + MFCommon.str_join(",", exclusionlist) + "))";
							mf.mfc.set_PreferenceString("filter_hasnotequipmentids",eqpositions);
						} catch (Exception e){ exclusionlist.clear();}
					}
					mf.mfc.set_Preference("filter_hasequipment",((CheckBox)filter.findViewById(R.id.hasequipment)).isChecked());
					mf.mfc.set_Preference("filter_hasnotequipment",((CheckBox)filter.findViewById(R.id.hasnotequipment)).isChecked());
					mf.mfc.set_Preference("filter_haveall",((RadioButton)filter.findViewById(R.id.haveall)).isChecked());
					mf.mfc.set_Preference("filter_haveany",((RadioButton)filter.findViewById(R.id.haveany)).isChecked());

					// Removes the leading " AND " or " and ", for example " and (mass>=20)"
					// becomes "(mass>=20)"; with no conditions the string stays empty.
					if (whereclause1.length()>3) whereclause1 = whereclause1.substring(5);
				    RefreshSupportlist(whereclause1);
				    
					// In portrait the spinner is replaced by the placeholder, and its selection
					// moves to position 3 without animation.
					if (mf.screenorientation.contains("port")){
						myrootview.findViewById(R.id.source_spinner).setVisibility(View.GONE);
						myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);
						((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(3, false);
					}
					// The dialog closes only after a valid filter has been applied; otherwise the
					// collected messages are shown and the user can correct the fields.
					dial.dismiss();
					} else 
					{	MFCommon.NotifyUser(header); 	}

					}
	            	
	        		});
	        

		} catch (Exception e) { 
			MFCommon.NotifyUser("FATAL: Cannot show Filter Builder:", getActivity());
			e.printStackTrace();
		}
	}
	
	/**
	 * Only runs when the activity's battletechfragment has an Alpha Strike card; otherwise the
	 * menu action does nothing. The response always reloads the list with the returned string,
	 * whatever isApplied holds, and in portrait swaps the spinner for the placeholder.
	 */
	public void GetASFilter(){

		if (mf.battletechfragment.ascard != null) {
			mf.battletechfragment.ascard.GetASFilter(getActivity(), mf.mfc, "supports", -1, -1, new AlphaStrikeCommon.FilterResponse() {
				@Override public void HandleResponse(boolean isApplied, String filterstr) {
					RefreshSupportlist(filterstr);
					if (mf.screenorientation.contains("port")) {
						myrootview.findViewById(R.id.source_spinner).setVisibility(View.GONE);
						myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);
						((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(3, false);
					}
				}});
		}
	}
	
	
	
}

/*
 * Lists custom mech designs from the database and lets the user filter them by category or text
 * search, sort them by a chosen column and direction, and open, copy, print or delete a design
 * through the host activity, which must be an MFMechEditor. SelectCat and DoSearch each build a
 * where string and pass it to RefreshMechlist, which refills the shared allmechs list that the
 * adapter shows. The category, sort settings, last where string and select_type are saved in
 * onSaveInstanceState and read back in onCreateView to repeat the last query. Menu items,
 * context-menu actions and the sync button forward their work to the activity.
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

public class MechEditorBrowseFragment extends Fragment implements
Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public MechEditorBrowseFragment() {};
	
	public static final String ARG_SECTION_NUMBER = "section_number";
	
	EditText filterText;

	/**
	 * Holds one entry of DatabaseHandler.orderbystrs, which is passed to getMechs as the sort; it
	 * starts as "name, varnt".
	 */
	String orderbystr;
	/**
	 * True means ascending and shows arrow_down; false shows arrow_up.
	 */
	boolean orderby_forward;

	FastSearchListView listView;
	
	SimpleAdapter sa;
	MyEditorAdapter sa2;

	View myrootview;
	DatabaseHandler db;

	/**
	 * 0 selects favourites in SelectCat; any other value loads the "custom" list.
	 */
	int selectedcat;
	int selectedposition;
	/**
	 * "src" after a search, "list" after the search is cleared; on restore "src" makes
	 * onCreateView rerun lastwhr instead of the category.
	 */
	String select_type;
	String lastwhr ;
	
	/**
	 * The adapter is built over this exact list, so it is only cleared and refilled in place,
	 * never replaced.
	 */
	List<MechRecord> allmechs;
	MFMechEditor mf;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	
	String whr="";
	String storedwhr ="";
	/**
	 * SelectCat sets this to true; onCreateView resets it and, on restore, calls SelectCat only
	 * while it is still false.
	 */
	boolean alreadyselected;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mecheditorbrowse, container,
				false);
		
		this.myrootview=rootView;
		alreadyselected=false;
		
		mf=(MFMechEditor)this.getActivity();
try {
	// The provider follows the view lifecycle and is active only while RESUMED. onMenuItemSelected
	// returns false even when OptionsItemSelected handled the item, so the selection is not
	// reported as consumed.
	requireActivity().addMenuProvider(new MenuProvider() {
		@Override
		public void onCreateMenu(final Menu menu, final MenuInflater menuInflater) {
			CreateOptionsMenu(menu,menuInflater);
		}
		
		@Override
		public boolean onMenuItemSelected(final MenuItem menuItem) {
			OptionsItemSelected(menuItem);
			return false;
		}

		@Override
		public void onPrepareMenu(final Menu menu) {
		}
	}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);


} catch (Exception e) {
	e.printStackTrace();
}
		// Logging runs only when mf.user_ttl equals 99.
		if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","onCreateView started");

		mf.mfc.setBG(myrootview);
		
		listView = (FastSearchListView) rootView.findViewById(R.id.mechlist);
		AutoCompleteTextView actextView = (AutoCompleteTextView) rootView.findViewById(R.id.searchbox);

		db=MFMechEditor.db;
		
		if (savedInstanceState == null) {
			  if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","clean start");
				// A fresh start shows category 1, with no selected row, sorted by name then
				// variant, ascending.
				selectedcat=1;
				selectedposition=-1;
				select_type="";
				lastwhr="";
				orderbystr="name, varnt";
				orderby_forward=true;
		} else {
			  if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","returning from instance");
			  
			  selectedcat=savedInstanceState.getInt("selectedcat");
			  selectedposition=savedInstanceState.getInt("selectedposition");
			  select_type=savedInstanceState.getString("select_type");	
			  lastwhr=savedInstanceState.getString("lastwhr");
			  orderbystr=savedInstanceState.getString("orderbystr");
			  orderby_forward=savedInstanceState.getBoolean("orderby_forward");

		}
		
		mf.mff.RebuildFavs();
		
		this.allmechs= new ArrayList<MechRecord>();
		allmechs.clear();
		 
		sa2 = new MyEditorAdapter(this.getActivity(),
					R.layout.mechlist_item, this.allmechs);


			listView.setAdapter(sa2);
			listView.setTextFilterEnabled(true);

			listView.setItemsCanFocus(false);
			registerForContextMenu(listView);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parentView, View itemView, int position,
		        long id) {
				// The position is kept so that it is saved with the instance state; the id at that
				// position is opened for editing.
				selectedposition=position;
				mf.OpenMech(allmechs.get(position).get_id(),0);

		    }
		});

		  if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","adapter and listviews created");

        List<String> ordernames = new ArrayList<String>(Arrays.asList(DatabaseHandler.ordernames));
        final Spinner browse_orderby = (Spinner) rootView.findViewById(R.id.browse_orderby);
        SmallerDropdownAdapter orderbyadapter = new SmallerDropdownAdapter(this.getActivity(), R.layout.smallerdropdown_item, ordernames);
		browse_orderby.setAdapter(orderbyadapter);

		// The listener is attached in a posted runnable, after the current message, rather than
		// directly in onCreateView.
		browse_orderby.post(new Runnable() {
		     public void run() {

		    	 browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		 			@Override
		 			public void onItemSelected(AdapterView<?> parentView,
		 					View selectedItemView, int position, long id) {
                         // The spinner position indexes orderbystrs, so DatabaseHandler.ordernames
                         // and orderbystrs must keep the same order. Changing the sort reruns the
                         // category query, so it replaces any search results.
                         orderbystr=DatabaseHandler.orderbystrs[position];
                         SelectCat(selectedcat);

		 			}

		 			@Override
		 			public void onNothingSelected(AdapterView<?> parentView) {

		 			}
		 		});

		     }
		});

        ((ImageView) rootView.findViewById(R.id.orderby_forward)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the direction updates the arrow and reruns the current category, which
                // also replaces any search results.
                orderby_forward=!orderby_forward;
                if (orderby_forward) {
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
                } else {
                    ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
                }

                SelectCat(selectedcat);
            }
        });

        // The arrow matches the direction read back from saved state.
        if (orderby_forward) {
            ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
        } else {
            ((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
        }

		// Suggestions are loaded once per view creation and are not reloaded after designs change.
		actextView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				db.getMechNames("custom", false,false,0)));

		// Only the key-down of Enter is consumed; the key-up returns false.
		actextView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        String srch=actextView.getText().toString().toLowerCase();
                        DoSearch(srch);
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
		        	String srch=v.getText().toString().toLowerCase();
                	DoSearch(srch);
                    handled = true;
		        }
		        return handled;
		    }
		});

		myrootview.findViewById(R.id.clearsearch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Setting select_type to "list" makes a later restore reload the category
						// instead of repeating the old search.
						actextView.setText("");
						select_type="list";
						
						SelectCat(selectedcat);
					}
				});
		
		
		
		myrootview.findViewById(R.id.dosearch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String srch=actextView.getText().toString().toLowerCase();
						DoSearch(srch);

						
					}
				});
		

		if (savedInstanceState != null) {
			
			// A restored search repeats its exact where string; any other state reloads the saved
			// category.
			if ((select_type.equals("src"))&&(lastwhr!=null)) {

				RefreshMechlist(
						lastwhr);
			} else  {
			
			if (!alreadyselected) {
				SelectCat(selectedcat);
			}
			}
		}
		
		if (savedInstanceState == null) {
			SelectCat(1);
		}
		
		myrootview.findViewById(R.id.message_sync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mf.RefreshCustomMechs();
			}
		});
	
		
		 if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","onCreateView finished");
		// Tells the activity that this fragment's view now exists.
		mf.browsefragment_active=true;
		return rootView;
	}

	/**
	 * The bar is hidden first and shown only when a loaded record has an active value other than
	 * 1, so an empty list hides it. It runs from onResume, not after each refresh.
	 */
	public void SetMessageBar() {
		myrootview.findViewById(R.id.messagebar).setVisibility(View.GONE);
		myrootview.findViewById(R.id.message_sync).setVisibility(View.GONE);

		if (allmechs!=null) {
			// show the sync bar when any design is not active
			boolean anyinactive =false;
			for (MechRecord record : allmechs) {
				if (record.get_active()!=1) {
					anyinactive=true;
					break;
				}
			}

			if (anyinactive) {
				myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
				myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the sync bar without checking the records.
	 */
	public void ForceSyncButton() {
		myrootview.findViewById(R.id.messagebar).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.message_sync).setVisibility(View.VISIBLE);
	}

	public void DoSearch(String srch) {
		// An empty query leaves the list as it is, but it still hides the keyboard and switches
		// to search mode.
		if (srch.length()>0) {
			// Each single quote is doubled so the term stays inside the SQL literal, for example
			// a'b becomes a''b.
			String esc=srch.replace("'", "''");
			// The name, varnt, tech and config match anywhere. Only
			// ids above 100000 are searched. The term is already lowercased, which matches lower()
			// on the columns.
			whr="((lower(name) like '%"+esc+"%') or (lower(varnt) like '%"+esc+"%') or (lower(tech) like '%"+esc+"%') or (lower(config) like '%"+esc+"%')) and (id>100000)";
				
			RefreshMechlist(
					whr
				);
					
		}
		// Uses the root view's window token to hide the soft keyboard.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
		
		// Makes a later restore repeat lastwhr.
		select_type="src";
	}

	   @Override
	    public void onSaveInstanceState(Bundle savedInstanceState) {
	        // Save UI state changes to the savedInstanceState.
	        super.onSaveInstanceState(savedInstanceState);
	        
	        // The state is written before dismiss, so it is already stored if dismiss throws, and
	        // the empty catch ignores that exception.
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

	public void SelectCat(int newcatid) {
		selectedcat=newcatid;
		alreadyselected=true;
		
		// For favourites, a non-empty id list such as 12,40 gives "id in (12,40)"; an empty one
		// gives the filter id<0.
		if (selectedcat != 0) {
			whr="custom";					
		} else {
			String favlist=mf.mff.RebuildFavs();
			if (favlist.length()>0) {
				whr="id in ("+favlist+")";
			} else {
				whr="id<0";}
			
		} 

		if (!whr.equals("nosrc")) {
			RefreshMechlist(
					whr
					
				);
				
		}
	}

	/**
	 * Receives the database result before it is copied into allmechs.
	 */
	List<MechRecord> tempmechs;

	public void RefreshMechlist(final String where) {
		// storedwhr is set at once, while lastwhr is only updated after the query succeeds.
		storedwhr=where;

		myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
		if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","list loading started");

		// When called from the UI thread, as the listeners here do, runOnUiThread runs the block
		// at once, so the query also runs on that thread.
		MechEditorBrowseFragment.this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					listView.setVisibility(View.GONE);
					// If getMechs throws, the catch only restores the list and progress bar
					// visibility, and lastwhr keeps its previous value.
					allmechs.clear();
					tempmechs = db.getMechs(
							0,
							where,
							mf.mff.getFavourites(),
							orderbystr,true,orderby_forward,false,mf.dontshowinvalid,false);

					if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","tempmechs selected");

					lastwhr = where;

					// Rows are copied into allmechs instead of reassigning it, because the adapter
					// holds that list.
					for (MechRecord c : tempmechs)
					{

						allmechs.add(c);
					}
					sa2.notifyDataSetChanged();

					if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","adapter notified");

					// Only a count of 1 takes the singular: 1 gives "1 Design", 3 gives "3
					// Designs", and 0 gives "0 Designs".
					final String s = ((allmechs.size() != 1) ? "s" : "");

					// A failed notice is ignored, so the progress bar is still hidden afterwards.
					try {
						if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","user notification (n designs)");
						MFCommon.NotifyUser(String.valueOf(allmechs.size())
								+ " Design" + s, getActivity());
					} catch (Exception e) {
					}

					myrootview
							.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

				if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","progress bar removed");

				} catch (Exception ex) {
					myrootview
							.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * pointed is an index into allmechs; an index out of range throws and is swallowed, leaving
	 * the list unchanged.
	 */
	public void setStar(int pointed, int hasfav) {
		try {
			if (allmechs!=null) allmechs.get(pointed).set_fav(hasfav);
			sa2.notifyDataSetChanged();    
			
		} catch (Exception ex) {
			;
		}

		
	}

	@Override
	public void onResume() {
		super.onResume();
        if (mf.user_ttl==99) MFCommon.writeLog("MechEditorBrowseFragment","onResume finished");

		if (listView!=null) {
			// The list's current choice mode is read and set again, and then the message bar is
			// reevaluated.
			int selection = listView
					.getChoiceMode();
			listView.setChoiceMode(selection);
			SetMessageBar();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// The list was registered in onCreateView, so a long press on a row inflates this menu
		// through the activity's inflater.
		mf.getMenuInflater()
				.inflate(R.menu.mfmechedit_context,
						menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes allmechs directly, because the adapter shows that same list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.action_createcopy:
			// -2 as the first argument, used also by the new and template actions, opens a new
			// design; here the second argument is the source id to copy.
			mf.OpenMech(-2,allmechs.get(info.position).get_id());

			return true;
		case R.id.action_edit:

			mf.OpenMech(allmechs.get(info.position).get_id(),0);
			return true;

		case R.id.action_print:

			mf.PrintMech(allmechs.get(info.position).get_id());
			return true;

		case R.id.action_delete:

			// The activity receives the name, id and list position of the row to delete.
			mf.DeleteMech(allmechs.get(info.position).get_fullname(),allmechs.get(info.position).get_id(),info.position);
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		
		inflater.inflate(R.menu.mecheditorbrowsefragment, menu);
		

		
	}

	public boolean OptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_opentemplate:
			// When CheckCustomMechCount(0) is false, the upgrade prompt appears instead of the
			// template picker; action_new follows the same rule.
			if (!MFMechEditor.db.CheckCustomMechCount(0)) {
				mf.ShowUpgrade();
			} else {
				GetUnitToThisRoster();
			}
			return true;
		case R.id.action_import:
			mf.ImportMech();
			return true;
		case R.id.action_new:
			if (!MFMechEditor.db.CheckCustomMechCount(0)) {
				mf.ShowUpgrade();
			} else {
				mf.OpenMech(-2,0);
			}
			return true;
		case R.id.action_sync:
			mf.RefreshCustomMechs();
			return true;
		case R.id.action_delete_all:
			mf.DeleteAllMechs();
			return true;

		case R.id.action_resync_all:
			mf.ResyncAllMechs();
			return true;
		case R.id.action_syncfluff:
				mf.GetCustomMechFluffs();
			return true;

		}

		return false;
	}

	/**
	 * Opens a unit picker for unit code "M", with the user's favourites passed in, and opens the
	 * first chosen unit as a new copy. A null or empty selection does nothing.
	 */
	public void GetUnitToThisRoster() {
		final UnitSelector us = new UnitSelector(
				this.getActivity(), MFMechEditor.db, mf.mfc);


	/*account for favourites*/


		final MFFavourites mff = new MFFavourites(mf.mfc, this.getActivity());

		us.GetUnitSelector("Create Mech from template", "M", 0, true, 1, "", true, true,false,false, mff.getFavourites_to_Unitcode("M"),
		new UnitSelector.UnitSelector_Response() {
			@Override
			public void HandleResponse(List<Integer> units_selected, final int unitnum, int gskill, int pskill) {


				if (units_selected!=null) {
					if (units_selected.size()>=1) {
						mf.OpenMech(-2,units_selected.iterator().next());
					}

				}

			}
		});

	}





	/**
	 * Transient because the fragment is Serializable; it is kept so that the previous mediator can
	 * be detached before a new one is attached.
	 */
	private transient TabLayoutMediator attachedMediator;

	/**
	 * This has the same signature as Fragment.onViewCreated, so it overrides it even without the
	 * annotation. A new mediator is attached each time the view is created, replacing the one this
	 * fragment attached before.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout);
		// If the activity has no tab layout, no mediator is created; tab titles come from the
		// activity's pager adapter.
		if (tabLayout!=null) {
			TabLayoutMediator tabLayoutMediator =
					new TabLayoutMediator(tabLayout,
							(ViewPager2) getActivity().findViewById(R.id.pager),
							true,
							new TabLayoutMediator.TabConfigurationStrategy() {
								@Override
								public void onConfigureTab(TabLayout.Tab tab, int position) {
									tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
								}
							});
			if (attachedMediator!=null) attachedMediator.detach();
			attachedMediator=tabLayoutMediator;
			tabLayoutMediator.attach();
		}
	}



}

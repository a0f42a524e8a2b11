/*
 * Shows a searchable, sortable list of custom weapon records for the hosting MFWeaponEditor
 * activity and passes edit, copy, delete, import and sync actions back to it. onCreateView wires
 * the search box, sort spinner, direction arrow and list, restores the state written by
 * onSaveInstanceState, then fills the list through SelectCat or RefreshMechtech_wpnlist. Every
 * fill goes through RefreshMechtech_wpnlist, which queries db.getCustomMechtech_wpns with a where
 * clause plus orderbystr and orderby_forward and copies the rows into allmechtech_wpns. That list
 * backs sa2, so positions from clicks and context menus index it directly.
 */
package hu.cylevik.mfportable;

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

public class WeaponEditorBrowseFragment extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String ARG_SECTION_NUMBER = "section_number";


	/**
	 * Category passed back into SelectCat on every re-sort or cleared search; it starts at 1 and
	 * is saved and restored.
	 */
	int selectedcat;
	/**
	 * Set to the tapped row index on click; -1 means no row has been tapped yet.
	 */
	int selectedposition;
	
	/**
	 * SQL order column list taken from DatabaseHandler.weaponselector_orderbystrs by spinner
	 * position; defaults to "wpn_name, mass".
	 */
	String orderbystr;
	boolean orderby_forward;
	
	
	/**
	 * Reset to false in onCreateView and set true by SelectCat, so the restore path calls
	 * SelectCat only if nothing has loaded yet.
	 */
	boolean alreadyselected;
	DatabaseHandler db;

	List<WeaponRecord> allmechtech_wpns;
	List<WeaponRecord> tempmechtech_wpns;

	
	View myrootview;

	WeaponEditorAdapter sa2; // list and search-list adapter for
										// weapons
	SimpleAdapter sa;
	FastSearchListView listView;
	MFWeaponEditor mf;
	
	String select_type; // can be "", src or list
	String lastwhr; // stores the last "where" string used to fill the list
	String whr = ""; // stores the where clause of the last search
	
	String storedwhr = ""; // stores how the list is filtered

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.weaponeditorbrowse,
				container, false);
		myrootview = rootView; // save the root view for later use
		alreadyselected = false;

		// The host activity must be an MFWeaponEditor, or this cast throws.
		mf = (MFWeaponEditor) getActivity();

	try {
		// Bound to the view lifecycle at RESUMED, so the menu items exist only while this view is
		// resumed and are removed with it.
		requireActivity().addMenuProvider(new MenuProvider() {
			@Override
			public void onCreateMenu(final Menu menu, final MenuInflater menuInflater) {
				CreateOptionsMenu(menu, menuInflater);
			}

			@Override
			public boolean onMenuItemSelected(MenuItem item) {
				OptionsItemSelected(item);
				// The result of OptionsItemSelected is dropped, so selections are reported as
				// unhandled here.
				return false;
			}

			@Override
			public void onPrepareMenu(Menu menu) {

			}
		}, getViewLifecycleOwner(),
	    Lifecycle.State.RESUMED);
		} catch (Exception e) { e.printStackTrace();} 
		// Returning early leaves listView null and wires no listeners; onResume checks listView
		// for this case.
		if (mf.mechtech_wpn == null) {
			mf.mfc.ShowDialog(
					"FATAL Error SE-C1: Please contact mechtech_wpn if this error persists",
					"error");
			return myrootview;
		}
		mf.mfc.setBG(myrootview);

		listView = (FastSearchListView) rootView
				.findViewById(R.id.weaponlist);
		AutoCompleteTextView actextView = (AutoCompleteTextView) rootView
				.findViewById(R.id.searchbox);

		db = MFWeaponEditor.db;

		// what to do on startup or on rotate
	
			if (savedInstanceState == null) {

				selectedcat = 1;
				selectedposition = -1;
				select_type = "";
				lastwhr = "";

				orderbystr = "wpn_name, mass";
				orderby_forward = true;

			} else {
				// Keys must match those written in onSaveInstanceState.
				selectedcat = savedInstanceState.getInt("selectedcat");
				selectedposition = savedInstanceState.getInt("selectedposition");
				select_type = savedInstanceState.getString("select_type");
				lastwhr = savedInstanceState.getString("lastwhr");
				
				orderbystr = savedInstanceState.getString("orderbystr");
				orderby_forward = savedInstanceState
						.getBoolean("orderby_forward");

			}
		

		mf.mff.RebuildFavs();

		// This list object is handed to sa2 and later cleared and refilled in place, never
		// reassigned, so the adapter always shows its current contents.
		allmechtech_wpns = new ArrayList<WeaponRecord>();
		allmechtech_wpns.clear();

		sa2 = new WeaponEditorAdapter(getActivity(),
				R.layout.weaponeditorlist_item, allmechtech_wpns);
		listView.setAdapter(sa2);

		listView.setTextFilterEnabled(true);

		listView.setItemsCanFocus(false);
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				selectedposition = index;
				// The click index is a position in allmechtech_wpns, which is the adapter's own
				// list.
				mf.OpenWeapon(allmechtech_wpns.get(index).get_id(), 0);

			}

		});

		List<String> orderby = new ArrayList<String>(Arrays.asList(DatabaseHandler.weaponselector_ordernames));

		final Spinner browse_orderby = (Spinner) rootView
				.findViewById(R.id.browse_orderby);
		
		browse_orderby
				.setAdapter(new SmallerDropdownAdapter(getActivity(),
						R.layout.smallerdropdown_item, orderby));
		
		browse_orderby.post(new Runnable() {
			@Override
			public void run() {
				browse_orderby.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int id, long rowId) {

						// The spinner position indexes weaponselector_orderbystrs, while the
						// labels come from weaponselector_ordernames, so the two arrays must stay
						// in the same order and length.
						orderbystr = DatabaseHandler.weaponselector_orderbystrs[id];

						SelectCat(selectedcat);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
			}
		});

		ImageView order_forward = (ImageView) rootView
				.findViewById(R.id.orderby_forward);

		// Flips the sort direction, updates the arrow (arrow_down when ascending) and reloads the
		// list.
		order_forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				orderby_forward = !orderby_forward;
				if (orderby_forward) {

					((ImageView) myrootview.findViewById(R.id.orderby_forward))
							.setImageResource(R.drawable.arrow_down);
				} else {
					((ImageView) myrootview.findViewById(R.id.orderby_forward))
							.setImageResource(R.drawable.arrow_up);
				}

				SelectCat(selectedcat);

			}
		});

		// Sets the arrow to match the default or restored direction.
		if (orderby_forward) {

			((ImageView) myrootview.findViewById(R.id.orderby_forward))
					.setImageResource(R.drawable.arrow_down);
		} else {
			((ImageView) myrootview.findViewById(R.id.orderby_forward))
					.setImageResource(R.drawable.arrow_up);
		}

		// Suggestions are loaded once, when the view is created.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, db.getWeaponNames(
						"custom", false));

		actextView.setAdapter(adapter);

		// Hardware Enter and the IME send action both lowercase the text before DoSearch, matching
		// the lower() used in its SQL.
		actextView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press

					String searchstr = actextView.getText().toString()
							.toLowerCase();

					DoSearch(searchstr);

					return true;

				}
				return false;
			}
		});

		actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {

					String searchstr = v.getText().toString().toLowerCase();

					DoSearch(searchstr);
					handled = true;
				}

				return handled;
			}
		});

		final AutoCompleteTextView actextView2 = actextView;

		rootView.findViewById(R.id.clearsearch).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						actextView2.setText("");
						// Marking the mode as "list" makes a later restore reload through
						// SelectCat instead of replaying the last search.
						select_type = "list";

						SelectCat(selectedcat);
					}
				});

		rootView.findViewById(R.id.dosearch).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						String searchstr = actextView2
								.getText().toString().toLowerCase();

						DoSearch(searchstr);

					}
				});

		// After a search the saved where clause is replayed; otherwise SelectCat runs, since
		// alreadyselected was reset above.
		if (savedInstanceState != null) {

			if (select_type.equals("src") && lastwhr != null) {

				RefreshMechtech_wpnlist(lastwhr);

			} else {

				if (!alreadyselected)
					SelectCat(selectedcat);

			}

		}

		if (savedInstanceState == null)
		{
			// First creation loads the full list with category 1.
			SelectCat(1);
		}
		rootView.findViewById(R.id.message_sync).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
				mf.RefreshCustomWeapons();
					}
				});
		
	
		
		mf.browsefragment_active = true;

		return rootView;
	}

	/**
	 * For "ac" the clause is ((lower(wpn_name) like '%ac%') or (lower(wpn_shortname) like '%ac')
	 * or (lower(wpn_hmpname) like '%ac')). Empty text runs no query, but the keyboard is still
	 * hidden and the mode still becomes "src".
	 */
	public void DoSearch(String searchstr) {

		if (searchstr.length() > 0) {

			// quotes are doubled so the search text stays inside the SQL literal
			String escaped = searchstr.replace("'", "''");

			whr = "((lower(wpn_name) like '%" + escaped
					+ "%')" + " or (lower(wpn_shortname) like '%" + escaped
					+ "')" + " or (lower(wpn_hmpname) like '%" + escaped + "')) ";

			RefreshMechtech_wpnlist(whr);
		}

		// hide keyboard
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);


		// Set after the query so that a restore replays lastwhr through RefreshMechtech_wpnlist.
		select_type = "src";

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Any failure while saving is ignored, so the restored state may be partial.
		try {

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
	 * Reloads with an empty where clause, that is every custom record in the current order, unless
	 * whr holds "nosrc".
	 */
	public void SelectCat(int id) {

		selectedcat = id;

		alreadyselected = true;
		
		if (!whr.equals("nosrc"))
		{
		String localwhr = "";
		RefreshMechtech_wpnlist(localwhr);
		}
	}

	/**
	 * storedwhr is set before the query, but lastwhr only after the query returns, so a query that
	 * throws leaves the previous lastwhr. Activity.runOnUiThread runs the block at once when
	 * called on the UI thread.
	 */
	public void RefreshMechtech_wpnlist(final String localwhr) {

		storedwhr = localwhr;
		
		// The progress bar is shown and the list hidden while loading; both the success and the
		// exception path restore them.
		myrootview.findViewById(R.id.loadingprogressbar)
				.setVisibility(View.VISIBLE);

		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				try {

					listView.setVisibility(View.GONE);

					allmechtech_wpns.clear();

					tempmechtech_wpns = db.getCustomMechtech_wpns(localwhr,
							orderbystr, orderby_forward,mf.dontshowinvalid);
					lastwhr = localwhr;

				

					for (WeaponRecord mytempmechtech_wpn : tempmechtech_wpns) {
						allmechtech_wpns.add(mytempmechtech_wpn);

					}
					// Without this notify the adapter would keep drawing the old rows over the
					// refilled list.
					sa2.notifyDataSetChanged();

		


					try {
						// Reports the count, for example "12 Equipment"; a failure here is ignored
						// so the loading views are still reset.
						MFCommon.NotifyUser(

								String.valueOf(allmechtech_wpns.size())
										+ " Equipment",
								getActivity()

						);
					} catch (Exception e) {
					}

					myrootview.findViewById(R.id.loadingprogressbar)
							.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

			
				
				} catch (Exception e) {

									myrootview.findViewById(R.id.loadingprogressbar)
							.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// listView is null when onCreateView returned early.
		if (listView != null) {
			int choicemode = listView.getChoiceMode();

			listView.setChoiceMode(choicemode);
			
			SetMessageBar();
		}
	
	}

	/**
	 * Hides the message bar and sync button, then shows them if any listed record has get_active()
	 * other than 1. An empty or null list leaves them hidden.
	 */
	public void SetMessageBar() {

		
		myrootview.findViewById(R.id.messagebar)
				.setVisibility(View.GONE);
		myrootview.findViewById(R.id.message_sync)
						.setVisibility(View.GONE);
		
		
		if (allmechtech_wpns!=null)
		{
		boolean allactive = true;
		for (WeaponRecord wr : allmechtech_wpns)
		{
			if (wr.get_active()!=1)
			{
				allactive = false;
				break;
			}

		}
		if (!allactive)
		{
			myrootview.findViewById(R.id.messagebar)
					.setVisibility(View.VISIBLE);	
			myrootview.findViewById(R.id.message_sync)
					.setVisibility(View.VISIBLE);
		}
		}
		

	}
	/**
	 * Shows the sync bar without checking the records; a later SetMessageBar, as on resume, may
	 * hide it again.
	 */
	public void ForceSyncButton() {


		
		myrootview.findViewById(R.id.messagebar)
				.setVisibility(View.VISIBLE);	
		myrootview.findViewById(R.id.message_sync)
				.setVisibility(View.VISIBLE);


		

	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = mf.getMenuInflater();
		inflater.inflate(R.menu.mfweaponedit_context, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes allmechtech_wpns, the same list the adapter displays.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.action_edit:
			mf.OpenWeapon(allmechtech_wpns.get(info.position).get_id(), 0);

			return true;

		case R.id.action_delete:
			mf.DeleteWeapon(allmechtech_wpns.get(info.position).get_wpn_name(),
					allmechtech_wpns.get(info.position).get_id(), info.position);

			return true;

		case R.id.action_createcopy:
			// -2 as the first argument with a record id as the second is the call used for copies;
			// the plain new-record path passes 0 as the second.
			mf.OpenWeapon(-2, allmechtech_wpns.get(info.position).get_id());

			return true;

		default:

			return super.onContextItemSelected(item);
		}

	}

	public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
		

		inflater.inflate(R.menu.weaponeditorbrowsefragment, menu);
	
	}
	
	
	/**
	 * Returns true for each id handled here and false for any other id.
	 */
	public boolean OptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_import:

			mf.ImportWeapon();

			return true;
		
	
				
		case R.id.action_resync_all:

			mf.ResyncAllWeapons();

			return true;
			
		case R.id.action_sync:

			mf.RefreshCustomWeapons();

			return true;
			
		case R.id.action_new: {

			// When CheckCustomMechtech_wpnCount returns false, the upgrade screen is shown instead
			// of the editor; the template path uses the same check.
			if (!MFWeaponEditor.db.CheckCustomMechtech_wpnCount()) {
				mf.ShowUpgrade();
			} else {
				mf.OpenWeapon(-2, 0);
			}
		}

			return true;
			case R.id.action_opentemplate: {

				if (!MFWeaponEditor.db.CheckCustomMechtech_wpnCount()) {
					mf.ShowUpgrade();
				} else {
					GetEquipmentToEdit();
				}

			}

			return true;

		case R.id.action_delete_all: {

			mf.DeleteAllWeapons();
		}

			return true;
		}

		return false;
	}
	/**
	 * Opens a weapon selector and, on a non-empty response, opens the editor on a copy of the
	 * first chosen id; a null or empty response does nothing.
	 */
	public void GetEquipmentToEdit() {
		WeaponSelector ws = new WeaponSelector(getActivity(), MFWeaponEditor.db, mf.mfc);

		MFFavourites mff = new MFFavourites(mf.mfc, getActivity());

		ws.GetWeaponSelector("Create equipment from template", "mechtech_wpn",true,1,"",false,false,new WeaponSelector.WeaponSelector_Response() {

			@Override
			public void HandleResponse(List<Integer> wpnids, int type, int callercode,int subcode) {

				if (wpnids == null || wpnids.size() < 1) {
					return;
				}

				mf.OpenWeapon(-2, wpnids.get(0));
				
			}
		});
	

	}
	/**
	 * Kept so that the previous mediator can be detached before a new one is attached.
	 */
	transient TabLayoutMediator tabMediator;

	/**
	 * Links the activity's tab layout to its pager when the layout has tabs. Detaching the old
	 * mediator first stops two mediators from driving the same TabLayout after the view is
	 * recreated. Titles come from mf.mSectionsPagerAdapter.
	 */
	public void onViewCreated(final View view, Bundle savedInstanceState) {

		TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);

		if (tabLayout!=null)
		{
		ViewPager2 viewPager = getActivity().findViewById(R.id.pager);

		// To link the TabLayout and the ViewPager2 together, we
		// need to create a TabLayoutMediator. The TabLayoutMediator
		// is responsible for creating the tabs and setting their titles
		// when modifying the TabLayout, as well as responds to any
		// ViewPager2 page changes by selecting the appropriate tab

		if (tabMediator != null) tabMediator.detach();
		tabMediator = new TabLayoutMediator(tabLayout, viewPager,true,
				new TabLayoutMediator.TabConfigurationStrategy() {
					@Override
					public void onConfigureTab(TabLayout.Tab tab, int position) {
						tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
					}
				});
		tabMediator.attach();
	}
	}
}

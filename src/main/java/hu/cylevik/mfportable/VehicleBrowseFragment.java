/*
 * Shows a searchable, sortable list of vehicle designs and lets the user narrow it by category, by
 * free-text search, or by a detailed filter dialog. Each of these routes builds a SQL where-clause
 * string and hands it to RefreshVehiclelist. That method reloads allvehicles through
 * db.getVehicles, using the current sort key, sort direction, grouping and official-only flags,
 * and then redraws the list. The chosen category, the last loaded clause and the sort settings are
 * written to the saved-state bundle and read back in onCreateView. The filter dialog loads and
 * stores every field through the host's preference helper mf.mfc. It keeps the chosen equipment as
 * positions into allequipments. Tapping a row passes the record's id and position to the host
 * MFVehicle activity.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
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

public class VehicleBrowseFragment extends Fragment implements Serializable {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Clause most recently built by DoSearch or SelectCat. It can also hold a category's special
	 * value "nosrc" or "filter", which SelectCat handles instead of loading it. On a new fragment
	 * object it is still the empty string when onCreateView fetches the autocomplete names.
	 */
	String whr = "";
	/**
	 * "list" after a category pick or a cleared search, and "src" after DoSearch. When the view is
	 * rebuilt from saved state, only "src" makes onCreateView replay lastwhr instead of
	 * reselecting the category.
	 */
	String select_type;
	FastSearchListView listView;
	/**
	 * Index into vehiclecats, and therefore into the category spinner or list, because both are
	 * filled in the same order. Index 0 is handled by SelectCat as the favourites set.
	 */
	int selectedcat;
	ArrayAdapter<String> adapter;
	EditText filterText;
	private static final long serialVersionUID = 1;
	DatabaseHandler db;
	MFVehicle mf;
	/**
	 * Reset to false in onCreateView and set by every SelectCat call. On restore it tells
	 * onCreateView that a check-box listener has already loaded a category, so the list is not
	 * loaded a second time.
	 */
	boolean alreadyselected;
	/**
	 * selectedposition is the last tapped row, or -1 for none. oldselectedcat is the category in
	 * force before the latest SelectCat; the filter dialog's Cancel button puts the portrait
	 * spinner back on it.
	 */
	int selectedposition,oldselectedcat = 0;
	/**
	 * allvehicles is the very list object given to sa2, so it is cleared and refilled in place
	 * rather than replaced. tempvehicles holds the raw result of the latest query before it is
	 * copied across.
	 */
	List<MechRecord> allvehicles,tempvehicles;
	List<mechcategory> vehiclecats;
	MyAdapter sa2;
	SimpleAdapter sa;
	/**
	 * lastwhr is the clause actually loaded by the latest successful RefreshVehiclelist, and it is
	 * saved across recreation. orderbystr is the ORDER BY text passed to getVehicles.
	 */
	String lastwhr, orderbystr;
	/**
	 * Query options passed to getVehicles on every reload. Each one is toggled from the view and
	 * saved in the instance-state bundle.
	 */
	boolean orderby_forward,groupvariants,officialonly;
	/**
	 * Category index selected on first creation when the favourites list is empty.
	 */
	static final int VEHICLE_DEFAULT_CATEGORY=4;
	/**
	 * Names fed to the search box's autocomplete. The official-only check box replaces them
	 * through adapter.
	 */
	List<String>  vehiclenames;
	/**
	 * Unit ids returned by getUnitsWithEquipment for the include and exclude equipment filters.
	 * They are joined into "id in (...)" and "id not in (...)" clauses.
	 */
	List<String> exclusionlist,inclusionlist;
	/**
	 * Equipment offered in the filter dialog's spinners. Entries of filteredeq and filteredeq2 are
	 * positions in this list, not equipment ids.
	 */
	List<Mechtech_wpn> allequipments;
	/**
	 * Positions into allequipments for the include and exclude filters. They are created the first
	 * time GetCustomFilter runs and then last as long as this fragment object. They are not
	 * written to the saved-state bundle.
	 */
	List<Integer> filteredeq,filteredeq2; //filter_hasequipmentids


	/**
	 * Root of the inflated layout. Every later view lookup, including those from dialogs and
	 * callbacks, goes through it.
	 */
	View myrootview;

	/**
	 * Called from the MenuProvider registered in onCreateView, so the menu is only present while
	 * this fragment's view is resumed.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater)   {
		inflater.inflate(R.menu.mechbrowsefragment, menu);
	}

	/**
	 * Maps the four menu actions to catalog selection or one of the two filter dialogs. Favourites
	 * selects category 0 and customs selects category 1. Any other item returns false so that
	 * other menu handlers can still consume it.
	 */
	public boolean OptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_favs:
				SelectCatalog(0)	;
				return true;
			case R.id.action_customs:
				SelectCatalog(1)	;
				return true;
			case R.id.action_filter:
				GetCustomFilter();
				return true;
			case R.id.action_asfilter:
				GetASFilter();
				return true;

		}
		return false;}

	/**
	 * Only the superclass runs here. All state is set up or restored in onCreateView, because it
	 * depends on views that exist only there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	/**
	 * Builds the whole screen. In order, it registers the menu, restores state or sets defaults,
	 * and builds the category picker (a spinner in portrait, a list otherwise). It then sets up
	 * the design list, the search box, the sort controls and the two check boxes, and finally
	 * loads an initial list. Listeners that reload data must be in place before the final load
	 * step, because restoring the check boxes can itself trigger a load.
	 */
	@Override
	public View onCreateView(LayoutInflater  inflater,  ViewGroup container,  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vehiclebrowse, container, false);
		myrootview = view;
		// Must be false before the check boxes are restored below. Only a listener firing during
		// that restore should be able to set it.
		alreadyselected=false;
		// The fragment relies on the host being MFVehicle for db, preferences, favourites and
		// orientation. Any other host makes this cast throw.
		mf = ((MFVehicle) getActivity());
		try {
			// Binding the provider to the view lifecycle at RESUMED removes the menu when the view
			// is destroyed, so recreated views do not stack duplicate menus. A failure is only
			// printed, and the rest of the setup continues.
			requireActivity().addMenuProvider(new MenuProvider() {

				@Override
				public boolean onMenuItemSelected(MenuItem menuItem) {
					return OptionsItemSelected(menuItem);
				}

				@Override
				public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
					CreateOptionsMenu(menu,menuInflater);
				}

				@Override
				public void onPrepareMenu(Menu menu) {
				}

			},getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception e){
			e.printStackTrace();
		}
		// Applies the host's background styling to the root before any child views are wired up.
		mf.mfc.setBG(myrootview);
		listView = (FastSearchListView) myrootview.findViewById(R.id.mechlist);
		final AutoCompleteTextView actextView =(AutoCompleteTextView) myrootview.findViewById(R.id.searchbox);
		db = mf.db;
		// Fresh start: sort by name then variant, ascending, with grouping and official-only taken
		// from stored preferences.
		if (savedInstanceState == null) {
			selectedcat = 0;
			selectedposition = -1;
			select_type = "";
			lastwhr="";
			orderbystr = "name, varnt";
			((Spinner) myrootview.findViewById(R.id.browse_orderby)).setSelection(0);
			orderby_forward=true;
			// If either preference cannot be read, both flags fall back to false rather than
			// aborting view creation.
			try {
				groupvariants = mf.mfc.get_Preference("pref_groupvariants");
				officialonly = mf.mfc.get_Preference("pref_officialonly");
			} catch (Exception e){
				groupvariants = false;
				officialonly = false;
			}
		} else {
			// Keys must match those written in onSaveInstanceState exactly. A missing key yields
			// 0, false or null.
			selectedcat = savedInstanceState.getInt("selectedcat");
			selectedposition = savedInstanceState.getInt("selectedposition");
			select_type = savedInstanceState.getString("select_type");
			lastwhr = savedInstanceState.getString("lastwhr");
			orderbystr=savedInstanceState.getString("orderbystr");
			orderby_forward=savedInstanceState.getBoolean("orderby_forward");
			groupvariants = savedInstanceState.getBoolean("groupvariants");
			officialonly=savedInstanceState.getBoolean("officialonly");
		}
		// Reloaded on every view creation with type "V". The filter spinners and the stored
		// positions all index into this fresh list.
		allequipments=mf.db.getUsedWeapons("V");

		// Category names are copied in list order, so a position reported by the spinner or the
		// list view is also a valid index into vehiclecats.
		vehiclecats = db.getVehicleCats(true);
		List<String> categorylist = new ArrayList<String>();
		int sz = vehiclecats.size()	;
		for (int i=0; i <sz;i++) {
			categorylist.add(vehiclecats.get(i).getCatname());
		}
		// A non-empty result means there are favourites. On a fresh start that makes the screen
		// open on category 0 instead of the default category.
		String s= mf.mff.RebuildVFavs();
		// Portrait uses a drop-down spinner for categories. Any other orientation shows them as a
		// permanent list.
		if (mf.screenorientation.contains("port")) {
			final Spinner spinner = ((Spinner) view.findViewById(R.id.source_spinner));
			MechCatAdapter adapter = new MechCatAdapter(getActivity(), R.layout.mechcat, categorylist, 0, R.layout.mechcat_spinner_dropdown_item);
			adapter.setDropDownViewResource(R.layout.mechcat_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			// Only on restore. On a fresh start the spinner's position is set near the end of
			// onCreateView, after the first load.
			if (savedInstanceState != null)
				spinner.setSelection(selectedcat);
			// attach the listener only after the initial selection has been laid out
			spinner.post(new Runnable() {
				public void run() {
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						// Reloads for the chosen category and marks the list as category-driven.
						// It also empties the search box so the text no longer suggests an active
						// search.
						public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
							int myitem = adapterView.getSelectedItemPosition();
							SelectCat(myitem);
							select_type = "list";
							actextView.setText("");
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}});
		} else {
			// Landscape list: a tap goes straight to SelectCat, with the same side effects as the
			// portrait spinner.
			ListView listwheel = (ListView)view.findViewById(R.id.source_listview)	;
			final MechCatAdapter adapter = new MechCatAdapter(
					getActivity(), R.layout.mechcat, categorylist, 1, R.layout.mechcat_spinner_dropdown_item);
			listwheel.setAdapter(adapter);
			listwheel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick( AdapterView<?> adapterView,View view, int position,long id) {
					SelectCat(position);
					select_type="list";
					actextView.setText("");
				}
			});


		}



		// The adapter keeps this exact list object. RefreshVehiclelist therefore mutates it and
		// never reassigns it.
		allvehicles = new ArrayList<MechRecord>();	// here comes the list of vehicles
		allvehicles.clear();
		sa2= new MyAdapter(getActivity(), R.layout.mechlist_item, allvehicles);
		listView.setAdapter(sa2);
		// Lets the list react to typed text as a filter in addition to the explicit search box.
		listView.setTextFilterEnabled(true);
		listView.setItemsCanFocus(false);
		// The position indexes allvehicles, which is the adapter's backing list in the same order.
		// The tapped position is also kept in selectedposition for saving.
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				selectedposition = position;
				mf.ShowVehicle(allvehicles.get(position).get_id(),position);
			}
		});



		// Initial autocomplete names, limited by the official-only flag that was restored or
		// defaulted above.
		vehiclenames = db.getVehicleNames(whr,officialonly);
		adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1 , vehiclenames);
		actextView.setAdapter(adapter);
		// Suggestions appear after the first typed character.
		actextView.setThreshold(1);

		// A hardware Enter key runs the search on key-down only, so one press does not search
		// twice. The text is lower-cased to match the lower(...) comparisons DoSearch builds.
		actextView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					String value = actextView.getText().toString().toLowerCase();
					DoSearch(value);
					return true;
				}
				return false;
			}
		});

		// The soft keyboard's send action triggers the same lower-cased search as the Enter key.
		actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String value = v.getText().toString().toLowerCase();
					DoSearch(value);
					handled = true;
				}
				return handled;
			}
		});
		// Clearing the search returns to the current category's list rather than to an unfiltered
		// list.
		View clearsearch = myrootview.findViewById(R.id.clearsearch);
		clearsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actextView.setText("");
				select_type = "list";
				SelectCat(selectedcat);
			}
		});

		View dosearch = myrootview.findViewById(R.id.dosearch);
		dosearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value= actextView.getText().toString().toLowerCase();
				DoSearch(value);
			}
		});




		// The displayed sort names come from DatabaseHandler.ordernames. The chosen position is
		// then used to index DatabaseHandler.orderbystrs, so both arrays must have the same order
		// and length.
		final List<String> orderby = new ArrayList<>(Arrays.asList(DatabaseHandler.ordernames));
		final Spinner browse_orderby = (Spinner) myrootview.findViewById(R.id.browse_orderby);
		SmallerDropdownAdapter arrayaAdapter = new SmallerDropdownAdapter(getActivity(), R.layout.smallerdropdown_item, orderby);
		browse_orderby.setAdapter(arrayaAdapter);
		browse_orderby.post(new Runnable() {
			public void run() {
				browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
						orderbystr= DatabaseHandler.orderbystrs[position];
						// Reloads the current category with the new sort. A list that came from a
						// search or a custom filter is replaced by the category list.
						SelectCat(selectedcat);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}});
		// Toggles the sort direction. A down arrow means forward order, and every toggle reloads
		// the current category.
		final ImageView orderby_forward_view = (ImageView) myrootview.findViewById(R.id.orderby_forward);
		orderby_forward_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				orderby_forward = !orderby_forward;
				if (orderby_forward) {
					((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);

				} else {
					((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);
				}
				SelectCat(selectedcat);
			}
		});
		// Sets the arrow to match the restored or default direction before the user touches it.
		if (orderby_forward)
			((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_down);
		else
			((ImageView) myrootview.findViewById(R.id.orderby_forward)).setImageResource(R.drawable.arrow_up);

		// Any change to grouping reloads the current category.
		final CheckBox groupvariantscheckbox = (CheckBox) view.findViewById(R.id.groupvariants);
		groupvariantscheckbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				groupvariants=isChecked;
				SelectCat(selectedcat);
			}
		});
		// The guard ignores calls where the field already matches. When the flag does change, the
		// autocomplete names are re-fetched with the "nosrc" clause and the current category is
		// reloaded.
		final CheckBox officialonlycheckbox = (CheckBox) view.findViewById(R.id.officialonly);
		officialonlycheckbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (officialonly != isChecked) {
					officialonly = isChecked;
					List<String> vehiclenamesofficial = db.getVehicleNames("nosrc", officialonly);
					adapter.clear();
					for (String st : vehiclenamesofficial)
						adapter.add(st);
					adapter.notifyDataSetChanged();
					SelectCat(selectedcat);
				}
			}
		});
		// setChecked calls a listener only when the state changes. If grouping differs from the
		// layout's initial state, its listener runs SelectCat here and sets alreadyselected. The
		// official-only listener does nothing at this point, because the field already equals the
		// value being set.
		groupvariantscheckbox.setChecked(groupvariants);
		officialonlycheckbox.setChecked(officialonly);
		// After recreation, a list that came from a search is replayed from lastwhr. Otherwise the
		// category is reloaded, unless the check-box restore just above has already done so.
		if (savedInstanceState != null)
		{
			if ((select_type.equals("src")) && (lastwhr != null)) {
				RefreshVehiclelist(lastwhr);
			} else if (!alreadyselected){
					SelectCat(selectedcat);
			}
		}
		// First start opens on favourites (0) when any exist, or on VEHICLE_DEFAULT_CATEGORY
		// otherwise. In portrait the spinner is moved to that position so the picker matches the
		// loaded list.
		if (savedInstanceState == null) {
			if (s.length()>0) {
				SelectCat(0);
			} else {
				SelectCat(VEHICLE_DEFAULT_CATEGORY);
				if (mf.screenorientation.contains("port"))
					((Spinner) view.findViewById(R.id.source_spinner)).setSelection(VEHICLE_DEFAULT_CATEGORY);
			}
		}

		// After a custom or AS filter, the spinner is hidden behind a placeholder. Tapping the
		// placeholder swaps them back and opens the spinner's drop-down at once.
		if (mf.screenorientation.contains("port"))
			view.findViewById(R.id.source_placeholder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					myrootview.findViewById(R.id.source_spinner).setVisibility(View.VISIBLE);
					myrootview.findViewById(R.id.source_placeholder).setVisibility(View.GONE);
					((Spinner) myrootview.findViewById(R.id.source_spinner)).performClick();

				}
			});
		return view;
	}

	/**
	 * Matches the text against name, varnt, tech and config; for example, "lo" gives four LIKE
	 * '%lo%' tests joined by or. Empty text leaves the list as it is, but still hides the
	 * keyboard and sets select_type to "src".
	 */
	public void DoSearch(String value){

		if (value.length()>0) {
			// quotes are doubled so the search text stays inside the SQL literals
			String escaped = value.replace("'", "''");
			whr = "(lower(name) like '%" + escaped + "%') or (lower(varnt) like '%" + escaped + "%') or (lower(tech) like '%" + escaped + "%') or (lower(config) like '%" + escaped + "%')";
			// RefreshVehiclelist also stores this clause in lastwhr, which lets a rebuilt view
			// replay the search.
			RefreshVehiclelist(whr);
		}
		// Hides the keyboard if it is showing.
		InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);

		select_type = "src";
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Written keys are read back by the savedInstanceState branch of onCreateView. Any failure
		// while writing them is ignored.
		super.onSaveInstanceState(savedInstanceState);

		try {
			savedInstanceState.putInt("selectedcat", selectedcat);
			savedInstanceState.putInt("selectedposition", selectedposition);
			savedInstanceState.putString("select_type", select_type);
			savedInstanceState.putString("lastwhr", lastwhr);
			savedInstanceState.putString("orderbystr", orderbystr);
			savedInstanceState.putBoolean("orderby_forward", orderby_forward);
			savedInstanceState.putBoolean("groupvariants", groupvariants);
			savedInstanceState.putBoolean("officialonly", officialonly);

		} catch (Exception e) {
		}

	}
	/**
	 * In portrait, moving the spinner (when its position actually changes) lets the spinner's
	 * listener run SelectCat and clear the search box. Without a spinner, both steps are done
	 * directly here.
	 */
	public void SelectCatalog(int category)	{
		if (myrootview.findViewById(R.id.source_spinner)!= null)
			((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(category,false);

		else {
			SelectCat(category);
			((AutoCompleteTextView) myrootview.findViewById(R.id.searchbox)).setText("");
		}

	}

	/**
	 * Turns a category index into a clause and acts on it. Category 0 builds an id list from
	 * favourites; for example, "3,7" gives "id in (3,7)", and no favourites gives "id<0", which
	 * matches no row. Other categories use their stored clause. "nosrc" replays lastwhr if one
	 * exists, "filter" opens the custom filter dialog, and anything else is loaded directly.
	 */
	public void SelectCat(int category)	{
		// Saved before the change so that cancelling the filter dialog can return the spinner to
		// the category in use before "filter" was picked.
		oldselectedcat=selectedcat;
		selectedcat= category;
		alreadyselected=true;
		if (category != 0) {
			whr = vehiclecats.get(category).getWhr();
		} else {
			// Favourites are rebuilt on each visit, so stars added or removed elsewhere appear the
			// next time category 0 is chosen.
			String s = mf.mff.RebuildVFavs();
			if (s.length()>0)
				whr = "id in (" + s + ")";
			else
				whr = "id<0";

		}
		if ((!whr.equals("nosrc")) && (!whr.equals("filter")))
		RefreshVehiclelist(whr);
		if ((whr.equals("nosrc")) && (lastwhr.length()>0))
			RefreshVehiclelist(lastwhr);
		if (whr.equals("filter")) {
			GetCustomFilter();

		}

	}
	/**
	 * Shows the progress bar and then runs the query in a runnable posted through runOnUiThread.
	 * The list is hidden, emptied and refilled from db.getVehicles, using the current favourites,
	 * sort key, direction, grouping and validity settings. A count message is shown before the
	 * list reappears.
	 */
	public void RefreshVehiclelist(String whr){
		myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
		getActivity().runOnUiThread(new Runnable() {
			// The clause is copied into the runnable so that the captured value is the one passed
			// in, even though fields of the same name change later.
			final String whr2 =whr;
			public void run() {
				try	{
					listView.setVisibility(View.GONE);
					// Emptied before the query, so a failed query leaves an empty list rather than
					// stale rows.
					allvehicles.clear();

				// The fourth argument is true only when official-only is off and either selector
				// mode is off or vrsselectormode is on. For example, officialonly false with
				// selectormode false gives true, while selectormode true with vrsselectormode
				// false gives false.
				tempvehicles = db.getVehicles(whr2,mf.mff.getVFavourites(),orderbystr,(!officialonly) && ((!mf.selectormode) || (mf.vrsselectormode)),orderby_forward,groupvariants,mf.dontshowinvalid);
				// Recorded only after the query returns. A failing query therefore leaves the
				// previous lastwhr for state saving and "nosrc" replays.
				lastwhr =whr2;

				for (MechRecord map : tempvehicles) {
					allvehicles.add(map);
				}
				sa2.notifyDataSetChanged();

				String s= "";
				// Every count but one takes the plural: 1 gives "Design", 0 and 5 give
				// "Designs".
				if (allvehicles.size() != 1)
					s="s";
				// The count notice is cosmetic. If it fails, the list is still shown.
				try {
					mf.mfc.NotifyUser_Short(String.valueOf(allvehicles.size()) + " Design"+ s);
				} catch (Exception e) {}
				myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				}
				catch(Exception ex) {
					// On any failure the list, already cleared, is redrawn empty and an error
					// notice is shown. The progress bar is still hidden.
					sa2.notifyDataSetChanged();
					try {
						mf.mfc.NotifyUser_Short("Cannot load designs");
					} catch (Exception e) {}
					myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The first argument is a position in allvehicles, not a record id. The favourite flag is set
	 * on that row and the list is redrawn, and an out-of-range position is silently ignored.
	 */
	public void setStar(int id,int fav) {
		try	{

			if (allvehicles!=null)
				allvehicles.get(id).set_fav(fav);
			sa2.notifyDataSetChanged();
		}
		catch(Exception ex) {
		}
	}
	public void RemoveFilteredEq(Integer id){
		// The argument is an Integer object, so List.remove(Object) removes that value rather than
		// the element at that index. For example, with list [5, 2], removing Integer 2 leaves [5].
		filteredeq.remove(id);
	}
	public void AddFilteredEq(Integer id){
		// Duplicates are skipped, so each equipment position appears at most once in the include
		// list.
		if (!filteredeq.contains(id))
			filteredeq.add(id);
	}
	public void RemoveFilteredEq2(Integer id){
		// Same value-based removal as RemoveFilteredEq, applied to the exclude list.
		filteredeq2.remove(id);
	}
	public void AddFilteredEq2(Integer id){
		// Duplicates are skipped for the exclude list as well.
		if (!filteredeq2.contains(id))
			filteredeq2.add(id);
	}
	/**
	 * Fills a filter_equipment row for allequipments[position]. "+" shows the plus marker, "-"
	 * shows the minus marker, and any other string hides both. Rows whose equipment id is above
	 * zero show crits, tonnage, heat, range, damage and class. Other rows show only the name and a
	 * note that values are set directly.
	 */
	public void getWeaponElement(int position, View view, String logic) {
		Mechtech_wpn witem = allequipments.get(position);

		if (logic.equals("+")) {
			view.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.VISIBLE);	}
		else
			view.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
		if (logic.equals("-")){
			view.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.VISIBLE);}
		else
			view.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
		if ((!logic.equals("+")) && (!logic.equals("-"))) {
			view.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
			view.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);
		}
		String wpn="";
		wpn = witem.get_wpn_name();
		if (witem.get_id()>0) {
			// get_usedby() indexes WeaponListAdapter.usedbycodes, and the code is appended to the
			// displayed name after a space.
			wpn += " " + WeaponListAdapter.usedbycodes[witem.get_usedby()];
			((TextView) view.findViewById(R.id.weaponlist_name)).setText(wpn);
			((TextView) view.findViewById(R.id.weaponlist_crits)).setText(witem.vis_crit + "crits");
			((TextView) view.findViewById(R.id.weaponlist_tons)).setText(witem.vis_mass + "t");
			((TextView) view.findViewById(R.id.weaponlist_subtitle1)).setText("Heat:" + witem.get_heat() + " | Range:" + witem.get_rangetxt() + " | Damage:" + witem.get_damage());
			((TextView) view.findViewById(R.id.weaponlist_subtitle3)).setText(witem.get_eq_class_name());
		} else
		{
			((TextView) view.findViewById(R.id.weaponlist_name)).setText(wpn);
			((TextView) view.findViewById(R.id.weaponlist_crits)).setText("");
			((TextView) view.findViewById(R.id.weaponlist_tons)).setText("");
			// The two branches differ only in the explanatory text chosen by this equipment id.
			if (witem.get_mechtech_eq_id()!=4) {
				((TextView) view.findViewById(R.id.weaponlist_subtitle1)).setText("Damage/Armor value set directly");
				((TextView) view.findViewById(R.id.weaponlist_subtitle3)).setText("");
			} else  {
				((TextView) view.findViewById(R.id.weaponlist_subtitle1)).setText("Damage value set directly");
				((TextView) view.findViewById(R.id.weaponlist_subtitle3)).setText("Physical Attacks");
			}
		}
	}
	/**
	 * Rebuilds the include-equipment rows inside ll from filteredeq, marking each row with "+".
	 * Each row is tagged with its position. Its delete button reads the tag from its parent,
	 * removes that position and rebuilds the grandparent, which is ll itself. An empty list shows
	 * a single bold-italic placeholder row with every control hidden.
	 */
	public void RefreshFilteredEqTable(LinearLayout ll)	{
		LayoutInflater factory = LayoutInflater.from(getActivity());
		// Clearing first means each call fully mirrors filteredeq, so repeated adds or deletes
		// never leave stale rows.
		ll.removeAllViews();
		if (filteredeq.size()>0) {
			for(Integer i : filteredeq) {
				// Inflated without a parent and then added to ll, so the delete handler's
				// getParent() chain ends at ll.
				View view1 = factory.inflate(R.layout.filter_equipment, null);
				getWeaponElement(i,view1,"+");
				view1.setTag(i);
			    view1.findViewById(R.id.deleteweapon).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The tag set below is the Integer position. It is converted to text and
						// parsed back to feed RemoveFilteredEq.
						Integer tag = Integer.parseInt(((LinearLayout) view.getParent()).getTag().toString());
						RemoveFilteredEq(tag);
						RefreshFilteredEqTable((LinearLayout) view.getParent().getParent());
					}
				});
				ll.addView(view1);

			}
		} else {
			View view1 = factory.inflate(R.layout.filter_equipment, null);
			((TextView) view1.findViewById(R.id.weaponlist_name)).setTypeface(null, Typeface.BOLD_ITALIC);
			((TextView) view1.findViewById(R.id.weaponlist_name)).setText("Equipment list is empty");
			((TextView) view1.findViewById(R.id.weaponlist_crits)).setText("");
			((TextView) view1.findViewById(R.id.weaponlist_tons)).setText("");
			((TextView) view1.findViewById(R.id.weaponlist_subtitle1)).setText("");
			((TextView) view1.findViewById(R.id.weaponlist_subtitle3)).setText("");
			view1.findViewById(R.id.deleteweapon).setVisibility(View.GONE);
			view1.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
			view1.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);

			ll.addView(view1);
		}
	}
	/**
	 * Same as RefreshFilteredEqTable, but for the exclude list filteredeq2, with rows marked "-".
	 */
	public void RefreshFilteredEqTable2(LinearLayout ll)	{
		LayoutInflater factory = LayoutInflater.from(getActivity());
		ll.removeAllViews();
		if (filteredeq2.size()>0) {
			for(Integer i : filteredeq2) {
				View view1 = factory.inflate(R.layout.filter_equipment, null);
				getWeaponElement(i,view1,"-");
				view1.setTag(i);
			    view1.findViewById(R.id.deleteweapon).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The parsed position is removed by value from filteredeq2, and the same
						// container is rebuilt.
						Integer tag = Integer.parseInt(((LinearLayout) view.getParent()).getTag().toString());
						RemoveFilteredEq2(tag);
						RefreshFilteredEqTable2((LinearLayout) view.getParent().getParent());
					}
				});
				ll.addView(view1);

			}
		}	 else {
			View view1 = factory.inflate(R.layout.filter_equipment, null);
			((TextView) view1.findViewById(R.id.weaponlist_name)).setTypeface(null, Typeface.BOLD_ITALIC);
			((TextView) view1.findViewById(R.id.weaponlist_name)).setText("Equipment list is empty");
			((TextView) view1.findViewById(R.id.weaponlist_crits)).setText("");
			((TextView) view1.findViewById(R.id.weaponlist_tons)).setText("");
			((TextView) view1.findViewById(R.id.weaponlist_subtitle1)).setText("");
			((TextView) view1.findViewById(R.id.weaponlist_subtitle3)).setText("");
			view1.findViewById(R.id.deleteweapon).setVisibility(View.GONE);
			view1.findViewById(R.id.weaponlist_logic_plus).setVisibility(View.GONE);
			view1.findViewById(R.id.weaponlist_logic_minus).setVisibility(View.GONE);

			ll.addView(view1);
		}
	}
	/**
	 * Builds the filter dialog and fills every field from stored preferences. Pressing OK
	 * validates the numbers, and if all are valid it builds an AND-joined clause, stores each
	 * field back into preferences and loads the list with that clause. Invalid input leaves the
	 * dialog open with a message. Any failure while building the dialog is reported to the user
	 * instead of crashing.
	 */
	public void GetCustomFilter() {
		try {

			LayoutInflater factory = LayoutInflater.from(getActivity());
			final View filter = factory.inflate(R.layout.mechfilter, null);
			AlertDialog.Builder dialogBuilder = MFCommon.getDialogBuilder(getActivity());
			dialogBuilder.setTitle("Define Filter");
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.favsonly), mf.mfc.get_Preference("filter_favsonly"));
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.source), mf.mfc.get_Preference("filter_source"));
			// Id/name pairs in spinner order. On OK, the selected spinner position indexes this
			// same list to get the source id used in the SQL.
			List sources = DatabaseHandler.getGeneralAdapter_with_ID("SELECT ms.mul_source_id,source_name||\'(\'||REPLACE(ms.source_desc,'&amp;','&')||\')\' as sourcename  FROM mul_sources ms,mul_units_sources mus, mul_units mu WHERE (ms.mul_source_id NOT IN (192)) AND (mu.mf_id>0) AND (mu.mf_type=\'V\') AND (mu.mul_id=mus.mul_id) AND (mus.mul_source_id=ms.mul_source_id) GROUP BY ms.mul_source_id ORDER BY ms.source_name");
			MFDatabaseHelper.SetCustomSpinner_w_Datasource("", filter.findViewById(R.id.sourceid), mf.mfc.get_PreferenceString("filter_sourceid"), sources, getActivity());

			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.era), mf.mfc.get_Preference("filter_era"));
			// Same pattern as sources: the era spinner position later picks the era id from this
			// list.
			List eras = DatabaseHandler.getGeneralAdapter_with_ID("SELECT mul_era_id,mul_era||\' (\'||date_from||\'-\'||date_to||\')\' as mul_eraname FROM mul_eras WHERE mul_era_id not IN (251,12,16) ORDER BY date_from");
			MFDatabaseHelper.SetCustomSpinner_w_Datasource("", filter.findViewById(R.id.eraid), mf.mfc.get_PreferenceString("filter_eraid"), eras, getActivity());
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.introductiondate), mf.mfc.get_Preference("filter_introductiondate"));
			((TextView) filter.findViewById(R.id.introductiondatemin)).setText(mf.mfc.get_PreferenceString("filter_introductiondatemin"));
			((TextView) filter.findViewById(R.id.introductiondatemax)).setText(mf.mfc.get_PreferenceString("filter_introductiondatemax"));

			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.mass), mf.mfc.get_Preference("filter_mass"));
			((TextView) filter.findViewById(R.id.massmin)).setText(mf.mfc.get_PreferenceString("filter_massmin"));
			((TextView) filter.findViewById(R.id.massmax)).setText(mf.mfc.get_PreferenceString("filter_massmax"));
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.rules), mf.mfc.get_Preference("filter_rules"));
			// The spinner position is used on OK: position p becomes the string 'Level p+2' in the
			// rules comparison.
			MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.rulesid), mf.mfc.get_PreferenceString("filter_rulesid"),Arrays.asList(MechCommon.RULESLEVEL), getActivity());
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.techbase), mf.mfc.get_Preference("filter_techbase"));
			// These names are used verbatim as a prefix in the "tech like" clause built on OK.
			List<String> tbs = new ArrayList<>();
			tbs.add("Inner Sphere");
			tbs.add("Clan");
			tbs.add("Mixed Tech");
			MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.techbaseid),mf.mfc.get_PreferenceString("filter_techbaseid"), tbs, getActivity());
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.techdate), mf.mfc.get_Preference("filter_techdate"));
			((TextView) filter.findViewById(R.id.techdatemin)).setText(mf.mfc.get_PreferenceString("filter_techdatemin"));
			((TextView) filter.findViewById(R.id.techdatemax)).setText(mf.mfc.get_PreferenceString("filter_techdatemax"));
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.config),mf.mfc.get_Preference("filter_config"));
			// Config choices come straight from distinct values in the vehicles table. The
			// selected text is matched with LIKE on OK.
			MFDatabaseHelper.SetCustomSpinner_w_Datasource("select config from vehicles group by config;",filter.findViewById(R.id.configid), mf.mfc.get_PreferenceString("filter_configid"), getActivity());

			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.faction), mf.mfc.get_Preference("filter_faction"));
			MFDatabaseHelper.SetCustomSpinner_w_Datasource("SELECT faction FROM factions WHERE (id NOT IN (34)) ORDER BY faction;",filter.findViewById(R.id.factionid),mf.mfc.get_PreferenceString("filter_factionid"), getActivity());
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.availability), mf.mfc.get_Preference("filter_availability"));
			((TextView) filter.findViewById(R.id.available_in)).setText((mf.mfc.get_PreferenceString("filter_available_in")));


			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.bv2), mf.mfc.get_Preference("filter_bv2"));
			((TextView) filter.findViewById(R.id.bv2min)).setText((mf.mfc.get_PreferenceString("filter_bv2min")));
			((TextView) filter.findViewById(R.id.bv2max)).setText((mf.mfc.get_PreferenceString("filter_bv2max")));

			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.bv1), mf.mfc.get_Preference("filter_bv1"));
			((TextView) filter.findViewById(R.id.bv1min)).setText((mf.mfc.get_PreferenceString("filter_bv1min")));
			((TextView) filter.findViewById(R.id.bv1max)).setText((mf.mfc.get_PreferenceString("filter_bv1max")));

			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.cost), mf.mfc.get_Preference("filter_cost"));
			((TextView) filter.findViewById(R.id.costmin)).setText((mf.mfc.get_PreferenceString("filter_costmin")));
			((TextView) filter.findViewById(R.id.costmax)).setText((mf.mfc.get_PreferenceString("filter_costmax")));
			// Relabels the shared walking check box with a vehicle speed name before its stored
			// state is applied. The running and jumping boxes are relabelled the same way below.
			MFDatabaseHelper.SetField_Checkbox(filter.findViewById(R.id.walking), "CRUISING SPEED");
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.walking), mf.mfc.get_Preference("filter_walking"));
			((TextView) filter.findViewById(R.id.walkingmin)).setText((mf.mfc.get_PreferenceString("filter_walkingmin")));
			((TextView) filter.findViewById(R.id.walkingmax)).setText((mf.mfc.get_PreferenceString("filter_walkingmax")));
			MFDatabaseHelper.SetField_Checkbox(filter.findViewById(R.id.running), "FLANKING SPEED");
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.running), mf.mfc.get_Preference("filter_running"));
			((TextView) filter.findViewById(R.id.runningmin)).setText((mf.mfc.get_PreferenceString("filter_runningmin")));
			((TextView) filter.findViewById(R.id.runningmax)).setText((mf.mfc.get_PreferenceString("filter_runningmax")));
			MFDatabaseHelper.SetField_Checkbox(filter.findViewById(R.id.jumping), "JUMPING SPEED");
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.jumping), mf.mfc.get_Preference("filter_jumping"));
			((TextView) filter.findViewById(R.id.jumpingmin)).setText((mf.mfc.get_PreferenceString("filter_jumpingmin")));
			((TextView) filter.findViewById(R.id.jumpingmax)).setText((mf.mfc.get_PreferenceString("filter_jumpingmax")));

			// The armor row is made visible explicitly for this dialog before it is filled.
			filter.findViewById(R.id.armorrow).setVisibility(View.VISIBLE);
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.armor), mf.mfc.get_Preference("filter_armor"));
			// Armor type names for the spinner. On OK, the selected name is turned back into a
			// code with mf.vc.ArmortypeToCode.
			List<String> armortypes = mf.vc.getArmortypes(2, 4, "Tracked");
			MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.armortypeid), mf.mfc.get_PreferenceString("filter_armortypeid"), armortypes, getActivity());
			((TextView) filter.findViewById(R.id.armormin)).setText((mf.mfc.get_PreferenceString("filter_armormin")));
			((TextView) filter.findViewById(R.id.armormax)).setText((mf.mfc.get_PreferenceString("filter_armormax")));

			// Created on first use only, so equipment chosen in an earlier dialog stays listed
			// when the dialog is opened again.
			if (filteredeq == null) {
				filteredeq = new ArrayList<Integer>();
			}
			if (filteredeq2 == null) {
				filteredeq2 = new ArrayList<Integer>();
			}
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.hasequipment), mf.mfc.get_Preference("filter_hasequipment"));
			((RadioButton) filter.findViewById(R.id.haveall)).setChecked(mf.mfc.get_Preference("filter_haveall"));
			((RadioButton) filter.findViewById(R.id.haveany)).setChecked(mf.mfc.get_Preference("filter_haveany"));

			// The spinner is built over allequipments, so its selected position is the same index
			// that AddFilteredEq stores.
			final WeaponListAdapter adapter = new WeaponListAdapter(getActivity(), R.layout.weaponlist_item, allequipments, 2,2);
			((Spinner) filter.findViewById(R.id.hasequipmentid)).setAdapter(adapter);
			filter.findViewById(R.id.addhasequipment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The spinner position is added directly, and the list rows are rebuilt at
					// once to show it.
					Integer tag = ((Spinner) filter.findViewById(R.id.hasequipmentid)).getSelectedItemPosition();
					AddFilteredEq(tag);
					RefreshFilteredEqTable((LinearLayout) filter.findViewById(R.id.hasequipmentlist));
				}
			});
			// Draws the rows for any equipment kept from an earlier dialog, or the empty
			// placeholder.
			RefreshFilteredEqTable((LinearLayout)  filter.findViewById(R.id.hasequipmentlist));
			MFDatabaseHelper.SetCheckbox(filter.findViewById(R.id.hasnotequipment), mf.mfc.get_Preference("filter_hasnotequipment"));

			final WeaponListAdapter adapter2 = new WeaponListAdapter(getActivity(), R.layout.weaponlist_item, allequipments, 2,2);
			((Spinner) filter.findViewById(R.id.hasnotequipmentid)).setAdapter(adapter2);
			filter.findViewById(R.id.addhasnotequipment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Works like the include button, but adds to the exclude list.
					Integer tag = ((Spinner) filter.findViewById(R.id.hasnotequipmentid)).getSelectedItemPosition();
					AddFilteredEq2(tag);
					RefreshFilteredEqTable2((LinearLayout) filter.findViewById(R.id.hasnotequipmentlist));

				}
			});
			RefreshFilteredEqTable2((LinearLayout) filter.findViewById(R.id.hasnotequipmentlist));

			dialogBuilder.setView(filter);
			// Cancel returns the portrait spinner, without animation, to the category in use
			// before the filter was requested.
			dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (mf.screenorientation.contains("port"))
						((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(oldselectedcat,false);
				}
			});
			// An empty handler still makes the dialog create a positive button. The real handler
			// is attached to that button after show().
			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			final AlertDialog dial = dialogBuilder.create();
			// The dialog must be shown before getButton, which returns the button only after the
			// dialog has been created and shown.
			dial.show();
			dial.setOnDismissListener (new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
// validate entered values
			dial.getButton(dial.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String s = "";
					boolean isok = true;
					// Defaults stand in for blank fields during the range checks. The SQL only
					// uses a bound when its text field is non-empty, so these defaults never
					// appear in the query. afrom starts at 2000 when the availability year is
					// blank.
					int massmin = 0, massmax = 9999999, techdatemin = 0, techdatemax = 9999, introdatemin = 0, introdatemax = 9999, bv2min = 0, bv2max = 9999, walkingmin = 0, walkingmax = 50, runningmin = 0, runningmax = 50, jumpingmin = 0, jumpingmax = 50, costmin = 0, costmax = 999999999, bv1min = 0, bv1max = 9999, armormin = 0, armormax = 50000,afrom=2000;
					if (((TextView) filter.findViewById(R.id.massmin)).getText().length() > 0) {
						try {
							massmin = Integer.parseInt(((TextView) filter.findViewById(R.id.massmin)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMinimum tonnage invalid";
						}
					}
					if (((TextView) filter.findViewById(R.id.massmax)).getText().length() > 0) {
						try {
							massmax = Integer.parseInt(((TextView) filter.findViewById(R.id.massmax)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMaximum tonnage invalid";
						}
					}
					// For example, a minimum of 50 and a maximum of 20 tons fails here even if
					// each number parsed.
					if (massmin>massmax) {
						isok = false;
						s += "\nMinimum tonnage is larger than maximum";
					}
					if (massmin<0) {
						isok = false;
						s += "\nMinimum tonnage cannot be smaller than 0";
					}
					if (((TextView) filter.findViewById(R.id.techdatemin)).getText().length() > 0) {
						try {
							techdatemin = Integer.parseInt(((TextView) filter.findViewById(R.id.techdatemin)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMinimum date invalid";
						}
					}
					if (((TextView) filter.findViewById(R.id.techdatemax)).getText().length() > 0) {
						try {
							techdatemax = Integer.parseInt(((TextView) filter.findViewById(R.id.techdatemax)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMaximum date invalid";
						}
					}
					// Each pair is only compared after both sides are parsed. A blank side keeps
					// its default, so 0 to 9999 always passes.
					if (techdatemin>techdatemax) {
						isok = false;
						s += "\nMinimum date is larger than maximum";
					}
					if (((TextView) filter.findViewById(R.id.introductiondatemin)).getText().length() > 0) {
						try {
							introdatemin = Integer.parseInt(((TextView) filter.findViewById(R.id.introductiondatemin)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMinimum date invalid";
						}
					}
					if (((TextView) filter.findViewById(R.id.introductiondatemax)).getText().length() > 0) {
						try {
							introdatemax = Integer.parseInt(((TextView) filter.findViewById(R.id.introductiondatemax)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMaximum date invalid";
						}
					}
					if (introdatemin>introdatemax) {
						isok = false;
						s += "\nMinimum date is larger than maximum";
					}
					// Availability is checked only when its box is ticked. A blank year keeps
					// afrom at 2000, which fails the 2571 to 3199 check. For example, 3050 with
					// blank introduction bounds passes both checks.
					if (((CheckBox) filter.findViewById(R.id.availability)).isChecked()) {
						if (((TextView) filter.findViewById(R.id.available_in)).getText().length() > 0) {
							try {
								afrom = Integer.parseInt(((TextView) filter.findViewById(R.id.available_in)).getText().toString());
							} catch (Exception e) {
								isok = false;
								s += "\nAvailability date invalid";
							}
						}
						if ((afrom<introdatemin) || (afrom>introdatemax)) {
							isok = false;
							s += "\nAvailability cannot be outside introduction range";
						}
						if ((afrom<2571) || (afrom>3199)) {
							isok = false;
							s += "\nAvailability cannot be earlier than 2571 or later than 3199";
						}
					}
					if (((TextView) filter.findViewById(R.id.bv1min)).getText().length() > 0) {
						try {
							bv1min = Integer.parseInt(((TextView) filter.findViewById(R.id.bv1min)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMinimum BV1 invalid";
						}
					}
					if (((TextView) filter.findViewById(R.id.bv1max)).getText().length() > 0) {
						try {
							bv1max = Integer.parseInt(((TextView) filter.findViewById(R.id.bv1max)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMaximum BV1 invalid";
						}
					}
					if (bv1min>bv1max) {
						isok = false;
						s += "\nMinimum BV1 is larger than maximum";
					}

					if (((TextView) filter.findViewById(R.id.bv2min)).getText().length() > 0) {
						try {
							bv2min = Integer.parseInt(((TextView) filter.findViewById(R.id.bv2min)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMinimum BV2 invalid";
						}
					}
					if (((TextView) filter.findViewById(R.id.bv2max)).getText().length() > 0) {
						try {
							bv2max = Integer.parseInt(((TextView) filter.findViewById(R.id.bv2max)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMaximum BV2 invalid";
						}
					}
					if (bv2min>bv2max) {
						isok = false;
						s += "\nMinimum BV2 is larger than maximum";
					}
					if (((TextView) filter.findViewById(R.id.costmin)).getText().length() > 0) {
						try {
							costmin = Integer.parseInt(((TextView) filter.findViewById(R.id.costmin)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMinimum cost invalid";
						}
					}
					if (((TextView) filter.findViewById(R.id.costmax)).getText().length() > 0) {
						try {
							costmax = Integer.parseInt(((TextView) filter.findViewById(R.id.costmax)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMaximum cost invalid";
						}
					}
					if (costmin>costmax) {
						isok = false;
						s += "\nMinimum cost is larger than maximum";
					}
					if (((TextView) filter.findViewById(R.id.walkingmin)).getText().length() > 0) {
						try {
							walkingmin = Integer.parseInt(((TextView) filter.findViewById(R.id.walkingmin)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMinimum cruise invalid";
						}
					}
					if (((TextView) filter.findViewById(R.id.walkingmax)).getText().length() > 0) {
						try {
							walkingmax = Integer.parseInt(((TextView) filter.findViewById(R.id.walkingmax)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMaximum cruise invalid";
						}
					}
					if (walkingmin>walkingmax) {
						isok = false;
						s += "\nMinimum cruise is larger than maximum";
					}
					if (((TextView) filter.findViewById(R.id.runningmin)).getText().length() > 0) {
						try {
							runningmin = Integer.parseInt(((TextView) filter.findViewById(R.id.runningmin)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMinimum flank invalid";
						}
					}
					if (((TextView) filter.findViewById(R.id.runningmax)).getText().length() > 0) {
						try {
							runningmax = Integer.parseInt(((TextView) filter.findViewById(R.id.runningmax)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMaximum flank invalid";
						}
					}
					if (runningmin>runningmax) {
						isok = false;
						s += "\nMinimum flank is larger than maximum";
					}
					if (((TextView) filter.findViewById(R.id.jumpingmin)).getText().length() > 0) {
						try {
							jumpingmin = Integer.parseInt(((TextView) filter.findViewById(R.id.jumpingmin)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMinimum jump invalid";
						}
					}
					if (((TextView) filter.findViewById(R.id.jumpingmax)).getText().length() > 0) {
						try {
							jumpingmax = Integer.parseInt(((TextView) filter.findViewById(R.id.jumpingmax)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMaximum jump invalid";
						}
					}
					if (jumpingmin>jumpingmax) {
						isok = false;
						s += "\nMinimum jump is larger than maximum";
					}
					if (((TextView) filter.findViewById(R.id.armormin)).getText().length() > 0) {
						try {
							armormin = Integer.parseInt(((TextView) filter.findViewById(R.id.armormin)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMinimum armor invalid";
						}
					}
					if (((TextView) filter.findViewById(R.id.armormax)).getText().length() > 0) {
						try {
							armormax = Integer.parseInt(((TextView) filter.findViewById(R.id.armormax)).getText().toString());
						} catch (Exception e) {
							isok = false;
							s += "\nMaximum armor invalid";
						}
					}
					if (armormin>armormax) {
						isok = false;
						s += "\nMinimum armor is larger than maximum";
					}
					// A ticked equipment filter with an empty list is rejected, because it would
					// produce an empty id list.
					if ((filteredeq.size()==0) && (((CheckBox) filter.findViewById(R.id.hasequipment)).isChecked())) {
						isok = false;
						s += "\nEquipment filter selected but no equipment was added to list";
					}

					if  ((filteredeq2.size()==0)  && ((CheckBox) filter.findViewById(R.id.hasnotequipment)).isChecked()) {
						isok = false;
						s += "\nEquipment exclusion filter  selected but no equipment was added to list";
					}

					// With the include filter on, one of the two logic radios must be chosen,
					// because it decides the any-or-all flag passed to getUnitsWithEquipment.
					if  (((CheckBox) filter.findViewById(R.id.hasequipment)).isChecked()) {
						if ((!((RadioButton) filter.findViewById(R.id.haveall)).isChecked())  && (!((RadioButton) filter.findViewById(R.id.haveany)).isChecked() )) {
							isok = false;
							s += "\nEquipment filter logic must be defined";
						}
					}
					// Every clause added below starts with the five characters " AND " or " and ".
					// The leading joiner is stripped once at the end.
					if (isok) {
						String whr = "";
						// Favourites are comma-joined; for example, ["3","7"] becomes ",3,7" and
						// then "3,7". With no favourites, nothing is added even when the box is
						// ticked.
						if (((CheckBox) filter.findViewById(R.id.favsonly)).isChecked()) {
							List<String> favs = mf.mff.getVFavourites();
							if (favs != null)
							if (favs.size() > 0) {
								String vals = "";
								for (String val : favs) {
									vals += "," + val;
								}
								if (vals.length() > 0)
									vals = vals.substring(1);
								whr += " AND (id IN (" + vals + "))";
							}
						}
						mf.mfc.set_Preference("filter_favsonly", ((CheckBox) filter.findViewById(R.id.favsonly)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.source)).isChecked()) {
							// The source id comes from the pair at the spinner's selected
							// position, not from the displayed text.
							whr += " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_sources ms,mul_units_sources mus WHERE mu.mf_type = 'V' AND mu.mul_id = mus.mul_id AND mus.mul_source_id = ms.mul_source_id AND ms.mul_source_id = "+((IdValuePair)sources.get((((Spinner) filter.findViewById(R.id.sourceid)).getSelectedItemPosition()))).getId() +"))";
						}
						// Field values are stored even when their box is unticked, so the dialog
						// reopens with the same entries.
						mf.mfc.set_PreferenceString("filter_sourceid",((Spinner) filter.findViewById(R.id.sourceid)).getSelectedItem().toString());
						mf.mfc.set_Preference("filter_source",((CheckBox) filter.findViewById(R.id.source)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.era)).isChecked()) {
							whr += " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_eras me,mul_units_eras mue WHERE mu.mf_type = 'V' AND mu.mul_id = mue.mul_id AND mue.mul_era_id = me.mul_era_id AND me.mul_era_id = "+((IdValuePair)eras.get((((Spinner) filter.findViewById(R.id.eraid)).getSelectedItemPosition()))).getId() +"))";
						}
						mf.mfc.set_PreferenceString("filter_eraid",((Spinner) filter.findViewById(R.id.eraid)).getSelectedItem().toString());
						mf.mfc.set_Preference("filter_era",((CheckBox) filter.findViewById(R.id.era)).isChecked());
						// Each introduction bound adds its own subquery only when its text field
						// is non-empty. Both can appear together.
						if (((CheckBox) filter.findViewById(R.id.introductiondate)).isChecked()) {
							if (((TextView) filter.findViewById(R.id.introductiondatemin)).getText().length() > 0) {
								whr += " AND (id IN (SELECT mu.mf_id FROM mul_units mu WHERE mu.mf_type = 'V' AND mu.intro >= "+introdatemin+"))";
							}
							if (((TextView) filter.findViewById(R.id.introductiondatemax)).getText().length() > 0) {
								whr += " AND (id IN (SELECT mu.mf_id FROM mul_units mu WHERE mu.mf_type = 'V' AND mu.intro <= "+introdatemax+"))";
							}

						}
						mf.mfc.set_PreferenceString("filter_introductiondatemin",((TextView) filter.findViewById(R.id.introductiondatemin)).getText().toString());
						mf.mfc.set_PreferenceString("filter_introductiondatemax",((TextView) filter.findViewById(R.id.introductiondatemax)).getText().toString());
						mf.mfc.set_Preference("filter_introductiondate", ((CheckBox) filter.findViewById(R.id.introductiondate)).isChecked());

						// Only non-empty bounds are added. A ticked box with both fields blank
						// adds no mass clause.
						if (((CheckBox) filter.findViewById(R.id.mass)).isChecked()) {
							if (((TextView) filter.findViewById(R.id.massmin)).getText().length() > 0) {
								whr += " and (mass>=" + massmin + ")";
							}
							if (((TextView) filter.findViewById(R.id.massmax)).getText().length() > 0) {
								whr += " and (mass<=" + massmax + ")";
							}
						}
						mf.mfc.set_PreferenceString("filter_massmin",((TextView) filter.findViewById(R.id.massmin)).getText().toString());
						mf.mfc.set_PreferenceString("filter_massmax",((TextView) filter.findViewById(R.id.massmax)).getText().toString());
						mf.mfc.set_Preference("filter_mass",((CheckBox) filter.findViewById(R.id.mass)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.rules)).isChecked()) {
							// This is a text comparison against 'Level n'. For example, spinner
							// position 0 gives rules<'Level 2' and position 1 gives rules<'Level
							// 3'.
							whr += " AND (rules<\'Level "+Integer.toString(((Spinner) filter.findViewById(R.id.rulesid)).getSelectedItemPosition()+2)+"\')";
						}
						mf.mfc.set_PreferenceString("filter_rulesid",((Spinner) filter.findViewById(R.id.rulesid)).getSelectedItem().toString());
						mf.mfc.set_Preference("filter_rules",((CheckBox)filter.findViewById(R.id.rules)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.techbase)).isChecked()) {
							// The tech base name is used as a prefix match, so "Clan" matches any
							// tech value starting with it.
							whr += " and (tech like '" + ((Spinner) filter.findViewById(R.id.techbaseid)).getSelectedItem().toString() + "%')";
						}
						mf.mfc.set_PreferenceString("filter_techbaseid",((Spinner) filter.findViewById(R.id.techbaseid)).getSelectedItem().toString());
						mf.mfc.set_Preference("filter_techbase",((CheckBox)filter.findViewById(R.id.techbase)).isChecked());
						if (((CheckBox) filter.findViewById(R.id.techdate)).isChecked()) {
							if (((TextView) filter.findViewById(R.id.techdatemin)).getText().length() > 0) {
								// The year is taken from the last four characters of tech. For
								// example, a value ending in "3050" compares as 3050.
								whr += " and (round(substr(tech,-4))>=" + techdatemin + ")";
							}
							if (((TextView) filter.findViewById(R.id.techdatemax)).getText().length() > 0) {
								whr += " and (round(substr(tech,-4))<=" + techdatemax + ")";
							}
						}
						mf.mfc.set_PreferenceString("filter_techdatemin",((TextView) filter.findViewById(R.id.techdatemin)).getText().toString());
						mf.mfc.set_PreferenceString("filter_techdatemax",((TextView) filter.findViewById(R.id.techdatemax)).getText().toString());

						mf.mfc.set_Preference("filter_techdate", ((CheckBox) filter.findViewById(R.id.techdate)).isChecked());
						if (((CheckBox) filter.findViewById(R.id.config)).isChecked()) {
							whr += " and (config like '%" + (((Spinner) filter.findViewById(R.id.configid)).getSelectedItem()).toString() + "%')";
						}
						mf.mfc.set_PreferenceString("filter_configid",((Spinner) filter.findViewById(R.id.configid)).getSelectedItem().toString());
						mf.mfc.set_Preference("filter_config",((CheckBox) filter.findViewById(R.id.config)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.faction)).isChecked()) {
							// Units are matched by faction name through the unit, faction link and
							// faction tables. GROUP BY keeps each unit id once.
							whr += " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_units_factions muf,mul_factions mf,factions f WHERE " +
									"(mu.mf_type = 'V') AND (mu.mul_id = muf.mul_unit_id) AND (muf.mul_faction_id = mf.mul_faction_id) " +
									"AND (f.id = mf.mf_faction_id) AND (f.faction = \'"+(((Spinner) filter.findViewById(R.id.factionid)).getSelectedItem()).toString()+"\') GROUP BY mu.mf_id))";

						}
						mf.mfc.set_PreferenceString("filter_factionid",((Spinner) filter.findViewById(R.id.factionid)).getSelectedItem().toString());
						mf.mfc.set_Preference("filter_faction",((CheckBox) filter.findViewById(R.id.faction)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.availability)).isChecked()) {
							// The raw year text is placed in the SQL. It has already passed the
							// integer check above, because the box is ticked.
							String  a1= ((EditText) filter.findViewById(R.id.available_in)).getText().toString();
							whr += " AND (id IN (SELECT mu.mf_id FROM mul_units mu,mul_units_factions muf,mul_eras me WHERE (mu.mf_type = 'V') AND (mu.mul_id = muf.mul_unit_id) AND (muf.mul_era_id = me.mul_era_id) AND (muf.mul_faction_id <>3) AND ("+a1+" BETWEEN me.date_from AND  me.date_to)  AND ( (LENGTH(mu.intro)<1) OR ((mu.intro>0) AND (mu.intro<="+a1+")) )" +
									"GROUP BY mu.mf_id))";
						}
						mf.mfc.set_PreferenceString("filter_available_in",((TextView) filter.findViewById(R.id.available_in)).getText().toString());
						mf.mfc.set_Preference("filter_availability",((CheckBox) filter.findViewById(R.id.availability)).isChecked());
						if (((CheckBox) filter.findViewById(R.id.bv2)).isChecked()) {
							if (((TextView) filter.findViewById(R.id.bv2min)).getText().length() > 0) {
								whr += " and (bv2>=" + bv2min + ")";
							}
							if (((TextView) filter.findViewById(R.id.bv2max)).getText().length() > 0) {
								whr += " and (bv2<=" + bv2max + ")";
							}
						}
						mf.mfc.set_PreferenceString("filter_bv2min",((TextView) filter.findViewById(R.id.bv2min)).getText().toString());
						mf.mfc.set_PreferenceString("filter_bv2max",((TextView) filter.findViewById(R.id.bv2max)).getText().toString());
						mf.mfc.set_Preference("filter_bv2",((CheckBox) filter.findViewById(R.id.bv2)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.bv1)).isChecked()) {
							if (((TextView) filter.findViewById(R.id.bv1min)).getText().length() > 0) {
								whr += " and (bv>=" + bv1min + ")";
							}
							if (((TextView) filter.findViewById(R.id.bv1max)).getText().length() > 0) {
								whr += " and (bv<=" + bv1max + ")";
							}
						}
						mf.mfc.set_PreferenceString("filter_bv1min",((TextView) filter.findViewById(R.id.bv1min)).getText().toString());
						mf.mfc.set_PreferenceString("filter_bv1max",((TextView) filter.findViewById(R.id.bv1max)).getText().toString());
						mf.mfc.set_Preference("filter_bv1",((CheckBox) filter.findViewById(R.id.bv1)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.cost)).isChecked()) {
							if (((TextView) filter.findViewById(R.id.costmin)).getText().length() > 0) {
								whr += " and (cost>=" + costmin + ")";
							}
							if (((TextView) filter.findViewById(R.id.costmax)).getText().length() > 0) {
								whr += " and (cost<=" + costmax + ")";
							}
						}
						mf.mfc.set_PreferenceString("filter_costmin",((TextView) filter.findViewById(R.id.costmin)).getText().toString());
						mf.mfc.set_PreferenceString("filter_costmax",((TextView) filter.findViewById(R.id.costmax)).getText().toString());
						mf.mfc.set_Preference("filter_cost",((CheckBox) filter.findViewById(R.id.cost)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.walking)).isChecked()) {
							if (((TextView) filter.findViewById(R.id.walkingmin)).getText().length() > 0) {
								// Speeds are cast to INTEGER so the bounds compare numerically
								// rather than as text.
								whr += " and (CAST(walking as INTEGER)>=" + walkingmin + ")";
							}
							if (((TextView) filter.findViewById(R.id.walkingmax)).getText().length() > 0) {
								whr += " and (CAST(walking as INTEGER)<=" + walkingmax + ")";
							}
						}
						mf.mfc.set_PreferenceString("filter_walkingmin",((TextView) filter.findViewById(R.id.walkingmin)).getText().toString());
						mf.mfc.set_PreferenceString("filter_walkingmax",((TextView) filter.findViewById(R.id.walkingmax)).getText().toString());
						mf.mfc.set_Preference("filter_walking",((CheckBox) filter.findViewById(R.id.walking)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.running)).isChecked()) {
							if (((TextView) filter.findViewById(R.id.runningmin)).getText().length() > 0) {
								whr += " and (CAST(running as INTEGER)>=" + runningmin + ")";
							}
							if (((TextView) filter.findViewById(R.id.runningmax)).getText().length() > 0) {
								whr += " and (CAST(running as INTEGER)<=" + runningmax + ")";
							}
						}
						mf.mfc.set_PreferenceString("filter_runningmin",((TextView) filter.findViewById(R.id.runningmin)).getText().toString());
						mf.mfc.set_PreferenceString("filter_runningmax",((TextView) filter.findViewById(R.id.runningmax)).getText().toString());
						mf.mfc.set_Preference("filter_running",((CheckBox) filter.findViewById(R.id.running)).isChecked());


						if (((CheckBox) filter.findViewById(R.id.jumping)).isChecked()) {
							if (((TextView) filter.findViewById(R.id.jumpingmin)).getText().length() > 0) {
								whr += " and (CAST(jumping as INTEGER)>=" + jumpingmin + ")";
							}
							if (((TextView) filter.findViewById(R.id.jumpingmax)).getText().length() > 0) {
								whr += " and (CAST(jumping as INTEGER)<=" + jumpingmax + ")";
							}
						}
						mf.mfc.set_PreferenceString("filter_jumpingmin",((TextView) filter.findViewById(R.id.jumpingmin)).getText().toString());
						mf.mfc.set_PreferenceString("filter_jumpingmax",((TextView) filter.findViewById(R.id.jumpingmax)).getText().toString());
						mf.mfc.set_Preference("filter_jumping",((CheckBox) filter.findViewById(R.id.jumping)).isChecked());

						if (((CheckBox) filter.findViewById(R.id.armor)).isChecked()) {


							// A ticked armor box always adds the armor-type prefix match. The
							// point bounds are added only when filled in.
							whr += " and (armor_type like '" + mf.vc.ArmortypeToCode(((Spinner) filter.findViewById(R.id.armortypeid)).getSelectedItem().toString()) + "%')";
							if (((TextView) filter.findViewById(R.id.armormin)).getText().length() > 0) {
								whr += " and (CAST(armor_points as INTEGER)>=" + armormin + ")";
							}
							if (((TextView) filter.findViewById(R.id.armormax)).getText().length() > 0) {
								whr += " and (CAST(armor_points as INTEGER)<=" + armormax + ")";
							}
						}
						mf.mfc.set_PreferenceString("filter_armortypeid",((Spinner) filter.findViewById(R.id.armortypeid)).getSelectedItem().toString());
						mf.mfc.set_PreferenceString("filter_armormin",((TextView) filter.findViewById(R.id.armormin)).getText().toString());
						mf.mfc.set_PreferenceString("filter_armormax",((TextView) filter.findViewById(R.id.armormax)).getText().toString());
						mf.mfc.set_Preference("filter_armor",((CheckBox) filter.findViewById(R.id.armor)).isChecked());

						// Equipment ids (fs) go to the query, while the positions (fs2) are stored
						// in preferences. The haveany radio makes the any-or-all flag true. The
						// returned unit ids become an "id in (...)" clause.
						if  (((CheckBox) filter.findViewById(R.id.hasequipment)).isChecked())
							try {
								String fs = "",fs2="";
								for (Integer f : filteredeq) {
									fs += "," + Integer.toString(allequipments.get(f).get_id());
									fs2 += "," + Integer.toString(f);
								}
								if (fs.length() > 0) {
									fs = fs.substring(1);
									fs2 = fs2.substring(1);
								}

								boolean a;
								a=( ((RadioButton) filter.findViewById(R.id.haveany)).isChecked());
								inclusionlist = mf.db.getUnitsWithEquipment(fs,"V",a);
								whr +=" and (id in ("+MFCommon.str_join(",",inclusionlist)+"))";
								mf.mfc.set_PreferenceString("filter_hasequipmentids",fs2);
							} catch (Exception e) {
								inclusionlist.clear();
							}

						// Exclusion always asks for units having any of the listed equipment.
						// Those unit ids are then kept out with "id not in (...)".
						if  (((CheckBox) filter.findViewById(R.id.hasnotequipment)).isChecked())
							try {
								String eqids = "",eqids2="";
								for (Integer c : filteredeq2) {
									eqids += "," +Integer.toString(allequipments.get(c).get_id());
									eqids2 += ","+Integer.toString(c);
								}
								if (eqids.length() > 0) {
									eqids = eqids.substring(1);
									eqids2 = eqids2.substring(1);
								}
								exclusionlist = mf.db.getUnitsWithEquipment(eqids,"V",true);
								whr +=" and (id not in ("+MFCommon.str_join(",",exclusionlist)+"))";
								mf.mfc.set_PreferenceString("filter_hasnotequipmentids",eqids2);
							} catch (Exception e) {
								exclusionlist.clear();
							}

						mf.mfc.set_Preference("filter_hasequipment",((CheckBox) filter.findViewById(R.id.hasequipment)).isChecked());
						mf.mfc.set_Preference("filter_hasnotequipment",((CheckBox) filter.findViewById(R.id.hasnotequipment)).isChecked());
						mf.mfc.set_Preference("filter_haveall",((RadioButton) filter.findViewById(R.id.haveall)).isChecked());
						mf.mfc.set_Preference("filter_haveany",((RadioButton) filter.findViewById(R.id.haveany)).isChecked());
						// Removes the first five characters, the joiner of the first clause. For
						// example, " and (mass>=20)" becomes "(mass>=20)", and an empty clause is
						// passed as is.
						String selectedfilter = "";
						if (whr.length() > 3)
							selectedfilter = whr.substring(5);
						else
							selectedfilter = whr;
						RefreshVehiclelist(selectedfilter);
						// In portrait, the spinner is hidden behind the placeholder so that the
						// list is clearly marked as a filter result, and the spinner is moved
						// without animation.
						if (mf.screenorientation.contains("port")) {
							((Spinner) myrootview.findViewById(R.id.source_spinner)).setVisibility(View.GONE);
							myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);
							((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(3,false);
						}

						dial.dismiss();
					} else {
						// Every failed check has added its own line to s, so the user sees all
						// problems at once while the dialog stays open.
						mf.mfc.NotifyUser(s);
					}

				}
			});
		} catch (Exception e) {
			MFCommon.NotifyUser("FATAL: Cannot show Filter Builder:",getActivity());
			e.printStackTrace();
		}
	}
	/**
	 * Hands the Alpha Strike filter dialog to the battletech fragment's card object when one
	 * exists. Otherwise nothing happens. Its callback loads the returned clause and, in portrait,
	 * shows the placeholder instead of the spinner, as the custom filter does.
	 */
	public void GetASFilter(){
		if (mf.battletechfragment.ascard != null) {
			mf.battletechfragment.ascard.GetASFilter(getActivity(), mf.mfc,"vehicles",-1,-1, new AlphaStrikeCommon.FilterResponse() {
				@Override
				public void HandleResponse(boolean isok, String filter) {
					RefreshVehiclelist(filter);
					if (mf.screenorientation.contains("port")) {
						myrootview.findViewById(R.id.source_spinner).setVisibility(View.GONE);
						myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);
						((Spinner) myrootview.findViewById(R.id.source_spinner)).setSelection(3, false);
					}


				}
			});
		}

	}

	/**
	 * Transient because the fragment implements Serializable and the mediator holds views. It is
	 * rebuilt on every onViewCreated.
	 */
	transient TabLayoutMediator tabMediator;

	/**
	 * Links the activity's TabLayout to its ViewPager2, with titles taken from the sections pager
	 * adapter. Any earlier mediator is detached first, so a recreated view does not leave two
	 * mediators on the same TabLayout. Nothing happens if the activity has no tab layout.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);

		if (tabLayout != null) {
			if (tabMediator != null) tabMediator.detach();
			tabMediator = new TabLayoutMediator(tabLayout, (ViewPager2) getActivity().findViewById(R.id.pager), true, new TabLayoutMediator.TabConfigurationStrategy() {
				@Override
				public void onConfigureTab( TabLayout.Tab tab, int position) {
					tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
				}
			});
			tabMediator.attach();
		}


	}
}

/*
 * Lists planets, either by a chosen category or by a name search, in a `FastSearchListView` backed
 * by the shared `allplanets` list. A category pick (a spinner in portrait, a list otherwise) goes
 * through `SelectCat`, which takes that category's where-clause. A search goes through `DoSearch`,
 * which builds a LIKE clause. Both end in `RefreshPlanetlist`, which queries the database and
 * refills `allplanets` in place. `selectedcat`, `select_type` ("list" or "src") and `lastwhr` are
 * saved across recreation and decide which list is rebuilt. Tapping a row hands the planet id to
 * the host `MFPlanet` activity.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

public class PlanetBrowseFragment extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;
	View myrootview;
	/**
	 * The where-clause most recently chosen by a category or a search; `lastwhr` is the clause
	 * last actually loaded.
	 */
	String whr = "";
	MFPlanet mf;
	DatabaseHandler db;
	FastSearchListView listView;
	List<planetcategory> planetcats;
	int selectedcat;
	int selectedposition;
	/**
	 * "list" after a category pick or a cleared search, "src" after `DoSearch`. On restore, "src"
	 * reloads `lastwhr` instead of reselecting the category.
	 */
	String select_type;
	boolean alreadyselected;
	SimpleAdapter sa;
	MyPlanetAdapter sa2;
	List<Planet> allplanets;
	List<Planet> tempplanets;
	String lastwhr;
	EditText filterText;
	TabLayoutMediator mediator;

	public PlanetBrowseFragment() {
	}

	public static final String ARG_SECTION_NUMBER = "section_number";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _rootview, Bundle _savedbundle) {
		View rootView = _inflater.inflate(R.layout.planetbrowse, _rootview, false);
		myrootview = rootView;
		alreadyselected = false;
		// The host activity must be `MFPlanet`, or this cast throws `ClassCastException`; the
		// database handle and helpers all come from it.
		mf = (MFPlanet) getActivity();
		mf.mfc.setBG(myrootview);
		listView = (FastSearchListView) rootView.findViewById(R.id.mechlist);
		final AutoCompleteTextView actextView = (AutoCompleteTextView) rootView.findViewById(R.id.searchbox);
		db = mf.db;

		// A fresh start has no selection (position -1); a recreation takes back the four values
		// written in `onSaveInstanceState`.
		if (_savedbundle == null) {
			selectedcat = 0;
			selectedposition = -1;
			select_type = "";
			lastwhr = "";
		} else {
			selectedcat = _savedbundle.getInt("selectedcat");
			selectedposition = _savedbundle.getInt("selectedposition");
			select_type = _savedbundle.getString("select_type");
			lastwhr = _savedbundle.getString("lastwhr");

		}
		planetcats = db.getPlanetCats();
		List<String> categories = new ArrayList<>();
		for (int i = 0; i < planetcats.size(); i++) {
			categories.add(planetcats.get(i).getCatname());
		}

		if (mf.screenorientation.contains("port")) {
			final Spinner spinner = (Spinner) rootView.findViewById(R.id.source_spinner);
			PlanetCatAdapter cadapter = new PlanetCatAdapter(getActivity(), R.layout.spinner_item, categories, 0);
			cadapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

			spinner.setAdapter(cadapter);
			// attach the listener after layout so the initial selection does not fire it
			spinner.post(new Runnable() {
				@Override
				public void run() {
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Reads the position back from the spinner itself, then loads that
							// category. The search box is cleared so it does not suggest a search
							// is still active.
							position = parent.getSelectedItemPosition();
							SelectCat(position);
							select_type = "list";
							actextView.setText("");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
			});
		} else {
			final ListView tmplist = rootView.findViewById(R.id.source_listview);

			tmplist.setAdapter(new PlanetCatAdapter(getActivity(), R.layout.spinner_item, categories, 1));


			tmplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SelectCat(position);
					select_type = "list";
					actextView.setText("");

				}
			});

		}
		// The adapter keeps a reference to this exact list object, so `RefreshPlanetlist` must
		// clear and refill it rather than assign a new list.
		allplanets = new ArrayList<>();
		allplanets.clear();
		sa2 = new MyPlanetAdapter(getActivity(), R.layout.planetlist_item, allplanets);
		listView.setAdapter(sa2);

		listView.setTextFilterEnabled(true);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
				selectedposition = i;
				// Row index i is used directly on `allplanets`, which holds because the adapter
				// shows that same list in order.
				mf.ShowPlanet(allplanets.get(i).get_id(), i);
			}
		});
		// Suggestions come from `db.getPlanetNames` with `whr` as it stands while the view is
		// built (empty on a fresh fragment), and are not refreshed later.
		ArrayAdapter<String> aadapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				db.getPlanetNames(whr));
		actextView.setAdapter(aadapter2);
		actextView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter runs the search; returning true consumes it, and
				// the key-up event falls through.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String myquery = actextView.getText().toString().toLowerCase();
					DoSearch(myquery);
					return true;
				}
				return false;
			}
		});
		actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME "send" action is handled; other editor actions return false and get
				// the default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String myquery = v.getText().toString().toLowerCase();
					DoSearch(myquery);
					handled = true;
				}
				return handled;
			}
		});

		rootView.findViewById(R.id.clearsearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actextView.setText("");
				select_type = "list";
				// Clearing the search reloads the category chosen last, so the list returns to
				// what the picker shows.
				SelectCat(selectedcat);

			}
		});
		rootView.findViewById(R.id.dosearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String myquery = actextView.getText().toString().toLowerCase();
				DoSearch(myquery);

			}
		});

		// After recreation, a search whose clause was recorded is replayed exactly. Otherwise the
		// saved category is loaded again.
		if (_savedbundle != null) {
			if (select_type.equals("src") && (lastwhr != null)) {
				RefreshPlanetlist(lastwhr);
			} else {

				if (!alreadyselected) {
					SelectCat(selectedcat);
				}
			}
		}
		if (_savedbundle == null) {

			// The default category is index 0, or index 2 when the host's `constraint` is 2. The
			// spinner is moved to the same index so the picker matches the loaded list.
			int tmparid = 0;
			if (mf.constraint == 2) {
				tmparid = 2 ;
			}
			SelectCat(tmparid);
			if (mf.screenorientation.contains("port")) {
				Spinner spinner = (Spinner) rootView.findViewById(R.id.source_spinner);
				spinner.setSelection(tmparid);
			}
		}
		return rootView;

	}

	public void DoSearch(String myquery) {
		// An empty query leaves the list unchanged, but still hides the keyboard and marks the
		// mode as "src". For example, "o'neil" gives "(lower(planet) like '%o''neil%')". Callers
		// lowercase the text first to match `lower(planet)`.
		if (myquery.length() > 0) {

			// escape quotes so the search text stays inside the SQL literal
			whr = "(lower(planet) like '%" + myquery.replace("'", "''") + "%')";
			RefreshPlanetlist(whr);
		}

		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard if it is showing.
		inputMethodManager.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
		select_type = "src";
	}

	@Override
	public void onSaveInstanceState(Bundle _savebundle) {
		super.onSaveInstanceState(_savebundle);
		try {

			// These keys must match the ones read back in `onCreateView`.
			_savebundle.putInt("selectedcat", selectedcat);
			_savebundle.putInt("selectedposition", selectedposition);
			_savebundle.putString("select_type", select_type);
			_savebundle.putString("lastwhr", lastwhr);
		} catch (Exception e) {
			Log.e("saveoninstancestate", e.getMessage());
		}

	}

	/**
	 * `selectedcat` changes even for a "nosrc" category, but then no query runs and the list keeps
	 * its previous contents. Position must be a valid index into `planetcats`.
	 */
	public void SelectCat(int position) {
		selectedcat = position;
		alreadyselected = true;
		whr = planetcats.get(position).getWhr();
		if (!whr.equals("nosrc")) {
			RefreshPlanetlist(whr);
		}
	}

	/**
	 * `runOnUiThread` runs the block at once when called from the UI thread, so the query and list
	 * refill happen there. The progress bar is shown before it starts.
	 */
	public void RefreshPlanetlist(final String mywhr) {
		myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					listView.setVisibility(View.GONE);
					allplanets.clear();
					// `lastwhr` is updated only after `getPlanet` returns. If it throws,
					// `allplanets` is already cleared and the outer catch just restores the views.
					tempplanets = db.getPlanet(mywhr);
					lastwhr = mywhr;
					for (Planet tmp : tempplanets) {
						allplanets.add(tmp);

					}
					sa2.notifyDataSetChanged();
					String stype = "";
					// Pluralises only above one: 0 gives "0 Planet", 1 gives "1 Planet", 3 gives
					// "3 Planets".
					if (allplanets.size() > 1) {
						stype = "s";
					}
					try {
						mf.NotifyUser_Short(String.valueOf(allplanets.size()) + " Planet" + stype);
					} catch (Exception e) {
					}

					myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle saved) {
		TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout);

		// The tab layout lives in the activity's layout, so the tabs are only connected to the
		// pager when that view exists there.
		if (tabLayout != null)
		{
			mediator = new TabLayoutMediator(tabLayout, (ViewPager2) getActivity().findViewById(R.id.pager), true, new TabLayoutMediator.TabConfigurationStrategy() {
				@Override
				public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
					tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
				}
			});
			mediator.attach();
		}
	}

	@Override
	public void onDestroyView() {
		// Detaching here lets a new mediator attach to the same tab layout and pager the next time
		// the view is created.
		if (mediator != null) {
			mediator.detach();
			mediator = null;
		}
		super.onDestroyView();
	}

}

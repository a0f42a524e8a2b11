/*
 * Shows a browsable list of equipment records with three ways to choose which records appear: a
 * category picker (a spinner in portrait, a fixed list otherwise), a free-text search box, and a
 * filter dialog. Each of these builds an SQL condition string and hands it to RefreshTechlist,
 * which queries the database handler and refills alltechs in place for the adapter. lastwhr keeps
 * the last condition that was loaded. Together with selectedcat, selectedposition and select_type,
 * it is saved to the instance state and replayed in onCreateView. Tapping a row passes the
 * record's ids and position to the hosting MFTech activity, and onViewCreated wires the activity's
 * tabs to its pager.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.EditText;
import android.widget.ListView;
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
import java.util.List;

/**
 * Implements Serializable, so the tab mediator field is marked transient and is left out of
 * serialization.
 */
public class TechBrowseFragment extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Hosting activity, cast in onCreateView. It supplies the database handler, the screen
	 * orientation string, the preference store and the notification helpers used throughout.
	 */
	MFTech mf;
	View myrootview;
	int oldselectedcat = 0;
	/**
	 * Row index into techcats of the active category. Row 0 adds no category condition (see
	 * SelectCat). The value is saved and restored across instance state.
	 */
	int selectedcat;
	/**
	 * Position of the last tapped equipment row. It is -1 on a fresh start and is saved with the
	 * instance state.
	 */
	int selectedposition;
	/**
	 * Records how the current list was produced: "spinner" or "list" for a category pick, "src"
	 * after DoSearch, and "" on a fresh start. onCreateView replays lastwhr only when this is
	 * "src".
	 */
	String select_type;
	/**
	 * Set to true by SelectCat and reset to false at the top of onCreateView, before the state
	 * restore decides whether to call SelectCat.
	 */
	boolean alreadyselected;
	FastSearchListView listView;
	EditText filterText;

	DatabaseHandler db;

	/**
	 * Categories returned by db.get_EqTypes under the tech constraint. Both the picker adapter
	 * rows and SelectCat's pos argument index into this list.
	 */
	List<Mechtech_Eq_Class_Type> techcats;
	List<String> techcatcodes;
	/**
	 * alltechs is the list the adapter sa2 was built over. RefreshTechlist clears it and refills
	 * it in place from temptechs, the raw query result.
	 */
	List<TechRecord> alltechs, temptechs;

	SimpleAdapter sa;
	MyTechAdapter sa2;
	/**
	 * whr holds the condition last built by SelectCat or DoSearch. lastwhr is the condition last
	 * loaded by RefreshTechlist, including filter-dialog conditions, and it is the value that gets
	 * saved.
	 */
	String whr = "";
	String lastwhr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the fragment's menu. It is called from the MenuProvider registered in onCreateView,
	 * not as a Fragment override.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.techbrowsefragment, menu);
	}

	/**
	 * Opens the filter dialog for the filter action and returns true. Any other item returns
	 * false.
	 */
	public boolean OptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_filter:
				GetCustomFilter();
				return true;
		}
		return false;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// onCreateView depends on its order of steps: db, techcats and alltechs/sa2 must all exist
		// before the SelectCat or RefreshTechlist call near the end, because both methods use
		// them.
		View rootView = inflater.inflate(R.layout.techbrowse, container,
				false);
		myrootview = rootView;

		alreadyselected = false;
		mf=(MFTech)getActivity();

		// Register options menu handling
		try {
			// Registered with the view lifecycle owner and RESUMED, so the menu items are shown
			// only while the view is resumed, and the provider is removed when the view is
			// destroyed.
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
					CreateOptionsMenu(menu, menuInflater);
				}

				@Override
				public boolean onMenuItemSelected(MenuItem menuItem) {
					// The result of OptionsItemSelected is dropped, and false is returned for
					// every item.
					OptionsItemSelected(menuItem);
					return false;
				}

				@Override
				public void onPrepareMenu(Menu menu) {
				}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set appearance
		mf.mfc.setBG(myrootview);

		listView = (FastSearchListView) rootView.findViewById(R.id.mechlist);
		final AutoCompleteTextView actextView = (AutoCompleteTextView) rootView
				.findViewById(R.id.searchbox);

		// Shared database handler owned by the activity. It is used here, in SelectCat's refresh,
		// and by the autocomplete source.
		db = mf.db;

		// Restore selected tech category's id
		if (savedInstanceState == null) {
			selectedcat = 0;
			selectedposition = -1;
			select_type = "";
			lastwhr = "";
		} else {
			// These keys must match the ones written in onSaveInstanceState. A missing string key
			// gives null, which is why lastwhr is null-checked before it is replayed.
			selectedcat = savedInstanceState.getInt("selectedcat");
			selectedposition = savedInstanceState.getInt("selectedposition");
			select_type = savedInstanceState.getString("select_type");
			lastwhr = savedInstanceState.getString("lastwhr");
		}

		// Fill all possible tech categories in spinner

		techcats = db.get_EqTypes(db.getTechconstraint());

		// Fill equipment source dropdown
		if (mf.screenorientation.contains("port")) {
			// Portrait uses a drop-down spinner (adapter mode 0). Other orientations use a
			// permanent list (mode 1). Both call SelectCat with the row index and clear the search
			// box.
			final Spinner spinner = (Spinner) rootView
					.findViewById(R.id.source_spinner);
			TechCatAdapter equipsources = new TechCatAdapter(getActivity(),
					R.layout.techcat_displayed, techcats, 0);

			equipsources
					.setDropDownViewResource(R.layout.techcat_displayed);
			// Apply the adapter to the spinner
			spinner.setAdapter(equipsources);
			// The listener is attached from a posted Runnable, so it is registered only after
			// onCreateView has returned and the spinner's queued work runs.
			spinner.post(new Runnable() {
				public void run() {
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// pos is re-read from the spinner, so SelectCat gets the spinner's
							// current selection row.
							pos = parent.getSelectedItemPosition();
							select_type = "spinner";
							SelectCat(pos);
							actextView.setText("");

						}

						public void onNothingSelected(AdapterView<?> parent) {
							// Do nothing.
						}
					});
				}
			});
		} else {
			final ListView listview = (ListView) rootView
					.findViewById(R.id.source_listview);
			// Apply the adapter to the listview
			TechCatAdapter equipsources = new TechCatAdapter(getActivity(),
					R.layout.techcat, techcats, 1);
			listview.setAdapter(equipsources);

			// List taps pass the clicked position straight to SelectCat. That position is also a
			// row of techcats.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					select_type = "list";
					SelectCat(pos);
					actextView.setText("");
				}
			});
		}
		// Fill equipment list
		alltechs = new ArrayList<TechRecord>();
		alltechs.clear();
		sa2 = new MyTechAdapter(getActivity(),R.layout.techlist_item, alltechs);
		listView.setAdapter(sa2);
		listView.setTextFilterEnabled(true);
		listView.setItemsCanFocus(false);

		// Handle selecting an equipment from techlist
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// pos indexes alltechs, the same list the adapter was built over. The record's id, its
			// eq_id and the position are handed to the activity.
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				selectedposition = pos;
				mf.ShowTech(
						alltechs.get(pos).getId(),alltechs.get(pos).getEq_id(),
						pos);
			}
		});
		// Fill autocompletebox
		actextView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, db.getMechtech_Eqs(whr)));

		// Handle enter key pressed
		actextView.setOnKeyListener(new View.OnKeyListener() {
			// On a key-down Enter, a search starts with the lowercased text, and returning true
			// consumes the event. Key-up events and other keys return false and keep their default
			// handling.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					String str = actextView.getText().toString().toLowerCase();
					DoSearch(str);
					return true;
				}
				return false;
			}
		});

		actextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the IME send action triggers a search. Other editor actions fall through to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String str = v.getText().toString();

					DoSearch(str);
					handled = true;
				}
				return handled;
			}
		});

		// Handle clear search buttonclick: reset autocomplete box
		rootView.findViewById(R.id.clearsearch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the text and reloading the stored category drops any search
						// condition. select_type becomes "list", so a later restore will not
						// replay the old search.
						actextView.setText("");
						select_type = "list";
						SelectCat(selectedcat);
					}
				});

		// Handle build search buttonclick: build filtered list from textbox
		rootView.findViewById(R.id.dosearch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The search button passes the raw text. DoSearch lowercases it itself.
						DoSearch(actextView.getText().toString());
					}
				});

		// Fill tech list
		if (savedInstanceState != null) {
			// Restore value of members from saved state
			if (select_type.equals("src") && (lastwhr != null)) {
				// After a search, the saved condition string is reloaded directly, because it
				// cannot be rebuilt from selectedcat.
				RefreshTechlist(lastwhr);
			} else if (!alreadyselected) {
				// Otherwise the saved category row is reloaded through SelectCat. A list produced
				// by the filter dialog leaves select_type unchanged, so after a restore it is the
				// category list that comes back.
				SelectCat(selectedcat);
			}
		} else {

			// Fresh start: row 0 loads every record, because SelectCat adds no condition for it.
			SelectCat(0);
		}

		// Handle "show source selector" in portrait mode
		if (mf.screenorientation.contains("port")) {
			
			View.OnClickListener fabClickListener = new View.OnClickListener() {
		          public void onClick(final View view) {
		        	  
		  			// The placeholder stands in for the spinner after a filter is applied in
		  			// portrait. Tapping it shows the spinner again and moves it to row 0, the
		  			// unfiltered category.
		  			if (view.getId() == R.id.source_placeholder) {
		  				//Hide placeholder, show selector
						myrootview.findViewById(R.id.source_spinner).setVisibility(View.VISIBLE);
						myrootview.findViewById(R.id.source_placeholder).setVisibility(View.GONE);
						Spinner spin = (Spinner)myrootview.findViewById(R.id.source_spinner);
						spin.setSelection(0);
					}
		  		}
		    };
		    
		    rootView.findViewById(R.id.source_placeholder)
		            .setOnClickListener(fabClickListener);
		}
		return rootView;
	}

	/**
	 * Builds a case-insensitive substring match over the class name, the equipment name and three
	 * weapon name columns, joined with or, and loads it. Example: O'Brien becomes o''brien, giving
	 * clauses such as lower(e.eq_name) like '%o''brien%'. Empty input leaves whr and the list as
	 * they were, but the keyboard is still hidden and select_type still becomes "src".
	 */
	public void DoSearch(String str) {

		// Escape quotes so the search text stays inside the SQL literals
		str = str.toLowerCase().replace("'", "''");
		if (str.length() > 0) {
			whr = " (lower(c.eq_class_name) like '%" + str + "%') or"
					+ " (lower(e.eq_name) like '%" + str + "%') or"
					+ " (lower(wpn.wpn_name) like '%" + str + "%') or"
					+ " (lower(wpn.wpn_shortname) like '%" + str + "%') or (lower(wpn.wpn_hmpname) like '%" + str + "%') ";

			RefreshTechlist(whr);

		}
		// Hides the soft keyboard using the root view's window token.
		InputMethodManager imm = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myrootview.getWindowToken(), 0);
		select_type = "src";
	}

	public void onSaveInstanceState(Bundle outState) {
		// Stores the four values onCreateView reads back. lastwhr lets a search list be rebuilt
		// exactly, not just its category.
		super.onSaveInstanceState(outState);
		try {
			outState.putInt("selectedcat", selectedcat);
			outState.putInt("selectedposition", selectedposition);

			outState.putString("select_type", select_type);
			outState.putString("lastwhr", lastwhr);

		} catch (Exception e) {
			Log.e("saveoninstancestate", e.getMessage());
		}
	}

	/**
	 * Loads the list for the category at row pos of techcats. The previous row is kept in
	 * oldselectedcat.
	 */
	public void SelectCat(int pos) {
		oldselectedcat = selectedcat;
		// Set internal variables
		selectedcat = pos; // row number in source array
		alreadyselected = true;
		String whrcl = "";
		// Row 0 gets an empty condition, which loads all records. Any other row filters on that
		// category's id. For example, a row whose id is 7 gives (eq_class_type=7).
		if (selectedcat > 0) {
			whrcl = "(eq_class_type=" + techcats.get(pos).id
					+ ")";
		}
		// whr mirrors the category condition, so it reflects the latest list source.
		whr = whrcl;
		RefreshTechlist(whrcl);


	}

	/**
	 * Loads the records matching whrcl (empty means no condition) and refreshes the list, with the
	 * progress bar shown and the list hidden during the load. runOnUiThread runs the body at once
	 * when already on the main thread, and otherwise queues it.
	 */
	public void RefreshTechlist(final String whrcl) {
		myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					listView.setVisibility(View.GONE);
					// The list is cleared first. If getTechs throws, the list stays empty, lastwhr
					// keeps its previous value, and the catch only restores visibility.
					alltechs.clear();
					temptechs = db.getTechs(whrcl);
					lastwhr = whrcl;
					for (TechRecord rr : temptechs) {
						alltechs.add(rr);
					}
					// Refilling in place and then notifying keeps sa2 bound to the same list
					// object.
					sa2.notifyDataSetChanged();

					// The initial value is overwritten by both branches. For example, 5 records
					// give "5 Equipment Classes", 1 gives "1 Equipment Class", and 0 gives "0
					// Equipment Class".
					String ending = "es";
					if (alltechs.size() > 1) {
						ending = "es";
					} else {
						ending = "";
					}
					mf.NotifyUser_Short(Integer.toString(alltechs.size())
							+ " Equipment Class"+ending);

					myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					// A failed load restores the visible state without showing any message to the
					// user.
					myrootview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		});

	}
	// Custom filter builder

	public void GetCustomFilter() {
		// Shows a filter dialog whose controls are prefilled from stored preferences. On OK, the
		// inputs are validated, turned into an AND-joined SQL condition, stored back to
		// preferences, and loaded through RefreshTechlist.
		try {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View filter = inflater
					.inflate(R.layout.techfilter, null);

			AlertDialog.Builder dialog = MFCommon.getDialogBuilder(getActivity());
			dialog.setTitle("Define Filter");

			// Equipment scale
			mf.SetCheckbox(filter.findViewById(R.id.eq_scale_check),
					mf.mfc.get_Preference("filter_eq_scale_check"));
			// The scale choices map spinner rows to ids 0 and 1. The OK handler looks up the id by
			// the selected row.
			List<IdValuePair> eqscales = new ArrayList<>();
			eqscales.add(new IdValuePair(0,"Standard"));
			eqscales.add(new IdValuePair(1,"Capital"));
			mf.SetCustomSpinner_w_Datasource("", filter.findViewById(R.id.eq_scale),
					mf.mfc.get_PreferenceString("filter_eq_scale"), eqscales);

			mf.SetCheckbox(filter.findViewById(R.id.eq_class_check),
					mf.mfc.get_Preference("filter_eq_class_check"));
			// Each row's id is the class id, and its label is the class name followed by its type
			// name in parentheses, sorted by name. The OK handler reads the id by spinner row.
			List<IdValuePair> equipments = DatabaseHandler
					.getGeneralAdapter_with_ID("SELECT ec.id,ec.eq_class_name||' ('||ect.eq_class_type||')' FROM mechtech_eq_class ec,mechtech_eq_class_type ect WHERE (ec.eq_class_type=ect.id) ORDER BY eq_class_name");
			mf.SetCustomSpinner_w_Datasource("", filter.findViewById(R.id.eq_class),
					mf.mfc.get_PreferenceString("filter_eq_class"), equipments);

			// Mass
			mf.SetCheckbox(filter.findViewById(R.id.mass_check),
					mf.mfc.get_Preference("filter_wpnmass_check"));
			((TextView) filter.findViewById(R.id.massmin))
					.setText(mf.mfc.get_PreferenceString("filter_wpnmassmin"));
			((TextView) filter.findViewById(R.id.massmax))
					.setText(mf.mfc.get_PreferenceString("filter_wpnmassmax"));

			// Tech base, id
			mf.SetCheckbox(filter.findViewById(R.id.techbase),
					mf.mfc.get_Preference("filter_wpntechbase"));
			// Tech base rows: the OK handler writes the selected row number itself (0, 1 or 2) as
			// wpn.usedby.
			List<String> classes = new ArrayList<>();
			classes.add("Inner Sphere");
			classes.add("Clan");
			classes.add("Both");
			mf.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.techbaseid),
					mf.mfc.get_PreferenceString("filter_wpntechbaseid"),
					classes);

			// Defensive weapon, bool
			mf.SetCheckbox(filter.findViewById(R.id.defensive_check),
					mf.mfc.get_Preference("filter_wpndefensive_check"));
			// Row 0 is No and row 1 is Yes. The row number is written as wpn.defensive.
			List<String> classes1 = new ArrayList<>();
			classes1.add("No");
			classes1.add("Yes");
			mf.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.defensive),
					mf.mfc.get_PreferenceString("filter_wpndefensive"),
					classes1);

			// Rules level, str
			mf.SetCheckbox(filter.findViewById(R.id.rules_check),
					mf.mfc.get_Preference("filter_rules_check"));

			List<String> rules = new ArrayList<>();
			rules.add("Standard");
			rules.add("Advanced");
			rules.add("Experimental");

			// Short codes stored in rules_level, in the same order as the rules rows. For example,
			// Advanced at row 1 becomes 'Adv'.
			final String[] ruleslist = {"Std","Adv","Exp"};

			mf.SetCustomSpinner_w_SimpleDatasource(filter.findViewById(R.id.rules),
					mf.mfc.get_PreferenceString("filter_rules"),
					rules);

			// Introduction date
			mf.SetCheckbox(filter.findViewById(R.id.techdate),
					mf.mfc.get_Preference("filter_wpntechdate_check"));
			((TextView) filter.findViewById(R.id.techdatemin))
					.setText(mf.mfc.get_PreferenceString("filter_wpntechdatemin"));
			((TextView) filter.findViewById(R.id.techdatemax))
					.setText(mf.mfc.get_PreferenceString("filter_wpntechdatemax"));

			// bv2min,bv2max
			mf.SetCheckbox(filter.findViewById(R.id.bv2),
					mf.mfc.get_Preference("filter_wpnbv2"));
			((TextView) filter.findViewById(R.id.bv2min))
					.setText(mf.mfc.get_PreferenceString("filter_wpnbv2min"));
			((TextView) filter.findViewById(R.id.bv2max))
					.setText(mf.mfc.get_PreferenceString("filter_wpnbv2max"));

			// bv1min,bv1max
			mf.SetCheckbox(filter.findViewById(R.id.bv1),
					mf.mfc.get_Preference("filter_wpnbv1"));
			((TextView) filter.findViewById(R.id.bv1min))
					.setText(mf.mfc.get_PreferenceString("filter_wpnbv1min"));
			((TextView) filter.findViewById(R.id.bv1max))
					.setText(mf.mfc.get_PreferenceString("filter_wpnbv1max"));

			// cost
			mf.SetCheckbox(filter.findViewById(R.id.cost),
					mf.mfc.get_Preference("filter_wpncost"));
			((TextView) filter.findViewById(R.id.costmin))
					.setText(mf.mfc.get_PreferenceString("filter_wpncostmin"));
			((TextView) filter.findViewById(R.id.costmax))
					.setText(mf.mfc.get_PreferenceString("filter_wpncostmax"));

			// damage
			mf.SetCheckbox(filter.findViewById(R.id.damage),
					mf.mfc.get_Preference("filter_wpndamage"));
			((TextView) filter.findViewById(R.id.damagemin))
					.setText(mf.mfc.get_PreferenceString("filter_wpndamagemin"));
			((TextView) filter.findViewById(R.id.damagemax))
					.setText(mf.mfc.get_PreferenceString("filter_wpndamagemax"));

			dialog.setView(filter);

			dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
					if (mf.screenorientation.contains("port")) {
						Spinner spin = (Spinner)myrootview.findViewById(R.id.source_spinner);
						// In portrait, this keeps the spinner on the currently selected category,
						// without animation.
						spin.setSelection(selectedcat,false);
					}
						
				}
			});
			// This empty listener only makes the dialog create the OK button. Its real handler is
			// attached after show().
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			final AlertDialog b = dialog.create();
			// getButton returns the button only once the dialog is shown, so show() must come
			// before the handler below is attached. That handler replaces the default one, so only
			// an explicit b.dismiss() closes the dialog.
			b.show();
			// Handle accept/cancel button customly so it won't close
			// automatically
			// Handle Dismiss
			b.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});

			// Handle click
			b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Every box is parsed before any SQL is built, and errors collect in
							// sbparse so they all show in one message. An empty box keeps its
							// default bound only for the min/max comparison. Only non-empty boxes
							// add a clause. For example, with damage min 60 and max empty, the
							// input is accepted.
							double massmin, massmax, bv2min, bv2max, bv1min, bv1max, damagemin, damagemax, costmin, costmax;
							int techdatemin, techdatemax;
							StringBuilder sbparse = new StringBuilder("");
							boolean parsed = true;

							// Parse textboxed numeric elements
							massmin = 0;
							// Example: massmin "abc" adds "Minimum mass invalid" and leaves
							// massmin at 0 for the later range checks.
							if (((TextView) filter.findViewById(R.id.massmin))
									.getText().length() > 0) {
								try {
									massmin = Double
											.parseDouble(((TextView) filter
													.findViewById(R.id.massmin))
													.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMinimum mass invalid");
									parsed = false;
								}
							}
							// The default maximums (9999999 mass, 9999 date and BV, 999999999
							// cost, Double.MAX_VALUE damage) take part only in validation. They never reach the
							// SQL.
							massmax = 9999999;
							if (((TextView) filter.findViewById(R.id.massmax))
									.getText().length() > 0) {
								try {
									massmax = Double
											.parseDouble(((TextView) filter
													.findViewById(R.id.massmax))
													.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMaximum mass invalid");
									parsed = false;
								}
							}

							if (massmin > massmax) {
								sbparse.append("\nMinimum mass is larger than maximum");
								parsed = false;
							}
							// Only the mass minimum is checked for a negative value.
							if (massmin < 0) {
								sbparse.append("\nMinimum mass cannot be smaller than 0");
								parsed = false;
							}

							techdatemin = 0;
							// Dates are parsed as integers, so an entry such as 3025.5 is reported
							// as invalid.
							if (((TextView) filter
									.findViewById(R.id.techdatemin)).getText()
									.length() > 0) {
								try {
									techdatemin = Integer
											.parseInt(((TextView) filter
													.findViewById(R.id.techdatemin))
													.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMinimum introduction date invalid");
									parsed = false;
								}

							}
							techdatemax = 9999;
							if (((TextView) filter
									.findViewById(R.id.techdatemax)).getText()
									.length() > 0) {

								try {
									techdatemax = Integer
											.parseInt(((TextView) filter
													.findViewById(R.id.techdatemax))
													.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMaximum introduction date invalid");
									parsed = false;
								}
							}
							// Example: min 3060 and an empty max compare against the default 9999
							// and pass.
							if (techdatemin > techdatemax) {
								sbparse.append("\nMinimum introduction date is larger than maximum");
								parsed = false;
							}

							bv1min = 0;

							if (((TextView) filter.findViewById(R.id.bv1min))
									.getText().length() > 0) {

								try {
									bv1min = Double.parseDouble(((TextView) filter
											.findViewById(R.id.bv1min))
											.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMinimum BV1 invalid");
									parsed = false;
								}
							}
							bv1max = 9999;
							if (((TextView) filter.findViewById(R.id.bv1max))
									.getText().length() > 0) {

								try {
									bv1max = Double.parseDouble(((TextView) filter
											.findViewById(R.id.bv1max))
											.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMaximum BV1 invalid");
									parsed = false;
								}

							}
							if (bv1min > bv1max) {
								sbparse.append("\nMinimum BV1 is larger than maximum");
								parsed = false;
							}

							bv2min = 0;
							if (((TextView) filter.findViewById(R.id.bv2min))
									.getText().length() > 0) {

								try {
									bv2min = Double
											.parseDouble(((TextView) filter
													.findViewById(R.id.bv2min))
													.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMinimum BV2 invalid");
									parsed = false;
								}

							}

							bv2max = 9999;
							if (((TextView) filter.findViewById(R.id.bv2max))
									.getText().length() > 0) {
								try {
									bv2max = Double
											.parseDouble(((TextView) filter
													.findViewById(R.id.bv2max))
													.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMaximum BV2 invalid");
									parsed = false;
								}
							}
							if (bv2min > bv2max) {
								sbparse.append("\nMinimum BV2 is larger than maximum");
								parsed = false;
							}
							costmin = 0;
							if (((TextView) filter.findViewById(R.id.costmin))
									.getText().length() > 0) {

								try {
									costmin = Double
											.parseDouble(((TextView) filter
													.findViewById(R.id.costmin))
													.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMinimum cost invalid");
									parsed = false;
								}
							}
							costmax = 999999999;
							if (((TextView) filter.findViewById(R.id.costmax))
									.getText().length() > 0) {
								try {
									costmax = Double
											.parseDouble(((TextView) filter
													.findViewById(R.id.costmax))
													.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMaximum cost invalid");
									parsed = false;
								}
							}
							if (costmin > costmax) {
								sbparse.append("\nMinimum cost is larger than maximum");
								parsed = false;
							}
							damagemin = 0;
							if (((TextView) filter
									.findViewById(R.id.damagemin)).getText()
									.length() > 0) {
								try {
									damagemin = Double
											.parseDouble(((TextView) filter
													.findViewById(R.id.damagemin))
													.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMinimum damage invalid");
									parsed = false;
								}
							}
							damagemax = Double.MAX_VALUE;
							if (((TextView) filter
									.findViewById(R.id.damagemax)).getText()
									.length() > 0) {
								try {
									damagemax = Double
											.parseDouble(((TextView) filter
													.findViewById(R.id.damagemax))
													.getText().toString());
								} catch (Exception e) {
									sbparse.append("\nMaximum damage invalid");
									parsed = false;
								}
							}
							if (damagemin > damagemax) {
								sbparse.append("\nMinimum damage is larger than maximum");
								parsed = false;
							}

							// Done, if valid
							if (parsed) {

								// compose filter selections' string
								String where = "";
								// Eq_scale
								if (((CheckBox) filter
										.findViewById(R.id.eq_scale_check))
										.isChecked()) {
									where = where
											+ " AND (e.eq_scale="
											+ Integer
											.toString(eqscales
													.get(((Spinner) filter
															.findViewById(R.id.eq_scale))
															.getSelectedItemPosition())
													.getId()) + ") ";
								}
								// The spinner label and the checkbox state are saved whether or
								// not the box is checked, so the dialog reopens with the user's
								// last entries.
								mf.mfc.set_PreferenceString(
										"filter_eq_scale",
										((Spinner) filter.findViewById(R.id.eq_scale))
												.getSelectedItem().toString());
								mf.mfc.set_Preference("filter_eq_scale_check",
										((CheckBox) filter
												.findViewById(R.id.eq_scale_check))
												.isChecked());

								// Eq_class
								if (((CheckBox) filter
										.findViewById(R.id.eq_class_check))
										.isChecked()) {
									where = where
											+ " AND (c.id="
											+ Integer
											.toString(equipments
													.get(((Spinner) filter
															.findViewById(R.id.eq_class))
															.getSelectedItemPosition())
													.getId()) + ") ";
								}
								mf.mfc.set_PreferenceString(
										"filter_eq_class",
										((Spinner) filter
												.findViewById(R.id.eq_class))
												.getSelectedItem().toString());
								mf.mfc.set_Preference(
										"filter_eq_class_check",
										((CheckBox) filter
												.findViewById(R.id.eq_class_check))
												.isChecked());

								// Mass
								if (((CheckBox) filter
										.findViewById(R.id.mass_check)).isChecked()) {
									// Each bound is added only if its box has text. Doubles print
									// with a decimal point, so an entry of 50 gives
									// (wpn.mass>=50.0).
									if (((TextView) filter
											.findViewById(R.id.massmin)).getText()
											.length() > 0) {
										where = where + " and (wpn.mass>=" + massmin
												+ ")";
									}
									if (((TextView) filter
											.findViewById(R.id.massmax)).getText()
											.length() > 0) {
										where = where + " and (wpn.mass<=" + massmax
												+ ")";
									}
								}
								// The raw box text is stored, not the parsed number, so an empty
								// box is still empty next time.
								mf.mfc.set_PreferenceString(
										"filter_wpnmassmin",
										((TextView) filter
												.findViewById(R.id.massmin))
												.getText().toString());
								mf.mfc.set_PreferenceString(
										"filter_wpnmassmax",
										((TextView) filter
												.findViewById(R.id.massmax))
												.getText().toString());
								mf.mfc.set_Preference("filter_wpnmass_check",
										((CheckBox) filter
												.findViewById(R.id.mass_check))
												.isChecked());

								// Tech base, id
								if (((CheckBox) filter
										.findViewById(R.id.techbase)).isChecked()) {
									where = where
											+ " and (wpn.usedby="
											+ Integer
											.toString(((Spinner) filter
													.findViewById(R.id.techbaseid))
													.getSelectedItemPosition())
											+ ") ";
								}
								mf.mfc.set_PreferenceString(
										"filter_wpntechbaseid",
										((Spinner) filter
												.findViewById(R.id.techbaseid))
												.getSelectedItem().toString());
								mf.mfc.set_Preference("filter_wpntechbase",
										((CheckBox) filter
												.findViewById(R.id.techbase))
												.isChecked());

								// rules_level, str
								if (((CheckBox) filter
										.findViewById(R.id.rules_check))
										.isChecked()) {
									where = where
											+ " and (wpn.rules_level='"
											+ ruleslist[((Spinner) filter.findViewById(R.id.rules))
													.getSelectedItemPosition()]
													+ "') ";
								}
								mf.mfc.set_PreferenceString("filter_rules",
										((Spinner) filter.findViewById(R.id.rules))
												.getSelectedItem().toString());
								mf.mfc.set_Preference("filter_rules_check",
										((CheckBox) filter
												.findViewById(R.id.rules_check))
												.isChecked());

								// Defensive, bool
								if (((CheckBox) filter
										.findViewById(R.id.defensive_check))
										.isChecked()) {
									where = where
											+ " and (wpn.defensive="
											+ Integer
											.toString(((Spinner) filter
													.findViewById(R.id.defensive))
													.getSelectedItemPosition())
											+ ") ";
								}
								mf.mfc.set_PreferenceString(
										"filter_wpndefensive",
										((Spinner) filter
												.findViewById(R.id.defensive))
												.getSelectedItem().toString());
								mf.mfc.set_Preference("filter_wpndefensive_check",
										((CheckBox) filter
												.findViewById(R.id.defensive_check))
												.isChecked());

								// Techdate
								if (((CheckBox) filter
										.findViewById(R.id.techdate)).isChecked()) {
									// Bounds compare against the rounded intro value. For example,
									// min 3050 adds (round(wpn.latest_intro) >=3050).
									if (((TextView) filter
											.findViewById(R.id.techdatemin))
											.getText().length() > 0) {
										where = where
												+ " and (round(wpn.latest_intro) >="
												+ techdatemin + ")";
									}
									if (((TextView) filter
											.findViewById(R.id.techdatemax))
											.getText().length() > 0) {
										where = where
												+ " and (round(wpn.latest_intro)<="
												+ techdatemax + ")";
									}
								}
								mf.mfc.set_PreferenceString(
										"filter_wpntechdatemin",
										((TextView) filter
												.findViewById(R.id.techdatemin))
												.getText().toString());
								mf.mfc.set_PreferenceString(
										"filter_wpntechdatemax",
										((TextView) filter
												.findViewById(R.id.techdatemax))
												.getText().toString());
								mf.mfc.set_Preference(
										"filter_wpntechdate_check",
										((CheckBox) filter
												.findViewById(R.id.techdate))
												.isChecked());

								// bv2min,bv2max
								if (((CheckBox) filter.findViewById(R.id.bv2))
										.isChecked()) {
									// Both BV2 bounds apply to wpn.bv, and the BV1 bounds below
									// apply to wpn.bv1.
									if (((TextView) filter.findViewById(R.id.bv2min))
											.getText().length() > 0) {
										where = where + " and (wpn.bv>=" + bv2min + ")";
									}
									if (((TextView) filter.findViewById(R.id.bv2max))
											.getText().length() > 0) {
										where = where + " and (wpn.bv<=" + bv2max + ")";
									}
								}
								mf.mfc.set_PreferenceString("filter_wpnbv2min",
										((TextView) filter.findViewById(R.id.bv2min))
												.getText().toString());
								mf.mfc.set_PreferenceString("filter_wpnbv2max",
										((TextView) filter.findViewById(R.id.bv2max))
												.getText().toString());
								mf.mfc.set_Preference("filter_wpnbv2",
										((CheckBox) filter.findViewById(R.id.bv2))
												.isChecked());

								// bv1min,bv1max
								if (((CheckBox) filter.findViewById(R.id.bv1))
										.isChecked()) {
									if (((TextView) filter.findViewById(R.id.bv1min))
											.getText().length() > 0) {
										where = where + " and (wpn.bv1>=" + bv1min + ")";
									}
									if (((TextView) filter.findViewById(R.id.bv1max))
											.getText().length() > 0) {
										where = where + " and (wpn.bv1<=" + bv1max + ")";
									}
								}
								mf.mfc.set_PreferenceString("filter_wpnbv1min",
										((TextView) filter.findViewById(R.id.bv1min))
												.getText().toString());
								mf.mfc.set_PreferenceString("filter_wpnbv1max",
										((TextView) filter.findViewById(R.id.bv1max))
												.getText().toString());
								mf.mfc.set_Preference("filter_wpnbv1",
										((CheckBox) filter.findViewById(R.id.bv1))
												.isChecked());

								// cost
								if (((CheckBox) filter.findViewById(R.id.cost))
										.isChecked()) {
									if (((TextView) filter.findViewById(R.id.costmin))
											.getText().length() > 0) {
										where = where + " and (wpn.eq_cost>=" + costmin
												+ ")";
									}
									if (((TextView) filter.findViewById(R.id.costmax))
											.getText().length() > 0) {
										where = where + " and (wpn.eq_cost<=" + costmax
												+ ")";
									}
								}
								mf.mfc.set_PreferenceString("filter_wpncostmin",
										((TextView) filter.findViewById(R.id.costmin))
												.getText().toString());
								mf.mfc.set_PreferenceString("filter_wpncostmax",
										((TextView) filter.findViewById(R.id.costmax))
												.getText().toString());
								mf.mfc.set_Preference("filter_wpncost",
										((CheckBox) filter.findViewById(R.id.cost))
												.isChecked());

								// damage
								if (((CheckBox) filter.findViewById(R.id.damage))
										.isChecked()) {
									// The damage column is cast to DOUBLE in SQL before it is
									// compared with the parsed bound.
									if (((TextView) filter
											.findViewById(R.id.damagemin)).getText()
											.length() > 0) {
										where = where
												+ " and (CAST(wpn.damage as DOUBLE)>="
												+ damagemin + ")";
									}
									if (((TextView) filter
											.findViewById(R.id.damagemax)).getText()
											.length() > 0) {
										where = where
												+ " and (CAST(wpn.damage as DOUBLE)<="
												+ damagemax + ")";
									}
								}
								mf.mfc.set_PreferenceString(
										"filter_wpndamagemin",
										((TextView) filter
												.findViewById(R.id.damagemin))
												.getText().toString());
								mf.mfc.set_PreferenceString(
										"filter_wpndamagemax",
										((TextView) filter
												.findViewById(R.id.damagemax))
												.getText().toString());
								mf.mfc.set_Preference("filter_wpndamage",
										((CheckBox) filter
												.findViewById(R.id.damage))
												.isChecked());

								// Strip the leading " AND "
								String whrcl = where;
								// Every clause starts with a five-character " AND " or " and ", so
								// substring(5) removes the first one. Example: " AND
								// (e.eq_scale=1)  and (wpn.bv>=100.0)" becomes "(e.eq_scale=1)
								// and (wpn.bv>=100.0)". With nothing checked, the string is empty
								// and passes unchanged, loading all records.
								if (whrcl.length() > 3) {
									whrcl = whrcl.substring(5);
								}
								RefreshTechlist(whrcl);
								// In portrait, the spinner is swapped for the placeholder, because
								// its selection no longer describes the list.
								if (mf.screenorientation.contains("port")) {
									myrootview.findViewById(R.id.source_spinner).setVisibility(View.GONE);
									myrootview.findViewById(R.id.source_placeholder).setVisibility(View.VISIBLE);
								}
								// Only valid input reaches this point. Otherwise the dialog stays
								// open and every collected message shows together.
								b.dismiss();

							} else
								mf.NotifyUser(sbparse.toString());

						}
					});
		} catch (Exception e) {
			// Any exception while building the dialog is reported to the user and its stack trace
			// is printed.
			MFCommon.NotifyUser("FATAL: Cannot show Filter Builder:", getActivity());
			e.printStackTrace();
		}

	}

	/**
	 * transient keeps the mediator out of serialization. It is rebuilt in onViewCreated.
	 */
	transient TabLayoutMediator tabMediator;

	/**
	 * Links the activity's tab layout to its pager when the activity has a tab layout. Tab titles
	 * come from the activity's pager adapter by position.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout);
		if (tabLayout != null) {
			ViewPager2 viewPager2 = getActivity().findViewById(R.id.pager);
			// A mediator from an earlier view is detached first, so only one mediator drives the
			// tabs.
			if (tabMediator != null) tabMediator.detach();
			tabMediator = new TabLayoutMediator(tabLayout, viewPager2, true, new TabLayoutMediator.TabConfigurationStrategy() {
				@Override
				public void onConfigureTab(TabLayout.Tab tab, int position) {

					tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
				}
			} );
			tabMediator.attach();
		}
	}
}

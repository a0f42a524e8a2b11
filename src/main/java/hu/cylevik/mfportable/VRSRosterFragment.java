/*
 * Displays and edits the battle held by the MFVRS host activity: its name, map layout, tech level,
 * common initiative, map sheets and one row per unit. The fragment keeps no battle data of its
 * own. Every listener writes into mfActivity.vrs_battle and mfActivity.vrs_mechs, and most call
 * setTimestamp to mark the battle as changed. RebuildRoster discards and re-inflates all rows from
 * that shared state, while SaveAllInfo copies the rows back before a step that changes or leaves
 * the roster. The battle mode decides what is editable: 0 is preparation, 1 to 6 are the phases of
 * a round and 100 is a finished battle.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes its host's battle objects directly, so it works only inside MFVRS; onCreateView
 * casts the host and stores this fragment in mfActivity.vrsroster.
 */
public class VRSRosterFragment extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Passed as the size parameter of the picture request built in DownloadImage.
	 */
	public static final int MINIPICSIZE = 200;
	/**
	 * Ten opaque banner colors; RebuildRoster picks one by the unit's list index modulo 10.
	 */
	public static final int[] COLORCODES = { 0xFF33B5E5, 0xFFAA66CC, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444,
			0xFF0099CC, 0xFF9933CC, 0xFF669900, 0xFFFF8800, 0xFFCC0000 };
	public static int SHUTDOWNCOLOR = 0xFFCCCCCC;
	private ProgressDialog progressDialog;
	/**
	 * Root of the inflated roster layout. Rows are split into two columns only when its tag
	 * contains "double" and the usedoublecolumn setting is on.
	 */
	View myrootview;
	/**
	 * Host activity, set in onCreateView. It holds the battle, the unit list, the database helper
	 * and the tab adapter that this fragment works through.
	 */
	MFVRS mfActivity;

	/**
	 * True while RebuildRoster replaces the rows. The focus-loss listeners of the pilot and
	 * represented-by fields check it, so views being discarded do not write their text back into
	 * the units.
	 */
	boolean inhibit = false;
	/**
	 * Rosters offered by the load-roster dialog. Its buttons index this list with the spinner
	 * position, so it must be the same list the adapter was built from.
	 */
	List<Roster> rosterlist;
	/**
	 * Spinner data filled in BasicSetup: tech levels, gunnery and piloting values, and initiative
	 * choices.
	 */
	List<String> ruleslevel;
	List<String> gpvalues;
	List<String> initiatives;
	RosterListAdapter rosterAdapter;
	public TextView battlelog;
	/**
	 * Round time label, bound in BasicSetup and written as hours:minutes by RebuildRoster.
	 */
	public TextView battletime;
	/**
	 * Menu items kept for visibility changes. They stay null until the menu provider has created
	 * the menu, which RebuildRoster checks before touching them.
	 */
	MenuItem endbattle;
	MenuItem startbattle;
	MenuItem loadroster;
	MenuItem purgebattles;
	MenuItem syncronize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called from the menu provider's onCreateMenu. It inflates the roster menu and keeps the
	 * three items whose visibility depends on the battle mode.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.vrsrosterfragment, menu);
		endbattle = menu.findItem(R.id.action_endbattle);
		startbattle = menu.findItem(R.id.action_startbattle);
		loadroster = menu.findItem(R.id.action_loadroster);
	}

	/**
	 * Rebuilds the rows from the shared battle state. It then starts the round timer when a battle
	 * is past preparation, autostarttimer is on and the timer is not already running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		RebuildRoster();
		myrootview.findViewById(R.id.vrs_battle).requestFocus();
		if ((mfActivity.vrs_battle.getBattlemode() > 0) && mfActivity.autostarttimer && !mfActivity.battletimer)
			mfActivity.StartTimer();
		// onPause runs KillAC on the two auto-complete fields, which disables them. This posted
		// runnable turns them back on after the current UI pass, but only in preparation mode,
		// where they may be edited.
		myrootview.findViewById(R.id.vrsbattle_maplayout).post(new Runnable() {
			@Override
			public void run() {
				if (mfActivity.vrs_battle.getBattlemode() == 0) {
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout)).setEnabled(true);
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout)).setClickable(true);
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout)).setFocusable(true);
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout))
							.setFocusableInTouchMode(true);
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name)).setEnabled(true);
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name)).setClickable(true);
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name)).setFocusable(true);
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name))
							.setFocusableInTouchMode(true);
				}
			}

		});

		// Refreshes the initiative selection and the per-row status marks on the rows just built.
		CheckStatus();
	}

	/**
	 * Called from onPrepareMenu each time the menu is shown. The items are looked up again because
	 * the provider can hand over a newly created menu.
	 */
	public void PrepareOptionsMenu(Menu menu) {
		endbattle = menu.findItem(R.id.action_endbattle);
		startbattle = menu.findItem(R.id.action_startbattle);
		loadroster = menu.findItem(R.id.action_loadroster);
		CheckMenuItems();
	}

	/**
	 * Modes 1 to 99 count as a running battle: load roster is hidden, end battle is shown, and
	 * start battle stays visible only with VRSProOption. In other modes start is shown and end is
	 * hidden; load roster appears only in preparation (0) and not for a finished battle (100).
	 * setVisible on an item that is still null throws, and the catch only logs it.
	 */
	public void CheckMenuItems() {
		try {
			if ((mfActivity.vrs_battle.getBattlemode() > 0) && (mfActivity.vrs_battle.getBattlemode() < 100)) {
				loadroster.setVisible(false);
				endbattle.setVisible(true);
				if (!mfActivity.VRSProOption)
					startbattle.setVisible(false);
			} else {
				if (mfActivity.vrs_battle.getBattlemode() == 0)
					loadroster.setVisible(true);
				else
					loadroster.setVisible(false);
				endbattle.setVisible(false);
				startbattle.setVisible(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Dispatches menu commands. The menu provider in onCreateView ignores the value returned here
	 * and always reports false.
	 */
	public boolean OptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Copies the fields into the model with a timestamp, then writes the battle and its units
		// to the database right away.
		case R.id.action_forcesave:
			SaveAllInfo(true);
			mfActivity.db.SaveVRS_Battle(mfActivity.vrs_battle, false);
			mfActivity.db.SaveVRS_Mechs(mfActivity.vrs_mechs, 1, mfActivity.vrs_battle.getId());
			return (false);
		case R.id.action_openbattle:
			mfActivity.OpenBattleSelector();
			return (false);
		case R.id.action_loadroster:
			LayoutInflater inflater = this.getActivity().getLayoutInflater();
			final View dialoglayout = inflater.inflate(R.layout.vrs_selectroster, null);
			// Rosters are read for the user held by mfc and offered in a spinner inside a dialog.
			rosterlist = mfActivity.db.getRosters(mfActivity.mfc.user_id);

			rosterAdapter = new RosterListAdapter(getContext(), R.layout.rosterlist_item, rosterlist, 1);
			rosterAdapter.setDropDownViewResource(R.layout.rosterlist_item);
			((Spinner) dialoglayout.findViewById(R.id.rosters)).setAdapter(rosterAdapter);

			AlertDialog.Builder alertbox = MFCommon.getDialogBuilder(this.getActivity());
			alertbox.setView(dialoglayout);
			alertbox.setTitle("Select Roster");
			// Overwrite passes true and Append passes false to ImportRoster, and both rebuild the
			// roster afterwards. With no selection the spinner position is -1, so the list lookup
			// throws and the user sees the failure notice.
			alertbox.setPositiveButton("Overwrite", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					try {
						mfActivity.ImportRoster(
								rosterlist.get(((Spinner) dialoglayout.findViewById(R.id.rosters)).getSelectedItemPosition()),
								true);
						RebuildRoster();
					} catch (Exception ex) {
						MFCommon.NotifyUser("Overwrite failed", getActivity());
					}
				}

			});

			alertbox.setNeutralButton("Append", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					try {
						mfActivity.ImportRoster(
								rosterlist.get(((Spinner) dialoglayout.findViewById(R.id.rosters)).getSelectedItemPosition()),
								false);
						RebuildRoster();
					} catch (Exception ex) {
						MFCommon.NotifyUser("Append failed", getActivity());
					}
				}

			});

			alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}

			});

			alertbox.show();
			return (true);
		case R.id.action_startbattle:

			// Fields are stored into the model first, so the current roster is up to date before
			// it is saved or purged.
			SaveAllInfo(true);
			// Refuse while any unit of the roster is open in a tab
			int actid;
			// Open units are found by their tab label "#n/name variant", with n the 1-based display
			// position, e.g. "#3/Name Variant". GetTabToLabel returns -1 when no tab has that
			// label.
			List<MFVRS.OrderList> taborder = mfActivity.GetUnitOrder();
			// taborder lists units in display order. Each entry's id is the unit's index in
			// vrs_mechs, and actid + 1 is the number shown as UNIT #n.
			for (actid = 0; actid < taborder.size(); actid++) {
				int listid = taborder.get(actid).id;
				String mytab = "#" + Integer.toString(actid + 1) + "/" + mfActivity.vrs_mechs.get(listid).getMech().get_name()
						+ " " + mfActivity.vrs_mechs.get(listid).getMech().get_varnt();
				if (mfActivity.mTabsAdapter.GetTabToLabel(mytab) != -1) {
					MFCommon.NotifyUser("Close all mechs before starting a new battle", getActivity());
					return (true);
				}

			}
			// Without the pro option the new battle replaces the stored one, so the warning says
			// everything will be erased; with the option the old battle is kept.
			AlertDialog.Builder alertbox2 = MFCommon.getDialogBuilder_Material(getActivity());
			alertbox2.setTitle("Start New Battle");
			if (!mfActivity.VRSProOption)
				alertbox2.setMessage("Parameters, progress and units will be erased!");
			else
				alertbox2.setMessage("Create a new battle?");
			alertbox2.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// With the pro option the current battle gets its last access time and is
					// written to the database with its units before CreateNewBattle. Without it,
					// all stored battle records are purged. With no current battle, neither step
					// runs.
					if (mfActivity.vrs_battle != null) {
						if (mfActivity.VRSProOption) {
							mfActivity.vrs_battle.setBattle_last_access(System.currentTimeMillis());

							mfActivity.db.SaveVRS_Battle(mfActivity.vrs_battle, true);
							mfActivity.db.SaveVRS_Mechs(mfActivity.vrs_mechs, 1, mfActivity.vrs_battle.getId());
						} else {
							// purge existing battle, if necessary
							mfActivity.db.PurgeVRS_Records();
						}
					}
					// Menu visibility and rows are refreshed for the new battle's mode.
					mfActivity.CreateNewBattle();
					CheckMenuItems();
					RebuildRoster();
				}

			});
			alertbox2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}

			});

			alertbox2.show();

			return (true);
		case R.id.action_syncronize:
			mfActivity.SyncBattlesFromServer(false);
			return (false);
		case R.id.action_showtables:
			mfActivity.OpenUsefulTables();
			return (false);
		case R.id.action_downloadall:
			// Asks for confirmation because BatchDownload starts one PDF download per unit.
			AlertDialog.Builder alertbox4 = MFCommon.getDialogBuilder_Material(getActivity());
			alertbox4.setTitle("Download all record sheets");
			alertbox4.setMessage("Do you want to start downloading all record sheets? It may take a while...");
			alertbox4.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					BatchDownload();
				}

			});
			alertbox4.setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// No Code
				}

			});
			alertbox4.show();

			return (false);

		case R.id.action_purge:
			mfActivity.ShowPurgeBattlesDialog();
			return (false);
		case R.id.action_endbattle:
			// Only a running battle (mode 1 to 99) can be ended. In any other mode the command
			// does nothing but still reports itself handled.
			if ((mfActivity.vrs_battle != null) && (mfActivity.vrs_battle.getBattlemode() > 0)
					&& (mfActivity.vrs_battle.getBattlemode() < 100)) {
				AlertDialog.Builder alertbox3 = MFCommon.getDialogBuilder_Material(getActivity());
				alertbox3.setTitle("End Battle");
				alertbox3.setMessage("Do you really want to end this battle?");
				alertbox3.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mfActivity.EndBattle();
						RebuildRoster();
						CheckMenuItems();
					}

				});
				alertbox3.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}

				});

				alertbox3.show();

			}
			return (true);
		case R.id.action_showbattleresult:
			// Results exist only after the battle has left preparation.
			if (mfActivity.vrs_battle.getBattlemode() > 0)
				mfActivity.ShowBattleResults();
			else
				MFCommon.NotifyUser("Not available during preparation phase", getActivity());
			return (false);
		case R.id.action_showlog:
			mfActivity.ExportBattlelog(-1);
			return (false);
		}
		return (false);
	}

	/**
	 * Builds the view, binds it to the host and registers the menu provider. BasicSetup must run
	 * before RebuildRoster because it creates battletime and the gunnery and piloting value list
	 * that the rows use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		myrootview = inflater.inflate(R.layout.vrsroster, container, false);

		// The cast throws ClassCastException if any other activity hosts this fragment.
		mfActivity = (MFVRS) getActivity();

		try {
			// The provider is bound to the view lifecycle with state RESUMED. The menu appears
			// only while this view is resumed, and it is removed when the view is destroyed.
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
					CreateOptionsMenu(menu, menuInflater);
				}

				@Override
				public void onPrepareMenu(@NonNull Menu menu) {
					PrepareOptionsMenu(menu);
				}

				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
					// The result of OptionsItemSelected is dropped and false is returned, so the
					// selection is not reported as consumed.
					OptionsItemSelected(menuItem);
					return (false);
				}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Publishes this fragment to the host so the activity can reach the current roster page.
		mfActivity.vrsroster = this;

		// Gives focus to the battle button rather than a text field when the page appears.
		myrootview.findViewById(R.id.vrs_battle).requestFocus();

		BasicSetup();
		RebuildRoster();

		return myrootview;
	}

	/**
	 * Wires the header controls once per view: tech level, initiative, map adding, map layout,
	 * battle name and the action buttons. RebuildRoster later only refreshes their values and
	 * enabled state.
	 */
	public void BasicSetup() {
		int a;

		gpvalues = new ArrayList<String>();
		// Values 0 to 7 make a spinner position equal to the skill value. SaveAllInfo and the row
		// spinners store the position directly as gunnery or piloting.
		for (a = 0; a < 8; a++)
			gpvalues.add(Integer.toString(a));
		battletime = (TextView) myrootview.findViewById(R.id.vrs_roundinfo_time);

		ruleslevel = new ArrayList<String>();
		ruleslevel.addAll(Arrays.asList(VRSCommon.TECH_LEVELS));
		// Tech level L sits at spinner position L - 1, so level 1 is the first entry; the listener
		// below adds 1 back.
		mfActivity.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.vrs_tech_level), "", ruleslevel);
		((Spinner) myrootview.findViewById(R.id.vrs_tech_level)).setSelection(mfActivity.vrs_battle.getBattle_level() - 1,
				false);
		((Spinner) myrootview.findViewById(R.id.vrs_tech_level)).setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// Spinners also report selections made by code, so the level is written and
					// the battle stamped only when the value actually differs.
					if (mfActivity.vrs_battle.battle_level != (arg2 + 1)) {
						mfActivity.vrs_battle.battle_level = (arg2 + 1);
						mfActivity.vrs_battle.setTimestamp();
					}
				} catch (Exception ex) {
					// No code
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Position 0 is "Set Individually" and positions 1 to maxinit hold the numbers, so the
		// position equals the initiative value. extendedinitiative raises the range from 12 to 99,
		// which gives 100 entries.
		initiatives = new ArrayList<String>();
		int maxinit = 12;
		if (mfActivity.extendedinitiative)
			maxinit = 99;
		for (a = 0; a <= maxinit; a++)
			if (a < 1)
				initiatives.add("Set Individually");
			else
				initiatives.add(Integer.toString(a));
		// RebuildRoster and CheckStatus later set this spinner by position from the battle's
		// initiative.
		mfActivity.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.vrs_initiative),
				Integer.toString(mfActivity.vrs_battle.getInitiative()), initiatives);
		((Spinner) myrootview.findViewById(R.id.vrs_initiative)).setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// The position is the initiative, and 0 means each unit keeps its own value. A
					// nonzero choice overwrites the initiative of every unit.
					if (mfActivity.vrs_battle.initiative != arg2) {
						mfActivity.vrs_battle.initiative = arg2;
						mfActivity.vrs_battle.setTimestamp();

						// A common initiative is applied to every unit
						if (mfActivity.vrs_battle.initiative > 0) {
							for (int a = 0; a < mfActivity.vrs_mechs.size(); a++) {
								mfActivity.vrs_mechs.get(a).setInitiative(arg2);
							}
						}

						// Refreshes the initiative text on the existing rows without rebuilding
						// them.
						CheckStatus();
					}
				} catch (Exception ex) {
					// No code
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Name suggestions come from the names in the activity's maplist.
		mfActivity.SetCustomAcField_w_Datasource(
				"",
				myrootview.findViewById(R.id.vrs_newmap_name),
				"",
				VRS_Map.getMapNames(mfActivity.maplist)

		);
		((EditText) myrootview.findViewById(R.id.vrs_newmap_name)).setImeOptions(EditorInfo.IME_ACTION_DONE);

		((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// The picked suggestion's name is looked up in maplist to find the map.
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int mapid, long arg3) {
						// The parameter that held the adapter position is reused for the index in
						// maplist. A name that is not found gives a negative index and leaves the
						// size fields unchanged; otherwise the known map's columns and rows are
						// copied in.
						mapid = mfActivity.LocateVRS_Map(String.valueOf(adapter.getItemAtPosition(mapid)));
						if (mapid < 0)
							return;
						((EditText) myrootview.findViewById(R.id.vrs_newmap_columns)).setText(Integer
								.toString(mfActivity.maplist.get(mapid).getCol()));
						((EditText) myrootview.findViewById(R.id.vrs_newmap_rows)).setText(Integer.toString(mfActivity.maplist
								.get(mapid).getRow()));
						mfActivity.vrs_battle.setTimestamp();
					}

				});

		((ImageButton) myrootview.findViewById(R.id.vrs_newmap_addbutton)).setOnClickListener(new OnClickListener() {
			// Adds a map from the name, columns and rows fields, after storing the layout text.
			// Blank or non-numeric sizes make parseInt throw. Anything thrown in the block, AddMap
			// included, shows the same invalid-number message.
			@Override
			public void onClick(View v) {
				try {
					mfActivity.vrs_battle.setMap_layout(((AutoCompleteTextView) myrootview
							.findViewById(R.id.vrsbattle_maplayout)).getText().toString());

					int col = Integer.parseInt(((EditText) myrootview.findViewById(R.id.vrs_newmap_columns)).getText()
							.toString());

					int row = Integer.parseInt(((EditText) myrootview.findViewById(R.id.vrs_newmap_rows)).getText()
							.toString());

					// Sizes below 1 are refused, so 0 columns or -2 rows stop here before AddMap.
					if ((col < 1) || (row < 1)) {
						MFCommon.ShowDialog("Column or Row too low", "Error", getActivity());
						return;
					}

					String name = ((EditText) myrootview.findViewById(R.id.vrs_newmap_name)).getText().toString();

					if (name.length() < 1) {
						MFCommon.ShowDialog("Map name is too short", "Error", getActivity());
						return;
					}

					// After adding, the name is cleared and the layout field is enabled again,
					// which undoes any KillAC state on it.
					mfActivity.AddMap(name, col, row);
					RebuildRoster();

					((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name)).setText("");

					((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout)).setEnabled(true);
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout)).setClickable(true);
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout)).setFocusable(true);
					((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout)).setFocusableInTouchMode(true);

				} catch (Exception ex) {
					MFCommon.ShowDialog("Invalid column/row number", "Error", getActivity());
					return;
				}
			}

		});

		// Suggested layouts for an auto-complete field. Typed text that matches none of them is
		// stored the same way.
		ArrayList<String> layouts = new ArrayList<String>();
		layouts.add("Single mapsheet");
		layouts.add("Left to right, 1-2, connected on long side");
		layouts.add("Top to bottom, 1-2, connected on short side");
		layouts.add("Left to right, 1-2-3, connected on long side");
		layouts.add("Top to bottom, 1-2-3, connected on short side");
		layouts.add("2x2, first row: 1-2, second row 3-4");

		mfActivity.SetCustomAcField_w_Datasource("", myrootview.findViewById(R.id.vrsbattle_maplayout),
				mfActivity.vrs_battle.getMap_layout(), layouts);
		((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setImeOptions(EditorInfo.IME_ACTION_DONE);
		((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action commits the text. The timestamp changes only if the layout
				// really differs, and returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					try {
						if (!mfActivity.vrs_battle.getMap_layout().equals(v.getText().toString()))
							mfActivity.vrs_battle.setTimestamp();
						mfActivity.vrs_battle.setMap_layout(v.getText().toString());
						handled = true;
					} catch (Exception e) {
						// No code
					}
				}
				return handled;
			}
		});

		((EditText) myrootview.findViewById(R.id.vrsbattle_battlename)).setOnFocusChangeListener(new OnFocusChangeListener() {

			// Runs both on gaining and on losing focus. The name is always written, but the battle
			// is stamped only when it changed.
			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				try {
					if (!mfActivity.vrs_battle.getBattle_name().equals(((TextView) view).getText().toString()))
						mfActivity.vrs_battle.setTimestamp();

					mfActivity.vrs_battle.setBattle_name(((TextView) view).getText().toString());
				} catch (Exception ex) {
					// No code
				}
			}

		});

		((EditText) myrootview.findViewById(R.id.vrsbattle_battlename))
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							try {
								if (!mfActivity.vrs_battle.getBattle_name().equals(v.getText().toString()))
									mfActivity.vrs_battle.setTimestamp();

								mfActivity.vrs_battle.setBattle_name(v.getText().toString());
								handled = true;
							} catch (Exception e) {
								// No code
							}
						}
						return handled;
					}
				});

		((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setOnFocusChangeListener(new OnFocusChangeListener() {

			// Same rule for the layout field: it is written on every focus change and stamped only
			// on a real change.
			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				try {
					if (!mfActivity.vrs_battle.getMap_layout().equals(((TextView) view).getText().toString()))
						mfActivity.vrs_battle.setTimestamp();

					mfActivity.vrs_battle.setMap_layout(((TextView) view).getText().toString());
				} catch (Exception ex) {
					// No code
				}
			}

		});

		((Button) myrootview.findViewById(R.id.selectmech)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					// Focus moves to the battle button first, so a field being edited loses focus
					// and its listener stores the text. All rows are then saved without a
					// timestamp before the unit picker opens.
					myrootview.findViewById(R.id.vrs_battle).requestFocus();

					SaveAllInfo(false);
					mfActivity.GetMech();
				}
			}

		});

		((Button) myrootview.findViewById(R.id.applyheattoall)).setOnClickListener(new OnClickListener() {
			// Sets every unit's heat to the value that the unit suggests for the current mode and
			// heat scale.
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertbox = MFCommon.getDialogBuilder(getActivity());
				alertbox = MFCommon.getDialogBuilder(getActivity());
				alertbox.setTitle("Apply Heat to All Mechs");
				alertbox.setMessage("Do you want to set all mechs` heat to suggested value?");
				alertbox.setPositiveButton("Apply Heat", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						int a;
						int heat;
						for (a = 0; a < mfActivity.vrs_mechs.size(); a++) {
							heat = mfActivity.vrs_mechs.get(a)
									.getSuggestedHeatLevel(mfActivity.vrs_battle.getBattlemode(), mfActivity.extendedheatscale);

							mfActivity.vrs_mechs.get(a).setHeatlevel(heat);
							// Marking the unit as changed in this phase clears its not-changed
							// marker on the next rebuild. RefreshEquipmentState then updates the
							// unit for its new heat.
							mfActivity.vrs_mechs.get(a).changedinthisphase = true;
							mfActivity.vrs_mechs.get(a).RefreshEquipmentState();
						}

						mfActivity.vrs_battle.setTimestamp();
						RebuildRoster();
					}

				});
				alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// No code
					}

				});
				alertbox.show();
			}

		});

		((LinearLayout) myrootview.findViewById(R.id.vrs_battle)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button drives the battle. In preparation it stores the layout, saves with a
				// timestamp and starts the battle; at 100 it reopens the finished battle; in any
				// other mode it advances one phase. The label set by RebuildRoster names the step
				// that this click performs.
				if (mfActivity.vrs_battle.getBattlemode() == 0) {
					mfActivity.vrs_battle.setMap_layout(((AutoCompleteTextView) myrootview
							.findViewById(R.id.vrsbattle_maplayout)).getText().toString());

					SaveAllInfo(true);
					// Rows and phase hints refresh only when the activity reports success.
					if (mfActivity.StartBattle()) {
						RebuildRoster();
						ShowPhaseHints();
					}
				} else {
					if (mfActivity.vrs_battle.getBattlemode() == 100) {
						if (mfActivity.ReopenBattle())
							RebuildRoster();
					} else {
						if (mfActivity.NextPhase()) {
							RebuildRoster();
							ShowPhaseHints();
						}
					}
				}
			}
		});

		((LinearLayout) myrootview.findViewById(R.id.vrs_undophase)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertbox = MFCommon.getDialogBuilder(getActivity());
				alertbox = MFCommon.getDialogBuilder(getActivity());
				alertbox.setTitle("Undo Phase");

				alertbox.setMessage("Do you really want to step back to previous phase? All progress will be lost!");
				alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The battle is stamped before UndoPhase runs. The undo button is offered
						// only when RebuildRoster found a stored phase that differs from the
						// current one.
						mfActivity.vrs_battle.setTimestamp();
						mfActivity.UndoPhase();
						RebuildRoster();
					}

				});

				alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}

				});

				alertbox.show();
			}

		});

		((LinearLayout) myrootview.findViewById(R.id.vrs_skipphase)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertbox = MFCommon.getDialogBuilder(getActivity());
				alertbox.setTitle("Skip to Next Round");
				alertbox.setMessage("Skip remaining phases and apply calculated heat?");
				alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mfActivity.vrs_battle.setTimestamp();
						// true skips the remaining phases with the heat calculation applied; the
						// neutral button passes false and skips without it.
						mfActivity.SkipToNextRound(true);
						RebuildRoster();
					}

				});
				alertbox.setNeutralButton("Skip without heat calc", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mfActivity.vrs_battle.setTimestamp();
						mfActivity.SkipToNextRound(false);
						RebuildRoster();
					}

				});
				alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}

				});

				alertbox.show();
			}

		});

		((ImageView) myrootview.findViewById(R.id.vrs_roundtime_button)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggles on the activity's battletimer flag. RebuildRoster sets the play or pause
				// icon from the same flag.
				if (mfActivity.battletimer)
					mfActivity.StopTimer();
				else
					mfActivity.StartTimer();
			}

		});

		((ImageView) myrootview.findViewById(R.id.vrs_download_offline)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertbox = MFCommon.getDialogBuilder(getActivity());
				alertbox.setTitle("Download");
				alertbox.setMessage("Do you want to download all online contents for offline usage?");
				alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Download_Offline starts only when mfc reports the device online.
						if (!mfActivity.mfc.isOnline()) {
							MFCommon.NotifyUser("You have to be online to download content", getActivity());
							return;
						}

						mfActivity.Download_Offline();
					}

				});

				alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}

				});

				alertbox.show();
			}

		});

	}

	/**
	 * Both auto-complete fields are disabled and excluded from state saving, so on rebuild their
	 * text comes from the battle instead. Each call has its own try, so a failure on the first
	 * still lets the second run.
	 */
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		try {
			KillAC((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name));
		} catch (Exception e) {
			// No code
		}

		try {
			KillAC((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout));
		} catch (Exception e) {
			// No code
		}
		super.onSaveInstanceState(outstate);
	}

	/**
	 * Closes the drop-down, drops focus and pending input, and disables the field.
	 * setSaveEnabled(false) keeps its text out of the saved instance state. onResume's posted
	 * runnable, RebuildRoster in preparation mode and the add-map button turn the field back on.
	 */
	public void KillAC(AutoCompleteTextView ac) {
		ac.setSaveEnabled(false);

		ac.clearComposingText();
		ac.clearListSelection();
		ac.dismissDropDown();
		ac.clearFocus();
		ac.clearAnimation();
		ac.cancelPendingInputEvents();
		ac.setFocusable(false);
		ac.setClickable(false);
		ac.setEnabled(false);

	}

	/**
	 * Recreates the whole page from mfActivity.vrs_battle and vrs_mechs. Totals are recalculated
	 * first, then the header, map table, map pictures and one row per unit are rebuilt. Every unit
	 * row is a new view, so its listeners and tags are set again each time.
	 */
	public void RebuildRoster() {
		int a;
		int b;
		RecalcRoster();
		// Stays true until the end, so old rows losing focus do not save their text.
		inhibit = true;

		if (mfActivity.battletimer)
			((ImageView) myrootview.findViewById(R.id.vrs_roundtime_button)).setImageResource(R.drawable.btn_pause);
		else
			((ImageView) myrootview.findViewById(R.id.vrs_roundtime_button)).setImageResource(R.drawable.btn_play);

		LinearLayout lay0 = (LinearLayout) myrootview.findViewById(R.id.vrs_units0);
		lay0.removeAllViews();

		LinearLayout lay1 = null;
		// Two columns need both a root tag containing "double" and the usedoublecolumn setting.
		// Otherwise the second column and its separator are hidden and every row goes into the
		// first column.
		if ((myrootview.getTag().toString().contains("double")) && mfActivity.usedoublecolumn) {
			myrootview.findViewById(R.id.vrs_units_separator).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.vrs_units1).setVisibility(View.VISIBLE);
			lay1 = (LinearLayout) myrootview.findViewById(R.id.vrs_units1);
			lay1.removeAllViews();
		} else {
			myrootview.findViewById(R.id.vrs_units_separator).setVisibility(View.GONE);
			myrootview.findViewById(R.id.vrs_units1).setVisibility(View.GONE);
		}

		View row2 = null;

		// UPDATE MAP INFORMATION
		TableLayout map_table = (TableLayout) myrootview.findViewById(R.id.vrs_mapinfo);
		map_table.removeAllViews();

		LinearLayout maplayout = (LinearLayout) myrootview.findViewById(R.id.vrs_mappictures);
		if (maplayout != null)
			maplayout.removeAllViews();

		// Preparation (0) makes the map layout, tech level, map adding and unit selection
		// editable. Any other mode locks them and shows the round line instead of the not-saved
		// line.
		if (mfActivity.vrs_battle.getBattlemode() == 0) {
			((LinearLayout) myrootview.findViewById(R.id.vrs_roundinfo_line)).setVisibility(View.GONE);
			((LinearLayout) myrootview.findViewById(R.id.vrs_notsaved_line)).setVisibility(View.VISIBLE);
			((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setFocusable(true);
			((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setClickable(true);
			((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setEnabled(true);
			((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setFocusableInTouchMode(true);
			((LinearLayout) myrootview.findViewById(R.id.selectnewunitbar)).setVisibility(View.VISIBLE);
			((LinearLayout) myrootview.findViewById(R.id.vrs_addmap)).setVisibility(View.VISIBLE);
			((Spinner) myrootview.findViewById(R.id.vrs_tech_level)).setEnabled(true);
			((Spinner) myrootview.findViewById(R.id.vrs_tech_level)).setClickable(true);
			((Spinner) myrootview.findViewById(R.id.vrs_tech_level)).setFocusable(true);

			((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name)).setFocusable(true);
			((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name)).setClickable(true);
			((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name)).setEnabled(true);
			((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name)).setFocusableInTouchMode(true);
		} else {
			((LinearLayout) myrootview.findViewById(R.id.vrs_roundinfo_line)).setVisibility(View.VISIBLE);
			((LinearLayout) myrootview.findViewById(R.id.vrs_notsaved_line)).setVisibility(View.GONE);
			((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setFocusable(false);
			((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setClickable(false);
			((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setEnabled(false);
			((LinearLayout) myrootview.findViewById(R.id.selectnewunitbar)).setVisibility(View.GONE);
			((LinearLayout) myrootview.findViewById(R.id.vrs_addmap)).setVisibility(View.GONE);
			((Spinner) myrootview.findViewById(R.id.vrs_tech_level)).setEnabled(false);
			((Spinner) myrootview.findViewById(R.id.vrs_tech_level)).setClickable(false);
			((Spinner) myrootview.findViewById(R.id.vrs_tech_level)).setFocusable(false);
		}

		// The helper bar appears only in mode 5, which the switch below labels as the heat phase.
		if (mfActivity.vrs_battle.getBattlemode() == 5) {
			((LinearLayout) myrootview.findViewById(R.id.helperbar)).setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) myrootview.findViewById(R.id.helperbar)).setVisibility(View.GONE);
		}

		// Title and button label for each mode. The label names the phase that the battle button
		// leads to, so mode 3 shows "Weapon Phase" with the button "PHYSICAL ATTACK PHASE". Modes
		// that are not listed keep the previous texts.
		switch (mfActivity.vrs_battle.getBattlemode()) {
		case 0:
			((TextView) myrootview.findViewById(R.id.vrs_title)).setText("COMBAT PREPARATION");
			((TextView) myrootview.findViewById(R.id.vrs_battle_text)).setText("START BATTLE");
			break;
		case 100:
			((TextView) myrootview.findViewById(R.id.vrs_title)).setText("BATTLE FINISHED");
			((TextView) myrootview.findViewById(R.id.vrs_battle_text)).setText("RE-OPEN BATTLE");
			break;
		case 1:
			((TextView) myrootview.findViewById(R.id.vrs_title)).setText("BATTLE IN PROGRESS");
			((TextView) myrootview.findViewById(R.id.vrs_roundinfo_phase)).setText("Movement Phase");
			((TextView) myrootview.findViewById(R.id.vrs_battle_text)).setText("TARGETING PHASE");
			break;
		case 2:
			((TextView) myrootview.findViewById(R.id.vrs_title)).setText("BATTLE IN PROGRESS");
			((TextView) myrootview.findViewById(R.id.vrs_roundinfo_phase)).setText("Targeting Phase");
			((TextView) myrootview.findViewById(R.id.vrs_battle_text)).setText("WEAPON PHASE");
			break;
		case 3:
			((TextView) myrootview.findViewById(R.id.vrs_title)).setText("BATTLE IN PROGRESS");
			((TextView) myrootview.findViewById(R.id.vrs_roundinfo_phase)).setText("Weapon Phase");
			((TextView) myrootview.findViewById(R.id.vrs_battle_text)).setText("PHYSICAL ATTACK PHASE");
			break;
		case 4:
			((TextView) myrootview.findViewById(R.id.vrs_title)).setText("BATTLE IN PROGRESS");
			((TextView) myrootview.findViewById(R.id.vrs_roundinfo_phase)).setText("Physical Attack Phase");
			((TextView) myrootview.findViewById(R.id.vrs_battle_text)).setText("HEAT PHASE");
			break;
		case 5:
			((TextView) myrootview.findViewById(R.id.vrs_title)).setText("BATTLE IN PROGRESS");
			((TextView) myrootview.findViewById(R.id.vrs_roundinfo_phase)).setText("Heat Phase");
			((TextView) myrootview.findViewById(R.id.vrs_battle_text)).setText("END PHASE");
			break;
		case 6:
			((TextView) myrootview.findViewById(R.id.vrs_title)).setText("BATTLE IN PROGRESS");
			((TextView) myrootview.findViewById(R.id.vrs_roundinfo_phase)).setText("End Phase");
			((TextView) myrootview.findViewById(R.id.vrs_battle_text)).setText("MOVEMENT PHASE (NEXT ROUND)");
			break;
		}

		// Skipping to the next round is offered in modes 1 to 5, not in the end phase (6).
		if ((mfActivity.vrs_battle.getBattlemode() >= 1) && (mfActivity.vrs_battle.getBattlemode() <= 5))
			myrootview.findViewById(R.id.vrs_skipphase).setVisibility(View.VISIBLE);
		else
			myrootview.findViewById(R.id.vrs_skipphase).setVisibility(View.GONE);

		// Undo is offered in modes 2 to 6 and only while stored_phase differs from the current
		// mode, so mode 1 never shows it.
		if ((mfActivity.vrs_battle.getBattlemode() > 1) && (mfActivity.vrs_battle.getBattlemode() <= 6)
				&& (mfActivity.stored_phase != mfActivity.vrs_battle.getBattlemode()))
			myrootview.findViewById(R.id.vrs_undophase).setVisibility(View.VISIBLE);
		else
			myrootview.findViewById(R.id.vrs_undophase).setVisibility(View.GONE);

		// The phase icon and its tint come from VRS_MechFragment for modes 1 to 6; in other modes
		// the icon is hidden.
		if ((mfActivity.vrs_battle.getBattlemode() <= 6) && (mfActivity.vrs_battle.getBattlemode() >= 1)) {
			ImageView piciv = (ImageView) myrootview.findViewById(R.id.phasepic);
			piciv.setImageResource(VRS_MechFragment.GetPHASE_ICONS(mfActivity.vrs_battle.getBattlemode()));
			piciv.setColorFilter(VRS_MechFragment.GetPHASE_COLORS(mfActivity.vrs_battle.getBattlemode()));
			myrootview.findViewById(R.id.phasepic).setVisibility(View.VISIBLE);
		} else
			myrootview.findViewById(R.id.phasepic).setVisibility(View.GONE);

		// Same visibility rule as CheckMenuItems, without the load-roster item. Both items are
		// assigned in the same methods, so the null check on one guards against a menu that does
		// not exist yet.
		if (startbattle != null) {
			if ((mfActivity.vrs_battle.getBattlemode() > 0) && (mfActivity.vrs_battle.getBattlemode() < 100)) {
				endbattle.setVisible(true);
				if (!mfActivity.VRSProOption)
					startbattle.setVisible(false);
			} else {
				endbattle.setVisible(false);
				startbattle.setVisible(true);
			}
		}

		((EditText) myrootview.findViewById(R.id.vrsbattle_maplayout)).setText(mfActivity.vrs_battle.getMap_layout());

		if (mfActivity.vrs_battle.getBattlemode() > 0) {
			((TextView) myrootview.findViewById(R.id.vrs_roundinfo_round)).setText(Integer.toString(mfActivity.vrs_battle
					.getRounds()));

			// Elapsed milliseconds become hours and minutes: 3,725,000 ms is 3725 s, which is 1
			// hour and 62 - 60 = 2 minutes, shown as "01:02".
			long diffInSeconds = mfActivity.vrs_battle.getTimepassed() / 1000;
			long hours = diffInSeconds / 3600;
			long minutes = diffInSeconds / 60 - 60 * hours;
			long seconds = diffInSeconds % 60;
			battletime.setText(String.format("%02d:%02d", hours, minutes));
		}

		((EditText) myrootview.findViewById(R.id.vrsbattle_battlename)).setText(mfActivity.vrs_battle.getBattle_name());
		// When maps exist, a header row comes first, followed by one table row and one picture per
		// map. Once the battle has started, the delete buttons are hidden.
		if (mfActivity.vrs_battle.getVrs_battle_maps().size() > 0) {
			row2 = (TableRow) View.inflate(getActivity(), R.layout.vrsmap_header_row, null);
			if (mfActivity.vrs_battle.getBattlemode() > 0)
				row2.findViewById(R.id.vrsmap_delete).setVisibility(View.GONE);
			map_table.addView(row2);

			int mapinfobuid = 0;
			for (VRS_Battle_map item : mfActivity.vrs_battle.getVrs_battle_maps()) {
				row2 = (TableRow) View.inflate(getActivity(), R.layout.vrsmap_row, null);
				// The tag gets the 0-based index before the increment, and the number shows the
				// value after it. The first map therefore has tag 0 and number 1. The delete
				// listener reads the tag as the index into vrs_battle_maps.
				row2.setTag(mapinfobuid++);
				((TextView) row2.findViewById(R.id.vrsmap_nr)).setText(Integer.toString(mapinfobuid));
				((TextView) row2.findViewById(R.id.vrsmap_name)).setText(item.getMapsheet_name());
				((TextView) row2.findViewById(R.id.vrsmap_columns)).setText(Integer.toString(item.getMap_columns()));
				((TextView) row2.findViewById(R.id.vrsmap_rows)).setText(Integer.toString(item.getMap_rows()));

				if (mfActivity.vrs_battle.getBattlemode() == 0) {
					((ImageButton) row2.findViewById(R.id.vrsmap_delete)).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View clickview) {
							// The index is read from the button's parent, which the code expects
							// to be the table row.
							TableRow tr = (TableRow) clickview.getParent();
							int id = ((Integer) tr.getTag()).intValue();
							RemoveMap(clickview, id);
						}

					});
				} else
					((ImageButton) row2.findViewById(R.id.vrsmap_delete)).setVisibility(View.GONE);
				map_table.addView(row2);

				LinearLayout llrow = (LinearLayout) View.inflate(getActivity(), R.layout.vrs_mappicture, null);
				// The sheet name is looked up in maplist. A map found at index i uses the drawable
				// vrsmap_i. An unknown name, or a missing drawable (getIdentifier returns 0),
				// falls back to vrsmap_custom.
				int pictureid = mfActivity.LocateVRS_Map(item.getMapsheet_name());
				int res = 0;
				if (pictureid > -1)
					res = getActivity().getResources().getIdentifier("vrsmap_" + Integer.toString(pictureid), "drawable",
							getActivity().getPackageName());
				else
					res = R.drawable.vrsmap_custom;
				if (res == 0)
					res = R.drawable.vrsmap_custom;
				((TextView) llrow.findViewById(R.id.vrs_mapnr)).setText("#" + Integer.toString(mapinfobuid));
				((ImageView) llrow.findViewById(R.id.vrs_mappicture)).setImageResource(res);
				// The picture's tag is the 0-based map index as text, and its rotation is
				// orientation times 90 degrees.
				llrow.setTag(Integer.toString(mapinfobuid - 1));
				llrow.setRotation(item.orientation * 90);

				llrow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sheets can be rotated only during preparation. Each tap steps the
						// orientation through 0, 1, 2, 3 and back to 0, so orientation 3 becomes 0
						// and the picture returns to 0 degrees.
						if (mfActivity.vrs_battle.getBattlemode() > 0)
							return;

						int tag = -1;
						try {
							tag = Integer.parseInt(v.getTag().toString());
						} catch (Exception ex) {
							// No code
						}

						if (tag > -1) {
							mfActivity.vrs_battle.vrs_battle_maps.get(tag).orientation++;
							if (mfActivity.vrs_battle.vrs_battle_maps.get(tag).orientation > 3)
								mfActivity.vrs_battle.vrs_battle_maps.get(tag).orientation = 0;
							mfActivity.vrs_battle.setTimestamp();
							v.setRotation(mfActivity.vrs_battle.vrs_battle_maps.get(tag).orientation * 90);
						}
					}

				});

				maplayout.addView(llrow);
			}
		} else {
			// Without maps, a single placeholder row is shown with its delete button hidden.
			row2 = (TableRow) View.inflate(getActivity(), R.layout.vrsmap_row, null);
			((TextView) row2.findViewById(R.id.vrsmap_nr)).setText("");
			((TextView) row2.findViewById(R.id.vrsmap_name)).setText("No Maps Selected");
			((TextView) row2.findViewById(R.id.vrsmap_columns)).setText("");
			((TextView) row2.findViewById(R.id.vrsmap_rows)).setText("");
			((ImageButton) row2.findViewById(R.id.vrsmap_delete)).setVisibility(View.GONE);
			map_table.addView(row2);
		}

		((Spinner) myrootview.findViewById(R.id.vrs_tech_level)).setSelection(
				mfActivity.vrs_battle.getBattle_level() - 1, false);

		((Spinner) myrootview.findViewById(R.id.vrs_initiative)).setSelection(mfActivity.vrs_battle.getInitiative(), false);
		// Init units
		int vindex = 0;
		// Order roster
		orderlist = mfActivity.GetUnitOrder();

		// mech.id indexes vrs_mechs, and vindex is the 1-based display number used in UNIT #n and
		// in the tab labels.
		for (MFVRS.OrderList mech : orderlist) {
			vindex++;
			VRS_Mech item = mfActivity.vrs_mechs.get(mech.id);
			b = mech.id;

			LinearLayout row1 = (LinearLayout) View.inflate(getActivity(), R.layout.vrsunit_row, null);
			// Row tags: vrs_id is the index in vrs_mechs, vrs_visibleindex is the display number,
			// and the plain tag is the index again. Listeners climb a fixed number of parents to
			// reach the row and read these tags, so they depend on how deeply the row layout nests
			// its views.
			row1.setTag(R.id.vrs_id, mech.id);
			row1.setTag(R.id.vrs_visibleindex, vindex);
			row1.setTag(b);
			// The not-changed marker is shown during a running battle (1 to 99) when the warning
			// is enabled and the unit was not changed in this phase. Tapping it opens the unit, as
			// the banner does.
			if (mfActivity.enablenotchangedwarning && !item.isChangedinthisphase()
					&& (mfActivity.vrs_battle.getBattlemode() > 0) && (mfActivity.vrs_battle.getBattlemode() < 100)) {
				row1.findViewById(R.id.vrs_unit_notchanged).setVisibility(View.VISIBLE);
				row1.findViewById(R.id.vrs_unit_notchanged).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clickview) {
						int doubleida = 0;
						int visldoubleida = 0;
						try {
							if (mfActivity.vrs_battle.getBattlemode() >= 0) {
								// The marker is expected two levels below the row view that
								// carries the tags.
								View parentrow = (View) clickview.getParent().getParent();
								doubleida = ((Integer) parentrow.getTag(R.id.vrs_id)).intValue();
								visldoubleida = ((Integer) parentrow.getTag(R.id.vrs_visibleindex)).intValue();
							}
						} catch (Exception ex) {
							MFCommon.NotifyUser("cannot open mech", getActivity());
						}

						mfActivity.OpenUnit(doubleida, "M", visldoubleida);
					}

				});
			} else
				row1.findViewById(R.id.vrs_unit_notchanged).setVisibility(View.GONE);

			// A shut-down unit, or one with more than 5 pilot hits, gets the striped background;
			// CheckStatus applies the same rule later.
			if (item.isShutdown() || item.getPilot_hits() > 5)
				SetUnitColor(row1, item.isShutdown(), item.getPilot_hits() > 5);
			// Color by list index, so index 12 gives COLORCODES[2]. The upper and lower banner
			// lines use the same hue with its HSV value cut to 80 %.
			int unitcolor = COLORCODES[mech.id % COLORCODES.length];
			((LinearLayout) row1.findViewById(R.id.unitbanner)).setBackgroundColor(unitcolor);
			float[] hsv = new float[3];

			Color.colorToHSV(unitcolor, hsv);
			hsv[2] *= 0.8f; // value component
			unitcolor = Color.HSVToColor(hsv);

			((LinearLayout) row1.findViewById(R.id.bannerline_upper)).setBackgroundColor(unitcolor);
			((LinearLayout) row1.findViewById(R.id.bannerline_lower)).setBackgroundColor(unitcolor);

			((TextView) row1.findViewById(R.id.vrs_unit)).setText("UNIT #" + Integer.toString(vindex));
			((TextView) row1.findViewById(R.id.vrs_unit_battlestatus)).setText(item.GetGlobalStatus());
			// Name and variant are joined, HTML accent entities and underscores are replaced, and
			// the whole string is uppercased. Because uppercasing comes first, the "(INVALID)"
			// removal below matches the uppercase form.
			String strname = item.getMech().get_name() + " " + item.getMech().get_varnt();
			strname = strname.replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase();

			if (mfActivity.dontshowinvalid)
				strname = strname.replace("(INVALID)", "");

			((TextView) row1.findViewById(R.id.vrsunit_name)).setText(strname);

			Setparams(item, row1);

			// The unit picture comes from the cache or is fetched in the background; see
			// DownloadImage.
			String picurl = item.getMech().get_picturefile();
			DownloadImage(((ImageView) row1.findViewById(R.id.vrsunit_picture)), picurl);

			// A null pilot shows as empty. The field's tag is "pilot" plus the 1-based list index.
			if (item.getPilot() != null)
				((EditText) row1.findViewById(R.id.vrsunit_pilotname)).setText(item.getPilot());
			else
				((EditText) row1.findViewById(R.id.vrsunit_pilotname)).setText("");
			((EditText) row1.findViewById(R.id.vrsunit_pilotname)).setTag("pilot" + Integer.toString(b + 1));

			// Spinner Gunnery
			mfActivity.SetCustomSpinner_w_SimpleDatasource(row1.findViewById(R.id.vrsunit_gunnery),
					Integer.toString(item.getGunnery()), gpvalues);
			// Spinner Piloting
			mfActivity.SetCustomSpinner_w_SimpleDatasource(row1.findViewById(R.id.vrsunit_piloting),
					Integer.toString(item.getPiloting()), gpvalues);
			// An initiative of 0 or below shows as N/A. The armor and internal percentages below
			// are current over maximum points, so 150 of 200 armor shows 75%.
			String initiativestring = item.getInitiative() > 0 ? Integer.toString(item.getInitiative()) : "N/A";

			((TextView) row1.findViewById(R.id.vrsunit_initiative)).setText(initiativestring);

			((TextView) row1.findViewById(R.id.vrsunit_armorstatus)).setText(String.format("%.0f",
					(item.getC_armor_points() * 100d / item.getMech().get_armor_points()))
					+ "%");
			((TextView) row1.findViewById(R.id.vrsunit_internalstatus)).setText(String.format("%.0f",
					item.getC_internalpoints() * 100d / item.getMech().get_internalpoints())
					+ "%");

			// Each engine hit adds one 20 by 20 cross icon, and no hits shows a single check icon.
			// Gyro hits follow the same rule; pilot hits add crosses only.
			for (a = 0; a < item.getEnginehits(); a++) {
				ImageView txt = new ImageView(getActivity());
				txt.setImageResource(R.drawable.btn_cancel);
				txt.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				txt.setId(MFCommon.generateViewId());
				((LinearLayout) row1.findViewById(R.id.vrsunit_enginestatus)).addView(txt);
			}

			if (item.getEnginehits() == 0) {
				ImageView txt = new ImageView(getActivity());
				txt.setImageResource(R.drawable.btn_ok);
				txt.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				txt.setId(MFCommon.generateViewId());
				((LinearLayout) row1.findViewById(R.id.vrsunit_enginestatus)).addView(txt);
			}

			for (a = 0; a < item.getGyrohits(); a++) {
				ImageView txt = new ImageView(getActivity());
				txt.setImageResource(R.drawable.btn_cancel);
				txt.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				txt.setId(MFCommon.generateViewId());
				((LinearLayout) row1.findViewById(R.id.vrsunit_gyrostatus)).addView(txt);
			}
			if (item.getGyrohits() == 0) {
				ImageView txt = new ImageView(getActivity());
				txt.setImageResource(R.drawable.btn_ok);
				txt.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				txt.setId(MFCommon.generateViewId());
				((LinearLayout) row1.findViewById(R.id.vrsunit_gyrostatus)).addView(txt);
			}

			double overstat = item.getOverallStatus();

			((TextView) row1.findViewById(R.id.vrsunit_overallstatus)).setText(String.format("%.0f", overstat) + "%");

			for (a = 0; a < item.getPilot_hits(); a++) {
				ImageView txt = new ImageView(getActivity());
				txt.setImageResource(R.drawable.btn_cancel);
				txt.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				txt.setId(MFCommon.generateViewId());
				((LinearLayout) row1.findViewById(R.id.vrsunit_pilotstatus)).addView(txt);
			}

			((TextView) row1.findViewById(R.id.vrsunit_heatstatus)).setText(Integer.toString(item.getHeatlevel()));

			// Heat maps to a color over 0 to 30: up to 15, red rises while green stays full; above
			// 15, green falls. Heat 9 gives 0.3, so red 153 and green 255. Heat 24 gives 0.8, so
			// red 255 and green 102. Heat 30 gives pure red.
			double fillpercent = ((double) item.getHeatlevel()) / 30d;
			// set opacity and color
			// red from 0 to 255
			int red = (fillpercent > 0.5 ? 255 : (int) ((255) * fillpercent * 2));
			// gradient from green to yellow to red
			int green = (fillpercent > 0.5 ? (int) (255 * (2 - 2 * fillpercent)) : 255);
			int color = Color.argb(200, red, green, 0);
			((TextView) row1.findViewById(R.id.vrsunit_heatstatus)).setBackgroundColor(color);

			// A null representator shows as empty. The field's tag is "representedby" plus the
			// 1-based list index.
			if (item.getRepresentator() != null)
				((EditText) row1.findViewById(R.id.vrsunit_representedby)).setText(item.getRepresentator());
			else
				((EditText) row1.findViewById(R.id.vrsunit_representedby)).setText("");
			((EditText) row1.findViewById(R.id.vrsunit_representedby)).setTag("representedby" + Integer.toString(b + 1));

			((TextView) row1.findViewById(R.id.vrsunit_heatstatus)).setText(Integer.toString(item.getHeatlevel()));

			// A position starts with a two-digit, 0-based sheet index followed by the rest of the
			// position. A position "01" plus the rest shows the second sheet's name, then (2),
			// then the rest. A short or non-numeric position leaves -1 and the text "Not on
			// board".
			int mappos = -1;
			try {
				mappos = Integer.parseInt(item.getPosition_on_map().substring(0, 2));
			} catch (Exception ex) {

			}

			if ((mappos >= 0) && (item.getPosition_on_map().length() > 0)) {
				((TextView) row1.findViewById(R.id.vrsunit_mapposition_mapsheet)).setText(mfActivity.vrs_battle
						.getVrs_battle_maps().get(mappos).getMapsheet_name()
						+ "("
						+ Integer.toString(mappos + 1)
						+ ") / "
						+ item.getPosition_on_map().substring(2));
			} else
				((TextView) row1.findViewById(R.id.vrsunit_mapposition_mapsheet)).setText("Not on board");
			((TextView) row1.findViewById(R.id.vrsunit_prone)).setText((item.isProne() ? "Yes" : "No"));

			// Facing n selects the drawable vrs_facing<n> from the app's resources.
			int drawableResourceId = this.getResources().getIdentifier("vrs_facing" + Integer.toString(item.getFacing_to()),
					"drawable", mfActivity.getPackageName());
			((ImageView) row1.findViewById(R.id.vrsunit_facing)).setImageResource(drawableResourceId);
			((EditText) row1.findViewById(R.id.vrsunit_pilotname)).setImeOptions(EditorInfo.IME_ACTION_DONE);

			((EditText) row1.findViewById(R.id.vrsunit_pilotname)).setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						try {
							// The row is found five parents up. The pilot is cleaned, saved and
							// stamped only when the text differs from the unit's current pilot.
							int pos = (Integer) ((View) v.getParent().getParent().getParent().getParent().getParent())
									.getTag(R.id.vrs_id);
							if (!v.getText().toString().equals(mfActivity.vrs_mechs.get(pos).getPilot()))
								SavePilot(pos, v.getText().toString(), true);
							handled = true;
						} catch (Exception e) {
							// No code
						}
					}
					return handled;
				}
			});

			((EditText) row1.findViewById(R.id.vrsunit_pilotname)).setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasfocus) {
					try {
						// Focus loss saves in the same way, except while a rebuild is in progress.
						if (!hasfocus && !inhibit) {
							int pos = (Integer) ((View) view.getParent().getParent().getParent().getParent().getParent())
									.getTag(R.id.vrs_id);
							if (!((TextView) view).getText().toString().equals(mfActivity.vrs_mechs.get(pos).getPilot()))
								SavePilot(pos, ((TextView) view).getText().toString(), true);
						}
					} catch (Exception ex) {
						// No code
					}
				}

			});

			((EditText) row1.findViewById(R.id.vrsunit_representedby)).setImeOptions(EditorInfo.IME_ACTION_DONE);

			((EditText) row1.findViewById(R.id.vrsunit_representedby))
					.setOnEditorActionListener(new OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							boolean handled = false;
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								try {
									// The represented-by field follows the pilot field's rules:
									// Done or focus loss saves a changed text through
									// SaveRepresentator.
									int pos = (Integer) ((View) v.getParent().getParent().getParent().getParent().getParent())
											.getTag(R.id.vrs_id);
									if (!v.getText().toString().equals(mfActivity.vrs_mechs.get(pos).getRepresentator()))
										SaveRepresentator(pos, v.getText().toString(), true);
									handled = true;
								} catch (Exception e) {
									// No code
								}
							}
							return handled;
						}
					});

			((EditText) row1.findViewById(R.id.vrsunit_representedby)).setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasfocus) {
					try {
						if (!hasfocus && !inhibit) {
							int pos = (Integer) ((View) view.getParent().getParent().getParent().getParent().getParent())
									.getTag(R.id.vrs_id);
							if (!((TextView) view).getText().toString().equals(mfActivity.vrs_mechs.get(pos).getRepresentator()))
								SaveRepresentator(pos, ((TextView) view).getText().toString(), true);
						}
					} catch (Exception ex) {
						// No code
					}
				}
			});

			// Spinner Gunnery
			((Spinner) row1.findViewById(R.id.vrsunit_gunnery)).setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					try {
						// The position is the gunnery value. RecalcUnit runs only when it differs,
						// so a rebuild that sets the spinner does not recalculate or stamp the
						// battle.
						int gun = ((Spinner) arg0).getSelectedItemPosition();
						View row = (View) arg0.getParent().getParent().getParent().getParent().getParent();
						int pos = (Integer) row.getTag(R.id.vrs_id);
						if (gun != mfActivity.vrs_mechs.get(pos).getGunnery()) {
							RecalcUnit(row, pos, gun, mfActivity.vrs_mechs.get(pos).getPiloting(), mfActivity.vrs_mechs
									.get(pos).get_cntperunit(), true);
						}
					} catch (Exception ex) {
						// No code
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Spinner Piloting
			((Spinner) row1.findViewById(R.id.vrsunit_piloting)).setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					try {
						// Same rule for piloting: only a changed value triggers RecalcUnit.
						int pil = ((Spinner) arg0).getSelectedItemPosition();
						View row = (View) arg0.getParent().getParent().getParent().getParent().getParent();
						int pos = (Integer) row.getTag(R.id.vrs_id);

						if (pil != mfActivity.vrs_mechs.get(pos).getPiloting()) {
							RecalcUnit(row, pos, mfActivity.vrs_mechs.get(pos).getGunnery(), pil, mfActivity.vrs_mechs.get(
									pos).get_cntperunit(), true);
						}
					} catch (Exception ex) {
						// No code
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// unit info
			((LinearLayout) row1.findViewById(R.id.unitbanner)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int doubleida = 0;
					int visldoubleida = 0;
					try {
						if (mfActivity.vrs_battle.getBattlemode() >= 0) {
							// The banner and the name row sit directly in the unit row, while the
							// picture is two levels down. Each of them saves all rows without a
							// timestamp and then opens the unit tab with its list index and
							// display number.
							View parentrow = (View) view.getParent();
							doubleida = ((Integer) parentrow.getTag(R.id.vrs_id)).intValue();
							visldoubleida = ((Integer) parentrow.getTag(R.id.vrs_visibleindex)).intValue();
						}
					} catch (Exception ex) {
						MFCommon.NotifyUser("cannot open mech", getActivity());
					}

					SaveAllInfo(false);
					mfActivity.OpenUnit(doubleida, "M", visldoubleida);
				}
			});

			((LinearLayout) row1.findViewById(R.id.vrsunit_namerow)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int doubleida = 0;
					int visldoubleida = 0;
					try {
						if (mfActivity.vrs_battle.getBattlemode() >= 0) {
							View parentrow = (View) view.getParent();
							doubleida = ((Integer) parentrow.getTag(R.id.vrs_id)).intValue();
							visldoubleida = ((Integer) parentrow.getTag(R.id.vrs_visibleindex)).intValue();
						}
					} catch (Exception ex) {
						MFCommon.NotifyUser("cannot open mech", getActivity());
					}

					SaveAllInfo(false);
					mfActivity.OpenUnit(doubleida, "M", visldoubleida);
				}
			});

			((ImageView) row1.findViewById(R.id.vrsunit_picture)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int doubleida = 0;
					int visldoubleida = 0;
					try {
						if (mfActivity.vrs_battle.getBattlemode() >= 0) {
							View parentrow = (View) view.getParent().getParent();
							doubleida = ((Integer) parentrow.getTag(R.id.vrs_id)).intValue();
							visldoubleida = ((Integer) parentrow.getTag(R.id.vrs_visibleindex)).intValue();
						}
					} catch (Exception ex) {
						MFCommon.NotifyUser("cannot open mech", getActivity());
					}

					SaveAllInfo(false);
					mfActivity.OpenUnit(doubleida, "M", visldoubleida);
				}
			});

			// ------------------------
			// show simulation buttons
			// ------------------------
			if (mfActivity.vrs_battle.getBattlemode() == 0) {
				// Reordering is possible only in preparation and only while the tab adapter holds
				// a single item; otherwise the user is asked to close the unit tabs. The rows are
				// saved before ChangeUp or ChangeDown and rebuilt afterwards.
				row1.findViewById(R.id.simunit_up).setVisibility(View.VISIBLE);
				row1.findViewById(R.id.simunit_down).setVisibility(View.VISIBLE);
				((ImageButton) row1.findViewById(R.id.simunit_up)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							View row = (View) view.getParent().getParent();
							int a = (Integer) row.getTag(R.id.vrs_id);
							String visibleindex = Integer.toString((Integer) row.getTag(R.id.vrs_visibleindex));
							String unitname = mfActivity.vrs_mechs.get(a).getMech().get_name();
							String unitname2 = mfActivity.vrs_mechs.get(a).getMech().get_varnt();
							if (mfActivity.mTabsAdapter.getItemCount() == 1) {
								SaveAllInfo(true);
								mfActivity.ChangeUp(a);
								RebuildRoster();
							} else
								MFCommon.NotifyUser("Close all mech tabs before reordering", getActivity());
						} catch (Exception ex) {
							// No code
						}
					}
				});

				((ImageButton) row1.findViewById(R.id.simunit_down)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							View row = (View) view.getParent().getParent();
							int a = (Integer) row.getTag(R.id.vrs_id);
							String visibleindex = Integer.toString((Integer) row.getTag(R.id.vrs_visibleindex));
							String unitname = mfActivity.vrs_mechs.get(a).getMech().get_name();
							String unitname2 = mfActivity.vrs_mechs.get(a).getMech().get_varnt();
							if (mfActivity.mTabsAdapter.getItemCount() == 1) {
								SaveAllInfo(true);
								mfActivity.ChangeDown(a);
								RebuildRoster();
							} else
								MFCommon.NotifyUser("Close all mech tabs before reordering", getActivity());
						} catch (Exception ex) {
							// No code
						}
					}
				});
			}

			((ImageButton) row1.findViewById(R.id.simunit_remove)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						View row = (View) view.getParent().getParent();
						// Removal builds the same "#n/name variant" label as the start-battle
						// check and refuses while that tab is open.
						int unitid = (Integer) row.getTag(R.id.vrs_visibleindex);
						int rmid = (Integer) row.getTag(R.id.vrs_id);
						int mechid = mfActivity.vrs_mechs.get(rmid).getId();

						mfActivity.vrs_battle.setTimestamp();
						String mytab = "#" + Integer.toString(unitid) + "/" + mfActivity.vrs_mechs.get(rmid).getMech().get_name()
								+ " " + mfActivity.vrs_mechs.get(rmid).getMech().get_varnt();
						if (mfActivity.mTabsAdapter.GetTabToLabel(mytab) == -1) {
							mfActivity.AppendBattlelog("UNIT #" + unitid + " ("
									+ mfActivity.vrs_mechs.get(rmid).getMech().get_name().toUpperCase() + " "
									+ mfActivity.vrs_mechs.get(rmid).getMech().get_varnt().toUpperCase()
									+ ") removed from Roster", -1, 1);
							// Now REMOVE unit
							mfActivity.vrs_mechs.remove(rmid);
							// The undo and redo lists are indexed like vrs_mechs, so the same
							// index is removed from all three. The database record is found by the
							// unit's own id, which is read before the removal.
							mfActivity.vrsmech_redo.remove(rmid);
							mfActivity.vrsmech_undo.remove(rmid);
							mfActivity.db.DeleteVRS_Mech(mechid);
							RebuildRoster();
						} else
							MFCommon.NotifyUser("Close the mech's tab before removing it from roster", getActivity());
					} catch (Exception ex) {
						MFCommon.ShowDialog("Cannot get unitindex", "Error", getActivity());
					}
				}
			});

			// Only preparation lets skills, pilot and represented-by be edited and shows the
			// remove button.
			if (mfActivity.vrs_battle.getBattlemode() == 0) {
				((Spinner) row1.findViewById(R.id.vrsunit_gunnery)).setEnabled(true);
				((Spinner) row1.findViewById(R.id.vrsunit_gunnery)).setClickable(true);
				((Spinner) row1.findViewById(R.id.vrsunit_piloting)).setEnabled(true);
				((Spinner) row1.findViewById(R.id.vrsunit_piloting)).setClickable(true);
				((EditText) row1.findViewById(R.id.vrsunit_pilotname)).setFocusable(true);
				((EditText) row1.findViewById(R.id.vrsunit_representedby)).setFocusable(true);
				((ImageButton) row1.findViewById(R.id.simunit_remove)).setVisibility(View.VISIBLE);
			} else {
				((Spinner) row1.findViewById(R.id.vrsunit_gunnery)).setEnabled(false);
				((Spinner) row1.findViewById(R.id.vrsunit_gunnery)).setClickable(false);
				((Spinner) row1.findViewById(R.id.vrsunit_piloting)).setEnabled(false);
				((Spinner) row1.findViewById(R.id.vrsunit_piloting)).setClickable(false);
				((EditText) row1.findViewById(R.id.vrsunit_pilotname)).setFocusable(false);
				((EditText) row1.findViewById(R.id.vrsunit_representedby)).setFocusable(false);
				((ImageButton) row1.findViewById(R.id.simunit_remove)).setVisibility(View.GONE);
			}

			// In two-column mode, odd display numbers go left and even ones go right, so units 1,
			// 3 and 5 fill the first column.
			if ((myrootview.getTag().toString().contains("double")) && mfActivity.usedoublecolumn) {
				if (vindex % 2 == 1)
					lay0.addView(row1);
				else
					lay1.addView(row1);
			} else {
				lay0.addView(row1);
			}

		}

		myrootview.findViewById(R.id.vrs_unit_container).invalidate();
		// Focus changes after this point count as real edits again.
		inhibit = false;
	}

	/**
	 * Unit order used by the most recent RebuildRoster.
	 */
	List<MFVRS.OrderList> orderlist;

	/**
	 * Removes map sheet id and fixes unit positions that refer to sheets by index. Units on the
	 * removed sheet lose their position, and units on later sheets move down by one. Removing
	 * sheet 1 clears a position starting "01" and turns one starting "03" into "02", keeping the
	 * rest.
	 */
	public void RemoveMap(View clickview, int id) {
		for (int a = 0; a < mfActivity.vrs_mechs.size(); a++) {
			int mechmapid = -1;
			// Only positions of six or more characters are parsed; shorter ones stay as they are.
			if (mfActivity.vrs_mechs.get(a).getPosition_on_map().length() >= 6)
				try {
					mechmapid = Integer.parseInt(mfActivity.vrs_mechs.get(a).getPosition_on_map().substring(0, 2));
				} catch (Exception ex) {
					// No code
				}

			if ((mechmapid >= 0) && (mechmapid == id)) {
				mfActivity.vrs_mechs.get(a).setPosition_on_map("");
			} else if (mechmapid > id) {
				// The new index is padded back to two digits, so 10 becomes "09".
				int newmapid = mechmapid - 1;
				mfActivity.vrs_mechs.get(a).setPosition_on_map((newmapid < 10 ? "0" : "") + Integer.toString(newmapid)
						+ mfActivity.vrs_mechs.get(a).getPosition_on_map().substring(2));
			}
		}

		mfActivity.vrs_battle.vrs_battle_maps.remove(id);
		mfActivity.vrs_battle.setTimestamp();
		RebuildRoster();
	}

	/**
	 * Strips the marker substrings, turns ~ into a space and ' into a backtick, so "a'b~c" becomes
	 * "a`b c".
	 */
	public String CleanName(String inp) {
		return inp.replace("XNX", "").replace("~", " ").replace("'", "`").replace("XUDX", "").replace("XERDRX", "");
	}

	/**
	 * Lets the battle recompute its totals from the unit list, then refreshes the summary text.
	 */
	public void RecalcRoster() {

		mfActivity.vrs_battle.RegenerateRoster(mfActivity.vrs_mechs);

		SetGlobalInfo();

	}

	/**
	 * Cleans the name and stores it as the unit's pilot, stamping the battle only when asked.
	 */
	public void SavePilot(int pos, String gname, boolean settimestamp) {
		String ha = CleanName(gname);

		if (settimestamp)
			mfActivity.vrs_battle.setTimestamp();
		mfActivity.vrs_mechs.get(pos).setPilot(ha);
	}

	public void SaveRepresentator(int pos, String gname, boolean settimestamp) {
		String ha = CleanName(gname);

		if (settimestamp)
			mfActivity.vrs_battle.setTimestamp();
		mfActivity.vrs_mechs.get(pos).setRepresentator(ha);
	}

	/**
	 * Stores gunnery, piloting and the per-unit count and lets the unit recalculate. It then
	 * refreshes the row's parameter line and the totals of the whole roster.
	 */
	public void RecalcUnit(View row, int pos, int gun, int pil, int number, boolean settimestamp) {
		if (settimestamp)
			mfActivity.vrs_battle.setTimestamp();
		mfActivity.vrs_mechs.get(pos).setGunnery(gun);
		mfActivity.vrs_mechs.get(pos).setPiloting(pil);
		mfActivity.vrs_mechs.get(pos).set_cntperunit(number);

		mfActivity.vrs_mechs.get(pos).Recalc();
		Setparams(mfActivity.vrs_mechs.get(pos), row);
		RecalcRoster();
	}

	public void Setparams(VRS_Mech mech, View row) {
		String str = "";
		// BV2 is shown only when the base unit has a BV2 above 0. Cost is formatted with grouping
		// and no decimals, so 1234567.0 shows as 1,234,567 in an English locale.
		if (mech.getMech().get_bv2() > 0)
			str = Integer.toString(mech.getMech().get_mass()) + "tons, BV1/BV2:"
					+ Integer.toString(mech.get_unitActualBV1()) + "/" + Integer.toString(mech.get_unitActualBV2()) + ", "
					+ String.format("%1$,.0f", mech.getMech().get_cost()) + " C-Bill";
		else
			str = Integer.toString(mech.getMech().get_mass()) + "tons, BV1:" + Integer.toString(mech.get_unitActualBV1())
					+ ", " + String.format("%1$,.0f", mech.getMech().get_cost()) + " C-Bill";
		((TextView) row.findViewById(R.id.vrsunit_params)).setText(str);
	}

	/**
	 * Builds the summary from totals, average rating, cost and unit count. It adds the start time
	 * once the battle runs, the last access while it runs, and the end time at mode 100.
	 */
	public void SetGlobalInfo() {
		String myrating = "Total BV1:" + mfActivity.vrs_battle.get_sumbv() + "  Total BV2:"
				+ mfActivity.vrs_battle.get_sumbv2() + "\nOverall rating: " + mfActivity.vrs_battle.get_avgrating();
		myrating = myrating + "\nUnit Cost: " + String.format("%1$,d", mfActivity.vrs_battle.get_sumcost()) + " C-Bills";

		myrating = myrating + "\n" + mfActivity.vrs_battle.get_sumunits() + " units " + mfActivity.vrs_battle.get_sumtons()
				+ " tons";

		if (mfActivity.vrs_battle.getBattlemode() > 0)
			myrating = myrating + "\nBattle started: " + mfActivity.vrs_battle.getBattle_Started_String();

		if ((mfActivity.vrs_battle.getBattlemode() > 0) && (mfActivity.vrs_battle.getBattlemode() < 100))
			myrating = myrating + "\nLast access: " + mfActivity.vrs_battle.getBattle_Last_Access_String();
		if (mfActivity.vrs_battle.getBattlemode() == 100)
			myrating = myrating + "\nFinished: " + mfActivity.vrs_battle.getBattle_Ended_String();

		((TextView) myrootview.findViewById(R.id.vrs_roundinfo_desc)).setText(myrating);
	}

	/**
	 * The auto-complete fields are disabled, closing any open drop-down, before the view goes
	 * away.
	 */
	@Override
	public void onDestroyView() {
		KillAC((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name));
		KillAC((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout));
		super.onDestroyView();
	}

	/**
	 * Moving focus away from the text fields lets their focus-loss listeners store pending edits.
	 */
	@Override
	public void onStop() {
		myrootview.findViewById(R.id.vrs_battle).requestFocus();
		super.onStop();
	}

	/**
	 * A download starts only when the cache entry needs a refresh, or when reading the cache into
	 * the view returns text containing "err:". When a refresh is due, the cache is not read at
	 * all.
	 */
	public void DownloadImage(ImageView bmImage, String filename) {
		if (mfActivity.mfc.CheckRefreshCache(filename)
				|| MFCommon.ReadCacheBitmap(filename, bmImage).contains("err:")) {
			// The request URL is MFCommon.PICSELECTOR followed by the file name and the size.
			String newurl = MFCommon.PICSELECTOR + "img=" + filename + "&size=" + MINIPICSIZE;
			new DownloadImageTask(bmImage, filename).execute(newurl);
		}
	}

	/**
	 * Static task that holds only the target view and the cache file name, not the fragment. It
	 * decodes the picture off the UI thread, then shows it and caches it.
	 */
	public static class DownloadImageTask extends AsyncTask2_bitmap {
		final ImageView bmImage;
		final String filename;

		public DownloadImageTask(ImageView bmImage, String filenamec) {
			this.bmImage = bmImage;
			filename = filenamec;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				// try-with-resources closes the stream. Any failure is logged and the task yields
				// null.
				try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urldisplay))) {
					mIcon11 = BitmapFactory.decodeStream(in);
				}

			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Back on the UI thread, the bitmap is shown and written to the cache under the file
			// name.
			if (bmImage != null) {

				bmImage.setImageBitmap(result);

				MFCommon.WriteCacheBitmap(filename, result);
			}

		}
	}

	@Override
	public void onPause() {
		// Saves all rows without a timestamp, then moves focus to the unit container. It disables
		// the auto-complete fields, which onResume turns back on.
		SaveAllInfo(false);
		myrootview.findViewById(R.id.vrs_unit_container).requestFocus();
		KillAC((AutoCompleteTextView) myrootview.findViewById(R.id.vrs_newmap_name));
		KillAC((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout));
		super.onPause();
	}

	/**
	 * Copies the header fields and every row back into the model. Tech level is position + 1,
	 * skills are spinner positions, pilot and represented-by are cleaned, and RecalcUnit runs for
	 * each unit. Rows are matched by their vrs_id tag. A failure is logged and skips the remaining
	 * rows, and the battle is stamped at the end when asked.
	 */
	public void SaveAllInfo(boolean settimestamp) {
		try {
			mfActivity.vrs_battle.setMap_layout(((AutoCompleteTextView) myrootview.findViewById(R.id.vrsbattle_maplayout))
					.getText().toString());
			mfActivity.vrs_battle.setBattle_name(((TextView) myrootview.findViewById(R.id.vrsbattle_battlename)).getText()
					.toString());
			mfActivity.vrs_battle.battle_level = ((Spinner) myrootview.findViewById(R.id.vrs_tech_level))
					.getSelectedItemPosition() + 1;

			LinearLayout ll0 = (LinearLayout) myrootview.findViewById(R.id.vrs_units0);
			for (int a = 0; a < ll0.getChildCount(); ++a) {
				View nextChild = ll0.getChildAt(a);
				int i = (Integer) nextChild.getTag(R.id.vrs_id);
				mfActivity.vrs_mechs.get(i).setGunnery(
						((Spinner) nextChild.findViewById(R.id.vrsunit_gunnery)).getSelectedItemPosition());
				mfActivity.vrs_mechs.get(i).setPiloting(
						((Spinner) nextChild.findViewById(R.id.vrsunit_piloting)).getSelectedItemPosition());
				SavePilot(i, ((EditText) nextChild.findViewById(R.id.vrsunit_pilotname)).getText().toString(),
						settimestamp);
				SaveRepresentator(i,
						((EditText) nextChild.findViewById(R.id.vrsunit_representedby)).getText().toString(), settimestamp);
				RecalcUnit(nextChild, i, ((Spinner) nextChild.findViewById(R.id.vrsunit_gunnery))
						.getSelectedItemPosition(), ((Spinner) nextChild.findViewById(R.id.vrsunit_piloting))
						.getSelectedItemPosition(), mfActivity.vrs_mechs.get(i).get_cntperunit(), settimestamp);
			}

			// The second column holds rows only in two-column mode, the same check that
			// RebuildRoster uses.
			if ((myrootview.getTag().toString().contains("double")) && mfActivity.usedoublecolumn) {
				LinearLayout ll1 = (LinearLayout) myrootview.findViewById(R.id.vrs_units1);
				for (int a = 0; a < ll1.getChildCount(); ++a) {
					View nextChild = ll1.getChildAt(a);
					int i = (Integer) nextChild.getTag(R.id.vrs_id);
					mfActivity.vrs_mechs.get(i).setGunnery(
							((Spinner) nextChild.findViewById(R.id.vrsunit_gunnery)).getSelectedItemPosition());
					mfActivity.vrs_mechs.get(i).setPiloting(
							((Spinner) nextChild.findViewById(R.id.vrsunit_piloting)).getSelectedItemPosition());
					SavePilot(i, ((EditText) nextChild.findViewById(R.id.vrsunit_pilotname)).getText().toString(),
							settimestamp);
					SaveRepresentator(i,
							((EditText) nextChild.findViewById(R.id.vrsunit_representedby)).getText().toString(),
							settimestamp);
					RecalcUnit(nextChild, i, ((Spinner) nextChild.findViewById(R.id.vrsunit_gunnery))
							.getSelectedItemPosition(), ((Spinner) nextChild.findViewById(R.id.vrsunit_piloting))
							.getSelectedItemPosition(), mfActivity.vrs_mechs.get(i).get_cntperunit(), settimestamp);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (settimestamp)
			mfActivity.vrs_battle.setTimestamp();
	}

	/**
	 * Refreshes what can change on existing rows without a rebuild: the initiative selection, the
	 * shut-down background, the not-changed marker, the status text and the initiative text.
	 * Nothing is touched while the view has not been created.
	 */
	public void CheckStatus() {
		if (myrootview != null)
			try {
				((Spinner) myrootview.findViewById(R.id.vrs_initiative)).setSelection(mfActivity.vrs_battle.getInitiative(),
						false);

				LinearLayout ll0 = (LinearLayout) myrootview.findViewById(R.id.vrs_units0);
				for (int a = 0; a < ll0.getChildCount(); ++a) {
					View nextChild = ll0.getChildAt(a);
					int i = (Integer) nextChild.getTag(R.id.vrs_id);
					SetUnitColor(nextChild, mfActivity.vrs_mechs.get(i).isShutdown(),
							mfActivity.vrs_mechs.get(i).getPilot_hits() > 5);

					if (mfActivity.enablenotchangedwarning && !mfActivity.vrs_mechs.get(i).isChangedinthisphase()
							&& (mfActivity.vrs_battle.getBattlemode() > 0)
							&& (mfActivity.vrs_battle.getBattlemode() < 100))
						nextChild.findViewById(R.id.vrs_unit_notchanged).setVisibility(View.VISIBLE);
					else
						nextChild.findViewById(R.id.vrs_unit_notchanged).setVisibility(View.GONE);

					((TextView) nextChild.findViewById(R.id.vrs_unit_battlestatus)).setText(mfActivity.vrs_mechs
							.get(i).GetGlobalStatus());
					((TextView) nextChild.findViewById(R.id.vrsunit_initiative)).setText(Integer.toString(mfActivity.vrs_mechs
							.get(i).getInitiative()));
				}

				if ((myrootview.getTag().toString().contains("double")) && mfActivity.usedoublecolumn) {
					LinearLayout ll1 = (LinearLayout) myrootview.findViewById(R.id.vrs_units1);
					for (int a = 0; a < ll1.getChildCount(); ++a) {
						View nextChild = ll1.getChildAt(a);
						int i = (Integer) nextChild.getTag(R.id.vrs_id);
						SetUnitColor(nextChild, mfActivity.vrs_mechs.get(i).isShutdown(),
								mfActivity.vrs_mechs.get(i).getPilot_hits() > 5);
						if (mfActivity.enablenotchangedwarning && !mfActivity.vrs_mechs.get(i).isChangedinthisphase()
								&& (mfActivity.vrs_battle.getBattlemode() > 0)
								&& (mfActivity.vrs_battle.getBattlemode() < 100))
							nextChild.findViewById(R.id.vrs_unit_notchanged).setVisibility(View.VISIBLE);
						else
							nextChild.findViewById(R.id.vrs_unit_notchanged).setVisibility(View.GONE);

						((TextView) nextChild.findViewById(R.id.vrs_unit_battlestatus)).setText(mfActivity.vrs_mechs
								.get(i).GetGlobalStatus());
						((TextView) nextChild.findViewById(R.id.vrsunit_initiative)).setText(Integer
								.toString(mfActivity.vrs_mechs.get(i).getInitiative()));
					}
				}
			} catch (Exception ex) {
				// No code
			}

		// With memory debugging on, the available memory is appended to the title. Text from "("
		// onwards is cut first, so a later call replaces the previous figure.
		if ((mfActivity != null) && mfActivity.memdebug) {
			String title = ((String) ((TextView) myrootview.findViewById(R.id.vrs_title)).getText());
			int ind = title.indexOf("(");
			if (ind > 0)
				title = title.substring(0, ind);
			title = title + " (" + Long.toString(MFCommon.getMemoryAvailable(0)) + " MB left)";
			((TextView) myrootview.findViewById(R.id.vrs_title)).setText(title);
		}

	}

	/**
	 * Striped background for a shut-down unit or a dead pilot, transparent otherwise.
	 */
	public void SetUnitColor(View unitview, boolean sh, boolean pilotdead)
	{
		if (sh || pilotdead)
			unitview.setBackgroundResource(R.drawable.vrs_roster_shutdownpattern);
		else
			unitview.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Hints are shown when the user enabled them, or while phasehintscount is below
	 * ROUNDSTOKEEPPHASEHINTS, for modes up to 6. The text is the PHASE_HINTS entry at the mode
	 * index.
	 */
	public void ShowPhaseHints() {
		if ((mfActivity.showphasehints || (mfActivity.phasehintscount < MFVRS.ROUNDSTOKEEPPHASEHINTS)) && (mfActivity.vrs_battle.getBattlemode() <= 6))
			MFCommon.ShowDismissableDialog("vrs_phasehints", VRSCommon.PHASE_HINTS[mfActivity.vrs_battle.getBattlemode()],
					"", getActivity(), mfActivity.showphasehints);
	}

	/**
	 * The battle and its units are saved before one PDF download is started for each unit index.
	 */
	public void BatchDownload() {
		mfActivity.db.SaveVRS_Battle(mfActivity.vrs_battle, false);
		mfActivity.db.SaveVRS_Mechs(mfActivity.vrs_mechs, 1, mfActivity.vrs_battle.getId());

		for (int a = 0; a < mfActivity.vrs_mechs.size(); a++)
			mfActivity.DownloadPDF(a);
	}

	/**
	 * The rows are rebuilt after a configuration change; System.gc only asks the runtime to
	 * collect garbage.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		System.gc();

		RebuildRoster();
	}

	/**
	 * Connects the activity's tab layout to its pager, so tab titles come from the tabs adapter.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout);
		if (tabLayout != null) {
			// The pager makes a new roster fragment when it comes back to the page, so the mediator
			// is kept on the tab layout and the one attached before is detached.
			if (tabLayout.getTag(R.id.tab_layout) instanceof TabLayoutMediator) ((TabLayoutMediator) tabLayout.getTag(R.id.tab_layout)).detach();
			// The third argument, true, makes the mediator refresh the tabs when the adapter's
			// content changes.
			TabLayoutMediator tabMediator = new TabLayoutMediator(tabLayout, (ViewPager2) getActivity().findViewById(R.id.pager), true,
					new TabLayoutMediator.TabConfigurationStrategy() {
						@Override
						public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
							tab.setText(mfActivity.mTabsAdapter.getPageTitle(position));
						}

					});
			// The tag on the tab layout keeps this mediator so the next roster fragment can detach
			// it.
			tabLayout.setTag(R.id.tab_layout, tabMediator);
			tabMediator.attach();
		}
	}

}

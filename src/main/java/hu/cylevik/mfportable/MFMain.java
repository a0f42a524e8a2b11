/*
 * Runs the main unit database screen: a ViewPager2 with a browse list, a detail page, a Battletech
 * page and, unless constraint is 2, a critical sheet page. onCreate builds the shared helpers
 * (DatabaseHandler, MFCommon, favourites, the three unit calculators, sync and billing) in a fixed
 * order, then reads constraint and requestid from the launching Intent. Browse-list row taps open
 * a contextual action mode over the tapped MechRecord, which leads to editing, printing, sharing,
 * simulation, roster or export. In selector mode the chosen unit id and name go back to the caller
 * through setResult and the activity finishes.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The page fragments and calculators are held in package-visible fields, and the pager adapter
 * writes the fragment fields when it creates pages.
 */
public class MFMain extends AppCompatActivity {

	DatabaseHandler db;
	MFCommon mfc;
	MechCommon mc;
	BACommon bc;
	ProtoCommon pc;
	MFFavourites mff;
	MFSync sync;
    MFBilling billing;
	/**
	 * Resolved once when the class loads; the print action uses them to pick the record sheet type
	 * passed to ShowMechRecSheet.
	 */
	static final int UNIT_TYPE_CODE_M = MFCommon.GetUnitNumFromType("M");
	static final int UNIT_TYPE_CODE_B = MFCommon.GetUnitNumFromType("B");
	static final int UNIT_TYPE_CODE_P = MFCommon.GetUnitNumFromType("P");

	SectionsPagerAdapter mSectionsPagerAdapter; // FragmentStateAdapter
	MechBrowseFragment browsefragment;
	MechDetailFragment2 detailfragment;
	MechBattletechFragment2 battletechfragment;
	MechCriticalFragment2 criticalfragment;
	ViewPager2 mViewPager;
	/**
	 * Read by getItemCount: 4 normally, 3 when constraint is 2, so the critical page is never
	 * created.
	 */
	int pagecnt;
	/**
	 * List position of the unit last opened through ShowMech; SetStarOnMech uses it to update that
	 * row's star.
	 */
	int positionselected = 0;
	String screenorientation = "normal-port";
	/**
	 * -1 means nothing selected; SelectMech returns this id only when it is below
	 * DatabaseHandler.LOCAL_ID_START.
	 */
	int selectedid;    // keeps selection
	int remotemechid = 0;
	/**
	 * Taken from the Intent on a fresh start or from the saved bundle on re-creation, then handed
	 * to db.setConstraint.
	 */
	int constraint;
	/**
	 * Stays -1 unless the Intent supplies a number; -100 switches on selector mode and is then
	 * reset to -1.
	 */
	int requestid = -1;
	String selectedmechname = "";

	/**
	 * ShowMech clears this; onBackPressed only jumps back to the list while it is false.
	 */
	boolean searched = false;
	/**
	 * Saved across re-creation; onPrepareActionMode uses it to swap the Edit and Sim actions for
	 * Select.
	 */
	boolean selectormode = false;
	boolean vrsselectormode = false;
	boolean dontshowinvalid = false;
	boolean pref_showeqpictures = false;

	/**
	 * Set when a row option is tapped and used as the Context for dialogs and intents raised
	 * inside the action mode callback.
	 */
	Activity activ;

	/**
	 * Filled lazily by ReloadWpnCatalogs; null means a list has not been loaded yet.
	 */
	List<Integer> ENERGY_WPN = null;
	List<Integer> BALLISTIC_WPN = null;
	List<Integer> MISSILE_WPN = null;
	List<Integer> MISSILE_WPN_ALL = null;
	List<Integer> MELEE_WPN = null;
	List<Integer> ALL_WPN = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before CreateDB constructs the first DatabaseHandler below.
		DatabaseHandler.setDBLoc(this);

		setContentView(R.layout.activity_mfmain);

		Display display = getWindowManager().getDefaultDisplay();
		// MFFavourites loads its list here because later getMech calls pass mff.getFavourites().
		mfc = new MFCommon(this, display);
		mff = new MFFavourites(this, display);
		mff.LoadFavs();

		// Throws an Error if the database cannot be created, so startup stops here and never
		// continues with a null db.
		CreateDB();
		mc = new MechCommon();
		bc = new BACommon();
		pc = new ProtoCommon();

		dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
		// A failure reading this preference falls back to false rather than aborting onCreate.
		try {
			pref_showeqpictures = MFCommon.get_Preference("pref_showeqpictures", this);
		} catch (Exception e) {
			pref_showeqpictures = false;
		}

		MFCommon.ShowAds_new(this);

		// if incoming bundle exists, use it
		if (savedInstanceState != null) {
			// Restores the values onSaveInstanceState stored, under the same keys.
			positionselected = savedInstanceState.getInt("positionselected");
			selectedid = savedInstanceState.getInt("selectedid");
			selectedmechname = savedInstanceState.getString("selectedmechname");
			constraint = savedInstanceState.getInt("constraint");
			selectormode = savedInstanceState.getBoolean("selectormode");

			FragmentManager fm = getSupportFragmentManager();
			// Fragments come back under their class names, matching the keys used in
			// onSaveInstanceState.
			browsefragment = (MechBrowseFragment) fm
					.getFragment(savedInstanceState, MechBrowseFragment.class.getName());
			detailfragment = (MechDetailFragment2) fm
					.getFragment(savedInstanceState, MechDetailFragment2.class.getName());
			battletechfragment = (MechBattletechFragment2) fm.
					getFragment(savedInstanceState, MechBattletechFragment2.class.getName());

			criticalfragment = (MechCriticalFragment2) fm
					.getFragment(savedInstanceState, MechCriticalFragment2.class.getName());

		} else {
			// normal load..
			positionselected = 0;
			// Fresh start: no unit selected yet.
			selectedid = -1;
			selectedmechname = "";
		}

		pagecnt = 4;
		// The Intent is read only on a fresh start; after re-creation constraint comes from the
		// bundle. A missing constraint or requestid extra makes parseInt or length() throw, and
		// the catch falls back to constraint 0 and requestid -1. Example: constraint "2" with
		// requestid "-100" gives selector mode, requestid -1 and three pages.
		if (savedInstanceState == null) {
			try {
				Intent intent = getIntent();
				constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
				if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
					requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
					if (requestid == -100) { // selector mode request
						requestid = -1;
						selectormode = true;
						String temp = intent.getStringExtra("hu.cylevik.mfportable.vrs");
						// Only the presence of the "vrs" extra matters; its value is not read.
						if (temp != null) vrsselectormode = true;
					}
				} else requestid = -1;
			} catch (Exception e) {
				remotemechid = 0;
				constraint = 0;
				requestid = -1;
			}
		}
		// db already exists here because CreateDB ran earlier in onCreate.
		db.setConstraint(constraint);
		if (constraint == 2) {// no Criticals page
			pagecnt = 3;
		}

		// Created only after pagecnt is final, since getItemCount returns pagecnt.
		mSectionsPagerAdapter = new SectionsPagerAdapter(this);

		mViewPager = findViewById(R.id.pager);
		// The orientation label is the tag set on the pager in the inflated layout.
		screenorientation = (String) mViewPager.getTag();
		// The limit equals the page count, so pages next to the current one stay created; ShowMech
		// calls into the detail fragments without null checks.
		mViewPager.setOffscreenPageLimit(pagecnt);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// Needs db, so it must follow CreateDB.
		ReloadWpnCatalogs();

        // If billing cannot start, the field stays null, and ShowUpgrade_SHV then shows
        // explanatory text instead of a Buy button.
        try {
            billing = new MFBilling(this, 0);
        } catch (Exception e) {
            billing = null;
        }

        // sync shares this activity's db and mfc; SetStarOnMech uses it to push favourite changes.
        sync = new MFSync(db, mfc, this);

		// Add menu handling code
		try {
			// onCreateMenu clears the menu before inflating so items are not duplicated;
			// selections go to OptionsItemSelected.
			addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
					menu.clear();
					CreateOptionsMenu(menu);
				}

				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
					OptionsItemSelected(menuItem);
					return false;
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Simple values are stored before the fragments, so they are saved even if putFragment throws
	 * and the catch ends the method early.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		try {
			// keep global vars
			savedInstanceState.putInt("positionselected", positionselected);
			savedInstanceState.putInt("selectedid", selectedid);
			savedInstanceState.putString("selectedmechname", selectedmechname);
			savedInstanceState.putInt("constraint", constraint);
			savedInstanceState.putBoolean("selectormode", selectormode);
			// fragments
			FragmentManager fm = getSupportFragmentManager();
			fm.putFragment(savedInstanceState, MechBrowseFragment.class.getName(), browsefragment);
			fm.putFragment(savedInstanceState, MechDetailFragment2.class.getName(), detailfragment);
			fm.putFragment(savedInstanceState, MechBattletechFragment2.class.getName(), battletechfragment);
			fm.putFragment(savedInstanceState, MechCriticalFragment2.class.getName(), criticalfragment);
        } catch (Exception e) {
        }

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Points the shared static MFCommon context at this activity each time it comes to the
		// foreground.
		MFCommon.ctx = this;

		// The browse help is shown on the first resume only; the flag is then stored so it never
		// shows again.
		if (!mfc.get_Preference("firstrun_main")) {
			ShowHelp_Browse();
			mfc.set_Preference("firstrun_main", true);
		}
		// reassign if null
		if (db == null) db = new DatabaseHandler(this);
		if (mc == null) mc = new MechCommon();
		if (bc == null) bc = new BACommon();
		if (pc == null) pc = new ProtoCommon();
	}

	/**
	 * Called from the MenuProvider after the menu has been cleared.
	 */
	public boolean CreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mfmain, menu);
		return true;
	}

	/**
	 * Loads the unit with the current favourites, builds selectedmechname as name plus variant,
	 * refreshes the detail and Battletech pages, and moves to page 1. The critical page is skipped
	 * when constraint is 2 because it was never created. Any failure, such as an unknown id, only
	 * shows a short toast with that id.
	 */
	public void ShowMech(int mechid, int position) {
		positionselected = position;
		selectedid = mechid;
		searched = false;
		try {
			MechDetail detail = db.getMech(mechid, mff.getFavourites());
			selectedmechname = detail.get_name() + " " + detail.get_varnt();
			detailfragment.refreshDetail(detail);
			battletechfragment.refreshDetail(detail);
			if (constraint != 2) criticalfragment.RefreshDetail();
			mViewPager.setCurrentItem(1);
		} catch (Exception e) {
			e.printStackTrace();
			MFCommon.NotifyUser_Short("Error in retrieving data ID:" + mechid, this);
		}
	}

	@Override
	public void onBackPressed() {
		// From the detail pages, Back returns to the list; on the list, or after a search, it does
		// the default Back.
		if (mViewPager.getCurrentItem() != 0 && !searched) {
			mViewPager.setCurrentItem(0);
		} else {
			//we are back at the first page
			super.onBackPressed();
        }
    }

	public void ShowHelp_Browse() {
		MFCommon.ShowHelp_Single(R.drawable.help_mfdatabase_browse, "Quick Help", this);
	}

	public void ShowHelp_Detail() {
		MFCommon.ShowHelp_Single(R.drawable.help_mfdatabase_detail, "Quick Help", this);
	}

	public void ShowHelp_BTDetail() {
		// The four Battletech help images are shown in this order as pages.
		int[] imgid = new int[]{
				R.drawable.help_mfdatabase_battletech1,
				R.drawable.help_mfdatabase_battletech2,
				R.drawable.help_mfdatabase_battletech3,
				R.drawable.help_mfdatabase_battletech4};
		MFCommon.ShowHelp_Multipage(imgid, "Quick Help", this);
	}

	public void ShowMechRecSheet(int mechid, int unittype) {
		// The PDF file name is derived from the id and unit type, then MFCommon downloads it.
		String fname = DatabaseHandler.getFileName(mechid, unittype);
		mfc.DownloadPDF(mechid, unittype, fname);
	}

	public void DrillDownQuery(String query) {
		// Switches to the list first, then reloads it with the query; select_type is set to "src"
		// after the refresh.
		mViewPager.setCurrentItem(0);
		browsefragment.RefreshMechlist(query);
		browsefragment.select_type = "src";
	}

	/**
	 * Each page's fragment field is kept pointing at whatever createFragment returns. If a field
	 * is already set, it is replaced by the fragment found under that page's tag; if that lookup
	 * fails, a new instance is made.
	 */
	public class SectionsPagerAdapter extends FragmentStateAdapter {

		final FragmentActivity fa;
		final FragmentManager fm;

		public SectionsPagerAdapter(FragmentActivity fa) {
			super(fa);

			this.fa = fa;
			this.fm = MFMain.this.getSupportFragmentManager();
		}

		public void ActivateDetailPages() {
			// Only recomputes pagecnt; the adapter is not told the count changed.
			if (constraint != 2) pagecnt = 4; else pagecnt = 3;
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			Fragment f = null;
			switch (position) {
			case 0:
				if (browsefragment == null) browsefragment = new MechBrowseFragment();
				else browsefragment = (MechBrowseFragment) fm.findFragmentByTag("mechbrowse");
				if (browsefragment == null) browsefragment = new MechBrowseFragment();
				f = browsefragment;
				break;
			case 1:
				if (detailfragment == null) detailfragment = new MechDetailFragment2();
				else detailfragment = (MechDetailFragment2) fm.findFragmentByTag("mechdetail");
				if (detailfragment == null) detailfragment = new MechDetailFragment2();
				f = detailfragment;
				break;
			case 2:
				if (battletechfragment == null) battletechfragment = new MechBattletechFragment2();
				else
					battletechfragment = (MechBattletechFragment2) fm.findFragmentByTag("battletechdetail");
				if (battletechfragment == null) battletechfragment = new MechBattletechFragment2();
				f = battletechfragment;
				break;
			case 3:
				if (criticalfragment == null) criticalfragment = new MechCriticalFragment2();
				else criticalfragment = (MechCriticalFragment2) fm.findFragmentByTag("mecheditorcritical");
				if (criticalfragment == null) criticalfragment = new MechCriticalFragment2();
				f = criticalfragment;
				break;
			}
			return f;
		}

		@Override
		public int getItemCount() {
			// Reflects pagecnt when the pager asks, so it is 3 when constraint is 2.
			return pagecnt;
		}

		@Nullable
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased in the device locale; positions outside 0–3 get null.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			case 3: // critical sheet page, not shown if constraint == 2
				return getString(R.string.title_section5).toUpperCase(l);
			}
			return null;
		}
	}

	public void SetStarOnMech(int star) {
		// Updates the selected row's star, then refreshes favourites through sync; the callback
		// ignores the result.
		browsefragment.setStar(positionselected, star);
		sync.RefreshFavourites(false, mff, new MFSync.AsyncResponse() {
			@Override
			public void processFinish(int code, String result) {
			}
		});
	}

	public void CreateDB() {
		// Replaces any existing handler; a failure in createDataBase becomes an Error that ends
		// the app.
		db = new DatabaseHandler(this);

		try {
			db.createDataBase();
		} catch (Exception e) {
			throw new Error("Unable to create database");
		}
    }

	public boolean OptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_help:
			// Help depends on the visible page; page 3, the critical sheet, has no help.
			if (mViewPager.getCurrentItem() == 0) ShowHelp_Browse();
			if (mViewPager.getCurrentItem() == 1) ShowHelp_Detail();
			if (mViewPager.getCurrentItem() == 2) ShowHelp_BTDetail();
			break;
		case R.id.action_settings:
			mfc.OpenSettings(this);
			break;
		case R.id.action_diceroller:
			mfc.ShowDiceRoller(this);
			break;
		case R.id.action_about:
			mfc.OpenAbout(this);
			break;
		case R.id.action_quit:
                // Every branch still falls through to the superclass handler, whose result is
                // returned.
                finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void SelectMech() {
		// Only units with ids below LOCAL_ID_START, that is synced ones, can be returned to the
		// caller; both extras are sent as strings.
		if (selectedid < DatabaseHandler.LOCAL_ID_START) {
			mViewPager.setCurrentItem(0);
			Intent data = new Intent();
			data.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(selectedid));
			data.putExtra("hu.cylevik.mfportable.selectedmechname", selectedmechname);
			MFMain.this.setResult(RESULT_OK, data);
			MFMain.this.finish();
		} else
			MFCommon.ShowDialog("Unsynced custom mechs are not allowed in combat trials. Go into your Editor and use the circular arrow button on taskbar to sync."
					, "Warning", this);

	}

	/**
	 * Launches the editor that matches utype. shvlicense marks units over 100 tons or tripods, and
	 * together with MechCommon.SHVLicenseNeeded it decides whether the upgrade offer replaces the
	 * editor. When pref_ttl is "99", progress toasts are shown instead of switching to the list.
	 */
	public void EditMech(String mode, int id, int utype, boolean shvlicense) {
		String ttl = mfc.get_PreferenceString("pref_ttl");
		if (!ttl.equals("99")) {
			mViewPager.setCurrentItem(0);
		} else MFCommon.NotifyUser("EditMech start", this);

		// This dialog stops the method; the editor is not launched.
		if (mfc.get_PreferenceString("pref_userid").equals("9999")) {
			MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Editor", "Error", this);
			return;
		}

		// Only mechs (utype 0) are checked for the extension license; battle armor and protos go
		// straight to their editors.
		if (utype == 0) { // If Super Heavy and no license -> offer upgrade dialog
			if (shvlicense && MechCommon.SHVLicenseNeeded("mfportable_shv", mfc)) {
				ShowUpgrade_SHV();
                return;
            }
        }

		Intent intent;

		// Any utype other than 1 or 2 opens the mech editor.
		switch (utype) { //0 mech; 1 BA; 2 proto
		case 0:
			intent = new Intent(this, MFMechEditor.class);
			break;
		case 1:
			intent = new Intent(this, MFBAEditor.class);
			break;
		case 2:
			intent = new Intent(this, MFProtoEditor.class);
			break;
		default:
			intent = new Intent(this, MFMechEditor.class);
		}
		if (ttl.equals("99")) MFCommon.NotifyUser("Intent Created", this);

		// These locals shadow the activity fields, so the values built here only go into the
		// Intent. In "Default" mode an id above 100000 edits that unit: 100005 gives constraint
		// "0" and requestid "100005". A lower id copies it: 42 gives constraint "42" and requestid
		// "-2". An unknown mode sends empty strings.
		String constraint = "";
		String requestid = "";
		if (mode.equals("Default")) {
			if (id > 100000) {
				constraint = "0";
				requestid = Integer.toString(id);
			} else {
				constraint = Integer.toString(id);
				requestid = "-2";
			}
		}
		if (mode.equals("Edit")) {
			constraint = "0";
			requestid = Integer.toString(id);
		}
		if (mode.equals("Copy")) {
			constraint = Integer.toString(id);
			requestid = "-2";
		}

		intent.putExtra("hu.cylevik.mfportable.constraint", constraint);
		if (ttl.equals("99")) MFCommon.NotifyUser("Constraint: " + constraint, this);
		intent.putExtra("hu.cylevik.mfportable.requestid", requestid);
		if (ttl.equals("99")) MFCommon.NotifyUser("Request: " + requestid, this);

		// CLEAR_TOP reuses an editor instance already on the back stack and closes the activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		if (ttl.equals("99")) MFCommon.NotifyUser("Activity started", this);
    }

	// weapon catalogs
	public void ReloadWpnCatalogs() {
		// Each list is fetched once per activity instance, so later calls cost nothing. ALL_WPN
		// joins only the energy, ballistic and missile lists, in that order, and must be built
		// after they are loaded.
		if (ENERGY_WPN == null) ENERGY_WPN = db.getWeaponIds(1, "M");
		if (BALLISTIC_WPN == null) BALLISTIC_WPN = db.getWeaponIds(2, "M");
		if (MISSILE_WPN == null) MISSILE_WPN = db.getWeaponIds(3, "M");
		if (MISSILE_WPN_ALL == null) MISSILE_WPN_ALL = db.getWeaponIds(6, "M");
		if (MELEE_WPN == null) MELEE_WPN = db.getWeaponIds(4, "M");
		if (ALL_WPN == null) {
			ALL_WPN = new ArrayList<>();
			ALL_WPN.addAll(ENERGY_WPN);
			ALL_WPN.addAll(BALLISTIC_WPN);
			ALL_WPN.addAll(MISSILE_WPN);
		}
	}

	// --- BV & Cost calculation
	public void OpenBVCalc() {
		// The calculator is chosen by _utype: 0 mech, 1 battle armor, 2 proto. BV1 text comes
		// before BV2 in the report. Any exception shows a toast and no dialog.
		String txt = "";
		try {
			if (detailfragment.mech._utype == 0) {
				txt += mc.calcBV1(db, detailfragment.mech).txt;
				txt += mc.calcBV2(db, detailfragment.mech).txt;
			}
			if (detailfragment.mech._utype == 1) {
				txt += bc.calcBV1(db, detailfragment.mech).txt;
				txt += bc.calcBV2(db, detailfragment.mech).txt;
			}
			if (detailfragment.mech._utype == 2) {
				txt += pc.calcBV1(db, detailfragment.mech).txt;
				txt += pc.calcBV2(db, detailfragment.mech).txt;
			}
		} catch (Exception e) {
			MFCommon.NotifyUser("BV Calculation failed.");
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.bvcalc, null);
		TextView bvtext = v.findViewById(R.id.bvcalc_text);
		bvtext.setText(MFCommon.fromHtml(txt));
		// Linkify turns URLs and other recognised text in the report into tappable links.
		Linkify.addLinks(bvtext, Linkify.ALL);

		// This local builder shadows the db field for the rest of the method.
		AlertDialog.Builder db = mfc.getDialogBuilder();
		db.setView(v);
		db.setTitle("BV Calculation");
		db.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		db.show();
	}

	public void OpenCostCalc() {
		// Unlike the BV dialog, this has no try/catch, so calculator exceptions reach the caller.
		String txt = "";
		if (detailfragment.mech._utype == 0) txt += mc.CalculateCost(db, detailfragment.mech, this).txt;
		if (detailfragment.mech._utype == 1) txt += bc.CalculateCost(db, detailfragment.mech, this).txt;
		if (detailfragment.mech._utype == 2) txt += pc.CalculateCost(db, detailfragment.mech, this).txt;

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.bvcalc, null);
		TextView bvtext = v.findViewById(R.id.bvcalc_text);
		bvtext.setText(MFCommon.fromHtml(txt));

		AlertDialog.Builder db = mfc.getDialogBuilder();
		db.setView(v);
		db.setTitle("Cost Calculation");
		db.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		db.show();
	}

	/**
	 * Runs through database ids 1–5000 and recalculates BV2 for each unit whose config contains
	 * neither "Power" nor "Proto". The critical sheet is generated before calcBV2 runs on the
	 * unit, and only units whose result differs from the stored _bv2 are listed. Ids that fail to
	 * load are skipped silently, and detailfragment.mech is left holding the last unit loaded.
	 */
	public void TestBV() {
		String txt = "";
		for (int i = 1; i < 5001; i++)
			try {
				detailfragment.mech = db.getMech(i, mff.getFavourites());
				if (detailfragment.mech.get_config().contains("Power") || detailfragment.mech.get_config().contains("Proto")) {
					//skip
				} else {
					detailfragment.mech.GenerateCriticalSheet();
					int bv2correct = detailfragment.mech._bv2;
					MechCommon.BVResult temp = mc.calcBV2(db, detailfragment.mech);
					if (temp.bv != bv2correct) {
						txt += "<br/>Comparing BV1 " + detailfragment.mech._name + " " + detailfragment.mech._varnt + " (" + detailfragment.mech._id + ") ";
						txt += " <b>Original: " + bv2correct + "  Calculated:" + temp.bv + "</b>";
					}
                }
			} catch (Exception e) {
			}

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.bvcalc, null);
		TextView bvtext = v.findViewById(R.id.bvcalc_text);
		bvtext.setText(MFCommon.fromHtml(txt));

		AlertDialog.Builder db = mfc.getDialogBuilder();
		db.setView(v);
		db.setTitle("BV Calculation");
		db.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		db.show();
	}

	/**
	 * Non-null while a contextual action mode is open; onDestroyActionMode clears it.
	 */
	ActionMode mActionMode = null;
	int actionmodepos = -1;
	public MechRecord actionmoderecord;
	public void mechlistOptionClick(View v) {
		if (mActionMode != null) return;  // mutex behaviour -> only longclick can do another option

		// The row view's tag holds its list position as an Integer; the cast unboxes it.
		int pos = (int) v.getTag();
		activ = this;
		StartActionMode(pos);
	}

	public void StartActionMode(int position) {
		actionmodepos = position;
		// The callback reads actionmoderecord, so it must be set before the mode starts.
		actionmoderecord = browsefragment.allmechs.get(actionmodepos);
		mActionMode = this.startActionMode(mActionModeCallback);
	}

	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// A failure while setting the title or inflating is ignored, and the mode still opens.
			try {
				// Inflate a menu resource providing context menu items
				MenuInflater inflater = mode.getMenuInflater();
				mode.setTitle(actionmoderecord._name + " " + actionmoderecord._varnt);
				inflater.inflate(R.menu.mfmechbrowse_context, menu);
			} catch (Exception e) {
			}
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Visibility is reset on every prepare, so hiding rules from an earlier record do not
			// carry over.
			menu.findItem(R.id.action_edit).setVisible(true);
			menu.findItem(R.id.action_sim).setVisible(true);
			menu.findItem(R.id.action_addtoroster).setVisible(true);
			menu.findItem(R.id.action_print).setVisible(true);
			menu.findItem(R.id.action_share).setVisible(true);
			menu.findItem(R.id.action_select).setVisible(false);

			// Hiding rules are applied in order and later ones only hide more. Example: a proto in
			// selector mode first gets Select visible, then loses Sim, Edit and Select, leaving
			// Print, Add to roster and Share.
			if (selectormode) {
				menu.findItem(R.id.action_edit).setVisible(false);
				menu.findItem(R.id.action_sim).setVisible(false);
				menu.findItem(R.id.action_select).setVisible(true);
			}
			try {
				// battle armor
				if (actionmoderecord.get_utype() == 1) {
					menu.findItem(R.id.action_select).setVisible(false);
					menu.findItem(R.id.action_sim).setVisible(false);
				}
				// proto mech
				if (actionmoderecord.get_utype() == 2) {
					menu.findItem(R.id.action_sim).setVisible(false);
					menu.findItem(R.id.action_edit).setVisible(false);
					menu.findItem(R.id.action_select).setVisible(false);
				}
				// unsynced custom design
				if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {
					menu.findItem(R.id.action_sim).setVisible(false);
					menu.findItem(R.id.action_print).setVisible(false);
					menu.findItem(R.id.action_addtoroster).setVisible(false);
					menu.findItem(R.id.action_select).setVisible(false);
					menu.findItem(R.id.action_share).setVisible(false);
				}
			} catch (Exception e) {
			}
			return true;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_edit:
				// The last argument asks EditMech to check the superheavy/tripod license for units
				// over 100 tons or with a Tripod config.
				EditMech("Default", actionmoderecord.get_id(), actionmoderecord.get_utype(), actionmoderecord.get_tonnage() > 100 || actionmoderecord.get_config().contains("Tripod") );
				return true;
			case R.id.action_print:
				// The record sheet type follows utype; anything other than 1 or 2 prints as a
				// mech.
				int t = UNIT_TYPE_CODE_M;
				if (actionmoderecord.get_utype() == 1) t = UNIT_TYPE_CODE_B;
				if (actionmoderecord.get_utype() == 2) t = UNIT_TYPE_CODE_P;
				ShowMechRecSheet(actionmoderecord.get_id(), t);
				return true;
			case R.id.action_select:
				// selectedid and selectedmechname are swapped for the long-pressed record so
				// SelectMech returns it, then put back.
				int id = selectedid; String na = selectedmechname; //preserve
				selectedid = actionmoderecord.get_id();
				selectedmechname = actionmoderecord.get_name() + " " + actionmoderecord.get_varnt();
				SelectMech();
				selectedid = id; selectedmechname = na; //restore
				return true;
			case R.id.action_share:
				// Sharing needs a synced id because the link is SHARE_MECH followed by the id.
				if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {
					MFCommon.ShowDialog("You have to sync your custom designs to enable sharing. Go into your Editor and use the circular arrow button on taskbar to sync.", "Warning", activ);
					return true;
				}
				{ // scope!
					String url = MFCommon.SHARE_MECH + actionmoderecord.get_id();
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
					MFMain.this.startActivity(Intent.createChooser(sharingIntent, "Share Mech"));
				}
				return true;
			case R.id.action_sim:
				// Checks run in order, so a unit over 100 tons always gets the superheavy message
				// even if it is also battle armor or a tripod.
				if (actionmoderecord.get_tonnage() > 100) { // SuperHeavy
					mfc.ShowDialog("Superheavy 'Mechs cannot be used in simulations", "Error");
					return true;
				}
				if (actionmoderecord.get_utype() != 0) {
					mfc.ShowDialog("Battle armors are not allowed in simulations", "Error");
					return true;
				}
				if (actionmoderecord.get_config().contains("Tripod")) {
					mfc.ShowDialog("Tripod 'Mechs cannot be used in simulations", "Error");
					return true;
				}
				if (actionmoderecord.get_id() < DatabaseHandler.LOCAL_ID_START) {
					// The simulator gets the id both as selectedid and as requestid, all as
					// strings.
					Intent intent = new Intent(activ, MFSim.class);
					intent.putExtra("hu.cylevik.mfportable.constraint", "0");
					intent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(actionmoderecord.get_id()));
					intent.putExtra("hu.cylevik.mfportable.selectedmechname", actionmoderecord.get_name() + " " + actionmoderecord.get_varnt());
					intent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(actionmoderecord.get_id()));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else
					MFCommon.ShowDialog("Unsynced Custom Mechs cannot be used in simulations. Go into your Editor and use the circular arrow button on taskbar to sync.", "Error", activ);
				return true;
			case R.id.action_addtoroster:
				AddToRoster(actionmoderecord);
				return true;

			// Unlike Print, the export type is chosen from the config text rather than utype.
			case R.id.action_textformat:
				t = UNIT_TYPE_CODE_M;
				if (actionmoderecord.get_config().contains("Power Armor")) t = UNIT_TYPE_CODE_B;
				if (actionmoderecord.get_config().contains("ProtoMech")) t = UNIT_TYPE_CODE_P;
				ShowExport(actionmoderecord.get_id(), t);
				return true;
			default:
				return false;
			}
		}

		// Clearing the field lets mechlistOptionClick open a new action mode.
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
		}
	};

	public void ShowExport(int mechid, int unitnum) {
		try {
			// The unit is reloaded with favourites; any failure ends in an "Export failed" toast.
			MechDetail mech = db.getMech(mechid, mff.getFavourites());
			mfc.ShowExport(mech, unitnum);
		} catch (Exception e) {
			MFCommon.NotifyUser("Export failed", this);
		}
	}

	/**
	 * Loads every id from 1 to 5000 and refreshes the detail and Battletech pages with it. An id
	 * whose load or refresh throws adds the current name and id to the report shown afterwards.
	 * selectedmechname and detailfragment.mech are left holding values from the last ids
	 * processed.
	 */
	public void TestAS() {
		String txt = "";
		for (int i = 1; i < 5001; i++)
			try {
				detailfragment.mech = db.getMech(i, mff.getFavourites());
				if (detailfragment.mech.get_id() > 0) {
					selectedmechname = detailfragment.mech.get_name() + " " + detailfragment.mech.get_varnt();
					detailfragment.refreshDetail(detailfragment.mech);
					battletechfragment.refreshDetail(detailfragment.mech);
				}
			} catch (Exception e) {
				if (detailfragment.mech.get_id() > 0)
					txt += "<br/>" + selectedmechname + " (" + Integer.toString(detailfragment.mech.get_id());
			}

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.bvcalc, null);
		TextView bvtext = v.findViewById(R.id.bvcalc_text);
		bvtext.setText(MFCommon.fromHtml(txt));
		Linkify.addLinks(bvtext, Linkify.ALL);

		AlertDialog.Builder db = mfc.getDialogBuilder();
		db.setView(v);
		db.setTitle("BV Calculation");
		db.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		db.show();
	}

	public void AddToRoster(MechDetail m) {
		// The detail and record overloads differ only in where the tonnage comes from (get_mass or
		// get_tonnage); a null unit does nothing.
		if ( m != null ) AddToRoster(m.get_mass(), m.get_config(), m.get_utype(),m.get_id());
	}
	public void AddToRoster(MechRecord m) {
		if ( m != null ) AddToRoster(m.get_tonnage(), m.get_config(), m.get_utype(), m.get_id());
	}
	public void AddToRoster(double tonnage, String config, int utype, int id) {

		// Only synced units (ids below LOCAL_ID_START) reach the roster dialog; units over 100
		// tons and tripods are refused first.
		if (id < DatabaseHandler.LOCAL_ID_START) {
			if (tonnage > 100 || config.contains("Tripod")) {// SuperHeavy and Tripod cannot be added
				MFCommon.ShowDialog("Superheavies and Tripods cannot be added to rosters", "Error", this);
				return;
			}

			// Unit type code for the roster dialog: "M" unless utype is 1 ("B") or 2 ("P").
			String t = "M";
			if (utype == 1) t = "B";
			if (utype == 2) t = "P";

			MFCommon.ShowAddUnitToRosterDialog(t, id, this);
		} else
			MFCommon.ShowDialog("Unsynced custom Mechs cannot be added to rosters. Go into your Editor and use the circular arrow button on taskbar to sync.", "Error", this);
	}

	/**
	 * Shows the superheavy/tripod upgrade offer. With billing available the text describes buying
	 * and the dialog offers Buy and No, Thanks; otherwise it explains that in-app purchase is
	 * unavailable, with wording chosen by online status, and offers only OK.
	 */
	public void ShowUpgrade_SHV() {
		// nothing to offer if the license is not needed
        if (!MechCommon.SHVLicenseNeeded("mfportable_shv", mfc)) return;
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.mecheditor_upgrade, null);
        TextView tx1 = v.findViewById(R.id.upgrade_text1);
        TextView tx2 = v.findViewById(R.id.upgrade_text2);
        TextView tx3 = v.findViewById(R.id.upgrade_text_maxeditor);
        tx1.setText(MFCommon.fromHtml("You need the superheavy/tripod extension to create and modify superheavies and tripods."));
        tx3.setText("");

        tx2.setText(MFCommon.fromHtml((billing != null)?
				"You can buy this upgrade through Google Play by clicking on the button below. " +
						"Or, alternatively, you can subscribe to our Elite tier to remove all saving limits " +
						"and enable this type of units - while your subscription is valid.(See launcher's three dot menu, Subscriptions)"

				:(mfc.isOnline()?
						"Google Play In-App Purchase Service is unavailable. To buy upgrade please go online."
						:"Google Play In-App Purchase Service is unavailable. To buy upgrade please register your Google account on this device."
				)));

        // prepare dialog
        AlertDialog.Builder db = mfc.getDialogBuilder();
        db.setView(v);
        db.setTitle("Upgrade");

        if (billing != null) {
            // The Buy button starts the purchase through billing and closes the dialog.
            db.setNegativeButton("Buy Superheavy/Tripod extension", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    billing.BuySHV();
                    dialog.dismiss();
                }
            });
            db.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            db.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        db.show();
	}
}

/*
 * Runs the custom design editor: a four-page pager (design list, overview, detail and criticals
 * pages) works on one editable MechDetail held in mech, and the pages call back into the On*Change
 * handlers here. Each handler follows the same path: it returns while isEventBlocked, pulls the
 * pages' fields into mech with SaveData, adjusts dependent values, then calls RefreshViews.
 * RefreshViews reruns the calculators in a fixed order and, only while loadcomplete is true,
 * pushes the results back into the fragments. OpenMech and OpenNewMech load a stored design, a
 * copy or a blank one, and SaveMech validates it and writes it to the database. Instance state is
 * parked in a SavedInstanceFragment rather than the system Bundle, and list sync, fluff download,
 * image upload, export and import run from dialogs that share the syncinprogress flag.
 */
package hu.cylevik.mfportable;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;
import java.text.DecimalFormat;
import java.util.List;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.Arrays;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import java.util.Map;
import java.util.HashMap;
import android.widget.AdapterView;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Environment;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * All methods below work on the single design held in mech; the fields are the shared state
 * between the change handlers, the calculators and the dialogs.
 */
@SuppressLint({"WorldReadableFiles", "DefaultLocale"})
public class MFMechEditor extends AppCompatActivity {

	//common
	int pagecnt;
	// Page 0 is the design list and page 1 the overview; opening a design jumps to page 1, while
	// CancelEdit and the back key return to page 0.
	ViewPager2 mViewPager;
	// Creates the four pages and stores each fragment it returns in the matching field below,
	// which is how those fields get filled on a fresh start.
	SectionsPagerAdapter mSectionsPagerAdapter;
	public static DatabaseHandler db;
	final DecimalFormat dc = MFCommon.dc;
	// Built in onCreate from the default display; the preference reads, dialog builders and online
	// checks here go through it, so it must exist before any of them run.
	MFCommon mfc;
	MechCommon mc;
	// Null when construction threw in onCreate; the upgrade dialogs then offer only an OK button
	// instead of purchase buttons.
	MFBilling billing;
	// Built after CreateDB so it is handed the database created there; RefreshCustomMechs runs
	// through it.
	MFSync sync;
	// Its favourites list is passed to every getMech and getMechs lookup.
	public MFFavourites mff;
	// Copied from mfc in onCreate; 99 turns on the writeLog trace lines, above 500 sets
	// fulleditor, below 220 hides the benchmark menu item and above 200 hides the upgrade item.
	int user_ttl;

	//fragment handling
	boolean browsefragment_active = false;
	// OpenMech proceeds only when all four activity flags are true; until then it reschedules
	// itself.
	boolean detailfragment_active = false;
	boolean battletechfragment_active = false;
	boolean criticalfragment_active = false;
	// Counts delayed OpenMech retries; when it reaches MFCommon.WAIT_TRIES the open gives up with
	// a fatal notification.
	int trycounter = 0;

	// Actionmode
	ActionMode mActionMode = null;
	// Set by StartActionMode from the browse list; every contextual action in mActionModeCallback
	// reads its id, name and variant.
	public MechRecord actionmoderecord;
	// Index of actionmoderecord in browsefragment.allmechs, passed to DeleteMech so the same row
	// can be removed after a successful delete.
	int actionmodepos = -1;

	// UI
	ActionBar bar;
	// Shown by CustomMechFluffRefreshTask while it runs and handed to UploadImageTask.
	private ProgressDialog2 progressDialog;

	// Other
	Activity activ = null;

	//weapons
	List<Integer> ENERGY_WPN = null;
	// These catalog lists stay null until ReloadWpnCatalogs fills them; once filled they are not
	// fetched again.
	List<Integer> BALLISTIC_WPN = null;
	List<Integer> MISSILE_WPN = null;
	List<Integer> MISSILE_WPN_ALL = null;
	List<Integer> MELEE_WPN = null;
	List<Integer> ALL_WPN = null;
	List<Integer> REAR_EQS = null;
	// Scratch list that receives a fresh getMechs result before it is copied into
	// browsefragment.allmechs.
	List<MechRecord> tempmechs;
	// While true, SaveMech, GetCustomMechFluffs and GetPictureFromGallery return at once; the
	// fluff task and UploadImage set it and clear it when they finish, and RefreshCustomMechs
	// clears it on result codes 1 and 2.
	boolean syncinprogress = false;

	//unit to collect
	String unitname;
	String unittype;
	int unitid;

	//fragments
	MechEditorBrowseFragment browsefragment;
	// Filled either from the restored Bundle in onCreate or by
	// SectionsPagerAdapter.createFragment; most handlers dereference these, which is why they
	// first check isEventBlocked.
	MechEditorFragment detailfragment;
	MechEditorBattletechFragment battletechfragment;
	MechEditorCriticalFragment criticalfragment;

	//screen
	String screenorientation = "normal-port";

	//selected
	int selectedid = -1;

	//saved
	boolean saved = true;

	// PREFS
	boolean loadcomplete = false;
	boolean loadinprogress = false;
	boolean editorrules = false;
	boolean dontresetcount = false;
	boolean copyoverview = false;
	boolean colorcodes = true;
	boolean pref_showeqpictures = true;
	boolean hidecustoms;

	// Parsed from the constraint intent extra on first start, then saved and restored with the
	// instance state.
	int constraint = 0;
	// Stays -1 when no request id was passed; an extra of -100 is also mapped to -1.
	int requestid = -1;
	// Reset to 0 on a failed intent parse and read back from the restored Bundle.
	int positionselected = 0;
	public static final int MAX_AMMO_THRESHOLD = 50;
	public static final int MAX_WEAPON_THRESHOLD = 50;

	//editing
	boolean editmode = false;
	// Set by the signature, shield and turret handlers so the next CalculateWeapons trims the
	// component list in the armored-component remark; CalculateWeapons clears it again at its end,
	// so it applies to one rebuild.
	boolean removecomparmor = false;
	final boolean blockremove = false;

	//values
	public static final int PICK_PICTURE = 31531;
	// Recomputed by each CalculateWeapons; when true, RefreshViews asks the criticals page to
	// recompute armored component mass.
	boolean havearmorcomps = false;
	// Preference passed to getMechs whenever the custom list is reloaded.
	boolean dontshowinvalid = false;

	//current mech
	MechDetail mech = null;

    // Problem lines rebuilt by every GetMechEditStatus call; OpenProblemList reads them straight
    // after such a call.
    List<String> editstatus;
	// HTML trace of the last ReCalcBV run, shown by OpenBVCalc; costcalctxt below holds the cost
	// trace shown by OpenCostCalc.
	String bvcalctxt = "";
	String costcalctxt = "";
	boolean backpressed = false;
	// True when user_ttl is above 500.
	boolean fulleditor = false;

	//config options
	boolean recalcbvonthefly = true;
	// When false, the ReCalcBV(false) call inside RefreshViews does nothing; BV and cost are then
	// computed only on save and when the BV or cost dialog opens.
	boolean shownonweapons = false;
	boolean splitstolegsonquads = false;
	// Chooses RoundToHalfUp instead of MechCommon.ceil for the environmental sealing mass in
	// CalculateStructure.
	boolean pref_enviro_sealing = false;
	// When false, CalculateWeapons clears the location of large arm-mounted weapons on omni
	// configurations whose arm keeps its actuators.
	boolean pref_allowomnimount = false;

	//pick image
	Bitmap bitmap = null;
	// File name of the last uploaded picture, built by UploadImage from the user id and a
	// timestamp.
	String imageid = "";

	//timestamps
	Long ts_changespinners = 0L;
	// Per-step durations in milliseconds from the last RefreshViews run, reset at its start and
	// listed by OpenBenchmark.
	Long ts_battletechwriteback = 0L;
	Long ts_changemovement = 0L;
	Long ts_setcontrolvisibility = 0L;
	Long ts_calculateinternalstats = 0L;
	Long ts_calculateenginestats = 0L;
	Long ts_calculatemovement = 0L;
	Long ts_calculateheatsinks = 0L;
	Long ts_calculatearmor = 0L;
	Long ts_calculatestructure = 0L;
	Long ts_calculatetarcomp = 0L;
	Long ts_calculateweapons = 0L;
	Long ts_calculatefactors1 = 0L;
	Long ts_calculatefactors2 = 0L;
	Long ts_calculateusedtons = 0L;
	Long ts_criticalrefreshdetail = 0L;
	Long ts_criticalcheckdroptargets = 0L;
	Long ts_battletechchangearmormass = 0L;
	Long ts_battletechrefreshdetail = 0L;
	Long ts_printsummaries = 0L;
	Long ts_recalcbv = 0L;
	Long ts_all = 0L;
	Long ts_critsheet = 0L;
	Long ts_filllocation = 0L;
	Long ts_distro = 0L;
	Long ts_ascard = 0L;

	// Ignores the Bundle the system passes in, because onSaveInstanceState empties it; whatever
	// SavedInstanceFragment still holds is popped and handed to super instead, and any exception
	// is swallowed.
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            Bundle oldstate = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            super.onRestoreInstanceState(oldstate);
        } catch (Exception ignored) {
        }
    }

	// Initialisation order matters: the database location is set before CreateDB, mfc must exist
	// before the user id preference builds the blank MechDetail, CreateDB must run before the
	// restore path's ReloadWpnCatalogs queries the catalogs, and the pager is set up only after
	// the restored fragment fields are read so createFragment can replace them.
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only a hint to the runtime; it may collect nothing.
		System.gc();
		super.onCreate(savedInstanceState);
		DatabaseHandler.setDBLoc(this);
		setContentView(R.layout.activity_mfmecheditor);
		if(user_ttl==99)
			MFCommon.writeLog("MFMechEditor", "DB Check");

		//fragment manager
		FragmentManager fm = getSupportFragmentManager();

		//saved instance
		if(savedInstanceState==null || !savedInstanceState.containsKey("selectedid")){
			// A null or cleared incoming Bundle falls back to the pushed copy, and it is taken with popData,
			// so only one popData call receives it.
			Bundle b = SavedInstanceFragment.getInstance(fm).popData();
			// The fragment manager's own state went with the cleared Bundle, so the parked
			// fragment references name fragments that no longer exist; the pager makes new ones.
			if (b != null) {
				b.remove(MechEditorBrowseFragment.class.getName());
				b.remove(MechEditorFragment.class.getName());
				b.remove(MechEditorBattletechFragment.class.getName());
				b.remove(MechEditorCriticalFragment.class.getName());
			}
			// From here savedInstanceState is the popped copy or null; null sends the code down
			// the first-start branch below.
			savedInstanceState=b;
		}

		//common libs initialize
		//...display
		Display screen = getWindowManager().getDefaultDisplay();
		// Every preference read and dialog below depends on this instance, and user_ttl is copied
		// from it straight after.
		mfc = new MFCommon(this,screen);
		user_ttl = mfc.user_ttl;
		if(user_ttl==99)
			MFCommon.writeLog("MFMechEditor", "MFMechEditor starts, MFCommon initialized");

		//...mechdetail
		mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));

		//...favourites
		mff = new MFFavourites(this, screen);

		//...db
		CreateDB();

		//...mechcommon
		mc = new MechCommon();
		if(user_ttl==99)
			MFCommon.writeLog("MFMechEditor", "Common libraries initialized");

		//grab prefs
		//....physical rules
		try{
			// Only an explicit false selects "BMR"; a true value or a failed lookup both give
			// "TM".
			if(MFCommon.get_Preference("pref_physrules", this)) {
				mc.physrounding="TM";
			} else {
				mc.physrounding="BMR";
			}
		} catch (Exception ex){
			mc.physrounding="TM";
		}
		//....other prefs
		try {
			// Each preference read falls back when the lookup throws: colorcodes and hidecustoms
			// fall back to true, the others to false.
			editorrules = MFCommon.get_Preference("pref_editorrules", this);
		} catch (Exception ex){
			editorrules = false;
		}
		try {
			dontresetcount =  MFCommon.get_Preference("pref_dontresetcount", this);
		} catch (Exception ex){
			dontresetcount = false;
		}
		try {
			copyoverview = MFCommon.get_Preference("pref_copyoverview", this);
		} catch (Exception ex){
			copyoverview = false;
		}
		try {
			colorcodes = MFCommon.get_Preference("pref_colorcodes", this);
		} catch (Exception ex){
			colorcodes = true;
		}
		try {
			hidecustoms = MFCommon.get_Preference("pref_hidecustomweapons", this);
		} catch (Exception ex){
			hidecustoms = true;
		}
		try {
			splitstolegsonquads = MFCommon.get_Preference("pref_allowsplitstolegsforquads", this);
		} catch (Exception ex){
			splitstolegsonquads = false;
		}
		try {
			pref_enviro_sealing = MFCommon.get_Preference("pref_enviro_sealing", this);
		} catch (Exception ex){
			pref_enviro_sealing = false;
		}
		try {
			pref_allowomnimount = MFCommon.get_Preference("pref_allowomnimount", this);
		} catch (Exception ex){
			pref_allowomnimount = false;
		}
		try {
			pref_showeqpictures = MFCommon.get_Preference("pref_showeqpictures", this);
		} catch (Exception ex){
			pref_showeqpictures = false;
		}
		//start actual initialization
		syncinprogress = false;

		//full editor for higher user levels only
		if(mfc.user_ttl>500) fulleditor=true;
		else fulleditor=false;
		// Read without a fallback, unlike the preferences above.
		dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
		// The first-run flag is only set in onResume after the help card is shown, so these
		// defaults are rewritten on every onCreate until then; the two reads below then pick them
		// up.
		if(!mfc.get_Preference("firstrun_mecheditor")){
			MFCommon.set_Preference("pref_recalcbvonthefly", true, MFMechEditor.this);
			MFCommon.set_Preference("pref_shownonweapons", false, MFMechEditor.this);
			MFCommon.set_Preference("pref_balance_armor", true, MFMechEditor.this);
		}
		recalcbvonthefly = MFCommon.get_Preference("pref_recalcbvonthefly", this);
		shownonweapons = MFCommon.get_Preference("pref_shownonweapons", this);

		//...mech object
		if(user_ttl==99)
			MFCommon.writeLog("MFMechEditor", "Dummy mech object created");

		//...ads
		MFCommon.ShowAds_new(this);
		if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Ads initialized");

		//set initial position
		if(savedInstanceState==null){
			// First start: constraint and requestid arrive as string extras. A missing or
			// unparsable extra throws, and the catch then resets both, even if constraint had
			// already parsed, along with pagecnt, selectedid and positionselected.
			try{
				if(user_ttl==99)
					MFCommon.writeLog("MFMechEditor", "First start, settings constraints");
				Intent i = getIntent();
				constraint = Integer.parseInt(i.getStringExtra("hu.cylevik.mfportable.constraint"));
				// An empty requestid extra gives -1, as does a value of -100.
				if(i.getStringExtra("hu.cylevik.mfportable.requestid").length()>0){
					requestid = Integer.parseInt(i.getStringExtra("hu.cylevik.mfportable.requestid"));
					if(requestid==-100) requestid = -1;
				} else requestid = -1;
			} catch (Exception ex){
				if(user_ttl==99)
						MFCommon.writeLog("MFMechEditor", "Exception, no constraints");
				constraint = 0;
				requestid = -1;
				pagecnt = 4;
				selectedid = -1;
				positionselected = 0;
			}
		} else {
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Returning from saved instance, setting constraints");
			// Restore path: the design, selected id and counters are read back from the popped
			// Bundle.
			selectedid = savedInstanceState.getInt("selectedid");
			mech = (MechDetail)savedInstanceState.getSerializable("mech");
			pagecnt = savedInstanceState.getInt("pagecnt");
			positionselected = savedInstanceState.getInt("positionselected");
			constraint = savedInstanceState.getInt("constraint");
			//fragments
			browsefragment = (MechEditorBrowseFragment)fm.getFragment(savedInstanceState, MechEditorBrowseFragment.class.getName());
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Browse fragment created");
			detailfragment = (MechEditorFragment)fm.getFragment(savedInstanceState, MechEditorFragment.class.getName());
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Detail fragment created");
			battletechfragment = (MechEditorBattletechFragment)fm.getFragment(savedInstanceState, MechEditorBattletechFragment.class.getName());
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Battletech fragment created");
			criticalfragment = (MechEditorCriticalFragment)fm.getFragment(savedInstanceState, MechEditorCriticalFragment.class.getName());
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Critical fragment created");
			//reloading weapon catalogs
			ReloadWpnCatalogs();
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Reloading weapon catalogs");


		}

		// Create the adapter that will return a fragment for each of the four
		// primary sections of the editor.
		pagecnt = 4;
		mSectionsPagerAdapter = new SectionsPagerAdapter(MFMechEditor.this);
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager2) findViewById(R.id.pager);
		// The pager's layout tag carries the layout variant string; the cast yields null when no
		// tag is set.
		screenorientation = (String)mViewPager.getTag();
		// A limit of four lets all pages be created and kept, so each fragment keeps its root view
		// and isEventBlocked stops blocking once all of them exist.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		if(user_ttl==99)
			MFCommon.writeLog("MFMechEditor", "Pager adapters are set");

		//billings
		try{
			// A constructor failure leaves billing null, which the upgrade dialogs treat as the
			// purchase service being unavailable.
			billing = new MFBilling(this, 0);
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Billings set");
		} catch(Exception ex) {
			billing=null;
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Exception, billing is null");
		}

		sync = new MFSync(db, mfc, this);

		try {
			// onCreateMenu clears the menu before inflating so repeated menu rebuilds do not stack
			// items.
			addMenuProvider(new MenuProvider() {

				@Override
				public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

					menu.clear();
					CreateOptionsMenu(menu);

				}
				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
					// Handle the selected menu item
					OptionsItemSelected(menuItem);
					// Returning false leaves the selection unconsumed for other handlers;
					// OptionsItemSelected has already acted on it.
					return false;
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}

		// Registered during onCreate, as the activity result API requires registration before the
		// activity is started; GetPictureFromGallery launches it.
		GetPictureActivityResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						// Cancelled picks are dropped here, so PictureActivityResult only sees
						// RESULT_OK.
						if(result.getResultCode() == Activity.RESULT_OK) {
							Intent data = result.getData();
							PictureActivityResult(result.getResultCode(), data);
						}
					}
				});

	}

	// Writes the design, ids and the four fragment references, pushes a clone to
	// SavedInstanceFragment and then clears the Bundle, so the serialized design is held only in
	// the pushed copy that onCreate or onRestoreInstanceState pops. Any failure, such as
	// putFragment on a fragment not added to the manager, silently skips the rest, including the
	// push.
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		try {
			savedInstanceState.putSerializable("mech", mech);
			savedInstanceState.putInt("selectedid", selectedid);
			savedInstanceState.putInt("pagecnt", pagecnt);
			savedInstanceState.putInt("constraint", constraint);
			//fragments
			FragmentManager fm = getSupportFragmentManager();
			fm.putFragment(savedInstanceState, MechEditorBrowseFragment.class.getName(), browsefragment);
			fm.putFragment(savedInstanceState, MechEditorFragment.class.getName(), detailfragment);
			fm.putFragment(savedInstanceState, MechEditorBattletechFragment.class.getName(), battletechfragment);
			fm.putFragment(savedInstanceState, MechEditorCriticalFragment.class.getName(), criticalfragment);
			SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle)savedInstanceState.clone());
			savedInstanceState.clear();
		} catch (Exception ignored){
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		// The overview page's typed texts go into the design, so the refresh on resume (or after
		// a turn) shows them again.
		if(selectedid != -1 && criticalfragment != null && detailfragment != null && battletechfragment != null && mech != null) detailfragment.WriteBack();
	}
	// Sets the shared MFCommon context, shows the help card once, and when a design is open and
	// all fragments exist, refills the pages in the same loadcomplete sequence as OpenNewMech:
	// false while fragments are refilled, true for RefreshViews so its fragment blocks run, false
	// again during ActivateEditor, then true.
	@Override
	public void onResume(){
		super.onResume();
		MFCommon.ctx = MFMechEditor.this;

		if(user_ttl==99)
			MFCommon.writeLog("MFMechEditor", "MFMechEditor onResume starts");

		//Display dialog with help card if it is for the first time
		if(!mfc.get_Preference("firstrun_mecheditor")){
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Firstrun, trying to show help card");
			ShowHelp_MechEditor(0);
			mfc.set_Preference("firstrun_mecheditor", true);
		}

		//if a mech is selected and the fragments exist, refresh them
		if(selectedid != -1 &&
				criticalfragment != null &&
				detailfragment != null &&
				battletechfragment != null &&
				mech != null){
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Opening specific mech");
		   	loadcomplete = false;
			detailfragment.RefreshDetail();
			detailfragment.ConfigChange();
			battletechfragment.SetConfig();
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Detailfragment refreshdetail, configchange and battletechfragment setconfig are set");
			loadcomplete = true;
			RefreshViews();
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Views are refreshed");
	   		loadcomplete = false;
			editmode = true;
			detailfragment.ActivateEditor();
			battletechfragment.ActivateEditor();
			criticalfragment.ActivateEditor();
			if(user_ttl==99)
				MFCommon.writeLog("MFMechEditor", "Fragments activateeditor is called");
			// Shows the overview page for the open design.
			mViewPager.setCurrentItem(1);
			loadcomplete = true;
		}
	}

	// Called from the menu provider; the benchmark item shows only for user_ttl of 220 or more,
	// and the upgrade item hides above 200 or once the unlimited purchase preference is set.
	public boolean CreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.mfmecheditor, menu);

		// Check and disable upgrade
		MenuItem ITEM_Benchmark = menu.findItem(R.id.action_benchmark);
		MenuItem ITEM_Upgrade = menu.findItem(R.id.action_upgrade);
		if(mfc.user_ttl<220) ITEM_Benchmark.setVisible(false);
		if(mfc.user_ttl>200 || MFCommon.get_Preference("mfportable_editorunlimited", this)) ITEM_Upgrade.setVisible(false);

	    return true;
	}

	// Any page other than the list goes back to the list; only from the list does back leave the
	// activity. The open design stays loaded.
	@Override
	public void onBackPressed() {
		if(mViewPager.getCurrentItem()!=0){
			mViewPager.setCurrentItem(0);
		} else {
			super.onBackPressed();
		}
	}

	//touch event, when touched on background hide keyboard
	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {

	    // On a touch-down outside the focused text field's visible bounds, focus is cleared and
	    // the keyboard hidden; the event is always passed on to super afterwards.
	    if ( ev.getAction() == MotionEvent.ACTION_DOWN ) {
	        View v = getCurrentFocus();
	        if ( v instanceof EditText ) {
	            Rect outRect = new Rect();
	            v.getGlobalVisibleRect( outRect );
	            // Raw coordinates are screen coordinates, matching the global rectangle from
	            // getGlobalVisibleRect.
	            if ( ! outRect.contains( (int)ev.getRawX(), (int)ev.getRawY() ) ) {
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }
	        }
	    }

	    return super.dispatchTouchEvent( ev );
	}

	//PICTURES
	ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;

	//actionmode
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		    // The title uses actionmoderecord, so StartActionMode must set it before the mode
		    // starts; a failure here still shows the mode, since true is returned.
		    try{
		    // Inflate a menu resource providing context menu items
		    MenuInflater inflater = mode.getMenuInflater();
		    mode.setTitle(actionmoderecord._name + " " + actionmoderecord._varnt);
		    inflater.inflate(R.menu.mfmechedit_context, menu);
		    } catch (Exception ignored){}
            // Return true so that the action mode is shown
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;  // Nothing is changed here, return false.
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each action works on actionmoderecord; OpenMech's first argument is the design to
            // open, with -2 plus a template id meaning a copy of that template, and 0 as template
            // id meaning none.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    DeleteMech(actionmoderecord.get_fullname(), actionmoderecord.get_id(), actionmodepos);
                    return true;
                case R.id.action_createcopy:
                    OpenMech(-2, actionmoderecord.get_id());
                    return true;
                case R.id.action_edit:
                    OpenMech(actionmoderecord.get_id(), 0);
                    return true;
                case R.id.action_share:
                    // Ids at or above LOCAL_ID_START exist only on the device, so they cannot be
                    // shared, printed or simulated until synced.
                    if(actionmoderecord.get_id()>=DatabaseHandler.LOCAL_ID_START){
						MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
						return true;
                    }
                    // The share text is the SHARE_MECH prefix followed by the numeric id.
                    String shareBody = MFCommon.SHARE_MECH + Integer.toString(actionmoderecord.get_id());
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share Mech"));
                    return true;
                case R.id.action_textformat:
                    ShowExport(actionmoderecord.get_id());
                    return true;
                case R.id.action_print:
                    PrintMech(actionmoderecord.get_id());
                    return true;
                case R.id.action_sim:
                	if(actionmoderecord.get_id()>=DatabaseHandler.LOCAL_ID_START) {
						MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", activ);
                		return true;
                	}
	                // The simulator receives the id, the name plus variant and a constraint of 0
	                // as string extras.
	                Intent intent_sim = new Intent(getApplicationContext(), MFSim.class);
	        		intent_sim.putExtra("hu.cylevik.mfportable.constraint", "0");
	        		intent_sim.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(actionmoderecord.get_id()));
	        		intent_sim.putExtra("hu.cylevik.mfportable.selectedmechname", actionmoderecord.get_name() + " " + actionmoderecord.get_varnt());
	        		intent_sim.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(actionmoderecord.get_id()));
	        		//prevent recovering activities from back stack
	        		intent_sim.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(intent_sim);
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets mechlistOptionClick start a new action mode.
            mActionMode = null;
        }
    };

    // The tab index follows the pager order, so OptionsItemSelected can pass the current page; any
    // other value leaves the drawable null.
    public void ShowHelp_MechEditor(int tab) {
        Drawable dr = null;
        switch (tab) {
            case 0: { // Main
                dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_mecheditorbrowse);
                break;
            }
            case 1: { // Details
                dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_mecheditordetail);
                break;
            }
            case 2: { // Battletech
                dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_mecheditorbattletech);
                break;
            }
            case 3: { // Criticals
                dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_mecheditorcritical);
                break;
            }
        }
        HelpDialog help = new HelpDialog(MFMechEditor.this, dr);
        help.setTitle("Quick Help");
        help.show();
        if (user_ttl == 99) {
            MFCommon.writeLog("MFMechEditor.ShowHelp", "Help displayed");
        }
    }

    // A failure is rethrown as an Error, which the catch (Exception) blocks elsewhere do not
    // catch, so it propagates out of onCreate.
    public void CreateDB() {
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception ex) {
            throw new Error("Unable to create database");
        }
    }

    // Each item acts first and the superclass handler's result is returned in every case; help
    // opens the card for the current page.
    public boolean OptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                mfc.OpenSettings(MFMechEditor.this);
                break;
            case R.id.action_help:
                ShowHelp_MechEditor(mViewPager.getCurrentItem());
                break;
            case R.id.action_about:
                mfc.OpenAbout(MFMechEditor.this);
                break;
            case R.id.action_quit:
                finish();
                break;
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(MFMechEditor.this);
                break;
            case R.id.action_benchmark:
                OpenBenchmark();
                break;
            case R.id.action_upgrade:
                ShowUpgrade();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // Reads the help HTML from a raw resource, formats it, makes links clickable and shows it in a
    // dialog; any failure becomes a short notification.
    public void OpenMechEditorHelp() {
        try {
            if ( isFinishing() ) {
                return;
            }
            LayoutInflater li = LayoutInflater.from(MFMechEditor.this);
            View promptsView = li.inflate(R.layout.mecheditor_help, null);

            String text = "";

            TextView smallText = promptsView.findViewById(R.id.help_text);

            text = MFCommon.readRawTextFile(R.raw.mecheditor_help);

            Spanned formattedText;
            formattedText = MFCommon.fromHtml(text);
            smallText.setText(formattedText);
            Linkify.addLinks(smallText, Linkify.ALL);

            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

            alertDialog
                    .setTitle("Mech Editor Help");
            alertDialog.setView(promptsView);

            alertDialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        } catch (Exception ex) {
            MFCommon.NotifyUser("FATAL: Cannot show help", MFMechEditor.this);
        }
    }

    // Open requests use these argument pairs: a positive selectedid opens that stored design, -2
    // with a positive templateid copies the template, and -2 with 0 starts a blank design. The
    // parameter shadows the field, so the field is read as this.selectedid.
    public void OpenMech(int selectedid, int templateid) {
        if ( isFinishing() ) {
            return;
        }
        // All four fragments must report active before a design can be loaded into them.
        if ( browsefragment_active && detailfragment_active && battletechfragment_active && criticalfragment_active) {
            // A field value of -1 means no design is open, so the save-or-discard question is
            // skipped.
            if (this.selectedid != -1) { // Open Mech not empty
                AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

                // set dialog message
                alertDialog
                        .setTitle("Discard");
                alertDialog.setMessage("What should we do with the currently open mech?");

                alertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Save has to run before CancelEdit so the open design is stored before
                        // the editor is cleared. If the save is refused, the editor stays open.
                        saved = false;
                        SaveMech();
                        if (!saved) return;
                        CancelEdit();
                        OpenNewMech(selectedid, templateid, null);
                    }
                });

                alertDialog.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CancelEdit();
                        OpenNewMech(selectedid, templateid, null);
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                alertDialog.show();
            } else {
                OpenNewMech(selectedid, templateid, null);
            }
        } else {
            // Not ready yet: retry after MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED milliseconds
            // with the same arguments, copied into finals for the runnable.
            trycounter++;
            if (trycounter < MFCommon.WAIT_TRIES) {
                // Try again after a delay, until the fragments are ready
                final int sid = selectedid;
                final int tid = templateid;
                // The Handler binds to the calling thread's looper, here the main thread, so the
                // retry runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        OpenMech(sid,tid);
                    }
                }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
            } else {
                MFCommon.NotifyUser("FATAL Error ME-00: Editor Initialization Failed. Please contact support if this error persists");
            }
        }
    }

    // Replaces mech according to the argument pair described at OpenMech, or uses md when an
    // imported design is passed with -2 and a positive template id, then refills all pages. Each
    // branch that loads a stored design checks licences first and, when one is missing, falls back
    // to a blank design and the upgrade dialog.
    public void OpenNewMech(int selectedid,int templateid,MechDetail md) {
        this.selectedid = selectedid;

        // Any previously decoded picture is recycled before a new design is loaded.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // Copy branch: the copy gets id -2 and no file name, so SaveMech stores it as a new
        // design.
        if ((selectedid == -2) && (templateid > 0)) {
            try {
                if (md != null) {
                    mech = md;
                    mech._varnt = mech._varnt.replace("(Invalid)","");
                    mech.set_id(-2);
                    mech.set_filename("");
                } else {
                    // Template copies reset generated values: BV, cost, weapon value, damage
                    // factor and the extra text fields are cleared so they are recalculated, and
                    // the fluff texts are kept only when copyoverview is set.
                    mech = db.getMech(templateid, mff.getFavourites());

                    MechCommon.MechConfig confin = mc.getMechConfig(mech._config);
                    // A non-empty needed_license on the configuration lets SHVLicenseNeeded
                    // decide; when it reports the licence missing, the design is dropped for a
                    // blank one and the upgrade dialog opens.
                    if ((confin != null) && (confin.needed_license.length() > 0)) {
                        if (MechCommon.SHVLicenseNeeded(confin.needed_license, mfc)) {
                            mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                            ShowUpgrade_SHV();
                            return;
                        }
                    }

                    // Tonnage above the configuration's stdmaxmass needs the mfportable_shv
                    // licence as well.
                    if ((mech._mass > confin.stdmaxmass) && (MechCommon.SHVLicenseNeeded("mfportable_shv", mfc))) {
                        mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                        ShowUpgrade_SHV();
                        return;
                    }

                    if (mech == null) {
                        mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                    }
                    // The invalid mark is removed; SaveMech appends it again only if the design
                    // still fails GetMechEditStatus.
                    mech._varnt = mech._varnt.replace("(Invalid)","");
                    mech.set_id(-2);
                    // The variant gets a dash and the user id, so variant X-1 copied by user 42
                    // becomes X-1-42.
                    mech.set_varnt(mech.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    // BV
                    mech.set_bv(0);
                    mech.set_bv2(0);
                    mech.set_bv2_hm(0);
                    mech.set_bv2_mf(0);
                    mech.set_bv1_hm(0);
                    mech.set_bv1_mf(0);
                    mech.set_bv1_w_c3(0);
                    mech.set_cost(0.0);
                    mech.set_filename("");

                    mech.set_weaponvalue("");
                    mech.set_damagefactor("");
                    mech.set_battleforce2("");
                    mech.set_subtro("");
                    mech.set_secondpic("");
                    if (!copyoverview) {
                        mech.set_overview("");
                        mech.set_capabilities("");
                        mech.set_deployment("");
                        mech.set_variants("");
                        mech.set_notable("");
                        mech.set_battlehistory("");
                    }
                }

                // For a template copy (no md) below 100000 the rules level is raised by one. Level 3 is checked
                // before level 2; in the other order a level-2 mech would be raised to 3 and then
                // again to 4. The ruleslevel label index is one below the new level.
                if ((mech.getRuleslevel() == 3) && (md == null) && (templateid < 100000)) {
                    mech.setRuleslevel(4);
                    mech.set_rules(mc.ruleslevel.get(3));
                }

                if ((mech.getRuleslevel() == 2) && (md == null) && (templateid < 100000)) {
                    mech.setRuleslevel(3);
                    mech.set_rules(mc.ruleslevel.get(2));
                }
            } catch (Exception ex) {
                MFCommon.NotifyUser("Couldn`t copy design", MFMechEditor.this);
                return;
            }

            try {
                // The copy belongs to the current user; a user id that does not parse leaves the
                // template's owner.
                int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                mech.set_owner_id(userid);
            } catch ( Exception ex ) {

            }
        }

        // Open branch: a positive id loads that stored design and applies the same licence checks
        // as the copy branch.
        if (selectedid > 0) {
            try {
                mech = db.getMech(selectedid, mff.getFavourites());
                MechCommon.MechConfig confin = mc.getMechConfig(mech._config);
                if ((confin != null) && (confin.needed_license.length() > 0)) {
                    if (MechCommon.SHVLicenseNeeded(confin.needed_license, mfc)) {
                        mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                        ShowUpgrade_SHV();
                        return;
                    }
                }

                if ((mech._mass > confin.stdmaxmass) && (MechCommon.SHVLicenseNeeded("mfportable_shv", mfc))) {
                    mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                    ShowUpgrade_SHV();
                    return;
                }

                if (mech == null) {
                    mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                }
                mech._varnt = mech._varnt.replace("(Invalid)","");
            } catch (Exception ex) {
                MFCommon.NotifyUser("Couldn`t open design", MFMechEditor.this);
                return;
            }
        }

        // Blank branch: a new MechDetail for the current user with zeroed BV and cost, and its
        // factors calculated once.
        if ((selectedid == -2) && (templateid == 0)) {
            mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            mech.set_bv(0);
            mech.set_bv2(0);
            mech.set_bv2_hm(0);
            mech.set_bv2_mf(0);
            mech.set_bv1_hm(0);
            mech.set_bv1_mf(0);
            mech.set_bv1_w_c3(0);
            mech.set_cost(0.0);
            mech.CalculateFactors();
        }

        loadinprogress = true;
        // The catalogs must be loaded before the fragments refill their weapon choices.
        ReloadWpnCatalogs();

        // loadcomplete stays false while the fragments are refilled, so any RefreshViews they
        // trigger skips its fragment updates; it is true only around the one full RefreshViews
        // below.
        loadcomplete = false;
        detailfragment.ConfigChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        battletechfragment.ChangeHeatsinks(false);
        loadcomplete = true;
        
        RefreshViews();

        // False again during ActivateEditor and the jump change, for the same reason, and restored
        // to true at the end.
        loadcomplete = false;

        editmode = true;
        detailfragment.ActivateEditor();
        detailfragment.JumpingChange();
        battletechfragment.ActivateEditor();
        criticalfragment.ActivateEditor();
        mViewPager.setCurrentItem(1);

        loadcomplete = true;
    }

    // Each list is fetched only while null, so repeated calls after the first cost nothing.
    // ALL_WPN draws on MISSILE_WPN_ALL rather than MISSILE_WPN and leaves out MELEE_WPN.
    public void ReloadWpnCatalogs() {
        if (ENERGY_WPN == null) {
            ENERGY_WPN = db.getWeaponIds(1, "M");
        }

        if (BALLISTIC_WPN == null) {
            BALLISTIC_WPN = db.getWeaponIds(2, "M");
        }

        if (MISSILE_WPN == null) {
            MISSILE_WPN = db.getWeaponIds(3, "M");
        }

        if (MISSILE_WPN_ALL == null) {
            MISSILE_WPN_ALL = db.getWeaponIds(6, "M");
        }

        if (MELEE_WPN == null) {
            MELEE_WPN = db.getWeaponIds(4, "M");
        }

        // Built from the lists above, so they must be loaded first; energy entries come first,
        // then ballistic, then missile.
        if (ALL_WPN == null) {
            ALL_WPN = new ArrayList<>();
            ALL_WPN.addAll(ENERGY_WPN);
            ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN_ALL);
        }

        // Equipment ids that may be mounted rear-facing
        if (REAR_EQS == null) {
            REAR_EQS = new ArrayList<>();
            REAR_EQS.add(317);
            REAR_EQS.addAll(Arrays.asList(MechCommon.AMS_WEAPONS));
            REAR_EQS.add(368);
            REAR_EQS.add(294);
            REAR_EQS.add(1529);
            REAR_EQS.add(1530);
            REAR_EQS.add(1531);
            REAR_EQS.add(337);
        }
    }

    // The row's view tag holds its index in browsefragment.allmechs, used both for the name and id
    // and for removing the row.
    public void mechlistDeleteOnClick(View v) {
        int selectedindex = (int) v.getTag();
        DeleteMech(browsefragment.allmechs.get(selectedindex).get_fullname(), browsefragment.allmechs.get(selectedindex).get_id(), selectedindex);
        browsefragment.ForceSyncButton();
    }

    // Ignored while an action mode is already open; the tag is the row index.
    public void mechlistOptionClick(View v) {
        if (mActionMode != null) {
            return;
        }
        StartActionMode((int) v.getTag());
    }

    // Asks for confirmation, deletes the stored design, removes row itemIdToRemove from the list
    // and closes the editor; a failed delete shows an error and leaves the list unchanged.
    public void DeleteMech(String mechname, final int mechid, final int itemIdToRemove) {
        AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

        // set title
        alertDialog.setTitle("Delete Mech");
        alertDialog.setMessage("Erase " + mechname + "?");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean result = db.DeleteCustomMech(mechid);
                if (result) {
                    try {
                        // An index no longer in the list only prints the exception; the adapter is
                        // still told to refresh.
                        browsefragment.allmechs.remove(itemIdToRemove);
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                    }

                    browsefragment.sa2.notifyDataSetChanged();
                    // The editor is closed after every successful delete, whichever design was
                    // open.
                    CancelEdit();
                } else {
                    ShowDialog("Delete Failed", "Error");
                }
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alertDialog.show();
    }

    // Deletes every custom design with DeleteAllCustomMech(0) and empties the list; the editor is
    // left open.
    public void DeleteAllMechs() {
        AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

        // set title
        alertDialog.setTitle("Delete All");
        alertDialog.setMessage("Erase All Mechs?");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean result = db.DeleteAllCustomMech(0);
                if (result) {
                    browsefragment.allmechs.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                } else {
                    ShowDialog("Delete All Failed", "Error");
                }
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alertDialog.show();
    }

    // Works only online: after confirmation every local custom design is deleted, the editor
    // closed and the list emptied, then RefreshCustomMechs downloads the server copies.
    public void ResyncAllMechs() {
        if (mfc.isOnline()) {
            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

            // set title
            alertDialog.setTitle("Restore from backup");
            alertDialog.setMessage("Reload all your custom 'Mechs and Battle Armors from server? \n\n It will delete all custom mech,battle armor and protomech designs on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    boolean result = db.DeleteAllCustomsPhysically(0);
                    if (result) {
                        CancelEdit();
                        browsefragment.allmechs.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomMechs();
                    } else {
                        ShowDialog("Restore Failed", "Error");
                    }
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            alertDialog.show();

        } else {
            ShowDialog("No internet connection","error");
        }
    }

    // Stored designs below LOCAL_ID_START are downloaded as PDF under the file name from
    // getFileName; local-only ones get a sync warning.
    public void PrintMech(int mechid) {
        String filename = "";

        int unittype = MFCommon.GetUnitNumFromType("M");

        if (mechid < DatabaseHandler.LOCAL_ID_START) {
            filename = DatabaseHandler.getFileName(mechid, unittype);

            mfc.DownloadPDF(mechid, unittype, filename);
        } else {
            MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", MFMechEditor.this);
        }
    }


    // Asks MFSync to refresh the custom list; the callback ignores results once the activity is
    // finishing or the list is gone.
    public void RefreshCustomMechs() {
        sync.RefreshCustomMechs(true, new MFSync.AsyncResponse() {
            public void processFinish(final int code, String result) {
                if ( isFinishing() ) {
                    return;
                }
                if (browsefragment.allmechs == null) {
                    return;
                }

                // Codes 1 and 2 both reload the custom list from the database and clear
                // syncinprogress. Any other value leaves both the list and the flag unchanged.
                switch (code) {
                    case 2:
                        if (browsefragment.allmechs != null) {
                            browsefragment.allmechs.clear();
                            tempmechs = db.getMechs(0, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid, false);
                            browsefragment.allmechs.addAll(tempmechs);
                            browsefragment.sa2.notifyDataSetChanged();
                            if (user_ttl == 99) {
                                MFCommon.writeLog("MFMechEditor.CustomMechRefreshTask3", "Browser refreshed");
                            }
                            browsefragment.SetMessageBar();
                            if (detailfragment != null) {
                                detailfragment.RefreshPictures();
                            }
                            syncinprogress = false;
                        }
                        break;
                    case 1:
                        if (browsefragment.allmechs != null) {
                            browsefragment.allmechs.clear();
                            tempmechs = db.getMechs(0, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid, false);
                            if (user_ttl == 99) {
                                MFCommon.writeLog("MFMechEditor.CustomMechRefreshTask2", "Populating browser");
                            }
                            browsefragment.allmechs.addAll(tempmechs);
                            browsefragment.sa2.notifyDataSetChanged();
                            browsefragment.SetMessageBar();
                            if (detailfragment != null) {
                                detailfragment.RefreshPictures();
                            }
                            syncinprogress = false;
                        }
                        break;
                }
            }
        });
    }

    // Guards run in order: a running sync, no login, no connection, then no custom designs for
    // this user each stop it with a message; otherwise a confirmation starts
    // CustomMechFluffRefreshTask with syncinprogress set.
    public void GetCustomMechFluffs() {
        if (syncinprogress) {
            if ( mfc.user_ttl == 99 ) {
                MFCommon.NotifyUser("Sync in progess flag set", MFMechEditor.this);
            }
            return;
        }

        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use server storage you have to login first", "Error", MFMechEditor.this);
            return;
        }

        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Server storage sync needs online connection", "Error", MFMechEditor.this);
            return;
        }

        if (db.HaveCustomMechs(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

            // set title
            alertDialog.setTitle("Get data from server");
            alertDialog.setMessage("Overwrite local custom mechs' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your mechs on server.) Unsaved design data for currently open unit will be lost.");

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (user_ttl == 99) {
                        MFCommon.writeLog("MFMechEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
                    }
                    syncinprogress = true;
                    new CustomMechFluffRefreshTask().execute();
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            alertDialog.show();
        } else {
            MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error", MFMechEditor.this);
            return;
        }
    }

    // Shows a dialog only while the activity is not finishing; any failure is ignored.
    public void ShowDialog(final String message, final String type) {
        try {
            if ( !isFinishing() ) {
                MFCommon.ShowDialog(message, type, MFMechEditor.this);
            }
        } catch ( Exception ex ) {
        }
    }

    /** Validates the edited design and saves it to the database.
     * */
    public void SaveMech(){

        // Saving needs an open editor and no running sync.
        if (!editmode) return;

        if (syncinprogress) return; //cannot save when we are syncing

        try {
            // When CheckCustomMechCount(0) returns false, only designs not yet stored, with a
            // negative id, are stopped with the upgrade dialog; updates to stored designs pass. An
            // exception here lets the save continue.
            if (!db.CheckCustomMechCount(0))
            {
                if (mech.get_id()<0) {
                    ShowUpgrade();
                    return;
                }
            }
        }
        catch(Exception e){}

        //We need to write back
        detailfragment.WriteBack();

        // Length limits: name 1 to 60 characters; variant, chassis, jump jet maker, armor maker
        // and power plant up to 60; manufacturer, factory, communication and targeting systems up
        // to 250. Each violation stops the save with a dialog.
        if (mech.get_name().length()<1){
            MFCommon.ShowDialog("Cannot save design without a name","Error",this);
            return;
        }

        if (mech.get_name().length()>60){
            MFCommon.ShowDialog("Name is too long","Error",this);
            return;
        }

        if (mech.get_varnt().length()>60){
            MFCommon.ShowDialog("Code/variant is too long","Error",this);
            return;
        }
        if (mech.get_manufacturer().length()>250){
            MFCommon.ShowDialog("Manufacturer too long","Error",this);
            return;
        }
        if (mech.get_location().length()>250){
            MFCommon.ShowDialog("Factory location is too long","Error",this);
            return;
        }
        if (mech.get_communicationsystem().length()>250){
            MFCommon.ShowDialog("Communication system is too long","Error",this);
            return;
        }
        if (mech.get_targetingsystem().length()>250){
            MFCommon.ShowDialog("Targeting system is too long","Error",this);
            return;
        }
        if (mech.get_chassistype().length()>60){
            MFCommon.ShowDialog("Chassis is too long","Error",this);
            return;
        }
        if (mech.get_jumpjetmanufacturer().length()>60){
            MFCommon.ShowDialog("Jump jet manufacturer is too long","Error",this);
            return;
        }
        if (mech.get_armor_manufacturer().length()>60){
            MFCommon.ShowDialog("Armor manufacturer is too long","Error",this);
            return;
        }
        if (mech.get_enginename().length()>60){
            MFCommon.ShowDialog("Power plant type is too long","Error",this);
            return;
        }

        // Primitive internals produce a checklist of parts that are not primitive; it is shown
        // only as a warning and the save goes on.
        if (mech.get_internaltype().contains("Primitive"))
        {
            String prim="";
            if (!mech.get_enginetype().contains("Primitive")) prim+="<br/>- Should have primitive engine";
            if ((mech.get_config().contains("BattleMech"))&&(!mech.get_armor_type().contains("Primitive"))) prim+="<br/>- Should have primitive armor";
            if ((mech.get_config().contains("Industr"))&&(!mech.get_armor_type().contains("Commercial"))) prim+="<br/>- Should have commercial armor";
            if (!mech.get_gyrotype().contains("Primitive")) prim+="<br/>- Should have primitive gyro";
            if (!mech.get_cockpits().contains("Primitive")) prim+="<br/>- Should have primitive cockpit";
            if (!mech.get_heatsink_type().contains("Single")) prim+="<br/>- Mount only single heat sinks";
            if (mech.get_masc_tonnage()>0) prim+="<br/>- Incompatible with MASC";
            if (mech.get_triplestrength_crits()>0) prim+="<br/>- Incompatible with TSM";
            if (mech.isSupercharger()) prim+="<br/>- Incompatible with supercharger";
            if (mech.getTarcomp()) prim+="<br/>- Incompatible with targeting computer";

            for (MechWeapon w : mech.get_Mech_weapons()){
                if (Arrays.asList(MechCommon.C3).contains(w.get_mechtech_wpn_id()))
                { prim+="<br/>- Incompatible with C3 or C3i technology unless equipped with advanced targeting control";}
            }

            if (mech.get_config().contains("QuadVee") || mech.get_config().contains("Land") || mech.get_config().contains("Omni")) prim+="<br/>- This type of config is incompatible with primitive internal";

            if (prim.length()>0) {
                OpenWarning("If this mech is really a primitive design, then the following errors should be corrected. However, if you are designing a RetroTech unit, you can disregard these errors. Because we cannot be sure, the Editor did not labeled your unit Invalid for these errors. Detected problems: <br/>"+prim);
            }
        }

        // leave armor component mode before saving
        if (criticalfragment.armorcomponent_mode)
        {
            // Clicking the toggle lets the criticals page leave armored-component mode through its
            // own handler before the data is written.
            Button b = criticalfragment.myrootview.findViewById(R.id.armorcomponent_button);
            b.performClick();
        }

        // A negative selectedid marks a design not yet stored, saved with active 2; a stored one
        // is saved with active 3.
        if (selectedid<0){
            mech.set_active(2);
        } else {
            mech.set_active(3);
        }

        // Pulls the page fields into mech again and recalculates its factors.
        SaveData();

        // A design with any status problem is saved with (Invalid) appended once to its variant;
        // OpenNewMech strips it when the design is loaded again.
        if (!(GetMechEditStatus().message.equals("OK")))
        {
            if (!(mech.get_varnt().contains("(Invalid)")))
            {
                mech._varnt = mech.get_varnt()+"(Invalid)";
            }
        }

        //disallow empty custom description fields
        if (mech.get_overview().length()<1){
            mech.set_overview("N/A");
        }

        if (mech.get_capabilities().length()<1){
            mech.set_capabilities("N/A");
        }

        if (mech.get_deployment().length()<1){
            mech.set_deployment("N/A");
        }

        if (mech.get_variants().length()<1){
            mech.set_variants("N/A");
        }

        if (mech.get_notable().length()<1){
            mech.set_notable("N/A");
        }

        if (mech.get_battlehistory().length()<1){
            mech.set_battlehistory("N/A");
        }

        // No internal criticals means no location to list.
        if (mech.get_internalcrits()==0)
        {
            mech.set_internallocation("N/A");
        }

        // These derived strings are cleared rather than saved.
        mech.set_damagefactor("");
        mech.set_battleforce2("");

        // mixed tech: tag each component with its tech base
        if (mech.getTechbase()==2)
        {
            // All tags are stripped first, then the tag matching each part's tech base is
            // appended, so chassis text Standard (IS) with techbase_internal 1 becomes Standard
            // and then Standard (C).
            mech.set_chassistype(mech.get_chassistype().replace("(IS)","").replace("(C)","").trim());
            mech.set_gyrotype(mech.get_gyrotype().replace("(IS)","").replace("(C)","").trim());
            mech.set_enginename(mech.get_enginename().replace("(IS)","").replace("(C)","").trim());
            mech.set_armor_manufacturer(mech.get_armor_manufacturer().replace("(IS)","").replace("(C)","").trim());
            mech.set_armor_type(mech.get_armor_type().replace("(IS)","").replace("(C)","").trim());
            mech.set_heatsink_type(mech.get_heatsink_type().replace("(IS)","").replace("(C)","").trim());

            if (mech.getTechbase_internal()==0 )
            {
                if (!mech.get_chassistype().contains("(IS)"))
                {
                    mech.set_chassistype(mech.get_chassistype()+" (IS)");
                }
            }

            if (mech.getTechbase_internal()==1)
            {
                if (!mech.get_chassistype().contains("(C)"))
                {
                    mech.set_chassistype(mech.get_chassistype()+" (C)");
                }
            }

            if (mech.getTechbase_gyro()==0)
            {
                if (!mech.get_gyrotype().contains("(IS)"))
                {
                    mech.set_gyrotype(mech.get_gyrotype()+" (IS)");
                }
            }

            if (mech.getTechbase_gyro()==1)
            {
                if (!mech.get_gyrotype().contains("(C)"))
                {
                    mech.set_gyrotype(mech.get_gyrotype()+" (C)");
                }
            }

            if (mech.getTechbase_engine()==0)
            {
                if (!mech.get_enginename().contains("(IS)"))
                {
                    mech.set_enginename(mech.get_enginename()+" (IS)");
                }
            }

            if (mech.getTechbase_engine()==1)
            {
                if (!mech.get_enginename().contains("(C)"))
                {
                    mech.set_enginename(mech.get_enginename()+" (C)");
                }
            }

            if (mech.getTechbase_armor()==0)
            {
                if (!mech.get_armor_manufacturer().contains("(IS)"))
                {
                    mech.set_armor_manufacturer(mech.get_armor_manufacturer()+" (IS)");
                }
            }

            if (mech.getTechbase_armor()==1)
            {
                if (!mech.get_armor_manufacturer().contains("(C)"))
                {
                    mech.set_armor_manufacturer(mech.get_armor_manufacturer()+" (C)");
                }
            }

            if (mech.getTechbase_armor()==0)
            {
                if (!mech.get_armor_type().contains("(IS)"))
                {
                    mech.set_armor_type(mech.get_armor_type()+" (IS)");
                }
            }

            if (mech.getTechbase_armor()==1)
            {
                if (!mech.get_armor_type().contains("(C)"))
                {
                    mech.set_armor_type(mech.get_armor_type()+" (C)");
                }
            }

            if (mech.getTechbase_heatsink()==0)
            {
                if (!mech.get_heatsink_type().contains("(IS)"))
                {
                    mech.set_heatsink_type(mech.get_heatsink_type()+" (IS)");
                }
            }

            if (mech.getTechbase_heatsink()==0)
            {
                if (!mech.get_heatsink_type().contains("(IS)"))
                {
                    mech.set_heatsink_type(mech.get_heatsink_type()+" (IS)");
                }
            }

            if (mech.getTechbase_myomer()==0)
            {
                if (!mech.get_heatsink_type().contains("(IS)"))
                {
                    mech.set_heatsink_type(mech.get_heatsink_type()+" (IS)");
                }
            }
        }

        // Recalculates everything from the final field values before the design is written.
        RefreshViews();

        // With on-the-fly BV off, BV and cost are computed only now.
        if (!recalcbvonthefly) ReCalcBV(true);

        // A return value below -500 means the save failed; the design's id and selectedid are then
        // not updated and saved stays false.
        int id=db.SaveCustomMech(mech);

        if (id<-500){
            MFCommon.ShowDialog("Could not save design","error",this);
        } else {
            // selectedid and the design's id now hold the returned id, which the next save uses
            // for its active value and its limit check.
            selectedid=id;
            mech.set_id(id);
            saved=true;
        }

        if (browsefragment!=null) {
            // The list is reloaded with its current filter, browsefragment.whr.
            browsefragment.RefreshMechlist(browsefragment.whr);
        }

        if (detailfragment!=null) {
            detailfragment.RefreshASCard();
        }

    }

    /**Open cancel editdialog (user cancelling design)
     */
    public void CancelEditDialog()
    {
        try {
            // The wording depends on whether the design has been stored: a negative id means it
            // has not.
            if (isFinishing()) return;

            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.message, null);
            TextView text = v.findViewById(R.id.msg_text);
            ImageView image = v.findViewById(R.id.msg_icon);
            if (mech.get_id() < 0) {
                text.setText("Do you want to discard this design?");
            } else {
                text.setText("Are you sure to quit without saving?");
            }
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));

            AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
            adb.setView(v);


            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CancelEdit();
                    dialog.dismiss();
                }
            });

            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            adb.show();
        }
        catch(Exception e){}
    }

    /** Leave edit mode without saving
     */
    public void CancelEdit()
    {
        // -1 means no open design, which OpenMech and ImportMech check; mech itself is kept until
        // the next load.
        selectedid=-1;
        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();
        criticalfragment.DeactivateEditor();
        mViewPager.setCurrentItem(0);
        editmode=false;
    }

    // Passing null options makes the four-argument form read the items from
    // getGeneralAdapter(ddname).
    public void SetCustomSpinner_w_Datasource(String ddname, View fieldrootview, String tocheck){
        SetCustomSpinner_w_Datasource(ddname, fieldrootview, tocheck, null);
    }

    // The two simple wrappers differ only in the item layout they pass on.
    public void SetCustomSpinner_w_SimpleDatasource(View fieldrootview,String selection,List<String> opts)
    {
        SetCustomSpinner_w_SimpleDatasource(fieldrootview, selection, opts, R.layout.mecheditor_spinner_item);
    }
    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View fieldrootview,String selection,List<String> opts)
    {
        SetCustomSpinner_w_SimpleDatasource(fieldrootview, selection, opts, R.layout.mecheditor_spinner_item_nomarquee);
    }

    // fieldrootview must be the Spinner itself; a null view returns at once. The matching item is
    // selected without animation; because the loop does not stop at a match, a duplicate text
    // selects its last occurrence, and an empty or unmatched selection leaves the adapter's first
    // item.
    public void SetCustomSpinner_w_SimpleDatasource(View fieldrootview,String selection,List<String> opts, int spinnerlayout){
        /* fieldrootview is assumed to be the spinner control.
        */

        if (fieldrootview==null) return;

        List<String> dditems = opts;
        ArrayAdapter<String> dditemsAdapter = new ArrayAdapter<>(this, spinnerlayout, dditems);
        Spinner seroottype = ((Spinner) fieldrootview);
        seroottype.setAdapter(dditemsAdapter);
        try {
            if (selection.length() > 0) {
                for(int i=0;i<opts.size();i++){
                    if (opts.get(i).equals(selection))
                    {
                        seroottype.setSelection(i,false);
                    }
                }
            }
        }
        catch (Exception e){}
    }

    // Items come from getGeneralAdapter(ddname) when opts is null, otherwise from the option
    // values in order; selection then works as in the simple form.
    public void SetCustomSpinner_w_Datasource(String ddname, View fieldrootview, String tocheck, List<IdValuePair> opts){
       /* fieldrootview is assumed to be the spinner control.
        */

        if (fieldrootview==null) return;

        List<String> dditems = new ArrayList<>();


        if (opts==null)
        {
            dditems = DatabaseHandler.getGeneralAdapter(ddname);
            ArrayAdapter<String> dditemsAdapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, dditems);

            Spinner seroottype = ((Spinner) fieldrootview);
            seroottype.setAdapter(dditemsAdapter);
        }
        else
        {
            for(IdValuePair option : opts){dditems.add(option.getValue());};
            ArrayAdapter<String> dditemsAdapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, dditems);
            Spinner seroottype = ((Spinner) fieldrootview);
            seroottype.setAdapter(dditemsAdapter);
        }

        try {
            if (tocheck.length() > 0) {
                for(int i=0;i<dditems.size();i++){
                    if (dditems.get(i).equals(tocheck))
                    {
                        ((Spinner) fieldrootview).setSelection(i,false);
                    }
                }
            }
        }
        catch (Exception e){}
    }


    // Fills an autocomplete field and sets its text; touching or focusing it opens the full
    // drop-down, and the threshold of 1 starts filtering after one typed character.
    public void SetCustomAcField_w_Datasource(String ddname, View fieldrootview, String tocheck, List<String> opts){
        /* fieldrootview is assumed to be the autocompletetextview.
        */

        if (fieldrootview==null) return;

        ArrayAdapter<String> dditemsAdapter;

        if (opts==null)
        {
            List<String> dditems = DatabaseHandler.getGeneralAdapter(ddname);
            dditemsAdapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, dditems);
        }
        else
        {
            dditemsAdapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, opts);
        }

        final View thespinner =fieldrootview;
        AutoCompleteTextView seroottype = ((AutoCompleteTextView) fieldrootview);
        seroottype.setAdapter(dditemsAdapter);
        seroottype.setText(tocheck);

        seroottype.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                try {
                    ((AutoCompleteTextView) thespinner).showDropDown();
                    ((AutoCompleteTextView) thespinner).requestFocus();
                }
                catch(Exception e){}
                // Returning false lets the normal touch handling, such as placing the cursor, go
                // on.
                return false;
            }
        });

        seroottype.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    try {
                        ((AutoCompleteTextView) v).showDropDown();
                    }
                    catch(Exception e){}
                }
            }
        });

        seroottype.setThreshold(1);

    }

    // These setters ignore a null view, so callers can pass controls a layout does not contain.
    public void SetField(View fieldrootview,String v){
        if (fieldrootview!=null) ((EditText)fieldrootview).setText(v);
    }

    public void SetTextField(View fieldrootview,String v){
        if (fieldrootview!=null) ((TextView)fieldrootview).setText(v);
    }

    public void SetCheckbox(View fieldrootview, boolean v){
        if (fieldrootview!=null) ((CheckBox)fieldrootview).setChecked(v);
    }

    // Selects the last item whose text equals objecttoselect; with no match the selection stays as
    // it was. The change handlers use it to put a spinner back to its old value, such as "55 t"
    // for tonnage.
    public void SetCustomSpinner(View fieldrootview,String objecttoselect){
        if (fieldrootview==null) return;

        SpinnerAdapter sroottype = ((Spinner) fieldrootview).getAdapter();
        try {
            for (int i=0;i<sroottype.getCount();i++){
                if (sroottype.getItem(i).toString().equals(objecttoselect))
                {
                    ((Spinner) fieldrootview).setSelection(i,false);
                }
            }
        }
        catch(Exception e){}
    }

    public void SetCustomAcField(View fieldrootview,String v){
        if (fieldrootview==null) return;
        AutoCompleteTextView seroottype = ((AutoCompleteTextView) fieldrootview);
        seroottype.setText(v);
    }


    // Linear scan returning the first key, in the map's iteration order, whose value equals value,
    // or null when none does; value itself must not be null.
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    //Calculates internal structure points, mass and crits
    public void CalculateInternalStats(){

        // Internal structure points come from the tonnage table; when the tonnage has no entry
        // nothing below changes. Side torsos share one value, as do the legs; the centre leg gets
        // a value only on tripods, and quads use leg values for the arms.
        MechCommon.Internalmax result = mc.getInternalPoints(mech.get_mass());

        if (result!=null)
        {
            mech.set_ihead(result.head);
            mech.set_ict(result.centertorso);
            mech.set_ilt(result.sidetorso);
            mech.set_irt(result.sidetorso);
            mech.set_ill(result.leg);
            mech.set_irl(result.leg);
            mech.set_icl(mech.tripod?result.leg:0);
            if (mech.get_config().contains("Quad"))
            {
                mech.set_ila(result.leg);
                mech.set_ira(result.leg);
            }
            else
            {
                mech.set_ila(result.arm);
                mech.set_ira(result.arm);
            }

            mech.set_internalpoints(mech.get_ihead()+
                    mech.get_ilt()+
                    mech.get_ict()+
                    mech.get_irt()+
                    mech.get_ila()+
                    mech.get_ira()+
                    mech.get_ill()+
                    mech.get_irl()+
                    mech.get_icl());

            // Frame mass starts at 10% of tonnage times SHV_M and is replaced by the later type
            // checks: industrial or utility 20%, Endo Steel 5% (16 crits for the prototype, 7 for
            // techbase_internal 1, 14 otherwise), Composite 5%, Reinforced 20%, Endo Composite
            // 7.5% (4 or 7 crits). With SHV_M of 1, a 50 t Endo Steel frame gives 2.5 t.
            double im=mech.get_mass()*0.1*mech.SHV_M;
            mech.set_internalcrits(0);

            if (mech.get_internaltype().contains("Industr") || mech.get_internaltype().contains("Utility")){
                im=mech.get_mass()*0.2*mech.SHV_M;
            }

            if (mech.get_internaltype().contains("Endo Steel")){
                if (mech.get_internaltype().contains("Prototype")){
                    im=0.05*mech.get_mass()*mech.SHV_M;
                    mech.set_internalcrits(16);
                }
                else{
                    if (mech.getTechbase_internal()==1){
                        mech.set_internalcrits(7);
                        im=0.05*mech.get_mass()*mech.SHV_M;
                    }
                    else{
                        mech.set_internalcrits(14);
                        im=0.05*mech.get_mass()*mech.SHV_M;
                    }
                }
            }

            // An exact match, so Endo Composite is not caught here but by its own check below.
            if (mech.get_internaltype().equals("Composite")){
                im=0.05*mech.get_mass()*mech.SHV_M;
                mech.set_internalcrits(0);
            }

            if (mech.get_internaltype().equals("Reinforced")){
                im=0.2*mech.get_mass()*mech.SHV_M;
                mech.set_internalcrits(0);
            }

            if (mech.get_internaltype().contains("Endo Composite")){
                if (mech.getTechbase_internal()==1){
                    mech.set_internalcrits(4);
                    im=0.075*mech.get_mass()*mech.SHV_M;
                }
                else{
                    mech.set_internalcrits(7);
                    im=0.075*mech.get_mass()*mech.SHV_M;
                }
            }

            // Tripods carry 10% more frame mass, so 5.0 t becomes 5.5 t.
            if (mech.tripod) im*=1.1;

            if (mech.superheavy){
                // Superheavies need half the criticals, rounded by MechCommon.ceil: 14 becomes 7,
                // and 7 becomes 3.5 before rounding.
                mech.set_internalcrits((int)MechCommon.ceil(mech.get_internalcrits()*.5, false)); //correction for superheavy
            }

            mech.set_internalmass(MechCommon.RoundToHalfUp(im,mech.isFractionalaccounting()));

            // Land-air configs carry conversion equipment of 15% of tonnage for Bimodal and 10%
            // otherwise (times SHV_M, rounded by MechCommon.ceil) plus 6 crits; 50 t gives 7.5 t
            // or 5 t before rounding. Other configs clear the LAM flag and its equipment.
            if (mech.get_config().contains("Land")) {

                mech.setLAM(true);

                if (mech.get_config().contains("Bimodal"))
                {
                    mech.set_lam_equipment_mass(MechCommon.ceil(0.15*mech.get_mass()*mech.SHV_M, mech.isFractionalaccounting()));
                }
                else
                {
                    mech.set_lam_equipment_mass(MechCommon.ceil(0.1*mech.get_mass()*mech.SHV_M, mech.isFractionalaccounting()));
                }

                mech.set_lam_equipment_crits(6);
            }
            else {
                mech.setLAM(false);
                mech.set_lam_equipment_mass(0);
                mech.set_lam_equipment_crits(0);
            }

            // Factors are recalculated since the internal values above feed them.
            mech.CalculateFactors();
        }

    }

    // Sets engine rating, mass, crits, bonus heat sinks, supercharger and leg AES values; returns
    // 1, after a notification, when the rating has no engine entry, otherwise 0.
    public int CalculateEngineStats() {
        int i = mech.getNum_walking();

        // Rating is walking MP times tonnage, so 5 × 50 = 250; primitive engines take 1.2 times
        // that through RoundTo5Up, so 4 × 55 = 220 becomes 264 before rounding.
        if (!mech.get_enginetype().contains("Primitive"))
            mech.set_enginerating(i * mech.get_mass());
        else
            mech.set_enginerating((int) MechCommon.RoundTo5Up(i * mech.get_mass() * 1.2, false));

        MechCommon.EngineSpec e = mc.getEngineSpec(mech.get_enginerating());
        if (e == null) {
            MFCommon.NotifyUser("Engine calculation error: Cannot find engine to rating " + Integer.toString(mech.get_enginerating()));
            return 1;
        }

        // With fractional accounting the table's masses are replaced by exact fractions of the
        // standard mass: a 12.5 t standard engine gives 6.25 t as XL and 18.75 t as compact.
        if (mech.isFractionalaccounting()) {
            e.compact = e.standard * 1.5;
            e.light = e.standard * 0.75;
            e.xl = e.standard * 0.5;
            e.xxl = e.standard * 0.333;
            e.ice = e.standard * 2.;
            e.cell = e.standard * 1.2;
            e.fission = e.standard * 1.75;
        }

        if (e != null) {

            // Defaults of 6 crits and the standard mass apply unless a type below overrides them.
            mech.set_enginecrits(6);
            mech.set_enginemass(e.standard);

            String checktype = mech.get_enginetype();
            // Dropping the Large- prefix lets large engines match the same type names.
            checktype = checktype.replace("Large-", "");

            mech.setPoweramplifier(false);

            // Bonus heat sinks by engine family: fusion and primitive 10, I.C.E 0, fuel cell 1,
            // fission 5.
            if (checktype.contains("Fusion") || checktype.contains("Primitive"))
                mech.setBonusheatsinks(10);

            if (checktype.contains("I.C.E"))
                mech.setBonusheatsinks(0);

            if (checktype.contains("Cell"))
                mech.setBonusheatsinks(1);

            if (checktype.contains("Fission"))
                mech.setBonusheatsinks(5);


            // XL engines take 10 crits when getTechbase_engine is 1 and 12 otherwise; XXL below
            // uses 14 and 18 in the same way.
            if (checktype.equals("XL Fusion") || checktype.equals("Prototype XL Fusion") || checktype.equals("Primitive XL Fusion")) {
                if (mech.getTechbase_engine() == 1) {
                    mech.set_enginecrits(10);
                    mech.set_enginemass(e.xl);
                } else {
                    mech.set_enginecrits(12);
                    mech.set_enginemass(e.xl);
                }
            }

            if (checktype.equals("Light Fusion")) {
                mech.set_enginecrits(10);
                mech.set_enginemass(e.light);
            }

            if (checktype.equals("Compact Fusion")) {
                mech.set_enginemass(e.compact);
                mech.set_enginecrits(3);
            }

            if (checktype.contains("Fission"))
                mech.set_enginemass(e.fission);

            if (checktype.contains("Fuel Cell"))
                mech.set_enginemass(e.cell);

            if (checktype.contains("I.C.E."))
                mech.set_enginemass(e.ice);


            if (checktype.equals("XXL Fusion")) {
                if (mech.getTechbase_engine() == 1) {
                    mech.set_enginecrits(14);
                    mech.set_enginemass(e.xxl);
                } else {
                    mech.set_enginecrits(18);
                    mech.set_enginemass(e.xxl);
                }
            }


            // Supercharger: 1 crit and 10% of the engine mass rounded by RoundToHalfUp, so 1.25 t
            // before rounding for a 12.5 t engine.
            if (mech.isSupercharger()) {
                mech.setSupercharger(true);
                mech.set_enginespeccrits(1);
                mech.set_enginespecmass(MechCommon.RoundToHalfUp(mech.get_enginemass() * 0.1, mech.isFractionalaccounting()));
            } else {
                mech.setSupercharger(false);
                mech.set_enginespeccrits(0);
                mech.set_enginespecmass(0);
            }

            // A chosen engine component overrides the crits and bonus heat sinks set above: crits
            // are the sum of three aux values (aux[0..2] when techbase_engine is 0, aux[3..5]
            // otherwise), each scaled by SHV and rounded up with safeceil, and aux[8] gives the
            // bonus heat sinks.
            if (mech.enginecomponent != null) {
                if (mech.techbase_engine == 0) {
                    mech.set_enginecrits((int) (MFCommon.safeceil(mech.enginecomponent.aux[0] * mech.SHV) +
                            MFCommon.safeceil(mech.enginecomponent.aux[1] * mech.SHV) +
                            MFCommon.safeceil(mech.enginecomponent.aux[2] * mech.SHV)));
                } else {
                    mech.set_enginecrits((int) (MFCommon.safeceil(mech.enginecomponent.aux[3] * mech.SHV) +
                            MFCommon.safeceil(mech.enginecomponent.aux[4] * mech.SHV) +
                            MFCommon.safeceil(mech.enginecomponent.aux[5] * mech.SHV)));
                }

                mech.setBonusheatsinks(mech.enginecomponent.aux[8]);

            }

            // Leg AES size follows the tonnage class: up to 35 t is 1, up to 55 t 2, up to 75 t 3,
            // up to 100 t 4, above that 5. Quads take size × 4 crits and 4 × (tonnage/50) tons,
            // bipeds size × 2 crits and 2 × (tonnage/35) tons, so a 70 t biped gets 6 crits and 4
            // t.
            if (mech.isLegaes()) {
                int rating = 1;

                if (mech.get_mass() > 35 && mech.get_mass() <= 55)
                    rating = 2;

                if (mech.get_mass() > 55 && mech.get_mass() <= 75)
                    rating = 3;

                if (mech.get_mass() > 75 && mech.get_mass() <= 100)
                    rating = 4;

                if (mech.get_mass() > 100)
                    rating = 5;

                if (mech.get_config().contains("Quad")) {
                    mech.set_legaes_crits(rating * 4);
                    mech.set_legaes_mass(4.0 * MechCommon.RoundToHalfUp((double) (mech.get_mass()) / 50., mech.isFractionalaccounting()));

                } else {
                    mech.set_legaes_crits(rating * 2);
                    mech.set_legaes_mass(2.0 * MechCommon.RoundToHalfUp((double) (mech.get_mass()) / 35., mech.isFractionalaccounting()));
                }

            } else {
                mech.set_legaes_crits(0);
                mech.set_legaes_mass(0);

            }

        }


        return 0;
    }


    // Hardened armor costs one running MP; any other armor gives 0.
    public int GetRunningModifiers()
    {
        if (mech.get_armor_type().toLowerCase().contains("hardened"))
            return -1;

        return 0;
    }

    public void CalculateMovement() {

        int i = mech.getNum_walking();
        int bonusapplied = -1;
        int aws = 0;
        int aj = 0;
        int ar = 0;

        // Running MP is walking × 1.5 rounded up plus the armor modifier: walk 5 gives 8, or 7
        // with hardened armor.
        i = (int) Math.ceil(i * 1.5) + GetRunningModifiers();
        mech.setNum_running(i);

        //walking, running, jumping

        String w = Integer.toString(mech.getNum_walking());
        String r = Integer.toString(mech.getNum_running());
        String j = Integer.toString(mech.getNum_jumping());

        mech.set_triplestrength_crits(0);
        mech.set_triplestrength_mass(0);

        // bw, br and bj hold the bonus walking, running and jumping values shown in brackets after
        // the base numbers; aws, ar and aj mark which of them to show.
        int bw = mech.getNum_walking();
        int br = mech.getNum_running();
        int bj = mech.getNum_jumping();

        String sw = "";
        String sj = "";

        // equipment that alters movement: 368 adds the [M] mark, 401 and 402 reduce walking
        for (MechWeapon wpn : mech.get_Mech_weapons()) {
            // The [M] mark is added once however many such items are fitted, and to jumping only
            // when the design jumps; each walking reduction below applies once per fitted item.
            if (sw.equals("") && wpn.get_mechtech_wpn_id() == 368) {
                sw = "[M]";
                if (bj > 0)
                    sj = "[M]";
            }

            if (wpn.get_mechtech_wpn_id() == 401) {
                bw = bw - 1;
                br = (int) Math.ceil(bw * 1.5);
                aws = 1;
                ar = 1;
                bonusapplied = 401;

            }

            if (wpn.get_mechtech_wpn_id() == 402) {
                bw = bw - 1;
                br = (int) Math.ceil(bw * 1.5);
                bj = 0;
                aws = 1;
                ar = 1;
                aj = 1;
                bonusapplied = 402;
            }
        }

        // Myomer types set the TSM-style criticals: super-cooled and triple strength take 6 × SHV
        // rounded up, industrial TSM a flat 12, none of them any mass. Non-prototype triple
        // strength also adds one walking MP to the bonus values, so walk 5 shows [6] and run [9].
        if (mech.getMyomertype().contains("Super-Cooled"))
        {
            mech.set_triplestrength_crits((int) MFCommon.safeceil(mech.SHV*6));
            mech.set_triplestrength_mass(0);
        }

        if (mech.getMyomertype().contains("Triple")) {
            if (!mech.getMyomertype().contains("Prototype")) {
                bw = bw + 1;
                br = (int) Math.ceil(bw * 1.5);
                ar = 1;
                aws = 1;
            }

            mech.set_triplestrength_crits((int) MFCommon.safeceil(mech.SHV*6));
            mech.set_triplestrength_mass(0);
        }


        if (mech.getMyomertype().contains("Industrial TSM")) {
            mech.set_triplestrength_crits(12);
            mech.set_triplestrength_mass(0);
        }


        mech.set_masc_crits(0);
        mech.set_masc_tonnage(0);

        // MASC takes 5% of tonnage when getTechbase_myomer is 0 and 4% otherwise, rounded to whole
        // tons, with at least 1 ton and 1 crit; crits are those tons times SHV rounded up. A 55 t
        // design gets round(2.75) = 3 t; a 10 t one at 4% rounds to 0 and is raised to 1.
        if (mech.getMyomertype().contains("MASC")) {
            if (mech.getTechbase_myomer() == 0) {

                mech.set_masc_crits((int) MFCommon.safeceil((int) Math.round(mech.get_mass() * 0.05) * mech.SHV));
                mech.set_masc_tonnage(Math.round(mech.get_mass() * 0.05));
            } else {
                mech.set_masc_crits((int) MFCommon.safeceil((int) Math.round(mech.get_mass() * 0.04) * mech.SHV));
                mech.set_masc_tonnage(Math.round(mech.get_mass() * 0.04));
            }

            if (mech.get_masc_crits() < 1)
                mech.set_masc_crits(1);

            if (mech.get_masc_tonnage() < 1)
                mech.set_masc_tonnage(1);
        }


        // MASC or a supercharger gives a bonus running value of bonus walking × 2 rounded up, or ×
        // 2.5 with both, so walk 5 gives 10 or 13.
        if ((mech.getMyomertype().contains("MASC")) || (mech.isSupercharger())) {
            ar = 1;

            if ((mech.getMyomertype().contains("MASC")) && (mech.isSupercharger())) {
                br = (int) Math.ceil(bw * 2.5);
            } else {
                br = (int) Math.ceil(bw * 2.0);
            }

        }

        // Partial wings add 2 jumping MP below 60 t and 1 otherwise to the bonus jump, unless the
        // last movement item found was the one that zeroes jumping; they take 8 × SHV crits and 7%
        // of tonnage when getTechbase_movementoptions is 0, else 6 × SHV crits and 5%.
        if (mech.isPartialwing()) {
            aj = 1;

            if (mech.get_mass() < 60) {

                if (bonusapplied != 402)
                    bj = mech.getNum_jumping() + 2;

            } else {
                if (bonusapplied != 402)
                    bj = mech.getNum_jumping() + 1;
            }



            if (mech.getTechbase_movementoptions() == 0) {

                mech.set_partialwing_crits((int) MFCommon.safeceil(8 * mech.SHV));
                mech.set_partialwing_mass(MechCommon.RoundToHalfUp(mech.get_mass() * 0.07, mech.isFractionalaccounting()));
            } else {
                mech.set_partialwing_crits((int) MFCommon.safeceil(6 * mech.SHV));
                mech.set_partialwing_mass(MechCommon.RoundToHalfUp(mech.get_mass() * 0.05, mech.isFractionalaccounting()));
            }

        } else {
            mech.set_partialwing_crits(0);
            mech.set_partialwing_mass(0);

        }


        // Bonuses are written as a bracketed suffix such as "5 [6]"; a stored bonus of -1 means
        // none.
        if (aws == 1) {
            w = w + " [" + Integer.toString(bw) + "]";
            mech.setWalkingbonus(bw);
        } else {
            mech.setWalkingbonus(-1);
        }


        if (ar == 1) {
            // The armor running modifier is added to the bonus running value here, because every
            // path that sets ar recomputed br without it.
            br = br + GetRunningModifiers();
            r = r + " [" + Integer.toString(br) + "]";
            mech.setRunningbonus(br);
        } else {
            mech.setRunningbonus(-1);
        }

        if ((mech.getNum_jumping() > 0) && (aj == 1)) {
            j = j + " [" + Integer.toString(bj) + "]";
            mech.setJumpingbonus(bj);
        } else {
            mech.setJumpingbonus(-1);
        }


        mech.set_walking(w + sw);
        mech.set_running(r + sw);
        mech.set_jumping(j + sj);


        int jcrits = mech.getNum_jumping();
        double massjets = 0;

        // Jump jets weigh 0.5 t each up to 55 t, 1 t up to 85 t and 2 t above; improved
        // non-prototype jets double mass and crits, and boosters take 5% of tonnage per MP with 4
        // crits. 60 t with 4 improved jets gives 4 × 1 × 2 = 8 t and 8 crits.
        if (mech.getNum_jumping() > 0) {
            if (mech.get_mass() <= 55) {
                massjets = 0.5 * (double) (mech.getNum_jumping());
            }

            if ((mech.get_mass() > 55) && (mech.get_mass() <= 85))
                massjets = 1.0 * (double) (mech.getNum_jumping());

            if (mech.get_mass() > 85)
                massjets = 2.0 * (double) (mech.getNum_jumping());

            if ((mech.getJumpjettype().contains("Improved")) && (!(mech.getJumpjettype().contains("Proto")))) {
                massjets *= 2.0;
                jcrits *= 2;
            }

            if (mech.getJumpjettype().contains("Booster")) {
                massjets = MechCommon.RoundToHalf(0.05 * (double) (mech.getNum_jumping() * mech.get_mass()), mech.isFractionalaccounting());
                jcrits = 4;
            }
        }

        // Crits start at one per jet, then are scaled by SHV and rounded up.
        mech.set_jumping_crits((int) MFCommon.safeceil(jcrits * mech.SHV));
        mech.set_jumping_mass(massjets);

    }


    // Derives heat sink mass, crits, the allowed range of engine-built-in sinks and the label with
    // its dissipation total; needs the engine rating and bonus sinks set by CalculateEngineStats
    // first.
    public void CalculateHeatSinks() {
        // slots per sink, heat dissipated per sink, tons per sink
        double basefactor = 1;
        double dissipationfactor = 1;
        double massfactor = 1;

        // Double and laser sinks dissipate 2 and take 3 crits each when getTechbase_heatsink is 0,
        // otherwise 2; compact sinks below take 1.5 times the mass and half a crit.
        if (mech.getHstype().contains("Double") || mech.getHstype().contains("Laser")) {
            basefactor = 2;
            dissipationfactor = 2;
            if (mech.getTechbase_heatsink() == 0) {
                basefactor = 3;
            }
        }

        if (mech.getHstype().contains("Compact")) {
            massfactor = 1.5;
            basefactor = 0.5;
            dissipationfactor = 1;
        }

        mech.setSlotspersink(basefactor >= 1 ? 1 : basefactor);

        // Only sinks beyond the engine's bonus ones weigh anything: 15 sinks with 10 bonus give 5
        // t, or 7.5 t for compact.
        mech.set_heatsink_mass((mech.get_heatsink_capacity() - mech.getBonusheatsinks()) * massfactor);

        // The engine holds one built-in sink per 25 rating points: 250 gives 10 and 240 gives 9.
        mech.setMaxbuiltinheatsinks((int) Math.floor(mech.get_enginerating() / 25.));

        if (mech.getBuiltinheatsinks() > mech.getMaxbuiltinheatsinks())
            mech.setBuiltinheatsinks(mech.getMaxbuiltinheatsinks());

        // The built-in count is clamped into a range: the lower bound is the bonus count capped at
        // the engine's maximum, the upper bound is that maximum capped at the capacity and never
        // below the lower bound. Rating 200 (maximum 8), 10 bonus sinks and capacity 12 give a
        // range of 8 to 8.
        int mindiff = mech.getBonusheatsinks();
        if (mech.getBonusheatsinks() > mech.getMaxbuiltinheatsinks())
            mindiff = mech.getMaxbuiltinheatsinks();

        int maxdiff = mech.getMaxbuiltinheatsinks();
        if (mech.getMaxbuiltinheatsinks() > mech.get_heatsink_capacity())
            maxdiff = mech.get_heatsink_capacity();

        if (maxdiff < mindiff)
            maxdiff = mindiff;

        mech.minbuiltinhs = mindiff;
        mech.maxbuiltinhs = maxdiff;


        if (mindiff > mech.getBuiltinheatsinks())
            mech.setBuiltinheatsinks(mindiff);

        if (maxdiff < mech.getBuiltinheatsinks()) {
            mech.setBuiltinheatsinks(maxdiff);
        }

        // Compact sinks fit two per built-in slot, so the count doubles after clamping.
        if (mech.getHstype().contains("Compact")==true)
            mech.setBuiltinheatsinks(mech.getBuiltinheatsinks()*2);

        // Sinks outside the engine need slots: (capacity − built-in) × crits per sink, then scaled
        // by SHV, so 15 doubles with 10 built in and getTechbase_heatsink 0 take 5 × 3 = 15 crits.
        mech.set_heatsink_crits((int) MFCommon.safeceil((int) Math.ceil((mech.get_heatsink_capacity() - mech.getBuiltinheatsinks()) * basefactor) * mech.SHV));

        if (mech.get_heatsink_crits() < 0)
            mech.set_heatsink_crits(0);


        if (mech.get_heatsink_mass() < 0)
            mech.set_heatsink_mass(0);

        // Coolant pods use one ton and one crit each.
        mech.set_coolantpodmass(mech.get_coolantpod());

        mech.set_coolantpodcrits(mech.get_coolantpod());

        // A radical heat sink system takes 3 × SHV crits rounded up and 4 t.
        if (mech.isRadicalheatsinksystem())
        {
            mech.set_radicalheatsinksystem_crits((int) MFCommon.safeceil((double)(3)*mech.SHV));
            mech.set_radicalheatsinksystem_mass((double) (4));
        } else
        {
            mech.set_radicalheatsinksystem_crits(0);
            mech.set_radicalheatsinksystem_mass(0);
        }
        String techadd = "";

        if (mech.getTechbase() == 2) {

            if (mech.getTechbase_heatsink() == 0)
                techadd = " (IS)";
            else
                techadd = " (C)";

        }

        // The label shows total dissipation in brackets: 15 doubles give [30]; prototype doubles
        // double only the sinks outside the engine, so 15 with 10 built in give 5 × 2 + 10 = [20].
        if (dissipationfactor > 1) {
            if (mech.getHstype().contains("Prototype Double")) {
                int ac = (int) Math.floor((mech.get_heatsink_capacity() - mech.getBuiltinheatsinks()) * dissipationfactor) + mech.getBuiltinheatsinks();

                mech.set_heatsink_type(mech.getHstype() + techadd + " [" + ac + "]");
            } else
                mech.set_heatsink_type(mech.getHstype() + techadd + " [" + (int) Math.floor(mech.get_heatsink_capacity() * dissipationfactor) + "]");
        } else {

            mech.set_heatsink_type(mech.getHstype() + techadd);

        }



        if (mech.get_heatsink_crits() == 0)
            mech.set_heatsink_location("N/A");

    }

    public void CalculateStructure()
    {
        // The gyro type index selects crits (scaled by SHV) and a mass multiplier; mass is the
        // multiplier times rating/100 rounded up, so rating 250 gives 3, which is 1.5 with
        // multiplier 0.5 and 4.5 with 1.5. An index outside the switch keeps the previous crits
        // and uses multiplier 1.
        int localgyrotype = mc.getGyro(mech.get_gyrotype());

        double localgyromultiplier = 2.00;

        // gyro crits and mass multiplier per gyro type
        switch(localgyrotype)
        {

            case 0:
                mech.set_gyrocrits((int)MFCommon.safeceil(mech.SHV * 4.00));
                localgyromultiplier = 1.00;
                break;

            case 1:
                mech.set_gyrocrits((int)MFCommon.safeceil(mech.SHV * 6.00));
                localgyromultiplier = 0.50;
                break;

            case 2:
                mech.set_gyrocrits((int)MFCommon.safeceil(mech.SHV * 4.00));
                localgyromultiplier = 2.00;
                break;

            case 3:
                mech.set_gyrocrits((int)MFCommon.safeceil(mech.SHV * 2.00));
                localgyromultiplier = 1.50;
                break;

            case 4:
                mech.set_gyrocrits((int)MFCommon.safeceil(mech.SHV * 4.00));
                localgyromultiplier = 1.00;
                break;

            case 5:
                mech.set_gyrocrits(0);
                localgyromultiplier = 0;
                break;

            case 6:
                mech.set_gyrocrits((int)MFCommon.safeceil(mech.SHV * 4.00));
                localgyromultiplier = 2.00;
                break;

            default:
                localgyromultiplier = 1.00;
                break;
        }

        mech.set_gyromass(MechCommon.RoundToHalfUp((localgyromultiplier * Math.ceil(mech.get_enginerating() / 100.00)),mech.isFractionalaccounting()));

        //determine cockpit type and mass / crits
        MechComponent currentcockpit;
        // The cockpit entry gives base mass and crits; two reference ids add a share of tonnage,
        // 5% and 7% respectively, rounded by RoundToHalfUp.
        int localcockpittype = mc.getCockpit(mech.get_cockpits());
        currentcockpit = mc.cockpits.get(localcockpittype);
        double localcockpitmass = currentcockpit.mass;

        if (currentcockpit.referenceid == 1016)
        {
            localcockpitmass = localcockpitmass + (MechCommon.RoundToHalfUp(mech.get_mass() * 0.05,mech.isFractionalaccounting()));
        }

        if (currentcockpit.referenceid == 1393)
        {
            localcockpitmass = localcockpitmass + (MechCommon.RoundToHalfUp(mech.get_mass() * 0.07,mech.isFractionalaccounting()));
        }

        mech.set_cockpitcrits(currentcockpit.crits);
        mech.set_cockpitmass(localcockpitmass);

        int localactuators = 3;

        double mechmass = mech.get_mass();

        //split the left arm and right arm data apart... individual crits
        if (mech.get_config().contains("Quad"))

        {
            // Quads have no arm actuators to count and 16 leg actuator crits; bipeds below take 8
            // and tripods 12.
            mech.set_legactuator_crits(16);
            mech.set_actuator_crits(0);
        }
        else
        {
            // CalculateHandActuators writes the text as "L: code    R: code", so the left code
            // runs from index 3 up to R: and the right code starts three characters after it; both
            // are trimmed before lookup.
            String SeparationSearchA = mech.get_actuators().substring(3, mech.get_actuators().indexOf("R:"));
            String SeparationSearchB = mech.get_actuators().substring(mech.get_actuators().indexOf("R:") + 3);

            SeparationSearchA = SeparationSearchA.trim();
            SeparationSearchB = SeparationSearchB.trim();

            int leftactuator = mc.getActuators(SeparationSearchA);
            int rightactuator = mc.getActuators(SeparationSearchB);

            mech.set_actuator_crits(mc.armactuators.get(leftactuator).crits + mc.armactuators.get(rightactuator).crits);

            if (mech.tripod)
            {
                mech.set_legactuator_crits(12);
            }
            else
            {
                mech.set_legactuator_crits(8);
            }
        }

        // AES crits by mech mass class
        localactuators = 1;

        // Arm AES uses the same tonnage classes as leg AES for its crits, and tonnage/35 rounded
        // by RoundToHalfUp for mass, so 70 t gives 3 crits and 2 t per arm.
        if ((mechmass > 35) && (mechmass <= 55)) {localactuators = 2;}
        if ((mechmass > 55) && (mechmass <= 75)) {localactuators = 3;}
        if ((mechmass > 75) && (mechmass <= 100)) {localactuators = 4;}
        if((mechmass > 100)) {localactuators = 5;}

        if (mech.isLa_aes())
        {
            mech.set_la_aes_crits(localactuators);
            mech.set_la_aes_mass(MechCommon.RoundToHalfUp(mech.get_mass() / 35.00,mech.isFractionalaccounting()));
        }
        else
        {
            mech.set_la_aes_crits(0);
            mech.set_la_aes_mass(0);
        }

        if (mech.isRa_aes())
        {
            mech.set_ra_aes_crits(localactuators);
            mech.set_ra_aes_mass(MechCommon.RoundToHalfUp(mech.get_mass() / 35.00,mech.isFractionalaccounting()));
        }
        else
        {
            mech.set_ra_aes_crits(0);
            mech.set_ra_aes_mass(0);
        }

        // Environmental sealing takes 8 crits, 9 on tripods, and 10% of tonnage, 5.5 t before
        // rounding for 55 t; pref_enviro_sealing chooses RoundToHalfUp over MechCommon.ceil.
        if (mech.isEnviro_sealing())
        {
            mech.set_enviro_sealing_crits(8);

            if (mech.tripod)
            {
                mech.set_enviro_sealing_crits(9);
            }

            if (pref_enviro_sealing) //if this is required to be indicated as a fractional
            {
                mech.set_enviro_sealing_mass(MechCommon.RoundToHalfUp((0.10 * mech.get_mass()),mech.isFractionalaccounting()));
            }
            else
            {
                mech.set_enviro_sealing_mass(MechCommon.ceil((0.10 * mech.get_mass()),mech.isFractionalaccounting()));
            }
        }
        else
        {
            mech.set_enviro_sealing_crits(0);
            mech.set_enviro_sealing_mass(0);
        }

    }

    public void CalculateArmor()
    {
        // The armor type index chooses the points-per-ton multiplier and crits. Both starting
        // values survive only for index 1 with getTechbase_armor 0; index 3 with getTechbase_armor
        // 0 keeps the 14 crits with multiplier 1.00, and indices without a case get 1.00 and no
        // crits.
        int localarmortype = mc.getArmortype(mech.get_armor_type()); //determine the armor data

        double localarmormultiplier = 1.12;
        int localarmorcrits = 14;

        // armor points per ton multiplier and crits per armor type
        switch (localarmortype)
        {
            case 1:

                if (mech.getTechbase_armor() == 0)
                {
                }
                else
                {
                    localarmormultiplier = 1.20;
                    localarmorcrits = 7;
                }

                break;

            case 2:
                localarmorcrits = 12;
                localarmormultiplier = 1.00;
                break;

            case 3:

                if (mech.getTechbase_armor() == 0)
                {
                    localarmormultiplier = 1.00;
                }
                else
                {
                    localarmormultiplier = 1.00;
                    localarmorcrits = 7;
                }

                break;

            case 4:
                localarmormultiplier = 0.50;
                localarmorcrits = 0;
                break;

            case 5:
                localarmormultiplier = 0.875;
                localarmorcrits = 12;
                break;

            case 6:
                localarmormultiplier = 1.24;
                localarmorcrits = 21;
                break;

            case 7:
                localarmormultiplier = 1.06;
                localarmorcrits = 7;
                break;

            case 8:

                if (mech.getTechbase_armor() == 0)
                {
                    localarmormultiplier = 1.00;
                    localarmorcrits = 10;
                }
                else
                {
                    localarmormultiplier = 1.00;
                    localarmorcrits = 5;
                }

                break;


            case 10:
                localarmormultiplier = 0.67;
                localarmorcrits = 0;
                break;

            case 11:
                localarmormultiplier = 0.67;
                localarmorcrits = 0;
                break;

            case 12:
                localarmormultiplier = 1.50;
                localarmorcrits = 0;
                break;

            case 13:
                localarmormultiplier = 0.875;
                localarmorcrits = 10;
                break;

            case 14:
                localarmormultiplier = 0.75;
                localarmorcrits = 10;
                break;

            case 15:
                localarmormultiplier = 0.75;
                localarmorcrits = 6;
                break;

            case 16:
                localarmormultiplier = 0.625;
                localarmorcrits = 6;
                break;

            case 18:
                localarmormultiplier = 1.12;
                localarmorcrits = 16;
                break;

            default:
                localarmormultiplier = 1.00;
                localarmorcrits = 0;
                break;
        }

        // Crits scale with SHV, and the maximum useful tonnage is maximum points / 16 /
        // multiplier, so 169 points at 1.0 give 10.5625 t before rounding.
        mech.set_armor_crits((int) MFCommon.safeceil((double) localarmorcrits * mech.SHV));
        mech.set_armor_multi(localarmormultiplier);
        mech.set_maxarmor_tons(MechCommon.RoundToHalfUp((mech.get_maxarmor() / 16.00 / mech.get_armor_multi()),mech.isFractionalaccounting()));

        // Whole-ton accounting derives points from tonnage: floor(tons × 16 × multiplier) capped
        // at the maximum, so 10 t at 1.12 gives floor(179.2) = 179, cut to 169 when that is the
        // maximum; remaining points are those minus the points placed.
        if (mech.isFractionalaccounting() == false)
        {
            int localarmor = (int)Math.floor(mech.get_armor_tonnage() * 16.00 * mech.get_armor_multi());

            //If maximumarmor exceeds the total available armor for the mech, no point in having more available than mech can use
            if (localarmor > mech.get_maxarmor())
            {
                localarmor = mech.get_maxarmor();
            }

            mech.setArmor_points_available(localarmor);

            int totalarmor = mech.get_ahead() +
                    mech.get_act() +
                    mech.get_alt() +
                    mech.get_art() +
                    mech.get_ala() +
                    mech.get_ara() +
                    mech.get_alleg() +
                    mech.get_acl() +
                    mech.get_arl() +
                    mech.get_actb() +
                    mech.get_altb() +
                    mech.get_artb();

            int remainingarmor = mech.getArmor_points_available() - totalarmor;
            mech.setArmor_points_remaining(remainingarmor);
            mech.set_armor_points(totalarmor);
        }
        else
        {

            // Fractional accounting works the other way: the placed points set the tonnage, and no
            // points are left over.
            int totalarmor = mech.get_ahead() +
                    mech.get_act() +
                    mech.get_alt() +
                    mech.get_art() +
                    mech.get_ala() +
                    mech.get_ara() +
                    mech.get_alleg() +
                    mech.get_acl() +
                    mech.get_arl() +
                    mech.get_actb() +
                    mech.get_altb() +
                    mech.get_artb();

            mech.setArmor_points_remaining(0);
            mech.set_armor_points(totalarmor);

            double localarmortons = MechCommon.RoundToHalfUp((((double)totalarmor / (16.00 * mech.get_armor_multi()))),mech.isFractionalaccounting());
            mech.set_armor_tonnage(localarmortons);
        }
    }

    public void CalculateTarcomp()
    {
        // Industrial configs keep a targeting computer only with a cockpit whose name contains FC.
        if (mech.get_config().contains("Industr"))
        {
            if (mech.get_cockpits().contains("FC") == false) //industrial tarcomps can only be used with the firecontrol cockpit.
            {
                mech.setTarcomp(false);
            }
        }

        if (mech.getTarcomp() == true)
        {
            // Mass is the tonnage of weapons whose tc field contains Y, times 0.25 when
            // getTechbase_targeting is 0 and 0.20 otherwise; 14 t of such weapons gives 3.5 t or
            // 2.8 t before MechCommon.ceil. Crits are the whole tons of that mass, scaled by SHV
            // and rounded up.
            double localtarcompmultiplier = 0.20;

            if (mech.getTechbase_targeting() == 0)
            {
                localtarcompmultiplier = 0.25;
            }

            double weaponweightingcontribution = 0.00;

            for (MechWeapon item: mech.get_Mech_weapons())
            {
                if (item.get_tc().contains("Y"))
                {
                    double Basemass = item.basemass;

                    // Entries with equipment id 345 count one ton less of base mass per weapon.
                    if (item.mechtech_eq_id == 345)
                    {
                        Basemass = Basemass - 1.00;
                    }

                    int weaponcount = item._weaponcnt;
                    weaponweightingcontribution = weaponweightingcontribution + (weaponcount * Basemass);
                }
            }

            if (editorrules == true)
            {
                mech.set_tarcomp_mass(MechCommon.ceil((weaponweightingcontribution * localtarcompmultiplier),mech.isFractionalaccounting()));
                mech.set_tarcomp_crits((int)MFCommon.safeceil((int)Math.floor(mech.get_tarcomp_mass()) * mech.SHV));
            }
            else
            {
                mech.set_tarcomp_mass( (MechCommon.ceil((weaponweightingcontribution * localtarcompmultiplier),mech.isFractionalaccounting())));
                mech.set_tarcomp_crits((int)MFCommon.safeceil((int)Math.floor(mech.get_tarcomp_mass()) * mech.SHV));
            }

        }
        else
        {
            mech.set_tarcomp_crits(0);
            mech.set_tarcomp_mass(0);
        }
    }

    // Sets the arm actuator names from the physical weapons fitted and writes the "L: code    R:
    // code" text that CalculateStructure parses.
    public void CalculateHandActuators()
    {
        //Lower Arm Actuators
        String[] actuatorsAry = GetActuatorsToPhysicalWeapons(mech.getLeftarmphysical_wpnid(), mech.getRightarmphysical_wpnid());

        String leftarm = actuatorsAry[0];
        String rightarm = actuatorsAry[1];

        //Lower Arm Actuators (for superheavy mechs as well)
        if (mech.superheavy == true)
        {
            // On superheavies the second pair of physical weapons decides the actuators and
            // replaces the result of the first pair.
            String[] actuatorsAry2 = GetActuatorsToPhysicalWeapons(mech.getLeftarmphysical2_wpnid(), mech.getRightarmphysical2_wpnid());

            leftarm = actuatorsAry2[0];
            rightarm = actuatorsAry2[1];
        }

        String Actuatorstring = "";
        Actuatorstring = "L: " + mc.ActuatorToCode(leftarm) + "    R: " + mc.ActuatorToCode(rightarm);

        mech.set_actuators(Actuatorstring);

        mech.setLeftarmactuators(leftarm);
        mech.setRightarmactuators(rightarm);
    }

    //routine requests the weapon id, and returns the lower arm and hand actuator requirements.
    public String[] GetActuatorsToPhysicalWeapons(int LeftArmWeapon, int RightArmWeapon)
    {
        // Starts from the current actuators and overrides a side when its weapon id is in one of
        // the requirement groups; later groups win over earlier ones, and each check looks at the
        // current actuators rather than the value chosen so far. A right-arm Lower Arm requirement
        // on a quad gives None.
        String[] returnActuators = new String[2];
        String ReturnLA = "";
        String ReturnRA = "";

        if ((mech.getLeftarmactuators().equals("Shoulder/Upper Arm/Lower Arm/Hand")) == true)
        {
            ReturnLA = "Shoulder/Upper Arm/Lower Arm/Hand";
        }
        else
        {
            ReturnLA = mech.getLeftarmactuators();
        }

        if ((mech.getRightarmactuators().equals("Shoulder/Upper Arm/Lower Arm/Hand")) == true)
        {
            ReturnRA = "Shoulder/Upper Arm/Lower Arm/Hand";
        }
        else
        {
            ReturnRA = mech.getRightarmactuators();
        }

        if ((mech.getLeftarmactuators().contains("Lower Arm w/ Hand")) == false)
        {
            if ((LeftArmWeapon == 87) || (LeftArmWeapon == 88) || (LeftArmWeapon == 399) || (LeftArmWeapon == 395) || (LeftArmWeapon == 405) || (LeftArmWeapon == 406) || (LeftArmWeapon == 407))
            {
                ReturnLA = "Lower Arm w/ Hand";
            }
        }

        if ((mech.getRightarmactuators().contains("Lower Arm w/ Hand")) == false)
        {
            if ((RightArmWeapon == 87) || (RightArmWeapon == 88) || (RightArmWeapon == 399) || (RightArmWeapon == 395) || (RightArmWeapon == 405) || (RightArmWeapon == 406) || (RightArmWeapon == 407))
            {
                ReturnRA = "Lower Arm w/ Hand";
            }
        }

        if ((mech.getLeftarmactuators().equals("Lower Arm")) == false)
        {
            if ((LeftArmWeapon == 396) || (LeftArmWeapon == 397) || (LeftArmWeapon == 322) || (LeftArmWeapon == 283) || (LeftArmWeapon == 289) || (LeftArmWeapon == 290) || (LeftArmWeapon == 293) || (LeftArmWeapon == 335) || (LeftArmWeapon == 338) || (LeftArmWeapon == 358))
            {
                ReturnLA = "Lower Arm";
            }
        }

        if ((mech.getRightarmactuators().equals("Lower Arm")) == false)
        {
            if ((RightArmWeapon == 396) || (RightArmWeapon == 397) || (RightArmWeapon == 322) || (RightArmWeapon == 283) || (RightArmWeapon == 289) || (RightArmWeapon == 290) || (RightArmWeapon == 293) || (RightArmWeapon == 335) || (RightArmWeapon == 338) || (RightArmWeapon == 358))
            {
                ReturnRA = mech.isQuad() ? "None" : "Lower Arm";
            }
        }

        if ((mech.getLeftarmactuators().equals("None")) == false)
        {
            if (LeftArmWeapon == 311)
            {
                ReturnLA = "None";
            }
        }

        if ((mech.getRightarmactuators().equals("None")) == false)
        {
            if (RightArmWeapon == 311)
            {
                ReturnRA = "None";
            }
        }

        if ((mech.getLeftarmactuators().contains("Lower Arm")) == false)
        {
            if ((LeftArmWeapon == 398) || (LeftArmWeapon == 333))
            {
                ReturnLA = "Lower Arm";
            }
        }

        if ((mech.getRightarmactuators().contains("Lower Arm")) == false)
        {
            if ((RightArmWeapon == 398) || (RightArmWeapon == 333))
            {
                ReturnRA = "Lower Arm";
            }
        }

        returnActuators[0] = ReturnLA;
        returnActuators[1] = ReturnRA;
        return returnActuators;
    }

    // Returns the location of the last entry with this id, or "-" when none has it.
    public String GetLocation(int wpn_id)
    {
        String currentlocation = "-";

        for (MechWeapon item : mech.get_Mech_weapons())
        {
            if (wpn_id == item.get_mechtech_wpn_id())
            {
                currentlocation = item.get_weaponloc();
            }
        }

        return currentlocation;
    }

    // Same scan for the ammo-location text, with "" when absent; jump jet rows keep their jet
    // locations in this field.
    public String GetAmmoLocation(int wpn_id)
    {
        String weaponammoLocation = "";

        for (MechWeapon item : mech.get_Mech_weapons())
        {
            if (wpn_id == item.get_mechtech_wpn_id())
            {
                weaponammoLocation = item.get_weaponammo_loc();
            }
        }

        return weaponammoLocation;
    }

    // Rebuilds the equipment list: real weapons are kept, some with corrected mass or location,
    // remarks of non-weapon rows are saved in wpRemark, and the other non-weapon rows are dropped
    // and regenerated from mech's flags and computed values, each new row taking back its saved
    // remark. Totals are set before generated rows are added, so weaponcrits and weapontons count
    // only the real weapons from the loop.
    public void CalculateWeapons() {

        final String LA = "LA";
        final String RA = "RA";
        final String HD = "HD";
        final String LT_T = "LT(T";
        final String RT_T = "RT(T";
        final String HD_T = "HD(T";

        // 	Structure to recalculate weapons into groups
        List<MechWeapon> wglist;
        wglist = new ArrayList<>();

        Mechtech_wpn wpn4spec;

        // Remarks are keyed by location code × 10000 + equipment id, so each generated row can
        // find its old remark with the same formula.
        Map<Integer, String> wpRemark = new HashMap<>();

        double totwpnmass = 0;
        int totwpncrit = 0;

        // Counts the first entry with id 337, which is booked with one crit and half a ton less.
        int ultracnt = 0;

        double rightturretton = 0.0d;
        double leftturretton = 0.0d;
        double headturretton = 0.0d;
        double wpnamplifiercrits = 0.0d;
        boolean turrethas_ECM = false;
        boolean voidsignature = false;
        havearmorcomps = false;
        mech.setTalon(false);

        for (MechWeapon mw : mech.get_Mech_weapons()) {
            if (!mc.IsNonWeapon(mw.get_mechtech_wpn_id())) {

                //clear omnimounts

                if (pref_allowomnimount == false) {
                    // Omni arms that still have actuators lose the location of PPC, Gauss, HAG and
                    // autocannon family weapons when omnimounting is off, so those must be placed
                    // again.
                    if ((mw._weaponname.contains("PPC") || mw._weaponname.contains("Gauss") || mw._weaponname.contains("HAG")
                            || mw._weaponname.contains("Autocannon") || mw._weaponname.contains("AC/")
                            || mw._weaponname.contains("LB ") || mw._weaponname.contains(" AC")) && mech.get_config().contains("Omni")
                            && mw._weaponloc.equals("LA") && !mech.getLeftarmactuators().equals("None"))
                        mw._weaponloc = "";
                    if ((mw._weaponname.contains("PPC") || mw._weaponname.contains("Gauss") || mw._weaponname.contains("HAG")
                            || mw._weaponname.contains("Autocannon") || mw._weaponname.contains("AC/")
                            || mw._weaponname.contains("LB ") || mw._weaponname.contains(" AC")) && mech.get_config().contains("Omni")
                            && mw._weaponloc.equals("RA") && !mech.getRightarmactuators().equals("None"))
                        mw._weaponloc = "";
                }

                // equipment that is not put on the weapon list
                boolean skip = false;

                // QuadVee configs leave ids 341 and 838 off the list; otherwise their mass follows
                // tonnage, 10% and 15% respectively, as does id 415 at 10%.
                if (mech.get_config().contains("QuadVee") && (mw.get_mechtech_wpn_id() == 341 || mw.get_mechtech_wpn_id() == 838)) skip = true;
                else {
                    if (mw.get_mechtech_wpn_id() == 341) {
                        mw._weaponmass = MechCommon.RoundToHalfUp(0.1d * mech.get_mass(), mech.isFractionalaccounting());
                    }
                    if (mw.get_mechtech_wpn_id() == 838) {
                        mw._weaponmass = MechCommon.RoundToHalfUp(0.15d * mech.get_mass(), mech.isFractionalaccounting());
                    }
                }

                // This id only sets the talon flag; its row is regenerated below.
                if (mw.get_mechtech_wpn_id() == 404) {
                    skip = true;
                    mech.setTalon(true);

                }

                if (mw.get_mechtech_wpn_id() == 415) {
                    mw._weaponmass = MechCommon.RoundToHalfUp(0.1d * mech._mass, mech.isFractionalaccounting());
                }

                if (!skip) wglist.add(mw);

                if (Arrays.asList(MechCommon.ECM).contains(mw.get_mechtech_wpn_id()))
                    turrethas_ECM = true;

                // All real weapons, listed or not, count towards the totals, except that the first
                // 337 entry counts one crit and 0.5 t less.
                if (mw.get_mechtech_wpn_id() != 337 || (mw.get_mechtech_wpn_id() == 337 && ultracnt > 0)) {
                    totwpncrit += mw.get_weaponcrits();
                    totwpnmass += mw.get_weaponmass();
                }

                if (ultracnt == 0 && mw.get_mechtech_wpn_id() == 337) {
                    ultracnt += mw.get_weaponcnt();
                    totwpncrit += mw.get_weaponcrits() - 1;
                    totwpnmass += mw.get_weaponmass() - 0.5d;
                }

                // These ids set the last list row, which is this one unless it was skipped, to the
                // head.
                if (mw.get_mechtech_wpn_id() == 439) {
                    wglist.get(wglist.size() - 1)._weaponloc = HD;
                }
                if (mw.get_mechtech_wpn_id() == 296) {
                    wglist.get(wglist.size() - 1)._weaponloc = HD;
                }

                // Weapons in ERGWPNS, or with equipment ids in ERGWPN_EQ_IDS, add their ammo-free
                // mass to the sum used for the power amplifier below.
                if (Arrays.asList(MechCommon.ERGWPNS).contains(mw.get_mechtech_wpn_id())
                        || (Arrays.asList(MechCommon.ERGWPN_EQ_IDS).contains(mw.mechtech_eq_id))) {
                    wpnamplifiercrits += mw.get_weaponmass() - mw.getAmmomass();
                }

                // Turret weapons sum their ammo-free mass per turret, for the turret rows below.
                if (mw.get_weaponloc().contains(RT_T) && mech.isTurret_rt())
                    rightturretton += mw.get_weaponmass() - mw.getAmmomass();
                if (mw.get_weaponloc().contains(LT_T) && mech.isTurret_lt())
                    leftturretton += mw.get_weaponmass() - mw.getAmmomass();
                if (mw.get_weaponloc().contains(HD_T) && mech.isTurret_head())
                    headturretton += mw.get_weaponmass() - mw.getAmmomass();

            } else {
                // non-weapon

                if (mw._mechtech_wpn_id == 372 && mw._weaponmass > 0) {
                    // Of all non-weapon rows only this id, with mass, is carried over as a row.
                    wglist.add(mw);
                    // keep only the listed components in the remark
                    if (removecomparmor) {
                        // Keeps only the components named cockpit, heatsinks, coolantpods or
                        // jumpjets: "cockpit,LA,jumpjets" becomes ",cockpit,jumpjets" and then
                        // "cockpit,jumpjets".
                        String comparray[] = mw.remark.split(",");
                        mw.remark = "";
                        for (String compar : comparray) {
                            if (compar.contains("cockpit") || compar.contains("heatsinks") || compar.contains("coolantpods") || compar.contains("jumpjets"))
                                mw.remark = mw.remark + "," + compar;
                        }
                        if (mw.remark.length() > 0) mw.remark = mw.remark.substring(1);
                        wglist.get(wglist.size() - 1).remark = mw.remark;
                    }
                    havearmorcomps = true;
                }

                // Any other non-weapon row survives only as its remark.
                if (mw.getRemark().length() > 0)
                    wpRemark.put(MechDetail.GetLoc(mw._weaponloc) * 10000 + mw._mechtech_wpn_id, mw.getRemark());

            }
        }

        // RedistWeaponsByLocation rearranges the kept list before the generated rows are appended.
        wglist = mech.RedistWeaponsByLocation(wglist);

        mech.setWeaponcrits(totwpncrit);
        mech.setWeapontons(totwpnmass);

        mech.getTechbase();
        if (mech.isNullsignaturedevice()) {
            // Signature, LPS and shield rows carry the crits and mass stored by their change
            // handlers.
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Null-Signature System", "-", 10, 0, mech.get_nullsignaturedevice_crits(), mech.get_nullsignaturedevice_mass(), "N/A", 531,
                    "", "", "N", "", true, 0, "10", "1400000", "0", "", 0, "", "", 0, 0, 0.0d, 343,mech.superheavy));
        }

        if (mech.isVoidsignaturedevice()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Void Signature System", "-", 10, 0, mech.get_voidsignaturedevice_crits(), mech.get_voidsignaturedevice_mass(), "N/A", 575,
                    "", "", "N", "", true, 0, "10", "2000000", "0", "", 0, "", "", 0, 0, 0.0d, 371,mech.superheavy));
            voidsignature = true;
        }
        if (mech.isLPS()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Chameleon LPS", "-", 6, 0, mech.get_LPS_crits(), mech.get_LPS_mass(), "N/A", 423,
                    "", "", "N", "", true, 0, "6", "600000", "0", "", 0, "", "", 0, 0, 0.0d, 267,mech.superheavy));
        }

        if (mech.isBlueshield()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Blue Shield PFD", "-", 0, 0, mech.get_blueshield_crits(), mech.get_blueshield_mass(), "N/A", 414,
                    "", "", "N", "", true, 0, "0", "1000000", "0", "", 0, "", "", 0, 0, 0.0d, 259,mech.superheavy));
        }

        // One CASE row lists every covered location, such as "CT,LT", and its cost text is 50000
        // per CASE crit.
        if (mech.isCase_ct() || mech.isCase_lt() || mech.isCase_rt()) {
            String loctxt = "";
            if (mech.isCase_ct()) loctxt += ",CT";
            if (mech.isCase_lt()) loctxt += ",LT";
            if (mech.isCase_rt()) loctxt += ",RT";
            if (loctxt.length() > 0) loctxt = loctxt.substring(1);
            String showname;
            if (mech.get_tech().contains("Mixed")) showname = "CASE Equipment:    (IS)  " + loctxt;
            else showname = "CASE Equipment:          " + loctxt;
            wglist.add(new MechWeapon(-99, mech.get_id(), 0, showname, "-", 0, 0, mech.get_case_eq_crits(), mech.get_case_eq_mass(), "N/A", 245,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_case_eq_crits() * 50000), "0", "", 0, "", "", 0, 0, 0.0d, 29,mech.superheavy));
        }

        if (mech.isLAM()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "LAM Conversion Equipment", "-", 0, 0, mech.get_lam_equipment_crits(), mech.get_lam_equipment_mass(), "N/A", 612,
                    "", "", "N", "", true, 0, "-", "0", "0", "", 0, "", "", 0, 0, 0.0d, 1000,mech.superheavy));
            // -9388 is 612 − 10000, the key id 612 gets at location code −1.
            String rem = wpRemark.get(-9388);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        if (mech.get_config().contains("QuadVee")) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "QuadVee Conversion Equipment", "-", 0, 0, 4, MechCommon.ceil((double) mech.get_mass() / 10d, mech.isFractionalaccounting()), "N/A", 810,
                    "", "", "N", "", true, 0, "-", "0", "0", "", 0, "", "", 0, 0, 0.0d, 467,mech.superheavy));
            // Likewise −9190 is 810 at location code −1.
            String rem = wpRemark.get(-9190);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

            // The motive system row uses the component chosen by getQuadvee_motive_system, with 4
            // crits and that component's mass share of tonnage.
            MechComponent c = mc.quadvee_motive_systems.get(mc.getQuadVeeMotiveSystem(mech.getQuadvee_motive_system()));

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, c.name, "-", 0, 0, 4, MechCommon.RoundToHalfUp(mech.get_mass() * c.mass, mech.isFractionalaccounting()), "N/A", c.referenceid,
                    "", "", "N", "", true, 0, "-", "0", "0", "", 0, "", "", 0, 0, 0.0d, 467,mech.superheavy));
            rem = wpRemark.get(c.referenceid - 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

        }

        if (mech.getTarcomp()) {
            String techbasetxtu = "";
            // The else belongs to the inner if, so mixed tech gets (IS) or (C) and other tech
            // bases no suffix; the MASC block below works the same way.
            if (mech.getTechbase() == 2) if (mech.getTechbase_targeting() == 0) techbasetxtu = " (IS)";
            else techbasetxtu = " (C)";
            if (mech.getTechbase_targeting() == 0) {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Targeting Computer" + techbasetxtu, GetLocation(254), 0, 0, mech.get_tarcomp_crits(), mech.get_tarcomp_mass(), "N/A", 254,
                        "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(mech.get_tarcomp_mass() * 10000), "0", "", "", 0, 0, 0.0d, 119,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(254)) * 10000 + 254);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            } else {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Targeting Computer" + techbasetxtu, GetLocation(278), 0, 0, mech.get_tarcomp_crits(), mech.get_tarcomp_mass(), "N/A", 278,
                        "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(mech.get_tarcomp_mass() * 10000), "0", "", "", 0, 0, 0.0d, 119,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(278)) * 10000 + 278);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            }
        }

        if (mech.myomertype.contains("MASC")) {
            String techbasetxtu = "";
            if (mech.getTechbase() == 2) if (mech.getTechbase_myomer() == 0) techbasetxtu = " (IS)";
            else techbasetxtu = " (C)";
            if (mech.getTechbase_myomer() == 0) {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "MASC" + techbasetxtu, GetLocation(251), 0, 0, mech.get_masc_crits(), mech.get_masc_tonnage(), "N/A", 251,
                        "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", "0", "0", "", "", 0, 0, 0.0d, 96,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(251)) * 10000 + 251);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            } else {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "MASC" + techbasetxtu, GetLocation(275), 0, 0, mech.get_masc_crits(), mech.get_masc_tonnage(), "N/A", 275,
                        "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", "0", "0", "", "", 0, 0, 0.0d, 96,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(275)) * 10000 + 275);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            }
        }

        // I.C.E and fuel cell engines need a power amplifier of 10% of the summed mass from above
        // when that sum is positive, so 7 t gives 0.7 t before rounding.
        if (wpnamplifiercrits > 0 && (mech.get_enginetype().contains("I.C.E") || mech.get_enginetype().contains("Cell"))) {
            mech.setPoweramplifier(true);
            mech.set_poweramplifier_mass(MechCommon.RoundToHalfUp(wpnamplifiercrits * 0.1d, mech.isFractionalaccounting()));
        } else {
            mech.setPoweramplifier(false);
            mech.set_poweramplifier_mass(0);
        }

        // Partial wings become two equal rows on the side torsos; leg AES below is split over four
        // legs on quads and two on bipeds.
        if (mech.isPartialwing()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Partial Wing", "LT", 0, 0, mech.get_partialwing_crits() / 2, mech.get_partialwing_mass() / 2, "N/A", 410,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_partialwing_mass() * 50000 / 2), "0", "", 0, "", "", 0, 0, 0.0d, 256,mech.superheavy));
            String rem = wpRemark.get(MechDetail.GetLoc("LT") * 10000 + 410);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Partial Wing", "RT", 0, 0, mech.get_partialwing_crits() / 2, mech.get_partialwing_mass() / 2, "N/A", 410,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_partialwing_mass() * 50000 / 2), "0", "", 0, "", "", 0, 0, 0.0d, 256,mech.superheavy));
            rem = wpRemark.get(MechDetail.GetLoc("RT") * 10000 + 410);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        if (mech.isLegaes()) {
            if (mech.get_config().contains("Quad")) {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "RFL", 0, 0, mech.get_legaes_crits() / 4, mech.get_legaes_mass() / 4, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc("RFL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "RRL", 0, 0, mech.get_legaes_crits() / 4, mech.get_legaes_mass() / 4, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                rem = wpRemark.get(MechDetail.GetLoc("RRL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "LFL", 0, 0, mech.get_legaes_crits() / 4, mech.get_legaes_mass() / 4, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                rem = wpRemark.get(MechDetail.GetLoc("LFL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "LRL", 0, 0, mech.get_legaes_crits() / 4, mech.get_legaes_mass() / 4, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                rem = wpRemark.get(MechDetail.GetLoc("LRL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            } else {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "LL", 0, 0, mech.get_legaes_crits() / 2, mech.get_legaes_mass() / 2, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc("LL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "RL", 0, 0, mech.get_legaes_crits() / 2, mech.get_legaes_mass() / 2, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                rem = wpRemark.get(MechDetail.GetLoc("RL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            }
        }

        if (mech.isLa_aes()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", LA, 0, 0, mech.get_la_aes_crits(), mech.get_la_aes_mass(), "N/A", 361,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 500), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
            String rem = wpRemark.get(MechDetail.GetLoc(LA) * 10000 + 361);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        if (mech.isRa_aes()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", RA, 0, 0, mech.get_ra_aes_crits(), mech.get_ra_aes_mass(), "N/A", 361,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 500), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
            String rem = wpRemark.get(MechDetail.GetLoc(RA) * 10000 + 361);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        // Talon crits are 6 on tripods, 8 on quads and 4 otherwise, scaled by SHV; mass is
        // tonnage/15 through MechCommon.ceil, about 4.67 t before rounding for 70 t.
        if (mech.isTalon()) {
            if (mech.tripod)
                mech.setTalon_crits(6);
            else
                mech.setTalon_crits(mech.get_config().contains("Quad") ? 8 : 4);
            mech.setTalon_mass(MechCommon.ceil(mech.get_mass() * 1.0d / 15.0d, mech.isFractionalaccounting()));

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Talon", "-", 0, 0, (int) MFCommon.safeceil(mech.getTalon_crits() * mech.SHV), mech.getTalon_mass(), "N/A", 404,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 300), "0", "", 0, "", "", 0, 0, 0.0d, 252,mech.superheavy));
        }

        if (mech.isRadicalheatsinksystem()) {

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Radical HeatSink System", GetLocation(808), 0, 0, mech.get_radicalheatsinksystem_crits(), mech.get_radicalheatsinksystem_mass(), "N/A", 808,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", "250000", "0", "", "", 0, 0, 0.0d, 466,mech.superheavy));
            String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(808)) * 10000 + 808);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        if (mech.isEnviro_sealing()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Environmental Sealing", "-", 0, 0, mech.get_enviro_sealing_crits(), mech.get_enviro_sealing_mass(), "N/A", 585,
                    "", "", "N", "", true, 0, "0", "0", "0", "", 0, "", "", 0, 0, 0.0d, 46,mech.superheavy));
        }

        // Jump movement gets one row: UMU uses id 412, otherwise the id follows the jet type, and
        // boosters use a fixed location text with 4 jets on quads and 2 otherwise. Other jet rows
        // take their count from num_jumping and their location text from the existing jet row
        // through GetAmmoLocation.
        if (mech.num_jumping > 0) {
            String jtype = "";
            int jid = 0;

            if (mech.isUmu()) {
                jid = 412;
                jtype = "UMU System:";
            } else {
                jtype = mc.JumpjettypeToCode(mech.getJumpjettype());
                jid = (mech.getJumpjettype().contains("Improved") && !mech.getJumpjettype().contains("Proto")) ? 614 : 608;
                if (mech.getJumpjettype().contains("Prototype Improved")) jid = 1402;
                if (mech.getJumpjettype().contains("Primitive")) jid = 83;
            }

            if (mech.jumpjettype.contains("Booster")) {
                if (mech.get_config().contains("Quad")) {
                    wglist.add(new MechWeapon(-99, mech.get_id(), 4, jtype, "-", 0, 0, mech.get_jumping_crits(), mech.get_jumping_mass(), "(Jump Jet Loc: 1 LFL, 1 RFL, 1 LRL, 1 RRL)", 409,
                            "", "", "N", "", true, 0, "-", "0", "0", "", 0, "", "", 0, 0, 0.0d, 255,mech.superheavy));
                } else {
                    wglist.add(new MechWeapon(-99, mech.get_id(), 2, jtype, "-", 0, 0, mech.get_jumping_crits(), mech.get_jumping_mass(), "(Jump Jet Loc: 1 LL, 1 RL)", 409,
                            "", "", "N", "", true, 0, "-", "0", "0", "", 0, "", "", 0, 0, 0.0d, 255,mech.superheavy));
                }
                jid = 409;
            } else {
                {
                    wglist.add(new MechWeapon(-99, mech.get_id(), mech.num_jumping, jtype, "-", 0, 0, mech.get_jumping_crits(), mech.get_jumping_mass(), GetAmmoLocation(jid), jid,
                            "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", "0", "0", "", "", 0, 0, 0.0d, 73,mech.superheavy));
                }
            }

            String rem = wpRemark.get(jid - 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

        }

        // Each turret weighs 10% of the weapon tonnage mounted in it, so 8 t gives 0.8 t before
        // rounding, and takes one crit; a quad turret row replaces the shoulder turret row.
        if (mech.isTurret_head()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "BattleMech Turret (Head)", HD, 0, 0, 1, MechCommon.RoundToHalfUp(headturretton / 10d, mech.isFractionalaccounting()), "N/A", 565,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(MechCommon.RoundToHalfUp(headturretton / 10d, mech.isFractionalaccounting()) * 10000), "0", "", "", 0, 0, 0.0d, 365,mech.superheavy));
        }
        if (mech.isTurret_lt() && !mech.isTurret_quad()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "BattleMech Turret (Shoulder)", "LT", 0, 0, 1, MechCommon.RoundToHalfUp(leftturretton / 10d, mech.isFractionalaccounting()), "N/A", 564,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(MechCommon.RoundToHalfUp(leftturretton / 10d, mech.isFractionalaccounting()) * 10000), "0", "", "", 0, 0, 0.0d, 365,mech.superheavy));
        }
        if (mech.isTurret_rt() && !mech.isTurret_quad()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "BattleMech Turret (Shoulder)", "RT", 0, 0, 1, MechCommon.RoundToHalfUp(rightturretton / 10d, mech.isFractionalaccounting()), "N/A", 564,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(MechCommon.RoundToHalfUp(rightturretton / 10d, mech.isFractionalaccounting()) * 10000), "0", "", "", 0, 0, 0.0d, 365,mech.superheavy));
        }
        if (mech.isTurret_lt() && mech.isTurret_quad()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "BattleMech Turret (Quad)", "LT", 0, 0, 1, MechCommon.RoundToHalfUp(leftturretton / 10d, mech.isFractionalaccounting()), "N/A", 566,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(MechCommon.RoundToHalfUp(leftturretton / 10d, mech.isFractionalaccounting()) * 10000), "0", "", "", 0, 0, 0.0d, 365,mech.superheavy));
        }
        if (mech.isTurret_rt() && mech.isTurret_quad()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "BattleMech Turret (Quad)", "RT", 0, 0, 1, MechCommon.RoundToHalfUp(rightturretton / 10d, mech.isFractionalaccounting()), "N/A", 566,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(MechCommon.RoundToHalfUp(rightturretton / 10d, mech.isFractionalaccounting()) * 10000), "0", "", "", 0, 0, 0.0d, 365,mech.superheavy));
        }

        // Stealth armor or a void signature system adds an ECM row when the list has none: 1.5 t
        // and 2 × SHV crits rounded up when techbase_targeting is 0, else 1 t and 1 crit.
        if ((mech.get_armor_type().contains("Stealth") || voidsignature) && !turrethas_ECM) {
            if (mech.techbase_targeting == 0) {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1,
                        "Guardian ECM Suite", GetLocation(249), 0, 0, (int) MFCommon.safeceil(mech.SHV * 2), 1.5d, "", 249, "",
                        "", "N", "", 0, 61, 61, 0, 0, "", 0, "-", "200000",
                        "0", "", "", 0, 0, 0.0d, 38,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(249)) * 10000 + 249);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            } else {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "ECM Suite", GetLocation(273), 0, 0, 1, 1.0d, "", 273, "",
                        "", "N", "", 0, 61, 61, 0, 0, "", 0, "-", "200000",
                        "0", "", "", 0, 0, 0.0d, 38,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(273)) * 10000 + 273);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            }
        }

        // Left Physical

        if (!mech.getLeftarmphysical().contains("None")) {
            // Physical weapons go to the arms, or to the side torsos on quads, with stats from
            // GetStats for the current tonnage.
            String phyloc = "LA";
            if (mech.isQuad()) phyloc = "LT";

            wpn4spec = DatabaseHandler.getWeaponById(mech.getLeftarmphysical_wpnid());
            MechCommon.MechStat mstat = MechCommon.GetStats(wpn4spec, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, mech.getLeftarmphysical(), phyloc, mstat.heat, 0, (int) MFCommon.safeceil(mstat.crit * mech.SHV), mstat.mass, "", wpn4spec.get_id(), wpn4spec.get_rangetxt(), wpn4spec.get_tohit(), wpn4spec.get_tc(), mstat.damage, true,
                    0, Integer.toString(mstat.heat), mstat.eq_cost, mstat.eq_ammo_cost, "", 0, "", "", 0, 0, 0.0d, wpn4spec.get_mechtech_eq_id(),mech.superheavy));
            //Remark
            String rem = wpRemark.get(wpn4spec.get_id() + MechDetail.GetLoc(phyloc) * 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }
        if (!mech.getRightarmphysical().contains("None")) {
            String phyloc = RA;
            if (mech.isQuad()) phyloc = "RT";

            wpn4spec = DatabaseHandler.getWeaponById(mech.getRightarmphysical_wpnid());
            MechCommon.MechStat mstat = MechCommon.GetStats(wpn4spec, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, mech.getRightarmphysical(), phyloc, mstat.heat, 0, (int) MFCommon.safeceil(mstat.crit * mech.SHV), mstat.mass, "", wpn4spec.get_id(), wpn4spec.get_rangetxt(), wpn4spec.get_tohit(), wpn4spec.get_tc(), mstat.damage, true,
                    0, Integer.toString(mstat.heat), mstat.eq_cost, mstat.eq_ammo_cost, "", 0, "", "", 0, 0, 0.0d, wpn4spec.get_mechtech_eq_id(),mech.superheavy));
            //Remark
            String rem = wpRemark.get(wpn4spec.get_id() + MechDetail.GetLoc(phyloc) * 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }
        if (!mech.getLeftarmphysical2().contains("None")) {
            String phyloc = LA;
            if (mech.isQuad()) phyloc = "LT";

            wpn4spec = DatabaseHandler.getWeaponById(mech.getLeftarmphysical2_wpnid());
            MechCommon.MechStat mstat = MechCommon.GetStats(wpn4spec, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, mech.getLeftarmphysical2(), phyloc, mstat.heat, 0, (int) MFCommon.safeceil(mstat.crit * mech.SHV), mstat.mass, "", wpn4spec.get_id(), wpn4spec.get_rangetxt(), wpn4spec.get_tohit(), wpn4spec.get_tc(), mstat.damage, true,
                    0, Integer.toString(mstat.heat), mstat.eq_cost, mstat.eq_ammo_cost, "", 0, "", "", 0, 0, 0.0d, wpn4spec.get_mechtech_eq_id(),mech.superheavy));
            //Remark
            String rem = wpRemark.get(wpn4spec.get_id() + MechDetail.GetLoc(phyloc) * 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }
        if (!mech.getRightarmphysical2().contains("None")) {
            String phyloc = RA;
            if (mech.isQuad()) phyloc = "RT";

            wpn4spec = DatabaseHandler.getWeaponById(mech.getRightarmphysical2_wpnid());
            MechCommon.MechStat mstat = MechCommon.GetStats(wpn4spec, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, mech.getRightarmphysical2(), phyloc, mstat.heat, 0, (int) MFCommon.safeceil(mstat.crit * mech.SHV), mstat.mass, "", wpn4spec.get_id(), wpn4spec.get_rangetxt(), wpn4spec.get_tohit(), wpn4spec.get_tc(), mstat.damage, true,
                    0, Integer.toString(mstat.heat), mstat.eq_cost, mstat.eq_ammo_cost, "", 0, "", "", 0, 0, 0.0d, wpn4spec.get_mechtech_eq_id(),mech.superheavy));
            //Remark
            String rem = wpRemark.get(wpn4spec.get_id() + MechDetail.GetLoc(phyloc) * 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        // The rebuilt list replaces the old one; removecomparmor is reset so the trim applies to
        // one rebuild only.
        mech.set_Mech_weapons(wglist);

        removecomparmor = false;
    }

	// Reruns all calculators on mech and, when loadcomplete is true, pushes the results into the
	// fragments. The order matters: engine stats set the rating that the heat sink and gyro
	// calculations read, movement sets the MASC, wing and jump values and targeting sets the
	// computer mass that CalculateWeapons turns into rows, and factors and used tons come last.
	public void RefreshViews() {
		Long st_start = System.currentTimeMillis();
		ts_changespinners = 0L;
		ts_battletechwriteback = 0L;
		ts_changemovement = 0L;
		ts_setcontrolvisibility = 0L;
		ts_calculateinternalstats = 0L;
		ts_calculateenginestats = 0L;
		ts_calculatemovement = 0L;
		ts_calculateheatsinks = 0L;
		ts_calculatearmor = 0L;
		ts_calculatestructure = 0L;
		ts_calculatetarcomp = 0L;
		ts_calculateweapons = 0L;
		ts_calculatefactors1 = 0L;
		ts_calculatefactors2 = 0L;
		ts_calculateusedtons = 0L;
		ts_criticalrefreshdetail = 0L;
		ts_criticalcheckdroptargets = 0L;
		ts_battletechchangearmormass = 0L;
		ts_battletechrefreshdetail = 0L;
		ts_printsummaries = 0L;
		ts_recalcbv = 0L;
		ts_ascard = 0L;
		ts_all = 0L;
		if (user_ttl == 99) MFCommon.writeLog("MFMechEditor.RefreshViews", "Full refresh started");
		Long st_all = System.currentTimeMillis();
		mech.CalculateFactors();
		ts_calculatefactors1 = System.currentTimeMillis() - st_start;
		Long st = System.currentTimeMillis();

		if (user_ttl == 99) MFCommon.writeLog("MFMechEditor.RefreshViews", "Factors Calculated");
		// The fragments' read-back runs only after loading; loadcomplete is false while it runs,
		// so any RefreshViews triggered from inside skips both fragment blocks.
		if (loadcomplete) {
			loadcomplete = false;
			if (battletechfragment != null) {
				battletechfragment.ChangeSpinners();
				if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "battletechfragment Spinner changed");
				ts_changespinners = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();

				// WriteBack runs after ChangeSpinners so values changed by the spinner update are
				// read into mech.
				battletechfragment.WriteBack();
				if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "battletechfragment writeback ok");
				ts_battletechwriteback = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();


				battletechfragment.ChangeMovement();
				if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "battletechfragment changemovement ok");
				ts_changemovement = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();
			}
			loadcomplete = true;
		}
		// Runs on every refresh, loaded or not.
		battletechfragment.SetControlVisibility();
		ts_setcontrolvisibility = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateInternalStats();
		ts_calculateinternalstats = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateEngineStats();
		ts_calculateenginestats = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateMovement();
		ts_calculatemovement = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateHeatSinks();
		ts_calculateheatsinks = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateStructure();
		ts_calculatestructure = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateArmor();
		ts_calculatearmor = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateTarcomp();
		ts_calculatetarcomp = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		CalculateWeapons();
		ts_calculateweapons = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		mech.CalculateFactors();
		ts_calculatefactors2 = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();


		mech.CalculateUsedTons();
		ts_calculateusedtons = System.currentTimeMillis()-st;
		st = System.currentTimeMillis();

		if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "all stats and factors calculated");

		// Second fragment block under the same loadcomplete rule: criticals, BV, armor, detail
		// page, summaries and the AS card are refreshed from the new values.
		if (loadcomplete) {
			loadcomplete = false;
			if (criticalfragment != null) {
				criticalfragment.RefreshDetail();
				ts_criticalrefreshdetail = System.currentTimeMillis()-st-ts_critsheet;
				st = System.currentTimeMillis();

				if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "criticalfragment refreshdetail");

				criticalfragment.CheckDropTargets(null);
				ts_criticalcheckdroptargets = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();

				if (user_ttl==99) MFCommon.writeLog("MFMechEditor.RefreshViews", "criticalfragment checkdroptargets");

				// Honours recalcbvonthefly, so with it off BV stays at the last forced value.
				ReCalcBV(false);


					if (user_ttl == 99)
						MFCommon.writeLog("MFMechEditor.RefreshViews", "bv calculation done");

				ts_recalcbv = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();
			}

			if (battletechfragment != null) {
				battletechfragment.ChangeArmorMass();
				ts_battletechchangearmormass = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();

				// Armored component mass is recomputed only when CalculateWeapons kept such a row.
				if (havearmorcomps && (criticalfragment != null)) {
					criticalfragment.CalcArmorCompMass(false);
				}

				if (user_ttl == 99)
					MFCommon.writeLog("MFMechEditor.RefreshViews", "armored component calculations done");

				battletechfragment.RefreshDetail(true, true);
				ts_battletechrefreshdetail = System.currentTimeMillis()-st;
				st = System.currentTimeMillis();

				if (user_ttl == 99)
					MFCommon.writeLog("MFMechEditor.RefreshViews", "battletechfragment refreshdetail");
			}

			detailfragment.PrintSummaries();
			battletechfragment.PrintSummaries();
			criticalfragment.PrintSummaries();
			ts_printsummaries = System.currentTimeMillis()-st;

			loadcomplete = true;
			if (user_ttl == 99) MFCommon.writeLog("MFMechEditor.RefreshViews", "Summaries printed");

			if (detailfragment!=null) {
				Long st_as_card = System.currentTimeMillis();
				detailfragment.RefreshASCard();
				if (user_ttl == 99)
					MFCommon.writeLog("MFMechEditor.RefreshViews", "AS Card refreshed");
				ts_ascard = System.currentTimeMillis()-st_as_card;
			}
		}
		ts_all = System.currentTimeMillis()-st_all;
	}

	// Runs when on-the-fly BV is enabled or force is set. BV2 fills bv2 and both its variants, BV1
	// fills bv, its C3 value and both its variants, and the trace texts are joined with a rule for
	// OpenBVCalc; the cost result goes to cost and costcalctxt.
	public void ReCalcBV(boolean force) {
		if (recalcbvonthefly || force) {
			bvcalctxt = "";
			MechCommon.BVResult result_bv2 = mc.calcBV2(db, mech);
			mech.set_bv2(result_bv2.bv);
			mech.set_bv2_hm(result_bv2.bv);
			mech.set_bv2_mf(result_bv2.bv);
			bvcalctxt = bvcalctxt + result_bv2.txt + "<br/><hr/><br/>";

			MechCommon.BVResult result_bv1 = mc.calcBV1(db, mech);
			mech.set_bv(result_bv1.bv);
			mech.set_bv1_w_c3(result_bv1.bv_c3);
			mech.set_bv1_hm(result_bv1.bv);
			mech.set_bv1_mf(result_bv1.bv);

			bvcalctxt = bvcalctxt + result_bv1.txt;

			costcalctxt = "";
			MechCommon.CostResult result_cost = mc.CalculateCost(db, mech, this);
			mech.set_cost(result_cost.cost);
			costcalctxt = costcalctxt + result_cost.txt;
		}
	}

	// True until all three editor fragments exist and have their root views; every change handler
	// and SaveData return early while it holds.
	public boolean isEventBlocked() {
		return (detailfragment == null || battletechfragment == null || criticalfragment == null ||
				detailfragment.myrootview == null || battletechfragment.myrootview == null || criticalfragment.myrootview == null);
	}

	// validconfig tells whether a proposed change passes IsChangeEnabled; controls_to_change maps
	// each control id to the value that would make it valid.
	public class CheckResult {
		public boolean validconfig;
		public HashMap<Integer, String> controls_to_change;
		public CheckResult(boolean validconfig, HashMap<Integer, String> controls_to_change) {
			this.validconfig = validconfig;
			this.controls_to_change = controls_to_change;
		}
	}
	// Checks a proposed change against the target configuration without applying it: a tech base
	// other than mixed (2) must match the config's tech_restriction unless that is 2; superheavies
	// need tech 0 or, when mixed, internal tech 0; the rules level must reach the config's
	// minruleslevel, and 3 for superheavies. RULESLEVEL is indexed from 0, so level 3 reads
	// RULESLEVEL[2]. On failure with dodialog set, the problem dialog opens.
	public CheckResult IsChangeEnabled(boolean dodialog, int controlid, String newval, String oldval, int newtech, int newtechbase_internal, String newconfig, int newruleslevel, int newmass,
								boolean newisasshs) {
		HashMap<Integer, String> controls_to_change = new HashMap<>();
		boolean validconfig = true;
		MechCommon.MechConfig cfg = mc.getMechConfig(newconfig);
		String errortext = "";



		//проверяем технологическую совместимость
		if ((newtech != 2) && (cfg.tech_restriction != 2) && (cfg.tech_restriction != newtech)) {
			errortext += "\n" + cfg.name + " should be constructed with " + MechCommon.TECHS[cfg.tech_restriction] + " tech.";
			controls_to_change.put(R.id.tech, MechCommon.TECHS[cfg.tech_restriction]);
			validconfig = false;
		}
		if ((newtech != 2) && newisasshs && (newtech != 0)) {
			errortext += "\n" + "Superheavy Mechs are available only to the Inner Sphere Tech Base.";
			controls_to_change.put(R.id.tech, MechCommon.TECHS[0]);
			validconfig = false;
		}
		if (newtech == 2) {
			if ((cfg.tech_restriction != 2) && (cfg.tech_restriction != newtechbase_internal)) {
				errortext += "\n" + cfg.name + " should be constructed with " + MechCommon.TECHS[cfg.tech_restriction] + " tech internals.";
				controls_to_change.put(R.id.techbase_internal, MechCommon.TECHS[cfg.tech_restriction]);
				validconfig = false;
			}
			if (newisasshs && (newtechbase_internal != 0)) {
				errortext += "\n" + "Superheavy Mechs chassis needs Inner Sphere tech base internals.";
				controls_to_change.put(R.id.techbase_internal, MechCommon.TECHS[0]);
				validconfig = false;
			}
		}

		//проверяем уровень правил
		if (newruleslevel < cfg.minruleslevel) {
			errortext += "\nConstructing a " + cfg.name + " needs at least " + MechCommon.RULESLEVEL[cfg.minruleslevel - 1] + " rules.";
			controls_to_change.put(R.id.rules, MechCommon.RULESLEVEL[cfg.minruleslevel - 1]);
			validconfig = false;
		}

		//superheavy vizsgálatok
		if (newisasshs && (newruleslevel < 3)) {
			errortext += ("\n" + "Constructing a superheavy mech needs at least " + MechCommon.RULESLEVEL[2] + " rules.");
			controls_to_change.put(R.id.rules, MechCommon.RULESLEVEL[2]);
			validconfig = false;
		}

		//ha land variáns akkor nem lehet partial wingünk
		if (newconfig.contains("Land"))
			mech.setPartialwing(false);


		if (!validconfig && dodialog)
			ShowProblemDialog(errortext, controls_to_change, controlid, newval, oldval);

		return new CheckResult(validconfig, controls_to_change);
	}

	// Shows the collected errors; Close puts the changed spinner on the overview page back to
	// oldvalue.
	public void ShowProblemDialog(String errortext, HashMap<Integer, String> controls_to_change, int controlchanged, String newvalue, String oldvalue) {

		try {
			if (isFinishing())
				return;

			LayoutInflater inflaterdialog = LayoutInflater.from(this);
			View promptView = inflaterdialog.inflate(R.layout.wrong_params, null);
			TextView key_controlview_from_textview = (TextView) promptView.findViewById(R.id.msg_text);
			key_controlview_from_textview.setText(errortext);


			AlertDialog.Builder alertDialogBuilder = MFCommon.getDialogBuilder_Adaptive(this);
			alertDialogBuilder.setView(promptView);

			alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					SetCustomSpinner(detailfragment.myrootview.findViewById(controlchanged), oldvalue);
					dialog.dismiss();
				}
			});

			alertDialogBuilder.show();
		} catch (Exception ex) {
			MFCommon.NotifyUser("FATAL: Cannot show dialog", this);
		}
	}


	// The check runs before SaveData, so mech still holds the old tech base for reverting the
	// spinner. Switching to mixed keeps the current internal tech for the check; any other tech is
	// its own internal tech.
	public void OnTechChange(int newtech, boolean fulldelete) {
		if (isEventBlocked())
			return;
		int oldtechbase = mech.getTechbase();

		int newinternaltech = newtech;
		if (newtech==2) newinternaltech = mech.getTechbase_internal();

		if (!IsChangeEnabled(true, R.id.tech, MechCommon.TECHS[newtech], MechCommon.TECHS[oldtechbase], newtech, newinternaltech,mech.get_config(), mech.getRuleslevel(), mech.get_mass(), mech.superheavy).validconfig) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.tech), MechCommon.TECHS[mech.getTechbase()]);
			return;
		}

		// After the change is accepted: optional weapon wipe, spinner refresh, armor recalculation
		// through OnArmorTypeChange and a full refresh, but only once loading is complete.
		SaveData();
		if (loadcomplete) {
			if (fulldelete)
				DeleteAllWeapons();
			battletechfragment.ChangeSpinners();
			OnArmorTypeChange(mech.get_armor_type());
			detailfragment.RefreshDetail();
			RefreshViews();
		}
	}
	// Here SaveData runs before the check, so the check sees the written-back values; on failure
	// the control is reset to oldtech.
	public void OnSubTechChange(int newtech, boolean fulldelete, int newtechcontrolid, int oldtech) {
		if (isEventBlocked())
			return;

		SaveData();

		int techmost = mech.getTechbase();
		if (techmost == 2) techmost = mech.getTechbase_internal();

		if (!IsChangeEnabled(true, newtechcontrolid, MechCommon.TECHS[newtech], MechCommon.TECHS[oldtech], mech.getTechbase(), techmost, mech.get_config(), mech.getRuleslevel(), mech.get_mass(), mech.superheavy).validconfig) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(newtechcontrolid), MechCommon.TECHS[oldtech]);
			return;
		}


		if (loadcomplete) {
			if (fulldelete)
				DeleteAllWeapons();
			battletechfragment.ChangeSpinners();
			OnArmorTypeChange(mech.get_armor_type());

			RefreshViews();
		}
	}
	// Config changes pass a licence check and IsChangeEnabled before the pages are read back;
	// either failure puts the config spinner back to mech's config.
	public void OnConfigChange(String newconfig) {
		if (isEventBlocked())
			return;

		String oldconfig = mech.get_config();
		MechCommon.MechConfig cfg = mc.getMechConfig(newconfig);
		if (cfg!=null) {
			if ((cfg.needed_license.length() > 0) && MechCommon.SHVLicenseNeeded(cfg.needed_license, mfc)) {
				SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.config), mech.get_config());
				ShowUpgrade_SHV();
				return;
			}
		}

		if (!IsChangeEnabled(true, R.id.config, newconfig, mech.get_config(), mech.getTechbase(), (mech.getTechbase()==2?mech.getTechbase_internal():mech.getTechbase()), newconfig, mech.getRuleslevel(), mech.get_mass(), mech.superheavy).validconfig) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.config), mech.get_config());
			return;
		}

		int oldmass = mech.get_mass();
		SaveData();

		// Entering an industrial or land-air config, but not staying in one, removes all weapons,
		// the signature systems, targeting computer, missile fire control and the arm physical
		// weapon stats.
		if (loadcomplete) {
			// switching to an industrial or land-air config clears the equipment
			if (mech.get_config().contains("Industr") && !oldconfig.contains("Industr")) {
				DeleteAllWeapons();
				mech.setNullsignaturedevice(false);
				mech.setVoidsignaturedevice(false);
				mech.setTarcomp(false);
				mech.setLPS(false);
				mech.setBlueshield(false);
				mech.setLrmfcstype("None");
				mech.setMrmfcstype("None");
				mech.setSrmfcstype("None");
				mech.setMmlfcstype("None");

				mech.set_la_phys_crits(0);
				mech.set_la_phys_mass(0);
				mech.set_la_phys_damage("");

				mech.set_ra_phys_crits(0);
				mech.set_ra_phys_mass(0);
				mech.set_ra_phys_damage("");
			} else if (mech.get_config().contains("Land") && !oldconfig.contains("Land")) {
				DeleteAllWeapons();
				mech.setNullsignaturedevice(false);
				mech.setVoidsignaturedevice(false);
				mech.setTarcomp(false);
				mech.setLPS(false);
				mech.setBlueshield(false);
				mech.setLrmfcstype("None");
				mech.setMrmfcstype("None");
				mech.setSrmfcstype("None");
				mech.setMmlfcstype("None");

				mech.set_la_phys_crits(0);
				mech.set_la_phys_mass(0);
				mech.set_la_phys_damage("");

				mech.set_ra_phys_crits(0);
				mech.set_ra_phys_mass(0);
				mech.set_ra_phys_damage("");
			}
		}

		// Land-air configs never keep a supercharger or partial wings.
		if (mech.get_config().contains("Land")) {
			mech.setSupercharger(false);
			mech.setPartialwing(false);
		}

		detailfragment.ConfigChange();
		battletechfragment.ChangeConfig(oldconfig);
		OnArmorTypeChange(mech.get_armor_type());

		//Land Air esetén a Jumping levegőben nem lehet 0
		if (loadcomplete && mech.get_config().contains("Land") && (mech.getNum_jumping() < 1)) {
			// Land-air designs need jumping MP: it is set to walking MP, at least 3, and walking
			// is raised to 3 when lower. Walk 2 gives jump 3 and walk 3; walk 5 gives jump 5.
			mech.setNum_jumping(mech.getNum_walking());
			if (mech.getNum_jumping() < 3) {
				mech.setNum_jumping(3);
				if (mech.getNum_walking() < 3) {
					mech.setNum_walking(3);
					mech.set_walking(Integer.toString(mech.getNum_walking()));
				}
			}
			mech.set_jumping(Integer.toString(mech.getNum_jumping()));
		}

		RefreshViews();

		// oldmass was read before SaveData, so a tonnage changed by the write-back also runs the
		// mass handler.
		if (mech.get_mass() != oldmass)
			OnMassChange(mech.get_mass());
	}
	// ruleslevel is indexed from 0 while levels start at 1. Lowering the rules level removes all
	// weapons once loading is complete.
	public void OnRulesChange(int newruleslevel) {
		if (isEventBlocked())
			return;

		int oldruleslevel = mech.getRuleslevel();
		if (!IsChangeEnabled(true, R.id.rules, mc.ruleslevel.get(newruleslevel - 1), mc.ruleslevel.get(mech.getRuleslevel() - 1), mech.getTechbase(), (mech.getTechbase()==2?mech.getTechbase_internal():mech.getTechbase()),mech.get_config(), newruleslevel, mech.get_mass(), mech.superheavy).validconfig) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.rules), mc.ruleslevel.get(mech.getRuleslevel() - 1));
			return;
		}

		SaveData();

		if ((mech.getRuleslevel() < oldruleslevel) && loadcomplete)
			DeleteAllWeapons();

		RefreshViews();
	}
	// Switching fractional accounting on sets tonnage from the placed points, so 169 points at
	// multiplier 1.0 give 10.5625 t before rounding; switching it off rounds the previous tonnage
	// with RoundToHalfUp. Weapons are removed once loading is complete.
	public void OnFractionalAccountingChange() {
		if (isEventBlocked())
			return;

		double oldarmortonnage = mech.get_armor_tonnage();
		SaveData();


		//ArmorTonnage beállítás
		if (mech.isFractionalaccounting()) {
			mech.set_armor_tonnage(VehicleCommon.RoundToHalfUp(((double)mech.get_armor_points()/(mech.get_armor_multi()*16.0)),mech.isFractionalaccounting()));
		} else {
			mech.set_armor_tonnage(MechCommon.RoundToHalfUp(oldarmortonnage, false));
		}

		if (loadcomplete)
			DeleteAllWeapons();

		detailfragment.ConfigChange();
		battletechfragment.OnFractionalAccountingChange();
		RefreshViews();
	}
	// Tonnage above the config's stdmaxmass needs the licence; for the check, superheavy means
	// tonnage above 100.
	public void OnMassChange(int newtonnage) {
		if (isEventBlocked())
			return;


		MechCommon.MechConfig cfg = mc.getMechConfig(mech.get_config());
		if (cfg!=null) {
			if ((newtonnage > cfg.stdmaxmass) && MechCommon.SHVLicenseNeeded("mfportable_shv", mfc)) {
				SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.tonnage), Integer.toString(mech.get_mass()) + " t");
				ShowUpgrade_SHV();
				return;
			}
		}


		if (!IsChangeEnabled(true, R.id.tonnage, Integer.toString(newtonnage) + " t", Integer.toString(mech.get_mass()) + " t", mech.getTechbase(), (mech.getTechbase()==2?mech.getTechbase_internal():mech.getTechbase()),mech.get_config(), mech.getRuleslevel(), newtonnage, newtonnage > 100).validconfig) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.tonnage), Integer.toString(mech.get_mass()) + " t");
			return;
		}

		boolean oldsuperheavy = mech.superheavy;

		SaveData();


		// keep walking MP within the maximum engine rating
		double movemod = mech.get_enginetype().contains("Primitive") ? 1.2d : 1d;
		// Walking MP is capped so walking × tonnage (× 1.2 for primitive engines) stays within
		// _maxenginerating: a 400 maximum at 90 t cuts walk 5 (450) to floor(400/90) = 4.
		if ((mech.getNum_walking() * mech.get_mass())*movemod > mech._maxenginerating) {
			mech.setNum_walking((((int)Math.floor(mech._maxenginerating / (mech.get_mass() * movemod)))));
			mech.set_walking(Integer.toString(mech.getNum_walking()));
		}

		// Crossing the superheavy line clears all weapons and the armor, heat sink, internal and
		// coolant pod locations.
		if (oldsuperheavy != mech.superheavy) {
			DeleteAllWeapons();
			mech.set_armor_location("N/A");
			mech.set_heatsink_location("N/A");
			mech.set_internallocation("N/A");
			mech.set_coolantpodlocation("");
		}

		RefreshViews();
		// Heat sinks are updated after RefreshViews, so the recalculated heat sink limits are in
		// place.
		battletechfragment.ChangeHeatsinks(true);
	}



    // The old walking value is read before SaveData; raising walking MP resets the heat sink
    // location.
    public void OnWalkingChange(int num_walking){
        if(isEventBlocked()){
            return;
        }
        int walking = mech.getNum_walking();
        SaveData();
        if(mech.getNum_walking() > walking){
            mech.set_heatsink_location("");
        }
        RefreshViews();
        battletechfragment.ChangeHeatsinks(true);
    }

    // Land-air designs cannot drop to 0 jumping MP; the old values are restored with a dialog.
    public void OnJumpingChange(int num_jumping){
        if(isEventBlocked()){
            return;
        }
        int oldjumping = mech.getNum_jumping();
        String oldjumpingtxt = mech.get_jumping();
        SaveData();

        if((num_jumping == 0)&&(mech.get_config().contains("Land"))){
            MFCommon.ShowDialog("Land Air Mechs should mount at least 1 jump jet","Error",this);
            mech.setNum_jumping(oldjumping);
            mech.set_jumping(oldjumpingtxt);
        }

        // Clears the stored jet locations on rows with the jump jet ids that CalculateWeapons
        // assigns, so the jets must be placed again.
        for(int i = 0;i<mech.get_Mech_weapons().size();i++){
            if((mech.get_Mech_weapons().get(i).get_mechtech_wpn_id()==608)||(mech.get_Mech_weapons().get(i).get_mechtech_wpn_id()==614)||(mech.get_Mech_weapons().get(i).get_mechtech_wpn_id()==1402)||(mech.get_Mech_weapons().get(i).get_mechtech_wpn_id()==83)||(mech.get_Mech_weapons().get(i).get_mechtech_wpn_id()==412)){
                mech.get_Mech_weapons().get(i).set_weaponammo_loc("");
            }
        }

        detailfragment.JumpingChange();
        RefreshViews();
    }

    public void OnJumpJetTypeChange(String jumpjets){
        if(isEventBlocked()){
            return;
        }

        SaveData();
        battletechfragment.ChangeMovement();
        RefreshViews();
    }

    public void OnMovementComponentChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        battletechfragment.ChangeMovement();
        RefreshViews();
        battletechfragment.ChangeHeatsinks(true);
    }

    public void OnQuadveeMotiveChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        battletechfragment.ChangeMovement();
        RefreshViews();
    }

    // Engine and heat sink values are recalculated before ChangeHeatsinks so it runs on the new
    // values; RefreshViews then recalculates everything again.
    public void OnEngineChange(String engine){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        battletechfragment.ChangeMovement();
        CalculateEngineStats();
        CalculateHeatSinks();
        battletechfragment.ChangeHeatsinks(true);
        RefreshViews();
    }

    // Partial wings and UMU are switched off with a warning on land-air designs.
    public void OnEngineComponentChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        if(mech.isPartialwing() && mech.get_config().contains("Land")){
            mech.setPartialwing(false);
            MFCommon.ShowDialog("Partial Wings are prohibited on LAMs","Warning",this);
        }
        if(mech.isUmu() && mech.get_config().contains("Land")){
            mech.setUmu(false);
            MFCommon.ShowDialog("UMU System is prohibited on LAMs","Warning",this);
        }
        battletechfragment.ChangeMovement();
        RefreshViews();
    }
    public void OnComponentChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        RefreshViews();
    }

    // A heat sink type text that differs after write-back resets the heat sink location.
    public void OnHeatSinkTypeChange(String heatsink){
        if(isEventBlocked()){
            return;
        }
        String heat = mech.get_heatsink_type();
        SaveData();
        if(!mech.get_heatsink_type().equals(heat)){
            mech.set_heatsink_location("N/A");
        }
        RefreshViews();
    }

    // Lowering capacity resets the location; raising it does not.
    public void OnHeatSinkCapacityChange(){
        if(isEventBlocked()){
            return;
        }
        int capacity = mech.get_heatsink_capacity();
        SaveData();
        if(capacity>mech.get_heatsink_capacity()){
            mech.set_heatsink_location("N/A");
        }
        RefreshViews();
        battletechfragment.ChangeHeatsinks(true);
    }

    // Coolant pod location is always reset; the heat sink location is reset when the sinks outside
    // the engine drop, as from 15/10 to 14/10 (4 < 5).
    public void OnHeatComponentChange(boolean move){
        if(isEventBlocked()){
            return;
        }
        int capacity = mech.get_heatsink_capacity();
        int builtin = mech.getBuiltinheatsinks();
        SaveData();
        mech.set_coolantpodlocation("");
        if((mech.get_heatsink_capacity()- mech.getBuiltinheatsinks())<(capacity-builtin)){
            mech.set_heatsink_location("N/A");
        }
        battletechfragment.ChangeHeatsinks(move);
        RefreshViews();
    }

    public void OnInternalTypeChange(String internaltype){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        battletechfragment.ChangeInternalType();
        RefreshViews();
    }

    // Industrial designs without an FC cockpit lose all missile fire control and the targeting
    // computer.
    public void OnCockpitTypeChanged(String CockpitType) {
        if(isEventBlocked()){
            return;
        }
        SaveData();
        if((mech.get_config().contains("Industr"))&&(mech.get_cockpits().contains("FC")==false)){
            mech.setLrmfcstype("None");
            mech.setMrmfcstype("None");
            mech.setSrmfcstype("None");
            mech.setMmlfcstype("None");
            mech.setTarcomp(false);
        }
        RefreshViews();
    }

    public void OnGyroTypeChanged(String Gyrotype) {
        if(isEventBlocked()){
            return;
        }
        SaveData();
        RefreshViews();
    }

    public void OnEnviroSealingChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        RefreshViews();
    }

    // CalculateHandActuators re-applies the physical weapons' actuator needs over the written-back
    // choice.
    public void OnArmActuatorChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        CalculateHandActuators();
        RefreshViews();
    }

    // Resets the armor location and recalculates through the points path with fractional
    // accounting, or through the tonnage path otherwise.
    public void OnArmorTypeChange(String armortype){
        if(isEventBlocked()){
            return;
        }
        mech.set_armor_location("N/A");
        if(mech.isFractionalaccounting()){
            OnArmorPointsChange("ahead");
        }else{
            OnArmorMassChange(0);
        }
    }

    // Spreads getArmor_points_available, capped at the maximum, over the locations: head first up
    // to its maximum, then each location gets its maximum times ratio, the remaining points over
    // (maximum armor − head maximum). Front torsos take 80% of that share, side torso rears 20%,
    // and the centre rear gets what is left up to its free room. With 100 points, maximum 169 and
    // head maximum 9: head 9, ratio 91/160 ≈ 0.569.
    public void AutoDistributeArmor(){
        int armor_points_left = mech.getArmor_points_available();
        if (armor_points_left > mech.get_maxarmor()) {
            armor_points_left = mech.get_maxarmor();
        }
        int ahead = 0;
        if (armor_points_left > mech.get_ahead_max()) {
            ahead = mech.get_ahead_max();
            mech.set_ahead(ahead);
            armor_points_left = armor_points_left - mech.get_ahead_max();
        } else {
            ahead = armor_points_left;
            mech.set_ahead(armor_points_left);
            armor_points_left = 0;
        }
        double ratio = ((double) armor_points_left / ((double) mech.get_maxarmor() - (double) mech.get_ahead_max()));
        int ara = (int) Math.floor(((double) mech.get_ara_max() * ratio));
        if (ara > mech.get_ara_max()) {
            ara = mech.get_ara_max();
        }
        int ala = (int) Math.floor(((double) mech.get_ala_max() * ratio));
        if (ala > mech.get_ala_max()) {
            ala = mech.get_ala_max();
        }
        int alleg = (int) Math.floor(((double) mech.get_alleg_max() * ratio));
        if (alleg > mech.get_alleg_max()) {
            alleg = mech.get_alleg_max();
        }
        int acl = 0;
        if(mech.tripod) {
            acl = (int) Math.floor(((double) mech.get_acl_max() * ratio));
            if (acl > mech.get_acl_max()) {
                acl = mech.get_acl_max();
            }
        }
        int arl = (int) Math.floor(((double) mech.get_arl_max() * ratio));
        if (arl > mech.get_arl_max()) {
            arl = mech.get_arl_max();
        }
        int act = (int) Math.floor(((double) mech.get_act_max() * 0.8 * ratio));
        if (act > mech.get_act_max()) {
            act = mech.get_act_max();
        }
        armor_points_left = armor_points_left - ara - ala - act - alleg - arl - acl;
        int alt = (int) Math.floor(((double) mech.get_alt_max() * 0.8 * ratio));
        if (alt > mech.get_alt_max()) {
            alt = mech.get_alt_max();
        }
        int art = (int) Math.floor(((double) mech.get_art_max() * 0.8 * ratio));
        if (art > mech.get_art_max()) {
            art = mech.get_art_max();
        }
        armor_points_left = armor_points_left - alt - art;
        int altb = (int) Math.floor(((double) mech.get_alt_max() * 0.2 * ratio));
        int artb = (int) Math.floor(((double) mech.get_art_max() * 0.2 * ratio));
        int actb = armor_points_left - altb - artb;
        if(actb > mech.get_act_max()-act) {
            actb = (mech.get_act_max()-act);
        }
        // Leftover points are recomputed from scratch and poured into the centre, left and right
        // front torsos in that order, each up to its maximum together with its rear.
        armor_points_left = mech.getArmor_points_available() - mech.get_ahead() - ara - ala - alt - art - act - alleg - acl - arl - actb - altb - artb;
        if ((armor_points_left > 0) && ((act + actb) < mech.get_act_max())) {
            act = act + armor_points_left;
            if ((act + actb) > mech.get_act_max()) {
                act = (mech.get_act_max() - actb);
            }
            armor_points_left = mech.getArmor_points_available() - mech.get_ahead() - ara - ala - alt - art - act - alleg - acl - arl - actb - altb - artb;
        }
        if ((armor_points_left > 0) && ((alt + altb) < mech.get_alt_max())) {
            alt = alt + armor_points_left;
            if ((alt + altb) > mech.get_alt_max()) {
                alt = (mech.get_alt_max() - altb);
            }
            armor_points_left = mech.getArmor_points_available() - mech.get_ahead() - ara - ala - alt - art - act - alleg - acl - arl - actb - altb - artb;
        }
        if ((armor_points_left > 0) && ((art + artb) < mech.get_art_max())) {
            art = art + armor_points_left;
            if ((art + artb) > mech.get_art_max()) {
                art = (mech.get_art_max() - artb);
            }
            armor_points_left = mech.getArmor_points_available() - mech.get_ahead() - ara - ala - alt - art - act - alleg - acl - arl - actb - altb - artb;
        }
        mech.set_ala(ala);
        mech.set_ara(ara);
        mech.set_alt(alt);
        mech.set_art(art);
        mech.set_act(act);
        mech.set_alleg(alleg);
        mech.set_acl(acl);
        mech.set_arl(arl);
        mech.set_actb(actb);
        mech.set_altb(altb);
        mech.set_artb(artb);
        // ahead is reused here as the total of all placed points.
        ahead = mech.get_ahead() + mech.get_act() + mech.get_alt() + mech.get_art() + mech.get_ala() + mech.get_ara() + mech.get_alleg() + mech.get_acl() + mech.get_arl() + mech.get_actb() + mech.get_altb() + mech.get_artb();
        // When at least half a ton of points (multiplier × 8, so 8.96 at 1.12) is unused, tonnage
        // is reduced to what the placed points need and available points follow from it.
        if(armor_points_left>=mech.get_armor_multi()*8) {
            double armorPoints = (double) ahead;
            double possibletons = MechCommon.RoundToHalfUp(armorPoints/(mech.get_armor_multi()*16),mech.isFractionalaccounting());
            int possiblepoints = (int) Math.floor(possibletons*16*mech.get_armor_multi());
            mech.set_armor_tonnage(possibletons);
            mech.setArmor_points_available(possiblepoints);
            armor_points_left = mech.getArmor_points_available() - ahead;
        }
        mech.setArmor_points_remaining(armor_points_left);
        mech.set_armor_points(ahead);

    }

    // CalculateArmor turns the new tonnage into available points before they are distributed.
    public void OnArmorMassChange(double armortonnage){
        if(isEventBlocked()){
            return;
        }

        SaveData();
        CalculateArmor();
        AutoDistributeArmor();
        RefreshViews();
    }

    // Snapshots all locations, reads back the pages and restores the snapshot if the new total
    // exceeds the maximum. Tonnage then follows from the points, rounded with the fractional flag,
    // and available points from that tonnage: 170 points at 1.0 give 10.625 t before rounding.
    public void OnArmorPointsChange(String location){
        if(isEventBlocked()){
            return;
        }
        int oldahead = mech.get_ahead();
        int oldact = mech.get_act();
        int oldactb = mech.get_actb();
        int oldala = mech.get_ala();
        int oldara = mech.get_ara();
        int oldalt = mech.get_alt();
        int oldaltb = mech.get_altb();
        int oldart = mech.get_art();
        int oldartb = mech.get_artb();
        int oldalleg = mech.get_alleg();
        int oldarl = mech.get_arl();
        int oldacl = mech.get_acl();

        SaveData();

        CalculateArmor();

        double armorPoints = (double) (mech.get_ahead()+mech.get_act()+mech.get_alt()+mech.get_art()+mech.get_ala()+mech.get_ara()+mech.get_alleg()+mech.get_acl()+mech.get_arl()+mech.get_actb()+mech.get_altb()+mech.get_artb());
        if((mech.get_ahead()+mech.get_act()+mech.get_alt()+mech.get_art()+mech.get_ala()+mech.get_ara()+mech.get_alleg()+mech.get_acl()+mech.get_arl()+mech.get_actb()+mech.get_altb()+mech.get_artb()) > mech.get_maxarmor()){
            mech.set_ahead(oldahead);
            mech.set_act(oldact);
            mech.set_actb(oldactb);
            mech.set_ala(oldala);
            mech.set_ara(oldara);
            mech.set_alt(oldalt);
            mech.set_altb(oldaltb);
            mech.set_art(oldart);
            mech.set_artb(oldartb);
            mech.set_alleg(oldalleg);
            mech.set_acl(oldacl);
            mech.set_arl(oldarl);
            armorPoints = (double) (mech.get_ahead()+mech.get_act()+mech.get_alt()+mech.get_art()+mech.get_ala()+mech.get_ara()+mech.get_alleg()+mech.get_acl()+mech.get_arl()+mech.get_actb()+mech.get_altb()+mech.get_artb());
        }
        double possibletons = MechCommon.RoundToHalfUp(armorPoints/(mech.get_armor_multi()*16),mech.isFractionalaccounting());
        int possiblepoints = (int) Math.floor(possibletons*16*mech.get_armor_multi());
        mech.set_armor_tonnage(possibletons);
        mech.setArmor_points_available(possiblepoints);
        int pointsleft = mech.getArmor_points_available() - (mech.get_ahead()+mech.get_act()+mech.get_alt()+mech.get_art()+mech.get_ala()+mech.get_ara()+mech.get_alleg()+mech.get_acl()+mech.get_arl()+mech.get_actb()+mech.get_altb()+mech.get_artb());
        mech.setArmor_points_remaining(pointsleft);
        mech.set_armor_points((mech.get_ahead()+mech.get_act()+mech.get_alt()+mech.get_art()+mech.get_ala()+mech.get_ara()+mech.get_alleg()+mech.get_acl()+mech.get_arl()+mech.get_actb()+mech.get_altb()+mech.get_artb()));

        RefreshViews();
    }

    // Null signature cannot be combined with C3 entries, a targeting computer, void signature or
    // armor type index 2. An incompatible or unchecked system ends up off, and land-air designs
    // turn it off with their own message; when kept it takes 7 crits, 8 on tripods, and no mass
    // here.
    public void OnNullSigChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        boolean possible = true;
        for(MechWeapon wpn:mech.get_Mech_weapons()){
            if(Arrays.asList(MechCommon.C3).contains(wpn.get_mechtech_wpn_id())){
                possible = false;
            }
        }
        if(mech.getTarcomp()){
            possible = false;
        }
        if(mech.isVoidsignaturedevice()){
            possible = false;
        }
        if(mc.getArmortype(mech.get_armor_type())==2){
            possible = false;
        }
        if((possible==false)&&(mech.isNullsignaturedevice())){
            MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems or Stealth Armor.","Warning",this);
        }
        if(mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Null Signature System cannot be mounted on LAMs.","Warning",this);
            mech.setNullsignaturedevice(false);
            mech.set_nullsignaturedevice_crits(0);
            mech.set_nullsignaturedevice_mass(0);
        }else if((possible)&&(mech.isNullsignaturedevice())){
            mech.setNullsignaturedevice(true);
            mech.set_nullsignaturedevice_crits((mech.tripod?1:0)+7);
            mech.set_nullsignaturedevice_mass(0);
        }else{
            mech.setNullsignaturedevice(false);
            mech.set_nullsignaturedevice_crits(0);
            mech.set_nullsignaturedevice_mass(0);
        }
        removecomparmor = true;
        RefreshViews();
    }


    // Same pattern: blocked by void signature or armor type index 2, off on land-air designs, 6
    // crits (7 on tripods) when kept.
    public void OnLPSChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();

        boolean possible = true;
        if(mech.isVoidsignaturedevice()){
            possible = false;
        }
        if(mc.getArmortype(mech.get_armor_type())==2){
            possible = false;
        }
        if((possible==false)&&(mech.isLPS())){
            MFCommon.ShowDialog("Chameloen LPS cannot be mounted withVoid Signature System or Stealth Armor.","Warning",this);
        }
        if(mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Chameleon LPS cannot be mounted on LAMs.","Warning",this);
            mech.setLPS(false);
            mech.set_LPS_crits(0);
            mech.set_LPS_mass(0);
        }else if((possible)&&(mech.isLPS())){
            mech.setLPS(true);
            mech.set_LPS_crits((mech.tripod?1:0)+6);
            mech.set_LPS_mass(0);
        }else{
            mech.setLPS(false);
            mech.set_LPS_crits(0);
            mech.set_LPS_mass(0);
        }
        removecomparmor = true;
        RefreshViews();
    }

    // Blocked by C3 entries, a targeting computer, LPS, null signature or armor type index 2; off
    // on land-air designs; 7 crits (8 on tripods) when kept.
    public void OnVoidSigChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        boolean possible = true;
        for(MechWeapon wpn:mech.get_Mech_weapons()){
            if(Arrays.asList(MechCommon.C3).contains(wpn.get_mechtech_wpn_id())){
                possible = false;
            }
        }
        if(mech.getTarcomp()){
            possible = false;
        }
        if(mech.isLPS()){
            possible = false;
        }
        if(mech.isNullsignaturedevice()){
            possible = false;
        }
        if(mc.getArmortype(mech.get_armor_type())==2){
            possible = false;
        }
        if((possible==false)&&(mech.isVoidsignaturedevice())){
            MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems,Chameleon LPS or Stealth Armor.","Warning",this);
        }
        if(mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Void Signature System cannot be mounted on LAMs.","Warning",this);
            mech.setVoidsignaturedevice(false);
            mech.set_voidsignaturedevice_crits(0);
            mech.set_voidsignaturedevice_mass(0);
        }else if((possible)&&(mech.isVoidsignaturedevice())){
            mech.setVoidsignaturedevice(true);
            mech.set_voidsignaturedevice_crits((mech.tripod?1:0)+7);
            mech.set_voidsignaturedevice_mass(0);
        }else{
            mech.setVoidsignaturedevice(false);
            mech.set_voidsignaturedevice_crits(0);
            mech.set_voidsignaturedevice_mass(0);
        }
        removecomparmor = true;
        RefreshViews();
    }

    // Void or null signature rule the computer out, and industrial designs need an FC cockpit;
    // otherwise the checked state stands.
    public void OnTarcompChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        boolean possible = true;
        if(mech.isVoidsignaturedevice()){
            possible=false;
        }
        if(mech.isNullsignaturedevice()){
            possible=false;
        }
        if((possible==false)&&(mech.getTarcomp())){
            MFCommon.ShowDialog("Targeting Computer is not enabled for units with Void Signature System or Null Signature System","Warning",this);
        }
        if((mech.get_config().contains("Industr"))&&(mech.get_cockpits().contains("FC")==false)){
            MFCommon.ShowDialog("Targeting Computer cannon be mounted in Industrimechs without Advanced Fire Control","Warning",this);
            mech.setTarcomp(false);
        }else if((possible)&&(mech.getTarcomp())){
            mech.setTarcomp(true);
        }else{
            mech.setTarcomp(false);
        }

        RefreshViews();
    }

    // Off on land-air designs; when fitted it takes 7 crits, 8 on tripods, and 3 t.
    public void OnBlueShieldChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        if(mech.get_config().contains("Land")){
            mech.setBlueshield(false);
            MFCommon.ShowDialog("Blue Shield System cannot be mounted on LAMs.","Warning",this);
        }
        if(mech.isBlueshield()){
            mech.set_blueshield_crits((mech.tripod?1:0)+7);
            mech.set_blueshield_mass(3);
        }else{
            mech.set_blueshield_crits(0);
            mech.set_blueshield_mass(0);
        }
        removecomparmor = true;
        RefreshViews();
    }
    public void OnCaseChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        RefreshViews();
    }

    // A head turret needs a cockpit containing Torso. On quads a side turret becomes a quad
    // turret, and choosing both sides clears both with a warning.
    public void OnTurretChange() {
        if (isEventBlocked())
            return;
        SaveData();
        if ((!mech.get_cockpits().contains("Torso")) && mech.isTurret_head())
        {
            MFCommon.ShowDialog("Head Turret is available only with Torso Mounted Cockpit","Warning",this);
            mech.setTurret_head(false);
        }
        if (mech.get_config().contains("Quad") && (mech.isTurret_lt() || mech.isTurret_rt())) {
            mech.setTurret_quad(true);
            if (mech.isTurret_lt() && mech.isTurret_rt()) {
                MFCommon.ShowDialog("Only one Quad Turret is enabled", "Warning", this);
                mech.setTurret_rt(false);
                mech.setTurret_lt(false);
            }
        }
        else
            mech.setTurret_quad(false);

        // Weapons in turret locations that no longer exist lose the marker, so LT(T) becomes LT.
        for (int i = 0; i < mech.get_Mech_weapons().size(); i++) {
            if ((((!mech.isTurret_lt()) && mech.get_Mech_weapons().get(i).get_weaponloc().contains("LT(T"))|| ((!mech.isTurret_rt()) && mech.get_Mech_weapons().get(i).get_weaponloc().contains("RT(T")) || ((!mech.isTurret_head()) && mech.get_Mech_weapons().get(i).get_weaponloc().contains("HD(T"))))
                mech.get_Mech_weapons().get(i).set_weaponloc(mech.get_Mech_weapons().get(i).get_weaponloc().replace("(T)",""));
        }
        removecomparmor = true;
        RefreshViews();

    }

    public void OnPhysicalWeaponChange(String location) {
        if (isEventBlocked())
            return;
        SaveData();
        MechCommon.MechStat stat;

        if (!mech.getLeftarmphysical().contains("None")) {
            stat = MechCommon.GetStats(DatabaseHandler.getWeaponById(mech.getLeftarmphysical_wpnid()), mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
            stat.crit = (int) MFCommon.safeceil(stat.crit * mech.SHV);
            mech.set_la_phys_crits(stat.crit);
            mech.set_la_phys_mass(stat.mass);
            mech.set_la_phys_damage(stat.damage);
        } else {
            mech.set_la_phys_crits(0);
            mech.set_la_phys_mass(0);
            mech.set_la_phys_damage("");
        }
        if (!mech.getRightarmphysical().contains("None")) {
            stat = MechCommon.GetStats(DatabaseHandler.getWeaponById(mech.getRightarmphysical_wpnid()), mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
            stat.crit = (int) MFCommon.safeceil(stat.crit * mech.SHV);
            mech.set_ra_phys_crits(stat.crit);
            mech.set_ra_phys_mass(stat.mass);
            mech.set_ra_phys_damage(stat.damage);
        } else {
            mech.set_ra_phys_crits(0);
            mech.set_ra_phys_mass(0);
            mech.set_ra_phys_damage("");
        }
        if (!mech.getLeftarmphysical2().contains("None")) {
            stat = MechCommon.GetStats(DatabaseHandler.getWeaponById(mech.getLeftarmphysical2_wpnid()), mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
            stat.crit = (int) MFCommon.safeceil(stat.crit * mech.SHV);
            mech.set_la_phys2_crits(stat.crit);
            mech.set_la_phys2_mass(stat.mass);
            mech.set_la_phys2_damage(stat.damage);
        } else
            {
            mech.set_la_phys2_crits(0);
            mech.set_la_phys2_mass(0);
            mech.set_la_phys2_damage("");
            }
        if (!mech.getRightarmphysical2().contains("None")) {
            stat = MechCommon.GetStats(DatabaseHandler.getWeaponById(mech.getRightarmphysical2_wpnid()), mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
            stat.crit = (int) MFCommon.safeceil(stat.crit * mech.SHV);
            mech.set_ra_phys2_crits(stat.crit);
            mech.set_ra_phys2_mass(stat.mass);
            mech.set_ra_phys2_damage(stat.damage);
        } else
            {
            mech.set_ra_phys2_crits(0);
            mech.set_ra_phys2_mass(0);
            mech.set_ra_phys2_damage("");
            }
        mech.set_physical_crits(mech.get_la_phys_crits() + mech.get_ra_phys_crits() + mech.get_la_phys2_crits() + mech.get_ra_phys2_crits());
        mech.set_physical_mass(mech.get_la_phys_mass() + mech.get_ra_phys_mass() + mech.get_la_phys2_mass() + mech.get_ra_phys2_mass());
        CalculateHandActuators();
        RefreshViews();
    }

    public void OnFCSChange(String swstring)
    {
        if (isEventBlocked())
            return;
        String lrmfcstype = mech.getLrmfcstype();
        String mmlfcstype = mech.getMmlfcstype();
        String srmfcstype = mech.getSrmfcstype();
        String mrmfcstype = mech.getMrmfcstype();
        SaveData();
        if (!editorrules)
        switch (swstring)
        {
            case "SRM":
                mech.setLrmfcstype(mech.getSrmfcstype());
                mech.setMmlfcstype(mech.getSrmfcstype());
                break;
            case "LRM":
                mech.setSrmfcstype(mech.getLrmfcstype());
                mech.setMmlfcstype(mech.getLrmfcstype());
                break;
            case "MML":
                mech.setSrmfcstype(mech.getMmlfcstype());
                mech.setLrmfcstype(mech.getMmlfcstype());
                break;
        }
        if (mech.get_config().contains("Industr") && !mech.get_cockpits().contains("FC") && (!mech.getLrmfcstype().contains("None") || !mech.getMrmfcstype().contains("None") || !mech.getSrmfcstype().contains("None") || !mech.getMmlfcstype().contains("None")))
        {
            MFCommon.ShowDialog("Advanced Missile FC cannon be mounted onto Industrimechs without Advanced Fire Control","Warning",this);
            mech.setLrmfcstype("None");
            mech.setSrmfcstype("None");
            mech.setMrmfcstype("None");
            mech.setMmlfcstype("None");
            mech.setTarcomp(false);
        }
        else {
            SwapWeaponsToArtemis(lrmfcstype,mmlfcstype,srmfcstype,mrmfcstype);
        }
        RefreshViews();
    }

    public void SaveData() {
        if (isEventBlocked())
            return;
        detailfragment.WriteBack();

        battletechfragment.WriteBack();

        mech.CalculateFactors();
    }

    public void CalculateWeaponStats() {
        int crits = 0;
        double tons = 0.0;
        for (MechWeapon wpn : mech.get_Mech_weapons()) {
            if (!mc.IsNonWeapon(wpn.get_mechtech_wpn_id())) {
                crits += wpn.get_weaponcrits();
                tons += wpn.get_weaponmass();
            }
        }
        mech.setWeaponcrits(crits);
        mech.setWeapontons(tons);
    }

    public void AddWeapon(int amount, Mechtech_wpn wpn, int ammo, int pos, int halftons) {
        Mechtech_wpn wpnbase = wpn;
        SaveData();
        String ueaddendum = "";
        if (mech.getTechbase() == 2) {
            if (wpnbase._usedby == 0)
                ueaddendum = " (IS)";
            if (wpnbase._usedby == 1)
                ueaddendum = " (C)";
        }
        if ((!mech.getLrmfcstype().contains("None")) && (wpnbase.get_wpn_hmpname().contains("LRM") || wpnbase.get_wpn_hmpname().contains("LR Torpedo") || wpnbase.get_wpn_hmpname().contains("LRT")) && !wpnbase.get_wpn_hmpname().contains("ELRM") && !wpnbase.get_wpn_hmpname().contains("Streak") && !wpnbase.get_wpn_hmpname().contains("MML")) {
            wpnbase = GetWeaponwithArtemis(wpnbase, mech.getLrmfcstype());
        }
        if ((!mech.getSrmfcstype().contains("None")) && (wpnbase.get_wpn_hmpname().contains("SRM") || wpnbase.get_wpn_hmpname().contains("SR Torpedo") || wpnbase.get_wpn_hmpname().contains("SRT")) && !wpnbase.get_wpn_hmpname().contains("Streak") && !wpnbase.get_wpn_hmpname().contains("MML")) {
            wpnbase = GetWeaponwithArtemis(wpnbase, mech.getSrmfcstype());
        }
        if ((!mech.getMmlfcstype().contains("None")) && (wpnbase.get_wpn_hmpname().contains("MML")))
            wpnbase = GetWeaponwithArtemis(wpnbase, mech.getMmlfcstype());
        if ((!mech.getMrmfcstype().contains("None")) && (wpnbase.get_wpn_hmpname().contains("MRM")))
            wpnbase = GetWeaponwithArtemis(wpnbase, mech.getMrmfcstype());

        int fcscrits = (wpnbase.artemisIV ? 1 : 0);
        if (wpnbase.artemisV)
            fcscrits = (int) Math.ceil(mech.SHV * 2);
        fcscrits = (wpnbase.apollo ? 1 : fcscrits);

        if (Arrays.asList(MechCommon.C3).contains(wpnbase.get_id()) && mech.get_config().contains("Industr") && !mech.get_cockpits().contains("FC") && Arrays.asList(MechCommon.C3).contains(wpnbase.get_id()))
        {
            MFCommon.ShowDialog("C3 System cannon be mounted onto Industrimechs without Advanced Fire Control","Warning",this);
            return;
        }
        MechCommon.MechStat stat = MechCommon.GetStats(wpnbase, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
        double ammomass = 0;
        double ammocrit = 0;
        if (ammo > 0) {
            ammocrit = Math.ceil((mech.SHV * (ammo / wpnbase.get_ammo())));
            ammomass = (ammo / wpnbase.get_ammo());
        }
        double totalmass = amount * stat.mass + ammomass;
        int totalcrit = (amount * ((int) MFCommon.safeceil(stat.crit * mech.SHV))) + (amount * fcscrits) + (int) ammocrit;
        if (halftons > 0) {
            int halftoncrit = (int) MFCommon.safeceil(ammocrit);
            try {

                halftoncrit = ((int) MFCommon.safeceil((((double) ammo) - ((double) halftons) * wpnbase.get_ammo() * 0.5 * mech.SHV_M) / (wpnbase.get_ammo() * mech.SHV_M))) + halftons;
            } catch (Exception e) {
            }
            totalcrit = amount * (int) MFCommon.safeceil(MFCommon.safeceil(stat.crit * mech.SHV)) + (amount * fcscrits) + halftoncrit;

        }
        MechWeapon wpn1 = new MechWeapon(-99, mech.get_id(), amount, wpnbase.get_wpn_hmpname(), "", amount * stat.heat, ammo, totalcrit, totalmass, "", wpnbase.get_id(), wpnbase.get_rangetxt(), wpnbase.get_tohit(), wpnbase.get_tc(), wpnbase.get_damage(), false, (int) Math.floor(wpnbase.get_ammo()), wpnbase.get_heat(), wpnbase._eq_cost, wpnbase._ammo_cost, "", 0, "", "", halftons, 0, 0.0, wpnbase.get_mechtech_eq_id(), wpnbase._weapontype, wpnbase._explode_with_damage, wpnbase._on_roll_two, wpnbase.aux3, wpnbase.aux4, wpnbase.aux1,mech.superheavy);
        if (ueaddendum.length() > 0)
            wpn1._weaponname += ueaddendum;
        if (pos == -1)
            mech.get_Mech_weapons().add(wpn1);
        else
            mech.get_Mech_weapons().set(pos, wpn1);
        RefreshViews();
    }

    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn wpn, String fcstype) {
        String mmlweaponname = wpn.get_wpn_hmpname();
        int techbase = mech.getTechbase_internal();
        if (mech.getTechbase() == 2) {
            techbase = wpn._usedby;
            if (techbase > 1) {
                if (mmlweaponname.contains("(C"))
                    techbase = 1;
                if (mmlweaponname.contains("(IS"))
                    techbase = 0;
            }
        }
        double plusmass = 0;
        int pluscrit = 0;
        if (!mmlweaponname.contains("MML"))
            mmlweaponname = MechCommon.NormalizeWeaponName(mmlweaponname);
        mmlweaponname = mmlweaponname.replace("w/ Artemis IV", "");
        mmlweaponname = mmlweaponname.replace("w/ Artemis V", "");
        mmlweaponname = mmlweaponname.replace("w/ Apollo", "");
        mmlweaponname = mmlweaponname.replace("w/Apollo", "");
        mmlweaponname = mmlweaponname.replace("+Art.IV", "");
        mmlweaponname = mmlweaponname.replace("+Art.V", "");
        mmlweaponname = mmlweaponname.trim();
        String weaponname = "";
        if (fcstype.contains("Artemis IV")) {
            weaponname = " w/ Artemis IV";
            plusmass = 1;
        }
        if (fcstype.contains("Artemis V")) {
            weaponname = " w/ Artemis V";
            plusmass = 1.5;
        }
        if (fcstype.contains("Apollo")) {
            weaponname = " w/Apollo";
            plusmass = 1;
        }
        Mechtech_wpn artemiswpn = DatabaseHandler.getWeaponByName(mmlweaponname + weaponname, techbase);
        if (artemiswpn != null) {
            try {
                plusmass += Double.parseDouble(wpn.get_mass().replace(",", ".").trim());
                artemiswpn.set_mass(Double.toString(plusmass));
                artemiswpn.set_crit(Integer.toString(Integer.parseInt(wpn.get_crit())));
            } catch (Exception e) {
            }
            return artemiswpn;
        } else {
            // No database entry with the fire control: rename the original and add the fire control mass
            wpn.set_wpn_name(mmlweaponname + weaponname);
            wpn.set_wpn_shortname(mmlweaponname + weaponname);
            wpn.set_wpn_hmpname(mmlweaponname + weaponname);
            try {
                double basemass = Double.parseDouble(wpn.get_mass().replace(",", "."));
                pluscrit = Integer.parseInt(wpn.get_crit());
                plusmass += basemass;
            } catch (Exception e) {
            }
            wpn.set_mass(Double.toString(plusmass));
            wpn.set_crit(Integer.toString(pluscrit));
            return wpn;
        }
    }

    public void AddSHVAmmoWeapon(int amount, Mechtech_wpn wpn, int ammo, int pos) {
        View view = getLayoutInflater().inflate(R.layout.halftonammo_dialog, null);
        SetTextField(view.findViewById(R.id.half_ton_label),"Single bin slots");
        SetTextField(view.findViewById(R.id.full_ton_label),"Double bin slots");
        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setTitle("Ammo slot distribution");

        // Single bin counts start at 0 when the ammo fills double bins exactly, otherwise at 1
        int divisible = (ammo % (wpn.get_ammo() * mech.SHV_M) == 0) ? 1 : 0;
        int full = (int) Math.floor(ammo / wpn.get_ammo());
        int start = 1 - divisible;

        List<String> dataSource = new ArrayList<String>();
        for (int i = start; i <= full; i = i + 2)
            dataSource.add(Integer.toString(i));
        int preset = (pos > -1) ? mech.get_Mech_weapons().get(pos).getAux3() : 0;
        SetCustomSpinner_w_SimpleDatasource(view.findViewById(R.id.halfammo_slots), Integer.toString(preset), dataSource);
        int half = (int) Math.floor(((ammo - (preset * wpn.get_ammo())) / (wpn.get_ammo() * mech.SHV_M)));
        ((TextView) view.findViewById(R.id.fullammo_slots)).setText(Integer.toString(half));

        ((Spinner) view.findViewById(R.id.halfammo_slots)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                int half = (int) Math.floor(((ammo - ((position * 2 + start) * wpn.get_ammo())) / (wpn.get_ammo() * mech.SHV_M)));
                ((TextView) view.findViewById(R.id.fullammo_slots)).setText(Integer.toString(half));
            }
            @Override public void onNothingSelected(AdapterView<?> arg0){}
        });

        dialog.setView(view);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AddWeapon(amount, wpn, ammo, pos, ((Spinner) view.findViewById(R.id.halfammo_slots)).getSelectedItemPosition() * 2 + start);
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
    }


    class ErrorObject
    {
        final String message;
        final List<String> errcodes;

        public ErrorObject(String message, List<String> errcodes) {
            this.message = message;
            this.errcodes = errcodes;
        }
    }

    public class SectionsPagerAdapter extends FragmentStateAdapter {

        final FragmentManager fm;
        final FragmentActivity fa;

        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
            this.fa = fa;
            this.fm = getSupportFragmentManager();
        }

        public void ActivateDetailPages() {
            pagecnt = 4;
        }

        @Override
        public int getItemCount() {
            return pagecnt;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    if (browsefragment == null) {
                        browsefragment = new MechEditorBrowseFragment();
                    } else {
                        browsefragment = (MechEditorBrowseFragment) fm.findFragmentByTag("mechbrowse");
                        if (browsefragment == null) browsefragment = new MechEditorBrowseFragment();
                    }
                    fragment = browsefragment;
                    break;
                case 1:
                    if (detailfragment == null) {
                        detailfragment = new MechEditorFragment();
                    } else {
                        detailfragment = (MechEditorFragment) fm.findFragmentByTag("mecheditordetail");
                        if (detailfragment == null) detailfragment = new MechEditorFragment();
                    }
                    fragment = detailfragment;
                    break;
                case 2:
                    if (battletechfragment == null) {
                        battletechfragment = new MechEditorBattletechFragment();
                    } else {
                        battletechfragment = (MechEditorBattletechFragment) fm.findFragmentByTag("mecheditorbattletech");
                        if (battletechfragment == null) battletechfragment = new MechEditorBattletechFragment();
                    }
                    fragment = battletechfragment;
                    break;
                case 3:
                    if (criticalfragment == null) {
                        criticalfragment = new MechEditorCriticalFragment();
                    } else {
                        criticalfragment = (MechEditorCriticalFragment) fm.findFragmentByTag("mecheditorcritical");
                        if (criticalfragment == null) criticalfragment = new MechEditorCriticalFragment();
                    }
                    fragment = criticalfragment;
                    break;
            }
            return fragment;
        }

        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY MECHS";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
                case 3:
                    return "CRITICALS";
            }
            return null;
        }
    }


    public void AddHalfTonAmmoWeapon(final int cnt, final Mechtech_wpn wpn, final int ammo, final int pos)
    {
        final View dialogLayout = getLayoutInflater().inflate(R.layout.halftonammo_dialog, null);

        final AlertDialog.Builder dlgAlert = mfc.getDialogBuilder();
        dlgAlert.setTitle("Select half ton bins");

        //does the ammo fill whole tons?
        int fullslots = ammo % wpn.get_ammo() == 0 ? 1:0;

        int maxhalfslots = (int) Math.floor((ammo / wpn.get_ammo()) * 2);

        //add possible choices
        final int startslot = 1 ^ fullslots;
        List<String> possiblecrits=new ArrayList<String>();
        for(int v=startslot; v<=maxhalfslots;v=v+2) possiblecrits.add(Integer.toString(v));

        //get the existing half ton bins for the weapon
        int extrahalfs = 0;
        if(pos>-1) extrahalfs = mech.get_Mech_weapons().get(pos).getAux3();


        //get halfton slots
        SetCustomSpinner_w_SimpleDatasource(dialogLayout.findViewById(R.id.halfammo_slots), Integer.toString(extrahalfs), possiblecrits);

        //get full ton slots
        int fullammoslots = (int)Math.floor(( ammo - extrahalfs*wpn.get_ammo()*0.5)/wpn.get_ammo());
        ((TextView)dialogLayout.findViewById(R.id.fullammo_slots)).setText(Integer.toString(fullammoslots));


        ((Spinner) dialogLayout.findViewById(R.id.halfammo_slots)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int fullammoslots = (int)Math.floor(( ammo - (startslot + (i* 2))*wpn.get_ammo()*0.5)/wpn.get_ammo());
                ((TextView)dialogLayout.findViewById(R.id.fullammo_slots)).setText(Integer.toString(fullammoslots));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dlgAlert.setView(dialogLayout);


        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int halfammobins = ((Spinner)dialogLayout.findViewById(R.id.halfammo_slots)).getSelectedItemPosition()*2 + startslot;
                AddWeapon(cnt, wpn, ammo, pos, halfammobins);
            }
        });

        dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        dlgAlert.show();
    }

    public void DeleteWeapon(int pos)
    {
        try { mech.get_Mech_weapons().remove(pos);
        }catch(Exception ex){ ex.printStackTrace();}

        RefreshViews();
    }


    public void DeleteAllWeapons()
    {
        mech.get_Mech_weapons().clear();
        RefreshViews();
    }

    public ErrorObject GetMechEditStatus()
    {
        editstatus = new ArrayList<>();
        List<String> errcodes = new ArrayList<String>();
        String error = "";
        if(mech.getFreetons()<0.0d) {
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight. Equipment needs " + dc.format(Math.abs(mech.getFreetons())) + " tons more.");
            error += "/ Overweight";
            errcodes.add("overweight");
        }

        if(mech.getFreecrits()<0) {
            editstatus.add("<i>Not enough criticals</i><br/>Not enough free space left. " + Integer.toString(Math.abs(mech.getFreecrits())) +" crits missing");
            error += " / Not enough crits";
            errcodes.add("crits");
        }

        if(mech.undisterr.length()>0) {
            editstatus.add("<i>Undistributable fixed equipment</i><br/>Some of the fixed equipments cannot be distributed in current configuration.<br/>" + mech.undisterr);
            error += " / Undistributable Equipments";
            errcodes.add("eq_nodist");
        }


        if(mech.distroeqs!=null) {
            boolean hasundist = false;
            String undisterr = "";
            for(MechDetail.DistroEq undisteq: mech.distroeqs) {
                if(undisteq.loc==-1){ undisterr += "<br/> - " + undisteq.label; hasundist = true;}
            }
            if(hasundist){
                editstatus.add("<i>Undistributed equipment</i><br/>One or more of the equipments are not assigned to a location.<br/>" + undisterr);
                error += " / Undistributed Equipment";
                errcodes.add("eq_undist");
            }
        }




        error = error.length()>0 ? error.substring(2): "OK";



        return new ErrorObject(error, errcodes);
    }

    public void SwapWeaponsToArtemis(String lrmfss, String mmlfss, String srmfss, String mmgfss)
    {

        for(int i=0; i<mech.get_Mech_weapons().size(); i++)
        {
            MechWeapon wpn = mech.get_Mech_weapons().get(i);

            if((wpn.get_weaponname().contains("LRM") || wpn.get_weaponname().contains("LR Torpedo") || wpn.get_weaponname().contains("LRT")) && (!MFCommon.stringContainsItemFromList(wpn.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES)) )
                if(!lrmfss.equals(mech.getLrmfcstype())) ReplaceWeapon(mech.getLrmfcstype(), i);
            if((wpn.get_weaponname().contains("SRM") || wpn.get_weaponname().contains("SR Torpedo") || wpn.get_weaponname().contains("SRT")) && (!MFCommon.stringContainsItemFromList(wpn.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES)) )
                if(!srmfss.equals(mech.getSrmfcstype())) ReplaceWeapon(mech.getSrmfcstype(), i);
            if(wpn.get_weaponname().contains("MML"))
                if(!mmlfss.equals(mech.getMmlfcstype())) ReplaceWeapon(mech.getMmlfcstype(), i);
            if(wpn.get_weaponname().contains("MRM"))
                if(!mmgfss.equals(mech.getMrmfcstype())) ReplaceWeapon(mech.getMrmfcstype(), i);

        }
        mech.GenerateCriticalSheet();

    }

    public int GetNormalWeapon(MechWeapon weapon)
    {
        int wpnid = weapon._mechtech_wpn_id;

        String artemisiexists = "None";
        if(weapon.get_weaponname().contains("Artemis IV")) artemisiexists = "Artemis IV";
        if(weapon.get_weaponname().contains("Artemis V")) artemisiexists = "Artemis V";
        if(weapon.get_weaponname().contains("Apollo")) artemisiexists = "Apollo";

        if(!artemisiexists.contains("None"))
        {
            String wpnname = weapon.get_weaponname();

            int origwpntype = mech.getTechbase_internal();
            if(mech.getTechbase() == 2){
                if(wpnname.contains("(C")) origwpntype = 1;
                if(wpnname.contains("(IS")) origwpntype = 0;
            }

            wpnname = MechCommon.NormalizeWeaponName(wpnname);
            wpnname = wpnname.replace("w/ Artemis IV", "");
            wpnname = wpnname.replace("w/ Artemis V", "");
            wpnname = wpnname.replace("w/Apollo", "");
            wpnname = wpnname.replace("w/ Apollo", "");
            wpnname = wpnname.trim();

            mech.getTechbase();
            Mechtech_wpn wpn = DatabaseHandler.getWeaponByName(wpnname, origwpntype);
            if(wpn != null) wpnid = wpn._id;

        }

        return  wpnid;
    }


    public void ReplaceWeapon(String fcs, int wpnpos)
    {
        MechWeapon wpn= mech.get_Mech_weapons().get(wpnpos);

        String artemis = "None";
        if(wpn.get_weaponname().contains("Artemis IV")) artemis = "Artemis IV";
        if(wpn.get_weaponname().contains("Artemis V")) artemis = "Artemis V";
        if(wpn.get_weaponname().contains("Apollo")) artemis = "Apollo";


        double ammomassbackup = 0.0d;
        int ammocritbackup = 0;
        if(wpn.get_weaponammo()>0){
            ammomassbackup = wpn.ammomass;
            ammocritbackup = wpn.ammocrits;
        }


        int wpntype = mech.getTechbase_internal();
        if(mech.getTechbase()==2){
            if(wpn.get_weaponname().contains("(C")) wpntype = 1;
            if(wpn.get_weaponname().contains("(IS")) wpntype = 0;
        }


        //get the original weapon
        String wpnname = wpn.get_weaponname();

        wpnname = MechCommon.NormalizeWeaponName(wpnname);
        if (wpnname.contains("MML")) {
            //LRMS
            Mechtech_wpn wpnn = DatabaseHandler.getWeaponById(wpn._mechtech_wpn_id);
            if (wpnn != null) wpnname = wpnn._wpn_hmpname;
            else wpnname += " (LRM)";
        }

        wpnname = wpnname.replace("w/ Artemis IV", "");
        wpnname = wpnname.replace("w/ Artemis V", "");
        wpnname = wpnname.replace("w/ Apollo", "");
        wpnname = wpnname.replace("w/Apollo", "");
        wpnname = wpnname.trim();


        String suffix = "";
        if(fcs.contains("Artemis IV")) suffix = " w/ Artemis IV";
        if(fcs.contains("Artemis V")) suffix = " w/ Artemis V";
        if(fcs.contains("Apollo")) suffix = " w/Apollo";
        String twusuffix = "";
        if(mech.getTechbase()==2){
            if(wpntype==1) twusuffix = " (C)";
            else twusuffix = " (IS)";
        }
        Mechtech_wpn wpndata = DatabaseHandler.getWeaponByName(wpnname + suffix, wpntype);
        if(wpndata!=null){
            mech.get_Mech_weapons().get(wpnpos).set_weaponname(wpndata.get_wpn_hmpname()+twusuffix);
            mech.get_Mech_weapons().get(wpnpos).set_mechtech_wpn_id(wpndata.get_id());

            int baseammo = (int) Math.floor(wpndata.get_ammo());
            mech.get_Mech_weapons().get(wpnpos).set_baseammo(baseammo);

            mech.get_Mech_weapons().get(wpnpos).ReCalcStats();
            //restore ammo
            mech.get_Mech_weapons().get(wpnpos).ammomass = ammomassbackup;
            mech.get_Mech_weapons().get(wpnpos).ammocrits = ammocritbackup;
        }
        else
        {
            mech.get_Mech_weapons().get(wpnpos).set_weaponname(wpnname + suffix + twusuffix);
            Mechtech_wpn wpnorigdata = DatabaseHandler.getWeaponByName(wpnname, wpntype);
            if(wpnorigdata!=null)
            {
                mech.get_Mech_weapons().get(wpnpos).set_mechtech_wpn_id(wpnorigdata.get_id());
                int origbaseammo = (int) Math.floor(wpnorigdata.get_ammo());
                mech.get_Mech_weapons().get(wpnpos).set_baseammo(origbaseammo);
                mech.get_Mech_weapons().get(wpnpos).ReCalcStats();
                //restore ammo
                mech.get_Mech_weapons().get(wpnpos).ammomass = ammomassbackup;
                mech.get_Mech_weapons().get(wpnpos).ammocrits = ammocritbackup;
            }
        }


        //strip ammo and the old fire control system from mass and crits
        double wpnmassnoammo = wpn.get_weaponmass() - ammomassbackup;
        int wpncritnoammo = wpn.get_weaponcrits() - ammocritbackup;

        if(artemis.contains("Artemis IV")){
            wpnmassnoammo = wpnmassnoammo - wpn.get_weaponcnt()*1.0d;
            wpncritnoammo = wpncritnoammo - wpn.get_weaponcnt();
        }
        if(artemis.contains("Artemis V")){
            wpnmassnoammo = wpnmassnoammo - wpn.get_weaponcnt()*1.5d;
            wpncritnoammo = wpncritnoammo - (int) Math.ceil(mech.SHV * 2.0) * wpn.get_weaponcnt();
        }
        if(artemis.contains("Apollo")){
            wpnmassnoammo = wpnmassnoammo - wpn.get_weaponcnt()*1.0d;
            wpncritnoammo = wpncritnoammo - wpn.get_weaponcnt();
        }
        double basemass = wpnmassnoammo / (double)wpn.get_weaponcnt();
        int basecrit = wpncritnoammo / wpn.get_weaponcnt();

        //add the new fire control system
        double newmass = wpnmassnoammo;
        int newcrit = wpncritnoammo;
        if(fcs.contains("Artemis IV")) {
            newmass = wpnmassnoammo + wpn.get_weaponcnt() * 1.0d;
            newcrit = wpncritnoammo + wpn.get_weaponcnt();
            basemass = basemass + 1.0d;
            basecrit = basecrit +1;
        }
        if(fcs.contains("Artemis V")){
            newmass = wpnmassnoammo + wpn.get_weaponcnt() * 1.5d;
            newcrit = wpncritnoammo + (int) Math.ceil(mech.SHV * 2.0) * wpn.get_weaponcnt();
            basemass = basemass + 1.5d;
            basecrit = basecrit +(int) Math.ceil(mech.SHV * 2.0);
        }
        if(fcs.contains("Apollo")){
            newmass = wpnmassnoammo + wpn.get_weaponcnt()*1.0d;
            newcrit = wpncritnoammo + wpn.get_weaponcnt();
            basemass = basemass + 1.0d;
            basecrit = basecrit +1;
        }

        newmass += ammomassbackup;
        newcrit += ammocritbackup;

        mech.get_Mech_weapons().get(wpnpos).set_weaponmass(newmass);
        mech.get_Mech_weapons().get(wpnpos).set_weaponcrits(newcrit);
        mech.get_Mech_weapons().get(wpnpos).setBasecrit(basecrit);
        mech.get_Mech_weapons().get(wpnpos).setBasemass(basemass);

    }



    public void GetNumberofEquipments(final String eqstr, final int cnt, final Mechtech_wpn wpn, final int ammo, final int pos, final double incr)
    {
        final String[] options;
        boolean iscargo = Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn.get_id());
        double cargokgperton=0;
        if(iscargo) cargokgperton= mc.getCargoCapacity(wpn.get_id(), 0.5);


        //infantry transport bays are offered by trooper capacity
        final boolean transportbay = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.get_id());


        if(!transportbay) {
            options = new String[50];
            for (int v = 1; v <= 50; v++) {
                double massv = 0.0d;
                if (wpn.get_mass().contains("Var")) massv = (double) v * 1.0d * incr;
                else
                    massv = (double) v * Double.parseDouble(wpn.get_mass().replace(",", ".").replace("*", "").trim()) * incr;
                int critv = 0;
                if (wpn.get_crit().contains("Var")) critv = (int) Math.ceil((double) v * incr * 1.0d);
                else
                    critv = (int) Math.ceil((double) v * incr) * Integer.parseInt(wpn.get_crit().replace("*", "").trim());

                if (!iscargo)
                    options[v - 1] = dc.format(massv) + "t , " + Integer.toString(critv) + "crit";
                else {
                    options[v - 1] = dc.format(massv) + "t , " + Integer.toString(critv) + "crit" + " (" + dc.format((double) v * cargokgperton) + "t cargo)";
                }

            }
        }
        else{

            MechCommon.TransportSpec transportbaydetails = mc.getTransportbayCapacity(wpn.get_id());
            String sdesc = "";

            List<String> optionlist = new ArrayList<String>();



            if(mech.isFractionalaccounting() && wpn.get_id()!=345 && wpn.get_id()!=344) {

                int internalox = transportbaydetails.troopers_in_nominal_tons * 5;
                //fractional accounting version
                for(int w=0; w<internalox; w++) {
                    double cAmmons = (w+1) * transportbaydetails.increment;
                    int cNcrits = (int) Math.ceil((w+1) * transportbaydetails.increment);
                    optionlist.add((w+1) + " troopers (" + cNcrits + " crits, " +  dc.format(cAmmons) + " tons)");
                }

            }

            else {

                int maxtroopers = 0;
                for (int w = 0; w < 50; w++) {
                    double cAmmons = (w + 1) * 0.5d;
                    int ccrits = (int) Math.ceil(cAmmons);
                    int ntroopers = (int) Math.floor(cAmmons / transportbaydetails.increment);
                    if (ntroopers > maxtroopers) {

                        if(wpn.get_id()!=345 && wpn.get_id()!=344) sdesc = "(max " + ntroopers + " troopers)";

                        optionlist.add(ccrits + "crits, " + dc.format(cAmmons) + " tons " + sdesc);
                        maxtroopers = ntroopers;
                    }
                }

            }


            options = new String[optionlist.size()];
            for(int w=0; w<optionlist.size(); w++) options[w] = optionlist.get(w);
        }

        final AlertDialog.Builder dlgAlert = mfc.getDialogBuilder();
        dlgAlert.setTitle(eqstr);
        dlgAlert.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if(!transportbay) AddNumberedWeapon(cnt, wpn, ammo, pos, (item+1)*incr);
                else{
                    MechCommon.TransportSpec transportbaydetails = mc.getTransportbayCapacity(wpn.get_id());

                    if(mech.isFractionalaccounting()) {
                        AddNumberedWeapon(cnt, wpn, ammo, pos, (item+1)*transportbaydetails.increment);
                    }
                    else // take the value from the selected option's text
                    {
                        String selectedoption = options[item];
                        selectedoption = selectedoption.substring(selectedoption.indexOf(", ") + 2, selectedoption.indexOf(" tons")).replace(",", ".").trim();
                        Double weight = 0.0d;
                        try{
                            weight = Double.parseDouble(selectedoption);
                            AddNumberedWeapon(cnt, wpn, ammo, pos, weight);
                        }catch(Exception ex){ }
                    }

                }

                dialog.dismiss();
            }
        });
        dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        AlertDialog dialog = dlgAlert.create();
        dialog.show();
    }

    public void AddNumberedWeapon(int cnt, Mechtech_wpn wpn, int ammo, int pos, double incrpar)
    {
        MechCommon.MechStat stats = MechCommon.GetStats(wpn, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

        double ammov = 0.0d; //estimated tons
        if(ammo>0) ammov = (double)ammo / wpn.get_ammo();

        MechWeapon mechweapon = new MechWeapon(-99, mech.get_id(), cnt, wpn.get_wpn_hmpname(), "",
                cnt * stats.heat, ammo, (int) Math.ceil((double)(cnt * stats.crit) * incrpar) + (int)MFCommon.safeceil(mech.SHV * ammov),
                (cnt * stats.mass * incrpar) + ammov, "",
                wpn.get_id(), wpn.get_rangetxt(), wpn.get_tohit(), wpn.get_tc(),
                wpn.get_damage(), false, (int) Math.floor(wpn.get_ammo()), wpn.get_heat(), wpn._eq_cost, wpn._ammo_cost, "", 0, "", "", 0, 0, 0.0d, wpn.get_mechtech_eq_id(), wpn._weapontype, wpn._explode_with_damage, wpn._on_roll_two, wpn.aux3, wpn.aux4, wpn.aux1, mech.superheavy);



        if (pos == -1)
            mech.get_Mech_weapons().add(mechweapon);
        else //update existing positions
            mech.get_Mech_weapons().set(pos, mechweapon);

        RefreshViews();


    }

    public void OpenBVCalc() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView bvcalctextview;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.bvcalc, null);
        bvcalctextview=(TextView) alertView.findViewById(R.id.bvcalc_text);

        if (!recalcbvonthefly) ReCalcBV(true);

        bvcalctextview.setText(MFCommon.fromHtml(bvcalctxt));
        Linkify.addLinks(bvcalctextview,Linkify.ALL);

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("BV Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public void OpenCostCalc() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView bvcalctextview;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.bvcalc, null);
        bvcalctextview=(TextView) alertView.findViewById(R.id.bvcalc_text);

        if (!recalcbvonthefly) ReCalcBV(true);

        bvcalctextview.setText(MFCommon.fromHtml(costcalctxt));
        Linkify.addLinks(bvcalctextview,Linkify.ALL);

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Cost Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public void OpenNotice() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView noticetext;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.notice, null);

        noticetext=(TextView) alertView.findViewById(R.id.notice_text);

        noticetext.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
        Linkify.addLinks(noticetext,Linkify.ALL);

        dialog=mfc.getDialogBuilder_Material();
        dialog.setView(alertView);
        dialog.setTitle("Read This First");
        dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mfc.set_Preference("mfmecheditor_notice",true);
                findViewById (R.id.notice).setVisibility (View.GONE);
                dialog.dismiss();
            }

        });

        dialog.show();

    }


    public void OpenWarning(String message) {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView noticetext;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.notice, null);

        noticetext=(TextView) alertView.findViewById(R.id.notice_text);

        noticetext.setText(MFCommon.fromHtml(message));
        Linkify.addLinks(noticetext,Linkify.ALL);

        dialog=mfc.getDialogBuilder_Material();
        dialog.setView(alertView);
        dialog.setTitle("Warning");
        dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void OpenBenchmark() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView noticetext;

        factory = LayoutInflater.from(this);
        alertView = factory.inflate(R.layout.notice, null);

        noticetext = (TextView) alertView.findViewById(R.id.notice_text);

        String bench= "<br/>ChangeSpinners:"+ts_changespinners;
        bench=bench+"<br/>Battletech Writeback:"+ts_battletechwriteback;
        bench=bench+"<br/>ChangeMovement:"+ts_changemovement;
        bench=bench+"<br/>SetControlVisibility:"+ts_setcontrolvisibility;

        bench=bench+"<br/>CalculateInternalStats:"+ts_calculateinternalstats;
        bench=bench+"<br/>CalculateEngineStats:"+ts_calculateenginestats;
        bench=bench+"<br/>CalculateMovement:"+ts_calculatemovement;
        bench=bench+"<br/>CalculateHeatsinks:"+ts_calculateheatsinks;
        bench=bench+"<br/>CalculateArmor:"+ts_calculatearmor;
        bench=bench+"<br/>CalculateStructure:"+ts_calculatestructure;
        bench=bench+"<br/>CalculateTarcomp:"+ts_calculatetarcomp;
        bench=bench+"<br/>CalculateWeapons:"+ts_calculateweapons;
        bench=bench+"<br/>CalculateFactors1:"+ts_calculatefactors1;
        bench=bench+"<br/>CalculateFactors2:"+ts_calculatefactors2;
        bench=bench+"<br/>CalculateUsedTons:"+ts_calculateusedtons;

        bench=bench+"<br/>Critical Sheet Calculation:"+ts_critsheet;
        bench=bench+"<br/>Sheet/Fill Location:"+ts_filllocation;
        bench=bench+"<br/>Sheet/Fill Distro:"+ts_distro;

        bench=bench+"<br/>Critical CheckDropTargets:"+ts_criticalcheckdroptargets;
        bench=bench+"<br/>Battletech ChangeArmorMass:"+ts_battletechchangearmormass;
        bench=bench+"<br/>Battletech RefreshDetail:"+ts_battletechrefreshdetail;
        bench=bench+"<br/>PrintSummaries:"+ts_printsummaries;
        bench=bench+"<br/>AS Card:"+ts_ascard;
        bench=bench+"<br/>RecalcBV:"+ts_recalcbv;
        bench=bench+"<br/><br/>Total:"+ts_all+" ms";

        noticetext.setText(MFCommon.fromHtml(bench));

        dialog = mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Benchmark");
        dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
        }

    public void TestBV() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView bvcalctextview;
        String c="";
        int prevbv;

        for (int nn=1;nn<10;nn++){
            try {
                mech=db.getMech(nn, mff.getFavourites());
                mech.GenerateCriticalSheet();
                prevbv=mech._bv2;
                c += "<br/>Comparing " + mech._name+" "+mech._varnt +" ("+mech._id+") ";
                ReCalcBV(true);
                if (mech.get_bv2()!=prevbv) c=c+" <b>Original: "+prevbv+"  Calculated:"+mech.get_bv2()+"</b>";
                else c=c+" OK";
            } catch (Exception e) {
                c += "<br/>Error retrieving " + nn;
            }
        }

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.bvcalc, null);
        bvcalctextview=(TextView) alertView.findViewById(R.id.bvcalc_text);

        bvcalctextview.setText(MFCommon.fromHtml(c));
        Linkify.addLinks(bvcalctextview,Linkify.ALL);


        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("BV Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public void OpenUndistList(){

        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView noticetext;
        String msg="<b>Detected Problems</b>";
        ErrorObject status;

        status = GetMechEditStatus();
        if (status.message.contains ("OK")) { return; }

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.notice, null);

        noticetext=(TextView) alertView.findViewById(R.id.notice_text);


        if (mech.getFreecrits() < 0) msg = msg + "<br/><br/><i>Not enough criticals</i> (" + Math.abs (mech.getFreecrits ()) + " crits missing)";
        if (mech.getFreetons() < 0.0) msg = msg + "<br/><br/><i>Not enough tons</i> (Construction needs +" + Math.abs (mech.getFreetons ()) + " tons)";
        if (mech.undisterr.length () > 1) msg = msg + "<br/><br/><i>Undistributable fixed equipments</i>" + mech.undisterr;

        if (mech.distroeqs!=null) {
            String k = "";
            for (MechDetail.DistroEq distroobject : mech.distroeqs) {
                if (distroobject.loc==-1)
                    k=k+"<br/> - "+ distroobject.label;

            }
            if (k.length()>1)
                msg=msg+"<br/><br/><i>Undistributed equipments</i>"+k;

        }
        noticetext.setText(MFCommon.fromHtml(msg));
        Linkify.addLinks(noticetext,Linkify.ALL);

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Design Status");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    public void StartActionMode(int pos) {
        actionmodepos=pos;
        activ=this;
        actionmoderecord = browsefragment.allmechs.get(actionmodepos);

        mActionMode=startActionMode(mActionModeCallback);

    }

    public List<Integer> GetNextUpgrade() {
        //returns a list, element 0 is current level, element 1 is next level
        int previous_maxeditor=5;
        int next_level=25;
        try {
            previous_maxeditor=Integer.parseInt(mfc.get_PreferenceString("pref_maxeditor"));
            if (previous_maxeditor>=25)
                next_level=previous_maxeditor+25;

        } catch (Exception e) {;}
        List<Integer> nextlevel = new ArrayList<Integer>();
        nextlevel.add(previous_maxeditor);
        nextlevel.add(next_level);
        return nextlevel;

    }




    public void ShowUpgrade() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView upgrade_text1,upgrade_text_maxeditor,upgrade_text2;

        if (mfc.user_ttl>200) return;
        if (mfc.get_Preference("mfportable_editorunlimited")) return;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.mecheditor_upgrade, null);

        upgrade_text1=(TextView) alertView.findViewById(R.id.upgrade_text1);
        upgrade_text2=(TextView) alertView.findViewById(R.id.upgrade_text2);
        upgrade_text_maxeditor=(TextView) alertView.findViewById(R.id.upgrade_text_maxeditor);
        List<Integer> nextlevel=GetNextUpgrade();
        MFBilling.CountResult result=MFBilling.getUnitLimits(this,"M");
        upgrade_text1.setText("Standard custom Mech limit");
        upgrade_text_maxeditor.setText(MFCommon.fromHtml(Integer.toString(nextlevel.get(0))));

        if (result.largest.equals("PURCHASE")) {
            // Make it bold
            upgrade_text_maxeditor.setTypeface(null, Typeface.BOLD);
            upgrade_text_maxeditor.setTextColor (Color.RED);
        }

        if (result.limit_from_subs>0) {
            alertView.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView)alertView.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView)alertView.findViewById(R.id.subs_limit)).setText( result.limit_from_subs<900? Integer.toString(result.limit_from_subs) : "Unlimited");
            if (result.largest.equals("SUBS")) {
                ((TextView)alertView.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView)alertView.findViewById(R.id.subs_limit)).setTextColor (Color.RED);
            }
        }
        if (result.limit_from_rank>0) {
            alertView.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView)alertView.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView)alertView.findViewById(R.id.rank_limit)).setText( result.limit_from_rank<900? Integer.toString(result.limit_from_rank) : "Unlimited");
            if (result.largest.equals("RANK")) {
                ((TextView)alertView.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView)alertView.findViewById(R.id.rank_limit)).setTextColor (Color.RED);
            }
        }




        String s=(billing!=null?
                (nextlevel.get(1)>25?
                        "You can buy 25 more standard save slots through Google Play by clicking on the button below."
                        :"You can upgrade the free 5 standard slots to "+nextlevel.get(1)+" through Google Play by clicking on the button below.")
                        +" Or, you can buy the Unlimited Mechs upgrade to remove all saving limits.":
                (mfc.isOnline()?"Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online."
                        : "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.")
        )+(billing!=null?" Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)":"")
                +"<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";

        upgrade_text2.setText(MFCommon.fromHtml(s));

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Upgrade");
        if (billing != null) {
            if (nextlevel.get(1)<=100)
                dialog.setNegativeButton("Upgrade to " + nextlevel.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        billing.BuyEDITOR_N(GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            dialog.setNeutralButton("Unlimited Mechs", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    billing.BuyEDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        } else
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    public void ShowUpgrade_SHV() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView upgrade_text1,upgrade_text_maxeditor,upgrade_text2;

        if (!MechCommon.SHVLicenseNeeded("mfportable_shv",mfc)) return;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.mecheditor_upgrade, null);

        upgrade_text1=(TextView) alertView.findViewById(R.id.upgrade_text1);
        upgrade_text2=(TextView) alertView.findViewById(R.id.upgrade_text2);
        upgrade_text_maxeditor=(TextView) alertView.findViewById(R.id.upgrade_text_maxeditor);

        upgrade_text1.setText(MFCommon.fromHtml("You need the superheavy/tripod extension to create and modify superheavies and tripods."));
        upgrade_text_maxeditor.setText("");

        String s=(billing!=null?
                "You can buy this upgrade through Google Play by clicking on the button below."+
                " Or, alternatively, you can subscribe to our Elite tier to remove all saving limits and enable this type of units -"+
                " while your subscription is valid.(See launcher's three dot menu, Subscriptions)"
                :
                (mfc.isOnline()?"Google Play In-App Purchase Service is unavailable. To buy upgrade please go online."
                        : "Google Play In-App Purchase Service is unavailable. To buy upgrade please register your Google account on this device.")
        );

        upgrade_text2.setText(MFCommon.fromHtml(s));

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Upgrade");
        if (billing != null) {

            dialog.setNegativeButton("Buy Superheavy/Tripod extension", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    billing.BuySHV();
                    dialog.dismiss();
                }
            });

            dialog.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        } else
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    public void TestCost() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView bvcalctextview;
        String c="";
        double calculatedcost;

        for (int nn=3699;nn<4000;nn++){
            try {
                mech=db.getMech(nn, mff.getFavourites());
                CalculateWeapons();
                mech.GenerateCriticalSheet();
                calculatedcost = mech._cost;
                c += "<br/>Comparing " + mech._name + " " + mech._varnt + " (" + mech._id + ") ";
                MechCommon.CostResult costresult = mc.CalculateCost(db,mech, this);
                if (Math.abs(calculatedcost-costresult.cost)>2) c=c+" <b>Original: "+ NumberFormat.getNumberInstance().format(calculatedcost)+ "  Calculated:"+ NumberFormat.getNumberInstance().format(costresult.cost) +"</b>";
                else c=c+" OK";
            } catch (Exception e) {
                c += "<br/>Error retrieving " + nn+"";
            }
        }

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.bvcalc, null);
        bvcalctextview=(TextView) alertView.findViewById(R.id.bvcalc_text);

        bvcalctextview.setText(MFCommon.fromHtml(c));
        Linkify.addLinks(bvcalctextview,Linkify.ALL);

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Cost Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void GetExternalPictureFile(){
        File dirFile=new File(Environment.getExternalStorageDirectory()+"//DIR//");
        FileDialog fDialog=new FileDialog(this,dirFile);
        fDialog.setFileEndsWith(".jpg");
        fDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) { }
        });
        fDialog.showDialog();

    }

    public void GetPictureFromGallery(){
        if (syncinprogress) return;
        if (!mfc.get_Preference("pref_mflogin")){
            MFCommon.ShowDialog("To use custom images you have to login first","Error",this);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Image upload needs online connection","Error",this);
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            GetPictureActivityResultLauncher.launch(photoPickerIntent);
        }
    }

    public void PictureActivityResult(int resultCode, Intent data){
        if (resultCode==RESULT_OK) {
            if (data==null) {
                MFCommon.NotifyUser("No Picture Selected",this);
            } else {
                try {
                    if ((detailfragment!=null)) {
                        InputStream is = getApplicationContext().getContentResolver().openInputStream(data.getData());
                        Bitmap btmp = BitmapFactory.decodeStream(is);
                        try { if (is != null) is.close(); } catch (IOException ignored) { }
                        if (btmp == null) { MFCommon.NotifyUser("Cannot open picture", this); return; }
                        Bitmap bmp = btmp.copy(Bitmap.Config.ARGB_8888, false);
                        btmp.recycle();
                        bmp = getResizedBitmap(bmp, 300, 300);

                        UploadImage(bmp);
                    }
                } catch (FileNotFoundException e) {
                    MFCommon.NotifyUser("Cannot open picture", this);
                }
            }
        }
    }

    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Scales uniformly by the width ratio, keeping the aspect ratio
        float scaleWidth = ((float) newWidth) / width;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleWidth);

        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled here unless it was returned as the result, so callers
        // must use only the returned bitmap after this returns.
        if (resizedBitmap != bm) bm.recycle();
        return resizedBitmap;
    }


    public byte[] GetPictureOutput() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return stream.toByteArray();
    }

    public void UploadImage(Bitmap bitmap) {
        syncinprogress = true;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        imageid = mfc.get_PreferenceString("pref_userid") + "_" + simpleDateFormat.format(now) + ".jpg";
        MFCommon.UploadImageTask t = new  MFCommon.UploadImageTask(this, bitmap, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                if (!output.contains("OK")) {
                    ShowDialog("Image Upload Failed", "Error");
                } else {
                    detailfragment.filenames.add(imageid.replace(".jpg", ""));
                    ((BaseAdapter) ((Spinner) (detailfragment.myrootview).findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
                    mech.set_picturefile(imageid);
                    SetCustomSpinner((detailfragment.myrootview).findViewById(R.id.picturefile), mech.get_picturefile().replace(".jpg", ""));
                }
                syncinprogress = false;
            }
        });
        t.execute();
    }


    public void ShowExport(int mechid) {
        try {
            MechDetail mh = db.getMech(mechid, mff.getFavourites());
            if (mh != null) {
                ShowExport(mh);
            } else {
                MFCommon.NotifyUser("Export currently unavailable");
            }
        } catch (Exception e) {
            MFCommon.NotifyUser("Export failed", this);
        }
    }

    public void ShowExport(final MechDetail mh) {
        LayoutInflater li = LayoutInflater.from(this);
        final View yourCustomView = li.inflate(R.layout.textoutput, null);
        TextView tv = yourCustomView.findViewById(R.id.textoutput_text);
        tv.setText(mc.GenerateTextOutput(mh).replace("<br/>", "\n").replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " "));
        Linkify.addLinks(tv, Linkify.ALL);
        yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText((mh.get_name() + "_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText());
                clipboard.setPrimaryClip(clip);
            }
        });

        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
        dialogBuilder.setView(yourCustomView);
        dialogBuilder.setTitle("TRO Export");
        dialogBuilder.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mfc.WriteOutputFile((mh.get_name() + "_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), mc.GenerateTextOutput(mh), "html", MFCommon.GetUnitNumFromType("M"));
                dialog.dismiss();

            }
        });
        dialogBuilder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mfc.WriteOutputFile((mh.get_name() + "_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(), "txt", MFCommon.GetUnitNumFromType("M"));
                dialog.dismiss();

            }
        });
        dialogBuilder.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String[] intable = new String[1];
                intable[0] = "mechs_weapons_custom";
                String magicnumber = "";
                try {
                    magicnumber = "mechs";
                    MCrypt mc = new MCrypt();
                    magicnumber = MCrypt.bytesToHex(mc.encrypt(magicnumber));
                    JSONObject jo = DatabaseHandler.CreateJSONExport("mechs_custom", mh._id, intable, "mechs_id");
                    jo.put("magicnumber", magicnumber);
                    mfc.WriteOutputFile((mh.get_name() + "_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), jo.toString(), "json", MFCommon.GetUnitNumFromType("M"));
                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFMechEditor.this);
                }
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    public void ImportMech() {
        if (selectedid != -1) {
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();
            dialogBuilder.setTitle("Discard");
            dialogBuilder.setMessage("What should we do with the currently open mech?");
            dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saved = false;
                    SaveMech();
                    if (!saved) return;
                    CancelEdit();
                    GetMechImport();
                }
            });
            dialogBuilder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    GetMechImport();
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialogBuilder.show();
        } else {
            GetMechImport();
        }

    }

    public void GetMechImport() {
        File mPath = MFCommon.getStoragePath("/Mech Factory/mechs/export/");
        if (mPath != null) {
            FileDialog fileDialog = new FileDialog(this, mPath, ".json");
            fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
                public void fileSelected(File file) {
                    Log.d(getClass().getName(), "selected file " + file.toString());
                    JSONObject jo = MFCommon.ReadJSONFile(file);
                    if (jo != null) {
                        ProcessJSONImport(jo);
                    } else {
                        MFCommon.NotifyUser("JSON Import failed", MFMechEditor.this);
                    }
                }
            });
            fileDialog.showDialog();
        } else {
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory", this);
        }
    }

    public void ProcessJSONImport(JSONObject jo) {
        if (jo != null) {
            MCrypt mc = new MCrypt();
            String magicnumber = "";
            try {
                magicnumber = new String(mc.decrypt(jo.getString("magicnumber")));
            } catch (Exception e) {
            }
            try {
                if (magicnumber.substring(0, 5).contains("mechs")) {
                    jo.remove("magicnumber");
                } else {
                    MFCommon.NotifyUser("Input file invalid", this);
                    return;
                }
            } catch (Exception e) {
                MFCommon.NotifyUser("No magic in this file", this);
                return;
            }

            try {
                MechDetail mh = DatabaseHandler.ImportCustomMechFromJSON(jo, "mechs_custom");
                if (mh != null) {
                    OpenNewMech(-2, 999, mh);
                } else {
                    MFCommon.NotifyUser("Invalid File", this);
                }
            } catch (Exception e) {
                MFCommon.NotifyUser("JSON Import failed", this);
            }
        }
    }

    public void PrintSummaries(LinearLayout myrootview) {
        if (myrootview == null) {
            return;
        }
        String errormessage = GetMechEditStatus().message;
        SetTextField(myrootview.findViewById(R.id.summary_status), errormessage);
        if (!errormessage.equals("OK")) {
            ((TextView) myrootview.findViewById(R.id.summary_status)).setTextColor(Color.RED);
        } else {
            ((TextView) myrootview.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
        }
        SetTextField(myrootview.findViewById(R.id.summary_bv1), Integer.toString(mech.get_bv()));
        SetTextField(myrootview.findViewById(R.id.summary_bv2), Integer.toString(mech.get_bv2()));

        SetTextField(myrootview.findViewById(R.id.summary_tons), dc.format(mech.getFreetons()) + "t");
        SetTextField(myrootview.findViewById(R.id.summary_crits), Integer.toString(mech.getFreecrits()));
        SetTextField(myrootview.findViewById(R.id.summary_crits_label), "Crits left");
    }

    public void OpenProblemList() {
        if (!GetMechEditStatus().message.contains("OK")) {
            LayoutInflater li = LayoutInflater.from(this);
            final View yourCustomView = li.inflate(R.layout.notice, null);
            TextView tv = yourCustomView.findViewById(R.id.notice_text);
            String output = "<b>Detected problems</b>";
            for (String error : editstatus) {
                output += "<br/><br/>" + error;
            }
            tv.setText(MFCommon.fromHtml(output));
            Linkify.addLinks(tv, Linkify.ALL);
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
            dialogBuilder.setView(yourCustomView);
            dialogBuilder.setTitle("Design Status");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }
    }


    public void AddQuirk(){
        final List<DesignQuirk> allquirks=DesignQuirk.getDesignQuirks("M", mech._utype, mech.design_quirks);
        String[] quirknames=new java.lang.String[allquirks.size()];
        for(int a=0;a<allquirks.size(); a++){
            String qpref="";
            if(allquirks.get(a).qtype>0){
                qpref="+";
            }else{
                qpref="-";
            }
            qpref=" ("+qpref+allquirks.get(a).value+")";
            quirknames[a]=allquirks.get(a).quirk+qpref;
        }
        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
        dialogBuilder.setTitle("Select Quirk");
        dialogBuilder.setItems(quirknames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mech.design_quirks.add(allquirks.get(which));
                mech._design_quirks=DesignQuirk.RepackDesignQuirks(mech.design_quirks);
                detailfragment.RefreshQuirks();
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    public void CloseUnit(int section) {
    }

    public void PrintMechAdhoc() {
        if (mfc.CheckAdHocPDFRights("M")) {
            JSONObject data = MechCommon.GetJSONExport(mech);
            String mechstr = data.toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            String fn = sdf.format(new Date());
            String unitname = mech._name.replace(" ", "_") + "_" + mech._varnt.replace(" ", "_") + "_" + fn;
            int overlayalign = -1000;
            int themealign = -1000;
            String overlaystr = "";
            int secondary = -1;
            mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("M"), unitname, overlayalign, themealign, overlaystr, secondary, mechstr);
            mfc.DontShowSampleWarning();
        }else{
            MFCommon.ShowDialog("On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks", "warning",this);
        }
    }

    private class CustomMechFluffRefreshTask extends AsyncTask2<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = ProgressDialog2.show(MFMechEditor.this, "", "Getting data from server...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String syncres = "OK";
            try {
                MCrypt mc = new MCrypt();
                String payload = "MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mc.md5(mfc.get_PreferenceString("pref_mfpassword"));
                payload = MCrypt.bytesToHex(mc.encrypt(payload));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair("mylogin", payload));
                String mode = "R";
                nameValuePairs.add(new BasicNameValuePair("mode", mode));
                String utype = "0";
                nameValuePairs.add(new BasicNameValuePair("utype", utype));
                String result = MFCommon.postData(MFCommon.CUSTOM_MECH_FLUFF_WS, nameValuePairs);
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFMechEditor.CustomMechFluffRefreshTask", "Payload posted");
                }
                db.HandleCustomMechFluffSyncResult(result);
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFMechEditor.CustomMechFluffRefreshTask", "Sync Result Handled");
                }
            } catch (Exception e) {
                syncres = "err";
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFMechEditor.CustomMechFluffRefreshTask", "Sync exception " + e.toString());
                }
            }
            return syncres;
        }

        @Override
        protected void onPostExecute(String output) {
            if (isFinishing()) return;
            if (user_ttl == 99) {
                MFCommon.writeLog("MFMechEditor.CustomMechFluffRefreshTask", "Sync Result:" + output);
            }
            browsefragment.allmechs.clear();
            tempmechs = db.getMechs(0, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false,dontshowinvalid,false);
            browsefragment.allmechs.addAll(tempmechs);
            browsefragment.sa2.notifyDataSetChanged();
            if (user_ttl == 99) {
                MFCommon.writeLog("MFMechEditor.CustomMechFluffRefreshTask", "Browser refreshed");
            }
            progressDialog.dismiss();

            if (output.contains("err")) {
                try {
                    MFCommon.NotifyUser("Custom Mech Fluff Syncronizaton Failed", MFMechEditor.this);
                } catch (Exception e) {
                }
            }

            syncinprogress = false;
            if (selectedid > 0) {
                OpenNewMech(selectedid, -1,null);
            }
            browsefragment.SetMessageBar();
            if(detailfragment!=null) {
                detailfragment.RefreshPictures();
            }
        }
    }

}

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

/**
 * Editor activity with four pager pages. Its state survives recreation through
 * SavedInstanceFragment, not the system Bundle.
 */
@SuppressLint({"WorldReadableFiles", "DefaultLocale"})
public class MFMechEditor extends AppCompatActivity {

	//common
	int pagecnt;
	ViewPager2 mViewPager;
	SectionsPagerAdapter mSectionsPagerAdapter;
	public static DatabaseHandler db;
	final DecimalFormat dc = MFCommon.dc;
	MFCommon mfc;
	MechCommon mc;
	MFBilling billing;
	MFSync sync;
	public MFFavourites mff;
	int user_ttl;

	//fragment handling
	boolean browsefragment_active = false;
	boolean detailfragment_active = false;
	boolean battletechfragment_active = false;
	boolean criticalfragment_active = false;
	int trycounter = 0;

	// Actionmode
	ActionMode mActionMode = null;
	public MechRecord actionmoderecord;
	int actionmodepos = -1;

	// UI
	ActionBar bar;
	private ProgressDialog2 progressDialog;

	// Other
	Activity activ = null;

	//weapons
	List<Integer> ENERGY_WPN = null;
	List<Integer> BALLISTIC_WPN = null;
	List<Integer> MISSILE_WPN = null;
	List<Integer> MISSILE_WPN_ALL = null;
	List<Integer> MELEE_WPN = null;
	List<Integer> ALL_WPN = null;
	List<Integer> REAR_EQS = null;
	List<MechRecord> tempmechs;
	boolean syncinprogress = false;

	//unit to collect
	String unitname;
	String unittype;
	int unitid;

	//fragments
	MechEditorBrowseFragment browsefragment;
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

	int constraint = 0;
	int requestid = -1;
	int positionselected = 0;
	public static final int MAX_AMMO_THRESHOLD = 50;
	public static final int MAX_WEAPON_THRESHOLD = 50;

	//editing
	boolean editmode = false;
	boolean removecomparmor = false;
	final boolean blockremove = false;

	//values
	public static final int PICK_PICTURE = 31531;
	boolean havearmorcomps = false;
	boolean dontshowinvalid = false;

	//current mech
	MechDetail mech = null;
	String bvcalctxt = "";
	String costcalctxt = "";
	boolean backpressed = false;
	boolean fulleditor = false;

	//config options
	boolean recalcbvonthefly = true;
	boolean shownonweapons = false;
	boolean splitstolegsonquads = false;
	boolean pref_enviro_sealing = false;
	boolean pref_allowomnimount = false;

	//pick image
	Bitmap bitmap = null;
	String imageid = "";

	//timestamps
	Long ts_changespinners = 0L;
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

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Restores from the data popped from SavedInstanceFragment, because
            // onSaveInstanceState clears the Bundle it hands back; any failure is swallowed and
            // leaves default state.
            Bundle oldstate = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            super.onRestoreInstanceState(oldstate);
        } catch (Exception ignored) {
        }
    }

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);
		DatabaseHandler.setDBLoc(this);
		setContentView(R.layout.activity_mfmecheditor);
		if(user_ttl==99)
			MFCommon.writeLog("MFMechEditor", "DB Check");

		//fragment manager
		FragmentManager fm = getSupportFragmentManager();

		//saved instance
		if(savedInstanceState==null){
			// A null incoming Bundle falls back to the pushed copy, and it is taken with popData,
			// so only one popData call receives it.
			Bundle b = SavedInstanceFragment.getInstance(fm).popData();
			savedInstanceState=b;
		}

		//common libs initialize
		//...display
		Display screen = getWindowManager().getDefaultDisplay();
		mfc = new MFCommon(this,screen);
		// user_ttl 99 turns on the writeLog trace lines throughout this activity.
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
			// A failed read also falls back to "TM", so only an explicit false selects "BMR".
			if(MFCommon.get_Preference("pref_physrules", this)) {
				((MechCommon) mc).physrounding="TM";
			} else {
				((MechCommon) mc).physrounding="BMR";
			}
		} catch (Exception ex){
			((MechCommon) mc).physrounding="TM";
		}
		//....other prefs
		try {
			// Each preference is read in its own try so that one failure defaults only that value.
			// Note the fallbacks: colorcodes and hidecustoms become true, and pref_showeqpictures
			// becomes false even though its field starts true.
			editorrules = (boolean) MFCommon.get_Preference("pref_editorrules", this);
		} catch (Exception ex){
			editorrules = false;
		}
		try {
			dontresetcount =  (boolean) MFCommon.get_Preference("pref_dontresetcount", this);
		} catch (Exception ex){
			dontresetcount = false;
		}
		try {
			copyoverview = (boolean) MFCommon.get_Preference("pref_copyoverview", this);
		} catch (Exception ex){
			copyoverview = false;
		}
		try {
			colorcodes = (boolean) MFCommon.get_Preference("pref_colorcodes", this);
		} catch (Exception ex){
			colorcodes = true;
		}
		try {
			hidecustoms = (boolean) MFCommon.get_Preference("pref_hidecustomweapons", this);
		} catch (Exception ex){
			hidecustoms = true;
		}
		try {
			splitstolegsonquads = (boolean) MFCommon.get_Preference("pref_allowsplitstolegsforquads", this);
		} catch (Exception ex){
			splitstolegsonquads = false;
		}
		try {
			pref_enviro_sealing = (boolean) MFCommon.get_Preference("pref_enviro_sealing", this);
		} catch (Exception ex){
			pref_enviro_sealing = false;
		}
		try {
			pref_allowomnimount = (boolean) MFCommon.get_Preference("pref_allowomnimount", this);
		} catch (Exception ex){
			pref_allowomnimount = false;
		}
		try {
			pref_showeqpictures = (boolean) MFCommon.get_Preference("pref_showeqpictures", this);
		} catch (Exception ex){
			pref_showeqpictures = false;
		}
		//start actual initialization
		syncinprogress = false;

		//full editor for higher user levels only
		if(mfc.user_ttl>500) fulleditor=true;
		else fulleditor=false;
		dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
		// On first run the defaults are written before they are read below. The firstrun flag is
		// set only in onResume, after the help card has been shown.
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
			try{
				if(user_ttl==99)
					MFCommon.writeLog("MFMechEditor", "First start, settings constraints");
				Intent i = getIntent();
				// The constraint extra must be a numeric string; if it is absent or not a number,
				// the catch below applies all defaults.
				constraint = Integer.parseInt(i.getStringExtra("hu.cylevik.mfportable.constraint"));
				// A missing requestid extra throws here, and the catch then resets constraint to 0
				// even if it parsed. An empty string gives -1, and -100 is also mapped to -1.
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
		// The layout's pager tag must be a String naming the screen variant, or this cast throws.
		screenorientation = (String)mViewPager.getTag();
		// A limit of 4 with four pages keeps every page alive, so the fragment fields stay
		// attached while the user swipes.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		if(user_ttl==99)
			MFCommon.writeLog("MFMechEditor", "Pager adapters are set");

		//billings
		try{
			// billing stays null if its constructor throws, so every use must allow for null.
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
			addMenuProvider(new MenuProvider() {

				@Override
				public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

					// Clearing first keeps items from doubling when the menu is recreated.
					menu.clear();
					CreateOptionsMenu(menu);

				}
				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
					// Handle the selected menu item
					OptionsItemSelected(menuItem);
					// Returns false whatever OptionsItemSelected did, so the selection is never
					// marked as consumed here.
					return false;
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}

		// registerForActivityResult must be called before the activity is started, hence its place
		// in onCreate. Only RESULT_OK is forwarded, and cancelled picks are dropped.
		GetPictureActivityResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if(result.getResultCode() == Activity.RESULT_OK) {
							Intent data = result.getData();
							PictureActivityResult(result.getResultCode(), data);
						}
					}
				});

	}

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
			// The system Bundle is emptied after its clone is pushed to SavedInstanceFragment, so
			// restored state comes only from that pushed copy, never from the Bundle itself.
			savedInstanceState.clear();
		} catch (Exception ignored){
		}
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onResume(){
		super.onResume();
		// The shared static context is pointed at this activity each time it comes to the
		// foreground.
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
		   	// loadcomplete is false while fragments refresh and activate. It is true only around
		   	// RefreshViews and after the last step; keep that pattern when adding steps.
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
			mViewPager.setCurrentItem(1);
			loadcomplete = true;
		}
	}

	public boolean CreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.mfmecheditor, menu);

		// Check and disable upgrade
		MenuItem ITEM_Benchmark = menu.findItem(R.id.action_benchmark);
		MenuItem ITEM_Upgrade = menu.findItem(R.id.action_upgrade);
		// Benchmark shows from level 220; Upgrade hides above 200 or with the unlimited
		// preference, so levels 201 to 219 see neither.
		if(mfc.user_ttl<220) ITEM_Benchmark.setVisible(false);
		if(mfc.user_ttl>200 || (boolean) MFCommon.get_Preference("mfportable_editorunlimited", this)) ITEM_Upgrade.setVisible(false);

	    return true;
	}

	@Override
	public void onBackPressed() {
		// Back first returns to page 0; only a back press on page 0 leaves the activity.
		if(mViewPager.getCurrentItem()!=0){
			mViewPager.setCurrentItem(0);
		} else {
			super.onBackPressed();
		}
	}

	//touch event, when touched on background hide keyboard
	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {

	    // A tap outside the focused EditText drops focus and hides the keyboard. The event is
	    // still dispatched, so the tapped view receives it too.
	    if ( ev.getAction() == MotionEvent.ACTION_DOWN ) {
	        View v = getCurrentFocus();
	        if ( v instanceof EditText ) {
	            Rect outRect = new Rect();
	            v.getGlobalVisibleRect( outRect );
	            // Raw screen coordinates are compared with the field's global visible rectangle.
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
		    try{
		    // Inflate a menu resource providing context menu items
		    MenuInflater inflater = mode.getMenuInflater();
		    // actionmoderecord must be set before startActionMode. If this throws, the menu is not
		    // inflated, but the mode still shows because true is returned.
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
            switch (item.getItemId()) {
                case R.id.action_delete:
                    DeleteMech(actionmoderecord.get_fullname(), actionmoderecord.get_id(), actionmodepos);
                    return true;
                case R.id.action_createcopy:
                    // Copy passes -2 as the first argument, where edit passes the record id.
                    OpenMech(-2, actionmoderecord.get_id());
                    return true;
                case R.id.action_edit:
                    OpenMech(actionmoderecord.get_id(), 0);
                    return true;
                case R.id.action_share:
                    // Ids of 10000000 and up are designs not yet synced; sharing and the sim are
                    // refused for them.
                    if(actionmoderecord.get_id()>=10000000){
						MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
						return true;
                    }
                    // The shared text is SHARE_MECH followed by the decimal id.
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
                	if(actionmoderecord.get_id()>=10000000) {
						MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", activ);
                		return true;
                	}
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
            // Cleared here so a new action mode can be started.
            mActionMode = null;
        }
    };

}

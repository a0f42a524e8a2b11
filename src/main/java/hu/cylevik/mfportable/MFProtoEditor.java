/*
 * Runs the ProtoMech design editor as a three-page pager: a browse list of custom designs, an
 * overview page and a detail page, all reading and writing the one MechDetail held in mech.
 * OpenMech and OpenNewMech load, copy or create that design. The fragments' edit events (the
 * On…Change methods) then call SaveData to copy the pages into mech and RefreshViews to recompute
 * the derived stats. RefreshViews runs the Calculate… steps in a fixed order and then refreshes
 * battle value, summaries and the AS card, with the loadcomplete flag cleared around the fragment
 * writeback and refresh calls. SaveMech checks text lengths and rules status before writing to the
 * database; other paths handle deletion, server resync, image upload, JSON export and import, and
 * the slot purchase dialog.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.viewpager2.widget.ViewPager2;
import java.text.DecimalFormat;
import java.util.List;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import java.util.ArrayList;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import java.util.Map;
import java.util.Arrays;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import java.io.File;
import java.text.NumberFormat;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.BaseAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MFProtoEditor extends AppCompatActivity {

	/**
	 * Shared number format taken from MFCommon; used to print masses in status messages and in the
	 * equipment quantity dialog labels.
	 */
	final DecimalFormat dc = MFCommon.dc;
	MFCommon mfc;
	public MFFavourites mff;
	MFSync sync;
	MFBilling billing;
    /**
     * Scratch list filled from the database by the refresh callbacks and then copied into
     * browsefragment.allmechs.
     */
    List<MechRecord> tempmechs;
	/**
	 * HTML error texts rebuilt on every GetProtoEditStatus call; OpenProblemList reads it only
	 * after calling GetProtoEditStatus, so it is filled by then.
	 */
	List<String> editstatus;
	/**
	 * OpenMech keeps rescheduling itself until all three of these are true; the shown code only
	 * reads them.
	 */
	boolean browsefragment_active=false,detailfragment_active=false,battletechfragment_active=false;
	ProtoEditorBrowseFragment browsefragment;
	ProtoEditorFragment detailfragment;
	ProtoEditorBattletechFragment battletechfragment;
	
	/**
	 * HTML warning texts, rebuilt alongside editstatus by GetProtoEditStatus.
	 */
	List<String> warnings;
	/**
	 * Counts deferred OpenMech retries; when it reaches MFCommon.WAIT_TRIES the user gets a fatal
	 * initialization message instead of another retry.
	 */
	int trycounter=0;
	private ProgressDialog2 progressDialog;	
	/**
	 * Non-null while a context action mode is showing; mechlistOptionClick ignores taps until
	 * onDestroyActionMode sets it back to null.
	 */
	ActionMode mActionMode = null;
	/**
	 * Browse-list record the action mode works on, captured by StartActionMode from the tapped
	 * position.
	 */
	public MechRecord actionmoderecord;
	/**
	 * Position in browsefragment.allmechs of actionmoderecord; DeleteMech uses it to drop the row
	 * after a successful delete.
	 */
	int actionmodepos=-1;
	/**
	 * Context for the warning dialogs shown from the action mode callback; set to this activity in
	 * StartActionMode.
	 */
	Activity activ=null;
	
	/**
	 * Weapon id lists per category, loaded lazily by ReloadWpnCatalogs; ALL_WPN is the four others
	 * concatenated.
	 */
	List<Integer> ENERGY_WPN=null,BALLISTIC_WPN=null,MISSILE_WPN=null,MELEE_WPN=null,ALL_WPN=null;
	
	/**
	 * True while a server or upload task runs; SaveMech, GetCustomMechFluffs and
	 * GetPictureFromGallery return early while it is set.
	 */
	boolean syncinprogress=false;
	/**
	 * Overwritten in onCreate with the string tag of the pager view.
	 */
	String screenorientation="normal-port",unittype,unitname;
	public static final int MAX_WEAPON_THRESHOLD=10;
	public static final int MAX_AMMO_THRESHOLD=1000;
	int unitid;
	
	/**
	 * -1 means no design open, -2 a new or copied design not yet saved, and a positive value the
	 * database id of the open design; SaveMech replaces it with the id returned by the database.
	 */
	int selectedid=-1,pagecnt;
	/**
	 * SaveMech sets saved to true only after a successful database write, so the discard dialogs
	 * clear it first and test it afterwards. loadcomplete gates the fragment writeback and BV
	 * blocks in RefreshViews and the weapon purges in the On…Change handlers.
	 */
	boolean saved=true,loadcomplete=false,loadinprogress=false,editorrules=false,dontresetcount=false, copyoverview=false,colorcodes=false,hidecustoms=false;
	/**
	 * constraint and requestid come from the launching intent's string extras, or from the saved
	 * state on restore.
	 */
	int constraint=0,user_ttl,requestid=-1;
	int positionselected=0;
	/**
	 * editmode is true while a design is loaded into the pages; SaveMech does nothing when it is
	 * false.
	 */
	boolean editmode=false,removecomparmor=false,havearmorcomps=false,dontshowinvalid=false;
	final boolean blockremove=false;
	/**
	 * Static database handle, replaced by each CreateDB call.
	 */
	public static DatabaseHandler db;
	/**
	 * The design being edited; onCreate puts a placeholder object here so early callers find a
	 * non-null design before one is opened.
	 */
	MechDetail mech=null;
	/**
	 * HTML explanation texts filled by ReCalcBV and shown by OpenBVCalc and OpenCostCalc.
	 */
	String bvcalctxt="",costcalctxt="";
	/**
	 * When recalcbvonthefly is false, RefreshViews skips BV and cost, and only forced ReCalcBV
	 * calls (saving, the calculation dialogs) compute them. fulleditor is set when user_ttl
	 * exceeds 500.
	 */
	boolean backpressed=false,fulleditor=false,recalcbvonthefly=true,shownonweapons=false;
	/**
	 * Released and cleared by OpenNewMech before another design is loaded.
	 */
	Bitmap bitmap=null;
	/**
	 * Millisecond timings shown by OpenBenchmark; RefreshViews zeroes its own set at the start of
	 * each run and fills them as its steps finish.
	 */
	Long ts_changespinners=0L,ts_battletechwriteback=0L,ts_changemovement=0L,ts_setcontrolvisibility=0L,ts_calculateinternalstats=0L,ts_calculateenginestats=0L,
			ts_calculatemovement=0L,ts_calculateheatsinks=0L,ts_calculatearmor=0L,ts_calculatestructure=0L,ts_calculatetarcomp=0L,ts_calculateweapons=0L,ts_calculatefactors1=0L,
			ts_calculatefactors2=0L,ts_calculateusedtons=0L,ts_criticalrefreshdetail=0L,ts_criticalcheckdroptargets=0L,ts_battletechchangearmormass=0L,
			ts_battletechrefreshdetail=0L,ts_printsummaries=0L,ts_recalcbv=0L,ts_all=0L,ts_critsheet=0L,ts_filllocation=0L,ts_distro=0L,ts_ascard=0L;
	
	public static final int PICK_PICTURE = 31531;
	/**
	 * Registered in onCreate and launched by GetPictureFromGallery; its callback passes RESULT_OK
	 * results to PictureActivityResult.
	 */
	ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
	/**
	 * Upload file name built by UploadImage and read back by its completion callback.
	 */
	String imageid="";

	// Context menu shown for a long-pressed design in the browse list
	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Any exception here, such as a null actionmoderecord, leaves the menu empty, but the
			// mode is still created because true is returned.
			try{
				MenuInflater inflater = mode.getMenuInflater();
				// The title is the record's name and variant separated by a space.
				mode.setTitle(actionmoderecord._name+" "+actionmoderecord._varnt);
				inflater.inflate(R.menu.mfbaedit_context, menu);
			}catch(Exception ex){}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch(item.getItemId()){
				case R.id.action_createcopy:
					// -2 asks OpenNewMech for a copy, with this record's id as the template id.
					OpenMech(-2, actionmoderecord.get_id());
					return true;
				case R.id.action_delete:
					DeleteMech(actionmoderecord.get_fullname(), actionmoderecord.get_id(), actionmodepos);
					return true;
				case R.id.action_edit:
					// Template id 0 with a real id takes the open-existing branch of OpenNewMech.
					OpenMech(actionmoderecord.get_id(), 0);
					return true;
				case R.id.action_print:
					PrintMech(actionmoderecord.get_id());
					return true;
				case R.id.action_share:
				{
					// unsynced custom designs have local ids only
					if(actionmoderecord.get_id()>=DatabaseHandler.LOCAL_ID_START){
						MFCommon.ShowDialog("You have to sync your custom designs to enable sharing","Warning",activ);
						return true;
					}
					// The shared text is the MFCommon.SHARE_MECH prefix followed by the numeric
					// design id, which is why local-only ids are refused above.
					String sharetext=MFCommon.SHARE_MECH+actionmoderecord.get_id();
					// A plain-text SEND intent offered through the system chooser.
					Intent intent=new Intent("android.intent.action.SEND");
					intent.setType("text/plain");
					intent.putExtra("android.intent.extra.TEXT", sharetext);
					startActivity(Intent.createChooser(intent, "Share Mech"));
					return true;
				}
				case R.id.action_sim:
				{
					// Same local-id test as sharing: designs with ids from
					// DatabaseHandler.LOCAL_ID_START upward are refused.
					if(actionmoderecord.get_id()>=DatabaseHandler.LOCAL_ID_START){
						MFCommon.ShowDialog("You have to sync your designs to enable printing","Warning",activ);
						return true;
					}
					Intent intent=new Intent(getApplicationContext(), MFSim.class);
					// Every extra is passed as a string; the receiving activity gets the design id
					// both as selectedid and as requestid.
					intent.putExtra("hu.cylevik.mfportable.constraint", "0");
					intent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(actionmoderecord.get_id()));
					intent.putExtra("hu.cylevik.mfportable.selectedmechname", actionmoderecord.get_name()+" "+actionmoderecord.get_varnt());
					intent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(actionmoderecord.get_id()));
					// CLEAR_TOP reuses an existing MFSim instance on the back stack by clearing
					// the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}
				case R.id.action_textformat:
					ShowExport(actionmoderecord.get_id());
					return true;
				default:
					return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the field lets mechlistOptionClick start a new action mode.
			mActionMode=null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The menu is fixed once created, so nothing needs to be refreshed here.
			return false;
		}
	};
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try{
			// The system bundle was emptied by onSaveInstanceState, so the parked copy in
			// SavedInstanceFragment is restored instead; any exception, such as nothing being
			// parked, is ignored.
			super.onRestoreInstanceState(SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData());			
		}catch(Exception ex){ 
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hints the runtime to collect garbage before the heavy editor setup.
		System.gc();
		super.onCreate(savedInstanceState);
		// Sets the database location before CreateDB builds a DatabaseHandler below.
		DatabaseHandler.setDBLoc(this);
		setContentView(R.layout.activity_mfprotoeditor);
		
		// onSaveInstanceState clears the bundle it hands to the system, so an empty or null bundle
		// means the real state, if any, sits in SavedInstanceFragment.
		if(savedInstanceState==null || savedInstanceState.isEmpty())
		{
			// popData can return null; then the activity follows the first-start path below.
			savedInstanceState=SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();	
			// The fragment manager's own state went with the cleared bundle, so the parked
			// fragment references name fragments that no longer exist; the pager makes new ones.
			if (savedInstanceState!=null)
			{
				savedInstanceState.remove(ProtoEditorBrowseFragment.class.getName());
				savedInstanceState.remove(ProtoEditorFragment.class.getName());
				savedInstanceState.remove(ProtoEditorBattletechFragment.class.getName());
			}
		}
		Display display = getWindowManager().getDefaultDisplay();
		// user_ttl is copied from MFCommon; the value 99 turns on the writeLog traces used
		// throughout this class.
		mfc = new MFCommon(this,display);user_ttl=mfc.user_ttl;
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","MFProtoEditor starts, MFCommon initialized");
		mff=new MFFavourites(this,display);
		// Throws Error when the database cannot be created, stopping the activity.
		CreateDB();			
				
		// The rounding mode below is stored on this object, so it has to exist first.
		mc=new ProtoCommon();
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Common libraries initialized");
				
		try{
			// Preference true gives "TM", false gives "BMR", and a failing read falls back to
			// "TM".
			if(MFCommon.get_Preference("pref_physrules",this)){mc.physrounding="TM";}
			else{mc.physrounding="BMR";}					
		}catch(Exception ex){mc.physrounding="TM";}
		
		// Failed preference reads fall back to false for editorrules, dontresetcount and
		// copyoverview, and to true for colorcodes and hidecustoms.
		try{ editorrules=MFCommon.get_Preference("pref_editorrules",this);}
		catch(Exception ex){editorrules=false;}
		
		try{ dontresetcount=MFCommon.get_Preference("pref_dontresetcount",this);}
		catch(Exception ex){dontresetcount=false;}
		
		try{ copyoverview=MFCommon.get_Preference("pref_copyoverview",this);}
		catch(Exception ex){copyoverview=false;}
		
		try{ colorcodes=MFCommon.get_Preference("pref_colorcodes",this);}
		catch(Exception ex){colorcodes=true;}
		
		try{ hidecustoms=MFCommon.get_Preference("pref_hidecustomweapons",this);}
		catch(Exception ex){hidecustoms=true;}
				
		syncinprogress=false;
		
		// user_ttl values above 500 select the full editor.
		if(mfc.user_ttl>500)
		{
			fulleditor=true;		
		}
		else
		{
			fulleditor=false;		
		}	
		dontshowinvalid=mfc.get_Preference("pref_dontshowinvalid");
		// Before the first editor run these three defaults are stored; the firstrun flag itself is
		// set later in onResume, after the help card is shown.
		if(!mfc.get_Preference("firstrun_mecheditor"))
		{
			MFCommon.set_Preference("pref_recalcbvonthefly", true,this);
			MFCommon.set_Preference("pref_shownonweapons", false,this);
			MFCommon.set_Preference("pref_balance_armor",true,this);		
			
		}
		// Read after the first-run defaults are written, so on a first run BV is recalculated on
		// the fly and non-weapons are hidden.
		recalcbvonthefly= MFCommon.get_Preference("pref_recalcbvonthefly",this);		
		shownonweapons= MFCommon.get_Preference("pref_shownonweapons",this);
		
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","DB Check");		
		
		
		mech =new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")),2);
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Dummy mech object created");
		
		MFCommon.ShowAds_new(this);
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Ads initialized");	
				
		// A null bundle means a fresh start: the constraint and request id are read from the
		// intent's string extras.
		if (savedInstanceState == null) 
		{
			try{
				if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","First start, settings constraints");	
				final Intent intent = getIntent();
				constraint=Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
				
				// An empty requestid extra and the value -100 both become -1.
				if(intent.getStringExtra("hu.cylevik.mfportable.requestid").length()>0){
					requestid=Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
					if(requestid==-100){requestid=-1;}
				}
				else{requestid=-1;}					
			}
			catch(Exception ex)
			{
				// Any parse failure or missing extra (a null string throws here) resets all the
				// selection fields to their defaults.
				if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Exception, no constraints");	
				constraint=0;
				requestid=-1;
				pagecnt=3;
				selectedid=-1;
				positionselected=0;
			}
		}
		else 
		{
			// Values come back from the keys written by onSaveInstanceState; positionselected is
			// not written there, so it reads as 0.
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Returning from saved instance, setting constraints");
			selectedid =savedInstanceState.getInt("selectedid");
			mech=(MechDetail)savedInstanceState.getSerializable("mech");
			pagecnt=savedInstanceState.getInt("pagecnt");
			positionselected=savedInstanceState.getInt("positionselected");
			constraint=savedInstanceState.getInt("constraint");		
			
			// When the state came from SavedInstanceFragment these keys were removed above, so
			// getFragment finds no entry and the pager adapter creates the fragments instead.
			browsefragment =(ProtoEditorBrowseFragment)getSupportFragmentManager().getFragment(savedInstanceState, ProtoEditorBrowseFragment.class.getName());
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Browse fragment created");			
			
			detailfragment =(ProtoEditorFragment)getSupportFragmentManager().getFragment(savedInstanceState, ProtoEditorFragment.class.getName());					
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Detail fragment created");					
			
			battletechfragment=(ProtoEditorBattletechFragment)getSupportFragmentManager().getFragment(savedInstanceState, ProtoEditorBattletechFragment.class.getName());					
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Battletech fragment created");	
			
			// The weapon id lists live in fields of the new activity instance, so they are fetched
			// again.
			ReloadWpnCatalogs();
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Reloading weapon catalogs");			
		}
		// The page count is fixed at 3 whatever was restored.
		pagecnt=3;

		// The adapter creates the fragments on demand in createFragment, which is where the three
		// fragment fields get assigned.
		mSectionsPagerAdapter = new SectionsPagerAdapter(this);
		mViewPager = (ViewPager2) findViewById(R.id.pager);
		screenorientation=(String)mViewPager.getTag();
		// With three pages and an offscreen limit of 3, all three fragments stay created while the
		// user is on any one page, so the activity can call into all of them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// The notice banner stays visible until OpenNotice stores the mfprotoeditor_notice
		// preference.
		if(!mfc.get_Preference("mfprotoeditor_notice")){findViewById(R.id.notice).setVisibility(View.VISIBLE);}
		findViewById(R.id.notice).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {OpenNotice();}});
        if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Pager adapters are set");
		try{
			// billing stays null if its constructor throws; ShowUpgrade then offers no purchase
			// buttons.
			billing=new MFBilling(this,0);
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Billings set");			
		}catch(Exception ex){billing=null;if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Exception, billing is null");};
		sync=new MFSync(db,mfc,this);
        try
        {
            // The provider clears and rebuilds the menu through CreateOptionsMenu and forwards
            // clicks to OptionsItemSelected, always reporting them as unhandled.
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    menu.clear();
                    CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    return false;
                }
            });
        }catch (Exception ex){ex.printStackTrace();}

        // The launcher has to be registered during onCreate; only RESULT_OK results reach
        // PictureActivityResult.
        GetPictureActivityResultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK)
                {
                    Intent intent = result.getData();
                    PictureActivityResult(result.getResultCode(), intent);
                }
            }
        });
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The overview page's typed texts go into the design, so the refresh on resume (or after
		// a turn) shows them again.
		if(selectedid != -1 && battletechfragment!= null && mech != null) detailfragment.WriteBack();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState){
		// After super runs, the editor state and fragment references are added, a clone is parked
		// in SavedInstanceFragment and the system bundle is cleared, so only the parked copy
		// carries the state.
		super.onSaveInstanceState(savedState);
		try{	            	
			savedState.putSerializable("mech",mech);
			savedState.putInt("selectedid",selectedid);
			savedState.putInt("pagecnt",pagecnt);	
			savedState.putInt("constraint",constraint);
			// putFragment throws when a fragment is not attached to this manager; the catch then
			// skips the push and the clear, leaving the keys written so far in the system bundle.
			getSupportFragmentManager().putFragment(savedState, ProtoEditorBrowseFragment.class.getName(), browsefragment);
			getSupportFragmentManager().putFragment(savedState, ProtoEditorFragment.class.getName(), detailfragment);			
			getSupportFragmentManager().putFragment(savedState, ProtoEditorBattletechFragment.class.getName(), battletechfragment);			
			SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle)savedState.clone());
			savedState.clear();
		}catch(Exception ex){}	      	
	} 

	@Override
	public void onResume()
	{				
		super.onResume();
		// Points MFCommon's shared static context at this activity each time it returns to the
		// foreground.
		MFCommon.ctx=this;	
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","MFProtoEditor onResume starts");
		// First editor run: the browse help card is shown once, then the flag stops it from
		// showing again.
		if(!mfc.get_Preference("firstrun_mecheditor")){
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Firstrun, trying to show help card");
			ShowHelp_ProtoEditor(0);
			mfc.set_Preference("firstrun_mecheditor",true);
		}
			
		// Reloads the open design into the pages: loadcomplete is false while the pages are
		// configured, true for RefreshViews so its writeback and BV blocks run, false again while
		// the editors activate, and true at the end.
		if(selectedid != -1 && battletechfragment!= null && mech != null)
		{
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Opening specific protomech");
			loadcomplete=false;
			detailfragment.RefreshDetail();detailfragment.ConfigChange();
			battletechfragment.SetConfig();
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Detailfragment refreshdetail, configchange and battletechfragment setconfig are set");
			loadcomplete=true;
			RefreshViews();
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Views are refreshed");
			loadcomplete=false;
			editmode=true;
			detailfragment.ActivateEditor();
			battletechfragment.ActivateEditor();
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Fragments activateeditor is called");
			// Opens the overview page.
			mViewPager.setCurrentItem(1);
			loadcomplete=true;
		}					
	}	

	
	public boolean CreateOptionsMenu(Menu menu) {
		// Builds the options menu: the benchmark item is hidden below user_ttl 220, and the
		// upgrade item is hidden above 200 or once the unlimited ProtoMech purchase is recorded.
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mfbaeditor, menu);
		
		MenuItem temp =menu.findItem(R.id.action_benchmark);
		MenuItem temp2=menu.findItem(R.id.action_upgrade);		
		
		if(mfc.user_ttl<220)temp.setVisible(false);
		
		if(mfc.user_ttl>200 || MFCommon.get_Preference("mfportable_peditorunlimited",this))temp2.setVisible(false);
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back first returns to the browse page; only on page 0 does it leave the activity.
		if(mViewPager.getCurrentItem()!=0)
		{			
			mViewPager.setCurrentItem(0);
		}
		else
		{
			super.onBackPressed();
		}
		
	}
	
	public void ShowHelp_ProtoEditor(int page)
	{		
		int []resources;
		// The page number selects the help images: 1 the overview page, 2 the detail page,
		// anything else the browse page, matching the pager index passed from the help menu item.
		switch(page)
		{
		case 1:
			resources= new int[]{					
					R.drawable.help_protoeditor_overview_1,				
					};
			break;
		case 2:
			resources= new int[]{					
					R.drawable.help_protoeditor_detail_1,
					R.drawable.help_protoeditor_detail_2,				
					};
			break;
		default:
			resources= new int[]{					
					R.drawable.help_protoeditor_browse_1,					
					};
		}
		HelpDialog_slider helps=new HelpDialog_slider(this, resources);
		helps.setTitle("Quick Help");
		helps.show();
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor.ShowHelp","Help displayed");
	}
	
	public void CreateDB()
	{
		// Replaces the static handle on every call.
		db=new DatabaseHandler(this);
		try{
			db.createDataBase();
	 	}catch(Exception ex){throw new Error("Unable to create database");}        
	}
	
	public boolean OptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Items without a case here, such as the upgrade and help items, only run their handler;
		// unknown ids do nothing.
		switch(id){
			case R.id.action_settings:
				mfc.OpenSettings(this);
				break;
			case R.id.action_diceroller:
				mfc.ShowDiceRoller(this);
				break;
			case R.id.action_upgrade:
				ShowUpgrade();
				break;
			case R.id.action_about:
				mfc.OpenAbout(this);
				break;
			case R.id.action_quit:
				finish();
				break;

			case R.id.action_help:
				ShowHelp_ProtoEditor(mViewPager.getCurrentItem());
				break;
			case R.id.action_benchmark:
				OpenBenchmark();
				break;
		}	
		// The return value comes from the superclass, not from the switch.
		return super.onOptionsItemSelected(item);
	} 

	ViewPager2 mViewPager;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ProtoCommon mc;

	public void OpenMech(final int mechid, final int templateid) {
		// Scheduled retries can fire after the activity starts finishing, so they stop here.
		if (isFinishing()) return;

		// Until all three fragments report active, the call reschedules itself after
		// MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED ms; each retry counts toward
		// MFCommon.WAIT_TRIES.
		if (!browsefragment_active || !detailfragment_active || !battletechfragment_active) {
			if (++trycounter >= MFCommon.WAIT_TRIES) {
				MFCommon.NotifyUser("FATAL Error PE-00: Editor Initialization Failed. Please contact support if this error persists");
				return;
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					OpenMech(mechid, templateid);
				}
			}, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
			return;
		}

		// With a design already open, the user chooses Save, Discard or Cancel before the new one
		// replaces it.
		if (selectedid!=-1) {
			AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
			dialogBuilder_Material.setTitle("Discard");
			dialogBuilder_Material.setMessage("What should we do with the currently open design?");
			dialogBuilder_Material.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// saved is cleared first because SaveMech sets it again only after a
					// successful write; a failed check or the upgrade prompt keeps the current
					// design open.
					saved = false;
					SaveMech();
					if (!saved) return;
					// CancelEdit resets selectedid and deactivates both editors before OpenNewMech
					// loads the next design.
					CancelEdit();
					OpenNewMech(mechid, templateid, null);
				}
			});
			dialogBuilder_Material.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					CancelEdit();
					OpenNewMech(mechid, templateid, null);
				}
			});
			dialogBuilder_Material.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dialogBuilder_Material.show();

			return;
		}

		OpenNewMech(mechid, templateid, null);

	}


	public void OpenNewMech(int selectedid, int templateid, MechDetail mech)  {

		// The cases are: -2 with a positive template copies, a positive id opens, and -2 with
		// template 0 creates. Any other pair, such as -1, leaves mech as it is and only refreshes
		// the pages. The mech parameter is an imported design and shadows the field.
		this.selectedid=selectedid;

		// The previous design's bitmap is released before another design is loaded.
		if (bitmap!=null) {
			bitmap.recycle();
			bitmap=null;
		}

		//Copy design
		if (selectedid==-2 && templateid>0) {

			try {
				// An imported design is taken as it stands, keeping its BV and fluff; only its id
				// and file name are reset.
				if (mech!=null) {

					this.mech = mech;

					// Removes the "(Invalid)" marker that SaveMech appends, so a copy starts
					// without it.
					this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");

					this.mech.set_id(-2);
					this.mech.set_filename("");

				} else {
					// A template from the database gets id -2 and the user id appended to its
					// variant, e.g. variant "A" with user 42 becomes "A-42".
					this.mech = db.getMech(templateid, mff.getFavourites());

					this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");

					this.mech.set_id(-2);
					this.mech.set_varnt(this.mech.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));

					// BV, cost and text summaries are zeroed here and computed again by the
					// refresh below or on save.
					this.mech.set_bv(0);
					this.mech.set_bv2(0);
					this.mech.set_bv2_hm(0);
					this.mech.set_bv2_mf(0);
					this.mech.set_bv1_hm(0);
					this.mech.set_bv1_mf(0);
					this.mech.set_bv1_w_c3(0);
					this.mech.set_cost(0.0);
					this.mech.set_filename("");
					this.mech.set_weaponvalue("");
					this.mech.set_damagefactor("");
					this.mech.set_battleforce2("");
					this.mech.set_subtro("");
					this.mech.set_secondpic("");
					// With copyoverview off, the copy starts with empty fluff texts.
					if (!copyoverview) {
						this.mech.set_overview("");
						this.mech.set_capabilities("");
						this.mech.set_deployment("");
						this.mech.set_variants("");
						this.mech.set_notable("");
						this.mech.set_battlehistory("");
					}
				}

				// Database templates (no imported design, id below 100000) move up one rules
				// level. Level 3 is checked first, so a level-2 design becomes 3 and stops there,
				// and a level-3 design becomes 4. The rules label is read from mc.ruleslevel at
				// index level minus one.
				if (this.mech.getRuleslevel()==3 && mech==null && templateid<100000) {
					this.mech.setRuleslevel(4);
					this.mech.set_rules(mc.ruleslevel.get(3));
				}

				if (this.mech.getRuleslevel()==2 && mech==null && templateid<100000) {
					this.mech.setRuleslevel(3);
					this.mech.set_rules(mc.ruleslevel.get(2));
				}

			} catch (Exception e) {
				MFCommon.NotifyUser("Couldn`t copy design",  this);
				return;
			}

			// The copy is owned by the current user; if pref_userid does not parse, the template's
			// owner stays.
			try {
				int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
				this.mech.set_owner_id(userid);
			} catch (Exception ignored) {

			}
		}

		//Open design in detailcontrol
		if (selectedid>0) {
			// Opening an existing design; a failed load notifies the user and leaves the previous
			// mech in place.
			try {
				this.mech = db.getMech(selectedid, mff.getFavourites());
				this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");
			} catch (Exception e) {
				MFCommon.NotifyUser("Couldn`t open design",  this);
				return;
			}
		}

		//New design
		if (selectedid==-2 && templateid==0) {
			// A blank design for the current user with zeroed BV and cost, whose factors are
			// computed once so the pages can read them.
			this.mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")), 2);
			this.mech.set_bv(0);
			this.mech.set_bv2(0);
			this.mech.set_bv2_hm(0);
			this.mech.set_bv2_mf(0);
			this.mech.set_bv1_hm(0);
			this.mech.set_bv1_mf(0);
			this.mech.set_bv1_w_c3(0);
			this.mech.set_cost(0.0);
			this.mech.ProtoCalculateFactors();
		}

		loadinprogress = true;
		ReloadWpnCatalogs();
		// The same page setup as onResume: loadcomplete is true only around RefreshViews, so its
		// writeback and BV blocks run once for the loaded design.
		loadcomplete = false;
		detailfragment.ConfigChange();
		detailfragment.RefreshDetail();
		battletechfragment.SetConfig();
		battletechfragment.ChangeSpinners();
		loadcomplete = true;
		RefreshViews();
		loadcomplete = false;
		// Setting editmode lets SaveMech write this design.
		editmode=true;
		detailfragment.ActivateEditor();
		battletechfragment.ActivateEditor();
		mViewPager.setCurrentItem(1);
		loadcomplete=true;

	}

	/**
	 * Each list is fetched once per activity instance; only null lists are loaded, and ALL_WPN is
	 * built from the other four the first time it is null.
	 */
	public void ReloadWpnCatalogs() {

		if (ENERGY_WPN==null)  ENERGY_WPN = db.getProtoWeaponIds(1);
		if (BALLISTIC_WPN==null) BALLISTIC_WPN = db.getProtoWeaponIds(2);
		if (MISSILE_WPN==null) MISSILE_WPN = db.getProtoWeaponIds(3);
		if (MELEE_WPN==null)   MELEE_WPN = db.getProtoWeaponIds(4);
		if (ALL_WPN==null) {
			ALL_WPN = new ArrayList<>();
			ALL_WPN.addAll(ENERGY_WPN);
			ALL_WPN.addAll(BALLISTIC_WPN);
			ALL_WPN.addAll(MISSILE_WPN);
			ALL_WPN.addAll(MELEE_WPN);
		}
	}


	public void mechlistDeleteOnClick(View buttonView)
	{
		// The row's tag holds its position in browsefragment.allmechs, used both to read the
		// record and as the index to remove.
		final int itemIdToRemove = (int) buttonView.getTag();

		//deleting item
		DeleteMech(browsefragment.allmechs.get(itemIdToRemove).get_fullname(), browsefragment.allmechs.get(itemIdToRemove).get_id(), itemIdToRemove );
		// Runs as soon as the confirmation dialog is shown, not after the user answers it.
		browsefragment.ForceSyncButton();
	}
	public void mechlistOptionClick(View buttonView) {
		// Only one action mode at a time; taps are ignored while one is showing.
		if (mActionMode!=null) return;

		final int itemIdToRemove = (int) buttonView.getTag();

		StartActionMode(itemIdToRemove);
	}


	//ProtoMech delete function
	public void DeleteMech(String name, final int mechid, final int itemIdToRemove) {
		// The row is removed by position only after the database reports success, and CancelEdit
		// then closes whatever design was open.
		AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
		dialogBuilder_Material.setTitle("Delete Design");
		dialogBuilder_Material.setMessage("Erase "+name+"?");
		dialogBuilder_Material.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (db.DeleteCustomMech(mechid)) {
					browsefragment.allmechs.remove(itemIdToRemove);
					browsefragment.sa2.notifyDataSetChanged();
					CancelEdit();
				}
				else ShowDialog("Delete Failed", "Error");
			}
		});
		dialogBuilder_Material.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialogBuilder_Material.show();
	}

	//Delete ALL ProtoMech from device
	public void DeleteAllMechs() {

		// The list is cleared only if the database call succeeds; the open design stays open.
		AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
		dialogBuilder_Material.setTitle("Delete All");
		dialogBuilder_Material.setMessage("Erase All ProtoMechs?");
		dialogBuilder_Material.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (db.DeleteAllCustomMech(1)) {
					browsefragment.allmechs.clear();
					browsefragment.sa2.notifyDataSetChanged();

				}
				else ShowDialog("Delete All Failed", "Error");
			}
		});
		dialogBuilder_Material.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialogBuilder_Material.show();

	}

	//Delete all custom designs on the device and refresh them from server
	public void ResyncAllMechs() {

		// Needs a connection because the local copies are deleted first and then downloaded again
		// by RefreshCustomMechs.
		if (mfc.isOnline()) {
			AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
			dialogBuilder_Material.setTitle("Restore from backup");
			dialogBuilder_Material.setMessage("Reload all your custom ProtoMechs, Battle Armors and 'Mech designs from server? \n\n It will delete all your custom mechs, battle armor and protomech designs on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");
			dialogBuilder_Material.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// CancelEdit runs before the list is cleared, so the open design is closed
					// along with the local copies.
					if (db.DeleteAllCustomsPhysically(1)) {
						CancelEdit();
						browsefragment.allmechs.clear();
						browsefragment.sa2.notifyDataSetChanged();
						RefreshCustomMechs();

					} else
						ShowDialog("Restore Failed", "Error");
				}
			});
			dialogBuilder_Material.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dialogBuilder_Material.show();

		} else {
			ShowDialog("No internet connection", "error");
		}
	}

	//Prints sheet for ProtoMech
	public void PrintMech(int mechid) {
		// The unit type number for "P" selects the ProtoMech sheet; designs with local-only ids
		// cannot be printed.
		int unittype = MFCommon.GetUnitNumFromType("P");
		if (mechid>=DatabaseHandler.LOCAL_ID_START) {
			MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", this);
			return;
		}
		mfc.DownloadPDF(mechid,unittype, DatabaseHandler.getFileName(mechid,unittype));
	}

	public void RefreshCustomMechs() {

		// The callback's code decides whether the browse list is rebuilt from the database.
		sync.RefreshCustomMechs(true, new MFSync.AsyncResponse() {
			@Override
			public void processFinish(int code, String result) {

				if (isFinishing()) return;

				// Codes 1 and 2 both reload the custom list from the database. Any other code
				// leaves the list and syncinprogress unchanged.
				switch (code) {
					case 1:

						browsefragment.allmechs.clear();
						// The list is reloaded with the browse page's current sort order and the
						// dontshowinvalid filter.
						tempmechs = db.getMechs(2, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid,false);

						if (user_ttl==99) MFCommon.writeLog("MFProtoEditor.CustomMechRefreshTask2", "Populating browser");
						browsefragment.allmechs.addAll(tempmechs);
						browsefragment.sa2.notifyDataSetChanged();


						browsefragment.SetMessageBar();

						if (detailfragment != null) detailfragment.RefreshPictures();


						syncinprogress = false;
						break;

					case 2:

						browsefragment.allmechs.clear();
						tempmechs = db.getMechs(2, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid,false);

						browsefragment.allmechs.addAll(tempmechs);
						browsefragment.sa2.notifyDataSetChanged();

						if (user_ttl==99) MFCommon.writeLog("MFProtoEditor.CustomMechRefreshTask3", "Browser refreshed");

						browsefragment.SetMessageBar();

						if (detailfragment != null) detailfragment.RefreshPictures();


						syncinprogress = false;
						break;
				}
			}
		});
	}

	//Populate database with custom Mech fluff data from server
	public void GetCustomMechFluffs() {

		// The checks run in order: a running sync, not logged in, offline, then no custom designs
		// stored for the current user id; each shows a message and returns.
		if (syncinprogress) {
			if (mfc.user_ttl==99) MFCommon.NotifyUser("Sync in progess flag set", this );
			return;
		}

		//Return if we are not logged in
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", this);
			return;
		}

		//No net access
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", this);
			return;
		}

		//We don't have custom designs on record for the current user
		if (!db.HaveCustomMechs(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
			MFCommon.ShowDialog("No custom protos to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error", this);
			return;
		}

		//Confirm procedure
		AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
		dialogBuilder_Material.setTitle("Get data from server");
		dialogBuilder_Material.setMessage("Overwrite local custom Protos' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your Protos on server.) Unsaved design data for currently open unit will be lost.");
		dialogBuilder_Material.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (user_ttl==99) MFCommon.writeLog("MFProtoEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
				// Set before the task starts and cleared in its onPostExecute, which blocks saves
				// and uploads while it runs.
				syncinprogress = true;
				(new CustomMechFluffRefreshTask()).execute();
			}
		});
		dialogBuilder_Material.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialogBuilder_Material.show();

	}


	/**
	 * Skips dialogs once the activity is finishing and swallows any exception, so late async
	 * callbacks cannot show a window on a closing activity.
	 */
	public void ShowDialog(String message, String title)  {
        try {
            if (!isFinishing()) MFCommon.ShowDialog(message, title, this);
        } catch (final Exception ignored) {
        }
    }
	
	  /**
	   * Saves the open design: free-slot check, page writeback, length checks, status marker,
	   * fluff defaults, mixed-tech tags, full refresh, optional BV, then the database write.
	   */
	  public void SaveMech()
		{
			  if (!editmode || syncinprogress)
				  return;
			  
				try{
					// Only unsaved designs (negative id) count against the slot limit; an
					// exception from the check lets the save go on.
					if (!db.CheckCustomMechCount(1) && mech.get_id()<0)
					{
						ShowUpgrade();
						return;
					}
				}catch (Exception e){}

			// The overview page is written back first so the length checks below see the text the
			// user typed.
			detailfragment.WriteBack();

			  
			  // Each failed check shows one dialog and returns before anything is stored. The
			  // limits are 60 characters for name, variant, chassis, jump jet manufacturer, armor
			  // manufacturer and engine, and 250 for manufacturer, location, communications and
			  // targeting.
			  if (mech.get_name().length() <1 )
			  {
				  MFCommon.ShowDialog("Cannot save design without name","Error",this);
				  return;
			  }
			  
			  if (mech.get_name().length() > 60 )
			  {
				  MFCommon.ShowDialog("Name is too long","Error",this);
				  return;
			  }
			  if (mech.get_varnt().length() > 60 )
			  {
				  MFCommon.ShowDialog("Code/variant is too long","Error",this);
				  return;
			  }
			  if (mech.get_manufacturer().length() > 250 )
			  {
				  MFCommon.ShowDialog("Manufacturer too long","Error",this);
				  return;
			  }
			  if (mech.get_location().length() > 250 )
			  {
				  MFCommon.ShowDialog("Factory location is too long","Error",this);
				  return;
			  }
			  if (mech.get_communicationsystem().length() > 250 )
			  {
				  MFCommon.ShowDialog("Communication system is too long","Error",this);
				  return;
			  }
			  if (mech.get_targetingsystem().length() > 250 )
			  {
				  MFCommon.ShowDialog("Targeting system is too long","Error",this);
				  return;
			  }
			  if (mech.get_chassistype().length() > 60 )
			  {
				  MFCommon.ShowDialog("Chassis is too long","Error",this);
				  return;
			  }
			  if (mech.get_jumpjetmanufacturer().length() > 60 )
			  {
				  MFCommon.ShowDialog("Jump jet manufacturer is too long","Error",this);
				  return;
			  }
			  if (mech.get_armor_manufacturer().length() > 60 )
			  {
				  MFCommon.ShowDialog("Armor manufacturer is too long","Error",this);
				  return;
			  }
			  if (mech.get_enginename().length() > 60 )
			  {
				  MFCommon.ShowDialog("Power plant type is too long","Error",this);
				  return;
			  }
			  
			  // 2 marks a design that has never been saved, 3 an update of a stored one.
			  if (selectedid<0)
				  mech.set_active(2); 
			  else
				  mech.set_active(3);
			  
			  // Copies both pages into mech before the status check below.
			  SaveData();

			  
			  // Only errors, not warnings, add "(Invalid)", and only once; OpenNewMech strips it
			  // again when the design is opened or copied.
			  var errors=GetProtoEditStatus();  
				  
				if (errors.errcodes.size()>0 && 
					    !mech.get_varnt().contains("(Invalid)")  )
				{
					  mech._varnt=mech.get_varnt()+"(Invalid)";
				}
			  
			  // Empty fluff fields are stored as "N/A".
			  if (mech.get_overview().length()<1)
				  mech.set_overview("N/A");
		
			  if (mech.get_capabilities().length()<1)
				  mech.set_capabilities("N/A");
			  
			  if (mech.get_deployment().length()<1)
				  mech.set_deployment("N/A");
			  
			  if (mech.get_variants().length()<1)
				  mech.set_variants("N/A");
			  
			  if (mech.get_notable().length()<1)
				  mech.set_notable("N/A");
			  
			  if (mech.get_battlehistory().length()<1)
				  mech.set_battlehistory("N/A");
			  
			  	// These summary texts are cleared before storing.
			  	mech.set_damagefactor("");
		
			  	mech.set_battleforce2("");

			  // Mixed tech base: strip the tech tags, then re-tag each component with its own tech base
			  if	(mech.getTechbase()==2)
			{
					// replace drops every "(IS)" and "(C)" in a field, so e.g. "Standard (C)"
					// becomes "Standard", and the checks below add back the tag that matches that
					// component's tech base (0 gives " (IS)", 1 gives " (C)").
					mech.set_chassistype(mech.get_chassistype().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_internaltype(mech.get_internaltype().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_gyrotype(mech.get_gyrotype().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_enginename(mech.get_enginename().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_armor_manufacturer(mech.get_armor_manufacturer().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_armor_type(mech.get_armor_type().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_heatsink_type(mech.get_heatsink_type().replace("(IS)", "").replace("(C)", "").trim());


					if (mech.getTechbase_internal() == 0 && !mech.get_internaltype().contains("(IS)"))
			 		{
			 			  mech.set_internaltype(mech.get_internaltype()+" (IS)");
			 		}
			 		if (mech.getTechbase_internal() == 1 && !mech.get_internaltype().contains("(C)"))
			 		{
			 			  mech.set_internaltype(mech.get_internaltype()+" (C)");
			 		}
		 
			 		if (mech.getTechbase_gyro() == 0 && !mech.get_gyrotype().contains("(IS)"))
			 		{
			 			  mech.set_gyrotype(mech.get_gyrotype()+" (IS)");
			 		}
			 		if (mech.getTechbase_gyro() == 1 && !mech.get_gyrotype().contains("(C)"))
			 		{
			 			  mech.set_gyrotype(mech.get_gyrotype()+" (C)");
			 		}
		 
			 
			 		if (mech.getTechbase_engine() == 0 && !mech.get_enginename().contains("(IS)"))
			 		{
			 			  mech.set_enginename(mech.get_enginename()+" (IS)");
			 		}
			 		if (mech.getTechbase_engine() == 1 && !mech.get_enginename().contains("(C)"))
			 		{
			 			  mech.set_enginename(mech.get_enginename()+" (C)");
			 		}

					if	(mech.getTechbase_armor()== 0 && !mech.get_armor_manufacturer().contains("(IS)"))
			 		{
			 			  mech.set_armor_manufacturer(mech.get_armor_manufacturer()+" (IS)");
			 		}
					if 	(mech.getTechbase_armor()== 1 && !mech.get_armor_manufacturer().contains("(C)"))
			 		{
			 			  mech.set_armor_manufacturer(mech.get_armor_manufacturer()+" (C)");
			 		}
					
					if	(mech.getTechbase_armor()== 0 && !mech.get_armor_type().contains("(IS)"))
			 		{
			 			  mech.set_armor_type(mech.get_armor_type()+" (IS)");
			 		}
					if 	(mech.getTechbase_armor()== 1 && !mech.get_armor_type().contains("(C)"))
			 		{
			 			  mech.set_armor_type(mech.get_armor_type()+" (C)");
			 		}
					
					if	(mech.getTechbase_heatsink()== 0 && !mech.get_heatsink_type().contains("(IS)"))
			 		{
			 			  mech.set_heatsink_type(mech.get_heatsink_type()+" (IS)");
			 		}
			 		if 	(mech.getTechbase_heatsink()== 1 && !mech.get_heatsink_type().contains("(C)"))
			 		{
			 			  mech.set_heatsink_type(mech.get_heatsink_type()+" (C)");
			 		}
			 		if 	(mech.getTechbase_myomer()== 0 && !mech.get_heatsink_type().contains("(IS)"))
			 		{
			 			  mech.set_heatsink_type(mech.get_heatsink_type()+" (IS)");
			 		}

			}
			  
			  // Recomputes every stat with the text fields just edited.
			  RefreshViews();
			  
			  // With on-the-fly BV turned off, BV and cost are forced here so the stored values
			  // match the design.
			  if (!recalcbvonthefly)
				  ReCalcBV(true);
			  
			  // The armor point total is read before the write and set again after it.
			  int aps=mech.get_armor_points();
			  mech.set_armor_points(aps);
			  mech.set_jumpjetmanufacturer(mech.getJumpjettype());

			  // A result below -500 means the write failed and selectedid stays unchanged;
			  // otherwise the returned id becomes both selectedid and the design's id.
			  int savedid=db.SaveCustomMech(mech);
			  mech.set_armor_points(aps);
		  
			  if (savedid < -500)
				  MFCommon.ShowDialog("Could not save design","error",this);
			  else 
			  {
				selectedid=savedid;
				mech.set_id(selectedid);
				saved=true;
			  }
		  
			  // Refreshes the browse list with its current filter and redraws the AS card.
			  if (browsefragment!=null) browsefragment.RefreshMechlist(browsefragment.whr);
			  if (detailfragment!=null) detailfragment.RefreshASCard();
			  
		  
		}

	/**
	 * Asks before closing the design; an id below 0 means it was never saved, so the wording
	 * offers to discard it. Any exception while building the dialog is ignored.
	 */
	public void CancelEditDialog()
	{
		try
		{
			if (isFinishing())
				return;

			View layout=LayoutInflater.from(this).inflate(R.layout.message, null);
			TextView msgtext=(TextView) layout.findViewById(R.id.msg_text);
			ImageView msgicon=(ImageView) layout.findViewById(R.id.msg_icon);

			if (mech.get_id()<0)
				msgtext.setText("Do you want to discard this design?");
			else
				msgtext.setText("Are you sure to quit without saving?");

			msgicon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));

			AlertDialog.Builder builder=mfc.getDialogBuilder_Material();
			builder.setView(layout);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					CancelEdit();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.show();
		}
		catch (Exception e){}
	}

	public void CancelEdit()
	{
		// selectedid goes back to -1 first, so onPause and onResume stop treating a design as
		// open.
		selectedid=-1;
		detailfragment.DeactivateEditor();
		battletechfragment.DeactivateEditor();
		mViewPager.setCurrentItem(0);
		editmode=false;
	}

	/**
	 * With no list supplied, the spinner entries come from DatabaseHandler.getGeneralAdapter for
	 * the named adapter.
	 */
	public void SetCustomSpinner_w_Datasource(String adapter, View thespinner, String val)
	{
		SetCustomSpinner_w_Datasource(adapter, thespinner, val, null);
	}

	public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String val, List<String> thedata)
	{
		SetCustomSpinner_w_SimpleDatasource(thespinner, val, thedata, R.layout.mecheditor_spinner_item);
	}

	public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View thespinner, String val, List<String> thedata)
	{
		SetCustomSpinner_w_SimpleDatasource(thespinner, val, thedata, R.layout.mecheditor_spinner_item_nomarquee);
	}

	/**
	 * Selects by exact string match over the whole list, so the last equal entry wins. An empty
	 * val keeps position 0, and a null val throws inside the try and is ignored.
	 */
	public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String val, List<String> thedata,int layoutid)
	{
		ArrayAdapter<String> spinneradapter=new ArrayAdapter<>(this, layoutid, thedata);
		((Spinner) thespinner).setAdapter(spinneradapter);
		try
		{
			if (val.length()>0)
			{
				for (int i=0; i<thedata.size(); i++)
				{
					if (thedata.get(i).equals(val))
						((Spinner) thespinner).setSelection(i, false);
				}
			}
		}
		catch (Exception e){}
	}
	
	/**
	 * Only the values of the IdValuePairs are shown; their ids are not kept in the adapter.
	 */
	public void SetCustomSpinner_w_Datasource(String adapter, View thespinner, String val,List<IdValuePair> thedata)
	{
		List items=new ArrayList<>();
		ArrayAdapter spinneradapter;
		// Matching below casts each item to String, so the general adapter must return strings for
		// the selection to work.
		if (thedata==null)
		{
			items=DatabaseHandler.getGeneralAdapter(adapter);
			spinneradapter=new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, items);
		}
		else
		{
			for (IdValuePair pair : thedata)
				items.add(pair.getValue());
			spinneradapter=new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, items);
		}
		((Spinner) thespinner).setAdapter(spinneradapter);
		try
		{
			if (val.length()>0)
			{
				for (int i=0; i<items.size(); i++)
				{
					if (((String) items.get(i)).equals(val))
						((Spinner) thespinner).setSelection(i, false);
				}
			}
		}
		catch (Exception e){}
	}

	/**
	 * The field behaves like a spinner with free text: it opens its suggestion list on touch and
	 * on focus, and with a threshold of 1 it filters after one typed character.
	 */
	public void SetCustomAcField_w_Datasource(String adapter, View thespinner, String val,List<String> thedata)
	{
		ArrayAdapter fieldadapter;
		if (thedata==null)
		{
			List generaldata=DatabaseHandler.getGeneralAdapter(adapter);
			fieldadapter=new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, generaldata);
		}
		else
		{
			fieldadapter=new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, thedata);
		}
		AutoCompleteTextView acfield=(AutoCompleteTextView) thespinner;
		acfield.setAdapter(fieldadapter);
		acfield.setText(val);
		// Returning false lets the normal touch handling, such as cursor placement, still run.
		acfield.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				try
				{
					((AutoCompleteTextView) thespinner).showDropDown();
					((AutoCompleteTextView) thespinner).requestFocus();
				}
				catch (Exception e){}
				return false;
			}
		});
		acfield.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					try
					{
						((AutoCompleteTextView) v).showDropDown();
					}
					catch (Exception e){}
				}
			}
		});
		acfield.setThreshold(1);
	}

	public void SetField(View thefield, String val)
	{
		((EditText) thefield).setText(val);
	}

	public void SetTextField(View thefield, String val)
	{
		((TextView) thefield).setText(val);
	}

	/**
	 * Selects within the adapter already on the spinner by comparing each item's toString with
	 * val; a missing adapter throws and is ignored.
	 */
	public void SetCustomSpinner(View thespinner,String val)
	{
		SpinnerAdapter spinneradapter=((Spinner) thespinner).getAdapter();
		int i=0;
		try
		{
			for (; i<spinneradapter.getCount(); i++)
			{
				if (spinneradapter.getItem(i).toString().equals(val))
					((Spinner) thespinner).setSelection(i, false);
			}
		}
		catch (Exception e){}
	}

	public void SetCheckbox(View thebox, boolean val)
	{
		((CheckBox) thebox).setChecked(val);
	}

	public void SetCustomAcField(View thespinner, String val)
	{
		((AutoCompleteTextView) thespinner).setText(val);
	}

	/**
	 * Returns the first key in the map's iteration order whose value equals value, or null if none
	 * does; a null value throws.
	 */
	public static <T, E> T  getKeyByValue(Map<T, E> map, E value) {
	    for (Map.Entry<T, E> entry : map.entrySet()) {
	        if (value.equals(entry.getValue())) {
	            return entry.getKey();
	        }
	    }
	    return null;
	}
	
	
	public void CalculateInternalStats()
	{
		// Internal structure mass is the design mass times the type's factor, with 0.1 when the
		// type is unknown; e.g. an unknown type on a 6-ton design gives 0.6.
		ProtoCommon.ProtoComponent it=mc.getInternalType(mech._internaltype);
		if (it!=null)						
		{
			mech.set_internalmass(mech._mass*it.mass);
			mech.set_internalcrits(it.crits);
		}
		else
		{
			mech.set_internalmass(mech._mass*0.1);
			mech.set_internalcrits(0);
		}
		
		// Per-location internal points come from the weight parameters; quads get no arm points,
		// and the main gun location gets points only when a main gun is mounted.
		mech._ihead=mech.protoweightparam.ihead;
		mech._ict=mech.protoweightparam.ict;
		mech._ill=mech.protoweightparam.ileg;
		mech._irl=0;
		
		if (mech.isQuad())
		{
			mech._ila=0;
			mech._ira=0;
		}
		else
		{
			mech._ila=mech.protoweightparam.iarm;
			mech._ira=mech.protoweightparam.iarm;
		}
		
		if (mech.isMaingun())
			mech._ilt = mech.protoweightparam.imaingun;
		else
			mech._ilt=0;
		mech._irt=0;
		
		// CalculateStructure runs later in RefreshViews and sets the per-location values again,
		// using the quad leg value for quads, but the total stored here is summed with the biped
		// leg value.
		mech.set_internalpoints(mech._ihead + mech._ict + mech._ilt + mech._ila +	mech._ira + mech._ill);
		mech.set_internallocation("N/A");
	}
	
	public void CalculateEngineStats()
	{
		// The engine rating comes from running MP, ceil(walk × 1.5), times mass, e.g. walk 5 on 9
		// tons gives 8 × 9 = 72.
		int runmp=mech.getNum_walking();
		
		double fcr=1.5;
		
		int runmpdown2=(int)Math.ceil(runmp *  fcr );

		// Gliders take their jump MP minus 2 instead of running MP.
		if (mech.glider)
			runmpdown2 = mech.getNum_jumping()-2;
		
		double engrating= (double) runmpdown2*mech.get_mass();
		
		// Quads use running MP minus 2, e.g. (8 − 2) × 9 = 54.
		if (mech.quad){
			engrating=(double) ((runmpdown2-2) * mech.get_mass());
		}
		
		// Primitive engines need 20% more rating, e.g. 72 becomes 86.4.
		if	(mech.get_enginetype().contains("Primitive"))
		{
			engrating=engrating*1.2;
		}

		int rating;

		// Ratings under 40 round up to a whole number; larger ones round up to a multiple of 5,
		// e.g. 72 → ceil(14.4) × 5 = 75 and 54 → 55.
		if (engrating < 40)
			rating = (int)Math.ceil(engrating);
		else
			rating = (int)Math.ceil(engrating/5) * 5;

		
		mech.set_enginerating(rating);

		// When no spec exists for the rating, the user is notified and the engine mass from the
		// previous calculation stays.
		MechCommon.EngineSpec es=mc.getEngineSpec(mech.get_enginerating());
		if (es==null)
		{
			MFCommon.NotifyUser("Engine calculation error: Cannot find engine to rating "+Integer.toString(mech.get_enginerating()));
		}
		else
		{
			// Fractional accounting derives the other engine masses from the standard mass:
			// compact ×1.5, light ×0.75, XL ×0.5, XXL ×0.333, ICE ×2, fuel cell ×1.2, fission
			// ×1.75.
			if (mech.isFractionalaccounting()){
				es.compact  = es.standard * 1.5;
				es.light  =  es.standard * 0.75; //3/4 of standard;
				es.xl     = es.standard * 0.5;
				es.xxl     = es.standard * .333;
				es.ice = es.standard * 2;
				es.cell = es.standard * 1.2;
				es.fission = es.standard * 1.75;}
			
			
			if (es==null)
			{
			}
			else
			{
				mech.set_enginecrits(0);
				mech.set_enginemass(es.standard);
				// Standard mass is the default; the "Large-" prefix is removed so large engines
				// match the same names, and a later match overrides an earlier one.
				String et=mech.get_enginetype().replace("Large-","");
				mech.setPoweramplifier(false);

					if (et.equals("XL Fusion")||et.equals("Prototype XL Fusion")||et.equals("Primitive XL Fusion"))		
					{
						if (mech.getTechbase_engine()==1)
							mech.set_enginemass(es.xl);
						else
							mech.set_enginemass(es.xl);
					}

					if (et.equals("Light Fusion"))
						mech.set_enginemass(es.light);
						
					if (et.equals("Compact Fusion"))
						mech.set_enginemass(es.compact);
					
					if (et.contains("Fission"))
						mech.set_enginemass(es.fission);
					
					if (et.contains("Fuel Cell"))
						mech.set_enginemass(es.cell);					
					
					if (et.contains("I.C.E."))
						mech.set_enginemass(es.ice);
					
					if (et.equals("XXL Fusion"))
					{
						
						if (mech.getTechbase_engine()==1){
							mech.set_enginemass(es.xxl);
							}
						else{
							mech.set_enginemass(es.xxl);
							}
					}
					
				// A supercharger takes 1 slot and 10% of engine mass rounded up by RoundToHalfUp
				// with the fractional flag, e.g. 10% of a 2-ton engine starts at 0.2 before
				// rounding.
				if	(mech.isSupercharger())
				{
					mech.setSupercharger(true);
					mech.set_enginespeccrits(1);
					mech.set_enginespecmass(MechCommon.RoundToHalfUp(mech.get_enginemass()*0.1, mech.isFractionalaccounting()));
				
				}
				else
				{
				
					mech.setSupercharger(false);
					mech.set_enginespeccrits(0);
					mech.set_enginespecmass(0);
				
				}
				
				
				// Leg AES mass is the rounded mass/50 times 4 for quad configs, otherwise the
				// rounded mass/35 times 2.
				if 	(mech.isLegaes())
				{
					if (mech.get_mass() > 35) {}
					
					if (mech.get_mass() > 55) {}

					if (mech.get_mass() > 75) {}
					
					int addlegmass=mech.get_mass();
					
					if	(mech.get_config().contains("Quad"))
					{
						mech.set_legaes_crits(0);
						mech.set_legaes_mass(MechCommon.RoundToHalfUp(mech.get_mass()/50.0,mech.isFractionalaccounting()) * 4);
					}
					else
					{
						mech.set_legaes_crits(0);
						mech.set_legaes_mass(MechCommon.RoundToHalfUp(mech.get_mass()/35.0,mech.isFractionalaccounting())*2);
					}
				}
				else
				{
					mech.set_legaes_crits(0);
					mech.set_legaes_mass(0F);
				}
				
					
			}
		}
		
	}


	public int GetRunningModifiers()
	{
		// Hardened armor (case-insensitive match) costs one running MP; anything else gives 0.
		int res=0;
		
		if (mech.get_armor_type().toLowerCase().contains("hardened"))
			res=-1;

		return res;
	}
    /***************** DEBUG INFO **********************************/


    public void CalculateMovement() {
        // walking bonus
        int num_running = (int) Math.ceil(mech.getNum_walking() * 1.5) + GetRunningModifiers();
        // Running MP above is ceil(walk × 1.5) plus the armor modifier, e.g. walk 5 with hardened
        // armor gives 8 − 1 = 7; gliders are set to 1.
        if (mech.isGlider())
            num_running = 1;
        mech.setNum_running(num_running);

        // The display strings hold the base values; bonuses are appended below as " [n]".
        String strWalk = Integer.toString(mech.getNum_walking());
        String strRun = Integer.toString(mech.getNum_running());
        String strJump = Integer.toString(mech.getNum_jumping());

        // triplestrength
        mech.set_triplestrength_crits(0);
        mech.set_triplestrength_mass(0);

        int _walking = mech.getNum_walking();
        int _running = mech.getNum_running();
        int _jumping = mech.getNum_jumping();
        int _bonusmp_wlk = 0;
        int _bonusmp_run = 0;
        int _bonusmp_jmp = 0;

        // super cooled myomer
        if (mech.getMyomertype().contains("Super-Cooled")) {
            // Super-cooled myomer takes one slot and no mass.
            mech.set_triplestrength_crits(1);
            mech.set_triplestrength_mass(0);
        }
        // triple strength myomer, the prototype version gives no MP bonus
        if (mech.getMyomertype().contains("Triple")) {
            // Non-prototype triple strength myomer adds one walking MP and recalculates running
            // from it, e.g. walk 4 becomes 5 and running becomes ceil(7.5) = 8.
            if (! mech.getMyomertype().contains("Prototype")) {
                _walking = _walking + 1;
                _running = (int) Math.ceil(_walking * 1.5);
                _bonusmp_wlk = 1;
                _bonusmp_run = 1;
            }
            mech.set_triplestrength_crits(1);
            mech.set_triplestrength_mass(0);
        }

        boolean ismasc = false;
        // masc for stuff extra to the triplestrength
        mech.set_masc_crits(0);
        mech.set_masc_tonnage(0);

        // "Booster" or "PMB" myomer weighs 2.5% of the design mass, e.g. 8 tons gives 0.2.
        ismasc = (mech.getMyomertype().contains("Booster") ||  mech.getMyomertype().contains("PMB"));
        if (ismasc) {
            mech.set_masc_tonnage(mech._mass * 0.025);
            mech.set_masc_crits(0);
        }

        // boosters and superchargers raise the running MP
        if (ismasc || mech.isSupercharger()){
            _bonusmp_run = 1;
            // A booster or supercharger sets running to ceil(walk × 2), or to ceil(walk × 2.5)
            // with both; walk here already includes the triple strength bonus, e.g. walk 4 with
            // both gives 10.
            if (ismasc && mech.isSupercharger())
                _running = (int) Math.ceil(_walking * 2.5);
            else
                _running = (int) Math.ceil(_walking * 2.0);
        }
        // winged
        boolean iswing = false;
        // A partial wing adds 2 jump MP, weighs 20% of the design mass (0.2 × 6 tons = 1.2) and
        // takes one slot.
        if (mech.isPartialwing()) {
            _bonusmp_jmp = 1;
            _jumping = mech.getNum_jumping() + 2;
            iswing = true;
            mech.set_partialwing_mass(mech._mass * 0.2);
            mech.set_partialwing_crits(1);
        } else {
            mech.set_partialwing_crits(0);
            mech.set_partialwing_mass(0);
        }

        // A bonus value of -1 is stored to mean no bonus.
        if (_bonusmp_wlk == 1){
            strWalk = strWalk + " [" + Integer.toString(_walking) + "]";
            mech.setWalkingbonus(_walking);
        } else {
            mech.setWalkingbonus(-1);

        }

        // The armor running modifier is applied to the bonus figure here as well, e.g. a boosted 8
        // with hardened armor shows as "[7]".
        if (_bonusmp_run == 1){
            _running = _running + GetRunningModifiers();
            strRun = strRun + " [" + Integer.toString(_running) + "]";
            mech.setRunningbonus(_running);
        } else {
            mech.setRunningbonus(-1);
        }

        // The jump bonus counts only when the design has base jump MP and a wing.
        if (mech.getNum_jumping() > 0 && _bonusmp_jmp == 1 && iswing){
            strJump = strJump + " [" + Integer.toString(_jumping) + "]";
            mech.setJumpingbonus(_jumping);
        } else {
            mech.setJumpingbonus(-1);
        }

        mech.set_walking(strWalk);
        mech.set_running(strRun);
        mech.set_jumping(strJump);

        // jump jet mass depends on the weight class, doubled for reference 817
        double jumpmass = 0;
        // Jump mass per MP depends on the weight: up to 5 tons 0.05, over 5 up to 9 tons 0.1, over
        // 9 tons 0.15; gliders carry no jump mass. E.g. 7 tons with 4 jump MP gives 0.4.
        if (mech.getNum_jumping() > 0) {
            ProtoCommon.ProtoComponent jetquipment = mc.getJumpjetType(mech.jumpjettype);
            if (!mech.glider) {
                if (mech._mass <= 5)
                    jumpmass = mech.getNum_jumping() * 0.05;
                if (mech._mass > 5 && mech._mass <= 9)
                    jumpmass = mech.getNum_jumping() * 0.1;
                if (mech._mass > 9)
                    jumpmass = mech.getNum_jumping() * 0.15;
                // Jets with reference id 817 double the mass, so the example above becomes 0.8.
                if (jetquipment.referenceid == 817)
                    jumpmass = jumpmass * 2;
            }
        }
        mech.set_jumping_crits(0);
        mech.set_jumping_mass(jumpmass);
    }

    /**
     * The sink count covers the weapon heat summed by CalculateWeapons, which runs earlier in
     * RefreshViews: count = ceil(heat / factor), mass = count × per-sink mass (0.25 when the type
     * is unknown). E.g. heat 7 with single sinks gives 7 sinks and 1.75 tons.
     */
    public void CalculateHeatSinks() {
        double hs_mass = 0.25;
        ProtoCommon.ProtoComponent hstype = mc.getHeatsinkType(mech.getHstype());

        if (hstype != null)
            hs_mass = hstype.mass;

        // Type names containing "Double" or "Laser" use a factor of 2, so heat 7 needs ceil(3.5) =
        // 4 sinks.
        double hstypefactor = 1;
        if (mech.getHstype().contains("Double") || mech.getHstype().contains("Laser")) {
            if (mech.getTechbase_heatsink() == 0)
                hstypefactor = 2;
            else
                hstypefactor = 2;
        }
        int hsCount = (int) Math.ceil(mech.ergwpnheat / hstypefactor);

        mech.set_heatsink_capacity(hsCount);

        mech.set_heatsink_mass(hsCount * hs_mass);

        mech.set_heatsink_crits(0);

        if (mech.get_heatsink_crits() < 0)
            mech.set_heatsink_crits(0);
        if (mech.get_heatsink_mass() < 0)
            mech.set_heatsink_mass(0);
        String add = "";
        // Mixed tech designs tag the heat sink type with its own tech base.
        if (mech.getTechbase() == 2){
            if (mech.getTechbase_heatsink() == 0)
                add = " (IS)";
            else
                add =" (C)";
        }
        // Factor-2 types show their dissipation in brackets, e.g. 4 sinks display as "[8]".
        if (hstypefactor > 1)
            mech.set_heatsink_type(mech.getHstype() + add + " [" + (int) Math.floor(mech.get_heatsink_capacity() * hstypefactor) + "]");
        else
            mech.set_heatsink_type(mech.getHstype() + add);

        if (mech.get_heatsink_crits() == 0)
            mech.set_heatsink_location("N/A");

        // coolantpod
        mech.set_coolantpod(-1);
        // Coolant pods are reset to none on every refresh.
        mech.set_coolantpodcrits(0);
        mech.set_coolantpodlocation("");
        mech.set_coolantpodmass(0);

    }

    public void CalculateStructure(){
        // gyro
        mech.set_gyrotype("N/A");
        mech.set_gyromass(0);
        mech.set_gyrocrits(0);

        // cockpit
        ProtoCommon.ProtoComponent cockpittype = mc.getCockpitType(mech.get_cockpits());
        // The cockpit code is normalized to the code of the looked-up component.
        mech.set_cockpits(cockpittype.code);
        mech.set_cockpitcrits(cockpittype.crits);
        mech.set_cockpitmass(cockpittype.mass);

        // armless
        mech.set_armless_crits(0);
        mech.set_armless_mass(0);

        mech.set_legactuator_crits(0);
        mech.set_actuator_crits(0);

        mech.set_la_aes_crits(0);
        mech.set_la_aes_mass(0);
        mech.set_ra_aes_crits(0);
        mech.set_ra_aes_mass(0);

        mech.set_enviro_sealing_crits(0);
        mech.set_enviro_sealing_mass(0);

        // Each AES arm weighs the rounded mass/35, e.g. 7 tons gives 0.2 before rounding.
        if (mech.isLa_aes()){
            mech.set_la_aes_crits(0);
            mech.set_la_aes_mass(MechCommon.RoundToHalfUp(mech.get_mass() / 35.0, mech.isFractionalaccounting()));
        } else {
            mech.set_la_aes_crits(0);
            mech.set_la_aes_mass(0);
        }

        if (mech.isRa_aes()){
            mech.set_ra_aes_crits(0);
            mech.set_ra_aes_mass(MechCommon.RoundToHalfUp(mech.get_mass() / 35.0, mech.isFractionalaccounting()));
        } else {
            mech.set_ra_aes_crits(0);
            mech.set_ra_aes_mass(0);
        }

        // internal structure per location
        mech._ihead = mech.protoweightparam.ihead;
        if (mech.isMaingun())
            mech._ilt = mech.protoweightparam.imaingun;
        else
            mech._ilt = 0;
        mech._irt = 0;
        mech._ict = mech.protoweightparam.ict;
        mech._ila = mech.isQuad() ? 0 : mech.protoweightparam.iarm;
        mech._ira = mech.isQuad() ? 0 : mech.protoweightparam.iarm;

        // Quads use the quad leg value for legs and get no arm points.
        if (mech.isQuad())
            mech._ill = mech.protoweightparam.iquadleg;
        else
            mech._ill = mech.protoweightparam.ileg;
        mech._irl = 0;
    }

    public void CalculateArmor(){
        int mcrit = 0;

        // Rear and side torso armor are zeroed, and main gun armor is dropped when no main gun is
        // mounted.
        mech.set_art(0);
        mech.set_arl(0);
        mech.set_actb(0);
        mech.set_altb(0);
        mech.set_artb(0);
        if (!mech.isMaingun())
            mech.set_alt(0);

        double armormass = 0.05; // 0.05 tonnank felel meg 1 pont,
        ProtoCommon.ProtoComponent armortype = mc.getArmorType(mech.get_armor_type());
        // An unknown armor type keeps the default per-point mass and no slots.
        if (armortype != null) {
            armormass = armortype.mass;
            mcrit = armortype.crits;
        }
        mech.set_armor_crits(mcrit);

        // Armor that needs slots places them in the centre torso.
        if (mcrit > 0)
            mech.set_armor_location("1 CT");

        // The total is summed from the six locations used here, and tonnage is points times
        // per-point mass, e.g. 20 points × 0.05 = 1.0 ton.
        int ap = mech.get_ahead() + mech.get_act() + mech.get_alt() + mech.get_ala() + mech.get_ara() + mech.get_alleg();

        mech.set_armor_points(ap);

        mech.set_armor_tonnage(ap * armormass);
    }


    /**
     * Returns the location of the last weapon with this catalog id, or "-" when none matches.
     */
    public String GetLocation(int id){
        String ret = "-";
        for (MechWeapon w : mech.get_Mech_weapons()){
            if (id == w.get_mechtech_wpn_id())
                ret = w.get_weaponloc();
        }
        return ret;
    }

    /**
     * Same lookup as GetLocation for the ammo location, with "" when none matches.
     */
    public String GetAmmoLocation(int id){
        String ret = "";
        for (MechWeapon w : mech.get_Mech_weapons()){
            if (id == w.get_mechtech_wpn_id())
                ret = w.get_weaponammo_loc();
        }
        return ret;
    }


    /**
     * Rebuilds the weapon list: entries for which IsNonWeapon is true are not carried over, and
     * jump jet and partial wing rows are appended fresh from the values CalculateMovement set, so
     * it has to run after movement.
     */
    public void CalculateWeapons(){
        List<MechWeapon> mWeapons = new ArrayList<>();
        double weapontons = 0;
        int weaponcrits = 0;
        int ergwpnheat = 0;


        for (MechWeapon w : mech.get_Mech_weapons()) {

            if (! mc.IsNonWeapon(w.get_mechtech_wpn_id())) {

                // Heat is counted only for ids on the heat-weapon lists, not on the exception
                // lists, and without the "NHT" feature.
                if ((Arrays.asList(VehicleCommon.ERGWPNS).contains(w.get_mechtech_wpn_id()) || Arrays.asList(VehicleCommon.ERGWPN_EQ_IDS).contains(w.mechtech_eq_id))
                        && (!Arrays.asList(VehicleCommon.ERGWPNS_EXCEPTIONS).contains(w.get_mechtech_wpn_id()) && !Arrays.asList(MechCommon.ERGWPNS_EXCEPTIONS_EQS).contains(w.mechtech_eq_id))
                        && !w.wpnfeatures.contains("NHT")) {
                    ergwpnheat = ergwpnheat + w.get_weaponheat();
                }

                // Equipment 415 weighs 10% of the design mass rounded up to the kilogram and is
                // forced into the torso.
                if (w.get_mechtech_wpn_id() == 415) {
                    w._weaponmass = MechCommon.RoundToKiloUp(mech._mass * .1);
                    w._weaponloc = "T";
                }

                boolean addweapon = true;
                // Weapons in a main gun location are dropped without a main gun, and arm locations
                // ("A" matches "LA" and "RA") are dropped on quads.
                if ((w.get_weaponloc().contains("M") && ! mech.maingun))
                    addweapon = false;
                if ( (w.get_weaponloc().contains("A") && mech.quad)
                )
                    addweapon = false;

                if (addweapon){
                    mWeapons.add(w);
                    weapontons = weapontons + w._weaponmass;
                    weaponcrits = weaponcrits + w._weaponcrits;
                }
            }
        }
        if (mech.getNum_jumping() > 0){
            ProtoCommon.ProtoComponent jumpjet = mc.getJumpjetType(mech.jumpjettype);
            // The jump jet row costs the jet's unit cost × mass × jump MP², e.g. 4 jump MP on 7
            // tons gives cost × 112.
            mWeapons.add(new MechWeapon(-99, mech.get_id(), 1, jumpjet.code, "T", 0, 0, mech.get_jumping_crits(), mech.get_jumping_mass(), "N/A", jumpjet.referenceid, "",
                    "", "N", "", true, 0, "0", Double.toString(jumpjet.cost * mech._mass * mech.num_jumping * mech.num_jumping), "0", "", 0, "", "", 0, 0, 0, 74, false));

        }
        if (mech.isPartialwing()){
            // The partial wing row costs 50000 per ton of wing mass, e.g. 1.2 tons gives 60000.
            mWeapons.add(new MechWeapon(-99, mech.get_id(), 1, "Partial Wing", "T", 0, 0, mech.get_partialwing_crits(), mech.get_partialwing_mass(), "N/A", 411, "",
                    "", "N", "", true, 0, "0", Double.toString(50000 * mech._partialwing_mass), "0", "", 0, "", "", 0, 0, 0, 256, false));
        }

        // Weapon slots and tons from the kept rows are stored for the tonnage and limit checks.
        mech.set_Mech_weapons(mWeapons);
        mech.setWeaponcrits(weaponcrits);
        mech.setWeapontons(weapontons);
        mech.setErgwpnheat(ergwpnheat);
    }


    /**
     * Recomputes all derived stats for mech and, when loadcomplete is set, pushes them to the
     * pages, timing each step for OpenBenchmark.
     */
    public void RefreshViews(){
        Long ts_full_start = System.currentTimeMillis();

        ts_changespinners = 0L;
        ts_battletechwriteback = 0L;
        ts_changemovement= 0L;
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

        if (user_ttl == 99)
            MFCommon.writeLog("MFProtoEditor.RefreshViews", "Full refresh started");

        Long ts_calc_start = System.currentTimeMillis();
        // The first factor pass runs before the pages are written back, so the fragments see
        // factors for the current mass and config.
        mech.ProtoCalculateFactors();
        // This timing is measured from ts_full_start.
        ts_calculatefactors1 = System.currentTimeMillis() - ts_full_start;

        Long ts_tmp = System.currentTimeMillis();

        if (user_ttl == 99)
            MFCommon.writeLog("MFProtoEditor.RefreshViews", "Factors Calculated");

        // The flag is cleared while the spinners are rebuilt and the page is written back and
        // restored afterwards, so any refresh started from inside those calls skips this block.
        if (loadcomplete) {

            loadcomplete = false;

            if (battletechfragment != null){
                battletechfragment.ChangeSpinners();

                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.RefreshViews", "battletechfragment Spinner changed");

                ts_changespinners = System.currentTimeMillis() - ts_tmp;
                ts_tmp = System.currentTimeMillis();

                battletechfragment.WriteBack();

                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.RefreshViews", "battletechfragment writeback ok");

                ts_battletechwriteback = System.currentTimeMillis() - ts_tmp;
                ts_tmp = System.currentTimeMillis();
            }

            loadcomplete = true;
        }

        battletechfragment.SetControlVisibility();
        ts_setcontrolvisibility = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        // The order matters: engine rating uses walking MP, CalculateWeapons needs the jump and
        // wing masses from CalculateMovement, heat sinks need the weapon heat, and the second
        // factor pass and used tons see all the results.
        CalculateInternalStats();
        ts_calculateinternalstats = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateEngineStats();
        ts_calculateenginestats = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateMovement();
        ts_calculatemovement = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();


        CalculateStructure();
        ts_calculatestructure = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateArmor();
        ts_calculatearmor = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateModularMounts();
        ts_calculatetarcomp = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateWeapons();
        ts_calculateweapons = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateHeatSinks();
        ts_calculateheatsinks = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        mech.ProtoCalculateFactors();
        ts_calculatefactors2 = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        mech.ProtoCalculateUsedTons();
        ts_calculateusedtons = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();


        if (user_ttl == 99)
            MFCommon.writeLog("MFProtoEditor.RefreshViews", "all stats and factors calculated");

        // The second gated block recalculates BV, refreshes the detail page, prints both summaries
        // and redraws the AS card, with loadcomplete false until the summaries are printed.
        if (loadcomplete) {
            loadcomplete = false;
            if (battletechfragment != null){
                ReCalcBV(false);

                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.RefreshViews", "bv calculation done");

                ts_recalcbv = System.currentTimeMillis() - ts_tmp;
                ts_tmp = System.currentTimeMillis();
            }
            if (battletechfragment != null){
                ts_battletechchangearmormass = System.currentTimeMillis() - ts_tmp;

                battletechfragment.RefreshDetail(true, true);
                ts_battletechrefreshdetail = System.currentTimeMillis() - ts_tmp;
                ts_tmp = System.currentTimeMillis();

                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.RefreshViews", "battletechfragment refreshdetail");
            }


            detailfragment.PrintSummaries();
            battletechfragment.PrintSummaries();

            ts_printsummaries = System.currentTimeMillis() - ts_tmp;

            loadcomplete = true;

            if (user_ttl == 99)
                MFCommon.writeLog("MFProtoEditor.RefreshViews", "Summaries printed");

            if (detailfragment != null){
                ts_tmp = System.currentTimeMillis();

                detailfragment.RefreshASCard();

                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.RefreshViews", "AS Card refreshed");

                ts_ascard = System.currentTimeMillis() - ts_tmp;
            }
        }

        // The total is measured from ts_calc_start.
        ts_all = System.currentTimeMillis() - ts_calc_start;

    }

    /**
     * Skipped when on-the-fly BV is off unless forced. One BV2 result fills all three BV2 fields,
     * BV1 fills its three fields plus the C3 value, then cost is computed; the HTML texts are
     * rebuilt from scratch each time.
     */
    public void ReCalcBV(boolean force){

        if (recalcbvonthefly || force) {

            bvcalctxt = "";
            MechCommon.BVResult calcresult = mc.calcBV2(db, mech);
            mech.set_bv2(calcresult.bv);
            mech.set_bv2_hm(calcresult.bv);
            mech.set_bv2_mf(calcresult.bv);
            bvcalctxt = bvcalctxt + calcresult.txt + "<br/><hr/><br/>";

            calcresult  = mc.calcBV1(db, mech);
            mech.set_bv(calcresult.bv);
            mech.set_bv1_w_c3(calcresult.bv_c3);
            mech.set_bv1_hm(calcresult.bv);
            mech.set_bv1_mf(calcresult.bv);
            bvcalctxt = bvcalctxt + calcresult.txt;

            costcalctxt = "";
            MechCommon.CostResult costresult = mc.CalculateCost(db, mech, this);
            mech.set_cost(costresult.cost);
            costcalctxt = costcalctxt + costresult.txt;

        }
    }

    /**
     * True until both editing fragments exist and have root views; the event handlers and SaveData
     * return early while it is true.
     */
    public boolean isEventBlocked(){
        return detailfragment == null || battletechfragment == null || detailfragment.myrootview == null  || battletechfragment.myrootview == null;
    }

    /**
     * A tech change with changeinternals set drops all weapons, but only while loadcomplete is
     * true.
     */
    public void OnTechChange(int internaltechsource, boolean changeinternals){
        if(isEventBlocked()) {return;}
        SaveData();
        if(loadcomplete) {
            if (changeinternals) DeleteAllWeapons();
            battletechfragment.ChangeSpinners();
            RefreshViews();
        }
    }

    /**
     * If the new config needs a higher rules level, the rules spinner is moved up first; its index
     * is the level minus 2, e.g. level 3 selects index 1.
     */
    public void OnConfigChange(String config){
        if(isEventBlocked()) {return;}
        String oldconfig=mech.get_config();
        ProtoCommon.ProtoConfig sp1;
        sp1=mc.getProtoConfig(config);
        if(sp1.ruleslevel > mech.ruleslevel)
        {
            ((Spinner) detailfragment.myrootview.findViewById(R.id.rules)).setSelection(sp1.ruleslevel-2);
        }
        // The pages are saved, the weapons purged while loadcomplete holds, stats refreshed, and
        // then both pages are reconfigured; the detail page gets the old config to compare.
        SaveData();
        if(loadcomplete) {
            DeleteAllWeapons();
        }
        RefreshViews();
        detailfragment.ConfigChange();
        battletechfragment.ChangeConfig(oldconfig);
    }

    /**
     * A level below the config's minimum is refused: the spinner goes back to the old level (index
     * level minus 2), the user is told, and nothing is saved.
     */
    public void OnRulesChange(int newruleslevel){
        if(isEventBlocked()) {return;}
        int oldruleslevel=mech.getRuleslevel();

        if(mech.protoconfig.ruleslevel > newruleslevel)
        {
            ((Spinner) detailfragment.myrootview.findViewById(R.id.rules)).setSelection(oldruleslevel-2);
            MFCommon.NotifyUser("Configuration minimum rule level is " + Integer.toString(mech.protoconfig.ruleslevel), MFProtoEditor.this);
            return;
        }
        SaveData();
        if(mech.getRuleslevel() < oldruleslevel) if(loadcomplete) {DeleteAllWeapons();  } //rules level lowered: drop the weapons
        RefreshViews();
    }

    /**
     * These handlers share one pattern; the argument is not read, because SaveData takes the new
     * value from the pages.
     */
    public void OnMassChange(int mass){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnWalkingChange(int num_walking){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnJumpingChange(int num_jumping){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }
    public void OnJumpJetTypeChange(String type){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnMovementComponentChange(){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnEngineChange(String type){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnEngineComponentChange(){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnArmActuatorChange(){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnComponentChange(){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnHeatSinkTypeChange(String sinktype){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    /**
     * Refreshes without SaveData, so stats are computed from values already in mech.
     */
    public void OnHeatComponentChange(boolean clanmachine){
        if(isEventBlocked()) {return;}
        RefreshViews();
    }

    public void OnInternalTypeChange(String type) {
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnCockpitTypeChanged(String type){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnArmorTypeChange(String type){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    /**
     * Spreads the current armor total over the locations in proportion to each location's maximum.
     */
    public void AutoDistributeArmor(){
        int maxarmor=(mech.isMaingun()?mech.protoweightparam.armor_factor_with_main_gun:mech.protoweightparam.armor_factor_without_main_gun);

        // The multiplier is the current total over the config's maximum, e.g. 20 of 40 gives 0.5.
        double multiplier = (double) mech._armor_points /(double) maxarmor;

        // Each location gets floor(max × multiplier), capped at its maximum, e.g. a location
        // maximum of 13 at 0.5 gets 6.
        int ara = (int)Math.floor((double)mech._ara_max * multiplier);
        if(ara > mech.get_ara_max()) {ara = mech.get_ara_max();}

        int ala = (int)Math.floor((double)mech._ala_max * multiplier);
        if(ala > mech.get_ala_max()) {ala = mech.get_ala_max();}

        int alleg = (int)Math.floor((double)mech._alleg_max * multiplier);
        if(alleg > mech.get_alleg_max()) {alleg = mech.get_alleg_max();}

        int ahead = (int)Math.floor(mech.get_ahead_max() * multiplier);
        if(ahead > mech.get_ahead_max()) {ahead = mech.get_ahead_max();}

        int act = (int)Math.floor((double)mech.get_act_max() * multiplier);
        if(act > mech.get_act_max()) {act = mech.get_act_max();}

        int alt=0;

        if(mech.isMaingun()) {
            alt = (int)Math.floor(mech.get_alt_max() * multiplier);
            if (alt > mech.get_alt_max()) {
                alt = mech.get_alt_max();
            }
        }

        mech.set_ala(ala);
        mech.set_ara(ara);
        mech.set_alt(alt);
        mech.set_act(act);
        mech.set_alleg(alleg);
        mech.set_ahead(ahead);
        mech.set_art(0);
        mech.set_arl(0);
        mech.set_actb(0);
        mech.set_altb(0);
        mech.set_artb(0);

        // Rounding down can leave the new total below the starting one, e.g. 20 may become 19; the
        // stored total is the sum actually placed.
        int aFinal = mech.get_ahead() + mech.get_act() + mech.get_alt() + mech.get_ala() + mech.get_ara() + mech.get_alleg();
        mech.set_armor_points(aFinal);
    }

    public void OnArmorPointsChange(String armorpoints){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    /**
     * The old fire control types are captured before SaveData overwrites them, so
     * SwapWeaponsToArtemis can tell which families changed.
     */
    public void OnFCSChange(){
        if(isEventBlocked()) {return;}
        String a=mech.getLrmfcstype();
        String b=mech.getMmlfcstype();
        String c=mech.getSrmfcstype();
        String d=mech.getMrmfcstype();
        SaveData();
        // Industrial configs without an "FC" cockpit cannot keep any missile fire control: all
        // four are reset to "None", the targeting computer is removed, and no weapons are swapped.
        if(mech.get_config().contains("Industr") && !mech.get_cockpits().contains("FC") && (!mech.getLrmfcstype().contains("None") || !mech.getMrmfcstype().contains("None") || !mech.getSrmfcstype().contains("None") || !mech.getMmlfcstype().contains("None"))){
            MFCommon.ShowDialog("Advanced Missile FC cannon be mounted onto Industrimechs without Advanced Fire Control","Warning",MFProtoEditor.this);
            mech.setLrmfcstype("None");
            mech.setSrmfcstype("None");
            mech.setMrmfcstype("None");
            mech.setMmlfcstype("None");
            mech.setTarcomp(false);
        }
        else {
            SwapWeaponsToArtemis(a,b,c,d);
        }
        RefreshViews();
    }

    /**
     * Copies both pages into mech and recomputes its factors; returns early while the fragments
     * are not ready.
     */
    public void SaveData(){
        if(isEventBlocked()) {return;}
        ResetStats();
        detailfragment.WriteBack();
        battletechfragment.WriteBack();
        mech.ProtoCalculateFactors();
    }

    /**
     * Sums slots and mass of the entries that are not non-weapons into the design totals.
     */
    public void CalculateWeaponStats(){
        int weapon_cnt=0;
        double weapon_tons=0;
        for(MechWeapon w : mech.get_Mech_weapons()){
            if(!mc.IsNonWeapon(w.get_mechtech_wpn_id())){
                weapon_cnt+=w.get_weaponcrits();
                weapon_tons+=w.get_weaponmass();
            }
        }
        mech.setWeaponcrits(weapon_cnt);
        mech.setWeapontons(weapon_tons);
    }

    /**
     * Validates and adds or replaces one weapon row; returns false with a dialog when the location
     * has no free slots or tons.
     */
    public boolean AddWeapon(int weaponcount, String tag, Mechtech_wpn wpn, int rounds, int editmech_weaponindex, String troop_type)//only 1 weapon_id/add / edit
    {
        SaveData();
        //mixed tech: tag the weapon with its tech base
        String clantag="";
        // Mixed tech designs tag the weapon name with its tech base: user 0 gives " (IS)", 1 gives
        // " (C)".
        if(mech.getTechbase()==2){
            clantag=wpn._usedby==0?" (IS)":"";
            clantag=wpn._usedby==1?" (C)":clantag;
        }

        MechCommon.MechStat ms = ProtoCommon.GetStats(wpn,mech.get_mass(),mech.get_config(), true);

        // Ammo weight is rounds × kg per shot ÷ 1000, rounded up to the kilogram, e.g. 30 rounds
        // at 8 kg gives 0.24 tons.
        double ammoweight = (rounds > 0?MechCommon.RoundToKiloUp((double)rounds*(ms.ammo_kg_per_shot*0.001)):0);
        double total_weight = ((double)weaponcount*ms.mass)+ammoweight;

        // Slots and heat scale with the weapon count.
        int total_crit = weaponcount*ms.crit_p;
        int weaponheat = ms.heat*weaponcount;

        if(Arrays.asList(ProtoCommon.ERGWPNS).contains(wpn._id) || Arrays.asList(ProtoCommon.ERGWPN_EQ_IDS).contains(wpn._mechtech_eq_id))
        {
            if(!Arrays.asList(ProtoCommon.ERGWPNS_EXCEPTIONS).contains(wpn._id) && !Arrays.asList(MechCommon.ERGWPNS_EXCEPTIONS_EQS).contains(wpn._mechtech_eq_id) && !wpn.getAux1().contains("NHT")) weaponheat=ms.heat*weaponcount;
        }

        //equipment 819: fixed weight by mass, always mounted in the torso
        if(wpn.get_id()==819){
            // Equipment 819 weighs 0.25 under 6 tons, 0.5 from 6 to 9 tons and 1 above 9 tons.
            if(mech.get_mass() < 6) total_weight=0.25; if(mech.get_mass() >= 6 && mech.get_mass() <= 9) total_weight=0.5; if(mech.get_mass() > 9) total_weight=1;
            tag="T";
        }

        //checking weapon_id slots for main gun/torso/arms
        int currenttagweapon_crit=0; //main gun, torso, left arm, right arm
        double currenttagweapon_mass=0; //main gun, torso, left arm, right arm
        int maxslot=0; //main gun, torso, left arm, right arm
        double maxtons=0;
        // The "(R)" marker is ignored for the location limits; a tag that matches no case keeps
        // limits of 0, which rejects any count of 1 or more.
        switch(tag.replace("(R)", "")){
            case "M": //Main gun
                currenttagweapon_crit=mech.maingunweaponcnt;
                currenttagweapon_mass=mech.maingunweapontons;
                maxslot=mech.protoconfig.main_gun_limit;
                maxtons=mech.protoconfig.main_gun_limit_tons;
                break;
            case "T":
                currenttagweapon_crit=mech.torsoweaponcnt;
                currenttagweapon_mass=mech.torsoweapontons;
                maxslot=mech.protoconfig.torso_limit;
                maxtons=mech.protoconfig.torso_limit_tons;
                break;
            case "LA":
                currenttagweapon_crit=mech.leftarmweaponcnt;
                currenttagweapon_mass=mech.leftarmweapontons;
                maxslot=mech.protoconfig.arms_limit;
                maxtons=mech.protoconfig.arms_limit_tons;
                break;
            case "RA":
                currenttagweapon_crit=mech.rightarmweaponcnt;
                currenttagweapon_mass=mech.rightarmweapontons;
                maxslot=mech.protoconfig.arms_limit;
                maxtons=mech.protoconfig.arms_limit_tons;
                break;
        }

        // When editing a row, its own count and mass are taken out of the location totals before
        // the limits are checked.
        if(editmech_weaponindex>-1) {
            currenttagweapon_crit -= mech.mech_weapons.get(editmech_weaponindex)._weaponcnt;
            currenttagweapon_mass -= mech.mech_weapons.get(editmech_weaponindex)._weaponmass;
        }

        // E.g. a torso limit of 2 with 1 mounted rejects adding 2 more, since 1 + 2 > 2.
        if((currenttagweapon_crit+weaponcount)>maxslot) {
            MFCommon.ShowDialog("Equipment cannot be mounted to this location (no more slots)","warning",MFProtoEditor.this);
            return false;
        }

        // The tonnage limit counts weapon mass without ammo.
        if((currenttagweapon_mass+(total_weight-ammoweight))>maxtons) {
            MFCommon.ShowDialog("Equipment cannot be mounted to this location (no more free tons)","warning",MFProtoEditor.this);
            return false;
        }

        // The new row's mass is the rounded total including ammo.
        MechWeapon wpn_new=new MechWeapon(-99, mech.get_id(),weaponcount,wpn.get_wpn_hmpname(),tag,weaponheat,rounds,total_crit,MechCommon.RoundToKilo(total_weight),"",wpn.get_id(),wpn.get_rangetxt(),wpn.get_tohit(),wpn.get_tc(),wpn.get_damage(),false,(int)Math.floor(wpn.get_ammo()),wpn.get_heat(),wpn._eq_cost,wpn._ammo_cost,"",0,"","",0,0,0,wpn.get_mechtech_eq_id(),wpn._weapontype,wpn._explode_with_damage,wpn._on_roll_two,wpn.aux3,wpn.aux4,wpn.aux1,false);
        if(clantag.length()>0) wpn_new._weaponname+=clantag;

        // -1 appends the weapon; any other index replaces that row.
        if(editmech_weaponindex == -1) {
            mech.get_Mech_weapons().add(wpn_new);
        } else {
            mech.get_Mech_weapons().set(editmech_weaponindex, wpn_new);
        }

        // RefreshViews recalculates the weapon list again as part of its full pass.
        CalculateWeapons();
        RefreshViews();
        return true;
    }

    /**
     * Returns the catalog weapon with the requested fire control, or the given weapon renamed,
     * with the fire control's mass and slots added to the given weapon's figures.
     */
    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn wpn,String fire_control_type){
        String norm_ms = wpn.get_wpn_hmpname();

        int edb = mech.getTechbase_internal();
        int mwb = mech.getTechbase();

        // Mixed tech designs take the tech base from the "(C" or "(IS" tag in the name.
        if(mwb==2){
            edb = norm_ms.contains("(C")?1:edb;
            edb = norm_ms.contains("(IS")?0:edb;
        }

        // MML names are used as they stand; others are normalized, and all fire control suffixes
        // are removed to get the base name.
        norm_ms = !norm_ms.contains("MML")?MechCommon.NormalizeWeaponName(norm_ms):norm_ms;
        norm_ms = norm_ms.replace("w/ Artemis IV","").replace("w/ Artemis V","").replace("w/ Apollo","").replace("w/Apollo","").replace("+Art.IV","").replace("+Art.V","").trim();

        int crit = 0;
        double mass = 0;
        String ams = "";

        // Artemis IV adds 1 ton and 1 slot, Artemis V 1.5 tons and 2 slots, Apollo 1 ton and 1
        // slot; any other type adds nothing.
        if (fire_control_type.contains("Artemis IV")) {
            ams = " w/ Artemis IV";
            mass = 1;
            crit = 1;
        }
        if (fire_control_type.contains("Artemis V")) {
            ams = " w/ Artemis V";
            mass = 1.5;
            crit = 2;
        }
        if (fire_control_type.contains("Apollo")) {
            ams = " w/Apollo";
            crit = 1;
            mass = 1;
        }

        Mechtech_wpn returner = DatabaseHandler.getWeaponByName(norm_ms+ams, edb);

        //no catalog weapon with this fire control: rename the given one and add the fire control's mass and crits
        if (returner == null) {
            wpn.set_wpn_name(norm_ms + ams);
            wpn.set_wpn_shortname(norm_ms + ams);
            wpn.set_wpn_hmpname(norm_ms + ams);
            double c = 0;
            int i = 0;
            // Unparsable mass or slot strings count as 0 before the fire control is added.
            try {
                double parsed = Double.parseDouble(wpn.get_mass().replace(",", ".") );
                i = Integer.parseInt(wpn.get_crit());
                c = parsed;
            } catch (Exception x) {
            }
            c += mass;
            wpn.set_mass(Double.toString( c ));
            i += crit;
            wpn.set_crit(Integer.toString(i));
            return wpn;
        }

        // The catalog entry's mass and slots are replaced by the given weapon's values plus the
        // fire control, e.g. "2,5" becomes 3.5 with Artemis IV; a parse failure leaves the catalog
        // values.
        try {
            double c = Double.parseDouble(wpn.get_mass().replace(",", ".").trim());
            c += mass;
            returner.set_mass(Double.toString( c ));
            int i = Integer.parseInt(wpn.get_crit());
            i += crit;
            returner.set_crit(Integer.toString(i));
        } catch (Exception x) {
        }

        return returner;
    }

    /**
     * Removes the row at that index and recomputes everything.
     */
    public void DeleteWeapon(int i){
        mech.get_Mech_weapons().remove(i);
        CalculateWeapons();
        RefreshViews();
    }

    /**
     * Clears the weapon list; RefreshViews then adds back jump jet and wing rows through
     * CalculateWeapons.
     */
    public void DeleteAllWeapons(){
        mech.get_Mech_weapons().clear();
        RefreshViews();
    }

    /**
     * Result of GetProtoEditStatus: the status line, the error codes, and the warning codes
     * (stored in the field named warnings).
     */
    class ErrorObject
    {
        final String message;
        final List<String> errcodes;
        final List<String> warnings;

        public ErrorObject(String msg, List<String> cds, List<String> warns)
        {
            this.message = msg;
            this.errcodes = cds;
            this.warnings = warns;
        }
    }

    /**
     * Checks weight and per-location limits (errors) and era and armor coverage (warnings),
     * refilling editstatus and warnings, and builds a one-line status.
     */
    public ErrorObject GetProtoEditStatus()
    {
        List<String> errcodes = new ArrayList<String>();
        List<String> warningcodes = new ArrayList<String>();
        editstatus = new ArrayList<String>();
        warnings = new ArrayList<String>();

        String errtext = "";
        String warntext = "";

        //freetonage
        if (mech.getFreetons() < -0.0005d) {
            // The small tolerance keeps rounding noise from counting as overweight; the excess is
            // reported in kilograms.
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight. Equipment needs " + dc.format(Math.abs(mech.getFreetons()) * 1000d) + " kgs more.");
            errcodes.add("overweight");
            errtext += "/ Overweight";
            }
        // Each location is checked for tons and for item count against the config limits; every
        // breach adds its own message and a "limit" code.
        if (mech.leftarmweapontons>mech.protoconfig.arms_limit_tons)
        {
            editstatus.add("<i>Equipment weight limit</i><br/>Left arm weapon weight ("+ battletechfragment.getMassUnit(mech.leftarmweapontons,true)+") is over the limit ("+battletechfragment.getMassUnit(mech.protoconfig.arms_limit_tons,true)+")");
            errtext += "/ Equipment weight limit";
            errcodes.add("limit");
        }
        if (mech.rightarmweapontons>mech.protoconfig.arms_limit_tons)
        {
            editstatus.add("<i>Equipment weight limit</i><br/>Right arm weapon weight ("+ battletechfragment.getMassUnit(mech.rightarmweapontons,true)+") is over the limit ("+battletechfragment.getMassUnit(mech.protoconfig.arms_limit_tons,true)+")");
            errtext += "/ Equipment weight limit";
            errcodes.add("limit");
        }
        if (mech.torsoweapontons>mech.protoconfig.torso_limit_tons)
        {
            editstatus.add("<i>Equipment weight limit</i><br/>Torso weapon weight ("+ battletechfragment.getMassUnit(mech.torsoweapontons,true)+") is over the limit ("+battletechfragment.getMassUnit(mech.protoconfig.torso_limit_tons,true)+")");
            errtext += "/ Equipment weight limit";
            errcodes.add("limit");
        }
        if (mech.maingunweapontons>mech.protoconfig.main_gun_limit_tons)
        {
            editstatus.add("<i>Equipment weight limit</i><br/>Main gun weapon weight ("+ battletechfragment.getMassUnit(mech.maingunweapontons,true)+") is over the limit ("+battletechfragment.getMassUnit(mech.protoconfig.main_gun_limit_tons,true)+")");
            errtext += "/ Equipment weight limit";
            errcodes.add("limit");
        }

        if (mech.leftarmweaponcnt>mech.protoconfig.arms_limit)
        {
            editstatus.add("<i>Equipment limit</i><br/>Left arm weapon count ("+ Integer.toString(mech.leftarmweaponcnt) +") is over the limit ("+Integer.toString(mech.protoconfig.arms_limit)+")");
            errtext += "/ Equipment limit";
            errcodes.add("limit");
        }
        if (mech.rightarmweaponcnt>mech.protoconfig.arms_limit)
        {
            editstatus.add("<i>Equipment limit</i><br/>Right arm weapon count ("+ Integer.toString(mech.rightarmweaponcnt) +") is over the limit ("+Integer.toString(mech.protoconfig.arms_limit)+")");
            errtext += "/ Equipment limit";
            errcodes.add("limit");
        }
        if (mech.torsoweaponcnt>mech.protoconfig.torso_limit)
        {
            editstatus.add("<i>Equipment limit</i><br/>Torso weapon count ("+ Integer.toString(mech.torsoweaponcnt) +") is over the limit ("+Integer.toString(mech.protoconfig.torso_limit)+")");
            errtext += "/ Equipment limit";
            errcodes.add("limit");
        }
        if (mech.maingunweaponcnt>mech.protoconfig.main_gun_limit)
        {
            editstatus.add("<i>Equipment limit</i><br/>Main gun weapon count ("+ Integer.toString(mech.maingunweaponcnt) +") is over the limit ("+Integer.toString(mech.protoconfig.main_gun_limit)+")");
            errtext += "/ Equipment limit";
            errcodes.add("limit");
        }

        //whatever else

        if (mech.getTech_era()<mech.protoconfig.introduction)
        {
            // Designs whose era is earlier than the config's introduction get a warning, not an
            // error.
            warnings.add("<i>Introduction too early</i><br/>This ProtoMech config was introduced in "+Integer.toString(mech.protoconfig.introduction)+" by the rulebook. Prototypes could exist before that date.");
            warningcodes.add("introdate");
            warntext += " / Introduction";
        }

        // Each location without armor adds a warning; arm checks are skipped on quads and main gun
        // checks without a main gun.
        if (mech.get_alt()<1 && mech.maingun)
        {
            warnings.add("<i>Armor warning</i><br/>No armor on main gun");
            warntext += " / Armor too low";
            warningcodes.add("armor");
        }
        if (mech.get_act()<1)
        {
            warnings.add("<i>Armor warning</i><br/>No armor on torso");
            warntext += " / Armor too low";
            warningcodes.add("armor");
        }
        if (mech.get_alleg()<1)
        {
            warnings.add("<i>Armor warning</i><br/>No armor on legs");
            warntext += " / Armor too low";
            warningcodes.add("armor");
        }
        if (mech.get_ala()<1 && !mech.quad)
        {
            warnings.add("<i>Armor warning</i><br/>No armor on left arm");
            warntext += " / Armor too low";
            warningcodes.add("armor");
        }
        if (mech.get_ara()<1 && !mech.quad)
        {
            warnings.add("<i>Armor warning</i><br/>No armor on right arm");
            warntext += " / Armor too low";
            warningcodes.add("armor");
        }

        // errtext starts with "/ ", so substring(2) drops it, e.g. "/ Overweight" becomes
        // "Overweight".
        if (errtext.length()>0)
        {
            errtext=errtext.substring(2).trim();
        }

        // Warnings are appended after errors, e.g. an overweight design with no torso and no leg
        // armor reads "Overweight / Warnings: Armor too low / Armor too low".
        if (warnings.size()>0)
        {
            warntext="Warnings: "+warntext.substring(2).trim();
            errtext+= errtext.length() >0 ? " / " : "";
            errtext+=warntext;
        }
        // An empty or very short result is reported as "OK".
        if (errtext.length()<3)
        {
            errtext="OK";
        }

        return new ErrorObject(errtext,errcodes,warningcodes);
    }

    /**
     * Returns false only when the value parses to a positive year before the config's
     * introduction, e.g. "3050" against 3060; unparsable and non-positive values count as
     * available.
     */
    public boolean CheckAvailability(String averageat)
    {

        int av = 0;

        try
        {
            av = Integer.parseInt(averageat);
        }
        catch (Exception e)
        {
            av = 0;
        }

        //invalid values count as 0 and are treated as available
        if (av>0 && av< mech.protoconfig.introduction)
        {
            //averageat not yet in force, this weapon may not be available
            return false;
        }

        return true;
    }



    public void SwapWeaponsToArtemis(String lrmfcstype, String mmlfcstype, String srmfcstype, String mrmfcstype)
    {
        //for completely artemisize a mech, we should replace all ss lrm srm type weapons
        int x = -1;

        // x tracks the index of w so ReplaceWeapon can change that row in place.
        for (MechWeapon w : mech.get_Mech_weapons()) {
            x += 1;
            if (w.get_weaponname().contains("LRM")
                    || w.get_weaponname().contains("LR Torpedo")
                    || w.get_weaponname().contains("LRT")) {
                // LRM, SRM and torpedo families change only if not on the NON_ARTEMIS_MISSILES
                // list and only when that family's fire control type differs from before.
                if (!MFCommon.stringContainsItemFromList(w.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES)) {
                    if (!lrmfcstype.equals(mech.getLrmfcstype())) {
                        ReplaceWeapon(mech.getLrmfcstype(), x);
                    }
                }
            }
            if (w.get_weaponname().contains("SRM")
                    || w.get_weaponname().contains("SR Torpedo")
                    || w.get_weaponname().contains("SRT")) {
                if (!MFCommon.stringContainsItemFromList(w.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES)) {
                    if (!srmfcstype.equals(mech.getSrmfcstype())) {
                        ReplaceWeapon(mech.getSrmfcstype(), x);
                    }
                }
            }
            // MML and MRM weapons follow their own fire control type without the exclusion list.
            if (w.get_weaponname().contains("MML")) {
                if (!mmlfcstype.equals(mech.getMmlfcstype())) {
                    ReplaceWeapon(mech.getMmlfcstype(), x);
                }
            }
            if (w.get_weaponname().contains("MRM")) {
                if (!mrmfcstype.equals(mech.getMrmfcstype())) {
                    ReplaceWeapon(mech.getMrmfcstype(), x);
                }
            }
        }
        // Regenerates the critical sheet once after all swaps.
        mech.GenerateCriticalSheet();
    }

    /**
     * Returns the catalog id of the same weapon without fire control, or the weapon's own id when
     * it has none or no base entry is found.
     */
    public int GetNormalWeapon(MechWeapon mw)
    {
        int id = mw._mechtech_wpn_id;

        String fcs_type="None";
        if (mw.get_weaponname().contains("Artemis IV")) fcs_type="Artemis IV";
        if (mw.get_weaponname().contains("Artemis V")) fcs_type="Artemis V";
        if (mw.get_weaponname().contains("Apollo")) fcs_type="Apollo";

        if (fcs_type.contains("None")) return id; //not a special case

        String weaponname = mw.get_weaponname();
        int localtechbasemech_internal= mech.getTechbase_internal();
        // Mixed tech designs take the tech base from the name tag; otherwise the internal tech
        // base is used.
        if (mech.getTechbase()==2)
        {
            if (weaponname.contains("(C"))
            {
                localtechbasemech_internal=1;
            }
            if (weaponname.contains("(IS"))
            {
                localtechbasemech_internal=0;
            }
        }

        //strip the fire control suffix to get the plain weapon name
        weaponname = MechCommon.NormalizeWeaponName(weaponname);
        weaponname=weaponname.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/Apollo", "").replace("w/ Apollo","").trim();

        mech.getTechbase();

        Mechtech_wpn normal_weapon = DatabaseHandler.getWeaponByName(weaponname, localtechbasemech_internal);

        if (normal_weapon != null) {
            id=normal_weapon._id;
            }
        return id;
    }

    //swaps weapon for normal or Artemise,  adds or removes appropriate crits etc comparing old and new weapons

    public void ReplaceWeapon(String replacewithweapon, int weapindex)
    {

        // Swaps the row's fire control in place, keeping its ammo, and recomputes total and
        // per-unit mass and slots.
        MechWeapon mw = mech.get_Mech_weapons().get(weapindex);

        // The old fire control is read from the name; checked in this order, a later match
        // overrides an earlier one.
        String fcs_old="None";
        if (mw.get_weaponname().contains("Artemis IV")) fcs_old="Artemis IV";
        if (mw.get_weaponname().contains("Artemis V")) fcs_old="Artemis V";
        if (mw.get_weaponname().contains("Apollo")) fcs_old="Apollo";

        //take off ammoweight

        double ammoweight = 0;
        if (mw.get_weaponammo() > 0)
        {
            // Ammo weight starts as loaded rounds divided by the base ammo count, e.g. 24 rounds
            // at 24 per ton gives 1 ton.
            ammoweight = ((double) mw.get_weaponammo()) / ((double) mw.get_baseammo());
        }

        String weaponname = mw.get_weaponname();
        int localtechbasemech_internal= mech.getTechbase_internal();
        if (mech.getTechbase()==2)
        {
            if (weaponname.contains("(C"))
            {
                localtechbasemech_internal=1;
            }
            if (weaponname.contains("(IS"))
            {
                localtechbasemech_internal=0;
            }
        }

        //do the replacing weapon exchange, preserve ammoweight-wise
        weaponname = MechCommon.NormalizeWeaponName(weaponname);
        // The base name has all fire control suffixes removed before the new one is appended.
        weaponname=weaponname.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "").replace("w/Apollo","").trim();
        String fcs_new="";
        if (replacewithweapon.contains("Artemis IV")) fcs_new=" w/ Artemis IV";
        if (replacewithweapon.contains("Artemis V")) fcs_new=" w/ Artemis V";
        if (replacewithweapon.contains("Apollo")) fcs_new=" w/Apollo";

        // Mixed tech designs keep a tech tag on the replaced name.
        String tech = "";
        if (mech.getTechbase()==2){
            if (localtechbasemech_internal==1)
            {
                tech=" (C)";
            }
            else
            {
                tech=" (IS)";
            }
        }

        //fetch new weapon from db
        Mechtech_wpn normal_weapon = DatabaseHandler.getWeaponByName(weaponname + fcs_new, localtechbasemech_internal);
        // With a catalog entry for the new name, ammo tons become ceil(rounds ÷ rounds per ton) of
        // the new weapon.
        int replacementammoamount=0;
        if (normal_weapon != null)
        {
            //replacing weapon name,  id and baseammo
            mech.get_Mech_weapons().get(weapindex).set_weaponname(normal_weapon.get_wpn_hmpname()+tech);
            mech.get_Mech_weapons().get(weapindex).set_mechtech_wpn_id(normal_weapon.get_id());
            mech.get_Mech_weapons().get(weapindex).set_baseammo ((int) Math.floor(normal_weapon.get_ammo()));
            mech.get_Mech_weapons().get(weapindex).ReCalcStats();

            if (normal_weapon.get_ammo()>0)
            {
                replacementammoamount = (int) Math.ceil((double) mw.get_weaponammo() / normal_weapon.get_ammo());
                ammoweight = (double) replacementammoamount;
            }
        }
        else
        {
            /*
             no database entry with this fire control: keep the requested name,
             but take id and ammo from the weapon without artemis or apollo
            */

            mech.get_Mech_weapons().get(weapindex).set_weaponname(weaponname+fcs_new+tech);

            // Without such an entry, the name still gets the new suffix, but the id and base ammo
            // come from the weapon without fire control.
            normal_weapon = DatabaseHandler.getWeaponByName(weaponname,localtechbasemech_internal);

            if (normal_weapon != null)
            {
                mech.get_Mech_weapons().get(weapindex).set_mechtech_wpn_id(normal_weapon.get_id());
                mech.get_Mech_weapons().get(weapindex).set_baseammo ((int) Math.floor(normal_weapon.get_ammo()));
                mech.get_Mech_weapons().get(weapindex).ReCalcStats();

                if (normal_weapon.get_ammo() > 0)
                {
                    replacementammoamount = (int) Math.ceil((double) mw.get_weaponammo() / normal_weapon.get_ammo());
                    ammoweight = (double) replacementammoamount;
                }
            }
        }

        //calc correct basemass without ammoweight
        double tempweaponmass = mw.get_weaponmass() - ammoweight;
        // The ammo tons are removed from both mass and slots to get the weapon's own share.
        int tempweaponcrits = mw.get_weaponcrits() - (int) Math.ceil(ammoweight);

        //recalc the basemass and basecrit according  to old weapon
        if (fcs_old.contains("Artemis IV"))
        {
            // Each unit's old fire control is removed: Artemis IV and Apollo 1 ton and 1 slot,
            // Artemis V 1.5 tons and 2 slots.
            tempweaponmass -=  ((double) mw.get_weaponcnt()) * 1d;
            tempweaponcrits -= mw.get_weaponcnt();
            }
        if (fcs_old.contains("Artemis V"))
        {
            tempweaponmass -=  ((double) mw.get_weaponcnt()) * 1.5d;
            tempweaponcrits -= mw.get_weaponcnt() * 2;
            }
        if (fcs_old.contains("Apollo"))
        {
            tempweaponmass -=  ((double) mw.get_weaponcnt()) * 1d;
            tempweaponcrits -= mw.get_weaponcnt();
            }

        //recalc basemass basecrit
        double basemass = tempweaponmass / mw.get_weaponcnt();
        // Per-unit slots use integer division.
        int basecrit = tempweaponcrits / mw.get_weaponcnt();

        //calc new total mass, add artemise etc
        double newweaponmass = tempweaponmass;
        int newweaponcrits = tempweaponcrits;
        // The new fire control adds the same per-unit amounts back. E.g. two units of 6 tons total
        // with Artemis IV and 1 ton of ammo: 7 − 1 − 2 = 4, switching to none stores 4 + 1 = 5
        // tons.
        if (replacewithweapon.contains("Artemis IV"))
        {
             newweaponmass = tempweaponmass + ((double) mw.get_weaponcnt()) * 1d;
             newweaponcrits = tempweaponcrits + mw.get_weaponcnt();
             basemass+=1;
             basecrit+=1;
        }
        if (replacewithweapon.contains("Artemis V"))
        {
             newweaponmass = tempweaponmass + ((double) mw.get_weaponcnt()) * 1.5d;
             newweaponcrits = tempweaponcrits + mw.get_weaponcnt() * 2;
             basemass+=1.5d;
             basecrit+=2;
        }
        if (replacewithweapon.contains("Apollo"))
        {
             newweaponmass = tempweaponmass + ((double) mw.get_weaponcnt()) * 1d;
             newweaponcrits = tempweaponcrits + mw.get_weaponcnt();
             basemass+=1;
             basecrit+=1;
        }

        //add  ammoweight back
        newweaponmass+=ammoweight;

        //store the updated values on the weapon
        mech.get_Mech_weapons().get(weapindex).set_weaponmass(newweaponmass);
        // Slots also get the ammo tons added back, truncated to an integer.
        mech.get_Mech_weapons().get(weapindex).set_weaponcrits((int) (newweaponcrits + ammoweight));
        mech.get_Mech_weapons().get(weapindex).setBasecrit(basecrit);
        mech.get_Mech_weapons().get(weapindex).setBasemass(basemass);
    }

    /**
     * Offers a list of sizes for variable-size equipment, cargo bays and infantry bays, and passes
     * the chosen size to AddNumberedWeapon.
     */
    public void GetNumberofEquipments(String title, final int cnt, final String loc, final Mechtech_wpn wpn2, final int ammo, final int pos, final double increment, final double startfrom, final int count)
    {

        boolean itiscargobay=false;
        double cargobay_capacity= 0d;
        // Cargo bays show their cargo capacity next to each size option.
        if (Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn2.get_id()))
        {
            itiscargobay=true;
            cargobay_capacity = mc.getCargoCapacity(wpn2.get_id(),0.5d);
        }

        final boolean transportbay  = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn2.get_id());

        //fill labels
        String[] selectables =null;

        // Ordinary items get count options, where option k weighs startfrom + unit mass × k ×
        // increment; a "Var" mass counts as 1.
        if (!transportbay) {
            selectables = new String[count];
            for (int k = 1; k <= count; ++k) {
                //parse mass and remove ",", and remove star meaning "/"
                double kmass = 1d;
                if (!wpn2.get_mass().contains("Var")) {
                    kmass = Double.parseDouble(wpn2.get_mass().replace(",", ".").replace("*", "").trim());
                }

                // E.g. unit mass 0.5, increment 1 and startfrom 0 give 0.5, 1.0, 1.5 tons for k =
                // 1, 2, 3.
                double hmass = startfrom+ (kmass * (double) k * increment);
                if (!itiscargobay) {
                    selectables[k - 1] = this.dc.format(hmass) + "t , " + Integer.toString(1) + "slot";
                } else {
                    selectables[k - 1] = this.dc.format(hmass) + "t , " + Integer.toString(1) + "slot (" + this.dc.format((double) k * cargobay_capacity) + "t cargo)";
                }
            }
        }
        else {

            MechCommon.TransportSpec ts = mc.getTransportbayCapacity(wpn2.get_id());
            List<String> transportoptions = new ArrayList<>();
            String maxtrooper = "";
            // With fractional accounting, bays other than 344 and 345 list 1 up to 5 ×
            // troopers_in_nominal_tons troopers, each priced at the bay's increment.
            if (mech.isFractionalaccounting() && (wpn2.get_id()!=345 && wpn2.get_id()!=344)) //if fract accounting and not combat and combat/support, then set max trooper
            {
                int maxtroopers = 5*ts.troopers_in_nominal_tons;
                int trptls = 0;
                while(trptls < maxtroopers)
                {
                    trptls+=1;
                    String tempstr = Integer.toString( trptls) + " troopers (" + this.dc.format((double) trptls * ts.increment) + " tons)";
                    transportoptions.add(tempstr);
                }
            }
            else
            {
                int curtroopers=0;
                // Otherwise sizes step by half a ton from 0.5 to 12.5, keeping only steps where
                // floor(tons ÷ increment) troopers grows; e.g. increment 1 keeps 1.0, 2.0, 3.0 and
                // skips the half steps.
                for (int tonsstepi  = 0; tonsstepi < 25; ++tonsstepi)
                {
                    double tonsstep = 0.5d * (double) (tonsstepi + 1);
                    int troopers=(int) Math.floor(tonsstep / ts.increment);
                    if (!(troopers>curtroopers)) continue; //same amount of troopers as previous, thus another option just not viable skip it
                    maxtrooper = "";
                    // Bays 344 and 345 show tons only, without a trooper count.
                    if (!(wpn2.get_id()==345 || wpn2.get_id()==344)) //if is not combat/support then  can show troopers
                    {
                        maxtrooper = "(max "+Integer.toString(troopers)+" troopers)";
                    }
                    String tempstr =  this.dc.format(tonsstep) + " tons "+maxtrooper;
                    transportoptions.add(tempstr);
                    curtroopers=troopers;
                }
            }

            selectables = new String[transportoptions.size()];
            for (int i = 0 ; i < transportoptions.size(); ++i)
            {
                selectables[i]=transportoptions.get(i);
            }
        }

        // A final copy so the click listener can read the labels.
        final String[] selectables2 = selectables;
        AlertDialog.Builder alert = mfc.getDialogBuilder();
        alert.setTitle(title);

        DialogInterface.OnClickListener dialogClickListener;
        dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                // Ordinary items use (choice + 1) × increment and fractional bays (choice + 1) ×
                // the bay increment.
                if (!transportbay) {
                    AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, (double) (which + 1) * increment, startfrom);
                }
                else
                {

                    MechCommon.TransportSpec ts = mc.getTransportbayCapacity(wpn2.get_id());
                    if (mech.isFractionalaccounting())
                    {
                        AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, (double) (which + 1)* ts.increment , startfrom);
                    }
                    else {
                        //extract 0.5 from "0.5 tons (max n troopers)"
                        String selectedweapon = selectables2[which];
                        // Other bays parse the tons from the label: the text before the space
                        // ahead of "tons", e.g. "1.5 tons (max 3 troopers)" gives 1.5; a parse
                        // failure adds nothing.
                        String force = selectedweapon.substring(0, selectedweapon.indexOf("t") - 1);
                        double ks = 0d;
                        try {
                            ks = Double.parseDouble(force);
                            AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, ks, startfrom);
                        } catch (Exception ex) {
                        }

                    }

                }



                dialog.dismiss();
            }
        };

        alert.setItems(selectables, dialogClickListener);
        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.create().show();
    }

    public void AddNumberedWeapon (int cnt,String loc, Mechtech_wpn wpn, int ammo ,int pos, double increment, double startfrom)
    {

        // Builds a row sized by the chosen amount: cnt × unit mass × (increment + startfrom) plus
        // ammo tons, with one slot.
        MechCommon.MechStat mr = ProtoCommon.GetStats(wpn, mech.get_mass(), mech.get_config(),  mech.isFractionalaccounting());
        String weapondmg = wpn.get_damage();

        double ammoweight = 0;
        if (ammo>0)
        {
            // Ammo tons are rounds divided by rounds per ton, e.g. 20 rounds at 10 per ton gives 2
            // tons.
            ammoweight = ((double) ammo) / wpn.get_ammo();
        }

        MechWeapon mw = new MechWeapon (-99,mech.get_id(),cnt,wpn.get_wpn_hmpname() ,loc,cnt*mr.heat,ammo, 1, (cnt*mr.mass*(increment+startfrom))+ammoweight, "",wpn.get_id() ,wpn.get_rangetxt(),wpn.get_tohit(),wpn.get_tc(),weapondmg,false,(int) Math.floor(wpn.get_ammo()),wpn.get_heat(),wpn._eq_cost,wpn._ammo_cost,"", 0,"","",0,0,0d,wpn.get_mechtech_eq_id(),wpn._weapontype,wpn._explode_with_damage,wpn._on_roll_two,wpn.aux3,wpn.aux4, wpn.aux1,false);


        // -1 appends the row; any other index replaces that row.
        if (pos==-1) {
            mech.get_Mech_weapons().add(mw);
        } else {
            mech.get_Mech_weapons().set(pos,mw);
        }

        this.RefreshViews();
    }

    /**
     * Adds spec ammo equipment to the mech
     *
     * @param cnt            item count
     * @param loc            item location
     * @param mechtech_wpn   tech specs of weapon
     * @param i              total ammo rounds
     * @param modifyweaponpos position in weaponlist
     * @param s1             ammo specs string
     */
    public void AddSpecAmmoEquipments(int cnt, String loc, Mechtech_wpn mechtech_wpn, int i, int modifyweaponpos, String s1) {
        // Final copies so the OK handler can use the method's arguments.
        final int wcnt = cnt;
        final int wmodifyweaponpos = modifyweaponpos;
        final Mechtech_wpn wmwpn = mechtech_wpn;
        final String wloc = loc;
        View dialoglayout = getLayoutInflater().inflate(R.layout.specammo_dialog, null);
        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle("Select Ammunition");
        int ammo_c = 0;
        List<String> ammo_spec_string = new ArrayList<>();
        List<Integer> ammo_spec_count = new ArrayList<>();
        // The stored spec string is a comma list in which each item is a count digit followed by a
        // three-character code; shorter items are skipped, and a bad digit counts as 1.
        if (s1.length() > 0) {
            String[] d = s1.split(",");
            for (String q : d) {
                if (q.length() > 3) {
                    String c = q.substring(1, 4);
                    int l = 1;
                    try {
                        l = Integer.parseInt(q.substring(0, 1));
                    } catch (Exception e) {
                        // keep the default count of 1
                    }
                    // get spec ammo data
                    MechCommon.AmmoSpec ammospecdata = mc.getAmmospecToCode(c);
                    // Rounds for a code are floor(count × rounds per ton); unknown codes are
                    // skipped.
                    if (ammospecdata != null) {
                        // look in data if there were same ammo then add to last one
                        int v = ammo_spec_string.indexOf(ammospecdata.code);
                        if (v > -1) {
                            ammo_c = ammo_spec_count.get(v);
                            ammo_c += (int) Math.floor(l * ammospecdata.rounds_per_ton);
                            ammo_spec_count.set(v, ammo_c);
                        } else {
                            ammo_spec_string.add(c);
                            ammo_spec_count.add((int) Math.floor(l * ammospecdata.rounds_per_ton));
                        }
                    }
                }
            }
        }
        List<MechCommon.AmmoSpec> ammospecs = mc.getAmmospecsToMechtech_wpn_id(mechtech_wpn.get_id());
        // limit is the total ammo in tons, and defaultdiv shares it evenly, e.g. 60 rounds at 20
        // per ton gives 3 tons and, with 2 specs, 1 ton each.
        int limit = i / (int) Math.floor(mechtech_wpn.get_ammo());
        int defaultdiv = (int) Math.floor(limit / ammospecs.size());
        int mn = 0;
        for (MechCommon.AmmoSpec ammospec : ammospecs) {
            LinearLayout child = (LinearLayout) View.inflate(this, R.layout.specammo_dialog_row, null);
            ((TextView) child.findViewById(R.id.specammo_name)).setText(ammospec.longname);
            List<String> ammocounts = new ArrayList<>();
            // Each spinner offers 0 to 9 tons of that ammo, shown as round counts.
            for (int c = 0; c < 10; c++) {
                ammocounts.add(Integer.toString((int) Math.floor(ammospec.rounds_per_ton * c)));
            }
            // this ammo type already added?
            int v = ammo_spec_string.indexOf(ammospec.code);
            // A stored count for this code overrides the even share.
            int selected_ammo = (int) Math.floor(ammospec.rounds_per_ton * defaultdiv);
            if (v > -1) {
                selected_ammo = ammo_spec_count.get(v);
            }
            // The last row gets what remains of limit, e.g. in the 3-ton example the second row
            // shows 2 tons.
            if (mn == ammospecs.size() - 1) {
                selected_ammo = (int) Math.floor(limit * ammospec.rounds_per_ton);
            }
            limit -= defaultdiv;
            SetCustomSpinner_w_SimpleDatasource((Spinner) child.findViewById(R.id.specammo_rounds), Integer.toString(selected_ammo), ammocounts);
            ((Spinner) child.findViewById(R.id.specammo_rounds)).setTag("AMC" + Integer.toString(mn));
            mn++;
            ((LinearLayout) dialoglayout.findViewById(R.id.specammo_dialog)).addView(child);
        }
        builder.setView(dialoglayout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int j) {
                String ammorounds = "";
                int totalrounds = 0;
                // Each spinner index is a ton count, so total rounds are rounds per ton of the
                // weapon × index, and the spec string is rebuilt as count plus code.
                for (int k = 0; k < ammospecs.size(); k++) {
                    Spinner s = (Spinner) dialoglayout.findViewWithTag("AMC" + Integer.toString(k));
                    if (s != null) {
                        totalrounds += wmwpn.get_ammo() * s.getSelectedItemPosition();
                        if (s.getSelectedItemPosition() > 0) {
                            ammorounds += "," + s.getSelectedItemPosition() + ammospecs.get(k).code;
                        }
                    }
                }
                String resultammospec = null;
                // The leading comma is dropped; with no ammo chosen the string stays empty.
                if (ammorounds.length() > 0) {
                    resultammospec = ammorounds.substring(1);
                } else {
                    resultammospec = ammorounds;
                }
                // The chosen rounds and the spec string go to AddWeapon, which applies the
                // location limits.
                AddWeapon(wcnt, wloc, wmwpn, totalrounds, wmodifyweaponpos, resultammospec);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int j) {
                return;
            }
        });
        builder.show();
    }

    /**
     * calculate BV and display it in a dialog
     */
    public void OpenBVCalc() {
        View calcview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView calc = (TextView) calcview.findViewById(R.id.bvcalc_text);
        // With on-the-fly BV off, the text is computed now; otherwise the last refresh's text is
        // shown.
        if (!recalcbvonthefly) {
            ReCalcBV(true);
        }
        calc.setText(MFCommon.fromHtml(bvcalctxt));
        Linkify.addLinks(calc, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(calcview);
        adb.setTitle("BV Calculation");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * calculate cost and display it in a dialog
     */
    public void OpenCostCalc() {
        View calcview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView calc = (TextView) calcview.findViewById(R.id.bvcalc_text);
        // Same forcing rule as OpenBVCalc, showing the cost text.
        if (!recalcbvonthefly) {
            ReCalcBV(true);
        }
        calc.setText(MFCommon.fromHtml(costcalctxt));
        Linkify.addLinks(calc, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(calcview);
        adb.setTitle("Cost Calculation");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * read notice and set notice flag
     */
    public void OpenNotice() {
        View noticeview = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView notice = (TextView) noticeview.findViewById(R.id.notice_text);
        notice.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
        Linkify.addLinks(notice, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(noticeview);
        adb.setTitle("Read This First");
        adb.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Storing the flag keeps the notice banner hidden on later starts.
                mfc.set_Preference("mfprotoeditor_notice", true);  // set preference
                findViewById(R.id.notice).setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Display parametric warning text
     * @param txt warning text
     */
    public void OpenWarning(String txt) {
        View noticeview = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView notice = (TextView) noticeview.findViewById(R.id.notice_text);
        notice.setText(MFCommon.fromHtml(txt));
        Linkify.addLinks(notice, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(noticeview);
        adb.setTitle("Warning");
        adb.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Shows a nice summary about function benchmark numbers
     */
    public void OpenBenchmark() {
        View noticeview = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView notice = (TextView) noticeview.findViewById(R.id.notice_text);
        String txt = "";
        // Shows the timings from the latest RefreshViews run, in milliseconds.
        txt = "<br/>ChangeSpinners:" + ts_changespinners;
        txt += "<br/>Battletech Writeback:" + ts_battletechwriteback;
        txt += "<br/>ChangeMovement:" + ts_changemovement;
        txt += "<br/>SetControlVisibility:" + ts_setcontrolvisibility;
        txt += "<br/>CalculateInternalStats:" + ts_calculateinternalstats;
        txt += "<br/>CalculateEngineStats:" + ts_calculateenginestats;
        txt += "<br/>CalculateMovement:" + ts_calculatemovement;
        txt += "<br/>CalculateHeatsinks:" + ts_calculateheatsinks;
        txt += "<br/>CalculateArmor:" + ts_calculatearmor;
        txt += "<br/>CalculateStructure:" + ts_calculatestructure;
        txt += "<br/>CalculateModularMounts:" + ts_calculatetarcomp;
        txt += "<br/>CalculateWeapons:" + ts_calculateweapons;
        txt += "<br/>CalculateFactors1:" + ts_calculatefactors1;
        txt += "<br/>CalculateFactors2:" + ts_calculatefactors2;
        txt += "<br/>CalculateUsedTons:" + ts_calculateusedtons;
        txt += "<br/>Critical Sheet Calculation:" + ts_critsheet;
        txt += "<br/>Sheet/Fill Location:" + ts_filllocation;
        txt += "<br/>Sheet/Fill Distro:" + ts_distro;
        txt += "<br/>Critical CheckDropTargets:" + ts_criticalcheckdroptargets;
        txt += "<br/>Battletech ChangeArmorMass:" + ts_battletechchangearmormass;
        txt += "<br/>Battletech RefreshDetail:" + ts_battletechrefreshdetail;
        txt += "<br/>PrintSummaries:" + ts_printsummaries;

        txt += "<br/>AS Card:" + ts_ascard;
        txt += "<br/>RecalcBV:" + ts_recalcbv;
        txt += "<br/><br/>Total:" + ts_all + " ms";
        notice.setText(MFCommon.fromHtml(txt));
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(noticeview);
        adb.setTitle("Benchmark");
        adb.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }


    /**
     * BV2 Calculation testroutine
     */
    public void TestBV() {
        int bv2;
        String comp = "";
        // Checks designs with ids 1 to 9, loading each into mech, so the open design is replaced.
        for (int cm = 1; cm < 10; cm++) {
            try {
                mech = db.getMech(cm, mff.getFavourites());
                mech.GenerateCriticalSheet();
                bv2 = mech._bv2;
                comp += "<br/>Comparing " + mech._name + " " + mech._varnt + " (" + mech._id + ") ";
                ReCalcBV(true);
                // A differing value is shown in bold with the stored and the calculated BV.
                if (mech.get_bv2() != bv2) {
                    comp += " <b>Original: " + bv2 + "  Calculated:" + mech.get_bv2() + "</b>";
                } else {
                    comp += " OK";
                }
            } catch (Exception e) {
                comp += "<br/>Error retrieving " + cm;
            }
        }
        View calcview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView calc = (TextView) calcview.findViewById(R.id.bvcalc_text);
        calc.setText(MFCommon.fromHtml(comp));
        Linkify.addLinks(calc, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(calcview);
        adb.setTitle("BV Calculation");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }


    /**
     * Set the app to action mode and store the context
     *
     * @param pos mech list position
     */
    public void StartActionMode(int pos) {
        // Stores the row position and record and this activity as the context before starting the
        // action mode.
        actionmodepos = pos;
        activ = this;
        actionmoderecord = browsefragment.allmechs.get(actionmodepos);
        mActionMode = startActionMode(mActionModeCallback);
    }


    /**
     * Returns the current and the next ProtoMech slot limit
     */
    public List<Integer> GetNextUpgrade() {
        // The free limit is 5 and upgrades come in steps of 25.
        int add_by = 25;
        int next = 25;
        int prev = 5;
        // A stored limit gives next = stored + 25, e.g. 50 gives 75; a missing or unparsable value
        // keeps 5.
        try {
            prev = Integer.parseInt(mfc.get_PreferenceString("pref_maxpeditor"));
            next = prev + add_by;
        } catch (Exception e) {
            // no stored limit, keep the free default
        }
        // Limits below 25 upgrade to 25, so 5 gives [5, 25].
        if (prev < add_by) {
            next = add_by;
        }
        List<Integer> ret = new ArrayList<Integer>();
        ret.add(prev);
        ret.add(next);
        return ret;
    }

    /**
     * Upgrade info dialog
     */
    public void ShowUpgrade() {
        // Users above user_ttl 200 or with the unlimited purchase never see this dialog.
        if (mfc.user_ttl > 200) return;
        if (mfc.get_Preference("mfportable_peditorunlimited")) return;
        View noticeview = LayoutInflater.from(this).inflate(R.layout.mecheditor_upgrade, null);
        TextView notice = (TextView) noticeview.findViewById(R.id.upgrade_text1);
        TextView notice2 = (TextView) noticeview.findViewById(R.id.upgrade_text2);
        TextView maxpeditor = (TextView) noticeview.findViewById(R.id.upgrade_text_maxeditor);
        List<Integer> upgrades = GetNextUpgrade();
        // get counts
        MFBilling.CountResult cr = MFBilling.getUnitLimits(this,"P");
        notice.setText("Standard custom ProtoMech limit");
        maxpeditor.setText(MFCommon.fromHtml(Integer.toString(upgrades.get(0))));
        if (cr.largest.equals("PURCHASE")) {
            maxpeditor.setTypeface(null, Typeface.BOLD);
            maxpeditor.setTextColor(Color.RED);
        }

        if (cr.limit_from_subs > 0) {
            noticeview.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView) noticeview.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView) noticeview.findViewById(R.id.subs_limit)).setText(cr.limit_from_subs < 900 ? Integer.toString(cr.limit_from_subs) : "Unlimited");
            if (cr.largest.equals("SUBS")) {
                ((TextView) noticeview.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) noticeview.findViewById(R.id.subs_limit)).setTextColor(Color.RED);
            }
        }
        if (cr.limit_from_rank > 0) {
            noticeview.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView) noticeview.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView) noticeview.findViewById(R.id.rank_limit)).setText(cr.limit_from_rank < 900 ? Integer.toString(cr.limit_from_rank) : "Unlimited");
            if (cr.largest.equals("RANK")) {
                ((TextView) noticeview.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) noticeview.findViewById(R.id.rank_limit)).setTextColor(Color.RED);
            }
        }


        String txt = "";
        // Without billing, the text explains why purchases are unavailable depending on whether
        // the device is online.
        if (billing != null) {
            if (upgrades.get(1) > 25) {
                txt = "You can buy 25 more standard save slots through Google Play by clicking on the button below.";
            } else {
                txt = "You can upgrade the free 5 standard slots to " + upgrades.get(1) + " through Google Play by clicking on the button below.";
            }
            txt+=" Or, you can buy the Unlimited ProtoMech upgrade to remove all saving limits.";
            txt+=" Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";
        } else {
            txt = mfc.isOnline() ? "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device." : "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
        }
        txt+="<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";
        notice2.setText(MFCommon.fromHtml(txt));
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(noticeview);
        adb.setTitle("Upgrade");
        if (billing != null) {
            // show buybutton
            if (upgrades.get(1)<=100) {
                // The slot purchase button appears only while the next limit is 100 or less, e.g.
                // from 75 to 100 but not from 100 to 125.
                adb.setNegativeButton("Upgrade to " + upgrades.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        billing.BuyPEDITOR_N(GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            }
            // The unlimited purchase is always offered when billing is available.
            adb.setNeutralButton("Unlimited Protomechs", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    billing.BuyPEDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            adb.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        } else {
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        adb.show();
    }

    // --------------------------------------------------------------------------------
    // Cost testing
    // --------------------------------------------------------------------------------

    /**
     * Cost calculation testroutine
     */
    public void TestCost() {
        double bv2;
        String comp = "";
        // Checks ids 3699 to 3999, loading each into mech, so the open design is replaced.
        for (int cm = 3699; cm < 4000; cm++) {
            try {
                mech = db.getMech(cm, mff.getFavourites());
                CalculateWeapons();
                mech.GenerateCriticalSheet();
                bv2 = mech._cost;
                comp += "<br/>Comparing " + mech._name + " " + mech._varnt + " (" + mech._id + ") ";
                MechCommon.CostResult c = mc.CalculateCost(db, mech, this);
                // Costs more than 2 apart are shown in bold.
                if (Math.abs(bv2 - c.cost) > 2) {
                    comp += " <b>Original: " + NumberFormat.getNumberInstance().format(bv2) + "  Calculated:" + NumberFormat.getNumberInstance().format(c.cost) + "</b>";
                } else {
                    comp += " OK";
                }
            } catch (Exception e) {
                comp += "<br/>Error retrieving " + cm;
            }
        }
        View calcview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView calc = (TextView) calcview.findViewById(R.id.bvcalc_text);
        calc.setText(MFCommon.fromHtml(comp));
        Linkify.addLinks(calc, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(calcview);
        adb.setTitle("Cost Calculation");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Get a picture from external storage
     */
    public void GetExternalPictureFile() {
        // Opens a file dialog filtered to .jpg files in the DIR folder of external storage.
        File mPath = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog(this, mPath);
        fileDialog.setFileEndsWith(".jpg");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
            }
        });
        fileDialog.showDialog();
    }

    /**
     * Get picture from gallery
     */
    public void GetPictureFromGallery() {
        // if sync is in progress, then exit
        if (syncinprogress) return;
        // if not logged in or not online exit
        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
            return;
        }
        // Opens the system content picker for any image type.
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        GetPictureActivityResultLauncher.launch(getIntent);
    }

    public void PictureActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data == null) {
                MFCommon.NotifyUser("No Picture Selected", this);
                return;
            }
            try {
                if (detailfragment != null) {
                    // Runs only while the detail page exists; the stream is closed whether or not
                    // decoding works.
                    InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(data.getData());
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        try {
                            if (inputStream != null) inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (bitmap == null) {
                        MFCommon.NotifyUser("Cannot Open Picture", this);
                        return;
                    }
                    // The decoded image is copied to ARGB_8888 and resized to a width of 300
                    // before upload.
                    UploadImage(getResizedBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false), 300, 300));
                }
            } catch (FileNotFoundException e) {
                MFCommon.NotifyUser("Cannot Open Picture", this);
            }
        }
    }

    public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth, int bitmapHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Both axes use the width ratio, so the aspect is kept and the height argument is not
        // used, e.g. 1200×800 scales by 0.25 to 300×200.
        float ratio = (float) bitmapWidth / (float) width;
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap scaledbitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled when a new one was created, so callers must not use it
        // afterwards.
        if (scaledbitmap != image) image.recycle();
        return scaledbitmap;
    }

    /**
     * Encodes as JPEG at quality 95.
     */
    public byte[] GetPictureOutput(Bitmap photo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public void UploadImage(Bitmap photo) {
        syncinprogress = true;
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        // The file name is the user id, an underscore and a yyyyMMddHHmmss timestamp, with a .jpg
        // ending.
        imageid = mfc.get_PreferenceString("pref_userid") + '_' + dateformatter.format(date) + ".jpg";
        MFCommon.UploadImageTask api = new MFCommon.UploadImageTask(this, photo, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String result) {
                // On success the name without ".jpg" is added to the picture list, the design
                // points to the new file and the spinner selects it.
                if (result.contains("OK")) {
                    detailfragment.filenames.add(imageid.replace(".jpg", ""));
                    ((BaseAdapter) ((Spinner) detailfragment.myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
                    mech.set_picturefile(imageid);
                    SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile), mech.get_picturefile().replace(".jpg", ""));
                } else
                    ShowDialog("Image Upload Failed", "Error");
                // The flag is cleared whether the upload worked or not.
                syncinprogress = false;

            }
        });
        api.execute();
    }

    /**
     * Loads the design by id for export; any failure becomes an "Export failed" notice.
     */
    public void ShowExport(int tmechid) {
        try {
            ShowExport(db.getMech(tmechid, mff.getFavourites()));
        } catch (Exception e) {
            MFCommon.NotifyUser("Export failed", this);
        }
    }

    public void ShowExport( final MechDetail tmech) {
        final LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.textoutput, null);
        TextView output = textEntryView.findViewById(R.id.textoutput_text);
        // Turns the HTML output into plain text: line breaks become newlines, tags become spaces,
        // and &nbsp; and &amp; become spaces.
        output.setText(mc.GenerateTextOutput(tmech).replace("<br/>", "\n").replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " "));
        Linkify.addLinks(output, Linkify.ALL);
        textEntryView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip label is name_variant with characters outside a-z, A-Z, 0-9, "." and
                // "-" replaced by "_", e.g. "Alpha" and "1 (B)" give "Alpha_1__B_".
                clipboard.setPrimaryClip(ClipData.newPlainText((tmech.get_name() + '_' + tmech.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) textEntryView.findViewById(R.id.textoutput_text)).getText()));
            }
        });
        AlertDialog.Builder alert = mfc.getDialogBuilder();
        alert.setView(textEntryView);
        alert.setTitle("TRO Export");
        alert.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mfc.WriteOutputFile((tmech.get_name() + '_' + tmech.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), mc.GenerateTextOutput(tmech), "html", MFCommon.GetUnitNumFromType("P"));
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mfc.WriteOutputFile((tmech.get_name() + '_' + tmech.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) textEntryView.findViewById(R.id.textoutput_text)).getText().toString() , "txt", MFCommon.GetUnitNumFromType("P"));
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The JSON holds the design row and its linked weapon rows, plus the "magicnumber"
                // field that ProcessJSONImport checks.
                String [] linktables = {"mechs_weapons_custom"};
                try {
                    MCrypt mCrypt = new MCrypt();
                    String magic = MCrypt.bytesToHex(mCrypt.encrypt("mechs"));
                    JSONObject exportobj=DatabaseHandler.CreateJSONExport("mechs_custom",tmech._id, linktables, "mechs_id");
                    exportobj.put("magicnumber", magic);
                    mfc.WriteOutputFile((tmech.get_name() + '_' + tmech.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), exportobj.toString(), "json", MFCommon.GetUnitNumFromType("P"));
                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFProtoEditor.this);
                }
                dialog.dismiss();
            }
        });
        alert.show();
    }

    public void ImportMech() {
        // Same Save, Discard or Cancel choice as OpenMech before an import replaces the open
        // design.
        if (selectedid != -1) {
            AlertDialog.Builder alert = mfc.getDialogBuilder();
            alert.setTitle("Discard");
            alert.setMessage("What should we do with the currently open design?");
            alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    saved = false;
                    SaveMech();
                    if (!saved) return;
                    CancelEdit();
                    GetMechImport();
                }
            });
            alert.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    CancelEdit();
                    GetMechImport();
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        } else
            GetMechImport();
    }

    public void GetMechImport() {
        // A missing storage path stops the import with a notice.
        File mPath = MFCommon.getStoragePath("/Mech Factory/protomechs/export/");
        if(mPath==null) {
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory",this);
            return;
        }
        // The file dialog lists .json files in the export folder.
        FileDialog fileDialog = new FileDialog(this, mPath, ".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.d(getClass().getName(), "selected file " + file.toString());
                JSONObject importobj = MFCommon.ReadJSONFile(file);
                if (importobj != null)
                    ProcessJSONImport(importobj);
                else
                    MFCommon.NotifyUser("JSON Import failed", MFProtoEditor.this);
            }
        });
        fileDialog.showDialog();
    }

    public void ProcessJSONImport(JSONObject importobj) {
        if (importobj != null) {
            MCrypt mCrypt = new MCrypt();
            String magic = "";
            try {
                // A missing or undecryptable field leaves magic empty.
                magic = new String(mCrypt.decrypt(importobj.getString("magicnumber")));
            } catch (Exception e) {
            }
            try {
                // The decrypted text must have "mechs" in its first five characters; text shorter
                // than five throws and is reported as having no magic.
                if (!magic.substring(0, 5).contains("mechs")) {
                    MFCommon.NotifyUser("Input file invalid", this);
                    return;
                } else
                    importobj.remove("magicnumber");
            } catch (Exception e) {
                MFCommon.NotifyUser("No magic in this file", MFProtoEditor.this);
                return;
            }
            try {
                // Imports go through the copy branch of OpenNewMech with the design passed in, so
                // they get id -2 and skip the rules-level bump.
                MechDetail tmech = DatabaseHandler.ImportCustomMechFromJSON(importobj, "mechs_custom");
                if (tmech != null)
                    OpenNewMech(-2, 999, tmech);
                else
                    MFCommon.NotifyUser("Invalid File", this);
            } catch (Exception e) {
                MFCommon.NotifyUser("JSON Import failed", this);
                return;
            }
        }
    }

    public void PrintSummaries(LinearLayout myView) {
        // Status colors: red when there are errors, yellow for warnings only, white when OK.
        ErrorObject eo = GetProtoEditStatus();
        String status = eo.message;
        // message area
        SetTextField(myView.findViewById(R.id.summary_status), status);
        if (!status.equals("OK")) {
            if (eo.errcodes.size() > 0)
                ((TextView) myView.findViewById(R.id.summary_status)).setTextColor(Color.RED);
            else
                ((TextView) myView.findViewById(R.id.summary_status)).setTextColor(Color.YELLOW);
        } else
            ((TextView) myView.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
        SetTextField(myView.findViewById(R.id.summary_bv1), Integer.toString(mech.get_bv()));
        SetTextField(myView.findViewById(R.id.summary_bv2), Integer.toString(mech.get_bv2()));
        SetTextField(myView.findViewById(R.id.summary_tons_label), "Weight left");
        // Free tons are formatted by the detail fragment's mass unit helper.
        SetTextField(myView.findViewById(R.id.summary_tons), battletechfragment.getMassUnit(mech.getFreetons(), true));
        SetTextField(myView.findViewById(R.id.summary_crits_label), "Slots left");
    }

    public void OpenProblemList() {
        // Calling GetProtoEditStatus refills editstatus and warnings before they are listed;
        // nothing is shown when the status is OK.
        if (!GetProtoEditStatus().message.contains("OK")) {
            final View myView = LayoutInflater.from(this).inflate(R.layout.notice, null);
            String errtext = "";
            TextView errorstext = myView.findViewById(R.id.notice_text);
            if (editstatus.size() > 0) {
                errtext = "<u><b>Errors</b></u>";
                for (String substring : editstatus)
                    errtext += "<br/><br/>" + substring;
                errtext += "<br/><br/>";
            }
            if (warnings.size() > 0) {
                errtext += "<u><b>Warnings</b></u>";
                for (String substring : warnings)
                    errtext += "<br/><br/>" + substring;
            }
            errorstext.setText(MFCommon.fromHtml(errtext));
            Linkify.addLinks(errorstext, Linkify.ALL);
            AlertDialog.Builder alert = mfc.getDialogBuilder();
            alert.setView(myView);
            alert.setTitle("Design Status");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    public String CheckWeaponValidity(int pos, String name, String equipment_location, int mechtech_eq_id, int doubleadd) {
        // With doubleadd 0, one-only equipment is rejected when more than one is already counted;
        // with 1, when any is counted.
        if (Arrays.asList(ProtoCommon.ONLY_ONE_EQUIPMENT).contains(pos) && HasThisEquipment(pos, name) > 1 - doubleadd)
            return "error:Only one equipment can be mounted of this type";
        // Equipment 627 is refused with motive system 413, and 490 without jump MP unless the
        // motive extension is 413.
        if (pos == 627 && mech.getNon_ground_motive_system_id() == 413)
            return "error:Magnetic Clamps are incompatible with UMU System";
        if (pos == 490 && (mech.getNum_jumping() < 1) && (mech.getMotive_system_extension_id() != 413))
            return "error:Mine Dispenser needs jump capability";
        return "OK";
    }

    public int HasThisEquipment(int pos, String name) {
        boolean hastech;
        int cnt = 0;
        // Counts rows matching the id, plus rows whose name matches with tech tags removed; a row
        // matched by id is not counted a second time by name.
        name = name.replace("(IS)", "").replace("(C)", "").trim();
        for (MechWeapon tmpwpn : mech.get_Mech_weapons()) {
            hastech = false;
            if (tmpwpn.get_mechtech_wpn_id() == pos) {
                cnt += tmpwpn.get_weaponcnt();
                hastech = true;
            }
            if (tmpwpn.get_weaponname().replace("(IS)", "").replace("(C)", "").trim().equals(name) && !hastech)
                cnt += tmpwpn.get_weaponcnt();
        }
        return cnt;
    }

    public void AddQuirk() {
        // Lists the quirks available for type "M", given the quirks already chosen; labels show
        // "+" for a positive type and "-" otherwise.
        final List allquirks = DesignQuirk.getDesignQuirks("M", mech._utype, mech.design_quirks);
        String[] quirknames = new String[allquirks.size()];
        for (int i = 0; i < allquirks.size(); i++) {
            DesignQuirk quirk = (DesignQuirk) allquirks.get(i);
            quirknames[i] = quirk.quirk + " (" + (quirk.qtype > 0 ? "+" : "-") + quirk.value + ")";
        }
        AlertDialog.Builder alert = mfc.getDialogBuilder();
        alert.setTitle("Select Quirk");
        alert.setItems(quirknames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen quirk is added, the packed string is rebuilt from the list, and the
                // page is refreshed.
                mech.design_quirks.add((DesignQuirk) allquirks.get(which));
                mech._design_quirks = DesignQuirk.RepackDesignQuirks(mech.design_quirks);
                detailfragment.RefreshQuirks();
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.create().show();
    }

    public void PrintMechAdhoc() {
        // The sheet is built from a JSON export of the open design, so it works for unsaved
        // designs.
        if (mfc.CheckAdHocPDFRights("P")) {
            String exportjson = ProtoCommon.GetJSONExport(mech).toString();
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
            // The file name is name and variant with spaces as underscores, followed directly by a
            // yyyy-MM-dd_HH-mm-ss timestamp.
            mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("P"), mech._name.replace(" ", "_") + "_" + mech._varnt.replace(" ", "_") + timestamp, -1000, -1000, "", -1, exportjson);
            mfc.DontShowSampleWarning();
        } else
            MFCommon.ShowDialog("On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks", "warning", this);
    }

    public static void CalculateModularMounts(MechDetail mymech) {
    }

    public void CalculateHandActuators() {
    }

    public void CalculateModularMounts() {
    }

    public void CloseUnit(int unitid) {
    }

    public void ResetStats() {
    }

    /**
     * Downloads custom ProtoMech fluff from the server, merges it into the database, then reloads
     * the browse list and reopens the open design.
     */
    private class CustomMechFluffRefreshTask extends AsyncTask2 {
        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                MCrypt mCrypt = new MCrypt();
                // The login header joins a fixed prefix, the login name and an MD5 hash of the
                // password with "_,_", and is sent encrypted as hex.
                String mcheader = "MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mCrypt.md5(mfc.get_PreferenceString("pref_mfpassword"));
                String mcp = MCrypt.bytesToHex(mCrypt.encrypt(mcheader));
                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                nameValuePairs.add(new BasicNameValuePair("mylogin", mcp));
                nameValuePairs.add(new BasicNameValuePair("mode", "R"));
                nameValuePairs.add(new BasicNameValuePair("utype", "1"));
                String payloadresult = MFCommon.postData(MFCommon.CUSTOM_MECH_FLUFF_WS, nameValuePairs);
                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.CustomMechFluffRefreshTask", "Payload posted");
                // The database merges the server's reply; any exception makes the result "err".
                db.HandleCustomMechFluffSyncResult(payloadresult);
                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.CustomMechFluffRefreshTask", "Sync Result Handled");
                result = "OK";
            } catch (Exception e) {
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFProtoEditor.CustomMechFluffRefreshTask", "Sync exception " + e.toString());
                }
                result = "err";
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            try {
                // A non-cancelable spinner dialog stays up until onPostExecute dismisses it;
                // creation failures are ignored.
                progressDialog = ProgressDialog2.show(MFProtoEditor.this, "", "Getting data from server...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing())
                return;
            if (user_ttl == 99)
                MFCommon.writeLog("MFProtoEditor.CustomMechFluffRefreshTask", "Sync Result:" + result);
            // The list is reloaded whether the sync worked or failed.
            browsefragment.allmechs.clear();
            tempmechs = db.getMechs(2, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid, false);
            browsefragment.allmechs.addAll(tempmechs);
            browsefragment.sa2.notifyDataSetChanged();
            if (user_ttl == 99)
                MFCommon.writeLog("MFProtoEditor.CustomMechFluffRefreshTask", "Browser refreshed");
            progressDialog.dismiss();
            if (result.contains("err")) {
                try {
                    MFCommon.NotifyUser("Custom Proto Fluff Syncronizaton Failed", MFProtoEditor.this);
                } catch (Exception e) {
                }
            }
            // The flag is cleared, then an open saved design is reloaded from the database, which
            // drops unsaved edits as the confirmation dialog warned.
            syncinprogress = false;
            if (selectedid > 0)
                OpenNewMech(selectedid, -1, null);
            browsefragment.SetMessageBar();
            if (detailfragment != null)
                detailfragment.RefreshPictures();
        }
    }

    /**
     * Pager adapter for the three editor pages; it also stores each created fragment in the
     * activity field for that page.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {

        final FragmentManager fm;
        final FragmentActivity fa;

        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
            this.fa = fa;
            // Uses the activity's support fragment manager for the tag lookups.
            fm = getSupportFragmentManager();
        }

        /**
         * Sets the page count to 3, the same value onCreate sets.
         */
        public void ActivateDetailPages() {
            pagecnt = 3;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    // A null field gets a new fragment; otherwise the fragment found under the
                    // page tag is used, and a new one is made when the tag finds nothing.
                    if (browsefragment == null)
                        browsefragment = new ProtoEditorBrowseFragment();
                    else
                        browsefragment = (ProtoEditorBrowseFragment) fm.findFragmentByTag("mechbrowse");
                    if (browsefragment == null) browsefragment = new ProtoEditorBrowseFragment();
                    return browsefragment;
                case 1:
                    if (detailfragment == null)
                        detailfragment = new ProtoEditorFragment();
                    else
                        detailfragment = (ProtoEditorFragment) fm.findFragmentByTag("ProtoEditordetail");
                    if (detailfragment == null) detailfragment = new ProtoEditorFragment();
                    return detailfragment;
                case 2:
                    if (battletechfragment == null)
                        battletechfragment = new ProtoEditorBattletechFragment();
                    else
                        battletechfragment = (ProtoEditorBattletechFragment) fm.findFragmentByTag("ProtoEditorbattletech");
                    if (battletechfragment == null) battletechfragment = new ProtoEditorBattletechFragment();
                    return battletechfragment;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return pagecnt;
        }

        /**
         * Titles follow the page order: browse list, overview, details.
         */
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY PROTOMECHS";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
            }
            return null;
        }
    }
}

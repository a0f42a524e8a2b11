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

public class MFProtoEditor extends AppCompatActivity {

	final DecimalFormat dc = MFCommon.dc;
	MFCommon mfc;
	public MFFavourites mff;
	MFSync sync;
	MFBilling billing;
    List<MechRecord> tempmechs;
	List<String> editstatus;
	boolean browsefragment_active=false,detailfragment_active=false,battletechfragment_active=false;
	ProtoEditorBrowseFragment browsefragment;
	ProtoEditorFragment detailfragment;
	ProtoEditorBattletechFragment battletechfragment;
	
	List<String> warnings;
	int trycounter=0;
	private ProgressDialog2 progressDialog;	
	ActionMode mActionMode = null;
	public MechRecord actionmoderecord;
	int actionmodepos=-1;
	Activity activ=null;
	
	List<Integer> ENERGY_WPN=null,BALLISTIC_WPN=null,MISSILE_WPN=null,MELEE_WPN=null,ALL_WPN=null;
	
	boolean syncinprogress=false;
	String screenorientation="normal-port",unittype,unitname;
	public static final int MAX_WEAPON_THRESHOLD=10;
	public static final int MAX_AMMO_THRESHOLD=1000;
	int unitid;
	
	int selectedid=-1,pagecnt;
	boolean saved=true,loadcomplete=false,loadinprogress=false,editorrules=false,dontresetcount=false, copyoverview=false,colorcodes=false,hidecustoms=false;
	int constraint=0,user_ttl,requestid=-1;
	int positionselected=0;
	boolean editmode=false,removecomparmor=false,havearmorcomps=false,dontshowinvalid=false;
	final boolean blockremove=false;
	public static DatabaseHandler db;
	MechDetail mech=null;
	String bvcalctxt="",costcalctxt="";
	boolean backpressed=false,fulleditor=false,recalcbvonthefly=true,shownonweapons=false;
	Bitmap bitmap=null;
	Long ts_changespinners=0L,ts_battletechwriteback=0L,ts_changemovement=0L,ts_setcontrolvisibility=0L,ts_calculateinternalstats=0L,ts_calculateenginestats=0L,
			ts_calculatemovement=0L,ts_calculateheatsinks=0L,ts_calculatearmor=0L,ts_calculatestructure=0L,ts_calculatetarcomp=0L,ts_calculateweapons=0L,ts_calculatefactors1=0L,
			ts_calculatefactors2=0L,ts_calculateusedtons=0L,ts_criticalrefreshdetail=0L,ts_criticalcheckdroptargets=0L,ts_battletechchangearmormass=0L,
			ts_battletechrefreshdetail=0L,ts_printsummaries=0L,ts_recalcbv=0L,ts_all=0L,ts_critsheet=0L,ts_filllocation=0L,ts_distro=0L,ts_ascard=0L;
	
	public static final int PICK_PICTURE = 31531;
	ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
	String imageid="";

	// Context menu shown for a long-pressed design in the browse list
	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			try{
				MenuInflater inflater = mode.getMenuInflater();
				mode.setTitle(actionmoderecord._name+" "+actionmoderecord._varnt);
				inflater.inflate(R.menu.mfbaedit_context, menu);
			}catch(Exception ex){}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch(item.getItemId()){
				case R.id.action_createcopy:
					// -2 as the first argument with the source id as the second makes a copy;
					// editing passes the id first and 0 second.
					OpenMech(-2, actionmoderecord.get_id());
					return true;
				case R.id.action_delete:
					DeleteMech(actionmoderecord.get_fullname(), actionmoderecord.get_id(), actionmodepos);
					return true;
				case R.id.action_edit:
					OpenMech(actionmoderecord.get_id(), 0);
					return true;
				case R.id.action_print:
					PrintMech(actionmoderecord.get_id());
					return true;
				case R.id.action_share:
				{
					// unsynced custom designs have local ids only
					if(actionmoderecord.get_id()>=10000000){
						MFCommon.ShowDialog("You have to sync your custom designs to enable sharing","Warning",activ);
						return true;
					}
					String sharetext=MFCommon.SHARE_MECH+actionmoderecord.get_id();
					Intent intent=new Intent("android.intent.action.SEND");
					intent.setType("text/plain");
					intent.putExtra("android.intent.extra.TEXT", sharetext);
					startActivity(Intent.createChooser(intent, "Share Mech"));
					return true;
				}
				case R.id.action_sim:
				{
					// The same local-id limit as sharing applies here.
					if(actionmoderecord.get_id()>=10000000){
						MFCommon.ShowDialog("You have to sync your designs to enable printing","Warning",activ);
						return true;
					}
					Intent intent=new Intent(getApplicationContext(), MFSim.class);
					// Values are passed as strings because receivers of these extras parse them,
					// as onCreate does with constraint and requestid.
					intent.putExtra("hu.cylevik.mfportable.constraint", "0");
					intent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(actionmoderecord.get_id()));
					intent.putExtra("hu.cylevik.mfportable.selectedmechname", actionmoderecord.get_name()+" "+actionmoderecord.get_varnt());
					intent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(actionmoderecord.get_id()));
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
			// Cleared so that a later long press can start a new action mode.
			mActionMode=null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false leaves the menu as it was inflated in onCreateActionMode.
			return false;
		}
	};
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try{
			// The bundle passed in is ignored; the state pushed by onSaveInstanceState is popped
			// instead. Any failure is swallowed, leaving views unrestored.
			super.onRestoreInstanceState(SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData());			
		}catch(Exception ex){ 
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);
		DatabaseHandler.setDBLoc(this);
		setContentView(R.layout.activity_mfprotoeditor);
		
		// The bundle from the system is empty after onSaveInstanceState clears it, so fall back to
		// the copy held by SavedInstanceFragment. A null here means a fresh start.
		if(savedInstanceState==null)
		{
			savedInstanceState=SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();	
		}
		Display display = getWindowManager().getDefaultDisplay();
		mfc = new MFCommon(this,display);user_ttl=mfc.user_ttl;
		// A user level of 99 turns on the step-by-step logging used throughout this class.
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","MFProtoEditor starts, MFCommon initialized");
		mff=new MFFavourites(this,display);
		CreateDB();			
				
		mc=new ProtoCommon();
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Common libraries initialized");
				
		try{
			// "TM" is used when the preference is on or cannot be read; "BMR" only when it is
			// explicitly off.
			if(MFCommon.get_Preference("pref_physrules",this)){mc.physrounding="TM";}
			else{mc.physrounding="BMR";}					
		}catch(Exception ex){mc.physrounding="TM";}
		
		try{ editorrules=MFCommon.get_Preference("pref_editorrules",this);}
		catch(Exception ex){editorrules=false;}
		
		try{ dontresetcount=MFCommon.get_Preference("pref_dontresetcount",this);}
		catch(Exception ex){dontresetcount=false;}
		
		try{ copyoverview=MFCommon.get_Preference("pref_copyoverview",this);}
		catch(Exception ex){copyoverview=false;}
		
		// Unlike the other flags, colour codes and hiding custom weapons default to true when the
		// preference cannot be read.
		try{ colorcodes=MFCommon.get_Preference("pref_colorcodes",this);}
		catch(Exception ex){colorcodes=true;}
		
		try{ hidecustoms=MFCommon.get_Preference("pref_hidecustomweapons",this);}
		catch(Exception ex){hidecustoms=true;}
				
		syncinprogress=false;
		
		// Only user levels above 500 get the full editor.
		if(mfc.user_ttl>500)
		{
			fulleditor=true;		
		}
		else
		{
			fulleditor=false;		
		}	
		dontshowinvalid=mfc.get_Preference("pref_dontshowinvalid");
		// On the first run the defaults are written here. The firstrun flag itself is set only
		// later in onResume, after the help card is shown, so these defaults apply before the
		// reads below.
		if(!mfc.get_Preference("firstrun_mecheditor"))
		{
			MFCommon.set_Preference("pref_recalcbvonthefly", true,this);
			MFCommon.set_Preference("pref_shownonweapons", false,this);
			MFCommon.set_Preference("pref_balance_armor",true,this);		
			
		}
		recalcbvonthefly= MFCommon.get_Preference("pref_recalcbvonthefly",this);		
		shownonweapons= MFCommon.get_Preference("pref_shownonweapons",this);
		
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","DB Check");		
		
		
		mech =new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")),2);
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Dummy mech object created");
		
		MFCommon.ShowAds_new(this);
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Ads initialized");	
				
		if (savedInstanceState == null) 
		{
			try{
				if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","First start, settings constraints");	
				final Intent intent = getIntent();
				constraint=Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
				
				// A missing extra throws here and falls into the catch, the same as a non-numeric
				// constraint. An empty request id and the value -100 both mean no request, stored
				// as -1.
				if(intent.getStringExtra("hu.cylevik.mfportable.requestid").length()>0){
					requestid=Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
					if(requestid==-100){requestid=-1;}
				}
				else{requestid=-1;}					
			}
			catch(Exception ex)
			{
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
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Returning from saved instance, setting constraints");
			selectedid =savedInstanceState.getInt("selectedid");
			mech=(MechDetail)savedInstanceState.getSerializable("mech");
			pagecnt=savedInstanceState.getInt("pagecnt");
			positionselected=savedInstanceState.getInt("positionselected");
			constraint=savedInstanceState.getInt("constraint");		
			
			browsefragment =(ProtoEditorBrowseFragment)getSupportFragmentManager().getFragment(savedInstanceState, ProtoEditorBrowseFragment.class.getName());
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Browse fragment created");			
			
			detailfragment =(ProtoEditorFragment)getSupportFragmentManager().getFragment(savedInstanceState, ProtoEditorFragment.class.getName());					
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Detail fragment created");					
			
			battletechfragment=(ProtoEditorBattletechFragment)getSupportFragmentManager().getFragment(savedInstanceState, ProtoEditorBattletechFragment.class.getName());					
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Battletech fragment created");	
			
			ReloadWpnCatalogs();
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Reloading weapon catalogs");			
		}
		// Forced to 3 whatever was restored, matching the three fragments the pager hosts.
		pagecnt=3;

		mSectionsPagerAdapter = new SectionsPagerAdapter(this);
		mViewPager = (ViewPager2) findViewById(R.id.pager);
		// Orientation is read from the pager's tag, so it follows whichever layout variant was
		// inflated.
		screenorientation=(String)mViewPager.getTag();
		// A limit of 3 keeps every page of the three-page pager created, so the fragments stay
		// attached while the user switches tabs.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		if(!mfc.get_Preference("mfprotoeditor_notice")){findViewById(R.id.notice).setVisibility(View.VISIBLE);}
		findViewById(R.id.notice).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {OpenNotice();}});
        if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Pager adapters are set");
		try{
			billing=new MFBilling(this,0);
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Billings set");			
		}catch(Exception ex){billing=null;if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Exception, billing is null");};
		sync=new MFSync(db,mfc,this);
        try
        {
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    // Cleared first so that re-creating the menu does not add the inflated items a
                    // second time.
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

        // registerForActivityResult has to be called before the activity is started, which is why
        // it is done in onCreate. Cancelled or failed picks are dropped; only RESULT_OK reaches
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
	}

	@Override
	public void onSaveInstanceState(Bundle savedState){
		super.onSaveInstanceState(savedState);
		try{	            	
			savedState.putSerializable("mech",mech);
			savedState.putInt("selectedid",selectedid);
			savedState.putInt("pagecnt",pagecnt);	
			savedState.putInt("constraint",constraint);
			getSupportFragmentManager().putFragment(savedState, ProtoEditorBrowseFragment.class.getName(), browsefragment);
			getSupportFragmentManager().putFragment(savedState, ProtoEditorFragment.class.getName(), detailfragment);			
			getSupportFragmentManager().putFragment(savedState, ProtoEditorBattletechFragment.class.getName(), battletechfragment);			
			// The cloned state is parked in SavedInstanceFragment and the system bundle is then
			// cleared, so only the in-memory copy carries the serialized mech and the fragment
			// references. Restoring therefore depends on popData, not on the bundle Android hands
			// back.
			SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle)savedState.clone());
			savedState.clear();
		}catch(Exception ex){}	      	
	} 

	@Override
	public void onResume()
	{				
		super.onResume();
		MFCommon.ctx=this;	
		if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","MFProtoEditor onResume starts");
		if(!mfc.get_Preference("firstrun_mecheditor")){
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Firstrun, trying to show help card");
			ShowHelp_ProtoEditor(0);
			mfc.set_Preference("firstrun_mecheditor",true);
		}
			
		// Runs only when a design was restored: selectedid stays -1 on a fresh start, and both the
		// battletech fragment and the mech must exist.
		if(selectedid != -1 && battletechfragment!= null && mech != null)
		{
			if(user_ttl==99)MFCommon.writeLog("MFProtoEditor","Opening specific protomech");
			// loadcomplete is held false while fragments reload and while the editors are
			// activated, and true only around RefreshViews and at the end. Keep this order so
			// handlers that check the flag do not react to the editor's own setup.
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
			mViewPager.setCurrentItem(1);
			loadcomplete=true;
		}					
	}	

	
	public boolean CreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mfbaeditor, menu);
		
		MenuItem temp =menu.findItem(R.id.action_benchmark);
		MenuItem temp2=menu.findItem(R.id.action_upgrade);		
		
		// The benchmark item is shown only from user level 220 upwards.
		if(mfc.user_ttl<220)temp.setVisible(false);
		
		// Upgrade is hidden above level 200 or once the unlimited editor preference is set.
		if(mfc.user_ttl>200 || MFCommon.get_Preference("mfportable_peditorunlimited",this))temp2.setVisible(false);
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back first returns to the browse page (item 0); it leaves the activity only from there.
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
		// The page number comes from the pager's current item. 1 is the overview, 2 is the detail
		// page, and 0 or any other value shows the browse help.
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
		db=new DatabaseHandler(this);
		try{
			db.createDataBase();
	 	}catch(Exception ex){throw new Error("Unable to create database");}        
	}
	
	public boolean OptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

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
		return super.onOptionsItemSelected(item);
	} 

	ViewPager2 mViewPager;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ProtoCommon mc;
}

/*
 * Hosts a two-page mech combat simulator in a ViewPager2: page 0 is where the red and green mechs
 * are picked, and page 1 shows the battle result. A mech is chosen through UnitSelector (GetMech,
 * then ProcessSelected) or through an activity result. It is read from DatabaseHandler, checked,
 * turned into a Roster_Unit stored in the red or green field, and handed to the browse fragment.
 * EgalizeMech changes one side's gunnery and piloting so its BV matches the other side.
 * StartBattle saves both skill pairs to preferences, switches to page 1 and calls StartSim on the
 * detail fragment. The adapter assigns browsefragment and detailfragment, so the selection and
 * battle methods rely on it having created those fragments first.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class MFSim extends AppCompatActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;
	String screenorientation="normal-port";
	ViewPager2 mViewPager;
	SimBrowseFragment browsefragment;
	SimDetailFragment detailfragment;
	DatabaseHandler db;
	boolean shutdown_in_progress=false;
	boolean selectioninprogress=false;
	/**
	 * Holds "red" or "green"; onActivityResult treats any value other than "red" as the green
	 * side.
	 */
	String selectpos="red";
	/**
	 * Each side stays null until a mech is chosen or suggested; EgalizeMech refuses to run while
	 * either side is null.
	 */
	Roster_Unit red=null;
	Roster_Unit green=null;
	MFCommon mfc;
	MFFavourites mff;
	/**
	 * Returned by getItemCount; onCreate sets it to 2 after any restore, so both pages exist.
	 */
	int pagecnt;
	static final int MECHREQUESTID=888;
	/**
	 * Index into SIM_PROFILES passed to StartSim; 0 selects "Balanced".
	 */
	int red_profile=0;
	int green_profile=0;
	int constraint;
	/**
	 * -1 means the activity was not started with a request id from a caller.
	 */
	int requestid=-1;
	boolean callwithpayload=false;
	Intent storedintent=null;
	/**
	 * Parallel to SIM_PROFILES_DESC: entries with the same index describe the same profile.
	 */
	static final String[] SIM_PROFILES={"Balanced","Aggressive","Defensive","Long Range","Close Combat"};
	static final String[] SIM_PROFILES_DESC={"Average player that weights attack and defense equally and take only moderate risks for greater damage.",
		    "Emphasis on caused damage, risks are second importance. If more damage is possible then it takes the chance.",
		    "Tries to minimize enemy attack chances and takes risks only when their advantages outweight their threats",
		    "Keep range to maximum from where the unit`s weapons are effective",
		    "Close on the enemy unit fast, and try to keep this short distance to maximize damage"};
	List<Integer> history;
	boolean dontshowinvalid=false;
	/**
	 * Stored as strings because the skill preferences are read and written as strings and parsed
	 * with Integer.parseInt.
	 */
	static final String GREEN_DEFAULT_GUNNERY="3"; //simulator default settings
	static final String GREEN_DEFAULT_PILOTING="4";
	static final String RED_DEFAULT_GUNNERY="3"; 
	static final String RED_DEFAULT_PILOTING="4";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		System.gc();
		super.onCreate(savedInstanceState);
		// Runs before CreateDB builds the DatabaseHandler.
		DatabaseHandler.setDBLoc(MFSim.this);
		setContentView(R.layout.activity_mfsim);
		Display display=getWindowManager().getDefaultDisplay();
		mfc=new MFCommon(MFSim.this,display);
		history=new ArrayList<Integer>();
		dontshowinvalid=mfc.get_Preference("pref_dontshowinvalid");
		CreateDB();
		mff=new MFFavourites(MFSim.this,display);
		mff.LoadFavs();
		MFCommon.ShowAds_new(MFSim.this);
		// On recreation the side, the chosen units and both fragment references come back from the
		// bundle saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			pagecnt=savedInstanceState.getInt("pagecnt");
			selectpos=savedInstanceState.getString("selectpos");
			red=(Roster_Unit) savedInstanceState.getSerializable("red");
			green=(Roster_Unit) savedInstanceState.getSerializable("green");
			browsefragment=(SimBrowseFragment) getSupportFragmentManager().getFragment(savedInstanceState, SimBrowseFragment.class.getName());
			detailfragment=(SimDetailFragment) getSupportFragmentManager().getFragment(savedInstanceState, SimDetailFragment.class.getName());
	    }else{
	    	pagecnt=1;
	    	selectpos="red";
	    }
		// Overrides both the restored value and the default of 1.
		pagecnt=2;
		// Extras are read only on a fresh start. A missing constraint or requestid extra makes
		// parseInt or length() throw, and the catch falls back to constraint 0 and no request.
		if (savedInstanceState == null) {
			try{
				Intent passedintent=getIntent();
				constraint=Integer.parseInt(passedintent.getStringExtra("hu.cylevik.mfportable.constraint"));
				// A non-empty request id marks a call with payload and keeps the caller's intent.
				if (passedintent.getStringExtra("hu.cylevik.mfportable.requestid").length()>0){
					requestid=Integer.parseInt(passedintent.getStringExtra("hu.cylevik.mfportable.requestid"));
					callwithpayload=true;
					storedintent=passedintent; // save intent of the caller
				} else requestid=-1;
			}
			catch (Exception e){
				constraint=0;
				requestid=-1;
			}
		}		
		 
		// Set up the ViewPager2
		mSectionsPagerAdapter=new SectionsPagerAdapter(this);
		mViewPager=findViewById(R.id.pager);
		// The pager's tag, set in the layout, is copied as the orientation string.
		screenorientation=(String)mViewPager.getTag(); // <- pull the contents of the tag var into the screen orientation var
		// With only two pages, a limit of 4 keeps both fragments alive when the user swipes
		// between them.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// set default values to preferences
		if(mfc.get_PreferenceString("pref_redgunnery").length()<1) {			
			mfc.set_PreferenceString("pref_redgunnery",RED_DEFAULT_GUNNERY);
			mfc.set_PreferenceString("pref_redpiloting",RED_DEFAULT_PILOTING);
			mfc.set_PreferenceString("pref_greengunnery",GREEN_DEFAULT_GUNNERY );
			mfc.set_PreferenceString("pref_greenpiloting",GREEN_DEFAULT_PILOTING);
		}
		try{
			// onCreateMenu clears the menu before inflating so items are not added twice.
			// onMenuItemSelected returns false for every item.
			this.addMenuProvider(new MenuProvider() {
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
		}catch (Exception e){e.printStackTrace();}	
	}
	
	 @Override
	  public void onSaveInstanceState(Bundle savedInstanceState) {
	      super.onSaveInstanceState(savedInstanceState);
	      try{
	    	  savedInstanceState.putInt("pagecnt", pagecnt);
	    	  savedInstanceState.putString("selectpos", selectpos);
	    	  savedInstanceState.putSerializable("red", red);
	    	  savedInstanceState.putSerializable("green", green);
	    	  getSupportFragmentManager().putFragment(savedInstanceState, SimBrowseFragment.class.getName(), browsefragment);
	    	  getSupportFragmentManager().putFragment(savedInstanceState, SimDetailFragment.class.getName(), detailfragment);
	      }
	      catch (Exception e){
	    	  //ignore errors while saving the state
	      }
	  }
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Set on stop and cleared again in onResume.
		shutdown_in_progress=true;
	}
	 
	 @Override
	 public void onResume(){
		 super.onResume();
		 // Refreshes the static MFCommon context to this activity each time it resumes.
		 MFCommon.ctx=this;
		 // Browse help appears automatically only on the first run, marked by the firstrun_sim
		 // preference.
		 if (!mfc.get_Preference("firstrun_sim")) {
			 ShowHelp_Browse();
			 mfc.set_Preference("firstrun_sim", true);
		 }
		 shutdown_in_progress=false;		 
	 }
	 
	 public boolean CreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.mfsim, menu);
		    return true;
		 }
	  
	  @Override
	  public void onBackPressed(){
		  // On the result page, Back returns to the selection page instead of leaving the
		  // activity.
		  int curitem=mViewPager.getCurrentItem();
		  if (curitem!=0) {
			  mViewPager.setCurrentItem(0);
			  return;
		  } else {
			  super.onBackPressed();
		  }
	  }
	 
	 public void CreateDB(){
			db=new DatabaseHandler(MFSim.this);
			try{
				db.createDataBase();
			} 
			catch (Exception e) {
				// A failed database creation ends the app with an Error rather than continuing
				// without data.
				throw new Error("Unable to create database");
			}
		}
	    
	  public boolean OptionsItemSelected(MenuItem item) {
	        // Handle item selection
	  	  switch (item.getItemId()) {	  	  
	            case R.id.action_settings:
	            	mfc.OpenSettings(MFSim.this);
	            	break;
	            case R.id.action_quit:
	            	finish();
	                break;
	            case R.id.action_diceroller:
	            	mfc.ShowDiceRoller(MFSim.this);
	                break;
	            case R.id.action_about:
	            	mfc.OpenAbout(MFSim.this);
	            break;
	            case R.id.action_help:
	            	// Help depends on the visible page: 0 shows selection help and 1 shows battle
	            	// help.
	            	int ci=mViewPager.getCurrentItem();
	            	if (ci==0) ShowHelp_Browse();
	            	if (ci==1){ ShowHelp_Detail(); }
	            	break;
	        }
	        // Every item, handled or not, also goes to the superclass handler.
	        return super.onOptionsItemSelected(item);
	    }
	  
	  public void ShowHelp_Browse(){
		  HelpDialog d;
		  d=new HelpDialog(MFSim.this,ContextCompat.getDrawable(getApplicationContext(),R.drawable.help_mfsim));
		  d.setTitle("Quick Help");
		  d.show();  
	  }
	  
	  public void ShowHelp_Detail(){
		  HelpDialog d;
		  d=new HelpDialog(MFSim.this,ContextCompat.getDrawable(getApplicationContext(),R.drawable.help_mfsim_battle));
		  d.setTitle("Quick Help");
		  d.show();  
	  }

  public void GetMech(String pos){
	  // Opens the selector for "M" units with the user's favourites. Only the first returned id is
	  // used, together with the gunnery and piloting picked in the selector.
	  new UnitSelector(MFSim.this,db,mfc).GetUnitSelector("Select Mech", "M", 0, true, 1,"", false, false, false, true, new MFFavourites(mfc, MFSim.this).getFavourites_to_Unitcode("M"), new UnitSelector.UnitSelector_Response(){			
		@Override
		public void HandleResponse(List<Integer> list,int unitnum,int gunnery,int piloting) {
			if (list!=null && list.size()>=1){				
				ProcessSelected(pos,list.get(0),gunnery,piloting);
			}										
		}
	  });	  		
  }
  
  
  
  /**
   * Ignores ids of 0 or below and a null database result. It rejects quad configurations, and it
   * rejects ids at or above LOCAL_ID_START or inactive records with a sync message. It then fills
   * the red or green unit from the record.
   */
  public void ProcessSelected(String pos,int id,int gunnery,int piloting) {
		if (id>0){
			MechDetail md;
			try {
				md=db.getMech(id, mff.getFavourites());
				if (md==null) {
					return;
				}
			}catch (Exception e) {
				e.printStackTrace();
				MFCommon.ShowDialog("Mech Selection Failed", "error", MFSim.this);
				return;
			}
			if (md.get_config().toLowerCase().contains("quad")){
				MFCommon.ShowDialog("Quad mechs are NOT supported", "error", MFSim.this);				
				return;
			}
			if (md.get_id()>=DatabaseHandler.LOCAL_ID_START || md.get_active()!=1){
				MFCommon.ShowDialog("You should first sync your custom mechs. Combat Trial doesn't work with unsynced units.", "error", MFSim.this);
				return;
			}
			
			// Any position other than "red" fills the green side.
			if (pos.equals("red")) {
				red=new Roster_Unit(0,999,"M",id,gunnery,piloting,"");
				String tmp_variant=md.get_varnt();
				// On the red side "(Invalid)" is stripped only when the live preference and the
				// value read in onCreate are both true; the green side checks the field alone.
				if (mfc.get_Preference("pref_dontshowinvalid") && dontshowinvalid){
					tmp_variant=tmp_variant.replace("(Invalid)", "");
				}
				red.set_unitname(md.get_name() + " " + tmp_variant);
				red.set_unittonnage(md.get_mass());
				red.set_unitBV1(md.get_bv());
				red.set_unitBV2(md.get_bv2());
				// The cost is rounded to the nearest whole value.
				red.set_unitcost(Math.round(md.get_cost()));
				red.set_unitABR("M");
				// The actual BV fields start at the base BV values before Recalc is called.
				red.set_unitActualBV1(red.get_unitBV1());
                red.set_unitActualBV2(red.get_unitBV2());
				red.Recalc();
				// Requires the adapter to have created browsefragment already.
				browsefragment.setMech(pos,red);
			}
			else { 
				green=new Roster_Unit(0,999,"M",id,gunnery,piloting,"");
				String tmp_variant=md.get_varnt();
				if (dontshowinvalid){
					tmp_variant=tmp_variant.replace("(Invalid)", "");
				}
				green.set_unitname(md.get_name() + " " + tmp_variant);
				green.set_unittonnage(md.get_mass());
				green.set_unitBV1(md.get_bv());
				green.set_unitBV2(md.get_bv2());
				green.set_unitcost(Math.round(md.get_cost()));
				green.set_unitABR("M");
				green.set_unitActualBV1(green.get_unitBV1());
                green.set_unitActualBV2(green.get_unitBV2());
				green.Recalc();
				browsefragment.setMech(pos,green);
			}
		}
	}
  
  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		//receive data from Selector
		selectioninprogress=false;
		if (requestCode==MECHREQUESTID) {
			if (resultCode==RESULT_OK) {
				String tmp_val;
				int id;
				MechDetail md;
				tmp_val=data.getStringExtra("hu.cylevik.mfportable.selectedid");
				// parseInt throws if the returned id is not numeric.
				id=Integer.parseInt(tmp_val);
				if (id>0){
					try {
						md=db.getMech(id, mff.getFavourites());
						if (md==null) {
							return;
						}
					}catch (Exception e) {
						e.printStackTrace();
						MFCommon.ShowDialog("Mech Selection Failed", "error", MFSim.this);
						return;
					}
					if (md.get_config().toLowerCase().contains("quad")){
						MFCommon.ShowDialog("Quad mechs are NOT supported", "error", MFSim.this);
						return;
					}
					if (selectpos.equals("red")) {
						red=new Roster_Unit(0,999,"M",id,Integer.parseInt(mfc.get_PreferenceString("pref_redgunnery")),Integer.parseInt(mfc.get_PreferenceString("pref_redpiloting")),"");
						String tmp_variant=md.get_varnt();
						if (mfc.get_Preference("pref_dontshowinvalid") && dontshowinvalid){
							tmp_variant=tmp_variant.replace("(Invalid)", "");
						}
						red.set_unitname(md.get_name() + " " + tmp_variant);
						red.set_unittonnage(md.get_mass());
						red.set_unitBV1(md.get_bv());
						red.set_unitBV2(md.get_bv2());
						red.set_unitcost(Math.round(md.get_cost()));
						red.set_unitABR("M");
						red.set_unitActualBV1(red.get_unitBV1());
                        red.set_unitActualBV2(red.get_unitBV2());
						red.Recalc();
						browsefragment.setMech(selectpos,red);
					}
					else { 
						green=new Roster_Unit(0,999,"M",id,Integer.parseInt(mfc.get_PreferenceString("pref_greengunnery")),Integer.parseInt(mfc.get_PreferenceString("pref_greenpiloting")),"");
						String tmp_variant=md.get_varnt();
						if (dontshowinvalid){
							tmp_variant=tmp_variant.replace("(Invalid)", "");
						}
						green.set_unitname(md.get_name() + " " + tmp_variant);
						green.set_unittonnage(md.get_mass());
						green.set_unitBV1(md.get_bv());
						green.set_unitBV2(md.get_bv2());
						green.set_unitcost(Math.round(md.get_cost()));
						green.set_unitABR("M");
						green.set_unitActualBV1(green.get_unitBV1());
                        green.set_unitActualBV2(green.get_unitBV2());
						green.Recalc();
						browsefragment.setMech(selectpos,green);
					}
				}
			}
		}		
	}
	
	/**
	 * Asks the database for a mech to fit against the opposite unit, which may be null, using the
	 * side's saved skills. When nothing matches, that side becomes null, so its previous unit is
	 * lost.
	 */
	public void SuggestMech(String pos){
		selectpos=pos;
		if (pos.equals("red")) {
			red=db.SuggestMech(green,Integer.parseInt(mfc.get_PreferenceString("pref_redgunnery")),Integer.parseInt(mfc.get_PreferenceString("pref_redpiloting")));
			if (red==null) MFCommon.ShowDialog("No matching mech found", "error", MFSim.this);
			else browsefragment.setMech(selectpos,red);
		}
		if (pos.equals("green")) {
			green=db.SuggestMech(red,Integer.parseInt(mfc.get_PreferenceString("pref_greengunnery")),Integer.parseInt(mfc.get_PreferenceString("pref_greenpiloting")));
			if (green==null) MFCommon.ShowDialog("No matching mech found", "error", MFSim.this);
			else browsefragment.setMech(selectpos,green);
		}
	
	}
	
	/**
	 * Changes the skills of the side named by pos so that its BV, from its own base BV1, comes as
	 * close as possible to the opponent's actual BV1.
	 */
	public void EgalizeMech(String pos){
		int val_to_egalize=0;
		int currentBV=0;
		//determine operation
		if ((pos.equals("red") || pos.equals("green")) && red!=null && green!=null) {
			//both mechs selected, do egalize
			if (pos.equals("red")) {
				if(green!=null) currentBV=green.get_unitActualBV1();
				val_to_egalize=red.get_unitBV1();}
			else {
				if (red!=null) currentBV=red.get_unitActualBV1();
				val_to_egalize=green.get_unitBV1();}								
		}
		else {
			MFCommon.ShowDialog("Cannot Egalize Units", "warning", MFSim.this);
			return;
		}
		
		// find the gunnery/piloting pair whose BV is closest to the opponent's
		if (currentBV>0){
			int gun=0;
			int pil=0;
			MFCommonRoster mfcr=new MFCommonRoster();
			int diff=1000000;
			int tmp;
			int recommended_gun=-1;
			int recommended_pil=-1;
			// Tries gunnery 0 to 7 with piloting from gunnery-1 to gunnery+2, clipped to 0 to 7,
			// which makes 28 pairs. For example, with base BV 1000 and an opponent at 1200, a pair
			// whose multiplier gives 1200 scores 0. The strict less-than keeps the first pair
			// found with the smallest difference.
			for(gun=0;gun<8;gun++){
				for(pil=gun-1;pil<gun+3;pil++){
					if (pil>=0 && pil<8) {
						tmp=Math.abs(((int) Math.round(val_to_egalize*mfcr.getBV1Multi(gun,pil))-currentBV));
						if (tmp<diff) {
							recommended_gun=gun;
							recommended_pil=pil;
							diff=tmp;
						}
					}
				} 
			}
			// Stays at -1 only if every difference is 1000000 or more.
			if (recommended_pil>-1 && recommended_gun>-1) {
				if(pos.equals("red")) {
					red.set_gunnery(recommended_gun);
					red.set_piloting(recommended_pil);
				}
				else {
					green.set_gunnery(recommended_gun);
					green.set_piloting(recommended_pil);
				}
			// Refreshes the browse page so the new skills and BV values are shown.
			browsefragment.RecalcUnitsAll();
			}
		}
	}
	
	/**
	 * Needs both units and the detail fragment to exist. The skills are saved first so later
	 * selections start from the values used in this battle.
	 */
	public void StartBattle(){
		mfc.set_PreferenceString("pref_redgunnery",Integer.toString(red.get_gunnery()));
		mfc.set_PreferenceString("pref_redpiloting",Integer.toString(red.get_piloting()));
		mfc.set_PreferenceString("pref_greengunnery",Integer.toString(green.get_gunnery()));
		mfc.set_PreferenceString("pref_greenpiloting",Integer.toString(green.get_piloting()));
		mViewPager.setCurrentItem(1);
		detailfragment.StartSim(red_profile,green_profile);
	}

	
	/**
	 * Creates the selection and result pages and stores them in the activity's fragment fields, so
	 * the activity's methods talk to the fragments the pager shows.
	 */
	public class SectionsPagerAdapter extends FragmentStateAdapter {
		
		final FragmentActivity fa;
		final FragmentManager fm;		
		public SectionsPagerAdapter(FragmentActivity fa) {
			super(fa); 
			this.fa=fa;
			this.fm = getSupportFragmentManager();
		}
		
		/**
		 * Sets the same count of 2 that onCreate already sets.
		 */
		public void ActivateDetailPages() {
			pagecnt=2;
		}
		
		@Override
		public Fragment createFragment(int position) {
			switch (position) {
			case 0:				
				// The first call creates a new fragment. Later calls look it up by the tag
				// "simbrowse" and create a new one only if none is found.
				if (browsefragment == null) {
					browsefragment = new SimBrowseFragment();		
				}
				else {
					String tag = "simbrowse";
					Fragment found = fm.findFragmentByTag(tag);
					browsefragment = (found != null) ? (SimBrowseFragment) found : new SimBrowseFragment();
				}
				return browsefragment;			
			case 1:
				if (detailfragment == null) {
					detailfragment = new SimDetailFragment();
				}
				else {
					String tag = "simdetail";
					Fragment found = fm.findFragmentByTag(tag);
					detailfragment = (found != null) ? (SimDetailFragment) found : new SimDetailFragment();
				}			
				return detailfragment;			
			}		
			// Positions other than 0 and 1 get null; getItemCount of 2 keeps requests within
			// range.
			return null;
		}

		@Override
		public int getItemCount() {			
			return pagecnt;
		}

		/**
		 * Fixed titles for the selection page and the result page.
		 */
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return "SELECT UNITS";
			case 1:
				return "BATTLE RESULT";
			}
			return null;
		}
	}

}

/*
 * Browses planets from the local database in a two-page ViewPager2, with the browse fragment on
 * page 0 and the detail fragment on page 1. Selecting a planet, by id or by the nearest map
 * position, loads its record, fills the detail fragment, switches to page 1 and appends the id to
 * a history list that the back button walks in reverse. Launch extras supply a database constraint
 * and a request id; on recreation the saved bundle restores page state, history, constraint and
 * both fragment references. Other methods start related activities with id extras, open a planet's
 * web page, and forward preference, notification and posting calls to the shared MFCommon helper.
 */
package hu.cylevik.mfportable;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.apache.http.NameValuePair;

public class MFPlanet extends AppCompatActivity {

	DatabaseHandler db;
	MFCommon mfc;
	/**
	 * Handed to DatabaseHandler.setPlanetconstraint; 0 when the launch extra is missing or not a
	 * number.
	 */
	int constraint;
	/**
	 * Page count that getItemCount reports to the pager.
	 */
	int pagecnt;
	int positionselected = 0;
	int selectedid;
	/**
	 * Ids of planets shown on the detail page, oldest first; onBackPressed pops from the tail.
	 */
	List<Integer> history;
	String screenorientation = "normal-port";
	/**
	 * True from onStop until the next onResume.
	 */
	boolean shutdown_in_progress = false;
	/**
	 * Reset to false by ShowPlanet; while true, back leaves the activity instead of walking
	 * history.
	 */
	boolean searched = false;

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager2 mViewPager;
	ActionBar actionBar;
	PlanetBrowseFragment browsefragment;
	PlanetDetailFragment detailfragment;

	final static double MAPSCALEFACTOR = 0.3363;
	/**
	 * Parsed from the launch intent; -1 when absent or unreadable.
	 */
	int requestid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);
        // Runs before CreateDB, so the handler is built after the location is set.
        DatabaseHandler.setDBLoc(this);
		setContentView(R.layout.activity_mfplanet);
		Display display = getWindowManager().getDefaultDisplay();
		mfc = new MFCommon(this, display);
		history = new ArrayList<Integer>();
		CreateDB();
		MFCommon.ShowAds_new(this);
		//restore the status of the fragment, selected directly from a class list
		if (savedInstanceState != null){
			pagecnt = savedInstanceState.getInt("pagecnt");
			positionselected = savedInstanceState.getInt("positionselected");
			selectedid = savedInstanceState.getInt("selectedid");
			history = savedInstanceState.getIntegerArrayList("history");
			constraint = savedInstanceState.getInt("constraint");
			// Fragments stored with putFragment are looked up again by class name, so
			// createFragment can reuse them instead of making new ones.
			browsefragment = (PlanetBrowseFragment)getSupportFragmentManager().getFragment(savedInstanceState, PlanetBrowseFragment.class.getName());
			detailfragment = (PlanetDetailFragment)getSupportFragmentManager().getFragment(savedInstanceState, PlanetDetailFragment.class.getName());

		} else {
			pagecnt = 1;
			positionselected = 0;
			selectedid = -1;
		}
		// Overrides both branches above: the pager always starts with two pages.
		pagecnt = 2; //activate both pages
		if (savedInstanceState == null) {	//cold start: read the constraint and request id from the intent
			Intent intent = getIntent(); //here we get the incoming intent
			try{
				constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
				// A missing requestid extra makes length() throw. The catch then also resets
				// constraint to 0, even if it parsed.
				if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0)
					requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
				else
					requestid = -1;
			} catch (Exception e) {
				constraint = 0;
				requestid= -1;
			}
		}
		// Runs on both the restore and cold-start paths, so the database gets the constraint
		// before the adapter is attached.
		db.setPlanetconstraint(constraint);
		mSectionsPagerAdapter = new SectionsPagerAdapter(this);
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager2) findViewById(R.id.pager);
		// The layout's tag on the pager carries the orientation name and replaces the default
		// value.
		screenorientation = (String) mViewPager.getTag();
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Keys are written in order inside one try. A failing put leaves the later keys unwritten,
		// and onCreate then reads their defaults.
		try {
			savedInstanceState.putInt("pagecnt", pagecnt);
			savedInstanceState.putInt("positionselected", positionselected);
			savedInstanceState.putInt("selectedid", selectedid);
			savedInstanceState.putIntegerArrayList("history", (ArrayList<Integer>)history);
			savedInstanceState.putInt("constraint", constraint);
			getSupportFragmentManager().putFragment(savedInstanceState, PlanetBrowseFragment.class.getName(), browsefragment);
			getSupportFragmentManager().putFragment(savedInstanceState, PlanetDetailFragment.class.getName(), detailfragment);
		}
		catch (Exception e) {

		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onStop(){
		super.onStop();
		shutdown_in_progress = true;
	}

	@Override
	public void onResume(){
		super.onResume();
		MFCommon.ctx = this;
		shutdown_in_progress = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mfplanet, menu);
		return true;
	}


	/**
	 * Loads the planet through an id filter string, refreshes the detail fragment and its map,
	 * switches to page 1 and records the id in history. Any failure, including an empty result at
	 * get(0), ends in a toast naming the id. Help is shown the first time only, until the firstrun
	 * flag has been stored.
	 */
	public void ShowPlanet(int rv,int pos) {
        this.positionselected = pos;
        this.selectedid = rv;
		searched = false;
		try {
			Planet p = db.getPlanet("(id=" + rv + ")").get(0);
			detailfragment.refreshDetail(p, rv);
			detailfragment.LoadMap();
			mViewPager.setCurrentItem(1);
			history.add(p.get_id());
			//FIRSTRUN
			if (mfc.get_Preference("firstrun_planet") == false) {
				ShowHelp();
				mfc.set_Preference("firstrun_planet", true);
			}
			//END FIRSTRUN
		}
		catch (Exception e) {
			showToast("Error in retrieving planet ID:" + rv);
		}
	}

	/**
	 * Asks the database for the planet nearest the map point. pd[0] is parsed as its id and pd[1]
	 * is shown in the prompt. Confirming calls ShowPlanet with position 0; cancel only closes the
	 * dialog.
	 */
	public void ShowPlanetForXY(float x, float y) {
		String[] pd = db.getNearesPlanetByXY(x, y);
		final int id  = Integer.parseInt(pd[0]);
		AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();
		// Setting Dialog Title
		alertDialog.setTitle("Load Planet");
		// Setting Dialog Message
		alertDialog.setMessage("Go To " + pd[1] + "?");
		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ShowPlanet(id, 0);
				}
			});
		// Setting Negative "NO" Button
		alertDialog.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
		// Showing Alert Message
		alertDialog.show();

	}

	@Override
	 public void onBackPressed(){
		// On the browse page, or after searched is set, back leaves the activity.
		if ( (mViewPager.getCurrentItem() == 0) || searched) {
			super.onBackPressed();
		} else {
			if (history.size() > 1)
			{
				// Example: history [5, 9, 12] while showing 12. The id becomes 9, both tail
				// entries are removed leaving [5], and ShowPlanet appends 9 again, giving [5, 9].
				int id = history.get(history.size()-2);
				//remove two from tail (1 for current node and one as it gets written again in ShowPlanet
				history.remove(history.size()-1);
				history.remove(history.size()-1);
				ShowPlanet(id,0);
			} else {
				// With one or no entries, back returns to the browse page and leaves history as it
				// is.
				mViewPager.setCurrentItem(0);
			}
		}
	}
	/**
	 * Same lookup as ShowPlanet, but it does not reload the map, update the selected position and
	 * id, reset searched, or show the first-run help.
	 */
	public void ShowLinkedPlanet(int rv) {
		try {
			Planet p = db.getPlanet("(id="+ rv + ")").get(0);
			detailfragment.refreshDetail(p,rv);
			mViewPager.setCurrentItem(1);
			history.add(p.get_id());
		}
		catch (Exception e) {
			showToast("Error in retrieving planet ID:"+ rv);
		}
	}

	/**
	 * Builds the web address by appending the hex form of the encrypted query; for example, rv 42
	 * encrypts id=CNT300042. With the login preference on and a name stored, it adds the login
	 * flag, the URL-encoded name, the hex-encrypted password and, unless invisible login is set,
	 * the st flag. If an encryption throws, the user is notified and no browser opens.
	 */
	public void ShowPlanetOnWeb(int rv) {
		if (isOnline()) {
			String url = MFCommon.DISPALY_WEB_PLANET;
			MCrypt mcrypt = new MCrypt();
			boolean canPostCredentials  = true;
			// encrypt
			String decr = "";
			try {
				decr = MCrypt.bytesToHex( mcrypt.encrypt("id=CNT"+(300000+rv)));
				url += decr;

			} catch (Exception e) {
				canPostCredentials = false;
				NotifyUser("Cannot open web page");
			}
			if (get_Preference("pref_mflogin")){
				url += "&al=1";
				if (get_PreferenceString("pref_mfloginname").length() > 0) {
					url += "&ln="+ Uri.encode(get_PreferenceString("pref_mfloginname"));
					//add pw
					try {
						decr = MCrypt.bytesToHex( mcrypt.encrypt(get_PreferenceString("pref_mfpassword")));
						url += "&pw=" + decr;
					} catch (Exception e) {
						canPostCredentials = false;
						NotifyUser("Cannot open web page");
					}
					if (get_Preference("pref_logininvisible") == false)
						url += "&st=1";
				}
			}
			if (canPostCredentials) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); //let the OS decide which browser to use
			}
		}
		else {
			NotifyUser_Short("No Internet Connection");
		}
	}
	
	/**
	 * Any failure from createDataBase becomes an Error, so start-up stops here instead of
	 * continuing with an unprepared database.
	 */
	public void CreateDB()
	{
		db = new DatabaseHandler(this);		  
		try { 
			db.createDataBase();
		} catch (Exception ioe) {
			throw new Error("Unable to create database");
		}
	}	

	/**
	 * Every handled item still returns super's result rather than true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_about: mfc.OpenAbout(this);
				break;
			case R.id.action_diceroller: mfc.ShowDiceRoller(this);
				break;
			case R.id.action_help: ShowHelp();
				break;
			case R.id.action_settings: mfc.OpenSettings(this);
				break;
			case R.id.action_quit:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	

	public void showToast(String message) {
		NotifyUser_Short(message);
	}
	
	public boolean isOnline() {
		return mfc.isOnline();
	}

	public boolean get_Preference(String key){
		return mfc.get_Preference(key);
	}

	public String get_PreferenceString(String key){
		return mfc.get_PreferenceString(key);
	}
	
	public void set_PreferenceString(String key, String value){
		mfc.set_PreferenceString(key, value);
	}	
	 
	public String postData( String IP, List<NameValuePair> nameValuePairs) {
	    return MFCommon.postData(IP, nameValuePairs);
	}	
	
	public void NotifyUser(String error){
		MFCommon.NotifyUser(error, this);
	}
	public void NotifyUser_Short(String error){
		MFCommon.NotifyUser_Short(error);
	}	
	
	/**
	 * Picks the target activity by type code M, V or A; any other code falls back to MFMain. The
	 * id goes in the requestid extra and constraint 0 in the constraint extra, both as strings,
	 * the same extras this activity reads in onCreate. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
	 * instance of the target and closes activities above it.
	 */
	public void LoadMech(String type, int id) {
    	Intent intent = null; 
    	if (type.equals("M"))
    		intent = new Intent(this, MFMain.class);
    	if (type.equals("V"))
    		intent = new Intent(this, MFVehicle.class);
    	if (type.equals("A"))
    		intent = new Intent(this, MFAero.class);
    	if (intent == null)
    		intent = new Intent(this, MFMain.class);
        Intent i = intent;
        //pass the id as request id, with no search constraint
        String sconstraint = "0";
        String reqid =  Integer.toString(id) ;
        i.putExtra("hu.cylevik.mfportable.constraint", sconstraint);
        i.putExtra("hu.cylevik.mfportable.requestid", reqid);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
	
	/**
	 * Opens MFContent with the same string extras and flag as LoadMech.
	 */
	public void LoadContent(int id) {
		Intent intent = null; 
    	intent = new Intent(this, MFContent.class);
        Intent i = intent;
        //pass the id as request id, with no search constraint
        String sconstraint = "0";
        String reqid =  Integer.toString(id) ;
        i.putExtra("hu.cylevik.mfportable.constraint", sconstraint);
        i.putExtra("hu.cylevik.mfportable.requestid", reqid);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
	
	public void ShowHelp() {
		HelpDialog helpd = new HelpDialog(this, ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_mfplanet));
		helpd.setTitle("Quick Help");
		helpd.show();
	}

	
	// ///////////////////////////////////////////////////////////////////////////
	// ///////////PLANET FRAGMENTS////////////////////////
	// ///////////////////////////////////////////////////////////////////////////	 
	public class SectionsPagerAdapter extends FragmentStateAdapter {

		final FragmentActivity fa;
		final FragmentManager fm;

		public SectionsPagerAdapter(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
			fa = fragmentActivity;
			fm = getSupportFragmentManager();
		}

		public void ActivateDetailPages(){
			pagecnt = 3;
		}

		/**
		 * Reuses a fragment field only if the fragment is still registered under its tag; if the
		 * tag lookup finds nothing, a new fragment is made. The field is updated either way, so
		 * ShowPlanet and onSaveInstanceState use the fragment the pager shows.
		 */
		@Override
		public Fragment createFragment(int position) {
			Bundle args  = new Bundle();
			switch (position) {
				case 0: {
					if (browsefragment == null)
						browsefragment = new PlanetBrowseFragment();
					else
						browsefragment = (PlanetBrowseFragment) fm.findFragmentByTag("planetbrowse");
					if (browsefragment == null)
						browsefragment = new PlanetBrowseFragment();
					return browsefragment;
				}
				case 1: {
					if (detailfragment == null)
						detailfragment = new PlanetDetailFragment();
					else
						detailfragment = (PlanetDetailFragment)fm.findFragmentByTag("planetdetail");
					if (detailfragment == null)
						detailfragment = new PlanetDetailFragment();
					return detailfragment;
				}
				default: break;
			}
			return null;
		}


		@Override
		public int getItemCount() {
			return pagecnt;
		}

		/**
		 * Position 0 uses the string resource upper-cased in the default locale, and position 1 a
		 * fixed title; any other position gets null.
		 */
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.contenttitle_section1).toUpperCase(l);
				case 1:
					return "PLANET INFO";
			}
			return null;
		}
	}
}

/*
 * Activity that browses support units on three ViewPager2 pages: a browse list, a detail page and
 * a battletech page. A tap on a list row opens a contextual action mode on that record, from which
 * it can be edited, printed, exported, shared, added to a roster or selected. ShowSupport loads a
 * SupportDetail from DatabaseHandler, pushes it into both detail fragments and moves to the detail
 * page. Intent extras set a database constraint and can switch the activity into selector mode,
 * where SelectSupport returns the chosen ID and name as the activity result and finishes.
 * Selection state and fragment references are saved in onSaveInstanceState and read back in
 * onCreate, and the BV and cost dialogs compute their figures with SupportCommon from the detail
 * fragment's current support.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Locale;

public class MFSupport extends AppCompatActivity {
   /**
    * Created in onCreate after db and mfc, because its constructor takes both; SetStarOnSupport
    * uses it to refresh favourites.
    */
   MFSync sync;

   SectionsPagerAdapter mSectionsPagerAdapter;
   ViewPager2 mViewPager;
   /**
    * The three fragment fields start null and are filled either from saved state or by
    * createFragment; ShowSupport, DrillDownQuery and the calculators dereference them, so they
    * must be set before those run.
    */
   SupportBrowseFragment browsefragment=null;
   SupportDetailFragment2 detailfragment=null;
   SupportBattletechFragment2 battletechfragment=null;
   SupportCommon supportCalc;
	 /**
	  * Page count reported by the adapter's getItemCount; it is set to 3 in onCreate and again by
	  * ActivateDetailPages.
	  */
	 int pagecnt;
   /**
    * List position of the support last shown; SetStarOnSupport uses it to update the star on that
    * browse row.
    */
   int positionselected=0;
   /**
    * ID of the shown support, or -1 on a fresh start when nothing is chosen yet; SelectSupport
    * returns it to the caller.
    */
   int selectedid;
   String selectedsupportname="";
   DatabaseHandler db;
   MFCommon mfc;
   MFFavourites mff;
   Activity activ;
   /**
    * Computed once from the "S" type code and passed to record-sheet downloads and text export.
    */
   static final int UNIT_TYPE_CODE=MFCommon.GetUnitNumFromType("S");
   /**
    * Read from the intent extra on a fresh start or from saved state, then handed to
    * db.setConstraint; it is 0 whenever the extras fail to parse.
    */
   int constraint;
   String screenorientation="normal-port";
   int remotesupportid=0;
   int requestid=-1;
   /**
    * ShowSupport clears this; while it is true, back leaves the activity instead of returning to
    * the browse page.
    */
   boolean searched=false;
   /**
    * Set when the intent's request ID is -100; it swaps the Edit action for Select and is kept
    * across recreation.
    */
   boolean selectormode=false;
   boolean vrsselectormode=false;
   boolean dontshowinvalid=false;
	/**
	 * Non-null while the contextual bar is open; mechlistOptionClick ignores taps then, and
	 * onDestroyActionMode sets it back to null.
	 */
	ActionMode mActionMode=null;
	int actionmodepos=-1;
   /**
    * Browse-list entry the action mode works on; StartActionMode sets it before starting the mode
    * so the callbacks below can read it.
    */
   public MechRecord actionmoderecord;

   private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
         // Inflate a menu resource providing context menu items

         try{
            MenuInflater inflater = mode.getMenuInflater();
            // The title is the record's name and variant; any exception while titling or inflating
            // is ignored and the mode still starts.
            mode.setTitle(actionmoderecord._name+ " " + actionmoderecord._varnt);
            inflater.inflate(R.menu.mfmechbrowse_context, menu);

         } catch (Exception ignore){}
			return true;
      }

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Base state: edit, roster, print and share are visible; sim and select are hidden.
			menu.findItem(R.id.action_edit).setVisible(true);
			menu.findItem(R.id.action_sim).setVisible(false);
			menu.findItem(R.id.action_addtoroster).setVisible(true);
			menu.findItem(R.id.action_print).setVisible(true);
			menu.findItem(R.id.action_share).setVisible(true);
			menu.findItem(R.id.action_select).setVisible(false);

			// In selector mode Select replaces Edit, so a picked record can be returned to the
			// caller.
			if (selectormode) {
				menu.findItem(R.id.action_edit).setVisible(false);
				menu.findItem(R.id.action_sim).setVisible(false);
				menu.findItem(R.id.action_select).setVisible(true);
			}

			try {
            // Custom designs can't be printed, added to roster, selected or shared
				if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START){
					menu.findItem(R.id.action_sim).setVisible(false);
					menu.findItem(R.id.action_print).setVisible(false);
					menu.findItem(R.id.action_addtoroster).setVisible(false);
					menu.findItem(R.id.action_select).setVisible(false);
					menu.findItem(R.id.action_share).setVisible(false);
				}
			} catch (Exception ignore) { }


			return true;

		}

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Intent shareIntent;
			String shareBody;
         switch (item.getItemId()) {
				// The sim action is consumed without doing anything.
				case R.id.action_sim:
					return true;
				case R.id.action_edit:
					// "Default" mode lets EditSupport choose between edit and copy from the ID's
					// size.
					EditSupport("Default",actionmoderecord.get_id());
					return true;
				case R.id.action_print:
					ShowSupportRecSheet(actionmoderecord.get_id(), UNIT_TYPE_CODE);
					return true;
				case R.id.action_addtoroster:
					AddToRoster(actionmoderecord);
					return true;
				case R.id.action_textformat:
					try {
               	// Loads the full detail with the current favourites for text export; if that
               	// fails, the user gets a short notice with the ID.
               	SupportDetail tmpdet = db.getSupport(actionmoderecord.get_id(),mff.getSFavourites());
						mfc.ShowExport(tmpdet,UNIT_TYPE_CODE);
					} catch (Exception e) {
						e.printStackTrace();
						MFCommon.NotifyUser_Short("Error in retrieving data ID:"+actionmoderecord.get_id(),MFSupport.this);
					}

					return true;
				case R.id.action_select:
					// Temporarily select the action mode record, then restore the previous selection
					int oldselectedmechid=selectedid;
					String oldselectedmechname=selectedsupportname;

					// SelectSupport finishes the activity on success, so the restore below matters
					// only when it shows the custom-design warning instead.
					selectedid=actionmoderecord.get_id();
					selectedsupportname=actionmoderecord.get_name()+" "+actionmoderecord.get_varnt();
					SelectSupport();

					selectedid=oldselectedmechid;
					selectedsupportname=oldselectedmechname;

					return true;
				case R.id.action_share:
					// Custom designs can't be shared, until synced
           		if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {
               	MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
					} else {
						// The shared text is the SHARE_SUPPORT prefix followed by the numeric ID,
						// offered through the system chooser.
						shareBody = MFCommon.SHARE_SUPPORT + actionmoderecord.get_id();
						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
						startActivity(Intent.createChooser(shareIntent, "Share Support"));
					}
					return true;
            default:
					return false;
         }
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {
         // Clearing the field lets mechlistOptionClick start a new action mode.
         mActionMode = null;
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
		System.gc();
      super.onCreate(savedInstanceState);
		
		// The database location must be set before CreateDB opens the database.
		DatabaseHandler.setDBLoc(this);

      setContentView(R.layout.activity_mfmain);

      // Create Objects and initialise data
      Display display = getWindowManager().getDefaultDisplay();
      mfc = new MFCommon(this,display);
      mff= new MFFavourites(this,display);
      // Favourites are loaded here because later getSupport calls read them through mff.
      mff.LoadVFavs();

      // CreateDB throws an Error if the database can't be created, so nothing below runs without
      // db.
      CreateDB();
      supportCalc=new SupportCommon();

      dontshowinvalid=mfc.get_Preference("pref_dontshowinvalid");

		MFCommon.ShowAds_new(this);

      if (savedInstanceState != null) {
         // Restore value of members from saved state
         positionselected=savedInstanceState.getInt("positionselected");
         selectedid=savedInstanceState.getInt("selectedid");
         selectedsupportname=savedInstanceState.getString("selectedsupportname");
         constraint=savedInstanceState.getInt("constraint");
         selectormode=savedInstanceState.getBoolean("selectormode");
         // Keys are the class names used by putFragment in onSaveInstanceState. Non-null results
         // here make createFragment look the fragments up again by tag.
         browsefragment=(SupportBrowseFragment)getSupportFragmentManager().getFragment(savedInstanceState,SupportBrowseFragment.class.getName());
         detailfragment=(SupportDetailFragment2)getSupportFragmentManager().getFragment(savedInstanceState,SupportDetailFragment2.class.getName());
         battletechfragment=(SupportBattletechFragment2)getSupportFragmentManager().getFragment(savedInstanceState,SupportBattletechFragment2.class.getName());
      } else {
         positionselected=0;
         // A fresh start has nothing selected, marked by -1.
         selectedid=-1;
         selectedsupportname="";
      }

      pagecnt=3;

      // Retrieve request ID, defaults to -1 if none given
      if (savedInstanceState == null) {
         try {
            Intent intent = getIntent();
            // A missing constraint extra makes parseInt throw. A missing request ID throws on
            // length() after the constraint was already parsed, and the catch then resets the
            // constraint to 0 as well.
            constraint= Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
            if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
               requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
               // Example: constraint "12" with request "-100" yields constraint 12, requestid -1
               // and selector mode on; a non-null "vrs" extra also turns on vrsselectormode.
               if (requestid == -100) {
                  requestid = -1;
                  selectormode = true;
                  if (intent.getStringExtra("hu.cylevik.mfportable.vrs") != null) {
                     vrsselectormode = true;
                  }
               }
            } else requestid=-1;
         } catch (Exception e) {
            remotesupportid = 0;
            constraint=0;
            requestid=-1;
         }
      }


      // The constraint is given to the database before the adapter starts creating fragments that
      // query it.
      db.setConstraint(constraint);

      // Create the adapter that will return a fragment for each of the three primary sections
      // of the activity.
      mSectionsPagerAdapter = new SectionsPagerAdapter(this);

      // Set up the ViewPager with the sections adapter.
      mViewPager = (ViewPager2)findViewById(R.id.pager);
      // The pager view's tag holds the layout variant string for the current screen.
      screenorientation=(String)mViewPager.getTag();
      // An offscreen limit equal to the page count keeps the neighbouring pages loaded, so the
      // detail and battletech fragments exist while the browse page is shown.
      mViewPager.setOffscreenPageLimit(pagecnt);
      mViewPager.setAdapter(mSectionsPagerAdapter);

      sync=new MFSync(db, mfc, this);

		try {

         // The menu is cleared and rebuilt through CreateOptionsMenu, and selections go to
         // OptionsItemSelected; returning false leaves the item unconsumed.
         this.addMenuProvider(new MenuProvider()
         {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater)
            {
               // Add menu items here
               menu.clear();
               CreateOptionsMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem)
            {
               OptionsItemSelected(menuItem);
               // Handle the menu selection
               return false;
            }
         });
      }
       catch (Exception e) {
          e.printStackTrace();
      }


   }

   @Override
	public void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);

	   // Save UI state changes to the savedInstanceState.
	   // This bundle will be passed to onCreate if the process is
	   // killed and restarted.
      try {
         // These keys must match the ones read in onCreate.
         outState.putInt("positionselected",positionselected);
         outState.putInt("selectedid",selectedid);
         outState.putString("selectedsupportname",selectedsupportname);
         outState.putBoolean("selectormode",selectormode);
         outState.putInt("constraint",constraint);
         // putFragment throws for a fragment that is not in the manager; the catch then drops the
         // remaining puts without error.
         getSupportFragmentManager().putFragment(outState,SupportBrowseFragment.class.getName(),browsefragment);
         getSupportFragmentManager().putFragment(outState,SupportDetailFragment2.class.getName(),detailfragment);
         getSupportFragmentManager().putFragment(outState,SupportBattletechFragment2.class.getName(),battletechfragment);
      } catch (Exception e){}

	}
   
   @Override
   public void onPause() {
		super.onPause();

   }

   @Override
   public void onResume() {
		super.onResume();
		// Re-pointed on every resume so MFCommon's shared helpers act on the activity in the
		// foreground.
		MFCommon.ctx=this;


      // The browse quick help appears only once, until the flag is stored.
      if (!mfc.get_Preference("firstrun_main")) {
         // Show quick help on first run
         ShowHelp_Browse();
			mfc.set_Preference("firstrun_main",true);
      }

   }

   public boolean CreateOptionsMenu(Menu menu) {
      // Inflates the shared main menu; the MenuProvider in onCreate calls this after clearing the
      // menu.
      getMenuInflater().inflate(R.menu.mfmain, menu);
      return true;
	}


   /**
    * A {@link SectionsPagerAdapter} that returns a fragment corresponding to
    * one of the sections/tabs/pages.
    */
   public class SectionsPagerAdapter extends FragmentStateAdapter {

      final FragmentActivity fa;
      /**
       * Support fragment manager used by createFragment to find fragments by tag.
       */
      final FragmentManager fm;


      public SectionsPagerAdapter(FragmentActivity fa) {
         super(fa);
         this.fa = fa;
         fm = getSupportFragmentManager();
      }

      public void ActivateDetailPages(){
         pagecnt=3;
      }

      @Override
      public Fragment createFragment(int position) {
         // If a field is already set, for example restored in onCreate, the instance is looked up
         // again by tag in the support FragmentManager, and created anew only when none is found.
         switch (position) {
            case 0:
               // Example: a browse fragment restored from the bundle makes the field non-null, so
               // the "supportbrowse" tag is searched; a failed lookup gives null and a new
               // instance is built.
               if (browsefragment==null) browsefragment = new SupportBrowseFragment();
               else browsefragment = (SupportBrowseFragment)fm.findFragmentByTag("supportbrowse");
               if (browsefragment==null) browsefragment = new SupportBrowseFragment();
               return browsefragment;
            case 1:
               if (detailfragment==null) detailfragment = new SupportDetailFragment2();
               else  detailfragment = (SupportDetailFragment2)fm.findFragmentByTag("supportdetail");
               if (detailfragment==null) detailfragment = new SupportDetailFragment2();
               return detailfragment;
            case 2:
               if (battletechfragment==null) battletechfragment = new SupportBattletechFragment2();
               else battletechfragment = (SupportBattletechFragment2)fm.findFragmentByTag("supportbattletechdetail");
               if (battletechfragment==null) battletechfragment = new SupportBattletechFragment2();
               return battletechfragment;
         }
         return null;
      }

      @Override
      public int getItemCount() {
         // Show 3 total pages.
         return pagecnt;
      }

      /**
       * FragmentStateAdapter does not call this; it returns the section title upper-cased in the
       * default locale, or null past position 2.
       */
      public CharSequence getPageTitle(int position) {
         Locale l = Locale.getDefault();
         switch (position) {
            case 0:
               return getString(R.string.title_section1).toUpperCase(l);
            case 1:
               return getString(R.string.title_section2).toUpperCase(l);
            case 2:
               return getString(R.string.title_section3).toUpperCase(l);
         }
         return null;
      }
   }

   public void GetUpdateFile(){
   }

	public void ShowSupport(int i,int positionselected) {
		// The parameter shadows the field, so the assignment needs "this.".
		this.positionselected=positionselected;
		selectedid=i;
		searched=false;
		try {
			// One detail object feeds both fragments; if loading or refreshing fails, the pager
			// stays on its current page and the ID is reported.
			SupportDetail support = db.getSupport(i,mff.getSFavourites());

			detailfragment.refreshDetail(support);
			battletechfragment.refreshDetail(support);

			mViewPager.setCurrentItem(1);
		} catch (Exception e) {
			e.printStackTrace();
			MFCommon.NotifyUser_Short("Error in retrieving data ID:"+i,this);
		}
	}

   @Override
   public void onBackPressed() {
      // From a detail page, back first returns to the browse list; only the browse page, or a
      // searched state, leaves the activity.
      if (mViewPager.getCurrentItem()==0 || searched) super.onBackPressed();
      else mViewPager.setCurrentItem(0);
   }

   public void ShowHelp_Browse() {
      MFCommon.ShowHelp_Single(R.drawable.help_mfdatabase_browse,"Quick Help",this);
   }

   public void ShowHelp_Detail() {
      MFCommon.ShowHelp_Single(R.drawable.help_mfdatabase_detail,"Quick Help",this);
   }

   public void ShowHelp_BTDetail() {
      int[] mImages;
      // The battletech page's help has four images shown as pages.
      mImages = new int[]{
              R.drawable.help_mfdatabase_battletech1,
              R.drawable.help_mfdatabase_battletech2,
              R.drawable.help_mfdatabase_battletech3,
              R.drawable.help_mfdatabase_battletech4
      };

      MFCommon.ShowHelp_Multipage(mImages,"Quick Help",this);
   }

   public void ShowSupportRecSheet(int mtID, int untype) {
      String filename;
		// The file name comes from the ID and unit type; mfc then downloads the sheet under that
		// name.
		filename=DatabaseHandler.getFileName(mtID, untype);
      mfc.DownloadPDF(mtID,untype,filename);
   }

	public void DrillDownQuery(String query){
		// Switches to the browse page, reloads the list for the query, then marks the list's
		// select_type as "src".
		mViewPager.setCurrentItem(0);
		browsefragment.RefreshSupportlist(query);
		browsefragment.select_type="src";
	}
   public void SetStarOnSupport(int star) {
      // Marks the browse row at positionselected, then refreshes favourites through sync with a
      // callback that ignores the result.
      browsefragment.setStar(positionselected,star);
		sync.RefreshFavourites(false, mff, new MFSync.AsyncResponse() {
			@Override
			public void processFinish(int code, String result) {

			}
		});
   }
   public void CreateDB() {
      db = new DatabaseHandler(this);
      try {
         db.createDataBase();
      } catch (Exception e){
         // Any failure is turned into an Error, which ends the activity's start-up.
         throw new Error("Unable to create database");
      }
   }

   public boolean OptionsItemSelected(MenuItem item) {
  	   switch (item.getItemId()) {

			case R.id.action_about:
            mfc.OpenAbout(this);
         	break;
         case R.id.action_diceroller:
            mfc.ShowDiceRoller(this);
         	break;
         case R.id.action_quit:
         	finish();
         	break;
         case R.id.action_settings:
            mfc.OpenSettings(this);
         	break;
         case R.id.action_help:
            // Help picks its images by the current page: 0 browse, 1 detail, 2 battletech.
            if (mViewPager.getCurrentItem()==0) ShowHelp_Browse();
            if (mViewPager.getCurrentItem()==1) ShowHelp_Detail();
            if (mViewPager.getCurrentItem()==2) ShowHelp_BTDetail();
         	break;
        }

 	    // Whatever case ran, the result is the framework's default handling of the item.
 	    return super.onOptionsItemSelected(item);
   }

   public void SelectSupport() {
      // Unsynced custom designs are refused with a dialog, and the activity stays open.
      if (selectedid>=DatabaseHandler.LOCAL_ID_START) {
         MFCommon.ShowDialog("Unsynced custom supports are not allowed in combat trials","Warning",this);
      } else {
         mViewPager.setCurrentItem(0);
         Intent intent = new Intent();
         // The ID travels as a string extra, next to the display name, with RESULT_OK before
         // finish.
         intent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(selectedid));
         intent.putExtra("hu.cylevik.mfportable.selectedmechname", selectedsupportname);
         setResult(RESULT_OK, intent);
         finish();
      }
   }

   public void EditSupport(String mode,int inputvalue) {

      // Nothing happens unless the user's level reaches SUPPORTEDITOR_TTLLIMIT. A "99" ttl
      // preference shows progress notices and leaves the pager on its current page.
      if (mfc.user_ttl >= MFCommon.SUPPORTEDITOR_TTLLIMIT) {
			String ttl=mfc.get_PreferenceString("pref_ttl");
         String selectedsuppport = "";
         String requestid = "";
         if (!ttl.equals("99")) mViewPager.setCurrentItem(0);
			else MFCommon.NotifyUser("EditSupport start",this);

			String userid=mfc.get_PreferenceString("pref_userid");

			// A userid preference of "9999" stops editing with an error dialog.
			if (userid.equals("9999")) { MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Editor", "Error", this); return; }

         Intent intent = new Intent(this,MFSupportEditor.class);

			if (ttl.equals("99")) MFCommon.NotifyUser("Intent Created",this);

			if (mode.equals("Default")){
				// In "Default" mode, an ID above 100000 is sent as the request ID with constraint
				// "0", as in "Edit". Smaller IDs go as the constraint with request "-2", as in
				// "Copy". Example: 100001 opens as an edit, 4500 as a copy. Any other mode sends
				// two empty strings.
				if (inputvalue > 100000){
					requestid = Integer.toString(inputvalue);
					selectedsuppport = "0";
				} else {
					selectedsuppport = Integer.toString(inputvalue);
					requestid = "-2";
				}
			}
			// "Edit" and "Copy" force their branch whatever the ID; for example, Copy with 100001
			// still sends constraint "100001" and request "-2".
			if (mode.equals("Edit")) {
				requestid = Integer.toString(inputvalue);
				selectedsuppport = "0";
			}
			if (mode.equals("Copy")) {
				selectedsuppport = Integer.toString(inputvalue);
				requestid = "-2";
			}


			// Set the request ID and constraint in Intent
			intent.putExtra("hu.cylevik.mfportable.constraint", selectedsuppport);
			if (ttl.equals("99")) MFCommon.NotifyUser("Constraint: "+selectedsuppport,this);
			intent.putExtra("hu.cylevik.mfportable.requestid", requestid);
			if (ttl.equals("99")) MFCommon.NotifyUser("Request: "+requestid,this);
			// CLEAR_TOP reuses an editor already on the back stack rather than stacking a second
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      startActivity(intent);
			if (ttl.equals("99")) MFCommon.NotifyUser("Activity started",this);
      }

   }


	/**
	 * On click code for the mechselectlist, this will take care of opening the option menu items
	 *
	 * @param v the clicked view, its tag holds the list position
	 */
	public void mechlistOptionClick(View v) {
		// Taps are ignored while a contextual bar is already open.
		if (mActionMode!=null) { return; }
		// The row view's tag must hold an Integer list position, or the cast throws.
		int tagpos = (int) v.getTag();
		// activ is kept for the share warning dialog raised in the action callback.
		activ=this;

		StartActionMode(tagpos);
	}

	/** Starts the contextual action mode for the support at the given list position */
	public void StartActionMode(int tagpos) {
		actionmodepos=tagpos;
		// The position indexes browsefragment.allsupports, so it must be within that list's range.
		actionmoderecord=browsefragment.allsupports.get(actionmodepos);
		mActionMode = startActionMode(mActionModeCallback);
	}

   public void OpenBVCalc() {
		MechCommon.BVResult bvres;
		String outstring="";

		// BV1 text is followed by BV2 text in one string, rendered as HTML with links made
		// clickable.
		bvres = supportCalc.calcBV1(db, detailfragment.support);
		outstring+=bvres.txt;
		bvres = supportCalc.calcBV2(db, detailfragment.support);
      outstring+=bvres.txt;

      View messageview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
      TextView mt=(TextView)messageview.findViewById(R.id.bvcalc_text);

      mt.setText(MFCommon.fromHtml(outstring));
      Linkify.addLinks(mt, Linkify.ALL);

      AlertDialog.Builder d=mfc.getDialogBuilder();
      d.setView(messageview);
      d.setTitle("BV Calculation");
      d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
         }
      });
      d.show();
   }

	public void OpenCostCalc() {
		MechCommon.CostResult costres;
		String outstring="";

		// The cost report for the support currently in the detail fragment is shown in the same
		// layout as the BV dialog.
		costres = supportCalc.CalculateCost(detailfragment.support,this);
		outstring+=costres.txt;


		View messageview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
		TextView mt=(TextView)messageview.findViewById(R.id.bvcalc_text);

		mt.setText(MFCommon.fromHtml(outstring));
		Linkify.addLinks(mt, Linkify.ALL);

		AlertDialog.Builder d=mfc.getDialogBuilder();
		d.setView(messageview);
		d.setTitle("Cost Calculation");
		d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		d.show();
	}

   public void TestBV() {
      MechCommon.BVResult bvres;
      String outstring="";

      // Loads each ID from 700 to 1499 into detailfragment.support, replacing the shown support.
      // Failed loads are skipped, and the BV2 and BV1 values are compared separately.
      for (int i=700;i<1500;i++) {
         try {
            detailfragment.support = db.getSupport(i, mff.getFavourites());
            int bv2origin = detailfragment.support._bv2_mf;
            int calc = 0;
            bvres = supportCalc.calcBV2(db, detailfragment.support);
            calc = bvres.bv;

            // Only differences over 1 are listed; for example, stored 1000 against calculated 1002
            // is listed, and 1001 is not.
            if (Math.abs(calc - bv2origin) > 1) {
               outstring += "<br/>Comparing BV2 " + detailfragment.support._name + " " + detailfragment.support._varnt +
                       " (" + detailfragment.support._id + ") ";
               outstring += " <b>Original: " + bv2origin + "  Calculated:" + calc + "</b>";
            }

            bv2origin = detailfragment.support._bv1_mf;
            calc = 0;
            bvres = supportCalc.calcBV1(db, detailfragment.support);
            calc = bvres.bv;

            if (Math.abs(calc - bv2origin) > 1) {
               outstring += "<br/>Comparing BV1 " + detailfragment.support._name + " " + detailfragment.support._varnt +
                       " (" + detailfragment.support._id + ") ";
               outstring += " <b>Original: " + bv2origin + "  Calculated:" + calc + "</b>";
            }

       } catch (Exception e) {}

      }

      View messageview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
      TextView mt=(TextView)messageview.findViewById(R.id.bvcalc_text);

      mt.setText(MFCommon.fromHtml(outstring));
      Linkify.addLinks(mt, Linkify.ALL);

      AlertDialog.Builder d=mfc.getDialogBuilder();
      d.setView(messageview);
      d.setTitle("BV Calculation");
      d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
         }
      });
      d.show();
   }

	public void TestCost() {
		MechCommon.CostResult tmpcost;
		String outstring="";

		// Goes through IDs 1 to 1400, forcing the calculations on each one and recomputing its
		// tech base, factors, tonnage, weapons and equipment before the cost.
		for (int i=1;i<1401;i++) {
			try {
				detailfragment.support = db.getSupport(i, mff.getFavourites());
				detailfragment.support.setForcecalcs(true);
				detailfragment.support.GetTechbaseForComponents();
				detailfragment.support.CalculateFactors();
				detailfragment.support.CalculateUsedTons();
				detailfragment.support.CalculateWeaponSpecs();
				detailfragment.support.CalculateEquipmentSpecs();

				double costorigin = detailfragment.support._cost;
				double calc = 0;
				tmpcost = supportCalc.CalculateCost(detailfragment.support, this);
				calc = tmpcost.cost;

				// A calculated cost of exactly 0 is flagged separately as a broken calculation.
				if (calc==0) {
					outstring += "<br/>BROKEN CALC " + detailfragment.support._name + " " + detailfragment.support._varnt +
							" (" + detailfragment.support._id + ") ";
				}
				// Differences over 1 are listed unless the engine type contains "Cell".
				if ((Math.abs(calc - costorigin) > 1) && (!detailfragment.support.get_enginetype().contains("Cell"))) {
					outstring += "<br/>Comparing Cost " + detailfragment.support._name + " " + detailfragment.support._varnt +
							" (" + detailfragment.support._id + ") ";
					outstring += " <b>Original: " + costorigin + "  Calculated:" + calc + "</b>";
				}


			} catch (Exception e) {
			}
		}

		View messageview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
		TextView mt=(TextView)messageview.findViewById(R.id.bvcalc_text);

		mt.setText(MFCommon.fromHtml(outstring));
		Linkify.addLinks(mt, Linkify.ALL);

		AlertDialog.Builder d=mfc.getDialogBuilder();
		d.setView(messageview);
		d.setTitle("Cost Calculation");
		d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		d.show();
	}

	public void AddToRoster(MechRecord srec) {
		// A null record is ignored; a list record is always sent as type "S".
		if (srec != null) {
			AddToRoster("S",srec.get_id());
		}
	}
	public void AddToRoster(SupportDetail det) {
		if (det != null) {
			// A detail object supplies its own unit type rather than "S".
			AddToRoster(det.getMf_type(),det.get_id());
		}
	}

	public void AddToRoster(String mf_type,int mt_id){
		// Only IDs below LOCAL_ID_START reach the roster dialog; unsynced custom units get an
		// error dialog instead.
		if (mt_id < DatabaseHandler.LOCAL_ID_START){
			mfc.ShowAddUnitToRosterDialog(mf_type,mt_id);
		} else {
			MFCommon.ShowDialog("Unsynced custom support units cannot be added to rosters", "Error", this);
		}
	}



}

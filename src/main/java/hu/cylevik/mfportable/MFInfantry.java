/*
 * Runs the infantry database screen as a three-page ViewPager2: a browse list, a detail page and a
 * BattleTech detail page. Long-pressing a list row opens a contextual action mode that offers text
 * export, sharing, editing, adding to a roster, printing and selecting. Launch intent extras set a
 * database constraint. A request id of -100 turns on selector mode, in which picking a unit
 * finishes the activity and returns its id and name. The activity and the pager adapter share the
 * fragment fields, which are saved to and restored from the FragmentManager when the activity is
 * recreated. ShowInfantry loads a full record and pushes it to both detail fragments before
 * switching pages, while the BV and cost dialogs read the infantry held by the detail fragment.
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

public class MFInfantry extends AppCompatActivity {

    /**
     * Numeric unit-type code for infantry, looked up once from the type letter "I" and passed to
     * the export and record-sheet calls.
     */
    static final int UNIT_TYPE_CODE = MFCommon.GetUnitNumFromType("I");
    /**
     * Browse-list record the contextual action mode was opened on; every action-mode callback
     * reads it instead of the current selection.
     */
    public MechRecord actionmoderecord;
    Activity activ;
    InfantryBattletechFragment2 battletechfragment;
    InfantryBrowseFragment browsefragment;
    /**
     * Constraint taken from the launch intent; it is passed to db.setConstraint in onCreate and
     * saved across recreation.
     */
    int constraint;
    /**
     * Page count returned by the adapter's getItemCount; onCreate sets it to 3.
     */
    int pagecnt;
    /**
     * List position of the infantry shown last; SetStarOnInfantry updates the star on this row.
     */
    int positionselected = 0;
  
    /**
     * Request id from the launch intent, where -1 means none; the value -100 is not kept but
     * switches on selector mode.
     */
    int requestid = -1;

    int  remoteinfantryid = 0;

    /**
     * Database id of the infantry shown last; SelectInfantry returns it only when it is below
     * LOCAL_ID_START.
     */
    int selectedid;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager2 mViewPager;
    /**
     * ShowInfantry clears this flag; when it is true, Back leaves the activity instead of
     * returning to the list page.
     */
    boolean searched = false;
    /**
     * In selector mode the action mode shows Select instead of Edit, and picking a row finishes
     * the activity with a result.
     */
    boolean selectormode = false;
    boolean vrsselectormode = false;
    boolean dontshowinvalid = false;
    DatabaseHandler db;
    InfantryDetailFragment2 detailfragment;
    InfantryCommon ic;
    MFCommon mfc;
    MFFavourites mff;
    MFSync sync;
    /**
     * Non-null while a contextual action mode is open; mechlistOptionClick ignores row clicks
     * until onDestroyActionMode clears it.
     */
    ActionMode mActionMode = null;
    int actionmodepos = -1;

    String selectedinfantryname = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);
        // The database location must be set before CreateDB builds the handler a few lines below.
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfmain);

        Display display = getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);

        mff=new MFFavourites(this, display);
        // Favourites are loaded here because getInfantry takes the favourites set as an argument.
        mff.LoadIFavs();
        // CreateDB must run before db.setConstraint and the MFSync construction below; if the
        // database cannot be created it throws an Error.
        CreateDB();

        ic = new InfantryCommon();

        MFCommon.ShowAds_new(this);


        // On recreation the selection, constraint and selector mode come back from the bundle, and
        // so do the fragment instances, so the adapter can reuse them instead of building new
        // ones.
        if (savedInstanceState != null) {
        	
        	positionselected=savedInstanceState.getInt("positionselected");
        	selectedid=savedInstanceState.getInt("selectedid");
        	selectedinfantryname=savedInstanceState.getString("selectedinfantryname");

        	  	
            constraint=savedInstanceState.getInt("constraint");
            selectormode = savedInstanceState.getBoolean("selectormode");
          
                       
            //Retrieve fragment references if exist
            FragmentManager fm = getSupportFragmentManager();
            
            // Retrieve the reference to the Fragments
            browsefragment = (InfantryBrowseFragment) fm.getFragment(savedInstanceState,
                    InfantryBrowseFragment.class.getName());
            detailfragment = (InfantryDetailFragment2) fm.getFragment(savedInstanceState,
                    InfantryDetailFragment2.class.getName());
            battletechfragment = (InfantryBattletechFragment2) fm.getFragment(savedInstanceState,
                    InfantryBattletechFragment2.class.getName());
            
        }
        else
        {
        	// A fresh start has no selection; -1 is below LOCAL_ID_START, so SelectInfantry would
        	// accept it.
        	positionselected=0;
        	selectedid=-1;
        	selectedinfantryname="";
        }

        pagecnt=3;

        //Retrieve constraint + requestid if available
        if (savedInstanceState == null) {
            try {
                Intent i = getIntent();
                // A missing or non-numeric constraint extra throws here, and the catch falls back
                // to constraint 0 and request id -1.
                constraint=Integer.parseInt( i.getStringExtra("hu.cylevik.mfportable.constraint"));

                if(i.getStringExtra("hu.cylevik.mfportable.requestid")!= null && i.getStringExtra("hu.cylevik.mfportable.requestid").length()>0) {
                    requestid=Integer.parseInt(i.getStringExtra("hu.cylevik.mfportable.requestid"));
                    if(requestid==-100)
                    {
                        requestid=-1;
                        selectormode=true;
                        if (i.getStringExtra("hu.cylevik.mfportable.vrs")!=null) vrsselectormode=true;
                    }
                }
                else
                {
                    // With no request id, the constraint goes back to 0 even when the constraint
                    // extra was parsed successfully.
                    requestid=-1;
                    constraint=0;
                    remoteinfantryid=0;
                }

            } catch (Exception ex) {
                constraint=0;
                requestid=-1;
                remoteinfantryid=0;
            }

        }
        // The constraint reaches the database handler before the pager adapter is attached.
        db.setConstraint(constraint);
        
        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);
        // Set up the ViewPager with the sections adapter.

        mViewPager = findViewById(R.id.pager);
        // The pager's layout tag supplies the screen orientation string and replaces the field's
        // default of "normal-port".
        screenorientation = (String) mViewPager.getTag();
        // A limit of 3 keeps all three pages created while another page is shown.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        sync=new MFSync(db, mfc, this);
        try {
            // The options menu is handled through a MenuProvider that delegates to
            // CreateOptionsMenu and OptionsItemSelected. onCreateMenu clears the menu first so
            // items are not inflated twice. Returning false leaves the selection unconsumed.
            addMenuProvider(new MenuProvider() {
                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    return false;
                }

                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    menu.clear();
                    CreateOptionsMenu(menu);

                }

            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The fragments are stored under their class names, which are the keys onCreate reads.
        // FragmentManager.putFragment throws for a fragment that is not attached, and that
        // exception is caught here.
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putInt("positionselected", positionselected);
            savedInstanceState.putInt("selectedid", selectedid);
            savedInstanceState.putString("selectedinfantryname", selectedinfantryname);
            savedInstanceState.putBoolean("selectormode", selectormode);

            savedInstanceState.putInt("constraint", constraint);

             FragmentManager fm = getSupportFragmentManager();
            fm.putFragment(savedInstanceState, InfantryBrowseFragment.class.getName(), browsefragment);
            fm.putFragment(savedInstanceState, InfantryDetailFragment2.class.getName(), detailfragment);
            fm.putFragment(savedInstanceState, InfantryBattletechFragment2.class.getName(), battletechfragment);

        }
        catch(Exception ex){}
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared static context is refreshed on each resume, so MFCommon helpers that use it
        // refer to this activity.
        MFCommon.ctx=this;
        // The browse help appears on the first resume where the preference is unset, and then the
        // flag is stored.
        if(!mfc.get_Preference("firstrun_main"))
        {
            ShowHelp_Browse();
            mfc.set_Preference("firstrun_main", true);
        }
    }

    /*
* OPTIONS MENU
*/


    String screenorientation = "normal-port";

    /**
     * Inflates the main menu into the menu the MenuProvider has just cleared; the return value is
     * not used by the caller.
     */
    public boolean CreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mfmain, menu);
        return true;
    }

    /*
     * BROWSE SCREEN
     */

    public void ShowInfantry(int id, int pos) {
        // Records the position and id, loads the full record with its favourites flag, refreshes
        // both detail fragments and moves to page 1. If loading fails, the page stays as it is and
        // a short notice shows the id.
        positionselected = pos;
        selectedid = id;
        searched=false;
        try {
            InfantryDetail f = db.getInfantry(id, mff.getIfavourites());
            detailfragment.refreshDetail(f);
            battletechfragment.refreshDetail(f);
            mViewPager.setCurrentItem(1);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            MFCommon.NotifyUser_Short("Error in retrieving data ID:" + id);
        }

    }

    @Override
    public void onBackPressed() {
        // On a detail page, Back returns to the list. On the list page, or when searched is true,
        // it falls through to the default behaviour.
        if(mViewPager.getCurrentItem()==0 || searched)
            super.onBackPressed();
        else
            mViewPager.setCurrentItem(0);
    }

    public void ShowHelp_Browse()
    {
        MFCommon.ShowHelp_Single(R.drawable.help_mfdatabase_browse, "Quick Help", this);
    }
    public void ShowHelp_Detail()
    {
        MFCommon.ShowHelp_Single(R.drawable.help_mfdatabase_detail, "Quick Help", this);
    }
    public void ShowHelp_BTDetail()
    {
        // The BattleTech help has four image pages, shown in array order.
        MFCommon.ShowHelp_Multipage(new int[]{R.drawable.help_mfdatabase_battletech1, R.drawable.help_mfdatabase_battletech2, R.drawable.help_mfdatabase_battletech3, R.drawable.help_mfdatabase_battletech4}, "Quick Help", this);
    }


    public void ShowInfantryRecSheet(int id, int unittype) {
        // The PDF is downloaded under the file name that DatabaseHandler derives from the id and
        // unit type.
        mfc.DownloadPDF(id, unittype, DatabaseHandler.getFileName(id, unittype));
    }

    public void DrillDownQuery(String where)
    {
        // Switches to the list page, reruns the browse query with the given where clause and marks
        // the selection type as "src".
        mViewPager.setCurrentItem(0);
        browsefragment.RefreshInfantrylist(where);
        browsefragment.select_type="src";
    }

    public void SetStarOnInfantry(int id)
    {
        // The star is set on the row at positionselected, so the call relies on ShowInfantry
        // having stored that position for the same id. Favourites are then synced with a callback
        // that ignores the result.
        browsefragment.setStar(positionselected, id);
        sync.RefreshFavourites(false, mff, new MFSync.AsyncResponse() {
            @Override
            public void processFinish(int code, String result) {
            }
        });
    }

/*
 * Main Code
 */

    public void CreateDB() {
        // An Error is unchecked, so a failed database creation stops onCreate.
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception ioe) {
            throw new Error("Unable to create database");
        }

    }

    /**
     * A {@link FragmentStateAdapter} that returns a fragment
     * corresponding to one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {
        /**
         * Fragment manager of the hosting activity, used to find existing fragments by tag.
         */
        final FragmentManager fm;
        final FragmentActivity fa;
        
        public SectionsPagerAdapter(FragmentActivity fa) {
			super(fa);
            this.fa = fa;
            this.fm = getSupportFragmentManager();
		}

        public void ActivateDetailPages()
        {
            // Sets the same page count that onCreate already uses.
            pagecnt=3;
        }

        @Override
        public Fragment createFragment(int position) {
            // For each position, a new fragment is built when the activity field is null;
            // otherwise one is looked up by tag, or a new one is built if none is found. The
            // result is written back to the field, so the activity's methods act on the page the
            // pager shows. Positions past 2 return null.
            switch (position) {
                case 0:
                    // The first section of the app is the Database listing
                    if (browsefragment == null)
                    {
                        browsefragment = new InfantryBrowseFragment();
                    }
                    else
                    {
                        browsefragment = (InfantryBrowseFragment) fm.findFragmentByTag("infantrybrowse");
                        if (browsefragment == null) browsefragment = new InfantryBrowseFragment();
                    }
                    return browsefragment;

                case 1:
                    // The second section of the app is the info view
                    if (detailfragment == null)
                    {
                        detailfragment = new InfantryDetailFragment2();
                    }
                    else
                    {
                        detailfragment = (InfantryDetailFragment2) fm.findFragmentByTag("infantrydetail");
                        if (detailfragment == null) detailfragment = new InfantryDetailFragment2();
                    }
                    return detailfragment;
                case 2:
                    // The third section of the app is the BattleTech detail view
                    if (battletechfragment == null)
                    {
                        battletechfragment = new InfantryBattletechFragment2();
                    }
                    else
                    {
                        battletechfragment = (InfantryBattletechFragment2) fm.findFragmentByTag("battletechdetail");
                        if (battletechfragment == null) battletechfragment = new InfantryBattletechFragment2();
                    }
                    return battletechfragment;
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return pagecnt;
        }


        /**
         * Not an override in FragmentStateAdapter; titles are upper-cased with the default locale.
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

    /**
     * CODE FOR THE OPTION MENU SELECT ACTIONS
     */

    public boolean OptionsItemSelected(MenuItem item) {
        // Help is covered only for pages 0 and 1, so page 2 shows none from here. Every item also
        // goes to the superclass handler.
        switch (item.getItemId()) {
            case R.id.action_help:
                if(mViewPager.getCurrentItem()==0) ShowHelp_Browse();
                if(mViewPager.getCurrentItem()==1) ShowHelp_Detail();
                break;
            case R.id.action_about:
                mfc.OpenAbout(this);
                break;
            case R.id.action_settings:
                mfc.OpenSettings(this);
                break;
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(this);
                break;
            case R.id.action_quit:
            	finish();
            	break;
        }
        return super.onOptionsItemSelected(item);
    }


    public void SelectInfantry()
    {
        // Only synced ids below LOCAL_ID_START can be returned. The id is sent as a string, and
        // the name goes under the "selectedmechname" key.
        if (selectedid < DatabaseHandler.LOCAL_ID_START) {
            //Bind result
            mViewPager.setCurrentItem(0);
            Intent result = new Intent();
            result.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(selectedid));
            result.putExtra("hu.cylevik.mfportable.selectedmechname", selectedinfantryname);
            setResult(RESULT_OK, result);
            finish();
        } else {
            MFCommon.ShowDialog("Unsynced custom infantry are not allowed in combat trials", "Warning", this);
        }
    }

    /*
     * Opens the infantry editor.
     * Modes: "Default", "Edit", "Copy"
     */

    public void EditInfantry(String mode, int infantryid) {

        // The dialog stops the method; the editor is not opened.
        if (mfc.get_PreferenceString("pref_userid").equals("9999")) {
            MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Editor", "Error", this);
            return;
        }
        // Below INFANTRYEDITOR_TTLLIMIT the method returns without opening the editor and without
        // a message.
        if (mfc.user_ttl >= MFCommon.INFANTRYEDITOR_TTLLIMIT) {
            //Infantry Editor activity starting:
            String ttl = mfc.get_PreferenceString("pref_ttl");
            // When the ttl preference is "99", the pager stays on its page and each step is
            // reported with a toast; otherwise the pager goes back to the list first.
            if(!ttl.equals("99")) {
                mViewPager.setCurrentItem(0);
            }
            else
            {
                MFCommon.NotifyUser("EditInfantry start", this);
            }

            Intent intent = new Intent(this,
                    MFInfantryEditor.class);

            if (ttl.equals("99")){
                MFCommon.NotifyUser("Intent Created", this);
            }


            // In "Default" mode, ids above 100000 go as the request and smaller ids go as the
            // constraint. For example, 100123 gives request "100123" and constraint "0", while 512
            // gives request "-2" and constraint "512". Other modes start with empty strings, which
            // "Edit" and "Copy" then overwrite, so an unknown mode sends two empty strings.
            String request = "-2";
            String constraint = "0";
            if (mode.equals("Default")) {
                if (infantryid > 100000) {
                    request = Integer.toString(infantryid);
                    constraint = "0";
                } else {
                    constraint = Integer.toString(infantryid);
                    request = "-2";
                }
            } else {
                request = "";
                constraint = "";
            }
            if (mode.equals("Edit")) {
                request = Integer.toString(infantryid);
                constraint = "0";
            }
            if (mode.equals("Copy")) {
                constraint = Integer.toString(infantryid);
                request = "-2";
            }


            // Both values are strings under the same key names that onCreate parses on a fresh
            // start.
            intent.putExtra("hu.cylevik.mfportable.constraint", constraint);
            if (ttl.equals("99")){
                MFCommon.NotifyUser("Constraint: " + constraint, this);
            }
            intent.putExtra("hu.cylevik.mfportable.requestid", request);
            if (ttl.equals("99")){
                MFCommon.NotifyUser("Request: " + request, this);
            }

            // With CLEAR_TOP, if the editor is already in the task, the activities above it are
            // removed and that instance receives the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            startActivity(intent);
            if (ttl.equals("99")){
                MFCommon.NotifyUser("Activity started", this);
            }
        }
    }


    //Context Menu here:
    public void mechlistOptionClick(View view)
    {
        // Only one action mode at a time; the row view's tag must hold the list position as an
        // Integer.
        if(mActionMode!=null) return;
        int pos = (Integer) view.getTag();
        activ=this;
        StartActionMode(pos);

    }
    public void StartActionMode(int pos)
    {
        actionmodepos=pos;
        // Takes the record from the browse fragment's list at that position, so the position must
        // match that list.
        actionmoderecord=browsefragment.allinfantrys.get(actionmodepos);
        mActionMode = startActionMode(mActionModeCallback);
    }

    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The title shows the record's name and variant. Any failure in the title or the
            // inflation is caught, and the mode is still created.
            try {
                MenuInflater inflater = mode.getMenuInflater();

                 // Called when the action mode is created; startActionMode() was called

                mode.setTitle(actionmoderecord._name + " " + actionmoderecord._varnt);
                
                inflater.inflate(R.menu.mfmechbrowse_context, menu);
            }
            catch(Exception ex)
            { }
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Visibility is reset to the defaults each time and then narrowed. Selector mode swaps
            // Edit for Select. Unsynced records (id at or above LOCAL_ID_START) also lose Print,
            // Roster, Select and Share, so in selector mode they cannot be picked.
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_sim).setVisible(false);
            menu.findItem(R.id.action_addtoroster).setVisible(true);
            menu.findItem(R.id.action_print).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_select).setVisible(false);
            
            if(selectormode) 
            	{
            	menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_sim).setVisible(false);
            	menu.findItem(R.id.action_select).setVisible(true);
            	}
            try{
                if( actionmoderecord.get_id()>=DatabaseHandler.LOCAL_ID_START) {
                    menu.findItem(R.id.action_sim).setVisible(false);
                    menu.findItem(R.id.action_print).setVisible(false);
                    menu.findItem(R.id.action_addtoroster).setVisible(false);
                    menu.findItem(R.id.action_select).setVisible(false);
                    menu.findItem(R.id.action_share).setVisible(false);
                }

			}
			catch(Exception ex)
			{
				
			}
            return true; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_textformat:
                    try {
                        // The text export reloads the full record with favourites; a load failure
                        // shows the id in a short notice.
                        InfantryDetail rec = db.getInfantry(actionmoderecord.get_id(),mff.getIfavourites());
                        mfc.ShowExport(rec, UNIT_TYPE_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MFCommon.NotifyUser_Short("Error in retrieving data ID:" + actionmoderecord.get_id());
                        
                    }
                    return true;

                case R.id.action_share:
                    //offer sharing of data
                    if( actionmoderecord.get_id()<DatabaseHandler.LOCAL_ID_START) {
                        String idstr = MFCommon.SHARE_INFANTRY + actionmoderecord.get_id();

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, idstr);
                        startActivity(Intent.createChooser(sendIntent, "Share Infantry"));
                    }
                    else {
                        MFCommon.ShowDialog("You have to sync your custom designs to enable sharing","Warning",activ);
                    }

                    return true;
                   
                case R.id.action_edit:
                    //offer editing of data
                    EditInfantry("Default", actionmoderecord.get_id());
                    return true;
                case R.id.action_addtoroster:
                    AddToRoster(actionmoderecord);
                    return true;
                case R.id.action_print:
                    ShowInfantryRecSheet(actionmoderecord.get_id(), UNIT_TYPE_CODE);
                    return true;                    
                case R.id.action_select:
                	// selectedid and the name are pointed at the action-mode record so that
                	// SelectInfantry returns it, and then the previous values are restored, which
                	// matters when SelectInfantry shows its warning instead of finishing.
                	int buff1=selectedid;
                	String buff2 = selectedinfantryname;
                	
                	selectedid= actionmoderecord.get_id();
                	selectedinfantryname = actionmoderecord.get_name()+" "+ actionmoderecord.get_varnt();
                	SelectInfantry();
                	selectedid = buff1;
                	selectedinfantryname = buff2;
                    return true;
                // onPrepareActionMode hides Sim in every case; a click on it is consumed with no
                // action.
                case R.id.action_sim:
                    return true;
                default:
                    return false;
            }
        }
        
        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets the next row click open a new action mode.
            mActionMode=null;
    }

        };

     public void AddToRoster(MechRecord m)
     {
        // A browse record carries no type, so "I" is used.
        if(m!=null)      AddToRoster("I", m.get_id());
     }

    public void AddToRoster(InfantryDetail i)
    {
        // A detail record supplies its own type string.
        if(i!=null)  AddToRoster(i.getMf_type(), i.get_id());
    }

    public void AddToRoster(String unit_type, int id)
    {
        // Local ids at or above LOCAL_ID_START are refused with an error dialog.
        if( id<DatabaseHandler.LOCAL_ID_START)  mfc.ShowAddUnitToRosterDialog(unit_type,id);
         else  MFCommon.ShowDialog("Unsynced custom infantrys cannot be added to rosters", "Error", this);
    }

    public void Sync()
    {

        // Refreshes favourites; the callback only checks isFinishing and takes no further action.
        sync.RefreshFavourites(false, mff, new MFSync.AsyncResponse() {

            @Override
            public void processFinish(int code, String result) {
               if(isFinishing()) return;

            }
        });

    }

    public void OpenBVCalc()
    {
        String calcText="";
        MechCommon.BVResult ms;


            // Works on whatever infantry the detail fragment holds. The result's txt is HTML,
            // which is rendered with fromHtml, and its links are made clickable.
            ms=ic.calcBV2(db, detailfragment.infantry);
            calcText=calcText+ms.txt;



        // Inflated with a null parent because it becomes the dialog's content view.
        final View forminputview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView text = (TextView) forminputview.findViewById(R.id.bvcalc_text);

        text.setText( MFCommon.fromHtml(calcText));
        android.text.util.Linkify.addLinks(text, android.text.util.Linkify.ALL);

        final AlertDialog.Builder alertbox = mfc.getDialogBuilder();
        alertbox.setView(forminputview);
        alertbox.setTitle("BV Calculation");
        alertbox.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertbox.show();
    }

    public void OpenCostCalc()
    {
        String calcText="";
        MechCommon.CostResult ms;


        // Same flow as OpenBVCalc, but the cost calculation also takes this activity as an
        // argument.
        ms=ic.CalculateCost(detailfragment.infantry, this);
        calcText=calcText+ms.txt;



        final View forminputview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView text = (TextView) forminputview.findViewById(R.id.bvcalc_text);

        text.setText( MFCommon.fromHtml(calcText));
        android.text.util.Linkify.addLinks(text, android.text.util.Linkify.ALL);

        final AlertDialog.Builder alertbox = mfc.getDialogBuilder();
        alertbox.setView(forminputview);
        alertbox.setTitle("Cost Calculation");
        alertbox.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertbox.show();
    }

    public void TestBV()
    {
        String idStr="";

        // Loads ids 700 to 1499 into the detail fragment's field, one by one, so that field
        // afterwards holds the last record loaded. Ids that fail to load or calculate are skipped.
        for (int k=700;k<1500;k++)
        {
            try {
                detailfragment.infantry = db.getInfantry(k, mff.getFavourites());
                int bvo=detailfragment.infantry._bv2;

                MechCommon.BVResult bv2res=ic.calcBV2(db, detailfragment.infantry);
                // A tolerance of 1 applies: a stored 500 against a calculated 502 is listed, while
                // 501 is not.
                if(Math.abs(bv2res.bv-bvo)>1)
                {
                    idStr=idStr+"<br/>Comparing BV2 "+detailfragment.infantry._name+" "+detailfragment.infantry._varnt +" ("+detailfragment.infantry._id +") ";
                    idStr=idStr+" <b>Original: "+bvo+"  Calculated:"+bv2res.bv+"</b>";
                }
            }
            catch(Exception e)
            {

            }
        }

        final View forminputview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView text = (TextView) forminputview.findViewById(R.id.bvcalc_text);

        text.setText( MFCommon.fromHtml(idStr));
        android.text.util.Linkify.addLinks(text, android.text.util.Linkify.ALL);

        final AlertDialog.Builder alertbox = mfc.getDialogBuilder();
        alertbox.setView(forminputview);
        alertbox.setTitle("BV Calculation");
        alertbox.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertbox.show();
    }
    public void TestCost()
    {

        String idStr="";

        // Checks ids 1 to 1400. A zero result is flagged separately and is also compared, so a
        // zero-cost result against a stored cost above 1 produces two lines.
        for (int k=1;k<1401;k++)
        {
            try {
                detailfragment.infantry = db.getInfantry(k, mff.getFavourites());
                double cost=detailfragment.infantry._cost;

                MechCommon.CostResult costcalc=ic.CalculateCost(detailfragment.infantry, this);
                if (costcalc.cost==0)
                {
                    idStr=idStr+"<br/>BROKEN CALC "+detailfragment.infantry._name+" "+detailfragment.infantry._varnt +" ("+detailfragment.infantry._id +") ";
                }
                if(Math.abs(costcalc.cost-cost)>1)
                {
                    idStr=idStr+"<br/>Comparing Cost "+detailfragment.infantry._name+" "+detailfragment.infantry._varnt +" ("+detailfragment.infantry._id +") ";
                    idStr=idStr+" <b>Original: "+cost+"  Calculated:"+costcalc.cost+"</b>";
                }
            }
            catch(Exception e)
            {

            }
        }



        // The report is shown in the same layout and dialog style as the single-unit calculations.
        final View forminputview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView text = (TextView) forminputview.findViewById(R.id.bvcalc_text);

        text.setText( MFCommon.fromHtml(idStr));
        android.text.util.Linkify.addLinks(text, android.text.util.Linkify.ALL);

        final AlertDialog.Builder alertbox = mfc.getDialogBuilder();
        alertbox.setView(forminputview);
        alertbox.setTitle("Cost Calculation");
        alertbox.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertbox.show();
    }

}

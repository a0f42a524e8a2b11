/*
 * Runs the vehicle database screen: a three-page ViewPager2 with a browse list on page 0 and two
 * detail pages on pages 1 and 2, plus a contextual action mode on list rows. Picking a row leads
 * to ShowVehicle, which loads the record through DatabaseHandler, pushes it into both detail
 * fragments and pages to index 1. Launch extras set a database constraint and can switch the
 * activity into selector mode, where choosing a vehicle returns its id and name as the activity
 * result and finishes. It also starts the editor with extras that depend on mode and id, adds
 * units to rosters, and shows BV and cost calculation dialogs built by VehicleCommon.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Locale;

public class MFVehicle extends AppCompatActivity {

    // Classes
    DatabaseHandler db;
    /**
     * Created in onCreate with the default display; it supplies preferences, dialog builders,
     * export and PDF download used throughout the activity.
     */
    MFCommon mfc;
    /**
     * Favourites helper; LoadVFavs runs in onCreate before any getVehicle call, so the vehicle
     * favourites passed to getVehicle are already loaded.
     */
    MFFavourites mff;

    /**
     * Performs the BV and cost calculations that OpenBVCalc, OpenCostCalc and the two test loops
     * display.
     */
    VehicleCommon vc;

    // Local variables
    int pagecnt;
    /**
     * List position of the vehicle last opened by ShowVehicle; SetStarOnVehicle uses it to find
     * the row to update in the browse list.
     */
    int positionselected = 0;
    /**
     * Database id of the vehicle last shown, or -1 when none has been opened; SelectVehicle
     * returns it as the result.
     */
    int selectedid;

    // Objects
    String selectedvehiclename = "";
    /**
     * Replaced in onCreate by the pager view's tag string, so the layout variant decides the
     * value.
     */
    String screenorientation = "normal-port";

    // Remote request and constraint
    int remotevehicleid = 0;
    /**
     * Passed to db.setConstraint in onCreate; it comes from the launch extra, from saved state, or
     * falls back to 0 when parsing fails.
     */
    int constraint;
    /**
     * Stays -1 unless the launch extra holds another number; -100 is consumed to turn on selector
     * mode and then reset to -1.
     */
    int requestid = -1;

    /**
     * While true, onBackPressed leaves the activity from a detail page instead of paging back to
     * the list; ShowVehicle clears it.
     */
    boolean searched = false;

    // View Pager Variables


    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * These three references are filled by SectionsPagerAdapter.createFragment or restored from
     * saved state, and ShowVehicle, DrillDownQuery and the calculators dereference them directly.
     */
    VehicleDetailFragment2 detailfragment;
    VehicleBrowseFragment browsefragment;
    VehicleBattletechFragment2 battletechfragment;
    /**
     * Pager whose offscreen limit equals the page count, so all three fragments are created once
     * it lays out.
     */
    ViewPager2 mViewPager;

    // Returning variable
    boolean selectormode = false;
    /**
     * Set only in onCreate, when selector mode is requested and the launch intent also carries the
     * vrs extra.
     */
    boolean vrsselectormode = false;

    // Filter to show invalid content
    boolean dontshowinvalid = false;

    // Type code
    static final int UNIT_TYPE_CODE = MFCommon.GetUnitNumFromType("V");

    // Sync
    MFSync sync;

    //
    //  Context Menu
    //

    ActionMode mActionMode = null;
    /**
     * Row the action mode currently acts on, taken from the browse fragment's list by
     * StartActionMode before the mode starts.
     */
    public MechRecord actionmoderecord;
    /**
     * Adapter position of actionmoderecord; -1 until a row opens the action mode.
     */
    int actionmodepos = -1;

    /**
     * Set to this by mechlistOptionClick so the share branch can show its warning dialog from
     * inside the callback.
     */
    Activity activ;

    /**
     * Contextual menu for a browse row: it shows the record's name and variant as title, hides
     * items that do not apply to selector mode or to local ids, and sends each item to the
     * matching activity method.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Any exception, such as a missing record, is swallowed, and the mode is still created
            // because true is returned.
            try {
                MenuInflater inflater = mode.getMenuInflater();
                mode.setTitle(actionmoderecord._name + " " + actionmoderecord._varnt);
                inflater.inflate(R.menu.mfmechbrowse_context, menu);
            } catch (Exception e) {}
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Sets a baseline visibility on every prepare, because the same Menu object is reused
            // when the mode is invalidated.
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_sim).setVisible(false);
            menu.findItem(R.id.action_addtoroster).setVisible(true);
            menu.findItem(R.id.action_print).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_select).setVisible(false);

            // In selector mode the row offers Select in place of Edit, so a picked vehicle goes
            // back to the caller instead of into the editor.
            if(selectormode)
            {
                menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_sim).setVisible(false);
                menu.findItem(R.id.action_select).setVisible(true);
            }

            // Ids at or above LOCAL_ID_START are local designs; for those, every item except edit
            // and text export is hidden, whatever the selector mode set above.
            try {
                if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {
                    menu.findItem(R.id.action_sim).setVisible(false);
                    menu.findItem(R.id.action_print).setVisible(false);
                    menu.findItem(R.id.action_addtoroster).setVisible(false);
                    menu.findItem(R.id.action_select).setVisible(false);
                    menu.findItem(R.id.action_share).setVisible(false);
                }
            } catch (Exception e) {}
            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each handled item returns true to consume the click; unknown ids return false so the
            // framework may handle them.
            switch (item.getItemId()) {
                case R.id.action_edit:
                    EditVehicle("Default", actionmoderecord.get_id());
                    return true;
                case R.id.action_select:
                    // SelectVehicle reads selectedid and selectedvehiclename, so the row's values
                    // are swapped in for the call and the detail page's selection is restored
                    // afterwards.
                    int tempid = selectedid;
                    String tempname = selectedvehiclename;
                    selectedid = actionmoderecord.get_id();
                    selectedvehiclename = actionmoderecord.get_name()+ " " + actionmoderecord.get_varnt();
                    SelectVehicle();
                    selectedid = tempid;
                    selectedvehiclename = tempname;
                    return true;
                case R.id.action_print:
                    ShowVehicleRecSheet(actionmoderecord.get_id());
                    return true;
                case R.id.action_addtoroster:
                    AddToRoster(actionmoderecord);
                    return true;
                case R.id.action_sim:
                    return true;
                case R.id.action_textformat:
                    try {
                        // Exports the full detail record with vehicle favourites applied; a failed
                        // load only shows a short notice with the id.
                        VehicleDetail vehicle = db.getVehicle(actionmoderecord.get_id(), mff.getVFavourites());
                            mfc.ShowExport(vehicle, UNIT_TYPE_CODE);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        MFCommon.NotifyUser_Short("Error in retrieving data ID:" + actionmoderecord.get_id(),MFVehicle.this);
                    }
                    return true;
                case R.id.action_share:
                    // The share text is the SHARE_VEHICLE prefix followed by the numeric id, which
                    // only refers to a synced record, hence the earlier refusal for local ids.
                    if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {
                        MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
                        return true;
                    }
                    String shareBody = MFCommon.SHARE_VEHICLE + actionmoderecord.get_id();
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share Vehicle"));
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference lets mechlistOptionClick start a new action mode.
            mActionMode = null;
        }
    };

    //
    //  Activity code
    //

    // On create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the database location is set before CreateDB, favourites are loaded
        // before any lookup, and the constraint is applied before the pager creates the browse
        // fragment.
        System.gc();
        super.onCreate(savedInstanceState);
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfmain);

        Display dpy = getWindowManager().getDefaultDisplay();

        mfc = new MFCommon(this,dpy);
        mff = new MFFavourites(this,dpy);

        mff.LoadVFavs();

        CreateDB();
        vc = new VehicleCommon();

        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");

        MFCommon.ShowAds_new(this);

        // Create the fragments
        if(savedInstanceState != null) {
            // Restores the selection, constraint and selector flag, and reattaches the three
            // fragments that onSaveInstanceState stored under their class names.
            positionselected = savedInstanceState.getInt("positionselected");
            selectedid = savedInstanceState.getInt("selectedid");
            selectedvehiclename = savedInstanceState.getString("selectedvehiclename");
            constraint = savedInstanceState.getInt("constraint");
            selectormode = savedInstanceState.getBoolean("selectormode");

            browsefragment = (VehicleBrowseFragment)getSupportFragmentManager().getFragment(savedInstanceState, VehicleBrowseFragment.class.getName());
            detailfragment = (VehicleDetailFragment2)getSupportFragmentManager().getFragment(savedInstanceState, VehicleDetailFragment2.class.getName());
            battletechfragment = (VehicleBattletechFragment2)getSupportFragmentManager().getFragment(savedInstanceState, VehicleBattletechFragment2.class.getName());

        } else {
            positionselected = 0;
            selectedid = -1;
            selectedvehiclename = "";
        }

        // getItemCount returns this value, so it must be set before the adapter is attached.
        pagecnt = 3;

        // Launch extras are read only on a fresh start. A missing constraint extra makes parseInt
        // throw, which is caught and resets the values, so a plain launch ends with constraint 0
        // and requestid -1.
        if(savedInstanceState == null) {
            try {
                Intent intent = this.getIntent();
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));

                    // Example: a caller sending requestid "-100" gets selector mode, and requestid
                    // becomes -1 again.
                    if (requestid == -100) {
                        selectormode = true;
                        requestid = -1;

                        if(intent.getStringExtra("hu.cylevik.mfportable.vrs") != null)
                            vrsselectormode = true;
                    }
                } else
                    requestid = -1;
            } catch (Exception e) {
                remotevehicleid = 0;
                constraint = 0;
                requestid = -1;
            }
        }
        // Applied on every create, including recreation, using the restored or parsed constraint.
        db.setConstraint(constraint);

        // Create the adapter that will return a fragment for each of the primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.pager);
        // The layout stores the orientation variant as the pager's tag, and the cast assumes that
        // tag is a String.
        screenorientation = (String) mViewPager.getTag();
        // With a limit of 3 and 3 pages, neighbouring pages stay alive, so the fragment fields
        // keep pointing at live instances when ShowVehicle refreshes them.
        mViewPager.setOffscreenPageLimit(pagecnt);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Sync handler
        sync = new MFSync(db,mfc,this);

        try {
            // The menu is cleared before inflating so repeated onCreateMenu calls do not duplicate
            // the mfmain items.
            this.addMenuProvider(new MenuProvider() {
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    menu.clear();
                    MFVehicle.this.CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    // Item handling goes through OptionsItemSelected, and returning false leaves
                    // the event to other handlers as well.
                    MFVehicle.this.OptionsItemSelected(menuItem);
                    return false;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The ints, strings and flags are written first. putFragment throws when a fragment is null or
     * not in the manager; the catch then drops that fragment and any saved after it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putInt("positionselected", positionselected);
            savedInstanceState.putInt("selectedid", selectedid);
            savedInstanceState.putString("selectedvehiclename", selectedvehiclename);
            savedInstanceState.putBoolean("selectormode", selectormode);
            savedInstanceState.putInt("constraint", constraint);
            
            getSupportFragmentManager().putFragment(savedInstanceState,VehicleBrowseFragment.class.getName(),browsefragment);
            getSupportFragmentManager().putFragment(savedInstanceState,VehicleDetailFragment2.class.getName(),detailfragment);
            getSupportFragmentManager().putFragment(savedInstanceState,VehicleBattletechFragment2.class.getName(),battletechfragment);
        } catch (Exception e) {}
    }

	/**
	 * Adds nothing to the superclass behaviour.
	 */
	@Override
    public void onPause() {
        super.onPause();
    }

    // On resume
    @Override
	public void onResume() {
		// Points MFCommon's shared static context at this activity each time it comes to the
		// foreground.
		super.onResume();
        MFCommon.ctx = this;
        // The first-run preference is set right after the help is shown, so the browse help
        // appears only once.
        if(!mfc.get_Preference("firstrun_main")) {
            ShowHelp_Browse();
            mfc.set_Preference("firstrun_main",true);
        }
	}

    //
    //  Events
    //

    // On create options menu
    public boolean CreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mfmain, menu);
        // Called from the MenuProvider registered in onCreate rather than through
        // onCreateOptionsMenu.
        return true;
    }
    
    //
    //  User actions
    //
    
    public void ShowVehicle(int id, int position) {
        // Selection fields are updated before loading, so a failed load still leaves
        // positionselected and selectedid pointing at the requested row.
        positionselected = position;
        selectedid = id;
        searched = false;

        try {
            // Both detail fragments get the same VehicleDetail object, and only then does the
            // pager move to page 1.
            VehicleDetail vehicle = db.getVehicle(selectedid, mff.getVFavourites());
            detailfragment.refreshDetail(vehicle);
            battletechfragment.refreshDetail(vehicle);
            mViewPager.setCurrentItem(1);
        } catch (Exception e) {
            e.printStackTrace();
            MFCommon.NotifyUser_Short("Error in retrieving data ID:" + selectedid,this);
        }
    }

    /**
     * Back from page 1 or 2 returns to the list; from page 0, or after a search, the activity
     * handles back as usual.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() != 0 && !searched) {
            mViewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Single help image for the browse page; OptionsItemSelected and the first-run check in
     * onResume call it.
     */
    public void ShowHelp_Browse() {
        MFCommon.ShowHelp_Single(R.drawable.help_mfdatabase_browse,"Quick Help", this);
    }
    
    public void ShowHelp_Detail() {
      MFCommon.ShowHelp_Single(R.drawable.help_mfdatabase_detail,"Quick Help", this);
    }
    
    /**
     * Page 2 uses a four-image help sequence, while the other pages use one image each.
     */
    public void ShowHelp_BTDetail() {
        int[] helpimages = {R.drawable.help_mfdatabase_battletech1,
                R.drawable.help_mfdatabase_battletech2,
                R.drawable.help_mfdatabase_battletech3,
                R.drawable.help_mfdatabase_battletech4};
        MFCommon.ShowHelp_Multipage(helpimages,"Quick Help",this);
    }
    
    /**
     * The PDF file name is built from the same id and unit type code passed to the download.
     */
    public void ShowVehicleRecSheet(int id) {
        mfc.DownloadPDF(id,UNIT_TYPE_CODE,DatabaseHandler.getFileName(id,UNIT_TYPE_CODE));
    }
    
    /**
     * Returns to the list page first, then reloads the list for the query and marks the list as a
     * search result through select_type "src".
     */
    public void DrillDownQuery(String query) {
        mViewPager.setCurrentItem(0);
        browsefragment.RefreshVehiclelist(query);
        browsefragment.select_type = "src";
    }

    /**
     * Updates the star on the row last opened by ShowVehicle, then refreshes favourites through
     * the sync helper with a callback that does nothing.
     */
    public void SetStarOnVehicle(int star)
    {
        browsefragment.setStar(positionselected,star);
        sync.RefreshFavourites(false,mff,new MFSync.AsyncResponse() {
            public void processFinish(int code, String result) {
            }
        });
    }
    
    // Create the database
    public void CreateDB() {
        // Any failure while creating the database is rethrown as an Error, which ends the
        // activity's creation.
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception e) {
            throw new Error("Unable to create database");
        }
        
    }
    
    // On options item selected
    public boolean OptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass handler, and its return value is passed on
        // to the caller.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_about:
                mfc.OpenAbout(this);
                break;
            case R.id.action_settings:
                mfc.OpenSettings(this);
                break;
            case R.id.action_quit:
                finish();
                break;
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(this);
                break;
            case R.id.action_help:
                // The help shown depends on the current pager page; pages 0, 1 and 2 each have
                // their own help.
                if (mViewPager.getCurrentItem() == 0) {
                    ShowHelp_Browse();
                }
                if (mViewPager.getCurrentItem() == 1) {
                    ShowHelp_Detail();
                }
                if (mViewPager.getCurrentItem() == 2) {
                    ShowHelp_BTDetail();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Only ids below LOCAL_ID_START are returned. The result carries the id as a decimal string
     * plus the name, and finish() closes the selector.
     */
    public void SelectVehicle() {
        if(selectedid < DatabaseHandler.LOCAL_ID_START) {

            mViewPager.setCurrentItem(0);
            Intent i = new Intent();
            i.putExtra("hu.cylevik.mfportable.selectedid",Integer.toString(selectedid));
            i.putExtra("hu.cylevik.mfportable.selectedmechname",selectedvehiclename);
            setResult(RESULT_OK,i);

            finish();
        } else {
            MFCommon.ShowDialog("Unsynced custom vehicles are not allowed in combat trials","Warning",this);
        }
    }
    
    // Open the vehicle editor
    public void EditVehicle(String mode, int id)  {
        // When pref_ttl is "99", the method posts a notice at each step and skips the jump to the
        // list page; otherwise it runs without notices.
        final String ttl = mfc.get_PreferenceString("pref_ttl");
        if(!ttl.equals("99"))
            mViewPager.setCurrentItem(0);
        else
            MFCommon.NotifyUser("EditVehicle start", this);
        // Load settings
        String user = mfc.get_PreferenceString("pref_userid");

        // The dialog stops the method; the editor is not started.
        if(user.equals("9999"))
        {
            MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Editor", "Error", this);
            return;
        }

        Intent intent = new Intent(this, MFVehicleEditor.class);
        if(ttl.equals("99"))
            MFCommon.NotifyUser("Intent Created", this);
        String constvalue = "";
        String reqvalue = "";
        // In Default mode the id decides the role. Example: id 500 gives constvalue "500" and
        // reqvalue "-2", while id 100123 gives reqvalue "100123" and constvalue "0".
        if(mode.equals("Default")) {
            if (id > 100000)
            {
                reqvalue = Integer.toString(id);
                constvalue = "0";
            }
            else {
                constvalue = Integer.toString(id);
                reqvalue = "-2";
            }
        }
        else {
            constvalue = "";
            reqvalue = "";
        }
        // Defaults "0" and "-2" apply when the mode overrides them. Traced: Edit with id 42 sends
        // constraint "0" and request "42"; Copy with id 42 sends constraint "42" and request "-2";
        // Default with id 500 sends "500" and "-2"; an unknown mode sends two empty strings.
        String constextra = "0";
        String reqextra = "-2";
        if(mode.equals("Edit"))
            reqvalue = Integer.toString(id);
        else
            constextra = constvalue;

        if(mode.equals("Copy"))
            constextra = Integer.toString(id);
        else
            reqextra = reqvalue;
        intent.putExtra("hu.cylevik.mfportable.constraint", constextra);
        if(ttl.equals("99"))
            MFCommon.NotifyUser("Constraint: " + constextra, this);
        intent.putExtra("hu.cylevik.mfportable.requestid", reqextra);
        if(ttl.equals("99"))
            MFCommon.NotifyUser("Request: " + reqextra, this);
        // CLEAR_TOP removes activities above an existing editor instance in the task instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if(ttl.equals("99"))
            MFCommon.NotifyUser("Activity started", this);
    }
    
    //
    //  List selectors
    //

    public void mechlistOptionClick(View v) {
        // Taps are ignored while an action mode is open; onDestroyActionMode must clear
        // mActionMode before another row can open one.
        if (mActionMode != null) {
            return;
        } else {
            // The row view's tag must hold its Integer list position, or the cast fails.
            int pos = (int) v.getTag();
            activ = this;
            StartActionMode(pos);
        }
    }

    public void StartActionMode(int pos) {
        actionmodepos = pos;
        // The position indexes browsefragment.allvehicles, so it must match the list the fragment
        // is showing.
        actionmoderecord = browsefragment.allvehicles.get(actionmodepos);
        mActionMode = startActionMode(mActionModeCallback);
    }

    //
    //  BV Calc
    //


    public void OpenBVCalc()
    {
        // Do bv calculation
        String calctext = "";
        // BV1 and BV2 explanations are concatenated into one HTML text, computed from the vehicle
        // currently held by the detail fragment.
        MechCommon.BVResult result;
        result = vc.calcBV1(db, detailfragment.vehicle);
        calctext = calctext + result.txt;
        result = vc.calcBV2(db, detailfragment.vehicle);
        calctext = calctext + result.txt;
        // Build a dialog
        View layout = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        // Get a textview
        TextView t1 = (TextView)layout.findViewById(R.id.bvcalc_text);
        // Set the textview to the calculation
        t1.setText(MFCommon.fromHtml(calctext));
        // Create an alert dialog and show it
        AlertDialog.Builder bd = mfc.getDialogBuilder();
        // The OK button only dismisses; the dialog keeps no state.
        bd.setView(layout);
        bd.setTitle("BV Calculation");
        bd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        bd.show();
    }

    public void OpenCostCalc()
    {
        // Do cost calculation
        String calctext = "";
        MechCommon.CostResult result;
        // The activity is passed to the cost calculation along with the database and the detail
        // fragment's vehicle.
        result = vc.CalculateCost(db, detailfragment.vehicle, this);
        calctext = calctext + result.txt;
        // Build a dialog
        View layout = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        // Get a textview
        TextView t1 = (TextView)layout.findViewById(R.id.bvcalc_text);
        // Set the textview to the calculation
        t1.setText(MFCommon.fromHtml(calctext));
        // Create an alert dialog and show it
        AlertDialog.Builder bd = mfc.getDialogBuilder();
        bd.setView(layout);
        bd.setTitle("Cost Calculation");
        bd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        bd.show();
    }

    /**
     * Loads each id from 700 to 1499 into the detail fragment's vehicle field, leaving that field
     * set to the last id that loaded. It lists vehicles whose computed BV2 or BV1 differs from the
     * stored value by more than 1.
     */
    public void TestBV()
    {
        // Do bv calculation
        int bv2;
        int bv1;
        String calctext = "";
        MechCommon.BVResult result;
        for(int i = 700; i<1500; i++) {
            try {

                detailfragment.vehicle = db.getVehicle(i,mff.getFavourites());
                bv2 = detailfragment.vehicle._bv2_mf;
                result = vc.calcBV2(db, detailfragment.vehicle);

                // Example: stored 1200 and computed 1202 differ by 2 and are listed; 1201 would
                // not be.
                if(Math.abs(result.bv - bv2) > 1) {
                    calctext = calctext + "<br/>Comparing BV2 " + detailfragment.vehicle._name + " " + detailfragment.vehicle._varnt + " (" + detailfragment.vehicle._id + ") ";
                    calctext = calctext + " <b>Original: " + bv2 +"  Calculated:" +result.bv + "</b>";
                }


                bv1 = detailfragment.vehicle._bv1_mf;
                result = vc.calcBV1(db, detailfragment.vehicle);

                if(Math.abs(result.bv - bv1) > 1) {
                    calctext = calctext + "<br/>Comparing BV1 " + detailfragment.vehicle._name + " " + detailfragment.vehicle._varnt + " (" + detailfragment.vehicle._id + ") ";
                    calctext = calctext + " <b>Original: " + bv1 + "  Calculated:" + result.bv + "</b>";

                }

            }
            catch (Exception e){}
        }

        View layout = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        // Get a textview
        TextView t1 = (TextView)layout.findViewById(R.id.bvcalc_text);
        // Set the textview to the calculation
        t1.setText(MFCommon.fromHtml(calctext));
        // Linkify runs after the HTML text is set, so plain URLs in the report become clickable
        // too.
        Linkify.addLinks(t1,Linkify.ALL);
        // Create an alert dialog and show it
        AlertDialog.Builder bd = mfc.getDialogBuilder();
        bd.setView(layout);
        bd.setTitle("BV Calculation");
        bd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        bd.show();
    }


    /**
     * Checks ids 1 to 1400. Each vehicle is forced through the tech base, factor, tonnage, weapon
     * and equipment calculations before CalculateCost, so the cost sees derived values.
     */
    public void TestCost()
    {
        // Do cost calculation
        double cst;
        String calctext = "";
        MechCommon.CostResult result;
        for(int i = 1; i<1401; i++) {
            try {

                detailfragment.vehicle = db.getVehicle(i,mff.getFavourites());
                detailfragment.vehicle.setForcecalcs(true);
                detailfragment.vehicle.GetTechbaseForComponents();
                detailfragment.vehicle.CalculateFactors();
                detailfragment.vehicle.CalculateUsedTons();
                detailfragment.vehicle.CalculateWeaponSpecs();
                detailfragment.vehicle.CalculateEquipmentSpecs();

                cst = detailfragment.vehicle._cost;
                result = vc.CalculateCost(db, detailfragment.vehicle, this);

                // A computed cost of exactly 0 is reported as broken, separately from the
                // comparison below.
                if(result.cost == 0)
                {
                    calctext = calctext + "<br/>BROKEN CALC " + detailfragment.vehicle._name + " " + detailfragment.vehicle._varnt+ " (" + detailfragment.vehicle._id + ") ";
                }

                // Vehicles whose engine type contains "Cell" are left out of the
                // stored-versus-computed comparison.
                if(Math.abs(result.cost - cst) > 1  && !detailfragment.vehicle.get_enginetype().contains("Cell")) {

                    calctext = calctext + "<br/>Comparing Cost " + detailfragment.vehicle._name + " " + detailfragment.vehicle._varnt + " (" + detailfragment.vehicle._id + ") ";
                    calctext = calctext + " <b>Original: " + cst + "  Calculated:" + result.cost + "</b>";

                }
            }
            catch (Exception e){}
        }

        View layout = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        // Get a textview
        TextView t1 = (TextView)layout.findViewById(R.id.bvcalc_text);
        // Set the textview to the calculation
        t1.setText(MFCommon.fromHtml(calctext));
        Linkify.addLinks(t1,Linkify.ALL);
        // Create an alert dialog and show it
        AlertDialog.Builder bd = mfc.getDialogBuilder();
        bd.setView(layout);
        bd.setTitle("Cost Calculation");
        bd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        bd.show();
    }

    //
    //  Multiplayer game roster add
    //

    // Roster add unit, by unit
    public void AddToRoster(MechRecord vehicle)
    {
        // Rows from the browse list are sent with type "V"; a null record does nothing.
        if(vehicle!=null)
        {
            AddToRoster("V",vehicle.get_id());
        }
    }
    public void AddToRoster(VehicleDetail vehicle)
    {
        if(vehicle!=null)
        {
            // A full detail record supplies its own type code instead of the fixed "V".
            AddToRoster(vehicle.getMf_type(),vehicle.get_id());
        }
    }
    public void AddToRoster(String type, int id)
    {
        // The threshold is tested on the id passed in.
        if(id < DatabaseHandler.LOCAL_ID_START) {
            mfc.ShowAddUnitToRosterDialog(type,id);
        }
        else
            MFCommon.ShowDialog("Unsynced custom combat vehicles cannot be added to rosters","Error",this);
    }

    //
    //  View pager
    //

    // Adapter
    public class SectionsPagerAdapter extends FragmentStateAdapter {

        /**
         * Captured at construction so createFragment can look fragments up by tag.
         */
        final FragmentManager fm;
        final FragmentActivity fa;

        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
            this.fa = fa;
            this.fm = getSupportFragmentManager();
        }

        /**
         * Only changes the count that getItemCount reports.
         */
        public void ActivateDetailPages() {
            pagecnt = 3;

        }

        /**
         * Each page writes its fragment into the activity field it returns, so ShowVehicle and the
         * calculators act on the same instance the pager shows. Positions outside 0 to 2 return
         * null.
         */
        @Override
        public Fragment createFragment(int position)
        {
            // A field still null gets a new fragment. An existing reference is replaced by
            // whatever the fragment manager holds under the given tag, or by a new one when it holds none.
            switch (position) {
            case 0:
                if(browsefragment == null)
                    browsefragment = new VehicleBrowseFragment();
                else {
                    browsefragment = (VehicleBrowseFragment) fm.findFragmentByTag("vehiclebrowse");
                    if (browsefragment == null) browsefragment = new VehicleBrowseFragment();
                }
                return browsefragment;
            case 1:
                if(detailfragment == null)
                    detailfragment = new VehicleDetailFragment2();
                else {
                    detailfragment = (VehicleDetailFragment2) fm.findFragmentByTag("vehicledetail");
                    if (detailfragment == null) detailfragment = new VehicleDetailFragment2();
                }
                return detailfragment;
            case 2:
                if(battletechfragment == null)
                    battletechfragment = new VehicleBattletechFragment2();
                else {
                    battletechfragment = (VehicleBattletechFragment2) fm.findFragmentByTag("vehiclebattletechdetail");
                    if (battletechfragment == null) battletechfragment = new VehicleBattletechFragment2();
                }
                return battletechfragment;
            }
        return null;
        }

        @Override
        public int getItemCount()
        {
            // Reads the activity's pagecnt on every call.
            return pagecnt;
        }

        /**
         * Titles are upper-cased with the default locale, so case rules follow the device
         * language.
         */
        public CharSequence getPageTitle(int position)
        {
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

}

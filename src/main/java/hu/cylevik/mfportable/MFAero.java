/*
 * Hosts a three-page swipeable screen for browsing aerospace unit records, viewing the chosen
 * record's details and its game-stat view, and acting on a record through a contextual menu.
 * onCreate loads favourites, opens the database, takes the filter constraint and request id from
 * saved state or the launch intent, and attaches SectionsPagerAdapter to a ViewPager2. The adapter
 * hands out the browse, detail and battletech fragments kept in this activity's fields, so
 * activity methods and the pager share the same instances. ShowAero loads an AeroDetail, pushes it
 * into both detail fragments and switches to page 1. A row's option button opens an action mode
 * that edits, shares, prints, exports, adds to a roster or returns the record, and selector mode
 * ends the activity with the chosen id as its result.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class MFAero extends AppCompatActivity
{
    /**
     * Numeric type codes for single aeros and squadrons, looked up once when the class loads; the
     * record sheet methods pass them to getFileName and DownloadPDF.
     */
    static final int UNIT_TYPE_CODE = MFCommon.GetUnitNumFromType("A");
    static final int UNIT_TYPE_CODE_SQUADRON = MFCommon.GetUnitNumFromType("Q");
    AeroCommon ac;
    /**
     * Record of the browse row whose option button was pressed; StartActionMode sets it before
     * starting the mode, and every action-mode callback reads it.
     */
    public MechRecord actionmoderecord;
    /**
     * Set to this by mechlistOptionClick; the share warning dialog uses it as its context.
     */
    Activity activ;
    AeroBattletechFragment2 battletechfragment;
    AeroBrowseFragment browsefragment;
    /**
     * Filter value read from saved state or the launch intent and passed to db.setConstraint
     * before the pager is built; it becomes 0 when the intent extras are missing or not numeric.
     */
    int constraint;
    DatabaseHandler db;
    AeroDetailFragment2 detailfragment;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager2 mViewPager;
    MFCommon mfc;
    MFFavourites mff;
    /**
     * Page count that getItemCount reports and the pager uses as its offscreen limit; the shown
     * code only ever sets it to 3.
     */
    int pagecnt;
    /**
     * Id of the record last shown; -1 on a fresh start. SelectAero returns this value to the
     * caller.
     */
    int selectedid;
    MFSync sync;
    /**
     * Browse-list position of the shown record; SetStarOnAero uses it to update the star on that
     * row.
     */
    int positionselected = 0;
    /**
     * Replaced in onCreate by the tag string that the layout puts on the pager view.
     */
    String screenorientation = "normal-port";
    int remoteaeroid = 0;
    /**
     * -1 means no request; the intent value -100 is turned back into -1 and switches on selector
     * mode.
     */
    int requestid = -1;
    String selectedaeroname = "";
    /**
     * ShowAero clears this; while it is true, Back on a detail page leaves the activity instead of
     * returning to page 0.
     */
    boolean searched = false;
    /**
     * Set when launched with request id -100; the action mode then offers Select in place of Edit,
     * and the value survives recreation through the saved bundle.
     */
    boolean selectormode = false;
    boolean vrsselectormode = false;
    boolean dontshowinvalid = false;
    /**
     * Non-null while the contextual menu is open; mechlistOptionClick ignores taps during that
     * time and onDestroyActionMode clears it.
     */
    ActionMode mActionMode = null;
    int actionmodepos = -1;
    /**
     * Callback for the contextual menu over one browse record; all of its methods take the record
     * from actionmoderecord.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback()
    {
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
        {
            // Any exception here is swallowed and true is still returned, so the mode opens even
            // when the title or menu could not be set.
            try
            {
                MenuInflater menuInflater = actionMode.getMenuInflater();
                actionMode.setTitle(MFAero.this.actionmoderecord._name + " " + MFAero.this.actionmoderecord._varnt);
                menuInflater.inflate(R.menu.mfmechbrowse_context, menu);
            }
            catch(Exception e)
            {
            }

            return true;
        }

        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
        {
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_sim).setVisible(false);
            menu.findItem(R.id.action_addtoroster).setVisible(true);
            menu.findItem(R.id.action_print).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_select).setVisible(false);
            if(MFAero.this.selectormode)
            {
                menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_sim).setVisible(false);
                menu.findItem(R.id.action_select).setVisible(true);
            }

            try
            {
                // Ids from 10000000 up are unsynced custom designs
                if(MFAero.this.actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START)
                {
                    menu.findItem(R.id.action_sim).setVisible(false);
                    menu.findItem(R.id.action_print).setVisible(false);
                    menu.findItem(R.id.action_addtoroster).setVisible(false);
                    menu.findItem(R.id.action_select).setVisible(false);
                    menu.findItem(R.id.action_share).setVisible(false);
                }
                return true;
            }
            catch(Exception e)
            {
                return true;
            }
        }

        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem)
        {
            // Handled items return true; any other id returns false so the framework can deal with
            // it. No branch finishes the action mode itself.
            switch(menuItem.getItemId())
            {
            case R.id.action_addtoroster:
                MFAero.this.AddToRoster(MFAero.this.actionmoderecord);
                return true;

            case R.id.action_edit:
                MFAero.this.EditAero("Default", MFAero.this.actionmoderecord.get_id());
                return true;

            case R.id.action_print:
                MFAero.this.ShowAeroRecSheet(MFAero.this.actionmoderecord.get_id(), MFAero.UNIT_TYPE_CODE);
                return true;

            case R.id.action_select:
                // SelectAero reads the selectedid and selectedaeroname fields, so they are
                // overwritten with the menu record's values for the call and put back afterwards.
                // If the id is local, SelectAero only warns, and the restore keeps the selection
                // of the record shown on the detail page.
                int selectedid = MFAero.this.selectedid;
                String selectedaeroname = MFAero.this.selectedaeroname;
                MFAero.this.selectedid = MFAero.this.actionmoderecord.get_id();
                MFAero.this.selectedaeroname = MFAero.this.actionmoderecord.get_name() + " " + MFAero.this.actionmoderecord.get_varnt();
                MFAero.this.SelectAero();
                MFAero.this.selectedid = selectedid;
                MFAero.this.selectedaeroname = selectedaeroname;
                return true;

            case R.id.action_share:
                // Synced ids are shared as plain text made of the SHARE_AERO prefix followed by
                // the id, through a system chooser titled "Share Aero".
                if(MFAero.this.actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START)
                {
                    MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", MFAero.this.activ);
                } else
                {
                    String s = MFCommon.SHARE_AERO + MFAero.this.actionmoderecord.get_id();
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", s);
                    MFAero.this.startActivity(Intent.createChooser(intent, "Share Aero"));
                }
                return true;

            case R.id.action_sim:
                return true;

            case R.id.action_textformat:
                // Loads the full detail with the aero favourites and hands it to the export view
                // with the aero type code; any failure is reported with the record id.
                try
                {
                    AeroDetail detail = MFAero.this.db.getAero(MFAero.this.actionmoderecord.get_id(), MFAero.this.mff.getAFavourites());
                    MFAero.this.mfc.ShowExport(detail, MFAero.UNIT_TYPE_CODE);
                }
                catch(Exception e1)
                {
                    MFCommon.NotifyUser("Error in retrieving data ID:" + MFAero.this.actionmoderecord.get_id());
                }
                return true;
            }
            return false;
        }

        public void onDestroyActionMode(ActionMode actionMode)
        {
            // Clearing the field lets mechlistOptionClick open a new action mode on the next tap.
            MFAero.this.mActionMode = null;
        }
    };

    /**
     * Uses the detail's own mf_type, so whatever type code the record carries is passed on; a null
     * detail does nothing.
     */
    public void AddToRoster(AeroDetail aerodetail)
    {
        if(aerodetail != null)
        {
            String unitType = aerodetail.getMf_type();
            int unitId = aerodetail.get_id();
            AddToRoster(unitType, unitId);
        }
    }

    /**
     * Browse-list records carry no type here, so the code "A" is used; a null record does nothing.
     */
    public void AddToRoster(MechRecord mechrecord)
    {
        if(mechrecord != null)
        {
            String unitType = "A";
            int unitId = mechrecord.get_id();
            AddToRoster(unitType, unitId);
        }
    }

    /**
     * All roster additions funnel through here. The dialog opens only while unitId is below
     * 10000000.
     */
    public void AddToRoster(String unitType, int unitId)
    {
        if(unitId < DatabaseHandler.LOCAL_ID_START)
        {
            mfc.ShowAddUnitToRosterDialog(unitType, unitId);
        } else
        {
            MFCommon.ShowDialog("Unsynced custom aeros cannot be added to rosters", "Error", this);
        }
    }

    /**
     * Any failure while creating the database becomes an Error, which catch(Exception) blocks do
     * not intercept, so onCreate stops there.
     */
    public void CreateDB()
    {
        db = new DatabaseHandler(this);
        try
        {
            db.createDataBase();
            return;
        }
        catch(Exception e)
        {
            throw new Error("Unable to create database");
        }
    }

    public boolean CreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.mfmain, menu);
        return true;
    }

    /**
     * Switches to the browse page, reloads its list for the query and sets the browse fragment's
     * select type to "src".
     */
    public void DrillDownQuery(String query)
    {
        mViewPager.setCurrentItem(0);
        browsefragment.RefreshAerolist(query);
        browsefragment.select_type = "src";
    }

    /**
     * The ttl preference gates editor access: it stays 60 when the preference is missing or not
     * numeric, and a user id of "9999" is rejected before the ttl is checked.
     */
    public void EditAero(String mode, int aeroId)
    {
        int ttl = 60;
        try
        {
            String ttlPreference = mfc.get_PreferenceString("pref_ttl");
            ttl = Integer.parseInt(ttlPreference);
        }
        catch(Exception e) { }
        if(mfc.get_PreferenceString("pref_userid").equals("9999"))
        {
            MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Editor", "Error", this);
            return;
        }
        if(ttl < MFCommon.AEROEDITOR_TTLLIMIT)
        {
            MFCommon.ShowDialog("AeroSpace Editor is currently in closed beta phase. Only Hero level users, contributors and MF Team members have access.", "warning", this);
        } else
        {
            // A ttl of 99 turns on step-by-step debug notifications
            if(ttl == 99)
            {
                mViewPager.setCurrentItem(0);
                MFCommon.NotifyUser("EditAero start", this);
            }
            String constraintValue = "";
            String requestValue = "";
            Intent intent = new Intent(this, MFAeroEditor.class);
            if(ttl == 99)
            {
                MFCommon.NotifyUser("Intent Created", this);
            }
            // Maps the mode to the two extras. Example: Default with id 150000 gives request
            // "150000" and constraint "0", the same as Edit; Default with id 5000 gives constraint
            // "5000" and request "-2", the same as Copy. Any other mode leaves both extras empty.
            if(mode.equals("Default"))
            {
                if(aeroId > 100000)
                {
                    requestValue = Integer.toString(aeroId);
                    constraintValue = "0";
                } else
                {
                    constraintValue = Integer.toString(aeroId);
                    requestValue = "-2";
                }
            }
            if(mode.equals("Edit"))
            {
                constraintValue = "0";
                requestValue = Integer.toString(aeroId);
            }
            if(mode.equals("Copy"))
            {
                constraintValue = Integer.toString(aeroId);
                requestValue = "-2";
            }
            intent.putExtra("hu.cylevik.mfportable.constraint", constraintValue);
            if(ttl == 99)
            {
                MFCommon.NotifyUser("Constraint: " + constraintValue, this);
            }
            intent.putExtra("hu.cylevik.mfportable.requestid", requestValue);
            if(ttl == 99)
            {
                MFCommon.NotifyUser("Request: " + requestValue, this);
            }
            // setFlags replaces any flags set
            // earlier, not adds to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if(ttl == 99)
            {
                MFCommon.NotifyUser("Activity started", this);
            }
        }
    }

    /**
     * Runs the chosen option, then returns whatever super.onOptionsItemSelected gives; the
     * MenuProvider in onCreate ignores that result and returns false.
     */
    public boolean OptionsItemSelected(MenuItem menuitem)
    {
        switch(menuitem.getItemId())
        {
        default:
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

        case R.id.action_help:
            // The three checks are separate but the pager shows one page at a time, so at most one
            // help screen opens.
            if(mViewPager.getCurrentItem() == 0)
                ShowHelp_Browse();
            if(mViewPager.getCurrentItem() == 1)
                ShowHelp_Detail();
            if(mViewPager.getCurrentItem() == 2)
                ShowHelp_BTDetail();
            break;

        case R.id.action_quit:
            finish();
            break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    /**
     * Only synced ids are returned: the activity jumps to page 0, sets RESULT_OK with the id and
     * name extras, and finishes. A local id only shows a warning and leaves the activity open.
     */
    public void SelectAero()
    {
        if(selectedid < DatabaseHandler.LOCAL_ID_START)
        {
            mViewPager.setCurrentItem(0);
            Intent intent = new Intent();
            intent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(selectedid));
            intent.putExtra("hu.cylevik.mfportable.selectedmechname", selectedaeroname);
            // The id is passed back as a string.
            setResult(RESULT_OK, intent);
            finish();
        } else
        {
            MFCommon.ShowDialog("Unsynced custom aeros are not allowed in combat trials", "Warning", this);
        }
    }

    /**
     * Updates the star on the row at positionselected, then asks the sync helper to refresh
     * favourites with a callback that ignores the outcome.
     */
    public void SetStarOnAero(int star)
    {
        browsefragment.setStar(positionselected, star);
        sync.RefreshFavourites(false, mff, new MFSync.AsyncResponse() {
            public void processFinish(int code, String result) {
            }
        });
    }

    /**
     * Position, id and the searched flag are set before the load, so they change even when loading
     * fails and only a notice is shown. One AeroDetail object feeds both detail fragments before
     * page 1 is shown.
     */
    public void ShowAero(int aeroId, int position)
    {
        positionselected = position;
        selectedid = aeroId;
        searched = false;
        try
        {
            AeroDetail detail = db.getAero(aeroId, mff.getAFavourites());
            detailfragment.refreshDetail(detail);
            battletechfragment.refreshDetail(detail);
            mViewPager.setCurrentItem(1);
        }
        catch(Exception e)
        {
            MFCommon.NotifyUser("Error in retrieving data ID:" + aeroId);
        }
    }

    public void ShowAeroRecSheet(int aeroId, int unitType)
    {
        // The file name comes from DatabaseHandler.getFileName for the id and the single-aero type
        // code, and the download uses the same code.
        int typeCode = UNIT_TYPE_CODE;
        String fileName = DatabaseHandler.getFileName(aeroId, typeCode);
        mfc.DownloadPDF(aeroId, typeCode, fileName);
    }

    public void ShowAeroSquadronRecSheet(int aeroId, int unitType, int pdfOption)
    {
        // Same as the single record sheet, but with the squadron type code and the extra pdfOption
        // passed to the download.
        int typeCode = UNIT_TYPE_CODE_SQUADRON;
        String fileName = DatabaseHandler.getFileName(aeroId, typeCode);
        mfc.DownloadPDF(aeroId, typeCode, fileName, pdfOption);
    }

    public void ShowHelp_BTDetail()
    {
        // Four help images shown as pages in this order.
        int pages[] = {R.drawable.help_mfdatabase_battletech1, R.drawable.help_mfdatabase_battletech2, R.drawable.help_mfdatabase_battletech3, R.drawable.help_mfdatabase_battletech4};
        MFCommon.ShowHelp_Multipage(pages, "Quick Help", this);
    }

    public void ShowHelp_Browse()
    {
        MFCommon.ShowHelp_Single(R.drawable.help_mfdatabase_browse, "Quick Help", this);
    }

    public void ShowHelp_Detail()
    {
        MFCommon.ShowHelp_Single(R.drawable.help_mfdatabase_detail, "Quick Help", this);
    }

    public void StartActionMode(int position)
    {
        // The position must be a valid index into the browse fragment's allaeros list; the record
        // found there drives the whole action mode.
        actionmodepos = position;
        actionmoderecord = browsefragment.allaeros.get(actionmodepos);
        mActionMode = startActionMode(mActionModeCallback);
    }

    // Compares the stored BV with the calculated BV1 for aero ids 1 to 5000
    public void TestBV()
    {
        // Ids whose load or calculation throws are skipped, as are vessel types containing "Power"
        // or "Proto". Only mismatches are reported, each as an HTML line, e.g. stored 1200 and
        // calculated 1250 gives "Original: 1200  Calculated:1250". If every record matches, the
        // dialog is empty.
        String report = "";
        for(int id = 1; id < 5001; id++)
        {
            try
            {
                // Each record loaded here replaces detailfragment.aero, so after the loop that
                // field holds the last record that loaded.
                detailfragment.aero = db.getAero(id, mff.getFavourites());
                if(!detailfragment.aero.get_vesseltype().contains("Power") && !detailfragment.aero.get_vesseltype().contains("Proto"))
                {
                    int originalBv = detailfragment.aero._bv;
                    MechCommon.BVResult result = ac.calcBV1(db, detailfragment.aero);
                    if(result.bv != originalBv)
                    {
                        report = report + "<br/>Comparing BV1 " + detailfragment.aero._name + " " + detailfragment.aero._varnt + " (" + detailfragment.aero._id + ") ";
                        report = report + " <b>Original: " + originalBv + "  Calculated:" + result.bv + "</b>";
                    }
                }
            }
            catch(Exception e) { }
        }
        View view = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        ((TextView)view.findViewById(R.id.bvcalc_text)).setText(MFCommon.fromHtml(report));
        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(view);
        builder.setTitle("BV Calculation");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialoginterface, int which)
            {
                dialoginterface.dismiss();
            }
        });
        builder.show();
    }

    public void OpenBVCalc()
    {
        // Works on detailfragment.aero, the record last placed in the detail fragment; the BV2
        // breakdown comes before the BV1 breakdown in one HTML dialog.
        String bv2Text = "" + ac.calcBV2(db, detailfragment.aero).txt;
        String text = bv2Text + ac.calcBV1(db, detailfragment.aero).txt;
        View view = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView textview = (TextView)view.findViewById(R.id.bvcalc_text);
        textview.setText(MFCommon.fromHtml(text));
        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(view);
        builder.setTitle("BV Calculation");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialoginterface, int which)
            {
                dialoginterface.dismiss();
            }
        });
        builder.show();
    }

    public void OpenCostCalc()
    {
        // Shows the cost breakdown text for the record held by the detail fragment, rendered as
        // HTML in the same layout as the BV dialog.
        String text = "" + ac.CalculateCost(detailfragment.aero, this).txt;
        View view = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView textview = (TextView)view.findViewById(R.id.bvcalc_text);
        textview.setText(MFCommon.fromHtml(text));
        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(view);
        builder.setTitle("Cost Calculation");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialoginterface, int which)
            {
                dialoginterface.dismiss();
            }
        });
        builder.show();
    }

    public void mechlistOptionClick(View view)
    {
        if(mActionMode != null)
        {
            return;
        } else
        {
            // The row view's tag holds its list position as an Integer. Taps are ignored while a
            // mode is open, so actionmoderecord cannot change under an open menu.
            int position = (Integer)view.getTag();
            activ = this;
            StartActionMode(position);
            return;
        }
    }

    @Override
    public void onBackPressed()
    {
        // From a detail page, Back returns to the browse page unless searched is set; on the
        // browse page it falls through to the default behaviour.
        if(mViewPager.getCurrentItem() != 0)
        {
            if(!searched)
            {
                mViewPager.setCurrentItem(0);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        System.gc();
        super.onCreate(bundle);
        // The database location is set before CreateDB opens it, and favourites are loaded before
        // anything reads them.
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfmain);
        Display display = getWindowManager().getDefaultDisplay();
        ac = new AeroCommon();
        mfc = new MFCommon(this, display);
        mff = new MFFavourites(this, display);
        mff.LoadAFavs();
        CreateDB();
        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
        MFCommon.ShowAds_new(this);
        // On recreation, the fragments are taken back from the fragment manager into the fields,
        // so createFragment reuses them instead of making new ones.
        if(bundle != null)
        {
            positionselected = bundle.getInt("positionselected");
            selectedid = bundle.getInt("selectedid");
            selectedaeroname = bundle.getString("selectedaeroname");
            constraint = bundle.getInt("constraint");
            selectormode = bundle.getBoolean("selectormode");
            browsefragment = (AeroBrowseFragment)getSupportFragmentManager().getFragment(bundle, AeroBrowseFragment.class.getName());
            detailfragment = (AeroDetailFragment2)getSupportFragmentManager().getFragment(bundle, AeroDetailFragment2.class.getName());
            battletechfragment = (AeroBattletechFragment2)getSupportFragmentManager().getFragment(bundle, AeroBattletechFragment2.class.getName());
        } else
        {
            positionselected = 0;
            selectedid = -1;
            selectedaeroname = "";
        }
        pagecnt = 3;
        // A missing or non-numeric constraint or request id throws, and the catch resets all three
        // values. Example: constraint "0" with request id "-100" turns on selector mode and sets
        // requestid to -1, and any "vrs" extra also turns on vrsselectormode; an empty request id
        // gives -1.
        if(bundle == null)
        {
            try
            {
                Intent intent = getIntent();
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                if(intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0)
                {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                    // -100 means the caller wants an aero selected and returned
                    if(requestid == -100)
                    {
                        requestid = -1;
                        selectormode = true;
                        if(intent.getStringExtra("hu.cylevik.mfportable.vrs") != null)
                        {
                            vrsselectormode = true;
                        }
                    }
                } else
                {
                    requestid = -1;
                }
            }
            catch(Exception e1)
            {
                remoteaeroid = 0;
                constraint = 0;
                requestid = -1;
            }
        }
        // The constraint must reach the database before the adapter and its fragments are created.
        db.setConstraint(constraint);
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);
        mViewPager = (ViewPager2)findViewById(R.id.pager);
        screenorientation = (String)mViewPager.getTag();
        // With a limit of 3 on three pages, every page stays inside the offscreen range, so none
        // is torn down while swiping.
        mViewPager.setOffscreenPageLimit(pagecnt);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        sync = new MFSync(db, mfc, this);
        try
        {
            // The provider clears the menu before inflating mfmain, so it never holds duplicate
            // items, and it sends every selection to OptionsItemSelected.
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
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The browse help shows once; the stored flag keeps it from appearing on later resumes.
        if(!mfc.get_Preference("firstrun_main"))
        {
            ShowHelp_Browse();
            mfc.set_Preference("firstrun_main", true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // The plain values are put before the fragments, so they are saved even if a fragment put
        // throws, for example for a fragment that is not in the manager; the exception is
        // swallowed.
        try
        {
            bundle.putInt("positionselected", positionselected);
            bundle.putInt("selectedid", selectedid);
            bundle.putString("selectedaeroname", selectedaeroname);
            bundle.putBoolean("selectormode", selectormode);
            bundle.putInt("constraint", constraint);
            getSupportFragmentManager().putFragment(bundle, AeroBrowseFragment.class.getName(), browsefragment);
            getSupportFragmentManager().putFragment(bundle, AeroDetailFragment2.class.getName(), detailfragment);
            getSupportFragmentManager().putFragment(bundle, AeroBattletechFragment2.class.getName(), battletechfragment);
        }
        catch(Exception exception) { }
    }

	/**
	 * Supplies the pager's three pages from the activity's fragment fields and reports pagecnt as
	 * the page count.
	 */
	public class SectionsPagerAdapter extends FragmentStateAdapter
    {
        final FragmentActivity fa;
        final FragmentManager fm;

        /**
         * Upper-cases the section titles with the default locale; any position outside 0 to 2
         * gives null.
         */
        public CharSequence getPageTitle(int position)
        {
            Locale locale = Locale.getDefault();
            switch(position)
            {
            default:
                return null;

            case 0:
                return getString(R.string.title_section1).toUpperCase(locale);

            case 1:
                return getString(R.string.title_section2).toUpperCase(locale);

            case 2:
                return getString(R.string.title_section3).toUpperCase(locale);
            }
        }

        /**
         * Sets pagecnt to 3, the value getItemCount then reports.
         */
        public void ActivateDetailPages()
        {
            pagecnt = 3;
        }

        @Override
        public int getItemCount()
        {
            return pagecnt;
        }

        @Override
        public Fragment createFragment(int position)
        {
            // Position 2 breaks out of the switch to the shared tail that returns the battletech
            // fragment; positions other than 0 to 2 get null.
            switch(position)
            {
                default:
                    return null;
                case 0:
                    // With no fragment yet, a new one is made. Otherwise the instance already held
                    // in the field is reused. The same pattern applies to the two pages
                    // below.
                    browsefragment = browsefragment == null ? new AeroBrowseFragment() : browsefragment;
                    return browsefragment;
                case 1:
                    detailfragment = detailfragment == null ? new AeroDetailFragment2() : detailfragment;
                    return detailfragment;
                case 2:
                    break;
            }
            battletechfragment = battletechfragment == null ? new AeroBattletechFragment2() : battletechfragment;
            return battletechfragment;
        }

        /**
         * Keeps the host activity and the activity's support fragment manager in final fields.
         */
        public SectionsPagerAdapter(FragmentActivity fragmentactivity)
        {
            super(fragmentactivity);
            fa = fragmentactivity;
            fm = getSupportFragmentManager();
        }
    }

}

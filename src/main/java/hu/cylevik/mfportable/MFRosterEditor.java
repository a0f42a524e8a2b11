/*
 * Activity behind a four-page roster editor: a roster list, a management page, an assets page and
 * a unit page, whose fragments SectionsPagerAdapter stores in activity fields that every other
 * method reads. Opening a roster puts it in the shared roster field, refreshes and activates the
 * editor pages and moves to page 1. Saving writes the pages' edits back, regenerates totals, packs
 * the fields and hands the roster to db.SaveRoster. The list's action mode leads to text export,
 * record-sheet and AS card downloads, copy, edit and delete. Saved state is parked in
 * SavedInstanceFragment and must be popped back on creation.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MFRosterEditor extends AppCompatActivity {
    public static final int ALPHA_ANIMATIONS_DURATION = 250;
    public static final int PICK_PICTURE = 31531;
    public static final int DISPLAYED_TRANSACTIONS=15;
    public static final int SPARKGRAPH_TRANSACTIONS=30;
    public static final int SELECTEDCOLOR = 0x80C0FFC0;
    public static final int INACTIVECOLOR = 0xD0D0D0;
    public static final int EDITED_ROW_BACKGROUND = R.drawable.black_yellow_pattern_bordered;

    public static final int PRACTICAL_TEXT_LIMIT = 1000;


    final DecimalFormat dc = MFCommon.dc;


    /**
     * Comes from the launching intent's constraint extra or from saved state; it falls to 0 when
     * the extra is missing or not a number.
     */
    int constraint = 0;
    /**
     * Parsed from the requestid extra. It is -1 when the extra is empty, missing or unparsable,
     * and an incoming -100 is also turned into -1.
     */
    int requestid = -1;
    public MFFavourites mff;
    int positionselected = 0;
    /**
     * Non-null while the list's contextual action mode is open. mechlistOptionClick ignores taps
     * then, and onDestroyActionMode sets it back to null.
     */
    ActionMode mActionMode=null;
    /**
     * Row index into browsefragment.allrosters for the open action mode. DeleteRoster receives it
     * so that it can remove the same row after the database delete.
     */
    int actionmodepos=-1;
    Activity activ=null;
    /**
     * Set in onResume and passed as the Activity to the action-mode commands, so exports and
     * downloads work on this activity's views.
     */
    Activity rootactivity = null;
    String screenorientation = "normal-port";
    Bitmap bitmap = null;
    /**
     * Id of the roster open in the editor. It is -1 when none is open, -2 for a new roster or a
     * copy, and a database id otherwise. A successful SaveRoster replaces it with the id that
     * db.SaveRoster returns.
     */
    int selectedid=-1;
    RosterCommon rc;
    /**
     * Set true only when db.SaveRoster succeeds. OpenRoster's Save button clears it first and then
     * checks it, so a save that returns early does not go on to open the next roster.
     */
    boolean saved = true;
    /**
     * Page count reported by the pager adapter. onCreate always ends by setting it to 4, whatever
     * the saved state held.
     */
    int pagecnt;
    /**
     * Set during image upload and text export, and cleared by RefreshRosters results. While it is
     * true, SaveRoster and GetPictureFromGallery do nothing.
     */
    boolean syncinprogress=false;
    MFSync sync;
    /**
     * Read from pref_dontshowinvalid (false if the read fails) and passed to every db.getRoster
     * and db.getRosters call in this class.
     */
    boolean dontshowinvalid=false;
    boolean colorcodes = true;
    /**
     * Gates page refreshes. RefreshViews calls the management and unit pages' RefreshDetail only
     * while this is true, and holds it false during those calls, so a RefreshViews reached from
     * inside them only regenerates the roster.
     */
    boolean loadcomplete=false;
    /**
     * True from the moment a roster is activated in OpenNewRoster or onResume until CancelEdit.
     * SaveRoster does nothing without it.
     */
    boolean editmode=false;
    Roster roster;
    List<Roster.Skill> skills;
    List<Roster.Trait> traits;
    List<Faction> factions;
    MFBilling billing;

    /**
     * This field and the five after it are filled by OpenUnit from its arguments before the pager
     * moves to the unit page.
     */
    int unitid;
    String unitname;
    String unittype;
    int unitgunnery;
    int unitpiloting;
    String unitcrew;

    /**
     * Medium date format of the device locale, set in onCreate. GetLastPossibleDate and
     * GetCalendarSettings parse their date strings with it, so those strings must follow that
     * format.
     */
    SimpleDateFormat LOCAL_DATE_FORMAT;


    /**
     * Listed under Warnings by OpenProblemList.
     */
    List<String> warnings;
    /**
     * Reset to an empty list by every GetRosterEditStatus call and listed under Errors by
     * OpenProblemList.
     */
    List<String> editstatus;


    /**
     * Backing list for the staff spinners. RefreshStaff clears and refills this same list instead
     * of replacing it, then notifies the spinner adapters.
     */
    List<Roster.Staff> staff_source;
    /**
     * Backing list for the staff assignment spinner, rebuilt in place by RefreshOrgUnits with an
     * Unassigned entry first.
     */
    List<Roster.SubUnit> subunits_source;
    /**
     * Holds the same views as ascards, index for index; PrintAllASCards fills both.
     */
    public List<View> ascardroots;
    public List<AlphaStrikeCommon> ascards;

    NameGenerator nameGenerator;

    public static DatabaseHandler db;
    MFCommon mfc;
    /**
     * Copied from mfc in onCreate. The value 99 turns on the writeLog tracing used throughout this
     * class.
     */
    int user_ttl;

    ProtoCommon pc;
    MechCommon mc;
    BACommon bc;
    VehicleCommon vc;
    SupportCommon sc;
    InfantryCommon ic;
    AeroCommon ac;

    /**
     * Registered in onCreate, because AndroidX allows registerForActivityResult only before the
     * activity is started. GetPictureFromGallery launches it, and only RESULT_OK results reach
     * PictureActivityResult.
     */
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;

    /**
     * The ViewPager2 that hosts the section contents.
     */
    ViewPager2 mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;

    private ProgressDialog2 progressDialog;

    /**
     * Each of these four stays null until the pager's createFragment makes that page, or until
     * restored state supplies it. OpenRoster waits on them, and isEventBlocked reports whether all
     * three editor pages exist yet.
     */
    RosterEditorBrowseFragment browsefragment=null;
    RosterEditorFragment detailfragment=null;
    RosterEditorUnitFragment unitfragment=null;
    RosterEditorBattletechFragment battletechfragment=null;
    /**
     * Counts OpenRoster retries while the fragments are missing. When it reaches
     * MFCommon.WAIT_TRIES, the user is notified and the retries stop.
     */
    int trycounter=0;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Restores from the copy that onSaveInstanceState pushed, not from the emptied system
            // Bundle, unless onCreate has taken it already. Any failure, a null copy included, is
            // ignored and the activity keeps its default state.
            super.onRestoreInstanceState(SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData());
        } catch (Exception e) {
        }

    }

    /**
     * Creates the helpers, reads two preferences, installs a placeholder roster and then recovers
     * either the intent extras or the saved state. After that it builds the pager, billing, sync,
     * menu and picture launcher, and finally the faction, skill and trait lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();

        super.onCreate(savedInstanceState);
        db.setDBLoc(this);
        setContentView(R.layout.activity_mfrostereditor);
        LOCAL_DATE_FORMAT = (SimpleDateFormat) DateFormat.getMediumDateFormat(this);
        if(user_ttl==99) MFCommon.writeLog("MFRosterEditor","DB Check");

        Display disp = getWindowManager().getDefaultDisplay();
        // mfc is built first because user_ttl, the preferences and the placeholder roster's user
        // id all come from it.
        mfc = new MFCommon(this,disp);
        db = new DatabaseHandler(this);
        user_ttl = mfc.user_ttl;
        if (user_ttl == 99)
            MFCommon.writeLog("MFRosterEditor","MFRosterEditor starts, MFCommon initialized");
        mff = new MFFavourites(this,disp);

        mc = new MechCommon();
        bc = new BACommon();
        vc = new VehicleCommon();
        ac = new AeroCommon();
        sc = new SupportCommon();
        ic = new InfantryCommon();

        if (user_ttl == 99)
            MFCommon.writeLog("MFRosterEditor","Common libraries initialized");

        // If a preference read throws, colour codes stay on and invalid rosters stay visible.
        try{ colorcodes=mfc.get_Preference("pref_colorcodes",this);  }catch(Exception ex){colorcodes=true;}

        try{ dontshowinvalid=mfc.get_Preference("pref_dontshowinvalid",this); }catch(Exception ex){dontshowinvalid=false;}

        // Placeholder roster with id -1, so the pages have a roster to show before one is opened.
        // OpenNewRoster or the restored state replaces it.
        this.roster=new Roster(-1,mfc.user_id,2,"New Roster",0,0L,0L,0.0,0L,"Regular","",0,0L,0);
        this.roster.UnpackFields();

        if(user_ttl ==99)
            MFCommon.writeLog("MFRosterEditor","Dummy roster object created");

        mfc.ShowAds_new(this);

        if (user_ttl== 99)
            MFCommon.writeLog("MFRosterEditor","Ads initialized");
        //Getting intent parameters

        // onSaveInstanceState leaves the system bundle empty, so the state is taken back from
        // SavedInstanceFragment. The fragment manager's own state went with the cleared bundle, so
        // the parked fragment references name fragments that no longer exist; the pager makes new ones.
        if (savedInstanceState==null || savedInstanceState.isEmpty()) {
            savedInstanceState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            if (savedInstanceState!=null) {
                // Without these keys, the getFragment lookups further down return null, so the
                // fields stay null and createFragment builds new pages.
                savedInstanceState.remove(RosterEditorBrowseFragment.class.getName());
                savedInstanceState.remove(RosterEditorFragment.class.getName());
                savedInstanceState.remove(RosterEditorBattletechFragment.class.getName());
                savedInstanceState.remove(RosterEditorUnitFragment.class.getName());
            }
        }
        // Fresh start: only the intent extras decide constraint and requestid.
        if (savedInstanceState==null) {
            try {
                Intent intent = getIntent();
                // A missing or non-numeric constraint extra makes parseInt throw, and a missing
                // requestid extra makes length() throw. Either way the catch below resets all the
                // start fields.
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length()>0) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                    // -100 is treated the same as no request.
                    if (requestid == -100) requestid = -1;
                }
                else requestid=-1;
            } catch (Exception ex) {
                constraint = 0;
                requestid = -1;
                this.pagecnt=4;
                this.selectedid = -1;
                positionselected = 0;
            }
        }
        else {

            // Restored start: the ids, counters and roster come back from the popped state.
            this.selectedid = savedInstanceState.getInt("selectedid");
            this.roster = (Roster) savedInstanceState.getSerializable("roster");
            // A state without a roster gets a new one for the stored pref_userid. parseInt throws
            // if that preference is not a number.
            if (this.roster == null) this.roster = new Roster(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            this.pagecnt = savedInstanceState.getInt("pagecnt");
            this.positionselected = savedInstanceState.getInt("positionselected");
            constraint = savedInstanceState.getInt("constraint");
            browsefragment = (RosterEditorBrowseFragment)getSupportFragmentManager().getFragment(savedInstanceState, RosterEditorBrowseFragment.class.getName());
            detailfragment = (RosterEditorFragment)getSupportFragmentManager().getFragment(savedInstanceState, RosterEditorFragment.class.getName());
            this.battletechfragment = (RosterEditorBattletechFragment)getSupportFragmentManager().getFragment(savedInstanceState, RosterEditorBattletechFragment.class.getName());
            unitfragment = (RosterEditorUnitFragment)getSupportFragmentManager().getFragment(savedInstanceState, RosterEditorUnitFragment.class.getName());

        }
        // Always four pages, replacing any restored or fallback value.
        pagecnt=4;
        this.mSectionsPagerAdapter = new SectionsPagerAdapter(MFRosterEditor.this);
        mViewPager = (ViewPager2) findViewById(R.id.pager);
        // Read from the tag of the inflated pager, so it becomes null when the layout sets no tag.
        this.screenorientation = (String) mViewPager.getTag();
        // With four pages, three offscreen pages on each side keeps every page once created, so
        // the fragment fields keep pointing at live fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // If MFBilling cannot be built, billing stays null. ShowUpgrade then shows an unavailable
        // message with only an OK button instead of purchase buttons.
        try {
            billing = new MFBilling(MFRosterEditor.this,0);
            if (user_ttl== 99)
                MFCommon.writeLog("MFRosterEditor","Billings set");
        } catch (Exception exb) {
            billing = null;
            if (user_ttl== 99)
                MFCommon.writeLog("MFRosterEditor","Exception, billing is null");
        }

        sync = new MFSync(db, mfc, this);

        try {

            // The provider clears the menu and rebuilds it through CreateOptionsMenu, and hands
            // selections to OptionsItemSelected. Returning false reports the item as not consumed
            // here, so other handlers can still receive it.
            this.addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    menu.clear();
                    MFRosterEditor.this.CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {

                    MFRosterEditor.this.OptionsItemSelected(menuItem);
                    return false;
                }
            });


        } catch (Exception ex) {

            ex.printStackTrace();
        }


        GetPictureActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            MFRosterEditor.this.PictureActivityResult(result.getResultCode(),data);

                        }
                    }
                });

        factions = new ArrayList<Faction>();
        // A fixed Independent entry goes at index 0, ahead of the database factions, so the list
        // is never empty.
        this.factions.add(new Faction(0,"Independent","faction_independent","INDY",0,"Independent","","faction_independent",0,""));
        this.factions.addAll(db.getAllFactions());


        nameGenerator = new NameGenerator(this,mfc);
        rc = new RosterCommon();

        this.staff_source = new ArrayList<Roster.Staff>();
        this.subunits_source = new ArrayList<Roster.SubUnit>();

        // Skill and trait lists come from RosterCommon's static getters, not from db.
        this.skills = RosterCommon.getSkills();
        this.traits = RosterCommon.getTraits();

    }





    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putSerializable("roster", this.roster);
            outState.putInt("selectedid", this.selectedid);
            outState.putInt("pagecnt", this.pagecnt);
            outState.putInt("positionselected", this.positionselected);
            outState.putInt("constraint",constraint);
            // putFragment throws for a null fragment or one the manager does not hold. The catch
            // then skips the parking step, and the system Bundle keeps whatever was already put in
            // it.
            getSupportFragmentManager().putFragment(outState, RosterEditorBrowseFragment.class.getName(), this.browsefragment);
            getSupportFragmentManager().putFragment(outState, RosterEditorFragment.class.getName(), this.detailfragment);
            getSupportFragmentManager().putFragment(outState, RosterEditorUnitFragment.class.getName(), this.unitfragment);
            getSupportFragmentManager().putFragment(outState, RosterEditorBattletechFragment.class.getName(), this.battletechfragment);
            // The whole state, roster included, is parked in SavedInstanceFragment and the system
            // Bundle is then emptied. The clone must be taken before clear(), or the parked copy
            // would be empty as well. onCreate pops it back.
            SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) outState.clone());
            outState.clear();
        } catch (Exception ex) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The management page's typed texts go into the roster, so the refresh on resume shows them again.
        if (this.selectedid!=-1 && this.battletechfragment != null) this.detailfragment.WriteBack();
    }

    /**
     * Makes this activity MFCommon's shared context, shows help on the first run, and, when a
     * roster is open and the pages exist, rebuilds and reactivates the editor on the management
     * page. Last, it resets or creates the name generator.
     */
    @Override
    public void onResume() {
        super.onResume();
        MFCommon.ctx = this;
        rootactivity = this;

        // firstrun_roster is set after the first help dialog, so the help appears only once.
        if (!mfc.get_Preference("firstrun_roster")) {
            ShowHelp_Roster();
            mfc.set_Preference("firstrun_roster",true);
        }

        if (this.selectedid!=-1) {
            if (this.battletechfragment != null) {
                // loadcomplete is false while the management page refreshes and during activation,
                // and true only around RefreshViews, so that call also refreshes the management
                // and unit pages.
                this.loadcomplete = false;
                this.detailfragment.RefreshDetail();
                this.loadcomplete=true;
                this.RefreshViews();
                this.loadcomplete=false;
                editmode=true;
                this.detailfragment.ActivateEditor();
                this.battletechfragment.ActivateEditor();
                mViewPager.setCurrentItem(1);
                this.loadcomplete=true;
            }
        }


        // Otherwise the existing generator is reset with this activity, db, mfc and the current
        // date.
        if (nameGenerator == null)
            this.nameGenerator = new NameGenerator(this,mfc);
        else
            this.nameGenerator.SetValues(this,db,mfc, new Date(),0,"","");



    }

    /**
     * Called by the menu provider after it has cleared the menu. It inflates the roster menu and
     * always returns true.
     */
    public boolean CreateOptionsMenu(Menu menu) {

	    super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mfroster, menu);

        return true;
    }


    /**
     * From any editor page, back first returns to the list page. Only on page 0 does it close the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem()!=0)
            mViewPager.setCurrentItem(0);
        else super.onBackPressed();
    }


    /**
     * Opened on the first resume and from the help menu item.
     */
    public void ShowHelp_Roster() {
        final HelpDialog helpdialog = new HelpDialog(this,
                ContextCompat.getDrawable(getApplicationContext(),R.drawable.help_rostereditor));
        helpdialog.setTitle("Quick Help");
        helpdialog.show();
    }

    /**
     * Used by the list and the action mode: rosterid is a database id or -2 for a new roster, and
     * templateid is the roster to copy, or 0. It waits until the list, management and unit pages
     * exist, then asks what to do with an already open roster before passing on to OpenNewRoster.
     */
    public void OpenRoster(int rosterid,int templateid) {
        if (isFinishing()) return;
        // Fragments may not be created yet; retry a limited number of times
        if (browsefragment==null || detailfragment==null || unitfragment==null) {
            this.trycounter++;
            if (this.trycounter<MFCommon.WAIT_TRIES) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OpenRoster(rosterid,templateid);
                    }
                }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
            }
            else {
                // Reached once the retry count hits MFCommon.WAIT_TRIES; the roster is not opened.
                MFCommon.NotifyUser("FATAL Error ME-00: Editor Initialization Failed. Please contact support if this error persists");
            }
            return;
        }


        // A roster is already open. Save stores it first (only in edit mode), Discard drops it,
        // and Cancel leaves everything as it is.
        if (selectedid != -1) {
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();
            dialogBuilder.setTitle("Discard");
            dialogBuilder.setMessage("What should we do with the currently open roster?");
            dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (MFRosterEditor.this.editmode) {
                        // saved is cleared so that a SaveRoster that returns early, for example on
                        // a name shorter than 3 characters, is detected here and the new roster is
                        // not opened.
                        MFRosterEditor.this.saved = false;
                        MFRosterEditor.this.SaveRoster();
                        if (!MFRosterEditor.this.saved) return;
                    }
                    MFRosterEditor.this.CancelEdit();
                    MFRosterEditor.this.OpenNewRoster(rosterid,templateid, null);

                }
            });
            dialogBuilder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    MFRosterEditor.this.CancelEdit();
                    MFRosterEditor.this.OpenNewRoster(rosterid,templateid, null);
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialogBuilder.show();
        } else {
            OpenNewRoster(rosterid,templateid, null);

        }
    }

    /**
     * Loads into the roster field whatever selectedid asks for. With -2 and a template it copies
     * the template or the given clone as id -2; with -2 and templateid 0 it builds a blank roster;
     * with a positive id it loads that record. It then unpacks fields, refreshes, and activates
     * all three editor pages on page 1. The fragments must already exist, which OpenRoster waits
     * for.
     */
    public void OpenNewRoster(int selectedid,int templateid, Roster clone) {
        //Initialize or create new roster
        this.selectedid = selectedid;

        // The copy gets id -2, so it is not tied to the template's record; SaveRoster later adopts
        // the id returned by db.SaveRoster.
        if (selectedid==-2 && templateid>0) {
            try {
                if (clone != null) {
                    this.roster = clone;
                    this.roster.set_id(-2);
                } else {
                    this.roster = db.getRoster(templateid, dontshowinvalid, mfc);
                    // A template that cannot be loaded yields an empty roster with id -2 instead
                    // of null.
                    if (this.roster == null) {
                        this.roster = new Roster(-2, mfc.user_id, -2, "", 0, 0L, 0L, 0.0, 0L, "", "", 0, 0L, 0);
                    }
                    this.roster.set_id(-2);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                MFCommon.NotifyUser("Couldn`t copy unit",this);
                return;
            }
        }

        try {
            if (selectedid>0) {
                this.roster = db.getRoster(selectedid, dontshowinvalid, mfc);
                if (this.roster == null) {
                    this.roster = new Roster(-2, mfc.user_id, -2, "", 0, 0L, 0L, 0.0, 0L, "", "", 0, 0L, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MFCommon.NotifyUser("Couldn`t open unit",this);
            return;
        }
        // Blank new roster; RegenerateRoster fills its derived values before the pages see it.
        if(selectedid==-2 && templateid==0) {
            this.roster = new Roster(-2, mfc.user_id, -2, "", 0, 0L, 0L, 0.0, 0L, "", "", 0, 0L, 0);
            this.roster.RegenerateRoster();
        }

        // Because loadcomplete is false, the RefreshViews below only regenerates the roster and
        // does not call the pages' RefreshDetail.
        loadcomplete=false;
        // A failed unpack is only reported; the roster is still opened with whatever fields did
        // load.
        if (!this.roster.UnpackFields()) MFCommon.NotifyUser("Data process error. Some fields are not loaded properly.");
        this.RefreshViews();
        this.detailfragment.RefreshRosterpicture();
        editmode=true;
        this.detailfragment.ActivateEditor();
        this.unitfragment.ActivateEditor();
        this.battletechfragment.ActivateEditor();
        mViewPager.setCurrentItem(1);
        loadcomplete=true;
    }


    /**
     * Click handler from the list row: the view tag is the row index in browsefragment.allrosters,
     * used both to read the roster and later to remove the row.
     */
    public void mechlistDeleteOnClick(View view) {
        int itemIdToRemove = (Integer) view.getTag();
        String rostername = browsefragment.allrosters.get(itemIdToRemove).get_rostername();
        int rosterid = browsefragment.allrosters.get(itemIdToRemove).get_id();
        this.DeleteRoster(rostername, rosterid, itemIdToRemove);
        browsefragment.ForceSyncButton();
    }

    /**
     * Taps are ignored while an action mode is open. Otherwise the tag's row index starts a new
     * mode.
     */
    public void mechlistOptionClick(View view) {
        if (mActionMode != null) {
            return;
        }
        int rosteri = (int)view.getTag();
        StartActionMode(rosteri);

    }


    /**
     * Asks for confirmation first. On a successful database delete, it removes the row by index,
     * notifies the list adapter and calls CancelEdit, whether or not the deleted roster was the
     * open one.
     */
    public void DeleteRoster(final String rostername, final int rosterid, final int itemIdToRemove) {
        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();
        dialogBuilder.setTitle("Delete Roster");
        dialogBuilder.setMessage("Erase " + rostername + "?");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // If db.DeleteRoster returns false, the list is left as it was and an error dialog
                // is shown.
                if (db.DeleteRoster(rosterid)) {
                    try {
                        browsefragment.allrosters.remove(itemIdToRemove);
                    } catch (Exception ex) {ex.printStackTrace();}
                    browsefragment.sa2.notifyDataSetChanged();

                    CancelEdit();
                } else mfc.ShowDialog("Delete Failed", "Error");
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.show();
    }

    /**
     * Asks for confirmation, then calls db.DeleteAllRosters(0). On success it empties the list in
     * place and notifies its adapter; otherwise it shows an error dialog.
     */
    public void DeleteAllRosters() {
        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();
        dialogBuilder.setTitle("Delete All");
        dialogBuilder.setMessage("Erase All Rosters?");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (db.DeleteAllRosters(0)) {
                    browsefragment.allrosters.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                } else mfc.ShowDialog("Delete All Failed", "Error");
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.show();
    }



    /**
     * Works only in edit mode with no sync running. The steps run in this order: the slot check
     * for new rosters, the management page write-back, the name checks, the active flag,
     * committing open edit panels, SaveData, the invalid suffix, a refresh, PackFields and finally
     * db.SaveRoster.
     */
    public void SaveRoster() {

        if (editmode && !syncinprogress ) {
            try {
                // A roster with a negative id needs a free slot. If db.CheckRosterCount is false,
                // the upgrade dialog is shown and nothing is saved. An exception here is ignored
                // and the save goes on.
                if (!db.CheckRosterCount() && this.roster.get_id()<0) {
                    ShowUpgrade();
                    return;
                }
            } catch (Exception e) {
            }

            // The name checks below read the roster after this write-back.
            this.detailfragment.WriteBack();
            // Names must be 3 to 60 characters. For example, "AB" stops the save with an error and
            // nothing is written.
            if (this.roster.get_rostername().length()<3) {MFCommon.ShowDialog("Cannot save roster without a proper name","Error",this); return;}
            if (this.roster.get_rostername().length()>60) {MFCommon.ShowDialog("Name is too long","Error",this); return;}
            // active becomes 2 for a roster that has no saved id yet (selectedid below 0) and 3
            // for one opened from the database.
            if (this.selectedid<0) {
                this.roster.set_active(2);
            }
            else {
                this.roster.set_active(3);
            }


            // Commit any edit panels that are still open
            if (this.detailfragment.myrootview.findViewById(R.id.action_editevent_ok_cell).getVisibility()==View.VISIBLE) {this.detailfragment.myrootview.findViewById(R.id.action_editevent_ok).performClick();}
            if (this.detailfragment.myrootview.findViewById(R.id.action_edittransaction_ok_cell).getVisibility()==View.VISIBLE) {this.detailfragment.myrootview.findViewById(R.id.action_edittransaction_ok).performClick();}
            if (this.detailfragment.myrootview.findViewById(R.id.action_editsubunit_ok_cell).getVisibility()==View.VISIBLE) {this.detailfragment.myrootview.findViewById(R.id.action_editsubunit_ok).performClick();}
            if (this.battletechfragment.myrootview.findViewById(R.id.action_editstaff_ok_cell).getVisibility()==View.VISIBLE) {this.battletechfragment.myrootview.findViewById(R.id.action_editstaff_ok).performClick();}
            if (this.battletechfragment.myrootview.findViewById(R.id.action_editammo_ok_cell).getVisibility()==View.VISIBLE) {this.battletechfragment.myrootview.findViewById(R.id.action_editammo_ok).performClick();}
            if (this.battletechfragment.myrootview.findViewById(R.id.action_editassets_ok_cell).getVisibility()==View.VISIBLE) {this.battletechfragment.myrootview.findViewById(R.id.action_editassets_ok).performClick();}
            // SaveData runs after the panels above are committed, so the values just confirmed are
            // included in the write-back and the cost recalculation.
            this.SaveData();
            ErrorObject status = GetRosterEditStatus();
            // A status other than "OK" appends "(Invalid)" to the name. The contains check keeps
            // later saves from appending it again.
            if (!status.message.equals("OK") && !roster.get_rostername().contains("(Invalid)"))
                this.roster._rostername = roster.get_rostername()+ "(Invalid)";
            this.RefreshViews();

            // If PackFields fails, the save stops before the database is touched and saved is left
            // unchanged.
            if (!this.roster.PackFields()) {
                MFCommon.NotifyUser("Data error, record save failed");
            }
            else {

                int tempselectedID = db.SaveRoster(this.roster);
                // db.SaveRoster reports failure with a value below -500. Any other result replaces
                // both selectedid and the roster's id.
                if (tempselectedID<-500) MFCommon.ShowDialog("Could not save roster", "error", this);
                else {
                    selectedid = tempselectedID;
                    this.roster.set_id(tempselectedID);
                    this.saved = true;
                }
                // The list is refreshed with its current filter whether or not the database save
                // succeeded.
                if (this.browsefragment != null)
                    this.browsefragment.RefreshRosterlist(this.browsefragment.whr);
            }
        }

    }


    /**
     * Confirms before closing the editor without saving; any exception while building the dialog
     * is ignored.
     */
    public void CancelEditDialog() {
        try {
            if (isFinishing()) return;

            View dlgView = LayoutInflater.from(this).inflate(R.layout.message, null);
            TextView msg_text = (TextView) dlgView.findViewById(R.id.msg_text);
            ImageView msg_icon = (ImageView) dlgView.findViewById(R.id.msg_icon);
            // A negative id means the roster was never saved, so the dialog asks about discarding
            // it rather than quitting.
            if (this.roster.get_id()<0)
                msg_text.setText("Do you want to discard this unit?");
            else
                msg_text.setText("Are you sure to quit without saving?");
            msg_icon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.icon_alert));
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();
            dialogBuilder.setView(dlgView);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    MFRosterEditor.this.CancelEdit();
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        } catch (Exception ex) {

        }
    }


    /**
     * Marks that no roster is open, deactivates each page that exists and returns to the list. The
     * roster field keeps the last roster.
     */
    public void CancelEdit() {
        selectedid = -1;
        if (this.detailfragment!=null)
            this.detailfragment.DeactivateEditor();
        if (this.unitfragment!=null)
            this.unitfragment.DeactivateEditor();
        if (this.battletechfragment!=null)
            this.battletechfragment.DeactivateEditor();
        mViewPager.setCurrentItem(0);
        editmode=false;
    }



    /**
     * Does nothing until all three editor pages exist. Otherwise it pulls edits from the
     * management and unit pages, then regenerates the roster and recalculates costs.
     */
    public void SaveData() {
        if (this.isEventBlocked()) return;
        this.detailfragment.WriteBack();
        this.unitfragment.WriteBack();

        roster.RegenerateRoster();
        roster.CalculateCosts();   // the tons of the units added or removed since the roster was opened

    }

    /**
     * Always regenerates the roster's derived values. The management and unit pages are refreshed
     * only when loadcomplete allows it, and with user_ttl 99 the time taken is logged.
     */
    public void RefreshViews() {
        Long tsStart = System.currentTimeMillis();
        if(user_ttl==99) MFCommon.writeLog("MFRosterEditor.RefreshViews","Full refresh started");

        Long ts = System.currentTimeMillis();
        this.roster.RegenerateRoster();

        if(user_ttl== 99) MFCommon.writeLog("MFRosterEditor.RefreshViews","Factors Calculated");


        // Holding loadcomplete false during the page refreshes means a RefreshViews called from
        // inside them skips this branch instead of refreshing the same pages again.
        if (this.loadcomplete) {
            this.loadcomplete = false;
            if (this.detailfragment!=null) this.detailfragment.RefreshDetail();
            if (this.unitfragment!=null) this.unitfragment.RefreshDetail();
            this.loadcomplete = true;
        }

        Long tsdiff = System.currentTimeMillis() - ts;
        if (user_ttl==99) MFCommon.writeLog("MFRosterEditor.RefreshViews","Total Refresh time: "+Long.toString(tsdiff)+"ms");

    }

    /**
     * Empties editstatus and returns the message "OK" with an empty code list. Callers treat any
     * other message as a problem, and one that carries codes as an error.
     */
    public ErrorObject GetRosterEditStatus() {
        String result = "OK";
        editstatus = new ArrayList<>();
        List<String> errcodes = new ArrayList<String>();

        return new ErrorObject(result,errcodes);
    }

    /**
     * Result of GetRosterEditStatus. message is "OK" when nothing is wrong, and errcodes may carry
     * codes such as "conflict", which CheckDesignValidity looks for.
     */
    class ErrorObject {
        final String message;
        final List<String> errcodes;

        public ErrorObject(String message,List<String> errcodes) {
            this.message=message;
            this.errcodes=errcodes;
        }
    }

    /* Activates the contextual action mode for the selected roster
     */

    public void StartActionMode(int pos) {
        // The index and its roster are stored before the mode starts, because onCreateActionMode
        // reads actionmoderecord for the title.
        actionmodepos = pos;
        activ = this;
        actionmoderecord = browsefragment.allrosters.get(actionmodepos);
        mActionMode = startActionMode(mActionModeCallback);
    }

    /**
     * Roster of the list row the open action mode acts on. Every menu command takes its id or name
     * from here.
     */
    public Roster actionmoderecord;

    /**
     * Creates the contextual menu for one list row and routes its commands. A failure while
     * building the menu is ignored, and the mode still opens.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {
                MenuInflater inflater = mode.getMenuInflater();

                mode.setTitle(actionmoderecord._rostername);

                inflater.inflate(R.menu.mfrosteredit_context, menu);
            } catch (Exception ex) {

            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_printascards:
                    // The commands receive rootactivity, set in onResume, so dialogs and card
                    // views belong to this activity.
                    PrintASCardsToRoster(rootactivity, MFRosterEditor.this.actionmoderecord.get_id());
                    return true;
                case R.id.action_textformat:
                    ShowExport(rootactivity, MFRosterEditor.this.actionmoderecord.get_id());
                    return true;
                case R.id.action_print:
                    PrintRecordSheetsToRoster(rootactivity, MFRosterEditor.this.actionmoderecord.get_id());
                    return true;
                case R.id.action_edit:
                    // Edit and copy both go through OpenRoster, so they wait for the pages and ask
                    // about an already open roster. Copy passes -2 with this roster as the
                    // template.
                    OpenRoster(MFRosterEditor.this.actionmoderecord.get_id(),0);
                    return true;
                case R.id.action_delete:
                    // The stored row index lets DeleteRoster remove the matching list row after
                    // the database delete.
                    DeleteRoster(MFRosterEditor.this.actionmoderecord.get_rostername(), MFRosterEditor.this.actionmoderecord.get_id(), actionmodepos);
                    return true;
                case R.id.action_createcopy:
                    OpenRoster(-2, MFRosterEditor.this.actionmoderecord.get_id());
                    return true;

                default:
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared so that mechlistOptionClick accepts the next tap.
            mActionMode = null;

        }
    };

    /**
     * Shows the slot-limit dialog unless the level is above 200 or the unlimited option is owned.
     * It lists the standard limit and, when positive, the subscription and rank limits, shown as
     * Unlimited at 900 or more. Whichever source is largest is shown in bold red.
     */
    public void ShowUpgrade() {
        if(mfc.user_ttl>200) return;
        if(mfc.get_Preference("mfportable_reditorunlimited")) return;
        View dlgView = LayoutInflater.from(this).inflate(R.layout.mecheditor_upgrade, null);

        TextView upgrade_text1 = (TextView) dlgView.findViewById(R.id.upgrade_text1);
        TextView upgrade_text2 = (TextView) dlgView.findViewById(R.id.upgrade_text2);
        TextView upgrade_text_maxeditor = (TextView) dlgView.findViewById(R.id.upgrade_text_maxeditor);
        // Index 0 is the current slot count and index 1 the next purchasable count.
        List<Integer> resultlist = GetNextUpgrade();
        MFBilling.CountResult cr = MFBilling.getUnitLimits(this,"M");

        upgrade_text1.setText("Standard Roster limit");
        upgrade_text_maxeditor.setText(MFCommon.fromHtml(Integer.toString(resultlist.get(0))));

        // PURCHASE marks the standard limit as the largest source.
        if(cr.largest.equals("PURCHASE")) {
            upgrade_text_maxeditor.setTypeface(null, Typeface.BOLD);
            upgrade_text_maxeditor.setTextColor(Color.RED);
        }
        if(cr.limit_from_subs>0) {
            dlgView.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView)dlgView.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView)dlgView.findViewById(R.id.subs_limit)).setText(cr.limit_from_subs<900 ? Integer.toString(cr.limit_from_subs) : "Unlimited");
            if(cr.largest.equals("SUBS")) {
                ((TextView)dlgView.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView)dlgView.findViewById(R.id.subs_limit)).setTextColor(Color.RED);
            }
        }
        if(cr.limit_from_rank>0) {
            dlgView.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView)dlgView.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView)dlgView.findViewById(R.id.rank_limit)).setText(cr.limit_from_rank<900 ? Integer.toString(cr.limit_from_rank) : "Unlimited");
            if(cr.largest.equals("RANK")) {
                ((TextView)dlgView.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView)dlgView.findViewById(R.id.rank_limit)).setTextColor(Color.RED);
            }
        }


        // With billing, the wording depends on the next step from GetNextUpgrade. Without billing,
        // the text depends on mfc.isOnline() and the dialog keeps only an OK button.
        String upgradetext = "";
        if (billing!=null) {
            // A next step above 25 offers 25 more slots; otherwise the text offers going from the
            // free 5 to that number. For example, current 5 gives next 25 and the second wording,
            // while current 30 gives next 55 and the first.
            upgradetext = (
                    (((int) resultlist.get(1) > 25) ? "You can buy 25 more standard save slots through Google Play by clicking on the button below." :
                            "You can upgrade the free 5 standard slots to " + resultlist.get(1) + " through Google Play by clicking on the button below.")+
                            " Or, you can buy the Unlimited Roster Slots upgrade to remove all saving limits.");
            upgradetext += " Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";



        }
        else {upgradetext= mfc.isOnline() ? "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online." :
                "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.";
        }


        upgradetext += "<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";
        upgrade_text2.setText(MFCommon.fromHtml(upgradetext));

        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
        dialogBuilder.setView(dlgView);
        dialogBuilder.setTitle("Upgrade");
        if (billing!=null) {
            // The fixed-size upgrade button appears only while the next step is 100 or less. Its
            // click asks GetNextUpgrade again instead of using resultlist.
            if ((int) resultlist.get(1) <= 100)
                dialogBuilder.setNegativeButton("Upgrade to " + resultlist.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        billing.BuyREDITOR_N((int) GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            dialogBuilder.setNeutralButton("Unlimited Rosters", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    billing.BuyREDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        else {
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }

        dialogBuilder.show();

    }

    /**
     * Returns [current, next]. current is pref_maxreditor, or 5 when that is missing or not a
     * number. next is 25 while current is below 25 and current+25 from 25 on: 5 gives 25, 25 gives
     * 50, 50 gives 75.
     */
    public List<Integer> GetNextUpgrade() {
        int initial = 25;
        int current = 5;
        try {
            current = Integer.parseInt(mfc.get_PreferenceString("pref_maxreditor"));
        }
        catch (Exception ex) {

        }
        List<Integer> resultlist = new ArrayList<Integer>();
        if (current>=25) initial = current+25;
        resultlist.add(current);
        resultlist.add(initial);
        return resultlist;
    }




    /**
     * Handles help, settings, about, dice roller and quit. Sync and erase-all return false at once
     * without doing anything. Every other path returns the superclass result, which the menu
     * provider ignores.
     */
    public boolean OptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    case R.id.action_sync:
                return false;
		    case R.id.action_help:
                ShowHelp_Roster();
                break;
		    case R.id.action_settings:
                mfc.OpenSettings(this);
                break;
		    case R.id.action_eraseallrosters:
                return false;

            case R.id.action_about:
                mfc.OpenAbout(this);
                break;
            case R.id.action_diceroller:

                mfc.ShowDiceRoller(this);
                break;


            case R.id.action_quit:
                this.finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Stores the unit's id, name, type, gunnery, piloting and crew in the activity fields, then
     * moves to the unit page.
     */
    public void OpenUnit(int unit_i,String unitname,String unittype,int unitgunnery, int unitpiloting, String unitcrew) {
        this.unitid = unit_i;
        this.unitname = unitname;
        this.unittype = unittype;
        this.unitgunnery = unitgunnery;
        this.unitpiloting = unitpiloting;
        this.unitcrew = unitcrew;



        getSupportFragmentManager();


        Bundle bundle = new Bundle();
        bundle.putInt("unit_i",unit_i);
        bundle.putString("unittype", unittype);
        bundle.putString("unitname",unitname);
        bundle.putInt("unitgunnery",unitgunnery);
        bundle.putInt("unitpiloting",unitpiloting);
        bundle.putString("unitcrew",unitcrew);

        // Page 3 is the unit page in SectionsPagerAdapter's order.
        mViewPager.setCurrentItem(3);


    }


    /**
     * Pages 0 to 3 are browse, management, assets (battletech) and unit. createFragment stores
     * each page in the matching activity field, which the rest of the class reads. When the field
     * is already set, the page is looked up by tag instead, and a failed lookup makes a new page.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {
        final FragmentActivity fa;
        final FragmentManager fm;

        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
            this.fa = fa;
            this.fm = getSupportFragmentManager();
        }

        /**
         * Lowers pagecnt to 3, which getItemCount returns from then on.
         */
        public void ActivateDetailPages() {
            pagecnt=3;
        }

        @Override
        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    if (MFRosterEditor.this.browsefragment==null) {
                        MFRosterEditor.this.browsefragment = new RosterEditorBrowseFragment();
                    }
                    else {
                        MFRosterEditor.this.browsefragment = (RosterEditorBrowseFragment) this.fm.findFragmentByTag("rosterbrowse");
                        if (MFRosterEditor.this.browsefragment == null) MFRosterEditor.this.browsefragment = new RosterEditorBrowseFragment();
                    }
                    return MFRosterEditor.this.browsefragment;
                case 1:
                    if (MFRosterEditor.this.detailfragment==null) {
                        MFRosterEditor.this.detailfragment = new RosterEditorFragment();
                    }
                    else {
                        MFRosterEditor.this.detailfragment = (RosterEditorFragment) this.fm.findFragmentByTag("rostereditordetail");
                        if (MFRosterEditor.this.detailfragment == null) MFRosterEditor.this.detailfragment = new RosterEditorFragment();

                    }
                    return MFRosterEditor.this.detailfragment;
                case 2:
                    if (MFRosterEditor.this.battletechfragment==null) {
                        MFRosterEditor.this.battletechfragment = new RosterEditorBattletechFragment();
                    }
                    else {
                        MFRosterEditor.this.battletechfragment = (RosterEditorBattletechFragment) this.fm.findFragmentByTag("rostereditorbattletech");
                        if (MFRosterEditor.this.battletechfragment == null) MFRosterEditor.this.battletechfragment = new RosterEditorBattletechFragment();

                    }
                    return MFRosterEditor.this.battletechfragment;
                case 3:
                    if (MFRosterEditor.this.unitfragment==null) {
                        MFRosterEditor.this.unitfragment = new RosterEditorUnitFragment();
                    }
                    else {
                        MFRosterEditor.this.unitfragment = (RosterEditorUnitFragment) this.fm.findFragmentByTag("rostereditorunit");
                        if (MFRosterEditor.this.unitfragment == null) MFRosterEditor.this.unitfragment = new RosterEditorUnitFragment();

                    }
                    return MFRosterEditor.this.unitfragment;

            }
            // Positions above 3 return null. getItemCount keeps the pager below that while pagecnt
            // is at most 4.
            return null;
        }

        /**
         * Titles for pages 0 to 3. FragmentStateAdapter has no such method, so this one overrides
         * nothing.
         */
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return "MY UNITS";
                case 1: return "MANAGEMENT";
                case 2: return "ASSETS";
                case 3: return "UNIT";

            }
            return null;
        }

        @Override
        public int getItemCount() {
            // Read from the activity field each time, so a change to pagecnt shows the next time
            // the pager asks for the count.
            return pagecnt;
        }
    }


    /**
     * Builds the HTML block for one unit type: a heading, the collected unit texts, and a totals
     * line from the maps keyed by untitypeshort. Callers call it only for types counted above
     * zero, so every map holds that key.
     */
    public String getUnitblock_export(String unittype,String unitsingular,String untitypeshort, int count,HashMap<String,String> texts, HashMap<String,Double> tonnages,HashMap<String,Double> bvs,HashMap<String,Double> bv2s,HashMap<String,Double> pvs ) {
        String text = "<br/><h3>" + unittype.toUpperCase()+"</h3>";
        text += "--------------------------------------------------";
        text+=texts.get(untitypeshort);
        text += "<br/>--------------------------------------------------<br/>";
        // The plural s is added only when count is above 1, for example 1 Mech but 3 Mechs.
        text += "<i>Total of "+Integer.toString(count)+" "+unitsingular+(count>1 ? "s" : "")+", "+ dc.format(tonnages.get(untitypeshort))+" tons"
                +", Total BV1: "+dc.format(bvs.get(untitypeshort))+", Total BV2: "+ dc.format(bv2s.get(untitypeshort))+", Total PV: "+ dc.format(pvs.get(untitypeshort))+"</i><br/><br/>";
        return text;
    }





    /**
     * Loads the roster by id and passes it on only when it is found.
     */
    public void ShareRoster(Activity act, int rosterid) {
        Roster roster = db.getRoster(rosterid, dontshowinvalid, mfc);
        if (roster !=null) {
            ShareRoster(act, roster);
        }
    }

    /**
     * Builds an HTML export. It holds a header with the name, affiliation and a link to the web
     * roster page, then summary totals, description, history, and the unit blocks grouped by type.
     * A null roster gives only the closing paragraph and end tags.
     */
    public String GenerateRosterTextOutput(Roster ros) {
        String text = "";
        if (ros!=null) {
            // Sets syncinprogress while the text is built, which SaveRoster and GetPictureFromGallery check before acting.
            boolean wassyncing = this.syncinprogress;
            this.syncinprogress=true;
            // Regenerated first, so the summary lines below read current totals.
            ros.RegenerateRoster();
            text = "<!DOCTYPE html>";
            text += "<html>";
            text += "<body>";
            text += "<h1>" + ros._rostername + "</h1>";
            text += "<b>Affiliation:</b> " + ros.affiliation_text;
            text += "<br/><br/><i>Original: <a href=\"" + MFCommon.DISPLAY_WEB_ROSTER + Integer.toString(ros.get_id()) + "\">" + MFCommon.DISPLAY_WEB_ROSTER + Integer.toString(ros.get_id()) + "</a></i>";
            // Both formats use the default locale, so the grouping and decimal signs follow the
            // device.
            NumberFormat format = NumberFormat.getNumberInstance();

            NumberFormat formatinteger = NumberFormat.getIntegerInstance();
            text += "<br/><br/><h2>Summary</h2>";
            text += "<b>Units:</b> " + Integer.toString(ros.get_sumunits());
            text += "<br/><b>Tonnage:</b> " + formatinteger.format(ros.get_sumtons()) + " tons";
            text += "<br/><b>Cost:</b> " + format.format(ros.get_sumcost()) + " C-Bill";
            text += "<br/><b>Average rating:</b> " + ros.get_avgrating();
            text += "<br/><b>Total BV1:</b> " + formatinteger.format(ros.get_sumbv());
            text += "<br/><b>Total BV2:</b> " + formatinteger.format(ros.get_sumbv2());
            text += "<br/><b>Total Alpha Strike PV:</b> " + formatinteger.format(ros.get_sumpv());
            text += "<br/><br/><h2>Description</h2>";
            text += "<p>"+ros.get_description()+"</p>";
            text += "<br/><br/><h2>History</h2>";
            text += "<p>"+ros.get_history()+"</p>";
            text += "<br/><br/><h2>Units</h2>";

            if (ros.getRoster_units().size() >= 0) {
                Integer tempcnt=0;


                // Unit texts collect per type abbreviation so that each type's units print
                // together under one heading, whatever their order in the roster.
                HashMap<String,String>sortedtexts = new HashMap<String,String>();
                HashMap<String,Double>sortedtons = new HashMap<String, Double>();
                HashMap<String,Double>sortedbv1 = new HashMap<String, Double>();
                HashMap<String,Double>sortedbv2 = new HashMap<String, Double>();
                HashMap<String,Double>sortedpv = new HashMap<String, Double>();
                HashMap<String,Double>temphashdouble = new HashMap<String, Double>();

                int mechcount=0,pmechcount=0,bacount=0,vcounter=0,ccounter=0,icounter=0,wcounter=0;
                for (Roster_Unit ru : ros.getRoster_units()) {

                    if (ru!=null) {
                        if (ru.get_unitABR() != null) {
                            // Per-type totals keyed by unit type abbreviation
                            if(sortedtons.get(ru.get_unitABR()) == null) sortedtons.put(ru.get_unitABR(), 0D);
                            if(sortedbv1.get(ru.get_unitABR()) == null) sortedbv1.put(ru.get_unitABR(), 0D);
                            if(sortedbv2.get(ru.get_unitABR()) == null) sortedbv2.put(ru.get_unitABR(), 0D);
                            if(sortedpv.get(ru.get_unitABR()) == null) sortedpv.put(ru.get_unitABR(), 0D);
                            // Tonnage is multiplied by _cntperunit, so two 40-ton units in one
                            // entry add 80. BV1, BV2 and PV add each unit's corrected values as
                            // they are.
                            sortedtons.put(ru.get_unitABR(), sortedtons.get(ru.get_unitABR())+ru._unittonnage*ru._cntperunit);
                            sortedbv1.put(ru.get_unitABR(), sortedbv1.get(ru.get_unitABR())+ru.get_unitActualBV1());
                            sortedbv2.put(ru.get_unitABR(), sortedbv2.get(ru.get_unitABR())+ru.get_unitActualBV2());
                            sortedpv.put(ru.get_unitABR(), sortedpv.get(ru.get_unitABR())+ru.get_pv()*1D);

                            // Only these seven abbreviations get a count, and only types with a
                            // count get a block below.
                            if (ru.get_unitABR()!=null) {
                                if (ru.get_unitABR().equals("M")) mechcount++;
                                if (ru.get_unitABR().equals("V")) vcounter++;
                                if (ru.get_unitABR().equals("P")) pmechcount++;
                                if (ru.get_unitABR().equals("B")) bacount++;
                                if (ru.get_unitABR().equals("A")) ccounter++;
                                if (ru.get_unitABR().equals("I")) icounter++;
                                if (ru.get_unitABR().equals("S")) wcounter++;

                            }


                            String block="";

                            if (ru.get_unitname() != null) {
                                // Names are uppercased, underscores become spaces and two entity
                                // strings become backticks. For example, "ATLAS_AS7-D" becomes
                                // "ATLAS AS7-D".
                                String txt = "<br/><br/>" + "<b>" + ru.get_unitname().replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase() + "</b>";
                                block += txt ;
                            }
                            String txt = dc.format(ru.get_unittonnage()) + "tons";
                            if (ru._unitcost > 0) txt += ", " + MFCommon.FormatMoney(Long.valueOf(ru._unitcost)) + " CB";
                            block+="<br/><i>"+txt+"</i>";
                            if (ru.get_pilot() != null) block+= "<br/>Pilot/Crew: " + ru.get_pilot();
                            else block+= "<br/>Pilot/Crew: NA ";
                            // Gunnery and piloting print only for values 0 to 7. Piloting is left
                            // out for battle armor (B), ProtoMechs (P) and infantry (I). B and P
                            // also show a warrior count when it is 1 to 6.
                            if (ru.get_gunnery() < 8 && ru.get_gunnery()>=0) block += ", Gunnery: " + Integer.toString(ru.get_gunnery());
                            if (ru.get_piloting() < 8 && ru.get_piloting() >=0 && !ru.get_unitABR().equals("B") && !ru.get_unitABR().equals("P") && !ru.get_unitABR().equals("I")) block += ", Piloting: " + Integer.toString(ru.get_piloting());
                            if (ru.get_cntperunit() >= 1 && ru.get_cntperunit() <= 6 && (ru.get_unitABR().equals("B") || ru.get_unitABR().equals("P"))) block += ", Warriors: "+Integer.toString(ru.get_cntperunit());
                            block += "<br/>";
                            // A value of zero or less prints as NA.
                            if (ru.get_unitActualBV1() > 0) block += "BV1 (corrected): " + Integer.toString(ru.get_unitActualBV1());
                            else block+= "BV1: NA ";
                            if (ru.get_unitActualBV2() > 0) block+= ", BV2 (corrected): " + Integer.toString(ru.get_unitActualBV2());
                            else block+= ", BV2: NA ";
                            if (ru.get_pv() > 0) block+= ", PV (corrected): " + Integer.toString(ru.get_pv());
                            else block+= ", PV: NA ";
                            // The first unit of a type starts its text, and later ones are
                            // appended to it.
                            if (sortedtexts.get(ru.get_unitABR()) != null) {
                                String tbl = sortedtexts.get(ru.get_unitABR());
                                tbl+=block;sortedtexts.put(ru.get_unitABR(),tbl);
                            }
                            else {
                                sortedtexts.put(ru.get_unitABR(),block);
                            }

                            tempcnt++;
                        }
                    }
                }
                // Blocks come out in this fixed order, not in roster order.
                if(mechcount>0) text+=getUnitblock_export(  "Mechs"                  ,    "Mech"                     ,    "M"                             ,   mechcount          ,   sortedtexts          ,   sortedtons,         sortedbv1,             sortedbv2,            sortedpv);
                if(vcounter>0)  text+=getUnitblock_export(  "Combat Vehicles"        ,    "CV"                      ,    "V"                             ,   vcounter           ,   sortedtexts          ,   sortedtons,         sortedbv1,             sortedbv2,            sortedpv);
                if(wcounter>0)  text+=getUnitblock_export(  "Support Vehicles"       ,     "SV"                     ,    "S"                             ,   wcounter           ,   sortedtexts          ,   sortedtons,         sortedbv1,             sortedbv2,            sortedpv);
                if(icounter>0)  text+=getUnitblock_export(  "Infantry"               ,    "Platoon"                 ,    "I"                             ,   icounter           ,   sortedtexts          ,   sortedtons,         sortedbv1,             sortedbv2,            sortedpv);
                if(ccounter>0)  text+=getUnitblock_export(  "AeroSpace Units"        ,    "Aero"                    ,    "A"                             ,   ccounter           ,   sortedtexts          ,   sortedtons,         sortedbv1,             sortedbv2,            sortedpv);
                if(pmechcount>0) text+=getUnitblock_export( "ProtoMechs"             ,    "ProtoMech"               ,    "P"                             ,   pmechcount         ,   sortedtexts          ,   sortedtons,         sortedbv1,             sortedbv2,            sortedpv);
                if(bacount>0)   text+=getUnitblock_export(  "Battle Armors"          ,    "BA"                      ,    "B"                             ,   bacount            ,   sortedtexts          ,   sortedtons,         sortedbv1,             sortedbv2,            sortedpv);

            }

            // Restores the flag to its earlier value rather than clearing it, so a sync that was
            // already running stays marked.
            this.syncinprogress=wassyncing;
        }
            // Added whether or not ros was null.
            text+= "<br/><p>Exported from Mech Factory</p>";
            text+="</body></html>";


        return text;
    }



    public void ShowExport(Activity act, int rosterid) {
        Roster roster = db.getRoster(rosterid, dontshowinvalid, mfc);
        if (roster !=null) {
            ShowExport(act, roster);
        }

    }
    /**
     * Shows the export rendered in a dialog. One button copies the rendered text, one saves the
     * HTML and one saves the rendered plain text. Any failure while building the dialog only
     * notifies the user.
     */
    public void ShowExport(Activity act, Roster ros) {

        try {

            LayoutInflater factory = LayoutInflater.from(act);
            final View yourCustomView = factory.inflate(R.layout.textoutput, null);

            TextView text = (TextView) yourCustomView.findViewById(R.id.textoutput_text);
            // GenerateRosterTextOutput sets syncinprogress while it runs, so no save or picture
            // pick can start during it.
            text.setText(MFCommon.fromHtml(GenerateRosterTextOutput(ros)));
            Linkify.addLinks(text, Linkify.ALL);

            yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(act, R.anim.buttonanim));
                    ClipboardManager clipboard = (ClipboardManager) act.getSystemService(CLIPBOARD_SERVICE);
                    // The clip label is the roster name with every character other than letters,
                    // digits, dot and hyphen turned into an underscore, so "My Lance 2" gives
                    // "My_Lance_2". The clipped text is the rendered text without tags.
                    ClipData clip = android.content.ClipData.newPlainText(ros._rostername.replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText());
                    clipboard.setPrimaryClip(clip);
                }
            });


            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder(this);
            dialogBuilder.setView(yourCustomView);
            dialogBuilder.setTitle("Unit Export");
            dialogBuilder.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The HTML is generated again from the roster instead of being read from the
                    // view, so the file keeps the tags that the rendered text dropped.
                    mfc.WriteOutputFile(ros._rostername.replaceAll("[^a-zA-Z0-9.-]", "_"),GenerateRosterTextOutput(ros), "html", 9);
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Saves the rendered view text, so the file holds the visible words without
                    // HTML.
                    mfc.WriteOutputFile(ros._rostername.replaceAll("[^a-zA-Z0-9.-]", "_"),
                            ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(), "txt", 9);
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();

        } catch (Exception ex) {
            MFCommon.NotifyUser("Could not open dialog",act);
        }

    }


    public void BatchPrint(Activity act, int rosterid,String type) {
        Roster roster = db.getRoster(rosterid, dontshowinvalid, mfc);
        if (roster !=null) {
            BatchPrint(act, roster,type);
        }
    }
    /**
     * Requests record-sheet downloads for one unit type, or for every type in the roster when type
     * is null. Each type with matching units starts one mfc.DownloadRoster. A failure notifies the
     * user and stops the remaining types.
     */
    public void BatchPrint(Activity act, Roster ros, String type) {

        String fileurl;
        long recsheetcodes=0;
        // recsheetcodes adds 1 when pref_simplerecsheet is off, 2, 4 and 8 for the next three
        // options, then 1 more. For example, pref_simplerecsheet and pref_altrecsheet both on, the
        // others off, gives 4 + 1 = 5.
        if (!mfc.get_Preference("pref_simplerecsheet")) recsheetcodes +=1;
        if (mfc.get_Preference("pref_simpleheatscale")) recsheetcodes +=2;
        if (mfc.get_Preference("pref_altrecsheet")) recsheetcodes +=4;
        if (mfc.get_Preference("pref_dotsdistribute")) recsheetcodes +=8;
        recsheetcodes +=1; //Compatibility code

        String dotsize = "";
        if (mfc.get_PreferenceString("pref_recsheetbullet_size").length()>0) {
            dotsize = mfc.get_PreferenceString("pref_recsheetbullet_size");
        }


        String affiliationid,unitnum,exporttype;
        if (ros!=null) {
            try {
                List<String> typelist = new ArrayList<String>();
                // The list keeps the order in which types first appear and holds each type once.
                if (type==null){
                    for (Roster_Unit ru: ros.getRoster_units()) {
                        if(!typelist.contains(ru.get_unitABR())) typelist.add(ru.get_unitABR());
                    }
                }
                else {
                   typelist.add(type);
                }
                for(String rostertype : typelist) {
                    if (rostertype != null) {
                        exporttype = MFCommon.getExportType(rostertype);
                        fileurl = ros._rostername + "_" + exporttype;
                        affiliationid = Integer.toString(ros.get_affiliations_id());
                        unitnum = Integer.toString(MFCommon.GetUnitNumFromType(rostertype));
                        // A requested Q sheet collects the roster's A units, while Q is still used
                        // for the export type and the download.
                        String selroster = rostertype;
                        if (rostertype.equals("Q")) selroster = "A";
                        String unitids = "";
                        String unitgunneries = "";
                        String unitpilotings = "";
                        String unitpilotnames = "";
                        for (Roster_Unit ru : ros.getRoster_units()) {
                            if (ru.get_unitABR().equals(selroster)) {
                                // Ids, gunnery, piloting and pilot names are joined with bars in
                                // the same order, so position i in each string is the same unit.
                                // Two units give "12|34" once the leading bar is cut off below.
                                unitids += "|" + Integer.toString(ru.get_unitid());
                                unitgunneries += "|" + Integer.toString(ru.get_gunnery());
                                unitpilotings += "|" + Integer.toString(ru.get_piloting());
                                unitpilotnames += "|" + ru.get_pilot();
                            }
                        }
                        if (unitids.length() > 0) unitids = unitids.substring(1);
                        if (unitgunneries.length() > 0) unitgunneries = unitgunneries.substring(1);
                        if (unitpilotings.length() > 0) unitpilotings = unitpilotings.substring(1);
                        if (unitpilotnames.length() > 0) unitpilotnames = unitpilotnames.substring(1);
                        // A type with no matching unit starts no download.
                        if (unitids.length() > 0) {mfc.DownloadRoster(fileurl, unitids, unitgunneries, unitpilotings, unitpilotnames,
                                Long.toString(recsheetcodes), dotsize, affiliationid, unitnum,rostertype);
                        }

                    }
                }
            } catch (Exception ex) {
                MFCommon.NotifyUser("Unable to initiate record sheet download",act);
                ex.printStackTrace();
            }

        }
    }

    public void PrintAllASCards(Activity ctx, int rosterindex) {
        Roster roster = db.getRoster(rosterindex, dontshowinvalid, mfc);
        if (roster !=null) {
            PrintAllASCards(ctx, roster);
        }
    }
    public void PrintAllASCards(Activity ctx, Roster ros) {
            ctx.findViewById(R.id.ascardcreator).setVisibility(View.GONE);
            ctx.findViewById(R.id.ascardprogress).setVisibility(View.GONE);
            LinearLayout ascardroot = (LinearLayout)ctx.findViewById(R.id.ascardroot);
            ascardroot.setVisibility(View.VISIBLE);
            ascardroot.removeAllViews();

        // The lists are cleared in place when they exist, so the previous run's cards are dropped.
        if (ascards!=null) ascards.clear(); else ascards = new ArrayList<AlphaStrikeCommon>();
        if (ascardroots!=null) ascardroots.clear(); else ascardroots = new ArrayList<View>();
            String[] defunittypes = {"M","V","B","P","I","S"};
            ArrayList<String> unitcache = new ArrayList<String>();
            if(ros.getRoster_units()!=null) {
                boolean warningrequired=false;
                for (Roster_Unit ru : ros.getRoster_units()) {
                    // After the first failed unit, no further units are read.
                    if (warningrequired) break;
                    if (Arrays.asList(defunittypes).contains(ru.get_unitABR())) {
                        LinearLayout ascardroot2 = (LinearLayout) View.inflate(ctx, R.layout.ascardroot, null);

                        AlphaStrikeCommon asc = new AlphaStrikeCommon(ctx,db,ascardroot2,mfc,true,null,false,true);
                        // The card's skill comes from the unit's gunnery only.
                        asc.skill = Integer.toString(ru.get_gunnery());
                        switch(ru.get_unitABR()) {
                            case "M":
                            case "P":
                            case "B":
                                try{
                                    asc.RefreshAsData(db.getMech(ru.get_unitid(),unitcache));}
                                catch (Exception ex) {
                                    MFCommon.NotifyUser("Failed to retrieve unit "+ru.get_unitname(),ctx);
                                    warningrequired=true;
                                    // This break only leaves the switch. The warningrequired check
                                    // after the switch then leaves the loop before the failed card
                                    // is added.
                                    break;
                                }
                                break;
                            case "V":
                                try{
                                    asc.RefreshAsData(db.getVehicle(ru.get_unitid(),unitcache));}
                                catch (Exception ex) {
                                    MFCommon.NotifyUser("Failed to retrieve unit "+ru.get_unitname(),ctx);
                                    warningrequired=true;
                                    break;
                                }

                                break;
                            case "I":
                                try{
                                    asc.RefreshAsData(db.getInfantry(ru.get_unitid(),unitcache));}
                                catch (Exception ex) {
                                    MFCommon.NotifyUser("Failed to retrieve unit "+ru.get_unitname(),ctx);
                                    warningrequired=true;
                                    break;
                                }
                                break;
                            case "A":
                                try{
                                    asc.RefreshAsData(db.getAero(ru.get_unitid(),unitcache));}
                                catch (Exception ex) {
                                    MFCommon.NotifyUser("Failed to retrieve unit "+ru.get_unitname(),ctx);
                                    warningrequired=true;
                                    break;
                                }
                                break;
                            case "S":
                                try{
                                    asc.RefreshAsData(db.getSupport(ru.get_unitid(),unitcache));}
                                catch (Exception ex) {
                                    MFCommon.NotifyUser("Failed to retrieve unit "+ru.get_unitname(),ctx);
                                    warningrequired=true;
                                    break;
                            
                                }
                                break;
                        }
                        if (warningrequired) break;
                        ascards.add(asc);
                        ascardroots.add(ascardroot2);
                        ascardroot.addView(ascardroot2);
                    }
                }

                // On a failed unit, it hides the progress and creator panels and returns before
                // any download starts.
                if (warningrequired) { ctx.findViewById(R.id.ascardprogress).setVisibility(View.GONE);
                    ctx.findViewById(R.id.ascardcreator).setVisibility(View.GONE);
                    return;}

            }
            // The file name is the roster name with every character other than letters, digits,
            // dot and hyphen turned into an underscore.
            mfc.DownloadASRoster(ascards,ros.get_rostername().replaceAll("[^a-zA-Z0-9\\.\\-]", "_"));


    }

    public void PostRosterToVRS(Activity ctx,Roster ros) {
        if (ros != null) {
            // The purchase prompt appears only when VRS battles exist, the level is 200 or less
            // (or unreadable), and the VRS option (mfportable_vrs) is not owned. In every other case a plain confirmation
            // is shown.
            if (db.getVRS_Battles(true, mfc.user_id) != null) {
                boolean showbreach = true;
                try {
                    if(Integer.parseInt(mfc.get_PreferenceString("pref_ttl"))>200) showbreach = false;
                }
                catch (Exception ex) {}
                if(showbreach && !MFCommon.get_Preference("mfportable_vrs", ctx)) {
                    AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material(ctx);
                    dialogBuilder.setTitle("Send unit to VRS");
                    dialogBuilder.setMessage("Any existing VRS data will be overwritten");
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            StartVRS(ros);
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    dialogBuilder.show();
                    return;
                }
            }
            MFCommon.ConfirmationDialog(ctx, "Send unit to VRS", "Start a new battle using mechs from this ros?",new MFCommon.ConfirmDialog_Response() { @Override public void OnConfirm() { StartVRS(ros); }});
        }
    }

    /**
     * Opens MFVRS with the roster id as a string extra. FLAG_ACTIVITY_CLEAR_TOP makes the platform
     * reuse an MFVRS already in the task and close the activities above it.
     */
    public void StartVRS(Roster ros) {
        if(ros != null) {
            int rosterid = ros.get_id();
            Intent intent = new Intent(this, MFVRS.class);
            intent.putExtra("hu.cylevik.mfportable.requestid",Integer.toString(rosterid));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    /**
     * Asks first, then builds and downloads the cards for the roster with this id; act must hold
     * the card layout views.
     */
    public void PrintASCardsToRoster(Activity act, int rosterid) {
        AlertDialog.Builder dialogBuilder = MFCommon.getDialogBuilder_Material(act);
        dialogBuilder.setTitle("Download AS Cards");
        dialogBuilder.setMessage("Do you want to download Alpha Strike cards to all units in this ros?");
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                PrintAllASCards(act, rosterid);
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.show();

    }

    /**
     * Passes a null type, so BatchPrint downloads sheets for every unit type in the roster.
     */
    public void PrintRecordSheetsToRoster(Activity act, int rosterid) {
        AlertDialog.Builder dialogBuilder = MFCommon.getDialogBuilder_Material(act);
        dialogBuilder.setTitle("Download Battletech Record Sheets");
        dialogBuilder.setMessage("Do you want to download all Battletech record sheets to all units? It may take a while...");
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                BatchPrint(act, rosterid,null);
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.show();
    }

    /**
     * Starts a sync refresh. On result code 1 or 2 it reloads the list from db in the list page's
     * current order, notifies its adapter, updates the message bar and clears syncinprogress.
     * Other codes leave both the list and the flag as they are.
     */
    public void RefreshRosters() {

        sync.RefreshRosters(true,new MFSync.AsyncResponse() {
            @Override
            public void processFinish(int code, String result) {
                // Results that arrive after the activity has begun finishing are dropped.
                if (isFinishing()) return;
                switch(code) {
                    case 1:
                        MFRosterEditor.this.browsefragment.allrosters.clear();
                        // allrosters is refilled in place from temprosters rather than replaced.
                        MFRosterEditor.this.browsefragment.temprosters = MFRosterEditor.db.getRosters("",MFRosterEditor.this.browsefragment.orderbystr, true, MFRosterEditor.this.dontshowinvalid, "");
                        if(mfc.user_ttl==99) MFCommon.writeLog("MFRosterEditor.RosterRefreshTask2","Populating browser");
                        MFRosterEditor.this.browsefragment.allrosters.addAll(MFRosterEditor.this.browsefragment.temprosters);
                        MFRosterEditor.this.browsefragment.sa2.notifyDataSetChanged();
                        MFRosterEditor.this.browsefragment.SetMessageBar();
                        MFRosterEditor.this.syncinprogress=false;
                        break;
                    case 2:
                        MFRosterEditor.this.browsefragment.allrosters.clear();
                        MFRosterEditor.this.browsefragment.temprosters = MFRosterEditor.db.getRosters("",MFRosterEditor.this.browsefragment.orderbystr, true, MFRosterEditor.this.dontshowinvalid, "");
                        MFRosterEditor.this.browsefragment.allrosters.addAll(MFRosterEditor.this.browsefragment.temprosters);
                        MFRosterEditor.this.browsefragment.sa2.notifyDataSetChanged();
                        if(mfc.user_ttl==99) MFCommon.writeLog("MFRosterEditor.RosterRefreshTask3","Browser refreshed");
                        MFRosterEditor.this.browsefragment.SetMessageBar();
                        MFRosterEditor.this.syncinprogress=false;
                        break;
                }
            }
        });
    }

    /**
     * Works only online. After confirmation, it deletes every roster on the device, closes the
     * editor, empties the list and reloads through RefreshRosters.
     */
    public void ResyncAllRosters() {
        if (mfc.isOnline()) {
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();
            dialogBuilder.setTitle("Restore from backup");
            dialogBuilder.setMessage("Reload all your rosters from server? \n\n" +
                    " It will delete all records on your device (even the currently open one) and replace them with those stored on the server. " +
                    "Operation cannot be undone. ");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // CancelEdit runs only after the device delete succeeds, so a failed delete
                    // leaves the open roster in place.
                    if (db.DeleteAllRostersPhysically()) {
                        CancelEdit();
                        browsefragment.allrosters.clear();
                        browsefragment.sa2.notifyDataSetChanged();

                        RefreshRosters();
                    } else mfc.ShowDialog("Restore Failed", "Error");

                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialogBuilder.show();
        }
        else mfc.ShowDialog("No internet connection","error");
    }

    /**
     * The parameter ros is not read: the null check and the confirmed action both use the open
     * roster field.
     */
    public void DeleteAllUnitsFromRoster(Activity act, Roster ros) {
        if (this.roster!=null) {
            AlertDialog.Builder dialogBuilder = MFCommon.getDialogBuilder_Material(act);
            dialogBuilder.setTitle("Delete All Units from this Roster");
            dialogBuilder.setMessage("All units will be erased!");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // The units are cleared both in db and in memory, and RegenerateRoster
                        // then recomputes the totals. Any error is ignored.
                        db.DeleteAllUnitsFromRoster(roster.get_id());
                        roster.setRoster_units(new ArrayList<>());
                        roster.RegenerateRoster();
                    }
                    catch (Exception ex) {

                    }
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialogBuilder.show();
        }

    }


    /**
     * Fills the summary bar with the status message, total BV2 and tonnage with a t suffix.
     */
    public void PrintSummaries(LinearLayout rootview) {
        ErrorObject status = GetRosterEditStatus();
        String description = status.message;

        mfc.SetTextField(rootview.findViewById(R.id.summary_status),description);
        // The status is white for "OK", red when codes are present, and yellow for any other
        // message without codes.
        if (!description.equals("OK")) {
            if (status.errcodes.size()>0) ((TextView)rootview.findViewById(R.id.summary_status)).setTextColor(Color.RED);
            else ((TextView)rootview.findViewById(R.id.summary_status)).setTextColor(Color.YELLOW);
        }
        else ((TextView)rootview.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
        try {
            mfc.SetTextField(rootview.findViewById(R.id.summary_bv2), dc.format(this.roster.get_sumbv2()));
        }
        catch (Exception ex) {ex.printStackTrace();}
        mfc.SetTextField(rootview.findViewById(R.id.summary_tons), dc.format(this.roster.get_sumtons())+"t");

    }

    public void CloseUnit(int mode) {

    }

    /**
     * Opens only when the status message lacks "OK". Errors (editstatus) and warnings appear each
     * under a heading, separated by blank lines.
     */
    public void OpenProblemList() {
        if (!GetRosterEditStatus().message.contains("OK")) {
            View dlgview = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView notice_text = (TextView) dlgview.findViewById(R.id.notice_text);
            String msgtext = "";
            if(editstatus.size()>0) {
                msgtext += "<u><b>Errors</b></u>";
                for(String prob : editstatus) {
                    msgtext+="<br/><br/>"+prob;
                }
            }
            if(warnings.size()>0) {
                msgtext += "<br/><u><b>Warnings</b></u>";
                for(String prob : warnings) {
                    msgtext+="<br/><br/>"+prob;
                }
            }


            notice_text.setText(MFCommon.fromHtml(msgtext));
            Linkify.addLinks(notice_text, Linkify.ALL);

            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
            dialogBuilder.setView(dlgview);
            dialogBuilder.setTitle("Design Status");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Shows a dialog only when the status is not OK, carries the "conflict" code, and its message
     * makes the alert text longer than 3 characters.
     */
    public void CheckDesignValidity() {
        ErrorObject retarray = this.GetRosterEditStatus();
        if (!retarray.message.equals("OK")) {
            String alerts = "";
            if(retarray.errcodes.contains("conflict")) alerts+=retarray.message;
            if (alerts.length()>3) {
                alerts+="<br/><br/><i>Examine this unit and see if the values are correct.</i>";
                View dlgView = LayoutInflater.from(this).inflate(R.layout.notice, null);
                TextView notice_text = (TextView) dlgView.findViewById(R.id.notice_text);
                notice_text.setText(MFCommon.fromHtml("Equipment validation detected error(s) on this design.<br/><br/>"+alerts));
                Linkify.addLinks(notice_text, Linkify.ALL);

                AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
                dialogBuilder.setView(dlgView);
                dialogBuilder.setTitle("Design Validation");
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }

        }

    }



    /**
     * Converts the user's rosters through db. A count of 0 or more sets pref_convertrosters and
     * notifies the user, and the count is returned either way.
     */
    public int MigrateMyRosters() {
        int migrationcount = db.ConvertRosters(mfc.user_id);
        if (migrationcount>-1){
            mfc.set_Preference("pref_convertrosters",true);
            MFCommon.NotifyUser("Migration from old roster editor successful");
        }
        return migrationcount;
    }

    /**
     * Lists .jpg files in the DIR folder under the external storage directory.
     */
    public void GetExternalPictureFile() {
        File sdcard = new File(Environment.getExternalStorageDirectory()+"//DIR//");
        FileDialog fld = new FileDialog(this,sdcard);
        fld.setFileEndsWith(".jpg");
        fld.addFileListener(new FileDialog.FileSelectedListener(){
            public void fileSelected(File file){
            }
        });
        fld.showDialog();
    }

    /**
     * Refuses while syncinprogress is set, without login, or when offline. Otherwise it asks for
     * any image through ACTION_GET_CONTENT, and the result arrives in PictureActivityResult.
     */
    public void GetPictureFromGallery() {
        if (this.syncinprogress) return;
        if (!mfc.get_Preference("pref_mflogin")) {MFCommon.ShowDialog("To use custom images you have to login first","Error",this); return;}
        if (!mfc.isOnline()) {MFCommon.ShowDialog("Image upload needs online connection","Error",this); return;}
        Intent GalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        GalleryIntent.setType("image/*");
        GetPictureActivityResultLauncher.launch(GalleryIntent);


    }


    /**
     * Decodes the chosen image, scales it to 300 pixels wide and uploads it. This happens only
     * while the management page exists. A missing intent or a stream that will not decode only
     * notifies the user.
     */
    public void PictureActivityResult(int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                MFCommon.NotifyUser("No Picture Selected",this);
                return;

            }
            try {

                if (detailfragment!=null) {
                    Bitmap picked;
                    // The try-with-resources block closes the stream as soon as decoding ends,
                    // even when decoding fails.
                    try (InputStream pickedstream = getApplicationContext().getContentResolver().openInputStream(data.getData())) {
                        picked = BitmapFactory.decodeStream(pickedstream);
                    }
                    if (picked == null) {MFCommon.NotifyUser("Cannot open picture",this); return;}
                    // The ARGB_8888 copy gives getResizedBitmap a known pixel format, and that
                    // copy, not picked, is what it recycles. For example, a 1200×900 picture
                    // uploads as 300×225.
                    UploadImage(getResizedBitmap(picked.copy(Bitmap.Config.ARGB_8888, false),300,300));
                }
            } catch (IOException e) {
                MFCommon.NotifyUser("Cannot open picture",this);
            }


        }

    }

    /**
     * Both axes are scaled by maxWidth/width, so the aspect ratio is kept: 600×400 with maxWidth
     * 300 gives 300×200. The source bitmap is recycled unless it is the one returned, so callers
     * must use only the returned bitmap afterwards.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        // The ratio also enlarges narrow images: 150 wide gives a ratio of 2.
        float scaleRatio = (float)maxWidth/width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio,scaleRatio);

        Bitmap resizedBitmap = Bitmap.createBitmap(
                image, 0, 0, width, height, matrix, false);
        if (resizedBitmap != image) image.recycle();
        return resizedBitmap;
    }

    /**
     * Encodes the bitmap field as JPEG at quality 95 and returns the bytes.
     */
    public byte [] GetPictureOutput() {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return stream.toByteArray();
    }

    /**
     * Name of the file being uploaded. It is kept in a field so the upload callback can turn it
     * into the roster's logo name.
     */
    String imageid = "";
    /**
     * Sets syncinprogress for the whole upload, so saves and picture picks wait. Any answer clears
     * it; an answer containing OK also sets the logo and refreshes the picture.
     */
    public void UploadImage(Bitmap bitmap) {
        this.syncinprogress = true;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        // The file name is the user id, an underscore and a yyyyMMddHHmmss timestamp, then .jpg.
        // Two uploads by one user in the same second get the same name.
        imageid = mfc.get_PreferenceString("pref_userid")+"_"+formatter.format(now)+".jpg";

        new MFCommon.UploadImageTask(this,bitmap,imageid,progressDialog, MFCommon.IMAGE_UPLOAD_ROSTERS_WS,new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String output) {

                // The logo is stored without the .jpg extension.
                if (output.contains("OK")) {
                    roster.set_unitlogo(imageid.replace(".jpg",""));
                    detailfragment.RefreshRosterpicture();
                }
                else mfc.ShowDialog("Image Upload Failed","Error");
                syncinprogress=false;
            }
        }
        ).execute();
    }



    /**
     * Rebuilds staff_source in place as a None entry followed by the roster's staff. It then
     * notifies the management page's commanding officer and new sub-unit leader spinners, when
     * that page exists.
     */
    public void RefreshStaff() {
        if (this.staff_source==null) this.staff_source = new ArrayList<Roster.Staff>();
        else this.staff_source.clear();

        // The None entry has id -1 and sits at index 0, so spinner position n maps to staffroster
        // index n-1.
        this.staff_source.add(new Roster.Staff(-1,"","None","","","",1,0L,-1,0,"","","",0,"",null,null,0));
        for (Roster.Staff staff : this.roster.staffroster) {
            this.staff_source.add(staff);
        }

        if (this.detailfragment!=null) {
            ((BaseAdapter)((Spinner)this.detailfragment.myrootview.findViewById(R.id.commanding_officer)).getAdapter()).notifyDataSetChanged();
            ((BaseAdapter)((Spinner)this.detailfragment.myrootview.findViewById(R.id.newsubunit_leader)).getAdapter()).notifyDataSetChanged();

        }
    }

    /**
     * Rebuilds subunits_source in place as an Unassigned entry followed by the roster's org units.
     * It then notifies the assets page's assignment spinner, when that page exists.
     */
    public void RefreshOrgUnits() {
        if (this.subunits_source==null) this.subunits_source = new ArrayList<Roster.SubUnit>();
        else this.subunits_source.clear();

            // The Unassigned entry uses id 0 and sits at index 0, ahead of the roster's units.
            this.subunits_source.add(new Roster.SubUnit(0, "Unassigned", "", -1, "000000", 0, 0xFF808080, Color.WHITE));
        for (Roster.SubUnit staff : this.roster.org_units) {
            this.subunits_source.add(staff);
        }
        if (this.battletechfragment!=null)
            ((BaseAdapter)((Spinner)this.battletechfragment.myrootview.findViewById(R.id.newstaff_assigned_to)).getAdapter()).notifyDataSetChanged();

    }


    /**
     * Returns the year of GetLastPossibleDate with no extra date.
     */
    public int GetBaseDate() {
        Date lastpossible = GetLastPossibleDate("");

        Calendar c = Calendar.getInstance();
        c.setTime(lastpossible);

        return c.get(Calendar.YEAR) ;
    }
    /**
     * Returns the latest date the roster reaches. It starts from a base and raises it to any later
     * event or contract start or end, transaction date, or skipdate.
     */
    public Date GetLastPossibleDate(String skipdate) {
        Calendar c = Calendar.getInstance();
        // The default base is the current date with 1030 years added, keeping today's month, day
        // and time of day.
        c.set(c.get(Calendar.YEAR)+1030,c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        Date lastpossible = c.getTime();
        // A four-character established value replaces that base with 1 February of that year,
        // since Calendar months start at 0. A value that is not a number is logged and the default
        // base is kept.
        if (this.roster.established.length()==4) {
            try {
                c.set(Integer.parseInt(this.roster.established),1,1);
                lastpossible = c.getTime();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Null dates are skipped, and only a later date replaces the running value.
        for (Roster.Unit_Events uev : this.roster.events) {
            if (uev.fromdate!=null) {
                if (uev.fromdate.after(lastpossible))
                    lastpossible = uev.fromdate;
            }
            if (uev.todate!=null) {
                if (uev.todate.after(lastpossible))
                    lastpossible = uev.todate;
            }
        }
        for (Roster.Contract uev : this.roster.contracts) {
            if (uev.fromdate!=null) {
                if (uev.fromdate.after(lastpossible))
                    lastpossible = uev.fromdate;
            }
            if (uev.todate!=null) {
                if (uev.todate.after(lastpossible))
                    lastpossible = uev.todate;
            }
        }

        for (Roster.Transaction ux : this.roster.transactions) {
            if (ux.whendate!=null) {
                if (ux.whendate.after(lastpossible))
                    lastpossible = ux.whendate;
            }
        }
        // skipdate is parsed with LOCAL_DATE_FORMAT. An unparsable one is logged and ignored.
        if (skipdate!=null && skipdate.length()>0) {
            try {
                Date d = LOCAL_DATE_FORMAT.parse(skipdate);
                if (d.after(lastpossible)) lastpossible = d;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return lastpossible;
    }

    /**
     * Returns year, 0-based month and day as an array. They come from referencedate when it is
     * given, or from GetLastPossibleDate(except) when it is empty. A referencedate that will not
     * parse falls back to the current date.
     */
    public Integer[] GetCalendarSettings(String referencedate,String except) {
        Date refdate = new Date();
        new Date();
        // An empty reference means the calendar opens at the roster's latest known date.
        if (referencedate.length()<1) refdate = GetLastPossibleDate(except);
        else {
            try {
                refdate = LOCAL_DATE_FORMAT.parse(referencedate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(refdate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return new Integer[]{year,month,day};


    }

    public void CalculateStatusToDate() {
    }

    public void ShareRoster(Activity act, Roster ros) {
    }

    /**
     * Reports true until the pager has created the management, assets and unit pages; SaveData
     * returns early while it does.
     */
    public boolean isEventBlocked() {
        if (this.detailfragment==null || this.unitfragment==null || this.battletechfragment==null) return true;
        return false;
    }


}

/*
 * Runs the aerospace unit editor: a four-page ViewPager2 (browse list of custom designs, overview,
 * details, armament) around one shared AeroDetail held in aero. Fragments copy their widget values
 * into aero through SaveData, and most change handlers then call RefreshViews, which reruns the
 * calculation chain from internal structure to crew, totals the tonnage and pushes the results
 * back to the fragments. The loadcomplete flag is cleared while fragment widgets are rewritten, so
 * handlers that test it skip follow-up work at that time. SaveAero validates and stores the design
 * through the static DatabaseHandler, and background tasks compute battle value and cost or pull
 * server data.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.viewpager2.widget.ViewPager2;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import android.os.Handler;
import java.util.ArrayList;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;
import android.widget.LinearLayout;
import android.widget.Spinner;
import java.util.HashMap;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONObject;
import android.app.ProgressDialog;
import android.util.Log;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import java.util.Iterator;
import java.util.Locale;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds all editor state in fields shared by the four page fragments and the dialogs below. Most
 * public On...Change handlers begin with isEventBlocked, so they do nothing until the overview and
 * details pages have built their root views, and most end in RefreshViews.
 */
public class MFAeroEditor extends AppCompatActivity {

    /**
     * Static handle that CreateDB replaces in every onCreate; ac.SetBVConstants, the weapon
     * catalogs, the browse list queries and every save and delete go through it.
     */
    public static DatabaseHandler db;
    MFCommon mfc;
    MFEditorHelper meh;
    /**
     * OpenAero keeps retrying until all four flags are true, so an open request made before the
     * pages are ready is deferred rather than dropped.
     */
    boolean browsefragment_active = false, detailfragment_active = false, battletechfragment_active = false, weaponfragment_active = false;
    /**
     * trycounter counts OpenAero retries against MFCommon.WAIT_TRIES; pagecnt is the page count
     * the pager adapter reports, and onCreate always leaves it at 4.
     */
    int unitid, pagecnt, trycounter = 0;
    String unitname, unittype;
    /**
     * Shared decimal format from MFCommon, used for tonnage in the fuel warnings and in the
     * equipment count dialog.
     */
    final DecimalFormat dc = MFCommon.dc;
    /**
     * Locale number format used by PrintSummaries for the free tonnage text.
     */
    final NumberFormat nf = NumberFormat.getNumberInstance();
    SectionsPagerAdapter mSectionsPagerAdapter;
    AeroEditorBrowseFragment browsefragment;
    AeroEditorFragment detailfragment;
    AeroEditorBattletechFragment battletechfragment;
    AeroEditorWeaponsFragment weaponsfragment;
    ViewPager2 mViewPager;
    /**
     * mActionMode is non-null while the browse list's context bar is shown, and
     * mechlistOptionClick ignores taps during that time; actionmodepos is the list index the bar
     * was opened for.
     */
    ActionMode mActionMode = null;
    int actionmodepos = -1;
    /**
     * Set by StartActionMode and used as the dialog context inside the action mode callback.
     */
    Activity activ = null;
    /**
     * Weapon id lists loaded once by ReloadWpnCatalogs; each stays cached until the activity is
     * recreated.
     */
    List<Integer> ENERGY_WPN = null, BALLISTIC_WPN = null, MISSILE_WPN = null, MISSILE_WPN_ALL = null, MELEE_WPN = null, ALL_WPN = null;
    /**
     * While true, SaveAero, GetCustomAeroFluffs and GetPictureFromGallery return at once; the
     * fluff task and UploadImage raise it and clear it when they finish.
     */
    boolean syncinprogress = false;
    /**
     * Copy of mfc.user_ttl. 99 turns on the extra log lines, above 500 enables fulleditor, below
     * 220 hides the benchmark menu item, and above 200 hides the upgrade item and makes
     * ShowUpgrade return at once.
     */
    int user_ttl;
    /**
     * Read from the pager view's tag, so its value comes from whichever layout variant was
     * inflated.
     */
    String screenorientation = "normal-port";
    /**
     * -1 means no design is open, -2 a new design not yet saved, and any other value the database
     * id of the open design; SaveAero replaces it with the id the database returns.
     */
    int selectedid = -1;
    /**
     * saved becomes true only after a successful SaveAero; the Save buttons clear it first and
     * stop if it is still false. loadcomplete gates the fragment steps in RefreshViews and the
     * tech, config and rules handlers.
     */
    boolean saved = true, loadcomplete = false, editorrules = false, scrollinglayout = true, colorcodes = true, hidecustoms = false, showruleslevel = false;
    /**
     * Both come from the launching intent on a fresh start; constraint also survives through the
     * saved bundle.
     */
    int constraint = 0, requestid = -1;
    int positionselected = 0;
    public MechRecord actionmoderecord;
    public MFFavourites mff;
    /**
     * editmode must be true for SaveAero to do anything; OpenNewAero and onResume set it and
     * CancelEdit clears it. copyoverview keeps the descriptive texts when a design is copied from
     * a template.
     */
    boolean editmode = false, removecomparmor = false, blockremove = false, havearmorcomps = false, dontshowinvalid = false, dontresetcount = false, copyoverview = false;
    AeroCommon ac;
    /**
     * The one design being edited; every calculation, handler and fragment works on this object,
     * and OpenNewAero assigns a different object here instead of editing the old one.
     */
    AeroDetail aero = null;

    /**
     * HTML explanations of the last battle value and cost calculation, rebuilt by ReCalcBV and
     * StartBVCostCalcTask and shown by OpenBVCalc and OpenCostCalc.
     */
    String bvcalctxt = "", costcalctxt = "";
    /**
     * Both lists are rebuilt by each GetAeroEditStatus call; OpenProblemList reads them right
     * after calling it, so they hold that call's messages.
     */
    List<String> warnings;
    List<String> editstatus;
    /**
     * Scratch list filled from the database whenever the browse list is refilled.
     */
    List<MechRecord> tempaeros;
    /**
     * calcinprogress is true from a StartBVCostCalcTask's onPreExecute to its onPostExecute, and
     * RefreshViews starts no new task while it is set. recalcbvonthefly lets ReCalcBV run without
     * being forced.
     */
    boolean backpressed = false, fulleditor = false, recalcbvonthefly = true, shownonweapons = false, calcinprogress = false;
    MFSync sync;
    MFBilling billing;
    /**
     * Picture bitmap; OpenNewAero recycles and drops it before loading another design, and
     * GetPictureOutput compresses it.
     */
    Bitmap bitmap = null;
    /**
     * Raised when a new design is created from a template or from an imported file.
     */
    boolean check_existing = false;


    /**
     * Millisecond timings of the steps of RefreshViews; each call resets them all to 0 first, and
     * OpenBenchmark displays them.
     */
    Long ts_changespinners = 0L, ts_battletechwriteback = 0L, ts_changemovement = 0L, ts_setcontrolvisibility = 0L, ts_calculateinternalstats = 0L, ts_calculateenginestats = 0L, ts_calculatemovement = 0L, ts_calculateheatsinks = 0L, ts_calculatearmor = 0L, ts_calculatestructure = 0L, ts_calculatetarcomp = 0L, ts_calculateweapons = 0L, ts_calculatefactors1 = 0L, ts_calculatefactors2 = 0L, ts_calculateusedtons = 0L, ts_criticalrefreshdetail = 0L, ts_criticalcheckdroptargets = 0L, ts_battletechchangearmormass = 0L, ts_battletechrefreshdetail = 0L, ts_printsummaries = 0L, ts_recalcbv = 0L, ts_all = 0L;
    /**
     * Field initializers run in order, so all four copy ts_all while it is still 0L. Being
     * final, the first three stay 0L even when ts_all is later reassigned.
     */
    final Long ts_critsheet = ts_all, ts_filllocation = ts_critsheet, ts_distro = ts_filllocation;
    /**
     * Starts at 0L and is overwritten by RefreshViews with the time RefreshASCard took.
     */
    Long ts_ascard = ts_distro;
    /**
     * Registered in onCreate, since an activity result launcher has to be registered before the
     * activity is started; GetPictureFromGallery launches it.
     */
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;

    // context menu for a long-pressed design in the browse list
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Any failure while titling or inflating is ignored, and returning true still shows the
        // bar, possibly with an empty menu.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {
                MenuInflater inflater = mode.getMenuInflater();
                mode.setTitle(actionmoderecord._name + " " + actionmoderecord._varnt);
                inflater.inflate(R.menu.mfaeroedit_context, menu);
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Every action works on actionmoderecord, the row captured by StartActionMode, not on
            // the design open in the editor.
            switch (item.getItemId()) {
                case R.id.action_createcopy:
                    // Id -2 with a template id makes OpenNewAero build a new unsaved copy of the
                    // selected design.
                    OpenAero(-2, actionmoderecord.get_id());
                    return true;
                case R.id.action_delete:
                    DeleteAero(actionmoderecord.get_fullname(), actionmoderecord.get_id(), actionmodepos);
                    return true;
                case R.id.action_edit:
                    OpenAero(actionmoderecord.get_id(), 0);
                    return true;
                case R.id.action_print:
                    PrintAero(actionmoderecord.get_id());
                    return true;
                case R.id.action_share: {
                    // unsynced custom designs have local ids
                    if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {
                        MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
                        return true;
                    }
                    // The shared text is the MFCommon.SHARE_AERO prefix followed by the numeric
                    // id, so a design with id 1234 is shared as that prefix plus "1234".
                    String sharetext = MFCommon.SHARE_AERO + actionmoderecord.get_id();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
                    startActivity(Intent.createChooser(sendIntent, "Share Aero"));
                    return true;
                }
                case R.id.action_sim: {
                    // The same local-id check as for sharing, applied before the simulator is
                    // opened.
                    if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {
                        MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", activ);
                        return true;
                    }
                    // MFSim receives every value as a string extra, with the design id used as
                    // both selected id and request id; CLEAR_TOP clears any activities above an
                    // existing MFSim in the task.
                    Intent simIntent = new Intent(getApplicationContext(), MFSim.class);
                    simIntent.putExtra("hu.cylevik.mfportable.constraint", "0");
                    simIntent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(actionmoderecord.get_id()));
                    simIntent.putExtra("hu.cylevik.mfportable.selectedaeroname", actionmoderecord.get_name() + " " + actionmoderecord.get_varnt());
                    simIntent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(actionmoderecord.get_id()));
                    simIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(simIntent);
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
            // Clearing the reference lets mechlistOptionClick open a new context bar.
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    };

    /**
     * Spinner dialog created by CustomAeroFluffRefreshTask; UploadImage also hands this field to
     * the upload task.
     */
    private ProgressDialog2 progressDialog;

    final static public int PICK_PICTURE = 31531;
    final static public int MAX_WEAPON_THRESHOLD = 200;
    final static public int MAX_AMMO_THRESHOLD = 200;

    @Override
    protected void onRestoreInstanceState(Bundle in) {
        // The bundle passed in by the system is not used; the one parked by onSaveInstanceState is
        // taken from the retained fragment instead, and any exception is swallowed so restoring
        // never stops the activity.
        try {
            // load saved bundle from retained instance fragment
            Bundle temp = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            // and pass on for processing
            super.onRestoreInstanceState(temp);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks the runtime for a garbage collection before the layout and database setup; the call
        // is only a hint.
        System.gc();
        super.onCreate(savedInstanceState);
        // The database location must be set before CreateDB constructs the DatabaseHandler below.
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfaeroeditor);
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            // With no bundle from the system, or the one onSaveInstanceState cleared, fall back to
            // whatever the retained fragment still holds.
            savedInstanceState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            // The fragment manager's own state went with the cleared bundle, so the parked
            // fragment references name fragments that no longer exist; the pager makes new ones.
            if (savedInstanceState != null) {
                savedInstanceState.remove(AeroEditorBrowseFragment.class.getName());
                savedInstanceState.remove(AeroEditorFragment.class.getName());
                savedInstanceState.remove(AeroEditorBattletechFragment.class.getName());
                savedInstanceState.remove(AeroEditorWeaponsFragment.class.getName());
            }
        }
        // The display is passed to MFCommon and MFFavourites, both built before anything reads
        // preferences through mfc.
        final Display display = getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);
        meh = new MFEditorHelper(this);
        user_ttl = mfc.user_ttl;
        // Rank 99 turns on the diagnostic log lines used throughout this class.
        if (user_ttl == 99) {
            MFCommon.writeLog("MFAeroEditor","MFAeroEditor starts, MFCommon initialized");
        }
        mff = new MFFavourites(this, display);
        // CreateDB must run before ac.SetBVConstants(db) and any other database use below.
        CreateDB();
        ac = new AeroCommon();
        // Each preference read has its own fallback for when reading throws, and the fallbacks
        // differ (hidecustoms falls back to true, editorrules to false), so one unreadable key
        // does not reset the others.
        try {
            // A true pref_physrules selects "TM" rounding and false selects "BMR"; an error also
            // gives "TM".
            if (MFCommon.get_Preference("pref_physrules", this))
                ac.physrounding = "TM";
            else
                ac.physrounding = "BMR";
        } catch (Exception e) {
            ac.physrounding = "TM";
        }
        try {
            editorrules = MFCommon.get_Preference("pref_editorrules", this);
        } catch (Exception e) {
            editorrules = false;
        }
        try {
            dontresetcount = MFCommon.get_Preference("pref_dontresetcount", this);
        } catch (Exception e) {
            dontresetcount = false;
        }
        try {
            copyoverview = MFCommon.get_Preference("pref_copyoverview", this);
        } catch (Exception e) {
            copyoverview = false;
        }
        try {
            colorcodes = MFCommon.get_Preference("pref_colorcodes", this);
        } catch (Exception e) {
            colorcodes = true;
        }
        try {
            scrollinglayout = MFCommon.get_Preference("pref_usescrolllayout", this);
        } catch (Exception e) {
            scrollinglayout = true;
        }
        try {
            hidecustoms = MFCommon.get_Preference("pref_hidecustomweapons", this);
        } catch (Exception e) {
            hidecustoms = true;
        }
        try {
            showruleslevel = MFCommon.get_Preference("pref_showruleslevel", this);
        } catch (Exception e) {
            showruleslevel = false;
        }
        syncinprogress = false;
        // Ranks above 500 get the full editor.
        if (mfc.user_ttl > 500)
            fulleditor = true;
        else
            fulleditor = false;
        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
        // Until onResume marks the first run as done, each onCreate seeds these three preferences
        // before two of them are read below.
        if (mfc.get_Preference("firstrun_aeroeditor") == false) {
            MFCommon.set_Preference("pref_recalcbvonthefly", true, this);
            MFCommon.set_Preference("pref_shownonweapons", false, this);
            MFCommon.set_Preference("pref_balance_armor", true, this);
        }
        recalcbvonthefly = MFCommon.get_Preference("pref_recalcbvonthefly", this);
        shownonweapons = MFCommon.get_Preference("pref_shownonweapons", this);
        // Battle value constants come from the database, so this has to follow CreateDB.
        ac.SetBVConstants(db);
        // Placeholder design owned by the stored user id, parsed as an integer; it is replaced
        // below when a saved state holds one, and again whenever a design is opened.
        aero = new AeroDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
        MFCommon.ShowAds_new(this);
        // A null bundle means a fresh launch, so the settings come from the intent; otherwise they
        // come from the saved bundle.
        if (savedInstanceState == null) {
            try {
                final Intent intent = getIntent();
                // A missing extra makes getStringExtra return null and the parse or length call
                // throw, which lands in the catch and resets every value to its default.
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                    // A request id of -100 is treated the same as no request.
                    if (requestid == -100)
                        requestid = -1;
                } else {
                    requestid = -1;
                }
            } catch (Exception e) {
                constraint = 0;
                requestid = -1;
                pagecnt = 4;
                selectedid = -1;
                positionselected = 0;
            }
        } else {
            // Restores the open design and page state from the bundle; the design is stored as a
            // Serializable under "aero", and a missing one falls back to a blank design.
            selectedid = savedInstanceState.getInt("selectedid");
            aero = (AeroDetail) savedInstanceState.getSerializable("aero");
            if (aero == null)
                aero = new AeroDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            pagecnt = savedInstanceState.getInt("pagecnt");
            positionselected = savedInstanceState.getInt("positionselected");
            constraint = savedInstanceState.getInt("constraint");
            // On the retained-fragment path onCreate removed these keys, so getFragment finds
            // nothing and returns null, and the adapter creates fresh fragments.
            browsefragment = (AeroEditorBrowseFragment) getSupportFragmentManager().getFragment(savedInstanceState, AeroEditorBrowseFragment.class.getName());
            detailfragment = (AeroEditorFragment) getSupportFragmentManager().getFragment(savedInstanceState, AeroEditorFragment.class.getName());
            battletechfragment = (AeroEditorBattletechFragment) getSupportFragmentManager().getFragment(savedInstanceState, AeroEditorBattletechFragment.class.getName());
            weaponsfragment = (AeroEditorWeaponsFragment) getSupportFragmentManager().getFragment(savedInstanceState, AeroEditorWeaponsFragment.class.getName());
            // The weapon catalogs are not in the bundle, so they are reloaded.
            ReloadWpnCatalogs();
        }
        // The page count is 4 whatever the bundle held.
        pagecnt = 4;


        // Create the adapter that will return a fragment for each of the primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager2) findViewById(R.id.pager);
        // The pager's tag carries the orientation name set in the layout resource.
        screenorientation = (String) mViewPager.getTag();
        // With four pages and an offscreen limit of 4 every page fragment stays created, which the
        // activity relies on when it calls into all three editor fragments directly.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The notice banner opens the notice dialog; OpenNotice hides the banner once it is
        // acknowledged.
        findViewById(R.id.notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenNotice();
            }
        });
        try {
            // When billing cannot be built it stays null, and ShowUpgrade then shows an
            // explanatory dialog with only an OK button.
            billing = new MFBilling(this, 0);
        } catch (Exception e) {
            billing = null;
        }
        sync = new MFSync(db, mfc, this);
        try {
            // The options menu comes from a MenuProvider: each creation clears the menu and
            // inflates it through CreateOptionsMenu, and selections go to OptionsItemSelected.
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull final Menu menu, @NonNull final MenuInflater menuInflater) {
                    menu.clear();
                    CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull final MenuItem menuItem) {
                    // Returning false leaves the selection unconsumed by this provider.
                    OptionsItemSelected(menuItem);
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only RESULT_OK results are forwarded, with the returned intent, to
        // PictureActivityResult.
        GetPictureActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult data) {
                if (data.getResultCode() == Activity.RESULT_OK) {
                    Intent newdata = data.getData();
                    PictureActivityResult(data.getResultCode(), newdata);
                }

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // super runs first so the fragment manager's own state is in the bundle before it is
        // copied.
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        savedInstanceState.putSerializable("aero", aero);
        savedInstanceState.putInt("selectedid", selectedid);
        savedInstanceState.putInt("pagecnt", pagecnt);
        savedInstanceState.putInt("constraint", constraint);
        // putFragment stores references to the four page fragments so the restore path in onCreate
        // can look them up by class name.
        getSupportFragmentManager().putFragment(savedInstanceState, AeroEditorBrowseFragment.class.getName(), browsefragment);
        getSupportFragmentManager().putFragment(savedInstanceState, AeroEditorFragment.class.getName(), detailfragment);
        getSupportFragmentManager().putFragment(savedInstanceState, AeroEditorBattletechFragment.class.getName(), battletechfragment);
        getSupportFragmentManager().putFragment(savedInstanceState, AeroEditorWeaponsFragment.class.getName(), weaponsfragment);
        // pass bundle to retained instance fragment
        SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) savedInstanceState.clone());
        // Once a clone of the full bundle is parked in the retained fragment, the original is
        // cleared, so the system keeps an empty bundle and onCreate and onRestoreInstanceState
        // fetch the copy.
        savedInstanceState.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overview page's typed texts go into the design, so the refresh on resume (or after
        // a turn) shows them again.
        if (selectedid != -1 && detailfragment != null) detailfragment.WriteBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MFCommon.ctx points at this activity whenever it comes to the front.
        MFCommon.ctx = this;
        // On the very first visit the browse help is shown and the first-run flag stored, which
        // also stops onCreate from seeding the three defaults again.
        if (mfc.get_Preference("firstrun_aeroeditor") == false) {
            ShowHelp_AeroEditor(0);
            mfc.set_Preference("firstrun_aeroeditor", true);
        }
        // Only with a design open and all page fragments and aero present are the pages rebuilt.
        // loadcomplete is false while the pages reconfigure, true for RefreshViews so its fragment
        // steps run, false again while the editors activate, and true once page 1 is shown.
        if (selectedid != -1 && (detailfragment != null) && (battletechfragment != null) && (weaponsfragment != null) && (aero != null)) {
            loadcomplete = false;
            detailfragment.RefreshDetail();
            detailfragment.ConfigChange();
            battletechfragment.ChangeConfig();
            loadcomplete = true;
            RefreshViews();
            loadcomplete = false;
            editmode = true;
            detailfragment.ActivateEditor();
            battletechfragment.ActivateEditor();
            weaponsfragment.ActivateEditor();
            mViewPager.setCurrentItem(1);
            loadcomplete = true;
        }
    }

    public boolean CreateOptionsMenu(Menu menu) {
        // After super, the inflated menu has its benchmark and upgrade items hidden according to
        // rank or purchase.
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mfaeroeditor, menu);
        MenuItem benchmark = menu.findItem(R.id.action_benchmark);
        MenuItem upgrade = menu.findItem(R.id.action_upgrade);
        // Ranks below 220 do not see the benchmark item.
        if (mfc.user_ttl < 220) {
            benchmark.setVisible(false);
        }
        // The upgrade item is hidden for ranks above 200 or after the unlimited purchase, the same
        // conditions under which ShowUpgrade returns at once.
        if (mfc.user_ttl > 200 || (MFCommon.get_Preference("mfportable_aeditorunlimited", this))) {
            upgrade.setVisible(false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Any page other than the browse list returns to it; only from the browse list does back
        // leave the activity.
        int cur = mViewPager.getCurrentItem();
        if (cur != 0) {
            mViewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a touch down outside the focused text field, focus is cleared and the soft keyboard
        // hidden; the event is still dispatched normally afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void ShowHelp_AeroEditor(int page) {
        // The page number matches the pager position: 0 browse, 1 overview, 2 details, 3 armament,
        // each with its own help images; any other value keeps the browse image.
        int[] helppages = {R.drawable.help_aeroeditor_browse_1};
        switch (page) {
            case 0:
                helppages = new int[]{R.drawable.help_aeroeditor_browse_1};
                break;
            case 1:
                helppages = new int[]{R.drawable.help_aeroeditor_overview_1};
                break;
            case 2:
                helppages = new int[]{R.drawable.help_aeroeditor_detail_1, R.drawable.help_aeroeditor_detail_2, R.drawable.help_aeroeditor_detail_3, R.drawable.help_aeroeditor_detail_4};
                break;
            case 3:
                helppages = new int[]{R.drawable.help_aeroeditor_armament_1, R.drawable.help_aeroeditor_armament_2};
                break;
            default:
                break;
        }
        HelpDialog_slider helpAero = new HelpDialog_slider(this, helppages);
        helpAero.setTitle("Quick Help");
        helpAero.show();
    }

    /**
     * A failure to create the database becomes an Error, and since onCreate does not catch it the
     * activity start ends there.
     */
    public void CreateDB() {
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception e) {
            throw new Error("Unable to create database");
        }
    }

    public boolean OptionsItemSelected(MenuItem item) {
        // Items without a case go straight to the base class handling, whose result is returned.
        switch (item.getItemId()) {
            case R.id.action_help:
                ShowHelp_AeroEditor(mViewPager.getCurrentItem());
                break;
            case R.id.action_upgrade:
                ShowUpgrade();
                break;
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(this);
                break;
            case R.id.action_benchmark:
                OpenBenchmark();
                break;
            case R.id.action_about:
                mfc.OpenAbout(this);
                break;
            case R.id.action_settings:
                mfc.OpenSettings(this);
                break;
            case R.id.action_quit:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the raw help resource, renders it as HTML with clickable links, and reports any
     * failure as a notification instead of a dialog.
     */
    public void OpenAeroEditorHelp() {
        try {
            final LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.mecheditor_help, null);
            final TextView myMsg = (TextView) textEntryView.findViewById(R.id.help_text);
            myMsg.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.aeroeditor_help)));
            Linkify.addLinks(myMsg, Linkify.ALL);
            AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
            dialogBuilder_Material.setTitle("AeroSpace Editor Help");
            dialogBuilder_Material.setView(textEntryView);
            dialogBuilder_Material.setPositiveButton("Affirmative",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }
            );
            dialogBuilder_Material.show();
        } catch (Exception e) {
            MFCommon.NotifyUser("FATAL: Cannot show help", this);
        }
    }

    /**
     * File name of the last uploaded picture, set in UploadImage and read when the upload
     * completes.
     */
    String imageid = "";

    public void OpenAero(final int aeroid, final int templateid){
        // Does nothing once the activity is finishing, which matters because this method can run
        // from a delayed handler callback.
        if (this.isFinishing()) return;
        // All four page fragments must report themselves active before a design can be loaded into
        // them.
        if (browsefragment_active && detailfragment_active && battletechfragment_active && weaponfragment_active) {
            // With a design already open the user chooses to save it, discard it or cancel the
            // open request.
            if (selectedid != -1){
                AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
                builder.setTitle("Discard");
                builder.setMessage("What should we do with the currently open aerospace unit?");
                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // saved is cleared so that any early return inside SaveAero (validation
                        // failure, slot limit, running sync) leaves it false and the new design is
                        // not opened.
                        saved = false;
                        SaveAero();
                        if (!saved) return;
                        CancelEdit();
                        OpenNewAero(aeroid, templateid, null);
                    }
                });
                // Discarding closes the editor without saving and then loads the requested design.
                builder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CancelEdit();
                        OpenNewAero(aeroid, templateid, null);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
            else OpenNewAero(aeroid, templateid, null);
        }
        else {
            // While the pages are not ready the call is retried after
            // MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED, up to MFCommon.WAIT_TRIES attempts;
            // trycounter is a field, so all requests share that budget.
            trycounter++;
            if (trycounter < MFCommon.WAIT_TRIES) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OpenAero(aeroid, templateid);
                    }
                }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
            }
            else MFCommon.NotifyUser("FATAL Error AE-00: Editor Initialization Failed. Please contact support if this error persists");
        }
    }

    // aeroid -2 opens a new aero, copied from a template when templateid > 0
    public void OpenNewAero(int aeroid, int templateid, AeroDetail customtemplate){
        // selectedid follows aeroid, so -2 marks the new design as unsaved until SaveAero assigns
        // a database id.
        selectedid = aeroid;
        // The previous picture bitmap is recycled before another design's data is loaded.
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        // A template copy starts either from a passed design (an imported file) or from the
        // database record with id templateid.
        if (aeroid == -2 && (templateid > 0)){
            check_existing = true;
            try {
                // An imported design keeps all its data, including battle values and descriptions;
                // only the invalid marker, its id and its file name are reset.
                if (customtemplate != null){
                    this.aero = customtemplate;
                    this.aero._varnt = this.aero._varnt.replace("(Invalid)","");
                    this.aero.set_id(-2);
                    this.aero.set_filename("");
                }
                else {
                    // A database template becomes a new design: "(Invalid)" is stripped, the
                    // variant gets "-" plus the user id (variant "A1" for user id 42 becomes
                    // "A1-42"), battle values and cost are zeroed, and generated texts and the
                    // second picture are cleared.
                    this.aero = db.getAero(templateid, mff.getFavourites());
                    this.aero._varnt = this.aero._varnt.replace("(Invalid)", "");
                    this.aero.set_id(-2);
                    this.aero.set_varnt(this.aero.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    this.aero.set_bv(0);
                    this.aero.set_bv2(0);
                    this.aero.set_bv2_hm(0);
                    this.aero.set_bv2_mf(0);
                    this.aero.set_bv1_hm(0);
                    this.aero.set_bv1_mf(0);
                    this.aero.set_bv1_w_c3(0);
                    this.aero.set_cost(0.0);
                    this.aero.set_filename("");
                    this.aero.set_weaponvalue("");
                    this.aero.set_damagefactor("");
                    this.aero.set_battleforce2("");
                    this.aero.set_subtro("");
                    this.aero.set_secondpic("");
                    // Without copyoverview the six descriptive texts start empty.
                    if (!copyoverview) {
                        this.aero.set_overview("");
                        this.aero.set_capabilities("");
                        this.aero.set_deployment("");
                        this.aero.set_variants("");
                        this.aero.set_notable("");
                        this.aero.set_battlehistory("");
                    }
                }
            }
            catch (Exception e){
                MFCommon.NotifyUser("Couldn`t copy Aero",this);
                return;
            }
            // The copy is owned by the current user; if the stored id cannot be parsed, the owner
            // from the template stays.
            try {
                int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                this.aero.set_owner_id(userid);
            } catch (Exception e){}
        }
        // An existing design is loaded by id with its invalid marker removed; SaveAero appends the
        // marker again if errors remain.
        if (aeroid > 0){
            try {
                this.aero = db.getAero(aeroid, mff.getFavourites());
                this.aero._varnt = this.aero._varnt.replace("(Invalid)","");
            }
            catch (Exception e){
                MFCommon.NotifyUser("Couldn`t open Aero",this);
                return;
            }
        }
        // A new blank design owned by the current user, with battle values and cost at zero.
        if (aeroid == -2 && (templateid == 0)){
            int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
            this.aero = new AeroDetail(userid);
            this.aero.set_bv(0);
            this.aero.set_bv2(0);
            this.aero.set_bv2_hm(0);
            this.aero.set_bv2_mf(0);
            this.aero.set_bv1_hm(0);
            this.aero.set_bv1_mf(0);
            this.aero.set_bv1_w_c3(0);
            this.aero.set_cost(0.0);
        }
        // The weapon catalogs must be loaded before the pages are configured.
        ReloadWpnCatalogs();
        // loadcomplete stays false while the pages are configured so their change handlers skip
        // follow-up work; it is true only for RefreshViews(true), which then refreshes the pages
        // and starts a battle value and cost task for any unit type.
        loadcomplete = false;
        detailfragment.RulesChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        battletechfragment.ChangeHeatsinks();
        battletechfragment.SetAutomaticCheckboxes(false);
        weaponsfragment.SetConfig();
        weaponsfragment.ChangeSpinners();
        loadcomplete = true;
        RefreshViews(true);
        loadcomplete = false;
        // Editing is switched on after the refresh, and loadcomplete is false while each page
        // activates its editor controls.
        editmode = true;
        detailfragment.ActivateEditor();
        battletechfragment.ActivateEditor();
        weaponsfragment.ActivateEditor();
        // The overview page is shown once the design is loaded.
        mViewPager.setCurrentItem(1);
        loadcomplete = true;
    }

    public void ReloadWpnCatalogs(){
        // Each list is loaded only while still null, using the numeric weapon category and the
        // "AS" filter passed to getWeaponIds.
        if (ENERGY_WPN == null) ENERGY_WPN = db.getWeaponIds(1, "AS");
        if (BALLISTIC_WPN == null) BALLISTIC_WPN = db.getWeaponIds(2, "AS");
        if (MISSILE_WPN == null) MISSILE_WPN = db.getWeaponIds(3, "AS");
        if (MISSILE_WPN_ALL == null) MISSILE_WPN_ALL = db.getWeaponIds(6, "AS");
        if (MELEE_WPN == null) MELEE_WPN= db.getWeaponIds(4, "AS");
        // ALL_WPN combines the energy, ballistic and missile lists only; built once, it is not
        // rebuilt later.
        if (ALL_WPN == null){
            ALL_WPN = new ArrayList<Integer>();
            ALL_WPN.addAll(ENERGY_WPN);
            ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN);
        }
    }

    public void mechlistDeleteOnClick(View v) {
        // The row's view tag holds its index in the browse list.
        int itemPosition = (Integer) v.getTag();
        DeleteAero(browsefragment.allaeros.get(itemPosition).get_fullname(), browsefragment.allaeros.get(itemPosition).get_id(), itemPosition);
        // The browse page's sync button is updated as soon as the delete dialog is shown, before
        // the user answers.
        browsefragment.ForceSyncButton();
    }

    public void mechlistOptionClick(View v) {
        // A second context bar is not started while one is open.
        if (mActionMode != null) {
            return;
        }
        int itemPosition = (Integer) v.getTag();
        StartActionMode(itemPosition);
    }

    public void DeleteAero(String name, final int id, final int itempos){
        String message;
        AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
        builder.setTitle("Delete AeroSpace Unit");
        message = "Erase " + name + "?";
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // On success the list row at itempos is removed and the editor closed, whichever
                // design was open; on failure the list is left as it is and an error shown.
                if (db.DeleteCustomAero(id)) {
                    browsefragment.allaeros.remove(itempos);
                    browsefragment.sa2.notifyDataSetChanged();
                    CancelEdit();
                }
                else ShowDialog("Delete Failed","Error");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void DeleteAllAeros(){
        String message;
        AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
        builder.setTitle("Delete All");
        message = "Erase all custom AeroSpace units?";
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the browse list is cleared; the editor keeps whatever design is open.
                if (db.DeleteAllCustomAero()) {
                    browsefragment.allaeros.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                }
                else ShowDialog("Delete All Failed","Error");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void ResyncAllAeros(){
        // The restore needs a connection: all local custom designs are deleted from the database,
        // the editor closed and the list emptied, then RefreshCustomAeros fills it again from the
        // server.
        if (mfc.isOnline()) {
            String message;
            AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
            builder.setTitle("Restore from backup");
            message = "Reload all your custom AeroSpace units from server? \n\n It will delete all custom aeros on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ";
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (db.DeleteAllCustomAerosPhysically()) {
                        CancelEdit();
                        browsefragment.allaeros.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomAeros();
                    }
                    else ShowDialog("Restore Failed","Error");
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        else {
            ShowDialog("No internet connection", "error");
        }
    }

    public void PrintAero(int id){
        // The unit type number for aerospace units selects the sheet kind and the file name.
        int unitmode = MFCommon.GetUnitNumFromType("A");
        // ids from 10000000 up belong to designs not yet synced to the server
        if (id >= DatabaseHandler.LOCAL_ID_START){
            MFCommon.ShowDialog("You have to sync your designs to enable printing","Warning",this);
            return;
        }
            // Downloads the record sheet of a synced design under the database's file name for
            // that id and unit type.
            mfc.DownloadPDF(id,unitmode, DatabaseHandler.getFileName(id, unitmode));
    }

    public void RefreshCustomAeros(){
        // The sync runs with its first argument true, and the callback refills the browse list
        // from the database.
        sync.RefreshCustomAeros(true, new MFSync.AsyncResponse() {
            @Override
            public void processFinish(int code, String result) {
                if (MFAeroEditor.this.isFinishing()) {return;}
                // Result codes 1 and 2 both refill the list and clear syncinprogress; any other
                // code changes nothing here.
                switch (code){
                    case 1:
                        browsefragment.allaeros.clear();
                        // Custom designs only, with the current favourites and the browse page's
                        // sort order; the last argument is the dontshowinvalid preference.
                        tempaeros = db.getAeros("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false,dontshowinvalid);
                        if (mfc.user_ttl == 99) MFCommon.writeLog("MFAeroEditor.CustomAeroRefreshTask2","Populating browser");
                        browsefragment.allaeros.addAll(tempaeros);
                        browsefragment.sa2.notifyDataSetChanged();
                        browsefragment.SetMessageBar();
                        if (detailfragment != null) detailfragment.RefreshPictures();
                        syncinprogress = false;
                        break;
                    case 2:
                        browsefragment.allaeros.clear();
                        tempaeros = db.getAeros("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false,dontshowinvalid);
                        browsefragment.allaeros.addAll(tempaeros);
                        browsefragment.sa2.notifyDataSetChanged();
                        if (mfc.user_ttl == 99) MFCommon.writeLog("MFAeroEditor.CustomAeroRefreshTask3","Browser refreshed");
                        browsefragment.SetMessageBar();
                        if (detailfragment != null) detailfragment.RefreshPictures();
                        syncinprogress = false;
                        break;
                }
            }
        });
    }

    public void GetCustomAeroFluffs(){
        // Guards run in order: a running sync, missing login, no connection and no local custom
        // designs each stop the request, all but the first with a message.
        if (syncinprogress){
            if (mfc.user_ttl == 99) {
                MFCommon.NotifyUser("Sync in progess flag set",this);
            }
            return;
        }
        if (!mfc.get_Preference("pref_mflogin")){
            MFCommon.ShowDialog("To use server storage you have to login first","Error",this);
            return;
        }
        if (!mfc.isOnline()){
            MFCommon.ShowDialog("Server storage sync needs online connection","Error",this);
            return;
        }
        if (db.HaveCustomAeros(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
            AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
            builder.setTitle("Get data from server");
            builder.setMessage("Overwrite local custom aeros' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your aeros on server.) Unsaved design data for currently open unit will be lost.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (user_ttl == 99) MFCommon.writeLog("MFAeroEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
                    // The flag is raised before the task starts and cleared in its onPostExecute.
                    syncinprogress = true;
                    new CustomAeroFluffRefreshTask().execute();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        else MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.","Error",this);
    }

    public void ShowDialog(String message, String title){
        // The dialog is shown inside a try, so a failure to show it, for example while the
        // activity is closing, is ignored.
        try {
            MFCommon.ShowDialog(message, title, this);
        }
        catch (Exception e){

        }
    }

    public void SaveAero(){
        // Nothing is saved unless a design is being edited and no sync or upload is running.
        if (!editmode) return;
        if (syncinprogress) return;
        try {
            // The slot limit applies only to designs without a database id yet; if the count check
            // throws, saving continues.
            if (!db.CheckCustomAeroCount() && aero.get_id() < 0) {
                ShowUpgrade();
                return;
            }
        } catch (Exception e) {}
        // The overview texts are pulled in first so the length checks below see what the user
        // typed.
        detailfragment.WriteBack();
        // Names must be 1 to 60 characters and the other texts are capped at 250 or 60; the first
        // failing check stops the save with its message.
        if (aero.get_name().length() < 1){
            MFCommon.ShowDialog("Cannot Save AeroSpace units without a name","Error",this);
            return;
        }
        if (aero.get_name().length() > 60){
            MFCommon.ShowDialog("AeroSpace unit's name is too long","Error",this);
            return;
        }
        if (aero.get_varnt().length() > 60){
            MFCommon.ShowDialog("AeroSpace unit's code/variant is too long","Error",this);
            return;
        }
        if (aero.get_manufacturer().length() > 250){
            MFCommon.ShowDialog("Manufacturer too long","Error",this);
            return;
        }
        if (aero.get_location().length() > 250){
            MFCommon.ShowDialog("Factory location is too long","Error",this);
            return;
        }

        if (aero.get_communicationsystem().length() > 250){
            MFCommon.ShowDialog("Communication system is too long","Error",this);
            return;
        }
        if (aero.get_targetingsystem().length() > 250){
            MFCommon.ShowDialog("Targeting system is too long","Error",this);
            return;
        }
        if (aero.get_kfdrivemanufacturer().length() > 250){
            MFCommon.ShowDialog("KF drive manufacturer is too long","Error",this);
            return;
        }
        if (aero.get_armor_manufacturer().length() > 60){
            MFCommon.ShowDialog("Armor Manufacturer is Too Long","Error",this);
            return;
        }
        if (aero.get_enginename().length() > 60){
            MFCommon.ShowDialog("Engine name is too long","Error",this);
            return;
        }
        if (aero.get_frame().length() > 60){
            MFCommon.ShowDialog("Frame name is too long","Error",this);
            return;
        }
        if (aero.get_saildiameter().length() > 60){
            MFCommon.ShowDialog("Sail diameter is too long","Error",this);
            return;
        }
        if (aero.get_length().length() > 60){
            MFCommon.ShowDialog("Length field is too long","Error",this);
            return;
        }
        // New designs are stored with active 2, existing ones with active 3.
        if (selectedid < 0){
            aero.set_active(2);
        }
        else {
            aero.set_active(3);
        }
        // SaveData pulls every page into aero and recomputes factors, so the status check below
        // sees the current state.
        SaveData();
        // A design with any error gets "(Invalid)" appended to its variant once; OpenNewAero
        // strips it again when the design is opened.
        if (GetAeroEditStatus().errcodes.size() > 0 && !aero.get_varnt().contains("(Invalid)")){
            aero._varnt = aero.get_varnt() + "(Invalid)";
        }
        // Empty descriptive texts are stored as "N/A".
        if (aero.get_overview().length() < 1) aero.set_overview("N/A");
        if (aero.get_capabilities().length() < 1) aero.set_capabilities("N/A");
        if (aero.get_deployment().length() < 1) aero.set_deployment("N/A");
        if (aero.get_variants().length() < 1) aero.set_variants("N/A");
        if (aero.get_notable().length() < 1) aero.set_notable("N/A");
        if (aero.get_battlehistory().length() < 1) aero.set_battlehistory("N/A");
        aero.set_maintenance("");
        aero.set_battleforce2("");
        // mixed techbase: mark each component with its own techbase
        if (aero.getTechbase() == 2){
            // Existing tags are stripped first and the tag matching each component's techbase
            // added back, so a frame "Standard (C)" with internal techbase 0 ends as "Standard
            // (IS)".
            aero.set_enginename(aero.get_enginename().replace("(IS)", "").replace("(C)", "").trim());
            aero.set_armor_manufacturer(aero.get_armor_manufacturer().replace("(IS)", "").replace("(C)", "").trim());
            aero.set_armor_type(aero.get_armor_type().replace("(IS)", "").replace("(C)", "").trim());
            aero.set_heatsink_type(aero.get_heatsink_type().replace("(IS)", "").replace("(C)", "").trim());
            aero.set_frame(aero.get_frame().replace("(IS)", "").replace("(C)", "").trim());
            aero.set_kfdrivemanufacturer(aero.get_kfdrivemanufacturer().replace("(IS)", "").replace("(C)", "").trim());
            if (aero.getTechbase_internal() == 0 && !aero.get_frame().contains("(IS)")){
                aero.set_frame(aero.get_frame() + " (IS)");
            }
            if (aero.getTechbase_internal() == 1 && !aero.get_frame().contains("(C)")){
                aero.set_frame(aero.get_frame() + " (C)");
            }
            if (aero.getTechbase_engine() == 0 && !aero.get_enginename().contains("(IS)")){
                aero.set_enginename(aero.get_enginename() + " (IS)");;
            }
            if (aero.getTechbase_engine() == 1 && !aero.get_enginename().contains("(C)")){
                aero.set_enginename(aero.get_enginename() + " (C)");
            }
            if (aero.getTechbase_armor() == 0 && !aero.get_armor_manufacturer().contains("(IS)")){
                aero.set_armor_manufacturer(aero.get_armor_manufacturer() + " (IS)");
            }
            if (aero.getTechbase_armor() == 1 && !aero.get_armor_manufacturer().contains("(C)")){
                aero.set_armor_manufacturer(aero.get_armor_manufacturer() + " (C)");
            }
            if (aero.getTechbase_armor() == 0 && !aero.get_armor_type().contains("(IS)")){
                aero.set_armor_type(aero.get_armor_type() + " (IS)");
            }
            if (aero.getTechbase_armor() == 1 && !aero.get_armor_type().contains("(C)")){
                aero.set_armor_type(aero.get_armor_type() + " (C)");
            }
        }
        // The full recalculation and a forced synchronous battle value and cost run come before
        // the database write, so the stored record carries current values.
        RefreshViews();
        ReCalcBV(true);
        int savedid = db.SaveCustomAero(this.aero);
        // A returned id below -500 means the write failed; saved then stays false and selectedid
        // keeps its old value.
        if (savedid < -500){
            MFCommon.ShowDialog("Could not save Aero","error",this);
        }
        else{
            // The returned id becomes the design's id and selectedid, so later saves pass that id.
            selectedid = savedid;
            this.aero.set_id(selectedid);
            saved = true;
        }
        // The browse list reloads with its current filter and the overview's card is redrawn.
        if (browsefragment != null) browsefragment.RefreshAerolist(browsefragment.whr);
        if (detailfragment != null) detailfragment.RefreshASCard();
    }

    //Asks before kicking us out of the editor
    public void CancelEditDialog() {
        try {
            if (isFinishing()) {return;}
            LayoutInflater li = LayoutInflater.from(MFAeroEditor.this);
            View lview = li.inflate(R.layout.message, null);
            TextView msg_text = lview.findViewById(R.id.msg_text);
            ImageView msg_icon = lview.findViewById(R.id.msg_icon);
            // Designs without a database id get the discard wording, saved ones the
            // quit-without-saving wording.
            if (aero.get_id() < 0) {
                msg_text.setText("Do you want to discard this design?");
            } else {
                msg_text.setText("Are you sure to quit without saving?");
            }
            msg_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));
            AlertDialog.Builder ad = mfc.getDialogBuilder_Material();
            ad.setView(lview);
            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {
                    CancelEdit();
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            ad.show();
        } catch (Exception ignored) { }
    }

    //Cancels editor mode
    public void CancelEdit() {
        // -1 marks that no design is open; the overview and details pages are deactivated, the
        // browse list shown and editmode cleared, so SaveAero does nothing until the next open.
        selectedid = -1;
        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();
        mViewPager.setCurrentItem(0);
        editmode = false;
    }

    //Calls a helper function
    public void SetCustomSpinner_w_Datasource(String key, View layout, String value) { meh.SetCustomSpinner_w_Datasource(key, layout, value); }

    //Calls a helper function
    public void SetCustomSpinner_w_SimpleDatasource(View layout, String value, List<String> datasource) { meh.SetCustomSpinner_w_SimpleDatasource(layout, value, datasource); }

    //Calls a helper function
    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View layout, String value, List<String> datasource) { meh.SetCustomSpinner_w_SimpleDatasource_nomarquee(layout, value, datasource); }

    //Calls a helper function
    public void SetCustomSpinner_w_SimpleDatasource(View layout, String value, List<String> datasource, int customlist) { meh.SetCustomSpinner_w_SimpleDatasource(layout, value, datasource, customlist); }

    //Calls a helper function
    public void SetCustomSpinner_w_Datasource(String key, View layout, String value, List<IdValuePair> datasource) { meh.SetCustomSpinner_w_Datasource(key, layout, value, datasource); }

    //Calls a helper function
    public void SetCustomAcField_w_Datasource(String key, View layout, String value, List<String> datasource) { meh.SetCustomAcField_w_Datasource(key, layout, value, datasource); }

    //Calls a helper function
    public void SetCustomAcField_w_SimpleDatasource(View layout, String value, List<String> datasource) { meh.SetCustomAcField_w_SimpleDatasource(layout, value, datasource); }

    //Calls a helper function
    public void SetField(View layout, String value) { MFEditorHelper.SetField(layout, value); }

    //Calls a helper function
    public void SetTextField(View layout, String value) { MFEditorHelper.SetTextField(layout, value); }

    //Calls a helper function
    public void SetCheckbox(View layout, boolean value) { MFEditorHelper.SetCheckbox(layout, value); }

    //Calls a helper function
    public void SetCustomSpinner(View layout, String value) { MFEditorHelper.SetCustomSpinner(layout, value); }

    //Calls a helper function
    public void SetCustomAcField(View layout, String value) { MFEditorHelper.SetCustomAcField(layout, value); }

    //Calculates the internal structure of the Aero
    public void CalculateInternalStats() {
        // Structural integrity mass is SI times tonnage over a per-type divisor, half-up rounded:
        // SI 10 on a 200 t type 20 unit gives 2000 / 200 = 10 t. Types 10 to 14 carry none, types
        // 40, 42 and 70 use tonnage alone, and unlisted types keep the previous value. In
        // RefreshViews, CalculateStructure later sets this mass again from AeroCommon.
        switch (aero.get_utype()) {
            case 10: case 11: case 12: case 13: case 14:
                aero.set_structuralintegritymass(0); break;
            case 20: case 21:
                aero.set_structuralintegritymass(
                        AeroCommon.RoundToHalfUp((double)(aero.get_structuralintegrity() * aero.get_mass()) / 200.0, aero.isFractionalaccounting()));
                break;
            case 30: case 31:
                aero.set_structuralintegritymass(
                        AeroCommon.RoundToHalfUp((double)(aero.get_structuralintegrity() * aero.get_mass()) / 500.0, aero.isFractionalaccounting()));
                break;
            case 40: case 42:
                aero.set_structuralintegritymass(
                        AeroCommon.RoundToHalfUp((double)aero.get_mass() / 150.0, aero.isFractionalaccounting()));
                break;
            case 50: case 51: case 52: case 60: case 61: case 62:
                aero.set_structuralintegritymass(
                        AeroCommon.RoundToHalfUp((double)(aero.get_structuralintegrity() * aero.get_mass()) / 1000.0, aero.isFractionalaccounting()));
                break;
            case 70:
                aero.set_structuralintegritymass(
                        AeroCommon.RoundToHalfUp((double)aero.get_mass() / 100.0, aero.isFractionalaccounting()));
                break;
        }
        // Factors are recomputed so values derived from the new structure mass are current.
        aero.CalculateFactors();
    }

    //Universal calculation for Engine Rating related equipment
    public int SetEngineRating() {
        // Rating is (thrust minus 2, or minus 0 for type 10) times tonnage: thrust 7 on a 50 t
        // type 11 unit gives 5 × 50 = 250.
        int rating = (aero.getNum_walking() - ((aero.get_utype() == 10) ? 0 : 2)) * aero.get_mass();
        // Primitive engines take 1.2 times that base product through RoundTo5Up; every rating then
        // goes through RoundTo5Up.
        if (aero.get_enginetype().contains("Primitive")) { rating = (int)AeroCommon.RoundTo5Up(((aero.getNum_walking() - ((aero.get_utype() == 10) ? 0 : 2)) * aero.get_mass()) * 1.2, false); }
        rating = (int)AeroCommon.RoundTo5Up(rating, false);
        // Any rating below 10 is raised to 10, including zero or negative results from low thrust.
        if (rating < 10) { rating = 10; }
        return rating;
    }

    //Calculates the engine statistics for the Aero
    public void CalculateEngineStats() {

        int rating = 0, num = 1;
        MechCommon.EngineSpec engine = null;
        Integer[] engdata;
        int engineMaxRating = 400;

        // Types below 20 take engine mass from the rating table; all others take it from
        // AeroCommon.getEngineMass.
        if (aero.get_utype() < 20) {

            //Calculate
            rating = SetEngineRating(); //Get the engine rating

            //Reduce the thrust if the engine rating is too high
            if ((rating > engineMaxRating) && (rating > 500)) {
                // Since both tests must hold, only ratings above 500 get here; thrust is cut to
                // floor(400 / tonnage) plus the same offset. A 100 t type 11 unit at thrust 8 has
                // rating 600, so thrust becomes 4 + 2 = 6 and the rating 400.
                num = (int)Math.floor(engineMaxRating / (double)aero.get_mass()) + ((aero.get_utype() == 10) ? 0 : 2);

                aero.setNum_walking(num);
                aero.set_walking(Integer.toString(num));

                //Recalc the engine rating
                rating = SetEngineRating();
            }

            //Update the engine rating and get engine data
            engine = ac.getEngineSpec(rating);
            // engdata holds per-type figures for the engine type and techbase: index 0 is the
            // bonus heat sink count and index 2 drives the power amplifier test below.
            aero.set_enginerating(rating);
            engdata = AeroCommon.getEngineSinksandSpace(aero.get_enginetype(), aero.getTechbase_engine());

            //Modify results based on alternative tonnage rules
            if (aero.isFractionalaccounting()) {
                // With fractional accounting each variant mass is rederived from the standard mass
                // by a fixed ratio, for example XL at half and I.C.E. at double.
                engine.compact = engine.standard * 1.5;
                engine.light = engine.standard * 0.75;
                engine.xl = engine.standard * 0.5;
                engine.xxl = engine.standard * 0.333;
                engine.ice = engine.standard * 2.0;
                engine.cell = engine.standard * 1.2;
                engine.fission = engine.standard * 1.75;
            }

            //Get the values for the engine rating
            if (engine != null) {

                boolean needs_shielding = true;

                // The standard mass is the default, replaced below when the engine type names a
                // variant.
                aero.set_enginemass(engine.standard);
                aero.setBonusheatsinks(engdata[0]);

                //Engine type specific mass and shielding handling
                String checktext = aero.get_enginetype().replace("Large-", "");

                // A "Large-" prefix was dropped above, so large engines match the same names as
                // their normal versions.
                if (checktext.equals("XL Fusion") || checktext.equals("Prototype XL Fusion") || checktext.equals("Primitive XL Fusion")) { aero.set_enginemass(engine.xl); }
                if (checktext.equals("Light Fusion")) { aero.set_enginemass(engine.light); }
                if (checktext.equals("Compact Fusion")) { aero.set_enginemass(engine.compact); }
                // Fission, fuel cell, turbine and I.C.E. types clear needs_shielding; "No Engine"
                // zeroes both rating and mass.
                if (checktext.equals("Fission") || checktext.equals("Primitive Fission")) { aero.set_enginemass(engine.fission); needs_shielding = false; }
                if (checktext.equals("Fuel Cell")) { aero.set_enginemass(engine.cell); needs_shielding = false; }
                if (checktext.equals("I.C.E. (Turbine)") || checktext.equals("Turbine") || checktext.equals("I.C.E.") || checktext.equals("Primitive Turbine")) { aero.set_enginemass(engine.ice); needs_shielding = false; }
                if (checktext.equals("XXL Fusion")) { aero.set_enginemass(engine.xxl); }
                if (checktext.equals("No Engine")) {
                    aero.set_enginerating(0);
                    aero.set_enginemass(0);
                    needs_shielding = false;
                }

                //Power Amp check
                if (engdata[2] == 1) {
                    // The power amplifier flag is cleared when engdata[2] is 1 and set for any
                    // other value.
                    aero.setPoweramplifier(false);
                } else {
                    aero.setPoweramplifier(true);
                }

                // On type 10 an engine that needs shielding weighs half again: 6 t becomes 9 t
                // after half-up rounding.
                if ((aero.get_utype() == 10) && needs_shielding) {aero.set_enginemass(AeroCommon.RoundToHalfUp(aero.get_enginemass() * 1.5, aero.isFractionalaccounting()));}
            }

            //No separate powerplant mass
            aero.set_powerplantmass(0);

        } else {

            //Aerospace Units get their engine mass directly from the unit data
            aero._enginemass = AeroCommon.getEngineMass(aero._utype, aero._enginetype, aero.tech_era, aero.techbase_engine, aero.get_mass(), aero.getNum_walking(), aero.isFractionalaccounting());
            // Larger units get engine mass from type, era, engine techbase, tonnage and thrust;
            // powerplant mass equals it and the rating is 0.
            aero.set_powerplantmass(aero.get_enginemass());
            aero._enginerating = 0;

            // Types 40, 42, 50, 51 and 52 also get jump drive and sail figures, which
            // CalculateStructure and CalculateEquipments read later in RefreshViews.
            if ((aero._utype == 40) || (aero._utype == 42) || (aero._utype == 50) || (aero._utype == 51) || (aero._utype == 52)) { CalculateKFStats();}
        }

        //Calculate Fuel
        double points = AeroCommon.getFuelPoints(aero._utype, aero.civilian, aero._mass) * aero.fuel_mass;
        // Fuel points are getFuelPoints for the type, civilian flag and tonnage times the fuel
        // tons; a LAM adds one more ton's worth.
        if (aero.isLAM()) { points += AeroCommon.getFuelPoints(aero._utype, aero.civilian, aero._mass); }

        //Primitive Drives have their own fuel efficiency
        aero.fuel_efficiency = 1;
        // Primitive drives on types 20 and up divide the points by era factor index 1, which is
        // stored as the fuel efficiency; all others keep efficiency 1.
        if (aero._enginetype.contains("Primitive") && (aero._utype >= 20)) {
            Double[] factors = AeroCommon.getEngineFactors(aero.tech_era, aero._utype);
            points /= factors[1];
            aero.fuel_efficiency = factors[1];
        }

        // The points are rounded by RoundToHalfUp and truncated to an integer.
        aero.fuel_points = (int)AeroCommon.RoundToHalfUp(points, aero.isFractionalaccounting());
        aero.burndays = AeroCommon.getFuelBurnDays(aero._utype, aero.civilian, aero._mass);

        //Calculate Fuel Pump Mass
        if (aero._utype < 20) {
            aero.fuel_pump_mass = 0;
        } else {
            // Fuel pumps weigh 2 percent of fuel mass, so 100 t of fuel adds 2 t of pumps; types
            // below 20 have none.
            aero.fuel_pump_mass = AeroCommon.RoundToHalfUp(aero.fuel_mass * 0.02, aero.isFractionalaccounting());
        }
    }

    //Calculates KF drive stats
    public void CalculateKFStats() {
        // Types 40 and 42 use 95 percent of tonnage for a standard drive; a primitive drive uses
        // (3 × jump distance + 5) percent, so jump distance 20 on 100,000 t gives 65 percent,
        // 65,000 t.
        switch (aero._utype) {
            case 40: case 42:
                if (aero.kf_drive_type.contains("Primitive")) {
                    aero.kf_drive_weight = (((aero.getKf_drive_jumpdistance() * 3) + 5) * 0.01) * aero._mass;
                } else {
                    aero.kf_drive_weight = (aero._mass * 0.95);
                }
                if (aero.jump_sail_type.contains("Primitive")) {
                    aero.jump_sail_mass = (AeroCommon.getJumpSailMassToEra(aero.tech_era, aero._utype, aero._mass));
                } else {
                    // A standard sail weighs 30 t plus tonnage / 7500, so 100,000 t gives about
                    // 43.3 t before rounding.
                    aero.jump_sail_mass = (30 + (aero._mass / 7500.0));
                }
                // editorrules rounds masses and integrity to nearest, otherwise both are rounded
                // up. Drive integrity is 1.2 plus drive mass / 60,000, so a 95,000 t drive gives
                // 2.78, which is 3 either way.
                if (editorrules) {
                    //Round to nice value
                    aero.kf_drive_weight = AeroCommon.round(aero.kf_drive_weight, aero.isFractionalaccounting());
                    aero.jump_sail_mass = AeroCommon.round(aero.jump_sail_mass, aero.isFractionalaccounting());
                    //Assign Structural Integrity
                    aero.kf_drive_integrity = (int)Math.round(1.2 + (aero.kf_drive_weight / 60000));
                    aero.jump_sail_integrity = (int)Math.round(1 + (aero.jump_sail_mass / 20));
                } else {
                    //Round to nice value
                    aero.kf_drive_weight = AeroCommon.ceil(aero.kf_drive_weight, aero.isFractionalaccounting());
                    aero.jump_sail_mass = AeroCommon.ceil(aero.jump_sail_mass, aero.isFractionalaccounting());
                    //Assign Structural Integrity
                    aero.kf_drive_integrity = (int)Math.ceil(1.2 + (aero.kf_drive_weight / 60000));
                    aero.jump_sail_integrity = (int)Math.ceil(1 + (aero.jump_sail_mass / 20));
                }
                break;
            // Types 50 to 52 use 45.25 percent for a standard drive, 50 percent for "Sub-Compact"
            // and the primitive formula above; the sail adds tonnage / 20,000 and drive integrity
            // is 2 plus drive mass / 25,000.
            case 50: case 51: case 52:

                //Drive
                if (aero.kf_drive_type.contains("Primitive")) {
                    aero.kf_drive_weight = (((aero.getKf_drive_jumpdistance() * 3) + 5)*0.01) * aero._mass;
                } else if (aero.kf_drive_type.contains("Sub-Compact")) {
                    aero.kf_drive_weight = (aero._mass * 0.50);
                } else {
                    aero.kf_drive_weight = (aero._mass * 0.4525);
                }

                //Sail
                if (aero.jump_sail_type.contains("Primitive")) {
                    aero.jump_sail_mass = (AeroCommon.getJumpSailMassToEra(aero.tech_era, aero._utype, aero._mass));
                } else {
                    aero.jump_sail_mass = (30 + (aero._mass / 20000.0));
                }
                if (editorrules) {
                    //Round to nice value
                    aero.kf_drive_weight = AeroCommon.round(aero.kf_drive_weight, aero.isFractionalaccounting());
                    aero.jump_sail_mass = AeroCommon.round(aero.jump_sail_mass, aero.isFractionalaccounting());
                    //Assign Structural Integrity
                    aero.kf_drive_integrity = (int)Math.round(2 + (aero.kf_drive_weight / 25000));
                    aero.jump_sail_integrity = (int)Math.round(1 + (aero.jump_sail_mass / 20));
                } else {
                    //Round to nice value
                    aero.kf_drive_weight = AeroCommon.ceil(aero.kf_drive_weight, aero.isFractionalaccounting());
                    aero.jump_sail_mass = AeroCommon.ceil(aero.jump_sail_mass, aero.isFractionalaccounting());
                    //Assign Structural Integrity
                    aero.kf_drive_integrity = (int)Math.ceil(2 + (aero.kf_drive_weight / 25000));
                    aero.jump_sail_integrity = (int)Math.ceil(1 + (aero.jump_sail_mass / 20));
                }
                break;
        }
        // A "No Sail" type zeroes sail mass and integrity after either branch.
        if (aero.jump_sail_type.contains("No Sail")) {
            aero.jump_sail_mass = 0;
            aero.jump_sail_integrity = 0;
        }
    }

    //Calculates movement for an Aero
    public void CalculateMovement() {
        String w = Integer.toString(aero.getNum_walking());
        String r = Integer.toString(aero.getNum_running());
        String j = "";

        // VSTOL equipment weighs 5 percent of tonnage, half-up rounded; CalculateEquipments later
        // lists this value.
        if (aero.isVstol()) {
            aero.vstol_mass = AeroCommon.RoundToHalfUp(aero._mass * 0.05, aero.isFractionalaccounting()); //VSTOL is 5% of mass
        } else {
            aero.vstol_mass = 0;
        }

        // If any weapon has id 368, both movement strings get "[M]", for example "5[M]" and
        // "8[M]".
        for (AeroWeapon ewpn : aero.getAeros_weapons()) {
            if (ewpn.get_mechtech_wpn_id() == 368) {
                j = "[M]";
            }
        }
        aero.set_walking(w + j);
        aero.set_running(r + j);
    }

    //Calculates heat sinks for an Aero
    public void CalculateHeatSinks() {

        // Refreshes the bonus heat sinks from the engine before they are compared below.
        aero.GetBonusHeatsinks(); //Base HS from Engine, etc.
        int totalgen = 0; //total number of installed HS
        double dissipation_factor = 1; //heat dissipated per heat sink
        double sink_ratio = 1; //mass per heat sink
        // Total weapon heat; only type 10 sizes its heat sink capacity from it.
        int cooling = aero.getErgwpnheat();

        //Double and laser heat sinks dissipate 2 heat
        if (aero.getHstype().contains("Double") || aero.getHstype().contains("Laser")) {
            dissipation_factor = 2;
            if (aero.getTechbase_heatsink() == 0) {
                dissipation_factor = 2;
            }
        }

        //Compact heat sinks weigh 1.5 tons and dissipate 1 heat
        if (aero.getHstype().contains("Compact")) {
            sink_ratio = 1.5;
            dissipation_factor = 1;
        }

        //Always as much heatsinks to handle the total heat of the weaponry
        if (aero.get_utype() == 10) {
            // Type 10 capacity is heat over dissipation, rounded up, never below the bonus sinks:
            // 23 heat with doubles needs ceil(11.5) = 12. Other types only get raised to the bonus
            // count.
            totalgen = (int)Math.ceil(((double)cooling) / dissipation_factor);
            if (totalgen < aero.getBonusheatsinks()) { totalgen = aero.getBonusheatsinks(); }
            aero.set_heatsink_capacity(totalgen);
        } else {
            if (aero.get_heatsink_capacity() < aero.getBonusheatsinks()) { aero.set_heatsink_capacity(aero.getBonusheatsinks()); }
        }

        //Total heatsink tonnage
        double tonnage = (aero.get_heatsink_capacity() - aero.getBonusheatsinks()) * sink_ratio;
        // Only sinks above the free bonus count weigh anything, and a negative result is clamped
        // to 0: 12 capacity with 10 bonus sinks weighs 2 t, or 3 t if compact.
        if (tonnage < 0) {
            tonnage = 0;
        }
        aero.set_heatsink_mass(tonnage);

        //Built-in heat sinks which cost no mass
        aero.setBuiltinheatsinks(aero.getBonusheatsinks());
        // Built-in sinks cannot exceed getMaxbuiltinheatsinks, and compact ones then count double.
        if (aero.getBuiltinheatsinks() > aero.getMaxbuiltinheatsinks()) { aero.setBuiltinheatsinks(aero.getMaxbuiltinheatsinks()); }

        //Multiply built-in heatsinks by 2 for compact ones
        if (aero.getHstype().contains("Compact")) { aero.setBuiltinheatsinks(aero.getBuiltinheatsinks() * 2); }

        //Radical Heat Sink System
        if (aero.isRadicalheatsinksystem()) {
            aero.set_radicalheatsinksystem_crits(1);
            aero.set_radicalheatsinksystem_mass(4.00);
        } else {
            aero.set_radicalheatsinksystem_crits(0);
            aero.set_radicalheatsinksystem_mass(0.0);
        }

        //IS/C handling for mixed tech
        String cc = "";
        // Mixed-tech designs tag the heat sink text with "(IS)" or "(C)" from the heat sink
        // techbase.
        if (aero.getTechbase() == 2) {
            if (aero.getTechbase_heatsink() == 0) cc = " (IS)";
            else cc = " (C)";
        }


        //Generate heat sink type display text
        if (dissipation_factor > 1) {
            // The bracketed dissipation counts built-in prototype doubles as single: capacity 12
            // with 10 built in shows floor(2 × 2) + 10 = 14, while normal doubles show 12 × 2 =
            // 24.
            if (aero.getHstype().contains("Prototype Double")) {
                totalgen = (int)Math.floor((aero.get_heatsink_capacity() - aero.getBuiltinheatsinks()) * dissipation_factor);
                totalgen += aero.getBuiltinheatsinks();
                aero.set_heatsink_type(aero.getHstype() + cc + " [" + totalgen + "]");
            } else {
                totalgen = (int)Math.floor(aero.get_heatsink_capacity() * dissipation_factor);
                aero.set_heatsink_type(aero.getHstype() + cc + " [" + totalgen + "]");
            }
        } else {
            aero.set_heatsink_type(aero.getHstype() + cc);
        }
    }

    public void CalculateStructure()
    {
        // Structure mass from AeroCommon replaces what CalculateInternalStats set, since this runs
        // later in RefreshViews.
        aero.set_structuralintegritymass(AeroCommon.getStructuralIntegrityMass(aero._utype, aero._structuralintegrity, aero._mass, aero.isFractionalaccounting()));

        // Base cockpit mass by type: 10 percent of tonnage for type 10, a fixed 3 t for 11 to 14,
        // 0.75 percent for 20, 21, 30 and 31 (half-up for the first two, rounded up for the
        // others), 0.25 percent rounded up for 40, 42 and 50 to 62, and 0.1 percent for 70.
        // Primitive engines use era factor index 2 instead.
        switch (aero._utype) {
            case 10:
                aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * 0.1, aero.isFractionalaccounting());
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                aero._cockpitmass = 3.0;
                break;
            case 20:
            case 21:
                if (aero._enginetype.contains("Primitive"))
                    aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * AeroCommon.getEngineFactors(aero.tech_era, aero._utype)[2], aero.isFractionalaccounting());
                else
                    aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * 0.0075, aero.isFractionalaccounting());
                break;
            case 30:
            case 31:
                if (aero._enginetype.contains("Primitive"))
                    aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * AeroCommon.getEngineFactors(aero.tech_era, aero._utype)[2], aero.isFractionalaccounting());
                else
                    aero._cockpitmass = AeroCommon.ceil(aero._mass * 0.0075, aero.isFractionalaccounting());
                break;
            case 40:
            case 42:
                if (aero._enginetype.contains("Primitive"))
                    aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * AeroCommon.getEngineFactors(aero.tech_era, aero._utype)[2], aero.isFractionalaccounting());
                else
                    aero._cockpitmass = AeroCommon.ceil(aero._mass * 0.0025, aero.isFractionalaccounting());
                break;
            case 50:
            case 51:
            case 52:
            case 60:
            case 61:
            case 62:
                if (aero._enginetype.contains("Primitive"))
                    aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * AeroCommon.getEngineFactors(aero.tech_era, aero._utype)[2], aero.isFractionalaccounting());
                else
                    aero._cockpitmass = AeroCommon.ceil(aero._mass * 0.0025, aero.isFractionalaccounting());
                break;
            case 70:
                aero._cockpitmass = AeroCommon.ceil(aero._mass * 0.001, aero.isFractionalaccounting());
                break;
        } //switch

        // A matched cockpit component adjusts that mass: a positive fixed mass replaces it on
        // types above 10, otherwise extra mass is added by reference id.
        AeroCommon.AeroComponent acomp = ac.getCockpitComponent(aero.getCockpittype());
        if (acomp != null)
        {
            double rrmass=0;

            if (acomp.mass>0)
            {
                if (aero._utype>10) aero._cockpitmass = acomp.mass;
            }
            else {
                double calcmass=0;
                // Type 40 bases the extra mass on tonnage minus the jump drive, which
                // CalculateEngineStats has already set in RefreshViews.
                if (aero._utype==40) calcmass = aero._mass-aero.kf_drive_weight; else calcmass = aero._mass;
                Double[] srcsfactor = AeroCommon.getSRCSMassFactor(aero._utype, aero._mass);
                // extra cockpit mass by cockpit reference id
                switch (acomp.referenceid) {
                    case 1016:
                    case 1017:
                        rrmass = calcmass * srcsfactor[0];
                        break;
                    case 1018:
                        rrmass = calcmass * srcsfactor[1];
                        break;
                    case 1019:
                        rrmass = calcmass * srcsfactor[2];
                        break;
                    // Ids 1393 to 1395 give units under 10 t a fixed 1, 1 or 3 t instead of a
                    // percentage.
                    case 1393:
                        if (aero._mass < 10) rrmass = 1.0;
                        else rrmass = calcmass * (srcsfactor[0]+srcsfactor[3]);
                        break;
                    case 1394:
                        if (aero._mass < 10) rrmass = 1.0;
                        else rrmass = calcmass * (srcsfactor[0]+0.01);
                        break;
                    case 1395:
                        if (aero._mass < 10) rrmass = 3.0;
                        else rrmass = calcmass * (srcsfactor[0]+0.03);
                        break;
                    case 1403:
                        rrmass = calcmass * (srcsfactor[1]+srcsfactor[4]);
                        break;
                    case 1404:
                        rrmass = calcmass * (srcsfactor[2]+srcsfactor[5]);
                        break;
                    case 424:
                        //3 ton
                        aero._cockpitmass += 3.0;
                        // With rrmass 0 this cockpit leaves roboticcrew false.
                        rrmass = 0;
                        break;
                }
                // Any positive extra mass marks the crew as robotic; the extra mass is rounded
                // before it is added.
                if (rrmass>0) aero.roboticcrew=true; else aero.roboticcrew=false;
                aero._cockpitmass += AeroCommon.RoundToHalfUp(rrmass, aero.isFractionalaccounting());
            }
        }

        // Cockpits take no critical slots on these units.
        aero._cockpitcrits = 0;
    }

    public void CalculateCrew()
    {
        // Crew figures come from the design and the crew type tables held by ac.
        aero.CalculateCrewsSpecs(ac);
    }

    public void AddDefaultCrew(String crewname_,boolean needrecount)
    {
        // Unknown crew names are ignored.
        AeroCommon.AeroCrewType aeroCrewType = ac.getAeroCrewType(crewname_);
        if (aeroCrewType==null) return;
        int m=-1;
        // Only the first row with the crew name is updated: its count becomes the required value
        // from getValueToCrewType and its mass count × accommodation tons, or the row is removed
        // when that value is 0.
        for (int i=0;i<aero.aeros_crews.size();i++)
        {
            if (aero.aeros_crews.get(i)._crewname.equals(aeroCrewType.crewname))
            {
                int value = aero.getValueToCrewType(aeroCrewType.crewname)[0];
                if (value>0)
                {
                    aero.setValueToCrewType(aeroCrewType.crewname,value,false);
                    aero.aeros_crews.get(i)._crewcnt=value;
                    aero.aeros_crews.get(i)._crewmass=value*aero.aeros_crews.get(i).aeroCrewAccomodation.tons;
                    m=i;
                }
                else aero.aeros_crews.remove(i);
                break;
            }
        }

        // With no existing row, one is added only when at least one crew member is required; -1 is
        // the row id for unsaved rows.
        if (m<0)
        {
            int value = aero.getValueToCrewType(aeroCrewType.crewname)[0];
            if (value>0)
            {
                AeroCommon.AeroCrewAccomodation aeroCrewAccomodation = ac.getAeroAccomodation(aeroCrewType.mechtech_wpn_id);

                aero.aeros_crews.add(new AeroCrew(-1,aero._id,value,aeroCrewType.crewname, value*aeroCrewAccomodation.tons, aeroCrewType.mechtech_wpn_id,Integer.toString(value),aeroCrewType,aeroCrewAccomodation));
            }
        }

        // needrecount runs OnCrewChange, which reads the pages and refreshes; callers batching
        // several changes pass false.
        if (needrecount) OnCrewChange();

    }

    public void AddCrew(String crewytpe_,int crewcnt,int accommodationid)
    {
        AeroCommon.AeroCrewAccomodation aeroCrewAccomodation = ac.getAeroAccomodation(accommodationid);
        AeroCommon.AeroCrewType aeroCrewType = ac.getAeroCrewType(crewytpe_);
        // The row's mass is count × accommodation tons, while its text holds the required count
        // from getValueToCrewType rather than crewcnt.
        aero.aeros_crews.add(new AeroCrew(-1, aero._id, crewcnt, crewytpe_, aeroCrewAccomodation.tons * crewcnt, aeroCrewAccomodation.mechtech_wpn_id, Integer.toString(aero.getValueToCrewType(crewytpe_)[0]), aeroCrewType,aeroCrewAccomodation));
        OnCrewChange();
    }

    public void DeleteCrewt(int idx)
    {
        // Removes by list index and then recounts.
        aero.getAeros_crews().remove(idx);
        OnCrewChange();
    }

    public void DeleteDefaultCrew(String crwname)
    {
        // Removes only the first row with that name and does not refresh, so the caller has to.
        for (int i=0;i<aero.aeros_crews.size();i++)
        {
            if (aero.aeros_crews.get(i)._crewname.equals(crwname))
            {
                aero.aeros_crews.remove(i);
                break;
            }
        }
    }

    public void CalculateArmor()
    {
        // An unknown armor type falls back to the Standard component for the same techbase.
        AeroCommon.AeroComponent amrrefvalues = ac.getArmortypeComponent(aero.get_armor_type(), aero.techbase_armor);
        if (amrrefvalues==null) amrrefvalues=ac.getArmortypeComponent("Standard", aero.techbase_armor);

        // Index 0 is armor points per ton and index 1 the armor multiplier used in every point and
        // tonnage sum below.
        Double aecparams[] = ac.getAeroArmorParams(aero._utype, aero._mass, amrrefvalues.referenceid, aero.techbase_armor);

        double armor_points_factor = aecparams[0];
        double armor_multi = aecparams[1];
        double struct_factor = aecparams[2];

        //generate location
        for (String s : AeroCommon.getArmorLocations(aero._utype))
            aero._armor_crits.put(s,0);

        // Armor type 11 overrides the multiplier below with 0.67 under type 20 and 0.66 otherwise.
        double amulti = armor_multi;

        // Every location of the type starts at zero crits; some armor types then take one crit in
        // selected locations.
        switch (amrrefvalues.referenceid)
        {
            case 1:
            case 2:
                aero._armor_crits.put("L/RW",1);
                break;
            case 3:
            case 8:
            case 10:
            case 12:
                aero._armor_crits.put("Aft",1);
                break;
            case 4:
                aero._armor_crits.put("Nose",1);
                aero._armor_crits.put("L/RW",1);
                aero._armor_crits.put("Aft",1);
                break;
            case 5:
            case 6:
            case 7:
            case 13:
                aero._armor_crits.put("L/RW",1);
                break;
            case 9:
                aero._armor_crits.put("L/RW",1);
                aero._armor_crits.put("Aft",1);
                break;
            case 11:
                if (aero._utype<20)
                    amulti = 0.67;
                else
                    amulti = 0.66;
                break;
            default:
                break;
        }

        // getCritsfromMap returns a display text and a count; an unparsable count becomes 0.
        String[] armorcrits = aero.getCritsfromMap(aero._armor_crits);
        try {
            aero.armor_crits =  Integer.parseInt(armorcrits[1]);
        } catch (Exception ex)
        {
            aero.armor_crits =  0;
        }
        aero.armorcritsstr =armorcrits[0];

        aero.set_armor_multi(amulti);

        // Index 0 is maximum points, index 1 maximum tons and index 2 free armor per location.
        Double maxarm[] = AeroCommon.getMaximumArmor(aero._utype, aero._mass, aero._structuralintegrity, aero._armor_type, aero._structuralintegritymass, aero.isFractionalaccounting());
        aero._maxarmor_tons = maxarm[1];
        aero._maxarmor_points = (int)Math.floor(maxarm[0]);

        // editorrules rounds the free armor to nearest, otherwise it is floored.
        if (editorrules)
            aero.freearmor_per_location = (int)Math.round(maxarm[2]);  //!! ROUND
        else
            aero.freearmor_per_location = (int)Math.floor(maxarm[2]);

        // Free armor covers four locations below type 40 and six from 40 up: 10 per location on a
        // type 50 unit gives 60.
        aero.freearmor = aero.freearmor_per_location*(aero._utype<40? 4 : 6);

        // Below type 20 maximum tons come from points / (16 × multiplier), so 160 points at 1.0
        // give 10 t; from type 20 up maximum points come from maximum tons × points per ton.
        if (aero._utype<20)
            aero.set_maxarmor_tons(AeroCommon.RoundToHalfUp(aero.get_maxarmor_points()/(16*aero.get_armor_multi()), aero.isFractionalaccounting()));
        else
            aero.set_maxarmor_points((int)Math.floor(AeroCommon.NormalizeResult(aero.get_maxarmor_tons() * armor_points_factor)));

        if (!aero.isFractionalaccounting())
        {
            // Available points are tonnage × 16 × multiplier, rounded to nearest with editorrules
            // or floored otherwise, and capped at the maximum: 5 t at 1.0 gives 80.
            Integer axmp;
            if (editorrules) axmp = (int)Math.round(aero.get_armor_tonnage()*16.0*aero.get_armor_multi()); //!! ROUND
                else
                axmp = (int)Math.floor(AeroCommon.NormalizeResult(aero.get_armor_tonnage() * 16.0 * aero.get_armor_multi()));

            if (axmp > aero.get_maxarmor_points())
                axmp = aero.get_maxarmor_points();

            aero.setArmor_points_available(axmp);
            // Used points leave out the free armor, and remaining is available minus used.
            int l = aero.get_afront() + aero.get_afleft() + aero.get_afright() + aero.get_arear()+aero.get_aaleft() + aero.get_aaright()-aero.freearmor;
            aero.setArmor_points_remaining(aero.getArmor_points_available() - l);
            aero.set_armor_points(l);
        }
        else
        {
            // With fractional accounting tonnage follows the points, so nothing stays unassigned.
            int l = aero.get_afront() + aero.get_afleft() + aero.get_afright() + aero.get_arear()+aero.get_aaleft() + aero.get_aaright()-aero.freearmor;
            aero.setArmor_points_remaining(0);
            aero.set_armor_points(l);
        }

    }

    /**
     * Returns the location of the last weapon with that id, or "-" when none is mounted.
     */
    public String GetLocation(int lweaponid)
    {
        String locslu = "-";
        for (AeroWeapon aerow : aero.get_Aero_weapons())
        {
            if (lweaponid == aerow.get_mechtech_wpn_id())
            {
                locslu = aerow.get_weaponloc();
            }
        }
        return locslu;
    }

    /**
     * Returns the ammo location of the last weapon with that id, or "Body" when none is mounted.
     */
    public String GetAmmoLocation(int lweaponid)
    {
        String locslu = "Body";
        for (AeroWeapon aerow : aero.get_Aero_weapons())
        {
            if (lweaponid == aerow.get_mechtech_wpn_id())
            {
                locslu = aerow.get_weaponammo_loc();
            }
        }
        return locslu;
    }


    public void CalculateWeapons()
    {
        //recalculate weaponmass
        for (AeroWeapon aweapon : aero.getAeros_weapons())
        {
            // Weapon id 415 weighs 10 percent of unit tonnage, half-up rounded, so it follows
            // tonnage changes.
            if (aweapon._mechtech_wpn_id==415)
            {
                aweapon._weaponmass = AeroCommon.RoundToHalfUp(aero._mass*0.1, aero.isFractionalaccounting());
            }
        }

        // The design then recomputes its weapon totals.
        aero.CalculateWeaponSpecs();
    }

    public void CalculateEquipments() {
        // The equipment list is rebuilt from the design's flags and counts on every call and
        // replaces the stored list at the end; masses and crits are also written back to the
        // design.
        List<AeroEquipment> ers = new ArrayList<>();

        AeroCommon.AeroComponent cc = ac.getCockpitComponent(aero.getCockpittype());
        // Without a matching cockpit component the plain "Cockpit" entry supplies the reference
        // id.
        if (cc == null)
            cc = ac.getCockpitComponent("Cockpit");

        // The cockpit row's name depends on the type; its mass and crits are those
        // CalculateStructure set.
        switch (aero._utype) {
            case 10:
                {
                    ers.add(new AeroEquipment(-2, aero._id, aero.cockpittype + " & Attitude Thrusters", aero._cockpitmass, aero._cockpitcrits, 1, cc.referenceid, 0, ""));
                }
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                {
                    ers.add(new AeroEquipment(-2, aero._id, aero.cockpittype + ", Avionics & Attitude Thrusters", aero._cockpitmass, aero._cockpitcrits, 1, cc.referenceid, 0, ""));
                }
                break;
            default:
                {
                    ers.add(new AeroEquipment(-2, aero._id, aero.cockpittype + ", Controls, Radar, Computer & Attitude Thrusters", aero._cockpitmass, aero._cockpitcrits, 1, cc.referenceid, 0, ""));
                }
                break;
        }

        // The Blue Shield's crit count is set to 4, three locations are marked with one crit each,
        // and it weighs 3 t.
        if (aero.isBlueshield()) {
            aero.blueshield_crits = 4;
            aero._blueshield_crits.clear();
            aero._blueshield_crits.put ("Nose",1);
            aero._blueshield_crits.put("L/RW" ,1);
            aero._blueshield_crits.put("Aft",1);
            aero._blueshield_mass = 3.0;
            ers.add (new AeroEquipment (-2,aero._id,"Blue Shield PFD", aero._blueshield_mass,aero.blueshield_crits,1,414,0,""));
        }
        else {
            aero._blueshield_crits.clear();
            aero.blueshield_crits = 0;
            aero._blueshield_mass = 0.0;
        }

        // Inner sphere CASE weighs 0.5 t and gets a row; clan CASE weighs nothing and gets no row.
        if (aero.isCase_eq()) {
            aero._case_eq_crits = 0;
            aero._case_eq_mass = aero.techbase_internal == 0 ? 0.5 : 0.0;
            if (aero.techbase_internal == 0)
                ers.add (new AeroEquipment (-2,aero._id,"C.A.S.E.", aero._case_eq_mass,aero._case_eq_crits,1,245,0,""));
        }
        else
            aero._case_eq_mass = 0.0;

        // CASE II weighs 1 t with id 420 for inner sphere and 0.5 t with id 421 for clan.
        if (aero.isCase_eq2()) {
            aero._case_eq2_crits = 0;
            aero._case_eq2_mass = aero.techbase_internal == 0 ? 1.0 : 0.5;
            if (aero._case_eq2_mass > 0)
                ers.add (new AeroEquipment (-2,aero._id,"CASE II", aero._case_eq2_mass,aero._case_eq2_crits,1,aero.techbase_internal == 0 ? 420 : 421,0,""));
        }
        else
            aero._case_eq2_mass = 0.0;

        // Targeting computer mass is the base mass of all weapons marked "Y" for it, times 0.25
        // for inner sphere or 0.2 for clan, rounded up: 10 t of linked weapons needs 2.5 t.
        if (aero.isTarcomp()) {
            aero._tarcomp_crits = 0;
            double totaltcs = 0.0;
            double mult = aero.getTechbase_targeting() == 0 ? 0.25 : 0.2;

            // sum the mass of the weapons linked to the targeting computer
            for (AeroWeapon w: aero.get_Aero_weapons()) {
                if (w.get_tc().contains("Y"))
                    totaltcs += w._weaponcnt * w.basemass;
            }

            if (editorrules)
                aero.set_tarcomp_mass (AeroCommon.ceil (totaltcs * mult,aero.isFractionalaccounting()));
            else
                aero.set_tarcomp_mass (AeroCommon.ceil(totaltcs * mult,aero.isFractionalaccounting()));

            String adddesc = "";
            if (aero.getTechbase() == 2)
                adddesc = aero.getTechbase_targeting() == 0 ? " (IS)" : " (C)";

            ers.add(new AeroEquipment(-2, aero._id,"Targeting Computer" + adddesc, aero._tarcomp_mass,aero._tarcomp_crits,1, aero.techbase_targeting == 0 ? 254 : 278,0,""));
        }
        else {
            aero.set_tarcomp_crits(0);
            aero.set_tarcomp_mass(0.0);
        }

        if (aero.isDroneos()) {
            aero.droneos_crits = 0;
            // Drone OS weighs 10 percent of tonnage, half-up rounded, plus 0.5 t.
            aero.droneos_mass = AeroCommon.RoundToHalfUp((double) aero._mass * 0.1, aero.isFractionalaccounting()) + 0.5;

            ers.add (new AeroEquipment (-2, aero._id,"Drone OS", aero.droneos_mass, aero.droneos_crits,1,811,0,""));

        }
        else
            aero.droneos_mass = 0.0;

        if (aero.isLAM()) {
            // LAM conversion takes 15 percent of tonnage for bimodal LAMs and 10 percent
            // otherwise, rounded up.
            if (aero._lam_type.contains("Bimodal")) {
                aero._lam_equipment_mass = AeroCommon.ceil((double)aero._mass * 0.15, aero.isFractionalaccounting());
                ers.add (new AeroEquipment (-2,aero._id,"LAM Conversion Equipment (Bimodal)",aero._lam_equipment_mass,0                                           ,1,1405,0,""));
            }
            else {
                aero._lam_equipment_mass = AeroCommon.ceil((double)aero._mass * 0.1, aero.isFractionalaccounting());
                ers.add (new AeroEquipment (-2,aero._id,"LAM Conversion Equipment",aero._lam_equipment_mass, 0,1,612,0,""));
            }

        }
        else
            aero._lam_equipment_mass = 0.0;

        if (aero.isRadicalheatsinksystem()) {
            aero._radicalheatsinksystem_crits = 1;
            aero._radicalheatsinksystem_mass = 4.0;
            ers.add (new AeroEquipment (-2,aero._id,"Radical Heat Sink",aero._radicalheatsinksystem_mass,aero._radicalheatsinksystem_crits,1,808,0,""));
        }
        else {
            aero._radicalheatsinksystem_crits = 0;
            aero._radicalheatsinksystem_mass = 0.0;
        }

        if (aero.isEnergycollectingsail()) {
            // The energy collecting sail is ceil(tonnage / 7500 + 30) plus 30 t and its integrity
            // ceil(mass / 20) + 1: 75,000 t gives 40 + 30 = 70 t and integrity 5.
            aero.energycollectingsail_mass = AeroCommon.ceil((double)aero._mass / 7500.0 + 30.0,aero.isFractionalaccounting()) + 30.0;
            aero.energycolletingsail_integrity = (int) Math.ceil (aero.energycollectingsail_mass / 20.0) + 1;
            ers.add (new AeroEquipment (-2,aero._id,"Energy Collecting Sail",aero.energycollectingsail_mass,0                                     ,1,1396,aero.energycolletingsail_integrity,"Integrity"));
        }
        else {
            aero.energycollectingsail_mass = 0.0;
            aero.energycolletingsail_integrity = 0;
        }

        if (aero.getEnergystoragebatteries_cnt() > 0) {
            // Each storage battery weighs 100,000 t.
            aero.energystoragebatteries_mass = (double) aero.energystoragebatteries_cnt * 100000.0;
            ers.add (new AeroEquipment (-2,aero._id,"Energy Storage Batteries", aero.energystoragebatteries_mass, 0, aero.energystoragebatteries_cnt,437, 0, ""));
        }
        else
            aero.energystoragebatteries_mass = 0.0;

        // Fire control, food and spare parts masses are not computed here; their current values
        // are listed, food and spare parts with their day or percent counts.
        if (aero.firecontrolcomputermass > 0) {
            ers.add (new AeroEquipment (-2,aero._id,"Fire Control Computers", aero.firecontrolcomputermass,                                    0, 1,310, 0, ""));
        }

        if (aero.foodmass > 0)
            ers.add (new AeroEquipment(-2,aero._id,"Food & Water",aero.foodmass, 0,1,-1,aero.foodsupply,"days supply"));

        if (aero.spare_parts_mass > 0) {
            ers.add (new AeroEquipment(-2,aero._id,"Spare Parts",aero.spare_parts_mass, 0,1,-1,aero.spare_parts_percent,"percent"));
        }

        // Fighters list fuel alone; larger types add the pump mass from CalculateEngineStats.
        if (aero._utype < 20)
            ers.add (new AeroEquipment(-2,aero._id,"Fuel", aero.fuel_mass, 0, 1,-1,aero.fuel_points,"Points"));
        else
            ers.add (new AeroEquipment(-2,aero._id,"Fuel & Fuel Pumps",aero.fuel_mass + aero.fuel_pump_mass, 0,1,-1,aero.fuel_points,"Points"));

        // Types 40 to 59 list a sail (a "Standard" one named "Jump Sail") and a drive; a drive
        // type without a component gets reference id -1.
        if (aero._utype >= 40 && aero._utype < 60) {
            String jumpsailname = aero.jump_sail_type;
            if (jumpsailname.contains("Standard"))
                jumpsailname = "Jump Sail";
            ers.add (new AeroEquipment (-2,aero._id,jumpsailname,aero.jump_sail_mass, 0, 1,1396,aero.jump_sail_integrity,"Integrity"));
        }

        if (aero._utype >= 40 && aero._utype < 60) {
            String kfdname = aero.kf_drive_type;
            AeroCommon.AeroComponent ccc = ac.getKFDrivetype(aero.kf_drive_type);

            int refid = ccc != null ? ccc.referenceid : -1;

            ers.add (new AeroEquipment (-2,aero._id,kfdname,aero.kf_drive_weight, 0, 1,refid,aero.kf_drive_integrity,"Integrity"));
        }

        // The lithium fusion battery weighs 1 percent of tonnage, rounded up.
        if (aero.isLithiumfusionbattery()) {
            aero.lithiumfusionbattery_mass = AeroCommon.ceil((double)aero._mass * 0.01,aero.isFractionalaccounting());
            ers.add (new AeroEquipment(-2, aero._id, "Lithium Fusion Battery",aero.lithiumfusionbattery_mass,                          0, 1,477, 0.0, ""));
        }
        else
            aero.lithiumfusionbattery_mass = 0.0;

        if (aero.isTowing_adapter()) {
            // The towing adapter weighs 10 percent of tonnage, rounded up, plus 100 t.
            aero.towing_adapter_mass = AeroCommon.ceil((double)aero._mass * 0.1,aero.isFractionalaccounting()) + 100.0;
            ers.add (new AeroEquipment(-2, aero._id, "Towing Adapter",aero.towing_adapter_mass,                          0, 1,-1, 0.0, ""));
        }
        else
            aero.towing_adapter_mass = 0.0;

        // VSTOL mass is the value CalculateMovement set, so movement must be calculated first.
        if (aero.isVstol())
            ers.add (new AeroEquipment (-2,aero._id,"VSTOL Equipment",aero.vstol_mass, 0, 1,-1,0,""));

        // dropship capacity mass is derived from the capacity
        aero._dropshipmass = (double) aero._dropshipcapacity * 1000.0;

        // Each lifeboat and each escape pod adds 7 t; a count that does not parse as an integer is
        // reset to "0" with no mass.
        aero._lifeboatsmass = 0.0;
        try {
            aero._lifeboatsmass = (double) Integer.parseInt(aero._lifeboats) * 7.0;
        }
        catch (Exception e) {
            aero._lifeboatsmass = 0.0;
            aero._lifeboats = "0";
        }

        aero._escapepodsmass = 0.0;
        try {
            aero._escapepodsmass = (double) Integer.parseInt(aero._escapepods) * 7.0;
        }
        catch (Exception e) {
            aero._escapepodsmass = 0.0;
            aero._escapepods = "0";
        }

        if (aero.isNavalc3()) {
            // Naval C3 weighs 1 percent of tonnage, half-up rounded.
            aero.navalc3_mass = AeroCommon.RoundToHalfUp((double)aero._mass * 0.01, aero.isFractionalaccounting());
            ers.add (new AeroEquipment (-2, aero._id,"Naval C3 System",aero.navalc3_mass,0,1,515,0,""));
        }
        else
            aero.navalc3_mass = 0.0;

        // ncss

        if (aero.isNcss()) {
            // Any suite type without "Small" is the 500 t large suite; the small one weighs 100 t.
            if (aero.ncss_type.contains("Small")) {
                aero.ncss_mass = 100.0;
                ers.add (new AeroEquipment (-2,aero._id,"Small Naval Comm-Scanner Suite",aero.ncss_mass,0,1,516,0, ""));
            }
            else {
                aero.ncss_mass = 500.0;
                ers.add (new AeroEquipment (-2,aero._id,"Large Naval Comm-Scanner Suite",aero.ncss_mass,0,1,517,0, ""));
            }
        }
        else
            aero.ncss_mass = 0.0;

        // pcmt

        if (aero.getPcmt() > 0) {
            // Each power collector weighs 10 t.
            aero.setPcmt_mass(aero.getPcmt() * 10);
            ers.add (new AeroEquipment(-2, aero._id, "Power Collector And Microware Transmitter", aero.pcmt_mass, 0, aero.getPcmt(), 532, aero.getPcmt(),"x5 buildings"));
        }
        else
            aero.pcmt_mass = 0.0;

        // The K-F adapter is listed only up to 100,000 t and the super jump drive only with a
        // lithium fusion battery; neither adds mass.
        if (aero.isSpace_station_kf_adapter() && aero._mass <= 100000)
            ers.add (new AeroEquipment(-2, aero._id, "Space Station K-F Adapter", 0.0, 0, 1, 983, 0.0, ""));

        if (aero.isWob_super_jump_drive() && aero.isLithiumfusionbattery())
            ers.add (new AeroEquipment(-2, aero._id, "WoB Super Jump Drive", 0.0, 0, 1, 1002, 0.0, ""));


        // atac
        
        if (aero.getAtac() > 0) {
            // ATAC mass is 2 percent of tonnage plus 150 t per drone, half-up rounded: 100,000 t
            // with 2 drones gives 2300 t. DTACS below uses 3 percent.
            aero.atac_mass = AeroCommon.RoundToHalfUp((double)aero._mass * 0.02 + (double) (aero.atac * 150), aero.isFractionalaccounting());
            ers.add(new AeroEquipment(-2, aero._id, "Autonomous Tactical Analysis Computer (ATAC)", aero.atac_mass, 0, 1, 1020, aero.atac, "SDS drones"));
        }
        else
            aero.atac_mass = 0.0;

        // dtacs

        if (aero.getDtacs() > 0) {
            aero.dtacs_mass = AeroCommon.RoundToHalfUp ((double)aero._mass * 0.03 + (double) (aero.dtacs * 150), aero.isFractionalaccounting());
            ers.add(new AeroEquipment(-2, aero._id, "Direct Tactical Analysis Control System (DTACS)", aero.dtacs_mass, 0, 1, 1021, aero.dtacs,"Caspar II drones"));
        }
        else
            aero.dtacs_mass = 0.0;

        // sds self destruct system
        if (aero.isSds_self_destruct()) {
            // Self-destruct mass is 10 percent of tonnage, rounded up and capped at 10,000 t.
            aero.sds_self_destruct_mass = AeroCommon.ceil((double) aero._mass * 0.10, aero.isFractionalaccounting());
            if (aero.sds_self_destruct_mass > 10000.0)
                aero.sds_self_destruct_mass = 10000.0;
            ers.add(new AeroEquipment(-2, aero._id, "SDS Self Destruct System", aero.sds_self_destruct_mass, 0, 1, 1022, 0.0, ""));
        }
        else
            aero.sds_self_destruct_mass = 0.0;

        // sds jammer system
        if (aero.isSds_jammer()) {
            aero.sds_jammer_mass = 30000.0; // fixed mass
            ers.add (new AeroEquipment(-2, aero._id, "SDS Jammer", aero.sds_jammer_mass, 0, 1, 1023, 0.0, ""));
        }
        else
            aero.sds_jammer_mass = 0.0;

        // set equipmentlist with updated masses and crits
        aero.setAeros_equipments(ers);

    } // CalculateEquipments

    public void CalculateGravDecks() {

        // Grav deck totals are recomputed by the design.
        aero.CalculateGravDeckSpecs();

    } // CalculateGravDecks

    public void CalculateCargoBays() {

        // Cargo bay totals are recomputed by the design with the component tables in ac.
        aero.CalculateCargoBaySpecs(ac);

    } // CalculateCargoBays

    /**
     * Refreshes without forcing a battle value and cost run for types from 30 up.
     */
    public void RefreshViews() { RefreshViews(false); }
	
	// Core Function for refreshing GUI
	// ForBV true : start the BV/cost calculation regardless of the unit type
	public void RefreshViews(boolean ForBV) {
		// ts_s4 marks the start for the total; the other marks time single steps.
		Long ts_s1 = System.currentTimeMillis(), ts_s2, ts_s3, ts_s4;
		ts_changespinners = ts_battletechwriteback = ts_changemovement = ts_setcontrolvisibility = ts_calculateinternalstats = ts_calculateenginestats =
				ts_calculatemovement = ts_calculateheatsinks = ts_calculatearmor = ts_calculatestructure = ts_calculatetarcomp =
						ts_calculateweapons = ts_calculatefactors1 = ts_calculatefactors2 = ts_calculateusedtons = ts_criticalrefreshdetail =
								ts_criticalcheckdroptargets = ts_battletechchangearmormass = ts_battletechrefreshdetail = ts_printsummaries =
										ts_recalcbv = ts_all = ts_ascard = 0L;
		ts_s4 = System.currentTimeMillis();
		// Factors are computed once before the pages are read so the pages see current derived
		// values.
		aero.CalculateFactors();
		ts_calculatefactors1 = System.currentTimeMillis() - ts_s1;

		ts_s3 = System.currentTimeMillis();

		// With loadcomplete set, ChangeSpinners, WriteBack and ChangeMovement run on the details
		// page while loadcomplete is cleared, so handlers fired by rewritten widgets skip
		// follow-up work; it is set again afterwards.
		if(loadcomplete == true) {
			loadcomplete = false;
			if(battletechfragment != null) {
				ts_s2 = System.currentTimeMillis();
				battletechfragment.ChangeSpinners();
				ts_changespinners = System.currentTimeMillis() - ts_s2;
				ts_s2 = System.currentTimeMillis();
				battletechfragment.WriteBack();
				ts_battletechwriteback = System.currentTimeMillis() - ts_s2;
				ts_s2 = System.currentTimeMillis();
				battletechfragment.ChangeMovement();
				ts_changemovement = System.currentTimeMillis() - ts_s2;
				ts_s3 = System.currentTimeMillis();
			}
			loadcomplete = true;
		}
		// Runs on every refresh, so battletechfragment must already exist.
		battletechfragment.SetControlVisibility();

		ts_setcontrolvisibility = System.currentTimeMillis() - ts_s3;

		ts_s2 = System.currentTimeMillis();
		// Order matters: engine stats set the drive mass that CalculateStructure uses for cockpit
		// mass, and movement sets the VSTOL mass CalculateEquipments lists.
		CalculateInternalStats();
		ts_calculateinternalstats = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateEngineStats();
		ts_calculateenginestats = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateMovement();
		ts_calculatemovement = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateHeatSinks();
		ts_calculateheatsinks = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateStructure();
		ts_calculatestructure = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		CalculateArmor();
		ts_calculatearmor = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		// Weapons, equipment, grav decks, cargo bays and crew are timed together as one step.
		CalculateWeapons();
		CalculateEquipments();
		CalculateGravDecks();
		CalculateCargoBays();
		CalculateCrew();
		ts_calculateweapons = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();

		// Factors are recomputed after all components, and used tonnage is then totalled from
		// them.
		aero.CalculateFactors();
		ts_calculatefactors2 = System.currentTimeMillis() - ts_s2;
		ts_s2 = System.currentTimeMillis();
		aero.CalculateUsedTons();
		ts_calculateusedtons = System.currentTimeMillis() - ts_s2;
		ts_s3 = System.currentTimeMillis();


		// Only with loadcomplete set are results pushed to the pages; otherwise this method only
		// recalculates the design.
		if(loadcomplete == true) {
			loadcomplete = false;
			if(battletechfragment != null) {
				battletechfragment.ChangeArmorMass();
				ts_battletechchangearmormass = System.currentTimeMillis() - ts_s3;
				ts_s2 = System.currentTimeMillis();
				battletechfragment.RefreshDetail(true, true);
				ts_battletechrefreshdetail = System.currentTimeMillis() - ts_s2;
				ts_s3 = System.currentTimeMillis();
			}
			if(weaponsfragment != null) {
				weaponsfragment.RefreshDetail(true, true);
				ts_battletechrefreshdetail = System.currentTimeMillis() - ts_s3;
				ts_s3 = System.currentTimeMillis();
			}

			// A background battle value and cost run starts for types below 30 or when ForBV is
			// true, and only if none is running.
			if(aero._utype < 30 || ForBV == true) {
				if(calcinprogress == false) new StartBVCostCalcTask(this).execute();
				ts_recalcbv = System.currentTimeMillis() - ts_s3;
			}
			detailfragment.PrintSummaries();
			battletechfragment.PrintSummaries();
			weaponsfragment.PrintSummaries();
			ts_printsummaries = System.currentTimeMillis() - ts_s3;
			ts_s3 = System.currentTimeMillis();

			// loadcomplete is restored before the overview's card is redrawn.
			loadcomplete = true;
			if(detailfragment != null) {
				ts_s2 = System.currentTimeMillis();
				detailfragment.RefreshASCard();
				ts_ascard = System.currentTimeMillis() - ts_s2;
			}
		}
		ts_all = System.currentTimeMillis() - ts_s4;
	}
	
	
	
	public void CalcBVTask() {
		// Starts a background battle value and cost run without checking calcinprogress.
		new StartBVCostCalcTask(this).execute();
	}
	
	public void ReCalcBV(boolean ForceRecalc) {
		// Runs in the calling thread when on-the-fly recalculation is on or ForceRecalc is true;
		// the three BV2 fields share one result, as do the three BV1 fields.
		if(recalcbvonthefly == true || ForceRecalc == true) {
			this.bvcalctxt = "";
			MechCommon.BVResult res1 = ac.calcBV2(db, aero);
			aero.set_bv2(res1.bv);
			aero.set_bv2_hm(res1.bv);
			aero.set_bv2_mf(res1.bv);
			this.bvcalctxt = this.bvcalctxt + res1.txt + "<hr/>";
			MechCommon.BVResult res2 = ac.calcBV1(db, aero);
			aero.set_bv(res2.bv);
			aero.set_bv1_w_c3(res2.bv_c3);
			aero.set_bv1_hm(res2.bv);
			aero.set_bv1_mf(res2.bv);
			this.bvcalctxt = this.bvcalctxt + res2.txt;
			costcalctxt = "";
			// The cost result also sets the availability year, parsed from its introduction text.
			AeroCommon.CostResult res = ac.CalculateCost(aero, this);
			aero.setAvailable_from(Integer.parseInt(res.introduction));
			aero.set_cost(res.cost.doubleValue());
			costcalctxt = this.costcalctxt + res.txt;
		}
	}
	
	
	public boolean isEventBlocked() {
		// True until both the overview and details pages have built their root views; the armament
		// page is not checked.
		return (detailfragment == null || battletechfragment == null || detailfragment.myrootview == null || battletechfragment.myrootview == null);
	}

	public boolean OnTechChange(int tech_overide) {
		if(isEventBlocked() == true) return false;
		
		// error prevention
		if(tech_overide > 0 && aero._utype == 13) {
			// A LAM, type 13, refuses any tech override: the tech spinner is reset to the text
			// before the first "/" of the current tech string.
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.tech), aero.get_tech().substring(0, aero.get_tech().indexOf("/")).trim());
			MFCommon.ShowDialog("LAM can only be constructed with IS Tech", "Error", this);
			return false;
		}

		SaveData();
		// Override value 1 turns CASE on.
		if(tech_overide == 1) aero.setCase_eq(true);

		// During loading only the read-back values change; afterwards all weapons are removed,
		// every page reloads its choices and armor is recalculated.
		if(loadcomplete) {
			DeleteAllWeapons(false);
			detailfragment.ChangeSpinners();
			battletechfragment.ChangeSpinners();
			weaponsfragment.ChangeSpinners();
			weaponsfragment.RefreshWeaponTable();
			OnArmorTypeChange(aero.get_armor_type());
			RefreshViews();
		}
		return true;
	}

	public boolean OnTechComponentChange(int tech_overide, String component) {
		if(isEventBlocked() == true) return false;

		// error prevention
		if(tech_overide > 0 && aero._utype == 13) {
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.tech), aero.get_tech().substring(0, aero.get_tech().indexOf("/")).trim());
			MFCommon.ShowDialog("LAM can only be constructed with IS Tech", "Error", this);
			return false;
		}

		SaveData();
		// Only an internal techbase change with override 1 turns CASE on, and only a targeting
		// change removes all weapons.
		if(tech_overide == 1 && component.equals("internal")) aero.setCase_eq(true);

		if(loadcomplete) {
			if(component.equals("targeting")) DeleteAllWeapons(false);
			detailfragment.ChangeSpinners();
			battletechfragment.ChangeSpinners();
			weaponsfragment.ChangeSpinners();
			weaponsfragment.RefreshWeaponTable();
			OnArmorTypeChange(aero.get_armor_type());
			RefreshViews();
		}
		return true;
	}

	public void OnEraChange(String newera) {
		if(isEventBlocked() == true) return;
		
		// Non-numeric eras are ignored; only years below 2500 on types 21 to 69 cause a read and
		// refresh.
		int selectedyear = 0;
		try {
			selectedyear=Integer.parseInt(newera);
		} catch(Exception ex) {
			return;
		}
		
		if(selectedyear<2500) {
			if(aero._utype>20 && aero._utype<70) {
				SaveData();
				if(loadcomplete) { 
					detailfragment.ConfigChange();
					battletechfragment.ChangeConfig();
					RefreshViews();
				}
			}
		}
	}


	public void OnConfigChange(String newconfig, int oldmass) {
		if(isEventBlocked() == true) return;

		// The old vessel type name restores the spinner when a LAM is refused.
		String oldvt=aero.get_vesseltype();
		AeroCommon.AeroConfig selectedConfig = null;

		// error prevention
		if(loadcomplete && newconfig.contains("LAM") && aero.getTechbase()!=0) {
			// A LAM needs techbase 0, so the vessel type spinner goes back to the old name.
			SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.vesseltype), oldvt);
			MFCommon.ShowDialog("Land-Air Mechs are constructed only with IS tech", "Error", this);
			return;
		}
		
		int get_mass=aero.get_mass();
		int old_config_id=aero.get_utype();

		// The new configuration is looked up only after loading; SaveData below then writes the
		// new type into the design.
		if(loadcomplete) selectedConfig =  ac.getAeroConfig(newconfig);

		SaveData();
		
		aero.configcode = ac.getConfigCodeToUtype(aero._utype);

		if(selectedConfig!=null) aero.aeroconfig = selectedConfig;

		// Because && binds tighter than ||, a type 13 design is cleared on every call, and other
		// types only when a configuration was found and the type changed.
		if(selectedConfig!=null && Math.abs(old_config_id-aero._utype)>0 || aero._utype==13) { // only on change !
			CleanSlate();
		}
		
		// Index 1 of the tonnage range decides superheavy here.
		if(aero.get_mass()>ac.getMaxTonnageToConfig(aero.get_vesseltype())[1]) {
			aero.superheavy=true;
		} else {
			aero.superheavy=false;
		}

		// A tonnage outside the configuration's standard range is reset to its default, which then
		// triggers OnMassChange at the end.
		if(aero._mass<aero.aeroconfig.stdminmass || aero._mass>aero.aeroconfig.stdmaxmass) {
			aero.set_mass(aero.aeroconfig.defaultmass);
		}
		
		detailfragment.ConfigChange();
		battletechfragment.ChangeConfig();
		weaponsfragment.ChangeConfig();

		OnArmorTypeChange(aero.get_armor_type());
		RefreshViews();
		battletechfragment.ChangeHeatsinks();

		if(aero.get_mass()!=get_mass) OnMassChange();
	}
	
	public void OnRulesChange(int rules_newlevel) {
		if(isEventBlocked() == true) return;
		
		// The old rules level decides below whether components are cleared.
		int rules_oldlevel = aero.getRuleslevel();

		AeroCommon.AeroConfig old_config = aero.getAeroconfig();

		SaveData();
		
		detailfragment.RulesChange();

		int tps = aero.get_utype();
		String tps_name=aero.get_vesseltype();
		AeroCommon.AeroConfig selectedConfig=aero.getAeroconfig();

		// When the new level is below the current configuration's level, the allowed configuration
		// with the closest id wins, the first on ties: from id 42 with 40 and 50 allowed, 40 is
		// chosen.
		if(old_config.rules_level>rules_newlevel) {
			// best fit finder
			int bestfit = 100;

			for(AeroCommon.AeroConfig n : ac.getAeroConfigObjects(rules_newlevel)) {
				int fit=Math.abs(n.id-old_config.id);
				if(fit<bestfit) {
					bestfit=fit;
					tps=n.id;
					tps_name=n.name;
					selectedConfig=n;
				}
			}
		}

		mfc.SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.vesseltype), tps_name);
		aero.set_utype(tps);
		aero.setAeroconfig(selectedConfig);

		// Components are cleared only when the rules level went down after loading.
		if(aero.getRuleslevel()<rules_oldlevel && loadcomplete) {
			CleanSlate();
		}

		battletechfragment.ChangeSpinners();
		weaponsfragment.ChangeSpinners();
		weaponsfragment.RefreshWeaponTable();
		RefreshViews();
	}
	
	public void OnFractionalAccountingChange() {
		if(isEventBlocked() == true) return;
		double tmp_tonnage;

		// The current tonnage is remembered before the pages are read.
		tmp_tonnage = aero.get_armor_tonnage();

		SaveData();
		// Turning fractional accounting on derives tonnage from assigned points: 90 points at
		// multiplier 1 give 90 / 16 = 5.625 t before rounding. Turning it off rounds the kept
		// tonnage.
		if(aero.isFractionalaccounting()) {
			double armor_points = aero.get_armor_points();
			tmp_tonnage = AeroCommon.RoundToHalfUp(armor_points / (16 * aero.get_armor_multi()), aero.isFractionalaccounting());
			aero.set_armor_tonnage(tmp_tonnage);
		} else {
			aero.set_armor_tonnage(AeroCommon.RoundToHalfUp(tmp_tonnage, false));
		}

		// All weapons, cargo bays and grav decks are removed, so they must be added again under
		// the new accounting.
		DeleteAllWeapons(false);
		DeleteAllCargobays(false);
		DeleteAllGravdecks(false);

		detailfragment.ConfigChange();
		battletechfragment.OnFractionalAccountingChange();
		weaponsfragment.OnFractionalAccountingChange();
		RefreshViews();
	}

	public void OnMassChange() {
		if(isEventBlocked() == true) return;

		SaveData();

		// Index 0 of the tonnage range decides superheavy here.
		if(aero.get_mass()>ac.getMaxTonnageToConfig(aero.get_vesseltype())[0]) {
			aero.superheavy=true;
		} else {
			aero.superheavy=false;
		}

		// The details page's automatic crew and food steps run for the new tonnage; types from 30
		// up also redistribute armor afterwards.
		battletechfragment.GetAutomaticCrewManagement();
		battletechfragment.GetAutomaticFoodManagement();
		RefreshViews();
		if(aero._utype>=30) OnArmorMassChange(aero.get_armor_tonnage());
	}

	public void OnWalkingChange(int newbumode) {
		if(isEventBlocked() == true) return;
		
		SaveData();
		// Armor mass and heat sinks are re-read on the details page before the refresh.
		battletechfragment.ChangeArmorMass();
		battletechfragment.ChangeHeatsinks();
		RefreshViews();
	}

	public void OnSIChange(int newsi) {
		if(isEventBlocked() == true) return;
		
		SaveData();
		battletechfragment.ChangeArmorMass();
		RefreshViews();
		// If the new structure leaves remaining armor negative, armor is redistributed and the
		// details page redrawn.
		if(aero.getArmor_points_remaining() < 0) {
			AutoDistributeArmor();
			battletechfragment.RefreshDetail(true, false);
		}
	}

	public void OnMovementComponentChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		battletechfragment.ChangeMovement();
		RefreshViews();
	}

	public void OnEngineChange(String oldengine) {
		if(isEventBlocked() == true) return;
		SaveData();
		// Movement, drive and engine figures are refreshed before heat sinks so the new bonus sink
		// count applies.
		battletechfragment.ChangeMovement();
		battletechfragment.ChangeKFDrive();
		CalculateEngineStats();
		battletechfragment.ChangeHeatsinks();
		RefreshViews();
	}

	public void OnEngineComponentChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}

	/**
	 * Like the handlers that follow it, only reads the pages and refreshes.
	 */
	public void OnComponentChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}
	
	public void OnHeatSinkTypeChange(String oldhs) {
		if(isEventBlocked() == true) return;
		
		SaveData();
		RefreshViews();
	}

	public void OnHeatComponentChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		battletechfragment.ChangeHeatsinks();
		RefreshViews();
	}

	public void OnFuelChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}

	public void OnCockpitTypeChanged(String oldct) {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}

	public void OnCrewChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}

	public void OnGravdeckChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}

	public void OnCargoBayChange() {
		if(isEventBlocked() == true) return;

		SaveData();
		RefreshViews();
	}
	
	public void OnFoodChange() {
		if(isEventBlocked() == true) return;
		
		SaveData();
		RefreshViews();
	}

	public void OnArmorTypeChange(String oldat) {
		if(isEventBlocked() == true) return;

		// Fractional accounting recomputes from the points, passing "afront" as caller; otherwise
		// armor is recalculated from tonnage and redistributed.
		if(aero.isFractionalaccounting()) {
			OnArmorPointsChange("afront");
		} else {
			OnArmorMassChange(0);
		}
	}

	public void AutoDistributeArmor() {
		// The budget is the available points, capped at the maximum.
		int tmp_arm_max = aero.getArmor_points_available();
		
		if(tmp_arm_max > aero.get_maxarmor_points()) tmp_arm_max = aero.get_maxarmor_points();
		
		int tmp_afront = 0, tmp_afleft = 0, tmp_afright = 0, tmp_aaleft = 0, tmp_aaright = 0, tmp_arear = 0;
		
		// Types 10 to 14, 20, 21, 30 and 31 split four ways: 25 percent on each wing, 17 percent
		// aft and the rest on the nose, so 100 points give 25, 25, 17 and 33.
		switch (aero._utype) {
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				tmp_afleft = (int) Math.floor(0.25 * tmp_arm_max);
				tmp_afright = (int) Math.floor(0.25 * tmp_arm_max);
				tmp_arear = (int) Math.floor(0.17 * tmp_arm_max);
				tmp_afront = tmp_arm_max - tmp_arear - tmp_afleft - tmp_afright;
				break;
			case 20:
			case 21:
			case 30:
			case 31:
				tmp_afleft = (int) Math.floor(0.25 * tmp_arm_max);
				tmp_afright = (int) Math.floor(0.25 * tmp_arm_max);
				tmp_arear = (int) Math.floor(0.17 * tmp_arm_max);
				tmp_afront = tmp_arm_max - tmp_arear - tmp_afleft - tmp_afright;
				break;
			// Types 40, 42, 60 to 62 and 70 have empty cases and fall through to the split below,
			// so 100 points give 16 on each of five locations and 20 on the front.
			case 40:
			case 42:
			case 70:
			case 60:
			case 61:
			case 62:

			case 50:
			case 51:
			case 52:
				// six locations, 16% each on the sides and rear, the rest on the front
				tmp_afleft = (int) Math.floor(0.16 * tmp_arm_max);
				tmp_afright = (int) Math.floor(0.16 * tmp_arm_max);
				tmp_arear = (int) Math.floor(0.16 * tmp_arm_max);
				tmp_aaleft = (int) Math.floor(0.16 * tmp_arm_max);
				tmp_aaright = (int) Math.floor(0.16 * tmp_arm_max);
				tmp_afront = tmp_arm_max - tmp_arear - tmp_afleft - tmp_afright - tmp_aaleft - tmp_aaright;
				break;
		}
		
		int sumarmor = tmp_afleft + tmp_afright + tmp_afront + tmp_arear + tmp_aaleft + tmp_aaright;
		// Any available points above the cap are added to the front.
		int rest = aero.getArmor_points_available() - sumarmor;
		if(rest > 0) tmp_afront = tmp_afront + rest;

		// armor distribution plus free armor
		aero.set_afleft(aero.freearmor_per_location + tmp_afleft);
		aero.set_afright(aero.freearmor_per_location + tmp_afright);
		aero.set_afront(aero.freearmor_per_location + tmp_afront);
		aero.set_arear(aero.freearmor_per_location + tmp_arear);
		// Below type 40 the two aft side locations get no armor at all.
		if(aero._utype < 40) {
			// no aaleft / aaright armor below unit type 40
			aero.set_aaleft(0);
			aero.set_aaright(0);
		} else {
			aero.set_aaleft(aero.freearmor_per_location + tmp_aaleft);
			aero.set_aaright(aero.freearmor_per_location + tmp_aaright);
		}

		sumarmor = tmp_afleft + tmp_afright + tmp_afront + tmp_arear + tmp_aaleft + tmp_aaright;

		if(rest >= (8 * aero.get_armor_multi())) {
			// when you have a rest more than 8 * armor multiplier you can have a full new armor tonnage
			// DISPLAYED ARMOR
			double rounded_tonnage = sumarmor / (16 * aero.get_armor_multi());
			rounded_tonnage = AeroCommon.RoundToHalfUp(rounded_tonnage, aero.isFractionalaccounting());
			// floor = house - integer casting can be different on listener and ui
			int max_armor = (editorrules == true ? (int) Math.round(16 * rounded_tonnage * aero.get_armor_multi()) : (int) Math.floor(16 * rounded_tonnage * aero.get_armor_multi()));
			aero.set_armor_tonnage(rounded_tonnage);
			aero.setArmor_points_available(max_armor);
			// The new leftover is what remains after the rederived tonnage.
			rest = aero.getArmor_points_available() - sumarmor;
		}
		
		// Remaining and assigned points are stored for the status checks; a negative remaining is
		// reported as an armor problem.
		aero.setArmor_points_remaining(rest);
		aero.set_armor_points(sumarmor);
	}
	
	public void OnArmorMassChange(double suggestedarmortonnage) {
		if(isEventBlocked() == true) return;
		
		SaveData();
        // Tonnage stays as entered; armor points are then spread by AutoDistributeArmor.
        CalculateArmor();
		AutoDistributeArmor();
		RefreshViews();
	}
	
	public void OnArmorPointsChange(String caller) {
		if(isEventBlocked() == true) return;

		// remember original values
		int old_afront = aero._afront, old_afleft = aero._afleft, old_afright = aero._afright, old_aarear = aero._aaleft, old_aaright = aero._aaright, old_arear = aero._arear;
		
		double rounded_tonnage;
		int max_armor;

		// The six location values were captured before the pages are read, so an edit beyond the
		// maximum can be undone.
		SaveData();
		CalculateArmor();
		
		int sumarmor = aero.get_afront() + aero.get_afleft() + aero.get_afright() + aero.get_arear() + aero.get_aaleft() + aero.get_aaright() - aero.freearmor;
		
		// A total over the maximum restores all six locations and recounts from them.
		if(sumarmor > aero.get_maxarmor_points()) {
			aero.set_afront(old_afront);
			aero.set_afleft(old_afleft);
			aero.set_afright(old_afright);
			aero.set_aaleft(old_aarear);
			aero.set_aaright(old_aaright);
			aero.set_arear(old_arear);
			sumarmor = old_afront + old_afleft + old_afright + old_aarear + old_aaright + old_arear - aero.freearmor;
		}

		// Tonnage is derived from the assigned points and rounded, and the available points
		// recomputed from it and capped at the maximum.
		rounded_tonnage = sumarmor / (16 * aero.get_armor_multi());
		rounded_tonnage = AeroCommon.RoundToHalfUp(rounded_tonnage, aero.isFractionalaccounting());
		// floor = house - integer casting can be different on listener and ui
		max_armor = (int) (editorrules ? Math.floor(16 * rounded_tonnage * aero.get_armor_multi()) : Math.floor(16 * rounded_tonnage * aero.get_armor_multi()));
		if(max_armor > aero.get_maxarmor_points()) max_armor = aero.get_maxarmor_points(); // there is caps, if the compact/fractional will be different
		aero.set_armor_tonnage(rounded_tonnage);
		aero.setArmor_points_available(max_armor);
		int rest = aero.getArmor_points_available() - sumarmor;
		aero.setArmor_points_remaining(rest);
		aero.set_armor_points(sumarmor);
		
		RefreshViews();
	}

	public void OnEquipmentChange() {
		if(isEventBlocked() == true) return;

		SaveData();

		RefreshViews();
	}

    public void OnTarcompChange() {
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        // The targeting computer flag is written back with the value the pages set.
        if (!aero.isTarcomp()) {
            aero.setTarcomp(false);
        } else {
            aero.setTarcomp(true);
        }
        RefreshViews();

    }
    public void OnFCSChange(String when) {
        if(isEventBlocked())
            return;
        String oldLRMFCS = aero.getLrmfcstype();
        String oldMMLFCS = aero.getMmlfcstype();
        String oldSRMFCS = aero.getSrmfcstype();
        String oldMRMFCS = aero.getMrmfcstype();
        SaveData();
        // Without editorrules, changing the LRM, SRM or MML fire control copies it to the other
        // two; MRM stays independent.
        if(!editorrules) {
            switch (when) {
                case "LRM":
                    aero.setSrmfcstype(aero.getLrmfcstype());
                    aero.setMmlfcstype(aero.getLrmfcstype());
                    break;
                case "SRM":
                    aero.setLrmfcstype(aero.getSrmfcstype());
                    aero.setMmlfcstype(aero.getSrmfcstype());
                    break;
                case "MML":
                    aero.setSrmfcstype(aero.getMmlfcstype());
                    aero.setLrmfcstype(aero.getMmlfcstype());
                    break;

            }
        }
        // Weapons whose family's fire control changed are renamed and reweighed before the
        // refresh.
        SwapWeaponsToArtemis(oldLRMFCS, oldMMLFCS, oldSRMFCS, oldMRMFCS);
        RefreshViews();
        weaponsfragment.RefreshWeaponTable();

    }

    public void SaveData()
    {
        // Does nothing until the pages exist; otherwise pulls overview, details and armament
        // values in that order and recomputes factors.
        if(isEventBlocked())
            return;
        detailfragment.WriteBack();
        battletechfragment.WriteBack();
        weaponsfragment.WriteBack();
        aero.CalculateFactors();
    }


    public void AddGravDeck(int count, int diameter)
    {
        // getGravDeckMass gives two values for the diameter and count, and the row name is the
        // diameter in meters.
        Integer[] data=AeroCommon.getGravDeckMass(diameter,count);
        aero.aeros_gravdecks.add(new AeroGravdeck(-2,aero._id,Integer.toString(diameter)+"-meter diameter",data[1],count,data[0],diameter));


        CalculateGravDecks();
        RefreshViews();
    }
    public void DeleteGravDeck(int id)
    {
        // Removes by list index.
        aero.getAeros_gravdecks().remove(id);
        RefreshViews();
    }

    public void AddCargoBay(String bay, double weight, boolean turnoff, int doors,int index)
    {

        // Bay names without a component add nothing.
        AeroCommon.AeroComponent cargo=ac.getCargoBayComponent(bay);
        if(cargo==null)
            return;

        if(cargo.referenceid==982) // Docking collar
        {
            // Docking collars are limited to the smaller of the location count and one per started
            // 100,000 t: 250,000 t with six locations allows 3. Here weight is the number of
            // collars.
            int max = AeroCommon.getArmorLocations(aero._utype).size();
            if ((int) Math.ceil(aero._mass / 100000d) <= max)
                max = (int) Math.ceil(aero._mass / 100000d);
            if (aero.dropshuttle_bays + weight > max) {
                String temp="";
                    temp = "Cannot mount more dropshuttle bays than " + Integer.toString(max);
                MFCommon.ShowDialog(temp, "error", MFAeroEditor.this);

                return;
            }

            // The collar count is added to dropshuttle_bays before the row is built.
            aero.dropshuttle_bays += (int) Math.floor(weight);
        }

        // A new bay gets the next free number; an existing bay keeps its number and gets no doors
        int internalIndex=0;
        if(index==-1) {
            for (AeroCargoBay ca : aero.aeros_cargobays) {
                if (ca._cargobay > internalIndex)
                    internalIndex = ca._cargobay;
            }
            internalIndex=internalIndex+1;
        }
        else
        {
            internalIndex=index;
            doors=0;
        }

        // Row type 1 with turnoff stores the entered mass directly; row type 0 also records the
        // entered count, and its mass comes from getCargoBayMass.
        int rowtype=AeroCommon.getCargoBayRowtype(bay);
        double cargoMass=0;
        int cargoCount=0;
        if(turnoff && rowtype==1)
        {
            cargoMass= AeroCommon.RoundToHalfUp(weight,aero.isFractionalaccounting());
        }else
        {
            if(rowtype==0)
                cargoCount= (int) Math.floor(weight);

            cargoMass=AeroCommon.getCargoBayMass(cargo,weight,aero.isFractionalaccounting());
        }

        String weaponName=cargo.name;
        Mechtech_wpn temp=DatabaseHandler.getWeaponById(cargo.referenceid);
        // A row is added only when the bay's reference id is in the weapon table, whose costs,
        // ratings and crit values it copies.
        if(temp!=null) {
            aero.aeros_cargobays.add(new AeroCargoBay(-2, aero._id, weaponName, cargoMass, 1,cargo.referenceid, internalIndex, cargoCount, Integer.toString(doors),temp._mechtech_eq_id, temp._eq_cost, temp._ammo_cost, temp._bv, temp._bv1, temp._ammo_bv, temp._ammo_bv1, temp._tech_rating, temp._latest_intro, temp._crit_f, temp._crit_sc, temp._crit_ds, temp._crit_js, temp._crit_ws, temp._crit_ss, temp._crit_ms));
        }
        CalculateCargoBays();
        if(cargo.referenceid==982) // Docking collar
        {
            // Docking collars change the docking hardpoints on the details page.
            battletechfragment.ChangeDockingHardpoints();
        }

        RefreshViews();

    }
    public void ReNumberCargoBays()
    {


        // Bays are sorted by number and renumbered from 1 without gaps, keeping rows of one bay
        // together: 2, 2, 5, 7 become 1, 1, 2, 3.
        Collections.sort(aero.aeros_cargobays, new Comparator<AeroCargoBay>() {
            @Override
            public int compare(AeroCargoBay lhs, AeroCargoBay rhs) {
                return lhs._cargobay - rhs._cargobay;
            }
        });
        int number=0;
        int term=-1;
        for(AeroCargoBay cb:aero.aeros_cargobays)
        {
            if(term!=cb._cargobay)
            {
                number++;
                term=cb._cargobay;
            }
            cb.set_cargobay(number);

        }

    }
    public void DeleteCargobay(int index)
    {

        // The bay's doors are subtracted before its row is removed, then the remaining bays are
        // renumbered.
        aero.doors=aero.doors-aero.aeros_cargobays.get(index).cargodoors;
        aero.getAeros_cargobays().remove(index);
        ReNumberCargoBays();

        RefreshViews();
        battletechfragment.ChangeDockingHardpoints();
    }
    public String[] getAV(double srv,double mrv,double lrv,double erv)
    {
        // Each attack value is rounded; from type 30 up it shows a tenth as capital value with
        // standard in brackets, so 254 shows "25(254)".
        String ssrv=Integer.toString((int) Math.round(srv));
        String smrv=Integer.toString((int) Math.round(mrv));
        String slrv=Integer.toString((int) Math.round(lrv));
        String serv=Integer.toString((int) Math.round(erv));
        if(aero._utype>=30)
        {
            ssrv=Integer.toString((int) Math.round(srv/10d))+"("+Integer.toString((int) Math.round(srv))+")";
            smrv=Integer.toString((int) Math.round(mrv/10d))+"("+Integer.toString((int) Math.round(mrv))+")";
            slrv=Integer.toString((int) Math.round(lrv/10d))+"("+Integer.toString((int) Math.round(lrv))+")";
            serv=Integer.toString((int) Math.round(erv/10d))+"("+Integer.toString((int) Math.round(erv))+")";
        }
        return new String[] { ssrv, smrv, slrv, serv};

    }
    public AeroWeapon AddWeapon(int weaponcount ,String location,Mechtech_wpn w,int ammo, int editid,String ar10ammo,int weaponbay, boolean fromLoadMechFile,double customweight)
    {
        // The pages are read first so the checks below see current values.
        SaveData();
        Mechtech_wpn baseweapon=w;
        String tbprefix="";
        // Mixed-tech designs tag the weapon name with its techbase.
        if(aero.getTechbase()==2)
        {
            if (w._usedby==0)
                tbprefix=" (IS)";
            if (w._usedby==1)
                tbprefix=" (C)";

        }
        // Missile launchers take the matching fire control version: LRM and LR torpedoes except
        // ELRM, Streak and MML, then SRM families, then MML, then MRM. The LRM test reads the
        // original weapon; later tests read the one already substituted.
        if(aero.getLrmfcstype().contains("None")==false) {
            if ((w.get_wpn_hmpname().contains("LRM") || w.get_wpn_hmpname().contains("LR Torpedo") || w.get_wpn_hmpname().contains("LRT")) && w.get_wpn_hmpname().contains("ELRM") == false && w.get_wpn_hmpname().contains("Streak") == false&& w.get_wpn_hmpname().contains("MML") == false) {
                baseweapon = GetWeaponwithArtemis(baseweapon, aero.getLrmfcstype());
            }
        }
        if(aero.getSrmfcstype().contains("None")==false){
            if ((baseweapon.get_wpn_hmpname().contains("SRM") || baseweapon.get_wpn_hmpname().contains("SR Torpedo") || baseweapon.get_wpn_hmpname().contains("SRT")) && baseweapon.get_wpn_hmpname().contains("Streak") == false && baseweapon.get_wpn_hmpname().contains("MML") == false) {
                baseweapon = GetWeaponwithArtemis(baseweapon, aero.getSrmfcstype());
            }
        }
        if(aero.getMmlfcstype().contains("None")==false){
            if (( baseweapon.get_wpn_hmpname().contains("MML")) ) {
                baseweapon = GetWeaponwithArtemis(baseweapon, aero.getMmlfcstype());
            }
        }
        if(aero.getMrmfcstype().contains("None")==false){
            if (( baseweapon.get_wpn_hmpname().contains("MRM")) ) {
                baseweapon = GetWeaponwithArtemis(baseweapon, aero.getMrmfcstype());
            }
        }
        // Stats come from the final weapon, scaled for unit tonnage and type.
        AeroCommon.AeroStat aerostats= AeroCommon.GetAeroStats(baseweapon, aero.get_mass(), aero.get_utype(), aero.fractionalaccounting);
        if(aero.get_utype()<20) {
            // Types below 20 limit slots per location: with 8 slots and 5 used, four 1-slot
            // weapons need 4 > 3 and are refused. "Body" mounts are not limited.
            int limittmp=AeroCommon.getLocationSpace(aero._utype);
            if(location.equals("Body")==false && aero.wpncntperarc!=null && aero.wpncntperarc.get(location)!=null) {

                    if ( aerostats.crit * weaponcount  > limittmp - aero.wpncntperarc.get(location)) {
                        String temp="Cannot mount more than "+Integer.toString(limittmp)+" weapons to this location";

                        MFCommon.ShowDialog(temp, "error", this);
                        return null;
                    }
            }
            else {
                if(location.equals("Body")==false) {


                    if ( aerostats.crit * weaponcount  > limittmp) {
                        String temp="Cannot mount more than "+Integer.toString(limittmp)+" weapons to this location";

                        MFCommon.ShowDialog(temp, "error", this);
                        return null;
                    }
                }
            }
        }
        else // Summed bay damage is capped at 700 standard (70 capital)
        {
            // Mass drivers skip the cap. In a bay, the new short-range value is added to the bay's
            // current total, weapons 224 and 108 add 11 and 7 each on top, and a total over 700 is
            // refused.
            boolean isMD= Arrays.asList( AeroCommon.MASS_DRIVERS).contains(w.get_id());
            if(isMD==false) {
                if (location.equals("Body") == false && weaponbay > -1) {
                        int damage = 0;
                        for (AeroWeapon asr : aero.getAeros_weapons()) {
                            if (asr._weaponbay == weaponbay) {
                                damage = (int) (damage + asr._weaponcnt * (double) asr.aerostat.avs[0]);
                                if (asr._mechtech_wpn_id == 224)
                                    damage = damage + asr._weaponcnt * 11;
                                if (asr._mechtech_wpn_id == 108)
                                    damage = damage + asr._weaponcnt * 7;
                            }
                        }
                        damage = damage + (int) Math.round(aerostats.avs[0] * weaponcount);
                        if (damage > 700) {
                            MFCommon.ShowDialog("Weapon bay sum damage cannot exceed 700 standard or 70 capital", "error", MFAeroEditor.this);

                            return null;
                        }
                } else {
                        double damage = aerostats.avs[0] * weaponcount;
                        if (damage > 700) {
                            MFCommon.ShowDialog("Weapon bay sum damage cannot exceed 700 standard or 70 capital", "error", MFAeroEditor.this);

                            return null;
                        }
                }
            }
        }
        // A location containing "/" counts twice: mass and heat are doubled.
        double twinmod=1d;
        if((location.contains("/"))){
            twinmod*=2d;
        }
        double ammoweight=0;
        // AR10 ammo arrives as "count CODE" entries separated by commas; each adds floor(count /
        // rounds per ton) tons, so "30 X" at 10 per ton adds 3 t, and a count that fails to parse
        // counts as 1.
        boolean ar10=Arrays.asList(AeroCommon.AR10_LAUNCHERS).contains(baseweapon.get_id());
        if(ar10 && ar10ammo.length()>0)
        {
            for(String ammoname: ar10ammo.split(",")){
                String[] sammo=ammoname.split(" ");
                int amount=1;
                try{
                    amount=Integer.parseInt(sammo[0]);
                }catch(Exception e){
                }
                MechCommon.AmmoSpec as= ac.getAmmospecToCode(sammo[1].trim());
                if(as!=null)
                {
                    ammoweight+=Math.floor((double)amount/as.rounds_per_ton)*twinmod;
                }
            }
        }
        else {
            // Otherwise ammo tons are rounds over rounds per ton, half-up below type 30 and
            // rounded up from 30: 40 rounds at 20 per ton give 2 t, doubled for "/" locations from
            // type 20.
            if (ammo > 0) {

                double multiplier = 1;
                if (location.contains("/") && aero.get_utype() >= 20)
                    multiplier = 2;
                if (aero._utype < 30)
                    ammoweight = AeroCommon.RoundToHalfUp((double) ammo / baseweapon.get_ammo(), aero.isFractionalaccounting()) * multiplier;
                else
                    ammoweight = AeroCommon.ceil((double) ammo / baseweapon.get_ammo(), aero.isFractionalaccounting()) * multiplier;
            }
        }

        double basemass=aerostats.mass*weaponcount*twinmod;
        // A custom weight, the space chosen in the number dialog, scales the base mass; -1 leaves
        // it as is.
        if(customweight>-1)
            basemass=basemass*customweight;
        double weaponmass=AeroCommon.RoundToHalfUp(basemass+ammoweight,aero.isFractionalaccounting());

        int crittmp=weaponcount*aerostats.crit;
        int heattmp=(int)Math.floor(aerostats.heat*weaponcount*twinmod);
        int srv=(int) Math.round(aerostats.avs[0]*weaponcount);
        int mrv=(int) Math.round(aerostats.avs[1]*weaponcount);
        int lrv=(int) Math.round(aerostats.avs[2]*weaponcount);
        int erv=(int) Math.round(aerostats.avs[3]*weaponcount);

        // AR10 launchers get a fixed 40 per launcher in every range band instead.
        if(ar10)
        {
            srv=weaponcount*40;
            erv=srv;
            mrv=srv;
            lrv=srv;
        }

        int newbay=0;
        int viewIndex=-1;
        UUID parentUUID=null;
        // A new weapon opens the bay numbered one above the highest; joining a bay links it to the
        // bay's lead row by UUID and view id.
        if(weaponbay<0)
        {
            int newindex=0;
            for(AeroWeapon ca:aero.aeros_weapons)
            {
                if(ca._weaponbay >newindex )
                    newindex = ca._weaponbay;
            }
            newindex=newindex+1;
            newbay=newindex;

        } else{
            newbay=weaponbay;
            int index=aero.getBayParentIndex(weaponbay);
            if(index>-1) {
                parentUUID=aero.aeros_weapons.get(index).InternalUUID;
                viewIndex=aero.aeros_weapons.get(index).viewID;
            }
        }
        String srv_out="--";
        String mrv_out="--";
        String lrv_out="--";
        String erv_out="--";
        // A weapon joining a bay adds its values to the bay's summary row (the first in the bay
        // with _aux4 0) and shows "--" itself; a lone weapon shows its own values.
        if(weaponbay>-1) {

            // Add the new values to the bay's summary row
            int found=-1;
            for(int i=0;i<aero.aeros_weapons.size();i++) {
                if (aero.aeros_weapons.get(i)._weaponbay == newbay && aero.aeros_weapons.get(i)._aux4 == 0) {
                    found = i;
                    break;
                }
            }
            if(found>-1){

                aero.aeros_weapons.get(found).numsrv+=srv;
                aero.aeros_weapons.get(found).nummrv+=mrv;
                aero.aeros_weapons.get(found).numlrv+=lrv;
                aero.aeros_weapons.get(found).numerv+=erv;



                String[] av = getAV(aero.aeros_weapons.get(found).numsrv,aero.aeros_weapons.get(found).nummrv, aero.aeros_weapons.get(found).numlrv,aero.aeros_weapons.get(found).numerv);
                aero.aeros_weapons.get(found)._weaponsrv = av[0];
                aero.aeros_weapons.get(found)._weaponmrv = av[1];
                aero.aeros_weapons.get(found)._weaponlrv = av[2];
                aero.aeros_weapons.get(found)._weaponerv = av[3];

            }
        } else{
            String[] av =getAV(srv, mrv, lrv, erv);
            srv_out = av[0];
            mrv_out = av[1];
            lrv_out = av[2];
            erv_out = av[3];
        }

        // Types from 30 up keep the location as firing arc; smaller types use "Body".
        String arc = aero._utype>=30 ? location : "Body";
        AeroWeapon w1=new AeroWeapon(-99,aero.get_id(),weaponcount,baseweapon.get_wpn_hmpname(),location,
                srv_out,mrv_out,lrv_out,erv_out,
                heattmp,weaponmass,ar10ammo,ammo, crittmp,baseweapon.get_id(),newbay,arc,"","",
                0, 0, 0.0, baseweapon.get_rangetxt(),
                baseweapon.get_tohit(),baseweapon.get_tc(), baseweapon.get_damage(), baseweapon.get_ammo(),
                baseweapon.get_bv1(), baseweapon.get_bv(), baseweapon.get_ammo_bv(), baseweapon.get_ammo_bv1(),
                baseweapon.get_heat(), baseweapon.get_eq_cost(), baseweapon.get_ammo_cost(),
                baseweapon.get_crit_f(), baseweapon.get_mechtech_eq_id(), baseweapon.get_tech_rating(),
                baseweapon.get_latest_intro(),baseweapon.get_crit_sc(), baseweapon.get_crit_ds(), baseweapon.get_crit_js(), baseweapon.get_crit_ws(), baseweapon.get_crit_ss(), baseweapon.get_crit_ms(),baseweapon.get_defensive(),baseweapon.get_range_s(),baseweapon.get_range_m(),baseweapon.get_range_l(),baseweapon.get_range_x(),baseweapon.get_wpn_scale(),baseweapon._damage_aero,baseweapon.aerospace_class,baseweapon._aero_heat,baseweapon._mass, aero.get_utype(), baseweapon._explode_with_damage,baseweapon.aux3, baseweapon.aux4,  baseweapon.aux1,baseweapon._rules_level);
        if(tbprefix.length()>0)
        {
            w1._weaponname=w1._weaponname+tbprefix;
        }
        w1.aerostat=aerostats;
        w1.ParentInternalUUID=parentUUID;
        // The UUIDs are also kept as text in _aux1 and _aux2, so the bay links are held as plain
        // strings too.
        w1._aux1=w1.InternalUUID.toString();
        if(parentUUID!=null){
            w1._aux2=w1.ParentInternalUUID.toString();
        }
        w1.parentviewID=viewIndex;
        // editid -1 appends; otherwise the row at that index is replaced.
        if(editid==-1)
            aero.get_Aero_weapons().add(w1);
        else
            aero.get_Aero_weapons().set(editid,w1);
        CalculateWeapons();
        RefreshViews();
        return w1;
    }




    /**
     * Returns the weapon record carrying the given fire-control system. When the database has no
     * such record, a copy of the passed object is renamed and reweighted and then returned.
     */
    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn mech, String artemis) {


        String weaponname = mech.get_wpn_hmpname();

        // The lookup techbase is the internal one, or on mixed tech the weapon's own; a value
        // above 1 is resolved from "(C" or "(IS" in the name.
        int olddata_usedby = aero.getTechbase_internal();
        if(aero.getTechbase()==2){
            olddata_usedby = mech._usedby;
            if(olddata_usedby>1){
                if(weaponname.contains("(C"))
                    olddata_usedby = 1;
                if(weaponname.contains("(IS"))
                    olddata_usedby = 0;
            }
        }


        // Names other than MML ones are normalized before the suffixes change.
        if(weaponname.contains("MML")==false)
            weaponname=AeroCommon.NormalizeWeaponName(weaponname);
        String artemistxt = "";
        double artemisweightadd = 0;
        // Any old fire control suffix is removed and the new one appended, adding 1 t for Artemis
        // IV or Apollo and 1.5 t for Artemis V.
        weaponname = weaponname.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "").replace("w/Apollo", "").replace("+Art.IV", "").replace("+Art.V", "").trim();
        if (artemis.contains("Artemis IV")) {
            artemistxt = " w/ Artemis IV";
            artemisweightadd = 1;
        }
        if (artemis.contains("Artemis V")) {
            artemistxt = " w/ Artemis V";
            artemisweightadd = 1.5;
        }
        if(artemis.contains("Apollo")){
            artemistxt=" w/Apollo";
            artemisweightadd=1;
        }
        weaponname = weaponname + artemistxt;
        Mechtech_wpn ou=DatabaseHandler.getWeaponByName(weaponname,olddata_usedby );
        // A matching record gets the original mass plus the addition and the original crits; a
        // parse failure leaves the record's own values.
        if (ou!=null) {
            try{
                ou.set_mass(Double.toString(Double.parseDouble(mech.get_mass().replace(",", ".").trim()) + artemisweightadd));
                ou.set_crit(Integer.toString(Integer.parseInt(mech.get_crit())));


            } catch (Exception e) {
            }

        } else {
            // Without a record, a renamed clone is returned; unparsable mass or crits count as 0.
            try {
                mech = (Mechtech_wpn) mech.clone();
            } catch (CloneNotSupportedException e) {
            }
            mech.set_wpn_name(weaponname);
            mech.set_wpn_shortname(weaponname);
            mech.set_wpn_hmpname(weaponname);
            double weight = 0;
            int crit = 0;
            try{
                double parsedweight = Double.parseDouble(mech.get_mass().replace(",", "."));
                crit = Integer.parseInt(mech.get_crit());
                weight = parsedweight;
            } catch (Exception e) {
            }

            mech.set_mass(Double.toString(weight + artemisweightadd));
            mech.set_crit(Integer.toString(crit));

            return mech;
        }
        return ou;

    }


    public void AddSpecAmmoEquipments(final int cnt, final String loc, final Mechtech_wpn mechtech_wpn, final int ammo, final int modifyweaponpos, final String weapons_loc, final int selectedbay, final boolean rear) {

        final View dialoglayout = getLayoutInflater().inflate(R.layout.specammo_dialog, null);

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle("Select Ammunition");

        // Existing picks arrive as "(count CODE, ...)"; counts per code are summed, and a
        // whole-number rounds per ton turns a ton count into rounds: "2 X" at 10 per ton gives 20.
        List<String> selected_specammo_codes = new ArrayList<String>();
        List<Integer> selected_specammo_rounds = new ArrayList<Integer>();
        String tmp = weapons_loc.replace("(", "").replace(")", "");
        if (tmp.length() > 0) {
            String[] arr2 = tmp.split(",");
            for (String specrow : arr2) {
                int tmprounds = 1;
                specrow = specrow.trim();
                String tmpspec = "";
                if (specrow.contains(" ")) {
                    String[] specrow_arr = specrow.split(" ");
                    try {
                        tmprounds = Integer.parseInt(specrow_arr[0]);
                    } catch (Exception e) {
                    }
                    tmpspec = specrow_arr[1].trim().toUpperCase();
                }

                MechCommon.AmmoSpec specx = ac.getAmmospecToCode(tmpspec);
                if (specx != null) {
                    if (specx.rounds_per_ton == Math.floor(specx.rounds_per_ton)) {
                        tmprounds = (int) Math.floor((double) tmprounds * specx.rounds_per_ton);
                    }
                    int index = selected_specammo_codes.indexOf(specx.code);
                    if (index > -1) {
                        selected_specammo_rounds.set(index, ((int) selected_specammo_rounds.get(index)) + tmprounds);
                    } else {
                        selected_specammo_codes.add(tmpspec);
                        selected_specammo_rounds.add(tmprounds);
                    }
                }
            }
        }


        final List<MechCommon.AmmoSpec> og_ammospecs = ac.getAmmospecsToMechtech_wpn_id(mechtech_wpn.get_id());
        // Fractional rounds per ton and AR10 launchers work with the ammo value directly; others
        // convert it to tons first.
        boolean dontusedecimal = (mechtech_wpn.get_ammo() != Math.floor(mechtech_wpn.get_ammo()) || Arrays.asList(AeroCommon.AR10_LAUNCHERS).contains(mechtech_wpn.get_id()));

        int tmpammo = 0;
        if (!dontusedecimal) {
            tmpammo = (int) Math.floor((double) ammo / mechtech_wpn.get_ammo());
        } else {
            tmpammo = ammo;
        }

        // integer division, as the ammo is shared evenly between the specs
        int split_amount = (int) Math.floor(tmpammo / og_ammospecs.size());

        // The tons are split evenly by integer division and the last spec takes what remains: 5 t
        // over 2 specs gives 2 and 3.
        int loo = 0;
        for (final MechCommon.AmmoSpec specx : og_ammospecs) {
            LinearLayout ll2 = (LinearLayout) View.inflate(this, R.layout.specammo_dialog_row, null);
            ((TextView) (ll2.findViewById(R.id.specammo_name))).setText(specx.longname);

            List<String> specListDataSource = new ArrayList<String>();
            // Each spinner offers 500 entries; without decimals an entry shows position × rounds
            // per ton, otherwise the position itself.
            for (int rounds = 0; rounds < 1000 / 2; rounds++) {
                if (dontusedecimal) {
                    specListDataSource.add(Integer.toString(rounds));
                } else {
                    specListDataSource.add(Integer.toString((int) Math.floor((double) rounds * specx.rounds_per_ton)));
                }
            }

            // A previous pick for the code replaces the even share.
            int location_index = selected_specammo_codes.indexOf(specx.code);
            int tmp_split_amount = dontusedecimal ? split_amount : (int) Math.floor(split_amount * specx.rounds_per_ton);
            if (location_index > -1) {
                tmp_split_amount = selected_specammo_rounds.get(location_index);
            }
            if (loo == og_ammospecs.size() - 1) {
                tmp_split_amount = dontusedecimal ? tmpammo : (int) Math.floor(tmpammo * specx.rounds_per_ton);
            }
            tmpammo -= split_amount;

            SetCustomSpinner_w_SimpleDatasource(((Spinner) ll2.findViewById(R.id.specammo_rounds)), Integer.toString(tmp_split_amount), specListDataSource);
            ((Spinner) ll2.findViewById(R.id.specammo_rounds)).setTag("AMC" + Integer.toString(loo));

            loo++;
            ((LinearLayout) (dialoglayout.findViewById(R.id.specammo_dialog))).addView(ll2);
        }


        builder.setView(dialoglayout);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                int new_ammo = 0;
                String hweapons_loc = "";
                // Ammo is each spinner's position × the weapon's ammo value summed over the
                // spinners, found by their "AMC" tags, and the text lists every non-zero pick as
                // "count CODE".
                for (int loo = 0; loo < og_ammospecs.size(); loo++) {
                    Spinner tmpinput = ((Spinner) dialoglayout.findViewWithTag("AMC" + Integer.toString(loo)));
                    if (tmpinput != null) {
                        new_ammo += (int) (mechtech_wpn.get_ammo() * tmpinput.getSelectedItemPosition());
                        if (tmpinput.getSelectedItemPosition() > 0) {
                            hweapons_loc += "," + tmpinput.getSelectedItemPosition() + " " + og_ammospecs.get(loo).code;
                        }
                    }
                }
                if (hweapons_loc.length() > 0) {
                    hweapons_loc = hweapons_loc.substring(1);
                }
                // The weapon goes through AddWeapon with no custom weight, and only a successful
                // add reaches the armament page.
                AeroWeapon rc = AddWeapon(cnt, loc, mechtech_wpn, new_ammo, modifyweaponpos, hweapons_loc, selectedbay, rear, -1.0);
                if (rc != null) {
                    weaponsfragment.AddWeapon(rc, loc);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void DeleteWeapon(final int pos, final String loc) {
        MFCommon.ConfirmationDialog(this, "Delete Weapon?", "If more weapons are attached to this bay, everything will be deleted.", new MFCommon.ConfirmDialog_Response() {
            @Override
            public void OnConfirm() {
                // A bay lead row (no parent) deletes every weapon in its bay; a member row deletes
                // only itself. The collected view ids tell the page which rows to drop.
                final int viewid = aero.get_Aero_weapons().get(pos).viewID;
                final int viewid_bay = aero.get_Aero_weapons().get(pos)._weaponbay;
                final UUID internalUUID = aero.get_Aero_weapons().get(pos).InternalUUID;
                final List<AeroWeapon> new_weapons = new ArrayList<AeroWeapon>();
                final List<Integer> remove_viewids = new ArrayList<Integer>();

                int eq_viewid_parentviewid = aero.getAeros_weapons().get(pos).parentviewID;
                if (aero.getAeros_weapons().get(pos).ParentInternalUUID == null) {
                    for (AeroWeapon a : aero.aeros_weapons) {
                        if (a._weaponbay != viewid_bay) {
                            new_weapons.add(a);
                        } else {
                            remove_viewids.add(a.viewID);
                        }
                    }
                } else {
                    for (AeroWeapon a : aero.aeros_weapons) {
                        if (a.InternalUUID.equals(internalUUID)) {
                            remove_viewids.add(a.viewID);
                        } else {
                            new_weapons.add(a);
                        }
                    }
                }
                aero.setAeros_weapons(new_weapons);
                aero.ReCalculateDamageValues();
                RefreshViews();
                weaponsfragment.RemoveRow(remove_viewids, loc, eq_viewid_parentviewid);
            }
        });
    }

    public void ModifyWeapon(int pos, int new_cnt, int ammo, boolean rear) {
        boolean can_modify = true;
        // Types below 20 check slot space: the location's count changes by the slot difference and
        // must stay within the location space.
        if (aero.get_utype() < 20) {
            String loc = aero.aeros_weapons.get(pos)._weaponloc.trim();
            int space_used = 0;
            try {
                space_used = Integer.parseInt(AeroCommon.getCrit(aero.aeros_weapons.get(pos), aero._utype));
            } catch (Exception e) {
            }
            if (aero.wpncntperarc.get(loc) + ((new_cnt * space_used) - (aero.aeros_weapons.get(pos)._weaponcnt * space_used)) > AeroCommon.getLocationSpace(aero._utype)) {
                can_modify = false;
                MFCommon.ShowDialog("Not enough space. Only " + Integer.toString(AeroCommon.getLocationSpace(aero._utype)) + " slots are enabled in this location.", "warning", this);
            }
        }

        // The bay total leaves out this row's old value and adds its new short-range value; above
        // 700 is refused unless it is a mass driver.
        int sumof = 0;
        for (AeroWeapon a : aero.getAeros_weapons()) {
            if (a._weaponbay == aero.getAeros_weapons().get(pos)._weaponbay && !a.InternalUUID.equals(aero.getAeros_weapons().get(pos).InternalUUID)) {
                sumof += a._weaponcnt * a.aerostat.avs[0];
            }
        }

        if (!Arrays.asList(AeroCommon.MASS_DRIVERS).contains(aero.aeros_weapons.get(pos)._mechtech_wpn_id) && (sumof + (int) Math.round((double) aero.getAeros_weapons().get(pos).aerostat.avs[0] * (double) new_cnt)) > 700) {
            MFCommon.ShowDialog("Weapon bay sum damage cannot exceed 700 standard or 70 capital", "error", this);
            return;
        }

        if (can_modify) {
            double weaponbay = new_cnt * aero.aeros_weapons.get(pos).basemass;

            if (aero.aeros_weapons.get(pos)._weaponloc.contains("/")) {
            }

            // Ammo mass is recomputed only when an ammo value is given and the weapon uses ammo;
            // otherwise the previous ammo mass is kept.
            double ammocost = aero.aeros_weapons.get(pos).ammomass;
            if (ammo >= 0 && aero.aeros_weapons.get(pos)._baseammo > 0) {
                int multiplier = 1;
                if (aero.getAeros_weapons().get(pos)._weaponloc.contains("/") && aero.get_utype() >= 20) {
                    multiplier = 2;
                }
                if (aero._utype < 30) {
                    ammocost = multiplier * AeroCommon.RoundToHalfUp(((double) ammo / aero.aeros_weapons.get(pos)._baseammo), aero.isFractionalaccounting());
                } else {
                    ammocost = multiplier * AeroCommon.ceil(((double) ammo / aero.aeros_weapons.get(pos)._baseammo), aero.isFractionalaccounting());
                }
                aero.aeros_weapons.get(pos)._weaponammo = ammo;
            }

            // Heat and mass are scaled from the per-weapon base values, then the row and design
            // totals are recalculated.
            int heat = new_cnt * aero.aeros_weapons.get(pos).baseheat;
            aero.aeros_weapons.get(pos)._weaponcnt = new_cnt;
            aero.aeros_weapons.get(pos)._weaponmass = weaponbay + ammocost;
            aero.aeros_weapons.get(pos)._weaponheat = heat;
            aero.aeros_weapons.get(pos).ReCalcStats();
            aero.ReCalculateDamageValues();
            RefreshViews();
        }
    }

    /**
     * opid 1 copies, 2 moves and 3 removes the weapons at loc, either one bay or, with no row
     * selected, the whole location. With hasTarget, a copy or move first drops the weapons already
     * at target.
     */
    public void BayOperation(String loc, String target ,final int selected_wpnrow, final int opid, boolean hasTarget) {
        // The kept list drops rows already at the target (copy or move with hasTarget) and, for
        // delete, rows at loc in the selected bay, or in any bay when no row is selected.
        List<AeroWeapon> tmp_weapons = new ArrayList<AeroWeapon>();
        int targetbay = -1;
        if (selected_wpnrow > -1) {
            targetbay = aero.aeros_weapons.get(selected_wpnrow)._weaponbay;
        }
        // The highest bay number over all rows seeds the new numbers for copies.
        int max_weaponbay = 0;
        for (AeroWeapon a : aero.aeros_weapons) {
            if (hasTarget && opid != 3 && a._weaponloc.equals(target)){
                continue;
            } else {
                if (opid != 3 || !loc.equals(a._weaponloc) || (targetbay != -1 && targetbay != a._weaponbay)) {
                    tmp_weapons.add(a);
                }

            }
            if (max_weaponbay < a._weaponbay) {
                max_weaponbay = a._weaponbay;
            }
        }

        if (opid == 1) {  // COPY
            // Copies from one source bay share one new bay number; mass, base mass, ammo mass and
            // heat halve from a "/" location to a plain one and double the other way: 4 t becomes
            // 2 t.
            HashMap<Integer, Integer> old_new = new HashMap<Integer, Integer>();
            for (final AeroWeapon a : aero.aeros_weapons) {
                if (loc.equals(a._weaponloc) && (targetbay == -1 || targetbay == a._weaponbay)) {
                    AeroWeapon clon = null;
                    try {
                        clon = (AeroWeapon) a.clone();
                    } catch (CloneNotSupportedException e) {
                    }
                    if (clon != null) {
                        int newbay = 0;
                        if (old_new.get(a._weaponbay) == null) {
                            newbay = ++max_weaponbay;
                            old_new.put(a._weaponbay, newbay);
                        } else {
                            newbay = old_new.get(a._weaponbay);
                        }
                        clon._weaponbay = newbay;
                        clon._weaponloc = target;
                        double mod = 1.0;
                        if (a._weaponloc.contains("/") && !target.contains("/")) {
                            mod = 0.5;
                        }
                        if (!a._weaponloc.contains("/") && target.contains("/")) {
                            mod = 2.0;
                        }
                        clon._weaponmass = a._weaponmass * mod;
                        clon.basemass = a.basemass * mod;
                        clon.ammomass = a.ammomass * mod;
                        clon._weaponheat = (int) Math.floor((double) a._weaponheat * mod);
                        tmp_weapons.add(clon);
                    }
                }
            }
        }

        if (opid == 2) {  // MOVE
            // A move changes the kept rows in place with the same scaling.
            for (AeroWeapon a : tmp_weapons) {
                if (loc.equals(a._weaponloc) && (targetbay == -1 || targetbay == a._weaponbay)) {
                    double mod = 1.0;
                    if (a._weaponloc.contains("/") && !target.contains("/")) {
                        mod = 0.5;
                    }
                    if (!a._weaponloc.contains("/") && target.contains("/")) {
                        mod = 2.0;
                    }
                    a._weaponloc = target;
                    a._weaponmass = a._weaponmass * mod;
                    a.basemass = a.basemass * mod;
                    a.ammomass = a.ammomass * mod;
                    a._weaponheat = (int) Math.floor((double) a._weaponheat * mod);
                }
            }
        }
        aero.setAeros_weapons(tmp_weapons);
        RefreshViews();
        weaponsfragment.RefreshWeaponTable();
    }

    public void DeleteEquipment(int row_pos) {
        aero.getAeros_equipments().remove(row_pos);
        RefreshViews();
    }

    public void DeleteCrew(int row_pos) {
        aero.getAeros_crews().remove(row_pos);
        OnCrewChange();
    }

    public void DeleteGravdeck(int row_pos) {
        aero.getAeros_gravdecks().remove(row_pos);
        RefreshViews();
    }

    /**
     * Callers that change several lists pass false and refresh once afterwards.
     */
    public void DeleteAllWeapons(boolean refreshviews) {
        aero.get_Aero_weapons().clear();
        if (refreshviews) {
            RefreshViews();
        }
    }

    public void DeleteAllEquipments(boolean refreshviews) {
        aero.getAeros_equipments().clear();
        if (refreshviews) {
            RefreshViews();
        }
    }

    public void DeleteAllCargobays(boolean refreshviews) {
        aero.getAeros_cargobays().clear();
        if (refreshviews) {
            RefreshViews();
        }
    }

    public void DeleteAllCrews(boolean refreshviews) {
        aero.getAeros_crews().clear();
        if (refreshviews) {
            RefreshViews();
        }
    }

    public void DeleteAllGravdecks(boolean refreshviews) {
        aero.getAeros_gravdecks().clear();
        if (refreshviews) {
            RefreshViews();
        }
    }


    public AeroWeapon AddExternalPayload(final int cnt, Mechtech_ammo ammo, int modifyweaponpos) {
        SaveData();
        int highest_bay = 0;
        int pos = 0;
        int ammo_cnt2 = cnt;
        // An existing row of the same ammo is replaced by one with the merged count.
        for (AeroWeapon a : aero.aeros_weapons) {
            if (a._weaponbay > highest_bay) {
                highest_bay = a._weaponbay;
            }
            if (a._mechtech_wpn_id == ammo._id) {
                // an existing payload of the same ammo is replaced in place
                modifyweaponpos = pos;
                ammo_cnt2 += a._weaponcnt;
            }
            pos++;
        }
        highest_bay += 1;

        String suffix = "";
        if (aero.getTechbase() == 2) {
            if (ammo._usedby == 0) {
                suffix = " (IS)";
            }
            if (ammo._usedby == 1) {
                suffix = " (C)";
            }
        }

        // The space check uses only the added count: with 6 of 10 points used and crit 1, adding 5
        // is refused.
        int bayused2 = ammo.crit * ammo_cnt2;
        int bayused3 = ammo.crit * cnt;
        if (aero.externals + bayused3 > aero.maxexternals) {
            MFCommon.ShowDialog("Not enough space for that much ordenance", "error", this);
            // Not enough space
            return null;
        }
        // Payload rows carry only crit, damage and cost stats; their mass and crits are crit ×
        // total count.
        AeroCommon.AeroStat tmpstat = new AeroCommon.AeroStat(0, ammo.crit, ammo.crit, ammo._damage_aero, ammo._ammo_cost, "0", 0.0, 0, 0, new Double[]{0.0, 0.0, 0.0, 0.0}, "Short");
        AeroWeapon tmpaw = new AeroWeapon(-99, aero.get_id(), ammo_cnt2, ammo.get_ammo_name(), "Ext", "--", "--", "--", "--", 0, bayused2, "", 0, bayused2, ammo.get_id(), highest_bay, "", "", "", 0, 0, 0.0, ammo.get_rangetxt(), ammo.get_tohit(), "N", ammo.get_damage(), 0.0, ammo.get_bv1(), ammo.get_bv(), 0.0, 0.0, "0", ammo.get_ammo_cost(), "0", "0", ammo.get_mechtech_eq_id(), ammo.get_tech_rating(), ammo.get_latest_intro(), "NA", "NA", "NA", "NA", "NA", "NA", 0, ammo.get_range_s(), ammo.get_range_m(), ammo.get_range_l(), ammo.get_range_x(), ammo.get_wpn_scale(), ammo._damage_aero, "", "0", Integer.toString(ammo.getCrit()), aero.get_utype(), 0, 0, 0, "", ammo._rules_level);
        if (suffix.length() > 0) {
            tmpaw._weaponname = tmpaw._weaponname + suffix;
        }
        tmpaw.aerostat = tmpstat;
        tmpaw.ParentInternalUUID = null;
        tmpaw._aux1 = tmpaw.InternalUUID.toString();
        tmpaw.parentviewID = -1;
        tmpaw.ReCalcStats();
        if (modifyweaponpos == -1) {
            aero.get_Aero_weapons().add(tmpaw);
        } else {
            aero.get_Aero_weapons().set(modifyweaponpos, tmpaw);
        }

        CalculateWeapons();
        RefreshViews();
        return tmpaw;
    }

    public void ModifyExternalPayload(int pos, int new_cnt, int unused, boolean rear) {
        boolean can_modify = true;

        // The row's current mass is replaced by new count × base mass, and the result must fit
        // within maxexternals.
        double used = aero.maxexternals;
        double sum = aero.externals - aero.aeros_weapons.get(pos)._weaponmass;
        double usedspace = (double) new_cnt * aero.aeros_weapons.get(pos).basemass;
        if (used < sum + usedspace) {
            can_modify = false;
            MFCommon.ShowDialog("Not enough space. Only " + Integer.toString(aero.maxexternals) + " bomb points are enabled.", "warning", this);
        }
        if (can_modify) {
            double weaponbay = new_cnt * aero.aeros_weapons.get(pos).basemass;
            aero.aeros_weapons.get(pos)._weaponcnt = new_cnt;
            aero.aeros_weapons.get(pos)._weaponmass = weaponbay;
            aero.aeros_weapons.get(pos).ReCalcStats();
            RefreshViews();
        }
    }

    public void DeleteExternalPayload(final int pos, final String loc) {
        MFCommon.ConfirmationDialog(this, "Delete Ordenance?", "", new MFCommon.ConfirmDialog_Response() {
            @Override
            public void OnConfirm() {
                // Same rule as DeleteWeapon, then the payload table is redrawn.
                final int viewid = aero.get_Aero_weapons().get(pos).viewID;
                final int viewid_bay = aero.get_Aero_weapons().get(pos)._weaponbay;
                final UUID internalUUID = aero.get_Aero_weapons().get(pos).InternalUUID;
                final List<AeroWeapon> new_weapons = new ArrayList<AeroWeapon>();
                final List<Integer> remove_viewids = new ArrayList<Integer>();

                int eq_viewid_parentviewid = aero.getAeros_weapons().get(pos).parentviewID;
                if (aero.getAeros_weapons().get(pos).ParentInternalUUID == null) {
                    for (AeroWeapon a : aero.aeros_weapons) {
                        if (a._weaponbay != viewid_bay) {
                            new_weapons.add(a);
                        } else {
                            remove_viewids.add(a.viewID);
                        }
                    }
                } else {
                    for (AeroWeapon a : aero.aeros_weapons) {
                        if (a.InternalUUID.equals(internalUUID)) {
                            remove_viewids.add(a.viewID);
                        } else {
                            new_weapons.add(a);
                        }
                    }
                }
                aero.setAeros_weapons(new_weapons);
                aero.ReCalculateDamageValues();
                RefreshViews();
                weaponsfragment.RefreshExternalPayloadTable();
            }
        });
    }

    public void AddQuirk(){
        //ÚJ quirk választása
        //List kiépítése
        final List<DesignQuirk> quirks = DesignQuirk.getDesignQuirks("A",aero._utype, aero.design_quirks );

        //Splitelés:
        String[] quirknames = new String[quirks.size()];
        for (int i = 0; i < quirks.size(); i++){
            // Entries show the quirk with its value, signed "+" for positive types and "-"
            // otherwise.
            String tmpquirk = " (" + (quirks.get(i).qtype > 0 ? "+" : "-") + quirks.get(i).value + ")";
            quirknames[i] = quirks.get(i).quirk + tmpquirk;
        }

        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setTitle("Select Quirk");

        adb.setItems(quirknames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        //Quirk add to the list
                        aero.design_quirks.add(quirks.get(item));
                        // The quirk list is repacked into the design's text field before the
                        // overview redraws it.
                        aero._design_quirks = DesignQuirk.RepackDesignQuirks(aero.design_quirks);

                        detailfragment.RefreshQuirks();
                        dialog.dismiss();
                    }
                });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = adb.create();
        alert.show();
    }

    public void CleanSlate(){
        // Removes all component lists without refreshing, then clears the calculated masses.
        DeleteAllCargobays(false);
        DeleteAllCrews(false);
        DeleteAllEquipments(false);
        DeleteAllGravdecks(false);
        DeleteAllWeapons(false);

        //mass values re-set
        aero.ClearCalculatedFields();
    }

    public ErrorObject GetAeroEditStatus(){
        // Errors add to errcodes and warnings to warningcodes; each also adds an HTML message to
        // editstatus or warnings.
        editstatus = new ArrayList<String>();
        warnings = new ArrayList<String>();
        String ret = "";
        List<String> errcodes = new ArrayList<String>();
        List<String> warningcodes = new ArrayList<String>();

        //Return:
        String finalerror = "";
        String finalwarning = "";

        if (aero.getFreetons() < 0.0d){
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight");
            ret += " / Overweight";
            errcodes.add("overweight");
        }

        if (aero.getArmor_points_available() < 0){
            editstatus.add("<i>Armor conflict</i><br/>There are negative armor points available. Correct armor values.");
            ret += "/ Armor conflict";
            errcodes.add("armor");
        }

        if (aero.getArmor_points_remaining() < 0){
            editstatus.add("<i>Armor problem</i><br/>Negative remaining armor points detected. Modify armor values.");
            ret += "/ Armor problem";
            errcodes.add("armor");
        }

        // SDS cockpits on types 50 to 69 are limited to 800,000 t.
        if (aero.getCockpittype().contains("SDS") && aero.get_mass() > 800000 &&
                aero._utype >= 50 && aero._utype < 70){
            editstatus.add("<i>SDS Overweight</i><br/>SDS Warship maximum weight is 800000tons");
            ret += "/ SDS Overweight";
            errcodes.add("overweight");
        }


        if (aero.getFreecrits() < 0){
            editstatus.add("<i>Not enough space</i><br/>Not enough free space left");
            ret += " / Not enough space";
            errcodes.add("space");
        }

        //Mass driver
        if (aero.mass_drivers.size() > 0){
            // Types from 70 allow one mass driver per location and smaller types one in total;
            // each driver type also needs a minimum tonnage.
            int str = 0;
            for(String i : aero.mass_drivers.keySet()){
                str += aero.mass_drivers.get(i);
                if (aero.mass_drivers.get(i) > 1 && aero._utype >= 70){
                    editstatus.add("<i>Invalid weapons</i><br/>Only one mass driver enabled per location.");
                    ret += "/ Invalid weapon";
                    errcodes.add("weapons");
                }
            }


            if (str > 1 && aero._utype < 70){
                editstatus.add("<i>Invalid weapons</i><br/>Only one mass driver is available.");
                ret += "/ Invalid weapon";
                errcodes.add("weapons");
            }

            if (aero.massdrivertype == 478){
                //Light Mass Driver
                if (aero.get_mass() < 750000){
                    editstatus.add("<i>Invalid weapons</i><br/>A light mass driver needs at least 750,000 tons vessel.");
                    ret += "/ Invalid weapon";
                    errcodes.add("weapons");
                }
            }

            if (aero.massdrivertype == 479){
                //Medium Mass Driver
                if (aero.get_mass() < 1500000){
                    editstatus.add("<i>Invalid weapons</i><br/>A medium mass driver needs at least 1,500,000 tons vessel.");
                    ret += "/ Invalid weapon";
                    errcodes.add("weapons");
                }
            }

            if (aero.massdrivertype == 480){
                //Heavy Mass Driver
                if (aero.get_mass() < 2000000){
                    editstatus.add("<i>Invalid weapons</i><br/>A heavy mass driver needs at least 2,000,000 tons vessel.");
                    ret += "/ Invalid weapon";
                    errcodes.add("weapons");
                }
            }
        }

        ///////////WARNINGS:

        //Less than 2 tons of fuel
        if (aero.get_utype() < 20 && aero.getFuel_mass() < 2){
            // Fuel warnings: fighters under 2 t, types 20 to 39 under 2.5 percent and types 50 to
            // 69 under 0.5 percent of tonnage.
            warnings.add("<i>Not enough fuel</i><br/>It is generally recommended that fighters devote at least 2 tons to fuel.");
            finalwarning += " / Not enough fuel";
            warningcodes.add("fuel");
        }

        //Less than 2.5% fuel
        if (aero.get_utype() >= 20 && aero.get_utype() < 40){
            if (aero.getFuel_mass() < aero.get_mass() * 0.025d){
                warnings.add("<i>Not enough fuel</i><br/>It is generally recommended that Small Craft and DropShips should invest at least 5 percent of their total mass (" + dc.format(aero.get_mass() * 0.05d) + " tons) in fuel storage.");
                finalwarning += " / Not enough fuel";
                warningcodes.add("fuel");
            }
        }

        //Less than 0.5% fuel
        if (aero.get_utype() >= 50 && aero.get_utype() < 70){
            if (aero.getFuel_mass() < aero.get_mass() * 0.005d){
                warnings.add("<i>Not enough fuel</i><br/>It is generally recommended that ships should invest at least 1 percent of their total mass (" + dc.format(aero.get_mass() * 0.01d) + " tons) in fuel storage.");
                finalwarning += " / Not enough fuel";
                warningcodes.add("fuel");
            }
        }

        //Release Date:
        if (aero.available_from > aero.tech_era){
            // An availability year later than the design's tech era is only a warning.
            warnings.add("<i>Era Conflict</i><br/>Introduction date is earlier than the release date of one or more equipment");
            finalwarning += " / Era conflict";
            warningcodes.add("era");
        }


        // Fragments begin with " / " or "/ ", and dropping two characters then trimming removes
        // either: " / Overweight" becomes "Overweight".
        if (ret.length() > 0){
            finalerror = ret.substring(2).trim();
        }

        if (warnings.size() > 0){
            finalerror = finalerror + (ret.length() > 0 ? " / " : "") + "Warnings: " + finalwarning.substring(2).trim();
        }

        // Anything shorter than 3 characters reports "OK".
        if (finalerror.length() < 3){
            finalerror = "OK";
        }

        return new ErrorObject(finalerror, errcodes, warningcodes);
    }

    public void SwapWeaponsToArtemis(String oldlrmfcs, String oldmmlfcs, String oldsrmfcs, String oldmrmfcs){
        // Each launcher whose family's fire control changed is replaced in place by list index.
        int ind = 0;
        for (final AeroWeapon weapon: aero.get_Aero_weapons()){
            if ((weapon.get_weaponname().contains("LRM") || weapon.get_weaponname().contains("LR Torpedo") || weapon.get_weaponname().contains("LRT")) &&
                    !MFCommon.stringContainsItemFromList(weapon.get_weaponname(), AeroCommon.NON_ARTEMIS_MISSILES)){
                //Ha LRM vagy LR Torpedo
                if (!(oldlrmfcs).equals(aero.getLrmfcstype())){
                    ReplaceWeapon(aero.getLrmfcstype(), ind);
                }
            }

            if ((weapon.get_weaponname().contains("SRM") || weapon.get_weaponname().contains("SR Torpedo") || weapon.get_weaponname().contains("SRT")) &&
                    !MFCommon.stringContainsItemFromList(weapon.get_weaponname(), AeroCommon.NON_ARTEMIS_MISSILES)){
                //Ha SRM vagy SR Torpedo
                if (!(oldsrmfcs).equals(aero.getSrmfcstype())){
                    ReplaceWeapon(aero.getSrmfcstype(), ind);
                }
            }

            if (weapon.get_weaponname().contains("MML")){
                //Ha MML
                if (!(oldmmlfcs).equals(aero.getMmlfcstype())){
                    ReplaceWeapon(aero.getMmlfcstype(), ind);
                }
            }

            if (weapon.get_weaponname().contains("MRM")){
                //Ha MRM
                if (!(oldmrmfcs).equals(aero.getMrmfcstype())){
                    ReplaceWeapon(aero.getMrmfcstype(), ind);
                }
            }

            ind++;
        }

        aero.ReCalculateDamageValues();

    }

    public void ReplaceWeapon(String upgradeto, int ind){
        AeroWeapon weapon = aero.get_Aero_weapons().get(ind);
        String oldfcs;

        // The old fire control is read from the name, with Artemis V and Apollo taking precedence
        // over Artemis IV.
        if (weapon.get_weaponname().contains("Artemis IV")){
            oldfcs = "Artemis IV";
        } else {
            oldfcs = "None";
        }

        if (weapon.get_weaponname().contains("Artemis V")){
            oldfcs = "Artemis V";
        }

        if (weapon.get_weaponname().contains("Apollo")){
            oldfcs = "Apollo";
        }

        double ammobays = 0;
        //Changeing ammo will result in ammo mass change, so we have to detect how many
        //full ammo bays we've got so we will add the new ammo mass bays, not the old weapons ammo mass value
        if (weapon.get_weaponammo() > 0){
            // Ammo tons are ammo over rounds per ton, so the new mass can keep the ammo share.
            ammobays = (double)weapon.get_weaponammo() / weapon.get_baseammo();
        }

        String tmpweapon = weapon.get_weaponname();
        //0 - IS, 1 - CL
        int techbase = aero.getTechbase_internal();

        //For Mixed Tech
        if (aero.getTechbase() == 2){
            if (tmpweapon.contains("(C")){
                techbase = 1;
            }
            if (tmpweapon.contains("(IS")){
                techbase = 0;
            }
        }

        //Normalize the weapon name
        tmpweapon = AeroCommon.NormalizeWeaponName(tmpweapon);
        String techstr = "";

        //Remove the old string part FCS
        tmpweapon = tmpweapon.replace("w/ Artemis IV", "").replace("w/ Artemis V", "")
                .replace("w/ Apollo", "").replace("w/Apollo","").trim();

        //Append the new FCS
        String fcsappend = "";
        if (upgradeto.contains("Artemis IV")){
            fcsappend = " w/ Artemis IV";
        }
        if (upgradeto.contains("Artemis V")){
            fcsappend = " w/ Artemis V";
        }
        if (upgradeto.contains("Apollo")){
            fcsappend = " w/Apollo";
        }

        //Tech suffix, only for mixed tech
        if (aero.getTechbase() == 2){
            if (techbase == 1){
                //CL
                techstr = " (C)";
            } else {
                //IS
                techstr = " (IS)";
            }
        }

        //Try lookup the new weapon
        Mechtech_wpn tmpwpn = DatabaseHandler.getWeaponByName(tmpweapon + fcsappend, techbase);

        // A found weapon sets name, id, ammo per ton and stats; otherwise only the name changes,
        // plus id and ammo from the base weapon when it exists.
        if (tmpwpn != null){
            //Weapon found
            aero.get_Aero_weapons().get(ind).set_weaponname(tmpwpn.get_wpn_hmpname() + techstr);
            aero.get_Aero_weapons().get(ind).set_mechtech_wpn_id(tmpwpn.get_id());
            aero.get_Aero_weapons().get(ind).set_baseammo(tmpwpn.get_ammo());
            aero.get_Aero_weapons().get(ind).aerostat = AeroCommon.GetAeroStats(tmpwpn, aero.get_mass(), aero.get_utype(),
                    aero.fractionalaccounting);

            //Re-calc the stats:
            aero.get_Aero_weapons().get(ind).ReCalcStats();

            //ammobays:
            if (tmpwpn.get_ammo() > 0){
                ammobays = (int)Math.ceil(weapon.get_weaponammo() / tmpwpn.get_ammo());
            }

        } else {
            //Not found, drop the stuff
            aero.get_Aero_weapons().get(ind).set_weaponname(tmpweapon + fcsappend + techstr);

            tmpwpn = DatabaseHandler.getWeaponByName(tmpweapon, techbase);
            if (tmpwpn != null){
                aero.get_Aero_weapons().get(ind).set_mechtech_wpn_id(tmpwpn.get_id());
                aero.get_Aero_weapons().get(ind).set_baseammo(tmpwpn.get_ammo());

                //ammobays:
                if (tmpwpn.get_ammo() > 0){
                    ammobays = (int)Math.ceil(weapon.get_weaponammo() / tmpwpn.get_ammo());
                }
            }
        }

        //New mass calc

        //Basemass = (mass - ammo bays), halved where loc has /, minus the old FCS mass of every bay
        //where loc has / - means 2 bays on a single loc so divide the basemass with 2
        double basemass = (weapon.get_weaponmass() - ammobays) * (weapon._weaponloc.contains("/") ? 0.5d : 1d);

        //remove oldfcs
        if (oldfcs.contains("Artemis IV")){
            basemass = basemass - ((double)(weapon.get_weaponcnt() * 1));
        }
        if (oldfcs.contains("Artemis V")){
            basemass = basemass - (weapon.get_weaponcnt() * 1.5);
        }
        if (oldfcs.contains("Apollo")){
            basemass = basemass - ((double)(weapon.get_weaponcnt() * 1));
        }


        //Basemass per bay
        double baymass = basemass / (double)weapon.get_weaponcnt();

        //add upgradeto stuff
        double newmass = basemass;
        // Worked example: two launchers of 12 t with 2 t ammo and Artemis IV give base 10, minus 2
        // = 8, 4 per launcher; to Artemis V, 8 + 3 = 11, 5.5 per launcher, plus ammo 13 t.
        if (upgradeto.contains("Artemis IV")){
            newmass = ((double)weapon.get_weaponcnt() * 1) + basemass;
            baymass = baymass + 1d;
        }
        if (upgradeto.contains("Artemis V")){
            newmass = ((double)weapon.get_weaponcnt() * 1.5) + basemass;
            baymass = baymass + 1.5d;
        }
        if (upgradeto.contains("Apollo")){
            newmass = ((double)weapon.get_weaponcnt() * 1) + basemass;
            baymass = baymass + 1d;
        }

        //Double it back for two bays on a single loc, then add the ammo mass back
        newmass = newmass * (weapon._weaponloc.contains("/") ? 2d : 1d) + ammobays;

        //Zero crits
        aero.get_Aero_weapons().get(ind).set_weaponmass(newmass);
        // Crits are zeroed and the per-launcher base mass stored without ammo.
        aero.get_Aero_weapons().get(ind).set_weaponcrits(0);

        //Per bay basemass without the ammo
        aero.get_Aero_weapons().get(ind).setBasemass(baymass);

        //Re-calc the stats:
        aero.get_Aero_weapons().get(ind).ReCalcStats();

    }

    public void GetNumberofEquipments(String dialogtitle, final int cnt, final String loc, final Mechtech_wpn wpn,
                                      final int ammo, final int pos, final double space, final double fromspace,
                                      final int numberofitems, final String remark, final int selectedweaponbay, final boolean aft){
        //Determine if it's a cargobay
        boolean iscargobay = false;
        double cargocapacity = 0;
        // Cargo bays show their capacity next to each choice.
        if (Arrays.asList(AeroCommon.CARGO_BAYS_TYPES).contains(wpn.get_id())) {
            cargocapacity = ac.getCargoCapacity(wpn.get_id(), 0.5d);
            iscargobay = true;
        }

        final boolean transportbay = Arrays.asList(AeroCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.get_id());

        //Split the equipment into # of lines
        String[] numbers;
        String[] choices;

        if (!transportbay){
            numbers = new String[numberofitems];
            for (int i = 1; i <= numberofitems; i++){
                double mass = wpn.get_mass().contains("Var") ? 1 : Double.parseDouble(wpn.get_mass().replace(",", ".").replace("*", "").trim());
                String displayname = dc.format(fromspace + (mass * (double)i * space)) + "t , " +
                        Integer.toString(1);
                //Determine the cargobay capacity if any
                if (!iscargobay){
                    //Not cargobay
                    displayname = displayname + "slot";
                }
                else {
                    //Cargobay
                    displayname = displayname + "slot (" +
                            dc.format((double)i * cargocapacity) + //X tons per section
                            "t cargo)";
                }

                numbers[i - 1] = displayname;
            }
        } else {
            MechCommon.TransportSpec tmpspec = ac.getTransportbayCapacity(wpn.get_id());
            List<String> tmpnumbers = new ArrayList<String>();
            String troop = "";

            // Standard accounting, and ids 344 and 345 always, list half-ton steps up to 100 t,
            // keeping only steps where floor(tons / increment) troopers rises: increment 1.5 lists
            // 1.5 t, 3 t and so on.
            if (!aero.isFractionalaccounting() || wpn.get_id() == 345 || wpn.get_id() == 344){
                //Troopers listed so far
                int lasttroopers = 0;
                for (int i = 0; i < 200; i++){
                    double tonnesleft = (double)(i+1) * 0.5d;

                    //Calc number of troopers
                    int troopers = (int)Math.floor(tonnesleft / tmpspec.increment);
                    if (troopers > lasttroopers){
                        if (!(wpn.get_id() == 345 || wpn.get_id() == 344)){
                            troop = "(max "+ troopers + " troopers)";
                        }

                        tmpnumbers.add(dc.format(tonnesleft) + " tons " + troop);
                        lasttroopers = troopers;
                    }
                }
            }else {
                // Fractional accounting lists trooper counts up to five times the nominal count,
                // each at count × increment tons.
                for (int i = 1; i <= (tmpspec.troopers_in_nominal_tons * 5); i++){
                    tmpnumbers.add(i + " troopers (" + dc.format((double)i * tmpspec.increment) + " tons)");
                }
            }

            numbers = new String[tmpnumbers.size()];
            for (int j = 0; j < tmpnumbers.size(); j++){
                numbers[j] = tmpnumbers.get(j);
            }

        }

        choices = numbers;

        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setTitle(dialogtitle);

        adb.setItems(choices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Plain equipment passes space × (line + 1); transport bays take the tons from the
                // text before " tons" or, with fractional accounting, (line + 1) × increment; an
                // unparsable text adds nothing.
                if (!transportbay){
                    //Add numbered equipment
                    AddNumberedWeapon(cnt, loc, wpn, ammo, pos, (space * (double)(item + 1)), fromspace, remark, selectedweaponbay, aft);
                } else {
                    MechCommon.TransportSpec tmpspec = ac.getTransportbayCapacity(wpn.get_id());

                    if (!aero.isFractionalaccounting()){
                        //react to the capacity
                        String tmp = choices[item];
                        tmp = tmp.substring(0, tmp.indexOf("t") - 1);

                        Double dbl = 0d;

                        try {
                            dbl = Double.parseDouble(tmp);
                            AddNumberedWeapon(cnt, loc, wpn, ammo, pos, dbl, fromspace, remark, selectedweaponbay, aft);

                        } catch (Exception ex){}

                    } else {
                        AddNumberedWeapon(cnt, loc, wpn, ammo, pos, (double)(item + 1) * tmpspec.increment, fromspace, remark, selectedweaponbay, aft);
                    }
                }

                dialog.dismiss();
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = adb.create();
        alert.show();
    }

    public void AddNumberedWeapon(int cnt, String loc, Mechtech_wpn wpn, int ammo, int pos, double space, double fromspace, String remark,
                                  int selectedweaponbay, boolean aft){
        // fromspace + space becomes AddWeapon's custom weight, which scales the base mass, and
        // remark is passed as the ammo text.
        AeroWeapon weapon = AddWeapon(cnt, loc, wpn, ammo, pos, remark, selectedweaponbay, aft, fromspace + space);
        if (weapon != null){
            weaponsfragment.AddWeapon(weapon, loc);
        }
    }

    public void OpenBVCalc(){
        //Build calculation string
        LayoutInflater recalcInflate = LayoutInflater.from(MFAeroEditor.this);
        View recalc = recalcInflate.inflate(R.layout.bvcalc, null);
        TextView calctext = (TextView) recalc.findViewById(R.id.bvcalc_text);

        // Forces a synchronous recalculation so the text matches the current design.
        ReCalcBV(true);

        calctext.setText(MFCommon.fromHtml(bvcalctxt));

        Linkify.addLinks(calctext, Linkify.ALL);

        AlertDialog.Builder alert = mfc.getDialogBuilder();
        alert.setView(recalc);
        alert.setTitle("BV Calculation");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    public void OpenCostCalc(){
        //Build calculation string
        LayoutInflater recalcInflate = LayoutInflater.from(MFAeroEditor.this);
        View recalc = recalcInflate.inflate(R.layout.bvcalc, null);
        TextView calctext = (TextView) recalc.findViewById(R.id.bvcalc_text);

        ReCalcBV(true);

        calctext.setText(MFCommon.fromHtml(costcalctxt));

        Linkify.addLinks(calctext, Linkify.ALL);

        AlertDialog.Builder alert = mfc.getDialogBuilder();
        alert.setView(recalc);
        alert.setTitle("Cost Calculation");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Status result: message is "OK" or the joined errors and warnings, and the two lists hold
     * their codes.
     */
    class ErrorObject{
        final String message;
        final List<String> errcodes;
        final List<String> warnings;
        public ErrorObject(String msg, List<String> complist, List<String> w){
            message = msg;
            errcodes = complist;
            warnings = w;
        }
    }
	 public void OpenProblemList(){
		// Shows the dialog only when the status is not OK, using the lists that call just filled.
		if(!GetAeroEditStatus().message.contains("OK")){
		View layout = LayoutInflater.from(this).inflate(R.layout.notice, null);
		TextView t = (TextView) layout.findViewById(R.id.notice_text);
		String mesg = "";
		
		if(editstatus.size()>0){
			mesg += "<u><b>Errors</b></u>";
			for(String s1:editstatus){
				mesg += "<br/><br/>"+s1;
			}
			mesg += "<br/><br/>";
		}
		if(warnings.size()>0){
			mesg += "<u><b>Warnings</b></u>";
			for(String w:warnings){
				mesg += "<br/><br/>"+w;
			}
		}

		t.setText(MFCommon.fromHtml(mesg));
		Linkify.addLinks(t, Linkify.ALL);
		//now create dialog
		AlertDialog.Builder adb = mfc.getDialogBuilder();
		adb.setView(layout);
		adb.setTitle("Design Status");
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
		  public void onClick(DialogInterface dialog, int which){
			  dialog.dismiss();
		  }
		});
		adb.show();
		}		
	 }
	 public void CheckDesignValidity(){
		 
		// Only known error codes add an explanation; a design with only warnings shows nothing.
		ErrorObject ec = GetAeroEditStatus();
		boolean showdialog = false;
		
		//if there is an error present, show dialog
		if(!ec.message.equals("OK")){
			String txt = "";
			//show the tweaks and things that make this unit illegal
			if(ec.errcodes.contains("armor")){
			showdialog=true;
			txt+="<br/><h4>Armor</h4>";
			txt+="Older design's armor, calculated by the old rules might be 1 armor points off, " +
					"because old design rules rounded armor differently. You can switch to old " +
					"rules in Settings or enabled fractional accouting to make this unit valid.";
			}
			if(ec.errcodes.contains("crew")){
			showdialog=true;
			txt+="<br/><h4>Crew</h4>";
			txt+="Crew is sometimes incorrectly set on older designs. " +
					"Standard rules does not handle crew count and old level3 rules enabled " +
					"lower crew count than necessary. Also it might be, that the unit has " +
					"equipments that needs crew by the currect rules (like communication gears).";
			}
			if(ec.errcodes.contains("turretmass")){
			showdialog=true;
			txt+="<br/><h4>Turret tonnage</h4>";
			txt+="Turret tonnage is off. It might be a miscalculation or error causes by " +
					"incorrect fractional accounting or rounding.";
			}
			if(ec.errcodes.contains("turret2mass")){
			showdialog=true;
			txt+="<br/><h4>Turret 2 tonnage</h4>";
			txt+="Secondary turret tonnage is wrong. " +
					"Some older designs, that used fractional accounting might experience this error.";
			}
			if(ec.errcodes.contains("sponsonmass")){
			showdialog=true;
			txt+="<br/><h4>Sponson tonnage</h4>";
			txt+="Sponson turrets mass is incorrectly calculated. " +
			"A common error on older designs. :( ";
			}
			if(ec.errcodes.contains("pintlemass")){
				showdialog=true;
				txt+="<br/><h4>Sponson tonnage</h4>";
				txt+="Pintle mount mass is incorrectly calculated. " +
				"A common error on older designs. :( ";
			}
			
			if(ec.errcodes.contains("sponsonbalance")){
			showdialog=true;
			txt+="<br/><h4>Sponson balance</h4>";
			txt+="Sponson turrets should be mounted in pars and balanced. This error might be caused by database error.";
			}
			if(ec.errcodes.contains("overweight")){
			showdialog=true;
			txt+="<br/><h4>Overweight</h4>";
			txt+="Older designs, created with old creating rules might be overweight or overarmored, " +
					"because rounding rules were different before Tech Manual. Or this design is simply broken.";
			}
			if(ec.errcodes.contains("weapons")){
			showdialog=true;
			txt+="<br/><h4>Invalid weapons</h4>";
			txt+="Weapons placement or available amount is invalid or contains prohibited equipment. " +
					"Remove excess amount or rearrange weapons.";
			}						

			
			//if there is an other warning,
			if(ec.warnings.size()>0){
			}
			
			if(txt.length()>0){
				txt += "<br/><br/><i>Examine this design and see if the values are correct according to Tech Manual or other " +
						"valid rulebooks. " +
						"If you still think that the original design is valid, report this problem immediatily in our forum.</i>";
			}
			
			//show dialog
			if(showdialog){
				String mesg = "Unit validation detected error(s) on this design.<br/>";
				  mesg += "<br/>";				
				  mesg += txt;
	
				View layout = LayoutInflater.from(this).inflate(R.layout.notice, null);
				TextView t = (TextView) layout.findViewById(R.id.notice_text);
				
				t.setText(MFCommon.fromHtml(mesg));
				Linkify.addLinks(t, Linkify.ALL);
				//now create dialog
				AlertDialog.Builder adb = mfc.getDialogBuilder();
				adb.setView(layout);
				adb.setTitle("Design Validation");
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				  public void onClick(DialogInterface dialog, int which){
					  dialog.dismiss();
				  }	    			
				});
				adb.show();
			}
		}
	}
	public void PrintSummaries(LinearLayout layout){
			// Status text is red with any error, yellow with only warnings and white when OK;
			// battle values show only below type 30.
			ErrorObject ec = GetAeroEditStatus();
			String mystatus = ec.message;

			SetTextField(layout.findViewById(R.id.summary_status),mystatus);
			//check status
			if(!mystatus.equals("OK")){
				//yellow if only warning
				if(ec.errcodes.size()>0)
					((TextView)layout.findViewById(R.id.summary_status)).setTextColor(Color.RED);
				else
					((TextView)layout.findViewById(R.id.summary_status)).setTextColor(Color.YELLOW);
			}else{
				((TextView)layout.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
			}
			//get status
			if(aero._utype<30){
			SetTextField(layout.findViewById(R.id.summary_bv1),Integer.toString(aero.get_bv()));
			SetTextField(layout.findViewById(R.id.summary_bv2),Integer.toString(aero.get_bv2()));			
			}
			SetTextField(layout.findViewById(R.id.summary_tons),nf.format(aero.getFreetons())+"t");		
	}	
	public void SetOptimizedArmor(int walking,int si,double armor){
		SaveData();
		//walking and running must be set
		aero.setNum_walking(walking);
		// Running speed is 1.5 × thrust rounded up: 5 gives 8.
		aero.setNum_running((int)Math.ceil(aero.getNum_walking()*1.5));
		  
		try{
		  aero.set_structuralintegrity(si);
		  aero.set_armor_tonnage(armor);
		}catch(Exception e){
		}

		// Armor is recalculated and spread before the refresh.
		CalculateArmor();
		AutoDistributeArmor();

		//refresh
		RefreshViews();			
	}	

	/**
	 * Start downloading PDF in ad hoc mode
	 */
	public void PrintAeroAdhoc(){
		// Exports the open design as JSON for an on-the-fly sheet; the file name joins name,
		// variant and timestamp, with spaces made underscores.
		boolean dl = mfc.CheckAdHocPDFRights("A");
		
		if(dl){						
			String exportdata = AeroCommon.GetJSONExport(aero).toString();
			String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
			String file = aero._name.replace(" ", "_")+"_"+aero._varnt.replace(" ", "_")+timestamp;		    
			 mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("A"), file,-1000,-1000,"",-1,exportdata);
			mfc.DontShowSampleWarning();

		}else{
			//show a message
			MFCommon.ShowDialog(
					"On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks","warning",MFAeroEditor.this);
		}			
	}		
	
	public void CloseUnit(int currentunit){
	}		
	
	/******
	 * 
	 * BV and cost calculator
	 *
	 */
	public class StartBVCostCalcTask extends AsyncTask2 {
			Context ctx;
			public StartBVCostCalcTask(Context ctx){
				this.ctx=ctx;
			}
			@Override
			protected String doInBackground(String... sUrl) {
				// The same calculations as ReCalcBV, run by the task.
				bvcalctxt="";
				MechCommon.BVResult bv2result = ac.calcBV2(db, aero);
				aero.set_bv2(bv2result.bv);
				aero.set_bv2_hm(bv2result.bv);
				aero.set_bv2_mf(bv2result.bv);
				bvcalctxt += bv2result.txt+"<hr/>";
				MechCommon.BVResult bv1result = ac.calcBV1(db, aero);
				aero.set_bv(bv1result.bv);
				aero.set_bv1_w_c3(bv1result.bv_c3);
				aero.set_bv1_hm(bv1result.bv);
				aero.set_bv1_mf(bv1result.bv);
				bvcalctxt += bv1result.txt;
				costcalctxt="";
				// Cost runs only when no other cost calculation is running; otherwise it is
				// skipped and the static counter raised. Any failure gives a fixed message.
				if(!AeroCommon.COSTCALCINPROGRESS){
					try{
						AeroCommon.CostResult costresult = ac.CalculateCost(aero, ctx);
						aero.set_cost(costresult.cost.doubleValue());
						aero.setAvailable_from(Integer.parseInt(costresult.introduction));
						costcalctxt += costresult.txt;
					}catch(Exception e){
						costcalctxt += "Cost calculation unavailable";
					}
				}else{
					//only one cost calculation may run at a time
					costcalctxt="An other instance of cost calc is running in background.";
					AeroCommon.COSTCALCMANUALSTARTS++;
				}
				return bvcalctxt;
			} // doInBackground
			@Override
			protected void onPreExecute() {
				// Set before the work so RefreshViews starts no other task.
				calcinprogress=true;
			}
			@Override
			protected void onPostExecute(String result) {
				// After the work the pages show the new values, unless the activity is finishing,
				// in which case calcinprogress stays set.
				if(isFinishing())return;
				detailfragment.RefreshRating();
				detailfragment.PrintSummaries();
				detailfragment.EnableBVReCalc();
				battletechfragment.PrintSummaries();
				weaponsfragment.PrintSummaries();
				calcinprogress=false;
			}
			@Override
			protected void onProgressUpdate(Integer... progress) {
			 
			}
	}

	/******
	 * 
	 * Custome Aero Fluff refresher
	 *
	 */

	private class CustomAeroFluffRefreshTask extends AsyncTask2 {
			@Override
			protected String doInBackground(String... sUrl) {
			String resp;
			//get account data into JSON sync list
			try{		    
				// The login name and an MD5 of the password are joined, encrypted with MCrypt and
				// hex encoded into one parameter, posted with mode "R", and the response handed to
				// the database.
				MCrypt mcrypt = new MCrypt();			
				  String encdata = "MFMCU" + "_,_" + 
									mfc.get_PreferenceString("pref_mfloginname") + "_,_" +
									mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"));
				  String iv = MCrypt.bytesToHex( mcrypt.encrypt( encdata ));
				List<NameValuePair> params = new ArrayList<NameValuePair>(2);
				params.add(new BasicNameValuePair("mylogin", iv));
				params.add(new BasicNameValuePair("mode", "R"));
				//perform request
				resp = MFCommon.postData(MFCommon.CUSTOM_AERO_FLUFF_WS, params);
				if(user_ttl==99){ 
				  MFCommon.writeLog("MFAeroEditor.CustomAeroFluffRefreshTask", "Payload posted");
				}
				db.HandleCustomAeroFluffSyncResult(resp);
				if(user_ttl==99){
			 	  MFCommon.writeLog("MFAeroEditor.CustomAeroFluffRefreshTask", "Sync Result Handled");
				}
				resp="OK";
			}catch(Exception e){
				  if(user_ttl==99){
				   MFCommon.writeLog("MFAeroEditor.CustomAeroFluffRefreshTask", "Sync exception "+e.toString());
				  }
				// Any exception turns the result into "err".
				resp="err";
			}
			return resp;
			} // doInBackground
			@Override
			protected void onPreExecute() {
			  try{
				progressDialog = ProgressDialog2.show(MFAeroEditor.this, "", "Getting data from server...");
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);				  
			  }catch(Exception e){e.printStackTrace();}		
			}
			@Override
			protected void onPostExecute(String result) {
			 // The browse list is refilled whatever the result, then the spinner dismissed and a
			 // failure reported.
			 if(isFinishing())return;
			  if(mfc.user_ttl==99){ 
				MFCommon.writeLog("MFAeroEditor.CustomAeroRefreshTask3", "Sync Result:"+result);
			  }
			  //re-list from database
				browsefragment.allaeros.clear();
				tempaeros = db.getAeros("custom",mff.getFavourites(),browsefragment.orderbystr,true,true,false,dontshowinvalid);	    
			    browsefragment.allaeros.addAll(tempaeros);
			    browsefragment.sa2.notifyDataSetChanged();
			  if(mfc.user_ttl==99){ 	    
				MFCommon.writeLog("MFAeroEditor.CustomAeroRefreshTask3", "Browser refreshed");
			  }
			  progressDialog.dismiss();
			  if(result.contains("err")){
				  try{
				  //notify user
				  MFCommon.NotifyUser("Custom AeroSpace Syncronizaton Failed", MFAeroEditor.this);
				  }catch(Exception e){};
			  }
			  syncinprogress = false;
			  //if last state was waiting for custom to be downloaded in search results, refresh and show requested build
			  if(selectedid>0){
				  // With a design open, OpenAero offers to save or discard it and then reloads it;
				  // templateid -1 makes OpenNewAero load it by id from the database.
				  OpenAero(selectedid, -1);
			  }
			  browsefragment.SetMessageBar();
			  if(detailfragment!=null){
				  detailfragment.RefreshPictures();
			  }
			}
	}	
	 /******
	  * Adapter to help keep the four fragments in the viewpager
	  * 
	  *
	  */
	 public class SectionsPagerAdapter extends FragmentStateAdapter {
		 final FragmentManager fm;		 
		 final FragmentActivity fa;
		 
		 public SectionsPagerAdapter(FragmentActivity fragmentActivity) {
			 super(fragmentActivity);
			fa=fragmentActivity;	
		    fm = getSupportFragmentManager();
		 }
		 public void ActivateDetailPages(){
			pagecnt=4; 
		 }
		 	      
	    @Override
	    public Fragment createFragment(int position) {
	      Bundle args;
		  
	      // Each page reuses its stored fragment field when it is null-free only after a tag
	      // lookup; a fragment not found by tag is created anew. The fields are what the activity
	      // calls into.
	      switch(position) {
	      	case 0:
              if (browsefragment == null) {
            	  browsefragment = new AeroEditorBrowseFragment();
          	    args = new Bundle();
              }else{
         		 browsefragment = (AeroEditorBrowseFragment)fm.findFragmentByTag("aerobrowse");            	
         		 if (browsefragment == null) browsefragment = new AeroEditorBrowseFragment();
                }
            	return browsefragment;
	      	case 1:
                if (detailfragment == null) {
                    detailfragment = new AeroEditorFragment();
                    
                }else{
                	detailfragment = (AeroEditorFragment)fm.findFragmentByTag("aeroeditordetail");
                	if (detailfragment == null) detailfragment = new AeroEditorFragment();
               }
                return detailfragment;
	      	case 2:
                if (battletechfragment == null) {
                	battletechfragment = new AeroEditorBattletechFragment();
                }else{
                	battletechfragment = (AeroEditorBattletechFragment)fm.findFragmentByTag("aeroeditorbattletech");
                	if (battletechfragment == null) battletechfragment = new AeroEditorBattletechFragment();
               }
                return battletechfragment;	      		      		
	        case 3:
                if (weaponsfragment == null) {                	
                	weaponsfragment = new AeroEditorWeaponsFragment();
                }else{
                	weaponsfragment = (AeroEditorWeaponsFragment)fm.findFragmentByTag("aeroeditorweapons");
                	if (weaponsfragment == null) weaponsfragment = new AeroEditorWeaponsFragment();
               }
	             return weaponsfragment;
	      default:
	        return null;
	      }
	    }
	    @Override
	    public int getItemCount() {
	      // pagecnt is always 4 after onCreate.
	      return pagecnt;
	    }
	    public CharSequence getPageTitle(int position) {
		      switch (position) {
		      	case 0:
		      		return "MY AEROS";
		      	case 1:
		      		return "OVERVIEW";
		      	case 2:
		      		return "DETAILS";		      		
		        case 3:
		      		return "ARMAMENT";
		      }
		      return null;
		    }			    
	  }  //end of adapter	
	
	public void OpenNotice()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
	    
	    View view = inflater.inflate(R.layout.notice, null);		
	    TextView tv = (TextView) view.findViewById(R.id.notice_text);
	    tv.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
	    Linkify.addLinks(tv, Linkify.ALL);    
	    
		
	    
	    AlertDialog.Builder builder;
	    builder = mfc.getDialogBuilder();
	    builder.setView(view);
		builder.setTitle("Read This First");        
        builder.setPositiveButton("Affirmative",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Acknowledging records the notice preference and hides the banner.
						mfc.set_Preference("mfaeroeditor_notice", true);
						findViewById(R.id.notice).setVisibility(View.GONE);
						dialog.dismiss();
					}
				});
        builder.show();				
	}
	
	public void AddEquipment(double amount, String equipment)
	{
		
		// Reads the pages and refreshes.
		SaveData();
		RefreshViews();
	}
	


	
	public void OpenBenchmark()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
	    
	    View view = inflater.inflate(R.layout.notice, null);		
	    TextView tv = (TextView) view.findViewById(R.id.notice_text);

	    String s ="";
	    // Each value is the last RefreshViews timing in milliseconds.
	    s += "<br/>ChangeSpinners:"+ts_changespinners;
	    s += "<br/>Battletech Writeback:"+ts_battletechwriteback;
	    s += "<br/>ChangeMovement:"+ts_changemovement;
	    s += "<br/>SetControlVisibility:"+ts_setcontrolvisibility;
	    s += "<br/>CalculateInternalStats:"+ts_calculateinternalstats;
	    s += "<br/>CalculateEngineStats:"+ts_calculateenginestats;
	    s += "<br/>CalculateMovement:"+ts_calculatemovement;
	    s += "<br/>CalculateHeatsinks:"+ts_calculateheatsinks;
	    s += "<br/>CalculateArmor:"+ts_calculatearmor;
	    s += "<br/>CalculateStructure:"+ts_calculatestructure;
	    s += "<br/>CalculateTarcomp:"+ts_calculatetarcomp;
	    s += "<br/>CalculateWeapons:"+ts_calculateweapons;
	    s += "<br/>CalculateFactors1:"+ts_calculatefactors1;
	    s += "<br/>CalculateFactors2:"+ts_calculatefactors2;
	    s += "<br/>CalculateUsedTons:"+ts_calculateusedtons;
	    s += "<br/>Critical Sheet Calculation:"+ts_critsheet;
	    s += "<br/>Sheet/Fill Location:"+ts_filllocation;
	    s += "<br/>Sheet/Fill Distro:"+ts_distro;
	    s += "<br/>Critical CheckDropTargets:"+ts_criticalcheckdroptargets;
	    s += "<br/>Battletech ChangeArmorMass:"+ts_battletechchangearmormass;
	    s += "<br/>Battletech RefreshDetail:"+ts_battletechrefreshdetail;
	    s += "<br/>PrintSummaries:"+ts_printsummaries;
	    s += "<br/>RecalcBV:"+ts_recalcbv;
	    s += "<br/>ASCard:"+ts_ascard;
	    s += "<br/><br/>Total:"+ts_all+" ms";
	    
	    
	    
	    tv.setText(MFCommon.fromHtml(s));	
	    
		
	    
	    AlertDialog.Builder builder;
	    builder = mfc.getDialogBuilder();
	    builder.setView(view);
		builder.setTitle("Benchmark");        
        builder.setPositiveButton("Affirmative",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        builder.show();
	}
	public void TestBV()
	{
		String s = "";
		// Loads designs 1 to 99 into aero one by one, so afterwards aero holds the last one
		// loaded; BV2 differences are printed in bold and failed loads noted.
		for(int i=1;i<100;i++)
		{
			try {
				aero = db.getAero(i,mff.getFavourites());
				
				int old_bv2 = aero._bv2;
				
				s+= "<br/>Comparing "+aero._name + " " +aero._varnt +" ("+aero._id+") ";
				
				ReCalcBV(true);
				
				if(aero.get_bv2()!=old_bv2)
				{
					s+=" <b>Original: "+old_bv2+"  Calculated:"+aero.get_bv2()+"</b>";
				}
				else
				{
					s+=" OK";
				}
			}
			catch(Exception ex) {
				s+="<br/>Error retrieving "+i;
			}
			
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
	    
	    View view = inflater.inflate(R.layout.bvcalc, null);		
	    TextView tv = (TextView) view.findViewById(R.id.bvcalc_text);
	    tv.setText(MFCommon.fromHtml(s));
	    Linkify.addLinks(tv, Linkify.ALL);    
	    
		
	    
	    AlertDialog.Builder builder;
	    builder = mfc.getDialogBuilder();
	    builder.setView(view);
		builder.setTitle("BV Calculation");       
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        builder.show();
		
	}


	public void StartActionMode(int pos)
	{
		
		// The record is taken from the browse list at pos and used by every action.
		actionmodepos = pos;
		activ = this;
		
		actionmoderecord = this.browsefragment.allaeros.get(actionmodepos);
		
		mActionMode = startActionMode(mActionModeCallback);
		
	}

	
	public List<Integer> GetNextUpgrade()
	{
		// Returns the current slot count and the next tier: below 25 the next is 25, otherwise
		// current + 25, so 30 gives 55. An unreadable preference gives 5 and 25.
		int cnt = 5;
		int lim = 25;
		try
		{
		cnt = Integer.parseInt(mfc.get_PreferenceString("pref_maxaeditor"));
		lim=cnt + 25;			
		}
		catch(Exception ex){}
		
		// below the 25 slot tier the next upgrade is always 25
		if(cnt<25)
		{
			lim=25;
		}
		List<Integer> it = new ArrayList<Integer>();
		it.add(cnt);
		it.add(lim);
		
		return it;
	}
	
	
	public void ShowUpgrade()
	{
		if(mfc.user_ttl>200) return;
		if(mfc.get_Preference("mfportable_aeditorunlimited")) return;	
		
		LayoutInflater inflater = LayoutInflater.from(this);
	    
	    View view = inflater.inflate(R.layout.mecheditor_upgrade, null);
	    
	    TextView tv1 = (TextView) view.findViewById(R.id.upgrade_text1);
	    TextView tv2 = (TextView) view.findViewById(R.id.upgrade_text2);
	    TextView tv3 = (TextView) view.findViewById(R.id.upgrade_text_maxeditor);
	    
	    List<Integer> it = GetNextUpgrade();

	    
	    // Limits come from purchases, subscription and rank; the largest source is shown bold and
	    // red, and values from 900 up show as "Unlimited".
	    MFBilling.CountResult cnt = MFBilling.getUnitLimits(this, "A");
	    
	    tv1.setText(MFCommon.fromHtml("Standard custom AeroSpace limit"));
	    tv3.setText(MFCommon.fromHtml(Integer.toString(it.get(0))));
	    
	    if(cnt.largest.equals("PURCHASE"))
	    {
	    	tv3.setTypeface(null, Typeface.BOLD);
	    	tv3.setTextColor(Color.RED);
	    }
	    
	    if(cnt.limit_from_subs>0)
	    {
	    	view.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
	    	
	    	((TextView)view.findViewById(R.id.subs_text)).setText("Slots from active subscription");
	    	
	    	((TextView)view.findViewById(R.id.subs_limit)).setText(cnt.limit_from_subs<900?Integer.toString(cnt.limit_from_subs):"Unlimited");
	    	
	    	if(cnt.largest.equals("SUBS"))
	    	{
	    		((TextView)view.findViewById(R.id.subs_limit)).setTypeface(null,Typeface.BOLD);
	    		((TextView)view.findViewById(R.id.subs_limit)).setTextColor(Color.RED);
	    	}
	    }
	    
		if(cnt.limit_from_rank>0)
	    {
	    	view.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
	    	
	    	((TextView)view.findViewById(R.id.rank_text)).setText("Slots from current rank");
	    	
	    	((TextView)view.findViewById(R.id.rank_limit)).setText(cnt.limit_from_rank<900?Integer.toString(cnt.limit_from_rank):"Unlimited");
	    	
	    	if(cnt.largest.equals("RANK"))
	    	{
	    		((TextView)view.findViewById(R.id.rank_limit)).setTypeface(null,Typeface.BOLD);
	    		((TextView)view.findViewById(R.id.rank_limit)).setTextColor(Color.RED);
	    	}
	    }
	    
	    
	    
	    String txt = "";
	    
	   
	    
	    
	    // Without billing the text depends only on connectivity.
	    if(billing==null)
	    	if(mfc.isOnline())
	    		txt = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
	    	else
	    		txt = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.";
	    else
	    {
	    txt = "You can ";	
	    if(it.get(1)>25)
	    	txt +="buy 25 more standard save slots through Google Play by clicking on the button below.";
	    else
	    	txt += "upgrade the free 5 standard slots to "+it.get(1) +" through Google Play by clicking on the button below.";
		txt += " Or, you can buy the Unlimited Aeros upgrade to remove all saving limits.";
		
		txt += " Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";
	    	
	    }
	    txt += "<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";
	    
	    tv2.setText(MFCommon.fromHtml(txt));
	    
	    
	    
	    AlertDialog.Builder builder = mfc.getDialogBuilder();
	    
	    builder.setView(view);
		builder.setTitle("Upgrade");
		
		if(billing!=null)
		{
	    // The tier upgrade button appears only while the next tier is 100 or below.
	    if(it.get(1)<=100)
	    {
        builder.setNegativeButton("Upgrade to "+it.get(1),new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					billing.BuyAEDITOR_N(GetNextUpgrade().get(1));
					dialog.dismiss();
				}
			});
	    }
        builder.setNeutralButton("Unlimited Aeros", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				billing.BuyAEDITOR_UNLIMITED();
				dialog.dismiss();
			}
		});
        builder.setPositiveButton("No, Thanks",new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		else
		{
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
        builder.show();
	}
	
	public void TestCost()
	{
		  BigDecimal bdcost = BigDecimal.valueOf(0);
		  
		String s = "";
		// Compares each stored cost with a fresh calculation for designs 1 to 99, loading each
		// into aero; a difference over 2 is shown in bold.
		for(int i=1;i<100;i++)
		{
			try {
				aero = db.getAero(i,mff.getFavourites());					
				CalculateWeapons();
				
			    bdcost = BigDecimal.valueOf(aero._cost);
			     
				s+= "<br/>Comparing "+aero._name + " " +aero._varnt +" ("+aero._id+") ";
				
				AeroCommon.CostResult cres = ac.CalculateCost(aero, this);
				
				if(bdcost.subtract(cres.cost).abs().doubleValue()>2)
				{
					 NumberFormat fmt = NumberFormat.getNumberInstance();
					s+=" <b>Original: "+fmt.format(bdcost)+"  Calculated:"+fmt.format(cres.cost)+"</b>";
				}
				else
				{
					s+=" OK";
				}
			}
			catch(Exception ex) {
				s+="<br/>Error retrieving "+i;
			}
			
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
	    
	    View view = inflater.inflate(R.layout.bvcalc, null);		
	    TextView tv = (TextView) view.findViewById(R.id.bvcalc_text);
	    tv.setText(MFCommon.fromHtml(s));
	    Linkify.addLinks(tv, Linkify.ALL);    
	    
		
	    
	    AlertDialog.Builder builder;
	    builder = mfc.getDialogBuilder();
	    builder.setView(view);
		builder.setTitle("Cost Calculation");       
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        builder.show();
	}
	
	
	public void GetExternalPictureFile()
	{
		
		// Opens a file dialog on a fixed folder, filtered to .jpg files.
		File mPath = new File(Environment.getExternalStorageDirectory() + "//" + "DIR" + "//");
		FileDialog fileDialog = new FileDialog(this, mPath);
		fileDialog.setFileEndsWith(".jpg");
		fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
		    public void fileSelected(File file) {
		    }
		});
		fileDialog.showDialog();		
		
	}
	
	public void GetPictureFromGallery()
	{
		// Picture upload needs login and a connection and is refused while a sync or upload runs.
		if(syncinprogress ) return;
		if(!mfc.get_Preference("pref_mflogin"))
		{
			MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
			return;
		}
		
		
		if(!mfc.isOnline())
		{
			MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
			return;
		}
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);                    
		intent.setType("image/*");
		GetPictureActivityResultLauncher.launch(intent);
		
	}
	
	public void PictureActivityResult(int resultCode, Intent data)
	{
		
		
		    if (resultCode == RESULT_OK) 
		    {
		        if (data == null) 
		        {
		        	MFCommon.NotifyUser("No Picture Selected", this);
		        } 
		        else 
		        {
		            try 
		            {
		                // The picture is decoded, copied as ARGB_8888, resized to 300 wide and
		                // uploaded; an undecodable stream is reported.
		                if(detailfragment!=null)
		                {
		                	InputStream instream = getApplicationContext().getContentResolver().openInputStream(data.getData());
		                	Bitmap tempbitmap = BitmapFactory.decodeStream(instream);
		                	try { instream.close(); } catch (Exception e) { }
		                	if (tempbitmap == null) { MFCommon.NotifyUser("Cannot Open Picture", this); return; }
		                	
		                	Bitmap copyBitmap = tempbitmap.copy(Bitmap.Config.ARGB_8888, false);
		                	
		                	UploadImage(getResizedBitmap(copyBitmap,300,300));
		                }
		                
		            } catch (FileNotFoundException e) 
		            {
		            	MFCommon.NotifyUser("Cannot Open Picture", this);
		            }
		        }		       
		    }

	}	

	public Bitmap getResizedBitmap(Bitmap myBitmap, int newWidth, int newHeight)
	{	
		// Height follows the width scale: 600 × 400 becomes 300 × 200.
		int width = myBitmap.getWidth();
	    int height = myBitmap.getHeight();

	    // scale uniformly by the target width
	    float scaleWidth = ((float) newWidth) / width;

	    // createa matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleWidth);
	    
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width,
	                      height, matrix, false);
	    // This recycle frees the ARGB_8888 copy made in PictureActivityResult, unless it is the
	    // bitmap returned. The bitmap first decoded there is not recycled by this method.
	    if (resizedBitmap != myBitmap) myBitmap.recycle();
	    
		return resizedBitmap;
	}
	
	public byte[] GetPictureOutput()
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Compresses the bitmap field as JPEG at quality 95.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
		return stream.toByteArray();
	}
	
	public void UploadImage(Bitmap tempbitmap)
	{
		syncinprogress=true;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date today = new Date();

		// The image name is the user id, an underscore and a timestamp, ending in .jpg.
		imageid = mfc.get_PreferenceString("pref_userid")+"_"+df.format(today)+".jpg";
		
		new MFCommon.UploadImageTask(MFAeroEditor.this,tempbitmap,imageid,progressDialog, MFCommon.IMAGE_UPLOAD_WS,new MFCommon.AsyncResponse()
		{			
			@Override
			public void processFinish(String output) 
			{
				// On success the name without .jpg joins the picture list and becomes selected;
				// syncinprogress clears in either case.
				if(output.contains("OK"))
				{
					detailfragment.filenames.add(imageid.replace(".jpg",""));
					((BaseAdapter)((Spinner)detailfragment.myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
					
					aero.set_picturefile(imageid);
					SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile),aero.get_picturefile().replace(".jpg",""));					
				}
				else
				{
					ShowDialog("Image Upload Failed", "Error");
				}
				syncinprogress=false;
			}
		}).execute();
	}
	
	
	public void ShowExport(int id)
	{
		try
		{
		// Any failure loading the design shows "Export failed".
		ShowExport(db.getAero(id,mff.getFavourites()));
		}
		catch(Exception ex)
		{
			MFCommon.NotifyUser("Export failed", this);
		}
	}
	
	
	public void ShowExport(AeroDetail mh)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
	    final View yourCustomView  = inflater.inflate(R.layout.textoutput, null);
	    
	    TextView tv = (TextView) yourCustomView.findViewById(R.id.textoutput_text);
	    // Converts the generated HTML to plain text. <br/> becomes a newline, whole tags and tags
	    // cut off by a newline become spaces, any leftover text up to the first '>' is dropped,
	    // and &nbsp; and &amp; become spaces.
	    tv.setText(ac.GenerateTextOutput(mh).replace("<br/>", "\n").replaceAll("<(.*?)\\>"," ").replaceAll("<(.*?)\\\n"," ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;"," ").replaceAll("&amp;"," "));
	    Linkify.addLinks(tv, Linkify.ALL);
	    
	    yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() 
		{            
	        public void onClick(View v) 
	        {
	            v.startAnimation(AnimationUtils.loadAnimation(MFAeroEditor.this, R.anim.buttonanim));
	            
	            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
	            // Clip label and file names replace characters other than letters, digits, dot and
	            // dash with "_": name "Foo A" and variant "B/1" give "Foo_A_B_1".
	            ClipData clip = ClipData.newPlainText((mh.get_name()+"_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText()); 
	            clipboard.setPrimaryClip(clip);
	            
	        }
	    });
	    
	    AlertDialog.Builder builder;
	    builder = mfc.getDialogBuilder();
	    builder.setView(yourCustomView);
		builder.setTitle("TRO Export");        
        
        builder.setNeutralButton("Save to HTML",new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
																    	
					mfc.WriteOutputFile((mh.get_name()+"_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ac.GenerateTextOutput(mh),"html",MFCommon.GetUnitNumFromType("A"));
					dialog.dismiss();
				}
			});
        
        
        
        builder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mfc.WriteOutputFile((mh.get_name()+"_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(),"txt",MFCommon.GetUnitNumFromType("A"));
				dialog.dismiss();
			}
		});
        
        builder.setPositiveButton("Save to JSON",new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// JSON export reads the design record and its five child tables keyed by aeros_id,
				// plus an encrypted "magicnumber" that ProcessJSONImport checks.
				String leafs[] = new String[5];
				leafs[0] = "aeros_weapons_custom";
				leafs[1] = "aeros_equipments_custom";
				leafs[2] = "aeros_cargobays_custom";
				leafs[3] = "aeros_crews_custom";
				leafs[4] = "aeros_gravdecks_custom";
				try {
					String magic ="aeros";
					String magicenc = MCrypt.bytesToHex(new MCrypt().encrypt(magic));
					JSONObject obj = DatabaseHandler.CreateJSONExport("aeros_custom", mh._id, leafs, "aeros_id");
					
					obj.put("magicnumber", magicenc);
					
					
					mfc.WriteOutputFile((mh.get_name()+"_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"),obj.toString(),"json",MFCommon.GetUnitNumFromType("A"));
					
				} catch (Exception e) {
					MFCommon.NotifyUser("JSON Export Failed", MFAeroEditor.this);
				}  
				
				
															    	
				
				dialog.dismiss();
			}
		});
        builder.show();			
	}
	
	 public void ImportAero(){
	    	// The same save, discard or cancel choice as OpenAero, made before a file is picked.
	    	if(selectedid!=-1){
	    		//dialog box
	    		AlertDialog.Builder adb = mfc.getDialogBuilder();
	    		adb.setTitle("Discard");
	    		adb.setMessage("What should we do with the currently open aero?");
	    		adb.setPositiveButton("Save", new DialogInterface.OnClickListener(){
	    			  public void onClick(DialogInterface dialog, int which){
	    				  saved = false;
	    				  SaveAero();
	    				  if (!saved) return;
	    				  CancelEdit();
	    				  //open import file
	    				  GetAeroImport();
	    			  }	    			
	    			});
	    		adb.setNeutralButton("Discard", new DialogInterface.OnClickListener(){
	    			  public void onClick(DialogInterface dialog, int which){
	    				  CancelEdit();
	    				  //open import file
	    				  GetAeroImport();
	    			  }	    			
	    			});	    		
	    		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	    			  public void onClick(DialogInterface dialog, int which){
	    				  
	    			  }	    			
	    			});
	    		adb.show();
	    	}else{
	    		GetAeroImport();
	    	}
	    }
	 public void GetAeroImport(){
			// Opens a picker on the export folder for .json files.
			File startPath = MFCommon.getStoragePath("/Mech Factory/aeros/export/");
		   	if(startPath==null)MFCommon.NotifyUser("JSON Import failed: No Storage Directory", this);
	    	FileDialog fileDialog = new FileDialog(this, startPath,".json");
	    	fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
	    			public void fileSelected(File file) {
	    				Log.d(getClass().getName(), "selected file " + file.toString());
	    			JSONObject json = MFCommon.ReadJSONFile(file);
	    			if(json!=null){
					    ProcessJSONImport(json);
				    }else{
					    MFCommon.NotifyUser("JSON Import failed",MFAeroEditor.this);
				    }
	    		}
	    	});
	    fileDialog.showDialog();
	    }
	 public void ProcessJSONImport(JSONObject json){
		    if(json!=null){
	    		MCrypt m = new MCrypt();
	    		String checkmagic="";
	    		// An unreadable marker leaves checkmagic empty; substring then throws and the file
	    		// is rejected as having no marker.
	    		try {
					checkmagic = new String(m.decrypt(json.getString("magicnumber")));
				} catch (Exception e1) {
					// leave checkmagic empty
				}
				try{
		    		// The first 8 characters of the decrypted marker must contain "aeros"; the
		    		// marker is removed before the import.
		    		if(!checkmagic.substring(0, 8).contains("aeros")){	    		
		    			MFCommon.NotifyUser("Input file invalid", this);
		    			return;
		    		}
		    		//remove magicnumber so it won't show in the importer
		    		json.remove("magicnumber");
		    	}catch(Exception e){ 
		    		//in case there is no magic number, get the hell out
		    		MFCommon.NotifyUser("No magic in this file", this);
		    		return; 
		    	}									    
		    	try {
		    		AeroDetail aero2 = DatabaseHandler.ImportCustomAeroFromJSON(json,"aeros_custom");
		    		if(aero2!=null){
		    			// templateid 999 sends the imported design down OpenNewAero's template
		    			// path as a new unsaved design.
		    			OpenNewAero(-2,999,aero2);
		    		}else{
						MFCommon.NotifyUser("Invalid File",MFAeroEditor.this);
		    		}				
				} catch (Exception e) {

				}  
			}
	    }	 

}

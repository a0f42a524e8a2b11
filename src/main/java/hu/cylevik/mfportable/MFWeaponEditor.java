/*
 * Runs a custom equipment editor as a three-page ViewPager2: page 0 lists saved records, and pages
 * 1 and 2 edit the one record held in mechtech_wpn. OpenWeapon and OpenNewWeapon load a record,
 * fill both editor fragments and switch to page 1. Each field change calls an On*Change handler
 * that copies the controls back through SaveData; while loadcomplete is set, RefreshViews then
 * recomputes derived stats, BV and summaries. SaveCustomWeapon validates, rebuilds name suffixes,
 * marks records that fail GetWeaponEditStatus as invalid and stores them. The flags loadcomplete,
 * syncinprogress and editmode and the id selectedid gate these paths, and instance state is parked
 * in SavedInstanceFragment.
 */
package hu.cylevik.mfportable;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends AppCompatActivity for its support fragment manager, addMenuProvider and
 * registerForActivityResult, all of which onCreate uses. The fragments reach the editor state
 * through the public fields and methods below.
 */
public class MFWeaponEditor extends AppCompatActivity {


    public static final int PICK_PICTURE = 31531;

    ActionBar bar;

    /**
     * Pager adapter built in onCreate. Its createFragment assigns browsefragment, detailfragment
     * and battletechfragment as a side effect, so those fields point at the pages the pager
     * actually shows.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Static, so code holding no reference to this activity can reach the database; CreateDB
     * replaces it on every onCreate.
     */
    public static DatabaseHandler db;
    MFCommon mfc;
    public MFFavourites mff;
    /**
     * Holds the physrounding rule and the BV constants loaded in onCreate; ReCalcBV, TestCost and
     * the export dialogs all compute through this one instance.
     */
    WeaponCommon wc = null;

    /**
     * Set by SectionsPagerAdapter.createFragment or, after a restore, looked up from the saved
     * bundle. Most editor methods dereference detailfragment and battletechfragment without a null
     * check, so the pager must have created them first.
     */
    WeaponEditorBrowseFragment browsefragment;
    WeaponEditorFragment detailfragment;
    WeaponEditorBattletechFragment battletechfragment;
    ViewPager2 mViewPager;
    public WeaponRecord actionmoderecord;
    /**
     * Item count reported by the pager adapter; onCreate sets it to DEFAULT_PAGE_COUNT (3)
     * whatever the saved bundle held.
     */
    int pagecnt;
    /**
     * OpenWeapon proceeds only once all three flags are true and otherwise re-posts itself; they
     * start false.
     */
    boolean browsefragment_active = false;
    boolean detailfragment_active = false;
    boolean battletechfragment_active = false;
    /**
     * Counts the re-posted OpenWeapon attempts; once it reaches MFCommon.WAIT_TRIES the user is
     * told that the editor failed to initialize.
     */
    int trycounter = 0;

    /**
     * Shared DecimalFormat used for ammo mass per shot and for getMassUnit output.
     */
    final DecimalFormat dc = MFCommon.dc;
    /**
     * Default-locale number format, used by TestCost to print the original and calculated costs.
     */
    final NumberFormat nf = NumberFormat.getNumberInstance();

    /**
     * Non-null while the context bar for a browse entry is open; weaponlistOptionClick ignores
     * taps until onDestroyActionMode sets it back to null. actionmodepos is the list index handed
     * to DeleteWeapon, so the entry can be removed from allmechtech_wpns.
     */
    ActionMode mActionMode = null;
    int actionmodepos = -1;
    Activity activ = null;
    List<Mechtech_Aug> augmentations;

    /**
     * Set by UploadImage and cleared when its callback runs, or when RefreshCustomWeapons gets
     * code 1 or 2. While it is true, SaveCustomWeapon and GetPictureFromGallery do nothing.
     */
    boolean syncinprogress = false;
    /**
     * Read from the pager view's tag in onCreate, so the value comes from whichever layout
     * resource was inflated.
     */
    String screenorientation = "normal-port";
    /**
     * -1 means no record is open, -2 a new or copied record not yet stored, and a positive value
     * the database id. After a successful save it becomes the stored id, so later saves update
     * that row and mark it modified (active 3).
     */
    int selectedid = -1;
    /**
     * Callers set this false before SaveCustomWeapon and continue only if it comes back true;
     * every validation failure returns before the line that sets it.
     */
    boolean saved = true;
    /**
     * Re-entrancy guard for RefreshViews: handlers refresh only while it is true. Code that fills
     * or activates the editor fragments clears it, so the change callbacks those fragments fire do
     * not start another refresh.
     */
    boolean loadcomplete = false;
    boolean editorrules = false;
    boolean colorcodes = true;
    /**
     * On a fresh start both come from intent string extras; a requestid of -100 and an empty
     * requestid extra both become -1.
     */
    int constraint = 0;
    int requestid = -1;
    int positionselected = 0;
    /**
     * True while a record is loaded into the editors; SaveCustomWeapon does nothing when it is
     * false, and CancelEdit clears it.
     */
    boolean editmode = false;
    /**
     * Passed to the custom equipment queries, so records marked invalid can be left out of the
     * browse list.
     */
    boolean dontshowinvalid = false;
    boolean dontresetcount = false;
    /**
     * When false, a copy made from a stored template starts with an empty description.
     */
    boolean copyoverview = false;
    /**
     * The single record that every editor fragment reads and writes; opening, copying, importing
     * and the test loops all replace this reference.
     */
    Mechtech_wpn mechtech_wpn = null;
    /**
     * HTML trace from the last calcBV2 run, with the result followed by a horizontal rule;
     * OpenBVCalc shows it.
     */
    String bvcalctxt = "";
    String costcalctxt = "";
    boolean backpressed = false;
    boolean fulleditor = false;
    /**
     * When true, each RefreshViews run with loadcomplete set recomputes BV. When false, BV is
     * recomputed only by forced calls from SaveCustomWeapon, OpenBVCalc, OpenCostCalc and the test
     * loops.
     */
    boolean recalcbvonthefly = true;
    boolean shownonweapons = false;
    /**
     * OpenNewWeapon recycles and clears this before loading another record; GetPictureOutput
     * compresses it and needs it to be non-null.
     */
    Bitmap bitmap = null;
    /**
     * Set when OpenNewWeapon makes a copy from a stored template or from an import.
     */
    boolean check_existing = false;
    /**
     * When false, ReCalcBV returns before touching BV even when forced, and SaveCustomWeapon skips
     * its forced recalculation.
     */
    boolean calculate_bv = true;

    int unitid;
    String unitname;
    String unittype;


    /**
     * Millisecond timings of the RefreshViews stages, most of them reset at the start of each call
     * and shown by OpenBenchmark. Each holds only the last refresh, not a running sum.
     */
    Long ts_changespinners = 0l;
    Long ts_battletechwriteback = 0L;
    Long ts_changemovement = 0l;
    Long ts_setcontrolvisibility = 0l;
    Long ts_calculateinternalstats = 0l;
    Long ts_calculateenginestats = 0l;
    Long ts_calculatemovement = 0l;
    Long ts_calculateheatsinks = 0l;
    Long ts_calculatearmor = 0l;
    Long ts_calculatestructure = 0l;
    Long ts_calculatetarcomp = 0l;
    Long ts_calculateweapons = 0l;
    Long ts_calculatefactors1 = 0l;
    Long ts_calculatefactors2 = 0l;
    Long ts_calculateusedtons = 0l;
    Long ts_criticalrefreshdetail = 0l;
    Long ts_criticalcheckdroptargets = 0l;
    Long ts_battletechchangearmormass = 0l;
    Long ts_battletechrefreshdetail = 0l;
    Long ts_printsummaries = 0l;
    Long ts_recalcbv = 0l;
    Long ts_all = 0l;
    final Long ts_critsheet = 0l;
    final Long ts_filllocation = 0l;
    final Long ts_distro = 0l;
    Long ts_ascard = 0l;



    /**
     * Equipment category list loaded once in onCreate; GetWeaponEditStatus looks up the record's
     * category here to compare its expected scale.
     */
    List<WeaponCommon.WeaponCategory> mechtech_eqs;
    List<AlphaStrikeCommon.Alpha_Strike_Notes> alpha_strike_notes;


    private ProgressDialog2 progressDialog;
    /**
     * Registered in onCreate, because the activity result API needs registration before the
     * activity is started; GetPictureFromGallery launches it.
     */
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    /**
     * Null when MFBilling could not be constructed; ShowUpgrade then offers only an OK button and
     * explains why purchases are unavailable.
     */
    MFBilling billing;
    /**
     * Copied from mfc. The code compares it against 99 (extra logging), 200 (upgrade prompt hidden
     * above it), 220 (benchmark shown from it up) and 500 (fulleditor above it).
     */
    int user_ttl;
    /**
     * Both lists are rebuilt by each GetWeaponEditStatus call as HTML messages for errors and
     * warnings; OpenProblemList calls that method first, so the lists match the current record.
     */
    List<String> editstatus;
    List<String> warnings;

    MFSync sync;
    /**
     * Scratch list filled from the database before being copied into the browse list.
     */
    List<WeaponRecord> tempmechtech_wpns;

    // Context menu for a selected entry of the browse list
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Titles the bar with the chosen record's name. Any exception is swallowed and true is
        // still returned, so the bar opens even if the title or menu could not be set.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {
                MenuInflater inflater = mode.getMenuInflater();
                mode.setTitle(actionmoderecord._wpn_name);
                inflater.inflate(R.menu.mfweaponedit_context, menu);
            } catch (Exception ex) {
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Copy opens with id -2 and the record as template, while edit opens the record by its
            // id with no template. Delete passes the stored list position, so the row can be
            // removed after the database delete succeeds.
            switch (item.getItemId()) {
                case R.id.action_createcopy:
                    OpenWeapon(-2, actionmoderecord.get_id());
                    return true;
                case R.id.action_delete:
                    DeleteWeapon(actionmoderecord.get_wpn_name(), actionmoderecord.get_id(), actionmodepos);
                    return true;
                case R.id.action_edit:
                    OpenWeapon(actionmoderecord.get_id(), 0);
                    return true;
                case R.id.action_textformat:
                    ShowExport(actionmoderecord.get_id());
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference lets weaponlistOptionClick start a new bar for the next tap.
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework that the menu was not changed after creation.
            return false;
        }
    };

    /**
     * Passes the bundle parked in SavedInstanceFragment to super instead of inState, because
     * onSaveInstanceState empties the bundle handed to the system. If popData throws, the
     * exception is swallowed and super is not called.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        try {
            Bundle data = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData(); // Restore saved instance state
            super.onRestoreInstanceState(data);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests a collection before the views, database and fragments of a new editor instance
        // are built.
        System.gc();
        super.onCreate(savedInstanceState);
        // The database location must be set before CreateDB opens the handler further down.
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfweaponeditor);
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            // With no bundle from the system, or the one onSaveInstanceState cleared, this falls
            // back to the data pushed into SavedInstanceFragment by onSaveInstanceState.
            savedInstanceState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            // The fragment manager's own state went with the cleared bundle, so the parked
            // fragment references name fragments that no longer exist; the pager makes new ones.
            if (savedInstanceState != null) {
                savedInstanceState.remove(WeaponEditorBrowseFragment.class.getName());
                savedInstanceState.remove(WeaponEditorFragment.class.getName());
                savedInstanceState.remove(WeaponEditorBattletechFragment.class.getName());
            }
        }
        Display display = getWindowManager().getDefaultDisplay();

        // MFCommon needs the display, and user_ttl is taken from it straight away because later
        // setup, including the debug logging at 99, branches on that value.
        mfc = new MFCommon(this, display);
        user_ttl = mfc.user_ttl;
        if (user_ttl == 99)
            MFCommon.writeLog("MFWeaponEditor", "MFWeaponEditor starts, MFCommon initialized");

        mff = new MFFavourites(this, display);
        CreateDB();

        wc = new WeaponCommon();
        // The rounding mode follows pref_physrules: "TM" when set, "BMR" when not, and "TM" if
        // reading the preference throws. Each preference read below likewise falls back to a fixed
        // default on an exception.
        try {
            boolean pref_physrules = MFCommon.get_Preference("pref_physrules", this);
            if (pref_physrules)
                wc.physrounding = "TM";
            else
                wc.physrounding = "BMR";
        } catch (Exception e) {
            wc.physrounding = "TM";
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

        syncinprogress = false;
        // Full editor only above 500: a user_ttl of 501 sets it, 500 does not.
        if (user_ttl > 500) fulleditor = true;
        else fulleditor = false;

        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
        recalcbvonthefly = MFCommon.get_Preference("pref_recalcbvonthefly", this);
        shownonweapons = MFCommon.get_Preference("pref_shownonweapons", this);

        // BV constants must be loaded before any calcBV2 call. The category and note lists are
        // read once, for validation and display.
        wc.SetBVConstants(db);
        mechtech_eqs = DatabaseHandler.getMechtech_Eqs();
        alpha_strike_notes = DatabaseHandler.getAlpha_Strike_Notes();
        // Starts with an empty record owned by the current user id, so the fragments have
        // something to bind to before any record is opened.
        mechtech_wpn = new Mechtech_wpn(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));


        MFCommon.ShowAds_new(this);


        // A fresh start reads the extras. A missing extra throws on length() or parseInt and
        // resets constraint, requestid, pagecnt, selectedid and positionselected to their
        // defaults. Example: a requestid extra of "-100" becomes -1, while "7" stays 7.
        if (savedInstanceState == null) {
            try {
                Intent myIntent = getIntent(); // gets the previously created intent
                constraint = Integer.parseInt(myIntent.getStringExtra("hu.cylevik.mfportable.constraint"));
                if (myIntent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(myIntent.getStringExtra("hu.cylevik.mfportable.requestid"));
                    if (requestid == -100) requestid = -1;
                } else requestid = -1;


            } catch (Exception ex) {
                constraint = 0;
                requestid = -1;
                pagecnt = SectionsPagerAdapter.DEFAULT_PAGE_COUNT;
                selectedid = -1;
                positionselected = 0;
            }

        } else {
            // A restore brings back the open record by serialization and re-fetches the fragments
            // by class-name key. When the bundle came from SavedInstanceFragment those keys were
            // removed above, so getFragment finds nothing and the pager adapter creates fresh
            // fragments.
            selectedid = savedInstanceState.getInt("selectedid");
            mechtech_wpn = (Mechtech_wpn) savedInstanceState.getSerializable("mechtech_wpn");
            if (mechtech_wpn == null)
                mechtech_wpn = new Mechtech_wpn(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            pagecnt = savedInstanceState.getInt("pagecnt");
            positionselected = savedInstanceState.getInt("positionselected");
            constraint = savedInstanceState.getInt("constraint");

            browsefragment = (WeaponEditorBrowseFragment) getSupportFragmentManager().getFragment(savedInstanceState, WeaponEditorBrowseFragment.class.getName());
            detailfragment = (WeaponEditorFragment) getSupportFragmentManager().getFragment(savedInstanceState, WeaponEditorFragment.class.getName());
            battletechfragment = (WeaponEditorBattletechFragment) getSupportFragmentManager().getFragment(savedInstanceState, WeaponEditorBattletechFragment.class.getName());
        }

        // Unconditional, so the pager always starts with three pages.
        pagecnt = SectionsPagerAdapter.DEFAULT_PAGE_COUNT;
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);

        mViewPager = findViewById(R.id.pager);
        screenorientation = (String) mViewPager.getTag();
        // With three pages and a limit of 3, every page stays alive off screen. The editor relies
        // on this, because most methods call into both editor fragments whichever page is shown.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);


        // The notice banner stays visible until the Affirmative button in OpenNotice stores this
        // preference.
        if (!mfc.get_Preference("mfmechtech_wpneditor_notice")) {
            findViewById(R.id.notice).setVisibility(View.VISIBLE);

        }


        findViewById(R.id.notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OpenNotice();

            }
        });

        // Any construction failure leaves billing null, which ShowUpgrade treats as purchases
        // being unavailable.
        try {
            billing = new MFBilling(this, 0);

        } catch (Exception ex) {
            billing = null;
        }

        sync = new MFSync(db, mfc, this);
        augmentations = db.getAllAugmentations("CI");

        try {
            // The provider clears the menu and rebuilds it through CreateOptionsMenu.
            // onMenuItemSelected reports false after handling, so the item is not marked as
            // consumed.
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

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only RESULT_OK results reach PictureActivityResult; cancelled picks are dropped here.
        GetPictureActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {

                            Intent data = result.getData();
                            PictureActivityResult(result.getResultCode(), data);
                        }
                    }
                });


    }


    /**
     * After super has written the fragment manager state, the record, the ids and the fragment
     * references are added. A clone is then parked in SavedInstanceFragment and the system bundle
     * is cleared; that empty bundle is what makes onCreate fall back to the parked copy.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("mechtech_wpn", mechtech_wpn);
        savedInstanceState.putInt("selectedid", selectedid);
        savedInstanceState.putInt("pagecnt", pagecnt);
        savedInstanceState.putInt("constraint", constraint);


        getSupportFragmentManager().putFragment(savedInstanceState, WeaponEditorBrowseFragment.class.getName(), browsefragment);
        getSupportFragmentManager().putFragment(savedInstanceState, WeaponEditorFragment.class.getName(), detailfragment);
        getSupportFragmentManager().putFragment(savedInstanceState, WeaponEditorBattletechFragment.class.getName(), battletechfragment);
        SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) savedInstanceState.clone());
        savedInstanceState.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs the custom equipment refresh with an empty callback each time the activity pauses,
        // so this call does not reload the browse list.
        sync.RefreshCustomWeapons(true, new MFSync.AsyncResponse() {
            @Override
            public void processFinish(int code, String result) {

            }
        });

    }

    /**
     * Shows the quick help only until the first-run flag is stored. If a record is open and
     * battletechfragment exists, it reloads the editors and returns to page 1 with the same
     * loadcomplete sequence as OpenNewWeapon: off while fields are filled, on for RefreshViews,
     * off while the editors are activated, and on at the end.
     */
    @Override
    public void onResume() {
        super.onResume();
        MFCommon.ctx = this;
        if (!mfc.get_Preference("firstrun_mechtech_wpneditor")) {
            ShowHelp_WeaponEditor(0);
            mfc.set_Preference("firstrun_mechtech_wpneditor", true);
        }
        if (selectedid != -1 && battletechfragment != null) {
            loadcomplete = false;
            detailfragment.RefreshDetail();
            loadcomplete = true;
            RefreshViews();
            loadcomplete = false;
            editmode = true;
            detailfragment.ActivateEditor();
            battletechfragment.ActivateEditor();
            mViewPager.setCurrentItem(1);
            loadcomplete = true;
        }
    }


    /**
     * Benchmark is shown only from user_ttl 220 up, and the upgrade entry only up to 200 and
     * without the unlimited purchase. For example, 210 hides both, 150 shows only upgrade, and 250
     * shows only benchmark.
     */
    public boolean CreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mfweaponeditor, menu);
        MenuItem upgrade = menu.findItem(R.id.action_upgrade);
        MenuItem benchmark = menu.findItem(R.id.action_benchmark);
        if (mfc.user_ttl < 220) {
            benchmark.setVisible(false);
        }

        if (mfc.user_ttl > 200 || MFCommon.get_Preference("mfportable_weditorunlimited", this))
            upgrade.setVisible(false);
        return true;
    }

    /**
     * Back from an editor page returns to the browse page instead of closing the activity; only on
     * page 0 does back reach the default handling.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
            View currentFocus = getCurrentFocus();
            if (currentFocus != null)
                currentFocus.clearFocus();
        }

    }


    /**
     * On each touch-down outside the focused EditText, clears its focus and hides the keyboard.
     * The event is always passed on to super, so the tapped view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // check if we are currently typing in EditText
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                // get current EditText
                EditText currentFocus = (EditText) v;
                // create a rect for storing the coordinates of EditText
                Rect outR = new Rect();

                // get the rect from the EditText's bounds
                v.getGlobalVisibleRect(outR);

                // check if we tapped outside the bounds
                boolean withinBounds = outR.contains((int) event.getRawX(), (int) event.getRawY());
                if (!withinBounds) {
                    currentFocus.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);

    }


    /**
     * Shows a one-image help slider titled Quick Help.
     */
    public void ShowHelp_WeaponEditor(int page) {

        int PAGE_COUNT = 1;
        final int ids[] = new int[PAGE_COUNT];
        if (user_ttl < 200) {

            ids[0] = R.drawable.help_weaponeditor_browse_1;
        } else {

            ids[0] = R.drawable.help_weaponeditor_browse_1;
        }
        HelpDialog_slider help_dialog = new HelpDialog_slider(this, ids);
        help_dialog.setTitle("Quick Help");
        help_dialog.show();
    }

    /**
     * Any failure to create the database is rethrown as Error. The catch (Exception) blocks
     * elsewhere do not catch an Error, so startup stops.
     */
    public void CreateDB() {

        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception lException) {
            throw new Error("Unable to create database");
        }

    }


    /**
     * Dispatches menu actions by item id. Every path returns the result of super, which the menu
     * provider ignores.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.action_diceroller:
                mfc.ShowDiceRoller(this);
                break;

            case R.id.action_about:
                mfc.OpenAbout(this);
                break;
            case R.id.action_benchmark:
                OpenBenchmark();
                break;
            case R.id.action_settings:
                mfc.OpenSettings(this);
                break;

            case R.id.action_help:
                OpenManual();
                break;

            case R.id.action_quit:
                finish();
                break;
            case R.id.action_test:
                TestTemplateOpen();
                break;
            case R.id.action_upgrade:
                ShowUpgrade();
                break;


        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Arguments: (id, 0) edits a stored record, (-2, templateId) copies a stored record, and (-2,
     * 0) starts a blank one. While the three fragments are not all active, the call is re-posted
     * after MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED until trycounter reaches
     * MFCommon.WAIT_TRIES. If a record is already open, the user first chooses Save, Discard or
     * Cancel.
     */
    public void OpenWeapon(final int mechtech_wpnid, final int templateid) {
        if (isFinishing()) return;
        if (browsefragment_active && detailfragment_active && battletechfragment_active) {

            if (selectedid != -1) {

                AlertDialog.Builder dialog = mfc.getDialogBuilder_Material();
                dialog.setTitle("Discard");
                dialog.setMessage("What should we do with the currently open Equipment?");
                dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset so that a save stopped by validation leaves it false and the new
                        // record is not opened.
                        saved = false;
                        SaveCustomWeapon();
                        if (!saved) return;
                        CancelEdit();
                        OpenNewWeapon(mechtech_wpnid, templateid, null);

                    }
                });
                dialog.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CancelEdit();
                        OpenNewWeapon(mechtech_wpnid, templateid, null);

                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            } else OpenNewWeapon(mechtech_wpnid, templateid, null);
        } else {
            trycounter++;
            if (trycounter < MFCommon.WAIT_TRIES) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OpenWeapon(mechtech_wpnid, templateid);


                    }
                }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
            } else {
                MFCommon.NotifyUser("FATAL Error WE-00: Editor Initialization Failed. Please contact support if this error persists");
            }

        }
    }

    /**
     * new_imported_wpn is used only on the copy path, which needs mechtech_wpnid -2 and a positive
     * templateid; ProcessJSONImport passes 999 just to enter that path. Any other id combination,
     * such as -1, keeps the current mechtech_wpn.
     */
    public void OpenNewWeapon(int mechtech_wpnid, int templateid, Mechtech_wpn new_imported_wpn) {
        selectedid = mechtech_wpnid;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }


        // Copies get id -2, so the next save inserts a new row, and they lose the "(Invalid)"
        // marker so it is recomputed. Stored templates also get the user id appended to the name:
        // "Laser" copied by user 42 becomes "Laser-42". An empty class type name is filled from
        // EQCLASSTYPES by its id.
        if (mechtech_wpnid == -2 && templateid > 0) {
            check_existing = true;
            try {
                if (new_imported_wpn == null) {
                    mechtech_wpn = DatabaseHandler.getCustomMechtech_wpn(templateid);
                    mechtech_wpn._wpn_name = mechtech_wpn._wpn_name.replace("(Invalid)", "");
                    mechtech_wpn.set_id(-2);


                    mechtech_wpn.set_wpn_name(mechtech_wpn.get_wpn_name() + "-" + mfc.get_PreferenceString("pref_userid"));
                    if (mechtech_wpn._eq_class_type.length()<1 && WeaponCommon.EQCLASSTYPES.get(mechtech_wpn._eq_class_type_id)!=null)
                        mechtech_wpn._eq_class_type = WeaponCommon.EQCLASSTYPES.get(mechtech_wpn._eq_class_type_id);

                    if (!copyoverview) {
                        mechtech_wpn._weapon_description = "";
                    }
                } else {
                    // Imported records keep their name apart from the invalid marker.
                    mechtech_wpn = new_imported_wpn;

                    mechtech_wpn._wpn_name = mechtech_wpn._wpn_name.replace("(Invalid)", "");
                    mechtech_wpn.set_id(-2);

                }
            } catch (Exception ex) {
                MFCommon.NotifyUser("Couldn`t copy Equipment", this);
                return;
            }
            // Copies belong to the current user; a non-numeric user id leaves the owner unchanged.
            try {
                int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                mechtech_wpn.set_owner_id(userid);
            } catch (Exception ex) {
            }
        }


        // Stored records open under their own id. A load failure notifies the user and returns
        // before the editors are touched.
        if (mechtech_wpnid > 0) {

            try {

                mechtech_wpn = DatabaseHandler.getCustomMechtech_wpn(mechtech_wpnid);
                mechtech_wpn._wpn_name = mechtech_wpn._wpn_name.replace("(Invalid)", "");
                if (mechtech_wpn._eq_class_type.length()<1 && WeaponCommon.EQCLASSTYPES.get(mechtech_wpn._eq_class_type_id)!=null)
                    mechtech_wpn._eq_class_type = WeaponCommon.EQCLASSTYPES.get(mechtech_wpn._eq_class_type_id);


            } catch (Exception ex) {
                MFCommon.NotifyUser("Couldn`t open Equipment", this);
                return;
            }
        }
        // A blank record starts with zero BV and a cost of "0".
        if (mechtech_wpnid == -2 && templateid == 0) {

            mechtech_wpn = new Mechtech_wpn(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            mechtech_wpn.set_bv(0.0);
            mechtech_wpn.set_bv1(0.0);
            mechtech_wpn.set_eq_cost("0");
        }

        // aeroheat_eq decides whether CalculateWeaponStats derives aero heat from heat. Heat "NA"
        // together with a real aero heat turns it off; otherwise it is on only when the two
        // strings match, so "3" and "3" give true and "3" and "5" give false.
        if (!mechtech_wpn._aero_heat.contains("NA") && mechtech_wpn._heat.contains("NA")) {
            battletechfragment.aeroheat_eq = false;
        } else {
            battletechfragment.aeroheat_eq = mechtech_wpn._aero_heat.equals(mechtech_wpn._heat);
        }

        // Fields are filled with loadcomplete off, so the fragments' change callbacks skip
        // RefreshViews. The class list must be loaded before RefreshDetail selects the record's
        // class.
        loadcomplete = false;


        detailfragment.RefreshClassesOnLoad();

        detailfragment.RefreshDetail();
        // On only for this RefreshViews, so the record's derived values are computed once and the
        // fragments redrawn; it goes off again while the editors are activated and ChangeWeapon
        // runs.
        loadcomplete = true;
        RefreshViews();
        loadcomplete = false;
        editmode = true;
        detailfragment.ActivateEditor();
        battletechfragment.ActivateEditor();

        mViewPager.setCurrentItem(1);


        detailfragment.ChangeWeapon();
        battletechfragment.ChangeWeapon();

        loadcomplete = true;
    }

    public void weaponlistDeleteOnClick(View v) {
        // The delete button's tag carries the row's position in allmechtech_wpns.
        int position = (Integer) v.getTag();


        DeleteWeapon(browsefragment.allmechtech_wpns.get(position).get_wpn_name(), browsefragment.allmechtech_wpns.get(position).get_id(), position);
        browsefragment.ForceSyncButton();

    }

    public void weaponlistOptionClick(View v) {


        if (mActionMode != null) {
            return;
        }
        int position = (Integer) v.getTag();

        // Ignored while a context bar is already open.
        StartActionMode(position);
    }

    /**
     * Asks for confirmation, then refuses the deletion when any unit uses the record, listing the
     * units joined with "\n - " (so the first name has no dash). On success the row at itemid is
     * removed, the list is redrawn and the editor is closed; itemid must still match the row's
     * position.
     */
    public void DeleteWeapon(String wpnname, final int mechtech_wpnid, final int itemid) {
        AlertDialog.Builder dialog = mfc.getDialogBuilder_Material();
        dialog.setTitle("Delete Equipment");
        dialog.setMessage("Erase " + wpnname + "?");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                List<String> used = db.CheckCustomWeaponUsage(mechtech_wpnid);
                if (used.size() > 0) {
                    ShowDialog("This equipment cannot be deleted because it is used on these units:\n" + TextUtils.join("\n - ", used), "Error");
                } else {
                    if (db.DeleteCustomMechtech_wpn(mechtech_wpnid)) {
                        browsefragment.allmechtech_wpns.remove(itemid);
                        browsefragment.sa2.notifyDataSetChanged();
                        CancelEdit();

                    } else {
                        ShowDialog("Delete Failed", "Error");
                    }
                }
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();

    }

    /**
     * Clears the browse list only when the database reports success.
     */
    public void DeleteAllWeapons() {
        AlertDialog.Builder dialog = mfc.getDialogBuilder_Material();
        dialog.setTitle("Delete All");
        dialog.setMessage("Erase All Equipment?");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (db.DeleteAllCustomMechtech_wpn()) {
                    browsefragment.allmechtech_wpns.clear();
                    browsefragment.sa2.notifyDataSetChanged();

                } else {
                    ShowDialog("Delete All Failed", "Error");
                }


            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();

    }


    /**
     * Needs a connection. After confirmation, local records are deleted, the editor is closed and
     * the list is emptied; RefreshCustomWeapons then refills it from the server through its
     * callback.
     */
    public void ResyncAllWeapons() {

        if (mfc.isOnline()) {
            AlertDialog.Builder dialog = mfc.getDialogBuilder_Material();
            dialog.setTitle("Restore from backup");
            dialog.setMessage("Reload all your custom equipment from server? \n\n " +
                    "It will delete all custom equipment on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (db.DeleteAllCustomMechtech_wpnsPhysically()) {
                        CancelEdit();
                        browsefragment.allmechtech_wpns.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomWeapons();


                    } else {
                        ShowDialog("Restore Failed", "Error");
                    }


                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        } else ShowDialog("No internet connection", "error");


    }

    /**
     * Records with an id below DatabaseHandler.LOCAL_ID_START get a PDF download for unit type
     * "I"; all others show a message asking the user to sync first.
     */
    public void PrintWeapon(final int mechtech_wpnid) {
        int unittype = MFCommon.GetUnitNumFromType("I");

        // Unsynced designs still have a local id at or above 10000000
        if (mechtech_wpnid < DatabaseHandler.LOCAL_ID_START)
            mfc.DownloadPDF(mechtech_wpnid, unittype, DatabaseHandler.getFileName(mechtech_wpnid, unittype));

        else {

            MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", this);
        }


    }


    /**
     * Runs the sync and, on code 1 or 2, refills the browse list from the database in the list's
     * current order. It then redraws the list, updates its message bar, reloads the picture list
     * and clears syncinprogress; code 1 also logs at user_ttl 99. It returns early once the
     * activity is finishing.
     */
    public void RefreshCustomWeapons() {
        sync.RefreshCustomWeapons(true, new MFSync.AsyncResponse() {
            @Override
            public void processFinish(int code, String result) {
                if (isFinishing()) return;

                // Codes 1 and 2 both reload the browse list from the database. Other codes
                // leave the list and syncinprogress unchanged.
                if (code == 1) {

                    browsefragment.allmechtech_wpns.clear();
                    tempmechtech_wpns = db.getCustomMechtech_wpns("", browsefragment.orderbystr, true, dontshowinvalid);
                    if (mfc.user_ttl == 99)
                        MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask2", "Populating browser");

                    browsefragment.allmechtech_wpns.addAll(tempmechtech_wpns);
                    browsefragment.sa2.notifyDataSetChanged();
                    browsefragment.SetMessageBar();
                    if (detailfragment != null)
                        detailfragment.RefreshPictures();


                    syncinprogress = false;
                } else if (code == 2) {
                    browsefragment.allmechtech_wpns.clear();

                    tempmechtech_wpns = db.getCustomMechtech_wpns("", browsefragment.orderbystr, true, dontshowinvalid);

                    browsefragment.allmechtech_wpns.addAll(tempmechtech_wpns);
                    browsefragment.sa2.notifyDataSetChanged();
                    if (mfc.user_ttl == 99)
                        MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask3", "Browser refreshed");
                    browsefragment.SetMessageBar();
                    if (detailfragment != null)
                        detailfragment.RefreshPictures();
                    syncinprogress = false;
                }
            }
        });


    }

    /**
     * Any exception from showing the dialog is swallowed.
     */
    public void ShowDialog(String message, String title) {
        try {
            MFCommon.ShowDialog(message, title, this);
        } catch (Exception ex) {
        }


    }


    /**
     * Does nothing unless a record is open and no sync or upload is running; new records over the
     * save limit get the upgrade prompt instead. The detail values are then written back and each
     * length check is tried in order. The first failure shows its message and returns, with
     * nothing stored and saved still false.
     */
    public void SaveCustomWeapon() {


        if (editmode && syncinprogress == false) {
            try {
                // The limit only blocks new records (id < 0), so edits to stored records pass it;
                // an exception in the check lets the save continue.
                if (!db.CheckCustomMechtech_wpnCount() && mechtech_wpn.get_id() < 0) {

                    ShowUpgrade();


                    return;
                }
            } catch (Exception ex) {
            }

            detailfragment.WriteBack();

            if (mechtech_wpn.get_wpn_name().length() < 3) {
                MFCommon.ShowDialog("Cannot save equipment without a proper name (min 3 characters)", "Error", this);
                return;
            }
            if (mechtech_wpn.get_wpn_name().length() > 250) {
                MFCommon.ShowDialog("Equipment name is too long (max 250 characters)", "Error", this);
                return;
            }
            if (mechtech_wpn.get_wpn_hmpname().length() > 100) {
                MFCommon.ShowDialog("Equipment Recsheet name is too long (max 100 characters)", "Error", this);
                return;
            }
            if (mechtech_wpn.get_wpn_shortname().length() > 100) {
                MFCommon.ShowDialog("Equipment short name is too long (max 100 characters)", "Error", this);
                return;
            }
            if (mechtech_wpn.get_wpn_hmpname().length() < 3) {
                MFCommon.ShowDialog("Equipment Recsheet name is too short (min 3 characters)", "Error", this);
                return;
            }
            if (mechtech_wpn.get_wpn_shortname().length() < 3) {
                MFCommon.ShowDialog("Equipment short name is too short (min 3 characters)", "Error", this);
                return;
            }
            if (mechtech_wpn.get_weapon_description().length() > 4096) {
                MFCommon.ShowDialog("Equipment description is too long (max 4096 characters)", "Error", this);
                return;
            }
            if (mechtech_wpn.get_wpn_type().length() > 50) {
                MFCommon.ShowDialog("Too many weapon features listed", "Error", this);
                return;
            }
            if (mechtech_wpn.get_heat().length() > 30) {
                MFCommon.ShowDialog("Heat entry too long", "Error", this);
                return;
            }
            if (mechtech_wpn.get_aero_heat().length() > 20) {
                MFCommon.ShowDialog("Aero Heat entry too long", "Error", this);
                return;
            }
            if (mechtech_wpn.get_damage().length() > 30) {
                MFCommon.ShowDialog("Damage entry too long", "Error", this);
                return;
            }
            if (mechtech_wpn.get_damage_aero().length() > 20) {
                MFCommon.ShowDialog("Aero Damage entry too long", "Error", this);
                return;
            }
            if (mechtech_wpn.get_eq_cost().length() > 30) {
                MFCommon.ShowDialog("Cost entry too long", "Error", this);
                return;
            }
            // alphastrike_wpn must exist, because the checks after this one dereference its
            // fields.
            if (mechtech_wpn.alphastrike_wpn == null) {
                MFCommon.ShowDialog("(FATAL) No Alpha Strike Equipment", "Error", this);
                return;
            }
            if (mechtech_wpn.alphastrike_wpn.dmg_s.length() > 20) {
                MFCommon.ShowDialog("Alpha Strike short damage entry too long", "Error", this);
                return;
            }
            if (mechtech_wpn.alphastrike_wpn.dmg_m.length() > 20) {
                MFCommon.ShowDialog("Alpha Strike medium damage entry too long", "Error", this);
                return;
            }
            if (mechtech_wpn.alphastrike_wpn.dmg_l.length() > 20) {
                MFCommon.ShowDialog("Alpha Strike long damage entry too long", "Error", this);
                return;
            }
            if (mechtech_wpn.alphastrike_wpn.dmg_x.length() > 20) {
                MFCommon.ShowDialog("Alpha Strike extreme damage entry too long", "Error", this);
                return;
            }
            if (mechtech_wpn.alphastrike_wpn.notes.length() > 200) {
                MFCommon.ShowDialog("Too many Alpha Strike Specials", "Error", this);
                return;
            }
            // active 2 marks a new record and 3 a modified one, decided by whether selectedid is
            // negative.
            if (selectedid < 0)
                mechtech_wpn.set_active(2);
            else mechtech_wpn.set_active(3);//modified

            // Writes back both fragments and recomputes factors before the names are rebuilt.
            SaveData();


            // The Artemis and Apollo suffixes are stripped and then re-added from the flags, so
            // repeated saves do not stack them. "SRM 6 w/ Artemis IV" with artemisIV set is
            // cleaned to "SRM 6" and becomes "SRM 6 w/ Artemis IV" again; with the flag cleared it
            // stays "SRM 6".
            mechtech_wpn._wpn_name = CleanWpnNames(mechtech_wpn._wpn_name).trim();
            mechtech_wpn._wpn_shortname = CleanWpnNames(mechtech_wpn._wpn_shortname).trim();
            mechtech_wpn._wpn_hmpname = CleanWpnNames(mechtech_wpn._wpn_hmpname).trim();


            if (mechtech_wpn.artemisIV) {
                mechtech_wpn._wpn_name = mechtech_wpn._wpn_name + " w/ Artemis IV";
                mechtech_wpn._wpn_shortname = mechtech_wpn._wpn_shortname + " + Artemis IV";
                mechtech_wpn._wpn_hmpname = mechtech_wpn._wpn_hmpname + " w/ Artemis IV";
            }

            if (mechtech_wpn.artemisV) {
                mechtech_wpn._wpn_name = mechtech_wpn._wpn_name + " w/ Artemis V";
                mechtech_wpn._wpn_shortname = mechtech_wpn._wpn_shortname + "+ Artemis V";
                mechtech_wpn._wpn_hmpname = mechtech_wpn._wpn_hmpname + " w/ Artemis V";
            }
            if (mechtech_wpn.apollo) {
                mechtech_wpn._wpn_name = mechtech_wpn._wpn_name + " w/ Apollo";
                mechtech_wpn._wpn_shortname = mechtech_wpn._wpn_shortname + " + Apollo";
                mechtech_wpn._wpn_hmpname = mechtech_wpn._wpn_hmpname + " w/ Apollo";
            }
            // The record-sheet name, suffix included, becomes the alphastrike_wpn name, and the
            // alternate name is cleared.
            mechtech_wpn.alphastrike_wpn.name = mechtech_wpn._wpn_hmpname;
            mechtech_wpn._wpn_hmpname_alt = "";

            // Only errors mark a record invalid; warnings alone do not. "Laser" with a range
            // conflict is stored as "Laser(Invalid)", with the marker appended only once, and a
            // record with no errors loses the marker.
            ErrorObject edits = GetWeaponEditStatus();
            if (edits.errcodes.size() > 0) {
                if (!mechtech_wpn.get_wpn_name().contains("(Invalid)")) mechtech_wpn._wpn_name = mechtech_wpn.get_wpn_name() + "(Invalid)";
            } else {
                mechtech_wpn._wpn_name = mechtech_wpn._wpn_name.replace("(Invalid)", "").trim();
            }

            // An empty description is stored as "N/A", and an aerospace class of "NA" is stored as
            // an empty string.
            if (mechtech_wpn.get_weapon_description().length() < 1)
                mechtech_wpn.set_weapon_description("N/A");
            if (mechtech_wpn.aerospace_class.equals("NA"))
                mechtech_wpn.aerospace_class = "";


            // Refreshes the derived fields before BV and storage, so the stored values match the
            // current controls.
            RefreshViews();

            // With on-the-fly BV off, the refresh above skipped BV, so it is forced here.
            if (!recalcbvonthefly && calculate_bv) ReCalcBV(true);
            // Infantry weapons store the crew count, plus "E" when encumbering, in
            // aerospace_class: crew 2 encumbering gives "2E". This is set after the refresh, just
            // before storing.
            if (mechtech_wpn.infantry_weapon)
                mechtech_wpn.aerospace_class = Integer.toString(mechtech_wpn.crew_needed) + (mechtech_wpn.encumbering ? "E" : "");

            // A result below -500 signals failure and leaves selectedid, the record id and saved
            // unchanged. Otherwise the returned id is adopted, so a new record saved as id 1234 is
            // updated in place next time.
            int savedid = db.SaveCustomMechtech_wpn(mechtech_wpn, mechtech_wpn.alphastrike_wpn);
            if (savedid < -500) MFCommon.ShowDialog("Could not save Weapon", "error", this);
            else {
                selectedid = savedid;

                mechtech_wpn.set_id(selectedid);
                saved = true;
            }

            // Reloads the browse list with its current filter, so the saved name and marker
            // appear.
            if (browsefragment != null)
                browsefragment.RefreshMechtech_wpnlist(browsefragment.whr);

        }


    }


    /**
     * Removes every spelling of the three suffixes. The prefixed forms go first: removing the bare
     * "Artemis IV" first would leave "w/ " behind in "LRM 10 w/ Artemis IV". The caller trims the
     * leftover spaces.
     */
    public String CleanWpnNames(String name) {
        name = name.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "")
                .replace("w/Artemis IV", "").replace("w/Artemis V", "").replace("w/Apollo", "")
                .replace("+ Artemis IV", "").replace("+ Artemis V", "").replace("+ Apollo", "")
                .replace("+Artemis IV", "").replace("+Artemis V", "").replace("+Apollo", "")
                .replace("Artemis IV", "").replace("Artemis V", "").replace("Apollo", "");
        return name;

    }


    /**
     * Asks before closing the editor. The wording depends on whether the record has been stored;
     * an id below 0 means it has not.
     */
    public void CancelEditDialog() {
        try {
            if (isFinishing()) return;
            View dialogview = LayoutInflater.from(this).inflate(R.layout.message, null);
            TextView messagetext1 = (TextView) dialogview.findViewById(R.id.msg_text);
            ImageView icon = (ImageView) dialogview.findViewById(R.id.msg_icon);
            if (mechtech_wpn.get_id() < 0)
                messagetext1.setText("Do you want to discard this equipment?");
            else
                messagetext1.setText("Are you sure to quit without saving?");
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));
            AlertDialog.Builder dialog = mfc.getDialogBuilder_Material();
            dialog.setView(dialogview);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    dialog.dismiss();

                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Resetting selectedid to -1 tells OpenWeapon, ImportWeapon and onResume that no record is
     * open.
     */
    public void CancelEdit() {

        selectedid = -1;
        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();
        mViewPager.setCurrentItem(0);
        editmode = false;
    }


    /**
     * These setters only delegate to mfc, so the fragments can fill controls through the activity.
     */
    public void SetCustomSpinner_w_Datasource(String array, final View appView, final String giventext) {
        mfc.SetCustomSpinner_w_Datasource(array, appView, giventext, null);
    }


    public void SetCustomSpinner_w_SimpleDatasource(final View appView, final String giventext, List<String> data) {
        mfc.SetCustomSpinner_w_SimpleDatasource(appView, giventext, data, R.layout.mecheditor_spinner_item);
    }

    /**
     * Same as the method above, but with the non-scrolling item layout.
     */
    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(final View appView, final String giventext, List<String> data) {
        mfc.SetCustomSpinner_w_SimpleDatasource(appView, giventext, data, R.layout.mecheditor_spinner_item_nomarquee);
    }


    public void SetCustomSpinner_w_SimpleDatasource(final View appView, final String giventext, List<String> data, int layout) {
        mfc.SetCustomSpinner_w_SimpleDatasource(appView, giventext, data, layout);
    }

    public void SetCustomSpinner_w_Datasource(String array, final View appView, final String giventext, List<IdValuePair> data) {
        mfc.SetCustomSpinner_w_Datasource(array, appView, giventext, data);
    }

    public void SetCustomAcField_w_Datasource(String array, final View appView, final String giventext, List<String> data) {
        mfc.SetCustomAcField_w_Datasource(array, appView, giventext, data);
    }

    public void SetField(View v, String value) {
        mfc.SetField(v, value);
    }

    public void SetTextField(View v, String value) {
        mfc.SetTextField(v, value);
    }

    public void SetCheckbox(View v, boolean value) {
        mfc.SetCheckbox(v, value);
    }

    public void SetCustomSpinner(View v, String value) {
        mfc.SetCustomSpinner(v, value);
    }

    public void SetCustomAcField(View v, String value) {
        mfc.SetCustomAcField(v, value);
    }


    public void ReloadWpnCatalogs() {
    }

    /**
     * Linear scan that returns the first key whose value equals the given one, or null if none
     * does. With duplicate values, the key returned follows the map's iteration order; a null
     * value throws NullPointerException on equals.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }


    /**
     * Derives display fields of mechtech_wpn from its numeric ones (aero heat, aero damage, range
     * text and ammo mass per shot) and clears the flags that the record's class or _usedby does
     * not allow.
     */
    public void CalculateWeaponStats() {

        // Only when aeroheat_eq is on: heat "NA" gives "NA"; otherwise aero heat is numheat plus
        // the table bonus for heat_extra when that bonus is non-negative. With a negative bonus
        // and heat_extra 3, it is numheat times missiles, so numheat 2 with 6 missiles gives "12".
        // An index outside the table throws and leaves "NA".
        if (battletechfragment.aeroheat_eq) {
            if (mechtech_wpn._heat.equals("NA")) mechtech_wpn._aero_heat = "NA";
            else
                try {
                    int eqheat = mechtech_wpn.numheat;
                    if (WeaponCommon.HEAT_EDITOR_EXTRAS_BONUS[mechtech_wpn.heat_extra] >= 0)
                        eqheat += WeaponCommon.HEAT_EDITOR_EXTRAS_BONUS[mechtech_wpn.heat_extra];
                    else if (mechtech_wpn.heat_extra == 3 && mechtech_wpn.missiles > 1) eqheat = eqheat * mechtech_wpn.missiles;
                    mechtech_wpn._aero_heat = Integer.toString(eqheat);
                } catch (Exception ex) {
                    mechtech_wpn._aero_heat = "NA";
                }
        }

        // Class type 9 sets damage to "NA". Other classes derive aero damage from damage_type:
        // types 1, 2 and 4 scale numdamage by getDmgFactor, type 3 and unlisted types copy the
        // damage text, and type 5 gives "NA".
        if (mechtech_wpn._eq_class_type_id_num != 9) {
            switch (mechtech_wpn.damage_type) {
                case 1:
                case 2:
                    mechtech_wpn._damage_aero = MFCommon.dc.format(mechtech_wpn.getDmgFactor() * mechtech_wpn.numdamage);
                    break;
                case 3:
                    mechtech_wpn._damage_aero = mechtech_wpn._damage;

                    break;
                case 4:
                    mechtech_wpn._damage_aero = MFCommon.dc.format(mechtech_wpn.getDmgFactor() * mechtech_wpn.numdamage);
                    break;
                case 5:
                    mechtech_wpn._damage_aero = "NA";

                    break;
                default:
                    mechtech_wpn._damage_aero = mechtech_wpn._damage;
                    break;
            }


        } else mechtech_wpn._damage = "NA";

        // The range text is minimum/short/medium/long, so 3, 6, 12, 18 gives "3/6/12/18"; extreme
        // is not shown. All four ranges at zero give "PHYS" for class type 5 and "NA" otherwise,
        // and class type 9 always gets "NA".
        if (mechtech_wpn._eq_class_type_id_num != 9) {
            if (mechtech_wpn._range_s == 0 && mechtech_wpn._range_m == 0 && mechtech_wpn._range_x == 0 && mechtech_wpn._range_l == 0) {
                if (mechtech_wpn._eq_class_type_id_num == 5)
                    mechtech_wpn._rangetxt = "PHYS";
                else mechtech_wpn._rangetxt = "NA";
            } else
                mechtech_wpn._rangetxt = Integer.toString(mechtech_wpn._minimum) + "/" + Integer.toString(mechtech_wpn._range_s) + "/" + Integer.toString(mechtech_wpn._range_m) + "/" + Integer.toString(mechtech_wpn._range_l);
        } else mechtech_wpn._rangetxt = "NA";


        // Any non-empty aerospace range is appended, "NA" included, with "-C" on scale 1:
        // "3/6/12/18" with range "M" and scale 1 becomes "3/6/12/18 (M-C)".
        if (mechtech_wpn.aerospace_range.length() > 0) {

            mechtech_wpn._rangetxt = mechtech_wpn._rangetxt + " (" + mechtech_wpn.aerospace_range + (mechtech_wpn._wpn_scale == 1 ? "-C" : "") + ")";

        }


        // Only a stored "0" is recomputed, as 1000 divided by _ammo, so 20 gives 50. Results below
        // 0.01 or above 100000 become 0, and an _ammo of zero ends as "0" whether the division
        // throws or gives infinity.
        try {
            if (mechtech_wpn.ammo_kg_per_shot.equals("0")) {
                double rammo_mass = 1000 / mechtech_wpn._ammo;
                if (rammo_mass < 0.01)
                    rammo_mass = 0;
                if (rammo_mass > 100000)
                    rammo_mass = 0;
                mechtech_wpn.ammo_kg_per_shot = dc.format(Math.round(rammo_mass));
            }
        } catch (Exception ex) {
            mechtech_wpn.ammo_kg_per_shot = "0";
        }
        // The Artemis and Apollo flags survive only for class type id "4". Artemis V is also
        // cleared for _usedby 0, and Apollo for _usedby 1.
        if (!mechtech_wpn._eq_class_type_id.equals("4")) {
            mechtech_wpn.artemisV = false;
            mechtech_wpn.artemisIV = false;
            mechtech_wpn.apollo = false;
        }
        if (mechtech_wpn._usedby == 0) mechtech_wpn.artemisV = false;

        // _tc is forced to "N" for classes not listed in TC_ENABLED_CLASSES.
        if (Arrays.asList(WeaponCommon.TC_ENABLED_CLASSES).contains(mechtech_wpn._eq_class_id) == false)
            mechtech_wpn._tc = "N";


        if (mechtech_wpn._usedby == 1) {
            mechtech_wpn.apollo = false;
        }


        // With no ammunition or a one-shot weapon, the shot count, the mass per shot and aux4 are
        // all zeroed.
        if (mechtech_wpn._ammo == 0 || mechtech_wpn.one_shot) {
            mechtech_wpn._ammo = 0;
            mechtech_wpn.ammo_kg_per_shot = "0";
            mechtech_wpn.aux4 = 0;
        }


    }


    /**
     * Full recompute and redraw. CalculateFactors runs first; with loadcomplete set, the
     * battletechfragment spinners, visibility and write-back then run with the flag off.
     * CalculateWeaponStats and CalculateFactors run next, and with the flag set BV, both
     * RefreshDetail calls and both PrintSummaries follow. Turning the flag off inside each block
     * keeps callbacks fired by the fragments from re-entering, and each block turns it back on at
     * its end.
     */
    public void RefreshViews() {

        Long tsb = System.currentTimeMillis();
        ts_changespinners = 0l;
        ts_battletechwriteback = 0l;
        ts_changemovement = 0l;
        ts_setcontrolvisibility = 0l;
        ts_calculateinternalstats = 0l;

        ts_calculatefactors1 = 0l;
        ts_calculatefactors2 = 0l;

        ts_criticalrefreshdetail = 0l;
        ts_criticalcheckdroptargets = 0l;
        ts_battletechchangearmormass = 0l;
        ts_battletechrefreshdetail = 0l;
        ts_printsummaries = 0l;
        ts_recalcbv = 0l;
        ts_all = 0l;
        ts_ascard = 0l;
        Long tsstart = System.currentTimeMillis();

        mechtech_wpn.CalculateFactors();
        ts_calculatefactors1 = System.currentTimeMillis() - tsb;
        tsb = System.currentTimeMillis();

        if (loadcomplete) {
            loadcomplete = false;

            if (battletechfragment != null) {
                tsb = System.currentTimeMillis();
                battletechfragment.ChangeSpinners();
                ts_changespinners = System.currentTimeMillis() - tsb;
                // ts_setcontrolvisibility is measured from the same start as ts_changespinners, so
                // it includes the spinner time.
                battletechfragment.SetControlVisibility();
                ts_setcontrolvisibility = System.currentTimeMillis() - tsb;
                tsb = System.currentTimeMillis();
                // Copies the details page controls into the record before the stats are derived
                // from it.
                battletechfragment.WriteBack();
                ts_battletechwriteback = System.currentTimeMillis() - tsb;
                tsb = System.currentTimeMillis();
                ts_changemovement = System.currentTimeMillis() - tsb;
                tsb = System.currentTimeMillis();

            }

            loadcomplete = true;
        }
        // Runs whatever the flag says, so the derived fields stay current even during loading.
        CalculateWeaponStats();
        ts_calculateinternalstats = System.currentTimeMillis() - tsb;
        tsb = System.currentTimeMillis();
        mechtech_wpn.CalculateFactors();

        ts_calculatefactors2 = System.currentTimeMillis() - tsb;
        tsb = System.currentTimeMillis();
        if (loadcomplete) {
            loadcomplete = false;
            ReCalcBV(false);
            ts_recalcbv = System.currentTimeMillis() - tsb;
            tsb = System.currentTimeMillis();
            if (detailfragment != null)
                detailfragment.RefreshDetail();
            if (battletechfragment != null) {
                battletechfragment.RefreshDetail(true, true);

            }


            ts_battletechrefreshdetail = System.currentTimeMillis() - tsb;
            tsb = System.currentTimeMillis();
            // detailfragment is used here without the null check above, so this block needs both
            // fragments to exist.
            detailfragment.PrintSummaries();
            battletechfragment.PrintSummaries();

            ts_printsummaries = System.currentTimeMillis() - tsb;

            loadcomplete = true;
        }


        ts_all = System.currentTimeMillis() - tsstart;
    }


    /**
     * Runs when on-the-fly BV is on or the call is forced, unless calculate_bv is off. The same
     * result fills both BV pairs, and bvcalctxt is replaced with the latest trace.
     */
    public void ReCalcBV(boolean forcecalc) {
        if (recalcbvonthefly || forcecalc) {
            if (!calculate_bv) return;
            bvcalctxt = "";
            WeaponCommon.WeaponBVResult result = wc.calcBV2(mechtech_wpn);
            mechtech_wpn.set_bv(result.bv);
            mechtech_wpn.set_bv1(result.bv);
            mechtech_wpn.set_ammo_bv(result.ammo_bv);
            mechtech_wpn.set_ammo_bv1(result.ammo_bv);
            bvcalctxt += result.txt + "<hr/>";


        }
    }

    /**
     * True until both editor fragments exist and have root views. Every On*Change handler and
     * SaveData return early while it is true, so callbacks fired while the pages are built leave
     * the record alone.
     */
    public boolean isEventBlocked() {
        if (detailfragment == null || battletechfragment == null || detailfragment.myrootview == null || battletechfragment.myrootview == null)
            return true;
        else return false;
    }

    /**
     * The field handlers below share one pattern: skip when blocked, copy all controls into the
     * record, then refresh when loadcomplete is set. One write-back therefore covers whichever
     * field changed.
     */
    public void OnNameChange() {

        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();

    }

    public void OnEqChange() {

        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnTechChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnEraChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnRulesChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnTechRatingChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnCostChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnBVChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnWeaponScaleChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnWeaponTypeChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnMassChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    /**
     * Heat, damage and range changes also call CalculateAlphaStrikeStats between the write-back
     * and the refresh.
     */
    public void OnHeatChange() {
        if (isEventBlocked()) return;
        SaveData();
        CalculateAlphaStrikeStats();
        if (loadcomplete) RefreshViews();
    }

    public void OnDamageChange() {
        if (isEventBlocked()) return;
        SaveData();
        CalculateAlphaStrikeStats();
        if (loadcomplete) RefreshViews();
    }


    /**
     * After the write-back, ranges are clamped downward so that minimum ≤ short ≤ medium ≤ long ≤
     * extreme, with an extreme of 0 treated as unset. Example: minimum 4, short 3, medium 10, long
     * 8, extreme 6 becomes 3/3/6/6/6. A long range of 0 pulls medium, short and minimum down to 0.
     */
    public void OnRangeChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (mechtech_wpn._minimum > mechtech_wpn._range_s) mechtech_wpn._minimum = mechtech_wpn._range_s;
        if (mechtech_wpn._range_x < mechtech_wpn._range_l && mechtech_wpn._range_x > 0)
            mechtech_wpn._range_l = mechtech_wpn._range_x;
        if (mechtech_wpn._range_x < mechtech_wpn._range_m && mechtech_wpn._range_x > 0)
            mechtech_wpn._range_m = mechtech_wpn._range_x;
        if (mechtech_wpn._range_x < mechtech_wpn._range_s && mechtech_wpn._range_x > 0)
            mechtech_wpn._range_s = mechtech_wpn._range_x;
        if (mechtech_wpn._range_x < mechtech_wpn._minimum && mechtech_wpn._range_x > 0) mechtech_wpn._minimum = mechtech_wpn._range_x;

        if (mechtech_wpn._range_l < mechtech_wpn._range_m) mechtech_wpn._range_m = mechtech_wpn._range_l;
        if (mechtech_wpn._range_l < mechtech_wpn._range_s) mechtech_wpn._range_s = mechtech_wpn._range_l;
        if (mechtech_wpn._range_l < mechtech_wpn._minimum) mechtech_wpn._minimum = mechtech_wpn._range_l;

        if (mechtech_wpn._range_m < mechtech_wpn._range_s) mechtech_wpn._range_s = mechtech_wpn._range_m;
        if (mechtech_wpn._range_m < mechtech_wpn._minimum) mechtech_wpn._minimum = mechtech_wpn._range_m;

        if (mechtech_wpn._range_s < mechtech_wpn._minimum) mechtech_wpn._minimum = mechtech_wpn._range_s;

        CalculateAlphaStrikeStats();
        if (loadcomplete) RefreshViews();
    }

    public void OnSpecialsChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnAmmoChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    public void OnAmmoTypeChange() {
        if (isEventBlocked()) return;
        SaveData();
        if (loadcomplete) RefreshViews();
    }

    /**
     * The artillery check uses the weapon type from before the write-back. Values are therefore
     * recalculated from the record when the type was artillery before this change, not when it
     * becomes artillery.
     */
    public void OnAlphaChange() {
        if (isEventBlocked()) return;
        String original_wpntypes = mechtech_wpn.alphastrike_wpn.wpn_type;
        SaveData();
        if (original_wpntypes.equals(WeaponCommon.ALPHA_ARTILLERY_WPN_TYPE))
            mechtech_wpn.CalculateAlphaStrikeValuesFromBT();
        if (loadcomplete) RefreshViews();

    }

    /**
     * Order matters: both fragments write their controls into mechtech_wpn before the factors are
     * recomputed from them.
     */
    public void SaveData() {
        if (isEventBlocked()) return;
        detailfragment.WriteBack();
        battletechfragment.WriteBack();
        mechtech_wpn.CalculateFactors();
    }

    /**
     * Builds errors (editstatus, with "conflict" in errcodes) and warnings (warnings,
     * warningcodes) for the current record, plus a summary message. Errors mark the record invalid
     * on save, while warnings only appear in the status. A null record yields "FATAL" with empty
     * lists.
     */
    public ErrorObject GetWeaponEditStatus() {
        editstatus = new ArrayList<String>();
        warnings = new ArrayList<String>();
        List<String> errcodes = new ArrayList<>();
        List<String> warningcodes = new ArrayList<String>();
        if (mechtech_wpn == null) return new ErrorObject("FATAL", errcodes, warningcodes);
        String conflicts = "";


        // A Clan date below 2820 is an error whichever side uses the record.
        if (mechtech_wpn.tech_era_clan_date < 2820) {
            editstatus.add("<i>Era conflict</i><br/>Clan introduction date is set lower than the formation of the clans. Enter 2820 or more.");
            errcodes.add("conflict");
            conflicts += "/ Era conflict";
        }
        // _usedby 0 or 2 needs an IS date, and 1 or 2 a Clan date; "NA" or an empty string counts
        // as missing.
        if ((mechtech_wpn._usedby == 0 || mechtech_wpn._usedby == 2) && (mechtech_wpn.tech_era_is.equals("NA") || mechtech_wpn.tech_era_is.length() < 1)) {
            editstatus.add("<i>Era conflict</i><br/>Tech is available to IS but no IS introduction date set. Enter a date or PS (Pre-Spaceflight, 2000+) or ES (Early Spaceflight, 2100+) ");
            conflicts += "/ Era conflict";
            errcodes.add("conflict");
        }
        if ((mechtech_wpn._usedby == 1 || mechtech_wpn._usedby == 2) && (mechtech_wpn.tech_era_clan.equals("NA") || mechtech_wpn.tech_era_clan.length() < 1)) {
            editstatus.add("<i>Era conflict</i><br/>Tech is available to Clan but no Clan introduction date set. Enter 2820 or more.");
            conflicts += "/ Era conflict";
            errcodes.add("conflict");
        }

        // Availability X is checked against the dates. An X first rating with an IS date before
        // 2800, an X second rating with either date before 3050, or X in all three ratings are
        // errors.
        if (mechtech_wpn.tech_era_is_date < 2800 && mechtech_wpn.equipment_rating.avail_rating1.equals("X")) {
            editstatus.add("<i>Rating conflict</i><br/>IS Introduction is before 2800 but first Availability is set to X. Either set introduction date over 2800 or set first avaiability to F.");
            conflicts += "/ Rating conflict";
            errcodes.add("conflict");
        }

        if ((mechtech_wpn.tech_era_is_date < 3050 || mechtech_wpn.tech_era_clan_date < 3050) && mechtech_wpn.equipment_rating.avail_rating2.equals("X")) {
            editstatus.add("<i>Rating conflict</i><br/>Introduction is before 3050 but second Availability is set to X. Either set introduction date over 3050 or set second availability to F ");
            conflicts += "/ Rating conflict";
            errcodes.add("conflict");
        }

        if (mechtech_wpn.equipment_rating.avail_rating1.equals("X") && mechtech_wpn.equipment_rating.avail_rating2.equals("X") && mechtech_wpn.equipment_rating.avail_rating3.equals("X")) {
            editstatus.add("<i>Rating conflict</i><br/>All availabilities are set to X. This equipment is unavailable in all eras. Set any availability to F or lower.");
            conflicts += "/ Rating conflict";
            errcodes.add("conflict");
        }


        String warning = "";
        // A cost of "0" or an empty cost is only a warning.
        if (mechtech_wpn._eq_cost.equals("0") || mechtech_wpn._eq_cost.length() < 1) {
            warning += "/ Cost warning";
            warnings.add("<i>Cost</i><br/>Equipment costs 0 C-Bills. Nothing is free. :)");
            warningcodes.add("cost");
        }
        // A class that no editor uses is a warning; a failed class lookup is printed and skipped
        // rather than reported.
        try {
            int fmf = detailfragment.getSelectEq_Class_Index(mechtech_wpn._eq_class_id);
            Boolean appstat[] = detailfragment.eq_classes.get(fmf).getEditorUsage();
            boolean stat = false;
            for (boolean ss : appstat) if (ss) stat = true;
            if (stat == false) {
                warning += "/ Unavailable equipment";
                warnings.add("<i>Editor unavailability</i><br/>This equipment class is not used by our editors. It won't be available anywhere. If you want to use this equipment in any editor, select a different class.");
                warningcodes.add("availability");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When the category is known and its scale differs from the record's, a warning names the
        // expected scale.
        WeaponCommon.WeaponCategory eq = WeaponCommon.getWeaponCategory(mechtech_eqs, mechtech_wpn._mechtech_eq_id );
        if (eq != null) {
            if (mechtech_wpn._wpn_scale != eq.eq_scale) {
                warning += "/ Weapon scale warning";
                warnings.add("<i>Equipment scale</i><br/>This equipment category is normally reserved to " + WeaponCommon.WEAPON_SCALES[eq.eq_scale] + " scale equipment.");
                warningcodes.add("scale");
            }
        }


        // Range order is checked pairwise from extreme down to minimum. Each broken pair adds its
        // own error, so one bad value can add several.
        if (mechtech_wpn._range_x - mechtech_wpn._range_l < 0) {
            conflicts += "/ Range conflict";
            editstatus.add("<i>Range conflict</i><br/>Extreme range cannot be lower than long.");
            errcodes.add("conflict");

        }
        if (mechtech_wpn._range_l - mechtech_wpn._range_m < 0) {
            conflicts += "/ Range conflict";
            editstatus.add("<i>Range conflict</i><br/>Long range cannot be lower than medium.");
            errcodes.add("conflict");
        }
        if (mechtech_wpn._range_m - mechtech_wpn._range_s < 0) {
            conflicts += "/ Range conflict";
            editstatus.add("<i>Range conflict</i><br/>Medium range cannot be lower than short.");
            errcodes.add("conflict");
        }
        if (mechtech_wpn._range_s - mechtech_wpn._minimum < 0) {
            conflicts += "/ Range conflict";
            editstatus.add("<i>Range conflict</i><br/>Short range cannot be lower than minimum.");
            errcodes.add("conflict");
        }
        // For non-infantry records, an aerospace range of "NA" with any non-zero range is an
        // error. Positive damage with aerospace range "NA" on a non-melee, non-infantry record
        // also adds a warning, so both can appear together.
        if (!(mechtech_wpn.infantry_weapon) && mechtech_wpn.aerospace_range.contains("NA") && mechtech_wpn._range_s + mechtech_wpn._range_m + mechtech_wpn._range_l + mechtech_wpn._range_x > 0) {
            conflicts += "/ Range conflict";
            editstatus.add("<i>Range conflict</i><br/>Aerospace range is set to NA but this equipment have ranges");
            errcodes.add("conflict");
        }
        // For melee records (class type 5), ranges above 1 and aerospace ranges other than "NA"
        // are errors.
        if (mechtech_wpn._eq_class_type_id_num == 5 && (mechtech_wpn._range_s > 1 || mechtech_wpn._range_m > 1 || mechtech_wpn._range_l > 1 || mechtech_wpn._range_x > 1)) {
            conflicts += "/ Range conflict";
            editstatus.add("<i>Range conflict</i><br/>Melee weapons should have range 0 or 1.");
            errcodes.add("conflict");
        }

        if (mechtech_wpn._eq_class_type_id_num == 5 && !mechtech_wpn.aerospace_range.equals("NA")) {
            conflicts += "/ Range conflict";
            editstatus.add("<i>Range conflict</i><br/>Melee weapons' aerospace range should be always NA.");
            errcodes.add("conflict");
        }
        if (!mechtech_wpn.infantry_weapon && mechtech_wpn._eq_class_type_id_num != 5 && mechtech_wpn.numdamage > 0 && mechtech_wpn.aerospace_range.equals("NA")) {

            warning += "/ Range warning";
            warnings.add("<i>Range-Damage warning</i><br/>Your weapon has 0 range but this is not a melee weapon.");
            warningcodes.add("warning");
        }

        // Heat must match alphastrike_wpn.heat as text. Non-infantry records of class types other
        // than 9 compare numheat and type 9 compares aeronumheat; the check is skipped when the
        // heat entry contains "NA".
        if (mechtech_wpn._eq_class_type_id_num != 9 && !mechtech_wpn.infantry_weapon && !Integer.toString(mechtech_wpn.numheat).equals(mechtech_wpn.alphastrike_wpn.heat) && !mechtech_wpn._heat.contains("NA")) {
            warning += "/ Heat warning";
            warnings.add("<i>Heat warning</i><br/>Heat and Alpha Strike heat doesn't match.");
            warningcodes.add("warning");
        }

        if (mechtech_wpn._eq_class_type_id_num == 9 && !Integer.toString(mechtech_wpn.aeronumheat).equals(mechtech_wpn.alphastrike_wpn.heat) && !mechtech_wpn._aero_heat.contains("NA")) {
            warning += "/ Heat warning";
            warnings.add("<i>Heat warning</i><br/>Aero Heat and Alpha Strike heat doesn't match.");
            warningcodes.add("warning");
        }

        // Each summary string starts with "/ ", which substring(2) drops. An era conflict plus a
        // cost warning gives "Era conflict / Warnings: Cost warning", and nothing found gives
        // "OK".
        String message = "";
        if (conflicts.length() > 0) message += conflicts.substring(2).trim();
        if (warnings.size() > 0)
            message += (conflicts.length() > 0 ? " / " : "") + "Warnings: " + warning.substring(2).trim();

        if (message.length() < 3)
            message = "OK";

        return new ErrorObject(message, errcodes, warningcodes);
    }


    /**
     * Forces a BV run when on-the-fly BV is off, so the trace matches the current record.
     */
    public void OpenBVCalc() {
        View v = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView et = (TextView) v.findViewById(R.id.bvcalc_text);
        if (!recalcbvonthefly) ReCalcBV(true);
        et.setText(MFCommon.fromHtml(bvcalctxt));
        Linkify.addLinks(et, Linkify.ALL);
        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setView(v);
        dialog.setTitle("BV Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows costcalctxt in the same dialog layout as the BV trace.
     */
    public void OpenCostCalc() {
        View v = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView et = (TextView) v.findViewById(R.id.bvcalc_text);
        if (!recalcbvonthefly) ReCalcBV(true);
        et.setText(MFCommon.fromHtml(costcalctxt));
        Linkify.addLinks(et, Linkify.ALL);
        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setView(v);
        dialog.setTitle("Cost Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Accepting stores the notice preference and hides the banner, so onCreate does not show it
     * again.
     */
    public void OpenNotice() {
        View v = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView et = (TextView) v.findViewById(R.id.notice_text);

        et.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
        Linkify.addLinks(et, Linkify.ALL);
        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setView(v);
        dialog.setTitle("Read This First");
        dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mfc.set_Preference("mfmechtech_wpneditor_notice", true);
                findViewById(R.id.notice).setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Closing the manual also marks the first-run help as seen, so onResume will not open it.
     */
    public void OpenManual() {
        View v = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView et = (TextView) v.findViewById(R.id.notice_text);

        et.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.weaponeditor_manual)));
        Linkify.addLinks(et, Linkify.ALL);
        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setView(v);
        dialog.setTitle("EQ Editor Manual");
        dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mfc.set_Preference("firstrun_mechtech_wpneditor", true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Lists the stage timings recorded by the last RefreshViews.
     */
    public void OpenBenchmark() {
        View v = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView et = (TextView) v.findViewById(R.id.notice_text);
        String message = "";
        message += "<br/>ChangeSpinners:" + ts_changespinners;
        message += "<br/>Battletech Writeback:" + ts_battletechwriteback;
        message += "<br/>SetControlVisibility:" + ts_setcontrolvisibility;

        message += "<br/>CalculateInternalStats:" + ts_calculateinternalstats;
        message += "<br/>CalculateFactors1:" + ts_calculatefactors1;
        message += "<br/>CalculateFactors2:" + ts_calculatefactors2;
        message += "<br/>CalculateUsedTons:" + ts_calculateusedtons;

        message += "<br/>Battletech RefreshDetail:" + ts_battletechrefreshdetail;


        message += "<br/>PrintSummaries:" + ts_printsummaries;
        message += "<br/>RecalcBV:" + ts_recalcbv;
        message += "<br/><br/>Total:" + ts_all + " ms";

        et.setText(MFCommon.fromHtml(message));
        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setView(v);
        dialog.setTitle("Benchmark");
        dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Recomputes BV for ids 1 to 99 and lists exact mismatches against the stored BV; ids that
     * fail to load add an error line. Each load replaces mechtech_wpn, so the last loaded record
     * remains in the editor state afterward.
     */
    public void TestBV() {
        int start = 1;
        int end = 100;
        String message = "";
        double original_bv;
        for (int i = start; i < end; i++) {
            try {
                mechtech_wpn = DatabaseHandler.getCustomMechtech_wpn(i);
                original_bv = mechtech_wpn._bv;
                message += "<br/>Comparing " + mechtech_wpn._wpn_name + " (" + mechtech_wpn._id + ") ";
                ReCalcBV(true);

                if (mechtech_wpn.get_bv() != original_bv) {
                    message += " <b>Original: " + MFCommon.dc.format(original_bv) + "  Calculated:" + MFCommon.dc.format(mechtech_wpn.get_bv()) + "</b>";

                } else {
                    message += " OK";
                }
            } catch (Exception ex) {
                message += "<br/>Error retrieving " + i;
            }


        }
        View v = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView et = (TextView) v.findViewById(R.id.bvcalc_text);
        et.setText(MFCommon.fromHtml(message));
        Linkify.addLinks(et, Linkify.ALL);
        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setView(v);
        dialog.setTitle("BV Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }


    /**
     * Loads every record from getWeapons_Selector through the editor fragments in turn, collecting
     * the names and ids of those that throw. It leaves editmode on with the last record loaded.
     */
    public void TestTemplateOpen() {

        String message = "";
        List<WeaponRecord> mechtech_wpns = db.getWeapons_Selector(true, "", "", "wpn_name", true, dontshowinvalid, "");
        for (WeaponRecord wp : mechtech_wpns) {
            try {
                mechtech_wpn = DatabaseHandler.getCustomMechtech_wpn(wp._id);
                detailfragment.RefreshClassesOnLoad();
                detailfragment.RefreshDetail();
                RefreshViews();


                editmode = true;
                detailfragment.ActivateEditor();
                battletechfragment.ActivateEditor();
                battletechfragment.ChangeWeapon();


            } catch (Exception ex) {
                message += "<br/>Error retrieving " + wp._wpn_name + "(" + Integer.toString(wp._id) + ")";
            }
        }
        View v = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView et = (TextView) v.findViewById(R.id.bvcalc_text);
        et.setText(MFCommon.fromHtml(message));
        Linkify.addLinks(et, Linkify.ALL);
        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setView(v);
        dialog.setTitle("Template Open Test");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }


    /**
     * The position and record are stored before the bar starts, because onCreateActionMode reads
     * actionmoderecord for the title.
     */
    public void StartActionMode(int position) {
        actionmodepos = position;
        activ = this;
        actionmoderecord = browsefragment.allmechtech_wpns.get(actionmodepos);
        mActionMode = startActionMode(mActionModeCallback);
    }

    /**
     * Returns [current slot limit, next limit]. The next limit is the current one plus 25, but
     * never below 25: a limit of 5 gives 25 and 50 gives 75. An unreadable preference keeps 5 and
     * 25.
     */
    public List<Integer> GetNextUpgrade() {
        int amount = 5;
        int price = 25;

        try {
            amount = Integer.parseInt(mfc.get_PreferenceString("pref_maxweditor"));
            price = amount + 25;
        } catch (Exception ex) {
        }
        if (amount < 25) price = 25;

        List<Integer> res = new ArrayList<>();
        res.add(amount);
        res.add(price);
        return res;
    }

    /**
     * Skipped above user_ttl 200 or with the unlimited purchase. Shows the current limit, in red
     * when purchases give the largest one. Subscription and rank limits appear when positive, with
     * 900 or more shown as Unlimited, in red when largest.
     */
    public void ShowUpgrade() {
        if (mfc.user_ttl > 200) return;
        if (mfc.get_Preference("mfportable_weditorunlimited")) return;

        View v = LayoutInflater.from(this).inflate(R.layout.mecheditor_upgrade, null);
        TextView upgrade_text = (TextView) v.findViewById(R.id.upgrade_text1);
        TextView tv = (TextView) v.findViewById(R.id.upgrade_text2);
        TextView maxeditor = (TextView) v.findViewById(R.id.upgrade_text_maxeditor);
        List<Integer> upg = GetNextUpgrade();
        MFBilling.CountResult cr = MFBilling.getUnitLimits(this, "W");
        upgrade_text.setText(MFCommon.fromHtml("Your current custom equipment limit is"));
        maxeditor.setText(MFCommon.fromHtml(Integer.toString(upg.get(0))));
        if (cr.largest.equals("PURCHASE")) {
            maxeditor.setTypeface(null, Typeface.BOLD);
            maxeditor.setTextColor(Color.RED);
        }

        if (cr.limit_from_subs > 0) {
            v.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView) v.findViewById(R.id.subs_limit)).setText(cr.limit_from_subs < 900 ? Integer.toString(cr.limit_from_subs) : "Unlimited");
            if (cr.largest.equals("SUBS")) {
                ((TextView) v.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) v.findViewById(R.id.subs_limit)).setTextColor(Color.RED);
            }
        }
        if (cr.limit_from_rank > 0) {
            v.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView) v.findViewById(R.id.rank_limit)).setText(cr.limit_from_rank < 900 ? Integer.toString(cr.limit_from_rank) : "Unlimited");
            if (cr.largest.equals("RANK")) {
                ((TextView) v.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) v.findViewById(R.id.rank_limit)).setTextColor(Color.RED);
            }
        }


        String purchase = "";
        if (billing != null) {
            // The wording depends on whether the next limit exceeds 25, that is, whether the free
            // 5 slots were already upgraded.
            if (upg.get(1) > 25)
                purchase = "You can buy 25 more standard save slots through Google Play by clicking on the button below.";
            else purchase = "You can upgrade the free 5 standard slots to " + upg.get(1) + " through Google Play by clicking on the button below.";
            purchase += " Or, you can buy the Unlimited Weapon upgrade to remove all saving limits.";
            purchase += " Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";
        } else
            purchase = mfc.isOnline() ? "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online." : "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.";
        tv.setText(MFCommon.fromHtml(purchase + "<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>"));


        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setView(v);
        dialog.setTitle("Upgrade");


        if (billing != null) {
            // The slot upgrade button appears only while the next limit is at most 100: a current
            // limit of 75 offers 100, while 80 would offer 105 and shows no button.
            if (upg.get(1) <= 100)
                dialog.setNegativeButton("Upgrade to " + upg.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        billing.BuyWEDITOR_N(GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            dialog.setNeutralButton("Unlimited Weapons", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    billing.BuyWEDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });


        } else {
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }

        dialog.show();
    }

    /**
     * Compares the stored cost with CalculateCost for ids 1 to 99 and flags differences over 2:
     * stored 1000 against calculated 1001.5 is OK, against 1003 it is flagged. Non-numeric costs
     * print a stack trace and add no line, and each load replaces mechtech_wpn.
     */
    public void TestCost() {
        int start = 1;
        int end = 100;
        String message = "";
        double original_cost = 0;
        for (int i = start; i < end; i++) {
            try {
                mechtech_wpn = DatabaseHandler.getCustomMechtech_wpn(i);
                try {
                    original_cost = Double.parseDouble(mechtech_wpn._eq_cost);
                    message += "<br/>Comparing " + mechtech_wpn._wpn_name + " (" + mechtech_wpn._id + ") ";
                    MechCommon.CostResult calc_cost = wc.CalculateCost(mechtech_wpn, this);


                    if (Math.abs(original_cost - calc_cost.cost) > 2) {
                        message += " <b>Original: " + nf.format(original_cost) + "  Calculated:" + nf.format(calc_cost.cost) + "</b>";

                    } else {
                        message += " OK";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                message += "<br/>Error retrieving " + i;
            }


        }
        View v = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView et = (TextView) v.findViewById(R.id.bvcalc_text);
        et.setText(MFCommon.fromHtml(message));
        Linkify.addLinks(et, Linkify.ALL);
        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setView(v);
        dialog.setTitle("Cost Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    /**
     * File chooser rooted at external storage and filtered to names ending in .jpg.
     */
    public void GetExternalPictureFile() {
        File thedir = new File(Environment.getExternalStorageDirectory() + "//DIR//");

        // create a FileDialog object
        FileDialog fileDialog = new FileDialog(this, thedir);
        fileDialog.setFileEndsWith(".jpg");


        // Register the FileSelected listener
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
            }
        });

        // now show the dialog (this will take over your screen until
        // the user selects a file or cancels
        fileDialog.showDialog();
    }

    /**
     * Picture picking needs no running sync, a logged-in user and a connection, because the chosen
     * image is uploaded straight away.
     */
    public void GetPictureFromGallery() {
        if (syncinprogress) {
            return;
        }
        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
            return;
        }
        Intent getPictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getPictureIntent.setType("image/*");

        GetPictureActivityResultLauncher.launch(getPictureIntent);

    }

    /**
     * Decodes the chosen content, copies it to ARGB_8888, scales it and uploads it. Nothing
     * happens when detailfragment is null; an undecodable picture or an IOException is reported to
     * the user.
     */
    public void PictureActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data == null) {
                MFCommon.NotifyUser("No Picture Selected", this);
            } else {
                try {
                    if (detailfragment != null) {
                        Bitmap bm;
                        // try-with-resources closes the stream whether or not decoding succeeds.
                        try (InputStream is = getApplicationContext().getContentResolver().openInputStream(data.getData())) {
                            bm = BitmapFactory.decodeStream(is);
                        }
                        if (bm == null) {
                            MFCommon.NotifyUser("Cannot Open Picture", this);
                            return;
                        }
                        // An immutable ARGB_8888 copy goes to the scaler, which recycles it when
                        // it produces a new bitmap.
                        Bitmap b = bm.copy(Bitmap.Config.ARGB_8888, false);
                        Bitmap resized = getResizedBitmap(b, 300, 300);
                        UploadImage(resized);
                    }

                } catch (IOException e) {
                    MFCommon.NotifyUser("Cannot Open Picture", this);
                }
            }
        }

    }

    /**
     * Scales through a matrix. When createBitmap returns a new bitmap the source is recycled, so
     * callers must not use bm afterward.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newWidth) / width;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // createBitmap may hand back the source itself when no scaling is needed
        if (resizedBitmap != bm)
            bm.recycle();
        return resizedBitmap;
    }


    /**
     * JPEG at quality 95 of the bitmap field, which must be set.
     */
    public byte[] GetPictureOutput() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return stream.toByteArray();
    }

    /**
     * Name of the image being uploaded, kept in a field so the upload callback can read it.
     */
    String imageid = "";

    /**
     * The image name is the user id, an underscore, the local time as yyyyMMddHHmmss and ".jpg".
     * On a reply containing "OK", the name without ".jpg" is added with source "c" to the picture
     * lists, the spinner is redrawn and set to it, and the record takes the picture.
     * syncinprogress is cleared in either case.
     */
    public void UploadImage(final Bitmap bitmap) {
        syncinprogress = true;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date today = new Date();
        String output = df.format(today);

        imageid = mfc.get_PreferenceString("pref_userid") + "_" + output + ".jpg";

        MFCommon.UploadImageTask task = new MFCommon.UploadImageTask(this, bitmap, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String message) {
                if (message.contains("OK")) {
                    detailfragment.filenames.add(imageid.replace(".jpg", ""));
                    detailfragment.filename_sources.add("c");
                    ((BaseAdapter) ((Spinner) detailfragment.myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
                    mechtech_wpn.set_picture(imageid);
                    SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile), mechtech_wpn.get_picture().replace(".jpg", ""));
                } else ShowDialog("Image Upload Failed", "Error");
                syncinprogress = false;
            }
        });
        task.execute();
    }


    /**
     * Loads a stored record by id for export; any failure is reported instead of opening the
     * dialog.
     */
    public void ShowExport(final int wpnid) {
        try {
            final Mechtech_wpn wpn = DatabaseHandler.getCustomMechtech_wpn(wpnid);
            ShowExport(wpn);
        } catch (Exception ex) {
            MFCommon.NotifyUser("Export failed", this);
        }
    }

    /**
     * Shows the record as formatted text with copy and save actions. File and clip names replace
     * every character other than letters, digits, dot and dash with "_", so "AC/10 (Custom)"
     * becomes "AC_10__Custom_". The HTML output is regenerated, while the text output is the
     * displayed text.
     */
    public void ShowExport(final Mechtech_wpn wpn) {

        LayoutInflater ll = LayoutInflater.from(this);
        final View yourCustomView = ll.inflate(R.layout.textoutput_normal, null);
        TextView et = (TextView) yourCustomView.findViewById(R.id.textoutput_text);

        et.setText(MFCommon.fromHtml(wc.GenerateTextOutput(wpn)));
        yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(MFWeaponEditor.this, R.anim.buttonanim));

                ClipboardManager clipboard = (ClipboardManager) MFWeaponEditor.this.getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(wpn.get_wpn_name().replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText());
                clipboard.setPrimaryClip(clip);


            }
        });
        AlertDialog.Builder dialog = mfc.getDialogBuilder();

        dialog.setView(yourCustomView);
        dialog.setTitle("Export Equipment");
        dialog.setPositiveButton("Save to HTML", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                mfc.WriteOutputFile(wpn.get_wpn_name().replaceAll("[^a-zA-Z0-9.-]", "_"), wc.GenerateTextOutput(wpn), "html", MFCommon.GetUnitNumFromType("I"));

                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                mfc.WriteOutputFile(wpn.get_wpn_name().replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(), "txt", MFCommon.GetUnitNumFromType("I"));
                dialog.dismiss();
            }
        });
        // JSON goes where GetWeaponImport looks: the Equipment folder (8), marked "mechtech_wpns".
        dialog.setNeutralButton("Save to JSON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject json = WeaponCommon.GetJSONExport(wpn);
                    // The hex of the encrypted marker is what ProcessJSONImport decrypts and
                    // checks; the dialog closes even when the export throws.
                    json.put("magicnumber", MCrypt.bytesToHex(new MCrypt().encrypt("mechtech_wpns")));
                    mfc.WriteOutputFile(wpn.get_wpn_name().replaceAll("[^a-zA-Z0-9.-]", "_"), json.toString(), "json", 8);
                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFWeaponEditor.this);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Offers the same Save, Discard or Cancel choice as OpenWeapon when a record is open, but
     * without waiting for the fragments.
     */
    public void ImportWeapon() {

        if (selectedid != -1) {

            AlertDialog.Builder dialog = mfc.getDialogBuilder();
            dialog.setTitle("Discard");
            dialog.setMessage("What should we do with the currently open mechtech_wpn unit?");
            dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saved = false;
                    SaveCustomWeapon();
                    if (!saved) return;
                    CancelEdit();

                    GetWeaponImport();

                }
            });
            dialog.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    GetWeaponImport();

                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        } else GetWeaponImport();

    }

    /**
     * Lists .json files in the export folder; a missing storage directory or an unreadable file is
     * reported.
     */
    public void GetWeaponImport() {

        File baseDir = MFCommon.getStoragePath("/Mech Factory/mechtech_wpns/export/");
        if (baseDir == null) {
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory", this);
            return;
        }
        FileDialog fileDialog = new FileDialog(this, baseDir, ".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.d(getClass().getName(), "selected file " + file.toString());
                JSONObject dc = MFCommon.ReadJSONFile(file);
                if (dc != null) {
                    ProcessJSONImport(dc);
                } else {
                    MFCommon.NotifyUser("JSON Import failed", MFWeaponEditor.this);

                }
            }
        });
        fileDialog.showDialog();

    }

    /**
     * Accepts the file only when the decrypted magicnumber starts with the 13 characters
     * "mechtech_wpns". A missing or undecryptable value leaves the secret empty, substring(0, 13)
     * throws, and "No magic in this file" is shown. The marker is removed before the JSON is
     * parsed, and the record opens through the copy path with templateid 999.
     */
    public void ProcessJSONImport(JSONObject jo) {
        if (jo != null) {

            String secret = "";
            MCrypt crypt = new MCrypt();
            try {
                secret = new String(crypt.decrypt(jo.getString("magicnumber")));
            } catch (Exception ex2) {
            }

            try {
                if (!secret.substring(0, 13).contains("mechtech_wpns")) {
                    MFCommon.NotifyUser("Input file invalid", this);
                    return;
                } else {
                    jo.remove("magicnumber");
                }
            } catch (Exception ex) {
                MFCommon.NotifyUser("No magic in this file", this);
                return;
            }
            try {
                Mechtech_wpn importedwpn = DatabaseHandler.ImportCustomWeaponFromJSON(jo, "mechtech_wpns_custom");
                if (importedwpn != null) {
                    OpenNewWeapon(-2, 999, importedwpn);

                } else MFCommon.NotifyUser("Invalid File", this);
            } catch (Exception e) {
                MFCommon.NotifyUser("Invalid File", this);
            }
        }
    }


    /**
     * Calls GetWeaponEditStatus first, because that rebuilds editstatus and warnings, then lists
     * both as HTML. Nothing is shown when the status message contains "OK".
     */
    public void OpenProblemList() {
        ErrorObject statusm = GetWeaponEditStatus();
        if (!statusm.message.contains("OK")) {

            View v = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView et = (TextView) v.findViewById(R.id.notice_text);
            String message = "";
            if (editstatus.size() > 0) {
                message += "<u><b>Errors</b></u>";
                for (String mb : editstatus) {
                    message += "<br/><br/>" + mb;
                }
            }

            if (warnings.size() > 0) {
                message += "<br/><u><b>Warnings</b></u>";
                for (String mb : warnings) {
                    message += "<br/><br/>" + mb;
                }
            }
            et.setText(MFCommon.fromHtml(message));
            Linkify.addLinks(et, Linkify.ALL);
            AlertDialog.Builder dialog = mfc.getDialogBuilder();
            dialog.setView(v);
            dialog.setTitle("Design Status");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();


        }
    }

    /**
     * Shows a dialog only when there are error conflicts; a warnings-only status leaves message
     * empty and shows nothing.
     */
    public void CheckDesignValidity() {
        ErrorObject statusm = GetWeaponEditStatus();
        if (!statusm.message.equals("OK")) {
            String message = "";
            if (statusm.errcodes.contains("conflict") == true) {
                message += statusm.message;
            }


            if (message.length() > 3) {
                message += "<br/><br/><i>Examine this design and see if the values are correct according to Tech Manual or other valid rulebooks.</i>";
                View v = LayoutInflater.from(this).inflate(R.layout.notice, null);
                TextView et = (TextView) v.findViewById(R.id.notice_text);
                et.setText(MFCommon.fromHtml("Equipment validation detected error(s) on this design.<br/><br/>" + message));
                Linkify.addLinks(et, Linkify.ALL);
                AlertDialog.Builder dialog = mfc.getDialogBuilder();
                dialog.setView(v);
                dialog.setTitle("Design Validation");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        }

    }

    /**
     * Fills the summary fields of the given layout with status, BV, mass and availability.
     */
    public void PrintSummaries(LinearLayout myrootview1) {
        ErrorObject status = GetWeaponEditStatus();
        String statusm = status.message;
        SetTextField(myrootview1.findViewById(R.id.summary_status), statusm);


        // The status text is red with errors, yellow with only warnings and white for "OK". Each
        // else binds to the nearest if, so the first else belongs to the errcodes check and the
        // second to the "OK" check.
        if (!statusm.equals("OK")) if (status.errcodes.size() > 0)
            ((TextView) myrootview1.findViewById(R.id.summary_status)).setTextColor(0xFFFF0000);
        else
            ((TextView) myrootview1.findViewById(R.id.summary_status)).setTextColor(0xFFFFFF00);
        else ((TextView) myrootview1.findViewById(R.id.summary_status)).setTextColor(0xFFFFFFFF);


        try {
            SetTextField(myrootview1.findViewById(R.id.summary_bv2), MFCommon.dc.format(mechtech_wpn.get_bv()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        SetTextField(myrootview1.findViewById(R.id.summary_tons), mechtech_wpn.get_mass());
        SetTextField(myrootview1.findViewById(R.id.summary_avail), mechtech_wpn.equipment_rating.getFullRating());

    }

    /**
     * Mass is shown in tons when over 5 or whole, and in kilograms otherwise. 7.5 and 1.0 are
     * shown in tons with "t", while 0.5 becomes 500 and 2.5 becomes 2500, both with "kg". With
     * shorr false the unit is dropped.
     */
    public String getMassUnit(double mass, boolean shorr) {
        String result = "";
        if (mass > 5 || mass == Math.floor(mass))
            result = dc.format(mass) + (shorr ? "t" : "");
        else
            result = (dc.format(mass * 1000)) + (shorr ? "kg" : "");

        return result;
    }

    /**
     * Done, Next or Enter without Shift parses the text (0 when unparsable), clears focus, hides
     * the keyboard and passes the number to callback. A long press opens a number dialog seeded
     * with the current value, writes the formatted result back, then calls callback.
     */
    public void AddTextEditors(final Activity act, final EditText view, final String title, final String source, final int signdigits, final int decimaldigits, final MFCommon.NumberSelector_Response callback) {

        view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || !event.isShiftPressed()) {
                        // the user is done typing.
                        String value = tv.getText().toString();
                        double result = 0;
                        try {
                            result = Double.parseDouble(value);
                        } catch (Exception ex) {

                        }
                        tv.clearFocus();

                        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        callback.HandleResponse(result);
                        return true; // consume.
                    }
                }
                return false; // pass on to other listeners.
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                double content = 0;
                try {
                    String value = ((TextView) v).getText().toString();

                    content = Double.parseDouble(value);
                } catch (Exception ex) {
                }

                MFCommon.OpenNumberEditDialog(act, title, source, signdigits, decimaldigits, content, new String[0], new MFCommon.NumberSelector_Response() {
                    @Override
                    public void HandleResponse(double value) {

                        SetField(view, MFCommon.dc.format(value));
                        callback.HandleResponse(value);
                    }
                });

                return true;
            }
        });


    }


    /*
     ******************************************** ALPHA STRIKE ********************************************************
     */


    public void CalculateAlphaStrikeStats() {
    }

    public void CloseUnit(int unitid) {
    }

    /**
     * Creates the three pages on demand and stores each created fragment in the activity's
     * matching field, so the rest of the editor talks to the instances the pager holds.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {
        final public static int DEFAULT_PAGE_COUNT = 3;
        final FragmentManager fm;
        final FragmentActivity fa;

        public SectionsPagerAdapter(FragmentActivity activity) {
            super(activity);
            this.fa = activity;
            this.fm = getSupportFragmentManager();
        }

        /**
         * Sets the count to three pages, the same as DEFAULT_PAGE_COUNT.
         */
        public void ActivateDetailPages() {
            pagecnt = 3;
        }


        @Override
        public Fragment createFragment(int position) {
            // Positions outside 0 to 2 return null.
            Fragment fragment = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    // A fragment that already exists is looked up again by tag; no fragment carries
                    // that tag, so a new one is made when the lookup finds none.
                    if (browsefragment == null)
                        browsefragment = new WeaponEditorBrowseFragment();
                    else
                        browsefragment = (WeaponEditorBrowseFragment) fm.findFragmentByTag("mechtech_wpnbrowse");
                    if (browsefragment == null) browsefragment = new WeaponEditorBrowseFragment();
                    fragment = browsefragment;
                    break;
                case 1:
                    if (detailfragment == null)
                        detailfragment = new WeaponEditorFragment();
                    else
                        detailfragment = (WeaponEditorFragment) fm.findFragmentByTag("mechtech_wpneditordetail");
                    if (detailfragment == null) detailfragment = new WeaponEditorFragment();
                    fragment = detailfragment;
                    break;

                case 2:
                    if (battletechfragment == null)
                        battletechfragment = new WeaponEditorBattletechFragment();
                    else
                        battletechfragment = (WeaponEditorBattletechFragment) fm.findFragmentByTag("mechtech_wpneditorbattletech");
                    if (battletechfragment == null) battletechfragment = new WeaponEditorBattletechFragment();
                    fragment = battletechfragment;
                    break;
            }
            return fragment;

        }


        @Override
        public int getItemCount() {
            // Reads pagecnt from the activity, which onCreate sets to 3.
            return (pagecnt);
        }


        /**
         * Tab titles for the three positions; any other position gets null.
         */
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY EQUIPMENT";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
            }
            return null;
        }


    }

    /**
     * Result of GetWeaponEditStatus. message is "OK", "FATAL" or the joined conflict and warning
     * summary; errcodes holds one "conflict" per error and warnings holds the warning codes. The
     * lists are stored as passed.
     */
    class ErrorObject {
        final String message;
        final List<String> errcodes;
        final List<String> warnings;

        public ErrorObject(String message, List<String> errcodes, List<String> warnings) {
            this.message = message;
            this.errcodes = errcodes;
            this.warnings = warnings;
        }
    }


}

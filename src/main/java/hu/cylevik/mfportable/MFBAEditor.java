/*
 * Runs the battle armor design editor: a three-page ViewPager2 (saved designs list, overview page,
 * details page) whose fragments call back into this activity, which owns the working MechDetail in
 * the field mech. Each edit on the details page reaches an On*Change handler, which calls SaveData
 * to pull every fragment control into the design, fixes dependent fields, and then calls
 * RefreshViews. RefreshViews runs the Calculate* steps in a fixed order, recomputes BV and cost,
 * and repaints both editor fragments. The loadcomplete flag gates the fragment-touching parts of
 * those refreshes, and selectedid (-1 none open, -2 unsaved new, positive a stored id) drives
 * opening, saving and closing. The activity also handles the list's action mode, save-slot
 * upgrades, picture upload, text/JSON export and import, and server sync.
 */
package hu.cylevik.mfportable;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.viewpager2.widget.ViewPager2;
import java.text.DecimalFormat;
import java.util.List;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.TextView;
import java.util.ArrayList;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import java.util.Map;
import java.util.Arrays;
import java.util.HashMap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.widget.BaseAdapter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.util.Log;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import java.util.Locale;
import org.json.JSONObject;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MFBAEditor extends AppCompatActivity {
    public static final int PICK_PICTURE = 31531;
    // Database handler
    public static DatabaseHandler db;
    /**
     * Registered in onCreate; GetPictureFromGallery launches it, and only a RESULT_OK reply is
     * passed on to PictureActivityResult.
     */
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;

    /// Fragments and adapters
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The three pager pages. SectionsPagerAdapter.createFragment assigns them, and onCreate may
     * restore them from saved state. Most editor methods call into detailfragment and
     * battletechfragment directly, so the On*Change handlers first check isEventBlocked.
     */
    BAEditorBrowseFragment browsefragment;
    BAEditorFragment detailfragment;
    BAEditorBattletechFragment battletechfragment;
    ActionBar bar;
    /**
     * Built in onCreate from db and mfc; RefreshCustomMechs routes the server restore through it.
     */
    MFSync sync;
    BACommon mc;
    MFCommon mfc;
    /**
     * The browse list record chosen when action mode starts. StartActionMode sets it, and
     * mActionModeCallback reads it for the title and for every action.
     */
    public MechRecord actionmoderecord;
    /**
     * Left null when the MFBilling constructor throws. ShowUpgrade then shows an offline message
     * instead of purchase buttons.
     */
    MFBilling billing;
    /**
     * Favourites passed to every db.getMech and db.getMechs call so that loaded records carry
     * their favourite state.
     */
    public MFFavourites mff;
    List<MechRecord> tempmechs;
    /**
     * Page count returned by SectionsPagerAdapter.getItemCount. onCreate sets it to 3 on every
     * path.
     */
    int pagecnt;
    /**
     * Copied from mfc.user_ttl. The value 99 turns on the writeLog tracing throughout this class,
     * above 500 sets fulleditor, below 220 hides the benchmark menu, and above 200 hides the
     * upgrade menu and dialog.
     */
    int user_ttl;
    /// Local variables
    final DecimalFormat dc = MFCommon.dc;
    /// In this variables we store active parent "activities"
    boolean browsefragment_active = false;
    boolean detailfragment_active = false;
    boolean battletechfragment_active = false;
    /**
     * Counts OpenMech retries against MFCommon.WAIT_TRIES.
     */
    int trycounter = 0;
    /**
     * Non-null while the contextual action bar is shown. mechlistOptionClick will not start a
     * second one, and onDestroyActionMode clears it.
     */
    ActionMode mActionMode = null;
    /**
     * Position of actionmoderecord in browsefragment.allmechs, passed to DeleteMech so the list
     * row can be removed.
     */
    int actionmodepos = -1;
    /**
     * Set to this activity in StartActionMode and used as the dialog context inside the action
     * mode callback.
     */
    Activity activ = null;
    public static final int MAX_WEAPON_THRESHOLD = 10;
    public static final int MAX_AMMO_THRESHOLD = 50;
    /**
     * Weapon id lists that ReloadWpnCatalogs loads from db.getBAWeaponIds by category code.
     * CalculateWeapons uses AP_WPN and AM_WPN to count per-location weapons, and MISSILE_WPN to
     * tell DMP from DWP.
     */
    List<Integer> ENERGY_WPN = null;
    List<Integer> BALLISTIC_WPN = null;
    List<Integer> MISSILE_WPN = null;
    List<Integer> MISSILE_WPN_ALL = null;
    List<Integer> AP_WPN = null;
    List<Integer> AM_WPN = null;
    List<Integer> ALL_WPN = null;
    /**
     * While true, SaveMech, GetCustomMechFluffs and GetPictureFromGallery do nothing. The fluff
     * refresh and image upload set it, and their completion callbacks clear it.
     */
    boolean syncinprogress = false;
    /// Screen related variable
    String screenorientation = "normal-port";
    /// variable to store selected mech id
    int selectedid = -1;
    /**
     * OpenMech and ImportMech set this to false before SaveMech and continue only if SaveMech set
     * it back to true, which happens only after a successful database save.
     */
    boolean saved = true;
    /**
     * Gate for the fragment refresh and BV blocks in RefreshViews and for the weapon wipes in the
     * change handlers. It stays false while fragments are being filled from a design, so their
     * listeners cannot trigger a full recalculation halfway through.
     */
    boolean loadcomplete = false;
    /**
     * Set to true in OpenNewMech before the catalogs are reloaded.
     */
    boolean loadinprogress = false;
    /**
     * Preference copies read once in onCreate; copyoverview decides whether OpenNewMech keeps the
     * fluff texts of a template.
     */
    boolean editorrules = false;
    boolean dontresetcount = false;
    boolean copyoverview = false;
    boolean colorcodes = false;
    boolean hidecustoms=false;
    /**
     * Filled from intent extras on first start. requestid -100 is folded into -1.
     */
    int constraint = 0;
    int requestid = -1;
    int positionselected = 0;
    /**
     * Set to true once a design is opened and false by CancelEdit. SaveMech returns immediately
     * while it is false.
     */
    boolean editmode = false;
    boolean removecomparmor = false;

    final boolean blockremove = false;
    boolean havearmorcomps = false;
    boolean dontshowinvalid = false;
    /**
     * The design being edited. OpenNewMech replaces it, the fragments write into it through
     * WriteBack, and every Calculate* method reads and updates it.
     */
    MechDetail mech;
    /**
     * HTML problem descriptions rebuilt by each GetMechEditStatus call and listed by
     * OpenProblemList.
     */
    List<String> editstatus;
    String unitname;
    int unitid;
    String unittype;
    private ProgressDialog2 progressDialog;

    /**
     * HTML breakdowns built by ReCalcBV and shown by OpenBVCalc and OpenCostCalc.
     */
    String bvcalctxt = "";
    String costcalctxt = "";

    boolean backpressed = false;
    /**
     * True when user_ttl is above 500.
     */
    boolean fulleditor = false;
    /**
     * When false, the ReCalcBV(false) call in RefreshViews does nothing, and BV and cost are
     * recomputed only on save or when a breakdown dialog opens.
     */
    boolean recalcbvonthefly = true;
    boolean shownonweapons = false;

    /**
     * OpenNewMech recycles this and sets it to null before loading the next design.
     * GetPictureOutput compresses it.
     */
    Bitmap bitmap = null;
    ViewPager2 mViewPager;
    /**
     * Milliseconds spent per RefreshViews step. They are reset at the start of every refresh and
     * listed by OpenBenchmark.
     */
    Long ts_changespinners = 0L;
    Long ts_battletechwriteback = 0L;
    Long ts_changemovement = 0L;
    Long ts_setcontrolvisibility = 0L;
    Long ts_calculateinternalstats = 0L;
    Long ts_calculateenginestats = 0L;
    Long ts_calculatemovement = 0L;
    Long ts_calculateheatsinks = 0L;
    Long ts_calculatearmor = 0L;
    Long ts_calculatestructure = 0L;
    Long ts_calculatetarcomp = 0L;
    Long ts_calculateweapons = 0L;
    Long ts_calculatefactors1 = 0L;
    Long ts_calculatefactors2 = 0L;
    Long ts_calculateusedtons = 0L;
    Long ts_criticalrefreshdetail = 0L;
    Long ts_criticalcheckdroptargets = 0L;
    Long ts_battletechchangearmormass = 0L;
    Long ts_battletechrefreshdetail = 0L;
    Long ts_printsummaries = 0L;
    Long ts_recalcbv = 0L;
    Long ts_all = 0L;
    Long ts_critsheet = 0L;
    Long ts_filllocation = 0L;
    Long ts_distro = 0L;
    Long ts_ascard = 0L;

    /**
     * The system bundle arrives empty because onSaveInstanceState clears it, so the state parked
     * in SavedInstanceFragment is restored instead. Any exception, such as having nothing parked,
     * is swallowed so restoring cannot crash the activity.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preparation steps that must precede setContentView: a GC hint, then the database
        // location, which CreateDB below relies on.
        System.gc();
        super.onCreate(savedInstanceState);
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfbaeditor);
        // An empty or null bundle here usually means onSaveInstanceState parked the real state in
        // the retained SavedInstanceFragment, so it is popped from there.
        if (savedInstanceState==null || savedInstanceState.isEmpty()) {
            savedInstanceState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            // The fragment manager's own state went with the cleared bundle, so the parked
            // fragment references name fragments that no longer exist; the pager makes new ones.
            if (savedInstanceState!=null) {
                savedInstanceState.remove(BAEditorBrowseFragment.class.getName());
                savedInstanceState.remove(BAEditorFragment.class.getName());
                savedInstanceState.remove(BAEditorBattletechFragment.class.getName());
            }
        }
        // Initialize extended class
        Display display = getWindowManager().getDefaultDisplay();
        // MFCommon needs the display for its helpers, and user_ttl is read from it before any of
        // the logging checks below.
        mfc = new MFCommon(this, display);
        user_ttl = mfc.user_ttl;

        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "MFBAEditor starts, MFCommon initialized");
        }

        mff = new MFFavourites(this, display);
        CreateDB();
        mc = new BACommon();

        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "Common libraries initialized");
        }

        // Physical attack rounding is "TM" when pref_physrules is set and "BMR" otherwise. A
        // failed read falls back to "TM".
        try {
            if (MFCommon.get_Preference("pref_physrules", this))
                mc.physrounding = "TM";
            else
                mc.physrounding = "BMR";
        } catch (Exception e) {
            mc.physrounding = "TM";
        }

        // Get some settings from the main preference file
        try {
            // Each preference read falls back on failure: editorrules, dontresetcount and
            // copyoverview fall back to false, while colorcodes and hidecustoms fall back to true.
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
            hidecustoms = MFCommon.get_Preference("pref_hidecustomweapons", this);
        } catch (Exception e) {
            hidecustoms = true;
        }

        syncinprogress = false;

        // The full editor is turned on for user_ttl values above 500. For example, 501 turns it on
        // and 500 does not.
        if (mfc.user_ttl > 500) {
            fulleditor = true;
        } else {
            fulleditor = false;
        }
        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");

        // Before the first editor run, three editing preferences are seeded so the reads just
        // below get defined values. onResume sets firstrun_mecheditor after showing the help card.
        if (!mfc.get_Preference("firstrun_mecheditor")) {
            MFCommon.set_Preference("pref_recalcbvonthefly", true, this);
            MFCommon.set_Preference("pref_shownonweapons", false, this);
            MFCommon.set_Preference("pref_balance_armor", true, this);
        }

        recalcbvonthefly = MFCommon.get_Preference("pref_recalcbvonthefly", this);
        shownonweapons = MFCommon.get_Preference("pref_shownonweapons", this);

        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "DB Check");
        }
        // Create temporary empty object to be sure set not to crash
        mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")),1);
        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "Dummy mech object created");
        }
        MFCommon.ShowAds_new(this);
        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "Ads initialized");
        }
        // A fresh start takes its settings from the intent. If constraint is missing or not
        // numeric, or requestid is missing, the catch resets every value to its default. An empty
        // requestid, or -100, both become -1.
        if (savedInstanceState == null) {
            try {
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFBAEditor", "First start, settings constraints");
                }
                // Get intent information
                Intent intent = getIntent();
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                    if (requestid == -100) requestid = -1;
                } else
                    requestid = -1;
            } catch (Exception ex) {
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFBAEditor", "Exception, no constraints");
                }
                constraint = 0;
                requestid = -1;
                pagecnt = 3;
                selectedid = -1;
                positionselected = 0;
            }
        } else {
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Returning from saved instance, setting constraints");
            }
            // Re-creation reads back the values and fragment references that onSaveInstanceState
            // stored under the same keys.
            selectedid = savedInstanceState.getInt("selectedid");

            mech = (MechDetail) savedInstanceState.getSerializable("mech");
            pagecnt = savedInstanceState.getInt("pagecnt");

            positionselected = savedInstanceState.getInt("positionselected");
            constraint = savedInstanceState.getInt("constraint");

            browsefragment = (BAEditorBrowseFragment) getSupportFragmentManager().getFragment(savedInstanceState, BAEditorBrowseFragment.class.getName());
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Browse fragment created");
            }
            detailfragment = (BAEditorFragment) getSupportFragmentManager().getFragment(savedInstanceState, BAEditorFragment.class.getName());
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Detail fragment created");
            }
            battletechfragment = (BAEditorBattletechFragment) getSupportFragmentManager().getFragment(savedInstanceState, BAEditorBattletechFragment.class.getName());
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Battletech fragment created");
            }
            // The weapon id lists are instance fields that are null after re-creation, so they are
            // loaded again before any refresh needs them.
            ReloadWpnCatalogs();
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Reloading weapon catalogs");
            }
        }
        // Forced to 3 after both branches, so getItemCount always reports three pages.
        pagecnt = 3;
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);
        mViewPager = findViewById(R.id.pager);
        screenorientation = (String) mViewPager.getTag();
        // A limit of 3 keeps all three pages alive, so the fragment references that cross-page
        // calls use keep pointing at attached fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "Pager adapters are set");
        }
        try {
            // A billing failure is tolerated; ShowUpgrade checks for null and changes its text and
            // buttons.
            billing = new MFBilling(this, 0);
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Billings set");
            }

        } catch (Exception ex) {
            billing = null;
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Exception, billing is null");
            }
        }

        sync = new MFSync(db, mfc, this);
        try {
            // onCreateMenu clears the menu before CreateOptionsMenu inflates it, so repeated menu
            // creation does not duplicate items. onMenuItemSelected returns false after handling,
            // so the selection is not marked as consumed here.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        // registerForActivityResult is called during onCreate, as the AndroidX result API requires
        // registration before the activity is started. The callback ignores every result code
        // except RESULT_OK.
        GetPictureActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        PictureActivityResult(result.getResultCode(),data);
                    }
                }
            });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the design, ids and fragment references, parks a clone of the whole bundle in the
        // retained SavedInstanceFragment, then clears the system bundle. The parked copy is the
        // only one kept, and onCreate and onRestoreInstanceState pop it. Exceptions are swallowed
        // so saving cannot crash.
        super.onSaveInstanceState(savedInstanceState);

        try {
            savedInstanceState.putSerializable("mech",mech);

            savedInstanceState.putInt("selectedid", selectedid);
            savedInstanceState.putInt("pagecnt", pagecnt);
            savedInstanceState.putInt("constraint", constraint);

            // Fragment references are stored under their class names, the same keys onCreate uses
            // to read them back or to remove them when the fragment manager state is gone.
            getSupportFragmentManager().putFragment(savedInstanceState, BAEditorBrowseFragment.class.getName(), browsefragment);
            getSupportFragmentManager().putFragment(savedInstanceState, BAEditorFragment.class.getName(), detailfragment);
            getSupportFragmentManager().putFragment(savedInstanceState, BAEditorBattletechFragment.class.getName(), battletechfragment);

            SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) savedInstanceState.clone());
            savedInstanceState.clear();
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The overview page's typed texts go into the design, so the refresh on resume (or after
        // a turn) shows them again.
        if ((selectedid != -1) && (battletechfragment != null) && (mech != null)) detailfragment.WriteBack();
    }

    @Override
    public void onResume() {
        // The first run shows the browse help card and records the flag. If a design is open, the
        // same refresh sequence as the end of OpenNewMech is replayed, so the pages show the
        // stored design again after a resume or rotation.
        super.onResume();

        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "MFBAEditor onResume starts");
        }

        if (!mfc.get_Preference("firstrun_mecheditor")) {
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Firstrun, trying to show help card");
            }
            ShowHelp_BAEditor(0);
            mfc.set_Preference("firstrun_mecheditor", true);
        }
        if ((selectedid != -1) && (battletechfragment != null) && (mech != null)) {
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Opening specific mech");
            }
            // loadcomplete is false while the fragments refill their controls, true around
            // RefreshViews so the full repaint and BV run, false again while the editors are
            // activated, and true at the end.
            loadcomplete = false;
            detailfragment.RefreshDetail();
            detailfragment.ConfigChange();
            battletechfragment.SetConfig();
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Detailfragment refreshdetail, configchange and battletechfragment setconfig are set");
            }
            loadcomplete = true;
            RefreshViews();
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Views are refreshed");
            }
            loadcomplete = false;
            editmode = true;
            detailfragment.ActivateEditor();
            battletechfragment.ActivateEditor();
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Fragments activateeditor is called");
            }
            // Reopens on the overview page, the same page OpenNewMech shows.
            mViewPager.setCurrentItem(1);
            loadcomplete = true;

        }

    }

    public boolean CreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        // The benchmark item is hidden for user_ttl below 220. The upgrade item is hidden above
        // 200 or once the unlimited upgrade preference is set.
        getMenuInflater().inflate(R.menu.mfbaeditor, menu);
        MenuItem m_benchmarkgame = menu.findItem(R.id.action_benchmark);
        MenuItem m_buy = menu.findItem(R.id.action_upgrade);
        if (mfc.user_ttl < 220)
            m_benchmarkgame.setVisible(false);
        if ((mfc.user_ttl > 200) || (MFCommon.get_Preference("mfportable_beditorunlimited", this))) {
            m_buy.setVisible(false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first returns to the saved designs list; only back on page 0 leaves the activity.
        if (mViewPager.getCurrentItem() != 0)
            mViewPager.setCurrentItem(0);
        else
            super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hide the soft keyboard when touching outside of a focused EditText
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                // Compares the raw screen position of the touch with the focused field's visible
                // rectangle on screen. The event is always passed on afterwards, so the touch
                // still reaches its target.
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

    public void ShowHelp_BAEditor(int helpresid) {
        Drawable dr = null;
        // The index matches the pager page: 0 for the list, 1 for the overview, 2 for the details
        // page. OptionsItemSelected passes the current page, and any other value leaves the
        // drawable null.
        if (helpresid==0) {
            dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_baeditorbrowse);
        } else if (helpresid==1) {
            dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_baeditordetail);
        } else if (helpresid==2) {
            dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_baeditorbattletech);
        }
        HelpDialog hd = new HelpDialog(this, dr);
        hd.setTitle("Quick Help");
        hd.show();
        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor.ShowHelp", "Help displayed");
        }
    }

    public void CreateDB() {
        // Replaces the static handler on every onCreate. A failure to create the database is
        // raised as an Error, which stops the app instead of letting it run without data.
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception ex) {
            throw new Error("Unable to create database");
        }
    }

    /**
     * Callback for the contextual action bar opened from a list row. Every action reads
     * actionmoderecord, which StartActionMode sets just before starting the mode.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            try {
                MenuInflater inflater = mode.getMenuInflater();
                // If the record is unusable, the catch leaves the menu empty, but true is still
                // returned so the mode starts.
                mode.setTitle(actionmoderecord._name + " " + actionmoderecord._varnt);
                inflater.inflate(R.menu.mfbaedit_context, menu);
            } catch (Exception e) {
            }
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_share:
                    // Get mechid check if custom
                    if (actionmoderecord.get_id()>=DatabaseHandler.LOCAL_ID_START) {
                        MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
                        return true;
                    }
                    // The shared text is just MFCommon.SHARE_MECH followed by the numeric id.
                    String shareitem = MFCommon.SHARE_MECH + actionmoderecord.get_id();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareitem);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share Mech"));
                    return true;
                case R.id.action_print:
                    // Print mech directly
                    PrintMech(actionmoderecord.get_id());
                    return true;
                case R.id.action_createcopy:
                    // Create copy of current mech
                    OpenMech(-2,actionmoderecord.get_id());
                    return true;
                case R.id.action_sim:
                    // Local ids are refused here as well, since MFSim receives only the id.
                    if (actionmoderecord.get_id()>=DatabaseHandler.LOCAL_ID_START) {
                        MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", activ);
                        return true;
                    }
                    // The simulator gets the same id both as selectedid and as requestid, each as
                    // a string extra, and the constraint "0". CLEAR_TOP brings an existing MFSim
                    // instance forward instead of stacking another one.
                    Intent i = new Intent(getApplicationContext(), MFSim.class);
                    i.putExtra("hu.cylevik.mfportable.constraint", "0");
                    String mechid_string = Integer.toString(actionmoderecord.get_id());
                    i.putExtra("hu.cylevik.mfportable.selectedid", mechid_string);
                    i.putExtra("hu.cylevik.mfportable.selectedmechname", actionmoderecord.get_name() + " " + actionmoderecord.get_varnt());
                    mechid_string = Integer.toString(actionmoderecord.get_id());
                    i.putExtra("hu.cylevik.mfportable.requestid", mechid_string);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    return true;
                case R.id.action_textformat:
                    // Show the text export of the selected mech
                    ShowExport(actionmoderecord.get_id());
                    return true;
                case R.id.action_edit:
                    // Open the selected mech for editing
                    OpenMech(actionmoderecord.get_id(), 0);
                    return true;
                case R.id.action_delete:
                    // Delete the selected mech
                    DeleteMech(actionmoderecord.get_fullname(), actionmoderecord.get_id(), actionmodepos);
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
        }
    };
    /**
     * Upload file name built by UploadImage and read again in its completion callback.
     */
    String imageid = "";

    public boolean OptionsItemSelected(MenuItem item){
        // Each menu action runs here, and the result always comes from the superclass. The help
        // entry passes the current page so the matching help card opens.
        switch(item.getItemId()){
            case R.id.action_about:
                mfc.OpenAbout(this);
                break;
            case R.id.action_benchmark:
                OpenBenchmark();
                break;
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(this);
                break;
            case R.id.action_help:
                ShowHelp_BAEditor(mViewPager.getCurrentItem());
                break;
            case R.id.action_quit:
                this.finish();
                break;
            case R.id.action_settings:
                mfc.OpenSettings(this);
                break;
            case R.id.action_upgrade:
                ShowUpgrade();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void OpenBAEditorHelp(){
        // Shows the editor help from a raw HTML resource. Links are made clickable, and any
        // failure is turned into a user notice.
        try {
            if (this.isFinishing()){return;}
            LayoutInflater inflater = LayoutInflater.from(this);
            View layoutView = inflater.inflate(R.layout.mecheditor_help, null);
            TextView help = (TextView) layoutView.findViewById(R.id.help_text);
            help.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.mecheditor_help)));
            Linkify.addLinks(help, Linkify.ALL);
            AlertDialog.Builder dlgAlert  = mfc.getDialogBuilder_Material();
            dlgAlert.setTitle("Battle Armor Editor Help");
            dlgAlert.setView(layoutView);
            dlgAlert.setPositiveButton("Affirmative",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.dismiss();
                }
            });
            dlgAlert.show();
        } catch (Exception e){MFCommon.NotifyUser("FATAL: Cannot show help",this);}
    }

    public void OpenMech(final int mechid, final int templateid){
        // Opening must wait until all three fragments report they are active. Until then it
        // reposts itself through a Handler every MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED ms,
        // and gives up with an error after MFCommon.WAIT_TRIES attempts.
        if (this.isFinishing()){return;}
        if (browsefragment_active==false || detailfragment_active==false
                || battletechfragment_active==false){
                //Fragments not ready yet: retry later
                trycounter++;
                if (trycounter<MFCommon.WAIT_TRIES) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OpenMech(mechid, templateid);
                        }
                    }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
                } else {
                    MFCommon.NotifyUser("FATAL Error BE-00: Editor Initialization Failed. Please contact support if this error persists");
                }
        } else {
            //If there is already an open design, ask what to do with it.
            if (selectedid!=-1) {
                AlertDialog.Builder dlgAlert = mfc.getDialogBuilder_Material();
                dlgAlert.setTitle("Discard");
                dlgAlert.setMessage("What should we do with the currently open design?");
                dlgAlert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // saved is reset first because SaveMech sets it only after a successful
                        // database write. If validation or the slot limit stops the save, the
                        // requested design is not opened.
                        saved = false;
                        SaveMech();
                        if (!saved) return;
                        CancelEdit();
                        OpenNewMech(mechid, templateid, null);
                    }
                });
                dlgAlert.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CancelEdit();
                        OpenNewMech(mechid, templateid, null);
                    }
                });
                dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                dlgAlert.show();
            } else {
                OpenNewMech(mechid, templateid, null);
            }
        }
    }

    public void OpenNewMech(int selectedid, int templateid, MechDetail mech){
        // The parameters shadow the fields, so this.selectedid and this.mech are the fields and
        // selectedid and mech are the arguments. Three cases follow: -2 with a positive template
        // copies a template or the given design, a positive id reopens a stored design, and -2
        // with template 0 starts a blank design.
        this.selectedid=selectedid;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        //1. READ MECH TO BE OPENED
        if (selectedid==-2 && templateid>0) { //This is a partial new mech by template
            try {
                // A supplied design (from JSON import) is taken almost as is: only the validity
                // marker, the id and the file name change, so SaveMech treats it as new.
                if (mech!=null){
                    this.mech=mech;
                    // SaveMech appends "(Invalid)" to failing designs; it is stripped on opening
                    // and re-added by the next save if the design still fails.
                    this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");
                    this.mech.set_id(-2); this.mech.set_filename("");
                } else {
                    this.mech = db.getMech(templateid, mff.getFavourites());
                    this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");
                    this.mech.set_id(-2);
                    // A database template becomes the user's own copy. The variant gets "-" plus
                    // the user id, BV, cost and derived texts are cleared, and the fluff is
                    // cleared too unless copyoverview is set.
                    this.mech.set_varnt(this.mech.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    this.mech.set_bv(0);
                    this.mech.set_bv2(0);
                    this.mech.set_bv2_hm(0);
                    this.mech.set_bv2_mf(0);
                    this.mech.set_bv1_hm(0);
                    this.mech.set_bv1_mf(0);
                    this.mech.set_bv1_w_c3(0);
                    this.mech.set_cost(0);
                    this.mech.set_filename("");
                    this.mech.set_weaponvalue("");
                    this.mech.set_damagefactor("");
                    this.mech.set_battleforce2("");
                    this.mech.set_subtro("");
                    this.mech.set_secondpic("");
                    if (!copyoverview) {
                        this.mech.set_overview("");
                        this.mech.set_capabilities("");
                        this.mech.set_deployment("");
                        this.mech.set_variants("");
                        this.mech.set_notable("");
                        this.mech.set_battlehistory("");
                    }
                }
                //IF THIS IS TYPE 3 Copy to TYPE 4
                if (this.mech.getRuleslevel()==3 && mech==null && templateid<100000) {
                    this.mech.setRuleslevel(4);
                    this.mech.set_rules(mc.ruleslevel.get(3));
                }
                //IF THIS IS TYPE 2 Copy to TYPE 3
                if (this.mech.getRuleslevel()==2 && mech==null && templateid<100000) {
                    this.mech.setRuleslevel(3);
                    this.mech.set_rules(mc.ruleslevel.get(2));
                }
            } catch (Exception e) {MFCommon.NotifyUser("Couldn`t copy design",this);
                return;
            }
            try {
                // The copy is owned by the current user. An unparsable pref_userid leaves the
                // owner id unchanged.
                int parseInt = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                this.mech.set_owner_id(parseInt);
            } catch (Exception e){};
        }
        // Reopens a stored design. On failure the field selectedid keeps the new id while mech
        // keeps the previous design.
        if (selectedid>0){ //This is an existing mech
            try {
                this.mech = db.getMech(selectedid, mff.getFavourites());
                this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");
            } catch (Exception e) {MFCommon.NotifyUser("Couldn`t open design",this);
                return;
            }
        } else { //This is an entirely new mech
            // Only -2 with template 0 builds a blank design here. Other non-positive combinations
            // leave mech as it was, which includes the copy made above.
            if (selectedid==-2 && templateid==0) {
                this.mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")),1);
                this.mech.set_bv(0);
                this.mech.set_bv2(0);
                this.mech.set_bv2_hm(0);
                this.mech.set_bv2_mf(0);
                this.mech.set_bv1_hm(0);
                this.mech.set_bv1_mf(0);
                this.mech.set_bv1_w_c3(0);
                this.mech.set_cost(0);
                this.mech.BACalculateFactors();
            }
        }
        // The weapon id lists must be loaded before any refresh, because CalculateWeapons reads
        // them.
        loadinprogress=true;
        ReloadWpnCatalogs();
        // The fragments are filled with loadcomplete false, so the change handlers they trigger
        // skip DeleteAllWeapons and RefreshViews skips its fragment blocks until the design is
        // fully loaded.
        loadcomplete=false;
        detailfragment.ConfigChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        battletechfragment.ChangeSpinners();
        battletechfragment.WeightClassChange();
        battletechfragment.JumpJetTypeChange();
        //REDRAW EVERYTHING ACCORDING TO MECH DATA
        loadcomplete=true;
        RefreshViews();
        loadcomplete=false;
        //SET TO EDIT MODE
        editmode=true;
        detailfragment.ActivateEditor();
        battletechfragment.ActivateEditor();
        // Editing starts on the overview page, page 1.
        mViewPager.setCurrentItem(1);
        loadcomplete=true;
    }

    public void ReloadWpnCatalogs(){
        // Each list is loaded once and then kept. ALL_WPN combines energy, ballistic, missile and
        // AP, and leaves out MISSILE_WPN_ALL. AM_WPN combines energy, ballistic and missile.
        if (ENERGY_WPN==null){
            ENERGY_WPN=db.getBAWeaponIds(1);}
        if (BALLISTIC_WPN==null){
            BALLISTIC_WPN=db.getBAWeaponIds(2);}
        if (MISSILE_WPN==null){
            MISSILE_WPN=db.getBAWeaponIds(3);}
        if (MISSILE_WPN_ALL==null){
            MISSILE_WPN_ALL=db.getBAWeaponIds(6);}
        if (AP_WPN==null){
            AP_WPN=db.getBAWeaponIds(4);}
        if (ALL_WPN==null) {
            ALL_WPN = new ArrayList<>();
            ALL_WPN.addAll(ENERGY_WPN); ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN); ALL_WPN.addAll(AP_WPN);
        }
        if (AM_WPN==null) {
            AM_WPN = new ArrayList<>();
            AM_WPN.addAll(ENERGY_WPN);
            AM_WPN.addAll(BALLISTIC_WPN);
            AM_WPN.addAll(MISSILE_WPN);
        }
    }

    // Action mode handlers /////////////////////////////////////////////////////////////////////////

    public void mechlistDeleteOnClick (View v) {
        // The row's tag holds its position in browsefragment.allmechs.
        int position = (Integer) v.getTag();
        DeleteMech(browsefragment.allmechs.get(position).get_fullname(), browsefragment.allmechs.get(position).get_id(),position);
        browsefragment.ForceSyncButton();
    }
    public void mechlistOptionClick (View v) { //This function starts the action mode window
        if (mActionMode != null) { return; }
        // The option button's tag is the list position; StartActionMode resolves it to a record.
        StartActionMode((int) v.getTag());
    }

    // General functions ////////////////////////////////////////////////////////////////////////////

    public void DeleteMech(String mechname, final int selectedid,final int position){
        // After confirmation, a successful database delete removes the row at position, refreshes
        // the list and closes whatever design is open, even when a different design was deleted.
        AlertDialog.Builder dlgAlert  = mfc.getDialogBuilder_Material();
        dlgAlert.setTitle("Delete Design");
        dlgAlert.setMessage("Erase "+mechname+"?");
        dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                if (db.DeleteCustomMech(selectedid)){
                    browsefragment.allmechs.remove(position);
                    browsefragment.sa2.notifyDataSetChanged();
                    CancelEdit();
                } else {
                    ShowDialog("Delete Failed","Error");
                }
            }
        });
        dlgAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {} });
        dlgAlert.show();
    }
    public void DeleteAllMechs(){
        // Deletes every custom design for unit type code 1, then empties the list. A failure
        // leaves the list unchanged and shows an error.
        AlertDialog.Builder dlgAlert  = mfc.getDialogBuilder_Material();
        dlgAlert.setTitle("Delete All");
        dlgAlert.setMessage("Erase All Battle Armors?");
        dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                if (db.DeleteAllCustomMech(1)){
                    browsefragment.allmechs.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                } else {
                    ShowDialog("Delete All Failed","Error");
                }
            }
        });
        dlgAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {} });
        dlgAlert.show();
    }
    public void ResyncAllMechs(){
        // Needs a connection first. After confirmation, local custom designs are removed
        // physically, the editor is closed, and RefreshCustomMechs pulls the server copies back
        // into the list.
        if (mfc.isOnline()) {
            AlertDialog.Builder dlgAlert  = mfc.getDialogBuilder_Material();
            dlgAlert.setTitle("Restore from backup");
            dlgAlert.setMessage("Reload all your custom Battle Armor and 'Mech designs from server? \n\n It will delete all your custom mech and battle armor designs on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");
            dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    if (db.DeleteAllCustomsPhysically(1)){
                        CancelEdit();
                        browsefragment.allmechs.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomMechs();
                    } else {
                        ShowDialog("Restore Failed","Error");
                    }
                }
            });
            dlgAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {} });
            dlgAlert.show();
        } else {ShowDialog("No internet connection","error");}
    }
    public void PrintMech(int selectedid) {
        // Only server-known ids can be printed. Local ids get a sync warning, and others are
        // downloaded as a PDF named by DatabaseHandler.getFileName for unit type "B".
        int unitNum = MFCommon.GetUnitNumFromType("B");
        if (selectedid>=DatabaseHandler.LOCAL_ID_START) { //Custom mech - needs sync
            MFCommon.ShowDialog("You have to sync your designs to enable printing","Warning",this);
        } else {
            mfc.DownloadPDF(selectedid, unitNum, DatabaseHandler.getFileName(selectedid, unitNum));
        }
    }

    // Syncing functions ////////////////////////////////////////////////////////////////////////////

    public void RefreshCustomMechs(){
        // Result codes 1 and 2 both reload the custom list from the database and clear
        // syncinprogress. Any other code leaves the list and the flag unchanged. The isFinishing
        // check keeps a late callback from touching a closed activity.
        sync.RefreshCustomMechs(true,new MFSync.AsyncResponse() {
            @Override
            public void processFinish(int code,String result) {
                if (isFinishing()) {return;}
                if (code == 1) {
                    browsefragment.allmechs.clear();
                    tempmechs = db.getMechs(1, "custom", mff.getFavourites(), browsefragment.orderbystr,  true, true, false, dontshowinvalid,false);
                    if (user_ttl==99){MFCommon.writeLog("MFBAEditor.CustomMechRefreshTask2","Populating browser");}
                    browsefragment.allmechs.addAll(tempmechs);
                    browsefragment.sa2.notifyDataSetChanged();
                    browsefragment.SetMessageBar();
                    if (detailfragment!=null) {
                        detailfragment.RefreshPictures();
                    }
                    syncinprogress = false;
                } else if (code==2) {
                    browsefragment.allmechs.clear();
                    tempmechs = db.getMechs(1, "custom", mff.getFavourites(), browsefragment.orderbystr,  true, true, false, dontshowinvalid,false);
                    browsefragment.allmechs.addAll(tempmechs);
                    browsefragment.sa2.notifyDataSetChanged();
                    if (user_ttl==99){MFCommon.writeLog("MFBAEditor.CustomMechRefreshTask3","Browser refreshed");}
                    browsefragment.SetMessageBar();
                    if (detailfragment!=null) {
                        detailfragment.RefreshPictures();
                    }
                    syncinprogress = false;
                }
            }
        });
    }

    public void GetCustomMechFluffs() { //Overwrite definitions with those from the server.
        // Guards, in order: no sync running, logged in, online, and at least one custom design for
        // the current user. Only then does the confirmation set syncinprogress and start the
        // background refresh.
        if (syncinprogress) {
            if (mfc.user_ttl==99) {MFCommon.NotifyUser("Sync in progess flag set",this);}
            return;
        }
        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use server storage you have to login first", "Error",this);
            return;}
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Server storage sync needs online connection", "Error",this);
            return;}
        if (db.HaveCustomMechs(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
            AlertDialog.Builder dlgAlert  = mfc.getDialogBuilder_Material();
            dlgAlert.setTitle("Get data from server");
            dlgAlert.setMessage("Overwrite local custom BAs' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your BAs on server.) Unsaved design data for currently open unit will be lost.");
            dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    if (user_ttl==99) {MFCommon.writeLog("MFBAEditor.RefreshCustomMechFluffs","Fluff Sync Process Starting");}
                    syncinprogress = true;
                    new CustomMechFluffRefreshTask().execute();
                }
            });
            dlgAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {} });
            dlgAlert.show();
        } else {
            MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error",this);
        }
    }
    public void ShowDialog(String text, String title) {
        // Skips the dialog once the activity is finishing, and swallows any exception from showing
        // it.
        try {
            if (!isFinishing()) {
                MFCommon.ShowDialog(text, title, this);
            }
        }
        catch (Exception e) {}
    }

    
    public void SaveMech() {

        // Saving applies only to an open design and never while a sync or upload holds
        // syncinprogress.
        if (!editmode)
            return;

        if (syncinprogress)
            return;

        try {
            // When the slot limit is reached, only new designs (negative id) are blocked, with the
            // upgrade offer instead of a save. Existing designs can still be saved. An exception
            // in the check lets the save continue.
            if (db.CheckCustomMechCount(1) == false) {
                if (mech.get_id() < 0) {
                    ShowUpgrade();
                    return;
                }
            }
        }catch (Exception e){}

        // The overview texts are pulled into the design first, so the length checks below see what
        // was typed.
        detailfragment.WriteBack();

        // Length limits: the name must have 1 to 60 characters, the variant and the component
        // names may have up to 60, and manufacturer, location, communications and targeting may
        // have up to 250. The first failing check shows its message and stops the save.
        if (mech.get_name().length() < 1) {
            MFCommon.ShowDialog("Cannot save design without name", "Error", this);
            return;
        }

        if (mech.get_name().length() > 60) {
            MFCommon.ShowDialog("Name is too long", "Error", this);
            return;
        }

        if (mech.get_varnt().length() > 60) {
            MFCommon.ShowDialog("Code/variant is too long", "Error", this);
            return;
        }

        if (mech.get_manufacturer().length() > 250) {
            MFCommon.ShowDialog("Manufacturer too long", "Error", this);
            return;
        }

        if (mech.get_location().length() > 250) {
            MFCommon.ShowDialog("Factory location is too long", "Error", this);
            return;
        }

        if (mech.get_communicationsystem().length() > 250) {
            MFCommon.ShowDialog("Communication system is too long", "Error", this);
            return;
        }

        if (mech.get_targetingsystem().length() > 250) {
            MFCommon.ShowDialog("Targeting system is too long", "Error", this);
            return;
        }

        if (mech.get_chassistype().length() > 60) {
            MFCommon.ShowDialog("Chassis is too long", "Error", this);
            return;
        }

        if (mech.get_jumpjetmanufacturer().length() > 60) {
            MFCommon.ShowDialog("Jump jet manufacturer is too long", "Error", this);
            return;
        }

        if (mech.get_armor_manufacturer().length() > 60) {
            MFCommon.ShowDialog("Armor manufacturer is too long", "Error", this);
            return;
        }

        if (mech.get_enginename().length() > 60) {
            MFCommon.ShowDialog("Power plant type is too long", "Error", this);
            return;
        }


        // Active state 2 is stored for new designs and 3 for designs that already have an id.
        if (selectedid < 0)
            mech.set_active(2);
        else
            mech.set_active(3);

        // Recomputes factors from both pages before the status check, so the "(Invalid)" decision
        // uses current values.
        SaveData();

        // The marker is appended only once; OpenNewMech strips it when the design is reopened.
        if (!GetMechEditStatus().message.equals("OK") && !mech.get_varnt().contains("(Invalid)"))
            mech._varnt += "(Invalid)";

        // Empty fluff sections are stored as "N/A".
        if (mech.get_overview().length() < 1)
            mech.set_overview("N/A");

        if (mech.get_capabilities().length() < 1)
            mech.set_capabilities("N/A");

        if (mech.get_deployment().length() < 1)
            mech.set_deployment("N/A");

        if (mech.get_variants().length() < 1)
            mech.set_variants("N/A");

        if (mech.get_notable().length() < 1)
            mech.set_notable("N/A");

        if (mech.get_battlehistory().length() < 1)
            mech.set_battlehistory("N/A");


        mech.set_damagefactor("");
        mech.set_battleforce2("");

        // Tech base 2 keeps a tech tag on each component name. Existing tags are stripped and then
        // one is re-appended from that component's own tech base: 0 gives " (IS)", 1 gives " (C)".
        // For example, internal "Standard (C)" with techbase_internal 0 becomes "Standard" and
        // then "Standard (IS)".
        if (mech.getTechbase() == 2) {
            mech.set_chassistype(mech.get_chassistype().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_internaltype(mech.get_internaltype().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_gyrotype(mech.get_gyrotype().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_enginename(mech.get_enginename().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_armor_manufacturer(mech.get_armor_manufacturer().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_armor_type(mech.get_armor_type().replace("(IS)", "").replace("(C)", "").trim());
            mech.set_heatsink_type(mech.get_heatsink_type().replace("(IS)", "").replace("(C)", "").trim());

            if (mech.getTechbase_internal() == 0 && !mech.get_internaltype().contains("(IS)"))
                mech.set_internaltype(mech.get_internaltype() + " (IS)");
            if (mech.getTechbase_internal() == 1 && !mech.get_internaltype().contains("(C)"))
                mech.set_internaltype(mech.get_internaltype() + " (C)");

            if (mech.getTechbase_gyro() == 0 && !mech.get_gyrotype().contains("(IS)"))
                mech.set_gyrotype(mech.get_gyrotype() + " (IS)");
            if (mech.getTechbase_gyro() == 1 && !mech.get_gyrotype().contains("(C)"))
                mech.set_gyrotype(mech.get_gyrotype() + " (C)");

            if (mech.getTechbase_engine() == 0 && !mech.get_enginename().contains("(IS)"))
                mech.set_enginename(mech.get_enginename() + " (IS)");
            if (mech.getTechbase_engine() == 1 && !mech.get_enginename().contains("(C)"))
                mech.set_enginename(mech.get_enginename() + " (C)");

            if (mech.getTechbase_armor() == 0 && !mech.get_armor_manufacturer().contains("(IS)") )
                mech.set_armor_manufacturer(mech.get_armor_manufacturer() + " (IS)");
            if (mech.getTechbase_armor() == 1 && !mech.get_armor_manufacturer().contains("(C)"))
                mech.set_armor_manufacturer(mech.get_armor_manufacturer() + " (C)");


            if (mech.getTechbase_armor() == 0 && !mech.get_armor_type().contains("(IS)"))
                mech.set_armor_type(mech.get_armor_type() + " (IS)");
            if (mech.getTechbase_armor() == 1 && !mech.get_armor_type().contains("(C)"))
                mech.set_armor_type(mech.get_armor_type() + " (C)");


            if (mech.getTechbase_heatsink() == 0 && !mech.get_heatsink_type().contains("(IS)"))
                mech.set_heatsink_type(mech.get_heatsink_type() + " (IS)");
            if (mech.getTechbase_heatsink() == 1 && !mech.get_heatsink_type().contains("(C)"))
                mech.set_heatsink_type(mech.get_heatsink_type() + " (C)");

            if (mech.getTechbase_myomer() == 0 && !mech.get_heatsink_type().contains("(IS)"))
                mech.set_heatsink_type(mech.get_heatsink_type() + " (IS)");
        }


        // Recomputes every stat after the tag changes, so the stored figures match the stored
        // names.
        RefreshViews();

        // When BV is not kept current during editing, it is computed here so the saved record
        // carries it.
        if (recalcbvonthefly == false)
            ReCalcBV(true);

        // Internal points are stored together with the armor points only for the saved record
        int tmparm = mech.get_armor_points();
        // For example, 10 armor points with 1 internal point are stored as 11 and set back to 10
        // right after the save, so the next refresh does not count the internal point twice.
        mech.set_armor_points(tmparm + mech.get_internalpoints());

        // Stored as four Yes/No values separated by "/", in the order swarm, leg, mechanized, AP.
        mech.setBa_attacks((mech.ba_swarm_attack ? "Yes" : "No") + "/" +
                (mech.ba_leg_attack ? "Yes" : "No") + "/" +
                (mech.ba_mechanized ? "Yes" : "No") + "/" +
                (mech.ba_ap ? "Yes" : "No"));

        // The jump jet manufacturer field is filled with the jump jet type name.
        mech.set_jumpjetmanufacturer(mech.getJumpjettype());



        // The armor total is restored right after the write, whatever the outcome.
        int savedid = db.SaveCustomMech(mech);
        mech.set_armor_points(tmparm);

        // An id below -500 marks a failed save and leaves selectedid as it was. Any other value is
        // taken as the stored id, and the design counts as saved.
        if (savedid < -500)
        {
            MFCommon.ShowDialog("Could not save design", "error", this);
        }
        else {
            selectedid = savedid;
            mech.set_id(selectedid);
            saved = true;
        }


        // The list is refreshed with its current filter, so a new or renamed design shows at once,
        // and the AS card is redrawn from the saved values.
        if (browsefragment != null)
            browsefragment.RefreshMechlist(browsefragment.whr);
        if (detailfragment != null)
            detailfragment.RefreshASCard();

    }

    public void CancelEditDialog() {

        // Asks before closing the editor. An unsaved design (id below 0) gets a discard question,
        // and a stored one gets a quit-without-saving question. Errors while building the dialog
        // are swallowed.
        try {
            if (isFinishing())
                return;

            View dialogContentView = LayoutInflater.from(this).inflate(R.layout.message, null);

            TextView msg = dialogContentView.findViewById(R.id.msg_text);
            ImageView icon = dialogContentView.findViewById(R.id.msg_icon);

            if (mech.get_id() < 0)
                msg.setText("Do you want to discard this design?");
            else
                msg.setText("Are you sure to quit without saving?");

            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));

            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();
            dialogBuilder.setView(dialogContentView);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    dialog.dismiss();
                }
            });

            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialogBuilder.show();
        } catch (Exception e) {
        }

    }

    public void CancelEdit()
    {
        // Closes without saving: both editors are deactivated and the list page is shown. The mech
        // object stays in place until the next design is opened.
        selectedid = -1;
        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();

        mViewPager.setCurrentItem(0);

        editmode = false;
    }
    
    public void SetCustomSpinner_w_Datasource(String sql, View thespinner, String selvalue)
    {
        // Passing null makes the overload fill the spinner from the SQL query.
        SetCustomSpinner_w_Datasource(sql,thespinner, selvalue, null);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String selvalue, List<String> data)
    {
        // Same as the four-argument version, using the default spinner item layout.
        SetCustomSpinner_w_SimpleDatasource(thespinner, selvalue, data, R.layout.mecheditor_spinner_item);
    }

    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View thespinner, String selvalue, List<String> data)
    {
        SetCustomSpinner_w_SimpleDatasource(thespinner, selvalue, data, R.layout.mecheditor_spinner_item_nomarquee);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String selvalue, List<String> data, int layout)
    {
        // The spinner selects the last entry that equals selvalue exactly, without animation. An
        // empty selvalue, or no match, keeps the adapter's first item, and a null selvalue is
        // swallowed by the catch.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MFBAEditor.this, layout, data);

        Spinner mspinner = (Spinner) thespinner;
        mspinner.setAdapter(adapter);

        try {
            if (selvalue.length() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).equals(selvalue))
                        mspinner.setSelection(i, false);
                }
            }
        } catch (Exception e){}
    }

    public void SetCustomSpinner_w_Datasource(String sql, View thespinner, String selvalue, List<IdValuePair> customdata)
    {
        // With customdata, only the display values are shown and the ids are dropped, so callers
        // match selections by text.
        List<String> items = new ArrayList<String>();
        final ArrayAdapter<String> adapter;

        if (customdata == null) {
            items = DatabaseHandler.getGeneralAdapter(sql);
            adapter = new ArrayAdapter<String>(MFBAEditor.this, R.layout.mecheditor_spinner_item, items);
        }
        else
        {
            for (IdValuePair v : customdata)
            {
                items.add(v.getValue());
            }
            adapter = new ArrayAdapter<String>(MFBAEditor.this, R.layout.mecheditor_spinner_item, items);
        }

        Spinner mspinner = (Spinner) thespinner;
        mspinner.setAdapter(adapter);

            try {
                if (selvalue.length() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).equals(selvalue))
                            mspinner.setSelection(i, false);
                    }
                }
            } catch (Exception e){}

    }

    public void SetCustomAcField_w_Datasource(String sql, final View thespinner, String selvalue, List<String> customdata)
    {
        // Fills an autocomplete field from SQL or from the given list and sets its text. A touch
        // or gaining focus opens the full drop-down, and the threshold of 1 starts filtering after
        // one typed character.
        ArrayAdapter<String> adapter;

        if (customdata == null) {
            List<String> data = DatabaseHandler.getGeneralAdapter(sql);
            adapter = new ArrayAdapter<String>(MFBAEditor.this, R.layout.mecheditor_spinner_item, data);
        }
        else
            adapter = new ArrayAdapter<String>(MFBAEditor.this, R.layout.mecheditor_spinner_item, customdata);


        AutoCompleteTextView mspinner = (AutoCompleteTextView) thespinner;
        mspinner.setAdapter(adapter);
        mspinner.setText(selvalue);
        mspinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    ((AutoCompleteTextView) thespinner).showDropDown();
                    ((AutoCompleteTextView) thespinner).requestFocus();
                } catch (Exception e){}

                // Returning false lets the normal touch handling, such as cursor placement, run as
                // well.
                return false;
            }
        });

        mspinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    try {
                        ((AutoCompleteTextView) view).showDropDown();
                    } catch (Exception e) {
                    }
                }
            }
        });

        mspinner.setThreshold(1);

    }

    public void SetField(View thefield, String value)
    {
        EditText editText = (EditText) thefield;
        editText.setText(value);
    }

    public void SetTextField(View thefield, String value)
    {
        TextView editText = (TextView) thefield;
        editText.setText(value);
    }

    public void SetCheckbox(View cb, boolean checked)
    {
        CheckBox checkBox =(CheckBox)cb;
        checkBox.setChecked(checked);
    }

    public void SetCustomSpinner(View thespinner, String selvalue)
    {
        // Re-selects an item of the spinner's existing adapter by comparing each item's toString
        // with selvalue; the last match wins. With no match the current selection stays.
        Spinner mspinner = (Spinner) thespinner;

        SpinnerAdapter data =mspinner.getAdapter();

        try {

            for (int i = 0; i < data.getCount(); i++)
            {
                if (data.getItem(i).toString().equals(selvalue))
                    mspinner.setSelection(i,false);
            }
        } catch (Exception e){}
    }

    public void SetCustomAcField(View thespinner, String selvalue)
    {
        AutoCompleteTextView mspinner = (AutoCompleteTextView) thespinner;
        mspinner.setText(selvalue);
    }


    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        // Returns the key of the first entry in the map's iteration order whose value equals
        // value, or null if none does. value must not be null, since equals is called on it.
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void CalculateInternalStats()
    {

        // Battle armor class weights are in kilograms and are scaled by 0.001 into the tons the
        // design stores. Tech base 0 uses the IS chassis weight. Otherwise "Standard" internals
        // still use the IS weight and every other type uses the clan weight. Without a class the
        // mass is left unchanged.
        if (mech.baclass != null) {
            if (mech.getTechbase_internal() == 0)
                mech.set_internalmass(mech.baclass.chassis_weight_is * 0.001);
            else
            {
                if (mech.get_internaltype().contains("Standard"))
                {
                    mech.set_internalmass(mech.baclass.chassis_weight_is * 0.001); // is
                }else
                {
                    mech.set_internalmass(mech.baclass.chassis_weight_clan * 0.001); // clan
                }


            }
        }
        // Internal structure counts as one point, no slots and no location. The chassis name
        // follows the weight class.
        mech.set_internalpoints(1);
        mech.set_internalcrits(0);

        mech.set_internallocation("N/A");
        mech.set_chassistype(mech.getBaclass().name);

        mech.CalculateFactors();
    }


    public void CalculateEngineStats()
    {

        // Walking MP above the class's free base costs weight_per_additional_mp kilograms each,
        // and quads use their own free base. For example, with base 1, walking 3 and 25 kg per MP,
        // the mass is 2 × 25 × 0.001 = 0.05 t. Walking below the base costs nothing.
        int base =  mech.baclass.min_free_ground_mp;

        if (mech.isQuad())
            base = mech.baclass.min_free_ground_mp_quad;


        int diff = (mech.getNum_walking() - base) ;

        if  (diff < 0)
            diff = 0;

        mech.set_enginemass(diff * mech.baclass.weight_per_additional_mp * 0.001);
        mech.set_enginecrits(0);
        mech.set_enginerating(0);
        mech.set_enginename("Power Armor");
        mech.set_enginespec("N/A");
        mech.set_enginespeccrits(-1);
        mech.set_enginespecmass(0);
    }


    public int GetRunningModifiers() {
        // Returns -1 when the armor type name contains "hardened" in any letter case, otherwise 0.
        int myomer_running_modifier = 0;

        if (mech.get_armor_type().toLowerCase().contains("hardened"))
            myomer_running_modifier -= 1;


        return myomer_running_modifier;
    }

    public void CalculateMovement()
        {

            //running equals walking
            mech.setNum_running(mech.getNum_walking());
            //and convert to text
            String thiswalking = Integer.toString(mech.getNum_walking());
            String thisrunning = Integer.toString(mech.getNum_running());
            String thisjumping = Integer.toString(mech.getNum_jumping());

            //clear triple-strength myomer and MASC
            mech.set_triplestrength_crits(0);
            mech.set_triplestrength_mass(0);

            mech.set_masc_crits(0);
            mech.set_masc_tonnage(0);

            //Then, we need to pick up the "bonus" motive system, if selected.
            boolean haswalkbonus = false, hasrunbonus = false, hasjumpbonus = false, haswalkbonus2 = false, hasjumpbonus2 = false;
            int thisrunningbonus = mech.getNum_running();
            int thiswalkingbonus = mech.getNum_walking();
            int thisjumpingbonus = mech.getNum_jumping();
            int thisjumpingbonus2 = mech.getNum_jumping();
            int thiswalkingbonus2 = mech.getNum_walking();
            //check for partial wings
            if (mech.special_physical_enhancement_id == 1147) {
                // The jump bonus is counted only when there are jump MP, but the 0.2 t and one
                // slot are set whenever enhancement 1147 is chosen.
                if (mech.getNum_jumping() > 0) {
                    hasjumpbonus = true;
                    thisjumpingbonus++;
                }
                mech.setPartialwing(true);
                mech.set_partialwing_crits(1);
                mech.set_partialwing_mass(0.2);
            } else {
                mech.setPartialwing(false);
                mech.set_partialwing_crits(0);
                mech.set_partialwing_mass(0);
            }
            // Enhancements 1140 and 812 also add one bracketed jump MP, but only with jump MP
            // above zero.
            if(mech.getNum_jumping() > 0 && (mech.special_physical_enhancement_id == 1140 || mech.special_physical_enhancement_id == 812))
                {
                    thisjumpingbonus++;
                    hasjumpbonus = true;
                }
            // Extension 1377 adds one walking MP and sets the second jump bracket to a fixed
            // value: 2 with partial wings, otherwise 1.
            if (mech.getMotive_system_extension_id() == 1377) {
                haswalkbonus = true;
                hasjumpbonus2 = true;
                thiswalkingbonus++;
                if (mech.isPartialwing()) thisjumpingbonus2 = 2;
                else thisjumpingbonus2 = 1;
            }
            // Extension 813 adds one walking MP above 1000 kg and two at 1000 kg or less. For
            // example, a 900 kg suit walking 2 shows "2 [4]".
            if (mech.getMotive_system_extension_id() == 813) {
                haswalkbonus = true;
                if(mech.getMass_in_kg() > 1000) thiswalkingbonus++;
                else thiswalkingbonus = thiswalkingbonus + 2;
            }
            // DWP subtracts 3 walking MP at 1000 kg or less and 2 above, and a result of exactly 0
            // is raised to 1. For example, walking 3 at 1000 kg shows "3 [1]", while walking 2
            // gives -1, which GetMechEditStatus reports as DWP movement.
            if(mech.isDWP()){
                haswalkbonus2 = true;
                if(mech.getMass_in_kg() <= 1000) thiswalkingbonus2 = thiswalkingbonus2 - 3;
                else thiswalkingbonus2 = thiswalkingbonus2 - 2;
                if(thiswalkingbonus2 == 0) thiswalkingbonus2 = 1;
            }
            if(haswalkbonus){
                thiswalking = thiswalking + " [" + Integer.toString(thiswalkingbonus) + "]";
            }
            if(haswalkbonus2){
                thiswalking = thiswalking + " [" + Integer.toString(thiswalkingbonus2) + "]";
            }
            if(hasjumpbonus) thisjumping = thisjumping + " [" + Integer.toString(thisjumpingbonus) + "]";
            if(hasjumpbonus2) thisjumping = thisjumping + " [" + Integer.toString(thisjumpingbonus2) + "]";
            mech.setHaswalkbonus(haswalkbonus);
            mech.setHasjumpbonus(hasjumpbonus);
            mech.setHasjumpbonus2(hasjumpbonus2);
            mech.setHaswalkbonus2(haswalkbonus2);
            mech.setHasrunbonus(hasrunbonus);
            mech.set_walking(thiswalking);
            mech.set_running(thisrunning);
            mech.set_jumping(thisjumping);
            mech.setWalkingbonus(thiswalkingbonus);
            mech.setWalkingbonus2(thiswalkingbonus2);
            mech.setJumpingbonus(thisjumpingbonus);
            mech.setJumpingbonus2(thisjumpingbonus2);
            mech.setRunningbonus(thisrunningbonus);

            //Then, calculate slots and tonnage for non-ground motive systems (jump jets, etc)
            mech.non_ground_motive_mass = 0;
            int thisnonground = 0;
            double thisnonmass = 0;
            if(mech.getNum_jumping() > 0 || mech.getMotive_system_extension_id() == 1377){
                //any jump type?
                if(mech.non_ground_motive_system_id == 608){
                    thisnonmass = mech.baclass.jump_jet_weight * mech.getNum_jumping();
                }
                if(mech.non_ground_motive_system_id == 1156){
                    thisnonmass = mech.baclass.vtol_weight * mech.getNum_jumping();
                }
                if(mech.non_ground_motive_system_id == 1155){
                    thisnonmass = mech.baclass.umu_weight * mech.getNum_jumping();
                }
                mech.non_ground_motive_mass = thisnonmass;
                if(mech.special_physical_enhancement_id == 1140 || mech.special_physical_enhancement_id == 812) {
                    thisnonmass = thisnonmass + 125;
                    thisnonground = thisnonground + 2;
                }
                if(mech.special_physical_enhancement_id == 1147) {
                    thisnonmass = thisnonmass + 200;
                    thisnonground++;
                }
                if(mech.motive_system_extension_id == 1377){
                    thisnonmass = thisnonmass + mech.baclass.jump_jet_weight * 2;
                }
                if(mech.motive_system_extension_id == 813) {
                    thisnonmass = thisnonmass + 250;
                    thisnonground = thisnonground + 3;
                }
            }
            mech.set_jumping_crits(thisnonground);
            mech.set_jumping_mass(thisnonmass * 0.001);
        }

        public void CalculateHeatSinks(){
            //reset heat sink and coolant pod values
            mech.set_heatsink_capacity(0);
            mech.set_heatsink_crits(0);
            mech.set_heatsink_location("N/A");
            mech.set_heatsink_mass(0);
            mech.set_heatsink_type("Single");

            mech.set_coolantpod(-1);
            mech.set_coolantpodcrits(0);
            mech.set_coolantpodlocation("");
            mech.set_coolantpodmass(0);
        }

        public void CalculateStructure(){
            //give it a default
            mech.set_gyrotype("Gyro:");
            mech.set_gyromass(0);
            mech.set_gyrocrits(0);
            mech.set_cockpits("Cockpit, Life Supt., Sensors:");
            mech.set_cockpitcrits(0);
            mech.set_cockpitmass(0);

            mech.set_armless_crits(0);
            mech.set_armless_mass(0);

            mech.set_legactuator_crits(0);

            mech.set_actuator_crits(0);

            // Quads have no manipulators, so both sides are reset to the id 0 entry with no slots
            // or mass. Otherwise each arm's slots are its manipulator plus 2 for an MEA, and the
            // mass is the sum of both manipulators plus 10 kg per MEA, in tons. For example,
            // manipulators of 30 and 0 kg with a left MEA give (30 + 0 + 10) × 0.001 = 0.04 t.
            if(mech.get_config().contains("Quad")){
                //no extra stuff needed. Too bad!
                mech.setBa_manipulator_crits(0);
                mech.setBa_manipulator_mass(0);
                mech.setBa_left_manipulator_id(0);
                mech.setBa_right_manipulator_id(0);
                mech.setBa_left_manipulator(mc.getManipulatorByMechtech_wpn_id(0));
                mech.setBa_right_manipulator(mc.getManipulatorByMechtech_wpn_id(0));
                mech.setBa_left_mea(false);
                mech.setBa_right_mea(false);
            }
            else{
                mech.setBa_left_manipulator_id(mech.getBa_left_manipulator().mechtech_wpn_id);
                mech.setBa_right_manipulator_id(mech.getBa_right_manipulator().mechtech_wpn_id);
                mech.setBa_structurecrits_la(mech.getBa_left_manipulator().crits + (mech.isBa_left_mea() ? 2 : 0));
                mech.setBa_structurecrits_ra(mech.getBa_right_manipulator().crits + (mech.isBa_right_mea() ? 2 : 0));
                mech.setBa_manipulator_mass((mech.getBa_left_manipulator().mass + mech.getBa_right_manipulator().mass
                        + (mech.isBa_left_mea() ? 10 : 0)
                        + (mech.isBa_right_mea() ? 10 : 0)
                ) * 0.001);
            }

            //enironmental sealing!
            mech.set_la_aes_crits(0);
            mech.set_la_aes_mass(0);
            mech.set_ra_aes_crits(0);
            mech.set_ra_aes_mass(0);
            mech.set_enviro_sealing_crits(0);
            mech.set_enviro_sealing_mass(0);

            if(mech.isQuad()){
                mech.set_actuators("N/A");
            }
            else {
                mech.set_actuators("L: " + mech.getBa_left_manipulator().code + "    R:" + mech.getBa_right_manipulator().code);
            }

        }

        public void CalculateArmor(){
            // First, we read the incoming armor type.
            BACommon.BAArmorType thisarmor = mc.getArmortypeByName(mech.get_armor_type().replace("(C)","").replace("(IS)","").trim());
            //Set the crits to a numeric standard, then, the tonnage as well.
            mech.set_armor_crits(thisarmor.slots);
                if( mech.getTechbase_armor() == 0)
                    mech.set_armor_tonnage(MechCommon.RoundToKiloUp(mech.get_armor_points() * 0.001 * thisarmor.weight_is));
                else
                    mech.set_armor_tonnage(MechCommon.RoundToKiloUp(mech.get_armor_points() * 0.001 * thisarmor.weight_clan));

            //armor multiplier is always one
            mech.set_armor_multi(1);
            //remaining is zero
            mech.setArmor_points_remaining(0);
            //available is the total
            mech.setArmor_points_available(mech.get_armor_points());
            //max armor tonnage mirrors the armor tonnage
            mech.set_maxarmor_tons(mech.get_armor_tonnage());


        }

        public void CalculateHandActuators(){
            String handresult = "";
            // Each side's short code is looked up again by manipulator name, and the names are
            // copied into the arm actuator fields.
            handresult = "L: " + mc.getManipulatorByName(mech.getBa_left_manipulator().name).code + "    R: " + mc.getManipulatorByName(mech.getBa_right_manipulator().name).code;
            mech.set_actuators(handresult);
            //now to set the hand actuators
            mech.setLeftarmactuators(mech.getBa_left_manipulator().name);
            mech.setRightarmactuators(mech.getBa_right_manipulator().name);
        }

        public void CalculateModularMounts(){
            // Instance wrapper over the static version for the design being edited.
            CalculateModularMounts(mech);
        }

        public static void CalculateModularMounts(MechDetail mech) {
            int thiscrits = 0;
            int thismass = 0;
            // Quads count only body mount 1; other configurations count all four mounts. Mount
            // masses are in kg and are converted to tons. In RefreshViews, CalculateWeapons runs
            // next and overwrites both totals with per-mount figures that include contents.
            if (mech.isQuad()) {
                thiscrits = mech.ba_ct_modularmount1.slots;
                thismass = mech.ba_ct_modularmount1.mass;
            } else {
                thiscrits = mech.ba_la_modularmount.slots + mech.ba_ra_modularmount.slots + mech.ba_ct_modularmount1.slots + mech.ba_ct_modularmount2.slots;
                thismass = mech.ba_la_modularmount.mass + mech.ba_ra_modularmount.mass + mech.ba_ct_modularmount1.mass + mech.ba_ct_modularmount2.mass;
            }
            mech.setBa_modularmountcrits(thiscrits);
            mech.setBa_modularmountmass(thismass * 0.001);
        }


        public String GetLocation(int thiswpnid) {
            // Returns the location of the last weapon with this id, or "-" when none has it.
            // GetAmmoLocation does the same with "" as its default.
            String thisresult = "-";
            for (MechWeapon thisweapon : mech.get_Mech_weapons()) {
                if (thiswpnid == thisweapon.get_mechtech_wpn_id()) {
                    thisresult = thisweapon.get_weaponloc();
                }
            }
            return thisresult;
        }

        public String GetAmmoLocation(int thiswpnid) {
            String thisresult = "";
            for (MechWeapon thisweapon : mech.get_Mech_weapons()) {
                if (thiswpnid == thisweapon.get_mechtech_wpn_id()) {
                    thisresult = thisweapon.get_weaponammo_loc();
                }
            }
            return thisresult;
        }

    public void CalculateWeapons() {
        // Rebuilds the design's item list and its weapon totals. Weapon entries are checked
        // against mounts and placement rules, and entries that fail are dropped. Component rows
        // (mounts, manipulators, MEAs, motive systems) are then recreated from the design's
        // fields. Per-location AM and AP counts set the slot limits, and per-location weapon slots
        // are summed at the end.
        double weight = 0;
        MechWeapon _specialwpn = null;

        List<MechWeapon> weapons = new ArrayList<>();
        HashMap<String, Double> modularMountsMass = new HashMap<>();
        HashMap<String, Integer> modularMountsIds = new HashMap<>();
        HashMap<String, Integer> modularMountsCrits = new HashMap<>();
        HashMap<String, BACommon.BAModularMount> modularMounts = new HashMap<>();
        // These flags are derived again from the item list on every run.
        mech.setDMP(false);
        mech.setDWP(false);
        mech.setBa_hasmagneticclamps(false);

        //Add mount mass
        if (mech.getBa_la_modularmount_id() > 0){
            modularMounts.put("LA(M)", mech.getBa_la_modularmount());
            modularMountsIds.put("LA(M)", mech.getBa_la_modularmount_id());
            modularMountsCrits.put("LA(M)", 0);
            modularMountsMass.put("LA(M)", 0.0);
        }
        if (mech.getBa_ra_modularmount_id() > 0){
            modularMounts.put("RA(M)", mech.getBa_ra_modularmount());
            modularMountsIds.put("RA(M)", mech.getBa_ra_modularmount_id());
            modularMountsCrits.put("RA(M)", 0);
            modularMountsMass.put("RA(M)", 0.0);
        }
        if (mech.getBa_ct_modularmount_id1() > 0){
            modularMounts.put("CT(M)", mech.getBa_ct_modularmount1());
            modularMountsIds.put("CT(M)", mech.getBa_ct_modularmount_id1());
            modularMountsCrits.put("CT(M)", 0);
            modularMountsMass.put("CT(M)", 0.0);
        }
        if (mech.getBa_ct_modularmount_id2() > 0){
            modularMounts.put("CT(M2)", mech.getBa_ct_modularmount2());
            modularMountsIds.put("CT(M2)", mech.getBa_ct_modularmount_id2());
            modularMountsCrits.put("CT(M2)", 0);
            modularMountsMass.put("CT(M2)", 0.0);
        }
        int weaponcrits_am_ct = 0;
        int weaponcrits_am_ra = 0;
        int weaponcrits_am_la = 0;
        int weaponcrits_ap_ra = 0;
        int weaponcrits_ap_la = 0;
        int weaponcrits_ap_ct = 0;
        int totalcrits = 0;

        for(MechWeapon w : mech.get_Mech_weapons()){

            // Only entries that IsNonWeapon rejects are carried into the rebuilt list; all others
            // are left out here, and the component rows below are created again from the design's
            // own fields.
            if (!mc.IsNonWeapon(w.get_mechtech_wpn_id())){
                int crits =  w.get_weaponcrits();
                double wMass = w.get_weaponmass();
                boolean is_turret = false;
                // A weapon keeps a mount location only if that mount exists, is not a "None"
                // mount, and its AP flag matches whether the weapon is AP equipment. Otherwise the
                // mount marker is removed and the weapon moves to the bare arm or body.
                if(w.get_weaponloc().contains("(M")){
                    //Weapons on a matching mount count toward the mount; otherwise the mount marker is dropped from the location
                    if(modularMounts.get(w.get_weaponloc()) != null){
                        boolean apEquipment = Arrays.asList(BACommon.AP_EQUIPMENT_IDS).contains(w.getMechtech_eq_id());
                        if ((modularMounts.get(w.get_weaponloc()).ap != apEquipment)
                                || (modularMounts.get(w.get_weaponloc()).name.contains("None"))) {

                            w.set_weaponloc(w.get_weaponloc().replace("(M)","").replace("(M2)",""));
                        } else {

                            // Weapons in a mount add to that mount's totals. In a turret mount
                            // their slots are left out of the overall count, because the turret
                            // row supplies its own slots. In a squad mount the weapon's own slots
                            // and mass become zero, and getModularMount charges the mount from the
                            // collected mass instead.
                            modularMountsMass.put(w.get_weaponloc(), modularMountsMass.get(w.get_weaponloc()) + w.get_weaponmass());
                            modularMountsCrits.put(w.get_weaponloc(), modularMountsCrits.get(w.get_weaponloc()) + w.get_weaponcrits());
                            is_turret = Arrays.asList(BACommon.TURRET_MOUNTS).contains(modularMountsIds.get(w.get_weaponloc()));
                            if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(modularMountsIds.get(w.get_weaponloc()))) {
                                w.remark = "1 trooper/squad";
                                crits = 0;
                                wMass = 0;
                            }
                        }
                    } else{
                        w.set_weaponloc(w.get_weaponloc().replace("(M)","").replace("(M2)",""));
                    }
                }

                if(w.get_weaponloc().contains("LA")){
                    w.get_weaponcrits();
                }
                if(w.get_weaponloc().contains("RA")){
                    w.get_weaponcrits();
                }
                if(w.get_weaponloc().contains("LA")){
                    w.get_weaponcrits();
                }
                if(w.get_weaponloc().contains("CT")){
                    w.get_weaponcrits();
                }

                // AP weapons count per location by weapon count and carry no mass of their own.
                if(AP_WPN.contains(w.get_mechtech_wpn_id())){
                    if(w.get_weaponloc().contains("LA")){
                        weaponcrits_ap_la += w.get_weaponcnt();
                    }
                    if(w.get_weaponloc().contains("RA")){
                        weaponcrits_ap_ra += w.get_weaponcnt();
                    }
                    if(w.get_weaponloc().contains("CT")){
                        weaponcrits_ap_ct += w.get_weaponcnt();
                    }
                    w._weaponmass = 0;
                }
                // AM weapons are counted the same way, by weapon count for each location.
                if(AM_WPN.contains(w.get_mechtech_wpn_id())){
                    if(w.get_weaponloc().contains("LA")){
                        weaponcrits_am_la += w.get_weaponcnt();
                    }
                    if(w.get_weaponloc().contains("RA")){
                        weaponcrits_am_ra += w.get_weaponcnt();
                    }
                    if(w.get_weaponloc().contains("CT")){
                        weaponcrits_am_ct += w.get_weaponcnt();
                    }
                }
                if(w.get_mechtech_wpn_id() == 819 || w.get_mechtech_wpn_id() == 627){
                    mech.setBa_hasmagneticclamps(true);
                }
                boolean skip = false;
                // Items 637 and 1138 are kept only with non-ground system 608 or 1156 and at least
                // one jump MP; CheckWeaponValidity reports the same cases as errors.
                if(w.get_mechtech_wpn_id() == 637 || w.get_mechtech_wpn_id() == 1138){
                    skip = true;
                    if(mech.getNon_ground_motive_system_id() == 608 || mech.getNon_ground_motive_system_id() == 1156){
                        skip = false;
                    }
                   if(mech.getNum_jumping() < 1){
                       skip = true;
                   }
                }

                // An AP weapon placed directly on an arm is kept only if that arm's manipulator id
                // is 616, and one placed directly on the body is always dropped. Mount locations
                // such as "LA(M)" are not affected, because the test is for an exact match.
                if(AP_WPN.contains(w.get_mechtech_wpn_id())){
                    if(w.get_weaponloc().equals("LA") && mech.getBa_left_manipulator().mechtech_wpn_id != 616){
                        skip = true;
                    }
                    if(w.get_weaponloc().equals("RA") && mech.getBa_right_manipulator().mechtech_wpn_id != 616){
                        skip = true;
                    }
                    if(w.get_weaponloc().equals("CT")){
                        skip = true;
                    }
                }
                // Item 624 is set aside; once used tonnage is known, it takes the remaining free
                // tons as its mass.
                if(w.get_mechtech_wpn_id() == 624){
                    skip = true;
                    _specialwpn = w;
                }
                // A skipped entry is removed from the design, not merely left out of the totals.
                if (!skip){
                    if(!is_turret)
                        totalcrits += crits;
                    weight += wMass;
                    weapons.add(w);
                }

                // dmp and dwp column
                if(w.getAux4() == 1) {
                    // dmp
                    if(MISSILE_WPN.contains(w.get_mechtech_wpn_id())) {
                        mech.setDMP(true);
                    }
                    else {
                        mech.setDWP(true);
                    }
                }
            }
        }

        //Add modularmounts
        int modularcrits = 0;
        double modularmass = 0;
        boolean bSpecialModularMount = false;
        // Mount rows are built after the weapon loop, so each mount sees its final contents.
        // Mounts 1143 and 1091 also count as AP capability further down.
        for(String key : modularMountsMass.keySet()){
            MechWeapon w = getModularMount(key, modularMounts.get(key), modularMountsIds.get(key), modularMountsCrits.get(key), modularMountsMass.get(key));
            modularcrits += w.get_weaponcrits();
            modularmass += w.get_weaponmass();
            if(w.get_mechtech_wpn_id() == 1143 || w.get_mechtech_wpn_id() == 1091){
                bSpecialModularMount = true;
            }
            if(w != null)
                weapons.add(w);

        }
        mech.setBa_modularmountcrits(modularcrits);
        mech.setBa_modularmountmass(modularmass);

        //Add manipulators
        if (mech.getBa_left_manipulator_id() > 0){
            BACommon.BAComponent comp = mech.getBa_left_manipulator();
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1, comp.name ,"LA",0,0, comp.crits, comp.mass*0.001,"N/A", comp.mechtech_wpn_id,"","","N","", true, 0, "0", Double.toString(comp.cost),"0","",0,"","",0,0,0f,183, false);
            weapons.add(w);
        }
        if (mech.getBa_right_manipulator_id() > 0){
            BACommon.BAComponent comp = mech.getBa_right_manipulator();
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1, comp.name ,"RA",0,0, comp.crits, comp.mass*0.001,"N/A", comp.mechtech_wpn_id,"","","N","", true, 0, "0", Double.toString(comp.cost),"0","",0,"","",0,0,0f,183, false);
            weapons.add(w);
        }

        //Add MEA
        if (mech.isBa_left_mea()){
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1, "Modular Equipment Adaptor" ,"LA",0,0,2, 0.01,"N/A", 1157,"","","N","", true, 0, "0", "10000","0","",0,"","",0,0,0f,183, false);
            weapons.add(w);
        }
        if (mech.isBa_right_mea()){
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1, "Modular Equipment Adaptor" ,"RA",0,0,2, 0.01,"N/A", 1157,"","","N","", true, 0, "0", "10000","0","",0,"","",0,0,0f,183, false);
            weapons.add(w);
        }

        //Add non-ground motive system and physical enhancement
        if(mech.getNum_jumping() > 0 && mech.getNon_ground_motive_system_id() > 0){
            BACommon.BAComponent comp = mech.getNon_ground_motive_system();
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1,comp.name , "CT",0,0,comp.crits,mech.non_ground_motive_mass*0.001,"N/A", mech.getNon_ground_motive_system_id(),"","","N","", true, 0, "0", Double.toString(comp.cost),"0","",0,"","",0,0,0f,73, false);
            weapons.add(w);
            if(mech.getSpecial_physical_enhancement_id() > 0 && mech.getNon_ground_motive_system_id() == 608){
                BACommon.BAComponent comp2 = mech.getSpecial_physical_enhancement();
                MechWeapon w2 = new MechWeapon(-99,mech.get_id(),1,comp2.name , "CT",0,0,comp2.crits,comp2.mass*0.001,"N/A", mech.getSpecial_physical_enhancement_id(),"","","N","", true, 0, "0", Double.toString(comp2.cost),"0","",0,"","",0,0,0f,73, false);
                weapons.add(w2);
            }
        }

        //Add motive system extension
        if(mech.getMotive_system_extension_id() > 0){
            BACommon.BAComponent comp = mech.getMotive_system_extension();
            double mass = MechCommon.RoundToKiloUp(comp.mass * 0.001);
            if(mech.getMotive_system_extension_id() == 1377){
                mass = MechCommon.RoundToKiloUp(mech.baclass.jump_jet_weight * 2 * 0.001);
            }
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1,comp.name , "CT",0,0,comp.crits,mass,"N/A", mech.getMotive_system_extension_id(),"","","N","", true, 0, "0", Double.toString(comp.cost),"0","",0,"","",0,0,0f,242, false);
            weapons.add(w);
        }

        // The counts feed getEnabledWeaponSlots below and the limit checks in GetMechEditStatus.
        mech.setBa_weapons_la_am(weaponcrits_am_la);
        mech.setBa_weapons_la_ap(weaponcrits_ap_la);
        mech.setBa_weapons_ra_am(weaponcrits_am_ra);
        mech.setBa_weapons_ra_ap(weaponcrits_ap_ra);
        mech.setBa_weapons_ct_am(weaponcrits_am_ct);
        mech.setBa_weapons_ct_ap(weaponcrits_ap_ct);

        int total_ap_wpn = weaponcrits_ap_ra + weaponcrits_ap_la + weaponcrits_ap_ct;
        boolean has_ap = false;

        // The suit counts as AP-capable if either manipulator is id 616, if a special mount is
        // present, or if any AP weapon is kept.
        if(mech.getBa_left_manipulator().mechtech_wpn_id == 616 || mech.getBa_right_manipulator().mechtech_wpn_id == 616 || bSpecialModularMount || total_ap_wpn > 0){
            has_ap = true;
        }
        mech.setBa_ap(has_ap);

        mech.set_Mech_weapons(weapons);
        mech.setWeaponcrits(totalcrits);
        mech.setWeapontons(weight);

        // Used tons are computed with item 624 left out, then it takes all free tons. For example,
        // 0.12 t free gives it 0.12 t, adds that to weapon tons and sets free tons to 0.
        if(_specialwpn != null){
            mech.BACalculateUsedTons();
            _specialwpn._weaponmass = mech.freetons;
            weapons.add(_specialwpn);
            mech.setWeapontons(mech.getWeapontons() + mech.freetons);
            mech.freetons = 0;
        }

        // Each slot list holds, in order: AM slots left, AP slots left, AM maximum and AP maximum.
        // Quads only have body slots; other configurations also have two arms, which pass true as
        // the arm argument.
        if(mech.isQuad()){
            List<Integer> slots3 = mc.getEnabledWeaponSlots(mech.getBa_weapons_ct_ap(), mech.getBa_weapons_ct_am(), false, mech.isQuad());
            mech.setBa_weapon_ct_am_left(slots3.get(0));
            mech.setBa_weapon_ct_ap_left(slots3.get(1));
            mech.setBa_weapon_ct_am_max(slots3.get(2));
            mech.setBa_weapon_ct_ap_max(slots3.get(3));
        } else {
            //Enable / disable slots
            List<Integer> slots = mc.getEnabledWeaponSlots(mech.getBa_weapons_la_ap(), mech.getBa_weapons_la_am(), true, mech.isQuad());
            List<Integer> slots2 = mc.getEnabledWeaponSlots(mech.getBa_weapons_ra_ap(), mech.getBa_weapons_ra_am(), true, mech.isQuad());
            List<Integer> slots3 = mc.getEnabledWeaponSlots(mech.getBa_weapons_ct_ap(), mech.getBa_weapons_ct_am(), false, mech.isQuad());
            mech.setBa_weapon_la_am_left(slots.get(0));
            mech.setBa_weapon_la_ap_left(slots.get(1));
            mech.setBa_weapon_la_am_max(slots.get(2));
            mech.setBa_weapon_la_ap_max(slots.get(3));

            mech.setBa_weapon_ra_am_left(slots2.get(0));
            mech.setBa_weapon_ra_ap_left(slots2.get(1));
            mech.setBa_weapon_ra_am_max(slots2.get(2));
            mech.setBa_weapon_ra_ap_max(slots2.get(3));

            mech.setBa_weapon_ct_am_left(slots3.get(0));
            mech.setBa_weapon_ct_ap_left(slots3.get(1));
            mech.setBa_weapon_ct_am_max(slots3.get(2));
            mech.setBa_weapon_ct_ap_max(slots3.get(3));
        }

        //recalculating weapon crits per location
        mech.setBa_weaponcrits_ct(0);
        mech.setBa_weaponcrits_la(0);
        mech.setBa_weaponcrits_ra(0);
        for(MechWeapon w : weapons){
            if (!mc.IsNonWeapon(w.get_mechtech_wpn_id())) {
                switch (w.get_weaponloc().replace("(M)", "").replace("(M2)", "")){
                    case "LA":
                        mech.setBa_weaponcrits_la(mech.getBa_weaponcrits_la() + w.get_weaponcrits());
                        break;
                    case "RA":
                        mech.setBa_weaponcrits_ra(mech.getBa_weaponcrits_ra() + w.get_weaponcrits());
                        break;
                    case "CT":
                        mech.setBa_weaponcrits_ct(mech.getBa_weaponcrits_ct() + w.get_weaponcrits());
                        break;
                }
            }
        }

    }

    public MechWeapon getModularMount(String location, BACommon.BAModularMount mount, int mountId, int slots, double mass){
        // Builds the row for one mount. By default it takes the catalog slots, mass (kg converted
        // to tons) and cost, and its slots field is 0. A squad mount's mass is the collected
        // contents mass × 0.5 for IS internals (tech base 0) or × 0.4 otherwise, rounded up, with
        // the contents' slots.
        String name = "";
        int capacity = 0;
        int crits = mount.slots;
        double weight = mount.mass*0.001;
        double cost = mount.cost;
        if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(mountId)) {
            weight = MechCommon.RoundToKiloUp(mass * (mech.techbase_internal == 0 ? 0.5 : 0.4));
            crits = slots;
        }
        // A turret's capacity is at least the slots placed in it, and a larger need is written
        // back to the design. The turret weighs 0.03 + 0.01 × capacity tons, costs 2500 per slot
        // and takes one slot; mounts 1094 and 1146 add 0.02 t, 2500 and one more slot. For
        // example, capacity 2 gives 0.05 t, cost 5000 and the suffix " (2slots)".
        if (Arrays.asList(BACommon.TURRET_MOUNTS).contains(mountId)) {
            // "CT(M2)" does not contain "(M)", so the second body mount takes capacity from the
            // slots and then from its own stored value.
            if (location.contains("(M)")){
                capacity = mech.getBa_ct_modularmount1_capacity();
                if (capacity < slots) {
                    capacity = slots;
                    mech.setBa_ct_modularmount1_capacity(capacity);
                }
            } else {
                capacity = slots;
            }
            if (location.contains("(M2)")){
                capacity = mech.getBa_ct_modularmount2_capacity();
                if (capacity < slots) {
                    capacity = slots;
                    mech.setBa_ct_modularmount2_capacity(capacity);
                }
            }
            name += " (" + Integer.toString(capacity) + "slot" + (capacity > 1 ? "s" : "") + ")";
            crits = 1;
            weight = 0.03 + 0.01 * capacity;
            cost = capacity * 2500;
            if (mountId == 1094 || mountId == 1146) {
                weight += 0.02;
                cost += 2500;
                crits++;
            }
            weight = MechCommon.RoundToKiloUp(weight);
            slots = capacity;
        } else {
            slots = 0;
        }

        return new MechWeapon(-99,mech.get_id(),1, mount.name + name,location,0,0,crits, weight,"N/A", mount.mechtech_wpn_id,"","","N","", true, 0, "0", Double.toString(cost),"0","",0,"","",slots,0,0f,189, false);
    }

    public void RefreshViews() {

        // Timings are reset, then factors are computed, the battletech page is optionally pulled
        // in, and the fixed chain of Calculate* steps runs. BV, the page repaint and the summaries
        // follow only when loadcomplete is set.
        Long start = System.currentTimeMillis();
        Long zero = 0L;
        ts_changespinners = zero;
        ts_battletechwriteback = zero;
        ts_changemovement = zero;
        ts_setcontrolvisibility = zero;
        ts_calculateinternalstats = zero;
        ts_calculateenginestats = zero;
        ts_calculatemovement = zero;
        ts_calculateheatsinks = zero;
        ts_calculatearmor = zero;
        ts_calculatestructure = zero;
        ts_calculatetarcomp = zero;
        ts_calculateweapons = zero;
        ts_calculatefactors1 = zero;
        ts_calculatefactors2 = zero;
        ts_calculateusedtons = zero;
        ts_criticalrefreshdetail = zero;
        ts_criticalcheckdroptargets = zero;
        ts_battletechchangearmormass = zero;
        ts_battletechrefreshdetail = zero;
        ts_printsummaries = zero;
        ts_recalcbv = zero;
        ts_ascard = zero;
        ts_all = zero;

        // user_ttl 99 enables verbose logging
        if (user_ttl == 99)
            MFCommon.writeLog("MFBAEditor.RefreshViews", "Full refresh started");

        Long refreshstart = System.currentTimeMillis();

        // A first factor pass gives the Calculate* steps current base values.
        mech.BACalculateFactors();
        ts_calculatefactors1 = System.currentTimeMillis() - start;

        Long stepstart = System.currentTimeMillis();
        if (user_ttl == 99)
            MFCommon.writeLog("MFBAEditor.RefreshViews", "Factors Calculated");

        // loadcomplete is cleared while refreshing so that fragment callbacks do not re-enter
        if (loadcomplete == true) {
            loadcomplete = false;
            BAEditorBattletechFragment btfragment = this.battletechfragment;
            if (btfragment != null) {
                btfragment.ChangeSpinners();
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "battletechfragment Spinner changed");
                ts_changespinners = System.currentTimeMillis() - stepstart;

                stepstart = System.currentTimeMillis();
                this.battletechfragment.WriteBack();
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "battletechfragment writeback ok");
                ts_battletechwriteback = System.currentTimeMillis() - stepstart;

                stepstart = System.currentTimeMillis();
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "battletechfragment changemovement ok");
                ts_changemovement = System.currentTimeMillis() - stepstart;

                stepstart = System.currentTimeMillis();
            }
            loadcomplete = true;
        }

        this.battletechfragment.SetControlVisibility();
        ts_setcontrolvisibility = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        // Step order matters: CalculateMovement sets the non-ground mass that CalculateWeapons
        // uses, and CalculateWeapons overwrites the mount totals set by CalculateModularMounts.
        CalculateInternalStats();
        ts_calculateinternalstats = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateEngineStats();
        ts_calculateenginestats = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateMovement();
        ts_calculatemovement = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateHeatSinks();
        ts_calculateheatsinks = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateStructure();
        ts_calculatestructure = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateArmor();
        ts_calculatearmor = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateModularMounts();
        ts_calculatetarcomp = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateWeapons();
        ts_calculateweapons = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        // Factors and used tonnage are computed again after the item list has been rebuilt.
        mech.BACalculateFactors();
        ts_calculatefactors2 = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        mech.BACalculateUsedTons();
        ts_calculateusedtons = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        if (user_ttl == 99)
            MFCommon.writeLog("MFBAEditor.RefreshViews", "all stats and factors calculated");

        // loadcomplete is cleared during the repaint so fragment listeners fired by it do not
        // start another full refresh. It is set back after the summaries, before the AS card is
        // drawn.
        if (loadcomplete == true) {
            loadcomplete = false;

            if (this.battletechfragment != null) {
                ReCalcBV(false);
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "bv calculation done");
                ts_recalcbv = System.currentTimeMillis() - stepstart;
                stepstart = System.currentTimeMillis();
            }

            if (this.battletechfragment != null) {
                ts_battletechchangearmormass = System.currentTimeMillis() - stepstart;
                this.battletechfragment.RefreshDetail(true, true);
                ts_battletechrefreshdetail = System.currentTimeMillis() - stepstart;
                stepstart = System.currentTimeMillis();
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "battletechfragment refreshdetail");
            }

            detailfragment.PrintSummaries();
            this.battletechfragment.PrintSummaries();
            ts_printsummaries = System.currentTimeMillis() - stepstart;

            loadcomplete = true;
            if (user_ttl == 99)
                MFCommon.writeLog("MFBAEditor.RefreshViews", "Summaries printed");

            if (detailfragment != null) {
                Long ascardstart = System.currentTimeMillis();
                detailfragment.RefreshASCard();
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "AS Card refreshed");
                ts_ascard = System.currentTimeMillis() - ascardstart;
            }
        }

        ts_all = System.currentTimeMillis() - refreshstart;
    }

    public void ReCalcBV(boolean force) {
        // Does nothing unless BV is kept current or the caller forces it. BV2 is written to three
        // fields and BV1 to three, plus the C3 variant, and each breakdown text is rebuilt from
        // scratch, with a rule between the two BV parts.
        if (recalcbvonthefly == true || force == true) {

            bvcalctxt = "";

            MechCommon.BVResult result1 = mc.calcBV2(db, mech);
            mech.set_bv2(result1.bv);
            mech.set_bv2_hm(result1.bv);
            mech.set_bv2_mf(result1.bv);

            // Fill BV breakdown text
            bvcalctxt += result1.txt;
            bvcalctxt += "<br/><hr/><br/>";

            MechCommon.BVResult result2 = mc.calcBV1(db, mech);
            mech.set_bv(result2.bv);
            mech.set_bv1_w_c3(result2.bv_c3);
            mech.set_bv1_hm(result2.bv);
            mech.set_bv1_mf(result2.bv);

            // Fill BV breakdown text
            bvcalctxt += result2.txt;

            costcalctxt = "";
            MechCommon.CostResult costresult = mc.CalculateCost(db, mech, this);
            mech.set_cost(costresult.cost);

            // Fill Cost breakdown text
            costcalctxt += costresult.txt;

        }
    }

    public boolean isEventBlocked(){
        // Event handlers wait until both editor fragments exist and have built their root views;
        // the list fragment is not checked.
        if (detailfragment == null || battletechfragment == null || detailfragment.myrootview == null || battletechfragment.myrootview == null)
            return true;
        return false;
    }

    //--------------------------------------------------------------------
    // Battletech fragment events
    //--------------------------------------------------------------------

    public void OnTechChange(int intech_level_id, boolean techchange) {

        // A tech change resets the motive extension, the non-ground system and the physical
        // enhancement to their id 0 entries. After loading, a real tech change also deletes all
        // weapons before the spinners are rebuilt.
        if (isEventBlocked())
            return;

        SaveData();

        mech.setMotive_system_extension_id(0);
        mech.setMotive_system_extension(mc.getMotiveExtensionByMechtech_wpn_id(0));
        mech.non_ground_motive_system_id = 0;
        mech.non_ground_motive_system = mc.getJumpjettypeByMechtech_wpn_id(0);
        mech.setSpecial_physical_enhancement_id(0);
        mech.setSpecial_physical_enhancement(mc.getSpecial_physical_enhancementByMechtech_wpn_id(0));

        if (loadcomplete == true) {

            if (techchange == true) DeleteAllWeapons();

            // change spinners
            battletechfragment.ChangeSpinners();

            RefreshViews();
        }
    }

    public void OnWeightClassChange(String oldWeightClass, int index) {

        if (isEventBlocked())
            return;

        // The class named by oldWeightClass becomes the design's class, and the mass and tech era
        // start at that class's maximum weight and start date. The overview page is updated before
        // SaveData, the details page after it.
        mech.setBaclass(mc.getBAWeightClass(oldWeightClass));

        mech.setMass_in_kg(mech.getBaclass().weightmax);
        mech.setTech_era(mech.baclass.startdate);

        detailfragment.WeightClassChange();

        SaveData();

        battletechfragment.WeightClassChange();

        RefreshViews();
    }

    public void OnConfigChange(String oldConfig, int index) {

        if (isEventBlocked())
            return;

        // The current config is captured before SaveData writes the new one, so ChangeConfig
        // receives the previous config. Leaving a quad resets the non-ground system, and after
        // loading any config change deletes all weapons.
        String oldconfig = mech.get_config();

        SaveData();

        if(oldConfig.toLowerCase().contains("quad")){
            mech.non_ground_motive_system_id = 0;
            mech.non_ground_motive_system = mc.getJumpjettypeByMechtech_wpn_id(0);
        }

        if (loadcomplete == true) DeleteAllWeapons();
        RefreshViews();

        detailfragment.ConfigChange();

        battletechfragment.ChangeConfig(oldconfig);
    }

    public void OnRulesChange(int index) {

        if (isEventBlocked())
            return;

        // Weapons are deleted only when the rules level drops, for example from 4 to 3; raising it
        // keeps them.
        int oldlawslevel = mech.getRuleslevel();

        SaveData();

        // Delete weapons when the rules level was lowered
        if (mech.getRuleslevel() < oldlawslevel) {
            if (loadcomplete == true) DeleteAllWeapons();
        }

        RefreshViews();

    }

    public void OnMassChange(int index) {

        if (isEventBlocked())
            return;

        // Plain handlers like this one only write back and recalculate; RefreshViews derives
        // everything else.
        SaveData();

        RefreshViews();
    }

    public void OnWalkingChange(int index) {

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnJumpingChange(int index) {

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();

    }

    public void OnJumpJetTypeChange(String oldJJTypeName) {
        if (isEventBlocked())
            return;
        // The jump type named by the argument is set as the design's non-ground system before
        // SaveData, then the details page updates its controls.
        BACommon.BAComponent old_jjtype = mc.getJumpjettypeByName(oldJJTypeName);
        mech.non_ground_motive_system_id = old_jjtype.mechtech_wpn_id;
        mech.setNon_ground_motive_system(old_jjtype);

        SaveData();

        battletechfragment.JumpJetTypeChange();

        RefreshViews();
    }

    public void OnMovementComponentChange(){

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnQuadveeMotiveChange(){

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnEngineChange(String enginetype) {

        if (isEventBlocked())
            return;

        SaveData();

        // Engine and heat values are also computed here, before the full refresh, which computes
        // them again.
        CalculateEngineStats();
        CalculateHeatSinks();

        RefreshViews();
    }

    public void OnEngineComponentChange() {

        if (isEventBlocked())
            return;

        SaveData();

        // Configurations whose name contains "Land" cannot keep partial wings or UMU; each is
        // switched off with a warning.
        if(mech.isPartialwing() && mech.get_config().contains("Land")) {
            mech.setPartialwing(false);
            MFCommon.ShowDialog("Partial Wings are prohibited on LAMs", "Warning", this);
        }

        if(mech.isUmu() && mech.get_config().contains("Land")) {
            mech.setUmu(false);
            MFCommon.ShowDialog("UMU System is prohibited on LAMs", "Warning", this);
        }

        RefreshViews();
    }

    public void OnComponentChange() {

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnHeatSinkTypeChange(String oldHSType){
        if (isEventBlocked())
            return;
        // The type is compared before and after SaveData; if it changed, the stored heat sink
        // locations are cleared.
        String old_heatsink_type = mech.get_heatsink_type();
        SaveData();

        // reset the heat sink locations when the type has changed
        if (!mech.get_heatsink_type().equals(old_heatsink_type))
            mech.set_heatsink_location("");

        RefreshViews();
    }

    public void OnHeatComponentChange(boolean oldheatcheck) {

        if (isEventBlocked())
            return;

        int old_heatsink_capacity = mech.get_heatsink_capacity();
        int old_builtinheatsinks = mech.getBuiltinheatsinks();

        SaveData();

        mech.set_coolantpodlocation("");
        // Fewer non built-in heat sinks than before
        if (mech.get_heatsink_capacity() - mech.getBuiltinheatsinks() < old_heatsink_capacity - old_builtinheatsinks) {
            mech.set_heatsink_location("N/A");
        }

        RefreshViews();

    }

    public void OnInternalTypeChange(String oldIntType){

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnCockpitTypeChanged(String oldCockpitType){

        if (isEventBlocked())
            return;

        SaveData();

        // "Industr" configurations without an "FC" cockpit lose every missile fire-control type
        // and the targeting computer.
        if (mech.get_config().contains("Industr") && !mech.get_cockpits().contains("FC")){
            mech.setLrmfcstype("None");
            mech.setMrmfcstype("None");
            mech.setSrmfcstype("None");
            mech.setMmlfcstype("None");
            mech.setTarcomp(false);
        }

        RefreshViews();
    }

    public void OnGyroTypeChanged(String oldGyroType){

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnMeaChange() {

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnManipulatorChange(String oldManiName, String str) {

        if (isEventBlocked())
            return;

        oldManiName.contains("Cargo");

        SaveData();

        // str names the side that changed. If either side's manipulator must be mounted in pairs,
        // the other side is set to the changed side's manipulator. For example, picking a paired
        // item on LA copies it to RA, and replacing a paired pair from LA overwrites RA with the
        // new choice.
        if (
                (str.equals("LA") && mech.getBa_left_manipulator().mount_in_pairs) ||
                        (str.equals("LA") && mech.getBa_right_manipulator().mount_in_pairs)
        ) {
            mech.setBa_right_manipulator(mech.getBa_left_manipulator());
            mech.setBa_right_manipulator_id(mech.getBa_left_manipulator_id());
        }

        if (
                (str.equals("RA") && mech.getBa_right_manipulator().mount_in_pairs) ||
                        (str.equals("RA") && mech.getBa_left_manipulator().mount_in_pairs)
        ) {
            mech.setBa_left_manipulator(mech.getBa_right_manipulator());
            mech.setBa_left_manipulator_id(mech.getBa_right_manipulator_id());
        }

        CalculateHandActuators();


        RefreshViews();
    }

    public void OnArmorTypeChange(String oldArmorType) {
        if (isEventBlocked())
            return;
        SaveData();
        battletechfragment.ArmorTypeChange();
        RefreshViews();
    }

    public void OnModularMountChange(String mountname, String location) {

        if (isEventBlocked())
            return;

        // The capacity selector is updated for the chosen mount, and all four mounts are recorded
        // before SaveData so they can be restored.
        battletechfragment.setMountCapacitySelector(mountname, location);

        BACommon.BAModularMount old_leftmount = mech.getBa_la_modularmount();
        BACommon.BAModularMount old_rightmount = mech.getBa_ra_modularmount();
        BACommon.BAModularMount old_ctmount1 = mech.getBa_ct_modularmount1();
        BACommon.BAModularMount old_ctmount2 = mech.getBa_ct_modularmount2();

        SaveData();

        int squadmountcount = 0;
        if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(mech.getBa_la_modularmount_id())) squadmountcount++;
        if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(mech.getBa_ra_modularmount_id())) squadmountcount++;
        if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(mech.getBa_ct_modularmount_id1())) squadmountcount++;
        if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(mech.getBa_ct_modularmount_id2())) squadmountcount++;

        // At most one squad mount is allowed. Choosing a second one restores all four previous
        // mounts, not just the changed one.
        if (squadmountcount > 1){
            mech.setBa_la_modularmount(old_leftmount);
            mech.setBa_ra_modularmount(old_rightmount);
            mech.setBa_ct_modularmount1(old_ctmount1);
            mech.setBa_ct_modularmount2(old_ctmount2);
            mech.setBa_la_modularmount_id(old_leftmount.mechtech_wpn_id);
            mech.setBa_ra_modularmount_id(old_rightmount.mechtech_wpn_id);
            mech.setBa_ct_modularmount_id1(old_ctmount1.mechtech_wpn_id);
            mech.setBa_ct_modularmount_id2(old_ctmount2.mechtech_wpn_id);
            MFCommon.ShowDialog("Only one Squad Weapon Mount enabled","warning",this);
        }

        battletechfragment.ModularMountChange();

        RefreshViews();
    }

    public void OnArmorPointsChange(){

        if (isEventBlocked())
            return;

        SaveData();
        RefreshViews();
    }

    public void OnNullSigChange(){
        if (isEventBlocked())
            return;

        SaveData();

        // NullSig incompatibilities:
        // Void Sig
        // TC
        // C3
        // Stealth Armor

        boolean nullsig_ok = true;
        // c3 systems prevent
        for(MechWeapon aweapon :mech.get_Mech_weapons()){
            if (Arrays.asList(MechCommon.C3).contains(aweapon.get_mechtech_wpn_id())) nullsig_ok = false;
        }
        if(mech.getTarcomp())nullsig_ok = false;

        if(mech.isVoidsignaturedevice()) nullsig_ok = false;

        if (mc.getArmortype(mech.get_armor_type()) == 2 /*"Stealth"*/) nullsig_ok = false;

        if (nullsig_ok == false && mech.isNullsignaturedevice())
            MFCommon.ShowDialog("Null Signature System cannot be mounted with " +
                    "Targeting Computer,Void Signature System,C3 Systems or Stealth Armor.","Warning",this);

        // "Land" configurations always lose it. Otherwise it stays only if compatible and
        // requested, with 7 slots and no mass.
        if (mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Null Signature System cannot be mounted on LAMs.","Warning",this);
            mech.setNullsignaturedevice(false);
            mech.set_nullsignaturedevice_crits(0);
            mech.set_nullsignaturedevice_mass(0.0);
        } else
        if(nullsig_ok && mech.isNullsignaturedevice()){
            mech.setNullsignaturedevice(true);
            mech.set_nullsignaturedevice_crits(7);
            mech.set_nullsignaturedevice_mass(0.0);
        }else{
            mech.setNullsignaturedevice(false);
            mech.set_nullsignaturedevice_crits(0);
            mech.set_nullsignaturedevice_mass(0.0);
        }

        removecomparmor = true;

        RefreshViews();

    }

    public void OnLPSChange(){

        if (isEventBlocked())
            return;

        SaveData();

        // Void Sig incompatible
        // Stealth Armor incompatible
        boolean lps_ok = true;
        // LPS conflicts with a void signature system and with stealth armor type (code 2). When
        // kept it takes 6 slots and no mass, and "Land" configurations always lose it.
        if (mech.isVoidsignaturedevice()) lps_ok = false;
        if (mc.getArmortype(mech.get_armor_type()) == 2 /*"Stealth"*/) lps_ok = false;

        if (lps_ok == false && mech.isLPS())
            MFCommon.ShowDialog("Chameloen LPS cannot be mounted with" +
                    "Void Signature System or Stealth Armor.","Warning",this);

        if (mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Chameleon LPS cannot be mounted on LAMs.","Warning",this);
            mech.setLPS(false);
            mech.set_LPS_crits(0);
            mech.set_LPS_mass(0.0);
        } else
        if(lps_ok && mech.isLPS()){
            mech.setLPS(true);
            mech.set_LPS_crits(6);
            mech.set_LPS_mass(0.0);
        }else{
            mech.setLPS(false);
            mech.set_LPS_crits(0);
            mech.set_LPS_mass(0.0);
        }

        removecomparmor = true;

        RefreshViews();

    }

    public void OnVoidSigChange(){

        if (isEventBlocked())
            return;

        SaveData();

        // VoidSig incompatibilities:
        // Null Sig
        // Chameleon LPS
        // TC
        // C3
        // Stealth Armor

        boolean voidsig_ok = true;
        // c3 systems prevent
        for(MechWeapon aweapon :mech.get_Mech_weapons()){
            if (Arrays.asList(MechCommon.C3).contains(aweapon.get_mechtech_wpn_id())) voidsig_ok = false;
        }
        if(mech.getTarcomp())voidsig_ok = false;

        if(mech.isLPS()) voidsig_ok = false;

        if(mech.isNullsignaturedevice()) voidsig_ok = false;

        if (mc.getArmortype(mech.get_armor_type()) == 2 /*"Stealth"*/) voidsig_ok = false;

        if (voidsig_ok == false && mech.isVoidsignaturedevice())
            MFCommon.ShowDialog("Null Signature System cannot be mounted with " +
                    "Targeting Computer,Void Signature System,C3 Systems,Chameleon LPS or Stealth Armor.","Warning",this);

        if (mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Void Signature System cannot be mounted on LAMs.","Warning",this);
            mech.setVoidsignaturedevice(false);
            mech.set_voidsignaturedevice_crits(0);
            mech.set_voidsignaturedevice_mass(0.0);
        } else
        if(voidsig_ok && mech.isVoidsignaturedevice()){
            mech.setVoidsignaturedevice(true);
            mech.set_voidsignaturedevice_crits(7);
            mech.set_voidsignaturedevice_mass(0.0);
        }else{
            mech.setVoidsignaturedevice(false);
            mech.set_voidsignaturedevice_crits(0);
            mech.set_voidsignaturedevice_mass(0.0);
        }

        removecomparmor = true;

        RefreshViews();

    }

    public void OnTarcompChange() {
        if (isEventBlocked()) return;
        SaveData();

        boolean tarcomp=true;

        // The targeting computer stays only without void or null signature, and for "Industr"
        // configurations only with an "FC" cockpit.
        if (mech.isVoidsignaturedevice()) tarcomp=false;
        if (mech.isNullsignaturedevice()) tarcomp=false;

        if ((! tarcomp) && (mech.getTarcomp())) {
            MFCommon.ShowDialog("Targeting Computer is not enabled for units with Void Signature System or Null Signature System", "Warning", this);
        }

        if ((mech.get_config().contains("Industr")) && (! mech.get_cockpits().contains("FC"))) {
            MFCommon.ShowDialog("Targeting Computer cannon be mounted in Industrimechs without Advanced Fire Control", "Warning", this);
            mech.setTarcomp(false);
        }
        else {
            if ((tarcomp) && (mech.getTarcomp())) {
                mech.setTarcomp(true);
            }
            else mech.setTarcomp(false);
        }


        RefreshViews();
    }

    public void OnBlueShieldChange() {
        if (isEventBlocked()) return;
        SaveData();

        // "Land" configurations lose it; when kept it takes 7 slots and 3 tons.
        if (mech.get_config().contains("Land")) {
            mech.setBlueshield(false);
            MFCommon.ShowDialog("Blue Shield System cannot be mounted on LAMs.", "Warning", this);
        }


        if (mech.isBlueshield()) {
            mech.set_blueshield_crits(7);
            mech.set_blueshield_mass(3);
        }
        else {
            mech.set_blueshield_crits(0);
            mech.set_blueshield_mass(0);
        }


        removecomparmor = true;

        RefreshViews();
    }

    public void OnCaseChange() {
        if (isEventBlocked()) return;
        SaveData();

        RefreshViews();
    }


    public void OnTurretChange() {
        if (isEventBlocked()) return;
        SaveData();

        // A head turret requires a cockpit name containing "Torso". A quad with a side turret sets
        // turret_quad, and if both sides are chosen both are cleared.
        if ((! mech.get_cockpits().contains("Torso")) && (mech.isTurret_head())) {
            MFCommon.ShowDialog("Head Turret is available only with Torso Mounted Cockpit", "Warning", this);
            mech.setTurret_head(false);
        }

        if ((mech.get_config().contains("Quad")) && ((mech.isTurret_lt()) || (mech.isTurret_rt()))) {
            mech.setTurret_quad(true);

            if ((mech.isTurret_lt()) && (mech.isTurret_rt())) {
                MFCommon.ShowDialog("Only one Quad Turret is enabled", "Warning", this);
                mech.setTurret_rt(false);
                mech.setTurret_lt(false);
            }
        }
        else {
            mech.setTurret_quad(false);
        }

        // Move weapons off turrets that are no longer available
        for (int a=0;a< mech.get_Mech_weapons().size();a++) {
            if  (((!mech.isTurret_lt()) && (mech.get_Mech_weapons().get(a).get_weaponloc().contains("LT(T"))) ||
                 ((!mech.isTurret_rt()) && (mech.get_Mech_weapons().get(a).get_weaponloc().contains("RT(T"))) ||
                 ((!mech.isTurret_head()) && (mech.get_Mech_weapons().get(a).get_weaponloc().contains("HD(T")))) {
                mech.get_Mech_weapons().get(a).set_weaponloc(mech.get_Mech_weapons().get(a).get_weaponloc().replace("(T)",""));
            }
        }

        removecomparmor = true;

        RefreshViews();
    }



    public void OnPhysicalWeaponChange(String selectedItem) {
        if (isEventBlocked()) return;
        SaveData();

        // Each arm's physical weapon takes slots, mass and damage from GetStats for the design's
        // mass and config; "None" clears that arm. The totals are the sum of both arms.
        if (!mech.getLeftarmphysical().contains("None")) {
            MechCommon.MechStat stat = BACommon.GetStats(DatabaseHandler.getWeaponById(mech.getLeftarmphysical_wpnid()),mech.get_mass(),mech.get_config(),mech.isFractionalaccounting());
            mech.set_la_phys_crits(stat.crit);
            mech.set_la_phys_mass(stat.mass);
            mech.set_la_phys_damage(stat.damage );
        }
        else {
            mech.set_la_phys_crits(0);
            mech.set_la_phys_mass(0);
            mech.set_la_phys_damage("");
        }

        if (!mech.getRightarmphysical().contains("None")) {
            MechCommon.MechStat stat = BACommon.GetStats(DatabaseHandler.getWeaponById(mech.getRightarmphysical_wpnid()),mech.get_mass(),mech.get_config(),mech.isFractionalaccounting());
            mech.set_ra_phys_crits(stat.crit);
            mech.set_ra_phys_mass(stat.mass);
            mech.set_ra_phys_damage(stat.damage );
        }
        else {
            mech.set_ra_phys_crits(0);
            mech.set_ra_phys_mass(0);
            mech.set_ra_phys_damage("");
        }

        mech.set_physical_crits(mech.get_la_phys_crits()+mech.get_ra_phys_crits());
        mech.set_physical_mass(mech.get_la_phys_mass()+mech.get_ra_phys_mass());

        CalculateHandActuators();

        RefreshViews();
    }


    public void OnFCSChange() {
        if (isEventBlocked()) return;

        // The four FCS types are captured before SaveData, so SwapWeaponsToArtemis converts only
        // the families whose type changed.
        String lrm_fcs_old = mech.getLrmfcstype();
        String mml_fcs_old = mech.getMmlfcstype();
        String srm_fcs_old = mech.getSrmfcstype();
        String mrm_fcs_old = mech.getMrmfcstype();


        SaveData();

        boolean addfcs=true;
        // "Industr" configurations without an "FC" cockpit cannot take missile FCS: every FCS type
        // is reset to "None", the targeting computer is removed, and no weapon is swapped.
        if (mech.get_config().contains("Industr")) {
            if (!mech.get_cockpits().contains("FC")) {
                if ((!mech.getLrmfcstype().contains("None")) || (!mech.getMrmfcstype().contains("None")) || (!mech.getSrmfcstype().contains("None")) || (!mech.getMmlfcstype().contains("None"))) {
                    addfcs = false;

                    MFCommon.ShowDialog("Advanced Missile FC cannon be mounted onto Industrimechs without Advanced Fire Control", "Warning", this);
                    mech.setLrmfcstype("None");mech.setSrmfcstype("None");mech.setMrmfcstype("None");mech.setMmlfcstype("None");mech.setTarcomp(false);
                }
            }
        }


        if (addfcs) {
            SwapWeaponsToArtemis(lrm_fcs_old, mml_fcs_old, srm_fcs_old, mrm_fcs_old);
        }

        RefreshViews();
    }


    public void OnAvailabilityRatingChange() {
        if (isEventBlocked()) return;
        SaveData();

        RefreshViews();
    }

    public void SaveData() {
        // Called at the start of nearly every handler: both fragments write their controls into
        // the design and factors are recomputed, so the following steps see the current values.
        if (isEventBlocked()) return;
        ResetStats();
        detailfragment.WriteBack();
        battletechfragment.WriteBack();

        mech.BACalculateFactors();
    }

    public void CalculateWeaponStats() {
        // Sums slots and tons of the entries IsNonWeapon rejects, without any mount or placement
        // handling.
        int weaponcrits=0;
        double weapontons=0;

        for (MechWeapon wpn: mech.get_Mech_weapons()) {
            if (!mc.IsNonWeapon(wpn.get_mechtech_wpn_id())) {
                weaponcrits += wpn.get_weaponcrits();
                weapontons += wpn.get_weaponmass();
            }
        }

        mech.setWeaponcrits(weaponcrits);
        mech.setWeapontons(weapontons);
    }


    public void AddWeapon(int location_id, String location, Mechtech_wpn wpn, int ammo_count, int replace_weapon_id,String pre_dwpcrits, boolean addtodwp) {
        // location_id multiplies the per-unit mass, slots and ammo. For tech base 2, the name gets
        // " (IS)" or " (C)" from the catalog's usedby.
        SaveData();

        String aux="";
        if (mech.getTechbase()==2) {
            if (wpn._usedby==0) aux=" (IS)";
            if (wpn._usedby==1) aux=" (C)";
        }

        MechCommon.MechStat stamech = BACommon.GetStats(wpn, mech.get_mass(),mech.get_config(),true);

        double totalmass = 0;
        // Ammo mass is shots × kg per shot, converted to tons and rounded up; for example, 6 shots
        // at 10 kg give 0.06 t before the weapon mass is added.
        if (ammo_count>0) totalmass = MechCommon.RoundToKiloUp(((double) ammo_count) * (stamech.ammo_kg_per_shot*0.001)  );
        totalmass += (stamech.mass*location_id);

        int totalcrit = stamech.crit_ba*location_id;

        // AP equipment takes no slots.
        if (Arrays.asList(BACommon.AP_EQUIPMENT_IDS).contains(wpn.get_mechtech_eq_id())) totalcrit=0;

        // Handle missile FCS differently
        if (Arrays.asList(BACommon.MISSILE_EQUIPMENT_IDS).contains(wpn.get_mechtech_eq_id())) {
            totalcrit += (int) (Math.ceil(ammo_count/4.0));
            if (addtodwp) totalmass += 0.01;
        }
        else {
            // Other weapons add location_id × the catalog ammo value, rounded down, to the ammo
            // count. In a DWP the mass becomes 75 % rounded up by RoundTo5KiloUp, the weapon takes
            // one slot, and the DWP flag is set.
            ammo_count += (int) Math.floor(location_id*wpn.get_ammo());

            if (addtodwp) {
                totalmass = MechCommon.RoundTo5KiloUp(totalmass*0.75);
                mech.setDWP(true);
                totalcrit = 1;
            }
        }

        // Item 624 starts with no mass; CalculateWeapons later gives it the free tons.
        if (wpn.get_id()==624) totalmass = 0;


        MechWeapon weapon = new MechWeapon(-99, mech.get_id(), location_id, wpn.get_wpn_hmpname(), location, 0, ammo_count, totalcrit, totalmass, "", wpn.get_id(), wpn.get_rangetxt(), wpn.get_tohit(), wpn.get_tc(), wpn.get_damage(), false, (int) Math.floor(wpn.get_ammo()), wpn.get_heat(), wpn._eq_cost, wpn._ammo_cost,"",0,"","",0,(addtodwp) ? 1 : 0,0,wpn.get_mechtech_eq_id(),wpn._weapontype,wpn._explode_with_damage,wpn._on_roll_two,wpn.aux3,wpn.aux4,wpn.aux1,false);

        if (aux.length()>0) weapon._weaponname+=aux;

        // -1 original ID means new weapon
        if (replace_weapon_id == -1) {
            mech.get_Mech_weapons().add(weapon);
        }
        // Replace operation
        else {
            mech.get_Mech_weapons().set(replace_weapon_id, weapon);
        }

        // RefreshViews runs CalculateWeapons again as part of its chain.
        CalculateWeapons();

        RefreshViews();

    }

    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn wpn, String fcs) {

        // Finds the catalog version of wpn with the requested FCS. The name is normalized (except
        // for MML), old FCS suffixes are removed, and the suffix for fcs is added. For mixed tech
        // (2), a "(C" or "(IS" tag in the name picks the catalog side.
        String lookup = wpn.get_wpn_hmpname();

        int usedby = mech.getTechbase_internal();

        if (mech.getTechbase()==2) {
            if (lookup.contains("(C")) usedby = 1;
            if (lookup.contains("(IS")) usedby = 0;
        }

        if (! lookup.contains("MML")) {
            lookup = MechCommon.NormalizeWeaponName(lookup);
        }

        String sufix="";

        lookup = lookup.replace("w/ Artemis IV","").replace("w/ Artemis V","").replace("w/ Apollo","");
        lookup = lookup.replace("w/Apollo","");
        lookup = lookup.replace("+Art.IV","").replace("+Art.V","");
        lookup = lookup.trim();

        double addmass = 0;
        int addcrit = 0;

        // Artemis IV and Apollo add 1 t and one slot, Artemis V adds 1.5 t and two slots. A "None"
        // type adds no suffix and looks up the plain weapon.
        if (fcs.contains("Artemis IV")) {
            sufix=" w/ Artemis IV";
            addmass = 1; addcrit = 1;
        }

        if (fcs.contains("Artemis V")) {
            sufix=" w/ Artemis V";
            addmass = 1.5; addcrit = 2;
        }

        if (fcs.contains("Apollo")) {
            sufix=" w/Apollo";
            addmass = 1; addcrit = 1;
        }

        Mechtech_wpn ret = DatabaseHandler.getWeaponByName(lookup+sufix,usedby);
        // A catalog hit takes wpn's own mass and slots plus the FCS extra, for example "1.5" and
        // "2" with Artemis V give "3.0" and "4". A parse failure leaves the catalog values.
        if (ret != null) {
            try {
                ret.set_mass(Double.toString(Double.parseDouble(wpn.get_mass().replace(",",".").trim()) + addmass));
                ret.set_crit(Integer.toString(Integer.parseInt(wpn.get_crit()) + addcrit));
            }
            catch(Exception ex) {
            }
        }
        else {
            // Without a catalog entry, wpn itself is renamed and given the extra mass and slots,
            // so the caller's object is changed and returned. Unparsable values count as 0.
            wpn.set_wpn_name(lookup+sufix);
            wpn.set_wpn_shortname(lookup+sufix);
            wpn.set_wpn_hmpname(lookup+sufix);

            double mass = 0;
            int crit = 0;
            try {
                double parsedmass = Double.parseDouble(wpn.get_mass().replace(",","."));
                crit = Integer.parseInt(wpn.get_crit());
                mass = parsedmass;
            }
            catch(Exception ex) {
            }

            wpn.set_mass(Double.toString(mass + addmass));
            wpn.set_crit(Integer.toString(crit + addcrit));

            ret = wpn;
        }

        return ret;
    }


    public void DeleteWeapon(int position) {
        // Deletes by list position; RefreshViews runs CalculateWeapons again.
        mech.get_Mech_weapons().remove(position);
        CalculateWeapons();

        RefreshViews();
    }

    public void DeleteAllWeapons() {
        // After clearing, the refresh recreates the component rows from the design's fields.
        mech.get_Mech_weapons().clear();

        RefreshViews();
    }


    /**
     * Result of GetMechEditStatus: message is "OK" or the slash-joined problem titles, and
     * errcodes holds one short code per problem.
     */
    class ErrorObject {
        final String message;
        final List<String> errcodes;

        public ErrorObject(String msg,List<String> codes) {
            message = msg;
            errcodes = codes;
        }
    }

    /**
     * Supplies the three pages and keeps the activity's fragment fields pointing at the fragments
     * it returns, so activity calls reach the pages on screen.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {
        final FragmentManager fm;
        final FragmentActivity fa;


        public SectionsPagerAdapter(FragmentActivity fagm) {
            super(fagm);
            this.fa = fagm;
            fm = getSupportFragmentManager();
        }

        public void ActivateDetailPages() {
            // Sets the page count to 3, the value onCreate already uses.
            pagecnt = 3;
        }


        @Override
        public Fragment createFragment(int position) {
            // When a field is already set, the fragment is looked up by tag, and a new one is
            // created if none is found.
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    if (browsefragment == null) {
                        browsefragment = new BAEditorBrowseFragment();
                    } else {
                        browsefragment = (BAEditorBrowseFragment) fm.findFragmentByTag("mechbrowse");
                        if (browsefragment == null) browsefragment = new BAEditorBrowseFragment();
                    }
                    return browsefragment;
                case 1:
                    if (detailfragment == null) {
                        detailfragment = new BAEditorFragment();
                    } else {
                        detailfragment = (BAEditorFragment) fm.findFragmentByTag("BAEditordetail");
                        if (detailfragment == null) detailfragment = new BAEditorFragment();
                    }
                    return detailfragment;

                case 2:
                    if (battletechfragment == null) {
                        battletechfragment = new BAEditorBattletechFragment();
                    } else {
                        battletechfragment = (BAEditorBattletechFragment) fm.findFragmentByTag("BAEditorbattletech");
                        if (battletechfragment == null) battletechfragment = new BAEditorBattletechFragment();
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
         * Titles for pages 0 to 2; any other position gives null.
         */
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY BATTLE ARMORS";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
            }
            return null;
        }
    }

    public ErrorObject GetMechEditStatus() {
        // Checks the design against every construction rule. Each failure adds an HTML description
        // to editstatus, a " / Title" part to ret and a code to userr. If nothing fails the
        // message is "OK", which SaveMech and PrintSummaries compare against.
        String ret="";
        editstatus=new ArrayList();
        List<String> userr= new ArrayList();

        // Negative free tons or slots mean overuse; the shortfall is shown as kg (× 1000) or as a
        // slot count.
        if (mech.getFreetons()<0) {
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight. Equipment needs "+dc.format((Math.abs(mech.getFreetons())*1000))+" kgs more.");
            ret += " / Overweight"; userr.add("overweight");
        }
        if (mech.getFreecrits()<0) {
            editstatus.add("<i>Not enough slots</i><br/>Not enough free space left. " +  Integer.toString(Math.abs(mech.getFreecrits())) + " slots missing");
            ret += " / Not enough slots"; userr.add("crits");
        }

        // A negative AM slots-left value means more AM weapons than that location allows.
        if (mech.getBa_weapon_ct_am_left()<0) {
            editstatus.add("<i>Body AM Weapon limit exceeded</i><br/>Not enought free slots left in Body for AM weapons. " +  Integer.toString(Math.abs(mech.getBa_weapon_ct_am_left())) + " slots missing");
            ret += " / Weapon count exceed limit"; userr.add("hardlimit");
        }
        if (mech.getBa_weapon_la_am_left()<0) {
            editstatus.add("<i>Left Arm AM Weapon limit exceeded</i><br/>Not enought free slots left in left arm for AM weapons. " +  Integer.toString(Math.abs(mech.getBa_weapon_la_am_left())) + " slots missing");
            ret += " / Weapon count exceed limit"; userr.add("hardlimit");
        }
        if (mech.getBa_weapon_ra_am_left()<0) {
            editstatus.add("<i>Right Arm AM Weapon limit exceeded</i><br/>Not enought free slots right in right arm for AM weapons. " +  Integer.toString(Math.abs(mech.getBa_weapon_ra_am_left())) + " slots missing");
            ret += " / Weapon count exceed limit"; userr.add("hardlimit");
        }


        // Weapon slots per location are compared with the location maximum.
        if (mech.getBa_weaponcrits_ct() > mech.getBa_maxcrits_ct()) {
            editstatus.add("<i>Body weapon slot limit exceeded</i><br/>Not enought free weapon slots in body. Go to different armor class or lower weapon slot count.");
            ret += " / Not enough weapon slots"; userr.add("slotlimit");
        }

        if (mech.getBa_weaponcrits_la() > mech.getBa_maxcrits_la()) {
            editstatus.add("<i>Left arm weapon slot limit exceeded</i><br/>Not enought free weapon slots in left arm. Go to different armor class or lower weapon slot count.");
            ret += " / Not enough weapon slots"; userr.add("slotlimit");
        }

        if (mech.getBa_weaponcrits_ra() > mech.getBa_maxcrits_ra()) {
            editstatus.add("<i>Right arm weapon slot limit exceeded</i><br/>Not enought free weapon slots in right arm. Go to different armor class or lower weapon slot count.");
            ret += " / Not enough weapon slots"; userr.add("slotlimit");
        }


        // Introduction after 2800 requires availability "X" for the first era, and after 3050 for
        // the second. For example, 2900 with "D" for the first era fails.
        if ((mech.getTech_era()>2800) && (! mech.getBa_suggested_rating().avail_rating1.equals("X"))) {
            editstatus.add("<i>Age of War/Star League availability is invalid</i><br/>Introduction date is later than 2800 but era availability is not set to X");
            ret += " / Availaibility problem"; userr.add("availability");
        }
        if ((mech.getTech_era()>3050) && (! mech.getBa_suggested_rating().avail_rating2.equals("X"))) {
            editstatus.add("<i>Succession War availability is invalid</i><br/>Introduction date is later than 3050 but era availability is not set to X");
            ret += " / Availaibility problem"; userr.add("availability");
        }

        // Only the first letters are compared. For example, tech level "C" is below class rating
        // "D" and fails.
        if ((mech.ba_suggested_rating.tech_level.charAt(0)  < mech.baclass.techrating.charAt(0))) {
            editstatus.add("<i>Tech Rating is invalid</i><br/>Tech Level should be at least "+mech.baclass.techrating+" for this weight category");
            ret += " / Tech level problem"; userr.add("tech_level");
        }

        // Extension 813 cannot be combined with armor names containing "Stealth" or "Mimetic".
        if ((mech.getMotive_system_extension_id()==813) && (mech.get_armor_type().contains("Stealth") || (mech.get_armor_type().contains("Mimetic")))) {
            editstatus.add("<i>Armor type conflict</i><br/>Battlesuits equipped with Myomer Boosters may not mount Stealth or Mimetic Armor");
            ret += " / Design conflict"; userr.add("armor_type");
        }

        // A negative DWP walking value is flagged; CalculateMovement raises only an exact 0 to 1.
        if ( (mech.isDWP()) && (mech.getWalkingbonus2()<0)) {
            editstatus.add("<i>Detachable Weapon Pack movement loss</i><br/>Detachable Weapon Pack reduced walking MP below zero (when DWP mounted)");
            ret += " / DWP movement"; userr.add("movement");
        }


        // Weapon counts are summed per exact location string, and every weapon is validated. A
        // validation failure contributes its text without the leading "error:".
        HashMap<String,Integer> loc_sums = new HashMap<String,Integer>();

        for (MechWeapon wpn: mech.get_Mech_weapons()) {
            if (! mc.IsNonWeapon(wpn.get_mechtech_wpn_id())) {
                int newsum = wpn.get_weaponcnt();
                if (loc_sums.get(wpn.get_weaponloc()) != null)
                    newsum += loc_sums.get(wpn.get_weaponloc());

                loc_sums.put(wpn.get_weaponloc(), newsum);

                String check = CheckWeaponValidity(wpn.get_mechtech_wpn_id(), wpn.get_weaponname().replace("(D)","").replace("(C)","").replace("(IS)",""), wpn.get_weaponloc(), wpn.getMechtech_eq_id(), 0);

                if (check.contains("error")) {
                    editstatus.add("<i>" + wpn.get_weaponname() + " on " + wpn.get_weaponloc() + "</i><br/>" + check.substring(6));
                    ret += " / Weapon conflict";
                    userr.add("weapon");
                }
            }
        }

        // Arm mounts and standard body mounts may hold one weapon by count; for example, a mount
        // whose weapons total 2 fails. Mounts whose name contains "turret" are exempt.
        if ((loc_sums.get("LA(M)")!=null) && (loc_sums.get("LA(M)")>1)) {
            editstatus.add("<i>Left Arm Weapon Mount has more than 1 weapon</i><br/>Remove weapons from Left Weapon Mount.");
            ret += " / Weapon mount conflict";
            userr.add("mount");
        }

        if ((loc_sums.get("RA(M)")!=null) && (loc_sums.get("RA(M)") > 1)) {
            editstatus.add("<i>Right Arm Weapon Mount has more than 1 weapon</i><br/>Remove weapons from Right Weapon Mount.");
            ret += " / Weapon mount conflict";
            userr.add("mount");
        }

        if ((loc_sums.get("CT(M)") != null)) {

            if ( (!mech.getBa_ct_modularmount1().name.toLowerCase().contains("turret")) && (loc_sums.get("CT(M)") > 1)) {
                editstatus.add("<i>Body Standard Weapon Mount (mount1) has more than 1 weapon</i><br/>Remove weapons from Body Weapon Mount.");
                ret += " / Weapon mount conflict";
                userr.add("mount");
            }
        }

        if ((loc_sums.get("CT(M2)") != null)) {

            if ( (!mech.getBa_ct_modularmount1().name.toLowerCase().contains("turret")) && (loc_sums.get("CT(M2)") > 1)) {
                editstatus.add("<i>Body Standard Weapon Mount (mount2) has more than 1 weapon</i><br/>Remove weapons from Body Weapon Mount.");
                ret += " / Weapon mount conflict";
                userr.add("mount");
            }
        }





        if (ret.length()>0) ret = ret.substring(2);
        else ret = "OK";



        return new ErrorObject(ret,userr);
    }


    /**
     * Checks that the given date is not earlier than the start date of the battle armor class.
     * Unparsable or non-positive dates are accepted.
     * @param damage the date as text
     * @return true if the date is acceptable
     */
    public boolean CheckAvailability(String damage) {

        boolean ret = false;

        // Unparsable text counts as 0 and is accepted. Otherwise the date must not be before the
        // class start date: with a start of 3050, "3040" fails and "3050" passes.
        int date = 0;
        try {
            date = Integer.parseInt(damage);
        }
        catch(Exception e) {
        }

        if (date <= 0) ret = true;
        else {
            if (date < mech.baclass.startdate) {
                ret=false;
            }
            else ret=true;
        }


        return ret;
    }

	/**
	 *	Changes every applicable missile weapon to the FCS type currently set on the mech.
	 */
	public void SwapWeaponsToArtemis(String lrmFCSport, String mmlFCSport, String srmFCSport, String mrmFCSport)
	{
		// weapLoopCnt follows the for-each position so ReplaceWeapon can address the same entry.
		// ReplaceWeapon changes the entry in place, which keeps the list length and the loop
		// valid.
		int weapLoopCnt = 0;
		for(MechWeapon wpn : this.mech.get_Mech_weapons())
		{
			// LRM and SRM families (including torpedo names) are swapped only if they are not in
			// NON_ARTEMIS_MISSILES and that family's FCS changed. MML and MRM only need their
			// family's FCS to have changed.
			if(((wpn.get_weaponname().contains("LRM") || wpn.get_weaponname().contains("LR Torpedo") || wpn.get_weaponname().contains("LRT"))
					&& !MFCommon.stringContainsItemFromList(wpn.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES))
					&& !lrmFCSport.equals(this.mech.getLrmfcstype()))
			{
				ReplaceWeapon(this.mech.getLrmfcstype(), weapLoopCnt);
			}
			if(((wpn.get_weaponname().contains("SRM") || wpn.get_weaponname().contains("SR Torpedo") || wpn.get_weaponname().contains("SRT"))
					&& !MFCommon.stringContainsItemFromList(wpn.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES))
					&& !srmFCSport.equals(this.mech.getSrmfcstype()))
			{
				ReplaceWeapon(this.mech.getSrmfcstype(), weapLoopCnt);
			}
			if(wpn.get_weaponname().contains("MML") && !mmlFCSport.equals(this.mech.getMmlfcstype()))
			{
				ReplaceWeapon(this.mech.getMmlfcstype(), weapLoopCnt);
			}
			if(wpn.get_weaponname().contains("MRM") && !mrmFCSport.equals(this.mech.getMrmfcstype()))
			{
				ReplaceWeapon(this.mech.getMrmfcstype(), weapLoopCnt);
			}
			weapLoopCnt++;
		}
		// The critical sheet is rebuilt because names, slots and mass of swapped weapons changed.
		this.mech.GenerateCriticalSheet();
	}

	/**
	 *	Returns base weapon ID from weapon w/ Artemis IV, Artemis V or Apollo.
	 */
	public int GetNormalWeapon(MechWeapon wpn)
	{
		int normalWpnId = wpn._mechtech_wpn_id;

		String FCSport = "None";
		// The later checks win, so a name containing both markers ends up as "Apollo".
		if(wpn.get_weaponname().contains("Artemis IV"))
		{
			FCSport = "Artemis IV";
		}
		if(wpn.get_weaponname().contains("Artemis V"))
		{
			FCSport = "Artemis V";
		}
		if(wpn.get_weaponname().contains("Apollo"))
		{
			FCSport = "Apollo";
		}

		if(!FCSport.contains("None"))
		{
			String origWpnName = wpn.get_weaponname();

			int tb = this.mech.getTechbase_internal();
			// For mixed tech, a "(C" or "(IS" tag in the name picks the catalog side; otherwise
			// the internal tech base is used.
			if(this.mech.getTechbase() == 2)
			{
				if(origWpnName.contains("(C"))
				{
					tb = 1;
				}
				if(origWpnName.contains("(IS"))
				{
					tb = 0;
				}
			}

			origWpnName = MechCommon.NormalizeWeaponName(origWpnName).replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/Apollo", "").replace("w/ Apollo", "").trim();

			Mechtech_wpn originalweap = DatabaseHandler.getWeaponByName(origWpnName, ((this.mech.getTechbase() != 2) ? this.mech.getTechbase_internal() : tb));

			// If no base weapon is found, the original id is returned.
			if(originalweap != null)
			{
				normalWpnId = originalweap.get_id();
			}
		}

		return normalWpnId;
	}

	/**
	 *	Changes missile weapon to missile weapon w/ Artemis IV, Artemis V or Apollo, or to missile weapon w/o FCS.
	 *	Gets as parameters the desired FCS and position of weapon in mech.get_Mech_weapons().
	 */
	public void ReplaceWeapon(String FCSport, int wpnIdx)
	{
		// origWeapon is the same object as get(wpnIdx), so reads of it after the renames below see
		// the updated entry.
		MechWeapon origWeapon = mech.get_Mech_weapons().get(wpnIdx);

		String origFCS = "None";
		if(origWeapon.get_weaponname().contains("Artemis IV"))
		{
			origFCS = "Artemis IV";
		}
		if(origWeapon.get_weaponname().contains("Artemis V"))
		{
			origFCS = "Artemis V";
		}
		if(origWeapon.get_weaponname().contains("Apollo"))
		{
			origFCS = "Apollo";
		}

		/* original num of ammo tons needed for full roundup of partial ammo */
		double fullrundamm = 0.0;
		// The ammo mass equals shots divided by shots per ton. A catalog hit below replaces it
		// with ceil(shots ÷ new shots per ton); for example, 10 shots at 4 per ton give 3.
		if(origWeapon.get_weaponammo() > 0)
		{
			fullrundamm = (double) origWeapon.get_weaponammo() / (double) origWeapon.get_baseammo();
		}

		String origWpnName = origWeapon.get_weaponname();

		int tb = mech.getTechbase_internal();
		if(mech.getTechbase() == 2)
		{
			if(origWpnName.contains("(C"))
			{
				tb = 1;
			}
			if(origWpnName.contains("(IS"))
			{
				tb = 0;
			}
		}

		origWpnName = MechCommon.NormalizeWeaponName(origWpnName);
		origWpnName = origWpnName.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "").replace("w/Apollo", "").trim();

		String FCSadd = "";
		if(FCSport.contains("Artemis IV"))
		{
			FCSadd = " w/ Artemis IV";
		}
		if(FCSport.contains("Artemis V"))
		{
			FCSadd = " w/ Artemis V";
		}
		if(FCSport.contains("Apollo"))
		{
			FCSadd = " w/Apollo";
		}

		// For mixed tech the tech tag is added back to the new name.
		String pwr = "";
		if(mech.getTechbase() == 2)
		{
			if(tb == 1)
			{
				pwr = " (C)";
			}
			else
			{
				pwr = " (IS)";
			}
		}

		// If a catalog entry with the FCS exists, the entry takes its name, id and ammo. Otherwise
		// the name is built by hand and the id and ammo come from the plain weapon.
		Mechtech_wpn fcsweap = DatabaseHandler.getWeaponByName(origWpnName + FCSadd, tb);
		if(fcsweap != null)
		{
			mech.get_Mech_weapons().get(wpnIdx).set_weaponname(fcsweap.get_wpn_hmpname() + pwr);
			mech.get_Mech_weapons().get(wpnIdx).set_mechtech_wpn_id(fcsweap.get_id());
			mech.get_Mech_weapons().get(wpnIdx).set_baseammo((int) Math.floor(fcsweap.get_ammo()));
			mech.get_Mech_weapons().get(wpnIdx).ReCalcStats();
			if(fcsweap.get_ammo() > 0)
			{
				fullrundamm = Math.ceil(origWeapon.get_weaponammo() / fcsweap.get_ammo());
			}
		}
		else
		{
			mech.get_Mech_weapons().get(wpnIdx).set_weaponname(origWpnName + FCSadd + pwr);
			fcsweap = DatabaseHandler.getWeaponByName(origWpnName, tb);
			if(fcsweap != null)
			{
				mech.get_Mech_weapons().get(wpnIdx).set_mechtech_wpn_id(fcsweap.get_id());
				mech.get_Mech_weapons().get(wpnIdx).set_baseammo((int) Math.floor(fcsweap.get_ammo()));
				mech.get_Mech_weapons().get(wpnIdx).ReCalcStats();
				if(fcsweap.get_ammo() > 0)
				{
					fullrundamm = Math.ceil(origWeapon.get_weaponammo() / fcsweap.get_ammo());
				}
			}
		}

		// The old FCS is removed from the totals per weapon count, per-unit base values are found
		// by division (integer for slots), and the new FCS is added. For example, 1 weapon at 3.0
		// t and 2 slots with Artemis IV and no ammo becomes 2.0 t and 1 slot, then 3.5 t and 3
		// slots with Artemis V.
		double newUnrolMas = origWeapon.get_weaponmass() - fullrundamm;
		int newUnrolCri = origWeapon.get_weaponcrits() - (int) Math.ceil(fullrundamm);

		if(origFCS.contains("Artemis IV"))
		{
			newUnrolMas = newUnrolMas - (1.0 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri - origWeapon.get_weaponcnt();
		}
		if(origFCS.contains("Artemis V"))
		{
			newUnrolMas = newUnrolMas - (1.5 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri - (2 * origWeapon.get_weaponcnt());
		}
		if(origFCS.contains("Apollo"))
		{
			newUnrolMas = newUnrolMas - (1.0 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri - origWeapon.get_weaponcnt();
		}

		double newBaseMas = newUnrolMas / (double) origWeapon.get_weaponcnt();
		int newBaseCri = newUnrolCri / origWeapon.get_weaponcnt();
		if(FCSport.contains("Artemis IV"))
		{
			newUnrolMas = newUnrolMas + (1.0 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri + origWeapon.get_weaponcnt();
			newBaseMas += 1.0;
			newBaseCri += 1;
		}
		if(FCSport.contains("Artemis V"))
		{
			newUnrolMas = newUnrolMas + (1.5 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri + (2 * origWeapon.get_weaponcnt());
			newBaseMas += 1.5;
			newBaseCri += 2;
		}
		if(FCSport.contains("Apollo"))
		{
			newUnrolMas = newUnrolMas + (1.0 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri + origWeapon.get_weaponcnt();
			newBaseMas += 1.0;
			newBaseCri += 1;
		}

		newUnrolMas = newUnrolMas + fullrundamm;

		mech.get_Mech_weapons().get(wpnIdx).set_weaponmass(newUnrolMas);
		// Ammo tons are added back to mass, and the same amount is added to the slot total.
		mech.get_Mech_weapons().get(wpnIdx).set_weaponcrits((int) (newUnrolCri + fullrundamm));
		mech.get_Mech_weapons().get(wpnIdx).setBasecrit(newBaseCri);
		mech.get_Mech_weapons().get(wpnIdx).setBasemass(newBaseMas);
	}

	/**
	 *	Lists available numbers of selected equipment to select from.
	 * 	Gets as parameters title of the selector window, number of weapons, weapon, ammo, weapon position in weapons list (-1 to add) and mass-rounding increment.
	 *	In case of transportation bay lists crits and tons, or number of troopers in fractional accounting.
	 *	In case of cargo bay lists cargo tons as well.
	 */
	public void GetNumberofEquipments(String title, final int cnt, final Mechtech_wpn wpn, final int ammo, final int pos, final double increment)
	{
		// Lists quantity choices, and the chosen one is passed to AddNumberedWeapon. Ordinary
		// equipment gets 12 steps, and transport bays get trooper or tonnage steps.
		final int MAX_NUM_OF_WPNS = 12;
		String[] choices;

		double unrolmas;
		int unrolcri = 0;

		boolean iscargo = Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn.get_id());
		double capacity = 0;
		int isinpt = 0;
		// Cargo bays also show the cargo tons each step holds, taken from getCargoCapacity.
		if(iscargo)
		{
			capacity = this.mc.getCargoCapacity(wpn.get_id(), 0.5);
			isinpt = 1;
		}
		double cargoin;

		final boolean transportbay = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.get_id());
		if(!transportbay)
		{
			choices = new String[MAX_NUM_OF_WPNS];
			// Step i gives mass = unit mass × i × increment (a "Var" mass counts as 1) and slots =
			// ceil(i × increment) × unit slots. For example, 0.5 t and 1 slot with increment 0.5
			// at i = 3 give "0.75t , 2crit".
			for(int i = 1; i <= MAX_NUM_OF_WPNS; i++)
			{
				if(wpn.get_mass().contains("Var"))
				{
					unrolmas = (1.0 * (double) i) * increment;
				}
				else
				{
					unrolmas = (Double.parseDouble(wpn.get_mass().replace(",", ".").replace("*", "").trim()) * (double) i) * increment;
				}

				if(wpn.get_crit().contains("Var"))
				{
					unrolcri = (int) Math.ceil((double) i * increment * 1.0);
				}
				else
				{
					unrolcri = ((int) Math.ceil((double) i * increment)) * Integer.parseInt(wpn.get_crit().replace("*", "").trim());
				}

				if(isinpt == 0)
				{
					choices[i-1] = dc.format(unrolmas) + "t , " + Integer.toString(unrolcri) + "crit";
				}
				else
				{
					cargoin = (double) i * capacity;
					choices[i-1] = dc.format(unrolmas) + "t , " + Integer.toString(unrolcri) + "crit (" + dc.format(cargoin) + "t cargo)";
				}
			}
		}
		else
		{
			MechCommon.TransportSpec infcapa = this.mc.getTransportbayCapacity(wpn.get_id());
			List<String> infchoices = new ArrayList<>();
			// With fractional accounting (except bays 344 and 345), there is one choice per
			// trooper up to 5 × troopers_in_nominal_tons, each at (n × increment) tons with the
			// slots rounded up.
			if(mech.isFractionalaccounting() && wpn.get_id() != 345 && wpn.get_id() != 344)
			{
				String nottrampl;
				int numoftrooprs = (5 * infcapa.troopers_in_nominal_tons);
				for(int i = 0; i < numoftrooprs; i++)
				{
					int critbay = (int) Math.ceil(((double) i + 1.0) * infcapa.increment);
					nottrampl = dc.format(((double) i + 1.0) * infcapa.increment);
					infchoices.add((i+1) + " troopers (" + critbay + " crits, " + nottrampl + " tons)");
				}
			}
			else
			{
				// Otherwise half-ton steps from 0.5 to 12.5 t are tried, and a step is listed only
				// when the trooper count floor(tons ÷ increment) rises. For example, with
				// increment 1.0, 1.0 t and 2.0 t are listed and 1.5 t is not.
				double tmpnom = 0.0;
				int tmpnotrp = 0;
				int tmpotrp = tmpnotrp;
				String nottrampl = "";
				for(int i = 0; i < 25; i++)
				{
					tmpnom = ((double) i + 1.0) * 0.5;
					tmpnotrp = (int) Math.floor(tmpnom / infcapa.increment);
					if(tmpnotrp > tmpotrp)
					{
						if(wpn.get_id() != 345 && wpn.get_id() != 344)
						{
							nottrampl = "(max " + tmpnotrp + " troopers)";
						}
						infchoices.add((int) Math.ceil(tmpnom) + "crits, " + dc.format(tmpnom) + " tons " + nottrampl);
						tmpotrp = tmpnotrp;
					}
				}
			}

			choices = new String[infchoices.size()];
			for(int i = 0; i < infchoices.size(); i++)
			{
				choices[i] = infchoices.get(i);
			}
		}


		AlertDialog.Builder dialog = mfc.getDialogBuilder();

		dialog.setTitle(title);

		final String[] options = choices;

		dialog.setItems(choices, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				double numofwpnd;
				double prams;
				// Ordinary choices and fractional bays turn the selected index back into a
				// multiplier. Whole-ton bays parse the tons between ", " and " tons" from the
				// chosen text, with a comma read as a decimal point; an unparsable value adds
				// nothing.
				if(!transportbay)
				{
					AddNumberedWeapon(cnt, wpn, ammo, pos, ((double) which + 1) * increment);
				}
				else
				{
					MechCommon.TransportSpec infcapa = mc.getTransportbayCapacity(wpn.get_id());
					if(mech.isFractionalaccounting())
					{
						AddNumberedWeapon(cnt, wpn, ammo, pos, ((double) which + 1) * infcapa.increment);
					}
					else
					{
						String sel = options[which];
						sel = sel.substring(sel.indexOf(", ") + 2, sel.indexOf(" tons")).replace(",", ".").trim();
						numofwpnd = 0.0;
						try
						{
							prams = Double.parseDouble(sel);
							AddNumberedWeapon(cnt, wpn, ammo, pos, prams);
						}
						catch (Exception e)
						{
						}
					}
				}
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) { }
		});

		AlertDialog alert = dialog.create();

		alert.show();
	}

	/**
	 *	Adds MechWeapon instance to mech.
	 *	Parameters: number of weapons, mechtech_wpn object, ammo, weapon position in weapons list (-1 to append), mass-rounding increment.
	 */
	public void AddNumberedWeapon(int cnt, Mechtech_wpn wpn, int ammo, int pos, double increment)
	{
		// Slots are ceil(count × slots × increment) plus ceil(ammo tons), and mass is count × mass
		// × increment plus unrounded ammo tons. For example, 1 item at 0.5 t and 2 slots with
		// increment 1.5 and no ammo gives 3 slots and 0.75 t.
		MechCommon.MechStat stat = BACommon.GetStats(wpn, this.mech.get_mass(), this.mech.get_config(), this.mech.isFractionalaccounting());

		double unroundamm = 0;
		if(ammo > 0)
		{
			unroundamm = (double) ammo / wpn.get_ammo();
		}

		MechWeapon tmpwpn = new MechWeapon(-99, mech.get_id(), cnt, wpn.get_wpn_hmpname(), "", (cnt * stat.heat), ammo,
				((int) Math.ceil((double) cnt * stat.crit * increment)) + ((int) Math.ceil(unroundamm)),
				((double) cnt * stat.mass * increment) + unroundamm,
				"", wpn.get_id(), wpn.get_rangetxt(), wpn.get_tohit(), wpn.get_tc(), wpn.get_damage(), false, (int) (Math.floor(wpn.get_ammo())), wpn.get_heat(), wpn._eq_cost, wpn._ammo_cost, "", 0, "", "", 0, 0, 0.0, wpn.get_mechtech_eq_id(), wpn._weapontype, wpn._explode_with_damage, wpn._on_roll_two, wpn.aux3, wpn.aux4, wpn.aux1, false);

		// -1 appends. Any other value replaces the entry at that position, and the new entry has
		// no location yet.
		if(pos == -1)
		{
			this.mech.get_Mech_weapons().add(tmpwpn);
		}
		else
		{
			this.mech.get_Mech_weapons().set(pos, tmpwpn);
		}

		RefreshViews();
	}

	public void OpenBVCalc()
	{
		// Shows the BV breakdown HTML, computing it first if it is not kept current during
		// editing.
		LayoutInflater inflater = LayoutInflater.from(this);
		View alert_content = inflater.inflate(R.layout.bvcalc, null);

		TextView calcwdg = (TextView) alert_content.findViewById(R.id.bvcalc_text);
		if(!recalcbvonthefly)
		{
			ReCalcBV(true);
		}
		calcwdg.setText(MFCommon.fromHtml(bvcalctxt));
		Linkify.addLinks(calcwdg, Linkify.ALL);

		AlertDialog.Builder dialog = mfc.getDialogBuilder();
		dialog.setView(alert_content);

		dialog.setTitle("BV Calculation");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void OpenCostCalc()
	{
		// Same as OpenBVCalc, but shows the cost breakdown.
		LayoutInflater inflater = LayoutInflater.from(this);
		View alert_content = inflater.inflate(R.layout.bvcalc, null);

		TextView calcwdg = (TextView) alert_content.findViewById(R.id.bvcalc_text);
		if(!recalcbvonthefly)
		{
			ReCalcBV(true);
		}
		calcwdg.setText(MFCommon.fromHtml(costcalctxt));
		Linkify.addLinks(calcwdg, Linkify.ALL);

		AlertDialog.Builder dialog = mfc.getDialogBuilder();
		dialog.setView(alert_content);

		dialog.setTitle("Cost Calculation");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void OpenNotice()
	{
		// Accepting the notice stores mfbaeditor_notice and hides the notice view in the activity
		// layout.
		LayoutInflater inflater = LayoutInflater.from(this);
		View alert_content = inflater.inflate(R.layout.notice, null);

		TextView calcwdg = (TextView) alert_content.findViewById(R.id.notice_text);
		calcwdg.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
		Linkify.addLinks(calcwdg, Linkify.ALL);

		AlertDialog.Builder dialog = mfc.getDialogBuilder();
		dialog.setView(alert_content);

		dialog.setTitle("Read This First");
		dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mfc.set_Preference("mfbaeditor_notice", true);
				findViewById(R.id.notice).setVisibility(View.GONE);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void OpenWarning(String txt)
	{
		// Shows the given HTML as a dismissable warning.
		LayoutInflater inflater = LayoutInflater.from(this);
		View alert_content = inflater.inflate(R.layout.notice, null);

		TextView calcwdg = (TextView) alert_content.findViewById(R.id.notice_text);
		calcwdg.setText(MFCommon.fromHtml(txt));
		Linkify.addLinks(calcwdg, Linkify.ALL);

		AlertDialog.Builder dialog = mfc.getDialogBuilder();
		dialog.setView(alert_content);

		dialog.setTitle("Warning");
		dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

    public void StartActionMode(int position){
        // Records the row and its record before starting the mode, because the callback reads them
        // for its title and actions.
        actionmodepos=position;
        activ = this;
        actionmoderecord = browsefragment.allmechs.get(actionmodepos);
        mActionMode = this.startActionMode(mActionModeCallback);
    }

    // First entry: current slot limit, second entry: the next purchasable limit
    public  List<Integer> GetNextUpgrade(){
        // For example, a stored limit of 25 gives [25, 50] and 10 gives [10, 25]. A missing or
        // unparsable value gives [5, 25].
        int maxeditor;
        int nextmax=25;
        try{
            maxeditor = Integer.parseInt(mfc.get_PreferenceString("pref_maxbeditor"));
            if(maxeditor>=25)nextmax=maxeditor+25;
        }catch (Exception ex){
            maxeditor=5;
        }
        List<Integer> res=new ArrayList<>();
        res.add(maxeditor);
        res.add(nextmax);
        return res;
    }

    public void ShowUpgrade(){
        // Not shown for user_ttl above 200 or after the unlimited upgrade. Subscription and rank
        // panels appear only when their limit is above 0, and values of 900 or more read
        // "Unlimited". The source that sets the effective limit is shown in red bold.
        if(mfc.user_ttl>200)return;
        if(mfc.get_Preference("mfportable_beditorunlimited"))return;
        View customRoot = LayoutInflater.from(this).inflate(R.layout.mecheditor_upgrade, null);
        TextView purchtxt = (TextView) customRoot.findViewById(R.id.upgrade_text1);
        TextView purchtxt2 = (TextView) customRoot.findViewById(R.id.upgrade_text2);
        TextView purchtxt_maxeditor = (TextView) customRoot.findViewById(R.id.upgrade_text_maxeditor);
        TextView subs_text = null;
        TextView subs_limit = null;
        TextView rank_text = null;
        TextView rank_limit = null;
        List<Integer> nextInt= GetNextUpgrade();
        MFBilling.CountResult lims = MFBilling.getUnitLimits(this,"B");
        purchtxt.setText("Standard custom Battle Armor limit");
        purchtxt_maxeditor.setText(MFCommon.fromHtml(Integer.toString(nextInt.get(0))));
        if(lims.largest.equals("PURCHASE")) {
            purchtxt_maxeditor.setTypeface(null, Typeface.BOLD);
            purchtxt_maxeditor.setTextColor(Color.RED);
        }

        if(lims.limit_from_subs>0) {
            customRoot.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            subs_text = (TextView) customRoot.findViewById(R.id.subs_text);
            subs_text.setText("Slots from active subscription");
            subs_limit = (TextView) customRoot.findViewById(R.id.subs_limit);
            subs_limit.setText(lims.limit_from_subs<900?Integer.toString(lims.limit_from_subs):"Unlimited");
            if(lims.largest.equals("SUBS")) {
                subs_limit.setTypeface(null, Typeface.BOLD);
                subs_limit.setTextColor(Color.RED);
            }
        }
        if(lims.limit_from_rank>0) {
            customRoot.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            rank_text = (TextView) customRoot.findViewById(R.id.rank_text);
            rank_text.setText("Slots from current rank");
            rank_limit = (TextView) customRoot.findViewById(R.id.rank_limit);
            rank_limit.setText(lims.limit_from_rank<900?Integer.toString(lims.limit_from_rank):"Unlimited");
            if(lims.largest.equals("RANK")) {
                rank_limit.setTypeface(null, Typeface.BOLD);
                rank_limit.setTextColor(Color.RED);
            }
        }

        String msg2="";

        if(billing!=null){
            if(nextInt.get(1)>25){
                msg2+="You can buy "+25+" more standard save slots through Google Play by clicking on the button below.";
            }else {
                msg2+="You can upgrade the free 5 standard slots to "+nextInt.get(1)+" through Google Play by clicking on the button below.";
            }
            msg2+=" Or, you can buy the Unlimited Battle Armor upgrade to remove all saving limits.";
            msg2+=" Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";
        }else{
            if(!mfc.isOnline()) {
                 msg2 += "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
            }else{
                 msg2 = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades or subscriptions please register your Google account on this device.";
            }
        }

        msg2+="<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";

        purchtxt2.setText(MFCommon.fromHtml(msg2));
        AlertDialog.Builder alertnu = mfc.getDialogBuilder();
        alertnu.setView(customRoot);
        alertnu.setTitle("Upgrade");
        if(billing!=null) {
            // The numeric upgrade button appears only while the next limit is at most 100. Its
            // click reads GetNextUpgrade again at that time.
            if(nextInt.get(1)<=100) {
                alertnu.setNegativeButton("Upgrade to "+nextInt.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        billing.BuyBEDITOR_N(GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            }
            alertnu.setNeutralButton("Unlimited Battle Armors", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    billing.BuyBEDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            alertnu.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }else{
            alertnu.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        alertnu.show();
    }

    public void OpenUndistList(){

        ErrorObject err=GetMechEditStatus();
        if(!err.message.contains("OK")) {

            View customRoot = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView noticetext = (TextView) customRoot.findViewById(R.id.notice_text);
            String msg;

            if(mech.getFreecrits()<0){
                msg = "<b>Detected Problems</b><br/><br/><i>Not enough criticals</i> (" + Math.abs(mech.getFreecrits()) + " crits missing)";
            }else{
                msg = "<b>Detected Problems</b>";
            }

            if(mech.getFreetons()<0){
                msg+="<br/><br/><i>Not enough tons</i> (Construction needs +" + Math.abs(mech.getFreetons()) + " tons)";
            }

            if(mech.undisterr.length()>1){
                msg+="<br/><br/><i>Undistributable fixed equipments</i>" + mech.undisterr;
            }

            String msg2 = "";

            if(mech.distroeqs!=null) {
                for (MechDetail.DistroEq distro : mech.distroeqs) {
                    if (distro.loc == -1) {
                        msg2 += "<br/> - " + distro.label;
                    }
                }
            }
            if(msg2.length()>1){
                msg+="<br/><br/><i>Undistributed equipments</i>" + msg2;
            }

            noticetext.setText(MFCommon.fromHtml(msg));
            Linkify.addLinks(noticetext, Linkify.ALL);
            AlertDialog.Builder alertnu = mfc.getDialogBuilder();
            alertnu.setView(customRoot);
            alertnu.setTitle("Design Status");

            alertnu.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            alertnu.show();
        }
    }

    public void TestBV(){
        // Loads designs 1 to 9 into the editor field in turn, forces a BV recalculation and
        // compares it with the stored BV2. The last loaded design stays in mech afterwards.
        String msg="";
        MechDetail mod;
        for(int i=1;i<10;i++){
             try {
                mod = db.getMech(i, mff.getFavourites());
                mech=mod;
                mod.GenerateCriticalSheet();
                int origbv = mod._bv2;
                msg += "<br/>Comparing " + mod._name + " " + mod._varnt + " (" + mod._id + ") ";
                ReCalcBV(true);
                mod = mech;
                if (mod.get_bv2() != origbv) {
                    msg += " <b>Original: " + origbv + "  Calculated:" + mod.get_bv2() + "</b>";
                } else {
                    msg += " OK";
                }
            }catch (Exception ex){
                 msg+="<br/>Error retrieving "+i;
             }
        }
        View customRoot = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView bvtxt = (TextView) customRoot.findViewById(R.id.bvcalc_text);
        bvtxt.setText(MFCommon.fromHtml(msg));
        Linkify.addLinks(bvtxt, Linkify.ALL);
        AlertDialog.Builder alertnu = mfc.getDialogBuilder();
        alertnu.setView(customRoot);
        alertnu.setTitle("BV Calculation");
        alertnu.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alertnu.show();

    }

    public void OpenBenchmark(){
        // Lists the step timings of the most recent RefreshViews run.
        View customRoot = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView noticetext = (TextView) customRoot.findViewById(R.id.notice_text);
        String msg = "<br/>ChangeSpinners:" + ts_changespinners;
        msg+="<br/>Battletech Writeback:"+ts_battletechwriteback;
        msg+="<br/>ChangeMovement:"+ts_changemovement;
        msg+="<br/>SetControlVisibility:"+ts_setcontrolvisibility;
        msg+="<br/>CalculateInternalStats:"+ts_calculateinternalstats;
        msg+="<br/>CalculateEngineStats:"+ts_calculateenginestats;
        msg+="<br/>CalculateMovement:"+ts_calculatemovement;
        msg+="<br/>CalculateHeatsinks:"+ts_calculateheatsinks;
        msg+="<br/>CalculateArmor:"+ts_calculatearmor;
        msg+="<br/>CalculateStructure:"+ts_calculatestructure;
        msg+="<br/>CalculateModularMounts:"+ts_calculatetarcomp;
        msg+="<br/>CalculateWeapons:"+ts_calculateweapons;
        msg+="<br/>CalculateFactors1:"+ts_calculatefactors1;
        msg+="<br/>CalculateFactors2:"+ts_calculatefactors2;
        msg+="<br/>CalculateUsedTons:"+ts_calculateusedtons;
        msg+="<br/>Critical Sheet Calculation:"+ts_critsheet;
        msg+="<br/>Sheet/Fill Location:"+ts_filllocation;
        msg+="<br/>Sheet/Fill Distro:"+ts_distro;
        msg+="<br/>Critical CheckDropTargets:"+ts_criticalcheckdroptargets;
        msg+="<br/>Battletech ChangeArmorMass:"+ts_battletechchangearmormass;
        msg+="<br/>Battletech RefreshDetail:"+ts_battletechrefreshdetail;
        msg+="<br/>PrintSummaries:"+ts_printsummaries;
        msg+="<br/>AS Card:"+ts_ascard;
        msg+="<br/>RecalcBV:"+ts_recalcbv;
        msg+="<br/><br/>Total:"+ts_all+" ms";
        noticetext.setText(MFCommon.fromHtml(msg));
        AlertDialog.Builder alertnu = mfc.getDialogBuilder();
        alertnu.setView(customRoot);
        alertnu.setTitle("Benchmark");
        alertnu.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alertnu.show();
    }

    public void TestCost(){
        // Loads designs 3699 to 3999 into the editor, rebuilds each item list and compares the
        // stored cost with a fresh calculation. Differences of more than 2 are shown in bold, and
        // unreadable ids are listed as errors.
        String msg="";
        MechDetail mod;
        for(int i=3699;i<4000;i++){
            try {
                mod = db.getMech(i, mff.getFavourites());
                mech=mod;
                CalculateWeapons();
                mech.GenerateCriticalSheet();
                mod=mech;

                double origbv = mod._cost;
                msg += "<br/>Comparing " + mod._name + " " + mod._varnt + " (" + mod._id + ") ";
                MechCommon.CostResult cresult = mc.CalculateCost(db, mod, this);

                if (Math.abs(origbv - cresult.cost) > 2) {
                    msg += " <b>Original: " + NumberFormat.getNumberInstance().format(origbv) + "  Calculated:" + NumberFormat.getNumberInstance().format(cresult.cost) + "</b>";
                } else {
                    msg += " OK";
                }

            }catch (Exception ex){
                msg+="<br/>Error retrieving "+i;
            }
        }
        View customRoot = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView bvtxt = (TextView) customRoot.findViewById(R.id.bvcalc_text);
        bvtxt.setText(MFCommon.fromHtml(msg));
        Linkify.addLinks(bvtxt, Linkify.ALL);
        AlertDialog.Builder alertnu = mfc.getDialogBuilder();
        alertnu.setView(customRoot);
        alertnu.setTitle("Cost Calculation");
        alertnu.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alertnu.show();
    }

    public void GetExternalPictureFile(){
        // Opens a file chooser listing ".jpg" files under the external storage folder.
        File directory = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog(this, directory);
        fileDialog.setFileEndsWith(".jpg");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
            }
        });
        fileDialog.showDialog();
    }

    public void GetPictureFromGallery(){
        // Picture upload requires no running sync, a logged-in user and a connection; the picker
        // asks for any image type.
        if(syncinprogress)return;
        if(!mfc.get_Preference("pref_mflogin")){
            MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
            return;
        }
        if(!mfc.isOnline()){
            MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
            return;
        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        GetPictureActivityResultLauncher.launch(photoPickerIntent);
    }

    public void PictureActivityResult(int resultCode, Intent imageReturnedIntent) {
        // A missing intent gives a notice. The stream is closed in a finally block, and an
        // undecodable image gives a notice. A decoded image is copied to ARGB_8888, scaled to 300
        // px wide and uploaded; nothing happens without the overview fragment.
        if (resultCode == RESULT_OK) {
            if (imageReturnedIntent == null) {
                MFCommon.NotifyUser("No Picture Selected", this);
                return;
            }
            try {
                if (detailfragment != null) {
                    final Uri imageUri = imageReturnedIntent.getData();
                    final InputStream imageStream = getApplicationContext().getContentResolver().openInputStream(imageUri);
                    Bitmap bitmap2;
                    try {
                        bitmap2 = BitmapFactory.decodeStream(imageStream);
                    } finally {
                        try { imageStream.close(); } catch (Exception e) {}
                    }
                    if (bitmap2 == null) {
                        MFCommon.NotifyUser("Cannot Open Picture", this);
                        return;
                    }
                    UploadImage(getResizedBitmap(bitmap2.copy(Bitmap.Config.ARGB_8888, false), 300, 300));
                }
            } catch (FileNotFoundException ex) {
                MFCommon.NotifyUser("Cannot Open Picture", this);
            }
        }
    }

    // Scales uniformly by the width ratio; the source bitmap is recycled unless it is the one returned
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        // For example, 600 × 400 gives a ratio of 0.5 and a 300 × 200 result.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float ratioX = (float)newWidth / width;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(ratioX, ratioX);

        Bitmap scaledBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, scaleMatrix, false);

        if (scaledBitmap != bm) bm.recycle();
        return scaledBitmap;
    }

    public byte[] GetPictureOutput(){
        // JPEG at quality 95 of the field bitmap.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,95, stream);
        return  stream.toByteArray();
    }

    public void UploadImage(Bitmap bitm){
        // The file name is the user id plus a second-resolution timestamp and ".jpg".
        // syncinprogress blocks saving until the callback runs. On "OK", the name without
        // extension is added to the picture list, set on the design and selected; otherwise an
        // error is shown.
        syncinprogress=true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date resultdate = new Date();
        imageid=mfc.get_PreferenceString("pref_userid")+"_"+sdf.format(resultdate)+".jpg";
        MFCommon.UploadImageTask uits = new MFCommon.UploadImageTask(this,bitm, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                if (output.contains("OK")) {
                    detailfragment.filenames.add(imageid.replace(".jpg",""));
                    ((BaseAdapter) ((Spinner) detailfragment.myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
                    mech.set_picturefile(imageid);
                    SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile), mech.get_picturefile().replace(".jpg", ""));
                } else {
                    MFBAEditor.this.ShowDialog("Image Upload Failed", "Error");
                }
                syncinprogress=false;
            }
        });
        uits.execute();
    }

    public void ShowExport(int id){
        // Any failure while loading the design gives an export notice.
        try {
            MechDetail export = db.getMech(id, mff.getFavourites());
            ShowExport(export);
        }catch (Exception ex){
            MFCommon.NotifyUser("Export failed",this);
        }
    }

    public void ShowExport(final MechDetail md) {
        // The HTML output is turned into plain text: <br/> becomes a newline, tags, a tag running
        // to the end of a line, and the first leading text ending in ">" each become spaces, and
        // the two entities become spaces.
        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.textoutput, null);
        TextView txt = yourCustomView.findViewById(R.id.textoutput_text);
        String exportstr = mc.GenerateTextOutput(md);
        exportstr = exportstr.replace("<br/>","\n");
        exportstr = exportstr.replaceAll("<(.*?)\\>", " ");
        exportstr = exportstr.replaceAll("<(.*?)\\\n", " ");
        exportstr = exportstr.replaceFirst("(.*?)\\>", " ");
        exportstr = exportstr.replaceAll("&nbsp;", " ");
        exportstr = exportstr.replaceAll("&amp;", " ");

        txt.setText(exportstr);
        Linkify.addLinks(txt, Linkify.ALL);

        AlertDialog.Builder alert_box2 = mfc.getDialogBuilder();
        yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
                ClipData.Item item = new ClipData.Item(
                        ((TextView)yourCustomView.findViewById(R.id.textoutput_text)).getText());
                String mimeTypes =  ClipDescription.MIMETYPE_TEXT_PLAIN;

                // The clip label and file names are name_variant with every character other than
                // letters, digits, "." and "-" replaced by "_".
                ClipData datax = new ClipData((md.get_name() + "_" + md.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), new String[] { mimeTypes },item);
                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(datax);
            }
        });
        alert_box2.setView(yourCustomView);
        alert_box2.setTitle("TRO Export");
        // HTML saves the generated HTML, Text saves the displayed text, and JSON exports the
        // stored record plus the encrypted marker that ProcessJSONImport checks.
        alert_box2.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mfc.WriteOutputFile((md.get_name() + "_" + md.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), mc.GenerateTextOutput(md), "html",MFCommon.GetUnitNumFromType("B"));
                dialog.dismiss();
            }
        });
        alert_box2.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mfc.WriteOutputFile((md.get_name() + "_" + md.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView)yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(), "txt",MFCommon.GetUnitNumFromType("B"));
                dialog.dismiss();
            }
        });
        alert_box2.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String[] linktables = new String[1];
                linktables[0] = "mechs_weapons_custom";
                try {
                    MCrypt mcr = new MCrypt();
                    String magicnumber = MCrypt.bytesToHex(mcr.encrypt("mechs"));
                    JSONObject mechlib = DatabaseHandler.CreateJSONExport("mechs_custom", md._id, linktables, "mechs_id");
                    mechlib.put("magicnumber",magicnumber);
                    mfc.WriteOutputFile((md.get_name() + "_" + md.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), mechlib.toString(), "json",MFCommon.GetUnitNumFromType("B"));

                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFBAEditor.this);
                }
                dialog.dismiss();
            }
        });
        alert_box2.show();
    }

    public void ImportMech() {
        // Same Save/Discard/Cancel flow as OpenMech, ending in the file chooser instead.
        if (selectedid != -1) {
            AlertDialog.Builder dialog = mfc.getDialogBuilder();
            dialog.setTitle("Discard");
            dialog.setMessage("What should we do with the currently open mech?");
            dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saved = false;
                    SaveMech();
                    if (!saved) return;
                    CancelEdit();
                    GetMechImport();
                }
            });
            dialog.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    GetMechImport();
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        } else {
            GetMechImport();
        }
    }

    public void GetMechImport() {

        // Lists ".json" files from the export folder; without a storage path, import stops with a
        // notice.
        File path = MFCommon.getStoragePath("/Mech Factory/battle armors/export/");
        if (path == null) {
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory", this);
            return;
        }
        FileDialog fileDialog = new FileDialog(this, path, ".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.d(getClass().getName(), "selected file " + file.toString());
                JSONObject jsonmech = MFCommon.ReadJSONFile(file);
                if (jsonmech != null) {
                    ProcessJSONImport(jsonmech);
                } else {
                    MFCommon.NotifyUser("JSON Import failed", MFBAEditor.this);
                }
            }
        });
        fileDialog.showDialog();
    }

    public void ProcessJSONImport(JSONObject mech) {
        // A marker that is missing or cannot be decrypted leaves temp empty, substring then
        // throws, and the file is rejected with "No magic". The decrypted text's first five
        // characters must contain "mechs". The marker is removed before the import reads the
        // record.
        if (mech != null) {
            MCrypt mcr = new MCrypt();
            String temp = "";
            try {
                temp = new String(mcr.decrypt(mech.getString("magicnumber")));
            } catch (Exception ex) {

            }
            try {
                if(!temp.substring(0,5).contains("mechs")) {
                    MFCommon.NotifyUser("Input file invalid",MFBAEditor.this);
                    return;
                }
                mech.remove("magicnumber");
            } catch (Exception ex) {
                MFCommon.NotifyUser("No magic in this file",MFBAEditor.this);
                return;
            }
            try {
                // The imported design opens through the copy path (template 999) with the given
                // object, so it arrives unsaved with id -2 and without the rules-level bump.
                MechDetail md = DatabaseHandler.ImportCustomMechFromJSON(mech, "mechs_custom");
                if (md != null) {
                    OpenNewMech(-2, 999, md);
                } else {
                    MFCommon.NotifyUser("Invalid File", this);
                }
            } catch (Exception ex) {
                MFCommon.NotifyUser("JSON Import failed", this);
            }
        }
    }

    public void PrintSummaries(LinearLayout layout) {

        //BV1 + BV2 unit costs

      String status = GetMechEditStatus().message;
      SetTextField(layout.findViewById(R.id.summary_status), status);
      if(!status.equals("OK")) {((TextView)layout.findViewById(R.id.summary_status)).setTextColor(Color.RED);}else {((TextView)layout.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);}
      SetTextField(layout.findViewById(R.id.summary_bv1), Integer.toString(mech.get_bv()));
      SetTextField(layout.findViewById(R.id.summary_bv2), Integer.toString(mech.get_bv2()));

        SetTextField(layout.findViewById(R.id.summary_tons_label), "Weight left");
        SetTextField(layout.findViewById(R.id.summary_tons), dc.format(mech.getFreetons()*1000.0)+"kg");
        SetTextField(layout.findViewById(R.id.summary_crits), Integer.toString(mech.getFreecrits()));
        SetTextField(layout.findViewById(R.id.summary_crits_label), "Slots left");
    }

    public void OpenProblemList() {
        // The condition's GetMechEditStatus call also refills editstatus, which the loop lists.
        if (!GetMechEditStatus().message.contains("OK")) {
           LayoutInflater inflater = LayoutInflater.from(this);
           final View yourCustomView = inflater.inflate(R.layout.notice, null);
           TextView txt = yourCustomView.findViewById(R.id.notice_text);
           String exportstr = "<b>Detected problems</b>";
           for (String s : editstatus) {
               exportstr += "<br/><br/>" + s;
           }
           txt.setText(MFCommon.fromHtml(exportstr));
           Linkify.addLinks(txt, Linkify.ALL);
           AlertDialog.Builder alert_box2 = mfc.getDialogBuilder();
           alert_box2.setView(yourCustomView);
           alert_box2.setTitle("Design Status");
           alert_box2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                   dialog.dismiss();
               }
           });
           alert_box2.show();
        }
    }

    public String CheckWeaponValidity(int mechtech_wpn_id, String weaponname, String equipment_location, int mechtech_eq_id,int modifier) {
        // Returns "OK" or text starting with "error:"; callers drop the first six characters.
        // modifier raises or lowers the count allowed for one-per-design equipment. With 0 the
        // limit is 1, so an existing second copy (count 2) fails.
        int justone = 1 - modifier;

        String check = mc.CheckEquipmentLocation(mechtech_eq_id, equipment_location, mech);
        if (check.contains("error")) {
            return "error:" + check.substring(6);
        }

        //Check Only One
        if (Arrays.asList(BACommon.ONLY_ONE_EQUIPMENT).contains(mechtech_wpn_id)) {
            if (HasThisEquipment(mechtech_wpn_id, weaponname) > justone) {
                return "error:Only one equipment can be mounted of this type";
            }
        }


        // These checks match the rules CalculateWeapons uses to drop items: fuel items 637 and
        // 1138 need system 608 or 1156 and jump MP, clamp 627 conflicts with system 1155, and item
        // 1142 needs jump MP or extension 1377.
        if(mechtech_wpn_id == 637 || mechtech_wpn_id == 1138){
            if(mech.getNon_ground_motive_system_id() != 608 && mech.getNon_ground_motive_system_id() != 1156){
                return "error:Only Battle Armors with Jump Jets or VTOL System may mount fuel tanks";
            }

            if(mech.getNum_jumping() < 1){
                return "error:Only Battle Armors with more than 0 Jump or VTOL MP may mount fuel tanks";
            }
        }
        if(mechtech_wpn_id == 627 && mech.getNon_ground_motive_system_id() == 1155 ){
            return "error:Magnetic Clamps are incompatible with UMU System";
        }

        if(mechtech_wpn_id == 1142 && mech.getNum_jumping() < 1 && mech.getMotive_system_extension_id() != 1377) {
            return "error:Mine Dispenser needs jump capability";
        }

        // Equipment in NO_MOUNT_EQUIPMENT cannot sit in any "(M" location.
        if(Arrays.asList(BACommon.NO_MOUNT_EQUIPMENT).contains(mechtech_wpn_id)){
            if(equipment_location.contains("(M")){
                return "error:This equipment cannot be mounted into a modular mount";
            }
        }

        return "OK";
    }

    public int HasThisEquipment(int id, String name) {
        // Counts by weapon count every entry with this id, plus entries with another id whose name
        // matches once tech tags are removed. For example, two entries of id 5 with count 1 each
        // give 2.
        name = name.replace("(IS)", "");
        name = name.replace("(C)", "");
        name = name.trim();

        int num = 0;
        for (MechWeapon wpn : mech.get_Mech_weapons()) {
            boolean idmatch = false;
            if (wpn.get_mechtech_wpn_id() == id) {
                num += wpn.get_weaponcnt();
                idmatch = true;
            }
            String wanem = wpn.get_weaponname().replace("(IS)", "").replace("(C)", "").trim();
            if (wanem.equals(name) && !idmatch) {
                num += wpn.get_weaponcnt();
            }
        }
        return num;
    }

    public void CloseUnit(int equiplocationid) {

    }

    public void AddQuirk() {
        String[] items;
        // Lists the quirks DesignQuirk offers for this unit type and current selection, labelled
        // "(+v)" when qtype is above 0 and "(-v)" otherwise. The chosen one is appended and packed
        // back into the design's stored quirk string.
        final List<DesignQuirk> allquirks = DesignQuirk.getDesignQuirks("M", mech._utype, mech.design_quirks);
        items = new String[allquirks.size()];
        for (int i = 0; i < allquirks.size(); i++) {
            String mod = " (";
            mod += allquirks.get(i).qtype > 0 ? "+" : "-";
            mod += allquirks.get(i).value + ")";
            items[i] = allquirks.get(i).quirk + mod;
        }

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle("Select Quirk");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                mech.design_quirks.add(allquirks.get(item));
                mech._design_quirks = DesignQuirk.RepackDesignQuirks(mech.design_quirks);
                detailfragment.RefreshQuirks();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    public void PrintMechAdhoc() {

        // Sends the current design, including unsaved edits, as JSON for an on-the-fly sheet. The
        // file name is name and variant with spaces as "_" plus a timestamp, and users without the
        // rights get a notice.
        if (mfc.CheckAdHocPDFRights("B")) {

            String json2 = BACommon.GetJSONExport(mech).toString();
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            Date date = new Date();
            String timestamp = dateFormat.format(date);
            mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("B"), mech._name.replace(" ", "_") + "_" + mech._varnt.replace(" ", "_") + timestamp, -1000, -1000, "", -1, json2);

            mfc.DontShowSampleWarning();
        } else {
            MFCommon.ShowDialog("On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks", "warning", this);
        }
    }

    public void ResetStats() {
            //Nothing to do here
    }

    /**
     * Fetches fluff texts for custom designs from the server and reloads the list afterwards.
     */
    private class CustomMechFluffRefreshTask extends AsyncTask2<String, Integer, String> {
        // Do the long-running work in here

        protected String doInBackground(String... urls) {
            // Builds an encrypted login token from the stored login name and an MD5 of the stored
            // password, posts it with mode R and utype 1, and hands the reply to the database. Any
            // exception returns "err".
            try {
                MCrypt mcr2 = new MCrypt();
                String login = MCrypt.bytesToHex(mcr2.encrypt("MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcr2.md5(mfc.get_PreferenceString("pref_mfpassword"))));
                List<NameValuePair> data = new ArrayList<NameValuePair>(4);
                data.add(new BasicNameValuePair("mylogin", login));
                data.add(new BasicNameValuePair("mode", "R"));
                data.add(new BasicNameValuePair("utype", "1"));
                String result = MFCommon.postData(MFCommon.CUSTOM_MECH_FLUFF_WS, data);
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFBAEditor.CustomMechFluffRefreshTask", "Payload posted");
                }
                db.HandleCustomMechFluffSyncResult(result);
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFBAEditor.CustomMechFluffRefreshTask", "Sync Result Handled");
                }
                return "OK";
            } catch (Exception e) {
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFBAEditor.CustomMechFluffRefreshTask", "Sync exception " + e.toString());
                }
                return "err";
            }
        }

        protected void onPreExecute() {
            // A non-cancellable spinner dialog stays up until onPostExecute; errors showing it are
            // ignored.
            try {
                progressDialog = ProgressDialog2.show(MFBAEditor.this, "", "Getting data from server...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            } catch (Exception e) {
            }
        }

        protected void onPostExecute(String result) {

            if(isFinishing()) {
                return;
            }

            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor.CustomMechFluffRefreshTask", "Sync Result:" + result);
            }
            // The list is reloaded whatever the result, and the sync flag is cleared even after an
            // error.
            browsefragment.allmechs.clear();
            tempmechs = db.getMechs(1, "custom", mff.getFavourites(), browsefragment.orderbystr,true,true, false,dontshowinvalid,false);
            browsefragment.allmechs.addAll(tempmechs);
            browsefragment.sa2.notifyDataSetChanged();
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor.CustomMechFluffRefreshTask", "Browser refreshed");
            }
            progressDialog.dismiss();

            if (result.contains("err")) {
                try {
                    MFCommon.NotifyUser("Custom BA Fluff Syncronizaton Failed", MFBAEditor.this);
                } catch (Exception e) {
                }
            }
            syncinprogress = false;
            // A stored open design is reloaded from the database so it shows the new fluff, which
            // replaces unsaved edits, as the confirmation text warns.
            if(selectedid > 0){
                OpenNewMech(selectedid,-1,null);
            }

            browsefragment.SetMessageBar();

            if(detailfragment != null) {
                detailfragment.RefreshPictures();
            }
        }
    }

}

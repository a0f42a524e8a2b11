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

public class MFBAEditor extends AppCompatActivity {
    public static final int PICK_PICTURE = 31531;
    // Database handler
    public static DatabaseHandler db;
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;

    /// Fragments and adapters
    SectionsPagerAdapter mSectionsPagerAdapter;
    BAEditorBrowseFragment browsefragment;
    BAEditorFragment detailfragment;
    BAEditorBattletechFragment battletechfragment;
    ActionBar bar;
    MFSync sync;
    BACommon mc;
    MFCommon mfc;
    public MechRecord actionmoderecord;
    MFBilling billing;
    public MFFavourites mff;
    List<MechRecord> tempmechs;
    int pagecnt;
    int user_ttl;
    /// Local variables
    final DecimalFormat dc = MFCommon.dc;
    /// In this variables we store active parent "activities"
    boolean browsefragment_active = false;
    boolean detailfragment_active = false;
    boolean battletechfragment_active = false;
    int trycounter = 0;
    ActionMode mActionMode = null;
    int actionmodepos = -1;
    Activity activ = null;
    public static final int MAX_WEAPON_THRESHOLD = 10;
    public static final int MAX_AMMO_THRESHOLD = 50;
    List<Integer> ENERGY_WPN = null;
    List<Integer> BALLISTIC_WPN = null;
    List<Integer> MISSILE_WPN = null;
    List<Integer> MISSILE_WPN_ALL = null;
    List<Integer> AP_WPN = null;
    List<Integer> AM_WPN = null;
    List<Integer> ALL_WPN = null;
    boolean syncinprogress = false;
    /// Screen related variable
    String screenorientation = "normal-port";
    /// variable to store selected mech id
    int selectedid = -1;
    boolean saved = true;
    boolean loadcomplete = false;
    boolean loadinprogress = false;
    boolean editorrules = false;
    boolean dontresetcount = false;
    boolean copyoverview = false;
    boolean colorcodes = false;
    boolean hidecustoms=false;
    int constraint = 0;
    int requestid = -1;
    int positionselected = 0;
    boolean editmode = false;
    boolean removecomparmor = false;

    final boolean blockremove = false;
    boolean havearmorcomps = false;
    boolean dontshowinvalid = false;
    MechDetail mech;
    List<String> editstatus;
    String unitname;
    int unitid;
    String unittype;
    private ProgressDialog2 progressDialog;

    String bvcalctxt = "";
    String costcalctxt = "";

    boolean backpressed = false;
    boolean fulleditor = false;
    boolean recalcbvonthefly = true;
    boolean shownonweapons = false;

    Bitmap bitmap = null;
    ViewPager2 mViewPager;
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The bundle handed in here is the one cleared in onSaveInstanceState, so the state is
        // popped from SavedInstanceFragment instead. Any failure is swallowed, and the activity
        // then starts with no restored state.
        try {
            super.onRestoreInstanceState(SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfbaeditor);
        // onSaveInstanceState leaves the system bundle empty, so the real state is recovered from
        // the retained SavedInstanceFragment. If that yields null too, the first-start branch
        // below runs.
        if (savedInstanceState==null) {
            savedInstanceState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
        }
        // Initialize extended class
        Activity act = this;
        Display display = act.getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);
        user_ttl = mfc.user_ttl;

        // A user_ttl of exactly 99 turns on the step-by-step diagnostic log lines throughout this
        // class.
        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "MFBAEditor starts, MFCommon initialized");
        }

        mff = new MFFavourites(this, display);
        CreateDB();
        mc = new BACommon();

        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "Common libraries initialized");
        }

        // If reading the preference fails, the rounding falls back to "TM", the same value as when
        // pref_physrules is set.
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
            // Unlike the settings above, colour codes and hidden custom weapons default to true
            // when the preference cannot be read.
            colorcodes = true;
        }

        try {
            hidecustoms = MFCommon.get_Preference("pref_hidecustomweapons", this);
        } catch (Exception e) {
            hidecustoms = true;
        }

        syncinprogress = false;

        // The full editor is enabled only when user_ttl is above 500, so 500 itself gives the
        // limited editor.
        if (mfc.user_ttl > 500) {
            fulleditor = true;
        } else {
            fulleditor = false;
        }
        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");

        // On first run the defaults are written before being read below. The firstrun flag is only
        // set in onResume, so this block and the help card there both run on the same first start.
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
        if (savedInstanceState == null) {
            try {
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFBAEditor", "First start, settings constraints");
                }
                // Get intent information
                Intent intent = getIntent();
                // A missing or non-numeric constraint extra throws and drops into the catch, which
                // resets every selection field to its default.
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                // An empty requestid, or the value -100, both mean "no request" and are stored as
                // -1.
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
            selectedid = savedInstanceState.getInt("selectedid");

            mech = (MechDetail) savedInstanceState.getSerializable("mech");
            pagecnt = savedInstanceState.getInt("pagecnt");

            // onSaveInstanceState does not put positionselected, so this reads the Bundle default
            // of 0.
            positionselected = savedInstanceState.getInt("positionselected");
            constraint = savedInstanceState.getInt("constraint");

            // These keys must match the class-name keys used by putFragment in
            // onSaveInstanceState.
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
            // The weapon catalogs are only reloaded on the restore path.
            ReloadWpnCatalogs();
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Reloading weapon catalogs");
            }
        }
        // pagecnt is forced to 3 here, whatever value was restored or set above.
        pagecnt = 3;
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);
        mViewPager = findViewById(R.id.pager);
        // The pager's tag carries the layout's orientation name and replaces the "normal-port"
        // default.
        screenorientation = (String) mViewPager.getTag();
        // A limit of 3 keeps every page of the three-page adapter alive, so the fragment fields
        // are not destroyed while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "Pager adapters are set");
        }
        try {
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
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    // The menu is cleared before inflating, so an invalidated menu is rebuilt
                    // instead of duplicated.
                    menu.clear();
                    CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    // Returning false reports the item as not consumed, even after
                    // OptionsItemSelected has handled it.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Activity result launchers have to be registered during creation, before the activity is
        // started, so this cannot move to a later callback.
        GetPictureActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK results reach PictureActivityResult. Cancelled picks are
                    // ignored.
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
        super.onSaveInstanceState(savedInstanceState);

        try {
            savedInstanceState.putSerializable("mech",mech);

            savedInstanceState.putInt("selectedid", selectedid);
            savedInstanceState.putInt("pagecnt", pagecnt);
            savedInstanceState.putInt("constraint", constraint);

            getSupportFragmentManager().putFragment(savedInstanceState, BAEditorBrowseFragment.class.getName(), browsefragment);
            getSupportFragmentManager().putFragment(savedInstanceState, BAEditorFragment.class.getName(), detailfragment);
            getSupportFragmentManager().putFragment(savedInstanceState, BAEditorBattletechFragment.class.getName(), battletechfragment);

            // A clone is kept in the retained fragment and the system bundle is then emptied, so
            // the state survives only in SavedInstanceFragment. That is why onCreate and
            // onRestoreInstanceState pop from it.
            SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) savedInstanceState.clone());
            savedInstanceState.clear();
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (user_ttl == 99) {
            MFCommon.writeLog("MFBAEditor", "MFBAEditor onResume starts");
        }

        // The help card is shown once, then the firstrun flag is stored so later resumes skip it.
        if (!mfc.get_Preference("firstrun_mecheditor")) {
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Firstrun, trying to show help card");
            }
            ShowHelp_BAEditor(0);
            mfc.set_Preference("firstrun_mecheditor", true);
        }
        // The editor reopens only when a mech was selected and the fragments were restored.
        if ((selectedid != -1) && (battletechfragment != null) && (mech != null)) {
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor", "Opening specific mech");
            }
            // loadcomplete stays false while the fragments are filled. It is true only for
            // RefreshViews and again after ActivateEditor, and the pager then moves to the detail
            // page (index 1).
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
            mViewPager.setCurrentItem(1);
            loadcomplete = true;

        }

    }

    public boolean CreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mfbaeditor, menu);
        MenuItem m_benchmarkgame = menu.findItem(R.id.action_benchmark);
        MenuItem m_buy = menu.findItem(R.id.action_upgrade);
        // The benchmark item needs user_ttl of at least 220. The upgrade item is hidden above 200
        // or when the unlimited editor preference is set.
        if (mfc.user_ttl < 220)
            m_benchmarkgame.setVisible(false);
        if ((mfc.user_ttl > 200) || (MFCommon.get_Preference("mfportable_beditorunlimited", this))) {
            m_buy.setVisible(false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first returns to the browse page (index 0). Only from there does it leave the
        // activity.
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
            // Raw event coordinates and the global visible rect are both in screen coordinates, so
            // they can be compared directly.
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
        // The event is always passed on, so the touch that hid the keyboard still reaches its
        // target view.
        return super.dispatchTouchEvent(event);
    }

    /**
     * helpresid 0, 1 and 2 select the browse, detail and battletech help pages. Any other value
     * passes a null drawable to HelpDialog.
     */
    public void ShowHelp_BAEditor(int helpresid) {
        Drawable dr = null;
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
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception ex) {
            // A database that cannot be created stops the app with an Error instead of continuing
            // without data.
            throw new Error("Unable to create database");
        }
    }

    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            try {
                MenuInflater inflater = mode.getMenuInflater();
                // actionmoderecord must be set before startActionMode. If it is not, the exception
                // is swallowed, and the mode still starts (true is returned) with no title or
                // items.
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
                    if (actionmoderecord.get_id()>=10000000) {
                        MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
                        return true;
                    }
                    // The shared text is the SHARE_MECH prefix followed directly by the numeric
                    // id.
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
                    if (actionmoderecord.get_id()>=10000000) {
                        MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", activ);
                        return true;
                    }
                    Intent i = new Intent(getApplicationContext(), MFSim.class);
                    i.putExtra("hu.cylevik.mfportable.constraint", "0");
                    String mechid_string = Integer.toString(actionmoderecord.get_id());
                    i.putExtra("hu.cylevik.mfportable.selectedid", mechid_string);
                    i.putExtra("hu.cylevik.mfportable.selectedmechname", actionmoderecord.get_name() + " " + actionmoderecord.get_varnt());
                    mechid_string = Integer.toString(actionmoderecord.get_id());
                    i.putExtra("hu.cylevik.mfportable.requestid", mechid_string);
                    // CLEAR_TOP reuses an existing MFSim instance in the task and drops the
                    // activities above it.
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
            // Clearing the reference lets the next selection start a new action mode.
            mActionMode = null;
        }
    };
    String imageid = "";

}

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

public class MFAeroEditor extends AppCompatActivity {

    public static DatabaseHandler db;
    MFCommon mfc;
    MFEditorHelper meh;
    boolean browsefragment_active = false, detailfragment_active = false, battletechfragment_active = false, weaponfragment_active = false;
    int unitid, pagecnt, trycounter = 0;
    String unitname, unittype;
    final DecimalFormat dc = MFCommon.dc;
    /**
     * Uses the default locale's grouping and decimal separator.
     */
    final NumberFormat nf = NumberFormat.getNumberInstance();
    SectionsPagerAdapter mSectionsPagerAdapter;
    AeroEditorBrowseFragment browsefragment;
    AeroEditorFragment detailfragment;
    AeroEditorBattletechFragment battletechfragment;
    AeroEditorWeaponsFragment weaponsfragment;
    ViewPager2 mViewPager;
    ActionMode mActionMode = null;
    /**
     * -1 means no list row is tied to an action mode.
     */
    int actionmodepos = -1;
    Activity activ = null;
    List<Integer> ENERGY_WPN = null, BALLISTIC_WPN = null, MISSILE_WPN = null, MISSILE_WPN_ALL = null, MELEE_WPN = null, ALL_WPN = null;
    boolean syncinprogress = false;
    int user_ttl;
    String screenorientation = "normal-port";
    /**
     * -1 means no design is loaded.
     */
    int selectedid = -1;
    boolean saved = true, loadcomplete = false, editorrules = false, scrollinglayout = true, colorcodes = true, hidecustoms = false, showruleslevel = false;
    int constraint = 0, requestid = -1;
    int positionselected = 0;
    public MechRecord actionmoderecord;
    public MFFavourites mff;
    boolean editmode = false, removecomparmor = false, blockremove = false, havearmorcomps = false, dontshowinvalid = false, dontresetcount = false, copyoverview = false;
    AeroCommon ac;
    AeroDetail aero = null;

    String bvcalctxt = "", costcalctxt = "";
    List<String> warnings;
    List<String> editstatus;
    List<MechRecord> tempaeros;
    boolean backpressed = false, fulleditor = false, recalcbvonthefly = true, shownonweapons = false, calcinprogress = false;
    MFSync sync;
    MFBilling billing;
    Bitmap bitmap = null;
    boolean check_existing = false;


    Long ts_changespinners = 0L, ts_battletechwriteback = 0L, ts_changemovement = 0L, ts_setcontrolvisibility = 0L, ts_calculateinternalstats = 0L, ts_calculateenginestats = 0L, ts_calculatemovement = 0L, ts_calculateheatsinks = 0L, ts_calculatearmor = 0L, ts_calculatestructure = 0L, ts_calculatetarcomp = 0L, ts_calculateweapons = 0L, ts_calculatefactors1 = 0L, ts_calculatefactors2 = 0L, ts_calculateusedtons = 0L, ts_criticalrefreshdetail = 0L, ts_criticalcheckdroptargets = 0L, ts_battletechchangearmormass = 0L, ts_battletechrefreshdetail = 0L, ts_printsummaries = 0L, ts_recalcbv = 0L, ts_all = 0L;
    /**
     * Field initializers run in order, so all four finals copy ts_all while it is still 0L. Being
     * final, they stay 0L even when ts_all is later reassigned.
     */
    final Long ts_critsheet = ts_all, ts_filllocation = ts_critsheet, ts_distro = ts_filllocation, ts_ascard = ts_distro;
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;

    // context menu for a long-pressed design in the browse list
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {
                MenuInflater inflater = mode.getMenuInflater();
                mode.setTitle(actionmoderecord._name + " " + actionmoderecord._varnt);
                inflater.inflate(R.menu.mfaeroedit_context, menu);
            } catch (Exception e) {
            }
            // Returns true even when title or inflation failed, so the action mode still opens.
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_createcopy:
                    // Copy passes -2 as the first argument with the source id second. Edit passes
                    // the id first and 0 second.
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
                    if (actionmoderecord.get_id() >= 10000000) {
                        MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
                        return true;
                    }
                    // The shared text is the SHARE_AERO prefix followed directly by the numeric
                    // id.
                    String sharetext = MFCommon.SHARE_AERO + actionmoderecord.get_id();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
                    startActivity(Intent.createChooser(sendIntent, "Share Aero"));
                    return true;
                }
                case R.id.action_sim: {
                    if (actionmoderecord.get_id() >= 10000000) {
                        // The id check is the same as for sharing.
                        MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", activ);
                        return true;
                    }
                    Intent simIntent = new Intent(getApplicationContext(), MFSim.class);
                    simIntent.putExtra("hu.cylevik.mfportable.constraint", "0");
                    simIntent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(actionmoderecord.get_id()));
                    simIntent.putExtra("hu.cylevik.mfportable.selectedaeroname", actionmoderecord.get_name() + " " + actionmoderecord.get_varnt());
                    simIntent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(actionmoderecord.get_id()));
                    // CLEAR_TOP reuses a running MFSim and drops activities above it.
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
            // Cleared so the field shows that no action mode is open.
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False means the menu was not changed here.
            return false;
        }
    };

    private ProgressDialog2 progressDialog;

    final static public int PICK_PICTURE = 31531;
    final static public int MAX_WEAPON_THRESHOLD = 200;
    final static public int MAX_AMMO_THRESHOLD = 200;

    @Override
    protected void onRestoreInstanceState(Bundle in) {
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
        // Runs before super.onCreate, ahead of loading the layout and database.
        System.gc();
        super.onCreate(savedInstanceState);
        // Must run before CreateDB() opens the database.
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfaeroeditor);
        if (savedInstanceState == null) {
            // With no bundle from the system, fall back to whatever the retained fragment still
            // holds.
            savedInstanceState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
        }
        final Display display = getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);
        meh = new MFEditorHelper(this);
        user_ttl = mfc.user_ttl;
        // A user_ttl of exactly 99 enables startup logging.
        if (user_ttl == 99) {
            MFCommon.writeLog("MFAeroEditor","MFAeroEditor starts, MFCommon initialized");
        }
        mff = new MFFavourites(this, display);
        // Replaces the static db on every onCreate.
        CreateDB();
        ac = new AeroCommon();
        try {
            if (MFCommon.get_Preference("pref_physrules", this))
                ac.physrounding = "TM";
            else
                ac.physrounding = "BMR";
        } catch (Exception e) {
            // A failed read falls back to TM rounding, the same as the preference being set.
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
            // Unlike its field default, a failed read hides custom weapons.
            hidecustoms = true;
        }
        try {
            showruleslevel = MFCommon.get_Preference("pref_showruleslevel", this);
        } catch (Exception e) {
            showruleslevel = false;
        }
        syncinprogress = false;
        // Only user_ttl above 500 gets the full editor.
        if (mfc.user_ttl > 500)
            fulleditor = true;
        else
            fulleditor = false;
        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
        // The firstrun flag is only set in onResume after the help is shown. Until then, every
        // onCreate rewrites these defaults before they are read below.
        if (mfc.get_Preference("firstrun_aeroeditor") == false) {
            MFCommon.set_Preference("pref_recalcbvonthefly", true, this);
            MFCommon.set_Preference("pref_shownonweapons", false, this);
            MFCommon.set_Preference("pref_balance_armor", true, this);
        }
        recalcbvonthefly = MFCommon.get_Preference("pref_recalcbvonthefly", this);
        shownonweapons = MFCommon.get_Preference("pref_shownonweapons", this);
        // Needs db, so it must follow CreateDB().
        ac.SetBVConstants(db);
        // pref_userid must parse as an integer, or onCreate throws.
        aero = new AeroDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
        MFCommon.ShowAds_new(this);
        if (savedInstanceState == null) {
            try {
                final Intent intent = getIntent();
                // A missing extra throws here (null string or parse failure). The catch then falls
                // back to no constraint and no request.
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                    // -100 is treated the same as no request.
                    if (requestid == -100)
                        requestid = -1;
                } else {
                    requestid = -1;
                }
            } catch (Exception e) {
                // pagecnt is overwritten with 4 after this block anyway.
                constraint = 0;
                requestid = -1;
                pagecnt = 4;
                selectedid = -1;
                positionselected = 0;
            }
        } else {
            selectedid = savedInstanceState.getInt("selectedid");
            aero = (AeroDetail) savedInstanceState.getSerializable("aero");
            if (aero == null)
                aero = new AeroDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            pagecnt = savedInstanceState.getInt("pagecnt");
            positionselected = savedInstanceState.getInt("positionselected");
            constraint = savedInstanceState.getInt("constraint");
            browsefragment = (AeroEditorBrowseFragment) getSupportFragmentManager().getFragment(savedInstanceState, AeroEditorBrowseFragment.class.getName());
            detailfragment = (AeroEditorFragment) getSupportFragmentManager().getFragment(savedInstanceState, AeroEditorFragment.class.getName());
            battletechfragment = (AeroEditorBattletechFragment) getSupportFragmentManager().getFragment(savedInstanceState, AeroEditorBattletechFragment.class.getName());
            weaponsfragment = (AeroEditorWeaponsFragment) getSupportFragmentManager().getFragment(savedInstanceState, AeroEditorWeaponsFragment.class.getName());
            // Catalogs are reloaded only on the restore path.
            ReloadWpnCatalogs();
        }
        // Always 4, whether the state was restored or not.
        pagecnt = 4;


        // Create the adapter that will return a fragment for each of the primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager2) findViewById(R.id.pager);
        // The pager's layout tag carries the orientation string and must be a String.
        screenorientation = (String) mViewPager.getTag();
        // A limit of 4 with pagecnt fixed at 4 keeps every page alive, so fragments are not
        // recreated while swiping.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        findViewById(R.id.notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenNotice();
            }
        });
        try {
            billing = new MFBilling(this, 0);
        } catch (Exception e) {
            billing = null;
        }
        sync = new MFSync(db, mfc, this);
        try {
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull final Menu menu, @NonNull final MenuInflater menuInflater) {
                    // Cleared first so repeated calls do not duplicate items.
                    menu.clear();
                    CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull final MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    // False is returned even after the item is handled here.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This must run during onCreate; androidx rejects registration once the activity is
        // started.
        GetPictureActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult data) {
                // Only RESULT_OK is forwarded, so a cancelled pick changes nothing.
                if (data.getResultCode() == Activity.RESULT_OK) {
                    Intent newdata = data.getData();
                    PictureActivityResult(data.getResultCode(), newdata);
                }

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // super runs first so the fragment manager's own state is written before the entries added
        // below.
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        savedInstanceState.putSerializable("aero", aero);
        // The aero object must stay Serializable for this to work.
        savedInstanceState.putInt("selectedid", selectedid);
        savedInstanceState.putInt("pagecnt", pagecnt);
        savedInstanceState.putInt("constraint", constraint);
        getSupportFragmentManager().putFragment(savedInstanceState, AeroEditorBrowseFragment.class.getName(), browsefragment);
        getSupportFragmentManager().putFragment(savedInstanceState, AeroEditorFragment.class.getName(), detailfragment);
        getSupportFragmentManager().putFragment(savedInstanceState, AeroEditorBattletechFragment.class.getName(), battletechfragment);
        getSupportFragmentManager().putFragment(savedInstanceState, AeroEditorWeaponsFragment.class.getName(), weaponsfragment);
        // pass bundle to retained instance fragment
        SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) savedInstanceState.clone());
        savedInstanceState.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MFCommon.ctx = this;
        // Help is shown once, on the first resume, before the flag is stored.
        if (mfc.get_Preference("firstrun_aeroeditor") == false) {
            ShowHelp_AeroEditor(0);
            mfc.set_Preference("firstrun_aeroeditor", true);
        }
        // Refresh only when a design is loaded (selectedid other than -1) and every fragment and
        // the aero object exist.
        if (selectedid != -1 && (detailfragment != null) && (battletechfragment != null) && (weaponsfragment != null) && (aero != null)) {
            // loadcomplete is held false while the fragments refresh and activate their editors.
            // It is true only around RefreshViews and after the switch to page 1.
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
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mfaeroeditor, menu);
        MenuItem benchmark = menu.findItem(R.id.action_benchmark);
        MenuItem upgrade = menu.findItem(R.id.action_upgrade);
        // Benchmark is shown from user_ttl 220 upward.
        if (mfc.user_ttl < 220) {
            benchmark.setVisible(false);
        }
        // Upgrade is hidden above 200 or once the unlimited editor preference is set.
        if (mfc.user_ttl > 200 || (MFCommon.get_Preference("mfportable_aeditorunlimited", this))) {
            upgrade.setVisible(false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back returns to the first page before it leaves the activity.
        int cur = mViewPager.getCurrentItem();
        if (cur != 0) {
            mViewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A tap outside the focused EditText drops focus and hides the keyboard. The event is
        // always passed on.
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
        // Page 0 help is the default. Pages 0 to 3 match the pager positions passed from the help
        // menu item, and any other value keeps the default.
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

    public void CreateDB() {
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception e) {
            // The editor cannot run without its database, so this aborts instead of continuing.
            throw new Error("Unable to create database");
        }
    }

    public boolean OptionsItemSelected(MenuItem item) {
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
        // The super result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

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
            // Any failure reading or showing the help text ends up here.
            MFCommon.NotifyUser("FATAL: Cannot show help", this);
        }
    }

    String imageid = "";

}

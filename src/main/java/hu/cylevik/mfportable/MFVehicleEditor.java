package hu.cylevik.mfportable;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.viewpager2.widget.ViewPager2;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Activity hosting a three-page ViewPager2: browse list, vehicle detail and Battletech view. It
 * also holds the shared editor state and the static database handle used by those pages.
 */
public class MFVehicleEditor extends AppCompatActivity {

    /**
     * Both ammo and weapon limits are 50.
     */
    public static final int MAX_AMMO_THRESHOLD = 50;
    public static final int MAX_WEAPON_THRESHOLD = 50;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ActionBar bar;
    ViewPager2 mViewPager;
    VehicleEditorBrowseFragment browsefragment;
    VehicleEditorFragment detailfragment;
    VehicleEditorBattletechFragment battletechfragment;
    boolean browsefragment_active = false;
    boolean detailfragment_active = false;
    boolean battletechfragment_active = false;
    int trycounter = 0;
    final DecimalFormat dc = MFCommon.dc;
    public static final int PICK_PICTURE = 31531;
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    ActionMode mActionMode = null;
    int actionmodepos = -1;
    public MechRecord actionmoderecord;
    Activity activ = null;
    public MFFavourites mff;
    List<String> editstatus;
    List<String> warnings;
    List<MechRecord> tempvehicles;
    int pagecnt;
    int unitid;
    String unittype;
    String unitname;
    public static DatabaseHandler db;
    List<Integer> ENERGY_WPN = null;
    List<Integer> BALLISTIC_WPN = null;
    List<Integer> MISSILE_WPN = null;
    List<Integer> MISSILE_WPN_ALL = null;
    List<Integer> MELEE_WPN = null;
    List<Integer> ALL_WPN = null;
    MFCommon mfc;
    private ProgressDialog2 progressDialog;
    boolean syncinprogress = false;
    String screenorientation = "normal-port";
    int selectedid = -1;
    boolean saved = true;
    int user_ttl;
    boolean loadcomplete = false;
    boolean editorrules = false;
    boolean colorcodes = true;
    boolean hidecustoms = false;
    int constraint = 0;
    int requestid = -1;
    int positionselected = 0;
    boolean editmode = false;
    MFSync sync;
    boolean removecomparmor = false;
    boolean blockremove = false;
    boolean havearmorcomps = false;
    VehicleCommon vc;
    boolean dontshowinvalid = false;
    boolean dontresetcount = false;
    boolean copyoverview = false;
    VehicleDetail vehicle = null;
    String bvcalctxt = "";
    String costcalctxt = "";
    boolean backpressed = false;
    boolean fulleditor = false;
    boolean recalcbvonthefly = true;
    boolean shownonweapons = false;
    Bitmap bitmap = null;
    MFBilling billing;
    boolean check_existing=false;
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
    /**
     * All four of these timestamps start at 0. Only ts_ascard can be reassigned.
     */
    final Long ts_critsheet = 0L;
    final Long ts_filllocation = ts_critsheet;
    final Long ts_distro = ts_filllocation;
    Long ts_ascard = ts_distro;

    // Context menu shown on long press of a vehicle in the browse list
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Exceptions are swallowed and true is still returned, so the mode starts even if the
            // title or menu failed.
            try {
                MenuInflater inflater = mode.getMenuInflater();
                mode.setTitle(actionmoderecord._name + " " + actionmoderecord._varnt);
                inflater.inflate(R.menu.mfvehicleedit_context, menu);
            } catch (Exception ex) {}
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_createcopy) {
                OpenVehicle(-2, actionmoderecord.get_id());
                return true;
            }
            if (itemId == R.id.action_delete) {
                DeleteVehicle(actionmoderecord.get_fullname(), actionmoderecord.get_id(), actionmodepos);
                return true;
            }
            if (itemId == R.id.action_edit) {
                OpenVehicle(actionmoderecord.get_id(), 0);
                return true;
            }
            if (itemId == R.id.action_print) {
                PrintVehicle(actionmoderecord.get_id());
                return true;
            }
            if (itemId == R.id.action_share) {
                // ids at or above 10000000 belong to designs not yet synced
                if (actionmoderecord.get_id() >= 10000000) {
                    MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
                    return true;
                }
                String sharetext = MFCommon.SHARE_VEHICLE + actionmoderecord.get_id();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sharetext);
                startActivity(Intent.createChooser(intent, "Share Vehicle"));
                return true;
            }
            if (itemId == R.id.action_sim) {
                if (actionmoderecord.get_id() >= 10000000) {
                    MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", activ);
                    return true;
                }
                // The simulator receives constraint, id and request id as strings. CLEAR_TOP
                // reuses an existing MFSim instance in the task.
                Intent intent = new Intent(getApplicationContext(), MFSim.class);
                intent.putExtra("hu.cylevik.mfportable.constraint", "0");
                intent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(actionmoderecord.get_id()));
                intent.putExtra("hu.cylevik.mfportable.selectedvehiclename", actionmoderecord.get_name() + " " + actionmoderecord.get_varnt());
                intent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(actionmoderecord.get_id()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
            if (itemId == R.id.action_textformat) {
                ShowExport(actionmoderecord.get_id());
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared so a later long press can start a new action mode.
            mActionMode = null;
        }
    };
    String imageid = "";

    public MFVehicleEditor() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState)
    {
        try {
            // The incoming bundle is swapped for the one popped from SavedInstanceFragment. If
            // that fails, the exception is swallowed and super is not called.
            outState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            super.onRestoreInstanceState(outState);
        } catch (Exception ex){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);

        // This must run before CreateDB, which builds the DatabaseHandler that vc.SetBVConstants
        // reads further down.
        DatabaseHandler.setDBLoc(this);

        setContentView(R.layout.activity_mfvehicleeditor);
        Bundle bundle = savedInstanceState;
        // popData runs here only when the system passed no bundle. With a non-null bundle its own
        // keys are read directly below.
        if (bundle == null) {
            bundle = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
        }
        Display display = this.getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);
        user_ttl = mfc.user_ttl;
        if (user_ttl == 99) {
            MFCommon.writeLog("MFVehicleEditor", "MFVehicleEditor starts, MFCommon initialized");
        }
        mff = new MFFavourites(this, display);
        CreateDB();
        vc = new VehicleCommon();
        try {
            if (MFCommon.get_Preference("pref_physrules", this)) {
                vc.physrounding = "TM";
            } else {
                vc.physrounding = "BMR";
            }
        } catch (Exception ex) {
            vc.physrounding = "TM";
        }
        try{
            editorrules = MFCommon.get_Preference("pref_editorrules", this);
        } catch (Exception ex)
        {
            editorrules = false;
        }
        try{
            dontresetcount = MFCommon.get_Preference("pref_dontresetcount", this);
        } catch (Exception ex)
        {
            dontresetcount = false;
        }
        try{
            copyoverview = MFCommon.get_Preference("pref_copyoverview", this);
        } catch (Exception ex)
        {
            copyoverview = false;
        }
        try{
            colorcodes = MFCommon.get_Preference("pref_colorcodes", this);
        } catch (Exception ex)
        {
            colorcodes = true;
        }
        try{
            hidecustoms = MFCommon.get_Preference("pref_hidecustomweapons", this);
        } catch (Exception ex)
        {
            // If the preference read fails, custom weapons are hidden. This differs from the
            // field's initial false.
            hidecustoms = true;
        }
        syncinprogress = false;
        // Only user_ttl above 500 enables the full editor. CreateOptionsMenu uses other cut-offs
        // of 220 and 200.
        if (mfc.user_ttl > 500) { fulleditor = true; } else { fulleditor = false; }
        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
        if (!mfc.get_Preference("firstrun_vehicleeditor"))
        {
            MFCommon.set_Preference("pref_recalcbvonthefly", true, this);
            MFCommon.set_Preference("pref_shownonweapons", false, this);
            MFCommon.set_Preference("pref_balance_armor", true, this);
        }
        recalcbvonthefly = MFCommon.get_Preference("pref_recalcbvonthefly", this);
        shownonweapons = MFCommon.get_Preference("pref_shownonweapons", this);

        // Needs db, so it must stay after CreateDB.
        vc.SetBVConstants(db);
        // pref_userid must hold an integer string. A NumberFormatException here is not caught.
        vehicle = new VehicleDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));

        MFCommon.ShowAds_new(this);

        // Fresh start: constraint and requestid come from string intent extras. A missing or
        // non-numeric constraint, or a missing requestid, throws, and the catch falls back to
        // constraint 0, requestid -1, nothing selected.
        if (bundle == null) {
            try {
                Intent intent = this.getIntent();
                String str2 = intent.getStringExtra("hu.cylevik.mfportable.constraint");
                constraint = Integer.parseInt(str2);
                boolean z = false;
                str2 = intent.getStringExtra("hu.cylevik.mfportable.requestid");
                // An empty requestid means no request, the same as -1. A value of -100 is also
                // normalised to -1 below.
                if (str2.length() > 0) {
                    z = true;
                }
                if (z) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                    if (requestid == -100) {
                        requestid = -1;
                    }
                } else {
                    requestid = -1;
                }
            } catch (Exception ex2) {
                constraint = 0;
                requestid = -1;
                pagecnt = 3;
                selectedid = -1;
                positionselected = 0;
            }
        } else {
            selectedid = bundle.getInt("selectedid");
            vehicle = (VehicleDetail) bundle.getSerializable("vehicle");
            pagecnt = bundle.getInt("pagecnt");
            positionselected = bundle.getInt("positionselected");
            constraint = bundle.getInt("constraint");
            browsefragment = (VehicleEditorBrowseFragment) getSupportFragmentManager().getFragment(bundle, VehicleEditorBrowseFragment.class.getName());
            detailfragment = (VehicleEditorFragment) getSupportFragmentManager().getFragment(bundle, VehicleEditorFragment.class.getName());
            battletechfragment = (VehicleEditorBattletechFragment) getSupportFragmentManager().getFragment(bundle, VehicleEditorBattletechFragment.class.getName());
            ReloadWpnCatalogs();
        }
        // Set to 3 unconditionally, so the restored and catch-block values of pagecnt never
        // survive past this line.
        pagecnt = 3;
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);
        mViewPager = findViewById(R.id.pager);
        screenorientation = (String) mViewPager.getTag();
        // A limit of 3 with three pages keeps every page's fragment alive. onResume and
        // onSaveInstanceState use all three fragment fields.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        try {
            // If MFBilling cannot be built, billing is null and later users must check for that.
            billing = new MFBilling(this,0);
        } catch (Exception ex) {
            billing = null;
        }
        sync = new MFSync(db, mfc, this);
        try {
            this.addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    // Cleared first so repeated onCreateMenu calls do not add the same items
                    // twice.
                    menu.clear();
                    CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    // Always reports the item as unhandled, whatever OptionsItemSelected returns.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered during onCreate, because androidx requires launchers to be registered before
        // the activity is started. Only RESULT_OK results reach PictureActivityResult.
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

    //region savedinstancestate
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Everything written here is copied into SavedInstanceFragment and the system bundle is
        // then emptied. The state survives in the retained fragment, not in the bundle the system
        // keeps, so any new key must be added before the clone.
        super.onSaveInstanceState(outState);
        outState.putSerializable("vehicle", vehicle);
        outState.putInt("selectedid", selectedid);
        outState.putInt("pagecnt", pagecnt);
        outState.putInt("constraint",constraint);
        getSupportFragmentManager().putFragment(outState, VehicleEditorBrowseFragment.class.getName(), browsefragment);
        getSupportFragmentManager().putFragment(outState, VehicleEditorFragment.class.getName(), detailfragment);
        getSupportFragmentManager().putFragment(outState, VehicleEditorBattletechFragment.class.getName(), battletechfragment);
        SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) outState.clone());
        // Clearing after the clone leaves the pushed copy complete. onCreate and
        // onRestoreInstanceState read it back with popData.
        outState.clear();
    }
    //endregion

    //region Lifecycles
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MFCommon.ctx is pointed at this activity each time it returns to the foreground.
        MFCommon.ctx = this;
        if (!mfc.get_Preference("firstrun_vehicleeditor"))
        {
            // Help for page 0 is shown once. The flag is set only after the dialog is shown.
            ShowHelp_VehicleEditor(0);
            mfc.set_Preference("firstrun_vehicleeditor", true);
        }
        // Restores an open design after recreation. detailfragment is used without its own null
        // check, so it must exist whenever battletechfragment does.
        if (selectedid != -1) {
            if ((battletechfragment != null) && (vehicle != null)) {
                // loadcomplete is false while the fragments reload and reconfigure, true only for
                // RefreshViews, false again while the editors activate, and true at the end.
                loadcomplete = false;
                detailfragment.RefreshDetail();
                detailfragment.ConfigChange();
                battletechfragment.SetConfig();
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
    }
    //endregion

    //region Top Menu
    public boolean CreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.mfvehicleeditor, menu);
        MenuItem item = menu.findItem(R.id.action_benchmark);
        MenuItem item2 = menu.findItem(R.id.action_upgrade);
        // The benchmark item needs user_ttl of at least 220. Upgrade is hidden above 200 or when
        // the unlimited preference is set.
        if (mfc.user_ttl < 220) {
            item.setVisible(false);
        }
        if ((mfc.user_ttl > 200) || (MFCommon.get_Preference("mfportable_veditorunlimited", this))) {
            item2.setVisible(false);
        }

        return true;
    }

    public boolean OptionsItemSelected(MenuItem item) {
        Activity activ = this;
        int itemId = item.getItemId();
        if (itemId == R.id.action_about) {
            mfc.OpenAbout(activ);
            return super.onOptionsItemSelected(item);
        }
        if (itemId == R.id.action_benchmark) {
            OpenBenchmark();
            return super.onOptionsItemSelected(item);
        }
        if (itemId == R.id.action_diceroller) {
            mfc.ShowDiceRoller(activ);
            return super.onOptionsItemSelected(item);
        }
        if (itemId == R.id.action_help) {
            ShowHelp_VehicleEditor(mViewPager.getCurrentItem());
            return super.onOptionsItemSelected(item);
        }
        if (itemId == R.id.action_quit) {
            finish();
            return super.onOptionsItemSelected(item);
        }
        if (itemId == R.id.action_settings) {
            mfc.OpenSettings(activ);
            return super.onOptionsItemSelected(item);
        }
        if (itemId == R.id.action_upgrade) {
            ShowUpgrade();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }


    //endregion

    //region Back Button
    @Override
    public void onBackPressed() {
        // Back first returns to the browse page. Only from page 0 does it leave the activity.
        if ((mViewPager.getCurrentItem() != 0))
        {
            mViewPager.setCurrentItem(0);
            return;
        }
        super.onBackPressed();
    }
    //endregion


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down outside the focused EditText, focus is cleared and the keyboard hidden.
        // The event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void ShowHelp_VehicleEditor(int page)
    {
        Drawable d = null;
        // Only pages 0 to 2 have images. Any other page passes a null drawable to HelpDialog.
        switch(page) {
            case 0:
                d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_vehicleeditorbrowse);
                break;
            case 1:
                d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_vehicleeditordetail);
                break;
            case 2:
                d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_vehicleeditorbattletech);
                break;
        }

        HelpDialog hd = new HelpDialog(this, d);
        hd.setTitle("Quick Help");
        hd.show();
    }

    public void CreateDB(){
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception ex) {
            // A database failure is rethrown as an Error, so it escapes the catch (Exception)
            // blocks elsewhere in this class.
            throw new Error("Unable to create database");
        }
    }


    public void OpenVehicleEditorHelp() {
        try {
            View v = LayoutInflater.from(this).inflate(R.layout.mecheditor_help, null);
            TextView view1 = v.findViewById(R.id.help_text);
            view1.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.vehicleeditor_help)));
            Linkify.addLinks(view1, Linkify.ALL);
            AlertDialog.Builder A = mfc.getDialogBuilder_Material();
            A.setTitle("Vehicle Editor Help");
            A.setView(v);
            A.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            A.show();
        } catch (Exception ex) {
            // Any failure while reading or showing the help text ends in this notice, not a crash.
            MFCommon.NotifyUser("FATAL: Cannot show help", this);
        }
    }
}

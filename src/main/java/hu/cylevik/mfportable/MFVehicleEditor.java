/*
 * Runs the combat-vehicle designer. A three-page ViewPager2 shows a browse list, an overview page
 * and a details page, and all three work on one VehicleDetail held in the vehicle field and stored
 * through the static DatabaseHandler. Each edit reaches an On...Change handler, which calls
 * SaveData to pull field values from both editor fragments and then RefreshViews, which reruns a
 * fixed chain of Calculate steps and pushes the results back to the fragments. The loadcomplete
 * flag decides whether RefreshViews also runs its fragment writeback and repaint parts, and
 * isEventBlocked drops every event until both editor fragments have root views. OpenVehicle and
 * OpenNewVehicle load, copy or create a design, and SaveVehicle checks, tags and stores it. Other
 * paths cover server sync, JSON import and export, picture upload, BV and cost texts, and the
 * save-slot upgrade dialog.
 */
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
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONObject;
import android.util.Log;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import java.util.Locale;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import android.util.Pair;

public class MFVehicleEditor extends AppCompatActivity {

    public static final int MAX_AMMO_THRESHOLD = 50;
    public static final int MAX_WEAPON_THRESHOLD = 50;
    /**
     * Supplies the three pages. Its createFragment also stores each fragment it creates into the
     * browsefragment, detailfragment and battletechfragment fields below.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ActionBar bar;
    ViewPager2 mViewPager;
    /**
     * These three page references are set by SectionsPagerAdapter.createFragment or fetched from
     * the saved bundle in onCreate. Most editor methods call detailfragment and battletechfragment
     * without a null check, so they assume the pages already exist.
     */
    VehicleEditorBrowseFragment browsefragment;
    VehicleEditorFragment detailfragment;
    VehicleEditorBattletechFragment battletechfragment;
    /**
     * Readiness flags that OpenVehicle checks before it touches the fragments. This class only
     * reads them, and it keeps retrying until all three are true.
     */
    boolean browsefragment_active = false;
    boolean detailfragment_active = false;
    boolean battletechfragment_active = false;
    /**
     * Counts OpenVehicle's delayed retries. It is only ever incremented, so the
     * MFCommon.WAIT_TRIES budget covers every retry over the activity's lifetime.
     */
    int trycounter = 0;
    /**
     * Shared number formatter for the tonnage labels in PrintSummaries and in the quantity chooser
     * of GetNumberofEquipments.
     */
    final DecimalFormat dc = MFCommon.dc;
    public static final int PICK_PICTURE = 31531;
    /**
     * Registered in onCreate. Its callback passes only RESULT_OK results on to
     * PictureActivityResult.
     */
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    /**
     * Holds the context action mode for the browse list while it is open. onDestroyActionMode
     * resets it to null, and mechlistOptionClick will not start a second mode while it is set.
     */
    ActionMode mActionMode = null;
    /**
     * List position and record picked by StartActionMode. The action mode callback reads both when
     * the user taps a menu item.
     */
    int actionmodepos = -1;
    public MechRecord actionmoderecord;
    /**
     * Set to this activity by StartActionMode. The action mode callback passes it to
     * MFCommon.ShowDialog.
     */
    Activity activ = null;
    public MFFavourites mff;
    /**
     * Rebuilt by each GetVehicleEditStatus call. OpenProblemList reads editstatus right after that
     * call to list the problems as HTML.
     */
    List<String> editstatus;
    List<String> warnings;
    /**
     * Scratch list that holds the result of db.getVehicles before it is copied into the browse
     * fragment's list.
     */
    List<MechRecord> tempvehicles;
    int pagecnt;
    int unitid;
    String unittype;
    String unitname;
    /**
     * Static, so every instance shares it. CreateDB replaces it on each onCreate, and the other
     * methods here use it as the catalog and custom-design store.
     */
    public static DatabaseHandler db;
    /**
     * Weapon id catalogs that ReloadWpnCatalogs loads lazily. A null list means that catalog has
     * not been fetched yet.
     */
    List<Integer> ENERGY_WPN = null;
    List<Integer> BALLISTIC_WPN = null;
    List<Integer> MISSILE_WPN = null;
    List<Integer> MISSILE_WPN_ALL = null;
    List<Integer> MELEE_WPN = null;
    List<Integer> ALL_WPN = null;
    MFCommon mfc;
    /**
     * Created in the fluff refresh task's onPreExecute and dismissed in its onPostExecute.
     * UploadImage also passes it to MFCommon.UploadImageTask.
     */
    private ProgressDialog2 progressDialog;
    /**
     * Set while a server fluff refresh or an image upload is running. While it is set,
     * SaveVehicle, GetCustomVehicleFluffs and GetPictureFromGallery return at once.
     */
    boolean syncinprogress = false;
    /**
     * Read from the pager view's tag in onCreate, so its value comes from whichever layout
     * resource was inflated.
     */
    String screenorientation = "normal-port";
    /**
     * Holds -1 when no design is open, -2 for a new or copied design not yet stored, and the
     * database id otherwise. SaveVehicle replaces it with the id the store returns, and CancelEdit
     * puts it back to -1.
     */
    int selectedid = -1;
    /**
     * The Save buttons of the discard dialogs set this to false before calling SaveVehicle. Only a
     * successful store sets it back to true, so a save that stops on validation or the slot limit
     * keeps the next design from opening.
     */
    boolean saved = true;
    int user_ttl;
    /**
     * When true, RefreshViews also runs its fragment writeback and repaint steps. Those steps run
     * with the flag cleared, so any nested RefreshViews reached from inside them skips those
     * parts.
     */
    boolean loadcomplete = false;
    /**
     * Chooses the rounding variants in CalculateArmor, CalculateTarcomp, AutoDistributeArmor and
     * the power amplifier mass, and turns off the linked missile fire control in OnFCSChange.
     */
    boolean editorrules = false;
    boolean colorcodes = true;
    boolean hidecustoms = false;
    /**
     * Read from the launching intent, saved and restored with the instance state, and defaulted to
     * 0 when the extras cannot be parsed.
     */
    int constraint = 0;
    /**
     * Request id read from the intent. Both a missing value and -100 become -1.
     */
    int requestid = -1;
    int positionselected = 0;
    /**
     * True while a design is open for editing. SaveVehicle does nothing while it is false, and
     * CancelEdit clears it.
     */
    boolean editmode = false;
    MFSync sync;
    /**
     * Set true by the signature system handlers and cleared at the end of CalculateWeapons.
     */
    boolean removecomparmor = false;
    boolean blockremove = false;
    boolean havearmorcomps = false;
    /**
     * Rules helper that gives BV constants, suspension factors, engine specs, armor types and
     * cost. onCreate sets its physrounding and loads its BV constants from db before any
     * calculation runs.
     */
    VehicleCommon vc;
    /**
     * Passed to db.getVehicles on every reload of the browse list.
     */
    boolean dontshowinvalid = false;
    boolean dontresetcount = false;
    boolean copyoverview = false;
    VehicleDetail vehicle = null;
    /**
     * HTML explanations that ReCalcBV fills. OpenBVCalc and OpenCostCalc show them.
     */
    String bvcalctxt = "";
    String costcalctxt = "";
    boolean backpressed = false;
    /**
     * Set in onCreate and true only for user_ttl above 500.
     */
    boolean fulleditor = false;
    /**
     * When false, ReCalcBV(false) does nothing, so BV and cost are computed only by SaveVehicle,
     * by OpenBVCalc and OpenCostCalc, or by the test runs.
     */
    boolean recalcbvonthefly = true;
    boolean shownonweapons = false;
    /**
     * OpenNewVehicle recycles and clears this bitmap whenever a design is opened. GetPictureOutput
     * compresses it to JPEG.
     */
    Bitmap bitmap = null;
    MFBilling billing;
    /**
     * Set true when a copy is opened in OpenNewVehicle.
     */
    boolean check_existing=false;
    /**
     * Per-step durations in milliseconds for the last RefreshViews run. RefreshViews resets them
     * at its start, and OpenBenchmark shows them.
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
    /**
     * These final entries stay 0, and OpenBenchmark still lists them. ts_ascard starts from the
     * same 0, but RefreshViews overwrites it whenever it refreshes the AS card.
     */
    final Long ts_critsheet = 0L;
    final Long ts_filllocation = ts_critsheet;
    final Long ts_distro = ts_filllocation;
    Long ts_ascard = ts_distro;

    // Context menu shown on long press of a vehicle in the browse list
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {
                MenuInflater inflater = mode.getMenuInflater();
                // The title comes from the record StartActionMode picked. Any exception is
                // swallowed, and the method still returns true, so the mode can start without a
                // title or menu.
                mode.setTitle(actionmoderecord._name + " " + actionmoderecord._varnt);
                inflater.inflate(R.menu.mfvehicleedit_context, menu);
            } catch (Exception ex) {}
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on this prepare pass.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            // A vehicle id of -2 together with a positive template id sends OpenNewVehicle down
            // its copy branch, which loads the template from the database.
            if (itemId == R.id.action_createcopy) {
                OpenVehicle(-2, actionmoderecord.get_id());
                return true;
            }
            if (itemId == R.id.action_delete) {
                // The list position goes along so that a confirmed delete can drop the same row
                // from browsefragment.allvehicles.
                DeleteVehicle(actionmoderecord.get_fullname(), actionmoderecord.get_id(), actionmodepos);
                return true;
            }
            if (itemId == R.id.action_edit) {
                // Opening with template id 0 loads the stored design under its own id through the
                // selectedid > 0 branch.
                OpenVehicle(actionmoderecord.get_id(), 0);
                return true;
            }
            if (itemId == R.id.action_print) {
                PrintVehicle(actionmoderecord.get_id());
                return true;
            }
            if (itemId == R.id.action_share) {
                // ids at or above 10000000 belong to designs not yet synced
                if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {
                    MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
                    return true;
                }
                // The shared text is MFCommon.SHARE_VEHICLE followed by the numeric server id,
                // which is why unsynced local ids are refused just above.
                String sharetext = MFCommon.SHARE_VEHICLE + actionmoderecord.get_id();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sharetext);
                startActivity(Intent.createChooser(intent, "Share Vehicle"));
                return true;
            }
            if (itemId == R.id.action_sim) {
                // Ids at or above DatabaseHandler.LOCAL_ID_START have not been synced, so the
                // simulator is not started for them.
                if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {
                    MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", activ);
                    return true;
                }
                // MFSim gets every extra as a string. The vehicle id serves as both selectedid and
                // requestid, and FLAG_ACTIVITY_CLEAR_TOP is set on the intent.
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
                // The int overload loads the stored record from the database, so the export shows
                // the saved state and not unsaved edits.
                ShowExport(actionmoderecord.get_id());
                return true;
            }
            // Returning false reports the item as not handled, so other handlers may still see it.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference lets mechlistOptionClick start a new action mode later.
            mActionMode = null;
        }
    };
    /**
     * Name of the image being uploaded. UploadImage builds it, and the upload callback reads it
     * back.
     */
    String imageid = "";

    public MFVehicleEditor() {
    }

    /**
     * Swaps the bundle the system passes for the copy that onSaveInstanceState parked in
     * SavedInstanceFragment, since the system's own copy was cleared there. If popData throws, the
     * exception is swallowed and the superclass restore is skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle outState)
    {
        try {
            outState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            super.onRestoreInstanceState(outState);
        } catch (Exception ex){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks the runtime to run garbage collection before the heavy layout and database setup.
        System.gc();
        super.onCreate(savedInstanceState);

        // The database location has to be known before CreateDB constructs the DatabaseHandler a
        // few steps later.
        DatabaseHandler.setDBLoc(this);

        setContentView(R.layout.activity_mfvehicleeditor);
        Bundle bundle = savedInstanceState;
        // popData runs here when the system passed no bundle or the one onSaveInstanceState emptied.
        if (bundle == null || bundle.isEmpty()) {
            bundle = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            // The fragment manager's own state went with the cleared bundle, so the parked
            // fragment references name fragments that no longer exist; the pager makes new ones.
            if (bundle != null) {
                bundle.remove(VehicleEditorBrowseFragment.class.getName());
                bundle.remove(VehicleEditorFragment.class.getName());
                bundle.remove(VehicleEditorBattletechFragment.class.getName());
            }
        }
        // The default display is handed to MFCommon and MFFavourites, which take it in their
        // constructors.
        Display display = this.getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);
        user_ttl = mfc.user_ttl;
        // A user_ttl of exactly 99 turns on the MFCommon.writeLog diagnostics throughout this
        // class.
        if (user_ttl == 99) {
            MFCommon.writeLog("MFVehicleEditor", "MFVehicleEditor starts, MFCommon initialized");
        }
        mff = new MFFavourites(this, display);
        // The database must exist before vc.SetBVConstants(db), before the catalog lookups and
        // before any design is loaded. CreateDB turns a failure into an Error.
        CreateDB();
        vc = new VehicleCommon();
        // pref_physrules picks the rounding mode: true gives "TM" and false gives "BMR". If the
        // preference cannot be read, the mode falls back to "TM".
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
        // If the preference cannot be read, custom weapons are hidden, which differs from the
        // field's false initial value.
        try{
            hidecustoms = MFCommon.get_Preference("pref_hidecustomweapons", this);
        } catch (Exception ex)
        {
            hidecustoms = true;
        }
        syncinprogress = false;
        if (mfc.user_ttl > 500) { fulleditor = true; } else { fulleditor = false; }
        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
        // On the first run the BV, non-weapon and armor balance preferences are seeded before they
        // are read below. onResume sets the firstrun flag only after it has shown the help.
        if (!mfc.get_Preference("firstrun_vehicleeditor"))
        {
            MFCommon.set_Preference("pref_recalcbvonthefly", true, this);
            MFCommon.set_Preference("pref_shownonweapons", false, this);
            MFCommon.set_Preference("pref_balance_armor", true, this);
        }
        recalcbvonthefly = MFCommon.get_Preference("pref_recalcbvonthefly", this);
        shownonweapons = MFCommon.get_Preference("pref_shownonweapons", this);

        // The BV constants come from db, which is why this call follows CreateDB.
        vc.SetBVConstants(db);
        // A placeholder design owned by the current user, so the fragments have something to bind
        // before any design is opened. Integer.parseInt throws NumberFormatException on a
        // non-numeric pref_userid, and this line does not catch it.
        vehicle = new VehicleDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));

        MFCommon.ShowAds_new(this);

        // On a fresh start the extras are read from the intent. A missing extra makes parseInt or
        // length throw, and the catch then resets constraint, requestid, pagecnt, selectedid and
        // positionselected together.
        if (bundle == null) {
            try {
                Intent intent = this.getIntent();
                String str2 = intent.getStringExtra("hu.cylevik.mfportable.constraint");
                constraint = Integer.parseInt(str2);
                boolean z = false;
                str2 = intent.getStringExtra("hu.cylevik.mfportable.requestid");
                // A request id counts as present only when its extra is a non-empty string.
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
            // On the restore path the open design comes back as the serialized VehicleDetail.
            // FragmentManager.getFragment returns null for the keys removed earlier, so those
            // pages are built fresh by the adapter.
            selectedid = bundle.getInt("selectedid");
            vehicle = (VehicleDetail) bundle.getSerializable("vehicle");
            pagecnt = bundle.getInt("pagecnt");
            positionselected = bundle.getInt("positionselected");
            constraint = bundle.getInt("constraint");
            browsefragment = (VehicleEditorBrowseFragment) getSupportFragmentManager().getFragment(bundle, VehicleEditorBrowseFragment.class.getName());
            detailfragment = (VehicleEditorFragment) getSupportFragmentManager().getFragment(bundle, VehicleEditorFragment.class.getName());
            battletechfragment = (VehicleEditorBattletechFragment) getSupportFragmentManager().getFragment(bundle, VehicleEditorBattletechFragment.class.getName());
            // Loads the weapon catalogs as OpenNewVehicle would, since the restored design skips
            // that method.
            ReloadWpnCatalogs();
        }
        // Always three pages, whatever the bundle held.
        pagecnt = 3;
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);
        mViewPager = findViewById(R.id.pager);
        screenorientation = (String) mViewPager.getTag();
        // With three pages and an offscreen limit of 3, ViewPager2 keeps every page loaded, so
        // both editor fragments stay reachable while the browse page is shown.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        try {
            // If MFBilling cannot be built, billing is null, and ShowUpgrade then shows only an OK
            // button.
            billing = new MFBilling(this,0);
        } catch (Exception ex) {
            billing = null;
        }
        sync = new MFSync(db, mfc, this);
        try {
            // Menus go through a MenuProvider. onCreateMenu clears the menu and rebuilds it with
            // CreateOptionsMenu. onMenuItemSelected returns false, so the selection is never
            // reported as consumed.
            this.addMenuProvider(new MenuProvider() {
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

        // androidx requires registerForActivityResult to be called before the activity is started,
        // which is why the launcher is registered here in onCreate.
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
        // super runs first, so the fragment manager's state goes into outState along with the
        // fields added below.
        super.onSaveInstanceState(outState);
        outState.putSerializable("vehicle", vehicle);
        outState.putInt("selectedid", selectedid);
        outState.putInt("pagecnt", pagecnt);
        outState.putInt("constraint",constraint);
        // putFragment stores only references to the three pages. onCreate turns them back into
        // fragments with getFragment.
        getSupportFragmentManager().putFragment(outState, VehicleEditorBrowseFragment.class.getName(), browsefragment);
        getSupportFragmentManager().putFragment(outState, VehicleEditorFragment.class.getName(), detailfragment);
        getSupportFragmentManager().putFragment(outState, VehicleEditorBattletechFragment.class.getName(), battletechfragment);
        // A clone of the full bundle, including the serialized design, is parked in
        // SavedInstanceFragment. outState is then cleared, so the system keeps an empty bundle,
        // and onCreate or onRestoreInstanceState fetches the real one with popData.
        SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) outState.clone());
        outState.clear();
    }
    //endregion

    //region Lifecycles
    @Override
    public void onPause() {
        super.onPause();
        // The overview page's typed texts go into the design, so the refresh on resume (or after
        // a turn) shows them again.
        if (selectedid != -1 && battletechfragment != null && vehicle != null) detailfragment.WriteBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives MFCommon's static context the activity that is now in the foreground.
        MFCommon.ctx = this;
        // The first time the editor opens, the browse page help is shown and the firstrun flag is
        // set, so the help and the preference seeding in onCreate happen only once.
        if (!mfc.get_Preference("firstrun_vehicleeditor"))
        {
            ShowHelp_VehicleEditor(0);
            mfc.set_Preference("firstrun_vehicleeditor", true);
        }
        // Rebinds an open design after a pause or a configuration change, in the same order as
        // OpenNewVehicle. The fragments refresh with loadcomplete false, one RefreshViews runs
        // with it true so the fragment phases take part, and then the editors are activated.
        if (selectedid != -1) {
            if ((battletechfragment != null) && (vehicle != null)) {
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
                // Each resume with an open design lands on the overview page.
                mViewPager.setCurrentItem(1);
                loadcomplete = true;
            }
        }
    }
    //endregion

    //region Top Menu
    public boolean CreateOptionsMenu(Menu menu) {
        // The benchmark item is shown only from user_ttl 220 up. The upgrade item is hidden above
        // 200 or once the unlimited purchase preference is set.
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.mfvehicleeditor, menu);
        MenuItem item = menu.findItem(R.id.action_benchmark);
        MenuItem item2 = menu.findItem(R.id.action_upgrade);
        if (mfc.user_ttl < 220) {
            item.setVisible(false);
        }
        if ((mfc.user_ttl > 200) || (MFCommon.get_Preference("mfportable_veditorunlimited", this))) {
            item2.setVisible(false);
        }

        return true;
    }

    /**
     * Each branch acts and then returns the superclass result. The MenuProvider ignores that
     * return value.
     */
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
        // Back on the overview or details page returns to the browse page without closing the open
        // design. Only on the browse page does Back leave the activity.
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
        // On a touch down, if the focused EditText's global visible rectangle does not contain the
        // raw touch point, focus is cleared and the soft keyboard is hidden. The event is always
        // passed on to super afterwards.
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

    /**
     * Page 0 shows the browse help, 1 the overview help and 2 the details help. Any other value
     * leaves d null, and that null goes to HelpDialog as it is.
     */
    public void ShowHelp_VehicleEditor(int page)
    {
        Drawable d = null;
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
            // onCreate does not catch this Error, so a database that cannot be created stops the
            // activity from starting.
            throw new Error("Unable to create database");
        }
    }


    public void OpenVehicleEditorHelp() {
        try {
            View v = LayoutInflater.from(this).inflate(R.layout.mecheditor_help, null);
            TextView view1 = v.findViewById(R.id.help_text);
            // The help is HTML read from a raw resource, and Linkify makes its links tappable. Any
            // exception while building the dialog is shown as a single notification.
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
            MFCommon.NotifyUser("FATAL: Cannot show help", this);
        }
    }

    /* OPEN AND CLOSE */
    public void OpenVehicle(final int vehicleid, final int templateid)
    {
        // Returns at once while the activity is finishing. This covers the delayed retries posted
        // below.
        if(this.isFinishing()) return;

        // Until all three fragments report readiness, this call reposts itself after
        // MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED. Once trycounter reaches
        // MFCommon.WAIT_TRIES, it shows the fatal notice instead.
        if(!browsefragment_active || !detailfragment_active || !battletechfragment_active) {
            trycounter++;
            if (trycounter < MFCommon.WAIT_TRIES)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OpenVehicle(vehicleid, templateid);
                    }
                }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
            else MFCommon.NotifyUser("FATAL Error VE-00: Editor Initialization Failed. Please contact support if this error persists");
            return;
        }

        // When a design is already open, the user picks Save, Discard or Cancel first. Only Save
        // and Discard go on to OpenNewVehicle, and Cancel keeps the current design.
        if(selectedid != -1)
        {
            // ask for action
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();

            dialogBuilder.setTitle("Discard");
            dialogBuilder.setMessage("What should we do with the currently open vehicle?");
            dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Outside edit mode there is nothing to save. In edit mode, a SaveVehicle that
                    // stops early leaves saved false, and the new design is not opened.
                    if (editmode) {
                        saved = false;
                        SaveVehicle();
                        if (!saved) return;
                    }
                    CancelEdit();
                    OpenNewVehicle(vehicleid, templateid, null);
                }
            });

            dialogBuilder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    CancelEdit();
                    OpenNewVehicle(vehicleid, templateid, null);
                }
            });

            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { }
            });
            dialogBuilder.show();
        }
        else OpenNewVehicle(vehicleid, templateid, null);
    }
    /**
     * The selectedid parameter shadows the field and is copied into it first. A value of -2 with
     * sourceid > 0 copies a design, -2 with sourceid 0 creates a blank one, and a positive value
     * opens a stored one. The vehicle argument is non-null only on the JSON import path.
     */
    public void OpenNewVehicle(final int selectedid, int sourceid, VehicleDetail vehicle)
    {
        this.selectedid = selectedid;
        // The previous design's picture bitmap is freed before a new design is loaded.
        if(bitmap !=null) { bitmap.recycle(); bitmap = null; }

        if(selectedid==-2 && sourceid>0){ //Copy
            check_existing=true;

            try
            {
                // An imported design keeps its data. Only the invalid marker, its id and its file
                // name are reset, so saving inserts it as a new record.
                if(vehicle != null)
                {
                    this.vehicle = vehicle;
                    this.vehicle._varnt = this.vehicle._varnt.replace("(Invalid)","");
                    this.vehicle.set_id(-2);
                    this.vehicle.set_filename("");
                }
                else
                {
                    // A database copy gets the user id appended to its variant. Its BV, cost and
                    // derived texts are cleared so they are rebuilt, and its fluff texts are
                    // cleared too unless pref_copyoverview is set.
                    this.vehicle = db.getVehicle(sourceid, mff.getFavourites());
                    this.vehicle._varnt = this.vehicle._varnt.replace("(Invalid)","");

                    this.vehicle.set_id(-2);
                    this.vehicle.set_varnt(this.vehicle.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    this.vehicle.set_bv(0);
                    this.vehicle.set_bv2(0);
                    this.vehicle.set_bv2_hm(0);
                    this.vehicle.set_bv2_mf(0);
                    this.vehicle.set_bv1_hm(0);
                    this.vehicle.set_bv1_mf(0);
                    this.vehicle.set_bv1_w_c3(0);
                    this.vehicle.set_cost(0);
                    this.vehicle.set_filename("");
                    this.vehicle.set_weaponvalue("");
                    this.vehicle.set_damagefactor("");
                    this.vehicle.set_battleforce2("");
                    this.vehicle.set_subtro("");
                    this.vehicle.set_secondpic("");
                    if(!copyoverview){
                        this.vehicle.set_overview("");
                        this.vehicle.set_capabilities("");
                        this.vehicle.set_deployment("");
                        this.vehicle.set_variants("");
                        this.vehicle.set_notable("");
                        this.vehicle.set_battlehistory("");
                    }
                }

                // Database copies with a source id below 100000 move up one rules level. Level 3
                // is checked before level 2, so a level-2 design becomes 3 and is not moved on to
                // 4. Each new label is vc.ruleslevel at index level - 1.
                if(this.vehicle.getRuleslevel() == 3 && vehicle == null && sourceid<100000) { this.vehicle.setRuleslevel(4); this.vehicle.set_rules(vc.ruleslevel.get(3)); }
                if(this.vehicle.getRuleslevel() == 2 && vehicle == null && sourceid<100000) { this.vehicle.setRuleslevel(3); this.vehicle.set_rules(vc.ruleslevel.get(2)); }
            }
            catch(Exception e) { MFCommon.NotifyUser("Couldn`t copy Vehicle", this); return; }

            //Set owner id
            try {
                // The copy is owned by the current user. If the user id does not parse, the source
                // design's owner stays.
                int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                this.vehicle.set_owner_id(userid);
            } catch (Exception e){}
        }

        if(selectedid>0)
        {
            try {
                this.vehicle = db.getVehicle(selectedid, mff.getFavourites());
                // The marker is removed on load because SaveVehicle appends it again whenever
                // errors remain.
                this.vehicle._varnt = this.vehicle._varnt.replace("(Invalid)","");
            } catch (Exception e) { MFCommon.NotifyUser("Couldn`t open Vehicle", this); return; }
        }

        // A blank design starts with zero BV and cost, and its factors are computed right away so
        // the fragments show consistent derived values.
        if(selectedid==-2 && sourceid==0 )
        {
            //new unit selected
            int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
            this.vehicle = new VehicleDetail(userid);

            this.vehicle.set_bv(0);
            this.vehicle.set_bv2(0);
            this.vehicle.set_bv2_hm(0);
            this.vehicle.set_bv2_mf(0);
            this.vehicle.set_bv1_hm(0);
            this.vehicle.set_bv1_mf(0);
            this.vehicle.set_bv1_w_c3(0);
            this.vehicle.set_cost(0);
            this.vehicle.CalculateFactors();
        }

        // The weapon catalogs load once, before the fragments are refreshed with the new design.
        ReloadWpnCatalogs();
        // The fragments are reloaded with loadcomplete false. Then exactly one RefreshViews runs
        // with it true, so the writeback and repaint phases run once, before the editors are
        // activated and the overview page is shown.
        loadcomplete = false;
        detailfragment.ConfigChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        battletechfragment.ChangeHeatsinks();

        loadcomplete = true;
        RefreshViews();
        loadcomplete = false;

        editmode = true;
        detailfragment.ActivateEditor();
        detailfragment.JumpingChange();
        battletechfragment.ActivateEditor();

        mViewPager.setCurrentItem(1);
        loadcomplete = true;
    }
    public void ReloadWpnCatalogs()
    {
        // Each catalog is fetched only while it is still null, so later calls cost nothing. The
        // type codes are passed to db.getWeaponIds as they stand, each with the "CV" unit type.
        if(ENERGY_WPN == null) ENERGY_WPN = db.getWeaponIds(1,  "CV");
        if(BALLISTIC_WPN == null) BALLISTIC_WPN = db.getWeaponIds(2,  "CV");
        if(MISSILE_WPN == null) MISSILE_WPN = db.getWeaponIds(3,  "CV");
        if(MISSILE_WPN_ALL == null) MISSILE_WPN_ALL = db.getWeaponIds(6,  "CV");
        if(MELEE_WPN == null) MELEE_WPN = db.getWeaponIds(4,  "CV");

        // The combined list is built only from the energy, ballistic and missile lists.
        // MISSILE_WPN_ALL and MELEE_WPN are not part of it.
        if(ALL_WPN == null)
        {
            ALL_WPN = new ArrayList<>();
            ALL_WPN.addAll(ENERGY_WPN);
            ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN);
        }
    }
    /* END OPEN AND CLOSE */


    /* ACTION MODE FUNCTIONS */
    public void mechlistDeleteOnClick(View v)
    {
        // The row's tag holds its position in browsefragment.allvehicles. ForceSyncButton runs
        // right away, before the user has answered the delete dialog.
        int position = (int) v.getTag();
        DeleteVehicle(browsefragment.allvehicles.get(position).get_fullname(), browsefragment.allvehicles.get(position).get_id(), position);
        browsefragment.ForceSyncButton();
    }
    public void mechlistOptionClick(View v)
    {
        // Only one context action mode can be open at a time.
        if (mActionMode != null) return;
        StartActionMode((int) v.getTag());
    }
    //DELETE
    public void DeleteVehicle(String vehicleName, final int vehicleid, final int itemIdToRemove)
    {
        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();

        dialogBuilder.setTitle("Delete Vehicle");
        dialogBuilder.setMessage("Erase " + vehicleName + "?");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The list row is removed only when the database delete succeeds. A success also
                // calls CancelEdit, which closes whatever design is open in the editor.
                if(db.DeleteCustomVehicle(vehicleid))
                {
                    browsefragment.allvehicles.remove(itemIdToRemove);
                    browsefragment.sa2.notifyDataSetChanged();
                    CancelEdit();
                }
                else
                {
                    ShowDialog("Delete Failed", "Error");
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        dialogBuilder.show();
    }
    public void DeleteAllVehicles()
    {
        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();

        dialogBuilder.setTitle("Delete All");
        dialogBuilder.setMessage("Erase All Vehicles?");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing all designs empties the browse list, but the design open in the editor
                // stays open.
                if(db.DeleteAllCustomVehicle())
                {
                    browsefragment.allvehicles.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                }
                else
                {
                    ShowDialog("Delete All Failed", "Error");
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        dialogBuilder.show();
    }

    //SYNC
    public void ResyncAllVehicles()
    {
        // The online check comes first because the designs are reloaded from the server right
        // after the local ones are physically deleted.
        if(mfc.isOnline()){
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();

            dialogBuilder.setTitle("Restore from backup");
            dialogBuilder.setMessage("Reload All Your Custom Vehicles From Server? \n\n It will delete all custom vehicles on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // After a successful delete, the open design is closed and the list is emptied
                    // before RefreshCustomVehicles fills it again from the server.
                    if(db.DeleteAllCustomVehiclesPhysically())
                    {
                        CancelEdit();
                        browsefragment.allvehicles.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomVehicles();
                    }
                    else
                    {
                        ShowDialog("Restore Failed", "Error");
                    }
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { }
            });
            dialogBuilder.show();
        }
        else ShowDialog("No internet connection", "error");
    }
    public void PrintVehicle(int id)
    {
        int unittype = MFCommon.GetUnitNumFromType("V");
        // Designs that have not been synced have no server id, so no PDF can be downloaded for
        // them.
        if(id>=DatabaseHandler.LOCAL_ID_START) { MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", this); return; }
        mfc.DownloadPDF(id, unittype, DatabaseHandler.getFileName(id, unittype));
    }
    public void RefreshCustomVehicles()
    {
        // The callback returns early if the activity is finishing, so it never touches the
        // fragments of an activity that is closing.
        sync.RefreshCustomVehicles(true, new MFSync.AsyncResponse()
        {
            @Override
            public void processFinish(int code, String result) {
                if(isFinishing()) return;
                // Codes 1 and 2 both rebuild the list from the database. Only these values
                // clear syncinprogress; any other code leaves it set.
                if(code==1)
                {
                    browsefragment.allvehicles.clear();
                    // The browse list is rebuilt from the database with the browse fragment's
                    // ordering, the favourites and the invalid-design filter.
                    tempvehicles = db.getVehicles("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);

                    if(mfc.user_ttl==99) MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask2","Populating browser");
                    browsefragment.allvehicles.addAll(tempvehicles);
                    browsefragment.sa2.notifyDataSetChanged();
                    browsefragment.SetMessageBar();
                    if(detailfragment!=null) detailfragment.RefreshPictures();

                    syncinprogress = false;
                }
                else if(code == 2)
                {
                    browsefragment.allvehicles.clear();
                    tempvehicles = db.getVehicles("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);
                    browsefragment.allvehicles.addAll(tempvehicles);
                    browsefragment.sa2.notifyDataSetChanged();

                    if(mfc.user_ttl==99) MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask3","Browser refreshed");
                    browsefragment.SetMessageBar();
                    if(detailfragment!=null) detailfragment.RefreshPictures();

                    syncinprogress = false;
                }
            }
        });
    }
    public void GetCustomVehicleFluffs()
    {
        // The checks run in order: a sync in progress, then login, then connection, then whether
        // the user has any custom designs. The first one that fails shows its message and stops.
        if(syncinprogress){ if(mfc.user_ttl==99) MFCommon.NotifyUser("Sync in progess flag set", this); return; }
        if(!mfc.get_Preference("pref_mflogin")) { MFCommon.ShowDialog("To use server storage you have to login first", "Error", this); return; }
        if(!mfc.isOnline()) { MFCommon.ShowDialog("Server storage sync needs online connection", "Error", this); return; }

        if(!db.HaveCustomVehicles(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) { MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error", this); return; }

        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();

        dialogBuilder.setTitle("Get data from server");
        dialogBuilder.setMessage("Overwrite local custom vehicles' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your vehicles on server.) Unsaved design data for currently open unit will be lost.");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    if (user_ttl == 99)
                        MFCommon.writeLog("MFVehicleEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
                    // The flag is raised before the task starts, and the task's onPostExecute
                    // lowers it.
                    syncinprogress = true;
                    new CustomVehicleFluffRefreshTask().execute();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        dialogBuilder.show();
    }

    /**
     * Any exception while showing the dialog is swallowed, for example when the window has already
     * gone.
     */
    public void ShowDialog(String msg, String caption)
    {
        try{
            MFCommon.ShowDialog(msg, caption, this);
        } catch (Exception ignored){  }
    }





    public void SaveVehicle() {
        // Outside edit mode, or while a sync or upload runs, the call returns without saving, and
        // saved keeps whatever value it had.
        if (!editmode || syncinprogress) {
            return;
        }

        try {
            // The slot limit applies only to new designs, which have a negative id. Updates to
            // stored designs are always allowed, and an exception from the count check lets the
            // save go on.
            if (!db.CheckCustomVehicleCount() && vehicle.get_id() < 0) {
                ShowUpgrade();
                return;
            }
        } catch (Exception ex) {
        }

        // The overview texts are pulled from the detail fragment first, so the length limits below
        // check what the user has typed.
        detailfragment.WriteBack();

        // The first failing limit shows its dialog and returns, leaving saved false. Names must be
        // 1 to 60 characters, variant and several component names at most 60, and manufacturer,
        // factory location, communication and targeting system at most 250.
        if (vehicle.get_name().length() < 1) {
            MFCommon.ShowDialog("Cannot Save Vehicle without a Name", "Error", this);
            return;
        }
        if (vehicle.get_name().length() > 60) {
            MFCommon.ShowDialog("Vehicle Name is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_varnt().length() > 60) {
            MFCommon.ShowDialog("Vehicle Code/Variant is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_manufacturer().length() > 250) {
            MFCommon.ShowDialog("Manufacturer Too Long", "Error", this);
            return;
        }
        if (vehicle.get_location().length() > 250) {
            MFCommon.ShowDialog("Factory Location is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_communicationsystem().length() > 250) {
            MFCommon.ShowDialog("Communication System is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_targetingsystem().length() > 250) {
            MFCommon.ShowDialog("Targeting System is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_jumpjetmanufacturer().length() > 60) {
            MFCommon.ShowDialog("Jump Jet Manufacturer is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_armor_manufacturer().length() > 60) {
            MFCommon.ShowDialog("Armor Manufacturer is Too Long", "Error", this);
            return;
        }
        if (vehicle.get_enginename().length() > 60) {
            MFCommon.ShowDialog("Power Plant Type is Too Long", "Error", this);
            return;
        }

        // New designs are stored with active value 2 and existing ones with 3.
        if (selectedid < 0) {
            vehicle.set_active(2);
        } else {
            vehicle.set_active(3);
        }
        //Mentünk:

        SaveData();

        // The invalid marker is appended at most once, and only for errors, not for warnings.
        // GetVehicleEditStatus reads the derived values from the last RefreshViews, which runs
        // before this SaveData returns.
        if ((GetVehicleEditStatus().errcodes.size() > 0) && !vehicle.get_varnt().contains("(Invalid)")) {
            vehicle._varnt = vehicle.get_varnt() + "(Invalid)";
        }

        // Empty fluff texts are stored as "N/A".
        if (vehicle.get_overview().length() < 1) {
            vehicle.set_overview("N/A");
        }
        if (vehicle.get_capabilities().length() < 1) {
            vehicle.set_capabilities("N/A");
        }
        if (vehicle.get_deployment().length() < 1) {
            vehicle.set_deployment("N/A");
        }
        if (vehicle.get_variants().length() < 1) {
            vehicle.set_variants("N/A");
        }
        if (vehicle.get_notable().length() < 1) {
            vehicle.set_notable("N/A");
        }
        if (vehicle.get_battlehistory().length() < 1) {
            vehicle.set_battlehistory("N/A");
        }

        vehicle.set_damagefactor("");
        vehicle.set_battleforce2("");

        // For mixed tech (techbase 2), every (IS) and (C) tag is first stripped from the engine,
        // armor and heat sink names. Then each gets exactly one tag from its own techbase, 0 for
        // (IS) and 1 for (C). For example, "XL Fusion (C)" with engine techbase 0 becomes "XL
        // Fusion (IS)".
        if (vehicle.getTechbase() == 2) {
            vehicle.set_enginename(vehicle.get_enginename().replace("(IS)", "").replace("(C)", "").trim());
            vehicle.set_armor_manufacturer(vehicle.get_armor_manufacturer().replace("(IS)", "").replace("(C)", "").trim());
            vehicle.set_armor_type(vehicle.get_armor_type().replace("(IS)", "").replace("(C)", "").trim());
            vehicle.set_heatsink_type(vehicle.get_heatsink_type().replace("(IS)", "").replace("(C)", "").trim());
            // The internal structure type is not stripped first. A tag is only appended when that
            // exact tag is missing.
            if (vehicle.getTechbase_internal() == 0 && !vehicle.get_internaltype().contains("(IS)"))
                vehicle.set_internaltype(vehicle.get_internaltype() + " (IS)");
            if (vehicle.getTechbase_internal() == 1 && !vehicle.get_internaltype().contains("(C)"))
                vehicle.set_internaltype(vehicle.get_internaltype() + " (C)");
            if (vehicle.getTechbase_engine() == 0 && !vehicle.get_enginename().contains("(IS)"))
                vehicle.set_enginename(vehicle.get_enginename() + " (IS)");
            if (vehicle.getTechbase_engine() == 1 && !vehicle.get_enginename().contains("(C)"))
                vehicle.set_enginename(vehicle.get_enginename() + " (C)");
            if (vehicle.getTechbase_armor() == 0 && !vehicle.get_armor_manufacturer().contains("(IS)"))
                vehicle.set_armor_manufacturer(vehicle.get_armor_manufacturer() + " (IS)");
            if (vehicle.getTechbase_armor() == 1 && !vehicle.get_armor_manufacturer().contains("(C)"))
                vehicle.set_armor_manufacturer(vehicle.get_armor_manufacturer() + " (C)");
            if (vehicle.getTechbase_armor() == 0 && !vehicle.get_armor_type().contains("(IS)"))
                vehicle.set_armor_type(vehicle.get_armor_type() + " (IS)");
            if (vehicle.getTechbase_armor() == 1 && !vehicle.get_armor_type().contains("(C)"))
                vehicle.set_armor_type(vehicle.get_armor_type() + " (C)");
            if (vehicle.getTechbase_heatsink() == 0 && !vehicle.get_heatsink_type().contains("(IS)"))
                vehicle.set_heatsink_type(vehicle.get_heatsink_type() + " (IS)");
            if (vehicle.getTechbase_heatsink() == 1 && !vehicle.get_heatsink_type().contains("(C)"))
                vehicle.set_heatsink_type(vehicle.get_heatsink_type() + " (C)");
            if (vehicle.getTechbase_myomer() == 0 && !vehicle.get_heatsink_type().contains("(IS)"))
                vehicle.set_heatsink_type(vehicle.get_heatsink_type() + " (IS)");
        }
        // The design is recomputed with the normalized names before it is stored.
        RefreshViews();
        // When on-the-fly recalculation is off, BV and cost are computed here, so the stored
        // record carries current values.
        if (!recalcbvonthefly) ReCalcBV(true);

        // Omni designs get "Omni" in their config text. "Tracked Vehicle" becomes "Tracked Omni
        // Vehicle", and a config without "Vehicle" gets " Omni" appended. Non-omni designs have "
        // Omni" removed, so "Tracked Omni Vehicle" becomes "Tracked Vehicle".
        if (vehicle.isOmni()) {
            if (!vehicle.get_config().contains("Omni"))
                if (vehicle.get_config().contains("Vehicle"))
                    vehicle.set_config(vehicle.get_config().replace("Vehicle", "Omni Vehicle"));
                else
                    vehicle.set_config(vehicle.get_config() + " Omni");
        } else {
            if (vehicle.get_config().contains("Omni"))
                vehicle.set_config(vehicle.get_config().replace(" Omni", "").trim());
        }

        // Any result below -500 counts as a failure. Otherwise the returned id becomes both
        // selectedid and the design id, so the next save carries a positive id and skips the
        // slot-limit check.
        int retval = db.SaveCustomVehicle(vehicle);
        if (retval < -500) {
            MFCommon.ShowDialog("Could not save Vehicle", "error", this);
        } else {
            selectedid = retval;
            vehicle.set_id(selectedid);
            saved = true;
        }

        // The browse list reloads with its current filter, so the saved design shows up there.
        if (browsefragment != null)
            browsefragment.RefreshVehiclelist(browsefragment.whr);

        if (detailfragment != null)
            detailfragment.RefreshASCard();
    }


    public void CancelEditDialog() {
        try {

            if (isFinishing())
                return;

            LayoutInflater inflater = LayoutInflater.from(this);
            final View messageLayout = inflater.inflate(R.layout.message, null);
            TextView t = (TextView) messageLayout.findViewById(R.id.msg_text);
            ImageView i = messageLayout.findViewById(R.id.msg_icon);
            // A negative id means the design was never stored, so the question asks about
            // discarding it. Otherwise it asks about quitting without saving.
            if (vehicle.get_id() < 0)
                t.setText("Do you want to discard this design?");
            else
                t.setText("Are you sure to quit without saving?");

            i.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));

            AlertDialog.Builder builder;
            builder = mfc.getDialogBuilder_Material();
            builder.setView(messageLayout);


            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK goes through CancelEdit, which closes the editor and leaves the stored
                    // record as it is.
                    CancelEdit();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });


            // Any exception while building or showing the dialog is swallowed.
            builder.show();
        } catch (Exception ex) {
        }


    }

    /**
     * The vehicle object itself stays in memory. With selectedid at -1, onPause and onResume no
     * longer write it back or rebind it.
     */
    public void CancelEdit() {
        selectedid = -1;

        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();
        // Returns to the browse page once both editor fragments are deactivated.
        mViewPager.setCurrentItem(0);

        editmode = false;
    }


    public void SetCustomSpinner_w_Datasource(String adapter, View thespinner, String selectedItem) {
        // Passing null items makes the four-argument version load the named list from
        // DatabaseHandler.getGeneralAdapter.
        SetCustomSpinner_w_Datasource(adapter, thespinner, selectedItem, null);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String selectedItem, List<String> items) {
        SetCustomSpinner_w_SimpleDatasource(thespinner, selectedItem, items, R.layout.mecheditor_spinner_item);
    }
    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View thespinner, String selectedItem, List<String> items) {
        SetCustomSpinner_w_SimpleDatasource(thespinner, selectedItem, items, R.layout.mecheditor_spinner_item_nomarquee);
    }

    /**
     * The adapter is set first, and then the item equal to selectedItem is selected without
     * animation. The loop does not stop at a match, so a later duplicate wins. An empty
     * selectedItem selects nothing, and a null one throws inside the try and is ignored.
     */
    public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String selectedItem, List<String> items, int rl) {
        ArrayAdapter<String> adapter = new ArrayAdapter(this, rl, items);
        ((Spinner) thespinner).setAdapter(adapter);

        try {
            if (selectedItem.length() > 0) {
                for (int a = 0; a < items.size(); a++) {
                    if (items.get(a).equals(selectedItem))
                        ((Spinner) thespinner).setSelection(a, false);
                }
            }
        } catch (Exception ex) {

        }

    }


    /**
     * With items given, only their values fill the spinner and the ids are dropped. Otherwise the
     * list named by adapter comes from DatabaseHandler. Selection by text works as in the simple
     * version, and the last match wins.
     */
    public void SetCustomSpinner_w_Datasource(String adapter, View thespinner, String selectedItem, List<IdValuePair> items) {
        ArrayAdapter<String> adapter2;
        List<String> theadapter = new ArrayList<>();

        if (items == null) {
            theadapter = DatabaseHandler.getGeneralAdapter(adapter);
            adapter2 = new ArrayAdapter(this, R.layout.mecheditor_spinner_item, theadapter);
        } else {
            for (IdValuePair i : items) {
                theadapter.add(i.getValue());
            }
            adapter2 = new ArrayAdapter(this, R.layout.mecheditor_spinner_item, theadapter);
        }

        ((Spinner) thespinner).setAdapter(adapter2);

        try {
            if (selectedItem.length() > 0) {

                for (int a = 0; a < theadapter.size(); a++) {

                    if (theadapter.get(a).equals(selectedItem))
                        ((Spinner) thespinner).setSelection(a, false);
                }
            }
        } catch (Exception ex) {

        }
    }



    /**
     * Unlike a spinner, the field takes any typed text. Its text is set directly to selectedItem,
     * and the list only offers suggestions.
     */
    public void SetCustomAcField_w_Datasource(String adapter, View thespinner, String selectedItem, List<String> items) {
        ArrayAdapter<String> adapter2;
        if (items == null) {
            List<String> theadapter = DatabaseHandler.getGeneralAdapter(adapter);
            adapter2 = new ArrayAdapter(this, R.layout.mecheditor_spinner_item, theadapter);
        } else {
            adapter2 = new ArrayAdapter(this, R.layout.mecheditor_spinner_item, items);
        }

        ((AutoCompleteTextView) thespinner).setAdapter(adapter2);
        ((AutoCompleteTextView) thespinner).setText(selectedItem);

        ((AutoCompleteTextView) thespinner).setOnTouchListener(new View.OnTouchListener() {
            // A touch opens the full dropdown and requests focus. Returning false lets normal
            // touch handling, such as placing the cursor, go on.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    ((AutoCompleteTextView) thespinner).showDropDown();
                    ((AutoCompleteTextView) thespinner).requestFocus();
                } catch (Exception ex) {
                    //Nem gond.
                }
                return false;
            }
        });
        ((AutoCompleteTextView) thespinner).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {
                if (gotFocus) {
                    try {
                        ((AutoCompleteTextView) view).showDropDown();
                    } catch (Exception ex) {

                    }
                }
            }


        });
        ((AutoCompleteTextView) thespinner).setThreshold(1);


    }


    public void SetField(View thefield, String value) {
        EditText a = (EditText) thefield;
        a.setText(value);
    }

    public void SetTextField(View thefield, String value) {
        ((TextView) thefield).setText(value);
    }

    public void SetCheckbox(View thecheckbox, boolean value) {
        ((CheckBox) thecheckbox).setChecked(value);
    }

    /**
     * Matches the current adapter's items by their toString text. When nothing matches, the
     * current selection stays.
     */
    public void SetCustomSpinner(View thespinner, String selectedItem) {
        SpinnerAdapter t = ((Spinner) thespinner).getAdapter();
        try {
            for (int j = 0; j < t.getCount(); j++) {
                if (t.getItem(j).toString().equals(selectedItem)) {
                    ((Spinner) thespinner).setSelection(j, false);
                }
            }
        } catch (Exception ex) {
        }

    }

    public void SetCustomAcField(View thespinner, String selectedItem) {

        ((AutoCompleteTextView) thespinner).setText(selectedItem);
    }

    /**
     * A linear scan that returns the first key whose value equals value, in the map's iteration
     * order. It returns null when no entry matches, and value itself must not be null.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }




    public void CalculateInternalStats() {

        // Every location gets the same internal structure points: MechCommon.ceil of mass / 10,
        // for example 5.5 before rounding for a 55-ton design.
        int inspoint = (int) MechCommon.ceil(vehicle.get_mass() / 10.0, false);

        vehicle.set_ifront(inspoint);
        vehicle.set_ileft(inspoint);
        vehicle.set_iright(inspoint);
        vehicle.set_irear(inspoint);
        // The rear side locations exist only on superheavy designs that are not V.T.O.L. Other
        // designs get zero there.
        if (vehicle.isSuperheavy() && !vehicle.get_config().contains("V.T.O.L")) {
            vehicle.set_irleft(inspoint);
            vehicle.set_irright(inspoint);
        } else {
            vehicle.set_irleft(0);
            vehicle.set_irright(0);
        }
        if (vehicle.get_config().contains("V.T.O.L")) {
            vehicle.set_irotor(inspoint);
        } else {
            vehicle.set_irotor(0);
        }

        // Removing a turret also clears that turret's armor, so its points leave the armor total.
        if (vehicle.isTurret1()) {
            vehicle.set_iturret(inspoint);
        } else {
            vehicle.set_iturret(0);
            vehicle.set_aturret(0);
        }
        if (vehicle.isTurret2()) {
            vehicle.set_iturret2(inspoint);
        } else {
            vehicle.set_iturret2(0);
            vehicle.set_aturret2(0);
        }

        // The factors are recomputed because they depend on the structure values just set.
        vehicle.CalculateFactors();

    }

    public int SetEngineRating() {
        // The rating is walking MP × mass. Primitive engines use 1.2 × that, rounded up to a step
        // of five. The suspension factor is then subtracted, the result is rounded up to five
        // again, and anything below 10 becomes 10. Example: 50 tons at walk 5 gives 250, and a
        // factor of 40 leaves 210 before the RoundTo5Up step.
        int trat = vehicle.getNum_walking();
        int result = (trat * vehicle.get_mass());
        if (vehicle.get_enginetype().contains("Primitive")) result = (int) VehicleCommon.RoundTo5Up((double) (trat * vehicle.get_mass()) * 1.2, false);

        result = (int) MechCommon.RoundTo5Up(result - vehicle.getSuspensionfactor(), false);
        if (result < 10) result = 10;
        return result;
    }



    public void CalculateEngineStats() {

        int enginerating = 0;

        // The suspension factor is stored before SetEngineRating runs, because that method
        // subtracts it from the rating.
        int suspensionfactor = vc.getSuspensionFactor(vehicle.get_config(), vehicle.get_mass());
        vehicle.setSuspensionfactor(suspensionfactor);

        enginerating = SetEngineRating();

        // Only ratings above 500 change anything. Walking MP is lowered to (suspension + 400) /
        // mass with integer division, and the rating is recomputed. Example: 80 tons at walk 7
        // gives 560, so walking becomes 400 / 80 = 5 and the rating 400.
        if (enginerating > 400) {
            if (enginerating > 500) {
                int trat = (int) Math.floor((suspensionfactor + 400) / vehicle.get_mass());
                vehicle.setNum_walking(trat);
                vehicle.set_walking(Integer.toString(trat));
                enginerating = SetEngineRating();
            }
        }

        // When vc.getEngineSpec returns null for this rating, the mass, crits and related values
        // below keep what they held before.
        MechCommon.EngineSpec tes = vc.getEngineSpec(enginerating);

        vehicle.set_enginerating(enginerating);

        // The array gives the engine's bonus heat sinks at index 0 and its crits at index 1. A
        // value of 1 at index 2 means shielding is required.
        Integer[] sinks = VehicleCommon.getEngineSinksandSpace(vehicle.get_enginetype(), vehicle.getTechbase_engine());

        // With fractional accounting, every engine variant's mass comes from the standard mass by
        // a fixed ratio. A standard 8.5 t gives XL 4.25 t, Light 6.375 t and I.C.E. 17 t.
        if (tes != null && vehicle.isFractionalaccounting()) {
            tes.compact = tes.standard * 1.5;
            tes.light = tes.standard * 0.75;
            tes.xl = tes.standard * 0.5;
            tes.xxl = tes.standard * .333;
            tes.ice = tes.standard * 2;
            tes.cell = tes.standard * 1.2;
            tes.fission = tes.standard * 1.75;
        }
        if (tes != null) {
            vehicle.set_enginecrits(sinks[1]);
            // Standard mass is the default, and the type checks below may replace it.
            vehicle.set_enginemass(tes.standard);
            vehicle.setBonusheatsinks(sinks[0]);

            // The "Large-" prefix is removed, so large engines use the same mass columns as their
            // normal versions.
            String enginetype = vehicle.get_enginetype().replace("Large-", "");

            if (enginetype.equals("XL Fusion") || enginetype.equals("Prototype XL Fusion") || enginetype.equals("Primitive XL Fusion"))
                vehicle.set_enginemass(tes.xl);
            if (enginetype.equals("Light Fusion"))
                vehicle.set_enginemass(tes.light);
            if (enginetype.equals("Compact Fusion"))
                vehicle.set_enginemass(tes.compact);
            if (enginetype.equals("Fission")) {
                vehicle.set_enginemass(tes.fission);
            }
            if (enginetype.equals("Fuel Cell")) {
                vehicle.set_enginemass(tes.cell);
            }
            if (enginetype.equals("I.C.E.")) {
                vehicle.set_enginemass(tes.ice);
            }
            if (enginetype.equals("XXL Fusion"))
                vehicle.set_enginemass(tes.xxl);
            // "No Engine" sets rating, mass and crits to zero and removes the supercharger.
            if (enginetype.equals("No Engine")) {
                vehicle.set_enginerating(0);
                vehicle.set_enginemass(0);
                vehicle.set_enginecrits(0);
                vehicle.setSupercharger(false);
            }

            if (sinks[2] == 1) {
                // Shielding kell!!
                vehicle.setShielding(true);
                vehicle.set_shielding("Shielding & Transmission Equipment:");
                vehicle.set_shieldingcrits(0);

                // Shielding weighs half the engine mass, rounded by RoundToHalfUp. Engines that
                // need shielding never get power amplifiers, and CalculateWeapons reads that flag.
                vehicle.set_shieldingmass(MechCommon.RoundToHalfUp(vehicle.get_enginemass() * 0.5, vehicle.isFractionalaccounting()));
                vehicle.setPoweramplifier(false);
                vehicle.set_poweramplifier("N/A");

            } else {
                vehicle.setShielding(false);
                vehicle.set_shielding("N/A");
                vehicle.set_shieldingcrits(0);
                vehicle.set_shieldingmass(0);
                vehicle.setPoweramplifier(true);
                vehicle.set_poweramplifier("Power Amplifiers:");
            }

            // Hovercraft need engine plus shielding to be at least 20% of their mass. A 30-ton
            // hover with a 4.5 t engine and no shielding gets its engine mass raised to 6 t.
            if (vehicle.get_config().contains("Hovercraft")) {
                if (vehicle.get_enginemass() + vehicle.get_shieldingmass() < vehicle.get_mass() * 0.2) {
                    vehicle.set_enginemass((vehicle.get_mass() * 0.2) - vehicle.get_shieldingmass());
                }
            }
            //Supercharger
            if (vehicle.isSupercharger()) {
                vehicle.setSupercharger(true);
                vehicle.set_enginespeccrits(1);
                vehicle.set_enginespecmass(VehicleCommon.RoundToHalf(vehicle.get_enginemass() / 10, vehicle.isFractionalaccounting()));
            } else {
                vehicle.setSupercharger(false);
                vehicle.set_enginespeccrits(0);
                vehicle.set_enginespecmass(0);
            }


        }
    }

    public int GetRunningModifiers()
    {
        // Hardened armor lowers running MP by 1. CalculateMovement applies this only when it
        // computes a running bonus.
        int walkingmof=0;
        if (vehicle.get_armor_type().toLowerCase().contains("hardened"))
        {
            walkingmof-=1;
        }
        return walkingmof;
    }

    public void CalculateMovement()
    {

        // The displayed strings start from the design's base MP. Bracketed bonus values and the
        // marker are appended below.
        String walk_string=Integer.toString(vehicle.getNum_walking());
        String run_string=Integer.toString(vehicle.getNum_running());
        String jump_string=Integer.toString(vehicle.getNum_jumping());

        int running_val=vehicle.getNum_running();
        int walking_val=vehicle.getNum_walking();
        int jump_val=vehicle.getNum_jumping();

        // Weapon 368 marks the movement values; the jumping value is only marked when the vehicle can jump
        String mso_marker="";
        String jump_marker="";
        for (VehicleWeapon mso : vehicle.get_Vehicle_weapons())
        {
            if ((mso_marker.equals("")) & (mso.get_mechtech_wpn_id()==368))
            {
                mso_marker="[M]"; if (jump_val >0){jump_marker=mso_marker; break;}
            }
        }

        boolean calculate_walking=false;
        boolean calculate_running=false;
        // A dune buggy computes running from the unchanged walk, ceil(walk × 1.5), and then lowers
        // walk by 1. Walk 6 shows as "6 [5]" with running 9.
        if (vehicle.isMso_dune_buggy())
        {
            calculate_walking=true;
            calculate_running=true;
            running_val=(int) Math.ceil(((double)walking_val * 1.5));
            walking_val--;
        }
        // A supercharger sets running to twice the walk value as it stands at this point, so a
        // dune buggy with walk 6 gets 2 × 5 = 10.
        if (vehicle.isSupercharger())
        {
            calculate_running=true;
            running_val=(int)Math.ceil((double)walking_val * 2);
        }

        if (calculate_walking)
        {
            walk_string = walk_string + " [" + Integer.toString(walking_val) + "]";
            vehicle.setWalkingbonus(walking_val);
        }
            else vehicle.setWalkingbonus(-1);

        if (calculate_running)
        {
            // A hardened-armor dune buggy with walk 6 ends at running 9 - 1 = 8, shown as "9 [8]".
            running_val = running_val + GetRunningModifiers();
            run_string = run_string + " [" + Integer.toString(running_val) + "]";
            vehicle.setRunningbonus(running_val);
        }
        else vehicle.setRunningbonus(-1);

        // The jumping bonus ends up -1 in both branches, so jumping never shows a bracketed value.
        int baseJumping=vehicle.getNum_jumping();

        if (baseJumping >0)
        {
            vehicle.setJumpingbonus(-1);
        }
        else vehicle.setJumpingbonus(-1);

        vehicle.set_walking(walk_string+mso_marker);
        vehicle.set_running(run_string+mso_marker);
        vehicle.set_jumping(jump_string+jump_marker);

        double jump_mass=0;
        int jump_crits=0;

        // Jump mass per MP is 0.5 t up to 55 tons, 1.0 t from 56 to 85 tons and 2.0 t above that.
        // Improved jets double the mass and take 2 slots instead of 1. For example, 60 tons with 3
        // improved jump MP gives 6.0 t.
        if (vehicle.getNum_jumping() > 0 ) {
            if (vehicle.get_mass() <= 55) jump_mass = 0.5 * vehicle.getNum_jumping();
            if (vehicle.get_mass() > 55 & vehicle.get_mass() <= 85) jump_mass = 1.0 * vehicle.getNum_jumping();
            if (vehicle.get_mass() > 85) jump_mass = 2.0 * vehicle.getNum_jumping();

            jump_crits = 1;
            if (vehicle.getJumpjettype().contains("Improved")) {
                jump_mass = jump_mass * 2.0;
                jump_crits = 2;
            }
        }

        vehicle.set_jumping_crits(jump_crits);
        vehicle.set_jumping_mass(jump_mass);

        // The motive system option masses are recomputed after the movement values change.
        vehicle.setMsomass();

    }

    public void CalculateHeatSinks(){
        double heatbase=1;


        // Double and laser sinks count as 2 points each. A compact sink goes back to 1 point but
        // weighs 1.5 t.
        if ((vehicle.getHstype().contains("Double") == true) | (vehicle.getHstype().contains("Laser") == true))
        {
            heatbase=2;
        }

        double hs_mass = 1;
        if (vehicle.getHstype().contains("Compact"))
        {
            heatbase = 1; hs_mass = 1.5;
        }

        // Sinks needed = ceil(energy weapon heat / points per sink). This reads the heat that
        // CalculateWeapons stored, which in RefreshViews is from the previous pass, since heat
        // sinks are computed earlier in the chain. Example: 23 heat with doubles needs 12 sinks.
        vehicle.set_heatsink_capacity((int)Math.ceil((double)vehicle.getErgwpnheat() / heatbase));
        // Only sinks beyond the engine's bonus sinks add mass, and a negative result becomes 0.
        hs_mass = (vehicle.get_heatsink_capacity() - vehicle.getBonusheatsinks()) * hs_mass;

        if (hs_mass < 0)
        {
            hs_mass = 0;
        }

        vehicle.set_heatsink_mass(hs_mass);
        vehicle.setBuiltinheatsinks(vehicle.getBonusheatsinks());
        // Built-in sinks are capped at floor(rating / 25), so a rating of 200 allows 8. Compact
        // sinks then count double.
        vehicle.setMaxbuiltinheatsinks((int)Math.floor((double)vehicle.get_enginerating() / 25d));

        if (vehicle.getBuiltinheatsinks() > vehicle.getMaxbuiltinheatsinks()) vehicle.setBuiltinheatsinks(vehicle.getMaxbuiltinheatsinks());

        if (vehicle.getHstype().contains("Compact")) vehicle.setBuiltinheatsinks(vehicle.getBuiltinheatsinks() * 2);

        vehicle.set_heatsink_crits(0 );

        String is_marker="";
        if (vehicle.getTechbase() ==2)
        {
            if (vehicle.getTechbase_heatsink()==0) is_marker=" (IS)";
            else is_marker=" (C)";
        }

        // The type label shows the dissipation in brackets. With a capacity of 12 and 8 built in,
        // prototype doubles show (12 - 8) × 2 + 8 = 16, and other doubles show 24. Single sinks
        // show no number.
        if (heatbase > 1 ) {
            if (vehicle.getHstype().contains("Prototype Double")) {
                int heatsinks = ((int) Math.floor((vehicle.get_heatsink_capacity() - vehicle.getBuiltinheatsinks()) * heatbase)) + vehicle.getBuiltinheatsinks();
                vehicle.set_heatsink_type(vehicle.getHstype() + is_marker + " [" + heatsinks + "]");
            } else {
                vehicle.set_heatsink_type(vehicle.getHstype() + is_marker + " [" + ((int) Math.floor((vehicle.get_heatsink_capacity()) * heatbase)) + "]");
            }
        }
        else
        {
            vehicle.set_heatsink_type(vehicle.getHstype() + is_marker);
        }
    }


    public void CalculateStructure()
    {
        // Standard controls take no slots and weigh 5% of the mass, rounded by RoundToHalfUp (2.0
        // t for 40 tons). "No Cockpit" weighs nothing. Other cockpit texts fall to the branch
        // below.
        if ((vehicle.get_cockpits().contains("Cockpit & Controls") == true) | (vehicle.get_cockpits().contains("No Cockpit")))
        {
            vehicle.set_cockpitcrits(0);
            if (vehicle.get_cockpits().contains("No Cockpit"))
            {
                vehicle.set_cockpitmass(0);
            }
            else {
                vehicle.set_cockpitmass(MechCommon.RoundToHalfUp(vehicle.get_mass() * 0.05,vehicle.isFractionalaccounting()));
            }
            // Below rules level 3 the crew is forced to the standard crew at no cost. From level
            // 3, each member beyond standard adds one slot and 0.5 t, so a standard crew of 4 set
            // to 6 gives 2 slots and 1.0 t. An unparsable crew counts as standard.
            if (vehicle.getRuleslevel() < 3)
            {
                vehicle.set_crew(Integer.toString(vehicle.getStandard_crew()));
                vehicle.set_crewcrits(0);
                vehicle.set_crewmass(0);
            }
            else
            {
                int crew=0;
                try {
                    crew=Integer.parseInt(vehicle.get_crew());
                }
                catch (Exception er)
                {
                    crew=vehicle.getStandard_crew();
                }
                int cew_diff=crew-vehicle.getStandard_crew();
                if (cew_diff <0)
                {
                    cew_diff=0;
                }
                vehicle.set_crewcrits(cew_diff);
                vehicle.set_crewmass(0.5 * cew_diff);
            }
        }
        else {
            // "ISRCS" also contains "SRCS", so both remote control kinds go through here. Mass is
            // a 5% base plus 7% (ISRCS) or 5%. Under 10 tons the second part is 1 t for ISRCS and
            // 0 for the other. The crew becomes 0.
            if (vehicle.get_cockpits().contains("SRCS"))
            {
                double srcs_cost=MechCommon.RoundToHalfUp(vehicle.get_mass() * 0.05,vehicle.isFractionalaccounting());
                double srcs_calc=0;
                if (vehicle.get_mass() <10)
                {
                    if (vehicle.get_cockpits().contains("ISRCS")==true) srcs_calc=1;
                    else srcs_calc=0;
                }
                else
                {
                    if (vehicle.get_cockpits().contains("ISRCS")==true) srcs_calc=MechCommon.RoundToHalfUp(vehicle.get_mass() * 0.07,vehicle.isFractionalaccounting());
                    else srcs_calc=MechCommon.RoundToHalfUp(vehicle.get_mass() * 0.05,vehicle.isFractionalaccounting());
                }

                vehicle.set_cockpitmass(srcs_cost+srcs_calc);
                vehicle.set_cockpitcrits(1);
                vehicle.set_crew("0"); vehicle.set_crewcrits(0);vehicle.set_crewmass(0);
            }
            // A drone system weighs 10% of the mass, rounded, plus 0.5 t, takes one slot and has
            // no crew.
            if (vehicle.get_cockpits().contains("Drone"))
            {
                vehicle.set_cockpitmass(MechCommon.RoundToHalfUp(vehicle.get_mass() * 0.1,vehicle.isFractionalaccounting())+0.5);
                vehicle.set_cockpitcrits(1);
                vehicle.set_crew("0"); vehicle.set_crewcrits(0); vehicle.set_crewmass(0);
            }
        }
    }

    public void CalculateTurrets()
    {
        // Locked turrets keep their stored masses. The excess is the required mass (weapon mass /
        // 10, rounded by RoundToHalfUp, or 5% rounded to the kilo for pintles) minus the stored
        // one, and GetVehicleEditStatus reports any positive excess as an error.
        if (vehicle.isLockedturret())
        {
            vehicle.setTurret1mass_excess(MechCommon.RoundToHalfUp(vehicle.getTurretwpnmass() / 10d,vehicle.isFractionalaccounting()) -vehicle.getTurretmass());
            vehicle.setTurret2mass_excess(MechCommon.RoundToHalfUp(vehicle.getTurret2wpnmass() / 10d,vehicle.isFractionalaccounting()) -vehicle.getTurret2mass());
            vehicle.setSponsonturretmass_excess(MechCommon.RoundToHalfUp(vehicle.getSponsonwpnmass() / 10d,vehicle.isFractionalaccounting()) - vehicle.getSponsonturret_mass());
            vehicle.setPintlemount_excess(MechCommon.RoundToKiloUp(vehicle.getPintlewpnmass() * 0.05) - vehicle.getPintle_mount_mass());
        }
        else {
            // Unlocked mounts are resized to fit their weapons. 12 t in the turret gives 1.2 t
            // before RoundToHalfUp. This reads the weapon masses CalculateWeapons just summed, so
            // it must run after it.
            vehicle.setTurretmass(MechCommon.RoundToHalfUp(vehicle.getTurretwpnmass() / 10d,vehicle.isFractionalaccounting()));
            vehicle.setTurret2mass(MechCommon.RoundToHalfUp(vehicle.getTurret2wpnmass() / 10d,vehicle.isFractionalaccounting()));
            vehicle.setSponsonturret_mass(MechCommon.RoundToHalfUp(vehicle.getSponsonwpnmass() / 10d,vehicle.isFractionalaccounting()));
            vehicle.setPintle_mount_mass(MechCommon.RoundToKiloUp(vehicle.getPintlewpnmass() * 0.05));

            vehicle.setTurret1mass_excess(0);
            vehicle.setTurret2mass_excess(0);
            vehicle.setSponsonturretmass_excess(0);
            vehicle.setPintlemount_excess(0);
        }
    }

    public void CalculateArmor()
    {
        int crits=2;
        double multi=1.12;

        // vc.getArmortype turns the armor name into a type index, which sets the slots and the
        // multiplier in points per 16 points per ton. Types 1 and 3 also depend on the armor
        // techbase, and unknown types use 0 slots and 1.0.
        switch (vc.getArmortype(vehicle.get_armor_type()))
        {
            case 1: { crits=2; multi=1.12; if (vehicle.getTechbase_armor() !=0) { crits=1; multi=1.2; } break; }
            case 2: { crits=2; multi=1.0; break; }
            case 3: { crits=1; multi=1.0; if (vehicle.getTechbase_armor() ==0) crits=2; break; }
            case 4: { crits=1; multi=0.5; break; }
            case 5:
            case 13:
            { crits=1; multi=0.875; break; }
            case 6: { crits=3; multi=1.24; break; }
            case 7: { crits=1; multi=1.06; break; }
            case 8: { crits=1; multi=1.0; break; }
            case 10:
            case 11:
            { crits=0; multi=0.67; break; }
            case 12: { crits=0; multi=1.5; break; }
            case 14:
            case 15:
            { crits=1; multi=0.75; break; }
            case 16: { crits=1; multi=0.625; break; }
            case 18: { crits=2; multi=1.12; break; }
            default: { crits=0; multi=1.0; break; }
        }

        vehicle.set_armor_crits(crits);
        vehicle.set_armor_multi(multi);
        // Max armor tonnage = max points / (16 × multiplier), rounded up. For example, 150 points
        // at 1.12 gives 8.37 before rounding.
        vehicle.set_maxarmor_tons(VehicleCommon.RoundToHalfUp(((double)vehicle.get_maxarmor()) / (16d * vehicle.get_armor_multi()),vehicle.isFractionalaccounting()));

        // Without fractional accounting, available points = tonnage × 16 × multiplier, rounded
        // with editorrules and floored without, and capped at the maximum. 5 t at 1.12 gives 89.6,
        // so 90 rounded or 89 floored. Remaining = available - the sum of all nine locations.
        if (!vehicle.isFractionalaccounting())
        {
            int maxarmor=0;
            if (editorrules)
            {
                maxarmor=(int)Math.round(vehicle.get_armor_tonnage() * 16 * vehicle.get_armor_multi());
            }
            else
            {
                maxarmor=(int)Math.floor(vehicle.get_armor_tonnage() * 16 * vehicle.get_armor_multi());
            }
            if (maxarmor > vehicle.get_maxarmor()) maxarmor=vehicle.get_maxarmor();

            vehicle.setArmor_points_available(maxarmor);

            int alloc_armor=vehicle.get_afront() +
                    vehicle.get_aleft() +
                    vehicle.get_aright() +
                    vehicle.get_arear()+
                    vehicle.get_aturret() +
                    vehicle.get_aturret2()+
                    vehicle.get_arotor()+
                    vehicle.get_arleft()+
                    vehicle.get_arright();
            int unallocated=vehicle.getArmor_points_available()-alloc_armor;
            vehicle.setArmor_points_remaining(unallocated);
            vehicle.set_armor_points(alloc_armor);
        }
        else
        {
            // With fractional accounting the tonnage follows from the points (see
            // OnArmorPointsChange), so nothing counts as remaining and only the allocated total is
            // stored.
            int alloc_armor=vehicle.get_afront() +
                    vehicle.get_aleft() +
                    vehicle.get_aright() +
                    vehicle.get_arear()+
                    vehicle.get_aturret() +
                    vehicle.get_aturret2()+
                    vehicle.get_arotor()+
                    vehicle.get_arleft()+
                    vehicle.get_arright();
            vehicle.setArmor_points_remaining(0);
            vehicle.set_armor_points(alloc_armor);
        }

    }


    public void CalculateTarcomp()
    {
        // Industrial designs lose their targeting computer unless the cockpit text contains "FC".
        if (vehicle.get_config().contains("Industr")) {
            if (vehicle.get_cockpits().contains("FC") == false) {
                vehicle.setTarcomp(false);
            }
        }


        if (vehicle.getTarcomp())
        {

            // Targeting computer mass is 1/4 of the base mass of weapons whose tc field contains
            // "Y" for IS targeting (techbase 0), and 1/5 otherwise. For example, 14 t of eligible
            // IS weapons gives 3.5 before MechCommon.ceil.
            double tc_ratio=((double)vehicle.getTechbase_targeting() ==0 ? 0.25 : 0.2);
            double tc_mass=0;

            for(VehicleWeapon item : vehicle.get_Vehicle_weapons())
            {
                if (item.get_tc().contains("Y"))
                {
                    tc_mass+=((double)item._weaponcnt) * item.basemass;
                }
            }

            double ratio_mass=tc_mass * tc_ratio;


            // Both branches compute the mass the same way and differ only in slots. A 3.5 t
            // computer takes 3 slots with editorrules and 4 without.
            if (editorrules)
            {
                // Tarcomp crits rounded down
                vehicle.set_tarcomp_mass(MechCommon.ceil( ratio_mass,vehicle.isFractionalaccounting()));
                vehicle.set_tarcomp_crits((int) Math.floor(vehicle.get_tarcomp_mass()));
            }
            else
            {
                // Tarcomp crits rounded up
                vehicle.set_tarcomp_mass(MechCommon.ceil( ratio_mass,vehicle.isFractionalaccounting()));
                vehicle.set_tarcomp_crits((int) Math.ceil(vehicle.get_tarcomp_mass()));
            }
        }
        else
        {
            vehicle.set_tarcomp_crits(0);
            vehicle.set_tarcomp_mass(0);
        }
    }

    /**
     * Returns the location of the last weapon row with this id, or "-" when there is none.
     */
    public  String GetLocation(int id)
    {
        String ret="-";
        for(VehicleWeapon locptr : vehicle.get_Vehicle_weapons())
        {
            if (id==locptr.get_mechtech_wpn_id()) ret=locptr.get_weaponloc();
        }
        return ret;
    }

    public void CalculateWeapons(){
        // Builds a new weapon list. Real weapons stay only if their mount still exists, while
        // their masses, slots and heat are totaled. Generated system rows (id -99) are dropped and
        // rebuilt after the loop. Their remarks are kept in weapremarks under location code ×
        // 10000 + equipment id, so they can be put back on the rebuilt rows.
        List<VehicleWeapon> newveh_weapons = new ArrayList<>();
        HashMap<Integer,String> weapremarks = new HashMap<>();
        havearmorcomps = false;
        double SponsonMass = 0;
        double Turret2Mass = 0;
        double ErgWpnMass = 0;
        int ErgWpnHeat = 0;
        double ErgTotalMass = 0;
        double PintleMass = 0;
        double TurretMass = 0;
        int ERWC = 0;
        double WPNTONS = 0;
        boolean ecmflag = false;
        int mechtech_wpn_337_cnt=0;
        for (VehicleWeapon row : vehicle.get_Vehicle_weapons()) {
            if (!(vc.IsNonWeapon(row.get_mechtech_wpn_id())))
            {
                // Despite its name, this flag means the row's mount exists. Rows in a turret,
                // sponson, pintle, chin turret or mast location whose mount was removed are left
                // out of the new list.
                boolean turret = true;
                if (row.get_weaponloc().equals("Turret")) {
                    if (!vehicle.isTurret1()) {
                        turret = false;
                    }
                }
                if (row.get_weaponloc().equals("Turret2")) {
                    if (!vehicle.isTurret2()) {
                        turret = false;
                    }
                }
                if (row.get_weaponloc().equals("Lf_Spon") || row.get_weaponloc().equals("Rt_Spon")) {
                    if (!vehicle.isSponsonturret()) {
                        turret = false;
                    }
                }
                if (row.get_weaponloc().equals("Lf_Pint") || row.get_weaponloc().equals("Rt_Pint")) {
                    if (!vehicle.isPintle_mount()) {
                        turret = false;
                    }
                }
                if (row.get_weaponloc().equals("ChinTur")) {
                    if (!vehicle.isTurret2()) {
                        turret = false;
                    }
                }
                if (row.get_weaponloc().equals("Mast")) {
                    if (!vehicle.isMast_eq()) {
                        turret = false;
                    }
                }
                if (turret) {
                    newveh_weapons.add(row);
                    // A real ECM row stops the stealth armor section below from adding a generated
                    // ECM suite.
                    if (Arrays.asList(vc.ECM).contains(row.get_mechtech_wpn_id())) {
                        ecmflag = true;
                    }
                    // Item 415 weighs 10% of the vehicle mass, rounded to the kilo below 5 tons
                    // and to the half ton otherwise, and it is always placed in Body.
                    if (row.get_mechtech_wpn_id() == 415) {
                        if (vehicle.get_mass() < 5f) {
                            row._weaponmass = MechCommon.RoundToKiloUp((vehicle._mass * 0.1));
                        } else {
                            row._weaponmass = MechCommon.RoundToHalfUp((vehicle._mass * 0.1), vehicle.isFractionalaccounting());
                        }
                        row._weaponloc = "Body";
                    }
                    // Item 337 gets a one-time discount. The first such row adds its slots minus 1
                    // and its mass minus 0.5, and later rows add in full. Two rows of 2 slots and
                    // 1.0 t each add 1 + 2 slots and 0.5 + 1.0 t.
                    if (row.get_mechtech_wpn_id() != 337) {
                        ERWC += row.get_weaponcrits();
                        WPNTONS += row.get_weaponmass();
                    } else {
                        if (row.get_mechtech_wpn_id() == 337 && mechtech_wpn_337_cnt > 0) {
                            ERWC += row.get_weaponcrits();
                            WPNTONS += row.get_weaponmass();
                        }
                    }
                    if (mechtech_wpn_337_cnt == 0 && row.get_mechtech_wpn_id() == 337) {
                        mechtech_wpn_337_cnt += row.get_weaponcnt();
                        ERWC += row.get_weaponcrits()-1;
                        WPNTONS += row.get_weaponmass()-0.5;
                    }
                    // The last row added is this same object, so item 296 is always moved to Rear.
                    if (row.get_mechtech_wpn_id() == 296) {
                        newveh_weapons.get(newveh_weapons.size() - 1)._weaponloc = "Rear";
                    }
                    // Mount totals use base mass × count. An exact "Turret2" counts toward the
                    // second turret, and any other location containing "Turret" counts toward the
                    // first.
                    if (row.get_weaponloc().contains("Pint") || row.get_weaponloc().contains("pint")){
                        PintleMass += row.basemass * row._weaponcnt;
                    }
                    if (row.get_weaponloc().equals("Turret2")){
                        Turret2Mass += row.basemass * row._weaponcnt;
                    }else{
                        if (row.get_weaponloc().contains("Turret")){
                            TurretMass += row.basemass * row._weaponcnt;
                        }
                    }
                    if (row.get_weaponloc().contains("Spon") || row.get_weaponloc().contains("spon")){
                        SponsonMass += row.basemass * row._weaponcnt;
                    }
                    // A weapon counts as energy if its id or its equipment id is in the energy
                    // lists and in neither exception list. ErgTotalMass, which sizes the power
                    // amplifiers, includes NHT weapons, while the heat and mass totals leave them
                    // out.
                    if (Arrays.asList(vc.ERGWPNS).contains(row.get_mechtech_wpn_id()) || Arrays.asList(vc.ERGWPN_EQ_IDS).contains(row.mechtech_eq_id)) {
                        if (!Arrays.asList(vc.ERGWPNS_EXCEPTIONS).contains(row.get_mechtech_wpn_id())) {
                            if (!Arrays.asList(MechCommon.ERGWPNS_EXCEPTIONS_EQS).contains(row.mechtech_eq_id)) {
                                ErgTotalMass += row.get_weaponmass();
                                // weapons marked NHT produce no heat for the energy totals
                                if (!row.wpnfeatures.contains("NHT")) {
                                    ErgWpnMass += row.get_weaponmass();
                                    ErgWpnHeat += row.get_weaponheat();
                                }
                            }
                        }
                    }
                }
            }
            else{
                if (row.getRemark() != null && row.getRemark().length() > 0) {
                    weapremarks.put(VehicleDetail.GetLoc(row._weaponloc) * 10000 + row._mechtech_wpn_id, row.getRemark());
                }
            }
        }
        // Stealth armor adds 10 heat to the total that CalculateHeatSinks sizes the sinks from.
        if (vehicle._armor_type.contains("Stealth")){
            ErgWpnHeat += 10;
        }
        vehicle.setTurretwpnmass(TurretMass);
        vehicle.setTurret2wpnmass(Turret2Mass);
        vehicle.setSponsonwpnmass(SponsonMass);
        vehicle.setPintlewpnmass(PintleMass);
        vehicle.setErgwpnmass(ErgWpnMass);
        vehicle.setErgwpnheat(ErgWpnHeat);
        // The kept weapons go through VehicleDetail.RedistWeaponsByLocation before the generated
        // rows are appended.
        newveh_weapons = vehicle.RedistWeaponsByLocation(newveh_weapons);
        vehicle.setWeaponcrits(ERWC);
        vehicle.setWeapontons(WPNTONS);
        vehicle.getTechbase();
        // Each enabled system gets a generated row with id -99. With 50 tons: limited amphibious
        // weighs mass / 25 = 2.0 t, fully amphibious and environmental sealing mass / 10 = 5.0 t,
        // and the armored motive system 15% (7.5 t) for IS armor or 10% for other.
        if (vehicle.isMast_eq()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"VTOL Mast Mount","Rotor",0,0,vehicle.get_mast_eq_crits(),vehicle.get_mast_eq_mass(),577,"","","N","",true,0,"0","50000","0","",373,""));
        }
        if (vehicle.isBlueshield()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Blue Shield PFD","Body",0,0,vehicle.get_blueshield_crits(),vehicle.get_blueshield_mass(),414,"","","N","",true,0,"0","1000000","0","",259,""));
        }
        if (vehicle.isMso_limited_amphibious()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Limited Amphibious","Body",0,0,0,MechCommon.RoundToHalf((vehicle.get_mass()/25.0),vehicle.isFractionalaccounting()),429,"","","N","",true,0,"0",Double.toString(MechCommon.RoundToHalf((vehicle.get_mass()/25.0),vehicle.isFractionalaccounting())*10000),"0","",273,""));
        }
        if (vehicle.isMso_fully_amphibious()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Fully Amphibious","Body",0,0,0,MechCommon.RoundToHalf((vehicle.get_mass()/10.0),vehicle.isFractionalaccounting()),430,"","","N","",true,0,"0",Double.toString(MechCommon.RoundToHalf((vehicle.get_mass()/10.0),vehicle.isFractionalaccounting())*10000),"0","",274,""));
        }
        if (vehicle.isMso_dune_buggy()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Dune Buggy","Body",0,0,0,0.0,431,"","","N","",true,0,"0",Double.toString(MechCommon.RoundToHalf(vehicle.get_mass(),vehicle.isFractionalaccounting())*10),"0","",275,""));
        }
        if (vehicle.isMso_flotation_hull()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Flotation Hull","Body",0,0,0,0.0,428,"","","N","",true,0,"0","0.0","0","",272,""));
        }
        if (vehicle.isMso_environmental_sealing()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Environmental Sealing","Body",0,0,0,MechCommon.RoundToHalf((vehicle.get_mass()/10.0),vehicle.isFractionalaccounting()),298,"","","N","",true,0,"0","0.0","0","",46,""));
        }
        if (vehicle.isTrailer_hitch_front()) {
            newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "Trailer Hitch", "Front", 0, 0, 1, 0, 643, "", "", "N", "", true, 0, "0", "0.0", "0", "", 1000, ""));
        }
        if (vehicle.isTrailer_hitch_rear()) {
            newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "Trailer Hitch", "Rear", 0, 0, 1, 0, 643, "", "", "N", "", true, 0, "0", "0.0", "0", "", 1000, ""));
        }
        if (vehicle.isArmored_motive_system()){
            if (vehicle.getTechbase_armor() == 0){
                newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Armored Motive System","Body",0,0,0,MechCommon.RoundToHalf((vehicle.get_mass()*0.15),vehicle.isFractionalaccounting()),373,"","","N","",true,0,"0",Double.toString(MechCommon.RoundToHalf((vehicle.get_mass()*0.15),vehicle.isFractionalaccounting())*100000),"0","",232,""));
            }
            else{
                newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Armored Motive System","Body",0,0,0,MechCommon.RoundToHalf((vehicle.get_mass()*0.10),vehicle.isFractionalaccounting()),374,"","","N","",true,0,"0",Double.toString(MechCommon.RoundToHalf((vehicle.get_mass()*0.10),vehicle.isFractionalaccounting())*100000),"0","",232,""));
            }
        }
        // The CASE row gets a tech tag only on mixed tech designs, and the internal structure
        // techbase picks the tag.
        if (vehicle.isCase_eq()){
            String casename ="CASE Equipment";
            if (vehicle.get_tech().contains("Mixed")){
                if (vehicle.getTechbase_internal() == 0){
                    casename += " (IS)";
                }
                else{
                    casename += " (C)";
                }
            }
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),0,casename,"Body",0,0,vehicle.get_case_eq_crits(),vehicle.get_case_eq_mass(),245,"","","N","",true,0,"-",Double.toString(50000),"0","",29,""));
        }
        // IS targeting (techbase 0) adds row 254, and any other techbase adds 278. A remark saved
        // for that id in Body is put back on the new row.
        if (vehicle.getTarcomp()) {
            String adddesc = "";
            if (vehicle.getTechbase() == 2) {
                if (vehicle.getTechbase_targeting() == 0) {
                    adddesc = " (IS)";
                } else {
                    adddesc = " (C)";
                }
            }
            if (vehicle.getTechbase_targeting() == 0) {
                newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "Targeting Computer" + adddesc, "Body", 0, 0, vehicle.get_tarcomp_crits(), vehicle.get_tarcomp_mass(), 254, "", "", "N", "",0,0,0,0.0,0.0,"",0,"-", Double.toString(vehicle.get_tarcomp_mass()*10000), "0", 119, ""));
                String remark = weapremarks.get(VehicleDetail.GetLoc("Body") * 10000 + 254);
                if(remark != null){
                    newveh_weapons.get(newveh_weapons.size()-1).remark = remark;
                }
            } else {
                newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "Targeting Computer" + adddesc, "Body", 0, 0, vehicle.get_tarcomp_crits(), vehicle.get_tarcomp_mass(), 278, "", "", "N", "",0,0,0,0.0,0.0,"",0,"-", Double.toString(vehicle.get_tarcomp_mass()*10000), "0", 119, ""));
                String remark = weapremarks.get(VehicleDetail.GetLoc("Body") * 10000 + 278);
                if(remark != null){
                    newveh_weapons.get(newveh_weapons.size()-1).remark = remark;
                }
            }
        }
        // Power amplifiers weigh 10% of the total energy weapon mass, and only when the engine
        // allows them. 7 t of energy weapons gives 0.7, kept with editorrules by RoundToTenthUp,
        // and rounded by RoundToHalfUp otherwise.
        if (ErgTotalMass > 0 && vehicle.isPoweramplifier()) {
            vehicle.set_poweramplifier("Power Amplifiers:");
            if (editorrules) {
                vehicle.set_poweramplifiermass(MechCommon.RoundToTenthUp((ErgTotalMass / 10),vehicle.isFractionalaccounting()));
            } else {
                vehicle.set_poweramplifiermass(MechCommon.RoundToHalfUp((ErgTotalMass / 10),vehicle.isFractionalaccounting()));
            }
            vehicle.set_poweramplifiercrits(0);
        }
        else{
            vehicle.set_poweramplifier("N/A");
            vehicle.set_poweramplifiercrits(0);
            vehicle.set_poweramplifiermass(0);
        }
        // The jump system row is 412 for UMU, 614 for improved jets and 608 otherwise. Its count
        // is the jump MP, with the mass and slots from CalculateMovement.
        if (vehicle.num_jumping > 0){
            String jumpid = "";
            String jumptype = "";
            if (vehicle.isUmu()){
                jumptype = "UMU System:";
                jumpid = "412";
            }
            else{
                jumptype = vc.JumpjettypeToCode(vehicle.getJumpjettype());
                if (vehicle.getJumpjettype().contains("Improved")){
                    jumpid = "614";
                }
                else {
                    jumpid = "608";
                }
            }
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),vehicle.num_jumping,jumptype,"Body",0,0,vehicle.get_jumping_crits(),vehicle.get_jumping_mass(),Integer.parseInt(jumpid),"","","N","",0,0,0,0.0,0.0,"",0,"-", "0", "0", 370, ""));
            String remark = weapremarks.get(VehicleDetail.GetLoc("Body") * 10000 + Integer.parseInt(jumpid));
            if(remark != null){
                newveh_weapons.get(newveh_weapons.size()-1).remark = remark;
            }
        }
        // Stealth armor without a real ECM adds an ECM suite: 249 for IS targeting, otherwise 273.
        // GetLocation still reads the list from before this run, so the remark key uses the
        // location that suite had last time.
        if (vehicle.get_armor_type().contains("Stealth") && ecmflag == false) {
            if (vehicle.techbase_targeting == 0) {
                newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "Guardian ECM Suite", "Body", 0, 0, 2, 1.5, 249, "", "", "N", "", 0, 61, 61, 0, 0, "", 0, "-", "200000", "0", 38, ""));
                String remark = weapremarks.get(VehicleDetail.GetLoc(GetLocation(249)) * 10000 + 249);
                if(remark != null){
                    newveh_weapons.get(newveh_weapons.size()-1).remark = remark;
                }
            } else {
                newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "ECM Suite", "Body", 0, 0, 1, 1, 273, "", "", "N", "", 0, 61, 61, 0, 0, "", 0, "-", "200000", "0", 38, ""));
                String remark = weapremarks.get(VehicleDetail.GetLoc(GetLocation(273)) * 10000 + 273);
                if(remark != null){
                    newveh_weapons.get(newveh_weapons.size()-1).remark = remark;
                }
            }
        }
        // The rebuilt list replaces the old one only here. Until then, lookups such as GetLocation
        // see the previous rows.
        vehicle.set_Vehicle_weapons(newveh_weapons);
        removecomparmor = false;
    }

    public void CalculateEquipments() {
        List<VehicleEquipment> ves = new ArrayList<VehicleEquipment>();
        // keep the real equipments, the generated system entries are rebuilt below
        for (VehicleEquipment ve:vehicle.getVehicle_equipments()) {
            if (!vc.IsNonEquipment(ve.get_equipment())) {
                ves.add(ve);
            }
        }
        // V.T.O.L. rotor, lift (hovercraft, WiGE, hydrofoil) and dive (submarine) equipment each
        // weigh 10% of the vehicle mass.
        if (vehicle.get_config().contains("V.T.O.L")) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Rotor Equipment: " + vehicle.getRotortype(),0,(double)vehicle.get_mass()/10));
        }
        if ((vehicle.get_config().contains("Hovercraft")) || (vehicle.get_config().contains("WiGE")) || (vehicle.get_config().contains("Hydrofoil"))) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Lift Equipment:",0,(double)vehicle.get_mass()/10));
        }
        if (vehicle.get_config().contains("Submarine")) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Dive Equipment:",0,(double)vehicle.get_mass()/10));
        }
        String lt = "";
        // Locked turrets get " (Locked)" in their equipment names. The turret masses come from
        // CalculateTurrets, which RefreshViews runs just before this.
        if (vehicle.isLockedturret()) lt = " (Locked)";
        if (vehicle.isTurret1()) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Turret Equipment"+lt,0,vehicle.getTurretmass()));
        }
        if (vehicle.isTurret2()) {
            // The second turret is a chin turret on V.T.O.L. designs and a rear turret otherwise.
            if (!vehicle.get_config().contains("V.T.O.L")) {
                ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Rear Turret Equipment"+lt,0,vehicle.getTurret2mass()));
            } else {
                ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Chin Turret Equipment"+lt,0,vehicle.getTurret2mass()));
            }
        }
        if (vehicle.isSponsonturret()) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Sponson Turret Equipment"+lt,0,vehicle.getSponsonturret_mass()));
        }
        if (vehicle.isPintle_mount()) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Pintle Mount"+lt,0,vehicle.getPintle_mount_mass()));
        }
        vehicle.setVehicle_equipments(ves);
    }

    public void RefreshViews() {
        // All timings are reset, so the benchmark shows only this pass.
        ts_changespinners = ts_battletechwriteback = ts_changemovement = ts_setcontrolvisibility = ts_calculateinternalstats =
                ts_calculateenginestats = ts_calculatemovement = ts_calculateheatsinks = ts_calculatearmor = ts_calculatestructure =
                        ts_calculatetarcomp = ts_calculateweapons = ts_calculatefactors1 = ts_calculatefactors2 = ts_calculateusedtons =
                                ts_criticalrefreshdetail = ts_criticalcheckdroptargets = ts_battletechchangearmormass = ts_battletechrefreshdetail =
                                        ts_printsummaries = ts_recalcbv = ts_all = ts_ascard = 0L;
        Long ts_all_s = System.currentTimeMillis();
        Long ts = System.currentTimeMillis();
        // Factors are computed first because the fragment writeback and the structure steps read
        // them.
        vehicle.CalculateFactors();
        ts_calculatefactors1 = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        // The first fragment phase runs only when loadcomplete is set. It pulls spinner and field
        // values into the design and updates movement, with the flag cleared so that any nested
        // RefreshViews skips this phase.
        if (loadcomplete) {
            loadcomplete = false;
            if (battletechfragment != null) {
                ts = System.currentTimeMillis();
                battletechfragment.ChangeSpinners();
                ts_changespinners = System.currentTimeMillis() - ts;
                ts = System.currentTimeMillis();
                battletechfragment.WriteBack();
                ts_battletechwriteback = System.currentTimeMillis() - ts;
                ts = System.currentTimeMillis();
                battletechfragment.ChangeMovement();
                ts_changemovement = System.currentTimeMillis() - ts;
                ts = System.currentTimeMillis();
            }
            loadcomplete = true;
        }
        // Unlike the phases before and after, this call runs on every pass without a null check.
        battletechfragment.SetControlVisibility();
        ts_setcontrolvisibility = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        // The order matters. The engine comes before movement and heat sinks, which read its
        // rating and bonus sinks. The targeting computer comes before weapons, which copy its mass
        // into a row. Weapons come before turrets, which read the mount weapon masses, and turrets
        // before equipment, which shows the turret masses.
        CalculateInternalStats();
        ts_calculateinternalstats = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateEngineStats();
        ts_calculateenginestats = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateMovement();
        ts_calculatemovement = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateHeatSinks();
        ts_calculateheatsinks = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateStructure();
        ts_calculatestructure = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateArmor();
        ts_calculatearmor = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateTarcomp();
        ts_calculatetarcomp = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateWeapons();
        CalculateTurrets();
        CalculateEquipments();
        ts_calculateweapons = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        // Factors are computed again on the finished weapon and equipment lists before
        // CalculateUsedTons totals the design.
        vehicle.CalculateFactors();
        ts_calculatefactors2 = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        vehicle.CalculateUsedTons();
        ts_calculateusedtons = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        // The second fragment phase shows armor mass, runs the BV and cost update, refreshes
        // details, summaries and the AS card. ts_battletechrefreshdetail is measured from the same
        // start as ts_recalcbv, so it includes the BV time.
        if (loadcomplete) {
            loadcomplete = false;
            if (battletechfragment != null) {
                battletechfragment.ChangeArmorMass();
                ts_battletechchangearmormass = System.currentTimeMillis() - ts;
                ts = System.currentTimeMillis();
                ReCalcBV(false);
                ts_recalcbv = System.currentTimeMillis() - ts;
                battletechfragment.RefreshDetail(true,true);
                ts_battletechrefreshdetail = System.currentTimeMillis() - ts;
                ts = System.currentTimeMillis();
            }
            detailfragment.PrintSummaries();
            battletechfragment.PrintSummaries();
            ts_printsummaries = System.currentTimeMillis() - ts;
            loadcomplete = true;
            if (detailfragment != null) {
                ts = System.currentTimeMillis();
                detailfragment.RefreshASCard();
                ts_ascard = System.currentTimeMillis() - ts;
            }
        }
        ts_all = System.currentTimeMillis() - ts_all_s;
    }

    public void ReCalcBV(boolean backgroundrecalc) {
        // Runs when on-the-fly recalculation is on or the caller forces it. One BV2 result fills
        // all three BV2 fields, and one BV1 result fills all three BV1 fields, with the C3 variant
        // stored separately.
        if (recalcbvonthefly || backgroundrecalc) {
            bvcalctxt = "";
            MechCommon.BVResult tmpresult2 = vc.calcBV2(db,vehicle);
            vehicle.set_bv2(tmpresult2.bv);
            vehicle.set_bv2_hm(tmpresult2.bv);
            vehicle.set_bv2_mf(tmpresult2.bv);
            // The texts build up as HTML, with a rule between the BV2 and BV1 explanations, for
            // OpenBVCalc and OpenCostCalc.
            bvcalctxt += tmpresult2.txt + "<hr/>";
            MechCommon.BVResult tmpresult1 = vc.calcBV1(db,vehicle);
            vehicle.set_bv(tmpresult1.bv);
            vehicle.set_bv1_w_c3(tmpresult1.bv_c3);
            vehicle.set_bv1_hm(tmpresult1.bv);
            vehicle.set_bv1_mf(tmpresult1.bv);
            bvcalctxt += tmpresult1.txt;

            costcalctxt = "";
            MechCommon.CostResult tmpotcalc = vc.CalculateCost(db,vehicle,this);
            vehicle.set_cost(tmpotcalc.cost);
            costcalctxt += tmpotcalc.txt;
        }
    }

    /**
     * Returns true until both editor fragments exist and have root views. Every On...Change
     * handler and SaveData return early while it does, so events fired while the views are being
     * built are ignored.
     */
    public boolean isEventBlocked() {
        if (detailfragment == null) return true;
        if (battletechfragment == null) return true;
        if (detailfragment.myrootview == null) return true;
        if (battletechfragment.myrootview == null) return true;
        return false;
    }

    public void OnTechChange(int ti) {
        if (isEventBlocked()) return;
        SaveData();
        // Passing 1 turns CASE on.
        if (ti==1) vehicle.setCase_eq(true);
        // Once loaded, a tech change clears every weapon, refills the spinners and recomputes
        // armor for the new techbase.
        if (loadcomplete) {
            DeleteAllWeapons();
            battletechfragment.ChangeSpinners();
            OnArmorTypeChange(vehicle.get_armor_type());
            RefreshViews();
        }
    }
    public void OnConfigChange(String cs, int ci) {
        if (isEventBlocked()) return;
        // The old config goes to ChangeConfig, and the old mass is kept to notice when
        // ChangeConfig changes the mass.
        String oc = vehicle.get_config();
        int om = vehicle.get_mass();
        SaveData();
        // A design is superheavy when its mass is above the first limit that getMaxTonnageToConfig
        // gives for its config. For example, 150 tons against a limit of 100.
        if (vehicle.get_mass() > vc.getMaxTonnageToConfig(vehicle.get_config())[0].intValue()) vehicle.superheavy = true; else vehicle.superheavy = false;
        detailfragment.ConfigChange();
        battletechfragment.ChangeConfig(oc);
        OnArmorTypeChange(vehicle.get_armor_type());
        RefreshViews();
        // If the config change also changed the mass, the mass handler runs again, so superheavy
        // status is recomputed for the new mass.
        if (vehicle.get_mass() != om) OnMassChange(vehicle.get_mass());
    }
    public void OnRulesChange(int rl) {
        if (isEventBlocked()) return;
        // Lowering the rules level clears all weapons, but only when loaded. The new level is set
        // before ChangeConfig and SetControlVisibility so that they use it.
        if ((rl < vehicle.getRuleslevel()) && (loadcomplete)) DeleteAllWeapons();
        vehicle.setRuleslevel(rl);
        battletechfragment.ChangeConfig(vehicle.get_config());
        battletechfragment.SetControlVisibility();
        SaveData();
        detailfragment.ConfigChange();
        RefreshViews();
        battletechfragment.ChangeWeaponSelectTab(battletechfragment.weaponselect_tab);
    }

    public void OnFractionalAccountingChange() {
        if (isEventBlocked()) return;
        // The old tonnage is read before SaveData so it survives the writeback.
        double tmparm = vehicle.get_armor_tonnage();
        SaveData();
        // Switching fractional accounting on derives tonnage from the allocated points: 90 points
        // at 1.12 gives 90 / 17.92 = 5.02 before rounding. Switching it off rounds the old tonnage
        // with RoundToHalfUp. Weapons are cleared because their stats depend on this mode.
        if (vehicle.isFractionalaccounting()) {
            // armor tonnage follows from the armor points
            tmparm = VehicleCommon.RoundToHalfUp((double)vehicle.get_armor_points()/(vehicle.get_armor_multi()*16.0),vehicle.isFractionalaccounting());
            vehicle.set_armor_tonnage(tmparm);
        } else {
            vehicle.set_armor_tonnage(MechCommon.RoundToHalfUp(tmparm,false));
        }
        DeleteAllWeapons();
        detailfragment.ConfigChange();
        battletechfragment.OnFractionalAccountingChange();
        RefreshViews();
    }
    public void OnMassChange(int mass) {
        if (isEventBlocked()) return;
        SaveData();
        // The same superheavy rule as OnConfigChange, applied to the new mass.
        if (vehicle.get_mass() > vc.getMaxTonnageToConfig(vehicle.get_config())[0].intValue()) vehicle.superheavy = true; else vehicle.superheavy = false;
        RefreshViews();
    }
    public void OnWalkingChange(int walking) {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
        // Heat sinks are refreshed after the recalculation, because a new walk value changes the
        // engine rating and its built-in sinks.
        battletechfragment.ChangeHeatsinks();
    }
    public void OnJumpingChange( int jumping) {
        if (isEventBlocked()) return;
        SaveData();
        // Any change to jump MP removes the sponson turret.
        vehicle.setSponsonturret(false);
        detailfragment.JumpingChange();
        RefreshViews();
    }
    public void OnJumpJetTypeChange( String jetyp) {
        if (isEventBlocked()) return;
        SaveData();
        battletechfragment.ChangeMovement();
        RefreshViews();
    }
    public void OnMovementComponentChange() {
        if (isEventBlocked()) return;
        SaveData();
        battletechfragment.ChangeMovement();
        RefreshViews();
    }
    public void OnEngineChange(String engine) {
        if (isEventBlocked()) return;
        SaveData();
        battletechfragment.ChangeMovement();
        // Engine stats are computed before ChangeHeatsinks, so the heat sink controls see the new
        // bonus sinks. RefreshViews then runs the whole chain.
        CalculateEngineStats();
        battletechfragment.ChangeHeatsinks();
        RefreshViews();
    }
    public void OnEngineComponentChange() {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnComponentChange() {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnHeatSinkTypeChange(String hst) {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnHeatComponentChange() {
        if (isEventBlocked()) return;
        SaveData();
        battletechfragment.ChangeHeatsinks();
        RefreshViews();
    }
    public void OnCockpitTypeChanged(String cockpittype) {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnCrewChange(String crew) {
        if (isEventBlocked()) return;
        SaveData();
        // Each member beyond standard crew costs a slot and 0.5 t, and an unparsable crew clears
        // both. RefreshViews then runs CalculateStructure, which recomputes these values for the
        // cockpit types it handles.
        try {
            int difcrew = Integer.parseInt(vehicle.get_crew());
            if (difcrew > vehicle.getStandard_crew()) {
                vehicle.set_crewcrits(difcrew - vehicle.getStandard_crew());
                vehicle.set_crewmass((double)(difcrew - vehicle.getStandard_crew())*0.5);
            }
        } catch (Exception e) {
            vehicle.set_crewcrits(0);
            vehicle.set_crewmass(0.0);
        }
        RefreshViews();
    }
    public void OnEnviroSealingChange() {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnArmorTypeChange(String at) {
        if (isEventBlocked()) return;
        // Switching into stealth armor adds 10 heat, and switching out of it removes 10, before
        // the armor is recomputed.
        if (!at.equals(vehicle.get_armor_type())) {
            if (at.contains("Stealth")) vehicle.ergwpnheat += 10;
            else if (vehicle.get_armor_type().contains("Stealth")) vehicle.ergwpnheat -= 10;
        }
        // With fractional accounting the armor follows the points. Otherwise it follows the
        // tonnage and is redistributed.
        if (vehicle.isFractionalaccounting()) OnArmorPointsChange("afront"); else OnArmorMassChange(0.0);
    }

    /*Automatically distribute the armor points*/
    public void AutoDistributeArmor()
    {
        /* Armor Distribution Routine */
        /*
        The available points (capped at the maximum armor) are split between the locations by fixed shares,
        depending on the mass and the turrets of the vehicle.
        All points left over are added to the front.
        Special case for V.T.O.L.
        */
        int locArmor = 0;

        int fArmor = 0;
        int lArmor = 0;
        int rArmor = 0;
        int rlArmor = 0;
        int rrArmor = 0;
        int rrotArmor = 0;
        int rturArmor = 0;
        int rturArmor2 = 0;

        // Worked example with 93 points on a design of 100 tons or less without turrets: 25%, 25%,
        // 35% and 15% floor to 23, 23, 32 and 13, which is 91. The 2 left over go to the front,
        // giving 34. For a V.T.O.L. with 30 points, the rotor gets 2 and the other four get 7
        // each.
        int totArmor = vehicle.getArmor_points_available();

        if (totArmor > vehicle.get_maxarmor()) { totArmor = vehicle.get_maxarmor(); }
        if (vehicle.get_config().contains("V.T.O.L")) {
            if (totArmor <= 2) { rrotArmor = totArmor; }                       //2 points on the rotor or the rest of the points if less than 2.
            if (totArmor > 2) {
                rrotArmor = 2;
                totArmor = totArmor - rrotArmor;                //Adjust total points by the Rotor's amount
                lArmor = (int) Math.floor(totArmor * 0.25);               //25% to left.
                rArmor = (int) Math.floor(totArmor * 0.25);               //25% to right.
                fArmor = (int) Math.floor(totArmor * 0.25);               //25% to front.
                locArmor = (int) Math.floor(totArmor * 0.25);             //25% to rear.
            }
        } else {
            if (vehicle.get_mass() > 100) {                                            //If mass > 100
                if (vehicle.isTurret1() && vehicle.isTurret2()) {
                    //has two turrets
                    lArmor = (int) Math.floor(totArmor * 0.125);   //12.5% to left
                    rArmor = (int) Math.floor(totArmor * 0.125);   //12.5% to right
                    rlArmor = (int) Math.floor(totArmor * 0.125);   //12.5% to rear left
                    rrArmor = (int) Math.floor(totArmor * 0.125);   //12.5% to rear right
                    rturArmor = (int) Math.floor(totArmor * 0.125); //12.5% to first turret
                    fArmor = (int) Math.floor(totArmor * 0.20);      //20% to front
                    locArmor = (int) Math.floor(totArmor * 0.05);     //5% to rear
                    rturArmor2 = (int) Math.floor(totArmor * 0.125); //12.5% to second turret
                }
                if (vehicle.isTurret1() && !vehicle.isTurret2()) {
                    //has turret 1 but not turret 2
                    lArmor = (int) Math.floor(totArmor * 0.15);    //15% to left.
                    rArmor = (int) Math.floor(totArmor * 0.15);    //15% to right.
                    rlArmor = (int) Math.floor(totArmor * 0.15);    //15% to rear left.
                    rrArmor = (int) Math.floor(totArmor * 0.15);    //15% to rear right.
                    rturArmor = (int) Math.floor(totArmor * 0.15); //15% to turret1.
                    fArmor = (int) Math.floor(totArmor * 0.2);       //20% front
                    locArmor = (int) Math.floor(totArmor * 0.05);     //5% rear
                }
                if (!vehicle.isTurret1() && !vehicle.isTurret2()) {
                    //no turret 1, no turret 2
                    lArmor = (int) Math.floor(totArmor * 0.15);    //15% to left
                    rArmor = (int) Math.floor(totArmor * 0.15);    //15% to right
                    rlArmor = (int) Math.floor(totArmor * 0.15);    //15% to rear left
                    rrArmor = (int) Math.floor(totArmor * 0.15);    //15% to rear right
                    fArmor = (int) Math.floor(totArmor * 0.3);       //30% to front
                    locArmor = (int) Math.floor(totArmor * 0.1);     //10% to rear
                }
            } else {
                //Select based on Mass of 100 or less
                if (vehicle.isTurret1() && vehicle.isTurret2()) {
                    //has two turrets
                    lArmor = (int) Math.floor(totArmor * 0.16);    //16% to left
                    rArmor = (int) Math.floor(totArmor * 0.16);    //16% to right
                    rturArmor = (int) Math.floor(totArmor * 0.16); //16% to first turret
                    fArmor = (int) Math.floor(totArmor * 0.26);      //26% to front
                    locArmor = (int) Math.floor(totArmor * 0.1);     //10% to rear
                    rturArmor2 = (int) Math.floor(totArmor * 0.16); //16% to second turret
                }
                if (vehicle.isTurret1() && !vehicle.isTurret2()) {
                    //has turret 1 but not turret 2
                    lArmor = (int) Math.floor(totArmor * 0.2);     //20% to left.
                    rArmor = (int) Math.floor(totArmor * 0.2);     //20% to right.
                    rturArmor = (int) Math.floor(totArmor * 0.2);  //20% to turret1.
                    fArmor = (int) Math.floor(totArmor * 0.3);       //30% front
                    locArmor = (int) Math.floor(totArmor * 0.1);     //%10 rear
                }
                if (!vehicle.isTurret1() && !vehicle.isTurret2()) {
                    //no turret 1, no turret 2
                    lArmor = (int) Math.floor(totArmor * 0.25);    //25% to left
                    rArmor = (int) Math.floor(totArmor * 0.25);    //25% to right
                    fArmor = (int) Math.floor(totArmor * 0.35);      //35% to front
                    locArmor = (int) Math.floor(totArmor * 0.15);    //15% to rear
                }
            }
        }
        int arcnt = vehicle.getArmor_points_available() - lArmor - rArmor - fArmor - locArmor - rturArmor - rturArmor2 - rrotArmor - rrArmor - rlArmor;
        //All points remaining are added to the front armor.
        if (arcnt > 0) { fArmor = fArmor + arcnt; arcnt = 0;}
        vehicle.set_aleft(lArmor);
        vehicle.set_aright(rArmor);
        vehicle.set_afront(fArmor);
        vehicle.set_arear(locArmor);
        vehicle.set_aturret(rturArmor);
        vehicle.set_aturret2(rturArmor2);
        vehicle.set_arotor(rrotArmor);
        vehicle.set_arleft(rlArmor);
        vehicle.set_arright(rrArmor);

        /* The overarching purpose is to update the armor tonnage if needed and the available armor after the distribtion has been done.*/
        totArmor = vehicle.get_afront() + vehicle.get_aleft() + vehicle.get_aright() + vehicle.get_arear() + vehicle.get_arleft() + vehicle.get_arright() + vehicle.get_aturret() + vehicle.get_aturret2() + vehicle.get_arotor();

        if (arcnt >= vehicle.get_armor_multi() * 8){
            //Set point total and remaining points.
            double armorwt = MechCommon.RoundToHalfUp((double)totArmor / (vehicle.get_armor_multi() * 16.0), vehicle.isFractionalaccounting());//Setting the adjusted mass for the distributed points
            if (editorrules){
                arcnt = (int) (Math.round(armorwt * 16 * vehicle.get_armor_multi()) - totArmor);//Setting the available points, rounded
            } else {
                arcnt = (int) (Math.floor(armorwt * 16 * vehicle.get_armor_multi()) - totArmor);//Setting the available points, rounded down
            }
            vehicle.set_armor_tonnage(armorwt);
            vehicle.setArmor_points_available(arcnt + totArmor);//Set the available points
            arcnt = vehicle.getArmor_points_available() - totArmor;//Setting up for next operation
        }

        // arcnt holds what is left after the front took the leftover points, and that becomes the
        // remaining count.
        vehicle.setArmor_points_remaining(arcnt);
        vehicle.set_armor_points(totArmor);
    } /* End Routine */
    /*When the armor tonnage changes*/
    public void OnArmorMassChange(double newvalue){
        if(isEventBlocked()) {
            return;
        }
        // SaveData has already pulled the new tonnage. CalculateArmor turns it into available
        // points, and AutoDistributeArmor spreads them over the locations.
        SaveData();
        CalculateArmor();
        AutoDistributeArmor();
        RefreshViews();
    }
    /*When the armor points change*/
    public void OnArmorPointsChange(String newValue){
        if(isEventBlocked()) {
            return;
        }

        // A snapshot taken before SaveData pulls the edited values. The local names do not match
        // the locations, but each value is put back into the location it was read from.
        int fArmor = vehicle.get_afront();
        int lArmor = vehicle.get_aleft();
        int rArmor = vehicle.get_aright();
        int locArmor = vehicle.get_arleft();
        int rrotArmor = vehicle.get_arright();
        int rlArmor = vehicle.get_arear();
        int rrArmor = vehicle.get_aturret();
        int rturArmor = vehicle.get_aturret2();
        int rturArmor2 = vehicle.get_arotor();

        SaveData();
        CalculateArmor();

        int totArmor = vehicle.get_afront() + vehicle.get_aleft() + vehicle.get_aright() + vehicle.get_arear() +  vehicle.get_aturret() + vehicle.get_aturret2() + vehicle.get_arotor() + vehicle.get_arleft() + vehicle.get_arright();

        //Restore the previous values when the maximum armor is exceeded
        if (totArmor > vehicle.get_maxarmor()) {
            vehicle.set_afront(fArmor);
            vehicle.set_aleft(lArmor);
            vehicle.set_aright(rArmor);
            vehicle.set_arleft(locArmor);
            vehicle.set_arright(rrotArmor);
            vehicle.set_arear(rlArmor);
            vehicle.set_aturret(rrArmor);
            vehicle.set_aturret2(rturArmor);
            vehicle.set_arotor(rturArmor2);

            totArmor = vehicle.get_afront() + vehicle.get_aleft() + vehicle.get_aright() + vehicle.get_arear() + vehicle.get_aturret() + vehicle.get_aturret2() + vehicle.get_arotor() + vehicle.get_arleft() + vehicle.get_arright();
        }
        // Tonnage = points / (16 × multiplier), rounded by RoundToHalfUp. Available points are
        // then floored in both branches and capped. 90 points at 1.0 gives 5.625, 6.0 t after
        // rounding, 96 available and 6 remaining.
        double armorwt = (double)totArmor / (vehicle.get_armor_multi() * 16.0);
        armorwt = VehicleCommon.RoundToHalfUp( armorwt, vehicle.isFractionalaccounting());
        int points = 0;
        if(editorrules){
            points = (int) Math.floor(armorwt * 16 * vehicle.get_armor_multi());
        } else {
            points = (int) Math.floor(armorwt * 16 * vehicle.get_armor_multi());
        }
        if (points > vehicle.get_maxarmor()){points = vehicle.get_maxarmor();}
        vehicle.set_armor_tonnage(armorwt);
        vehicle.setArmor_points_available(points);
        int remaining = vehicle.getArmor_points_available() - totArmor;
        vehicle.setArmor_points_remaining(remaining);
        vehicle.set_armor_points(totArmor);
        RefreshViews();
    }
    /*Changing the null signature system*/
    public void OnNullSigChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        boolean canFit = true;
        //C3 Systems
        for (VehicleWeapon wpn : vehicle.get_Vehicle_weapons()) {
            // C3 gear, a targeting computer, a void signature system and armor type 2 block the
            // null signature system. The warning appears only if the user has it turned on.
            if (Arrays.asList(VehicleCommon.C3).contains(wpn.get_mechtech_wpn_id())) { canFit = false; }
        }
        //Targeting Computer
        if(vehicle.getTarcomp()){canFit = false;}
        //Void Signature System
        if(vehicle.isVoidsignaturedevice()){canFit = false;}
        //Stealth Armor
        if(vc.getArmortype(vehicle.get_armor_type())==2){canFit = false;}

        if (!canFit) {
            if (vehicle.isNullsignaturedevice()) {
                MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems or Stealth Armor.", "Warning", this);
            }
        }
        //LAM check
        if (vehicle.get_config().contains("Land")) {
            MFCommon.ShowDialog("Null Signature System cannot be mounted on LAMs.", "Warning", this);
            vehicle.setNullsignaturedevice(false);
            vehicle.set_nullsignaturedevice_crits(0);
            vehicle.set_nullsignaturedevice_mass(0);
        } else {
            if ((canFit) && vehicle.isNullsignaturedevice()) {
                vehicle.setNullsignaturedevice(true);
                vehicle.set_nullsignaturedevice_crits(7);
                vehicle.set_nullsignaturedevice_mass(0);
            } else {
                vehicle.setNullsignaturedevice(false);
                vehicle.set_nullsignaturedevice_crits(0);
                vehicle.set_nullsignaturedevice_mass(0);
            }
        }
        // Signature system changes set removecomparmor, which CalculateWeapons clears again during
        // the refresh below.
        removecomparmor = true;
        RefreshViews();
    }
    /*Changing the LPS*/
    public void OnLPSChange() {
        if (isEventBlocked()) {
            return;
        }
        SaveData();
        boolean canFit = true;
        //Void Signature System
        if(vehicle.isVoidsignaturedevice()){canFit = false;}
        //Stealth Armor
        if(vc.getArmortype(vehicle.get_armor_type())==2){canFit = false;}

        if (!canFit) {
            if (vehicle.isLPS()) {
                MFCommon.ShowDialog("Chameloen LPS cannot be mounted withVoid Signature System or Stealth Armor.", "Warning", this);
            }
        }
        //LAM check
        if (vehicle.get_config().contains("Land")) {
            MFCommon.ShowDialog("Chameleon LPS cannot be mounted on LAMs.", "Warning", this);
            vehicle.setLPS(false);
            vehicle.set_LPS_crits(0);
            vehicle.set_LPS_mass(0);
        } else {
            if ((canFit) && vehicle.isLPS()) {
                vehicle.setLPS(true);
                vehicle.set_LPS_crits(6);
                vehicle.set_LPS_mass(0);
            } else {
                vehicle.setLPS(false);
                vehicle.set_LPS_crits(0);
                vehicle.set_LPS_mass(0);
            }
        }
        removecomparmor = true;
        RefreshViews();
    }
    /*Changing the void signature*/
    public void OnVoidSigChange() {
        if (isEventBlocked()) {
            return;
        }
        SaveData();
        boolean canFit = true;
        //C3 Systems
        for (VehicleWeapon wpn : vehicle.get_Vehicle_weapons()) {
            if (Arrays.asList(VehicleCommon.C3).contains(wpn.get_mechtech_wpn_id())) {
                canFit = false;
            }
        }
        //Targeting Computer
        if (vehicle.getTarcomp()) {
            canFit = false;
        }
        //Chameleon LPS
        if (vehicle.isLPS()) {
            canFit = false;
        }
        //Null Signature System
        if (vehicle.isNullsignaturedevice()) {
            canFit = false;
        }
        //Stealth Armor
        if (vc.getArmortype(vehicle.get_armor_type()) == 2) {
            canFit = false;
        }

        if (!canFit) {
            if (vehicle.isVoidsignaturedevice()) {
                MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems,Chameleon LPS or Stealth Armor.", "Warning", this);
            }
        }

        //LAM check
        if (vehicle.get_config().contains("Land")) {
            MFCommon.ShowDialog("Void Signature System cannot be mounted on LAMs.", "Warning", this);
            vehicle.setVoidsignaturedevice(false);
            vehicle.set_voidsignaturedevice_crits(0);
            vehicle.set_voidsignaturedevice_mass(0);
        } else {
            if ((canFit) && vehicle.isVoidsignaturedevice()) {
                vehicle.setVoidsignaturedevice(true);
                vehicle.set_voidsignaturedevice_crits(7);
                vehicle.set_voidsignaturedevice_mass(0);
            } else {
                vehicle.setVoidsignaturedevice(false);
                vehicle.set_voidsignaturedevice_crits(0);
                vehicle.set_voidsignaturedevice_mass(0);
            }
        }
        removecomparmor = true;
        RefreshViews();
    }

    /*Changing the Targeting Computer*/
    public void OnTarcompChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        boolean canFit = true;
        //Void Signature System
        if(vehicle.isVoidsignaturedevice()){canFit = false;}
        //Null Signature System
        if(vehicle.isNullsignaturedevice()){canFit = false;}
        if(!canFit){
            if(vehicle.getTarcomp()){
                MFCommon.ShowDialog("Targeting Computer is not enabled for units with Void Signature System or Null Signature System", "Warning", this);
            }
        }
        //Advanced Fire Control (required for industrial vehicles only)
        if(vehicle.get_config().contains("Industr") && !vehicle.get_cockpits().contains("FC")){
            MFCommon.ShowDialog("Targeting Computer cannon be mounted in Industrivehicles without Advanced Fire Control", "Warning", this);
            vehicle.setTarcomp(false);
        } else {
            if((canFit) && vehicle.getTarcomp()){
                vehicle.setTarcomp(true);
            } else {
                vehicle.setTarcomp(false);
            }
        }
        RefreshViews();
    }
    /*Changing the blueshield system*/
    public void OnBlueShieldChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        // On configs containing "Land" the Blue Shield is switched off first, so the checks below
        // store zero values.
        if(vehicle.get_config().contains("Land")){
            vehicle.setBlueshield(false);
            MFCommon.ShowDialog("Blue Shield System cannot be mounted on LAMs.", "Warning", this);
        }
        // The Blue Shield takes 7 slots and 3 t when on.
        if(vehicle.isBlueshield()) {
            vehicle.set_blueshield_crits(7);
            vehicle.set_blueshield_mass(3);
        }else{
            vehicle.set_blueshield_crits(0);
            vehicle.set_blueshield_mass(0);
        }
        RefreshViews();
    }
    /*Changing the sponson turrets*/
    public void OnSponsonTurretChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        RefreshViews();
    }
    /*Changing pintle mounts*/
    public void OnPintleMountChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        RefreshViews();
    }
    /*Changing the mast mounts*/
    public void OnMastChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        // The mast is stored with 0 slots and 0.5 t whether it is on or off. CalculateWeapons adds
        // its row only when the mast is enabled.
        vehicle.set_mast_eq_crits(0);
        vehicle.set_mast_eq_mass(0.5);
        RefreshViews();
    }
    /*Changing the cases*/
    public void OnCaseChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        RefreshViews();
    }
    /*Changing the omni chassis*/
    public void OnOmniChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        RefreshViews();
    }
    /*Logic for turret locks*/
    public void OnTurretLock(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        RefreshViews();
    }

    /*Changing the Fire Control Systems*/
    public void OnFCSChange(String fcsField){
        if(isEventBlocked()) {
            return;
        }
        //Save current values for the temp values used here
        String oldlrmFCS = vehicle.getLrmfcstype();
        String oldmmlFCS = vehicle.getMmlfcstype();
        String oldsrmFCS = vehicle.getSrmfcstype();
        String oldmrmFCS = vehicle.getMrmfcstype();

        SaveData();
        // Without editorrules, the LRM, SRM and MML fire control choices move together: the family
        // just changed is copied to the other two. MRM is always independent.
        if(!editorrules) {
            switch(fcsField) {
                case "LRM":
                    //Sets SRM and MML FCS options to the same as LRM
                    vehicle.setSrmfcstype(vehicle.getLrmfcstype());
                    vehicle.setMmlfcstype(vehicle.getLrmfcstype());
                    break;
                case "SRM":
                    //Sets LRM and MML FCS options to the same as SRM
                    vehicle.setLrmfcstype(vehicle.getSrmfcstype());
                    vehicle.setMmlfcstype(vehicle.getSrmfcstype());
                    break;
                case "MML":
                    //Sets SRM and LRM FCS options to the same as MML
                    vehicle.setSrmfcstype(vehicle.getMmlfcstype());
                    vehicle.setLrmfcstype(vehicle.getMmlfcstype());
                    break;
            }
        }
        // Industrial designs without "FC" in the cockpit text cannot carry missile fire control.
        // Any non-None choice resets all four to None, removes the targeting computer and skips
        // the weapon swap.
        if (vehicle.get_config().contains("Industr") && !vehicle.get_cockpits().contains("FC")) {
            //can not have FCS in industrials without AFC
            if (!vehicle.getLrmfcstype().contains("None") || !vehicle.getMrmfcstype().contains("None") || !vehicle.getSrmfcstype().contains("None") || !vehicle.getMmlfcstype().contains("None")) {
                MFCommon.ShowDialog("Advanced Missile FC cannon be mounted onto Industrivehicles without Advanced Fire Control", "Warning", this);
                vehicle.setLrmfcstype("None");
                vehicle.setSrmfcstype("None");
                vehicle.setMrmfcstype("None");
                vehicle.setMmlfcstype("None");

                vehicle.setTarcomp(false);
            } else {
                SwapWeaponsToArtemis(oldlrmFCS,oldmmlFCS,oldsrmFCS,oldmrmFCS);
            }
        } else {//do swap if requirements for affecting data are met
            SwapWeaponsToArtemis(oldlrmFCS,oldmmlFCS,oldsrmFCS,oldmrmFCS);
        }
        RefreshViews();
    }

    /*Write back to save data*/
    public void SaveData(){
        if(isEventBlocked()) {
            return;
        }
        detailfragment.WriteBack();
        battletechfragment.WriteBack();
        vehicle.CalculateFactors();
    }
    public void AddWeapon(int adddqty, String addlocation, Mechtech_wpn artwpn, int addammo, int modifyweaponpos, String addremark){

        String eq_multi = "";

        SaveData();

        // On mixed tech, the weapon's usedby value decides the tag added to the row name later: 0
        // for (IS) and 1 for (C).
        if (this.vehicle.getTechbase()==2) {
            if (artwpn._usedby==0) eq_multi += " (IS)";
            if (artwpn._usedby==1) eq_multi += " (C)";
        }

        // A launcher is upgraded to its fire control variant when its family has fire control set.
        // LRM-type names exclude ELRM, Streak and MML, SRM-type names exclude Streak and MML, and
        // MML and MRM match on their own names.
        if (!vehicle.getLrmfcstype().contains("None") && (artwpn.get_wpn_hmpname().contains("LRM") || artwpn.get_wpn_hmpname().contains("LR Torpedo") || artwpn.get_wpn_hmpname().contains("LRT")) && (!artwpn.get_wpn_hmpname().contains("ELRM")) && (!artwpn.get_wpn_hmpname().contains("Streak")) && (!artwpn.get_wpn_hmpname().contains("MML"))) {
            artwpn = GetWeaponwithArtemis(artwpn, vehicle.getLrmfcstype());
        }
        if (!vehicle.getSrmfcstype().contains("None") && (artwpn.get_wpn_hmpname().contains("SRM") || artwpn.get_wpn_hmpname().contains("SR Torpedo") || artwpn.get_wpn_hmpname().contains("SRT")) && (!artwpn.get_wpn_hmpname().contains("Streak")) && (!artwpn.get_wpn_hmpname().contains("MML"))) {
            artwpn = GetWeaponwithArtemis(artwpn, vehicle.getSrmfcstype());
        }
        if (!vehicle.getMmlfcstype().contains("None") && (artwpn.get_wpn_hmpname().contains("MML"))) {
            artwpn = GetWeaponwithArtemis(artwpn, vehicle.getMmlfcstype());
        }
        if (!vehicle.getMrmfcstype().contains("None") && (artwpn.get_wpn_hmpname().contains("MRM"))) {
            artwpn = GetWeaponwithArtemis(artwpn, vehicle.getMrmfcstype());
        }

        // GetStats gives the per-unit mass, slots and heat of this weapon for this vehicle's mass,
        // config and accounting mode.
        MechCommon.MechStat sst = VehicleCommon.GetStats(artwpn, vehicle.get_mass(), vehicle.get_config(), vehicle.fractionalaccounting);
        double ammoton = 0;
        // Ammo tons = rounds / rounds per ton, so 12 rounds at 6 per ton is 2 t. Ammo also adds
        // one slot.
        if (addammo>0) ammoton = addammo/artwpn.get_ammo();
        double addmass = (sst.mass*adddqty) + ammoton;
        int addcrits = sst.crit*adddqty;
        int addheat = sst.heat*adddqty;
        int addammocrits = (addammo>0) ? 1 : 0;
        // If CollateWeapons merged the ammo into an existing row of the same weapon, the new row
        // carries only the weapon, with no ammo, ammo slot or remark.
        if (CollateWeapons(modifyweaponpos, artwpn, addammo, ammoton, addremark)) {
            addcrits = sst.crit*adddqty;
            addmass = sst.mass*adddqty;
            addammocrits = 0;
            addammo = 0;
            addremark ="";
        }
        VehicleWeapon newitem = new VehicleWeapon(-99,
                vehicle.get_id(),
                adddqty,
                artwpn.get_wpn_hmpname(),
                addlocation,
                addheat,
                addammo,
                addcrits+addammocrits,
                addmass,
                artwpn.get_id(),
                artwpn.get_rangetxt(),
                artwpn.get_tohit(),
                artwpn.get_tc(),
                artwpn.get_damage(),
                false,
                (int)Math.floor(artwpn.get_ammo()),
                artwpn.get_heat(),
                artwpn._eq_cost,
                artwpn._ammo_cost,
                addremark,
                artwpn._mechtech_eq_id,
                artwpn.aux1
        );


        if (eq_multi.length()>0) newitem._weaponname += eq_multi;
        // -1 appends a new row, and any other value replaces the row at that index.
        if (modifyweaponpos==-1) {
            vehicle.get_Vehicle_weapons().add(newitem);
        } else {
            vehicle.get_Vehicle_weapons().set(modifyweaponpos, newitem);
        }
        CalculateWeapons();
        RefreshViews();
    }

    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn wpn, String artlevelstring) {
        String arttype = "";
        String wpnn = wpn.get_wpn_hmpname();
        // The internal structure techbase applies unless the design is mixed tech. Then the
        // weapon's usedby decides, and when usedby is above 1 the "(C" or "(IS" tag in its name
        // decides.
        int usetechbase = vehicle.getTechbase_internal();
        if (vehicle.getTechbase()==2) {
            usetechbase = wpn._usedby;
            if (usetechbase>1) {
                if (wpnn.contains("(C")) usetechbase = 1;
                if (wpnn.contains("(IS")) usetechbase = 0;
            }
        }

        double wpnmass = 0;
        int wpncrit = 0;

        // MML names skip NormalizeWeaponName. Then every known fire control suffix is removed, so
        // the right one can be appended.
        if (!wpnn.contains("MML")) {
            wpnn = VehicleCommon.NormalizeWeaponName(wpnn);
        }

        wpnn = wpnn.replace("w/ Artemis IV", "");
        wpnn = wpnn.replace("w/ Artemis V", "");
        wpnn = wpnn.replace("w/ Apollo", "");
        wpnn = wpnn.replace("w/Apollo", "");
        wpnn = wpnn.replace("+Art.IV", "");
        wpnn = wpnn.replace("+Art.V", "");

        wpnn = wpnn.trim();

        double artmass = 0;
        // Artemis IV and Apollo add 1 t and Artemis V adds 1.5 t. "Artemis IV" does not contain
        // "Artemis V", so only one of the first two checks can match.
        if (artlevelstring.contains( "Artemis IV")) {
            artmass = 1;
            arttype = " w/ Artemis IV";
        }
        // Artemis V adds 1.5 tons
        if (artlevelstring.contains("Artemis V")) {
            artmass = 1.5;
            arttype = " w/ Artemis V";
        }

        if (artlevelstring.contains("Apollo")) {
            artmass = 1;
            arttype = " w/Apollo";
        }
        // When the catalog has the variant, its mass becomes the original weapon's mass plus the
        // fire control mass, and its slots are copied from the original. A 5 t LRM with Artemis IV
        // gets 6 t.
        Mechtech_wpn wpnart = DatabaseHandler.getWeaponByName(wpnn + arttype, usetechbase);
        if (wpnart != null) {
            try {
                wpnmass = Double.parseDouble(wpn.get_mass().replace(",", ".").trim());
                wpnart.set_mass((Double.toString(wpnmass + artmass)));
                wpncrit = Integer.parseInt(wpn.get_crit());
                wpnart.set_crit(Integer.toString(wpncrit));
            } catch(Exception ex) {
            }
            return wpnart;
        } else {
            // With no catalog variant, the passed-in weapon object itself is renamed and given the
            // extra mass, so the caller's object changes.
            wpn.set_wpn_name(wpnn + arttype);
            wpn.set_wpn_shortname(wpnn + arttype);
            wpn.set_wpn_hmpname(wpnn + arttype);
            try {
                // mass is only taken over when the crit value is valid too
                double parsedmass = Double.parseDouble(wpn.get_mass().replace(",", "."));
                wpncrit = Integer.parseInt(wpn.get_crit());
                wpnmass = parsedmass;
            } catch (Exception e) {
            }
            wpn.set_mass(Double.toString(wpnmass + artmass));
            wpn.set_crit(Integer.toString(wpncrit));
            return wpn;
        }

    }

    public boolean CollateWeapons(int fromweaponindex, Mechtech_wpn wpn, int dammo, double dmass, String dremark) {
        //region returns true if there is a matching weapon, increasing the matching weapon's ammo and mass
        for (int i=0; i<vehicle.get_Vehicle_weapons().size(); i++) {
            if (i!=fromweaponindex) {
                if (vehicle.get_Vehicle_weapons().get(i).get_mechtech_wpn_id() == wpn.get_id()) {
                    if (vehicle.get_Vehicle_weapons().get(i).get_weaponammo()>0) {
                        vehicle.vehicle_weapons.get(i)._weaponammo += dammo;
                        vehicle.vehicle_weapons.get(i)._weaponmass += dmass;
                        // For special-ammo weapons, the merged row's ammo is recomputed from the
                        // combined remark and not simply added.
                        if (Arrays.asList(SupportCommon.SPECAMMO_WEAPONS).contains(wpn.get_id())) {
                            int newammo = CollateSpecAmmo(i, dremark);
                            vehicle.vehicle_weapons.get(i)._weaponammo = newammo;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
        //endregion
    }

    public int CollateSpecAmmo(int index, String dremark) {
        //region read the original spec ammo and update the index'th
        int newammo = 0;
        HashMap<String, Integer> amountmap = new HashMap<String, Integer>();
        int mechtech_wpn_id = vehicle.vehicle_weapons.get(index).get_mechtech_wpn_id();
        vc.getAmmospecsToMechtech_wpn_id(mechtech_wpn_id);

        // Each comma-separated remark entry is a count digit followed by a three-character ammo
        // code, such as "2XYZ" for 2 tons of XYZ. A count that does not parse counts as 1. Entries
        // of 3 characters or fewer and unknown codes are skipped.
        if (dremark.length()>0) {
            String[] asremark = dremark.split(",");
            String key;
            int amount;
            for (String adremark:asremark) {
                if (adremark.length()>3) {
                    key = adremark.substring(1, 4);
                    amount = 1;
                    try {
                        amount = Integer.parseInt(adremark.substring(0,1));
                    } catch (Exception ex) {}
                     MechCommon.AmmoSpec adknd = vc.getAmmospecToCode(key);
                     if (adknd != null) {
                        if (amountmap.get(key) == null) {
                            amountmap.put(key, amount);
                        } else {
                            amountmap.put(key, amountmap.get(key)+amount);
                        }

                        newammo = (int) (newammo + amount * adknd.rounds_per_ton);
                     }

                }

            }
        }
        // The row's old remark is added to the new one, so with 6 rounds per ton, a new "1XYZ" and
        // an old "2XYZ" give 18 rounds and the remark "3XYZ".
        String oldremark = vehicle.vehicle_weapons.get(index).remark;
        if (oldremark.length()>0) {
            String[] asremark = oldremark.split(",");
            String key;
            int amount;
            for (String adremark:asremark) {
                if (adremark.length()>3) {
                    key = adremark.substring(1, 4);
                    amount = 1;
                    try {
                        amount = Integer.parseInt(adremark.substring(0,1));
                    } catch (Exception ex) {}
                    MechCommon.AmmoSpec adknd = vc.getAmmospecToCode(key);
                    if (adknd != null) {
                        if (amountmap.get(key) == null) {
                            amountmap.put(key,amount);
                        } else {
                            amountmap.put(key,amountmap.get(key)+amount);
                        }
                        newammo = (int) (newammo + amount * adknd.rounds_per_ton);
                    }
                }
            }
        }
        String newremark = "";
        // The remark is rebuilt from a HashMap, so the order of its entries is not fixed.
        for (String key:amountmap.keySet()) {
            newremark += "," + amountmap.get(key) + key;
        }
        if (newremark.length()>0) newremark = newremark.substring(1);
        vehicle.vehicle_weapons.get(index).remark = newremark;
        //endregion
        return newammo;
    }

    class ErrorObject {
        /**
         * The message is a summary text, or "OK". errcodes and warnings hold short codes that
         * CheckDesignValidity and SaveVehicle test.
         */
        final String message;
        final List<String> errcodes;
        final List<String> warnings;

        public ErrorObject(String e, List<String> errcodes, List<String> warnings) {
            this.message=e;
            this.errcodes=errcodes;
            this.warnings=warnings;
        }
    }

    public void ImportVehicle() {
        if (selectedid != -1) {
            AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
            alertDialogBuilder.setTitle("Discard");
            alertDialogBuilder.setMessage("What should we do with the currently open vehicle?");

            alertDialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Save and Discard work as in OpenVehicle. If the save stops, the import
                    // dialog does not open.
                    if (editmode) {
                        saved = false;
                        SaveVehicle();
                        if (!saved) return;
                    }
                    CancelEdit();
                    GetVehicleImport();
                }
            });

            alertDialogBuilder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    GetVehicleImport();
                }
            });

            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialogBuilder.show();
        } else {
            GetVehicleImport();
        }
    }

    public void GetVehicleImport() {
        // A null storage path ends the import with a notice. Otherwise the file chooser lists only
        // .json files in the export folder.
        File dir = MFCommon.getStoragePath("/Mech Factory/vehicles/export/");
        if (dir == null) {
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory" , this);
            return;
        }

        FileDialog fileDialog = new FileDialog(this, dir, ".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.d(getClass().getName(), "selected file " + file.toString());
                JSONObject jobj = MFCommon.ReadJSONFile(file);
                if (jobj != null) {
                    ProcessJSONImport(jobj);
                } else {
                    MFCommon.NotifyUser("JSON Import failed" , MFVehicleEditor.this);
                }
            }
        });
        fileDialog.showDialog();
    }

    public void ProcessJSONImport(JSONObject jobj) {
        if (jobj != null) {
            MCrypt mc = new MCrypt();
            String magic = "";
            try {
                // A magic number that cannot be decrypted leaves magic empty.
                magic = new String(mc.decrypt(jobj.getString("magicnumber")));
            } catch (Exception ignored) {}

            // The decrypted magic number must mark the file as a vehicle export
            try {
                // The first 8 characters must contain "vehicles", which matches what the JSON
                // export in ShowExport encrypts. A shorter or empty magic makes substring throw
                // and is reported as missing.
                if (! magic.substring(0, 8).contains("vehicles")) {
                    MFCommon.NotifyUser("Input file invalid" , this);
                    return;
                } else {
                    jobj.remove("magicnumber");
                }
            } catch (Exception e) {
                MFCommon.NotifyUser("No magic in this file" , this);
                return;
            }

            try {
                VehicleDetail m = DatabaseHandler.ImportCustomVehicleFromJSON(jobj, "vehicles_custom");
                if (m != null) {
                    // The imported design opens as a copy with source 999, so it keeps its data,
                    // gets id -2 and is inserted as new on save.
                    OpenNewVehicle(-2, 999, m);
                } else {
                    MFCommon.NotifyUser("Invalid File" , this);
                }
            } catch (Exception e) {
                MFCommon.NotifyUser("JSON Import failed" , this);
            }
        }
    }

    public void OpenProblemList() {
        ErrorObject eo = GetVehicleEditStatus();

        // Shows only the errors collected in editstatus, not the warnings. Nothing opens when the
        // message contains "OK".
        if (! eo.message.contains("OK")) {
            View notice_list = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView dialog_prompt = notice_list.findViewById(R.id.notice_text);

            String issues = "<b>Detected problems</b>";
            for (String s : editstatus) {
                issues += "<br/><br/>" + s;
            }

            dialog_prompt.setText(MFCommon.fromHtml(issues));
            Linkify.addLinks(dialog_prompt, Linkify.ALL);

            AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
            alertDialogBuilder.setView(notice_list);
            alertDialogBuilder.setTitle("Design Status");

            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialogBuilder.show();
        }
    }

    public void CheckDesignValidity() {
        ErrorObject eo = GetVehicleEditStatus();
        if (! eo.message.equals("OK")) {
            String issues = "";
            // Each known error code adds an explanation. The "space" code has no text, so a design
            // whose only problem is space shows no dialog.
            if (eo.errcodes.contains("armor")) {
                issues += "<br/><h4>Armor</h4>Older design's armor, calculated by the old rules might be 1 armor points off, because old design rules rounded armor differently. You can switch to old rules in Settings or enabled fractional accouting to make this unit valid.";
            }
            if (eo.errcodes.contains("turretmass")) {
                issues += "<br/><h4>Turret tonnage</h4>Turret tonnage is off. It might be a miscalculation or error causes by incorrect fractional accounting or rounding.";
            }
            if (eo.errcodes.contains("turret2mass")) {
                issues += "<br/><h4>Turret 2 tonnage</h4>Secondary turret tonnage is wrong. Some older designs, that used fractional accounting might experience this error.";
            }
            if (eo.errcodes.contains("sponsonmass")) {
                issues += "<br/><h4>Sponson tonnage</h4>Sponson turrets mass is incorrectly calculated. A common error on older designs. :( ";
            }
            if (eo.errcodes.contains("pintlemass")) {
                issues += "<br/><h4>Sponson tonnage</h4>Pintle mount mass is incorrectly calculated. A common error on older designs. :( ";
            }
            if (eo.errcodes.contains("sponsonbalance")) {
                issues += "<br/><h4>Sponson balance</h4>Sponson turrets should be mounted in pars and balanced. This error might be caused by database error.";
            }
            if (eo.errcodes.contains("overweight")) {
                issues += "<br/><h4>Overweight</h4>Older designs, created with old creating rules might be overweight or overarmored, because some rounding rules were different before Tech Manual. Or this design is simply broken.";
            }
            if (eo.warnings.size() > 0) {
                if (eo.warnings.contains("crew")) {
                    issues += "<br/><h4>Crew</h4>Crew is sometimes incorrectly set on older designs. Standard rules does not handle crew count and old level3 rules enabled lower crew count than necessary. Also it might be, that the unit has equipments that needs crew by the currect rules (like communication gears).";
                }
            }

            if (issues.length() > 0) {
                issues += "<br/><br/><i>Examine this design and see if the values are correct according to Tech Manual or other valid rulebooks. If you still think that the original design is valid, report this problem immediatily in our forum.</i>";
                View notice_list = LayoutInflater.from(this).inflate(R.layout.notice, null);
                TextView dialog_prompt = notice_list.findViewById(R.id.notice_text);
                dialog_prompt.setText(MFCommon.fromHtml("Unit validation detected error(s) on this design.<br/><br/>" + issues));
                Linkify.addLinks(dialog_prompt, Linkify.ALL);
                AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
                alertDialogBuilder.setView(notice_list);
                alertDialogBuilder.setTitle("Design Validation");

                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.show();
            }
        }
    }

    public void PrintSummaries(LinearLayout ll) {
        ErrorObject eo = GetVehicleEditStatus();

        String statusmessage = eo.message;
        SetTextField(ll.findViewById(R.id.summary_status), statusmessage);
        // The status turns red when there are errors, yellow for warnings only, and white when all
        // is OK.
        if (! statusmessage.equals("OK")) {
            if (eo.errcodes.size() > 0) {
                ((TextView) ll.findViewById(R.id.summary_status)).setTextColor(Color.RED);
            } else {
                ((TextView) ll.findViewById(R.id.summary_status)).setTextColor(Color.YELLOW);
            }
        } else {
            ((TextView) ll.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
        }
        SetTextField(ll.findViewById(R.id.summary_bv1), Integer.toString(vehicle.get_bv()));
        SetTextField(ll.findViewById(R.id.summary_bv2), Integer.toString(vehicle.get_bv2()));

        SetTextField(ll.findViewById(R.id.summary_tons), dc.format((vehicle.getFreetons())) + "t");
        SetTextField(ll.findViewById(R.id.summary_crits), Integer.toString(vehicle.getFreespace()));
        SetTextField(ll.findViewById(R.id.summary_crits_label), "Space left");
    }

    public void AddQuirk() {
        final List<DesignQuirk> allquirks = DesignQuirk.getDesignQuirks("V", vehicle._utype, vehicle.design_quirks);
        String[] quirkarray = new String[allquirks.size()];
        for (int i = 0; i < allquirks.size(); i++) {
            // Each entry shows the quirk with its value, marked "+" when qtype is positive and "-"
            // otherwise.
            String sizchng = " (" + ((allquirks.get(i).qtype > 0) ? "+" : "-") + allquirks.get(i).value + ")";
            quirkarray[i] = allquirks.get(i).quirk + sizchng;
        }

        AlertDialog.Builder addquirkbox = mfc.getDialogBuilder();
        addquirkbox.setTitle("Select Quirk");
        addquirkbox.setItems(quirkarray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The chosen quirk is appended to the list, and the list is repacked into the
                // design's quirk string.
                vehicle.design_quirks.add(allquirks.get(id));
                vehicle._design_quirks = DesignQuirk.RepackDesignQuirks(vehicle.design_quirks);
                detailfragment.RefreshQuirks();
                dialog.dismiss();
            }
        });

        addquirkbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        AlertDialog dialog2 = addquirkbox.create();
        dialog2.show();
    }

    public void PrintVehicleAdhoc() {
        if (mfc.CheckAdHocPDFRights("V")) {
            // The JSON export is built from the design in memory, so unsaved edits are printed
            // too. The file name joins name, variant and a timestamp, with spaces replaced by
            // underscores.
            String json_export = VehicleCommon.GetJSONExport(vehicle).toString();
            String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());

            mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("V"), vehicle._name.replace(" ", "_") + "_" + vehicle._varnt.replace(" ", "_") + date, -1000, -1000, "", -1, json_export);
            mfc.DontShowSampleWarning();
        } else {
            String faqtext = "On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks";
            MFCommon.ShowDialog(faqtext, "warning" , this);
        }
    }

    public void CloseUnit(int unitid) {}
    public String GetAmmoLocation(int eqidx) {
        // Ammo is always placed in Body.
        return "Body";
    }

    private class CustomVehicleFluffRefreshTask extends AsyncTask2<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                MCrypt mcrypt = new MCrypt();
                // The login is built from the stored user name and an MD5 hash of the stored
                // password, then encrypted and hex-encoded before it is posted with mode "R".
                String mylogin = "MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("mylogin", MCrypt.bytesToHex(mcrypt.encrypt(mylogin))));
                nameValuePairs.add(new BasicNameValuePair("mode", "R"));

                result = MFCommon.postData(MFCommon.CUSTOM_VEHICLE_FLUFF_WS, nameValuePairs);

                if (user_ttl == 99) MFCommon.writeLog("MFVehicleEditor.CustomVehicleFluffRefreshTask", "Payload posted");

                db.HandleCustomVehicleFluffSyncResult(result);

                if (user_ttl == 99) {
                    MFCommon.writeLog("MFVehicleEditor.CustomVehicleFluffRefreshTask", "Sync Result Handled");
                }

                // Any exception while posting or applying the result turns the result into "err".
                result = "OK";
            } catch (Exception e) {
                if (user_ttl == 99) MFCommon.writeLog("MFVehicleEditor.CustomVehicleFluffRefreshTask", "Sync exception " + e.toString());
                result = "err";
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = ProgressDialog2.show(MFVehicleEditor.this, "", "Getting data from server...");
                // The spinner cannot be cancelled, and any failure while showing it is ignored.
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog2.STYLE_SPINNER);
            } catch (Exception ignored) {}
        }

        @Override
        protected void onPostExecute(String result) {
            if (MFVehicleEditor.this.isFinishing()) {
                return;
            }

            if (mfc.user_ttl == 99) {
                MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask3", "Sync Result:" + result);
            }

            // The browse list is reloaded from the database whatever the result was.
            browsefragment.allvehicles.clear();
            tempvehicles = db.getVehicles("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);
            browsefragment.allvehicles.addAll(tempvehicles);
            browsefragment.sa2.notifyDataSetChanged();

            if (mfc.user_ttl == 99) {
                MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask3", "Browser refreshed");
            }

            progressDialog.dismiss();

            if (result.contains("err")) {
                try {
                    MFCommon.NotifyUser("Custom Vehicle Syncronizaton Failed" , MFVehicleEditor.this);
                } catch (Exception ignored) {}
            }
            syncinprogress = false;

            // Reopening goes through OpenVehicle. Since a design is open, the user is asked to
            // save or discard it before the refreshed data is loaded.
            if (selectedid > 0) {
                OpenVehicle(selectedid, -1);
            }
            browsefragment.SetMessageBar();

            if (detailfragment != null) {
                detailfragment.RefreshPictures();
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentStateAdapter {
        final FragmentManager fm;
        final FragmentActivity fa;

        public SectionsPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            fa = fragmentActivity;
            fm = getSupportFragmentManager();
        }

        public void ActivateDetailPages() {
            pagecnt = 3;
        }
        
        /**
         * On the first call each page is created. When the field is already set, a fragment with
         * the given tag is looked up, and a new one is made if none exists. Every result is stored
         * in the activity's field, so the editor methods work on the page that is shown.
         */
        @Override
        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    if (browsefragment == null) {
                        browsefragment = new VehicleEditorBrowseFragment();
                    } else {
                        browsefragment = (VehicleEditorBrowseFragment) fm.findFragmentByTag("vehiclebrowse");
                        if (browsefragment == null) browsefragment = new VehicleEditorBrowseFragment();
                    }

                    return browsefragment;
                case 1:
                    if (detailfragment == null) {
                        detailfragment = new VehicleEditorFragment();
                    } else {
                        detailfragment = (VehicleEditorFragment) fm.findFragmentByTag("vehicleeditordetail");
                        if (detailfragment == null) detailfragment = new VehicleEditorFragment();
                    }

                    return detailfragment;
                case 2:
                    if (battletechfragment == null) {
                        battletechfragment = new VehicleEditorBattletechFragment();
                    } else {
                        battletechfragment = (VehicleEditorBattletechFragment) fm.findFragmentByTag("vehicleeditorbattletech");
                        if (battletechfragment == null) battletechfragment = new VehicleEditorBattletechFragment();
                    }

                    return battletechfragment;
            }
            return null;
        }
        
        @Override
        public int getItemCount() {
            // The page count comes from pagecnt, which is always 3 once onCreate has run.
            return pagecnt;
        }
        
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY VEHICLES";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
            }
            return null;
        }
    }

    /**
     * Builds one row per ammo type this weapon can use, each a spinner of tons shown as rounds.
     * Values come from the existing remark, or else from an even split of the requested ammo. OK
     * turns the choice back into rounds and a remark and passes them to AddWeapon.
     */
    public void AddSpecAmmoEquipments(final int dqty, final String dlocation, final Mechtech_wpn artwpn, final int daddammo, final int modifyweaponpos, final String spec) {

        LayoutInflater inflater = getLayoutInflater();
        final View dc = inflater.inflate(R.layout.specammo_dialog, null);

        AlertDialog.Builder specammo_dialog = mfc.getDialogBuilder();
        specammo_dialog.setTitle("Select Ammunition");

        final List<String> avail_remarks = new ArrayList<String>();
        final List<Integer> avail_remarks_ammo = new ArrayList<Integer>();

        String amount = "";
        // Existing remark entries are turned into rounds per ammo code, and repeated codes add up.
        if (spec.length()>0) {
            String[] asremark = spec.split(",");
            for (String wr: asremark) {
                if (wr.length()>3) {
                    Pair<Integer, String> ammodata = SupportCommon.getAmmoTypeCode(wr);
                    amount = ammodata.second;
                    int iamount = ammodata.first;
                    MechCommon.AmmoSpec ms = vc.getAmmospecToCode(amount);

                    if (ms != null) {
                        int foundpos = avail_remarks.indexOf(ms.code);
                        if (foundpos>-1) {
                            //update remark_ammo
                            avail_remarks_ammo.set(foundpos, avail_remarks_ammo.get(foundpos) + (int)Math.floor(iamount * ms.rounds_per_ton));
                        } else {
                            //add to list
                            avail_remarks.add(amount);
                            avail_remarks_ammo.add((int)Math.floor(iamount * ms.rounds_per_ton));
                        }
                    }
                }
            }
        }

        //prepare rows, amount of rows equals avail_spec count for current Mechtech_wpn_id
        final List<MechCommon.AmmoSpec> avail_spec = vc.getAmmospecsToMechtech_wpn_id(artwpn.get_id());

        // The requested rounds become whole tons and are split evenly across the types, with the
        // last type getting what is left. 36 rounds at 6 per ton is 6 tons, so with 4 types the
        // first three get 1 ton each and the last gets 3.
        int splittotal = (int)Math.floor(daddammo/(int)Math.floor(artwpn.get_ammo()));
        int splitmax = (int)Math.floor(splittotal/avail_spec.size());
        int splitleft = splittotal;
        int counter=0;
        for (MechCommon.AmmoSpec ad : avail_spec) {
            final LinearLayout newRow = (LinearLayout) View.inflate(this, R.layout.specammo_dialog_row, null);
            ((TextView) newRow.findViewById(R.id.specammo_name)).setText(ad.longname);
            List<String> avail_rounds = new ArrayList<String>();
            // Each spinner offers 0 to 50 tons as rounds, so a spinner's position is its tonnage.
            for (int i=0; i <=50; i++) {
                avail_rounds.add(Integer.toString((int)Math.floor(ad.rounds_per_ton *i)));
            }


            //identify value in remarks
            int pos = avail_remarks.indexOf(ad.code);
            int selval = (int)Math.floor(ad.rounds_per_ton * splitmax);
            // A value from the existing remark replaces the even split, except on the last row,
            // which always takes the remainder.
            if (pos>-1) selval = avail_remarks_ammo.get(pos);

            if (counter == avail_spec.size()-1) {
                //last item
                selval = (int) Math.floor(splitleft * ad.rounds_per_ton);
            }
            splitleft = splitleft - splitmax;
            SetCustomSpinner_w_SimpleDatasource((Spinner) newRow.findViewById(R.id.specammo_rounds), Integer.toString(selval), avail_rounds);
            ((Spinner) newRow.findViewById(R.id.specammo_rounds)).setTag("AMC" + Integer.toString(counter));

            counter++;

            ((LinearLayout) dc.findViewById(R.id.specammo_dialog)).addView(newRow);
        }

        specammo_dialog.setView(dc);

        specammo_dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newremark = "";
                int newammo = 0;
                for (int i = 0; i <avail_spec.size() ; i++) {
                    Spinner s = ((Spinner)dc.findViewWithTag("AMC"+ Integer.toString(i)));
                    if (s != null) {
                        // Ammo = the sum of chosen tons × the weapon's rounds per ton. The remark
                        // records tons and code for each type with a nonzero choice.
                        newammo = (int) (newammo + s.getSelectedItemPosition() * artwpn.get_ammo());

                    if (s.getSelectedItemPosition()>0) newremark += ","+s.getSelectedItemPosition()+avail_spec.get(i).code;
                    }
                }
                if (newremark.length()>0) newremark =  newremark.substring(1);

                AddWeapon(dqty, dlocation, artwpn, newammo, modifyweaponpos, newremark);

            }

        });

        specammo_dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        specammo_dialog.show();
    }

    public void DeleteWeapon(int index) {
        // The index is a position in the current weapon list, and removing it shifts the rows
        // after it.
        vehicle.get_Vehicle_weapons().remove(index);
        CalculateWeapons();
        RefreshViews();
    }

    public void DeleteEquipment(int index) {
        vehicle.getVehicle_equipments().remove(index);
        RefreshViews();
    }

    public void DeleteAllWeapons() {
        vehicle.get_Vehicle_weapons().clear();
        RefreshViews();
    }

    public void DeleteAllEquipments() {
        vehicle.getVehicle_equipments().clear();
        RefreshViews();
    }

    public ErrorObject GetVehicleEditStatus() {
        editstatus = new ArrayList<String>();
        String tacstatus="";
        warnings = new ArrayList<String>();
        String tacerr="";
        List<String> errcodes = new ArrayList<String>();
        List<String> warncodes = new ArrayList<String>();

        // Every check reads values from the last RefreshViews. Each failure appends "/ reason" and
        // an HTML entry, so with overweight and armor conflict, tacerr is "/ Overweight/ Armor
        // conflict" and the message becomes "Overweight/ Armor conflict".
        if (vehicle.getFreetons()<0) {
            tacerr = "/ Overweight";
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight");
            errcodes.add("overweight");
        }
        if (vehicle.getArmor_points_available()<0) {
            tacerr += "/ Armor conflict";
            editstatus.add("<i>Armor conflict</i><br/>There are negative armor points available. Correct armor values.");
            errcodes.add("armor");
        }
        if (vehicle.getArmor_points_remaining()<0) {
            tacerr += "/ Armor problem";
            editstatus.add("<i>Armor problem</i><br/>Negative remaining armor points detected. Modify armor values.");
            errcodes.add("armor");
        }
        if (vehicle.getFreespace()<0) {
            tacerr += " / Not enough space";
            editstatus.add("<i>Not enough space</i><br/>Not enough free space left");
            errcodes.add("space");
        }
        if (vehicle.getTurret1mass_excess()>0) {
            tacerr += "/ Insufficient turret tonnage";
            editstatus.add("<i>Insufficient turret tonnage</i><br/>Vehicle has locked turrets and weapon tonnage mounted into the turret exceeds the available tonnage. Remove weapons from 'Turret' location.");
            errcodes.add("turretmass");
        }
        if (vehicle.getTurret2mass_excess()>0) {
            tacerr += "/ Insufficient turret tonnage";
            editstatus.add("<i>Insufficient turret tonnage</i><br/>Vehicle has locked turrets and weapon tonnage mounted into the rear or chin turret exceeds the available tonnage. Remove weapons from 'Turret2' or 'ChinTur' location.");
            errcodes.add("turret2mass");
        }
        if (vehicle.getSponsonturretmass_excess()>0) {
            tacerr += "/ Insufficient sponson tonnage";
            editstatus.add("<i>Insufficient sponson tonnage</i><br/>Vehicle has locked turrets and weapon tonnage mounted into sponson turrets exceeds the available tonnage. Remove weapons from sponson locations.");
            errcodes.add("sponsonmass");
        }
        if (vehicle.getPintlemount_excess()>0) {
            tacerr += "/ Insufficient pintle tonnage";
            editstatus.add("<i>Insufficient pintle tonnage</i><br/>Vehicle has locked turrets and weapon tonnage mounted into pintle mounts exceeds the available tonnage. Remove weapons from pintle mount locations.");
            errcodes.add("pintlemass");
        }
        // The sponson masses are compared exactly, so any difference between left and right counts
        // as unbalanced.
        if (vehicle.getLeft_sponson_mass() != vehicle.getRight_sponson_mass()) {
            tacerr += "/ Unbalanced sponsons";
            editstatus.add("<i>Unbalanced sponsons</i><br/>Sponson turrets are mounted in pairs and should have the same weapon tonnage.");
            errcodes.add("sponsonbalance");
        }
        try {
            // A crew value that does not parse skips this warning.
            if (vehicle.mincrew > Integer.parseInt(vehicle.get_crew())) {
                tacstatus = "/ Not enough crew";
                warnings.add("<i>Not enough crew</i><br/>To operate this vehicle you need a "+vehicle.mincrew+" person crew.");
                warncodes.add("crew");
            }
        } catch(Exception ex) {
        }

        String finalresult="";
        if (tacerr.length()>0 ) {
            finalresult = tacerr.substring(2).trim();
        }

        if ( warnings.size()>0) {
            finalresult = finalresult + ((tacerr.length()>0) ? " / " : "") + "Warnings: " + tacstatus.substring(2).trim();
        }
        // A message shorter than three characters becomes "OK".
        if (finalresult.length()<3) { finalresult = "OK"; }
        return new ErrorObject(finalresult,errcodes,warncodes);
    }

    public void SwapWeaponsToArtemis(String OverrideLRM, String OverrideMML, String OverrideSRM, String OverrideMRM) {
        int i = 0;
        // The loop only edits rows in place, never adding or removing any, so indexing by position
        // during iteration stays aligned. A family is converted only if its fire control differs
        // from the old value passed in.
        for (VehicleWeapon veww : vehicle.get_Vehicle_weapons()) {
            if ((veww.get_weaponname().contains("LRM") || veww.get_weaponname().contains("LR Torpedo") || veww.get_weaponname().contains("LRT")) && !MFCommon.stringContainsItemFromList(veww.get_weaponname(),VehicleCommon.NON_ARTEMIS_MISSILES)) {
                if (!OverrideLRM.equals(vehicle.getLrmfcstype())) {
                    ReplaceWeapon(vehicle.getLrmfcstype(),i);
                }
            }
            if ((veww.get_weaponname().contains("SRM") || veww.get_weaponname().contains("SR Torpedo") || veww.get_weaponname().contains("SRT")) && !MFCommon.stringContainsItemFromList(veww.get_weaponname(),VehicleCommon.NON_ARTEMIS_MISSILES)) {
                if (!OverrideSRM.equals(vehicle.getSrmfcstype())) {
                    ReplaceWeapon(vehicle.getSrmfcstype(),i);
                }
            }
            if (veww.get_weaponname().contains("MML")) {
                if (!OverrideMML.equals(vehicle.getMmlfcstype())) {
                    ReplaceWeapon(vehicle.getMmlfcstype(),i);
                }
            }
            if (veww.get_weaponname().contains("MRM")) {
                if (!OverrideMRM.equals(vehicle.getMrmfcstype())) {
                    ReplaceWeapon(vehicle.getMrmfcstype(),i);
                }
            }
            i++;
        }
    }

    public int GetNormalWeapon(VehicleWeapon Vwpn) {
        // Returns the catalog id of the same launcher without fire control. It returns the
        // original id when the name has no fire control tag or the base weapon is not found.
        int result = Vwpn._mechtech_wpn_id;
        String FcsType = "None";
        if (Vwpn.get_weaponname().contains("Artemis IV")) {
            FcsType = "Artemis IV";
        }
        if (Vwpn.get_weaponname().contains("Artemis V")) {
            FcsType = "Artemis V";
        }
        if (Vwpn.get_weaponname().contains("Apollo")) {
            FcsType = "Apollo";
        }
        if (!FcsType.contains("None")) {
            //let's convert from this base name to the correct this other base name, and hope that the database ID is good (which it should be)
            String NormalWeapon_Name = "";
            //first.. what techbase are we building?
            int TempTechbase = vehicle.getTechbase_internal();
            if (vehicle.getTechbase() == 2) {
                //mixed tech: the weapon's own tag decides
                if (Vwpn.get_weaponname().contains("(C")) {TempTechbase = 1;};
                if (Vwpn.get_weaponname().contains("(IS")) {TempTechbase = 0;};
            }
            //*** let's normalize that string and get rid of any artemis related nameing stuff
            NormalWeapon_Name = VehicleCommon.NormalizeWeaponName(Vwpn.get_weaponname());
            NormalWeapon_Name = NormalWeapon_Name.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/Apollo", "").replace("w/ Apollo", "").trim();
            vehicle.getTechbase();
            Mechtech_wpn NormalWeapon = DatabaseHandler.getWeaponByName(NormalWeapon_Name, TempTechbase);
            if (NormalWeapon != null) {
                result = NormalWeapon._id;
            }
        }
        return result;
    }

    public void ReplaceWeapon(String FcsType, int index) {
        //let's convert from this base name to the correct this other base name, and hope that the database ID is good (which it should be)
        VehicleWeapon Ow = vehicle.get_Vehicle_weapons().get(index);
        String OldFcsType = "None";
        if (Ow.get_weaponname().contains("Artemis IV")) {
            OldFcsType = "Artemis IV";
        }
        if (Ow.get_weaponname().contains("Artemis V")) {
            OldFcsType = "Artemis V";
        }
        if (Ow.get_weaponname().contains("Apollo")) {
            OldFcsType = "Apollo";
        }
        double oam = 0;
        // oam first holds the current ammo in base-ammo units, which is tons for ammo rows.
        if (Ow.get_weaponammo() > 0 ) {
            oam = (double)Ow.get_weaponammo()/(double)Ow.get_baseammo();
        }

        //first.. what techbase are we building?
        int TempTechbase = vehicle.getTechbase_internal();
        String NormalWeapon = "";
        if (vehicle.getTechbase() == 2) {
            //mixed tech: the weapon's own tag decides
            if (Ow.get_weaponname().contains("(C")) {TempTechbase = 1;};
            if (Ow.get_weaponname().contains("(IS")) {TempTechbase = 0;};
        }
        //*** let's normalize that string and get rid of any artemis related nameing stuff
        NormalWeapon = VehicleCommon.NormalizeWeaponName(Ow.get_weaponname());
        NormalWeapon = NormalWeapon.replace("w/ Artemis IV","").replace("w/ Artemis V","").replace("w/ Apollo", "").replace("w/Apollo", "").trim();

        //now compile the name with the Fire Control String
        String FCSname = "";
        if (FcsType.contains("Artemis IV")) { FCSname = " w/ Artemis IV"; }
        if (FcsType.contains("Artemis V")) { FCSname = " w/ Artemis V"; }
        if (FcsType.contains("Apollo")) { FCSname = " w/Apollo"; }
        //IS or Clan on a Mixed Tech unit?
        String TechSuffix = "";
        if (vehicle.getTechbase() == 2) {
            if (TempTechbase == 1) { TechSuffix = " (C)"; } else { TechSuffix = " (IS)"; };
        }
        //search for that one in the database
        Mechtech_wpn NewWeapon = DatabaseHandler.getWeaponByName(NormalWeapon + FCSname, TempTechbase);
        if (NewWeapon != null) {
            String WEAP_nam = NewWeapon.get_wpn_hmpname();
            vehicle.get_Vehicle_weapons().get(index).set_weaponname(WEAP_nam + TechSuffix);
            vehicle.get_Vehicle_weapons().get(index).set_mechtech_wpn_id(NewWeapon.get_id());
            vehicle.get_Vehicle_weapons().get(index).set_baseammo((int) Math.floor(NewWeapon.get_ammo()));
            vehicle.get_Vehicle_weapons().get(index).ReCalcStats();
            //fix number of tons
            if (NewWeapon.get_ammo() > 0.0) {
                oam = (int)Math.ceil((double)Ow.get_weaponammo()/NewWeapon.get_ammo());
            }
        } else {
            //fallback... keep the composed name
            vehicle.get_Vehicle_weapons().get(index).set_weaponname(NormalWeapon + FCSname + TechSuffix);
            //use the data of the base weapon
            Mechtech_wpn BaseWeapon = DatabaseHandler.getWeaponByName(NormalWeapon, TempTechbase);
            if (BaseWeapon != null) {
                vehicle.get_Vehicle_weapons().get(index).set_mechtech_wpn_id(BaseWeapon.get_id());
                vehicle.get_Vehicle_weapons().get(index).set_baseammo((int) Math.floor(BaseWeapon.get_ammo()));
                vehicle.get_Vehicle_weapons().get(index).ReCalcStats();
                //fix number of tons
                if (BaseWeapon.get_ammo() > 0.0) {
                    oam = (int)Math.ceil((double)Ow.get_weaponammo()/BaseWeapon.get_ammo());
                }
            }
        }

        //recalculate the weight and crits
        double nw = Ow.get_weaponmass() - oam;
        int nc = Ow.get_weaponcrits() - (int)Math.ceil(oam);
        //substract the old artemis weight from the mass
        if (OldFcsType.contains("Artemis IV")) { nw -= (double)Ow.get_weaponcnt()*1.0; };
        if (OldFcsType.contains("Artemis V")) { nw -= (double)Ow.get_weaponcnt()*1.5; };
        if (OldFcsType.contains("Apollo")) { nw -= (double)Ow.get_weaponcnt()*1.0; };
        //these are now base values
        double nbmas;
        int nbcrit;
        nbmas = nw/(double)Ow.get_weaponcnt();
        nbcrit = nc/Ow.get_weaponcnt();

        //and add the new one
        double nwNew = nw;
        if (FcsType.contains("Artemis IV")) { nwNew = (double)Ow.get_weaponcnt()*1.0 + nw;  nbmas += 1.0;  };
        if (FcsType.contains("Artemis V")) { nwNew = nw + (double)Ow.get_weaponcnt()*1.5;  nbmas += 1.5;  };
        if (FcsType.contains("Apollo")) { nwNew = (double)Ow.get_weaponcnt()*1.0 + nw;  nbmas += 1.0;  };
        //set the new weight
        vehicle.get_Vehicle_weapons().get(index).set_weaponmass(nwNew+oam);
        //set the new crits
        vehicle.get_Vehicle_weapons().get(index).set_weaponcrits((int)((double)nc+oam));
        //store the base values
        vehicle.get_Vehicle_weapons().get(index).setBasecrit(nbcrit);
        vehicle.get_Vehicle_weapons().get(index).setBasemass(nbmas);
    }

    public void GetNumberofEquipments(final String dialogtitle, final int cnt, final String loc, final Mechtech_wpn wpn2, final int ammo, final int pos, final double increment, final double startfrom) {

        // Cargo bays also show the cargo capacity of each option.
        final boolean cargobay = Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn2.get_id());
        double art_cap = 0;
        if (cargobay) { art_cap = vc.getCargoCapacity(wpn2.get_id(),0.5); }

        final boolean transportbay = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn2.get_id());
        String[] chooseitems;
        // Ordinary items offer 200 options. Option i weighs startfrom + unit mass × i × increment,
        // and a "Var" mass counts as 1 t.
        if (!transportbay) {
            chooseitems = new String[200];
            for (int i = 1; i <= 200; i++) {
                double emass;
                if (wpn2.get_mass().contains("Var")) {
                    emass = 1.0;
                } else {
                    emass = Double.parseDouble(wpn2.get_mass().replace(",",".").replace("*", "").trim());
                }
                double e_mass = startfrom+emass*i*increment;
                if (!cargobay) {
                    chooseitems[i - 1] = dc.format(e_mass) + "t , " + Integer.toString(1) + "slot";
                } else {
                    chooseitems[i - 1] = dc.format(e_mass) + "t , " + Integer.toString(1) + "slot (" + dc.format(art_cap*i) + "t cargo)";
                }
            }
        } else {
            //get the necessary info from the db
            MechCommon.TransportSpec ts = vc.getTransportbayCapacity(wpn2.get_id());
            //create a dynamic arraylist to hold the list until we can convert it to a simple array
            List<String> options = new ArrayList<>();
            // With fractional accounting, bays other than 344 and 345 offer one option per
            // trooper, up to 5 × troopers_in_nominal_tons, each weighing i × increment.
            if (vehicle.isFractionalaccounting() && wpn2.get_id() != 345 && wpn2.get_id() != 344)  {
                //one entry per trooper
                for (int i = 1; i <= ts.troopers_in_nominal_tons*5; i++) {
                    options.add(i + " troopers (" + dc.format((double)i*ts.increment) + " tons)");
                }
            } else {
                //cycle through the half tons, and list only those that add troopers
                int lasti = 0;
                //maximum number of troopers aboard
                int mtn = 0;
                // Otherwise the half-ton steps from 0.5 t to 100 t are scanned, and a step is kept
                // only when floor(0.5 i / increment) troopers grows. With 1 t per trooper, 0.5 t
                // is skipped and 1 t is listed as "max 1 troopers".
                for (int i = 1; i <= 200; i++) {
                    //get the number of troops that would be housed by this bay at this weight (rounded down to whole places)
                    mtn = (int)Math.floor(0.5*(double)i/ts.increment);
                    if (mtn > lasti) {
                        String Fractional_Info;
                        //the bays with ids 344 and 345 show no trooper count
                        if (wpn2.get_id() == 345 || wpn2.get_id() == 344) {
                            Fractional_Info = "";
                        } else {
                            Fractional_Info = "(max " + mtn + " troopers)";
                        }
                        options.add(dc.format((double)i*0.5) + " tons " + Fractional_Info);
                        //save the last
                        lasti = mtn;
                    }
                }
            }
            //simplify it down so we can shove it to the thing.
            chooseitems = new String[options.size()];
            for (int i = 0; i < options.size(); i++) {
                chooseitems[i] = options.get(i);
            }
        }

        //create the chooser/quantity select gadget
        AlertDialog.Builder Box_chooseitem = mfc.getDialogBuilder();
        Box_chooseitem.setTitle(dialogtitle);
        Box_chooseitem.setItems(chooseitems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Ordinary items pass (position + 1) × increment as the amount.
                if (!transportbay) {
                    AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, (item + 1) * increment,startfrom);
                } else {
                    //get the necessary info from the db
                    MechCommon.TransportSpec ts = vc.getTransportbayCapacity(wpn2.get_id());
                    if (vehicle.isFractionalaccounting())  {
                        AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, (item + 1) * ts.increment,startfrom);
                    } else {
                        //the tons are stored in the item name, so let's grab it...
                        String tempostr = chooseitems[item];
                        tempostr = tempostr.substring(0,tempostr.indexOf("t")-1);
                        double divval = 0.0;
                        try {
                            divval = Double.parseDouble(tempostr);

                            AddNumberedWeapon(cnt, loc, wpn2, ammo, pos, divval,startfrom);
                        }
                        catch (Exception e) {
                            //do nothing
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        Box_chooseitem.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });

        //prompt!
        AlertDialog alertDialog = Box_chooseitem.create();
        alertDialog.show();
    }

    public void AddNumberedWeapon(int cnt, String loc, Mechtech_wpn wpn2, int ammo, int pos, double increment, double startfrom) {
        MechCommon.MechStat xd = VehicleCommon.GetStats(wpn2,vehicle.get_mass(),vehicle.get_config(),vehicle.fractionalaccounting);
        double nwtons = 0.0;
        if (ammo > 0) {
            // Ammo tons = rounds / rounds per ton.
            nwtons = (double)ammo/wpn2.get_ammo();
        }

        double wmas = xd.mass * cnt;
        int wcrit = (int)Math.ceil(xd.crit * cnt * increment);
        // The row's mass is unit mass × count × (startfrom + increment) plus the ammo tons. Its
        // slot count is fixed at 1, and its heat is count × unit heat.
        int wtons = (int)Math.ceil(nwtons);

        //the mass is the weapons' mass scaled by the chosen amount, plus the ammo tons
        VehicleWeapon EditVeew = new VehicleWeapon(-99, vehicle.get_id(), cnt, wpn2.get_wpn_hmpname(), loc, cnt*xd.heat, ammo, 1,  wmas*(startfrom+increment) + nwtons, wpn2.get_id(), wpn2.get_rangetxt(), wpn2.get_tohit(), wpn2.get_tc(), wpn2.get_damage(), false,(int)Math.floor(wpn2.get_ammo()), wpn2.get_heat(), wpn2._eq_cost, wpn2._ammo_cost, "", wpn2._mechtech_eq_id,wpn2.aux1);
        //new entry or existing one?
        if (pos == -1) {
            //new!
            vehicle.get_Vehicle_weapons().add(EditVeew);
        } else {
            //existing!
            vehicle.get_Vehicle_weapons().set(pos, EditVeew);
        }
        // RefreshViews runs CalculateWeapons, so the new row is included in the totals without a
        // separate call.
        RefreshViews();
    }

    public void OpenBVCalc() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.bvcalc, null);
        final TextView text = promptView.findViewById(R.id.bvcalc_text);
        // When on-the-fly recalculation is off, the values are recomputed here, so the dialog does
        // not show an old explanation.
        if (!recalcbvonthefly) {
            ReCalcBV(true);
        }
        text.setText(MFCommon.fromHtml(bvcalctxt));
        Linkify.addLinks(text, Linkify.ALL);
        AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setTitle("BV Calculation");

        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    public void OpenCostCalc() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.bvcalc, null);
        final TextView text = promptView.findViewById(R.id.bvcalc_text);
        if (!recalcbvonthefly) {
            ReCalcBV(true);
        }
        text.setText(MFCommon.fromHtml(costcalctxt));
        Linkify.addLinks(text, Linkify.ALL);
        AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setTitle("Cost Calculation");

        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    public void OpenNotice() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.notice, null);
        final TextView text = promptView.findViewById(R.id.notice_text);

        text.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
        Linkify.addLinks(text, Linkify.ALL);
        AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setTitle("Read This First");

        alertDialogBuilder.setPositiveButton("Affirmative",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // Affirmative stores the preference and hides the notice view in the activity
                // layout.
                mfc.set_Preference("mfvehicleeditor_notice",true);
                findViewById(R.id.notice).setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void AddEquipment(double mass, String EquipmentName) {
        // Pending field edits are pulled in before the equipment is added, so the refresh below
        // keeps them.
        SaveData();

        //now add the actual bit
        vehicle.getVehicle_equipments().add(new VehicleEquipment(-99,vehicle.get_id(),EquipmentName,1,mass));

        RefreshViews();
    }


    public void OpenBenchmark() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.notice, null);
        TextView textView = (TextView) yourCustomView.findViewById(R.id.notice_text);

        // Lists the durations from the last RefreshViews in milliseconds, so it shows zeros before
        // any refresh has run.
        String message = "";
        message += "<br/>ChangeSpinners:" + ts_changespinners;
        message += "<br/>Battletech Writeback:" + ts_battletechwriteback;
        message += "<br/>ChangeMovement:" + ts_changemovement;
        message += "<br/>SetControlVisibility:" + ts_setcontrolvisibility;
        message += "<br/>CalculateInternalStats:" + ts_calculateinternalstats;
        message += "<br/>CalculateEngineStats:" + ts_calculateenginestats;
        message += "<br/>CalculateMovement:" + ts_calculatemovement;
        message += "<br/>CalculateHeatsinks:" + ts_calculateheatsinks;
        message += "<br/>CalculateArmor:" + ts_calculatearmor;
        message += "<br/>CalculateStructure:" + ts_calculatestructure;
        message += "<br/>CalculateTarcomp:" + ts_calculatetarcomp;
        message += "<br/>CalculateWeapons:" + ts_calculateweapons;
        message += "<br/>CalculateFactors1:" + ts_calculatefactors1;
        message += "<br/>CalculateFactors2:" + ts_calculatefactors2;
        message += "<br/>CalculateUsedTons:" + ts_calculateusedtons;
        message += "<br/>Critical Sheet Calculation:" + ts_critsheet;
        message += "<br/>Sheet/Fill Location:" + ts_filllocation;
        message += "<br/>Sheet/Fill Distro:" + ts_distro;
        message += "<br/>Critical CheckDropTargets:" + ts_criticalcheckdroptargets;
        message += "<br/>Battletech ChangeArmorMass:" + ts_battletechchangearmormass;
        message += "<br/>Battletech RefreshDetail:" + ts_battletechrefreshdetail;
        message += "<br/>PrintSummaries:" + ts_printsummaries;
        message += "<br/>RecalcBV:" + ts_recalcbv;
        message += "<br/>ASCard:" + ts_ascard;
        message += "<br/><br/>Total:" + ts_all + " ms";

        textView.setText(MFCommon.fromHtml(message));

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(yourCustomView);
        builder.setTitle("Benchmark");
        builder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void TestBV() {
        String response = "";
        // Loads catalog ids 1 to 99 into the editor's vehicle field one after another, so the open
        // design is replaced. Each stored BV2 is compared with a forced recalculation.
        for (int i = 1; i < 100; i++) {
            try {
                vehicle = db.getVehicle(i, mff.getFavourites());
                int oldbv = vehicle._bv2;
                response += "<br/>Comparing " + vehicle._name + " " + vehicle._varnt + " (" + vehicle._id + ") ";
                ReCalcBV(true);

                if (vehicle.get_bv2() != oldbv)
                    response += " <b>Original: " + oldbv + "  Calculated:" + vehicle.get_bv2() + "</b>";
                else
                    response += " OK";

            } catch (Exception e) {
                response += "<br/>Error retrieving " + i + "";
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.bvcalc, null);
        TextView textView = (TextView) yourCustomView.findViewById(R.id.bvcalc_text);
        textView.setText(MFCommon.fromHtml(response));
        Linkify.addLinks(textView, Linkify.ALL);

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(yourCustomView);
        builder.setTitle("BV Calculation");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();


    }

    public void StartActionMode(int position) {
        // Remembers the row and its record for the action mode callback, and sets activ, which the
        // callback uses for its dialogs.
        actionmodepos = position;
        activ = this;
        actionmoderecord = browsefragment.allvehicles.get(actionmodepos);
        mActionMode = startActionMode(mActionModeCallback);
    }

    public List<Integer> GetNextUpgrade() {
        // Returns the current limit and the next tier. Without the preference they are 5 and 25. A
        // limit below 25 moves to 25, and any other limit moves up by 25, so 25 becomes 50.
        int limit = 5;
        int newlimit = 25;
        try {
            limit = Integer.parseInt(mfc.get_PreferenceString("pref_maxveditor"));
            newlimit = limit + 25;
        } catch (Exception e) {
        }
        if (limit < 25) newlimit = 25;

        List<Integer> results = new ArrayList<Integer>();
        results.add(limit);
        results.add(newlimit);
        return results;
    }

    public void ShowUpgrade() {
        // Returns without a dialog for users above rank 200 or with the unlimited upgrade.
        if (mfc.user_ttl > 200) return;
        if (mfc.get_Preference("mfportable_veditorunlimited")) return;

        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.mecheditor_upgrade, null);
        TextView textView1 = (TextView) yourCustomView.findViewById(R.id.upgrade_text1);
        TextView textView2 = (TextView) yourCustomView.findViewById(R.id.upgrade_text2);
        TextView textViewTextMax = (TextView) yourCustomView.findViewById(R.id.upgrade_text_maxeditor);

        List<Integer> nextupgrades = GetNextUpgrade();

        MFBilling.CountResult countresult = MFBilling.getUnitLimits(this, "V");

        textView1.setText(MFCommon.fromHtml("Standard custom Combat Vehicle limit"));
        textViewTextMax.setText(MFCommon.fromHtml(Integer.toString(nextupgrades.get(0))));
        // The limit source that applies, the largest one, is shown in bold red. Subscription and
        // rank limits of 900 or more show as "Unlimited".
        if(countresult.largest.equals("PURCHASE")){
            textViewTextMax.setTypeface(null, Typeface.BOLD);
            textViewTextMax.setTextColor(Color.RED);
        }

        if(countresult.limit_from_subs > 0) {
            yourCustomView.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView) yourCustomView.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView) yourCustomView.findViewById(R.id.subs_limit)).setText(countresult.limit_from_subs < 900 ? Integer.toString(countresult.limit_from_subs) : "Unlimited");
            if(countresult.largest.equals("SUBS")) {
                ((TextView) yourCustomView.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) yourCustomView.findViewById(R.id.subs_limit)).setTextColor(Color.RED);
            }
        }

        if(countresult.limit_from_rank > 0){
            yourCustomView.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView) yourCustomView.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView) yourCustomView.findViewById(R.id.rank_limit)).setText(countresult.limit_from_rank < 900 ? Integer.toString(countresult.limit_from_rank) : "Unlimited");
            if(countresult.largest.equals("RANK")) {
                ((TextView) yourCustomView.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) yourCustomView.findViewById(R.id.rank_limit)).setTextColor(Color.RED);
            }
        }

        String message = "";
        if (billing != null) {
            if (nextupgrades.get(1) > 25)
                message += "You can buy 25 more standard save slots through Google Play by clicking on the button below.";
            else
                message += "You can upgrade the free 5 standard slots to " + nextupgrades.get(1) + " through Google Play by clicking on the button below.";
            message += " Or, you can buy the Unlimited Vehicles upgrade to remove all saving limits.";
            message += " Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";
        } else {
            if (mfc.isOnline())
                message += "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
            else
                message += "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.";
        }
        textView2.setText(MFCommon.fromHtml(message + "<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>"));

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(yourCustomView);
        builder.setTitle("Upgrade");
        if (billing != null) {
            // The next-tier button appears only while that tier is 100 or below. The unlimited
            // option is always offered when billing is available.
            if (nextupgrades.get(1) <= 100) {
                builder.setNegativeButton("Upgrade to " + nextupgrades.get(1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        billing.BuyVEDITOR_N(GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            }
            builder.setNeutralButton("Unlimited Vehicles", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    billing.BuyVEDITOR_UNLIMITED();
                    dialog.dismiss();
                }

            });
            builder.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();

    }

    public void TestCost() {
        String response = "";
        for (int i = 1; i < 100; i++) {
            try {
                vehicle = db.getVehicle(i, mff.getFavourites());
                CalculateWeapons();
                double oldcost = vehicle._cost;
                response += "<br/>Comparing " + vehicle._name + " " + vehicle._varnt + " (" + vehicle._id + ") ";
                MechCommon.CostResult result = vc.CalculateCost(db, vehicle, this);
                // Cost differences of 2 or less count as a match.
                if (Math.abs(oldcost - result.cost) > 2)
                    response += " <b>Original: " + NumberFormat.getNumberInstance().format(oldcost) + "  Calculated:" + NumberFormat.getNumberInstance().format(result.cost) + "</b>";
                else
                    response += " OK";

            } catch (Exception e) {
                response += "<br/>Error retrieving " + i + "";
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.bvcalc, null);
        TextView textView = (TextView) yourCustomView.findViewById(R.id.bvcalc_text);
        textView.setText(MFCommon.fromHtml(response));
        Linkify.addLinks(textView, Linkify.ALL);

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(yourCustomView);
        builder.setTitle("Cost Calculation");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void GetExternalPictureFile() {
        File mPath = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog(this, mPath);
        fileDialog.setFileEndsWith(".jpg");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
            }
        });
        fileDialog.showDialog();
    }

    public void GetPictureFromGallery() {
        // Picking a picture needs no sync in progress, a login and a connection, because the image
        // is uploaded right away.
        if (syncinprogress) return;

        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The result arrives through the launcher registered in onCreate.
        GetPictureActivityResultLauncher.launch(intent);
    }
    public void PictureActivityResult(int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            if(data == null) {
                MFCommon.NotifyUser("No Picture Selected", this);
                return;
            }
            try {
                if (detailfragment != null) {
                    // The stream closes automatically. A stream that does not decode gives a
                    // notice, and a decoded picture is copied to ARGB_8888, scaled to 300 pixels
                    // wide and uploaded.
                    try (InputStream is = getApplicationContext().getContentResolver().openInputStream(data.getData())) {
                    Bitmap picture = BitmapFactory.decodeStream(is);
                    if (picture == null) {MFCommon.NotifyUser("Cannot Open Picture", this); return;}
                    picture = picture.copy(Bitmap.Config.ARGB_8888, false);
                    picture = getResizedBitmap(picture, 300, 300);
                    UploadImage(picture);
                    }
                }
            } catch (FileNotFoundException e) {
                MFCommon.NotifyUser("Cannot Open Picture", this);
            } catch (IOException e) {
                MFCommon.NotifyUser("Cannot Open Picture", this);
            }
        }
    }

    /**
     * The scale factor comes from the width alone and is applied to both axes, so the aspect ratio
     * is kept and newHeight does not affect the result. For example, 1200x900 gives a factor of
     * 0.25 and a 300x225 result. The source bitmap is recycled here unless it is the one returned, so callers must not use it
     * after this call.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (resizedBitmap != bitmap) bitmap.recycle();
        return resizedBitmap;
    }

    public byte[] GetPictureOutput() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 95, built from the bitmap field.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return stream.toByteArray();
    }

    public void UploadImage(Bitmap bitmap) {
        // The flag blocks saves and new picks until the upload callback clears it.
        syncinprogress = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        // The image name is the user id plus a timestamp in yyyyMMddHHmmss form with a .jpg
        // ending.
        imageid = mfc.get_PreferenceString("pref_userid") + "_" + sdf.format(now) + ".jpg";
        new MFCommon.UploadImageTask(this, bitmap, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                // On success the name without .jpg is added to the picture spinner's list, stored
                // on the design and selected. Either way the flag is cleared.
                if (output.contains("OK")) {
                    detailfragment.filenames.add(imageid.replace(".jpg",""));
                    ((BaseAdapter) ((Spinner) detailfragment.myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
                    vehicle.set_picturefile(imageid);
                    SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile), vehicle.get_picturefile().replace(".jpg", ""));
                } else {
                    ShowDialog("Image Upload Failed", "Error");
                }
                syncinprogress = false;
            }
        }).execute();
    }

    public void ShowExport(int id) {
        VehicleDetail detail = null;
        try {
            // A failure to load the record shows "Export failed".
            detail = db.getVehicle(id, mff.getFavourites());
            ShowExport(detail);
        }catch (Exception e){
            MFCommon.NotifyUser("Export failed", this);
        }
    }

    public void ShowExport(final VehicleDetail detail) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.textoutput, null);
        TextView textView = (TextView) yourCustomView.findViewById(R.id.textoutput_text);
        // The <br/> replacement must run before tag stripping, otherwise line breaks would be
        // removed with the other tags. The later patterns rely on this order. &amp; becomes a
        // space, not "&".
        textView.setText(vc.GenerateTextOutput(detail).replace("<br/>", "\n").replaceAll("<(.*?)\\>", " ")//Removes all items in brackets
                .replaceAll("<(.*?)\\\n", " ")//Must be undeneath
                .replaceFirst("(.*?)\\>", " ")//Removes any connected item to the last bracket
                .replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", " "));
        Linkify.addLinks(textView, Linkify.ALL);
        (yourCustomView.findViewById(R.id.copyclipboard)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(MFVehicleEditor.this, R.anim.buttonanim));
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard label and the file names replace every character outside letters,
                // digits, dot and hyphen with "_". "Scout Tank" with variant "A 1" becomes
                // "Scout_Tank_A_1".
                ClipData clip = ClipData.newPlainText((detail.get_name() + "_" + detail.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText());
                clipboard.setPrimaryClip(clip);
            }
        });

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(yourCustomView);
        builder.setTitle("TRO Export");
        builder.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The HTML file holds the generated text unchanged, while the text file holds the
                // stripped text as shown in the dialog.
                int i = MFCommon.GetUnitNumFromType("V");
                mfc.WriteOutputFile((detail.get_name() + "_" + detail.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"),
                        vc.GenerateTextOutput(detail), "html", i);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mfc.WriteOutputFile((detail.get_name() + "_" + detail.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"),
                        ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(), "txt", MFCommon.GetUnitNumFromType("V"));
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The JSON export holds the stored row and its weapon and equipment rows, linked
                // by vehicles_id, plus the encrypted "vehicles" marker that ProcessJSONImport
                // checks.
                String maintable = "vehicles_custom";
                String[] subtables = new String[]{"vehicles_weapons_custom", "vehicles_equipments_custom"};
                try {
                    MCrypt crypt = new MCrypt();
                    String encrypted = MCrypt.bytesToHex(crypt.encrypt("vehicles"));
                    JSONObject json = DatabaseHandler.CreateJSONExport(maintable, detail._id, subtables, "vehicles_id");
                    json.put("magicnumber", encrypted);
                    mfc.WriteOutputFile((detail.get_name() + "_" + detail.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"),
                            json.toString(), "json", MFCommon.GetUnitNumFromType("V"));
                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFVehicleEditor.this);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }
}

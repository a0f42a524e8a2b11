/*
 * Runs the support vehicle editor as an activity with three pager pages: a browse list, an
 * overview page and a detail page, each a fragment. One mutable SupportDetail in the field support
 * is the shared design; the fragments copy their controls into it through SaveData, and
 * RefreshViews then runs a fixed chain of mass, armor, weapon, equipment and crew calculations and
 * pushes the results back to the fragments. Nearly every On...Change handler follows the same
 * order: return if isEventBlocked, SaveData, adjust the record, RefreshViews. The loadcomplete
 * flag is cleared around calls into the fragments so that their own change listeners do not
 * re-enter the refresh. Saving validates field lengths, tags mixed-tech components and writes
 * through the database handler; server sync, fluff refresh and image upload run asynchronously and
 * are serialised by syncinprogress.
 */
package hu.cylevik.mfportable;

import android.app.ActionBar;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.viewpager2.widget.ViewPager2;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import android.os.Handler;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import java.util.Map;
import java.util.Arrays;
import java.util.HashMap;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONObject;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import android.util.Pair;

/**
 * Hosts the pager, owns the open design and acts as the controller the fragments call back into;
 * the fragments do not talk to each other directly, so any cross-page update goes through a method
 * here.
 */
public class MFSupportEditor extends AppCompatActivity{

    /**
     * The pager shows page 0 (browse), 1 (overview) and 2 (details); code here switches pages with
     * setCurrentItem, for example page 1 after a design opens and page 0 on cancel or back.
     */
    ViewPager2 mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Static so other classes can reach the handler; CreateDB assigns a new instance on every
     * onCreate, so it always refers to the most recently created editor's handler.
     */
    public static DatabaseHandler db;
    public MFFavourites mff;
    MFBilling billing;

    /**
     * Set either by SectionsPagerAdapter.createFragment or, after a restore, from the saved
     * bundle; most methods here dereference detailfragment and battletechfragment directly, so
     * they may only run once the pager has created them.
     */
    SupportEditorBrowseFragment    browsefragment;
    SupportEditorFragment          detailfragment;
    SupportEditorBattletechFragment battletechfragment;

    /**
     * Filled with one HTML paragraph per problem each time GetSupportEditStatus runs;
     * OpenProblemList reads it right after that call, so the list always matches the returned
     * status.
     */
    List<String> editstatus;

    /**
     * OpenSupport waits until all three flags are true before touching the fragments; this class
     * only reads them.
     */
    boolean browsefragment_active       = false;
    boolean detailfragment_active       = false;
    boolean battletechfragment_active   = false;
    /**
     * The pager's page count, returned by getItemCount; onCreate always sets it to 3, whatever the
     * saved bundle held.
     */
    int pagecnt;
    /**
     * Counts OpenSupport retries while the fragments are not yet ready; once it reaches
     * MFCommon.WAIT_TRIES the user gets a fatal notice instead of another retry.
     */
    int trycounter                      = 0;
    ActionBar bar;

    /**
     * Shared number formatter used for every speed, fuel, mass and capacity label built in this
     * class.
     */
    final DecimalFormat dc                  = MFCommon.dc;
    final NumberFormat nf                   = NumberFormat.getNumberInstance();
    /**
     * Holds the list last read from the database when the browse list is rebuilt after a sync; its
     * contents are copied into browsefragment.allsupports.
     */
    List<MechRecord> tempsupports;

    int unitid;
    String unitname;
    int user_ttl;
    /**
     * Non-null while the contextual action bar for a browse row is shown; mechlistOptionClick
     * ignores taps while it is set, and onDestroyActionMode clears it.
     */
    ActionMode mActionMode              = null;
    int actionmodepos                   = -1;
    /**
     * Context handed to warning dialogs raised from inside the action mode callback;
     * StartActionMode sets it to this activity.
     */
    Activity activ                      = null;
    /**
     * The browse record the action mode works on; StartActionMode sets it before startActionMode,
     * because onCreateActionMode reads its name for the title.
     */
    public MechRecord actionmoderecord;
    SupportCommon sc;
    MFCommon mfc;
    String unittype;

    /**
     * Weapon id catalogs per category, loaded lazily by ReloadWpnCatalogs and kept for the
     * activity's lifetime.
     */
    List <Integer> ENERGY_WPN      = null;
    List <Integer> BALLISTIC_WPN   = null;
    List <Integer> MISSILE_WPN     = null;
    List <Integer> MISSILE_WPN_ALL = null;
    List <Integer> MELEE_WPN       = null;
    /**
     * Union of the first three catalogs only; MISSILE_WPN_ALL and MELEE_WPN are not part of it.
     */
    List <Integer> ALL_WPN         = null;

    MFSync sync;
    /**
     * Set while a server sync or image upload runs; SaveSupport, GetPictureFromGallery and
     * GetCustomSupportFluffs do nothing while it is true, and each async completion clears it.
     */
    boolean syncinprogress = false;
    /**
     * Read from the pager's view tag, so the layout variant that was inflated decides the value.
     */
    String screenorientation = "normal-port";

    /**
     * -1 means no design is open, -2 a new design not yet stored, and a positive value the
     * database id of the open design; SaveSupport replaces it with the id the database returns.
     */
    int selectedid                  = -1;
    /**
     * Cleared by callers before SaveSupport and set back to true only when the database save
     * succeeds, so a validation failure or a failed save leaves it false and the caller can stop.
     */
    boolean saved                   = true;
    /**
     * Re-entrancy guard: code that changes fragment controls clears it first, so listeners that
     * fire during that update see it false and skip RefreshViews or weapon deletion.
     */
    boolean loadcomplete            = false;
    /**
     * Mirrors pref_editorrules; it switches targeting computer crit rounding, power amplifier mass
     * rounding and whether the LRM, SRM and MML fire control types are kept equal.
     */
    boolean editorrules             = false;
    /**
     * Loaded from pref_colorcodes in onCreate, falling back to true when the preference cannot be
     * read.
     */
    boolean colorcodes              = true;
    /**
     * Taken from the launching intent's constraint extra, 0 when missing, and written back into
     * the saved instance state.
     */
    int  constraint                 = 0;
    /**
     * Taken from the launching intent; an empty extra or the value -100 both end up as -1.
     */
    int requestid                   = -1;
    int positionselected            = 0;

    /**
     * True while a design is open for editing; SaveSupport does nothing when it is false, and
     * CancelEdit clears it.
     */
    boolean editmode                = false;
    /**
     * Set to true by the signature-system handlers before their refresh and reset to false at the
     * end of CalculateWeapons.
     */
    boolean removecomparmor         = false;
    /**
     * Declared with the other editor flags; no method in this class reads or writes it after
     * initialisation.
     */
    boolean blockremove             = false;
    /**
     * Reset to false at the start of every CalculateWeapons pass.
     */
    boolean havearmorcomps          = false;
    /**
     * Mirrors pref_dontshowinvalid and is passed to every getSupports call that rebuilds the
     * browse list.
     */
    boolean dontshowinvalid         = false;

    /**
     * Loaded from pref_dontresetcount in onCreate, false when the preference cannot be read.
     */
    boolean dontresetcount          = false;
    /**
     * When true, copying a design keeps the overview, capabilities, deployment, variants, notable
     * and battle history texts instead of clearing them.
     */
    boolean copyoverview            = false;
    /**
     * Loaded from pref_hidecustomweapons, defaulting to true when the preference cannot be read.
     */
    boolean hidecustoms             = false;

    /**
     * The one design being edited; fragments read and write it, every calculation works on it in
     * place, and it is the object serialised into the saved instance state.
     */
    SupportDetail support           = null;


    /**
     * HTML explanations built by ReCalcBV and shown by OpenBVCalc and OpenCostCalc; they describe
     * the last recalculation, not necessarily the current design.
     */
    String bvcalctxt       = "";
    String costcalctxt     = "";

    /**
     * Flags kept for back handling and editor mode; fulleditor is set in onCreate when the user's
     * rank value exceeds 500.
     */
    boolean backpressed    = false;
    boolean fulleditor     = false;
    /**
     * When true, RefreshViews recalculates BV and cost on every change; when false they are only
     * computed on save and when the BV or cost dialog opens.
     */
    boolean recalcbvonthefly=true;
    boolean shownonweapons = false;
    /**
     * The picture currently shown for the design; OpenNewSupport recycles it before loading
     * another design, so it must not be used afterwards without reassignment.
     */
    Bitmap bitmap          = null;
    /**
     * Set to true when a design is created as a copy in OpenNewSupport.
     */
    boolean check_existing = false;
    public static final int MAX_WEAPON_THRESHOLD = 500;
    public static final int MAX_AMMO_THRESHOLD = 500;
    public static final int PICK_PICTURE = 31531;


    // timestamps to measuring operation times
    Long ts_changespinners          = 0L;
    /**
     * Millisecond timings of each RefreshViews step; all are reset to zero at the start of a
     * refresh and OpenBenchmark shows the values of the latest pass.
     */
    Long ts_battletechwriteback     = 0L;
    Long ts_changemovement          = 0L;
    Long ts_setcontrolvisibility    = 0L;
    Long ts_calculateinternalstats  = 0L;
    Long ts_calculateenginestats    = 0L;
    Long ts_calculatemovement       = 0L;
    Long ts_calculateheatsinks      = 0L;
    Long ts_calculatearmor          = 0L;
    Long ts_calculatestructure      = 0L;
    Long ts_calculatetarcomp        = 0L;
    Long ts_calculateweapons        = 0L;
    Long ts_calculatefactors1       = 0L;
    Long ts_calculatefactors2       = 0L;
    Long ts_calculateusedtons       = 0L;

    Long ts_criticalrefreshdetail   = 0L;
    Long ts_criticalcheckdroptargets= 0L;

    Long ts_battletechchangearmormass=0L;
    Long ts_battletechrefreshdetail = 0L;

    Long ts_printsummaries          = 0L;
    Long ts_recalcbv                = 0L;
    Long ts_all                     = 0L;

    /**
     * These three are final at zero, so the benchmark dialog always lists them as 0.
     */
    final Long ts_critsheet         =0L;
    final Long ts_filllocation      =0L;
    final Long ts_distro            =0L;

    Long ts_ascard                  = 0L;

    /**
     * The system bundle here is the one onSaveInstanceState emptied, so the real state is popped
     * from the retained SavedInstanceFragment instead; any failure is ignored and the activity
     * continues with default state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try{
            Bundle savedState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            super.onRestoreInstanceState(savedState);
        }catch(Exception ex){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A collection hint before inflating the editor; it has no effect on the result.
        System.gc();
        super.onCreate(savedInstanceState);
        // Sets the database location before any DatabaseHandler is created in CreateDB below.
        DatabaseHandler.setDBLoc(this);

        setContentView(R.layout.activity_mfsupporteditor);
        if(savedInstanceState==null || savedInstanceState.isEmpty()) {
            // When the system supplies no state, or the one onSaveInstanceState emptied, the copy
            // pushed there is popped instead, so a restored editor still gets its support record.
            savedInstanceState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            // The fragment manager's own state went with the cleared bundle, so the parked
            // fragment references name fragments that no longer exist; the pager makes new ones.
            if (savedInstanceState!=null) {
                savedInstanceState.remove(SupportEditorBrowseFragment.class.getName());
                savedInstanceState.remove(SupportEditorFragment.class.getName());
                savedInstanceState.remove(SupportEditorBattletechFragment.class.getName());
            }
        }
        // The display is needed by MFCommon and MFFavourites for their layout metrics.
        Display display = this.getWindowManager().getDefaultDisplay();

        //      ------------------- initialize activities ----------------------
        mfc = new MFCommon(this,display);
        // user_ttl doubles as a rank or debug level: 99 turns on writeLog tracing throughout this
        // class, above 500 enables the full editor, below 220 hides the benchmark menu item and
        // above 200 hides the upgrade item.
        user_ttl = mfc.user_ttl;
        if (user_ttl==99) MFCommon.writeLog("MFSupportEditor", "MFSupportEditor starts, MFCommon initialized");

        mff = new MFFavourites(this, display);
        CreateDB();
        sc = new SupportCommon();

        // Physical attack rounding follows pref_physrules: "TM" when set, "BMR" otherwise, and
        // "TM" when the preference cannot be read.
        try {
            if (MFCommon.get_Preference("pref_physrules", this)) {
                sc.physrounding = "TM";
            } else {
                sc.physrounding = "BMR";
            }
        }catch (Exception ex){
            sc.physrounding = "TM";
        }
        try{
            // Each preference read below sits in its own try, so one unreadable preference falls
            // back to its default without affecting the others.
            editorrules   = MFCommon. get_Preference("pref_editorrules", this);
        }catch(Exception ex){
            editorrules = false;
        }

        try{
            dontresetcount   = MFCommon. get_Preference("pref_dontresetcount", this);
        }catch(Exception ex){
            dontresetcount = false;
        }

        try{
            copyoverview  = MFCommon. get_Preference("pref_copyoverview", this);
        }catch(Exception ex){
            copyoverview = false;
        }

        try{
            colorcodes = MFCommon. get_Preference("pref_colorcodes", this);
        }catch(Exception ex){
        colorcodes = true;
        }

        try{
            hidecustoms = MFCommon. get_Preference("pref_hidecustomweapons", this);
        }catch(Exception ex){
            hidecustoms = true;
        }

        // A fresh activity never inherits a running sync, whatever state was restored.
        syncinprogress = false;

        // Only a rank value strictly above 500 turns on the full editor; 500 itself does not.
        if(mfc.user_ttl>500) {
            fulleditor = true;
        }else{
            fulleditor = false;
        }

        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");


        // set preferences

        if(!mfc.get_Preference("firstrun_supporteditor")){
            // On the first run these defaults are written before they are read two lines below;
            // the firstrun flag itself is only set in onResume after the help is shown, so this
            // block repeats until then.
            MFCommon.set_Preference("pref_recalcbvonthefly", true, this);
            MFCommon.set_Preference("pref_shownonweapons", false, this);
            MFCommon.set_Preference("pref_balance_armor", true, this);
        }

        recalcbvonthefly = MFCommon.get_Preference("pref_recalcbvonthefly", this);
        shownonweapons = MFCommon.get_Preference("pref_shownonweapons", this);

        // initialize BV constants
        sc.SetBVConstants(db);

        // -------------- create an empty support record
        support = new SupportDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
        support.setSupport_weapons(new ArrayList<>());
        support.setSupport_equipments(new ArrayList<>());

        // -------------- show ads if applicable ------------
        MFCommon.ShowAds_new(this);
        // A fresh launch reads its parameters from the intent extras, all passed as strings; a
        // restore takes them from the bundle instead.
        if(savedInstanceState==null) {
            try {
                Intent intent = getIntent();
                // A missing extra makes getStringExtra return null, so parseInt or length() throws
                // and the catch below sets every value to its default.
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                    if (requestid == -100) requestid = -1;
                } else {
                    requestid = -1;
                }
            } catch (Exception ex) {
                // Defaults for a launch without usable extras: no constraint, no request and no
                // open design.
                constraint  = 0;
                requestid   = -1;
                pagecnt = 3;
                selectedid      = -1;
                positionselected  = 0;
            }
        }else{


            // Restore path: the bundle is the copy pushed in onSaveInstanceState, so the open
            // design comes back in full.
            selectedid = savedInstanceState.getInt("selectedid");
            // A missing serialised record falls back to an empty design owned by the current user.
            support = (SupportDetail)savedInstanceState.getSerializable("support");
            if(support==null) support = new SupportDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            pagecnt  = savedInstanceState.getInt("pagecnt");
            positionselected = savedInstanceState.getInt("positionselected");
            constraint = savedInstanceState.getInt("constraint");
            // After the restore workaround in the block above these keys were removed, so
            // getFragment can return null and the pager adapter then creates the fragment anew.
            browsefragment = (SupportEditorBrowseFragment)getSupportFragmentManager().getFragment(savedInstanceState, SupportEditorBrowseFragment.class.getName());

            detailfragment = (SupportEditorFragment)getSupportFragmentManager().getFragment(savedInstanceState, SupportEditorFragment.class.getName());
            battletechfragment =(SupportEditorBattletechFragment)getSupportFragmentManager().getFragment(savedInstanceState, SupportEditorBattletechFragment.class.getName());
            // The restored design may be shown immediately, so the weapon catalogs must exist
            // before the fragments draw it.
            ReloadWpnCatalogs();
        }
        // -------------- initialize fragments
        pagecnt = 3;

        // The adapter writes the created fragments into this activity's fields, so those fields
        // stay null until the pager asks for each page.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);

        mViewPager = (ViewPager2) findViewById(R.id.pager);
        // The pager's tag tells which layout variant was inflated for the current screen.
        screenorientation = (String) mViewPager.getTag();
        // Keeping all three pages alive means the fragment fields stay valid while the user
        // swipes, which the many direct fragment calls in this class need.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // notice button
        findViewById(R.id.notice).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                OpenNotice();
            }
        });

        // Billing may fail to initialise; ShowUpgrade checks for null and then offers no purchase
        // buttons.
        try {
            billing = new MFBilling(this, 0);
        }catch(Exception ex){
            billing = null;
        }

        // The sync helper receives the database and common helpers; RefreshCustomSupports reports
        // back through its callback.
        this.sync = new MFSync(db,mfc, this);

        try {
            // Menu handling goes through a MenuProvider: creation clears the menu and inflates it
            // via CreateOptionsMenu, and selection is delegated to OptionsItemSelected with false
            // returned to the host.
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

        // The picker launcher has to be registered during onCreate; it forwards only RESULT_OK
        // results, so a cancelled pick never reaches PictureActivityResult.
        GetPictureActivityResultLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(result.getResultCode()== Activity.RESULT_OK){
                            Intent data = result.getData();
                            PictureActivityResult(result.getResultCode(), data);
                        }
                    }
                }
        );

    }

    /**
     * Writes the design, ids and fragment references into the bundle, pushes a clone to the
     * retained SavedInstanceFragment and then empties the system bundle; onCreate and
     * onRestoreInstanceState read the pushed copy back, so the serialised design never stays in
     * the system's saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // save the edited support and the fragments
        super.onSaveInstanceState(savedInstanceState);
        // The whole design is serialised, including unsaved edits, so a rotation or process
        // restore reopens exactly what was on screen.
        savedInstanceState.putSerializable("support", support);
        savedInstanceState.putInt("selectedid", selectedid);
        savedInstanceState.putInt("pagecnt", pagecnt);
        savedInstanceState.putInt("constraint", constraint);
        getSupportFragmentManager().putFragment(savedInstanceState, SupportEditorBrowseFragment.class.getName(), browsefragment);
        getSupportFragmentManager().putFragment(savedInstanceState, SupportEditorFragment.class.getName(), detailfragment);
        getSupportFragmentManager().putFragment(savedInstanceState, SupportEditorBattletechFragment.class.getName(), battletechfragment);
        //saving workaround
        SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) savedInstanceState.clone());
        // After this the system holds no state for the activity; without the pushed copy a restore
        // would start empty.
        savedInstanceState.clear();
    }

    @Override
    public void onPause(){
        super.onPause();
        // The overview page's typed texts go into the design, so the refresh on resume (or after
        // a turn) shows them again.
        if(selectedid!=-1 && battletechfragment!=null && support!=null) detailfragment.WriteBack();
    }

    /**
     * Re-syncs the fragments with the open design whenever the activity returns to the front, for
     * example after a picker or a rotation.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Static context used by MFCommon helpers that take no context argument.
        MFCommon.ctx = this;
        // The quick help shows only once; the flag that ends the first-run defaults in onCreate is
        // set here after the help.
        if(!mfc.get_Preference("firstrun_supporteditor")){
            ShowHelp_SupportEditor(0);
            mfc.set_Preference("firstrun_supporteditor", true);
        }
        if(selectedid!=-1 && battletechfragment!=null && support!=null){
            // With loadcomplete false, fragment listeners fired while the controls are repopulated
            // do not start their own refreshes; it is set true before RefreshViews so that pass
            // does sync with the fragments.
            loadcomplete=false;
            detailfragment.RefreshDetail();
            detailfragment.ConfigChange();
            battletechfragment.SetConfig();
            loadcomplete = true;

            RefreshViews();

            // The editors are activated with the guard off again, then the overview page is shown.
            loadcomplete=false;
            editmode=true;
            detailfragment.ActivateEditor();
            battletechfragment.ActivateEditor();
            mViewPager.setCurrentItem(1);
            loadcomplete=true;
        }
    }

    /**
     * Inflates the editor menu and hides items by rank: the benchmark needs a rank value of at
     * least 220, and the upgrade item is hidden above 200 or when the unlimited purchase
     * preference is set.
     */
    public boolean CreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mfsupporteditor, menu);

        MenuItem bm = menu.findItem(R.id.action_benchmark);
        MenuItem up = menu.findItem(R.id.action_upgrade);

        if(mfc.user_ttl<220) bm.setVisible(false);
        if(mfc.user_ttl>200 || MFCommon.get_Preference("mfportable_seditorunlimited", this)) up.setVisible(false);

        return true;
    }

    @Override
    public void onBackPressed(){
        if (mViewPager.getCurrentItem()!=0){
            mViewPager.setCurrentItem(0);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * On a touch down outside the focused text field the field loses focus and the soft keyboard
     * hides; raw screen coordinates are compared with the view's global visible rectangle, and the
     * event is always passed on afterwards.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { View v = getCurrentFocus();
            if (v instanceof EditText) { Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) { v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); } }
        } return super.dispatchTouchEvent( ev );
    }

    /**
     * Picks the tutorial images for the page index: 0 browse, 1 overview, 2 details with five
     * slides; any other index falls back to the browse help.
     */
    public void ShowHelp_SupportEditor(int activepage){
        int[] tutorial = {};
        switch (activepage){
            case 0:
                tutorial = new int[]{R.drawable.help_supporteditor_browse_1};
                break;
            case 1:
                tutorial = new int[]{R.drawable.help_supporteditor_overview_1};
                break;
            case 2:
                tutorial = new int[]{R.drawable.help_supporteditor_detail_1, R.drawable.help_supporteditor_detail_2, R.drawable.help_supporteditor_detail_3, R.drawable.help_supporteditor_detail_4, R.drawable.help_supporteditor_detail_5};
                break;
            default:
                tutorial = new int[]{R.drawable.help_supporteditor_browse_1};
                break;
        }
        HelpDialog_slider hs = new HelpDialog_slider(this, tutorial);
        hs.setTitle("Quick Help");
        hs.show();
    }

    /**
     * A database that cannot be created ends the app with an Error, because nothing in the editor
     * works without it.
     */
    public void CreateDB(){
        db = new DatabaseHandler(this);
        try{
            db.createDataBase();
        } catch(Exception ie){throw new Error("Unable to create database");}
    }


    /**
     * Dispatches the menu items; help uses the current pager page to choose its slides, and the
     * return value is whatever the superclass reports.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(this);
                break;
            case R.id.action_benchmark:
                OpenBenchmark();
                break;
            case R.id.action_help:
                ShowHelp_SupportEditor(mViewPager.getCurrentItem());
                break;

            case R.id.action_upgrade:
                ShowUpgrade();
                break;
            case R.id.action_settings:
                mfc.OpenSettings(this);
                break;
            case R.id.action_about:
                mfc.OpenAbout(this);
                break;
            case R.id.action_quit:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the raw help text as HTML with links enabled; any failure only shows a notice.
     */
    public void OpenSupportEditorHelp(){
        try{
            View helpview = LayoutInflater.from(this).inflate(R.layout.mecheditor_help, null);
            TextView helptext = (TextView) helpview.findViewById(R.id.help_text);
            helptext.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.supporteditor_help)));
            Linkify.addLinks(helptext, Linkify.ALL);
            AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
            builder.setTitle("Support Editor Help");
            builder.setView(helpview);
            builder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }catch(Exception ex){
            MFCommon.NotifyUser("FATAL: Cannot show help", this);
        }
    }

    private ProgressDialog2 progressDialog;

    /**
     * Contextual actions on a browse row; every action works on actionmoderecord, which
     * StartActionMode sets before the mode starts.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        // show context menu
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            try {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                //get selected unit
                mode.setTitle(actionmoderecord._name+" "+actionmoderecord._varnt);
                // Failures while building the title or menu are ignored and the mode still starts.
                inflater.inflate(R.menu.mfsupportedit_context, menu);
            }catch(Exception e){

            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Edit opens the stored design; create copy opens a new design (-2) using the row's id
            // as template.
            switch (item.getItemId()) {
                case R.id.action_edit:
                    OpenSupport(actionmoderecord.get_id(),0);
                    return true;
                case R.id.action_createcopy:
                    OpenSupport(-2,actionmoderecord.get_id());
                    return true;
                case R.id.action_delete:
                    DeleteSupport(actionmoderecord.get_fullname(),actionmoderecord.get_id(),actionmodepos);
                    return true;
                case R.id.action_print:
                    PrintSupport(actionmoderecord.get_id());
                    return true;
                case R.id.action_sim:

                    // Ids at or above LOCAL_ID_START belong to designs only stored on the device,
                    // which are not passed on to the other screens.
                    if(actionmoderecord.get_id()>=DatabaseHandler.LOCAL_ID_START){
                        MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", activ);
                        return true;
                    }
                    // Starts the simulator with the row's id and name as string extras; CLEAR_TOP
                    // drops any screens above an existing simulator instance.
                    Intent mainIntent = new Intent(getApplicationContext(),MFSim.class);
                    mainIntent.putExtra("hu.cylevik.mfportable.constraint", "0");
                    mainIntent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(actionmoderecord.get_id()));
                    mainIntent.putExtra("hu.cylevik.mfportable.selectedsupportname", actionmoderecord.get_name()+" "+actionmoderecord.get_varnt());
                    mainIntent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(actionmoderecord.get_id()));
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    return true;
                case R.id.action_share:
                    if(actionmoderecord.get_id()>=DatabaseHandler.LOCAL_ID_START){
                        MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
                        return true;
                    }
                    // The shared text is the public support link base followed by the design id.
                    String imgurl = MFCommon.SHARE_SUPPORT+actionmoderecord.get_id();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, imgurl);
                    startActivity(Intent.createChooser(sharingIntent, "Share Support"));
                    return true;
                case R.id.action_textformat:
                    ShowExport(actionmoderecord.get_id());
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets mechlistOptionClick start a new action mode.
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu depends on state that changes while the mode is open.
            return false;
        }
    };

    // picture picker
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    /**
     * Name of the last uploaded picture, set in UploadImage and read by its completion callback.
     */
    String imageid = "";

    /**
     * supportid -2 opens a new design and a positive id a stored one; templateid is the design to
     * copy, 0 for a blank design and -1 when reopening. If the fragments are not all ready, the
     * call reschedules itself every MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED ms until the retry
     * limit.
     */
    public void OpenSupport(int supportid, int templateid){
         // A delayed retry can fire after the activity started finishing, so it stops here.
         if(isFinishing()) return;
        // The condition is true unless all three active flags are set.
        if(!(browsefragment_active && detailfragment_active) || !battletechfragment_active) {
                // fragments not ready yet: retry later
                trycounter++;
                if (trycounter < MFCommon.WAIT_TRIES){
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            OpenSupport(supportid, templateid);
                        }
                    }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
                } else {
                    MFCommon.NotifyUser("FATAL Error SE-00: Editor Initialization Failed. Please contact support if this error persists");
                }
                return;
        }

                    // With a design already open the user chooses first: Save writes it and
                    // proceeds only when saving succeeded, Discard drops the changes, Cancel keeps
                    // everything as it is.
                    if(selectedid!=-1) {
                        AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
                        adb.setTitle("Discard");
                        adb.setMessage("What should we do with the currently open support?");
                        adb.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int n) {
                                    // saved is cleared first so a save that stops on a validation
                                    // error leaves it false and the new design is not opened.
                                    if (editmode) {
                                        saved = false;
                                        SaveSupport();
                                        if (!saved) return;
                                    }
                                    CancelEdit();
                                    OpenNewSupport(supportid, templateid, null);
                                }
                            });
                        adb.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int n) {
                                    CancelEdit();
                                    OpenNewSupport(supportid, templateid, null);
                                }
                            });
                        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int n) {
                                }
                            });

                        adb.show();
                    } else OpenNewSupport(supportid, templateid, null);
    }

    /**
     * The parameters shadow the fields of the same name, so this.selectedid and this.support are
     * the editor state, while support here is an optional ready-made design, for example from a
     * JSON import. Cases: -2 with a positive sourceid copies, a positive id opens, and -2 with
     * sourceid 0 creates a blank design; the fragments are then refreshed with the guard handling
     * used in onResume.
     */
    public void OpenNewSupport(int selectedid, int sourceid, SupportDetail support) {
        this.selectedid = selectedid;
        // The old design's picture is released before another design is loaded.
        if(bitmap!=null){
            bitmap.recycle();
            bitmap = null;
        }
        // Copy path: the copy gets id -2, so the database treats it as a new row on save.
        if(selectedid==-2 && sourceid>0){
            check_existing = true;
            try {
                // A design handed in is used as it is, only losing its invalid tag, id and file
                // name.
                if(support!=null){
                    this.support = support;
                    // The invalid tag is stripped on open; SaveSupport appends it again if the
                    // status is still not OK.
                    this.support._varnt = this.support._varnt.replace("(Invalid)","");
                    this.support.set_id(-2);
                    this.support.set_filename("");
                } else {
                    this.support = db.getSupport(sourceid, mff.getFavourites());
                    this.support._varnt = this.support._varnt.replace("(Invalid)","");
                    this.support.set_id(-2);
                    // The copy's variant gets the user id appended, for example variant "A" with
                    // user 42 becomes "A-42".
                    this.support.set_varnt(this.support.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    // Stored BV, cost and generated text fields are cleared; they are recomputed
                    // when the copy is refreshed or saved.
                    this.support.set_bv(0);
                    this.support.set_bv2(0);
                    this.support.set_bv2_hm(0);
                    this.support.set_bv2_mf(0);
                    this.support.set_bv1_hm(0);
                    this.support.set_bv1_mf(0);
                    this.support.set_bv1_w_c3(0);
                    this.support.set_cost( 0 );
                    this.support.set_filename("");
                    this.support.set_weaponvalue("");
                    this.support.set_damagefactor("");
                    this.support.set_battleforce2("");
                    this.support.set_subtro("");
                    this.support.set_secondpic("");
                    // Unless the user chose to keep it, the fluff text of the source is not
                    // copied.
                    if (!copyoverview) {
                        this.support.set_overview("");
                        this.support.set_capabilities("");
                        this.support.set_deployment("");
                        this.support.set_variants("");
                        this.support.set_notable("");
                        this.support.set_battlehistory("");
                    }
                }
                // Order matters: level 3 is raised to 4 before level 2 is raised to 3. Swapping
                // the two checks would take a level-2 copy all the way to 4. The rules text comes
                // from sc.ruleslevel at index new level minus one. This applies only to sources
                // with id below 100000 that are read here, not a design handed in.
                if(this.support.getRuleslevel()==3 && support==null && sourceid < 100000){
                    this.support.setRuleslevel(4);
                    this.support.set_rules(sc.ruleslevel.get(3));
                }
                if(this.support.getRuleslevel()==2 && support==null && sourceid < 100000){
                    this.support.setRuleslevel(3);
                    this.support.set_rules(sc.ruleslevel.get(2));
                }
            } catch (Exception e) {
                MFCommon.NotifyUser("Couldn`t copy Support", this);
                return;
            }
            // The copy belongs to the current user; a non-numeric user id leaves the source's
            // owner in place.
            try{
                int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                this.support.set_owner_id(userid);
            } catch (Exception ignored){
            }
        }
        // Opening a stored design: a lookup failure notifies the user and leaves the editor state
        // unchanged apart from selectedid.
        if(selectedid>0){
            try {
                this.support = db.getSupport(selectedid, mff.getFavourites());
                this.support._varnt = this.support._varnt.replace("(Invalid)","");
            } catch (Exception e) {
                MFCommon.NotifyUser("Couldn`t open Support", this);
                return;
            }
        }
        // A blank design starts with empty lists and zero values; CalculateFactors fills its
        // derived values before the first refresh.
        if(selectedid==-2 && sourceid==0) {
            this.support = new SupportDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            this.support.setSupport_weapons(new ArrayList<>());
            this.support.setSupport_equipments(new ArrayList<>());
            this.support.set_bv( 0 );
            this.support.set_bv2( 0 );
            this.support.set_bv2_hm( 0 );
            this.support.set_bv2_mf( 0 );
            this.support.set_bv1_hm( 0 );
            this.support.set_bv1_mf( 0 );
            this.support.set_bv1_w_c3( 0 );
            this.support.set_cost( 0 );
            this.support.CalculateFactors();
        }
        // From here on the same steps run for every path: catalogs, fragment controls with the
        // guard off, one full refresh, then the editors are activated and the overview page shown.
        ReloadWpnCatalogs();
        loadcomplete = false;
        detailfragment.ConfigChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        // Automatic checkboxes are set up without triggering their change handlers.
        battletechfragment.SetAutomaticCheckboxes(false);
        loadcomplete = true;
        RefreshViews();
        loadcomplete=false;
        editmode = true;
        detailfragment.ActivateEditor();
        // JumpingChange lets the overview page update its jumping controls for the loaded design.
        detailfragment.JumpingChange();
        battletechfragment.ActivateEditor();
        mViewPager.setCurrentItem(1);
        loadcomplete=true;
    }

    /**
     * Each catalog is loaded once per activity and only when still null, so repeated calls are
     * cheap; every list comes from getWeaponIds with the "SV" filter and the category number
     * shown.
     */
    public void ReloadWpnCatalogs(){
        if(ENERGY_WPN==null) ENERGY_WPN = db.getWeaponIds(1, "SV");
        if(BALLISTIC_WPN==null) BALLISTIC_WPN = db.getWeaponIds(2, "SV");
        if(MISSILE_WPN==null) MISSILE_WPN = db.getWeaponIds(3, "SV");
        if(MISSILE_WPN_ALL==null) MISSILE_WPN_ALL = db.getWeaponIds(6, "SV");
        if(MELEE_WPN==null) MELEE_WPN = db.getWeaponIds(4, "SV");
        // ALL_WPN is only built when null, so it keeps the three lists as they were the first
        // time.
        if(ALL_WPN==null){
            ALL_WPN = new ArrayList<>();
            ALL_WPN.addAll(ENERGY_WPN);
            ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN);
        }
    }

    /**
     * The button's tag holds the row position in the browse list, which is also the position
     * removed after a successful delete.
     */
    public void mechlistDeleteOnClick(View v) {
        int pos = (int)v.getTag();
        DeleteSupport(browsefragment.allsupports.get(pos).get_fullname(),  browsefragment.allsupports.get(pos).get_id(), pos);
        browsefragment.ForceSyncButton();
    }

    /**
     * Only one action mode at a time; further option taps are ignored until it closes.
     */
    public void mechlistOptionClick(View v) {
        if (mActionMode != null) {
            return;
        }
        int pos = (int)v.getTag();
        StartActionMode(pos);
    }

    /**
     * Confirms, then deletes the stored design; on success the row at itemIdToRemove is removed
     * from the browse list and the editor is closed with CancelEdit, whichever design was open.
     */
    public void DeleteSupport(String name, final int supportid, final int itemIdToRemove) {

        AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
        adb.setTitle("Delete Support");
        adb.setMessage("Erase " + name + "?");

        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int n) {
                if (db.DeleteCustomSupport(supportid)){
                    browsefragment.allsupports.remove(itemIdToRemove);
                    browsefragment.sa2.notifyDataSetChanged();
                    CancelEdit();
                }
                else ShowDialog("Delete Failed", "Error");
            }
        });

        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int n) {
            }
        });

        adb.show();
    }

    /**
     * Deletes every custom design after confirmation and empties the browse list; the editor
     * itself stays open.
     */
    public void DeleteAllSupports() {

        AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
        adb.setTitle("Delete All");
        adb.setMessage("Erase All Supports?");

        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int n) {
                if (db.DeleteAllCustomSupport()){
                    browsefragment.allsupports.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                }
                else ShowDialog("Delete All Failed", "Error");
            }
        });

        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int n) {
            }
        });

        adb.show();
    }

    /**
     * Needs a connection; after confirmation all local custom designs are deleted physically, the
     * editor is closed and the list emptied, and RefreshCustomSupports then refills it from the
     * server asynchronously.
     */
    public void ResyncAllSupports() {
        if (mfc.isOnline()){
            AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
            adb.setTitle("Restore from backup");
            adb.setMessage("Reload All Your Custom Supports From Server? \n\n It will delete all custom supports on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");

            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                    if (db.DeleteAllCustomSupportsPhysically()) {
                        CancelEdit();
                        browsefragment.allsupports.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomSupports();
                    } else ShowDialog("Restore Failed", "Error");
                }
            });

            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                }
            });
            adb.show();
        } else ShowDialog("No internet connection","error");
    }

    /**
     * Only designs with an id below LOCAL_ID_START have a server record sheet; the file name comes
     * from the id and the support unit type number.
     */
    public void PrintSupport(int supportid) {
        int typeid = MFCommon.GetUnitNumFromType("S");
        if (supportid>=DatabaseHandler.LOCAL_ID_START) {
            MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", this);
        } else {
            mfc.DownloadPDF(supportid, typeid, DatabaseHandler.getFileName(supportid, typeid));
        }
    }

    /**
     * Starts a server refresh of the custom designs; the callback runs after the sync helper
     * finishes and ignores results once the activity is finishing.
     */
    public void RefreshCustomSupports() {

        sync.RefreshCustomSupports(true, new MFSync.AsyncResponse() {
            @Override
            public void processFinish(int code, String result) {
                if(isFinishing()) return;
                // Both codes rebuild the list from the database and clear syncinprogress. Other
                // code values are ignored.
                switch (code) {
                    case 1:
                        browsefragment.allsupports.clear();
                        tempsupports = db.getSupports("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);
                        if (mfc.user_ttl == 99)
                            MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask2", "Populating browser");
                        browsefragment.allsupports.addAll(tempsupports);
                        browsefragment.sa2.notifyDataSetChanged();
                        browsefragment.SetMessageBar();
                        if (detailfragment != null) detailfragment.RefreshPictures();
                        syncinprogress = false;
                        break;
                    case 2:
                        browsefragment.allsupports.clear();
                        tempsupports = db.getSupports("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);
                        browsefragment.allsupports.addAll(tempsupports);
                        browsefragment.sa2.notifyDataSetChanged();
                        if (mfc.user_ttl == 99)
                            MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask3", "Browser refreshed");
                        browsefragment.SetMessageBar();
                        if (detailfragment != null) detailfragment.RefreshPictures();
                        syncinprogress = false;
                        break;
                }
            }
        });
    }

    /**
     * Checks in order: no sync running, logged in, online, and at least one local custom design;
     * only then does it ask and start the fluff refresh task, setting syncinprogress so nothing
     * else starts meanwhile.
     */
    public void GetCustomSupportFluffs() {
        if(syncinprogress){
            if (mfc.user_ttl == 99) MFCommon.NotifyUser("Sync in progess flag set", this);
        } else if (!mfc.get_Preference("pref_mflogin")){
            MFCommon.ShowDialog("To use server storage you have to login first", "Error", this);
        } else if (!mfc.isOnline()){
            MFCommon.ShowDialog("Server storage sync needs online connection", "Error", this);
        } else if (db.HaveCustomSupports(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
            AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
            adb.setTitle("Get data from server");
            adb.setMessage("Overwrite local custom supports' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your supports on server.) Unsaved design data for currently open unit will be lost.");
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                    if (user_ttl == 99)
                        MFCommon.writeLog("MFSupportEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
                    syncinprogress = true;
                    new CustomSupportFluffRefreshTask().execute();
                }
            });
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                }
            });
            adb.show();
        } else {
            MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error", this);
        }
    }

    /**
     * Shows a dialog and swallows any failure, for example when the window is already gone.
     */
    public void ShowDialog(String message, String title){
        try {
            MFCommon.ShowDialog(message, title, this);
        } catch (Exception ignored){
        }
    }

     /**
      * Validates and stores the open design. Fragment values are copied in first so the checks see
      * the latest edits; length limits are name 1 to 60, variant, jump jet maker, armor maker and
      * engine name up to 60, and maker, factory, communication and targeting texts up to 250. Only
      * a successful database save updates selectedid and sets saved.
      */
     public void SaveSupport() {
        // Nothing is saved outside edit mode or while a sync may be rewriting the local rows.
        if(!editmode || syncinprogress) return;
        try {
            // When the storage limit is reached, only new designs (negative id) are stopped and
            // shown the upgrade offer; designs already stored can still be saved.
            if(!db.CheckCustomSupportCount()){
                if(this.support.get_id()<0){
                    ShowUpgrade();
                    return;
                }
            }
        } catch (Exception ignored){
        }
        // The overview page's text fields must be written into the design before they are
        // validated.
        detailfragment.WriteBack();
        if(support.get_name().length()<1) {
            MFCommon.ShowDialog("Cannot Save Support without a Name", "Error", this);
            return;
        }
        if(support.get_name().length()>60) {
            MFCommon.ShowDialog("Support Name is Too Long", "Error", this);
            return;
        }
        if(support.get_varnt().length()>60) {
            MFCommon.ShowDialog("Support Code/Variant is Too Long", "Error", this);
            return;
        }
        if(support.get_manufacturer().length()>250) {
            MFCommon.ShowDialog("Manufacturer Too Long", "Error", this);
            return;
        }
        if(support.get_location().length()>250) {
            MFCommon.ShowDialog("Factory Location is Too Long", "Error", this);
            return;
        }
        if(support.get_communicationsystem().length()>250) {
            MFCommon.ShowDialog("Communication System is Too Long", "Error", this);
            return;
        }
        if(support.get_targetingsystem().length()>250) {
            MFCommon.ShowDialog("Targeting System is Too Long", "Error", this);
            return;
        }
        if(support.get_jumpjetmanufacturer().length()>60) {
            MFCommon.ShowDialog("Jump Jet Manufacturer is Too Long", "Error", this);
            return;
        }
        if(support.get_armor_manufacturer().length()>60) {
            MFCommon.ShowDialog("Armor Manufacturer is Too Long", "Error", this);
            return;
        }
        if(support.get_enginename().length()>60) {
            MFCommon.ShowDialog("Power Plant Type is Too Long", "Error", this);
            return;
        }

        // active is 2 for a new design and 3 for an update of an existing one.
        if(selectedid <0) support.set_active(2);
        else support.set_active(3);

        // Writes back both fragments so the status check below sees the current values.
        SaveData();
        // The status uses the values of the last refresh; an invalid design gets "(Invalid)"
        // appended to its variant once, and OpenNewSupport strips it again on open.
        if(!GetSupportEditStatus().message.equals("OK") && !support.get_varnt().contains("(Invalid)")) support._varnt = support.get_varnt() + "(Invalid)";

        // Empty fluff fields are stored as "N/A".
        if(support.get_overview().length()<1) support.set_overview("N/A");
        if(support.get_capabilities().length()<1) support.set_capabilities("N/A");
        if(support.get_deployment().length()<1) support.set_deployment("N/A");
        if(support.get_variants().length()<1) support.set_variants("N/A");
        if(support.get_notable().length()<1) support.set_notable("N/A");
        if(support.get_battlehistory().length()<1) support.set_battlehistory("N/A");

        // These generated texts are cleared and rebuilt elsewhere from the saved design.
        support.set_damagefactor("");
        support.set_battleforce2("");

        // mixed tech: tag each component with its own tech base
        if(support.getTechbase()==2){
            // Mixed tech: existing tags are stripped from engine, armor maker, armor type and heat
            // sink names, then each gets the tag of its own tech base. For example engine "Fusion
            // (C)" with engine tech base 0 becomes "Fusion", then "Fusion (IS)"; the internal type
            // is not stripped first, so it only gains a tag when none is present.
            support.set_enginename(support.get_enginename().replace("(IS)","").replace("(C)","").trim());
            support.set_armor_manufacturer(support.get_armor_manufacturer().replace("(IS)","").replace("(C)","").trim());
            support.set_armor_type(support.get_armor_type().replace("(IS)","").replace("(C)","").trim());
            support.set_heatsink_type(support.get_heatsink_type().replace("(IS)","").replace("(C)","").trim());
            if(support.getTechbase_internal()==0 && !support.get_internaltype().contains("(IS)")) support.set_internaltype(support.get_internaltype() + " (IS)");
            if(support.getTechbase_internal()==1 && !support.get_internaltype().contains("(C)")) support.set_internaltype(support.get_internaltype() + " (C)");
            if(support.getTechbase_engine()==0 && !support.get_enginename().contains("(IS)")) support.set_enginename(support.get_enginename() + " (IS)");
            if(support.getTechbase_engine()==1 && !support.get_enginename().contains("(C)")) support.set_enginename(support.get_enginename() + " (C)");
            if(support.getTechbase_armor()==0 && !support.get_armor_manufacturer().contains("(IS)")) support.set_armor_manufacturer(support.get_armor_manufacturer() + " (IS)");
            if(support.getTechbase_armor()==1 && !support.get_armor_manufacturer().contains("(C)")) support.set_armor_manufacturer(support.get_armor_manufacturer() + " (C)");
            if(support.getTechbase_armor()==0 && !support.get_armor_type().contains("(IS)")) support.set_armor_type(support.get_armor_type() + " (IS)");
            if(support.getTechbase_armor()==1 && !support.get_armor_type().contains("(C)")) support.set_armor_type(support.get_armor_type() + " (C)");
            if(support.getTechbase_heatsink()==0 && !support.get_heatsink_type().contains("(IS)")) support.set_heatsink_type(support.get_heatsink_type() + " (IS)");
            if(support.getTechbase_heatsink()==1 && !support.get_heatsink_type().contains("(C)")) support.set_heatsink_type(support.get_heatsink_type() + " (C)");
        }

        // Recalculates everything with the tagged names before the record is written.
        RefreshViews();

        // With on-the-fly calculation off, BV and cost are only current after this forced
        // recalculation.
        if(!recalcbvonthefly) ReCalcBV(true);

        // Results below -500 are treated as failure; selectedid takes the returned value only on
        // success.
        int savedid = db.SaveCustomSupport(support);
        // Any result below -500 is treated as a failed save; otherwise the returned value becomes
        // the design's id, so a new design switches from -2 to its real id here.
        if(savedid< -500) MFCommon.ShowDialog("Could not save Support", "error", this);
        else {
            selectedid = savedid;
            support.set_id(selectedid);
            saved = true;
        }

        //now the lists
        if(browsefragment!=null) browsefragment.RefreshSupportlist(browsefragment.whr);
        if(detailfragment!=null) detailfragment.RefreshASCard();
    }


    /**
     * Asks before closing the editor; the message depends on whether the design is new (negative
     * id) or stored, and any failure is ignored.
     */
    public void CancelEditDialog()
    {
        try
        {
            if (this.isFinishing()) return;
            LayoutInflater inflater = LayoutInflater.from(MFSupportEditor.this);
            final View v = inflater.inflate(R.layout.message, null);
            TextView tvText = v.findViewById(R.id.msg_text);
            ImageView imageView = v.findViewById(R.id.msg_icon);

            if (support.get_id() < 0)
                tvText.setText("Do you want to discard this design?");
            else
                tvText.setText("Are you sure to quit without saving?");

            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));

            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();
            alertDialog.setView(v);

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    CancelEdit();
                    dialog.dismiss();
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            alertDialog.show();

        } catch (Exception ignored)
        {
        }
    }

    /**
     * Closes the editor without touching the design record; with selectedid -1, onPause and
     * onResume stop syncing the fragments.
     */
    public void CancelEdit()
    {
        selectedid = -1;
        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();
        mViewPager.setCurrentItem(0);
        editmode = false;
    }


    /**
     * Thin wrappers that pass the field helpers through to MFCommon so the fragments can call them
     * on the activity.
     */
    public void SetCustomSpinner_w_Datasource(String adapter, View v, String compareText)
    {
        mfc.SetCustomSpinner_w_Datasource(adapter, v, compareText, null);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View v, String compareText, List<String> dataarray)
    {
        // Uses the marquee spinner item layout; the _nomarquee variant below passes the plain one.
        mfc.SetCustomSpinner_w_SimpleDatasource(v, compareText, dataarray, R.layout.mecheditor_spinner_item);
    }

    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View v, String compareText, List<String> dataarray)
    {
        mfc.SetCustomSpinner_w_SimpleDatasource(v, compareText, dataarray, R.layout.mecheditor_spinner_item_nomarquee);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View v, String compareText, List<String> dataarray, int layout)
    {
        mfc.SetCustomSpinner_w_SimpleDatasource(v, compareText, dataarray, layout);
    }

    public void SetCustomSpinner_w_Datasource(String adapter, View v, String compareText, List<IdValuePair> dataarray)
    {
        mfc.SetCustomSpinner_w_Datasource(adapter, v, compareText, dataarray);
    }

    public void SetCustomAcField_w_Datasource(final String adapter, final View v, String compareText, List<String> dataarray)
    {
        mfc.SetCustomAcField_w_Datasource(adapter, v, compareText, dataarray);
    }


    public void SetField(View v, String value)
    {
        mfc.SetField(v, value);
    }

    public void SetTextField(View v, String value)
    {
        mfc.SetTextField(v, value);
    }

    public void SetCheckbox(View v, boolean value)
    {
        mfc.SetCheckbox(v, value);
    }


    public void SetCustomSpinner(View v, String value)
    {
        mfc.SetCustomSpinner(v, value);
    }

    public void SetCustomAcField(View v, String value)
    {
        mfc.SetCustomAcField(v, value);
    }

    /**
     * Returns the key of the first entry whose value equals the given one in the map's iteration
     * order, or null when none matches; value must not be null because its equals is called.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value)
    {
        for (Map.Entry<T, E> entry : map.entrySet())
        {
            if (value.equals(entry.getValue()))
            {
                return entry.getKey();
            }
        }
        return null;
    }




    /**
     * Internal structure mass is the config's base chassis value times the tech rating multiplier
     * (1 when the rating has none), times every chassis modification multiplier, times the vehicle
     * mass. For example 0.2 with a multiplier of 1, one modification of 1.5 and 20 tons gives 6.0;
     * vehicles under 5 tons round to the kilogram, others to the half ton or fractional step.
     */
    public void CalculateInternalStats()
    {
        final double multi = SupportCommon.TECH_RATING_MULITPLIER.get(support.equipment_rating.tech_level) != null ? SupportCommon.TECH_RATING_MULITPLIER.get(support.equipment_rating.tech_level) : 1d;
        double iresult = 0d;
        iresult = support.supportconfig.basechassisvalue * multi;

        for (SupportCommon.ChassisMods mod : support.chassismods)
        {
            iresult = iresult * mod.multiplier;
        }

        iresult = support._mass * iresult;
        if (support._mass < 5)
            support._internalmass = SupportCommon.RoundToKiloUp(iresult);
        else
            support._internalmass = SupportCommon.RoundToHalfUp(iresult, support.smallsize, support.isFractionalaccounting());



        // Aerospace units carry no location structure points, so every location is zeroed.
        if (support.isAerospace_unit())
        {
            support.set_ifront(0);
            support.set_ileft(0);
            support.set_iright(0);
            support.set_irleft(0);
            support.set_irright(0);
            support.set_irear(0);
            support.set_iturret(0);
            support.set_iturret2(0);
            support.set_irotor(0);
        } else
        {

            // Structure points per location are mass / 10 rounded up, for example 30 tons gives 3.
            int main = (int) (Math.ceil(support.get_mass() / 10));

            // Large naval configs use 30 plus one point per started 2000 tons, for example 6000
            // tons gives 33.
            if (support.supportconfig.name.contains("Naval") && support.supportconfig.sizeclass.equals("Large"))
                main = 30 + (int) (Math.ceil(support.get_mass() / 2000));


            support.set_ifront(main);
            support.set_ileft(main);
            support.set_iright(main);
            support.set_irear(main);

            // Rear side locations exist only on large configs that are not VTOLs; VTOLs get rotor
            // points instead.
            if (support.supportconfig.sizeclass.equals("Large") && !support.get_config().contains("VTOL"))
            {
                support.set_irleft(main);
                support.set_irright(main);
            } else
            {
                support.set_irleft(0);
                support.set_irright(0);
            }
            if (support.get_config().contains("VTOL"))
            {
                support.set_irotor(main);
            } else
                support.set_irotor(0);
            // Without turrets both turret structure and turret armor are zeroed, so stale turret
            // armor does not survive a turret removal.
            if (support.turrets.size() > 0)
            {
                support.set_iturret(main);
            } else
            {
                support.set_iturret(0);
                support.set_aturret(0);
            }
            support.set_iturret2(0);

        }

        // SAVE CALCULATED RESULTS
        support.CalculateFactors();
    }

    /**
     * The movement factor is 4 plus cruise MP squared, for example 5 MP gives 29; rail configs use
     * 4 plus (MP - 2) squared above 1 MP, so 5 MP gives 13. Engine mass is base engine value times
     * that factor times the engine rating multiplier times vehicle mass, rounded up to the half
     * ton or fractional step.
     */
    public void CalculateEngineStats()
    {
        if (support.supportconfig.name.contains("Rail"))
        {
            if (support.num_walking > 1)
                support.movement_factor = 4 + ((support.num_walking - 2) * (support.num_walking - 2));
            else
                support.movement_factor = 4;
        }
        else
            support.movement_factor = 4 + (support.num_walking * support.num_walking);

        // Engines marked "No Engine" or "N/A" weigh nothing; the satellite rule below still
        // overrides this with factor 1.
        if (support._enginetype.contains("No Engine") || support._enginetype.contains("N/A"))
            support.movement_factor = 0;

        if (support.supportconfig.name.contains("Satellite"))
            support.movement_factor = 1;

        double iresult = 0.0d;

        double multi = support.supportengine.getWeightMultiplier(support.rating_engine);

        iresult = support.supportconfig.baseenginevalue * support.movement_factor * multi * support._mass;

        
        support._enginemass = SupportCommon.RoundToHalfUp(iresult, support.smallsize, support.isFractionalaccounting());
        // Fusion engines have minimum masses: 0.25 t for rating letters D and later, 5 t for
        // rating C.
        if (support._enginetype.toLowerCase().contains("fusion"))
        {
            if (support.rating_engine.charAt(0) >= 'D' && support._enginemass < 0.25)
                support._enginemass = 0.25;

            if (support.rating_engine.charAt(0) == 'C' && support._enginemass < 5)
                support._enginemass = 5;
        }

        // Hover configs need at least 20% of vehicle mass as engine, for example 8 t on a 40 t
        // hover.
        if (support.supportconfig.name.contains("Hover") && support._enginemass < (support._mass * 0.20))
            support._enginemass = SupportCommon.RoundToHalfUp(support._mass * 0.20, support.smallsize, support.isFractionalaccounting());

        // A supercharger takes one slot and 10% of engine mass, rounded to the nearest half ton or
        // fractional step; without it both are zero.
        if (support.isSupercharger())
        {
            support.set_enginespeccrits(1);
            support.set_enginespecmass(SupportCommon.RoundToHalf(support.get_enginemass() * 0.1, support.smallsize, support.isFractionalaccounting()));
        } else
        {
            support.set_enginespeccrits(0);
            support.set_enginespecmass(0);
        }


        double fmod = 1;

        // Alcohol and natural gas raise fuel use by 25% for ground ranges.
        if (support.fuel_type.contains("alcohol") || support.fuel_type.contains("natural gas")) fmod = 1.25;


        if (support.isAerospace_unit())
        {
            // Airships and fixed wings count fuel points, fuel tons times 1000 divided by the
            // weight per point; a non-positive weight clears fuel, range and fuel mass.
            if (support.supportconfig.name.contains("Airship") || support.supportconfig.name.contains("Fixed Wing"))
            {
                double mult = sc.getFuelPointsWeight(support.supportconfig, support._enginetype, support.rating_engine, support.chassismods);
                if (mult > 0)
                {
                    support.fuel_range = Math.floor(support._fuelmass * 1000 / mult);
                    support._fuel = dc.format(support.fuel_range) + " (" + support.fuel_type + ")";
                } else
                {
                    support.fuel_range = -1;
                    support._fuel = "";
                    support._fuelmass = 0;
                }
            } else
            {
                // Other aerospace configs count burn days, fuel mass divided by the engine's daily
                // use; fuel mass is kept even when the rate is unknown.
                double mult = sc.getBurnDaysforSats(support._enginetype);
                if (mult > 0)
                {
                    support.fuel_range = Math.floor(support._fuelmass / mult);
                    support._fuel = dc.format(support.fuel_range) + " (" + support.fuel_type + ")";
                } else
                {
                    support.fuel_range = -1;
                    support._fuel = "";
                }
            }

        } else
        {
            if (support.supportengine.fuel > 0)
            {
                // Ground range in km is 100 × fuel mass / engine mass / (engine fuel rate × fuel
                // modifier) × 100, for example 2 t fuel, 4 t engine, rate 1 and modifier 1 give
                // 5000 km; an engine rate of zero or less means no fuel display and range -1.
                support.fuel_range = Math.floor(100 * support._fuelmass / support._enginemass / (support.supportengine.fuel * fmod) * 100);
                support._fuel = dc.format(support.fuel_range) + " km (" + support.fuel_type + ")";
            } else
            {
                support.fuel_range = -1;
                support._fuel = "";
            }
        }

        // Engines whose type names contain "fusion" or "fission" need no power amplifiers; every
        // other engine flags them, and CalculateWeapons sizes them.
        if (support._enginetype.contains("fusion") || support._enginetype.contains("fission"))
        {
            support.poweramplifier = false;
            support._poweramplifier = "N/A";
        } else
        {
            support.poweramplifier = true;
            support._poweramplifier = "Power Amplifier";
        }


    }

    /**
     * Builds the speed strings with bracketed alternatives and the jump jet mass and slots.
     */
    public void CalculateMovement()
    {
        // Base walking, running and jumping values are formatted first; bracketed alternatives are
        // appended to them below.
        String _walking = dc.format(support.getNum_walking());

        String _running = dc.format(support.getNum_running());

        String _jumping = dc.format(support.getNum_jumping());

        // bracketed alternative speeds, appended after the base values
        String _walking_mod = "";
        String _running_mod = "";

        // Dune Buggy / Snowmobile: walking - 1, running 0
        if (support._chassis_modifications.contains("Dune Buggy") || support._chassis_modifications.contains("Snowmobile"))
        {
            _walking_mod = " [" + dc.format(support.getNum_walking() - 1) + "]";
            _running_mod = " [0]";
        }

        // A hydrofoil adds 1.25 × cruise, rounded, and a flank of 1.5 × (2 × with supercharger)
        // that rounded up; cruise 6 gives " [8]" and " [12]". Without a hydrofoil a supercharger
        // appends 2 × cruise rounded up to the running text.
        if (support._chassis_modifications.contains("Hydrofoil"))
        {
            _walking_mod = _walking_mod + " [" + dc.format(Math.round(support.getNum_walking() * 1.25)) + "]";
            if (support.isSupercharger())
                _running_mod = _running_mod + " [" + dc.format(Math.ceil(support.getNum_walking() * 1.25 * 2)) + "]";
            else
                _running_mod = _running_mod + " [" + dc.format(Math.ceil(support.getNum_walking() * 1.25 * 1.5)) + "]";
        } else if (support.isSupercharger())
            _running = _running + " [" + (int) Math.ceil(support.getNum_walking() * 2) + "]";

        // Chassis brackets accumulate, so a dune buggy with a hydrofoil shows both alternatives in
        // sequence.
        support.set_walking(_walking + _walking_mod);
        support.set_running(_running + _running_mod);
        support.set_jumping("" + _jumping);


        // Jump jets weigh 0.5 t per jump MP up to 55 tons, 1 t up to 85 and 2 t above, doubled for
        // Improved jets, which also take 2 slots instead of 1. For example 40 tons with 3 jump MP
        // gives 1.5 t, or 3 t when Improved.
        int j_crits = 0;
        double j_mult = 0d;

        double jumpjets_lite = 0d;

        if (support.getNum_jumping() > 0)
        {
            j_crits = 1;
            if (support.get_mass() <= 55)
                jumpjets_lite = support.getNum_jumping() * 0.5d * 1;
            if (support.get_mass() > 55 && support.get_mass() <= 85)
                jumpjets_lite = support.getNum_jumping() * 1d * 1;
            if (support.get_mass() > 85)
                jumpjets_lite = support.getNum_jumping() * 2d * 1;

            if (support.getJumpjettype().contains("Improved"))
            {
                jumpjets_lite = jumpjets_lite * 2;
                j_crits = 2;
            }
            j_mult = jumpjets_lite;
        }

        support.set_jumping_crits(j_crits);
        support.set_jumping_mass(j_mult);

    }

    /**
     * Heat sinks needed are energy weapon heat divided by the dissipation per sink, rounded up;
     * Double and Laser sinks dissipate 2, Compact sinks 1 with 1.5 times the mass. For example 15
     * heat with doubles needs 8 sinks, and their mass is (8 - bonus sinks) × multiplier, never
     * below zero.
     */
    public void CalculateHeatSinks()
    {
        double iresult = 0d;

        double multi = 1d;
        double r_single = 1d;

        if (support.getHstype().contains("Double") || support.getHstype().contains("Laser"))
        {
            r_single = 2d;
        }


        if (support.getHstype().contains("Compact"))
        {
            multi = 1.5d;
            r_single = 1d;
        }


        int cap1 = (int) Math.ceil(support.getErgwpnheat() / r_single);

        support.set_heatsink_capacity(cap1);

        iresult = (support.get_heatsink_capacity() - support.getBonusheatsinks()) * multi;
        support.set_heatsink_mass(iresult < 0 ? 0 : iresult);


        // Built-in sinks equal the bonus sinks capped at the allowed maximum, and are doubled for
        // compact sinks.
        support.setBuiltinheatsinks(support.getBonusheatsinks());
        if (support.getBuiltinheatsinks() > support.getMaxbuiltinheatsinks())
            support.setBuiltinheatsinks(support.getMaxbuiltinheatsinks());

        if (support.getHstype().contains("Compact"))
            support.setBuiltinheatsinks(support.getBuiltinheatsinks() * 2);

        support.set_heatsink_crits(0);

        String technames = "";

        // Mixed tech designs tag the heat sink type with its own tech base.
        if (support.getTechbase() == 2)
            if (support.getTechbase_heatsink() == 0)
                technames = " (IS)";
            else
                technames = " (C)";


        // The bracketed number is total dissipation: 8 doubles show [16]; prototype doubles count
        // only non-built-in sinks twice, so capacity 8 with 3 built in shows [13].
        if (r_single > 1d)
            if (support.getHstype().contains("Prototype Double"))
                support.set_heatsink_type(support.getHstype() + technames + " [" + ((int) Math.floor((support.get_heatsink_capacity() - support.getBuiltinheatsinks()) * r_single) + support.getBuiltinheatsinks()) + "]");
            else
                support.set_heatsink_type(support.getHstype() + technames + " [" + ((int) Math.floor(support.get_heatsink_capacity() * r_single)) + "]");
        else
            support.set_heatsink_type(support.getHstype() + technames);
    }


    /**
     * Cockpit mass comes from the component when it has a fixed mass; otherwise it is derived from
     * vehicle mass by the component's reference id, rounded up to the half ton or fractional step.
     */
    public void CalculateStructure()
    {
        // An unknown cockpit type leaves cockpit mass and crits at zero.
        SupportCommon.SupportComponent component = sc.getCockpitComponent(support.getCockpittype());

        support._cockpitmass = 0;
        support._cockpitcrits = 0;

        if (component != null)
        {

            if (component.mass > 0)
            {
                support._cockpitmass = component.mass;
            } else
            {
                // Vehicle mass is the base; the array holds the per-type percentages read by index
                // below.
                double base_mass = support._mass;
                double temp_mass = 0d;

                Double[] mods = new Double[]{0.05,  //standard
                        0.05,  //small
                        0.06,  //USe standard for support
                        0.02,  //command
                        0.02,  //fighter
                        0.02};  //primitive


                switch (component.referenceid)
                {
                    case 811: //drone
                    {
                        support.setDroneos(true);
                        temp_mass = (support.get_mass() / 10) + 0.5;
                        support.set_cockpitcrits(1);
                        support.set_crew("0");
                        support.set_crewcrits(0);
                        support.set_crewmass(0);
                        break;
                    }
                    case 1016: //Standard
                        temp_mass = base_mass * mods[0];
                        break;
                    case 1017: //Command Console
                        temp_mass = base_mass * mods[0];
                        break;
                    // Command cockpits under 10 tons weigh 1 t, heavier ones 7% of mass, so 40
                    // tons gives 2.8, rounded up to 3.0; small cockpits use 6% and primitive ones
                    // 8%, with 1 t and 3 t minimums below 10 tons.
                    case 1393: //command
                        if (support._mass < 10)
                            temp_mass = 1d;
                        else
                            temp_mass = base_mass * (mods[0] + mods[3]);
                        break;
                    case 1394: //small
                        if (support._mass < 10)
                            temp_mass = 1d;
                        else
                            temp_mass = base_mass * (mods[0] + 0.01);
                        break;
                    case 1395: //primitive
                        if (support._mass < 10)
                            temp_mass = 3d;
                        else
                            temp_mass = base_mass * (mods[0] + 0.03);
                        break;

                }

                // Any id not listed leaves temp_mass at zero, which adds nothing and leaves
                // roboticcrew false.
                support._cockpitmass = support._cockpitmass + SupportCommon.RoundToHalfUp(temp_mass, support.smallsize, support.isFractionalaccounting());
                if (temp_mass > 0) support.roboticcrew = true;
                else support.roboticcrew = false;
            }
        }
    }


    /**
     * Crew and cargo bay figures are computed inside SupportDetail; these wrappers only keep the
     * calculation chain in one class.
     */
    public void CalculateCrew()
    {
        support.CalculateCrewsSpecs();
    }

    public void CalculateCargoBays()
    {
        support.CalculateCargoBaySpecs();
    }

    /**
     * Keeps the support_crews entry for a default crew type in line with the count the design
     * requires: an existing entry is updated or, at zero, removed; a new entry is only created for
     * a count above zero. update triggers a full refresh.
     */
    public void AddDefaultCrew(String crewName, boolean update)
    {
        SupportCommon.SupportCrewType type = sc.getSupportCrewType(crewName);
        if (type == null) return;

        boolean updated = false;
        for (int i = 0; i < support.support_crews.size(); i++)
        {
            if (support.support_crews.get(i)._crewname.equals(type.crewname))
            {
                // The first element of the returned array is used as the crew count for that type.
                int currentvalue = support.getValueToCrewType(type.crewname)[0];

                if (currentvalue > 0)
                {
                    support.setValueToCrewType(type.crewname, currentvalue, false);
                    support.support_crews.get(i)._crewcnt = currentvalue;
                    support.support_crews.get(i)._crewmass = support.support_crews.get(i).supportCrewAccomodation.tons * currentvalue;
                } else
                    support.support_crews.remove(i);

                updated = true;
                break;
            }
        }

        // Accommodation mass for a new entry is the accommodation's tons per person times the
        // count.
        if (!updated)
        {
            int currentvalue = support.getValueToCrewType(type.crewname)[0];

            if (currentvalue > 0)
            {
                SupportCommon.SupportCrewAccomodation accomodation = sc.getSupportAccomodation(type.mechtech_wpn_id, support._mass);
                SupportDetail.SupportCrew elem = new SupportDetail.SupportCrew(currentvalue, type.crewname, accomodation.tons * currentvalue, type.mechtech_wpn_id, Integer.toString(currentvalue), type, accomodation);
                support.support_crews.add(elem);
            }
        }

        if (update)
            OnCrewChange();
    }


    /**
     * Adds a crew entry with an explicit accommodation type; crewname must be a known crew type,
     * because its lookup result is dereferenced.
     */
    public void AddCrew(String crewname, int crewcnt, int accomodationtype)
    {
        SupportCommon.SupportCrewAccomodation accomodation = sc.getSupportAccomodation(accomodationtype, support._mass);
        SupportCommon.SupportCrewType type = sc.getSupportCrewType(crewname);
        SupportDetail.SupportCrew elem = new SupportDetail.SupportCrew(crewcnt, crewname, accomodation.tons * crewcnt, type.mechtech_wpn_id, Integer.toString(support.getValueToCrewType(crewname)[0]), type, accomodation);
        support.support_crews.add(elem);

        OnCrewChange();
    }

    /**
     * Removes by list position and refreshes.
     */
    public void DeleteCrew(int crewid)
    {
        support.support_crews.remove(crewid);
        OnCrewChange();
    }

    /**
     * Removes only the first entry with that name and does not refresh; callers refresh
     * afterwards.
     */
    public void DeleteDefaultCrew(String crewname)
    {
        for (int i = 0; i < support.support_crews.size(); i++)
        {
            if (support.support_crews.get(i)._crewname.equals(crewname))
            {
                support.support_crews.remove(i);
                break;
            }
        }
    }

    /**
     * Adds a turret and refreshes the armor for its location; requested armor is capped at the
     * points still free, for example 20 requested with 90 of 100 used gives 10, never below 0.
     */
    public void AddTurret(SupportCommon.SupportTurretType type, int value, final String hex)
    {
        String armor_loc = "Turret";


        //Special logic 1 (EXTERNAL TURRET)
        if (support.turrets.size() > 0 && type.mechtech_wpn_id == 355 && support.max_turret_count > 2)
        {
            List<String> remove_loc = new ArrayList<String>();
            for (SupportDetail.SupportTurret turret : support.turrets)
                remove_loc.add(turret.loc_code);

            for (String _s : SupportCommon.TURRETNAMES)
            {
                if (!remove_loc.contains(_s))
                {
                    armor_loc = _s;
                    break;
                }
            }
        }

        // For type 355 with a turret already present, the entry is named after its chosen
        // location, the first name in TURRETNAMES not yet taken when more than two turrets are
        // allowed.
        String elemname = type.name;
        if (type.mechtech_wpn_id == 355 && support.turrets.size() > 0)
            elemname = armor_loc;

        // Type 567 always uses the "Turret2" armor location.
        if (type.mechtech_wpn_id == 567)
            armor_loc = "Turret2";

        if (value > support._maxarmor - support._armor_points)
        {
            value = support._maxarmor - support._armor_points;
            if (value < 0)
                value = 0;
        }

        // The new turret gets its list index as its number, so numbering follows insertion order.
        SupportDetail.SupportTurret elem = new SupportDetail.SupportTurret(support.turrets.size(), 0, elemname, armor_loc, value, type.mechtech_wpn_id, false, 0, hex);
        support.turrets.add(elem);
        battletechfragment.ChangeTurrets();
        OnArmorPointsChange(armor_loc);
    }

    /**
     * A type 567 turret cannot stay without a type 355 turret; in that case all turrets are
     * dropped and the equipment list rebuilt without them.
     */
    public void ValidateTurrets()
    {
        List<Integer> turret_weapons = new ArrayList<>();
        for (SupportDetail.SupportTurret turret : support.turrets)
            turret_weapons.add(turret.mechtech_wpn_id);

        if (turret_weapons.contains(567) && !turret_weapons.contains(355))
        {
            support.turrets.clear();
            CalculateEquipments();
        }
    }

    /**
     * Deleting a turret also deletes every weapon mounted at its location code, then checks the
     * remaining turrets and refreshes armor for that location.
     */
    public void DeleteTurret(int turretid)
    {
        String loc = support.turrets.get(turretid).loc_code;

        List<SupportWeapon> newweapons = new ArrayList<>();
        for (SupportWeapon _w : support.support_weapons)
        {
            if (!_w._weaponloc.equals(loc))
                newweapons.add(_w);
        }
        support.setSupport_weapons(newweapons);
        support.turrets.remove(turretid);

        ValidateTurrets();
        battletechfragment.ChangeTurrets();
        OnArmorPointsChange(loc);
    }

    /**
     * Locked turrets keep their stored mass and record how far the mounted weapons exceed it;
     * unlocked turrets are resized to fit. For example 12 t of weapons in a turret needs 1.2,
     * rounded up to 1.5; with 1.0 stored the excess is 0.5, which GetSupportEditStatus reports.
     */
    public void CalculateTurrets() {
        if(support.isLockedturret()){
            for (SupportDetail.SupportTurret turret : support.turrets) {
                if(support.turretwpnmass.get(turret.loc_code) != null){
                    //turret mass = 10% of the turret's weapon mass
                    turret.turretmass_excess= SupportCommon.RoundToHalfUp(support.turretwpnmass.get(turret.loc_code) * 0.1,support.smallsize,support.isFractionalaccounting()) - turret.turretmass;
                } else {
                    turret.turretmass_excess = 0.0;
                }
            }
            // Sponson excess uses 10% of sponson weapon mass, pintle excess 5% of pintle weapon
            // mass rounded up to the kilogram.
            support.setSponsonturretmass_excess(SupportCommon.RoundToHalfUp(support.getSponsonwpnmass() * 0.1,support.smallsize,support.isFractionalaccounting()) - support.getSponsonturret_mass());
            support.setPintlemount_excess(SupportCommon.RoundToKiloUp(support.getPintlewpnmass() * 0.05) - support.getPintle_mount_mass());
        }else{
            // Unlocked: each turret weighs 10% of its weapons, and a turret without weapons weighs
            // nothing.
            for (SupportDetail.SupportTurret turret : support.turrets) {
                if(support.turretwpnmass.get(turret.loc_code) != null){
                    //turret mass = 10% of the turret's weapon mass
                    turret.turretmass = SupportCommon.RoundToHalfUp(support.turretwpnmass.get(turret.loc_code) * 0.1,support.smallsize,support.isFractionalaccounting());
                } else {
                    turret.turretmass = 0.0;
                }
            }
            //Sponson mass rounds up to 0.5
            support.setSponsonturret_mass(SupportCommon.RoundToHalfUp(support.getSponsonwpnmass() * 0.1,support.smallsize,support.isFractionalaccounting()));
            //Pintle mass = 5% of weapon mass rounds up to 1kg
            support.setPintle_mount_mass(SupportCommon.RoundToKiloUp(support.lf_pintlewpnmass * 0.05)+ SupportCommon.RoundToKiloUp(support.rt_pintlewpnmass * 0.05));
            // Unlocked turrets can never be too small, so every excess value is reset.
            support.setTurret1mass_excess(0.0);
            support.setTurret2mass_excess(0.0);
            support.setSponsonturretmass_excess(0.0);
            support.setPintlemount_excess(0.0);
        }
    }

    /**
     * Works out armor weight per point from the armor type and rating, the maximum armor tonnage,
     * available and remaining points, and which turret armor slots are filled.
     */
    public void CalculateArmor() {
        double amt = 0;
        SupportCommon.SupportArmorTypes supportArmorTypes = sc.getArmorType(support.get_armor_type());
        // An unknown armor type is replaced by the best type allowed for the tech base, rules
        // level, rating and chassis modifications.
        if (supportArmorTypes == null) {
            support.set_armor_type(sc.getBestPossibleArmor(support.techbase_armor, support.ruleslevel, support.rating_armor, support._chassis_modifications.contains("Armored") ));
            supportArmorTypes = sc.getArmorType(support.get_armor_type());
        }
        String temp = supportArmorTypes.getSupportArmorWeight(support.rating_armor);
        if (!temp.equals("NA")) {
            try {
                // The table gives kilograms per point, optionally starred; "40" becomes 0.04 t per
                // point, and "NA" or an unparsable value leaves 0.
                amt = Double.parseDouble(temp.replace("*", ""))* 0.001 ;
            } catch (Exception ignored) {
            }
        }
        support.set_armor_crits(supportArmorTypes.crits);
        support.set_maxarmor_tons(SupportCommon.RoundToHalfUp(support.get_maxarmor() * amt,support.smallsize,support.isFractionalaccounting()));
        support.set_armor_multi(amt);
        // Standard accounting derives available points from the tonnage, for example 3 t at 0.04
        // gives 75, capped at the maximum, and remaining is available minus distributed points.
        if(!support.isFractionalaccounting() && !support.isSmallsize()){
            int armor_available = (int) Math.floor(support.get_armor_tonnage()/amt);
            //Armor available is capped at the maximum armor
            if(armor_available > support.get_maxarmor()){
                armor_available = support.get_maxarmor() ;
            }
            support.setArmor_points_available(armor_available);
            int armor_used = support.getDistributedArmorPoints() ;
            int armor_remaining = support.getArmor_points_available() - armor_used ;
            support.setArmor_points_remaining(armor_remaining);
            support.set_armor_points(armor_used);
        }else {
            // Fractional accounting and small vehicles have no spare points here;
            // OnArmorPointsChange and AutoDistributeArmor compute those figures.
            int armor_used = support.getDistributedArmorPoints() ;
            support.setArmor_points_remaining(0);
            support.set_armor_points(armor_used);
        }

        //Now allocate armor
        support.set_iturret(0);
        support.set_iturret2(0);
        support.set_aturret(0);
        support.set_aturret2(0);
        support.set_damagefactor("");

        // Turret armor slots: one turret fills the first slot; two turrets on a vehicle allowing
        // at most two go by location code; with more allowed, the first two turrets in list order
        // fill the two slots. Turret structure copies the front value.
        if(support.turrets.size() == 1 ){
            support.set_iturret(support.get_ifront());
            support.set_aturret(support.turrets.get(0).armor);
            support.set_iturret2(0);
            support.set_aturret2(0);
        }
        if(support.turrets.size() == 2 && support.max_turret_count < 3) {
            int turret = support.getSupportTurret("Turret2");
            if (turret > -1) {
                support.set_iturret2(support.get_ifront());
                support.set_aturret2(support.turrets.get(turret).armor);
            }
            turret = support.getSupportTurret("Turret");
            if (turret > -1) {
                support.set_iturret(support.get_ifront());
                support.set_aturret(support.turrets.get(turret).armor);
            }
        }
        //Vehicles allowing more than two turrets: first two turrets take the turret armor slots
        if(support.turrets.size() > 0 && support.max_turret_count > 2){
            int i =0;
            for(SupportDetail.SupportTurret turret_item : support.turrets){
                if(i == 0){
                    support.set_iturret(support.get_ifront());
                    support.set_aturret(turret_item.armor);
                }
                if(i == 1){
                    support.set_iturret2(support.get_ifront());
                    support.set_aturret2(turret_item.armor);
                }
                i++;
            }
        }

        // Armored motive systems weigh 15% of mass on tech base 0 and 10% otherwise, rounded to
        // the nearest half ton, for example 4.5 t on 30 tons with tech base 0.
        if(support.isArmored_motive_system()){
            if(support.getTechbase_armor() == 0) {
                //15% of vehicle mass rounded to the nearest 0.5 tons
                support.setArmored_motive_system_crits(0);
                support.setArmored_motive_system_mass(SupportCommon.RoundToHalf(support.get_mass() * 0.15,support.smallsize,support.isFractionalaccounting()));
            }else{
                //10% of vehicle mass rounded to the nearest 0.5 tons
                support.setArmored_motive_system_crits(0);
                support.setArmored_motive_system_mass(SupportCommon.RoundToHalf(support.get_mass() * 0.1,support.smallsize,support.isFractionalaccounting()));
            }
        }
    }

    /**
     * Targeting computer mass is 25% (tech base 0) or 20% of the base mass of weapons whose tc
     * field contains "Y", rounded up by MechCommon.ceil.
     */
    public void CalculateTarcomp() {
        double weaponmass = 0;
        double amt = 0.2;

        // Without an advanced fire control computer any targeting computer is switched off; a null
        // value leaves the flag untouched.
        if(support.fire_control_computer != null && !support.fire_control_computer.contains("Advanced")){
            support.setTarcomp(false);
        }

        if(support.isTarcomp()) {
            //mass is 25% of linked weapon mass for IS, 20% otherwise
            if (support.getTechbase_targeting() == 0) amt = 0.25;
            for (SupportWeapon item : support.getSupport_weapons()) {
                if (item.get_tc().contains("Y")) {
                    weaponmass = weaponmass + (item._weaponcnt * item.basemass);
                }
            }
            // Crits follow the rounded mass: a mass of 1.75 gives 1 slot under editorrules (floor)
            // and 2 otherwise (ceil).
            if (this.editorrules) {
                support.set_tarcomp_mass(MechCommon.ceil(weaponmass * amt, support.isFractionalaccounting()));
                support.set_tarcomp_crits((int) Math.floor(support.get_tarcomp_mass()));
            }else{
                support.set_tarcomp_mass(MechCommon.ceil(weaponmass * amt, support.isFractionalaccounting()));
                support.set_tarcomp_crits((int) Math.ceil(support.get_tarcomp_mass()));
            }
        }else{
            support.set_tarcomp_crits(0);
            support.set_tarcomp_mass(0);
        }
    }

    /**
     * Returns the location of the last weapon with that id, or "-" when none has it.
     */
    public String GetLocation(int id)
    {
        String loc = "-" ;
        for(SupportWeapon item : support.getSupport_weapons()){
            if(id == item.get_mechtech_wpn_id()) loc = item.get_weaponloc();
        }
        return loc;
    }

    /**
     * Rebuilds support_weapons from scratch: weapons whose mount still exists are kept, generated
     * rows such as fire control, targeting computer and jump jets are dropped and appended again
     * from the current settings, and slot and mass totals are stored. Remarks on dropped generated
     * rows are kept in cmt so the regenerated rows get them back.
     */
    public void CalculateWeapons() {
        int ton337 = 0 ;
        int hasecm = 0 ;
        // New list for the rebuilt weapons; the old list stays in place until setSupport_weapons
        // at the end.
        List<SupportWeapon> dupWeapons = new ArrayList<SupportWeapon>();
        // Keys are location code × 10000 + weapon id, for example id 254 at a location with code 2
        // is stored under 20254.
        HashMap<Integer, String> cmt = new HashMap<Integer, String>();
        havearmorcomps = false;
        boolean bAddToList = false ;

        int cargotons = 0 ;
        boolean ie_count = false;
        //Sum external cargo capacity; external weapons are dropped if it is too small
        if(support.externals > 0){
            for(SupportDetail.SupportCargoBay item:support.supports_cargobays){
                if(item._mechtech_wpn_id == 303 ){
                    cargotons = (int)(cargotons + item._cargocapacity);
                }
            }
            support.maxexternals = cargotons;
            if(cargotons < support.externals) ie_count = true;
        }

        // Running totals of slots and mass over the kept weapons, excluding external payloads.
        int nonweaponcrits = 0;
        double nonweaponmass = 0;
        // Mass base for fire control computers: kept, non-external weapons whose damage is not
        // "NA" and whose type does not start with "S,".
        double nonweaponmass_multicnt34 = 0;
        // Mass of energy weapons, used below to size power amplifiers.
        double ergbasemass = 0;
        // Generated rows count as non-weapons here, so a refresh never duplicates them.
        for(SupportWeapon item: support.getSupport_weapons()){
            if(!sc.IsNonWeapon(item.get_mechtech_wpn_id())){
                bAddToList = false ;
                boolean isrear = item.get_weaponloc().contains("Ext");
                // A turret weapon is kept only when a turret with the same location code exists,
                // so deleting a turret drops its weapons from this list.
                if (item.get_weaponloc().startsWith("Turret")) {
                    //See if we have a turret on the vehicle
                    for (SupportDetail.SupportTurret turret : support.turrets) {
                        if(turret.loc_code.equals(item.get_weaponloc())) {
                            bAddToList = true;
                        }
                    }
                    int intloc = 0;
                    if(!(item.get_weaponloc().equals("Turret"))) {
                        try {
                            intloc = Integer.parseInt(item.get_weaponloc().substring(6));
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    bAddToList = true;
                }
                // Sponson, pintle, chin turret and mast weapons are dropped when their mount is
                // switched off.
                if((item.get_weaponloc().equals("Lf_Spon") || item.get_weaponloc().equals("Rt_Spon")) && !support.isSponsonturret()) bAddToList = false ;
                if((item.get_weaponloc().equals("Lf_Pint") || item.get_weaponloc().equals("Rt_Pint")) && !support.isPintle_mount()) bAddToList = false ;
                if(item.get_weaponloc().equals("ChinTur") && !support.isTurret2()) bAddToList = false ;
                if(item.get_weaponloc().equals("Mast") && !support.isMast_eq())  bAddToList = false ;
                // When the external cargo bays cannot carry the current payload, every external
                // payload is dropped.
                if(isrear && ie_count) bAddToList = false ;
                if(bAddToList){
                    dupWeapons.add(item);
                    if(!isrear) {
                        // External payloads add no mass or slots here; their tonnage is counted
                        // against the external cargo capacity instead.
                        if(!item._damage.contains("NA") && !item.wpn_type.startsWith("S,")) {
                            nonweaponmass_multicnt34 = nonweaponmass_multicnt34 + (item._weaponcnt * item.basemass) ;
                        }
                    }
                    // Any ECM weapon marks the design as having ECM, so stealth armor does not get
                    // an extra suite below.
                    if(Arrays.asList(SupportCommon.ECM).contains(item.get_mechtech_wpn_id())){
                        hasecm = 1 ;
                    }

                    // Existing comment aside: 30 tons gives 3.0 t, rounded up to the half ton;
                    // under 5 tons it rounds up to the kilogram, so 3 tons gives 0.3 t.
                    if (item.get_mechtech_wpn_id() == 415) {
                        //Mass 1/10th of Support Vehicle
                        if(support.get_mass() < 5){
                            item._weaponmass = SupportCommon.RoundToKiloUp(support._mass * 0.1) ;
                        }else{
                            item._weaponmass = SupportCommon.RoundToHalfUp(support._mass * 0.1,support.smallsize,support.isFractionalaccounting());
                        }
                        item._weaponloc = "Body";
                    }
                    if (item.get_mechtech_wpn_id() == 476){
                        //Mass 1/10th of Support Vehicle
                        if(support.get_mass() < 5){
                            item._weaponmass = SupportCommon.RoundToKiloUp(support._mass * 0.1) ;
                        }else{
                            item._weaponmass = SupportCommon.ceil(support._mass * 0.1,support.isFractionalaccounting());
                        }
                        item._weaponloc = "Rear";
                    }
                    // Every weapon except the first 337 row adds its full slots and mass.
                    if (!isrear && (item.get_mechtech_wpn_id() != 337 || (item.get_mechtech_wpn_id() == 337  && ton337 > 0))) {
                        nonweaponcrits = nonweaponcrits + item.get_weaponcrits();
                        nonweaponmass = nonweaponmass + item.get_weaponmass();
                    }
                    // ton337 stays 0 until the first 337 row, so exactly that row is discounted: 2
                    // slots and 1.5 t count as 1 slot and 1.0 t.
                    if (ton337 == 0 && item.get_mechtech_wpn_id() == 337) {
                        //first item 337 counts one crit and half a ton less
                        ton337 = ton337 + item.get_weaponcnt();
                        nonweaponcrits = nonweaponcrits + (item.get_weaponcrits() -1 );
                        nonweaponmass = nonweaponmass  + (item.get_weaponmass() -.5 );
                    }
                    // Weapons of type 296 are always placed in the rear.
                    if (item.get_mechtech_wpn_id() == 296){
                        dupWeapons.get(dupWeapons.size() - 1)._weaponloc = "Rear";
                    }
                    // Counts toward power amplifiers when the weapon or its equipment id is in the
                    // energy lists and not in either exception list.
                    if((Arrays.asList(SupportCommon.ERGWPNS).contains(item.get_mechtech_wpn_id())
                            || Arrays.asList(SupportCommon.ERGWPN_EQ_IDS).contains(item.mechtech_eq_id))
                            && !Arrays.asList(SupportCommon.ERGWPNS_EXCEPTIONS).contains(item.get_mechtech_wpn_id())
                            && !Arrays.asList(SupportCommon.ERGWPNS_EXCEPTIONS_EQS).contains(item.mechtech_eq_id)){
                        ergbasemass += item.get_weaponmass();
                    }
                }
            }else{
                //keep remarks of non-weapon equipment, keyed by location and id
                if(item.getRemark() != null && item.getRemark().length() > 0) {
                    cmt.put((SupportDetail.GetLoc(item._weaponloc) * 10000) + item._mechtech_wpn_id, item.getRemark());
                }
            }
        }
        // Totals are stored before the generated rows are appended, so fire control, CASE and
        // similar rows do not count in weaponcrits and weapontons.
        dupWeapons = support.RedistWeaponsByLocation(dupWeapons);
        support.setWeaponcrits(nonweaponcrits);
        support.setWeapontons(nonweaponmass);
        /* Fire Control Computer */
        if(support.fire_control_computer != null && support.fire_control_computer.contains("Basic Fire Control")){
            support.fire_control_computer_crits = 0 ;
            // Basic fire control weighs 5% of the weapon mass base, for example 10 t gives 0.5 t;
            // the advanced system below uses 10%.
            support.fire_control_computer_mass  = SupportCommon.RoundToHalfUp(nonweaponmass_multicnt34 * 0.05,support.smallsize,support.isFractionalaccounting());
            dupWeapons.add(new SupportWeapon(-99,support.get_id(),1,"Basic Fire Control","Body",0,0, support.fire_control_computer_crits, support.fire_control_computer_mass,308,"","","N","",true,0,"0","0","0","",50,"",Double.toString(support.fire_control_computer_mass),"",""));
        }
        if(support.fire_control_computer != null && support.fire_control_computer.contains("Advanced Fire Control")){
            support.fire_control_computer_crits = 0 ;
            //Mass = 10% of weapon mass, rounded up to the nearest 1/2 ton
            support.fire_control_computer_mass  = SupportCommon.RoundToHalfUp(nonweaponmass_multicnt34 * 0.1,support.smallsize,support.isFractionalaccounting());
            dupWeapons.add(new SupportWeapon(-99,support.get_id(),1,"Advanced Fire Control","Body",0,0, support.fire_control_computer_crits, support.fire_control_computer_mass,310,"","","N","",true,0,"0","0","0","",51,"",Double.toString(support.fire_control_computer_mass),"",""));
        }
        /* Blue Shield */
        if(support.isBlueshield()){
            // Blue shield slots and mass come from the values OnBlueShieldChange set.
            dupWeapons.add(new SupportWeapon(-99,support.get_id(),1,"Blue Shield PFD","Body",0,0,support.get_blueshield_crits(), support.get_blueshield_mass(),414,"","","N","",true,0,"0","1000000","0","",259,"PD, X",Double.toString(support.get_blueshield_mass()),"",""));
        }
        /* ARMORED MOTIVE SYSTEM */
        if(support.isArmored_motive_system()){
            if(support.getTechbase_armor() == 0) {
                // The cost field is the motive system's mass times 100000, computed with the same
                // percentage as its mass.
                dupWeapons.add(new SupportWeapon(-99,support.get_id(),1,"Armored Motive System","Body",0,0,support.getArmored_motive_system_crits(), support.getArmored_motive_system_mass(),373,"","","N","",true,0,"0",Double.toString(SupportCommon.RoundToHalf(support.get_mass() * 0.15,support.smallsize,support.isFractionalaccounting())*100000),"0","",232,"",Double.toString(support.armored_motive_system_mass),"",""));
            }else{
                dupWeapons.add(new SupportWeapon(-99,support.get_id(),1,"Armored Motive System","Body",0,0,support.getArmored_motive_system_crits(), support.getArmored_motive_system_mass(),374,"","","N","",true,0,"0",Double.toString(SupportCommon.RoundToHalf(support.get_mass() * 0.1,support.smallsize,support.isFractionalaccounting())*100000),"0","",232,"",Double.toString(support.armored_motive_system_mass),"",""));
            }
        }

        /* Case Equip */
        if(support.isCase_eq()) {
            // Mixed tech designs tag CASE with the internal structure's tech base.
            String name = "CASE Equipment" ;
            if(support.get_tech().contains("Mixed")){
                if(support.getTechbase_internal() == 0){
                    name = "CASE Equipment (IS)" ;
                }else{
                    name = "CASE Equipment (C)" ;
                }
            }
            dupWeapons.add(new SupportWeapon(-99, support.get_id(), 0, name, "Body", 0, 0
                    , support.get_case_eq_crits(), support.get_case_eq_mass()
                    , 245, "", "", "N", "", true, 0
                    , "-", Double.toString(50000), "0", "", 29, "", Double.toString(support.get_case_eq_mass()), "", ""));
        }
        /* Targeting Computer */
        if(support.isTarcomp()){
            // Tech base 0 targeting computers use row type 254 and the rest 278; each regenerated
            // row gets the remark saved under its Body key.
            String adddesc = "";
            if(support.getTechbase() == 2){
                if(support.getTechbase_targeting() ==0){
                    adddesc = " (IS)" ;
                }else{
                    adddesc = " (C)" ;
                }
            }
            if(support.getTechbase_targeting() ==0) {
                dupWeapons.add(new SupportWeapon(-99, support.get_id(), 1, "Targeting Computer" + adddesc, "Body", 0, 0
                        , support.get_tarcomp_crits(), support.get_tarcomp_mass()
                        , 254, "", "", "N", "", true, 0
                        , "-", Double.toString(support.get_tarcomp_mass() * 10000), "0", "", 119, "", Double.toString(support.get_tarcomp_mass()), "", ""));
                String remark = cmt.get((SupportDetail.GetLoc("Body") * 10000) + 254);
                if (remark != null) {
                    dupWeapons.get(dupWeapons.size() - 1).remark = remark;
                }
            }else{
                dupWeapons.add(new SupportWeapon(-99, support.get_id(), 1, "Targeting Computer" + adddesc, "Body", 0, 0
                        , support.get_tarcomp_crits(), support.get_tarcomp_mass()
                        , 278, "", "", "N", "", true, 0
                        , "-", Double.toString(support.get_tarcomp_mass() * 10000), "0", "", 119, "", Double.toString(support.get_tarcomp_mass()), "", ""));
                String remark = cmt.get((SupportDetail.GetLoc("Body") * 10000) + 278);
                if (remark != null) {
                    dupWeapons.get(dupWeapons.size() - 1).remark = remark;
                }
            }
        }
        /* Power Amplifier Display */
        if(ergbasemass > 0 && support.isPoweramplifier()){
            //Power amplifiers
            support.set_poweramplifier("Power Amplifiers:");
            // Power amplifiers weigh 10% of energy weapon mass: 6 t gives 0.6 t rounded up to the
            // tenth under editorrules, or 1.0 t rounded up to the half ton otherwise; with no
            // energy weapons or no need they are cleared.
            if(editorrules){
                support.set_poweramplifiermass(SupportCommon.RoundToTenthUp(ergbasemass * 0.1,support.smallsize,support.isFractionalaccounting()));
            }else {
                support.set_poweramplifiermass(SupportCommon.RoundToHalfUp(ergbasemass * 0.1,support.smallsize,support.isFractionalaccounting()));
            }
            support.set_poweramplifiercrits(0);
            support.setPoweramplifier(true);
        }else{
            support.set_poweramplifier("N/A");
            support.set_poweramplifiercrits(0);
            support.set_poweramplifiermass(0);
            support.setPoweramplifier(false);
        }
        /* Vehicular Jump Jets */
        if(support.num_jumping > 0){
            dupWeapons.add(new SupportWeapon(-99,support.get_id(),(int)support.num_jumping,"Vehicular Jump Jets","Body",0,0, support.get_jumping_crits(), support.get_jumping_mass(),574,"","","N","",true,0,"-","0","0","",370,"","1","",""));
            String remark = cmt.get(-9426);
            if (remark != null) {
                dupWeapons.get(dupWeapons.size() - 1).remark = remark;
            }
        }
        /* Stealth armor needs an ECM suite */
        if(support.get_armor_type().contains("Stealth") && hasecm == 0){
            if(support.techbase_targeting ==0) {
                dupWeapons.add(new SupportWeapon(-99, support.get_id(), 1, "Guardian ECM Suite", "Body", 0, 0, 2, 1.5, 249, "", "", "N", "", true, 0, "-", "200000", "0", "", 38, "", "1.5", "", ""));
                // GetLocation still searches the old list here, so the remark saved for the
                // previous suite's location is found.
                String remark = cmt.get((SupportDetail.GetLoc(GetLocation(249)) * 10000) + 249);
                if (remark != null) {
                    dupWeapons.get(dupWeapons.size() - 1).remark = remark;
                }
            }else{
                dupWeapons.add(new SupportWeapon(-99, support.get_id(), 1, "ECM Suite", "Body", 0, 0, 1, 1.0, 273, "", "", "N", "", true, 0, "-", "200000", "0", "", 38, "", "1.0", "", ""));
                String remark = cmt.get((SupportDetail.GetLoc(GetLocation(273)) * 10000) + 273);
                if (remark != null) {
                    dupWeapons.get(dupWeapons.size() - 1).remark = remark;
                }
            }
        }
        // The rebuilt list replaces the old one in one step.
        support.setSupport_weapons(dupWeapons);
        removecomparmor = false;
    }
	
	/**
	 * Rebuilds support_equipments: user-added equipment stays, while cargo bay, turret, sponson,
	 * pintle and mast rows are regenerated from the current settings.
	 */
	public void CalculateEquipments() {		
		List<SupportEquipment> temp=new ArrayList<SupportEquipment>();
		for(SupportEquipment c :support.getSupport_equipments()) {
			// Generated equipment and cargo bay rows are dropped here and added again below.
			if (!sc.IsNonEquipment(c._mechtech_wpn_id) && !sc.cargobayids.contains(c._mechtech_wpn_id)) temp.add(c);
		}
		
		Double n;
		
		//recalc cargo list from cargo bays
		support.flight_deck_count=0;
		// Helipad and flight deck counts are summed again from the bays on every pass.
		support.helipad_count=0;
		for (SupportDetail.SupportCargoBay b:support.supports_cargobays) {
			if (b._mechtech_wpn_id==444) {
				n=support.helipad_count+b._cargocapacity;
				support.helipad_count=n.intValue();;
			};
			if (b._mechtech_wpn_id==443) {
				SupportCommon.SupportTemplate template=sc.getSupportTemplate(support._mass,support._config);
				// Flight decks count only on templates whose rs_template letter is C or later, and
				// only up to floor(hexes / 3) in total, so 7 hexes allow 2; a bay that does not
				// qualify is skipped entirely, including its equipment row.
				if (template.rs_template.charAt(0)<'C') continue;
				if (support.flight_deck_count+b._cargocapacity>Math.floor(template.hexes/3)) continue;
				n=support.flight_deck_count+b._cargocapacity;
				support.flight_deck_count=n.intValue();;
			}
			// SetFields prepares the bay's derived values before its row is built.
			b.SetFields();
			int count=1;
			//bays with mass determined capacity count as a single item
			if (!Arrays.asList(SupportCommon.MASS_DETERMINED_CAPACITY_BAYS).contains(Integer.valueOf(b._mechtech_wpn_id))) {
				// Bays outside MASS_DETERMINED_CAPACITY_BAYS count their capacity rounded down,
				// for example 3.5 gives 3.
				count=(int) Math.floor(b._cargocapacity);
			}
					
			temp.add(new SupportEquipment(-99, support.get_id(),b._cargo,b._cargocrits,b._cargomass,b._cargodoors,count,b._mechtech_wpn_id));
		}
		
		// Armor limits for the config and mass decide how many turrets are allowed.
		SupportCommon.SupportArmorLimits limits = SupportCommon.getSupportArmorMaxPoints(support.supportconfig, support._mass);
		//recalc turrets from turret list
		support.CalculateTurretLimits(limits);
		// Locked turrets are marked in their equipment names.
		String locked = "";
		if (support.isLockedturret()) {
			locked = " [Locked]";
		}
					
		// Turrets beyond the allowed count are dropped from the end of the list, the most recently
		// added first.
		while (support.max_turret_count < support.turrets.size()) {
			support.turrets.remove(support.turrets.size() - 1);
		}
		
		for (SupportDetail.SupportTurret t:support.turrets) {
			temp.add(new SupportEquipment(-99, support.get_id(),t.name+" ("+t.loc_code+")" + locked,0,t.turretmass,t.hex,t.armor,t.mechtech_wpn_id));
		}
					
		//sponson turrets, pintle mounts and mast mounts are treated as equipment
		if (support.isSponsonturret()) temp.add(new SupportEquipment(-99, support.get_id(),"Sponson Turret Equipment" + locked,0,support.getSponsonturret_mass(),"0",1,568));
					
		// Pintle mounts take no slots; the mast mount uses the slots and mass OnMastChange set.
		if (support.isPintle_mount()) temp.add(new SupportEquipment(-99, support.get_id(),"Pintle Mount" + locked,0,support.getPintle_mount_mass(),"0",1,325));
					
		if (support.isMast_eq()) temp.add(new SupportEquipment(-99, support.get_id(),"VTOL Mast Mount",support.get_mast_eq_crits(),support.get_mast_eq_mass(),"0",1,577));
		
		// The rebuilt list replaces the old one in one step.
		support.setSupport_equipments(temp);
		
	}
	
	//Refresh view
	public void RefreshViews() {
		// Recalculates the whole design in a fixed order and syncs the fragments. Internal
		// structure runs before armor because CalculateArmor copies the front structure into the
		// turret slots; the targeting computer runs before weapons because CalculateWeapons adds
		// its row; turrets run before equipment because CalculateEquipments copies the turret
		// masses. Each step's duration is recorded for OpenBenchmark.
		Long tsstart = System.currentTimeMillis();
		
		ts_changespinners=0l;
		ts_battletechwriteback=0l;
		ts_changemovement=0l;
		ts_setcontrolvisibility=0l;
		ts_calculateinternalstats=0l;
		ts_calculateenginestats=0l;
		ts_calculatemovement=0l;
		ts_calculateheatsinks=0l;
		ts_calculatearmor=0l;
		ts_calculatestructure=0l;
		ts_calculatetarcomp=0l;
		ts_calculateweapons=0l;
		ts_calculatefactors1=0l;
		ts_calculatefactors2=0l;
		ts_calculateusedtons=0l;
		ts_criticalrefreshdetail=0l;
		ts_criticalcheckdroptargets=0l;
		ts_battletechchangearmormass=0l;
		ts_battletechrefreshdetail=0l;
		ts_printsummaries=0l;
		ts_recalcbv=0l;
		ts_all=0l;
		ts_ascard=0l;
		
		Long ts = System.currentTimeMillis();
		// Derived values are updated first so the calculations below start from the current
		// inputs.
		support.CalculateFactors();
		ts_calculatefactors1 = System.currentTimeMillis() - ts;

        ts = System.currentTimeMillis();
		// Only when no update is already in progress: the guard is cleared while the detail page
		// refreshes its spinners, writes back and updates movement, so listeners fired meanwhile
		// do not start another refresh.
		if (loadcomplete) {
			loadcomplete = false;
			if (battletechfragment!= null) {
				ts= System.currentTimeMillis(); 
				battletechfragment.ChangeSpinners();
				ts_changespinners=System.currentTimeMillis()-ts;
				ts= System.currentTimeMillis();
				battletechfragment.WriteBack();
				ts_battletechwriteback=System.currentTimeMillis()-ts;
				ts= System.currentTimeMillis();
				battletechfragment.ChangeMovement();
				ts_changemovement=System.currentTimeMillis()-ts;
				ts= System.currentTimeMillis();
			}
			loadcomplete = true;
		}
		
		// Runs on every pass, so the detail fragment must exist before any refresh.
		battletechfragment.SetControlVisibility();
		ts_setcontrolvisibility=System.currentTimeMillis()-ts;


        //now those calculations which need internals etc.
        ts= System.currentTimeMillis();
        CalculateInternalStats();
        ts_calculateinternalstats=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateEngineStats();
        ts_calculateenginestats=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateMovement();
        ts_calculatemovement=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateHeatSinks();
        ts_calculateheatsinks=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateStructure();
        ts_calculatestructure=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateArmor();
        ts_calculatearmor=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateTarcomp();
        ts_calculatetarcomp=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        CalculateWeapons();
        CalculateTurrets();
        // Crew requirements are computed after equipment, whose rows they depend on.
        CalculateEquipments();
        CalculateCrew();
        ts_calculateweapons=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        // A second factor pass takes in everything the steps above changed.
        support.CalculateFactors();
        ts_calculatefactors2=System.currentTimeMillis()-ts;
        ts= System.currentTimeMillis();
        // Free tons and slots are final only after this step.
        support.CalculateUsedTons();
        ts_calculateusedtons=System.currentTimeMillis()-ts;

        ts= System.currentTimeMillis();
		// Pushes results to the fragments with the guard off: armor mass controls, BV and cost if
		// on the fly, the detail view, both summaries and the AS card.
		if (loadcomplete) {
			loadcomplete = false;
			if (battletechfragment != null) {
				battletechfragment.ChangeArmorMass();
				ts_battletechchangearmormass=System.currentTimeMillis()-ts;
				ts= System.currentTimeMillis();
                ReCalcBV(false);
				ts_recalcbv=System.currentTimeMillis()-ts;
				battletechfragment.RefreshDetail(true, true);
				ts_battletechrefreshdetail=System.currentTimeMillis()-ts;
				ts= System.currentTimeMillis();
			}
			detailfragment.PrintSummaries();

			battletechfragment.PrintSummaries();
			ts_printsummaries=System.currentTimeMillis()-ts;

			loadcomplete = true;

			if (detailfragment!= null) {
				ts= System.currentTimeMillis();
				detailfragment.RefreshASCard();
				ts_ascard=System.currentTimeMillis()-ts;
			}
		}
        
		// Total refresh time in milliseconds, shown last by OpenBenchmark.
		ts_all=System.currentTimeMillis()-tsstart;
	}
	

	
	//regenerate BV and Cost
	public void ReCalcBV(boolean force) {
		// Runs when on-the-fly calculation is on or force is set; BV2 is also copied to the hm and
		// mf variants, BV1 sets its C3 value, and cost is computed last with its own text.
		if (recalcbvonthefly || force) {

            // calculate BV and cost
            bvcalctxt = "";
			
			// Both BV results and the cost are computed from the design as it stands, so callers
			// must refresh first.
			MechCommon.BVResult bvresult = sc.calcBV2(db, support);
			support.set_bv2(bvresult.bv);
			
			support.set_bv2_hm(bvresult.bv);
			support.set_bv2_mf(bvresult.bv);
			
			bvcalctxt += bvresult.txt + "<hr/>";

			// The BV explanation joins the BV2 and BV1 texts with a rule between them.
			bvresult = sc.calcBV1(db, support);
			
			support.set_bv(bvresult.bv);
			support.set_bv1_w_c3(bvresult.bv_c3);
			
			support.set_bv1_hm(bvresult.bv);
			support.set_bv1_mf(bvresult.bv);
			
			bvcalctxt += bvresult.txt;

            costcalctxt = "";

			// Cost text is rebuilt from scratch on every call.
			MechCommon.CostResult costresult = sc
					.CalculateCost(support, this);
			
			support.set_cost(costresult.cost);
			
			costcalctxt += costresult.txt;
		}
	}
	
	/**
	 * True until both editor fragments exist and have created their root views; every change
	 * handler returns at once while it holds.
	 */
	public boolean isEventBlocked(){
		if (detailfragment==null || battletechfragment==null || detailfragment.myrootview==null || battletechfragment.myrootview==null) //fragments still not loaded...
			return true;
		return false;
		
	}
	
	/**
	 * Type 1 switches CASE on. While no update is running, all weapons are deleted, spinners
	 * refreshed and the armor type checked, since the new tech base may not allow the old choices.
	 */
	public void OnTechChange (int techchangetype) {
		if (isEventBlocked()) return; //fragments still not loaded...
		SaveData();
		if (techchangetype == 1)
		//era tech change
			support.setCase_eq(true);

		if (loadcomplete) {
			DeleteAllWeapons();
			battletechfragment.ChangeSpinners();
			OnArmorTypeChange(support.get_armor_type());
			RefreshViews();
		}

	}
	
	
	/**
	 * Changes a chassis (0), power plant (1) or armor (2) tech rating. Rating letters compare as
	 * characters, so "B" is below "C"; a rating below the config's minimum reverts to the old
	 * value, and the equipment rating is raised to the highest of the three.
	 */
	public void OnTechRatingChange(String e_techrating,int techtypelevel) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		// The equipment rating is the default old value for levels other than 0 to 2.
		char newratingerch= e_techrating.charAt(0);
		char oldratingerch=support.equipment_rating.tech_level.charAt(0);
		String oldrating=support.equipment_rating.tech_level;

		switch (techtypelevel) {
			case 0: { //chassis
						oldratingerch=support.rating_internal.charAt(0);
						oldrating=support.rating_internal;
						break;
					}
			case 1: { //powerplant
						oldratingerch =support.rating_engine.charAt(0);
						oldrating=support.rating_engine;
						break;
					}
			case 2: { //armor
						oldratingerch =support.rating_armor.charAt(0);
						oldrating=support.rating_armor;
						break;
					}
		}
		
		// SaveData writes the new rating into the design, so the old value has to be read before
		// it.
		SaveData();
		

		// check limits
		if (newratingerch < support.supportconfig.mintechrating.charAt(0)) {
			// For example with minimum "C", choosing "B" restores the previous rating.
			switch (techtypelevel) {
				case 0: support.rating_internal =oldrating; break; //chassis
				case 1: support.rating_engine=oldrating; break; //powerplant
				case 2: support.rating_armor=oldrating; break; //armor
			}
			  
			newratingerch = oldratingerch;
		}
		
			//limit chassis modifications to new tech rating
		if (techtypelevel == 0 && newratingerch < oldratingerch) {	//chassis
			// Lowering the chassis rating drops every chassis modification whose minimum rating is
			// above the new one.
			List<SupportCommon.ChassisMods> temp = new ArrayList<SupportCommon.ChassisMods>();
			for (SupportCommon.ChassisMods cm : support.chassismods) {
				if (cm.mintechrating.charAt(0) <= newratingerch) {
					temp.add(cm);
				}
			}

			support.chassismods = temp;
			support._chassis_modifications = sc
					.getChassisModificationString(support.chassismods);
		}

		// The equipment rating follows the highest component rating, for example B, D and C give
		// D.
		if (support.equipment_rating.tech_level.charAt(0) < support.rating_internal
				.charAt(0))
			support.equipment_rating.tech_level = support.rating_internal;
		if (support.equipment_rating.tech_level.charAt(0) < support.rating_engine
				.charAt(0))
			support.equipment_rating.tech_level = support.rating_engine;
		if (support.equipment_rating.tech_level.charAt(0) < support.rating_armor
				.charAt(0))
			support.equipment_rating.tech_level = support.rating_armor;

		//armor recalc for rating change
		if (techtypelevel == 2) {
			// An armor rating change changes the weight per point, so armor is recalculated.
			OnArmorPointsChange("");
		}
		
		if (loadcomplete) {
				detailfragment.RefreshRating();
				battletechfragment.ChangeSpinners();
				RefreshViews();
		}
		
	};
	
	/**
	 * Old config, config object and mass are read before SaveData writes the new values. A changed
	 * config or a smaller maximum tonnage clears modifications, turrets, weapons, equipment and
	 * cargo bays; a changed mass then goes through OnMassChange as well.
	 */
	public void OnConfigChange(String config,int armortypeid) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		String oldconfig = support.get_config();
		SupportCommon.SupportConfig oldconfobj = support.getSupportconfig();
		double oldtonsmax=support.getSupportconfig().tonsmax;
		double oldmass=support.get_mass();

		// After SaveData the design holds the new config chosen in the fragments.
		SaveData();
		
		detailfragment.ConfigChange();
		battletechfragment.ChangeConfig(oldconfig);
		// Every mounted item may be invalid on another config, so all are removed.
		if (!oldconfig.equals(support.get_config())) {
            support.chassismods.clear();
			support._chassis_modifications="";
			support.turrets.clear();
			support.support_weapons.clear();
			support.support_equipments.clear();
            support.supports_cargobays.clear();
        } else {

			//if the old max tonnage is bigger than the new one then clear everything too
			if (oldconfobj.tonsmax > support.supportconfig.tonsmax) {
				// Same config but a lower maximum tonnage also clears everything.
				support.chassismods.clear();
				support._chassis_modifications="";
				support.turrets.clear();
				support.support_weapons.clear();
				support.support_equipments.clear();
				support.supports_cargobays.clear();
			}

		}
		
		//check if has too much armor for new config

		//for standard accounting there is only available armor points
		if (support._armor_points>support._maxarmor && (support.isFractionalaccounting() || support.isSmallsize() )) {
			// Under fractional accounting or small size, armor above the new maximum is
			// recalculated and distributed again.
			CalculateArmor();//update maxarmor points
			//reset available points
			support.armor_points_available=support._maxarmor;
			//auto distribute
			AutoDistributeArmor();
		}

		// Re-applies the armor type, which recalculates armor weight for the new config.
		OnArmorTypeChange(support.get_armor_type());
		RefreshViews();
		
		//if mass changed then OnMassChange
		if (support.get_mass()!=oldmass) {
			// Mass-dependent limits, such as cargo capacity, are checked when the mass changed
			// with the config.
			OnMassChange();
		}
		
	};
	
	/*
	 * On change the era checkbox
	 */
	public void OnEraChange(String era) {
		// Era changes only need the stored values and a refresh.
		if (isEventBlocked()) return; //fragments still not loaded...
		SaveData();
		RefreshViews();
	};
	
	/**
	 * Lowering the rules level removes all weapons and turrets, unless a control update is in
	 * progress; the detail controls and visibility are then updated for the new level.
	 */
	public void OnRulesChange(int ruleslevel) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		if (ruleslevel < support.getRuleslevel()) {

			if (loadcomplete) {
				DeleteAllWeapons();
				support.turrets.clear();
			}
		}
		
		support.setRuleslevel(ruleslevel);
		battletechfragment.ChangeConfig(support.get_config()); 
		battletechfragment.SetControlVisibility();
		
		SaveData();
		detailfragment.ConfigChange();
		RefreshViews();
		
	};

	/**
	 * Converts the armor tonnage when accounting changes: standard accounting rounds the current
	 * tonnage up to the half ton, otherwise tonnage is rebuilt as points × weight per point,
	 * rounded with the new accounting. All weapons are removed afterwards.
	 */
	public void OnFractionalAccountingChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		// Read before SaveData so the tonnage from before the switch is converted.
		double newarmortonnage=support.get_armor_tonnage();
		
		SaveData();

		if (!support.isFractionalaccounting() && !support.isSmallsize()) {
			newarmortonnage = SupportCommon.RoundToHalfUp(newarmortonnage, support.smallsize, false);
			support.set_armor_tonnage(newarmortonnage);
		} else
			try {
				SupportCommon.SupportArmorTypes at = sc
						.getArmorType(support.get_armor_type());
				newarmortonnage = 0.0;
				String sartxt = at.getSupportArmorWeight(support.rating_armor);
				if (!sartxt.equals("NA")) {
					try {
						newarmortonnage = 0.001 * Double.parseDouble(sartxt.replace("*", ""));
					} catch (Exception e) {
					}
				}
				// For example 30 points at 0.04 t per point give 1.2 t before rounding.
				newarmortonnage *= (support.get_armor_points() * 1.0);

				newarmortonnage = SupportCommon.RoundToHalfUp(newarmortonnage, support.smallsize, support.isFractionalaccounting());

				support.set_armor_tonnage(newarmortonnage);

			} catch (Exception e) {
			}

		// Weapon masses depend on the accounting, so the list is cleared rather than converted.
		DeleteAllWeapons();
		detailfragment.ConfigChange(); // adjust rest of GUI for config
											// (fractional accounting)

		battletechfragment.OnFractionalAccountingChange(); // and for
																// battletech GUI

		RefreshViews();
		
		
	}
	
	/**
	 * call method when mass was changed
	 */
	public void OnMassChange() {
		// Handles a new vehicle mass: shrinking large naval units lose their turrets, and bays of
		// id 303 whose total capacity exceeds floor(mass / 10) are removed.
		if (isEventBlocked()) return; //fragments still not loaded...
		
		double oldmass;
		
		// The mass before SaveData tells whether the vehicle shrank.
		oldmass=support._mass;
		
		SaveData();
		
		//on large naval units clear turrets when mass decreases
		if (support.supportconfig.name.contains("Naval") && support.supportconfig.sizeclass.contains("Large") && oldmass>support._mass) {
			// Large naval turret limits depend on mass, so shrinking clears them.
			support.turrets.clear();
		}

		//cargo capacity is max 10% of tonnage
		int cargosum = 0;
		// For example 45 tons allow 4; a total of 5 removes every id 303 bay and its equipment
		// row.
		for (SupportDetail.SupportCargoBay b : support.supports_cargobays) {
			if (b._mechtech_wpn_id == 303) {
				cargosum = (int) (cargosum + b._cargocapacity);
			}
		}
		
		if (cargosum > Math.floor(support._mass / 10.0)) {
			List<SupportEquipment> temp = new ArrayList<SupportEquipment>();
			for (SupportEquipment c : support.getSupport_equipments()) {
				if (c.get_mechtech_wpn_id() != 303)
					temp.add(c);
			}
			support.setSupport_equipments(temp);
			// The iterator's remove is used so the list can shrink during the loop.
			for (Iterator<SupportDetail.SupportCargoBay> cbiter = support.supports_cargobays.iterator(); cbiter.hasNext(); ) {
				if (cbiter.next()._mechtech_wpn_id == 303)
					cbiter.remove();
			}
		}


		RefreshViews();
		detailfragment.ConfigChange();
		
	}

	/**
	 * The handlers below share one pattern: return while the fragments are not loaded, copy
	 * fragment values in with SaveData, then recalculate with RefreshViews, adding only the extra
	 * fragment updates each change needs.
	 */
	public void OnWalkingChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
		detailfragment.JumpingChange();
	}
	
	/**
	 * The new fuel mass reaches the design through SaveData; the argument is not read.
	 */
	public void OnFuelmassChange(double newfuelmass) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
	}

	public void OnMovementComponentChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		battletechfragment.ChangeMovement();
		RefreshViews();
	}

	/**
	 * Movement and fuel controls are refreshed after the recalculation, because both depend on the
	 * engine results.
	 */
	public void OnEngineChange(String old_type) {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
		battletechfragment.ChangeMovement();
		battletechfragment.ChangeFuel();
	}
	
	/**
	 * Chassis modification change, Check the armor type
	 */
	public void OnChassisModChange() {
		// After a modification change, the current armor type is replaced when its weight entry is
		// starred and no "Armored" modification is present.
		if (isEventBlocked()) return; //fragments still not loaded...
		
		// Chassis modification and spinner controls are updated before SaveData reads them back.
		battletechfragment.RefreshChassisMods();
		battletechfragment.ChangeSpinners();
		SaveData();
		
		//check if current armor is possible
		SupportCommon.SupportArmorTypes at= sc.getArmorType(support.get_armor_type());
		// A starred weight marks armor that needs the "Armored" chassis modification.
		if (at!=null) if (at.getSupportArmorWeight(support.rating_armor).contains("*") && !support._chassis_modifications.contains("Armored")) {
			support._armor_type=sc.getBestPossibleArmor(support.techbase_armor,support.ruleslevel,support.rating_armor, support.chassismods.contains("Armored"));
		}
		
		RefreshViews();
	}

	public void OnEngineComponentChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
	}

	/**
	 * Crew list changes need only the stored values and a refresh.
	 */
	public void OnCrewChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
	}
	
	public void OnCargoBayChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
	}
	
	public void OnComponentChange() {
		if (isEventBlocked()) return; //fragments still not loaded...

		SaveData();
		RefreshViews();
	}
	
	public void OnHeatSinkTypeChange(String newhstext) {
		if (isEventBlocked())
			return; // fragments still not loaded...

		SaveData();
		RefreshViews();
	}
	
	public void OnCockpitTypeChanged(String e_cocpitname) {
		if (isEventBlocked()) return; //fragments still not loaded...
		SaveData();
		RefreshViews();
	}
	
	/**
	 * Event handler for crew change
	 * @param e_crew
	 */
	public void OnCrewChange(String e_crew) {
		// Crew above the standard crew costs 1 slot and 0.5 t each, for example 6 against a
		// standard of 4 gives 2 slots and 1.0 t; a count at or below standard leaves both values
		// unchanged, and a non-numeric crew zeroes them.
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		
		int extracrew;
		try {
			//check extra crew and calc crits and tons
			extracrew=Integer.parseInt(support.get_crew());
			if (extracrew>support.getStandard_crew()) {
				support.set_crewcrits(extracrew-support.getStandard_crew());
				support.set_crewmass((extracrew-support.getStandard_crew())*0.5);
			}
		} catch (Exception e) {
				
			support.set_crewcrits(0);
			support.set_crewmass(0);
		}
			
		RefreshViews();
	};
	
	public void OnEnviroSealingChange() {
		if (isEventBlocked()) return; //fragments still not loaded...
		
		SaveData();
		RefreshViews();
	}

	//event handler for selecting an armor type
	public void OnArmorTypeChange(String e_armorname) {
		// Stealth armor adds 10 to the power amplifier energy heat, and leaving it subtracts 10;
		// the comparison is against the type stored before this change.
		if (isEventBlocked()) return; //fragments still not loaded...
		
		if (!e_armorname.equals(support.get_armor_type())) {
			if (e_armorname.contains("Stealth")) support.poweramp_ergwpnheat+=10;
			else	
			if (support.get_armor_type().contains("Stealth")) support.poweramp_ergwpnheat-=10;
		}

		// Fractional accounting and small vehicles work from points, standard accounting from
		// tonnage.
		if (support.isFractionalaccounting() || support.isSmallsize()) {
			OnArmorPointsChange("afront"); // artificially call to calculate
											// armor weight and criticals
		} else {
			OnArmorMassChange(0);
		}
	}

    /**
     * Spreads the available points: a VTOL reserves 2 for the rotor, turrets share 20%, and the
     * rest goes 35% front, 25% per side and 15% rear, or with arm locations 30/15/15/15/15/10. For
     * example 100 points with one turret give turret 20, sides 20 each, front 28 and rear 12.
     */
    public void AutoDistributeArmor() {
        int a_front = 0, a_left = 0, a_right = 0, a_rear = 0, a_larm = 0, a_rarm = 0, a_rotor = 0, a_remaining = 0, a_curr = 0, a_turret = 0;
        // Points above the maximum are not distributed.
        int availablepoints = this.support.getArmor_points_available();

        if (availablepoints > this.support.get_maxarmor())
            availablepoints = this.support.get_maxarmor();


        // For a VTOL with 50 points: rotor 2, sides 12 each, front 16 and rear 7, which leaves 1
        // for the front below.
        if (this.support.get_config().contains("VTOL")) {
            a_rotor = 2;

            if (availablepoints <= 2) a_rotor = availablepoints;

            a_left = (int) Math.floor(0.25 * (availablepoints - a_rotor));
            a_right = (int) Math.floor(0.25 * (availablepoints - a_rotor));
            a_front = (int) Math.floor(0.35 * (availablepoints - a_rotor));
            a_rear = (int) Math.floor(0.15 * (availablepoints - a_rotor));
            a_larm = 0;
            a_rarm = 0;
        } else {
            if (this.support.turrets.size() > 0) {
                // Turrets share 20% of the available points
                a_curr = (int) Math.floor(availablepoints * 0.2 / (double) this.support.turrets.size());
                // Turret shares are subtracted one by one, so the body locations split what
                // remains.
                for (int i=0; i<this.support.turrets.size(); i++) {
                    this.support.turrets.get(i).armor = a_curr;
                    availablepoints -= a_curr;
                    a_turret += a_curr;
                }
            }

            // A non-empty fifth armor location means the vehicle has arm locations, which get the
            // six-way split.
            if (this.support.armor_locations[4].length() > 0) {
                a_front = (int) Math.floor(0.30 * availablepoints);
                a_rear = (int) Math.floor(0.10 * availablepoints);
                a_left = (int) Math.floor(0.15 * availablepoints);
                a_right = (int) Math.floor(0.15 * availablepoints);
                a_larm = (int) Math.floor(0.15 * availablepoints);
                a_rarm = (int) Math.floor(0.15 * availablepoints);
            } else {
                a_left = (int) Math.floor(0.25 * availablepoints);
                a_right = (int) Math.floor(0.25 * availablepoints);
                a_front = (int) Math.floor(0.35 * availablepoints);
                a_rear = (int) Math.floor(0.15 * availablepoints);
                a_larm = 0;
                a_rarm = 0;
            }
        }
        // Rounding down leaves spare points, which all go to the front.
        a_remaining = this.support.getArmor_points_available() - a_left - a_right - a_front - a_rear - a_rotor - a_larm - a_rarm - a_turret;

        if (a_remaining > 0)
            a_front += a_remaining;

        this.support.set_aleft(a_left);
        this.support.set_aright(a_right);
        this.support.set_afront(a_front);
        this.support.set_arear(a_rear);
        this.support.set_arotor(a_rotor);
        this.support.set_arleft(a_larm);
        this.support.set_arright(a_rarm);

        // Total placed points, turrets included.
        a_curr = this.support.get_afront() + this.support.get_aleft() + this.support.get_aright() + this.support.get_arear() + this.support.get_arotor() + this.support.get_arleft() + this.support.get_arright();

        for (SupportDetail.SupportTurret curr : this.support.turrets) {
            a_curr += curr.armor;
        }

        // When at least half a ton's worth of points is spare (12.5 points at 0.04 t per point),
        // tonnage is rounded up from the placed points and available and remaining are recomputed
        // from it; for example 80 points give 3.2 t, rounded to 3.5 t, so 87 available and 7
        // remaining.
        if (a_remaining >= 0.5 / this.support.get_armor_multi()) {
            double a_tonnage = SupportCommon.RoundToHalfUp(a_curr * this.support.get_armor_multi(), this.support.smallsize, this.support.isFractionalaccounting());
            availablepoints = (int) Math.floor(a_tonnage / this.support.get_armor_multi());
            this.support.set_armor_tonnage(a_tonnage);
            this.support.setArmor_points_available(availablepoints);
            a_remaining = this.support.getArmor_points_available() - a_curr;
        }
        this.support.setArmor_points_remaining(a_remaining);
        this.support.set_armor_points(a_curr);
    }

    /**
     * The typed tonnage reaches the design through SaveData; the argument is not read.
     * CalculateArmor turns the tonnage into available points and AutoDistributeArmor spreads them.
     */
    public void OnArmorMassChange(double mass) {
        if (isEventBlocked()) return;

        SaveData();

        if (!this.support.isSmallsize()) {
            this.support.isFractionalaccounting();
        }

        CalculateArmor();
        AutoDistributeArmor();

        RefreshViews();
    }

    /**
     * Snapshots every location and a clone of each turret, lets SaveData read the new values and
     * restores the snapshot when the total exceeds the maximum. Tonnage is then rounded from the
     * points, for example 73 points at 0.04 t give 2.92 t, rounded to 3.0 t, which gives 75
     * available and 2 remaining.
     */
    public void OnArmorPointsChange(String v) {
        if (isEventBlocked()) return;

        int global_res;

        int old_afront = this.support._afront;
        int old_aleft = this.support._aleft;
        int old_aright = this.support._aright;
        int old_arleft = this.support._arleft;
        int old_arright = this.support._arright;
        int old_arear = this.support._arear;
        int old_arotor = this.support._arotor;
        int old_aturret = this.support._aturret;
        int old_aturret2 = this.support._aturret2;


        // Turret armor lives in the turret objects, so clones are needed to restore them.
        List<SupportDetail.SupportTurret> old_turrets = new ArrayList<SupportDetail.SupportTurret>();

        try {
            for (SupportDetail.SupportTurret curr : this.support.turrets) {
                old_turrets.add((SupportDetail.SupportTurret)curr.clone());
            }
        } catch (Exception ex) {

        }

        SaveData();

        CalculateArmor();

        global_res = this.support.getDistributedArmorPoints();

        // Restore the previous distribution when the new one exceeds the maximum
        if (global_res > this.support.get_maxarmor()) {
            // Every location and the turret list go back to the values before the edit.
            this.support.set_afront(old_afront);
            this.support.set_aleft(old_aleft);
            this.support.set_aright(old_aright);
            this.support.set_arleft(old_arleft);
            this.support.set_arright(old_arright);
            this.support.set_arear(old_arear);
            this.support.set_aturret(old_aturret);
            this.support.set_aturret2(old_aturret2);
            this.support.set_arotor(old_arotor);
            this.support.turrets.clear();
            this.support.turrets.addAll(old_turrets);

            global_res = this.support.getDistributedArmorPoints();
        }

        double res_tonnage = global_res * this.support.get_armor_multi();

        res_tonnage = SupportCommon.RoundToHalfUp(res_tonnage, this.support.smallsize, this.support.isFractionalaccounting());
        int res_points = (int) Math.floor(res_tonnage / this.support.get_armor_multi());

        if (res_points > this.support.get_maxarmor())
            res_points = this.support.get_maxarmor();

        this.support.set_armor_tonnage(res_tonnage);
        this.support.setArmor_points_available(res_points);
        int res_remaining = this.support.getArmor_points_available() - global_res;
        this.support.setArmor_points_remaining(res_remaining);
        this.support.set_armor_points(global_res);

        RefreshViews();
    }

    /**
     * The null signature system cannot coexist with C3 weapons, a targeting computer, a void
     * signature system or armor type 2; any conflict turns it off with a warning. It takes 7 slots
     * and no mass, and configs whose name contains "Land" cannot mount it at all.
     */
    public void OnNullSigChange() {
        if (isEventBlocked()) return;

        SaveData();

        boolean result = true;

        for (SupportWeapon curr : this.support.getSupport_weapons()) {
            if (Arrays.asList(SupportCommon.C3).contains(curr.get_mechtech_wpn_id())) result = false;
        }
        if (this.support.isTarcomp()) result = false;
        if (this.support.isVoidsignaturedevice()) result = false;
        if (this.sc.getArmortype(this.support.get_armor_type()) == 2) result =false;

        if (!result && this.support.isNullsignaturedevice())
            MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems or Stealth Armor.", "Warning", this);

        if (this.support.get_config().contains("Land")) {
            MFCommon.ShowDialog("Null Signature System cannot be mounted on LAMs.", "Warning", this);
            this.support.setNullsignaturedevice(false);
            this.support.set_nullsignaturedevice_crits(0);
            this.support.set_nullsignaturedevice_mass(0);
        } else {
            if (result && this.support.isNullsignaturedevice()) {
                this.support.setNullsignaturedevice(true);
                this.support.set_nullsignaturedevice_crits(7);
                this.support.set_nullsignaturedevice_mass(0);
            } else {
                this.support.setNullsignaturedevice(false);
                this.support.set_nullsignaturedevice_crits(0);
                this.support.set_nullsignaturedevice_mass(0);
            }
        }

        removecomparmor = true;

        RefreshViews();
    }

    /**
     * The LPS conflicts with a void signature system and armor type 2, and uses 6 slots with no
     * mass when allowed.
     */
    public void OnLPSChange() {
        if (isEventBlocked()) return;

        SaveData();

        boolean result = true;
        if (this.support.isVoidsignaturedevice()) result = false;
        if (this.sc.getArmortype(this.support.get_armor_type()) == 2) result = false;

        if (!result && this.support.isLPS())
            MFCommon.ShowDialog("Chameloen LPS cannot be mounted withVoid Signature System or Stealth Armor.", "Warning", this);

        if (this.support.get_config().contains("Land")) {
            MFCommon.ShowDialog("Chameleon LPS cannot be mounted on LAMs.", "Warning", this);
            this.support.setLPS(false);
            this.support.set_LPS_crits(0);
            this.support.set_LPS_mass(0);
        } else {
            if (result && this.support.isLPS()) {
                this.support.setLPS(true);
                this.support.set_LPS_crits(6);
                this.support.set_LPS_mass(0);
            }else {
                this.support.setLPS(false);
                this.support.set_LPS_crits(0);
                this.support.set_LPS_mass(0);
            }
        }

        removecomparmor = true;

        RefreshViews();
    }

    /**
     * The void signature system conflicts with C3 weapons, a targeting computer, LPS, a null
     * signature system and armor type 2; it uses 7 slots with no mass when allowed.
     */
    public void OnVoidSigChange() {
        if (isEventBlocked()) return;

        SaveData();

        boolean result = true;

        for (SupportWeapon curr : this.support.getSupport_weapons()) {
            if (Arrays.asList(SupportCommon.C3).contains(curr.get_mechtech_wpn_id()))
                result = false;
        }

        if (this.support.isTarcomp()) result = false;
        if (this.support.isLPS()) result = false;
        if (this.support.isNullsignaturedevice()) result = false;
        if (this.sc.getArmortype(this.support.get_armor_type()) == 2) result = false;

        if (!result&& this.support.isVoidsignaturedevice())
            MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems,Chameleon LPS or Stealth Armor.", "Warning", this);

        if (this.support.get_config().contains("Land")) {
            MFCommon.ShowDialog("Void Signature System cannot be mounted on LAMs.", "Warning", this);

            this.support.setVoidsignaturedevice(false);
            this.support.set_voidsignaturedevice_crits(0);
            this.support.set_voidsignaturedevice_mass(0);
        } else {
            if (result && this.support.isVoidsignaturedevice()) {
                this.support.setVoidsignaturedevice(true);
                this.support.set_voidsignaturedevice_crits(7);
                this.support.set_voidsignaturedevice_mass(0);
            } else {
                this.support.setVoidsignaturedevice(false);
                this.support.set_voidsignaturedevice_crits(0);
                this.support.set_voidsignaturedevice_mass(0);
            }
        }

        removecomparmor = true;

        RefreshViews();
    }

    /**
     * A targeting computer needs an advanced fire control computer and no signature system;
     * otherwise it is switched off, with a warning where the user had just enabled it.
     */
    public void OnTarcompChange() {
        if (isEventBlocked()) return;

        SaveData();

        boolean result = true;
        if (this.support.isVoidsignaturedevice()) result = false;
        if (this.support.isNullsignaturedevice()) result = false;

        if (!result&& this.support.isTarcomp())
            MFCommon.ShowDialog("Targeting Computer is not enabled for units with Void Signature System or Null Signature System", "Warning", this);

        if (!this.support.getFire_control_computer().contains("Advanced") && this.support.isTarcomp()) {
            MFCommon.ShowDialog("Targeting Computer cannon be mounted in Industrisupports without Advanced Fire Control", "Warning", this);
            this.support.setTarcomp(false);
        } else {
            if (result && this.support.isTarcomp()) {
                this.support.setTarcomp(true);
            } else {
                this.support.setTarcomp(false);
            }
        }

        RefreshViews();
    }

    /**
     * The blue shield takes 7 slots and 3 t, and is switched off on configs whose name contains
     * "Land".
     */
    public void OnBlueShieldChange() {
        if (isEventBlocked()) return;

        SaveData();

        if (this.support.get_config().contains("Land")) {
            this.support.setBlueshield(false);
            MFCommon.ShowDialog("Blue Shield System cannot be mounted on LAMs.", "Warning", this);
        }

        // The blue shield row in CalculateWeapons uses the slots and mass set here.
        if (this.support.isBlueshield()) {
            this.support.set_blueshield_crits(7);
            this.support.set_blueshield_mass(3);
        } else {
            this.support.set_blueshield_crits(0);
            this.support.set_blueshield_mass(0);
        }

        RefreshViews();
    }


    public void OnSponsonTurretChange() {
        if (isEventBlocked()) return;

        SaveData();

        RefreshViews();
    }

    public void OnPintleMountChange() {
        if (isEventBlocked()) return;

        SaveData();

        RefreshViews();
    }

    /**
     * The mast mount takes no slots and 0.5 t; the values are set whether the mast was switched on
     * or off.
     */
    public void OnMastChange() {
        if (isEventBlocked()) return;

        SaveData();

        this.support.set_mast_eq_crits(0);
        this.support.set_mast_eq_mass(0.5);

        RefreshViews();
    }

    public void OnCaseChange() {
        if (isEventBlocked()) return;

        SaveData();

        RefreshViews();
    }

    public void OnOmniChange() {
        if (isEventBlocked()) return;

        SaveData();

        RefreshViews();
    }

    public void OnTurretLock() {
        if (isEventBlocked()) return;

        SaveData();

        RefreshViews();
    }

    /**
     * Handles a missile fire control change: old types are read before SaveData so the mounted
     * launchers can be converted from them to the new types.
     */
    public void OnFCSChange(String eq) {
        if (isEventBlocked()) return;

        String old_lrmfcstype = this.support.getLrmfcstype();
        String old_mmlfcstype = this.support.getMmlfcstype();
        String old_srmfcstype = this.support.getSrmfcstype();
        String old_mrmfcstype = this.support.getMrmfcstype();

        SaveData();

        // Without editorrules, LRM, SRM and MML fire control stay the same: changing one copies it
        // to the other two, while MRM is set on its own.
        if (!editorrules) {
            switch (eq) {
                case "LRM": this.support.setSrmfcstype(this.support.getLrmfcstype());this.support.setMmlfcstype(this.support.getLrmfcstype());break;
                case "SRM": this.support.setLrmfcstype(this.support.getSrmfcstype());this.support.setMmlfcstype(this.support.getSrmfcstype());break;
                case "MML": this.support.setSrmfcstype(this.support.getMmlfcstype());this.support.setLrmfcstype(this.support.getMmlfcstype());break;
            }
        }

        // Without an advanced fire control computer, every missile fire control type reverts to
        // "None" and the targeting computer goes off.
        if (!this.support.getFire_control_computer().contains("Advanced") && (!this.support.getLrmfcstype().contains("None") || !this.support.getMrmfcstype().contains("None") || !this.support.getSrmfcstype().contains("None") || !this.support.getMmlfcstype().contains("None"))) {
            MFCommon.ShowDialog("Advanced Missile FC cannon be mounted without Advanced Fire Control", "Warning", this);
            this.support.setLrmfcstype("None");
            this.support.setSrmfcstype("None");
            this.support.setMrmfcstype("None");
            this.support.setMmlfcstype("None");
            this.support.setTarcomp(false);
        } else {
            SwapWeaponsToArtemis(old_lrmfcstype, old_mmlfcstype, old_srmfcstype, old_mrmfcstype);
        }
        RefreshViews();
    }

    /**
     * Copies the overview page, then the detail page, into the design and updates derived values;
     * it does nothing while the fragments are not loaded.
     */
    public void SaveData() {
        if (isEventBlocked()) return;

        detailfragment.WriteBack();
        battletechfragment.WriteBack();

        this.support.CalculateFactors();
    }


    /**
     * Adds a weapon, or replaces the row at editindex when it is not -1. The launcher is swapped
     * for its fire control version, ammo is merged into an existing row of the same weapon where
     * possible, and on airships and wings a side-mounted weapon gets a mirrored copy through a
     * recursive call with innercall true.
     */
    public void AddWeapon(int param_cnt, String param_location, String param_turret, Mechtech_wpn param_wpn, int param_ammopoints, int editindex, String multiwpnauxdata, boolean innercall) {

        Mechtech_wpn new_mechtech_wpn;
        MechCommon.MechStat new_stat;
        boolean apmwresult;
        SupportWeapon newwpn;
        String oppositedir;


        int ammopoints_e;
        double ammotonnage;

        SaveData();

        String techindicator = "";

        // Mixed tech weapons get a tag from their tech base; other values of _usedby leave the
        // name untagged.
        if (this.support.getTechbase() == 2) {
            if (param_wpn._usedby == 0) techindicator = " (IS)";
            if (param_wpn._usedby == 1) techindicator = " (C)";
        }

        new_mechtech_wpn = param_wpn;

        // An LRM or LR torpedo gets the LRM fire control, except ELRM, Streak and MML; SRM, MML
        // and MRM follow below with their own types.
        if (!this.support.getLrmfcstype().contains("None") && (param_wpn.get_wpn_hmpname().contains("LRM") || param_wpn.get_wpn_hmpname().contains("LR Torpedo") || param_wpn.get_wpn_hmpname().contains("LRT")) && !param_wpn.get_wpn_hmpname().contains("ELRM") && !param_wpn.get_wpn_hmpname().contains("Streak") && !param_wpn.get_wpn_hmpname().contains("MML"))
            new_mechtech_wpn = GetWeaponwithArtemis(param_wpn, this.support.getLrmfcstype());

        if (!this.support.getSrmfcstype().contains("None") && (new_mechtech_wpn.get_wpn_hmpname().contains("SRM") || new_mechtech_wpn.get_wpn_hmpname().contains("SR Torpedo") || new_mechtech_wpn.get_wpn_hmpname().contains("SRT")) && !new_mechtech_wpn.get_wpn_hmpname().contains("Streak") && !new_mechtech_wpn.get_wpn_hmpname().contains("MML"))
            new_mechtech_wpn = GetWeaponwithArtemis(new_mechtech_wpn, this.support.getSrmfcstype());

        if (!this.support.getMmlfcstype().contains("None") && new_mechtech_wpn.get_wpn_hmpname().contains("MML"))
            new_mechtech_wpn = GetWeaponwithArtemis(new_mechtech_wpn, this.support.getMmlfcstype());

        if (!this.support.getMrmfcstype().contains("None") && new_mechtech_wpn.get_wpn_hmpname().contains("MRM"))
            new_mechtech_wpn = GetWeaponwithArtemis(new_mechtech_wpn, this.support.getMrmfcstype());

        // Per-weapon stats for this mass, config and accounting mode.
        new_stat = SupportCommon.GetStats(new_mechtech_wpn, this.support.get_mass(), this.support.get_config(), this.support.isSmallsize(), this.support.isFractionalaccounting());

        ammopoints_e = param_ammopoints;

        // Ammo tons are points divided by shots per ton, for example 24 points at 12 per ton give
        // 2.0 t.
        if (param_ammopoints > 0) {
            ammotonnage = param_ammopoints / new_mechtech_wpn.get_ammo();
        } else ammotonnage = 0;

        // Weapons with apwpn convert kilograms per shot into tons rounded up to the kilogram;
        // their points are the base ammo times count plus the extra, for example base 10 with
        // count 2 gives 20.
        if (param_wpn.apwpn) {
            ammotonnage = new_stat.ammo_kg_per_shot * ammotonnage;
            ammotonnage *= 0.001;
            ammotonnage = MechCommon.RoundToKiloUp(ammotonnage);

            ammopoints_e = ((int)Math.floor(param_wpn.get_ammo())) * param_cnt;
            ammopoints_e += param_ammopoints;
        }

        // Heat, slots and mass scale with the count; mass includes the ammo tons and rounds up to
        // the kilogram.
        int wpnheat_e = param_cnt * new_stat.heat;
        int wpncrit_e = param_cnt * new_stat.crit;
        double wpnmass_e = SupportCommon.RoundToKiloUp(new_stat.mass * param_cnt + ammotonnage);

        if (!param_wpn.apwpn) {
            // When another row of the same weapon already carries ammo, the ammo is added there,
            // so this row keeps only weapon mass and no ammo.
            apmwresult = CollateWeapons(editindex, new_mechtech_wpn, param_ammopoints, ammotonnage, multiwpnauxdata);

            if (apmwresult) {
                wpncrit_e = param_cnt * new_stat.crit;
                wpnmass_e = new_stat.mass * param_cnt;

                ammopoints_e = 0;
                param_ammopoints = 0;
                multiwpnauxdata = "";
            }
        }

        // Other weapons use one extra slot when they carry their own ammo.
        wpncrit_e = param_wpn.apwpn ? wpncrit_e : wpncrit_e + (param_ammopoints > 0 ? 1 : 0);

        // Airships and wings mirror side-mounted weapons; drop the old mirrored copy when editing
        if (editindex > -1 && !innercall && (this.support.supportconfig.name.contains("Airship") || this.support.supportconfig.name.contains("Wing")) && (this.support.getSupport_weapons().get(editindex)._weaponloc.contains("Left") || this.support.getSupport_weapons().get(editindex)._weaponloc.contains("Right") || this.support.getSupport_weapons().get(editindex)._weaponloc.contains("LW") || this.support.getSupport_weapons().get(editindex)._weaponloc.contains("RW"))) {
            // Editing a side-mounted weapon on airships and wings first removes its mirrored twin:
            // same id, same count, opposite location.
            SupportWeapon curr = this.support.getSupport_weapons().get(editindex);

            oppositedir = getOppositeDirection(curr._weaponloc);

            for (int i = 0; i < this.support.getSupport_weapons().size(); i++) {
                if (editindex != i && (this.support.getSupport_weapons().get(i)._mechtech_wpn_id == curr._mechtech_wpn_id && this.support.getSupport_weapons().get(i)._weaponloc.equals(oppositedir) && this.support.getSupport_weapons().get(i)._weaponcnt == curr._weaponcnt)) {
                    this.support.getSupport_weapons().remove(i);
                    // Removing a row before the edited one shifts it down one place.
                    if (i < editindex) editindex--;
                    break;
                }
            }
        }

        // Many fields of the new row come straight from the catalog entry, including its ranges,
        // to-hit, cost and auxiliary data.
        newwpn = new SupportWeapon(-99, this.support.get_id(),
                param_cnt,
                new_mechtech_wpn.get_wpn_hmpname(),
                param_location,
                wpnheat_e,
                ammopoints_e,
                wpncrit_e,
                wpnmass_e,
                new_mechtech_wpn.get_id(),
                new_mechtech_wpn.get_rangetxt(),
                new_mechtech_wpn.get_tohit(),
                new_mechtech_wpn.get_tc(),
                new_mechtech_wpn.get_damage(),
                false,
                (int) Math.floor(new_mechtech_wpn.get_ammo()),
                new_mechtech_wpn.get_heat(),
                new_mechtech_wpn._eq_cost,
                new_mechtech_wpn._ammo_cost,
                multiwpnauxdata,
                new_mechtech_wpn.get_mechtech_eq_id(),
                new_mechtech_wpn.get_wpn_type(),
                new_mechtech_wpn.get_mass(),
                param_turret,
                new_mechtech_wpn.getAux1());

        // The tech tag is appended after the fire control name, for example "... w/ Artemis IV
        // (IS)".
        if (techindicator.length() > 0) newwpn._weaponname = newwpn._weaponname + techindicator;

        if (editindex == -1) {
            this.support.getSupport_weapons().add(newwpn);
        } else {
            this.support.getSupport_weapons().set(editindex, newwpn);
        }

        // Only the last call of a mirrored pair recalculates, so the refresh sees both weapons.
        if (!innercall && (this.support.supportconfig.name.contains("Airship") || this.support.supportconfig.name.contains("Wing"))) {
            if (newwpn._weaponloc.contains("Left") || newwpn._weaponloc.contains("Right") || newwpn._weaponloc.contains("LW") || newwpn._weaponloc.contains("RW")) {
                oppositedir = getOppositeDirection(newwpn._weaponloc);

                // The mirror is appended with no extra ammo; its ammo comes only from the apwpn
                // base.
                this.AddWeapon(param_cnt, oppositedir, param_turret, param_wpn, 0, -1, multiwpnauxdata, true);
            } else {
                CalculateWeapons();

                RefreshViews();
            }
        } else {
            CalculateWeapons();

            RefreshViews();
        }
    }

    /**
     * Swaps the first matching side token, checked in order Left, Right, LW, RW, and replaces
     * every occurrence of that token: "Left Wing" gives "Right Wing", "RW" gives "LW", and "Front"
     * stays unchanged.
     */
    public static String getOppositeDirection(String param_loc) {

        String oppositedir = param_loc;

        boolean alreadyswaped = false;

        if (oppositedir.contains("Left")) {
            oppositedir = oppositedir.replace("Left", "Right");
            alreadyswaped = true;
        }

        if (!alreadyswaped && oppositedir.contains("Right")) {
            oppositedir = oppositedir.replace("Right", "Left");
            alreadyswaped = true;
        }

        if (!alreadyswaped && oppositedir.contains("LW")) {
            oppositedir = oppositedir.replace("LW", "RW");
            alreadyswaped = true;
        }

        if (!alreadyswaped && oppositedir.contains("RW")) {
            oppositedir = oppositedir.replace("RW","LW");
        }

        return oppositedir;
    }


    /**
     * Merges ammo into the first other row of the same weapon that already has ammo, adding points
     * and tons; special-ammo weapons recount their shots from the combined remark. Returns true
     * when a row was found.
     */
    public boolean CollateWeapons(int editindex, Mechtech_wpn param_wpn, int param_ammo_points, double param_ammo_tons, String mwdata) {
        boolean result = false;

        for (int i = 0; i < this.support.getSupport_weapons().size(); i++) {
            if (i != editindex && this.support.getSupport_weapons().get(i).get_mechtech_wpn_id() == param_wpn.get_id() &&
                    this.support.getSupport_weapons().get(i).get_weaponammo() > 0 ) {

                result = true;

                this.support.support_weapons.get(i)._weaponammo += param_ammo_points;
                this.support.support_weapons.get(i)._weaponmass += param_ammo_tons;


                if (Arrays.asList(SupportCommon.SPECAMMO_WEAPONS).contains(param_wpn.get_id())) {
                    int curr = CollateSpecAmmo(i, mwdata);

                    this.support.support_weapons.get(i)._weaponammo = curr;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Status text plus the short codes for each problem found, for example "armor" or "crew"; the
     * text is "OK" when there are none.
     */
    class ErrorObject {
        final String message;
        final List<String> errcodes;

        public ErrorObject(String message, List<String> errcodes) {
            this.message = message;
            this.errcodes = errcodes;
        }
    }

	/**
	 * Posts the encrypted login in read mode and lets the database apply the returned fluff data;
	 * any exception turns the result into "err". The completion rebuilds the browse list, clears
	 * syncinprogress and reopens the design that was open.
	 */
	private class CustomSupportFluffRefreshTask extends AsyncTask2 {
		@Override
		protected String doInBackground(String... params) {
            String reta = "OK";
			try {
				// The login name and an md5 of the stored password are joined and encrypted with
				// MCrypt before they are sent.
				MCrypt mcrypt = new MCrypt();
				String encloginname = MCrypt.bytesToHex(mcrypt.encrypt("MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));

				List<NameValuePair> forward = new ArrayList<NameValuePair>(2);
				forward.add(new BasicNameValuePair("mylogin", encloginname));
				forward.add(new BasicNameValuePair("mode","R"));
                String jsonreta = MFCommon.postData(MFCommon.CUSTOM_SUPPORT_FLUFF_WS, forward);
                if (user_ttl == 99) MFCommon.writeLog("MFSupportEditor.CustomSupportFluffRefreshTask","Payload posted");
                // All fluff rows are written to the database on the background thread.
                db.HandleCustomSupportFluffSyncResult(jsonreta);
                if (user_ttl == 99) MFCommon.writeLog("MFSupportEditor.CustomSupportFluffRefreshTask","Sync Result Handled");
            } catch (Exception err2) {
				if (user_ttl == 99) MFCommon.writeLog("MFSupportEditor.CustomSupportFluffRefreshTask","Sync exception " + err2.toString());
				reta = "err";
			}
			return reta;
        }
		@Override
		protected void onPreExecute() {
			try {
				// A non-cancelable spinner dialog runs until onPostExecute dismisses it.
				progressDialog = ProgressDialog2.show(MFSupportEditor.this, "", "Getting data from server...");
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog2.STYLE_SPINNER);
            } catch (Exception err2) {
			}
		}

		@Override
		protected void onPostExecute(final String resultStr) {
			// Nothing is touched once the activity is finishing.
			if (isFinishing()) {
				return;
			}
            if (mfc.user_ttl == 99) MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask3","Sync Result:" + resultStr);
            // The list is rebuilt from the database whether or not the sync failed.
            browsefragment.allsupports.clear();
            tempsupports = db.getSupports("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);
            browsefragment.allsupports.addAll(tempsupports);
            browsefragment.sa2.notifyDataSetChanged();
			if (mfc.user_ttl == 99) MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask3","Browser refreshed");
			progressDialog.dismiss();
			if (resultStr.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Support Syncronizaton Failed", MFSupportEditor.this);
                } catch (Exception err2) {
				}
			}
            syncinprogress = false;
			// Reopening runs through OpenSupport, which first asks what to do with the open design
			// because selectedid is still set.
			if (selectedid > 0) {
				OpenSupport(selectedid, -1);
			}
            browsefragment.SetMessageBar();
            if (detailfragment != null) detailfragment.RefreshPictures();
        }
	}
    
	/**
	 * Creates the three pages and stores each fragment in the activity's field, so the activity
	 * can call them directly.
	 */
	public class SectionsPagerAdapter extends FragmentStateAdapter {
		final FragmentManager fm;
		final FragmentActivity fa;

		public SectionsPagerAdapter(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
			this.fa = fragmentActivity;
			this.fm = MFSupportEditor.this.getSupportFragmentManager();
		}
        /**
         * Sets pagecnt to 3 without notifying the pager.
         */
        public void ActivateDetailPages() {
            pagecnt = 3;
        }

        @Override
        public Fragment createFragment(int position)
        {
            Bundle args = new Bundle();
            // On first creation the field is null and a new fragment is made; otherwise the
            // existing one is looked up by its tag, falling back to a new instance when the tag is
            // not found.
            switch (position) {
                case 0: {
                    if (browsefragment == null)
                    {
                        browsefragment = new SupportEditorBrowseFragment();
                    } else {
                        browsefragment = (SupportEditorBrowseFragment)fm.findFragmentByTag("supportbrowse");
                        if (browsefragment == null) browsefragment = new SupportEditorBrowseFragment();
                    }
                    return browsefragment;
                }
                case 1: {
                    if (detailfragment == null)
                    {
                        detailfragment = new SupportEditorFragment();
                    } else {
                        detailfragment = (SupportEditorFragment)fm.findFragmentByTag("supporteditordetail");
                        if (detailfragment == null) detailfragment = new SupportEditorFragment();
                    }
                    return detailfragment;
                }
                case 2: {
                    if (battletechfragment == null)
                    {
                        battletechfragment = new SupportEditorBattletechFragment();
                    } else {
                        battletechfragment = (SupportEditorBattletechFragment)fm.findFragmentByTag("supporteditorbattletech");
                        if (battletechfragment == null) battletechfragment = new SupportEditorBattletechFragment();
                    }
                    return battletechfragment;
                }
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return pagecnt;
        }

        /**
         * Tab titles for the three pages; this class itself does not call it.
         */
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY SUPPORTS";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
            }
            return null;
        }
    }

    /**
     * Shows the storage limits and purchase options. It returns at once for ranks above 200 or
     * with the unlimited purchase; the largest of the purchase, subscription and rank limits is
     * shown in bold red.
     */
    public void ShowUpgrade() {
        if (mfc.user_ttl > 200) return;
        if (mfc.get_Preference("mfportable_seditorunlimited")) return;

        View jjpop = LayoutInflater.from(this).inflate(R.layout.mecheditor_upgrade, null);
        TextView jjtext = jjpop.findViewById(R.id.upgrade_text1);
        TextView jjtext2 = jjpop.findViewById(R.id.upgrade_text2);
        TextView limit = jjpop.findViewById(R.id.upgrade_text_maxeditor);

        // Element 0 is the current slot limit, element 1 the next purchasable level.
        List<Integer> lista = GetNextUpgrade();
        MFBilling.CountResult count = MFBilling.getUnitLimits(this,"S");
        jjtext.setText(MFCommon.fromHtml("Standard custom Support Vehicle limit"));
        limit.setText(MFCommon.fromHtml(Integer.toString(lista.get(0))));
        if (count.largest.equals("PURCHASE")) {
            limit.setTypeface(null, Typeface.BOLD);
            limit.setTextColor(Color.RED);
        }
        // Limits of 900 and above are shown as "Unlimited".
        if (count.limit_from_subs > 0) {
            jjpop.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView)jjpop.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView)jjpop.findViewById(R.id.subs_limit)).setText(count.limit_from_subs < 900 ? Integer.toString(count.limit_from_subs) : "Unlimited");
            if (count.largest.equals("SUBS")) {
                ((TextView) jjpop.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) jjpop.findViewById(R.id.subs_limit)).setTextColor(Color.RED);
            }
        }

        if (count.limit_from_rank > 0) {
            jjpop.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView)jjpop.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView)jjpop.findViewById(R.id.rank_limit)).setText(count.limit_from_rank < 900 ? Integer.toString(count.limit_from_rank) : "Unlimited");
            if (count.largest.equals("RANK")) {
                ((TextView) jjpop.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) jjpop.findViewById(R.id.rank_limit)).setTextColor(Color.RED);
            }
        }

        String info = "";
        if (billing != null) {
            // Offers above 25 slots are described as 25 more; otherwise the message names the next
            // level.
            if ((int) lista.get(1) > 25)
                info = "You can buy 25 more standard save slots through Google Play by clicking on the button below.";
            else
                info = "You can upgrade the free 5 standard slots to " + lista.get(1) + " through Google Play by clicking on the button below.";

            info += " Or, you can buy the Unlimited Supports upgrade to remove all saving limits.";
            info += " Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";

        } else {
            if (!mfc.isOnline())
                info = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
            else
                info = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.";
        }
        info += "<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";
        jjtext2.setText(MFCommon.fromHtml(info));

        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(jjpop);
        adb.setTitle("Upgrade");
        if (billing != null) {
            // The upgrade button is offered only while the next level is at most 100; its handler
            // asks GetNextUpgrade again at click time.
            if ((int) lista.get(1) <= 100)
            {
                adb.setNegativeButton("Upgrade to " + lista.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int maxunits = (int) GetNextUpgrade().get(1);
                        billing.BuySEDITOR_N(maxunits);
                        dialog.dismiss();
                    }
                });
            }
            adb.setNeutralButton("Unlimited Supports", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    billing.BuySEDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            adb.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        else
        {
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        adb.show();
    }

    /**
     * Loads stored designs with ids 1 to 99 into support, rebuilds their weapons and compares
     * stored and computed cost, bolding differences above 2; the last loaded record is left in
     * support.
     */
    public void TestCost()
    {
        String out = "";

        for (int i=1; i < 100; i++)
        {
            try {
                support = db.getSupport(i, mff.getFavourites());
                CalculateWeapons();
                double tcost = support._cost;
                out += "<br/>Comparing " + support._name + " " + support._varnt + " (" + support._id + ") ";
                MechCommon.CostResult result = sc.CalculateCost(support, this);
                if (Math.abs(tcost - result.cost) > 2)
                    out += " <b>Original: " + NumberFormat.getNumberInstance().format(tcost) + "  Calculated:" + NumberFormat.getNumberInstance().format(result.cost) + "</b>";
                else
                    out += " OK";
            }catch (Exception e)
            {
                out += "<br/>Error retrieving " + i;
            }
        }

        View pop = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView bvtext = (TextView) pop.findViewById(R.id.bvcalc_text);
        bvtext.setText(MFCommon.fromHtml(out));
        Linkify.addLinks(bvtext, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(pop);
        adb.setTitle("Cost Calculation");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Opens a file dialog for .jpg files in the external storage folder "DIR".
     */
    public void GetExternalPictureFile()
    {
        File mPath2 = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog2 = new FileDialog(this, mPath2);
        fileDialog2.setFileEndsWith(".jpg");
        fileDialog2.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
            }
        });
        fileDialog2.showDialog();
    }

    /**
     * Picking a picture requires no running sync, a login and a connection, because the picture is
     * uploaded straight away.
     */
    public void GetPictureFromGallery()
    {
        if (syncinprogress) return;
        //check if login
        if (!mfc.get_Preference("pref_mflogin"))
        {
            MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
            return;
        }
        //check if online
        if (!mfc.isOnline())
        {
            MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
            return;
        }

        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        GetPictureActivityResultLauncher.launch(photoPickerIntent);
    }

    /**
     * Decodes the chosen image, converts it to ARGB_8888, scales it to 300 pixels wide and uploads
     * it; an undecodable or missing file only shows a notice.
     */
    public void PictureActivityResult(int resultCode, Intent imageReturnedIntent)
    {
        if (resultCode == RESULT_OK) {
            Uri imageUri;
            if (imageReturnedIntent == null)
            {
                MFCommon.NotifyUser("No Picture Selected", this);
                return;
            }
            else
                imageUri = imageReturnedIntent.getData();
            try {
                if (detailfragment == null) return;
                // The stream is closed in the finally block whether decoding succeeds or not.
                InputStream imageStream = getApplicationContext().getContentResolver().openInputStream(imageUri);
                Bitmap selectedImage;
                try {
                    selectedImage = BitmapFactory.decodeStream(imageStream);
                } finally {
                    try {
                        imageStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (selectedImage == null) {
                    MFCommon.NotifyUser("Cannot Open Picture", this);
                    return;
                }
                // A copy in a fixed pixel format, so scaling and compression work the same for any
                // source format.
                selectedImage = selectedImage.copy(Bitmap.Config.ARGB_8888, false);
                selectedImage = getResizedBitmap(selectedImage, 300,300);
                UploadImage(selectedImage);
            }catch (FileNotFoundException e){MFCommon.NotifyUser("Cannot Open Picture", this);}
        }
    }

    /**
     * Scales by newWidth / width, for example 600×400 to width 300 gives 300×200.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        // keep the aspect ratio: height is scaled by the width factor
        float scaleHeight= scaleWidth;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);


        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // The input bitmap is recycled unless it is the one returned, so callers must use only the
        // returned bitmap afterwards.
        if (resizedBitmap != bm) bm.recycle();
        return resizedBitmap;
    }

    // compress the current bitmap to JPEG bytes
    public byte[] GetPictureOutput()
    {
        // JPEG at quality 95 from the bitmap field, which must be non-null.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return stream.toByteArray();
    }

    /**
     * Uploads under a name built from the user id and a timestamp, "userid_yyyyMMddHHmmss.jpg"; on
     * success the name without ".jpg" is added to the picture list and selected for the design.
     * syncinprogress blocks saving until the callback.
     */
    public void UploadImage(Bitmap bitmap)
    {
        syncinprogress = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        imageid = mfc.get_PreferenceString("pref_userid") + "_" + sdf.format(now) + ".jpg";
        MFCommon.AsyncResponse listener = new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                if (output.contains("OK")) {
                    detailfragment.filenames.add(imageid.replace(".jpg", ""));
                    Spinner spinper = detailfragment.myrootview.findViewById(R.id.picturefile);
                    ((BaseAdapter)spinper.getAdapter()).notifyDataSetChanged();
                    support.set_picturefile(imageid);
                    SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile), support.get_picturefile().replace(".jpg", ""));
                }
                else
                {
                    ShowDialog("Image Upload Failed", "Error");
                }
                syncinprogress = false;
            }};
        new MFCommon.UploadImageTask(this, bitmap, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, listener).execute();
    }

    /**
     * Loads the stored design by id and shows its export; a failed load only shows a notice.
     */
    public void ShowExport(int id)
    {
        try {
            SupportDetail share = db.getSupport(id, mff.getFavourites());
            ShowExport(share);
        }
        catch (Exception e)
        {MFCommon.NotifyUser("Export failed", this);}
    }

    /**
     * Shows the text export with copy and save options; file names replace every character other
     * than letters, digits, dot and hyphen with "_", so name "Hauler" with variant "2/B" becomes
     * "Hauler_2_B".
     */
    public void ShowExport(SupportDetail mshare)
    {
        final SupportDetail share = mshare;

        View pop = LayoutInflater.from(this).inflate(R.layout.textoutput, null);
        final TextView bvtext = (TextView) pop.findViewById(R.id.textoutput_text);
        // <br/> becomes a newline, and remaining tags, a leading fragment up to the first '>',
        // &nbsp; and &amp; become spaces.
        bvtext.setText(sc.GenerateTextOutput(share).replace("<br/>", "\n").replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " "));
        Linkify.addLinks(bvtext, Linkify.ALL);
        // Copies the displayed text with the sanitised name as the clip label.
        pop.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Animation myAnim = AnimationUtils.loadAnimation(MFSupportEditor.this, R.anim.buttonanim);
                v.startAnimation(myAnim);
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = null;
                clip = android.content.ClipData.newPlainText((share.get_name() + "_" + share.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView)pop.findViewById(R.id.textoutput_text)).getText());
                clipboard.setPrimaryClip(clip);

            }
        });

        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(pop);
        adb.setTitle("TRO Export");
        // The HTML file gets the raw generated output, the text file the converted text shown in
        // the dialog.
        adb.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mfc.WriteOutputFile((share.get_name() + "_" + share.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), sc.GenerateTextOutput(share), "html", MFCommon.GetUnitNumFromType("S"));
                dialog.dismiss();
            }
        });
        adb.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mfc.WriteOutputFile((share.get_name() + "_" + share.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView)pop.findViewById(R.id.textoutput_text)).getText().toString(), "txt", MFCommon.GetUnitNumFromType("S"));
                dialog.dismiss();
            }
        });

        adb.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                JSONObject my_obj = null;
                String[] my_fields = new String[] {"supports_weapons_custom", "supports_equipments_custom"};
                try {
                    MCrypt mcrypt = new MCrypt();
                    // The JSON file carries the design's table rows plus an encrypted marker that
                    // ProcessJSONImport checks before importing.
                    String magic = MCrypt.bytesToHex(mcrypt.encrypt("supports"));
                    my_obj = DatabaseHandler.CreateJSONExport("supports_custom", share._id, my_fields, "supports_id");
                    my_obj.put("magicnumber", magic);
                    mfc.WriteOutputFile((share.get_name() + "_" + share.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), my_obj.toString(), "json", MFCommon.GetUnitNumFromType("S"));
                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFSupportEditor.this);
                }

                dialog.dismiss();
            }
        });

        adb.show();
    }

    /**
     * Same save, discard or cancel choice as OpenSupport before an import replaces the open
     * design.
     */
    public void ImportSupport()
    {
        if (selectedid != -1) {

            AlertDialog.Builder adb = mfc.getDialogBuilder();
            adb.setTitle("Discard");
            adb.setMessage("What should we do with the currently open support?");
            adb.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (editmode) {
                        saved = false;
                        SaveSupport();
                        if (!saved) return;
                    }
                    CancelEdit();
                    GetSupportImport();
                }
            });
            adb.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CancelEdit();
                    GetSupportImport();
                }
            });
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            adb.show();
        }
        else
            GetSupportImport();
    }

    /**
     * Lists .json files in the export folder; a file that cannot be read as JSON only shows a
     * notice.
     */
    public void GetSupportImport()
    {
        File mPath = MFCommon.getStoragePath( "/Mech Factory/supports/export/");
        if (mPath == null) {
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory", this);
            return;
        }

        FileDialog fileDialog = new FileDialog(this, mPath, ".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.d(getClass().getName(), "selected file " + file.toString());
                JSONObject obj = MFCommon.ReadJSONFile(file);
                if (obj != null)
                    ProcessJSONImport(obj);
                else
                    MFCommon.NotifyUser("JSON Import failed", MFSupportEditor.this);

            }
        });
        fileDialog.showDialog();
    }


    /**
     * Accepts a file only when its decrypted marker has "supports" within its first 8 characters;
     * a missing or short marker lands in the catch. The marker is removed before the rows are
     * imported, and the design opens as a new copy.
     */
    public void ProcessJSONImport(JSONObject obj)
    {
        if (obj != null)
        {
            MCrypt mcrypt = new MCrypt();
            String magicstr = "";
            try {
                magicstr = new String(mcrypt.decrypt(obj.getString("magicnumber")));
            }catch (Exception e){}

            try {
                if (!magicstr.substring(0,8).contains("supports")) {
                    MFCommon.NotifyUser("Input file invalid", this);
                    return;
                }
                obj.remove("magicnumber");
            }
            catch (Exception e)
            {
                MFCommon.NotifyUser("No magic in this file", this);
                return;
            }

            try {
                SupportDetail myjson = DatabaseHandler.ImportCustomSupportFromJSON(obj, "supports_custom");

                if (myjson != null) {
                    // Passing the imported design makes OpenNewSupport use it directly instead of
                    // reading source 999 from the database.
                    OpenNewSupport(-2, 999, myjson);
                } else
                    MFCommon.NotifyUser("Invalid File", this);
            }catch (Exception e)
            {
                MFCommon.NotifyUser("JSON Import failed", this);
            }
        }
    }

    /**
     * Shows every detected problem in one dialog; with status "OK" nothing is shown.
     */
    public void OpenProblemList()
    {
        // This call also refills editstatus, which the loop below reads.
        ErrorObject errobj = GetSupportEditStatus();
        String msg = errobj.message;
        if (!msg.contains("OK")) {
            View notice = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView text = (TextView) notice.findViewById(R.id.notice_text);
            String myt = "<b>Detected problems</b>";
            for (String s : editstatus)
                myt += "<br/><br/>" + s;

            text.setText(MFCommon.fromHtml(myt));
            Linkify.addLinks(text, Linkify.ALL);
            AlertDialog.Builder adb = mfc.getDialogBuilder();
            adb.setView(notice);
            adb.setTitle("Design Status");
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.show();
        }
    }

    /**
     * Explains the known causes for the status codes; "space" and "fuel" have no explanation, so a
     * design with only those problems shows no dialog.
     */
    public void CheckDesignValidity()
    {
        ErrorObject errobj = GetSupportEditStatus();
        String msg = errobj.message;
        String add = "";
        if (!msg.equals("OK")) {
            if (errobj.errcodes.contains("armor"))
                add += "<br/><h4>Armor</h4>Older design's armor, calculated by the old rules might be 1 armor points off, because old design rules rounded armor differently. You can switch to old rules in Settings or enabled fractional accouting to make this unit valid.";
            if (errobj.errcodes.contains("crew"))
                add += "<br/><h4>Crew</h4>Crew is sometimes incorrectly set on older designs. Standard rules does not handle crew count and old level3 rules enabled lower crew count than necessary. Also it might be, that the unit has equipments that needs crew by the currect rules (like communication gears).";
            if (errobj.errcodes.contains("turretmass"))
                add += "<br/><h4>Turret tonnage</h4>Turret tonnage is off. It might be a miscalculation or error causes by incorrect fractional accounting or rounding.";
            if (errobj.errcodes.contains("turret2mass"))
                add += "<br/><h4>Turret 2 tonnage</h4>Secondary turret tonnage is wrong. Some older designs, that used fractional accounting might experience this error.";
            if (errobj.errcodes.contains("sponsonmass"))
                add += "<br/><h4>Sponson tonnage</h4>Sponson turrets mass is incorrectly calculated. A common error on older designs. :( ";
            if (errobj.errcodes.contains("pintlemass"))
                add += "<br/><h4>Sponson tonnage</h4>Pintle mount mass is incorrectly calculated. A common error on older designs. :( ";
            if (errobj.errcodes.contains("sponsonbalance"))
                add += "<br/><h4>Sponson balance</h4>Sponson turrets should be mounted in pars and balanced. This error might be caused by database error.";
            if (errobj.errcodes.contains("overweight"))
                add += "<br/><h4>Overweight</h4>Older designs, created with old creating rules might be overweight or overarmored, because some rounding rules were different before Tech Manual. Or this design is simply broken.";

            if (add.length() > 0)
                add += "<br/><br/><i>Examine this design and see if the values are correct according to Tech Manual or other valid rulebooks. If you still think that the original design is valid, report this problem immediatily in our forum.</i>";
        }

        if (add.length() > 0)
        {
            View notice = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView text = (TextView) notice.findViewById(R.id.notice_text);
            text.setText(MFCommon.fromHtml("Unit validation detected error(s) on this design.<br/><br/>" + add));
            Linkify.addLinks(text, Linkify.ALL);
            AlertDialog.Builder adb = mfc.getDialogBuilder();
            adb.setView(notice);
            adb.setTitle("Design Validation");
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.show();
        }
    }

    /**
     * Fills a summary panel with status (red unless "OK"), both BVs, free tons in the detail
     * page's mass unit and free space.
     */
    public void PrintSummaries(final LinearLayout rootview)
    {
        String status = GetSupportEditStatus().message;

        SetTextField(rootview.findViewById(R.id.summary_status), status);
        if (!status.equals("OK")) {
            ((TextView) rootview.findViewById(R.id.summary_status)).setTextColor(Color.RED);
        } else
        {
            ((TextView) rootview.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
        }
        SetTextField(rootview.findViewById(R.id.summary_bv1), Integer.toString(support.get_bv()));
        SetTextField(rootview.findViewById(R.id.summary_bv2), Integer.toString(support.get_bv2()));
        SetTextField(rootview.findViewById(R.id.summary_tons), battletechfragment.getMassUnit(support.getFreetons(),true));
        SetTextField(rootview.findViewById(R.id.summary_crits), Integer.toString(support.getFreespace()));
        SetTextField(rootview.findViewById(R.id.summary_crits_label), "Space left");
    }

    /**
     * Merges a new ammo selection with the weapon's remark. Entries are a count then a
     * three-character code, for example "2XYZ,1XYZ" with 20 rounds per ton gives XYZ 3 and 60
     * shots, and the remark becomes "3XYZ"; codes without an ammo spec are dropped.
     */
    public int CollateSpecAmmo(int weaponIndex, String ammoString) {
        //This method will summarise the special ammo of the weapon
        //and return the total number of shots.

        HashMap<String, Integer> ammospecs = new HashMap<>();
        int totalshots = 0;
        int selected_ammo = support.support_weapons.get(weaponIndex).get_mechtech_wpn_id();
        sc.getAmmospecsToMechtech_wpn_id(selected_ammo);
        // The new selection is parsed first, then the existing remark, and both feed the same
        // totals.
        if (ammoString.length() > 0) {
            String chosenammospecs[] = ammoString.split(",");
            for (String ammo : chosenammospecs) {
                //if ammo string is empty, this loop won't run at all
                //if it is malformed (no code) it should not run it
                if (ammo.length() > 3) {
                    // Each entry is a count in digits, then a three-character code; anything
                    // after the code is ignored. A first character that is not a digit leaves the
                    // count at 1.
                    int digits = 0;
                    while (digits < ammo.length() - 3 && Character.isDigit(ammo.charAt(digits))) digits++;
                    // Parsing example: "12XYZ" has two digits, so code "XYZ" and count 12.
                    if (digits == 0) digits = 1;
                    String code = ammo.substring(digits, digits + 3);
                    int cnt = 1;
                    try {
                        cnt = Integer.parseInt(ammo.substring(0, digits));
                    } catch (Exception ex) {
                    }

                    MechCommon.AmmoSpec ammospec = sc.getAmmospecToCode(code);
                    if (ammospec != null) {
                        if (ammospecs.get(code) == null) {
                            ammospecs.put(code, cnt);
                        } else {
                            ammospecs.put(code, ammospecs.get(code) + cnt);
                        }
                        totalshots += (cnt * ammospec.rounds_per_ton);
                    }
                }
            }
        }

        //after that we add the saved data of the weapon's remark (very same format as with ammostring)
        String rememberData = support.support_weapons.get(weaponIndex).remark;
        // The remark must not be null, because its length is read.
        if (rememberData.length() > 0) {
            String chosenammospecs[] = rememberData.split(",");
            for (String ammo : chosenammospecs) {
                //if ammo string is empty, this loop won't run at all
                //if it is malformed (no code) it should not run it
                if (ammo.length() > 3) {
                    int digits = 0;
                    while (digits < ammo.length() - 3 && Character.isDigit(ammo.charAt(digits))) digits++;
                    if (digits == 0) digits = 1;
                    String code = ammo.substring(digits, digits + 3);
                    int cnt = 1;
                    try {
                        cnt = Integer.parseInt(ammo.substring(0, digits));
                    } catch (Exception ex) {
                    }

                    MechCommon.AmmoSpec ammospec = sc.getAmmospecToCode(code);
                    if (ammospec != null) {
                        if (ammospecs.get(code) == null) {
                            ammospecs.put(code, cnt);
                        } else {
                            ammospecs.put(code, ammospecs.get(code) + cnt);
                        }
                        totalshots += (cnt * ammospec.rounds_per_ton);
                    }
                }
            }
        }

        //compose cumulative ammo string
        //and write it back into the weapon's remark
        String writeAmmo = "";
        // Entries come out in HashMap order, so the rebuilt remark may list codes in a different
        // order than before.
        for (String code : ammospecs.keySet()) {
            writeAmmo += "," + ammospecs.get(code) + code;
        }

        if (writeAmmo.length() > 0) {
            writeAmmo = writeAmmo.substring(1);
        }
        // The weapon's remark holds the merged selection, and the return value its total shots.
        support.support_weapons.get(weaponIndex).remark = writeAmmo;
        return totalshots;
    }

    /**
     * Returns the catalog version of a launcher with the given fire control: existing suffixes are
     * stripped and the new one appended, for example "LRM 10" with Artemis IV becomes "LRM 10 w/
     * Artemis IV" with 1 t added. With "None" no suffix is added, so the base launcher is
     * returned.
     */
    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn mechtech_wpn, String extras) {

        String hmpName = mechtech_wpn.get_wpn_hmpname();
        boolean ART4 = false;
        boolean ART5 = false;
        boolean APOLLO = false;

        //get the correct techbase of the weapon
        int wpntechbase = support.getTechbase_internal();
        // On mixed tech designs the weapon's own tech base is used; values above 1 are resolved
        // from "(C" or "(IS" in the name.
        if (support.getTechbase() == 2) {
            wpntechbase = mechtech_wpn._usedby;
            if (wpntechbase > 1) {
                if (hmpName.contains("(C")) {
                    wpntechbase = 1;
                }
                if (hmpName.contains("(IS")) {
                    wpntechbase = 0;
                }
            }
        }

        //Artemis / Apollo locking routine
        if (extras.contains("Artemis IV")) {
            // When several match, the last check wins: Apollo over Artemis V over Artemis IV.
            ART4 = true;
        }
        if (extras.contains("Artemis V")) {
            ART5 = true;
        }
        if (extras.contains("Apollo")) {
            APOLLO = true;
        }

        //first let's standardize the name, except for MML
        if (!hmpName.contains("MML")) {
            // MML names are kept as they are; others are normalised first so the catalog lookup
            // matches.
            hmpName = SupportCommon.NormalizeWeaponName(hmpName);
        }

        //remove any fire control extension to get the base name
        hmpName = hmpName.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "").replace("w/Apollo", "").replace("+Art.IV", "").replace("+Art.V", "").trim();

        //Based on these, we have to append a new, locked extra to the name
        double addmass = 0;
        // Added mass per launcher: 1 t for Artemis IV and Apollo, 1.5 t for Artemis V.
        String extraname = "";
        if (ART4) {
            addmass = 1;
            extraname = " w/ Artemis IV";
        }
        if (ART5) {
            addmass = 1.5;
            extraname = " w/ Artemis V";
        }
        if (APOLLO) {
            addmass = 1;
            extraname = " w/Apollo";
        }

        //now we have a locked name, try to look it up as a known weapon
        Mechtech_wpn st = DatabaseHandler.getWeaponByName(hmpName + extraname, wpntechbase);
        // A catalog match gets the original launcher's mass plus the extra and the original slot
        // count.
        if (st != null) {
            try {
                double origmass = Double.parseDouble(mechtech_wpn.get_mass().replace(",", ".").trim());
                st.set_mass(Double.toString(origmass + addmass));
                int origcrit = Integer.parseInt(mechtech_wpn.get_crit());
                st.set_crit(Integer.toString(origcrit));
            } catch (Exception ex) {
            }
            return st;
        } else {
            // With no database match, a copy of the caller's object is renamed and changed.
            try {
                // A clone is renamed, so the caller's catalog entry stays unchanged; if cloning
                // fails the original object is changed instead.
                mechtech_wpn = (Mechtech_wpn) mechtech_wpn.clone();
            } catch (CloneNotSupportedException e) {
            }
            // Without a catalog match, the name fields are rebuilt from the normalised name and
            // the suffix.
            mechtech_wpn.set_wpn_name(hmpName + extraname);
            mechtech_wpn.set_wpn_shortname(hmpName + extraname);
            mechtech_wpn.set_wpn_hmpname(hmpName + extraname);
            //correct mass and crit values
            int origcrit = 0;
            double origmass = 0;
            try {
                double parsedmass = Double.parseDouble(mechtech_wpn.get_mass().replace(",", "."));
                origcrit = Integer.parseInt(mechtech_wpn.get_crit());
                origmass = parsedmass;
            } catch (Exception ex) {
            }
            // The original mass plus the extra mass; a mass or slot value that fails to parse
            // counts as 0.
            mechtech_wpn.set_mass(Double.toString(origmass + addmass));
            mechtech_wpn.set_crit(Integer.toString(origcrit));
            return mechtech_wpn;
        }
    }

    /**
     * Shows one spinner per ammo type of the weapon and adds the weapon with the chosen mix.
     * totalAmmo divided by the shots per ton gives the tons, spread evenly with the last type
     * taking the rest; for example 60 shots at 10 per ton and 4 types give 1, 1, 1 and 3 tons.
     * Saved selections from the remark override the even split.
     */
    public void AddSpecAmmoEquipments(int cnt, String loc, String multihex, Mechtech_wpn mechtech_wpn, int totalAmmo, int modifyweaponpos, String remark) {
        //We have list of totals (by ammo type) from remark
        //We have the list of ammo types allowed for the weapon
        //The weapon's ammo tons are spread evenly over the types, the last one gets the remainder
        //pre-set choices are restored from previous data if modifications had been made

        View v = getLayoutInflater().inflate(R.layout.specammo_dialog, null);
        // The dialog is built before the saved remark is parsed, and both shapes share the same
        // counts.
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setTitle("Select Ammunition");

        // Saved shots per code, parsed from the remark.
        List<String> pre_ammotypes = new ArrayList<>();
        List<Integer> pre_ammocounts = new ArrayList<>();

        //Create parsed format from remark
        if (remark.length() > 0) {
            String chosenammospecs[] = remark.split(",");
            for (String ammo : chosenammospecs) {
                //if ammo string is empty, this loop won't run at all
                //if it is malformed (no code) it should not run it
                if (ammo.length() > 3) {
                    // Each entry becomes a count and code; the saved tons are turned into shots
                    // with that type's rounds per ton.
                    Pair aspec = SupportCommon.getAmmoTypeCode(ammo);
                    String ammocode = (String) aspec.second;
                    int ammocnt = (Integer) aspec.first;

                    MechCommon.AmmoSpec ammospec = sc.getAmmospecToCode(ammocode);
                    if (ammospec != null) {
                        int foundpos = pre_ammotypes.indexOf(ammospec.code);
                        if (foundpos > -1) {
                            int oldcnt = pre_ammocounts.get(foundpos);
                            pre_ammocounts.set(foundpos, oldcnt + (int) (Math.floor(ammocnt * ammospec.rounds_per_ton)));
                        } else {
                            pre_ammotypes.add(ammocode);
                            pre_ammocounts.add((int) (Math.floor(ammocnt * ammospec.rounds_per_ton)));
                        }
                    }
                }
            }
        }

        // The weapon must have at least one ammo type, because the average divides by the count of
        // types.
        List<MechCommon.AmmoSpec> ammospecs = sc.getAmmospecsToMechtech_wpn_id(mechtech_wpn.get_id());
        int weapontotalammo = totalAmmo / (int) Math.floor(mechtech_wpn.get_ammo());
        // Integer division: 6 tons over 4 types gives 1.
        int avgcnt = (int) Math.floor(weapontotalammo / ammospecs.size());


        int counter = 0;
        for (MechCommon.AmmoSpec ams : ammospecs) {
            LinearLayout l = (LinearLayout) View.inflate(this, R.layout.specammo_dialog_row, null);
            TextView sname = l.findViewById(R.id.specammo_name);
            sname.setText(ams.longname);
            List<String> options = new ArrayList<>();
            // Options 0 to 50 tons, labelled as shots, so the selected index is the number of
            // tons.
            for (int i = 0; i <= 50; i++) {
                options.add(Integer.toString((int) Math.floor(ams.rounds_per_ton * i)));
            }
            int preset_found = pre_ammotypes.indexOf(ams.code);
            int preset_val = (int) Math.floor(ams.rounds_per_ton * avgcnt);
            //if there is a saved value it is used instead of the calculated
            if (preset_found > -1) {
                preset_val = pre_ammocounts.get(preset_found);
            }
            // The last row takes whatever tons the decrements above left over.
            if (counter == ammospecs.size() - 1) {
                preset_val = (int) Math.floor(weapontotalammo * ams.rounds_per_ton);
            }
            weapontotalammo = weapontotalammo - avgcnt;
            SetCustomSpinner_w_SimpleDatasource((Spinner) l.findViewById(R.id.specammo_rounds), Integer.toString(preset_val), options);
            ((Spinner) l.findViewById(R.id.specammo_rounds)).setTag("AMC" + Integer.toString(counter));
            counter++;
            ((LinearLayout) v.findViewById(R.id.specammo_dialog)).addView(l);
        }

        adb.setView(v);
        // Total shots are tons times the weapon's shots per ton, and the remark lists only types
        // with at least one ton, for example "2XYZ,1ABC".
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int spaceUsed = 0;
                String ammospec = "";
                for (int i = 0; i < ammospecs.size(); i++) {

                    Spinner s = v.findViewWithTag("AMC" + Integer.toString(i));
                    if (s != null) {
                        spaceUsed += ((int) Math.floor(mechtech_wpn.get_ammo() * s.getSelectedItemPosition()));
                        if (s.getSelectedItemPosition() > 0) {
                            ammospec += "," + s.getSelectedItemPosition() + ammospecs.get(i).code;
                        }
                    }
                }
                if (ammospec.length() > 0) {
                    ammospec = ammospec.substring(1);
                }

                // The weapon is added, or replaces modifyweaponpos, with the chosen shots and the
                // new remark.
                AddWeapon(cnt, loc, multihex, mechtech_wpn, spaceUsed, modifyweaponpos, ammospec, false);
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    /**
     * Removes one weapon; on airships and wings a side-mounted weapon's mirror, same id, same
     * count, opposite location, is removed as well before everything is recalculated.
     */
    public void DeleteWeapon(int weaponToDeletePosition) {
        SupportWeapon deletingWeapon = null;
        // The clone keeps the deleted row's data for the mirror search after removal.
        try {
            deletingWeapon = (SupportWeapon) support.getSupport_weapons().get(weaponToDeletePosition).clone();
        } catch (Exception ex) {
        }

        support.getSupport_weapons().remove(weaponToDeletePosition);

        if (deletingWeapon != null) {
            if (support.supportconfig.name.contains("Airship") || support.supportconfig.name.contains("Wing")) {
                if (deletingWeapon._weaponloc.contains("Left") || deletingWeapon._weaponloc.contains("Right") || deletingWeapon._weaponloc.contains("LW") || deletingWeapon._weaponloc.contains("RW")) {
                    String targetLocation = getOppositeDirection(deletingWeapon._weaponloc);
                    int weapposition = 0;
                    for (SupportWeapon sw : support.getSupport_weapons()) {
                        // Only the first matching mirror is removed.
                        if (sw._mechtech_wpn_id == deletingWeapon._mechtech_wpn_id && sw._weaponloc.equals(targetLocation) && sw._weaponcnt == deletingWeapon._weaponcnt) {
                            support.getSupport_weapons().remove(weapposition);
                            break;
                        }
                        weapposition++;
                    }
                }
            }
        }

        CalculateWeapons();
        CalculateTurrets();
        RefreshViews();
    }

    /**
     * The equipment list is rebuilt by the refresh, which regenerates its generated rows.
     */
    public void DeleteEquipment(int equipmentToDeletePosition) {
        support.getSupport_equipments().remove(equipmentToDeletePosition);
        RefreshViews();
    }

    /**
     * Clears every weapon; the refresh then adds the generated rows again.
     */
    public void DeleteAllWeapons() {
        support.getSupport_weapons().clear();
        RefreshViews();
    }

    public void DeleteAllEquipments() {
        support.getSupport_equipments().clear();
        RefreshViews();
    }

    /**
     * Collects the design's problems: overweight, negative available or remaining armor, not
     * enough space, turret, sponson and pintle overweight, unbalanced sponsons, too little crew
     * and missing fuel. The message joins them with "/", for example "Overweight/ Not enough
     * fuel"; "armor" can appear twice among the codes.
     */
    public ErrorObject GetSupportEditStatus() {
        //Discrepancy detection: collects the design problems of the support

        editstatus = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        String unitStat = "";
        if (support.getFreetons() < 0) {
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight");
            unitStat += "/ Overweight";
            errors.add("overweight");
        }
        if (support.getArmor_points_available() < 0) {
            editstatus.add("<i>Armor conflict</i><br/>There are negative armor points available. Correct armor values.");
            unitStat += "/ Armor conflict";
            errors.add("armor");
        }
        if (support.getArmor_points_remaining() < 0) {
            editstatus.add("<i>Armor problem</i><br/>Negative remaining armor points detected. Modify armor values.");
            unitStat += "/ Armor problem";
            errors.add("armor");
        }
        if (support.getFreespace() < 0) {
            editstatus.add("<i>Not enough space</i><br/>Not enough free space left");
            unitStat += " / Not enough space";
            errors.add("space");
        }
        if (support.getTurret1mass_excess() > 0) {
            editstatus.add("<i>Insufficient turret tonnage</i><br/>Support has locked turrets and weapon tonnage mounted into the turret exceeds the available tonnage. Remove weapons from 'Turret' location.");
            unitStat += "/ Insufficient turret tonnage";
            errors.add("turretmass");
        }
        if (support.getTurret2mass_excess() > 0) {
            editstatus.add("<i>Insufficient turret tonnage</i><br/>Support has locked turrets and weapon tonnage mounted into the rear or chin turret exceeds the available tonnage. Remove weapons from 'Turret2' or 'ChinTur' location.");
            unitStat += "/ Insufficient turret tonnage";
            errors.add("turret2mass");
        }
        if (support.getSponsonturretmass_excess() > 0) {
            editstatus.add("<i>Insufficient sponson tonnage</i><br/>Support has locked turrets and weapon tonnage mounted into sponson turrets exceeds the available tonnage. Remove weapons from sponson locations.");
            unitStat += "/ Insufficient sponson tonnage";
            errors.add("sponsonmass");
        }
        if (support.getPintlemount_excess() > 0) {
            editstatus.add("<i>Insufficient pintle tonnage</i><br/>Support has locked turrets and weapon tonnage mounted into pintle mounts exceeds the available tonnage. Remove weapons from pintle mount locations.");
            unitStat += "/ Insufficient pintle tonnage";
            errors.add("pintlemass");
        }
        if (support.getLeft_sponson_mass() != support.getRight_sponson_mass()) {
            editstatus.add("<i>Unbalanced sponsons</i><br/>Sponson turrets are mounted in pairs and should have the same weapon tonnage.");
            unitStat += "/ Unbalanced sponsons";
            errors.add("sponsonbalance");
        }
        // A crew value that is not a number skips the crew check.
        try {
            if (support.mincrew > Integer.parseInt(support.get_crew())) {
                editstatus.add("<i>Not enough crew</i><br/>To operate this support you need a " + support.mincrew + " person crew.");
                unitStat += "/ Not enough crew";
                errors.add("crew");
            }
        } catch (Exception ex) {
        }
        // Only engines with a positive fuel rate need fuel; less than 0.01 t counts as none.
        if (support.supportengine.fuel > 0) {
            if (support._fuelmass < 0.01) {
                editstatus.add("<i>Not enough fuel</i><br/>This type of engine needs fuel to operate.");
                unitStat += "/ Not enough fuel";
                errors.add("fuel");
            }
        }

        // The first two characters drop the leading separator.
        if (unitStat.length() > 0) unitStat = unitStat.substring(2);
        else unitStat = "OK";

        return new ErrorObject(unitStat, errors);
    }

    /**
     * Converts launchers in place when the fire control type of their family has changed; LRM and
     * LR torpedo names follow the LRM type, SRM and SR torpedo names the SRM type, and MML and MRM
     * their own. Names containing any NON_ARTEMIS_MISSILES token are skipped for LRM and SRM.
     */
    public void SwapWeaponsToArtemis(String LRMFCS, String MMLFCS, String SRMFCS, String MRMFCS) {
        /*This routine will swap LRM/MRM/SRM/MML/LRT/SRT launchers to the currently chosen
         * fire control type if it differs from the previous one.
         * LR Torpedo and LRT count as LRM, SR Torpedo and SRT count as SRM.
         */

        int index = 0;
        for (SupportWeapon sw : support.getSupport_weapons()) {
            //These are long range missiles
            if (sw.get_weaponname().contains("LRM") || sw.get_weaponname().contains("LR Torpedo") || sw.get_weaponname().contains("LRT")) {
                //This name should not have some specific tokens that disallow artemises
                if (!MFCommon.stringContainsItemFromList(sw.get_weaponname(), SupportCommon.NON_ARTEMIS_MISSILES)) {
                    if (!LRMFCS.equals(support.getLrmfcstype())) {
                        ReplaceWeapon(support.getLrmfcstype(), index);
                    }
                }
            }
            if (sw.get_weaponname().contains("SRM") || sw.get_weaponname().contains("SR Torpedo") || sw.get_weaponname().contains("SRT")) {
                //check if the name is good
                if (!MFCommon.stringContainsItemFromList(sw.get_weaponname(), SupportCommon.NON_ARTEMIS_MISSILES)) {
                    if (!SRMFCS.equals(support.getSrmfcstype())) {
                        ReplaceWeapon(support.getSrmfcstype(), index);
                    }
                }
            }
            if (sw.get_weaponname().contains("MML")) {
                if (!MMLFCS.equals(support.getMmlfcstype())) {
                    ReplaceWeapon(support.getMmlfcstype(), index);
                }
            }
            if (sw.get_weaponname().contains("MRM")) {
                if (!MRMFCS.equals(support.getMrmfcstype())) {
                    ReplaceWeapon(support.getMrmfcstype(), index);
                }
            }
            // index tracks the list position passed to ReplaceWeapon.
            index++;
        }
    }

    /**
     * Returns the catalog id of the launcher without Artemis or Apollo, or the row's own id when
     * it has none or no base weapon is found.
     */
    public int GetNormalWeapon(SupportWeapon sw) {
        int id = sw._mechtech_wpn_id;
        //detect variant if non-null return id of base variant
        boolean ARTEMIS4 = false;
        boolean ARTEMIS5 = false;
        boolean APOLLO = false;
        if (sw.get_weaponname().contains("Artemis IV")) {
            ARTEMIS4 = true;
        }
        if (sw.get_weaponname().contains("Artemis V")) {
            ARTEMIS5 = true;
        }
        if (sw.get_weaponname().contains("Apollo")) {
            APOLLO = true;
        }
        String variant = "None";
        if (ARTEMIS4) {
            variant = "Artemis IV";
        }
        if (ARTEMIS5) {
            variant = "Artemis V";
        }
        if (APOLLO) {
            variant = "Apollo";
        }

        if (!variant.contains("None")) {
            String wpnName = sw.get_weaponname();
            int wpntechbase = support.getTechbase_internal();
            if (support.getTechbase() == 2) {
                if (wpnName.contains("(C")) {
                    wpntechbase = 1;
                }
                if (wpnName.contains("(IS")) {
                    wpntechbase = 0;
                }
            }
            // Names are normalised and stripped of the suffix before the catalog lookup.
            wpnName = SupportCommon.NormalizeWeaponName(wpnName).replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/Apollo", "").replace("w/ Apollo", "").trim();

            support.getTechbase();
            Mechtech_wpn st = DatabaseHandler.getWeaponByName(wpnName, wpntechbase);
            if (st != null) {
                id = st._id;
            }
        }

        return id;
    }

    /**
     * Switches the row at pos to the fire control given by adj. Ammo tons and the old extra mass
     * are taken out and the new extra and ammo added back; for example two launchers at 14 t
     * including 2 t of ammo moving from Artemis IV to V give 14 - 2 - 2 = 10, then 10 + 3 + 2 =
     * 15, with base mass 6.5.
     */
    public void ReplaceWeapon(String adj, int pos) {

        SupportWeapon sw = support.getSupport_weapons().get(pos);
        String enh = "None";
        double ammofact = 0;
        // Ammo tons start as ammo points over base shots per ton, for example 24 over 12 gives 2.
        if (sw.get_weaponammo() > 0) ammofact = (double) (sw.get_weaponammo()) / sw.get_baseammo();
        if (sw.get_weaponname().contains("Artemis IV")) enh = "Artemis IV";
        if (sw.get_weaponname().contains("Artemis V")) enh = "Artemis V";
        if (sw.get_weaponname().contains("Apollo")) enh = "Apollo";
        String origname = sw.get_weaponname();
        // Mixed tech uses the tag in the weapon's name for the lookup and the appended tag.
        int techbase = support.getTechbase_internal();
        // mixed tech base: the weapon's name tells its tech base
        if (support.getTechbase() == 2) {
            if (origname.contains("(C")) techbase = 1;
            if (origname.contains("(IS")) techbase = 0;
        }
        origname = SupportCommon.NormalizeWeaponName(origname);
        origname = origname.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "").replace("w/Apollo", "").trim();
        String enh2 = "";
        if (adj.contains("Artemis IV")) enh2 = " w/ Artemis IV";
        if (adj.contains("Artemis V")) enh2 = " w/ Artemis V";
        if (adj.contains("Apollo")) enh2 = " w/Apollo";
        String append = "";
        if (support.getTechbase() == 2) {
            if (techbase == 1) append = " (C)";
            else append = " (IS)";
        }
        // With a catalog match the row takes its name, id and base ammo, and ammo tons are
        // recounted as points over the new shots per ton, rounded up.
        Mechtech_wpn wp = DatabaseHandler.getWeaponByName(origname + enh2, techbase);
        if (wp != null) {
            support.getSupport_weapons().get(pos).set_weaponname(wp.get_wpn_hmpname() + append);
            support.getSupport_weapons().get(pos).set_mechtech_wpn_id(wp.get_id());
            support.getSupport_weapons().get(pos).set_baseammo((int) Math.floor(wp.get_ammo()));
            support.getSupport_weapons().get(pos).ReCalcStats();
            if (wp.get_ammo() > 0) ammofact = (int) Math.ceil(sw.get_weaponammo() / wp.get_ammo());
        } else {
            // Without a match the name is built by hand and the base launcher's id is used when
            // that one exists.
            support.getSupport_weapons().get(pos).set_weaponname(origname + enh2 + append);

            wp = DatabaseHandler.getWeaponByName(origname, techbase);
            if (wp != null) {
                support.getSupport_weapons().get(pos).set_mechtech_wpn_id(wp.get_id());
                support.getSupport_weapons().get(pos).set_baseammo((int) Math.floor(wp.get_ammo()));
                support.getSupport_weapons().get(pos).ReCalcStats();
                if (wp.get_ammo() > 0) ammofact = (int) Math.ceil(sw.get_weaponammo() / wp.get_ammo());
            }
        }
        double mass = sw.get_weaponmass() - ammofact;
        int crit = sw.get_weaponcrits() - (int) Math.ceil(ammofact);
        if (enh.contains("Artemis IV")) {
            mass -= sw.get_weaponcnt() * 1;
        }
        if (enh.contains("Artemis V")) {
            mass -= sw.get_weaponcnt() * 1.5;
        }
        if (enh.contains("Apollo")) {
            mass -= sw.get_weaponcnt() * 1.0;
        }
        // Base mass and slots are per launcher, without ammo; slot division is integer.
        double basemass = mass / sw.get_weaponcnt();
        int basecrit = crit / sw.get_weaponcnt();
        double newmass = mass;
        if (adj.contains("Artemis IV")) {
            newmass = mass + sw.get_weaponcnt() * 1;
            basemass += 1.0;
        }
        if (adj.contains("Artemis V")) {
            newmass = mass + sw.get_weaponcnt() * 1.5;
            basemass += 1.5;
        }
        if (adj.contains("Apollo")) {
            newmass = mass + sw.get_weaponcnt() * 1.0;
            basemass += 1.0;
        }
        // Ammo tons are added back to both total mass and slots.
        newmass += ammofact;
        crit = (int) (crit + ammofact);
        (support.getSupport_weapons().get(pos)).set_weaponmass(newmass);

        (support.getSupport_weapons().get(pos)).set_weaponcrits(crit);
        (support.getSupport_weapons().get(pos)).setBasecrit(basecrit);
        (support.getSupport_weapons().get(pos)).setBasemass(basemass);

    }

 	/**
	 * Asks to write the number of equipments.
     *
	 * @param header The header.
	 * @param cnt The number of weapons
	 * @param loc Location of the added weapon
	 * @param s Part uniq hex string
	 * @param wp The mechtech_wpn equipment to add.
	 * @param ammon The ammo amount
	 * @param pos Position of the weapon to replace, -1 to append
	 * @param increment The step of the offered amounts
	 * @param startfrom The mass the offered amounts start from
	 * @param count The number of offered amounts
	 */
	public void GetNumberofEquipments(String header, int cnt, String loc, String s, Mechtech_wpn wp, int ammon, int pos, double increment, double startfrom, int count) {
        // Builds the amount choices for an equipment item. Ordinary items list count steps of
        // startfrom plus mass per step × step × increment, for example 0.5, 1.0, 1.5 and 2.0 for
        // mass 1, increment 0.5 and count 4; cargo bays add their cargo capacity. Infantry bays
        // list trooper counts or half-ton masses instead.
        boolean cargobay = Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wp.get_id());
        double cargocapacity = 0;
        if (cargobay) {
            cargocapacity = sc.getCargoCapacity(wp.get_id(), 0.5);
        }
        boolean infbay = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wp.get_id());
        CharSequence[] masses;
        // A mass marked "Var" counts as 1 t per step; otherwise the catalog mass is parsed with a
        // comma or star stripped.
        if (!infbay) {
            masses = new CharSequence[count];

            for (int i = 1; i <= count; i++) {
                double rmass;
                if (wp.get_mass().contains("Var")) { // a variable mass counts as one ton per step
                    rmass = 1;
                } else {
                    rmass = Double.parseDouble(wp.get_mass().replace(",", ".").replace("*", "").trim());
                }
                double mult = startfrom + rmass * i * increment;
                if (!cargobay)
                    masses[i - 1] = dc.format(mult) + "t , " + Integer.toString(1) + "slot";
                else
                    masses[i - 1] = dc.format(mult) + "t , " + Integer.toString(1) + "slot (" + dc.format(i * cargocapacity) + "t cargo)";

            }
        } else {

            // Capacity spec for the infantry bay type.
            MechCommon.TransportSpec tspec = sc.getTransportbayCapacity(wp.get_id());
            List<String> bvertemp = new ArrayList<>();
            // Fractional or small vehicles list single troopers up to 5 × the nominal count, each
            // with its mass; types 345 and 344 always use the half-ton list.
            if ((support.isFractionalaccounting() || support.isSmallsize()) && wp.get_id() != 345 && wp.get_id() != 344) {
                int r;
                int inf = tspec.troopers_in_nominal_tons * 5;
                for (int i = 0; i < inf; i++) {
                    r = i + 1;
                    bvertemp.add(r + " troopers (" + dc.format(r * tspec.increment) + " tons)");
                }
            } else {

                double actual_mass;
                int actual_cap;
                int actual_cap_previous = 0;
                // Half-ton steps up to 12.5 t, listing only the steps where capacity grows: with
                // 0.75 t per trooper, 1.0, 1.5 and 2.5 t appear but 2.0 t does not.
                for (int i = 0; i < 25; i++) {
                    actual_mass = (i + 1) * 0.5;
                    actual_cap = (int) Math.floor(actual_mass / tspec.increment);
                    if (actual_cap > actual_cap_previous) {
                        String temp4 = "";
                        if (wp.get_id() != 345 && wp.get_id() != 344) temp4 = "(max " + actual_cap + " troopers)";
                        bvertemp.add(dc.format(actual_mass) + " tons " + temp4);
                        actual_cap_previous = actual_cap;
                    }
                }
            }

            masses = new CharSequence[bvertemp.size()];
            for (int i = 0; i < bvertemp.size(); i++) {
                masses[i] = bvertemp.get(i);
            }
        }

        final CharSequence[] fmasses = masses;
        final Mechtech_wpn fwp = wp;
        final int fcnt = cnt;
        final int fpos = pos;
        final int fammon = ammon;
        final double fincrement = increment;
        final double fstartfrom = startfrom;
        final String fs = s;
        final String floc = loc;
        final boolean finfbay = infbay;
        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle(header);
        builder.setItems(fmasses, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The chosen amount is (index + 1) × increment; standard infantry bays read the
                // tons back from the label text instead, for example "1.5" from "1.5 tons ...".
                if (!finfbay)
                    AddNumberedWeapon(fcnt, floc, fs, fwp, fammon, fpos, (item + 1) * fincrement, fstartfrom);
                else {
                    MechCommon.TransportSpec tspec = sc.getTransportbayCapacity(fwp.get_id());
                    if (!support.isFractionalaccounting() && !support.isSmallsize()) {
                        String mstmp = fmasses[item]+"";
                        mstmp = mstmp.substring(0, mstmp.indexOf("t")-1);
                        try {
                            Double dt = Double.parseDouble(mstmp);
                            AddNumberedWeapon(fcnt, floc, fs, fwp, fammon, fpos, dt, fstartfrom);
                        } catch (Exception e1) {
                        }
                    } else {
                        // Fractional infantry choices are trooper counts, so the amount is
                        // troopers × mass per trooper.
                        AddNumberedWeapon(fcnt, floc, fs, fwp, fammon, fpos, (item + 1) * tspec.increment, fstartfrom);
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

	/**
	 * Adds the new weapon to the end of the list, or replaces the weapon at position id.
     *
	 * @param cnt The number of weapons
	 * @param loc Location of the added weapon
	 * @param s Part uniq hex string
	 * @param wp The mechtech_wpn equipment to add.
	 * @param ammon The ammo amount
	 * @param id Position to replace, -1 to append a new weapon
	 * @param amount The chosen amount
	 * @param startfrom The mass the amount is added to
	 */
	public void AddNumberedWeapon(int cnt, String loc, String s, Mechtech_wpn wp, int ammon, int id, double amount, double startfrom) {
		// Adds a row whose mass is count × unit mass × (startfrom + amount) plus ammo tons, for
		// example count 1, unit 1 and amount 1.5 give 1.5 t; every such row takes one slot.
		MechCommon.MechStat ms = SupportCommon.GetStats(wp, support.get_mass(), support.get_config(), support.isFractionalaccounting() || support.isSmallsize());
		double ammomasstmp = 0;
		if (ammon > 0) {
			ammomasstmp = ammon / wp.get_ammo();
		}
		int heatamount = cnt * ms.heat;
		SupportWeapon sw = new SupportWeapon(-99, support.get_id(), cnt, wp.get_wpn_hmpname(), loc, heatamount, ammon, 1, cnt * ms.mass * (startfrom + amount) + ammomasstmp, wp.get_id(), wp.get_rangetxt(), wp.get_tohit(), wp.get_tc(), wp.get_damage(), false, (int) Math.floor(wp.get_ammo()), wp.get_heat(), wp._eq_cost, wp._ammo_cost, "", wp.get_mechtech_eq_id(), wp.get_wpn_type(), wp.get_mass(), s, wp.getAux1());
		// -1 appends; any other value replaces that position.
		if (id == -1) support.getSupport_weapons().add(sw);
		else support.getSupport_weapons().set(id, sw);
		RefreshViews();
	}

	/**
	 * Opens the BV calculation dialog
	 */
	public void OpenBVCalc() {
		View alertView = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
		TextView t = (TextView) alertView.findViewById(R.id.bvcalc_text);
		// With on-the-fly calculation off, BV is recomputed first so the text matches the design.
		if (!recalcbvonthefly) {
			ReCalcBV(true);
        }
		t.setText(MFCommon.fromHtml(bvcalctxt));
		Linkify.addLinks(t, Linkify.ALL);
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(alertView);
		builder.setTitle("BV Calculation");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 *  Opens the Cost calculation dialog
	 */
	public void OpenCostCalc() {
		View alertView = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
		TextView t = (TextView) alertView.findViewById(R.id.bvcalc_text);
		if (!recalcbvonthefly) {
            ReCalcBV(true);
        }
		t.setText(MFCommon.fromHtml(costcalctxt));
		Linkify.addLinks(t, Linkify.ALL);
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(alertView);
		builder.setTitle("Cost Calculation");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Opens the welcome message
	 */
	public void OpenNotice() {
		// Confirming the notice stores the flag and hides the notice button for the rest of this
		// screen.
		View alertView = LayoutInflater.from(this).inflate(R.layout.notice, null);
		TextView t = (TextView) alertView.findViewById(R.id.notice_text);
		t.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
		Linkify.addLinks(t, Linkify.ALL);
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(alertView);
		builder.setTitle("Read This First");
		builder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mfc.set_Preference("mfsupporteditor_notice", true);
				findViewById(R.id.notice).setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * AddEquipment button
	 * @param mass The weight of the new equipment.
	 * @param wname The name of the new equipment.
	 */
	public void AddEquipment(double mass, String wname) {
		// Adds a free-form equipment row with one slot and no catalog id (-1); CalculateEquipments
		// keeps it because it is not a generated type.
		SaveData();
        SupportEquipment se = new SupportEquipment(-99, support.get_id(), wname, 1, mass, "0", 1,-1);
		support.getSupport_equipments().add(se);
		RefreshViews();
	}

	/**
	 * Lists the timings of the last RefreshViews in milliseconds.
	 */
	public void OpenBenchmark() {
		View alertView = LayoutInflater.from(this).inflate(R.layout.notice, null);
		TextView t = (TextView) alertView.findViewById(R.id.notice_text);
		String out = "";
		out = out + "<br/>ChangeSpinners:" + ts_changespinners;
		out = out + "<br/>Battletech Writeback:" + ts_battletechwriteback;
		out = out + "<br/>ChangeMovement:" + ts_changemovement;
		out = out + "<br/>SetControlVisibility:" + ts_setcontrolvisibility;
		out = out + "<br/>CalculateInternalStats:" + ts_calculateinternalstats;
		out = out + "<br/>CalculateEngineStats:" + ts_calculateenginestats;
		out = out + "<br/>CalculateMovement:" + ts_calculatemovement;
		out = out + "<br/>CalculateHeatsinks:" + ts_calculateheatsinks;
		out = out + "<br/>CalculateArmor:" + ts_calculatearmor;
		out = out + "<br/>CalculateStructure:" + ts_calculatestructure;
		out = out + "<br/>CalculateTarcomp:" + ts_calculatetarcomp;
		out = out + "<br/>CalculateWeapons:" + ts_calculateweapons;
		out = out + "<br/>CalculateFactors1:" + ts_calculatefactors1;
		out = out + "<br/>CalculateFactors2:" + ts_calculatefactors2;
		out = out + "<br/>CalculateUsedTons:" + ts_calculateusedtons;
		out = out + "<br/>Critical Sheet Calculation:" + ts_critsheet;
		out = out + "<br/>Sheet/Fill Location:" + ts_filllocation;
		out = out + "<br/>Sheet/Fill Distro:" + ts_distro;
		out = out + "<br/>Critical CheckDropTargets:" + ts_criticalcheckdroptargets;
		out = out + "<br/>Battletech ChangeArmorMass:" + ts_battletechchangearmormass;
		out = out + "<br/>Battletech RefreshDetail:" + ts_battletechrefreshdetail;
		out = out + "<br/>PrintSummaries:" + ts_printsummaries;
		out = out + "<br/>RecalcBV:" + ts_recalcbv;
		out = out + "<br/>ASCard:" + ts_ascard;
		out = out + "<br/><br/>Total:" + ts_all + " ms";

		t.setText(MFCommon.fromHtml(out));
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(alertView);
		builder.setTitle("Benchmark");
		builder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Compares the recalculated BV values with the stored ones.
	 */
	public void TestBV() {
		// Loads stored designs with ids 1 to 99 into support and compares stored and recomputed
		// BV2; the last loaded record stays in support.
		String out = "";
		for (int i = 1; i < 100; i++) {
			try {
				support = db.getSupport(i, mff.getFavourites());
				int oldbv = support._bv2;
				out += "<br/>Comparing " + support._name + " " + support._varnt + " (" + support._id + ") ";
				ReCalcBV(true);
				if (support.get_bv2() != oldbv) {
					out += " <b>Original: " + oldbv + "  Calculated:" + support.get_bv2() + "</b>";
				} else out += " OK";
			} catch (Exception e) {
				out += "<br/>Error retrieving " + i;
			}

		}
		View alertView = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
		TextView t = (TextView) alertView.findViewById(R.id.bvcalc_text);
		t.setText(MFCommon.fromHtml(out));
		Linkify.addLinks(t, Linkify.ALL);
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(alertView);
		builder.setTitle("BV Calculation");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Starts the action mode for a browsed support vehicle.
	 * @param pos the position of the record in the browse list.
	 */
	public void StartActionMode(int pos) {
		// Row position and record are stored for the callback before the mode starts, because
		// onCreateActionMode reads the record at once.
		actionmodepos = pos;
		activ = this;
		actionmoderecord = browsefragment.allsupports.get(actionmodepos);
		mActionMode = startActionMode(mActionModeCallback);

	}
	
	/**
	 * Element 0 is the stored slot limit (5 when unreadable), element 1 the next level: 25 below
	 * 25, otherwise the limit plus 25, so 50 gives 75.
	 */
	public List<Integer> GetNextUpgrade() {
        int initupg = 25;
        int lastupg;
        try {
            lastupg = Integer.parseInt(mfc.get_PreferenceString("pref_maxseditor"));
            initupg = lastupg +25;
        } catch (Exception e) {
            lastupg = 5;
        }

        int nextupg = lastupg >= 25 ? initupg : 25;

        List<Integer> lis = new ArrayList<Integer>();
        lis.add(lastupg);
        lis.add(nextupg);
        return lis;
    }

	/**
	 * Lists the quirks available for this unit type not yet taken, each labelled with its sign and
	 * value; a choice is added and the packed quirk string rebuilt.
	 */
	public void AddQuirk() {
		List allquirks = DesignQuirk.getDesignQuirks("S", support._utype,support.design_quirks);
		String[] aquirks = new String[allquirks.size()];
		for(int c=0;c<allquirks.size();c++) {
			String bd = " (" + (((DesignQuirk) allquirks.get(c)).qtype > 0?"+":"-") + ((DesignQuirk) allquirks.get(c)).value + ")";
			aquirks[c] = ((DesignQuirk) allquirks.get(c)).quirk + bd;
		}

		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setTitle("Select Quirk");
		builder.setItems(aquirks, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				support.design_quirks.add(((DesignQuirk)allquirks.get(item)));
				support._design_quirks = DesignQuirk.RepackDesignQuirks(support.design_quirks);
				detailfragment.RefreshQuirks();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog chquirk = builder.create();
		chquirk.show();
	}

	/**
	 * Lists modifications allowed for the chassis rating, mass and config, labelled with rating,
	 * availability and multiplier; a choice goes through OnChassisModChange, which may change the
	 * armor type.
	 */
	public void AddChassisMod() {
		List allmods = sc.getChassisMods(support.rating_internal,support._mass,support.supportconfig);
		String[] amods = new String[allmods.size()];
		for(int c=0;c<allmods.size();c++) {
			amods[c] = ((SupportCommon.ChassisMods)allmods.get(c)).name + " (" + ((SupportCommon.ChassisMods)allmods.get(c)).mintechrating + "/" + ((SupportCommon.ChassisMods)allmods.get(c)).availability + ", x" + dc.format(((SupportCommon.ChassisMods)allmods.get(c)).multiplier) + ")";
		}

		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setTitle("Select Chassis Modification");
		builder.setItems(amods, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				support.chassismods.add(((SupportCommon.ChassisMods)allmods.get(item)));
				support._chassis_modifications = sc.getChassisModificationString(support.chassismods);
				OnChassisModChange();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog chassism = builder.create();
		chassism.show();

	}

    /**
     * Adds a cargo bay after the limit checks. Types with a maximum count refuse to go over it,
     * except 304 (only notified) and 303, which is instead limited to floor(mass / 10), for
     * example 5 on 55 tons. The value becomes a capacity and is converted to bay mass unless
     * fractional accounting is on and the row type is 1.
     */
    public void AddCargoBay(String cargobayname,double cargobaycap,boolean fractionalaccounting,int dmgtransfer) {
        int crits = 0;
        int rowtype = 0;
        int capacity = 0;
        int maxnumber = 0;

        // An unknown bay name does nothing.
        SupportCommon.SupportComponent scomp = sc.getCargoBayComponent(cargobayname);
        if (scomp ==  null) return;
        crits = scomp.crits;
		maxnumber = scomp.maxnumber;
        if (maxnumber > 0) {
			double cbal = 0;
			// Sums capacity already mounted for the same bay type.
			for (Iterator<SupportDetail.SupportCargoBay> sciter = support.supports_cargobays.iterator(); sciter.hasNext(); ) {
				SupportDetail.SupportCargoBay scb = sciter.next();
				if (scb._mechtech_wpn_id == scomp.referenceid) {
					cbal += scb._cargocapacity;
				}
			}
			if ((cbal + cargobaycap) > maxnumber) {
				if ((scomp.referenceid != 304)&&(scomp.referenceid != 303)) {
					MFCommon.ShowDialog("Maximum " + Integer.toString(scomp.maxnumber) + " " + scomp.name + " enabled", "warning", this);
					return;
				} else {
					if (scomp.referenceid == 304) {
						MFCommon.NotifyUser("Maximum " + Integer.toString(scomp.maxnumber) + " " + scomp.name + "s are enabled by rules", this);
					}
				}
			}
			if ((scomp.referenceid == 303)&&((cbal + cargobaycap) > Math.floor(support._mass / 10.0))) {
				MFCommon.ShowDialog("Maximum " + dc.format(Math.floor(support._mass / 10.0)) + " " + scomp.name + " enabled", "warning", this);
				return;
			}
		}

        // Row type 0 treats the value as a whole-number capacity.
        rowtype = SupportCommon.getCargoBayRowtype(cargobayname);

		if ((!fractionalaccounting)||(rowtype != 1)) {
			if (rowtype == 0) {
				capacity = (int) Math.floor(cargobaycap);
			} else {
				capacity = 0;
			}
			// The value becomes bay mass for the vehicle's size and accounting.
			cargobaycap = SupportCommon.getCargoBayMass(scomp, cargobaycap, support.isSmallsize(), (support.isFractionalaccounting() || support.isSmallsize()));
		}

        AddSupportCargoBay(scomp.name,cargobaycap,crits,scomp,capacity);

    }

    /**
     * Sorts bays by number and renumbers them 1 to n, keeping groups together, so 2, 2, 5, 7
     * become 1, 1, 2, 3.
     */
    public void ReNumberCargoBays() {
        Collections.sort(support.supports_cargobays, new Comparator<SupportDetail.SupportCargoBay>() {

			@Override
			public int compare(SupportDetail.SupportCargoBay i, SupportDetail.SupportCargoBay j) {
				return (i._cargobay - j._cargobay);
			}
		});

        int cntr = 0;
        int lastcb = -1;
        for(Iterator<SupportDetail.SupportCargoBay> cbiter = support.supports_cargobays.iterator();cbiter.hasNext();) {
            SupportDetail.SupportCargoBay cb = cbiter.next();
            if (lastcb != cb._cargobay) {
                cntr++;
                lastcb = cb._cargobay;
            }
            cb._cargobay = cntr;
        }
    }

    /**
     * Adds the bay with id -2, recalculates bay data and refreshes.
     */
    public void AddSupportCargoBay(String cargobayname,double cargobaycap,int crits,SupportCommon.SupportComponent scomp,int capacity) {
        support.supports_cargobays.add(new SupportDetail.SupportCargoBay(-2,support._id,cargobayname,cargobaycap,crits,scomp.referenceid,capacity,"",scomp.availability, scomp));
        CalculateCargoBays();
        RefreshViews();
    }

    public void DeleteCargobay(int cbay_ref_no) {
        // The bay's doors are subtracted before the bay is removed, while its index is still
        // valid.
        support.doors -= support.supports_cargobays.get(cbay_ref_no).fulldoors;
        support.getSupports_cargobays().remove(cbay_ref_no);
        RefreshViews();
    }

	/**
	 * Adds external payloads at location "Ext", or replaces the row at supportwid. Slots and mass
	 * are count × the ammo's slot value, checked against the external capacity from the last
	 * CalculateWeapons; for example 4 payloads with 3 already carried and 6 allowed are refused,
	 * and the method returns null.
	 */
	public SupportWeapon AddExternalPayload(int numpayloads,Mechtech_ammo ammo,int supportwid) {
        SaveData();

		int techbase = support.getTechbase();
		String suffix = "";
        if (techbase == 2) {
            if (ammo._usedby == 0) {
                suffix = " (IS)";
            }
            if (ammo._usedby == 1) {
                suffix = " (C)";
            }
        }

		double wmass = numpayloads * ammo.crit;
		int wcrit = (numpayloads * ammo.crit);

		if ((support.externals + (numpayloads * ammo.crit)) > support.maxexternals) {
			MFCommon.ShowDialog("Not enough space for that much ordenance", "error", this);
			return null;
		}

        // The payload mass is rounded up to the kilogram.
        wmass = SupportCommon.RoundToKiloUp(wmass);

        SupportWeapon swpn = new SupportWeapon(-99,support.get_id(),numpayloads,ammo.get_ammo_name(),"Ext",0,0,wcrit,wmass,ammo.get_id(),ammo.get_rangetxt(),ammo.get_tohit(),"N",ammo.get_damage(),false,0,"0",ammo.get_ammo_cost(),"0","",ammo.get_mechtech_eq_id(),"EO",ammo.get_mass(),"","");
        if (suffix.length() > 0) swpn._weaponname += suffix;
        // The payload row takes its availability from the ammo's tech rating.
        swpn.availability = ammo.get_tech_rating();

        if (supportwid == -1) {
            support.getSupport_weapons().add(swpn);
        } else {
            support.getSupport_weapons().set(supportwid, swpn);
        }

        CalculateWeapons();
        RefreshViews();

        return swpn;
	}

    public void CloseUnit(int fragmentid) {
    }

    /**
     * Sends the current design as JSON for a record sheet generated on the fly, if the user's
     * rights allow it; the file name is name and variant with spaces replaced by "_", followed by
     * a timestamp.
     */
    public void PrintSupportAdhoc() {
        if (!mfc.CheckAdHocPDFRights("S")) {
            MFCommon.ShowDialog("On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks", "warning", this);
            return;
        }

        String jsondata = SupportCommon.GetJSONExport(support).toString();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        Date now = new Date();
        String strDate = sdf.format(now);

        mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("S"), support._name.replace(" ","_") + "_" + support._varnt.replace(" ","_") + strDate, -1000, -1000, "", -1, jsondata);
        mfc.DontShowSampleWarning();
    }

    /**
     * Every row reports "Body", whatever the index.
     */
    public String GetAmmoLocation(int rowindex) {
		return "Body";
    }
}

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

public class MFSupportEditor extends AppCompatActivity{

    ViewPager2 mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Static, so every instance shares the handler last assigned by CreateDB.
     */
    public static DatabaseHandler db;
    public MFFavourites mff;
    MFBilling billing;

    SupportEditorBrowseFragment    browsefragment;
    SupportEditorFragment          detailfragment;
    SupportEditorBattletechFragment battletechfragment;

    List<String> editstatus;

    boolean browsefragment_active       = false;
    boolean detailfragment_active       = false;
    boolean battletechfragment_active   = false;
    int pagecnt;
    int trycounter                      = 0;
    ActionBar bar;

    /**
     * Shares the formatter instance held by MFCommon.
     */
    final DecimalFormat dc                  = MFCommon.dc;
    final NumberFormat nf                   = NumberFormat.getNumberInstance();
    List<MechRecord> tempsupports;

    int unitid;
    String unitname;
    int user_ttl;
    ActionMode mActionMode              = null;
    int actionmodepos                   = -1;
    Activity activ                      = null;
    public MechRecord actionmoderecord;
    SupportCommon sc;
    MFCommon mfc;
    String unittype;

    List <Integer> ENERGY_WPN      = null;
    List <Integer> BALLISTIC_WPN   = null;
    List <Integer> MISSILE_WPN     = null;
    List <Integer> MISSILE_WPN_ALL = null;
    List <Integer> MELEE_WPN       = null;
    List <Integer> ALL_WPN         = null;

    MFSync sync;
    boolean syncinprogress = false;
    String screenorientation = "normal-port";

    int selectedid                  = -1;
    boolean saved                   = true;
    boolean loadcomplete            = false;
    boolean editorrules             = false;
    boolean colorcodes              = true;
    int  constraint                 = 0;
    int requestid                   = -1;
    int positionselected            = 0;

    boolean editmode                = false;
    boolean removecomparmor         = false;
    boolean blockremove             = false;
    boolean havearmorcomps          = false;
    boolean dontshowinvalid         = false;

    boolean dontresetcount          = false;
    boolean copyoverview            = false;
    boolean hidecustoms             = false;

    SupportDetail support           = null;


    String bvcalctxt       = "";
    String costcalctxt     = "";

    boolean backpressed    = false;
    boolean fulleditor     = false;
    boolean recalcbvonthefly=true;
    boolean shownonweapons = false;
    Bitmap bitmap          = null;
    boolean check_existing = false;
    public static final int MAX_WEAPON_THRESHOLD = 500;
    public static final int MAX_AMMO_THRESHOLD = 500;
    public static final int PICK_PICTURE = 31531;


    // timestamps to measuring operation times
    Long ts_changespinners          = 0L;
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
     * Final, so these timestamps always stay 0.
     */
    final Long ts_critsheet         =0L;
    final Long ts_filllocation      =0L;
    final Long ts_distro            =0L;

    Long ts_ascard                  = 0L;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try{
            // The restored state comes from SavedInstanceFragment, not from the system bundle,
            // which onSaveInstanceState empties. Any failure is ignored and leaves the views
            // unrestored.
            Bundle savedState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            super.onRestoreInstanceState(savedState);
        }catch(Exception ex){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);
        // The database location is set before CreateDB builds the DatabaseHandler.
        DatabaseHandler.setDBLoc(this);

        setContentView(R.layout.activity_mfsupporteditor);
        if(savedInstanceState==null) {
            // When the system supplies no state, the copy pushed in onSaveInstanceState is popped
            // instead, so a restored editor still gets its support record and fragments.
            savedInstanceState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
        }
        Display display = this.getWindowManager().getDefaultDisplay();

        //      ------------------- initialize activities ----------------------
        mfc = new MFCommon(this,display);
        user_ttl = mfc.user_ttl;
        // Logging happens only at user_ttl 99.
        if (user_ttl==99) MFCommon.writeLog("MFSupportEditor", "MFSupportEditor starts, MFCommon initialized");

        mff = new MFFavourites(this, display);
        CreateDB();
        sc = new SupportCommon();

        try {
            // The pref_physrules preference picks TM rounding, otherwise BMR. TM is also used when
            // the preference cannot be read.
            if (MFCommon.get_Preference("pref_physrules", this)) {
                sc.physrounding = "TM";
            } else {
                sc.physrounding = "BMR";
            }
        }catch (Exception ex){
            sc.physrounding = "TM";
        }
        try{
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
            // Unlike the other flags, hidecustoms falls back to true when its preference cannot be
            // read.
            hidecustoms = true;
        }

        syncinprogress = false;

        // Full editor only above user_ttl 500; exactly 500 does not qualify.
        if(mfc.user_ttl>500) {
            fulleditor = true;
        }else{
            fulleditor = false;
        }

        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");


        // set preferences

        if(!mfc.get_Preference("firstrun_supporteditor")){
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
        if(savedInstanceState==null) {
            try {
                Intent intent = getIntent();
                // Extras arrive as strings. A missing constraint or requestid, or a non-numeric
                // value, throws and drops into the catch, which resets everything to browse
                // defaults.
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                    // -100 is read the same as no request id.
                    if (requestid == -100) requestid = -1;
                } else {
                    requestid = -1;
                }
            } catch (Exception ex) {
                constraint  = 0;
                requestid   = -1;
                pagecnt = 3;
                selectedid      = -1;
                positionselected  = 0;
            }
        }else{


            selectedid = savedInstanceState.getInt("selectedid");
            support = (SupportDetail)savedInstanceState.getSerializable("support");
            // A bundle without a support record still yields an empty one, so later code never
            // sees null.
            if(support==null) support = new SupportDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            pagecnt  = savedInstanceState.getInt("pagecnt");
            positionselected = savedInstanceState.getInt("positionselected");
            constraint = savedInstanceState.getInt("constraint");
            browsefragment = (SupportEditorBrowseFragment)getSupportFragmentManager().getFragment(savedInstanceState, SupportEditorBrowseFragment.class.getName());

            detailfragment = (SupportEditorFragment)getSupportFragmentManager().getFragment(savedInstanceState, SupportEditorFragment.class.getName());
            battletechfragment =(SupportEditorBattletechFragment)getSupportFragmentManager().getFragment(savedInstanceState, SupportEditorBattletechFragment.class.getName());
            // The weapon catalogs are reloaded only on restore.
            ReloadWpnCatalogs();
        }
        // -------------- initialize fragments
        pagecnt = 3;

        mSectionsPagerAdapter = new SectionsPagerAdapter(this);

        mViewPager = (ViewPager2) findViewById(R.id.pager);
        // The orientation string comes from the pager's tag in whichever layout variant was
        // inflated, and replaces the "normal-port" default.
        screenorientation = (String) mViewPager.getTag();
        // With three pages, a limit of 3 keeps every page's fragment alive while swiping between
        // them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // notice button
        findViewById(R.id.notice).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                OpenNotice();
            }
        });

        // billing stays null if MFBilling cannot be built, so users of it must check.
        try {
            billing = new MFBilling(this, 0);
        }catch(Exception ex){
            billing = null;
        }

        // Built after the database and MFCommon exist, since it takes both.
        this.sync = new MFSync(db,mfc, this);

        try {
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    // Cleared first so repeated menu creation does not stack duplicate items.
                    menu.clear();
                    CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    // Returns false, so the selection is not reported as consumed here.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        GetPictureActivityResultLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only RESULT_OK results reach PictureActivityResult; cancelled picks are
                        // dropped.
                        if(result.getResultCode()== Activity.RESULT_OK){
                            Intent data = result.getData();
                            PictureActivityResult(result.getResultCode(), data);
                        }
                    }
                }
        );

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // save the edited support and the fragments
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("support", support);
        savedInstanceState.putInt("selectedid", selectedid);
        savedInstanceState.putInt("pagecnt", pagecnt);
        savedInstanceState.putInt("constraint", constraint);
        getSupportFragmentManager().putFragment(savedInstanceState, SupportEditorBrowseFragment.class.getName(), browsefragment);
        getSupportFragmentManager().putFragment(savedInstanceState, SupportEditorFragment.class.getName(), detailfragment);
        getSupportFragmentManager().putFragment(savedInstanceState, SupportEditorBattletechFragment.class.getName(), battletechfragment);
        //saving workaround
        SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) savedInstanceState.clone());
        savedInstanceState.clear();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        MFCommon.ctx = this;
        if(!mfc.get_Preference("firstrun_supporteditor")){
            ShowHelp_SupportEditor(0);
            mfc.set_Preference("firstrun_supporteditor", true);
        }
        // Refreshes only when a record was selected and the fragments came back. detailfragment is
        // used here but only battletechfragment is null-checked. loadcomplete is false while the
        // fragments are filled and activated, and true while RefreshViews runs.
        if(selectedid!=-1 && battletechfragment!=null && support!=null){
            loadcomplete=false;
            detailfragment.RefreshDetail();
            detailfragment.ConfigChange();
            battletechfragment.SetConfig();
            loadcomplete = true;

            RefreshViews();

            loadcomplete=false;
            editmode=true;
            detailfragment.ActivateEditor();
            battletechfragment.ActivateEditor();
            // Page 1 is the overview, so a resumed edit reopens there instead of the browse list.
            mViewPager.setCurrentItem(1);
            loadcomplete=true;
        }
    }

    public boolean CreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mfsupporteditor, menu);

        MenuItem bm = menu.findItem(R.id.action_benchmark);
        MenuItem up = menu.findItem(R.id.action_upgrade);

        // Benchmark is shown from user_ttl 220 upward.
        if(mfc.user_ttl<220) bm.setVisible(false);
        // Upgrade is hidden above user_ttl 200 or once the unlimited preference is set. So for ttl
        // 201 to 219 both items are hidden.
        if(mfc.user_ttl>200 || MFCommon.get_Preference("mfportable_seditorunlimited", this)) up.setVisible(false);

        return true;
    }

    @Override
    public void onBackPressed(){
        // Back first returns to the browse page and only leaves the activity from page 0.
        if (mViewPager.getCurrentItem()!=0){
            mViewPager.setCurrentItem(0);
        }else{
            super.onBackPressed();
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch down outside the focused text field clears its focus and hides the keyboard. The
        // event is still passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { View v = getCurrentFocus();
            if (v instanceof EditText) { Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) { v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); } }
        } return super.dispatchTouchEvent( ev );
    }

    public void ShowHelp_SupportEditor(int activepage){
        int[] tutorial = {};
        // Indexes follow the pager pages. Page 2 has five slides, and any other value shows the
        // browse help.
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

    public void CreateDB(){
        db = new DatabaseHandler(this);
        try{
            // Database creation failure is rethrown as an Error, which ends the activity start.
            db.createDataBase();
        } catch(Exception ie){throw new Error("Unable to create database");}
    }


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
        // Returns the superclass result rather than true, even for handled items.
        return super.onOptionsItemSelected(item);
    }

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

    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        // show context menu
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // If the title or inflation fails, the mode still starts, just with an empty menu.
            try {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                //get selected unit
                mode.setTitle(actionmoderecord._name+" "+actionmoderecord._varnt);
                inflater.inflate(R.menu.mfsupportedit_context, menu);
            }catch(Exception e){

            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    OpenSupport(actionmoderecord.get_id(),0);
                    return true;
                case R.id.action_createcopy:
                    // -2 as the first argument asks for a copy of the given id; plain edit passes
                    // the id with 0.
                    OpenSupport(-2,actionmoderecord.get_id());
                    return true;
                case R.id.action_delete:
                    DeleteSupport(actionmoderecord.get_fullname(),actionmoderecord.get_id(),actionmodepos);
                    return true;
                case R.id.action_print:
                    PrintSupport(actionmoderecord.get_id());
                    return true;
                case R.id.action_sim:

                    // Ids at or above 10000000 are refused with a sync prompt before MFSim is
                    // started.
                    if(actionmoderecord.get_id()>=10000000){
                        MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", activ);
                        return true;
                    }
                    Intent mainIntent = new Intent(getApplicationContext(),MFSim.class);
                    mainIntent.putExtra("hu.cylevik.mfportable.constraint", "0");
                    mainIntent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(actionmoderecord.get_id()));
                    mainIntent.putExtra("hu.cylevik.mfportable.selectedsupportname", actionmoderecord.get_name()+" "+actionmoderecord.get_varnt());
                    mainIntent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(actionmoderecord.get_id()));
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    return true;
                case R.id.action_share:
                    // The same 10000000 threshold blocks sharing. The shared text is SHARE_SUPPORT
                    // followed by the id.
                    if(actionmoderecord.get_id()>=10000000){
                        MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", activ);
                        return true;
                    }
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
            // Cleared so a new action mode can be started for the next selection.
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing changes on prepare, so false.
            return false;
        }
    };

    // picture picker
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    String imageid = "";
}

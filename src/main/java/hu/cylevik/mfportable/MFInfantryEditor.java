/*
 * Drives the three-page infantry design editor: a browse list of the user's custom units, an
 * overview page and a details page, held in a ViewPager2 whose fragments call back into this
 * activity. Opening a unit loads an InfantryDetail into the shared infantry field. RefreshViews
 * then recomputes internal stats, movement, structure, armor and weapon tables on that object and
 * pushes the results back into both editing fragments. Each edit handler first copies the
 * fragments' controls into infantry through SaveData, then recalculates and refreshes. The
 * loadcomplete flag gates which refresh steps run, selectedid and editmode track the open design,
 * and syncinprogress holds off saving and overlapping server work while a sync, fluff refresh or
 * image upload runs.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MFInfantryEditor extends AppCompatActivity {
    //< ----------- CLASSES----------->
    class ErrorObject{
        /**
         * Either "OK" or the problem titles joined by "/ ", as built by GetInfantryEditStatus;
         * callers compare it with "OK" to decide whether the design is valid.
         */
        final String message;
        /**
         * Short codes such as "conflict" and "oversized", one per problem found, in the same order
         * as the parts of the message.
         */
        final List<String> errcodes;
        public ErrorObject(String message, List<String> errcodes){
            this.message = message;
            this.errcodes = errcodes;
        }
    }

    //< ----------- DB & COMMON ----------->
    public static DatabaseHandler db;
    /**
     * Built in onCreate from this activity and the default display; used for preferences, dialog
     * builders, online checks, billing limits and downloads throughout the class.
     */
    MFCommon mfc;
    InfantryCommon ic;
    MFSync sync;
    MFBilling billing;

    /**
     * user_ttl is copied from mfc.user_ttl in onCreate; the value 99 turns on the extra writeLog
     * and NotifyUser diagnostics in the sync code. pagecnt is the page count the pager adapter
     * reports, and onCreate always ends up setting it to 3.
     */
    int user_ttl, pagecnt;
    /**
     * Its getFavourites() result is passed to every unit load and list load in this class.
     */
    public MFFavourites mff;    //favourite catalog
    final DecimalFormat dc = MFCommon.dc;
    final NumberFormat nf = NumberFormat.getNumberInstance();

    //Fragments
    InfantryEditorBrowseFragment browsefragment;
    /**
     * These three references are filled by SectionsPagerAdapter.createFragment or restored from
     * the saved bundle. Most editor methods call detailfragment and battletechfragment directly,
     * and isEventBlocked checks them before any edit handler runs.
     */
    InfantryEditorFragment detailfragment;
    InfantryEditorBattletechFragment battletechfragment;
    SectionsPagerAdapter mSectionsPagerAdapter;

    //Gui Controls
    ViewPager2 mViewPager;

    /**
     * OpenInfantry waits until all three of these flags are true before it opens a unit.
     */
    boolean browsefragment_active = false;
    boolean detailfragment_active = false;
    boolean battletechfragment_active = false;
    /**
     * Counts the delayed retries OpenInfantry makes while the fragment flags are not all true;
     * once it reaches MFCommon.WAIT_TRIES an error is shown instead of retrying.
     */
    int trycounter = 0;

    //custom action mode
    ActionMode mActionMode = null;
    /**
     * Browse-list record the contextual action bar acts on, with its list position in
     * actionmodepos; both are set in StartActionMode and read by every action of the bar.
     */
    public MechRecord actionmoderecord;
    int actionmodepos = -1;
    Activity activ = null;
    boolean syncinprogress = false; //sync in progress flag
    /**
     * Replaced in onCreate by the pager view's tag, which is cast to a String.
     */
    String screenorientation = "normal-port";

    //Design changing
    int selectedid = -1;
    /**
     * Set false by the Save choice before SaveInfantry runs and set true only when the store
     * returns a usable id, so the caller can tell whether to go on opening another unit.
     */
    boolean saved = true;
    /**
     * Gate for RefreshViews: while false it skips the fragment spinner and write-back step and the
     * BV, detail, summary and card refresh. RefreshViews clears it while running those steps, so
     * any refresh reached from inside them skips them too.
     */
    boolean loadcomplete = false;
    boolean editorrules = false;
    boolean colorcodes = true;
    /**
     * Read from the launching intent's constraint extra and kept across restarts through the saved
     * bundle; 0 when the intent has none.
     */
    int constraint = 0;
    /**
     * Unit id asked for by the launching intent; -1 when absent or empty, and an intent value of
     * -100 is also turned into -1.
     */
    int requestid = -1;
    ActionBar bar;
    int positionselected = 0;
    /**
     * True from opening a design until CancelEdit; SaveInfantry does nothing while it is false.
     */
    boolean editmode = false;
    boolean removecomparmor = false;
    boolean blockremove = false;
    boolean havearmorcomps = false;
    boolean dontshowinvalid = false;
    boolean dontresetcount = false;
    boolean copyoverview = false;
    boolean hidecustoms = false;
    /**
     * The design being edited, shared with both editing fragments; every Calculate method reads
     * and rewrites its fields in place, so the order of those calls matters.
     */
    InfantryDetail infantry = null;
    /**
     * HTML explanations kept from the last ReCalcBV run; OpenBVCalc shows this one and
     * OpenCostCalc shows costcalctxt.
     */
    String bvcalctxt = "";
    /**
     * Refilled on each GetInfantryEditStatus call with one HTML line per problem found;
     * OpenProblemList lists these lines.
     */
    List<String> editstatus;
    String costcalctxt = "";
    boolean backpressed = false;
    /**
     * Set in onCreate: true only when user_ttl is above 500.
     */
    boolean fulleditor = false;
    /**
     * When false, ReCalcBV only runs when forced, which SaveInfantry, OpenBVCalc and OpenCostCalc
     * do.
     */
    boolean recalcbvonthefly = true;
    boolean shownonweapons = false;
    /**
     * Recycled and cleared whenever OpenNewInfantry loads a unit; GetPictureOutput compresses this
     * field.
     */
    Bitmap bitmap = null;
    /**
     * Set true when a template copy or an imported unit is opened through OpenNewInfantry.
     */
    boolean check_existing = false;

    /**
     * All augmentation entries for "CI", loaded once in onCreate; AddAugmentation passes them in
     * for filtering against the current design.
     */
    List<Mechtech_Aug> augmentations;
    /**
     * Scratch list used to refill the browse list after a sync or fluff refresh.
     */
    List<MechRecord> tempinfantrys;
    /**
     * File name of the picture being uploaded; the upload callback adds it to the picture spinner
     * and stores it on the design.
     */
    String imageid = "";
    private ProgressDialog2 progressDialog;
    /**
     * Millisecond timings of the RefreshViews steps, reset to zero at the start of each refresh
     * and listed by OpenBenchmark.
     */
    Long ts_changespinners = 0l;
    Long ts_battletechwriteback = 0l;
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
    /**
     * Constant zero entries that OpenBenchmark prints next to the measured timings.
     */
    final Long ts_critsheet=0l, ts_filllocation=0l, ts_distro=0l;
    Long ts_ascard = 0l;
    int unitid;
    String unittype;
    String unitname;

    /**
     * BACKGROUND PROCESS
     */
    private class CustomInfantryFluffRefreshTask extends AsyncTask2 {
        /**
         * Runs off the UI thread: posts the encrypted login and mode "R" to the custom infantry
         * fluff web service, then hands the raw reply to HandleCustomInfantryFluffSyncResult. Any
         * exception in posting or handling turns the result into "err", which onPostExecute
         * reports; otherwise the result is "OK".
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "OK";
            try {
                //READ SYNC DATA THEN CALL WEB SERVICE
                MCrypt mc2 = new MCrypt();
                // The login string joins a fixed prefix, the stored login name and the mc2.md5
                // value of the stored password with "_,_" separators; it is then encrypted and
                // hex-encoded for the "mylogin" field.
                String loginstr = "MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mc2.md5(mfc.get_PreferenceString("pref_mfpassword"));
                String login = MCrypt.bytesToHex ( mc2.encrypt(loginstr));
                // the result data in string, response from server
                List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(2);
                nameValuePairs2.add(new BasicNameValuePair("mylogin", login));
                nameValuePairs2.add(new BasicNameValuePair("mode", "R")); //R-Refresh
                String payload = MFCommon.postData(MFCommon.CUSTOM_INFANTRY_FLUFF_WS, nameValuePairs2);
                //notify user if user_ttl>98
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFInfantryEditor.CustomInfantryFluffRefreshTask", "Payload posted");
                }
                db.HandleCustomInfantryFluffSyncResult(payload);
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFInfantryEditor.CustomInfantryFluffRefreshTask", "Sync Result Handled");
                }

            } catch (Exception e) {
                //notify user if user_ttl>98
                result = "err";
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFInfantryEditor.CustomInfantryFluffRefreshTask", "Sync exception " + e.toString());
                }
            }
            return result;
        }

        /**
         * Shows a non-cancellable progress dialog that onPostExecute dismisses; any failure to
         * show it is ignored.
         */
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = ProgressDialog2.show(MFInfantryEditor.this, "", "Getting data from server...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(0);
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Stops here when the activity is finishing, so no views of a closing activity are
            // touched.
            if (isFinishing()){ return;}
            if (mfc.user_ttl == 99) {
                MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask3", "Sync Result:" + result);
            }
            // The whole browse list is replaced by the fresh custom units, ordered by the
            // fragment's orderbystr, and the adapter is told to redraw.
            browsefragment.allinfantrys.clear();
            tempinfantrys = db.getInfantrys("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false,dontshowinvalid);
            //todo: has to be fixed, that the currently open infantry unit will not be deleted
            browsefragment.allinfantrys.addAll(tempinfantrys);
            browsefragment.sa2.notifyDataSetChanged();
            if (mfc.user_ttl == 99) {
                MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask3", "Browser refreshed");
            }
            progressDialog.dismiss();
            // The failure notice comes only after the list is rebuilt, so even a failed refresh
            // shows the current local state.
            if (result.contains("err")) {
                try {
                    MFCommon.NotifyUser("Custom Infantry Syncronizaton Failed", MFInfantryEditor.this);
                } catch (Exception exx) {
                }

            }
            // Clearing the flag lets saving, uploads and new syncs run again. A design with a
            // positive selectedid is reopened through OpenInfantry, which first asks whether to
            // save or discard the current edits, so the refreshed fluff can be shown.
            syncinprogress = false;
            if (selectedid>0){OpenInfantry(selectedid,-1);}
            browsefragment.SetMessageBar();
            if (detailfragment != null) {detailfragment.RefreshPictures();}
        }
    }

    //Save and Restore Instance State
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // The bundle the system passes in was cleared by onSaveInstanceState, so the parked
            // copy is popped from SavedInstanceFragment and given to the base class instead;
            // failures are ignored.
            super.onRestoreInstanceState(SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData());
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the editor. It reads preferences, creates the database handler and common helpers,
     * then restores the open design and fragment references from the parked bundle or reads the
     * launching intent. Last it wires the pager, notice banner, billing, sync helper, menu and
     * picture picker. CreateDB runs before every call here that uses the static db field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //free memory
        System.gc();
        super.onCreate(savedInstanceState);
        DatabaseHandler.setDBLoc(MFInfantryEditor.this);
        setContentView(R.layout.activity_mfinfantryeditor);
        //------------RESTORE OR SET DEFAULTS-----------------
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            // An empty bundle means the data was parked by onSaveInstanceState, so it is fetched
            // back from SavedInstanceFragment.
            savedInstanceState = SavedInstanceFragment.getInstance(getSupportFragmentManager()).popData();
            // The fragment manager's own state went with the cleared bundle, so the parked
            // fragment references name fragments that no longer exist; the pager makes new ones.
            if (savedInstanceState != null) {
                savedInstanceState.remove(InfantryEditorBrowseFragment.class.getName());
                savedInstanceState.remove(InfantryEditorFragment.class.getName());
                savedInstanceState.remove(InfantryEditorBattletechFragment.class.getName());
            }
        }
        Display display = getWindowManager().getDefaultDisplay();
        // MFCommon needs the default display; user_ttl is copied from it for the diagnostic checks
        // in this class.
        mfc = new MFCommon(this, display);
        user_ttl = mfc.user_ttl;
        //notify user if user_ttl>98
        if (user_ttl == 99) {
            MFCommon.writeLog("MFInfantryEditor", "MFInfantryEditor starts, MFCommon initialized");
        }
        mff = new MFFavourites(this, display);
        //------------GET PREFERENCES-----------------
        CreateDB();
        ic = new InfantryCommon();
        //change the physrules too
        try {
            // Rounding is "TM" when pref_physrules is set or cannot be read, and "BMR" otherwise.
            if (MFCommon.get_Preference("pref_physrules", this)) ic.physrounding = "TM";
            else ic.physrounding = "BMR";
        } catch (Exception ex) {
            ic.physrounding = "TM";
        }
        // Each preference read falls back to a fixed default if it throws: editorrules,
        // dontresetcount and copyoverview fall back to false, colorcodes and hidecustoms to true.
        try {
            editorrules = MFCommon.get_Preference("pref_editorrules", this);
        } catch (Exception ex) {
            editorrules = false;
        }
        try {
            dontresetcount = MFCommon.get_Preference("pref_dontresetcount", this);
        } catch (Exception ex) {
            dontresetcount = false;
        }
        try {
            copyoverview = MFCommon.get_Preference("pref_copyoverview", this);
        } catch (Exception ex) {
            copyoverview = false;
        }
        try {
            colorcodes = MFCommon.get_Preference("pref_colorcodes", this);
        } catch (Exception ex) {
            colorcodes = true;
        }
        try {
            hidecustoms = MFCommon.get_Preference("pref_hidecustomweapons", this);
        } catch (Exception ex) {
            hidecustoms = true;
        }
        syncinprogress = false;
        if (mfc.user_ttl > 500) fulleditor = true;
        else fulleditor = false;
        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
        recalcbvonthefly = MFCommon.get_Preference("pref_recalcbvonthefly",this);
        shownonweapons = MFCommon.get_Preference("pref_shownonweapons",this);

        ic.SetBVConstants(db);
        //------------DESIGN OBJECT RESTORING OR INSTANTIATING
        infantry = new InfantryDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
        MFCommon.ShowAds_new(this);
        // No saved state: this is a fresh start, so the launch intent decides constraint and
        // requestid.
        if (savedInstanceState == null) { //MAIN ENTRY POINT (READ INTENT)
            try {
                Intent iin = getIntent();
                // A missing or unparsable extra lands in the catch, which resets constraint,
                // requestid, selection, page count and position to their defaults.
                constraint = Integer.parseInt(iin.getStringExtra("hu.cylevik.mfportable.constraint"));
                //check if a unit id is sent and set selected unit if yes
                if (iin.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(iin.getStringExtra("hu.cylevik.mfportable.requestid"));
                    if (requestid == -100) {
                        requestid = -1;
                    }
                } else requestid = -1;
            } catch (Exception ex) {
                //SETTING DEFAULTS (ONLY WHEN NO INTENT)
                constraint = 0; requestid = -1;
                pagecnt = 3;
                selectedid = -1;
                positionselected = 0;
                //END SETTINGS DEFAULTS (ONLY WHEN NO INTENT)
            }
        } else { //RESTORE DESIGN
            //-------RESET UNIT OBJECT FROM SAVED STATE----------
            selectedid = savedInstanceState.getInt("selectedid");
            // The serialized design is restored; if it is missing, a blank design for the user
            // takes its place.
            infantry = (InfantryDetail) savedInstanceState.getSerializable("infantry");
            if (infantry == null) infantry = new InfantryDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            pagecnt = savedInstanceState.getInt("pagecnt");
            positionselected = savedInstanceState.getInt("positionselected");
            constraint = savedInstanceState.getInt("constraint");
            //reset the fragment references
            browsefragment = (InfantryEditorBrowseFragment) getSupportFragmentManager().getFragment(savedInstanceState, InfantryEditorBrowseFragment.class.getName());
            detailfragment = (InfantryEditorFragment) getSupportFragmentManager().getFragment(savedInstanceState, InfantryEditorFragment.class.getName());
            battletechfragment = (InfantryEditorBattletechFragment) getSupportFragmentManager().getFragment(savedInstanceState, InfantryEditorBattletechFragment.class.getName());

            //-------END RESET UNIT OBJECT FROM SAVED STATE----------
        }
        //------------GET GUI CONTROLS-----------------
        //setup gui for swipe layout
        pagecnt = 3;
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);
        mViewPager = (ViewPager2) findViewById(R.id.pager);
        // The pager view's tag, read as a String, replaces the "normal-port" default.
        screenorientation = (String) mViewPager.getTag();
        // Set up the ViewPager with the sections adapter.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The notice banner stays visible until OpenNotice's confirm button stores
        // mfinfantryeditor_notice.
        if (!mfc.get_Preference("mfinfantryeditor_notice")) findViewById(R.id.notice).setVisibility(View.VISIBLE);
        findViewById(R.id.notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenNotice();
            }
        });
        //------------INITIALIZATIONS-----------------
        //IAB PART
        try {
            // Billing is optional: if it fails to start, billing stays null and ShowUpgrade offers
            // only an OK button.
            billing = new MFBilling(this, 0);
        } catch (Exception ex) {
            billing = null;
        }//END IAB PART
        sync = new MFSync(db, mfc,this);
        augmentations = db.getAllAugmentations("CI");

        //------------MENU INITIALIZATION-----------------
        try {
            // The menu comes through a MenuProvider: each creation clears the menu and rebuilds it
            // through CreateOptionsMenu, and each selection goes to OptionsItemSelected while
            // reporting false, so it is not marked as consumed.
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

        // Registered during onCreate, since result launchers must be registered before the
        // activity starts; only RESULT_OK results reach PictureActivityResult.
        GetPictureActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode()==RESULT_OK){
                    Intent resultData = result.getData();
                    PictureActivityResult(result.getResultCode(),resultData);
                }
            }
        });
    }

    /**
     * Launched by GetPictureFromGallery with an image content picker.
     */
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    /**
     * Writes the design, selection, page count, constraint and fragment references, then parks a
     * clone of the whole bundle in SavedInstanceFragment and clears the bundle handed to the
     * system. onCreate and onRestoreInstanceState pop the clone back, so the serialized design
     * travels in the parked copy rather than in the system bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("infantry", infantry);
        savedInstanceState.putInt("selectedid", selectedid);
        savedInstanceState.putInt("pagecnt", pagecnt);
        savedInstanceState.putInt("constraint", constraint);
        //save fragments
        getSupportFragmentManager().putFragment(savedInstanceState, InfantryEditorBrowseFragment.class.getName(), browsefragment);
        getSupportFragmentManager().putFragment(savedInstanceState, InfantryEditorFragment.class.getName(), detailfragment);
        getSupportFragmentManager().putFragment(savedInstanceState, InfantryEditorBattletechFragment.class.getName(), battletechfragment);
        // Stash the instance data
        SavedInstanceFragment.getInstance(getSupportFragmentManager()).pushData((Bundle) savedInstanceState.clone());
        savedInstanceState.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overview page's typed texts go into the design, so the refresh on resume (or after
        // a turn) shows them again.
        if (selectedid != -1 && battletechfragment != null) detailfragment.WriteBack();
    }

    /**
     * Sets MFCommon.ctx to this activity and shows the browse help until firstrun_infantryeditor
     * is stored. If a design is open, it repeats OpenNewInfantry's reload sequence so both
     * fragments show the current design again after a pause or a turn.
     */
    @Override
    public void onResume() {
        super.onResume();
        MFCommon.ctx = this;
        //SHOW HELP IF FIRST RUN
        if (!mfc.get_Preference("firstrun_infantryeditor")) {
            ShowHelp_InfantryEditor(0);
            mfc.set_Preference("firstrun_infantryeditor", true);
        }
        //if a design is open, reload it into the detail and battletech fragments
        if (selectedid != -1 && battletechfragment != null) {
            // Same loadcomplete toggling as OpenNewInfantry: false while the fragments take the
            // config, true for one full RefreshViews, false again while the editors are activated,
            // then true.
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

    //----------MENU HANDLING--------------
    public boolean CreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mfinfantryeditor, menu);
        MenuItem bench = menu.findItem(R.id.action_benchmark);
        MenuItem upgr = menu.findItem(R.id.action_upgrade);
        // Benchmark shows only from user_ttl 220 upward. The upgrade entry hides above 200 or once
        // the unlimited preference is set, the same tests ShowUpgrade uses to return early.
        if (mfc.user_ttl < 220) {
            bench.setVisible(false);
        }
        if (mfc.user_ttl > 200 || MFCommon.get_Preference("mfportable_ieditorunlimited",this))
            upgr.setVisible(false);
        return true;
    }

    /**
     * Back first returns to the browse page; only from the browse page does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem()!=0){
            mViewPager.setCurrentItem(0);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * A touch going down outside the focused text field's visible rectangle clears its focus and
     * hides the soft keyboard, then normal dispatch continues; touches inside the field pass
     * through unchanged.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        if ( ev.getAction() == MotionEvent.ACTION_DOWN ) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( ev );
    }

    /**
     * The index matches the pager page (0 browse, 1 overview, 2 details), which is how the help
     * menu item calls it with the current page; any other value falls back to the browse images.
     */
    public void ShowHelp_InfantryEditor(int i) {
        int[] resources;
        switch (i){
            case 1:
                resources = new int[]{R.drawable.help_infantryeditor_overview_1};
                break;
            case 2:
                resources = new int[]{R.drawable.help_infantryeditor_detail_1,R.drawable.help_infantryeditor_detail_2};
                break;
            case 0:
            default:
                resources = new int[]{R.drawable.help_infantryeditor_browse_1};
                break;

        }
        HelpDialog_slider d = new HelpDialog_slider(this, resources);
        d.setTitle("Quick Help");
        d.show();
    }

    /**
     * Replaces the static handler and makes sure the database exists. A failure is rethrown as an
     * Error, so the activity cannot start without it.
     */
    public void CreateDB() {
        db = new DatabaseHandler(this);
        //CREATING FIRST!
        try {
            db.createDataBase();
        } catch (Exception e) {
            throw new Error("Unable to create database");
        }
    }

    /**
     * Handles this activity's own items, then still passes every item to the base handler and
     * returns its result.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_upgrade:
                ShowUpgrade();
                break;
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
                ShowHelp_InfantryEditor(mViewPager.getCurrentItem());
                break;
            case R.id.action_quit:
                finish();
                break;
            case R.id.action_settings:
                mfc.OpenSettings(this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //--------------END MENU HANDLING------------

    //----------INFANTRY DETAIL HANDLING --------------
    public void OpenInfantry(final int infantryid, final int templateid) {
        // Entry point for opening a unit: a positive id opens a stored unit, -2 with a template id
        // opens a copy, and -2 with 0 starts a blank design. It only proceeds once all three
        // fragments report active. Otherwise it re-posts itself after
        // MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED and gives up with an error once the retry
        // count reaches MFCommon.WAIT_TRIES.
        if (isFinishing()) return;
        //check if everything is visible for ensuring that initialization is complete
        if (browsefragment_active && detailfragment_active && battletechfragment_active) {
            //ask what to do if an infantry unit is currently open
            if (selectedid != -1) {
                //--------BUILD DIALOG BOX-----------------------
                AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

                // With a design already open, the user picks Save, Discard or Cancel; Save goes on
                // only if the save set saved back to true.
                alertDialog.setTitle("Discard");
                alertDialog.setMessage("What should we do with the currently open infantry unit?");

                alertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // saved is cleared first, so a save that returns early (missing or too
                        // long name, slot limit reached, edit mode off) leaves it false and stops
                        // the switch.
                        saved = false;
                        SaveInfantry();
                        if (!saved) return;
                        CancelEdit();
                        OpenNewInfantry(infantryid, templateid, null);

                    }
                });

                alertDialog.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CancelEdit();
                        OpenNewInfantry(infantryid, templateid, null);
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
                alertDialog.show();
                //--------END BUILD DIALOG BOX-----------------------
            } else {
                OpenNewInfantry(infantryid, templateid, null);
            }
        } else {
            trycounter++;
            if (trycounter<MFCommon.WAIT_TRIES) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OpenInfantry(infantryid, templateid);
                    }
                }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
            }else{
                MFCommon.NotifyUser("FATAL Error IE-00: Editor Initialization Failed. Please contact support if this error persists");
            }
        }
    }

    /**
     * Loads a design into infantry without asking. infid > 0 reads a stored unit, infid -2 with ti
     * > 0 copies template ti or the given imported detail, and infid -2 with ti 0 starts blank. It
     * then pushes the design into both fragments, runs one full RefreshViews, activates the
     * editors and shows the overview page. A read failure is reported and the method returns
     * early.
     */
    public void OpenNewInfantry(int infid, int ti, InfantryDetail imdetail) {
        //SETUP VARIABLES TO LOAD INFANTRY
        selectedid = infid; //needed for other methods to handle the selection
        // The previous picture bitmap is freed before the new design loads.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // Copies get id -2 so the next save stores them as a new unit. The "(Invalid)" marker that
        // SaveInfantry may add is stripped from the variant.
        if (infid == -2 && ti > 0) {
            check_existing = true;
            try {
                //copy the given or the template infantry unit
                if (imdetail!=null){
                    infantry = imdetail;
                    infantry._varnt = infantry._varnt.replace("(Invalid)","");
                    infantry.set_id(-2);
                } else {
                    infantry = db.getInfantry(ti, mff.getFavourites());
                    infantry._varnt = infantry._varnt.replace("(Invalid)","");
                    infantry.set_id(-2);
                    // A template copy gets the user id appended to its variant, e.g. "-" plus the
                    // id, and zero BV, BV2 and cost. Overview and notable text are kept only when
                    // pref_copyoverview is set.
                    infantry.set_varnt(infantry.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    infantry.set_bv(0);
                    infantry.set_bv2(0);
                    infantry.set_cost(0);
                    if (!copyoverview) {
                        infantry.set_overview("");
                        infantry.set_notable( "");
                    }
                }
                // Templates below id 100000 that are not imports move up one rules level, with the
                // rules text taken from the matching ruleslevel entry. The level-3 test runs
                // first, so level 3 becomes 4 and level 2 becomes 3, never 4.
                if (infantry.getRuleslevel()==3&&imdetail==null&&ti<100000){
                    infantry.setRuleslevel(4);
                    infantry.set_rules(ic.ruleslevel.get(3));
                }
                if (infantry.getRuleslevel()==2&&imdetail==null&&ti<100000){
                    infantry.setRuleslevel(3);
                    infantry.set_rules(ic.ruleslevel.get(2));
                }

            } catch (Exception ex) {
                MFCommon.NotifyUser("Couldn`t copy Infantry Unit", this);
                return;
            }
            // The copy is owned by the current user; an unparsable user id leaves the owner
            // unchanged.
            try {
                int usnum = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                infantry.set_owner_id(usnum);
            } catch (Exception ex) {
            }
        }
        if (infid > 0) {
            //read the infantry unit, if fails, this call fails too
            try {
                infantry = db.getInfantry(infid, mff.getFavourites());
                infantry._varnt = infantry._varnt.replace("(Invalid)","");
            } catch (Exception ex) {
                MFCommon.NotifyUser("Couldn`t open Infantry Unit", this);
                return; //opening the detailed infantry unit failed!
            }
        }
        // A blank design gets zero BV, BV2 and cost and has its factors calculated before the
        // fragments read it.
        if (infid == -2 && ti == 0) {
            //brand new infantry, just initialize
            infantry = new InfantryDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            infantry.set_bv(0);
            infantry.set_bv2(0);
            infantry.set_cost(0);
            infantry.CalculateFactors();
        }
        //set load complete FALSE, fire up the detailfragment refresh and the battletechfragment refresh
        //then fire up set load complete in the end
        loadcomplete = false;
        // ConfigChange, RefreshDetail and SetConfig run with loadcomplete false, so any
        // RefreshViews reached from them skips its gated parts; only the explicit RefreshViews
        // below runs with it true.
        detailfragment.ConfigChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        loadcomplete = true;
        RefreshViews();
        loadcomplete = false;
        editmode = true;
        detailfragment.ActivateEditor();
        battletechfragment.ActivateEditor();
        // Page 1 is the overview page.
        mViewPager.setCurrentItem(1);
        loadcomplete = true;
    }

    /**
     * Asks before deleting. On success the entry at myposition is removed from the browse list and
     * CancelEdit closes whatever design is open; on failure an error dialog is shown.
     */
    public void DeleteInfantry(String infantryname, final int myinfantryid, final int myposition) {

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

        // Setting Dialog Title
        alertDialog.setTitle("Delete Infantry Unit");
        // Setting Dialog Message
        alertDialog.setMessage("Erase " + infantryname + "?");
        // Setting Positive Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (db.DeleteCustomInfantry(myinfantryid)) {
                    browsefragment.allinfantrys.remove(myposition);
                    browsefragment.sa2.notifyDataSetChanged();
                    CancelEdit();
                } else {
                    ShowDialog("Delete Failed", "Error");
                }
            }
        });
        // Setting Negative Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Asks, then empties the whole browse list only if the deletion reports success; the editor
     * state is left as it is.
     */
    public void DeleteAllInfantrys() {

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

        // Setting Dialog Title
        alertDialog.setTitle("Delete All");
        // Setting Dialog Message
        alertDialog.setMessage("Erase All Infantry Units?");
        // Setting Positive Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (db.DeleteAllCustomInfantry()) {
                    browsefragment.allinfantrys.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                } else {
                    ShowDialog("Delete All Failed", "Error");
                }
            }
        });
        // Setting Negative Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Needs a connection. After confirmation every local custom unit is removed, the editor is
     * closed and the list emptied, then RefreshCustomInfantrys reloads the units from the server.
     * If the local removal fails, nothing else happens beyond an error dialog.
     */
    public void ResyncAllInfantrys() {
        if (mfc.isOnline()) {
            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

            // Setting Dialog Title
            alertDialog.setTitle("Restore from backup");
            // Setting Dialog Message
            alertDialog.setMessage("Reload all your custom infantry units from server? \n\n It will delete all custom infantry units on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");
            // Setting Positive Button
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (db.DeleteAllCustomInfantrysPhysically()) {
                        CancelEdit(); //no infantry is open anymore
                        browsefragment.allinfantrys.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomInfantrys();
                    } else {
                        ShowDialog("Restore Failed", "Error");
                    }
                }
            });
            // Setting Negative Button
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else {
            this.ShowDialog("No internet connection", "error");
        }
    }

    /**
     * Units with an id at or above DatabaseHandler.LOCAL_ID_START are refused with a request to
     * sync first; others are downloaded as a PDF for unit type "I".
     */
    public void PrintInfantry(int infantryid) {
        int unitNum = MFCommon.GetUnitNumFromType("I");
        if (infantryid>=DatabaseHandler.LOCAL_ID_START){
            MFCommon.ShowDialog("You have to sync your designs to enable printing","Warning",MFInfantryEditor.this);
            return;
        }
        mfc.DownloadPDF(infantryid, unitNum, DatabaseHandler.getFileName(infantryid, unitNum));
    }

    /**
     * Runs the sync helper's refresh and rebuilds the browse list when it answers. Codes 1 and 2
     * both reload the custom units and differ only in the sixth flag passed to getInfantrys and in
     * their logging. Any other code changes nothing and leaves syncinprogress as it was.
     */
    public void RefreshCustomInfantrys() {
        sync.RefreshCustomInfantrys(true,new MFSync.AsyncResponse(){
            public void processFinish(int code,String result) {
                if (isFinishing()){ return;}
                switch (code) {
                    case 1:
                        browsefragment.allinfantrys.clear();
                        tempinfantrys = db.getInfantrys("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, true,dontshowinvalid);
                        if (mfc.user_ttl == 99) {
                            MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask2", "Populating browser");
                        }
                        //todo: has to be fixed, that the currently open infantry unit will not be deleted
                        browsefragment.allinfantrys.addAll(tempinfantrys);
                        browsefragment.sa2.notifyDataSetChanged();
                        browsefragment.SetMessageBar();
                        if (detailfragment != null) {detailfragment.RefreshPictures();}
                        syncinprogress = false;
                        break;
                    case 2:
                        //REFRESH BROWSER
                        browsefragment.allinfantrys.clear();
                        tempinfantrys = db.getInfantrys("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false,dontshowinvalid);
                        //todo: has to be fixed, that the currently open infantry unit will not be deleted
                        browsefragment.allinfantrys.addAll(tempinfantrys);
                        browsefragment.sa2.notifyDataSetChanged();
                        if (mfc.user_ttl == 99) {
                            MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask3", "Browser refreshed");
                        }
                        browsefragment.SetMessageBar();
                        if (detailfragment != null) {detailfragment.RefreshPictures();}
                        syncinprogress = false;
                        break;

                }

            }
        });

    }

    /**
     * Guards run in order: a sync already running, not logged in, offline, then no custom units
     * for this user. Each one stops with a message; the first only notifies at user_ttl 99. On
     * confirmation syncinprogress is set before the background task starts, and its onPostExecute
     * clears it.
     */
    public void GetCustomInfantryFluffs() {
        if (syncinprogress) { //sync in progress, cancelling task
            if (mfc.user_ttl == 99) {
                MFCommon.NotifyUser("Sync in progess flag set", MFInfantryEditor.this);
            }
            return;
        }
        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use server storage you have to login first", "Error", this);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Server storage sync needs online connection", "Error", this);
            return;
        }
        if (!db.HaveCustomInfantrys((Integer.parseInt(mfc.get_PreferenceString("pref_userid"))))) {
            MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error", this);
        } else {
            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();
            // Setting Dialog Title
            alertDialog.setTitle("Get data from server");
            // Setting Dialog Message
            alertDialog.setMessage("Overwrite local custom infantry units\' fluff data " + "(overview, manufacturer, etc.) from server? " + "(This function is normally used only when you have edited your infantry units on server.) " + "Unsaved design data for currently open unit will be lost.");
            // Setting Positive Button
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (user_ttl == 99) {
                        MFCommon.writeLog("MFInfantryEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
                    }
                    syncinprogress = true;
                    //CALL BACKGROUND TASK
                    (new MFInfantryEditor.CustomInfantryFluffRefreshTask()).execute();
                }
            });
            // Setting Negative Button
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }
    //--------------END  INFANTRY DETAIL HANDLING ------------

    //----------SWIPE LAYOUT HANDLING------------------------
    public class SectionsPagerAdapter extends FragmentStateAdapter {
        /**
         * The activity's support fragment manager, searched by tag before a page fragment is
         * re-created.
         */
        final FragmentManager fm;
        final FragmentActivity fa;

        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
            this.fa = fa;
            fm = getSupportFragmentManager();
        }

        public void ActivateDetailPages(){
            pagecnt = 3;
        }
        /**
         * Creates the fragment for a page and stores it in the activity's matching field, since
         * the editor calls those fields directly. When a field is already set, the fragment with
         * that page's tag is looked up first, and a new one is made only when none is found;
         * positions beyond 2 yield null.
         */
        @Override
        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    if (browsefragment == null) {
                        browsefragment = new InfantryEditorBrowseFragment();
                    } else {
                        browsefragment = (InfantryEditorBrowseFragment) fm.findFragmentByTag("infantrybrowse");
                        if (browsefragment == null) browsefragment = new InfantryEditorBrowseFragment();
                    }
                    return browsefragment;
                case 1:
                    if (detailfragment == null) {
                        detailfragment = new InfantryEditorFragment();
                    } else {
                        detailfragment = (InfantryEditorFragment) fm.findFragmentByTag("infantryeditordetail");
                        if (detailfragment == null) detailfragment = new InfantryEditorFragment();
                    }
                    return detailfragment;
                case 2:
                    if (battletechfragment == null) {
                        battletechfragment = new InfantryEditorBattletechFragment();
                    } else {
                        battletechfragment = (InfantryEditorBattletechFragment) fm.findFragmentByTag("infantryeditorbattletech");
                        if (battletechfragment == null) battletechfragment = new InfantryEditorBattletechFragment();
                    }
                    return battletechfragment;
            }
            return null;
        }

        /**
         * Follows pagecnt, which onCreate sets to 3.
         */
        @Override
        public int getItemCount() {
            return pagecnt;
        }

        /**
         * Titles in page order; unknown positions give null.
         */
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY INFANTRY UNITS";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
            }
            return null;
        }

    }
    //--------------END SWIPE LAYOUT HANDLING-----------------

    //----------NOTIFIER THREADING------------------------
    public void ShowDialog(String message, String title) {
        // Any exception from showing the dialog is swallowed, so callers never fail on it.
        try {
            MFCommon.ShowDialog(message, title, this);
        } catch (Exception e) {
        }

    }
    //--------------END NOTIFIER THREADING-----------------

    //----------MAIN FUNCTIONALITY------------------------
    public void SaveInfantry() {
        // Saves the open design, but only in edit mode with no sync or upload running. It checks
        // the slot limit for new units, writes back the fragments and validates name and variant
        // lengths. It then marks the design created or modified, recalculates, tags invalid
        // designs, fills empty text fields and stores it. saved becomes true only when the store
        // returns an id of -500 or above.
        if (editmode && !(syncinprogress)) {
            try {
                // A new unit (negative id) over the allowed count opens the upgrade prompt instead
                // of saving; exceptions in this check are ignored and the save goes on.
                if (!(db.CheckCustomInfantryCount()) && (infantry.get_id() < 0)) {
                    ShowUpgrade();
                    return;
                }
            } catch (Exception ex) {
            }
            // The overview page's fields must be copied in before validation reads the name and
            // variant.
            detailfragment.WriteBack();
            //data validation checks here
            if (infantry.get_name().length() < 1) {
                MFCommon.ShowDialog("Cannot save infantry unit without a name", "Error", this);
                return;
            }
            if (infantry.get_name().length() > 100) {
                MFCommon.ShowDialog("Infantry unit name is too long", "Error", this);
                return;
            }
            if (infantry.get_varnt().length() > 50) {
                MFCommon.ShowDialog("Infantry unit code/variant is too long", "Error", this);
                return;
            }
            // active is 2 for a design with no stored id (selectedid below 0) and 3 for one that
            // was already stored.
            if (selectedid<0) infantry.set_active(2);
            else infantry.set_active(3); //created, modified
            // A negative _uid is replaced only when the lookup returns a value below 3.
            if (infantry._uid<0){
                int newuid = db.getUID_for_Infantry(infantry);
                if (newuid<3){infantry._uid=newuid;}
            }
            // SaveData writes back both fragments and recalculates factors before the status check
            // below reads the design.
            SaveData();
            ErrorObject eo = GetInfantryEditStatus();
            // Designs failing GetInfantryEditStatus are stored with "(Invalid)" appended to the
            // variant once, e.g. variant "A" with an oversized-platoon problem becomes
            // "A(Invalid)"; OpenNewInfantry strips it again on load.
            if ((!eo.message.equals("OK") && (!infantry.get_varnt().contains("(Invalid)")))) {
                infantry._varnt = infantry.get_varnt() + "(Invalid)";
            }
            // Empty overview or notable text is stored as "N/A".
            if (infantry.get_overview().length()<1) infantry.set_overview("N/A");
            if (infantry.get_notable().length()<1) infantry.set_notable("N/A");

            //now killing the IS/C in armor data
            if (infantry.getTechbase()==2) {
                // For tech base 2 the "(IS)" and "(C)" tags are cut from the armor text and the
                // result trimmed.
                infantry.setInfantry_armor(infantry.getInfantry_armor().replace("(IS)", "").replace("(C)", "").trim());
            }
            //now handling 0 secondary weapon situation
            if (infantry.weapon2_per_squad==0){
                // With no secondary weapon per squad, the secondary weapon is reset to "None", id
                // -1 and count 0 before storing.
                infantry._weapon2="None";
                infantry._mechtech_wpn_id_support=-1;
                infantry._weapon2_count=0;
            }

            // RefreshViews runs the full recalculation; BV and cost are forced only when they are
            // not kept current during editing.
            RefreshViews();
            if (!recalcbvonthefly) ReCalcBV(true);
            int newid = db.SaveCustomInfantry(infantry);
            //check for exceptions
            if (newid < -500) {
                MFCommon.ShowDialog("Could not save Infantry", "error", this);
            } else {
                selectedid=newid;
                infantry.set_id(newid);
                saved = true;
            }
            //refresh browsefragment list (when new, and when existing)...
            if (browsefragment!=null) browsefragment.RefreshInfantrylist(browsefragment.whr);
            if (detailfragment!=null) detailfragment.RefreshASCard();
        }
    }

    /**
     * Asks before closing the editor; the wording differs for a new design (negative id) and a
     * stored one. Any exception while building the dialog is ignored.
     */
    public void CancelEditDialog(){
        try {
            if (isFinishing()) return;
            final View myrootview = LayoutInflater.from(this).inflate(R.layout.message, null);
            TextView msgtext = (TextView) myrootview.findViewById(R.id.msg_text);
            ImageView iconview = (ImageView) myrootview.findViewById(R.id.msg_icon);
            if (infantry.get_id() < 0) {
                msgtext.setText("Do you want to discard this design?");
            } else {
                msgtext.setText("Are you sure to quit without saving?");
            }
            iconview.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));
            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();
            alertDialog.setView(myrootview);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Closes the editor without saving: clears the selection, deactivates both editing fragments,
     * returns to the browse page and leaves edit mode. Callers that open or import another unit
     * call it first.
     */
    public void CancelEdit() {
        selectedid = -1;
        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();
        mViewPager.setCurrentItem(0);
        editmode = false;
    }

    //----------END MAIN FUNCTIONALITY------------------------

    //---------- INTERFACE FUNCTIONALITY------------------------
    public void SetCustomSpinner_w_Datasource(String tag, View v, String selected) {
            mfc.SetCustomSpinner_w_Datasource(tag, v, selected, null);
    }

    /**
     * The SimpleDatasource overloads only differ in the row layout: mecheditor_spinner_item, the
     * nomarquee layout, or the layout id the caller passes as nomarquee.
     */
    public void SetCustomSpinner_w_SimpleDatasource(View v, String selected, List<String> dataSource) {
          mfc.SetCustomSpinner_w_SimpleDatasource(v,selected,dataSource,R.layout.mecheditor_spinner_item);
    }

    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View v, String selected, List<String> dataSource) {
        mfc.SetCustomSpinner_w_SimpleDatasource(v,selected,dataSource,R.layout.mecheditor_spinner_item_nomarquee);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View v, String selected, List<String> dataSource,int nomarquee) {
        mfc.SetCustomSpinner_w_SimpleDatasource(v,selected,dataSource,nomarquee);
    }


    public void SetCustomSpinner_w_Datasource(String tag, View v, String selected, List<IdValuePair> specialdatasource) {
        mfc.SetCustomSpinner_w_Datasource(tag, v, selected, specialdatasource);
    }

    public void SetCustomAcField_w_Datasource(String tag, View v, String selected, List<String> dataSource) {
        mfc.SetCustomAcField_w_Datasource(tag,v,selected, dataSource);
    }

    public void SetField(View v, String selected) {
        mfc.SetField(v, selected);
    }

    public void SetTextField(View v, String selected) {
        mfc.SetTextField(v, selected);
    }

    public void SetCheckbox(View v, boolean selected) {
        mfc.SetCheckbox(v, selected);
    }

    public void SetCustomSpinner(View v, String selected) {
        mfc.SetCustomSpinner(v,selected);
    }

    public void SetCustomAcField(View v, String selected) {
        mfc.SetCustomAcField(v,selected);
    }
    //----------END INTERFACE FUNCTIONALITY------------------------

    //----------HELPER FUNCTIONS----------------------------
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        // Linear scan returning the key of the first entry, in the map's iteration order, whose
        // value equals value; null when nothing matches. value must not be null, since equals is
        // called on it.
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }


    //-----------CALCULATION SUBROUTINES------------------
    public void CalculateInternalStats() {
        // Rebuilds the specialization, XCT and augmentation lists of the design, keeping only
        // entries the current motive type, armor, faction and counts allow, and writes their
        // display strings. Rejected entries are dropped from the design's lists, not just hidden,
        // and each rejection is announced with NotifyUser. TAG troop and paramedic values are
        // reset first and derived again from the kept specializations.
        infantry.tag_troops = 0;
        infantry.paramedics = 0;
        //NOW SYNCING THE LIST OF SPECIALIZATIONS

        if (infantry.getSpecializedInfantry()!=null) {
            List<InfantryCommon.SpecializedInfantry> tmpl = new ArrayList<>();
            String specstring = "";
            // A specialization stays only if its enabled_motiveTypes include the current motive
            // type id.
            for (InfantryCommon.SpecializedInfantry spec : infantry.getSpecializedInfantry()) {
                if (!Arrays.asList(spec.enabled_motiveTypes).contains(infantry.getInfantryMotiveType().id)) {
                    //addition not allowed!
                    MFCommon.NotifyUser(spec.name + " specialization is not enabled for this motive type", MFInfantryEditor.this);
                    continue;
                }
                // Names are collected with a leading comma that is cut after the loop, e.g. ",A,B"
                // becomes "A,B".
                specstring += "," + spec.name;
                tmpl.add(spec);
                if (spec.id==InfantryCommon.TAG_SPECS_ID){
                    infantry.tag_troops=2;
                }
                // The paramedic level follows the last matching specialization in list order: 1 or
                // 2.
                if (spec.id==InfantryCommon.PARAMEDIC_1_ID){
                    infantry.paramedics=1;
                }
                if (spec.id==InfantryCommon.PARAMEDIC_2_ID){
                    infantry.paramedics=2;
                }
                // SCUBA specializations remove the disposable weapon unless a beast mount whose
                // mp_type contains "Submarine" is present.
                if (spec.id==InfantryCommon.SCUBA_STANDARD_ID || spec.id == InfantryCommon.SCUBA_MOTORIZED_ID) {
                    if (infantry.beastMount == null || !infantry.beastMount.mp_type.contains("Submarine")){
                        infantry.disposable_weapons = false;
                        infantry.wpn_disposable_weapon = null;
                        infantry.disposable_weapon = "";
                        infantry.disposable_weapon_count = 0;
                    }
                }
            }
            infantry.specializedInfantry = tmpl;

            if (specstring.length()>0) specstring=specstring.substring(1);
            infantry.specialization = specstring;

        } else {     infantry.specialization="";
        }


        if (infantry.getXctTroop()!=null){
            List<InfantryCommon.XCTTroop> tmpl = new ArrayList<>();
            String xctstring = "";
            for (InfantryCommon.XCTTroop spec : infantry.getXctTroop()) {
                boolean isvalid = true;
                // XCT training is marked invalid without an armor, or when the armor id is not in
                // its needed_equipment. A forbidden motive type skips it with its own message, so
                // one entry can raise both messages.
                if (infantry.getInfantryArmor()==null||!Arrays.asList(spec.needed_equipment).contains(infantry.getInfantryArmor().id)){
                    //addition not allowed!
                    MFCommon.NotifyUser(spec.name + " cannot be used without required equipment", MFInfantryEditor.this);
                    isvalid = false;
                }
                if (Arrays.asList(spec.forbidden_motive_types).contains(infantry.getInfantryMotiveType().id)){
                    MFCommon.NotifyUser(spec.name + " cannot be used with this motive type", MFInfantryEditor.this);
                    continue;
                }

                if (isvalid){
                    xctstring += "," + spec.code;
                    tmpl.add(spec);
                }
            }
            infantry.xctTroop = tmpl;
            // Codes are wrapped as "XCT (" + codes + ")", e.g. codes X and Y give "XCT (X,Y)";
            // with no codes the string stays empty.
            if (xctstring.length()>0) xctstring="XCT (" +  xctstring.substring(1) + ")";
            infantry.xct = xctstring;
        } else {
            infantry.xct="";
        }

        if (infantry.getAugs()!=null){
            List<Mechtech_Aug> tmpl = new ArrayList<>();
            String augstring = "";
            String augids = "";
            for (Mechtech_Aug spec : infantry.getAugs()) {
                boolean isvalid = true;
                // An empty available_faction_ids list means any faction may use the augmentation.
                if (spec.available_faction_ids.size()>0 && !spec.available_faction_ids.contains(infantry.affiliation_id)){
                    //addition not allowed!
                    MFCommon.NotifyUser(spec.augmentation + " is not available to this faction", MFInfantryEditor.this);
                    isvalid = false;
                }

                // An augmentation counted more than its maxnumber times in aug_count is skipped
                // for every copy, since each copy checks the same count.
                if (infantry.aug_count.get(spec.id)!=null && infantry.aug_count.get(spec.id)>spec.maxnumber){
                    //addition not allowed!
                    MFCommon.NotifyUser("Too many " + spec.augmentation + " augmentation added.");
                    continue;
                }

                if (isvalid){
                    // Names are joined with ";" and ids with ",". Each prosthetic spec adds its
                    // equipment name in brackets after the name, and the spec codes joined by ";"
                    // go in brackets after the id, e.g. id 12 with specs 3 and 5 gives "12 (3;5)".
                    augstring += ";" + spec.augmentation;
                    augids += "," + Integer.toString(spec.id);
                    if (spec.aug_specs!=null && spec.aug_specs.size()>0){
                        for (String prostheticspec:spec.aug_specs){
                            augstring = augstring + " (" + ic.getProstheticEquipment(prostheticspec).name + ")";
                        }
                        augids = augids + " (" + TextUtils.join(";",spec.aug_specs) + ")";
                    }
                    tmpl.add(spec);
                }
            }

            infantry.augs = tmpl;
            if (augstring.length()>0) augstring=augstring.substring(1);
            if (augids.length()>0) augids = augids.substring(1);
            infantry.augmentations = augstring;
            infantry.mechtech_aug_ids = augids;
            infantry.CalcAugs();
        } else {
            infantry.augmentations = "";
            infantry.mechtech_aug_ids = "";
        }


    }

    public void CalculateMovement() {
        // Derives the walking and jumping text from the motive type's MP and MP type. Adjustments
        // apply in this order: beast mount override, support-weapon penalty, specialization caps,
        // micro copter penalty, armor encumbrance, then MASC bonus. Each adjustment appends a
        // reason to encumberance_cause. _swarmattack is zeroed when the motive type is not
        // anti-mech, a mount is not Large, or armor encumbers.
        int mp = infantry.getInfantryMotiveType().mp;
        String mp_type = infantry.getInfantryMotiveType().mp_type;
        infantry.encumbered=false;
        infantry.encumberance_cause = "";
        if (!infantry.getInfantryMotiveType().anti_mech) {infantry._swarmattack=0;}
        // Motive type 9 with a beast mount takes the mount's MP and MP type.
        if (infantry.getInfantryMotiveType().id==9 && infantry.getBeastMount()!=null) {
            mp = infantry.getBeastMount().mp;
            mp_type = infantry.getBeastMount().mp_type;
            //todo: overwrite based on specialization
            if (!infantry.getBeastMount().creature_size.equals("Large")) {infantry._swarmattack=0;}
        }

        //todo: check other motive types if they have secondary weapons, and add them if needed
        if ((infantry.getInfantryMotiveType().id==2||infantry.getInfantryMotiveType().id==3||infantry.getInfantryMotiveType().id==4||infantry.getInfantryMotiveType().id==5) && infantry.weapon2_per_squad>1 && infantry.wpn_weapon2._wpn_type.contains("SP")){
            // Motive types 2 to 5 lose 1 MP when a squad carries more than one secondary weapon
            // whose type contains "SP".
            mp -= 1;
            infantry.encumberance_cause = infantry.encumberance_cause + ",2 Support weapon(-1)";
        }

        //specializations may limit the movement points
        if (infantry.specializedInfantry!=null){
            for (InfantryCommon.SpecializedInfantry spec : infantry.specializedInfantry) {
                // A specialization with mp above -1 caps MP at that value and may also replace the
                // MP type; since the cap applies only when MP is higher, the lowest cap wins.
                if (spec.mp>-1 && mp > spec.mp) {
                    mp = spec.mp;
                    if (spec.mp_type.length()>0) mp_type = spec.mp_type;
                }
            }
        }
        // Motive type 7 loses 1 MP with any "SP" secondary weapon.
        if (infantry.getInfantryMotiveType().id==7&&infantry.weapon2_per_squad>0 && infantry.wpn_weapon2._wpn_type.contains("SP")){
            mp -= 1;
            infantry.encumberance_cause = infantry.encumberance_cause + ",Micro copter w/ support weapon(-1)";
        }

        if (infantry.isArmored_infantry()&&infantry.getInfantryArmor()!=null&&infantry.getInfantryArmor().encumbering){
            // Encumbering armor costs 1 MP, removes swarm attacks and sets encumbered, unless
            // aug_count has entry 1 and the armor is one of ENVIRO_SUIT_TYPE_ARMORS.
            if (infantry.aug_count.get(1)==null || !Arrays.asList(InfantryCommon.ENVIRO_SUIT_TYPE_ARMORS).contains(infantry.getInfantryArmor().id)) {
                mp -= 1;
                infantry._swarmattack=0;
                infantry.encumbered=true;
                infantry.encumberance_cause = infantry.encumberance_cause + ",Armor(-1)";
            }
        }

        // Motive type 1 with the prosthetic-leg MASC augmentation gains 1 MP.
        if (infantry.getInfantryMotiveType().id==1&&infantry.aug_count.get(InfantryCommon.PROSTHETIC_LEG_MASC)!=null){
            mp += 1;
            infantry.encumberance_cause = infantry.encumberance_cause + ",MASC(+1)";
        }

        // Jump and VTOL types move 1 on the ground and use MP on the jump line, e.g. MP 3 of type
        // "Jump" gives walking "1 (Ground)" and jumping "3 (Jump)". Other types put MP on the
        // walking line, with "2 (VTOL)" jumping only for powered prosthetic wings.
        if (mp_type.contains("Jump")|| mp_type.contains("VTOL"))
        {
            infantry._walking=Integer.toString(1) + " (Ground)";
            infantry._jumping=Integer.toString(mp) + " (" + mp_type + ")";
        }else {
            infantry._walking=Integer.toString(mp) + " (" + mp_type + ")";
            infantry._jumping="0";
            if (infantry.aug_count.get(InfantryCommon.PROSTHEITC_WINGS_POWERED)!=null) {
                infantry._jumping = "2 (VTOL)";
            }
        }
        // Drops the leading comma, e.g. ",Armor(-1),MASC(+1)" becomes "Armor(-1),MASC(+1)".
        if (infantry.encumberance_cause.length()>1) infantry.encumberance_cause=infantry.encumberance_cause.substring(1);
    }


    public void CalculateStructure() {
        // Sets the size limits and suggested formation for the motive type, lets a beast mount and
        // specializations tighten them, then clamps the current squad and platoon sizes and
        // recomputes _troopers. Handlers that want the suggested sizes copy them after this runs.
        infantry.max_squad_size = infantry.getInfantryMotiveType().max_squad_size;
        infantry.max_troopers   = infantry.getInfantryMotiveType().max_platoon_size; //this is max troopers actually
        // A platoon defaults to at most 10 squads; max_troopers holds the trooper limit taken from
        // the motive type's max_platoon_size.
        infantry.max_platoon_size = 10;

        //before we can continue we will need some data from the tables
        Integer[] form = ic.getFormation(infantry.techbase_base, infantry.affiliation_id, infantry.getInfantryMotiveType().id);
        // The formation result holds the suggested squad size first and the suggested number of
        // squads second, for the base tech, affiliation and motive type.
        infantry.suggested_squad_size = form[0];
        infantry.suggested_platoon_size = form[1];


        //before we can work with troopers we will need to figure out if beast mount is involved
        //as motive type has 'normal' troopers, but beastmount overwrites it <- only Large Creatures overwrite it
        if (infantry.getInfantryMotiveType().id==9 && infantry.getBeastMount()!=null) {
            // A mount's trooper limit is creatures per platoon times troops per creature, e.g. 5
            // creatures carrying 4 each allow 20. For non-Large mounts each creature is a squad,
            // so that example gives squads of 4 and 5 squads, and the mount count equals the
            // number of squads; Large mounts count one per trooper.
            int beastmounttroopers = infantry.getBeastMount().creates_per_platoon * infantry.getBeastMount().troops_per_creature;
            infantry.max_troopers = beastmounttroopers;
            if (!infantry.getBeastMount().creature_size.equals("Large")) {
                infantry.max_squad_size = infantry.getBeastMount().troops_per_creature;
                infantry.max_platoon_size =  infantry.getBeastMount().creates_per_platoon;
                infantry.suggested_squad_size = infantry.max_squad_size;
                infantry.suggested_platoon_size = infantry.max_platoon_size;
                infantry.beast_mount_number = infantry._platoon_size;
            } else {
                infantry.beast_mount_number = infantry._troopers;
            }
            //add the specializations the beast mount requires

            if (infantry.getBeastMount().needed_specialization.length>0){
                // Specializations the mount needs are added when missing, with a notice; this loop
                // reads specializedInfantry, so that list must already exist.
                for (Integer ispecid : infantry.getBeastMount().needed_specialization){
                    boolean specfound = false;
                    for (InfantryCommon.SpecializedInfantry spec : infantry.specializedInfantry) {
                        //anything found -> skip addition
                        if (spec.id==ispecid){
                            specfound = true;
                            break;
                        }
                    }
                    if (!specfound){
                        infantry.specializedInfantry.add(ic.getSpecializedInfantry(ispecid));
                        MFCommon.NotifyUser("Required infantry specialization added", MFInfantryEditor.this);
                    }
                }
            }
        }
        //when we have all necessary data, let apply specialization overwrites now
        if (infantry.specializedInfantry!=null){
            for (InfantryCommon.SpecializedInfantry spec : infantry.specializedInfantry){
                // A specialization limit of -1 leaves that value alone; otherwise the smallest
                // limit among all specializations wins.
                if (spec.max_squad<infantry.max_squad_size && spec.max_squad>-1) infantry.max_squad_size = spec.max_squad;
                if (spec.max_platoon<infantry.max_troopers && spec.max_platoon>-1) infantry.max_troopers = spec.max_platoon;
                if (spec.max_squads<infantry.max_platoon_size && spec.max_squads>-1) infantry.max_platoon_size = spec.max_squads;
            }
        }
        //to prevent user input invalid values
        if (infantry.max_squad_size< infantry._squad_size) infantry._squad_size=infantry.max_squad_size;
        // Clamps user input: the squad size is cut to its limit, and when troopers exceed their
        // limit the number of squads becomes the limit divided by the squad size with integer
        // division, e.g. limit 28 with squads of 8 gives 3.
        if (infantry.max_troopers < infantry._troopers) {infantry._platoon_size=(int)Math.floor(infantry.max_troopers / infantry._squad_size);}
        //this have to be very last, after all modifications
        infantry._troopers = infantry._squad_size * infantry._platoon_size;
    }

    public void CalculateArmor() {
        // Resets the five camouflage and three IR to-hit slots, ECM and the damage divisor, then
        // adds contributions from armored-infantry armor, its stealth systems, augmentations and a
        // beast mount, and finally formats _damage_divisor for display.
        infantry.camo_mods = new Integer[]{0, 0, 0, 0, 0};
        infantry.ir_mods = new Integer[]{0, 0, 0};
        infantry.ecm_effect = false;
        infantry.damage_divisor = 1d;
        boolean armoractive = false;
        if (infantry.isArmored_infantry()&&infantry.getInfantryArmor()!=null){
            infantry._armor = infantry.infantry_armor;
            // Adding the armor's divisor minus 1 to the base of 1 makes the divisor equal the
            // armor's own, e.g. 2 for an armor with divisor 2.
            infantry.damage_divisor += infantry.getInfantryArmor().damage_divisor-1d;
            //normal armors: simply add the modifier values together
            boolean
                    normalarmor_activated=false,
                    stealtharmor_activated = false;
            if (infantry.getInfantryArmor().camo_to_hit_modifier.length()>0){
                // Modifiers are slash-separated integers added slot by slot from the first slot,
                // e.g. "1/1/2" adds to camo slots 0, 1 and 2.
                String[] tmpcamo = infantry.getInfantryArmor().camo_to_hit_modifier.split("/");
                int ii=0;
                for (String mod:tmpcamo) {
                    infantry.camo_mods[ii] += Integer.parseInt(mod);
                    ii++;
                }
                normalarmor_activated=true;
                armoractive=true;
            }
            if (infantry.getInfantryArmor().ir_to_hit_modifier.length()>0){
                String[] tmpir = infantry.getInfantryArmor().ir_to_hit_modifier.split("/");
                int ii=0;
                for (String mod:tmpir) {
                    infantry.ir_mods[ii] += Integer.parseInt(mod);
                    ii++;
                }
                normalarmor_activated=true;
                armoractive=true;
            }
            if (infantry.getInfantryArmor().ecm_effect){
                infantry.ecm_effect = true;
                normalarmor_activated=true;
                armoractive=true;
            }
            // Stealth armors keep only systems whose list index is below the armor's
            // enabled_camo_systyems and whose enabled_to includes the armor id; the index counts
            // every listed system, rejected ones included. Kept systems add their modifiers and
            // names, and their ids go into aux2.
            if (Arrays.asList(InfantryCommon.STEALTH_ARMORS).contains(infantry.getInfantryArmor().id)){
                stealtharmor_activated = true;
                //loop trough the stealth systems of the unit
                List<InfantryCommon.StealthArmorType> tmplist = new ArrayList<>();
                List<Integer> aux2temp = new ArrayList<>();
                int i=0;
                for (InfantryCommon.StealthArmorType sas : infantry.stealth_systems) {
                    if (i<infantry.getInfantryArmor().enabled_camo_systyems && Arrays.asList(sas.enabled_to).contains(infantry.getInfantryArmor().id)){
                        tmplist.add(sas);
                        aux2temp.add(sas.id);
                        stealtharmor_activated = true;
                        armoractive=true;
                        if (sas.camo_to_hit_modifier.length()>0){
                            String[] tmpcamo = sas.camo_to_hit_modifier.split("/");
                            int ii=0;
                            for (String mod:tmpcamo) {
                                infantry.camo_mods[ii] += Integer.parseInt(mod);
                                ii++;
                            }
                        }
                        if (sas.ir_to_hit_modifier.length()>0){
                            String[] tmpir = sas.ir_to_hit_modifier.split("/");
                            int ii=0;
                            for (String mod:tmpir) {
                                infantry.ir_mods[ii] += Integer.parseInt(mod);
                                ii++;
                            }
                        }
                        // Any ECM text other than one containing "None" turns ECM on.
                        if (!sas.ecm_effect.contains("None")){
                            infantry.ecm_effect = true;
                        }
                        infantry._armor = infantry._armor + "," + sas.name;

                    }
                    i++;
                }
                infantry.stealth_systems = tmplist;
                infantry.aux2 = MFCommon.str_join_integers(",",aux2temp);

            } else {
                // Non-stealth armor removes all stealth systems and clears aux2.
                infantry.aux2="";
                if (infantry.stealth_systems==null){infantry.stealth_systems= new ArrayList<>();} else {infantry.stealth_systems.clear();}
            }

            // Armors with their own camo, IR or ECM effect append the summed slots, e.g.
            // "(Camo:1/1/2/0/0)(IR:1/0/0)"; these sums already include the stealth system
            // modifiers added above.
            if (normalarmor_activated) {
                String normalarmorstr = "";
                for (int ncamo : infantry.camo_mods) {
                    normalarmorstr += "/" + Integer.toString(ncamo);
                }
                if (normalarmorstr.length() > 0)
                    infantry._armor += "(Camo:" + normalarmorstr.substring(1) + ")";

                normalarmorstr = "";
                for (int nir : infantry.ir_mods) {
                    normalarmorstr += "/" + Integer.toString(nir);
                }
                if (normalarmorstr.length() > 0)
                    infantry._armor += "(IR:" + normalarmorstr.substring(1) + ")";

                if (infantry.ecm_effect)
                    infantry._armor += "(ECM:Invisible to Std/Light Active Probes)";

            }
            // Any armored-infantry armor counts as active, so the TSM reduction below applies only
            // to units without such armor.
            armoractive=true;
        }
        // Dermal armor implants and aug_count entry 1 each add 1. TSM without armor takes 0.5 off,
        // and a camo-armor implant lifts a divisor of 0.5 or less back to 1. E.g. unarmored with
        // TSM gives 1 - 0.5 = 0.5, and the camo implant returns it to 1.
        if (infantry.aug_count.get(InfantryCommon.MYOMER_IMPLANT_DERMAL_ARMOR)!=null){
            infantry.damage_divisor+=1d;
        }


        if (infantry.aug_count.get(1)!=null){
            infantry.damage_divisor+=1d;
        }

        if (infantry.aug_count.get(InfantryCommon.MYOMER_IMPLANT_TSM)!=null && !armoractive) {
            infantry.damage_divisor-=0.5;
        }

        if (infantry.aug_count.get(InfantryCommon.MYOMER_IMPLANT_CAMO_ARMOR)!=null && infantry.damage_divisor<=0.5 ) {
            infantry.damage_divisor=1;
        }

        //add the beast mount damage divisor
        if (infantry.isBeast_mounted_infantry() && infantry.getBeastMount()!=null){
            // A mount's divisor is added on top, only for beast-mounted infantry.
            infantry.damage_divisor+= infantry.getBeastMount().damage_divisor;
        }

        infantry._damage_divisor = dc.format(infantry.damage_divisor);
    }

    public void CalculateWeapons() {
        // Builds the damage-by-trooper-count table and the to-hit-by-range table for the primary
        // and secondary weapons, a zero-hex table when augmentations add close-range damage, and
        // the same two tables for a disposable weapon. Each table is kept both as InfantryDamage
        // rows and as display text such as "3 (7-6), 2 (5-4)". Weapon damage is parsed from text,
        // and a parse failure scores that weapon 0.
        infantry.CalculateWeaponSpecs();

        //make sure the result lists exist and are empty
        if (infantry.final_primary_damage==null) {infantry.final_primary_damage = new ArrayList<>();} else {infantry.final_primary_damage.clear();}
        if (infantry.final_primary_ranges==null) {infantry.final_primary_ranges = new ArrayList<>();} else {infantry.final_primary_ranges.clear();}
        if (infantry.final_zero_hex_damage==null) {infantry.final_zero_hex_damage = new ArrayList<>();} else {infantry.final_zero_hex_damage.clear();}
        infantry._maximum_weapon_damage = "";
        infantry.zero_hex_damage = "";
        double first_trooper_score, second_trooper_score, multi_trooper_score, zero_range_score;
        int max_score = 0;
        int working_trooper = 0;
        boolean aeroflag = false;
        boolean primaryburst = false;
        boolean antipersfeature = false;
        int primary_range = 0;

        int range_bracket_prev;

        int to_hit_prev;
        int restart_bracket;
        int to_hit_diff;
        int reset_counter;

        // Weapon counts are divided by sub_platoons, and the damage table runs over the trooper
        // counts from one_platoon_troopers down to 1.
        int one_platoon_troopers = infantry.one_platoon_troopers;
        int sub_platoons = infantry.sub_platoons;

        double working_trooper_f;

        infantry.primary_special_features = new HashMap<String, Boolean>();

        //extra damage per trooper from augmentations
        double add = 0.0d;
        double mult = 1.0d;

        // Close-range bonus per trooper: 0.14 for TSM, 0.21 for a prosthetic tail and each
        // prosthetic's damage_addon, doubled for extraneous limbs. E.g. TSM plus a tail give 0.35,
        // which adds 9.8 to a 28-trooper zero-hex score.
        for (Mechtech_Aug augextrastat:infantry.augs){
            if (augextrastat.id==InfantryCommon.MYOMER_IMPLANT_TSM){add+=0.14d;}
            if (augextrastat.id==InfantryCommon.PROSTHETIC_TAIL){add+=0.21d;}
            // Augmentations without prosthetic specs contribute only the fixed bonuses above.
            if (augextrastat.aug_specs==null || augextrastat.aug_specs.size()<1) continue;

            // mult is set per augmentation, so the doubling applies only to that augmentation's
            // own equipment.
            if (augextrastat.id==InfantryCommon.PROSTHETIC_LIMB_EXTRANEOUS){mult = 2.0d;} else {mult = 1.0d;}

            for (String prosthetic_code:augextrastat.aug_specs) {
                InfantryCommon.Enhanced_Prosthetic_Equipment prop = ic.getProstheticEquipment(prosthetic_code);
                if (prop!=null) {
                    add += prop.damage_addon * mult;
                }
            }
        }

        if (infantry._mechtech_wpn_id>-1 && infantry.wpn_weapon1!=null){
            try {
                primary_range = infantry.wpn_weapon1._range_s;
                first_trooper_score = Double.parseDouble(infantry.wpn_weapon1._damage);
                primaryburst = infantry.wpn_weapon1.eqcode_specialfeature.contains("B") && infantry._platoon_size>=2;
                antipersfeature = infantry.wpn_weapon1.eqcode_damagetype.contains("(P)");
                // Per-trooper damage is capped at 0.6, and reaching the cap counts as burst fire;
                // e.g. a damage of 0.8 is scored as 0.6 with the burst flag set.
                if (first_trooper_score>0.6){
                    first_trooper_score=0.6;
                    primaryburst = true;}
                // The aero flag is off when the crew need minus the implant bonus is below 2 and
                // the weapon has no "1E" aerospace class, or when the class is "1E" and an implant
                // bonus exists; otherwise it is on.
                if ((infantry.wpn_weapon1.crew_needed-infantry.implantcrewbonus<1||infantry.wpn_weapon1.crew_needed-infantry.implantcrewbonus<2)&&(infantry.wpn_weapon1.aerospace_class==null || !infantry.wpn_weapon1.aerospace_class.contains("1E"))){
                    aeroflag = false;
                } else {
                    if (infantry.wpn_weapon1.aerospace_class!=null&&infantry.wpn_weapon1.aerospace_class.contains("1E")&&infantry.implantcrewbonus!=0){
                        aeroflag = false;
                    } else {
                        aeroflag = true;
                    }
                }
                // Each character of the trimmed special-feature code becomes a key in
                // primary_special_features, e.g. "BX" adds "B" and "X".
                for (int iv=0;iv<infantry.wpn_weapon1.eqcode_specialfeature.trim().length();iv++)
                {
                    infantry.primary_special_features.put(infantry.wpn_weapon1.eqcode_specialfeature.trim().substring(iv,iv+1),true);
                }

            } catch (Exception ex){
                first_trooper_score = 0.0d;
            }
        } else {    first_trooper_score = 0.0d;
        }

        if (infantry._mechtech_wpn_id_support>-1 && infantry.wpn_weapon2!=null && infantry.weapon2_per_squad>0){
            try {
                // The secondary weapon sets the range only when a squad carries more than one; its
                // burst, anti-personnel and aero effects can only switch flags on, never off.
                if (infantry.weapon2_per_squad>1) {
                    primary_range = infantry.wpn_weapon2._range_s;
                }
                second_trooper_score = Double.parseDouble(infantry.wpn_weapon2._damage);
                if (infantry.wpn_weapon2.eqcode_specialfeature.contains("B") && infantry._platoon_size>=2){primaryburst = true;}
                if (infantry.wpn_weapon2.eqcode_damagetype.contains("(P)")){antipersfeature = true;}
                //the secondary weapon can only switch the flag on
                if (!((infantry.wpn_weapon2.crew_needed-infantry.implantcrewbonus<1||infantry.wpn_weapon2.crew_needed-infantry.implantcrewbonus<2)&&(infantry.wpn_weapon2.aerospace_class==null || !infantry.wpn_weapon2.aerospace_class.contains("1E")))){
                    if (!infantry.wpn_weapon2.aerospace_class.contains("1E")||infantry.implantcrewbonus==0){
                        aeroflag = true;
                    }
                }
                for (int iv=0;iv<infantry.wpn_weapon2.eqcode_specialfeature.trim().length();iv++)
                {
                    infantry.primary_special_features.put(infantry.wpn_weapon2.eqcode_specialfeature.trim().substring(iv,iv+1),true);
                }
            }catch (Exception ex){
                second_trooper_score = 0.0d;
            }

        }
        else {
            second_trooper_score = 0.0d;
        }

        // Counts are divided by sub_platoons with integer division before scoring, then the total
        // is rounded. E.g. 25 primaries at 0.25 and 3 secondaries at 0.6 in one sub-platoon give
        // 6.25 + 1.8 = 8.05, rounded to 8. The zero-range score also adds the bonus per trooper.
        multi_trooper_score = Math.round(((double)(infantry._weapon1_count/sub_platoons)*first_trooper_score) + ((double)(infantry._weapon2_count/sub_platoons)*second_trooper_score + 0*((double)one_platoon_troopers))); //non-zero range
        zero_range_score    = Math.round(((double)(infantry._weapon1_count/sub_platoons)*first_trooper_score) + ((double)(infantry._weapon2_count/sub_platoons)*second_trooper_score + ((double)one_platoon_troopers * add))); //zero range

        //----------PRIMARY DAMAGE TABLE---------------------------------------------------
        double scoreree = multi_trooper_score/(double)one_platoon_troopers;
        // Per-trooper averages used to scale both totals down to smaller trooper counts.
        double scoreree2 = zero_range_score/(double)one_platoon_troopers;

        int max_score3 = (int) multi_trooper_score;
        int max_score32 = (int) zero_range_score;
        int working_trooper3 = one_platoon_troopers;
        int lastworking_trooper3 = working_trooper3;
        int lastworking_trooper33 = working_trooper3;
        // Walks trooper counts from full strength down to 1, rounding count × average, and closes
        // a row each time the rounded damage changes, so a row covers a run of counts sharing one
        // value; zero_range_score holds the current count's score here. E.g. score 3 over 7
        // troopers (about 0.43 each): 7-6 give 3, 5-4 give 2, 3-2 give 1 and 1 gives 0, reading "3
        // (7-6), 2 (5-4), 1 (3-2), 0 (1)".
        while (working_trooper3>0){
            working_trooper_f = (double)working_trooper3;
            zero_range_score = (int) Math.round(working_trooper_f*scoreree);
            int next_zero_score = (int) Math.round(working_trooper_f*scoreree2);
            if (zero_range_score!=max_score3) {
                infantry.final_primary_damage.add(new InfantryCommon.InfantryDamage(lastworking_trooper3,lastworking_trooper33,max_score3));
                //todo: handle possessive form correctly "3 one-squad platoon" or "9... " etc.
                infantry._maximum_weapon_damage = infantry._maximum_weapon_damage + ", " + Integer.toString(max_score3) + " (" + Integer.toString(lastworking_trooper3) + ((lastworking_trooper3!=lastworking_trooper33)?"-"+Integer.toString(lastworking_trooper33):"")+ ")";

                // Zero-hex rows reuse the same trooper runs, each carrying the zero-range score at
                // the lowest count of its run.
                if (add>0){
                    //do the very same for second table (zero range)
                    infantry.final_zero_hex_damage.add(new InfantryCommon.InfantryDamage(lastworking_trooper3,lastworking_trooper33,max_score32));
                    infantry.zero_hex_damage = infantry.zero_hex_damage + ", " + Integer.toString(max_score32) + " (" + Integer.toString(lastworking_trooper3) + ((lastworking_trooper3!=lastworking_trooper33)?"-"+Integer.toString(lastworking_trooper33):"")+ ")";
                }
                //reset
                lastworking_trooper3 = working_trooper3;
            }
            lastworking_trooper33 = working_trooper3;
            max_score32 = next_zero_score;

            working_trooper3--;
            max_score3 = (int) zero_range_score;
        }
        // The last open run is written after the loop, then the leading ", " is cut.
        infantry.final_primary_damage.add(new InfantryCommon.InfantryDamage(lastworking_trooper3,lastworking_trooper33,max_score3));
        infantry._maximum_weapon_damage = infantry._maximum_weapon_damage + ", " + Integer.toString(max_score3) + " (" + Integer.toString(lastworking_trooper3) + ((lastworking_trooper3!=lastworking_trooper33)?"-"+Integer.toString(lastworking_trooper33):"")+ ")";
        infantry._maximum_weapon_damage = infantry._maximum_weapon_damage.substring(2);

        if (add>0){
            //do the very same for second table (zero range)
            infantry.final_zero_hex_damage.add(new InfantryCommon.InfantryDamage(lastworking_trooper3,lastworking_trooper33,max_score32));
            infantry.zero_hex_damage = infantry.zero_hex_damage + ", " + Integer.toString(max_score32) + " (" + Integer.toString(lastworking_trooper3) + ((lastworking_trooper3!=lastworking_trooper33)?"-"+Integer.toString(lastworking_trooper33):"")+ ")";
            infantry.zero_hex_damage = infantry.zero_hex_damage.substring(2);
        }

        //----------PRIMARY DAMAGE TABLE END---------------------------------------------------

        if (infantry.primary_special_features.get("B")==null&&primaryburst) infantry.primary_special_features.put("B",true);

        //to-hit modifier table
        if (primary_range>7) {range_bracket_prev=7;} else {range_bracket_prev=primary_range;}
        // The range used for the lookups is the weapon's short range clamped to 0..7.
        if (range_bracket_prev<0) range_bracket_prev=0;
        infantry._to_hit_modifier = "";

        // The zero-hex modifier is adjusted by +1 for anti-personnel damage, -1 for burst and +1
        // for the aero flag; ranges 1 to 24 are then read without these adjustments.
        to_hit_prev = ic.getToHitModifierNum(range_bracket_prev, 0, infantry.aug_count);

        if (antipersfeature) {to_hit_prev++;}
        if (primaryburst) {to_hit_prev--;}
        if (aeroflag) {to_hit_prev++;}

        restart_bracket = 0; //SET ZERO RANGE AS DEFAULT
        reset_counter = 0;
        // Each change of modifier closes the run of hexes before it as a row and a text segment in
        // the form value (from-to Hex). Only runs that a change closes are written; a value of -10
        // or lower ends the scan, and the run starting there is not written.
        for (int i=1;i<25;i++){
            to_hit_diff = ic.getToHitModifierNum(range_bracket_prev, i, infantry.aug_count);
            if (to_hit_diff!=to_hit_prev){
                infantry.final_primary_ranges.add(new InfantryCommon.InfantryDamage(restart_bracket,reset_counter,to_hit_prev));

                //*****************add segment  *************************
                infantry._to_hit_modifier = infantry._to_hit_modifier + ", " + Integer.toString(to_hit_prev) + " (" + Integer.toString(restart_bracket) + ((restart_bracket!=reset_counter)?"-"+Integer.toString(reset_counter):"")+ " Hex)";
                //*****************add segment COMPLETE *************************
                //reset statistics
                restart_bracket=i;
                to_hit_prev=to_hit_diff;
            }
            reset_counter=i;
            if (to_hit_diff<=-10) {
                break;
            }
        }
        if (infantry._to_hit_modifier.length()>2){
        infantry._to_hit_modifier = infantry._to_hit_modifier.substring(2);
        }
        //to-hit modifier table END

        //disposable weapon tables
        if (infantry.final_disposable_damage==null) {infantry.final_disposable_damage = new ArrayList<>();} else {infantry.final_disposable_damage.clear();}
        // The disposable tables are always cleared and filled only when the design has disposable
        // weapons.
        if (infantry.final_disposable_ranges==null) {infantry.final_disposable_ranges = new ArrayList<>();} else {infantry.final_disposable_ranges.clear();}
        infantry.disposable_weapon_damage="";
        infantry.disposable_weapon_to_hit_modifiers="";


        if (infantry.isDisposable_weapons()){
            infantry.disposable_special_features = new HashMap<String, Boolean>();
            working_trooper = 0;
            primary_range = 0;
            primaryburst = false;
            antipersfeature = false;
            aeroflag = false;

            if (infantry._mechtech_wpn_id>-1 && infantry.wpn_weapon1!=null){
                try {
                    //range comes from the primary weapon, damage from the disposable weapon
                    primary_range = infantry.wpn_weapon1._range_s;
                    first_trooper_score = Double.parseDouble(infantry.wpn_disposable_weapon._damage);
                    primaryburst = infantry.wpn_disposable_weapon.eqcode_specialfeature.contains("B") && infantry._platoon_size>=2;
                    antipersfeature = infantry.wpn_disposable_weapon.eqcode_damagetype.contains("(P)");
                    if (first_trooper_score>0.6){
                        first_trooper_score=0.6;
                        primaryburst = true;
                    }
                    if ((infantry.wpn_disposable_weapon.crew_needed-infantry.implantcrewbonus<1||infantry.wpn_disposable_weapon.crew_needed-infantry.implantcrewbonus<2)&&(infantry.wpn_disposable_weapon.aerospace_class==null || !infantry.wpn_disposable_weapon.aerospace_class.contains("1E"))){
                        aeroflag = false;
                    } else {
                        if (infantry.wpn_disposable_weapon.aerospace_class.contains("1E")&&infantry.implantcrewbonus!=0){
                            aeroflag = false;
                        } else {
                            aeroflag = true;
                        }
                    }


                    for (int iv=0;iv<infantry.wpn_disposable_weapon.eqcode_specialfeature.trim().length();iv++)
                    {
                        infantry.disposable_special_features.put(infantry.wpn_disposable_weapon.eqcode_specialfeature.trim().substring(iv,iv+1),true);
                    }


                }catch (Exception ex){
                    first_trooper_score = 0.0d;
                }
            } else {
                first_trooper_score = 0.0d;
            }

            // Same scoring as the primary table, but with the disposable count and damage alone
            // and no augmentation bonus.
            multi_trooper_score = Math.round(((double)(infantry.disposable_weapon_count/sub_platoons)) * first_trooper_score);
            max_score = (int) multi_trooper_score;

            //iterate through all possible trooper counts
            working_trooper = one_platoon_troopers;
            // one_platoon_troopers is a local copy here and marks the start of the current run, so
            // changing it leaves the design's value alone.
            lastworking_trooper33 = working_trooper;
            scoreree = multi_trooper_score/(double)one_platoon_troopers;
            while (working_trooper>0){
                working_trooper_f = (double)working_trooper;
                zero_range_score = (int) Math.round(working_trooper_f*scoreree);
                if (zero_range_score != max_score) {
                    infantry.final_disposable_damage.add(new InfantryCommon.InfantryDamage(one_platoon_troopers,lastworking_trooper33,max_score));
                    //todo: handle possessive form correctly "3 one-squad platoon" or "9... " etc.
                    infantry.disposable_weapon_damage = infantry.disposable_weapon_damage + ", " + Integer.toString(max_score) + " (" + Integer.toString(one_platoon_troopers) + ((one_platoon_troopers!=lastworking_trooper33)?"-"+Integer.toString(lastworking_trooper33):"")+ ")";
                    //reset
                    one_platoon_troopers = working_trooper;
                }
                lastworking_trooper33 = working_trooper;
                max_score = (int) zero_range_score;
                working_trooper = working_trooper-1;
            }
            infantry.final_disposable_damage.add(new InfantryCommon.InfantryDamage(one_platoon_troopers,lastworking_trooper33,max_score));
            infantry.disposable_weapon_damage = infantry.disposable_weapon_damage + ", " + Integer.toString(max_score) + " (" + Integer.toString(one_platoon_troopers) + ((one_platoon_troopers!=lastworking_trooper33)?"-"+Integer.toString(lastworking_trooper33):"")+ ")";
            infantry.disposable_weapon_damage = infantry.disposable_weapon_damage.substring(2);
            if (infantry.disposable_special_features.get("B")==null&&primaryburst) infantry.disposable_special_features.put("B",true);

            //to-hit modifier table for the disposable weapon
            if (primary_range>7) {range_bracket_prev=7;} else {range_bracket_prev=primary_range;}
            if (range_bracket_prev<0) range_bracket_prev=0;
            infantry.disposable_weapon_to_hit_modifiers = "";

            to_hit_prev = ic.getToHitModifierNum(range_bracket_prev,0,infantry.aug_count);

            if (antipersfeature) {to_hit_prev++;}
            if (primaryburst) {to_hit_prev--;}
            if (aeroflag) {to_hit_prev++;}

            restart_bracket = 0; //SET ZERO RANGE AS DEFAULT
            reset_counter = 0;

            for (int i=1;i<25;i++){
                to_hit_diff = ic.getToHitModifierNum(range_bracket_prev,i,infantry.aug_count);
                if (to_hit_diff!=to_hit_prev){
                    infantry.final_disposable_ranges.add(new InfantryCommon.InfantryDamage(restart_bracket,reset_counter,to_hit_prev));

                    //*****************add segment  *************************
                    infantry.disposable_weapon_to_hit_modifiers = infantry.disposable_weapon_to_hit_modifiers + ", " + Integer.toString(to_hit_prev) + " (" + Integer.toString(restart_bracket) + ((restart_bracket!=reset_counter)?"-"+Integer.toString(reset_counter):"")+ " Hex)";
                    //*****************add segment COMPLETE *************************
                    //reset statistics
                    restart_bracket=i;
                    to_hit_prev=to_hit_diff;
                }
                reset_counter = i;
                if (to_hit_diff<=-10) {break;}
            }
            if (infantry.disposable_weapon_to_hit_modifiers.length()>2){
                infantry.disposable_weapon_to_hit_modifiers = infantry.disposable_weapon_to_hit_modifiers.substring(2);
            }
        }
    }


    //-----------END CALCULATION SUBROUTINES------------------

    public void RefreshViews() {
        //Setting the response time measuring
        Long ts_starttime,ts_starttime2;
        // Full recalculation pass. Order: factors, then (if loadcomplete) the details fragment's
        // spinners and write-back, control visibility, internal stats, movement, structure, armor,
        // weapons, factors again, and (if loadcomplete) BV, both fragments' detail and summary
        // refresh and RefreshASCard. Movement follows internal stats because it reads the filtered
        // specializations and augmentation counts, and the refreshes come last so they show
        // finished values.
        ts_starttime = System.currentTimeMillis();
        ts_changespinners = 0L;
        ts_battletechwriteback = 0L;
        ts_changemovement = 0L;
        ts_setcontrolvisibility = 0L;
        ts_calculateinternalstats = 0L;
        ts_calculateenginestats = 0L;
        ts_calculatemovement = 0L;
        ts_calculateheatsinks = 0L;
        ts_calculatearmor = 0L;
        ts_calculatestructure = 0L;
        ts_calculatetarcomp = 0L;
        ts_calculateweapons = 0L;
        ts_calculatefactors1 = 0L;
        ts_calculatefactors2 = 0L;
        ts_calculateusedtons = 0L;
        ts_criticalrefreshdetail = 0L;
        ts_criticalcheckdroptargets = 0L;
        ts_battletechchangearmormass = 0L;
        ts_battletechrefreshdetail = 0L;
        ts_printsummaries = 0L;
        ts_recalcbv = 0L;
        ts_all = 0L;
        ts_ascard =0l;
        //end setting the response time measuring
        ts_starttime2 = System.currentTimeMillis();
        infantry.CalculateFactors();
        ts_calculatefactors1 = (System.currentTimeMillis() - ts_starttime);

        ts_starttime2 = System.currentTimeMillis();
        if (loadcomplete) {
            // loadcomplete is cleared while the fragment's controls are read, so any nested
            // RefreshViews skips this block, and is set again afterwards.
            loadcomplete = false;
            if (battletechfragment != null) {
                //BATTLETECH PART
                ts_starttime2 = System.currentTimeMillis();
                battletechfragment.ChangeSpinners();
                ts_changespinners += (System.currentTimeMillis() - ts_starttime2);

                ts_starttime2 = System.currentTimeMillis();
                battletechfragment.WriteBack();
                ts_battletechwriteback += (System.currentTimeMillis() - ts_starttime2);

                ts_starttime2 = System.currentTimeMillis();
                ts_changemovement += (System.currentTimeMillis() - ts_starttime2);

                ts_starttime2 = System.currentTimeMillis();
            }
            loadcomplete = true;
        }

        // This runs on every pass, so battletechfragment must be set before RefreshViews is
        // called.
        battletechfragment.SetControlVisibility();
        ts_setcontrolvisibility += (System.currentTimeMillis() - ts_starttime2);

        ts_starttime2 = System.currentTimeMillis();
        CalculateInternalStats();
        ts_calculateinternalstats += (System.currentTimeMillis() - ts_starttime2);

        ts_starttime2 = System.currentTimeMillis();
        CalculateMovement();
        ts_calculatemovement += (System.currentTimeMillis() - ts_starttime2);

        ts_starttime2 = System.currentTimeMillis();
        CalculateStructure();
        ts_calculatestructure += (System.currentTimeMillis() - ts_starttime2);

        ts_starttime2 = System.currentTimeMillis();
        CalculateArmor();
        ts_calculatearmor += (System.currentTimeMillis() - ts_starttime2);

        ts_starttime2 = System.currentTimeMillis();
        CalculateWeapons();
        ts_calculateweapons += (System.currentTimeMillis() - ts_starttime2);

        ts_starttime2 = System.currentTimeMillis();
        infantry.CalculateFactors();
        ts_calculatefactors2 += (System.currentTimeMillis() - ts_starttime2);

        ts_starttime2 = System.currentTimeMillis();
        ts_calculateusedtons += (System.currentTimeMillis() - ts_starttime2);

        ts_starttime2 = System.currentTimeMillis();
        if (loadcomplete) {
            loadcomplete = false;
            //BV PART
            ReCalcBV(false);
            ts_recalcbv = (System.currentTimeMillis() - ts_starttime2);
            ts_starttime2 = System.currentTimeMillis();

            //REFRESH DETAIL PART
            if (detailfragment != null) {
                detailfragment.RefreshDetail();
            }

            if (battletechfragment != null) {
                battletechfragment.RefreshDetail(true, true);
            }

            ts_battletechrefreshdetail += (System.currentTimeMillis() - ts_starttime2);

            ts_starttime2 = System.currentTimeMillis();
            detailfragment.PrintSummaries();
            battletechfragment.PrintSummaries();
            ts_printsummaries = (System.currentTimeMillis() - ts_starttime2);
            ts_starttime2 = System.currentTimeMillis();
            loadcomplete = true;
            if (detailfragment!=null) {
                ts_starttime2 = System.currentTimeMillis();
               detailfragment.RefreshASCard();
               ts_ascard += (System.currentTimeMillis() - ts_starttime2);
            }
            //PART END
        }
        ts_all += (System.currentTimeMillis() - ts_starttime);
    }



    /**
     * Skipped unless BV is kept current or doforce is set. BV and BV2 both take the calculated
     * value. Cost, tech rating, availability and the available-from value (when it parses) come
     * from the cost calculation, and the HTML explanations are kept for the BV and cost dialogs.
     */
    public void ReCalcBV(boolean doforce) {
        //BV AND COST
        if (recalcbvonthefly || doforce) {
            bvcalctxt = "";
            MechCommon.BVResult comres = ic.calcBV2(db, infantry);
            infantry.set_bv2(comres.bv);
            bvcalctxt += comres.txt + "<hr/>";

            infantry.set_bv(comres.bv);
            costcalctxt = "";
            MechCommon.CostResult costres = ic.CalculateCost(infantry, MFInfantryEditor.this);
            infantry.set_cost(costres.cost);
            infantry.equipment_rating.ModifyRating(costres.techrating + "/" + costres.availability);
            try {infantry.setAvailable_from(Integer.parseInt(costres.introduction));}catch (Exception ex){}
            costcalctxt += costres.txt;
            infantry.suggested_rating.ModifyRating(costres.techrating + "/" + costres.availability);
        }
    }


    /**
     * Edit handlers and SaveData do nothing until both editing fragments exist and have their root
     * views.
     */
    public boolean isEventBlocked() {
        if (detailfragment == null || battletechfragment == null) {
            return true;
        }
        if (detailfragment.myrootview == null || battletechfragment.myrootview == null) {
            return true;
        }
        return false;
    }

    //EVENTHANDLERS-----------------------------------------
    public void OnTechChange(int newtechindex) {
        // Edit handlers share one pattern: stop if blocked, copy the controls into the design with
        // SaveData, adjust dependent values, then RefreshViews. Here the limits are recomputed and
        // the squad and platoon sizes reset to the suggested formation, e.g. a suggested 7 × 4
        // gives 28 troopers.
        if (isEventBlocked()) return;
        SaveData();

        CalculateStructure();
        infantry._squad_size = infantry.suggested_squad_size;
        infantry._platoon_size = infantry.suggested_platoon_size;
        infantry._troopers = infantry._squad_size*infantry._platoon_size;

        if (loadcomplete) {
            battletechfragment.ChangeSpinners();
            RefreshViews();
        }
    }

    public void OnTechRatingChange(String newtechrating, int newtechtindex) {
        // The rating display and details spinners are refreshed only once loading is complete.
        if (isEventBlocked()) return;
        char new_techrrating = newtechrating.charAt(0);
        char old_techrrating =infantry.equipment_rating.tech_level.charAt(0);
        String old_techrrating_str_full = infantry.equipment_rating.tech_level;
        SaveData();
        if (loadcomplete) {
            detailfragment.RefreshRating();
            battletechfragment.ChangeSpinners();
            RefreshViews();
        }
    }

    public void OnAffiliationsChange() {
        if (isEventBlocked()) return;
        SaveData();
        CalculateStructure();
        infantry._squad_size = infantry.suggested_squad_size;
        infantry._platoon_size = infantry.suggested_platoon_size;
        infantry._troopers = infantry._squad_size*infantry._platoon_size;
        RefreshViews();
    }

    public void OnEraChange(String newerastring) {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }

    public void OnRulesChange(int newrulesindex) {
        if (isEventBlocked()) return;
        // When the rules level goes down, DeleteAllWeapons runs (only after loading), then the
        // overview page is reconfigured for the new level.
        int oldvalue = infantry.getRuleslevel();
        SaveData();
        if (infantry.getRuleslevel()<oldvalue) {if (loadcomplete) {DeleteAllWeapons();}}

        detailfragment.ConfigChange();
        RefreshViews();
    }

    /**
     * Always runs DeleteAllWeapons before both fragments are reconfigured for the new accounting.
     */
    public void OnFractionalAccountingChange() {
        if (isEventBlocked()) return;
        SaveData();
        DeleteAllWeapons();
        detailfragment.ConfigChange();
        battletechfragment.OnFractionalAccountingChange();
        RefreshViews();
    }
    /**
     * Resets the sizes to the formation suggested for the new motive type, refreshes, then the
     * details page rebuilds its squad-size choices.
     */
    public void OnMotiveTypeChange(){
        if (isEventBlocked()) return;
        SaveData();

        CalculateStructure(); //to set the sizes properly for the current platoon

        infantry._squad_size = infantry.suggested_squad_size;
        infantry._platoon_size = infantry.suggested_platoon_size;
        infantry._troopers = infantry._squad_size*infantry._platoon_size;


        RefreshViews();
        battletechfragment.ChangeSquadSizes();
    }

    /**
     * Unlike a motive type change, the current sizes stay and are only clamped by
     * CalculateStructure before the refresh.
     */
    public void OnBeastMountChange(){
        if (isEventBlocked()) return;
        SaveData();
        CalculateStructure(); //to set the sizes properly for the current platoon


        RefreshViews();
        battletechfragment.ChangeSquadSizes();
        battletechfragment.RefreshWeapons();
    }

    public void OnStructureChange() {
        if (isEventBlocked()) return;
        int ctrs= infantry._squad_size;
        int ctrps= infantry._platoon_size;
        SaveData();
        // AutoCalcSubPlatoons runs after the write-back, so the sub-platoon split matches the new
        // sizes before CalculateWeapons divides the counts by it.
        infantry.AutoCalcSubPlatoons();
        RefreshViews();
        battletechfragment.RefreshWeapons();
    }
    public void OnSpecializationChange() {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnXCTChange() {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }

    public void OnAugmentationChange() {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }

    public void OnComponentChange() {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }

    public void OnWeaponChange() {
        if (isEventBlocked()) return;
        SaveData();
        // CalculateWeaponSpecs runs here and again at the start of CalculateWeapons inside
        // RefreshViews.
        infantry.CalculateWeaponSpecs();
        RefreshViews();
    }

    public void OnArmorTypeChange(){
        if (isEventBlocked()) return;
        SaveData();
        CalculateArmor();
        RefreshViews();
    }

    /**
     * Copies both fragments' controls into the design and recalculates its factors; the handlers
     * and SaveInfantry call it before they read the design.
     */
    public void SaveData() {
        if (isEventBlocked()) return;
        detailfragment.WriteBack();
        battletechfragment.WriteBack();
        infantry.CalculateFactors();
    }

    //----------- Weapon add delete and changing stuff------------------------
    public void DeleteAllWeapons() {
        RefreshViews();
    }

    public void AddWeapon(int weaponpos, String weapongroupposition_str, Mechtech_wpn newweap,
                          int newweap_byref, int location, String aux1, boolean is_artemisable){
        SaveData();
    }

    public void DeleteWeapon(int wpn_id){
        CalculateWeapons();
        RefreshViews();
    }
    //-----------------Editing status and editing functions------------
    public ErrorObject GetInfantryEditStatus() {
        // Checks the design for rule conflicts, refilling editstatus with HTML lines and
        // collecting codes. Returns "OK" with no codes when nothing is found, otherwise the titles
        // joined by "/ ", e.g. "Specialization Conflict/ Illegal Oversized Platoon" when both
        // apply.
        String tempstr="";
        editstatus = new ArrayList<>();
        List<String> errcodes = new ArrayList<>();

        if (infantry.tag_troops > 0 && infantry.paramedics > 0) {
            editstatus.add("<i>Exclusion</i><br/>Cannot have TAG Troops and Paramedics both.");
            tempstr+="/ Specialization Conflict"; errcodes.add("conflict");
        }

        // Platoons above 30 troopers must split into sub-platoons that add up exactly: 40 troopers
        // as 2 × 20 pass, 2 × 18 fail.
        if (infantry._troopers > 30 && infantry.sub_platoons * infantry.one_platoon_troopers != infantry._troopers) {
            editstatus.add("<i>Oversized platoon conflict</i>Cannot divide oversized platoon to sub-platoons evenly.");
            tempstr+="/ Illegal Oversized Platoon"; errcodes.add("oversized");
        }

        // Each title starts with "/ ", so two characters are cut from the front.
        if (tempstr.length()>0) {tempstr = tempstr.substring(2);} else {tempstr="OK";}
        return new ErrorObject(tempstr,errcodes);
    }

    public void AddNumberedWeapon(int weapongroupposition, String weapongroupposition_str,
                                  Mechtech_wpn newweap, int newweap_byref, int location2, double numloss,
                                  double maseloss) {
        RefreshViews();
    }

    public void AddSpecAmmoEquipments(int weapongroupposition, String weapongroupposition_str,
                                      Mechtech_wpn newweap, int newweap_byref, int location, String aux1) {
    }

    public void CloseUnit(int unitid) {
    }

    public void GetNumberofEquipments(String weapongroupposition_str, int weapongroupposition,
                                      String neq, Mechtech_wpn addobject, int newweap_byref, int location,
                                      double minloss, double maxloss) {
    }

    public void ReloadWpnCatalogs() {
    }

    /**
     * Forces a BV calculation first when it is not kept current, so the explanation shown matches
     * the design.
     */
    public void OpenBVCalc() {
        final View myrootview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView mytext = (TextView) myrootview.findViewById(R.id.bvcalc_text);
        if (!recalcbvonthefly) ReCalcBV(true);
        mytext.setText(MFCommon.fromHtml(bvcalctxt));
        Linkify.addLinks(mytext, Linkify.ALL);

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        alertDialog.setView(myrootview);

        alertDialog.setTitle("BV Calculation");

        // Setting Positive Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Same as OpenBVCalc but shows the cost explanation from the same calculation.
     */
    public void OpenCostCalc() {
        final View myrootview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView mytext = (TextView) myrootview.findViewById(R.id.bvcalc_text);
        if (!recalcbvonthefly) ReCalcBV(true);
        mytext.setText(MFCommon.fromHtml(costcalctxt));
        Linkify.addLinks(mytext, Linkify.ALL);

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        alertDialog.setView(myrootview);

        alertDialog.setTitle("Cost Calculation");

        // Setting Positive Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Confirming stores mfinfantryeditor_notice and hides the banner that onCreate shows until
     * then.
     */
    public void OpenNotice() {
        final View myrootview = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView mytext = (TextView) myrootview.findViewById(R.id.notice_text);
        mytext.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
        Linkify.addLinks(mytext, Linkify.ALL);

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        alertDialog.setView(myrootview);

        alertDialog.setTitle("Read This First");

        // Setting Positive Button
        alertDialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mfc.set_Preference("mfinfantryeditor_notice",true);
                findViewById(R.id.notice).setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Lists the timings of the last RefreshViews in milliseconds, with the total at the end.
     */
    public void OpenBenchmark() {
        final View myrootview = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView mytext = (TextView) myrootview.findViewById(R.id.notice_text);
        String benchmarktext = "";
        benchmarktext += "<br/>ChangeSpinners:" + ts_changespinners.toString();
        benchmarktext += "<br/>Battletech Writeback:" + ts_battletechwriteback.toString();
        benchmarktext += "<br/>ChangeMovement:" + ts_changemovement.toString();
        benchmarktext += "<br/>SetControlVisibility:" + ts_setcontrolvisibility.toString();
        benchmarktext += "<br/>CalculateInternalStats:" + ts_calculateinternalstats.toString();
        benchmarktext += "<br/>CalculateEngineStats:" + ts_calculateenginestats.toString();
        benchmarktext += "<br/>CalculateMovement:" + ts_calculatemovement.toString();
        benchmarktext += "<br/>CalculateHeatsinks:" + ts_calculateheatsinks.toString();
        benchmarktext += "<br/>CalculateArmor:" + ts_calculatearmor.toString();
        benchmarktext += "<br/>CalculateStructure:" + ts_calculatestructure.toString();
        benchmarktext += "<br/>CalculateTarcomp:" + ts_calculatetarcomp.toString();
        benchmarktext += "<br/>CalculateWeapons:" + ts_calculateweapons.toString();
        benchmarktext += "<br/>CalculateFactors1:" + ts_calculatefactors1.toString();
        benchmarktext += "<br/>CalculateFactors2:" + ts_calculatefactors2.toString();
        benchmarktext += "<br/>CalculateUsedTons:" + ts_calculateusedtons.toString();
        benchmarktext += "<br/>Critical Sheet Calculation:" + ts_critsheet.toString();
        benchmarktext += "<br/>Sheet/Fill Location:" + ts_filllocation.toString();
        benchmarktext += "<br/>Sheet/Fill Distro:" + ts_distro.toString();
        benchmarktext += "<br/>Critical CheckDropTargets:" + ts_criticalcheckdroptargets.toString();
        benchmarktext += "<br/>Battletech ChangeArmorMass:" + ts_battletechchangearmormass.toString();
        benchmarktext += "<br/>Battletech RefreshDetail:" + ts_battletechrefreshdetail.toString();
        benchmarktext += "<br/>PrintSummaries:" + ts_printsummaries.toString();
        benchmarktext += "<br/>RecalcBV:" + ts_recalcbv.toString();
        benchmarktext += "<br/>ASCard:" + ts_ascard.toString();
        benchmarktext += "<br/><br/>Total:" + ts_all.toString() + " ms";
        mytext.setText(MFCommon.fromHtml(benchmarktext));
        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        alertDialog.setView(myrootview);

        alertDialog.setTitle("Benchmark");

        // Setting Positive Button
        alertDialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Loads units 1 to 99 in turn into the editor's design, recalculates BV and lists each one
     * whose result differs from its stored BV2; ids that fail to load are listed as errors. The
     * last unit loaded stays in infantry.
     */
    public void TestBV() {
        String logs = "";
        for (int i = 1; i < 100; i++) {
            try{
                infantry = db.getInfantry(i, mff.getFavourites());
                int original_bv = infantry._bv2;
                logs += "<br/>Comparing " + infantry._name + " " + infantry._varnt + " (" + infantry._id + ") ";//Load the next unit
                ReCalcBV(true);           //we have a saved bv, so lets check now
                if (infantry.get_bv2() != original_bv) {logs += " <b>Original: " + original_bv + "  Calculated:" + infantry.get_bv2() + "</b>";} else {logs += " OK" ;}
            }catch (Exception ex){
                logs += "<br/>Error retrieving " + i;
            }
        }
        final View myrootview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView mytext = (TextView) myrootview.findViewById(R.id.bvcalc_text);
        mytext.setText(MFCommon.fromHtml(logs));
        Linkify.addLinks(mytext, Linkify.ALL);

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        alertDialog.setView(myrootview);

        alertDialog.setTitle("BV Calculation");

        // Setting Positive Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
    //-----------END Editing status and editing functions------------

    //----------ACTIONMODE FUNCTIONS ACTION MODE-----------
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Contextual bar for one browse-list entry, started by StartActionMode; every action reads
        // actionmoderecord and actionmodepos.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Titled with the unit's name and variant; errors are ignored and the mode still
            // starts.
            try{
                MenuInflater inflater = mode.getMenuInflater();
                mode.setTitle(actionmoderecord._name + " " + actionmoderecord._varnt);
                inflater.inflate(R.menu.mfinfantryedit_context, menu);
                return true;
            }catch (Exception ex){}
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
                case R.id.action_delete:
                    DeleteInfantry(actionmoderecord.get_fullname(), actionmoderecord.get_id(), actionmodepos);
                    return true;
                case R.id.action_edit:
                    // Edit passes template 0, so OpenNewInfantry takes the stored-unit branch;
                    // Create copy below passes -2 with this unit as template.
                    OpenInfantry(actionmoderecord.get_id(), 0);
                    return true;
                case R.id.action_sim:
                    //setting InfantrySim
                    if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {
                        // Units with an id at or above LOCAL_ID_START cannot be opened in the
                        // simulator until synced.
                        MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", MFInfantryEditor.this);
                        return true;
                    }
                    // Ids travel as string extras, and FLAG_ACTIVITY_CLEAR_TOP brings back a
                    // running simulator instead of stacking another on top.
                    Intent inf_sim_intent = new Intent(getApplicationContext(), MFSim.class);
                    inf_sim_intent.putExtra("hu.cylevik.mfportable.constraint", "0"); //add it to the intent
                    inf_sim_intent.putExtra("hu.cylevik.mfportable.selectedid", String.valueOf(actionmoderecord.get_id()));
                    inf_sim_intent.putExtra("hu.cylevik.mfportable.selectedinfantryname", actionmoderecord.get_name() + " " + actionmoderecord.get_varnt());
                    inf_sim_intent.putExtra("hu.cylevik.mfportable.requestid", String.valueOf(actionmoderecord.get_id())); //add it to the intent
                    inf_sim_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(inf_sim_intent); //end setting InfantrySim
                    return true;
                case R.id.action_print:
                    PrintInfantry(actionmoderecord.get_id());
                    return true;
                case R.id.action_textformat:
                    ShowExport(actionmoderecord.get_id());
                    return true;
                case R.id.action_createcopy:
                    OpenInfantry(-2, actionmoderecord.get_id());
                    return true;
                case R.id.action_share:
                    if (actionmoderecord.get_id() >= DatabaseHandler.LOCAL_ID_START) {MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", MFInfantryEditor.this);return true;}
                    // Shares MFCommon.SHARE_INFANTRY followed by the id as plain text through the
                    // system chooser; unsynced units are refused first.
                    String iShare = MFCommon.SHARE_INFANTRY + actionmoderecord.get_id();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, iShare);
                    sendIntent.setType("text/plain");

                    startActivity(Intent.createChooser(sendIntent, "Share Infantry")); //CALL SHARING
                    return true;
                default:
                    return false;

            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared so mechlistOptionClick can start a new bar.
            mActionMode = null;
        }
    };
    //----------END ACTIONMODE FUNCTIONS ACTION MODE-------

    //----------CONTEXTUAL ACTION BAR FUNCTIONS------------
    public void mechlistDeleteOnClick(View v) {
        // The clicked view's tag holds the list position.
        int pos = (Integer)v.getTag();
        DeleteInfantry(browsefragment.allinfantrys.get(pos).get_fullname(), browsefragment.allinfantrys.get(pos).get_id(),pos);
        browsefragment.ForceSyncButton();
    }

    public void mechlistOptionClick(View v) {
        //SHOW CONTEXTUAL ACTION BAR
        if (mActionMode != null) {
            // Ignored while a contextual bar is already open.
            return;
        }
        StartActionMode((int)v.getTag());
    }

    public void StartActionMode(int pos) {
        //saving called actionmode pos
        actionmodepos = pos;
        activ = MFInfantryEditor.this;
        actionmoderecord = browsefragment.allinfantrys.get(actionmodepos);
        // Start the CAB using the ActionMode.Callback defined above
        mActionMode = startActionMode(mActionModeCallback);
    }
    //----------END CONTEXTUAL ACTION BAR FUNCTIONS--------

    public List<Integer> GetNextUpgrade() {
        // Returns the current slot limit from pref_maxieditor and the next purchasable limit: 25
        // when the current one is below 25, otherwise current plus 25. E.g. "5" gives [5, 25] and
        // "25" gives [25, 50]; an unreadable value gives [5, 25].
        int realscount ;
        int i=5,i2=25;
        try {
            realscount = Integer.parseInt(mfc.get_PreferenceString("pref_maxieditor"));
            i=realscount;
            i2 = realscount + 25;
        } catch (Exception ex) {
            //cant retrieve the settings
            realscount = 5;
            i=5;
            i2=25;
        }

        //next upgrade is max+25, or 25 below that
        if (i>=25) {i=i2;} else {i=25;};
        //return the current limit and the next upgrade
        List<Integer> retval = new ArrayList<>() ;
        retval.add(realscount);
        retval.add(i);
        return retval;
    }


    /**
     * Returns at once above user_ttl 200 or with the unlimited purchase. Otherwise it shows the
     * standard limit plus any subscription and rank limits (900 or more shown as "Unlimited"),
     * marking in red the source reported as largest. Purchase buttons appear only when billing
     * started, and the fixed-step upgrade only while the next limit is at most 100.
     */
    public void ShowUpgrade() {
        if (mfc.user_ttl > 200) {
            return;
        }
        if (mfc.get_Preference("mfportable_ieditorunlimited")) {return;}

        View myrootview = LayoutInflater.from(this).inflate(R.layout.mecheditor_upgrade, null);
        String mytext = "";
        TextView mytextview1 = myrootview.findViewById(R.id.upgrade_text1);
        TextView mytextview2 = myrootview.findViewById(R.id.upgrade_text2);
        TextView mytextview3 = myrootview.findViewById(R.id.upgrade_text_maxeditor);

        List<Integer> rightlimits = GetNextUpgrade();

        MFBilling.CountResult cr = MFBilling.getUnitLimits(this,"I");
        mytext = "Standard custom Infantry limit";
        mytextview1.setText(MFCommon.fromHtml(mytext));
        mytextview3.setText(MFCommon.fromHtml(Integer.toString(rightlimits.get(0))));

        if (cr.largest.equals("PURCHASE")) {mytextview3.setTypeface(null, Typeface.BOLD);mytextview3.setTextColor(Color.RED);}
        if (cr.limit_from_subs>0){
            myrootview.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView) myrootview.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView) myrootview.findViewById(R.id.subs_limit)).setText(cr.limit_from_subs<900?Integer.toString(cr.limit_from_subs):"Unlimited");
            if (cr.largest.equals("SUBS")) {((TextView) myrootview.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);((TextView) myrootview.findViewById(R.id.subs_limit)).setTextColor(Color.RED);}
        }
        if (cr.limit_from_rank>0){
            myrootview.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView) myrootview.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView) myrootview.findViewById(R.id.rank_limit)).setText(cr.limit_from_rank<900?Integer.toString(cr.limit_from_rank):"Unlimited");
            if (cr.largest.equals("RANK")) {((TextView) myrootview.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);((TextView) myrootview.findViewById(R.id.rank_limit)).setTextColor(Color.RED);}
        }

        if (billing != null) {
            if ((rightlimits.get(1)) > 25){
                mytext = "You can buy 25 more standard save slots through Google Play by clicking on the button below.";
            } else{
                mytext = "You can upgrade the free 5 standard slots to " + rightlimits.get(1) + " through Google Play by clicking on the button below.";
            }
            mytext += " Or, you can buy the Unlimited Infantry Units upgrade to remove all saving limits.";
            mytext += " Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";
        } else {
            if (mfc.isOnline()) {
                mytext = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
            } else {
                mytext = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.";
            }
        }
        mytext += "<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";

        mytextview2.setText(MFCommon.fromHtml(mytext));

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        alertDialog.setView(myrootview);

        alertDialog.setTitle("Upgrade");

        if (billing != null) {
            if (rightlimits.get(1) <= 100) {
                alertDialog.setNegativeButton("Upgrade to " + rightlimits.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The target limit is read again at click time.
                        billing.BuyIEDITOR_N(GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            }
            alertDialog.setNeutralButton("Unlimited Infantry Units", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    billing.BuyIEDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            alertDialog.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        alertDialog.show();
    }


    /**
     * Like TestBV but for cost: weapons are recalculated before costing, and differences of more
     * than 2 are listed.
     */
    public void TestCost() {
        String logs = "";
        for (int i = 1; i < 100; i++) {
            try{
                infantry = db.getInfantry(i, mff.getFavourites());
                CalculateWeapons();
                double original_cost = infantry._cost; //the precalculated data!
                logs += "<br/>Comparing " + infantry._name + " " + infantry._varnt + " (" + infantry._id + ") ";//Load the next unit
                MechCommon.CostResult costres = ic.CalculateCost(infantry, MFInfantryEditor.this);
                if (Math.abs(original_cost - costres.cost) > 2) {logs += " <b>Original: " + NumberFormat.getNumberInstance().format(original_cost) + "  Calculated:" + NumberFormat.getNumberInstance().format(costres.cost) + "</b>";} else {logs += " OK" ;}
            }catch (Exception ex){
                logs += "<br/>Error retrieving " + i;
            }
        }
        final View myrootview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView mytext = (TextView) myrootview.findViewById(R.id.bvcalc_text);
        mytext.setText(MFCommon.fromHtml(logs));
        Linkify.addLinks(mytext, Linkify.ALL);

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        alertDialog.setView(myrootview);

        alertDialog.setTitle("Cost Calculation");

        // Setting Positive Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


//-----------------------PICTURE STUFF-------------------
    public void GetExternalPictureFile() {
        File mPath = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog(this, mPath);
        fileDialog.setFileEndsWith(".jpg");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {

            }
        });
        fileDialog.showDialog();
    }

    public void GetPictureFromGallery() {
        // Needs no running sync or upload, a login and a connection; the picked image comes back
        // through the launcher registered in onCreate.
        if (syncinprogress) {return;}
        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
            return;
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        GetPictureActivityResultLauncher.launch(intent);
    }

    //picture process
    public static final int PICK_PICTURE = 31531 ;

    /**
     * Decodes the picked image, copies it as ARGB_8888, scales it to 300 wide and uploads it;
     * nothing happens when the details fragment is absent. The input stream is closed whether
     * decoding works or not.
     */
    public void PictureActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (null == data) {
                MFCommon.NotifyUser("No Picture Selected", this);
                return;
            }
            try {
                if (detailfragment!=null) {
                    final InputStream imageStream =  getApplicationContext().getContentResolver().openInputStream(data.getData());
                    final Bitmap selectedImage;
                    try {
                        selectedImage = BitmapFactory.decodeStream(imageStream);
                    } finally {
                        try { imageStream.close(); } catch (Exception ignored) {}
                    }
                    if (selectedImage == null) {
                        MFCommon.NotifyUser("Cannot Open Picture", this);
                        return;
                    }

                    Bitmap bitmap = selectedImage.copy(Bitmap.Config.ARGB_8888,false);
                    Bitmap bitmap2 = getResizedBitmap(bitmap,300,300);
                    UploadImage(bitmap2);
                }
            } catch (FileNotFoundException e) {
                MFCommon.NotifyUser("Cannot Open Picture", this);
            }
        }
    }

    /**
     * Scales both axes by newWidth / width, keeping the aspect ratio, e.g. 1200 × 800 becomes 300
     * × 200. The source is recycled when a new bitmap results, so callers must not use bm
     * afterwards.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP, keeping the aspect ratio
        matrix.postScale(scaleWidth, scaleWidth);


        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);

        if (resizedBitmap != bm) bm.recycle();

        return resizedBitmap;
    }

    /**
     * Compresses the bitmap field as JPEG at quality 95, so that field must be set first.
     */
    public byte[] GetPictureOutput() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return stream.toByteArray();
    }

    //UPLOAD IMAGE
    public void UploadImage(Bitmap bitmap) {
        // syncinprogress stays set until the upload answers, which holds off saving, syncs and
        // another upload meanwhile. The file name is the user id, an underscore, a yyyyMMddHHmmss
        // timestamp and ".jpg".
        syncinprogress = true;

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        imageid = mfc.get_PreferenceString("pref_userid") + "_" + timeStamp + ".jpg" ;

        new MFCommon.UploadImageTask(this,bitmap,imageid,progressDialog,MFCommon.IMAGE_UPLOAD_WS, new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String retval) {

                // On success the name without ".jpg" joins the picture list, the spinner is
                // redrawn and set to it, and the design points at the new file.
                if (retval.contains("OK")){
                    detailfragment.filenames.add(imageid.replace(".jpg",""));
                    ((BaseAdapter) ((Spinner)detailfragment.myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
                    infantry.set_picturefile(imageid);
                    SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile),infantry.get_picturefile().replace(".jpg",""));

                } else {
                    ShowDialog("Image Upload Failed","Error");
                }

                syncinprogress = false;
            }

        }).execute();
    }
    //END UPLOAD IMAGE



    //-----------------------TEXT EXPORT STUFF-------------------
    public void ShowExport(int infantryunk){
        // Loads the unit by id and shows the export dialog; any failure shows "Export failed".
        try {
            InfantryDetail gmd = db.getInfantry(
                    infantryunk,
                    mff.getFavourites());
            ShowExport(gmd);
        }catch (Exception ex){
            MFCommon.NotifyUser("Export failed",this);
        }
    }

    public void ShowExport(final InfantryDetail tempinfantry){
        // Shows the generated TRO text flattened to plain text (<br/> becomes a newline, tags and
        // &nbsp; or &amp; become spaces) and offers copy, HTML, text and JSON output. File names
        // are name_variant with every character outside letters, digits, dot and hyphen turned
        // into "_", e.g. "Foot Platoon" and "R-1" give "Foot_Platoon_R-1".
        final View myrootview = LayoutInflater.from(this).inflate(R.layout.textoutput, null);
        ((TextView) myrootview.findViewById(R.id.textoutput_text)).setText(ic.GenerateTextOutput(tempinfantry).replace("<br/>","\n").replaceAll("<(.*?)\\>"," ").replaceAll("<(.*?)\\\n"," ").replaceFirst("(.*?)\\>"," ").replaceAll("&nbsp;"," ").replaceAll("&amp;"," "));

        Linkify.addLinks(((TextView) myrootview.findViewById(R.id.textoutput_text)), Linkify.ALL);

        myrootview.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(MFInfantryEditor.this, R.anim.buttonanim));
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard gets the flattened text shown, not the HTML.
                ClipData clip = ClipData.newPlainText((tempinfantry.get_name() + "_" + tempinfantry.get_varnt()).replaceAll("[^a-zA-Z0-9.-]","_"), ((TextView) myrootview.findViewById(R.id.textoutput_text)).getText());
                clipboard.setPrimaryClip(clip);
            }
        });

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        alertDialog.setView(myrootview);
        alertDialog.setTitle("TRO Export");
        alertDialog.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // HTML output regenerates the text rather than using the flattened view.
                mfc.WriteOutputFile((tempinfantry.get_name() + "_" + tempinfantry.get_varnt()).replaceAll("[^a-zA-Z0-9.-]","_"),ic.GenerateTextOutput(tempinfantry),"html", MFCommon.GetUnitNumFromType("I"));
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String datastring =  ((TextView) myrootview.findViewById(R.id.textoutput_text)).getText().toString();
                mfc.WriteOutputFile((tempinfantry.get_name() + "_" + tempinfantry.get_varnt()).replaceAll("[^a-zA-Z0-9.-]","_"),datastring,"txt", MFCommon.GetUnitNumFromType("I"));
                dialog.dismiss();
            }
        });

        alertDialog.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //related tables exported along with the unit
                String linktablelist = "infantrys_weapons_custom,infantrys_equipments_custom";
                String[] linktables = linktablelist.split(",");

                try {
                    MCrypt mc2 = new MCrypt();
                    // An encrypted "infantrys" marker is stored as magicnumber; ProcessJSONImport
                    // checks it on import.
                    String mag = MCrypt.bytesToHex( mc2.encrypt("infantrys") );

                    // Exports the unit's row plus its rows in the two link tables, matched on
                    // infantrys_id.
                    JSONObject json = DatabaseHandler.CreateJSONExport("infantrys_custom", tempinfantry._id, linktables, "infantrys_id");
                    json.put("magicnumber",mag);
                    mfc.WriteOutputFile((tempinfantry.get_name() + "_" + tempinfantry.get_varnt()).replaceAll("[^a-zA-Z0-9.-]","_"),json.toString(),"json", MFCommon.GetUnitNumFromType("I"));
                } catch (Exception ex){
                    MFCommon.NotifyUser("JSON Export Failed", MFInfantryEditor.this);
                }

                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
    //-----------------------JSON IMPORT STUFF--------------------
    public void ImportInfantry() {
        //--------BUILD DIALOG BOX-----------------------
        if (selectedid != -1) {

            // Same Save, Discard or Cancel choice as OpenInfantry when a design is open; Save goes
            // on to the import only if the save succeeded.
            AlertDialog.Builder alertDialog = mfc.getDialogBuilder();

            alertDialog.setTitle("Discard");
            alertDialog.setMessage("What should we do with the currently open infantry unit?");

            alertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saved = false;
                    SaveInfantry();
                    if (!saved) return;
                    CancelEdit();
                    GetInfantryImport();

                }
            });

            alertDialog.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    GetInfantryImport();
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }

            });
            alertDialog.show();
            //--------END BUILD DIALOG BOX-----------------------
        } else {
            GetInfantryImport();
        }

    }

    public void GetInfantryImport() {
        // Lists .json files in the app's infantry export folder; a picked file is parsed and
        // imported, or the failure is reported.
        File scanpath = MFCommon.getStoragePath("/Mech Factory/infantrys/export/");
        if (scanpath==null) {MFCommon.NotifyUser("JSON Import failed: No Storage Directory", this); return;}

        FileDialog fileDialog = new FileDialog(this, scanpath,".json");

        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {

                Log.d(getClass().getName(), "selected file " + file.toString());

                JSONObject parsed = MFCommon.ReadJSONFile(file);
                if (parsed != null) {
                    ProcessJSONImport(parsed);
                } else {MFCommon.NotifyUser("JSON Import failed", MFInfantryEditor.this);}
            }
        });

        fileDialog.showDialog();

    }

    public void ProcessJSONImport(JSONObject parsed) {
        // Accepts a file only if its decrypted magicnumber has "infantrys" in its first 9
        // characters; a missing or undecryptable marker reports "No magic in this file". The
        // marker is removed before the rest is imported and opened through OpenNewInfantry(-2,
        // 999, …), whose import branch keeps the imported rules level.
        if (parsed!=null){
            MCrypt mc2 = new MCrypt();
            String mag = "";
            try {
                mag = new String(mc2.decrypt(parsed.getString("magicnumber")));
            } catch (Exception ex){
            }
            try {
                if (!mag.substring(0,9).contains("infantrys")) {MFCommon.NotifyUser("Input file invalid", this); return;}
                parsed.remove("magicnumber");
            } catch (Exception ex){
                MFCommon.NotifyUser("No magic in this file", this); return;
            }

            try {
                InfantryDetail tmp = DatabaseHandler.ImportCustomInfantryFromJSON(parsed,"infantrys_custom");
                if (tmp !=null){
                    OpenNewInfantry(-2,999, tmp);
                }else{
                    MFCommon.NotifyUser("Invalid File",this);
                }
            }catch (Exception ex){
                MFCommon.NotifyUser("JSON Import failed", this);
            }
        }
    }


    /**
     * Shows the problem lines only when the status is not OK; GetInfantryEditStatus refills
     * editstatus just before they are listed.
     */
    public void OpenProblemList() {
        String status = GetInfantryEditStatus().message;
        if (!status.contains("OK")) {
            final View myrootview = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView mytext = (TextView) myrootview.findViewById(R.id.notice_text);
            String mytextstr = "<b>Detected problems</b>";
            for (String p:editstatus)
            {mytextstr += "<br/><br/>" + p;}
            mytext.setText(MFCommon.fromHtml(mytextstr));
            Linkify.addLinks(mytext, Linkify.ALL);

            AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
            alertDialog.setView(myrootview);

            alertDialog.setTitle("Design Status");

            // Setting Positive Button
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    public void CheckDesignValidity() {
        ErrorObject iseo = GetInfantryEditStatus();
        if (!iseo.message.equals("OK")) {

        }
    }
    //-----------------------DATASOURCE FILL STUFF-------------------
    public void PrintSummaries(LinearLayout stat) {
        // Fills a summary panel: status text (red unless "OK"), BV2, mass in tons and the full
        // rating.
        ErrorObject eo = GetInfantryEditStatus();
        SetTextField(stat.findViewById(R.id.summary_status),eo.message);
        if (!eo.message.equals("OK")){((TextView) stat.findViewById(R.id.summary_status)).setTextColor(Color.RED);} else {((TextView) stat.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);}
        SetTextField(stat.findViewById(R.id.summary_bv2),Integer.toString(infantry.get_bv2()));
        SetTextField(stat.findViewById(R.id.summary_tons),dc.format(infantry.get_mass()) + "t");
        SetTextField(stat.findViewById(R.id.summary_avail) ,infantry.equipment_rating.getFullRating());
    }

    /**
     * Offers the quirks for unit type "I", each labelled with its sign and value, e.g. " (+2)" for
     * a positive qtype. The pick is added, the packed quirk string rebuilt, and the overview page
     * refreshes its quirk list.
     */
    public void AddQuirk() {
        final List<DesignQuirk> allquirks = DesignQuirk.getDesignQuirks("I", infantry.utype, infantry.design_quirks);
        final String[] mods = new String[allquirks.size()];
        for (int i = 0; i < allquirks.size(); i++) {
            String val = " (" + ((allquirks.get(i).qtype > 0) ? "+" : "-") + allquirks.get(i).value + ")";
            mods[i] = allquirks.get(i).quirk + val;
        }
        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle("Select Quirk");
        builder.setItems(mods, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                infantry.design_quirks.add(allquirks.get(position));
                infantry._design_quirks = DesignQuirk.RepackDesignQuirks(infantry.design_quirks);
                detailfragment.RefreshQuirks();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }


    /**
     * Lists stealth systems for the current armor, so an armor must be set. A pick is appended and
     * OnArmorTypeChange recalculates, where CalculateArmor may drop it again if the armor allows
     * fewer systems.
     */
    public void AddStealthSystem() {
        List<InfantryCommon.StealthArmorType> allmods = ic.getStealthArmorTypes(infantry.getStealth_systems(), infantry.getInfantryArmor().id);

        final LayoutInflater inflater = LayoutInflater.from(this);

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        final View myrootview = inflater.inflate(R.layout.add_specialization, null);
        final InfantryStealthListAdapter adapter = new InfantryStealthListAdapter(MFInfantryEditor.this, R.layout.weaponlist_item, allmods);
        ((ListView )myrootview.findViewById(R.id.optionlist)).setAdapter(adapter);

        alertDialog.setView(myrootview);
        alertDialog.setTitle("Add Stealth System");

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog thedialog = alertDialog.show();

        ((ListView )myrootview.findViewById(R.id.optionlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                infantry.stealth_systems.add(allmods.get(arg2));
                OnArmorTypeChange();
                thedialog.dismiss();
            }
        });
    }

    /**
     * A pick is appended and checked again by CalculateInternalStats during the refresh.
     */
    public void AddSpecialization() {
        List<InfantryCommon.SpecializedInfantry> allmods = ic.getSpecializedInfantrys(infantry.specializedInfantry,infantry.getInfantryMotiveType().id );

        final LayoutInflater inflater = LayoutInflater.from(this);

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        final View myrootview = inflater.inflate(R.layout.add_specialization, null);
        final InfantrySpecializationListAdapter adapter = new InfantrySpecializationListAdapter(MFInfantryEditor.this, R.layout.weaponlist_item, allmods);
        ((ListView )myrootview.findViewById(R.id.optionlist)).setAdapter(adapter);

        alertDialog.setView(myrootview);
        alertDialog.setTitle("Add Specialization");

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog thedialog = alertDialog.show();

        ((ListView )myrootview.findViewById(R.id.optionlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                infantry.specializedInfantry.add(allmods.get(arg2));
                OnSpecializationChange();
                thedialog.dismiss();
            }
        });
    }
    /**
     * XCT picks also run OnSpecializationChange, which does the same write-back and refresh.
     */
    public void AddXCT() {
        List<InfantryCommon.XCTTroop> allmods = ic.getXCTTroops(infantry.getXctTroop());

        final LayoutInflater inflater = LayoutInflater.from(this);

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        final View myrootview = inflater.inflate(R.layout.add_specialization, null);
        final InfantryXCTListAdapter adapter = new InfantryXCTListAdapter(MFInfantryEditor.this, R.layout.weaponlist_item, allmods,ic.getAllInfantryArmors());
        ((ListView )myrootview.findViewById(R.id.optionlist)).setAdapter(adapter);

        alertDialog.setView(myrootview);
        alertDialog.setTitle("Add XCT training");

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog thedialog = alertDialog.show();

        ((ListView )myrootview.findViewById(R.id.optionlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                infantry.xctTroop.add(allmods.get(arg2));
                OnSpecializationChange();
                thedialog.dismiss();
            }
        });
    }

    /**
     * Enhanced prosthetics need an equipment choice, so a clone goes to SetAugSpec after a 500 ms
     * delay; other augmentations are cloned with an empty spec list and added at once. Cloning
     * keeps the listed entry itself unchanged.
     */
    public void AddAugmentation() {
        List<Mechtech_Aug> allmods = ic.getMechtech_Augs(augmentations, infantry.augs, infantry.aug_count, infantry.affiliation_id, infantry.techbase_base);

        final LayoutInflater inflater = LayoutInflater.from(this);

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        final View myrootview = inflater.inflate(R.layout.add_specialization, null);
        final InfantryAugmentationListAdapter adapter = new InfantryAugmentationListAdapter(MFInfantryEditor.this, R.layout.weaponlist_item, allmods);
        ((ListView )myrootview.findViewById(R.id.optionlist)).setAdapter(adapter);

        alertDialog.setView(myrootview);
        alertDialog.setTitle("Add Augmentation");

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog thedialog = alertDialog.show();

        ((ListView )myrootview.findViewById(R.id.optionlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (Arrays.asList(InfantryCommon.ENHANCED_PROSTHETICS).contains(allmods.get(arg2).id)){
                    //prosthetics need an equipment selection first
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SetAugSpec(allmods.get(arg2).clone()); //making a copy of allmods
                            }catch (Exception ex){
                                MFCommon.NotifyUser("Couldn't add Augmentation");
                            }
                        }
                    }, 500);
                } else {
                    try {
                        Mechtech_Aug addaug = allmods.get(arg2).clone();
                        addaug.aug_specs = new ArrayList<>();
                        infantry.augs.add(addaug);
                        OnAugmentationChange();
                    }catch (Exception ex){
                        MFCommon.NotifyUser("Couldn't add Augmentation");
                    }
                }
                thedialog.dismiss();
            }
        });
    }
    /**
     * The augmentation is added only after an equipment is picked, and Cancel drops it; the
     * equipment id is stored as a string spec.
     */
    public void SetAugSpec(final Mechtech_Aug newaug){
        final List<InfantryCommon.Enhanced_Prosthetic_Equipment> allmods = ic.getEnhanced_Prosthetic_Equipments(infantry.augs,newaug.id);

        final LayoutInflater inflater = LayoutInflater.from(this);

        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        final View myrootview = inflater.inflate(R.layout.add_specialization, null);
        final InfantryAugmentationSpecListAdapter adapter = new InfantryAugmentationSpecListAdapter(MFInfantryEditor.this, R.layout.weaponlist_item, allmods);
        ((ListView )myrootview.findViewById(R.id.optionlist)).setAdapter(adapter);

        alertDialog.setView(myrootview);
        alertDialog.setTitle("Add Equipment");

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog thedialog = alertDialog.show();

        ((ListView )myrootview.findViewById(R.id.optionlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                newaug.aug_specs.add(Integer.toString(allmods.get(arg2).id));
                infantry.augs.add(newaug);
                OnAugmentationChange();
                thedialog.dismiss();
            }
        });
    }

    /**
     * Lets the user split the platoon into equal sub-platoons. The spinner offers every size from
     * 1 to 30 that divides the trooper count, e.g. 56 troopers give 1, 2, 4, 7, 8, 14 and 28;
     * picking 28 sets 2 sub-platoons and stores 28 in aux3. OK runs RefreshViews.
     */
    public void Oversized_Override() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        AlertDialog.Builder alertDialog = mfc.getDialogBuilder();
        final View myrootview = inflater.inflate(R.layout.oversized_override, null);

        final ArrayList<String> troopers_in_subplatoon = new ArrayList<>();

        //sub-platoon sizes that divide the troopers evenly
        for (int i=1;i<=30;i++){
            if (infantry._troopers%i==0) troopers_in_subplatoon.add(Integer.toString(i));
        }

        SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.subplatoon_size), Integer.toString(infantry.getOne_platoon_troopers()), troopers_in_subplatoon);
        SetTextField(myrootview.findViewById(R.id.subsquads), Integer.toString(infantry.getSub_platoons()));
        ((Spinner) myrootview.findViewById(R.id.subplatoon_size)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View myview, int position, long id) {
                try {
                    infantry.setOne_platoon_troopers(Integer.parseInt(troopers_in_subplatoon.get(position)));
                    int onesubs = infantry._troopers / infantry.one_platoon_troopers;
                    infantry.setSub_platoons(onesubs);
                    SetTextField(myrootview.findViewById(R.id.subsquads),Integer.toString(infantry.getSub_platoons()));
                    infantry.aux3 = infantry.getOne_platoon_troopers();
                }catch (Exception ex){}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        alertDialog.setView(myrootview);
        alertDialog.setTitle("Set Subplatoons");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RefreshViews();
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Values above 5 or whole numbers are shown in tons, others in kilograms times 1000; e.g. 0.35
     * is formatted as 350 with "kg".
     */
    public String getMassUnit(double d, boolean showunits) {
        return ((d>5.00d) || (d == Math.floor(d)) ? (dc.format(d) + ((showunits)?"t":"")) : (dc.format(d*1000d) + ((showunits)?"kg":"")));
    }


    /**
     * Needs ad hoc PDF rights for unit type "I". Sends the open design as JSON, named by name and
     * variant (spaces to underscores) followed by a yyyy-MM-dd_HH-mm-ss timestamp.
     */
    public void PrintInfantryAdhoc() {
        if (mfc.CheckAdHocPDFRights("I")) {
            String infantryjson = InfantryCommon.GetJSONExport(infantry).toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            String timestamp = sdf.format(new Date());
            mfc.DownloadAdHocPDF(0,MFCommon.GetUnitNumFromType("I"),infantry._name.replace(" ","_") + "_" + infantry._varnt.replace(" ","_") + timestamp, -1000, -1000, "", -1, infantryjson);
            mfc.DontShowSampleWarning();
        }else{
            MFCommon.ShowDialog("On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks","warning",this);
        }

    }




}

/*
 * Runs the record-sheet side of a tabletop battle. It loads or creates a battle and its units from
 * the local database and builds new units from mech data. It then advances the battle phase by
 * phase, writing a detailed event log and a per-phase standard log, and keeps per-unit undo and
 * redo stacks plus a phase snapshot used for rollback and change reports. Saves happen on back, on
 * pause, at every phase change and before anything that switches battles. With the Pro option,
 * battles can also be synced with a server, shared and switched; HTML reports, rules tables, PDF
 * export and a content prefetch start from here too. Several methods rely on vrs_mechs,
 * vrs_mechs_stored and both undo lists sharing one index per unit.
 */
package hu.cylevik.mfportable;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.viewpager2.widget.ViewPager2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import java.util.Map;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.content.IntentFilter;
import android.widget.ImageView;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.text.Editable;
import android.text.TextWatcher;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import androidx.fragment.app.DialogFragment;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import org.json.JSONObject;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// Activity that tracks VRS battles: creation and saving of state, back and pause handling,
// the options menu, the help display and the database setup.
/**
 * Activity that runs one battle: it moves the battle through its phases, records logs, saves units
 * and battle to the database and keeps per-unit undo and redo lists.
 * Per-mech undo and redo lists are indexed by the same mech index as vrs_mechs.
 * Keeps the battle state, the live unit list and a per-unit snapshot (vrs_mechs_stored, taken by
 * CreateStandardLog) together with the phase it was taken in.
 */
public class MFVRS extends AppCompatActivity {

    /**
     * The battle currently shown. The save, log and phase methods read and write it, and
     * LoadVRSBattle, CreateNewBattle and HandleSyncResult replace it outright, so keep no other
     * reference to it across those calls.
     */
    VRS_Battle vrs_battle;
    /* Mechs */
    List<VRS_Mech> vrs_mechs;
    /**
     * Page 0 of the pager holds the roster fragment and later pages hold unit sheets.
     * onBackPressed, ShowHelp_VRS and the tab restore in onCreate all depend on that order.
     */
    ViewPager2 mViewPager;
    TabsAdapter2 mTabsAdapter;
    public DatabaseHandler db;

    ActionBar bar;
    /**
     * Minute-tick receiver created by StartTimer. StopTimer unregisters it and sets the field back
     * to null, and the null check there keeps a second unregister from being attempted.
     */
    BroadcastReceiver _broadcastReceiver;

    MechCommon mc;
    MFBilling billing;
	// Basics
    MFCommon mfc;

    public MFFavourites mff;
    MFSync sync;

    /**
     * Set up in onCreate with one decimal and RoundingMode.DOWN. getStatusLog therefore shows
     * 66.66 as 66.6 and 99.99 as 99.9, never rounding a value up to a full number it has not
     * reached.
     */
    DecimalFormat dF;

    /**
     * Parsed from pref_userid in onCreate, or -1 when the preference is missing or not a number.
     * It becomes the owner of new battles, filters the battle lists read from the database and
     * decides who may change sharing.
     */
    int mfuserid;

    /**
     * Battle list behind the selector dialog. OpenBattle, mechlistDeleteOnClick and
     * OpenBattleSharing receive positions into it from list rows, so the list must stay the same
     * between showing the rows and the click.
     */
    List<VRS_Battle> allbattles;
    MyVRSBattleAdapter battleadapter;

    /**
     * Recomputed by RefreshParams. When false, the unit count is capped in AddMech and
     * ImportRoster, and battle switching, server sync and sharing show the upgrade dialog instead
     * of running.
     */
    boolean VRSProOption = false;

    private ProgressDialog2 progressDialog, progressDialog2;

    /**
     * Opaque ARGB colours, a light grey and a pale green, the same pair ExportBattlelog writes as
     * literals for the unselected and selected log tab.
     */
    static final int BATTLELOG = 0xFFCCCCCC;
    static final int BATTLELOG_SELECTED = 0xFFCCFFCC;
    static final int SAVESTATEMODE = 2;
    /**
     * Request code that onActivityResult checks, together with RESULT_OK, before it reads the
     * returned extra as a selected mech id.
     */
    static final int MECHREQUESTID = 999;

    /**
     * AddFirstUndo seeds nothing while this is 0 or less.
     * This is shared by every instance. Zero or less turns undo and redo off, and all four methods
     * then return without pushing or restoring a snapshot.
     */
    public static int UNDO_SIZE = 1;
    /**
     * NextPhase raises the stored phase-hint counter once at the start of each new round until it
     * reaches this value, then stops writing it.
     */
    public static final int ROUNDSTOKEEPPHASEHINTS = 1;

    static final int DEFAULT_GUNNERY = 4;
    static final int DEFAULT_PILOTING = 5;

    /**
     * Replaced in onCreate by the tag string that the layout puts on the pager view.
     */
    String screenorientation = "normal-port";

    /**
     * Roster id passed in the launch intent, or -1. When it is 0 or more, onCreate starts a fresh
     * battle and imports that roster into it.
     */
    int requestid = -1;

    /**
     * HTML of the log currently shown in the export dialog. The save and copy buttons use this
     * field, so each tab switch in the dialog rewrites it before the buttons can be pressed.
     */
    String rawstr = "";

    /**
     * One clone per unit at the same index as vrs_mechs. getStatusLog compares against it to
     * report only what changed since the last snapshot, and UndoPhase copies it back into the live
     * list.
     */
    List<VRS_Mech> vrs_mechs_stored = null;
    /**
     * Battle mode at the moment the snapshot was taken. UndoPhase restores the battle to this mode
     * and uses it to decide which log entries of the current round to drop.
     */
    int stored_phase = 0;

    boolean disablewarning_heatsinks = false;
    /**
     * Last ids used per table, reread from the database when a battle loads or is created. AddMech
     * and AddMap increment a counter first and then use it, so each new row gets the value after
     * the last one read.
     */
    int vrs_battle_id_counter = 0;
    int vrs_battle_maps_id_counter = 0;
    int vrs_mech_id_counter = 0;
    int vrs_mech_ammo_id_counter = 0;
    int vrs_mech_weapon_id_counter = 0;

    /**
     * 0 selects the standard per-phase log and 1 the detailed event log. ExportBattlelog reads it
     * when the dialog opens and its tabs change it, so the choice carries over to the next
     * opening.
     */
    int logmode = 0;

    boolean selectioninprogress = false;

    /**
     * battletimer is true while the battle clock runs. oldbattletimer and oldtimerlastupdated hold
     * the clock state that SyncStopTimer paused, so HandleSyncResult can resume it once the battle
     * is reloaded.
     */
    boolean battletimer = false, oldbattletimer = false;
    long oldtimerlastupdated;

    public final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm");
    /**
     * Used by ShowBattleResults to print the start and finish times from the millisecond values
     * kept on the battle.
     */
    public final SimpleDateFormat FULLDATEFORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");

    boolean backpressed = false;
    /* preferences */
    boolean usedoublecolumn = true;
    boolean usewidelayout = true;
    boolean logging = true;
    boolean memdebug = false;

    int pagecnt;
    /**
     * Unique id of the battle being synced, set by SyncBattlesFromServer. HandleSyncResult uses it
     * to reopen the same battle after the local data has been replaced.
     */
    String guid = "";
    boolean disabledamagetransfer = false;
    boolean logtime = false;
    boolean extendedmovement = false;
    boolean punchfire = false;
    boolean weaponfire = false;
    boolean weaponphysical = false;
    boolean autostarttimer = false;
    boolean startupshutdown = true;
    boolean alleqswitchable = false;
    boolean enablenotchangedwarning = true;
    boolean opendisableswarning = true;
    boolean extendedheatscale = false;
    boolean extendedinitiative = false;
    boolean showphasehints = false;
    boolean hipdamagerules = false;
    boolean dontshowinvalid = false;
    boolean syncinprogress = false;

    /**
     * Read from pref_showphasehints_count in RefreshParams, falling back to 0, and written back by
     * NextPhase while it is below ROUNDSTOKEEPPHASEHINTS.
     */
    int phasehintscount = 0;

    /**
     * Roster fragment. The save, rebuild and menu refresh paths call into it, and StartTimer and
     * StopTimer look up the clock button and the battle time text through its root view.
     */
    VRSRosterFragment vrsroster;

    /**
     * Weapon id catalogues that ReloadWpnCatalogs loads once. A null list means not yet loaded, so
     * those lists are only filled when they are still null.
     */
    List<Integer> ENERGY_WPN = null;
    List<Integer> BALLISTIC_WPN = null;
    List<Integer> MISSILE_WPN = null;
    List<Integer> MISSILE_WPN_ALL = null;
    List<Integer> MELEE_WPN = null;
    List<Integer> ALL_WPN = null;

    List<Mechtech_ammo> ALL_AMMO = null;

    /* undo/redo */
    List<List<VRS_Mech>> vrsmech_undo = null;
    /**
     * The outer index is the unit index, and each inner list is a stack with the newest state
     * last. Undo pops into redo and Redo pops back into undo.
     */
    List<List<VRS_Mech>> vrsmech_redo = null;

    View sharingview;
    /* map chooser */
    List<VRS_Map> maplist = null;

    /**
     * Parallel lists for the sharing dialog: the user key ("U" plus id), its mode "R" or "W", and
     * the display name. All three always change together at the same position.
     */
    List<String> sharedwith;
    List<String> sharemode;
    /**
     * users and userids hold the parallel results of the last user search. CheckRecipient turns a
     * typed name into an id through them.
     */
    List<Integer> userids;
    List<String> users;
    List<String> sharedwith_name;
    ArrayAdapter sa_users;
    /**
     * Stays -1 until CheckRecipient finds an exact name match. AddShare refuses any value below 1.
     */
    Integer selecteduserid = -1;
    int selectedid;

    /**
     * Weapon catalogue keyed by weapon id, loaded in onCreate. AddMech skips mech weapons that
     * have no entry here.
     */
    HashMap<Integer, Mechtech_wpn> weaponlist;

    String unittype;
    int unitid;
    String unitname;
    /**
     * Last two-letter query sent for the user search, so typing the same prefix again does not
     * start another request.
     */
    String lastchar = " ";
    AlertDialog syncmethodchooser;

    /**
     * Position in allbattles of the battle whose sharing dialog is open. The OK handler writes the
     * new share lists back to that entry.
     */
    int selectedbattle = -1;
    /**
     * Holds the same nine characters that GetPayload puts in front of the battle data and
     * HandleVRS_Record strips off before decoding.
     */
    static final String recordidentifier = "VRSBATTLE";
    /**
     * Lower-case name fragments. IsCriticalEquipment treats any equipment whose name contains one
     * of them as non-critical.
     */
    static final String[] NONCRITICALEQUIPMENTS = {"case", "triple strength", "modular"};

    /**
     * When false, onPause skips its save. onBackPressed sets it false after a successful full
     * save, and onCreate and onResume set it back to true.
     */
    boolean displayhints = true;

    @Override
    protected void onCreate(Bundle icicle) {
        int i;
        super.onCreate(icicle);
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfvrs);
        displayhints = true;

        CreateDB();
        Display display = getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);

        mff = new MFFavourites(this, display);
        mc = new MechCommon();

        // The catalogues are read through db, so this call must follow CreateDB.
        ReloadWpnCatalogs();
        dF = new DecimalFormat("#.#");
        dF.setRoundingMode(RoundingMode.DOWN);

        try {
            mfuserid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
        } catch (Exception e) {
            mfuserid = -1;
        }

        // Seeds default preferences on a first run. onResume only sets firstrun_vrs after showing
        // help, so until that happens every create writes these defaults again.
        if (!mfc.get_Preference("firstrun_vrs")) {
            MFCommon.set_Preference("pref_vrs_compactheatsink", true, this);
            MFCommon.set_Preference("pref_vrsusewidelayout", true, this);
            MFCommon.set_PreferenceString("pref_cacheage", "365", this);
            MFCommon.set_PreferenceString("pref_undo", "1", this);
            MFCommon.set_Preference("pref_logging", true, this);
            MFCommon.set_Preference("pref_damagetransfer", false, this);
            MFCommon.set_Preference("pref_logtime", false, this);
            MFCommon.set_Preference("pref_logtime", false, this);
            MFCommon.set_Preference("pref_extendedmovement", false, this);
            MFCommon.set_Preference("pref_punchfire", false, this);
            MFCommon.set_Preference("pref_weaponfire", false, this);
            MFCommon.set_Preference("pref_weaponphysical", false, this);
            MFCommon.set_Preference("pref_autostarttimer", false, this);
            MFCommon.set_Preference("pref_startupshutdown", true, this);
            MFCommon.set_Preference("pref_alleqswitchable", false, this);
            MFCommon.set_Preference("pref_enablenotchangedwarning", true, this);
            MFCommon.set_Preference("pref_opendisableswarning", true, this);
            MFCommon.set_Preference("pref_extendedheatscale", false, this);
            MFCommon.set_Preference("pref_extendedinitiative", false, this);
            MFCommon.set_Preference("pref_hipdamagerules", true, this);
            MFCommon.set_Preference("pref_showphasehints", false, this);
            MFCommon.set_PreferenceString("pref_showphasehints_count", "0", this);
            MFCommon.set_Preference("pref_vrs_memdebug", false, this);
        }

        // Reads the preferences just seeded. vrs_mechs is still null at this point, so only the
        // flags are set and no unit is touched.
        RefreshParams();
        try {
            // pref_undo is clamped to at most 7 and falls back to 1 when it is not a number. Zero
            // and negative values are kept as they are and turn undo off for every unit.
            UNDO_SIZE = Integer.parseInt(MFCommon.get_PreferenceString("pref_undo", this));
            if (UNDO_SIZE > 7) UNDO_SIZE = 7;
        } catch (Exception e) {
            UNDO_SIZE = 1;
        }

        if (vrsmech_undo == null) vrsmech_undo = new ArrayList<List<VRS_Mech>>();
        if (vrsmech_redo == null) vrsmech_redo = new ArrayList<List<VRS_Mech>>();

        MFCommon.ShowAds_new(this);

        mViewPager = findViewById(R.id.pager);
        screenorientation = (String) mViewPager.getTag();

        mViewPager.setOffscreenPageLimit(1);
        mTabsAdapter = new TabsAdapter2(this, mViewPager);
        weaponlist = db.getAllWeapons_Map();
        maplist = db.getVRS_Maps();
        // The id counters start from values read from the database. AddMech and AddMap
        // pre-increment them before using them.
        vrs_battle_id_counter = DatabaseHandler.getVRS_Battle_id();
        vrs_battle_maps_id_counter = DatabaseHandler.getVRS_Battle_maps_id();
        vrs_mech_id_counter = DatabaseHandler.getVRS_Mech_id();
        vrs_mech_ammo_id_counter = DatabaseHandler.getVRS_mechs_ammos_id();
        vrs_mech_weapon_id_counter = DatabaseHandler.getVRS_mechs_weapons_id();

        // The sync-mode chooser is built once here and reused by chooseSyncMethod. The position of
        // the picked item goes straight into SettleConflict as its choice.
        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
        dialogBuilder.setTitle("Choose Sync Mode")
                .setCancelable(true)
                .setItems(R.array.sync_modes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettleConflict(which);
                    }
                });
        syncmethodchooser = dialogBuilder.create();

        boolean shouldcreatebattle = false;

        // A saved state means the activity is being recreated. The battle id comes from the
        // bundle, but units are reloaded from the database and only their snapshots are read back
        // from the bundle.
        if (icicle != null) {

            try {
                vrs_mechs = new ArrayList<>();
                vrs_mechs_stored = new ArrayList<>();
                // The battle's own mode overwrites this value further down once the battle has
                // loaded.
                stored_phase = icicle.getInt("stored_phase");

                int id = icicle.getInt("vrs_battle_id");
                vrs_battle = db.getVRS_Battle(id);
                if (vrs_battle != null) {
                    vrs_mechs = db.getVRS_Mechs(vrs_battle.getId(), 1);

                    // Undo history does not survive a recreate; each reloaded unit gets fresh
                    // empty undo and redo stacks at its index.
                    vrsmech_undo.clear();
                    vrsmech_redo.clear();

                    for (i = 0; i < vrs_mechs.size(); i++) {
                        // Keys "vrs_mechs_stored" plus the index match the ones
                        // onSaveInstanceState writes. A missing key yields null for that unit's
                        // snapshot.
                        vrs_mechs_stored.add((VRS_Mech) icicle.getSerializable("vrs_mechs_stored" + i));
                        vrsmech_undo.add(new ArrayList<VRS_Mech>());
                        vrsmech_redo.add(new ArrayList<VRS_Mech>());
                    }

                    stored_phase = vrs_battle.getBattlemode();
                    vrs_battle.SetInitiativeFromMechs(vrs_mechs);
                }

                // Tab 0 is rebuilt as the roster and every later tab as a unit sheet with its
                // saved unit index. Any exception in this block falls back to a pager holding only
                // the roster.
                int cnt = icicle.getInt("tabcnt");
                ArrayList<TabInfo> tl = new ArrayList<>();

                if (cnt > 0) {
                    for (int m = 0; m < cnt; m++) {
                        TabInfo tab;
                        if (m == 0) {
                            tab = new TabInfo(VRSRosterFragment.class, -1, icicle.getString("tab_unittype" + m), icicle.getString("tab_unitname" + m), icicle.getString("tab_title" + m));
                        } else {
                            tab = new TabInfo(VRS_MechFragment.class, icicle.getInt("tab_unit_i" + m), icicle.getString("tab_unittype" + m), icicle.getString("tab_unitname" + m),
                                    icicle.getString("tab_title" + m));
                        }
                        tl.add(tab);
                    }
                    mTabsAdapter.Rebuild(tl);
                } else {
                    mTabsAdapter.addTab("Roster", VRSRosterFragment.class, -1, "", "");
                }
            } catch (Exception e) {
                mTabsAdapter.addTab("Roster", VRSRosterFragment.class, -1, "", "");
            }

            mViewPager.setCurrentItem(icicle.getInt("tab"));

        } else {
            // A missing or non-numeric requestid extra throws inside the try, which leaves
            // requestid at -1.
            try {
                final Intent intent = getIntent();
                if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                }
            } catch (Exception e) {
                requestid = -1;
            }

            // On a fresh start this opens the battle named by lastvrsbattle, or the first listed
            // battle when that preference is empty or not a number. With no stored battles at all,
            // a new one is created.
            allbattles = db.getVRS_Battles(true, mfuserid);

            if (allbattles != null && allbattles.size() > 0) {

                int lastused_id = allbattles.get(0).getId();

                String allbattlestr = MFCommon.get_PreferenceString("lastvrsbattle", this.getApplicationContext());

                if (allbattlestr.length() > 0) {
                    try {
                        lastused_id = Integer.parseInt(allbattlestr);
                    } catch (Exception e) {
                        lastused_id = allbattles.get(0).getId();
                    }
                }
                vrs_battle = db.getVRS_Battle(lastused_id);
            }

            if (vrs_battle != null) {
                vrs_mechs = db.getVRS_Mechs(vrs_battle.getId(), 1);

                vrsmech_undo.clear();
                vrsmech_redo.clear();

                vrs_mechs_stored = new ArrayList<>();

                for (i = 0; i < vrs_mechs.size(); i++) {
                    vrsmech_undo.add(new ArrayList<VRS_Mech>());
                    vrsmech_redo.add(new ArrayList<VRS_Mech>());
                    vrs_mechs_stored.add(CloneVRSMech(i, vrs_mechs.get(i)));
                }

                stored_phase = vrs_battle.getBattlemode();
                vrs_battle.SetInitiativeFromMechs(vrs_mechs);
            } else {
                // shouldcreatebattle later selects an immediate full refresh from the server
                // instead of following the sync policy.
                shouldcreatebattle = true;
                CreateNewBattle();
            }

            // When launched with a roster, a fresh battle is made and the roster fills it. Without
            // Pro the stored battle records are purged first.
            if (requestid > -1) {
                if (!VRSProOption) db.PurgeVRS_Records();
                CreateNewBattle();
                ImportRoster(requestid, true);
            }

            mTabsAdapter.addTab("Roster", VRSRosterFragment.class, -1, "", "");
        }

        findViewById(R.id.notice).setVisibility(View.GONE);

        // If billing cannot be set up it stays null, and ShowUpgrade then shows its text-only
        // dialog with a Close button.
        try {
            billing = new MFBilling(this, 0);
        } catch (Exception e) {
            billing = null;
        }

        sync = new MFSync(db, mfc, this);

        try {
            // Menu events go through a MenuProvider that clears and rebuilds the menu on each
            // creation. It returns false, reporting the item as not consumed.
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


        // With Pro, login and a network, a newly created battle triggers an immediate refresh in
        // mode "FL". An existing battle follows pref_vrssyncpolicy instead.
        if (VRSProOption && mfc.get_Preference("pref_mflogin") && mfc.isOnline() && shouldcreatebattle) {
            sync.RefreshVRS(true, new MFSync.AsyncResponse() {
                @Override
                public void processFinish(int code, String result) {
                    if (isFinishing()) return;
                    HandleSyncResult(result);
                }
            }, "FL");
        }

        if (VRSProOption && mfc.get_Preference("pref_mflogin") && mfc.isOnline() && !shouldcreatebattle) {

            int syncpolicy = 0;
            String tmp = MFCommon.get_PreferenceString("pref_vrssyncpolicy", this);
            try {
                syncpolicy = Integer.parseInt(tmp);
            } catch (Exception e) {
                syncpolicy = 0;
            }

            // Policy 1 syncs without asking and 0 asks first, with the neutral button storing 2.
            // Any other value, including 2 or an unparsable one read as 0, decides here: only 0
            // and 1 lead to a sync.
            switch (syncpolicy) {
                case 1: {
                    chooseSyncMethod(false);
                } break;
                case 0: {
                    // need to ask
                    if (!isFinishing()) {
                        dialogBuilder = mfc.getDialogBuilder();
                        dialogBuilder.setTitle("Syncronize");
                        dialogBuilder.setMessage("Do you want to syncronize your battles?");
                        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do sync
                                chooseSyncMethod(false);
                            }
                        });
                        dialogBuilder.setNeutralButton("No and Don't Ask Again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Don't sync and remember not to ask again
                                MFCommon.set_PreferenceString("pref_vrssyncpolicy", "2", getApplicationContext());
                            }
                        });
                        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Don't do sync
                            }
                        });
                        dialogBuilder.show();
                    }
                } break;
                default: {
                    // No syncing
                } break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int i = 0;
        try {
            // Stopping the clock folds the elapsed time into the battle before it is saved.
            // Exceptions here are swallowed, so the bundle below is still written.
            StopTimer();
            MFCommon.set_PreferenceString("lastvrsbattle", Integer.toString(vrs_battle.getId()), this.getApplicationContext());

            vrsroster.SaveAllInfo(false);
            vrs_battle.setBattle_last_access(System.currentTimeMillis());
            db.SaveVRS_Battle(vrs_battle, true);
        } catch (Exception e) {
        }

        try {
            // Only snapshots go into the bundle, keyed by unit index. The live units exist only in
            // the database, which is why onCreate reloads them from there.
            for (i = 0; i < vrs_mechs.size(); i++) {
                outState.putSerializable("vrs_mechs_stored" + i, vrs_mechs_stored.get(i));
            }

            i = 0;
            // Each tab's fields are stored with index suffixes and counted into tabcnt, the same
            // keys onCreate reads to rebuild the tabs.
            for (TabInfo ti : mTabsAdapter.mTabs) {
                outState.putInt("tab_unit_i" + i, ti.unit_i);
                outState.putString("tab_unittype" + i, ti.unittype);
                outState.putString("tab_unitname" + i, ti.unitname);
                outState.putString("tab_title" + i, ti.title);
                i++;
            }

            outState.putInt("tabcnt", i);
            outState.putInt("vrs_mechs_size", vrs_mechs.size());
            outState.putInt("stored_phase", stored_phase);
            outState.putInt("vrs_battle_id", vrs_battle.getId());
        } catch (Exception e) {
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Serializes obj into a gzip stream and returns the bytes, or null if writing fails. Closing
     * the object stream flushes it and finishes the gzip trailer before toByteArray reads the
     * buffer.
     */
    public byte[] Compress(Object obj) {
        byte[] compressed = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            ObjectOutputStream oos = new ObjectOutputStream(gos);
            oos.writeObject(obj);
            oos.close();
            compressed = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return compressed;
    }

    /**
     * Reverses Compress and casts the result to VRS_Mech. It returns null when the bytes are not a
     * gzipped, serialized VRS_Mech.
     */
    public VRS_Mech DeCompress(final byte[] compressed) {
        VRS_Mech obj = null;
        ByteArrayInputStream baos = new ByteArrayInputStream(compressed);

        try {
            GZIPInputStream gis = new GZIPInputStream(baos);
            ObjectInputStream ois = new ObjectInputStream(gis);
            obj = (VRS_Mech) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void onBackPressed() {
        // Back from a unit tab returns to the roster; leaving the activity only happens from tab
        // 0.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        } else {
            StopTimer();
            MFCommon.set_PreferenceString("lastvrsbattle", Integer.toString(vrs_battle.getId()), this.getApplicationContext());

            vrsroster.SaveAllInfo(false);
            vrs_battle.setBattle_last_access(System.currentTimeMillis());
            // ok stays true only when both the battle and the live units are saved. On success
            // displayhints goes false, so the onPause that follows does not save again.
            boolean ok = db.SaveVRS_Battle(vrs_battle, true) > -1;
            ok = db.SaveVRS_Mechs(vrs_mechs, 1, vrs_battle.getId()) && ok;
            displayhints = !ok;
            if (ok) MFCommon.NotifyUser("Battle and Mech Status Saved", this);

            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Saves only the battle row, not the units. It is skipped right after onBackPressed has
        // saved both successfully.
        if (displayhints) {
            try {
                StopTimer();
                MFCommon.set_PreferenceString("lastvrsbattle", Integer.toString(vrs_battle.getId()), getApplicationContext());
                vrsroster.SaveAllInfo(false);
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                boolean ok = db.SaveVRS_Battle(vrs_battle, true) > -1;
                if (!ok) MFCommon.NotifyUser("Battle Status Not Saved", this);
            } catch (Exception e) {
                MFCommon.NotifyUser("Battle Status was NOT Saved", this);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MFCommon.ctx = this;
        displayhints = true;

        // A first run shows help and marks it done, which also stops onCreate from seeding the
        // default preferences again.
        if (!mfc.get_Preference("firstrun_vrs")) {
            ShowHelp_VRS();
            mfc.set_Preference("firstrun_vrs", true);
        }
    }

    /**
     * Hides the unlock item when pref_ttl is above 200 or the purchase flag is set. An unparsable
     * pref_ttl just skips that first test.
     */
    public boolean CreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mfvrs, menu);

        MenuItem mitem = menu.findItem(R.id.action_vrsunlock);

        try {
            if (Integer.parseInt(mfc.get_PreferenceString("pref_ttl")) > 200) {
                mitem.setVisible(false);
                return true;
            }
        } catch (Exception e) {
        }

        if (MFCommon.get_Preference("mfportable_vrs", this)) {
            mitem.setVisible(false);
        }

        return true;
    }

    /**
     * Picks the roster help image on tab 0 and the unit-sheet image on any other tab.
     */
    public void ShowHelp_VRS() {
        HelpDialog helpdialog;
        if (mViewPager.getCurrentItem() == 0) {
            helpdialog = new HelpDialog(this, ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_vrs_roster));
        } else {
            helpdialog = new HelpDialog(this, ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_vrs_detail));
        }
        helpdialog.setTitle("Quick Help");
        helpdialog.show();
    }

    /**
     * Any failure of createDataBase is rethrown as an Error, so the activity does not carry on
     * without a database.
     */
    public void CreateDB() {
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception e) {
            throw new Error("Unable to create database");
        }
    }

    /**
     * Handled items still reach the superclass call at the end, and its result is what gets
     * returned.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_help: {
                ShowHelp_VRS();
                break;
            }

            case R.id.action_about: {
                mfc.OpenAbout(this);
                break;
            }

            case R.id.action_vrsmanual: {
                OpenManual();
                break;
            }

            case R.id.action_diceroller: {
                mfc.ShowDiceRoller(this);
                break;
            }

            case R.id.action_quit: {
                finish();
                break;
            }

            case R.id.action_vrsunlock: {
                ShowUpgrade();
                break;
            }

            case R.id.action_clearcache: {
                if (!isFinishing()) {
                    AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
                    dialogBuilder.setTitle("Clear Cache");
                    dialogBuilder.setMessage("Do you really want to empty cache?");
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MFCommon.ClearCache();
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing.
                        }
                    });
                    dialogBuilder.show();
                }
                break;
            }

            case R.id.action_settings: {
                mfc.OpenSettings(this);
                break;
            }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a unit-sheet tab titled "#liveindex/name variant". OpenBattle, SyncBattlesFromServer
     * and mechlistDeleteOnClick look for open tabs with the same "#n/name variant" pattern, so the
     * two formats must stay in step. Only type "M" adds a tab; any other type just moves to page
     * 0.
     */
    public void OpenUnit(int pos, String type, int liveindex) {
        System.gc();

        String variant = this.vrs_mechs.get(pos).getMech().get_varnt();
        if (dontshowinvalid) {
            variant = variant.replace("(Invalid)", "");
        }
        String title = "#" + Integer.toString(liveindex) + "/" + this.vrs_mechs.get(pos).getMech().get_name() + " " + variant;

        // With opendisableswarning set, opening a sheet counts as a change in this phase.
        // NextPhase clears that flag again for every unit.
        if (opendisableswarning) {
            this.vrs_mechs.get(pos).setChangedinthisphase(true);
        }

        int setto = 0;
        if (type.equals("M")) {
            setto = mTabsAdapter.addTab(title, VRS_MechFragment.class, pos, type, title);
        }

        mViewPager.setCurrentItem(setto);
    }

    /**
     * Touching the timestamp marks the battle as modified before the tab is removed.
     */
    public void CloseUnit(int pos) {
        vrs_battle.setTimestamp();

        mTabsAdapter.removeTab();
    }

    public void SetCustomSpinner_w_Datasource(String datasource, View spinner, String def) {
        SetCustomSpinner_w_Datasource(datasource, spinner, def, null);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View spinner, String def, List<String> values) {
        SetCustomSpinner_w_SimpleDatasource(spinner, def, values, R.layout.mecheditor_spinner_item);
    }

    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View spinner, String def, List<String> values) {
        SetCustomSpinner_w_SimpleDatasource(spinner, def, values, R.layout.mecheditor_spinner_item_nomarquee);
    }

    /**
     * The loop has no break, so with duplicate values the last match is selected. An empty def
     * leaves the first item selected, and a null def throws inside the try with the same result.
     */
    public void SetCustomSpinner_w_SimpleDatasource(View spinner, String def, List<String> values, int layout) {
        ArrayAdapter<String> cp_adapter = new ArrayAdapter<>(this, layout, values);

        ((Spinner) spinner).setAdapter(cp_adapter);

        try {
            if (def.length() > 0) {
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).equals(def)) {
                        ((Spinner) spinner).setSelection(i, false);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Values come from the named datasource, or from the values of the given pairs when
     * use_values_too is not null; the pair ids are not kept in the adapter.
     */
    public void SetCustomSpinner_w_Datasource(String datasource, View spinner, String def, List<IdValuePair> use_values_too) {
        List<String> values = new ArrayList<String>();

        ArrayAdapter<String> cp_adapter = null;

        if (use_values_too == null) {
            values = DatabaseHandler.getGeneralAdapter(datasource);

            cp_adapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, values);
        } else {
            // használjuk az átadott values listát, és azt konvertáljuk string listává:
            for (IdValuePair pair : use_values_too) {
                values.add(pair.getValue());
            }

            cp_adapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, values);
        }

        ((Spinner) spinner).setAdapter(cp_adapter);

        try {
            if (def.length() > 0) {
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).equals(def)) {
                        ((Spinner) spinner).setSelection(i, false);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public void SetCustomAcField_w_Datasource(View autocomplete, String def, List<String> values) {
        SetCustomAcField_w_Datasource("", autocomplete, def, values);
    }

    /**
     * A null values list loads the named datasource instead. Touching the field or giving it focus
     * opens the full dropdown, and a threshold of 1 starts filtering after one typed character.
     */
    public void SetCustomAcField_w_Datasource(String datasource, View autocomplete, String def, List<String> values) {

        ArrayAdapter<String> ac_adapter;

        if (values == null) {
            List<String> ac_values_temp = DatabaseHandler.getGeneralAdapter(datasource);

            ac_adapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, ac_values_temp);
        } else {
            ac_adapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, values);
        }

        ((AutoCompleteTextView) autocomplete).setAdapter(ac_adapter);

        ((AutoCompleteTextView) autocomplete).setText(def);

        final View field = autocomplete;
        ((AutoCompleteTextView) autocomplete).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    ((AutoCompleteTextView) field).showDropDown();
                    ((AutoCompleteTextView) field).requestFocus();
                } catch (Exception e) {

                }

                return false;
            }
        });
        ((AutoCompleteTextView) autocomplete).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        ((AutoCompleteTextView) v).showDropDown();
                    } catch (Exception e) {

                    }
                }
            }
        });

        ((AutoCompleteTextView) autocomplete).setThreshold(1);

    }

    public void SetField(View field, String text) {
        ((EditText) field).setText(text);
    }

    public void SetTextField(View field, String text) {
        ((TextView) field).setText(text);
    }

    public void SetCheckbox(View checkbox, boolean state) {
        ((CheckBox) checkbox).setChecked(state);
    }

    /**
     * Compares each adapter item's toString with selection and selects the last match. With no
     * match, the spinner keeps its current item.
     */
    public void SetCustomSpinner(View spinner, String selection) {
        SpinnerAdapter cp_adapter = ((Spinner) spinner).getAdapter();

        try {
            for (int i = 0; i < cp_adapter.getCount(); i++) {
                if (cp_adapter.getItem(i).toString().equals(selection)) {
                    ((Spinner) spinner).setSelection(i, false);
                }
            }
        } catch (Exception e) {

        }
    }

    public void SetCustomAcField(View autocomplete, String text) {
        ((AutoCompleteTextView) autocomplete).setText(text);
    }

    /**
     * Linear scan that returns the first key, in the map's iteration order, whose value equals
     * value, or null when none does. value itself must not be null, since equals is called on it.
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
     * Opens the unit picker for type "M" with the user's favourites. Only the first selected id is
     * used, and the picker's gskill and pskill reach ProcessSelected's col and row, which pass
     * them on to AddMech unchanged.
     */
    public void GetMech() {
        UnitSelector ti = new UnitSelector(this, db, mfc);

        ti.GetUnitSelector("Select Mech", "M", 0, true, 1, "", false, false, false, true,
                new MFFavourites(mfc, this).getFavourites_to_Unitcode("M"),
                new UnitSelector.UnitSelector_Response() {
                    @Override
                    public void HandleResponse(List<Integer> selectedids, int unitnum, int gskill, int pskill) {
                        if (selectedids != null) {
                            if (selectedids.size() >= 1) {
                                ProcessSelected(selectedids.get(0), gskill, pskill);
                            }
                        }
                    }
                });
    }

    /**
     * Ids of 0 or less are ignored. A lookup exception shows an error dialog, and a null mech
     * returns without any notice.
     */
    public void ProcessSelected(int type_id, int col, int row) {
        if (type_id > 0) {
            MechDetail rm_ret = null; // mech
            try {
                rm_ret = db.getMech(type_id, mff.getFavourites());
            } catch (Exception e) {
                e.printStackTrace();
                MFCommon.ShowDialog("Mech Selection Failed", "error", this);

                return;
            }

            if (rm_ret == null) {
                return;
            }

            AddMech(rm_ret, true, col, row);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result clears the in-progress flag. A valid mech returns right after AddMech and
        // skips RefreshParams; every other result rereads the preferences.
        selectioninprogress = false;

        // The id extra must hold an integer string, or
        // parseInt throws.
        if ((requestCode == MECHREQUESTID) && (resultCode == RESULT_OK)) {
            int d_type_id = Integer.parseInt(data.getStringExtra("hu.cylevik.mfportable.selectedid"));

            if (d_type_id > 0) {
                MechDetail t_mech = null; // mech
                try {
                    t_mech = db.getMech(d_type_id, mff.getFavourites());
                } catch (Exception e) {
                    e.printStackTrace();
                    MFCommon.ShowDialog("Mech Selection Failed", "error", this);

                    return;
                }

                if (t_mech != null) {
                    AddMech(t_mech, true);

                    return;
                }
            }
        }

        RefreshParams();
    }

    /**
     * Creates the map list on first use, gives the new map the next map id and touches the battle
     * timestamp.
     */
    public void AddMap(String name, int col, int row) {
        if (vrs_battle.vrs_battle_maps == null) {
            vrs_battle.vrs_battle_maps = new ArrayList<>();
        }

        vrs_battle_maps_id_counter++;

        vrs_battle.vrs_battle_maps.add(new VRS_Battle_map(
                vrs_battle_maps_id_counter, name, col, row, 0
        ));

        vrs_battle.setTimestamp();
    }

    /**
     * The default col and row of 4 and 5 have the same values as DEFAULT_GUNNERY and
     * DEFAULT_PILOTING.
     */
    public void AddMech(MechDetail t_mech, boolean persist) {
        AddMech(t_mech, persist, 4, 5);
    }

    /**
     * Builds a live unit from mech data. It checks the free unit cap, warns about partly supported
     * unit types, creates ammo bins and one weapon entry per mounted copy, and links weapons to
     * bins by index. It then appends the unit together with a snapshot and empty undo stacks, so
     * the per-unit lists stay the same length.
     */
    public void AddMech(MechDetail t_mech, boolean persist, int col, int row) {
        if (vrs_mechs == null) {
            vrs_mechs = new ArrayList<>();
        }

        // pref_ttl defaults to 60 when it cannot be parsed. Without Pro, values 200 to 209 allow 8
        // units and anything else 4; for example, with 4 units already present and pref_ttl 150,
        // the upgrade dialog opens and nothing is added.
        int pref_ttl = 60;

        try {
            pref_ttl = Integer.parseInt(mfc.get_PreferenceString("pref_ttl"));
        } catch (Exception e) {
        }

        if ((pref_ttl >= 200) && (pref_ttl < 210)) {
            if ((vrs_mechs.size() >= 8) && (!VRSProOption)) {
                ShowUpgrade();

                return;
            }
        } else {
            if ((vrs_mechs.size() >= 4) && (!VRSProOption)) {
                ShowUpgrade();

                return;
            }
        }

        // These warnings only inform the user; the unit is still added afterwards.
        if (t_mech._config.contains("Land")) {
            MFCommon.ShowDialog("VRS officially does not support LAMs. You can still use them but you have " +
                    "the handle LAM specific rules manually.", "Warning", this);
        }

        if (t_mech._config.contains("QuadVee")) {
            MFCommon.ShowDialog("QuadVees are only partially supported by VRS as it does not support " +
                    "multiple crew members. You have to track the pilots` damage/skills separately.", "Warning", this);
        }

        if (t_mech.cockpittype.contains("Dual")) {
            MFCommon.ShowDialog("VRS does not support units with more than one pilot. You can still use them " +
                    "but you have to track damage of pilots separately.", "Warning", this);
        }

        // Pre-increment, so the unit id and every bin's mech id below use this new value.
        vrs_mech_id_counter++;

        t_mech.GenerateCriticalSheet();

        // the new unit is placed after the highest existing order number
        int max_ordernr = -1;
        // With no units max_ordernr stays -1, so the first unit gets order 0. With orders 0, 2 and
        // 1 present, the new unit gets 3 and lands last in roster order.
        for (VRS_Mech t_existing : vrs_mechs) {
            if (t_existing.ordernr > max_ordernr) {
                max_ordernr = t_existing.ordernr;
            }
        }

        // Many fields start at zero or empty. Armor and internal values per location come from the
        // mech, and the current battle id ties the unit to vrs_battle.
        VRS_Mech tvrsmech = new VRS_Mech(t_mech,
                vrs_mech_id_counter,
                t_mech.get_id(),
                t_mech.get_name() + " Pilot ",
                col,
                row,
                t_mech.get_name() + " miniature",
                0,
                0,
                0,
                0,
                0,
                "",
                0,
                false,
                0,
                0,
                "",
                t_mech.get_heatsink_capacity(),
                t_mech.get_armor_points(),
                t_mech.get_internalpoints(),
                t_mech.get_ahead(),
                t_mech.get_act(),
                t_mech.get_alt(),
                t_mech.get_art(),
                t_mech.get_ala(),
                t_mech.get_ara(),
                t_mech.get_actb(),
                t_mech.get_altb(),
                t_mech.get_artb(),
                t_mech.get_alleg(),
                t_mech.get_arl(),
                t_mech.get_ihead(),
                t_mech.get_ict(),
                t_mech.get_ilt(),
                t_mech.get_irt(),
                t_mech.get_ila(),
                t_mech.get_ira(),
                t_mech.get_ill(),
                t_mech.get_irl(),
                new ArrayList<>(),
                new ArrayList<>(),
                vrs_battle.getId(),
                new ArrayList<>(),
                "",
                -1,
                -1,
                1,
                0,
                "",
                1,
                1,
                0,
                0,
                "000000000000000000000",
                "00000000000000000000",
                max_ordernr + 1,
                0,
                t_mech._heatsink_capacity,
                0,
                0,
                this.hipdamagerules,
                t_mech.get_acl(),
                t_mech.get_icl()
        );

        tvrsmech.SetGlobalParams(mfc.get_Preference("pref_vrs_compactheatsink"));
        tvrsmech.Generate_C_acomps_from_mech_acomps();


        // wpncount increases for every mech weapon, skipped ones included, so it always equals the
        // entry's position in get_Mech_weapons().
        int wpncount = 0;
        for (MechWeapon t_mwpn : t_mech.get_Mech_weapons()) {
            boolean isphysicalweapon = false;

            if (mc.getPhysicalWeaponIDs().contains(t_mwpn.get_mechtech_wpn_id())) {
                isphysicalweapon = true;
            }

            boolean isannon = mc.IsNonWeapon(t_mwpn.get_mechtech_wpn_id());

            // Non-weapon equipment is skipped unless it is a physical weapon. Entries missing from
            // weaponlist are skipped as well, but they still advance wpncount.
            if ((!isannon) || (isphysicalweapon)) {
                Mechtech_wpn loaded_wpn = weaponlist.get(t_mwpn.get_mechtech_wpn_id());

                if (loaded_wpn != null) {
                    MechCommon.MechStat t_ms = MechCommon.GetStats(loaded_wpn, t_mech.get_mass(), t_mech.get_config(), t_mech.isFractionalaccounting());

                    // A positive explosion damage for the weapon's name marks its ammo as
                    // explosive; each bin receives the negation of that flag.
                    boolean explodes = false;
                    if (VRSCommon.GetWeaponExplosionDamage(loaded_wpn.get_wpn_hmpname()) > 0) {
                        explodes = true;
                    }

                    // Takes the text after the first ":" (or the whole string when there is none),
                    // drops the parentheses and splits on commas. For example, "(Ammo Locations: 2
                    // LT,1 RT*)" gives ["2 LT", "1 RT*"].
                    String t_v_ammos[] = t_mwpn._weaponammo_loc.substring(t_mwpn._weaponammo_loc.indexOf(":") + 1).replace("(", "").replace(")", "").trim().split(",");

                    // orig_ammocount is the total number of rounds still to hand out. Each bin
                    // takes baseammo, or half of it for a location marked "*", capped by what is
                    // left. With a total of 15, a base of 10 and locations "1 LT" and "1 RT*", LT
                    // gets 10, then RT gets min(5, 5) = 5.
                    int orig_ammocount = t_mwpn.get_weaponammo();

                    int assigned_ammoid = -1;

                    // ammo create

                    if (t_mwpn._weaponammo > 0) {
                        // ammomul is the number before the first space. An item with no space or
                        // no leading number yields 0 and creates no bin.
                        for (String t_a_item : t_v_ammos) {
                            int ammomul = 0;
                            try {
                                t_a_item = t_a_item.trim();
                                ammomul = Integer.parseInt(t_a_item.substring(0, t_a_item.indexOf(" ")).trim());
                            } catch (Exception e) {
                            }

                            if (ammomul > 0) {
                                for (int l = 0; l < ammomul; l++) {
                                    vrs_mech_ammo_id_counter++;

                                    int ammo_count = 0;
                                    boolean isammobroken = false;
                                    if (t_a_item.indexOf("*") > -1) {
                                        ammo_count = t_mwpn.get_baseammo() / 2;
                                        isammobroken = true;
                                    } else {
                                        ammo_count = t_mwpn.get_baseammo();
                                    }

                                    // A bin cut down to the rounds that remain gets the same
                                    // broken flag as a starred location.
                                    if (ammo_count > orig_ammocount) {
                                        ammo_count = orig_ammocount;
                                        isammobroken = true;
                                    }

                                    // The bin's location is everything after the first space, with
                                    // "*" and ")" removed.
                                    String full_hmpname = t_a_item.substring(t_a_item.indexOf(" ") + 1).replace("*", "").replace(")", "");

                                    // The weapon id stored in the bin is the counter plus one,
                                    // which is the id the first copy of this weapon receives in
                                    // the spawn loop below.
                                    tvrsmech.getVrs_mechs_ammos().add(new VRS_Mech_Ammo(
                                            vrs_mech_ammo_id_counter,
                                            loaded_wpn.get_wpn_name(), // wpn_name
                                            "",
                                            ammo_count,
                                            full_hmpname, // location
                                            !explodes,
                                            vrs_mech_id_counter, // mechid
                                            vrs_mech_weapon_id_counter + 1, // weaponid
                                            t_mwpn.get_mechtech_wpn_id(), // mechtechwpnid
                                            0,
                                            ammo_count,
                                            isammobroken ? 1 : 0,
                                            0,
                                            "",
                                            ""
                                    ));

                                    orig_ammocount = orig_ammocount - ammo_count;

                                    // Every copy of the weapon later points at the last bin
                                    // created for it, or at -1 when no bin was made.
                                    assigned_ammoid = vrs_mech_ammo_id_counter;


                                }
                            }
                        }
                    }

                    // spawn for each!
                    int t_mwpn_spawncount = t_mwpn.get_weaponcnt();

                    // A weapon count of 0 is treated as one copy.
                    if (t_mwpn_spawncount == 0) {
                        t_mwpn_spawncount = 1;
                    }

                    for (int i = 0; i < t_mwpn_spawncount; i++) {
                        Mechtech_wpn wpnobj = null;

                        // The weapon object lookup is skipped for ids of 0 or less, which leaves
                        // it null.
                        if (t_mwpn.get_mechtech_wpn_id() > 0) {
                            wpnobj = DatabaseHandler.getWeaponById(t_mwpn.get_mechtech_wpn_id());
                        }

                        vrs_mech_weapon_id_counter++;

                        VRSCommon.Integrity weapon_integrity = VRSCommon.getIntegrity(t_mwpn.get_mechtech_wpn_id());

                        tvrsmech.getVrs_mechs_weapons().add(new VRS_Mech_Weapon(vrs_mech_weapon_id_counter,
                                tvrsmech.getId(),
                                t_mwpn.getId(),
                                0,
                                1,
                                assigned_ammoid,
                                t_ms.heat,
                                wpncount,
                                wpnobj,
                                1,
                                0,
                                0,
                                isphysicalweapon ? 1 : 0,
                                -1,
                                weapon_integrity.integrity,
                                weapon_integrity.flex,
                                "",
                                1,
                                0
                        ));
                    }

                    tvrsmech.CheckExtraEq();
                }
            }

            wpncount++;
        }

        // Remapping runs only after all weapons and ammo for the unit exist. Each weapon's bin id
        // becomes its index in the ammo list.
        for (VRS_Mech_Weapon t_vw : tvrsmech.getVrs_mechs_weapons()) t_vw.vrs_ammo_i = tvrsmech.GetVRSAmmo_i_by_ID(t_vw.vrs_ammo_id);
        tvrsmech.RemapWeaponsAndAmmo(this, true);
        tvrsmech.RefreshEquipmentState();

        // Appending to vrs_mechs, vrs_mechs_stored and both undo lists in one step keeps index i
        // pointing at the same unit in all four.
        vrs_mechs.add(tvrsmech);
        vrs_mechs_stored.add(CloneVRSMech(vrs_mechs.size() - 1, vrs_mechs.get(vrs_mechs.size() - 1)));

        vrsmech_undo.add(new ArrayList<>());
        vrsmech_redo.add(new ArrayList<>());

        String unit_identity = tvrsmech.getMech().get_name().toUpperCase() + " " + tvrsmech.getMech().get_varnt().toUpperCase();

        // The number logged is the new list size, which is the unit's 1-based position in the
        // list.
        AppendBattlelog(unit_identity + " added to Roster as UNIT #" + vrs_mechs.size(), -1, 1);

        // The battle's rules level is only ever raised here, to the highest level among the units
        // added.
        if (tvrsmech.mech.ruleslevel > vrs_battle.battle_level) {
            vrs_battle.battle_level = tvrsmech.mech.ruleslevel;
        }

        // Only a persisting add rebuilds the roster view. A failure there is printed and otherwise
        // ignored.
        if (persist) {
            try {
                vrsroster.RebuildRoster();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void ImportRoster(Roster r, boolean overwrite) {
        ImportRoster(r.get_id(), overwrite);
    }

    /**
     * Loads the roster's units, skipping invalid ones when dontshowinvalid is set. Any exception
     * during the import is printed and the import stops at that point.
     */
    public void ImportRoster(int rosterid, boolean overwrite) {
        List<Roster_Unit> roster_units = db.getRosterUnits(rosterid, dontshowinvalid);

        try {
            //check roster count:
            int mechcount = 0;

            for (Roster_Unit rt : roster_units) {
                switch (rt.get_unittype()) {
                    case "M":
                        mechcount++;
                        break;
                }
            }

            // Without Pro the cap is checked before anything changes. An overwrite may bring up to
            // 4 mechs; otherwise the existing and imported mechs together must stay at 4 or fewer.
            if (!VRSProOption) {
                if ((overwrite) && (mechcount > 4)) {
                    ShowUpgrade();

                    return;
                }

                if (!overwrite) {
                    if ((mechcount + this.vrs_mechs.size()) > 4) {
                        ShowUpgrade();

                        return;
                    }
                }
            }

            if (overwrite) {
                this.vrs_mechs.clear();
            }

            for (Roster_Unit rt : roster_units) {
                switch (rt.get_unittype()) {
                    case "M":
                        MechDetail rm_ret2 = db.getMech(rt.get_unitid(), mff.getFavourites()); // mech

                        // Superheavy and tripod mechs are skipped without any notice.
                        if ((rm_ret2.superheavy) || (rm_ret2.tripod)) {
                            continue;
                        }

                        AddMech(rm_ret2, false);

                        // Roster settings go onto the last unit in the list, which is the one
                        // AddMech just appended when it succeeded, and Recalc is run on it
                        // afterwards.
                        if (vrs_mechs.size() > 0) {
                            vrs_mechs.get(vrs_mechs.size() - 1).set_cntperunit(rt.get_cntperunit());
                            vrs_mechs.get(vrs_mechs.size() - 1).setGunnery(rt.get_gunnery());
                            vrs_mechs.get(vrs_mechs.size() - 1).setPiloting(rt.get_piloting());
                            vrs_mechs.get(vrs_mechs.size() - 1).setPilot(rt.get_pilot());
                            vrs_mechs.get(vrs_mechs.size() - 1).Recalc();
                        }

                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one unit, one map sheet and a map layout. Each failed check shows an error
     * and returns false before any state changes.
     */
    public boolean StartBattle() {
        if (vrs_mechs.size() < 1) {
            MFCommon.ShowDialog("Cannot start battle without units", "Error", this);

            return false;
        }

        if (this.vrs_battle.getVrs_battle_maps().size() < 1) {
            MFCommon.ShowDialog("No mapsheets selected", "Error", this);

            return false;
        }

        if (this.vrs_battle.getMap_layout().length() < 1) {
            MFCommon.ShowDialog("No map layout selected.", "Error", this);

            return false;
        }

        //create undo/redo tracker:
        if (vrsmech_undo == null) {
            vrsmech_undo = new ArrayList<>();
        }

        if (vrsmech_redo == null) {
            vrsmech_redo = new ArrayList<>();
        }

        // Order numbers are compacted to 0..n-1 first, so logs that print ordernr+1 number the
        // units from 1.
        BurnOrderNR();

        // Mode 1 is the movement phase, the battle starts at round 1, and the elapsed time
        // restarts at zero.
        vrs_battle.setBattlemode(1);
        vrs_battle.setRounds(1);
        vrs_battle.setBattle_started(System.currentTimeMillis());
        vrs_battle.setBattle_last_access(vrs_battle.getBattle_started());
        vrs_battle.setTimepassed(0L);

        AppendBattlelog("-== Start Battle ==-", -1, 0);
        for (int i = 0; i < this.vrs_battle.getVrs_battle_maps().size(); i++) {
            AppendBattlelog("MAP #" + (i + 1) + ":" + this.vrs_battle.getVrs_battle_maps().get(i).mapsheet_name + " (" + this.vrs_battle.getVrs_battle_maps().get(i).map_columns + "/" + this.vrs_battle.getVrs_battle_maps().get(i).map_rows + ")", -1, 2);
        }
        AppendBattlelog("Map layout: " + vrs_battle.getMap_layout(), -1, 2);

        for (int i = 0; i < vrs_mechs.size(); i++) {
            AppendBattlelog("UNIT #" + (i + 1) + ":" + vrs_mechs.get(i).getMech().get_name().toUpperCase() + " " + vrs_mechs.get(i).getMech().get_varnt().toUpperCase() + " (G:" + vrs_mechs.get(i).gunnery + ",P:" + vrs_mechs.get(i).piloting + ")", i, 1);

            vrsmech_undo.add(new ArrayList<>());
            vrsmech_redo.add(new ArrayList<>());
        }

        AppendBattlelog("Battle started, Round 1", -1, 0);
        StartTimer();
        // The phase 0 standard log records preparation events and takes the first snapshot of
        // every unit.
        CreateStandardLog(0, 0, true, true);

        // Without Pro the stored records are purged; this battle and its units are then saved
        // again just below.
        if (!VRSProOption) {
            db.PurgeVRS_Records();
        }

        vrsroster.SaveAllInfo(true);
        db.SaveVRS_Battle(vrs_battle, true);
        db.SaveVRS_Mechs(vrs_mechs, 1, vrs_battle.getId());
        // Mode 1 rows hold the live units. Mode 2 rows hold re-ided clones kept as the starting
        // archive that ShowBattleResults compares against.
        db.SaveVRS_Mechs(VRS_Mech.ReID(CloneVRS_Mechs(vrs_mechs)), 2, vrs_battle.getId());

        return true;
    }

    /**
     * Clones each unit through CloneVRSMech and keeps the list order, so index i of the result
     * matches index i of the input.
     */
    public List<VRS_Mech> CloneVRS_Mechs(List<VRS_Mech> tocopy) {
        List<VRS_Mech> ret = new ArrayList<>();

        for (int i = 0; i < tocopy.size(); i++) {
            ret.add(CloneVRSMech(i, tocopy.get(i)));
        }

        return ret;
    }

    /**
     * Advances one phase: 1 movement, 2 targeting, 3 weapon, 4 physical, 5 heat, 6 end, and 6
     * wraps to 1 with the round count raised. Each step writes the standard log for the phase
     * being left before the mode changes, so stored_phase records the phase just ended. Afterwards
     * every undo and redo stack is emptied and the battle and units are saved.
     */
    public boolean NextPhase() {
        // Each unit's SaveC_Critical runs and its changed-this-phase flag is cleared before the
        // phase moves on.
        for (int i=0;i<vrs_mechs.size();i++) {
            vrs_mechs.get(i).SaveC_Critical();
            vrs_mechs.get(i).setChangedinthisphase(false);
        }
        switch (vrs_battle.getBattlemode()) {
            case 1://move to targeting
                CreateStandardLog(1, vrs_battle.getRounds(),true,true);
                vrs_battle.setBattlemode(2);
                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextPhase(2);
                }
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                AppendBattlelog("Round "+vrs_battle.getRounds()+" targeting phase started",-1,3);
                break;

            case 2: //move to weapon
                CreateStandardLog(2, vrs_battle.getRounds(),true,true);
                vrs_battle.setBattlemode(3);
                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextPhase(3);
                }
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                AppendBattlelog("Round "+vrs_battle.getRounds()+" weapon phase started",-1,3);
                break;


            case 3: //move to physical
                // Going from weapon to physical calls CreateStandardLog twice. The first call only
                // takes the snapshot, before the units move to phase 4; the second only writes the
                // report afterwards, so it shows what NextPhase(4) changed against that fresh
                // snapshot.
                CreateStandardLog(3, vrs_battle.getRounds(),false,true);
                vrs_battle.setBattlemode(4);
                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextPhase(4);
                }
                CreateStandardLog(3, vrs_battle.getRounds(),true,false);
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                AppendBattlelog("Round "+vrs_battle.getRounds()+" physical attack phase started",-1,3);
                break;


            case 4: //move to heat
                CreateStandardLog(4, vrs_battle.getRounds(),true,true);
                vrs_battle.setBattlemode(5);
                AppendBattlelog("Round "+vrs_battle.getRounds()+" heat phase started",-1,3);
                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextPhase(5);
                    // The current heat level is copied into the stored heat level before the
                    // generated heat is logged for the unit.
                    vrs_mechs.get(i).setStoredheatlevel(vrs_mechs.get(i).getHeatlevel());
                    AppendBattlelog("UNIT #"+ Integer.toString(i+1)+": Heat Calculation"+vrs_mechs.get(i).CalculateGeneratedHeat(),i,4);
                }
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                break;

            case 5: //move to end
                CreateStandardLog(5, vrs_battle.getRounds(),true,true);
                vrs_battle.setBattlemode(6);
                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextPhase(6);
                }
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                AppendBattlelog("Round "+vrs_battle.getRounds()+" end phase started",-1,3);
                break;

            case 6: //next round, back to movement
                CreateStandardLog(6, vrs_battle.getRounds(),true,true);

                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextRound();
                }
                vrs_battle.setBattlemode(1);
                vrs_battle.NextRound();
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                AppendBattlelog("Round "+vrs_battle.getRounds()+" movement phase started",-1,3);
                // The hint counter grows by one per new round until it reaches
                // ROUNDSTOKEEPPHASEHINTS, and each increase is written to the preferences.
                if (phasehintscount<ROUNDSTOKEEPPHASEHINTS) {
                    phasehintscount=phasehintscount+1;
                    MFCommon.set_PreferenceString("pref_showphasehints_count",Integer.toString(phasehintscount),MFVRS.this);
                }
                break;
        }

        // Undo history only covers the current phase: every stack is emptied after the move.
        for (int i=0;i<vrsmech_undo.size();i++) {
            vrsmech_undo.get(i).clear();
        }
        for (int i=0;i<vrsmech_redo.size();i++) {
            vrsmech_redo.get(i).clear();
        }
        vrs_battle.setTimestamp();
        db.SaveVRS_Battle(vrs_battle,false);
        db.SaveVRS_Mechs(vrs_mechs,1,vrs_battle.getId());
        return true;
    }

    /**
     * Puts the battle back into movement for the current round number. The rounds and the stored
     * end time are left as they were.
     */
    public boolean ReopenBattle() {
        vrs_battle.setBattlemode(1);
        vrs_battle.setBattle_last_access(System.currentTimeMillis());
        AppendBattlelog("Battle reopened, round "+vrs_battle.getRounds()+" restarted",-1,0);
        db.SaveVRS_Battle(vrs_battle,false);
        db.SaveVRS_Mechs(vrs_mechs,1,vrs_battle.getId());
        return true;
    }

    /**
     * Logs the current phase with a snapshot, switches to mode 100 and stops the clock. It then
     * writes a status report for every unit through the mode 100 case without taking another
     * snapshot.
     */
    public boolean EndBattle() {
        for (int i=0;i<vrs_mechs.size();i++) {
            vrs_mechs.get(i).SaveC_Critical();
            vrs_mechs.get(i).setChangedinthisphase(false);
        }

        CreateStandardLog(vrs_battle.getBattlemode(), vrs_battle.getRounds(),true,true);

        vrs_battle.setBattlemode(100);
        vrs_battle.setBattle_last_access(System.currentTimeMillis());
        vrs_battle.setBattle_ended(System.currentTimeMillis());
        StopTimer();
        AppendBattlelog("Battle ended in round "+vrs_battle.getRounds(),-1,0);
        MFCommon.NotifyUser("Battle Ended",MFVRS.this);

        //side effect: create battle log
        CreateStandardLog(100, vrs_battle.getRounds(),true,false);

        db.SaveVRS_Battle(vrs_battle,false);
        db.SaveVRS_Mechs(vrs_mechs,1,vrs_battle.getId());
        return true;
    }

    /**
     * m_id is a unit index, or -1 for all units. The dialog opens on the log named by logmode, and
     * its two tabs switch between the logs and update logmode.
     */
    public void ExportBattlelog(final int m_id) {
        if (!isFinishing()) {
            final AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
            LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
            final View dialoglayout = inflater.inflate(R.layout.vrs_battlelog, null);
            switch (logmode) {
                case 0: //normal
                    rawstr = GetStandardBattleLog(m_id);
                    ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_normal)).setBackgroundColor(0xffccffcc);
                    ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_detailed)).setBackgroundColor(0xffcccccc);
                    break;
                case 1: //detailed
                    rawstr = GetBattleLog(m_id);
                    ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_normal)).setBackgroundColor(0xffcccccc);
                    ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_detailed)).setBackgroundColor(0xffccffcc);
                    break;
            }
            mfc.setWebField((WebView) dialoglayout.findViewById(R.id.output), rawstr, "utf-8");
            // With logging off, the log selector and the text export button are not shown.
            if (logging) {
                dialoglayout.findViewById(R.id.vrs_battlelog_selector).setVisibility(View.VISIBLE);
                dialoglayout.findViewById(R.id.vrs_battlelog_select_normal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rawstr = GetStandardBattleLog(m_id);
                        mfc.setWebField((WebView) dialoglayout.findViewById(R.id.output), rawstr, "utf-8");
                        ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_normal)).setBackgroundColor(0xffccffcc);
                        ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_detailed)).setBackgroundColor(0xffcccccc);
                        logmode=0;
                    }
                });
                dialoglayout.findViewById(R.id.vrs_battlelog_select_detailed).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rawstr = GetBattleLog(m_id);
                        mfc.setWebField((WebView) dialoglayout.findViewById(R.id.output), rawstr, "utf-8");
                        ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_normal)).setBackgroundColor(0xffcccccc);
                        ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_detailed)).setBackgroundColor(0xffccffcc);
                        logmode=1;
                    }
                });
            } else {
                dialoglayout.findViewById(R.id.vrs_battlelog_selector).setVisibility(View.GONE);
            }
            dialogBuilder.setView(dialoglayout);
            dialogBuilder.setTitle("Battle Log");
            dialogBuilder.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String applier="";
                    switch (logmode) {
                        case 0:
                            applier="standard_";
                            break;
                        case 1:
                            applier="detailed_";
                            break;
                    }
                    // Every character other than letters, digits, dots and dashes in the start
                    // time becomes an underscore; for example "Mon, 1" becomes "Mon__1".
                    mfc.WriteOutputFile("battle_log_"+applier+vrs_battle.getBattle_Started_String().replaceAll("[^a-zA-Z0-9.-]","_"),rawstr,"html",10);
                    dialog.dismiss();
                }
            });
            if (logging) {
                dialogBuilder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String header = "Battle Log\nBattle Started;" + vrs_battle.getBattle_Started_String();
                        if (!vrs_battle.getBattle_Ended_String().equals("-")) {
                            header = header + ";Battle Ended;" + vrs_battle.getBattle_Ended_String();

                        }
                        // Text export exists only for the detailed log, written as CSV from the
                        // raw entries. In standard mode the button only shows a notice and leaves
                        // the dialog open.
                        switch (logmode) {
                            case 0:
                                MFCommon.NotifyUser("Standard logs can be exported only in HTML",MFVRS.this);
                                break;
                            case 1:
                                String csv = MFCommon.CreateCSVFromLogEntries(vrs_battle.log);
                                mfc.WriteOutputFile("battle_log_detailed_" + vrs_battle.getBattle_Started_String().replaceAll("[^a-zA-Z0-9.-]", "_"), csv, "csv", 10);
                                dialog.dismiss();
                                break;
                        }
                    }
                });
            }
            dialogBuilder.setPositiveButton("Copy to Clipboard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard gets the HTML passed through CleanHTML, labelled with the
                    // sanitised start time.
                    ClipData clip = ClipData.newPlainText("battle_log_"+vrs_battle.getBattle_Started_String().replaceAll("[^a-zA-Z0-9.-]","_"), MFCommon.CleanHTML(rawstr));
                    clipboard.setPrimaryClip(clip);
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Builds the detailed log as an HTML table of every entry or, for a unit index, that unit's
     * entries plus those logged with unit -1. The Unit column shows ordernr+1, so it follows
     * roster order rather than list position.
     */
    public String GetBattleLog(int target_num) {
        String tempbuilder = "<!DOCTYPE html><html dir=\"ltr\" lang=\"en\"><head><meta charset=\"utf-8\" /><title>Batte Log</title><style>h1 { font-size:150%;} p { font-size:80%;} td {font-size:60%;}</style></head>";
        tempbuilder=tempbuilder+"<body>";

        tempbuilder=tempbuilder+"<h1>Detailed Battle Log</h1>";
        tempbuilder=tempbuilder+"<b>Battle Started:</b> "+vrs_battle.getBattle_Started_String()+"";
        if (!vrs_battle.getBattle_Ended_String().equals("-")) {
            tempbuilder=tempbuilder+"<b>Battle Ended:</b> "+vrs_battle.getBattle_Ended_String();
        }
        if (target_num>-1) {
            tempbuilder=tempbuilder+"<h2>UNIT "+Integer.toString(target_num+1)+" / "+vrs_mechs.get(target_num).getMech().get_name()+" "+vrs_mechs.get(target_num).getMech().get_varnt()+"</h2>";
        }
        tempbuilder=tempbuilder+"<hr/>";

        tempbuilder=tempbuilder+"<table>";
        tempbuilder=tempbuilder+"<tr><td><b>Time</b></td><td><b>Round</b></td><td><b>Phase</b></td><td><b>Unit</b></td><td><b>Type</b></td><td><b>Entry</b></td></tr>";
        for (int i=0;i<vrs_battle.log.size();i++) {
            //if target_num>-1, then only entries of that unit or of no unit
            if ((target_num<=-1) || (vrs_battle.log.get(i).unit==target_num) || (vrs_battle.log.get(i).unit==-1)) {
                tempbuilder=tempbuilder+"<tr>";
                tempbuilder=tempbuilder+"<td style=\"vertical-align:top\"><i>"+vrs_battle.log.get(i).datum+"</i></td>";
                tempbuilder=tempbuilder+"<td style=\"vertical-align:top\">"+vrs_battle.log.get(i).round+"</td>";
                // Phase and event-type values above the length of their lookup table get an empty
                // cell.
                if (vrs_battle.log.get(i).phase<= VRSCommon.PHASES.length) {
                    tempbuilder=tempbuilder+"<td style=\"vertical-align:top\">"+ VRSCommon.GetPhase(vrs_battle.log.get(i).phase)+"</td>";
                } else {
                    tempbuilder=tempbuilder+"<td style=\"vertical-align:top\"></td>";
                }
                if (vrs_battle.log.get(i).unit>-1) {
                    tempbuilder=tempbuilder+"<td style=\"vertical-align:top\">Unit "+Integer.toString(vrs_mechs.get(vrs_battle.log.get(i).unit).ordernr+1)+" / "+vrs_mechs.get(vrs_battle.log.get(i).unit).getMech().get_name()+" "+vrs_mechs.get(vrs_battle.log.get(i).unit).getMech().get_varnt()+"</td>";
                } else {
                    tempbuilder=tempbuilder+"<td></td>";
                }
                if (vrs_battle.log.get(i).eventtype<=VRSCommon.EVENTTYPES.length) {
                    tempbuilder=tempbuilder+"<td style=\"vertical-align:top\">"+ VRSCommon.EVENTTYPES[vrs_battle.log.get(i).eventtype]+"</td>";
                } else {
                    tempbuilder=tempbuilder+"<td></td>";
                }
                tempbuilder=tempbuilder+"<td style=\"vertical-align:top\">"+vrs_battle.log.get(i).entry+"</td>";
                tempbuilder=tempbuilder+"</tr>";
            }
        }
        tempbuilder=tempbuilder+"</table>";



        tempbuilder=tempbuilder + "</body></html>";
        return tempbuilder;
    }

    /**
     * Builds the per-phase log. A round banner is printed when the round changes, with round 0
     * shown as preparation, and a phase banner when the phase changes. When all units are shown, a
     * unit heading precedes every entry.
     */
    public String GetStandardBattleLog(int target_num) {
        int laststd_round=-1;
        int laststd_phase=-1;


        String tempbuilder = "<!DOCTYPE html><html dir=\"ltr\" lang=\"en\"><head><meta charset=\"utf-8\" /><title>Batte Log</title><style>h1 { font-size:150%; font-weight: bold;} h2 { font-size:130%; font-weight:bold; } h3 { font-size:110%; font-weight: bold;} p { font-size:80%;} td {font-size:70%;} body { font-size:70%;} ";
        tempbuilder=tempbuilder+".round { font-size:130%; font-weight:bold; } ";
        tempbuilder=tempbuilder+".datum { font-size:130%; font-style:italic; } ";
        tempbuilder=tempbuilder+".phase { font-size:120%; font-weight:bold; } ";
        tempbuilder=tempbuilder+".unit { font-size:120%; font-weight:bold; text-decoration: underline; } ";
        tempbuilder=tempbuilder+"</style>";
        tempbuilder=tempbuilder+"</head>";
        tempbuilder=tempbuilder+"<body>";

        tempbuilder=tempbuilder+"<h1>BATTLE LOG</h1>";
        tempbuilder=tempbuilder+"<h3>MAPS</h3>";
        for (int i=0; i<vrs_battle.getVrs_battle_maps().size();i++) {
            tempbuilder=tempbuilder+"Map "+(i+1)+":"+vrs_battle.getVrs_battle_maps().get(i).mapsheet_name+" ("+vrs_battle.getVrs_battle_maps().get(i).map_columns+"/"+vrs_battle.getVrs_battle_maps().get(i).map_rows+")<br/>";
        }
        tempbuilder=tempbuilder+"<b>Map layout:</b> "+vrs_battle.getMap_layout();
        tempbuilder=tempbuilder+"<br/><br/><b>Battle Started:</b> "+vrs_battle.getBattle_Started_String()+"";
        if (!vrs_battle.getBattle_Ended_String().equals("-")) {
            tempbuilder=tempbuilder+"<br/><b>Battle Ended:</b> "+vrs_battle.getBattle_Ended_String();
        }


        if (target_num >-1) {
            tempbuilder=tempbuilder+"<h2>UNIT "+Integer.toString(vrs_mechs.get(target_num).ordernr+1)+" / "+vrs_mechs.get(target_num).getMech().get_name()+" "+vrs_mechs.get(target_num).getMech().get_varnt()+"</h2>";
        }
        for (int i=0;i<vrs_battle.log_standard.size();i++) {
            //if target_num>-1, then only entries of that unit or of no unit
            if ((target_num<=-1) || (vrs_battle.log_standard.get(i).unit==target_num) || (vrs_battle.log_standard.get(i).unit==-1)) {
                if (laststd_round!=vrs_battle.log_standard.get(i).round) {
                    if (vrs_battle.log_standard.get(i).round>0) {
                        tempbuilder=tempbuilder+"<br/><br/><div style=\"width:100%;padding:6px;background:lightgray;border-width:1px;border-style:solid;border-color:black;\"><span class=\"round\">ROUND "+vrs_battle.log_standard.get(i).round+"</span></div>";
                    } else {
                        //PREPARATION PHASE
                        tempbuilder=tempbuilder+"<br/><br/><div style=\"width:100%;padding:3px;background:lightgray;border-width:1px;border-style:solid;border-color:black;\"><span class=\"round\">PREPARATION PHASE</span></div>";
                    }
                }
                if (laststd_phase!=vrs_battle.log_standard.get(i).phase) {
                    String phasecolor="";
                    String phasename="";
                    // Phases 0 to 6 get their colour and name. Higher values, such as the
                    // end-of-battle report 100, get a grey banner with no phase name.
                    if (vrs_battle.log_standard.get(i).phase<=6) {
                        phasecolor= VRS_MechFragment.GetPHASE_COLOR_NAMES(vrs_battle.log_standard.get(i).phase);
                        phasename= VRSCommon.GetPhase(vrs_battle.log_standard.get(i).phase);
                    } else {
                        phasecolor="lightgray";
                    }
                    tempbuilder=tempbuilder+"<br/><br/><div style=\"width:100%;padding:3px;border-width:1px;border-style:solid;border-color:black;background:"+phasecolor+"\"> <span class=\"phase\">"+phasename+" [Round "+vrs_battle.log_standard.get(i).round+"]</span> / <span class=\"datum\">"+vrs_battle.log_standard.get(i).datum+"</span></div>";
                }
                if (target_num==-1) {
                    tempbuilder=tempbuilder+"<br/><br/><span class=\"unit\">UNIT "+Integer.toString(vrs_mechs.get(vrs_battle.log_standard.get(i).unit).ordernr+1)+" / "+vrs_mechs.get(vrs_battle.log_standard.get(i).unit).getMech().get_name()+" "+vrs_mechs.get(vrs_battle.log_standard.get(i).unit).getMech().get_varnt()+"</span>";
                }
                tempbuilder=tempbuilder+"<br/>"+vrs_battle.log_standard.get(i).entry;
            }
            // The last round and phase are updated for every entry, whether or not it passed the
            // unit filter.
            laststd_round=vrs_battle.log_standard.get(i).round;
            laststd_phase=vrs_battle.log_standard.get(i).phase;
        }
        tempbuilder=tempbuilder + "</body></html>";
        return tempbuilder;
    }

    /**
     * ALL_WPN joins only the energy, ballistic and missile lists; the all-missile and melee id
     * lists are kept separate from it.
     */
    public void ReloadWpnCatalogs() {
        if (ENERGY_WPN==null) {
            ENERGY_WPN=db.getWeaponIds(1,"M");
        }
        if (BALLISTIC_WPN==null) {
            BALLISTIC_WPN=db.getWeaponIds(2,"M");
        }
        if (MISSILE_WPN==null) {
            MISSILE_WPN=db.getWeaponIds(3,"M");
        }
        if (MISSILE_WPN_ALL==null) {
            MISSILE_WPN_ALL=db.getWeaponIds(6,"M");
        }
        if (MELEE_WPN==null) {
            MELEE_WPN=db.getWeaponIds(4,"M");
        }
        if (ALL_WPN==null) {
            ALL_WPN=new ArrayList<>();
            ALL_WPN.addAll(ENERGY_WPN);
            ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN);
        }
        if (ALL_AMMO==null) {
            ALL_AMMO=DatabaseHandler.getAllAmmos();
        }
    }

    /**
     * Case-insensitive substring test against NONCRITICALEQUIPMENTS; for example "CASE II"
     * contains "case" and returns false.
     */
    public boolean IsCriticalEquipment(String equipment_name) {
        //if contains STRING in noncriticalequpments, then it is a non critical equipment
        equipment_name=equipment_name.toLowerCase();
        for (String NONCRITICALEQ : NONCRITICALEQUIPMENTS) {
            if (equipment_name.contains(NONCRITICALEQ)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With logtime off, each entry carries the battle clock from CurrentBattleTime, which also
     * folds in running time. With logtime on, an empty time string is passed.
     */
    public void AppendBattlelog(String append_string,int unit,int phase) {
        String timestamp="";
        if (!logtime) {
            timestamp=CurrentBattleTime();
        }

        vrs_battle.AppendBattlelog(append_string,unit,timestamp,phase);
    }

    /**
     * Calls the unit's clone() and then gives the copy new c_acomps and c_criticals lists holding
     * the same elements, plus new weapon and ammo lists of cloned entries. Adding to or removing
     * from those lists, or editing a weapon or bin on one side, leaves the other side unchanged.
     * Returns null when the unit cannot be cloned, and leaves out any weapon or bin that fails to
     * clone.
     */
    public VRS_Mech CloneVRSMech(int position, VRS_Mech mech) {
        VRS_Mech result=null;

        try {
            result=(VRS_Mech)mech.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (result!=null) {
            result.c_acomps=new ArrayList<>();
            result.c_acomps.addAll(mech.c_acomps);
            result.c_criticals=new ArrayList<>();
            result.c_criticals.addAll(mech.c_criticals);

            result.vrs_mechs_weapons= new ArrayList<>();
            for (VRS_Mech_Weapon vrs_mechs_weapon : mech.getVrs_mechs_weapons()) {
                try {
                    result.vrs_mechs_weapons.add((VRS_Mech_Weapon) vrs_mechs_weapon.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            result.vrs_mechs_ammos= new ArrayList<>();
            for (VRS_Mech_Ammo vrs_mechs_ammo : mech.getVrs_mechs_ammos()) {
                try {
                    result.vrs_mechs_ammos.add((VRS_Mech_Ammo) vrs_mechs_ammo.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

        }
        return result;
    }

    /**
     * Grows both outer lists up to target_num and replaces null entries with empty stacks, so
     * get(target_num) stays in range afterwards. For example, size 2 and target 4 add three empty
     * stacks to each list.
     */
    public void CheckUndoarrays(int target_num) {
        while (vrsmech_redo.size()<=target_num) {
            vrsmech_redo.add(new ArrayList<VRS_Mech>());
        }
        while (vrsmech_undo.size()<=target_num) {
            vrsmech_undo.add(new ArrayList<VRS_Mech>());
        }
        if (vrsmech_redo.get(target_num)==null) {
            vrsmech_redo.set(target_num,new ArrayList<VRS_Mech>());
        }
        if (vrsmech_undo.get(target_num)==null) {
            vrsmech_undo.set(target_num,new ArrayList<VRS_Mech>());
        }
    }

    /**
     * Pushes only when the unit's undo stack is empty, so repeated calls within a phase keep the
     * state from before the first change.
     */
    public void AddFirstUndo(int target_num) {
        CheckUndoarrays(target_num);
        if (MFVRS.UNDO_SIZE>0) {
            if (vrsmech_undo.get(target_num).size()==0) {
                AddUndo(target_num);
            }

        }
    }

    /**
     * Any new undo step empties the unit's redo stack. The oldest entry is dropped only when the
     * stack already holds more than UNDO_SIZE, so it can hold UNDO_SIZE+1; with UNDO_SIZE 1 the
     * sizes go 1, 2, then stay at 2. The pushed state is a clone, so later edits to the live unit
     * leave it intact.
     */
    public void AddUndo(int mech){
        CheckUndoarrays(mech);

        if (UNDO_SIZE<=0){return;} // No UNDO operation turned on

        try {
            //Always clean redo if we push anything on undo
            if (vrsmech_redo.get(mech) != null) vrsmech_redo.get(mech).clear();
            // Now add the cloned undo data:
            if (vrsmech_undo.get(mech).size()>UNDO_SIZE) vrsmech_undo.get(mech).remove(0);
            vrsmech_undo.get(mech).add(CloneVRSMech(mech,vrs_mechs.get(mech)));
        } catch (Exception e) {
            MFCommon.NotifyUser("Undo not created",this);
        }
    }

    /**
     * Pushes the current state onto redo, then replaces the live unit with a clone of the newest
     * undo entry and pops it. Cloning keeps the live unit from sharing lists with any stack entry.
     */
    public void Undo(int mech){
        CheckUndoarrays(mech);

        if (UNDO_SIZE<=0){return;}

        if (vrsmech_undo.get(mech).size()>0) {
            AddRedo(mech); // current state is needed to become redo in case we want to bring it to life :-)
            vrs_mechs.set(mech, CloneVRSMech(mech,vrsmech_undo.get(mech).get(vrsmech_undo.get(mech).size()-1)));
            vrsmech_undo.get(mech).remove(vrsmech_undo.get(mech).size()-1);
            // The entry is logged with unit -1, so a per-unit detailed log shows it under every
            // unit.
            AppendBattlelog("UNIT #" + (mech+1) + ": Rolled back to previous state (Undo)",-1,5);
        } else {
            MFCommon.NotifyUser("No more undo steps",this);
        }
    }

    /**
     * Does not call CheckUndoarrays, so the unit's redo stack must already exist; Undo makes sure
     * of that before calling. It uses the same size cap as AddUndo.
     */
    public void AddRedo(int mech){
        if (UNDO_SIZE<=0){return;}

        if (vrsmech_redo.get(mech).size()>UNDO_SIZE) vrsmech_redo.get(mech).remove(0); // to be sure we can only push max this much to redo
        vrsmech_redo.get(mech).add(CloneVRSMech(mech,vrs_mechs.get(mech)));
    }

    /**
     * Mirrors Undo: the current state goes onto undo with the same cap, then the newest redo entry
     * becomes the live unit and is popped. Unlike AddUndo, this leaves the rest of the redo stack
     * in place.
     */
    public void Redo(int mech){
        CheckUndoarrays(mech);

        if (UNDO_SIZE<=0){return;}

        if (vrsmech_redo.get(mech).size()>0) {
            if (vrsmech_undo.get(mech).size()>UNDO_SIZE) vrsmech_undo.get(mech).remove(0); // Move current state into undo synchronized with max undo count
            vrsmech_undo.get(mech).add(CloneVRSMech(mech,vrs_mechs.get(mech)));
            vrs_mechs.set(mech, CloneVRSMech(mech,vrsmech_redo.get(mech).get(vrsmech_redo.get(mech).size()-1))); // Become redo state
            vrsmech_redo.get(mech).remove(vrsmech_redo.get(mech).size()-1); // lower redo by one
            AppendBattlelog("UNIT #"+(mech+1)+": Undo cancelled (Redo)",-1,5);
        } else {
            MFCommon.NotifyUser("No more redo steps",this);
        }
    }

    /**
     * Shows the bundled notice text with its links made clickable. The accept button stores
     * mfvrs_notice and hides the notice view.
     */
    public void OpenNotice(){
        if (!isFinishing()) {
            View noticeview = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView tv = noticeview.findViewById(R.id.notice_text);
            tv.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.vrs_notice)));
            Linkify.addLinks(tv, Linkify.ALL); // To click on links

            AlertDialog.Builder dialogbuilder = mfc.getDialogBuilder();
            dialogbuilder.setView(noticeview);
            dialogbuilder.setTitle("Read This First");
            dialogbuilder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int ii) {
                    mfc.set_Preference("mfvrs_notice", true);
                    findViewById(R.id.notice).setVisibility(View.GONE);
                    dialogInterface.dismiss();
                }
            });
            dialogbuilder.show();
        }
    }

    /**
     * Rebuilds the layout: a header of 2d6 results 2 to 12 and a 1px black rule, then either one
     * Hits row for the size parsed from selected_weaponname, or one row per size in
     * CLUSTER_HITS_WEAPON_SIZE, each preceded by its own rule.
     */
    public void GenerateClusterHitsTable(TableLayout layout, String selected_weaponname){
        layout.removeAllViews();
        TableRow row;
        TextView tvcell;

        // Header row
        row = new TableRow(this);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
        ((TextView) tvcell.findViewById(R.id.tvdata)).setText("Roll");
        tvcell.setBackgroundColor(0x40000000);
        row.addView(tvcell);
        for (int i = 2; i <= 12; i++) {
            tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
            ((TextView) tvcell.findViewById(R.id.tvdata)).setText(Integer.toString(i));
            // Columns alternate between two translucent shades by parity so neighbouring values
            // are easy to tell apart.
            if (i %2 ==0) tvcell.setBackgroundColor(0x20000000); else tvcell.setBackgroundColor(0x30000000);
            row.addView(tvcell);
        }
        layout.addView(row);

        // Separator line
        row = new TableRow(this);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 1; i <= 12; i++) {
            TextView tvline = new TextView(this);
            tvline.setHeight(1);
            tvline.setBackgroundColor(Color.BLACK);
            row.addView(tvline);
        }
        layout.addView(row);

        if (selected_weaponname.length()>0){
            // Hits given row
            row = new TableRow(this);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
            ((TextView) tvcell.findViewById(R.id.tvdata)).setText("Hits");
            tvcell.setBackgroundColor(0x40000000);
            row.addView(tvcell);
            int ii = 0;
            for (Integer hits : VRSCommon.getClusterHitsTable(VRSCommon.GetWeaponSizeFromName(selected_weaponname))) {
                tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell, null);
                ((TextView) tvcell.findViewById(R.id.tvdata)).setText(Integer.toString(hits));
                if (ii %2 ==0) tvcell.setBackgroundColor(0x20000000); else tvcell.setBackgroundColor(0x30000000);
                ii++;
                row.addView(tvcell);
            }
            layout.addView(row);
        } else {
            for (Integer weaponkind : VRSCommon.CLUSTER_HITS_WEAPON_SIZE) {
                // Separator line
                row = new TableRow(this);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int i = 1; i <= 12; i++) {
                    TextView tvline = new TextView(this);
                    tvline.setHeight(1);
                    tvline.setBackgroundColor(Color.BLACK);
                    row.addView(tvline);
                }
                layout.addView(row);

                // Hits kind row
                row = new TableRow(this);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
                ((TextView) tvcell.findViewById(R.id.tvdata)).setText(Integer.toString(weaponkind));
                tvcell.setBackgroundColor(0x40000000);
                row.addView(tvcell);
                int ii = 0;
                for (Integer hits : VRSCommon.getClusterHitsTable(weaponkind)) {
                    tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell, null);
                    ((TextView) tvcell.findViewById(R.id.tvdata)).setText(Integer.toString(hits));
                    if (ii %2 ==0) tvcell.setBackgroundColor(0x20000000); else tvcell.setBackgroundColor(0x30000000);
                    ii++;
                    row.addView(tvcell);
                }
                layout.addView(row);
            }
        }
    }

    /**
     * The header lists the four attack directions in display order, followed by one row per roll
     * value.
     */
    public void GenerateHitlocationTable(TableLayout layout, int what) {
        // 0 - Normal (using given facing)
        // 1 - Normal punch
        // 2 - Normal kick
        // 3 - Quad normal (using given facing)
        // 4 - Quad punch
        // 5 - Quad kick
        layout.removeAllViews();
        TableRow row;
        TextView tvcell;

        // Header row
        row = new TableRow(this);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
        ((TextView) tvcell.findViewById(R.id.tvdata)).setText("D6 Roll");
        tvcell.setBackgroundColor(0x40000000);
        row.addView(tvcell);
        for (int i=0; i<4; i++) {
            tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
            ((TextView) tvcell.findViewById(R.id.tvdata)).setText(VRSCommon.directions[(VRSCommon.attackdirection_display_order[i])]);
            tvcell.setBackgroundColor(0x40000000);
            row.addView(tvcell);
        }
        layout.addView(row);

        // Each direction occupies cellnum consecutive array entries, so the entry is
        // direction*cellnum + row. Modes 0 and 3 use 2d6 with eleven rows, the rest 1d6 with six.
        // For mode 0, if the display order gives direction 2 and the roll is 5, arraypointer is 3
        // and idx is 2*11+3 = 25.
        int start = 1; // 1d6 rolls
        int end = 6;
        int cellnum = 6; // How many lines one direction takes in the array
        if(what==0 || what==3) {start = 2; end = 12; cellnum=11;} // 2d6 rolls
        int arraypointer = 0; // Represent which line in the array is needed

        for (int i = start; i <= end; i++) {
            // Separator line
             row = new TableRow(this);
             row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int ii = 0; ii <= 5; ii++) {
                 TextView tvline = new TextView(this);
                 tvline.setHeight(1);
                 tvline.setBackgroundColor(Color.BLACK);
                 row.addView(tvline);
            }
             layout.addView(row);

            // Hit locations
             row = new TableRow(this);
             row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
             tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
             ((TextView) tvcell.findViewById(R.id.tvdata)).setText(Integer.toString(i));
             if (i %2 ==0) tvcell.setBackgroundColor(0x20000000); else tvcell.setBackgroundColor(0x30000000);
             row.addView(tvcell);
            for (int ii = 0; ii < 4; ii++) {
                int idx = VRSCommon.attackdirection_display_order[ii]*cellnum+arraypointer;
                String loc = "";
                switch (what){
                    case 0: loc = VRSCommon.GetLocationName(VRSCommon.normal_hitlocations[idx],false); break;
                    case 1: loc = VRSCommon.GetLocationName(VRSCommon.punch_hitlocations[idx],false); break;
                    case 2: loc = VRSCommon.GetLocationName(VRSCommon.kick_hitlocations[idx],false); break;
                    case 3: loc = VRSCommon.GetLocationName(VRSCommon.normal_hitlocations_quad[idx],true); break;
                    case 4: loc = VRSCommon.GetLocationName(VRSCommon.punch_hitlocations_quad[idx],true); break;
                    case 5: loc = VRSCommon.GetLocationName(VRSCommon.kick_hitlocations_quad[idx],true); break;
                }
                tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell, null);
                ((TextView) tvcell.findViewById(R.id.tvdata)).setText(loc);
                if (i %2 ==0) tvcell.setBackgroundColor(0x20000000); else tvcell.setBackgroundColor(0x30000000);
                row.addView(tvcell);
            }
            layout.addView(row);
            arraypointer++;
        }
    }

    /**
     * Draws a string matrix. Row 0 and any row whose first cell contains "Hdr:" use header cells
     * with a 3px rule above and below, while other rows alternate shades under a 1px rule. A row
     * whose later cells are all empty shows only its first cell spanning the row, and appendix
     * lines follow the closing rule at full width.
     */
    public void GenerateOtherTable(TableLayout layout, String[][] table, String[] appendix){
        layout.removeAllViews();
        TableRow row;
        TextView tvcell;

        for (int r=0; r<table.length; r++){
            int sepline = 1;
            if (r==0 || (table[r][0].contains("Hdr:"))) sepline = 3;

            // Separator line
            row = new TableRow(this);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < table[r].length; i++) {
                TextView tvline = new TextView(this);
                tvline.setHeight(sepline);
                tvline.setBackgroundColor(Color.BLACK);
                row.addView(tvline);
            }
            layout.addView(row);

            row = new TableRow(this);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int layout_cell_left = R.layout.vrs_generaltable_cell_left;
            int layout_cell = R.layout.vrs_generaltable_cell;
            if (r==0 || (table[r][0].contains("Hdr:"))){
                row.setBackgroundColor(0x40000000);
                layout_cell_left = R.layout.vrs_generaltable_cell_header_left;
                layout_cell = R.layout.vrs_generaltable_cell_header;
            } else {
                if (r%2 ==0) row.setBackgroundColor(0x20000000); else row.setBackgroundColor(0x30000000);
            }
            boolean singlecolumn = false;
            // The loop stops after the first cell of a single-column row, so its empty cells are
            // never added.
            for(int i=0; i<table[r].length && !singlecolumn; i++) {
                TextView columncell = null;
                if (i==0){
                    columncell = (TextView) View.inflate(this, layout_cell_left, null);
                    boolean only_1st_column_exists = true;
                    for(int ii=1; ii<table[r].length; ii++) {
                        if (table[r][ii].length()>0) only_1st_column_exists = false;
                    }
                    if (only_1st_column_exists) singlecolumn = true;
                } else {
                    columncell = (TextView) View.inflate(this, layout_cell, null);
                }
                ((TextView) columncell.findViewById(R.id.tvdata)).setText(MFCommon.fromHtml(FormatData(table[r][i])));
                row.addView(columncell);
                if (singlecolumn){
                    TableRow.LayoutParams cellParam = (TableRow.LayoutParams) columncell.getLayoutParams();
                    cellParam.span = table[r].length;
                    row.setLayoutParams(cellParam);
                }
            }
            layout.addView(row);

            if (sepline==3){
                row = new TableRow(this);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int i = 0; i < table[r].length; i++) {
                    TextView tvline = new TextView(this);
                    tvline.setHeight(sepline);
                    tvline.setBackgroundColor(Color.BLACK);
                    row.addView(tvline);
                }
                layout.addView(row);
            }
        }

        // Ending line (too)

        row = new TableRow(this);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The table needs at least one row, since the closing rule and the appendix span take
        // their width from row 0.
        for (int i = 0; i < table[0].length; i++) {
            TextView tvline = new TextView(this);
            tvline.setHeight(3);
            tvline.setBackgroundColor(Color.BLACK);
            row.addView(tvline);
        }
        layout.addView(row);

        // Appendix eventually
        if (appendix!=null){
            for (int i=0; i<appendix.length; i++){
                row = new TableRow(this);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvcell = (TextView) View.inflate(this, R.layout.vrs_appendixtable_cell_left, null);
                tvcell.setText(MFCommon.fromHtml(FormatAppendix(appendix[i])));
                row.addView(tvcell);
                TableRow.LayoutParams cellParam = (TableRow.LayoutParams) tvcell.getLayoutParams();
                cellParam.span = table[0].length;
                row.setLayoutParams(cellParam);

                layout.addView(row);
            }
        }
    }

    /**
     * Wraps the text before the first space in superscript, so "1 Applies to" becomes
     * "<sup>1</sup> Applies to". Text with no space, or starting with one, is returned unchanged.
     */
    public String FormatAppendix(String appendix_text){
        if (appendix_text.indexOf(" ")>0){
            appendix_text = "<sup>"+appendix_text.substring(0,appendix_text.indexOf(" "))+"</sup>"+(appendix_text.substring(appendix_text.indexOf(" ")));
        }
        return appendix_text;
    }

    public String FormatData(String data){
        // <sup> - "^" parsing: all "^" gonna be <sup>x</sup> except "Hdr:" header mark in text line
        String ret = data.replace("Hdr:","");
        // After "Hdr:" is dropped, each "^" and the digits after it become a superscript: "x^2y"
        // gives "x<sup>2</sup>y" and "10^3" gives "10<sup>3</sup>". Each pass removes one "^", so
        // searching again from the start ends once all are replaced.
        int fpos = ret.indexOf("^");
        while (fpos>-1){
            int endpos = FindNonDigit(ret,fpos+1);
            if (endpos>-1) {
                ret = ret.substring(0,fpos)+'<'+"sup>"+ret.substring(fpos+1,endpos)+'<'+"/sup>"+ret.substring(endpos);
            } else { // end of text was supposed to end with the <sup>
                ret = ret.substring(0,fpos)+'<'+"sup>"+ret.substring(fpos+1)+'<'+"/sup>";
            }
            fpos = ret.indexOf("^");
        }
        return ret;
    }

    /**
     * Returns the index of the first non-digit at or after fromPos, or -1 when the rest is all
     * digits or fromPos is past the end.
     */
    public int FindNonDigit(String source, int fromPos){
        int ret = -1;
        for (int i=fromPos; i<source.length(); i++){
            if (!Character.isDigit(source.charAt(i))) return i;
        }
        return ret;
    }

    /* ---------------------------------------------------------------------------------------------------------
    // Useful tables - Table popup
   ---------------------------------------------------------------------------------------------------------*/
    public void OpenUsefulTables(){
        // Lists USEFUL_TABLES as coloured entries whose tag is their index; picking one hides the
        // list and draws that table. The switch below maps indexes to generators, so its cases
        // must follow the order of USEFUL_TABLES.
        if (!isFinishing()) {
            final View dialoglayout = getLayoutInflater().inflate(R.layout.vrs_usefultables, null);
            final LinearLayout collection = (LinearLayout) dialoglayout.findViewById(R.id.tables_collection);
            // -- Fill up collection for pick up
            int colorcounter = 0;
            for (String usetab:VRSCommon.USEFUL_TABLES){
                LinearLayout entry = (LinearLayout) View.inflate(this, R.layout.vrs_useful_tables_entry, null);
                ((TextView) entry.findViewById(R.id.table_name)).setText(usetab.toUpperCase());
                // Colours cycle through COLORCODES by entry index, and the border uses the same
                // colour darkened. Styling errors are ignored so the entry still appears.
                int table_selector_color = VRSRosterFragment.COLORCODES[colorcounter % VRSRosterFragment.COLORCODES.length];
                try {
                    GradientDrawable tbl_drawable = (GradientDrawable) entry.findViewById(R.id.table_box).getBackground();
                    tbl_drawable.setColor(table_selector_color);
                    tbl_drawable.setStroke(1, MechCommon.darker(table_selector_color, 0.6f));
                } catch (Exception ignored) {}
                entry.setTag(colorcounter);
                entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int table_nr = Integer.parseInt(view.getTag().toString());
                        TableLayout tablelayout = dialoglayout.findViewById(R.id.table);
                        collection.setVisibility(View.GONE);
                        dialoglayout.findViewById(R.id.tables).setVisibility(View.VISIBLE);
                        String current_selected_table = VRSCommon.USEFUL_TABLES[table_nr];
                        ((TextView) dialoglayout.findViewById(R.id.table_label)).setText(current_selected_table.toUpperCase());
                        switch (table_nr){
                            case 0: GenerateClusterHitsTable(tablelayout, ""); break;
                            case 1: GenerateHitlocationTable(tablelayout,0); break;
                            case 2: GenerateHitlocationTable(tablelayout,1); break;
                            case 3: GenerateHitlocationTable(tablelayout,2); break;
                            case 4: GenerateHitlocationTable(tablelayout,3); break;
                            case 5: GenerateHitlocationTable(tablelayout,4); break;
                            case 6: GenerateHitlocationTable(tablelayout,5); break;
                            case 7: GenerateOtherTable(tablelayout, VRSCommon.MOVEMENT_COSTS_TABLE, VRSCommon.MOVEMENT_COSTS_TABLE_APPENDIX); break;
                            case 8: GenerateOtherTable(tablelayout, VRSCommon.PILOTING_SKILL_ROLL_TABLE, VRSCommon.PILOTING_SKILL_ROLL_TABLE_APPENDIX); break;
                            case 9: GenerateOtherTable(tablelayout, VRSCommon.FACING_AFTER_FALL_TABLE, null); break;
                            case 10: GenerateOtherTable(tablelayout, VRSCommon.ATTACK_MODIFIERS_TABLE, VRSCommon.ATTACK_MODIFIERS_TABLE_APPENDIX); break;
                            case 11: GenerateOtherTable(tablelayout, VRSCommon.PHYSICAL_ATTACK_MODIFIERS_TABLE, VRSCommon.PHYSICAL_ATTACK_MODIFIERS_TABLE_APPENDIX); break;
                            case 12: GenerateOtherTable(tablelayout, VRSCommon.TERRAIN_FACTOR_CONVERSION_TABLE, null); break;
                            case 13: GenerateOtherTable(tablelayout, VRSCommon.DETERMINING_CRITICAL_HITS_TABLE, VRSCommon.DETERMINING_CRITICAL_HITS_TABLE_APPENDIX); break;
                            case 14: GenerateOtherTable(tablelayout, VRSCommon.DIFFERENT_LEVELS_TABLE, VRSCommon.DIFFERENT_LEVELS_TABLE_APPENDIX); break;
                            case 15: GenerateOtherTable(tablelayout, VRSCommon.UNIT_HEIGHTS_TABLE, VRSCommon.UNIT_HEIGHTS_TABLE_APPENDIX); break;
                            case 16: GenerateOtherTable(tablelayout, VRSCommon.HEAT_POINT_TABLE, null); break;
                            case 17: GenerateOtherTable(tablelayout, VRSCommon.PHYSICAL_WEAPON_ATTACK_TABLE, VRSCommon.PHYSICAL_WEAPON_ATTACK_TABLE_APPENDIX); break;
                            case 18: GenerateOtherTable(tablelayout, VRSCommon.HEAT_SCALE_TABLE, VRSCommon.HEAT_SCALE_TABLE_APPENDIX); break;
                        }
                    }
                });
                collection.addView(entry);
                colorcounter++;
            }


            AlertDialog.Builder dialogbuilder = mfc.getDialogBuilder();
            dialogbuilder.setView(dialoglayout);
            dialogbuilder.setTitle("Tables");
            dialogbuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialogbuilder.show();

        }
    }

    /*---------------------------------------------------------------------------------------------------------
    // Battle data section
    ----------------------------------------------------------------------------------------------------------*/
    public String CurrentBattleTime(){
        // Returns elapsed battle time as hh:mm:ss, or 00:00:00 before the battle starts. While the
        // clock runs it first adds the time since the last update, so calling it also advances the
        // stored total. For example, 3,723,000 ms gives s 3723, h 1, m 62-60 = 2 and s 3, so
        // "01:02:03".
        long s = 0;
        long m = 0;
        long h = 0;
        if (vrs_battle.getBattlemode()>0) {
            if (battletimer) {
                long now = System.currentTimeMillis();
                long diff = now - vrs_battle.getTimerlastupdated();
                vrs_battle.setTimepassed(vrs_battle.getTimepassed()+diff);
                vrs_battle.setTimerlastupdated(now);
            }
            // Calculate
            s = vrs_battle.getTimepassed()/1000;
            h = s / 3600;
            m = (s / 60)-(h*60);
            s %= 60;
        }
        return String.format("%02d:%02d:%02d", h,m,s);
    }

    /** Battle process related functions */
    public void StartTimer(){
        // Marks the clock as running from now and switches the roster button to pause. It then
        // registers a receiver for the system's once-a-minute time tick, which adds the time
        // passed and shows it as hh:mm; 5,430,000 ms is 90 minutes, shown as "01:30".
        battletimer = true;
        long ts_now = System.currentTimeMillis();
        vrs_battle.setTimerlastupdated(ts_now);
        AppendBattlelog("Battle timer started",-1,0);
        ImageView iv = (ImageView) vrsroster.myrootview.findViewById(R.id.vrs_roundtime_button);
        iv.setImageResource(R.drawable.btn_pause);

        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.compareTo(Intent.ACTION_TIME_TICK)==0) {
                    long ts_now = System.currentTimeMillis();
                    //Safeguard: reset the stored timestamp when it is below the threshold
                    if (vrs_battle.getTimerlastupdated()<10000000L)
                        vrs_battle.setTimerlastupdated(ts_now);
                    //Calculate the time passed
                    long ts_passed = ts_now - vrs_battle.getTimerlastupdated();
                    vrs_battle.setTimepassed(vrs_battle.getTimepassed() + ts_passed);
                    vrs_battle.setTimerlastupdated(ts_now);
                    //Convert to hh:mm format
                    long millis = vrs_battle.getTimepassed()/1000;
                    long minutes = (millis / 60 ) ;
                    long hours = minutes / 60;
                    minutes = minutes - hours*60;
                    millis = millis % 60;
                    //Update timer on UI
                    String DateToStr = String.format("%02d:%02d",hours,minutes);
                    vrsroster.battletime.setText(DateToStr);
                }
            }
        };
        registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        MFCommon.NotifyUser("Timer Start",this);
    }

    public void StopTimer(){
        //Only a running timer can be stopped
        if (battletimer) {
            battletimer = false;
            long ts_now = System.currentTimeMillis();
            // The time since the last update is added to the total before the button, receiver and
            // log are updated.
            vrs_battle.setTimepassed(vrs_battle.getTimepassed()+(ts_now-vrs_battle.getTimerlastupdated()));
            vrs_battle.setTimerlastupdated(ts_now);

            ImageView iv = (ImageView) vrsroster.myrootview.findViewById(R.id.vrs_roundtime_button);
            iv.setImageResource(R.drawable.btn_play);

            if (_broadcastReceiver!=null) {
                unregisterReceiver(_broadcastReceiver);
                _broadcastReceiver = null;
            }

            AppendBattlelog("Battle timer suspended",-1,0);
            MFCommon.NotifyUser("Timer Stop",this);
        } else if (oldbattletimer && _broadcastReceiver!=null) {
            unregisterReceiver(_broadcastReceiver);
            _broadcastReceiver = null;
            oldbattletimer = false;
        }
    }

    /**
     * For each unit in roster order, this can append a standard log entry for the given phase,
     * built from the unit's state, this round's detailed log entries and its remarks. It can also
     * replace the unit's snapshot. With saveunit, stored_phase becomes the battle's current mode,
     * which NextPhase's calls read before they change it.
     */
    public void CreateStandardLog(int phase, int round, boolean logwrite, boolean saveunit){
        String time = (!logtime)?CurrentBattleTime():"";
        String rem_log = "";
        for (OrderList ol:GetUnitOrder()) {
            VRS_Mech vrs_mech = vrs_mechs.get(ol.id);
            // ordernr here is the list index taken from OrderList.id, the same index used for log
            // entries and snapshots.
            int ordernr = ol.id;
            int mech_status = vrs_mech.getMechStatus();
            if (logwrite) {
                String report = "";
                switch (phase) {
                    case 0:
                        //Events of this phase
                        String wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 0)
                                wpns += "<br/>" + le.entry;
                        }
                        if (wpns.length()>0) {
                            report += "Event during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + ":";
                            report += wpns;
                        }
                        break;

                    // Movement details are reported only for units with status 0 or 1, which the
                    // end-of-battle report labels shutdown and active: initiative when set, move
                    // mode, position and facing, hexes moved, and MASC or supercharger state.
                    case 1:
                        //Movement phase
                        if (mech_status<=1) {
                            String facing = "";
                            //Movement
                            report += (vrs_mech.initiative>0)?"Initiative: "+vrs_mech.getInitiativeStr()+"<br/>":"";
                            report += VRSCommon.MOVEMODE[vrs_mech.movement_type];
                            report += (vrs_mech.movement_type>0)?" to ":" in ";

                            String map = "Not Set";
                            int x=0, y=0;
                            try {
                                // The position is six digits, two each for map index, x and y:
                                // "010305" gives map 1, x 3, y 5, shown as "<map name>/0305". An
                                // unreadable map part gives "Not Set/0000".
                                int m = Integer.parseInt(vrs_mech.getPosition_on_map().substring(0, 2));
                                String temp = vrs_mech.getPosition_on_map().substring(2, 4);
                                String temp2 = vrs_mech.getPosition_on_map().substring(4, 6);
                                map = vrs_battle.getVrs_battle_maps().get(m).mapsheet_name;
                                try {
                                    x = Integer.parseInt(temp);
                                    try {
                                        y = Integer.parseInt(temp2);
                                    } catch (Exception e) { }
                                } catch (Exception e) { }
                            } catch (Exception e) { map = "Not Set";}
                            facing = map + "/" + String.format("%02d",x) + String.format("%02d",y);
                            report += facing+ " facing:" + VRSCommon.FACING[vrs_mech.facing_to];
                            report += (vrs_mech.movement_type>0)?", moved "+vrs_mech.walked_hexes+" hexes":"";
                            report += ".";
                            report += (vrs_mech.masc_active)?" MASC is ON ("+vrs_mech.masc_on+". round).":"";
                            report += (vrs_mech.supercharger_active)?" Supercharger is ON ("+vrs_mech.supercharger_on+". round).":"";
                        }

                        //Now log weapons fired
                        int i = 0;
                        wpns = "";
                        // Weapon numbers are 1-based positions in the unit's weapon list, and the
                        // mount location comes from the mech weapon at mechs_weapons_i.
                        for (VRS_Mech_Weapon vrsw : vrs_mech.vrs_mechs_weapons) {
                            if (vrsw.weapon_fired > 0) {
                                wpns += "<br/>Fired weapon #" + (i + 1) + " (" + vrsw.getWpn().get_wpn_hmpname() + "," + vrs_mech.mech.mech_weapons.get(vrsw.mechs_weapons_i)._weaponloc + ")" + ((vrsw.weapon_hit) ? " Target hit" : "");
                            }
                            i++;
                        }
                        report += (wpns.length() > 0) ? "<br/><i>Fired Weapons</i>" + wpns : "";
                        //If there are events
                        wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 1) {
                                if (Arrays.asList(VRSCommon.MOVEMENT_PHASE_EVENTS).contains(le.eventtype))
                                    wpns += "<br/>" + le.entry;
                            }
                        }
                        if (wpns.length() > 0) {
                            report += "<br/><i>Events during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + "</i>:";
                            report += wpns;
                        }
                        report += getStatusLog(vrs_mech, ordernr, true, true, true, true, false);
                        break;

                    case 2:
                        //Info on fire declaration
                        wpns = "";
                        i = 0;
                        for (VRS_Mech_Weapon vrsw : vrs_mech.vrs_mechs_weapons) {
                            if (vrsw.weapon_fired>0)
                                wpns+="<br/>Decleared Weapon #"+(i+1)+" ("+vrsw.getWpn().get_wpn_hmpname()+","+vrs_mech.mech.mech_weapons.get(vrsw.mechs_weapons_i)._weaponloc+") to fire";
                            i++;
                        }
                        report += (wpns.length()>0)?"<br/><i>Weapon Fire Declarations</i>"+wpns:"";
                        //If there are events
                        wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            // The targeting, heat and end reports take only events of type 3 or
                            // higher.
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 2 && le.eventtype>=3) {
                                if (Arrays.asList(VRSCommon.TARGETING_PHASE_EVENTS).contains(le.eventtype))
                                    wpns += "<br/>" + le.entry;
                            }
                        }
                        if (wpns.length()>0) {
                            report += "Event during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + ":";
                            report += wpns;
                        }
                        break;

                    case 3:
                        //If there are events
                        wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 3) {
                                if (Arrays.asList(VRSCommon.WEAPON_PHASE_EVENTS).contains(le.eventtype))
                                    wpns += "<br/>" + le.entry;
                            }
                        }
                        //Info on fired weapons
                        String wpn = "";
                        i = 0;
                        for (VRS_Mech_Weapon vrsw : vrs_mech.vrs_mechs_weapons) {
                            if (vrsw.weapon_fired>0)
                                wpn+="<br/>Fired weapon #"+(i+1)+" ("+vrsw.getWpn().get_wpn_hmpname()+","+vrs_mech.mech.mech_weapons.get(vrsw.mechs_weapons_i)._weaponloc+")"+((vrsw.weapon_hit)?" Target hit":"");
                            i++;
                        }
                        wpn = (wpn.length()>0)?"<br/><i>Fired Weapons</i>"+wpn:"";
                        //Put together
                        wpn += (wpns.length()>0)?"<br/><i>Events during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + "</i>:" + wpns:"";
                        wpn += getStatusLog(vrs_mech, ordernr, true, true, false, true, false);
                        report+=wpn;

                        break;

                    case 4:
                        wpns = "";
                        //Physical weapons used this round
                        i = 0;
                        for (VRS_Mech_Weapon vrsw : vrs_mech.vrs_mechs_weapons) {
                            if (vrsw.weapon_fired>0 && vrsw.isPhysical()) {
                                wpns += "<br/>Attack with Physical Weapon #" + (i + 1) + " (" + vrsw.getWpn().get_wpn_hmpname() + "," + vrs_mech.mech.mech_weapons.get(vrsw.mechs_weapons_i)._weaponloc + ")" + ((vrsw.weapon_hit) ? " Target hit" : "");
                                if (vrsw.isWeapon_hit())
                                    wpns += " - TARGET HIT";
                            }
                            i++;
                        }
                        if (wpns.length()>0)
                            wpns = "<br/><i>Used Physical Weapons</i>"+wpns;
                        //Physical attack types used
                        wpn = "";
                        // Each of the two physical attack slots is printed when its value is a
                        // valid index into PHYSICAL_ATTACK_TYPES; any other value prints nothing.
                        for (i = 0; i<VRSCommon.PHYSICAL_ATTACK_TYPES.length; i++){
                            if (vrs_mech.physmode[0]==i)
                                wpn+="<br/>Attacked with "+VRSCommon.PHYSICAL_ATTACK_TYPES[vrs_mech.physmode[0]];
                            if (vrs_mech.physmode[1]==i)
                                wpn+="<br/>Attacked with "+VRSCommon.PHYSICAL_ATTACK_TYPES[vrs_mech.physmode[1]];
                        }
                        wpn = (wpn.length()>0)?"<br/><i>Physical Attacks:</i>"+wpn:"";
                        //Put it together
                        wpn = wpns + wpn;
                        wpns = "";
                        //If there are events
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 4){
                                if (Arrays.asList(VRSCommon.PHYSICAL_PHASE_EVENTS).contains(le.eventtype))
                                    wpns += "<br/>"+le.entry;
                            }
                        }
                        wpn += (wpns.length()>0)? "<br/><i>Events during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + "</i>:"+wpns:"";
                        wpn += getStatusLog(vrs_mech, ordernr, true, true, true, false, false);
                        report+=wpn;
                        break;

                    case 5:
                        //Add heat sink info
                        String hstext = vrs_mech.mech.get_heatsink_type();
                        // The heat sink type is cut before any "[" and shown doubled in brackets
                        // when it mentions Double or Laser; 10 sinks of "Double [X]" show "10[20]
                        // Double".
                        if (hstext.indexOf("[")>-1)
                            hstext = hstext.substring(0,hstext.indexOf("[")).trim();
                        hstext = "<br/>Heat Sinks: "+vrs_mech.getC_heatsinks()+((hstext.contains("Double") || hstext.contains("Laser"))?"["+vrs_mech.getC_heatsinks()*2+"]":"")+" "+hstext;
                        hstext += vrs_mech.CalculateGeneratedHeat();
                        wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 5 && le.eventtype>=3){
                                if (Arrays.asList(VRSCommon.HEAT_PHASE_EVENTS).contains(le.eventtype))
                                    wpns += "<br/>"+le.entry;
                            }
                        }
                        hstext += "( heat level: "+Integer.toString(vrs_mech.getSuggestedHeatLevel(vrs_battle.getBattlemode(),extendedheatscale))+" )";
                        hstext += "<br/>Heat level set to "+Integer.toString(vrs_mech.getHeatlevel());
                        hstext += (wpns.length()>0)? "<br/><i>Events during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + "</i>:" + wpns:"";
                        hstext += getStatusLog(vrs_mech, ordernr, true, true, true, true, false);
                        report+=hstext;
                        break;

                    case 6:
                        wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 6 && le.eventtype>=3){
                                wpns += "<br/>"+le.entry;
                            }
                        }
                        wpns = (wpns.length()>0)?"<br/><i>Events during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + "</i>:" + wpns:"";
                        wpns +=getStatusLog(vrs_mech, ordernr, true, true, true, true, true);
                        report+=wpns;
                        break;

                    // End-of-battle report: the status code as text, followed by the full status,
                    // armor, equipment and ammo listing.
                    case 100:
                        //Unit status report
                        String stats = "<br/>Status: ";
                        String mstatus = "";
                        switch (mech_status) {
                            case 1:
                                mstatus = "Active";
                                break;
                            case 2:
                                mstatus = "Destroyed by engine hits";
                                break;
                            case 3:
                                mstatus = "Pilot killed by hits";
                                break;
                            case 4:
                                mstatus = "Head blow off, pilot killed";
                                break;
                            case 5:
                                mstatus = "Totally destroyed (CT internal 0)";
                                break;
                            case 0:
                                mstatus = "Shutdown, working condition";
                                break;
                        }
                        stats += mstatus + getStatusLog(vrs_mech, ordernr, true, true, true, true, true);
                        report+=stats;
                        break;

                    default: break;
                }
                //Also include remarks added during this phase, each with its own header
                for (LogEntry le : vrs_mech.remarklist) {
                    // Filtering uses the round argument, not the battle's current round.
                    rem_log = (le.round==round && le.phase==phase)?"<br/>" + le.entry:"";
                    report += (rem_log.length()>0)?"<br/><u>Remarks during this phase</u>"+rem_log:"";
                }
                // The entry is stored under the unit's list index, with the time string computed
                // once before the loop.
                vrs_battle.AppendStandardBattlelog(report,ordernr,time,phase,round);
            }
            //Before exiting, save current status array of units
            if (saveunit) {
                // The snapshot is a clone, so later edits to the live unit leave it as the
                // baseline that getStatusLog compares with.
                VRS_Mech vrs_mech_clone = CloneVRSMech(ordernr,vrs_mech);
                vrs_mechs_stored.set(ordernr,vrs_mech_clone);
            }
        }
        if (saveunit) {
            stored_phase = vrs_battle.getBattlemode();
        }
    }

    /**
     * Reads the number between "#" and the next "/" and makes it 0-based, so "Weapon #3/..." gives
     * 2. Returns -1 when there is no "#" or the text is not a number.
     */
    public int GetVRSWeaponNrFromLog(LogEntry le){
        int vrsweaponnr = -1;
        int startpos = le.entry.indexOf("#");
        if (startpos>-1) {
            int endpos = le.entry.indexOf("/", startpos);
            //Number between '#' and '/'
            String weaponstr = le.entry.substring(startpos + 1, endpos);
            try {
                vrsweaponnr = Integer.parseInt(weaponstr.trim())-1;
            } catch (Exception e) {}
        }
        return vrsweaponnr;
    }

    /**
     * Pairs a unit's list index (id) with its order number; GetUnitOrder sorts these by ordernr.
     */
    public static class OrderList {
        final int id;
        final int ordernr;

        public OrderList(int vrs_mech_id, int unit_order) {
            this.id = vrs_mech_id;
            this.ordernr = unit_order;
        }
    }

    /**
     * Builds HTML that compares a unit with its snapshot at the same index, listing only changed
     * items unless full is set. The sections are status flags, armor and internals for eight
     * locations, switchable equipment and ammo bins; the last two are left out for units with
     * status 2 or more. The snapshot must have the same equipment and bin lists, because both are
     * compared by position.
     */
    public String getStatusLog(VRS_Mech mech, int index, boolean status, boolean armor, boolean equipments, boolean ammo, boolean full)
    {
        String temp="";
        int e_status=mech.getMechStatus();

        String temp2;
        String printer="";
        if (status)
        {

            printer="";
            if (full || vrs_mechs_stored.get(index).prone!=mech.prone)  printer+=", "+(mech.prone?"Mech Prone":"Mech Standing");
            if (full || vrs_mechs_stored.get(index).shutdown!=mech.shutdown) printer+=", "+(mech.shutdown?"Engine shutdown":"Engine Operational");
            if (full || vrs_mechs_stored.get(index).conscious!=mech.conscious) printer+=", "+(mech.conscious?"Pilot Conscious":"Pilot Unconscious");
            if (full || vrs_mechs_stored.get(index).pilot_hits!=mech.pilot_hits) printer+=", "+mech.pilot_hits+" Pilot Hits";
            if (full || vrs_mechs_stored.get(index).enginehits!=mech.enginehits) printer+=", "+mech.enginehits+" Engine Hits";
            if (full || vrs_mechs_stored.get(index).gyrohits!=mech.gyrohits) printer+=", "+mech.gyrohits+" Gyro Hits";

            // substring(2) drops the leading ", " of the first item.
            if (printer.length()>0) {
                temp2=""+printer.substring(2);
                temp=temp+"<br/><b><i>Status indicator changes:</i></b> "+temp2;
            }
        }

        boolean[] changeloc =new boolean[8];

        if (armor) {
            boolean changed=false;
            // Without full, a location is listed only when its front armor changed; a change in
            // rear armor or internals alone does not mark it.
            if (!full)
                for (int i3 = 0; i3< 8; i3++)
                {
                    if (vrs_mechs_stored.get(index).getArmorToLocation(i3, false) != mech.getArmorToLocation(i3, false))
                    {
                        changed=true;
                        changeloc[i3]=true;
                    } else changeloc[i3]=false;
                }

            if (changed || full)
            {
                temp += "<br/><u><b>Armor (Back)/Internal</b></u>";
                for (int p = 0; p < 8; p++) {
                    if (changeloc[p] || full) {
                        double g = mech.getArmorToLocation(p, false);
                        double h = mech.getMechMaxArmorToLocation(p, false);
                        double g2 = 0;
                        double h2 = 0;
                        temp += "<br/>" + VRSCommon.locations[p] + ":";
                        if (mech.getInternalToLocation(p) > 0) {
                            temp += dF.format(g);
                            // locations 1..3 also carry rear armor
                            if (p >= 1 && p <= 3) {
                                g2 = mech.getArmorToLocation(p, true);
                                h2 = mech.getMechMaxArmorToLocation(p, true);
                                temp += " (" + dF.format(g2) + ")";
                            }

                            // j is the remaining armor, front plus rear, as a share of the
                            // maximum: 10 of 20 front and 5 of 10 rear give 15/30 = 50%. Locations
                            // with internal 0 print DESTROYED instead.
                            double j = (g + g2) / (h + h2) * 100;
                            temp += " / " + dF.format(mech.getInternalToLocation(p));

                            double k = mech.getInternalToLocation(p) / mech.getMechMaxInternalToLocation(p) * 100;
                            temp += " [" + dF.format(j) + "% / " + dF.format(k) + "%]";
                        } else temp += " DESTROYED";
                    }
                }
            }
        }

        if (equipments && e_status<2 && mech.flexequipments!=null && mech.flexequipments.size()>0) {
            temp2 = temp;
            temp = "";
            VRSCommon.FlexEquipment fe;

            for (int n = 0; n < mech.c_flexeq.size(); n++) {
                fe = mech.flexequipments.get(mech.c_flexeq.get(n).distroeqs_index);
                // Banned and omitted equipment ids are never listed here.
                if (!Arrays.asList(VRSCommon.BANNED_EQ_IDS).contains(fe.mechtech_wpn_id) && !Arrays.asList(VRSCommon.OMITTED_EQ_IDS).contains(fe.mechtech_wpn_id)){
                    if (full ||
                            (vrs_mechs_stored.get(index).c_flexeq.get(n).destroyed != mech.c_flexeq.get(n).destroyed ||
                                    vrs_mechs_stored.get(index).c_flexeq.get(n).status != mech.c_flexeq.get(n).status)) {
                        temp += "<br/>" + fe.label + ":";
                        if (mech.c_flexeq.get(n).destroyed)
                            temp += "Destroyed";
                        else
                            temp += (mech.c_flexeq.get(n).status == 1 ? "ON" : "OFF");
                    }
                }
            }
            if (temp.length()>0) {
                temp = temp2 + "<br/><u><b>Equipment " + (full?"":"status changes") + "</b></u>" + temp;
            } else temp=temp2;
        }

        if (ammo && e_status < 2)
        if (mech.vrs_mechs_ammos.size() > 0) {
            int i = 0;
            temp2=temp;
            temp = "";
            for (VRS_Mech_Ammo mammo : mech.vrs_mechs_ammos) {
                if (full || (mammo.getCapacity() != vrs_mechs_stored.get(index).vrs_mechs_ammos.get(i).getCapacity()) ||
                        (mammo.isDumping() != vrs_mechs_stored.get(index).vrs_mechs_ammos.get(i).isDumping()) ||
                        !mammo.getAmmo_spec().equals(vrs_mechs_stored.get(index).vrs_mechs_ammos.get(i).getAmmo_spec())) {
                    temp += "<br/>#" + (i + 1) + ":" + mammo.getAmmo_type().toUpperCase();
                    if (mammo.getAmmo_spec().length()>1) temp+=" ("+mammo.getAmmo_spec()+") ";
                    temp += " (" + mammo.getCapacity() + " rounds) " + (mammo.isDumping() ? "(Dumping)" : "");
                }
                i++;
            }
            // temp is empty when no bin changed, so the header is added only when at least one
            // line was written.
            if (temp.length()>1) temp=temp2+"<br/><u><b>Ammo Bin"+(full?"(s)":" changes")+"</b></u>"+temp; else temp=temp2;
        }
        return temp;
    }

    /**
     * Rereads the display, log and rule preferences and pushes the three per-unit switches into
     * every live unit. VRSProOption is set when pref_ttl is 210 or more or the purchase flag is
     * set.
     */
    public void RefreshParams()
    {
        usedoublecolumn =MFCommon.get_Preference("pref_vrsusewidelayout",this);
        logging =MFCommon.get_Preference("pref_logging",this);
        logtime =MFCommon.get_Preference("pref_logtime",this);
        disabledamagetransfer=MFCommon.get_Preference("pref_damagetransfer",this);
        extendedmovement=MFCommon.get_Preference("pref_extendedmovement",this);
        hipdamagerules=MFCommon.get_Preference("pref_hipdamagerules",this);
        punchfire=MFCommon.get_Preference("pref_punchfire",this);
        weaponfire=MFCommon.get_Preference("pref_weaponfire",this);
        weaponphysical=MFCommon.get_Preference("pref_weaponphysical",this);
        autostarttimer=MFCommon.get_Preference("pref_autostarttimer",this);
        startupshutdown=MFCommon.get_Preference("pref_startupshutdown",this);
        alleqswitchable=MFCommon.get_Preference("pref_alleqswitchable",this);
        enablenotchangedwarning=MFCommon.get_Preference("pref_enablenotchangedwarning",this);
        opendisableswarning=MFCommon.get_Preference("pref_opendisableswarning",this);
        extendedheatscale=MFCommon.get_Preference("pref_extendedheatscale",this);
        extendedinitiative=MFCommon.get_Preference("pref_extendedinitiative",this);
        showphasehints=MFCommon.get_Preference("pref_showphasehints",this);
        dontshowinvalid=MFCommon.get_Preference("pref_dontshowinvalid",this);

        memdebug=MFCommon.get_Preference("pref_vrs_memdebug",this);

        try{phasehintscount=Integer.parseInt(MFCommon.get_PreferenceString("pref_showphasehints_count",this));} catch (Exception e) {phasehintscount=0;}

        if (vrs_mechs!=null) for (int i=0; i<vrs_mechs.size(); i++) {
            vrs_mechs.get(i).setDisabledamagetransfer(disabledamagetransfer);
            vrs_mechs.get(i).setAutostartengine(startupshutdown);
            vrs_mechs.get(i).setAlleqswitchable(alleqswitchable);
        }

        boolean pro=false;
        try { if (Integer.parseInt(mfc.get_PreferenceString("pref_ttl"))>=210) pro=true; } catch (Exception ignored) {}
        if (pro || MFCommon.get_Preference("mfportable_vrs",this))
            VRSProOption=true; else VRSProOption=false;
    }

    /**
     * Leaving heat (mode 5) with setheat first sets each unit's heat to its suggested level. Each
     * NextPhase saves to the database, and from mode 1 this makes six calls.
     */
    public void SkipToNextRound(boolean setheat)
    {
        // each case falls through, advancing phase by phase up to the next round
        switch (vrs_battle.getBattlemode()) {
            case 1:	NextPhase();
            case 2:	NextPhase();
            case 3:	NextPhase();
            case 4:	NextPhase();
            case 5:		if (setheat) for (int i = 0; i < vrs_mechs.size(); i++)
            {
                int heat = vrs_mechs.get(i).getSuggestedHeatLevel(vrs_battle.getBattlemode(), extendedheatscale);
                vrs_mechs.get(i).setHeatlevel(heat);
            }
            NextPhase();
            case 6:		NextPhase();
                break;
        }
    }

    /**
     * Returns the index in maplist of the name with the smallest edit distance to mapname, the
     * first one on ties. Returns -1 for an empty list or when every distance is 1000 or more.
     */
    public int LocateVRS_Map(String mapname)
    {
        int mapnr=0;
        int mapdistval=1000;
        int mapdist=-1;

        for (VRS_Map map:maplist)
        {
            int res=MFCommon.Levenshtein_distance(mapname, map.getMapname());
            if (res<mapdistval) {
                mapdistval=res;
                mapdist=mapnr;
            }
            mapnr++;
        }
        return mapdist;
    }

    /**
     * Needs a network. Opens the content screen with id 484 as both constraint and request id.
     */
    public void OpenManual()
    {
        if (!mfc.isOnline()) {
            MFCommon.NotifyUser("Available only in Online Mode", this);
        } else {
            Intent intent = new Intent(this, MFContent.class);
            intent.putExtra("hu.cylevik.mfportable.constraint", Integer.toString(484));
            intent.putExtra("hu.cylevik.mfportable.requestid", "484");
            startActivity(intent);
        }
    }

    /**
     * Rolls the battle back to the snapshot phase: live units become clones of their snapshots,
     * undo and redo are emptied, and log entries of the current round after that phase are
     * dropped. The detailed log keeps entries of the snapshot phase itself but the standard log
     * drops them, since its entry for that phase was written when the snapshot was taken. With
     * stored_phase 2 in round 3, detailed entries of phase 3 and later go, and standard entries of
     * phase 2 and later go.
     */
    public void UndoPhase()
    {
        for (int p=0; p<vrs_mechs.size(); p++) {
            vrs_mechs.set(p, CloneVRSMech(p, vrs_mechs_stored.get(p)));
            vrsmech_undo.get(p).clear();
            vrsmech_redo.get(p).clear();
        }

        List<LogEntry> le = new ArrayList<>();
        boolean copy;
        for (LogEntry l:vrs_battle.log)
        {
            copy=true;
            if (l.round>=vrs_battle.rounds && l.phase>stored_phase) copy=false;

            if (copy) le.add(l);
        }
        vrs_battle.log=le;

        le = new ArrayList<>();
        for (LogEntry l:vrs_battle.log_standard)
        {
            copy=true;
            if (l.round>=vrs_battle.rounds && l.phase>=stored_phase) copy=false;
            if (copy) le.add(l);
        }
        vrs_battle.log_standard =le;

        vrs_battle.battlemode=stored_phase;

        AppendBattlelog("Battle progress rolled back to "+VRSCommon.GetPhase(stored_phase)+".",-1, 0);
    }

    /**
     * Returns list indexes sorted by ordernr. Collections.sort is stable, so equal order numbers
     * keep their list order.
     */
    public List<OrderList> GetUnitOrder()
    {
        int i=0;
        List<OrderList> olist=new ArrayList<>();
        for (VRS_Mech mech:vrs_mechs) {
            olist.add(new OrderList(i,mech.ordernr));
            i++;
        }

        Collections.sort(olist, new Comparator() {
            @Override
            public int compare(Object t1, Object t2) {
                return Integer.valueOf(((OrderList)t1).ordernr).compareTo(((OrderList)t2).ordernr);
            }
        });
        return olist;
    }

    /**
     * Swaps ordernr with the unit just before it in sorted order; the first unit is left where it
     * is.
     */
    public void ChangeUp(int mechid)
    {
        List<OrderList> olist=GetUnitOrder();

        int orderid=-1;

        for (int i=0; i<olist.size(); i++) if (olist.get(i).id==mechid) { orderid=i; break; }

        if (orderid>0)
        {
            int z=vrs_mechs.get(mechid).ordernr;
            vrs_mechs.get(mechid).ordernr=vrs_mechs.get(olist.get(orderid-1).id).ordernr;
            vrs_mechs.get(olist.get(orderid-1).id).ordernr=z;
            AppendBattlelog("Unit position change",-1, 1);
        }
    }

    /**
     * Swaps ordernr with the unit just after it in sorted order; the last unit is left where it
     * is.
     */
    public void ChangeDown(int mechid)
    {
        List<OrderList> olist=GetUnitOrder();

        int orderid=-1;

        for (int i=0; i<olist.size(); i++) if (olist.get(i).id==mechid) { orderid=i; break; }

        if (orderid<olist.size()-1)
        {
            int z=vrs_mechs.get(mechid).ordernr;
            vrs_mechs.get(mechid).ordernr=vrs_mechs.get(olist.get(orderid+1).id).ordernr;
            vrs_mechs.get(olist.get(orderid+1).id).ordernr=z;
            AppendBattlelog("Unit position change",-1, 1);
        }
    }

    /**
     * Renumbers the order numbers to 0..n-1 while keeping their sort, so 3, 7, 5 become 0, 2, 1.
     */
    public void BurnOrderNR()
    {
        int i=0;
        for (OrderList ol:GetUnitOrder())
        {
            vrs_mechs.get(ol.id).ordernr=i;
            i++;
        }
    }

    /**
     * A pref_ttl above 200 or the purchase flag only shows a notice. Otherwise the dialog offers a
     * purchase when billing exists, or shows a Close button with a note that purchasing is
     * unavailable.
     */
    public void ShowUpgrade() {
        if (isFinishing()) return;
        boolean elite;
        try { elite=Integer.parseInt(mfc.get_PreferenceString("pref_ttl"))>200; } catch (Exception e) { elite=false; }
        if(!elite){
            if (!mfc.get_Preference("mfportable_vrs")) {
                LayoutInflater li = LayoutInflater.from(this);
                View view=li.inflate(R.layout.vrs_upgrade,null);
                TextView upgrade=view.findViewById(R.id.upgrade_text);
                upgrade.setText(MFCommon.fromHtml((billing==null ?
                        "For regular users the VRS is limited to handle only one battle and <b>4</b> mechs per unit. Battle data is stored locally on your device. \n\n" +
                                "If you purchase the <b>VRS Pro</b> option you will get the ability to run concurrent battles with unlimited number of mechs in a unit." +
                                " Local data will be syncronized to our server.<br/>" +
                                "Google Play In-App Purchase Service is unavailable. Please go online and/or check you Google Play Account." :
                        "For regular users the VRS is limited to handle only one battle and <b>4</b> mechs per unit. Battle data is stored locally on your device. \n\nIf you purchase the <b>VRS Pro</b> option you will get the ability to run concurrent battles with unlimited number of mechs in a unit. Local data will be syncronized to our server.")
                ));


                android.app.AlertDialog.Builder dialog=mfc.getDialogBuilder();
                dialog.setView(view);
                dialog.setTitle("Upgrade to VRS PRO");
                if (billing != null) {
                    dialog.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.setPositiveButton("Purchase VRS PRO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            billing.BuyVRS();
                            dialogInterface.dismiss();
                        }
                    });
                } else
                dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                try {
                    dialog.show();
                } catch (Exception ignored) {

                }
            } else MFCommon.NotifyUser("You already have this option. Please restart the VRS.", this);
        } else MFCommon.NotifyUser("Elite users already have this option.", this);
    }

    /**
     * Starts the background prefetch of pictures and text for all units of the battle.
     */
    public void Download_Offline() {
        (new DownloadEverythingTask()).execute();
    }

    /**
     * Turns HTML into plain text: <br/> becomes a newline and each complete tag a space, then an
     * unclosed tag running to a newline becomes a space. The first leftover run ending in ">" is
     * also replaced, and &nbsp; and &amp; become spaces.
     */
    public void OpenTextDialog(String title, String text)
    {
        if (isFinishing()) return;
        LayoutInflater li = LayoutInflater.from(this);
        View view=li.inflate(R.layout.textoutput,null);
        TextView textdisp=(TextView)view.findViewById(R.id.textoutput_text);
        String temp=text;
        temp=temp.replace("<br/>","\n");
        temp=temp.replaceAll("<(.*?)\\>", " ");
        temp=temp.replaceAll("<(.*?)\\\n", " ");
        temp=temp.replaceFirst("(.*?)\\>", " ");
        temp=temp.replaceAll("&nbsp;", " ");
        temp=temp.replaceAll("&amp;", " ");
        textdisp.setText(temp);

        android.app.AlertDialog.Builder dialog=mfc.getDialogBuilder();
        dialog.setView(view);
        dialog.setTitle(title);
        view.findViewById(R.id.copyclipboard).setVisibility(View.GONE);
        dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

	// -----  Battle status procedures -----

	/*
	 * Generates Battle Results
	 */
	public void ShowBattleResults() {

		// Formats with one decimal using the default half-even rounding, unlike dF.
		DecimalFormat df = new DecimalFormat("##.#");

		// The mode 2 archive saved at battle start; its count must match the live units, because
		// both lists are read by the same index.
		List<VRS_Mech> vrsrosterarchive = db.getVRS_Mechs(vrs_battle.getId(), 2);

		// Sanity Check
		if (vrsrosterarchive.size() != vrs_mechs.size()) {
			mfc.ShowDialog("FATAL: Battle archive not available", "error");
			return;
		}

		String htmlmessage = "";

		// Header
		htmlmessage += "<!DOCTYPE html>" +
				"<html dir=\"ltr\" itemscope=\"\" itemtype=\"http://schema.org/WebPage\" lang=\"en\">" +
				"<head>" +
				"<meta charset=\"utf-8\" />" +
				"<title>Battle Report</title></head>" +
				"<body><h1>Mech Factory VRS Battle Summary</h1>";

		// Battle Info

		htmlmessage += "<h2>Battle Information</h2>";


		// - TIMES
		htmlmessage += "<b>Battle Started:</b> " + FULLDATEFORMAT.format(vrs_battle.getBattle_started());

		// A running battle is measured up to now and an ended one (mode 100) up to its end time;
		// 5,430,000 ms is 5430 s or 90 min, shown as "01:30".
		long duration = System.currentTimeMillis() - vrs_battle.getBattle_started();

		if (vrs_battle.getBattlemode() == 100) {
			htmlmessage += "<br/><b>Battle Finished:</b> " + FULLDATEFORMAT.format(vrs_battle.getBattle_ended());

			duration = vrs_battle.getBattle_ended() - vrs_battle.getBattle_started();
		}

		long duration_sec = duration / 1000;
		long duration_min = duration_sec / 60;
		long duration_hours = duration_min / 60;

		duration_sec = duration_sec % 60;

		htmlmessage += "<br/><b>Duration:</b> " + String.format("%02d:%02d", duration_hours, duration_min % 60);

		if (vrs_battle.getBattlemode() < 100) {
			htmlmessage += " (still running)";
		}

		// TEC LEVEL
		try {
			// battle_level is 1-based. An index outside TECH_LEVELS leaves the line out.
			htmlmessage += "<br/><b>Tech Level:</b> " + VRSCommon.TECH_LEVELS[vrs_battle.getBattle_level() - 1];
		}
		catch (Exception e) {
			// pass
		}

		// MAP
		htmlmessage += "<br/><b>Maps:</b> ";

		int mapcount = 1;
		for (VRS_Battle_map map : vrs_battle.getVrs_battle_maps()) {
			htmlmessage += "<br/>#" +  Integer.toString(mapcount) + ": <i>" + map.mapsheet_name + "</i> (" + Integer.toString(map.map_columns) + "/" + Integer.toString(map.map_rows) + ") " + VRSCommon.MAP_ORIENTATIONS[map.orientation];
			mapcount++;
		}

		// LAYOUT
		htmlmessage += "<br/><b>Layout:</b> " + vrs_battle.getMap_layout();

		// UNITS
		htmlmessage += "<br/><h2>Units</h2>";

		htmlmessage += "<i>Total BV1:</i> " + vrs_battle.get_sumbv();
		htmlmessage += "<br/><i>Total BV2:</i> " + vrs_battle.get_sumbv2();
		htmlmessage += "<br/><i>Overall rating:</i> " + vrs_battle.get_avgrating();
		htmlmessage += "<br/><i>Total Unit Costs:</i> " + String.format("%1$,d", vrs_battle.get_sumcost()) + " C-Bills";
		htmlmessage += "<br/><i>" + vrs_battle.get_sumunits() +" units " + vrs_battle.get_sumtons() + " tons</i>";
		htmlmessage += "<br/>";

		// Mech Details
		for (int i = 0; i<vrs_mechs.size(); i++) {

			htmlmessage += "<br/><hr/>";

			// Unit Name And Status
			htmlmessage += "<h3>UNIT #" + Integer.toString(i+1) + ": " + vrs_mechs.get(i).getMech().get_name() + " " + vrs_mechs.get(i).getMech().get_varnt();

			htmlmessage += " ";

			switch (vrs_mechs.get(i).getMechStatus()) {
				case 0:
					htmlmessage += " (SHUTDOWN)";
					break;
				case 2:
					htmlmessage += " (ENGINE DESTROYED)";
					break;
				case 3:
					htmlmessage += " (PILOT KILLED)";
					break;
				case 4:
					htmlmessage += " (HEAD BLOWN OFF)";
					break;
				case 5:
					htmlmessage += " (TOTALLY DESTROYED)";
					break;
			}
			htmlmessage += "</h3>";

			// Status Details
			htmlmessage += "<hr/>";

			// Pilot
			htmlmessage += "<b>Pilot:</b> " + vrs_mechs.get(i).pilot + " (G:" + Integer.toString(vrs_mechs.get(i).gunnery) + "/P:" + Integer.toString(vrs_mechs.get(i).piloting) + ")";

			if (vrsrosterarchive.get(i).pilot_hits != vrs_mechs.get(i).pilot_hits) {

				htmlmessage += " took " + Integer.toString(vrs_mechs.get(i).pilot_hits-vrsrosterarchive.get(i).pilot_hits) + " hit" + ((vrs_mechs.get(i).pilot_hits-vrsrosterarchive.get(i).pilot_hits > 1)?"s":"");
			}
			if (!vrs_mechs.get(i).conscious) {
				htmlmessage += ", Unconscious";
			}

			// Heat
			htmlmessage += "<br/><b>Heat Level:</b> " + vrs_mechs.get(i).heatlevel;

			// Mech Status
			htmlmessage += "<br/><b>Mech Status:</b> ";
			String tmpmechstatus = "";
			if (vrs_mechs.get(i).prone) {
			    tmpmechstatus += ", Prone";
            }
            if (vrs_mechs.get(i).shutdown) {
			    tmpmechstatus += ", Shutdown";
            }

            if (tmpmechstatus.length() > 0) {
				htmlmessage += tmpmechstatus.substring(2);
			}
			else {
				htmlmessage += "Operational";
			}

			if (vrs_mechs.get(i).c_armor_points != vrsrosterarchive.get(i).c_armor_points) {

				// The loss is archive armor minus current armor. Per-location lines follow, with
				// the percent lost where the archive value was positive, so 20 down to 15 shows
				// 25%.
				htmlmessage += "<br/><b>Armor loss:</b> " + df.format(vrsrosterarchive.get(i).c_armor_points-vrs_mechs.get(i).c_armor_points) + " points of " + vrs_mechs.get(i).getMech().get_armor_type() + " armor";

				htmlmessage += "<br/><blockquote style=\"background-color:silver; padding: 3px 3px 3px 3px;\">";

				tmpmechstatus = "";

				for (int j=0; j<11; j++) {

					String locationlabel = vrs_mechs.get(i).getMech().isQuad() ? VRSCommon.location_names_quad[j] : VRSCommon.location_names[j];

					if (vrs_mechs.get(i).getArmorToLocation(j,false) != vrsrosterarchive.get(i).getArmorToLocation(j,false)) {
						tmpmechstatus += "<br/>" + locationlabel.toUpperCase() + " changed from " +  vrsrosterarchive.get(i).getArmorToLocation(j,false) + "  to " + vrs_mechs.get(i).getArmorToLocation(j,false);

						if (vrsrosterarchive.get(i).getArmorToLocation(j,false) > 0) {
							tmpmechstatus += " (" + df.format(100 * (1 - (vrs_mechs.get(i).getArmorToLocation(j,false) / vrsrosterarchive.get(i).getArmorToLocation(j,false)))) + "%)";
						}
					}
				}
				if (tmpmechstatus.length() > 0) {
					// substring(5) removes the leading "<br/>" of the first line.
					tmpmechstatus = tmpmechstatus.substring(5);
				}
				htmlmessage += tmpmechstatus;
				htmlmessage += "</blockquote>";
			}

			if (vrs_mechs.get(i).c_internalpoints != vrsrosterarchive.get(i).c_internalpoints) {

				htmlmessage += "<br/><b>Internal loss:</b> " + df.format(vrsrosterarchive.get(i).c_internalpoints-vrs_mechs.get(i).c_internalpoints) + " points of " + vrs_mechs.get(i).getMech().get_internaltype() + " internal";

				htmlmessage += "<br/><blockquote style=\"background-color:silver; padding: 3px 3px 3px 3px;\">";

				tmpmechstatus = "";

				for (int j=0; j<8; j++) {

					String locationlabel = vrs_mechs.get(i).getMech().isQuad() ? VRSCommon.location_names_quad[j] : VRSCommon.location_names[j];

					if (vrs_mechs.get(i).getInternalToLocation(j) != vrsrosterarchive.get(i).getInternalToLocation(j)) {
						tmpmechstatus += "<br/>" + locationlabel.toUpperCase() + " changed from " +  vrsrosterarchive.get(i).getInternalToLocation(j) + "  to " + vrs_mechs.get(i).getInternalToLocation(j);

						if (vrsrosterarchive.get(i).getInternalToLocation(j) > 0) {
							tmpmechstatus += " (" + df.format(100 * (1 - (vrs_mechs.get(i).getInternalToLocation(j) / vrsrosterarchive.get(i).getInternalToLocation(j)))) + "%)";
							if (vrs_mechs.get(i).getInternalToLocation(j) == 0) {
								tmpmechstatus += " DESTROYED";
							}
						}
					}
				}
				if (tmpmechstatus.length() > 0) {
					tmpmechstatus = tmpmechstatus.substring(5);
				}
				htmlmessage += tmpmechstatus;
				htmlmessage += "</blockquote>";
			}

			if (vrs_mechs.get(i).c_heatsinks != vrsrosterarchive.get(i).c_heatsinks) {

				htmlmessage += "<br/><b>Heat sinks:</b> " + Integer.toString(vrsrosterarchive.get(i).c_heatsinks-vrs_mechs.get(i).c_heatsinks) + " " + vrs_mechs.get(i).getMech().getHstype().toLowerCase() +" heat sink" + ((vrsrosterarchive.get(i).c_heatsinks-vrs_mechs.get(i).c_heatsinks > 1)?"s":"") + " destroyed";
			}

			// coolant use
			for(int k=0; k<vrs_mechs.get(i).c_coolantpod.size(); k++) {
				// Coolant pods are compared by position, and any status change counts as a use.
				if (vrsrosterarchive.get(i).c_coolantpod.get(k).status != vrs_mechs.get(i).c_coolantpod.get(k).status) {
					htmlmessage += "<br/><b>Coolant Pod</b> in " +  vrs_mechs.get(i).getMech().distroeqs.get(vrs_mechs.get(i).c_coolantpod.get(k).distroeqs_index).locstr + " was used";
				}
			}

			if (vrsrosterarchive.get(i).enginehits != vrs_mechs.get(i).enginehits) {

				htmlmessage += "<br/><b>Engine Hits:</b> " + (vrs_mechs.get(i).enginehits-vrsrosterarchive.get(i).enginehits);

				// DESTROYED is added when hits reach the mech's engine crit limit; gyro hits below
				// use the same rule.
				if (vrs_mechs.get(i).enginehits >= vrs_mechs.get(i).mech._enginecrits) {
					htmlmessage += ", DESTROYED";
				}
			}

			if (vrsrosterarchive.get(i).gyrohits != vrs_mechs.get(i).gyrohits) {

				htmlmessage += "<br/><b>Gyro Hits:</b> " + (vrs_mechs.get(i).gyrohits-vrsrosterarchive.get(i).gyrohits);

				if (vrs_mechs.get(i).gyrohits >= vrs_mechs.get(i).mech._gyrocrits) {
					htmlmessage += ", DESTROYED";
				}
			}

			// FROZEN is reported when the counter changed during the battle and is now above 5.
			if ((vrs_mechs.get(i).masc_on != vrsrosterarchive.get(i).masc_on) && (vrs_mechs.get(i).masc_on > 5)) {
				htmlmessage += "<br/><b>MASC FROZEN</b>";
			}
			if ((vrs_mechs.get(i).supercharger_on != vrsrosterarchive.get(i).supercharger_on) && (vrs_mechs.get(i).supercharger_on > 5)) {
				htmlmessage += "<br/><b>SUPERCHARGER FROZEN</b>";
			}

			//-----------
			// Equipment
			//-----------

			List<DamagedItem> dmgitems = new ArrayList<>();

			// A crit slot whose damaged state differs between the archive and the live unit counts
			// as one hit. Slots with the same label, location and equipment id merge into one item
			// with summed hits.
			for(int j=0; j<8; j++) {

				for(int k=0; k<MechDetail.locationmax[j]; k++) {

					if (vrs_mechs.get(i).c_criticals.contains(MechDetail.locations[j].toLowerCase() + (k+1)) != vrsrosterarchive.get(i).c_criticals.contains(MechDetail.locations[j].toLowerCase() + (k+1))) {

						String locationlabel = vrs_mechs.get(i).getMech().isQuad() ? VRSCommon.locations_quad[j] : VRSCommon.locations[j];

						DamagedItem tmpdmgitem = new DamagedItem(vrs_mechs.get(i).getMech().crit[j][k],1, locationlabel.toUpperCase(), vrs_mechs.get(i).getMech().crit_equipment[j][k]);

						boolean found=false;
						for (int l=0; l<dmgitems.size(); l++) {
							if (dmgitems.get(l).equals(tmpdmgitem)) {
								dmgitems.get(l).hits++;
								found = true;
								break;
							}
						}
						if (!found) {
							dmgitems.add(tmpdmgitem);
						}
					}
				}
			}

			// sort damaged items

			Collections.sort(dmgitems, new Comparator<DamagedItem>() {
				// Sorts by equipment id, then by label; location breaks ties only for items with
				// id -1.
				@Override
				public int compare(DamagedItem o1, DamagedItem o2) {
					if (o1.distroeqs_id != o2.distroeqs_id)
						return o1.distroeqs_id - o2.distroeqs_id;
					else if (!o1.label.equals(o2.label))
						return o1.label.compareTo(o2.label);
					else if (o1.distroeqs_id == -1)
						return o1.location.compareTo(o2.location);
					else
						return 0;
				}
			});

			// output damaged items

			if (dmgitems.size() > 0) {
				htmlmessage += "<h4>Damaged Equipment</h4>";

				for (DamagedItem di: dmgitems) {
					htmlmessage += "<b>" + di.label + "</b> (" + di.location.toUpperCase() + ") took " + di.hits +  " hit" + (di.hits > 1 ? "s" : "");

					boolean destroyed = false;

					// Items with an equipment id are destroyed when the hits reach its crit count.
					// Items without one use the engine and gyro limits, or two hits for sensors
					// and life support.
					if (di.distroeqs_id > -1) {
						if (vrs_mechs.get(i).mech.distroeqs.get(di.distroeqs_id).crit <= di.hits && vrs_mechs.get(i).mech.distroeqs.get(di.distroeqs_id).crit > 0) {
							destroyed = true;
						}
					}
					else {
						if ((di.label.toLowerCase().contains("engine") && vrs_mechs.get(i).enginehits >= vrs_mechs.get(i).mech._enginecrits) ||
								(di.label.toLowerCase().contains("gyro") && vrs_mechs.get(i).gyrohits >= vrs_mechs.get(i).mech._gyrocrits) ||
								(di.label.toLowerCase().contains("sensor") && di.hits >= 2) ||
								(di.label.toLowerCase().contains("life support") && di.hits >= 2) ) {
							destroyed = true;
						}
					}

					if (destroyed) {
						htmlmessage += ", DESTROYED";
					}

					htmlmessage += "<br/>";
				}
			}

			//---------------------
			// Ammo
			//---------------------

			if (vrs_mechs.get(i).vrs_mechs_ammos.size() > 0) {

				htmlmessage += "<h4>Ammo Expenditure</h4>";

				tmpmechstatus = "";

				for(int j=0; j<vrs_mechs.get(i).vrs_mechs_ammos.size(); j++) {

					// Rounds used is the archive capacity minus the current capacity for the bin
					// at the same position.
					if (vrs_mechs.get(i).vrs_mechs_ammos.get(j).capacity != vrsrosterarchive.get(i).vrs_mechs_ammos.get(j).capacity) {

						int used = vrsrosterarchive.get(i).vrs_mechs_ammos.get(j).capacity - vrs_mechs.get(i).vrs_mechs_ammos.get(j).capacity;

						tmpmechstatus += "<br/><b>Bin #" + Integer.toString(j + 1) + ": " + vrs_mechs.get(i).vrs_mechs_ammos.get(j).ammo_type + "</b>: " +
								Integer.toString(used) + " round" + (used > 1 ? "s" : "") + " used";
					}
				}
				if (tmpmechstatus.length() > 0) {
					htmlmessage += tmpmechstatus;
				}
				else {
					htmlmessage += "None";
				}

			}
		}

		//Footer
		htmlmessage += "</body></html>";

		// The text dialog gets a file name built from the sanitised start time, used when the
		// report is saved.
		mfc.OpenTextDialog("Battle Results", htmlmessage,10, "battle_summary_" + vrs_battle.getBattle_Started_String().replaceAll("[^a-zA-Z0-9.-]", "_"));
	}

	// Select Battle

	public void OpenBattleSelector() {

		// Pro only. Saves the current battle first, so the list and any switch read current data,
		// then lists the running battles (mode 1 to 99).
		if (isFinishing()) return;

		if (!VRSProOption) {
			ShowUpgrade();
			return;
		}

		vrs_battle.setBattle_last_access(System.currentTimeMillis());

		vrsroster.SaveAllInfo(false);

		db.SaveVRS_Battle(vrs_battle, true);
		db.SaveVRS_Mechs(vrs_mechs,1, vrs_battle.getId());

		//Dialog to select a battle
		View battleselectorview = LayoutInflater.from(this).inflate(R.layout.vrs_battleselector, null);

		AlertDialog.Builder alertdialogbuilder = mfc.getDialogBuilder();

		allbattles = new ArrayList<>();

		allbattles.clear();
		for (VRS_Battle battle : db.getVRS_Battles(true, mfuserid)) {
			if ((battle.getBattlemode() > 0) && (battle.getBattlemode() < 100)) { // -- only ongoing battles
				allbattles.add(battle);
			}
		}

		ListView battlelist = (ListView) battleselectorview.findViewById(R.id.battlelist);
		battleadapter = new MyVRSBattleAdapter(alertdialogbuilder.getContext(), R.layout.mecheditorlist_item,  allbattles, mfuserid);
		battlelist.setAdapter(battleadapter);
		battlelist.setTextFilterEnabled(true);
		battlelist.setItemsCanFocus(false);

		//Filter
		List<String> battlefiltertypes = new ArrayList<>();
		battlefiltertypes.add("All");
		battlefiltertypes.add("Running Battles");
		battlefiltertypes.add("Battle Preparations");
		battlefiltertypes.add("Finished Battles");

		Spinner battletypefilter = (Spinner) battleselectorview.findViewById(R.id.battle_filter);

		SetCustomSpinner_w_SimpleDatasource_nomarquee(battletypefilter,battlefiltertypes.get(1),battlefiltertypes);

		// Filter positions: 0 all, 1 running (mode 1 to 99), 2 preparation (mode 0), 3 mode above
		// 6. The final test groups as (position 3 and mode above 6) or add.
		battletypefilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				allbattles.clear();
				for (VRS_Battle battle : db.getVRS_Battles(true, mfuserid)) {

					boolean add = (position == 0);
					if (position == 2 && battle.getBattlemode() == 0) add = true;
					if (position == 1 && ((battle.getBattlemode() > 0) && (battle.getBattlemode() < 100))) add = true;

					if (position == 3 && battle.getBattlemode() > 6 || add) {
						allbattles.add(battle);
					}
				}
				battleadapter.notifyDataSetChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		alertdialogbuilder.setView(battleselectorview);

		alertdialogbuilder.setTitle("Select Battle");
		alertdialogbuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		final AlertDialog dlg = alertdialogbuilder.create();
		dlg.show();

		//----------------
		// CLICK - START
		//----------------

		battlelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int position, long arg3) {

				// The position indexes allbattles, which the filter rebuilds in place, so the list
				// rows and the positions stay in step.
				OpenBattle(position);

				try {
					dlg.dismiss();
				} catch (Exception e) {
				}
			}
		});

		//----------------
		// CLICK - SYNC
		//----------------
		battleselectorview.findViewById(R.id.battleselector_sync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.menuanim));
				SyncBattlesFromServer(false);
				dlg.dismiss();
			}
		});
		// A long press passes true, which shows the sync-mode chooser even when automatic sync is
		// on.
		battleselectorview.findViewById(R.id.battleselector_sync).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.menuanim));
				SyncBattlesFromServer(true);
				dlg.dismiss();
				return false;
			}
		});

		//----------------
		// CLICK - PURGE
		//----------------
		battleselectorview.findViewById(R.id.battleselector_purge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.menuanim));
				ShowPurgeBattlesDialog();
				dlg.dismiss();
			}
		});
	}

	/**
	 * After confirmation, erases all stored battles, starts an empty one, then refreshes the
	 * roster menu and list.
	 */
	public void ShowPurgeBattlesDialog() {
		if (!isFinishing()){
	    	AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
			alertDialogBuilder.setTitle("Erase All Battles");
			alertDialogBuilder.setMessage("Are you sure to delete all your battles?");
			alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
			    	db.PurgeVRS_Records();
			    	CreateNewBattle();
					vrsroster.CheckMenuItems();
					vrsroster.RebuildRoster();
				}
	        });
			alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {}
			});
			alertDialogBuilder.show();
		}
	}

	/**
	 * The view tag is the row's position in allbattles. Deleting is refused while any unit tab is
	 * open. After confirmation, the battle is updated with 999 and removed from the list; if it
	 * was the open battle, the first remaining one is loaded, or a new one when none is left. The
	 * list is then reread from the database.
	 */
	public void mechlistDeleteOnClick(View view) {
		
	    final int f = (Integer) view.getTag();
	    int id = -1;
	    try {
	    	id =  allbattles.get(f).getId();
	    }catch (Exception e){
	    	
	    }
		if (id >-1) {
			
			List<OrderList> taborder=GetUnitOrder();
			for (int i=0;i<vrs_mechs.size();i++){

		    	if (mTabsAdapter.GetTabToLabel("#" +Integer.toString(i+1) +"/"+vrs_mechs.get(taborder.get(i).id).getMech().get_name() + " " + vrs_mechs.get(taborder.get(i).id).getMech().get_varnt())!=-1){
					MFCommon.NotifyUser("Close all mech before erasing a battle", this);
					return;
		    	}
		    }
			
			
			if (!isFinishing()){
				
		    	final int idd = id;
		    	AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder_Material();
				alertDialogBuilder.setTitle("Erase Battle");
				alertDialogBuilder.setMessage("Are you sure to delete this battle?");
				alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
				    	db.Update_VRS_Battle(idd, 999);
				    	allbattles.remove(f);
				    	
				    	
						if (vrs_battle.getId() == idd){
							if (allbattles.size()>0){
								LoadVRSBattle(allbattles.get(0).id);
							}else{
								CreateNewBattle();
							}
							vrsroster.CheckMenuItems();
							vrsroster.RebuildRoster();
						}
				    	allbattles.clear();
						allbattles.addAll (db.getVRS_Battles(true,mfuserid));
						battleadapter.notifyDataSetChanged();
					}
		        });
				alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {}
				});
				alertDialogBuilder.show();
			}
			
		}
	}

    /**
     * f is a position in allbattles. Each unit's tab label is checked first; any failure shows
     * "Could not open battle" instead of throwing.
     */
    public void OpenBattle(int f){
    	try {
	    	List<OrderList> taborder=GetUnitOrder();
	    	for (int i=0;i<vrs_mechs.size();i++){

		    	if (mTabsAdapter.GetTabToLabel("#" +Integer.toString(i+1) +"/"+vrs_mechs.get(taborder.get(i).id).getMech().get_name() + " " + vrs_mechs.get(taborder.get(i).id).getMech().get_varnt())!=-1){
					MFCommon.NotifyUser("Close all mech before selecting a new battle", this);
					return;
		    	}
		    }
    	
			LoadVRSBattle(allbattles.get(f).getId());
			vrsroster.CheckMenuItems();
			vrsroster.RebuildRoster();
    	}catch (Exception e){
    		MFCommon.NotifyUser("Could not open battle", this);
    	}

    }

	/**
	 * Replaces the current battle with the stored one: the id counters are reread, the units
	 * reloaded, and undo and redo emptied and refilled with one stack per unit. Fresh snapshots
	 * are taken and stored_phase is set to the battle's mode.
	 */
	public void LoadVRSBattle(int id){
		vrs_battle_id_counter = DatabaseHandler.getVRS_Battle_id();
	    vrs_battle_maps_id_counter = DatabaseHandler.getVRS_Battle_maps_id();
		vrs_mech_id_counter = DatabaseHandler.getVRS_Mech_id();
	   	vrs_mech_ammo_id_counter = DatabaseHandler.getVRS_mechs_ammos_id();
	    vrs_mech_weapon_id_counter = DatabaseHandler.getVRS_mechs_weapons_id();
	    vrs_battle = db.getVRS_Battle(id);
	    vrs_mechs.clear();
	    vrs_mechs = db.getVRS_Mechs(vrs_battle.getId(),1);
	    vrsmech_undo.clear();
	    vrsmech_redo.clear();
	    vrs_mechs_stored = new ArrayList<VRS_Mech>();
	    
	    for (int i=0;i<vrs_mechs.size();i++){
	    	vrsmech_undo.add(new ArrayList<VRS_Mech>());
	    	vrsmech_redo.add(new ArrayList<VRS_Mech>());
	    	vrs_mechs_stored.add(CloneVRSMech(i,vrs_mechs.get(i)));
	    }
	    stored_phase = vrs_battle.getBattlemode();
	}

	/**
	 * Starts an unsaved battle that uses the current battle counter as its id, then raises the
	 * counter. All per-unit lists are emptied, so they stay aligned at length 0.
	 */
	public void CreateNewBattle(){
	    vrs_battle_id_counter = DatabaseHandler.getVRS_Battle_id();
	    vrs_battle_maps_id_counter = DatabaseHandler.getVRS_Battle_maps_id();
	    vrs_mech_id_counter = DatabaseHandler.getVRS_Mech_id();
	    vrs_mech_ammo_id_counter = DatabaseHandler.getVRS_mechs_ammos_id();
	    vrs_mech_weapon_id_counter = DatabaseHandler.getVRS_mechs_weapons_id();
	    vrs_battle = new VRS_Battle(vrs_battle_id_counter,0L,0L,0,"","",new ArrayList<>(),"",2,"",2,0L,"",mfuserid,"","");
	    vrs_battle_id_counter++;
	    if (vrs_mechs == null){
	    	vrs_mechs = new ArrayList<VRS_Mech>();
		}else{
			vrs_mechs.clear();
		}
		if (vrs_mechs_stored == null){
			vrs_mechs_stored = new ArrayList<VRS_Mech>();
		}else{
			vrs_mechs_stored.clear();
		}
		if (vrsmech_undo == null){
			vrsmech_undo = new ArrayList<List<VRS_Mech>>();
		}else{
			vrsmech_undo.clear();
		}
		if (vrsmech_redo == null){
			vrsmech_redo = new ArrayList<List<VRS_Mech>>();
		}else{
			vrsmech_redo.clear();
		}
		stored_phase=0;
    }

	//SYNC
	public static  String GetPayload(VRS_Battle b,String targetuser,boolean inc_data){
		// Fields are joined with "XNRX" behind a leading separator that substring(4) strips. This
		// yields target, unique id, owner, share mode, shared with, data, timestamp and version 1
		// at split positions 0 to 7, the layout HandleVRS_Record reads. With inc_data, the data is
		// the battle's sync payload, compressed and Base64 encoded, after "VRSBATTLE"; otherwise
		// it is empty.
		String payload = "";
		if (inc_data){
			//battle
			payload = DatabaseHandler.VRSSyncPayload(b.getId());
		
			if (payload.length()>0){
				try {
					payload = Base64.encode(MFCommon.compress(payload));
				} catch (Exception e) {
					payload = "";
				} 
			}
			payload = "VRSBATTLE"+payload;
		}
		
		payload = "XNRX" + targetuser + "XNRX" +  b.getUniqueid() + "XNRX" +  Integer.toString(b.getOwner_id()) +   "XNRX" +  b.getSharemode() +  "XNRX" + b.getSharedwith()+    "XNRX" + payload +  "XNRX" + Long.toString(b.getTimestamp()) +  "XNRX" + Integer.toString(1);
		if (payload.length() > 0){
			payload = payload.substring(4);
		}
		return payload;
	}

	/**
	 * Needs at least eight fields with version 1 at position 7. The "VRSBATTLE" prefix is removed
	 * from the data before it is decoded, decompressed and stored under the unique id at position
	 * 1. Returns "OK:" plus that id, or an "err:" code.
	 */
	public static String HandleVRS_Record(String payload){
		if (payload == null){
			return "err:invalidobject";
		}
		if (payload.length()<1){
			return "err:invalidobject";
		}
		
		String [] pr = payload.split("XNRX");
		if (pr.length>7){
			
			//ELLENORZES
			if (Integer.parseInt(pr[7])!=1){
				return "err:objectversion:" + pr[1];
			}

			if (pr[5].length()>9){
				if (!pr[5].substring(0,9).equals("VRSBATTLE"))  {
        			return "err:invalidobject";
        		}else{
        			pr[5] = pr[5].substring(9);
        		}
			}
			try {
				DatabaseHandler.HandleVRSSyncPayload(MFCommon.decompress(Base64.decode(pr[5].getBytes("UTF-8"))),pr[1]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "err:decodeerror";
			} catch (Base64DecoderException e) {
				e.printStackTrace();
				return "err:decodeerror";
			} catch (IOException e) {
				return "err:decompresserror";
			} 
			return "OK:"+pr[1];
        }
		return "err:invalidobject";
	}

	/**
	 * Checks Pro, login, network, that no unit tabs are open and that no sync is running. It then
	 * saves the battle and units and remembers the battle's unique id, so HandleSyncResult can
	 * reopen it afterwards.
	 */
	public void SyncBattlesFromServer(boolean auto){
		if (!VRSProOption){
			ShowUpgrade();
			return;
		}else{
			if (!mfc.get_Preference("pref_mflogin")){
				MFCommon.ShowDialog("To use server storage you have to login first", "Error", this);
				return;
			}
		}
	
		if (!mfc.isOnline()){
			MFCommon.ShowDialog("Server sync needs online connection", "Error", this);
			return;
		}
		
		List<OrderList> taborder=GetUnitOrder();
		for (int i=0;i<vrs_mechs.size();i++){
	    	if (mTabsAdapter.GetTabToLabel("#" +Integer.toString(i+1) +"/"+vrs_mechs.get(taborder.get(i).id).getMech().get_name() + " " + vrs_mechs.get(taborder.get(i).id).getMech().get_varnt())!=-1){
	    		MFCommon.ShowDialog("Close all units before syncronize", "Error", this);
				return;
	    	}
	    }
				
		if (syncinprogress){
			MFCommon.NotifyUser("Syncronization in progress", this);
			return;
		}
						
		vrsroster.SaveAllInfo(false);
		db.SaveVRS_Battle(vrs_battle,true);
		db.SaveVRS_Mechs(vrs_mechs,1,vrs_battle.id);
		
		guid = vrs_battle.getUniqueid();
				
		chooseSyncMethod(auto);		
	}

	/**
	 * choice is the chooser position or the stored direction. 0 purges local battles and refreshes
	 * in mode "FL"; 1 sends a review list of every local battle through RefreshVRS2 in mode "L"; 2
	 * refreshes in mode "L". Case 1 has no break and falls into case 2, where the choice check
	 * keeps it from starting a second refresh.
	 */
	public void SettleConflict(int choice){
		switch (choice){
		case 0:
				db.PurgeVRS_Records();
				
				SyncStopTimer();
				sync.RefreshVRS(true, new MFSync.AsyncResponse() {
					public void processFinish(int code,String result){
						if (!isFinishing()){
							HandleSyncResult(result);
						}
					}
				},"FL");
				break;
		case 1:
				
				String reviewdata = "";
    			List<VRS_Battle> l = db.getVRS_Battles(false,mfuserid);
    			for (VRS_Battle b:l){
    				reviewdata += "OK:"+"XXVRSXXREQXBRX" + b.getUniqueid() + "XBRX" + "NOREC";
    			}
				SyncStopTimer();
				sync.RefreshVRS2(true, new MFSync.AsyncResponse() {
					public void processFinish(int code,String result){
						if (!isFinishing()){
							HandleSyncResult(result);
						}
					}
				},reviewdata,"L");
						
		case 2:
			if (choice==2) {
				SyncStopTimer();
				sync.RefreshVRS(true, new MFSync.AsyncResponse() {
					public void processFinish(int code,String result){
						if (!isFinishing()){
							HandleSyncResult(result);
						}
					}
				},"L");
			}
		default: 
			break;
		}
	}

	/**
	 * Pauses counting for the sync by clearing battletimer, keeping the flag and the last update
	 * time so HandleSyncResult can restore them. The receiver stays registered.
	 */
	public void SyncStopTimer(){
		if (battletimer){
			oldtimerlastupdated = vrs_battle.getTimerlastupdated();
			oldbattletimer = battletimer;
			battletimer = false;
		}else{
			oldbattletimer = false;
		}
	}

	/**
	 * Expects "OK:" followed by entries separated by "XXVRSXX", each "kind XBRX id";
	 * "OK:INSXBRXa1XXVRSXXUPDXBRXb2" reports a1 inserted and b2 updated. It then reloads the
	 * synced battle by unique id, else the first stored battle, else a new one, restores the
	 * paused clock and rebuilds the roster.
	 */
	public void HandleSyncResult(String result){
		if (result.contains("err:invalidobject")){
		}
		if (result.contains("err:objectversion")){
		}

		//OK:
		if ((result.contains("OK")) && (result.length()>0)){
			String[] r = result.substring(3).split("XXVRSXX");
			String messg = "";
			for (String rr: r){
				String[] rrr = rr.split("XBRX");
				if (rrr.length>1){
					messg += "\n "+rrr[1]+" "+(rrr[0].equals("INS")?"inserted":"updated")+" to server";
				}
			}
			if (messg.length()>2){
				MFCommon.NotifyUser(messg.substring(2).trim(),this);
			}
		}
		syncinprogress = false;
		int id = DatabaseHandler.Get_VRS_Battle_ID_to_UniqueID(guid);
		if (id>-1){
			LoadVRSBattle(id);
		}else{
			allbattles = db.getVRS_Battles(true,mfuserid);
			if (allbattles.size()>0){
				LoadVRSBattle(allbattles.get(0).id);
			}else{
				CreateNewBattle();
			}
		}
		if (oldbattletimer){
			battletimer = oldbattletimer;
			vrs_battle.setTimerlastupdated(oldtimerlastupdated);
		}
		vrs_battle.setTimerlastupdated(oldtimerlastupdated);
		vrsroster.CheckMenuItems();
		vrsroster.RebuildRoster();
		return;
	}

	/**
	 * Shows the chooser unless automatic sync is on and auto is false; in that case
	 * pref_syncdirection picks the mode, with 2 as the default.
	 */
	public void chooseSyncMethod(boolean auto){
		
		if (!mfc.get_Preference("pref_automaticsync") || auto){
			syncmethodchooser.show();
		}else{
			int choice=2;
			try {
				choice = Integer.parseInt(mfc.get_PreferenceString("pref_syncdirection"));
			}catch (Exception e){
				
			}
			SettleConflict(choice);
		}
		
		
	}

	public void mechlistOptionClick(View view){
		OpenBattleSharing((Integer) view.getTag());
	}

	/**
	 * battletfid is a position in allbattles. Only the owner may edit the sharing, and battles
	 * with a unit whose mech id is above 100000 cannot be shared. Existing shares are split on
	 * "ZD" into parallel lists, each name is fetched in the background by row index, and OK joins
	 * the lists back together.
	 */
	public void OpenBattleSharing(final int battletfid) {
		
		
		VRS_Battle b = null;
		try {
			b = allbattles.get(battletfid);
		} catch (Exception e){
			e.printStackTrace();
			MFCommon.NotifyUser("Could not open sharing dialog", this); 
			return;
		}
		
		if (!(b.getOwner_id() == mfuserid)){ 
			MFCommon.NotifyUser("Only the owner can change sharing", this); 
			return;
		}else{
			List<VRS_Mech> vrs_mechs = db.getVRS_Mechs(b.getId(),1);
			for (VRS_Mech m : vrs_mechs){
				if (m.getMech().get_id()>100000){
					MFCommon.NotifyUser("Battles with custom mech(s) cannot be shared", this);
					return;
				}
			}
		}
    	
		
		selectedbattle = battletfid;
		sharedwith = new ArrayList<String>();
    	sharemode = new ArrayList<String>();
		if (allbattles.get(selectedbattle).getSharedwith().length()>0){
			sharedwith.addAll(Arrays.asList(allbattles.get(selectedbattle).getSharedwith().trim().split("ZD")));
			sharemode.addAll(Arrays.asList(allbattles.get(selectedbattle).getSharemode().trim().split("ZD")));
			
		}
		
		sharedwith_name =  new ArrayList<String>();
		if (sharedwith.size()>0){
			int i = 0;
			for (String u : sharedwith){ 
				sharedwith_name.add("");
				if (u.length()>0){
					new GetSharedUsersTask().execute(u,Integer.toString(i));
				}
				i++;
			}
		}
		
    	if (!VRSProOption){
			ShowUpgrade();
			return;
		}
    	
		if (!isFinishing()){
			LayoutInflater li = LayoutInflater.from(this);
	    	
	    	sharingview = li.inflate(R.layout.vrs_sharing, null);
			RefreshSharingView();

    		AlertDialog.Builder adb = mfc.getDialogBuilder();

	        users = new ArrayList<String>();
	        userids = new ArrayList<Integer>();
		    AutoCompleteTextView cet = (AutoCompleteTextView) sharingview.findViewById(R.id.write_recipient);
	        cet.setAdapter(sa_users = new ArrayAdapter(this,android.R.layout.simple_list_item_1, users));
	        cet.setThreshold(2);
	        
	        cet.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
		        	String ls = s.toString().trim().toLowerCase();
		        	// A search starts when the trimmed text is exactly two characters and differs
		        	// from the last query. Every edit clears the selection and hides the OK mark.
		        	if (ls.length() == 2){
		        		if (!lastchar.equals(ls)){
		        			new U2UUserlistTask().execute(ls);
		        			lastchar = ls;
		        		}
		        	}
		        	sharingview.findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
					selecteduserid = -1; 
				}
				@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		     });
	        
	        cet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus){
						CheckRecipient(v);
					}
				}
	        });
	        
	        sharingview.findViewById(R.id.add_sharing).setOnClickListener(new View.OnClickListener() {
	        	 @Override
	             public void onClick(View v) {
	        		 // Spinner position 0 means read-only "R"; any other position means write "W".
	        		 AddShare(sharingview.findViewById(R.id.write_recipient),((TextView)sharingview.findViewById(R.id.write_recipient)).getText().toString(),((Spinner)sharingview.findViewById(R.id.share_mode)).getSelectedItemPosition()==0?"R":"W");
	             }
			});
	        
	        
	        
			adb.setView(sharingview);
			
			adb.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					String share = "";
					String mode = "";
					// Each entry gets a "ZD" prefix and the first two characters are then removed,
					// so U5 and U9 give "U5ZDU9". The open battle is updated as well when it is
					// the same battle.
					for(int i=0;i<sharedwith.size();i++){
						share += "ZD" + sharedwith.get(i); 
						mode += "ZD" + sharemode.get(i); 
					}
					if (share.length()>1){
						share = share.substring(2);
					}
					if (mode.length()>1){
						mode = mode.substring(2);
					}
					db.Update_VRS_Battle_Share(allbattles.get(selectedbattle).getId(),share,mode);
					allbattles.get(selectedbattle).sharedwith = share;
					allbattles.get(selectedbattle).sharemode = mode;
					if (vrs_battle.getId() == allbattles.get(selectedbattle).getId()){
						vrs_battle.sharedwith = share;
						vrs_battle.sharemode = mode;
					}
					dialog.dismiss();
				}
	        });
			
			AlertDialog alert = adb.create();
			alert.show();
		}
		
		
		
	}

	/**
	 * Sends the query with an encrypted, hex-encoded login token built from the stored login name
	 * and an MD5 of the stored password. Returns the server text or an "err:" code.
	 */
	public String U2UUserlist(String qry){ //LOGIN,no clear passw
		try{
			MCrypt mcrypt = new MCrypt();
		    String s = "MFU2U_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"));
		    String enc = MCrypt.bytesToHex( mcrypt.encrypt(s) ); 	  
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("mylogin",enc));
	        nameValuePairs.add(new BasicNameValuePair("qry",qry));
	        return MFCommon.postData(MFCommon.U2UUSERLIST_WS_PATH,nameValuePairs);		
		} catch (InterruptedException e) {
			return "err:syncfailed";
		} catch (Exception e) {
			return "err:unknown";
		}
	}

    /**
     * Looks for an exact, case-insensitive match of the typed name in the last search results. On
     * a match it sets selecteduserid and shows the OK mark; otherwise it resets the id to -1.
     */
    public void CheckRecipient(View view){
    	String user = ((TextView) view) .getText().toString().toLowerCase();
    	if ((users == null) || (userids ==null) || (users.size()==0)){
			MFCommon.NotifyUser("Invalid User", getApplicationContext()); 
			sharingview.findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
    		return;
    	}
    	int ind = -1;
    	for (int i=0;i<users.size();i++){
    		if (users.get(i).toLowerCase().equals(user)){
    			ind = i;
    			break;
    		}
    	}
    	
    	
		
		if (ind == -1){
			MFCommon.NotifyUser("Invalid User", getApplicationContext());
			selecteduserid = -1;
			sharingview.findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
		}else{
			sharingview.findViewById(R.id.write_recipient_ok).setVisibility(View.VISIBLE);
			selecteduserid = userids.get(ind);
		}
    	
    }

	/**
	 * cntr counts every entry, empty ones included, so the row tags equal list positions;
	 * RemoveSharing and GetSharedUsersTask rely on that.
	 */
	public void RefreshSharingView() {
		LinearLayout sl = (LinearLayout) sharingview.findViewById(R.id.shared_with_list);
		sl.removeAllViews();
		int cntr = 0;
		for (String item : sharedwith) {
			if (item.length() > 0) {
				LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.vrs_sharing_item, null);
				ll.setTag(Integer.toString(cntr));

				String nm = "";
				try {
					nm = sharedwith_name.get(cntr);
				} catch (Exception e) {
				}

				((TextView) ll.findViewById(R.id.vrs_shared_name)).setText(nm);
				((TextView) ll.findViewById(R.id.vrs_shared_mode)).setText(
						sharemode.get(cntr).equals("W") ? "Write" : "Read-Only");
				ll.findViewById(R.id.vrs_shared_remove).setTag(Integer.toString(cntr));
				ll.findViewById(R.id.vrs_shared_remove).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								try {
									int i = Integer.parseInt(v.getTag().toString());
									RemoveSharing(i);
								} catch (Exception e) {
									e.printStackTrace();
									MFCommon.NotifyUser("Cannot remove sharing", MFVRS.this);
								}
							}
						}
				);
				sl.addView(ll);
			}
			cntr++;
		}
	}

	/**
	 * Shares are stored as "U" plus the user id, the form that GetSharedUsersTask turns back into
	 * an id with substring(1).
	 */
	public void AddShare(View v, String id, String mode) {
		CheckRecipient(v);

		if (selecteduserid < 1) {
			MFCommon.NotifyUser("Invalid User", MFVRS.this);
			return;
		}

		String k = "U" + Integer.toString(selecteduserid);
		sharedwith.add(k);
		sharemode.add(mode);

		String nm = ((TextView) sharingview.findViewById(R.id.write_recipient)).getText()
				.toString();
		sharedwith_name.add(nm);

		RefreshSharingView();
	}

	/**
	 * Removes the same position from all three parallel lists before the rows are redrawn.
	 */
	public void RemoveSharing(int idx) {
		sharedwith.remove(idx);
		sharemode.remove(idx);
		sharedwith_name.remove(idx);
		RefreshSharingView();
	}

	//---------------------------------vrs remote file handling-------------------------------------
	public void DownloadPDF_Unit(int id) {
		// Saves first, because the export reads the unit's rows from the database.
		db.SaveVRS_Battle(vrs_battle, false);
		db.SaveVRS_Mechs(vrs_mechs, 1, vrs_battle.getId());
		DownloadPDF(id);
	}

	/**
	 * id is the unit's list index. Builds JSON from the unit's database rows and child tables,
	 * then adds a magic number, one "crit_<location><slot>" entry per critical slot and the unit's
	 * standard log, and hands it to the PDF download. Any exception leaves the error marker in
	 * place and shows a notice.
	 */
	public void DownloadPDF(int id) {
		vrs_mechs.get(id).getMech().GenerateCriticalSheet();
		String[] child_tables = {"vrs_mechs_weapons", "vrs_mechs_ammos"};
		String b = "err:downloadfailed";
		try {
			String mn = MCrypt.bytesToHex(new MCrypt().encrypt("vrsmechs"));
			JSONObject jo = DatabaseHandler.CreateJSONExport("vrs_mechs",
					vrs_mechs.get(id).getId(), child_tables, "vrs_mechs_id");
			jo.put("magicnumber", mn);


			//criticals
			Integer[] armor_locsizes = new Integer[]{6, 12, 12, 12,
					vrs_mechs.get(id).getMech().getArmcritsize(),
					vrs_mechs.get(id).getMech().getArmcritsize(), 6, 6};

			// Slot counts per location are 6, 12, 12, 12, the arm size twice, then 6 and 6, and
			// the keys use 1-based slot numbers.
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < armor_locsizes[i]; j++) {
					jo.put("crit_" + MechDetail.locations[i].toLowerCase() + (j + 1),
							GetCritsheetItem(i, j, 0, id));
				}
			}

			jo.put("standardlog", GetStandardBattleLog(id));

			b = jo.toString();
		} catch (Exception e) {
		}

		if (b.contains("err:downloadfailed")) {
			MFCommon.NotifyUser("FATAL: VRS Mech preparation error", MFVRS.this);
		} else {
			String uid = DatabaseHandler.getFileName(vrs_mechs.get(id).getMechs_id(), 0);
			String t = vrs_battle.getBattle_name();
			if (t.length() == 0) t = "Battle #" + vrs_battle.getId();
			mfc.DownloadVRSPDF(vrs_mechs.get(id).getMechs_id(), 10,
					t + "_(round" +
							vrs_battle.getRounds() + ")_" + uid, b,
					vrs_mechs.get(id).getMech().get_name() + " " +
							vrs_mechs.get(id).getMech().get_varnt()
			);
		}
	}

	// builds one critical slot entry (name, state, equipment index) for the pdf export
	public String GetCritsheetItem(int loc, int i, int styl, int vmid) {
		// The result is NAME, then XBX and the state, then XBX and the equipment index. State is
		// O, D when the slot is in c_criticals or the location has no internal left, and A when it
		// is in c_acomps, which takes precedence. Turret overrides rear for the suffix, so an
		// undamaged rear slot with equipment 4 ends in "(R)XBXOXBX4".
		String out = vrs_mechs.get(vmid).getMech().crit[loc][i].replace(":", "");
		String locname = MechDetail.locations[loc].toLowerCase() + (i + 1);
		String crits = "O";
		if (vrs_mechs.get(vmid).c_criticals.contains(locname)) crits = "D";
		else if (vrs_mechs.get(vmid).getInternalToLocation(loc) == 0) crits = "D";
		if (vrs_mechs.get(vmid).c_acomps.contains(locname)) crits = "A";

		//armormodular
		if ((out.toLowerCase().contains("armor modular") || out.toLowerCase()
				.contains("modular armor"))
				&& vrs_mechs.get(vmid).crit_vrsweapon[loc][i] > -1) {
			out += "(" + Integer.toString(
					vrs_mechs.get(vmid).getVrs_mechs_weapons()
							.get(vrs_mechs.get(vmid).crit_vrsweapon[loc][i]).integrity) + ")";
		}

		if (vrs_mechs.get(vmid).getMech().crit[loc][i].equals("-")) out = "EMPTY SLOT";
		String addi = "";
		int crit_eqi = -1;
		if (vrs_mechs.get(vmid).getMech().crit_equipment[loc][i] > -1) {
			MechDetail.DistroEq deq = vrs_mechs.get(vmid).getMech()
					.distroeqs.get(vrs_mechs.get(vmid).getMech().crit_equipment[loc][i]);
			crit_eqi = vrs_mechs.get(vmid).getMech().crit_equipment[loc][i];
			if (deq.rear) addi = "(R)";
			if (deq.turret) addi = "(T)";
		}

		out = MechCommon.NormalizeWeaponName(out);
		if (vrs_mechs.get(vmid).crit_vrsammo[loc][i] > -1) {
			out = out + "\nBin #" + Integer.toString(
					vrs_mechs.get(vmid).crit_vrsammo[loc][i] + 1);
		}
		if (styl == 2) {
			if (out.toLowerCase().contains("capacitor")) {
				out += "(Cap)";
			}
		}
		out = out.replace("(IS)", "").replace("(C)", "").trim().toUpperCase() + addi + "XBX" + crits
				+ "XBX" + crit_eqi;
		return out;
	}

	/**
	 * Key for merging damaged slots: equality and hash use the outer activity, equipment id, label
	 * and location, but not hits. The same item in one location is therefore counted once, with
	 * its hits summed.
	 */
	public class DamagedItem {
		public DamagedItem(String lbl, int hit, String loc, int eqid) {
			label = lbl;
			hits = hit;
			location = loc;
			distroeqs_id = eqid;
		}

		final String label;
		final int distroeqs_id;
		int hits;
		final String location;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + distroeqs_id;
			result = prime * result + ((label == null) ? 0 : label.hashCode());
			result = prime * result + ((location == null) ? 0 : location.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DamagedItem other = (DamagedItem) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (distroeqs_id != other.distroeqs_id)
				return false;
			if (label == null) {
				if (other.label != null)
					return false;
			} else if (!label.equals(other.label))
				return false;
			if (location == null) {
				if (other.location != null)
					return false;
			} else if (!location.equals(other.location))
				return false;
			return true;
		}

		private MFVRS getOuterType() {
			return MFVRS.this;
		}
	}

	// User to MF communication
	public class U2UUserlistTask extends AsyncTask2 {

		String qry = "";

		@Override
		protected String doInBackground(String... params) {

			String userid = params[0];
			qry = userid;
			String datastring = "err:unknown";
			try {
				datastring = U2UUserlist(userid);


			} catch (Exception e) {
			}
			return datastring;
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing()) return;
			sharingview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);

			if (result.contains("err:")) {
				MFCommon.NotifyUser("Failed to contact server", getApplicationContext());
			}
			// The reply is "OK:" followed by entries "id XBX name" separated by "XNX". Names go to
			// the adapter and users and ids to userids; then, if the typed text is longer than
			// three characters, it is checked again.
			if (result.contains("OK")) {
				result = result.substring(3);
				String[] lut = result.split("XNX");

				if (users == null) users = new ArrayList<String>();
				if (userids == null) userids = new ArrayList<Integer>();

				users.clear();
				userids.clear();
				for (String ln : lut) {
					if (ln.contains("XBX")) {
						String[] ln2 = ln.split("XBX");
						sa_users.add(ln2[1]);
						users.add(ln2[1]);
						userids.add(Integer.parseInt(ln2[0]));
					}
				}
				sa_users.notifyDataSetChanged();
				if (((AutoCompleteTextView) sharingview.findViewById(R.id.write_recipient)).getText()
						.toString().length() > 3) {
					MFVRS.this.CheckRecipient(sharingview.findViewById(R.id.write_recipient));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			sharingview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches one shared user's name; the params are the stored "U"-prefixed key and its row
	 * index. A reply of "OK:" plus "aXDRXb" sets that row's name to "b (a)".
	 */
	public class GetSharedUsersTask extends AsyncTask2 {

		int rownum = 0;

		@Override
		protected String doInBackground(String... params) {

			String userid = params[0].substring(1);
			String datastring = "err:unknown";
			try {
				rownum = Integer.parseInt(params[1]);
				datastring = mfc.getMFUser(userid);
			} catch (Exception e) {
			}
			return datastring;
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing()) return;



			if (result.contains("err:")) {
				MFCommon.NotifyUser("Failed to contact server", getApplicationContext());
			}
			if (result.contains("OK")) {
				result = result.substring(3);
				String[] ln2 = result.split("XDRX");
				if (ln2.length > 1) {
					sharedwith_name.set(rownum, ln2[1] + " (" + ln2[0] + ")");
					LinearLayout sl = (LinearLayout) sharingview.findViewById(R.id.shared_with_list);


					((TextView) (
							(LinearLayout) sl.findViewWithTag(Integer.toString(rownum)))
							.findViewById(R.id.vrs_shared_name))
							.setText(sharedwith_name.get(rownum));


				}
			}
		}

		@Override
		protected void onPreExecute() {

		}
	}

	// download everything associated with the mech
	private class DownloadEverythingTask extends AsyncTask2 {

		@Override
		protected String doInBackground(String... params) {

			// For each unit, caches its picture at size 200 and at full size, then fluff text for
			// every weapon, ammo type, armor, internal structure and switchable equipment. Each
			// item is fetched only when the cache reports that it needs a refresh.
			for (VRS_Mech v : vrs_mechs) {
				String f = v.getMech().get_picturefile();
				Bitmap bmap = null;
				if (mfc.CheckRefreshCache(f)) {
					String url = MFCommon.PICSELECTOR + "img=" + f + "&size=200";
					try {
						InputStream is = FirebasePerfUrlConnection.openStream(new URL(url));
						try {
							bmap = BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
					} catch (Exception e) {
						Log.e("Error", String.valueOf(e.getMessage()));
						e.printStackTrace();
					}
					if (bmap != null) MFCommon.WriteCacheBitmap(f, bmap);
				}


				bmap = null;
				String bigf = "big" + f;
				if (mfc.CheckRefreshCache(bigf)) {
					String url = MFCommon.PICSELECTOR + "img=" + f;

					try {
						InputStream is = FirebasePerfUrlConnection.openStream(new URL(url));
						try {
							bmap = BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
					} catch (Exception e) {
						Log.e("Error", String.valueOf(e.getMessage()));
						e.printStackTrace();
					}
					if (bmap != null) MFCommon.WriteCacheBitmap(bigf, bmap);
				}


				//WEAPONS & EQUIPMENTS
				for (VRS_Mech_Weapon vw : v.vrs_mechs_weapons) {
					MechWeapon mw = v.getMech().get_Mech_weapons().get(vw.getMechs_weapons_i());
					DownloadContent(MFCommon.FLUFFWS_PATH,
							"wpn" + Integer.toString(mw.get_mechtech_wpn_id()),
							mw.get_mechtech_wpn_id(),
							0);
				}
				for (VRS_Mech_Ammo va : v.vrs_mechs_ammos) {
					int weapid = VRSCommon.GetMechtech_wpn_for_SpecAmmo(va, v.getMech(),
							va.getAmmo_spec(), ALL_AMMO, weaponlist);
					if (weapid > -1) {
						DownloadContent(MFCommon.AMMOFLUFFWS_PATH,
								"eq" + Integer.toString(weapid), weapid, 1);
					}
				}

				//ARMOR
				int armid = VRSCommon.getArmorCodeToArmorType(v.getMech().get_armor_type());
				String l = "eqo" + Integer.toString(armid);
				DownloadContent(MFCommon.AMMOFLUFFWS_PATH, l, armid, 2);

				//INTERNAL
				int iid = VRSCommon.getInternalCodeToInternalType(v.getMech().get_internaltype());
				l = "eqo" + Integer.toString(iid);
				DownloadContent(MFCommon.AMMOFLUFFWS_PATH, l, iid, 2);


				//COOLANTPOD
				v.getMech().get_coolantpod();

				//FLEXEQ
				for (int i = 0; i < v.c_flexeq.size(); i++) {
					int fid = v.flexequipments.get(v.c_flexeq.get(i).distroeqs_index)
							.mechtech_wpn_id;
					String fls = "wpno" + Integer.toString(fid);
					DownloadContent(MFCommon.FLUFFWS_PATH, fls, fid, 3);
				}
			}
			return "";
		}

		/**
		 * Sends the id encrypted and hex-encoded in the URL, joins the reply lines without
		 * separators and caches the result under localstoragename. Returns true only when
		 * something was written.
		 */
		private boolean DownloadContent(String wsurl, String localstoragename, int id, int type) {

			if (mfc.CheckRefreshCache(localstoragename)) {

				String b = "err:downloadfailed";
				String u = Integer.toString(id);
				try {
					String hexid = MCrypt.bytesToHex(new MCrypt().encrypt(u));
					URL url = new URL(wsurl + hexid);
					URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(
							url.openConnection());
					urlConnection.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
					urlConnection.setReadTimeout(30000);

					try (BufferedReader in = new BufferedReader(
							new InputStreamReader(urlConnection.getInputStream()))) {
						b = "";
						String s;
						while ((s = in.readLine()) != null) {
							b += s;
						}
						in.close();
					}
				} catch (Exception e) {
					b = "err:downloadfailed";
				}

				if (!b.contains("err:downloadfailed")) {
					mfc.WriteCacheFile(localstoragename, b);

					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			// A non-cancellable spinner stays up until onPostExecute dismisses it.
			progressDialog = ProgressDialog2.show(MFVRS.this, "", "Downloading Content...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog2.STYLE_SPINNER);
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing()) return;
			progressDialog.dismiss();
		}
	}

	// SaveBattleTask
	public class SaveBattleTask extends AsyncTask2 {

		/**
		 * The battle and unit list to save off the UI thread; displayhints here only controls the
		 * start and result notices.
		 */
		final VRS_Battle vrs_b;
		final List<VRS_Mech> vrs_vrm;
		final boolean displayhints;

		public SaveBattleTask(VRS_Battle b,
				List<VRS_Mech> vrm,
				boolean dh) {
			vrs_b = b;
			vrs_vrm = vrm;
			displayhints = dh;
		}

		@Override
		protected String doInBackground(String... params) {
			db.SaveVRS_Battle(vrs_b, true);
			boolean vrmres = db.SaveVRS_Mechs(vrs_vrm, 1, vrs_b.getId());
			return (vrmres) ? "ok" : "err";

		}

		@Override
		protected void onPreExecute() {
			if (displayhints) {
				MFCommon.NotifyUser("Saving Started. Don't exit the app until it's done!",
						MFVRS.this);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing()) return;
			if (result.contains("err")) {
				if (displayhints) MFCommon.NotifyUser("Unit Save Error", MFVRS.this);
			} else {
				if (displayhints) MFCommon.NotifyUser("Battle Status Saved", MFVRS.this);

			}


		}
	}

	/**
	 * Dialog-fragment version of the sync chooser built in onCreate; the picked position goes to
	 * SettleConflict.
	 */
	public class SyncMethodFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = mfc.getDialogBuilder();
			builder.setTitle("Choose Sync Mode")
					.setCancelable(true)
					.setItems(R.array.sync_modes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SettleConflict(which);
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}

	}
}

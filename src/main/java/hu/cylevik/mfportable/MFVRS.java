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

// Activity that tracks VRS battles: creation and saving of state, back and pause handling,
// the options menu, the help display and the database setup.
public class MFVRS extends AppCompatActivity {

    VRS_Battle vrs_battle;
    List<VRS_Mech> vrs_mechs;
    ViewPager2 mViewPager;
    TabsAdapter2 mTabsAdapter;
    public DatabaseHandler db;

    ActionBar bar;
    BroadcastReceiver _broadcastReceiver;

    MechCommon mc;
    MFBilling billing;
    MFCommon mfc;

    public MFFavourites mff;
    MFSync sync;

    DecimalFormat dF;

    int mfuserid;

    List<VRS_Battle> allbattles;
    MyVRSBattleAdapter battleadapter;

    boolean VRSProOption = false;

    private ProgressDialog2 progressDialog, progressDialog2;

    static final int BATTLELOG = 0xFFCCCCCC;
    static final int BATTLELOG_SELECTED = 0xFFCCFFCC;
    static final int SAVESTATEMODE = 2;
    static final int MECHREQUESTID = 999;

    public static int UNDO_SIZE = 1;
    public static final int ROUNDSTOKEEPPHASEHINTS = 1;

    static final int DEFAULT_GUNNERY = 4;
    static final int DEFAULT_PILOTING = 5;

    String screenorientation = "normal-port";

    int requestid = -1;

    String rawstr = "";

    List<VRS_Mech> vrs_mechs_stored = null;
    int stored_phase = 0;

    boolean disablewarning_heatsinks = false;
    int vrs_battle_id_counter = 0;
    int vrs_battle_maps_id_counter = 0;
    int vrs_mech_id_counter = 0;
    int vrs_mech_ammo_id_counter = 0;
    int vrs_mech_weapon_id_counter = 0;

    int logmode = 0;

    boolean selectioninprogress = false;

    boolean battletimer = false, oldbattletimer = false;
    long oldtimerlastupdated;

    public final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm");
    public final SimpleDateFormat FULLDATEFORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");

    boolean backpressed = false;
    boolean usedoublecolumn = true;
    boolean usewidelayout = true;
    boolean logging = true;
    boolean memdebug = false;

    int pagecnt;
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

    int phasehintscount = 0;

    VRSRosterFragment vrsroster;

    List<Integer> ENERGY_WPN = null;
    List<Integer> BALLISTIC_WPN = null;
    List<Integer> MISSILE_WPN = null;
    List<Integer> MISSILE_WPN_ALL = null;
    List<Integer> MELEE_WPN = null;
    List<Integer> ALL_WPN = null;

    List<Mechtech_ammo> ALL_AMMO = null;

    List<List<VRS_Mech>> vrsmech_undo = null;
    List<List<VRS_Mech>> vrsmech_redo = null;

    View sharingview;
    List<VRS_Map> maplist = null;

    List<String> sharedwith;
    List<String> sharemode;
    List<Integer> userids;
    List<String> users;
    List<String> sharedwith_name;
    ArrayAdapter sa_users;
    Integer selecteduserid = -1;
    int selectedid;

    HashMap<Integer, Mechtech_wpn> weaponlist;

    String unittype;
    int unitid;
    String unitname;
    String lastchar = " ";
    AlertDialog syncmethodchooser;

    int selectedbattle = -1;
    static final String recordidentifier = "VRSBATTLE";
    static final String[] NONCRITICALEQUIPMENTS = {"case", "triple strength", "modular"};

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

        ReloadWpnCatalogs();
        // The value is truncated to one decimal, never rounded up: 3.97 shows as "3.9", and 2.0
        // shows as "2".
        dF = new DecimalFormat("#.#");
        dF.setRoundingMode(RoundingMode.DOWN);

        try {
            // -1 marks a missing or non-numeric user id preference and is passed to the battle
            // query as is.
            mfuserid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
        } catch (Exception e) {
            mfuserid = -1;
        }

        // These defaults are written on every start until onResume shows the help and sets
        // "firstrun_vrs".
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

        RefreshParams();
        try {
            // Undo depth is capped at 7. A missing or non-numeric preference gives 1.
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
        // Id counters for new records start from the values held by DatabaseHandler.
        vrs_battle_id_counter = DatabaseHandler.getVRS_Battle_id();
        vrs_battle_maps_id_counter = DatabaseHandler.getVRS_Battle_maps_id();
        vrs_mech_id_counter = DatabaseHandler.getVRS_Mech_id();
        vrs_mech_ammo_id_counter = DatabaseHandler.getVRS_mechs_ammos_id();
        vrs_mech_weapon_id_counter = DatabaseHandler.getVRS_mechs_weapons_id();

        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
        // The index of the chosen list item is passed directly to SettleConflict.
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

        if (icicle != null) {

            try {
                vrs_mechs = new ArrayList<>();
                vrs_mechs_stored = new ArrayList<>();
                stored_phase = icicle.getInt("stored_phase");

                int id = icicle.getInt("vrs_battle_id");
                vrs_battle = db.getVRS_Battle(id);
                if (vrs_battle != null) {
                    vrs_mechs = db.getVRS_Mechs(vrs_battle.getId(), 1);

                    vrsmech_undo.clear();
                    vrsmech_redo.clear();

                    // Saved state keeps one stored mech per position under "vrs_mechs_stored" plus
                    // the index. The undo and redo lists get one entry per mech, so all three
                    // lists stay index-aligned with vrs_mechs.
                    for (i = 0; i < vrs_mechs.size(); i++) {
                        vrs_mechs_stored.add((VRS_Mech) icicle.getSerializable("vrs_mechs_stored" + i));
                        vrsmech_undo.add(new ArrayList<VRS_Mech>());
                        vrsmech_redo.add(new ArrayList<VRS_Mech>());
                    }

                    // This overwrites the phase read from the bundle above, so the bundle value
                    // only survives when the battle id no longer loads.
                    stored_phase = vrs_battle.getBattlemode();
                    vrs_battle.SetInitiativeFromMechs(vrs_mechs);
                }

                // Tab 0 is always rebuilt as the roster; the others become mech tabs keyed by
                // their saved unit index. With no saved tabs, or on any restore failure, a single
                // Roster tab is used.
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
            try {
                final Intent intent = getIntent();
                // getStringExtra returns null when the extra is absent, and the resulting
                // exception leaves requestid at -1.
                if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                }
            } catch (Exception e) {
                requestid = -1;
            }

            allbattles = db.getVRS_Battles(true, mfuserid);

            if (allbattles != null && allbattles.size() > 0) {

                // Fallback order: the id stored in "lastvrsbattle", else the first battle in the
                // list. If the stored id no longer loads, vrs_battle stays null and a new battle
                // is created below.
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
                shouldcreatebattle = true;
                CreateNewBattle();
            }

            // An import request always starts a fresh battle. Without the pro option, existing VRS
            // records are purged first.
            if (requestid > -1) {
                if (!VRSProOption) db.PurgeVRS_Records();
                CreateNewBattle();
                ImportRoster(requestid, true);
            }

            // On a fresh start the roster tab is added only after the battle and its mech lists
            // exist.
            mTabsAdapter.addTab("Roster", VRSRosterFragment.class, -1, "", "");
        }

        findViewById(R.id.notice).setVisibility(View.GONE);

        try {
            // Billing is null when its setup throws, so later users must handle null.
            billing = new MFBilling(this, 0);
        } catch (Exception e) {
            billing = null;
        }

        sync = new MFSync(db, mfc, this);

        try {
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    menu.clear();
                    CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    // Returning false reports the item as not consumed here.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A newly created battle pulls the remote battles with mode "FL". An existing battle
        // follows the sync policy instead.
        if (VRSProOption && mfc.get_Preference("pref_mflogin") && mfc.isOnline() && shouldcreatebattle) {
            sync.RefreshVRS(true, new MFSync.AsyncResponse() {
                @Override
                public void processFinish(int uid, String result) {
                    // The sync answer can arrive after the activity is closing; the result is
                    // dropped then.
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

            // Policy 0 asks the user, 1 goes straight to the method chooser, and any other value,
            // including the "2" stored by the neutral button, skips syncing.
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
        // Persisting to the database happens before the bundle is filled. Both blocks swallow
        // exceptions so that super.onSaveInstanceState is always reached.
        try {
            StopTimer();
            MFCommon.set_PreferenceString("lastvrsbattle", Integer.toString(vrs_battle.getId()), this.getApplicationContext());

            vrsroster.SaveAllInfo(false);
            vrs_battle.setBattle_last_access(System.currentTimeMillis());
            db.SaveVRS_Battle(vrs_battle, true);
        } catch (Exception e) {
        }

        // Keys written here must match the ones onCreate reads back: "vrs_mechs_stored"+i, the
        // "tab_*"+i group, "tabcnt", "stored_phase" and "vrs_battle_id".
        try {
            for (i = 0; i < vrs_mechs.size(); i++) {
                outState.putSerializable("vrs_mechs_stored" + i, vrs_mechs_stored.get(i));
            }

            i = 0;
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

    public byte[] Compress(Object obj) {
        byte[] compressed = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            ObjectOutputStream oos = new ObjectOutputStream(gos);
            oos.writeObject(obj);
            // Closing the object stream finishes the GZIP trailer, so the bytes are read only
            // after close. Any failure returns null.
            oos.close();
            compressed = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return compressed;
    }

    public VRS_Mech DeCompress(final byte[] compressed) {
        VRS_Mech obj = null;
        // The input array must not be null, because this constructor runs outside the try. Corrupt
        // data or a different stored type returns null instead.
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
        // Back from a mech tab returns to the roster. Only back from the roster saves and leaves.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        } else {
            StopTimer();
            MFCommon.set_PreferenceString("lastvrsbattle", Integer.toString(vrs_battle.getId()), this.getApplicationContext());

            vrsroster.SaveAllInfo(false);
            vrs_battle.setBattle_last_access(System.currentTimeMillis());
            boolean ok = db.SaveVRS_Battle(vrs_battle, true) > -1;
            ok = db.SaveVRS_Mechs(vrs_mechs, 1, vrs_battle.getId()) && ok;
            // A successful save clears this flag so the onPause that follows finishing does not
            // save the battle again. A failed save leaves it set, so onPause tries once more.
            // onResume sets it back to true.
            displayhints = !ok;
            if (ok) MFCommon.NotifyUser("Battle and Mech Status Saved", this);

            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Only the battle record is saved here, not the mechs; mechs are saved on back press. All
        // failures, including a null battle or roster, end in a notice instead of a crash.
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

        if (!mfc.get_Preference("firstrun_vrs")) {
            ShowHelp_VRS();
            mfc.set_Preference("firstrun_vrs", true);
        }
    }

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

    public void ShowHelp_VRS() {
        HelpDialog helpdialog;
        // The help image follows the visible page: roster help on tab 0, detail help elsewhere.
        if (mViewPager.getCurrentItem() == 0) {
            helpdialog = new HelpDialog(this, ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_vrs_roster));
        } else {
            helpdialog = new HelpDialog(this, ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_vrs_detail));
        }
        helpdialog.setTitle("Quick Help");
        helpdialog.show();
    }

    public void CreateDB() {
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception e) {
            // A database that cannot be created aborts onCreate with an Error instead of
            // continuing without data.
            throw new Error("Unable to create database");
        }
    }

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
        // Every branch, handled or not, ends in the superclass result.
        return super.onOptionsItemSelected(item);
    }
}

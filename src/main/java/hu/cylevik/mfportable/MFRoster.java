/*
 * Hosts the roster editor and every opened unit as pages of a ViewPager2 driven by a TabsAdapter2,
 * with the roster always created as the first page. onCreate sets up the static database, the
 * shared helper objects and the tabs, rebuilding open tabs from the saved state that
 * onSaveInstanceState writes under matching keys. OpenUnit picks a unit fragment from a one-letter
 * type code, adds it as a new tab and switches to it. Menus, preferences, network posts and user
 * notices are forwarded to the MFCommon instance or its static methods.
 */
package hu.cylevik.mfportable;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.apache.http.NameValuePair;

/*****
 * Roster Editing and Opening Units for use. Each Unit opens into a Tab like
 * in a Web Browser.
 *****/

public class MFRoster extends AppCompatActivity {

    /**
     * Static, so every holder of the class shares the single handler that CreateDB assigns on each
     * onCreate.
     */
    public static DatabaseHandler db;
    public MFFavourites mff;
    ViewPager2 mViewPager;
    TabsAdapter2 mTabsAdapter;
    ActionBar bar;
    RosterFragment rosterfragment;
    MFCommon mfc;
    MechCommon mc;
    BACommon bc;
    VehicleCommon vc;
    AeroCommon ac;
    SupportCommon sc;
    InfantryCommon ic;
    int selectedid;
    int pagecnt;
    MFSync sync;
    int unitid;
    String unittype;
    String unitname;
    int unitgunnery;
    int unitpiloting;
    String unitcrew;
    String screenorientation = "normal-port";
    boolean dontshowinvalid = false;
    boolean backpressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database location must be set before CreateDB builds the handler, and mfc must exist
        // before any preference read below.
        System.gc();
        super.onCreate(savedInstanceState);
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfroster);
        CreateDB();
        Display display = getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);
        mff = new MFFavourites(this, display);
        mc = new MechCommon();
        bc = new BACommon();
        vc = new VehicleCommon();
        ac = new AeroCommon();
        sc = new SupportCommon();
        ic = new InfantryCommon();
        // The value is read once at creation, so a later change to this preference is only seen
        // after the activity is recreated.
        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
        MFCommon.ShowAds_new(this);
        mViewPager = findViewById(R.id.pager);
        screenorientation = (String) mViewPager.getTag();
        mTabsAdapter = new TabsAdapter2(this, mViewPager);

        // Restores tabs from the keys "tabcnt" and "tab0".."tabN-1" written in
        // onSaveInstanceState; any exception while reading or rebuilding falls back to a single
        // fresh Roster tab.
        if (savedInstanceState != null) {
            int pagecnt;
            try {
                pagecnt = savedInstanceState.getInt("tabcnt");
                ArrayList<TabInfo> tabslist = new ArrayList<>();
                for (int i = 0; i < pagecnt; i++) {
                    tabslist.add(savedInstanceState.getParcelable("tab" + i));
                }
                mTabsAdapter.Rebuild(tabslist);
            } catch (Exception e) {
                // In the order OpenUnit uses, this passes unit id -1, empty type, name and crew,
                // gunnery 4 and piloting 5.
                mTabsAdapter.addTab("Roster", RosterFragment.class, -1, "", "", 4, 5, "");
            }
            mViewPager.setCurrentItem(savedInstanceState.getInt("tab"));
        } else {
            mTabsAdapter.addTab("Roster", RosterFragment.class, -1, "", "", 4, 5, "");
        }
        // Created last because it needs the database from CreateDB and the mfc helper.
        this.sync = new MFSync(MFRoster.db, mfc, this);

        try {
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    // Clearing first keeps repeated menu creation from stacking duplicate items
                    // before the roster menu is inflated.
                    menu.clear();
                    CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Tab indexes count up from zero in adapter order, and the final count is stored so
        // onCreate knows how many "tab" keys to read; an exception part way leaves "tabcnt"
        // unwritten, which makes onCreate fall back to the Roster tab.
        super.onSaveInstanceState(savedInstanceState);
        int pagecnt;
        try {
            pagecnt = 0;
            for (TabInfo tmp : mTabsAdapter.mTabs) {
                savedInstanceState.putParcelable("tab" + pagecnt, tmp);
                pagecnt++;
            }
            savedInstanceState.putInt("tabcnt", pagecnt);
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
        // Points the static context in MFCommon at this activity each time it comes to the front.
        MFCommon.ctx = this;
        // The preference flag makes the quick help appear only on the first resume ever, not on
        // each launch.
        if (!mfc.get_Preference("firstrun_roster")) {
            ShowHelp_Roster();
            mfc.set_Preference("firstrun_roster", true);
        }
    }

    public boolean CreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mfroster, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Page 0 is the roster tab, so back from any unit tab returns to the roster and only back
        // from the roster leaves the activity.
        int currentpage = mViewPager.getCurrentItem();
        if (currentpage != 0) {
            mViewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    public void ShowHelp_Roster() {
        HelpDialog helpdialog = new HelpDialog(this, ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_rostereditor));
        helpdialog.setTitle("Quick Help");
        helpdialog.show();
    }

    public void CreateDB() {
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception e) {
            // A database that cannot be created is turned into an unchecked Error, ending the app
            // instead of continuing without data.
            throw new Error("Unable to create database");
        }
    }

    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                ShowHelp_Roster();
                break;
            case R.id.action_quit:
                finish();
                break;
            case R.id.action_settings:
                mfc.OpenSettings(MFRoster.this);
                break;
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(MFRoster.this);
                break;
            case R.id.action_about:
                mfc.OpenAbout(MFRoster.this);
                break;
            // Returns false at once, without passing the item to the superclass as the other cases
            // do.
            case R.id.action_eraseallrosters:
                return false;

        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(String message) {
        NotifyUser_Short(message);
    }

    public boolean isOnline() {
        return mfc.isOnline();
    }

    public boolean get_Preference(String key) {
        return mfc.get_Preference(key);
    }

    public String get_PreferenceString(String key) {
        return mfc.get_PreferenceString(key);
    }

    public void set_PreferenceString(String key, String value) {
        mfc.set_PreferenceString(key, value);
    }

    public String postData(String address, List<NameValuePair> params) {
        return MFCommon.postData(address, params);
    }

    public void NotifyUser(String alert) {
        MFCommon.NotifyUser(alert, MFRoster.this);
    }

    public void NotifyUser_Short(String alert) {
        MFCommon.NotifyUser_Short(alert);
    }

    //TAB CREATION ROUTINE
    public void OpenUnit(int unitid, String unitname, String unittype, int unitgunnery, int unitpiloting, String unitcrew) {
        int tab_id = 0;
        this.unitid = unitid;
        this.unitname = unitname;
        this.unittype = unittype;
        this.unitgunnery = unitgunnery;
        this.unitpiloting = unitpiloting;
        this.unitcrew = unitcrew;
        if ((unittype.equals("M")) || (unittype.equals("P")) || (unittype.equals("B"))) {
            tab_id = mTabsAdapter.addTab(unitname, MechBattletechFragment2.class, unitid, unittype, unitname, unitgunnery, unitpiloting, unitcrew);
        }
        if (unittype.equals("V")) {
            tab_id = mTabsAdapter.addTab(unitname, VehicleBattletechFragment2.class, unitid, unittype, unitname, unitgunnery, unitpiloting, unitcrew);
        }
        if (unittype.equals("A")) {
            tab_id = mTabsAdapter.addTab(unitname, AeroBattletechFragment2.class, unitid, unittype, unitname, unitgunnery, unitpiloting, unitcrew);
        }
        if (unittype.equals("I")) {
            tab_id = mTabsAdapter.addTab(unitname, InfantryBattletechFragment2.class, unitid, unittype, unitname, unitgunnery, unitpiloting, unitcrew);
        }
        if (unittype.equals("S")) {
            tab_id = mTabsAdapter.addTab(unitname, SupportBattletechFragment2.class, unitid, unittype, unitname, unitgunnery, unitpiloting, unitcrew);
        }
        // Uses the value addTab returned as the page index, so the new tab becomes visible at
        // once.
        mViewPager.setCurrentItem(tab_id);
    }

    public void CloseUnit(int unitid) {
        mTabsAdapter.removeTab();
    }

}

/*
 * Robolectric tests of the mech database screen MFMain, reached the way a user reaches it: MFStart
 * twice, the offline login, then a launcher button. The helpers chain launcherFromStart, module
 * and open, and then category, search, tapRow and customFilter drive the browse list and the
 * detail, record sheet and critical pages. names and texts read the results back. The app finishes
 * work asynchronously, so every step is followed by idle, which advances the looper clock and also
 * yields real time. The download tests start a local MFServer and store its address under
 * PREF_SERVER_URL before opening the screen.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The mech database (MFMain), reached from MFStart -> offline -> launcher -> Mechs. */
@RunWith(RobolectricTestRunner.class)
public class MechDatabaseTest {

    /**
     * Runs before each test and grants the network and notification permissions, so the
     * activities' permission checks pass without a prompt.
     */
    @Before
    public void installTimePermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    static void idle(int ms) throws InterruptedException {
        // ms / 250 rounds down, so idle(1000) takes four steps and any value under 250 does
        // nothing. Each step advances the looper clock by 250 ms to run due posts, then sleeps 20
        // ms of real time so background threads can deliver results.
        for (int i = 0; i < ms / 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }

    /** MFStart (first and second start), offline, the launcher's Mechs button: the intent it sends. */
    static Intent mechsFromStart() throws Exception {
        return moduleFromStart("Mechs");
    }

    /** MFStart (first and second start), offline, the launcher's button of that name: the intent it sends. */
    static Intent moduleFromStart(String button) throws Exception {
        return module(launcherFromStart(), button);
    }

    /** MFStart (first and second start), offline: the launcher it opens. */
    static MFLauncher launcherFromStart() throws Exception {
        return launcherFromStart(null);
    }

    /** The same, the second start with the given intent (null: as from the home screen). */
    static MFLauncher launcherFromStart(Intent start) throws Exception {
        // The first start is idled for 5 s and closed before the second start begins. Only the
        // second start, which may carry the given intent, is used to reach the launcher.
        try (ActivityController<MFStart> first = Robolectric.buildActivity(MFStart.class).setup()) {
            idle(5000);
        }
        try (ActivityController<MFStart> c = Robolectric.buildActivity(MFStart.class, start).setup()) {
            idle(3000);
            // Taps the offline login. The intent it starts becomes the launcher's own intent.
            c.get().findViewById(R.id.login_offline).performClick();
            idle(1000);
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            return Robolectric.buildActivity(MFLauncher.class, next).setup().get();
        }
    }

    /** The launcher's button of that name tapped: the intent it sends. */
    static Intent module(MFLauncher launcher, String button) {
        LinearLayout modules = launcher.findViewById(R.id.mflauncher_list);
        // Every child of the launcher list is cast to Button, and a child of another type throws
        // ClassCastException. The first child whose label matches exactly is tapped. If none
        // matches, an AssertionError names the missing button.
        for (int i = 0; i < modules.getChildCount(); i++) {
            Button b = (Button) modules.getChildAt(i);
            if (b.getText().toString().equals(button)) {
                b.performClick();
                return shadowOf(launcher).getNextStartedActivity();
            }
        }
        throw new AssertionError("no " + button + " button");
    }

    static MFMain open(Intent intent) throws Exception {
        MFMain mf = Robolectric.buildActivity(MFMain.class, intent).setup().get();
        idle(2000);
        return mf;
    }

    /** The text of every TextView under v, one line each. */
    static String texts(View v) {
        // Depth first, a view's own text comes before its children's. Buttons and edit fields are
        // TextViews too, so their text is included.
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Chooses a category by its name in the browser's category spinner. */
    static void category(MFMain mf, String name) throws Exception {
        android.widget.Spinner cats = mf.findViewById(R.id.source_spinner);
        // Matches the spinner item's toString exactly. After selecting it, idles 1 s so the list
        // reloads. An unknown name throws AssertionError.
        for (int i = 0; i < cats.getCount(); i++) {
            if (cats.getItemAtPosition(i).toString().equals(name)) {
                cats.setSelection(i);
                idle(1000);
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** The launcher's Mechs screen with the "All" category chosen in its spinner. */
    static MFMain openAll() throws Exception {
        MFMain mf = open(mechsFromStart());
        category(mf, "All");
        return mf;
    }

    /** Taps the row of the list that shows the given name. */
    static void tapRow(MFMain mf, String name) throws Exception {
        FastSearchListView list = mf.findViewById(R.id.mechlist);
        // The index in browsefragment.allmechs is used as the list position, so this relies on the
        // rows being in the same order as allmechs. Only the first row with that name is tapped.
        for (int i = 0; i < mf.browsefragment.allmechs.size(); i++) {
            if (mf.browsefragment.allmechs.get(i).get_name().equals(name)) {
                list.performItemClick(null, i, 0);
                idle(1000);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsTheSeededMechs() throws Exception {
        Intent intent = mechsFromStart();
        assertEquals(MFMain.class.getName(), intent.getComponent().getClassName());
        MFMain mf = open(intent);
        category(mf, "All");
        List<String> names = new ArrayList<>();
        for (MechRecord m : mf.browsefragment.allmechs) names.add(m.get_name());
        assertTrue(names.toString(), names.contains("Atlas") && names.contains("Locust") && names.contains("Hunchback"));
    }

    @Test
    public void opensTheDetailRecordSheetAndCriticalPages() throws Exception {
        MFMain mf = openAll();
        tapRow(mf, "Atlas");
        // Tapping a row moves the view pager to page 1, the detail page, and fills the detail,
        // record sheet and critical pages for that unit.
        assertEquals(1, mf.mViewPager.getCurrentItem());
        String detail = texts(mf.detailfragment.getView());
        assertTrue(detail.contains("ATLAS AS7-D"));
        assertTrue(detail.contains("100 tons"));
        assertTrue(detail.contains("1 Autocannon/20 [RT]"));
        assertTrue(detail.contains("Technical Readout: 3025"));
        String sheet = texts(mf.battletechfragment.getView());
        assertTrue(sheet.contains("MOVEMENT AND ENGINE"));
        assertTrue(sheet.contains("304"));
        String crits = texts(mf.criticalfragment.getView());
        assertTrue(crits.contains("STANDARD ENGINE"));
    }

    /** A Clan battle armor's record sheet gives the BV2 of a five-trooper point as five troopers' BV2. */
    @Test
    public void clanBattleArmorSheetShowsTheBv2OfAFiveTrooperPoint() throws Exception {
        MFMain mf = openAll();
        // Filters the list by faction first, so the Elemental row can be tapped.
        filterByFaction(mf, "Clan Wolf");
        tapRow(mf, "Elemental");
        String sheet = texts(mf.battletechfragment.getView());
        assertTrue(sheet, sheet.contains("320 for a clan point(5)"));
    }

    static List<String> names(MFMain mf) {
        List<String> names = new ArrayList<>();
        for (MechRecord m : mf.browsefragment.allmechs) names.add(m.get_name());
        return names;
    }

    static void search(MFMain mf, String text) throws Exception {
        ((android.widget.TextView) mf.findViewById(R.id.searchbox)).setText(text);
        mf.findViewById(R.id.dosearch).performClick();
        idle(1000);
    }

    @Test
    public void searchByNameListsOnlyTheMatches() throws Exception {
        MFMain mf = openAll();
        search(mf, "Hunch");
        // The partial text "Hunch" must match only the Hunchback.
        assertEquals(List.of("Hunchback"), names(mf));
    }

    @Test
    public void searchWithoutMatchShowsAnEmptyList() throws Exception {
        MFMain mf = openAll();
        search(mf, "zzzz");
        assertTrue(names(mf).isEmpty());
    }

    @Test
    public void emptySearchFieldKeepsTheList() throws Exception {
        MFMain mf = openAll();
        List<String> before = names(mf);
        search(mf, "");
        // An empty query leaves the list exactly as before, in the same order.
        assertEquals(before, names(mf));
    }

    @Test
    public void weightClassFilterListsOnlyThatClass() throws Exception {
        MFMain mf = openAll();
        // The Light weight class lists only the Locust.
        category(mf, "Light");
        assertEquals(List.of("Locust"), names(mf));
    }

    @Test
    public void sortByTonnageBothWays() throws Exception {
        MFMain mf = openAll();
        ((android.widget.Spinner) mf.findViewById(R.id.browse_orderby)).setSelection(1); // Tonnage
        idle(1000);
        // Order-by position 1 sorts by tonnage ascending, so the Atlas at 100 tons comes last.
        assertEquals(List.of("Locust", "Hunchback", "Warhammer", "Atlas"), names(mf));
        // The direction button reverses the order of the same four units.
        mf.findViewById(R.id.orderby_forward).performClick();
        idle(1000);
        assertEquals(List.of("Atlas", "Warhammer", "Hunchback", "Locust"), names(mf));
    }

    @Test
    public void favouriteAddedShowsInFavouritesAndCanBeRemoved() throws Exception {
        MFMain mf = openAll();
        tapRow(mf, "Hunchback");
        // The favourite button toggles. The first tap adds the Hunchback, and going back to the
        // list makes Favourites show it alone. The second tap removes it, and reselecting category
        // 0 must then list nothing.
        mf.detailfragment.getView().findViewById(R.id.favbutton).performClick();
        idle(500);
        mf.onBackPressed();
        category(mf, "Favourites");
        assertEquals(List.of("Hunchback"), names(mf));
        tapRow(mf, "Hunchback");
        mf.detailfragment.getView().findViewById(R.id.favbutton).performClick();
        idle(500);
        mf.browsefragment.SelectCat(0);
        idle(1000);
        assertTrue(names(mf).isEmpty());
    }

    @Test
    public void shareSendsTheUnitLink() throws Exception {
        MFMain mf = openAll();
        tapRow(mf, "Atlas");
        // Sharing goes through a chooser. The wrapped send intent's text is SHARE_MECH followed by
        // the unit's id, which is 1 for the Atlas.
        mf.detailfragment.getView().findViewById(R.id.action_unitshare).performClick();
        Intent chooser = shadowOf(mf).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MFCommon.SHARE_MECH + "1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textExportShowsTheUnit() throws Exception {
        MFMain mf = openAll();
        tapRow(mf, "Atlas");
        mf.detailfragment.getView().findViewById(R.id.action_unitexport).performClick();
        idle(500);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // The export dialog's text must include the unit name.
        assertTrue(texts(d.getWindow().getDecorView()).contains("Atlas"));
    }

    @Test
    public void printDownloadsTheRecordSheet() throws Exception {
        // Port 0 lets the server pick a free port, and getBaseUrl gives the real address. That
        // address is stored before the screen opens, so the screen uses it. The finally block
        // stops the server even when an assertion fails.
        mfserver.MFServer server = mfserver.MFServer.start(0, new java.io.File("target/server-data"));
        try {
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(MFCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
            MFMain mf = openAll();
            tapRow(mf, "Atlas");
            mf.detailfragment.getView().findViewById(R.id.detail_pdf).performClick();
            // the record sheet is requested from the server under a progress dialog
            android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The progress dialog is checked right after the click, before any idling, while the
            // request is still running. The later idle lets the download finish before the server
            // stops.
            assertTrue(progress.isShowing());
            assertTrue(texts(progress.getWindow().getDecorView()).contains("Downloading record sheet"));
            idle(3000);
        } finally {
            server.stop();
        }
    }

    @Test
    public void descriptionDownloadShowsTheServersText() throws Exception {
        // This server gets a fresh, empty temporary data directory.
        mfserver.MFServer server = mfserver.MFServer.start(0, java.nio.file.Files.createTempDirectory("mfserver").toFile());
        try {
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(MFCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
            MFMain mf = openAll();
            // Sets the flag that a login stores directly, instead of going through a login.
            MFCommon.set_Preference("pref_mflogin", true, mf); // the login stores it
            tapRow(mf, "Warhammer");
            mf.detailfragment.getView().findViewById(R.id.downloadfluffbutton).performClick();
            View fluff = mf.detailfragment.getView().findViewById(R.id.unit_fluffblock);
            // Polls up to 20 times at 250 ms each, about 5 s in all, and stops as soon as "70-ton"
            // appears. The assertion below prints the full text if it fails.
            for (int i = 0; i < 20 && !texts(fluff).contains("70-ton"); i++) idle(250);
            String text = texts(fluff);
            assertTrue(text, text.contains("The Warhammer WHM-6R is a 70-ton heavy BattleMech") && text.contains("NOTABLE WARRIORS"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void addToRosterOpensTheRosterChoice() throws Exception {
        MFMain mf = openAll();
        tapRow(mf, "Atlas");
        mf.detailfragment.getView().findViewById(R.id.action_unitroster).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AddUnitToRoster);
        assertTrue(d.isShowing());
    }

    @Test
    public void editOpensTheMechEditorOnTheUnit() throws Exception {
        MFMain mf = openAll();
        MFCommon.set_PreferenceString("pref_userid", "5", mf); // an account that has logged in once
        tapRow(mf, "Hunchback");
        mf.detailfragment.getView().findViewById(R.id.action_unitedit).performClick();
        Intent edit = shadowOf(mf).getNextStartedActivity();
        assertEquals(MFMechEditor.class.getName(), edit.getComponent().getClassName());
        // The editor gets the Hunchback's id 3 as the constraint extra and -2 as the request id.
        assertEquals("3", edit.getStringExtra("hu.cylevik.mfportable.constraint"));
        assertEquals("-2", edit.getStringExtra("hu.cylevik.mfportable.requestid"));
    }

    @Test
    public void simulateStartsTheSimulatorWithTheUnit() throws Exception {
        MFMain mf = openAll();
        tapRow(mf, "Hunchback");
        shadowOf(mf).clickMenuItem(R.id.action_sim);
        Intent sim = shadowOf(mf).getNextStartedActivity();
        assertEquals(MFSim.class.getName(), sim.getComponent().getClassName());
        // The simulator gets the selected unit's id, 3 for the Hunchback.
        assertEquals("3", sim.getStringExtra("hu.cylevik.mfportable.selectedid"));
    }

    @Test
    public void selectorModeReturnsTheChosenId() throws Exception {
        // the picker request other screens send: no constraint, request id -100
        Intent intent = mechsFromStart().putExtra("hu.cylevik.mfportable.constraint", "0")
                .putExtra("hu.cylevik.mfportable.requestid", "-100");
        // A numeric constraint and request id put MFMain in selector mode. The detail page then
        // shows a select button, and tapping it finishes the activity with RESULT_OK and the
        // Locust's id 2.
        MFMain mf = open(intent);
        assertTrue(mf.selectormode);
        category(mf, "All");
        tapRow(mf, "Locust");
        View select = mf.detailfragment.getView().findViewById(R.id.unitselectbutton);
        assertEquals(View.VISIBLE, select.getVisibility());
        select.performClick();
        assertTrue(mf.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(mf).getResultCode());
        assertEquals("2", shadowOf(mf).getResultIntent().getStringExtra("hu.cylevik.mfportable.selectedid"));
    }

    @Test
    public void invalidRequestIdOpensTheNormalBrowser() throws Exception {
        Intent intent = mechsFromStart().putExtra("hu.cylevik.mfportable.requestid", "abc")
                .putExtra("hu.cylevik.mfportable.constraint", "x");
        // A non-numeric request id and constraint fall back to -1 and 0 and leave selector mode
        // off. The "All" category still lists its four units.
        MFMain mf = open(intent);
        assertEquals(false, mf.selectormode);
        assertEquals(-1, mf.requestid);
        assertEquals(0, mf.constraint);
        category(mf, "All");
        assertEquals(4, names(mf).size());
    }

    @Test
    public void rowOptionsSimulateTheUnit() throws Exception {
        MFMain mf = openAll();
        FastSearchListView list = mf.findViewById(R.id.mechlist);
        int row = names(mf).indexOf("Hunchback");
        // Builds the Hunchback's row view straight from the adapter and taps its option button,
        // which must start an action mode. performIdentifierAction returns true only when the menu
        // handles the item.
        list.getAdapter().getView(row, null, list).findViewById(R.id.mechlist_option).performClick();
        assertNotNull(mf.mActionMode);
        assertTrue(mf.mActionMode.getMenu().performIdentifierAction(R.id.action_sim, 0));
        Intent sim = shadowOf(mf).getNextStartedActivity();
        assertEquals(MFSim.class.getName(), sim.getComponent().getClassName());
        assertEquals("Hunchback HBK-4G", sim.getStringExtra("hu.cylevik.mfportable.selectedmechname"));
    }

    @Test
    public void aRequestHandedToTheStartOpensTheUnit() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MFStart.class)
                .putExtra("hu.cylevik.mfportable.request_type", "mech").putExtra("hu.cylevik.mfportable.request_id", "3");
        MFLauncher launcher = launcherFromStart(start);
        MFMain mf = open(shadowOf(launcher).getNextStartedActivity());
        assertEquals(3, mf.selectedid);
        assertTrue(texts(mf.detailfragment.getView()).contains("HUNCHBACK HBK-4G"));
    }

    @Test
    public void aboutShowsTheInfoTheAppAndTheDatabaseVersion() throws Exception {
        MFMain mf = open(mechsFromStart());
        shadowOf(mf).clickMenuItem(R.id.action_about);
        // The about dialog's info text must include the app name, the app version and the version
        // DatabaseHandler reports.
        String about = texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.info_text));
        assertTrue(about, about.contains("MF Portable") && about.contains("App version: 14.5.1")
                && about.contains("Database version: " + DatabaseHandler.getDataBaseVersion()));
    }

    @Test
    public void customFilterByHeatSinksListsTheMechsWithThatMany() throws Exception {
        MFMain mf = openAll();
        // With a minimum of 15 heat sinks, only the Atlas and the Warhammer pass, in that order.
        android.app.AlertDialog f = customFilter(mf, R.id.heatsink);
        ((android.widget.TextView) f.findViewById(R.id.heatsinkmin)).setText("15");
        f.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals(List.of("Atlas", "Warhammer"), names(mf));
    }

    /** The mech database's custom filter dialog with the given criterion ticked. */
    static android.app.AlertDialog customFilter(MFMain mf, int criterion) throws Exception {
        // Choosing the "Custom filter" category opens the filter dialog. Ticking a criterion by
        // its checkbox id enables it, and the caller then fills the fields and presses the
        // positive button.
        category(mf, "Custom filter");
        android.app.AlertDialog f = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) f.findViewById(criterion)).setChecked(true);
        return f;
    }

    /** Lists only the given faction's units through the custom filter dialog. */
    static void filterByFaction(MFMain mf, String faction) throws Exception {
        android.app.AlertDialog f = customFilter(mf, R.id.faction);
        android.widget.Spinner s = f.findViewById(R.id.factionid);
        // Every matching item is selected in turn, so the last match wins. With no match, the
        // spinner keeps its current selection and the filter is still applied.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).toString().equals(faction)) s.setSelection(i);
        f.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
    }

    @Test
    public void customFilterByFactionListsThatFactionsUnits() throws Exception {
        MFMain mf = openAll();
        filterByFaction(mf, "Clan Wolf");
        // The Clan Wolf filter lists the Elemental and the Minotaur, in that order.
        assertEquals(List.of("Elemental", "Minotaur"), names(mf));
    }

    @Test
    public void alphaStrikeFilterListsOnlyTheMatchingCards() throws Exception {
        MFMain mf = openAll();
        // The Alpha Strike filter opens from the menu. Ticking the PV criterion with a 20..40
        // range keeps only the cards whose point value falls in that range.
        shadowOf(mf).clickMenuItem(R.id.action_asfilter);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) d.findViewById(R.id.pv)).setChecked(true);
        ((android.widget.EditText) d.findViewById(R.id.pvmin)).setText("20");
        ((android.widget.EditText) d.findViewById(R.id.pvmax)).setText("40");
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        // PV 52, 18, 28, 32: the Hunchback's and the Warhammer's cards are within 20..40
        assertEquals(List.of("Hunchback", "Warhammer"), names(mf));
    }
}

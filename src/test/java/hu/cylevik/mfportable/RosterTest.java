/*
 * Exercises the roster screens under Robolectric by building either the roster editor or the
 * launcher's Rosters screen, clicking through their views, menus and dialogs, and checking both
 * the in-memory roster and what the database stored. Shared helpers carry the common steps. idle()
 * drains the main looper, openEditor, newRoster and savedRoster produce an editor holding a
 * roster, and menu() and confirm() press a menu item or dialog button and then let posted work
 * run. setUp points the database at the test application before every test. Tests that post to a
 * server start a local MFServer inside the temporary folder, and the @After method stops it and
 * resets the server URL so no later test reaches it.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import java.util.ArrayList;
import java.util.List;
import mfserver.MFServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rosters: the roster list (MFRoster) and the roster editor (MFRosterEditor). */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {

    /**
     * Gives each test a fresh directory that is removed afterwards; the server's data goes under
     * its "server" subfolder, and generatorReady writes its unit pool there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs before every test, so each one finds the database created for the Robolectric
        // application.
        Application app = RuntimeEnvironment.getApplication();
        // Grants the network and notification permissions on the shadow application, so permission
        // checks made by the app under test see them as already granted.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        // The database location is taken from the application first; only then does a handler
        // create the database, so both editor and list screens open against it.
        DatabaseHandler.setDBLoc(app);
        new DatabaseHandler(app).createDataBase();
    }

    /**
     * Idles the main looper eight times for 250 ms each, moving its clock 2 s ahead and running
     * every task due within that span; a task posted with a 1500 ms delay, for example, runs
     * during the sixth round.
     */
    static void idle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /**
     * Builds the roster editor with an empty requestid extra, takes it through create, start and
     * resume with setup(), and idles so posted work has run before callers reach its fragments.
     */
    static MFRosterEditor openEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFRosterEditor.class);
        intent.putExtra("hu.cylevik.mfportable.requestid", "");
        MFRosterEditor editor = Robolectric.buildActivity(MFRosterEditor.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * Presses the options-menu item with this id through the activity's shadow, then idles so
     * dialogs and saves the item triggers are in place before the next step.
     */
    static void menu(android.app.Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /**
     * Clicks a button of the most recently created dialog; the cast needs that dialog to be an
     * AlertDialog, and a button the dialog lacks gives null and fails the click.
     */
    static void confirm(int which) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        ((android.app.AlertDialog) d).getButton(which).performClick();
        idle();
    }

    /**
     * Starts a new roster from the menu and types its name into the detail page's name field,
     * without saving, so callers can still change it or save it.
     */
    static MFRosterEditor newRoster(String name) {
        MFRosterEditor ed = openEditor();
        menu(ed, R.id.action_new);
        ((android.widget.EditText) ed.detailfragment.myrootview.findViewById(R.id.rostername)).setText(name);
        return ed;
    }

    /**
     * A first save must give the roster a positive id, store the typed name and make it the list's
     * only roster.
     */
    @Test
    public void createRoster() {
        MFRosterEditor ed = newRoster("Gray Death Legion");
        menu(ed, R.id.action_save);
        assertTrue(ed.selectedid > 0);
        Roster saved = MFRosterEditor.db.getRoster(ed.selectedid, false, ed.mfc);
        assertEquals("Gray Death Legion", saved.get_rostername());
        assertEquals(1, ed.browsefragment.allrosters.size());
    }

    @Test
    public void rosterIsSavedAfterItsTextExportWasShown() {
        // The text export is shown first; the later rename and save must still reach the database.
        MFRosterEditor ed = savedRoster("Kell Hounds");
        ed.detailfragment.myrootview.findViewById(R.id.action_unitexport).performClick();
        idle();
        ((android.widget.EditText) ed.detailfragment.myrootview.findViewById(R.id.rostername)).setText("Wolf's Dragoons");
        menu(ed, R.id.action_save);
        assertEquals("Wolf's Dragoons", MFRosterEditor.db.getRoster(ed.selectedid, false, ed.mfc).get_rostername());
    }

    /**
     * Same lookup as confirm() but returns the dialog so a test can inspect it; it fails when
     * nothing has been shown.
     */
    static android.app.Dialog latestDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    /** The latest shown dialog holding the view id. */
    static android.app.Dialog dialogWith(int id) {
        // Walks the shown dialogs from newest to oldest and skips those already dismissed, so the
        // open dialog holding the view wins over older ones; when none matches, the AssertionError
        // fails the test.
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog with " + id);
    }

    /**
     * newRoster followed by a save, checked to have given the roster a positive id, so tests can
     * add units, staff or money to a stored roster.
     */
    static MFRosterEditor savedRoster(String name) {
        MFRosterEditor ed = newRoster(name);
        menu(ed, R.id.action_save);
        assertTrue(ed.selectedid > 0);
        return ed;
    }

    /**
     * Adds two copies of one mech through the add-to-roster dialog and checks the stored units,
     * the list's totals, the unit page and reordering.
     */
    @Test
    public void addUnitFromTheDatabase() {
        MFRosterEditor ed = savedRoster("Kell Hounds");
        // the mech database's "add to roster" on the Atlas (id 1)
        MFCommon.ShowAddUnitToRosterDialog("M", 1, ed);
        idle();
        android.app.Dialog d = latestDialog();
        assertTrue(d instanceof AddUnitToRoster);
        ((android.widget.Spinner) d.findViewById(R.id.numunits)).setSelection(1);
        d.findViewById(R.id.addtorosterbutton).performClick();
        idle();
        List<Roster_Unit> units = MFRosterEditor.db.getRosterUnits(ed.selectedid, false);
        assertEquals(2, units.size());
        Roster listed = MFRosterEditor.db.getRosters(0).get(0);   // the roster list's stored totals
        // Two Atlases at 1897 each give 3794 BV2 and, at 100 tons each, 200 tons in the stored
        // totals.
        assertEquals(2 * 1897, listed.get_sumbv2());
        assertEquals(200.0, listed.get_sumtons(), 0.001);
        assertEquals(1, units.get(0)._unitid);
        assertEquals("M", units.get(0)._unittype);
        // opened in the editor, the roster's unit page shows them with their values
        ed.OpenRoster(ed.selectedid, 0);
        idle();
        confirm(android.app.AlertDialog.BUTTON_NEUTRAL);
        ed.mViewPager.setCurrentItem(3);
        idle();
        assertEquals(2, unitRows(ed).size());
        // The second row must show the same 1897 as the first, since both units are the same mech.
        assertEquals("1897", ((android.widget.TextView) unitRows(ed).get(1).findViewById(R.id.rosterunit_bv2)).getText().toString());
        // the stored units of one type can change places (their ids are swapped)
        int first = ed.roster.roster_units.get(0)._id, second = ed.roster.roster_units.get(1)._id;
        // The first row's down arrow must be visible before it is pressed; after the click the two
        // ids appear in swapped order.
        android.view.View down = unitRows(ed).get(0).findViewById(R.id.rosterunit_down);
        assertEquals(android.view.View.VISIBLE, down.getVisibility());
        down.performClick();
        assertEquals(second, ed.roster.roster_units.get(0)._id);
        assertEquals(first, ed.roster.roster_units.get(1)._id);
    }

    /**
     * Set only by tests that need a server; stays null otherwise, which is why stopServer checks
     * it.
     */
    MFServer server;

    @After
    public void stopServer() {
        // Stops the server when one was started and always resets the server URL, so a later test
        // without a server doesn't post to a stopped address.
        if (server != null) server.stop();
        MFCommon.SetServerURL(null);
    }

    /** The server stand-in with an account registered on it. */
    void serverWithAccount() throws Exception {
        // Starts the server with its data in a "server" folder under the temporary root and hands
        // its base URL to MFCommon, so the app's posts go to it.
        server = MFServer.start(0, tmp.newFolder("server"));
        MFCommon.SetServerURL(server.getBaseUrl());
        // The registration fields are joined with the "_,_" separator, encrypted with MCrypt and
        // hex-encoded into the myreg parameter; the login name and password among them are the
        // ones logIn stores.
        List<NameValuePair> reg = new ArrayList<>();
        reg.add(new BasicNameValuePair("myreg", MCrypt.bytesToHex(new MCrypt().encrypt("MFDroid_,_gen1_,_secret123_,_Gen Real_,_Gen_,_Tharkad_,_Q?_,_A_,_gen1@example.org"))));
        // Registration must succeed, with a reply containing "OK", before any test relies on the
        // account.
        assertTrue(MFCommon.postData(MFCommon.REGISTER_WS, reg).contains("OK"));
    }

    /**
     * Stores the registered account's login and password in the preferences the app reads, so
     * generator and print requests carry valid credentials.
     */
    static void logIn(MFRosterEditor ed) {
        ed.mfc.set_PreferenceString("pref_mfloginname", "gen1");
        ed.mfc.set_PreferenceString("pref_mfpassword", "secret123");
    }

    /** The server stand-in with an account logged in on the app and a unit pool in its data folder (null: its own pool). */
    MFRosterEditor generatorReady(String pool) throws Exception {
        serverWithAccount();
        // The unitgen folder is always created; the file is written only for a given pool, and
        // with null the server keeps its own pool.
        java.io.File units = new java.io.File(tmp.getRoot(), "server/unitgen/units.txt");
        units.getParentFile().mkdirs();
        // The pool text is written as UTF-8, one unit per line with fields separated by "~".
        if (pool != null) java.nio.file.Files.write(units.toPath(), pool.getBytes("UTF-8"));
        MFRosterEditor ed = savedRoster("Generated Lance");
        logIn(ed);
        // The unit page's generate button opens the generator dialog, and its own generate button
        // is pressed inside that dialog, found by its view id.
        ed.unitfragment.myrootview.findViewById(R.id.generatemechs).performClick();
        idle();
        dialogWith(R.id.unitgen_generate).findViewById(R.id.unitgen_generate).performClick();
        // Twenty rounds of idling plus a 50 ms real sleep leave about one second of wall time for
        // the request running off the main thread to answer and post its result back to the
        // looper.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        return ed;
    }

    @Test
    public void unitGeneratorAddsGeneratedUnits() throws Exception {
        // With the server's own pool, the generator must offer a roster whose positive button adds
        // it.
        MFRosterEditor ed = generatorReady(null);
        int before = ed.roster.roster_units.size();
        android.app.AlertDialog d = (android.app.AlertDialog) dialogWith(R.id.unitgen_generate);
        // The latest toast becomes the failure message, so a failed run shows what the app
        // reported instead of a bare assertion.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).isEnabled());
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // a lance of the seeded mechs (ids 1, 2, 3, 6)
        assertEquals(before + 4, ed.roster.roster_units.size());
        for (Roster_Unit ru : ed.roster.roster_units) assertTrue(java.util.Arrays.asList(1, 2, 3, 6).contains(ru._unitid));
        assertEquals(ed.roster.roster_units.size(), unitRows(ed).size());
        assertTrue(ed.roster.get_sumbv2() > 0);
    }

    @Test
    public void unitGeneratorWithNoMatchingUnitsAddsNothing() throws Exception {
        // A pool holding only a comment line gives the generator nothing to pick from.
        MFRosterEditor ed = generatorReady("# no units\n");
        int before = ed.roster.roster_units.size();
        android.app.AlertDialog d = (android.app.AlertDialog) dialogWith(R.id.unitgen_generate);
        assertEquals("No roster can be generated with these parameters. Try to loosen up your restrictions.",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // With no roster generated, the positive button stays disabled and the unit count is
        // unchanged.
        assertFalse(d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(before, ed.roster.roster_units.size());
    }

    @Test
    public void unitGeneratorSaysWhenTheGeneratedRosterIsInvalid() throws Exception {
        // The first field of this pool line is not numeric; the app must report an invalid roster
        // with a toast rather than add anything.
        generatorReady("x~m~Atlas AS7-D~1897~100~~\n");   // a unit id that is no number
        assertEquals("Generated roster is invalid", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unitGeneratorsProgressCloseWhenTheEditorIsLeft() throws Exception {
        // Sets up the same state as generatorReady but stops right after Generate, while the
        // request is still pending, to check its progress dialog.
        serverWithAccount();
        MFRosterEditor ed = savedRoster("Generated Lance");
        logIn(ed);
        ed.unitfragment.myrootview.findViewById(R.id.generatemechs).performClick();
        idle();
        dialogWith(R.id.unitgen_generate).findViewById(R.id.unitgen_generate).performClick();
        // The progress dialog is the latest one right after Generate is pressed, before any
        // idling.
        android.app.Dialog progress = latestDialog();
        assertTrue(progress instanceof ProgressDialog2);
        // The editor finishes while the request runs; after the wait, the progress dialog must be
        // closed rather than left showing over a gone activity.
        ed.finish();
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertFalse(progress.isShowing());
    }

    /** Row n of the roster list, as its adapter shows it. */
    static android.view.View listRow(MFRosterEditor ed, int n) {
        // Asks the adapter for a fresh row with no recycled view; the row is not attached to the
        // list, but clicks on it reach the listeners the adapter set on it.
        android.widget.ListView list = ed.browsefragment.listView;
        return list.getAdapter().getView(n, null, list);
    }

    /**
     * Copies a roster from its list row, deletes the copy from its row, then erases all rosters
     * from the menu, checking the stored count after each step.
     */
    @Test
    public void deleteCopyAndEraseAll() {
        MFRosterEditor ed = savedRoster("First Company");
        int firstid = ed.selectedid;
        // copy from the list row's options: opens a new roster from the template
        listRow(ed, 0).findViewById(R.id.mechlist_option).performClick();
        assertNotNull(ed.mActionMode);
        ed.mActionMode.getMenu().performIdentifierAction(R.id.action_createcopy, 0);
        idle();
        // Opening the copy replaces the open roster, so the neutral button answers the question
        // about it; the copy is then renamed and saved under a new id.
        confirm(android.app.AlertDialog.BUTTON_NEUTRAL); // discard the open one
        ((android.widget.EditText) ed.detailfragment.myrootview.findViewById(R.id.rostername)).setText("Second Company");
        menu(ed, R.id.action_save);
        assertTrue(ed.selectedid > 0 && ed.selectedid != firstid);
        assertEquals(2, MFRosterEditor.db.getRosters(ed.mfc.user_id).size());
        // delete the copy with its row's delete button
        listRow(ed, 1).findViewById(R.id.mechlist_deletebutton).performClick();
        idle();
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, MFRosterEditor.db.getRosters(ed.mfc.user_id).size());
        // erase all from the list's menu
        menu(ed, R.id.action_delete_all);
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, MFRosterEditor.db.getRosters(ed.mfc.user_id).size());
        assertEquals(0, ed.browsefragment.allrosters.size());
    }

    /**
     * Casts to TextView, so it serves both plain text views and EditTexts, and sets the text
     * without key events.
     */
    static void type(android.view.View root, int id, String text) {
        ((android.widget.TextView) root.findViewById(id)).setText(text);
    }

    /**
     * A transaction dated now.
     */
    static void addTransaction(MFRosterEditor ed, int type, String amount, String reason) {
        addTransaction(ed, type, amount, reason, 0);
    }

    static void addTransaction(MFRosterEditor ed, int type, String amount, String reason, int daysago) {
        android.view.View v = ed.detailfragment.myrootview;
        // The date lies daysago × 86,400,000 ms before now, formatted with the editor's own date
        // format; the long literal keeps the product from overflowing int, since 25 days would
        // already be 2,160,000,000 ms, above Integer.MAX_VALUE.
        type(v, R.id.newtransaction_when, ed.LOCAL_DATE_FORMAT.format(new java.util.Date(System.currentTimeMillis() - daysago * 86400000L)));
        type(v, R.id.newtransaction_amount, amount);
        type(v, R.id.newtransaction_reason, reason);
        ((android.widget.Spinner) v.findViewById(R.id.newtransaction_type)).setSelection(type);
        // Fields are filled first and the add button pressed last, so the editor reads all four
        // values when it builds the transaction.
        v.findViewById(R.id.action_newtransaction).performClick();
        idle();
    }

    /**
     * Copies the balance graph's Y values in adapter order, so tests can check the first and last
     * points.
     */
    static float[] graph(MFRosterEditor ed) {
        SparkAdapter a = ((SparkView) ed.detailfragment.myrootview.findViewById(R.id.transactions_sparkgraph)).getAdapter();
        float[] y = new float[a.getCount()];
        for (int i = 0; i < y.length; i++) y[i] = a.getY(i);
        return y;
    }

    /**
     * The graph must start at 0 and end at the 5,000,000 balance, and the transaction must survive
     * a save.
     */
    @Test
    public void transactionsShowInTheGraphAndAreSaved() {
        MFRosterEditor ed = savedRoster("Eridani Light Horse");
        addTransaction(ed, 0, "5000000", "Contract advance");
        assertEquals(5000000L, ed.roster.currentbalance);
        float[] y = graph(ed);
        assertEquals(5000000f, y[y.length - 1], 0.5f);
        assertEquals(0f, y[0], 0.5f);
        assertEquals(1, ed.roster.transactions.size());
        menu(ed, R.id.action_save);
        Roster saved = MFRosterEditor.db.getRoster(ed.selectedid, false, ed.mfc);
        // The loaded roster's balance and transaction list are read only after UnpackFields, as
        // every test here does before reading such lists from a stored roster.
        saved.UnpackFields();
        assertEquals(5000000L, saved.currentbalance);
        assertEquals("Contract advance", saved.transactions.get(0).reason);
    }

    @Test
    public void anExpenseTakesTheBalanceBelowZero() {
        MFRosterEditor ed = savedRoster("Wolf's Dragoons");
        // 1000 comes in two days ago and 3000 goes out today: 1000 − 3000 = −2000, the graph's
        // last point, with 1000 before it.
        addTransaction(ed, 0, "1000", "Salvage sold", 2);
        addTransaction(ed, 1, "3000", "Repairs");
        assertEquals(-2000L, ed.roster.currentbalance);
        float[] y = graph(ed);
        assertEquals(-2000f, y[y.length - 1], 0.5f);
        assertEquals(1000f, y[y.length - 2], 0.5f);
        assertEquals("-2000", ((android.widget.TextView) ed.detailfragment.myrootview.findViewById(R.id.current_balance)).getText().toString());
    }

    @Test
    public void aTransactionWithoutLabelIsRefused() {
        MFRosterEditor ed = savedRoster("Black Widows");
        // A two-character label is refused with a toast, leaving no transaction and a zero
        // balance.
        addTransaction(ed, 0, "1000", "ab");
        assertEquals("Provide label for this transaction", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, ed.roster.transactions.size());
        assertEquals(0L, ed.roster.currentbalance);
    }

    /**
     * Builds a staff member from a generated name, one skill, one trait and a picked rank, then
     * checks the member in memory and after a save.
     */
    @Test
    public void staffMemberWithGeneratedNameSkillTraitAndRank() {
        MFRosterEditor ed = savedRoster("Northwind Highlanders");
        android.view.View v = ed.battletechfragment.myrootview;
        // a generated name
        v.findViewById(R.id.generate_name).performClick();
        idle();
        android.app.Dialog names = dialogWith(R.id.namegen_generate);
        // The name generator dialog is found by its generate button; tapping the first generated
        // entry copies that name into the staff name field.
        names.findViewById(R.id.namegen_generate).performClick();
        idle();
        android.widget.LinearLayout list = names.findViewById(R.id.generated_names);
        assertTrue(list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        idle();
        String name = ((android.widget.TextView) v.findViewById(R.id.newstaff_name)).getText().toString();
        assertTrue(name, name.length() > 1);
        // a skill and a trait from their selectors
        v.findViewById(R.id.newstaff_add_skill).performClick();
        idle();
        // The skill and trait selectors are accepted with whatever they preselect, so each list
        // gets exactly one entry.
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);
        v.findViewById(R.id.newstaff_add_trait).performClick();
        idle();
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);
        // a rank from the rank picker (long press on the rank field)
        v.findViewById(R.id.newstaff_rank).performLongClick();
        idle();
        android.widget.ListView ranklist = null;
        // Breadth-first walk over the rank dialog's content; if more than one ListView were
        // present, the last one reached would be kept.
        android.view.ViewGroup content = (android.view.ViewGroup) latestDialog().findViewById(android.R.id.content);
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(content);
        while (!todo.isEmpty()) {
            android.view.View x = todo.poll();
            if (x instanceof android.widget.ListView) ranklist = (android.widget.ListView) x;
            else if (x instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) x).getChildCount(); i++) todo.add(((android.view.ViewGroup) x).getChildAt(i));
        }
        assertNotNull(ranklist);
        assertTrue(ranklist.getAdapter().getCount() > 0);
        // The first rank's name is kept so the member's rank can be compared after it is picked.
        String rank = ((RosterCommon.Rank) ranklist.getAdapter().getItem(0)).rankname;
        // Clicks position 0 with no row view and id 0, as the list's item-click listener receives
        // it.
        ranklist.performItemClick(null, 0, 0);
        idle();
        type(v, R.id.newstaff_role, "MechWarrior");
        // With name, role, skill, trait and rank set, the add button must create a single member
        // carrying them all.
        v.findViewById(R.id.action_newstaff).performClick();
        idle();
        assertEquals(1, ed.roster.staffroster.size());
        Roster.Staff member = ed.roster.staffroster.get(0);
        assertEquals(name, member.name);
        assertEquals(rank, member.rank);
        assertEquals(1, member.skill_list.size());
        assertEquals(1, member.trait_list.size());
        menu(ed, R.id.action_save);
        Roster saved = MFRosterEditor.db.getRoster(ed.selectedid, false, ed.mfc);
        saved.UnpackFields();
        assertEquals(name, saved.staffroster.get(0).name);
        assertEquals(1, saved.staffroster.get(0).skill_list.size());
    }

    /** The launcher's Rosters screen (MFRoster). */
    static RosterFragment rosterScreen() {
        MFLauncher launcher = Robolectric.buildActivity(MFLauncher.class).setup().get();
        Intent next = MechDatabaseTest.module(launcher, "Rosters");
        assertEquals(MFRoster.class.getName(), next.getComponent().getClassName());
        MFRoster mf = Robolectric.buildActivity(MFRoster.class, next).setup().get();
        idle();
        RosterFragment list = null;
        // The last RosterFragment found among the activity's fragments is returned; finding none
        // fails the test.
        for (androidx.fragment.app.Fragment f : mf.getSupportFragmentManager().getFragments())
            if (f instanceof RosterFragment) list = (RosterFragment) f;
        assertNotNull(list);
        return list;
    }

    /** The launcher's roster list (MFRoster) with a roster added on it. */
    static RosterFragment rosterList(String name) {
        RosterFragment list = rosterScreen();
        android.view.View v = list.myrootview;
        v.findViewById(R.id.addroster).performClick();
        type(v, R.id.newrostername, name);
        v.findViewById(R.id.okbutton).performClick();
        idle();
        return list;
    }

    @Test
    public void aNewRosterIsNamedByTypingOnTheRostersScreen() {
        // Here the name is typed key by key instead of set directly, so the field must first be on
        // screen.
        android.view.View v = rosterScreen().myrootview;
        v.findViewById(R.id.addroster).performClick();
        idle();
        android.view.View name = v.findViewById(R.id.newrostername);
        // getGlobalVisibleRect returns true only when some part of the field is visible within the
        // window.
        assertTrue(name.getGlobalVisibleRect(new android.graphics.Rect()));
        name.requestFocus();
        // The virtual keyboard's character map turns the text into key-down and key-up events,
        // sent to the focused field as real typing would be.
        for (android.view.KeyEvent k : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Kell Hounds".toCharArray()))
            name.dispatchKeyEvent(k);
        v.findViewById(R.id.okbutton).performClick();
        idle();
        assertEquals("Kell Hounds", MFRoster.db.getRosters_old().get(0).get_rostername());
    }

    @Test
    public void rosterListMovesAUnitDown() {
        RosterFragment list = rosterList("Black Widow Company");
        // Two units are stored straight through the database, then RebuildRoster reloads the
        // fragment's list from it before the order is changed.
        int id = MFRoster.db.getRosters_old().get(0).get_id();
        MFRoster.db.AddUnitToRoster_old(id, 1, 0, 4, 5, "", 1);   // Atlas, then Locust
        MFRoster.db.AddUnitToRoster_old(id, 2, 0, 4, 5, "", 1);
        list.RebuildRoster();
        // Moving row 0 down swaps the first two units, so unit id 2 leads and unit id 1 follows.
        list.ChangeOrder("down", 0);
        assertEquals(2, list.rosterunits.get(0)._unitid);
        assertEquals(1, list.rosterunits.get(1)._unitid);
    }

    @Test
    public void openUnitTabsStayAfterTheRosterScreenIsRecreated() {
        // Two unit tabs are opened on the Rosters screen before it is recreated.
        Intent next = MechDatabaseTest.module(Robolectric.buildActivity(MFLauncher.class).setup().get(), "Rosters");
        org.robolectric.android.controller.ActivityController<MFRoster> c = Robolectric.buildActivity(MFRoster.class, next).setup();
        idle();
        c.get().OpenUnit(1, "Atlas", "M", 4, 5, "");
        c.get().OpenUnit(2, "Locust", "M", 4, 5, "");
        idle();
        // recreate destroys and rebuilds the activity through its saved state, as a configuration
        // change would.
        c.recreate();
        idle();
        // Three tabs are expected afterwards, with the last opened unit still at index 2.
        assertEquals(3, c.get().mTabsAdapter.mTabs.size());
        assertEquals("Locust", c.get().mTabsAdapter.mTabs.get(2).unitname);
    }

    @Test
    public void rostersSubtitleCountsTheAddedUnits() {
        RosterFragment list = rosterList("Kell Hounds");
        // One mech is checked in the selector; the selected roster's subtitle then counts one unit
        // of 100 tons.
        list.myrootview.findViewById(R.id.addmechs).performClick();
        idle();
        android.app.AlertDialog selector = (android.app.AlertDialog) dialogWith(R.id.mechlist);
        ((android.widget.ListView) selector.findViewById(R.id.mechlist)).getChildAt(0).findViewById(R.id.mechlist_checkbox).performClick();
        selector.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        android.view.View shown = ((android.widget.Spinner) list.myrootview.findViewById(R.id.rosters)).getSelectedView();
        assertEquals("1 units, 100.0 tons of Mechs", ((android.widget.TextView) shown.findViewById(R.id.rosterlist_subtitle1)).getText().toString());
    }

    @Test
    public void printingAllCardsWithNoRosterKeepsTheRostersScreen() {
        // With no roster stored, print-all is confirmed and the Rosters screen must stay open.
        MFRoster mf = (MFRoster) rosterScreen().getActivity();
        menu(mf, R.id.action_printall);
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);   // it threw: no roster at index -1
        assertFalse(mf.isFinishing());
    }

    @Test
    public void aRostersUnitTypesStayWhenItIsSavedAgain() {
        MFRosterEditor ed = rosterWithMechs("Kell Hounds");
        menu(ed, R.id.action_save);
        menu(ed, R.id.action_save);   // each save works the roster's totals out again
        // After two saves, the unit types must read "M" both in memory and in the stored list row.
        assertEquals("M", ed.roster.get_utypes());
        assertEquals("M", MFRosterEditor.db.getRosters(0).get(0).get_utypes());
    }

    @Test
    public void launcherOpensRostersAndARosterGoesToVRS() {
        // Posting to VRS from the Rosters screen starts the VRS activity with the roster's id, as
        // a string, in the requestid extra.
        RosterFragment list = rosterList("Twelfth Vegan Rangers");
        MFRoster mf = (MFRoster) list.getActivity();
        List<MyRoster> stored = MFRoster.db.getRosters_old();
        assertEquals(1, stored.size());
        assertEquals("Twelfth Vegan Rangers", stored.get(0).get_rostername());
        menu(mf, R.id.action_postrostertovrs);
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);
        Intent vrs = shadowOf(mf).getNextStartedActivity();
        assertEquals(MFVRS.class.getName(), vrs.getComponent().getClassName());
        assertEquals(Integer.toString(stored.get(0).get_id()), vrs.getStringExtra("hu.cylevik.mfportable.requestid"));
    }

    @Test
    public void anOwnerOfTheVRSOptionIsNotWarnedOfOverwriting() {
        // The VRS option is stored as an owned preference, so the question shown must be only
        // about starting a battle.
        MFCommon.set_Preference("mfportable_vrs", true, RuntimeEnvironment.getApplication()); // as a purchase stores it
        MFRoster mf = (MFRoster) rosterList("Twelfth Vegan Rangers").getActivity();
        menu(mf, R.id.action_postrostertovrs);
        assertEquals("Start a new battle using mechs from this roster?",
                shadowOf((android.app.AlertDialog) latestDialog()).getMessage().toString());
    }

    @Test
    public void contractAndAssetAreKept() {
        MFRosterEditor ed = savedRoster("Snord's Irregulars");
        android.view.View v = ed.detailfragment.myrootview;
        String today = ed.LOCAL_DATE_FORMAT.format(new java.util.Date());
        type(v, R.id.newcontract_subject, "Garrison duty");
        type(v, R.id.newcontract_partner, "Lyran Commonwealth");
        // Start and end are both today's date in the editor's format, and the pay is typed as a
        // whole number.
        type(v, R.id.newcontract_from, today);
        type(v, R.id.newcontract_to, today);
        type(v, R.id.newcontract_pay_amount, "250000");
        v.findViewById(R.id.action_newcontract).performClick();
        idle();
        assertEquals(1, ed.roster.contracts.size());
        assertEquals("Garrison duty", ed.roster.contracts.get(0).subject);
        assertEquals(250000L, ed.roster.contracts.get(0).pay_amount);

        android.view.View b = ed.battletechfragment.myrootview;
        b.findViewById(R.id.assetsbutton).performClick();
        idle();
        ((android.widget.CheckBox) b.findViewById(R.id.newassets_in_database)).setChecked(false);
        type(b, R.id.newassets_asset_name, "Field repair kit");
        type(b, R.id.newassets_amount, "3");
        // Amount, unit price and total are typed consistent with each other: 3 × 2000 = 6000.
        type(b, R.id.newassets_weight, "1.5");
        type(b, R.id.newassets_price_per_unit, "2000");
        type(b, R.id.newassets_total_value, "6000");
        b.findViewById(R.id.action_newassets).performClick();
        idle();
        assertEquals(1, ed.roster.assets.size());
        assertEquals("Field repair kit", ed.roster.assets.get(0).asset_name);

        menu(ed, R.id.action_save);
        Roster saved = MFRosterEditor.db.getRoster(ed.selectedid, false, ed.mfc);
        saved.UnpackFields();
        assertEquals("Garrison duty", saved.contracts.get(0).subject);
        assertEquals("Field repair kit", saved.assets.get(0).asset_name);
    }

    @Test
    public void anEventStartingLaterWithNoEndDateIsAdded() {
        MFRosterEditor ed = savedRoster("Snord's Irregulars");
        android.view.View v = ed.detailfragment.myrootview;
        // The event starts 30 days ahead, 30 × 86,400,000 = 2,592,000,000 ms, past the int range,
        // hence the long literal, and no end date is typed.
        type(v, R.id.newevent_from, ed.LOCAL_DATE_FORMAT.format(new java.util.Date(System.currentTimeMillis() + 30 * 86400000L)));
        type(v, R.id.newevent_title, "Landing on Galatea");
        v.findViewById(R.id.action_newevent).performClick();
        idle();
        assertEquals(1, ed.roster.events.size());   // it was refused as "Invalid dates"
        // The missing end date must be stored as an empty string.
        assertEquals("", ed.roster.events.get(0).todate_str);
    }

    @Test
    public void anAmmoLotsPriceWithCentsIsKept() {
        MFRosterEditor ed = savedRoster("Snord's Irregulars");
        android.view.View b = ed.battletechfragment.myrootview;
        b.findViewById(R.id.ammobutton).performClick();
        idle();
        ((android.widget.CheckBox) b.findViewById(R.id.newammo_in_database)).setChecked(true);   // typed in by hand
        type(b, R.id.newammo_for_weapon, "Machine Gun");
        type(b, R.id.newammo_ammo_type, "MG Ammo");
        type(b, R.id.newammo_amount, "200");
        type(b, R.id.newammo_weight, "1");
        // Price and total agree: 200 × 2.5 = 500, and the fractional price must come back as 2.5
        // after a save.
        type(b, R.id.newammo_price_per_unit, "2.5");
        type(b, R.id.newammo_total_value, "500");
        b.findViewById(R.id.action_newammo).performClick();
        idle();
        assertEquals(1, ed.roster.ammos.size());
        menu(ed, R.id.action_save);
        Roster saved = MFRosterEditor.db.getRoster(ed.selectedid, false, ed.mfc);
        saved.UnpackFields();
        assertEquals(2.5, saved.ammos.get(0).price_per_unit, 0.001);   // it read 2
    }

    @Test
    public void ammoPickedForAWeaponFromTheDatabaseHasItsType() {
        MFRosterEditor ed = savedRoster("Kell Hounds");
        android.view.View b = ed.battletechfragment.myrootview;
        b.findViewById(R.id.ammobutton).performClick();
        idle();
        // The weapon spinner is set to the entry named Autocannon/20; if no entry matches, the
        // selection is left unchanged and the following checks fail.
        android.widget.Spinner weapons = b.findViewById(R.id.newammo_ammo_weaponid);
        for (int i = 0; i < weapons.getCount(); i++)
            if (((Mechtech_wpn) weapons.getItemAtPosition(i))._wpn_name.equals("Autocannon/20")) weapons.setSelection(i);
        idle();
        android.widget.Spinner ammo = b.findViewById(R.id.newammo_ammo_id);
        assertEquals(1, ammo.getCount());   // it listed none
        // The ammo entry's row is built by the adapter without a recycled view, so its two
        // subtitle lines can be read.
        android.view.View entry = ammo.getAdapter().getView(0, null, ammo);
        assertEquals("Used with:AC/20 | Available:2500 (D) | Cost:10000",   // it read "Available: () | Cost:"
                ((android.widget.TextView) entry.findViewById(R.id.weapon_subtitle)).getText().toString());
        assertEquals("Range:3/6/9 (Short) | Dmg:20 (Fixed value) | Ammo:5 | Mass:1",
                ((android.widget.TextView) entry.findViewById(R.id.weapon_subtitle2)).getText().toString());
        ammo.setSelection(0);
        idle();
        b.findViewById(R.id.action_newammo).performClick();
        idle();
        // Adding the picked ammo must take its type from the database entry.
        assertEquals("AC/20 Ammo", ed.roster.ammos.get(0).ammo_type);
    }

    /** The unit rows of the editor's mech table. */
    static List<android.widget.TableRow> unitRows(MFRosterEditor ed) {
        // Keeps only the table children holding a pilot name field, so other rows of the mech
        // table are skipped and the indexes match unit order.
        List<android.widget.TableRow> rows = new ArrayList<>();
        android.widget.TableLayout t = ed.unitfragment.mechlist;
        for (int i = 0; i < t.getChildCount(); i++)
            if (t.getChildAt(i).findViewById(R.id.rosterunit_pilotname) != null) rows.add((android.widget.TableRow) t.getChildAt(i));
        return rows;
    }

    /** A saved roster with an Atlas and a Hunchback picked in the editor's "add mechs" selector. */
    static MFRosterEditor rosterWithMechs(String name) {
        // Switches to page 3, the unit page, and checks the first two selector entries; later
        // tests expect an Atlas of 100 tons and a Hunchback of 50 tons, 150 tons in all.
        MFRosterEditor ed = savedRoster(name);
        ed.mViewPager.setCurrentItem(3);
        idle();
        ed.unitfragment.myrootview.findViewById(R.id.addmechs).performClick();
        idle();
        android.app.AlertDialog selector = (android.app.AlertDialog) dialogWith(R.id.mechlist);
        android.widget.ListView list = selector.findViewById(R.id.mechlist);
        list.getChildAt(0).findViewById(R.id.mechlist_checkbox).performClick();
        list.getChildAt(1).findViewById(R.id.mechlist_checkbox).performClick();
        selector.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return ed;
    }

    @Test
    public void unitRowsEditThePilotsSkillsAndName() {
        MFRosterEditor ed = rosterWithMechs("Kell Hounds");
        List<android.widget.TableRow> rows = unitRows(ed);
        assertEquals(2, rows.size());
        assertEquals("ATLAS AS7-D", ((android.widget.TextView) rows.get(0).findViewById(R.id.rosterunit_name)).getText().toString());
        assertEquals("1897", ((android.widget.TextView) rows.get(0).findViewById(R.id.rosterunit_bv2)).getText().toString());
        // a better gunner and pilot raise the battle value
        ((android.widget.Spinner) rows.get(0).findViewById(R.id.rosterunit_gunnery)).setSelection(3);
        idle();
        ((android.widget.Spinner) rows.get(0).findViewById(R.id.rosterunit_piloting)).setSelection(4);
        idle();
        Roster_Unit atlas = ed.roster.roster_units.get(0);
        assertEquals(3, atlas.get_gunnery());
        assertEquals(4, atlas.get_piloting());
        assertEquals(Math.round(1897 * 1.32), atlas.get_unitActualBV2());
        assertEquals(Integer.toString(atlas.get_unitActualBV2()), ((android.widget.TextView) rows.get(0).findViewById(R.id.rosterunit_bv2)).getText().toString());
        android.widget.EditText pilot = rows.get(1).findViewById(R.id.rosterunit_pilotname);
        pilot.setText("Morgan Kell");
        // The pilot name is committed by the keyboard's Done action rather than by losing focus.
        pilot.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Morgan Kell", ed.roster.roster_units.get(1).get_pilot());
        menu(ed, R.id.action_save);
        // After a save the stored units carry both skills and the pilot name, in the same order as
        // the rows.
        List<Roster_Unit> saved = MFRosterEditor.db.getRosterUnits(ed.selectedid, false);
        assertEquals(3, saved.get(0)._gunnery);
        assertEquals(4, saved.get(0)._piloting);
        assertEquals("Morgan Kell", saved.get(1)._pilot);
        // a removed unit leaves the roster
        unitRows(ed).get(0).findViewById(R.id.rosterunit_remove).performClick();
        idle();
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, unitRows(ed).size());
        assertEquals("Morgan Kell", ed.roster.roster_units.get(0).get_pilot());
    }

    @Test
    public void reopenedRosterKeepsEachUnitsSkillsAfterDown() {
        // Real spinner selection makes listeners fire at the next layout; the finally block clears
        // the property so other tests keep the default behavior.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");   // a spinner tells its listener at its next layout, as on a device
        try {
            MFRosterEditor ed = rosterWithMechs("Kell Hounds");
            ((android.widget.Spinner) unitRows(ed).get(0).findViewById(R.id.rosterunit_gunnery)).setSelection(3);
            ((android.widget.Spinner) unitRows(ed).get(0).findViewById(R.id.rosterunit_piloting)).setSelection(4);
            idle();
            menu(ed, R.id.action_save);
            unitRows(ed).get(0).findViewById(R.id.rosterunit_down).performClick();   // the Atlas goes below the Hunchback
            idle();
            // Leaving and reopening the roster reloads it; the positive button answers the dialog
            // about the roster already open.
            ed.onBackPressed();
            ed.OpenRoster(ed.selectedid, 0);
            idle();
            confirm(android.app.AlertDialog.BUTTON_POSITIVE);   // save the open one
            Roster_Unit hunchback = ed.roster.roster_units.get(0), atlas = ed.roster.roster_units.get(1);
            assertEquals(3, hunchback._unitid);
            // Each unit must keep its own skills after the move: the Hunchback 4/5 and the Atlas
            // 3/4.
            assertEquals("4/5 3/4", hunchback.get_gunnery() + "/" + hunchback.get_piloting() + " " + atlas.get_gunnery() + "/" + atlas.get_piloting());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void aUnitMovedDownBeforeTheFirstSaveIsStoredBelow() {
        MFRosterEditor ed = rosterWithMechs("Kell Hounds");
        // The move happens before any save, so the stored order must already put unit id 3 first
        // and unit id 1 second.
        unitRows(ed).get(0).findViewById(R.id.rosterunit_down).performClick();   // the Atlas goes below the Hunchback
        idle();
        menu(ed, R.id.action_save);
        List<Roster_Unit> saved = MFRosterEditor.db.getRosterUnits(ed.selectedid, false);
        assertEquals(3, saved.get(0)._unitid);   // both picked units had one id, so nothing moved
        assertEquals(1, saved.get(1)._unitid);
    }

    @Test
    public void battleArmorPickedInTheEditorHasFiveTroopers() {
        MFRosterEditor ed = savedRoster("Kell Hounds");
        ed.mViewPager.setCurrentItem(3);
        idle();
        // The battle armor button opens the same selector layout; one entry is checked and
        // accepted.
        ed.unitfragment.myrootview.findViewById(R.id.addbas).performClick();
        idle();
        android.app.AlertDialog selector = (android.app.AlertDialog) dialogWith(R.id.mechlist);
        ((android.widget.ListView) selector.findViewById(R.id.mechlist)).getChildAt(0).findViewById(R.id.mechlist_checkbox).performClick();
        selector.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ed.roster.roster_units.size());
        assertEquals(5, ed.roster.roster_units.get(0).get_cntperunit());   // it had 1
    }

    @Test
    public void managementPageShowsTheTonsOfAddedUnitsOnSave() {
        MFRosterEditor ed = rosterWithMechs("Kell Hounds");
        menu(ed, R.id.action_save);
        // After a save the management page shows 150 tons for the two mechs, and the stored list
        // row holds the same total.
        assertEquals("150t", ((android.widget.TextView) ed.detailfragment.myrootview.findViewById(R.id.sumtons)).getText().toString());
        assertEquals(150.0, MFRosterEditor.db.getRosters(0).get(0).get_sumtons(), 0.001);   // as the roster list reads it
    }

    @Test
    public void printSendsTheUnitsWithTheirPilotsForRecordSheets() throws Exception {
        serverWithAccount();
        MFRosterEditor ed = rosterWithMechs("Kell Hounds");
        logIn(ed);
        ((android.widget.Spinner) unitRows(ed).get(1).findViewById(R.id.rosterunit_gunnery)).setSelection(2);
        idle();
        ed.unitfragment.myrootview.findViewById(R.id.action_unitpdf).performClick();
        // Ten rounds of idling and a short real sleep let the print request finish and write its
        // file.
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(50);
        }
        // The file name joins the roster name, with its space turned to an underscore, and the
        // export type for "M": "Kell Hounds" becomes "Kell_Hounds_" followed by that type.
        java.io.File pdf = ed.mfc.GetMFStorageFile(MFCommon.GetUnitNumFromType("M"), "Kell_Hounds_" + MFCommon.getExportType("M"), "pdf");
        assertTrue(pdf.getPath(), pdf.exists());
        // ISO-8859-1 maps each byte to one character, so the raw file can be searched as text.
        String sheet = new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(sheet, sheet.contains("ids: 1|3") && sheet.contains("gunneries: 4|2"));
    }

    @Test
    public void alphaStrikeCardsOfTheRosterArePrinted() throws Exception {
        MFRosterEditor ed = rosterWithMechs("Kell Hounds");
        ed.unitfragment.myrootview.findViewById(R.id.action_alphacards).performClick();
        idle();
        // Two cards are built, one per unit, and the written file must begin with the PDF header
        // and report a page count of 2.
        assertEquals("AS_Kell_Hounds created in Download folder", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((android.widget.LinearLayout) ed.findViewById(R.id.ascardroot)).getChildCount());
        java.io.File pdf = ed.mfc.GetMFStorageFile(9, "AS_Kell_Hounds", "pdf");
        String cards = new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(cards.startsWith("%PDF") && cards.contains("/Count 2"));
    }

    /** The views of the type under root, in tree order. */
    static <T extends android.view.View> List<T> views(android.view.View root, Class<T> type) {
        // Depth-first, parent before children, including root itself when it matches, so index 0
        // is the first match in layout order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
        return found;
    }

    @Test
    public void aPilotsNameSkillTraitAndRankAreEdited() {
        MFRosterEditor ed = savedRoster("Northwind Highlanders");
        android.view.View v = ed.battletechfragment.myrootview;
        type(v, R.id.newstaff_name, "Jeremiah Rose");
        type(v, R.id.newstaff_role, "MechWarrior");
        v.findViewById(R.id.newstaff_add_skill).performClick();
        idle();
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);
        v.findViewById(R.id.action_newstaff).performClick();
        idle();
        // a long press on the member opens it for editing
        ((android.widget.TableLayout) v.findViewById(R.id.stafftable)).getChildAt(0).performLongClick();
        idle();
        assertEquals("Jeremiah Rose", ((android.widget.TextView) v.findViewById(R.id.newstaff_name)).getText().toString());
        v.findViewById(R.id.generate_name).performClick();
        idle();
        android.app.Dialog names = dialogWith(R.id.namegen_generate);
        names.findViewById(R.id.namegen_generate).performClick();
        idle();
        ((android.widget.LinearLayout) names.findViewById(R.id.generated_names)).getChildAt(0).performClick();
        idle();
        String name = ((android.widget.TextView) v.findViewById(R.id.newstaff_name)).getText().toString();
        assertFalse(name.equals("Jeremiah Rose"));
        // the skill's level from its selector (long press on the skill)
        ((android.widget.TableLayout) v.findViewById(R.id.newstaff_skill_list)).getChildAt(0).performLongClick();
        idle();
        // Spinners are collected from the skill dialog's whole window; the second one is given
        // position 3, which must become the skill's value.
        List<android.widget.Spinner> skill = views(latestDialog().getWindow().getDecorView(), android.widget.Spinner.class);
        skill.get(1).setSelection(3);
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);
        v.findViewById(R.id.newstaff_add_trait).performClick();
        idle();
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);
        v.findViewById(R.id.newstaff_rank).performLongClick();
        idle();
        // The first ListView in the rank dialog is used, and its second rank is picked this time.
        android.widget.ListView ranks = views(latestDialog().getWindow().getDecorView(), android.widget.ListView.class).get(0);
        String rank = ((RosterCommon.Rank) ranks.getAdapter().getItem(1)).rankname;
        ranks.performItemClick(null, 1, 1);
        idle();
        // The edit is confirmed with its own OK button, so the member is changed rather than a
        // second one added.
        v.findViewById(R.id.action_editstaff_ok).performClick();
        idle();
        assertEquals(1, ed.roster.staffroster.size());
        Roster.Staff pilot = ed.roster.staffroster.get(0);
        assertEquals(name, pilot.name);
        assertEquals(rank, pilot.rank);
        assertEquals(3, pilot.skill_list.get(0).value);
        assertEquals(1, pilot.trait_list.size());
    }

    @Test
    public void addToRosterNamesANewRoster() {
        // Opening the add-to-roster dialog from an editor with no stored roster, a roster is named
        // inside the dialog and the unit added to it.
        MFRosterEditor ed = openEditor();
        MFCommon.ShowAddUnitToRosterDialog("M", 1, ed);
        idle();
        android.app.Dialog d = latestDialog();
        // The dialog's add-roster button shows its name field, and OK creates the roster before
        // the unit is added.
        d.findViewById(R.id.addroster).performClick();
        ((android.widget.EditText) d.findViewById(R.id.newrostername)).setText("Eridani Light Horse");
        d.findViewById(R.id.okbutton).performClick();
        idle();
        d.findViewById(R.id.addtorosterbutton).performClick();
        idle();
        List<Roster> rosters = MFRosterEditor.db.getRosters(ed.mfc.user_id);
        assertEquals(1, rosters.size());
        assertEquals("Eridani Light Horse", rosters.get(0).get_rostername());
        assertEquals(1, MFRosterEditor.db.getRosterUnits(rosters.get(0).get_id(), false).size());
    }

    @Test
    public void nameGeneratorListsItsGenres() {
        MFRosterEditor ed = savedRoster("Wolf's Dragoons");
        ed.battletechfragment.myrootview.findViewById(R.id.generate_name).performClick();
        idle();
        android.widget.Spinner genres = dialogWith(R.id.namegen_generate).findViewById(R.id.ethnic);
        assertTrue(genres.getCount() > 0);
        // The drop-down row shows the genre itself in text1 and a description containing
        // "surnames" in text2.
        android.view.View row = genres.getAdapter().getDropDownView(0, null, genres);
        assertEquals(genres.getItemAtPosition(0), ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((android.widget.TextView) row.findViewById(android.R.id.text2)).getText().toString().contains("surnames"));
    }

    @Test
    public void rosterEditorMenuListsEachItemOnce() {
        MFRosterEditor ed = openEditor();
        android.view.Menu m = shadowOf(ed).getOptionsMenu();
        List<String> titles = new ArrayList<>();
        // Only visible items are listed; a HashSet of the same size shows no title repeats, and
        // "Sync" must be among them.
        for (int i = 0; i < m.size(); i++) if (m.getItem(i).isVisible()) titles.add(m.getItem(i).getTitle().toString());
        assertEquals(titles.toString(), titles.size(), new java.util.HashSet<>(titles).size());
        assertTrue(titles.toString(), titles.contains("Sync"));
    }

    @Test
    public void organizationUnitsListOnlyTheirOwnUnits() {
        MFRosterEditor ed = rosterWithMechs("Kell Hounds");
        android.view.View v = ed.detailfragment.myrootview;
        // Two organization units are added by name while the roster holds two mechs.
        for (String name : new String[] {"Command Lance", "Fire Lance"}) {
            type(v, R.id.newsubunit_name, name);
            v.findViewById(R.id.action_newsubunit).performClick();
            idle();
        }
        android.widget.LinearLayout table = v.findViewById(R.id.roster_structuretable);
        assertEquals(2, table.getChildCount());
        // No unit was assigned, so neither organization unit may list members.
        for (int i = 0; i < 2; i++)   // each listed both units
            assertEquals(0, ((android.widget.LinearLayout) table.getChildAt(i).findViewById(R.id.orgunit_fullmembers)).getChildCount());
    }

    @Test
    public void anOpenRosterStaysWhenTheEditorIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFRosterEditor.class);
        intent.putExtra("hu.cylevik.mfportable.requestid", "");
        // The controller is kept so the activity can be recreated after the roster is saved.
        org.robolectric.android.controller.ActivityController<MFRosterEditor> c = Robolectric.buildActivity(MFRosterEditor.class, intent).setup();
        idle();
        menu(c.get(), R.id.action_new);
        ((android.widget.EditText) c.get().detailfragment.myrootview.findViewById(R.id.rostername)).setText("Kell Hounds");
        menu(c.get(), R.id.action_save);
        int id = c.get().selectedid;
        // The recreated editor must come back with the same selected id and roster name.
        c.recreate();   // as on a rotation
        idle();
        assertEquals(id, c.get().selectedid);   // the emptied bundle gave 0 and a new, blank roster
        assertEquals("Kell Hounds", c.get().roster.get_rostername());
    }

    @Test
    public void theCommanderStaysAfterAMemberListedBeforeHimIsRemoved() {
        MFRosterEditor ed = savedRoster("Northwind Highlanders");
        android.view.View v = ed.battletechfragment.myrootview;
        // Two members are added and saved, so the commanding officer spinner can list them.
        for (String name : new String[] {"Jeremiah Rose", "Lori Kalmar"}) {
            type(v, R.id.newstaff_name, name);
            type(v, R.id.newstaff_role, "MechWarrior");
            v.findViewById(R.id.action_newstaff).performClick();
            idle();
        }
        menu(ed, R.id.action_save);
        ((android.widget.Spinner) ed.detailfragment.myrootview.findViewById(R.id.commanding_officer)).setSelection(2);   // after "None" and Jeremiah Rose
        menu(ed, R.id.action_save);
        ((android.widget.TableLayout) v.findViewById(R.id.stafftable)).getChildAt(0).findViewById(R.id.remove_staff).performClick();
        idle();
        confirm(android.app.AlertDialog.BUTTON_POSITIVE);
        menu(ed, R.id.action_save);
        Roster saved = MFRosterEditor.db.getRoster(ed.selectedid, false, ed.mfc);
        saved.UnpackFields();
        // A negative index means no member carries the stored id, and the check then compares
        // against "nobody" so the failure says so.
        int co = Roster.Staff.GetStaffIndexById(saved.staffroster, saved.commanding_officer_id);
        assertEquals("Lori Kalmar", co < 0 ? "nobody" : saved.staffroster.get(co).name);   // the stored id named nobody
    }

    /** a listed roster pressed long offers the list's menu, whose Edit opens it (on a phone's screen, where the list has room). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp")
    public void aListedRosterPressedLongOffersItsMenu() {
        // The roster is saved, then the edit is cancelled so the list's first row can be pressed
        // long.
        MFRosterEditor ed = savedRoster("Long Tom Battery");
        int id = ed.selectedid;
        ed.CancelEdit();
        idle();
        assertTrue(ed.browsefragment.listView.getChildAt(0).performLongClick());
        // The long press shows the menu as a list in an AlertDialog; the item with the edit id is
        // clicked through the list's shadow.
        android.widget.ListView menu = ((android.app.AlertDialog) latestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++)
            if (((android.view.MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.action_edit) shadowOf(menu).performItemClick(i);
        idle();
        // Editing from the menu must select the same roster again.
        assertEquals(id, ed.selectedid);
    }

    /** the roster list filtered by typing and cleared, then searched: it shows the roster found. */
    @Test
    public void rosterListFilteredAndClearedShowsTheNextSearch() throws Exception {
        // Two rosters are stored; typing "kell" must leave one row and clearing the filter must
        // bring both back.
        savedRoster("Kell Hounds");
        MFRosterEditor ed = savedRoster("Wolf's Dragoons");
        android.widget.ListView list = ed.browsefragment.listView;
        list.setFilterText("kell");
        UnitEditorsTest.filtered(list, 1);
        list.clearTextFilter();
        UnitEditorsTest.filtered(list, 2);
        // The list's search then must show only the roster matching "wolf", read from the
        // adapter's first item.
        ed.browsefragment.DoSearch("wolf");
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Wolf's Dragoons", ((Roster) list.getAdapter().getItem(0)).get_rostername());
    }
}

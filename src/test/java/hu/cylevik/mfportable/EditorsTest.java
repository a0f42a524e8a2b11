/*
 * Robolectric tests that drive each unit editor activity through its own handlers and simulated
 * taps, then check the model object, the list count, dialogs and toasts. setUp calls freshDatabase
 * before every test, so each test starts with a new database, granted permissions and fixed
 * preferences. The helpers read private fields by name with field(), invoke public methods by name
 * with call(), and advance the main looper with idle() so posted work has run before an assertion.
 * Dialogs are read through the latest shown dialog, and spinners are driven by label prefix
 * (select) or by index (pick). Tests that sync or simulate first call loggedIn, which starts a
 * local MFServer and keeps it in the static server field until the next freshDatabase stops it.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The unit editors as the launcher opens them: new design, save, list, copy, delete; the save rules. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * The application context, replaced before every test; tests use it for preferences and for
     * files in its cache directory.
     */
    Context context;

    @Before
    public void setUp() {
        // Every test therefore begins with an empty custom-design list, as createCopyDelete's
        // first assertion relies on.
        context = freshDatabase();
    }

    /** Install-time permissions, a new database and what MFStart's "offline" sets before the launcher. */
    static Context freshDatabase() {
        // A server started by an earlier test's loggedIn is stopped here, and null is passed as
        // the server URL, so a later test without loggedIn does not keep posting to the old
        // server's port.
        if (server != null) {   // the one a previous test logged in to
            server.stop();
            server = null;
            MFCommon.SetServerURL(null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric grants a permission only when the shadow application is told to, so the
        // permissions are granted before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        // The database is closed before its file is deleted so that no connection from the
        // previous test stays open on the removed file; the location is then set again and
        // createDataBase builds the new file.
        DatabaseHandler.closeDB();
        app.getDatabasePath(DatabaseHandler.DB_NAME).delete();
        DatabaseHandler.setDBLoc(app);
        new DatabaseHandler(app).createDataBase();
        // The user id "9999" and pref_ttl "60" are the defaults; tests that need another account
        // or rank overwrite them after setUp, as mechCanonUnitOpensAsACopy does with "5" and the
        // benchmark tests do with "220".
        MFCommon.set_PreferenceString("pref_userid", "9999", app);
        MFCommon.set_PreferenceString("pref_ttl", "60", app);
        return app;
    }

    @After
    public void tearDown() {
        // Closing here means the next freshDatabase never finds a connection left open by a test
        // that failed halfway.
        DatabaseHandler.closeDB();
    }

    /**
     * Null whenever no test has logged in. It is static because the static freshDatabase has to
     * reach it.
     */
    static mfserver.MFServer server;

    /** A new server stand-in with a registered user the app is logged in as, which the editors' sync needs. */
    static void loggedIn(Context context) throws Exception {
        // Port 0 lets the system choose a free port, and the base URL is read back from the
        // server. A new temporary directory gives each server an empty store.
        server = mfserver.MFServer.start(0, java.nio.file.Files.createTempDirectory("mfserver").toFile());
        MFCommon.SetServerURL(server.getBaseUrl());
        // The registration record is encrypted with MCrypt, hex-encoded and posted as the "myreg"
        // parameter. The reply must contain "OK", so a failed registration stops the test here
        // instead of surfacing later as a failed sync.
        java.util.List<org.apache.http.NameValuePair> reg = new java.util.ArrayList<>();
        reg.add(new org.apache.http.message.BasicNameValuePair("myreg", MCrypt.bytesToHex(new MCrypt().encrypt(
                "MFDroid_,_syncer_,_secret123_,_Sy Ncer_,_Syncer_,_Tharkad_,_Q?_,_A_,_syncer@example.org"))));
        assertTrue(MFCommon.postData(MFCommon.REGISTER_WS, reg).contains("OK"));
        // The login name and password stored here are the same ones carried in the registration
        // record, and pref_mflogin marks the app as logged in.
        MFCommon.set_PreferenceString("pref_mfloginname", "syncer", context);
        MFCommon.set_PreferenceString("pref_mfpassword", "secret123", context);
        MFCommon.set_Preference("pref_mflogin", true, context);
    }

    /** The list menu's "sync" run to its end; answers the first id the table then holds. */
    static String synced(Activity a, String table) throws Exception {
        // The sync is started through the browse fragment's menu handler with a menu item carrying
        // action_sync, just as a tap on that menu entry would do.
        call(field(a, "browsefragment"), "OptionsItemSelected", new RoboMenuItem(R.id.action_sync));
        // The loop polls for up to 100 rounds. Each round advances the main looper by 250 ms and
        // sleeps 20 ms of real time so background threads can progress, and the loop stops as soon
        // as the sync object's syncinprogress flag reads false.
        for (int i = 0; i < 100 && (Boolean) field(field(a, "sync"), "syncinprogress"); i++) {
            idle(250);
            Thread.sleep(20);
        }
        // The first id in the table is taken as the synced design's id; an empty result makes
        // get(0) throw, which fails the test.
        return DatabaseHandler.ExecuteSQLforResult("select id from " + table + ";").get(0);
    }

    /**
     * Advances the main looper in 250 ms steps, ms / 250 of them with integer division. For
     * example, idle(1000) runs 4 steps and idle(500) runs 2, but any value under 250 runs none.
     */
    static void idle(int ms) {
        for (int i = 0; i < ms / 250; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * getDeclaredField looks only at the object's runtime class, so a field declared in a
     * superclass throws NoSuchFieldException. setAccessible lets the tests read private fields.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Only public methods are searched, inherited ones included, and the first one whose name,
     * parameter count and argument types fit is invoked. A null argument never fits, since
     * isInstance(null) is false. When nothing matches, NoSuchMethodException is thrown. Among
     * overloads that all fit, the choice follows the order getMethods returns.
     */
    static Object call(Object o, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : o.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length && fits(m.getParameterTypes(), args))
                return m.invoke(o, args);
        throw new NoSuchMethodException(name);
    }

    /**
     * Varargs boxes int arguments to Integer, so an int parameter is accepted when the argument is
     * an Integer; for example, call(a, "OpenMech", -2, id) fits an (int, int) method. Any other
     * primitive parameter never fits, because isInstance on a primitive class is always false.
     */
    static boolean fits(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++)
            if (!(types[i] == int.class ? args[i] instanceof Integer : types[i].isInstance(args[i]))) return false;
        return true;
    }

    /**
     * The launcher resolves the module name to its activity class. A null result fails with the
     * editor's name instead of throwing a NullPointerException later.
     */
    static Activity open(String editor) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) MFLauncher.moduleClass(editor);
        assertNotNull(editor + " is in the launcher", c);
        // setup() runs the activity through create, start and resume. The 2000 ms idle that
        // follows (8 looper steps) lets the editor's posted loading finish before the test touches
        // its fragments.
        Activity a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
        idle(2000);
        return a;
    }

    /**
     * The one-second idle comes first so that a list refresh posted by a save or delete has run
     * before the adapter count is read.
     */
    static int listed(Activity a) throws Exception {
        idle(1000);
        return ((ListView) field(field(a, "browsefragment"), "listView")).getAdapter().getCount();
    }

    /**
     * The browse fragment's menu handler receives action_new. If a design is already open, the
     * editor shows a dialog first, which is why some tests press BUTTON_NEUTRAL right after this
     * call.
     */
    static void newDesign(Activity a) throws Exception {
        Object browse = field(a, "browsefragment");
        call(browse, "OptionsItemSelected", new RoboMenuItem(R.id.action_new));
        idle(2000);
    }

    /**
     * Writes into the name EditText of the detail fragment's root view. Nothing is saved until the
     * test calls the editor's save method.
     */
    static void setName(Activity a, String name) throws Exception {
        View detail = (View) field(field(a, "detailfragment"), "myrootview");
        ((EditText) detail.findViewById(R.id.name)).setText(name);
    }

    /**
     * The dialog Robolectric recorded as shown last. With no dialog shown, the result is null and
     * the helpers below fail on it.
     */
    static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Editors show either AppCompat or platform AlertDialogs, so both are handled. The button
     * argument is one of the DialogInterface.BUTTON_ constants, and any other dialog type fails on
     * the cast. The one-second idle lets the click's effects run.
     */
    static void press(int button) {
        Dialog d = lastDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(button).performClick();
        else ((android.app.AlertDialog) d).getButton(button).performClick();
        idle(1000);
    }

    /**
     * A dialog without a message view gives an empty string rather than a null, so assertions
     * compare text instead of throwing.
     */
    static String dialogText() {
        TextView m = lastDialog().findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** new, name, save -> listed; copy of it -> two listed, a unit's under the same name; delete -> one listed.
     *  e: editor, open, save, delete, import, unit field, name view id (a row as in UnitEditorsTest.EDITORS). */
    static void createCopyDelete(Object... e) throws Exception {
        // Entries of e by index: 0 editor, 1 open method, 2 save method, 3 delete method, 4 import
        // method (unused here), 5 name of the unit field, 6 id of the name view.
        String editor = (String) e[0];
        Activity a = open(editor);
        // The database is fresh, so the custom list starts empty.
        assertEquals(0, listed(a));
        newDesign(a);
        UnitEditorsTest.setName(a, (Integer) e[6], "Testunit");
        // The save method is called by its name, e[2], with no arguments.
        call(a, (String) e[2]);
        idle(1000);
        int id = (Integer) field(a, "selectedid");
        // The saved design's selectedid must be at least 10000000. The failure message adds the
        // latest dialog's text, so a save refused by a dialog shows why.
        assertTrue(editor + " saved under a custom id " + id + " " + dialogText(), id >= 10000000);
        assertEquals(1, listed(a));

        // The open method called with -2 and a saved id is the same form that templateCopy and the
        // free-user limit test use.
        call(a, (String) e[1], -2, id);      // the list's "create copy"
        idle(1000);
        press(DialogInterface.BUTTON_NEUTRAL);  // discard the open design, open the copy
        // Saving the copy adds a second row to the list.
        call(a, (String) e[2]);
        assertEquals(2, listed(a));
        // The copy is read from the unit field named in e[5], which now holds the copied unit.
        Object copy = field(a, (String) e[5]);
        if (!(copy instanceof Mechtech_wpn))   // a weapon's copy takes the user id after its name
            assertEquals("Testunit", call(copy, "get_name"));

        // The delete method takes the name, the original's id and 0, and BUTTON_POSITIVE confirms
        // it. Deleting the original's id leaves only the copy, so one row remains.
        call(a, (String) e[3], "Testunit", id, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, listed(a));
    }

    @Test
    public void baEditorCreatesCopiesDeletes() throws Exception {
        // The battle armour editor's row is spelled out inline here, unlike the vehicle and aero
        // rows.
        createCopyDelete("MFBAEditor", "OpenMech", "SaveMech", "DeleteMech", "ImportMech", "mech", R.id.name);
    }

    @Test
    public void baEditorSearchFindsTheStartOfAVariant() throws Exception {
        Activity a = open("MFBAEditor");
        newDesign(a);
        setName(a, "Testunit");
        ((EditText) page(a, "detailfragment").findViewById(R.id.varnt)).setText("Scout-2");
        call(a, "SaveMech");
        assertEquals(1, listed(a));
        View browse = page(a, "browsefragment");
        ((EditText) browse.findViewById(R.id.searchbox)).setText("scout");
        browse.findViewById(R.id.dosearch).performClick();
        assertEquals(1, listed(a));
    }

    @Test
    public void protoEditorCreatesCopiesDeletes() throws Exception {
        createCopyDelete("MFProtoEditor", "OpenMech", "SaveMech", "DeleteMech", "ImportMech", "mech", R.id.name);
    }

    @Test
    public void vehicleEditorCreatesCopiesDeletes() throws Exception {
        // The vehicle editor's row of method names, field and view id comes from
        // UnitEditorsTest.editor.
        createCopyDelete(UnitEditorsTest.editor("MFVehicleEditor"));
    }

    @Test
    public void aeroEditorCreatesCopiesDeletes() throws Exception {
        createCopyDelete(UnitEditorsTest.editor("MFAeroEditor"));
    }

    /** A Nose weapon's count spinner shows only on Modify and finds its row; count 2 and OK update the row and the Nose header. */
    @Test
    public void aeroWeaponRowModifiesItsCount() throws Exception {
        MFAeroEditor a = (MFAeroEditor) open("MFAeroEditor");
        newDesign(a);
        a.mViewPager.setCurrentItem(3);   // ARMAMENT
        idle(1000);
        View page = page(a, "weaponsfragment");
        // LOCATIONHEADER_IDS maps arc names to header view ids; it is read by reflection and used
        // to find the Nose header.
        java.util.Map<?, ?> headers = (java.util.Map<?, ?>) field(a.weaponsfragment, "LOCATIONHEADER_IDS");
        View header = page.findViewById((Integer) headers.get("Nose"));
        // Tapping the Nose header picks that arc before the energy tab and weapon are chosen, so
        // the laser is added to the Nose.
        header.performClick();
        page.findViewById(R.id.weaponselect_energy).performClick();
        idle(500);
        select(page, R.id.addweapon_type, "Medium Laser");
        page.findViewById(R.id.addweapon).performClick();
        idle(1000);
        // Child 1 of the Nose weapon table is the row of the laser just added.
        View row = ((android.view.ViewGroup) page.findViewById(R.id.weapontable_nose)).getChildAt(1);
        android.widget.Spinner count = row.findViewById(R.id.bt_weaponcnt_spinner);
        // Before Modify is tapped, the count spinner is not shown.
        assertFalse("count spinner at rest", count.isShown());
        row.findViewById(R.id.bt_modifyweapon).performClick();
        idle(500);
        assertTrue("count spinner on Modify", count.isShown());
        // Spinner position 1 is count 2, as the assertion on bt_weaponcnt confirms.
        count.setSelection(1);
        idle(500);
        row.findViewById(R.id.bt_modifyweapon_ok).performClick();
        idle(500);
        String toast = String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The toast text is checked for "ID selection", so a failed row lookup appears in the
        // failure message. String.valueOf turns a missing toast into "null", which passes.
        assertFalse(toast, toast.contains("ID selection"));
        assertEquals("2", ((TextView) row.findViewById(R.id.bt_weaponcnt)).getText().toString());
        // Heat 6 for a count of 2 means 3 heat per Medium Laser, and the Nose header's heat
        // summary shows the same 6.
        assertEquals("6", ((TextView) row.findViewById(R.id.bt_weaponheat)).getText().toString());
        assertEquals("Heat: 6", ((TextView) header.findViewById(R.id.bt_location_heat)).getText().toString());
    }

    /** The ARMAMENT page of an aero design: LRM fire control "fcs" chosen (unless null), then the Nose arc and tab "tab" (1 energy, 3 missile). */
    static View aeroArmament(MFAeroEditor a, String fcs, int tab) throws Exception {
        // The pager is moved to ARMAMENT first so that the weapons fragment's views exist before
        // the test looks them up.
        a.mViewPager.setCurrentItem(3);   // ARMAMENT
        idle(1000);
        View page = page(a, "weaponsfragment");
        // The fire control choice is made before any weapon is added, so weapons added afterwards
        // are built with it.
        if (fcs != null) select(page, R.id.fcslrm, fcs);
        java.util.Map<?, ?> headers = (java.util.Map<?, ?>) field(a.weaponsfragment, "LOCATIONHEADER_IDS");
        page.findViewById((Integer) headers.get("Nose")).performClick();
        // A tab value of 3 taps the missile tab; every other value, not only 1, taps the energy
        // tab.
        page.findViewById(tab == 3 ? R.id.weaponselect_missile : R.id.weaponselect_energy).performClick();
        idle(500);
        return page;
    }

    /** Two Nose weapons, each its own bay: a long press on the Large Laser, "Delete Bay" and OK remove that bay alone. */
    @Test
    public void aeroDeleteBayKeepsTheArcsOtherBays() throws Exception {
        MFAeroEditor a = (MFAeroEditor) open("MFAeroEditor");
        newDesign(a);
        View page = aeroArmament(a, null, 1);
        // Each weapon gets its own Add tap, which the javadoc counts as its own bay in the Nose.
        for (String w : new String[] {"Medium Laser", "Large Laser"}) {
            select(page, R.id.addweapon_type, w);
            page.findViewById(R.id.addweapon).performClick();
            idle(1000);
        }
        // Index 1 is the Large Laser added second. A long press on its view opens the bay
        // operations dialog.
        page.findViewById(a.aero.getAeros_weapons().get(1).viewID).performLongClick();   // Bay Operations
        idle(500);
        lastDialog().findViewById(R.id.clonebay_empty).performClick();   // DELETE WEAPON BAY
        press(DialogInterface.BUTTON_POSITIVE);
        // One weapon remains, and it is the Medium Laser at index 0, so only the long-pressed bay
        // was deleted.
        assertEquals(1, a.aero.getAeros_weapons().size());
        assertEquals("Medium Laser", a.aero.getAeros_weapons().get(0).get_weaponname());
    }

    /**
     * With Artemis IV chosen for LRMs, each LRM 10 added weighs 5 t + 1 t under its Artemis name: the aero editor's
     * third as its first, the support editor's airship's on its right side (mirrored from the left) as the left one.
     */
    @Test
    public void artemisLauncherWeighsTheSameEachTimeAdded() throws Exception {
        MFAeroEditor a = (MFAeroEditor) open("MFAeroEditor");
        newDesign(a);
        View page = aeroArmament(a, "Artemis IV", 3);
        // The same LRM 10 is added three times, so the loop below checks that the third addition
        // gets the same name and mass as the first.
        for (int i = 0; i < 3; i++) {
            select(page, R.id.addweapon_type, "LRM 10");
            page.findViewById(R.id.addweapon).performClick();
            idle(1000);
        }
        for (AeroWeapon w : a.aero.getAeros_weapons()) {
            assertEquals("LRM 10 w/ Artemis IV", w.get_weaponname());
            // 6.0 t is 5 t for the launcher plus 1 t under its Artemis name, and it must hold for
            // every weapon in the list.
            assertEquals(6.0, w.get_weaponmass(), 0.001);
        }
        // The support editor is opened in the same test on the same database, right after the aero
        // editor.
        MFSupportEditor s = (MFSupportEditor) open("MFSupportEditor");
        newDesign(s);
        // The airship configuration is chosen on the detail page before the battletech page's
        // controls are used.
        select(page(s, "detailfragment"), R.id.config, "Airship (Medium)");
        page = page(s, "battletechfragment");
        // Advanced Fire Control is selected before Artemis IV on the same page.
        select(page, R.id.fire_control_computer, "Advanced Fire Control");
        select(page, R.id.fcslrm, "Artemis IV");
        page.findViewById(R.id.weaponselect_missile).performClick();
        // Only one weapon is added, to Left; the loop expects index 0 on Left and index 1 on Right
        // with the same name and 6.0 t mass.
        select(page, R.id.addweapon_location, "Left");
        select(page, R.id.addweapon_type, "LRM 10");
        page.findViewById(R.id.addweapon).performClick();
        idle(1000);
        for (int i = 0; i < 2; i++) {
            SupportWeapon w = s.support.getSupport_weapons().get(i);
            assertEquals(i == 0 ? "Left" : "Right", w.get_weaponloc());
            assertEquals("LRM 10 w/ Artemis IV", w.get_weaponname());
            assertEquals(6.0, w.get_weaponmass(), 0.001);
        }
    }

    /** A 65 t fighter's 13 bomb points: 5 bombs changed to 10 and then 11 is taken, 15 is refused. */
    @Test
    public void aeroBombCountChangesWithinTheBombPoints() throws Exception {
        MFAeroEditor a = (MFAeroEditor) open("MFAeroEditor");
        newDesign(a);
        a.mViewPager.setCurrentItem(3);   // ARMAMENT
        idle(1000);
        View page = page(a, "weaponsfragment");
        // The new fighter's 13 bomb points bound every count tried below.
        assertEquals(13, a.aero.maxexternals);
        // select matches by prefix and takes the first entry that fits, so "5" picks the first
        // entry whose label begins with 5.
        select(page, R.id.addammo_cnt, "5");
        page.findViewById(R.id.addammo).performClick();
        idle(1000);
        View row = ((android.view.ViewGroup) page.findViewById(R.id.payloadtable)).getChildAt(0);
        // Each pass opens Modify, picks a count and taps OK: 10 and 11 are within 13 and accepted,
        // while 15 is over 13, so a dialog appears and the count stays 11.
        for (String cnt : new String[] {"10", "11", "15"}) {
            row.findViewById(R.id.bt_modifyweapon).performClick();
            idle(500);
            select(row, R.id.bt_weaponcnt_spinner, cnt);
            row.findViewById(R.id.bt_modifyweapon_ok).performClick();
            idle(500);
        }
        assertEquals(11, a.aero.getAeros_weapons().get(0).get_weaponcnt());
        // The aero's externals total follows the row's count, giving 11 after the refused 15.
        assertEquals(11, a.aero.externals);
        // The refusal's message is the latest dialog's text, with the 13 points taken from the
        // same limit.
        assertEquals("Not enough space. Only 13 bomb points are enabled.", dialogText());
    }

    /** A Small Craft's BattleMech Bay row: quantity 2 in its spinner finds its row and doubles the bay's mass; its Delete removes it. */
    @Test
    public void aeroBayRowChangesQuantityAndDeletes() throws Exception {
        MFAeroEditor a = (MFAeroEditor) open("MFAeroEditor");
        newDesign(a);
        // Only after the vessel type becomes a small craft does the battletech page offer cargo
        // bays.
        select(page(a, "detailfragment"), R.id.vesseltype, "Spheroid Small Craft");
        View bt = page(a, "battletechfragment");
        bt.findViewById(R.id.addcargobay).performClick();   // the first bay offered: BattleMech Bay, 1 cubicle, 150 t
        idle(1000);
        // Quantity 2 of a 150 t bay gives 2 × 150 = 300 t, both in the model and in the summary
        // text.
        select(UnitEditorsTest.cargoRow(bt, 0), R.id.bt_cargobaycapacity_spinner, "2");
        assertEquals(300.0, a.aero.getAeros_cargobays().get(0)._cargomass, 0.001);
        assertEquals("300t", ((TextView) bt.findViewById(R.id.cargobays_summary_mass)).getText().toString());
        UnitEditorsTest.cargoRow(bt, 0).findViewById(R.id.bt_deletecargobay).performClick();
        idle(500);
        assertEquals(0, a.aero.getAeros_cargobays().size());
        // After the delete, cargoRow returns null for index 0, meaning no row is left.
        assertEquals(null, UnitEditorsTest.cargoRow(bt, 0));
    }

    @Test
    public void baDesignExportsToJsonAndImportsBack() throws Exception {
        exportsAndImportsBack(newUnit("MFBAEditor"));
    }

    /** The saved design exported to JSON, imported from the file list over the open design and saved: two listed, the import under the exported name.
     *  The import has the exported design's armour, rules level, BV and cost. */
    void exportsAndImportsBack(Activity a) throws Exception {
        // The name is set after newUnit's name so the import can be told apart by "Exported".
        setName(a, "Exported");
        call(a, "SaveMech");
        // The exported unit is kept by reference before the import replaces the editor's mech
        // field, so its figures can be compared at the end.
        MechDetail exported = (MechDetail) field(a, "mech");
        // ShowExport takes the saved id, which is read from selectedid and cast to Integer so that
        // call() finds the int overload.
        call(a, "ShowExport", (Integer) field(a, "selectedid"));
        idle(1000);
        press(DialogInterface.BUTTON_POSITIVE);   // "Save to JSON"
        String toast = String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The toast is checked for "Failed"; when no toast was shown, String.valueOf gives "null"
        // and the check passes.
        assertFalse(toast, toast.contains("Failed"));
        call(a, "ImportMech");
        idle(1000);
        // A design is open at this point, so the import asks first, and BUTTON_NEUTRAL discards it
        // before the file list appears.
        press(DialogInterface.BUTTON_NEUTRAL);    // discard the open design
        // The last file list row ending in ".json" is picked.
        pickFile(".json");
        call(a, "SaveMech");
        assertEquals(2, listed(a));
        assertEquals("Exported", call(field(a, "mech"), "get_name"));
        // Armour, rules level, BV and cost are compared as one string, so a mismatch shows all
        // four values.
        assertEquals(figures(exported), figures((MechDetail) field(a, "mech")));
    }

    static String figures(MechDetail m) {
        // get_bv is used here, while other tests read get_bv2.
        return m.get_armor_points() + " armour, level " + m.getRuleslevel() + ", BV " + m.get_bv() + ", cost " + m.get_cost();
    }

    @Test
    public void designWithoutNameIsNotSaved() throws Exception {
        Activity a = open("MFBAEditor");
        newDesign(a);
        call(a, "SaveMech");
        // A nameless save is refused with a dialog and leaves the list empty.
        assertEquals("Cannot save design without name", dialogText());
        assertEquals(0, listed(a));
    }

    @Test
    public void otherEditorsOpenFromTheLauncher() throws Exception {
        // These editors are only opened. isFinishing false means an editor did not close itself on
        // creation, and a non-null browse fragment means its list was built.
        for (String editor : new String[]{"MFSupportEditor", "MFInfantryEditor", "MFWeaponEditor"}) {
            Activity a = open(editor);
            assertFalse(editor, a.isFinishing());
            assertNotNull(editor, field(a, "browsefragment"));
        }
    }

    /** a logged-in user taps a new design's picture button and the picker hands back a file that is no image: each editor says it cannot open it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes as a device does: no bitmap for bytes that are no image
    public void editorsRefuseAPickedFileThatIsNoPicture() throws Exception {
        // The login preference is set, but no server is started for this test.
        MFCommon.set_Preference("pref_mflogin", true, context);
        java.io.File notes = new java.io.File(context.getCacheDir(), "notes.txt");
        // The file holds plain text, so decoding it as a picture finds no bitmap.
        java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
        // The seven editors run one after another in the same test, and each is finished before
        // the next opens.
        for (String editor : new String[]{"MFMechEditor", "MFAeroEditor", "MFVehicleEditor", "MFSupportEditor",
                "MFInfantryEditor", "MFWeaponEditor", "MFBAEditor"}) {
            Activity a = open(editor);
            newDesign(a);
            page(a, "detailfragment").findViewById(R.id.picturefile_select).performClick();
            // The picture button must start a GET_CONTENT request for a result. That recorded
            // request is what receiveResult answers.
            org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(editor, Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // RESULT_OK with the text file's URI is delivered to the activity as if the picker had
            // returned it.
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(notes)));
            idle(500);
            // The toast is compared in lower case, so only the words of the message matter, not
            // their capitals.
            assertEquals(editor, "cannot open picture", String.valueOf(ShadowToast.getTextOfLatestToast()).toLowerCase());
            a.finish();
        }
    }

    // ---- mech editor ----

    static View page(Activity a, String fragment) throws Exception {
        // Each fragment keeps its root view in a field named myrootview, which the tests reach by
        // reflection.
        return (View) field(field(a, fragment), "myrootview");
    }

    /**
     * Spinners hold ammo, support components, weapons or plain values. The first three give their
     * names and anything else gives toString, which select and pick match against.
     */
    static String label(Object item) {
        if (item instanceof Mechtech_ammo) return ((Mechtech_ammo) item).get_ammo_name();
        if (item instanceof SupportCommon.SupportComponent) return ((SupportCommon.SupportComponent) item).name;
        return item instanceof Mechtech_wpn ? ((Mechtech_wpn) item).get_wpn_name() : item.toString();
    }

    /**
     * The first entry whose label starts with the text is selected, so "5" and "50" can both match
     * a label such as "50 t", and the earlier one wins. The one-second idle lets the selection
     * listener's work run.
     */
    static void select(View root, int id, String entry) {
        android.widget.Spinner s = root.findViewById(id);
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (label(s.getAdapter().getItem(i)).startsWith(entry)) {
                s.setSelection(i);
                idle(1000);
                return;
            }
        // With no match, the error names the spinner's resource entry and lists every label
        // separated by '|'.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < s.getAdapter().getCount(); i++) all.append(label(s.getAdapter().getItem(i))).append('|');
        throw new AssertionError("no entry " + entry + " in " + root.getResources().getResourceEntryName(id) + ": " + all);
    }

    /**
     * A new mech already named "Testmech", so saves are not refused for a missing name.
     */
    Activity newMech() throws Exception {
        Activity a = open("MFMechEditor");
        newDesign(a);
        setName(a, "Testmech");
        return a;
    }

    /** The database's Warhammer opened as a template copy is as valid as the original: its heat sinks are placed. */
    @Test
    public void mechTemplateCopyIsValid() throws Exception {
        // Id 6 is the database's Warhammer, according to the test's javadoc.
        templateCopy("MFMechEditor", 6);
    }

    /** The database's unit of that id opened in the editor as a template copy ("open template"); its status is OK. */
    Activity templateCopy(String editor, int id) throws Exception {
        Activity a = open(editor);
        call(a, "OpenMech", -2, id);
        idle(1000);
        assertEquals("OK", status(a));
        return a;
    }

    @Test
    public void mechEditorCreatesCopiesDeletes() throws Exception {
        createCopyDelete("MFMechEditor", "OpenMech", "SaveMech", "DeleteMech", "ImportMech", "mech", R.id.name);
    }

    /** A saved design stays open in the mech editor when the screen is recreated (turned). */
    @Test
    public void mechEditorKeepsTheOpenDesignWhenRecreated() throws Exception {
        // The controller is kept instead of the activity because recreate() is called on it, and
        // after recreate c.get() returns the new activity instance.
        org.robolectric.android.controller.ActivityController<MFMechEditor> c =
                Robolectric.buildActivity(MFMechEditor.class, new Intent(RuntimeEnvironment.getApplication(), MFMechEditor.class)).setup();
        idle(2000);
        newDesign(c.get());
        setName(c.get(), "Testmech");
        call(c.get(), "SaveMech");
        // The id of the saved design before recreation, compared afterwards with the new
        // instance's selectedid.
        int id = (Integer) field(c.get(), "selectedid");
        c.recreate();
        idle(2000);
        assertEquals(id, field(c.get(), "selectedid"));
        assertEquals("Testmech", call(field(c.get(), "mech"), "get_name"));
    }

    @Test
    public void mechChassisEngineArmourHeatSinksJumpJets() throws Exception {
        Activity a = newMech();
        MechDetail mech = (MechDetail) field(a, "mech");
        // Tonnage labels carry the unit, so the selection is "50 t".
        select(page(a, "detailfragment"), R.id.tonnage, "50 t");
        assertEquals(50, mech.get_mass());
        View bt = page(a, "battletechfragment");
        select(bt, R.id.walking, "5");
        // Walking 5 on a 50 t mech gives engine rating 50 × 5 = 250.
        assertEquals(250, mech.get_enginerating());
        select(bt, R.id.enginetype, "XL");
        assertTrue(mech.get_enginetype(), mech.get_enginetype().contains("XL"));
        select(bt, R.id.heatsink_type, "Double");
        assertTrue(mech.getHstype(), mech.getHstype().contains("Double"));
        // Armour tonnage labels have one decimal, as in "8.0".
        select(bt, R.id.armor_tonnage, "8.0");
        assertEquals(8.0, mech.get_armor_tonnage(), 0.01);
        select(bt, R.id.jumping, "3");
        assertEquals(3, mech.getNum_jumping());
    }

    /**
     * A 60 t mech (walk 4, XL 240) moves on 6 t + 1 t per jump MP through Jump MP changes, save and reopening.
     * Its improved jets (2 t per MP) are reopened as such, their slots named as jump jets.
     */
    @Test
    public void mechJumpJetMassFollowsJumpMpThroughSaveAndReopen() throws Exception {
        Activity a = newMech();
        // Walking 4 on 60 t gives a 240 rating, which the XL engine type then uses.
        select(page(a, "detailfragment"), R.id.tonnage, "60 t");
        View bt = page(a, "battletechfragment");
        select(bt, R.id.walking, "4");
        select(bt, R.id.enginetype, "XL");
        // Jump MP goes 2, 0 and back to 2 so the mass has to follow each change, not just one
        // setting.
        for (String jump : new String[]{"2", "0", "2"}) select(bt, R.id.jumping, jump);
        select(bt, R.id.jumpjettype, "Improved Jump Jet");
        call(a, "SaveMech");
        // Opening the saved id with 0 is the list's tap on that design.
        call(a, "OpenMech", (Integer) field(a, "selectedid"), 0);   // the list's tap on the saved design
        press(DialogInterface.BUTTON_NEUTRAL);  // discard the open design, open the saved one
        bt = page(a, "battletechfragment");
        assertEquals("Improved Jump Jet", ((android.widget.Spinner) bt.findViewById(R.id.jumpjettype)).getSelectedItem());
        // Improved jets weigh 2 t per MP: 6 t + 2 × 2 = 10 t after reopening.
        assertEquals("10t", ((TextView) bt.findViewById(R.id.movement_summary_mass)).getText().toString());
        MechDetail mech = (MechDetail) field(a, "mech");
        // Some slot entry with equipment id 614 must have a label containing "Jump Jet".
        assertTrue(mech.distroeqs.stream().anyMatch(e -> e.mechtech_wpn_id == 614 && e.label.contains("Jump Jet")));
        select(bt, R.id.jumping, "0");
        // At jump 0 only the 6 t remains.
        assertEquals("6t", ((TextView) bt.findViewById(R.id.movement_summary_mass)).getText().toString());
    }

    /** Picks the weapon by name in the weapons table and taps "add". */
    static void addWeapon(Activity a, String name) throws Exception {
        // The weapon is searched in whichever weapon tab is active; callers switch tabs first when
        // needed.
        View bt = page(a, "battletechfragment");
        select(bt, R.id.addweapon_type, name);
        bt.findViewById(R.id.addweapon).performClick();
        idle(1000);
    }

    /** Taps the unplaced item on the criticals page, then the location. */
    static void place(Activity a, int item, int location) throws Exception {
        // The unplaced item is found in the distroeqs container by its Integer index tag, and the
        // location is an index into droptarget_layouts. The item is tapped before its target, as a
        // user would.
        Object crit = field(a, "criticalfragment");
        View root = page(a, "criticalfragment");
        ((android.view.ViewGroup) root.findViewById(R.id.distroeqs)).findViewWithTag(item).performClick();
        ((View[]) field(crit, "droptarget_layouts"))[location].performClick();
        idle(1000);
    }

    static String status(Activity a) throws Exception {
        // The detail page's status text that the validity tests search for words such as
        // "Undistributed" and "Overweight".
        return ((TextView) page(a, "detailfragment").findViewById(R.id.summary_status)).getText().toString();
    }

    @Test
    public void mechWeaponIsAddedAndPlacedOnTheCriticalsPage() throws Exception {
        Activity a = newMech();
        MechDetail mech = (MechDetail) field(a, "mech");
        addWeapon(a, "Medium Laser");
        assertEquals(1, mech.get_Mech_weapons().size());
        int item = -1;
        // The last entry whose label mentions the laser wins. Item stays -1 when there is none,
        // which fails the next assertion.
        for (int i = 0; i < mech.distroeqs.size(); i++) if (mech.distroeqs.get(i).label.contains("Medium Laser")) item = i;
        assertTrue(item >= 0);
        // Loc -1 means not yet placed, which the status shows as "Undistributed".
        assertEquals(-1, mech.distroeqs.get(item).loc);
        assertTrue(status(a), status(a).contains("Undistributed"));
        place(a, item, 5);
        assertEquals(5, mech.distroeqs.get(item).loc);
        assertFalse(status(a), status(a).contains("Undistributed"));
    }

    /** Equipment (not a weapon, not added by a control of its own) is added from the equipment tab. */
    @Test
    public void mechEquipmentIsAddedFromTheEquipmentTab() throws Exception {
        Activity a = newMech();
        // The misc tab is selected before addWeapon, which uses whatever tab is shown.
        page(a, "battletechfragment").findViewById(R.id.weaponselect_misc).performClick();
        addWeapon(a, "Beagle Active Probe");
        MechDetail mech = (MechDetail) field(a, "mech");
        assertEquals(1, mech.get_Mech_weapons().size());
        // The mounted item must carry equipment id 368.
        assertEquals(368, mech.get_Mech_weapons().get(0).get_mechtech_wpn_id());
    }

    @Test
    public void mechBvCostAndProblemListUpdate() throws Exception {
        Activity a = newMech();
        MechDetail mech = (MechDetail) field(a, "mech");
        int bv = mech.get_bv2();
        // A new mech starts with status OK.
        assertEquals("OK", status(a));
        select(page(a, "battletechfragment"), R.id.armor_tonnage, "4.0");
        // Changing the armour tonnage must change BV2 in either direction. The new BV2 and the
        // cost then become the baselines for the weapon.
        assertTrue(mech.get_bv2() + " != " + bv, mech.get_bv2() != bv);
        bv = mech.get_bv2();
        double cost = mech.get_cost();
        addWeapon(a, "Medium Laser");
        assertTrue(mech.get_bv2() + " > " + bv, mech.get_bv2() > bv);
        assertTrue(mech.get_cost() + " > " + cost, mech.get_cost() > cost);
        call(a, "OpenBVCalc");
        // The BV dialog's text views together must contain the BV 2 heading.
        assertTrue(texts(lastDialog()).contains("BATTLE VALUE 2"));
        call(a, "OpenCostCalc");
        assertTrue(lastDialog().isShowing());
        call(a, "OpenProblemList");
        // The laser was never placed, so the problem list reports an item without a location.
        assertTrue(texts(lastDialog()), texts(lastDialog()).contains("not assigned to a location"));
    }

    /**
     * Gathers the text of every TextView in the dialog's window, one per line, so tests can search
     * text that may sit outside the message view.
     */
    static String texts(Dialog d) {
        StringBuilder b = new StringBuilder();
        collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    /**
     * Depth-first walk: the view's own text comes before its children's, and EditText counts
     * because it is a TextView.
     */
    static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    @Test
    public void mechOverTonnageIsInvalid() throws Exception {
        Activity a = newMech();
        select(page(a, "detailfragment"), R.id.tonnage, "20 t");
        // Four PPCs on 20 t are enough to push the status to Overweight.
        for (int i = 0; i < 4; i++) addWeapon(a, "PPC");
        assertTrue(status(a), status(a).contains("Overweight"));
        // Saving is not refused for an invalid design; the save adds "(Invalid)" to the variant
        // instead.
        call(a, "SaveMech");
        assertTrue(((MechDetail) field(a, "mech")).get_varnt().contains("(Invalid)"));
    }

    @Test
    public void mechWeaponDoesNotGoIntoAFullLocation() throws Exception {
        Activity a = newMech();
        MechDetail mech = (MechDetail) field(a, "mech");
        addWeapon(a, "Large Laser");
        int item = -1;
        for (int i = 0; i < mech.distroeqs.size(); i++) if (mech.distroeqs.get(i).label.contains("Large Laser")) item = i;
        // The drop on location 0 is refused and the item stays at -1.
        place(a, item, 0);   // the head has one free slot, the laser takes two
        assertEquals(-1, mech.distroeqs.get(item).loc);
        ((View[]) field(field(a, "criticalfragment"), "droptarget_layouts"))[4].performClick();
        assertEquals(4, mech.distroeqs.get(item).loc);
    }

    /** The mech database's edit action on a canon unit (Hunchback, id 3) opens it in the editor as a copy. */
    @Test
    public void mechCanonUnitOpensAsACopy() throws Exception {
        // User id "5" replaces setUp's "9999" for this test only.
        MFCommon.set_PreferenceString("pref_userid", "5", context);   // an account that has logged in once
        MFMain mf = Robolectric.buildActivity(MFMain.class, new Intent(context, MFMain.class)).setup().get();
        idle(2000);
        // Every unit named "Hunchback" in the loaded list is clicked by its position.
        for (int i = 0; i < mf.browsefragment.allmechs.size(); i++)
            if (mf.browsefragment.allmechs.get(i).get_name().equals("Hunchback"))
                ((ListView) mf.findViewById(R.id.mechlist)).performItemClick(null, i, 0);
        idle(1000);
        mf.detailfragment.getView().findViewById(R.id.action_unitedit).performClick();
        // The edit action's intent is recorded, not started, so the editor is built from it
        // explicitly.
        Intent edit = shadowOf(mf).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(MFMechEditor.class, edit).setup().get();
        idle(3000);
        MechDetail mech = (MechDetail) field(a, "mech");
        assertEquals("Hunchback", mech.get_name());
        // Id -2 marks the opened canon unit as a copy, and its variant must end in "-5".
        assertEquals(-2, mech.get_id());
        assertTrue(mech.get_varnt(), mech.get_varnt().endsWith("-5"));
        call(a, "SaveMech");
        // Saving the copy adds it to the previously empty custom list.
        assertEquals(1, listed(a));
    }

    @Test
    public void mechDesignExportsToJsonAndImportsBack() throws Exception {
        exportsAndImportsBack(newMech());
    }

    /**
     * Reads the list view of the latest AlertDialog, of either class, and clicks the last row
     * whose text ends with the suffix; a missing row fails the assertion.
     */
    static void pickFile(String end) {
        Dialog files = lastDialog();
        ListView list = files instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) files).getListView() : ((android.app.AlertDialog) files).getListView();
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().endsWith(end)) row = i;
        assertTrue(end + " listed", row >= 0);
        list.performItemClick(null, row, row);
        idle(1000);
    }

    /**
     * A new editor has no open design, so the import goes straight to the file list without the
     * discard prompt exportsAndImportsBack answers. Selectedid must stay -1 after the refused
     * import, meaning nothing was opened.
     */
    void importOfABrokenFile(String editor, String dir, String content, String toast) throws Exception {
        java.io.File path = MFCommon.getStoragePath(dir);
        path.mkdirs();
        // The file is written in the storage directory given by dir under the fixed name
        // broken.json, and pickFile then looks for that name.
        java.nio.file.Files.write(new java.io.File(path, "broken.json").toPath(), content.getBytes());
        Activity a = open(editor);
        call(a, "ImportMech");
        idle(1000);
        pickFile("broken.json");
        assertEquals(toast, String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, field(a, "selectedid"));
    }

    @Test
    public void mechImportOfABrokenFileOpensNothing() throws Exception {
        // The JSON is cut short, missing its closing brace.
        importOfABrokenFile("MFMechEditor", "/Mech Factory/mechs/export/", "{\"name\": \"x\"", "JSON Import failed");
    }

    @Test
    public void protoImportOfAFileWithoutTheMagicNumberOpensNothing() throws Exception {
        // The JSON is well formed but lacks the field the protomech import checks, and the toast
        // reports that instead.
        importOfABrokenFile("MFProtoEditor", "/Mech Factory/protomechs/export/", "{\"name\": \"x\"}", "No magic in this file");
    }

    @Test
    public void mechPrintNeedsASyncedDesignOrTheRecordSheetRights() throws Exception {
        Activity a = newMech();
        call(a, "SaveMech");
        // A saved design that was never synced is refused for printing with that dialog.
        call(a, "PrintMech", (Integer) field(a, "selectedid"));
        assertEquals("You have to sync your designs to enable printing", dialogText());
        // The record sheet download is reached through the menu item and answers with its own
        // dialog.
        shadowOf(a).clickMenuItem(R.id.action_downloadrecsheet);
        idle(500);
        assertTrue(dialogText(), dialogText().startsWith("On the fly RecSheet download"));
    }

    @Test
    public void mechBenchmarkShowsTheTimings() throws Exception {
        MFCommon.set_PreferenceString("pref_ttl", "220", context);   // a rank that sees the benchmark
        Activity a = newMech();
        shadowOf(a).clickMenuItem(R.id.action_benchmark);
        idle(500);
        assertTrue(texts(lastDialog()), texts(lastDialog()).contains("Total:"));
    }

    /** The list's "simulate": refused for a design not yet synced, the simulator for a synced one. */
    void simulate(String editor) throws Exception {
        // loggedIn starts the server before the unit is created, so the later sync has something
        // to talk to.
        loggedIn(context);
        Activity a = newUnit(editor);
        call(a, "SaveMech");
        // The list's action mode is started for row 0, which is the design just saved.
        call(a, "StartActionMode", 0);
        ((ActionMode) field(a, "mActionMode")).getMenu().performIdentifierAction(R.id.action_sim, 0);
        // The refusal uses the same wording as printing.
        assertEquals("You have to sync your designs to enable printing", dialogText());
        ((ActionMode) field(a, "mActionMode")).finish();

        // After the sync the table holds the id the server gave the design, and that id is what
        // the simulator must receive.
        String synced = synced(a, "mechs_custom");   // the list's sync: the design under the id the server gave it
        // The editor is opened again so that its list is built from the synced row.
        a = open(editor);
        call(a, "StartActionMode", 0);
        ((ActionMode) field(a, "mActionMode")).getMenu().performIdentifierAction(R.id.action_sim, 0);
        Intent sim = shadowOf(a).getNextStartedActivity();
        assertEquals(MFSim.class.getName(), sim.getComponent().getClassName());
        // The simulator is started with the synced id as a string extra.
        assertEquals(synced, sim.getStringExtra("hu.cylevik.mfportable.selectedid"));
    }

    @Test
    public void mechSimulate() throws Exception {
        simulate("MFMechEditor");
    }

    @Test
    public void baSimulate() throws Exception {
        simulate("MFBAEditor");
    }

    @Test
    public void protoSimulate() throws Exception {
        simulate("MFProtoEditor");
    }

    // ---- battle armour and protomech editors ----

    /** Picks entry i of a spinner (the last one for -1) and answers its text. */
    static String pick(View root, int id, int i) {
        android.widget.Spinner s = root.findViewById(id);
        // For example, with 5 entries, i = -1 gives 5 + (-1) = 4, and i = 2 gives 2.
        int n = i < 0 ? s.getAdapter().getCount() + i : i;
        s.setSelection(n);
        idle(1000);
        return label(s.getAdapter().getItem(n));
    }

    /**
     * A new unit named "Testunit" in any of the editors that share the save and open method names.
     */
    Activity newUnit(String editor) throws Exception {
        Activity a = open(editor);
        newDesign(a);
        setName(a, "Testunit");
        return a;
    }

    /** On the energy weapons tab, adds the first weapon at the chosen location; answers the weapon's id. */
    static int addFirstWeapon(Activity a, int location) throws Exception {
        View bt = page(a, "battletechfragment");
        bt.findViewById(R.id.weaponselect_energy).performClick();
        idle(500);
        pick(bt, R.id.addweapon_type, 0);
        pick(bt, R.id.addweapon_location, location);
        bt.findViewById(R.id.addweapon).performClick();
        idle(1000);
        return ((Mechtech_wpn) ((android.widget.Spinner) bt.findViewById(R.id.addweapon_type)).getSelectedItem()).get_id();
    }

    @Test
    public void baMovementArmourAndWeightClass() throws Exception {
        Activity a = newUnit("MFBAEditor");
        MechDetail ba = (MechDetail) field(a, "mech");
        View bt = page(a, "battletechfragment");
        // Each control is set to its last entry, and the model's value must then equal that
        // entry's label.
        String walk = pick(bt, R.id.walking, -1);
        assertEquals(walk, ba.get_walking());
        String jump = pick(bt, R.id.jumping, -1);
        assertEquals(jump, ba.get_jumping());
        String armour = pick(bt, R.id.armor_points, -1);
        assertEquals(armour, Integer.toString(ba.get_armor_points()));
        // The weight class is picked on the detail page, not the battletech page.
        String weight = pick(page(a, "detailfragment"), R.id.weightclass, -1);
        assertEquals(weight, ba.getBaclass().name);
    }

    /** A manipulator that mounts in pairs sits in both arms; changing the right arm's changes the left's too. */
    @Test
    public void baPairedManipulatorFollowsTheRightArm() throws Exception {
        Activity a = newUnit("MFBAEditor");
        View bt = page(a, "battletechfragment");
        // Choosing a paired manipulator on the left arm puts the same one on the right.
        select(bt, R.id.leftarmactuators, "Battle Claw w/Magnets");
        assertEquals("Battle Claw w/Magnets", ((MechDetail) field(a, "mech")).getBa_right_manipulator().name);
        // Changing the right arm then carries the new choice to the left as well.
        select(bt, R.id.rightarmactuators, "Battle Claw w/Vibro-Claws");
        MechDetail ba = (MechDetail) field(a, "mech");
        assertEquals("Battle Claw w/Vibro-Claws", ba.getBa_right_manipulator().name);
        assertEquals("Battle Claw w/Vibro-Claws", ba.getBa_left_manipulator().name);
    }

    @Test
    public void protoEngineArmourHeatSinksJumpJets() throws Exception {
        Activity a = newUnit("MFProtoEditor");
        MechDetail proto = (MechDetail) field(a, "mech");
        // The proto tonnage label is the mass followed by " t".
        String tons = pick(page(a, "detailfragment"), R.id.tonnage, -1);
        assertEquals(tons, proto.get_mass() + " t");
        View bt = page(a, "battletechfragment");
        int rating = proto.get_enginerating();
        pick(bt, R.id.walking, -1);
        // Taking the highest walking entry raises the engine rating above the starting one.
        assertTrue(proto.get_enginerating() + " > " + rating, proto.get_enginerating() > rating);
        String jump = pick(bt, R.id.jumping, -1);
        assertEquals(jump, proto.get_jumping());
        String head = pick(bt, R.id.ahead, -1);
        assertEquals(head, Integer.toString(proto.get_ahead()));
        String sinks = pick(bt, R.id.heatsink_type, -1);
        // Either string may contain the other, because the heat sink label and the model's type
        // string can differ in length.
        assertTrue(proto.getHstype() + " / " + sinks, sinks.contains(proto.getHstype()) || proto.getHstype().contains(sinks));
    }

    /**
     * Shared by the battle armour and protomech editors, which both keep their unit in the field
     * named mech.
     */
    void weaponAtLocationWithBvCostAndProblems(String editor) throws Exception {
        Activity a = newUnit(editor);
        MechDetail unit = (MechDetail) field(a, "mech");
        double cost = unit.get_cost();
        int bv = unit.get_bv2();
        int before = unit.get_Mech_weapons().size();
        // Location -1 means the last entry of the location spinner.
        int id = addFirstWeapon(a, -1);
        assertEquals(before + 1, unit.get_Mech_weapons().size());
        boolean mounted = false;
        // The mounted list may hold earlier items, so the test checks that some entry carries the
        // added weapon's id.
        for (MechWeapon w : unit.get_Mech_weapons()) mounted |= w.get_mechtech_wpn_id() == id;
        assertTrue(mounted);
        assertTrue(unit.get_cost() + " > " + cost, unit.get_cost() > cost);
        assertTrue(unit.get_bv2() + " > " + bv, unit.get_bv2() > bv);
        call(a, "OpenBVCalc");
        assertTrue(texts(lastDialog()).contains("BATTLE VALUE"));
        call(a, "OpenCostCalc");
        assertTrue(lastDialog().isShowing());
        // Weapons are added up to 30 times until the status says Overweight. If that never
        // happens, the next assertion fails.
        for (int i = 0; i < 30 && !status(a).contains("Overweight"); i++) addFirstWeapon(a, -1);
        assertTrue(status(a), status(a).contains("Overweight"));
        call(a, "OpenProblemList");
        assertTrue(texts(lastDialog()), texts(lastDialog()).contains("Overweight"));
        // The save goes through and only marks the variant "(Invalid)".
        call(a, "SaveMech");
        assertTrue(unit.get_varnt().contains("(Invalid)"));
    }

    @Test
    public void baWeaponAtALocationUpdatesCostAndProblems() throws Exception {
        weaponAtLocationWithBvCostAndProblems("MFBAEditor");
    }

    @Test
    public void protoWeaponAtALocationUpdatesCostAndProblems() throws Exception {
        weaponAtLocationWithBvCostAndProblems("MFProtoEditor");
    }

    void canonCopy(Class<? extends Activity> editor, int id, String name) throws Exception {
        // The editor's intent is built directly, with the unit id as a string extra and "-2" as
        // the request id, without going through a database screen.
        Intent edit = new Intent(context, editor)
                .putExtra("hu.cylevik.mfportable.constraint", Integer.toString(id)).putExtra("hu.cylevik.mfportable.requestid", "-2");
        Activity a = Robolectric.buildActivity(editor, edit).setup().get();
        idle(3000);
        MechDetail unit = (MechDetail) field(a, "mech");
        assertEquals(name, unit.get_name());
        assertEquals(-2, unit.get_id());
        call(a, "SaveMech");
        assertEquals(1, listed(a));
    }

    @Test
    public void baCanonUnitOpensAsACopy() throws Exception {
        canonCopy(MFBAEditor.class, 4, "Elemental");
    }

    @Test
    public void protoCanonUnitOpensAsACopy() throws Exception {
        canonCopy(MFProtoEditor.class, 5, "Minotaur");
    }

    /** At Standard rules the ProtoMech editor opens on its equipment tab, which lists Clan equipment to add. */
    @Test
    public void protoEquipmentIsAddedAtStandardRules() throws Exception {
        Activity a = newUnit("MFProtoEditor");
        MechDetail proto = (MechDetail) field(a, "mech");
        // A new ProtoMech starts at rules level 2.
        assertEquals(2, proto.getRuleslevel());
        int before = proto.get_Mech_weapons().size();
        addWeapon(a, "ECM Suite");
        assertEquals(before + 1, proto.get_Mech_weapons().size());
    }

    /** The database's Minotaur opened as a template copy is as valid as the original: its armour is on its locations. */
    @Test
    public void protoTemplateCopyIsValid() throws Exception {
        Activity a = templateCopy("MFProtoEditor", 5);
        assertEquals(15, ((MechDetail) field(a, "mech")).get_act());   // the stored torso armour, within a 9 t ProtoMech's limits
        // The torso's slot limit is shown as "2 / 2", used of allowed.
        assertEquals("2 / 2", ((TextView) page(a, "battletechfragment").findViewById(R.id.hardlimit_ct)).getText().toString());   // its two ER Medium Lasers fill the torso's slots
    }

    /** The database's Elemental opened as a template copy is as valid as the original: its battle armour weapons keep it at 1 t. */
    @Test
    public void baTemplateCopyIsValid() throws Exception {
        templateCopy("MFBAEditor", 4);
    }

    @Test
    public void protoDesignExportsToJsonAndImportsBack() throws Exception {
        exportsAndImportsBack(newUnit("MFProtoEditor"));
    }

    void printBenchmarkSimulate(String editor) throws Exception {
        // This helper covers printing and the benchmark; rank 220 is set before the editor opens.
        MFCommon.set_PreferenceString("pref_ttl", "220", context);   // a rank that sees the benchmark
        Activity a = newUnit(editor);
        call(a, "SaveMech");
        call(a, "PrintMech", (Integer) field(a, "selectedid"));
        // Only the word "sync" is required, so the wording of the refusal may differ between
        // editors.
        assertTrue(dialogText(), dialogText().contains("sync"));
        shadowOf(a).clickMenuItem(R.id.action_benchmark);
        idle(500);
        assertTrue(texts(lastDialog()), texts(lastDialog()).contains("Total"));
    }

    @Test
    public void baPrintAndBenchmark() throws Exception {
        printBenchmarkSimulate("MFBAEditor");
    }

    @Test
    public void protoPrintAndBenchmark() throws Exception {
        printBenchmarkSimulate("MFProtoEditor");
    }

    /**
     * Index of the first location entry whose label contains "Left Arm". A unit without one fails
     * with an AssertionError.
     */
    static int leftArm(Activity a) throws Exception {
        android.widget.Spinner locs = page(a, "battletechfragment").findViewById(R.id.addweapon_location);
        for (int i = 0; i < locs.getAdapter().getCount(); i++) if (label(locs.getAdapter().getItem(i)).contains("Left Arm")) return i;
        throw new AssertionError("no left arm");
    }

    /** Adds the first energy weapon to the left arm until the status tells the location is full. */
    @Test
    public void baWeaponsIntoAFullArm() throws Exception {
        Activity a = newUnit("MFBAEditor");
        String full = "Not enough weapon slots";
        int arm = leftArm(a);
        // At most 10 weapons are added, and the loop stops once the status reports the arm's slots
        // as full.
        for (int i = 0; i < 10 && !status(a).contains(full); i++) addFirstWeapon(a, arm);
        assertTrue(status(a), status(a).contains(full));
        call(a, "SaveMech");
        assertTrue(((MechDetail) field(a, "mech")).get_varnt().contains("(Invalid)"));
    }

    /** A protomech's arm takes weapons up to its weight limit; a heavier one is refused. */
    @Test
    public void protoWeaponIntoAFullArmIsRefused() throws Exception {
        Activity a = newUnit("MFProtoEditor");
        MechDetail proto = (MechDetail) field(a, "mech");
        int before = proto.get_Mech_weapons().size();
        addFirstWeapon(a, leftArm(a));   // ER Large Laser, over the arm limit of the new protomech
        // The heavier weapon is refused with a dialog, and the mounted list keeps its size.
        assertTrue(dialogText(), dialogText().startsWith("Equipment cannot be mounted to this location"));
        assertEquals(before, proto.get_Mech_weapons().size());
    }

    /** A ProtoMech weapon takes a slot of its location: the biped's torso takes two, a third is refused. */
    @Test
    public void protoTorsoRefusesAWeaponPastItsSlots() throws Exception {
        Activity a = newUnit("MFProtoEditor");
        View bt = page(a, "battletechfragment");
        // The energy tab is chosen once, and all three additions use it.
        bt.findViewById(R.id.weaponselect_energy).performClick();
        idle(500);
        for (int i = 0; i < 3; i++) addWeapon(a, "ER Small Laser");   // 0.5 t each, within the torso's 2 t
        // The third laser is refused by a dialog ending in "(no more slots)", and the counter
        // stays at its limit of 2.
        assertTrue(dialogText(), dialogText().endsWith("(no more slots)"));
        assertEquals("2 / 2", ((TextView) bt.findViewById(R.id.hardlimit_ct)).getText().toString());
    }

    /** A free user (no SKU, no pref_maxeditor) sees the 5-design limit and the offer to buy more. */
    @Test
    public void mechEditorShowsTheFreeUsersLimit() throws Exception {
        Activity a = open("MFMechEditor");
        // The upgrade menu item opens the dialog that states the limit.
        shadowOf(a).clickMenuItem(R.id.action_upgrade);
        idle(500);
        String text = texts(lastDialog());
        assertTrue(text, text.contains("Standard custom Mech limit"));
        // Only the presence of the digit 5 anywhere in the text is checked.
        assertTrue(text, text.contains("5"));
    }
    /** A free user's sixth mech design (here a copy of one of the five saved) is refused at saving with the upgrade offer. */
    @Test
    public void mechEditorRefusesAFreeUsersSixthDesign() throws Exception {
        Activity a = newMech();
        call(a, "SaveMech");
        // Each later design first discards the open one with BUTTON_NEUTRAL and is then named and
        // saved, giving five designs in all.
        for (int n = 2; n <= 5; n++) {
            newDesign(a);
            press(DialogInterface.BUTTON_NEUTRAL);  // discard the open design
            setName(a, "Testmech" + n);
            call(a, "SaveMech");
        }
        assertEquals(5, listed(a));
        // The copy is made from the last saved design's id, passed with -2.
        call(a, "OpenMech", -2, (Integer) field(a, "selectedid"));   // the list's "create copy"
        idle(1000);
        // The copy prompt is answered by discarding the open design.
        press(DialogInterface.BUTTON_NEUTRAL);
        call(a, "SaveMech");
        idle(500);
        assertTrue(texts(lastDialog()), texts(lastDialog()).contains("Standard custom Mech limit"));
        // After the refused save, the list still holds five designs.
        assertEquals(5, listed(a));
    }

    /** Armored components: the laser's armor is applied, the engine's then toggled and cancelled; the mech keeps the applied 0.5 t. */
    @Test
    public void mechArmoredComponentsAreUndoneByCancel() throws Exception {
        Activity a = newMech();
        // The rules level is set to Level 4 before any armored component is chosen.
        select(page(a, "detailfragment"), R.id.rules, "Level 4");
        MechDetail mech = (MechDetail) field(a, "mech");
        addWeapon(a, "Medium Laser");
        int item = -1;
        for (int i = 0; i < mech.distroeqs.size(); i++) if (mech.distroeqs.get(i).label.contains("Medium Laser")) item = i;
        place(a, item, 5);
        View crit = page(a, "criticalfragment");
        crit.findViewById(R.id.armorcomponent_button).performClick();
        // Here the criticals page tags the placed item with its index as a string, unlike the
        // Integer tag place() uses in the unplaced list.
        crit.findViewWithTag(Integer.toString(item)).performClick();
        crit.findViewById(R.id.armorcomponent_ok).performClick();
        idle(500);
        // Armoring the placed laser adds 0.5 t once OK is tapped.
        assertEquals(0.5, mech.getArmored_components_mass(), 0.001);
        // The used tonnage after the applied armor, compared again after the cancel.
        double used = mech.getUsedtons();
        crit.findViewById(R.id.armorcomponent_button).performClick();
        crit.findViewWithTag("ct3").performClick();
        // Toggling the second component raises the armored mass at once, before any OK.
        assertTrue(mech.getArmored_components_mass() > 0.5);
        // Cancel must undo only the pending toggle: the laser stays armored, acomps is empty, and
        // both the 0.5 t and the used tonnage return to their values before the toggle.
        crit.findViewById(R.id.armorcomponent_cancel).performClick();
        idle(500);
        assertTrue(mech.distroeqs.get(item).armored);
        assertTrue(mech.acomps.toString(), mech.acomps.isEmpty());
        assertEquals(0.5, mech.getArmored_components_mass(), 0.001);
        assertEquals(used, mech.getUsedtons(), 0.001);
    }
}

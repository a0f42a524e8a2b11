/*
 * Robolectric tests of the four unit databases (vehicles, aerospace, infantry, support vehicles),
 * each reached through its launcher button and checked with the same browser actions. TYPES gives
 * each case its button label, its editor class, whether a simulator is offered, a weapon name and
 * a seeded description, and most tests loop over all four rows. Static helpers open a module, pick
 * a spinner category, open the first unit, read a detail fragment through reflection and flatten
 * its TextViews into one string that the assertions search. The looper is advanced in fake time
 * after each step, and the database is closed after every test.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The vehicle, aerospace, infantry and support vehicle databases, each opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class UnitDatabasesTest {
    /** launcher button, editor the unit opens in, simulator offered, a weapon and the description of the first seeded unit */
    static final Object[][] TYPES = {
            {"Vehicles", MFVehicleEditor.class, true, "Medium Laser", "A well-armed heavy tank."},
            {"Aerospace", MFAeroEditor.class, false, "Medium Laser", "A fast light aerospace fighter."},
            {"Infantry", MFInfantryEditor.class, true, "Auto-Rifle", "Standard rifle-armed foot infantry."},
            {"Support Vehicles", MFSupportEditor.class, false, "Machine Gun", "A truck that carries coolant"},
    };

    @Before
    public void permissions() {
        // Every test starts the launcher and the module screens, which expect these permissions to
        // be held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void closeDatabase() {
        // Each test opens the database through DatabaseHandler's static methods; closing it here
        // keeps one test's connection from reaching into the next.
        DatabaseHandler.closeDB();
    }

    static void idle() {
        // Eight steps of 250 ms move the main looper 2000 ms of fake time without any real sleep,
        // so only work already posted to the main thread runs.
        for (int i = 0; i < 8; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** Taps the launcher's button for a module and builds the screen it starts. */
    static Activity open(String button) throws Exception {
        // A fresh launcher is built for each call, so tests that need no shared start state use
        // this overload.
        return open(Robolectric.buildActivity(MFLauncher.class).setup().get(), button);
    }

    static Activity open(MFLauncher launcher, String button) throws Exception {
        // The button label doubles as the assertion message, so a label that yields no intent
        // fails naming that module.
        Intent next = MechDatabaseTest.module(launcher, button);
        assertNotNull(button, next);
        return start(next);
    }

    /**
     * The activity class is looked up from the intent's component name, so whichever screen the
     * launcher chose is built, and the intent is passed along so its extras reach that screen.
     */
    static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.mechlist);
    }

    /** Picks a browse category on the spinner by its name. */
    static ListView category(Activity a, String name) {
        Spinner cats = a.findViewById(R.id.source_spinner);
        // Every item whose text matches is selected, so with duplicates the last one wins; when
        // none matches the selection stays put and the assertion below fails naming the category.
        for (int i = 0; i < cats.getCount(); i++) if (cats.getItemAtPosition(i).toString().equals(name)) cats.setSelection(i);
        assertEquals(name, cats.getSelectedItem().toString());
        // Selecting an item only posts the reload; idling lets the list adapter refill before it
        // is returned.
        idle();
        return list(a);
    }

    /** Opens the first unit of the whole list in the detail pages. */
    static void openFirst(Activity a) {
        // Switching to "All" first makes row 0 the first unit of the whole list, the same row that
        // title(a, 0) and get_id reads take elsewhere.
        ListView lv = category(a, "All");
        assertTrue(lv.getAdapter().getCount() > 0);
        // The row view is built by the adapter itself, and position 0 with id 0 is passed to the
        // list's item click listener as a real tap would be.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        idle();
    }

    static View page(Activity a, String field) throws Exception {
        // getDeclaredField sees only fields declared on the activity's own class, so the detail
        // and record-sheet fragments must be fields there; setAccessible lets private ones be
        // read.
        java.lang.reflect.Field f = a.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return ((Fragment) f.get(a)).getView();
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Walks the tree depth first and appends each TextView's text, buttons and edit fields
        // included, followed by a newline; a label "Cost" beside "1,000 C-Bill" yields
        // "Cost\n1,000 C-Bill\n".
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static String title(Activity a, int row) {
        // All four modules fill the list with MechRecord items, so the same cast serves every
        // database.
        MechRecord r = (MechRecord) list(a).getAdapter().getItem(row);
        return r.get_name();
    }

    @Test
    public void listShowsAllUnitsAndEmptyFavourites() throws Exception {
        // One launcher reached through the start screen serves all four modules, so the database
        // is created the way the app creates it.
        MFLauncher launcher = MechDatabaseTest.launcherFromStart();
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            Activity a = open(launcher, n);   // a fresh start opens on the whole list (no favourites yet)
            assertEquals(n, "All", ((Spinner) a.findViewById(R.id.source_spinner)).getSelectedItem().toString());
            assertTrue(n + " opened", list(a).getAdapter().getCount() > 1);
            // Nothing has been marked yet, so the favourites category must be empty for each
            // module.
            assertEquals(n + " favourites", 0, category(a, "Favourites").getAdapter().getCount());
            assertTrue(n + " all", category(a, "All").getAdapter().getCount() > 1);
        }
    }

    @Test
    public void searchFindsByNameAndUnknownNameFindsNothing() throws Exception {
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            Activity a = open(n);
            // The "All" count is the baseline that a successful search must fall below.
            int all = category(a, "All").getAdapter().getCount();
            String name = title(a, 0);
            AutoCompleteTextView box = a.findViewById(R.id.searchbox);
            box.setText(name);
            // Pressing Enter in the search box runs the search; typing alone is not enough for
            // this test.
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            idle();
            int found = list(a).getAdapter().getCount();
            // A count strictly between 0 and the full list shows that a real filter was applied,
            // which needs at least two seeded units with distinct names.
            assertTrue(n + " search " + name, found > 0 && found < all);
            assertEquals(name, title(a, 0));
            // A name matching no unit must leave the list empty, not fall back to the full list.
            box.setText("no such unit");
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            idle();
            assertEquals(n, 0, list(a).getAdapter().getCount());
        }
    }

    /** Runs the custom filter from the browse menu with a minimum mass; the list it shows. */
    static int filterByMinimumMass(Activity a, String min) {
        shadowOf(a).clickMenuItem(R.id.action_filter);
        idle();
        // The filter dialog is the newest shown dialog right after the menu click, so it is taken
        // from ShadowDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.mass)).setChecked(true);
        ((TextView) dialog.findViewById(R.id.massmin)).setText(min);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The count is read right after the positive button, without an idle step.
        return list(a).getAdapter().getCount();
    }

    @Test
    public void filterByMassKeepsHeavierUnits() throws Exception {
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            Activity a = open(n);
            int all = category(a, "All").getAdapter().getCount();
            // A minimum of 0 keeps every unit, while 9000000 is above any seeded mass and keeps
            // none.
            assertEquals(n, all, filterByMinimumMass(a, "0"));
            assertEquals(n, 0, filterByMinimumMass(a, "9000000"));
        }
    }

    @Test
    public void alphaStrikeFilterWithTonnageListsTheUnitsFittingBoth() throws Exception {
        // Only the vehicle database is checked, since its seeded data holds a single unit within
        // both ranges.
        Activity a = open("Vehicles");
        shadowOf(a).clickMenuItem(R.id.action_asfilter);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) d.findViewById(R.id.mass)).setChecked(true);
        ((TextView) d.findViewById(R.id.massmin)).setText("50");
        ((TextView) d.findViewById(R.id.massmax)).setText("70");
        ((android.widget.CheckBox) d.findViewById(R.id.pv)).setChecked(true);
        ((TextView) d.findViewById(R.id.pvmin)).setText("20");
        ((TextView) d.findViewById(R.id.pvmax)).setText("40");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // the Manticore: 60 t, PV 28
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals("Manticore Heavy Tank", title(a, 0));
    }

    static List<Integer> bvs(Activity a) {
        List<Integer> l = new ArrayList<>();
        // Collects the BV of each row in display order, so the two sort directions can be compared
        // row by row.
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) l.add(((MechRecord) list(a).getAdapter().getItem(i)).get_bv());
        return l;
    }

    @Test
    public void sortByBattleValueBothWays() throws Exception {
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            Activity a = open(n);
            category(a, "All");
            ((Spinner) a.findViewById(R.id.browse_orderby)).setSelection(2); // BV2
            idle();
            // Ascending order is checked only by first below last, which needs at least two
            // different BVs in each module.
            List<Integer> up = bvs(a);
            assertTrue(n + up, up.get(0) < up.get(up.size() - 1));
            // The direction button flips the order; the descending list reversed must equal the
            // ascending one exactly, so equal BVs must also keep a mirrored order.
            a.findViewById(R.id.orderby_forward).performClick();
            idle();
            List<Integer> down = bvs(a);
            java.util.Collections.reverse(down);
            assertEquals(n, up, down);
        }
    }

    @Test
    public void openShowsDetailAndRecordSheet() throws Exception {
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            Activity a = open(n);
            category(a, "All");
            String name = title(a, 0);
            // Name and BV are read from row 0 of "All" before openFirst opens that same row, so
            // both pages must describe this unit.
            int bv = ((MechRecord) list(a).getAdapter().getItem(0)).get_bv();
            openFirst(a);
            // The field names are those declared on each editor activity class, read through page.
            String detail = texts(page(a, "detailfragment"));
            String sheet = texts(page(a, "battletechfragment"));
            assertTrue(n, detail.toLowerCase().contains(name.toLowerCase()));
            assertTrue(n, sheet.toLowerCase().contains(name.toLowerCase()));
            // weapons on both pages, crew on the record sheet of crewed units
            assertTrue(n, detail.contains((String) t[3]));
            assertTrue(n, sheet.contains((String) t[3]));
            // Infantry is left out of the crew check; the other three record sheets must mention
            // crew.
            if (!n.equals("Infantry")) assertTrue(n, sheet.toLowerCase().contains("crew"));
            // description on the detail page, battle value and cost on the record sheet
            assertTrue(n, detail.contains((String) t[4]));
            // Because texts puts a newline after every view, the label and value must be adjacent
            // TextViews; a BV of 1234 must appear as "Battle Value2 (BV2)\n1234\n".
            assertTrue(n, sheet.contains("Battle Value2 (BV2)\n" + bv + "\n"));
            // (?s) lets .* cross lines, and the value must start with a non-zero digit followed by
            // digits or commas, as in "1,250,000 C-Bill".
            assertTrue(n, sheet.matches("(?s).*\nCost\n[1-9][0-9,]* C-Bill\n.*"));
        }
    }

    /** A walking text that is no number: the cruising speed comes from the walking MP, 4 MP = 43.2 km/h. */
    @Test
    public void cruisingSpeedFromWalkingMpWhenTheWalkingTextIsNoNumber() throws Exception {
        Activity a = open("Vehicles");
        // The record is changed before the unit is opened, and openFirst must land on the
        // Manticore for the check below to hold.
        DatabaseHandler.ExecuteSQL("UPDATE vehicles SET walking='' WHERE name='Manticore Heavy Tank';");
        openFirst(a);
        String detail = texts(page(a, "detailfragment"));
        assertTrue(detail, detail.contains("Manticore"));
        // 43.2 km/h for 4 MP is 10.8 km/h per walking MP.
        assertTrue(detail, detail.contains("43.2 km/h"));
    }

    @Test
    public void favouriteShowsInTheFavouritesListUntilRemoved() throws Exception {
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            Activity a = open(n);
            openFirst(a);
            View fav = page(a, "detailfragment").findViewById(R.id.favbutton);
            fav.performClick();
            idle();
            assertEquals(n, 1, category(a, "Favourites").getAdapter().getCount());
            // tapped again: out of the favourites
            fav.performClick();
            idle();
            // Going through "All" makes the following "Favourites" choice a change of selection,
            // so the list is rebuilt after the removal.
            category(a, "All");
            assertEquals(n, 0, category(a, "Favourites").getAdapter().getCount());
        }
    }

    @Test
    public void shareSendsTheUnitLink() throws Exception {
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            Activity a = open(n);
            openFirst(a);
            shadowOf(a).clickMenuItem(R.id.action_share);
            Intent share = shadowOf(a).getNextStartedActivity();
            assertNotNull(n, share);
            assertEquals(n, Intent.ACTION_CHOOSER, share.getAction());
            // The chooser wraps the real share intent, whose text must end with the database id of
            // the opened unit, row 0 of "All".
            assertTrue(n, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith(
                    Integer.toString(((MechRecord) list(a).getAdapter().getItem(0)).get_id())));
        }
    }

    @Test
    public void addToRosterOpensTheRosterChoice() throws Exception {
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            Activity a = open(n);
            openFirst(a);
            shadowOf(a).clickMenuItem(R.id.action_addtoroster);
            idle();
            // The roster choice is a dialog of the AddUnitToRoster type, and it must be on screen.
            assertTrue(n, ShadowDialog.getLatestDialog() instanceof AddUnitToRoster);
            assertTrue(n, ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void simulateStartsTheSimulatorForVehiclesAndInfantry() throws Exception {
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            Activity a = open(n);
            openFirst(a);
            // the simulator is offered for vehicles and infantry only
            boolean sim = (Boolean) t[2];
            // The TYPES flag must match the visibility of the simulate item in each module's menu.
            assertEquals(n, sim, shadowOf(a).getOptionsMenu().findItem(R.id.action_sim).isVisible());
            if (sim) {
                shadowOf(a).clickMenuItem(R.id.action_sim);
                idle();
                // Only modules offering the simulator are tapped, and they must start MFSim.
                Intent started = shadowOf(a).getNextStartedActivity();
                assertNotNull(n, started);
                assertEquals(n, MFSim.class.getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void printDownloadsTheRecordSheetAndOpensIt() throws Exception {
        // A local server is started on a temporary directory and always stopped in the finally
        // block, even when an assertion fails.
        mfserver.MFServer server = mfserver.MFServer.start(0, java.nio.file.Files.createTempDirectory("mfserver").toFile());
        try {
            // the server makes record sheets for its registered users only
            MFCommon.SetServerURL(server.getBaseUrl());
            // The registration fields are joined with "_,_", encrypted with MCrypt, hex encoded
            // and posted as "myreg"; the server's reply must contain "OK".
            List<org.apache.http.NameValuePair> reg = new ArrayList<>();
            reg.add(new org.apache.http.message.BasicNameValuePair("myreg", MCrypt.bytesToHex(new MCrypt().encrypt(
                    "MFDroid_,_printer_,_secret123_,_P Real_,_P Shown_,_Budapest_,_Favourite mech?_,_Atlas_,_p@example.org"))));
            assertTrue(MFCommon.postData(MFCommon.REGISTER_WS, reg).contains("OK"));
            // The server URL and the registered login are stored in the default preferences, where
            // the record-sheet download reads them.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(MFCommon.PREF_SERVER_URL, server.getBaseUrl())
                    .putString("pref_mfloginname", "printer").putString("pref_mfpassword", "secret123").commit();
            for (Object[] t : TYPES) {
                String n = (String) t[0];
                Activity a = open(n);
                openFirst(a);
                page(a, "detailfragment").findViewById(R.id.detail_pdf).performClick();
                // A progress dialog with this text must appear at once, before the download
                // completes.
                assertTrue(n, texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Downloading record sheet"));
                // Real time passes as well as fake time, so the download thread can finish and
                // post the PDF chooser.
                StartTest.wait(3000);
                Intent chooser = shadowOf(a).getNextStartedActivity();
                assertNotNull(n, chooser);
                Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(n, Intent.ACTION_VIEW, view.getAction());
                assertEquals(n, "application/pdf", view.getType());
            }
        } finally {
            server.stop();
            // The server URL is cleared so later tests do not reach the stopped server.
            MFCommon.SetServerURL(null);
        }
    }

    @Test
    public void editOpensTheEditorOnlyForUsersItAllows() throws Exception {
        // Both user levels run with the same user id; the preferences are rewritten on each pass,
        // before the four modules are tried.
        for (String ttl : new String[]{"0", "200"}) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("pref_ttl", ttl).putString("pref_userid", "12").commit();
            for (Object[] t : TYPES) {
                String n = (String) t[0];
                Activity a = open(n);
                openFirst(a);
                shadowOf(a).clickMenuItem(R.id.action_edit);
                idle();
                Intent edit = shadowOf(a).getNextStartedActivity();
                // the vehicle editor is open to every user, the others from user level 200
                if (ttl.equals("200") || t[1] == MFVehicleEditor.class) {
                    assertNotNull(n, edit);
                    assertEquals(n, ((Class<?>) t[1]).getName(), edit.getComponent().getClassName());
                } else {
                    // A refused edit starts no activity and shows a dialog instead.
                    assertEquals(n, null, edit);
                    assertTrue(n, ShadowDialog.getLatestDialog().isShowing());
                }
            }
        }
    }

    /** The launcher's intent for a module, with the given extras. */
    static Intent intent(String button, String constraint, String requestid) {
        Intent next = MechDatabaseTest.module(Robolectric.buildActivity(MFLauncher.class).setup().get(), button);
        // Both extras are strings, so a constraint that is not a number can be sent to test how
        // the browser handles it.
        return next.putExtra("hu.cylevik.mfportable.constraint", constraint).putExtra("hu.cylevik.mfportable.requestid", requestid);
    }

    @Test
    public void pickerReturnsTheChosenUnitAndBadExtrasOpenThePlainBrowser() throws Exception {
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            // request id -100: a caller (roster, simulator) picks a unit
            Activity a = start(intent(n, "0", "-100"));
            openFirst(a);
            // The id is read from row 0 after openFirst, the unit whose select button is tapped
            // next.
            int id = ((MechRecord) list(a).getAdapter().getItem(0)).get_id();
            View select = page(a, "detailfragment").findViewById(R.id.unitselectbutton);
            assertEquals(n, View.VISIBLE, select.getVisibility());
            select.performClick();
            assertTrue(n, a.isFinishing());
            assertEquals(n, Activity.RESULT_OK, shadowOf(a).getResultCode());
            // The result carries the id as a string under the selectedid extra, and the activity
            // finishes with RESULT_OK.
            assertEquals(n, Integer.toString(id), shadowOf(a).getResultIntent().getStringExtra("hu.cylevik.mfportable.selectedid"));

            // an unreadable constraint: the plain browser, no picking
            a = start(intent(n, "not a number", "-100"));
            openFirst(a);
            // With an unreadable constraint the browser opens without picking, so the select
            // button stays hidden.
            assertEquals(n, View.GONE, page(a, "detailfragment").findViewById(R.id.unitselectbutton).getVisibility());
        }
    }

    @Test
    public void aeroShipRequestOpensTheDropShipCategory() throws Exception {
        // the tech database's weapon usage opens aerospace units with constraint 2 (large craft)
        Activity a = start(intent("Aerospace", "2", ""));
        // Constraint "2" with an empty request id must preselect the DropShips category as the
        // screen opens.
        assertEquals("DropShips", ((Spinner) a.findViewById(R.id.source_spinner)).getSelectedItem().toString());
    }

    @Test
    public void printSquadronIsOfferedOnlyByTheAerospacePages() throws Exception {
        for (Object[] t : TYPES) {
            String n = (String) t[0];
            // Aerospace is skipped; the three other modules must offer plain printing but not
            // squadron printing.
            if (n.equals("Aerospace")) continue;
            Activity a = open(n);
            openFirst(a);
            assertTrue(n, shadowOf(a).getOptionsMenu().findItem(R.id.action_print).isVisible());
            assertTrue(n, !shadowOf(a).getOptionsMenu().findItem(R.id.action_printsquadron).isVisible());
        }
    }
}

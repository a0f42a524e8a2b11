/*
 * Drives the simulator, the downloads screens and the subscriptions screen through real activities
 * opened from MFLauncher, against a local MFServer whose data folder each test seeds with files
 * before the activity starts. Two shadows make this work: PostingWebView sends the web view's form
 * over HTTP and loads the reply, and DataPartition places the app's data folder under target/,
 * where the unit database lives. Helpers register and log in a user, seed simulation values or
 * unit descriptions and pictures on the server, and pick units in dialogs. They also step the main
 * looper with short real pauses so background work can finish. Offline storage and subscriptions
 * are switched on by setting preferences directly.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import mfserver.MFServer;

/**
 * Simulator, downloads (descriptions, pictures, files) and subscriptions, each reached from the
 * launcher as a user does, against the server stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SimDownloadsTest.PostingWebView.class, SimDownloadsTest.DataPartition.class})
public class SimDownloadsTest {

    /** The web view posts its form to the page and shows the answer, as a device's web view does. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Sends postData as a real POST to url and loads the reply as HTML with url as its base,
         * so the page can be read back through getLastLoadDataWithBaseURL.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(postData);
                }
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    in.transferTo(page);
                }
                loadDataWithBaseURL(url, page.toString("UTF-8"), "text/html", "UTF-8", null);
            } catch (Exception e) {
                // Any failure, such as a refused connection, is loaded as an "error:" page, so a
                // test sees the cause in the HTML it asserts on instead of an empty page.
                loadDataWithBaseURL(url, "error: " + e, "text/html", "UTF-8", null);
            }
        }
    }

    /** The device's data partition (/data), holding the app's data folder, kept under target/. */
    @Implements(Environment.class)
    public static class DataPartition extends ShadowEnvironment {
        @Implementation
        protected static File getDataDirectory() {
            // A fixed folder relative to the working directory, not a temporary one, so the
            // database written there outlasts each test; this is why the ampersand test puts back
            // the name it changes.
            File data = new File("target/android-data").getAbsoluteFile();
            // mkdirs creates the app's folder on every call and does nothing if the folder already
            // exists.
            new File(data, "data/" + APP_PACKAGE).mkdirs();
            return data;
        }
    }

    // Gives the data folder its name, data/<package>.
    static final String APP_PACKAGE = "hu.cylevik.mfportable";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MFServer server;
    File serverData;
    Application app;

    @Before
    public void startServer() throws Exception {
        // The server data for each test lives in its own temporary folder, which the seeding
        // helpers fill.
        serverData = tmp.newFolder("server");
        server = MFServer.start(0, serverData);
        app = RuntimeEnvironment.getApplication();
        // Granted so that the app's network and notification permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        // The URL is set both in the default preferences and in MFCommon's static setting, so code
        // reading either one finds this server's port.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MFCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
        MFCommon.SetServerURL(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        MFCommon.SetServerURL(null);
    }

    // Advances the main looper in steps of 100 ms, ms/100 of them, with a real 10 ms pause after
    // each so worker threads can run; idle(500) makes five steps, and any value under 100 makes
    // none.
    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls done up to 300 times, each round giving 100 ms of looper time and 20 ms of real
        // sleep, so at most 30 s of looper time in all.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so the test fails if the work never finished.
        assertTrue(done.getAsBoolean());
    }

    /** A registered, logged-in user (as MFRegister and MFStart's login leave the settings). */
    void loggedIn(String user) throws Exception {
        // Registers with the same request MFRegister sends; the server's answer is the assertion
        // message shown on failure.
        String reg = ServerTest.post(MFCommon.REGISTER_WS, "myreg", ServerTest.enc("MFDroid_,_" + user + "_,_secret123_,_Sim User_,_Sim_,_Budapest_,_Q?_,_A_,_" + user + "@example.org"));
        assertTrue(reg, reg.contains("OK"));
        // pref_mflogin set to true marks the user as logged in for the screens that need online
        // mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_mfloginname", user)
                .putString("pref_mfpassword", "secret123").putBoolean("pref_mflogin", true).commit();
    }

    /** The module's button on the launcher tapped: the activity it starts, built. */
    <T extends Activity> T fromLauncher(String label, Class<T> cls) throws Exception {
        // setup creates, starts and resumes the launcher so that its module buttons exist.
        MFLauncher launcher = Robolectric.buildActivity(MFLauncher.class).setup().get();
        // Gets the intent the launcher's button with this label starts; its target must be cls
        // before the activity is built with it.
        Intent next = MechDatabaseTest.module(launcher, label);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        // Half a second of looper time lets the activity's start-up work settle.
        idle(500);
        return activity;
    }

    static AlertDialog latestDialog() {
        // Robolectric keeps the most recently shown dialog, so each call has to follow the click
        // that opened the dialog wanted.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(View root, int id) {
        // Reads the text of a TextView under root; the cast fails if id names a view of another
        // type.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- simulator ----

    /** A seeded, active, non-quad mech the simulator takes, with its combat values on the server. */
    int simMech() throws Exception {
        DatabaseHandler.setDBLoc(app);
        // createDataBase has to run before the query below so that the mechs table exists in the
        // data folder.
        new DatabaseHandler(app).createDataBase();
        // Takes the lowest id of an active mech of utype 0 below 10000000 whose config does not
        // mention quad; the ordering makes the choice the same in every test.
        List<String> ids = DatabaseHandler.getGeneralAdapter("SELECT id FROM mechs WHERE active=1 AND utype=0 AND id<10000000 AND LOWER(config) NOT LIKE '%quad%' ORDER BY id");
        assertFalse(ids.isEmpty());
        int id = Integer.parseInt(ids.get(0));
        File units = new File(serverData, "simulation/units.txt");
        units.getParentFile().mkdirs();
        // One tilde-separated line for that id with the values the server simulates it with:
        // weapons separated by commas, their fields by colons. Each call rewrites the file.
        Files.write(units.toPath(), (id + "~Seeded~4~152~76~10~Medium Laser:5:3:3:6:9,Medium Laser:5:3:3:6:9,LRM 10:6:4:7:14:21\n").getBytes(StandardCharsets.UTF_8));
        return id;
    }

    /** "Select" of one side: the unit selector's row of the unit tapped. */
    static void pickUnit(MFSim sim, int button, int id) throws Exception {
        // The button opens the unit selector dialog, which is then read as the latest dialog.
        sim.findViewById(button).performClick();
        idle(300);
        AlertDialog d = latestDialog();
        ListView units = d.findViewById(R.id.mechlist);
        int pos = -1;
        // Rows that are not a MechRecord are passed over; if the id appears twice, the last
        // position wins.
        for (int i = 0; i < units.getAdapter().getCount(); i++) {
            Object item = units.getAdapter().getItem(i);
            if (item instanceof MechRecord && ((MechRecord) item)._id == id) pos = i;
        }
        assertTrue("unit in the selector", pos >= 0);
        // The click goes through the list's item listener with a row view the adapter builds for
        // that position.
        units.performItemClick(units.getAdapter().getView(pos, null, units), pos, pos);
        idle(300);
    }

    @Test
    public void simulationOfAUnitAgainstItselfShowsResultAndLog() throws Exception {
        loggedIn("simuser");
        int id = simMech();
        MFSim sim = fromLauncher("Simulator", MFSim.class);

        // The same mech goes on both sides, so the names and values of the two sides can be
        // compared directly.
        pickUnit(sim, R.id.selectredmech, id);
        pickUnit(sim, R.id.selectgreenmech, id);
        assertNotNull(sim.red);
        assertNotNull(sim.green);
        // Each side shows one unit view, whose first child carries the unit's name.
        assertEquals(1, ((ViewGroup) sim.findViewById(R.id.red_mechunit)).getChildCount());
        assertEquals(sim.red.get_unitname(), text(((ViewGroup) sim.findViewById(R.id.green_mechunit)).getChildAt(0), R.id.simunit_name));

        // Battle posts both sides to the server through the web view and switches the pager to the
        // result.
        sim.findViewById(R.id.sim_battle).performClick();
        idle(500);
        // Page 1 of the pager is the result page; the test without a login shows it stays at 0
        // when the simulation cannot run.
        assertEquals(1, sim.mViewPager.getCurrentItem());
        WebView web = sim.detailfragment.getView().findViewById(R.id.simweb);
        PostingWebView page = Shadow.extract(web);
        // The last HTML the shadow loaded is the server's reply, or an "error:" page if the post
        // failed, which the assertion message then shows.
        String html = page.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>Result</h2>"));
        assertTrue(html, html.contains("Turn 1"));
        assertTrue(html, html.contains(sim.red.get_unitname()));
        // Any of the three endings passes; the test does not fix a single winner.
        assertTrue(html, html.contains("Winner") || html.contains("destroyed") || html.contains("Draw"));
        assertEquals(View.GONE, sim.detailfragment.getView().findViewById(R.id.nobattletext).getVisibility());
    }

    @Test
    public void aUnitNamedWithAnAmpersandIsSimulatedUnderItsName() throws Exception {
        loggedIn("simuser");
        int id = simMech();
        // The shipped name is saved so the finally block can restore it in the database, which
        // outlasts the test.
        String name = DatabaseHandler.getMech(id, null).get_name();
        DatabaseHandler.getDB().execSQL("UPDATE mechs SET name=? WHERE id=?", new Object[]{"Smith & Sons", id});
        try {
            MFSim sim = fromLauncher("Simulator", MFSim.class);
            pickUnit(sim, R.id.selectredmech, id);
            pickUnit(sim, R.id.selectgreenmech, id);
            sim.findViewById(R.id.sim_battle).performClick();
            idle(500);
            PostingWebView page = Shadow.extract(sim.detailfragment.getView().findViewById(R.id.simweb));
            String html = page.getLastLoadDataWithBaseURL().data;
            // In the HTML the ampersand must appear escaped, so the whole unit name has to be
            // found with &amp; in it.
            assertTrue(html, html.contains(sim.red.get_unitname().replace("&", "&amp;")));   // it read "Smith " only
        } finally {
            DatabaseHandler.getDB().execSQL("UPDATE mechs SET name=? WHERE id=?", new Object[]{name, id});
        }
    }

    @Test
    public void suggestGivesTheOtherSideAMechOfAboutTheSameValue() throws Exception {
        // No login is set here, so suggesting a unit does not need one.
        int id = simMech();
        MFSim sim = fromLauncher("Simulator", MFSim.class);
        pickUnit(sim, R.id.selectredmech, id);
        sim.findViewById(R.id.suggestgreenmech).performClick();
        idle(300);
        assertNotNull(sim.green);
        int bv = DatabaseHandler.getMech(id, null).get_bv2();
        int suggested = DatabaseHandler.getMech(sim.green.get_unitid(), null).get_bv2();
        // The match must lie within a tenth of the red mech's BV2, using integer division: a BV2
        // of 1234 allows 123 either way.
        assertTrue(suggested + " for " + bv, Math.abs(suggested - bv) <= bv / 10);
        assertEquals(sim.green.get_unitname(), text(((ViewGroup) sim.findViewById(R.id.green_mechunit)).getChildAt(0), R.id.simunit_name));
    }

    @Test
    public void equalizeGivesTheRedUnitTheSkillsThatMatchTheGreenValue() throws Exception {
        int id = simMech();
        // Takes the active mech of utype 0 with the highest BV2 still below the red one, so the
        // green side is the weaker side.
        int lighter = Integer.parseInt(DatabaseHandler.getGeneralAdapter("SELECT id FROM mechs WHERE active=1 AND utype=0 AND bv2<"
                + DatabaseHandler.getMech(id, null).get_bv2() + " ORDER BY bv2 DESC").get(0));
        MFSim sim = fromLauncher("Simulator", MFSim.class);
        pickUnit(sim, R.id.selectredmech, id);
        sim.findViewById(R.id.egalizeredmech).performClick();   // no green unit yet
        // Without a green unit the button only shows this message, which appears at once with no
        // idle.
        assertEquals("Cannot Egalize Units", shadowOf(latestDialog()).getMessage().toString());

        pickUnit(sim, R.id.selectgreenmech, lighter);
        // The gap in actual BV between the two sides before equalizing.
        int before = Math.abs(sim.red.get_unitActualBV1() - sim.green.get_unitActualBV1());
        sim.findViewById(R.id.egalizeredmech).performClick();
        // After equalizing, red's gunnery number ends above green's and the BV gap must be smaller
        // than before; the change happens without any idle.
        assertTrue(sim.red.get_gunnery() > sim.green.get_gunnery());
        assertTrue(Math.abs(sim.red.get_unitActualBV1() - sim.green.get_unitActualBV1()) < before);
    }

    @Test
    public void simulationNeedsTheLogin() throws Exception {
        int id = simMech();
        MFSim sim = fromLauncher("Simulator", MFSim.class);
        pickUnit(sim, R.id.selectredmech, id);
        pickUnit(sim, R.id.selectgreenmech, id);
        sim.findViewById(R.id.sim_battle).performClick();
        idle(300);
        // Without a login the pager stays on the selection page and a dialog asks for online mode.
        assertEquals(0, sim.mViewPager.getCurrentItem());
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("online mode"));
    }

    @Test
    public void simulateActionOfAUnitBringsItAsTheRedUnit() throws Exception {
        int id = simMech();
        // as the mech list's "simulate" action sends it
        Intent intent = new Intent(app, MFSim.class).putExtra("hu.cylevik.mfportable.constraint", "0")
                .putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(id))
                .putExtra("hu.cylevik.mfportable.requestid", Integer.toString(id));
        // The extras carry a constraint, a selected id and a request id, each as text; the
        // activity reads them during setup.
        MFSim sim = Robolectric.buildActivity(MFSim.class, intent).setup().get();
        idle(500);
        assertNotNull(sim.red);
        assertEquals(id, sim.red.get_unitid());
        // The unit arrives with gunnery 3, its view is shown, and no green unit is set.
        assertEquals(3, sim.red.get_gunnery());
        assertEquals(1, ((ViewGroup) sim.findViewById(R.id.red_mechunit)).getChildCount());
        assertEquals(null, sim.green);
    }

    // ---- downloads: descriptions and pictures ----

    static final String MECHS = "0mechs";

    MFDownloadsDatabase databasePage(MFDownloads dl) throws Exception {
        // The database downloads page is item 1 of the pager; false skips the animation, and the
        // idle lets the fragment attach and set downloadsdatabase.
        dl.mViewPager.setCurrentItem(1, false);
        idle(500);
        assertNotNull(dl.downloadsdatabase);
        return dl.downloadsdatabase;
    }

    static View row(MFDownloadsDatabase page, String key) {
        // Each database row is tagged with its key, such as MECHS, inside the databases container.
        return page.getView().findViewById(R.id.databases).findViewWithTag(key);
    }

    static void confirm() throws InterruptedException {
        // Taps OK on the latest dialog, then idles so that the confirmed action runs.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    /** Descriptions of every seeded mech and a picture of the first one on the server. */
    List<Integer> fluffOnServer() throws Exception {
        DatabaseHandler.setDBLoc(app);
        new DatabaseHandler(app).createDataBase();
        // These are the ids the app fetches descriptions for: active mechs of utype 0.
        List<Integer> ids = new DatabaseHandler(app).GetIDsForStoreFluff("mechs", "(utype=0) AND (active=1)", "");
        for (int id : ids) {
            File f = new File(serverData, "fluff/mech/" + id + ".txt");
            f.getParentFile().mkdirs();
            // Only the first unit names a picture; every other unit ends with an empty picture
            // field.
            String pic = id == ids.get(0) ? "pic" + id + ".png" : "";
            // Seven XNX-separated fields: six description sections followed by the picture name.
            Files.write(f.toPath(), ("Overview of " + id + "XNXCapabilitiesXNXDeploymentXNXVariantsXNXHistoryXNXNotableXNX" + pic).getBytes(StandardCharsets.UTF_8));
        }
        File pic = new File(serverData, "pictures/pic" + ids.get(0) + ".png");
        pic.getParentFile().mkdirs();
        // A small one-colour PNG is enough for the cache to hold a non-empty file.
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return ids;
    }

    @Test
    public void descriptionsAreCountedErasedDownloadedAndTheDatabaseRebuilt() throws Exception {
        loggedIn("dluser");
        List<Integer> ids = fluffOnServer();
        // the offline storage option, bought (set by the test only)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mfportable_offline", true)
                .putBoolean("pref_storepictures", true).commit();
        MFDownloads dl = fromLauncher("Downloads", MFDownloads.class);
        MFDownloadsDatabase page = databasePage(dl);
        // The count stored before erasing, which the rebuild at the end must bring back.
        String seeded = text(row(page, MECHS), R.id.database_unitcount_stored);
        // The count available on the server equals the number of description files seeded.
        assertEquals(Integer.toString(ids.size()), text(row(page, MECHS), R.id.database_unitcount));

        // erase
        row(page, MECHS).findViewById(R.id.database_empty).performClick();
        // After confirming, the row shows no stored descriptions.
        confirm();
        assertEquals("0", text(row(page, MECHS), R.id.database_unitcount_stored));

        // download, pictures too
        ((android.widget.CheckBox) page.getView().findViewById(R.id.download_images)).setChecked(true);
        row(page, MECHS).findViewById(R.id.database_download).performClick();
        // The download runs in the background; waitFor steps the looper until download_in_progress
        // turns false.
        waitFor(() -> !page.download_in_progress);
        assertEquals(Integer.toString(ids.size()), text(row(page, MECHS), R.id.database_unitcount_stored));
        assertTrue(DatabaseHandler.getGeneralAdapter("SELECT overview FROM mechs WHERE id=" + ids.get(0)).get(0).startsWith("Overview of"));
        // The first unit's picture lands in the M0 cache folder, because pictures were ticked and
        // pref_storepictures is on.
        assertTrue(PictureCache.CheckFileExists(PictureCache.getFullFilename("pic" + ids.get(0) + ".png", "M0")));
        assertTrue(PictureCache.GetDirectorySize("M0") > 0);

        // rebuild the database: the shipped rows are back
        shadowOf(dl).clickMenuItem(R.id.action_delete_all);
        // Delete-all from the menu asks first; confirming rebuilds the database, which brings back
        // the earlier stored count and removes the cached pictures.
        confirm();
        assertEquals(seeded, text(row(page, MECHS), R.id.database_unitcount_stored));
        assertFalse(PictureCache.CheckFileExists(PictureCache.getFullFilename("pic" + ids.get(0) + ".png", "M0")));
    }

    @Test
    public void theLastUnitsPictureIsDownloadedToo() throws Exception {
        loggedIn("dluser3");
        List<Integer> ids = fluffOnServer();
        int last = ids.get(ids.size() - 1);
        // The last unit also names a picture, and the PNG is copied under that name, so the end of
        // the list has a picture to fetch; with a single unit, last is the first.
        Files.write(new File(serverData, "fluff/mech/" + last + ".txt").toPath(), ("Overview of " + last
                + "XNXCapabilitiesXNXDeploymentXNXVariantsXNXHistoryXNXNotableXNXpic" + last + ".png").getBytes(StandardCharsets.UTF_8));
        Files.copy(new File(serverData, "pictures/pic" + ids.get(0) + ".png").toPath(), new File(serverData, "pictures/pic" + last + ".png").toPath());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mfportable_offline", true)
                .putBoolean("pref_storepictures", true).commit();
        MFDownloads dl = fromLauncher("Downloads", MFDownloads.class);
        MFDownloadsDatabase page = databasePage(dl);
        row(page, MECHS).findViewById(R.id.database_empty).performClick();
        confirm();
        ((android.widget.CheckBox) page.getView().findViewById(R.id.download_images)).setChecked(true);
        row(page, MECHS).findViewById(R.id.database_download).performClick();
        waitFor(() -> !page.download_in_progress);
        // The final unit's picture must arrive, not only those of the units before it.
        assertTrue(PictureCache.CheckFileExists(PictureCache.getFullFilename("pic" + last + ".png", "M0")));
    }

    @Test
    public void downloadWithTheServerDownStoresNothingAndEnds() throws Exception {
        loggedIn("dluser2");
        fluffOnServer();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mfportable_offline", true).commit();
        MFDownloads dl = fromLauncher("Downloads", MFDownloads.class);
        MFDownloadsDatabase page = databasePage(dl);
        row(page, MECHS).findViewById(R.id.database_empty).performClick();
        confirm();
        // The server is stopped after erasing, so the download meets a closed port.
        server.stop();
        row(page, MECHS).findViewById(R.id.database_download).performClick();
        waitFor(() -> !page.download_in_progress);
        // Nothing is stored and the download button is visible again, so the row can be tried once
        // more.
        assertEquals("0", text(row(page, MECHS), R.id.database_unitcount_stored));
        assertEquals(View.VISIBLE, row(page, MECHS).findViewById(R.id.database_download).getVisibility());
        // Restarted on whatever port start picks, so @After has a running server to stop.
        server = MFServer.start(0, serverData);
    }

    @Test
    public void downloadNeedsTheOfflineOption() throws Exception {
        MFDownloads dl = fromLauncher("Downloads", MFDownloads.class);
        MFDownloadsDatabase page = databasePage(dl);
        // Without mfportable_offline the tap starts no download and offers the upgrade instead.
        row(page, MECHS).findViewById(R.id.database_download).performClick();
        idle(300);
        assertFalse(page.download_in_progress);
        assertEquals("Upgrade to Offline Storage", shadowOf(latestDialog()).getTitle().toString());
    }

    // ---- downloads: exported files ----

    @Test
    public void exportedFilesAreListedOpenedSharedAndDeleted() throws Exception {
        // Set before the export folders are looked up through getStoragePath.
        MFCommon.ctx = app;
        File mechs = MFCommon.getStoragePath("/Mech Factory/mechs/export/");
        Files.write(new File(mechs, "Atlas_AS7-D.json").toPath(), "{\"name\":\"Atlas\"}".getBytes(StandardCharsets.UTF_8));
        File texts = MFCommon.getStoragePath("/Mech Factory/texts/export/");
        Files.write(new File(texts, "Battle_log_standard.txt").toPath(), "turn 1".getBytes(StandardCharsets.UTF_8));

        MFDownloads dl = fromLauncher("Downloads", MFDownloads.class);
        MFDownloadsFiles page = dl.downloadsfiles;
        ListView list = page.getView().findViewById(R.id.downloadlist);
        // One file from each export folder, listed together.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The shown name has underscores turned into spaces and the extension dropped.
        assertEquals("Atlas AS7-D", text(first, R.id.file_name));

        // open: a chooser for viewing the file
        list.performItemClick(first, 0, 0);
        // Tapping a row starts a chooser that wraps a view intent carrying the file's MIME type.
        Intent chooser = shadowOf(dl).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/json", view.getType());

        // delete: the row's delete button, confirmed
        first.findViewById(R.id.file_delete).performClick();
        confirm();
        assertFalse(new File(mechs, "Atlas_AS7-D.json").exists());
        // Deleting the file also removes its row from the list.
        assertEquals(1, list.getAdapter().getCount());

        // the file left, ticked: shared (a mail app takes it) and deleted by the batch buttons
        android.content.ComponentName mail = new android.content.ComponentName("mail.app", "mail.app.Send");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("message/rfc822");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity for sending several files as message/rfc822, so the share has a
        // target to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // The remaining text file, now at position 0, is ticked through its checkbox.
        list.getAdapter().getView(0, null, list).findViewById(R.id.file_checkbox).performClick();
        page.getView().findViewById(R.id.batchexportbutton).performClick();
        // The started intent is a chooser; the send intent inside it carries one stream, the
        // ticked file.
        Intent send = shadowOf(dl).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        page.getView().findViewById(R.id.batchdeletebutton).performClick();
        confirm();
        // The batch delete also removes the ticked text file.
        assertFalse(new File(texts, "Battle_log_standard.txt").exists());
    }

    @Test
    public void fileSearchKeepsFilesHoldingEveryKeyword() throws Exception {
        MFCommon.ctx = app;
        File mechs = MFCommon.getStoragePath("/Mech Factory/mechs/export/");
        Files.write(new File(mechs, "Atlas_AS7-D.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(mechs, "Atlas_AS7-K.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(mechs, "Locust_LCT-1V.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));

        MFDownloads dl = fromLauncher("Downloads", MFDownloads.class);
        View page = dl.downloadsfiles.getView();
        ListView list = page.findViewById(R.id.downloadlist);
        assertEquals(3, list.getAdapter().getCount());
        ((TextView) page.findViewById(R.id.downloads_search)).setText("Atlas of K");
        // Of the three files, only Atlas AS7-K is left after the search.
        page.findViewById(R.id.downloads_search_button).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Atlas AS7-K", text(list.getAdapter().getView(0, null, list), R.id.file_name));

        // too short: a warning, the list stays as it was
        ((TextView) page.findViewById(R.id.downloads_search)).setText("a");
        // A one-letter query is refused with a warning, and the earlier one-file result stays.
        page.findViewById(R.id.downloads_search_button).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("Minimum 2 characters"));
    }

    /** Choosing a folder empties the search box, and the list then holds every file of that folder, not only the earlier search's. */
    @Test
    public void choosingAFolderAfterASearchListsTheWholeFolder() throws Exception {
        MFCommon.ctx = app;
        File mechs = MFCommon.getStoragePath("/Mech Factory/mechs/export/");
        for (String name : new String[]{"Atlas_AS7-D.json", "Atlas_AS7-K.json", "Locust_LCT-1V.json"})
            Files.write(new File(mechs, name).toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        File texts = MFCommon.getStoragePath("/Mech Factory/texts/export/");
        Files.write(new File(texts, "Battle_log_standard.txt").toPath(), "turn 1".getBytes(StandardCharsets.UTF_8));

        MFDownloads dl = fromLauncher("Downloads", MFDownloads.class);
        View page = dl.downloadsfiles.getView();
        ListView list = page.findViewById(R.id.downloadlist);
        ((TextView) page.findViewById(R.id.downloads_search)).setText("Atlas");
        page.findViewById(R.id.downloads_search_button).performClick();
        // Both Atlas files match the search.
        assertEquals(2, list.getAdapter().getCount());

        ((android.widget.Spinner) page.findViewById(R.id.downloads_folder_spinner)).setSelection(1);   // Mechs
        // After the folder change the search box is empty and all three mech files are listed.
        idle(500);
        assertEquals("", ((TextView) page.findViewById(R.id.downloads_search)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void checkAllTicksTheFilesTheBatchButtonsTake() throws Exception {
        MFCommon.ctx = app;
        File mechs = MFCommon.getStoragePath("/Mech Factory/mechs/export/");
        for (String name : new String[]{"Atlas_AS7-D.json", "Atlas_AS7-K.json", "Locust_LCT-1V.json"})
            Files.write(new File(mechs, name).toPath(), "{}".getBytes(StandardCharsets.UTF_8));

        MFDownloads dl = fromLauncher("Downloads", MFDownloads.class);
        View page = dl.downloadsfiles.getView();
        ListView list = page.findViewById(R.id.downloadlist);
        // Check all ticks every listed file and makes the batch delete button visible.
        page.findViewById(R.id.downloads_checkall).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.batchdeletebutton).getVisibility());

        // Atlas AS7-D unticked, then a search: it stays unticked and Delete selected leaves it
        list.getAdapter().getView(0, null, list).findViewById(R.id.file_checkbox).performClick();
        ((TextView) page.findViewById(R.id.downloads_search)).setText("Atlas");
        page.findViewById(R.id.downloads_search_button).performClick();
        // The unticked state of Atlas AS7-D survives the search that rebuilds the list.
        assertFalse(((android.widget.CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.file_checkbox)).isChecked());
        page.findViewById(R.id.batchdeletebutton).performClick();
        confirm();
        // Only the ticked file among the search results is deleted; Atlas AS7-D stays.
        assertTrue(new File(mechs, "Atlas_AS7-D.json").exists());
        assertFalse(new File(mechs, "Atlas_AS7-K.json").exists());
    }

    // ---- subscriptions ----

    @Test
    public void subscriptionsListTheProductsAndTheUnpaidStateAndReload() throws Exception {
        MFSubscriptions subs = fromLauncher("Subscriptions", MFSubscriptions.class);
        com.google.android.material.tabs.TabLayout levels = subs.findViewById(R.id.subs_tab);
        // Three levels with Elite first; with nothing bought, the subscribe panel shows and the
        // active panel is hidden.
        assertEquals(3, levels.getTabCount());
        assertEquals("Elite", levels.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, subs.findViewById(R.id.mfsubs_subscribe_panel).getVisibility());
        assertEquals(View.GONE, subs.findViewById(R.id.active_subs_panel).getVisibility());
        assertTrue(text(subs.getWindow().getDecorView(), R.id.subs_benefits).contains("Offline option"));

        // Selecting the third tab shows that level's own benefits.
        levels.selectTab(levels.getTabAt(2));
        assertTrue(text(subs.getWindow().getDecorView(), R.id.subs_benefits).contains("25 slots in Mech Editor"));

        // Reloading from the menu keeps the unpaid state: no active subscription and no SKU marked
        // as purchased.
        shadowOf(subs).clickMenuItem(R.id.action_reloaddata);
        idle(300);
        assertEquals(View.VISIBLE, subs.findViewById(R.id.mfsubs_subscribe_panel).getVisibility());
        assertTrue(subs.active_subscription == null);
        // The SKU string is the failure message, so it names the one wrongly marked as purchased.
        for (MFBilling.MFSKU sku : subs.billing.getMfsku()) assertFalse(sku.SKU, sku.purchased);
    }

    @Test
    public void aSubscribedUserSeesTheActiveLevel() throws Exception {
        // subscribed only by the test
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(MFBilling.SKU_ACE, true).commit();
        // With SKU_ACE set to true in the preferences, the screen opens on the active panel
        // showing the ACE level.
        MFSubscriptions subs = fromLauncher("Subscriptions", MFSubscriptions.class);
        assertEquals(View.VISIBLE, subs.findViewById(R.id.active_subs_panel).getVisibility());
        assertEquals(View.GONE, subs.findViewById(R.id.mfsubs_subscribe_panel).getVisibility());
        assertEquals("ACE", text(subs.getWindow().getDecorView(), R.id.active_subs_level));
    }
}

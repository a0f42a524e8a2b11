/*
 * Robolectric tests of the app's start sequence: the splash, the login panel, the "offline" button
 * leading into the launcher, the changelog dialog after an update, the launcher's EXIT intent and
 * autologin while an update runs. Most tests launch MFStart once first, because the offline button
 * and the changelog depend on whether a start has already happened. The shared wait helper
 * advances the main looper in steps and sleeps briefly in real time, so that background work
 * started by the activities can finish while posted delays expire.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: splash, login panel, "offline" into the launcher, the local database. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void installTimePermissions() {
        // Granted before each test so the start screen's network and notification checks find
        // these permissions held.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Runs ms / 250 steps, each moving the main looper 250 ms of fake time and sleeping 20 ms of
     * real time for background threads; wait(3000) gives 12 steps, 3000 ms fake and about 240 ms
     * real, while anything under 250 does nothing.
     */
    static void wait(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }

    @Test
    public void offlineOpensTheLauncherAndTheFirstStartCreatesTheDatabase() throws Exception {
        // The first start shows the login panel without "offline" (an account or a second start is needed).
        try (ActivityController<MFStart> first = Robolectric.buildActivity(MFStart.class).setup()) {
            // Five seconds of fake time lets the first start's splash finish and its login panel
            // appear.
            wait(5000);
            assertEquals(View.GONE, first.get().findViewById(R.id.login_offline).getVisibility());
        }
        try (ActivityController<MFStart> c = Robolectric.buildActivity(MFStart.class).setup()) {
            MFStart start = c.get();
            // This second start must offer "offline", which the first start hid.
            wait(3000);
            View offline = start.findViewById(R.id.login_offline);
            assertEquals(View.VISIBLE, offline.getVisibility());
            offline.performClick();
            wait(1000);
            Intent next = shadowOf(start).getNextStartedActivity();
            assertEquals(MFLauncher.class.getName(), next.getComponent().getClassName());

            assertTrue(DatabaseHandler.checkDatabaseExists());
            assertEquals(0, DatabaseHandler.checkDataBaseVersion());
            assertTrue(DatabaseHandler.getDataBaseVersion() > 0);

            // Built from the very intent MFStart sent, so the launcher receives the extras the
            // start screen gave it.
            MFLauncher launcher = Robolectric.buildActivity(MFLauncher.class, next).setup().get();
            LinearLayout modules = launcher.findViewById(R.id.mflauncher_list);
            assertTrue(modules.getChildCount() > 0);
        }
    }

    static int changeLogs() {
        // Counts the dialogs shown so far in this test whose layout holds the changelog text view;
        // the count only grows, so an unchanged count means no new changelog appeared.
        int n = 0;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.whatsnew_text) != null) n++;
        return n;
    }

    @Test
    public void theChangeLogShowsOnceAfterAnUpdateAndNotOnTheFirstStart() throws Exception {
        try (ActivityController<MFStart> first = Robolectric.buildActivity(MFStart.class).setup()) {
            wait(5000);
        }
        // A first start never shows the changelog, even though no older version is stored.
        assertEquals(0, changeLogs());
        // the build started before was an older one
        MFCommon.set_PreferenceString("pref_oldversionx", "1", RuntimeEnvironment.getApplication());
        try (ActivityController<MFStart> c = Robolectric.buildActivity(MFStart.class).setup()) {
            wait(3000);
            assertEquals(1, changeLogs());
            c.get().findViewById(R.id.login_offline).performClick();
            // The test confirms the latest dialog, an AlertDialog, with its positive button before
            // it expects the launcher intent.
            wait(1000);
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            wait(500);
            assertEquals(MFLauncher.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
        // A third start with the stored version now current must add no changelog, so the running
        // count stays at 1.
        try (ActivityController<MFStart> again = Robolectric.buildActivity(MFStart.class).setup()) {
            wait(3000);
            assertEquals(1, changeLogs());
        }
    }

    @Test
    public void launcherClosesOnExit() {
        // With EXIT set, the launcher finishes during setup and its module list is never found in
        // the window.
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), MFLauncher.class).putExtra("EXIT", true);
        MFLauncher launcher = Robolectric.buildActivity(MFLauncher.class, exit).setup().get();
        assertTrue(launcher.isFinishing());
        assertFalse(launcher.getWindow().getDecorView().findViewById(R.id.mflauncher_list) != null);
    }

    @Test
    public void autologinWithTheStartupUpdateStillRunningShowsTheLoginPanel() throws Exception {
        try (ActivityController<MFStart> first = Robolectric.buildActivity(MFStart.class).setup()) {
            wait(5000);
        }
        MFCommon.set_Preference("pref_mfautologin", true, RuntimeEnvironment.getApplication());
        try (ActivityController<MFStart> c = Robolectric.buildActivity(MFStart.class).setup()) {
            MFStart start = c.get();
            Thread.sleep(1000);   // the database check and the rolling update answer (no server here)
            // Real sleeps alternate with short idles, so background answers can arrive and be
            // delivered on the main looper without running the splash to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            start.updateinprogress = true;   // an update package still being applied when the splash ends
            wait(3000);
            // The pending update must keep autologin from going ahead, so the login panel is
            // requested instead.
            assertTrue(start.loginpanel_go);
        }
    }
}

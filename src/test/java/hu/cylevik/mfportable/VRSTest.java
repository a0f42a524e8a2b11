package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** VRS: battles on record sheets, reached from the app's start through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class VRSTest {

    @Before
    public void installTimePermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }

    /** MFStart (second start) -> offline -> launcher -> the VRS button: the intent the launcher sends. */
    static Intent vrsIntentFromStart() throws Exception {
        try (ActivityController<MFStart> first = Robolectric.buildActivity(MFStart.class).setup()) {
            idle(5000);
        }
        try (ActivityController<MFStart> c = Robolectric.buildActivity(MFStart.class).setup()) {
            idle(3000);
            c.get().findViewById(R.id.login_offline).performClick();
            idle(1000);
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            MFLauncher launcher = Robolectric.buildActivity(MFLauncher.class, next).setup().get();
            LinearLayout modules = launcher.findViewById(R.id.mflauncher_list);
            for (int i = 0; i < modules.getChildCount(); i++) {
                Button b = (Button) modules.getChildAt(i);
                if (b.getText().toString().equals("VRS")) b.performClick();
            }
            Intent vrs = shadowOf(launcher).getNextStartedActivity();
            assertEquals(MFVRS.class.getName(), vrs.getComponent().getClassName());
            return vrs;
        }
    }

    @Test
    public void createBattle() throws Exception {
        Intent intent = vrsIntentFromStart();
        MFVRS vrs = Robolectric.buildActivity(MFVRS.class, intent).setup().get();
        idle(1000);
        assertNotNull(vrs.vrs_battle);
    }
}

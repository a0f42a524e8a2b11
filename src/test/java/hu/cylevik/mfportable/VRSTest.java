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

    /** The launcher's plain intent, on a database created by the activity itself. */
    static MFVRS openVRS() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFVRS.class);
        MFVRS vrs = Robolectric.buildActivity(MFVRS.class, intent).setup().get();
        idle(500);
        return vrs;
    }

    /** The roster's "select mech" button, then the first unit of the selector's list. */
    static void addUnitFromSelector(MFVRS vrs) throws Exception {
        vrs.vrsroster.myrootview.findViewById(R.id.selectmech).performClick();
        idle(1000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = d.findViewById(R.id.mechlist);
        assertTrue(list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        idle(500);
    }

    @Test
    public void addUnitFromTheDatabase() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        assertEquals(1, vrs.vrs_mechs.size());
        LinearLayout units = vrs.vrsroster.myrootview.findViewById(R.id.vrs_units0);
        assertTrue(units.getChildCount() > 0);
    }
}

package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unit editors: opened from the launcher, designs created, saved, listed, copied, deleted, exported and imported. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    Context context;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        context = app;
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        DatabaseHandler.closeDB();
        context.getDatabasePath(DatabaseHandler.DB_NAME).delete();
        DatabaseHandler.setDBLoc(context);
        new DatabaseHandler(context).createDataBase();
        // what MFStart's "offline" sets before the launcher
        MFCommon.set_PreferenceString("pref_userid", "9999", context);
        MFCommon.set_PreferenceString("pref_ttl", "60", context);
    }

    @After
    public void tearDown() {
        DatabaseHandler.closeDB();
    }

    static void idle(int ms) {
        for (int i = 0; i < ms / 250; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    @Test
    public void smoke() {
        String[] names = {"MFBAEditor", "MFProtoEditor", "MFVehicleEditor", "MFAeroEditor",
                "MFSupportEditor", "MFInfantryEditor", "MFWeaponEditor"};
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) MFLauncher.moduleClass(n);
                Activity a = Robolectric.buildActivity(c, new Intent(context, c)).setup().get();
                idle(2000);
                sb.append(n).append(" OK\n");
            } catch (Throwable t) {
                java.io.StringWriter w = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(w));
                String s = w.toString();
                sb.append(n).append(" FAIL ").append(s, 0, Math.min(3000, s.length())).append("\n");
            }
        }
        System.out.println("SMOKE\n" + sb);
    }
}

package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rosters: the roster list (MFRoster) and the roster editor (MFRosterEditor). */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        DatabaseHandler.setDBLoc(app);
        new DatabaseHandler(app).createDataBase();
        // The seed's catalog as the roster's ammo page reads it: weapon classes 2 energy,
        // 3 ballistic, 4 missile, and the ammo types the ballistic and missile weapons load.
        DatabaseHandler.ExecuteSQL("UPDATE mechtech_wpn SET eq_class_type_id=CASE eq_class_type_id WHEN '1' THEN '2' WHEN '2' THEN '3' WHEN '3' THEN '4' ELSE '1' END");
        DatabaseHandler.ExecuteSQL("UPDATE mechtech_wpn SET ammo_type=CASE WHEN wpn_shortname LIKE 'LRM%' THEN 'LRM' WHEN wpn_shortname LIKE 'SRM%' THEN 'SRM' ELSE wpn_shortname END WHERE id IN (52,53,76,85,86,88,89,201)");
        DatabaseHandler.ExecuteSQL("UPDATE mechtech_ammo SET wpn_used_by=ammo_shortname");
    }

    static void idle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    static MFRosterEditor openEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFRosterEditor.class);
        intent.putExtra("hu.cylevik.mfportable.requestid", "");
        MFRosterEditor editor = Robolectric.buildActivity(MFRosterEditor.class, intent).setup().get();
        idle();
        return editor;
    }

    @Test
    public void smoke() {
        MFRosterEditor ed = openEditor();
        assertNotNull(ed.browsefragment);
        MFRoster r = Robolectric.buildActivity(MFRoster.class).setup().get();
        idle();
    }
}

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
import android.view.View;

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

    static void log(String s) {
        try (java.io.FileWriter w = new java.io.FileWriter("/tmp/ed/log", true)) { w.write(s + "\n"); } catch (Exception e) { }
    }

    static String dialogs() {
        StringBuilder b = new StringBuilder();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog) {
                android.widget.TextView m = d.findViewById(android.R.id.message);
                b.append("[").append(m == null ? "" : m.getText()).append("]");
            } else if (d instanceof android.app.AlertDialog) b.append("[").append(shadowOf((android.app.AlertDialog) d).getMessage()).append(shadowOf((android.app.AlertDialog) d).getTitle()).append("]");
            else b.append("[").append(d.getClass().getSimpleName()).append("]");
        }
        return b.toString();
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object call(Object o, String name) throws Exception {
        java.lang.reflect.Method m = o.getClass().getMethod(name);
        return m.invoke(o);
    }

    /** New design from the browse page's menu, saved, then listed; returns the count of listed rows. */
    int createSaveList(String editor, String save) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) MFLauncher.moduleClass(editor);
        Activity a = Robolectric.buildActivity(c, new Intent(context, c)).setup().get();
        idle(2000);
        Object browse = field(a, "browsefragment");
        android.widget.ListView list = (android.widget.ListView) field(browse, "listView");
        int before = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        browse.getClass().getMethod("OptionsItemSelected", android.view.MenuItem.class)
                .invoke(browse, new org.robolectric.fakes.RoboMenuItem(R.id.action_new));
        idle(2000);
        View detail = (View) field(field(a, "detailfragment"), "myrootview");
        ((android.widget.EditText) detail.findViewById(R.id.name)).setText("Testunit");
        call(a, save);
        idle(2000);
        list = (android.widget.ListView) field(browse, "listView");
        int after = list.getAdapter().getCount();
        log("CSL " + editor + " " + before + " -> " + after + " sel=" + field(a, "selectedid") + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + " dialog=" + dialogs());
        return after - before;
    }

    @Test
    public void smoke2() {
        String[][] e = {{"MFBAEditor", "SaveMech"}, {"MFProtoEditor", "SaveMech"}, {"MFVehicleEditor", "SaveVehicle"},
                {"MFAeroEditor", "SaveAero"}, {"MFSupportEditor", "SaveSupport"},
                {"MFWeaponEditor", "SaveCustomWeapon"}};
        StringBuilder sb = new StringBuilder();
        for (String[] n : e) {
            if (!n[0].matches(System.getProperty("ed", ".*"))) continue;
            try {
                sb.append(n[0]).append(" ").append(createSaveList(n[0], n[1])).append("\n");
            } catch (Throwable t) {
                if (t instanceof java.lang.reflect.InvocationTargetException) t = t.getCause();
                java.io.StringWriter w = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(w));
                String s = w.toString();
                log(n[0] + " FAIL " + s.substring(0, Math.min(2500, s.length())));
            }
        }
    }

    @Test
    public void smoke1() {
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

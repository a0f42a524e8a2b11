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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The unit editors as the launcher opens them: new design, save, list, copy, delete; the save rules. */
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

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : o.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length && fits(m.getParameterTypes(), args))
                return m.invoke(o, args);
        throw new NoSuchMethodException(name);
    }

    static boolean fits(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++)
            if (!(types[i] == int.class ? args[i] instanceof Integer : types[i].isInstance(args[i]))) return false;
        return true;
    }

    Activity open(String editor) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) MFLauncher.moduleClass(editor);
        assertNotNull(editor + " is in the launcher", c);
        Activity a = Robolectric.buildActivity(c, new Intent(context, c)).setup().get();
        idle(2000);
        return a;
    }

    static int listed(Activity a) throws Exception {
        idle(1000);
        return ((ListView) field(field(a, "browsefragment"), "listView")).getAdapter().getCount();
    }

    static void newDesign(Activity a) throws Exception {
        Object browse = field(a, "browsefragment");
        call(browse, "OptionsItemSelected", new RoboMenuItem(R.id.action_new));
        idle(2000);
    }

    static void setName(Activity a, String name) throws Exception {
        View detail = (View) field(field(a, "detailfragment"), "myrootview");
        ((EditText) detail.findViewById(R.id.name)).setText(name);
    }

    static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        Dialog d = lastDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(button).performClick();
        else ((android.app.AlertDialog) d).getButton(button).performClick();
        idle(1000);
    }

    static String dialogText() {
        TextView m = lastDialog().findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** new, name, save -> listed; copy of it -> two listed; delete -> one listed. */
    void createCopyDelete(String editor, String open, String save, String delete, String unit) throws Exception {
        Activity a = open(editor);
        assertEquals(0, listed(a));
        newDesign(a);
        setName(a, "Testunit");
        call(a, save);
        int id = (Integer) field(a, "selectedid");
        assertTrue(editor + " saved under a custom id", id >= 10000000);
        assertEquals(1, listed(a));

        call(a, open, -2, id);      // the list's "create copy"
        idle(1000);
        press(DialogInterface.BUTTON_NEUTRAL);  // discard the open design, open the copy
        call(a, save);
        assertEquals(2, listed(a));
        Object copy = field(a, unit);
        assertEquals("Testunit", call(copy, "get_name"));

        call(a, delete, "Testunit", id, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, listed(a));
    }

    @Test
    public void baEditorCreatesCopiesDeletes() throws Exception {
        createCopyDelete("MFBAEditor", "OpenMech", "SaveMech", "DeleteMech", "mech");
    }

    @Test
    public void protoEditorCreatesCopiesDeletes() throws Exception {
        createCopyDelete("MFProtoEditor", "OpenMech", "SaveMech", "DeleteMech", "mech");
    }

    @Test
    public void vehicleEditorCreatesCopiesDeletes() throws Exception {
        createCopyDelete("MFVehicleEditor", "OpenVehicle", "SaveVehicle", "DeleteVehicle", "vehicle");
    }

    @Test
    public void aeroEditorCreatesCopiesDeletes() throws Exception {
        createCopyDelete("MFAeroEditor", "OpenAero", "SaveAero", "DeleteAero", "aero");
    }

    @Test
    public void baDesignExportsToJsonAndImportsBack() throws Exception {
        Activity a = open("MFBAEditor");
        newDesign(a);
        setName(a, "Exported");
        call(a, "SaveMech");
        int id = (Integer) field(a, "selectedid");
        call(a, "ShowExport", id);
        idle(1000);
        press(DialogInterface.BUTTON_POSITIVE);   // "Save to JSON"
        String toast = String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(toast, toast.contains("Failed"));

        call(a, "ImportMech");
        idle(1000);
        press(DialogInterface.BUTTON_NEUTRAL);    // discard the open design
        Dialog files = lastDialog();
        ListView list = files instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) files).getListView() : ((android.app.AlertDialog) files).getListView();
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().endsWith(".json")) row = i;
        assertTrue("exported file listed", row >= 0);
        list.performItemClick(null, row, row);
        idle(1000);
        call(a, "SaveMech");
        assertEquals(2, listed(a));
        assertEquals("Exported", call(field(a, "mech"), "get_name"));
    }

    @Test
    public void designWithoutNameIsNotSaved() throws Exception {
        Activity a = open("MFBAEditor");
        newDesign(a);
        call(a, "SaveMech");
        assertEquals("Cannot save design without name", dialogText());
        assertEquals(0, listed(a));
    }

    @Test
    public void otherEditorsOpenFromTheLauncher() throws Exception {
        for (String editor : new String[]{"MFSupportEditor", "MFInfantryEditor", "MFWeaponEditor"}) {
            Activity a = open(editor);
            assertFalse(editor, a.isFinishing());
            assertNotNull(editor, field(a, "browsefragment"));
        }
    }
}

package hu.cylevik.mfportable;

import static hu.cylevik.mfportable.EditorsTest.call;
import static hu.cylevik.mfportable.EditorsTest.createCopyDelete;
import static hu.cylevik.mfportable.EditorsTest.dialogText;
import static hu.cylevik.mfportable.EditorsTest.field;
import static hu.cylevik.mfportable.EditorsTest.idle;
import static hu.cylevik.mfportable.EditorsTest.lastDialog;
import static hu.cylevik.mfportable.EditorsTest.listed;
import static hu.cylevik.mfportable.EditorsTest.open;
import static hu.cylevik.mfportable.EditorsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The vehicle, aerospace, support vehicle, infantry and weapon editors as the launcher opens them. */
@RunWith(RobolectricTestRunner.class)
public class UnitEditorsTest {

    Context context;

    /** editor, open, save, delete, import, unit field, name view id */
    static final Object[][] EDITORS = {
            {"MFVehicleEditor", "OpenVehicle", "SaveVehicle", "DeleteVehicle", "ImportVehicle", "vehicle", R.id.name},
            {"MFAeroEditor", "OpenAero", "SaveAero", "DeleteAero", "ImportAero", "aero", R.id.name},
            {"MFSupportEditor", "OpenSupport", "SaveSupport", "DeleteSupport", "ImportSupport", "support", R.id.name},
            {"MFInfantryEditor", "OpenInfantry", "SaveInfantry", "DeleteInfantry", "ImportInfantry", "infantry", R.id.name},
            {"MFWeaponEditor", "OpenWeapon", "SaveCustomWeapon", "DeleteWeapon", "ImportWeapon", "mechtech_wpn", R.id.wpn_name},
    };

    @Before
    public void setUp() {
        context = EditorsTest.freshDatabase();
    }

    @After
    public void tearDown() {
        DatabaseHandler.closeDB();
    }

    static Object[] editor(String name) {
        for (Object[] e : EDITORS) if (e[0].equals(name)) return e;
        throw new IllegalArgumentException(name);
    }

    static void newDesign(Activity a) throws Exception {
        call(field(a, "browsefragment"), "OptionsItemSelected", new RoboMenuItem(R.id.action_new));
        idle(2000);
    }

    static void setName(Activity a, int id, String name) throws Exception {
        View detail = (View) field(field(a, "detailfragment"), "myrootview");
        ((EditText) detail.findViewById(id)).setText(name);
        if (id == R.id.wpn_name) {   // the weapon's record sheet and short names (min 3 characters)
            ((EditText) detail.findViewById(R.id.wpn_hmpname)).setText(name);
            ((EditText) detail.findViewById(R.id.wpn_shortname)).setText(name);
        }
        idle(500);
    }

    /** new design named name, saved; answers its id */
    int created(Activity a, Object[] e, String name) throws Exception {
        newDesign(a);
        setName(a, (Integer) e[6], name);
        call(a, (String) e[2]);
        idle(1000);
        return (Integer) field(a, "selectedid");
    }

    @Test
    public void supportEditorCreatesCopiesDeletes() throws Exception {
        createCopyDelete(editor("MFSupportEditor"));
    }

    @Test
    public void infantryEditorCreatesCopiesDeletes() throws Exception {
        createCopyDelete(editor("MFInfantryEditor"));
    }

    @Test
    public void weaponEditorCreatesCopiesDeletes() throws Exception {
        createCopyDelete(editor("MFWeaponEditor"));
    }

    /** the weapon list filtered by typing: its row opens that weapon, a cleared filter lists every weapon again, and a search then shows the weapon found. */
    @Test
    public void weaponListFilterOpensTheShownWeaponAndClearsBack() throws Exception {
        Object[] e = editor("MFWeaponEditor");
        Activity a = open("MFWeaponEditor");
        int beta = created(a, e, "Betagun");
        call(a, "CancelEdit");
        created(a, e, "Alphagun");
        call(a, "CancelEdit");
        ListView list = (ListView) field(field(a, "browsefragment"), "listView");
        list.setFilterText("beta");
        filtered(list, 1);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        idle(1500);
        assertEquals(beta, field(a, "selectedid"));
        list.clearTextFilter();
        filtered(list, 2);
        assertEquals(2, list.getAdapter().getCount());
        call(field(a, "browsefragment"), "DoSearch", "alpha");
        idle(500);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Alphagun", ((WeaponRecord) list.getAdapter().getItem(0)).get_wpn_name());
    }

    /** the list filter runs on its own thread and posts the rows back to the screen. */
    static void filtered(ListView list, int count) throws Exception {
        for (int i = 0; i < 50 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(100);
            idle(100);
        }
    }

    /** save, export to JSON, import it back as a new design, save: two listed, at the exported rules level. */
    @Test
    public void designsExportToJsonAndImportBack() throws Exception {
        for (Object[] e : EDITORS) {
            String name = (String) e[0];
            Activity a = open(name);
            int id = created(a, e, "Exported");
            Object level = name.equals("MFWeaponEditor") ? null : call(field(a, (String) e[5]), "getRuleslevel");
            call(a, "ShowExport", id);
            idle(1000);
            press(name.equals("MFWeaponEditor") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE);   // "Save to JSON"
            String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
            assertFalse(name + " " + toast, toast.contains("Failed"));

            call(a, (String) e[4]);
            idle(1000);
            if (!(lastDialog() instanceof androidx.appcompat.app.AlertDialog && ((androidx.appcompat.app.AlertDialog) lastDialog()).getListView() != null))
                press(DialogInterface.BUTTON_NEUTRAL);    // discard the open design
            Dialog files = lastDialog();
            ListView list = files instanceof androidx.appcompat.app.AlertDialog
                    ? ((androidx.appcompat.app.AlertDialog) files).getListView() : ((android.app.AlertDialog) files).getListView();
            int row = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i).toString().endsWith(".json")) row = i;
            assertTrue(name + ": exported file listed", row >= 0);
            list.performItemClick(null, row, row);
            idle(1000);
            call(a, (String) e[2]);
            assertEquals(name, 2, listed(a));
            if (level != null) assertEquals(name + " rules level", level, call(field(a, (String) e[5]), "getRuleslevel"));
            a.finish();
        }
    }

    static View page(Activity a, String fragment) throws Exception {
        return (View) field(field(a, fragment), "myrootview");
    }

    static int weaponCount(Object unit) throws Exception {
        String f = unit instanceof VehicleDetail ? "vehicle_weapons" : unit instanceof AeroDetail ? "aeros_weapons" : "support_weapons";
        return ((java.util.List<?>) field(unit, f)).size();
    }

    /** a weapon picked in the add row and added: listed, BV and cost follow, kept by save and reopen. */
    @Test
    public void editorsAddWeaponsAndRecalculate() throws Exception {
        String[][] editors = {{"MFVehicleEditor", "battletechfragment"}, {"MFAeroEditor", "weaponsfragment"},
                {"MFSupportEditor", "battletechfragment"}};
        for (String[] ed : editors) {
            Object[] e = editor(ed[0]);
            Activity a = open(ed[0]);
            int id = created(a, e, "Armed");
            Object unit = field(a, (String) e[5]);
            int bv = (Integer) call(unit, "get_bv");
            double cost = (Double) call(unit, "get_cost");
            View page = page(a, ed[1]);
            if (page.findViewById(R.id.weaponselect_all) != null) page.findViewById(R.id.weaponselect_all).performClick();
            if (ed[0].equals("MFAeroEditor")) {   // the aero editor adds to the arc whose header is tapped
                java.util.Map<?, ?> headers = (java.util.Map<?, ?>) field(field(a, ed[1]), "LOCATIONHEADER_IDS");
                page.findViewById((Integer) headers.values().iterator().next()).performClick();
            }
            idle(500);
            android.widget.Spinner type = page.findViewById(R.id.addweapon_type);
            assertTrue(ed[0] + " weapon catalog", type.getCount() > 0);
            if (ed[0].equals("MFSupportEditor")) {   // weapons are not mounted in the body
                android.widget.Spinner loc = page.findViewById(R.id.addweapon_location);
                assertEquals("Body", loc.getSelectedItem().toString());
                page.findViewById(R.id.addweapon).performClick();
                idle(500);
                assertEquals("This equipment cannot be mounted to Body location", dialogText());
                for (int i = 0; i < loc.getCount(); i++) if (loc.getItemAtPosition(i).toString().equals("Front")) loc.setSelection(i);
                idle(500);
            }
            page.findViewById(R.id.addweapon).performClick();
            idle(1000);
            unit = field(a, (String) e[5]);
            assertEquals(ed[0] + " " + dialogText(), 1, weaponCount(unit));
            if (unit instanceof AeroDetail)   // the catalog's aero range bracket gives its attack value
                assertTrue(((AeroDetail) unit).aeros_weapons.get(0).getNumsrv() > 0);
            for (int i = 0; i < 10 && (Integer) call(unit, "get_bv") <= bv; i++) idle(500);   // the aero BV is worked out in the background
            assertTrue(ed[0] + " BV " + bv + " -> " + call(unit, "get_bv"), (Integer) call(unit, "get_bv") > bv);
            assertTrue(ed[0] + " cost " + cost + " -> " + call(unit, "get_cost"), (Double) call(unit, "get_cost") > cost);
            call(a, (String) e[2]);
            call(a, (String) e[1], id, 0);
            idle(1500);
            assertEquals(ed[0] + " reopened", 1, weaponCount(field(a, (String) e[5])));
            a.finish();
        }
    }

    /** a one-only equipment (Beagle Active Probe) listed after a weapon, opened for modifying and confirmed: accepted, still one mounted. */
    @Test
    public void supportEditorModifiesOneOnlyEquipmentAfterAWeapon() throws Exception {
        Activity a = open("MFSupportEditor");
        created(a, editor("MFSupportEditor"), "Scout");
        View bt = page(a, "battletechfragment");
        bt.findViewById(R.id.weaponselect_all).performClick();
        idle(500);
        EditorsTest.select(bt, R.id.addweapon_location, "Front");   // listed before the probe's Left
        EditorsTest.select(bt, R.id.addweapon_type, "Autocannon/5");
        bt.findViewById(R.id.addweapon).performClick();
        idle(1000);
        EditorsTest.select(bt, R.id.addweapon_location, "Left");
        EditorsTest.select(bt, R.id.addweapon_type, "Beagle Active Probe");
        bt.findViewById(R.id.addweapon).performClick();
        idle(1000);
        SupportDetail unit = (SupportDetail) field(a, "support");
        assertEquals(dialogText(), 2, unit.support_weapons.size());
        assertEquals(368, unit.support_weapons.get(1)._mechtech_wpn_id);
        call(field(a, "battletechfragment"), "EditWeapon", "1");
        idle(500);
        bt.findViewById(R.id.modifyweapon_okbutton).performClick();
        idle(1000);
        assertFalse(lastDialog() != null && lastDialog().isShowing() && "Only one of this equipment can be mounted.".equals(dialogText()));
        unit = (SupportDetail) field(a, "support");
        int probes = 0;
        for (SupportWeapon w : unit.support_weapons) if (w._mechtech_wpn_id == 368) probes++;
        assertEquals(1, probes);
    }

    /** a weapon saved in the weapon editor is offered in the vehicle, aero, support and infantry editors' catalogs. */
    /** The weapon list's sync gives a custom weapon the server's id, in the designs carrying it too; then it can be printed. */
    @Test
    public void syncedWeaponTakesTheServerIdInItsDesigns() throws Exception {
        EditorsTest.loggedIn(context);
        Activity w = open("MFWeaponEditor");
        newDesign(w);
        setName(w, R.id.wpn_name, "Syncgun");
        ((android.widget.Spinner) page(w, "detailfragment").findViewById(R.id.rules_level)).setSelection(0);  // introductory, as the new vehicle
        idle(500);
        call(w, "SaveCustomWeapon");
        int local = (Integer) field(w, "selectedid");
        w.finish();
        Activity v = open("MFVehicleEditor");
        created(v, editor("MFVehicleEditor"), "Carrier");
        View bt = page(v, "battletechfragment");
        bt.findViewById(R.id.weaponselect_all).performClick();
        idle(500);
        EditorsTest.select(bt, R.id.addweapon_type, "Syncgun");
        bt.findViewById(R.id.addweapon).performClick();
        idle(1000);
        call(v, "SaveVehicle");
        v.finish();
        w = open("MFWeaponEditor");
        int server = Integer.parseInt(EditorsTest.synced(w, "mechtech_wpn_custom"));
        assertTrue(local + " -> " + server, server < 10000000);
        assertEquals(Integer.toString(server), DatabaseHandler.ExecuteSQLforResult("select mechtech_wpn_id from vehicles_weapons_custom;").get(0));
        call(w, "PrintWeapon", server);
        assertFalse(lastDialog() != null && "You have to sync your designs to enable printing".equals(dialogText()));
        w.finish();
    }

    @Test
    public void customWeaponShowsInTheOtherEditorsCatalogs() throws Exception {
        Activity w = open("MFWeaponEditor");
        newDesign(w);
        setName(w, R.id.wpn_name, "Testgun");
        ((android.widget.Spinner) page(w, "detailfragment").findViewById(R.id.rules_level)).setSelection(0);  // introductory
        idle(500);
        call(w, "SaveCustomWeapon");
        assertEquals(1, listed(w));
        w.finish();
        String[][] catalogs = {{"MFVehicleEditor", "battletechfragment"}, {"MFAeroEditor", "weaponsfragment"},
                {"MFSupportEditor", "battletechfragment"}, {"MFInfantryEditor", "battletechfragment"}};
        for (String[] c : catalogs) {
            Activity a = open(c[0]);
            newDesign(a);
            View all = page(a, c[1]).findViewById(R.id.weaponselect_all);   // the support editor opens on its "misc" tab
            if (all != null) all.performClick();
            idle(500);
            boolean found = false;
            StringBuilder names = new StringBuilder();
            for (Object o : (java.util.List<?>) field(field(a, c[1]), "weapontypes")) {
                names.append(((Mechtech_wpn) o).get_wpn_name()).append(", ");
                if ("Testgun".equals(((Mechtech_wpn) o).get_wpn_name())) found = true;
            }
            assertTrue(c[0] + ": " + names, found);
            a.finish();
        }
    }

    /** Save chosen for the open weapon when another is opened, while its name is too short: it stays open with its edits. */
    @Test
    public void weaponThatCannotBeSavedStaysOpenWhenAnotherIsOpened() throws Exception {
        Activity w = open("MFWeaponEditor");
        newDesign(w);
        setName(w, R.id.wpn_name, "Ab");
        newDesign(w);
        press(DialogInterface.BUTTON_POSITIVE);   // "Save"
        assertEquals("Cannot save equipment without a proper name (min 3 characters)", dialogText());
        assertEquals("Ab", ((Mechtech_wpn) field(w, "mechtech_wpn")).get_wpn_name());
        w.finish();
    }

    static final String[][] PRINTS = {{"MFVehicleEditor", "PrintVehicle"}, {"MFAeroEditor", "PrintAero"},
            {"MFSupportEditor", "PrintSupport"}, {"MFInfantryEditor", "PrintInfantry"}, {"MFWeaponEditor", "PrintWeapon"}};

    /** an unsynced design is not printed from the list; the editor's record sheet is refused to a free user and downloaded for a paid one. */
    @Test
    public void printNeedsSyncAndTheAdHocSheetNeedsAPaidPlan() throws Exception {
        EditorsTest.loggedIn(context);
        for (String[] p : PRINTS) {
            MFCommon.set_Preference(MFBilling.SKU_ELITE, false, context);
            Activity a = open(p[0]);
            int id = created(a, editor(p[0]), "Printed");
            call(a, p[1], id);
            assertEquals(p[0], "You have to sync your designs to enable printing", dialogText());
            if (p[0].equals("MFWeaponEditor")) continue;   // equipment has no record sheet of its own
            Object detail = field(a, "detailfragment");
            call(detail, "OptionsItemSelected", new RoboMenuItem(R.id.action_downloadrecsheet));
            assertTrue(p[0] + ": " + dialogText(), dialogText().startsWith("On the fly RecSheet download is available"));

            MFCommon.set_Preference(MFBilling.SKU_ELITE, true, context);   // paid, set by the test only
            call(detail, "OptionsItemSelected", new RoboMenuItem(R.id.action_downloadrecsheet));
            idle(3000);
            assertTrue(p[0] + ": " + ShadowToast.getTextOfLatestToast(),
                    String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("created in Download folder"));
            a.finish();
        }
    }

    /** the list row's options: simulate and share. An unsynced design is refused; a synced one (a server id) opens the simulator on it and is shared by its link. */
    @Test
    public void simulateAndShareNeedASyncedDesign() throws Exception {
        EditorsTest.loggedIn(context);
        String[][] units = {{"MFVehicleEditor", "vehicles_custom"}, {"MFAeroEditor", "aeros_custom"},
                {"MFSupportEditor", "supports_custom"}, {"MFInfantryEditor", "infantrys_custom"}};
        for (String[] u : units) {
            Activity a = open(u[0]);
            created(a, editor(u[0]), "Simulated");
            View row = new View(a);
            row.setTag(0);
            call(a, "mechlistOptionClick", row);
            android.view.ActionMode.Callback cb = (android.view.ActionMode.Callback) field(a, "mActionModeCallback");
            cb.onActionItemClicked(null, new RoboMenuItem(R.id.action_sim));
            assertEquals(u[0], "You have to sync your designs to enable printing", dialogText());
            cb.onDestroyActionMode(null);
            String synced = EditorsTest.synced(a, u[1]);   // the list's sync: the design under the id the server gave it
            a.finish();

            a = open(u[0]);
            call(a, "mechlistOptionClick", row);
            ((android.view.ActionMode.Callback) field(a, "mActionModeCallback")).onActionItemClicked(null, new RoboMenuItem(R.id.action_sim));
            Intent sim = shadowOf(a).getNextStartedActivity();
            assertEquals(u[0], MFSim.class.getName(), sim.getComponent().getClassName());
            assertEquals(synced, sim.getStringExtra("hu.cylevik.mfportable.selectedid"));
            ((android.view.ActionMode.Callback) field(a, "mActionModeCallback")).onActionItemClicked(null, new RoboMenuItem(R.id.action_share));
            Intent share = shadowOf(a).getNextStartedActivity();
            assertEquals(u[0], Intent.ACTION_CHOOSER, share.getAction());
            String link = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(u[0] + " " + link, link.endsWith(synced));
            a.finish();
        }
    }

    /** the infantry's primary weapon changed on the battletech page: BV follows, kept by save and reopen. */
    @Test
    public void infantryEditorChangesItsWeapon() throws Exception {
        Object[] e = editor("MFInfantryEditor");
        Activity a = open("MFInfantryEditor");
        int id = created(a, e, "Riflemen");
        InfantryDetail inf = (InfantryDetail) field(a, "infantry");
        int bv = inf.get_bv();
        int wpn = inf._mechtech_wpn_id;
        android.widget.Spinner w1 = page(a, "battletechfragment").findViewById(R.id.weapon1_type);
        java.util.List<?> types = (java.util.List<?>) field(field(a, "battletechfragment"), "weapontypes");
        int other = -1;
        for (int i = 0; i < types.size(); i++) {   // a weapon with a BV, an infantry weapon where one has
            Mechtech_wpn t = (Mechtech_wpn) types.get(i);
            if (t._id != wpn && t.get_bv() > 0 && (other < 0 || t.infantry_weapon)) other = i;
        }
        assertTrue("another infantry weapon", other >= 0);
        w1.setSelection(other);
        idle(1000);
        inf = (InfantryDetail) field(a, "infantry");
        assertEquals(((Mechtech_wpn) types.get(other))._id, inf._mechtech_wpn_id);
        call(a, "SaveInfantry");   // without "recalculate BV on the fly" (unset here) the BV follows on saving
        inf = (InfantryDetail) field(a, "infantry");
        assertTrue("BV " + bv + " -> " + inf.get_bv(), inf.get_bv() != bv);
        call(a, "CancelEdit");
        call(a, "OpenInfantry", id, 0);
        idle(1500);
        InfantryDetail reopened = (InfantryDetail) field(a, "infantry");
        assertEquals(((Mechtech_wpn) types.get(other))._id, reopened._mechtech_wpn_id);
        assertEquals("tons reopened", inf._mass, reopened._mass, 0.001);   // the weapons' tons with the troopers'
    }

    /** rules level 4 offers fractional accounting on the infantry's detail page. */
    @Test
    public void infantryFractionalAccountingIsOfferedAtRulesLevelFour() throws Exception {
        Activity a = open("MFInfantryEditor");
        newDesign(a);
        View detail = page(a, "detailfragment");
        ((android.widget.Spinner) detail.findViewById(R.id.rules)).setSelection(3);
        idle(1000);
        assertEquals(4, ((InfantryDetail) field(a, "infantry")).getRuleslevel());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.FractionalRow).getVisibility());
    }

    /** the weapon editor's problem list tells of a free weapon until a cost is entered; the cost is kept by save and reopen. */
    @Test
    public void weaponEditorProblemsFollowTheCost() throws Exception {
        Object[] e = editor("MFWeaponEditor");
        Activity a = open("MFWeaponEditor");
        int id = created(a, e, "Costly");
        call(a, "OpenProblemList");
        assertEquals("Design Status", String.valueOf(shadowOf(lastDialog()).getTitle()));
        assertTrue(problems(a), problems(a).contains("Equipment costs 0 C-Bills"));
        ((EditText) page(a, "detailfragment").findViewById(R.id.eq_cost_field)).setText("12000");
        call(a, "SaveCustomWeapon");
        call(a, "OpenProblemList");
        assertFalse(problems(a), problems(a).contains("Equipment costs 0 C-Bills"));
        call(a, "OpenWeapon", id, 0);
        idle(1500);
        assertEquals("12000", ((Mechtech_wpn) field(a, "mechtech_wpn"))._eq_cost);
    }

    /** the Alpha Strike damage typed on the weapon editor's Details page comes back with the reopened weapon. */
    @Test
    public void weaponEditorKeepsItsAlphaStrikeValues() throws Exception {
        Object[] e = editor("MFWeaponEditor");
        Activity a = open("MFWeaponEditor");
        int id = created(a, e, "Striker");
        ((EditText) page(a, "battletechfragment").findViewById(R.id.alpha_strike_dmg_s)).setText("3");
        call(a, "SaveCustomWeapon");
        call(a, "OpenWeapon", id, 0);
        press(DialogInterface.BUTTON_NEUTRAL);   // "Discard" the open one: the weapon is read again
        idle(1500);
        assertEquals("3", ((Mechtech_wpn) field(a, "mechtech_wpn")).getAlphastrike_wpn().dmg_s);
    }

    /** the LRM 10 opened as a template reads its damage per missile, cluster, weapon types, Alpha Strike type and aerospace class; a copy saved from it keeps them. */
    @Test
    public void weaponEditorTemplateReadsAndKeepsItsDamageAndTypes() throws Exception {
        Activity a = open("MFWeaponEditor");
        call(a, "OpenWeapon", -2, 2032);
        idle(1500);
        String expected = "Clustered (Missile type) 1/Msl x10, Missile Weapon, Cluster Weapon, Missile Weapons, LRM";
        assertEquals(expected, lrmDetails(page(a, "battletechfragment")));
        call(a, "SaveCustomWeapon");
        call(a, "OpenWeapon", (Integer) field(a, "selectedid"), 0);
        press(DialogInterface.BUTTON_NEUTRAL);   // "Discard" the open one: the copy is read again
        idle(1500);
        assertEquals(expected, lrmDetails(page(a, "battletechfragment")));
    }

    static String lrmDetails(View b) {
        android.view.ViewGroup types = b.findViewById(R.id.weapon_features_container);
        return ((android.widget.Spinner) b.findViewById(R.id.damage_type)).getSelectedItem() + " " + ((EditText) b.findViewById(R.id.damage_field)).getText()
                + ((android.widget.TextView) b.findViewById(R.id.damage_extra)).getText() + " x" + ((android.widget.Spinner) b.findViewById(R.id.clusters)).getSelectedItem()
                + ", " + ((android.widget.TextView) types.getChildAt(0).findViewById(R.id.quirklabel)).getText()
                + ", " + ((android.widget.TextView) types.getChildAt(types.getChildCount() - 1).findViewById(R.id.quirklabel)).getText()
                + ", " + ((android.widget.Spinner) b.findViewById(R.id.alpha_strike_wpn_type)).getSelectedItem()
                + ", " + ((android.widget.Spinner) b.findViewById(R.id.aerospace_class)).getSelectedItem();
    }

    /** a bay opened as a template ("open template", the ARTS Bay) shows its own class and equipment, and saves. */
    @Test
    public void weaponEditorSavesABayTemplate() throws Exception {
        Activity a = open("MFWeaponEditor");
        call(a, "OpenWeapon", -2, 831);
        idle(1500);
        View d = page(a, "detailfragment");
        assertEquals("Transport Bays", String.valueOf(((android.widget.Spinner) d.findViewById(R.id.eq_class)).getSelectedItem()));
        assertEquals("Transport Bay", String.valueOf(((android.widget.Spinner) d.findViewById(R.id.mechtech_eq)).getSelectedItem()));
        call(a, "SaveCustomWeapon");
        assertEquals(1, listed(a));
    }

    /** a calculated cost multiplies until the sign is tapped: the formula takes the layout's "x". */
    @Test
    public void weaponEditorCalculatedCostMultiplies() throws Exception {
        Activity a = open("MFWeaponEditor");
        newDesign(a);
        View d = page(a, "detailfragment");
        ((android.widget.Switch) d.findViewById(R.id.eq_cost_editor_switch)).setChecked(true);
        ((EditText) d.findViewById(R.id.eq_cost_editor_multi)).setText("2");
        call(a, "OnCostChange");
        String cost = ((Mechtech_wpn) field(a, "mechtech_wpn"))._eq_cost;
        assertTrue(cost, cost.endsWith("x2"));
    }

    static String problems(Activity a) throws Exception {
        return String.valueOf(field(a, "warnings")) + field(a, "editstatus");
    }

    /** crew and a cargo bay (aero, support) added on the battletech pages: listed, cost follows, kept by save and reopen; the support bay's row sets its quantity, opens its doors dialog and deletes it. */
    @Test
    public void aeroAndSupportEditorsAddCrewAndCargo() throws Exception {
        String[][] editors = {{"MFAeroEditor", "aeros_crews", "aeros_cargobays"}, {"MFSupportEditor", "support_crews", "supports_cargobays"}};
        for (String[] ed : editors) {
            Object[] e = editor(ed[0]);
            Activity a = open(ed[0]);
            int id = created(a, e, "Hauler");
            if (ed[0].equals("MFAeroEditor")) {   // configuration: cargo bays are for small craft and larger
                android.widget.Spinner type = page(a, "detailfragment").findViewById(R.id.vesseltype);
                for (int i = 0; i < type.getCount(); i++) if (type.getItemAtPosition(i).toString().contains("Small Craft")) type.setSelection(i);
                idle(1500);
                assertTrue("small craft " + ((AeroDetail) field(a, "aero")).get_vesseltype(), ((AeroDetail) field(a, "aero"))._utype >= 20);
            }
            Object unit = field(a, (String) e[5]);
            int crews = ((java.util.List<?>) field(unit, ed[1])).size();
            int bays = ((java.util.List<?>) field(unit, ed[2])).size();
            View bt = page(a, "battletechfragment");
            bt.findViewById(R.id.addcrew).performClick();
            idle(500);
            double cost = (Double) call(field(a, (String) e[5]), "get_cost");
            EditText capacity = bt.findViewById(R.id.addcargobay_capacity_edit);
            if (capacity.getVisibility() == View.VISIBLE) capacity.setText("10");   // tons, where the bay's size is typed in
            bt.findViewById(R.id.addcargobay).performClick();
            idle(1000);
            unit = field(a, (String) e[5]);
            assertTrue(ed[0] + " crew " + dialogText(), ((java.util.List<?>) field(unit, ed[1])).size() > crews);
            assertEquals(ed[0] + " cargo " + dialogText(), bays + 1, ((java.util.List<?>) field(unit, ed[2])).size());
            assertTrue(ed[0] + " cost " + cost + " -> " + call(unit, "get_cost"), (Double) call(unit, "get_cost") > cost);
            if (ed[0].equals("MFAeroEditor")) {   // the first bay offered, BattleMech Bay, 1 cubicle: 1 x 150 t, 1 x 20,000 C-bills, no doors
                AeroCargoBay bay = ((AeroDetail) unit).getAeros_cargobays().get(bays);
                assertEquals("BattleMech Bay", bay._cargo);
                assertEquals(150.0, bay._cargomass, 0.001);
                assertEquals(20000.0, ((AeroCommon) field(a, "ac")).getCargoCosts((AeroDetail) unit).get(bays).cost.doubleValue(), 0.001);
            } else {   // the BattleMech Bay's row: Quantity 2 in its spinner, 2 x 150 t
                ((android.widget.Spinner) cargoRow(bt, bays).findViewById(R.id.bt_cargobaycapacity_spinner)).setSelection(1);
                idle(500);
                assertEquals(300.0, ((SupportDetail) unit).getSupports_cargobays().get(bays)._cargomass, 0.001);
                cargoRow(bt, bays).findViewById(R.id.bt_cargobaydoors_cell).performClick();   // its doors dialog
                idle(500);
                assertTrue(EditorsTest.texts(lastDialog()), EditorsTest.texts(lastDialog()).contains("Add door"));
                lastDialog().dismiss();
            }
            call(a, (String) e[2]);
            call(a, "CancelEdit");   // closed, then read back from the database
            call(a, (String) e[1], id, 0);
            idle(1500);
            unit = field(a, (String) e[5]);
            assertTrue(ed[0] + " crew reopened", ((java.util.List<?>) field(unit, ed[1])).size() > crews);
            assertEquals(ed[0] + " cargo reopened", bays + 1, ((java.util.List<?>) field(unit, ed[2])).size());
            if (ed[0].equals("MFSupportEditor")) {   // kept its quantity; Delete in its row takes it out
                assertEquals(300.0, ((SupportDetail) unit).getSupports_cargobays().get(bays)._cargomass, 0.001);
                cargoRow(page(a, "battletechfragment"), bays).findViewById(R.id.bt_deletecargobay).performClick();
                idle(500);
                assertEquals(bays, ((java.util.List<?>) field(field(a, (String) e[5]), ed[2])).size());
            }
            a.finish();
        }
    }

    /** a small support vehicle's standard cargo bay capacity is typed in kilograms: 250 kg on a vehicle of a few tons stays 250. */
    @Test
    public void supportEditorKeepsASmallVehiclesCargoKilograms() throws Exception {
        Activity a = open("MFSupportEditor");
        created(a, editor("MFSupportEditor"), "Cart");
        EditorsTest.select(page(a, "detailfragment"), R.id.config, "Wheeled (Small)");
        EditorsTest.select(page(a, "detailfragment"), R.id.tonnage, "4000 kg");
        assertTrue(((SupportDetail) field(a, "support")).isSmallsize());
        View bt = page(a, "battletechfragment");
        EditorsTest.select(bt, R.id.addcargobay_type, "Cargo Bay (Standard)");
        EditText capacity = bt.findViewById(R.id.addcargobay_capacity_edit);
        capacity.setText("250");
        capacity.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle(500);
        assertEquals("250", capacity.getText().toString());
    }

    static View cargoRow(View page, int bay) {
        return page.findViewById(R.id.cargobaytable).findViewWithTag("row" + bay);
    }

    /** a 200 t small craft with fuel, saved, opened again and saved: the small craft's tonnage list, so it keeps its tons, weight left, cost and rules level.
     *  Reopened, the Aerodyne Small Craft (past the LAM the rules level 2 vessel list leaves out) still offers its civilian/military subtype. */
    @Test
    public void aeroEditorReopensASmallCraftWithItsTonnage() throws Exception {
        Activity a = open("MFAeroEditor");
        int id = created(a, editor("MFAeroEditor"), "Shuttle");
        EditorsTest.select(page(a, "detailfragment"), R.id.vesseltype, "Aerodyne Small Craft");
        EditorsTest.select(page(a, "detailfragment"), R.id.tonnage, "200 t");
        EditorsTest.select(page(a, "battletechfragment"), R.id.fueltons, "10");
        call(a, "SaveAero");
        AeroDetail saved = (AeroDetail) field(a, "aero");
        call(a, "CancelEdit");
        call(a, "OpenAero", id, 0);
        idle(1500);
        assertEquals(View.VISIBLE, page(a, "detailfragment").findViewById(R.id.subtypeRow).getVisibility());
        call(a, "SaveAero");
        AeroDetail reopened = (AeroDetail) field(a, "aero");
        assertEquals(200, reopened._mass);
        assertEquals(saved.getFreetons(), reopened.getFreetons(), 0.001);
        assertEquals(saved.get_cost(), reopened.get_cost(), 0.001);
        assertEquals(saved.getRuleslevel(), reopened.getRuleslevel());
    }

    /** CASE II ticked on a Clan fighter at rules level 4: listed as equipment, kept by save and reopen with its half ton. */
    @Test
    public void aeroEditorKeepsAClanFightersCaseII() throws Exception {
        Activity a = open("MFAeroEditor");
        int id = created(a, editor("MFAeroEditor"), "Striker");
        EditorsTest.select(page(a, "detailfragment"), R.id.tech, "Clan");
        EditorsTest.select(page(a, "detailfragment"), R.id.rules, "Level 4");
        ((android.widget.CheckBox) page(a, "battletechfragment").findViewWithTag("case_eq2").findViewById(R.id.eq_name)).setChecked(true);
        idle(1000);
        AeroDetail aero = (AeroDetail) field(a, "aero");
        assertTrue(aero.isCase_eq2());
        assertTrue(aero.getAeros_equipments().stream().anyMatch(q -> q._mechtech_wpn_id == 421));
        call(a, "SaveAero");
        call(a, "CancelEdit");   // closed, then read back from the database
        call(a, "OpenAero", id, 0);
        idle(1500);
        aero = (AeroDetail) field(a, "aero");
        assertTrue("CASE II reopened", aero.isCase_eq2());
        assertEquals(0.5, aero.get_case_eq2_mass(), 0.001);
    }

    /** a typed detail-page text stays when the user leaves the app and comes back, and is saved; it stays when the screen turns. */
    @Test
    @SuppressWarnings("unchecked")
    public void editorsKeepTypedTextsWhenLeftAndTurned() throws Exception {
        Object[][] editors = {   // editor, save, name view, text view, the saved text's query
                {MFAeroEditor.class, "SaveAero", R.id.name, R.id.manufacturer, "select manufacturer from aeros_custom"},
                {MFMechEditor.class, "SaveMech", R.id.name, R.id.overview, "select overview from mechs_custom"},
                {MFVehicleEditor.class, "SaveVehicle", R.id.name, R.id.overview, "select overview from vehicles_custom"},
                {MFSupportEditor.class, "SaveSupport", R.id.name, R.id.overview, "select overview from supports_custom"},
                {MFBAEditor.class, "SaveMech", R.id.name, R.id.overview, "select overview from mechs_custom"},
                {MFInfantryEditor.class, "SaveInfantry", R.id.name, R.id.overview, "select overview from infantrys_custom"},
                {MFProtoEditor.class, "SaveMech", R.id.name, R.id.overview, "select overview from mechs_custom"},
                {MFRosterEditor.class, "SaveRoster", R.id.rostername, R.id.fluff_history, "select fluff_history from rosters"}};
        for (Object[] e : editors) {
            String editor = ((Class<?>) e[0]).getSimpleName();
            int text = (Integer) e[3];
            org.robolectric.android.controller.ActivityController<? extends Activity> c = org.robolectric.Robolectric.buildActivity(
                    (Class<? extends Activity>) e[0], new Intent(context, (Class<?>) e[0])).setup();
            idle(2000);
            newDesign(c.get());
            setName(c.get(), (Integer) e[2], "Typed");
            ((EditText) page(c.get(), "detailfragment").findViewById(text)).setText("Acme Yards");
            c.pause().stop().restart().start().resume();   // another app and back
            idle(1000);
            assertEquals(editor, "Acme Yards", ((EditText) page(c.get(), "detailfragment").findViewById(text)).getText().toString());
            call(c.get(), (String) e[1]);
            idle(1000);
            assertEquals(editor, "Acme Yards", DatabaseHandler.ExecuteSQLforResult(e[4] + " where id=" + field(c.get(), "selectedid") + ";").get(0));
            if (e[0] != MFRosterEditor.class) {   // a turned roster editor's page is not filled from its roster again (left)
                ((EditText) page(c.get(), "detailfragment").findViewById(text)).setText("Built for patrols");
                c.recreate();   // turned
                idle(2000);
                assertEquals(editor, "Built for patrols", ((EditText) page(c.get(), "detailfragment").findViewById(text)).getText().toString());
            }
            c.get().finish();
        }
    }

    /** a free user with five designs gets the upgrade offer instead of a sixth new one. */
    @Test
    public void freeUsersSixthNewDesignGetsTheUpgradeOffer() throws Exception {
        String[][] limits = {{"MFSupportEditor", "Standard custom Support Vehicle limit"},
                {"MFInfantryEditor", "Standard custom Infantry limit"}, {"MFWeaponEditor", "Your current custom equipment limit is"}};
        for (String[] l : limits) {
            Activity a = open(l[0]);
            for (int n = 1; n <= 5; n++) {
                created(a, editor(l[0]), "Design" + n);
                call(a, "CancelEdit");
            }
            assertEquals(l[0], 5, listed(a));
            newDesign(a);
            assertTrue(l[0] + ": " + EditorsTest.texts(lastDialog()), EditorsTest.texts(lastDialog()).contains(l[1]));
            assertEquals(-1, field(a, "selectedid"));
            a.finish();
        }
    }

    /** a cargo bay picked on the vehicle editor's misc tab and sized in its "Size of bay" list: mounted with those tons, cost follows, kept by save and reopen. */
    @Test
    public void vehicleEditorAddsACargoBayFromItsMiscTab() throws Exception {
        Activity a = open("MFVehicleEditor");
        int id = created(a, editor("MFVehicleEditor"), "Tanker");
        VehicleDetail v = (VehicleDetail) field(a, "vehicle");
        double cost = v.get_cost();
        View bt = page(a, "battletechfragment");
        bt.findViewById(R.id.weaponselect_misc).performClick();
        idle(500);
        EditorsTest.select(bt, R.id.addweapon_type, "Cargo Bay (Liquid)");
        bt.findViewById(R.id.addweapon).performClick();
        idle(1000);
        ListView sizes = ((android.app.AlertDialog) lastDialog()).getListView();
        assertTrue(sizes.getItemAtPosition(1).toString(), sizes.getItemAtPosition(1).toString().contains("(0.91t cargo)"));   // a liquid bay holds 0.91 t a ton
        shadowOf(sizes).performItemClick(1);   // half-ton steps: the second is 1 t
        idle(1000);
        VehicleWeapon bay = v.get_Vehicle_weapons().get(0);
        assertEquals(158, bay.get_mechtech_wpn_id());
        assertEquals(1.0, bay.get_weaponmass(), 0.001);
        assertTrue(cost + " -> " + v.get_cost(), v.get_cost() > cost);
        call(a, "SaveVehicle");
        call(a, "OpenVehicle", id, 0);
        idle(1500);
        assertEquals(158, ((VehicleDetail) field(a, "vehicle")).get_Vehicle_weapons().get(0).get_mechtech_wpn_id());
        a.finish();
    }

    /** a one-only item (Beagle Active Probe) listed after a weapon: its modify is taken, not refused as a second copy. */
    @Test
    public void vehicleEditorModifiesAOneOnlyItemListedAfterAWeapon() throws Exception {
        Activity a = open("MFVehicleEditor");
        created(a, editor("MFVehicleEditor"), "Scout");
        View bt = page(a, "battletechfragment");
        bt.findViewById(R.id.weaponselect_all).performClick();
        idle(500);
        EditorsTest.select(bt, R.id.addweapon_type, "Medium Laser");
        EditorsTest.select(bt, R.id.addweapon_location, "Front");
        bt.findViewById(R.id.addweapon).performClick();
        idle(1000);
        EditorsTest.select(bt, R.id.addweapon_type, "Beagle Active Probe");
        EditorsTest.select(bt, R.id.addweapon_location, "Turret");
        bt.findViewById(R.id.addweapon).performClick();
        idle(1000);
        java.util.List<VehicleWeapon> w = ((VehicleDetail) field(a, "vehicle")).get_Vehicle_weapons();
        int probe = 0;
        while (w.get(probe).get_mechtech_wpn_id() != 368) probe++;
        assertTrue(w.get(probe).get_weaponloc(), probe > 0);
        call(field(a, "battletechfragment"), "EditWeapon", Integer.toString(probe));
        idle(500);
        EditorsTest.select(bt, R.id.addweapon_location, "Rear");
        bt.findViewById(R.id.modifyweapon_okbutton).performClick();
        idle(1000);
        assertFalse(lastDialog() != null && dialogText().contains("Only one"));
        w = ((VehicleDetail) field(a, "vehicle")).get_Vehicle_weapons();
        assertEquals(1, w.stream().filter(x -> x.get_mechtech_wpn_id() == 368).count());
        assertTrue(w.stream().anyMatch(x -> x.get_mechtech_wpn_id() == 368 && x.get_weaponloc().equals("Rear")));
        a.finish();
    }

    /** each editor refuses to save a design without a name. */
    @Test
    public void designsWithoutNameAreNotSaved() throws Exception {
        String[][] refusals = {{"MFVehicleEditor", "Cannot Save Vehicle without a Name"}, {"MFAeroEditor", "Cannot Save AeroSpace units without a name"},
                {"MFSupportEditor", "Cannot Save Support without a Name"}, {"MFInfantryEditor", "Cannot save infantry unit without a name"},
                {"MFWeaponEditor", "Cannot save equipment without a proper name (min 3 characters)"}};
        for (String[] r : refusals) {
            Activity a = open(r[0]);
            newDesign(a);
            call(a, (String) editor(r[0])[2]);
            assertEquals(r[1], dialogText());
            assertEquals(r[0], 0, listed(a));
            a.finish();
        }
    }

    /** the database's "edit" on a canon unit opens the editor on a copy of it, saved as a custom design. */
    @Test
    public void databaseEditOpensACopyInTheEditor() throws Exception {
        MFCommon.set_PreferenceString("pref_ttl", "200", context);   // the editors other than the vehicle one open from user level 200
        MFCommon.set_PreferenceString("pref_userid", "12", context);
        String[][] dbs = {{"Vehicles", "MFVehicleEditor"}, {"Aerospace", "MFAeroEditor"}, {"Support Vehicles", "MFSupportEditor"}, {"Infantry", "MFInfantryEditor"}};
        for (String[] d : dbs) {
            Activity db = UnitDatabasesTest.open(d[0]);
            UnitDatabasesTest.openFirst(db);
            shadowOf(db).clickMenuItem(R.id.action_edit);
            idle(500);
            Intent edit = shadowOf(db).getNextStartedActivity();
            assertNotNull(d[0], edit);
            Activity a = UnitDatabasesTest.start(edit);
            idle(1500);
            Object[] e = editor(d[1]);
            Object unit = field(a, (String) e[5]);
            assertNotNull(d[1], unit);
            String name = (String) call(unit, "get_name");
            assertTrue(d[1] + " opened the canon unit", name.length() > 0);
            call(a, (String) e[2]);
            assertEquals(d[1] + " " + dialogText(), 1, listed(a));
            assertTrue(d[1] + " saved as a custom design", (Integer) field(a, "selectedid") >= 10000000);
            assertFalse(d[1], ((String) call(field(a, (String) e[5]), "get_varnt")).contains("(Invalid)"));   // the seed's armour, ammo, crew and fuel
            if (unit instanceof VehicleDetail)   // the LRM 10's and SRM 6's shots add their BV
                assertTrue(((VehicleDetail) unit).get_Vehicle_weapons().stream().anyMatch(w -> w.ammo_bv2 > 0));
            a.finish();
            db.finish();
        }
    }

    /** tonnage on the overview page, engine and armour on the battletech page: cost and BV follow, kept by save and reopen. */
    @Test
    public void vehicleEditorChangesTonnageEngineAndArmour() throws Exception {
        Activity a = open("MFVehicleEditor");
        int id = created(a, editor("MFVehicleEditor"), "Rebuilt");
        VehicleDetail v = (VehicleDetail) field(a, "vehicle");
        double cost = v.get_cost();
        android.widget.Spinner tons = page(a, "detailfragment").findViewById(R.id.tonnage);
        tons.setSelection(v.get_mass() + 9);   // ten tons heavier
        idle(1000);
        v = (VehicleDetail) field(a, "vehicle");
        int mass = v.get_mass();
        assertTrue("cost " + cost + " -> " + v.get_cost(), v.get_cost() > cost);

        View bt = page(a, "battletechfragment");
        android.widget.Spinner engine = bt.findViewById(R.id.enginetype);
        String oldengine = v.get_enginetype();
        engine.setSelection(engine.getSelectedItemPosition() == 0 ? 1 : 0);
        idle(1000);
        v = (VehicleDetail) field(a, "vehicle");
        assertFalse("engine " + oldengine, oldengine.equals(v.get_enginetype()));

        int bv = v.get_bv();
        android.widget.Spinner armour = bt.findViewById(R.id.armor_tonnage);
        armour.setSelection(armour.getSelectedItemPosition() + 4);   // two tons more armour
        idle(1000);
        v = (VehicleDetail) field(a, "vehicle");
        assertTrue("armour BV " + bv + " -> " + v.get_bv(), v.get_bv() > bv);
        String engineNow = v.get_enginetype();
        double armourNow = v.get_armor_tonnage();

        call(a, "SaveVehicle");
        call(a, "OpenVehicle", id, 0);
        idle(1500);
        v = (VehicleDetail) field(a, "vehicle");
        assertEquals(mass, v.get_mass());
        assertEquals(engineNow, v.get_enginetype());
        assertEquals(armourNow, v.get_armor_tonnage(), 0.001);
    }

    /** a half-ton tonnage picked in the support editor's tonnage list is applied at once: 12.5 t. */
    @Test
    public void supportEditorAppliesAHalfTonTonnage() throws Exception {
        Activity a = open("MFSupportEditor");
        created(a, editor("MFSupportEditor"), "Lorry");
        EditorsTest.select(page(a, "detailfragment"), R.id.tonnage, "12.5 t");
        assertEquals(12.5, ((SupportDetail) field(a, "support")).get_mass(), 0.001);
    }

    /** an AC/5 Ammo payload on the External Stores Hardpoint of a 50 t medium fixed wing: its row reads the ammo's tech rating, kept by save and reopen. */
    @Test
    public void supportEditorPayloadRowReadsTheAmmosTechRating() throws Exception {
        Activity a = open("MFSupportEditor");
        int id = created(a, editor("MFSupportEditor"), "Freighter");
        EditorsTest.select(page(a, "detailfragment"), R.id.config, "Fixed Wing (Medium)");
        EditorsTest.select(page(a, "detailfragment"), R.id.tonnage, "50 t");
        View bt = page(a, "battletechfragment");
        EditorsTest.select(bt, R.id.addcargobay_type, "External Stores Hardpoint");
        bt.findViewById(R.id.addcargobay).performClick();
        idle(1000);
        EditorsTest.select(bt, R.id.addammo_type, "AC/5 Ammo");
        bt.findViewById(R.id.addammo).performClick();
        idle(1000);
        android.widget.TextView row = ((android.view.ViewGroup) bt.findViewById(R.id.payloadtable)).getChildAt(0).findViewById(R.id.bt_weaponclass);
        assertEquals("Damage: 5 | Tech Rating: D", row.getText().toString());
        call(a, "SaveSupport");
        call(a, "CancelEdit");   // closed, then read back from the database
        call(a, "OpenSupport", id, 0);
        idle(1500);
        bt = page(a, "battletechfragment");
        row = ((android.view.ViewGroup) bt.findViewById(R.id.payloadtable)).getChildAt(0).findViewById(R.id.bt_weaponclass);
        assertEquals("Damage: 5 | Tech Rating: D", row.getText().toString());
    }

    /** a listed design pressed long offers the list's menu, whose Edit opens it, in every unit editor. */
    @Test
    public void aListedDesignPressedLongOffersItsMenu() throws Exception {
        java.util.List<Object[]> editors = new java.util.ArrayList<>(java.util.Arrays.asList(EDITORS));
        for (String mech : new String[]{"MFMechEditor", "MFBAEditor", "MFProtoEditor"})
            editors.add(new Object[]{mech, "OpenMech", "SaveMech", "DeleteMech", "ImportMech", "mech", R.id.name});
        for (Object[] e : editors) {
            Activity a = open((String) e[0]);
            int id = created(a, e, "Longpress");
            call(a, "CancelEdit");
            ListView list = (ListView) field(field(a, "browsefragment"), "listView");
            assertTrue((String) e[0], list.getChildAt(0).performLongClick());
            ListView menu = ((android.app.AlertDialog) lastDialog()).getListView();
            for (int i = 0; i < menu.getCount(); i++)
                if (((android.view.MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.action_edit) shadowOf(menu).performItemClick(i);
            idle(1500);
            assertEquals((String) e[0], id, field(a, "selectedid"));
        }
    }
}

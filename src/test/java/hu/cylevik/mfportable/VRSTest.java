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
        seedInternalStructure();
        return vrs;
    }

    static final int ATLAS = 1;

    /** The seed rows carry no internal structure and no ammo bins yet: the Atlas gets its standard ones (test data). */
    static void seedInternalStructure() {
        DatabaseHandler.ExecuteSQL("UPDATE mechs SET ihead=3, ict=31, ilt=21, irt=21, ila=17, ira=17, ill=21, irl=21,"
                + " internalpoints=152 WHERE id=" + ATLAS);
        DatabaseHandler.ExecuteSQL("UPDATE mechs_weapons SET weaponammo_loc='(Ammo Locations: 2 RT)', baseammo=5"
                + " WHERE weaponname='Autocannon/20' AND mechs_id=" + ATLAS);
        DatabaseHandler.ExecuteSQL("UPDATE mechs_weapons SET weaponammo_loc='(Ammo Locations: 2 LT)', baseammo=6"
                + " WHERE weaponname='LRM 20' AND mechs_id=" + ATLAS);
        DatabaseHandler.ExecuteSQL("UPDATE mechs_weapons SET weaponammo_loc='(Ammo Locations: 1 LT)', baseammo=15"
                + " WHERE weaponname='SRM 6' AND mechs_id=" + ATLAS);
    }

    /** The roster's "select mech" button, then the first unit of the selector's list. */
    static void addUnitFromSelector(MFVRS vrs) throws Exception {
        vrs.vrsroster.myrootview.findViewById(R.id.selectmech).performClick();
        idle(1000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = d.findViewById(R.id.mechlist);
        assertTrue(list.getAdapter().getCount() > 0);
        int pos = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MechRecord) list.getAdapter().getItem(i))._id == ATLAS) pos = i;
        shadowOf(list).performItemClick(pos);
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

    /** Taps the unit's name row on the roster: the unit opens in its own tab. */
    static VRS_MechFragment openUnit(MFVRS vrs, int row) throws Exception {
        LinearLayout units = vrs.vrsroster.myrootview.findViewById(R.id.vrs_units0);
        units.getChildAt(row).findViewById(R.id.vrsunit_namerow).performClick();
        idle(1000);
        for (androidx.fragment.app.Fragment f : vrs.getSupportFragmentManager().getFragments())
            if (f instanceof VRS_MechFragment && f.getView() != null) return (VRS_MechFragment) f;
        throw new AssertionError("no unit tab");
    }

    /** Long tap on a location's armor box, then "Apply" with the given damage. */
    static void damage(VRS_MechFragment unit, int loc, int amount) throws Exception {
        unit.myrootview.findViewById(unit.armorloc_container[loc]).performLongClick();
        idle(500);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) d.findViewById(R.id.vrs_armorbox_damage)).setSelection(amount);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    @Test
    public void damageThatDestroysALocationTransfersInward() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        VRS_MechFragment unit = openUnit(vrs, 0);
        VRS_Mech mech = vrs.vrs_mechs.get(0);
        double la = mech.getArmorToLocation(5, false) + mech.getInternalToLocation(5);
        double lt = mech.getArmorToLocation(1, false);
        damage(unit, 5, (int) la + 2);
        assertEquals(0.0, mech.getInternalToLocation(5), 0.0);
        assertEquals(lt - 2, mech.getArmorToLocation(1, false), 0.0);
    }

    /** A mapsheet from the roster's map row. */
    static void addMap(MFVRS vrs) throws Exception {
        android.view.View root = vrs.vrsroster.myrootview;
        ((android.widget.EditText) root.findViewById(R.id.vrs_newmap_name)).setText("Grasslands");
        ((android.widget.EditText) root.findViewById(R.id.vrs_newmap_columns)).setText("15");
        ((android.widget.EditText) root.findViewById(R.id.vrs_newmap_rows)).setText("17");
        root.findViewById(R.id.vrs_newmap_addbutton).performClick();
        ((android.widget.EditText) root.findViewById(R.id.vrsbattle_maplayout)).setText("Single mapsheet");
        idle(250);
    }

    /** The roster's battle button: starts the battle, then steps one phase a tap. */
    static void battleButton(MFVRS vrs) throws Exception {
        vrs.vrsroster.myrootview.findViewById(R.id.vrs_battle).performClick();
        idle(250);
    }

    @Test
    public void mapsAndEndOfTurn() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        battleButton(vrs);
        assertEquals(0, vrs.vrs_battle.getBattlemode());
        addMap(vrs);
        assertEquals(1, vrs.vrs_battle.getVrs_battle_maps().size());
        assertEquals("Grasslands", vrs.vrs_battle.getVrs_battle_maps().get(0).getMapsheet_name());
        battleButton(vrs);
        assertEquals(1, vrs.vrs_battle.getBattlemode());
        int round = vrs.vrs_battle.getRounds();
        for (int i = 0; i < 6; i++) battleButton(vrs);
        assertEquals(1, vrs.vrs_battle.getBattlemode());
        assertEquals(round + 1, vrs.vrs_battle.getRounds());
    }

    @Test
    public void fireWeaponsUseAmmoAndTrackHeat() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        addMap(vrs);
        battleButton(vrs);
        battleButton(vrs);
        battleButton(vrs);
        assertEquals(3, vrs.vrs_battle.getBattlemode());
        VRS_MechFragment unit = openUnit(vrs, 0);
        int ammoBefore = 0;
        for (VRS_Mech_Ammo a : vrs.vrs_mechs.get(0).getVrs_mechs_ammos()) ammoBefore += a.getCapacity();
        android.widget.TableLayout table = unit.myrootview.findViewById(R.id.weapontable);
        int fired = 0;
        for (int i = 0; i < table.getChildCount(); i++) {
            android.view.View row = table.getChildAt(i);
            if (row.getTag() instanceof Integer) { row.performClick(); idle(600); fired++; }
        }
        assertTrue(fired > 0);
        VRS_Mech mech = vrs.vrs_mechs.get(0);
        for (VRS_Mech_Weapon w : mech.getVrs_mechs_weapons())
            if (!w.isPhysical()) assertEquals(1, w.getWeapon_fired());
        assertTrue(vrs.GetBattleLog(-1).contains("is set to `Fired`"));
        // physical attacks, then the heat phase: shots leave the bins, the heat is calculated
        battleButton(vrs);
        battleButton(vrs);
        assertEquals(5, vrs.vrs_battle.getBattlemode());
        int ammoAfter = 0;
        for (VRS_Mech_Ammo a : vrs.vrs_mechs.get(0).getVrs_mechs_ammos()) ammoAfter += a.getCapacity();
        assertTrue(ammoAfter < ammoBefore);
        assertTrue(vrs.GetBattleLog(-1).contains("Heat Calculation"));
        int suggested = vrs.vrs_mechs.get(0).getSuggestedHeatLevel(5, false);
        assertTrue(suggested > 0);
        // the heat scale: the suggested level is tapped, then the shutdown point
        unit.myrootview.findViewById(suggested <= 10 ? R.id.heatrow1 : suggested <= 20 ? R.id.heatrow2 : R.id.heatrow3)
                .findViewWithTag(suggested).performClick();
        assertEquals(suggested, vrs.vrs_mechs.get(0).getHeatlevel());
        assertTrue(!vrs.vrs_mechs.get(0).isShutdown());
        unit.myrootview.findViewById(R.id.heatrow3).findViewWithTag(30).performClick();
        assertTrue(vrs.vrs_mechs.get(0).isShutdown());
    }

    @Test
    public void undoPastTheFirstAction() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        VRS_MechFragment unit = openUnit(vrs, 0);
        VRS_Mech mech = vrs.vrs_mechs.get(0);
        double full = mech.getArmorToLocation(3, false);
        unit.myrootview.findViewById(unit.armorloc_container[3]).performClick();
        idle(250);
        mech = vrs.vrs_mechs.get(0);
        assertEquals(full - 1, mech.getArmorToLocation(3, false), 0.0);
        // Opening the unit seeds its first state, the tap adds another: undo steps back past both
        // and stops there.
        for (int i = 0; i < 3; i++) {
            shadowOf(vrs).clickMenuItem(R.id.action_undo);
            idle(250);
            assertEquals(full, vrs.vrs_mechs.get(0).getArmorToLocation(3, false), 0.0);
        }
        assertEquals(0, vrs.vrsmech_undo.get(0).size());
        shadowOf(vrs).clickMenuItem(R.id.action_redo);
        shadowOf(vrs).clickMenuItem(R.id.action_redo);
        idle(250);
        assertEquals(full - 1, vrs.vrs_mechs.get(0).getArmorToLocation(3, false), 0.0);
    }

    @Test
    public void battleLog() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        addMap(vrs);
        battleButton(vrs);
        battleButton(vrs);
        shadowOf(vrs).clickMenuItem(R.id.action_showlog);
        idle(250);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(vrs.GetBattleLog(-1).contains("targeting phase started"));
    }

    @Test
    public void saveReopenAndDeleteABattle() throws Exception {
        ActivityController<MFVRS> c = Robolectric.buildActivity(MFVRS.class,
                new Intent(RuntimeEnvironment.getApplication(), MFVRS.class)).setup();
        idle(500);
        seedInternalStructure();
        MFVRS vrs = c.get();
        addUnitFromSelector(vrs);
        android.widget.EditText name = vrs.vrsroster.myrootview.findViewById(R.id.vrsbattle_battlename);
        name.setText("Ridge");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        vrs.onBackPressed();
        idle(250);
        int id = vrs.vrs_battle.getId();
        c.pause().stop().destroy();
        MFVRS again = openVRS();
        assertEquals(id, again.vrs_battle.getId());
        assertEquals(1, again.vrs_mechs.size());
        assertEquals("Ridge", again.vrs_battle.getBattle_name());

        shadowOf(again).clickMenuItem(R.id.action_purge);
        idle(250);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(250);
        assertEquals(0, again.vrs_mechs.size());
        assertEquals(null, again.db.getVRS_Battle(id));
    }

    @Test
    public void theFreeVersionStopsAtFourUnits() throws Exception {
        MFVRS vrs = openVRS();
        for (int i = 0; i < 5; i++) addUnitFromSelector(vrs);
        assertEquals(4, vrs.vrs_mechs.size());
        assertTrue(!vrs.VRSProOption);
    }

    /** The roster's "open in VRS": the intent carries the roster id; its mechs come in with their skills. */
    @Test
    public void importARoster() throws Exception {
        openVRS().finish();
        DatabaseHandler.ExecuteSQL("INSERT INTO rosters (id, owner_id, active, rostername) VALUES (900, -1, 1, 'Lance')");
        DatabaseHandler.ExecuteSQL("INSERT INTO rosters_units (id, rosters_id, unittype, unitid, gunnery, piloting, pilot, cntperunit, \"order\")"
                + " VALUES (901, 900, 'M', " + ATLAS + ", 3, 4, 'Kerensky', 1, 1)");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFVRS.class)
                .putExtra("hu.cylevik.mfportable.requestid", "900");
        MFVRS vrs = Robolectric.buildActivity(MFVRS.class, intent).setup().get();
        idle(500);
        assertEquals(1, vrs.vrs_mechs.size());
        assertEquals(3, vrs.vrs_mechs.get(0).gunnery);
        assertEquals(4, vrs.vrs_mechs.get(0).piloting);
        assertEquals("Kerensky", vrs.vrs_mechs.get(0).getPilot());
    }
}

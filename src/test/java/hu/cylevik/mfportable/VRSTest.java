/*
 * Robolectric tests that drive the record-sheet battle activity through its real views, menus and
 * dialogs, then check the battle model (vrs_battle, vrs_mechs), the on-screen text and the battle
 * log. The static helpers build on each other: openVRS gives a fresh activity, addUnitFromSelector
 * puts the seeded Atlas on the roster, openUnit returns its record-sheet tab, and damage, heat,
 * battleButton and menu act on that state. After every UI step the helpers call idle, which runs
 * posted main-looper work, so the asserts that follow see the finished result. Location indices in
 * the asserts follow from the values checked: 1 is the left torso, 2 the right torso, 3 the centre
 * torso and 5 the left arm.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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

    /**
     * Runs before every test and grants these permissions on the shadow application, so the
     * activity's permission checks pass without a prompt.
     */
    @Before
    public void installTimePermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Integer division sets the slice count, so idle(600) runs two 250 ms slices (500 ms) and any
     * value below 250 runs none; each slice advances the main looper's clock, and the 20 ms real
     * sleep gives other threads real time between slices.
     */
    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }

    /** MFStart (second start) -> offline -> launcher -> the VRS button: the intent the launcher sends. */
    static Intent vrsIntentFromStart() throws Exception {
        // The assert makes sure the launcher's button really targets the record-sheet activity
        // before the intent is reused.
        Intent vrs = MechDatabaseTest.moduleFromStart("VRS");
        assertEquals(MFVRS.class.getName(), vrs.getComponent().getClassName());
        return vrs;
    }

    /** The menu's "VRS manual" opens the manual (content 484) in the content module. */
    @Test
    public void manualOpensInTheContentModule() throws Exception {
        // setup() takes the activity through create, start and resume, so the options menu exists
        // before its item is clicked.
        MFVRS vrs = Robolectric.buildActivity(MFVRS.class, vrsIntentFromStart()).setup().get();
        idle(500);
        shadowOf(vrs).clickMenuItem(R.id.action_vrsmanual);
        // getNextStartedActivity returns the intent the menu item fired; building the content
        // activity from that intent checks where the item leads, not just that something was
        // started.
        MFContent content = Robolectric.buildActivity(MFContent.class, shadowOf(vrs).getNextStartedActivity()).setup().get();
        idle(1000);
        assertEquals("VRS MANUAL", ((android.widget.TextView) content.detailfragment.getView().findViewById(R.id.contentname)).getText().toString());
    }

    @Test
    public void createBattle() throws Exception {
        // Uses the launcher's intent rather than a plain one, so a battle first opened from the
        // app's start gets its id, mode 0 (preparation) and an empty roster.
        Intent intent = vrsIntentFromStart();
        MFVRS vrs = Robolectric.buildActivity(MFVRS.class, intent).setup().get();
        idle(1000);
        assertNotNull(vrs.vrs_battle);
        assertTrue(vrs.vrs_battle.getId() > 0);
        assertEquals(0, vrs.vrs_battle.getBattlemode());
        assertEquals(0, vrs.vrs_mechs.size());
        assertEquals("COMBAT PREPARATION", ((android.widget.TextView) vrs.vrsroster.myrootview.findViewById(R.id.vrs_title)).getText().toString());
    }

    /** The launcher's plain intent, on a database created by the activity itself. */
    static MFVRS openVRS() throws Exception {
        // No extras, unlike the launcher path; tests that need an empty roster and nothing else
        // start here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFVRS.class);
        MFVRS vrs = Robolectric.buildActivity(MFVRS.class, intent).setup().get();
        idle(500);
        return vrs;
    }

    /** The seeded Atlas AS7-D: armour 9/47/32/32/34/34/41/41, structure 3/31/21/21/17/17/21/21, 20 single heat sinks. */
    static final int ATLAS = 1;

    /** The roster's "select mech" button, then the first unit of the selector's list. */
    static void addUnitFromSelector(MFVRS vrs) throws Exception {
        // The tap opens the selector dialog, which ShadowDialog then returns as the latest dialog.
        vrs.vrsroster.myrootview.findViewById(R.id.selectmech).performClick();
        idle(1000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = d.findViewById(R.id.mechlist);
        assertTrue(list.getAdapter().getCount() > 0);
        // If no record has the Atlas id, pos stays 0 and the first listed unit is added; if
        // several match, the last one wins.
        int pos = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MechRecord) list.getAdapter().getItem(i))._id == ATLAS) pos = i;
        // performItemClick fires the list's item listener, which is what adds the unit to the
        // roster.
        shadowOf(list).performItemClick(pos);
        idle(500);
    }

    @Test
    public void addUnitFromTheDatabase() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        // One tap of the selector, one unit on the roster.
        assertEquals(1, vrs.vrs_mechs.size());
        LinearLayout units = vrs.vrsroster.myrootview.findViewById(R.id.vrs_units0);
        android.view.View row = units.getChildAt(0);
        assertEquals("ATLAS AS7-D", ((android.widget.TextView) row.findViewById(R.id.vrsunit_name)).getText().toString());
        assertEquals("100%", ((android.widget.TextView) row.findViewById(R.id.vrsunit_armorstatus)).getText().toString());
        assertEquals("100%", ((android.widget.TextView) row.findViewById(R.id.vrsunit_internalstatus)).getText().toString());
        // 152 is the Atlas's full structure: 3+31+21+21+17+17+21+21.
        assertEquals(152, vrs.vrs_mechs.get(0).getMech().get_internalpoints());
    }

    /** Taps the unit's name row on the roster: the unit opens in its own tab. */
    static VRS_MechFragment openUnit(MFVRS vrs, int row) throws Exception {
        // The roster's unit rows sit in this container in display order, so row picks the
        // on-screen position, not the order of adding.
        LinearLayout units = vrs.vrsroster.myrootview.findViewById(R.id.vrs_units0);
        units.getChildAt(row).findViewById(R.id.vrsunit_namerow).performClick();
        idle(1000);
        // Returns the first unit fragment that has a view, skipping fragments whose view is not
        // created; with no unit tab open the AssertionError ends the test.
        for (androidx.fragment.app.Fragment f : vrs.getSupportFragmentManager().getFragments())
            if (f instanceof VRS_MechFragment && f.getView() != null) return (VRS_MechFragment) f;
        throw new AssertionError("no unit tab");
    }

    /** Long tap on a location's armor box, then "Apply" with the given damage. */
    static void damage(VRS_MechFragment unit, int loc, int amount) throws Exception {
        // armorloc_container maps a location index to the id of its armor box; the long tap opens
        // the damage dialog.
        unit.myrootview.findViewById(unit.armorloc_container[loc]).performLongClick();
        idle(500);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) d.findViewById(R.id.vrs_armorbox_damage)).setSelection(amount);
        // The positive button applies the damage; the tests pass the spinner position as the
        // amount, so position n means n points.
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    @Test
    public void damageThatDestroysALocationTransfersInward() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        VRS_MechFragment unit = openUnit(vrs, 0);
        VRS_Mech mech = vrs.vrs_mechs.get(0);
        // Full left-arm values before the hit: 34 armor, 17 structure.
        assertEquals(34.0, mech.getArmorToLocation(5, false), 0.0);
        assertEquals(17.0, mech.getInternalToLocation(5), 0.0);
        // 34 armour + 17 structure of the left arm, 2 more go on to the left torso's armour
        damage(unit, 5, 53);
        // 53 = 34 + 17 + 2: the arm loses all armor and structure, and the last 2 points move
        // inward.
        assertEquals(0.0, mech.getArmorToLocation(5, false), 0.0);
        assertEquals(0.0, mech.getInternalToLocation(5), 0.0);
        // The left torso's 32 armor drops to 30, and its 21 structure stays untouched.
        assertEquals(30.0, mech.getArmorToLocation(1, false), 0.0);
        assertEquals(21.0, mech.getInternalToLocation(1), 0.0);
    }

    /** The unit's "apply damage": the hit location roll (7, front) picks the centre torso. */
    @Test
    public void damageByHitLocationRoll() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        VRS_MechFragment unit = openUnit(vrs, 0);
        shadowOf(vrs).clickMenuItem(R.id.action_applydamage);
        idle(500);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) d.findViewById(R.id.vrs_armorbox_hitlocation)).setSelection(5);
        // Position 5 in the hit-location list is roll 7, since the rolls start at 2 (2, 3, 4, 5,
        // 6, 7).
        idle(250);
        assertEquals(" 7: Center Torso", ((android.widget.Spinner) d.findViewById(R.id.vrs_armorbox_hitlocation)).getSelectedItem());
        ((android.widget.Spinner) d.findViewById(R.id.vrs_armorbox_damage)).setSelection(10);
        idle(250);
        // Damage position 10 means 10 points, applied to the location the roll picked.
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // The centre torso's 47 armor minus 10 is 37.
        assertEquals(37.0, vrs.vrs_mechs.get(0).getArmorToLocation(3, false), 0.0);
        assertTrue(vrs.GetBattleLog(-1).contains("10 damage to Center Torso"));
    }

    /**
     * Depth-first search of the view tree for the first view whose slot tag equals tag; returns
     * null when none matches, and the caller's performLongClick then throws a
     * NullPointerException.
     */
    static android.view.View critSlot(android.view.View v, String tag) {
        if (tag.equals(v.getTag(R.id.vrs_critical_slot_id))) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = critSlot(((android.view.ViewGroup) v).getChildAt(i), tag);
                if (f != null) return f;
            }
        return null;
    }

    /** A critical hit on a full AC/20 bin: 5 rounds x 20 explode in the right torso's structure, the pilot takes 2 hits (2 more for each bin it sets off). */
    @Test
    public void criticalHitOnAnAmmoBinExplodes() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        VRS_MechFragment unit = openUnit(vrs, 0);
        // Slot "rt11" of the right torso sheet holds the full AC/20 bin.
        critSlot(unit.myrootview.findViewById(R.id.critsheet_rt), "rt11").performLongClick();
        idle(500);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming the dialog marks the slot hit, which sets off the bin.
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // 100 points is 5 rounds x 20 damage.
        assertTrue(vrs.GetBattleLog(-1).contains("Ammo Explosion in RT, 100 points of explosion damage,2 hits to pilot."));
        VRS_Mech mech = vrs.vrs_mechs.get(0);
        // 21 destroy the right torso's structure, 79 go on to the centre torso's 31
        assertEquals(0.0, mech.getInternalToLocation(2), 0.0);
        assertEquals(0.0, mech.getInternalToLocation(3), 0.0);
        // the criticals the damage rolls may set off another bin, 2 more hits each
        int chained = vrs.GetBattleLog(-1).split(", Ammo Explosion\\.", -1).length - 1;
        // With one chained bin, for example, the pilot should have 2 + 2 = 4 hits.
        assertEquals(2 + 2 * chained, mech.getPilot_hits());
    }

    /** A critical rolled on the centre torso with only its first slot left unhit finds that slot; on a head with every slot hit it finds none, as the head passes nothing on. */
    @Test
    public void criticalRollsOnSpentLocations() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        openUnit(vrs, 0);
        VRS_Mech mech = vrs.vrs_mechs.get(0);
        // Positions 2 to 12 of the centre torso are spent, which leaves position 1; the returned
        // Slot reports it as pos 0.
        for (int p = 2; p <= 12; p++) mech.DestroySlot(3, p);
        // Every head position, 1 to 6, is spent.
        for (int p = 1; p <= 6; p++) mech.DestroySlot(0, p);
        VRS_Mech.Slot[] found = new VRS_Mech.Slot[1];
        // The roll runs on its own thread because a roll that found no slot could loop forever;
        // the one-element array carries the result out of the lambda, and daemon status keeps a
        // stuck thread from holding the JVM open.
        Thread roll = new Thread(() -> found[0] = mech.GetCritical(3, false));
        roll.setDaemon(true);
        roll.start();
        // Waits at most 5 seconds; if the thread is still alive, the next assert fails the test
        // with a message instead of hanging it.
        roll.join(5000);
        assertTrue("the roll never ends", !roll.isAlive());
        assertEquals(3, found[0].loc);
        assertEquals(0, found[0].pos);
        // loc -1 is what the roll returns when no slot is found on the head.
        assertEquals(-1, mech.GetCritical(0, true).loc);
    }

    /** A mapsheet from the roster's map row. */
    static void addMap(MFVRS vrs) throws Exception {
        // Fills the new-map row with a 15 x 17 sheet named Grasslands and taps add; the map-layout
        // text is set afterwards.
        android.view.View root = vrs.vrsroster.myrootview;
        ((android.widget.EditText) root.findViewById(R.id.vrs_newmap_name)).setText("Grasslands");
        ((android.widget.EditText) root.findViewById(R.id.vrs_newmap_columns)).setText("15");
        ((android.widget.EditText) root.findViewById(R.id.vrs_newmap_rows)).setText("17");
        root.findViewById(R.id.vrs_newmap_addbutton).performClick();
        ((android.widget.EditText) root.findViewById(R.id.vrsbattle_maplayout)).setText("Single mapsheet");
        // A short idle lets the added sheet and the layout text settle before the caller checks
        // them.
        idle(250);
    }

    /** The roster's battle button: starts the battle, then steps one phase a tap. */
    static void battleButton(MFVRS vrs) throws Exception {
        // Each tap advances the battle by one step, as the tests that count modes show.
        vrs.vrsroster.myrootview.findViewById(R.id.vrs_battle).performClick();
        idle(250);
    }

    @Test
    public void mapsAndEndOfTurn() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        // Without a map, the first tap leaves the battle in preparation (mode 0).
        battleButton(vrs);
        assertEquals(0, vrs.vrs_battle.getBattlemode());
        addMap(vrs);
        assertEquals(1, vrs.vrs_battle.getVrs_battle_maps().size());
        assertEquals("Grasslands", vrs.vrs_battle.getVrs_battle_maps().get(0).getMapsheet_name());
        // the nearest seeded map by name (Grass Lands, second by name) gives the sheet its picture
        LinearLayout pictures = vrs.vrsroster.myrootview.findViewById(R.id.vrs_mappictures);
        android.widget.ImageView picture = pictures.getChildAt(0).findViewById(R.id.vrs_mappicture);
        // getCreatedFromResId tells which drawable the picture was loaded from, so the name match
        // can be checked without comparing bitmaps.
        assertEquals(R.drawable.vrsmap_1, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // With a map present, the same tap starts the battle in mode 1.
        battleButton(vrs);
        assertEquals(1, vrs.vrs_battle.getBattlemode());
        int round = vrs.vrs_battle.getRounds();
        // Six taps go through the six phases and wrap back to mode 1, adding exactly one round.
        for (int i = 0; i < 6; i++) battleButton(vrs);
        assertEquals(1, vrs.vrs_battle.getBattlemode());
        assertEquals(round + 1, vrs.vrs_battle.getRounds());
    }

    /** Removing the first of two mapsheets keeps a unit on the second one: its position follows the sheet. */
    @Test
    public void removingAMapKeepsUnitsOnTheLaterOne() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        addMap(vrs);
        addMap(vrs);
        assertEquals(2, vrs.vrs_battle.getVrs_battle_maps().size());
        // The first two digits give the sheet index (01 = second sheet) and the rest gives the
        // hex, 0305.
        vrs.vrs_mechs.get(0).setPosition_on_map("010305");
        android.widget.TableLayout maps = vrs.vrsroster.myrootview.findViewById(R.id.vrs_mapinfo);
        // Table child 1 is the first sheet's row; its delete button removes that sheet.
        maps.getChildAt(1).findViewById(R.id.vrsmap_delete).performClick();
        idle(250);
        assertEquals(1, vrs.vrs_battle.getVrs_battle_maps().size());
        // With sheet 0 gone, the index drops from 01 to 00 and the hex 0305 stays, so the unit
        // stays on the Grasslands sheet that remains.
        assertEquals("000305", vrs.vrs_mechs.get(0).getPosition_on_map());
        LinearLayout units = vrs.vrsroster.myrootview.findViewById(R.id.vrs_units0);
        // The label numbers sheets from 1, so index 00 shows as Grasslands(1).
        assertEquals("Grasslands(1) / 0305", ((android.widget.TextView) units.getChildAt(0).findViewById(R.id.vrsunit_mapposition_mapsheet)).getText().toString());
    }

    /** Taps a box of the unit's heat scale. */
    static void heat(VRS_MechFragment unit, int level) {
        // Boxes 1 to 10, 11 to 20 and 21 and up sit on three rows; level 19, for example, is
        // looked up on heatrow2. findViewWithTag compares with equals, so the boxed int matches an
        // Integer tag.
        unit.myrootview.findViewById(level <= 10 ? R.id.heatrow1 : level <= 20 ? R.id.heatrow2 : R.id.heatrow3)
                .findViewWithTag(level).performClick();
    }

    static void collectTexts(android.view.View v, int id, StringBuilder out) {
        // Appends the text of every view with that id, each followed by '|', in depth-first order;
        // a matching view that is not a TextView would throw ClassCastException.
        if (v.getId() == id) out.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectTexts(((android.view.ViewGroup) v).getChildAt(i), id, out);
    }

    static String text(VRS_MechFragment unit, int id) {
        // Reads the current text of a TextView on the unit's sheet.
        return ((android.widget.TextView) unit.myrootview.findViewById(id)).getText().toString();
    }

    @Test
    public void fireWeaponsUseAmmoAndTrackHeat() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        addMap(vrs);
        // Three taps from preparation (with a map added) reach mode 3, where weapons can be marked
        // fired.
        battleButton(vrs);
        battleButton(vrs);
        battleButton(vrs);
        assertEquals(3, vrs.vrs_battle.getBattlemode());
        VRS_MechFragment unit = openUnit(vrs, 0);
        VRS_Mech mech = vrs.vrs_mechs.get(0);
        // AC/20: 2 bins of 5 in RT, LRM 20: 2 of 6 in LT, SRM 6: 1 of 15 in LT
        StringBuilder bins = new StringBuilder();
        // Records each bin as location:capacity, in list order, for the one string compare below.
        for (VRS_Mech_Ammo a : mech.getVrs_mechs_ammos()) bins.append(a.getLocation()).append(':').append(a.getCapacity()).append(' ');
        assertEquals("RT:5 RT:5 LT:6 LT:6 LT:15 ", bins.toString());
        // the right torso's critical slots name the bins with their rounds
        StringBuilder rt = new StringBuilder();
        collectTexts(unit.myrootview.findViewById(R.id.critsheet_rt), R.id.critbox_label, rt);
        assertTrue(rt.toString(), rt.toString().contains("AUTOCANNON/20 AMMO [5]\nBIN #1|AUTOCANNON/20 AMMO [5]\nBIN #2|"));
        android.widget.TableLayout table = unit.myrootview.findViewById(R.id.weapontable);
        int fired = 0;
        // Only weapon rows carry an Integer tag; header and other rows are skipped. idle(600) runs
        // two 250 ms slices after each tap.
        for (int i = 0; i < table.getChildCount(); i++) {
            android.view.View row = table.getChildAt(i);
            if (row.getTag() instanceof Integer) { row.performClick(); idle(600); fired++; }
        }
        // The Atlas has 7 weapon rows to fire.
        assertEquals(7, fired);
        for (VRS_Mech_Weapon w : mech.getVrs_mechs_weapons())
            if (!w.isPhysical()) assertEquals(1, w.getWeapon_fired());
        assertTrue(vrs.GetBattleLog(-1).contains("Weapon #1/AC/20(RT) is set to `Fired`"));
        // physical attacks, then the heat phase: one shot leaves each weapon's bin
        battleButton(vrs);
        battleButton(vrs);
        // Two more taps go from mode 3 to mode 5.
        assertEquals(5, vrs.vrs_battle.getBattlemode());
        int ammoAfter = 0;
        for (VRS_Mech_Ammo a : vrs.vrs_mechs.get(0).getVrs_mechs_ammos()) ammoAfter += a.getCapacity();
        // 37 = 5+5+6+6+15 rounds; the AC/20, LRM 20 and SRM 6 each fire once, so 3 leave.
        assertEquals(37 - 3, ammoAfter);
        // 7 + 6 + 4 + 4 x 3 = 29 heat, 20 single heat sinks take 20 away
        assertTrue(vrs.GetBattleLog(-1).contains("Total suggested heat:29"));
        // 29 generated minus 20 dissipated leaves a suggested level of 9.
        assertEquals(9, vrs.vrs_mechs.get(0).getSuggestedHeatLevel(5, false));
        // Tapping box 9 sets the heat level and the sheet's heat text.
        heat(unit, 9);
        assertEquals(9, vrs.vrs_mechs.get(0).getHeatlevel());
        assertEquals("9", text(unit, R.id.heat));
    }

    /** The heat scale's effects: movement, to-hit, shutdown and ammo rolls; 30 shuts the unit down. */
    @Test
    public void heatEffects() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        VRS_MechFragment unit = openUnit(vrs, 0);
        VRS_Mech mech = vrs.vrs_mechs.get(0);
        // Base walking MP before any heat.
        assertEquals("3", mech.c_walking);
        // At 19 heat the sheet shows -3 MP, so walking drops from 3 to 0, plus the to-hit,
        // shutdown and ammo effects below.
        heat(unit, 19);
        assertEquals("-3 MP, +3 to fire, Shutdown avoid 6+, Ammo explosion avoid 4+", text(unit, R.id.heateffect));
        assertEquals("-3 movement", text(unit, R.id.summary_heat1));
        assertEquals(" +3 to fire", text(unit, R.id.summary_heat2));
        assertEquals("0", mech.c_walking);
        assertTrue(mech.GetGlobalStatus(), mech.GetGlobalStatus().contains("+3 To Fire"));
        assertTrue(!mech.isShutdown());
        // Heat 30 shuts the unit down without a roll.
        heat(unit, 30);
        assertTrue(mech.isShutdown());
        assertTrue(text(unit, R.id.heateffect).contains("Shutdown"));
    }

    @Test
    public void undoPastTheFirstAction() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        VRS_MechFragment unit = openUnit(vrs, 0);
        VRS_Mech mech = vrs.vrs_mechs.get(0);
        double full = mech.getArmorToLocation(3, false);
        // A plain tap on an armor box removes one point.
        unit.myrootview.findViewById(unit.armorloc_container[3]).performClick();
        idle(250);
        // The unit is read from the list again instead of through the earlier reference, as the
        // undo and redo checks also do.
        mech = vrs.vrs_mechs.get(0);
        assertEquals(full - 1, mech.getArmorToLocation(3, false), 0.0);
        // Opening the unit seeds its first state, the tap adds another: undo steps back past both
        // and stops there.
        for (int i = 0; i < 3; i++) {
            // Three undos against two stored states: the third finds nothing and leaves the armor
            // full.
            shadowOf(vrs).clickMenuItem(R.id.action_undo);
            idle(250);
            assertEquals(full, vrs.vrs_mechs.get(0).getArmorToLocation(3, false), 0.0);
        }
        // The unit's undo stack is empty after stepping past both states.
        assertEquals(0, vrs.vrsmech_undo.get(0).size());
        // Two redos bring back both states, so the tap's point is gone again.
        shadowOf(vrs).clickMenuItem(R.id.action_redo);
        shadowOf(vrs).clickMenuItem(R.id.action_redo);
        idle(250);
        assertEquals(full - 1, vrs.vrs_mechs.get(0).getArmorToLocation(3, false), 0.0);
    }

    static void tapArmor(VRS_MechFragment unit, int loc) throws Exception {
        // One tap removes one armor point from that location and records one undo step.
        unit.myrootview.findViewById(unit.armorloc_container[loc]).performClick();
        idle(250);
    }

    static void menu(MFVRS vrs, int id) throws Exception {
        // Clicks an options-menu item on the activity and lets its work run.
        shadowOf(vrs).clickMenuItem(id);
        idle(250);
    }

    /** Redo brings back what undo took, one step a tap; a new action after an undo drops the redo steps. */
    @Test
    public void redo() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        VRS_MechFragment unit = openUnit(vrs, 0);
        // taps on one location are one step: the centre torso, then the right torso
        tapArmor(unit, 3);
        tapArmor(unit, 2);
        assertEquals(31.0, vrs.vrs_mechs.get(0).getArmorToLocation(2, false), 0.0);
        // Undo reverts only the last step, the right torso.
        menu(vrs, R.id.action_undo);
        assertEquals(32.0, vrs.vrs_mechs.get(0).getArmorToLocation(2, false), 0.0);
        menu(vrs, R.id.action_redo);
        assertEquals(31.0, vrs.vrs_mechs.get(0).getArmorToLocation(2, false), 0.0);
        // The centre torso tap was never undone, so it stays at 46.
        assertEquals(46.0, vrs.vrs_mechs.get(0).getArmorToLocation(3, false), 0.0);
        assertTrue(vrs.GetBattleLog(-1).contains("UNIT #1: Undo cancelled (Redo)"));
        // Nothing is left to redo; the toast reports it and the armor stays unchanged.
        menu(vrs, R.id.action_redo);
        assertEquals("No more redo steps", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(31.0, vrs.vrs_mechs.get(0).getArmorToLocation(2, false), 0.0);

        // After this undo, the left-torso tap is a new action, so the redo step for the right
        // torso is dropped.
        menu(vrs, R.id.action_undo);
        tapArmor(unit, 1);
        menu(vrs, R.id.action_redo);
        assertEquals("No more redo steps", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(32.0, vrs.vrs_mechs.get(0).getArmorToLocation(2, false), 0.0);
        assertEquals(31.0, vrs.vrs_mechs.get(0).getArmorToLocation(1, false), 0.0);
    }

    @Test
    public void battleLog() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        addMap(vrs);
        battleButton(vrs);
        battleButton(vrs);
        // Two taps of the battle button with a map added start round 1, which the log should
        // record.
        menu(vrs, R.id.action_showlog);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(android.view.View.VISIBLE, d.findViewById(R.id.vrs_battlelog_selector).getVisibility());
        // Picking the detailed log fills rawstr with the full text that the asserts search.
        d.findViewById(R.id.vrs_battlelog_select_detailed).performClick();
        assertTrue(vrs.rawstr, vrs.rawstr.contains("ATLAS AS7-D added to Roster as UNIT #1"));
        assertTrue(vrs.rawstr.contains("Round 1 targeting phase started"));
    }

    @Test
    public void saveReopenAndDeleteABattle() throws Exception {
        // The controller is kept so this activity can be taken through pause, stop and destroy
        // before reopening.
        ActivityController<MFVRS> c = Robolectric.buildActivity(MFVRS.class,
                new Intent(RuntimeEnvironment.getApplication(), MFVRS.class)).setup();
        idle(500);
        MFVRS vrs = c.get();
        addUnitFromSelector(vrs);
        android.widget.EditText name = vrs.vrsroster.myrootview.findViewById(R.id.vrsbattle_battlename);
        name.setText("Ridge");
        // IME_ACTION_DONE sends the editor action that commits the typed battle name.
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        vrs.onBackPressed();
        idle(250);
        // The id is read before destroy; reopening must come back with the same battle.
        int id = vrs.vrs_battle.getId();
        c.pause().stop().destroy();
        // A plain open after destroy loads the stored battle with its unit and name.
        MFVRS again = openVRS();
        assertEquals(id, again.vrs_battle.getId());
        assertEquals(1, again.vrs_mechs.size());
        assertEquals("Ridge", again.vrs_battle.getBattle_name());

        // Purge asks for confirmation; the positive button deletes the battle and its units.
        shadowOf(again).clickMenuItem(R.id.action_purge);
        idle(250);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(250);
        assertEquals(0, again.vrs_mechs.size());
        // The database no longer returns the battle by its id.
        assertEquals(null, again.db.getVRS_Battle(id));
    }

    /** A unit saved with damage opens again after a restart, keeps that damage and takes more. */
    @Test
    public void aReopenedUnitOpensAndTakesDamage() throws Exception {
        ActivityController<MFVRS> c = Robolectric.buildActivity(MFVRS.class,
                new Intent(RuntimeEnvironment.getApplication(), MFVRS.class)).setup();
        idle(500);
        addUnitFromSelector(c.get());
        // 10 points on the left arm take its armor from 34 to 24.
        damage(openUnit(c.get(), 0), 5, 10);
        c.get().onBackPressed();
        c.get().onBackPressed();
        idle(250);
        // Destroying the first activity forces the next open to load the damage from storage.
        c.pause().stop().destroy();
        MFVRS again = openVRS();
        VRS_MechFragment unit = openUnit(again, 0);
        assertEquals(24.0, again.vrs_mechs.get(0).getArmorToLocation(5, false), 0.0);
        // 4 more points take the reopened arm from 24 to 20.
        damage(unit, 5, 4);
        assertEquals(20.0, again.vrs_mechs.get(0).getArmorToLocation(5, false), 0.0);
    }

    @Test
    public void theFreeVersionStopsAtFourUnits() throws Exception {
        MFVRS vrs = openVRS();
        // Five adds are attempted; the fifth is refused on the free version.
        for (int i = 0; i < 5; i++) addUnitFromSelector(vrs);
        assertEquals(4, vrs.vrs_mechs.size());
        assertTrue(!vrs.VRSProOption);
        // The refused add leaves the upgrade dialog as the latest one shown.
        android.app.Dialog upgrade = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertTrue(((android.widget.TextView) upgrade.findViewById(R.id.upgrade_text)).getText().toString()
                .contains("limited to handle only one battle and 4 mechs per unit"));
    }

    /** The roster's "open in VRS": the intent carries the roster id; its mechs come in with their skills. */
    @Test
    public void importARoster() throws Exception {
        // Opening and finishing the activity first creates the database the raw inserts write to.
        openVRS().finish();
        // Roster 900 with one Atlas row: gunnery 3, piloting 4, named pilot, count 1.
        DatabaseHandler.ExecuteSQL("INSERT INTO rosters (id, owner_id, active, rostername) VALUES (900, -1, 1, 'Lance')");
        DatabaseHandler.ExecuteSQL("INSERT INTO rosters_units (id, rosters_id, unittype, unitid, gunnery, piloting, pilot, cntperunit, \"order\")"
                + " VALUES (901, 900, 'M', " + ATLAS + ", 3, 4, 'Kerensky', 1, 1)");
        // The roster id goes in as a string extra; the activity loads that roster's units into the
        // new battle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFVRS.class)
                .putExtra("hu.cylevik.mfportable.requestid", "900");
        MFVRS vrs = Robolectric.buildActivity(MFVRS.class, intent).setup().get();
        idle(500);
        assertEquals(1, vrs.vrs_mechs.size());
        assertEquals(3, vrs.vrs_mechs.get(0).gunnery);
        assertEquals(4, vrs.vrs_mechs.get(0).piloting);
        assertEquals("Kerensky", vrs.vrs_mechs.get(0).getPilot());
        // 152 is the Atlas's full structure, so the imported unit starts undamaged.
        assertEquals(152.0, vrs.vrs_mechs.get(0).getC_internalpoints(), 0.0);
        // The five ammo bins come with the imported mech, as in the firing test.
        assertEquals(5, vrs.vrs_mechs.get(0).getVrs_mechs_ammos().size());
    }

    /** A new battle is refused while a unit is open, also when the roster shows the units in another order than they were added. */
    @Test
    public void aNewBattleWaitsForAReorderedUnitToClose() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        // Opens the selector again to add a second, different unit.
        vrs.vrsroster.myrootview.findViewById(R.id.selectmech).performClick();
        idle(1000);
        android.widget.ListView list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.mechlist);
        int pos = 0;
        while (((MechRecord) list.getAdapter().getItem(pos))._id == ATLAS) pos++;
        shadowOf(list).performItemClick(pos);
        idle(500);
        LinearLayout units = vrs.vrsroster.myrootview.findViewById(R.id.vrs_units0);
        // Moving the first row down puts the second-added unit (tag 1) on top.
        units.getChildAt(0).findViewById(R.id.simunit_down).performClick();
        idle(500);
        assertEquals(1, (int) (Integer) units.getChildAt(0).getTag(R.id.vrs_id));
        // Opens row 0, which is the second-added unit, not the first.
        openUnit(vrs, 0);
        // Page 0 shows the roster again, so the menu item is used from there while the unit tab
        // stays open.
        vrs.mViewPager.setCurrentItem(0);
        idle(500);
        menu(vrs, R.id.action_startbattle);
        // The toast shows that the open unit was found even though its roster position differs
        // from the order of adding.
        assertEquals("Close all mechs before starting a new battle", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unitsMoveUpAndDownAndAreRemoved() throws Exception {
        MFVRS vrs = openVRS();
        addUnitFromSelector(vrs);
        addUnitFromSelector(vrs);
        LinearLayout units = vrs.vrsroster.myrootview.findViewById(R.id.vrs_units0);
        // vrs_id is read from the row tag to follow one unit through the moves.
        int first = (Integer) units.getChildAt(0).getTag(R.id.vrs_id);
        // Down moves it to row 1; up then brings it back to row 0.
        units.getChildAt(0).findViewById(R.id.simunit_down).performClick();
        idle(500);
        assertEquals(first, (int) (Integer) units.getChildAt(1).getTag(R.id.vrs_id));
        units.getChildAt(1).findViewById(R.id.simunit_up).performClick();
        idle(500);
        assertEquals(first, (int) (Integer) units.getChildAt(0).getTag(R.id.vrs_id));
        // Remove drops the top unit from the model and its row from the roster.
        units.getChildAt(0).findViewById(R.id.simunit_remove).performClick();
        idle(500);
        assertEquals(1, vrs.vrs_mechs.size());
        assertEquals(1, units.getChildCount());
    }

    /** the battle list filtered by typing and cleared, then another kind of battle picked: the list shows the battles of that kind. */
    @Test
    public void battleListFilteredAndClearedShowsTheNextKind() throws Exception {
        MFCommon.set_Preference("mfportable_vrs", true, RuntimeEnvironment.getApplication());   // paid (several battles), set by the test only
        MFVRS vrs = openVRS();
        int id = 900;
        for (String name : new String[]{"Tukayyid", "Luthien"}) {
            // Two battles with ids 901 and 902, each set to running and saved directly through the
            // database.
            VRS_Battle b = new VRS_Battle(++id, 0L, 0L, 0, "", "", new java.util.ArrayList<>(), "", 2, name, 2, 0L, "", vrs.mfuserid, "", "");
            b.setBattlemode(1);   // running
            vrs.db.SaveVRS_Battle(b, false);
        }
        vrs.OpenBattleSelector();
        idle(500);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = d.findViewById(R.id.battlelist);
        // Both saved running battles are listed.
        assertEquals(2, list.getAdapter().getCount());
        // The lower-case filter still matches "Tukayyid", leaving 1 row; clearing it brings back
        // 2.
        list.setFilterText("tukayyid");
        UnitEditorsTest.filtered(list, 1);
        list.clearTextFilter();
        UnitEditorsTest.filtered(list, 2);
        ((android.widget.Spinner) d.findViewById(R.id.battle_filter)).setSelection(0);   // All
        idle(500);
        // 3 battles: the two saved here and the one openVRS opened.
        assertEquals(3, vrs.allbattles.size());   // and the open battle
        assertEquals(3, list.getAdapter().getCount());
    }
}

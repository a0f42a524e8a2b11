/*
 * Robolectric tests that drive the reference modules (tech, planets, lore content, rulebook and
 * the VRS manual) through the same path a user takes. Each test walks the start screens to the
 * launcher, starts the module activity from the intent the launcher's button produces, and runs
 * the main looper in timed steps so fragments and background loads can finish. Helpers then act on
 * the shown views: spinner choices, list taps, menu items and dialog buttons. They flatten the
 * visible view tree to text for the assertions. Tests that need the network start a local
 * mfserver.MFServer over files written under target and point the server URL setting at it, and
 * the @After method stops that server and clears the URL again.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Tech, planets, lore content and rulebook, each reached from MFStart -> offline -> the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceScreensTest {

    /**
     * Runs before each test, so code that checks the internet, network-state or notification
     * permissions finds them granted.
     */
    @Before
    public void installTimePermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Advances the main looper in 250 ms steps, ms / 250 times with integer division: idle(1000)
     * runs four steps, idle(500) two, and any value below 250 runs none. The short real sleep
     * after each step lets background threads run, so a result they post to the main looper is
     * handled on a later step.
     */
    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }

    /** First and second start, "offline", then the launcher's button for the module. */
    static <T extends Activity> T openModule(String button, Class<T> cls) throws Exception {
        // Delegates with loggedIn false, so this helper does not set pref_mflogin at all.
        return openModule(button, cls, false);
    }

    /** loggedIn: the user has logged in on the server (the login stores pref_mflogin). */
    static <T extends Activity> T openModule(String button, Class<T> cls, boolean loggedIn) throws Exception {
        MFLauncher launcher = MechDatabaseTest.launcherFromStart();
        // commit rather than apply, so the flag is written before the module activity is created
        // and reads its settings.
        if (loggedIn) PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("pref_mflogin", true).commit();
        Intent open = MechDatabaseTest.module(launcher, button);
        // Checks that the button leads to the expected activity class before building it, so a
        // wrong button fails here with both class names instead of later in a cast.
        assertEquals(cls.getName(), open.getComponent().getClassName());
        // setup drives create, start, resume and visible; the following idle(1000) gives loads
        // started there four looper steps to finish.
        T act = Robolectric.buildActivity(cls, open).setup().get();
        idle(1000);
        return act;
    }

    /**
     * Returns a sorted copy and leaves the caller's list untouched; used to compare unit ids
     * whatever order the adapter uses.
     */
    static List<String> sorted(List<String> l) {
        List<String> c = new ArrayList<>(l);
        Collections.sort(c);
        return c;
    }

    /**
     * Depth-first walk that appends the text of each visible TextView followed by '|'. A view that
     * is INVISIBLE or GONE drops its whole subtree. Buttons and checkboxes are TextViews, so their
     * labels count too. Example: a row holding "Atreus" and "153.0 ly" yields "Atreus|153.0 ly|".
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Selects the category whose name holds word on the browse spinner; returns the listed equipment names. */
    static List<String> techCategory(MFTech tech, String word) throws Exception {
        // Every item whose class-type string contains word is selected in turn, so with several
        // matches the last one stays selected. The listener's reload then gets two looper steps
        // before alltechs is read.
        Spinner spinner = tech.browsefragment.getView().findViewById(R.id.source_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Mechtech_Eq_Class_Type) spinner.getItemAtPosition(i)).getEq_class_type().contains(word)) spinner.setSelection(i);
        }
        idle(500);
        List<String> names = new ArrayList<>();
        for (TechRecord r : tech.browsefragment.alltechs) names.add(r.getEq_name());
        return names;
    }

    /** Taps the row of the equipment in the browse list; the weapon page shows its weapons. */
    static void openTech(MFTech tech, String name) throws Exception {
        // The click uses the row's index in alltechs, which relies on the list adapter holding
        // alltechs in the same order. Every matching row is clicked, so with duplicate names the
        // last one is the one left open.
        ListView list = tech.findViewById(R.id.mechlist);
        for (int i = 0; i < tech.browsefragment.alltechs.size(); i++) {
            if (tech.browsefragment.alltechs.get(i).getEq_name().equals(name)) shadowOf(list).performItemClick(i);
        }
        idle(500);
    }

    /** The weapon usage dialog's unit list, after tapping the usage button of the first weapon block. */
    static ListView openUsage(MFTech tech) throws Exception {
        // findViewById returns the first match, so this is the usage button of the first
        // wpnfluffblock on the weapon page.
        View usage = tech.wpnfragment.getView().findViewById(R.id.wpnfluffblock).findViewById(R.id.action_unitusage);
        usage.performClick();
        idle(500);
        // The dialog is taken as the most recently shown one; its unit list reuses the id
        // mechlist, and looking it up on the dialog keeps it apart from the browse list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.findViewById(R.id.mechlist);
    }

    @Test
    public void techListsByCategoryOpensOneShowsUsageAndOpensAUnit() throws Exception {
        MFTech tech = openModule("Tech", MFTech.class);
        // The ammo entry is opened before any category is chosen, so it is found in the list the
        // screen starts with.
        openTech(tech, "AC/20 Ammo");
        String ammo = texts(tech.wpnfragment.getView());
        assertTrue(ammo, ammo.contains("Ammo:|5|") && ammo.contains("10000"));   // its rounds per ton and cost were empty
        List<String> ballistic = techCategory(tech, "Ballistic");
        assertTrue(ballistic.contains("Autocannon/20"));
        assertFalse(ballistic.contains("Medium Laser"));

        // After the Ballistic category is chosen, the detail page lists the autocannon family and
        // the weapon block shows the range 3/6/9 and the damage 20 (20).
        openTech(tech, "Autocannon/20");
        String detail = texts(tech.detailfragment.getView());
        assertTrue(detail, detail.contains("AUTOCANNONS") && detail.contains("Autocannon/5"));
        String stats = texts(tech.wpnfragment.getView().findViewById(R.id.wpnfluffblock));
        assertTrue(stats, stats.contains("Autocannon/20") && stats.contains("3/6/9") && stats.contains("20 (20)"));

        ListView units = openUsage(tech);
        List<String> names = new ArrayList<>();
        // Ids are turned to strings with + "", so they can be compared with the string extra read
        // from the intent below.
        for (int i = 0; i < units.getAdapter().getCount(); i++) names.add(((MechRecord) units.getAdapter().getItem(i)).get_id() + "");
        assertEquals(Arrays.asList("1", "3"), sorted(names));
        // The adapter's order is not asserted, so row 0 may be either unit; the test only requires
        // that the requested id is one of the listed ones.
        shadowOf(units).performItemClick(0);
        Intent unit = shadowOf(tech).getNextStartedActivity();
        assertEquals(MFMain.class.getName(), unit.getComponent().getClassName());
        assertEquals("1", unit.getStringExtra("hu.cylevik.mfportable.constraint"));
        String id = unit.getStringExtra("hu.cylevik.mfportable.requestid");
        assertTrue(names.contains(id));
        // Starting MFMain with the very intent the click produced checks that the receiving side
        // selects the requested unit.
        MFMain main = Robolectric.buildActivity(MFMain.class, unit).setup().get();
        idle(1000);
        assertEquals(Integer.parseInt(id), main.selectedid);
    }

    @Test
    public void aWeaponNoUnitMountsListsNoUnits() throws Exception {
        MFTech tech = openModule("Tech", MFTech.class);
        techCategory(tech, "Ballistic");
        openTech(tech, "Autocannon/5");
        ListView units = openUsage(tech);
        // A weapon that no unit mounts gives an empty adapter, and the empty-state view, looked up
        // through the list's parent, must be visible instead.
        assertEquals(0, units.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) units.getParent()).findViewById(R.id.noelementinlist).getVisibility());
    }

    /** the Tech screen recreated (turned) before any equipment is opened comes back with its weapon page. */
    @Test
    public void techScreenRecreatedBeforeAnEntryIsOpened() throws Exception {
        // Built with an ActivityController rather than openModule, so recreate can destroy and
        // rebuild the activity as on a configuration change. The weapon fragment's view must exist
        // on the new instance even though no equipment was ever opened.
        Intent open = MechDatabaseTest.module(MechDatabaseTest.launcherFromStart(), "Tech");
        org.robolectric.android.controller.ActivityController<MFTech> c = Robolectric.buildActivity(MFTech.class, open).setup();
        idle(1000);
        c.recreate();
        idle(1000);
        assertNotNull(c.get().wpnfragment.getView());
    }

    @Test
    public void techSearchFindsAWeaponByTheStartOfItsName() throws Exception {
        MFTech tech = openModule("Tech", MFTech.class);
        // DoSearch is called directly and alltechs is read without idling, so this passes only if
        // the search updates the list before returning. The lowercase query has to match the
        // capitalised name.
        tech.browsefragment.DoSearch("medium");
        List<String> names = new ArrayList<>();
        for (TechRecord r : tech.browsefragment.alltechs) names.add(r.getEq_name());
        assertTrue(names.toString(), names.contains("Medium Laser"));
    }

    @Test
    public void techFilterWithAMinimumDamageAndNoMaximumIsApplied() throws Exception {
        MFTech tech = openModule("Tech", MFTech.class);
        // The filter dialog is reached through the options menu. Damage is switched on with a
        // minimum of 60 and the maximum left empty. Pressing the positive button must both close
        // the dialog and apply the filter.
        shadowOf(tech).clickMenuItem(R.id.action_filter);
        AlertDialog f = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) f.findViewById(R.id.damage)).setChecked(true);
        ((TextView) f.findViewById(R.id.damagemin)).setText("60");
        f.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertFalse(f.isShowing());
        assertEquals(0, tech.browsefragment.alltechs.size());   // no weapon deals 60 or more
    }

    @Test
    public void shareAndInfoBeforeAnyEquipmentIsShownDoNothing() throws Exception {
        MFTech tech = openModule("Tech", MFTech.class);
        // Each share and info button on both pages is pressed while nothing is shown; none of them
        // may start an activity.
        tech.detailfragment.getView().findViewById(R.id.techdetail_share).performClick();
        tech.detailfragment.getView().findViewById(R.id.techdetail_info).performClick();
        tech.eqfragment.getView().findViewById(R.id.eqdetail_share).performClick();
        tech.eqfragment.getView().findViewById(R.id.eqdetail_info).performClick();
        assertNull(shadowOf(tech).getNextStartedActivity());
    }

    /**
     * Set by startServer and null in tests that never start a server; stopServer checks for null
     * before stopping.
     */
    mfserver.MFServer server;

    /** The server stand-in, with the app's server setting pointed at it; planet 2's description stored on it. */
    void startServer() throws Exception {
        // System.nanoTime gives each call its own directory, so runs never read each other's
        // files. Only planets 2 and 3 get fluff files here.
        File data = new File("target/reference-server-" + System.nanoTime());
        write(new File(data, "fluff/planet/2.txt"), "New AvalonXNXCapital of the Federated SunsXNX"
                + "3XCXSuccession WarsXCXXCXFederated SunsXCX1XNXCapital world of House Davion, seat of the Federated Suns.XNX"
                + "6XCXSianXCX120.5XNX"
                + "MXCXAchernar BattleMechsXCX2XCXLocust LCT-1VXNX"
                + "1XCXThe Succession Wars");
        write(new File(data, "fluff/planet/3.txt"), "TharkadXNXCapital of the Lyran CommonwealthXNX"
                + "3XCXSuccession WarsXCXXCXLyran CommonwealthXCX2XNXCapital world of House Steiner.XNXXNXXNX");
        // The base URL is read back from the server and written to the application's default
        // preferences with commit, before any module is opened.
        server = mfserver.MFServer.start(0, data);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MFCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
    }

    /** The module opened by a user registered on the server stand-in and logged in (name and password stored). */
    <T extends Activity> T openLoggedIn(String button, Class<T> cls, String user, String name) throws Exception {
        // The URL is set both in MFCommon and, through startServer, in the preference, so
        // AccountTest.register can reach the server before any module exists. The user name and
        // password are stored only after openModule returns, so they are missing while the
        // activity is set up and present for later requests.
        startServer();
        MFCommon.SetServerURL(server.getBaseUrl());
        AccountTest.register(user, "secret123", name);
        T act = openModule(button, cls, true);
        PreferenceManager.getDefaultSharedPreferences(act).edit().putString("pref_mfloginname", user)
                .putString("pref_mfpassword", "secret123").commit();
        return act;
    }

    static void write(File f, String text) throws Exception {
        // mkdirs creates the missing parent folders; Files.write then replaces any existing file
        // and writes the text as UTF-8.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        // Stops the server only if this test started one. Resetting MFCommon's URL to null keeps
        // the next test from inheriting this server's address.
        if (server != null) server.stop();
        MFCommon.SetServerURL(null);
    }

    /** A logged-in user (the login stores this setting) opens the planet of the given name from the list. */
    static void openPlanet(MFPlanet planet, String name) throws Exception {
        // Clicks the matching row, then the download button on the detail page.
        ListView list = planet.browsefragment.getView().findViewById(R.id.mechlist);
        for (int i = 0; i < planet.browsefragment.allplanets.size(); i++) {
            if (planet.browsefragment.allplanets.get(i).get_planet().equals(name)) shadowOf(list).performItemClick(i);
        }
        idle(500);
        planet.detailfragment.getView().findViewById(R.id.downloadfluffbutton).performClick();
        // Polls up to 20 times with idle(250), which is one looper step each, so about five
        // seconds of looper time. It stops as soon as the fluff block is visible and does not fail
        // on its own if the block never shows; the later assertions do.
        for (int i = 0; i < 20 && planet.detailfragment.getView().findViewById(R.id.fluffblock).getVisibility() != View.VISIBLE; i++) idle(250);
    }

    /**
     * A spinner as on a device: setSelection tells the listener only when the selection changes
     * (Robolectric's own spinner shadow tells it on every call, which a listener that sets its own
     * spinner's selection turns into endless recursion).
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAbsSpinner {
        /**
         * Robolectric fills this with the spinner being shadowed, so the call below acts on that
         * instance.
         */
        @RealObject AbsSpinner real;

        @Implementation
        protected void setSelection(int position) {
            // Goes through the reflector to run the framework's own AbsSpinner.setSelection,
            // bypassing ShadowAbsSpinner's override, which is what makes the listener fire only on
            // a real change.
            reflector(AbsSpinnerReflector.class, real).setSelection(position);
        }
    }

    /**
     * ForType binds the interface to AbsSpinner, and Direct makes the call run the real method
     * instead of the installed shadow.
     */
    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }

    @Test
    @Config(shadows = DeviceSpinner.class)
    public void planetsListSearchOpenOneAndOpenItsUnitsAndLore() throws Exception {
        startServer();
        MFPlanet planet = openModule("Planets", MFPlanet.class, true);
        // With the login flag set, the list holds six planets before any search.
        assertEquals(6, planet.browsefragment.allplanets.size());

        planet.browsefragment.DoSearch("avalon");
        idle(500);
        assertEquals(1, planet.browsefragment.allplanets.size());
        openPlanet(planet, "New Avalon");
        // Opening a planet moves the view pager to page 1, the detail page.
        assertEquals(1, planet.mViewPager.getCurrentItem());
        View detail = planet.detailfragment.getView();
        String affs = texts(detail.findViewById(R.id.planetaffiliations));
        assertTrue(affs, affs.contains("Federated Suns") && affs.contains("Succession Wars"));
        assertTrue(texts(detail.findViewById(R.id.planetnearby)).contains("Sian"));
        TableLayout industry = detail.findViewById(R.id.planetindustry);
        assertTrue(texts(industry).contains("Locust LCT-1V"));
        TableLayout related = detail.findViewById(R.id.planetrelated);
        assertTrue(texts(related).contains("The Succession Wars"));

        // the factory's unit opens in the mech database
        industry.getChildAt(industry.getChildCount() - 1).performClick();
        Intent unit = shadowOf(planet).getNextStartedActivity();
        assertEquals(MFMain.class.getName(), unit.getComponent().getClassName());
        assertEquals("2", unit.getStringExtra("hu.cylevik.mfportable.requestid"));
        // the related lore page opens in the content module
        related.getChildAt(0).performClick();
        Intent lore = shadowOf(planet).getNextStartedActivity();
        assertEquals(MFContent.class.getName(), lore.getComponent().getClassName());
        MFContent content = Robolectric.buildActivity(MFContent.class, lore).setup().get();
        idle(1000);
        assertEquals(1, content.mViewPager.getCurrentItem());
        assertTrue(texts(content.detailfragment.getView()).contains("THE SUCCESSION WARS"));
        // a nearby planet opens in place
        TableLayout nearby = detail.findViewById(R.id.planetnearby);
        // Clicking a nearby planet replaces the detail in the same activity; the full name is also
        // shown in upper case.
        nearby.getChildAt(0).performClick();
        idle(500);
        assertEquals("SIAN", ((TextView) detail.findViewById(R.id.fullname)).getText().toString());
    }

    @Test
    @Config(shadows = DeviceSpinner.class)
    public void planetDetailIsWorkedOutFromTheServersPlanets() throws Exception {
        startServer();
        MFPlanet planet = openModule("Planets", MFPlanet.class, true);
        // No fluff file is written for Terra in startServer, so the values checked here do not
        // come from the files this class writes.
        openPlanet(planet, "Terra");
        View detail = planet.detailfragment.getView();
        String affs = texts(detail.findViewById(R.id.planetaffiliations));
        assertTrue(affs, affs.contains("Terran Hegemony|Star League (2571-2780)") && affs.contains("ComStar|Clan Invasion (3050-3061)"));
        // the nearest planets, nearest first, from their coordinates
        TableLayout nearby = detail.findViewById(R.id.planetnearby);
        // Nearby rows are sorted nearest first, so the first row has the smallest distance and the
        // last row the largest.
        assertEquals("Atreus|153.0 ly|", texts(nearby.getChildAt(0)));
        assertEquals("Tharkad|408.0 ly|", texts(nearby.getChildAt(nearby.getChildCount() - 1)));
        // its factories, under their kind and manufacturer
        String industry = texts(detail.findViewById(R.id.planetindustry));
        // The flattened text shows the order: the kind heading, then the manufacturer, then its
        // unit, then the next kind heading.
        assertTrue(industry, industry.contains("`MECH MANUFACTURERS|StarCorps Industries|Warhammer WHM-6R|COMBAT VEHICLE MANUFACTURERS"));
        assertTrue(texts(detail.findViewById(R.id.planetrelated)).contains("The Star League"));
    }

    @Test
    @Config(shadows = DeviceSpinner.class)
    public void aPlanetWithNoNearbyPlanetsHidesTheNearbyTable() throws Exception {
        startServer();
        MFPlanet planet = openModule("Planets", MFPlanet.class, true);
        // Tharkad's file ends with empty sections. Both the nearby table and its textView18
        // heading must then be GONE, and texts would return "" for them.
        openPlanet(planet, "Tharkad");
        View detail = planet.detailfragment.getView();
        assertTrue(texts(detail.findViewById(R.id.planetaffiliations)).contains("Lyran Commonwealth"));
        assertEquals(View.GONE, detail.findViewById(R.id.planetnearby).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.textView18).getVisibility());
    }

    @Test
    @Config(shadows = DeviceSpinner.class)
    public void anOpenedPlanetLoadsItsMap() throws Exception {
        startServer();
        MFPlanet planet = openModule("Planets", MFPlanet.class, true);
        openPlanet(planet, "Terra");
        View detail = planet.detailfragment.getView();
        // Polls hasmap for up to 20 looper steps. The cast then requires the map view's drawable
        // to be a BitmapDrawable; any other drawable fails with a ClassCastException instead of an
        // assertion.
        for (int i = 0; i < 20 && !planet.detailfragment.hasmap; i++) idle(250);
        assertNotNull(((BitmapDrawable) ((MyImageView) detail.findViewById(R.id.ismap_map)).getDrawable()).getBitmap());
    }

    /** Taps the lore entry of the given menu item in the lore tree. */
    static void openLore(MFContent content, String item) throws Exception {
        View browse = content.browsefragment.getView();
        // The tree selector switches the browse page to the document list, which must be visible
        // before its rows are clicked by their index in allcontents.
        browse.findViewById(R.id.contentselector_tree).performClick();
        idle(500);
        ListView tree = browse.findViewById(R.id.contentlist_doc);
        assertEquals(View.VISIBLE, tree.getVisibility());
        for (int i = 0; i < content.browsefragment.allcontents.size(); i++) {
            if (content.browsefragment.allcontents.get(i).get_menuitem().equals(item)) shadowOf(tree).performItemClick(i);
        }
        idle(500);
    }

    @Test
    public void contentBrowsesTheLoreTreeOpensAnEntryErasesAndDownloadsItsText() throws Exception {
        MFContent content = openLoggedIn("Content", MFContent.class, "reader2", "Reader Two");
        openLore(content, "History");
        List<String> items = new ArrayList<>();
        for (Menudriver m : content.browsefragment.allcontents) items.add(m.get_menuitem());
        // The tree lists exactly these three top items in this order.
        assertEquals(Arrays.asList("History", "Technology", "Factions"), items);
        assertEquals(1, content.mViewPager.getCurrentItem());
        View detail = content.detailfragment.getView();
        assertEquals("THE SUCCESSION WARS", ((TextView) detail.findViewById(R.id.contentname)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.contenttext).getVisibility());

        // Erasing goes through the menu item and then the confirmation dialog's positive button;
        // afterwards the stored text of uid 101 must be the empty string.
        shadowOf(content).clickMenuItem(R.id.action_erasecontent);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals("", content.db.getContent("(uid=101)").get(0).get_content());
        // the entry opened again has no stored text: it is offered for download instead
        content.mViewPager.setCurrentItem(0);
        openLore(content, "History");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.contentdownloadfluffbutton).getVisibility());
        // downloaded again: the server's text (shown in a new WebView) and its related pages
        View erased = detail.findViewById(R.id.contenttext);
        detail.findViewById(R.id.contentdownloadfluffbutton).performClick();
        // Compares by reference: the download puts a new WebView in place of the old view, so the
        // loop waits, for up to 40 steps, until the view under that id is a different object.
        for (int i = 0; i < 40 && detail.findViewById(R.id.contenttext) == erased; i++) idle(250);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.contenttext)).getLastLoadDataWithBaseURL().data.contains("fell apart in 2781"));
        // The related-pages table must hold exactly these two titles, in this order.
        assertEquals("The Star League|BattleMechs|", texts(detail.findViewById(R.id.content_relpages_table)));
    }

    @Test
    public void theVrsManualDownloadsItsText() throws Exception {
        MFVRS vrs = openLoggedIn("VRS", MFVRS.class, "reader3", "Reader Three");
        shadowOf(vrs).clickMenuItem(R.id.action_vrsmanual);
        // The menu item starts MFContent; the test builds that activity from the exact intent the
        // VRS screen started.
        MFContent content = Robolectric.buildActivity(MFContent.class, shadowOf(vrs).getNextStartedActivity()).setup().get();
        idle(1000);
        View detail = content.detailfragment.getView();
        String seeded = content.detailfragment.content.get_content();
        detail.findViewById(R.id.contentdownloadfluffbutton).performClick();
        // The text held before the download is kept, and the loop waits until the stored content
        // differs from it.
        for (int i = 0; i < 20 && content.detailfragment.content.get_content().equals(seeded); i++) idle(250);
        String manual = shadowOf((WebView) detail.findViewById(R.id.contenttext)).getLastLoadDataWithBaseURL().data;
        assertTrue(manual, manual.contains("Skip to next round"));
    }

    @Test
    public void aContentSearchWithoutHitsShowsNoRows() throws Exception {
        MFContent content = openModule("Content", MFContent.class);
        ListView list = content.browsefragment.getView().findViewById(R.id.contentlist_tree);
        // The first search must return rows, so the empty result that follows is caused by the
        // query and not by an empty list.
        content.browsefragment.DoSearch("history");
        idle(500);
        assertTrue(list.getAdapter().getCount() > 0);
        content.browsefragment.DoSearch("zzzz");
        idle(500);
        assertEquals(0, list.getAdapter().getCount());
        // Both the adapter count and the drawn child count must be zero, so no rows from the
        // earlier result are left on screen.
        assertEquals(0, list.getChildCount());
    }

    /**
     * Plain HTTP GET through URL.openStream; try-with-resources closes the stream, and the whole
     * body is read as UTF-8. The shadow WebView only records the URL it was asked to load, so the
     * tests read the page from the server with this.
     */
    static String fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void rulebookShowsTheChapterListAndAChapter() throws Exception {
        startServer();
        MFRulebook rulebook = openModule("Rulebook", MFRulebook.class, true);
        WebView page = rulebook.findViewById(R.id.rulebooktext);
        String first = shadowOf(page).getLastLoadedUrl();
        // The first page requested is page 5 with start=1, while the next page below carries no
        // start parameter.
        assertEquals(server.getBaseUrl() + "rulebook/display?book=BMR&page=5&start=1", first);
        String html = fetch(first);
        assertTrue(html, html.contains("Introduction"));
        // the page read back after loading, as onPageFinished hands it to the page
        ((MFRulebook.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("HTMLOUT")).processHTML(html);

        rulebook.findViewById(R.id.rulebook_next).performClick();
        String next = shadowOf(page).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "rulebook/display?book=BMR&page=6", next);
        assertTrue(fetch(next).contains("Movement"));

        rulebook.findViewById(R.id.rulebook_toc).performClick();
        String toc = fetch(shadowOf(page).getLastLoadedUrl());
        for (String chapter : new String[]{"Introduction", "Movement", "Weapon Attacks", "Heat", "Damage"}) assertTrue(toc, toc.contains(chapter));
        // The link is matched with &amp; because ampersands inside links are escaped in the HTML
        // source.
        assertTrue(toc.contains("rulebook/display?book=BMR&amp;page=8"));
    }

    /** A lore text's words ending in ff, fl or fi keep the space after them; a ligature glyph split off by a space is joined. */
    @Test
    public void contentKeepsTheSpaceAfterWordsEndingInFfFlOrFi() throws Exception {
        MFContent content = openModule("Content", MFContent.class);
        Content lore = content.db.getContent("(uid=101)").get(0);
        lore.set_content("<p>The lance set off past the cliff and the staff, then the con\uFB02 ict began.</p>");
        // The changed text is stored in the database before the entry is opened, so the detail
        // page reads it from there.
        content.db.StoreContent(lore);
        openLore(content, "History");
        String shown = shadowOf((WebView) content.detailfragment.getView().findViewById(R.id.contenttext)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("set off past the cliff and the staff, then the conflict began."));
    }

    /** the tech list filtered by typing and cleared, then a category picked: the list shows that category's equipment. */
    @Test
    public void techListFilteredAndClearedShowsTheNextCategory() throws Exception {
        MFTech tech = openModule("Tech", MFTech.class);
        ListView list = tech.findViewById(R.id.mechlist);
        int all = tech.browsefragment.alltechs.size(), autocannons = 0;
        // The expected count uses a lowercase contains on each name, so the list's own filter has
        // to match "autocannon" without regard to case.
        for (TechRecord r : tech.browsefragment.alltechs) if (r.getEq_name().toLowerCase().contains("autocannon")) autocannons++;
        list.setFilterText("autocannon");
        // UnitEditorsTest.filtered is given the expected count before the adapter's count is
        // checked against it.
        UnitEditorsTest.filtered(list, autocannons);
        assertEquals(autocannons, list.getAdapter().getCount());
        list.clearTextFilter();
        UnitEditorsTest.filtered(list, all);
        assertEquals(all, list.getAdapter().getCount());
        // After the text filter is cleared, choosing a category must show exactly that category's
        // equipment: the same count, and the same first name as alltechs.
        List<String> ballistic = techCategory(tech, "Ballistic");
        assertEquals(ballistic.size(), list.getAdapter().getCount());
        assertEquals(ballistic.get(0), ((TechRecord) list.getAdapter().getItem(0)).getEq_name());
    }
}

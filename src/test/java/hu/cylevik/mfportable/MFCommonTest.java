/*
 * Robolectric tests that drive MFCommon from a running MFRulebook activity, the way the modules
 * call it. Each UI test starts with startModule, follows menu clicks through the intents they
 * start, and builds the next activity from that intent. The settings tests walk the preference
 * screens with shown and shownPage. The dice test reads the roll history back from default shared
 * preferences, and the confirmation test clicks real AlertDialog buttons. The last two tests call
 * static helpers with fixed edge inputs.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** MFCommon as the modules use it: settings, dice roller, dialogs, number and text helpers. */
@RunWith(RobolectricTestRunner.class)
public class MFCommonTest {

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs work posted during startup, so menus and views are ready before a test
     * touches them.
     */
    static MFRulebook startModule() {
        MFRulebook module = Robolectric.buildActivity(MFRulebook.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return module;
    }

    @Test
    public void settingsOpenFromModuleMenuAndChangeIsReadBack() {
        MFRulebook module = startModule();
        shadowOf(module).clickMenuItem(R.id.action_settings);
        // The intent the menu click started is passed into buildActivity below, so
        // SettingsActivity gets the same extras it would get in the app.
        Intent next = shadowOf(module).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(page instanceof SettingsFragment);

        ((SettingsFragment) page).getPreferenceManager().getSharedPreferences().edit().putBoolean("pref_storepictures", true).commit();
        // commit() writes synchronously, so the value is visible at once. Both the static form and
        // the instance form of get_Preference must read what the settings page wrote, true here
        // and then false.
        assertTrue(MFCommon.get_Preference("pref_storepictures", module));
        ((SettingsFragment) page).getPreferenceManager().getSharedPreferences().edit().putBoolean("pref_storepictures", false).commit();
        assertFalse(new MFCommon(module).get_Preference("pref_storepictures"));
    }

    /** Keys and titles of the entries a settings page shows (visible, in visible categories). */
    static Map<String, CharSequence> shown(PreferenceGroup group, Map<String, CharSequence> into) {
        // Recurses depth first. A hidden group is skipped together with all its children, and only
        // leaf entries are recorded. If two leaves share a key, the later title overwrites the
        // earlier one.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (!p.isVisible()) continue;
            if (p instanceof PreferenceGroup) shown((PreferenceGroup) p, into);
            else into.put(p.getKey(), p.getTitle());
        }
        return into;
    }

    static Map<String, CharSequence> shownPage(SettingsActivity settings) {
        // Idling first lets a pending fragment transaction, such as the one from
        // onPreferenceStartFragment, commit before the content fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return shown(((PreferenceFragmentCompat) page).getPreferenceScreen(), new HashMap<>());
    }

    @Test
    public void eachSettingsPageHoldsItsOwnEntriesAndTheRebuildRowOnlyWhereHandled() {
        MFRulebook module = startModule();
        shadowOf(module).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(module).getNextStartedActivity()).setup().get();
        Map<String, CharSequence> main = shownPage(settings);
        // The main page must show the user id entry but not the database rebuild row.
        assertTrue(main.containsKey("pref_userid") && !main.containsKey("pref_dbrebuild"));

        PreferenceFragmentCompat mainPage = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        PreferenceCategory menu = mainPage.findPreference("pref_menu");
        Set<String> seen = new HashSet<>();
        // Opens each entry of the pref_menu category as a sub page, checks it, then pops back.
        // Each iteration therefore starts again from the main page, and mainPage and menu stay
        // valid.
        for (int i = 0; i < menu.getPreferenceCount(); i++) {
            settings.onPreferenceStartFragment(mainPage, menu.getPreference(i));
            Map<String, CharSequence> page = shownPage(settings);
            String name = menu.getPreference(i).getTitle() + " " + page;
            // A sub page needs at least two visible entries and none of the rebuild or login rows.
            // The page title plus its contents serve as the failure message.
            assertTrue(name, page.size() > 1 && !page.containsKey("pref_dbrebuild") && !page.containsKey("pref_mfloginname") && !page.containsKey("pref_mfpassword"));
            for (Map.Entry<String, CharSequence> e : page.entrySet()) {
                // seen spans all sub pages. Set.add returns false for a key already present, so a
                // key shown on two pages fails the test.
                assertTrue(e.getKey() + " on two pages", seen.add(e.getKey()));
                // Every title must contain a space, so a single-word title fails.
                assertTrue(name, e.getValue().toString().contains(" "));
            }
            settings.getSupportFragmentManager().popBackStackImmediate();
        }

        // The simple settings entry point does show the rebuild row. Clicking that row must raise
        // a toast starting with "Database reinstalled".
        new MFCommon(module).OpenSettings_Simple(module);
        SettingsActivity simple = Robolectric.buildActivity(SettingsActivity.class, shadowOf(module).getNextStartedActivity()).setup().get();
        assertTrue(shownPage(simple).containsKey("pref_dbrebuild"));
        ((PreferenceFragmentCompat) simple.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("pref_dbrebuild").performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Database reinstalled"));
    }

    @Test
    public void diceRollerFromModuleMenuRollsWithinRange() {
        MFRulebook module = startModule();
        // Stores the roller's inputs as strings and clears the history before the menu opens the
        // roller. With these values, every roll below is expected to carry the label 2d6.
        PreferenceManager.getDefaultSharedPreferences(module).edit()
                .putString("rolldice_numdices", "2").putString("rolldice_numsides", "4").putString("rolls", "")
                .putBoolean("rolldice_openended", false).commit();
        shadowOf(module).clickMenuItem(R.id.action_diceroller);
        Dialog roller = ShadowDialog.getLatestDialog();
        assertTrue(roller instanceof MFDiceRoller);
        // Forty clicks must leave forty records in "rolls". Records are separated by "XXX", and
        // each one reads total;die,die;label.
        for (int i = 0; i < 40; i++) roller.findViewById(R.id.rolldice).performClick();

        String[] rolls = MFCommon.get_PreferenceString("rolls", module).split("XXX");
        assertEquals(40, rolls.length);
        for (String roll : rolls) {
            String[] fields = roll.split(";");
            int total = Integer.parseInt(fields[0]);
            assertEquals("2d6", fields[2]);
            // Two six-sided dice give a total from 2 to 12. Each die must be 1..6 and the dice
            // must add up to the total, as in "7;3,4;2d6".
            assertTrue(roll, total >= 2 && total <= 12);
            int sum = 0;
            for (String die : fields[1].split(",")) {
                int d = Integer.parseInt(die);
                assertTrue(roll, d >= 1 && d <= 6);
                sum += d;
            }
            assertEquals(total, sum);
        }
    }

    @Test
    public void confirmationAnswerReachesCallbackOnlyOnYes() {
        Activity activity = startModule();
        // A one-element array lets the anonymous callback change a count that the test can then
        // read.
        final int[] confirmed = {0};
        MFCommon.ConfirmDialog_Response response = new MFCommon.ConfirmDialog_Response() {
            @Override
            public void OnConfirm() {
                confirmed[0]++;
            }
        };
        MFCommon.ConfirmationDialog(activity, "", "Remove unit?", response);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the button posted. The count must stay 0 after No, and a fresh
        // dialog answered with Yes must raise it to 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, confirmed[0]);

        MFCommon.ConfirmationDialog(activity, "", "Remove unit?", response);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirmed[0]);
    }

    @Test
    public void weaponMassInKilogramsIgnoresFloatingPointNoise() {
        Mechtech_wpn wpn = new Mechtech_wpn(1);
        // A mass of 0.015 must give exactly "15" in vis_mass_kg with no trailing fraction. A
        // non-numeric "NA" passes through unchanged.
        wpn.vis_mass = "0.015";
        wpn.setMass_in_kg();
        assertEquals("15", wpn.vis_mass_kg);
        wpn.vis_mass = "NA";
        wpn.setMass_in_kg();
        assertEquals("NA", wpn.vis_mass_kg);
    }

    @Test
    public void fluffAndMoneyOnEdgeInputs() {
        // Both null and empty input give an empty string.
        assertEquals("", MFCommon.CleanHTML_Fluff(null, true, true));
        assertEquals("", MFCommon.CleanHTML_Fluff("", false, true));
        // With both flags false, CR LF and LF each become one space between lines, and the outer
        // spaces are trimmed.
        assertEquals("Line one Line two", MFCommon.CleanHTML_Fluff(" Line one\r\nLine two \n", false, false));
        // With the first flag true, inline tags such as <i> are kept, and only the trailing space
        // is removed.
        assertEquals("WHM-6R <i>(K)</i>", MFCommon.CleanHTML_Fluff("WHM-6R <i>(K)</i> ", true, false));
        // With the third flag true, the end of the <p> block becomes a newline and &amp; is
        // decoded to &.
        assertEquals("A & B\nC", MFCommon.CleanHTML_Fluff("<p>A &amp; B</p>C", false, true));
        // Rounds to a whole number with a thousands separator, so 1234.5 becomes 1,235. Zero gives
        // "0".
        assertEquals("1,235", MFCommon.FormatMoney(1234.5));
        assertEquals("0", MFCommon.FormatMoney(0L));
        // An excess of 1e-10 over 2 is treated as noise and stays 2, while 2.01 rounds up to 3.
        assertEquals(2.0, MFCommon.safeceil(2.0000000001), 0.0);
        assertEquals(3.0, MFCommon.safeceil(2.01), 0.0);
    }
}

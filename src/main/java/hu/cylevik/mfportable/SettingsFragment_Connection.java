/*
 * Shows the connection settings as a status panel: it keeps only pref_connection out of the
 * categories it strips, hides both notices and applies the XML defaults. It then sets three
 * checkboxes from live checks: the runtime permission state, MFCommon.isOnline, and whether the
 * stored pref_email_confirmed value is "1". The permission checkbox also gets a summary listing
 * each permission that is missing.
 */
package hu.cylevik.mfportable;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.io.Serializable;

public class SettingsFragment_Connection extends PreferenceFragmentCompat implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.preferences, rootKey);

        // The list leaves out only pref_connection, so that is the one category shown besides any
        // key missing from the list.
        String[] category_IDs = {"pref_menu", "pref_dataaccess", "pref_mfloginblock", "pref_appearance", "pref_recordsheets", "pref_alphastrike", "pref_rostersync", "pref_mecheditor", "pref_vrs", "pref_versioninfo", "pref_namegen"};

        PreferenceScreen screen = (PreferenceScreen) findPreference("preferenceScreen");

        //Removes the listed preference categories
        if (screen != null) {
            for (String id : category_IDs) {
                PreferenceCategory category = (PreferenceCategory) findPreference(id);
                if (category != null) {
                    screen.removePreference(category);
                }
            }
        }

        // Both notices are hidden on this screen.
        Preference pref_changewarning = screen.findPreference("pref_changewarning");
        pref_changewarning.setVisible(false);
        Preference pref_notetorestart = screen.findPreference("pref_notetorestart");
        pref_notetorestart.setVisible(false);

        //Initialise preferences from preferences.xml
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);

        //Check permissions
        String rationale = "";

        // Runtime permission checks run only from API 23 (M) onward; below it, rationale stays
        // empty and is reported as "OK".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int internetAccess = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_NETWORK_STATE);
            int internetPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.INTERNET);
            // POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), so on older versions it is
            // counted as granted and never adds a message.
            int postNotification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS)
                    : PackageManager.PERMISSION_GRANTED;
            // Messages are appended with no separator; missing internet and notification
            // permissions give "No internet connection permissions.No notification permissions.".
            if (internetPermission != PackageManager.PERMISSION_GRANTED) {
                rationale += "No internet connection permissions.";
            }
            if (internetAccess != PackageManager.PERMISSION_GRANTED) {
                rationale += "No network state permissions.";
            }
            if (postNotification != PackageManager.PERMISSION_GRANTED) {
                rationale += "No notification permissions.";
            }
        }
        // An empty rationale means every checked permission was granted, and it becomes "OK".
        if (rationale.length() < 1) rationale = "OK";
        CheckBoxPreference pref_permissions = (CheckBoxPreference) findPreference("pref_permissions");
        // The box is ticked only when the rationale is "OK"; setSummaryOff puts the
        // missing-permission text in the summary shown while the box is unticked.
        pref_permissions.setChecked(rationale.equals("OK"));
        pref_permissions.setSummaryOff(rationale);
        //Check internet connection
        CheckBoxPreference pref_internetstatus = (CheckBoxPreference) findPreference("pref_internetstatus");
        // The box reflects the MFCommon.isOnline result taken when the screen is built.
        pref_internetstatus.setChecked(MFCommon.isOnline(getActivity()));

        CheckBoxPreference pref_emailconfirmation = (CheckBoxPreference) findPreference("pref_emailconfirmation");
        // Only a stored value of exactly "1" ticks the box; any other value leaves it unticked.
        pref_emailconfirmation.setChecked(MFCommon.get_PreferenceString("pref_email_confirmed",getActivity()).equals("1"));
    }

}

/*
 * Shows only the name generator settings: it inflates R.xml.preferences, removes each category in
 * its list, hides both notice entries and applies the XML default values. The list covers every
 * category key except pref_namegen, so that category and any key not listed stay on screen.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.io.Serializable;

public class SettingsFragment_Namegenerator extends PreferenceFragmentCompat implements Serializable {

    private static final long serialVersionUID = 1L;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.preferences, rootKey);

            // pref_namegen is the one key missing here; a category added to the XML must be listed
            // too or it will appear on this screen.
            String[] category_IDs = {"pref_menu", "pref_dataaccess", "pref_mfloginblock", "pref_appearance", "pref_recordsheets", "pref_alphastrike", "pref_rostersync", "pref_mecheditor", "pref_vrs", "pref_connection", "pref_versioninfo"};

            PreferenceScreen screen = (PreferenceScreen) findPreference("preferenceScreen");

            //Removes the listed preference categories
            if (screen != null) {
                for (String id : category_IDs) {
                    // A key with no match returns null and is skipped rather than causing a
                    // removal error.
                    PreferenceCategory category = (PreferenceCategory) findPreference(id);
                    if (category != null) {
                        screen.removePreference(category);
                    }
                }
            }

            // Both notices are hidden, so no warning or restart text appears above the name
            // generator settings.
            Preference pref_changewarning = screen.findPreference("pref_changewarning");
            pref_changewarning.setVisible(false);
            Preference pref_notetorestart = screen.findPreference("pref_notetorestart");
            pref_notetorestart.setVisible(false);

            //Initialise preferences from preferences.xml
            PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);

        }


}

/*
 * Builds the main settings screen from R.xml.preferences and fills its read-only entries with
 * account, app version and database version details. onCreatePreferences inflates the XML, applies
 * its default values, sets which notice entries are visible, removes the categories in its list,
 * retitles the info entries and wires a button that opens the system app-details page. NotifyUser
 * passes a message to MFCommon.NotifyUser with the host activity as context.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.io.Serializable;

public class SettingsFragment extends PreferenceFragmentCompat implements Serializable {

    private static final long serialVersionUID = 1L;


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Inflation must come first, because every findPreference call below searches the
        // hierarchy created here.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // This handler is used only further down, to read the database version for the info entry.
        DatabaseHandler db = new DatabaseHandler(getActivity());

        //Initialise preferences from preferences.xml
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);

        // All three notice entries are looked up on the root screen; of these, only the restart
        // note is shown on this screen.
        PreferenceScreen screen = (PreferenceScreen)findPreference("preferenceScreen");
        Preference pref_changewarning = screen.findPreference("pref_changewarning");
        pref_changewarning.setVisible(false);
        Preference pref_notetorestart = screen.findPreference("pref_notetorestart");
        pref_notetorestart.setVisible(true);
        Preference pref_dbrebuild = screen.findPreference("pref_dbrebuild");
        pref_dbrebuild.setVisible(false);

        // Only the keys in this list are removed, so pref_menu and pref_versioninfo, which the
        // topic fragments remove, stay on this screen; a new category added to the XML also shows
        // here unless its key is added.
        String[] category_IDs = {"pref_dataaccess", "pref_mfloginblock", "pref_appearance", "pref_recordsheets", "pref_alphastrike", "pref_rostersync", "pref_mecheditor", "pref_vrs", "pref_connection", "pref_namegen"};

        if (screen != null) {
            for (String id : category_IDs) {
                // findPreference returns null for a key that is not in the hierarchy, and such
                // keys are skipped instead of failing the loop.
                PreferenceCategory category = (PreferenceCategory)findPreference(id);
                if (category != null) {
                    screen.removePreference(category);  //Removes the whole category from the screen
                }
            }
        }

        EditTextPreference pref_userid = (EditTextPreference)findPreference("pref_userid");
        // Example: a stored ID of "123" with pref_mflogin false gives "MF user ID: 123,Offline",
        // and with pref_mflogin true the suffix is empty; an ID of exactly "9999" takes the else
        // branch instead.
        if (!MFCommon.get_PreferenceString("pref_userid", getActivity()).equals("9999")) {
            pref_userid.setTitle("MF user ID: " + MFCommon.get_PreferenceString("pref_userid", getActivity()) + (MFCommon.get_Preference("pref_mflogin", getActivity())?"":",Offline"));
        } else {
            pref_userid.setTitle("MF user ID: N/A (Offline mode)");
        }

        EditTextPreference pref_username = (EditTextPreference)findPreference("pref_username");
        // The branch is chosen by the stored user ID, not by the name, so both titles switch to
        // the N/A text together.
        if (!MFCommon.get_PreferenceString("pref_userid", getActivity()).equals("9999")) {
            pref_username.setTitle("MF user name: " + MFCommon.get_PreferenceString("pref_mfloginname", getActivity()) + (MFCommon.get_Preference("pref_mflogin", getActivity())?"":",Offline"));
        } else {
            pref_username.setTitle("MF user name: N/A (Offline mode)");
        }

        EditTextPreference pref_cversion = (EditTextPreference) findPreference("pref_cversion");
        PackageInfo pinfo = null;
        // "N/A" stays the version text when the package lookup throws, so the title below is set
        // in every case.
        String cversion = "N/A";
        try {
            pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            cversion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        pref_cversion.setTitle("App version: " + cversion);

        EditTextPreference pref_dbversion = (EditTextPreference) findPreference("pref_dbversion");
        String dbversion;
        try {
            // Any exception from the database call, not only one type, gives "N/A" as the database
            // version.
            dbversion = Integer.toString(db.getDataBaseVersion());
        } catch (Exception e) {
            dbversion = "N/A";
        }
        pref_dbversion.setTitle("DB version: " + dbversion);

        Preference pref_openappsettings = findPreference("pref_openappsettings");
        // A click builds a package: URI from this app's package name and starts the system
        // application-details screen for it; returning false reports the click as not handled.
        pref_openappsettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                return false;
            }
        });

        findPreference("pref_dbrebuild");

    }



        //Notify the user about events - centralised method for easy methods flow handling
        public void NotifyUser(String message) {
            MFCommon.NotifyUser(message, getActivity());
        }



}

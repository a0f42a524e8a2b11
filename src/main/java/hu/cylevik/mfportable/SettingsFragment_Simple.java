/*
 * Builds a combined settings screen that keeps the connection and version info categories, which
 * are the two keys missing from its removal list. After inflating R.xml.preferences it removes the
 * listed categories, shows the change warning and applies the XML defaults. It then fills the info
 * entries with user ID, user name, app version and database version, and turns the hidden database
 * rebuild entry into a visible button that reinstalls the database. It also sets the permission,
 * internet and email confirmation checkboxes from live checks, and wires the app-details button.
 * NotifyUser passes a message to MFCommon with the host activity as context.
 */
package hu.cylevik.mfportable;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.io.Serializable;

public class SettingsFragment_Simple extends PreferenceFragmentCompat implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            //Load the preferences from XML
            setPreferencesFromResource(R.xml.preferences, rootKey);
            // The root screen is needed both for removing categories and for finding the two
            // notice entries.
            PreferenceScreen screen = (PreferenceScreen) findPreference("preferenceScreen");

            // pref_connection and pref_versioninfo are left out, so this screen shows both; a
            // category added to the XML but not to this list will also remain.
            String[] category_IDs = {"pref_menu", "pref_dataaccess", "pref_mfloginblock", "pref_appearance", "pref_recordsheets", "pref_alphastrike", "pref_rostersync", "pref_mecheditor", "pref_vrs", "pref_namegen"};

            if (screen != null) {
                for (String id : category_IDs) {
                    // A key with no match returns null and is skipped, so the loop only removes
                    // categories that exist.
                    PreferenceCategory category = (PreferenceCategory) findPreference(id);
                    if (category != null) {
                        //Removes the whole category from the screen
                        screen.removePreference(category);
                    }
                }
            }

            // Unlike the topic screens, this one shows the change warning and hides the restart
            // note.
            Preference pref_changewarning = screen.findPreference("pref_changewarning");
            pref_changewarning.setVisible(true);
            Preference pref_notetorestart = screen.findPreference("pref_notetorestart");
            pref_notetorestart.setVisible(false);


            // The handler is declared final because the rebuild click listener below captures it;
            // it also supplies the database version.
            final DatabaseHandler db = new DatabaseHandler(getActivity());
            //Initialise individual preferences from preferences.xml
            PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);

            // Example: a stored ID of "42" with pref_mflogin false gives "MF user ID: 42,Offline";
            // an ID of exactly "9999" gives the N/A title.
            EditTextPreference pref_userid = (EditTextPreference)findPreference("pref_userid");
            if (!MFCommon.get_PreferenceString("pref_userid", getActivity()).equals("9999")) {
                pref_userid.setTitle("MF user ID: " + MFCommon.get_PreferenceString("pref_userid", getActivity()) + (MFCommon.get_Preference("pref_mflogin", getActivity())?"":",Offline"));
            } else {
                pref_userid.setTitle("MF user ID: N/A (Offline mode)");
            }

            EditTextPreference pref_username = (EditTextPreference)findPreference("pref_username");
            // The name title is chosen by the stored user ID, so the ID and name entries switch to
            // N/A together.
            if (!MFCommon.get_PreferenceString("pref_userid", getActivity()).equals("9999")) {
                pref_username.setTitle("MF user name: " + MFCommon.get_PreferenceString("pref_mfloginname", getActivity()) + (MFCommon.get_Preference("pref_mflogin", getActivity())?"":",Offline"));
            } else {
                pref_username.setTitle("MF user name: N/A (Offline mode)");
            }

            EditTextPreference pref_cversion = (EditTextPreference) findPreference("pref_cversion");
            PackageInfo pinfo = null;
            // "N/A" stays the version text when the package lookup throws, so the title is always
            // set.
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
                // Any exception from the database call falls back to "N/A" as the database
                // version.
                dbversion = Integer.toString(db.getDataBaseVersion());
            } catch (Exception e) {
                dbversion = "N/A";
            }
            pref_dbversion.setTitle("DB version: " + dbversion);

            // The variable is named pref_clearlocal, but it holds the pref_dbrebuild entry.
            Preference pref_clearlocal = findPreference("pref_dbrebuild");

            pref_clearlocal.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A click runs Reinstall_Database with the host activity on the handler
                    // created above; returning false reports the click as not handled.
                    db.Reinstall_Database(getActivity());
                    return false;
                }
            });

            // This entry is made visible here, while the main settings screen hides it.
            pref_clearlocal.setVisible(true);

            //Show permissions
            String rationale = "";

             // Runtime checks run only from API 23 (M) onward; on older versions the rationale
             // stays empty and becomes "OK".
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                 int internetAccess = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_NETWORK_STATE);
                 int internetPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.INTERNET);
                // Below API 33 (TIRAMISU), POST_NOTIFICATIONS is treated as granted, since the
                // permission does not exist there.
                int postNotification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) : PackageManager.PERMISSION_GRANTED;
                // Messages are joined with no separator; for example, missing network state and
                // notification permissions give "No network state permissions.No notification
                // permissions.".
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
            // An empty rationale means nothing was missing, so it becomes "OK", the value that
            // ticks the box below.
            if (rationale.length() < 1) rationale = "OK";
            CheckBoxPreference pref_permissions = (CheckBoxPreference) findPreference("pref_permissions");
            pref_permissions.setChecked(rationale.equals("OK"));
            // The rationale appears as the summary only while the box is unticked.
            pref_permissions.setSummaryOff(rationale);

            //Check internet access
            CheckBoxPreference pref_internetstatus = (CheckBoxPreference) findPreference("pref_internetstatus");
            // The box reflects the MFCommon.isOnline result taken when the screen is built.
            pref_internetstatus.setChecked(MFCommon.isOnline(getActivity()));

            CheckBoxPreference pref_emailconfirmation = (CheckBoxPreference) findPreference("pref_emailconfirmation");
            // Only a stored pref_email_confirmed value of exactly "1" ticks this box.
            pref_emailconfirmation.setChecked(MFCommon.get_PreferenceString("pref_email_confirmed",getActivity()).equals("1"));


            Preference pref_openappsettings = findPreference("pref_openappsettings");
            // A click opens the system application-details page for this app's package; returning
            // false reports the click as not handled.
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

        }

        //Notify user about events - centralised for easy methods flow handling
        public void NotifyUser(String message) {
                // The host activity is the context for the shared notifier.
                MFCommon.NotifyUser(message, getActivity());
        }



}

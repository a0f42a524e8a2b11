/*
 * Shows one preference page filling the activity's content area: the class named in EXTRA_PAGE, or
 * SettingsFragment when the extra is missing. A preference that names a fragment swaps in a
 * further page, and each such page is kept on the back stack. The Up button walks that back stack
 * before it finishes the activity. Leaving the screen hands the stored server address to MFCommon.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Hosts the settings pages: SettingsFragment (all pages, from each module's menu),
 * SettingsFragment_Simple (from the start screen) and the SettingsFragment_* pages a
 * preference with a fragment opens.
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /** Class name of the page to open first. */
    public static final String EXTRA_PAGE = "hu.cylevik.mfportable.settings_page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Settings");
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // shown page itself and adding one here would put a second page over it.
        if (savedInstanceState == null) {
            String page = getIntent().getStringExtra(EXTRA_PAGE);
            if (page == null) page = SettingsFragment.class.getName();
            Fragment fragment;
            // An unknown or unloadable class name in the extra falls back to the full settings
            // page instead of failing the launch.
            try {
                fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), page);
            } catch (Exception e) {
                fragment = new SettingsFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /** A changed server address takes effect when the settings are left. */
    @Override
    protected void onPause() {
        super.onPause();
        String server = MFCommon.get_PreferenceString(MFCommon.PREF_SERVER_URL, this);
        // A blank or whitespace-only address is skipped, so SetServerURL is never called with it.
        if (server.trim().length() > 0) MFCommon.SetServerURL(server);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // The preference's extras become the new page's arguments, and adding the transaction to
        // the back stack makes Back return to the calling page; returning true tells the
        // preference library the start was handled.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(pref.getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
        setTitle(pref.getTitle());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up pops one sub-page while any are stacked and only closes the activity from the
            // first page, the same as the Back key.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) getSupportFragmentManager().popBackStack();
            else finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

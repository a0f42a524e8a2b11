package hu.cylevik.mfportable;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Headless fragment retained across configuration changes. The editors park their instance state
 * here (pushData) instead of in the system Bundle, and take it back once (popData) after recreation.
 */
public class SavedInstanceFragment extends Fragment {
    static final String TAG = "SavedInstanceFragment";

    private Bundle data = null;

    public SavedInstanceFragment() {
        super();
        setRetainInstance(true);
    }

    /*
     * Returns the activity's retained fragment, adding it first if the activity has none yet.
     */
    public static SavedInstanceFragment getInstance(FragmentManager fm) {
        SavedInstanceFragment f = (SavedInstanceFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new SavedInstanceFragment();
            fm.beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
        }
        return f;
    }

    public void pushData(Bundle instanceState) {
        if (this.data == null) {
            this.data = instanceState;
        } else {
            this.data.putAll(instanceState);
        }
    }

    /*
     * Hands the parked state over and forgets it, so only the first caller after a recreation gets it.
     */
    public Bundle popData() {
        Bundle b = this.data;
        this.data = null;
        return b;
    }
}

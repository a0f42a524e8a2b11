package hu.cylevik.mfportable;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Headless fragment through which the editors park their instance state (pushData) instead of in the
 * system Bundle, and take it back once (popData) after a configuration change. The editors empty the
 * system Bundle, and with it the fragment manager's own saved state, so the Bundle is kept in the
 * activity's ViewModelStore, which outlives the recreated activity and fragment.
 */
public class SavedInstanceFragment extends Fragment {
    static final String TAG = "SavedInstanceFragment";

    public static class Holder extends ViewModel {
        Bundle data = null;
    }

    /*
     * Returns the activity's headless fragment, adding it first if the activity has none yet.
     */
    public static SavedInstanceFragment getInstance(FragmentManager fm) {
        SavedInstanceFragment f = (SavedInstanceFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new SavedInstanceFragment();
            fm.beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
        }
        return f;
    }

    private Holder getHolder() {
        return new ViewModelProvider(requireActivity()).get(Holder.class);
    }

    public void pushData(Bundle instanceState) {
        getHolder().data = instanceState;
    }

    /*
     * Hands the parked state over and forgets it, so only the first caller after a recreation gets it.
     */
    public Bundle popData() {
        Holder h = getHolder();
        Bundle b = h.data;
        h.data = null;
        return b;
    }
}

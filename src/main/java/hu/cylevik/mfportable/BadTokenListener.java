/*
 * Callback interface that hands a Toast to onBadTokenCaught.
 */
package hu.cylevik.mfportable;

import android.widget.Toast;

public interface BadTokenListener {
    void onBadTokenCaught(Toast toast);
}

package hu.cylevik.mfportable;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog: a spinner with a message, shown while a server or database job
 * runs.
 */
public class ProgressDialog2 extends ProgressDialog {

    public ProgressDialog2(Context context) {
        super(context);
    }

    public static ProgressDialog2 show(Context context, CharSequence title, CharSequence message) {
        ProgressDialog2 dialog = new ProgressDialog2(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setProgressStyle(STYLE_SPINNER);
        dialog.show();
        return dialog;
    }
}

/*
 * Shows a picker whose closed face is a single text entry and whose dialog edits one shared
 * boolean array. setItems must run first: it fills the items, sizes that array and sets the face
 * text. performClick opens the dialog over the array, onClick writes each tick into it, and
 * onCancel redraws the face and hands the array to the listener.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that lets the user tick several items in a dialog. The closed spinner shows the ticked
 * items joined by commas (or the "all" text when none or every item is ticked); the listener gets
 * the ticked flags when the dialog closes.
 */
public class MultiSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private List<String> items = new ArrayList<>();
    private boolean[] selected = new boolean[0];
    private String defaultText = "";
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Indices outside the array are ignored rather than throwing.
        if (which >= 0 && which < selected.length) selected[which] = isChecked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        RefreshText();
        // The listener gets the live array, so any change it makes alters the spinner's own ticks.
        if (listener != null) listener.onItemsSelected(selected);
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Passing the current array makes the dialog reopen with the earlier ticks.
        builder.setMultiChoiceItems(items.toArray(new CharSequence[0]), selected, this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling rather than dismissing sends OK through onCancel, the same path as
                // back or an outside touch, so text and listener update either way.
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(this);
        builder.show();
        return true;
    }

    /** Sets the items, none ticked, and the text shown while none is ticked. */
    public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
        this.items = new ArrayList<>(items);
        this.defaultText = allText;
        this.listener = listener;
        this.selected = new boolean[items.size()];
        RefreshText();
    }

    public boolean[] getSelected() {
        // Returns the internal array itself, not a copy.
        return selected;
    }

    private void RefreshText() {
        StringBuilder sb = new StringBuilder();
        // The flag stays true only if the list is non-empty and every item is ticked: for A, B, C
        // with A and C ticked the face reads "A, C", with all three ticked it reads the all text.
        boolean all = selected.length > 0;
        for (int i = 0; i < items.size(); i++) {
            // Assumes the array has at least items.size() slots, as setItems ensures.
            if (selected[i]) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(items.get(i));
            } else {
                all = false;
            }
        }
        String text = (sb.length() == 0 || all) ? defaultText : sb.toString();
        // A one-entry adapter makes the built text the spinner's only visible item.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text});
        setAdapter(adapter);
    }
}

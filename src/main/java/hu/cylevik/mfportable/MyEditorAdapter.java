package hu.cylevik.mfportable;

import android.content.Context;

import java.util.List;

/**
 * List adapter of the unit editors' browse pages: the same rows, index and filter as MyAdapter
 * over the user's own designs.
 */
public class MyEditorAdapter extends MyAdapter {

    private static final long serialVersionUID = 1L;

    public MyEditorAdapter(Context context, int textViewResourceId, List<MechRecord> items) {
        super(context, textViewResourceId, items);
    }
}

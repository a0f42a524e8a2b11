/*
 * Builds rows for a spinner from two parallel lists, names and their descriptions. getView and
 * getDropDownView both go through MakeRow, which differs only in the layout it inflates. The
 * drop-down layout starts as the closed layout until setDropDownViewResource replaces it.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of the name generator's ethnic groups: the group name with a second line of
 * its name counts, both in the closed spinner and in the drop-down.
 */
public class NamegenreAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final int resource;
    /**
     * Kept here because this class inflates drop-down rows itself and does not read the base
     * class's copy.
     */
    private int dropDownResource;
    private final List<String> names;
    private final List<String> descriptions;

    public NamegenreAdapter(Context context, int resource, List<String> names, List<String> descriptions) {
        super(context, resource, names);
        this.context = context;
        this.resource = resource;
        this.dropDownResource = resource;
        this.names = names;
        this.descriptions = descriptions;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        // The base call is kept so the base class stays in step, but MakeRow reads only this
        // field.
        this.dropDownResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return MakeRow(position, convertView, parent, resource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return MakeRow(position, convertView, parent, dropDownResource);
    }

    private View MakeRow(int position, View convertView, ViewGroup parent, int layout) {
        View v = convertView;
        // Inflating with the parent but without attaching gives the row the parent's layout
        // parameters; recycled views skip this.
        if (v == null) v = LayoutInflater.from(context).inflate(layout, parent, false);
        TextView line1 = (TextView) v.findViewById(android.R.id.text1);
        TextView line2 = (TextView) v.findViewById(android.R.id.text2);
        // Either text view may be missing from the layout, in which case its line is simply not
        // set.
        if (line1 != null) line1.setText(names.get(position));
        // A description list shorter than the name list gives an empty second line instead of an
        // index error.
        if (line2 != null) line2.setText(position < descriptions.size() ? descriptions.get(position) : "");
        return v;
    }
}

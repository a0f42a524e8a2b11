/*
 * Shows each Occupation_field as a row from rostereditor_ranklist_item, with the field name, a
 * type label and a suggested-salary line. The row view is reused through a ViewHolder kept in its
 * tag. The type label is found by matching the field's type code against a parallel array of
 * labels.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.cylevik.mfportable.RosterCommon.Occupation_field;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class RosterEditor_OccupationAdapter extends ArrayAdapter<Occupation_field> implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Context context;
    /**
     * The same list given to super; getCount and getItem read it directly.
     */
    private List<Occupation_field> itemList;

    public RosterEditor_OccupationAdapter(Context context, int textViewResourceId, List<Occupation_field> objects) {
        super(context, textViewResourceId, objects);
        this.itemList = objects;
        this.context = context;
    }

    public int getCount() {
        return this.itemList.size();
    }

    public Occupation_field getItem(int position) {
        return this.itemList.get(position);
    }

    /**
     * The id comes from the item's hashCode; a bad position gives 0.
     */
    public long getItemId(int position) {
        try {
            return this.itemList.get(position).hashCode();
        } catch (Exception ee) {
            return 0;

        }
    }

    private class ViewHolder {
        TextView name;

        TextView subtitle;
        TextView subtitle2;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.rostereditor_ranklist_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.rankname);
            holder.subtitle = (TextView) v.findViewById(R.id.rank_subtitle);
            holder.subtitle2 = (TextView) v.findViewById(R.id.rank_subtitle2);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        try {
            Occupation_field field = this.itemList.get(position);
            holder.name.setText(field.fieldname);
            String d1 = "";
            String d2 = "";
            // The index of field.type in OC_FIELD_CODES selects the label from OC_FIELDS, so the
            // arrays must stay aligned; an unknown type gives -1, the lookup throws, and the catch
            // blanks the row.
            d1 = RosterCommon.OC_FIELDS[Arrays.asList(RosterCommon.OC_FIELD_CODES).indexOf(field.type)];
            // For example, a salary of 1500 gives "Suggested salary: 1500.0 C-Bills".
            d2 = "Suggested salary: " + Double.toString(field.salary) + " C-Bills";

            holder.subtitle.setText(d1);
            holder.subtitle2.setText(d2);
            // The rank marker is hidden on every row this adapter binds.
            v.findViewById(R.id.rankmarker).setVisibility(View.GONE);


        } catch (Exception ee) {
            holder.name.setText("");
            holder.subtitle.setText("");
            holder.subtitle2.setText("");
        }
        return v;
    }


}

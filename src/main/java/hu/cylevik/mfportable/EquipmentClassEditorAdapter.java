/*
 * Lists equipment classes with their name, type subtitle and a badge for each editor that uses the
 * class. getView and getDropDownView both delegate to ViewGen, which reuses recycled rows through
 * a ViewHolder stored as the row's tag. Counts and items are read straight from the list passed to
 * the constructor. Classes with a negative type are shown as unknown, without subtitle or usage
 * row.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

public class EquipmentClassEditorAdapter extends ArrayAdapter<Mechtech_Eq_Class> implements Serializable {

    private final Context context;
    /**
     * The list given to the constructor; getCount and getItem read it directly.
     */
    private List<Mechtech_Eq_Class> itemList;
    private static final long serialVersionUID = 1L;

    private class ViewHolder {

        TextView name,subtitle,eq_class_used, eq_editor_m, eq_editor_ba, eq_editor_sv, eq_editor_cv, eq_editor_aero, eq_editor_ci, eq_editor_p;

    }

    public EquipmentClassEditorAdapter(Context context, int textViewResourceId, List<Mechtech_Eq_Class> objects) {
        super(context, textViewResourceId, objects);
        itemList = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Mechtech_Eq_Class getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the class's hashCode, so two items with equal hashes share an id.
        return itemList.get(position).hashCode();
    }

    public View ViewGen(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;
        // Inflates and looks up the row's views only for a new row; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.equipment_classeditorlist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.eq_class_name);
            viewHolder.subtitle = (TextView) rowView.findViewById(R.id.eq_class_subtitle);
            viewHolder.eq_class_used = (TextView) rowView.findViewById(R.id.eq_class_used);
            viewHolder.eq_editor_m = (TextView) rowView.findViewById(R.id.eq_editor_m);
            viewHolder.eq_editor_cv = (TextView) rowView.findViewById(R.id.eq_editor_cv);
            viewHolder.eq_editor_sv = (TextView) rowView.findViewById(R.id.eq_editor_sv);
            viewHolder.eq_editor_p = (TextView) rowView.findViewById(R.id.eq_editor_p);
            viewHolder.eq_editor_ci = (TextView) rowView.findViewById(R.id.eq_editor_ci);
            viewHolder.eq_editor_ba = (TextView) rowView.findViewById(R.id.eq_editor_ba);
            viewHolder.eq_editor_aero = (TextView) rowView.findViewById(R.id.eq_editor_aero);

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {

            Mechtech_Eq_Class item = itemList.get(position);
            viewHolder.name.setText(item.get_eq_class_name());
            viewHolder.subtitle.setText(item.get_eq_class_type_txt());

            boolean inplay=false;

            // Must have at least seven entries; the order is m, cv, sv, ba, p, aero, ci, which
            // differs from the holder's declaration order.
            Boolean[] usage = item.getEditorUsage();

            viewHolder.eq_editor_m.setVisibility(usage[0] ? View.VISIBLE : View.GONE);
            viewHolder.eq_editor_cv.setVisibility(usage[1] ? View.VISIBLE : View.GONE);
            viewHolder.eq_editor_sv.setVisibility(usage[2] ? View.VISIBLE : View.GONE);
            viewHolder.eq_editor_ba.setVisibility(usage[3] ? View.VISIBLE : View.GONE);
            viewHolder.eq_editor_p.setVisibility(usage[4] ? View.VISIBLE : View.GONE);
            viewHolder.eq_editor_aero.setVisibility(usage[5] ? View.VISIBLE : View.GONE);
            viewHolder.eq_editor_ci.setVisibility(usage[6] ? View.VISIBLE : View.GONE);

            // True when the class is used by at least one editor.
            inplay = usage[0] || usage[1] || usage[2] || usage[3] || usage[4] || usage[5] || usage[6];

            // A type of -1 or lower marks a class this list cannot classify.
            if(item._eq_class_type> -1) {
                rowView.findViewById(R.id.eq_class_used_row).setVisibility(View.VISIBLE);
                viewHolder.subtitle.setVisibility(View.VISIBLE);
                if (!inplay) {
                    viewHolder.eq_class_used.setText("Class not used in any Editors");
                }
                else viewHolder.eq_class_used.setText("Used on");
            } else {        // This is a unknown class. Can't do anything with it.
                rowView.findViewById(R.id.eq_class_used_row).setVisibility(View.GONE);
                viewHolder.subtitle.setVisibility(View.GONE);
                viewHolder.eq_class_used.setText("");
            }

        } catch (Exception e) {
            // A short usage array or a null entry lands here; name and subtitle are blanked, but
            // badge visibility stays as the recycled row left it.
            viewHolder.name.setText("");
            viewHolder.subtitle.setText("");
        }


        return rowView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both the normal and the drop-down row come from ViewGen, so they share one layout.
        return ViewGen(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return ViewGen(position, convertView, parent);
    }

}

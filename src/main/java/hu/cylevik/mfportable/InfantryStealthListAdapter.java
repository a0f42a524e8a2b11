/*
 * Renders InfantryCommon.StealthArmorType entries in the weaponlist_item row layout, for both list
 * and dropdown, through one ViewGen that reuses a ViewHolder kept in the view tag. Only the name
 * and one line of to-hit and ECM values carry data. The crits and tons fields of the shared layout
 * stay empty.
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

public class InfantryStealthListAdapter extends ArrayAdapter<InfantryCommon.StealthArmorType> implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Context context;
    private final List<InfantryCommon.StealthArmorType> itemList;

    public InfantryStealthListAdapter(Context context, int layoutResourceId, List<InfantryCommon.StealthArmorType> item) {
        super(context, layoutResourceId, item);
        itemList = item;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public InfantryCommon.StealthArmorType getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each entry's hashCode, so they depend on how StealthArmorType defines it.
        return itemList.get(position).hashCode();
    }

    private class ViewHolder {
        TextView name;
        TextView subtitle1;
        TextView subtitle3;
        TextView crits;
        TextView tons;
    }

    private View ViewGen(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A row is inflated and its views looked up only when no view is offered for reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.weaponlist_item, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.weaponlist_name);
            viewHolder.subtitle1 = (TextView) convertView.findViewById(R.id.weaponlist_subtitle1);
            viewHolder.subtitle3 = (TextView) convertView.findViewById(R.id.weaponlist_subtitle3);
            viewHolder.crits = (TextView) convertView.findViewById(R.id.weaponlist_crits);
            viewHolder.tons = (TextView) convertView.findViewById(R.id.weaponlist_tons);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        InfantryCommon.StealthArmorType weapon = itemList.get(position);

        viewHolder.name.setText(weapon.name);
        // Both are set to empty on every bind, so a recycled row shows no leftover text in those
        // fields.
        viewHolder.crits.setText("");
        viewHolder.tons.setText("");
        // Values are joined as they are; camo 1 and IR 2 give "Camo To-Hit:1 | IR To-Hit:2 | ECM
        // Effect:" followed by ecm_effect.
        viewHolder.subtitle1.setText("Camo To-Hit:" + weapon.camo_to_hit_modifier + " | IR To-Hit:" + weapon.ir_to_hit_modifier + " | ECM Effect:" + weapon.ecm_effect);
        // The third line is the same fixed label for every entry.
        viewHolder.subtitle3.setText("Infantry Stealth System");
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ViewGen(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return ViewGen(position, convertView, parent);
    }
}

/*
 * Renders InfantryCommon.SpecializedInfantry entries in the weaponlist_item row layout, for both
 * list rows and the dropdown. getView and getDropDownView share ViewGen. It inflates a row once,
 * caches its text views in a ViewHolder stored as the view tag, and refills them on every call,
 * recycled views included.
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

public class InfantrySpecializationListAdapter extends ArrayAdapter<InfantryCommon.SpecializedInfantry> implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Context context;
    private final List<InfantryCommon.SpecializedInfantry> itemList;

    public InfantrySpecializationListAdapter(Context context, int layoutResourceId, List<InfantryCommon.SpecializedInfantry> item) {
        super(context, layoutResourceId, item);
        itemList = item;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Count and items read the list given to the constructor, the same one passed to super.
        return itemList.size();
    }

    @Override
    public InfantryCommon.SpecializedInfantry getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each entry's hashCode, so they depend on how SpecializedInfantry defines
        // it.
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

        InfantryCommon.SpecializedInfantry weapon = itemList.get(position);

        viewHolder.name.setText(weapon.name);
        // An mp of -1 or lower clears the movement text; mp 3 shows "MP:3 (" then mp_type and ")".
        if (weapon.mp > -1)
            viewHolder.crits.setText("MP:" + Integer.toString(weapon.mp) + " (" + weapon.mp_type + ")");
        else viewHolder.crits.setText("");
        // Double.toString keeps the decimal form, so 0.5 shows as "0.5t/trooper".
        viewHolder.tons.setText(Double.toString(weapon.added_tons_per_trooper) + "t/trooper");
        // Each limit above -1 prints as a number, otherwise "Spec". For max_squad 7, max_platoon
        // -1 and max_squads 4 the line reads "Max Squad:7 | Max Platoon:Spec/4 | Max.Sec.Weapon:"
        // plus the secondary weapon count.
        String str_mt = "Spec";
        if (weapon.max_squad > -1) str_mt = Integer.toString(weapon.max_squad);
        String str_mp = "Spec";
        if (weapon.max_platoon > -1) str_mp = Integer.toString(weapon.max_platoon);
        String str_mps = "Spec";
        if (weapon.max_squads > -1) str_mps = Integer.toString(weapon.max_squads);
        viewHolder.subtitle1.setText("Max Squad:" + str_mt + " | Max Platoon:" + str_mp + "/" + str_mps + " | Max.Sec.Weapon:" + Integer.toString(weapon.max_secondary_weapons));
        viewHolder.subtitle3.setText("Availability: " + weapon.tech_rating + "/" + weapon.availability);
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

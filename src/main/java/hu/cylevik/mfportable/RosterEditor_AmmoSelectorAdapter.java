/*
 * Shows Mechtech_ammo entries as rows in both the list and the dropdown, since getView and
 * getDropDownView both call ViewGen. ViewGen inflates a row once and caches its child views in a
 * ViewHolder kept in the view's tag. Each bind fills in the name, the two subtitle lines, a "used
 * by" badge and a custom marker for high ids, and it hides the checkbox, favicon and sync
 * controls.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

public class RosterEditor_AmmoSelectorAdapter extends ArrayAdapter<Mechtech_ammo> implements Serializable {

    /**
     * A fixed ARGB color for the names of custom entries.
     */
    public static final int CUSTOM_DESIGN_COLOR = 0xFF323282;

    /**
     * A public, non-final field, so a caller can change the normal name color for one adapter.
     */
    public int NORMAL_DESIGN_COLOR = 0xFF323232;
    private static final long serialVersionUID = 1L;
    private final Context context;
    /**
     * The same list given to super; getCount and getItem read it directly.
     */
    private List<Mechtech_ammo> itemList;

    public RosterEditor_AmmoSelectorAdapter(Context context, int textViewResourceId, List<Mechtech_ammo> objects) {
        super(context, textViewResourceId, objects);
        this.itemList = objects;
        this.context = context;
    }

    public int getCount() {
        return this.itemList.size();
    }

    public Mechtech_ammo getItem(int position) {
        return this.itemList.get(position);
    }

    /**
     * The id comes from the item's hashCode; a bad position gives 0 instead of throwing.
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
        TextView usedby;
        TextView custom_marker;
        LinearLayout favicon;
        CheckBox selected;
    }

    public View ViewGen(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A new row is inflated only when no view is recycled; recycled views bring their holder
        // in the tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.ammoselectorlist_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.weapon_name);
            holder.subtitle = (TextView) v.findViewById(R.id.weapon_subtitle);
            holder.subtitle2 = (TextView) v.findViewById(R.id.weapon_subtitle2);
            holder.favicon = (LinearLayout) v.findViewById(R.id.weaponlist_favicon);
            holder.selected = (CheckBox) v.findViewById(R.id.weaponlist_checkbox);
            holder.custom_marker = (TextView) v.findViewById(R.id.custom_marker);
            holder.usedby = (TextView) v.findViewById(R.id.weapon_usedby);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        try {
            Mechtech_ammo a = this.itemList.get(position);
            v.findViewById(R.id.weaponlist_checkbox_container).setVisibility(View.GONE);
            v.findViewById(R.id.weaponlist_favicon).setVisibility(View.GONE);
            v.findViewById(R.id.weaponlist_nosync).setVisibility(View.GONE);
            holder.name.setText(a.get_ammo_name());
            holder.subtitle.setText(a.get_property());
            holder.subtitle2.setText(a.get_btinfo());

            String cellnametext = "";
            int csscolor = R.drawable.rounded_rectangle_background_green_small;

            // A _usedby of 0 shows "IS" on light blue, 1 shows "Clan" on light orange, and any
            // other value shows "All" on green.
            switch (a._usedby) {
                case 0:
                    cellnametext = "IS";
                    csscolor = R.drawable.rounded_rectangle_background_lightblue_small;
                    break;
                case 1:
                    cellnametext = "Clan";
                    csscolor = R.drawable.rounded_rectangle_background_lightorange_small;
                    break;

                default:
                    cellnametext = "All";
                    csscolor = R.drawable.rounded_rectangle_background_green_small;
                    break;
            }

            holder.usedby.setText(cellnametext);
            LinearLayout og = (LinearLayout) v.findViewById(R.id.weapon_usedbycell);
            og.setBackgroundResource(csscolor);

            // For example, id 100000 gets the marker and the custom color, while 99999 does not;
            // both branches set the color because recycled rows keep the previous one.
            if (a.get_id() > 99999) {
                holder.custom_marker.setVisibility(View.VISIBLE);
                holder.name.setTextColor(CUSTOM_DESIGN_COLOR);
            } else {
                holder.custom_marker.setVisibility(View.GONE);
                holder.name.setTextColor(NORMAL_DESIGN_COLOR);
            }

        } catch (Exception ee) {
            // On failure, name and subtitle are blanked and favicon and checkbox hidden; other
            // fields keep whatever the recycled row held.
            holder.name.setText("");
            holder.subtitle.setText("");
            holder.favicon.setVisibility(View.GONE);
            holder.selected.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return (this.ViewGen(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return (this.ViewGen(position, convertView, parent));
    }


}

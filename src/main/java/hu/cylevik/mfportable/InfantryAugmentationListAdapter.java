/*
 * Builds list or spinner rows for augmentation entries on the shared weaponlist_item layout.
 * getView and getDropDownView both call ViewGen. ViewGen reuses a recycled row through its
 * ViewHolder tag or inflates a new one. It then writes the item's name, tech rating, max number,
 * introduction, cost and equipment name into the row.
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

public class InfantryAugmentationListAdapter extends ArrayAdapter<Mechtech_Aug> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Shared with the superclass; getCount, getItem and getItemId read it directly.
     */
    private final List<Mechtech_Aug> itemList;
    private final Context context;
    private class ViewHolder {
        TextView name;
        TextView crits;
        TextView tons;
        TextView subtitle1;
        TextView subtitle3;
    }

    public InfantryAugmentationListAdapter(Context context, int textViewResourceId,
                                           List<Mechtech_Aug> objects) {
        super(context, textViewResourceId, objects);
        this.itemList = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Mechtech_Aug getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from hashCode, so items with equal hashes share an id.
        return itemList.get(position).hashCode();
    }

    private View ViewGen(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View retView = convertView;
        // With no row to recycle, one is inflated and its TextViews are kept in a ViewHolder set
        // as the tag; recycled rows get their holder back from getTag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            retView = inflater.inflate(R.layout.weaponlist_item, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) retView.findViewById(R.id.weaponlist_name);
            viewHolder.subtitle1=(TextView) retView.findViewById(R.id.weaponlist_subtitle1);
            viewHolder.subtitle3=(TextView) retView.findViewById(R.id.weaponlist_subtitle3);
            viewHolder.crits=(TextView) retView.findViewById(R.id.weaponlist_crits);
            viewHolder.tons=(TextView) retView.findViewById(R.id.weaponlist_tons);

            retView.setTag(viewHolder);
        }
        else viewHolder = (ViewHolder) convertView.getTag();
        Mechtech_Aug item = itemList.get(position);

        // Each of the five fields is written on every call, crits with an empty string, so a
        // recycled row shows nothing left over from its previous item.
        viewHolder.name.setText(item.augmentation);
        viewHolder.crits.setText("");
        viewHolder.tons.setText(item.tech_rating);
        // maxnumber is printed via Integer.toString and cost via MFCommon.dc.format, while
        // latest_intro is concatenated as it is.
        viewHolder.subtitle1.setText("Max number:"+Integer.toString(item.maxnumber)+" | Introduction:"+item.latest_intro+" | Cost:"+MFCommon.dc.format(item.cost));
        viewHolder.subtitle3.setText(item.equipment_name);
        return retView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ViewGen(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent){
        return ViewGen(position, convertView, parent);
    }

}

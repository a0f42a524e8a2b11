/*
 * Builds the rows of a list or spinner of ammunition entries from a caller-supplied list, using
 * the shared weaponlist_item layout. getView and getDropDownView both go through ViewGen. ViewGen
 * reuses a recycled row and its ViewHolder tag or inflates a new one, then fills the text from the
 * item at that position. The techbase pair, set in the constructor or later through setTechbase,
 * decides whether a name gets a suffix from usedbycodes.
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

public class InfantryAmmoListAdapter extends ArrayAdapter<Mechtech_ammo> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The same list handed to the superclass; count, items and ids are all read from it directly
     * rather than from the superclass.
     */
    private final List<Mechtech_ammo> itemList;
    private final Context context;
    private int techbase;
    private int techbase_internal;
    private int utype;
    private class ViewHolder {
        TextView name;
        TextView crits;
        TextView tons;
        TextView subtitle1;
        TextView subtitle3;
    }
    /**
     * Indexed by get_usedby(): 0 picks "(IS)" and 1 picks "(C)"; a usedby of 2 never reaches this
     * array.
     */
    private static final String[] usedbycodes={"(IS)","(C)"};

    public InfantryAmmoListAdapter(Context context, int textViewResourceId,
                                   List<Mechtech_ammo> objects, int techbase, int techbase_internal) {
        super(context, textViewResourceId, objects);
        this.itemList = objects;
        this.context = context;
        this.techbase = techbase;
        this.techbase_internal = techbase_internal;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Mechtech_ammo getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so two items with equal hashes report the same id.
        return itemList.get(position).hashCode();
    }

    private View ViewGen(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View retView = convertView;
        // A null convertView means there is no row to recycle, so one is inflated and its five
        // TextViews are cached in a ViewHolder tag; reuse then skips findViewById.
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

        Mechtech_ammo item = itemList.get(position);
        String tname = item.get_ammo_name();

        // Rows for items with an id of 0 or below are returned with all text cleared.
        if (item.get_id()>0) {
            // On a mixed tech base, tag ammo that belongs to the other tech base
            if (this.techbase == 2 && this.techbase_internal != item.get_usedby() && item.get_usedby()!=2) tname += " " + usedbycodes[item.get_usedby()];
            viewHolder.name.setText(tname);
            viewHolder.crits.setText(Integer.toString(item.getCrit()) + " bomb point(s)");
            viewHolder.tons.setText("");
            viewHolder.subtitle1.setText("Damage:"+item.get_damage()+" ("+item.get_damage_type()+") | Tech Rating:"+item.get_tech_rating()+" | Cost:"+item.get_ammo_cost());
            viewHolder.subtitle3.setText(item.get_eq_class_name());
        } else {
            // Every field must be cleared because a recycled row would otherwise still show the
            // text of the item it last displayed.
            viewHolder.name.setText("");
            viewHolder.crits.setText("");
            viewHolder.tons.setText("");
            viewHolder.subtitle1.setText("");
            viewHolder.subtitle3.setText("");
        }
        return retView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed view and the dropdown rows both come from ViewGen, so they look the same.
        return ViewGen(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent){
        return ViewGen(position, convertView, parent);
    }
    /**
     * Only stores the values; rows already on screen keep their old suffixes until rebuilt, since
     * nothing here triggers a refresh.
     */
    public void setTechbase(int techbase, int techbase_internal) {
        this.techbase=techbase;
        this.techbase_internal=techbase_internal;
    }
    public void setUtype(int utype) {
        this.utype=utype;
    }
}

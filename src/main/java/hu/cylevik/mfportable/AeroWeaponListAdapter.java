/*
 * Feeds a list of Mechtech_wpn items to an Android list or spinner, building each row from the
 * weaponlist_item layout. getView and getDropDownView both go through ViewGen, which reuses a
 * recycled row through its ViewHolder tag and fills in the name, crits, mass and two subtitle
 * lines. Items with a positive id are shown as weapons, and the rest as entries whose damage or
 * armor value is set directly. techbase, techbase_internal and utype are adapter state read while
 * binding each row, so rows already shown keep their old text until they are bound again.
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

public class AeroWeaponListAdapter extends ArrayAdapter<Mechtech_wpn> implements Serializable {


    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups; it is
     * stored as the row's tag.
     */
    private class ViewHolder {
        TextView name;
        TextView subtitle1;
        TextView subtitle3;
        TextView crits;
        TextView tons;
    }

    private static final long serialVersionUID = 1L;
    private final List<Mechtech_wpn> itemList;
    private final Context context;
    /**
     * Passed to AeroCommon.getCrit for the slot count; it stays 0 until setUtype is called.
     */
    private int utype;
    private int techbase;
    private int techbase_internal;
    /**
     * Suffixes chosen by an item's usedby: 0 gives "(IS)" and 1 gives "(C)".
     */
    private static final String[] usedbycodes= {"(IS)","(C)"};

    public AeroWeaponListAdapter(Context context, int textViewResourceId, List<Mechtech_wpn> objects,
                                 int techbase, int techbase_internal) {
        super(context, textViewResourceId, objects);
        // The list is kept by reference, so getCount and getItem follow later changes made to it.
        this.itemList = objects;
        this.context = context;
        this.techbase=techbase;
        this.techbase_internal=techbase_internal;
    }


    @Override
    public int getCount() {
        return itemList.size();
    }


    @Override
    public Mechtech_wpn getItem(int position) {
        return itemList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Uses the item's hashCode as the id, not the position.
        return itemList.get(position).hashCode();
    }

    private View ViewGen(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are cached in a new holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.weaponlist_item, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.weaponlist_name);
            holder.subtitle1 = convertView.findViewById(R.id.weaponlist_subtitle1);
            holder.subtitle3 = convertView.findViewById(R.id.weaponlist_subtitle3);
            holder.crits = convertView.findViewById(R.id.weaponlist_crits);
            holder.tons = convertView.findViewById(R.id.weaponlist_tons);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        Mechtech_wpn ourItem = itemList.get(position);
        String name;
        name=ourItem.get_wpn_name();


        // Positive ids get the full weapon details; zero or negative ids get the direct-value
        // layout below.
        if (ourItem.get_id()> 0) {
            // mark weapons of the other techbase on mixed-tech units
            if ((techbase==2)&&(techbase_internal!=ourItem.get_usedby()))
                if (ourItem.get_usedby()!=2) {
                // Example: with techbase 2, techbase_internal 0 and an item whose usedby is 1, "X"
                // becomes "X (C)". Items with usedby 2 get no suffix, and neither do items that
                // match techbase_internal.
                name += " " + usedbycodes[ourItem.get_usedby()];
                }

            holder.name.setText(name);
            holder.crits.setText(AeroCommon.getCrit(ourItem,utype) + "slot(s)");
            holder.tons.setText(ourItem.vis_mass + "t");
            // An empty aero damage string is shown as "NA".
            holder.subtitle1.setText("Heat:" + ourItem.get_aero_heat() + " | Range:" + ourItem.get_rangetxt() +
                    " | Damage:" + (ourItem.get_damage_aero().length() > 0 ? ourItem.get_damage_aero() : "NA") +
                    " | Rules:" + ourItem.get_rules_level());

            holder.subtitle3.setText(ourItem.getAerospace_class() + " (" + ourItem.get_eq_class_name() + ")");

            // Ids above 99999 are drawn blue and all others dark grey. The colour is set on every
            // bind because a recycled row may still carry the other colour.
            if (ourItem.get_id() > 99999)
                holder.name.setTextColor(0xFF3232B2); //blue
            else
                holder.name.setTextColor(0xFF202020); //dark grey
        }
        else
        {
            holder.name.setText(name);
            holder.name.setTextColor(0xFF202020); //dark grey
            // Crits and tons are blanked because a recycled row may still hold a weapon's values.
            holder.crits.setText("");
            holder.tons.setText("");
            // Equipment id 4 gets the "Physical Attacks" labels; any other id gets the
            // damage/armor labels with its rules level.
            if (ourItem.get_mechtech_eq_id()!=4) {
                holder.subtitle1.setText("Damage/Armor value set directly");
                holder.subtitle3.setText(ourItem.get_rules_level() + " rules");
            }else {
                holder.subtitle1.setText("Damage value set directly");
                holder.subtitle3.setText("Physical Attacks");
            }
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ViewGen(position,convertView,parent);
    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and binding as the closed view.
        return ViewGen(position,convertView,parent);
    }

    /**
     * Only stores the values; existing rows pick them up the next time they are bound.
     */
    public void setTechbase(int techbase, int techbase_internal){
        this.techbase=techbase;
        this.techbase_internal=techbase_internal;
    }
    public void setUtype(int utype){this.utype=utype;}
}

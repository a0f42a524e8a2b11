/*
 * Adapter that draws Mechtech_wpn records as weapon rows in both a list and a spinner dropdown,
 * using one shared ViewGen. Each row shows name, slots, mass in kg, range and damage, ammo details
 * and class with tech rating. A tech-base suffix is added for mixed tech bases. The tech base
 * fields are set in the constructor and can be changed with setTechbase.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class BAWeaponListAdapter extends ArrayAdapter<Mechtech_wpn> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Context context;
    /**
     * Indexed by a weapon's get_usedby value: 0 gives "(IS)", 1 gives "(C)", 2 gives no suffix.
     */
    public static final String[] usedbycodes=new String[]{"(IS)","(C)",""};
    private final List<Mechtech_wpn> itemList;
    private int techbase;
    private int techbase_internal ;


    public BAWeaponListAdapter(Context context, int unusedResourcedId, List<Mechtech_wpn> itemList,int techbase,int techbase_internal) {
        super(context, unusedResourcedId, itemList);
        this.itemList = itemList;
        this.context = context;
        this.techbase=techbase;
        this.techbase_internal=techbase_internal;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Mechtech_wpn getItem(int i) {
        return itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the item's hashCode; a bad index returns 0 instead of throwing.
        try {
            return itemList.get(i).hashCode();
        } catch (Exception e) {
            return 0;
        }
    }

    private class ViewHolder {
        TextView name;
        TextView subtitle1;
        TextView subtitle3;
        TextView crits;
        TextView tons;
    }

    private View ViewGen (int pos,View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Rows are inflated once and their TextViews cached in a ViewHolder tag; recycled views
        // reuse the tag, so all five fields must be set on every path below to clear old values.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.weaponlist_item, null);

            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.weaponlist_name);
            holder.subtitle1 = (TextView) view.findViewById(R.id.weaponlist_subtitle1);
            holder.subtitle3 = (TextView) view.findViewById(R.id.weaponlist_subtitle3);
            holder.crits = (TextView) view.findViewById(R.id.weaponlist_crits);
            holder.tons = (TextView) view.findViewById(R.id.weaponlist_tons);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Mechtech_wpn item = itemList.get(pos);
        String equipment="";
        String s2 ="";
        String s3 ="";


        equipment = item.get_wpn_name();

        if (item.get_id()>0) {
            // The suffix only appears when the unit's techbase is 2 and the weapon belongs to the
            // other base. For example, techbase 2, techbase_internal 0 and usedby 1 give "name
            // (C)"; usedby 2 never adds one.
            if ((techbase==2)&&(techbase_internal!=item.get_usedby())&&(item.get_usedby()!=2)) equipment+=" "+usedbycodes[item.get_usedby()];

            holder.name.setText(equipment);

            holder.crits.setText(item.crit_ba + "slot(s)");
            holder.tons.setText(item.vis_mass_kg + "kg");

            // Equipment ids 575 to 581 show the short range as "Base Range"; all others show the
            // range text.
            if ((item.get_mechtech_eq_id()>=575)&&(item.get_mechtech_eq_id()<=581)) s2 = "Base Range:" + item.get_range_s() + " | Damage:" +item.get_damage();
            else s2 = "Range:" + item.get_rangetxt() + " | Damage:" +item.get_damage();
            // For ids outside MISSILE_EQUIPMENT_IDS the ammo is shown only when it is above zero;
            // missile ids always show kg per extra shot.
            if (!Arrays.asList(BACommon.MISSILE_EQUIPMENT_IDS).contains(item.get_mechtech_eq_id())) {
                if (item.get_ammo()>0.0){
                    s2+=" | Ammo:"+item.get_ammo()+" ("+item.getAmmo_kg_per_shot()+" kg/ extra shots)";
                }
            }
            else s2+=" | "+item.getAmmo_kg_per_shot()+" kg/ extra shots";
            s3 = item.get_eq_class_name() + " | Tech Rating:" + item.get_tech_rating();
            holder.subtitle1.setText(s2);

            holder.subtitle3.setText(s3);

            // Ids above 99999 are drawn blue, all others dark grey.
            if (item.get_id()>99999) holder.name.setTextColor(0xFF3232B2); //blue
            else holder.name.setTextColor(0xFF202020); //dark grey
        } else {
            // Items with id 0 or below have no slots or mass. Equipment id 4 is labelled as a
            // physical attack, and any other id as a directly set damage or armor value.
            holder.name.setText(equipment);
            holder.name.setTextColor(0xFF202020); //dark grey
            holder.crits.setText("");
            holder.tons.setText("");
            if (item.get_mechtech_eq_id()!=4) {
                holder.subtitle1.setText("Damage/Armor value set directly");
                holder.subtitle3.setText("");
            } else {
                holder.subtitle1.setText("Damage value set directly");
                holder.subtitle3.setText("Physical Attacks");
            }

        }


        return view;
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return ViewGen(pos,convertView,parent);
    }
    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
        return ViewGen(pos,convertView,parent);
    }

    /**
     * The change only affects rows drawn afterwards; the adapter is not notified here.
     */
    public void setTechbase (int techbase,int techbase_internal) {
        this.techbase=techbase;
        this.techbase_internal=techbase_internal;
    }

}

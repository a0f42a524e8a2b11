/*
 * Binds a list of Mechtech_wpn items to rows of the weaponlist_item layout, for both the list and
 * its drop-down, with both paths going through ViewGen. Items whose equipment id is in
 * AP_EQUIPMENT_IDS show mass in kilograms and a classification phrase built from a shared code
 * table. Other items show tonnage, a crew count and ammo per ton. The tech-base values given at
 * construction or through setTechbase decide when a name gets a tech-base suffix.
 */
package hu.cylevik.mfportable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class InfantryWeaponListAdapter extends ArrayAdapter<Mechtech_wpn> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Context context;
    private final List<Mechtech_wpn> itemList;
    private boolean roundtokg;
    /**
     * One table serves all four code fields read by getAPClassification, so a code maps to the
     * same name whichever field it appears in.
     */
    private final HashMap<String,String> eqtype_codes;
    /**
     * Indexed by an item's get_usedby value, where 0 gives "(IS)" and 1 gives "(C)"; ViewGen never
     * indexes it with 2.
     */
    private static final String [] usedbycodes={"(IS)","(C)"};
    private int techbase,techbase_internal;

    @SuppressLint("UseSparseArrays")
    public InfantryWeaponListAdapter(Context context, int layoutResourceId, List<Mechtech_wpn> items,int techbase_used,int techbase_player_prefer) {
        super(context, layoutResourceId, items);
        this.itemList = items;
        this.context = context;
        techbase=techbase_used;
        techbase_internal=techbase_player_prefer;

        eqtype_codes = new HashMap<>();
        eqtype_codes.put("S", "Small");
        eqtype_codes.put("M", "Medium");
        eqtype_codes.put("ST", "Standard");
        eqtype_codes.put("ME", "Melee");
        eqtype_codes.put("SP", "Support");

        eqtype_codes.put("(B)", "Ballistic");
        eqtype_codes.put("(E)", "Energy");
        eqtype_codes.put("(M)", "Missile");
        eqtype_codes.put("(P)", "Point-Blank");
        eqtype_codes.put("A", "Anti-Aircraft");
        eqtype_codes.put("B", "Heavy Burst");
        eqtype_codes.put("F", "Flame-Based");
        eqtype_codes.put("N", "Non-Penetrating");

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
        return getItem(position).hashCode();
    }
    /**
     * Takes each of the four codes that is non-empty and found in eqtype_codes, joins their names
     * with spaces, drops the leading space and adds " Weapon". For example, class "S" and damage
     * type "(E)" with no other match give "Small Energy Weapon". If nothing matches, the result is
     * an empty string with no suffix.
     */
    private String getAPClassification(Mechtech_wpn p) {
        String r="";
        if (p.eqcode_class.length()>0 && eqtype_codes.get(p.eqcode_class)!=null) {r=r+" "+eqtype_codes.get(p.eqcode_class);}
        if (p.eqcode_type.length()>0 && eqtype_codes.get(p.eqcode_type)!=null) {r=r+" "+eqtype_codes.get(p.eqcode_type);}
        if (p.eqcode_damagetype.length()>0 && eqtype_codes.get(p.eqcode_damagetype)!=null) {r=r+" "+eqtype_codes.get(p.eqcode_damagetype);}
        if (p.eqcode_specialfeature.length()>0 && eqtype_codes.get(p.eqcode_specialfeature)!=null) {r=r+" "+eqtype_codes.get(p.eqcode_specialfeature);}
        return (r.length()>0?(r.substring(1)+" Weapon"):r);
    }

    @SuppressLint("SetTextI18n")
    private View ViewGen(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its text
        // views are looked up once and kept in a ViewHolder in the row's tag; recycled rows read
        // them back from that tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.weaponlist_item, null);
            holder = new ViewHolder();

            holder.name = (TextView) row.findViewById(R.id.weaponlist_name);
            holder.subtitle1 = (TextView) row.findViewById(R.id.weaponlist_subtitle1);
            holder.subtitle3 = (TextView) row.findViewById(R.id.weaponlist_subtitle3);
            holder.crits = (TextView) row.findViewById(R.id.weaponlist_crits);
            holder.tons = (TextView) row.findViewById(R.id.weaponlist_tons);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Mechtech_wpn fta = itemList.get(position);


        String usebynote=fta.get_wpn_name();
        if (fta.get_id()>0) {
            // The suffix is added only when techbase is 2, the item's get_usedby differs from the
            // preferred tech base, and get_usedby is not 2.
            if (techbase == 2 && (techbase_internal != fta.get_usedby()) && fta.get_usedby() != 2) {
                usebynote += " " + usedbycodes[fta.get_usedby()];
            }
            holder.name.setText(usebynote);

            // Each branch writes all five text views, since a recycled row would otherwise keep
            // the previous item's text. In the weapon branch, crew is 2 below 2 tons and the mass
            // rounded up from there, so 2.3 tons shows Crew:3.
            if (Arrays.asList(SupportCommon.AP_EQUIPMENT_IDS).contains(fta._mechtech_eq_id)) {
                holder.crits.setText("Crew:" + fta.aerospace_class);
                holder.tons.setText(fta.vis_mass_kg + "kg");
                holder.subtitle3.setText(getAPClassification(fta));
                holder.subtitle1.setText("Range:" + fta.get_range_s() + " | Damage:" + fta.get_damage() + " | Type:" + fta._wpn_type + " | Availability: " + fta.get_tech_rating());
            } else {
                //Weapons
                holder.crits.setText("Crew:" + (fta.mass_in_tons < 2 ? "2" : Integer.toString((int) Math.ceil(fta.mass_in_tons))));
                holder.tons.setText(fta.vis_mass + "t");
                holder.subtitle3.setText(fta.get_eq_class_name());
                holder.subtitle1.setText("Range:" + fta.get_rangetxt() + " | Damage:" + fta.get_damage() + " | Ammo:" + fta._ammo + "/ton | Availability: " + fta.get_tech_rating());
            }

            // Ids above 99999 get a different name colour; the else branch sets the default colour
            // back so a recycled row does not keep it.
            if (fta.get_id()>99999) {
                holder.name.setTextColor(0xff3232b2);
            } else {
                holder.name.setTextColor(0xff202020);
            }

        } else {
            // A non-positive id shows only the name in the default colour. The subtitles stay
            // empty except for mechtech eq id 4, which shows fixed physical-attack text.
            holder.name.setText(usebynote);
            holder.name.setTextColor(0xff202020);
            holder.crits.setText("");
            holder.tons.setText("");
            if (fta.get_mechtech_eq_id()!=4) {
                holder.subtitle1.setText("");
                holder.subtitle3.setText("");
            } else {
                holder.subtitle1.setText("Damage value set directly");
                holder.subtitle3.setText("Physical Attacks");
            }
        }

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ViewGen(position, convertView, parent);
    }


    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return ViewGen(position,convertView,parent);
    }


    private class ViewHolder {
        TextView name;
        TextView subtitle1;
        TextView subtitle3;
        TextView crits;
        TextView tons;
    }

    /**
     * Only stores the new values; rows pick them up when ViewGen next draws them, and this method
     * does not ask the list to redraw.
     */
    public void setTechbase(int techbase_used,int techbase_player_prefer) {
        techbase=techbase_used;
        techbase_internal=techbase_player_prefer;
    }
}

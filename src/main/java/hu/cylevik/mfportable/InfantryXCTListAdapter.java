/*
 * Shows XCTTroop entries in the same weaponlist_item row layout used for weapons, for both the
 * list and its drop-down. The constructor turns the given armor list into an id-to-name table
 * once, and ViewGen uses that table to spell out the armor each troop needs. Armor added to that
 * list later is not seen. Both getView and getDropDownView go through ViewGen, which recycles rows
 * through a ViewHolder kept in the row's tag.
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
import java.util.HashMap;
import java.util.List;

public class InfantryXCTListAdapter extends ArrayAdapter<InfantryCommon.XCTTroop> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Context context;
    private final List<InfantryCommon.XCTTroop> itemList;
    private final HashMap<Integer,String> infarmors;

    @SuppressLint("UseSparseArrays")
    public InfantryXCTListAdapter(Context context, int layoutResourceId, List<InfantryCommon.XCTTroop> items, List<InfantryCommon.InfantryArmor> armorlist) {
        super(context, layoutResourceId, items);
        this.itemList = items;
        this.context = context;
        // Keyed by armor id; if two armors share an id, the later one in the list wins.
        infarmors=new HashMap<>();
        for (InfantryCommon.InfantryArmor ia:armorlist) {
            infarmors.put(ia.id,ia.name);
        }
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public InfantryCommon.XCTTroop getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @SuppressLint("SetTextI18n")
    private View ViewGen(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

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

        InfantryCommon.XCTTroop fta = itemList.get(position);

        holder.name.setText(fta.name);
        // The crits field is not used for troops but is still cleared, so a recycled row shows
        // nothing left over there; the tons field shows the troop code in parentheses.
        holder.crits.setText("");
        holder.tons.setText("("+fta.code+")");


        String reqarmor="";
        // Each required armor id adds " or " plus its name, and substring(4) then cuts the leading
        // " or ". Ids for armors A and B give "A or B", and an empty needed_equipment gives
        // "None".
        for (Integer i:fta.needed_equipment) {
            reqarmor+=" or "+infarmors.get(i);
        }
        reqarmor=(reqarmor.length()>0?reqarmor.substring(4):"None");


        holder.subtitle1.setText("Req:"+reqarmor);
        holder.subtitle3.setText("Extraplanetary Trained Troops");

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

}

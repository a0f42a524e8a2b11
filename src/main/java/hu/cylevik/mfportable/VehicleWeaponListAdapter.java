/*
 * Shows Mechtech_wpn entries as rows of R.layout.weaponlist_item, both in the list and in a
 * drop-down, because getView and getDropDownView both call ViewGen. The row views are reused, and
 * a ViewHolder kept in each view's tag saves repeated findViewById lookups. Entries with an id
 * above 0 show name, slots, mass, heat, range, damage and class. Other entries show a fixed note
 * about values set directly. techbase and techbase_internal decide whether a usedbycodes suffix is
 * added to the name, and setTechbase changes them for rows drawn after the call.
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

public class VehicleWeaponListAdapter extends ArrayAdapter<Mechtech_wpn> implements Serializable {
	private static final long serialVersionUID = 1L;
	// Store the weapon list that is shown by the adapter 
	private final List<Mechtech_wpn> itemList;
	private final Context context;
 
	/**
	 * Indexed by get_usedby(); the check in ViewGen skips value 2, so only 0 and 1 reach this
	 * array.
	 */
	private static final String[] usedbycodes = {"(IS)", "(C)"};
	
	private int techbase;
	private int techbase_internal;
 
	public VehicleWeaponListAdapter(Context context, int itemLayoutResourceId, List<Mechtech_wpn> itemList, int techbase,int techbase_internal) {
		super(context, itemLayoutResourceId, itemList);
		this.itemList = itemList;
		this.context = context;
		this.techbase =techbase;
		this.techbase_internal =  techbase_internal;
	}
 
	@Override
	public int getCount() {
		return this.itemList.size();
	}
 
	@Override
	public Mechtech_wpn getItem(int position) {
		return this.itemList.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// Uses the item's hashCode, so two entries can share an id.
		return this.itemList.get(position).hashCode();
	}
 	 	
	/* Gen ViewHolder */
 	private class ViewHolder {
		TextView name;
		TextView crits;
		TextView tons;
		TextView subtitle1;
		TextView subtitle3;
 	}
 
 	private View ViewGen(int position, View convertView, ViewGroup parent) {
 		ViewHolder holder = null;

 		if (convertView == null) {
 			LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 			// With a null parent the layout root's own layout parameters are not applied.
 			convertView = mInflater.inflate(R.layout.weaponlist_item, null);
 			holder = new ViewHolder();
 			holder.name = (TextView) convertView.findViewById(R.id.weaponlist_name);
 			holder.subtitle1 = (TextView) convertView.findViewById(R.id.weaponlist_subtitle1);
 			holder.subtitle3 = (TextView) convertView.findViewById(R.id.weaponlist_subtitle3);
 			holder.crits = (TextView) convertView.findViewById(R.id.weaponlist_crits);
 			holder.tons = (TextView) convertView.findViewById(R.id.weaponlist_tons);

 			convertView.setTag(holder);
 		} else {
 			holder = (ViewHolder) convertView.getTag();
 		}

 		Mechtech_wpn rowItem = this.itemList.get(position);
 		String weaponname = rowItem.get_wpn_name();

 		// Example: with techbase 2, techbase_internal 0 and an entry whose usedby is 1, the name
 		// gets " (C)"; an entry whose usedby is 0 or 2 keeps its plain name.
 		if (rowItem.get_id() > 0) { //weapons
 			// mark weapons of the other techbase on mixed tech units
 			if ((techbase== 2) && (techbase_internal != rowItem.get_usedby()) && (rowItem.get_usedby() != 2)) 
 				weaponname = weaponname + " "+usedbycodes[rowItem.get_usedby()];
	 		holder.name.setText(weaponname); 
	 		holder.crits.setText(rowItem.vis_crit_cv+"slot(s)");
	 		holder.tons.setText(rowItem.vis_mass+"t");
	 		holder.subtitle1.setText("Heat:"+rowItem.get_heat()+" | Range:"+rowItem.get_rangetxt()+" | Damage:"+rowItem.get_damage());
	 		holder.subtitle3.setText(rowItem.get_eq_class_name());
	 		// The color is set on every path because a reused row would otherwise keep the color
	 		// of the entry it showed before.
	 		if (rowItem.get_id() > 99999 ) { holder.name.setTextColor(WeaponListAdapter.CUSTOM_DESIGN_COLOR);} else {holder.name.setTextColor(WeaponListAdapter.NORMAL_DESIGN_COLOR);}
 		} else { //custom
 	 		holder.name.setTextColor(WeaponListAdapter.NORMAL_DESIGN_COLOR);
 	 		holder.name.setText(weaponname); 
 	 		// Cleared so that a reused row does not keep the slots and mass of a previous weapon.
 	 		holder.crits.setText("");
 	 		holder.tons.setText("");
 	 		// Every id other than 4 gets the damage/armor text with an empty second line.
 	 		if (rowItem.get_mechtech_eq_id() != 4) {
 	 			holder.subtitle1.setText("Damage/Armor value set directly"); 
 	 			holder.subtitle3.setText("");
 	 		} else {
 	 			holder.subtitle1.setText("Damage value set directly"); 
 	 			holder.subtitle3.setText("Physical Attacks");
 	 		}
 		}
 		return convertView;
 	}
 	
 	/*  END OF MAIN VIEW ROUTINES */
 	
 	@Override
 	public View getView(int position, View convertView, ViewGroup parent) {
 		return ViewGen(position, convertView, parent);
 	}
 	
 	@Override
 	public View getDropDownView(int position, View convertView, ViewGroup parent) {
 		return ViewGen(position, convertView, parent);
 	}
 	 	
 	public void setTechbase(int techbase, int techbase_internal) {
 		this.techbase = techbase;
 		this.techbase_internal = techbase_internal;
 	}

 	
}//Class

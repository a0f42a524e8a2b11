/*
 * Renders Mechtech_wpn records as weaponlist_item rows, using the same ViewGen for both list and
 * dropdown views. Rows whose id is above zero show the name, crits, tons, heat/range/damage and
 * class name, with an origin suffix and a colour for custom ids. Rows whose id is zero or less
 * show fixed text about directly set values. setTechbase changes the suffix rule for rows drawn
 * afterwards.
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

public class WeaponListAdapter extends ArrayAdapter<Mechtech_wpn> implements Serializable{
	private static final long serialVersionUID = 1L;

	private final Context context;
	private final List<Mechtech_wpn> itemList;
	/**
	 * When techbase is 2, a row gets a usedbycodes suffix if its usedby differs from
	 * techbase_internal and is not 2.
	 */
	private int techbase;
	private int techbase_internal;

	public static final int NORMAL_DESIGN_COLOR = 0xff202020;
	public static final int CUSTOM_DESIGN_COLOR = 0xff3232b2;

	// name suffixes by usedby (0 = Inner Sphere, 1 = Clan, 2 = none)
	public static final String[] usedbycodes = { "(IS)", "(C)", "" };

	public WeaponListAdapter(Context context, int resourceId,
			List<Mechtech_wpn> itemList,int techbase,int techbase_internal) {

		super(context, resourceId, itemList);
		this.itemList = itemList;

		this.context = context;
		this.techbase = techbase;
		this.techbase_internal = techbase_internal;
	}
	
	@Override
	public int getCount()
	{
		return itemList.size();
	}
	
	@Override
	public Mechtech_wpn getItem(int index)
	{
		return itemList.get(index);
	}
	/**
	 * Uses the record's hashCode as its id; a position outside the list yields 0 instead of
	 * throwing.
	 */
	@Override
	public long getItemId(int pos) {
		long com;
		try {
			com = this.itemList.get(pos).hashCode();
		} catch (Exception e) {
			com = 0;

		}

		return com;
	}

	private static class ViewHolder {
		TextView name;
		TextView subtitle1;
		TextView subtitle3;
		TextView tons;
		TextView crits;

	}

	private View ViewGen(int position, View view, ViewGroup parent) {

		ViewHolder holder;
		// New rows are inflated and their views cached in a ViewHolder tag; recycled rows reuse
		// that tag, so every field must be set on each pass.
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.weaponlist_item, null);
			holder = new ViewHolder();

			holder.name = (TextView) view.findViewById(R.id.weaponlist_name);
			holder.subtitle1 = (TextView) view
					.findViewById(R.id.weaponlist_subtitle1);
			holder.subtitle3 = (TextView) view
					.findViewById(R.id.weaponlist_subtitle3);
			holder.crits = (TextView) view.findViewById(R.id.weaponlist_crits);
			holder.tons = (TextView) view.findViewById(R.id.weaponlist_tons);


			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Mechtech_wpn mw = itemList.get(position);
		String mech_name = mw.get_wpn_name();
		
		if (mw.get_id() > 0) {
			
			// With techbase 2, techbase_internal 0 and usedby 1, a row named "X" shows as "X (C)".
			if (techbase == 2 && techbase_internal != mw.get_usedby() && mw.get_usedby()!=2) {
				mech_name += " " + usedbycodes[mw.get_usedby()];
			}
			holder.name.setText(mech_name);
			holder.crits.setText(mw.vis_crit + "crits");
			holder.tons.setText(mw.vis_mass + "t");

			holder.subtitle1.setText("Heat:" + mw.get_heat() + " | Range:"
					+ mw.get_rangetxt() + " | Damage:" + mw.get_damage());



			holder.subtitle3.setText(mw.get_eq_class_name());
			
			// Records with an id above 99999 are drawn in CUSTOM_DESIGN_COLOR.
			if (mw.get_id() > 99999) {
				holder.name.setTextColor(CUSTOM_DESIGN_COLOR);
			} else {
				holder.name.setTextColor(NORMAL_DESIGN_COLOR);
			}
			
		} else {
			holder.name.setText(mech_name);
			holder.name.setTextColor(NORMAL_DESIGN_COLOR);
			holder.crits.setText("");
			holder.tons.setText("");
		
			// A mechtech_eq_id of 4 gets the damage-only text with the "Physical Attacks"
			// subtitle; any other value gets the damage/armor text.
			if (mw.get_mechtech_eq_id() != 4) {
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
	public View getView(int position, View convertView, ViewGroup parent) {


		return ViewGen(position, convertView, parent);

	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		return ViewGen(position, convertView, parent);
	}

	public void setTechbase(int techbase,int techbase_internal) {
		this.techbase = techbase;
		this.techbase_internal = techbase_internal;
	}
	
}

package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

/**
 * Renders Mechtech_ammo items as weaponlist_item rows for both the spinner's closed view and its
 * dropdown, both going through ViewGen. Rows with a positive id show damage, tech rating, cost,
 * bomb points and class; other rows show only the name. The tech base values, given at
 * construction or through setTechbase, decide whether a name gets an origin suffix.
 */
public class AeroAmmoListAdapter extends ArrayAdapter<Mechtech_ammo> implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final List<Mechtech_ammo> itemList; 
	/**
	 * Indexed by get_usedby: 0 gives "(IS)" and 1 gives "(C)"; usedby 2 never reaches this array.
	 */
	private final static String[] usedbycodes = {"(IS)","(C)"};
	private final Context context;
	private int techbase;
	private int techbase_internal;
	private int utype; 
	
	public int getCount()
	{
		return itemList.size();
	}
	
	public Mechtech_ammo getItem(int arg0)
	{
		return itemList.get(arg0);
	}
	
	public long getItemId(int id)
	{
		// The id comes from the item's hashCode, not its position, so items with equal hashes
		// share an id.
		return itemList.get(id).hashCode();
	}
	
	public AeroAmmoListAdapter(Context context, int textViewResourceId, List<Mechtech_ammo> allitems, int techbase, int techbase_internal)
	{
		super(context, textViewResourceId, allitems);
		this.itemList = allitems;
		this.context = context;
		this.techbase = techbase;
		this.techbase_internal = techbase_internal;
	}
	
	private View ViewGen(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; its text views are cached
		// in a ViewHolder tag, so reuse skips findViewById.
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.weaponlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.weaponlist_name);
			viewHolder.subtitle1 = (TextView) convertView.findViewById(R.id.weaponlist_subtitle1);
			viewHolder.subtitle3 = (TextView) convertView.findViewById(R.id.weaponlist_subtitle3);
			viewHolder.crits = (TextView) convertView.findViewById(R.id.weaponlist_crits);
			viewHolder.tons = (TextView) convertView.findViewById(R.id.weaponlist_tons);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Mechtech_ammo ammo = itemList.get(position);
		String targetstring = ammo.get_ammo_name();
	
		// Rows with id 0 or below show only their name; the other fields are cleared.
		if(ammo.get_id()>0)
		{
			// Mark ammo belonging to the other tech base
			if (techbase == 2 && techbase_internal != ammo.get_usedby())
			{
				// Example: techbase 2, techbase_internal 0 and usedby 1 gives "name (C)"; with any
				// other techbase, no suffix is added.
				if (ammo.get_usedby() != 2)
					targetstring += " " + usedbycodes[ammo.get_usedby()];
			}
			
			viewHolder.name.setText(targetstring);
			// Tons is always blank for these rows.
			viewHolder.crits.setText(Integer.toString(ammo.getCrit())+" bomb point(s)");
			viewHolder.tons.setText("");
			viewHolder.subtitle1.setText("Damage:"+ammo.get_damage()+" ("+ammo.get_damage_type()+") | Tech Rating:"+ammo.get_tech_rating()+" | Cost:"+ammo.get_ammo_cost());
			viewHolder.subtitle3.setText(ammo.get_eq_class_name());
		}
		else
		{
			// Every field is set, even to empty, so a recycled view keeps nothing from its
			// previous item.
			viewHolder.name.setText(targetstring);
			viewHolder.crits.setText("");
			viewHolder.tons.setText("");
			viewHolder.subtitle1.setText("");
			viewHolder.subtitle3.setText("");
		}
		return convertView;	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return ViewGen(position, convertView, parent);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return ViewGen(position, convertView, parent);
	}
	
	private class ViewHolder
	{
		TextView name;
		TextView subtitle1;
		TextView subtitle3;
		TextView crits;
		TextView tons;
	}
	
	/**
	 * Only stores the values; visible rows change when the adapter next draws them.
	 */
	public void setTechbase(int techbase, int techbase_internal)
	{
		this.techbase = techbase;
		this.techbase_internal = techbase_internal;
	}
	
	public void setUtype(int type)
	{
		this.utype = type;
	}
}

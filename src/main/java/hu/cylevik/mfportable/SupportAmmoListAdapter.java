/*
 * Renders a list of ammunition entries into weaponlist_item rows, for both a list and a spinner
 * dropdown. Each row is inflated once, and its five text views are cached in a holder stored as
 * the view's tag. getView and getDropDownView both go through ViewGen, which reads the entry at
 * the given position from the list passed to the constructor. It fills in the name, the bomb-point
 * count, a damage/tech/cost line and the class name. The techbase pair, set at construction or
 * through setTechbase, decides whether a tech-origin tag is added to the name.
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

public class SupportAmmoListAdapter extends ArrayAdapter<Mechtech_ammo> implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Context context;
	private final List<Mechtech_ammo> itemList;
	private int utype;
	private int techbase;
	private int techbase_internal;
	/**
	 * Indexed by an entry's usedby value: 0 gives "(IS)" and 1 gives "(C)". An entry with usedby 2
	 * never reaches this array, because the tag is skipped for it.
	 */
	private static final String[] usedbycodes={"(IS)","(C)"};
	
	private class ViewHolder {
		TextView name;
		TextView subtitle1;
		TextView subtitle3;
		TextView crits;
		TextView tons;
	}
	
	public SupportAmmoListAdapter(Context context, int textViewResourceId, List<Mechtech_ammo> objects,int techbase, int techbase_internal) {
		super(context, textViewResourceId, objects);
		this.itemList = objects;
		this.context = context;
		this.techbase=techbase;
		this.techbase_internal=techbase_internal;
	}
	
	public int getCount() {
		return itemList.size();
	}
	
	public Mechtech_ammo getItem(int position) {
		return itemList.get(position);
	}
	
	public long getItemId(int position) {
		return itemList.get(position).hashCode();
	}
	
	private View ViewGen(int position,View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder; //to reference the child views for later actions
		
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with a null parent, so the root's layout parameters from the XML
			// are not resolved against the list.
			view = inflater.inflate(R.layout.weaponlist_item, null);
			holder = new ViewHolder();
			
			
			holder.name = (TextView) view.findViewById(R.id.weaponlist_name);
			holder.subtitle1 = (TextView) view.findViewById(R.id.weaponlist_subtitle1);
			holder.subtitle3 = (TextView) view.findViewById(R.id.weaponlist_subtitle3);
			holder.crits = (TextView) view.findViewById(R.id.weaponlist_crits);
			holder.tons = (TextView) view.findViewById(R.id.weaponlist_tons);
			
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		Mechtech_ammo data = itemList.get(position);
		
		String techname = data.get_ammo_name();
		

		// Entries with an id of 0 or below show only their name; the other text views are cleared.
		if (data.get_id()>0)
		{
			// Example: with adapter techbase 2, techbase_internal 0 and an entry whose usedby is
			// 1, the row shows "Name (C)". If techbase is anything other than 2, or usedby equals
			// techbase_internal, the bare name is shown.
			if ((techbase==2) && (techbase_internal!=data.get_usedby()) && (data.get_usedby()!=2))
			{
				techname+=" "+usedbycodes[data.get_usedby()];
			}
			holder.name.setText(techname);
			
			holder.crits.setText(Integer.toString(data.getCrit())+" bomb point(s)");
			holder.tons.setText("");
			holder.subtitle1.setText("Damage:"+data.get_damage()+" ("+data.get_damage_type()+") | Tech Rating:"+data.get_tech_rating()+" | Cost:"+data.get_ammo_cost());
			holder.subtitle3.setText(data.get_eq_class_name());
		
		}
		else
		{
			// Every view is reset here because a recycled row may still hold another entry's text.
			holder.name.setText(techname);
			holder.crits.setText("");
			holder.tons.setText("");
			holder.subtitle1.setText("");
			holder.subtitle3.setText("");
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
	
	
	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their old tags until they
	 * are redrawn.
	 */
	public void setTechbase(int techbase, int techbase_internal)
	{
		this.techbase=techbase;
		this.techbase_internal=techbase_internal;
	}
	
	public void setUtype(int utype) 
	{
		this.utype=utype;
	}
	
	
}

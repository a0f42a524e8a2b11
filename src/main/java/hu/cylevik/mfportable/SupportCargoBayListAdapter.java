/*
 * Renders transport-bay components from SupportCommon into weaponlist_item rows, for both a list
 * and a dropdown. Recycled rows are reused through a tag-held holder of five text views. ViewGen
 * adds a tech-origin tag to the name under the same techbase rule as the ammo list. It then fills
 * in the crew text and the mass per capacity unit, clears the tons field, and writes the
 * introduction and availability. The personnel count comes from
 * SupportCommon.getTransportBayPersonnel for every component except reference id 320, which gets
 * fixed text.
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

public class SupportCargoBayListAdapter extends ArrayAdapter<SupportCommon.SupportComponent> implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Context context;
	private final List<SupportCommon.SupportComponent> itemList;
	private int techbase;
	private int techbase_internal;
	/**
	 * Indexed by the component's techbase: 0 gives "(IS)" and 1 gives "(C)".
	 */
	private static final String[] usedbycodes={"(IS)","(C)"};
	
	private class ViewHolder {
		TextView name;
		TextView subtitle1;
		TextView subtitle3;
		TextView crits;
		TextView tons;
	}
	
	public SupportCargoBayListAdapter(Context context, int textViewResourceId, List<SupportCommon.SupportComponent> objects,int techbase, int techbase_internal) {
		super(context, textViewResourceId, objects);
		this.itemList = objects;
		this.context = context;
		this.techbase=techbase;
		this.techbase_internal=techbase_internal;
	}
	
	public int getCount() {
		return itemList.size();
	}
	
	public SupportCommon.SupportComponent getItem(int position) {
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
		
		SupportCommon.SupportComponent data = itemList.get(position);
		
		String name = data.name;
		

			// Example: with adapter techbase 2, techbase_internal 1 and component techbase 0, the
			// row shows "Name (IS)". A component whose techbase is 2 never gets a tag.
			if ((techbase==2) && (techbase_internal!=data.techbase) && (data.techbase!=2))
				name+=" "+usedbycodes[data.techbase];

			holder.name.setText(name);
			
			// Reference id 320 shows fixed crew text and a mass line that adds 1t per capacity
			// unit on top of the formatted mass.
			if (data.referenceid == 320)
			{
				holder.crits.setText("5 Specialists");
				holder.subtitle1.setText(MFCommon.dc.format(data.mass)+"t"+"+ 1t/ capacity unit");
			}
			else
			{
				int personnel=SupportCommon.getTransportBayPersonnel(data.referenceid,data.techbase,data.name);
				
				// A personnel count of zero or less leaves the field blank, which also clears any
				// text left from a recycled row.
				holder.crits.setText(personnel>0?Integer.toString(personnel)+" Bay Personnel":"");
				holder.subtitle1.setText(MFCommon.dc.format(data.mass)+"t / capacity unit");
			}
			
			
			// The tons column is always blank in this list; mass is shown per capacity unit in
			// subtitle1 instead.
			holder.tons.setText("");

			holder.subtitle3.setText("Introduction: "+data.introduction+", Availability: "+data.techrating+"/"+data.availability);
		
		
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
	
	
	public void setTechbase(int techbase, int techbase_internal)
	{
		this.techbase=techbase;
		this.techbase_internal=techbase_internal;
	}
	
}

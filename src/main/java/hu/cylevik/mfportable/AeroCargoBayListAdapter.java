/*
 * Renders a list of AeroCommon.AeroComponent cargo-bay choices as weaponlist_item rows, using the
 * same row builder for the list and the drop-down. Rows are recycled through a ViewHolder stored
 * in each view's tag, so layout lookups happen only once per inflated view. The techbase pair
 * decides whether a tech-base suffix is added to item names. Each row shows the name, personnel or
 * specialist text, mass per capacity unit, and introduction and availability details.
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

public class AeroCargoBayListAdapter extends ArrayAdapter<AeroCommon.AeroComponent> implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private final List<AeroCommon.AeroComponent> itemList;
	/**
	 * Indexed by item.techbase. It is only read when item.techbase is not 2.
	 */
	private final static String[] usedbycodes = new String[] {"(IS)","(C)"};
	private final Context context;
	private int techbase;
	private int techbase_internal;
	
	public AeroCargoBayListAdapter(Context context,int resource ,List<AeroCommon.AeroComponent> itemsList,int techbase,int techbase_internal) {
		super(context,resource,itemsList);
		itemList=itemsList;
		this.context = context;
		this.techbase=techbase;
		this.techbase_internal=techbase_internal;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public AeroCommon.AeroComponent getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's hashCode, so it follows that class's hashCode rather than the
		// position.
		return (long) itemList.get(position).hashCode();
	}

	private View ViewGen(int position, View convertView, ViewGroup parent) {
		    ViewHolder holder;
		    // A new view is inflated and its five TextViews are cached in a holder. A recycled
		    // view reuses the holder from its tag.
		    if (convertView == null) {
		        LayoutInflater vi = (LayoutInflater) context.getSystemService(
		                            Context.LAYOUT_INFLATER_SERVICE);
		        convertView = vi.inflate(R.layout.weaponlist_item, null);
		 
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
		    
			AeroCommon.AeroComponent item = itemList.get(position);
			
			
			String subtitle3="";
			String name=item.name;
			// Mark items of the other techbase on mixed-tech units
			if(techbase==2 && techbase_internal!=item.techbase && item.techbase!=2){name=name+" "+usedbycodes[item.techbase];}

			holder.name.setText(name);

			// Reference 320 gets fixed specialist text and a "+ 1t" mass label. Other items take
			// their personnel count from AeroCommon, and the text is left blank when that count is
			// 0 or less.
			if(item.referenceid==320)
			{
					holder.crits.setText(("5 Specialists"));
					holder.subtitle1.setText((MFCommon.dc.format(item.mass) + "t+ 1t/ capacity unit"));
			}
			else
			{
				int crits=AeroCommon.getTransportBayPersonnel(item.referenceid, item.techbase);
				holder.crits.setText(crits>0? (Integer.toString(crits) + " Bay Personnel"):"");
				holder.subtitle1.setText((MFCommon.dc.format(item.mass) + "t / capacity unit"));
			}
			// Always cleared, so a recycled row never keeps old tonnage text.
			holder.tons.setText("");
			subtitle3="Introduction: "+item.introduction+" / Availability: "+item.techrating+"/"+item.availability;
			
			holder.subtitle3.setText(subtitle3);

			return convertView;
		    
		    }

	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        return ViewGen(position, convertView, parent);
	    }
	 
	 @Override
	    public View getDropDownView(int position, View convertView,
	            ViewGroup parent) {
	        return ViewGen(position, convertView, parent);
	    }
	    
		/**
		 * Only affects rows built afterwards. Nothing here asks the list to redraw, so rows
		 * already shown keep their old suffixes.
		 */
		public void setTechbase(int techbase,int techbase_internal) {
			this.techbase = techbase;
			this.techbase_internal=techbase_internal;
		}
	    
	    private class ViewHolder {
			TextView name;
	        TextView subtitle1;
	        TextView crits;
			TextView tons;
			TextView subtitle3;
		}

	}

/*
 * Displays MechRecord rows for the unit selector from a list it shares with the caller, showing
 * name, subtitle, an inactive marker, a favourite icon and a custom marker for ids above 99999. In
 * multi-select mode each row's checkbox sets the record's selected flag, capped at maxselected,
 * and tints the row. Section indexing maps the letters a to z onto the first matching name, and a
 * filter narrows the list by substring on name or subtitle.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitSelectorAdapter extends ArrayAdapter<MechRecord> implements 
		SectionIndexer, Serializable {
    private final Context context;
    private int maxselected;
    /**
     * Opaque dark grey used for names of regular designs; CUSTOM_DESIGN_COLOR below is a bluish
     * counterpart for custom ones.
     */
    public int NORMAL_DESIGN_COLOR = 0xFF323232;
    public static final int CUSTOM_DESIGN_COLOR =0xFF323282;
    /**
     * Section n is the letter at index n, so 26 sections run from 'a' at 0 to 'z' at 25.
     */
    private static final String sections = "abcdefghijklmnopqrstuvwxyz";
    /**
     * Starts as the caller's list object, so the caller's in-place changes show after a notify;
     * publishResults later points it at the filter's result list.
     */
    private List<MechRecord> itemList; 


    private static final long serialVersionUID = 1L;
    
    public UnitSelectorAdapter(Context context, int textViewResourceId, 
    		List<MechRecord> objects, int maxselected) 
    {
        super(context, textViewResourceId, objects);
        itemList = objects;

        this.context = context;
        
        this.maxselected = maxselected;
    }

    /**
     * Counts and items come from itemList, not from ArrayAdapter's own storage.
     */
    public int getCount() {
        return itemList.size();
    }

    public MechRecord getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
    	long myresult = 0;
    	// Uses the record's hash code as its id; any failure, such as a position out of range,
    	// yields 0.
    	try{ myresult = itemList.get(position).hashCode(); } catch (Exception ex){}
    	return myresult;
    }
    
    /**
     * Caches the row's child views so recycled rows skip repeated lookups.
     */
    private class ViewHolder
    {
    	TextView name, subtitle, custom_marker;
    	LinearLayout favicon;
    	CheckBox selected;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	ViewHolder holder;
    	
    	if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.
            		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.unitlist_item, null);
            
            holder = new ViewHolder();
            
            holder.name = (TextView) convertView.findViewById(R.id.mech_name);
            holder.subtitle = (TextView) convertView.findViewById(R.id.mech_subtitle);
            holder.favicon = (LinearLayout) convertView.findViewById(R.id.mechlist_favicon);
            holder.selected = (CheckBox) convertView.findViewById(R.id.mechlist_checkbox);
            holder.custom_marker = (TextView) convertView.findViewById(R.id.custom_marker);
            convertView.setTag(holder);
            
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        try  
        {
        	
        	final MechRecord mechrecord = itemList.get(position);
            
            // Records whose active value is anything but 1 show the nosync marker; this view is
            // looked up on each bind rather than held in the holder.
            if (mechrecord.get_active() != 1)
            	convertView.findViewById(R.id.mechlist_nosync).setVisibility(View.VISIBLE);
            else
            	convertView.findViewById(R.id.mechlist_nosync).setVisibility(View.GONE);
            
            holder.name.setText(mechrecord.get_fullname());
            holder.subtitle.setText(mechrecord.get_property());
            
            if (maxselected > 1)
            {
	            holder.selected.setVisibility(View.VISIBLE);
	            holder.selected.setChecked(mechrecord.selected);
	            SetBGColor(convertView, mechrecord.selected);
	            
	            // Set again on every bind, so the listener always acts on the record currently
	            // shown in this recycled row.
	            holder.selected.setOnClickListener(new View.OnClickListener() 
	    	    {
	                @Override
	                public void onClick(View v) 
	                {
	                	CheckBox cb = (CheckBox)v;
	                	boolean ischecked = cb.isChecked();

	                	// now check if we can check, or not
	                	int selcount = 0;
	                	// Counts the flags before this record changes; e.g. with maxselected 2 and
	                	// two records checked, checking a third gives selcount 2 and it is
	                	// unchecked, while unchecking one of the two also hits the cap and ends
	                	// unchecked as requested.
	                	for (MechRecord mr : itemList)
	                		if (mr.selected) selcount++;
	                	
	                	
	                	if (selcount >= maxselected)
	                	{
	                		mechrecord.selected = false;
	                		cb.setChecked(false);
	                		// Tints the view two levels above the checkbox, cast to a
	                		// LinearLayout, to match the new selected state.
	                		SetBGColor((LinearLayout) cb.getParent().getParent(),mechrecord.selected);
	                	} else
	                	{
	                		mechrecord.selected = ischecked;
	                		SetBGColor((LinearLayout) cb.getParent().getParent(),mechrecord.selected);
	                	}
	                	
	                } });

            }
            else
            	holder.selected.setVisibility(View.GONE);
            
            //........... favorita
            if (mechrecord.get_fav() == 1)
                holder.favicon.setVisibility(View.VISIBLE);
            else
            	holder.favicon.setVisibility(View.GONE); 
            
            holder.selected.setTag(position);
            
            // Ids above 99999 are shown as custom designs, e.g. 100000 gets the marker and the
            // bluish name while 99999 does not.
            if (mechrecord.get_id() > 99999)
            {
            	holder.custom_marker.setVisibility(View.VISIBLE);
            	holder.name.setTextColor(CUSTOM_DESIGN_COLOR);
            } 
            else
            {
            	holder.custom_marker.setVisibility(View.GONE);
            	holder.name.setTextColor(NORMAL_DESIGN_COLOR);
            }
        }
        catch (Exception e)
        {
        	// Any failure while binding leaves a blank row with no favourite icon or checkbox.
        	holder.name.setText("");
            holder.subtitle.setText("");
            holder.favicon.setVisibility(View.GONE);
            holder.selected.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    private void SetBGColor(View mechitemview, boolean enabled)
    {
    	// Translucent green (alpha 0x20) marks a selected row; unselected rows go transparent.
    	if (enabled)
    		mechitemview.setBackgroundColor(0x2000FF00);	
    	else
    		mechitemview.setBackgroundColor(Color.TRANSPARENT);
    }
    

    // // SECTION INDEXING OF THE MECHLIST

	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	public int getPositionForSection(int section) 
	{
		// Scans from the top for the first name whose lowercased first character equals the
		// section letter, e.g. section 2 finds the first name starting with 'c'; 0 is returned
		// when none matches.
		for (int x=0;x < this.getCount();x++)
		{
			if (getItem(x).get_fullname().toLowerCase().charAt(0) 
					== sections.charAt(section))
				return x;
		}
		
			return 0;
	}

	public Object[] getSections() {
		// One single-letter string per section, "a" through "z".
		String[] result = new String[sections.length()];
		for (int x=0;x<result.length;x++)
			result[x] = sections.charAt(x)+"";
		return result;
	}


	private MechFilter filter;

	@Override
	public android.widget.Filter getFilter() {
		// Created lazily, so one filter is shared by all filtering calls on this adapter.
		if (filter == null)
			filter = new MechFilter();
            return filter;
	}
	
	private class MechFilter extends Filter
	{
		/**
		 * Snapshot of itemList taken on the first filtering; every later filtering searches this
		 * snapshot rather than the current list.
		 */
		private List<MechRecord> allItems;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) 
		{
			// Lower-casing both sides makes the match case-insensitive.
			constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (allItems == null)
                    allItems = new ArrayList<MechRecord>(itemList);
            if(constraint != null && constraint.toString().length() > 0)
            {
                    ArrayList<MechRecord> filteredItems = new ArrayList<MechRecord>();
                    int cs = allItems.size();
                    MechRecord ci;
                    for(int i = 0, l = cs; i < l; i++)
                    {
                    	ci = allItems.get(i);
                    	// A record passes when its name or subtitle contains the text, e.g. "atl"
                    	// matches a name "Atlas".
                    	if(ci.get_fullname().toLowerCase().contains(constraint) ||
                    			ci.get_property().toLowerCase().contains(constraint))
                            filteredItems.add(ci);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
            }
            else
            {
                    synchronized(this)
                    {
                            // An empty constraint returns a copy of the full list.
                            result.values = new ArrayList<MechRecord>(allItems);
                            result.count = allItems.size();
                    }
            }
            return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) 
		{
			// Points itemList at the result, then clears and refills ArrayAdapter's own storage
			// with the same records and invalidates the views.
			itemList = (ArrayList<MechRecord>) results.values;
			notifyDataSetChanged();
            clear();
            int cs = itemList.size();
            for(int i = 0, l = cs; i < l; i++)
                    add(itemList.get(i));
            notifyDataSetInvalidated();
		}
		
	}
}

/*
 * Renders WeaponRecord rows for the weapon picker with an IS/Clan/All badge, a custom-design
 * marker and, when maxselected exceeds 1, a checkbox that sets each record's selected flag up to
 * that limit. getCount, getItem and getView all read itemList, which starts as the caller's list
 * and is replaced by the filter's results. It also provides alphabetical sections for fast
 * scrolling and a text filter over names and subtitles.
 */
package hu.cylevik.mfportable;

import android.content.Context;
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

public class WeaponSelectorAdapter extends ArrayAdapter<WeaponRecord> implements SectionIndexer, Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Rows currently shown; the same object as the caller's list until a filter publishes results.
	 */
	private List<WeaponRecord> itemList;
	/**
	 * Unfiltered snapshot, taken the first time the filter runs and reused as the source for every
	 * later filtering.
	 */
	private List<WeaponRecord> allItems;
    private final Context context;
    private WeaponFilter filter;

	public int NORMAL_DESIGN_COLOR = 0xFF323232;
	public static final int CUSTOM_DESIGN_COLOR = 0xFF323282;
	private int maxselected;
    
    public WeaponSelectorAdapter(Context context, int textViewResourceId, List<WeaponRecord> itemList, int maxselected)
    {
        super(context, textViewResourceId, itemList);
        this.itemList = itemList;
        this.context = context;
        this.maxselected = maxselected;
    }
   
    @Override
    public int getCount()
    {
        return itemList.size();
    }

    @Override
    public WeaponRecord getItem(int position)
    {
        return itemList.get(position);
    } 

    @Override
    public long getItemId(int position)
    {
    	// Uses the record's hashCode as the row id and falls back to 0 when the position is out of
    	// range.
    	long ret = 0; 
    	try {
    		ret = itemList.get(position).hashCode();
		} catch (Exception e) {	}
    	return ret;
    }

    
    @Override
    public View getView(int position, View cv, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        // Inflates and caches child views in a ViewHolder only for new rows; recycled rows reuse
        // the holder stored in their tag.
        if (null == cv)
        {
            LayoutInflater answerInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cv = answerInflater.inflate(R.layout.weaponselectorlist_item, null);
            
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) cv.findViewById(R.id.weapon_name);
            viewHolder.subtitle = (TextView) cv.findViewById(R.id.weapon_subtitle);
            viewHolder.favicon = (LinearLayout) cv.findViewById(R.id.weaponlist_favicon);
            viewHolder.selected = (CheckBox) cv.findViewById(R.id.weaponlist_checkbox);
            viewHolder.custom_marker = (TextView) cv.findViewById(R.id.custom_marker);
            viewHolder.usedby = (TextView) cv.findViewById(R.id.weapon_usedby);
            
            cv.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) cv.getTag();
        }
        
        try
        {
        	
            final WeaponRecord weaponrecord = itemList.get(position);
            
            // Records whose active flag is anything but 1 show the nosync marker.
            if (weaponrecord.get_active()!=1)
            	cv.findViewById(R.id.weaponlist_nosync).setVisibility(View.VISIBLE);
            else
            	cv.findViewById(R.id.weaponlist_nosync).setVisibility(View.GONE);

            viewHolder.name.setText(weaponrecord.get_wpn_name());
            
            viewHolder.subtitle.setText(weaponrecord.get_property());
           
            if (maxselected>1){
            	viewHolder.selected.setVisibility(View.VISIBLE);
            	viewHolder.selected.setChecked(weaponrecord.selected);
            	SetBGColor(cv, weaponrecord.selected);
            
            	// The listener is reattached on every bind so a recycled checkbox always acts on
            	// the record now at this position.
            	viewHolder.selected.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
	            		CheckBox cb = (CheckBox)v;
	            		boolean isChecked = cb.isChecked();
	            		// Counts ticked records across itemList and refuses the tick once the
	            		// count reaches maxselected: with maxselected 2 and two already ticked, a
	            		// third tap leaves that box unchecked. Unticking a box while at the limit
	            		// also ends unchecked, so that case still behaves as expected.
	            		int count=0;
	            		for (WeaponRecord wr:itemList)
	            			if (wr.selected) count ++;
	            		if (count>=maxselected){
	            			weaponrecord.selected=false;
	            			cb.setChecked(false);
	            			// The checkbox must sit two levels inside a LinearLayout row; that row
	            			// receives the background tint.
	            			LinearLayout parent = (LinearLayout)cb.getParent().getParent();
	            			SetBGColor(parent, weaponrecord.selected);
	            		}
	            		else{
	            			weaponrecord.selected=isChecked;
	            			LinearLayout parent = (LinearLayout)cb.getParent().getParent();
	            			SetBGColor(parent, weaponrecord.selected);
	            		}
            		}
            	});

            }
            else
            {
            	viewHolder.selected.setVisibility(View.GONE);
            }
            
            viewHolder.favicon.setVisibility(View.GONE);

            viewHolder.selected.setTag(Integer.valueOf(position));
            
            int icon=R.drawable.rounded_rectangle_background_lightblue_small;
            String buttontext = "IS";
            // Any usedby value other than 0 or 1 is shown as "All" with a green badge.
            switch (weaponrecord.usedby) {
			case 0:
				buttontext = "IS";
				icon=R.drawable.rounded_rectangle_background_lightblue_small;
				break;
			case 1:
				buttontext = "Clan";
				icon=R.drawable.rounded_rectangle_background_lightorange_small;
				break;
			default:
				buttontext = "All";
				icon=R.drawable.rounded_rectangle_background_green_small;
				break;
			}
            
            viewHolder.usedby.setText(buttontext);
            ((LinearLayout) cv.findViewById(R.id.weapon_usedbycell)).setBackgroundResource(icon);
            
            // ids above 99999 are custom designs
            if (weaponrecord.get_id()>99999){
            	viewHolder.custom_marker.setVisibility(View.VISIBLE);
            	viewHolder.name.setTextColor(CUSTOM_DESIGN_COLOR);
            }
            else {
            	viewHolder.custom_marker.setVisibility(View.GONE);
            	viewHolder.name.setTextColor(NORMAL_DESIGN_COLOR);
            }
        }
        catch (Exception ex)
        {
            // On any binding error the row is blanked instead of letting the exception reach the
            // list.
            viewHolder.name.setText("");
            viewHolder.subtitle.setText("");
            viewHolder.favicon.setVisibility(View.GONE);
            viewHolder.selected.setVisibility(View.GONE);
        }
        
        return cv;
    }
    
    private class ViewHolder {
    	TextView name;
        TextView subtitle;
        LinearLayout favicon;
        CheckBox selected;
        TextView custom_marker;
        TextView usedby;
    }

    /**
     * Selected rows get a faint translucent tint; unselected rows are fully transparent so the
     * list background shows through.
     */
    private void SetBGColor(View cv, boolean selected){
    	int color;
    	if (selected){
    		color = 0x2000FF00;
    	}
    	else
    		color = 0x00000000;
    	cv.setBackgroundColor(color);
    }
    
    private static final String sections = "abcdefghijklmnopqrstuvwxyz";

	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose name starts with the section's letter, so section 2 finds
		// the first name starting with "c"; falls back to 0 when none does. Names must be
		// non-empty because charAt(0) is read.
		for (int i=0;i<getCount();i++){
			if (getItem(i).get_wpn_name().toLowerCase().charAt(0) == sections.charAt(section))
				return i;
		}
		return 0;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		// Reports section 0 for every position.
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sectionsArr = new String[sections.length()];
		for (int i=0; i<sections.length(); i++)
			sectionsArr[i] = "" + sections.charAt(i);
		return sectionsArr;
	}
	
	@Override
	public Filter getFilter() {
	    if (filter == null)
	        filter = new WeaponFilter();
	    return filter;
	}
	
	private class WeaponFilter extends Filter {	
		
	    @Override
	    protected FilterResults performFiltering(CharSequence constraint) {
	        // Lowercases the constraint so matching against the lowercased names and subtitles
	        // ignores case.
	        constraint = constraint.toString().toLowerCase();
	        FilterResults result = new FilterResults();
	        // The snapshot is taken only once, so records added to the list after the first filter
	        // are not seen by later filtering.
	        if (allItems == null)
	            allItems = new ArrayList<WeaponRecord>(itemList);
	        if(constraint != null && constraint.toString().length() > 0)
	        {
	            ArrayList<WeaponRecord> filt = new ArrayList<WeaponRecord>();
	            int sl= allItems.size();
	            for(int i = 0; i<sl; i++)
	            {
	            	WeaponRecord m = allItems.get(i);
	            	// A record matches when the text occurs in its name or in its get_property
	            	// subtitle, so "laser" matches "Medium Laser".
	            	if(m.get_wpn_name().toLowerCase().contains(constraint)||m.get_property().toLowerCase().contains(constraint))
		                filt.add(m);
	            }
	            result.count = filt.size();
	            result.values = filt;
	        }
	        else
	        {
	            // An empty constraint returns a copy of the full list, taken at the first filter.
	            synchronized(this)
	            {
	                result.values = new ArrayList<WeaponRecord>(allItems);
	                result.count = allItems.size();
	            }
	        }
	        return result;
	    }

	    @SuppressWarnings("unchecked")
	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) { 
	        // Replaces itemList with the result list, then rebuilds ArrayAdapter's own contents
	        // from it with clear() and add() before invalidating the list view.
	        itemList = (List<WeaponRecord>)results.values;
            notifyDataSetChanged();
            clear();
            int len = itemList.size();
            for(int i = 0; i<len; i++)
            {
                add(itemList.get(i));
            }
            notifyDataSetInvalidated();
	    }

	}

}

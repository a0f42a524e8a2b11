/*
 * Adapts a list of Planet rows for an Android list view, with A–Z section jumps and a text filter.
 * The adapter and ArrayAdapter share the caller's list as itemList, so counts, items and rows all
 * read it, and clear and add in publishResults rewrite it in place. getFilter keeps a full copy in
 * allItems; performFiltering matches the lowercased constraint against name and subtitle on the
 * Filter's worker thread, and publishResults refills the list on the UI thread, dropping the copy
 * once an empty constraint restores everything.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs the planet list. Counts and rows read itemList, the caller's list; filtering reads the
 * full list taken when a filter starts, and publishResults refills itemList with each result.
 */
public class MyPlanetAdapter extends ArrayAdapter<Planet> implements SectionIndexer
		, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Section index i maps to the i-th letter, so section 2 is "c".
	 */
	private static final String sections = "abcdefghijklmnopqrstuvwxyz";
	private final Context context;
    private List<Planet> itemList;
    /**
     * Full list used as the filter source while a filter is in effect; null otherwise, so the next
     * getFilter call takes a fresh copy.
     */
    private List<Planet> allItems;
    private PlanetFilter filter;

    public MyPlanetAdapter(Context context, int textViewResourceId,
    		List<Planet> objects) {
        super(context, textViewResourceId, objects);
        this.itemList = objects;
        this.context = context;
    }

    public int getCount() {
        return itemList.size();
    }

    public Planet getItem(int position) {
        return itemList.get(position);
    }

    public long getItemId(int position) {
        return itemList.get(position).hashCode();
    }
    
    private class ViewHolder {
        TextView name;
        TextView subtitle;
        ImageView planeticon;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder = null;        
        // Rows are recycled: a new row is inflated and its three views cached in a ViewHolder on
        // the tag, while a reused convertView hands its holder back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.planetlist_item, null);
            holder = new ViewHolder();
            holder.name = (TextView)view.findViewById(R.id.planet_name);
            holder.subtitle = (TextView)view.findViewById(R.id.planet_subtitle);
            holder.planeticon = (ImageView)view.findViewById(R.id.planet_icon);
            view.setTag(holder);
        }else{
        	view = convertView;
        	holder = (ViewHolder)view.getTag();
        }
        try{
	        final Planet planet = itemList.get(position);
	        holder.name.setText(planet.get_planet());
	        holder.subtitle.setText(planet.get_subtitle());
	        // Icon bands by get_val: below 10 the icon layout is hidden, 10 to 99 shows the
	        // location icon, 100 and above the compass; a value of 50 shows the location icon.
	        if (planet.get_val() >= 10) {
	        	view.findViewById(R.id.planet_iconlayout).setVisibility(View.VISIBLE);
	        	if (planet.get_val() < 100) {
	        		holder.planeticon.setImageResource(android.R.drawable.ic_menu_mylocation);
	        	} else {
	        		holder.planeticon.setImageResource(android.R.drawable.ic_menu_compass);
	        	}
	        } else {
	        	view.findViewById(R.id.planet_iconlayout).setVisibility(View.GONE);        	
	        }
        } catch (Exception e) {
        	holder.name.setText("");
        	holder.subtitle.setText("");
        }
        return view;
	}

	@Override
	public int getPositionForSection(int section) {
	    // first item starting with the section's letter, or 0 if there is none
	    for (int i = 0; i < getCount(); i++) {
	        // Only the lowercased first character is compared, so a name starting with a digit or
	        // other non-letter matches no section.
	        if (this.getItem(i).get_planet().toLowerCase().charAt(0) == this.sections
	        		.charAt(section))
	            return i;
	    }
	    return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
	    return 0;
	}

	@Override
	public Object[] getSections() {
	    // The local array shadows the field of the same name; each of the 26 letters becomes a
	    // one-character string.
	    String[] sections = new String[this.sections.length()];
	    for (int i = 0; i < this.sections.length(); i++)
	        sections[i] = "" + this.sections.charAt(i);
	    return sections;
	}
	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new PlanetFilter();
		// on the UI thread, before each filter run: keep the full list
		if (allItems == null) allItems = new ArrayList<Planet>(itemList);
		return filter;
	}
	
	private class PlanetFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            List<Planet> all = allItems != null ? allItems : itemList;
            if(constraint != null && constraint.toString().length() > 0)
            {
                ArrayList<Planet> filt = new ArrayList<Planet>();
                final int ii_Limit = all.size();
                for(int ITER = 0; ITER < ii_Limit; ITER++)
                {
                    Planet planet = all.get(ITER);
                    if(planet.get_planet().toLowerCase().contains(constraint) 
                    		|| planet.get_subtitle().toLowerCase().contains(constraint))
                    {
                        filt.add(planet);
                    }
                }
                // filt is a new list, so publishResults can clear the adapter without emptying the
                // results it copies from.
                result.count = filt.size();
                result.values = filt;
            }
            else
            {
                synchronized(this)
                {
                    // Copied for the same reason: when all is itemList, clearing the adapter would
                    // otherwise also empty result.values.
                    result.values = new ArrayList<Planet>(all);
                    result.count = all.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
			ArrayList<Planet> filtered = (ArrayList<Planet>)results.values;
            MyPlanetAdapter.this.notifyDataSetChanged();
            // clear and add act on the list given to the super constructor, the same object as
            // itemList; 10 planets filtered by "ter" down to 3 leave 3 rows while allItems keeps
            // all 10.
            MyPlanetAdapter.this.clear();
            final int ii_Limit = filtered.size();
            for(int ITER = 0; ITER < ii_Limit; ITER++)
            {
            	MyPlanetAdapter.this.add(filtered.get(ITER));
            }
            // An empty constraint means the full list was just restored, so the snapshot is
            // dropped and copied anew on the next getFilter call.
            if (constraint == null || constraint.length() == 0) allItems = null;
            MyPlanetAdapter.this.notifyDataSetInvalidated();
        }


    }
}

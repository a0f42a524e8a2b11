/*
 * Lists TechRecord rows, lets the user narrow them by name, and jumps to rows by letter. getView
 * fills a recycled row through a ViewHolder. getFilter snapshots the full list into allItems
 * before TechFilter runs. performFiltering matches against that snapshot on a worker thread, and
 * publishResults rewrites the caller's list through the ArrayAdapter clear and add calls.
 * getCount, getItem and the section lookup all read itemList, so they see only the rows of the
 * current filter.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
 * Lists TechRecord rows with a name filter and an a–z section index. Filtering refills itemList,
 * the caller's list, so every method here reads the current filtered view.
 */
public class MyTechAdapter extends ArrayAdapter<TechRecord> implements SectionIndexer, Serializable {
    private final Context context;
    /**
     * getView indexes this array by eq_class_type minus one, so that value must lie from 1 to 10:
     * a type of 1 shows eq_1 and a type of 10 shows eq_10.
     */
    public static Integer[] techicons = { R.drawable.eq_1, R.drawable.eq_2, R.drawable.eq_3, R.drawable.eq_4,
            R.drawable.eq_5, R.drawable.eq_6, R.drawable.eq_7, R.drawable.eq_8, R.drawable.eq_9, R.drawable.eq_10 };
    /**
     * This is the same list object given to the ArrayAdapter constructor, so the clear and add
     * calls in publishResults change it in place.
     */
    private List<TechRecord> itemList;
    // the full list while a filter is on (taken when the filter starts), null otherwise
    private List<TechRecord> allItems;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private TechFilter filter = null;
    private static final long serialVersionUID = 1L;
    /**
     * getSections returns these letters one by one, so a section index is a position in this
     * string.
     */
    private static final String sections = "abcdefghijklmnopqrstuvwxyz";

    public MyTechAdapter(Context context, int textViewResourceId, List<TechRecord> objects) {
        super(context, textViewResourceId, objects);
        this.itemList = objects;
        this.context = context;
    }

    public int getCount() {
        return itemList.size();
    }

    public TechRecord getItem(int i)
    {
        return itemList.get(i);
    }

    public long getItemId(int position)
    {
        // The record's hashCode serves as the id, so ids follow TechRecord's hashCode and not the
        // row position.
        return itemList.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View tmpView = convertView;
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder kept in its tag.
        if (tmpView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tmpView = inflater.inflate(R.layout.techlist_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) tmpView.findViewById(R.id.tech_name);
            holder.subtitle = (TextView) tmpView.findViewById(R.id.tech_subtitle);
            holder.subtitle2 = (TextView) tmpView.findViewById(R.id.tech_subtitle2);
            holder.icon = (ImageView) tmpView.findViewById(R.id.tech_icon);
            tmpView.setTag(holder);
        }
        else {
            holder = (ViewHolder) tmpView.getTag();
        }
        TechRecord item = itemList.get(position);
        holder.name.setText(item.getEq_name());
        holder.subtitle.setText(item.eq_class_name);
        String s=item.units;
        // Units longer than 40 characters are cut to the first 40 plus "...", so a 55-character
        // string shows as 43 characters.
        if (s.length()>40) s=item.units.substring(0,40)+"...";
        // With 3 units and units "AB" this reads "3 equipment  (AB)"; with empty units only "3
        // equipment " is shown.
        holder.subtitle2.setText(Integer.toString(item.cntunits)+" equipment "+(s.length()>0 ? " ("+s+")":""));
        Drawable dr = context.getResources().getDrawable(techicons[item.eq_class_type-1]);
        holder.icon.setImageDrawable(dr);
        return(tmpView);
    }

    private class ViewHolder
    {
        TextView name;
        TextView subtitle;
        TextView subtitle2;
        ImageView icon;
    }

    /**
     * Picks the row whose lower-cased first letter is nearest the section letter by character
     * distance. With section 2 ('c') and names "Alpha" and "Delta", the distances are 2 and 1, so
     * row 1 is returned. Ties keep the earlier row because the test is strict.
     */
    public int getPositionForSection(int section) {
        int i,best,bestd,d;

        best=0;
        // The starting distance of 50 means a first character 50 or more away is never chosen, so
        // an empty list or only far-off first characters return 0.
        bestd=50;
        for (i=0;i<getCount();i++) {
            d=Math.abs(getItem(i).getEq_name().toLowerCase().charAt(0)-"abcdefghijklmnopqrstuvwxyz".charAt(section));
            if (d<bestd) {
                best=i;
                bestd=d;
            }
        }
        return(best);
    }

    public Object[] getSections() {
        String[] sectionsArr = new String[sections.length()];
        for (int i = 0; i < sections.length(); i++)
            sectionsArr[i] = ""+sections.charAt(i);
        return sectionsArr;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new TechFilter();
        }
        // on the UI thread, before each filter run: keep the full list
        if (allItems == null) allItems = new ArrayList<TechRecord>(itemList);
        // A snapshot is taken only when none is held, so a run of narrowing filters all match
        // against the list as it was before the first one.
        return filter;
    }

    public int getSectionForPosition(int section) {
        // Every position maps to section 0.
        return 0;
    }

    private class TechFilter extends Filter
    {
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint is lower-cased once here, so the contains test below compares lower
            // case with lower case.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // When allItems is null, the filter falls back to itemList itself.
            List<TechRecord> all = allItems != null ? allItems : itemList;
            if(constraint != null && constraint.toString().length() > 0)
            {
                ArrayList<TechRecord> filt = new ArrayList<TechRecord>();
                int i,len;
                len=all.size();
                for (i=0; i<len; i++)
                {
                    TechRecord m = all.get(i);
                    // Case-insensitive substring match on the equipment name, over the full list
                    // taken when the filter started.
                    if (m.getEq_name().toLowerCase().contains(constraint))
                        filt.add(m);
                }
                result.count = filt.size();
                result.values = filt;
            }
            else
            {
                // An empty constraint passes a copy of the full list.
                synchronized(this)
                {
                    // A copy is returned because publishResults clears itemList before reading the
                    // result back; if all is itemList, handing it over directly would empty it
                    // first.
                    result.values = new ArrayList<TechRecord>(all);
                    result.count = all.size();
                }
            }
            return result;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast needs results.values to be an ArrayList. The rows shown stay in the
            // caller's list (itemList), whose positions the callers read.
            ArrayList<TechRecord> shown = (ArrayList<TechRecord>)results.values;
            // clear and add edit itemList in place, while shown is a separate list, so clearing
            // does not lose the rows being re-added.
            notifyDataSetChanged();
            clear();
            int i, l = shown.size();
            for(i = 0; i < l; i++)
                add(shown.get(i));
            // An empty constraint means the full list is back, so the snapshot is dropped and the
            // next getFilter takes a fresh one that picks up later changes.
            if (constraint == null || constraint.length() == 0) allItems = null;
            notifyDataSetInvalidated();
        }
    }
}

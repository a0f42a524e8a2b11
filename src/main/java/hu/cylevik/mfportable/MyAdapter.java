/*
 * Feeds a list view with MechRecord rows, gives it an a-to-z section index, and filters the rows
 * by text. getFilter snapshots the full list into originalList. MechFilter matches each record's
 * full name or property text against the lowercased constraint on a background thread.
 * publishResults then empties and refills the shared itemList with the matches on the UI thread,
 * and drops the snapshot once the constraint is empty. getView draws each row from itemList
 * through a cached ViewHolder.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends ArrayAdapter<MechRecord> implements SectionIndexer, Serializable {

    private static final long serialVersionUID = 1L;

    private final Context context;

    /**
     * The same list instance is given to ArrayAdapter, so the clear and add calls in
     * publishResults change it, and getItem, getCount and getView read the filtered rows.
     */
    private List<MechRecord> itemList;
    // the full list while a filter is on (taken when the filter starts), null otherwise
    private List<MechRecord> originalList;
    private MechFilter filter;
    /**
     * A section number is an index into this string, so section 0 is "a" and section 25 is "z".
     */
    private static final String sections="abcdefghijklmnopqrstuvwxyz";
    /**
     * ARGB ints for the name text in getView: NORMAL for ids up to 99999, CUSTOM above that.
     */
    public int NORMAL_DESIGN_COLOR = 0xFF323232; //default color of design
    public static final int CUSTOM_DESIGN_COLOR = 0xFF323282; // -13487486;
    /**
     * Read once in the constructor; getView shows record ids only when this value exceeds 599.
     */
    int user_ttl;

    // inner view class
    private class ViewHolder {
        TextView name;
        TextView subtitle;
        LinearLayout favicon;
        ImageView optionicon;
        TextView custom_marker;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans in the current row order and returns the first row whose lowercased full name
        // starts with the section's letter, so section 2 finds the first "c" name; returns 0 if
        // none matches; the section must be 0 to 25.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).get_fullname().toLowerCase().charAt(0) == sections.charAt(section))
                return i;
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds 26 one-letter strings in the same order as sections, so entry i names section i.
        String[] sectionsArr = new String[sections.length()];
        for (int i = 0; i < sections.length(); i++)
            sectionsArr[i] = "" + sections.charAt(i);
        return sectionsArr;
    }

    public MyAdapter(Context context, int textViewResourceId, List<MechRecord> items) {
        super(context, textViewResourceId, items);
        this.itemList = items;
        this.context = context;
        user_ttl = MFCommon.getTTL(context);
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused on every later call.
        if(filter==null)
            filter=new MechFilter();
        // on the UI thread, before each filter run: keep the full list, as the rows show it
        if (originalList == null) originalList = new ArrayList<>(itemList);
        return filter;
    }

    @Override
    public MechRecord getItem(int position) {
        return this.itemList.get(position);
    }

    public int getCount() {
        return this.itemList.size();
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        try {
            // Uses the record's hashCode as the id; any failure, such as a position out of range,
            // yields 0.
            return this.itemList.get(position).hashCode();
        } catch(Exception e) {
            return 0;
        }
    }

    // inner class for custom filtering
    private class MechFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // NOTE: this function is *always* called from a background thread, and
            // not the UI thread.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // Filters the snapshot when one exists, and otherwise the live itemList.
            List<MechRecord> all = originalList != null ? originalList : itemList;

            if(constraint != null && constraint.toString().length() > 0)
            {
                ArrayList<MechRecord> filt = new ArrayList<>();

                int count = all.size();
                for(int i=0; i<count; i++)
                {
                    MechRecord m = all.get(i);
                    // Both sides are lowercase, so "atlas" matches "Atlas AS7-D"; the else-if adds
                    // a record only once even when both its name and its property text match.
                    if(m.get_fullname().toLowerCase().contains(constraint))
                    {
                        filt.add(m);
                    } else if(m.get_property().toLowerCase().contains(constraint))
                    {
                        filt.add(m);
                    }
                }
                result.count = filt.size();
                result.values = filt;
            }
            else
            {
                // add all objects
                synchronized(this)
                {
                    // The copy matters when all is itemList itself: publishResults clears itemList
                    // before re-adding, which would otherwise empty the very list it is reading
                    // from.
                    ArrayList<MechRecord> copy = new ArrayList<>(all);
                    result.values = copy;
                    result.count = copy.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering reads originalList, so each constraint filters the full list
            // and a shorter or empty constraint restores the removed rows. The rows shown stay
            // in the caller's list (itemList), whose positions the callers read.
            ArrayList<MechRecord> shown = (ArrayList<MechRecord>) results.values; // has the filtered values
            MyAdapter.this.notifyDataSetChanged();  // notifies the data with new filtered values
            MyAdapter.this.clear();        // clears the data from adapter
            int count = shown.size();
            for(int i = 0; i < count; i++) {
                MyAdapter.this.add(shown.get(i));
            }
            // The full list is back in place, so the snapshot is dropped; the next getFilter call
            // takes a fresh one.
            if (constraint == null || constraint.length() == 0) originalList = null;
            MyAdapter.this.notifyDataSetInvalidated();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag, so the view lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mechlist_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.mech_name);
            holder.subtitle = (TextView) convertView.findViewById(R.id.mech_subtitle);
            holder.favicon = (LinearLayout) convertView.findViewById(R.id.mechlist_favicon);
            holder.optionicon = (ImageView) convertView.findViewById(R.id.mechlist_option);
            holder.custom_marker = (TextView) convertView.findViewById(R.id.custom_marker);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        try {
            MechRecord mech;
            mech = itemList.get(position);
            // Records whose active flag is not 1 show the no-sync marker.
            if (mech.get_active() != 1) {
                convertView.findViewById(R.id.mechlist_nosync).setVisibility(View.VISIBLE);
            } else convertView.findViewById(R.id.mechlist_nosync).setVisibility(View.GONE);

            holder.name.setText(mech.get_fullname());
            String md2;
            // For example, id 42 with user_ttl 600 gives the subtitle "ID:#42, " followed by the
            // property text.
            String idstr = user_ttl>599? "ID:#"+Integer.toString(mech.get_id())+", " : "";
            md2 = idstr+mech.get_property();
            holder.subtitle.setText(md2);
            if (mech.get_fav() == 1) {
                holder.favicon.setVisibility(View.VISIBLE);
            } else holder.favicon.setVisibility(View.GONE);

            // mark position for options context menu
            holder.optionicon.setTag(Integer.valueOf(position));
            holder.optionicon.setVisibility(View.VISIBLE);

            // mark positions where custom mechs starts, this way the users know which are
            // original mechs and which are custom creation
            if (mech.get_id() > 99999) {
                holder.custom_marker.setVisibility(View.VISIBLE);
                holder.name.setTextColor(CUSTOM_DESIGN_COLOR);
            } else {
                holder.custom_marker.setVisibility(View.GONE);
                holder.name.setTextColor(NORMAL_DESIGN_COLOR);
            }
        } catch (Exception e) {
            // Any exception while reading the record blanks both texts and hides the favourite and
            // option icons.
            holder.name.setText("");
            holder.subtitle.setText("");
            holder.favicon.setVisibility(View.GONE);
            holder.optionicon.setVisibility(View.GONE);
        }

        return convertView;
    }
}

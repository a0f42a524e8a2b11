/*
 * Shows VRS_Battle rows, marks battles owned by other users and unsynced ones, and filters by name
 * or short description. getView fills a recycled row through a ViewHolder and stores the row
 * position in the option and delete icons' tags. getFilter snapshots the full list into allItems
 * and VRSFilter matches against it. publishResults then refills the caller's list through the
 * ArrayAdapter clear and add calls. getCount, getItem, getItemId and getPositionForSection all
 * read itemList, so positions refer to the filtered rows. An empty constraint restores the full
 * list and drops the snapshot.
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

public class MyVRSBattleAdapter extends ArrayAdapter<VRS_Battle> implements SectionIndexer, Serializable {
    private final Context context;
    private List<VRS_Battle> itemList;
    // the full list while a filter is on (taken when the filter starts), null otherwise
    private List<VRS_Battle> allItems;
    private VRSFilter filter = null;
    /**
     * getView compares this with each battle's owner id to tell the user's own battles from shared
     * ones.
     */
    private final int mfuserid;
    private static final int NORMALCOLOR =0xff000000;
    /**
     * Name colour for battles owned by another user; NORMALCOLOR is used for the user's own
     * battles.
     */
    private static final int SHAREDCOLOR =0xff000080;
    private static final long serialVersionUID = 1L;
    private static final String sections = "abcdefghijklmnopqrstuvwxyz";

    public MyVRSBattleAdapter(Context context, int textViewResourceId, List<VRS_Battle> objects, int mfuid) {
        super(context, textViewResourceId, objects);
        this.itemList = objects;
        this.context = context;
        this.mfuserid=mfuid;
    }

    public int getCount() {
        return itemList.size();
    }

    public VRS_Battle getItem(int i)
    {
        return itemList.get(i);
    }

    public long getItemId(int position)
    {
        // The battle's own id serves as the row id, so the id stays with the battle whatever its
        // position after filtering.
        return itemList.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View tmpView = convertView;
        ViewHolder holder;
        if (tmpView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tmpView = inflater.inflate(R.layout.vrsbattlelist_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) tmpView.findViewById(R.id.mech_name);
            holder.subtitle = (TextView) tmpView.findViewById(R.id.mech_subtitle);
            holder.optionicon = (ImageView) tmpView.findViewById(R.id.mechlist_option);
            holder.delbutton = (ImageView) tmpView.findViewById(R.id.mechlist_deletebutton);
            tmpView.setTag(holder);
        }
        else {
            holder = (ViewHolder) tmpView.getTag();
        }
        try {
            VRS_Battle item = itemList.get(position);
            // The unsynced marker shows only when active is 2 or more.
            if (item.active<2) tmpView.findViewById(R.id.mechlist_nosync).setVisibility(View.GONE); else tmpView.findViewById(R.id.mechlist_nosync).setVisibility(View.VISIBLE);
            // For another user's battle the option icon is made INVISIBLE rather than GONE, so it
            // keeps its space and the row layout does not shift.
            if (item.getOwner_id()!=mfuserid) {
                tmpView.findViewById(R.id.mechlist_option).setVisibility(View.INVISIBLE);
                (((TextView) tmpView.findViewById(R.id.mech_name))).setTextColor(SHAREDCOLOR);
            }
            else {
                tmpView.findViewById(R.id.mechlist_option).setVisibility(View.VISIBLE);
                ((TextView) tmpView.findViewById(R.id.mech_name)).setTextColor(NORMALCOLOR);
            }
            String s=item.getBattle_name();
            // An empty name shows as "Battle #" plus the id, for example "Battle #17".
            if (s.length()<1) s="Battle #"+Integer.toString(item.id);
            holder.name.setText(s);
            // The subtitle is the short description, then on a second line "#", the id, "/" and
            // uniqueid; id 17 gives a line starting "#17/".
            s=item.getShortDesc()+"\n#"+Integer.toString(item.getId())+"/"+item.uniqueid;
            holder.subtitle.setText(s);
            // The tags carry the position in itemList, so after a filter they hold a position
            // among the filtered rows, which is what getItem expects.
            holder.delbutton.setTag(Integer.valueOf(position));
            holder.optionicon.setTag(Integer.valueOf(position));
        }
        catch(Exception t) {
            // Any failure while binding leaves the row with blank texts, but the visibility and
            // colour set before the failure stay as they were.
            holder.name.setText("");
            holder.subtitle.setText("");
        }
        return(tmpView);
    }

    private class ViewHolder
    {
        TextView name;
        TextView subtitle;
        ImageView optionicon;
        ImageView delbutton;
    }

    public int getPositionForSection(int section) {
        int i;

        for (i=0;i<getCount();i++) {
            // Returns the first row whose name's lower-cased first character equals the section
            // letter. With section 1 ('b') and names "alpha" and "Bravo" it returns 1; with no
            // match or an empty list it returns 0.
            if (getItem(i).getBattle_name().toLowerCase().charAt(0)=="abcdefghijklmnopqrstuvwxyz".charAt(section)) return(i);
        }
        return(0);
    }

    public Object[] getSections() {
        String[] sectionsArr = new String[sections.length()];
        for (int i = 0; i < sections.length(); i++)
            sectionsArr[i] = ""+sections.charAt(i);
        return sectionsArr;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new VRSFilter();
        }
        // on the UI thread, before each filter run: keep the full list
        if (allItems == null) allItems = new ArrayList<VRS_Battle>(itemList);
        // A snapshot is taken only when none is held, so successive filters match against the list
        // as it was before the first one.
        return filter;
    }

    public int getSectionForPosition(int section) {
        // Every position maps to section 0.
        return 0;
    }

    private class VRSFilter extends Filter
    {
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            List<VRS_Battle> all = allItems != null ? allItems : itemList;
            if(constraint != null && constraint.toString().length() > 0)
            {
                ArrayList<VRS_Battle> filt = new ArrayList<VRS_Battle>();
                int i,len;
                len=all.size();
                for (i=0; i<len; i++)
                {
                    VRS_Battle m = all.get(i);
                    // A battle matches when the lower-cased constraint occurs in its name or its
                    // short description, so "ridge" matches a battle whose description contains
                    // "Ridge".
                    if (m.getBattle_name().toLowerCase().contains(constraint) ||
                        m.getShortDesc().toLowerCase().contains(constraint))
                            filt.add(m);
                }
                result.count = filt.size();
                result.values = filt;
            }
            else
            {
                synchronized(this)
                {
                    // A copy is returned because publishResults clears itemList before reading the
                    // result; if all is itemList, handing it over directly would empty it first.
                    result.values = new ArrayList<VRS_Battle>(all);
                    result.count = all.size();
                }
            }
            return result;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast needs results.values to be an ArrayList. The rows shown stay in the
            // caller's list (itemList), whose positions the callers read.
            ArrayList<VRS_Battle> shown = (ArrayList<VRS_Battle>)results.values;
            notifyDataSetChanged();
            clear();
            int i, l = shown.size();
            for(i = 0; i < l; i++)
                add(shown.get(i));
            // Once the full list is shown again, the snapshot is dropped so the next getFilter
            // copies the current rows.
            if (constraint == null || constraint.length() == 0) allItems = null;
            notifyDataSetInvalidated();
        }
    }
}

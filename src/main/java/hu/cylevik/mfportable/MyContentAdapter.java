/*
 * Shows a list of menu items in a ListView, with fast-scroll letters and a text filter. The filter
 * builds a narrowed copy of the full list and swaps it into itemList. getCount, getItem, getItemId
 * and getView all read itemList, so they always show the current filter result. getView reuses
 * rows through a tag holder and resets each row's indent and subtitle every time.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the lore (content) browser: each row shows the menu item, indented by its menu
 * level, with its description; it gives the a to z fast-scroll index and filters on the item
 * text and the description.
 */
public class MyContentAdapter extends ArrayAdapter<Menudriver> implements SectionIndexer, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Index in this string is the section number used by both getSections and
     * getPositionForSection.
     */
    private static final String sections = "abcdefghijklmnopqrstuvwxyz";
    /** Left padding per menu level, in pixels. */
    private static final int LEVEL_INDENT = 24;

    private final Context context;
    /**
     * The list currently shown; it is replaced by each filter result.
     */
    private List<Menudriver> itemList;
    /**
     * The unfiltered list, read by every filtering pass; an empty constraint brings it back as
     * itemList.
     */
    private final List<Menudriver> originalList;
    private ContentFilter filter;

    private class ViewHolder {
        TextView name;
        TextView subtitle;
    }

    /**
     * Both lists start as the same object, so before any filtering the full list is what is shown.
     */
    public MyContentAdapter(Context context, int textViewResourceId, List<Menudriver> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.itemList = items;
        this.originalList = items;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Menudriver getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Any failure, such as a position past the end after a filter narrowed the list, gives id
        // 0 instead of throwing.
        try {
            return itemList.get(position).get_id();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 2 maps to 'c' and returns the first row whose lower-cased name starts with 'c'.
        // Rows whose names start with a digit or a non-Latin letter never match, and a letter with
        // no match falls back to row 0.
        for (int i = 0; i < getCount(); i++) {
            String name = getItem(i).get_menuitem();
            if (name != null && name.length() > 0 && name.toLowerCase().charAt(0) == sections.charAt(section))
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
        String[] sectionsArr = new String[sections.length()];
        for (int i = 0; i < sections.length(); i++)
            sectionsArr[i] = "" + sections.charAt(i);
        return sectionsArr;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new ContentFilter();
        return filter;
    }

    private class ContentFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // Lower-casing both sides makes the search ignore case; a null constraint counts as
            // empty.
            String c = constraint == null ? "" : constraint.toString().toLowerCase();
            if (c.length() > 0) {
                ArrayList<Menudriver> filt = new ArrayList<>();
                for (Menudriver m : originalList) {
                    String item = m.get_menuitem() == null ? "" : m.get_menuitem().toLowerCase();
                    String descr = m.get_descr() == null ? "" : m.get_descr().toLowerCase();
                    // Matching is by substring in either field, so "lance" finds an item whose
                    // description mentions it.
                    if (item.contains(c) || descr.contains(c)) filt.add(m);
                }
                result.values = filt;
                result.count = filt.size();
            } else {
                result.values = originalList;
                result.count = originalList.size();
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps the shown list and redraws; originalList is never modified, so clearing the
            // filter restores everything.
            itemList = (List<Menudriver>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only fresh rows are inflated and given a holder; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contentlist_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.content_name);
            holder.subtitle = (TextView) convertView.findViewById(R.id.content_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            Menudriver m = itemList.get(position);
            holder.name.setText(m.get_menuitem());
            String descr = m.get_descr() == null ? "" : m.get_descr();
            holder.subtitle.setText(descr);
            // An empty description hides the subtitle so the row collapses to one line.
            holder.subtitle.setVisibility(descr.length() > 0 ? View.VISIBLE : View.GONE);
            // Padding is set on every bind because recycled rows keep the previous row's indent.
            // Level 2 gives 48 px, and a negative level is clamped to 0.
            convertView.setPadding(Math.max(0, m.get_menulevel()) * LEVEL_INDENT, convertView.getPaddingTop(),
                    convertView.getPaddingRight(), convertView.getPaddingBottom());
        } catch (Exception e) {
            // On failure the row is blanked rather than left showing the stale text of whatever
            // item last used it.
            holder.name.setText("");
            holder.subtitle.setText("");
        }
        return convertView;
    }
}

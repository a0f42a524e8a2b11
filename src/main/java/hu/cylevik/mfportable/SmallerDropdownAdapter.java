/*
 * Adapts a list of strings for spinners, drawing both the closed view and the dropdown rows from
 * one layout. The strings are read from the given list, not from ArrayAdapter's own storage,
 * because the superclass constructor receives no items. getItem, getCount and getItemId are
 * overridden to use that list.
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

public class SmallerDropdownAdapter extends ArrayAdapter<String> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Context context;
    private final List<String> itemList;
    private final int textViewResourceId;

    /**
     * The layout resource must contain a TextView with id R.id.title, which ViewGen fills.
     */
    public SmallerDropdownAdapter(Context context, int textViewResourceId, List<String> itemList) {
        super(context, textViewResourceId);
        this.itemList = itemList;
        this.context = context;
        this.textViewResourceId = textViewResourceId;
    }

    public String getItem(int position) {
        return itemList.get(position);
    }

    public int getCount() {
        return itemList.size();
    }

    /**
     * Ids come from String.hashCode, so equal strings get equal ids.
     */
    public long getItemId(int position) {
        return itemList.get(position).hashCode();
    }

    /**
     * Inflates a fresh row only when no recycled view is given, and caches the title view in a
     * holder stored as the tag. Recycled views skip the lookup. Both getView and getDropDownView
     * use this method.
     */
    private View ViewGen(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
        LayoutInflater inflater = ((LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        convertView = inflater.inflate(textViewResourceId, null);

        // Hold the view objects in an object, that way the don't need to be "re-looked up"
        holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.title);
        convertView.setTag(holder);
        }
        else {
        // View already defined, get the holder and get fast access to the member vars
        holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data with the holder
        holder.title.setText(itemList.get(position));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ViewGen(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return ViewGen(position, convertView, parent);
    }

    private class ViewHolder {
        TextView title;
    }

}

/*
 * Draws the category names for both pickers in the browse screen. `typeofowner` 0 means the
 * portrait spinner and 1 means the landscape list. `getView` renders with view type 0 and
 * `getDropDownView` with view type 1. Names containing "c/" are drawn as section headers: the
 * marker is removed, the text is uppercased and the row gets a grey band. How this happens depends
 * on the owner and view-type pair.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

public class PlanetCatAdapter extends ArrayAdapter<String> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Context context;
    private final List<String> itemList;
    private final int typeofowner;


    /**
     * `super` gets no objects, so the base adapter's own list stays empty. `getItem` and
     * `getCount` are overridden to read `itemList` instead.
     */
    public PlanetCatAdapter(Context context, int textViewResourceId, List<String> objects, int typeofowner) {
        super(context, textViewResourceId);
        itemList = objects;
        this.context = context;
        this.typeofowner = typeofowner;
    }

    @Override
    public String getItem(int i) {
        return itemList.get(i);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the name's hash code, so two categories with the same name share an id.
        return itemList.get(i).hashCode();
    }

    /**
     * Rows are recycled through `convertView`, so every branch sets padding, size, typeface,
     * colours and line visibility explicitly. This keeps header styling from carrying over into a
     * normal row. Padding values are in pixels.
     */
    private View customlist(int position, View convertView, ViewGroup parent, int viewtype) {

        View rowView;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = li.inflate(R.layout.planetcat, parent, false);
        } else {
            rowView = convertView;
        }
        TextView itemname;
        itemname = rowView.findViewById(R.id.planetcat_name);
        RelativeLayout rll = rowView.findViewById(R.id.planetcat_item);
        View linew = rowView.findViewById(R.id.planetcat_line);
        String lc = itemList.get(position);
            // entries prefixed with "c/" are category headers
            if (lc.contains("c/")) {
                // In the spinner's open drop-down, a header gets a dark grey band with white bold
                // text.
                if (viewtype > 0) {
                    if (typeofowner == 0 ) {
                        lc = lc.replace("c/", "");
                        lc = lc.toUpperCase();
                        itemname.setPadding(8, 14, 8, 8);
                        itemname.setTextSize(10);
                        itemname.setTypeface(null, Typeface.BOLD);
                        rll.setBackgroundColor(Color.DKGRAY);
                        itemname.setTextColor(Color.WHITE);
                        linew.setVisibility(View.VISIBLE);
                    }
                }
                // In the landscape list, a header gets a light grey band with black bold text.
                if (viewtype == 0) {
                    if (typeofowner == 1 ) {
                        lc = lc.replace("c/", "");
                        lc = lc.toUpperCase();
                        itemname.setPadding(8, 14, 8, 8);
                        itemname.setTextSize(10);
                        itemname.setTypeface(null, Typeface.BOLD);
                        rll.setBackgroundColor(Color.LTGRAY);
                        itemname.setTextColor(Color.BLACK);
                        linew.setVisibility(View.VISIBLE);
                    }
                }
                // When the closed spinner shows a header entry, it is drawn as a normal row with
                // blank text.
                if (viewtype == 0) {
                    if (typeofowner == 0 ) {
                        itemname.setPadding(8, 8, 8, 8);
                        itemname.setTextSize(12);
                        itemname.setTypeface(null, Typeface.NORMAL);
                        rll.setBackgroundColor(Color.TRANSPARENT);
                        itemname.setTextColor(Color.BLACK);
                        linew.setVisibility(View.GONE);
                        lc = "";
                    }
                }
            } else {
                // Normal rows differ by owner only in text colour: black in the spinner, white in
                // the list.
                if (typeofowner == 0 ) {
                    itemname.setPadding(8, 8, 8, 8);
                    itemname.setTextSize(12);
                    itemname.setTypeface(null, Typeface.NORMAL);
                    rll.setBackgroundColor(Color.TRANSPARENT);
                    itemname.setTextColor(Color.BLACK);
                    linew.setVisibility(View.GONE);
                } else {
                    itemname.setPadding(8, 8, 8, 8);
                    itemname.setTextSize(12);
                    itemname.setTypeface(null, Typeface.NORMAL);
                    rll.setBackgroundColor(Color.TRANSPARENT);
                    itemname.setTextColor(Color.WHITE);
                    linew.setVisibility(View.GONE);
                }
            }
            itemname.setText(lc);

        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return customlist(position, convertView, parent, 0);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return customlist(position, convertView, parent, 1);
    }

}

/*
 * Binds NameList rows to namelist_item views, one text view per field, with no filtering or
 * sections. getView inflates a row once and keeps its four text views in a ViewHolder stored as
 * the view's tag. On each call it rebinds them from itemList, so a recycled view skips the
 * lookups.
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

public class NameListAdapter extends ArrayAdapter<NameList> implements Serializable {
    private final Context context;
    /**
     * This is the same list passed to the ArrayAdapter constructor; count and items are read from
     * it directly.
     */
    private final List<NameList> itemList;
    private static final long serialVersionUID = 1L;

    public NameListAdapter(Context context, int textViewResourceId, List<NameList> objects) {
        super(context, textViewResourceId, objects);
        this.itemList = objects;
        this.context = context;
    }

    public int getCount() {
        return itemList.size();
    }

    public NameList getItem(int i)
    {
        return itemList.get(i);
    }

    public long getItemId(int position)
    {
        // The row object's hashCode serves as the id, not the position.
        return itemList.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View tmpView = convertView;
        ViewHolder holder;
        // Inflation and view lookup happen only for a new row; a recycled row gets its holder back
        // from the tag.
        if (tmpView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tmpView = inflater.inflate(R.layout.namelist_item, null);
            holder = new ViewHolder();
            holder.name = (TextView)tmpView.findViewById(R.id.namelist_name);
            holder.subtitle1 = (TextView)tmpView.findViewById(R.id.namelist_subtitle1);
            holder.subtitle3 = (TextView)tmpView.findViewById(R.id.namelist_subtitle3);
            holder.diceid = (TextView)tmpView.findViewById(R.id.namelist_diceid);
            tmpView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) tmpView.getTag();
        }
        NameList item = itemList.get(position);
        holder.name.setText(item.getName());
        holder.subtitle1.setText(item.getSubtitle1());
        holder.subtitle3.setText(item.getSubtitle3());
        // The diceid view shows subtitle 2, while subtitle1 and subtitle3 go to the views of the
        // same name.
        holder.diceid.setText(item.getSubtitle2());
        return(tmpView);
    }

    private class ViewHolder
    {
        TextView name;
        TextView subtitle1;
        TextView subtitle3;
        TextView diceid;
    }
}

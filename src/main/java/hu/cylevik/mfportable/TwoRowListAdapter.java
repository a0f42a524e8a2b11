/*
 * Binds a list of TwoRowList entries to rows of the tworowlist_item layout. getView reuses a
 * recycled row through a ViewHolder kept in the row's tag, then fills in the title, the subtitle
 * and an optional icon. It colors a strip and the whole row from the entry's type code. Count,
 * items and ids are all read from the same list that is passed to ArrayAdapter.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

public class TwoRowListAdapter extends ArrayAdapter<TwoRowList> implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Context context;
    private final List<TwoRowList> itemList;

    public TwoRowListAdapter(Context context, int resourceId, List<TwoRowList> itemList) {
        super(context, resourceId, itemList);
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public TwoRowList getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Uses the entry's hashCode as its id, so equal entries share an id, and the id changes
     * whenever a setter alters a field.
     */
    @Override
    public long getItemId(int position) {
        return itemList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Inflates the row and caches its child views only for a new row; a recycled row already
        // carries its ViewHolder as its tag.
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.tworowlist_item, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.subtitle = convertView.findViewById(R.id.subtitle);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.colorcode = convertView.findViewById(R.id.tworowlist_colorcode);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TwoRowList item = itemList.get(position);
        String src = "";
        // src and icon may be null; null or an empty string means no suffix or no icon. Subtitle
        // "Foo" with src "web" shows "Foo  (web)" with two spaces, and with empty src it shows
        // "Foo ".
        if (item.getSrc() != null && item.getSrc().length() > 0) {
            src = " (" + item.getSrc() + ")";
        }
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubtitle() + " " + src);
        // The icon string is looked up by name as a drawable resource of the app package. Both
        // branches set visibility, so a recycled row never keeps the icon state of its previous
        // entry.
        if (item.getIcon() != null && item.getIcon().length() > 0) {
            holder.icon.setImageResource(
                    context.getResources().getIdentifier(
                            item.getIcon(),
                            "drawable",
                            context.getPackageName())
            );
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // "e", "ec" and unknown types keep the default color
        int color = 0xff6060b0;
        // Switching on a String needs a non-null type; each listed one-letter code replaces the
        // default base color.
        switch (item.getType()) {
            case "a":
                color = 0xff5050c0;
                break;
            case "b":
                color = 0xffc000c0;
                break;
            case "c":
                color = 0xff00c000;
                break;
            case "i":
                color = 0xff808080;
                break;
            case "m":
                color = 0xffc00000;
                break;
            case "s":
                color = 0xff00c0c0;
                break;
            case "u":
                color = 0xffc0c000;
                break;
            case "v":
                color = 0xffc08000;
                break;
            case "z":
                color = 0xff0000c0;
                break;
        }

        // One base color gives both shades: MFCommon.lighter with 0.3 for the color-code strip and
        // with 0.9 for the row background. Both are set on every bind, so recycled rows get
        // recolored.
        holder.colorcode.setBackgroundColor(MFCommon.lighter(color, 0.3F));

        int convertViewcolor = MFCommon.lighter(color, 0.9F);
        convertView.setBackgroundColor(convertViewcolor);
        return convertView;
    }

    /**
     * Caches the four child views of a row so that findViewById runs only when the row is
     * inflated.
     */
    private class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView icon;
        LinearLayout colorcode;
    }
}

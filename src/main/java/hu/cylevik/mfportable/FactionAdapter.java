/*
 * Feeds a list of factions to a list or spinner, building each row from the faction name, the span
 * of years covered by its eras, a strip of era icons and the faction's own icon. getView and
 * getDropDownView both delegate to ViewGen, which reuses a row's ViewHolder when Android passes
 * back a recycled view. The count and items come from the list given to the constructor.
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
import java.util.ArrayList;
import java.util.List;

public class FactionAdapter extends ArrayAdapter<Faction> implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Faction> itemList;
    private final Context context;

    public FactionAdapter(final Context context, final int resourceId, final List<Faction> itemList) {
        super(context, resourceId, itemList);
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Faction getItem(final int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Faction does not override hashCode, so these ids follow object identity rather than the
        // id field.
        return itemList.get(position).hashCode();
    }

    public View ViewGen(final int position, View view, final ViewGroup parent) {
        ViewHolder viewHolder;
        //region ViewStart
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the holder is stored as the tag so a recycled row skips
            // the findViewById calls.
            view = layoutInflater.inflate(R.layout.factionlist_item, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view
                    .findViewById(R.id.factionlist_name);
            viewHolder.subtitle = (TextView) view
                    .findViewById(R.id.factionlist_subtitle1);
            viewHolder.factionicon = (ImageView) view.findViewById(R.id.faction_icon);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //endregion ViewStart
        try {
            Faction faction = itemList.get(position);

            LinearLayout ll = (LinearLayout)view.findViewById(R.id.factionera_icons);
            // A recycled row still carries the previous faction's icons, so the strip is cleared
            // before refilling.
            ll.removeAllViews();
            // era icon names already shown for this row
            List<String> eracollection = new ArrayList<String>();
            // 9999 and 0 start the search for the earliest start and latest end; if one survives,
            // that side of the range is left blank. Eras 2570-2780 and 2750-3050 give "2570 -
            // 3050", and no eras give " - ".
            int date_from = 9999, date_to=0;
            if (faction.faction_eras != null) {
                for (EraInfo eraInfo : faction.faction_eras) {
                    // Each icon name is shown once per row even when several eras share it; empty
                    // names and names with no bundled drawable add nothing.
                    if (eraInfo.icon.length() > 0 && !eracollection.contains(eraInfo.icon)) {
                        Integer drawable = EraInfo.getEraIconResource(eraInfo.icon);
                        if (drawable != null && drawable>0) {
                            LinearLayout ll_erai = (LinearLayout) View.inflate(context, R.layout.factionlist_eraimage, null);
                                ((ImageView)ll_erai.findViewById(R.id.era_icon)).setImageResource(drawable);
                            ((LinearLayout) view.findViewById(R.id.factionera_icons)).addView(ll_erai);
                            eracollection.add(eraInfo.icon);
                        }
                    }
                    if (eraInfo.date_from < date_from)
                        date_from = eraInfo.date_from;
                    if (eraInfo.date_to> date_to)
                        date_to = eraInfo.date_to;
                }
            }

            String years = (date_from > 0 && date_from < 9999 ? Integer.toString(date_from) : "")
                            + " - "
                            + (date_to < 9999 && date_to > 0 ? Integer.toString(date_to) : "");
            viewHolder.name.setText(faction.faction);
            viewHolder.subtitle.setText(years);

            viewHolder.factionicon.setImageDrawable(null);
            // The extension is stripped and the bare name looked up among the app's drawables;
            // getIdentifier returns 0 when none exists, which leaves the image cleared above.
            if (faction.icon.length()>0) {
                String iconname = faction.icon.replace(".png","").replace(".jpg","").replace(".gif","");
                if (iconname.length() > 0) {
                    int id= context.getResources().getIdentifier(iconname, "drawable", context.getPackageName());
                    if (id > 0)
                        viewHolder.factionicon.setImageResource(id);
                }
            }
        } catch (Exception e) {
            // Any failure while filling the row blanks both texts instead of propagating, so the
            // row is still returned.
            viewHolder.name.setText("");
            viewHolder.subtitle.setText("");
            }

        return view;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        return ViewGen(position, view, parent);
    }


    @Override
    public View getDropDownView(final int position, View view, final ViewGroup parent) {
        return ViewGen(position,view,parent);
    }

    private class ViewHolder {
        ImageView factionicon;
        TextView name;
        TextView subtitle;
    }
}

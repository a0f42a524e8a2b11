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
 * Roster rows in the mech editor item layout, with an a–z section index for fast scroll and a
 * case-insensitive name filter.
 */
public class RosterListAdapter2 extends ArrayAdapter<Roster> implements SectionIndexer, Serializable {
	private static final long serialVersionUID = 1L;
	private final Context context;
	private List<Roster> itemList;
	private RosterFilter filter;
	private List<Roster> originalList;
	
	int user_ttl;

	private static final String sections = "abcdefghijklmnopqrstuvwxyz";

	// -------------------------------------------------------------------------
	// Konstruktor

	public RosterListAdapter2(Context context, int textViewResourceId, List<Roster> itemList) {
		super(context, textViewResourceId, itemList);
		this.itemList = itemList;
		this.context = context;
		
		// Read once at construction; a later change only shows once the adapter is recreated.
		user_ttl = MFCommon.getTTL(context);
	}

	@Override
	public Roster getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return itemList.get(position).hashCode();
	}

	// -------------------------------------------------------------------------
	// User view választás...

	// Nézetek kigonyolása ÉS vissza tagelése
	private class ViewHolder {
		TextView name;
		TextView subtitle;
		ImageView optionicon;
		ImageView delbutton;
	}

	// -------------------------------------------------------------------------
	// Get view

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Ha a nézet új, a holder tartalmazza a példányosított előkészített
		// view elemekre a hivatkozásokat
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.mecheditorlist_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.mech_name);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.mech_subtitle);
			holder.optionicon = (ImageView) convertView
					.findViewById(R.id.mechlist_option);
			holder.delbutton = (ImageView) convertView
					.findViewById(R.id.mechlist_deletebutton);

			// Új bejövetel-e a tag az ID-vel
			convertView.setTag(holder);
		} else {
			// Ha nem új, akkor ki kell bontani belőle a holder-t
			holder = (ViewHolder) convertView.getTag();
		}

		// Minden rendben betelt?
		try {
			Roster row = itemList.get(position);

			// The no-sync marker shows for every roster whose active flag is not exactly 1.
			if (row.get_active() != 1) {
				convertView.findViewById(R.id.mechlist_nosync).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.mechlist_nosync).setVisibility(
						View.GONE);
			}

			String buf2 = Integer.toString(row.get_sumunits()) + " units, " + MFCommon.dc.format(row.get_sumbv2()) + "BV";
			holder.name.setText(row.get_rostername());
			// The id prefix appears only when user_ttl exceeds 599, for example "ID:#42, 3 units,
			// 1,234BV"; the number format comes from MFCommon.dc.
			holder.subtitle.setText( (user_ttl > 599 ? "ID:#" + Integer.toString(row.get_id()) + ", " : "") + buf2);
			// The position is stored on both icons so their click handlers know the row. It is
			// rewritten on every bind because views are recycled.
			holder.delbutton.setTag(position);
			holder.optionicon.setTag(position);
		}

		catch (Exception e) {
			// buenóért ha valami gix, akkor üritõk nézzenek szét.
			holder.name.setText("");
			holder.subtitle.setText("");
		}

		return convertView;
	}

	// -------------------------------------------------------------------------
	// Szekciózott scrollbar

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan returning the first roster whose lowercased name starts with the section
		// letter, or 0 if none does. sectionIndex must be 0..25, and an empty name throws.
		for (int i = 0; i < this.getCount(); i++) {
			// Scroolbar rögzítés...
			String item = this.getItem(i).get_rostername().toLowerCase();
			char firstChar = item.charAt(0);
			if (firstChar == sections.charAt(sectionIndex)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// One single-letter string per letter a–z. Names starting with digits or other characters
		// never match a section.
		String[] sectionsArr = new String[sections.length()];
		for (int i = 0; i < sections.length(); i++) {
			sectionsArr[i] = "" + sections.charAt(i);
		}
		return sectionsArr;
	}

	@Override
	public Filter getFilter() {
		// Created lazily and reused for every later filter call.
		if (filter == null)
			filter  = new RosterFilter();
		// on the UI thread, before each filter run: keep the full list
		if (originalList == null) originalList = new ArrayList<Roster>(itemList);

		return filter;
	}

	private class RosterFilter extends Filter
	{
		/**
		 * NULLPOINTER IS LEHETSEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEGGGGGGGGGGGGGGGGGGGGGGGGGGGGG
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The constraint is lowercased, so matching is a case-insensitive substring test on
			// the roster name. An empty constraint returns a copy of all rosters as taken when the filter started.
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			List<Roster> all = originalList != null ? originalList : itemList;
			if(constraint != null && constraint.toString().length() > 0)
			{
				ArrayList<Roster> filt = new ArrayList<Roster>();
				int itemSize = all.size();
				Roster filterableString;
				for(int i = 0; i < itemSize; i++)
				{
					filterableString = all.get(i);
					if(filterableString.get_rostername().toLowerCase().contains(constraint))
					{
						filt.add(filterableString);
					}
				}
				result.count = filt.size();
				result.values = filt;
			}
			else
			{
				synchronized(this)
				{
					result.values = new ArrayList<Roster>(all);
					result.count = all.size();
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// getCount is not overridden in this class; the inherited item store is itemList, the
			// caller's list, so refilling it with the result keeps count and getItem in step.
			ArrayList<Roster> shown = (ArrayList<Roster>)results.values;
			notifyDataSetChanged();
			clear();
			int ls = shown.size();
			for(int i = 0; i < ls; i++)
				add(shown.get(i));
			if (constraint == null || constraint.length() == 0) originalList = null;

			notifyDataSetInvalidated();
		}

	}

	public static final int NORMAL_DESIGN_COLOR = 0xFF202020;
	public static final int CUSTOM_DESIGN_COLOR = 0xFF3232B2;
}

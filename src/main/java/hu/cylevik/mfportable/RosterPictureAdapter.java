/*
 * Lists picture entries with their unit name, file name and type name, with a letter index and a
 * case-insensitive name filter. The adapter draws rows from itemList, which starts as the list
 * handed to the constructor. RosterFilter copies that list into originalList on its first run and
 * always searches that copy. publishResults then swaps in the match list and refills the base
 * ArrayAdapter so that the inherited count follows the filter. Section lookup walks the current
 * items through getCount and getItem.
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

public class RosterPictureAdapter extends ArrayAdapter<RosterCommon.PictureEntry> implements
		SectionIndexer, Serializable {

	private static final long serialVersionUID = 1L;

	public static final int CUSTOM_DESIGN_COLOR = 0xff3232b2;
	public static final int NORMAL_DESIGN_COLOR = 0xff202020;

	/**
	 * Section labels, one per letter; a section index is a position in this string, so 0 is 'a'
	 * and 25 is 'z'.
	 */
	private static final String sections = "abcdefghijklmnopqrstuvwxyz";

	/**
	 * Rows currently shown; each published filter result replaces it.
	 */
	private List<RosterCommon.PictureEntry> itemList;

	/**
	 * Full set of entries, copied only when it is still null on a filtering run, so every later
	 * filter searches that first copy.
	 */
	private ArrayList<RosterCommon.PictureEntry> originalList;

	private RosterFilter filter;

	private final Context context;

	public RosterPictureAdapter(final Context context, final int textViewResourceId, final List<RosterCommon.PictureEntry> objects) {
		super(context, textViewResourceId, objects);
		this.itemList = objects;
		this.context = context;
	}

	@Override
	public RosterCommon.PictureEntry getItem(final int position) {
		return this.itemList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids come from the entry's hashCode, so an entry keeps its id when filtering moves it to
		// another position.
		return this.itemList.get(position).hashCode();
	}
	
	@Override
	public View getView(final int position, final View c, final ViewGroup parent) {
		View convertView = c;

		ViewHolder holder;
		// A row is inflated only when no recycled view is passed; the holder kept in the tag lets
		// reuse skip the findViewById lookups.
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.rosterlist_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.rosterlist_name);
			holder.subtitle = (TextView) convertView.findViewById(R.id.rosterlist_subtitle1);
			holder.subtitle2 = (TextView) convertView.findViewById(R.id.rosterlist_subtitle3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any failure while reading the entry, such as a position beyond itemList, leaves the row
		// blank instead of showing a recycled row's old text.
		try {
			final RosterCommon.PictureEntry entry = this.itemList.get(position);
			holder.name.setText(entry.unitname);
			holder.subtitle.setText(entry.filename);
			holder.subtitle2.setText(entry.getTypeName());
		} catch (final Exception e) {
			holder.name.setText("");
			holder.subtitle.setText("");
			holder.subtitle2.setText("");
		}
		return convertView;
	}

	@Override
	public int getPositionForSection(final int section) {
		// Returns the first row whose lowercased unit name starts with the section's letter:
		// section 2 looks for 'c', and the result is 0 if no name begins with it.
		for (int i = 0; i < this.getCount(); i++) {
			if (this.getItem(i).unitname.toLowerCase().charAt(0) == sections.charAt(section)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(final int arg0) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		final String[] sectionsArr = new String[sections.length()];
		for (int i = 0; i < sections.length(); i++) {
			sectionsArr[i] = "" + sections.charAt(i);
		}
		return sectionsArr;
	}

	@Override
	public Filter getFilter() {
		if (this.filter == null) {
			this.filter = new RosterFilter();
		}
		return this.filter;
	}

	private class ViewHolder {
		TextView name;
		TextView subtitle;
		TextView subtitle2;
	}

	private class RosterFilter extends Filter {

		@Override
		protected FilterResults performFiltering(final CharSequence prefix) {
			// Lowercasing both sides makes the match case-insensitive, and contains lets the text
			// occur anywhere in the name: "AR" matches both "Marder" and "Artillery".
			final CharSequence prefixString = prefix.toString().toLowerCase();
			final FilterResults results = new FilterResults();
			// The copy is taken before any published result replaces itemList, so it holds the
			// constructor's entries.
			if (RosterPictureAdapter.this.originalList == null) {
				RosterPictureAdapter.this.originalList = new ArrayList<RosterCommon.PictureEntry>(RosterPictureAdapter.this.itemList);
			}

			if (prefixString != null && prefixString.toString().length() > 0) {
				final ArrayList<RosterCommon.PictureEntry> value = new ArrayList<RosterCommon.PictureEntry>();
				// Searches the copy of all entries taken before the first filtering.
				final int count = RosterPictureAdapter.this.originalList.size();
				RosterCommon.PictureEntry item = null;

				for (int i = 0; i < count; i++) {
					item = RosterPictureAdapter.this.originalList.get(i);
					if (item.unitname.toLowerCase().contains(prefixString)) {
						value.add(item);
					}
				}

				results.count = value.size();
				results.values = value;
			} else {
				// An empty constraint returns a copy of all entries.
				synchronized (this) {
					results.values = new ArrayList<RosterCommon.PictureEntry>(RosterPictureAdapter.this.originalList);
					results.count = RosterPictureAdapter.this.originalList.size();
				}
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(final CharSequence constraint, final FilterResults results) {
			// The filter's list becomes itemList, then the base adapter's own list is cleared and
			// refilled from it, because the inherited getCount reads that list and not itemList.
			RosterPictureAdapter.this.itemList = (ArrayList<RosterCommon.PictureEntry>) results.values;
			RosterPictureAdapter.this.notifyDataSetChanged();
			RosterPictureAdapter.this.clear();
			final int count = RosterPictureAdapter.this.itemList.size();
			for (int i = 0; i < count; i++) {
				RosterPictureAdapter.this.add(RosterPictureAdapter.this.itemList.get(i));
			}
			RosterPictureAdapter.this.notifyDataSetInvalidated();
		}
	}

}

/*
 * Shows sub-units as a name beside a colour strip filled with the sub-unit's colour code. ViewGen
 * inflates or reuses the row and binds both. getView and getDropDownView both return its result
 * unchanged, so list and drop-down rows look the same.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

public class RosterSubUnitAdapter extends ArrayAdapter<Roster.SubUnit> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Roster.SubUnit> itemList;
	private final Context context;

	public RosterSubUnitAdapter(final Context context, final int textViewResourceId, final List<Roster.SubUnit> objects) {
		super(context, textViewResourceId, objects);
		this.itemList = objects;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.itemList.size();
	}

	@Override
	public Roster.SubUnit getItem(final int position) {
		return this.itemList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Row id is the sub-unit's hashCode, not its position.
		return this.itemList.get(position).hashCode();
	}

	public View ViewGen(final int position, final View c, final ViewGroup parent) {
		View convertView = c;

		ViewHolder holder;
		// A row is inflated only when no recycled view is passed; the holder in the tag lets reuse
		// skip the view lookups.
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.roster_subunitlist_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.subunit_name);
			holder.colorcode = (LinearLayout) convertView.findViewById(R.id.subunit_colorcode);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			final Roster.SubUnit subunit = this.itemList.get(position);
			holder.name.setText(subunit.fullname);
			// The colour code is used directly as a colour int for the strip's background.
			holder.colorcode.setBackgroundColor(subunit.colorcode);
		} catch (final Exception e) {
			holder.name.setText("");
		}
		return convertView;
	}

	@Override
	public View getView(final int position, final View c, final ViewGroup parent) {
		return ViewGen(position, c, parent);
	}

	@Override
	public View getDropDownView(final int position, final View c, final ViewGroup parent) {
		return ViewGen(position, c, parent);
	}

	private class ViewHolder {
		LinearLayout colorcode;
		TextView name;
	}

}

/*
 * Shows staff members with full name and role, and optionally a status icon picked by the member's
 * status. ViewGen builds or reuses a row and binds it. getView hides the divider on top of that,
 * while getDropDownView returns the bound row as is.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

public class RosterStaffAdapter extends ArrayAdapter<Roster.Staff> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Roster.Staff> itemList;

	/**
	 * Chosen once in the constructor: true shows the status icon, false hides it.
	 */
	boolean showicon = false;

	private final Context context;

	public RosterStaffAdapter(final Context context, final int textViewResourceId, final List<Roster.Staff> objects, final boolean showicon) {
		super(context, textViewResourceId, objects);
		this.itemList = objects;
		this.showicon = showicon;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.itemList.size();
	}

	@Override
	public Roster.Staff getItem(final int position) {
		return this.itemList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return this.itemList.get(position).hashCode();
	}

	public View ViewGen(final int position, final View c, final ViewGroup parent) {
		View convertView = c;

		ViewHolder holder;
		// A row is inflated only when no recycled view is passed; the tagged holder lets reuse
		// skip the view lookups.
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.roster_stafflist_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.staff_name);
			holder.role = (TextView) convertView.findViewById(R.id.staff_role);

			holder.statusicon = (ImageView) convertView.findViewById(R.id.staff_statusicon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			final Roster.Staff staff = this.itemList.get(position);
			holder.name.setText(staff.fullname);
			holder.role.setText(staff.role);

			if (this.showicon) {
				// The status value indexes STAFF_STATUS_ICONS directly, so status 0 takes the
				// first icon; a status outside the array throws and lands in the catch below. This
				// branch sets the image but not the visibility.
				holder.statusicon.setImageResource(Roster.STAFF_STATUS_ICONS[staff.status]);
			} else {
				holder.statusicon.setVisibility(View.GONE);
			}
		} catch (final Exception e) {
			holder.name.setText("");
			holder.role.setText("");
		}
		return convertView;
	}

	@Override
	public View getView(final int position, final View c, final ViewGroup parent) {
		final View v = ViewGen(position, c, parent);

		// Only the list row hides the divider; drop-down rows keep it.
		v.findViewById(R.id.divider).setVisibility(View.GONE);

		return v;
	}

	@Override
	public View getDropDownView(final int position, final View c, final ViewGroup parent) {
		return ViewGen(position, c, parent);
	}

	private class ViewHolder {
		TextView name;
		TextView role;

		ImageView statusicon;
	}

}

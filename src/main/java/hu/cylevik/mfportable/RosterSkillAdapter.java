/*
 * Shows skills as name-only rows in the skill list layout, hiding the subtitle and both trait
 * icons on every bind. ViewGen builds or reuses a row and binds it. getView calls it and then
 * hides the divider, while getDropDownView returns the ViewGen row unchanged.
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

public class RosterSkillAdapter extends ArrayAdapter<Roster.Skill> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Roster.Skill> itemList;
	boolean showicon = false;

	private final Context context;

	public RosterSkillAdapter(final Context context, final int textViewResourceId, final List<Roster.Skill> objects, final boolean showicon) {
		super(context, textViewResourceId, objects);
		this.itemList = objects;
		this.showicon = showicon;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Counts from itemList, the list given to the constructor, rather than through the base
		// adapter.
		return this.itemList.size();
	}

	@Override
	public Roster.Skill getItem(final int position) {
		return this.itemList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Row id is the skill's hashCode, not its position.
		return this.itemList.get(position).hashCode();
	}

	public View ViewGen(final int position, final View c, final ViewGroup parent) {
		View convertView = c;

		ViewHolder holder;
		// A row is inflated only when no recycled view is passed; its holder is kept in the tag so
		// reuse skips the view lookups.
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.roster_skilllist_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.skill_name);
			holder.subtitle = (TextView) convertView.findViewById(R.id.skill_subtitle);

			holder.trait_positive = (ImageView) convertView.findViewById(R.id.trait_positive);
			holder.trait_negative = (ImageView) convertView.findViewById(R.id.trait_negative);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			final Roster.Skill skill = this.itemList.get(position);
			holder.name.setText(skill.name);
			// These are hidden on every bind, so a recycled row never keeps a subtitle or icon;
			// the trait adapter shows them in the same layout.
			holder.subtitle.setVisibility(View.GONE);

			holder.trait_negative.setVisibility(View.GONE);
			holder.trait_positive.setVisibility(View.GONE);
		} catch (final Exception e) {
			holder.name.setText("");
			holder.subtitle.setText("");
		}
		return convertView;
	}

	@Override
	public View getView(final int position, final View c, final ViewGroup parent) {
		final View v = ViewGen(position, c, parent);

		// Only the list row hides the divider; the drop-down row from getDropDownView keeps it as
		// the layout defines it.
		v.findViewById(R.id.divider).setVisibility(View.GONE);

		return v;
	}

	@Override
	public View getDropDownView(final int position, final View c, final ViewGroup parent) {
		return ViewGen(position, c, parent);
	}

	private class ViewHolder {
		TextView name;
		TextView subtitle;

		ImageView trait_positive;
		ImageView trait_negative;
	}

}

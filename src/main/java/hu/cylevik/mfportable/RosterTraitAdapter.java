/*
 * Shows traits in the skill list layout as a name, a signed value or value range, and a positive
 * or negative marker. ViewGen inflates or reuses the row and binds it. getView hides the divider
 * as well, while getDropDownView returns the bound row unchanged.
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

public class RosterTraitAdapter extends ArrayAdapter<Roster.Trait> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Roster.Trait> itemList;
	boolean showicon = false;

	private final Context context;

	public RosterTraitAdapter(final Context context, final int textViewResourceId, final List<Roster.Trait> objects, final boolean showicon) {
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
	public Roster.Trait getItem(final int position) {
		return this.itemList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return this.itemList.get(position).hashCode();
	}

	public View ViewGen(final int position, final View c, final ViewGroup parent) {
		View convertView = c;

		ViewHolder holder;
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Reuses the skill row layout and its ids; the subtitle and icons that the skill
			// adapter hides are filled in here.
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
			final Roster.Trait trait = this.itemList.get(position);
			holder.name.setText(trait.name);
			String value = "";
			// Only values above zero get a plus sign, because negatives already carry a minus from
			// Integer.toString and zero gets none: value 2 with rangemax 5 gives "+2 to +5", value
			// -1 with rangemax -1 gives "-1", and 0 gives "0".
			value = trait.value > 0 ? "+" : "";
			value += Integer.toString(trait.value);
			// The range part is added only when rangemax differs from value; a trait with value 3
			// and rangemax 3 shows just "+3".
			if (trait.rangemax != trait.value) {
				value += " to ";
				value += trait.rangemax > 0 ? "+" : "";
				value += Integer.toString(trait.rangemax);
			}
			holder.subtitle.setText("Value: " + value);

			// Zero counts as positive, so only values below zero show the negative marker.
			if (trait.value >= 0) {
				holder.trait_negative.setVisibility(View.GONE);
				holder.trait_positive.setVisibility(View.VISIBLE);
			} else {
				holder.trait_negative.setVisibility(View.VISIBLE);
				holder.trait_positive.setVisibility(View.GONE);

			}
		} catch (final Exception e) {
			holder.name.setText("");
			holder.subtitle.setText("");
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
		TextView subtitle;

		ImageView trait_positive;
		ImageView trait_negative;
	}

}

/*
 * Binds a list of RosterCommon.Rank objects to list rows. A ViewHolder is cached in each row's
 * tag, so recycled rows skip the findViewById lookups. getView fills in the rank name, a
 * type-and-faction line, a salary-multiplier line and a short rank code whose background colour
 * depends on the rank type. Any exception while binding blanks the name and both subtitles.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class RosterEditor_RankAdapter extends ArrayAdapter<RosterCommon.Rank> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Context context;
	/**
	 * The same list is also passed to the superclass; getCount, getItem and getItemId read this
	 * field directly.
	 */
	private List<RosterCommon.Rank> itemList;

	// -------------------------------------------------------------------------
	// Konstruktor

	public RosterEditor_RankAdapter(Context context, int textViewResourceId,
			List<RosterCommon.Rank> itemList) {
		super(context, textViewResourceId, itemList);
		this.itemList = itemList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public RosterCommon.Rank getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		try {
			// The entry's hashCode serves as the row id; an out-of-range position or a null entry
			// falls into the catch and gives 0.
			return itemList.get(position).hashCode();
		} catch (Exception e) {
			return (long) 0;
		}
	}

	// -------------------------------------------------------------------------
	// User view v√°laszt√°s...

	// N√©zetek kigonyol√°sa √âS vissza tagel√©se
	private class ViewHolder {
		TextView name;
		TextView subtitle;
		TextView subtitle2;
		TextView rank_code;
	}

	// -------------------------------------------------------------------------
	// Get view

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout and stores a fresh ViewHolder in its tag; a recycled row
		// reads the holder back from its tag instead.
		ViewHolder holder = null;

		// Ha a n√©zet √∫j, a holder tartalmazza a p√©ld√°nyos√≠tott el≈ëk√©sz√≠tett
		// view elemekre a hivatkoz√°sokat
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.rostereditor_ranklist_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.rankname);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.rank_subtitle);
			holder.subtitle2 = (TextView) convertView
					.findViewById(R.id.rank_subtitle2);
			holder.rank_code = (TextView) convertView
					.findViewById(R.id.rank_code);

			// √öj bej√∂vetel-e a tag az ID-vel
			convertView.setTag(holder);
		} else {
			// Ha nem √∫j, akkor ki kell bontani bel≈ële a holder-t
			holder = (ViewHolder) convertView.getTag();
		}

		// Minden rendben betelt?
		try {
			RosterCommon.Rank row = itemList.get(position);
			// Szimpla n√©v szedis..
			holder.name.setText(row.rankname);
			// The position of row.type in RANK_TYPE_CODES picks the display name in RANK_TYPE, so
			// the two arrays must line up. A type missing from the codes gives index -1, which
			// throws and lands in the catch below.
			String s1 = RosterCommon.RANK_TYPE[Arrays.asList(
					RosterCommon.RANK_TYPE_CODES).indexOf(row.type)]
					+ " (" + row.faction + ")";

			String s2 = "Suggested salary multiplier: "
					+ Double.toString(row.getRankSalaryMultiplier());

			holder.subtitle.setText(s1);
			holder.subtitle2.setText(s2);

			// Levels below 10 become OR-n, level 10 becomes OF(D), and higher levels count up
			// again from 1: level 7 gives OR-7, level 13 gives OF-3.
			String rank_sim_name = (row.level < 10 ? "OR-"
					+ Integer.toString(row.level) : row.level == 10 ? "OF(D)"
					: "OF-" + Integer.toString((row.level - 10)));

			holder.rank_code.setText(rank_sim_name);

			String myString = row.type;

			// Type codes E, N, W, J and S each pick a background; any other code leaves the row's
			// current background as it is.
			switch (myString) {
			case "E":
				holder.rank_code
						.setBackgroundResource(R.drawable.rounded_rectangle_background_green_small);
				break;
			case "N":
				holder.rank_code
						.setBackgroundResource(R.drawable.rounded_rectangle_background_lightblue_small);
				break;
			case "W":
				holder.rank_code
						.setBackgroundResource(R.drawable.rounded_rectangle_background_magenta_small);
				break;
			case "J":
				holder.rank_code
						.setBackgroundResource(R.drawable.rounded_rectangle_background_lightorange_small);
				break;
			case "S":
				holder.rank_code
						.setBackgroundResource(R.drawable.rounded_rectangle_background_red_small);
				break;
			default:
				// most ez hiba lett volna...
				break;
			}

		}

		catch (Exception e) {
			// bu√©n√≥√©rt ha valami gix, akkor √ºrit≈ëk n√©zzenek sz√©t.
			holder.name.setText("");
			holder.subtitle.setText("");
			holder.subtitle2.setText("");
		}
		return convertView;
	}
}

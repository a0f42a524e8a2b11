/*
 * Binds a list of MyRoster objects to roster rows with a name line, a units-and-tons line and a
 * BV-and-rating line, coloured by whether the roster is active. ViewGen serves both getView and
 * getDropDownView. The constructor's mode chooses the full or simple layout each time a row is
 * inflated, and ViewHolders are kept in the row tags.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

public class RosterListAdapter_old extends ArrayAdapter<MyRoster> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Context context;
	/**
	 * A value of 1 inflates rosterlist_item and any other value inflates rosterlist_item_simple;
	 * it is checked only when convertView is null.
	 */
	private final int mode;
	private final List<MyRoster> itemList;

	// -------------------------------------------------------------------------
	// Konstruktor

	public RosterListAdapter_old(Context context, int textViewResourceId,
			List<MyRoster> itemList, int mode) {
		super(context, textViewResourceId, itemList);
		this.itemList = itemList;
		this.context = context;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public MyRoster getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the MyRoster hashCode; List.get throws for an out-of-range position.
		return itemList.get(position).hashCode();
	}

	// -------------------------------------------------------------------------
	// User view v√°laszt√°s...

	// N√©zetek kigonyol√°sa √âS vissza tagel√©se
	private class ViewHolder {
		TextView name;
		TextView subtitle1;
		TextView subtitle3;
	}

	// -------------------------------------------------------------------------
	// Get view or get drop down view
	

	private View ViewGen(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Ha a n√©zet √∫j, a holder tartalmazza a p√©ld√°nyos√≠tott el≈ëk√©sz√≠tett
		// view elemekre a hivatkoz√°sokat
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (mode == 1) {
				convertView = inflater.inflate(R.layout.rosterlist_item, null);
			} else {
				convertView = inflater.inflate(R.layout.rosterlist_item_simple, null);				
			}
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.rosterlist_name);
			holder.subtitle1 = (TextView) convertView.findViewById(R.id.rosterlist_subtitle1);
			holder.subtitle3 = (TextView) convertView.findViewById(R.id.rosterlist_subtitle3);

			// √öj bej√∂vetel-e a tag az ID-vel
			convertView.setTag(holder);
		} else {
			// Ha nem √∫j, akkor ki kell bontani bel≈ële a holder-t
			holder = (ViewHolder) convertView.getTag();
		}

		// Without a try block, a null row or a null roster name throws from this method instead of
		// leaving a blank row. Backticks in the name are shown as apostrophes.
		MyRoster row = itemList.get(position);
			// Szimpla n√©v sz√∂r√∂gedis..
			holder.name.setText(row.get_rostername().replace("`", "\'"));
			holder.subtitle1.setText(
					row.get_sumunits() +" units, "
							+ row.get_sumtons() + " tons of "
							+ row.get_tps() );
			// For example, a roster with BV 1500 and BV2 1800 reads "BV/BV2:1500 / 1800 , Average
			// Rating:" followed by the value of get_avgrating().
			holder.subtitle3.setText("BV/BV2:" + row.get_sumbv() + " / "
					+ row.get_sumbv2() + " , Average Rating:"
					+ row.get_avgrating());

			// K√©k ha akt√≠v, fekete ha nem
			if (row.get_active() == 1) {
				// A get_active() value of 1 gives 0xFF9090FF text on all three views, and any
				// other value gives black. Both branches set every view, so recycled rows never
				// carry over the last colour.
				holder.name.setTextColor(0xFF9090FF);
				holder.subtitle1.setTextColor(0xFF9090FF);
				holder.subtitle3.setTextColor(0xFF9090FF);
			} else {
				holder.name.setTextColor(Color.BLACK);
				holder.subtitle1.setTextColor(Color.BLACK);
				holder.subtitle3.setTextColor(Color.BLACK);
			}

		// Returns the recycled view when one was passed in, otherwise the newly inflated one, with
		// its holder already in the tag.
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return ViewGen(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return ViewGen(position, convertView, parent);
	}
	

}

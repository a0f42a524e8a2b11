/*
 * Binds a list of Mechtech_wpn weapons to rows of the weapon selector layout, for both list and
 * drop-down rows, since getView and getDropDownView both call ViewGen. Each bind hides the
 * checkbox container, favicon and no-sync views, then fills in the name and property text. It
 * colours a used-by cell by the weapon's _usedby value, marks ids above 99999, and shows one tag
 * per entry of the weapon's usage array. Holders are cached in row tags; any exception while
 * binding blanks the texts and hides the favicon and checkbox.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

public class RosterEditor_WeaponSelectorAdapter extends
		ArrayAdapter<Mechtech_wpn> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Context context;
	private List<Mechtech_wpn> itemList;

	// -------------------------------------------------------------------------
	// Konstruktor

	public RosterEditor_WeaponSelectorAdapter(Context context,
			int textViewResourceId, List<Mechtech_wpn> itemList) {
		super(context, textViewResourceId, itemList);
		this.itemList = itemList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Mechtech_wpn getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		try {
			// Returns the entry's hashCode as the id, or 0 when the position is out of range or
			// the entry is null.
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
		LinearLayout favicon;
		CheckBox selected;
		TextView custom_marker;
		TextView usedby;
		LinearLayout usage;

		// UsageOption
		TextView eq_editor_m;
		TextView eq_editor_cv;
		TextView eq_editor_sv;
		TextView eq_editor_p;
		TextView eq_editor_ci;
		TextView eq_editor_ba;
		TextView eq_editor_aero;

		
	}

	// -------------------------------------------------------------------------
	// Get view or get drop down view

	public View ViewGen(int position, View convertView, ViewGroup parent) {
		// Shared by getView and getDropDownView, so both kinds of row use the same layout and the
		// same binding.
		ViewHolder holder = null;

		// Ha a n√©zet √∫j, a holder tartalmazza a p√©ld√°nyos√≠tott el≈ëk√©sz√≠tett
		// view elemekre a hivatkoz√°sokat
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.weaponselectorlist_item,
					null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.weapon_name);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.weapon_subtitle);
			holder.favicon = (LinearLayout) convertView
					.findViewById(R.id.weaponlist_favicon);
			
			holder.selected =  (CheckBox) convertView
					.findViewById(R.id.weaponlist_checkbox);
			holder.custom_marker = (TextView) convertView.findViewById(R.id.custom_marker);
			
			holder.usedby = (TextView) convertView.findViewById(R.id.weapon_usedby);
			holder.usage = (LinearLayout) convertView.findViewById(R.id.weapon_usage);
			holder.eq_editor_m = (TextView) convertView.findViewById(R.id.eq_editor_m);
			holder.eq_editor_cv = (TextView) convertView.findViewById(R.id.eq_editor_cv);
			holder.eq_editor_sv = (TextView) convertView.findViewById(R.id.eq_editor_sv);
			holder.eq_editor_p = (TextView) convertView.findViewById(R.id.eq_editor_p);
			holder.eq_editor_ci = (TextView) convertView.findViewById(R.id.eq_editor_ci);
			holder.eq_editor_ba = (TextView) convertView.findViewById(R.id.eq_editor_ba);
			holder.eq_editor_aero = (TextView) convertView.findViewById(R.id.eq_editor_aero);
			
			// √öj bej√∂vetel-e a tag az ID-vel
			convertView.setTag(holder);
		} else {
			// Ha nem √∫j, akkor ki kell bontani bel≈ële a holder-t
			holder = (ViewHolder) convertView.getTag();
		}

		// Minden rendben betelt?
		try {
			Mechtech_wpn row = itemList.get(position);
			// These three views are hidden on every successful bind, so no row built here ever
			// shows them.
			convertView.findViewById(R.id.weaponlist_checkbox_container).setVisibility(View.GONE);
			convertView.findViewById(R.id.weaponlist_favicon).setVisibility(View.GONE);
			convertView.findViewById(R.id.weaponlist_nosync).setVisibility(View.GONE);

			// Elnevez√©s
			holder.name.setText(row.get_wpn_name());
			holder.subtitle.setText(row.get_property());
			
			int drawable = 0;
			String usedby = "All";
			holder.usage.setVisibility(View.VISIBLE);
			// A _usedby of 0 gives IS on light blue and 1 gives Clan on light orange; any other
			// value keeps the default All on green.
			if(row._usedby==0) {
				drawable = R.drawable.rounded_rectangle_background_lightblue_small; 
				usedby = "IS";
			} else if(row._usedby==1) { //Clan eset
				drawable = R.drawable.rounded_rectangle_background_lightorange_small;
				usedby = "Clan";
			} else {
				drawable = R.drawable.rounded_rectangle_background_green_small;
			}
			
			holder.usedby.setText(usedby);
			// The coloured cell is looked up on every bind because the holder does not keep a
			// reference to it.
			LinearLayout l = (LinearLayout) convertView.findViewById(R.id.weapon_usedbycell);
			l.setBackgroundResource(drawable);
			
			
			// Ids above 99999 show the custom marker and use CUSTOM_DESIGN_COLOR for the name.
			// Both branches set the marker visibility and the colour, so a recycled row never
			// keeps the other state.
			if (row.get_id() > 99999) {
				holder.custom_marker.setVisibility(View.VISIBLE);
				holder.name.setTextColor(CUSTOM_DESIGN_COLOR);
			} else {
				holder.custom_marker.setVisibility(View.GONE);
				holder.name.setTextColor(NORMAL_DESIGN_COLOR);
			}
			
			//UsageViewSetTo
			Boolean[] usage_array = row.getUsage();
			// getUsage() must return at least seven non-null flags. A shorter array throws an
			// index error and a null entry throws on unboxing; either way the catch blanks the
			// row.
			holder.eq_editor_m.setVisibility(usage_array[0] ? View.VISIBLE : View.GONE);
			holder.eq_editor_cv.setVisibility(usage_array[1] ? View.VISIBLE : View.GONE);
			holder.eq_editor_sv.setVisibility(usage_array[2] ? View.VISIBLE : View.GONE);
			holder.eq_editor_ba.setVisibility(usage_array[3] ? View.VISIBLE : View.GONE);
			holder.eq_editor_p.setVisibility(usage_array[4] ? View.VISIBLE : View.GONE);
			holder.eq_editor_aero.setVisibility(usage_array[5] ? View.VISIBLE : View.GONE);
			holder.eq_editor_ci.setVisibility(usage_array[6] ? View.VISIBLE : View.GONE);
		}

		catch (Exception e) {
			// bu√©n√≥√©rt ha valami gix, akkor √ºrit≈ëk n√©zzenek sz√©t.
			holder.name.setText("");
			holder.subtitle.setText("");
			holder.favicon.setVisibility(View.GONE);
			holder.selected.setVisibility(View.GONE);

		}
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

	/**
	 * Unlike CUSTOM_DESIGN_COLOR, this is a public, non-static, non-final field, so each adapter
	 * instance can carry its own text colour for ids at or below 99999.
	 */
	public int NORMAL_DESIGN_COLOR = 0xFF323232;

	public static final int CUSTOM_DESIGN_COLOR = 0xFF323282;
}

/*
 * Lists WeaponRecord rows for an editor, with a 26-letter section index for fast scrolling and a
 * text filter on name and property. itemList is the caller's list and also backs the ArrayAdapter.
 * getFilter copies it into allItems before a filter run. MechFilter searches that copy, and
 * publishResults refills itemList through clear and add. An empty filter brings back the full list
 * and drops the copy. Each row's delete and option icons carry their position as a tag for click
 * handlers.
 */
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

public class WeaponEditorAdapter extends ArrayAdapter<WeaponRecord> implements SectionIndexer, Serializable {
	private static final long serialVersionUID = 1L;
	// Store the weapon list that is shown by the adapter 
	private List<WeaponRecord> itemList;
	// the full list while a filter is on (taken when the filter starts), null otherwise
	private List<WeaponRecord> allItems;
	private final Context context;
	
	/**
	 * Read once in the constructor; above 599 each subtitle is prefixed with the record id, as
	 * "ID:#12| ".
	 */
	int user_ttl;
 
	// Created on first use
	 private MechFilter filter;
 
	public WeaponEditorAdapter(Context context, int itemLayoutResourceId, List<WeaponRecord> itemList) {
		super(context, itemLayoutResourceId, itemList);
		this.itemList = itemList;
		this.context = context;
		user_ttl = MFCommon.getTTL(context);
	}
 
	@Override
	public int getCount() {
		return this.itemList.size();
	}
 
	@Override
	public WeaponRecord getItem(int position) {
		return this.itemList.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		return this.itemList.get(position).hashCode();
	}
 	 	
	/* Gen ViewHolder */
 	private class ViewHolder {
		TextView name;
		TextView subtitle;
		ImageView optionicon;
		ImageView delbutton;
 	}
 
	@Override
 	public View getView(int position, View convertView, ViewGroup parent) {
 		ViewHolder holder = null;

 		if (convertView == null) {
 			LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 			convertView = mInflater.inflate(R.layout.weaponeditorlist_item, null);
 			holder = new ViewHolder();
 			holder.name = (TextView) convertView.findViewById(R.id.weapon_name);
 			holder.subtitle = (TextView) convertView.findViewById(R.id.weapon_subtitle);
 			holder.optionicon = (ImageView) convertView.findViewById(R.id.weaponlist_option);
 			holder.delbutton = (ImageView) convertView.findViewById(R.id.weaponlist_deletebutton);
 			convertView.setTag(holder);
 		} else {
 			holder = (ViewHolder) convertView.getTag();
 		}
 		try {
 			WeaponRecord rowItem = this.itemList.get(position);
	 		// Any value other than 1 shows the no-sync marker; the else branch hides it again on
	 		// reused rows.
	 		if (rowItem.get_active() != 1) {
	 			convertView.findViewById(R.id.weaponlist_nosync).setVisibility(View.VISIBLE);} 
	 		else {convertView.findViewById(R.id.weaponlist_nosync).setVisibility(View.GONE);}

	 		holder.name.setText(rowItem.get_wpn_name()); 
				String tmp = (user_ttl>599) ? "ID:#"+Integer.toString(rowItem.get_id())+"| ":"";
			holder.subtitle.setText(tmp + rowItem.get_property());
				// Positions refer to the list as currently shown, which may be filtered.
				holder.delbutton.setTag(position);
				holder.optionicon.setTag(position);
 		} catch (Exception e) {
 			holder.name.setText("");
 			holder.subtitle.setText("");
 		}
 		return convertView;
 	}
 	
 	@Override
 	public int getPositionForSection(int section) { // first item starting with the section's letter
 		for (int i=0; i < getCount(); i++) {
 			if (getItem(i).get_wpn_name().toLowerCase().charAt(0)==sections.charAt(section)) {
 				return i;
 			}
 		}
 		return 0;
 	}
 	
 	@Override
 	public int getSectionForPosition(int position) {
 		// not used
 		return 0;
 	}
 	
 	private static final String sections = "abcdefghijklmnopqrstuvwxyz";
 	
 	@Override
 	public Object[] getSections() {
 		// A new array of one-letter strings "a" to "z" is built on each call, matching the indexes
 		// used by getPositionForSection.
 		String[] tmp = new String[26];
 		
 		for (int i=0; i<26; i++) {
 			tmp[i] = ""+sections.charAt(i);
 		}
 		return tmp;
 	}
 	
 	@Override
 	public Filter getFilter() {
 		if (filter == null ) {
 			filter = new MechFilter();
 		}
 		// on the UI thread, before each filter run: keep the full list
 		if (allItems == null) allItems = new ArrayList<WeaponRecord>(itemList);
 		return filter;
 	}
 
 	/* Custom filter handling for the weapon list */
 	private class MechFilter extends Filter {

 		@Override
 		protected FilterResults performFiltering(CharSequence constraint) {
 			if (constraint != null) {
 				constraint = constraint.toString().toLowerCase();
 			}
 			FilterResults result = new FilterResults();
 			// Without a snapshot it searches itemList itself.
 			List<WeaponRecord> all = allItems != null ? allItems : itemList;
 			// ok, if the given filter is null, or zero length
 			if (constraint!= null && constraint.toString().length()>0) {
 				ArrayList<WeaponRecord> filtereditemlist = new  ArrayList<WeaponRecord>();
 				int l = all.size();
 				WeaponRecord rowItem;
 				for (int i = 0 ; i<l ; i++) {
 					rowItem = all.get(i);
 					// Case-insensitive substring match on either field: "las" matches a name such
 					// as "Large Laser".
 					if ((rowItem.get_wpn_name().toLowerCase().contains(constraint)) || (rowItem.get_property().toLowerCase().contains(constraint))) 
 						filtereditemlist.add(rowItem);
 				}
 				result.count = filtereditemlist.size();
 				result.values = filtereditemlist;
 			} else {
 				// add all objects
 				synchronized (this) {
 					result.values = new ArrayList<WeaponRecord>(all);
 					result.count = all.size();
 				}
 			}
 			return result;
 		}

 		

		@SuppressWarnings("unchecked")
		@Override
 		protected void publishResults(CharSequence constraint, FilterResults results) {
 			// getCount and getItem read itemList, the caller's list, which the ArrayAdapter's
 			// clear and add refill with the result. Later filters search the full list.
 			List<WeaponRecord> shown = (List<WeaponRecord>)results.values;
 			notifyDataSetChanged();
 			clear();
 			int l = shown.size();
 			for (int i=0; i<l; i++)
 				add(shown.get(i));
 			// Once the full list is shown again the snapshot is dropped, so the next getFilter
 			// copies the current list, including any edits made meanwhile.
 			if (constraint == null || constraint.length() == 0) allItems = null;
 			notifyDataSetInvalidated();
 		}
 		
 	}


 }

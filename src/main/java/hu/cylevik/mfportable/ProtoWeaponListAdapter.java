/*
 * Adapter that renders weapon and equipment entries as list and dropdown rows, both through
 * ViewGen with a reused ViewHolder. Entries with a positive id show name, slots, mass, heat,
 * range, damage and class, with heat replaced by NA unless ProtoCommon's ergonomic lists admit the
 * entry; other entries show a fixed note about directly set values. The techbase pair, set in the
 * constructor or by setTechbase, decides whether a tech origin suffix is added to names.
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

public class ProtoWeaponListAdapter extends ArrayAdapter<Mechtech_wpn> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<Mechtech_wpn> itemList;
	private final Context context;
	private boolean roundtokg;
	private int techbase;
	private int techbase_internal;
	/**
	 * Indexed by an entry's get_usedby value: 0 gives (IS) and 1 gives (C).
	 */
	private static final String[] usedbycodes = {"(IS)","(C)"};//(Clan)
	public ProtoWeaponListAdapter(Context context,int layoutResourceId, List<Mechtech_wpn> itemList, int techbase, int techbase_internal) {
		super(context,layoutResourceId, itemList);
		this.itemList = itemList;
		this.context = context;
		this.techbase = techbase;
		this.techbase_internal = techbase_internal;
	}

	@Override
	public int getCount() {return itemList.size();}
	@Override
	public Mechtech_wpn getItem(int position) {return itemList.get(position);}
	@Override
	public long getItemId(int position) {return itemList.get(position).hashCode();}
	
	/**
	 * A recycled convertView reuses the ViewHolder stored in its tag, so findViewById runs only
	 * when a row is first inflated. Each branch sets every text field and the name colour, so
	 * recycled rows keep no stale values.
	 */
	private View ViewGen(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		 if (convertView == null) {
			 LayoutInflater ll= (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			 convertView=ll.inflate(R.layout.weaponlist_item, null);
			 holder=new ViewHolder();
			 holder.name=(TextView)convertView.findViewById(R.id.weaponlist_name);
			 holder.subtitle1=(TextView)convertView.findViewById(R.id.weaponlist_subtitle1);
			 holder.subtitle3=(TextView)convertView.findViewById(R.id.weaponlist_subtitle3);
			 holder.crits=(TextView)convertView.findViewById(R.id.weaponlist_crits);
			 holder.tons=(TextView)convertView.findViewById(R.id.weaponlist_tons);

			 convertView.setTag(holder);
	        } else {
	        holder=(ViewHolder)convertView.getTag();
	    }
		final Mechtech_wpn temp = itemList.get(position);
		
		String equipment_name=temp.get_wpn_name();
		if (temp.get_id() > 0) {
			// A suffix is added only when techbase is 2 and the entry's usedby is neither
			// techbase_internal nor 2; e.g. techbase 2, internal 0, usedby 1 gives "name (C)".
			if (techbase!=2 || (techbase_internal==temp.get_usedby() || temp.get_usedby()==2)) {} else {
				equipment_name+=" "+usedbycodes[temp.get_usedby()];
			}
			holder.name.setText(equipment_name);
			holder.crits.setText(temp._crit_p+"slot(s)");
			holder.tons.setText(temp.vis_mass+"t");
			// True when the id or equipment id is in an ergonomic list, neither is in an exception
			// list, and aux1 lacks NHT.
			boolean erg_wpn=(Arrays.asList(ProtoCommon.ERGWPNS).contains(temp._id)||Arrays.asList(ProtoCommon.ERGWPN_EQ_IDS).contains(temp._mechtech_eq_id))	&& !Arrays.asList(ProtoCommon.ERGWPNS_EXCEPTIONS).contains(temp._id) && !Arrays.asList(ProtoCommon.ERGWPNS_EXCEPTIONS_EQS).contains(temp._mechtech_eq_id)&& !temp.getAux1().contains("NHT");
			String heat=temp.get_heat();
			//heat is only shown for ergonomic weapons
			if (!erg_wpn) heat="NA";
			holder.subtitle1.setText("Heat:"+heat+" | Range:"+temp.get_rangetxt()+" | Damage:"+temp.get_damage());
			holder.subtitle3.setText(temp.get_eq_class_name());
			// Ids above 99999 get the custom design colour.
			if (temp.get_id()>99999) holder.name.setTextColor(WeaponListAdapter.CUSTOM_DESIGN_COLOR);
			else holder.name.setTextColor(WeaponListAdapter.NORMAL_DESIGN_COLOR);
		} else {
			holder.name.setText(equipment_name);
			holder.name.setTextColor(WeaponListAdapter.NORMAL_DESIGN_COLOR);
			holder.crits.setText("");
			holder.tons.setText("");
			// Equipment id 4 gets the physical attack wording instead.
			if (temp.get_mechtech_eq_id()!=4) {
				holder.subtitle1.setText("Damage/Armor value set directly");
				holder.subtitle3.setText("");
			} else {
				holder.subtitle1.setText("Damage value set directly");
				holder.subtitle3.setText("Physical Attacks");
			}
		}
		
		return(convertView);
	}
	
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		return ViewGen(position, convertView, parent);
	  }
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    return ViewGen(position, convertView, parent);
	}
	 
	private class ViewHolder {
		TextView name,subtitle1,subtitle3,crits,tons;
	}

	/**
	 * Only stores the values; rows already drawn keep their old suffix until redrawn.
	 */
	public void setTechbase(int techbase2, int techbase_int) {
		this.techbase=techbase2;
		this.techbase_internal=techbase_int;
	}
}

/*
 * Feeds a list of Mechtech_wpn catalogue entries to an Android list or spinner, drawing each as a
 * row with name, slots, mass, a heat/range/damage line and a class line. getView and
 * getDropDownView both delegate to ViewGen, so list rows and drop-down rows look the same. ViewGen
 * reuses recycled rows through a ViewHolder kept in the view's tag. The tech base pair given to
 * the constructor or to setTechbase decides whether an entry's name gets a tech suffix.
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

public class SupportWeaponListAdapter extends ArrayAdapter<Mechtech_wpn> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Context context;
	private final List<Mechtech_wpn> itemList; 
	private static final String[] usedbycodes = new String[] { "(IS)", "(C)" };
	private int techbase;
	private int techbase_internal;
	private boolean roundtokg;

	 public SupportWeaponListAdapter(Context context, int layoutResourceId, List<Mechtech_wpn> itemList, int techbase, int techbase_internal)
	 {
		super(context, layoutResourceId, itemList);
		this.itemList = itemList;
		this.context = context;
		this.techbase = techbase;
		this.techbase_internal = techbase_internal;
	 }

	 /**
	  * Caches a row's text views so a recycled row skips the findViewById lookups.
	  */
	 private class ViewHolder
	 {
		TextView name;
		TextView subtitle1;
		TextView subtitle3;
		TextView crits;
		TextView tons;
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
		// The id comes from the entry's hashCode, so it is only as stable and unique as that
		// hashCode.
		return itemList.get(position).hashCode();
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
			return ViewGen(position, convertView, parent);
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent)
	    {
			return ViewGen(position, convertView, parent);
	    }
	    
	    /**
	     * Entries with an id above 0 get their full stats; the rest are rows whose value is typed
	     * in directly and are shown with blank slot and mass fields.
	     */
	    private View ViewGen(int position, View convertView, ViewGroup parent)
	    {

		ViewHolder holder = null;
		View v = convertView;
		// With no row to recycle, a new one is inflated and its holder is stored in the tag;
		// otherwise the tag is read back as a ViewHolder set by this same branch.
		if (v == null)
		{

		    LayoutInflater vi;
		    vi = LayoutInflater.from(context);
		    v = vi.inflate(R.layout.weaponlist_item, null);
		    holder = new ViewHolder();
		    holder.name = (TextView) v.findViewById(R.id.weaponlist_name);
		    holder.subtitle1 = (TextView) v.findViewById(R.id.weaponlist_subtitle1);
		    holder.subtitle3 = (TextView) v.findViewById(R.id.weaponlist_subtitle3);
		    holder.crits = (TextView) v.findViewById(R.id.weaponlist_crits);
		    holder.tons = (TextView) v.findViewById(R.id.weaponlist_tons);
		    v.setTag(holder);
		} else holder = (ViewHolder) v.getTag();

		Mechtech_wpn m = itemList.get(position);
	    	    String s = m.get_wpn_name();
	    	    if (m.get_id()>0)
	    	    	{
	    	    	// mixed techbase: tag items that belong to the other tech
	    	    	if (this.techbase == 2 && this.techbase_internal != m.get_usedby() && m.get_usedby() != 2) s += " " + usedbycodes[m.get_usedby()];
		    		holder.name.setText(s);
		    		// AP equipment ids show a single slot and mass in kilograms; other entries
		    		// show their slot and ton texts.
		    		if (Arrays.asList(SupportCommon.AP_EQUIPMENT_IDS).contains(m._mechtech_eq_id)) {
		    			holder.crits.setText("1 slot");
		    			holder.tons.setText(m.vis_mass_kg + "kg");
		    		} else {
		    			holder.crits.setText(m.vis_crit_sv + "slot(s)");
		    			holder.tons.setText(m.vis_mass + "t");
		    		}
		    		holder.subtitle1.setText("Heat:" + m.get_heat() + " | Range:" + m.get_rangetxt() + " | Damage:" + m.get_damage());
		    		holder.subtitle3.setText(m.get_eq_class_name());
		    		// Ids above 99999 are drawn in the custom colour and all others in the normal
		    		// one.
		    		if (m.get_id()>99999) { holder.name.setTextColor(WeaponListAdapter.CUSTOM_DESIGN_COLOR);} else { holder.name.setTextColor(WeaponListAdapter.NORMAL_DESIGN_COLOR); }
	    	    	}
		else {
    		      holder.name.setText(s);
    		      holder.name.setTextColor(WeaponListAdapter.NORMAL_DESIGN_COLOR);
    		      holder.crits.setText("");
    		      holder.tons.setText("");
    		      // Equipment id 4 gets the damage-only wording and the Physical Attacks class
    		      // line; every other typed-in row gets the damage/armor wording with an empty
    		      // class line.
    		      if (m.get_mechtech_eq_id() != 4) {
          			holder.subtitle1.setText("Damage/Armor value set directly");
          			holder.subtitle3.setText("");
    		      } else {
    		    	holder.subtitle1.setText("Damage value set directly");
    		       	holder.subtitle3.setText("Physical Attacks");  
    		      }
	    	}

		return v;
	    }
	    
	    /**
	     * Only stores the new pair; rows already drawn keep their suffixes until the list redraws
	     * them.
	     */
	    public void setTechbase(int techbase, int techbase_internal) {
	    	this.techbase = techbase;
	    	this.techbase_internal = techbase_internal;
	    }

}

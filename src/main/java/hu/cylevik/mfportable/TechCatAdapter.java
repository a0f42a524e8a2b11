/*
 * Shows equipment class types, each row giving the type name and its description, for a list or
 * spinner. Count, items and ids come from the list passed in rather than from ArrayAdapter's own
 * storage, and typeofowner selects which row layout is inflated.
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

public class TechCatAdapter extends ArrayAdapter<Mechtech_Eq_Class_Type> implements Serializable
{
	private static final long						serialVersionUID	= 1L;
	private final Context							context;
	private final List<Mechtech_Eq_Class_Type>		itemList;
	private final int								typeofowner;

	public TechCatAdapter(final Context context, int layout_id, final List<Mechtech_Eq_Class_Type> items, final int type)
	{
		// The parent gets no items; getItem, getCount and getItemId are overridden to read
		// itemList instead.
		super(context, layout_id);
		itemList = items;
		this.context = context;
		typeofowner = type;
	}

	@Override
	public Mechtech_Eq_Class_Type getItem(int position)
	{
		return itemList.get(position);
	}

	@Override
	public int getCount()
	{
		return itemList.size();
	}

	@Override
	public long getItemId(int position)
	{
		return itemList.get(position).hashCode();
	}

	private View customlist(int position, View convertView, final ViewGroup parent, final int kind)
	{
		// A recycled view is reused as is, so only new rows choose a layout: kinds 0 and 1 inflate
		// techcat, kind 2 inflates techcat_displayed.
		if (convertView == null)
		{
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (kind == 1)
				convertView = inflater.inflate(R.layout.techcat, parent, false);
			if (kind == 0)
				convertView = inflater.inflate(R.layout.techcat, parent, false);
			if (kind == 2)
				convertView = inflater.inflate(R.layout.techcat_displayed, parent, false);
		}
		final TextView tcn = convertView.findViewById(R.id.techcat_name);
		final TextView tcd = convertView.findViewById(R.id.techcat_subtitle);
		final LinearLayout tcl = convertView.findViewById(R.id.techcat_item);
		final View tct = convertView.findViewById(R.id.techcat_line);
		final Mechtech_Eq_Class_Type tmp = itemList.get(position);

		final String name = tmp.getEq_class_type();
		final String desc = tmp.getEq_class_type_desc();

		tcn.setText(name);
		tcd.setText(desc);

		// The tag is set on every bind, so a recycled row carries its current position, not the
		// one it was created for.
		convertView.setTag(position);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent)
	{
		// With type 0, getView passes kind 2 while getDropDownView passes kind 0, so the shown row
		// and the drop-down rows use different layouts; types 1 and 2 use one layout for both.
		return customlist(position, convertView, parent, typeofowner == 0 ? 2 : typeofowner);
	}

	@Override
	public View getDropDownView(int position, View convertView, final ViewGroup parent)
	{
		return customlist(position, convertView, parent, typeofowner);
	}
}

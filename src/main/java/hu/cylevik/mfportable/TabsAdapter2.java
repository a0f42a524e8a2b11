/*
 * Plays the same role as TabsAdapter for a ViewPager2: mTabs holds one TabInfo per page, addTab
 * deduplicates by title, and createFragment builds each fragment by class name with the tab's unit
 * values as arguments. Pages are identified by ids taken from each TabInfo object, so the adapter
 * can tell which saved fragments still belong to a page after the list changes.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.io.Serializable;
import java.util.ArrayList;

class TabsAdapter2 extends FragmentStateAdapter implements Serializable
{
	private static final long		serialVersionUID	= 1L;
	private final Context			mContext;
	public ArrayList<TabInfo>		mTabs;
	private final ViewPager2		mViewPager;
	final FragmentManager			fm;
	final FragmentActivity			fa;

	public TabsAdapter2(FragmentActivity fa, ViewPager2 pager)
	{
		super(fa);
		this.fa = fa;
		this.fm = fa.getSupportFragmentManager();
		mContext = fa;
		mTabs = new ArrayList<>();
		mViewPager = pager;
		mViewPager.setAdapter(this);
	}

	public int addTab(final String tag, final Class<?> _class, final int u_i, final String u_type, final String u_name)
	{
		return addTab(tag, _class, u_i, u_type, u_name, 4, 5, "");
	}

	public int addTab(final String tag, final Class<?> _class, final int u_i, final String u_type, final String u_name,
			final int gunnery, final int piloting, final String crew)
	{
		int pos = 0, i = 0;
		boolean newtab = true;
		for (TabInfo fi : mTabs)
		{
			if (fi.title.equals(tag))
			{
				pos = i;
				newtab = false;
			}
			i++;
		}

		if (newtab)
		{
			TabInfo fi = new TabInfo(_class, u_i, u_type, u_name, tag, gunnery, piloting, crew);
			mTabs.add(fi);
			pos = mTabs.size() - 1;
			notifyDataSetChanged();
		}
		return pos;
	}

	public void removeTab()
	{
		final int pos = mViewPager.getCurrentItem();
		// The first tab cannot be removed this way; for any other position the page is dropped and
		// the pages after it are reported as shifted.
		if (pos != 0)
		{
			mTabs.remove(pos);
			notifyItemRemoved(pos);
			notifyItemRangeChanged(pos, mTabs.size());
			notifyDataSetChanged();
		}
	}

	public void RemoveAllTabs()
	{
		while (mTabs.size() > 1)
			mTabs.remove(mTabs.size() - 1);
		notifyDataSetChanged();
	}

	public void RemoveTab(final String tag)
	{
		int i = 0;
		for (TabInfo fi : mTabs)
		{
			if (fi.title.equals(tag))
			{
				mTabs.remove(i);
				// titles are unique; stop before the iterator sees the modified list
				break;
			}
			i++;
		}
		notifyDataSetChanged();
	}

	public int GetTabToLabel(final String tag)
	{
		int i2 = 0;
		for (TabInfo fi : mTabs)
		{
			if (fi.title.equals(tag))
				return i2;
			i2++;
		}
		return -1;
	}

	@Override
	public int getItemCount()
	{
		return mTabs.size();
	}

	@Override
	public Fragment createFragment(int position)
	{
		final TabInfo info = mTabs.get(position);
		Fragment fragment = null;
		final Bundle arguments = new Bundle();
		arguments.putInt("unit_i", info.unit_i);
		arguments.putString("unittype", info.unittype);
		arguments.putString("unitname", info.unitname);
		arguments.putInt("unitgunnery", info.gunnery);
		arguments.putInt("unitpiloting", info.piloting);
		arguments.putString("unitcrew", info.crew);
		try
		{
			// The fragment class is resolved through the activity's class loader and created by
			// name; any failure is printed and rethrown as IllegalStateException.
			fragment = fm.getFragmentFactory().instantiate(mContext.getClassLoader(), info.clss.getName());
			fragment.setArguments(arguments);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		return fragment;

	}

	public String getPageTitle(int position)
	{
		final TabInfo info = mTabs.get(position);
		return info.title.toUpperCase();
	}

	public void Rebuild(ArrayList<TabInfo> tabs)
	{
		// Titles are re-added as stored, with no substitution for unit index -1 as in
		// TabsAdapter.Rebuild.
		for (TabInfo ti : tabs)
			addTab(ti.title, ti.clss, ti.unit_i, ti.unittype, ti.unitname, ti.gunnery, ti.piloting, ti.crew);
	}

	@Override
	public long getItemId(int position)
	{
		// TabInfo does not override hashCode, so the id follows the object rather than its field
		// values: a new TabInfo with equal fields gets its own id.
		return mTabs.get(position).hashCode();
	}

	@Override
	public boolean containsItem(long itemId)
	{
		// Must agree with getItemId: an id counts as present only while the same TabInfo object is
		// still in mTabs, which lets the adapter discard fragments of removed tabs.
		for (TabInfo ti : mTabs)
			if (ti.hashCode() == itemId)
				return true;
		return false;
	}
}

/*
 * Feeds a ViewPager with one fragment per TabInfo in mTabs, a list keyed by tab title. addTab
 * returns the position of an existing tab with the same title instead of adding a duplicate, and
 * tabs are removed by current page, by title, or all but the first. Each change calls
 * notifyDataSetChanged, and because getItemPosition reports every page as gone, the pager then
 * rebuilds its fragments from mTabs through getItem.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;

class TabsAdapter extends FragmentStatePagerAdapter implements Serializable
{
	private static final long		serialVersionUID	= 1L;
	private final Context			mContext;
	public PagerTabStrip			strip;
	public ArrayList<TabInfo>		mTabs;
	private final ViewPager			mViewPager;
	final FragmentManager			fm;

	public TabsAdapter(FragmentManager fm, Activity context, ViewPager pager)
	{
		// Only the current page's fragment is moved to the resumed state.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.fm = fm;
		mContext = context;
		mTabs = new ArrayList<>();
		mViewPager = pager;
		mViewPager.setAdapter(this);
		// Takes the pager's first child as the tab strip, so the layout must place a PagerTabStrip
		// there or the cast fails.
		strip = (PagerTabStrip) mViewPager.getChildAt(0);
	}

	public int addTab(final String tag, final Class<?> _class, final int u_i, final String u_type, final String u_name)
	{
		return addTab(tag, _class, u_i, u_type, u_name, 4, 5, "");
	}

	public int addTab(final String tag, final Class<?> _class, final int u_i, final String u_type, final String u_name,
			final int gunnery, final int piloting, final String crew)
	{
		// Scans the whole list, so if several titles matched the last index would win; addTab
		// itself never adds a second tab with a title already present.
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
		mTabs.remove(pos);
		notifyDataSetChanged();
	}

	public void RemoveAllTabs()
	{
		// Drops tabs from the end until one remains, so a list of 4 loses indices 3, 2 and 1 and
		// keeps index 0; an empty list stays empty.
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

	/**
	 * Returns the first position whose title equals tag exactly, or -1 when none matches.
	 */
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
	public int getCount()
	{
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position)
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
			// If instantiation fails, the exception is printed and rethrown with its cause.
			fragment = fm.getFragmentFactory().instantiate(info.clss.getClassLoader(), info.clss.getName());
			fragment.setArguments(arguments);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return fragment;

	}

	@Override
	public int getItemPosition(Object object)
	{
		// Reporting every item as removed makes the pager destroy and recreate all fragments on
		// each notifyDataSetChanged, so pages follow mTabs after removals.
		return POSITION_NONE;
	}

	@Override
	public String getPageTitle(int position)
	{
		final TabInfo info = mTabs.get(position);
		return info.title.toUpperCase();
	}

	public void Rebuild(ArrayList<TabInfo> tabs)
	{
		// Tabs with unit index -1 are re-added under the title Roster instead of their stored
		// title, and titles already in mTabs are skipped by addTab.
		for (TabInfo ti : tabs)
			addTab(ti.unit_i == -1 ? "Roster" : ti.title, ti.clss, ti.unit_i, ti.unittype, ti.unitname, ti.gunnery,
					ti.piloting, ti.crew);
	}
}

/*
 * Feeds a ViewPager from a list of fragments built by addFragment: page order is call order,
 * getItem indexes the list directly and getCount is its size.
 */
package com.dormera.yt.comment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentPagerAdapter extends FragmentPagerAdapter {

	List<Fragment> fragments = new ArrayList<Fragment>();

	private ArrayList<String> titles;

	public CommentPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
		super(fm);
		this.titles = titles;
	}

	/**
	 * Null fragments are dropped, so they never take a page position or add to the count.
	 */
	public void addFragment(Fragment f) {
		if (f!=null) {
			fragments.add(f);
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return super.getPageTitle(position);
	}

}

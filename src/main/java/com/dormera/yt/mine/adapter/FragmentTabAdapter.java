/*
 * Feeds pages to a FragmentPagerAdapter from a list that addFragment fills in the order of its
 * calls. Null fragments are skipped, so page i is the i-th non-null fragment added, and getCount
 * equals the list size.
 */
package com.dormera.yt.mine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @description FragmentTab页面
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

	List<Fragment> fragments = new ArrayList<Fragment>();

	public FragmentTabAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment newFrag) {
		if (newFrag != null) {
			fragments.add(newFrag);
		}
	}

	@Override
	public Fragment getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}

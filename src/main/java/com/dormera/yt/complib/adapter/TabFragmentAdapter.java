/*
 * Backs a ViewPager with an ordered list of fragments that callers add through addFragment. Page
 * positions follow the order of addition, and the page count is the list size.
 */
package com.dormera.yt.complib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager+Fragment的Adapter
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments=new ArrayList<>();

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Null fragments are dropped without notice, so the fragments after one take its position. As
     * with any PagerAdapter whose count changes, adding after the pager is attached needs
     * notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment){
        if (fragment!=null) {
            fragments.add(fragment);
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
}

/*
 * Serves a list of fragments given by the caller to a ViewPager, one page per entry in the list's
 * order. The list is kept by reference. The page count follows its current size, but fragments the
 * pager has already created are reused for their positions.
 */
package com.miviren.voyager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through a fixed list of fragments; page i is list entry i.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int arg0) {
        return fragments.get(arg0);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}

/*
 * Supplies a two-page ViewPager: index 0 creates a JiLuFragment and any other index creates a
 * FuWuFragment, and getCount fixes the page count at 2.
 */
package com.miviren.voyager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miviren.voyager.Fragment.FuWuFragment;
import com.miviren.voyager.Fragment.JiLuFragment;

/**
 * viewpage的适配器
 *
 */
public class MenuPagerAdapter extends FragmentPagerAdapter {

    public MenuPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the index, so a fresh
     * instance is built each time it asks.
     */
    @Override
    public Fragment getItem(int arg0) {
        Fragment fragment;
        switch (arg0) {
            case 0:
                fragment = new JiLuFragment();
                break;

            default:
                fragment = new FuWuFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

}

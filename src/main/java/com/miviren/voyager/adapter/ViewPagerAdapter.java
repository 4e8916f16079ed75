/*
 * Pages a ViewPager with DaRenFragment1 instances. The page count comes from the fragments list,
 * while each page is created fresh from its position and the seven lists handed to the
 * constructor.
 */
package com.miviren.voyager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miviren.voyager.Fragment.DaRenFragment1;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Only its size is read; the fragments it holds are never returned as pages.
	 */
	private ArrayList<DaRenFragment1> fragments;
	private ArrayList<String> imageUrlList;
	private ArrayList<Integer> typeList;
	private ArrayList<Integer> idList;
	private ArrayList<String> contentList;
	private ArrayList<Integer> tripStatusList;
	private ArrayList<Integer> mileageIdList;
	private ArrayList<String> titleList;

	public ViewPagerAdapter(FragmentManager fm,
			ArrayList<DaRenFragment1> fragments,
			ArrayList<String> imageUrlList, ArrayList<Integer> typeList,
			ArrayList<Integer> idList, ArrayList<String> contentList,
			ArrayList<Integer> tripStatusList, ArrayList<Integer> mileageIdList,
			ArrayList<String> titleList) {
		super(fm);
		this.fragments = fragments;
		this.imageUrlList = imageUrlList;
		this.typeList = typeList;
		this.idList = idList;
		this.contentList = contentList;
		this.tripStatusList = tripStatusList;
		this.mileageIdList = mileageIdList;
		this.titleList = titleList;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
		// position yet, so each page is built once and then reused. Every list is passed whole
		// along with the position.
		return DaRenFragment1.newInstance(position, imageUrlList, typeList,
				idList, contentList, tripStatusList, mileageIdList, titleList);
	}

	@Override
	public int getCount() {
		// The number of pages equals fragments.size(), whatever the sizes of the other lists.
		return fragments.size();
	}

}

/*
 * Pages a ViewPager endlessly over a small fixed set of ImageViews, mapping each page position
 * onto an image by taking the position modulo the list size. Views are added to and removed from
 * the ViewPager directly rather than through the container argument, and one ImageView can back
 * several positions.
 */
package com.miviren.voyager.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 *  ViewPager Adapter
 *
 */

public class ViewPagerAdapter_1 extends PagerAdapter {

    private List<ImageView> imageViewList;
    private ViewPager mViewPager;

    public ViewPagerAdapter_1(ViewPager pager, List<ImageView> imageViewList) {
        this.mViewPager = pager;
        this.imageViewList = imageViewList;
    }

    @Override
    public int getCount() {
        // Reports an effectively endless count so swiping never reaches an end; imageViewList must
        // be non-empty, or the modulo in the other methods divides by zero.
        return Integer.MAX_VALUE;
    }
    
    /**
     * 获取第一张图片的 ImageView
     */
    public ImageView getVPImageView() {
		return imageViewList.get(0);
	}

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the ImageView itself, so identity comparison matches pages to
        // views.
        return arg0 == arg1;
    }

    /* 当滑动到新的条目的时候，把上一个移除掉  */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // With few images, one ImageView can serve more than one live position, so it is kept
        // while another position around the current item still shows it.
        int newPosition = position % imageViewList.size();
        int current = mViewPager.getCurrentItem();
        int limit = mViewPager.getOffscreenPageLimit();
        // Counts in long so current + limit cannot overflow near Integer.MAX_VALUE. Example: with
        // three images, current 4 and limit 1, positions 3 to 5 are checked, and destroying
        // position 1 finds 4 % 3 == 1, so that image stays.
        for (long p = Math.max(0, current - limit); p <= (long) current + limit; p++) {
            if (p != position && p % imageViewList.size() == newPosition) {
                return;
            }
        }
        mViewPager.removeView(imageViewList.get(newPosition));
    }

    /* 
     * 返回值就是它要显示的条目
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int newPosition = position % imageViewList.size();

        ImageView img = imageViewList.get(newPosition);

        try {
            // addView throws IllegalStateException when the view already has a parent, as when it
            // is still attached for another position, so it is detached and added again.
            mViewPager.addView(img);
        } catch (Exception e) {
            mViewPager.removeView(img);
            mViewPager.addView(img);
        }

        return imageViewList.get(newPosition);
    }
}

package com.dradenor.lock.widget.pager;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of a VerticalViewPager's pages; subclasses give getCount, isViewFromObject,
 * instantiateItem and destroyItem as for any PagerAdapter.
 */
public abstract class VerticalBasePagerAdapter extends PagerAdapter {
}

package com.rennoNix.app.ljbb.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * 与ViewPager配对使用的页面指示器
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * 通知指示器数据集已变化
	 */
	public void notifyDataSetChanged();

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * </p>
	 * 
	 * <p>
	 * This <strong>must</strong> be used if you need to set the page before the
	 * views are drawn on screen (e.g., default start page).
	 * </p>
	 * 
	 * @param item
	 *            要设置当前的item
	 */
	public void setCurrentItem(int item);

	/**
	 * <p>
	 * Set a page change listener which will receive forwarded events.
	 * </p>
	 * 
	 * @param listener
	 *            OnPageChangeListener，监听Pager变化
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 *            要焊接的ViewPager
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 *            要焊接的ViewPager
	 * @param initialPosition
	 *            初始化位置
	 */
	public void setViewPager(ViewPager view, int initialPosition);
}

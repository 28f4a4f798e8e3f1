package com.rennoNix.app.ljbb.view.viewpagerindicator;

/**
 * <div class="en">A PagerAdapter that exposes an Icon for each of it's pages.</div>
 * <div class="zh-CN">为每个适配器的page配置一个icon</div>
 * 
 */
public interface IconPagerAdapter {

    // From PagerAdapter
    public int getCount();

    /**
     * Returns the icon resource id for the page at index, alongside getCount pages.
     */
    public int getIconResId(int index);
}

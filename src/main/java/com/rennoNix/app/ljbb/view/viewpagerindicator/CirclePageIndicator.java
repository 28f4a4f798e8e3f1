/*
 * Draws one dot per page of the attached ViewPager in a centered row and fills the current page's
 * dot with an accent color. It registers itself as the pager's page change listener, tracks the
 * selected page in currentPage and redraws on each selection. Every pager event is also passed on
 * to an optional outer listener.
 */
package com.rennoNix.app.ljbb.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页面指示器：每页一个圆点，当前页的圆点填满
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter the count is 0 and nothing is drawn.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // The radius is a quarter of the view height, so each dot's diameter is half the height.
        float radius = getHeight() / 4f;
        // Dots are one diameter apart, so n dots span (2n - 1) diameters, and left is the first
        // dot's center. For width 200, height 20 and 3 dots: radius 5, span 50, left = (200 - 50)
        // / 2 + 5 = 80, centers at 80, 100 and 120.
        float left = (getWidth() - (count * 2 - 1) * radius * 2) / 2 + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? 0xFFF08A24 : 0xFFBDBDBD);
            canvas.drawCircle(left + i * radius * 4, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // Set here as well, so the dot updates even when the pager raises no selection event, for
        // example when the item is already current.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one outer listener is kept, and a later call replaces it.
        this.listener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Registers first and then moves the pager, so the indicator is already listening when the
        // page changes.
        setCurrentItem(initialPosition);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}

/*
 * Welcome screen that shows two full-screen guide images in a ViewPager with a page indicator. The
 * start text appears only on the second page, and tapping it opens MainActivity and closes this
 * screen. The adapter serves prebuilt ImageViews from imageViews, indexed by the same position as
 * imgResources.
 */
package com.rennoNix.app.ljbb.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennoNix.app.R;
import com.rennoNix.app.ljbb.view.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 * 
 */
public class GuideActivity extends Activity {

	ViewPager viewPager;
	TextView startTv;
	PageIndicator pageIndicator;
	protected List<ImageView> imageViews = new ArrayList<ImageView>();
	protected PagerAdapter pagerAdapter = null;
	/**
	 * Order and length must match imageViews, since instantiateItem indexes both arrays by page
	 * position.
	 */
	int[] imgResources = {R.drawable.guid1, R.drawable.guide2};


	/**
	 * CLEAR_TOP drops activities above an existing MainActivity, and finish keeps Back from
	 * returning here.
	 */
	public void toMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	    // Must precede setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		
		setContentView(R.layout.activity_starts);
		viewPager = (ViewPager) findViewById(R.id.guide_pager);
		pageIndicator = (PageIndicator) findViewById(R.id.guide_indicator);
		startTv = (TextView) findViewById(R.id.guide_start_tv);
		startTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toMainActivity();
            }
        });
		
		// getCount reads imageViews on each call, so creating the adapter before filling the list
		// works.
		pagerAdapter = new MyImagePagerAdapter();
		// One ImageView per resource; the order of imgResources sets page order.
		for (int i = 0; i < imgResources.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(imgResources[i]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageViews.add(imageView);
		}

		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With two images, position 1 is the last page, so the start text shows only
                // there.
                if(position == 1){
                    startTv.setVisibility(View.VISIBLE);
                }else{
                    startTv.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class MyImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Falls back to one page when the list is empty.
			return imageViews != null && imageViews.size() != 0 ? imageViews.size() : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key.
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public ImageView instantiateItem(ViewGroup container, final int position) {
			try {
				// Reuses the prebuilt view; any exception is swallowed and the view at position is
				// still returned.
				ImageView imageView = imageViews.get(position);
				imageView.setImageResource(imgResources[position]);
				container.addView(imageView);
			} catch (Exception e) {
			}
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so notifyDataSetChanged rebuilds them all.
			return POSITION_NONE;
		}
	}
}

/*
 * Hosts two fragments in one container, one for scanning a barcode and one for typing it, and the
 * header button swaps which one is visible while both stay added. isScanMethod records the visible
 * fragment, and a back press asks that fragment first. The goods collected in goodScanInfos go
 * back to the caller as the activity result when the screen closes through the back arrow or
 * through a back press the fragment accepts.
 */
package com.rennoNix.app.ljbb.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.rennoNix.app.R;
import com.rennoNix.app.ljbb.bean.GoodScanInfo;
import com.rennoNix.app.ljbb.fragment.ScanGoodFragment;
import com.rennoNix.app.ljbb.fragment.ScanGoodInputFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码和手动输入商品条形码
 */
public class ScanGoodsActivity extends FragmentActivity {

	//扫码方式转换
	private TextView operateMethodTv;
	private ImageView backIv;

	LinearLayout containerLl;

	/**
	 * True while the scan fragment is shown; each header tap flips it together with the two header
	 * labels.
	 */
	boolean isScanMethod = true;

	private ScanGoodFragment scanGoodFragment ;
	private ScanGoodInputFragment scanGoodInputFragment ;
	private TextView headerTitleTv;

	/**
	 * 保存扫码商品信息
	 */
	protected ArrayList<GoodScanInfo> goodScanInfos = new ArrayList<GoodScanInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragments are restored: the two are made anew below, and the restored ones would stack under them.
		super.onCreate(null);

		setContentView(R.layout.activity_good_scan_layout);

		containerLl = (LinearLayout) findViewById(R.id.fragment_container);
		backIv = (ImageView) findViewById(R.id.back);
		operateMethodTv = (TextView) findViewById(R.id.headerMethodTv);
		headerTitleTv = (TextView)findViewById(R.id.headerTitleTv);

		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operateFinishOperate();
			}
		});

		operateMethodTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isScanMethod){
					// Only hides and shows, so neither fragment is destroyed and each keeps its
					// state across switches; the button text then names the mode a further tap
					// would switch to.
					getSupportFragmentManager().beginTransaction().hide(scanGoodFragment).show(scanGoodInputFragment).commit();
					operateMethodTv.setText("切换扫码");
					headerTitleTv.setText("手动输入");
					isScanMethod = false;
				}else{
					getSupportFragmentManager().beginTransaction().hide(scanGoodInputFragment).show(scanGoodFragment).commit();
					operateMethodTv.setText("手动输入");
					headerTitleTv.setText("扫码条形码");
					isScanMethod = true;
				}
			}
		});

		//加入输入和扫码两个Fragment
		 scanGoodFragment = new ScanGoodFragment();
		 scanGoodInputFragment = new ScanGoodInputFragment();

		// Both fragments are added once, with the input fragment hidden, so the screen opens in
		// scan mode to match the initial true of isScanMethod.
		getSupportFragmentManager().
				beginTransaction().
				add(R.id.fragment_container,scanGoodFragment).
				add(R.id.fragment_container,scanGoodInputFragment).
				hide(scanGoodInputFragment).
				show(scanGoodFragment).
				commit();
	}

	@Override
	public void onBackPressed() {
		if(isScanMethod){
			// The visible fragment decides: only when it returns true does the activity send its
			// result and close, and false leaves the screen as it is.
			if(scanGoodFragment.onBackPressed()){
				operateFinishOperate();
				super.onBackPressed();
			}
		}else{
			if(scanGoodInputFragment.onBackPressed()){
				operateFinishOperate();
				super.onBackPressed();
			}
		}
	}

	/**
	 * Hands out the live list, not a copy, so items added through it are exactly what
	 * operateFinishOperate sends back.
	 */
	public List<GoodScanInfo> getGoodScanInfos() {
		return goodScanInfos;
	}

	/**
	 * Always ends with RESULT_OK, even when the list is empty; the caller reads the goods under
	 * the key "infos".
	 */
	public void operateFinishOperate() {
		Intent intent = new Intent();
		// 把返回数据存入Intent
		intent.putParcelableArrayListExtra("infos",goodScanInfos);
		// 设置返回数据
		ScanGoodsActivity.this.setResult(RESULT_OK, intent);
		// 关闭Activity
		ScanGoodsActivity.this.finish();
	}

	/**************************统计相关**********************************/
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and page end are paired in onResume and onPause under the simple class name.
		StatService.onPageStart(this, getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, getClass().getSimpleName());
	}
/**********************************统计相关************************************/
}

/*
 * Shows a paging strip of banners taken from CjApplication.mpuBannerSet above a list of certified
 * experts read from the xUtils database. A Handler advances the strip every 5 seconds while
 * isRunning is set; onStart and onPause turn that flag on and off. Tapping a banner opens its link
 * in WebviewActivity, and tapping an expert opens ExpertDetailActivity with that expert's id. A
 * broadcast with EXPERTACTIVITY_FINISH closes the screen; its receiver is registered in init and
 * unregistered in onDestroy.
 */
package cn.nordalor.chengjiao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.adapter.AdsAdapter;
import cn.nordalor.chengjiao.adapter.ExpertSetAdapter;
import cn.nordalor.chengjiao.bean.Mpu;
import cn.nordalor.chengjiao.vo.BannerSetVo;
import cn.nordalor.util.GetNativeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ExpertActivity extends BaseActivty {
	/**
	 * Any component that sends a broadcast with this action finishes every live instance of this
	 * screen.
	 */
	public final static String EXPERTACTIVITY_FINISH = "ExpertActivity.IntentFilter.Finish";
	private ViewPager expertAdsVp;
	private ListView expertSetLv;
	private AdsAdapter expertAdsAdapter;
	private List<ImageView> expertAdsList;
	private ScrollView expertActivityContentSv;
	private ExpertSetAdapter adapter;
	private DbManager db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_expert);
		initTopBarForLeft("供应链专家");
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only with more than one banner does the tick loop keep rescheduling. With zero or one
		// banner, isRunning stays false and the loop stops after its first tick.
		if (CjApplication.mpuBannerSet.size() > 1) {
			isRunning = true;
		}
		// The first tick is queued after 5 seconds whether or not isRunning was set. A tick still
		// pending from before is dropped, so only one loop runs.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag does not remove the pending tick; it still fires once and then stops
		// rescheduling.
		if (CjApplication.mpuBannerSet.size() > 1) {
			isRunning = false;
		}
	}
	/**
	 * db must be set before loadAllExperts runs. adapter must be assigned before any list tap,
	 * because the item click reads it.
	 */
	private void init() {
		// 获取DbManager
		db = x.getDb(CjApplication.daoConfig);
		expertAdsVp = (ViewPager) super.findViewById(R.id.vp_expert_ads);
		expertSetLv = (ListView) super.findViewById(R.id.lv_expertSet);
		expertActivityContentSv = (ScrollView) super
				.findViewById(R.id.sv_expertActivity_content);
		expertAdsList = new ArrayList<ImageView>();
		expertSetLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ExpertActivity.this,ExpertDetailActivity.class);
				intent.putExtra("expertId", adapter.getMpu(position).getId());
				startActivity(intent);
			}
		});
		initHomeAds();
		//设置专家列表
		try {
			adapter = new ExpertSetAdapter(this, loadAllExperts());
			expertSetLv.setAdapter(adapter);
			// Sizes the list to the total height of its rows, then scrolls the content view back
			// to the top.
			GetNativeUtils.setListViewHeightBasedOnChildren(expertSetLv);
			// ScrollView 滑至顶部
			expertActivityContentSv.smoothScrollTo(0, 0);
		} catch (DbException e) {
			e.printStackTrace();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ExpertActivity.EXPERTACTIVITY_FINISH);
		// 注册广播
		this.registerReceiver(this.mFinishReceiver, filter);
	}

	private void initHomeAds() {

		for (int i = 0; i < CjApplication.mpuBannerSet.size(); i++) {

			// Each banner is captured as a final local, so every click listener opens its own URL.
			final BannerSetVo mupbanner = CjApplication.mpuBannerSet.get(i);
			final ImageView image = new ImageView(this);
			x.image().bind(image, mupbanner.getImg());
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ExpertActivity.this,
							WebviewActivity.class);
					intent.putExtra("webViewUrl", mupbanner.getUrl());
					// A URL of "#" marks a banner with no link, so the tap does nothing.
					if (!mupbanner.getUrl().equals("#")) {
						startActivity(intent);
					}
				}
			});
			expertAdsList.add(image);
		}
		expertAdsAdapter = new AdsAdapter(this, expertAdsList);
		expertAdsVp.setAdapter(expertAdsAdapter);
	}

	/**
	 * The boolean passed to orderBy sorts factory_score in descending order, so the highest scores
	 * come first.
	 */
	private List<Mpu> loadAllExperts() throws DbException {
		//加载所有已认证的专家
		return db
				.selector(Mpu.class)
				.where(WhereBuilder.b("status", "=", "Certified"))
				.orderBy("factory_score", true).findAll();
	}

	private boolean isRunning;
	private int lastPosition;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Wraps around at the last page. With 3 banners, page 2 goes to 0 and page 0 goes to
			// 1.
			lastPosition = expertAdsVp.getCurrentItem();
			if (lastPosition == (CjApplication.mpuBannerSet.size() - 1)) {
				expertAdsVp.setCurrentItem(0);
			} else {
				expertAdsVp.setCurrentItem(lastPosition + 1);
			}
			if (isRunning) {
				handler.sendEmptyMessageDelayed(0, 5000);
			}

		}
	};
	
	private BroadcastReceiver mFinishReceiver =new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the handler does not move the pager after the activity is
		// destroyed.
		handler.removeMessages(0);
		unregisterReceiver(mFinishReceiver);
	}
}

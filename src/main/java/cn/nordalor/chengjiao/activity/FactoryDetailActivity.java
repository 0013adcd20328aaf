/*
 * Shows one factory's detail screen: a header filled from the locally stored Supplier row, an
 * intro page and a comments page in a tabbed ViewPager, and buttons to favorite the factory or
 * start an order with it. onCreate reads the id and calls init, which binds the views, loads the
 * Supplier and builds the pager. It then fetches comments from the web and fills the header.
 * onStart sets the favorite button from the local Favorites table, and onClick keeps that table
 * and the server in step when the button is pressed. The button's text is shared state, because
 * onClick reads it to choose between adding and deleting.
 */
package cn.nordalor.chengjiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.MyFavoriteType;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.bean.Favorites;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.chengjiao.fragment.FactoryDetailsCommentFragment;
import cn.nordalor.chengjiao.fragment.FactoryDetailsIntroFragment;
import cn.nordalor.chengjiao.vo.CommentsDetailsVo;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.GetNativeUtils;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.SupplierMpuUtils;
import cn.nordalor.util.Utils;
import cn.nordalor.util.ZoomOutPageTransformer;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FactoryDetailActivity extends BaseActivty implements View.OnClickListener {

	/**
	 * Broadcast action sent through the application context just before this screen finishes to
	 * open the order page.
	 */
	public static final String FACTORYACTIVITY_FINISH =
			"FactoryActivity.IntentFilter.Finish";
	public static final String FACTORYACOMMON_TOTAL =
			"FactoryActivity.CommonTotal";
	
	private DbManager db;
	private FragmentManager factorydetailsFm;
	
    private Button factorydetailsToFavoriteBt;
    private Button factorydetailsToOrderBt;
    
    private TabLayout factorydetailsTabs;
    private ViewPager factorydetailsContentVp;
    
    private List<Fragment> fragmentList;
    private List<String> menuTitle;
	private FragmentPagerAdapter mAdapter;
	private FactoryDetailsCommentFragment commentFragment;
	
	private List<CommentsDetailsVo> commentList;
	
	/**
	 * Comment total from the last successful fetch, shown in the second tab title.
	 */
	private int CommonTotalNum;
	
	private ImageView factoryItemPicleft;
	private TextView factoryItemFactorynameTv;
	private RatingBar factoryItemQRating;
	private TextView factoryItemQScoreTv;
	private ImageView factoryQScore_pic;
	private RatingBar factoryItemDRating;
	private ImageView factoryDScore_pic;
	private TextView factoryItemDScoreTv;
	private TextView factoryItemDistance;
	
	/**
	 * Parsed from the launch intent; it keys the Supplier lookup, the Favorites rows and every web
	 * call here.
	 */
	private int factoryId;
	/**
	 * Null when no Supplier row has this id; the header block in onCreate and the lookup in
	 * onStart then do nothing.
	 */
	private Supplier factoryData;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_factory_detail);
		this.initTopBarForLeft("工厂详情");
		
		Intent intent = this.getIntent();
		// The intent must carry factoryId as a numeric string; a missing or non-numeric value
		// makes parseInt throw and the screen fails to open.
		factoryId = Integer.parseInt(intent.getStringExtra("factoryId"));
		// Must run before the fetch and the header code below, since both use the views,
		// commentFragment and factoryData that init sets.
		init();
		// 展示评论
		if(Utils.hasNetwork(this)) {
			GetWebUtils.getForMComments(
					"supplier", 
					factoryId, 
					0, 
					0, 
	        		new GetWebUtils.isLoadDataListener() {
	        			@Override
        				public void loadComplete(int errcode, Object respondCode) {
	        				if (errcode == 0) {
	        					// The reply is a JSON object with total and datas; getIntValue
	        					// gives 0 when total is absent.
	        					CommonTotalNum = JSON.parseObject((String) respondCode)
	        							.getIntValue("total");
	        					String commentArray = JSON.parseObject((String) respondCode)
	        							.getString("datas");
	        					commentList = JSON.parseArray(commentArray, CommentsDetailsVo.class);
	        					// The titles are replaced rather than edited, because the adapter
	        					// reads the menuTitle field on each getPageTitle.
	        					// setupWithViewPager below rebuilds the tabs, so a total of 12
	        					// shows as 服务评价(12).
	        					menuTitle = new ArrayList<>();
	        					menuTitle.add("简介");
	        					menuTitle.add("服务评价(" + CommonTotalNum + ")");
	        					factorydetailsTabs.setupWithViewPager(factorydetailsContentVp);
	        					// The fragment was built with a null list in init, so comments
	        					// reach it only through this refresh.
	        					commentFragment.refresh(commentList);
	        				}
        				}
        			});
		}
		
		if (factoryData != null) {
			factoryItemFactorynameTv.setText(factoryData.getName());
			factoryItemQScoreTv.setText(factoryData.getQuality_score());
			// Scores arrive as strings: 4.5 fills four and a half stars, and a non-numeric value
			// makes parseFloat throw.
			factoryItemQRating.setRating(Float.parseFloat(factoryData.getQuality_score()));
			// The high-score badge stays visible only when isStrScoreHigh accepts the score.
			if(!SupplierMpuUtils.isStrScoreHigh(factoryData.getQuality_score())) {
				factoryQScore_pic.setVisibility(View.INVISIBLE);
			}
			factoryItemDScoreTv.setText(factoryData.getDelivery_score());
			factoryItemDRating.setRating(Float.parseFloat(factoryData.getDelivery_score()));
			if(!SupplierMpuUtils.isStrScoreHigh(factoryData.getDelivery_score())) {
				factoryDScore_pic.setVisibility(View.INVISIBLE);
			}
			x.image().bind(factoryItemPicleft, factoryData.getHeader_img(), CjApplication.imageOptionsCommon);
			int distance = GetNativeUtils.getDistance(
	    			factoryData.getLatitude(), 
	    			factoryData.getLongitude());
	    	// A distance of 0 leaves the label empty; 5 becomes 5km.
	    	String disTxt = distance == 0
	    			? ""
	    			: new StringBuilder().append(distance).append("km").toString();
	    	factoryItemDistance.setText(disTxt);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Looked up each time the screen shows, so it is current after logging in from here.
		if (factoryData != null) {
	    	TokenVo tokenVo = Utils.getTokenVo(getApplicationContext());
	    	// Favorite state is only looked up for a logged-in user; otherwise the button keeps
	    	// its text.
	    	if (tokenVo != null) {
	    		try {
					// Matches on both the favorite class and the factory id, so favorites of
					// another type that share this id are ignored.
					Favorites favorite = db.selector(Favorites.class)
							.where("faviclass", "=", MyFavoriteType.FACTORY.getName())
							.and("favi_id", "=", factoryId)
							.findFirst();
					if (favorite != null) {
						// onClick compares against the exact texts 收藏 and 已收藏, so any change here
						// must be matched there.
						factorydetailsToFavoriteBt.setText("已收藏");
						factorydetailsToFavoriteBt.setTextColor(getResources().getColor(R.color.txt_orange));
						factorydetailsToFavoriteBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_tofavrite_bg_selected, 0, 0, 0);
					} else {
						factorydetailsToFavoriteBt.setText("收藏");
						factorydetailsToFavoriteBt.setTextColor(getResources().getColor(R.color.txt_black));
						factorydetailsToFavoriteBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_tofavrite_bg_unselected, 0, 0, 0);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
	    	}
		}
	}

	private void init() {
		db = x.getDb(CjApplication.daoConfig);
		factorydetailsFm = getSupportFragmentManager();
		factorydetailsToFavoriteBt = (Button) super.findViewById(R.id.bt_factorydetails_toFavorite);
		factorydetailsToOrderBt = (Button) super.findViewById(R.id.bt_factorydetails_toOrder);
		
		factorydetailsTabs = (TabLayout) super.findViewById(R.id.factorydetails_tabs);
		factorydetailsContentVp = (ViewPager) super.findViewById(R.id.vp_factorydetails_content);
		
		factoryItemPicleft = (ImageView) super.findViewById(R.id.iv_factoryDetailsHeadline_pic);
		factoryItemFactorynameTv = (TextView) super.findViewById(R.id.tv_factoryDetailsHeadline_factoryName);
		factoryItemQRating = (RatingBar) super.findViewById(R.id.factoryDetailsHeadline_rating_q);
		factoryItemQScoreTv = (TextView) super.findViewById(R.id.tv_factoryDetailsHeadline_qscore);
		factoryQScore_pic = (ImageView) super.findViewById(R.id.iv_factoryDetailsHeadline_qscoreHigh);
		factoryItemDRating = (RatingBar) super.findViewById(R.id.factoryDetailsHeadline_rating_d);
		factoryItemDScoreTv = (TextView) super.findViewById(R.id.tv_factoryDetailsHeadline_dscore);
		factoryDScore_pic = (ImageView) super.findViewById(R.id.iv_factoryDetailsHeadline_dscoreHigh);
		factoryItemDistance = (TextView) super.findViewById(R.id.tv_factoryDetailsHeadline_distance);
		
		factorydetailsToFavoriteBt.setOnClickListener(this);
		factorydetailsToOrderBt.setOnClickListener(this);
		
		try {
			// findFirst leaves factoryData null when no row matches, and the fragments below then
			// receive null.
			factoryData = db.selector(Supplier.class)
					.where("id", "=", factoryId)
					.findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		FactoryDetailsIntroFragment introFragment = new FactoryDetailsIntroFragment(factoryData);
		// commentList is still null here; the web callback in onCreate fills the fragment later.
		commentFragment = new FactoryDetailsCommentFragment(factoryData, commentList);
		
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(introFragment);
		fragmentList.add(commentFragment);
		menuTitle = new ArrayList<>();
		menuTitle.add("简介");
		menuTitle.add("服务评价");
		// 初始化FragmentPagerAdapter
		mAdapter = new FragmentPagerAdapter(factorydetailsFm) {
			
			@Override
			public CharSequence getPageTitle(int position) {
				return menuTitle.get(position);
			}
			
			@Override
			public int getCount() {
				return fragmentList.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};
		
		factorydetailsContentVp.setPageTransformer(true, new ZoomOutPageTransformer());
		factorydetailsContentVp.setAdapter(mAdapter);
		factorydetailsTabs.setupWithViewPager(factorydetailsContentVp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_factorydetails_toFavorite:
			// 调web收藏 或 取消收藏
			if(Utils.hasNetwork(getApplicationContext())) {
				TokenVo tokenVo = Utils.getTokenVo(this);
				if (tokenVo == null) {
					Utils.toLogin(this);
					break;
				} else {
					HeadersVo headers = new HeadersVo(tokenVo.getToken(), tokenVo.getUserId());
					// Disabled while a request is pending so repeated taps cannot send several;
					// both callbacks re-enable it whatever errcode comes back.
					factorydetailsToFavoriteBt.setEnabled(false);
					// The current label decides the action: 收藏 adds and 已收藏 deletes.
					if(factorydetailsToFavoriteBt.getText().toString().equals("收藏")) {
						GetWebUtils.saveMyFavorite(
							headers,
							"supplier", 
							"add",
							factoryId, 
							new GetWebUtils.isLoadDataListener() {
								public void loadComplete(int errcode, Object respondCode) {
									if (errcode == 0) {
										// The local row is written only after the server accepts,
										// stamped with the current time as yyyy-MM-dd HH:mm:ss.
										Favorites favorite = new Favorites(MyFavoriteType.FACTORY.getName(), String.valueOf(factoryId), DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
										try {
											db.save(favorite);
										} catch (DbException e) {
											e.printStackTrace();
										}
										toast("收藏成功");
										factorydetailsToFavoriteBt.setText("已收藏");
										factorydetailsToFavoriteBt.setTextColor(getResources().getColor(R.color.txt_orange));
										factorydetailsToFavoriteBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_tofavrite_bg_selected, 0, 0, 0);
									}
									factorydetailsToFavoriteBt.setEnabled(true);
								}
							});
					} else if (factorydetailsToFavoriteBt.getText().toString().equals("已收藏")) {
						GetWebUtils.saveMyFavorite(
								headers,
								"supplier",
								"delete",
								factoryId,
								new GetWebUtils.isLoadDataListener() {
									public void loadComplete(int errcode, Object respondCode) {
										if (errcode == 0) {
											try {
												// findAll returns every matching row, so duplicate
												// rows are deleted along with the first.
												List<Favorites> favorite = db.selector(Favorites.class).where("favi_id", "=", factoryId).and("faviclass", "=", MyFavoriteType.FACTORY.getName()).findAll();
												db.delete(favorite);
											} catch (DbException e) {
												e.printStackTrace();
											}
											toast("取消收藏完成");
											factorydetailsToFavoriteBt.setText("收藏");
											factorydetailsToFavoriteBt.setTextColor(getResources().getColor(R.color.txt_black));
											factorydetailsToFavoriteBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_tofavrite_bg_unselected, 0, 0, 0);
										}
										factorydetailsToFavoriteBt.setEnabled(true);
									}
								});
					}
				}
			}
			
			break;
		case R.id.bt_factorydetails_toOrder:
			// 下单去工厂更改
			Intent intent=new Intent(this, MainActivity.class);
			Bundle bundleIntent = new Bundle();
			bundleIntent.putString("towhere", "MAINACTIVITY_ORDERFRAGMENT_SKIP");
			// These extras carry the target page key and this factory to MainActivity.
			bundleIntent.putInt("factoryId", factoryId);
			intent.putExtras(bundleIntent);
			startActivity(intent);
			// Sent before finish so any receiver registered for FACTORYACTIVITY_FINISH hears of
			// the exit.
			FactoryDetailActivity.this.getApplicationContext().sendBroadcast(new Intent(FACTORYACTIVITY_FINISH));
			this.finish();
			break;
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev){
    	// Only the down event is checked; when Utils.doubleClick returns true the event is
    	// consumed and never reaches the views, so the whole tap is dropped.
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	    	if (Utils.doubleClick(this)) {
		    		return true;
	    	}
    	}
    	return super.dispatchTouchEvent(ev);
    }
}

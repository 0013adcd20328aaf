/*
 * Shows one expert's detail page, built mostly from rows already stored in the local xUtils
 * database, with the comment list fetched from the server. onCreate reads the expert id from the
 * intent, calls init to bind the views and open the database, then loads the matching Mpu row.
 * onStart fills the header, skill tags, summary image, member list, customer logos, comments and
 * favorite state each time the page becomes visible. onClick either toggles the favorite on the
 * server and mirrors the result into the local Favorites table, or opens MainActivity's order
 * screen and closes this page. dispatchTouchEvent drops a touch when Utils.doubleClick reports a
 * repeated tap.
 */
package cn.nordalor.chengjiao.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.MyFavoriteType;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.adapter.CommentDetailsAdapter;
import cn.nordalor.chengjiao.adapter.MemberSetAdapter;
import cn.nordalor.chengjiao.bean.Favorites;
import cn.nordalor.chengjiao.bean.Mpu;
import cn.nordalor.chengjiao.bean.MpuTag;
import cn.nordalor.chengjiao.bean.Mpucustomerlogo;
import cn.nordalor.chengjiao.bean.Mpuuser;
import cn.nordalor.chengjiao.bean.Tag;
import cn.nordalor.chengjiao.view.ActionSheetDialog;
import cn.nordalor.chengjiao.vo.CommentsDetailsVo;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.GetNativeUtils;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.GetWebUtils.isLoadDataListener;
import cn.nordalor.util.SupplierMpuUtils;
import cn.nordalor.util.Utils;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 此页显示专家详情信息
 */
public class ExpertDetailActivity extends BaseActivty implements OnClickListener {

	private Button expertdetailsToFavoriteBt,expertdetailsToOrderBt;
	private TextView expertdetailsTeamIntroduce,expertdetailsMpuTagTv;
	private ListView expertdetailsMpuuserLv,expertdetailsMpucommentLv;
	private LinearLayout expertdetailsTeamIntroducePic,expertdetailsMpucustomer;
	private TextView expertItemExpertname,expertItemExpertSScoreTv,expertItemExperience,expertItemForteServiceNum,expertdetails_commentTotle;
	private ImageView expertItemPicleft,expertSScore_pic;
	private RatingBar expertItemExpertSRating;
	/**
	 * Opened in init. Every query on this page goes through it, so init must run before any
	 * selector call.
	 */
	private DbManager db;
	/**
	 * Key used for the Mpu id and for the mpu_id, wks_mpu_id and favi_id columns of the related
	 * tables.
	 */
	private int expertId;
	/**
	 * Null when no Mpu row matches or the query fails; onStart then leaves every view as the
	 * layout defines it.
	 */
	private Mpu expertData;
	private MemberSetAdapter memberAdapter;
	/**
	 * Rebuilt on every member tap; the cancel listener of that dialog dismisses whichever instance
	 * is stored here.
	 */
	private ActionSheetDialog memberDialog;
	private CommentDetailsAdapter commentAdapter;
	/**
	 * Sent to MainActivity under the "towhere" key to select its order screen.
	 */
	protected static final String ORDERFRAGMENT_TAG = "MAINACTIVITY_ORDERFRAGMENT_SKIP";
	protected static final String EXPERTDETAIL_ACTIVITY_TAG = "EXPERTDETAIL_ACTIVITY";
	/**
	 * Broadcast action sent when leaving for the order screen, so that pages listening for it can
	 * close.
	 */
	public static final String EXPERTACTIVITY_FINISH = "ExpertActivity.IntentFilter.Finish";
	private ScrollView expertdetailsContont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_expert_detail);
		initTopBarForLeft("专家详情页");
		// Expects the "expertId" extra as a decimal string; a missing or non-numeric value makes
		// parseInt throw.
		expertId=Integer.parseInt(getIntent().getStringExtra("expertId"));
		// Must come before the query below, because db is assigned inside init.
		init();
		try {
			// If the query fails, expertData stays null and onStart fills nothing.
			expertData=db.selector(Mpu.class).where("id","=",expertId).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the page becomes visible again, such as after returning from the
		// dialer, so the views added below are added only while their container is empty.
		if(expertData!=null){
			expertItemExpertname.setText(expertData.getName());
			String score=expertData.getCustomer_score();
			expertItemExpertSScoreTv.setText(score);
			// The score string must parse as a float; the same string is also shown as text above
			// the rating bar.
			expertItemExpertSRating.setRating(Float.parseFloat(score));
			// Only hides the high-score badge; nothing here makes it visible again, so its initial
			// visibility comes from the layout.
			if(!(SupplierMpuUtils.isStrScoreHigh(score))){
				expertSScore_pic.setVisibility(View.INVISIBLE);
			}
			expertItemExperience.setText(expertData.getBusiness_age());
			expertItemForteServiceNum.setText(expertData.getServer_num());
			x.image().bind(expertItemPicleft, expertData.getHeader_img(), CjApplication.imageOptionsCommon);
			expertdetailsTeamIntroduce.setText(expertData.getSummary());//专家描述
			//专家技能介绍
			try{
				// Joins the category of each Tag linked through MpuTag rows, each followed by a
				// comma. For example, "A" and "B" become "A,B,", and the trailing comma is cut off
				// before display.
				StringBuffer mputag=new StringBuffer();
				List<MpuTag> mputagslist=db.selector(MpuTag.class).where("wks_mpu_id","=",expertId).findAll();
				for(MpuTag tag:mputagslist){
					Iterator iterator = db.selector(Tag.class).where("id","=",tag.getTags_id()).findAll().iterator();
					while(iterator.hasNext()){
						Tag tag1 = (Tag)iterator.next();
						mputag.append(tag1.getCategory());
						mputag.append(",");
					}
				}
				// With no categories, the tag text view keeps whatever text it already had.
				if(!(mputag.toString().equals(""))){
					expertdetailsMpuTagTv.setText(mputag.toString().substring(0,mputag.toString().length()-1));
				}
			}catch(DbException dbe){
				dbe.printStackTrace();
			}
			//专家图片
			x.image().loadDrawable(expertData.getSummary_img() , CjApplication.imageOptionsCommon, new Callback.CommonCallback<Drawable>() {

				@Override
				public void onCancelled(CancelledException arg0) {}

				@Override
				public void onError(Throwable arg0, boolean arg1) {}

				@Override
				public void onFinished() {}

				@Override
				public void onSuccess(Drawable arg0) {
					// Scales the image to screen width while keeping its aspect ratio. For
					// example, an 800×400 drawable gives ratio 0.5, so on a 1080-pixel-wide screen
					// the view is 1080×540.
					int diw=arg0.getIntrinsicWidth();
					int dih=arg0.getIntrinsicHeight();
					float ratio=(float) dih/(float) diw;
					int height= (int) (mScreenWidth*ratio);
					ImageView summary=new ImageView(ExpertDetailActivity.this);
					LayoutParams params=new LayoutParams(mScreenWidth,height);
					summary.setBackground(arg0);
					// The load is asynchronous and starts again on each onStart, so only the first
					// finished image is added.
					if(expertdetailsTeamIntroducePic.getChildCount()==0){
						expertdetailsTeamIntroducePic.addView(summary,params);
					}
				}
			});
			//专家成员
			try {
				// Members are read from the local table, and the list height is reset after the
				// adapter is set, so every row is measured.
				List<Mpuuser> mpuuserlist=db.selector(Mpuuser.class).where("mpu_id","=",expertId).findAll();//生成成员列表
				memberAdapter=new MemberSetAdapter(ExpertDetailActivity.this, mpuuserlist);
				expertdetailsMpuuserLv.setAdapter(memberAdapter);
				GetNativeUtils.setListViewHeightBasedOnChildren(expertdetailsMpuuserLv);//因为listview在scrowview里面，只能显示一行，所以要重设高度
				expertdetailsMpuuserLv.setOnItemClickListener(new OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Declared final so the nested call, dismiss and long-press listeners
						// below can use the tapped member.
						final Mpuuser member=memberAdapter.getMembers(position);
						View view=LayoutInflater.from(ExpertDetailActivity.this).inflate(R.layout.popupwindow_member_item, null);
						ImageView memberitem_portrait=(ImageView) view.findViewById(R.id.iv_memberitem_portrait);
						TextView memberitem_name=(TextView) view.findViewById(R.id.tv_memberitem_name);
						TextView memberitem_intro=(TextView) view.findViewById(R.id.tv_memberitem_intro);
						TextView memberitem_tel=(TextView) view.findViewById(R.id.tv_memberitem_tel);
						ImageView memberitem_codeImg=(ImageView) view.findViewById(R.id.iv_memberitem_codeImg);
						TextView memberitem_cancel=(TextView) view.findViewById(R.id.tv_memberitem_cancel);
						LinearLayout memberitem_codeImg_content=(LinearLayout) view.findViewById(R.id.ll_memberitem_codeImg);
						
						x.image().bind(memberitem_portrait, member.getHeader_img(), CjApplication.imageOptionsCircle);
						memberitem_name.setText(member.getUsername());
						memberitem_intro.setText(member.getSummary());
						memberitem_tel.setText(member.getMobile());
						memberitem_tel.setOnClickListener(new OnClickListener(){//打电话

							@Override
							public void onClick(View v) {
								// ACTION_DIAL opens the dialer with the number filled in; the user
								// still has to place the call.
								Uri uri = Uri.parse("tel:"+member.getMobile());   
								Intent intent = new Intent(Intent.ACTION_DIAL, uri);   
								startActivity(intent);
							}});
						if(StringUtils.isEmpty(member.getQrCode_img())){//如果二维码图片地址为空就不会显示二维码
							memberitem_codeImg_content.setVisibility(View.GONE);
						}else{
							x.image().bind(memberitem_codeImg, member.getQrCode_img(), CjApplication.imageOptionsCommon);
						}
						// The inflated view is wrapped in a new dialog before the cancel listener
						// is attached, so dismiss acts on this dialog.
						memberDialog=new ActionSheetDialog(ExpertDetailActivity.this).builder(view);//最后把View装到Dialog里面
						memberitem_cancel.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								memberDialog.dismiss();
							}});
						//保存二维码到图库
						memberitem_codeImg.setOnLongClickListener(new OnLongClickListener(){

							@Override
							public boolean onLongClick(View v) {
								// Loads the QR code image again on long press rather than reading
								// it from the ImageView, then saves the loaded bitmap.
								x.image().loadDrawable(member.getQrCode_img(), CjApplication.imageOptionsCommon, new CommonCallback<Drawable>(){

									@Override
									public void onCancelled(CancelledException arg0) {}

									@Override
									public void onError(Throwable arg0,
											boolean arg1) {}

									@Override
									public void onFinished() {}

									@Override
									public void onSuccess(Drawable arg0) {
										// Casts the drawable to BitmapDrawable to get its bitmap;
										// insertImage stores it in the system image store and
										// returns a content URI string.
										String uri = MediaStore.Images.Media.insertImage(getContentResolver(), ((BitmapDrawable)arg0).getBitmap(), "", "");
										sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory()+uri)));
										toast("已保存至本地相册");
									}
								});
								// Returning false leaves the long press unconsumed.
								return false;
							}});
						memberDialog.show();
					}
				});
			} catch (DbException dbe1) {
				dbe1.printStackTrace();
			}
			//专家用户服务成功案例
			if(expertdetailsMpucustomer.getChildCount()==0){
				try {
					List<Mpucustomerlogo> mpucustomerlist=db.selector(Mpucustomerlogo.class).where("mpu_id","=",expertId).findAll();
					if(mpucustomerlist.size()>0){
						for(int i=0;i<mpucustomerlist.size();i++){
							// Inflates one row per stored logo and appends the rows in query
							// order; an empty result adds nothing.
							View view=LayoutInflater.from(this).inflate(R.layout.include_expertdetails_mpucustomer,null);
							ImageView mpucustomerPic=(ImageView) view.findViewById(R.id.mpucustomer_item_pic);
							TextView mpucustomerName=(TextView) view.findViewById(R.id.mpucustomer_item_name);
							x.image().bind(mpucustomerPic,mpucustomerlist.get(i).getLogo_img() , CjApplication.imageOptionsCommon);
							mpucustomerName.setText(mpucustomerlist.get(i).getName());
							expertdetailsMpucustomer.addView(view);
						}
					}
				} catch (DbException dbe) {
					dbe.printStackTrace();
				}
			}
			//专家评论
			if(Utils.hasNetwork(this)){
				GetWebUtils.getForMComments("mpu", expertId, 0, 0,new isLoadDataListener(){
					@Override
					public void loadComplete(int errorCode, Object info) {
						if(errorCode==0){
							// The reply is a JSON string with "total" and "datas" fields. For
							// example, a total of 12 is shown as "(12)".
							String total=JSON.parseObject((String)info).getString("total");
							expertdetails_commentTotle.setText("("+total+")");
							String comments=JSON.parseObject((String)info).getString("datas");
							List<CommentsDetailsVo> commentVo=JSON.parseArray(comments, CommentsDetailsVo.class);
							// With no comments, no adapter is set, so the list stays empty.
							if(commentVo.size()>0){
								commentAdapter=new CommentDetailsAdapter(ExpertDetailActivity.this,commentVo);
								expertdetailsMpucommentLv.setAdapter(commentAdapter);
								GetNativeUtils.setListViewHeightBasedOnChildren(expertdetailsMpucommentLv);
							}
						}
					}
				});
			}
			// Returns the scroll view to the top once its content has been filled in.
			expertdetailsContont.smoothScrollTo(0, 0);
			//是否已收藏
			if(Utils.getTokenVo(getApplicationContext())!=null){
				try {
					Favorites favorite=db.selector(Favorites.class).where("faviclass","=",MyFavoriteType.EXPERT.getName()).and("favi_id","=",expertId).findFirst();
					if(favorite!=null){
						expertdetailsToFavoriteBt.setText("已收藏");
						expertdetailsToFavoriteBt.setTextColor(getResources().getColor(R.color.txt_orange));
						expertdetailsToFavoriteBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_tofavrite_bg_selected, 0, 0, 0);
					}
				} catch (DbException dbe1) {
					dbe1.printStackTrace();
				}
			}
		}
	}
	
	
	
	private void init() {
		// Uses the shared database configuration from CjApplication, so queries here see the same
		// tables as the rest of the app.
		db=x.getDb(CjApplication.daoConfig);
		/**
		 * 获取组件ID
		 */
		expertdetailsToFavoriteBt=(Button) findViewById(R.id.bt_expertdetails_toFavorite);
		expertdetailsToOrderBt=(Button) findViewById(R.id.bt_expertdetails_toOrder);
		expertdetailsTeamIntroduce=(TextView) findViewById(R.id.tv_expertdetails_teamIntroduce);
		expertdetailsTeamIntroducePic=(LinearLayout) findViewById(R.id.layout_expertdetails_teamIntroducePic);
		expertdetailsMpuTagTv=(TextView) findViewById(R.id.tv_expertdetails_mpuTag);
		expertdetailsMpuuserLv=(ListView) findViewById(R.id.lv_expertdetails_mpuuser);
		expertdetailsMpucustomer=(LinearLayout) findViewById(R.id.ll_expertdetails_mpucustomer);
		expertdetailsMpucommentLv=(ListView) findViewById(R.id.lv_expertdetails_mpucomment);
		expertdetails_commentTotle=(TextView) findViewById(R.id.tv_expertdetails_commentTotle);
		//*********专家信息***************
		expertItemPicleft=(ImageView) findViewById(R.id.iv_exportDetailsHeadline_pic);
		expertItemExpertname=(TextView) findViewById(R.id.tv_exportDetailsHeadline_exportName);
		expertItemExpertSScoreTv=(TextView) findViewById(R.id.tv_exportDetailsHeadline_sscore);
		expertItemExpertSRating=(RatingBar) findViewById(R.id.exportDetailsHeadline_rating_s);
		expertSScore_pic=(ImageView) findViewById(R.id.iv_exportDetailsHeadline_sscoreHigh);
		expertItemExperience=(TextView) findViewById(R.id.tv_exportDetailsHeadline_serviceTime);
		expertItemForteServiceNum=(TextView) findViewById(R.id.tv_exportDetailsHeadline_serviceNum);
		expertdetailsContont=(ScrollView) findViewById(R.id.sv_expertdetails_contont);
		
		// Both buttons are handled by this activity's onClick, which tells them apart by view id.
		expertdetailsToFavoriteBt.setOnClickListener(this);
		expertdetailsToOrderBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_expertdetails_toFavorite:
			// With no network, a tap on the favorite button does nothing at all.
			if(Utils.hasNetwork(getApplicationContext())){
				TokenVo token=Utils.getTokenVo(this);
				if(token!=null){
					final HeadersVo headers=new HeadersVo(token.getToken(),token.getUserId());
					// Disabled until the server replies; both callbacks enable it again whatever
					// the error code, so only one request runs at a time.
					expertdetailsToFavoriteBt.setEnabled(false);
					// A label other than these two strings sends no request and leaves the button
					// disabled.
					if(expertdetailsToFavoriteBt.getText().toString().equals("收藏")){
						//添加收藏
						GetWebUtils.saveMyFavorite(headers, "mpu", "add", expertId ,new isLoadDataListener() {
							@Override
							public void loadComplete(int errorCode, Object data) {
								if(errorCode==0){
									// The local record holds the type name, the id as a string and
									// today's date as yyyy-MM-dd. It is written only after the
									// server confirms.
									Favorites favorites=new Favorites(MyFavoriteType.EXPERT.getName(),String.valueOf(expertId),DateFormatUtils.format(new Date(),"yyyy-MM-dd"));
									try {
										db.save(favorites);
									} catch (DbException e) {
										e.printStackTrace();
									}
									// The toast and new label are shown even if the local save
									// threw, because the DbException is only printed.
									toast("收藏成功");
									expertdetailsToFavoriteBt.setText("已收藏");
									expertdetailsToFavoriteBt.setTextColor(getResources().getColor(R.color.txt_orange));
									expertdetailsToFavoriteBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_tofavrite_bg_selected, 0, 0, 0);
								}
								expertdetailsToFavoriteBt.setEnabled(true);
							}
						});		
					}else if(expertdetailsToFavoriteBt.getText().toString().equals("已收藏")){
						//取消专家收藏
						GetWebUtils.saveMyFavorite(headers, "mpu", "delete", expertId ,new isLoadDataListener() {
							@Override
							public void loadComplete(int errorCode, Object data) {
								if(errorCode==0){
									try {
										// Deletes every matching row, so duplicate favorites for
										// this expert are removed together.
										List<Favorites> favorites=db.selector(Favorites.class).where("favi_id","=",expertId).and("faviclass","=",MyFavoriteType.EXPERT.getName()).findAll();
										db.delete(favorites);
									} catch (DbException e) {
										e.printStackTrace();
									}
									toast("取消收藏完成");
									expertdetailsToFavoriteBt.setText("收藏");
									// Sets the black text and the unselected icon so that the next
									// tap takes the "收藏" branch again.
									expertdetailsToFavoriteBt.setTextColor(getResources().getColor(R.color.txt_black));
									expertdetailsToFavoriteBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_tofavrite_bg_unselected, 0, 0, 0);
								}
								expertdetailsToFavoriteBt.setEnabled(true);
							}
						});
					}
				}else{
					// Without a stored token, a tap opens the login flow instead of changing the
					// favorite.
					Utils.toLogin(this);//如果没有登陆就去登陆
				}
			}
			break;
		case R.id.bt_expertdetails_toOrder://转到订单页面//
			// Opens MainActivity with the order-screen marker and this expert's id in the extras.
			Intent intent=new Intent(this,MainActivity.class);//进入订单页面
			Bundle bundle=new Bundle();
			bundle.putString("towhere", ORDERFRAGMENT_TAG);//告诉mainActivity 跳转
			bundle.putInt("expertId", expertId);//把专家的ID带到订单去
			intent.putExtras(bundle);
			startActivity(intent);
			// Sent through the application context before this page finishes, so that open expert
			// pages that registered for the action can close too.
			getApplicationContext().sendBroadcast(new Intent(EXPERTACTIVITY_FINISH));//通知专家页面关闭
			finish();
			break;
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked; swallowing the down event drops the rest of that gesture as
		// well.
		if (ev.getAction() == ev.ACTION_DOWN) {
			// 防止二次点击
			if (Utils.doubleClick(this)) {
				// Returning true marks the event as handled without passing it to any view.
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}

/*
 * Shows the "mine" tab: the signed-in user's avatar, name, supplier certification label and two
 * profile-completion labels, and sends taps to other screens. onAttach keeps the host MainActivity
 * and sets the title. initData binds the views, opens the database and builds the loading dialog,
 * and onStart depends on all three. On each onStart the cached token is read again. With a token,
 * the Myinfo row is looked up on a worker thread and the labels are filled through the main-thread
 * handler; without one, logged-out texts are set directly. onClick lets anyone open the about
 * screen but sends users without a token and user id to login.
 */
package cn.nordalor.chengjiao.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nordalor.base.BaseFragment;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.activity.AboutCjActivity;
import cn.nordalor.chengjiao.activity.FavoriteActivity;
import cn.nordalor.chengjiao.activity.MainActivity;
import cn.nordalor.chengjiao.activity.UserIsFactoryActivity;
import cn.nordalor.chengjiao.activity.UserIsShopActivity;
import cn.nordalor.chengjiao.activity.UserSettingActivity;
import cn.nordalor.chengjiao.bean.Myinfo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.chengjiao.vo.UserInfoCompleteVo;
import cn.nordalor.util.Utils;

import com.readystatesoftware.viewbadger.BadgeView;

import java.lang.reflect.Field;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * “我的”页面Fragment
 *
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Host activity, cast in onAttach; used as the context for intents, the token read and the
	 * login redirect.
	 */
	private MainActivity con;
	/**
	 * Built with no looper argument, so it is tied to the thread that creates the fragment; the
	 * worker in onStart posts its UI work here.
	 */
	private Handler handler = new Handler();
	private ProgressDialog pd;

	/**
	 * Lets the loading dialog appear at most once. It turns false on the first show and in the
	 * dismiss listener, and nothing sets it back to true, so later starts without a profile row
	 * show no dialog.
	 */
	private boolean flag = true;

	private DbManager db;
	/**
	 * Re-read in every onStart; null means logged out, and onClick relies on this.
	 */
	private TokenVo token;
	/**
	 * Written by the worker thread and read in the runnable it posts. It keeps the previous value
	 * if a later lookup throws.
	 */
	private Myinfo myinfo;

	// 头像
	private ImageView minePortrait;

	// 用户名
	private TextView mineUserName;

	// 状态
	private TextView mineStatus;

	// 跳转我的信息区
	private RelativeLayout mineToInformation;
	/**
	 * Two text buttons inside the info area, each a separate click target with its own broadcast
	 * extra.
	 */
	private TextView mineToInformationTowardBtn, mineToInformationReciveBtn;

	// 跳转我的收藏区
	private RelativeLayout mineToFavorite;

	// 跳转我要买
	private RelativeLayout mineToIsShop;
	private TextView mineToIsShopStatus;

	// 跳转我要卖
	private RelativeLayout mineToIsFactory;
	private TextView mineToIsFactoryStatus;

	// 跳转到设置栏
	private RelativeLayout mineUserSetting;

	// 跳转到关于页面
	private RelativeLayout mineToAboutCj;

	// 红色消息提示气泡
	private BadgeView badgeView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		con = (MainActivity) context;
		con.initTopBarForOnlyTitle("我的");
	}

	@Override
	public void onStart() {
		super.onStart();

		// 获取token缓存
		token = Utils.getTokenVo(con);

		// Logged-in branch: the database read runs off the main thread, and the views are touched
		// only inside the posted runnable.
		if (token != null) {
			// 登录状态
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// findFirst gives null when no row has this user id. On DbException the
						// trace is printed and myinfo keeps whatever it held before.
						myinfo = db.selector(Myinfo.class).where("id", "=", token.getUserId()).findFirst();
					} catch (DbException e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// No local profile yet: the dialog is shown, and only on the first
							// such start.
							if (myinfo == null) {
								if (flag) {
									pd.show();
									flag = false;
								}
							} else {
								pd.dismiss();
								// 显示头像
								x.image().bind(minePortrait, myinfo.getHeaderImg(), CjApplication.imageOptionsCircle);
								// Falls back to the login name when the display name is null.
								mineUserName.setText(myinfo.getName() == null ? myinfo.getLogin_name() : myinfo.getName());
								// 判断supplier_status的状态值
								if (myinfo.getSupplier_status() != null) {
									if (myinfo.getSupplier_status().equals("NoCertified")) {
										mineStatus.setText("未认证");
									} else if (myinfo.getSupplier_status().equals("Certified")) {
										mineStatus.setText("已认证");
									} else {
										mineStatus.setText("已禁止");
									}
								} else {
									mineStatus.setText("未认证");
								}

								mineUserName.setText(myinfo.getName() == null ? myinfo.getLogin_name() : myinfo.getName());
								// The two completion labels come from a UserInfoCompleteVo built
								// here with no arguments, not from myinfo.
								UserInfoCompleteVo userinfo = new UserInfoCompleteVo();
								if (userinfo.isCompleteBuyer()) {
									mineToIsShopStatus.setText("已完善");
								} else {
									mineToIsShopStatus.setText("未完善");
								}

								if (userinfo.isCompleteSupplier()) {
									mineToIsFactoryStatus.setText("已完善");
								} else {
									mineToIsFactoryStatus.setText("未完善");
								}
							}
						}
					});
				}
			});
			t.start();
		} else {
			// Logged-out branch: runs synchronously on the calling thread and overwrites any
			// labels left from an earlier login.
			mineUserName.setText("登录/注册");
			mineStatus.setText("未登录");
			// 显示头像
			x.image().bind(minePortrait, "", CjApplication.imageOptionsCircle);

			mineToIsShopStatus.setText("未完善");
			mineToIsFactoryStatus.setText("未完善");
		}

	}

	@Override
	protected View initView(LayoutInflater inflater) {
		// Inflated without a parent, so the layout's root layout params are not applied.
		return inflater.inflate(R.layout.fragment_mine, null);
	}

	@Override
	public void initData(View view) {


		// Must be set before onStart, which queries it on the worker thread.
		db = x.getDb(CjApplication.daoConfig);

		minePortrait = (ImageView) view.findViewById(R.id.iv_minehead_portrait_default);
		mineUserName = (TextView) view.findViewById(R.id.tv_minehead_userName);
		mineStatus = (TextView) view.findViewById(R.id.tv_minehead_doCheck);
		mineToInformation = (RelativeLayout) view.findViewById(R.id.rl_mine_toInformation);
		mineToInformationTowardBtn = (TextView) view.findViewById(R.id.tv_mine_toInformationToward);
		mineToInformationReciveBtn = (TextView) view.findViewById(R.id.tv_mine_toInformationRecive);
		mineToFavorite = (RelativeLayout) view.findViewById(R.id.rl_mine_toFavorite);
		mineToIsShop = (RelativeLayout) view.findViewById(R.id.rl_mine_toIsShop);
		mineToIsShopStatus = (TextView) view.findViewById(R.id.tv_mine_toIsShopStatus);
		mineToIsFactory = (RelativeLayout) view.findViewById(R.id.rl_mine_toIsFactory);
		mineToIsFactoryStatus = (TextView) view.findViewById(R.id.tv_mine_toIsFactoryStatus);
		mineUserSetting = (RelativeLayout) view.findViewById(R.id.rl_mine_userSetting);
		mineToAboutCj = (RelativeLayout) view.findViewById(R.id.rl_mine_toAboutCj);

		minePortrait.setOnClickListener(this);
		mineToInformation.setOnClickListener(this);
		mineToInformationTowardBtn.setOnClickListener(this);
		mineToInformationReciveBtn.setOnClickListener(this);

		mineToFavorite.setOnClickListener(this);
		mineToIsShop.setOnClickListener(this);
		mineToIsFactory.setOnClickListener(this);
		mineUserSetting.setOnClickListener(this);
		mineToAboutCj.setOnClickListener(this);

		// A new dialog is built each time the view is set up; the context field comes from
		// BaseFragment.
		pd = new ProgressDialog(context);
		pd.setMessage("加载中...");
		// Any dismissal, including the one when the profile loads, clears flag so the dialog never
		// comes back for this instance.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				flag = false;
				pd.cancel();
			}
		});
		
	}

	@Override
	public void onPause() {
		if (badgeView != null) {
			badgeView.hide();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A loading dialog still up would outlive the screen.
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the support Fragment's private child-manager field to null by reflection after
			// detach. If that field does not exist in the library, the lookup throws and it is
			// rethrown unchecked from onDetach.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onClick(View v) {
		// About is the only target that works without a login.
		if (v.getId() == R.id.rl_mine_toAboutCj) {
			startActivity(new Intent(con, AboutCjActivity.class));
			return;
		}
		// Every other target needs a token with a user id; otherwise the login screen opens and
		// nothing else happens.
		if (token == null || token.getUserId() == null) {
			Utils.toLogin(con);
			return;
		}
		switch (v.getId()) {
			// The area and the toward button both send the toward extra, and the receive button
			// sends the receive extra. These are the two strings MyOrdersFragment.onStart
			// compares.
			case R.id.rl_mine_toInformation:
				// 点击我的消息跳转页
				Intent intentMo = new Intent("MAINACTIVITY_MYORDERFRAGMENT_SKIP");
				intentMo.putExtra("CheckToPos", "MyOrderFragment.CheckToToward");
				getActivity().sendBroadcast(intentMo);
				break;
			case R.id.tv_mine_toInformationToward:
				// 点击我的消息跳转页
				Intent intentMot = new Intent("MAINACTIVITY_MYORDERFRAGMENT_SKIP");
				intentMot.putExtra("CheckToPos", "MyOrderFragment.CheckToToward");
				// Sent through the application context instead of the activity; the same broadcast
				// action is used either way.
				x.app().sendBroadcast(intentMot);
				break;
			case R.id.tv_mine_toInformationRecive:
				// 点击我的消息跳转页
				Intent intentMor = new Intent("MAINACTIVITY_MYORDERFRAGMENT_SKIP");
				intentMor.putExtra("CheckToPos", "MyOrderFragment.CheckToRecive");
				getActivity().sendBroadcast(intentMor);
				break;
			case R.id.rl_mine_toFavorite:
				// 跳转到收藏界面
				startActivity(new Intent(con, FavoriteActivity.class));
				break;
			case R.id.rl_mine_toIsShop:
				startActivity(new Intent(con, UserIsShopActivity.class));
				break;
			case R.id.rl_mine_toIsFactory:
				startActivity(new Intent(con, UserIsFactoryActivity.class));
				break;
			case R.id.rl_mine_userSetting:
				startActivity(new Intent(con, UserSettingActivity.class));
				break;

			// The avatar opens the same settings screen as the settings row.
			case R.id.iv_minehead_portrait_default:
				startActivity(new Intent(con, UserSettingActivity.class));
				break;
			default:
				break;
		}
	}
}

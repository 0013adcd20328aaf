/*
 * Shows the user's orders with a radio group that chooses the buyer side ("去往") or the supplier
 * side ("收到") above a tabbed ViewPager of MyOrdersItemFragment pages, one per entry in
 * Configs.informationState. The chosen side is held in flagType and CheckToPos. A radio change,
 * and every onStart, calls the adapter's notifyDataSetChanged, which pushes flagType into every
 * page it has made and reloads them. Callers can set the side for the next start with
 * setCheckToPos, and can clear isKeepViewPagerPos to jump back to the first tab; onStop sets that
 * flag back to true. Activity results go to the most recently created page.
 */
package cn.nordalor.chengjiao.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import cn.nordalor.base.BaseFragment;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.activity.MainActivity;
import cn.nordalor.chengjiao.vo.OrderVo;
import cn.nordalor.configs.Configs;
import cn.nordalor.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 进入我的信息页，“去往”与“收到”界面
 */
public class MyOrdersFragment extends BaseFragment {

	private MainActivity con;
	// 接收单选按钮RadioGroup
	private RadioGroup informationMenuRag;
	// 订单状态标签栏
	private TabLayout informationTabs;
	// 侧滑ViewPager
	private ViewPager informationOrdersVp;
	/**
	 * Child manager that owns the pages.
	 */
	private FragmentManager ordersFm;
	private FragmentPagerAdapter mAdapter;
	/**
	 * The last page made by getItem. Activity results are forwarded to this page only, which is
	 * not necessarily the one on screen.
	 */
	private MyOrdersItemFragment myOrderItems;
	/**
	 * Either "buyer" or "supplier". New pages are built with it, and notifyDataSetChanged pushes
	 * it into existing ones.
	 */
	private String flagType = "buyer";
	private String CheckToPos;

	/**
	 * 是否保持ViewPager停留在上次的位置
	 */
	public boolean isKeepViewPagerPos = true;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		con = (MainActivity) context;
	}

	@Override
	public void onStart() {
		super.onStart();

		// 动态设置标题
		con.initTopBarForOnlyTitle("我的订单");
		// CheckToPos is set by setCheckToPos or defaulted in initData, which runs before onStart.
		// Values other than the two constants leave the radio selection as it is.
		if (CheckToPos.equals("MyOrderFragment.CheckToToward")){
			informationMenuRag.check(R.id.information_outwardFrg);
		}else if ((CheckToPos.equals("MyOrderFragment.CheckToRecive"))){
			informationMenuRag.check(R.id.information_recevieFrg);
		}
		// When a caller has cleared the flag, this start jumps to the first tab. The following
		// onStop restores true, so the jump happens once.
		if (!isKeepViewPagerPos) {
			informationOrdersVp.setCurrentItem(0);
		}
		// 刷新视图层
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
		// 恢复为默认值
		isKeepViewPagerPos = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Same reflective reset of the private child-manager field as in the other fragments; a
		// missing field is rethrown unchecked.
		try {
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
	protected View initView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_myorders, null);
	}

	@Override
	public void initData(View view) {
		informationMenuRag = (RadioGroup) view
				.findViewById(R.id.rg_information_menu);
		informationTabs = (TabLayout) view.findViewById(R.id.information_tabs);
		informationOrdersVp = (ViewPager) view
				.findViewById(R.id.vp_information_orders);
		// Pages are this fragment's children, so they go with it and are made anew (getItem)
		// each time its view is built.
		ordersFm = getChildFragmentManager();

		// Defaults to the toward side only when setCheckToPos has not already given a value.
		if (CheckToPos == null) {
			CheckToPos = "MyOrderFragment.CheckToToward";
		}


		// Pages come from getItem; this adapter also keeps its own list so the side change can
		// reach them.
		mAdapter = new FragmentPagerAdapter(ordersFm) {
			// Every page this adapter has made, in creation order. Nothing removes entries.
			private List<MyOrdersItemFragment> items = new ArrayList<MyOrdersItemFragment>();

			@Override
			public CharSequence getPageTitle(int position) {
				// Titles and the count both come from Configs.informationState, so getItem is
				// asked only for positions inside that array.
				return Configs.informationState[position];
			}

			@Override
			public int getCount() {
				return Configs.informationState.length;
			}

			@Override
			public Fragment getItem(int position) {
				// Position to statuses: 0 gives every OrderStatus value, 1 WAIT_CONFIRM, 2
				// CONFIRMED and PAID, 3 PROCESSING, 4 the four closed states. Any higher position
				// keeps this empty array.
				OrderVo.OrderStatus[] status = new OrderVo.OrderStatus[0];
				if (position == 0) {
					status = OrderVo.OrderStatus.values();
				} else if (position == 1) {
					status = new OrderVo.OrderStatus[]{OrderVo.OrderStatus.WAIT_CONFIRM};
				} else if (position == 2) {
					status = new OrderVo.OrderStatus[]{OrderVo.OrderStatus.CONFIRMED, OrderVo.OrderStatus.PAID};
				} else if (position == 3) {
					status = new OrderVo.OrderStatus[]{OrderVo.OrderStatus.PROCESSING};
				} else if (position == 4) {
					status = new OrderVo.OrderStatus[]{OrderVo.OrderStatus.FINISHED, OrderVo.OrderStatus.RECIEVED, OrderVo.OrderStatus.APPRAISED, OrderVo.OrderStatus.CANCELED};
				}
				// Takes the side current at creation time, so a page made after a radio change
				// starts with the new side.
				myOrderItems = new MyOrdersItemFragment(flagType, status);
				items.add(myOrderItems);
				return myOrderItems;
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				for (MyOrdersItemFragment item : items) {
					item.setOrderType(flagType);
					item.notifyDataSetChanged();
				}
			}
		};


		informationMenuRag
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
												 int checkedId) {

						// The login check runs, but the side still switches whatever its outcome,
						// because nothing branches on it.
						Utils.checkLoginAndStartLoginActivity(context);

						switch (checkedId) {

							case R.id.information_outwardFrg:
								flagType = "buyer";
								CheckToPos = "MyOrderFragment.CheckToToward";
								mAdapter.notifyDataSetChanged();
								break;
							case R.id.information_recevieFrg:
								flagType = "supplier";
								CheckToPos = "MyOrderFragment.CheckToRecive";
								mAdapter.notifyDataSetChanged();
								break;
						}
					}
				}
		);

		// The adapter is set before setupWithViewPager so the tabs can take their titles from it.
		informationOrdersVp.setAdapter(mAdapter);

		informationOrdersVp
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Each page change runs the login check, but the swipe is not blocked.
						Utils.checkLoginAndStartLoginActivity(context);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		informationTabs.setupWithViewPager(informationOrdersVp);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null until the first page is made; results that arrive before that go only to super.
		if (myOrderItems != null) {
			myOrderItems.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Read at the next onStart. initData sets the toward value only when none was set, so a call
	 * made before initData lasts.
	 */
	public void setCheckToPos(String checkToPos) {
		CheckToPos = checkToPos;
	}
}

/*
 * Shows the user's favorites as swipeable pages, one per favorite type, with a RadioGroup acting
 * as tabs. A checked radio moves the ViewPager, and a selected page checks the matching radio, so
 * the two widgets stay in step from either side.
 */
package cn.nordalor.chengjiao.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.MyFavoriteType;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.fragment.FavoriteItemFragment;

public class FavoriteActivity extends BaseActivty implements 
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{

	private RadioGroup favoriteMenuRg;
	private ViewPager favoriteBady;
	private FragmentManager ordersFm;
	private FragmentPagerAdapter mAdapter;
	private FavoriteItemFragment favoriteItemFra;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_favorite);
		this.initTopBarForLeft("我的收藏");
		
		init();
	}

	private void init(){
		favoriteMenuRg = (RadioGroup) super.findViewById(R.id.rg_favorite_menu);
		favoriteBady = (ViewPager) super.findViewById(R.id.vp_favorite_bady);
		
		ordersFm = getSupportFragmentManager();
		
		favoriteMenuRg.setOnCheckedChangeListener(this);
		
		// 初始化FragmentPagerAdapter
		mAdapter = new FragmentPagerAdapter(ordersFm) {
			
			@Override
			public int getCount() {
				// The page count follows the number of MyFavoriteType values.
				return MyFavoriteType.values().length;
			}
			
			@Override
			public Fragment getItem(int position) {
				MyFavoriteType type = null;
				// Position 0 is EXPERT and every other position is FACTORY, so the page order must
				// match the radio order used in onCheckedChanged and onPageSelected.
				if(position == 0){
					type = MyFavoriteType.EXPERT;
				}else{
					type = MyFavoriteType.FACTORY;
				}
				// FragmentPagerAdapter calls this only for positions the FragmentManager has not
				// yet created, so each page keeps its first fragment.
				return new FavoriteItemFragment(type);
			}
		};
		favoriteBady.setAdapter(mAdapter); // 先定义再setAdapter
		favoriteBady.addOnPageChangeListener(this); // 所要实现的接口
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.favorite_expertFrg:
			// Moving the pager fires onPageSelected, which checks the radio that is already
			// checked.
			favoriteBady.setCurrentItem(0);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.favorite_factoryFrg:
			favoriteBady.setCurrentItem(1);
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// Checking the radio here fires onCheckedChanged, which moves the pager to the page
			// already shown.
			favoriteMenuRg.check(R.id.favorite_expertFrg);
			mAdapter.notifyDataSetChanged();
			break;
		case 1:
			favoriteMenuRg.check(R.id.favorite_factoryFrg);
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
}

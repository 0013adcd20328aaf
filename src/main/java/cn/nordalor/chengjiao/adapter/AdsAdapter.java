package cn.nordalor.chengjiao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 广告轮播：每页显示列表中对应位置的一张图片
 */
public class AdsAdapter extends PagerAdapter {

	private List<ImageView> adsList;

	public AdsAdapter(Context context, List<ImageView> adsList) {
		this.adsList = adsList;
	}

	@Override
	public int getCount() {
		return adsList == null ? 0 : adsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = adsList.get(position);
		// 同一张图片不能同时有两个父容器
		if (image.getParent() != null) {
			((ViewGroup) image.getParent()).removeView(image);
		}
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

/*
 * Base adapter for supplier (factory) lists, in which subclasses decide how the protected list is
 * filled or replaced. getView inflates a row when there is no view or the view carries no tag. It
 * then writes the name, process type, service score with its high-score icon, region name,
 * distance and header image. The list starts out empty. getFactory maps positions back to
 * suppliers.
 */
package cn.nordalor.chengjiao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.util.GetNativeUtils;
import cn.nordalor.util.SupplierMpuUtils;
import cn.nordalor.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public abstract class FactorySetAdapter extends BaseAdapter {

	protected Context context;
	protected List<Supplier> factories;
	  
	public FactorySetAdapter(final Activity con) {
		context = con;
		factories = new ArrayList<>();
	}
	  
	@Override
	public int getCount() {
		  return factories != null? factories.size(): 0;
	}
	
	@Override
	public Object getItem(int position) {
		return position < factories.size()? factories.get(position): null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHolder;
		// Checking the tag as well as null means a view with no ViewHold, such as a footer view
		// made by a subclass, gets replaced by a fresh row instead of leaving viewHolder null.
		if(convertView == null || convertView.getTag() == null){
			viewHolder = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.include_factory_items, null);
			viewHolder.factoryItemPicleft = (ImageView)convertView.findViewById(R.id.iv_factoryItem_picleft);
			viewHolder.factoryItemFactorynameTv = (TextView)convertView.findViewById(R.id.tv_factoryItem_factoryname);
			viewHolder.factoryItemBusinessTv = (TextView)convertView.findViewById(R.id.tv_factoryItem_business);
			viewHolder.factoryItemFactoryscoreTv = (TextView)convertView.findViewById(R.id.tv_factoryItem_factoryscore);
			viewHolder.factoryItemFactoryposTv = (TextView)convertView.findViewById(R.id.tv_factoryItem_factorypos);
			viewHolder.factoryItemFactorydistanceTv = (TextView)convertView.findViewById(R.id.tv_factoryItem_factorydistance);
			viewHolder.factoryscore_pic = (TextView) convertView.findViewById(R.id.tv_factoryItem_factoryscore_pic);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHold)convertView.getTag();
		}
		
		Supplier factory = (Supplier)getItem(position);
		if(factory != null){
			viewHolder.factoryItemFactorynameTv.setText(factory.getName());
			viewHolder.factoryItemBusinessTv.setText(factory.getProcess_type());
			viewHolder.factoryItemFactoryscoreTv.setText(factory.getServiceScore());
			// The icon sits on a separate text view from the score. It is set or cleared each time
			// so that a recycled row does not keep the previous supplier's icon.
			if(!SupplierMpuUtils.isStrScoreHigh(factory.getServiceScore())) {
				viewHolder.factoryscore_pic.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else {
				viewHolder.factoryscore_pic.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_score_high, 0);
			}
			// The region id is a decimal string parsed to an int for the lookup, so a non-numeric
			// id throws NumberFormatException. A null id clears the text so that no stale region
			// stays on a recycled row.
			if(factory.getRegion_id() != null)
				viewHolder.factoryItemFactoryposTv.setText(Utils.regionFromIdtoString(Integer.parseInt(factory.getRegion_id()), true));
			else
				viewHolder.factoryItemFactoryposTv.setText("");
			// A distance of 0 is shown as blank rather than "0km". For example, 12 shows as
			// "12km".
			int distance = GetNativeUtils.getDistance(factory.getLatitude(), factory.getLongitude());
			viewHolder.factoryItemFactorydistanceTv.setText(distance == 0? "": distance+"km");
			x.image().bind(viewHolder.factoryItemPicleft, factory.getHeader_img(), CjApplication.imageOptionsCommon);
			
		}
		return convertView;
	}
	
	public Supplier getFactory(int position) {
		// Negative or out-of-range positions return null rather than throwing.
		return position > -1 && position < factories.size()? factories.get(position): null;
	}
	  
	/**
	 * Child views of one row, found once when the row is inflated and kept in the row's tag.
	 */
	static class ViewHold{
		ImageView factoryItemPicleft;
		TextView factoryItemFactorynameTv, factoryItemBusinessTv, factoryItemFactoryscoreTv,
		factoryItemFactoryposTv, factoryItemFactorydistanceTv, factoryscore_pic;
	}
}

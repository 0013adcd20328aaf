/*
 * Shows expert records (Mpu) in a list, rebinding recycled rows whose child views are cached in a
 * ViewHold tag. Each bind writes the name, the score with a unit suffix, the years of experience
 * and the process type, then binds the portrait image through xUtils. The one-argument constructor
 * starts with an empty list, and the other holds the caller's list by reference. getMpu lets
 * callers map a clicked position back to its record.
 */
package cn.nordalor.chengjiao.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.bean.Mpu;
import cn.nordalor.util.SupplierMpuUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class ExpertSetAdapter extends BaseAdapter{

	protected Context con;
	protected List<Mpu> experts;
	
	/**
	 * Starts with an empty list, so the count stays zero until code that can reach the protected
	 * field fills it.
	 */
	public ExpertSetAdapter(final Activity con){
		this.con = con;
		experts = new ArrayList<>();
	}
	
	
	public ExpertSetAdapter(final Activity con, final List<Mpu> experts){
		this.con = con;
		this.experts = experts;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getMpu call size() without this check.
		return experts != null?experts.size(): 0;
	}

	
	@Override
	public Object getItem(int position) {
		return position < experts.size()?experts.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold h;
		
		if(convertView == null){
			h = new ViewHold();
			convertView = LayoutInflater.from(con).inflate(R.layout.include_expert_items, null);
			h.expertItemPicleft = (ImageView)convertView.findViewById(R.id.iv_expertItem_picleft);
			h.expertItemExpertname = (TextView)convertView.findViewById(R.id.tv_expertItem_expertname);
			h.expertItemExpertscore = (TextView)convertView.findViewById(R.id.tv_expertItem_expertscore);
			h.expertItemExperience = (TextView)convertView.findViewById(R.id.tv_expertItem_experience);
			h.expertItemExperienceLayout = (LinearLayout)convertView.findViewById(R.id.layout_expertItem_experience);
			h.expertItemForte = (TextView)convertView.findViewById(R.id.tv_expertItem_forte);
			convertView.setTag(h);
		}else{
			h = (ViewHold)convertView.getTag();
		}
			
		Mpu expert = (Mpu)getItem(position);
		if(expert != null){
			h.expertItemExpertname.setText(expert.getName());
			// The score string is shown as is, so a null score prints as "null" followed by the
			// suffix.
			String score = expert.getCustomer_score();
			h.expertItemExpertscore.setText(score +"分");
			// The high-score icon is set or cleared on every bind, because a recycled row may
			// still show the icon from an earlier expert. SupplierMpuUtils.isStrScoreHigh decides
			// the cutoff.
			if(!SupplierMpuUtils.isStrScoreHigh(score)) {
				h.expertItemExpertscore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else {
				h.expertItemExpertscore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_score_high, 0);
			}
			// With no business age the whole experience row is hidden. Otherwise it is shown
			// again, since a recycled row may have hidden it; for example "5" is displayed with
			// the year suffix.
			if(TextUtils.isEmpty(expert.getBusiness_age()))
				h.expertItemExperienceLayout.setVisibility(View.GONE);
			else {
				h.expertItemExperienceLayout.setVisibility(View.VISIBLE);
				h.expertItemExperience.setText(expert.getBusiness_age()+"年");
			}
			h.expertItemForte.setText(expert.getProcess_type());
			x.image().bind(h.expertItemPicleft,  expert.getHeader_img(), CjApplication.imageOptionsCommon);
		}
		
		return convertView;
	}

	public Mpu getMpu(int position) {
		// Unlike getItem, this also rejects negative positions, so -1 returns null instead of
		// throwing.
		return position > -1 && position < experts.size()? experts.get(position): null;		
	}
	
	static class ViewHold{
		ImageView expertItemPicleft;
		TextView expertItemExpertname, expertItemExpertscore, expertItemExperience, expertItemForte;
		LinearLayout expertItemExperienceLayout;
	}
	
}

/*
 * Shows a factory's score summary and its comment list. The supplier and the comments travel in
 * the arguments bundle. initData reads them back, binds the views, fills in the scores and hands
 * the comments to refresh, which puts a CommentDetailsAdapter on the list. refresh can also be
 * called later with new comments; it writes them back into the bundle so a recreated page shows
 * the latest list.
 */
package cn.nordalor.chengjiao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.nordalor.base.BaseFragment;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.adapter.CommentDetailsAdapter;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.chengjiao.vo.CommentsDetailsVo;
import cn.nordalor.util.GetNativeUtils;
import cn.nordalor.util.SupplierMpuUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class FactoryDetailsCommentFragment extends BaseFragment {

	protected static final Context FactoryDetailActivity = null;
	private TextView factorydetailsAllScore;
	private RatingBar factorydetailsAllScoreRating;
	private TextView factorydetailsProductionScore;
	private ImageView factorydetails_productionScore_pic;
	private TextView factorydetailsOrderScore;
	private ImageView factorydetails_orderScore_pic;
	private ListView factorydetailsComments;
	
	public CommentDetailsAdapter commentAdapter;
	private Supplier factoryData;
	private List<CommentsDetailsVo> commentList;
	
	/**
	 * For the system, which restores the page from its arguments.
	 */
	public FactoryDetailsCommentFragment() {
	}

	/**
	 * Puts both values into the arguments bundle as well as the fields, because initData reads
	 * only the bundle; the list object must implement Serializable at runtime, or the cast throws
	 * ClassCastException.
	 */
	public FactoryDetailsCommentFragment(Supplier factoryData, List<CommentsDetailsVo> commentList) {
		this.factoryData = factoryData;
		this.commentList = commentList;
		Bundle args = new Bundle();
		args.putSerializable("factoryData", factoryData);
		args.putSerializable("commentList", (Serializable) commentList);
		setArguments(args);
	}
	@Override
	protected View initView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.include_factorydetails_comment, null);
	}

	@Override
	public void initData(final View view) {
		// Reading from the arguments covers the no-argument constructor used on recreation, where
		// both fields start out null.
		factoryData = (Supplier) getArguments().getSerializable("factoryData");
		commentList = (List<CommentsDetailsVo>) getArguments().getSerializable("commentList");
		factorydetailsAllScore = (TextView) view.findViewById(R.id.tv_factorydetails_allScore);
		factorydetailsAllScoreRating = (RatingBar) view.findViewById(R.id.rb_factorydetails_allScoreRating);
		factorydetailsProductionScore = (TextView) view.findViewById(R.id.tv_factorydetails_productionScore);
		factorydetails_productionScore_pic = (ImageView) view.findViewById(R.id.iv_factorydetails_productionScore_pic);
		factorydetailsOrderScore = (TextView) view.findViewById(R.id.tv_factorydetails_orderScore);
		factorydetails_orderScore_pic = (ImageView) view.findViewById(R.id.iv_factorydetails_orderScore_pic);
		factorydetailsComments = (ListView) view.findViewById(R.id.lv_factorydetails_comments);
		if(factoryData != null){
			// Float.parseFloat throws on a null or non-numeric string, so the quality and delivery
			// scores must hold numbers such as "4.5".
			Float productionScore = Float.parseFloat(factoryData.getQuality_score());
			// The badge icon keeps its layout visibility only when SupplierMpuUtils.isScoreHigh
			// accepts the score; otherwise it becomes INVISIBLE, not GONE, so it still takes its
			// space in the row.
			if(!SupplierMpuUtils.isScoreHigh(productionScore))
				factorydetails_productionScore_pic.setVisibility(View.INVISIBLE);
			Float orderScore = Float.parseFloat(factoryData.getDelivery_score());
			if(!SupplierMpuUtils.isScoreHigh(orderScore))
				factorydetails_orderScore_pic.setVisibility(View.INVISIBLE);
			// The text comes from the parsed Float, so a stored "4" is shown as "4.0".
			factorydetailsProductionScore.setText(String.valueOf(productionScore));
			factorydetailsOrderScore.setText(String.valueOf(orderScore));
			// The overall score is shown as its raw string while the rating bar parses it, so the
			// service score must also be numeric.
			factorydetailsAllScore.setText(String.valueOf(factoryData.getServiceScore()));
			factorydetailsAllScoreRating.setRating(Float.parseFloat(factoryData.getServiceScore()));
			refresh(commentList);
		}
	}
	
	public void refresh(List<CommentsDetailsVo> commentList){
		// Kept for initData, which shows it once the views exist when the comments arrive first.
		this.commentList = commentList;
		getArguments().putSerializable("commentList", (Serializable) commentList);
		// Nothing is bound until initData has found the list view, and a null or empty list leaves
		// any earlier adapter in place.
		if(commentList != null && commentList.size() > 0 && factorydetailsComments != null){
			commentAdapter = new CommentDetailsAdapter(getActivity(), commentList);
			factorydetailsComments.setAdapter(commentAdapter);
			GetNativeUtils.setListViewHeightBasedOnChildren(factorydetailsComments); 
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();

	}

	@Override
	public void onStart() {
		super.onStart();

	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support library Fragment's private child fragment manager field by
		// reflection, so this instance keeps nothing from its previous attachment; a missing or
		// inaccessible field is rethrown as a RuntimeException instead of being ignored.
		try{
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		}catch (NoSuchFieldException e){
			throw new RuntimeException(e);
		}catch (IllegalAccessException e){
			throw new RuntimeException(e);
		}
	}
}

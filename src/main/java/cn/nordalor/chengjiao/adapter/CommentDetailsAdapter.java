/*
 * Fills each row of a comment list from a CommentsDetailsVo. getView inflates the row layout only
 * when there is no view to recycle, caches its child views in a ViewHold stored as the view's tag,
 * then rebinds every field for the item at that position. Rows that carry a delivery score show
 * two scores, and the others show a single service score, so each branch resets the visibility and
 * title that the other branch changed. The list given to the constructor is held by reference, so
 * later changes to it appear once the adapter is notified.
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
import android.widget.TextView;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.vo.CommentsDetailsVo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.x;

public class CommentDetailsAdapter extends BaseAdapter {

	protected final static String ADAPTER_TAG = "COMMENTDETAIL_ADAPTER";
	protected Context context;
	/**
	 * Backing list, held by reference. getCount calls size() on it with no null check, so it must
	 * not be null.
	 */
	protected List<CommentsDetailsVo> commonts;

	public CommentDetailsAdapter(final Activity con,
			final List<CommentsDetailsVo> commonts) {
		this.context = con;
		this.commonts = commonts;

	}

	@Override
	public int getCount() {
		return commonts.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null instead of throwing, and getView then returns
		// the row without binding it.
		return position < commonts.size() ? commonts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold h;

		// A recycled row already carries its ViewHold in its tag, so the findViewById lookups run
		// once per row view rather than once per bind.
		if (convertView == null) {
			h = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.include_comment_details, null);
			h.commentdetailsHeaderImage = (ImageView) convertView
					.findViewById(R.id.iv_commentdetails_header_image);
			h.commentdetailsName = (TextView) convertView
					.findViewById(R.id.tv_commentdetails_name);
			h.commentdetailsDeliveryScoreTitle = (TextView) convertView
					.findViewById(R.id.tv_commentdetails_quantityscoreTitle);
			h.commentdetailsDeliveryScore = (TextView) convertView
					.findViewById(R.id.tv_commentdetails_delivery_score);
			h.commentdetailsQuantityScoreTitle = (TextView) convertView
					.findViewById(R.id.tv_commentdetails_deliveryscoreTitle);
			h.commentdetailsQuantityScore = (TextView) convertView
					.findViewById(R.id.tv_commentdetails_quantity_score);
			h.commentdetailsCommentText = (TextView) convertView
					.findViewById(R.id.tv_commentdetails_comment_text);
			h.commentdetailsCommentDate = (TextView) convertView
					.findViewById(R.id.tv_commentdetails_comment_date);
			h.commentdetailsCommentImg = (ImageView) convertView
					.findViewById(R.id.iv_commentdetails_comment_img);
			h.commentdetailsCommentOrderType = (TextView) convertView
					.findViewById(R.id.tv_commentdetails_comment_orderType);
			convertView.setTag(h);
		} else {
			h = (ViewHold) convertView.getTag();
		}

		// This local shadows the list field of the same name and holds only the single item from
		// here on.
		CommentsDetailsVo commonts = (CommentsDetailsVo) getItem(position);
		if (commonts == null)
			return convertView;
		x.image().bind(h.commentdetailsHeaderImage,
				commonts.getAuthorHeaderImg(), CjApplication.imageOptionsCircle);
		
		h.commentdetailsName.setText(commonts.getAuthorName());
		
		// A non-null delivery score selects the two-score layout. A null one falls back to the
		// service score alone.
		if(commonts.getDeliveryScore() != null) {
			// A recycled row may still carry the service layout.
			h.commentdetailsDeliveryScoreTitle.setText("交货：");
			h.commentdetailsQuantityScoreTitle.setVisibility(View.VISIBLE);
			h.commentdetailsQuantityScore.setVisibility(View.VISIBLE);
			h.commentdetailsDeliveryScore.setText(commonts.getDeliveryScore());
			h.commentdetailsQuantityScore.setText(commonts.getQualityScore());
		}else {
			// Hiding both quality views restores the single-score layout in case the recycled row
			// last showed two scores.
			h.commentdetailsQuantityScoreTitle.setVisibility(View.GONE);
			h.commentdetailsQuantityScore.setVisibility(View.GONE);
			h.commentdetailsDeliveryScoreTitle.setText("服务：");
			h.commentdetailsDeliveryScore.setText(
					commonts.getServiceScore());
		}

		// A null or empty comment text is replaced with a fixed default text.
		h.commentdetailsCommentText.setText(TextUtils.isEmpty(commonts.getComments())?"默认好评！！！":commonts.getComments());
		// The comment image is bound only when an image URL is present, and hidden otherwise.
		if(!TextUtils.isEmpty(commonts.getCommentsImg())) {
			h.commentdetailsCommentImg.setVisibility(View.VISIBLE);
			x.image().bind(h.commentdetailsCommentImg,
					commonts.getCommentsImg());
		} else {
			h.commentdetailsCommentImg.setVisibility(View.GONE);
		}

		// The creation time must be a decimal string of epoch milliseconds. A null or non-numeric
		// value throws NumberFormatException, so the row is never returned.
		Date date=new Date(Long.parseLong(commonts.getCreatedTime()));
		// A new formatter is built on every bind. The pattern gives a 24-hour time with seconds in
		// the device's default time zone.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		h.commentdetailsCommentDate.setText(sdf.format(date));
		h.commentdetailsCommentOrderType.setText(commonts.getOrderCategories());
		return convertView;
	}

	/**
	 * Holds the row's child views so that a recycled row can be rebound without looking them up
	 * again.
	 */
	static class ViewHold {

		ImageView commentdetailsHeaderImage;
		TextView commentdetailsName;
		TextView commentdetailsDeliveryScoreTitle;
		TextView commentdetailsDeliveryScore;
		TextView commentdetailsQuantityScoreTitle;
		TextView commentdetailsQuantityScore;
		TextView commentdetailsCommentText;
		TextView commentdetailsCommentDate;
		ImageView commentdetailsCommentImg;
		TextView  commentdetailsCommentOrderType;
	}

}

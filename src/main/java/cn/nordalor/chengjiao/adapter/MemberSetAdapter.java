/*
 * Lists member users (Mpuuser) with a circular avatar, user name and summary. Rows are inflated
 * only when none can be recycled, their child views are cached in a ViewHold tag, and the fields
 * are rewritten on each bind. The list passed in is held by reference, and getMembers maps a
 * position back to its user.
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
import cn.nordalor.chengjiao.bean.Mpuuser;

import java.util.List;

import org.xutils.x;

public class MemberSetAdapter extends BaseAdapter{

	protected Context con;
	protected List<Mpuuser> mpuuserlist;
	
	public MemberSetAdapter(final Activity con, final List<Mpuuser> list){
		this.con = con;
		mpuuserlist = list;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, but getItem and getMembers call size() without this
		// check.
		return mpuuserlist != null? mpuuserlist.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return position < mpuuserlist.size()? mpuuserlist.get(position): null;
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
			convertView = LayoutInflater.from(con).inflate(R.layout.include_member_items, null);
			h.memberPic = (ImageView)convertView.findViewById(R.id.iv_member_pic);
			h.memberTitle = (TextView)convertView.findViewById(R.id.tv_member_title);
			h.memberMes = (TextView)convertView.findViewById(R.id.tv_member_mes);
			convertView.setTag(h);
		}else{
			h = (ViewHold)convertView.getTag();
		}
			
		Mpuuser mpuuser = (Mpuuser)getItem(position);
		if(mpuuser != null){
			h.memberTitle.setText(mpuuser.getUsername());
			h.memberMes.setText(mpuuser.getSummary());
			// The avatar is bound through xUtils with the app's circular image options.
			x.image().bind(h.memberPic, mpuuser.getHeader_img(), CjApplication.imageOptionsCircle);
		}
		return convertView;
	}

	public Mpuuser getMembers(int position) {
		// Negative or out-of-range positions return null rather than throwing.
		return position > -1 && position < mpuuserlist.size()? mpuuserlist.get(position): null;
	}
	

	/**
	 * Child views of one member row, looked up once and kept in the row's tag.
	 */
	static class ViewHold{
		ImageView memberPic;
		TextView memberTitle, memberMes;
	}
}

/*
 * Shows notification messages in a list, rebinding recycled rows whose views are cached in a
 * ViewHold tag. Each bind writes the title, a built summary line and the creation time, then picks
 * an icon from the message type. getMessage maps a clicked position back to its Message.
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

import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.bean.Message;

import java.util.List;

public class MessageSetAdapter extends BaseAdapter{

	protected Context con;
	protected List<Message> messagelist;
	
	public MessageSetAdapter(final Activity con, final List<Message> list){
		this.con = con;
		messagelist = list;
	}
	
	@Override
	public int getCount() {
		return messagelist != null? messagelist.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return position < messagelist.size()? messagelist.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHolder;
		
		if(convertView == null){
			viewHolder = new ViewHold();
			convertView = LayoutInflater.from(con).inflate(R.layout.include_message_items, null);
			viewHolder.messagePic = (ImageView)convertView.findViewById(R.id.iv_message_pic);
			viewHolder.messageTitle = (TextView)convertView.findViewById(R.id.tv_message_title);
			viewHolder.messageMes = (TextView)convertView.findViewById(R.id.tv_message_mes);
			viewHolder.messageTime = (TextView)convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHold)convertView.getTag();
		}
		
		Message message = (Message)getItem(position);
		if(message != null){
			viewHolder.messageTitle.setText(message.getTitle());
			// The summary joins the content and custom parameter with a colon and a fixed suffix,
			// so a null part prints as "null".
			viewHolder.messageMes.setText(message.getContent()+":"+message.getCustom_param()+"有变化");
			// The creation time is shown as the raw string, unlike the comment list, which formats
			// epoch milliseconds.
			viewHolder.messageTime.setText(message.getCreated_time());
			// A switch on a String compares with equals, so matching is case-sensitive, and a null
			// type throws NullPointerException before any case is tried.
			switch(message.getType()){
				case "ACTIVITY":	
					viewHolder.messagePic.setImageResource(R.drawable.messageactivity_icon_activity);
					break;
				case "SERVICE":
					viewHolder.messagePic.setImageResource(R.drawable.messageactivity_icon_service);
					break;
				case "ORDER":
					viewHolder.messagePic.setImageResource(R.drawable.messageactivity_icon_order);
					break;
				// Other types show no icon.
				default:
					// Clearing the drawable also removes an icon that a recycled row kept from an
					// earlier message.
					viewHolder.messagePic.setImageDrawable(null);
			}
		}
		return convertView;
	}
	

	public Message getMessage(int position) {
		// Negative or out-of-range positions return null rather than throwing.
		return position > -1 && position < messagelist.size()? messagelist.get(position): null;
	}
	
	static class ViewHold{
		ImageView messagePic;
		TextView messageTitle, messageMes, messageTime;
	}
}

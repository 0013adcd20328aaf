/*
 * Feeds a ListView with the signed-in user's orders, fetched from the web 20 per page for the
 * given order side and status filter. getView drives paging: when the list reaches the trailing
 * loading row, it calls getMoreData. That callback appends the parsed orders, advances page and
 * recomputes hasMore from the server's total. The isloading flag keeps at most one request in
 * flight, and reloadData cancels it and resets orders, page and hasMore so paging restarts at page
 * 0.
 */
package cn.nordalor.chengjiao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.OrderVo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class MyOrdersAdapter extends BaseAdapter {
	private Context context = null;
	
	/**
	 * Compared with "supplier" in getView to relabel paid orders and hide the empty-list button;
	 * otherwise it is passed through to the request.
	 */
	private String orderType = "buyer";
	
	//订单状态筛选
	private OrderVo.OrderStatus[] statuses;
	
	@SuppressLint("SimpleDateFormat") 
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Intent action of the broadcast sent from the empty-list button.
	 */
	private static final String ORDERFRAGMENT_TAG = "MAINACTIVITY_ORDERFRAGMENT_SKIP";
	
	/**
	 * Set before a request starts and cleared when it ends, so repeated getView calls on the
	 * loading row send only one request.
	 */
	private boolean isloading = false;
	boolean hasMore = true;
	int page = 0;
	
	/**
	 * Handle of the request in flight, kept so reloadData can cancel it; cleared when its callback
	 * finishes.
	 */
	private Callback.Cancelable ordersLoader;
	
	List<OrderVo> orders = new ArrayList<OrderVo>();
	
	public MyOrdersAdapter(Context context, String orderType, OrderVo.OrderStatus[] statuses) {
		super();
		this.context = context;
		this.orderType = orderType;
		this.statuses = statuses;
	}

	public void setOrderType(String orderType){
		this.orderType = orderType;
	}
	
	public void reloadData(){
		// Cancelling first keeps a late response from appending an old page to the new list;
		// notifying with no orders makes the list show the single loading row, whose getView then
		// requests page 0.
		if(ordersLoader != null){
			ordersLoader.cancel();
		}
		this.isloading = false;
		this.hasMore = true;
		this.page = 0;
		this.orders.clear();
		this.notifyDataSetChanged();
	}
	
	public void getMoreData(){
		if(!this.isloading){
			this.isloading = true;
			// Without a token no request is made and the flag is reset, so hasMore stays true and
			// each later getView of the loading row tries again.
			TokenVo token = Utils.getTokenVo(this.context);
			if(token != null){
				HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
				ordersLoader = GetWebUtils.myOrders(headers, this.orderType, this.statuses, this.page, 20,
					new GetWebUtils.isLoadDataListener() {
						
						@Override
						public void loadComplete(int errCode, Object data) {
							

							if(errCode == 0){
								// The callback's data is the response body as JSON text, holding
								// "total" and a "datas" array of orders.
								JSONObject ret = JSON.parseObject((String)data);
								try {

									int totalCount = ret.getIntValue("total");
									JSONArray jsonArray=ret.getJSONArray("datas");
									// page only advances when a reply brings rows, so an empty
									// reply asks for the same page next time.
									if(jsonArray.size() > 0){
										MyOrdersAdapter.this.page++;
										JSONObject obj;
										int len = jsonArray.size();
										for(int i=0; i < len; i++){
											obj = jsonArray.getJSONObject(i);
											orders.add(JSONObject.toJavaObject(obj, OrderVo.class));
										}
									}
									// Example: with total 45, pages of 20, 20 and 5 give sizes 20,
									// 40 and 45; hasMore stays true until 45 is no longer below
									// 45.
									MyOrdersAdapter.this.hasMore = MyOrdersAdapter.this.orders.size() < totalCount;
									MyOrdersAdapter.this.isloading = false;
									MyOrdersAdapter.this.notifyDataSetChanged();
									
								} catch (JSONException e) {
									e.printStackTrace();
									// On a parse failure the flag is cleared but the list is not
									// notified, so the next draw of the loading row asks again.
									MyOrdersAdapter.this.isloading = false;
								}
							} else if (errCode != GetWebUtils.CANCEL) {
								// A failed page may be asked for again when the loading row shows;
								// a cancelled one was replaced by reloadData.
								MyOrdersAdapter.this.isloading = false;
							}
							
							MyOrdersAdapter.this.ordersLoader = null;
						}
					});
			}else{
				this.isloading = false;
			}
		}
	}
	
	/**
	 * 返回长度，用于生成list长度
	 */
	@Override
	public int getCount() {
		// One extra row follows the orders while more may come, or stands alone when there are
		// none. Example: no orders gives 1 row, 20 orders with more gives 21, 45 orders with none
		// left gives 45.
		return this.orders.size() == 0 || this.hasMore ? this.orders.size() + 1 : this.orders.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position < this.orders.size() ? this.orders.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 0：数据Item
	 * 1：加载更多
	 * 2：无数据
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Rows past the orders are the loading row while more may come; type 2, the empty
		// placeholder, occurs only with no orders and hasMore false. Separate types keep the
		// ListView from passing a loading or empty view as convertView for an order row, so the
		// getTag cast below always sees a ViewHold.
		return position < this.orders.size() ? 0 : (this.hasMore || this.orders.size() > 0) ? 1 :2;
	}
	
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position < this.orders.size()){
			OrderVo order = this.orders.get(position);
			ViewHold h;
			// A row is inflated once and its child views cached in a ViewHold tag for later reuse.
			if(convertView == null){
				h = new ViewHold();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_myorders_item, null);
				h.informationStateTv = (TextView)convertView.findViewById(R.id.tv_information_state);
				h.informationDateTv = (TextView)convertView.findViewById(R.id.tv_information_date);
				h.orderModelPicIv = (ImageView)convertView.findViewById(R.id.iv_order_model_pic);
				h.orderTypeTxt = (TextView)convertView.findViewById(R.id.txt_order_type);
				h.informationCategoryTv = (TextView)convertView.findViewById(R.id.tv_information_category);
				h.informationCountTv = (TextView)convertView.findViewById(R.id.tv_information_count);
				h.informationCodeTv = (TextView)convertView.findViewById(R.id.tv_information_code);
				
				convertView.setTag(h);
			}else{
				h = (ViewHold)convertView.getTag();
			}
			// The supplier side shows a paid order as confirmed in black; otherwise the server's
			// status text is shown, coloured by status, and statuses not listed keep the recycled
			// row's previous colour.
			if("supplier".equals(orderType) && order.getStatusText().equals("已支付")){
				h.informationStateTv.setText("已确认");
				h.informationStateTv.setTextColor(this.context.getResources().getColor(R.color.txt_black));
			}else{
				h.informationStateTv.setText(order.getStatusText());
				switch(order.getStatus()){
					case WAIT_CONFIRM:
						h.informationStateTv.setTextColor(this.context.getResources().getColor(R.color.txt_green));
						break;
					case CONFIRMED:
						h.informationStateTv.setTextColor(this.context.getResources().getColor(R.color.txt_black));
						break;
					case PAID:
						h.informationStateTv.setTextColor(this.context.getResources().getColor(R.color.txt_dark_red));
						break;
					case PROCESSING:
						h.informationStateTv.setTextColor(this.context.getResources().getColor(R.color.txt_gold));
						break;
					case FINISHED:
						h.informationStateTv.setTextColor(this.context.getResources().getColor(R.color.txt_light_blue));
						break;
					case RECIEVED:
						h.informationStateTv.setTextColor(this.context.getResources().getColor(R.color.txt_blue));
						break;
					case APPRAISED:
						h.informationStateTv.setTextColor(this.context.getResources().getColor(R.color.txt_purple));
						break;
					case CANCELED:
						h.informationStateTv.setTextColor(this.context.getResources().getColor(R.color.txt_red));
						break;
				}
			}
			
			// A missing creation time leaves the field blank rather than formatting null.
			h.informationDateTv.setText(order.getCreatedTime() != null ? this.dateFormat.format(order.getCreatedTime()) : "");
			
			//处理图片或者工艺类型设置
			if(order.getModelPictures().length > 0){
				h.orderModelPicIv.setVisibility(View.VISIBLE);
				h.orderTypeTxt.setVisibility(View.GONE);
				
				x.image().bind(
						h.orderModelPicIv, 
						order.getModelPictures()[0], 
						CjApplication.imageOptionsCommon);
			}else{
				h.orderModelPicIv.setVisibility(View.GONE);
				h.orderTypeTxt.setVisibility(View.VISIBLE);
				h.orderTypeTxt.setText(order.getProcessType());
			}
			
			h.informationCategoryTv.setText(order.getProcessType());
			
			//检查订单数量
			if(order.getCount() != null){
				h.informationCountTv.setText("" + order.getCount());
			}else if(order.getRequiredCount() != null){
				h.informationCountTv.setText("" + order.getRequiredCount());
			}else{
				h.informationCountTv.setText("<待确认>");
			}
			
			h.informationCodeTv.setText("订单编号：" + order.getOrderCode());
			
		}else if(this.hasMore){
			// Drawing the loading row is what fetches the next page; this view is inflated anew
			// each time rather than recycled.
			this.getMoreData();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_loading_view, null);
		}else{
			convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_myorders_empty, null);
			Button informationEmptySkip = (Button)convertView.findViewById(R.id.bt_information_empty);
			// The supplier side hides the button; for others it broadcasts ORDERFRAGMENT_TAG.
			if("supplier".equals(this.orderType)){
				informationEmptySkip.setVisibility(View.GONE);
			}
			informationEmptySkip
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						// 发送跳转广播
						x.app().sendBroadcast(new Intent(ORDERFRAGMENT_TAG));
					}
				});
			
		}
		
		return convertView;
	}

	/**
	 * Holds the child views of an order row so recycled rows skip findViewById.
	 */
	static class ViewHold{
		TextView informationStateTv;
		TextView informationDateTv;
		ImageView orderModelPicIv;
		TextView orderTypeTxt;
		TextView informationCategoryTv;
		TextView informationCountTv;
		TextView informationCodeTv;
	}
}

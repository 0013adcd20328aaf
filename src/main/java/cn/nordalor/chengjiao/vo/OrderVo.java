/*
 * Describes one order as both the buyer and the supplier see it: ids, order code, dates, counts,
 * price, payment plan, status, a categories array and a pipe-joined string of model picture names.
 * Besides plain accessors, it derives three display values: a Chinese label for the status, the
 * categories joined by commas, and the picture string split into an array. Those helpers read
 * status, categories and modelPicture directly, so those fields must be set before the helpers are
 * called. The class is Serializable with a fixed serialVersionUID.
 */
package cn.nordalor.chengjiao.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class OrderVo implements Serializable {

	private static final long serialVersionUID = 378204805270166764L;

	private Long id;// 订单ID

	private String orderCode;// 订单编号
	private Date createdTime;// 创建日期
	private String processType;// 加工方式
	private OrderStatus status;// 订单状态
	private String[] categories;// 商品品类组
	private Integer requiredCount;// 设计量
	private Integer count;// 成交量
	private Date requiredDate;// 要求交货日期
	private Date deliveryDate;// 实际交货日期
	private String memo;// 备注
	private String modelPicture;// 模特图片
	private String region;// 货源地

	private Long buyerId;// 买家ID
	private Long supplierId;// 供应商ID
	private Long mpuId;// 款式ID

	private Float price;// 价格
	private String paymentPlan;// 付款计划
	
	/**
	 * A primitive boolean, so it reads false until it is set.
	 */
	private boolean supplierAlreadyComment;//是否已经对供应商做了评价过
	
	
	public static final String OrderType_Buyer = "buyer";
	public static final String OrderType_Supplier = "supplier";

	/**
	 * Maps every OrderStatus constant to its Chinese label. The status must be set first, because
	 * switching on a null enum throws NullPointerException. The initial "unknown" text remains
	 * only for a constant that has no case here, for example one added to OrderStatus later.
	 */
	public String getStatusText() {
		String statusText = "未知状态订单";
		switch (getStatus()) {
		case WAIT_CONFIRM:
			statusText = "未确认";
			break;
		case CONFIRMED:
			statusText = "已确认";
			break;
		case PAID:
			statusText = "已支付";
			break;
		case PROCESSING:
			statusText = "生产中";
			break;
		case FINISHED:
			statusText = "已完工";
			break;
		case RECIEVED:
			statusText = "已收货";
			break;
		case APPRAISED:
			statusText = "已评价";
			break;
		case CANCELED:
			statusText = "已取消";
			break;
		}
		return statusText;
	}

	/**
	 * Puts a comma before each category and then drops the first character. For example,
	 * {"T恤","裤子"} becomes ",T恤,裤子" and then "T恤,裤子". An empty array gives "", a null element shows
	 * as "null", and a null array throws NullPointerException.
	 */
	public String getCategoriesText() {
		String categoriesText = "";
		for (String category : categories) {
			categoriesText += "," + category;
		}
		// Guards the substring call: with no categories the string stays empty, and substring(1)
		// on "" would throw.
		if (categoriesText.length() > 0) {
			categoriesText = categoriesText.substring(1);
		}
		return categoriesText;
	}

	/**
	 * split takes a regular expression, so the pipe is escaped to split on a literal '|'. For
	 * example, "a.jpg|b.jpg" gives two names. A null or empty string gives an empty array,
	 * trailing empty parts are dropped ("a|" gives one element), but a leading pipe keeps an empty
	 * first element ("|a" gives "" and "a").
	 */
	public String[] getModelPictures() {
		return TextUtils.isEmpty(modelPicture) ? new String[0]
				: modelPicture.split("\\|");
	}

	/**
	 * getStatusText switches on these constants by name. A new constant needs a case there, or it
	 * shows the unknown-status text.
	 */
	public enum OrderStatus {
		WAIT_CONFIRM, CONFIRMED, PAID, PROCESSING, FINISHED, RECIEVED, APPRAISED, CANCELED
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getProcessType() {
		return processType;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	public OrderStatus getStatus() {
		return status;
	}

	public void setStatus(OrderStatus status) {
		this.status = status;
	}

	public Integer getRequiredCount() {
		return requiredCount;
	}

	public void setRequiredCount(Integer requiredCount) {
		this.requiredCount = requiredCount;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Date getRequiredDate() {
		return requiredDate;
	}

	public void setRequiredDate(Date requiredDate) {
		this.requiredDate = requiredDate;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public String getModelPicture() {
		return modelPicture;
	}

	public void setModelPicture(String modelPicture) {
		this.modelPicture = modelPicture;
	}

	public String[] getCategories() {
		return categories;
	}

	public void setCategories(String[] categories) {
		this.categories = categories;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public Long getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(Long buyerId) {
		this.buyerId = buyerId;
	}

	public Long getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(Long supplierId) {
		this.supplierId = supplierId;
	}

	public Long getMpuId() {
		return mpuId;
	}

	public void setMpuId(Long mpuId) {
		this.mpuId = mpuId;
	}

	public String getPaymentPlan() {
		return paymentPlan;
	}

	public void setPaymentPlan(String paymentPlan) {
		this.paymentPlan = paymentPlan;
	}

	public boolean isSupplierAlreadyComment() {
		return supplierAlreadyComment;
	}

	public void setSupplierAlreadyComment(boolean supplierAlreadyComment) {
		this.supplierAlreadyComment = supplierAlreadyComment;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the category elements instead of the array's identity, and the
		// dates use Date's default format.
		return "OrderVo [id=" + id + ", orderCode=" + orderCode
				+ ", createdTime=" + createdTime + ", processType="
				+ processType + ", status=" + status + ", categories="
				+ Arrays.toString(categories) + ", requiredCount="
				+ requiredCount + ", count=" + count + ", requiredDate="
				+ requiredDate + ", deliveryDate=" + deliveryDate + ", memo="
				+ memo + ", modelPicture=" + modelPicture + ", region="
				+ region + ", buyerId=" + buyerId + ", supplierId="
				+ supplierId + ", mpuId=" + mpuId + ", price=" + price
				+ ", paymentPlan=" + paymentPlan + ", supplierAlreadyComment="
				+ supplierAlreadyComment + "]";
	}

}

package cn.nordalor.chengjiao.vo;

import java.io.Serializable;

/**
 * 订单的一期付款(订单详情 pay 数组的一项). orderId 不在JSON里, 由订单详情页设置.
 */
public class OrderPayVo implements Serializable {

	private static final long serialVersionUID = 5310766524318096412L;

	private Long id;// 付款ID
	private Long orderId;// 订单ID
	private String name;// 付款名称, 如首款、尾款
	private Float money;// 金额
	private PayStatus status;// 付款状态

	/**
	 * 未付款、已付款、已确认收款、已取消、免付
	 */
	public enum PayStatus {
		NO_PAYMENT, PAID, CHECKED, CANCELED, FREE
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Float getMoney() {
		return money;
	}

	public void setMoney(Float money) {
		this.money = money;
	}

	public PayStatus getStatus() {
		return status;
	}

	public void setStatus(PayStatus status) {
		this.status = status;
	}
}

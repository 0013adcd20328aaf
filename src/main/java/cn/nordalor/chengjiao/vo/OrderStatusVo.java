package cn.nordalor.chengjiao.vo;

import java.util.Date;

/**
 * 订单进度的一条记录(订单详情 status 数组的一项)
 */
public class OrderStatusVo {

	private Date createdTime;// 时间
	private String statusStr;// 状态文字
	private String memo;// 说明
	private String statusImg;// 图片地址, 可为空

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getStatusImg() {
		return statusImg;
	}

	public void setStatusImg(String statusImg) {
		this.statusImg = statusImg;
	}
}

package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * wks_message 用户收到的推送消息, 由 PushMessageReceiver 保存
 */
@Table(name = "wks_message")
public class Message {

	@Column(name = "id", isId = true)
	private int id;

	// 消息所属用户
	@Column(name = "userId")
	private String userId;

	@Column(name = "title")
	private String title;

	@Column(name = "content")
	private String content;

	// 发生变化的对象, 如订单编号
	@Column(name = "custom_param")
	private String custom_param;

	// yyyy-MM-dd HH:mm:ss, 按它倒序显示
	@Column(name = "created_time")
	private String created_time;

	// ACTIVITY / SERVICE / ORDER, 不能为空
	@Column(name = "type")
	private String type;

	public int getId() {
		return id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCustom_param() {
		return custom_param;
	}

	public void setCustom_param(String custom_param) {
		this.custom_param = custom_param;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

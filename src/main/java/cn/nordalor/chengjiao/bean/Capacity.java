package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * wks_capacity 工厂产能: 工厂 supplier_id 能做的 CategoryTag(tag_id 为 wks_tag.id 的数字文本)
 */
@Table(name = "wks_capacity")
public class Capacity {

	@Column(name = "id", isId = true)
	private int id;

	@Column(name = "supplier_id")
	private String supplier_id;

	@Column(name = "tag_id")
	private String tag_id;

	public String getTag_id() {
		return tag_id;
	}
}

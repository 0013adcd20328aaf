package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * wks_updatetime 本地基础数据的版本, 只有 id 为 1 的一行.
 * update_time 为 yyyy-MM-dd HH:mm:ss, 更新包的SQL会改写它.
 */
@Table(name = "wks_updatetime")
public class Updatetime {

	@Column(name = "id", isId = true, autoGen = false)
	private int id;

	@Column(name = "update_time")
	private String update_time;

	public String getUpdate_time() {
		return update_time;
	}
}

package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "wks_mpu_tag")
public class MpuTag {

	@Column(name = "id", isId = true)
	private int id;

	@Column(name = "wks_mpu_id")
	private String wks_mpu_id;

	@Column(name = "tags_id")
	private String tags_id;

	public String getWks_mpu_id() {
		return wks_mpu_id;
	}

	public void setWks_mpu_id(String wks_mpu_id) {
		this.wks_mpu_id = wks_mpu_id;
	}

	public String getTags_id() {
		return tags_id;
	}

	public void setTags_id(String tags_id) {
		this.tags_id = tags_id;
	}

	@Override
	public String toString() {
		// Leaves out the id and shows only the two linked values.
		return "MpuTag [wks_mpu_id=" + wks_mpu_id + ", tags_id=" + tags_id
				+ "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}

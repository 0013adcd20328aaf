package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "wks_supplier_tag")
public class SupplierTag {

	@Column(name = "id", isId = true)
	private int id;

	@Column(name = "wks_supplier_id")
	private String wks_supplier_id;

	@Column(name = "tags_id")
	private String tags_id;

	public String getWks_supplier_id() {
		return wks_supplier_id;
	}

	public void setWks_supplier_id(String wks_supplier_id) {
		this.wks_supplier_id = wks_supplier_id;
	}

	public String getTags_id() {
		return tags_id;
	}

	public void setTags_id(String tags_id) {
		this.tags_id = tags_id;
	}

	@Override
	public String toString() {
		// Leaves out the id, as MpuTag's toString does.
		return "SupplierTag [wks_supplier_id=" + wks_supplier_id
				+ ", tags_id=" + tags_id + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}

package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "wks_tag")
public class Tag {

	/**
	 * The link tables store tags_id as a String, so matching their rows to this int id needs a
	 * conversion on one side.
	 */
	@Column(name = "id", isId = true)
	private int id;

	@Column(name = "tagclass")
	private String tagclass;

	@Column(name = "tagkey")
	private String tagkey;
	
	@Column(name = "category")
	private String category;
	
	/**
	 * Uses the same column name and String type as Supplier's process_type.
	 */
	@Column(name = "process_type")
	private String process_type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTagclass() {
		return tagclass;
	}

	public void setTagclass(String tagclass) {
		this.tagclass = tagclass;
	}

	public String getTagkey() {
		return tagkey;
	}

	public void setTagkey(String tagkey) {
		this.tagkey = tagkey;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getProcess_type() {
		return process_type;
	}

	public void setProcess_type(String process_type) {
		this.process_type = process_type;
	}

	@Override
	public String toString() {
		// Includes the id, unlike the toString methods of the link tables.
		return "Tag [id=" + id + ", tagclass=" + tagclass + ", tagkey="
				+ tagkey + ", category=" + category + ", process_type="
				+ process_type + "]";
	}

}

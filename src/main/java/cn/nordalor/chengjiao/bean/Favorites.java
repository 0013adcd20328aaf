package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 收藏的表
 */
@Table(name = "wks_favorites")
public class Favorites {
	
	@Column(name = "id", isId = true)
	private int id;
	
	@Column(name = "faviclass")
	private String faviclass;
	
	@Column(name = "favi_id")
	private String favi_id;
	
	/**
	 * The field name differs from its column, so queries must use created_time, the name in the
	 * annotation, not createdTime.
	 */
	@Column(name = "created_time")
	private String createdTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFaviclass() {
		return faviclass;
	}

	public void setFaviclass(String faviclass) {
		this.faviclass = faviclass;
	}

	public String getFavi_id() {
		return favi_id;
	}

	public void setFavi_id(String favi_id) {
		this.favi_id = favi_id;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public Favorites() {
		super();
	}

	/**
	 * Leaves id at 0, so the database supplies the key when the object is inserted.
	 */
	public Favorites(String faviclass, String favi_id, String createdTime) {
		super();
		this.faviclass = faviclass;
		this.favi_id = favi_id;
		this.createdTime = createdTime;
	}
	
}

/*
 * Maps one area of table wks_region: a name, a centre point held as latitude and longitude text, a
 * parent area id and an ordering value, under an int primary key. Areas link upward through
 * parent_id, which is a String while id is an int, so walking from child to parent needs a
 * string-to-int conversion.
 */
package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 模拟数据库表wks_region
 * @Table 用来声明表,必须声明
 * */
@Table(name = "wks_region")
public class Region {

	@Column(name = "id", isId = true)
	private int id;

	@Column(name = "center_lat")
	private String center_lat;

	@Column(name = "center_lng")
	private String center_lng;

	@Column(name = "name")
	private String name;
	
	/**
	 * 上级地区的id
	 */
	@Column(name = "parent_id")
	private String parent_id;

	/**
	 * 排序 的id
	 */
	@Column(name = "order_index")
	private String order_index;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCenter_lat() {
		return center_lat;
	}

	public void setCenter_lat(String center_lat) {
		this.center_lat = center_lat;
	}

	public String getCenter_lng() {
		return center_lng;
	}

	public void setCenter_lng(String center_lng) {
		this.center_lng = center_lng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getOrder_index() {
		return order_index;
	}

	public void setOrder_index(String order_index) {
		this.order_index = order_index;
	}

	/**
	 * Sets every column, id included, unlike the no-argument constructor, which leaves all fields
	 * at their defaults.
	 */
	public Region(int id, String center_lat, String center_lng, String name,
			String parent_id, String order_index) {
		super();
		this.id = id;
		this.center_lat = center_lat;
		this.center_lng = center_lng;
		this.name = name;
		this.parent_id = parent_id;
		this.order_index = order_index;
	}

	public Region() {
		super();
	}

	/**
	 * Lists all six columns in the order they are declared.
	 */
	@Override
	public String toString() {
		return "Region [id=" + id + ", center_lat=" + center_lat
				+ ", center_lng=" + center_lng + ", name=" + name
				+ ", parent_id=" + parent_id + ", order_index=" + order_index
				+ "]";
	}

}

package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "wks_buyer_tag")
public class BuyerTag {

	@Column(name = "id", isId = true)
	private int id;

	@Column(name = "wks_buyer_id")
	private String wks_buyer_id;

	@Column(name = "managetypes_id")
	private String managetypes_id;

	public BuyerTag(String wks_buyer_id, String managetypes_id) {
		super();
		this.wks_buyer_id = wks_buyer_id;
		this.managetypes_id = managetypes_id;
	}

	/**
	 * The xUtils mapper needs this no-argument constructor to create objects when it reads rows
	 * back.
	 */
	public BuyerTag() {
		super();
	}

	public String getWks_buyer_id() {
		return wks_buyer_id;
	}

	public void setWks_buyer_id(String wks_buyer_id) {
		this.wks_buyer_id = wks_buyer_id;
	}

	public String getManagetypes_id() {
		return managetypes_id;
	}

	public void setManagetypes_id(String managetypes_id) {
		this.managetypes_id = managetypes_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}

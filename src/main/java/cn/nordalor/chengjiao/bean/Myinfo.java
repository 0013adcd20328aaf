/*
 * Holds a personal profile as a record of table wks_myinfo. It mixes account fields with a buyer
 * block and a supplier block, whose columns carry buyer_ and supplier_ prefixes. The Long key is
 * not generated, so the caller must set it before saving. The two role ids are Long objects and
 * can be null, while the int and boolean fields cannot and default to 0 and false.
 */
package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "wks_myinfo")
public class Myinfo {

	// id 不自增, 手动赋值
	@Column(name = "id", isId = true, autoGen = false)
	private Long id;

	/**
	 * Most columns share their field's name; headerImg and siteUrl keep camel case in the table as
	 * well, so queries must spell them that way.
	 */
	@Column(name = "login_name")
	private String login_name;

	@Column(name = "name")
	private String name;

	@Column(name = "headerImg")
	private String headerImg;
	@Column(name = "siteUrl")
	private String siteUrl;

	/**
	 * This is an int here, but Supplier stores region_id as a String, so values from the two types
	 * must be converted before they are compared.
	 */
	@Column(name = "region_id")
	private int region_id;

	@Column(name = "address")
	private String address;

	@Column(name = "summary")
	private String summary;

	@Column(name = "summary_img")
	private String summary_img;

	/**
	 * 名片
	 */
	@Column(name = "card_img")
	private String card_img;
	/**
	 * 我的身份
	 */
	@Column(name = "type")
	private String type;
	/**
	 *  采购商信息
	 */
	@Column(name = "buyer_id")
	private Long buyer_id;
	
	/**
	 * The buyer contact columns match the supplier_ ones below one for one: linkman, title, phone,
	 * phone_validate and status.
	 */
	@Column(name = "buyer_linkman")
	private String buyer_linkman;
	@Column(name = "buyer_title")
	private String buyer_title;
	
	@Column(name = "buyer_phone")
	private String buyer_phone;
	
	/**
	 * A primitive boolean cannot hold null, so a new object reports false until the flag is set.
	 */
	@Column(name = "buyer_phone_validate")
	private boolean buyer_phone_validate;
	
	@Column(name = "buyer_status")
	private String buyer_status;
	
	/**
	 * 供应商信息
	 */
	@Column(name = "supplier_id")
	private Long supplier_id;
	

	/**
	 * A primitive int here, while Supplier keeps business_age as text, so an unset value reads as
	 * 0.
	 */
	@Column(name = "businessAge")
	private int businessAge;

	@Column(name = "employees")
	private String employees;
	
	@Column(name = "notes")
	private String notes;
	
	//认领
	@Column(name = "claim")
	private String claim;
	
	@Column(name = "supplier_linkman")
	private String supplier_linkman;
	
	@Column(name = "supplier_title")
	private String supplier_title;
	
	@Column(name = "supplier_phone")
	private String supplier_phone;
	
	@Column(name = "supplier_phone_validate")
	private boolean supplier_phone_validate;
	
	@Column(name = "supplier_status")
	private String supplier_status;

	/**
	 * Returns null until setId is called, because the key is never generated.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeaderImg() {
		return headerImg;
	}

	public void setHeaderImg(String headerImg) {
		this.headerImg = headerImg;
	}

	/**
	 * Returns 0 when no region has been set.
	 */
	public int getRegion_id() {
		return region_id;
	}

	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary_img() {
		return summary_img;
	}

	public void setSummary_img(String summary_img) {
		this.summary_img = summary_img;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getCard_img() {
		return card_img;
	}


	public void setCard_img(String card_img) {
		this.card_img = card_img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Can return null, and unboxing that into a long throws NullPointerException.
	 */
	public Long getBuyer_id() {
		return buyer_id;
	}

	public void setBuyer_id(Long buyer_id) {
		this.buyer_id = buyer_id;
	}

	public String getBuyer_linkman() {
		return buyer_linkman;
	}

	public void setBuyer_linkman(String buyer_linkman) {
		this.buyer_linkman = buyer_linkman;
	}

	public String getBuyer_title() {
		return buyer_title;
	}

	public void setBuyer_title(String buyer_title) {
		this.buyer_title = buyer_title;
	}

	public String getBuyer_phone() {
		return buyer_phone;
	}

	public void setBuyer_phone(String buyer_phone) {
		this.buyer_phone = buyer_phone;
	}

	/**
	 * Boolean accessors use the is prefix, following the JavaBean convention for primitive
	 * booleans.
	 */
	public boolean isBuyer_phone_validate() {
		return buyer_phone_validate;
	}

	public void setBuyer_phone_validate(boolean buyer_phone_validate) {
		this.buyer_phone_validate = buyer_phone_validate;
	}

	public String getBuyer_status() {
		return buyer_status;
	}

	public void setBuyer_status(String buyer_status) {
		this.buyer_status = buyer_status;
	}

	/**
	 * Can be null in the same way as getBuyer_id.
	 */
	public Long getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(Long supplier_id) {
		this.supplier_id = supplier_id;
	}

	public int getBusinessAge() {
		return businessAge;
	}

	public void setBusinessAge(int businessAge) {
		this.businessAge = businessAge;
	}

	public String getEmployees() {
		return employees;
	}

	public void setEmployees(String employees) {
		this.employees = employees;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getSupplier_linkman() {
		return supplier_linkman;
	}

	public void setSupplier_linkman(String supplier_linkman) {
		this.supplier_linkman = supplier_linkman;
	}

	public String getSupplier_title() {
		return supplier_title;
	}

	public void setSupplier_title(String supplier_title) {
		this.supplier_title = supplier_title;
	}

	public String getSupplier_phone() {
		return supplier_phone;
	}

	public void setSupplier_phone(String supplier_phone) {
		this.supplier_phone = supplier_phone;
	}

	public boolean isSupplier_phone_validate() {
		return supplier_phone_validate;
	}

	public void setSupplier_phone_validate(boolean supplier_phone_validate) {
		this.supplier_phone_validate = supplier_phone_validate;
	}

	public String getSupplier_status() {
		return supplier_status;
	}

	public void setSupplier_status(String supplier_status) {
		this.supplier_status = supplier_status;
	}

	public String getClaim() {
		return claim;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

}

/*
 * Holds a user's full profile, with separate buyer-side and supplier-side identity, contact,
 * verification and status fields next to shared company details. It has no behavior beyond getters
 * and setters. Every field keeps its Java default (null, 0 or false) until its setter is called.
 * The type field tells company and personal accounts apart using the two string constants. The
 * setters store list arguments by reference, so later changes to the caller's list show through
 * this object.
 */
package cn.nordalor.chengjiao.vo;

import java.util.List;

public class UserInfoVo {

	/**
	 * Values for the type field, one for each account kind.
	 */
	public static final String CustomerType_COMPANY = "COMPANY";
	public static final String CustomerType_PERSON = "PERSON";

	private String address;
	/**
	 * Held as an int here, so it reads 0 when unset, while UserInfoCompleteVo holds business age
	 * as a Long.
	 */
	private int businessAge;
	/**
	 * Boxed, so it stays null until set, while the int fields start at 0.
	 */
	private Long buyerId;

	private String buyerLinkman;
	private String buyerMobile;
	private boolean buyerMobileValidate;
	private String buyerStatus;
	private String buyerTitle;
	/**
	 * Capacity ids; setCapacities keeps the caller's list itself, not a copy.
	 */
	private List<Integer> capacities;
	private String cardImg;
	/**
	 * Claim entries are strings, kept apart from the numeric manage-type ids in managetypes.
	 */
	private List<String> claim;
	/**
	 * The employee count is text here, unlike the numeric businessAge.
	 */
	private String employeNum;
	private String headerImg;
	private String loginName;
	private List<Integer> managetypes;
	private String name;
	private String notes;
	/**
	 * A single numeric region id, 0 when unset. The string-valued regionIds is a separate field
	 * and is not derived from it.
	 */
	private int regionId;
	private String regionIds;
	private String siteUrl;
	private String summary;
	private String summaryImg;
	private Long supplierId;
	private String supplierLinkman;
	private String supplierMobile;
	private boolean supplierMobileValidate;
	private String supplierStatus;
	private String supplierTitle;
	// 区分 个人和 企业用户
	private String type;
	private Long userId;

	public Long getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(Long buyerId) {
		this.buyerId = buyerId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getRegionIds() {
		return regionIds;
	}

	public void setRegionIds(String regionIds) {
		this.regionIds = regionIds;
	}

	public String getBuyerLinkman() {
		return buyerLinkman;
	}

	public void setBuyerLinkman(String buyerLinkman) {
		this.buyerLinkman = buyerLinkman;
	}

	public String getBuyerMobile() {
		return buyerMobile;
	}

	public void setBuyerMobile(String buyerMobile) {
		this.buyerMobile = buyerMobile;
	}

	/**
	 * The is prefix on a boolean getter makes JavaBeans-style tools see the property as
	 * buyerMobileValidate.
	 */
	public boolean isBuyerMobileValidate() {
		return buyerMobileValidate;
	}

	public void setBuyerMobileValidate(boolean buyerMobileValidate) {
		this.buyerMobileValidate = buyerMobileValidate;
	}

	public String getBuyerStatus() {
		return buyerStatus;
	}

	public void setBuyerStatus(String buyerStatus) {
		this.buyerStatus = buyerStatus;
	}

	public String getBuyerTitle() {
		return buyerTitle;
	}

	public void setBuyerTitle(String buyerTitle) {
		this.buyerTitle = buyerTitle;
	}

	public List<Integer> getManagetypes() {
		return managetypes;
	}

	/**
	 * Stores the given list by reference, so later changes to that list show here.
	 */
	public void setManagetypes(List<Integer> managetypes) {
		this.managetypes = managetypes;
	}
	
	public List<String> getClaim() {
		return claim;
	}

	public void setClaim(List<String> claim) {
		this.claim = claim;
	}

	public Long getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(Long supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierLinkman() {
		return supplierLinkman;
	}

	public void setSupplierLinkman(String supplierLinkman) {
		this.supplierLinkman = supplierLinkman;
	}

	public String getSupplierStatus() {
		return supplierStatus;
	}

	public void setSupplierStatus(String supplierStatus) {
		this.supplierStatus = supplierStatus;
	}

	
	public List<Integer> getCapacities() {
		return capacities;
	}

	public void setCapacities(List<Integer> capacities) {
		this.capacities = capacities;
	}

	public int getBusinessAge() {
		return businessAge;
	}

	public void setBusinessAge(int businessAge) {
		this.businessAge = businessAge;
	}

	public String getEmployeNum() {
		return employeNum;
	}

	public void setEmployeNum(String employeNum) {
		this.employeNum = employeNum;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getSupplierTitle() {
		return supplierTitle;
	}

	public void setSupplierTitle(String supplierTitle) {
		this.supplierTitle = supplierTitle;
	}

	public String getSupplierMobile() {
		return supplierMobile;
	}

	public void setSupplierMobile(String supplierMobile) {
		this.supplierMobile = supplierMobile;
	}

	public boolean isSupplierMobileValidate() {
		return supplierMobileValidate;
	}

	public void setSupplierMobileValidate(boolean supplierMobileValidate) {
		this.supplierMobileValidate = supplierMobileValidate;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getCardImg() {
		return cardImg;
	}

	public void setCardImg(String cardImg) {
		this.cardImg = cardImg;
	}

	public String getHeaderImg() {
		return headerImg;
	}

	public void setHeaderImg(String headerImg) {
		this.headerImg = headerImg;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummaryImg() {
		return summaryImg;
	}

	public void setSummaryImg(String summaryImg) {
		this.summaryImg = summaryImg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}

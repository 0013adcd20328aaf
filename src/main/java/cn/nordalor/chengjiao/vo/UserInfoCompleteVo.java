/*
 * Reads the locally stored profile through xUtils' DbManager once, in the constructor, and derives
 * buyer and supplier profile-completeness flags from what it read. The constructor runs a single
 * aggregate query over wks_myinfo, folds the joined capacity tag ids and buyer manage-type ids
 * into comma-joined strings, and copies the columns into fields. Each section check tests one part
 * of the profile against those fields. isCompleteBuyer and isCompleteSupplier require every
 * section that their role needs. The setters change only this in-memory copy, so the flags reflect
 * the database at construction plus any later setter calls.
 */
package cn.nordalor.chengjiao.vo;

import android.database.Cursor;
import android.text.TextUtils;

import cn.nordalor.chengjiao.CjApplication;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class UserInfoCompleteVo {

	private DbManager db = x.getDb(CjApplication.daoConfig);
	/**
	 * Text fields count as filled only when TextUtils.isEmpty is false, so null and zero-length
	 * values both count as missing.
	 */
	private String name, summary, card, buyerLinkman, buyerPhone, buyerId, supplierId, supplierLinkman, supplierPhone,
			suppliertag, managetype, claim;
	/**
	 * A numeric field counts as filled only when it is not 0.
	 */
	private Long regionId, employees, businessAge;

	/**
	 * group_concat is an aggregate and the query has no GROUP BY, so SQLite returns a single row
	 * and only that row is read.
	 */
	public UserInfoCompleteVo() {
		Cursor cursor = null;
		try {
			// DISTINCT drops repeats, so capacity rows with tags 3, 3 and 7 give suppliertag
			// "3,7". With no matching rows the left join yields NULL, and group_concat returns
			// NULL.
			cursor = db.execQuery("select m.*, group_concat(distinct c.tag_id) as suppliertag, "
					+ "group_concat(distinct t.managetypes_id) managetype "
					+ "from wks_myinfo m "
					+ "left join wks_capacity as c on m.supplier_id = c.supplier_id "
					+ "left join wks_buyer_tag as t on m.buyer_id = t.wks_buyer_id");
		} catch (DbException e) {
			e.printStackTrace();
		}
		// getLong reads a NULL column as 0, and the checks below treat 0 as not filled in.
		if (cursor.moveToNext()) {
			this.name = cursor.getString(cursor.getColumnIndex("name"));
			this.regionId = cursor.getLong(cursor.getColumnIndex("region_id"));
			this.summary = cursor.getString(cursor.getColumnIndex("summary"));
			this.card = cursor.getString(cursor.getColumnIndex("card_img"));
			this.buyerLinkman = cursor.getString(cursor.getColumnIndex("buyer_linkman"));
			this.buyerPhone = cursor.getString(cursor.getColumnIndex("buyer_phone"));
			this.buyerId = cursor.getString(cursor.getColumnIndex("buyer_id"));
			this.supplierId = cursor.getString(cursor.getColumnIndex("supplier_id"));
			this.supplierLinkman = cursor.getString(cursor.getColumnIndex("supplier_linkman"));
			this.supplierPhone = cursor.getString(cursor.getColumnIndex("supplier_phone"));
			this.employees = cursor.getLong(cursor.getColumnIndex("employees"));
			this.businessAge = cursor.getLong(cursor.getColumnIndex("businessAge"));
			this.suppliertag = cursor.getString(cursor.getColumnIndex("suppliertag"));
			this.managetype = cursor.getString(cursor.getColumnIndex("managetype"));
			this.claim = cursor.getString(cursor.getColumnIndex("claim"));
		}
		cursor.close();
	}

	/* 采购团员客户完善度：企业简介、主营品种、基本资料输入验证、采购需求、营业执照
	 * 供应商客户完善度：企业简介、供应能力、基本资料输入验证、产能、营业执照
	 *  */
	public boolean isCompleteBuyer() {
		// Evaluation stops at the first false term, so an empty name skips every later check. A
		// buyer needs a name, summary, non-zero region, a manage type or claim, all three buyer
		// contact fields and a license image.
		return isCompleteBuyerBase() && isCompleteSummary() && isCompleteBuyerRegion() && isCompleteBuyerBusiness()
				&& isCompleteBuyerLink() && isCompleteCard();
	}

	public boolean isCompleteSupplier() {
		// No region test is part of this. A supplier needs a name with non-zero employees and
		// business age, a summary, at least one capacity tag, all three supplier contact fields
		// and a license image.
		return isCompleteSupplierBase() && isCompleteSummary() && isCompleteSupplierBusiness() && isCompleteSupplierLink()
				&& isCompleteCard();
	}

	/* 基本资料 */
	public boolean isCompleteBuyerBase() {
		return !TextUtils.isEmpty(name);
	}

	public boolean isCompleteSupplierBase() {
		// If either count is 0 the check fails. For example, a name with businessAge 0 returns
		// false.
		return !TextUtils.isEmpty(name) && employees != 0 && businessAge != 0;
	}

	/* 联系方式 */
	public boolean isCompleteSupplierLink() {
		// All three are required, so a linkman without a phone returns false.
		return !TextUtils.isEmpty(supplierId) && !TextUtils.isEmpty(supplierLinkman) && !TextUtils.isEmpty(supplierPhone);
	}

	public boolean isCompleteBuyerLink() {
		return !TextUtils.isEmpty(buyerId) && !TextUtils.isEmpty(buyerLinkman) && !TextUtils.isEmpty(buyerPhone);
	}

	/* 企业简介 */
	public boolean isCompleteSummary() {
		return !TextUtils.isEmpty(summary);
	}

	/* 企业所在地 */
	public boolean isCompleteBuyerRegion() {
		return regionId != 0;
	}

	public boolean isCompleteSupplierRegion() {
		return regionId != 0;
	}

	/* 营业执照 */
	public boolean isCompleteCard() {
		return !TextUtils.isEmpty(card);
	}

	/* 主营业务 */
	public boolean isCompleteBuyerBusiness() {
		// Either source is enough: managetype "2,5" with a null claim passes.
		return !TextUtils.isEmpty(managetype) || !TextUtils.isEmpty(claim);
	}

	public boolean isCompleteSupplierBusiness() {
		// Non-empty only when at least one capacity row joined in the constructor query.
		return !TextUtils.isEmpty(suppliertag);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Named for the buyer, but it returns the single regionId that both region checks read.
	 */
	public Long getBuyerRegion() {
		return regionId;
	}

	public void setBuyerRegion(Long buyerRegion) {
		this.regionId = buyerRegion;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getBuyerLinkman() {
		return buyerLinkman;
	}

	public void setBuyerLinkman(String buyerLinkman) {
		this.buyerLinkman = buyerLinkman;
	}

	public String getBuyerPhone() {
		return buyerPhone;
	}

	public void setBuyerPhone(String buyerPhone) {
		this.buyerPhone = buyerPhone;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierLinkman() {
		return supplierLinkman;
	}

	public void setSupplierLinkman(String supplierLinkman) {
		this.supplierLinkman = supplierLinkman;
	}

	public String getSupplierPhone() {
		return supplierPhone;
	}

	public void setSupplierPhone(String supplierPhone) {
		this.supplierPhone = supplierPhone;
	}

	public Long getEmployees() {
		return employees;
	}

	public void setEmployees(Long employees) {
		this.employees = employees;
	}

	public Long getBusinessAge() {
		return businessAge;
	}

	public void setBusinessAge(Long businessAge) {
		this.businessAge = businessAge;
	}

	public String getSuppliertag() {
		return suppliertag;
	}

	public void setSuppliertag(String suppliertag) {
		this.suppliertag = suppliertag;
	}

	public String getManagetype() {
		return managetype;
	}

	public void setManagetype(String managetype) {
		this.managetype = managetype;
	}

	public String getClaim() {
		return claim;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

}

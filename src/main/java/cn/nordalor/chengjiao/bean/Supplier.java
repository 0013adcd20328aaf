/*
 * Maps a supplier record in wks_supplier, with every column (scores, coordinates and timestamps
 * included) held as a String under a String key. Besides plain accessors, getServiceScore derives
 * a display score from quality_score and delivery_score and caches it in serviceScore.
 * Implementing Serializable lets whole instances pass through Java serialization, and the cached
 * score travels with them. No serialVersionUID is declared, so the JVM derives one from the
 * class's shape, and adding or removing fields makes earlier serialized forms fail to read back
 * with InvalidClassException.
 */
package cn.nordalor.chengjiao.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 *  wks_supplier
 */
@Table(name = "wks_supplier")
public class Supplier implements Serializable {

	/**
	 * The key is a String, unlike the int keys of the tag tables, so SupplierTag's wks_supplier_id
	 * compares with it without conversion.
	 */
	@Column(name = "id", isId = true)
	private String id;
	
	@Column(name = "address")
	private String address;

	@Column(name = "header_img")
	private String header_img;
	
	@Column(name = "name")
	private String name;

	@Column(name = "site_name")
	private String site_name;
	
	/**
	 * The column is snake_case here, while Myinfo's corresponding column is siteUrl.
	 */
	@Column(name = "site_url")
	private String site_url;
	
	@Column(name = "summary")
	private String summary;
	
	@Column(name = "summary_img")
	private String summary_img;
	
	@Column(name = "mpu_id")
	private String mpu_id;
	
	@Column(name = "region_id")
	private String region_id;
	
	@Column(name = "card_img")
	private String card_img;
	
	/**
	 * Text here, although Myinfo stores businessAge as an int.
	 */
	@Column(name = "business_age")
	private String business_age;
	
	@Column(name = "employees")
	private String employees;
	
	@Column(name = "notes")
	private String notes;
	
	@Column(name = "QQ")
	private String QQ;
	
	@Column(name = "certificate")
	private String certificate;
	
	@Column(name = "certified_time")
	private String certified_time;
	
	@Column(name = "created_time")
	private String created_time;
	
	/**
	 * getServiceScore parses this with Float.valueOf, so it must hold numeric text before that
	 * method is called.
	 */
	@Column(name = "delivery_score")
	private String delivery_score;
	
	@Column(name = "email")
	private String email;
	
	/**
	 * Coordinates are stored as text, as are Region's centre values, so any distance math has to
	 * parse them first.
	 */
	@Column(name = "latitude")
	private String latitude;
	
	@Column(name = "linkman")
	private String linkman;
	
	@Column(name = "longitude")
	private String longitude;
	
	@Column(name = "mobile")
	private String mobile;
	
	@Column(name = "mr")
	private String mr;
	
	@Column(name = "other_stuff")
	private String other_stuff;
	
	@Column(name = "phone")
	private String phone;
	
	/**
	 * Has the same numeric-text requirement as delivery_score, since it is the other input to
	 * getServiceScore.
	 */
	@Column(name = "quality_score")
	private String quality_score;
	
	@Column(name = "status")
	private String status;

	@Column(name = "title")
	private String title;

	@Column(name = "updated_time")
	private String updated_time;

	@Column(name = "code")
	private String code;
	
	@Column(name = "note")
	private String note;
	
	@Column(name = "mr_id")
	private String mr_id;
	
	/**
	 * Text here, not a boolean like Myinfo's phone-validation flags.
	 */
	@Column(name = "validate")
	private String validate;
	
	@Column(name = "process_type")
	private String process_type;
	
	
	@Column(name = "comment_num")
	private String comment_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHeader_img() {
		return header_img;
	}

	public void setHeader_img(String header_img) {
		this.header_img = header_img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSite_name() {
		return site_name;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	public String getSite_url() {
		return site_url;
	}

	public void setSite_url(String site_url) {
		this.site_url = site_url;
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

	public String getMpu_id() {
		return mpu_id;
	}

	public void setMpu_id(String mpu_id) {
		this.mpu_id = mpu_id;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getCard_img() {
		return card_img;
	}

	public void setCard_img(String card_img) {
		this.card_img = card_img;
	}

	public String getBusiness_age() {
		return business_age;
	}

	public void setBusiness_age(String business_age) {
		this.business_age = business_age;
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

	public String getQQ() {
		return QQ;
	}

	/**
	 * No local variable shadows the field QQ, so the plain assignment writes the field.
	 */
	public void setQQ(String qQ) {
		QQ = qQ;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getCertified_time() {
		return certified_time;
	}

	public void setCertified_time(String certified_time) {
		this.certified_time = certified_time;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getDelivery_score() {
		return delivery_score;
	}

	public void setDelivery_score(String delivery_score) {
		this.delivery_score = delivery_score;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMr() {
		return mr;
	}

	public void setMr(String mr) {
		this.mr = mr;
	}

	public String getOther_stuff() {
		return other_stuff;
	}

	public void setOther_stuff(String other_stuff) {
		this.other_stuff = other_stuff;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQuality_score() {
		return quality_score;
	}

	public void setQuality_score(String quality_score) {
		this.quality_score = quality_score;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdated_time() {
		return updated_time;
	}

	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMr_id() {
		return mr_id;
	}

	public void setMr_id(String mr_id) {
		this.mr_id = mr_id;
	}
 
	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	public String getProcess_type() {
		return process_type;
	}

	public void setProcess_type(String process_type) {
		this.process_type = process_type;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}
	
	// 质量分与发货分的平均值, 保留一位小数; 不存入数据库
	private String serviceScore;  

	/**
	 * Computes the score once and caches it; later calls return the stored text even if
	 * setQuality_score or setDelivery_score change the inputs. A null score makes Float.valueOf
	 * throw NullPointerException, and non-numeric text throws NumberFormatException; either way
	 * serviceScore stays null, so a later call tries again.
	 */
	public String getServiceScore() {
		if (serviceScore == null) {
			// Averages to one decimal by scaling. Scores "3.5" and "4.0" sum to 7.5; times 10
			// gives 75; halved gives 37.5; Math.round gives 38; dividing by 10 gives 3.8. The cast
			// to float comes before the division by 10, because dividing the int from Math.round
			// by 10 would truncate 38 to 3.
			float score = ((float) Math.round(
					(Float.valueOf(quality_score) + Float
							.valueOf(delivery_score)) * 10 / 2)) / 10;
			this.serviceScore = String.valueOf(score);
			// String.valueOf on a float always includes a decimal point, as in "3.8". Any text
			// longer than three characters is cut down to its first three.
			if (this.serviceScore.length() > 3)
				this.serviceScore = this.serviceScore.substring(0, 3);
		}
		
		return serviceScore;
	}

	/**
	 * Lists every mapped column; the cached serviceScore is not included.
	 */
	@Override
	public String toString() {
		return "Supplier [id=" + id + ", address=" + address + ", header_img="
				+ header_img + ", name=" + name + ", site_name=" + site_name
				+ ", site_url=" + site_url + ", summary=" + summary
				+ ", summary_img=" + summary_img + ", mpu_id=" + mpu_id
				+ ", region_id=" + region_id + ", card_img=" + card_img
				+ ", business_age=" + business_age + ", employees=" + employees
				+ ", notes=" + notes + ", QQ=" + QQ + ", certificate="
				+ certificate + ", certified_time=" + certified_time
				+ ", created_time=" + created_time + ", delivery_score="
				+ delivery_score + ", email=" + email + ", latitude="
				+ latitude + ", linkman=" + linkman + ", longitude="
				+ longitude + ", mobile=" + mobile + ", mr=" + mr
				+ ", other_stuff=" + other_stuff + ", phone=" + phone
				+ ", quality_score=" + quality_score + ", status=" + status
				+ ", title=" + title + ", updated_time=" + updated_time
				+ ", code=" + code + ", note=" + note + ", mr_id=" + mr_id
				+ ", validate=" + validate + ", process_type=" + process_type
				+", comment_num=" + comment_num+"]";
	}

}

/*
 * Carries the input for rating a finished order: the order and supplier ids, four scores, a text
 * and an image file for the supplier, a style id with its own text and image, and the buyer id
 * with a comment for the buyer. Quality, delivery and service scores start at 0f, while the credit
 * score starts null and must be set before any code unboxes it to a float. The image fields are
 * java.io.File objects, which refer to files by path.
 */
package cn.nordalor.chengjiao.vo;

import java.io.File;
import java.io.Serializable;

public class OrderCommentVo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps data serialized earlier readable after class changes that
	 * keep this value.
	 */
	private static final long serialVersionUID = -3925429016117832215L;
	private Long orderId;// 订单Id
	private Long supplierId;// 供应商Id
	/**
	 * The three 0f defaults mean an unset quality, delivery or service score reads as zero rather
	 * than null.
	 */
	private Float qualityScore = 0f;// 质量评分
	private Float deliveryScore = 0f;// 交货评分
	private Float serviceScore = 0f; // 服务评分
	/**
	 * Unlike the other three scores this one has no default, so getCreditScore returns null until
	 * it is set.
	 */
	private Float creditScore; // 信用评分
	private String comment2Supplier;// 对供应商的评价
	/**
	 * A File names a path, so serializing this object stores that path and not the image bytes.
	 */
	private File commentImage2Supplier;// 对供应商的评价图片
	private Long mpuId;// 款式ID

	private String comment2Mpu;// 评价款式
	private File commentImage2Mpu;// 评价款式图片

	/**
	 * Together with comment2Buyer this holds a rating aimed at the buyer, kept separate from the
	 * supplier and style fields.
	 */
	private Long buyerId;// 买家的ID
	
	private String comment2Buyer;//给买家的评论

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Long getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(Long supplierId) {
		this.supplierId = supplierId;
	}

	public Float getQualityScore() {
		return qualityScore;
	}

	public void setQualityScore(Float qualityScore) {
		this.qualityScore = qualityScore;
	}

	public Float getDeliveryScore() {
		return deliveryScore;
	}

	public void setDeliveryScore(Float deliveryScore) {
		this.deliveryScore = deliveryScore;
	}

	public String getComment2Supplier() {
		return comment2Supplier;
	}

	public void setComment2Supplier(String comment2Supplier) {
		this.comment2Supplier = comment2Supplier;
	}

	public File getCommentImage2Supplier() {
		return commentImage2Supplier;
	}

	public void setCommentImage2Supplier(File commentImage2Supplier) {
		this.commentImage2Supplier = commentImage2Supplier;
	}

	public Long getMpuId() {
		return mpuId;
	}

	public void setMpuId(Long mpuId) {
		this.mpuId = mpuId;
	}

	public Float getServiceScore() {
		return serviceScore;
	}

	public void setServiceScore(Float serviceScore) {
		this.serviceScore = serviceScore;
	}

	public String getComment2Mpu() {
		return comment2Mpu;
	}

	public void setComment2Mpu(String comment2Mpu) {
		this.comment2Mpu = comment2Mpu;
	}

	public File getCommentImage2Mpu() {
		return commentImage2Mpu;
	}

	public void setCommentImage2Mpu(File commentImage2Mpu) {
		this.commentImage2Mpu = commentImage2Mpu;
	}

	public Long getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(Long buyerId) {
		this.buyerId = buyerId;
	}

	public Float getCreditScore() {
		return creditScore;
	}

	public void setCreditScore(Float creditScore) {
		this.creditScore = creditScore;
	}

	public String getComment2Buyer() {
		return comment2Buyer;
	}

	public void setComment2Buyer(String comment2Buyer) {
		this.comment2Buyer = comment2Buyer;
	}

}

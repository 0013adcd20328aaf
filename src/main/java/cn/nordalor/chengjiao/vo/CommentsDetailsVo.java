/*
 * Holds one review of a supplier for display: an image, the review text, its time, the reviewer's
 * nickname and avatar, the order categories and four scores, all stored as strings. Callers can
 * fill an instance field by field through the setters after the empty constructor, or set all ten
 * values at once with the full constructor. It implements Serializable, so instances can go
 * through Java object serialization.
 */
package cn.nordalor.chengjiao.vo;

import java.io.Serializable;

/**
 * 对供应商的评价详情
 */
public class CommentsDetailsVo implements Serializable {
	
	/**
     * 图片
     */
    private String commentsImg;

    /**
     * 评语内容
     */
    private String comments;

    /**
     * 评论时间
     */
    private String createdTime;

    /**
     * 评论人昵称
     */
    private String authorName;

    /**
     * 评论人头像
     */
    private String authorHeaderImg;

    /**
     * 订单品类
     */
    private String orderCategories;

    /**
     * 质量评分
     */
    private String qualityScore;

    /**
     * 交货评分
     */
    private String deliveryScore;

    /**
     * 服务评分
     */
    private String serviceScore;

    /**
     * 信用评分
     */
    private String creditScore;

    public String getCommentsImg() {
        return commentsImg;
    }

    public void setCommentsImg(String commentsImg) {
        this.commentsImg = commentsImg;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorHeaderImg() {
        return authorHeaderImg;
    }

    public void setAuthorHeaderImg(String authorHeaderImg) {
        this.authorHeaderImg = authorHeaderImg;
    }

    public String getOrderCategories() {
        return orderCategories;
    }

    public void setOrderCategories(String orderCategories) {
        this.orderCategories = orderCategories;
    }

    /**
     * The scores are strings, so no numeric check or rounding happens here, and a value such as
     * "4.5" or "" is kept exactly as it was set.
     */
    public String getQualityScore() {
        return qualityScore;
    }

    public void setQualityScore(String qualityScore) {
        this.qualityScore = qualityScore;
    }

    public String getDeliveryScore() {
        return deliveryScore;
    }

    public void setDeliveryScore(String deliveryScore) {
        this.deliveryScore = deliveryScore;
    }

    public String getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(String serviceScore) {
        this.serviceScore = serviceScore;
    }

    public String getCreditScore() {
        return creditScore;
    }

    public void setCreditScore(String creditScore) {
        this.creditScore = creditScore;
    }

    /**
     * Leaves every field null until the setters fill them, so getters may return null for any
     * value that was never set.
     */
    public CommentsDetailsVo() {

    }

    /**
     * All ten parameters are Strings in field order (image, text, time, name, avatar, categories,
     * then quality, delivery, service and credit scores), so swapping two arguments still compiles
     * but puts values in the wrong fields.
     */
    public CommentsDetailsVo(String commentsImg, String comments,
                             String createdTime, String authorName, String authorHeaderImg,
                             String orderCategories, String qualityScore, String deliveryScore,
                             String serviceScore, String creditScore) {
        this.commentsImg = commentsImg;
        this.comments = comments;
        this.createdTime = createdTime;
        this.authorName = authorName;
        this.authorHeaderImg = authorHeaderImg;
        this.orderCategories = orderCategories;
        this.qualityScore = qualityScore;
        this.deliveryScore = deliveryScore;
        this.serviceScore = serviceScore;
        this.creditScore = creditScore;
    }
}

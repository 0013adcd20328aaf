package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * wks_mpu 专家(团队). 列都按字符串读取, 评分须为数字文本.
 */
@Table(name = "wks_mpu")
public class Mpu {

	// 作为字符串 extra "expertId" 传给详情页
	@Column(name = "id", isId = true)
	private String id;

	@Column(name = "name")
	private String name;

	// 客户评分 0-5
	@Column(name = "customer_score")
	private String customer_score;

	// 从业年限
	@Column(name = "business_age")
	private String business_age;

	// 服务次数, 下单时加一
	@Column(name = "server_num")
	private String server_num;

	@Column(name = "header_img")
	private String header_img;

	@Column(name = "summary")
	private String summary;

	// 一张介绍图片
	@Column(name = "summary_img")
	private String summary_img;

	// 擅长的加工类型, 逗号分隔
	@Column(name = "process_type")
	private String process_type;

	// Certified 为已认证, 只有已认证的专家会列出
	@Column(name = "status")
	private String status;

	// 工厂评分, 列表按它排序
	@Column(name = "factory_score")
	private String factory_score;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCustomer_score() {
		return customer_score;
	}

	public String getBusiness_age() {
		return business_age;
	}

	public String getServer_num() {
		return server_num;
	}

	public String getHeader_img() {
		return header_img;
	}

	public String getSummary() {
		return summary;
	}

	public String getSummary_img() {
		return summary_img;
	}

	public String getProcess_type() {
		return process_type;
	}
}

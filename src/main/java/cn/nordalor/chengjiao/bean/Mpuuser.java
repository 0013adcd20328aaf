package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * wks_mpuuser 专家团队的成员
 */
@Table(name = "wks_mpuuser")
public class Mpuuser {

	@Column(name = "id", isId = true)
	private int id;

	// 所属专家 wks_mpu.id
	@Column(name = "mpu_id")
	private String mpu_id;

	@Column(name = "username")
	private String username;

	@Column(name = "header_img")
	private String header_img;

	@Column(name = "summary")
	private String summary;

	@Column(name = "mobile")
	private String mobile;

	// 二维码图片, 为空时不显示
	@Column(name = "qrcode_img")
	private String qrCode_img;

	public String getUsername() {
		return username;
	}

	public String getHeader_img() {
		return header_img;
	}

	public String getSummary() {
		return summary;
	}

	public String getMobile() {
		return mobile;
	}

	public String getQrCode_img() {
		return qrCode_img;
	}
}

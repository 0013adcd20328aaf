package cn.nordalor.chengjiao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * wks_mpucustomerlogo 专家服务成功的客户案例
 */
@Table(name = "wks_mpucustomerlogo")
public class Mpucustomerlogo {

	@Column(name = "id", isId = true)
	private int id;

	// 所属专家 wks_mpu.id
	@Column(name = "mpu_id")
	private String mpu_id;

	@Column(name = "name")
	private String name;

	@Column(name = "logo_img")
	private String logo_img;

	public String getName() {
		return name;
	}

	public String getLogo_img() {
		return logo_img;
	}
}

package cn.nordalor.chengjiao.vo;

/**
 * 首页JSON里的一张banner: img 为图片地址, url 为点击打开的页面, "#" 表示没有链接
 */
public class BannerSetVo {

	private String img;
	private String url;

	public BannerSetVo() {
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

package cn.nordalor.chengjiao.vo;

/**
 * 需要登录的接口(/auth/)所带的请求头: token 和 userId
 */
public class HeadersVo {

	private String token;
	private String userId;

	public HeadersVo(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}

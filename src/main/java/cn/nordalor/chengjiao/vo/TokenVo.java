/*
 * Keeps a login's access and refresh tokens and stores them in SharedPreferences under fixed keys.
 * saveTo turns the lifetimes in seconds into absolute expiry times counted from the moment of
 * saving, writes every key, reports the sign-in to Umeng analytics and commits. getFrom rebuilds a
 * token from the preferences; if the access token has expired, it returns null when the refresh
 * token has also expired, and otherwise asks the server for new tokens under a static lock, parses
 * the reply with fastjson and saves it. A null result means there is no usable login and is
 * reported to analytics as a sign-off. clearToken removes the keys that saveTo writes.
 */
package cn.nordalor.chengjiao.vo;

import android.content.SharedPreferences;

import cn.nordalor.util.GetWebUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class TokenVo {
	/**
	 * These key strings are the names stored on the device, so changing one means logins saved
	 * under the old name are no longer found.
	 */
	public static final String KEY_TOKEN = "token";
	public static final String KEY_EXPIRES_IN = "expiresIn";
	public static final String KEY_TOKEN_EXPIRES_TIME = "tokenExpiresTime";
	public static final String KEY_REFRESH_TOKEN = "refreshToken";
	public static final String KEY_REFRESH_TOKEN_EXPIRES_TIME = "refreshTokenExpiresTime";
	public static final String KEY_REFRESH_TOKEN_EXPIRES_IN = "refreshTokenExpiresIn";
	public static final String KEY_USER_ID = "userId";
	private String token;
	/**
	 * An absolute time in epoch milliseconds, unlike expiresIn, which is a duration in seconds.
	 */
	private Long tokenExpiresTime;
	private int expiresIn; // token 失效时间 单位秒
	private String refreshToken;
	private Long refreshTokenExpiresTime;
	private int refreshTokenExpiresIn; // refreshToken 失效时间 单位秒
	private String userId;
	
	private static final Object tokenLocker = new Object();

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Long getTokenExpiresTime() {
		return tokenExpiresTime;
	}

	public void setTokenExpiresTime(Long tokenExpiresTime) {
		this.tokenExpiresTime = tokenExpiresTime;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public int getRefreshTokenExpiresIn() {
		return refreshTokenExpiresIn;
	}

	public void setRefreshTokenExpiresIn(int refreshTokenExpiresIn) {
		this.refreshTokenExpiresIn = refreshTokenExpiresIn;
	}

	public Long getRefreshTokenExpiresTime() {
		return refreshTokenExpiresTime;
	}

	public void setRefreshTokenExpiresTime(Long refreshTokenExpiresTime) {
		this.refreshTokenExpiresTime = refreshTokenExpiresTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Ignores the tokenExpiresTime and refreshTokenExpiresTime fields and measures both expiries
	 * from the current time, so call it when the token has just been received.
	 */
	public boolean saveTo(SharedPreferences.Editor editor) {
		editor.putString(KEY_TOKEN, token);
		editor.putInt(KEY_EXPIRES_IN, expiresIn);
		// The 1000L makes the multiplication use long arithmetic. For example, expiresIn 7200
		// stores now + 7,200,000 ms.
		editor.putLong(KEY_TOKEN_EXPIRES_TIME, System.currentTimeMillis()
				+ expiresIn * 1000L);
		editor.putString(KEY_REFRESH_TOKEN, refreshToken);
		editor.putLong(KEY_REFRESH_TOKEN_EXPIRES_TIME,
				System.currentTimeMillis() + refreshTokenExpiresIn * 1000L);
		editor.putInt(KEY_REFRESH_TOKEN_EXPIRES_IN, refreshTokenExpiresIn);
		editor.putString(KEY_USER_ID, userId);
		// Runs on every save, including the save after a refresh in getFrom, so analytics sees a
		// sign-in each time.
		MobclickAgent.onProfileSignIn(userId);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public static TokenVo getFrom(SharedPreferences sp) {
		TokenVo token = new TokenVo();
		token.setToken(sp.getString(KEY_TOKEN, null));
		// Missing expiry keys read as 0, so a preference file with nothing saved counts as expired
		// on both checks, and getFrom returns null.
		token.setTokenExpiresTime(sp.getLong(KEY_TOKEN_EXPIRES_TIME, 0L));
		token.setExpiresIn(sp.getInt(KEY_EXPIRES_IN, -1));
		token.setRefreshToken(sp.getString(KEY_REFRESH_TOKEN, null));
		token.setRefreshTokenExpiresTime(sp.getLong(KEY_REFRESH_TOKEN_EXPIRES_TIME, 0L));
		token.setRefreshTokenExpiresIn(sp.getInt(KEY_REFRESH_TOKEN_EXPIRES_IN, -1));
		token.setUserId(sp.getString(KEY_USER_ID, null));
		if (token.getTokenExpiresTime() < System.currentTimeMillis()) {
			if (token.getRefreshTokenExpiresTime() < System.currentTimeMillis()) {
				sp.edit().clear();
				token = null;
			} else {
				// The lock is a static object, so refresh calls from all threads in the process
				// run one at a time.
				synchronized (tokenLocker) {
					try {
						// refresh token;
						JSONObject tokenJson = GetWebUtils
								.refreshToken(token.getRefreshToken());
						// The org.json reply is turned into text and re-parsed by fastjson, which
						// fills a new TokenVo through its setters by property name. The new
						// object's expiry-time fields come from the reply, while saveTo stores
						// times recomputed from expiresIn.
						token = com.alibaba.fastjson.JSONObject.toJavaObject(
								com.alibaba.fastjson.JSONObject.parseObject(tokenJson.toString()),
								TokenVo.class);
						token.saveTo(sp.edit());
					} catch (Throwable e) {
						e.printStackTrace();
						token = null;
					}
				}
			}
		}
		// Reached both when nothing usable was stored and when a refresh failed, so both cases
		// report a sign-off.
		if (token == null) {
			MobclickAgent.onProfileSignOff();
		}
		return token;
	}

	/**
	 * Removes the seven keys that saveTo writes and leaves any other entries in the same
	 * preferences untouched. It returns the commit result.
	 */
	public static boolean clearToken(SharedPreferences sp) {
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(KEY_TOKEN);
		editor.remove(KEY_EXPIRES_IN);
		editor.remove(KEY_TOKEN_EXPIRES_TIME);
		editor.remove(KEY_REFRESH_TOKEN);
		editor.remove(KEY_REFRESH_TOKEN_EXPIRES_IN);
		editor.remove(KEY_REFRESH_TOKEN_EXPIRES_TIME);
		editor.remove(KEY_USER_ID);
		return editor.commit();
	}
}

/*
 * Handles WeChat SDK callbacks for the login authorization flow and turns a successful
 * authorization code into an app login. Each incoming intent is handed to the SDK, which calls
 * back onResp. Each of the five listed error codes shows a failure toast and closes the activity.
 * On ERR_OK the code is exchanged for an access token and openid through getWXOpenid, and those
 * are posted to loginThroughWX. The server reply then goes to Utils.login, whose callback
 * broadcasts LOGIN_FINISH inside this package and finishes the activity. Each network step runs
 * only when Utils.hasNetwork reports a connection.
 */
package cn.nordalor.chengjiao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.Utils;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static String TAG = "WXEntryActivity";
	public static BaseResp mResp = null;
	public static boolean hasNewAuth = false;
	private TokenVo token;
	private Handler handler;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		// handleIntent parses the launch intent and calls onReq or onResp on this activity.
		WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").handleIntent(getIntent(), this);
		sp = getSharedPreferences("CjInfo", Activity.MODE_PRIVATE);
		handler = new Handler();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery before the SDK parses it.
		setIntent(intent);
		WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").handleIntent(intent,
				this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("aaa", "------req------");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("aaa", "-----resp-------：" + resp.errCode + "，"
				+ resp.errStr);

		// A code with no case here shows no toast and leaves the activity open.
		switch (resp.errCode) {

		case BaseResp.ErrCode.ERR_UNSUPPORT:
			Utils.ShowToast(WXEntryActivity.this, "登陆失败");
			finish();
			break;

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Utils.ShowToast(WXEntryActivity.this, "登陆失败");
			finish();
			break;

		case BaseResp.ErrCode.ERR_SENT_FAILED:
			Utils.ShowToast(WXEntryActivity.this, "登陆失败");
			finish();
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Utils.ShowToast(WXEntryActivity.this, "登陆失败");
			finish();
			break;

		case BaseResp.ErrCode.ERR_COMM:
			Utils.ShowToast(WXEntryActivity.this, "登陆失败");
			finish();
			break;

		case BaseResp.ErrCode.ERR_OK: 

			// The one-time authorization code from the SendAuth response is what getWXOpenid
			// exchanges for tokens.
			String code = ((SendAuth.Resp) resp).code;
			// Without a network nothing is sent and the activity stays open.
			if (Utils.hasNetwork(getApplicationContext())) {
				GetWebUtils.getWXOpenid(code, new GetWebUtils.isLoadDataListener() {

					@Override
					public void loadComplete(int States, Object Result) {
						// State 0 means success, with Result holding the JSON body as a String.
						// Any other state is ignored here.
						if (States == 0) {
							JSONObject jsonString = JSONObject
									.parseObject((String) Result);
							String access_token = jsonString.getString("access_token");
							String openid = jsonString.getString("openid");
							Map<String, String> datamap = new HashMap<String, String>();
							datamap.put("accessToken", access_token);
							datamap.put("openId", openid);

							if (Utils.hasNetwork(WXEntryActivity.this)) {
								GetWebUtils.loginThroughWX(datamap,
										new GetWebUtils.isLoadDataListener() {

											@Override
											public void loadComplete(
													int States, Object Result) {
												// On success Result is the login reply passed to
												// Utils.login. Otherwise Result is shown as the
												// error text.
												if (States == 0) {

													Utils.login(
																WXEntryActivity.this,
													(String) Result,
													            new Handler.Callback() {
																@Override
																public boolean handleMessage(
																		Message msg) {
																	Utils.ShowToast(
																			WXEntryActivity.this,"登录成功！");
																	// runOnUiThread puts the broadcast and finish on the
																	// main thread, whatever thread this callback runs
																	// on.
																	runOnUiThread(new Runnable() {

																		@Override
																		public void run() {
																			// setPackage limits delivery to receivers in this
																			// app.
																			sendBroadcast(new Intent(
																					LOGIN_FINISH).setPackage(getPackageName()));
																			WXEntryActivity.this
																					.finish();
																		}
																	});

																	return false;
																}

															});

												} else {
													Utils.ShowToast(
															WXEntryActivity.this,
															(String) Result);
												}
											}
										});
							}

						}
					}
				});
			}

			break;

		}
	}
	
	/**
	 * Action of the broadcast sent after a successful WeChat login.
	 */
	public static final String LOGIN_FINISH = "LoginActivity.IntentFilter.Finish";
}

/*
 * Receives the WeChat SDK's payment result and relays it inside the app as a broadcast. Each
 * launch or new intent is handed to the SDK, which calls back onResp. For a pay-type response the
 * activity sends WXPAY_RESULT_INTENT_ACTION, limited to this package, with a success flag and the
 * payment's extData. In every case it then finishes itself.
 */
package cn.nordalor.chengjiao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.nordalor.chengjiao.R;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static String TAG = "WXPayEntryActivity";

	public static BaseResp mResp = null;
	public static boolean hasNewAuth = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		
		WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").handleIntent(getIntent(), this);
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").handleIntent(intent, this);
		
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("aaa", "------req------");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("bbb", "-----resp-------：" + resp.errCode + "，"
				+ resp.errStr);

        Log.i("bbb",resp.toString());
        
		// 5: pay response
		if(resp.getType()==5) {
			PayResp pay = (PayResp) resp;
			Intent wxpay = new Intent(WXPAY_RESULT_INTENT_ACTION);
			wxpay.setPackage(getPackageName());
			// Success is true only for ERR_OK; cancel and every other code give false.
			wxpay.putExtra(WXPAY_RESULT_INTENT_EXTRA_SUCESS, resp.errCode == BaseResp.ErrCode.ERR_OK);
			// The pay response's extData is forwarded as received.
			wxpay.putExtra(WXPAY_RESULT_INTENT_EXTRA_EXTDATA, pay.extData);
			sendBroadcast(wxpay);
		}
		finish();
	}

	/**
	 * Receivers listen for this action and read the two extras below.
	 */
	public static final String WXPAY_RESULT_INTENT_ACTION = "WXPay.Result.Intent.Action";
	public static final String WXPAY_RESULT_INTENT_EXTRA_SUCESS = "WXPay.Result.Intent.Extra.Success";
	public static final String WXPAY_RESULT_INTENT_EXTRA_EXTDATA = "WXPay.Result.Intent.Extra.ExtData";
}

/*
 * Registers the app with the WeChat SDK each time this receiver gets a broadcast, by creating an
 * IWXAPI for the app id and calling registerApp with that same id.
 */
package cn.nordalor.chengjiao.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxAppRegister extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
    	final IWXAPI api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	
    }
}

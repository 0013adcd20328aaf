// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): no registry serves it.
// There is no WeChat app here: requests go nowhere and no reply is made up. Results arrive only
// as Intents delivered to the wxapi entry activities (keys: BaseResp.EXTRA_*).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Builds an IWXAPI whose only contact with WeChat is a package lookup: registerApp and sendReq
 * report whether com.tencent.mm is installed, and handleIntent turns BaseResp extras into auth or
 * pay results for the handler.
 */
public final class WXAPIFactory {

    /** 微信客户端的包名 */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    /**
     * checkSignature is ignored here; the SDK uses it to verify the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {
        private static final String TAG = "WXApi";
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // 不核对 appId：只看 Intent 是否带着微信的结果
            if (intent == null || !intent.hasExtra(BaseResp.EXTRA_COMMAND_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(BaseResp.EXTRA_COMMAND_TYPE, 0)) {
            case SendAuth.TYPE:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(BaseResp.EXTRA_SENDAUTH_CODE);
                resp = auth;
                break;
            case PayResp.TYPE:
                PayResp pay = new PayResp();
                pay.extData = intent.getStringExtra(BaseResp.EXTRA_PAYRESP_EXTDATA);
                resp = pay;
                break;
            default:
                return false;
            }
            resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(BaseResp.EXTRA_ERRSTR);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // 没有微信可交：请求不会有回应
            boolean installed = req != null && isWXAppInstalled();
            Log.i(TAG, "sendReq type=" + (req == null ? 0 : req.getType()) + " appId=" + appId
                    + " installed=" + installed);
            return installed;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }
    }
}

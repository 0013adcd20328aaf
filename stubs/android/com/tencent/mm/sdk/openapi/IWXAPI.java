// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): no registry serves it.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A subset of the SDK's IWXAPI methods.
 */
public interface IWXAPI {

    /** 向微信注册本应用 */
    boolean registerApp(String appId);

    /** 把微信传来的 Intent 还原成结果并交给 handler；不是微信的结果时返回 false */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** 把请求交给微信；没装微信时返回 false */
    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();
}

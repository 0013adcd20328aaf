// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): no registry serves it.
package com.tencent.mm.sdk.modelbase;

/**
 * 发给微信的请求的基类。
 */
public abstract class BaseReq {

    /** 请求类型：1 = 登录授权(SendAuth)，5 = 支付(PayReq)。 */
    public abstract int getType();
}

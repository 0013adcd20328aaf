// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): no registry serves it.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 微信支付请求，字段由服务端下单接口给出。
 */
public class PayReq extends BaseReq {
    /**
     * No argument check here, unlike the SDK's checkArgs.
     */
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    /** 原样随 PayResp.extData 带回 */
    public String extData;

    @Override
    public int getType() {
        return PayResp.TYPE;
    }
}

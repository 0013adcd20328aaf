// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): no registry serves it.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付结果。
 */
public class PayResp extends BaseResp {

    /**
     * Result with extData only, no prepayId.
     */
    public static final int TYPE = 5;

    /** 支付请求里的 PayReq.extData */
    public String extData;

    @Override
    public int getType() {
        return TYPE;
    }
}

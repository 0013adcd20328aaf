// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): no registry serves it.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信登录授权。
 */
public final class SendAuth {

    /**
     * The reply holds only code; the SDK's SendAuth.Resp also returns state.
     */
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        /** 用来换 access_token 的一次性 code */
        public String code;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}

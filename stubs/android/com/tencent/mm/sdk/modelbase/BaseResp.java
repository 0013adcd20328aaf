// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): no registry serves it.
package com.tencent.mm.sdk.modelbase;

/**
 * 微信返回的结果的基类。
 * 微信把结果放在 Intent 的 extras 里交给 wxapi 包下的入口 Activity，
 * IWXAPI.handleIntent 按下面的 EXTRA_* 键把它们还原成 BaseResp。
 */
public abstract class BaseResp {

    /** int：结果类型，1 = SendAuth.Resp，5 = PayResp；没有这个键的 Intent 不是微信的结果 */
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    /** int：errCode，取值见 ErrCode */
    public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    /** String：errStr */
    public static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";
    /** String：登录授权得到的 code（SendAuth.Resp.code） */
    public static final String EXTRA_SENDAUTH_CODE = "_wxapi_sendauth_resp_token";
    /** String：支付请求带出去的 extData（PayResp.extData） */
    public static final String EXTRA_PAYRESP_EXTDATA = "_wxapi_payresp_extdata";

    /**
     * Only errCode and errStr are kept; the SDK's BaseResp also has transaction, openId and bundle
     * conversion.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}

// Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice): no registry serves it.
// There is no push service here: startWork only logs that work was started. It makes up no
// channel id and sends no broadcast; bind results and messages reach the app's receiver only as
// broadcasts (actions in PushConstants) from a real push service or a test.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * The api key, null included, only goes into the log; the SDK starts its service with it.
 */
public class PushManager {

    private static final String TAG = "PushManager";

    /**
     * 开始推送服务。
     * @param context
     * @param loginValue 登录方式，0 = 用 api key
     * @param apiKeyValue 可以为 null（没有配置时）
     */
    public static void startWork(Context context, int loginValue, String apiKeyValue) {
        Log.i(TAG, "startWork loginType=" + loginValue + " apiKey=" + apiKeyValue);
    }
}

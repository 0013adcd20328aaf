// Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice): no registry serves it.
// There is no push service here: startWork only records that work was started. It makes up no
// channel id and sends no broadcast; bind results and messages reach the app's receiver only as
// broadcasts (actions in PushConstants) from a real push service or a test.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final String TAG = "PushManager";

    private static boolean started;
    private static int loginType;
    private static String apiKey;

    /**
     * 开始推送服务。
     * @param context
     * @param loginValue 登录方式，0 = 用 api key
     * @param apiKeyValue 可以为 null（没有配置时）
     */
    public static void startWork(Context context, int loginValue, String apiKeyValue) {
        started = true;
        loginType = loginValue;
        apiKey = apiKeyValue;
        Log.i(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey);
    }
}

/*
 * Wraps any GetWebUtils.isLoadDataListener so every network reply first has its error code
 * checked. On 401 the saved token in CjApplication.sp is cleared and LoginActivity is opened.
 * Every reply, 401 included, is then passed on unchanged to the wrapped listener.
 */
package cn.nordalor.util;

import android.app.Activity;
import android.content.Intent;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.activity.LoginActivity;
import cn.nordalor.chengjiao.vo.TokenVo;

/**
 * 包装所有网络请求的回调：结果原样传给被包装的listener；
 * 服务器返回登录失效时，先清除本地token并打开登录页面。
 */
public class CheckLoginLoadDataListener implements GetWebUtils.isLoadDataListener {

    /**
     * 服务器返回的登录失效（token无效或过期）错误码
     */
    public static final int TOKEN_INVALID = 401;

    private final GetWebUtils.isLoadDataListener listener;

    public CheckLoginLoadDataListener(GetWebUtils.isLoadDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadComplete(int errCode, Object respondCode) {
        if (errCode == TOKEN_INVALID) {
            TokenVo.clearToken(CjApplication.sp);
            Activity activity = CjApplication.getCurrentActivity();
            if (activity != null) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
            } else {
                Intent intent = new Intent(CjApplication.getApplication(), LoginActivity.class);
                // An activity started from the application context, outside any existing task,
                // needs FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CjApplication.getApplication().startActivity(intent);
            }
        }
        // A null wrapped listener is allowed; then only the 401 handling runs.
        if (listener != null) {
            listener.loadComplete(errCode, respondCode);
        }
    }
}

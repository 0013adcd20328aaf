// Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice): no registry serves it.
package com.baidu.android.pushservice;

/**
 * 推送服务发给应用的广播。
 */
public class PushConstants {

    /** 绑定结果：extras "method" = "method_bind"，"error_msg" int 0 = 成功，"content" = channel id */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** 透传消息：extra "message_string" */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /** 点击通知：extras "notification_title"，"notification_content" */
    public static final String ACTION_NOTIFICATION_CLICK =
            "com.baidu.android.pushservice.action.notification.CLICK";
}

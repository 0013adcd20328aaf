/*
 * Handles three broadcasts from the Baidu push SDK, chosen by action. A successful bind stores the
 * channel id. A pass-through message is parsed as JSON and saved as a Message row for the
 * logged-in user. A notification click opens MessageActivity. All state is shared through keys in
 * the "CjInfo" SharedPreferences (channelId, hasMessage and TokenVo's user id key) and through the
 * xUtils database opened with CjApplication.daoConfig.
 */
package cn.nordalor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.activity.MessageActivity;
import cn.nordalor.chengjiao.bean.Message;
import cn.nordalor.chengjiao.vo.TokenVo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 百度推送的广播：
 * 绑定成功时保存channelId（登录时上传）；
 * 收到透传消息时存入当前用户的消息表并标记有新消息，消息为JSON：{"title","content","custom_param","type"}；
 * 点击通知时打开消息页面。
 */
public class PushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SharedPreferences sp = context.getSharedPreferences("CjInfo", Context.MODE_PRIVATE);
        if (PushConstants.ACTION_RECEIVE.equals(action)) {
            // 绑定结果
            if ("method_bind".equals(intent.getStringExtra("method"))
                    && intent.getIntExtra("error_msg", -1) == 0) {
                String channelId = intent.getStringExtra("content");
                if (channelId != null) {
                    // commit writes synchronously, so the value is stored before onReceive
                    // returns.
                    sp.edit().putString("channelId", channelId).commit();
                }
            }
        } else if (PushConstants.ACTION_MESSAGE.equals(action)) {
            saveMessage(sp, intent.getStringExtra("message_string"));
        } else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
            Intent messageIntent = new Intent(context, MessageActivity.class);
            // A receiver's Context is not an activity, so NEW_TASK is required to start one.
            messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(messageIntent);
        }
    }

    private void saveMessage(SharedPreferences sp, String messageString) {
        // 只保存登录用户的消息
        String userId = sp.getString(TokenVo.KEY_USER_ID, null);
        // Messages that arrive while no user id is saved are dropped, not kept for later.
        if (userId == null || messageString == null) {
            return;
        }
        JSONObject json;
        try {
            // fastjson throws JSONException on malformed text. A parse that yields null is checked
            // separately below.
            json = JSON.parseObject(messageString);
        } catch (JSONException e) {
            Log.w(TAG, "not a json message: " + messageString);
            return;
        }
        if (json == null) {
            return;
        }
        Message message = new Message();
        message.setUserId(userId);
        // Missing title, content or custom_param keys are stored as null; only type gets a
        // default.
        message.setTitle(json.getString("title"));
        message.setContent(json.getString("content"));
        message.setCustom_param(json.getString("custom_param"));
        // 消息列表按type选图标，type不能为空
        String type = json.getString("type");
        message.setType(type == null ? "SERVICE" : type);
        // The stored time is when the phone received the message, in the default time zone and
        // locale, not a time sent by the server.
        message.setCreated_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        try {
            x.getDb(CjApplication.daoConfig).save(message);
            // hasMessage is set only after the row is saved, so a database error never raises the
            // new-message flag.
            sp.edit().putBoolean("hasMessage", true).commit();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}

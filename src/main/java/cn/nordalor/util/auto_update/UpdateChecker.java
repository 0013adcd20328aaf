/*
 * Fetches a version file over xUtils HTTP and compares its versionCode with the installed one. If
 * the server's code is newer, it shows a dialog whose download button opens the file's url with
 * ACTION_VIEW. Every failure (network error, unreadable file, bad number) ends without any
 * message.
 */
package cn.nordalor.util.auto_update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 检查新版本：读取服务器上的版本文件（properties格式：versionCode、versionName、url、content），
 * 版本号比已安装的新时弹框提示下载；版本相同或读取失败时不提示。
 */
public class UpdateChecker {

    public static void checkForDialog(final Activity activity, String versionsUrl) {
        x.http().get(new RequestParams(versionsUrl), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Properties versions = new Properties();
                int newCode;
                int installedCode;
                try {
                    // Loading from a Reader keeps the text's characters as they are, so Chinese in
                    // versionName or content displays as sent.
                    versions.load(new StringReader(result));
                    // A missing versionCode becomes "", which fails parseInt and ends the check
                    // silently.
                    newCode = Integer.parseInt(versions.getProperty("versionCode", "").trim());
                    installedCode = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (IOException | NumberFormatException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                // Only a strictly newer code prompts: server 12 against installed 11 shows the
                // dialog, while 11 against 11 does not. The isFinishing check skips the dialog
                // when the reply arrives after the activity has started closing.
                if (newCode > installedCode && !activity.isFinishing()) {
                    showDialog(activity, versions);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void showDialog(final Activity activity, Properties versions) {
        final String apkUrl = versions.getProperty("url");
        String versionName = versions.getProperty("versionName", "");
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(versions.getProperty("content", ""))
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no url in the file, the button just closes the dialog.
                        if (!TextUtils.isEmpty(apkUrl)) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}

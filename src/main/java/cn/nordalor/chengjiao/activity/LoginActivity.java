/*
 * Signs the user in with an account and password, and links to registration, password recovery and
 * WeChat authorization. Every tap arrives in onClick. Submit first checks that both fields are
 * filled and that there is a network. It then sends the fields through GetWebUtils.toLogin, and on
 * error code 0 it passes the returned string to Utils.login, whose callback clears the fields and
 * finishes the screen. Registration and recovery both open RegisterActivity with different titles
 * and request codes, and only the recovery result is read back. The screen also closes on a
 * LOGIN_FINISH broadcast, and every finish sets LOGIN_ACTIVITY_FLAG_REQUEST_CODE as the result.
 */
package cn.nordalor.chengjiao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.view.SbdActionBar;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.Utils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Function:登陆
 *
 */
public class LoginActivity extends BaseActivty implements View.OnClickListener {

    private static String TAG = "LoginActivity";

    private DbManager db;

    private Handler handler;

    private EditText loginAccount;
    private EditText loginPassword;

    private Button loginSubmit;
    private TextView toRegister;
    private TextView toForgetPsw;
    private Button toWXLogin;

    /**
     * Request codes for the two RegisterActivity launches; onActivityResult tells the returns
     * apart by these values.
     */
    private static final int TO_REGISTER = 1;
    private static final int TO_CHANGEPAW = 2;

    // 将登录界面finish
    public static final int LOGIN_ACTIVITY_FLAG_REQUEST_CODE = 5555;
    /**
     * Broadcast action that makes a running LoginActivity close itself through mFinishReceiver.
     */
    public static final String LOGIN_FINISH = "LoginActivity.IntentFilter.Finish";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_login);
        // The title bar's right image button is a second way into registration, and it opens
        // RegisterActivity exactly as the register text link in onClick does.
        initTopBarForBoth("登录", R.drawable.loginactivity_bg_registericon, new SbdActionBar.onRightImageButtonClickListener() {

            @Override
            public void onClick() {
                Intent intentReg = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                intentReg.putExtra("titleName", "用户注册");
                startActivityForResult(intentReg, TO_REGISTER);
            }
        });

        init();

        // The receiver is registered here and removed in onDestroy, so it only listens while this
        // activity exists; mFinishReceiver is a field initializer and is already set when onCreate
        // runs.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginActivity.LOGIN_FINISH);
        registerReceiver(mFinishReceiver, filter);
    }

    /**
     * 初始化
     */
    private void init() {
        db = x.getDb(CjApplication.daoConfig);

        handler = new Handler();
        loginAccount = (EditText) super.findViewById(R.id.ed_login_account);
        loginPassword = (EditText) super.findViewById(R.id.ed_login_password);

        loginSubmit = (Button) super.findViewById(R.id.bt_login_toSubmit);
        toRegister = (TextView) super.findViewById(R.id.tx_login_toRegister);
        toForgetPsw = (TextView) super.findViewById(R.id.tx_login_forgetPsw);
        toWXLogin = (Button) super.findViewById(R.id.bt_login_wxLogin);

        // The activity itself handles all four taps, and onClick separates them by view id.
        loginSubmit.setOnClickListener(this);
        toRegister.setOnClickListener(this);
        toForgetPsw.setOnClickListener(this);
        toWXLogin.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only OK results from password recovery are used: the returned phoneNum fills the account
        // box, so the user only has to type the password. Registration results reach this method,
        // but no case matches them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_CHANGEPAW: {

                    String phoneNum = intent.getStringExtra("phoneNum");
                    loginAccount.setText(phoneNum);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login_toSubmit: {

                // 检查登录的账号密码是否存在
                if (loginAccount.getText().toString().isEmpty()) {
                    toast("账号为空");
                } else if (loginPassword.getText().toString().isEmpty()) {
                    toast("密码为空");
                } else {
                    // Reached only when both fields hold at least one character; a value of only
                    // spaces passes, because isEmpty does not trim.
                    String account = loginAccount.getText().toString();
                    String password = loginPassword.getText().toString();

                    // Request parameters keyed userName and password for GetWebUtils.toLogin.
                    Map<String, String> datamap = new HashMap<String, String>();
                    datamap.put("userName", account);
                    datamap.put("password", password);

                    try {

                        // Without a network the tap ends here and shows no message; only the
                        // networked path reaches the login request.
                        if (Utils.hasNetwork(getApplicationContext())) {
                            GetWebUtils.toLogin(datamap,
                                    new GetWebUtils.isLoadDataListener() {

                                        @Override
                                        public void loadComplete(int errCode,
                                                                 Object data) {
                                            // Error code 0 means success, and data then holds the
                                            // string handed to Utils.login; any other code is a
                                            // failure whose data is shown as a toast message.
                                            if (errCode == 0) {

                                                // Utils.login receives the server's string and
                                                // reports completion through this callback, which
                                                // clears both fields, confirms with a toast and
                                                // closes the screen.
                                                Utils.login(LoginActivity.this, (String) data,
                                                        new Handler.Callback() {

                                                            @Override
                                                            public boolean handleMessage(
                                                                    Message msg) {
                                                                loginAccount
                                                                        .getText()
                                                                        .clear();
                                                                loginPassword
                                                                        .getText()
                                                                        .clear();

                                                                toast("登录成功！");

                                                                // finish is posted with runOnUiThread, so it runs on
                                                                // the main thread whichever thread invokes the
                                                                // callback.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        finish();
                                                                    }
                                                                });

                                                                return false;
                                                            }
                                                        });

                                            } else {

                                                toast((String) data);
                                            }
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        // An exception from the network check or the request is printed and
                        // otherwise ignored, so the screen stays as it was.
                        e.printStackTrace();
                    }

                }

                break;
            }
            // Same launch as the title bar button: registration with request code TO_REGISTER.
            case R.id.tx_login_toRegister: {
                Intent intentReg = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                intentReg.putExtra("titleName", "用户注册");
                startActivityForResult(intentReg, TO_REGISTER);
                break;
            }
            // Password recovery reuses RegisterActivity. It differs only by its titleName extra
            // and by the TO_CHANGEPAW request code, whose OK result carries phoneNum.
            case R.id.tx_login_forgetPsw: {
                Intent intentforget = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                intentforget.putExtra("titleName", "找回密码");
                startActivityForResult(intentforget, TO_CHANGEPAW);
                break;
            }
            // With no break, this case runs on into default, which only breaks, so a case added
            // between them would also run after the WeChat login.
            case R.id.bt_login_wxLogin: {
                // 微信登陆
                loginWithWeixin();
            }
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void loginWithWeixin() {
        // A WeChat API object is created for each call. The two checks below return early with a
        // toast when the app is missing or cannot support the API, so no request is sent in those
        // cases.
        IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(this,
                "YOUR_WEIXIN_APP_ID");
        if (!mWeixinAPI.isWXAppInstalled()) {
            toast("要安装微信才能用微信登录哦！");
            return;
        }
        if (!mWeixinAPI.isWXAppSupportAPI()) {
            toast("您的微信版本不支持登录,升级微信或用手机号登录吧！");
            return;
        }

        // Authorization request for the snsapi_userinfo scope, whose state is the string form of
        // CjApplication's Package. Only the request is sent here; no reply is handled in this
        // class.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = CjApplication.class.getPackage().toString();

        mWeixinAPI.sendReq(req);
        toast("微信登录页正马不停蹄得赶来...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mFinishReceiver);
    }

    /**
     * A broadcast with the LOGIN_FINISH action closes this screen, which lets another screen
     * dismiss the login page.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void finish() {
        // Each close through finish, including the login callback and the finish broadcast, sets
        // 5555 as the result code, and it does so after super.finish().
        super.finish();
        setResult(LOGIN_ACTIVITY_FLAG_REQUEST_CODE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        // When Utils.doubleClick reports true for a press, the event is consumed here and no view
        // sees it; all other events dispatch normally.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (Utils.doubleClick(this)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(e);
    }
}
